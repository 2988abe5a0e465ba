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
 * Controller for the expense window. It calls back to the parent by reflection, using methods
 * found by name and exact parameter types.
 */
public class ExpenseDetails
	{
	// Constants
	private static final byte  mode_ADD                        = 0;
	/**
	 * In view mode a save calls the parent's expenseSaved. In add mode it calls expenseAdded.
	 */
	private static final byte  mode_VIEW                       = 1;

	// Form objects
	private Object         parent;
	/**
	 * This is a JFrame rather than a modal dialog, so setVisible returns at once.
	 */
	private JFrame         dialog;
	private JButton        okay                             = new JButton("Ok");
	private JButton        cancel                           = new JButton("Cancel");
	/**
	 * Stays null until createDialog runs, so find and add both make sure it exists first.
	 */
	private Expense        expenseDetails;

	// Attributes
	private long           expenseID                        = 0;
	private int            rowID                            = 0;
	private byte           mode;
	/**
	 * Once this is false, the close handlers do nothing, which stops a second save prompt when
	 * dispose triggers windowClosed.
	 */
	private boolean        checkModified                    = true;
    
	/**
	 * Constructor
	 * Creates a new instance of the ExpenseDetails class.
	 */
	public ExpenseDetails(Object parent)
		{
		this.parent = parent;
		}
	
	/**
	 * add
	 * This method displays a box to allow a new expense record to be added.
	 * 
	 */
	public void add()
		{
		// Initialise the variables
		rowID         = 0;
		// An expense ID of 0 marks a new record that has no database ID yet.
		expenseID     = 0;
		mode          = mode_ADD;
		checkModified = true;

		// Display the dialog box
		createDialog();
		
		// Re-initialise the values
		expenseDetails.clear();
		// The form is cleared before add is called, so the new record starts from an empty form.
		expenseDetails.add();
		dialog.setVisible(true);
		}
	
	/**
	 * find
	 * This method finds and displays the details for the expense specified
	 * 
	 */
	public void find(int rowID, long expenseID, boolean enablePrevious, boolean enableNext) throws Exception
		{
		// Initialise the variables
		this.rowID     = rowID;
		this.expenseID = expenseID;
		// checkModified is not reset here, so after an earlier close in view mode the prompt stays
		// disabled.
		mode           = mode_VIEW;

		// Display the dialog box
		if (dialog == null) createDialog();
		
		// Re-initialise the values
		expenseDetails.find(this.expenseID,enablePrevious,enableNext);
		dialog.setVisible(true);
		}
	
	/**
	 * createDialog
	 * This method creates the dialog box
	 * 
	 */
	private void createDialog()
		{
		// Set up the dialog
		dialog = new JFrame("Expense Details");
		dialog.setIconImage(Images.iconImage);
		// Closing the window does nothing by itself. The windowClosing handler decides whether to
		// save, discard, or dispose.
		dialog.setDefaultCloseOperation(javax.swing.JFrame.DO_NOTHING_ON_CLOSE);

		// Construct the expense details panel
		expenseDetails = new Expense(this,dialog,true);
		init();

		// Add window listener for the dialog - set focus on open, check for changes on close
		dialog.addWindowListener(new WindowAdapter()
			{
			// Focus is given to the expense form when the window first opens.
			public void windowOpened(WindowEvent e) { expenseDetails.requestFocus(); }
			public void windowClosing(WindowEvent e)
			    {
				if (checkModified)
				    {
				    if (modified())
				        {
					    // Prompt the user to save the changes made.
					    int option = JOptionPane.showConfirmDialog(dialog, "Do you want to save the changes made", "Save Changes", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
					    if (option == JOptionPane.YES_OPTION)
					        {
					    	// Submit the changes made to the database
							okayAction();
					        }
					    else
					        {
					    	// Rollback the changes to the database
					        try { Params.db.rollback(); } catch (SQLException ex) { }

					        // To disable checkmodified 
					        checkModified = false;

					        // Close the dialog
					        dialog.dispose();
					        // The parent is told only after the window has been disposed.
					        dialogClosed();
					        }
				        }
				    else
				        {
				        // To disable checkmodified 
				        checkModified = false;

				        // Close the dialog
				        dialog.dispose();
				        dialogClosed();
				        }
				    }
			    }
			// windowClosed repeats the windowClosing logic as a fallback. It only acts when
			// checkModified is still true.
			public void windowClosed(WindowEvent e)
			    {
				if (checkModified)
				    {
				    if (modified())
				        {
					    // Prompt the user to save the changes made.
					    int option = JOptionPane.showConfirmDialog(dialog, "Do you want to save the changes made", "Save Changes", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
					    if (option == JOptionPane.YES_OPTION)
					        {
					    	// Submit the changes made to the database
							okayAction();
					        }
					    else
					        {
					    	// Rollback the changes to the database
					        try { Params.db.rollback(); } catch (SQLException ex) { }

					        // To disable checkmodified 
					        checkModified = false;

					        // Close the dialog
					        dialog.dispose();
					        dialogClosed();
					        }
				        }
				    else
				        {
				        // To disable checkmodified 
				        checkModified = false;

				        // Close the dialog
				        dialog.dispose();
				        dialogClosed();
				        }
				    }
			    }
			});

		// Construct the okay button
		okay.setMnemonic('O');
		okay.setPreferredSize(new Dimension(80, 25));
		// Ok saves without asking. It also skips dialogClosed on success.
		okay.addActionListener(new java.awt.event.ActionListener() { public void actionPerformed(java.awt.event.ActionEvent ae) { okayAction(); }});

		// Construct the cancel button
		cancel.setMnemonic('C');
		cancel.setPreferredSize(new Dimension(80, 25));
		cancel.addActionListener(new java.awt.event.ActionListener()
		    {
		    public void actionPerformed(java.awt.event.ActionEvent ae)
		        {
				// Cancel uses the same save, discard, or close logic as closing the window.
				if (checkModified)
				    {
				    if (modified())
				        {
					    // Prompt the user to save the changes made.
					    int option = JOptionPane.showConfirmDialog(dialog, "Do you want to save the changes made", "Save Changes", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
					    if (option == JOptionPane.YES_OPTION)
					        {
					    	// Submit the changes made to the database
							okayAction();
					        }
					    else
					        {
					    	// Rollback the changes to the database
					        try { Params.db.rollback(); } catch (SQLException ex) { }

					        // To disable checkmodified 
					        checkModified = false;

					        // Close the dialog
					        dialog.dispose();
					        dialogClosed();
					        }
				        }
				    else
				        {
					    // To disable checkmodified 
					    checkModified = false;

					    // Close the dialog
					    dialog.dispose();
					    dialogClosed();
				        }
				    }
				}
		    });

		// Construct the okay button panel
		JPanel okayPanel = new JPanel();
		// Buttons are stacked vertically on the east side with a 2 pixel gap.
		okayPanel.setLayout(new FlowLayout(FlowLayout.CENTER,0,0));
		okayPanel.add(okay);

		// Construct the cancel button panel
		JPanel cancelPanel = new JPanel();
		cancelPanel.setLayout(new FlowLayout(FlowLayout.CENTER,0,0));
		cancelPanel.add(cancel);

		// Construct the button box
		Box buttonBox = Box.createVerticalBox();
		buttonBox.add(okayPanel);
		buttonBox.add(Box.createVerticalStrut(2));
		buttonBox.add(cancelPanel);

		// Construct the button panel
		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new BorderLayout());
		buttonPanel.add(buttonBox,BorderLayout.NORTH);

		// Construct the control panel
		JPanel controlPanel = new JPanel();
		controlPanel.setLayout(new BorderLayout(5,5));
		controlPanel.add(buttonPanel,BorderLayout.NORTH);
		controlPanel.setBorder(new EmptyBorder(5,5,5,5));
	    
		// Layout the dialog
		dialog.getContentPane().add(expenseDetails, BorderLayout.CENTER);
		dialog.getContentPane().add(controlPanel,   BorderLayout.EAST);
		dialog.pack();

		// Centre the dialog on the main frame
		Point   point  = Params.frame.getLocation();
		int     fheight = Params.frame.getHeight();
		int     fwidth  = Params.frame.getWidth();
		int     dheight = dialog.getHeight();
		int     dwidth  = dialog.getWidth();
		// The offset centres the window on the main frame. For example, an 800 pixel frame and a
		// 400 pixel window give dx = 200.
		int     dx      =  (fwidth/2) - (dwidth/2);
		int     dy      =  (fheight/2) - (dheight/2);
		point.translate(dx,dy);
		dialog.setLocation(point);
		}

	/**
	 *  init
	 *  This method initialises the dialog.
	 */
	private void init()
		{
		expenseDetails.init();
		}
	
	/**
	 * modified
	 * This method returns true if the details have been modified.
	 * 
	 * @return boolean
	 * 
	 */
	private boolean modified()
		{
		boolean modifiedFlag = false;
		
		// Only the form's own modified flag counts.
		if (expenseDetails.modified()) modifiedFlag = true;
		
		return modifiedFlag;
		}

	/**
	 * okayAction
	 * This method processes the actions triggered when the user clicks the okay button.
	 * 
	 */
	private void okayAction()
		{
		try
			{
			// Process the data
			save();

			// Process any post save actions
			if (mode == mode_VIEW) expenseSaved();
			// Both branches see the mode as set when the window opened.
			if (mode == mode_ADD)  expenseAdded();

			// Close the dialog
			dialog.dispose();
			}
			catch (Exception ex)
				{
				// Errors keep the window open and are shown to the user.
				JOptionPane.showMessageDialog(dialog,ex.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
				}
			}

	/**
	 * actionSave
	 * This method processes the actions triggered when the user clicks the save button.
	 * 
	 */
	public void actionSave() throws Exception
		{
		try
			{
			// Process the data
			save();

			// Process any post save actions
			if (mode == mode_VIEW) expenseSaved();
			// After the first save in add mode, the row from expenseAdded becomes the current row.
			// Later saves are then sent as updates through expenseSaved.
			if (mode == mode_ADD)  { rowID = expenseAdded(); mode = mode_VIEW; }
			}
			catch (Exception ex)
				{
				throw ex;
				}
			}

	/**
	 * save
	 * This method saves the details and commits the changes if successful
	 * 
	 */
	private void save() throws Exception
		{
		try
			{
			// Save the expense record
			expenseID = expenseDetails.save();
			// The commit happens only after the form save returns. Any failure rolls back.
			Params.db.commit();
			}
		catch (SQLException ex)
			{
			try { Params.db.rollback(); } catch (SQLException ex2) { }
			// The SQL state and vendor error code are added so the user message identifies the
			// database failure.
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}
		catch (Exception ex)
			{
			try { Params.db.rollback(); } catch (SQLException ex2) { }
			throw ex;
			}
		}

	/**
	 * expenseSaved
	 * This method is called when the user has saved the expense.
	 *
	 */
	public void expenseSaved() throws Exception
		{
	    // Get the selected fields from the form
		String customer             = expenseDetails.getCustomer(); 
		String brand                = expenseDetails.getBrand();
		String expenseDate          = expenseDetails.getExpenseDate(); 
		String salesRep             = expenseDetails.getSalesRep();
		String expenseAmount        = expenseDetails.getExpenseAmount();
		String expenseType          = expenseDetails.getExpenseType();
		String nominalCode          = expenseDetails.getNominalCode();
		String description          = expenseDetails.getDescription();

	    // Call the expenseSaved method in the parent class
		try
			{
			// Types must match the parent's expenseSaved exactly: Integer, Long, then eight
			// Strings.
			Class[]  parameterTypes = { Integer.class, Long.class, String.class, String.class, String.class, String.class, String.class, String.class, String.class, String.class } ;
			Object[] arguments      = { new Integer(rowID), new Long(expenseID), 
										customer, brand, expenseDate, salesRep,
										expenseAmount,
										expenseType, nominalCode, description };
			// getMethod only finds public methods, so the parent's callback must be public.
			Method   expenseSavedMethod = parent.getClass().getMethod("expenseSaved", parameterTypes);
			expenseSavedMethod.invoke(parent,arguments);
			}
			catch (NoSuchMethodException ex) { throw new Exception("No expenseSaved method found"); }
			catch (IllegalAccessException ex) { throw new Exception("The expenseSaved method could not be accessed"); }
			catch (InvocationTargetException ex) { throw (Exception)ex.getCause(); }
		}
	
	/**
	 * expenseAdded
	 * This method is called when the user has added the expense.
	 *
	 */
	public int expenseAdded() throws Exception
		{
	    // Get the selected fields from the form
		String customer             = expenseDetails.getCustomer(); 
		String brand                = expenseDetails.getBrand();
		String expenseDate          = expenseDetails.getExpenseDate(); 
		String salesRep             = expenseDetails.getSalesRep();
		String expenseAmount        = expenseDetails.getExpenseAmount();
		String expenseType          = expenseDetails.getExpenseType();
		String nominalCode          = expenseDetails.getNominalCode();
		String description          = expenseDetails.getDescription();

	    // Call the expenseAdded method in the parent class
		try
			{
			// Unlike expenseSaved, this has no row argument, because the parent assigns the row
			// and returns it.
			Class[]   parameterTypes = { Long.class,
										 String.class, String.class, String.class, String.class,
										 String.class, String.class, String.class, String.class} ;
			Object[]  arguments      = { new Long(expenseID),
										 customer, brand, expenseDate, salesRep,
			                             expenseAmount,
										 expenseType, nominalCode, description };
			Method    expenseAddedMethod = parent.getClass().getMethod("expenseAdded", parameterTypes);
			// The parent must return an Integer row ID. Unboxing a null return would throw.
			Integer   rowId = (Integer)expenseAddedMethod.invoke(parent,arguments);
			return rowId;
			}
			catch (NoSuchMethodException ex) { throw new Exception("No expenseAdded method found"); }
			catch (IllegalAccessException ex) { throw new Exception("The expenseAdded method could not be accessed"); }
			catch (InvocationTargetException ex) { throw (Exception)ex.getCause(); }
		}

	/**
	 * dialogClosed
	 * This method is called when the dialog is closed.
	 *
	 */
	private void dialogClosed()
		{
	    // Call the dialogClosed method in the parent class
		try
			{
			// A null parameter list selects the no-argument dialogClosed.
			Class[]  parameterTypes = null;
			Object[] arguments      = null;
			Method   dialogClosedMethod = parent.getClass().getMethod("dialogClosed", parameterTypes);
			dialogClosedMethod.invoke(parent,arguments);
			}
			catch (NoSuchMethodException ex) { ex.printStackTrace(); }
			catch (IllegalAccessException ex) { ex.printStackTrace(); }
			catch (InvocationTargetException ex) { ex.printStackTrace(); }
		}

	/**
	 * previousRecord
	 * This method is called when the previous record button is pressed.
	 *
	 */
	public void previousRecord() throws Exception
		{
	    // Call the previousRecord method in the parent class
		try
			{
			// The parent receives this controller and the current row so it can call find for the
			// neighbouring record.
			Class[]  parameterTypes = { ExpenseDetails.class, Integer.class } ;
			Object[] arguments      = { this, new Integer(rowID)};
			Method   previousRecordMethod = parent.getClass().getMethod("previousRecord", parameterTypes);
			previousRecordMethod.invoke(parent,arguments);
			}
			catch (NoSuchMethodException ex) { throw ex; }
			catch (IllegalAccessException ex) { throw ex; }
			catch (InvocationTargetException ex) { throw (Exception)ex.getCause(); }
		}

	/**
	 * nextRecord
	 * This method is called when the next record button is pressed.
	 *
	 */
	public void nextRecord() throws Exception
		{
	    // Call the nextRecord method in the parent class
		try
			{
			Class[]  parameterTypes = { ExpenseDetails.class, Integer.class } ;
			Object[] arguments      = { this, new Integer(rowID)};
			Method   nextRecordMethod = parent.getClass().getMethod("nextRecord", parameterTypes);
			nextRecordMethod.invoke(parent,arguments);
			}
			catch (NoSuchMethodException ex) { throw ex; }
			catch (IllegalAccessException ex) { throw ex; }
			catch (InvocationTargetException ex) { throw (Exception)ex.getCause(); }
		}

	}
