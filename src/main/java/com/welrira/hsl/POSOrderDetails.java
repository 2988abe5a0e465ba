/*
 * Hosts a POSOrder editing panel in its own frame with Ok and Cancel buttons, either for a new
 * order or for an existing one looked up by ID. Saving goes through save(), which stores the
 * panel's contents and commits the shared Params.db connection, rolling back on any failure. The
 * result is then reported to the parent object by reflectively calling its posOrderSaved or
 * posOrderAdded method, and closing without saving reports through its dialogClosed method. The
 * mode and checkModified fields tell the close handlers whether to prompt and which callback to
 * use, and previous/next navigation is forwarded to the parent with this object and the current
 * row.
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

public class POSOrderDetails {
	/**
	 * mode_ADD marks an order not yet in the database; actionSave switches to mode_VIEW after the
	 * first successful save, so later saves report through posOrderSaved instead of posOrderAdded.
	 */
	private static final byte mode_ADD=0;
	private static final byte mode_VIEW=1;
	
	private Object parent;
	private JFrame dialog;
	
	private JButton okay=new JButton("Ok");
	private JButton cancel=new JButton("Cancel");
	
	private POSOrder posOrderDetails;
	private long posOrderID=0;
	/**
	 * The row number in the parent's table, passed back in callbacks; stays 0 while adding until
	 * the parent's posOrderAdded returns a row.
	 */
	private int rowID=0;
	private byte mode;
	/**
	 * While true, closing the window or pressing Cancel asks whether to save pending changes; the
	 * discard and unmodified paths set it false before dispose(), so the windowClosed event that
	 * dispose() fires finds it false and does nothing.
	 */
	private boolean checkModified=true;
	
    public POSOrderDetails(
    		Object parent) {
    	this.parent=parent;
    }
    public void add() {
    	if (dialog!=null && dialog.isDisplayable()) {
    		dialog.toFront();
    		return;
    	}
    	rowID=0;
    	posOrderID=0;
        mode=mode_ADD;
        checkModified=true;
        // A new frame is built on every add, unless the frame of an earlier add is still open,
        // saved or not, which is brought to the front above; find() reuses an existing one.
        createDialog();
        posOrderDetails.clear();
        posOrderDetails.add();
        dialog.setVisible(true);
    }

    /**
     * Unlike add(), this overload has no open-frame check, so it always builds a fresh frame and
     * passes the customer ID on to the panel's add(customerID).
     */
    public void add(int customerID) {
    	rowID=0;
    	posOrderID=0;
        mode=mode_ADD;
        checkModified=true;
        createDialog();
        posOrderDetails.clear();
        posOrderDetails.add(customerID);
        dialog.setVisible(true);
    }

    
    /**
    * Locate the specified record in the database.
    *
    * @param rowID the row number of the specified record in the client JTable
	* @param posOrderID the primary key ID number of the specified record in the database
	* @param enablePrevious whether "Previous" should be enabled
	* @param enableNext whether "Next" should be enabled
    * @exception Exception on error
    */
    public void find(int rowID, long posOrderID,boolean enablePrevious,boolean enableNext) throws Exception {
		this.rowID=rowID;
		this.posOrderID=posOrderID;
		mode=mode_VIEW;
		// The existing frame is reused when there is one, so stepping to another record refreshes
		// the same window; checkModified is left as it was.
		if (dialog==null) {createDialog();}
		posOrderDetails.find(this.posOrderID,enablePrevious,enableNext);
		dialog.setVisible(true);
	}

    private void createDialog() {
    	dialog = new JFrame("POS Order Details");
        dialog.setIconImage(Images.iconImage);
        // Leaves closing to windowClosing, which can ask about saving before the frame is
        // disposed.
        dialog.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);

        // A new panel is created with each frame, so the state of any earlier panel is dropped.
        posOrderDetails=new POSOrder(this,dialog,true);
        init();

        dialog.addWindowListener(new WindowAdapter() {
        	public void windowOpened(WindowEvent e) {
        		posOrderDetails.requestFocus();
        	}
        	public void windowClosing(WindowEvent e) {
        		if (checkModified) {
        			if (modified()) {
        				int option=JOptionPane.showConfirmDialog(dialog,"Do you want to save the changes made","Save Changes",JOptionPane.YES_NO_OPTION,JOptionPane.QUESTION_MESSAGE);
        				if (option==JOptionPane.YES_OPTION) {
        					okayAction();
        				} else {
            				// Answering No rolls back uncommitted work on the shared connection
            				// before closing; a failing rollback is ignored so the frame still
            				// closes.
            				try {Params.db.rollback();} catch (SQLException sqle) {}
        					checkModified=false;
                            dialog.dispose();
                			dialogClosed();
        				}
        			} else {
        				checkModified=false;
                        dialog.dispose();
            			dialogClosed();
        			}
        		}
			}
        	// Runs the same prompt as windowClosing, but is also reached after any dispose(); when
        	// checkModified is already false it does nothing.
        	public void windowClosed(WindowEvent e) {
        		if (checkModified) {
        			if (modified()) {
        				int option=JOptionPane.showConfirmDialog(dialog,"Do you want to save the changes made","Save Changes",JOptionPane.YES_NO_OPTION,JOptionPane.QUESTION_MESSAGE);
        				if (option==JOptionPane.YES_OPTION) {
        					okayAction();
        				} else {
            				try {Params.db.rollback();} catch (SQLException sqle) {}
        					checkModified=false;
                            dialog.dispose();
                			dialogClosed();
        				}
        			} else {
        				checkModified=false;
                        dialog.dispose();
            			dialogClosed();
        			}
        		}
			}            	            
        });
        
        okay.setMnemonic('O');
        okay.setPreferredSize(new Dimension(80,25));
        okay.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
            	okayAction();
            }
        });
        cancel.setMnemonic('C');
        cancel.setPreferredSize(new Dimension(80,25));
        cancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
        		// Cancel follows the same save-or-discard prompt as closing the window.
        		if (checkModified) {
        			if (modified()) {
        				int option=JOptionPane.showConfirmDialog(dialog,"Do you want to save the changes made","Save Changes",JOptionPane.YES_NO_OPTION,JOptionPane.QUESTION_MESSAGE);
        				if (option==JOptionPane.YES_OPTION) {
        					okayAction();
        				} else {
            				try {Params.db.rollback();} catch (SQLException sqle) {}
        					checkModified=false;
                            dialog.dispose();
                			dialogClosed();
        				}
        			} else {
        				checkModified=false;
                        dialog.dispose();
            			dialogClosed();
        			}
        		}
            }
        });

        JPanel okayPanel=new JPanel();
        okayPanel.setLayout(new FlowLayout(FlowLayout.CENTER,0,0));
        okayPanel.add(okay);

        JPanel cancelPanel=new JPanel();
        cancelPanel.setLayout(new FlowLayout(FlowLayout.CENTER,0,0));
        cancelPanel.add(cancel);
        
        Box buttonBox=Box.createVerticalBox();
        buttonBox.add(okayPanel);
        buttonBox.add(Box.createVerticalStrut(2));
        buttonBox.add(cancelPanel);

        JPanel buttonPanel=new JPanel();
        buttonPanel.setLayout(new BorderLayout());
        buttonPanel.add(buttonBox,BorderLayout.NORTH);
        
        JPanel controlPanel=new JPanel();
        controlPanel.setLayout(new BorderLayout(5,5));
        controlPanel.add(buttonPanel,BorderLayout.NORTH);
        controlPanel.setBorder(new EmptyBorder(5,5,5,5));

        dialog.getContentPane().add(posOrderDetails,BorderLayout.CENTER);
        dialog.getContentPane().add(controlPanel,BorderLayout.EAST);
        dialog.pack();
        // Centres the frame over Params.frame: a frame at (100,50) sized 800x600 and a dialog
        // sized 400x300 give a shift of (200,150) and a location of (300,200).
        Point point=Params.frame.getLocation();
        int frameHeight=Params.frame.getHeight();
        int frameWidth=Params.frame.getWidth();
        int dialogHeight=dialog.getHeight();
        int dialogWidth=dialog.getWidth();
        int translateX=frameWidth/2 - dialogWidth/2;
        int translateY=frameHeight/2 - dialogHeight/2;
        point.translate(translateX,translateY);
        dialog.setLocation(point);
    }
    
    private void init() {
    	posOrderDetails.init();
    }
    
    private boolean modified() {
    	boolean modifiedFlag=false;
    	if (posOrderDetails.modified()) {modifiedFlag=true;}
    	return modifiedFlag;
    }    
    
    /**
     * On any failure from saving or from the parent's callback the error is shown and the frame
     * stays open; if the callback fails, the commit in save() has already happened.
     */
    private void okayAction() {
    	try {
    		save();
    		if (mode==mode_VIEW) {posOrderSaved();}
    		if (mode==mode_ADD) {posOrderAdded();}
        	dialog.dispose();
    	} catch (Exception ex) {
            JOptionPane.showMessageDialog(dialog,ex.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
    	}
    }

    /**
     * Saves without closing the frame; in add mode the row number returned by the parent is kept
     * in rowID and the mode becomes view, so a second save updates rather than adds.
     */
    public void actionSave() throws Exception {
    	try {
    		save();
    		if (mode==mode_VIEW) {posOrderSaved();}
    		if (mode==mode_ADD) {rowID=posOrderAdded(); mode=mode_VIEW;}
    	} catch (Exception ex) {
    		throw ex;
    	}

    }
    
    private void save() throws Exception {
    	try {
    		// The ID returned by the panel replaces posOrderID, so the callbacks receive the
    		// database key of a newly inserted order.
    		posOrderID=posOrderDetails.save();
    		Params.db.commit();
    	} catch (SQLException ex) {
    		try {Params.db.rollback();} catch (SQLException sqle) {}
    		// SQL errors are rethrown as a plain Exception whose message joins the driver text,
    		// the SQLState and the vendor error code.
    		throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
    	} catch (Exception ex) {
    		try {Params.db.rollback();} catch (SQLException sqle) {}
    		throw ex;
    	}
    }

    /**
     * The parent needs a public posOrderSaved taking (Integer, Long, four Strings, three
     * Booleans); getMethod matches exact parameter classes, so a method declared with int, long or
     * boolean parameters is not found.
     */
    public void posOrderSaved() throws Exception {
    	String posOrderNumber=posOrderDetails.getPOSOrderNumber();
    	String orderPlacedDate=posOrderDetails.getOrderPlacedDate();
    	String warehouse=posOrderDetails.getWarehouse();
    	String customer=posOrderDetails.getCustomer();
    	boolean onHold=posOrderDetails.getOnHold();
    	boolean picked=posOrderDetails.getPicked();
    	boolean dispatched=posOrderDetails.getDispatched();
		try {
			Class paramTypes[]={java.lang.Integer.class,java.lang.Long.class,java.lang.String.class,java.lang.String.class,java.lang.String.class,java.lang.String.class,java.lang.Boolean.class,java.lang.Boolean.class,java.lang.Boolean.class};
			Object params[]={new Integer(rowID),new Long(posOrderID),posOrderNumber,orderPlacedDate,warehouse,customer,new Boolean(onHold),new Boolean(picked),new Boolean(dispatched)};

			Method method=parent.getClass().getMethod("posOrderSaved",paramTypes);
			method.invoke(parent,params);
		} catch (NoSuchMethodException ex) {
			throw new Exception("No posOrderSaved method found");
		} catch (IllegalAccessException ex) {
			throw new Exception("The posOrderSaved method could not be accessed");
		} catch (InvocationTargetException ex) {
			// Unwraps the reflection wrapper so the exception thrown by the parent's own method
			// reaches the caller unchanged.
			throw (Exception)ex.getCause();
		}    	
    }

    /**
     * Same lookup as posOrderSaved but without the row argument; the parent must return an
     * Integer, the row the new order occupies in its table.
     */
    public int posOrderAdded() throws Exception {
    	String posOrderNumber=posOrderDetails.getPOSOrderNumber();
    	String orderPlacedDate=posOrderDetails.getOrderPlacedDate();
    	String warehouse=posOrderDetails.getWarehouse();
    	String customer=posOrderDetails.getCustomer();
    	boolean onHold=posOrderDetails.getOnHold();
    	boolean picked=posOrderDetails.getPicked();
    	boolean dispatched=posOrderDetails.getDispatched();
    	try {
    		Class paramTypes[]={java.lang.Long.class,java.lang.String.class,java.lang.String.class,java.lang.String.class,java.lang.String.class,java.lang.Boolean.class,java.lang.Boolean.class,java.lang.Boolean.class};
    		Object params[]={new Long(posOrderID),posOrderNumber,orderPlacedDate,warehouse,customer,new Boolean(onHold),new Boolean(picked),new Boolean(dispatched)};

    		Method method=parent.getClass().getMethod("posOrderAdded",paramTypes);
    		return(Integer)(method.invoke(parent,params));
    	} catch (NoSuchMethodException ex) {
    		throw new Exception("No posOrderAdded method found");
    	} catch (IllegalAccessException ex) {
    		throw new Exception("The posOrderAdded method could not be accessed");
    	} catch (InvocationTargetException ex) {
    		throw (Exception)ex.getCause();
    	}    	
    }

    /**
     * Calls the parent's public no-argument dialogClosed; the null arrays mean no parameters, and
     * failures are only printed because this runs inside event handlers that cannot throw.
     */
    private void dialogClosed() {
		try {
			Class paramTypes[]=null;
			Object params[]=null;
			Method method=parent.getClass().getMethod("dialogClosed",paramTypes);
			method.invoke(parent,params);
		} catch (NoSuchMethodException ex) {
			ex.printStackTrace();
		} catch (IllegalAccessException ex) {
			ex.printStackTrace();
		} catch (InvocationTargetException ex) {
			ex.printStackTrace();
		}
    }
    

    /**
     * Hands the parent this object and the current row; unlike the save callbacks, a missing or
     * inaccessible method is rethrown as it is rather than with a custom message.
     */
    public void previousRecord() throws Exception {
		try {
			Class paramTypes[]={POSOrderDetails.class,java.lang.Integer.class};
			Object params[]={this, new Integer(rowID)};
			Method method=parent.getClass().getMethod("previousRecord",paramTypes);
			method.invoke(parent,params);
		} catch (NoSuchMethodException ex) {
			throw ex;
		} catch (IllegalAccessException ex) {
			throw ex;
		} catch (InvocationTargetException ex) {
			throw (Exception)ex.getCause();
		}    	
    }
    
    /**
     * Mirrors previousRecord, looking up the parent's nextRecord with the same (POSOrderDetails,
     * Integer) signature.
     */
    public void nextRecord() throws Exception {
		try {
			Class paramTypes[]={POSOrderDetails.class,java.lang.Integer.class};
			Object params[]={this, new Integer(rowID)};
			Method method=parent.getClass().getMethod("nextRecord",paramTypes);
			method.invoke(parent,params);
		} catch (NoSuchMethodException ex) {
			throw ex;
		} catch (IllegalAccessException ex) {
			throw ex;
		} catch (InvocationTargetException ex) {
			throw (Exception)ex.getCause();
		}    	
    }    
}
