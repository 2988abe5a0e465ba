/*
 * Manages the frame used to add or edit one sales order around a SalesOrder panel with Ok and
 * Cancel. add() opens a blank record in add mode, and find() loads an order by id in view mode,
 * keeping the caller's row id. Saving goes through save(), which commits Params.db or rolls back
 * on any failure. The parent object is then told, by reflection, through salesOrderAdded, which
 * returns the new row id, or through salesOrderSaved. Closing or cancelling with unsaved changes
 * asks whether to save. Answering No rolls back and calls the parent's dialogClosed().
 * previousRecord and nextRecord hand this object and the current row id to the parent.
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

public class SalesOrderDetails {
    /**
     * The two values of mode: okayAction and actionSave pick which parent callback to run by
     * comparing against these.
     */
    private static final byte mode_ADD          = 0x00;
    private static final byte mode_VIEW         = 0x01;

    private Object parent;
    private JFrame dialog;
    private JButton okay = new JButton("Ok");
    private JButton cancel = new JButton("Cancel");
    private SalesOrder salesOrderDetails;
    /**
     * Order key returned by the panel's save(). Zero marks a record that has not been stored yet.
     */
    private long salesOrderID = 0;
    /**
     * Row index supplied by the parent: from find(), or from the return value of salesOrderAdded
     * after an add. It is sent back with salesOrderSaved, previousRecord and nextRecord.
     */
    private int rowID = 0;
    private byte mode;
    /**
     * Controls the unsaved-changes prompt. Each path that closes without saving sets it to false
     * before dispose(), so the windowClosed event that dispose() fires does nothing instead of
     * prompting a second time.
     */
    private boolean checkModified = true;

    
        /**
         * No frame is built here; add() and find() create it when first needed.
         */
        public SalesOrderDetails(Object parent) {
        this.parent = parent;
    }

    /**
     * Resets the row and order IDs to 0 to mark a new record. A fresh frame and panel are built on
     * every call, unless the frame of an earlier add is still open, saved or not, which is brought to
     * the front instead.
     */
    public void add() {
        if (dialog != null && dialog.isDisplayable()) {
            dialog.toFront();
            return;
        }
          
        rowID = 0;
        salesOrderID = 0;
        mode = mode_ADD;
        checkModified = true;

        createDialog();
        salesOrderDetails.clear();
        salesOrderDetails.add();
        dialog.setVisible(true);
        }

    /**
     * Same as add(), except that the flag is handed to the panel's add(boolean).
     */
    public void add(boolean breaker) {
        if (dialog != null && dialog.isDisplayable()) {
            dialog.toFront();
            return;
        }
          
        rowID = 0;
        salesOrderID = 0;
        mode = mode_ADD;
        checkModified = true;

        createDialog();
        salesOrderDetails.clear();
        salesOrderDetails.add(breaker);
        dialog.setVisible(true);
    }
    
    /**
     * Unlike add(), this reuses any existing frame and panel, even a disposed one, and only
     * reloads the panel with the given order. setVisible(true) then shows it again. The two flags
     * go to the panel unchanged.
     */
    public void find(int rowID, long salesOrderID, boolean enablePrevious, boolean enableNext) throws Exception {
          this.rowID = rowID;
        this.salesOrderID = salesOrderID;
        mode = mode_VIEW;
        checkModified = true;
        if (dialog == null) {
            createDialog();
            }
        salesOrderDetails.find(this.salesOrderID, enablePrevious, enableNext);
        dialog.setVisible(true);
    }

    private void createDialog() {
        // new buttons for the new frame: the toolbar reuses this object, and listeners added to
        // the old buttons would run once more for every order raised before
        okay = new JButton("Ok");
        cancel = new JButton("Cancel");
        dialog = new JFrame("Sales Order Details");
        dialog.setIconImage(Images.iconImage);
        // With DO_NOTHING_ON_CLOSE, the close box only fires windowClosing, so the handler below
        // decides whether the frame is disposed.
        dialog.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);

        // Each call builds a new panel, and init() must run on it before it is placed in the
        // frame.
        salesOrderDetails = new SalesOrder(this,dialog,true);

        init();

        dialog.addWindowListener(new WindowAdapter() {
                public void windowOpened(WindowEvent e) {
                    salesOrderDetails.requestFocus();
                }
                // Yes runs okayAction; if saving fails, the error is shown and the frame stays
                // open. No rolls back, ignoring any rollback failure, then disposes the frame and
                // notifies the parent. okayAction does not call dialogClosed.
                public void windowClosing(WindowEvent e) {
                    if (checkModified) {
                        if (modified()) {
                            int option = JOptionPane.showConfirmDialog(dialog,"Do you want to save the changes made","Save Changes",JOptionPane.YES_NO_OPTION,JOptionPane.QUESTION_MESSAGE);
                            if (option == JOptionPane.YES_OPTION) {
                                okayAction();
                            } else {
                                try {
                                    Params.db.rollback();
                                } catch(SQLException e1) {}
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
                // Runs after every dispose(). Paths that cleared checkModified skip it. okayAction
                // disposes with checkModified still true, so in that case the panel's modified()
                // is consulted again here.
                public void windowClosed(WindowEvent e) {
                    if (checkModified) {
                        if (modified()) {
                            int option = JOptionPane.showConfirmDialog(dialog,"Do you want to save the changes made","Save Changes",JOptionPane.YES_NO_OPTION,JOptionPane.QUESTION_MESSAGE);
                            if (option == JOptionPane.YES_OPTION) {
                                okayAction();
                            } else {
                                try {
                                    Params.db.rollback();
                                } catch(SQLException e1) {}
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
        okay.setPreferredSize(new Dimension(80,25));
        okay.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent ae) {
                    okayAction();
                    }
                }
            );
        cancel.setMnemonic('C');
        cancel.setPreferredSize(new Dimension(80,25));
        // Cancel follows the same steps as closing the window, so both routes give the same save
        // prompt and rollback.
        cancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                if (checkModified) {
                    if (modified()) {
                        int option = JOptionPane.showConfirmDialog(dialog,
                                                                   "Do you want to save the changes made",
                                                                   "Save Changes",
                                                                   JOptionPane.YES_NO_OPTION,
                                                                   JOptionPane.QUESTION_MESSAGE);
                        if (option == JOptionPane.YES_OPTION) {
                            okayAction();
                        } else {
                            try {
                                Params.db.rollback();
                            } catch (SQLException e) {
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
        
        dialog.getContentPane().add(salesOrderDetails, BorderLayout.CENTER);
        dialog.getContentPane().add(controlPanel, BorderLayout.EAST);
        dialog.pack();
        Point point = Params.frame.getLocation();
        int frameHeight = Params.frame.getHeight();
        int frameWidth = Params.frame.getWidth();
        int dialogHeight = dialog.getHeight();
        int dialogWidth = dialog.getWidth();
        // Centres the frame over Params.frame. For example, a 1000x700 main frame and a 500x400
        // order frame give translate(250,150).
        int translateX = (frameWidth/2)-(dialogWidth/2);
        int translateY = (frameHeight/2)-(dialogHeight/2);
        point.translate(translateX,translateY);
        dialog.setLocation(point);
    }

    private void init() {
        salesOrderDetails.init();
        }

    private boolean modified() {
        boolean modifiedFlag = false;
        if (salesOrderDetails.modified())
            modifiedFlag = true;
        return modifiedFlag;
    }

    /**
     * Saves, tells the parent according to mode, then closes. Any exception is shown and leaves
     * the frame open with mode unchanged. In add mode the row id returned by salesOrderAdded is
     * not kept here, because the frame closes.
     */
    private void okayAction() {
        try {
            save();
            if (mode == mode_VIEW) {
                salesOrderSaved();
                }
            if (mode == mode_ADD) {
                salesOrderAdded();
                }
            dialog.dispose();
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(dialog, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Saves without closing the frame. After an add, it keeps the parent's new row id and switches
     * to view mode, so a second save calls salesOrderSaved instead of adding the order again.
     * Errors go to the caller.
     */
    public void actionSave() throws Exception {
        try {
            save();
            if (mode == mode_VIEW) {
                salesOrderSaved();
                }
            if (mode == mode_ADD) {
                rowID = salesOrderAdded();
                mode = mode_VIEW;
                }
        } catch (Exception ex) {
            throw ex;
        }
    }

    /**
     * The id returned by the panel's save() replaces salesOrderID, which gives a new record its
     * key before the parent is told. Every failure rolls back, and a rollback error is swallowed
     * so the original error is the one reported.
     */
    private void save() throws Exception {
        try {
            salesOrderID = salesOrderDetails.save();
            Params.db.commit();
        } catch (SQLException ex) {
            try {
                Params.db.rollback();
            } catch (SQLException e) {}
            // Adds the SQL state and vendor code to the message. For example, message "x", state
            // "S1" and code 5 give "x [S1] Database error code:5".
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
        } catch (Exception ex) {
            try {
                Params.db.rollback();
            } catch (SQLException e) {}
            throw ex;
        }
    }

    public void salesOrderSaved() throws Exception {
        String salesOrderNumber = salesOrderDetails.getSalesOrderNumber();
        String orderPlacedDate = salesOrderDetails.getOrderPlacedDate();
        String warehouse = salesOrderDetails.getWarehouse();
        String customer = salesOrderDetails.getCustomer();
                
        boolean transportInvoiced = salesOrderDetails.getTransportInvoiced();
        boolean customerToCollect = salesOrderDetails.getCustomerToCollect();
        boolean transmittedToLCB = salesOrderDetails.getTransmittedToLCB();
        boolean receivedByLCB = salesOrderDetails.getReceivedByLCB();
        boolean sentToPrimeline = salesOrderDetails.getSentToPrimeline();
        boolean confirmedByPrimeline = salesOrderDetails.getConfirmedByPrimeline();
        
        try {
            // getMethod matches parameter types exactly, so the parent must declare Integer, Long,
            // four String and six Boolean parameters (twelve in all), not primitives. The values
            // are boxed to match.
            Class[] parameterTypes = new Class[] {
                Integer.class,
                Long.class, String.class, String.class, String.class, String.class, 
                Boolean.class, Boolean.class, Boolean.class, Boolean.class, Boolean.class, 
                Boolean.class
            };
            Object[] arguments = new Object[] {
                new Integer(rowID), 
                new Long(salesOrderID), salesOrderNumber, orderPlacedDate, warehouse, customer,
                new Boolean(transportInvoiced), new Boolean(customerToCollect), new Boolean(transmittedToLCB), new Boolean(receivedByLCB), new Boolean(sentToPrimeline), new Boolean(confirmedByPrimeline)
            };
            Method salesOrderSavedMethod = parent.getClass().getMethod("salesOrderSaved", parameterTypes);
            salesOrderSavedMethod.invoke(parent, arguments);
        } catch (NoSuchMethodException e) {
            throw new Exception("No salesOrderSaved method found");
        } catch (IllegalAccessException e) {
            throw new Exception("The salesOrderSaved method could not be accessed");
        } catch (InvocationTargetException e) {
            throw (Exception)e.getCause();
        }
    }

    public int salesOrderAdded() throws Exception {
        
        String salesOrderNumber = salesOrderDetails.getSalesOrderNumber();
        String orderPlacedDate = salesOrderDetails.getOrderPlacedDate();
        String warehouse = salesOrderDetails.getWarehouse();
        String customer = salesOrderDetails.getCustomer();
        
        boolean transportInvoiced = salesOrderDetails.getTransportInvoiced();
        boolean customerToCollect = salesOrderDetails.getCustomerToCollect();
        boolean transmittedToLCB = salesOrderDetails.getTransmittedToLCB();
        boolean receivedByLCB = salesOrderDetails.getReceivedByLCB();
        boolean sentToPrimeline = salesOrderDetails.getSentToPrimeline();
        boolean confirmedByPrimeline = salesOrderDetails.getConfirmedByPrimeline();
        
        try {
            // The same values as salesOrderSaved but without the row id, eleven parameters. The
            // parent's method must return an Integer, which becomes the row id for later saves and
            // navigation.
            Class[] parameterTypes = new Class[] {
                Long.class, String.class, String.class, String.class, String.class, 
                Boolean.class, Boolean.class, Boolean.class, Boolean.class, Boolean.class, Boolean.class
            };
            Object[] arguments = new Object[] {
                new Long(salesOrderID), salesOrderNumber, orderPlacedDate, warehouse, customer, 
                new Boolean(transportInvoiced), new Boolean(customerToCollect), new Boolean(transmittedToLCB), new Boolean(receivedByLCB), new Boolean(sentToPrimeline), new Boolean(confirmedByPrimeline)
            };
            Method salesOrderAddedMethod = parent.getClass().getMethod("salesOrderAdded", parameterTypes);
            Integer rowId = (Integer)salesOrderAddedMethod.invoke(parent, arguments);
            return rowId.intValue();
        } catch (NoSuchMethodException e) {
            throw new Exception("No salesOrderAdded method found");
        } catch (IllegalAccessException e) {
            throw new Exception("The salesOrderAdded method could not be accessed");
        } catch (InvocationTargetException e) {
            throw (Exception)e.getCause();
        }
    }

    private void dialogClosed() {
        try {
            // Null parameter types and arguments select and call a no-argument dialogClosed().
            // Failures are only printed, so a close always goes ahead.
            Class[] parameterTypes = null;
            Object[] arguments = null;
            Method dialogClosedMethod = parent.getClass().getMethod("dialogClosed", parameterTypes);
            dialogClosedMethod.invoke(parent, arguments);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    public void previousRecord() throws Exception {
        try {
            // The parent must declare previousRecord(SalesOrderDetails, Integer). Lookup and
            // access errors are rethrown as they are, and exceptions from the parent are unwrapped
            // from the reflection wrapper.
            Class[] parameterTypes = new Class[] {SalesOrderDetails.class, Integer.class};
            Object[] arguments = new Object[] {this, new Integer(rowID)};
            Method previousRecordMethod = parent.getClass().getMethod("previousRecord", parameterTypes);
            previousRecordMethod.invoke(parent, arguments);
        } catch (NoSuchMethodException e) {
            throw e;
        } catch (IllegalAccessException e) {
            throw e;
        } catch (InvocationTargetException e) {
            throw (Exception)e.getCause();
        }
    }

    public void nextRecord() throws Exception {
        try {
            // Same contract as previousRecord, using the parent's nextRecord method.
            Class[] parameterTypes = new Class[] {SalesOrderDetails.class, Integer.class};
            Object[] arguments = new Object[] {this, new Integer(rowID)};
            Method nextRecordMethod = parent.getClass().getMethod("nextRecord", parameterTypes);
            nextRecordMethod.invoke(parent, arguments);
        } catch (NoSuchMethodException e) {
            throw e;
        } catch (IllegalAccessException e) {
            throw e;
        } catch (InvocationTargetException e) {
            throw (Exception)e.getCause();
        }
    }
}
