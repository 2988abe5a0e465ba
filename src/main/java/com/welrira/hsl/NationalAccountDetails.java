/*
 * Shows a window that wraps a NationalAccount panel for adding or viewing one national account,
 * with Ok and Cancel buttons stacked to its right. Saving runs the panel's save and then commits
 * on Params.db, and any failure rolls back. After a save, and when the window closes, the owner
 * passed to the constructor is told through reflection by looking up public methods on its runtime
 * class by name and exact parameter types. The mode field picks which callback follows a save. The
 * checkModified flag is cleared before the discard paths dispose, so the windowClosed handler does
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
import javax.swing.border.EmptyBorder;

public class NationalAccountDetails {

    /**
     * The mode value picks the owner callback after a save: nationalAccountAdded in this mode,
     * nationalAccountSaved in view mode.
     */
    private static final byte mode_ADD = 0;
    private static final byte mode_VIEW = 1;

    /**
     * Any object may be the owner, but it must declare public callback methods whose parameters
     * are the wrapper types used below. getMethod with Integer.class does not match an int
     * parameter.
     */
    private Object parent;
    private JFrame dialog;

    private JButton okay = new JButton("Ok");
    private JButton cancel = new JButton("Cancel");

    private NationalAccount nationalAccountDetails;

    /**
     * Stays zero while adding, and is replaced by the id that the panel's save returns.
     */
    private long nationalAccountID=0;
    /**
     * Row of the record in the owner, passed back in the callbacks. actionSave replaces it with
     * the row returned by nationalAccountAdded.
     */
    private int rowID=0;
    private byte mode;
    
    private boolean checkModified=true;

    public NationalAccountDetails(Object parent) {
        this.parent = parent;
    }

    /**
     * Builds a new frame on every call, unlike find, and resets both ids so callbacks in add mode
     * carry zero until a save.
     */
    public void add() {
        this.rowID=0;
        this.nationalAccountID=0;
        mode = mode_ADD;
        createDialog();
        // The panel is cleared before it enters add mode, so no values from an earlier record
        // remain.
        this.nationalAccountDetails.clear();
        nationalAccountDetails.add();
        dialog.setVisible(true);
    }

    public void find(int rowID, long nationalAccountID, boolean enablePrevious, boolean enableNext) throws Exception {
        this.rowID=rowID;
        this.nationalAccountID=nationalAccountID;
        mode = mode_VIEW;
        // Reuses the existing frame, so stepping through records refreshes the same window instead
        // of opening new ones.
        if(dialog == null) createDialog();
        nationalAccountDetails.find(this.nationalAccountID, enablePrevious, enableNext);
        dialog.setVisible(true);
    }
    
    private void createDialog(){
        dialog = new JFrame("National Account Details");
        dialog.setIconImage(Images.iconImage);
        // Closing does nothing by itself, so the windowClosing handler decides whether to prompt,
        // save or dispose.
        dialog.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);

        // The panel is created before init() and before the listeners, because all of them use it.
        nationalAccountDetails = new NationalAccount(this, dialog, true);
        init();

        dialog.addWindowListener(new WindowAdapter() {
            public void windowOpened(WindowEvent e) {
                nationalAccountDetails.requestFocus();
            }

            // Yes goes through okayAction, which disposes only if the save and callback succeed;
            // otherwise an error is shown and the window stays open. No rolls back the open
            // transaction and closes.
            public void windowClosing(WindowEvent e) {
                if (checkModified) {
                    if (modified()) {
                        int option = JOptionPane.showConfirmDialog(dialog, "Do you want to save the changes made", "Save Changes", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
                        if (option == JOptionPane.YES_OPTION) {
                            okayAction();
                        } else {
                            try {
                                // A failed rollback is ignored so the window can still close.
                                Params.db.rollback();
                            } catch (SQLException ex) {
                            }
                            // Cleared before dispose because dispose fires windowClosed, which
                            // would otherwise run the same prompt again.
                            checkModified = false;
                            dialog.dispose();
                            dialogClosed();
                        }
                    } else {
                        checkModified = false;
                        dialog.dispose();
                        dialogClosed();
                    }
                }
            }
            
            // Runs the same closing logic when the window is disposed while checkModified is still
            // true, as after okayAction's dispose. It either prompts again or, if the panel
            // reports no change, disposes and calls dialogClosed.
            public void windowClosed(WindowEvent e) {
                if(checkModified) {
                    if (modified()) {
                    int option = JOptionPane.showConfirmDialog(dialog, "Do you want to save the changes made", "Save Changes", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
                    if(option == JOptionPane.YES_OPTION) {
                        okayAction();
                    }
                    else {
                        try{ Params.db.rollback() ; } catch(SQLException ex){ }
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
        okay.setPreferredSize(new Dimension(80, 25));
        okay.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                okayAction();
            }
        });

        cancel.setMnemonic('C');
        cancel.setPreferredSize(new Dimension(80, 25));
        // Behaves the same way as the window's close button.
        cancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                if (checkModified) {
                    if (modified()) {
                    int option = JOptionPane.showConfirmDialog(dialog, "Do you want to save the changes made", "Save Changes", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
                    if (option == JOptionPane.YES_OPTION) {
                        okayAction();
                    } else {
                        try { Params.db.rollback(); } catch (SQLException ex) { }
                        checkModified = false;
                        dialog.dispose();
                        dialogClosed();
                    }
                } else {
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

        // Stacks Ok above Cancel with a 2 pixel gap. Placing the box in NORTH keeps the buttons at
        // the top instead of stretched.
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

        dialog.getContentPane().add(nationalAccountDetails, BorderLayout.CENTER);
        dialog.getContentPane().add(controlPanel, BorderLayout.EAST);
        // pack must run before the size is read for centering below.
        dialog.pack();

        // centering the location of dialog box
        Point p = Params.frame.getLocation();
        int frameH = Params.frame.getHeight();
        int frameW = Params.frame.getWidth();
        int dialogH = dialog.getHeight();
        int dialogW = dialog.getWidth();
        // Centers the window on Params.frame. For example, a frame of 800x600 and a window of
        // 400x300 give an offset of 200,150 from the frame's top-left corner.
        int translateX = frameW / 2 - dialogW / 2;
        int translateY = frameH / 2 - dialogH / 2;
        p.translate(translateX, translateY);
        dialog.setLocation(p);
    }

    private void init() {
        nationalAccountDetails.init();
    }

    /**
     * Only the panel's own modified state is consulted.
     */
    private boolean modified() {
        boolean modifiedFlag = false;
        if(nationalAccountDetails.modified()) {
            modifiedFlag = true;    
        }
        return modifiedFlag;
    }

    /**
     * Save, then callback, then close. If either step throws, the message is shown and the window
     * stays open with its edits.
     */
    private void okayAction() {
        try {
            save();
            if(mode == mode_VIEW) {
                nationalAccountSaved();
            }
            if(mode == mode_ADD) {
                nationalAccountAdded();
            }
            dialog.dispose();
        }
        catch(Exception ex) {
            JOptionPane.showMessageDialog(dialog, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Saves without closing. In add mode it takes the new row from the owner and switches to view
     * mode, so a later save reports nationalAccountSaved instead of adding the record again.
     */
    public void actionSave() throws Exception {
        try {
            save();
            if(mode == mode_VIEW) {
                nationalAccountSaved();
            }
            if(mode == mode_ADD) {
                rowID = nationalAccountAdded();
                mode = mode_VIEW;
            }
            
        }
        catch(Exception ex){
            // Rethrows unchanged, leaving error display to the caller.
            throw ex;
        }
    }

    /**
     * Commit runs only after the panel's save returns an id. Any failure rolls back, and a
     * rollback error is ignored so the original error is the one reported.
     */
    private void save() throws Exception {
        try {
            nationalAccountID = nationalAccountDetails.save();
            Params.db.commit();
        } catch (SQLException ex) {
            try { Params.db.rollback(); } catch (SQLException ex1) { }
            // The SQL failure becomes a plain Exception whose text is the message followed by the
            // SQLState in brackets and the vendor error code, e.g. "msg [S1] Database error
            // code:5".
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState()  + "] Database error code:" + ex.getErrorCode()) ;
        } catch (Exception ex) {
            try { Params.db.rollback(); } catch (SQLException ex1) { }
            throw ex;
        }
    }

    /**
     * Needs a public nationalAccountSaved(Integer, Long, String, String, String) on the owner. An
     * exception thrown inside it is unwrapped from InvocationTargetException and rethrown as is.
     */
    public void nationalAccountSaved() throws Exception{
        String nationalAccountName = nationalAccountDetails.getNationalAccountName();
        String headOffice = nationalAccountDetails.getHeadOffice();
        String accountManager = nationalAccountDetails.getAccountManager();
        try {
            Class[] parameterTypes = new Class[]{Integer.class, Long.class, String.class, String.class, String.class};
            Object[] arguments = new Object[]{new Integer(rowID), new Long(nationalAccountID), nationalAccountName, headOffice, accountManager};
            Method nationalAccountSavedMethod = parent.getClass().getMethod("nationalAccountSaved", parameterTypes);
            nationalAccountSavedMethod.invoke(parent, arguments);
        } catch (NoSuchMethodException ex) {
            throw new Exception("No nationalAccountSaved method found");
        } catch (IllegalAccessException ex) {
            throw new Exception("The nationalAccountSaved method could not be accessed");
        } catch (InvocationTargetException ex) {
            throw (Exception)ex.getCause();
        }
    }
        
    /**
     * Needs a public nationalAccountAdded(Long, String, String, String) on the owner that returns
     * the new row as an Integer.
     */
    public int nationalAccountAdded() throws Exception {
        String nationalAccountName = nationalAccountDetails.getNationalAccountName();
        String headOffice = nationalAccountDetails.getHeadOffice();
        String accountManager = nationalAccountDetails.getAccountManager();
        try {
            Class[] parameterTypes = new Class[]{Long.class, String.class, String.class, String.class};
            Object[] arguments = new Object[]{new Long(nationalAccountID), nationalAccountName, headOffice, accountManager};
            Method nationalAccountAddedMethod = parent.getClass().getMethod("nationalAccountAdded", parameterTypes);
            // The reflective result is cast to Integer and unboxed into the int return value.
            Integer rowId = (Integer)nationalAccountAddedMethod.invoke(parent, arguments);
            return rowId;
        } catch (NoSuchMethodException ex) {
            throw new Exception("No nationalAccountAdded method found");
        } catch (IllegalAccessException ex) {
            throw new Exception("The nationalAccountAdded method could not be accessed");
        } catch (InvocationTargetException ex) {
            throw (Exception) ex.getCause();
        }
    }
    
    /**
     * With null parameter types, getMethod looks for a no-argument dialogClosed. Lookup and
     * invocation failures are only printed, so closing always completes.
     */
    private void dialogClosed() {
        Class[] parameterTypes = null;
        Object[] arguments = null;
        try {
            Method dialogClosedMethod = parent.getClass().getMethod("dialogClosed", parameterTypes);
            dialogClosedMethod.invoke(parent, arguments);
        } catch (NoSuchMethodException ex) {
            ex.printStackTrace();
        } catch (IllegalAccessException ex) {
            ex.printStackTrace();
        } catch (InvocationTargetException ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Passes this instance and the current rowID to the owner's previousRecord. Reflection errors
     * are rethrown as they are, and an exception from the owner is unwrapped first.
     */
    public void previousRecord() throws Exception {
        try {
            Class[] parameterTypes = new Class[]{NationalAccountDetails.class, Integer.class};
            Object[] arguments = new Object[]{this, new Integer(rowID)};
            Method previousRecordMethod = parent.getClass().getMethod("previousRecord", parameterTypes);
            previousRecordMethod.invoke(parent, arguments);
        } catch (NoSuchMethodException ex) {
            throw ex;
        } catch (IllegalAccessException ex) {
            throw ex;
        } catch (InvocationTargetException ex) {
            throw (Exception)ex.getCause();
        }
    }
    
    /**
     * Mirrors previousRecord, with the owner's nextRecord taking the same two arguments.
     */
    public void nextRecord() throws Exception {
        try {
            Class[] parameterTypes = new Class[]{NationalAccountDetails.class, Integer.class};
            Object[] arguments = new Object[]{this, new Integer(rowID)};
            Method nextRecordMethod = parent.getClass().getMethod("nextRecord", parameterTypes);
            nextRecordMethod.invoke(parent, arguments);
        } catch (NoSuchMethodException ex) {
            throw ex;
        } catch (IllegalAccessException ex) {
            throw ex;
        } catch (InvocationTargetException ex) {
            throw (Exception)ex.getCause();
        }
    }
}
