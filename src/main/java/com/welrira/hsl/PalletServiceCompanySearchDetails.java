package com.welrira.hsl;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Point;

import javax.swing.Box;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

//============================================================================================================================
//	CLASS:	PalletServiceCompanySearchDetails
//============================================================================================================================
/**
 * Pallet Service Company object definition to search pallet service companies
 */
public class PalletServiceCompanySearchDetails
{
	//========================================================================================================================
	//	INSTANCE VARIABLES
	//========================================================================================================================
	private Object parent;

	/**
	 * This is still null when the constructor hands it to PalletServiceCompanySearch, because
	 * createDialog assigns it afterwards; the search panel therefore gets a null owner frame.
	 */
	private javax.swing.JFrame dialog;

	private javax.swing.JButton okay = new javax.swing.JButton("Ok");
	private javax.swing.JButton cancel = new javax.swing.JButton("Cancel");
	private javax.swing.JButton clear = new javax.swing.JButton("Clear");

	private PalletServiceCompanySearch palletServiceCompanySearchDetails;

	//========================================================================================================================
	//	Method:		PalletServiceCompanySearchDetails
	//------------------------------------------------------------------------------------------------------------------------
	//
	//	Description:
	//	------------
	//	Class Constructor
	//
	//	Params:
	//	-------
	//	parent						-	java.lang.Object
	//
	//	Return:
	//	-------
	//	void
	//
	//========================================================================================================================
	public PalletServiceCompanySearchDetails(Object parent)
	{
		// The order is fixed: the panel must exist before init and createDialog use it, and clear
		// runs last so the form opens empty.
		super();
		// assign parent
		this.parent = parent;
		// create search panel
		palletServiceCompanySearchDetails = new PalletServiceCompanySearch(this, dialog);
		// add key listener so that the return key performs the okay action
		palletServiceCompanySearchDetails.addKeyListener(new java.awt.event.KeyAdapter() {
			// Enter typed in any search field runs the same action as the Ok button. The event is
			// consumed so the field does not also handle the newline.
			public void keyTyped(java.awt.event.KeyEvent ke) { // if a key is typed
				if (ke.getKeyChar() == '\n') { // if the key is the return key
					// consume event
					ke.consume();
					// call okay action
					okayAction();
				}
			}
		});
		// initialise
		init();
		// create dialog
		createDialog();
		// clear the form
		palletServiceCompanySearchDetails.clear();
	}

	//========================================================================================================================
	//	Method:		show
	//------------------------------------------------------------------------------------------------------------------------
	//
	//	Description:
	//	------------
	//	Show the dialog
	//
	//	Params:
	//	-------
	//	void
	//
	//	Return:
	//	-------
	//	void
	//
	//========================================================================================================================
	public void show()
	{
		// load dropdown lists
		palletServiceCompanySearchDetails.loadDropdowns();
		// show the dialog
		dialog.setVisible(true);
	}

	//========================================================================================================================
	//	Method:		createDialog
	//------------------------------------------------------------------------------------------------------------------------
	//
	//	Description:
	//	------------
	//	Creates the dialog
	//
	//	Params:
	//	-------
	//	void
	//
	//	Return:
	//	-------
	//	void
	//
	//========================================================================================================================
	private void createDialog()
	{
		// CREATE DIALOG
		// --------------------------------------------------------------------------------------------------------------------
		// create frame
		dialog = new javax.swing.JFrame("Find Pallet Service Companies");
		// The window has no closing handler, so closing it falls back to the default close
		// operation of JFrame, while Cancel and a successful search call dispose.
		dialog.setIconImage(Images.iconImage);
		dialog.addWindowListener(new java.awt.event.WindowAdapter() {
			// window opened event
			public void windowOpened(java.awt.event.WindowEvent e) {
				// give focus to the first field
				palletServiceCompanySearchDetails.requestFocus();
			}

			// window closing event
			public void windowClosing(java.awt.event.WindowEvent e) {
			}

			// window closed event
			public void windowClosed(java.awt.event.WindowEvent e) {
			}
		});

		// CREATE BUTTONS
		// --------------------------------------------------------------------------------------------------------------------
		// okay button
		okay.setMnemonic('O');
		okay.setPreferredSize(new Dimension(80, 25));
		okay.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent ae) {
				okayAction();
			}
		});
		// cancel button
		cancel.setMnemonic('C');
		cancel.setPreferredSize(new Dimension(80, 25));
		cancel.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent ae) {
				dialog.dispose();
			}
		});
		// clear button
		clear.setMnemonic('L');
		clear.setPreferredSize(new Dimension(80, 25));
		clear.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent ae) {
				palletServiceCompanySearchDetails.clear();
			}
		});

		// ORGANISE BUTTONS
		// --------------------------------------------------------------------------------------------------------------------
		// okay panel
		JPanel okayPanel = new JPanel();
		okayPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
		okayPanel.add(okay);
		// cancel panel
		JPanel cancelPanel = new JPanel();
		cancelPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
		cancelPanel.add(cancel);
		// clear panel
		JPanel clearPanel = new JPanel();
		clearPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
		clearPanel.add(clear);
		// button box
		Box buttonBox = Box.createVerticalBox();
		buttonBox.add(okayPanel);
		buttonBox.add(Box.createVerticalStrut(2));
		buttonBox.add(cancelPanel);
		buttonBox.add(Box.createVerticalStrut(5));
		buttonBox.add(clearPanel);
		// button panel
		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new BorderLayout());
		buttonPanel.add(buttonBox, BorderLayout.NORTH);
		// control panel
		JPanel controlPanel = new JPanel();
		controlPanel.setLayout(new BorderLayout(5, 5));
		controlPanel.add(buttonPanel, BorderLayout.NORTH);
		controlPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		// add panels to dialog
		dialog.getContentPane().add(palletServiceCompanySearchDetails, BorderLayout.CENTER);
		dialog.getContentPane().add(controlPanel, BorderLayout.EAST);

		// pack dialog
		dialog.pack();

		// set dialog location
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

	//========================================================================================================================
	//	Method:		init
	//------------------------------------------------------------------------------------------------------------------------
	//
	//	Description:
	//	------------
	//	Initialise the dialog
	//
	//	Params:
	//	-------
	//	void
	//
	//	Return:
	//	-------
	//	void
	//
	//========================================================================================================================
	private void init()
	{
		palletServiceCompanySearchDetails.init();
	}

	//========================================================================================================================
	//	Method:		okayAction
	//------------------------------------------------------------------------------------------------------------------------
	//
	//	Description:
	//	------------
	//	Carries out the ok action for the form
	//
	//	Params:
	//	-------
	//	void
	//
	//	Return:
	//	-------
	//	void
	//
	//========================================================================================================================
	private void okayAction()
	{
		// wrap code in try-catch block to handle exceptions
		try {
			// ask if user is sure if no where clause has been specified
			if (palletServiceCompanySearchDetails.getWhereClause() == null){
				int option = javax.swing.JOptionPane.showConfirmDialog(
					dialog,
					"No search criteria has been specified, all pallet service company records will be found.\nDo you want to continue?",
					"No Search Criteria",
					javax.swing.JOptionPane.YES_NO_OPTION,
					javax.swing.JOptionPane.WARNING_MESSAGE);
				// if user did not select 'Yes' option then return
				if (option != javax.swing.JOptionPane.YES_OPTION) return;
			}
			// perform pallet service company search
			palletServiceCompanySearch();
			//  dispose this form
			dialog.dispose();
		}
		catch (Exception ex){ // if an exception has been thrown
			// show error message
			javax.swing.JOptionPane.showMessageDialog(dialog, ex.getMessage(), "Error", javax.swing.JOptionPane.ERROR_MESSAGE);
		}
	}

	//========================================================================================================================
	//	Method:		palletServiceCompanySearch
	//------------------------------------------------------------------------------------------------------------------------
	//
	//	Description:
	//	------------
	//	Perform pallet service company search
	//
	//	Params:
	//	-------
	//	void
	//
	//	Return:
	//	-------
	//	void
	//
	//	Exceptions:
	//	-----------
	//	Exception							- if an exception is thrown
	//
	//========================================================================================================================
	public void palletServiceCompanySearch() throws Exception
	{
		try {
			Class parameterTypes[] = {String.class};
			// The parent must have a public method palletServiceCompanySearch(String); a null
			// clause is passed through unchanged and means no filter.
			Object arguments[] = new Object[]{palletServiceCompanySearchDetails.getWhereClause()};
			java.lang.reflect.Method palletServiceCompanySearchMethod = parent.getClass().getMethod("palletServiceCompanySearch", parameterTypes);
			palletServiceCompanySearchMethod.invoke(parent, arguments);
		}
		catch (NoSuchMethodException e) { // if a NoSuchMethodException exception has been thrown
			// throw exception
			throw new Exception("No palletServiceCompanySearch method found");
		}
		catch (IllegalAccessException e) { // if an IllegalAccessException exception has been thrown
			// throw exception
			throw new Exception("The palletServiceCompanySearch method could not be accessed");
		}
		catch (java.lang.reflect.InvocationTargetException e) { // if an InvocationTargetException exception has been thrown
			// throw exception
			throw (Exception)e.getCause();
		}
	}

}
