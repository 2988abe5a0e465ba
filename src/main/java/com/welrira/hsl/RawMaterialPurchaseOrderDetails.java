/*
 * Shows a frame for adding, or viewing and editing, one raw material purchase order, and reports
 * saves to its opener through reflection. add starts a new order in add mode, and find loads an
 * existing order by ID in view mode. Both modes share one panel, which owns the fields, the saving
 * and the change detection. save saves through that panel and commits on the shared connection, or
 * rolls back on failure. After a save the parent's purchaseOrderAdded or purchaseOrderSaved is
 * called. Discarding rolls back and calls the parent's dialogClosed.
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

/**
 * Screen to enter the details of a raw material purchase order.
 */
public class RawMaterialPurchaseOrderDetails {
	/**
	 * Mode decides which parent callback follows a save. In add mode the parent returns a row for
	 * the new order; in view mode the changes are reported against an existing row.
	 */
	private static final byte mode_ADD = 0;
    private static final byte mode_VIEW = 1;
    
    /**
     * Receives the reflective callbacks purchaseOrderAdded, purchaseOrderSaved, dialogClosed,
     * previousRecord and nextRecord. Each is looked up by name as a public method.
     */
    private Object parent;
	private	JFrame dialog;
	private JButton okay = new JButton("Ok");
    private JButton cancel = new JButton("Cancel");
    private RawMaterialPurchaseOrder purchaseOrderDetails;
    /**
     * ID of the order shown. It is 0 for a new order until save stores the ID returned by the
     * panel.
     */
    private long purchaseOrderID = 0;
    /**
     * Row of the order in the parent's list. It is 0 while adding, until actionSave takes the row
     * returned by purchaseOrderAdded.
     */
    private int rowID = 0;
    private byte mode;
    /**
     * While true, closing or cancelling asks whether to save changes. The discard paths clear it
     * before calling dispose, so the windowClosed event that dispose fires does not prompt a
     * second time.
     */
    private boolean checkModified = true;
    
    public RawMaterialPurchaseOrderDetails(Object parent) {
    	this.parent = parent;
    }
    
    /**
     * If an earlier frame is still displayable, add only brings that frame forward and leaves its
     * contents untouched.
     */
    public void add() {
    	if (dialog != null && dialog.isDisplayable()) {
    		dialog.toFront();
    		return;
    	}
    	// Resets row, ID and mode so that the next save is treated as a new order.
    	rowID = 0;
    	purchaseOrderID = 0;
    	mode = mode_ADD;
    	checkModified = true;
    	// A new frame is built on every add, unless the frame of an earlier add is still open,
    	// saved or not, which is brought to the front above; find reuses an existing one.
    	createDialog();
    	// The new panel is cleared first and then put into add mode.
    	purchaseOrderDetails.clear();
    	purchaseOrderDetails.add();
    	dialog.setVisible(true);
    }     
    
    /**
     * Loads the order with the given ID in view mode. The two enable flags are passed to the panel
     * for previous and next navigation. The frame is built only once and reused on later calls,
     * even after it has been disposed.
     */
    public void find(int rowID, long purchaseOrderID, boolean enablePrevious, 
    	  				boolean enableNext) throws Exception {
    	this.rowID = rowID;
    	this.purchaseOrderID = purchaseOrderID;
    	mode = mode_VIEW;
    	if (dialog == null) {
			createDialog();
		}
    	purchaseOrderDetails.find(this.purchaseOrderID, enablePrevious, enableNext);
		dialog.setVisible(true);
    }  
    
    /**
     * Creates and initialises the dialog box.
     */
    private void createDialog() {
    	// initialise the dialog box
        dialog = new JFrame("Raw Material Purchase Order Details");
        dialog.setIconImage(Images.iconImage);
		// The window listener below handles all closing, so the frame stays open until the user
		// answers the save prompt.
		dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		
		// initialise the raw material purchase order panel
		purchaseOrderDetails = new RawMaterialPurchaseOrder(this, dialog, true);
		// The panel is initialised before it is added to the frame.
		init();
		
		// want to be able to define what should happen when user closes dialog box
        dialog.addWindowListener(new WindowAdapter() {
            public void windowOpened(WindowEvent e) {
                purchaseOrderDetails.requestFocus();
            }

            // If there are changes, the user is asked whether to save. Yes runs the Ok path, which
            // leaves the frame open if the save fails. No rolls back uncommitted work, ignoring
            // any rollback error, and disposes the frame. With no changes the frame is disposed at
            // once. Both discard paths then call the parent's dialogClosed.
            public void windowClosing(WindowEvent e) {
                if (checkModified) {
                    if (modified()) {
                        int option = JOptionPane.showConfirmDialog(dialog, 
                                "Do you want to save the changes made", "Save Changes", 
                                JOptionPane.YES_NO_OPTION, 
                                JOptionPane.QUESTION_MESSAGE);
                                
                    	if (option == JOptionPane.YES_OPTION) {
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
            
            // Runs the same save prompt when the frame is disposed while checkModified is still
            // true. This covers disposal that did not go through the discard paths.
            public void windowClosed(WindowEvent e) {
                if (checkModified) {
                    if (modified()) {
                        int option = JOptionPane.showConfirmDialog(dialog, 
                                "Do you want to save the changes made", "Save Changes", 
                                JOptionPane.YES_NO_OPTION, 
                                JOptionPane.QUESTION_MESSAGE);
                                
                        if (option == JOptionPane.YES_OPTION) {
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
		
        // initialise and register okay button
        okay.setMnemonic('O');
        okay.setPreferredSize(new Dimension(80, 25));
        okay.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                okayAction();
            }

        });
		
        // initialise and register cancel button
        cancel.setMnemonic('C');
        cancel.setPreferredSize(new Dimension(80, 25));
        cancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                // Cancel follows the same prompt as closing the window. Once checkModified is
                // false, it does nothing.
                if (checkModified) {
                    if (modified()) {
                        int option = JOptionPane.showConfirmDialog(dialog, 
								"Do you want to save the changes made", "Save Changes", 
								JOptionPane.YES_NO_OPTION, 
								JOptionPane.QUESTION_MESSAGE);
						
						if (option == JOptionPane.YES_OPTION) {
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
        
        
        // initialise and add all panels
        JPanel okayPanel = new JPanel();
        okayPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
        okayPanel.add(okay);
                
        JPanel cancelPanel = new JPanel();
        cancelPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
        cancelPanel.add(cancel);
        
        // Ok and Cancel are stacked with a 2 pixel gap and pinned to the top of the side panel.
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
		
        // lay out the dialog box, centred on the main frame
        dialog.getContentPane().add(purchaseOrderDetails, BorderLayout.CENTER);
        dialog.getContentPane().add(controlPanel, BorderLayout.EAST);
        
        dialog.pack();        
        // Centres the packed frame over the main frame using integer halves. A main frame at (0,
        // 0) sized 1000 by 700 and a frame sized 600 by 400 give an offset of (200, 150).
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

	/**
     * Initialises the purchase order panel.
     */
    private void init() {
    	purchaseOrderDetails.init();
    }   
    
    /**
     * Returns true if any of the purchase order details have been modified.
     */
    private boolean modified() {
        // Change detection is left entirely to the panel.
        boolean modifiedFlag = false;
        if (purchaseOrderDetails.modified()) {
            modifiedFlag = true;
        }

        return modifiedFlag;        
    }  
    
    /**
     * Called when the user clicks the Ok button.
     */
    private void okayAction() {
        // Saves the order, notifies the parent according to the mode, then disposes the frame. Any
        // failure, including one from the parent callback, is shown in an error box and the frame
        // stays open.
        try {
            // saves the purchase order
            save();
            if (mode == mode_VIEW) {
                purchaseOrderSaved();
            }
            if (mode == mode_ADD) {
                purchaseOrderAdded();
            } 
            // close the dialog box
            dialog.dispose();
            
        } catch(Exception ex) {
            JOptionPane.showMessageDialog(dialog, ex.getMessage(), "Error", 
                    JOptionPane.ERROR_MESSAGE);
        }
    }   
    
    /**
     * Saves the raw material purchase order.
     */
    public void actionSave() throws Exception {
    	// Unlike okayAction, this keeps the frame open and passes failures to the caller. After
    	// the first save of a new order, it keeps the row returned by the parent and switches to
    	// view mode. Later saves then update that row through purchaseOrderSaved instead of adding
    	// the order again.
    	try {
    		// saves the purchase order
            save();
            if (mode == mode_VIEW) {
                purchaseOrderSaved();
            }
            if (mode == mode_ADD) {
                rowID = purchaseOrderAdded();
                mode = mode_VIEW;
            }
    	} catch(Exception ex) {
    		throw ex;
        }
    }
    
    /**
     * Carries out the saving of the raw material purchase order.
     */
    private void save() throws Exception {
        try {
            // The panel returns the order's ID, which the parent callbacks then carry. The commit
            // runs only if the panel's save succeeds.
            purchaseOrderID = purchaseOrderDetails.save();
            Params.db.commit();

        } catch(SQLException ex) {
            // On a database error the transaction is rolled back and any rollback failure is
            // ignored. The message is rebuilt to include the SQL state and vendor code: message M
            // with state S and code C becomes "M [S] Database error code:C".
            try {
                Params.db.rollback();
            } catch(SQLException e) {
            }
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
        } catch(Exception ex) {
            // Any other failure is also rolled back before being rethrown unchanged.
            try {
                Params.db.rollback();
            } catch(SQLException e) {
            }
            throw ex;
        }
    }    
    
    /**
     * Carried out when the raw material purchase order has been saved.
     */
    public void purchaseOrderSaved() throws Exception {
        // The field values are read from the panel after save() has run, and passed to the parent
        // in a fixed order.
        String purchaseOrderNumber = purchaseOrderDetails.getPurchaseOrderNumber();
        String placedWithSupplierDate = purchaseOrderDetails.getPlacedWithSupplierDate();
        String supplier = purchaseOrderDetails.getSupplier();
        String warehouse = purchaseOrderDetails.getWarehouse();
        String shippingCompany = purchaseOrderDetails.getShippingCompany();
        boolean delivered = purchaseOrderDetails.getDelivered();
        
        try {
        	// calls the parents "purchaseOrderSaved" method 
            Class[] parameterTypes = {Integer.class, Long.class, String.class, 
            			String.class, String.class, String.class, String.class, 
            			Boolean.class};
            // The parameter types must match the parent's public method exactly. getMethod would
            // not find a declaration that uses int, long or boolean primitives, so the parent must
            // declare the wrapper types as well.
            Object[] arguments = {new Integer(rowID), new Long(purchaseOrderID),
            			purchaseOrderNumber, placedWithSupplierDate, supplier, 
            			warehouse, shippingCompany, new Boolean(delivered)};
            Method purchaseOrderSavedMethod = parent.getClass().getMethod("purchaseOrderSaved", parameterTypes);
            purchaseOrderSavedMethod.invoke(parent, arguments);
        } catch (NoSuchMethodException e) {
            throw new Exception("No purchaseOrderSaved method found");
        } catch (IllegalAccessException e) {
            throw new Exception("The purchaseOrderSaved method could not be accessed");
        } catch (InvocationTargetException e) {
            // Unwraps the exception thrown inside the parent, so its own message reaches the user.
            throw (Exception)e.getCause();
        }
    }
    
    /**
     * Carried out when a new raw material purchase order has been added.
     */
    public int purchaseOrderAdded() throws Exception {
        String purchaseOrderNumber = purchaseOrderDetails.getPurchaseOrderNumber();
        String placedWithSupplierDate = purchaseOrderDetails.getPlacedWithSupplierDate();
        String supplier = purchaseOrderDetails.getSupplier();
        String warehouse = purchaseOrderDetails.getWarehouse();
        String shippingCompany = purchaseOrderDetails.getShippingCompany();
        boolean delivered = purchaseOrderDetails.getDelivered();
        
        try {
        	// calls the parents "purchaseOrderAdded" method 
            Class[] parameterTypes = {Long.class, String.class, String.class, 
            			String.class, String.class, String.class, Boolean.class};
            Object[] arguments = {new Long(purchaseOrderID), purchaseOrderNumber, 
            			placedWithSupplierDate, supplier, warehouse, shippingCompany,
            			new Boolean(delivered)};
            Method purchaseOrderAddedMethod = parent.getClass().getMethod("purchaseOrderAdded", parameterTypes);
            // The parent's method must return a non-null Integer row index, which actionSave keeps
            // as rowID.
            Integer rowId = (Integer)purchaseOrderAddedMethod.invoke(parent, arguments);
            return rowId.intValue();
        } catch (NoSuchMethodException e) {
            throw new Exception("No purchaseOrderAdded method found");
        } catch (IllegalAccessException e) {
            throw new Exception("The purchaseOrderAdded method could not be accessed");
        } catch (InvocationTargetException e) {
            throw (Exception)e.getCause();
        }
    }         
    
    /**
     * Carried out when the raw material purchase order details screen has been closed.
     */
    private void dialogClosed() {
        try {
        	// calls the parents "dialogClosed" method 
            Class[] parameterTypes = null;
            Object[] arguments = null;
            Method dialogClosedMethod = parent.getClass().getMethod("dialogClosed", parameterTypes);
            dialogClosedMethod.invoke(parent, arguments);
        } catch (NoSuchMethodException e) {
            // Failures are only printed, so closing still completes even if the parent has no
            // dialogClosed method.
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
	}
    
    /**
     * Asks the parent to move to the previous record.
     */
    public void previousRecord() throws Exception {
    	try {
    		// calls the parents "previousRecord" method 
            Class[] parameterTypes = {RawMaterialPurchaseOrderDetails.class, Integer.class};
            Object[] arguments = {this, new Integer(rowID)};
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
    
    /**
     * Asks the parent to move to the next record.
     */
    public void nextRecord() throws Exception {
    	try {
    		// calls the parents "nextRecord" method 
            Class[] parameterTypes = {RawMaterialPurchaseOrderDetails.class, Integer.class};
            Object[] arguments = {this, new Integer(rowID)};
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
