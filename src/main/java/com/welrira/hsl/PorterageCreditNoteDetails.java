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
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

/**
 * Wraps a PorterageCreditNote panel in its own frame and reports saves, adds, closes and record
 * navigation back to the parent by reflection, so the parent must declare public methods with the
 * exact boxed parameter types used below.
 */
public class PorterageCreditNoteDetails {

	/**
	 * The parent object
	 */
	private Object parent;
	
	/**
	 * The dialog
	 */
	private JFrame dialog;

	/**
	 * The okay button
	 */
	private JButton okay =   new JButton("Ok");
	
	/**
	 * The cancel button
	 */
	private JButton cancel = new JButton("Cancel");

	/**
	 * The porterage credit note details panel
	 */
	private PorterageCreditNote porterageCreditNoteDetails;

	/**
	 * The porterage credit note id
	 */
	private long porterageCreditNoteID = 0;

	/**
	 * The index of the porterage credit note record in the porterage credit note table
	 */
	private int rowID = 0;
	
	private final static byte mode_ADD = 0;
	
	private final static byte mode_VIEW = 1;
	
	private byte mode;

	/**
	 * Once set false, the close and cancel handlers do nothing, which stops windowClosed from
	 * asking to save a second time after the dialog has already been disposed.
	 */
	private boolean checkModified = true;
	
	public PorterageCreditNoteDetails(Object parent) {
		
		this.parent = parent;
		
	}
	
	/**
	 * Display the porterage credit note in add mode
	 */
	public void add() {
		
		// Reset so a later okayAction reports an add and does not reuse the id or row of a record
		// viewed earlier.
		rowID = 0;
		porterageCreditNoteID = 0;
		mode = mode_ADD;
		// A new frame is built on every add, while find reuses the existing one.
		createDialog();

		porterageCreditNoteDetails.clear();
		porterageCreditNoteDetails.add();
		
		dialog.setVisible(true);

	}
	
	/**
	 * Display the porterage credit note in add mode
	 */
	public void add(long customerID, long porterageCustomerID, String creditNoteNumber, Vector<Vector<Object>> itemsToCredit) {
		
		rowID = 0;
		porterageCreditNoteID = 0;
		mode = mode_ADD;
		createDialog();
		
		porterageCreditNoteDetails.clear();
		porterageCreditNoteDetails.add(customerID, porterageCustomerID, creditNoteNumber, itemsToCredit);
		
		dialog.setVisible(true);

	}
	
	/**
	 * Display the porterage credit note in view mode
	 * 
	 * @param rowID					The row id of the porterage credit note record
	 * @param porterageCreditNoteID	The porterage credit note id
	 * @param enablePrevious 		Enables the previous record toolbar button
	 * @param enableNext 			Enables the next record toolbar button
	 * @throws Exception 
	 */
	public void find(int rowID, long porterageCreditNoteID, boolean enablePrevious, boolean enableNext) throws Exception {

		this.rowID = rowID;
		this.porterageCreditNoteID = porterageCreditNoteID;
		mode = mode_VIEW;

		// Reuses the frame when navigating between records so the window does not jump or flicker.
		if (dialog == null)
			createDialog();
		checkModified = true;

		porterageCreditNoteDetails.find(this.porterageCreditNoteID, enablePrevious, enableNext);
		
		dialog.setVisible(true);
		
	}

	/**
	 * Create the dialog
	 */
	private void createDialog() {

		dialog = new JFrame("Porterage Credit Note Details");
		checkModified = true;
		okay = new JButton("Ok");
		cancel = new JButton("Cancel");
		dialog.setIconImage(Images.iconImage);
		// Closing is handled by the listener below so unsaved changes can be offered for saving
		// before the frame goes away.
		dialog.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);

		
		porterageCreditNoteDetails = new PorterageCreditNote(this, dialog, true);
		
		init();

		dialog.addWindowListener(new WindowAdapter() {
			public void windowOpened(WindowEvent e) {
				porterageCreditNoteDetails.requestFocus();
			}

			public void windowClosing(WindowEvent e) {
				if (checkModified) {
					if (modified()) {
						int option = JOptionPane.showConfirmDialog(dialog,"Do you want to save the changes made", "Save Changes", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
						if (option == JOptionPane.YES_OPTION) {
							// If the save fails, okayAction shows the error and leaves the frame
							// open, so the user can correct the record.
							okayAction();
						} else {
							try {
								// Discarding changes rolls back anything the panel wrote to the
								// shared connection without committing.
								Params.db.rollback();
							} catch (SQLException ex) {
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

			// Runs after dispose as well; checkModified is already false on the normal close
			// paths, so this only prompts if the frame was disposed some other way.
			public void windowClosed(WindowEvent e) {
				if (checkModified) {
					if (modified()) {
						int option = JOptionPane.showConfirmDialog(dialog,"Do you want to save the changes made", "Save Changes", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
						if (option == JOptionPane.YES_OPTION) {
							okayAction();
						} else {
							try {
								Params.db.rollback();
							} catch (SQLException ex) {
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
				if (checkModified) {
					if (modified()) {
						int option = JOptionPane.showConfirmDialog(dialog,"Do you want to save the changes made", "Save Changes", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
						if (option == JOptionPane.YES_OPTION) {
							okayAction();
						} else {
							try {
								Params.db.rollback();
							} catch (SQLException ex) {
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
		okayPanel.setLayout(new FlowLayout(FlowLayout.CENTER,0,0));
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
		buttonPanel.add(buttonBox,BorderLayout.NORTH);

		JPanel controlPanel = new JPanel();
		controlPanel.setLayout(new BorderLayout(5,5));
		controlPanel.add(buttonPanel,BorderLayout.NORTH);
		controlPanel.setBorder(new EmptyBorder(5,5,5,5));

		dialog.getContentPane().add(porterageCreditNoteDetails,BorderLayout.CENTER);
		dialog.getContentPane().add(controlPanel,BorderLayout.EAST);
        
		dialog.pack();
		
		Point point = Params.frame.getLocation();
		int frameHeight = Params.frame.getHeight();
		int frameWidth = Params.frame.getWidth();
		int dialogHeight = dialog.getHeight();
		int dialogWidth = dialog.getWidth();
		// Centres the dialog on the main frame, for example a 1000 wide frame and a 400 wide
		// dialog give an offset of 300.
		int translateX = ((frameWidth/2)-(dialogWidth/2));
		int translateY = ((frameHeight/2)-(dialogHeight/2));
		point.translate(translateX,translateY);
		
		dialog.setLocation(point);
		
	}

	/**
	 * Initialise the panels
	 */
	private void init() {
		
		porterageCreditNoteDetails.init();
		
	}

	/**
	 * Checks if the data in the panels has been modified
	 * @return Returns true if the data in the panels is modified
	 */
	private boolean modified() {
		
		boolean modifiedFlag = false;

		// Only the single panel is checked; more panels would need to be combined here.
		if (porterageCreditNoteDetails.modified())
			modifiedFlag = true;

		return modifiedFlag;
		
	}

	/**
	 * Saves the porterage credit note record if in edit or new record mode
	 */
	private void okayAction() {
		
		try	{
			save();
			if (mode == mode_VIEW)
				porterageCreditNoteSaved();
			if (mode == mode_ADD)
				porterageCreditNoteAdded();
			// Disposing here leaves checkModified true, so windowClosed still checks modified()
			// after the save.
			dialog.dispose();
		} catch (Exception ex) {
			JOptionPane.showMessageDialog(dialog, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}
		
	}
	
	/**
	 * Action taken when the save button is clicked. If the porterage credit note record is being 
	 * edited, then the porterage credit note record is saved, otherwise the porterage credit note 
	 * record is added to the database and is displayed in view and edit mode.
	 * @throws Exception 
	 */
	public void actionSave() throws Exception {
		
		try	{
			save();
			if (mode == mode_VIEW)
				porterageCreditNoteSaved();
			if (mode == mode_ADD) {
				rowID = porterageCreditNoteAdded();
				mode = mode_VIEW;
			}
		} catch (Exception ex) {
			throw ex;
		}
		
	}
	
	/**
	 * Saves the porterage credit note record
	 * @throws Exception 
	 */
	private void save() throws Exception {
	
		try {
			// The id returned by the panel replaces the current one, which gives a newly added
			// record its id before the parent is notified.
			porterageCreditNoteID = porterageCreditNoteDetails.save();
			Params.db.commit();
		} catch (SQLException ex) {
			try {
				Params.db.rollback();
			} catch (SQLException ex1){}
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		} catch (Exception ex) {
			try {
				Params.db.rollback();
			} catch (SQLException ex1){}
			throw ex;
		}
		
	}

	/**
	 * The porterage credit note has been saved, so call the porterageCreditNoteSaved method in the parent
	 * @throws Exception 
	 */
	@SuppressWarnings("rawtypes")
	public void porterageCreditNoteSaved() throws Exception {
		
		String creditNoteNumber = porterageCreditNoteDetails.getCreditNoteNumber();
		String raisedDate = porterageCreditNoteDetails.getRaisedDate();
		String porterageCustomer = porterageCreditNoteDetails.getPorterageCustomer();
		String customer = porterageCreditNoteDetails.getCustomer();
		
		try {
			// The parent method must take boxed Integer and Long, because getMethod matches
			// declared types exactly and will not match int or long.
			Class[] parameterTypes = {Integer.class, Long.class, String.class, String.class, String.class, String.class};
			Object[] arguments = {new Integer(rowID), new Long(porterageCreditNoteID), creditNoteNumber, raisedDate, porterageCustomer, customer};
			Method porterageCreditNoteSavedMethod = parent.getClass().getMethod("porterageCreditNoteSaved",parameterTypes);
			porterageCreditNoteSavedMethod.invoke(parent, arguments);
		} catch (NoSuchMethodException e){
			throw new Exception("No porterageCreditNoteSaved method found");
		} catch (IllegalAccessException e){
			throw new Exception("The porterageCreditNoteSaved method could not be accessed");		
		} catch (InvocationTargetException e){
			// Passes on the parent's own exception rather than the reflection wrapper; this cast
			// fails if the cause is an Error.
			throw (Exception) e.getCause();		
		}		
		
	}

	/**
	 * The porterage credit note has been added, so call the porterageCreditNoteAdded method in the parent
	 * @throws Exception 
	 */
	@SuppressWarnings("rawtypes")
	public int porterageCreditNoteAdded() throws Exception {
		
		String creditNoteNumber = porterageCreditNoteDetails.getCreditNoteNumber();
		String raisedDate = porterageCreditNoteDetails.getRaisedDate();
		String porterageCustomer = porterageCreditNoteDetails.getPorterageCustomer();
		String customer = porterageCreditNoteDetails.getCustomer();
		
		try {
			Class[] parameterTypes = {Long.class, String.class, String.class, String.class, String.class};
			Object[] arguments = {new Long(porterageCreditNoteID), creditNoteNumber, raisedDate, porterageCustomer, customer};
			Method porterageCreditNoteAddedMethod = parent.getClass().getMethod("porterageCreditNoteAdded",parameterTypes);
			// The parent must return the table row of the new record, which becomes rowID for
			// later navigation and saves.
			Integer rowId = (Integer) porterageCreditNoteAddedMethod.invoke(parent, arguments);
            return rowId;
		} catch (NoSuchMethodException e){
			throw new Exception("No porterageCreditNoteAdded method found");
		} catch (IllegalAccessException e){
			throw new Exception("The porterageCreditNoteAdded method could not be accessed");		
		} catch (InvocationTargetException e){
			throw (Exception) e.getCause();		
		}		

	}
	
	/**
	 * The dialog has been closed, so call the dialogClosed method in the parent
	 */
	@SuppressWarnings("rawtypes")
	private void dialogClosed() {
		
		try {
			// A null array asks for the no-argument dialogClosed method.
			Class[] parameterTypes = null;
			Object[] arguments = null;
			Method dialogClosedMethod = parent.getClass().getMethod("dialogClosed",parameterTypes);
			dialogClosedMethod.invoke(parent, arguments);
		} catch (NoSuchMethodException e){
			// Errors are only printed so that closing the window never fails because of the
			// parent.
			e.printStackTrace();
		} catch (IllegalAccessException e){
			e.printStackTrace();
		} catch (InvocationTargetException e){
			e.printStackTrace();
		}		
		
	}
	
	/**
	 * The previous record button was clicked, so call the previousRecord method in the parent
	 * @throws Exception 
	 */
	@SuppressWarnings("rawtypes")
	public void previousRecord() throws Exception {
		
		try {
			// The parent receives this object so it can call find on it with the adjacent row.
			Class[] parameterTypes = {PorterageCreditNoteDetails.class, Integer.class};
			Object[] arguments = {this, new Integer(rowID)};
			Method previousRecordMethod = parent.getClass().getMethod("previousRecord",parameterTypes);
			previousRecordMethod.invoke(parent, arguments);
		} catch (NoSuchMethodException ex) {
			throw ex;
		} catch (IllegalAccessException ex) {
			throw ex;
		} catch (InvocationTargetException ex) {
			throw (Exception) ex.getCause();		
		}

	}
	
	/**
	 * The next record button was clicked, so call the nextRecord method in the parent
	 * @throws Exception 
	 */
	@SuppressWarnings("rawtypes")
	public void nextRecord() throws Exception {
		
		try {
			Class[] parameterTypes = {PorterageCreditNoteDetails.class, Integer.class};
			Object[] arguments = {this, new Integer(rowID)};
			Method nextRecordMethod = parent.getClass().getMethod("nextRecord",parameterTypes);
			nextRecordMethod.invoke(parent, arguments);
		} catch (NoSuchMethodException ex) {
			throw ex;
		} catch (IllegalAccessException ex) {
			throw ex;
		} catch (InvocationTargetException ex) {
			throw (Exception) ex.getCause();		
		}

	}
	
}
