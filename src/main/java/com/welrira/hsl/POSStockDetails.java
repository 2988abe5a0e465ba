/*
 * Drives a Swing frame for adding or viewing a POS stock record. The embedded POSStockItem panel
 * holds the fields and does the saving. This class supplies the Ok and Cancel buttons, commits or
 * rolls back Params.db, and reports outcomes back to the parent object by reflection. add() or
 * find() must run first, because they build the frame and set the mode that decides whether a save
 * is reported through posStockAdded or posStockSaved. rowID and posStockID are the shared state
 * handed to the parent's callbacks, which must be public and take boxed parameter types.
 */
package com.welrira.hsl;

import java.awt.BorderLayout;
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

public class POSStockDetails
{
    /**
     * Callbacks reach this object only by reflection, so any class works if it declares the public
     * methods looked up by name below.
     */
    private Object parent;
    private JFrame dialog;
    
    private JButton okay = new JButton("Ok");
    private JButton cancel = new JButton("Cancel");
    
    /**
     * Created in createDialog; it reports whether anything changed, performs the save returning
     * the record key, and supplies the field values sent to the parent.
     */
    private POSStockItem posStockDetails;
    
    /**
     * Key of the record shown; it is 0 while adding, until save() stores the value returned by the
     * panel.
     */
    private long posStockID = 0;
    
    /**
     * Mode selects the callback that follows a save: ADD reports through posStockAdded, VIEW
     * through posStockSaved.
     */
    private final static byte mode_ADD = 0;
    private final static byte mode_VIEW = 1;
    
    /**
     * The parent's row index for this record, passed back to posStockSaved, previousRecord and
     * nextRecord; in add mode it is replaced by the value posStockAdded returns.
     */
    private int rowID = 0;
    private byte mode;

    /**
     * Cleared just before each dispose on the close and cancel paths, so the windowClosed handler,
     * which fires after dispose, skips its prompt and does not notify the parent a second time.
     */
    private boolean checkModified = true;
    
    public POSStockDetails(Object parent)
    {
        this.parent = parent;
    }
    
    /**
     * Resets both IDs and always builds a fresh frame, then clears the panel and puts it into its
     * add state before showing it.
     */
    public void add()
    {
        rowID = 0;
        posStockID = 0;
        mode = mode_ADD;
        
        createDialog();
        
        posStockDetails.clear();
        posStockDetails.add();

        dialog.setVisible(true);
    }

    /**
     * Reuses an existing frame, so repeated calls on the same object only reload the panel; the
     * previous and next flags are passed straight to the panel.
     */
    public void find(int rowID, long posStockID, boolean enablePrevious, boolean enableNext)
        throws Exception
    {
        this.rowID = rowID;
        this.posStockID = posStockID;
        mode = mode_VIEW;
        
        if(dialog == null)
            createDialog();
        
        posStockDetails.find(this.posStockID, enablePrevious, enableNext);

        dialog.setVisible(true);
    }

    private void createDialog()
    {
        dialog = new JFrame("POS Stock Details");
        dialog.setIconImage(Images.iconImage);
        // Closing is left to the window listener so unsaved changes can be confirmed first.
        dialog.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        
        posStockDetails = new POSStockItem(this, dialog, true);
        
        init();

        // windowClosing and windowClosed run the same check. If the panel reports changes, the
        // user either saves through okayAction or rolls back the open transaction. Every path that
        // does not save clears checkModified, disposes the frame and notifies the parent.
        dialog.addWindowListener(new WindowAdapter()
        {
            public void windowOpened(WindowEvent e)
            {
                posStockDetails.requestFocus();
            }
            
            public void windowClosing(WindowEvent e)
            {
                if(checkModified)
                {
                    if(modified())
                    {
                        int option = JOptionPane.showConfirmDialog(
                            dialog,
                            "Do you want to save the changes made",
                            "Save Changes", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
                            
                        if(option == JOptionPane.YES_OPTION)
                            okayAction();
                        else
                        {
                            // A failed rollback is ignored so the window still closes.
                            try { Params.db.rollback(); } catch(SQLException ex) {}
                            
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
            
            // Fires after dispose; when a close path has already cleared checkModified, it does
            // nothing.
            public void windowClosed(WindowEvent e)
            {
                if(checkModified)
                {
                    if(modified())
                    {
                        int option = JOptionPane.showConfirmDialog(
                            dialog,
                            "Do you want to save the changes made",
                            "Save Changes", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
                            
                        if(option == JOptionPane.YES_OPTION)
                            okayAction();
                        else
                        {
                            try { Params.db.rollback(); } catch(SQLException ex) {}
                            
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
        okay.setPreferredSize(new java.awt.Dimension(80, 25));
        
        okay.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent ae)
            {
               okayAction();
            }
        });

        cancel.setMnemonic('C');
        cancel.setPreferredSize(new java.awt.Dimension(80, 25));
        
        cancel.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent ae)
            {
                // Cancel applies the same confirm, save or roll back logic as closing the window.
                if(checkModified)
                {
                    if(modified())
                    {
                        int option = JOptionPane.showConfirmDialog(
                            dialog,
                            "Do you want to save the changes made",
                            "Save Changes", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
                            
                        if(option == JOptionPane.YES_OPTION)
                            okayAction();
                        else
                        {
                            try { Params.db.rollback(); } catch(SQLException ex) {}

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
        
        // The buttons are stacked with a 2-pixel gap and pinned to the top of the east side by the
        // nested BorderLayouts.
        Box buttonBox = Box.createVerticalBox();
        buttonBox.add(okayPanel);
        buttonBox.add(Box.createVerticalStrut(2));
        buttonBox.add(cancelPanel);
        
        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new BorderLayout());
        buttonPanel.add(buttonBox, "North");
        
        JPanel controlPanel = new JPanel();
        controlPanel.setLayout(new BorderLayout(5, 5));
        controlPanel.add(buttonPanel, "North");
        controlPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
        
        dialog.getContentPane().add(posStockDetails, "Center");
        dialog.getContentPane().add(controlPanel, "East");
        
        // pack must run first so the getWidth and getHeight calls below return the laid-out size.
        dialog.pack();
        
        //Center the dialog on the parent frame
        Point point = Params.frame.getLocation();
        int frameHeight = Params.frame.getHeight();
        int frameWidth = Params.frame.getWidth();
        int dialogHeight = dialog.getHeight();
        int dialogWidth = dialog.getWidth();
        // Example: a frame at (100,50) sized 800x600 and a dialog of 400x300 give offsets 200 and
        // 150, so the dialog lands at (300,200). An offset is negative when the dialog is larger
        // than the frame.
        int translateX = (frameWidth / 2) - (dialogWidth / 2);
        int translateY = (frameHeight / 2) - (dialogHeight / 2);
        point.translate(translateX, translateY);
        dialog.setLocation(point);
    }
    
    private void init()
    {
        posStockDetails.init();
    }

    /**
     * Reflects only the panel's modified state.
     */
    private boolean modified()
    {
        boolean modifiedFlag = false;
        
        if(posStockDetails.modified())
            modifiedFlag = true;
        
        return modifiedFlag;
    }
    
    /**
     * Saves, reports to the parent according to the mode, then closes. Any failure, including one
     * from the parent callback, is shown in an error box and leaves the frame open. A callback
     * failure happens after the commit, so the data is already stored.
     */
    private void okayAction()
    {
        try
        {
            save();

            if(mode == mode_VIEW) posStockSaved();
            if(mode == mode_ADD) posStockAdded();
            
            dialog.dispose();
        }
        catch(Exception ex)
        {
            JOptionPane.showMessageDialog(
                dialog, 
                ex.getMessage(),
                "Error",
                JOptionPane.ERROR_MESSAGE);
        }
    }
    
    /**
     * Saves without closing the frame. After a first save in add mode, it keeps the row index the
     * parent returns and switches to view mode, so later saves are reported as updates of the same
     * record. Errors go to the caller unchanged.
     */
    public void actionSave()
        throws Exception
    {
        try
        {
            save();

            if(mode == mode_VIEW) posStockSaved();
            if(mode == mode_ADD)
            {
                rowID = posStockAdded();
                
                mode = mode_VIEW;
            }
        }
        catch(Exception ex)
        {
            throw ex;
        }
    }
    
    /**
     * The commit happens only after the panel's save returns the record key. Any failure rolls the
     * transaction back before the exception is rethrown.
     */
    private void save()
        throws Exception
    {
        try
        {
            posStockID = posStockDetails.save();
            Params.db.commit();
        }
        catch(SQLException ex)
        {
            try { Params.db.rollback(); } catch(SQLException e) {}
            
            // For example, message "M", state "S" and code 7 become "M [S] Database error code:7".
            throw new Exception(
                ex.getMessage() +
                " [" + ex.getSQLState() + "]" +
                " Database error code:" + ex.getErrorCode());
        }
        catch(Exception ex)
        {
            try { Params.db.rollback(); } catch(SQLException e) {}
            
            throw ex;
        }
    }

    /**
     * Sends the panel's values to the parent's posStockSaved(Integer, Long, String, String,
     * String, String). getMethod matches exact types, so the parent must declare Integer and Long
     * rather than int and long, and the method must be public.
     */
    public void posStockSaved()
        throws Exception
    {
        String productCode = posStockDetails.getProductCode();
        String productDescription = posStockDetails.getProductDescription();
        String warehouse = posStockDetails.getWarehouse();
        String totalQuantity = posStockDetails.getTotalQuantity();

        try
        {
            Class parameterTypes[] = {
                Integer.class, Long.class, String.class, String.class, String.class, String.class};
            
            Object arguments[] = {
                new Integer(rowID), new Long(posStockID),
                productCode, productDescription, warehouse, totalQuantity};
                
            Method posStockSavedMethod =
                parent.getClass().getMethod("posStockSaved", parameterTypes);
            
            posStockSavedMethod.invoke(parent, arguments);
        }
        catch(java.lang.NoSuchMethodException ex)
        {
            throw new Exception("No posStockSaved method found");
        }
        catch(java.lang.IllegalAccessException ex)
        {
            throw new Exception("The posStockSaved method could not be accessed");
        }
        catch(InvocationTargetException ex)
        {
            // Unwraps the exception thrown inside the parent callback so the caller sees its
            // original type and message.
            throw (Exception)ex.getCause();
        }
    }

    /**
     * Works like posStockSaved but without rowID. The parent's return value is cast to Integer and
     * taken as the new row index, so the parent's method must return int or Integer.
     */
    public int posStockAdded()
        throws Exception
    {
        String productCode = posStockDetails.getProductCode();
        String productDescription = posStockDetails.getProductDescription();
        String warehouse = posStockDetails.getWarehouse();
        String totalQuantity = posStockDetails.getTotalQuantity();

        try
        {
            Class parameterTypes[] = {
                Long.class, String.class, String.class, String.class, String.class};
            
            Object arguments[] = {
                new Long(posStockID),
                productCode, productDescription, warehouse, totalQuantity};
                
            Method posStockAddedMethod =
                parent.getClass().getMethod("posStockAdded", parameterTypes);
            
            Integer rowId = (Integer)posStockAddedMethod.invoke(parent, arguments);
            
            // Auto-unboxing here throws NullPointerException if the parent returns null.
            return rowId;
        }
        catch(java.lang.NoSuchMethodException ex)
        {
            throw new Exception("No posStockAdded method found");
        }
        catch(java.lang.IllegalAccessException ex)
        {
            throw new Exception("The posStockAdded method could not be accessed");
        }
        catch(InvocationTargetException ex)
        {
            throw (Exception)ex.getCause();
        }
    }
    
    
    /**
     * Notifies the parent after the frame closes. Lookup and invocation failures are only printed,
     * so closing never fails because of the parent.
     */
    private void dialogClosed()
    {
        try
        {
            Class parameterTypes[] = {};
            Object arguments[] = {};
            Method dialogClosedMethod =
                parent.getClass().getMethod("dialogClosed", parameterTypes);
            
            dialogClosedMethod.invoke(parent, arguments);
        }
        catch(java.lang.NoSuchMethodException ex)
        {
            ex.printStackTrace();
        }
        catch(java.lang.IllegalAccessException ex)
        {
            ex.printStackTrace();
        }
        catch(InvocationTargetException ex)
        {
            ex.printStackTrace();
        }
    }
    
    /**
     * Asks the parent's previousRecord to move from the current rowID, passing this object along
     * with the index. Lookup and access errors propagate unchanged, unlike the save callbacks,
     * which replace them with plain messages.
     */
    public void previousRecord()
        throws Exception
    {
        try
        {
            Class parameterTypes[] = {POSStockDetails.class, Integer.class};
            Object arguments[] = {this, new Integer(rowID)};
            Method previousRecordMethod =
                parent.getClass().getMethod("previousRecord", parameterTypes);
            
            previousRecordMethod.invoke(parent, arguments);
        }
        catch(InvocationTargetException ex)
        {
            throw (Exception)ex.getCause();
        }
        catch(java.lang.NoSuchMethodException ex)
        {
            throw ex;
        }
        catch(java.lang.IllegalAccessException ex)
        {
            throw ex;
        }
    }
    
    /**
     * Mirrors previousRecord using the parent's nextRecord method with the same parameter types.
     */
    public void nextRecord()
        throws Exception
    {
        try
        {
            Class parameterTypes[] = {POSStockDetails.class, Integer.class};
            Object arguments[] = {this, new Integer(rowID)};
            Method nextRecordMethod =
                parent.getClass().getMethod("nextRecord", parameterTypes);
            
            nextRecordMethod.invoke(parent, arguments);
        }
        catch(InvocationTargetException ex)
        {
            throw (Exception)ex.getCause();
        }
        catch(java.lang.NoSuchMethodException ex)
        {
            throw ex;
        }
        catch(java.lang.IllegalAccessException ex)
        {
            throw ex;
        }
    }
}
