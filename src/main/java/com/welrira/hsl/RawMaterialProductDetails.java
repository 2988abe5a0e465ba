/*
 * Hosts a RawMaterialProduct editing panel in its own frame with Ok and Cancel buttons, opened
 * empty for a new record through add() or loaded with an existing record through find(). Saving
 * goes through save(), which stores the panel's data and commits on Params.db, rolling back when
 * anything fails. The result is then reported to the owning object by looking up public methods
 * such as rawMaterialProductSaved, rawMaterialProductAdded and dialogClosed on it by reflection.
 * The mode field picks which of those callbacks runs. rowID and rawMaterialProductID carry the
 * record's row in the owner and its database key between calls.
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

public class RawMaterialProductDetails
{
	/**
	 * Mode values: mode_ADD reports a save through rawMaterialProductAdded, mode_VIEW through
	 * rawMaterialProductSaved.
	 */
	private static final byte mode_ADD               = 0;
	private static final byte mode_VIEW              = 1;

	/**
	 * Owner that receives the reflective callbacks; getMethod matches exact parameter types, so
	 * its methods must take Integer and Long rather than int and long.
	 */
	private Object            parent                 = null;
	private JFrame            dialog                 = null;
	private JButton           okay                   = new JButton("Ok");
	private JButton           cancel                 = new JButton("Cancel");
	/**
	 * Created in createDialog, so it stays null until add() or find() has run.
	 */
	private RawMaterialProduct rawMaterialProductDetails               = null;
	/**
	 * Database key of the record; it is 0 in add mode until save() stores the key returned by the
	 * panel's save().
	 */
	private long              rawMaterialProductID              = 0;
	/**
	 * Row of the record in the owner, passed back in the saved, previous and next callbacks; set
	 * by find() or from the value rawMaterialProductAdded returns.
	 */
	private int               rowID                  = 0;
	private byte              mode;
	/**
	 * Cleared on the discard paths before dispose(), so the close handlers that fire afterwards do
	 * not ask about saving a second time.
	 */
	private boolean           checkModified          = true;

	public RawMaterialProductDetails(Object parent)
	{
		this.parent = parent;
	}

	/**
	 * Builds a fresh frame on each call, then empties the panel and puts it into its add state
	 * before showing it.
	 */
	public void add()
	{
		rowID = 0;
		rawMaterialProductID = 0;
		mode = mode_ADD;

		createDialog();

		rawMaterialProductDetails.clear();
		rawMaterialProductDetails.add();

		dialog.setVisible(true);
	}

	/**
	 * Reuses an existing frame, so one window can step from record to record; the two flags go to
	 * the panel unchanged.
	 */
	public void find(int rowID, long rawMaterialProductID, boolean enablePrevious, boolean enableNext) throws Exception
	{
		this.rowID = rowID;
		this.rawMaterialProductID = rawMaterialProductID;
		this.mode = mode_VIEW;

		if (dialog == null)
			createDialog();

		rawMaterialProductDetails.find(this.rawMaterialProductID, enablePrevious, enableNext);

		dialog.setVisible(true);
	}

	/**
	 * DO_NOTHING_ON_CLOSE below leaves closing to windowClosing, which decides whether to save,
	 * discard or stay open.
	 */
	private void createDialog()
	{
		// create the dialog
		dialog = new JFrame("Raw Material Product Details");
		dialog.setIconImage(Images.iconImage);
		dialog.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		// The panel gets this object and the frame; it must exist before init() and the listeners
		// below use it.
		rawMaterialProductDetails = new RawMaterialProduct(this, dialog, true);
		init();
		dialog.addWindowListener(new WindowAdapter()
		{
			public void windowOpened(WindowEvent e)
			{
				rawMaterialProductDetails.requestFocus();
			}			
			
			public void windowClosing(WindowEvent e)
			{
				if (checkModified)
				{
					if (modified())
					{
						// Yes saves through okayAction, which disposes only on success, so a
						// failed save keeps the window open; No rolls back the shared connection's
						// uncommitted work and discards.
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
							catch (SQLException ex) { }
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

			// Runs after dispose(); it acts only while checkModified is still true, which the
			// discard paths have cleared before disposing.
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
							catch (SQLException ex) { }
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
		// Cancel applies the same save, discard or close decision as closing the window.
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
							catch (SQLException ex) { }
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

		// Buttons sit at the top of the east side, to the right of the editing panel.
		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new BorderLayout());
		buttonPanel.add(buttonBox, BorderLayout.NORTH);

		JPanel controlPanel = new JPanel();
		controlPanel.setLayout(new BorderLayout(5, 5));
		controlPanel.add(buttonPanel, BorderLayout.NORTH);
		controlPanel.setBorder(new EmptyBorder(5, 5, 5, 5));

		dialog.getContentPane().add(rawMaterialProductDetails, BorderLayout.CENTER);
		dialog.getContentPane().add(controlPanel, BorderLayout.EAST);

		dialog.pack();

		// center the dialog over the main frame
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

	private void init()
	{
		rawMaterialProductDetails.init();
	}

	/**
	 * Delegates to the panel; only its modified state decides whether closing prompts.
	 */
	private boolean modified()
	{
		boolean modifiedFlag = false;

		if (rawMaterialProductDetails.modified())
			modifiedFlag = true;

		return modifiedFlag;
	}

	/**
	 * Saves, then notifies the owner according to mode; the frame is disposed only if both
	 * succeed, otherwise the error message is shown and editing can continue.
	 */
	private void okayAction()
	{
		try
		{
			save();
			if (mode == mode_VIEW)
				rawMaterialProductSaved();
			if (mode == mode_ADD)
				rawMaterialProductAdded();

			dialog.dispose();
		}
		catch (Exception ex)
		{
			JOptionPane.showMessageDialog(dialog, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Saves without closing. After the first save in add mode it switches to view mode with the
	 * row returned by the owner, so later saves report updates instead of adding the record again.
	 * Errors go to the caller.
	 */
	public void actionSave() throws Exception
	{
		try
		{
			save();
			if (mode == mode_VIEW)
				rawMaterialProductSaved();
			if (mode == mode_ADD)
			{
				rowID = rawMaterialProductAdded();
				mode = mode_VIEW;
			}
		}
		catch (Exception ex)
		{ throw ex; }
	}

	/**
	 * Keeps the panel's key and commits. An SQLException becomes a plain Exception with its state
	 * and code appended, e.g. message "x", state "S1" and code 5 give "x [S1] Database error
	 * code:5".
	 */
	private void save() throws Exception
	{
		try
		{
			rawMaterialProductID = rawMaterialProductDetails.save();
			Params.db.commit();
		}
		catch (SQLException ex)
		{
			try
			{
				Params.db.rollback();
			}
			catch (SQLException ex2) { }
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}
		catch (Exception ex)
		{
			try
			{
				Params.db.rollback();
			}
			catch (SQLException ex2) { }
			throw ex;
		}
	}

	/**
	 * Calls the owner's rawMaterialProductSaved(Integer, Long, String, String, String) with the
	 * panel's current values. Lookup failures become plain Exceptions, and an exception thrown
	 * inside the owner's method is unwrapped and rethrown.
	 */
	public void rawMaterialProductSaved() throws Exception
	{
		String  description = rawMaterialProductDetails.getDescription();
		String  brand = rawMaterialProductDetails.getBrand();
		String  suppliers = rawMaterialProductDetails.getSuppliers();
		try
		{
			Class[] parameterTypes = {Integer.class, Long.class, String.class, String.class, String.class};
			Object[] arguments = {new Integer(rowID), new Long(rawMaterialProductID), description, brand, suppliers};
			Method rawMaterialProductSavedMethod = parent.getClass().getMethod("rawMaterialProductSaved", parameterTypes);
			rawMaterialProductSavedMethod.invoke(parent, arguments);
		}
		catch (NoSuchMethodException ex)
		{ throw new Exception("No rawMaterialProductSaved method found"); }
		catch (IllegalAccessException ex)
		{ throw new Exception("The rawMaterialProductSaved method could not be accessed"); }
		catch (InvocationTargetException ex)
		{ throw (Exception)ex.getCause(); }
	}

	/**
	 * Same reflective pattern; the Integer the owner returns is the row of the new record.
	 */
	public int rawMaterialProductAdded() throws Exception
	{
		String  description = rawMaterialProductDetails.getDescription();
		String  brand = rawMaterialProductDetails.getBrand();
		String  suppliers = rawMaterialProductDetails.getSuppliers();
		try
		{
			Class[] parameterTypes = {Long.class, String.class, String.class, String.class};
			Object[] arguments = {new Long(rawMaterialProductID), description, brand, suppliers};
			Method rawMaterialProductAddedMethod = parent.getClass().getMethod("rawMaterialProductAdded", parameterTypes);
			Integer rowId = (Integer)rawMaterialProductAddedMethod.invoke(parent, arguments);
			return rowId.intValue();
		}
		catch (NoSuchMethodException ex)
		{ throw new Exception("No rawMaterialProductAdded method found"); }
		catch (IllegalAccessException ex)
		{ throw new Exception("The rawMaterialProductAdded method could not be accessed"); }
		catch (InvocationTargetException ex)
		{ throw (Exception)ex.getCause(); }
	}

	/**
	 * A null parameterTypes array is treated by getMethod as no parameters. Failures are only
	 * printed, so closing still completes.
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
		{ ex.printStackTrace(); }
		catch (IllegalAccessException ex)
		{ ex.printStackTrace(); }
		catch (InvocationTargetException ex)
		{ ex.printStackTrace(); }
	}

	/**
	 * Passes this object and the current rowID to the owner's
	 * previousRecord(RawMaterialProductDetails, Integer); unlike the save callbacks, lookup
	 * failures propagate unchanged.
	 */
	public void previousRecord() throws Exception
	{
		try
		{
			Class[] parameterTypes = {RawMaterialProductDetails.class, Integer.class};
			Object[] arguments = {this, new Integer(rowID)};
			Method previousRecordMethod = parent.getClass().getMethod("previousRecord", parameterTypes);
			previousRecordMethod.invoke(parent, arguments);
		}
		catch (NoSuchMethodException ex)
		{ throw ex; }
		catch (IllegalAccessException ex)
		{ throw ex; }
		catch (InvocationTargetException ex)
		{ throw (Exception)ex.getCause(); }
	}

	/**
	 * Mirrors previousRecord with the owner's nextRecord method.
	 */
	public void nextRecord() throws Exception
	{
		try
		{
			Class[] parameterTypes = {RawMaterialProductDetails.class, Integer.class};
			Object[] arguments = {this, new Integer(rowID)};
			Method nextRecordMethod = parent.getClass().getMethod("nextRecord", parameterTypes);
			nextRecordMethod.invoke(parent, arguments);
		}
		catch (NoSuchMethodException ex)
		{ throw ex; }
		catch (IllegalAccessException ex)
		{ throw ex; }
		catch (InvocationTargetException ex)
		{ throw (Exception)ex.getCause(); }
	}
}
