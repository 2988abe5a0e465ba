package com.welrira.hsl;

import java.awt.BorderLayout;
import java.awt.Cursor;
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

/**
 * Drives one product form and reports its outcomes back to the parent by reflection, so the parent
 * must declare public productSaved, productAdded, dialogClosed, previousRecord and nextRecord
 * methods with the exact boxed parameter types used below.
 */
public class ProductDetails {

	private Object parent;
	
	private	JFrame			dialog;

	private JButton	okay   = new JButton("Ok");
	private JButton	cancel = new JButton("Cancel");
	private JButton	copy = new JButton("Copy");
	
	private	Product			productDetails;
	
	private long productID = 0;
	private int	rowID = 0;
	
	private	byte mode;
	private static final byte mode_ADD  = 0;
	private static final byte mode_VIEW = 1;

	/**
	 * Guards the close paths so the save prompt runs once; it is set false before dispose, so the
	 * windowClosed event that dispose fires does not ask again.
	 */
	private	boolean checkModified = true;

	/**
	 * Constructor; keeps the parent that is notified of changes.
	 */
	public ProductDetails(Object parent) {
		
		this.parent = parent;

	}

	/**
	* 
	* Add Product details to it
	* 
	*/	
	public void add() {

		rowID = 0;
		productID = 0;
		mode = mode_ADD;

		// A fresh frame is built on every add, unlike find, which reuses an existing one; a later
		// find on the same object shows this newest frame.
		createDialog();

		productDetails.clear();
		productDetails.add();

		dialog.setVisible(true);

	}

	/**
	* 
	* Find product details based on id
	* @param productID
	* 
	*/	
	public void find(int rowID, long productID, boolean enablePrevious, boolean enableNext) throws Exception {

		this.rowID = rowID;
		this.productID = productID;
		mode = mode_VIEW;

		// The frame is reused between finds, so the previous/next navigation keeps one window open
		// and only the product shown changes.
		if (dialog == null) createDialog();

		productDetails.find(this.productID, enablePrevious, enableNext);

		dialog.setVisible(true);
		
	}


	// Create the form
	private void createDialog() {
		
		dialog = new JFrame("Product Details");
		dialog.setIconImage(Images.iconImage);
		// Closing is handled by the listener below so unsaved changes can be offered for saving;
		// the frame never closes on its own.
		dialog.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		
		productDetails = new Product(this,dialog,true);

		// Now we've got the controls, initialise them
		init();

		dialog.addWindowListener(new WindowAdapter() {

								 public void windowOpened(WindowEvent e) {
									 
									 productDetails.requestFocus();
									 
								 }

								 // Answering Yes saves through okayAction, which disposes without
								 // calling dialogClosed, so the parent learns of the close only
								 // through productSaved or productAdded.
								 public void windowClosing (WindowEvent e) {

									 if (checkModified) {
										 
										 if (modified()) {

											 int option = JOptionPane.showConfirmDialog(dialog,"Do you want to save the changes made",
													 "Save Changes",JOptionPane.YES_NO_OPTION,JOptionPane.QUESTION_MESSAGE);
											 if (option == JOptionPane.YES_OPTION) {

												 okayAction();
												 
											 } else {

												 // Rollback
												 try {
													 // Discarding changes undoes any uncommitted work on
													 // the shared connection, so the caller must not have
													 // other pending work on Params.db.
													 Params.db.rollback();
												 } catch (SQLException ex) { }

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
								 
								 // Repeats the closing logic for closes that bypass windowClosing;
								 // after a normal close checkModified is already false and nothing
								 // happens.
								 public void windowClosed(WindowEvent e) {
									 
									 if (checkModified) {
										 
										 if (modified()) {
											 
											 int option = JOptionPane.showConfirmDialog(dialog,"Do you want to save the changes made",
													 "Save Changes",JOptionPane.YES_NO_OPTION,JOptionPane.QUESTION_MESSAGE);
											 if (option == JOptionPane.YES_OPTION) {

												 okayAction();
												 
											 } else {

												 // Rollback
												 try {
													 Params.db.rollback();
												 } catch (SQLException ex) { }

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

		okay.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent ae) { okayAction(); } });
		
		cancel.setMnemonic('C');
		cancel.setPreferredSize(new Dimension(80,25));		
		
		cancel.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent ae) {

				// Once checkModified is false the Cancel button does nothing, since the frame has
				// already been disposed.
				if (checkModified) {
					
					if (modified()) {
						
						int option = JOptionPane.showConfirmDialog(dialog,"Do you want to save the changes made",
								"Save Changes",JOptionPane.YES_NO_OPTION,JOptionPane.QUESTION_MESSAGE);
						if (option == JOptionPane.YES_OPTION) {
							okayAction();
						} else {

							// Rollback
							
							try {
								Params.db.rollback();
							} catch (SQLException ex) { }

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
		
		copy.setMnemonic('Y');
		copy.setToolTipText("Copy the product");
		copy.setPreferredSize(new Dimension(80,25));
		copy.addActionListener(new ActionListener() {
									
									public void actionPerformed(ActionEvent ae) {
										
										// The wait cursor is set and reset on the same event
										// thread, so it only shows if the button repaints while
										// copy runs.
										copy.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
										copy();
										copy.setCursor(Cursor.getDefaultCursor());
										
									}
			
		});

		JPanel okayPanel = new JPanel();
		okayPanel.setLayout(new FlowLayout(FlowLayout.CENTER,0,0));
		okayPanel.add(okay);
		
		JPanel cancelPanel = new JPanel();
		cancelPanel.setLayout(new FlowLayout(FlowLayout.CENTER,0,0));
		cancelPanel.add(cancel);
		
		JPanel copyPanel = new JPanel();
		copyPanel.setLayout(new FlowLayout(FlowLayout.CENTER,0,0));
		copyPanel.add(copy);
		
		Box buttonBox = Box.createVerticalBox();
		buttonBox.add(okayPanel);
		buttonBox.add(Box.createVerticalStrut(2));
		buttonBox.add(cancelPanel);
		buttonBox.add(Box.createVerticalStrut(5));
		buttonBox.add(copyPanel);

		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new BorderLayout());
		buttonPanel.add(buttonBox,BorderLayout.NORTH);
		
		JPanel controlPanel = new JPanel();
		controlPanel.setLayout(new BorderLayout(5,5));
		controlPanel.add(buttonPanel,BorderLayout.NORTH);
		controlPanel.setBorder(new EmptyBorder(5,5,5,5));
		
		dialog.getContentPane().add(productDetails,BorderLayout.CENTER);
		dialog.getContentPane().add(controlPanel,BorderLayout.EAST);
		dialog.pack();

		Point point = Params.frame.getLocation();

		int frameHeight = Params.frame.getHeight();
		int frameWidth  = Params.frame.getWidth();
		int dialogHeight = dialog.getHeight();
		int dialogWidth  = dialog.getWidth();

		// Centres the form over the main frame: a 1000x800 frame and a 400x300 form give an offset
		// of (300,250) from the frame's corner.
		int translateX = (frameWidth / 2)  - (dialogWidth / 2);
		int translateY = (frameHeight / 2) - (dialogHeight / 2);

		point.translate(translateX,translateY);
		dialog.setLocation(point);
		
	}
	
	/*****************
	 *   INITIALISE   *
	 *****************/
	
	private void init() {
		
		productDetails.init();
		
	}
	
	/****************
	 *   MODIFIED   *
	 ****************/
	
	private boolean modified() {
		
		boolean modifiedFlag = false;
		
		if (productDetails.modified()) modifiedFlag = true;
		
		return modifiedFlag;
		
	}
	
	/*********************
	 *   ACTION OKAY   *
	 *******************/
	
	private void okayAction() {
		
		try {
			
			save();
			
			// The two checks are separate, so exactly one of them runs because mode is only ever
			// ADD or VIEW.
			if (mode == mode_VIEW) productSaved();
			if (mode == mode_ADD)  productAdded();

			// Reached only when saving and the parent callback succeed; on any error the form
			// stays open with its data so the user can retry.
			checkModified = false;
			dialog.dispose();

		} catch (Exception ex) {
			
			JOptionPane.showMessageDialog(dialog,ex.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);

		}
		
	}
	
	/*******************
	 *   ACTION SAVE   *
	 *******************/
	
	/* Saves the product details, but does not exit the form */
	
	public void actionSave() throws Exception {
		
		try {
			
			save();
			
			if (mode == mode_VIEW) productSaved();
			if (mode == mode_ADD) {
				
				rowID = productAdded();
				mode = mode_VIEW;
			}
			
		} catch (Exception ex) {
			
			throw ex;
		}
	}
	
	/************
	 *   SAVE   *
	 ************/
	
	private void save() throws Exception {

		try {
			
			// The id returned here replaces productID, so a product saved in add mode gets its new
			// id before productAdded reports it.
			productID = productDetails.save();
			
			Params.db.commit();
			
		} catch (SQLException ex) {
			
			try {
				Params.db.rollback();
			} catch (SQLException sqe) { }
			
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());

		} catch (Exception ex) {

			try {
				Params.db.rollback();
			} catch (SQLException sqe) { }
			
			throw ex;

		}
	}
	
	/**************
	 *   COPY   *
	 **************/
	
	private void copy() {
		
		try {
			
			save();
			
			if (mode == mode_VIEW) {
				productSaved();
			}
			else {
				rowID = productAdded();
			}
			
			productDetails.cloneProduct();
			
			// Change mode
			
			productID = 0;

			mode = mode_ADD;
			
		} catch (Exception ex) {
			
			JOptionPane.showMessageDialog(dialog,ex.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);

		}
	}
	
	

	/**********************
	 *   PRODUCT SAVED   *
	 **********************/
	
	public void productSaved() throws Exception {
		
		String productCode     = productDetails.getProductCode();
		String description     = productDetails.getDescription();
		String supplierName    = productDetails.getSupplierName();
		String bottlesPerCase  = productDetails.getBottlesPerCaseStr();
		String bottleVolume    = productDetails.getBottleVolumeStr();
		String alcoholByVolume = productDetails.getAlcoholByVolumeStr();
		
		try {
			
			Class[] parameterTypes = new Class[] {
					Integer.class,
					Long.class,
					String.class,
					String.class,
					String.class,
					String.class,
					String.class,
					String.class
			};
			
			Object[] arguments = new Object[] {
					new Integer(rowID),
					new Long(productID),
					productCode,
					description,
					supplierName,
					bottlesPerCase,
					bottleVolume,
					alcoholByVolume
			};
			
			Method productSavedMethod = parent.getClass().getMethod("productSaved",parameterTypes);
			
			productSavedMethod.invoke(parent,arguments);
			
		} catch (NoSuchMethodException ex) {
			
			throw new Exception("No productSaved method found");

		} catch (IllegalAccessException ex) {
			
			throw new Exception("The productSaved method could not be accessed");

		} catch (InvocationTargetException ex) {
			
			// Unwraps the parent's own exception so the caller sees its message; a cause that is
			// an Error rather than an Exception would fail this cast.
			throw (Exception)ex.getCause();
			
		}
		
	}
	
	
	
	
	/**********************
	 *   PRODUCT ADDED   *
	 **********************/
	
	public int productAdded() throws Exception {
		
		String productCode     = productDetails.getProductCode();
		String description     = productDetails.getDescription();
		String supplierName    = productDetails.getSupplierName();
		String bottlesPerCase  = productDetails.getBottlesPerCaseStr();
		String bottleVolume    = productDetails.getBottleVolumeStr();
		String alcoholByVolume = productDetails.getAlcoholByVolumeStr();
		
		try {
			
			Class[] parameterTypes = new Class[] {
					Long.class,
					String.class,
					String.class,
					String.class,
					String.class,
					String.class,
					String.class
			};
			
			Object[] arguments = new Object[] {
					new Long(productID),
					productCode,
					description,
					supplierName,
					bottlesPerCase,
					bottleVolume,
					alcoholByVolume
			};
			
			Method productAddedMethod = parent.getClass().getMethod("productAdded",parameterTypes);
			
			Integer rowId = (Integer)productAddedMethod.invoke(parent,arguments);

			return rowId.intValue();
			
		} catch (NoSuchMethodException ex) {
			
			throw new Exception("No productAdded method found");
			
		} catch (IllegalAccessException ex) {
			
			throw new Exception("The productAdded method could not be accessed");
			
		} catch (InvocationTargetException ex) {
			
			throw (Exception)ex.getCause();
			
		}
		
	}

	
	
	
	/************************
	 *   DIALOG CLOSED   *
	 ************************/
	
	private void dialogClosed() {
		
		try {
			
			// Null parameter types and arguments look up and call a method with no parameters.
			Class[] parameterTypes = null;
			
			Object[] arguments = null;
			
			Method dialogClosedMethod = parent.getClass().getMethod("dialogClosed",parameterTypes);
			
			dialogClosedMethod.invoke(parent,arguments);
			
		} catch (NoSuchMethodException ex) {
			
			// A failure here is only logged because the form is already gone and the close cannot
			// be undone.
			ex.printStackTrace();
			
		} catch (IllegalAccessException ex) {
			
			ex.printStackTrace();
			
		} catch (InvocationTargetException ex) {
			
			ex.printStackTrace();
			
		}
		
	}
	
	
	
	
	/****************************
	 *   PREVIOUS RECORD BUTTON   *
	 ****************************/
	
	public void previousRecord() throws Exception {
		
		try {
			
			// Passes this form so the parent can call find on it again with the neighbouring row.
			Class[] parameterTypes = new Class[] { ProductDetails.class,Integer.class };
			
			Object[] arguments = new Object[] { this,new Integer(rowID) };
			
			Method previousRecordMethod = parent.getClass().getMethod("previousRecord",parameterTypes);
			
			previousRecordMethod.invoke(parent,arguments);
			
		} catch (NoSuchMethodException ex) {
			
			throw ex;
			
		} catch (IllegalAccessException ex) {
			
			throw ex;
			
		} catch (InvocationTargetException ex) {
			
			throw (Exception)ex.getCause();
			
		}
		
	}
	
	
	
	
	/************************
	 *   NEXT RECORD BUTTON   *
	 ************************/
	
	public void nextRecord() throws Exception {
		
		try {
			
			Class[] parameterTypes = new Class[] { ProductDetails.class,Integer.class };
			
			Object[] arguments = new Object[] { this,new Integer(rowID) };
			
			Method nextRecordMethod = parent.getClass().getMethod("nextRecord",parameterTypes);
			
			nextRecordMethod.invoke(parent,arguments);
			
		} catch (NoSuchMethodException ex) {
			
			throw ex;
			
		} catch (IllegalAccessException ex) {
			
			throw ex;
			
		} catch (InvocationTargetException ex) {
			
			throw (Exception)ex.getCause();
			
		}
		
	}
	
	
	
	
}
