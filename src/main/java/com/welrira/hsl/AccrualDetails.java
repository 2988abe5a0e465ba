package com.welrira.hsl;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Point;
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

/**
*   Display the details of the Accrual.
*/

public class AccrualDetails {

	private static final byte mode_ADD=0;						// Add an Accrual
	private static final byte mode_VIEW=1;						// View an existing Accrual

	private Object parent;
	private JFrame dialog;
	private JButton okay=new JButton("Ok");
	private JButton cancel=new JButton("Cancel");
	private JButton copy=new JButton("Copy");
	private Accrual accrualDetails;
	private long accrualID=0;
	private int rowID=0;
	private byte mode;
	private boolean checkModified=true;

	public AccrualDetails(Object parent) {
		this.parent=parent;
	}

	public void add() {
		rowID=0;
		accrualID=0;
		mode=mode_ADD;
		createDialog();
		accrualDetails.clear();
		accrualDetails.add();
		dialog.setVisible(true);
	}

	public void find(int rowID,long accrualID,boolean enablePrevious,boolean enableNext) throws Exception {
		this.rowID=rowID;
		this.accrualID=accrualID;
		mode=mode_VIEW;
		// The frame is built once and reused when stepping between records; add always builds a
		// new one.
		if (dialog==null) {
			createDialog();
		}
		accrualDetails.find(this.accrualID,enablePrevious,enableNext);
		dialog.setVisible(true);
	}

	private void createDialog() {
		dialog=new JFrame("Accrual Details");

		dialog.setIconImage(Images.iconImage);
		// Closing is handled by the window listener so unsaved changes can be offered for saving
		// first.
		dialog.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);

		accrualDetails=new Accrual(this,dialog,true);

		//Initialise the accrual panel
		init();

		// Add a window listener to detect the frame being closed
		dialog.addWindowListener(new WindowAdapter() {
			public void windowOpened(WindowEvent e) {
				accrualDetails.requestFocus();
			}
			// windowClosing and windowClosed run the same save prompt; checkModified is cleared
			// before dispose so the windowClosed that dispose triggers does not ask a second time.
			public void windowClosing(WindowEvent e) {
				if (checkModified) {
					if (modified()) {
						int option=JOptionPane.showConfirmDialog(dialog,"Do you want to save the changes made","Save Changes",
												JOptionPane.YES_NO_OPTION,
												JOptionPane.QUESTION_MESSAGE);
						if (option==JOptionPane.YES_OPTION) {
							// On a save failure okayAction shows the error and leaves the frame
							// open, so the user can correct and retry.
							okayAction();
						} else {
							try {
								// Discarding changes rolls back the shared connection, so any
								// uncommitted work on Params.db from elsewhere is lost too.
								Params.db.rollback();
							} catch (SQLException sqle) {
							}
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
			public void windowClosed(WindowEvent e) {
				if (checkModified) {
					if (modified()) {
						int option=JOptionPane.showConfirmDialog(dialog,"Do you want to save the changes made","Save Changes",
												JOptionPane.YES_NO_OPTION,
												JOptionPane.QUESTION_MESSAGE);
						if (option==JOptionPane.YES_OPTION) {
							okayAction();
						} else {
							try {
								Params.db.rollback();
							} catch (SQLException sqle) {
							}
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
		okay.setPreferredSize(new Dimension(80, 25));
		okay.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent ae) {
				okayAction();
			}
		});

		cancel.setMnemonic('C');
		cancel.setPreferredSize(new Dimension(80, 25));
		cancel.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent ae) {
				if (checkModified) {
					if (modified()) {
						int option=JOptionPane.showConfirmDialog(dialog,"Do you want to save the changes made","Save Changes",
												JOptionPane.YES_NO_OPTION,
												JOptionPane.QUESTION_MESSAGE);
						if (option==JOptionPane.YES_OPTION) {
							okayAction();
						} else {
							try {
								Params.db.rollback();
							} catch (SQLException sqle) {
							}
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
	
		copy.setMnemonic('Y');
		copy.setToolTipText("Copy the accrual");
		copy.setPreferredSize(new Dimension(80, 25));
		copy.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent ae) {
				copy();
			}
		});

		JPanel okayPanel = new JPanel();
		okayPanel.setLayout(new FlowLayout(FlowLayout.CENTER,0,0));
		okayPanel.add(okay);
		JPanel cancelPanel = new JPanel();
		cancelPanel.setLayout(new FlowLayout(FlowLayout.CENTER,0,0));
		cancelPanel.add(cancel);
		JPanel copyPanel=new JPanel();
		copyPanel.setLayout(new FlowLayout(FlowLayout.CENTER,0,0));
		copyPanel.add(copy);

		Box buttonBox=Box.createVerticalBox();
		buttonBox.add(okayPanel);
		buttonBox.add(Box.createVerticalStrut(2));
		buttonBox.add(cancelPanel);
		buttonBox.add(Box.createVerticalStrut(10));
		buttonBox.add(copyPanel);

		JPanel buttonPanel=new JPanel();
		buttonPanel.setLayout(new BorderLayout());
		buttonPanel.add(buttonBox,BorderLayout.NORTH);

		JPanel controlPanel=new JPanel();
		controlPanel.setLayout(new BorderLayout(5,5));
		controlPanel.add(buttonPanel,BorderLayout.NORTH);
		controlPanel.setBorder (new EmptyBorder (5, 5, 5, 5));

		//Layout the main dialog
		dialog.getContentPane().add(accrualDetails,BorderLayout.CENTER);
		dialog.getContentPane().add(controlPanel,BorderLayout.EAST);
		dialog.pack();

		//Position the frame in the centre of Params.frame
		Point point=Params.frame.getLocation();
		int frameHeight=Params.frame.getHeight();
		int frameWidth=Params.frame.getWidth();
		int dialogHeight=dialog.getHeight();
		int dialogWidth=dialog.getWidth();
		int translateX=(frameWidth/2)-(dialogWidth/2);
		int translateY=(frameHeight/2)-(dialogHeight/2);
		point.translate(translateX,translateY);
		dialog.setLocation(point);
	}

	private void init() {
		accrualDetails.init();
	}

	private boolean modified() {
		boolean modifiedFlag=false;
		if (accrualDetails.modified()) {
			modifiedFlag=true;
		}
		return modifiedFlag;
	}

	private void okayAction() {		
		try {
			save();
			// Mode is tested before either callback runs; accrualAdded does not change mode here,
			// so only one of the two branches fires.
			if (mode==mode_VIEW) {
				accrualSaved();
			} 
			if (mode==mode_ADD) {
				accrualAdded();
			}
			dialog.dispose();
		} catch (Exception ex) {
			//Display the error message
			JOptionPane.showMessageDialog(dialog,ex.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Saves the current accrual, then keeps the entered values as a new unsaved accrual: accrualID
	 * returns to 0 and mode to add, so the next save inserts rather than updates.
	 */
	private void copy() {		
		try {
			save();
			if (mode==mode_VIEW) {
				accrualSaved();
			} else {
				rowID=accrualAdded();
			}
			accrualDetails.cloneAccrual();
			accrualID=0;
			mode=mode_ADD;
		} catch (Exception ex) {
			//Display the error message
			JOptionPane.showMessageDialog(dialog,ex.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * After a first save of a new accrual the mode switches to view, so later saves update the
	 * same record and report through accrualSaved.
	 */
	public void actionSave() throws Exception {
		try {
			save();
			if (mode==mode_VIEW) {
				accrualSaved();
			} 
			if (mode==mode_ADD) {
				rowID=accrualAdded();
				mode=mode_VIEW;
			}
		} catch (Exception ex) {
			throw ex;
		}
	}

	/**
	 * Every save is committed at once; any failure rolls back and is rethrown, SQL errors with
	 * their state and vendor code added to the message.
	 */
	private void save() throws Exception {
		try {
			accrualID=accrualDetails.save();
			Params.db.commit();
		} catch (SQLException ex) {
			try {
				Params.db.rollback();
			} catch (SQLException sqle) {
			}
			throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
		} catch (Exception ex) {
			try {
				Params.db.rollback();
			} catch (SQLException sqle) {
			}
			throw ex;
		}
	}

/**
*   Call the accrualSaved method in the parent Object.
*
*   This is passed the following parameters:
*       rowID           - The row id of the Accrual that has been saved
*		accrualID		- The accrual id of the Accrual that has been saved
*       customer        - The customer name of the Accrual that has been saved
*       title           - The title of the Accrual that has been saved
*       startDate       - The startDate of the Accrual that has been saved
*       endDate         - The endDate of the Accrual that has been saved
*       owner           - The owner of the Accrual that has been saved
*		statusID		- The statusID of the Accrual that has been saved
*       status          - The status of the Accrual that has been saved
*/
	@SuppressWarnings("rawtypes")
	public void accrualSaved() throws Exception {
		String customer=accrualDetails.getCustomer();
		String title=accrualDetails.getTitle();
		String startDate=accrualDetails.getStartDate();
		String endDate=accrualDetails.getEndDate();
		String owner=accrualDetails.getOwner();
		int statusID=accrualDetails.getStatusID();
		String status=accrualDetails.getStatus();

		try {
			// The parent must declare a public accrualSaved taking exactly these boxed types in
			// this order; primitive int or long parameters would not match getMethod.
			Class parameterTypes[]={Integer.class,Long.class,String.class,String.class,String.class,String.class,String.class,Integer.class,String.class};
			Object arguments[]={new Integer(rowID),new Long(accrualID),customer,title,startDate,endDate,owner,new Integer(statusID),status};
			Method accrualSavedMethod=parent.getClass().getMethod("accrualSaved",parameterTypes);
			accrualSavedMethod.invoke(parent,arguments);
		} catch (NoSuchMethodException nsme) {
			throw new Exception("No accrualSaved method found");
		} catch (IllegalAccessException iae) {
			throw new Exception("The accrualSaved method could not be accessed");
		} catch (InvocationTargetException ite) {
			// Exceptions thrown inside the parent's method are unwrapped so callers see the
			// original error.
			throw (Exception)ite.getCause();
		}
	}

/**
*   Call the accrualAdded method in the parent Object.
*
*   This is passed the following parameters:
*       accrualID		- The accrual id of the Accrual that has been saved
*       customer        - The customer name of the Accrual that has been saved
*       title           - The title of the Accrual that has been saved
*       startDate       - The startDate of the Accrual that has been saved
*       endDate         - The endDate of the Accrual that has been saved
*       owner           - The owner of the Accrual that has been saved
*		statusID		- The statusID of the Accrual that has been saved
*       status          - The status of the Accrual that has been saved
*	
*	Return the rowID of the accrual saved
*/
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public int accrualAdded() throws Exception {
		String customer=accrualDetails.getCustomer();
		String title=accrualDetails.getTitle();
		String startDate=accrualDetails.getStartDate();
		String endDate=accrualDetails.getEndDate();
		String owner=accrualDetails.getOwner();
		int statusID=accrualDetails.getStatusID();
		String status=accrualDetails.getStatus();

		try {
			Class parameterTypes[]={Long.class,String.class,String.class,String.class,String.class,String.class,Integer.class,String.class};
			Object arguments[]={new Long(accrualID),customer,title,startDate,endDate,owner,new Integer(statusID),status};
			Method accrualAddedMethod=parent.getClass().getMethod("accrualAdded",parameterTypes);
			// The parent's accrualAdded must return an Integer row id; a null return would fail on
			// unboxing.
			Integer rowId=(Integer)accrualAddedMethod.invoke(parent,arguments);
			return rowId;
		} catch (NoSuchMethodException nsme) {
			throw new Exception("No accrualAdded method found");
		} catch (IllegalAccessException iae) {
			throw new Exception("The accrualAdded method could not be accessed");
		} catch (InvocationTargetException ite) {
			throw (Exception)ite.getCause();
		}
	}

/**
*   Call the dialogClosed method in the parent Object.
*/
	@SuppressWarnings("rawtypes")
	private void dialogClosed() {
		try {
			// Null parameter and argument arrays select and call a no-argument dialogClosed.
			// Lookup failures are only printed, since closing should not be blocked.
			Class parameterTypes[]=null;
			Object arguments[]=null;
			Method dialogClosedMethod=parent.getClass().getMethod("dialogClosed",parameterTypes);
			dialogClosedMethod.invoke(parent,arguments);
		} catch (NoSuchMethodException nsme) {
			nsme.printStackTrace();
		} catch (IllegalAccessException iae) {
			iae.printStackTrace();
		} catch (InvocationTargetException ite) {
			ite.printStackTrace();
		}
	}

/**
*   Call the previousRecord method in the parent Object.
*
*   This is passed the following parameters:
*       this            - This AccrualDetails object
*       rowID           - The rowID of the current record
*/
	@SuppressWarnings("rawtypes")
	public void previousRecord() throws Exception {
		try {
			// The parent receives this object so it can call find on it with the neighbouring
			// record.
			Class parameterTypes[]={AccrualDetails.class,Integer.class};
			Object arguments[]={this,new Integer(rowID)};
			Method previousRecordMethod=parent.getClass().getMethod("previousRecord",parameterTypes);
			previousRecordMethod.invoke(parent,arguments);
		} catch (NoSuchMethodException nsme) {
			throw nsme;
		} catch (IllegalAccessException iae) {
			throw iae;
		} catch (InvocationTargetException ite) {
			throw (Exception)ite.getCause();
		}
	}

/**
*   Call the nextRecord method in the parent Object.
*
*   This is passed the following parameters:
*       this            - This AccrualDetails object
*       rowID           - The rowID of the current record
*/
	@SuppressWarnings("rawtypes")
	public void nextRecord() throws Exception {
		try {
			Class parameterTypes[]={AccrualDetails.class,Integer.class};
			Object arguments[]={this,new Integer(rowID)};
			Method nextRecordMethod=parent.getClass().getMethod("nextRecord",parameterTypes);
			nextRecordMethod.invoke(parent,arguments);
		} catch (NoSuchMethodException nsme) {
			throw nsme;
		} catch (IllegalAccessException iae) {
			throw iae;
		} catch (InvocationTargetException ite) {
			throw (Exception)ite.getCause();
		}
	}
}
