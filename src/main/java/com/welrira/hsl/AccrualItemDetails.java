/*
 * Shows an accrual item in its own window, either as a blank item to add or as an existing item to
 * view and edit, with Ok and Cancel buttons beside it. add() and find() set rowID, itemID and
 * mode, build the frame when needed, load the AccrualItem panel and show the window. Ok and
 * actionSave() save through the panel and commit or roll back the shared Params.db connection.
 * They then report the result to the untyped parent. Every call to the parent goes through
 * reflection by exact name, so the parent must declare public methods whose parameters are the
 * boxed types used here (Integer, not int). Cancel and window closing ask whether to save when the
 * panel reports changes; otherwise they roll back and tell the parent through dialogClosed.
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

public class AccrualItemDetails
{
    /**
     * Chooses what okayAction and actionSave report to the parent: ADD calls accrualItemAdded,
     * VIEW calls accrualItemSaved.
     */
    private static final byte mode_ADD = 0;
    private static final byte mode_VIEW = 1;
    private Object parent;
    /**
     * Static, so every instance shares one value, and each construction replaces it.
     */
    private static JFrame parentFrame;
    /**
     * Given to the AccrualItem constructor only when the frame is built; the five-argument find
     * also passes it to the panel on every call.
     */
    private long accrualID = 0;
    private JFrame dialog;
    private JButton okay = new JButton("Ok");
    private JButton cancel = new JButton("Cancel");
    private AccrualItem accrualItemDetails;
    /**
     * Set by find, then replaced by the id that AccrualItem.save returns, so after adding it holds
     * the new item's id.
     */
    private int itemID = 0;
    /**
     * Row position in the parent's list; 0 while adding, until actionSave stores the row that
     * accrualItemAdded returns.
     */
    private int rowID = 0;
    private byte mode;
    /**
     * Guards the Cancel and close handlers. It is cleared just before dispose() so the
     * windowClosed event that dispose raises does not prompt a second time. No shown code sets it
     * back to true.
     */
    private boolean checkModified = true;

    public AccrualItemDetails(Object parent, JFrame parentFrame, long accrualID)
    {
        this.parent = parent;
        AccrualItemDetails.parentFrame = parentFrame;
        this.accrualID = accrualID;
    }

    /**
     * Always builds a new frame, unlike find, which reuses one. It resets both ids to 0 and clears
     * the panel before putting it into its add state.
     */
    public void add()
    {
        rowID = 0;
        itemID = 0;
        mode = mode_ADD;
        createDialog();
        accrualItemDetails.clear();
        accrualItemDetails.add();
        dialog.setVisible(true);
    }

    /**
     * Reuses the existing frame when there is one. The two flags go straight to the panel,
     * together with the new accrual id.
     */
    public void find(int rowID, long accrualID, int itemID, boolean enablePrevious, boolean enableNext) throws Exception
    {
        this.rowID = rowID;
        this.accrualID = accrualID;
        this.itemID = itemID;
        mode = mode_VIEW;
        if (dialog == null)
        {
            createDialog();
        }
        accrualItemDetails.find(this.accrualID, this.itemID, enablePrevious, enableNext);
        dialog.setVisible(true);
    }

    /**
     * Same as the other find, but keeps the stored accrualID and passes only the item id to the
     * panel.
     */
    public void find(int rowID, int itemID, boolean enablePrevious, boolean enableNext) throws Exception
    {
        this.rowID = rowID;
        this.itemID = itemID;
        mode = mode_VIEW;
        if (dialog == null)
        {
            createDialog();
        }
        accrualItemDetails.find(this.itemID, enablePrevious, enableNext);
        dialog.setVisible(true);
    }

    /**
     * Builds the frame, panel, button column and listeners, then centres the frame on
     * Params.frame. It must run before any use of dialog or accrualItemDetails.
     */
    private void createDialog()
    {
        dialog = new JFrame("Accrual Item Details");
        dialog.setIconImage(Images.iconImage);
        // Clicking the close box does nothing by itself, so windowClosing alone decides whether to
        // save, roll back or close.
        dialog.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        // The panel receives this instance as its owner, along with the frame and the current
        // accrualID.
        accrualItemDetails = new AccrualItem(this, dialog, accrualID, true);
        init();

        dialog.addWindowListener(new WindowAdapter()
        {
            public void windowOpened(WindowEvent e)
            {
                // Puts keyboard focus in the panel once the window first appears.
                accrualItemDetails.requestFocus();
            }
            
            // Three outcomes: Yes saves through okayAction; No rolls back and closes; an
            // unmodified panel just closes. Only the No and unmodified paths call dialogClosed.
            public void windowClosing(WindowEvent e)
            {
                if (checkModified)
                {
                    if (modified())
                    {
                        int option = JOptionPane.showConfirmDialog(dialog, "Do you want to save the changes made", "Save Changes", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
                        if (option == JOptionPane.YES_OPTION)
                        {
                            okayAction();
                        }
                        else
                        {
                            try
                            {
                                // Discards the uncommitted work on the shared connection; a
                                // failure here is ignored so that closing still goes ahead.
                                Params.db.rollback();
                            }
                            catch (SQLException ex)
                            {
                            }
                            // Cleared before dispose so the windowClosed event that follows skips
                            // its own check.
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
            
            // Runs the same check as windowClosing, but only while checkModified is still true,
            // for example after okayAction disposes the frame without clearing the flag.
            public void windowClosed(WindowEvent e)
            {
                if (checkModified)
                {
                    if (modified())
                    {
                        int option = JOptionPane.showConfirmDialog(dialog, "Do you want to save the changes made", "Save Changes", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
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
                            catch (SQLException ex)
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

        // Alt+O triggers Ok; the fixed 80x25 size makes the two buttons the same width.
        okay.setMnemonic('O');
        okay.setPreferredSize(new Dimension(80, 25));
        okay.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent ae)
            {
                okayAction();
            }
        });

        cancel.setMnemonic('C');
        cancel.setPreferredSize(new Dimension(80, 25));
        // Behaves the same as closing the window, so Cancel still offers to save pending changes.
        cancel.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent ae)
            {
                if (checkModified)
                {
                    if (modified())
                    {
                        int option = JOptionPane.showConfirmDialog(dialog, "Do you want to save the changes made", "Save Changes", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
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
                            catch (SQLException ex)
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

        // Each button sits in its own FlowLayout panel so it keeps its preferred size inside the
        // vertical box instead of stretching.
        JPanel okayPanel = new JPanel();
        okayPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
        okayPanel.add(okay);
        JPanel cancelPanel = new JPanel();
        cancelPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
        cancelPanel.add(cancel);

        Box buttonBox = Box.createVerticalBox();
        buttonBox.add(okayPanel);
        // Leaves a 2-pixel gap between Ok and Cancel.
        buttonBox.add(Box.createVerticalStrut(2));
        buttonBox.add(cancelPanel);

        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new BorderLayout());
        // NORTH placement keeps the buttons at the top of the east column whatever the window
        // height.
        buttonPanel.add(buttonBox, BorderLayout.NORTH);

        JPanel controlPanel = new JPanel();
        controlPanel.setLayout(new BorderLayout(5, 5));
        controlPanel.add(buttonPanel, BorderLayout.NORTH);
        controlPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
        
        // The panel fills the centre; the button column sits on the right.
        dialog.getContentPane().add(accrualItemDetails, BorderLayout.CENTER);
        dialog.getContentPane().add(controlPanel, BorderLayout.EAST);

        dialog.pack();
        // pack() sizes the frame to its contents, then 20 pixels are added to the height.
        dialog.setSize(new Dimension((int)dialog.getPreferredSize().getWidth(), (int)dialog.getPreferredSize().getHeight() + 20));

        // Centres the frame on the main frame. Example: main frame at (100,50), 800x600, and this
        // frame 400x300 give x1 = 400-200 = 200 and y1 = 300-150 = 150, so it is placed at
        // (300,200). getLocation returns a new Point, so translate does not move the main frame.
        Point point = Params.frame.getLocation();
        int f_h = Params.frame.getHeight();
        int f_w = Params.frame.getWidth();
        int dlg_h = dialog.getHeight();
        int dlg_w = dialog.getWidth();
        int x1 = f_w / 2 - dlg_w / 2;
        int y1 = f_h / 2 - dlg_h / 2;
        point.translate(x1, y1);
        dialog.setLocation(point);
    }
    
    private void init()
    {
        accrualItemDetails.init();
    }

    /**
     * Asks only the panel; this class keeps no change state of its own.
     */
    private boolean modified()
    {
        boolean modifiedFlag = false;

        if (accrualItemDetails.modified())
        {
            modifiedFlag = true;
        }

        return modifiedFlag;
    }

    /**
     * Saves, reports to the parent, possibly resets the status, then closes. Any exception is
     * shown in a message box and leaves the frame open.
     */
    private void okayAction()
    {
        try
        {
            // Read before save(), since the answer decides both the prompt here and the status
            // change after saving.
            boolean reSubmitRequired = accrualItemDetails.reSubmitRequired();
            if (reSubmitRequired)
            {
                int option = JOptionPane.showConfirmDialog(dialog, "Making these changes will require the Accrual to be re-submited. Do you want to save the changes made?", "Save Changes", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
                // Only an explicit No cancels. Closing the prompt returns CLOSED_OPTION, and the
                // save goes ahead.
                if (option == JOptionPane.NO_OPTION)
                {
                    return;
                }
                // Tells the parent before the item is saved. Any failure here is only printed, so
                // the save still happens.
                setResubmit();
            }

            save();
            if (mode == mode_VIEW)
            {
                accrualItemSaved();
            }
            if (mode == mode_ADD)
            {
                // The row id returned here is not kept, because the frame closes right afterwards.
                accrualItemAdded();
            }
            if (reSubmitRequired)
            {
                // Runs only after a successful save and parent notification; a failure skips
                // dispose and shows the error.
                changeStatus(1);
            }
            dialog.dispose();
        }
        catch (Exception ex)
        {
            JOptionPane.showMessageDialog(dialog, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Saves without closing the frame. After an add, it keeps the row the parent returns and
     * switches to VIEW, so the next save updates the item instead of adding it again. Errors reach
     * the caller unchanged.
     */
    public void actionSave()  throws Exception
    {
        try
        {
            save();
            if (mode == mode_VIEW)
            {
                accrualItemSaved();
            }
            if (mode == mode_ADD)
            {
                rowID = accrualItemAdded();
                mode = mode_VIEW;
            }
        }
        catch (Exception ex)
        {
            throw ex;
        }
    }
    
    /**
     * Commits only after the panel's save succeeds. On any failure it rolls back first, so no
     * half-saved item remains on the shared connection. SQL errors are rethrown as a plain
     * Exception whose text is the driver message followed by the SQL state in brackets and the
     * vendor error code.
     */
    private void save() throws Exception
    {
        try
        {
            itemID = accrualItemDetails.save();
            Params.db.commit();
        }
        catch (SQLException ex)
        {
            try
            {
                Params.db.rollback();
            }
            catch (SQLException exc)
            {
            }
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
        }
        catch (Exception ex)
        {
            try
            {
                Params.db.rollback();
            }
            catch (SQLException exc)
            {
            }
            throw ex;
        }
    }
    
    /**
     * Needs a public parent method accrualItemSaved(Integer, Integer, String, String, String). The
     * values are read from the panel after save, so they match what was stored.
     */
    public void accrualItemSaved() throws Exception
    {
        String product = accrualItemDetails.getProduct();
        String description = accrualItemDetails.getDescription();
        String salesType = accrualItemDetails.getSalesType();
        
        try
        {
            Class[] parameterTypes = new Class[] {Integer.class, Integer.class, String.class, String.class, String.class};
            Object[] arguments = new Object[] {new Integer(rowID), new Integer(itemID), product, description, salesType};
            Method accrualItemSavedMethod = parent.getClass().getMethod("accrualItemSaved", parameterTypes);
            accrualItemSavedMethod.invoke(parent, arguments);
        }
        catch (NoSuchMethodException ex)
        {
            throw new Exception("No accrualItemSaved method found");
        }
        catch (IllegalAccessException ex)
        {
            throw new Exception("The accrualItemSaved method could not be accessed");
        }
        catch (InvocationTargetException ex)
        {
            // Unwraps the parent's own exception so the caller sees its real message rather than
            // the reflection wrapper.
            throw (Exception)ex.getCause();
        }
    }

    /**
     * Needs a public parent method accrualItemAdded(Integer, String, String, String) that returns
     * the Integer row position. That value is unboxed on return, so a null result would throw
     * NullPointerException.
     */
    public int accrualItemAdded() throws Exception
    {
        String product = accrualItemDetails.getProduct();
        String description = accrualItemDetails.getDescription();
        String salesType = accrualItemDetails.getSalesType();

        try
        {
            Class[] parameterTypes = new Class[] {Integer.class, String.class, String.class, String.class};
            Object[] arguments = new Object[] {new Integer(itemID), product, description, salesType};
            Method accrualItemAddedMethod = parent.getClass().getMethod("accrualItemAdded", parameterTypes);
            Integer rowId = (Integer)accrualItemAddedMethod.invoke(parent, arguments);
            return rowId;
        }
        catch (NoSuchMethodException ex)
        {
            throw new Exception("No accrualItemAdded method found");
        }
        catch (IllegalAccessException ex)
        {
            throw new Exception("The accrualItemAdded method could not be accessed");
        }
        catch (InvocationTargetException ex)
        {
            throw (Exception)ex.getCause();
        }
    }

    /**
     * Needs a public parent method changeStatus(Integer); okayAction passes 1 when a re-submit was
     * confirmed.
     */
    public void changeStatus(int status) throws Exception
    {
        try
        {
            Class[] parameterTypes = new Class[] {Integer.class};
            Object[] arguments = new Object[] {new Integer(status)};
            Method changeStatusMethod = parent.getClass().getMethod("changeStatus", parameterTypes);
            changeStatusMethod.invoke(parent, arguments);
        }
        catch (NoSuchMethodException ex)
        {
            throw new Exception("No changeStatus method found");
        }
        catch (IllegalAccessException ex)
        {
            throw new Exception("The changeStatus method could not be accessed");
        }
        catch (InvocationTargetException ex)
        {
            throw (Exception)ex.getCause();
        }
    }

    /**
     * A null parameter array and a null argument array are treated by reflection as empty, so this
     * finds and calls a no-argument getAccrualStartDate. The result is cast to String.
     */
    public String getAccrualStartDate() throws Exception
    {
        try
        {
            Class[] parameterTypes = null;
            Object[] arguments = null;
            Method getAccrualStartDateMethod = parent.getClass().getMethod("getAccrualStartDate", parameterTypes);
            return (String)getAccrualStartDateMethod.invoke(parent, arguments);
        }
        catch (NoSuchMethodException ex)
        {
            throw new Exception("No getAccrualStartDate method found");
        }
        catch (IllegalAccessException ex)
        {
            throw new Exception("The getAccrualStartDate method could not be accessed");
        }
        catch (InvocationTargetException ex)
        {
            throw (Exception)ex.getCause();
        }
    }

    /**
     * Same pattern as getAccrualStartDate, for the no-argument getAccrualEndDate.
     */
    public String getAccrualEndDate() throws Exception
    {
        try
        {
            Class[] parameterTypes = null;
            Object[] arguments = null;
            Method getAccrualEndDateMethod = parent.getClass().getMethod("getAccrualEndDate", parameterTypes);
            return (String)getAccrualEndDateMethod.invoke(parent, arguments);
        }
        catch (NoSuchMethodException ex)
        {
            throw new Exception("No getAccrualEndDate method found");
        }
        catch (IllegalAccessException ex)
        {
            throw new Exception("The getAccrualEndDate method could not be accessed");
        }
        catch (InvocationTargetException ex)
        {
            throw (Exception)ex.getCause();
        }
    }

    /**
     * Failures are only printed, so closing the frame never throws even when the parent lacks
     * dialogClosed.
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
        catch (NoSuchMethodException ex)
        {
            ex.printStackTrace();
        }
        catch (IllegalAccessException ex)
        {
            ex.printStackTrace();
        }
        catch (InvocationTargetException ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Passes this instance and the current rowID to the parent's
     * previousRecord(AccrualItemDetails, Integer). Reflection errors are rethrown as they are, not
     * replaced by a message.
     */
    public void previousRecord() throws Exception
    {
        try
        {
            Class[] parameterTypes = new Class[] {AccrualItemDetails.class, Integer.class};
            Object[] arguments = new Object[] {this, new Integer(rowID)};
            Method previousRecordMethod = parent.getClass().getMethod("previousRecord", parameterTypes);
            previousRecordMethod.invoke(parent, arguments);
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
            throw (Exception)ex.getCause();
        }
    }

    /**
     * Same as previousRecord, but calls the parent's nextRecord with the same two arguments.
     */
    public void nextRecord() throws Exception
    {
          try
        {
            Class[] parameterTypes = new Class[] {AccrualItemDetails.class, Integer.class};
            Object[] arguments = new Object[] {this, new Integer(rowID)};
            Method nextRecordMethod = parent.getClass().getMethod("nextRecord", parameterTypes);
            nextRecordMethod.invoke(parent, arguments);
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
            throw (Exception)ex.getCause();
        }
    }

    /**
     * Reads the parent's no-argument getStatusID; the Integer may be null if the parent returns
     * null.
     */
    public Integer getStatusID() throws Exception
    {
        try
        {
            Class[] parameterTypes = null;
            Object[] arguments = null;
            Method getStatusIDMethod = parent.getClass().getMethod("getStatusID", parameterTypes);
            return (Integer)getStatusIDMethod.invoke(parent, arguments);
        }
        catch (NoSuchMethodException ex)
        {
            throw new Exception("No getStatusID method found");
        }
        catch (IllegalAccessException ex)
        {
            throw new Exception("The getStatusID method could not be accessed");
        }
        catch (InvocationTargetException ex)
        {
            throw (Exception)ex.getCause();
        }
    }

    /**
     * Reads the parent's no-argument getPaymentFrequencyID, cast to Integer.
     */
    public Integer getPaymentFrequencyID() throws Exception
    {
        try
        {
            Class[] parameterTypes = null;
            Object[] arguments = null;
            Method getPaymentFrequencyIDMethod = parent.getClass().getMethod("getPaymentFrequencyID", parameterTypes);
            return (Integer)getPaymentFrequencyIDMethod.invoke(parent, arguments);
        }
        catch (NoSuchMethodException ex)
        {
            throw new Exception("No getPaymentFrequencyID method found");
        }
        catch (IllegalAccessException ex)
        {
            throw new Exception("The getPaymentFrequencyID method could not be accessed");
        }
        catch (InvocationTargetException ex)
        {
            throw (Exception)ex.getCause();
        }
    }

    /**
     * Reads the parent's no-argument getApprovedMargin, cast to Boolean.
     */
    public Boolean getApprovedMargin() throws Exception
    {
        try
        {
            Class[] parameterTypes = null;
            Object[] arguments = null;
            Method getApprovedMarginMethod = parent.getClass().getMethod("getApprovedMargin", parameterTypes);
            return (Boolean)getApprovedMarginMethod.invoke(parent, arguments);
        }
        catch (NoSuchMethodException ex)
        {
            throw new Exception("No getApprovedMargin method found");
        }
        catch (IllegalAccessException ex)
        {
            throw new Exception("The getApprovedMargin method could not be accessed");
        }
        catch (InvocationTargetException ex)
        {
            throw (Exception)ex.getCause();
        }
    }

    /**
     * Reads the parent's no-argument getApprovedMarketing, cast to Boolean.
     */
    public Boolean getApprovedMarketing() throws Exception
    {
        try
        {
            Class[] parameterTypes = null;
            Object[] arguments = null;
            Method getApprovedMarketingMethod = parent.getClass().getMethod("getApprovedMarketing", parameterTypes);
            return (Boolean)getApprovedMarketingMethod.invoke(parent, arguments);
        }
        catch (NoSuchMethodException ex)
        {
            throw new Exception("No getApprovedMarketing method found");
        }
        catch (IllegalAccessException ex)
        {
            throw new Exception("The getApprovedMarketing method could not be accessed");
        }
        catch (InvocationTargetException ex)
        {
            throw (Exception)ex.getCause();
        }
    }

    /**
     * Like dialogClosed, errors are printed and swallowed, so okayAction goes on to save even if
     * the parent cannot be marked for re-submit.
     */
    private void setResubmit()
    {
        try
        {
            Class[] parameterTypes = null;
            Object[] arguments = null;
            Method setResubmitMethod = parent.getClass().getMethod("setResubmit", parameterTypes);
            setResubmitMethod.invoke(parent, arguments);
        }
        catch (NoSuchMethodException ex)
        {
            ex.printStackTrace();
        }
        catch (IllegalAccessException ex)
        {
            ex.printStackTrace();
        }
        catch (InvocationTargetException ex)
        {
            ex.printStackTrace();
        }
    }

}
