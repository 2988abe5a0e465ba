/*
 * Shows a PorterageSalesOrder editing panel in its own window with Ok and Cancel buttons, either
 * to enter a new order (add) or to show an existing one (find). Every save goes through save,
 * which asks the panel to persist its data and then commits or rolls back the shared connection in
 * Params.db. After a successful save the result is passed to the parent object by reflection:
 * porterageSalesOrderAdded for a new order and porterageSalesOrderSaved for an existing one.
 * Closing without saving rolls back and calls the parent's dialogClosed. add or find must run
 * before any other method, because they build the window and the panel.
 */
package com.welrira.hsl;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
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

public class PorterageSalesOrderDetails{
	
	/**
	 * Picks which parent callback reports a save; actionSave switches ADD to VIEW after the first
	 * save so later saves are reported as updates.
	 */
	private static final byte mode_ADD = 0;
	private static final byte mode_VIEW = 1;
	
	/**
	 * Callbacks are looked up on this object by name at run time, so its class must declare public
	 * methods with exactly the boxed parameter types used below.
	 */
	private Object parent;
	
	private JFrame dialog;
	private JButton okay = new JButton("Ok");
	private JButton cancel = new JButton("Cancel");

	private PorterageSalesOrder porterageSalesOrderDetails;
	
	/**
	 * Zero for a new order until save stores the id returned by the panel's save.
	 */
	private long porterageSalesOrderID = 0;
	/**
	 * The parent's row for this order; zero in add mode until actionSave replaces it with the
	 * value porterageSalesOrderAdded returns.
	 */
	private int rowID = 0;
	
	private byte mode;
	/**
	 * Cleared once a close path has handled the window, so the unsaved-changes prompt does not run
	 * a second time.
	 */
	private boolean checkModified = true;

	public PorterageSalesOrderDetails(Object parent){
		this.parent = parent;
	}


	/**
	 * A new window and panel are built on every call, replacing any earlier one; the panel is
	 * cleared and then put into add mode before the window is shown.
	 */
	public void add(){

		rowID = 0;
		porterageSalesOrderID = 0;
		
		mode = mode_ADD;
		
		checkModified = true;

		createDialog();
		
		porterageSalesOrderDetails.clear();
		porterageSalesOrderDetails.add();
		dialog.setVisible(true);
	}

	/**
	 * An existing window is reused; the two flags are passed to the panel to enable or disable its
	 * previous and next navigation.
	 */
	public void find(int rowID, long porterageSalesOrderID, boolean enablePrevious, boolean enableNext) throws Exception{

		this.rowID = rowID;
		this.porterageSalesOrderID = porterageSalesOrderID;

		mode = mode_VIEW;

		if (dialog == null){
			createDialog();
		}

		porterageSalesOrderDetails.find(this.porterageSalesOrderID, enablePrevious, enableNext);
		dialog.setVisible(true);
	}

	private void createDialog(){

		dialog = new JFrame("Porterage Sales Order Details");
		dialog.setIconImage(Images.iconImage);
		// The title-bar close button therefore does nothing by itself and goes through
		// windowClosing below, which decides whether to save, roll back or close.
		dialog.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);

		// The panel gets this object and the frame; it must exist before init, which calls into
		// it.
		porterageSalesOrderDetails = new PorterageSalesOrder(this, dialog, true);

		init();

		dialog.addWindowListener(new WindowAdapter(){

			@Override
			public void windowOpened(WindowEvent e){
				porterageSalesOrderDetails.requestFocus();
			}

			@Override
			public void windowClosing(WindowEvent e){

				// Yes saves through okayAction, which also closes the window. No rolls back
				// pending database work, clears the flag, disposes the window and notifies the
				// parent. A failed rollback is ignored so that closing still goes ahead.
				if (checkModified){

					if (modified()){

						int option = JOptionPane.showConfirmDialog(dialog, "Do you want to save the changes made", "Save Changes", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);

						if (option == JOptionPane.YES_OPTION){
							okayAction();
						}
						else{

							try{
								Params.db.rollback();
							}
							catch (SQLException ex){}

							checkModified = false;

							dialog.dispose();
							
							dialogClosed();
						}
					}
					else{
						checkModified = false;
						dialog.dispose();
						
						dialogClosed();
					}
				}
			}

			@Override
			public void windowClosed(WindowEvent e){

				// Runs the same sequence as windowClosing; once a close path has cleared
				// checkModified it does nothing.
				if (checkModified){

					if (modified()){

						int option = JOptionPane.showConfirmDialog(dialog, "Do you want to save the changes made", "Save Changes", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);

						if (option == JOptionPane.YES_OPTION){
							okayAction();
						}
						else{

							try{
								Params.db.rollback();
							}
							catch (SQLException ex){}

							checkModified = false;

							dialog.dispose();
							
							dialogClosed();
						}
					}
					else{
						checkModified = false;
						dialog.dispose();
						
						dialogClosed();
					}
				}
			}
		});

		okay.setMnemonic(KeyEvent.VK_O);
		okay.setPreferredSize(new Dimension(80, 25));
		okay.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent ae){
				okayAction();
			}
		});

		cancel.setMnemonic(KeyEvent.VK_C);
		cancel.setPreferredSize(new Dimension(80, 25));
		cancel.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent ae){
				
				// Cancel follows the same prompt, rollback and notify sequence as closing the
				// window.
				if (checkModified){

					if (modified()){

						int option = JOptionPane.showConfirmDialog(dialog, "Do you want to save the changes made", "Save Changes", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);

						if (option == JOptionPane.YES_OPTION){
							okayAction();
						}
						else{

							try{
								Params.db.rollback();
							}
							catch (SQLException ex){}

							checkModified = false;

							dialog.dispose();
							
							dialogClosed();
						}
					}
					else{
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

		dialog.getContentPane().add(porterageSalesOrderDetails, BorderLayout.CENTER);
		dialog.getContentPane().add(controlPanel, BorderLayout.EAST);

		dialog.pack();

		// Centres the window over the main frame using integer division: a frame at (100,50) sized
		// 800x600 with a 400x300 window moves by 400-200=200 and 300-150=150, placing the window
		// at (300,200).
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

	private void init(){
		porterageSalesOrderDetails.init();
	}

	private boolean modified(){

		boolean modifiedFlag = false;

		if (porterageSalesOrderDetails.modified()){
			modifiedFlag = true;
		}
		return modifiedFlag;
	}

	/**
	 * Saves, reports to the parent and closes. On any failure the message is shown and the window
	 * stays open so the user can correct the data. Unlike actionSave, it does not keep the row id
	 * returned by porterageSalesOrderAdded.
	 */
	private void okayAction(){

		try{
			save();

			if (mode == mode_VIEW){
				porterageSalesOrderSaved();
			}

			if (mode == mode_ADD){
				porterageSalesOrderAdded();
			}

			dialog.dispose();
		}
		catch (Exception ex){
			JOptionPane.showMessageDialog(dialog, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Saves without closing the window. On the first save in add mode it stores the parent's row
	 * id and switches to view mode, so the next save is reported through porterageSalesOrderSaved.
	 * Errors pass to the caller.
	 */
	public void actionSave() throws Exception{

		try{
			save();

			if (mode == mode_VIEW){
				porterageSalesOrderSaved();
			}

			if (mode == mode_ADD){
				rowID = porterageSalesOrderAdded();
				mode = mode_VIEW;
			}
		}
		catch (Exception ex){
			throw ex;
		}
	}

	/**
	 * The panel's save returns the order id, and only then is the transaction committed. Any
	 * failure rolls back, and an SQLException is rethrown as a plain Exception whose message adds
	 * the SQL state in brackets and the vendor error code.
	 */
	private void save() throws Exception{
		try{
			porterageSalesOrderID = porterageSalesOrderDetails.save();
			Params.db.commit();
		}
		catch (SQLException ex){
			try{
				Params.db.rollback();
			}
			catch (SQLException e1){}

			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}
		catch (Exception ex){
			try{
				Params.db.rollback();
			}
			catch (SQLException e){}

			throw ex;
		}
	}

	/**
	 * Call back method used to return back updated porterageSalesOrder details.</p>
	 * 
	 * @throws Exception
	 */

	public void porterageSalesOrderSaved() throws Exception{

		// The four display values are read from the panel after the save, so the parent receives
		// what was stored.
		String porterageSalesOrderNumber = porterageSalesOrderDetails.getSalesOrderNumber();
		String orderPlacedDate = porterageSalesOrderDetails.getOrderPlacedDate();
		String porterageCustomer = porterageSalesOrderDetails.getPorterageCustomer();
		String customer = porterageSalesOrderDetails.getCustomer();

		try{
			// getMethod matches classes exactly, so the parent's method must take Integer and Long
			// rather than int and long.
			Class[] parameterTypes = {Integer.class, Long.class, String.class, String.class, String.class, String.class};
			Object[] arguments = {new Integer(rowID), new Long(porterageSalesOrderID), porterageSalesOrderNumber, orderPlacedDate, porterageCustomer, customer};

			Method porterageSalesOrderSavedMethod = parent.getClass().getMethod("porterageSalesOrderSaved", parameterTypes);
			porterageSalesOrderSavedMethod.invoke(parent, arguments);
		}
		catch (NoSuchMethodException ex){
			throw new Exception("No porterageSalesOrderSaved method found");
		}
		catch (IllegalAccessException ex){
			throw new Exception("The porterageSalesOrderSaved method could not be accessed");
		}
		catch (InvocationTargetException ex){
			// Rethrows the exception raised inside the parent's method, so callers see the
			// parent's own error instead of the reflection wrapper.
			throw (Exception) ex.getCause();
		}
	}

	/**
	 * Call back method used to return back added porterageSalesOrder details.</p>
	 * 
	 * @return the row id returned by the parent
	 * @throws Exception
	 */

	public int porterageSalesOrderAdded() throws Exception{

		String porterageSalesOrderNumber = porterageSalesOrderDetails.getSalesOrderNumber();
		String orderPlacedDate = porterageSalesOrderDetails.getOrderPlacedDate();
		String porterageCustomer = porterageSalesOrderDetails.getPorterageCustomer();
		String customer = porterageSalesOrderDetails.getCustomer();

		try{
			Class[] parameterTypes = {Long.class, String.class, String.class, String.class, String.class};
			Object[] arguments = {new Long(porterageSalesOrderID), porterageSalesOrderNumber, orderPlacedDate, porterageCustomer, customer};

			Method porterageSalesOrderAddedMethod = parent.getClass().getMethod("porterageSalesOrderAdded", parameterTypes);
			// The parent's return value is unboxed and used as the new row id.
			Integer rowId = (Integer) porterageSalesOrderAddedMethod.invoke(parent, arguments);

			return rowId.intValue();
		}
		catch (NoSuchMethodException ex){
			throw new Exception("No porterageSalesOrderAdded method found");
		}
		catch (IllegalAccessException ex){
			throw new Exception("The porterageSalesOrderAdded method could not be accessed");
		}
		catch (InvocationTargetException ex){
			throw (Exception) ex.getCause();
		}
	}
	
	/**
	 * Call back method used to notify dialog has been closed.</p>
	 */

	private void dialogClosed(){

		try{
			// Null arrays look up and call a method that takes no arguments. Failures are only
			// printed, so closing the window still completes.
			Class[] parameterTypes = null;
			Object[] arguments = null;

			Method dialogClosedMethod = parent.getClass().getMethod("dialogClosed", parameterTypes);
			dialogClosedMethod.invoke(parent, arguments);
		}
		catch (NoSuchMethodException ex){
			ex.printStackTrace();
		}
		catch (IllegalAccessException ex){
			ex.printStackTrace();
		}
		catch (InvocationTargetException ex){
			ex.printStackTrace();
		}
	}
	
	/**
	 * Call back method used to return to the previous porterage sales order record.</p>
	 * 
	 * @throws Exception
	 */

	public void previousRecord() throws Exception{

		try{
			// Passes this object and the current row id to the parent. Lookup and access errors
			// are rethrown unchanged, not rewrapped with a message as in the save callbacks.
			Class[] parameterTypes = {PorterageSalesOrderDetails.class, Integer.class};
			Object[] arguments = {this, new Integer(rowID)};

			Method previousRecordMethod = parent.getClass().getMethod("previousRecord", parameterTypes);
			previousRecordMethod.invoke(parent, arguments);
		}
		catch (NoSuchMethodException ex){
			throw ex;
		}
		catch (IllegalAccessException ex){
			throw ex;
		}
		catch (InvocationTargetException ex){
			throw (Exception) ex.getCause();
		}
	}
	
	/**
	 * Call back method used to return to the next porterage sales order record.</p>
	 * 
	 * @throws Exception
	 */

	public void nextRecord() throws Exception{

		try{
			// Same call shape as previousRecord, using the parent's nextRecord method.
			Class[] parameterTypes = {PorterageSalesOrderDetails.class, Integer.class};
			Object[] arguments = {this, new Integer(rowID)};

			Method nextRecordMethod = parent.getClass().getMethod("nextRecord", parameterTypes);
			nextRecordMethod.invoke(parent, arguments);
		}
		catch (NoSuchMethodException ex){
			throw ex;
		}
		catch (IllegalAccessException ex){
			throw ex;
		}
		catch (InvocationTargetException ex){
			throw (Exception) ex.getCause();
		}
	}
}
