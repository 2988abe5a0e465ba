/*
 * Copies warehouse records from an old database into a new one, together with each warehouse's
 * addresses, contacts, contact history (and the e-mails, letters and tasks it links to), RH&D cost
 * and weekly storage rates, while a modal dialog shows progress. The constructor builds and shows
 * the dialog, and Start launches a MigrateDataThread. That thread counts the source rows, then
 * walks every warehouse and hands each row to helper methods. Each helper looks for the target row
 * by old ID or by a natural key, then updates it or inserts it, so a repeated run updates rows
 * written earlier instead of adding them again. Reads from the old database use four separate
 * statements so nested result sets stay open, and every write goes through Params.db_statement.
 * Work is committed every commitRate warehouses and at the end, and a failure rolls back
 * uncommitted work and is reported through threadException.
 */
package com.welrira.hsl;

import com.welrira.textfields.LightDateField;
import com.welrira.textfields.LightDateTimeField;
import com.welrira.utils.EscapeDialog;
import com.welrira.utils.StringManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.NumberFormat;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.border.EmptyBorder;

public class MigrateWarehouses 
{
	/**
	 * Set by init from an unfiltered count of tblWarehouse. A zero count stops the run before
	 * migrateData starts, so setProgress never divides by zero.
	 */
	private int				numberOfRecords	= 0;								//	total number of records to process
	/**
	 * Incremented once per fully processed warehouse in migrateData and read by setProgress. A
	 * warehouse that was interrupted by cancellation is not counted.
	 */
	private int				recordCount	    = 0;								//	number of records processed
    /**
     * Counts only warehouses, not their addresses, contacts, history or storage rows, so one
     * commit can cover far more statements than this number suggests.
     */
    private int             commitCount    = 0;                                 //  records processed since last commit
    /**
     * Example with 250 warehouses: commits happen after the 100th and 200th warehouse, and the
     * unconditional commit after the loop writes the last 50.
     */
    private int             commitRate     = 100;                               //  number of records to process before committing the data to the database
    
	/**
	 * Modal dialog built by createDialog. The worker thread disposes it after a normal or
	 * cancelled finish, and it is the parent of the error box shown when startExport throws.
	 */
	private EscapeDialog	dialog;
	/**
	 * Runs from 0 to 100, so setProgress passes it a rounded percentage rather than raw record
	 * counts.
	 */
	private JProgressBar	progressBar;
	/**
	 * Holds the running "records exported" text, which setProgress replaces after each warehouse.
	 */
	private JLabel			progressLabel;
	/**
	 * Disabled as soon as it is pressed. It is enabled again only if startExport itself throws,
	 * not when the background thread fails later.
	 */
	private JButton			start;
	/**
	 * Enabled only by the Start handler. Pressing it sets a flag that the worker checks once per
	 * warehouse, so the migration does not stop immediately.
	 */
	private JButton			cancel;

	/**
	 * Null until Start is pressed. The window listener checks for null because the dialog can be
	 * closed before any worker exists.
	 */
	private MigrateDataThread	migrateDataThread	= null;

	/**
	 *  Constructor.
	 */
	public MigrateWarehouses()
	{
		super();
		
		// Both buttons must exist before createDialog runs, because createDialog attaches their
		// listeners and places them in the control panel.
		start = new JButton ("Start");
		cancel = new JButton ("Cancel");

		// Builds and shows the dialog. Because the dialog is modal, the setVisible call at the end
		// of createDialog blocks here, so the constructor returns only after the dialog is hidden
		// or disposed.
		createDialog();
	}

    /**
     *  Create the dialog and its components..
    */
    private void createDialog()
    {
        // Modal and owned by Params.frame. Its modality is what makes the final setVisible call
        // block until the dialog goes away.
        dialog = new EscapeDialog (Params.frame, "Migrate Warehouses", true);
        // Closing the window asks a running worker to stop. Both the closing and closed events
        // call cancel, so either one is enough, and a second call only clears the same flag again.
        dialog.addWindowListener (new WindowAdapter()
                                    {
                                        @Override
                                        public void windowOpened (WindowEvent e)
                                        {
                                        }
                                        
                                        @Override
                                        public void windowClosing (WindowEvent e)
                                        {
                                        	// The null check covers a window that is closed before
                                        	// Start was ever pressed.
                                        	if (migrateDataThread != null)
                                        		migrateDataThread.cancel();
                                        }
                                        
                                        @Override
                                        public void windowClosed (WindowEvent e)
                                        {
                                        	// A dispose from run also fires this event. The thread
                                        	// has finished by then, so cancel only clears a flag
                                        	// that nothing reads any more.
                                        	if (migrateDataThread != null)
                                        		migrateDataThread.cancel();
                                        }
                                    });
        
    	// A determinate bar from 0 to 100. setStringPainted makes the text that setProgress passes
    	// to setString visible on the bar.
    	progressBar = new JProgressBar (JProgressBar.HORIZONTAL, 0, 100);
    	progressBar.setPreferredSize (new Dimension (450, 25));
    	progressBar.setStringPainted (true);
    	
    	// Starts as a single space rather than empty text, and setProgress fills in the record
    	// count later.
    	progressLabel = new JLabel (" ");
    	progressLabel.setFont (progressLabel.getFont().deriveFont (Font.PLAIN));
    	progressLabel.setForeground (Color.black);
    	
        // The buttons are switched before the thread is created, so Start cannot launch a second
        // worker while one runs. If creating or starting the thread throws, the buttons are
        // restored and the message is shown over the dialog.
        start.addActionListener (new ActionListener()
                                    {
                                        public void actionPerformed (ActionEvent ae)
                                        {
                    						// Only an exception from startExport reaches this
                    						// catch. Errors raised later inside the worker thread
                    						// are handled in its own run method.
                    						try
                    						{
                                  				start.setEnabled (false);
                                     			cancel.setEnabled (true);
                    							startExport();
                    						}
                    						catch (Exception ex)
                    						{
                    				            start.setEnabled (true);
                    				            cancel.setEnabled (false);
                    				            JOptionPane.showMessageDialog (dialog,
                    				            							   ex.getMessage(),
                    				            							   "Error",
                    				            							   JOptionPane.ERROR_MESSAGE);
                    						}
                                        }
                                    });
        
        // The mnemonic is set as it stands. Cancel starts disabled and is enabled only by the
        // Start handler.
        cancel.setMnemonic ('S');
        cancel.setEnabled (false);
        cancel.addActionListener (new ActionListener()
                                    {
                                        public void actionPerformed (ActionEvent ae)
                                        {
                                        	// Reached only after Start has enabled this button.
                                        	// That happens on the event thread just before
                                        	// startExport assigns migrateDataThread, so the field
                                        	// is set by the time a press is handled.
                                        	migrateDataThread.cancel();
                                        }
                                    });
                 
        // The bar sits in a left-aligned flow panel with 5-pixel gaps. The label goes in a second,
        // gapless flow panel so its text lines up with the bar's left edge.
        JPanel progressPanel = new JPanel();
		progressPanel.setLayout (new FlowLayout (FlowLayout.LEFT, 5, 5));
		progressPanel.add (progressBar);
		
		JPanel labelPanel = new JPanel();
		labelPanel.setLayout (new FlowLayout (FlowLayout.LEFT, 0, 0));
		labelPanel.add (progressLabel);
		
		// A vertical box stacks the bar row and the label row, separated by 10-pixel struts,
		// inside a 5-pixel border on every side except the bottom.
		Box detailBox = Box.createVerticalBox();
		
		Box progressBox = Box.createHorizontalBox();
		Box labelBox = Box.createHorizontalBox();
		
		progressBox.add (progressPanel);
		labelBox.add (labelPanel);
		
		detailBox.add (Box.createVerticalStrut (10));
		detailBox.add (progressBox);
		detailBox.add (Box.createVerticalStrut (10));
		detailBox.add (labelBox);
		detailBox.setBorder (new EmptyBorder (5, 5, 0, 5));
		
        JPanel controlPanel = new JPanel();
        // Two rows with the column count computed, so Start sits above Cancel with a 5-pixel
        // vertical gap.
        controlPanel.setLayout (new GridLayout (2, 0, 0, 5));
        controlPanel.add (start);
        controlPanel.add (cancel);
        controlPanel.setBorder (new EmptyBorder (20, 0, 5, 5));
		
        // The progress area fills the centre and the buttons take the east edge of the content
        // pane.
        dialog.getContentPane().add (detailBox, BorderLayout.CENTER);
        dialog.getContentPane().add (controlPanel, BorderLayout.EAST);
        
        // Packing sizes the dialog from its components' preferred sizes, the 450 by 25 bar among
        // them, before the screen checks below read that size.
        dialog.pack();
        
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension dialogSize = dialog.getSize();
        
        // These clamps only change the size used to centre the dialog. Example: a dialog 1200
        // pixels tall on a 1080-pixel screen is treated as 540 tall, which puts its top edge at
        // (1080 - 540) / 2 = 270.
        if (dialogSize.height > screenSize.height)
            dialogSize.height = screenSize.height / 2;

        if (dialogSize.width > screenSize.width)
            dialogSize.width = screenSize.width;

        // Centres the dialog on the screen. Example: a 560 by 120 dialog on a 1920 by 1080 screen
        // is placed at x = (1920 - 560) / 2 = 680 and y = (1080 - 120) / 2 = 480.
        dialog.setLocation ((screenSize.width - dialogSize.width) / 2, (screenSize.height - dialogSize.height) / 2);
        
		// The call blocks until the dialog closes because the dialog is modal. All later work
		// happens in the button handlers and the worker thread.
		dialog.setVisible (true);
    }

	/**
	 *  Start the export.
	 * @throws Exception 
	 */
	private void startExport() throws Exception
	{
   		// A new thread object is created on every call and replaces the field, so cancel and the
   		// window listener always address the most recent worker.
   		migrateDataThread = new MigrateDataThread();
		// start runs MigrateDataThread.run on its own thread, which leaves the event thread free
		// to repaint progress and to handle Cancel.
		migrateDataThread.start();
	}

    /**
     * Called from the worker thread after each warehouse. Example: 37 of 120 gives 37 / 120 * 100
     * = 30.83, which rounds to 31 and shows as 31% on the bar. numberOfRecords is never zero here
     * because init throws first.
     */
    private void setProgress()
    {
        Double progressPct = new Double (Math.round (((double)recordCount / numberOfRecords) * 100));
        int progress = progressPct.intValue();
        progressBar.setValue (progress);
        progressBar.setString (progress + "%");
        // Formats with the default locale's grouping, so in a locale that groups with commas 1234
        // records shows as 1,234.
        NumberFormat numberFormat = NumberFormat.getInstance();
        progressLabel.setText ("    " + numberFormat.format (recordCount) + " records exported [out of " + numberFormat.format (numberOfRecords) + "]");
    }

    /**
     *  The export has completed.
    */
    private void exportComplete()
    {
    	;
    }

    /**
     *  Display a dialog when an exception occurs in a thread.
     *  
     * @param exceptionMessage  the error text.
     * @param exceptionTitle    the error title.
    */
    public void threadException (final String exceptionMessage, final String exceptionTitle)
    {
        // Posts the message box to the event thread with invokeLater, because the caller is the
        // worker thread. The box is parented to Params.frame rather than to the migration dialog.
        EventQueue.invokeLater (new Runnable()
        {
            public void run()
            {
                javax.swing.JOptionPane.showMessageDialog (Params.frame, exceptionMessage, exceptionTitle, JOptionPane.ERROR_MESSAGE);
            }
        });
    }

    /**
	 *  MigrateDataThread defines a class to migrate the data in a background thread.
	 */
	class MigrateDataThread extends Thread
	{
		/**
		 * Cleared by cancel from the event thread. migrateData checks it once per warehouse, after
		 * all of that warehouse's child rows are written, then leaves the loop and still commits
		 * the warehouses already done.
		 */
		private boolean	keepRunning = true;

	    @Override
	    public void run() 
		{
		    try 
		    {
		    	// init must run first. It sets numberOfRecords and rejects an empty source table,
		    	// so migrateData and setProgress never see a zero total.
		    	init();
		    	migrateData();
		    	// Runs after both a full and a cancelled migration. Disposing the modal dialog
		    	// lets the constructor's blocked setVisible call return.
		    	dialog.dispose();
		    }
		    catch (Exception e)
		    {
		    	// Start is not enabled again here, so after a failure the only way out of the
		    	// dialog is to close it.
		    	cancel.setEnabled (false);
		    	threadException (e.getMessage(), "Error");
		    }
		 }
	 
	    /**
	     * Only sets the flag. The current warehouse, with its addresses, contacts, history and
	     * storage rows, finishes before the loop notices.
	     */
	    public void cancel()
	    {
	    	keepRunning = false;
	    }
	    
		/**
		 *  Get the number of warehouse records in the old database.
		 *  
		 * @throws Exception    if the count fails or no records are found.
		 */
		private void init() throws Exception
		{
			// Counts every row of tblWarehouse with no filter, matching the unfiltered select in
			// migrateData, so the total and the loop cover the same set of rows.
			String countQuery = " select count(*)" +
								" from   tblWarehouse";
			
			try
			{
				// Uses old_db_statement and closes the result before migrateData runs its own main
				// query on the same statement.
				ResultSet resultSet = Params.old_db_statement.executeQuery (countQuery);
				
				// If no row comes back, numberOfRecords keeps the value it has, which is 0 on a
				// first run, and the check below then turns that into an error.
				if (resultSet.next())
					numberOfRecords = resultSet.getInt(1);
				
				resultSet.close();
			}
			catch (SQLException ex)
			{
				// Wraps the driver error in a plain Exception whose message carries the SQLState
				// and the vendor error code. Every method in this class uses the same format, so
				// run can display any failure as one message.
				throw new Exception (ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}
			
			// An empty source table is reported as an error instead of running a migration with
			// nothing to show.
			if (numberOfRecords == 0)
				throw new Exception ("No matching records found");
		}

		/**
		 * 	Migrate the data to the new database. 
		 * @throws Exception 
		 */
		private void migrateData() throws Exception
		{
	        // One date-time field and one date field serve the whole run and are reused for every
	        // history and weekly storage row. Each row's value is set into them just before the
	        // helper that formats it is called.
	        LightDateTimeField contactDateTime = new LightDateTimeField();
	        contactDateTime.setDisplayFormat (Params.dateTimeFormat, Params.dateDelimiter, Params.timeDelimiter, Params.dateTimeDBFormat);

	        LightDateField weeklyStorageEffectiveDate = new LightDateField();
	        weeklyStorageEffectiveDate.setDisplayFormat (Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);

			// Columns are read by position, so this select order must match the indexes 1 to 24
			// used below. Reordering it without updating those indexes would put values into the
			// wrong variables.
			String query =  " select ID," +
						    "        Name," +
						    "\t     RHAndDCost," +
						    "\t     RHAndDPerCaseOrPallette," +
						    "\t     WeeklyStorageCost," +
						    "\t     SalesOrderNumberCode," +
						    "\t     TransferOrderNumberCode," +
						    "\t     PalletServiceAvailable," +
						    "\t     TransmitOrdersToEDI," +
						    "\t     ExportToSage," +
						    "\t     EmailPurchaseOrderTo," +
						    "\t     EmailPurchaseOrderCC," +
						    "\t     EmailedPurchaseOrderDirectory," +
						    "\t     EmailSalesOrderTo," +
						    "\t     EmailSalesOrderCC," +
						    "\t     EmailedSalesOrderDirectory," +
						    "\t     AddDutyToOrders," +
						    "\t     LCBCustomerCode," +
						    "\t     LCBCustomsDutyAccount," +
						    "\t     DeferDuty," +
						    "\t     UnderBondType," +
		        	        "        VATNumber," +
		        	        "        WarehouseNumber," +
		        	        "        ExciseNumber" +
						    " from   tblWarehouse";
			
			try
			{
				// Runs on old_db_statement and stays open for the whole loop. The nested queries
				// use old_db_statement2, 3 and 4, because a JDBC statement closes its current
				// ResultSet when it executes another query.
				ResultSet resultSet = Params.old_db_statement.executeQuery (query);
				
				while (resultSet.next ())
				{
					// getLong, getFloat and getInt return 0 for SQL NULL. So a NULL
					// RHAndDPerCaseOrPallette reads as 0 and migrateWarehouse maps it to cost-per
					// 1, exactly like an explicit 0.
					long oldWarehouseID = resultSet.getLong (1);
					String warehouseName = resultSet.getString (2);
					float RHAndDCost = resultSet.getFloat (3);
					int RHAndDPerCaseOrPallette = resultSet.getInt (4);
					float weeklyStorageCost = resultSet.getFloat (5);
					String salesOrderNumberCode = resultSet.getString (6);
					String transferOrderNumberCode = resultSet.getString (7);
					String palletServiceAvailable = resultSet.getString (8);
					String transmitOrdersToEDI = resultSet.getString (9);
		        	String exportToSage = resultSet.getString (10);
					String emailPurchaseOrderTo = resultSet.getString (11);
					String emailPurchaseOrderCC = resultSet.getString (12);
					String emailedPurchaseOrderDirectory = resultSet.getString (13);
					String emailSalesOrderTo = resultSet.getString (14);
					String emailSalesOrderCC = resultSet.getString (15);
					String emailedSalesOrderDirectory = resultSet.getString (16);
					String addDutyToOrders = resultSet.getString (17);
					// The old LCBCustomerCode column is read into this variable and written to the
					// new LCBExciseDutyAccount column by migrateWarehouse.
					String LCBExciseDutyAccount = resultSet.getString (18);
					String LCBCustomsDutyAccount = resultSet.getString (19);
					String deferDuty = resultSet.getString (20);
					String underBondType = resultSet.getString (21);
					String vatNumber = resultSet.getString (22);
					String warehouseNumber = resultSet.getString (23);
					String exciseNumber = resultSet.getString (24);
					
					// Returns the warehouse's ID in the new database, either the existing one or a
					// freshly generated one. The warehouse row must exist before the address step,
					// because a mandatory address updates that row. Child rows are written under
					// the new ID, while the old ID is still used to find the children in the old
					// database.
					long warehouseID = migrateWarehouse (oldWarehouseID, warehouseName, RHAndDCost, RHAndDPerCaseOrPallette, weeklyStorageCost, salesOrderNumberCode,
														 transferOrderNumberCode, palletServiceAvailable, transmitOrdersToEDI, exportToSage, emailPurchaseOrderTo,
														 emailPurchaseOrderCC, emailedPurchaseOrderDirectory, emailSalesOrderTo, emailSalesOrderCC,
														 emailedSalesOrderDirectory, addDutyToOrders, LCBExciseDutyAccount, LCBCustomsDutyAccount, deferDuty, underBondType,
														 vatNumber, warehouseNumber, exciseNumber);
					
			        // The left joins keep address links whose detail or type row is missing, and
			        // those columns then read as null. Sorting MandatoryAddress in descending
			        // order puts 'T' rows ahead of 'F' rows, so the address stored on tblWarehouse
			        // is handled before the secondary ones.
			        query = " select tblAddressType.Description," +
		        	        "        tblAddressType.MandatoryAddress," +
		        	        "        tblAddressDetails.ID," +
		        	        "        tblAddressDetails.Line1," +
		        	        "        tblAddressDetails.Line2," +
		        	        "        tblAddressDetails.Line3," +
		        	        "        tblAddressDetails.Town," +
		        	        "        tblAddressDetails.County," +
		        	        "        tblAddressDetails.Postcode," +
		        	        "        tblAddressDetails.Country," +
		        	        "        tblAddressDetails.Telephone," +
		        	        "        tblAddressDetails.Fax," +
		        	        "        tblAddressDetails.EmailAddress" +
		        	        " from   (tblAddress left join tblAddressDetails on" +
		        	        "     tblAddressDetails.ID = tblAddress.AddressID) left join tblAddressType on" +
		        	        "     tblAddressType.ID = tblAddress.AddressTypeID" +
		        	        " where  tblAddress.ParentID = " + oldWarehouseID +
		        	        " and    tblAddress.ParentType = " + 3 +
		        	        " order by tblAddressType.MandatoryAddress desc";
		
		        	// Uses old_db_statement2 because resultSet is still open on old_db_statement.
		        	ResultSet resultSet2 = Params.old_db_statement2.executeQuery (query);
		        	
		        	while (resultSet2.next ())
		        	{
		        		String addressType = resultSet2.getString (1);
		        		String mandatoryStr = resultSet2.getString (2);
		        		long oldAddressID = resultSet2.getLong (3);
		        		String line1 = resultSet2.getString (4);
		        		String line2 = resultSet2.getString (5);
		        		String line3 = resultSet2.getString (6);
		        		String town = resultSet2.getString (7);
		        		String county = resultSet2.getString (8);
		        		String postcode = resultSet2.getString (9);
		        		String country = resultSet2.getString (10);
		        		String telephone = resultSet2.getString (11);
		        		String fax = resultSet2.getString (12);
		        		String emailAddress = resultSet2.getString (13);
		        		
		        		boolean mandatory = false;
		        		
		        		// Only the exact string "T" marks the mandatory address. Null, "F" or any
		        		// other text makes it a secondary address stored in tblWarehouseAddress.
		        		if ((mandatoryStr != null) && mandatoryStr.equals ("T"))
		        			mandatory = true;
		        		
		        		migrateWarehouseAddress (warehouseID, oldAddressID, addressType, mandatory, line1, line2, line3, town, county, postcode, country, telephone, fax,
		        								 emailAddress);
		        	}
		        	
		        	resultSet2.close();
		        	
		        	// The left join to tblContactType lets a contact without a matching type still
		        	// migrate. Its null description then makes migrateContactPosition return
		        	// position 0.
		        	query =  " select tblContact.ID," +
		        			 "\t tblContact.Salutation," +
		        			 "\t tblContact.Forenames," +
		        			 "\t tblContact.Surname," +
		        			 "\t tblContact.Telephone," +
		        			 "\t tblContact.Fax," +
		        			 "\t tblContact.Mobile," +
		        			 "\t tblContact.EmailAddress," +
		        			 "\t tblContactType.Description" +
		        			 " from   tblContact left join tblContactType on" +
		        			 "\t tblContactType.ID = tblContact.ContactType" + 
		        			 " where\t tblContact.ParentID = " + oldWarehouseID +
		        			 " and\t tblContact.ParentType = " + 3;
		
		        	// Reuses old_db_statement2, which is safe because resultSet2 from the address
		        	// query was closed just above.
		        	resultSet2 = Params.old_db_statement2.executeQuery (query);
		        	
		        	while (resultSet2.next ())
		        	{
		        		long oldContactID = resultSet2.getLong (1);
		        		String salutation = resultSet2.getString (2);
		        		String forenames = resultSet2.getString (3);
		        		String surname = resultSet2.getString (4);
		        		String telephone = resultSet2.getString (5);
		        		String fax = resultSet2.getString (6);
		        		String mobile = resultSet2.getString (7);
		        		String emailAddress = resultSet2.getString (8);
		        		String contactType = resultSet2.getString (9);
		        		
		        		// Returns the contact's new ID, which the history rows below are keyed on.
		        		// The old contact ID is still used to find those rows in the old database.
		        		long contactID = migrateWarehouseContact (warehouseID, oldContactID, salutation, forenames, surname, telephone, fax, mobile, 
		        												  emailAddress, contactType);
		        		
				        // The left join on tblUser keeps history rows whose user no longer exists.
				        // userName is then null, and migrateUser inserts that user with a NULL
				        // name if the user ID is new.
				        query = " select tblContactHistory.ContactDateTime," +
				        		"        tblContactHistory.ContactType," +
				        		"        tblContactHistory.MadeOrReceived," +
				        		"        tblUser.UserID," +
				        		"        tblUser.UserName," +
				        		"        tblContactHistory.ContactNotes," +
				        		"        tblContactHistory.Filename," +
				        		"        tblContactHistory.EmailID," +
				        		"        tblContactHistory.LetterID," +
				        		"        tblContactHistory.TaskID" +
				        		" from   tblContactHistory left join tblUser on" +
				        		"     tblUser.UserID = tblContactHistory.UserID" +
				        		" where  tblContactHistory.ContactID = " + oldContactID;
				        		
				        // Needs old_db_statement3, because resultSet2 on old_db_statement2 is
				        // still being walked for contacts.
				        ResultSet resultSet3 = Params.old_db_statement3.executeQuery (query);
				        
				        while (resultSet3.next())
				        {
				        	// Sets the shared field from this row's timestamp.
				        	// migrateContactHistory uses it both to find an existing row and to
				        	// write the value.
				        	contactDateTime.setDateTime (resultSet3.getTimestamp (1));
				        	int type = resultSet3.getInt (2);
				        	int madeOrReceived = resultSet3.getInt (3);
				        	String userID = resultSet3.getString (4);
				        	String userName = resultSet3.getString (5);
				        	String contactNotes = resultSet3.getString (6);
				        	String filename = resultSet3.getString (7);
				        	// NULL links read as 0 through getLong, and migrateContactHistory
				        	// treats 0 as "no e-mail, letter or task".
				        	long oldEmailID = resultSet3.getLong (8);
				        	long oldLetterID = resultSet3.getLong (9);
				        	long oldTaskID = resultSet3.getLong (10);
				        	
				        	migrateContactHistory (contactID, contactDateTime, type, madeOrReceived, userID, userName, contactNotes, filename, oldEmailID, oldLetterID, oldTaskID);
				        }
				        
				        resultSet3.close();
		        	}
		        	
		        	resultSet2.close();

		        	// Reuses old_db_statement2 once the contact loop has finished and resultSet2
		        	// has been closed.
		        	query = " select EffectiveDate," +
		        		    "        WeeklyStorageCost" +
		        		    " from   tblWarehouseWeeklyStorage" +
		        		    " where  WarehouseID = " + oldWarehouseID;
		        	
		        	resultSet2 = Params.old_db_statement2.executeQuery (query);
		        	
		        	while (resultSet2.next ())
		        	{
		        		// Reloads the shared date field for each rate.
		        		// migrateWarehouseWeeklyStorage keys its lookup on this date.
		        		weeklyStorageEffectiveDate.setDate (resultSet2.getDate (1));
		        		
		        		float cost = resultSet2.getFloat (2);
		        		
		        		migrateWarehouseWeeklyStorage (warehouseID, weeklyStorageEffectiveDate, cost);
		        	}
		        	
		        	resultSet2.close();
					
				    // Checked only after the warehouse and all of its children are written, so a
				    // cancel never stops partway through one warehouse in this loop. Breaking here
				    // also skips the counters and the progress update for that warehouse.
				    if (keepRunning == false)
				    	break;
				    
				    // ------------------------------
				    // Commit the updates periodically
				    // ------------------------------
				    
				    commitCount++;

				    // Commits every commitRate warehouses and resets the count, so a later failure
				    // rolls back at most the work done since the last commit.
				    if (commitCount == commitRate)
				    {
				        Params.db.commit();
				        commitCount = 0;
				     }

				    recordCount++;
				    
		            // Updates the Swing bar and label directly from this worker thread after each
		            // warehouse.
		            setProgress();
		            // A minimal pause between warehouses that gives other threads, the event
		            // thread among them, a chance to run.
		            sleep (0L, 1);
				}

				resultSet.close();
	            // Runs after both a full and a cancelled loop, so the last partial batch, for
	            // example the final 50 of 250 warehouses, is written.
	            Params.db.commit();
				
	        }
			catch (SQLException ex)
			{
			    // Only errors raised directly by this method's own queries arrive here. The
			    // helpers turn their SQLExceptions into plain Exceptions, so those reach the next
			    // catch instead. A failed rollback is ignored so that the original error is the
			    // one reported.
			    try
			    {
			        Params.db.rollback();
			    }
	            catch (SQLException ex2) {}

	            throw new Exception (ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}
			catch (Exception ex)
			{
			    // Exceptions already wrapped by a helper pass through unchanged after a further
			    // rollback of uncommitted work.
			    try
			    {
			        Params.db.rollback();
			    }
	            catch (SQLException ex2) {}
	            
	            throw ex;
			}
			
		    // completed
		    
		    if (keepRunning)
		        exportComplete ();
		}
		
		/**
		 * 	Migrate the supplied table and its related tables. 
		 * @param oldWarehouseID 
		 * @param warehouseName 
		 * @param RHAndDCost 
		 * @param RHAndDPerCaseOrPallette 
		 * @param weeklyStorageCost 
		 * @param salesOrderNumberCode 
		 * @param transferOrderNumberCode 
		 * @param palletServiceAvailableStr 
		 * @param transmitOrdersToEDI 
		 * @param emailPurchaseOrderTo 
		 * @param emailPurchaseOrderCC 
		 * @param emailedPurchaseOrderDirectory 
		 * @param emailSalesOrderTo 
		 * @param emailSalesOrderCC 
		 * @param emailedSalesOrderDirectory 
		 * @param addDutyToOrders 
		 * @param LCBExciseDutyAccount 
		 * @param LCBCustomsDutyAccount 
		 * @param underBondType 
		 * @param vatNumber 
		 * @param warehouseNumber 
		 * @param exciseNumber 
		 * @return
		 * @throws Exception 
		 */
		private long migrateWarehouse (long oldWarehouseID, String warehouseName, float RHAndDCost, int RHAndDPerCaseOrPallette, float weeklyStorageCost,
									   String salesOrderNumberCode, String transferOrderNumberCode, String palletServiceAvailableStr, String transmitOrdersToEDI,
									   String exportToSage, String emailPurchaseOrderTo, String emailPurchaseOrderCC, String emailedPurchaseOrderDirectory,
									   String emailSalesOrderTo, String emailSalesOrderCC, String emailedSalesOrderDirectory, String addDutyToOrdersStr,
									   String LCBExciseDutyAccount, String LCBCustomsDutyAccount, String deferDutyStr, String underBondType, String vatNumber,
									   String warehouseNumber, String exciseNumber) throws Exception
		{
			// Becomes either the ID of the existing row whose OldID matches or a new ID from
			// IDGenerator, and it is the method's result.
			long warehouseID = 0;
			
	        // Each text value is trimmed, passed through StringManager.SQLStringFormat and wrapped
	        // in single quotes so it can be spliced into the SQL below. A null is left as it is,
	        // and Java string concatenation turns it into the word null, which SQL reads as NULL.
	        if (warehouseName != null)
	        	warehouseName = "'" + StringManager.SQLStringFormat (warehouseName.trim()) + "'";
	        
	        if (salesOrderNumberCode != null)
	        	salesOrderNumberCode = "'" + StringManager.SQLStringFormat (salesOrderNumberCode.trim()) + "'";
	        	
	        if (transferOrderNumberCode != null)
	        	transferOrderNumberCode = "'" + StringManager.SQLStringFormat (transferOrderNumberCode.trim()) + "'";
	        	
	        if (emailSalesOrderTo != null)
	        	emailSalesOrderTo = "'" + StringManager.SQLStringFormat (emailSalesOrderTo.trim()) + "'";
	        	
	        if (emailSalesOrderCC != null)
	        	emailSalesOrderCC = "'" + StringManager.SQLStringFormat (emailSalesOrderCC.trim()) + "'";
	        	
	        if (emailedSalesOrderDirectory != null)
	        	emailedSalesOrderDirectory = "'" + StringManager.SQLStringFormat (emailedSalesOrderDirectory.trim()) + "'";
	        	
	        if (emailPurchaseOrderTo != null)
	        	emailPurchaseOrderTo = "'" + StringManager.SQLStringFormat (emailPurchaseOrderTo.trim()) + "'";
	        	
	        if (emailPurchaseOrderCC != null)
	        	emailPurchaseOrderCC = "'" + StringManager.SQLStringFormat (emailPurchaseOrderCC.trim()) + "'";
	        	
	        if (emailedPurchaseOrderDirectory != null)
	        	emailedPurchaseOrderDirectory = "'" + StringManager.SQLStringFormat (emailedPurchaseOrderDirectory.trim()) + "'";
	        
	        // Unlike the other text values, the three flags never become NULL. A missing value is
	        // written as the quoted literal 'F'.
	        if (palletServiceAvailableStr != null)
	        	palletServiceAvailableStr = "'" + StringManager.SQLStringFormat (palletServiceAvailableStr.trim()) + "'";
	        else
	        	palletServiceAvailableStr = "'F'";
	        
	        if (transmitOrdersToEDI != null)
	        	transmitOrdersToEDI = "'" + StringManager.SQLStringFormat (transmitOrdersToEDI.trim()) + "'";
	        else
	        	transmitOrdersToEDI = "'F'";
	        
	        if (exportToSage != null)
	        	exportToSage = "'" + StringManager.SQLStringFormat (exportToSage.trim()) + "'";
	        else
	        	exportToSage = "'F'";
	        
	        if (vatNumber != null)
	        	vatNumber = "'" + StringManager.SQLStringFormat (vatNumber.trim()) + "'";
	        
	        if (warehouseNumber != null)
	        	warehouseNumber = "'" + StringManager.SQLStringFormat (warehouseNumber.trim()) + "'";
	        
	        if (exciseNumber != null)
	        	exciseNumber = "'" + StringManager.SQLStringFormat (exciseNumber.trim()) + "'";
	        
	        if (LCBExciseDutyAccount != null)
	        	LCBExciseDutyAccount = "'" + StringManager.SQLStringFormat (LCBExciseDutyAccount.trim()) + "'";
	        
	        if (LCBCustomsDutyAccount != null)
	        	LCBCustomsDutyAccount = "'" + StringManager.SQLStringFormat (LCBCustomsDutyAccount.trim()) + "'";
	        
	        // Warehouse RH&D date
	        
		    LightDateField rhdEffectiveDate = new LightDateField();
	        // Every warehouse gets its RH&D cost under the same fixed effective date. So the
	        // tblWarehouseRHD lookup below finds at most the row that an earlier run wrote for
	        // that date.
	        rhdEffectiveDate.setDisplayFormat (Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
	        rhdEffectiveDate.setDate ("1-Jan-2011");
	        
	        int rhdCostPer = 0;
	        
	        // Maps the old code to the new CostPer: 0 becomes 1 and 1 becomes 2. Any other value,
	        // which getInt would also return for an out-of-range code, leaves it at 0.
	        if (RHAndDPerCaseOrPallette == 0)
	        	rhdCostPer = 1;
	        else
	        if (RHAndDPerCaseOrPallette == 1)
	        	rhdCostPer = 2;
	        
	        // Set the duty status
	        
	        boolean addDutyToOrders = false;
	        
	        // Only the exact string "T" sets either duty flag. Null or any other text counts as
	        // false.
	        if ((addDutyToOrdersStr != null) && addDutyToOrdersStr.equals ("T"))
	        	addDutyToOrders = true;
	        
	        boolean deferDuty = false;
	        
	        if ((deferDutyStr != null) && deferDutyStr.equals ("T"))
	        	deferDuty = true;
	        
	    	// Replacing null with an empty string lets the equals calls in the loop below run
	    	// without a null check.
	    	if (underBondType == null)
	    		underBondType = "";
	    	
	        int dutyStatusID = 0;
	        
	        // When neither flag is set, the status is the position of underBondType in
	        // Params.underBondType, or 0 if nothing matches. Example: a match at index 2 gives 2.
	        // If either flag is set, the status is 1, whatever the under-bond type is.
	        if (!addDutyToOrders && !deferDuty)
	        {
	        	// Stops at the first match, so if the array held a value twice, the lower index
	        	// would win.
	        	for (int i=0 ; i<Params.underBondType.length ; i++)
	        	{
	        		if (underBondType.equals (Params.underBondType [i]))
	        		{
	        			dutyStatusID = i;
	        			break;
	        		}
	        	}
	        }
	        else
	        	dutyStatusID = 1;
	        	
	        // Migrate data
	        	
	        int warehouseRHDID = 0;
	        
			String saveStatement = "";
			
			boolean exists = false;
				
			// Finds a warehouse copied by an earlier run through its OldID. This lookup is what
			// makes a second run update rows instead of duplicating them.
			String query = " select ID" +
						   " from   tblWarehouse" +
						   " where  OldID = " + oldWarehouseID;
		        
			try
			{
				ResultSet resultSet = Params.db_statement.executeQuery (query);
			       
				if (resultSet.next())
				{
					warehouseID = resultSet.getLong (1);
					exists = true;
				}
				
				resultSet.close();
				
				if (exists)
				{
					// ID and OldID stay as they are. The address, telephone, fax and e-mail
					// columns are left out because migrateWarehouseAddress sets them from the
					// mandatory address.
					saveStatement = " update tblWarehouse" +
									" set    Name = " + warehouseName +
									",        WarehouseNumber = " + warehouseNumber +
									",        ExciseNumber = " + exciseNumber +
									",        VATNumber = " + vatNumber +
									",        PalletServiceAvailable = " + palletServiceAvailableStr +
									",        TransmitOrdersToEDI = " + transmitOrdersToEDI +
									",        ExportToSage = " + exportToSage +
									",        SalesOrderNumberCode = " + salesOrderNumberCode +
									",        TransferOrderNumberCode = " + transferOrderNumberCode +                                
									",\t     LCBExciseDutyAccount = " + LCBExciseDutyAccount +	                               	                                           
									",\t     LCBCustomsDutyAccount = " + LCBCustomsDutyAccount +	                               	                                           
									",\t     DutyStatusID = " + dutyStatusID +	                               
									",        EmailPurchaseOrderTo = " + emailPurchaseOrderTo +
									",        EmailPurchaseOrderCC = " + emailPurchaseOrderCC +
									",        EmailedPurchaseOrderDirectory = " + emailedPurchaseOrderDirectory +
									",        EmailSalesOrderTo = " + emailSalesOrderTo +
									",        EmailSalesOrderCC = " + emailSalesOrderCC +
									",        EmailedSalesOrderDirectory = " + emailedSalesOrderDirectory +
									" where  ID = " + warehouseID;
					
					Params.db_statement.executeUpdate (saveStatement);
				}
				else
				{
					// Get the new ID and create the new record
					
			        warehouseID = IDGenerator.getID ("tblWarehouse", "ID");
						
					// The insert stores OldID, so the lookup above finds this row on the next run.
					saveStatement = " insert into tblWarehouse" +
									"\t(ID," +
									"    OldID," + 
									"\t Name," +
									"    WarehouseNumber," +
									"    ExciseNumber," +
									"    VATNumber," +
									"    PalletServiceAvailable," +
									"    TransmitOrdersToEDI," +
									"    ExportToSage," +
									"    SalesOrderNumberCode," +
									"    TransferOrderNumberCode," +
									"\t LCBExciseDutyAccount," +
									"\t LCBCustomsDutyAccount," +
									"\t DutyStatusID," +
									"    EmailPurchaseOrderTo," +
									"    EmailPurchaseOrderCC," +
									"    EmailedPurchaseOrderDirectory," +
									"    EmailSalesOrderTo," +
									"    EmailSalesOrderCC," +
									"    EmailedSalesOrderDirectory)" +
									" values (" + warehouseID + "," +
									oldWarehouseID + "," +
									warehouseName + "," +
									warehouseNumber + "," +
									exciseNumber + "," +
									vatNumber + "," +
									palletServiceAvailableStr + "," +
									transmitOrdersToEDI + "," +
									exportToSage + "," +
									salesOrderNumberCode + "," +
									transferOrderNumberCode + "," +
									LCBExciseDutyAccount + "," +
									LCBCustomsDutyAccount + "," +
									dutyStatusID + "," +
									emailPurchaseOrderTo + "," +
									emailPurchaseOrderCC + "," +
									emailedPurchaseOrderDirectory + "," +
									emailSalesOrderTo + "," +
									emailSalesOrderCC + "," +
									emailedSalesOrderDirectory + ")";
					
					Params.db_statement.executeUpdate (saveStatement);
				}
				
				// Save the warehouse RHD date

				exists = false;
					
				// Looks for this warehouse's rate at the fixed effective date. getDBQueryDate
				// supplies the form used in the comparison, and getDBDate the form written by the
				// statements below.
				query = " select ID" +
						" from   tblWarehouseRHD" +
						" where  WarehouseID = " + warehouseID +
						" and    EffectiveDate = " + rhdEffectiveDate.getDBQueryDate();
			        
				resultSet = Params.db_statement.executeQuery (query);
			       
				if (resultSet.next())
				{
					warehouseRHDID = resultSet.getInt (1);
					exists = true;
				}
				
				resultSet.close();

				// An existing rate at that date is overwritten with the current cost and cost-per,
				// so a repeated run keeps one row per warehouse for that date.
				if (exists)
				{
					saveStatement = " update tblWarehouseRHD" +
									" set    EffectiveDate = " + rhdEffectiveDate.getDBDate() + 
									",        Cost = " + RHAndDCost +
									",        CostPer = " + rhdCostPer +
									" where  WarehouseID = " + warehouseID +
									" and    ID = " + warehouseRHDID;
					
					Params.db_statement.executeUpdate (saveStatement);
				}
				else
				{
					// Get the new ID and create the new record
					
					warehouseRHDID = getWarehouseRHDID (warehouseID);
						
					// ID comes from getWarehouseRHDID, a sequence kept per warehouse, so the first
					// rate of every warehouse gets ID 1 and the pair WarehouseID, ID identifies
					// the row.
					saveStatement = " insert into tblWarehouseRHD" +
									"   (WarehouseID," +
								    "    ID," + 
									"    EffectiveDate," +
									"    Cost," +
									"    CostPer)" +
									" values (" + warehouseID + "," + 
									warehouseRHDID + "," +
									rhdEffectiveDate.getDBDate() + "," +
									RHAndDCost + "," +
									rhdCostPer + ")";
					
					Params.db_statement.executeUpdate (saveStatement);
				}
		    }
			catch (SQLException ex)
			{
			    // Rolls back the uncommitted work before rethrowing, and migrateData's catch rolls
			    // back again as the error passes through it.
			    try
			    {
			        Params.db.rollback();
			    }
	            catch (SQLException ex2) {}

	            throw new Exception (ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}
			catch (Exception ex)
			{
			    try
			    {
			        Params.db.rollback();
			    }
	            catch (SQLException ex2) {}
	            
	            throw ex;
			}
			
			// Reached only when no exception was thrown, so callers always receive a nonzero ID
			// that is stored in tblWarehouse.
			return warehouseID;
		}

		/**
		 * 	Migrate the supplied table and its related tables. 
		 * @param warehouseID
		 * @param effectiveDate
		 * @param cost
		 * 
		 * @throws Exception 
		 */
		private void migrateWarehouseWeeklyStorage (long warehouseID, LightDateField effectiveDate, float cost) throws Exception
		{
			// Keeps at most one row per warehouse and effective date: it updates that row if it
			// exists and inserts one otherwise. CostPer is always written as 1.
			try
			{
				boolean exists = false;
				int ID = 0;
				
				// The date in the lookup comes from the shared field that migrateData loaded just
				// before this call.
				String query = " select ID" +
							   " from   tblWarehouseWeeklyStorage" +
							   " where  WarehouseID = " + warehouseID +
							   " and    EffectiveDate = " + effectiveDate.getDBQueryDate();
				        
				ResultSet resultSet = Params.db_statement.executeQuery (query);
			       
				if (resultSet.next())
				{
					ID = resultSet.getInt (1);
					exists = true;
				}
				
				resultSet.close();
			       
				if (exists)
				{
					String saveStatement = " update tblWarehouseWeeklyStorage" +
										   " set    EffectiveDate = " + effectiveDate.getDBDate() + 
										   ",        Cost = " + cost +
										   ",        CostPer = " + 1 +
										   " where  WarehouseID = " + warehouseID +
										   " and    ID = " + ID;
					
					Params.db_statement.executeUpdate (saveStatement);
				}
				else
				{
					// Get the new ID and create the new record

					ID = getWarehouseWeeklyStorageID (warehouseID);
					        		
					// The new ID continues this warehouse's own sequence from
					// getWarehouseWeeklyStorageID, counted separately for each warehouse.
					String saveStatement = " insert into tblWarehouseWeeklyStorage" +
										   "   (WarehouseID," +
										   "    ID," + 
										   "    EffectiveDate," +
										   "    Cost," +
										   "    CostPer)" +
										   " values (" + warehouseID + "," + 
										   ID + "," +
										   effectiveDate.getDBDate() + "," +
										   cost + "," +
										   1 + ")";
					
					Params.db_statement.executeUpdate (saveStatement);
				}
		    }
			catch (SQLException ex)
			{
			    try
			    {
			        Params.db.rollback();
			    }
	            catch (SQLException ex2) {}

	            throw new Exception (ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}
			catch (Exception ex)
			{
			    try
			    {
			        Params.db.rollback();
			    }
	            catch (SQLException ex2) {}
	            
	            throw ex;
			}
		}
		
		/**
		 *  Find out the next ID to use in the table.
		 *  
	     * @param warehouseID
		 * @return         the highest ID in the table plus one.
		 * 
		 * @throws Exception
		*/
		private int getWarehouseRHDID (long warehouseID) throws Exception
		{
			// MAX over no rows yields SQL NULL, which getInt reads as 0, so a warehouse's first
			// row gets ID 1. With existing IDs 1 and 4, the next ID is 5.
			int ID = 0;
			
		   	String query = " select MAX(ID)" +
		   				   " from   tblWarehouseRHD" +
		   				   " where  WarehouseID = " + warehouseID;
			
			try
			{
				ResultSet resultSet = Params.db_statement.executeQuery (query);
				
				// An aggregate query always returns one row, so this branch runs and the empty
				// case is handled by the SQL NULL reading as 0.
				if (resultSet.next())
					ID = resultSet.getInt (1);
				
				resultSet.close();
			}
			catch (SQLException ex)
			{
				throw new Exception (ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}
			
			// The increment happens outside the try block, so even an absent result gives 1.
			ID++;

			return ID;
		}
		
		/**
		 *  Find out the next ID to use in the table.
		 *  
	     * @param warehouseID
		 * @return         the highest ID in the table plus one.
		 * 
		 * @throws Exception
		*/
		private int getWarehouseWeeklyStorageID (long warehouseID) throws Exception
		{
			// Same rule as getWarehouseRHDID, applied to tblWarehouseWeeklyStorage: no rows give
			// 1, and otherwise the highest ID for the warehouse plus one.
			int ID = 0;
			
		   	String query = " select MAX(ID)" +
		   				   " from   tblWarehouseWeeklyStorage" +
		   				   " where  WarehouseID = " + warehouseID;
			
			try
			{
				ResultSet resultSet = Params.db_statement.executeQuery (query);
				
				if (resultSet.next())
					ID = resultSet.getInt (1);
				
				resultSet.close();
			}
			catch (SQLException ex)
			{
				throw new Exception (ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}
			
			ID++;

			return ID;
		}

		 /**
		 * 	Migrate the supplied table and its related tables. 
		 * @param warehouseID 
		 * @param oldAddressID 
		 * @param addressType 
		 * @param mandatory 
		 * 
		 * @throws Exception 
		 */
		private void migrateWarehouseAddress (long warehouseID, long oldAddressID, String addressType, boolean mandatory, String line1, String line2,
				 							  String line3, String town, String county, String postcode, String country, String telephone,
				 							  String fax, String emailAddress) throws Exception
		{
			// Becomes the new tblAddress ID. It is linked to the warehouse either on the
			// tblWarehouse row or through tblWarehouseAddress.
			long addressID = 0;
			
	        // The same quoting rule as in migrateWarehouse: trimmed, formatted and wrapped in
	        // quotes, with null left to become NULL in the SQL.
	        if (line1 != null)
	        	line1 = "'" + StringManager.SQLStringFormat (line1.trim()) + "'";
	        
	        if (line2 != null)
	        	line2 = "'" + StringManager.SQLStringFormat (line2.trim()) + "'";
	        	
	        if (line3 != null)
	        	line3 = "'" + StringManager.SQLStringFormat (line3.trim()) + "'";
	        	
	        if (town != null)
	        	town = "'" + StringManager.SQLStringFormat (town.trim()) + "'";
	        	
	        if (county != null)
	        	county = "'" + StringManager.SQLStringFormat (county.trim()) + "'";
	        	
	        if (postcode != null)
	        	postcode = "'" + StringManager.SQLStringFormat (postcode.trim()) + "'";
	        
	        if (country != null)
	        	country = "'" + StringManager.SQLStringFormat (country.trim()) + "'";
	        
	        if (telephone != null)
	        	telephone = "'" + StringManager.SQLStringFormat (telephone.trim()) + "'";
	        
	        if (fax != null)
	        	fax = "'" + StringManager.SQLStringFormat (fax.trim()) + "'";
	        
	        if (emailAddress != null)
	        	emailAddress = "'" + StringManager.SQLStringFormat (emailAddress.trim()) + "'";
	        
	        // Migrate data
	        
	        int addressTypeID = migrateAddressType (addressType);
	        
			String saveStatement = "";
			
			boolean exists = false;
					
		try
		{
			// Matches addresses copied earlier through OldID, so the same old address is updated
			// in place on a repeated run.
			String query = " select ID" +
						   " from   tblAddress" +
						   " where  OldID = " + oldAddressID;
			        
			ResultSet resultSet = Params.db_statement.executeQuery (query);
			       
			if (resultSet.next())
			{
				addressID = resultSet.getLong (1);
				exists = true;
			}
			
			resultSet.close();
			
			if (exists)
			{
				// Only the postal lines are kept in tblAddress. Telephone, fax and e-mail are
				// written with the warehouse link below.
				saveStatement = " update tblAddress" +
								" set    Line1 = " + line1 +
								",        Line2 = " + line2 +
								",        Line3 = " + line3 +
								",        Town = " + town +
								",        County = " + county +
								",        Postcode = " + postcode + 
								",        Country = " + country +
								" where  ID = " + addressID;
				
				Params.db_statement.executeUpdate (saveStatement);
			}
			else
			{
				// Get the new ID and create the new record

		        addressID = IDGenerator.getID ("tblAddress", "ID");
			        		
				// The address row itself has no owner column. Its tie to the warehouse comes only
				// from the link written next.
				saveStatement = " insert into tblAddress" +
								"   (ID," +
							    "    OldID," + 
								"    Line1," +
								"    Line2," +
								"    Line3," +
								"    Town," +
								"    County," +
								"    Postcode," +
								"    Country)" +
								" values (" + addressID + "," + 
								oldAddressID + "," +
								line1 + "," +
								line2 + "," +
								line3 + "," +
								town + "," +
								county + "," +
								postcode + "," +
								country + ")";
				
				Params.db_statement.executeUpdate (saveStatement);
			}
				
		    // If this is the mandatory warehouse address, store it in the warehouse table. Otherwise, store it in the warehouse address table
		    
		    if (mandatory)
		    {
				// The mandatory address is stored directly on the warehouse row. If a warehouse
				// had more than one mandatory address, the last one processed would be the one
				// kept.
				saveStatement = " update tblWarehouse" +
								" set    AddressTypeID = " + addressTypeID +
								",\t     AddressID = " + addressID +
								",\t     Telephone = " + telephone +
								",\t     Fax = " + fax +
								",\t     EmailAddress = " + emailAddress +
								" where  ID = " + warehouseID;
					
				Params.db_statement.executeUpdate (saveStatement);
		    }
		    else
		    {
				exists = false;
				
				// Selecting the constant 0 only tests whether the link exists. The pair
				// WarehouseID, AddressID is the key for both the update and the insert.
				query = " select 0" +
						" from   tblWarehouseAddress" +
						" where  WarehouseID = " + warehouseID +
						" and    AddressID = " + addressID;
				        
				resultSet = Params.db_statement.executeQuery (query);
				       
				if (resultSet.next())
					exists = true;
				
				resultSet.close();
				
				if (exists)
				{
					// An existing link gets the current type and contact details, so a repeated
					// run refreshes them.
					saveStatement = " update tblWarehouseAddress" +
									" set    AddressTypeID = " + addressTypeID +
									",        Telephone = " + telephone +
									",        Fax = " + fax +
									",        EmailAddress = " + emailAddress +
									" where\t WarehouseID = " + warehouseID +
									" and    AddressID = " + addressID;
					
					Params.db_statement.executeUpdate (saveStatement);
				}
				else
				{
					saveStatement = " insert into tblWarehouseAddress" +
									"   (WarehouseID," +
									"    AddressID," +
									"    AddressTypeID," +
									"    Telephone," +
									"    Fax," +
									"    EmailAddress)" +
									" values (" + warehouseID + "," +
									addressID + "," +
									addressTypeID + "," +
									telephone + "," +
									fax + "," + 
									emailAddress + ")";
					
					Params.db_statement.executeUpdate (saveStatement);
				}
		    }
	    }
		catch (SQLException ex)
		{
		    // Rolls back and rethrows in the format used throughout. The call chain above adds
		    // further rollbacks of its own.
		    try
		    {
		        Params.db.rollback();
		    }
            catch (SQLException ex2) {}

            throw new Exception (ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}
		catch (Exception ex)
		{
		    try
		    {
		        Params.db.rollback();
		    }
            catch (SQLException ex2) {}
            
            throw ex;
		}
	}

		/**
		 * Migrate data in the tblContact and tblWarehouseContact tables.
		 * 
		 * @param warehouseID
		 * @param oldContactID 
		 * @param salutation 
		 * @param forenames 
		 * @param surname 
		 * @param telephone 
		 * @param fax 
		 * @param mobile 
		 * @param emailAddress 
		 * @param contactPosition 
		 * 
		 * @return the new contact ID.
		 * 
		 * @throws Exception 
		 */
		private long migrateWarehouseContact (long warehouseID, long oldContactID, String salutation, String forenames, String surname,
											  String telephone, String fax, String mobile, String emailAddress, String contactPosition) throws Exception
		{
			// Becomes the existing contact's ID when OldID matches, or a new ID otherwise. It is
			// returned so the history rows can be keyed on it.
			long contactID = 0;
				
	        if (salutation != null)
	        	salutation = "'" + StringManager.SQLStringFormat (salutation.trim()) + "'";
	        
	        if (forenames != null)
	        	forenames = "'" + StringManager.SQLStringFormat (forenames.trim()) + "'";
	        	
	        if (surname != null)
	        	surname = "'" + StringManager.SQLStringFormat (surname.trim()) + "'";
	        	
	        if (telephone != null)
	        	telephone = "'" + StringManager.SQLStringFormat (telephone.trim()) + "'";
	        	
	        if (fax != null)
	        	fax = "'" + StringManager.SQLStringFormat (fax.trim()) + "'";
	        
	        if (mobile != null)
	        	mobile = "'" + StringManager.SQLStringFormat (mobile.trim()) + "'";
	        
	        if (emailAddress != null)
	        	emailAddress = "'" + StringManager.SQLStringFormat (emailAddress.trim()) + "'";
	        
	        // Migrate data
	        
	        int contactPositionID = migrateContactPosition (contactPosition);
	        
			String saveStatement = "";
			
			boolean exists = false;
					
		try
		{
			// Matches contacts copied earlier through OldID, the same idempotent pattern used for
			// warehouses and addresses.
			String query = " select ID" +
						   " from   tblContact" +
						   " where  OldID = " + oldContactID;
			        
			ResultSet resultSet = Params.db_statement.executeQuery (query);
			       
			if (resultSet.next())
			{
				contactID = resultSet.getLong (1);
				exists = true;
			}
			
			resultSet.close();
			
			if (exists)
			{
				// ParentID and ParentType are written only on insert, so an existing contact keeps
				// the parent it was first given.
				saveStatement = " update tblContact" +
								" set    Salutation = " + salutation +
								",        Forenames = " + forenames +
								",        Surname = " + surname +
								",        Telephone = " + telephone +
								",        Fax = " + fax +
								",        Mobile = " + mobile + 
								",        EmailAddress = " + emailAddress + 
								" where  ID = " + contactID;
				
				Params.db_statement.executeUpdate (saveStatement);
			}
			else
			{
				// Get the new ID and create the new record

		        contactID = IDGenerator.getID ("tblContact", "ID");
			        		
				// ParentType is written as 3, the same value the source query in migrateData
				// filtered on.
				saveStatement = " insert into tblContact" +
								"   (ID," +
							    "    OldID," + 
								"    ParentID," +
								"    ParentType," +
								"    Salutation," +
								"    Forenames," +
								"    Surname," +
								"     Telephone," +
								"    Fax," +
								"    Mobile," +
								"    EmailAddress)" +
								" values (" + contactID + "," + 
								oldContactID + "," +
								warehouseID + "," +
								3 + "," +
								salutation + "," +
								forenames + "," +
								surname + "," +
								telephone + "," +
								fax + "," +
								mobile + "," +
								emailAddress + ")";
				
				Params.db_statement.executeUpdate (saveStatement);
			}
				
			exists = false;
			
			// The warehouse-contact link carries only the position. A new link is inserted, or an
			// existing link's position is refreshed.
			query = " select 0" +
					" from   tblWarehouseContact" +
					" where  WarehouseID = " + warehouseID +
					" and    ContactID = " + contactID;
			        
			resultSet = Params.db_statement.executeQuery (query);
			       
			if (resultSet.next())
				exists = true;
			
			resultSet.close();
			
			if (exists)
			{
				saveStatement = " update tblWarehouseContact" +
								" set    ContactPositionID = " + contactPositionID +
								" where  WarehouseID = " + warehouseID +
								" and    ContactID = " + contactID;
				
				Params.db_statement.executeUpdate (saveStatement);
			}
			else
			{
				saveStatement = " insert into tblWarehouseContact" +
								"   (WarehouseID," +
								"    ContactID," +
								"    ContactPositionID)" +
								" values (" + warehouseID + "," +
								contactID + "," +
								contactPositionID + ")";
				
				Params.db_statement.executeUpdate (saveStatement);
			}
		    }
			catch (SQLException ex)
			{
			    try
			    {
			        Params.db.rollback();
			    }
	            catch (SQLException ex2) {}

	            throw new Exception (ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}
			catch (Exception ex)
			{
			    try
			    {
			        Params.db.rollback();
			    }
	            catch (SQLException ex2) {}
	            
	            throw ex;
			}
			
			return contactID;
		}

		/**
		 * Migrate data in the tblContactHistory table.
		 * @param contactID
		 * @param contactDateTime 
		 * @param type 
		 * @param madeOrReceived 
		 * @param userID 
		 * @param userName 
		 * @param contactNotes 
		 * @param filename 
		 * @param oldEmailID 
		 * @param oldLetterID 
		 * @param oldTaskID 
		 * 
		 * @throws Exception 
		 */
		private void migrateContactHistory (long contactID, LightDateTimeField contactDateTime, int type, int madeOrReceived,
											String userID, String userName, String contactNotes, String filename, long oldEmailID,
											long oldLetterID, long oldTaskID) throws Exception
		{
			// Holds the history row's ID, which is numbered per contact by getContactHistoryID
			// when a new row is needed.
			int contactHistoryID = 0;
				
	        // Must receive the raw user values. migrateUser adds its own quoting, so calling it
	        // after the quoting below would wrap the ID twice.
	        migrateUser (userID, userName);
	        
	        if (userID != null)
	        	userID = "'" + StringManager.SQLStringFormat (userID.trim()) + "'";
	        
	        if (contactNotes != null)
	        	contactNotes = "'" + StringManager.SQLStringFormat (contactNotes.trim()) + "'";
	        	
	        if (filename != null)
	        	filename = "'" + StringManager.SQLStringFormat (filename.trim()) + "'";
	        	
	        // Migrate data
	        
	        long emailID = 0;
	        
	        // The linked e-mail, letter and task are migrated before the history row, so their new
	        // IDs can be stored in it. A zero old ID means no link, and 0 is stored.
	        if (oldEmailID != 0)
	        	emailID = migrateEmail (oldEmailID);
	        
	        long letterID = 0;
	        
	        if (oldLetterID != 0)
	        	letterID = migrateLetter (oldLetterID);
	        
	        long taskID = 0;
	        
	        // Passes the contact along because migrateTask writes it into tblTask.ContactID.
	        if (oldTaskID != 0)
	        	taskID = migrateTask (oldTaskID, contactID);
	        
			String saveStatement = "";
			
			boolean exists = false;
					
		try
		{
			// The source rows carry no old ID, so the match uses contact, time, type and
			// direction. Two source entries equal in all four map to one target row, and the later
			// one overwrites the earlier.
			String query = " select ID" +
						   " from   tblContactHistory" +
						   " where  ContactID = " + contactID +
						   " and    ContactDateTime = " + contactDateTime.getDBQueryDateTime() +
						   " and    ContactType = " + type +
						   " and    MadeOrReceived = " + madeOrReceived;
			        
			ResultSet resultSet = Params.db_statement.executeQuery (query);
			       
			if (resultSet.next())
			{
				contactHistoryID = resultSet.getInt (1);
				exists = true;
			}
			
			resultSet.close();
			
			if (exists)
			{
				saveStatement = " update tblContactHistory" +
								" set    ContactDateTime = " + contactDateTime.getDBDateTime() +
								",        ContactType = " + type +
								",        MadeOrReceived = " + madeOrReceived +
								",        UserID = " + userID +
								",        ContactNotes = " + contactNotes +
								",        Filename = " + filename +
								",        EmailID = " + emailID +
								",        LetterID = " + letterID + 
								",        TaskID = " + taskID + 
								" where  ContactID = " + contactID +
								" and    ID = " + contactHistoryID;
				
				Params.db_statement.executeUpdate (saveStatement);
			}
			else
			{
				// Get the new ID and create the new record

		        contactHistoryID = getContactHistoryID (contactID);
			        		
				// The new row gets the next ID in this contact's own sequence, with the linked IDs
				// resolved above.
				saveStatement = " insert into tblContactHistory" +
								"   (ContactID," +
							    "    ID," + 
								"    ContactDateTime," +
								"    ContactType," +
								"    MadeOrReceived," +
								"    UserID," +
								"    ContactNotes," +
								"    Filename," +
								"    EmailID," +
								"    LetterID," +
								"    TaskID)" +
								" values (" + contactID + "," + 
								contactHistoryID + "," + 
								contactDateTime.getDBDateTime() + "," + 
								type + "," + 
								madeOrReceived + "," + 
								userID + "," + 
								contactNotes + "," + 
								filename + "," + 
								emailID + "," + 
								letterID + "," +
								taskID + ")";
				
				Params.db_statement.executeUpdate (saveStatement);
			}
		}
		catch (SQLException ex)
		{
		    try
		    {
		        Params.db.rollback();
		    }
            catch (SQLException ex2) {}

            throw new Exception (ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}
		catch (Exception ex)
		{
		    try
		    {
		        Params.db.rollback();
		    }
            catch (SQLException ex2) {}
            
            throw ex;
		}
	}

	/**
	 *  Find out the next contact history ID to use for the contact.
	 *  
     * @param contactID
	 * @return         the highest contact history ID for the contact plus one.
	 * 
	 * @throws Exception
	*/
		private int getContactHistoryID (long contactID) throws Exception
		{
			// Works like the other next-ID helpers: MAX over no rows reads as 0, so a contact's
			// first history row gets ID 1.
			int contactHistoryID = 0;
			
		   	String query = " select max(ID)" +
		   				   " from   tblContactHistory" +
		   				   " where  ContactID = " + contactID;
			
			try
			{
				ResultSet resultSet = Params.db_statement.executeQuery (query);
				
				if (resultSet.next())
					contactHistoryID = resultSet.getInt (1);
				
				resultSet.close();
			}
			catch (SQLException ex)
			{
				throw new Exception (ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}
			
			contactHistoryID++;

			return contactHistoryID;
		}
		
		/**
		 * 	Migrate the supplied table and its related tables. 
		 * @param oldEmailID 
		 * 
		 * @throws Exception 
		 */
		private long migrateEmail (long oldEmailID) throws Exception
		{
			// Returns the new tblEmail ID, either the existing one found through OldID or a
			// freshly generated one.
			long emailID = 0;
			
			String fromList = null;
			String toList = null;
			String ccList = null;
			String bccList = null;
			String subject = null;
			
	        LightDateTimeField dateSent = new LightDateTimeField();
	        dateSent.setDisplayFormat (Params.dateTimeFormat, Params.dateDelimiter, Params.timeDelimiter, Params.dateTimeDBFormat);

			String messageContentType = null;
			String messageText = null;
			// This pre-quoted default is used only when the old e-mail row is missing. A found row
			// replaces it, and a NULL there becomes null.
			String attachments = "'F'";
			
			int importanceType = 0;
			
	        // Migrate data
	        
			String saveStatement = "";
			
			boolean exists = false;
					
		try
		{
			// Runs on old_db_statement4, which no outer loop holds open. Unlike the other helpers,
			// the text values read here are not trimmed before quoting.
			String query4 = " select FromList," +
							"        ToList," +
							"        CCList," +
							"        BCCList," +
							"        Subject," +
							"        SentReceivedDate," +
							"        MessageContentType," +
							"        MessageText," +
							"        Attachments," +
							"        Importance" +
							" from   tblEmail" +
							" where  ID = " + oldEmailID;
				        
			ResultSet resultSet4 = Params.old_db_statement4.executeQuery (query4);
				       
			// If the old e-mail row is missing, every field except attachments stays null and the
			// date field keeps its empty state, yet a target row is still written.
			if (resultSet4.next())
			{
				fromList = resultSet4.getString (1);
				toList = resultSet4.getString (2);
				ccList = resultSet4.getString (3);
				bccList = resultSet4.getString (4);
				subject = resultSet4.getString (5);
				dateSent.setDateTime (resultSet4.getTimestamp (6));
				messageContentType = resultSet4.getString (7);
				messageText = resultSet4.getString (8);
				attachments = resultSet4.getString (9);
				importanceType = resultSet4.getInt (10);
				
				if (fromList != null)
					fromList = "'" + StringManager.SQLStringFormat (fromList) + "'";
				
				if (toList != null)
					toList = "'" + StringManager.SQLStringFormat (toList) + "'";
				
				if (ccList != null)
					ccList = "'" + StringManager.SQLStringFormat (ccList) + "'";
				
				if (bccList != null)
					bccList = "'" + StringManager.SQLStringFormat (bccList) + "'";
				
				if (subject != null)
					subject = "'" + StringManager.SQLStringFormat (subject) + "'";
				
				if (messageContentType != null)
					messageContentType = "'" + StringManager.SQLStringFormat (messageContentType) + "'";
				
				if (messageText != null)
					messageText = "'" + StringManager.SQLStringFormat (messageText) + "'";
				
				if (attachments != null)
					attachments = "'" + StringManager.SQLStringFormat (attachments) + "'";
			}
			
			resultSet4.close();
			
			// Looks the e-mail up by OldID, so several history rows pointing at one old e-mail
			// share a single new row.
			String query = " select ID" +
						   " from   tblEmail" +
						   " where  OldID = " + oldEmailID;
			        
			ResultSet resultSet = Params.db_statement.executeQuery (query);
			       
			if (resultSet.next())
			{
				emailID = resultSet.getLong (1);
				exists = true;
			}
			
			resultSet.close();
			
			if (exists)
			{
				saveStatement = " update tblEmail" +
								" set    FromList = " + fromList +
								",        ToList = " + toList +
								",        CCList = " + ccList +
								",        BCCList = " + bccList +
								",        Subject = " + subject +
								",        SentReceivedDate = " + dateSent.getDBDateTime() +
								",        MessageContentType = " + messageContentType +
								",        Attachments = " + attachments +
								",        Importance = " + importanceType +
								",        MessageText = " + messageText + 
								" where  ID = " + emailID;
				
				Params.db_statement.executeUpdate (saveStatement);
			}
			else
			{
				// Get the new ID and create the new record

		        emailID = IDGenerator.getID ("tblEmail", "ID");
			        		
				saveStatement = " insert into tblEmail" +
								"\t(ID," +
								"    OldID," + 
								"\t FromList," +
								"\t ToList," +
								"\t CCList," +
								"\t BCCList," +
								"\t Subject," +
								"\t SentReceivedDate," +
								"\t MessageContentType," +
								"\t Attachments," +
								"\t Importance," +
								"\t MessageText)" +
								" values (" + emailID + "," 
								+ oldEmailID + "," 
								+ fromList + "," 
								+ toList + "," 
								+ ccList + ","
								+ bccList + "," 
								+ subject + ","
								+ dateSent.getDBDateTime() + "," 
								+ messageContentType + "," 
								+ attachments + "," 
								+ importanceType + "," 
								+ messageText + ")";
				
				Params.db_statement.executeUpdate (saveStatement);
			}
				
			// Now migrate tblEmailAttachment
			
			query4 = " select AttachmentID," +
					 "        Filename" +
					 " from   tblEmailAttachment" +
					 " where  EmailID = " + oldEmailID;
				        
			// Reusing old_db_statement4 is possible because resultSet4 from the e-mail query was
			// closed above.
			resultSet4 = Params.old_db_statement4.executeQuery (query4);
				       
			while (resultSet4.next())
			{
				int emailAttachmentID = resultSet4.getInt (1);
				String filename = resultSet4.getString (2);
				
				if (filename != null)
					filename = "'" + StringManager.SQLStringFormat (filename) + "'";
				
				exists = false;
				
				query = " select 0" +
						" from   tblEmailAttachment" +
						" where  EmailID = " + emailID +
						" and    AttachmentID = " + emailAttachmentID;
				        
				resultSet = Params.db_statement.executeQuery (query);
				       
				if (resultSet.next())
					exists = true;
				
				resultSet.close();
				
				// Attachments that are already present are left as they are. Only missing EmailID,
				// AttachmentID pairs are inserted, and they keep the old attachment numbers.
				if (!exists)
				{
					saveStatement = " insert into tblEmailAttachment" +
									"   (EmailID," +
									"    AttachmentID," + 
									"    Filename)" +
									" values (" + emailID + "," +
									emailAttachmentID + "," +
									filename + ")";
					
					Params.db_statement.executeUpdate (saveStatement);
				}
			}
			
			resultSet4.close();
			
	    }
		catch (SQLException ex)
		{
		    try
		    {
		        Params.db.rollback();
		    }
            catch (SQLException ex2) {}

            throw new Exception (ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}
		catch (Exception ex)
		{
		    try
		    {
		        Params.db.rollback();
		    }
            catch (SQLException ex2) {}
            
            throw ex;
		}
		
		return emailID;
	}

	/**
		 * 	Migrate the supplied table and its related tables. 
		 * @param oldLetterID 
		 * 
		 * @throws Exception 
		*/
		private long migrateLetter (long oldLetterID) throws Exception
		{
			// Returns the new tblLetter ID, found through OldID or generated, in the same way as
			// migrateEmail.
			long letterID = 0;
			
			String letterText = null;
			
			// Migrate data
	        
			String saveStatement = "";
			
			boolean exists = false;
					
		try
		{
			String query4 = " select LetterText" +
							" from   tblLetter" +
							" where  ID = " + oldLetterID;
				        
			ResultSet resultSet4 = Params.old_db_statement4.executeQuery (query4);
				       
			// A missing old letter leaves letterText null, so the target row is still written,
			// with NULL text.
			if (resultSet4.next())
			{
				letterText = resultSet4.getString (1);
				
				if (letterText != null)
					letterText = "'" + StringManager.SQLStringFormat (letterText) + "'";
			}
				
			resultSet4.close();
			
			// A lookup through OldID makes several history rows pointing at one letter share a
			// single new row.
			String query = " select ID" +
						   " from   tblLetter" +
						   " where  OldID = " + oldLetterID;
			        
			ResultSet resultSet = Params.db_statement.executeQuery (query);
			       
			if (resultSet.next())
			{
				letterID = resultSet.getLong (1);
				exists = true;
			}
			
			resultSet.close();
			
			if (exists)
			{
				saveStatement = " update tblLetter" +
								" set    LetterText = " + letterText +
					 			" where  ID = " + letterID;
				
				Params.db_statement.executeUpdate (saveStatement);
			}
			else
			{
				// Get the new ID and create the new record

		        letterID = IDGenerator.getID ("tblLetter", "ID");
			        		
				saveStatement = " insert into tblLetter" +
								"\t(ID," +
								"    OldID," + 
								"\t LetterText)" +
					 			" values (" + letterID + "," +
					 			oldLetterID + "," +
								letterText + ")";
				
				Params.db_statement.executeUpdate (saveStatement);
			}
	    }
		catch (SQLException ex)
		{
		    try
		    {
		        Params.db.rollback();
		    }
            catch (SQLException ex2) {}

            throw new Exception (ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}
		catch (Exception ex)
		{
		    try
		    {
		        Params.db.rollback();
		    }
            catch (SQLException ex2) {}
            
            throw ex;
		}
		
		return letterID;
	}

		/**
		 * 	Migrate the supplied table and its related tables. 
		 * @param oldTaskID 
		 * @param contactID 
		 * 
		 * @throws Exception 
		*/
		private long migrateTask (long oldTaskID, long contactID) throws Exception
		{
			// Returns the new tblTask ID. The task is found through OldID or created, and is
			// always tied to the contact passed in.
			long taskID = 0;
			
			int taskType = 0;
			
	        LightDateField taskDate = new LightDateField ();
	        LightDateTimeField taskTime = new LightDateTimeField ();

	        int taskDuration = 0;
	        
	        String userID = null;
	        String userName = null;
	        // The flag defaults are unquoted here and quoted below, so a missing old task is
	        // written with 'F' flags.
	        String reminder = "F";
	        
	        int reminderValue = 0;
	        
	        LightDateTimeField reminderDateTime = new LightDateTimeField ();
	        
	        String reminderDismissed = "F";
	        
	        String closed = "F";

	        String taskNotes = null;
	        String postTaskNotes = null;
	        
	        // Each field needs its display and database formats before setDate or setDateTime is
	        // called on it and before its getDB methods build SQL.
	        taskDate.setDisplayFormat (Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
	        taskTime.setDisplayFormat (Params.dateTimeFormat, Params.dateDelimiter, Params.timeDelimiter, Params.dateTimeDBFormat);
	        reminderDateTime.setDisplayFormat (Params.dateTimeFormat, Params.dateDelimiter, Params.timeDelimiter, Params.dateTimeDBFormat);
			
	        // Migrate data
	        
			String saveStatement = "";
			
			boolean exists = false;
					
		try
		{
			String query4 = " select tblTask.TaskType," +
							"\t tblTask.TaskDate," +
							"\t tblTask.TaskTime," +
							"\t tblTask.TaskDuration," +
							"\t tblTask.UserID," +
							"\t tblUser.UserName," +
							"\t tblTask.Reminder," +
							"\t tblTask.ReminderValue," +
							"\t tblTask.ReminderDateTime," +
							"\t tblTask.ReminderDismissed," +
							"\t tblTask.Closed," +
							"\t tblTask.Notes," +
							"\t tblTask.PostTaskNotes" +
							" from   tblTask left join tblUser on" +
							"     tblUser.UserID = tblTask.UserID" +
							" where  ID = " + oldTaskID;
			        
			// Safe on old_db_statement4 because migrateEmail and migrateLetter close their results
			// on that statement before they return.
			ResultSet resultSet4 = Params.old_db_statement4.executeQuery (query4);
			       
			if (resultSet4.next())
			{
				taskType = resultSet4.getInt (1);
				taskDate.setDate (resultSet4.getDate (2));
				taskTime.setDateTime (resultSet4.getTimestamp (3));
				taskDuration = resultSet4.getInt (4);
				userID = resultSet4.getString (5);
				userName = resultSet4.getString (6);
				reminder = resultSet4.getString (7);
				reminderValue = resultSet4.getInt (8);
				reminderDateTime.setDateTime (resultSet4.getTimestamp (9));
				reminderDismissed = resultSet4.getString (10);
				closed = resultSet4.getString (11);
				taskNotes = resultSet4.getString (12);
				postTaskNotes = resultSet4.getString (13);
			}
				
			resultSet4.close();
			
			// Called with the raw values before the quoting below, because migrateUser adds quotes
			// of its own.
			migrateUser (userID, userName);
			
	        if (userID != null)
	        	userID = "'" + StringManager.SQLStringFormat (userID) + "'";
	        
	        if (reminder != null)
	        	reminder = "'" + StringManager.SQLStringFormat (reminder) + "'";
	        	
	        if (reminderDismissed != null)
	        	reminderDismissed = "'" + StringManager.SQLStringFormat (reminderDismissed) + "'";
	        	
	        if (closed != null)
	        	closed = "'" + StringManager.SQLStringFormat (closed) + "'";
	        
	        if (taskNotes != null)
	        	taskNotes = "'" + StringManager.SQLStringFormat (taskNotes) + "'";
	        
	        if (postTaskNotes != null)
	        	postTaskNotes = "'" + StringManager.SQLStringFormat (postTaskNotes) + "'";
	        
			// A task shared by several history rows is found through OldID and updated instead of
			// copied again.
			String query = " select ID" +
						   " from   tblTask" +
						   " where  OldID = " + oldTaskID;
			        
			ResultSet resultSet = Params.db_statement.executeQuery (query);
			       
			if (resultSet.next())
			{
				taskID = resultSet.getLong (1);
				exists = true;
			}
			
			resultSet.close();
			
			if (exists)
			{
				// ContactID is rewritten on every pass, so a task reached from several contacts
				// ends up linked to the last one processed.
				saveStatement = " update tblTask" +
							    " set    ContactID = " + contactID +
							    ",        TaskType = " + taskType +
							    ",        TaskDate = " + taskDate.getDBDate() +
							    ",        TaskTime = " + taskTime.getDBDateTime() +
							    ",        TaskDuration = " + taskDuration +
							    ",        UserID = " + userID +
							    ",        Reminder = " + reminder +
							    ",        ReminderValue = " + reminderValue +
							    ",        ReminderDateTime = " + reminderDateTime.getDBDateTime() +
							    ",        ReminderDismissed = " + reminderDismissed +
							    ",        Closed = " + closed +
							    ",        Notes = " + taskNotes +
							    ",        PostTaskNotes = " + postTaskNotes +
							    " where  ID = " + taskID;
				
				Params.db_statement.executeUpdate (saveStatement);
			}
			else
			{
				// Get the new ID and create the new record

		        taskID = IDGenerator.getID ("tblTask", "ID");
			        		
				saveStatement = " insert into tblTask" +
								"   (ID," +
							    "    OldID," + 
								"    ContactID," +
								"    TaskType," +
							    "    TaskDate," +
							    "    TaskTime," +
							    "    TaskDuration," +
							    "    UserID," +
							    "    Reminder," +
							    "    ReminderValue," +
							    "    ReminderDateTime," +
							    "    ReminderDismissed," +
							    "    Closed," +
							    "    Notes," +
							    "    PostTaskNotes)" +
								" values (" + taskID + "," + 
								oldTaskID + "," + 
								contactID + "," +
								taskType + "," +
								taskDate.getDBDate() + "," + 
								taskTime.getDBDateTime() + "," + 
								taskDuration + "," +
								userID + "," + 
								reminder + "," + 
								reminderValue + "," +
								reminderDateTime.getDBDateTime() + "," + 
								reminderDismissed + "," + 
								closed + "," + 
								taskNotes + "," + 
								postTaskNotes + ")";
				
				Params.db_statement.executeUpdate (saveStatement);
			}
		}
	    catch (SQLException ex)
	    {
	        try
	        {
	            Params.db.rollback();
	        }
	        catch (SQLException ex2) {}
	        
	        throw new Exception (ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
	    }
	    catch (Exception ex)
	    {
	        try
	        {
	            Params.db.rollback();
	        }
	        catch (SQLException ex2) {}
	        
	        throw ex;
	    }
	    
	    return taskID;
	}

		/**
		 * Migrate data in the tblAddressType table.
		 * 
		 * @param addressType 
		 * 
	     * @return addressTypeID
	     * 
		 * @throws Exception 
		 */
		private int migrateAddressType (String addressType) throws Exception
		{
			// Returns 0 without touching the database when the type is null or empty.
			int addressTypeID = 0;
			
			// The emptiness test runs before trimming. A non-empty type is trimmed, quoted,
			// matched by Name and inserted once, so equal names share one ID.
			if ((addressType != null) && !addressType.equals (""))
			{
		        addressType = "'" + StringManager.SQLStringFormat (addressType.trim()) + "'";
		       
		        boolean exists = false;

		        String query = " select ID" +
			                   " from   tblAddressType" +
		 		               " where  Name = " + addressType;

			    try
			    {
				    ResultSet resultSet = Params.db_statement.executeQuery (query);

					if (resultSet.next())
					{
						addressTypeID = resultSet.getInt (1);
						exists = true;
					}

					resultSet.close();

					if (!exists)
					{
				        // The generated ID is cast to int to match the int type that callers store
				        // in AddressTypeID.
				        addressTypeID = (int) IDGenerator.getID ("tblAddressType", "ID");
						
					    String saveStatement = " insert into tblAddressType" +
							                   "   (ID," +
				                               "    Name)" +
							                   " values (" + addressTypeID + "," +
							                   addressType + ")";

					    Params.db_statement.executeUpdate (saveStatement);
					}
				}
	            catch (SQLException ex)
	            {
	            	try
	            	{
	            		Params.db.rollback();
	            	}
	            	catch (SQLException ex2) {}

	            	throw new Exception (ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
	            }
	            catch (Exception ex)
	            {
	            	try
	            	{
	            		Params.db.rollback();
	            	}
	            	catch (SQLException ex2) {}

	            	throw ex;
	            }
			}
			
			return addressTypeID;
		}

		/**
		 * Migrate data in the tblContactPosition table.
		 * 
		 * @param contactPosition 
		 * 
	     * @return contactPositionID
	     * 
		 * @throws Exception 
		 */
		private int migrateContactPosition (String contactPosition) throws Exception
		{
			// Returns 0 for a null or empty position, which then goes into the warehouse-contact
			// link.
			int contactPositionID = 0;
			
			// Otherwise it follows the same pattern as migrateAddressType: a quoted Name lookup,
			// then a single insert with an ID from IDGenerator.
			if ((contactPosition != null) && !contactPosition.equals (""))
			{
		        contactPosition = "'" + StringManager.SQLStringFormat (contactPosition.trim()) + "'";
		       
		        boolean exists = false;

		        String query = " select ID" +
			                   " from   tblContactPosition" +
		 		               " where  Name = " + contactPosition;

			    try
			    {
				    ResultSet resultSet = Params.db_statement.executeQuery (query);

					if (resultSet.next())
					{
						contactPositionID = resultSet.getInt (1);
						exists = true;
					}

					resultSet.close();

					if (!exists)
					{
				        contactPositionID = (int) IDGenerator.getID ("tblContactPosition", "ID");
						
					    String saveStatement = " insert into tblContactPosition" +
							                   "   (ID," +
				                               "    Name)" +
							                   " values (" + contactPositionID + "," +
							                   contactPosition + ")";

					    Params.db_statement.executeUpdate (saveStatement);
					}
				}
	            catch (SQLException ex)
	            {
	            	try
	            	{
	            		Params.db.rollback();
	            	}
	            	catch (SQLException ex2) {}

	            	throw new Exception (ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
	            }
	            catch (Exception ex)
	            {
	            	try
	            	{
	            		Params.db.rollback();
	            	}
	            	catch (SQLException ex2) {}

	            	throw ex;
	            }
			}
			
			return contactPositionID;
		}

		/**
		 * Migrate data in the tblUser table.
		 * 
		 * @param userID 
		 * @param userName 
		 * 
		 * @throws Exception 
		 */
		private void migrateUser (String userID, String userName) throws Exception
		{
			// Does nothing when the user ID is null or empty. Otherwise the user is inserted once,
			// keyed on UserID.
			if ((userID != null) && !userID.equals (""))
			{
		        userID = "'" + StringManager.SQLStringFormat (userID.trim()) + "'";
		        
		        if (userName != null)
		        	userName = "'" + StringManager.SQLStringFormat (userName.trim()) + "'";
		       
		        boolean exists = false;

		        // Selecting the constant 0 only tests whether the user exists. An existing user
		        // keeps its stored name even if the old name differs.
		        String query = " select 0" +
			                   " from   tblUser" +
		 		               " where  UserID = " + userID;

			    try
			    {
				    ResultSet resultSet = Params.db_statement.executeQuery (query);

					if (resultSet.next())
						exists = true;

					resultSet.close();

					if (!exists)
					{
					    // A null userName is spliced in as null, so a user found only in history
					    // or task rows gets a NULL name.
					    String saveStatement = " insert into tblUser" +
							                   "   (UserID," +
				                               "    UserName)" +
							                   " values (" + userID + "," +
							                   userName + ")";

					    Params.db_statement.executeUpdate (saveStatement);
					}
				}
	            catch (SQLException ex)
	            {
	            	try
	            	{
	            		Params.db.rollback();
	            	}
	            	catch (SQLException ex2) {}

	            	throw new Exception (ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
	            }
	            catch (Exception ex)
	            {
	            	try
	            	{
	            		Params.db.rollback();
	            	}
	            	catch (SQLException ex2) {}

	            	throw ex;
	            }
			}
		}
	}




}
