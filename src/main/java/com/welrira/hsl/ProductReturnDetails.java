/*
 * Shows a product return form in its own window with Ok and Cancel buttons, saves it through the
 * shared Params.db connection, and reports the result to an owner object by looking up public
 * methods on it by reflection. add() builds a fresh window for a new return, while find() loads an
 * existing return by id and reuses the window if one already exists. A save runs the form's save,
 * then commits; on any failure it rolls back and passes the error on. After a successful save the
 * owner receives productReturnAdded or productReturnSaved, depending on the mode. Cancelling or
 * closing without saving rolls back and calls the owner's dialogClosed.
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

public class ProductReturnDetails {

    /**
     * The mode decides which owner callback follows a save: mode_ADD leads to productReturnAdded
     * and mode_VIEW to productReturnSaved.
     */
    private static final byte mode_ADD = 0;
    private static final byte mode_VIEW = 1;
    /**
     * Owner that receives the reflective callbacks; its runtime class must declare the matching
     * public methods, otherwise each lookup fails with NoSuchMethodException.
     */
    private Object parent;
    private JFrame dialog;
    private JButton okay = new JButton("Ok");
    private JButton cancel = new JButton("Cancel");

    private ProductReturn productReturnDetails;

    /**
     * Database id returned by the form's save; it stays 0 for a new return until the first save
     * succeeds.
     */
    private long productReturnID = 0;
    /**
     * Row number the owner associates with this return: 0 while adding, then the value
     * productReturnAdded returns, and passed back in productReturnSaved, previousRecord and
     * nextRecord.
     */
    private int rowID = 0;

    private byte mode;

    /**
     * While true, Cancel and the window events ask about unsaved changes; the discard paths set it
     * false just before dispose, so the windowClosed event that dispose fires does not ask a
     * second time.
     */
    private boolean checkModified = true;

    public ProductReturnDetails(Object parent) {
        this.parent = parent;
    }

    /**
     * Resets the ids, the mode and the prompt flag, then builds a new window on each call before
     * clearing the form and putting it into adding state.
     */
    public void add() {
        rowID = 0;
        productReturnID = 0;
        mode = mode_ADD;
        checkModified = true;
        createDialog();
        productReturnDetails.clear();
        productReturnDetails.add();
        dialog.setVisible(true);
    }

    /**
     * Unlike add, keeps any existing window and only reloads the form for the given id; the two
     * navigation flags go to the form unchanged.
     */
    public void find(int rowID, long productReturnID, boolean enablePrevious, boolean enableNext) throws Exception {
        this.rowID = rowID;
        this.productReturnID = productReturnID;
        mode = mode_VIEW;
        if (dialog == null) {
            createDialog();
        }

        productReturnDetails.find(this.productReturnID, enablePrevious, enableNext);

        dialog.setVisible(true);
    }

    private void createDialog() {
        dialog = new JFrame("Return Details");
        dialog.setIconImage(Images.iconImage);

        // Closing is left entirely to the listener below, so the window stays open when the user
        // chooses to save and the save fails.
        dialog.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);

        productReturnDetails = new ProductReturn(this, dialog, true);
        init();

        dialog.addWindowListener(new WindowAdapter() {

            @Override
            public void windowOpened(WindowEvent e) {
                productReturnDetails.requestFocus();
            }

            @Override
            public void windowClosing(WindowEvent e) {
                if (checkModified) {
                    if (modified()) {
                        int option = JOptionPane.showConfirmDialog(dialog, "Do you want to save the changes made", "Save Changes", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
                        if (option == JOptionPane.YES_OPTION) {
                            okayAction();
                        } else {
                            try {
                                // A failed rollback is ignored so that the window still closes.
                                Params.db.rollback();
                            } catch (SQLException sqle) {  }//ignore exception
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

            @Override
            public void windowClosed(WindowEvent e) {
                if (checkModified) {
                    if (modified()) {
                        int option = JOptionPane.showConfirmDialog(dialog, "Do you want to save the changes made", "Save Changes", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
                        if (option == JOptionPane.YES_OPTION) {
                            okayAction();
                        } else {
                            try {
                                Params.db.rollback();
                            } catch (SQLException sqle) {  }//ignore exception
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

        okay.setMnemonic('O');
        okay.setPreferredSize(new Dimension(80, 25));
        okay.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent ae) {
                okayAction();
            }
        });

        cancel.setMnemonic('C');
        cancel.setPreferredSize(new Dimension(80, 25));
        cancel.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent ae) {
                if (checkModified) {
                    if (modified()) {
                        int option = JOptionPane.showConfirmDialog(dialog, "Do you want to save the changes made", "Save Changes", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
                        if (option == JOptionPane.YES_OPTION) {
                            okayAction();
                        } else {
                            try {
                                Params.db.rollback();
                            } catch (SQLException sqle) {  }//ignore exception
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

        dialog.getContentPane().add(productReturnDetails, BorderLayout.CENTER);
        dialog.getContentPane().add(controlPanel, BorderLayout.EAST);

        dialog.pack();

        // Centres the window over Params.frame; e.g. a frame at (100,50) sized 800x600 and a
        // 400x300 window give offsets (200,150) and a location of (300,200), and the offsets go
        // negative when the window is larger than the frame.
        Point point = Params.frame.getLocation();
        int frameHeight = Params.frame.getHeight();
        int frameWidth = Params.frame.getWidth();
        int dialogHeight = dialog.getHeight();
        int dialogWidth = dialog.getWidth();
        int translateX = (frameWidth / 2) - (dialogWidth / 2);
        int translateY = (frameHeight / 2) - (dialogHeight / 2);

        point.translate(translateX, translateY);
        dialog.setLocation(point);
    }

    private void init() {
        productReturnDetails.init();
    }

    /**
     * Only the form's own modified state is consulted.
     */
    private boolean modified() {
        boolean modifiedFlag = false;

        if (productReturnDetails.modified()) {
            modifiedFlag = true;
        }
        return modifiedFlag;
    }

    /**
     * Used by Ok and by a Yes answer to the save prompt; on failure the message is shown and the
     * window stays open with the form as it was.
     */
    private void okayAction() {
        try {
            save();
            if (mode == mode_VIEW) {
                productReturnSaved();
            }
            if (mode == mode_ADD) {
                productReturnAdded();
            }
            dialog.dispose();
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(dialog, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Saves without closing the window. In add mode it stores the owner's row id and switches to
     * view mode, so a later save goes through productReturnSaved instead of adding the return
     * again. Errors reach the caller.
     */
    public void actionSave() throws Exception {
        try {
            save();
            if (mode == mode_VIEW) {
                productReturnSaved();
            }
            if (mode == mode_ADD) {
                rowID = productReturnAdded();
                mode = mode_VIEW;
            }
        } catch (Exception ex) {
            throw ex;
        }
    }

    /**
     * Commits only after the form's save has returned an id. SQLException is caught before the
     * general handler so that it can be rewrapped as "message [state] Database error code:n". Any
     * other exception is rethrown unchanged, and both paths roll back first.
     */
    private void save() throws Exception {
        try {
            productReturnID = productReturnDetails.save();
            Params.db.commit();
        } catch (SQLException sqle) {
            try {
                Params.db.rollback();
            } catch (SQLException sqle1) {  }//ignore exception
            throw new Exception(sqle.getMessage() + " [" + sqle.getSQLState() + "] Database error code:" + sqle.getErrorCode());
        } catch (Exception ex) {
            try {
                Params.db.rollback();
            } catch (SQLException sqle) {  }//ignore exception
            throw ex;
        }
    }

    /**
     * Sends the form's current values to the owner's public productReturnSaved. getMethod matches
     * the listed classes exactly, so the owner must declare Integer, Long and Boolean parameters,
     * not int, long and boolean. An exception thrown inside that method is unwrapped and rethrown
     * as itself.
     */
    public void productReturnSaved() throws Exception {
        String returnNumber = productReturnDetails.getReturnNumber();
        String placedDate = productReturnDetails.getPlacedDate();
        String warehouse = productReturnDetails.getWarehouse();
        String customer = productReturnDetails.getCustomer();
        String collectionDate = productReturnDetails.getCollectionDate();
        boolean received = productReturnDetails.getReceivedByWarehouse();
        boolean credited = productReturnDetails.getCredited();

        try {
            Class[] parameterTypes = new Class[]{Integer.class, Long.class, String.class, String.class, String.class, String.class, String.class, Boolean.class, Boolean.class};
            Object[] arguments = new Object[]{new Integer(rowID), new Long(productReturnID), returnNumber, placedDate, warehouse, customer, collectionDate, new Boolean(received), new Boolean(credited)};
            Method productReturnSavedMethod = parent.getClass().getMethod("productReturnSaved", parameterTypes);
            productReturnSavedMethod.invoke(parent, arguments);
        } catch (NoSuchMethodException nsme) {
            throw new Exception("No productReturnSaved method found");
        } catch (IllegalAccessException iae) {
            throw new Exception("The productReturnSaved method could not be accessed");
        } catch (InvocationTargetException ite) {
            throw (Exception) ite.getCause();
        }
    }

    /**
     * Uses the same lookup as productReturnSaved but without the row id; the owner's method must
     * return an Integer, which becomes the row id in actionSave.
     */
    public int productReturnAdded() throws Exception {
        String returnNumber = productReturnDetails.getReturnNumber();
        String placedDate = productReturnDetails.getPlacedDate();
        String warehouse = productReturnDetails.getWarehouse();
        String customer = productReturnDetails.getCustomer();
        String collectionDate = productReturnDetails.getCollectionDate();
        boolean received = productReturnDetails.getReceivedByWarehouse();
        boolean credited = productReturnDetails.getCredited();

        try {
            Class[] parameterTypes = new Class[]{Long.class, String.class, String.class, String.class, String.class, String.class, Boolean.class, Boolean.class};
            Object[] arguments = new Object[]{new Long(productReturnID), returnNumber, placedDate, warehouse, customer, collectionDate, new Boolean(received), new Boolean(credited)};
            Method productReturnAddedMethod = parent.getClass().getMethod("productReturnAdded", parameterTypes);
            Integer rowId = (Integer) productReturnAddedMethod.invoke(parent, arguments);
            return rowId.intValue();
        } catch (NoSuchMethodException nsme) {
            throw new Exception("No productReturnAdded method found");
        } catch (IllegalAccessException iae) {
            throw new Exception("The productReturnAdded method could not be accessed");
        } catch (InvocationTargetException ite) {
            throw (Exception) ite.getCause();
        }
    }

    /**
     * Takes no arguments: getMethod treats a null parameter-type array as empty. Failures are only
     * printed, so closing the window never fails because of the owner.
     */
    private void dialogClosed() {
        try {
            Class[] parameterTypes = null;
            Object[] arguments = null;
            Method dialogClosedMethod = parent.getClass().getMethod("dialogClosed", parameterTypes);
            dialogClosedMethod.invoke(parent, arguments);
        } catch (NoSuchMethodException nsme) {
            nsme.printStackTrace();
        } catch (IllegalAccessException iae) {
            iae.printStackTrace();
        } catch (InvocationTargetException ite) {
            ite.printStackTrace();
        }
    }

    /**
     * Passes this object and the current row id to the owner's previousRecord; lookup and access
     * exceptions reach the caller unchanged rather than being reworded.
     */
    public void previousRecord() throws Exception {
        try {
            Class[] parameterTypes = new Class[]{ProductReturnDetails.class, Integer.class};
            Object[] arguments = new Object[]{this, new Integer(rowID)};
            Method previousRecordMethod = parent.getClass().getMethod("previousRecord", parameterTypes);
            previousRecordMethod.invoke(parent, arguments);
        } catch (NoSuchMethodException nsme) {
            throw nsme;
        } catch (IllegalAccessException iae) {
            throw iae;
        } catch (InvocationTargetException ite) {
            throw (Exception) ite.getCause();
        }
    }

    /**
     * Mirrors previousRecord for the owner's nextRecord method.
     */
    public void nextRecord() throws Exception {
        try {
            Class[] parameterTypes = new Class[]{ProductReturnDetails.class, Integer.class};
            Object[] arguments = new Object[]{this, new Integer(rowID)};
            Method nextRecordMethod = parent.getClass().getMethod("nextRecord", parameterTypes);
            nextRecordMethod.invoke(parent, arguments);
        } catch (NoSuchMethodException nsme) {
            throw nsme;
        } catch (IllegalAccessException iae) {
            throw iae;
        } catch (InvocationTargetException ite) {
            throw (Exception) ite.getCause();
        }
    }
}
