/*
 * Shows a window for adding or viewing one courier, wrapping a Courier panel with Ok and Cancel
 * buttons. The panel's changes are committed or rolled back on the shared Params.db connection,
 * and the outcome is reported to the parent object by calling its methods through reflection.
 * add() or find() sets the mode and ids, builds or reuses the frame and shows it. Ok saves and
 * then reports through courierSaved or courierAdded, while Cancel or closing the window asks
 * whether to save when the panel reports changes. getMethod matches public parent methods with
 * these exact boxed parameter types.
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

public class CourierDetails {

    /**
     * The mode chooses which parent callback okayAction and actionSave report to after a save:
     * courierAdded when adding, courierSaved when viewing.
     */
    private static final byte mode_ADD = 0;
    private static final byte mode_VIEW = 1;

    /**
     * Typed as Object because every callback is looked up by name on the parent's runtime class
     * instead of through an interface.
     */
    private Object parent;
    private JFrame dialog;
    private JButton okay = new JButton("Ok");
    private JButton cancel = new JButton("Cancel");
    /**
     * Created in createDialog, so it is null until add or find has run.
     */
    private Courier courierDetails;
    /**
     * Zero while adding; save() replaces it with the value returned by the panel's save.
     */
    private long courierID = 0;
    /**
     * Passed back to the parent by courierSaved, previousRecord and nextRecord; after a save in
     * add mode, actionSave sets it to the row returned by courierAdded.
     */
    private int rowID = 0;
    private byte mode;
    /**
     * Guards the save prompt. The cancel and close branches set it false before dispose, so the
     * windowClosed event that dispose raises finds it false and does nothing.
     */
    private boolean checkModified = true;

    public CourierDetails(Object parent) {
        this.parent = parent;
    }

    // ADDS A NEW COURIER*********************************************************************************************************************

    public void add() {
        // add always builds a fresh frame and starts from ids of zero; find reuses the frame when
        // one exists.
        rowID = 0;
        courierID = 0;
        mode = mode_ADD;
        // createDialog has to come first because it creates the panel that clear and add act on.
        createDialog();
        courierDetails.clear();
        courierDetails.add();
        dialog.setVisible(true);
    }

    // FINDS AND VIEWS A COURIER*********************************************************************************************************************

    public void find(int rowID, long courierID, boolean enablePrevious, boolean enableNext) throws Exception {
        // The stored ids are the ones later handed back to the parent's callbacks and navigation
        // methods.
        this.rowID = rowID;
        this.courierID = courierID;
        mode = mode_VIEW;

        // Reusing the existing frame means repeated find calls reload the same window rather than
        // opening another one.
        if(dialog == null)
            createDialog();
        // enablePrevious and enableNext are passed straight through to the panel.
        courierDetails.find(this.courierID, enablePrevious, enableNext);
        dialog.setVisible(true);
    }

    private void createDialog() {
        dialog = new JFrame("Courier Details");
        dialog.setIconImage(Images.iconImage);
        // With DO_NOTHING_ON_CLOSE the frame stays open until one of the handlers below calls
        // dispose.
        dialog.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);

        // The panel is given this object and the frame.
        courierDetails = new Courier(this, dialog, true);
        init();

        dialog.addWindowListener(new WindowAdapter() {
            @Override
            public void windowOpened(WindowEvent e) {
                courierDetails.requestFocus();
            }

            @Override
            public void windowClosing(WindowEvent e) {
                // Choosing Yes goes through okayAction, which disposes only if the save succeeds;
                // on failure the error is shown and the window stays open. Choosing No rolls back
                // uncommitted work and ignores any failure of the rollback itself.
                if(checkModified) {
                    if(modified()) {
                        int option = JOptionPane.showConfirmDialog(dialog, "Do you want to save the changes made", "Save Changes", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
                        if(option == JOptionPane.YES_OPTION) {
                            okayAction();
                        } else {
                            try {
                                Params.db.rollback();
                            } catch(SQLException ex) {
                            }
                            checkModified = false;
                            dialog.dispose();
                            // The parent's dialogClosed is called only on these discard or
                            // no-change paths, not after a successful okayAction.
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
                // The same prompt runs here; after a dispose on a path that cleared checkModified,
                // this handler has nothing to do.
                if(checkModified) {
                    if(modified()) {
                        int option = JOptionPane.showConfirmDialog(dialog, "Do you want to save the changes made", "Save Changes", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
                        if(option == JOptionPane.YES_OPTION) {
                            okayAction();
                        } else {
                            try {
                                Params.db.rollback();
                            } catch(SQLException ex) {
                            }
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
                // Cancel follows the same save, discard or close rules as closing the window.
                if(checkModified) {
                    if(modified()) {
                        int option = JOptionPane.showConfirmDialog(dialog, "Do you want to save the changes made", "Save Changes", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
                        if(option == JOptionPane.YES_OPTION) {
                            okayAction();
                        } else {
                            try {
                                Params.db.rollback();
                            } catch(SQLException ex) {
                            }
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

        // The buttons are stacked with a 2-pixel gap, and placing the box at NORTH keeps them at
        // the top instead of stretching them over the panel's height.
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

        dialog.getContentPane().add(courierDetails, BorderLayout.CENTER);
        dialog.getContentPane().add(controlPanel, BorderLayout.EAST);
        dialog.pack();

        // Centres the frame over Params.frame using integer division. For example, a main frame at
        // (100,100) sized 800x600 and a dialog sized 400x300 give a shift of (200,150), so the
        // dialog is placed at (300,250).
        Point point = Params.frame.getLocation();
        int frameHeight = Params.frame.getHeight();
        int frameWidth = Params.frame.getWidth();
        int dialogHeight = dialog.getHeight();
        int dialogWidth = dialog.getWidth();

        int translateX = frameWidth / 2 - dialogWidth / 2;
        int translateY = frameHeight / 2 - dialogHeight / 2;
        point.translate(translateX, translateY);
        dialog.setLocation(point);
    }

    private void init() {
        courierDetails.init();
    }

    /**
     * The result is exactly whatever the panel's own modified() reports.
     */
    private boolean modified() {
        boolean modifiedFlag = false;
        if(courierDetails.modified()) {
            modifiedFlag = true;
        }

        return modifiedFlag;
    }

    /**
     * Each step runs only if the one before it succeeded, so the window is disposed only after
     * both the save and the parent callback complete; any failure is shown in an error box.
     */
    private void okayAction() {
        try {
            save();

            if(mode == mode_VIEW)
                courierSaved();

            if(mode == mode_ADD)
                courierAdded();

            dialog.dispose();
        } catch(Exception ex) {
            JOptionPane.showMessageDialog(dialog, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Saves without closing the window. In add mode it stores the row id the parent returns and
     * switches to view mode, so a later save reports through courierSaved instead of adding the
     * courier again.
     */
    public void actionSave() throws Exception  {
        try {
            save();

            if(mode == mode_VIEW)
                courierSaved();

            if(mode == mode_ADD) {
                rowID = courierAdded();
                mode = mode_VIEW;
            }
        } catch(Exception ex) {
            throw ex;
        }
    }

    /**
     * Either the save and commit both succeed, or the connection is rolled back and an exception
     * is thrown. An SQLException is rethrown as a plain Exception whose message is the original
     * text followed by the SQL state in brackets and the vendor error code.
     */
    private void save() throws Exception {
        try {
            // courierID is assigned before the commit, so it holds the returned id even if the
            // commit then throws.
            courierID = courierDetails.save();
            Params.db.commit();
        } catch(SQLException ex) {
            try {
                Params.db.rollback();
            } catch(SQLException ef) {
            }

            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
        } catch(Exception ex) {
            try {
                Params.db.rollback();
            } catch(SQLException ef) {
            }

            throw ex;
        }
    }

    /**
     * Each contact value that is neither null nor empty becomes a labelled line, with lines joined
     * by newlines. For example, phone "123", an empty fax and email "a@b" give "Phone: 123\nEmail:
     * a@b"; if all three are empty the text is "".
     */
    public void courierSaved() throws Exception {
        String courierName  = courierDetails.getCourierName();
        String address = Params.formatAddress(courierDetails.getAddress().getLine1(), courierDetails.getAddress().getLine2(), courierDetails.getAddress().getLine3(), courierDetails.getAddress().getTown(), courierDetails.getAddress().getCounty(), courierDetails.getAddress().getPostcode(), courierDetails.getAddress().getCountry());
        String phoneNumber = courierDetails.getPhoneNumber();
        String faxNumber = courierDetails.getFaxNumber();
        String emailAddress = courierDetails.getEmailAddress();
        String contactDetails = "";
        if(phoneNumber != null && !phoneNumber.equals("")) {
            if(!contactDetails.equals(""))
                contactDetails += "\n";
            contactDetails += "Phone: " + phoneNumber;
        }

        if(faxNumber != null && !faxNumber.equals("")) {
            if(!contactDetails.equals(""))
                contactDetails += "\n";
            contactDetails += "Fax: " + faxNumber;
        }

        if(emailAddress != null && !emailAddress.equals("")) {
            if(!contactDetails.equals(""))
                contactDetails += "\n";
            contactDetails += "Email:   " + emailAddress;
        }

        try {
            Class[] parameterTypes = {Integer.class, Long.class, String.class, String.class, String.class};
            Object[] arguments = {rowID, courierID, courierName, address, contactDetails};
            // rowID and courierID are autoboxed into the argument array to match the Integer and
            // Long parameters that getMethod requires.
            Method courierSavedMethod = parent.getClass().getMethod("courierSaved", parameterTypes);
            courierSavedMethod.invoke(parent, arguments);
        } catch(NoSuchMethodException ex) {
            throw new Exception("No courierSaved method found");
        } catch(IllegalAccessException ex) {
            throw new Exception("The courierSaved method could not be accessed");
        } catch(InvocationTargetException ex) {
            // Unwraps the reflective wrapper so callers see the exception thrown by the parent's
            // method itself.
            throw (Exception) ex.getCause();
        }
    }

    /**
     * Builds the same name, address and contact text as courierSaved, but omits the row id, and
     * returns the Integer row id that the parent's courierAdded gives back.
     */
    public int courierAdded() throws Exception  {
        String courierName  = courierDetails.getCourierName();
        String address = Params.formatAddress(courierDetails.getAddress().getLine1(), courierDetails.getAddress().getLine2(), courierDetails.getAddress().getLine3(), courierDetails.getAddress().getTown(), courierDetails.getAddress().getCounty(), courierDetails.getAddress().getPostcode(), courierDetails.getAddress().getCountry());
        String phoneNumber = courierDetails.getPhoneNumber();
        String faxNumber = courierDetails.getFaxNumber();
        String emailAddress = courierDetails.getEmailAddress();
        String contactDetails = "";
        if(phoneNumber != null && !phoneNumber.equals("")) {
            if(!contactDetails.equals(""))
                contactDetails += "\n";
            contactDetails += "Phone: " + phoneNumber;
        }

        if(faxNumber != null && !faxNumber.equals("")) {
            if(!contactDetails.equals(""))
                contactDetails += "\n";
            contactDetails += "Fax: " + faxNumber;
        }

        if(emailAddress != null && !emailAddress.equals("")) {
            if(!contactDetails.equals(""))
                contactDetails += "\n";
            contactDetails += "Email:   " + emailAddress;
        }

        try {
            Class[] parameterTypes = {Long.class, String.class, String.class, String.class};
            Object[] arguments = {courierID, courierName, address, contactDetails};
            Method courierAddedMethod = parent.getClass().getMethod("courierAdded", parameterTypes);
            Integer rowId = (Integer) courierAddedMethod.invoke(parent, arguments);
            return rowId;
        } catch(NoSuchMethodException ex) {
            throw new Exception("No courierAdded method found");
        } catch(IllegalAccessException ex) {
            throw new Exception("The courierAdded method could not be accessed");
        } catch(InvocationTargetException ex) {
            throw (Exception) ex.getCause();
        }
    }

    /**
     * A null parameter-type array makes getMethod look for a no-argument dialogClosed. Lookup or
     * invocation failures are only printed, so closing the window still completes.
     */
    private void dialogClosed() {
        try {
            Class[] parameterTypes = null;
            Object[] arguments = null;
            Method dialogClosedMethod = parent.getClass().getMethod("dialogClosed", parameterTypes);
            dialogClosedMethod.invoke(parent, arguments);
        } catch(NoSuchMethodException ex) {
            ex.printStackTrace();
        } catch(IllegalAccessException ex) {
            ex.printStackTrace();
        } catch(InvocationTargetException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Passes this window and the current rowID to the parent's previousRecord. Unlike
     * dialogClosed, a missing or inaccessible method is rethrown to the caller.
     */
    public void previousRecord() throws Exception {
        try {
            Class[] parameterTypes = {CourierDetails.class, Integer.class};
            Object[] arguments = {this, rowID};
            Method previousRecordMethod = parent.getClass().getMethod("previousRecord", parameterTypes);
            previousRecordMethod.invoke(parent, arguments);
        } catch(NoSuchMethodException ex) {
            throw ex;
        } catch(IllegalAccessException ex) {
            throw ex;
        } catch(InvocationTargetException ex) {
            throw (Exception) ex.getCause();
        }
    }

    /**
     * Mirrors previousRecord, calling the parent's nextRecord with this window and the current
     * rowID.
     */
    public void nextRecord() throws Exception {
        try {
            Class[] parameterTypes = {CourierDetails.class, Integer.class};
            Object[] arguments = {this, rowID};
            Method nextRecordMethod = parent.getClass().getMethod("nextRecord", parameterTypes);
            nextRecordMethod.invoke(parent, arguments);
        } catch(NoSuchMethodException ex) {
            throw ex;
        } catch(IllegalAccessException ex) {
            throw ex;
        } catch(InvocationTargetException ex) {
            throw (Exception) ex.getCause();
        }
    }
}
