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

public class MigrateSuppliers {

	//MigrateSuppliers class variables
	private int numberOfRecords = 0;
	private int recordCount = 0;
	private int commitCount = 0;
	private int commitRate = 100;

	//Dialog box variables
	private EscapeDialog dialog;
	private JProgressBar progressBar;
	private JLabel progressLabel;
	private JButton start = new JButton("Start");
	private JButton cancel = new JButton("Cancel");

	//Thread class variables
	private MigrateDataThread migrateDataThread = null;

	/**
	 * Class constructor method.
	 */
	public MigrateSuppliers() {
		// The dialog is modal, so setVisible at the end of createDialog blocks this constructor
		// until the dialog is closed.
		createDialog();
	}

	/**
	 * Create the dialog box for the migration screen.
	 */
	private void createDialog() {

		//Set up the dialog window.
		dialog = new EscapeDialog(Params.frame, "Migrate Suppliers", true);

		//Window listener that cancels any running migration when the dialog is closed.
		dialog.addWindowListener(new WindowAdapter() {
			public void windowOpened(WindowEvent e) {
			}
			// Both closing and closed cancel the thread. Closing covers the user shutting the
			// window, and closed covers dispose().
			public void windowClosing(WindowEvent e) {
				if(migrateDataThread != null)
					migrateDataThread.cancel();
			}
			public void windowClosed(WindowEvent e) {
				if(migrateDataThread != null)
					migrateDataThread.cancel();
			}	
		});

		//Progress bar that indicates to the user how far the migration has progressed.
		progressBar = new JProgressBar(JProgressBar.HORIZONTAL,0,100);
		progressBar.setPreferredSize(new Dimension(450, 25));
		progressBar.setStringPainted(true);

		//Label below the progress bar that indicates how many suppliers have been processed.
		progressLabel = new JLabel(" ");
		progressLabel.setFont(progressLabel.getFont().deriveFont(Font.PLAIN));
		progressLabel.setForeground(Color.black); 

		//Start button. Starts the migration of data from the old to the new database.
		start.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				try {
					// The buttons are switched before the thread starts. If starting fails, the
					// catch below switches them back and reports the message.
					start.setEnabled(false);
					cancel.setEnabled(true);
					startExport();
				}
				catch(Exception ex) {
					start.setEnabled(true);
					cancel.setEnabled(false);
					JOptionPane.showMessageDialog(dialog, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
				}
			}
		});

		//Cancel button. Stops the current migration process that is running.
		cancel.setMnemonic('S');
		cancel.setEnabled(false);
		cancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				// migrateDataThread is set only when Start is pressed. This button is enabled only
				// from then on.
				migrateDataThread.cancel();
			}
		});

		//Panel for the progress bar
		JPanel progressPanel = new JPanel();
		progressPanel.setLayout(new FlowLayout(FlowLayout.LEFT,5,5));
		progressPanel.add(progressBar);

		//Panel for the progress label
		JPanel labelPanel = new JPanel();
		labelPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
		labelPanel.add(progressLabel);

		//Box for the progress bar and the progress label
		Box detailBox = Box.createVerticalBox();
		Box progressBox = Box.createHorizontalBox();
		Box labelBox = Box.createHorizontalBox();
		progressBox.add(progressPanel);
		labelBox.add(labelPanel);
		detailBox.add(Box.createVerticalStrut(10));
		detailBox.add(progressBox);
		detailBox.add(Box.createVerticalStrut(10));
		detailBox.add(labelBox);
		detailBox.setBorder(new EmptyBorder(5, 5, 0, 5));

		//Panel for the control buttons
		JPanel controlPanel = new JPanel();
		controlPanel.setLayout(new GridLayout(2, 0, 0, 5));
		controlPanel.add(start);
		controlPanel.add(cancel);
		controlPanel.setBorder(new EmptyBorder(20, 0, 5, 5));

		//Add the panels to the dialog and display the dialog
		dialog.getContentPane().add(detailBox, BorderLayout.CENTER);
		dialog.getContentPane().add(controlPanel, BorderLayout.EAST);
		dialog.pack();
		//Centre the dialog on the screen, limiting the size used to the screen size
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension dialogSize = dialog.getSize();
		// Only the dialog's position is computed from these values. An oversized height is halved
		// to centre it, and the dialog itself is not resized.
		if(dialogSize.height > screenSize.height)
			dialogSize.height = screenSize.height/2;
		if(dialogSize.width > screenSize.width)
			dialogSize.width = screenSize.width;
		dialog.setLocation((screenSize.width-dialogSize.width)/2, (screenSize.height-dialogSize.height)/2);
		dialog.setVisible(true);
	}

	/**
	 * Start the data migration. Spawns a new thread to actually do the work. The thread is the start method of the MigrateDataThread object.
	 */
	private void startExport()
	throws Exception {

		//Start the thread
		migrateDataThread = new MigrateDataThread();
		migrateDataThread.start();
	}      

	/**
	 * Update the progress bar according to how far the migration thread has progressed.
	 */
	private void setProgress() {

		//Set the progress bar percentage
		Double progressPct = new Double(Math.round((double)recordCount / (double)numberOfRecords*100));
		int progress = progressPct.intValue();
		progressBar.setValue(progress);
		progressBar.setString(progress + "%");

		//Set the progress label
		NumberFormat numberFormat = NumberFormat.getInstance();
		// For example: "    1,234 records exported [out of 5,000]", grouped by the default locale.
		progressLabel.setText("    " + numberFormat.format(recordCount) + " records exported [out of " +
				numberFormat.format(numberOfRecords) + "]");
	}

	/**
	 * Called when the migration has completed successfully.
	 */
	private void exportComplete() {
	}

	/**
	 * This is called whenever an exception occurs in the MigrateDataThread.
	 * It displays an error message to the user detailing what the problem was.
	 */
	public void threadException(final String exceptionMessage, final String exceptionTitle) {
		//Called from the migration thread, so show the message on the event dispatch thread.
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				JOptionPane.showMessageDialog(Params.frame, exceptionMessage, exceptionTitle, JOptionPane.ERROR_MESSAGE);
			}
		});
	}

	/**
	 * The MigrateDataThread class sits separate to the MigrateSuppliers
	 * class to prevent the dialog from being held up while this data
	 * migration is being run.
	 *
	 * All of the suppliers from the old database are selected. For each
	 * supplier, each of the supplier's addresses and contacts are then
	 * selected. For each contact, if any contact history details have
	 * been entered, then these are selected too along with any
	 * associated emails, letters and tasks. Each supplier is migrated
	 * before its addresses and contacts, and emails, letters and tasks
	 * are migrated before the contact history entry that refers to them,
	 * so that the new IDs can be used in the link tables
	 * (e.g., supplierContact, contactHistory, and so on)
	 *
	 * The actual migration of the data is performed in this thread.
	 */
	class MigrateDataThread extends Thread {

		/**
		 * Cleared by cancel() from another thread and read only at the check after each supplier.
		 */
		private boolean keepRunning = true;

		public void run() {

			//Perform the database migration. 
			try {
				init();
				migrateData();
				// Closing the dialog fires windowClosed, which calls cancel() on this finished
				// thread. That only sets the flag, so it has no further effect.
				dialog.dispose();
			}

			//Thread exceptions. These are passed back to the calling class to
			//display error information to the user.
			catch(Exception e) {
				// The Start button stays disabled after an error, so the migration can only be run
				// again by reopening the dialog.
				cancel.setEnabled(false);
				threadException(e.getMessage(), "Error");
			}
		}

		public void cancel() {
			keepRunning = false;
		}

		private void init()
		throws Exception {

			//SQL statement to count the total number of suppliers. This will
			//be used for the progress bar display.
			String countQuery = " select count(*)" + 
			" from   tblSupplier";

			//Perform the SQL statement.
			try {
				// Counted once before the main query. The progress display depends on this total
				// still matching the number of rows read afterwards.
				ResultSet resultSet = Params.old_db_statement.executeQuery(countQuery);
				if(resultSet.next())
					numberOfRecords = resultSet.getInt(1);
				resultSet.close();
			}
			catch(SQLException ex) {
				// For example: "Table not found [42S02] Database error code:0". The same message
				// form is used throughout the class.
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}

			// Stopping here keeps setProgress from dividing by zero, and an empty source table is
			// reported to the user as an error.
			if(numberOfRecords == 0)
				throw new Exception("No matching records found");
		}

		private void migrateData() 
		throws Exception {

			//Light utility fields for migrating dates and times
			LightDateTimeField contactDateTime = new LightDateTimeField();
			contactDateTime.setDisplayFormat(Params.dateTimeFormat, Params.dateDelimiter, Params.timeDelimiter, Params.dateTimeDBFormat);

			//SQL statement to retrieve the suppliers from the old database
			String query = " select ID," +
			"        SupplierType," +
			"        Name," +
			"        Currency," +
			"        EmailPurchaseOrderTo," +
			"        EmailPurchaseOrderCC," +
			"        EmailedPurchaseOrderDirectory" +
			" from   tblSupplier";

			//Perform the SQL statement and retrieve the data
			try {
				// Each nesting level reads through its own statement: suppliers here, addresses
				// and contacts on old_db_statement2, contact history on old_db_statement3, and
				// emails, letters and tasks on old_db_statement4. Under JDBC, running a new query
				// on a statement closes that statement's open ResultSet, so sharing a statement
				// between levels would end the outer loop early.
				ResultSet resultSet = Params.old_db_statement.executeQuery(query);
				while(resultSet.next()) {

					//Retrieve the supplier data
					long oldSupplierID = resultSet.getLong(1);
					int supplierType = resultSet.getInt(2);
					String supplierName = resultSet.getString(3);
					String currency = resultSet.getString(4);
					String emailPurchaseOrderTo = resultSet.getString(5);
					String emailPurchaseOrderCC = resultSet.getString(6);
					String emailedPurchaseOrderDirectory = resultSet.getString(7);

					//Migrate the supplier
					long supplierID = migrateSupplier(oldSupplierID, supplierType, supplierName, currency, emailPurchaseOrderTo, emailPurchaseOrderCC, emailedPurchaseOrderDirectory);

					//SQL statement to get all of this supplier's addresses (parent type 1 is a supplier)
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
					" where  tblAddress.ParentID = " + oldSupplierID +
					" and    tblAddress.ParentType = " + 1 +
					" order by tblAddressType.MandatoryAddress desc";

					//Perform the SQL statement and retrieve the data
					ResultSet resultSet2 = Params.old_db_statement2.executeQuery(query);
					while(resultSet2.next()) {

						//Get this supplier's address
						String addressType = resultSet2.getString(1);
						String mandatoryStr = resultSet2.getString(2);
						long oldAddressID = resultSet2.getLong(3);
						String line1 = resultSet2.getString(4);
						String line2 = resultSet2.getString(5);
						String line3 = resultSet2.getString(6);
						String town = resultSet2.getString(7);
						String county = resultSet2.getString(8);
						String postcode = resultSet2.getString(9);
						String country = resultSet2.getString(10);
						String telephone = resultSet2.getString(11);
						String fax = resultSet2.getString(12);
						String emailAddress = resultSet2.getString(13);

						//Convert the mandatory address string to a boolean
						boolean mandatory = false;
						// Only an exact upper-case "T" counts as mandatory. Null, "F" or any other
						// value makes the address an additional one.
						if(mandatoryStr != null && mandatoryStr.equals("T"))
							mandatory = true;

						//Migrate the address
						migrateSupplierAddress(supplierID, oldAddressID, addressType, mandatory, line1, line2, line3, town, county, postcode, country, telephone, fax, emailAddress);
					}
					resultSet2.close();

					//SQL statement to get all of this supplier's contacts
					query = " select tblContact.ID," +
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
					" where" +
					"\t tblContact.ParentID = " + oldSupplierID +
					" and" +
					"\t tblContact.ParentType = " + 1;

					//Perform the SQL statement and retrieve the data
					resultSet2 = Params.old_db_statement2.executeQuery(query);
					while(resultSet2.next()) {

						//Get this supplier's contact
						long oldContactID = resultSet2.getLong(1);
						String salutation = resultSet2.getString(2);
						String forenames = resultSet2.getString(3);
						String surname = resultSet2.getString(4);
						String telephone = resultSet2.getString(5);
						String fax = resultSet2.getString(6);
						String mobile = resultSet2.getString(7);
						String emailAddress = resultSet2.getString(8);
						String contactType = resultSet2.getString(9);

						//Migrate the contact
						long contactID = migrateSupplierContact(supplierID, oldContactID, salutation, forenames, surname, telephone, fax, mobile, emailAddress, contactType);

						//SQL statement to get all of this contact's contact history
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

						//Perform the SQL statement and retrieve the data
						ResultSet resultSet3 = Params.old_db_statement3.executeQuery(query);
						while(resultSet3.next()) {

							//Get this contact's contact history
							contactDateTime.setDateTime(resultSet3.getTimestamp(1));
							int type = resultSet3.getInt(2);
							int madeOrReceived = resultSet3.getInt(3);
							String userID = resultSet3.getString(4);
							String userName = resultSet3.getString(5);
							String contactNotes = resultSet3.getString(6);
							String filename = resultSet3.getString(7);
							long oldEmailID = resultSet3.getLong(8);
							long oldLetterID = resultSet3.getLong(9);
							long oldTaskID = resultSet3.getLong(10);

							//Migrate the contact history
							migrateContactHistory(contactID, contactDateTime, type, madeOrReceived, userID, userName, contactNotes, filename, oldEmailID, oldLetterID, oldTaskID);
						}
						resultSet3.close();
					}
					resultSet2.close();

					// Cancellation is only checked here, after the current supplier's addresses,
					// contacts and history are written, so a supplier is never left half migrated.
					// Breaking out still reaches the commit after the loop, so the work already
					// done is kept, not rolled back.
					if(!keepRunning)
						break;

					//Commit the changes each time the commit rate is reached, rather than after every row.
					commitCount++;
					// With commitRate 100, a commit happens after suppliers 100, 200, 300 and so
					// on. A failure rolls back only the work since the last commit, so a rerun
					// finds the earlier suppliers by OldID and updates them instead of inserting
					// them again.
					if(commitCount == commitRate) {
						Params.db.commit();
						commitCount = 0;
					}

					//Increment the number of records which have been processed and update the
					//progress display.
					recordCount++;
					setProgress();
					// Pauses the worker for a moment after each supplier so that other threads,
					// including the event dispatch thread that repaints the progress bar, get a
					// chance to run.
					sleep(0, 1);
				}

				//Close the results and commit the remaining changes
				resultSet.close();
				// Commits the suppliers left over since the last batch, for example the final 37
				// when 237 are migrated. This also runs after a cancel.
				Params.db.commit();
			}
			catch(SQLException ex) {
				try {
					Params.db.rollback();
				} catch (SQLException e) {}
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}
			catch(Exception ex) {
				try {
					Params.db.rollback();
				} catch (SQLException e) {}
				throw ex;
			}

			//Data migration was successful.
			if(keepRunning)
				exportComplete();
		}

		private long migrateSupplier(long oldSupplierID, int supplierType, String supplierName, String currency, String emailPurchaseOrderTo, String emailPurchaseOrderCC, String emailedPurchaseOrderDirectory)
		throws Exception {

			long supplierID = 0;

			//Format the input fields as SQL strings
			if(supplierName != null)
				supplierName = "'" + StringManager.SQLStringFormat(supplierName.trim()) + "'";

			if(emailPurchaseOrderTo != null)
				emailPurchaseOrderTo = "'" + StringManager.SQLStringFormat(emailPurchaseOrderTo.trim()) + "'";

			if(emailPurchaseOrderCC != null)
				emailPurchaseOrderCC = "'" + StringManager.SQLStringFormat(emailPurchaseOrderCC.trim()) + "'";

			if(emailedPurchaseOrderDirectory != null)
				emailedPurchaseOrderDirectory = "'" + StringManager.SQLStringFormat(emailedPurchaseOrderDirectory.trim()) + "'";

			//Migrate the currency
			int currencyID = migrateCurrency(currency);

			//All migrated suppliers are marked as active
			String inactive = "'F'";

			//If this supplier doesn't exist as a supplier in the new database, then create it
			String saveStatement = "";
			boolean exists = false;

			// Matching on OldID makes the migration rerunnable: a supplier migrated before is
			// updated in place instead of being duplicated.
			String query = " select ID" +
			" from   tblSupplier" +
			" where  OldID = " + oldSupplierID;

			try {
				ResultSet resultSet = Params.db_statement.executeQuery(query);
				if(resultSet.next()) {
					supplierID = resultSet.getLong(1);
					exists = true;
				}
				resultSet.close();

				//Update the existing supplier
				if(exists) {

					saveStatement = " update tblSupplier" +
					" set    Name = " + supplierName + "," +
					"\t     SupplierType = " + supplierType + "," +
					"\t     CurrencyID = " + currencyID + "," +
					"\t     Inactive = " + inactive + "," +
					"        EmailPurchaseOrderTo = " + emailPurchaseOrderTo + "," +
					"        EmailPurchaseOrderCC = " + emailPurchaseOrderCC + "," +
					"        EmailedPurchaseOrderDirectory = " + emailedPurchaseOrderDirectory +
					" where  ID = " + supplierID;

					Params.db_statement.executeUpdate(saveStatement);
				}

				//Otherwise, create a new supplier
				else {

					// New rows take their ID from IDGenerator and record the old ID in OldID, so
					// later lookups and the link tables can map old IDs to new ones.
					supplierID = IDGenerator.getID("tblSupplier", "ID");
					saveStatement = " insert into tblSupplier" +
					"\t(ID," +
					"    OldID," +
					"\t Name," +
					"\t SupplierType," +
					"\t CurrencyID," +
					"\t Inactive," +
					"    EmailPurchaseOrderTo," +
					"    EmailPurchaseOrderCC," +
					"    EmailedPurchaseOrderDirectory)" +
					" values (" +
					supplierID + "," +
					oldSupplierID + "," +
					supplierName + "," +
					supplierType + "," +
					currencyID + "," +
					inactive + "," +
					emailPurchaseOrderTo + "," +
					emailPurchaseOrderCC + "," +
					emailedPurchaseOrderDirectory + ")";

					Params.db_statement.executeUpdate(saveStatement);
				}
				return supplierID;
			}
			catch(SQLException ex) {
				try {
					Params.db.rollback();
				} catch (SQLException e) {}
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}
			catch(Exception ex) {
				try {
					Params.db.rollback();
				} catch (SQLException e) {}
				throw ex;
			}
		}

		private void migrateSupplierAddress(long supplierID, long oldAddressID, String addressType, boolean mandatory, String line1, String line2, String line3, String town, String county, String postcode, String country, String telephone, String fax, String emailAddress)
		throws Exception {

			long addressID = 0;

			//Format the input fields as SQL strings
			if(line1 != null)
				line1 = "'" + StringManager.SQLStringFormat(line1.trim()) + "'";

			if(line2 != null)
				line2 = "'" + StringManager.SQLStringFormat(line2.trim()) + "'";

			if(line3 != null)
				line3 = "'" + StringManager.SQLStringFormat(line3.trim()) + "'";

			if(town != null)
				town = "'" + StringManager.SQLStringFormat(town.trim()) + "'";

			if(county != null)
				county = "'" + StringManager.SQLStringFormat(county.trim()) + "'";

			if(postcode != null)
				postcode = "'" + StringManager.SQLStringFormat(postcode.trim()) + "'";

			if(country != null)
				country = "'" + StringManager.SQLStringFormat(country.trim()) + "'";

			if(telephone != null)
				telephone = "'" + StringManager.SQLStringFormat(telephone.trim()) + "'";

			if(fax != null)
				fax = "'" + StringManager.SQLStringFormat(fax.trim()) + "'";

			if(emailAddress != null)
				emailAddress = "'" + StringManager.SQLStringFormat(emailAddress.trim()) + "'";

			//Migrate the address type
			int addressTypeID = migrateAddressType(addressType);

			//If this supplier's address doesn't exist as an address for this supplier in the new database, then create it.
			String saveStatement = "";
			boolean exists = false;

			try {
				//SQL statement to check if this supplier's address already exists
				//as an address in the new database.
				String query = " select ID" +
				" from   tblAddress" +
				" where  OldID = " + oldAddressID;

				//Determine if this address already exists
				ResultSet resultSet = Params.db_statement.executeQuery(query);
				if(resultSet.next()) {
					addressID = resultSet.getLong(1);
					exists = true;
				}
				resultSet.close();

				//Update the existing address
				if(exists) {

					saveStatement = " update tblAddress" +
					" set    Line1 = " + line1 + "," +
					"        Line2 = " + line2 + "," +
					"        Line3 = " + line3 + "," +
					"        Town = " + town + "," +
					"        County = " + county + "," +
					"        Postcode = " + postcode + "," +
					"        Country = " + country +
					" where  ID = " + addressID;

					Params.db_statement.executeUpdate(saveStatement);
				}

				//Otherwise, create a new address
				else {

					//Insert the supplier's address details and get a new ID for this
					//address.
					addressID = IDGenerator.getID("tblAddress", "ID");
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
					" values (" +
					addressID + "," +
					oldAddressID + "," +
					line1 + "," +
					line2 + "," +
					line3 + "," +
					town + "," +
					county + "," +
					postcode + "," +
					country + ")";

					Params.db_statement.executeUpdate(saveStatement);
				}

				//If the address is mandatory, then update the supplier object with the details
				//of the address
				if(mandatory) {

					//Update the supplier's mandatory address details
					saveStatement = " update tblSupplier" +
					" set    AddressTypeID = " + addressTypeID + "," +
					"\t     AddressID = " + addressID + "," +
					"\t     Telephone = " + telephone + "," +
					"\t     Fax = " + fax + "," +
					"\t     EmailAddress = " + emailAddress +
					" where  ID = " + supplierID;

					Params.db_statement.executeUpdate(saveStatement);
				}

				//The address is not mandatory, so add this address to the list of 
				//other addresses for this supplier.
				else {

					//SQL statement to see if this supplier already has this
					//address in their list of addresses.
					query = " select 0" +
					" from   tblSupplierAddress" +
					" where  SupplierID = " + supplierID +
					" and    AddressID = " + addressID;

					exists = false;
					resultSet = Params.db_statement.executeQuery(query);
					if(resultSet.next())
						exists = true;
					resultSet.close();

					if(exists) {

						saveStatement = " update tblSupplierAddress" +
						" set    AddressTypeID = " + addressTypeID + "," +
						"        Telephone = " + telephone + "," +
						"        Fax = " + fax + "," +
						"        EmailAddress = " + emailAddress +
						" where\t SupplierID = " + supplierID +
						" and    AddressID = " + addressID;

						Params.db_statement.executeUpdate(saveStatement);
					}
					else {

						saveStatement = " insert into tblSupplierAddress" +
						"   (SupplierID," +
						"    AddressID," +
						"    AddressTypeID," +
						"    Telephone," +
						"    Fax," +
						"    EmailAddress)" +
						" values (" +
						supplierID + "," +
						addressID + "," +
						addressTypeID + "," +
						telephone + "," +
						fax + "," +
						emailAddress + ")";

						Params.db_statement.executeUpdate(saveStatement);
					}
				}
			}
			catch(SQLException ex) {
				try {
					Params.db.rollback();
				} catch (SQLException e) {}
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}
			catch(Exception ex) {
				try {
					Params.db.rollback();
				} catch (SQLException e) {}
				throw ex;
			}
		}

		private long migrateSupplierContact(long supplierID, long oldContactID, String salutation, String forenames, String surname, String telephone, String fax, String mobile, String emailAddress, String contactPosition)
		throws Exception {

			long contactID = 0;

			//Format the string input variables
			if(salutation != null)
				salutation = "'" + StringManager.SQLStringFormat(salutation.trim()) + "'";

			if(forenames != null)
				forenames = "'" + StringManager.SQLStringFormat(forenames.trim()) + "'";

			if(surname != null)
				surname = "'" + StringManager.SQLStringFormat(surname.trim()) + "'";

			if(telephone != null)
				telephone = "'" + StringManager.SQLStringFormat(telephone.trim()) + "'";

			if(fax != null)
				fax = "'" + StringManager.SQLStringFormat(fax.trim()) + "'";

			if(mobile != null)
				mobile = "'" + StringManager.SQLStringFormat(mobile.trim()) + "'";

			if(emailAddress != null)
				emailAddress = "'" + StringManager.SQLStringFormat(emailAddress.trim()) + "'";

			//Migrate this contact's position
			int contactPositionID = migrateContactPosition(contactPosition);

			//If this supplier's contact doesn't exist as a contact for this supplier in the new database, then create it.
			String saveStatement = "";
			boolean exists = false;

			try {
				//SQL statement to check if this supplier's contact already exists
				//as a contact in the new database.
				String query = " select ID" +
				" from   tblContact" +
				" where  OldID = " + oldContactID;

				//Determine if this contact already exists
				ResultSet resultSet = Params.db_statement.executeQuery(query);
				if(resultSet.next()) {
					contactID = resultSet.getLong(1);
					exists = true;
				}
				resultSet.close();

				//Update the existing contact
				if(exists) {

					saveStatement = " update tblContact" +
					" set    Salutation = " + salutation + "," +
					"        Forenames = " + forenames + "," +
					"        Surname = " + surname + "," +
					"        Telephone = " + telephone + "," +
					"        Fax = " + fax + "," +
					"        Mobile = " + mobile + "," +
					"        EmailAddress = " + emailAddress +
					" where  ID = " + contactID;

					Params.db_statement.executeUpdate(saveStatement);
				}

				//Otherwise, create a new contact
				else {

					//Insert the supplier's contact details and get a new ID for this
					//contact (parent type 1 is a supplier).
					contactID = IDGenerator.getID("tblContact", "ID");
					saveStatement = " insert into tblContact" +
					"   (ID," +
					"    OldID," +
					"    ParentID," +
					"    ParentType," +
					"    Salutation," +
					"    Forenames," +
					"    Surname, " +
					"    Telephone," +
					"    Fax," +
					"    Mobile," +
					"    EmailAddress)" +
					" values (" +
					contactID + "," +
					oldContactID + "," +
					supplierID + "," +
					1 + "," +
					salutation + "," +
					forenames + "," +
					surname + "," +
					telephone + "," +
					fax + "," +
					mobile + "," +
					emailAddress + ")";

					Params.db_statement.executeUpdate(saveStatement);
				}

				//Update the list of contacts for this supplier
				//Determine if this contact already exists as a contact for this
				//supplier in the new database.
				exists = false;
				// The contact position is held on the supplier-contact link, not on the contact,
				// so it is refreshed here on every run.
				query = " select 0" +
				" from   tblSupplierContact" +
				" where  SupplierID = " + supplierID +
				" and    ContactID = " + contactID;

				resultSet = Params.db_statement.executeQuery(query);
				if(resultSet.next())
					exists = true;
				resultSet.close();

				//Update the details of the supplier's contact
				if(exists) {
					saveStatement = " update tblSupplierContact" +
					" set    ContactPositionID = " + contactPositionID +
					" where  SupplierID = " + supplierID +
					" and    ContactID = " + contactID;

					Params.db_statement.executeUpdate(saveStatement);
				}

				//Otherwise, create a new supplier-contact relationship
				else {
					saveStatement = " insert into tblSupplierContact" +
					"   (SupplierID," +
					"    ContactID," +
					"    ContactPositionID)" +
					" values (" +
					supplierID + "," +
					contactID + "," +
					contactPositionID + ")";

					Params.db_statement.executeUpdate(saveStatement);
				}
				return contactID;
			}
			catch(SQLException ex) {
				try {
					Params.db.rollback();
				} catch (SQLException e) {}
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}
			catch(Exception ex) {
				try {
					Params.db.rollback();
				} catch (SQLException e) {}
				throw ex;
			}
		}

		private void migrateContactHistory(long contactID, LightDateTimeField contactDateTime, int type, int madeOrReceived, String userID, String userName, String contactNotes, String filename, long oldEmailID, long oldLetterID, long oldTaskID)
		throws Exception {

			int contactHistoryID = 0;

			//Migrate the user, so that the user ID is present in the tblUser table.
			migrateUser(userID,  userName);

			//Format the input variables as SQL strings
			if(userID != null)
				userID = "'" + StringManager.SQLStringFormat(userID.trim()) + "'";
			if(contactNotes != null)
				contactNotes = "'" + StringManager.SQLStringFormat(contactNotes.trim()) + "'";
			if(filename != null)
				filename = "'" + StringManager.SQLStringFormat(filename.trim()) + "'";

			//If there is an email associated with this entry, then migrate this
			//email.
			long emailID = 0;
			// getLong returns 0 for a SQL NULL, so 0 means that no email is linked and emailID
			// stays 0 in the history row. The same rule applies to letters and tasks.
			if(oldEmailID != 0)
				emailID = migrateEmail(oldEmailID);

			//If there is a letter associated with this entry, then migrate
			//this letter.
			long letterID = 0;
			if(oldLetterID != 0)
				letterID = migrateLetter(oldLetterID);

			//If there is a task associated with this entry, then migrate this
			//task.
			long taskID = 0;
			// The task is migrated with the new contact ID, so it points at the migrated contact
			// and not at the old one.
			if(oldTaskID != 0)
				taskID = migrateTask(oldTaskID, contactID);

			//Create a new contact history entry if one doesn't already exist
			String saveStatement = "";
			boolean exists = false;

			try {
				//SQL statement to check if a contact history entry already exists 
				String query = " select ID" +
				" from   tblContactHistory" +
				" where  ContactID = " + contactID +
				" and    ContactDateTime = " + contactDateTime.getDBQueryDateTime() +
				" and    ContactType = " + type +
				" and    MadeOrReceived = " + madeOrReceived;

				//Determine if this contact history entry already exists
				ResultSet resultSet = Params.db_statement.executeQuery(query);
				if(resultSet.next()) {
					contactHistoryID = resultSet.getInt(1);
					exists = true;
				}
				resultSet.close();

				//Update an existing contact history entry
				if(exists) {

					saveStatement = " update tblContactHistory" +
					" set    ContactDateTime = " + contactDateTime.getDBDateTime() + "," +
					"        ContactType = " + type + "," +
					"        MadeOrReceived = " + madeOrReceived + "," +
					"        UserID = " + userID + "," +
					"        ContactNotes = " + contactNotes + "," +
					"        Filename = " + filename + "," +
					"        EmailID = " + emailID + "," +
					"        LetterID = " + letterID + "," +
					"        TaskID = " + taskID +
					" where  ContactID = " + contactID +
					" and    ID = " + contactHistoryID;

					Params.db_statement.executeUpdate(saveStatement);
				}

				//Otherwise, create a new contact history entry
				else {

					//Get the next contact history ID for this contact and insert
					//the entry.
					contactHistoryID = getContactHistoryID(contactID);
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
					" values (" +
					contactID + "," +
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

					Params.db_statement.executeUpdate(saveStatement);
				}
			}
			catch(SQLException ex) {
				try {
					Params.db.rollback();
				} catch (SQLException e) {}
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}
			catch(Exception ex) {
				try {
					Params.db.rollback();
				} catch (SQLException e) {}
				throw ex;
			}
		}

		/**
		 * Returns one more than the contact's highest history ID. When the contact has no history,
		 * max(ID) is NULL and getInt returns 0, so the first entry gets ID 1.
		 */
		private int getContactHistoryID(long contactID)
		throws Exception {

			//Determine the next contact history ID for this contact.
			int contactHistoryID = 0;

			//SQL statement to get this contact's maximum contact history ID
			String query = " select max(ID)" +
			" from   tblContactHistory" +
			" where  ContactID = " + contactID;

			//Perform the SQL statement and retrieve the data
			try {
				ResultSet resultSet = Params.db_statement.executeQuery(query);
				if(resultSet.next()) {

					//Get the maximum contact history ID
					contactHistoryID = resultSet.getInt(1);
				}
				// The ID is an int, so the next one is at most one more than the stored maximum.
				resultSet.close();
			}
			catch(SQLException ex) {
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}

			//Increment the maximum contact history ID in order to create a new one.
			contactHistoryID++;
			return contactHistoryID;
		}

		/**
		 * If the old email row is missing, the defaults below are written: null text fields, 'F'
		 * for attachments and importance 0. A new email row is still created and its ID returned.
		 */
		private long migrateEmail(long oldEmailID)
		throws Exception {

			long emailID = 0;

			//Default variables for migrating this email object
			String fromList = null;
			String toList = null;
			String ccList = null;
			String bccList = null;
			String subject = null;
			LightDateTimeField dateSent = new LightDateTimeField();
			dateSent.setDisplayFormat(Params.dateTimeFormat,  Params.dateDelimiter, Params.timeDelimiter, Params.dateTimeDBFormat);
			String messageContentType = null;
			String messageText = null;
			// This default is quoted already, because it skips the quoting step that applies only
			// to values read from the old row.
			String attachments = "'F'";
			int importanceType = 0;

			//Create a new email if one doesn't already exist
			String saveStatement = "";
			boolean exists = false;

			try {
				//SQL statement to get the old email data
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

				//Perform the SQL statement and retrieve the data
				ResultSet resultSet4 = Params.old_db_statement4.executeQuery(query4);
				if(resultSet4.next()) {

					//Get the email's details
					fromList = resultSet4.getString(1);
					toList = resultSet4.getString(2);
					ccList = resultSet4.getString(3);
					bccList = resultSet4.getString(4);
					subject = resultSet4.getString(5);
					dateSent.setDateTime(resultSet4.getTimestamp(6));
					messageContentType = resultSet4.getString(7);
					messageText = resultSet4.getString(8);
					attachments = resultSet4.getString(9);
					importanceType = resultSet4.getInt(10);

					//Format the input variables as SQL strings
					if(fromList != null)
						fromList = "'" + StringManager.SQLStringFormat(fromList) + "'";
					if(toList != null)
						toList = "'" + StringManager.SQLStringFormat(toList) + "'";
					if(ccList != null)
						ccList = "'" + StringManager.SQLStringFormat(ccList) + "'";
					if(bccList != null)
						bccList = "'" + StringManager.SQLStringFormat(bccList) + "'";
					if(subject != null)
						subject = "'" + StringManager.SQLStringFormat(subject) + "'";
					if(messageContentType != null)
						messageContentType = "'" + StringManager.SQLStringFormat(messageContentType) + "'";
					if(messageText != null)
						messageText = "'" + StringManager.SQLStringFormat(messageText) + "'";
					if(attachments != null)
						attachments = "'" + StringManager.SQLStringFormat(attachments) + "'";
				}
				resultSet4.close();

				//SQL statement to check if this email already exists in the new
				//database.
				String query = " select ID" +
				" from   tblEmail" +
				" where  OldID = " + oldEmailID;

				//Determine if this email already exists
				ResultSet resultSet = Params.db_statement.executeQuery(query);
				if(resultSet.next()) {
					emailID = resultSet.getLong(1);
					exists = true;
				}
				resultSet.close();

				//Update an existing email
				if(exists) {

					saveStatement = " update tblEmail" +
					" set    FromList = " + fromList + "," +
					"        ToList = " + toList + "," +
					"        CCList = " + ccList + "," +
					"        BCCList = " + bccList + "," +
					"        Subject = " + subject + "," +
					"        SentReceivedDate = " + dateSent.getDBDateTime() + "," +
					"        MessageContentType = " + messageContentType + "," +
					"        Attachments = " + attachments + "," +
					"        Importance = " + importanceType + "," +
					"        MessageText = " + messageText +
					" where  ID = " + emailID;

					Params.db_statement.executeUpdate(saveStatement);
				}

				//Otherwise, create a new email
				else {

					//Create and store the new email and get the new email ID
					//for any file attachments that this email may have.
					emailID = IDGenerator.getID("tblEmail", "ID");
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
					" values (" +
					emailID + "," +
					oldEmailID + "," +
					fromList + "," +
					toList + "," +
					ccList + "," +
					bccList + "," +
					subject + "," +
					dateSent.getDBDateTime() + "," +
					messageContentType + "," +
					attachments + "," +
					importanceType + "," +
					messageText + ")";

					Params.db_statement.executeUpdate(saveStatement);
				}

				//SQL statement to get the file attachments of the old email
				query4 = " select AttachmentID," +
				"        Filename" +
				" from   tblEmailAttachment" +
				" where  EmailID = " + oldEmailID;

				//Perform the SQL statement and retrieve the data
				resultSet4 = Params.old_db_statement4.executeQuery(query4);
				while(resultSet4.next()) {

					//Get this email's file attachment details
					int emailAttachmentID = resultSet4.getInt(1);
					String filename = resultSet4.getString(2);

					//Format the input variables as SQL strings
					if(filename != null)
						filename = "'" + StringManager.SQLStringFormat(filename) + "'";

					//If this email's attachments don't exist as attachments for
					//this email in the new database, then create them.
					exists = false;

					//SQL statement to check if this email attachment already exists
					//as an attachment for this email in the new database.
					query = " select 0" +
					" from   tblEmailAttachment" +
					" where  EmailID = " + emailID +
					" and    AttachmentID = " + emailAttachmentID;

					//Determine if this attachment exists for this email
					resultSet = Params.db_statement.executeQuery(query);
					if(resultSet.next())
						exists = true;
					resultSet.close();

					//Add this file attachment to this email
					if(!exists) {

						//Insert the attachment
						saveStatement = " insert into tblEmailAttachment" +
						"   (EmailID," +
						"    AttachmentID," +
						"    Filename)" + 
						" values (" +
						emailID + "," +
						emailAttachmentID + "," +
						filename + ")";

						Params.db_statement.executeUpdate(saveStatement);
					}
				}
				resultSet4.close();
				return emailID;
			}
			catch(SQLException ex) {
				try {
					Params.db.rollback();
				} catch (SQLException e) {}
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}
			catch(Exception ex) {
				try {
					Params.db.rollback();
				} catch (SQLException e) {}
				throw ex;
			}
		}

		/**
		 * A missing old letter still produces a letter row, with null text.
		 */
		private long migrateLetter(long oldLetterID)
		throws Exception {

			long letterID = 0;

			//Default variables for migrating this letter
			String letterText = null;

			//Create a new letter if one doesn't already exist
			String saveStatement = "";
			boolean exists = false;

			try {
				//SQL statement to get the old letter's text
				String query4 = " select LetterText" +
				" from   tblLetter" +
				" where  ID = " + oldLetterID;

				//Perform the SQL statement and retrieve the data
				ResultSet resultSet4 = Params.old_db_statement4.executeQuery(query4);
				if(resultSet4.next()) {

					//Get the letter's text
					letterText = resultSet4.getString(1);

					//Format the input variables as SQL strings
					if(letterText != null)
						letterText = "'" + StringManager.SQLStringFormat(letterText) + "'";
				}
				resultSet4.close();

				//SQL statement to check if this letter already exists in the new
				//database.
				String query = " select ID" +
				" from   tblLetter" +
				" where  OldID = " + oldLetterID;

				//Determine if this letter already exists
				ResultSet resultSet = Params.db_statement.executeQuery(query);
				if(resultSet.next()) {
					letterID = resultSet.getLong(1);
					exists = true;
				}
				resultSet.close();

				//Update an existing letter
				if(exists) {

					saveStatement = " update tblLetter" +
					" set    LetterText = " + letterText +
					" where  ID = " + letterID;

					Params.db_statement.executeUpdate(saveStatement);
				}

				//Otherwise, create a new letter
				else {

					//Create and store the new letter
					letterID = IDGenerator.getID("tblLetter", "ID");
					saveStatement = " insert into tblLetter" +
					"\t(ID," +
					"    OldID," +
					"\t LetterText)" + 
					" values (" +
					letterID + "," +
					oldLetterID + "," +
					letterText + ")";

					Params.db_statement.executeUpdate(saveStatement);
				}
				return letterID;
			}
			catch(SQLException ex) {
				try {
					Params.db.rollback();
				} catch (SQLException e) {}
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}
			catch(Exception ex) {
				try {
					Params.db.rollback();
				} catch (SQLException e) {}
				throw ex;
			}
		}

		private long migrateTask(long oldTaskID, long contactID)
		throws Exception {

			long taskID = 0;

			//Default variable values for this task
			int taskType = 0;
			LightDateField taskDate = new LightDateField();
			LightDateTimeField taskTime = new LightDateTimeField();
			int taskDuration = 0;
			String userID = null;
			String userName = null;
			// These defaults are unquoted because they pass through the quoting step further down,
			// which also covers values read from the old row. They apply when the old task row is
			// missing.
			String reminder = "F";
			int reminderValue = 0;
			LightDateTimeField reminderDateTime = new LightDateTimeField();
			String reminderDismissed = "F";
			String closed = "F";
			String taskNotes = null;
			String postTaskNotes = null;

			//Light fields for migrating field data
			taskDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
			taskTime.setDisplayFormat(Params.dateTimeFormat, Params.dateDelimiter, Params.timeDelimiter, Params.dateTimeDBFormat);
			reminderDateTime.setDisplayFormat(Params.dateTimeFormat, Params.dateDelimiter, Params.timeDelimiter, Params.dateTimeDBFormat);

			//Create a new task if one doesn't already exist
			String saveStatement = "";
			boolean exists = false;

			try {
				//SQL statement to get the old task's details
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

				//Perform the SQL statement and retrieve the data
				ResultSet resultSet4 = Params.old_db_statement4.executeQuery(query4);
				if(resultSet4.next()) {

					//Retrieve the task details
					taskType = resultSet4.getInt(1);
					taskDate.setDate(resultSet4.getDate(2));
					taskTime.setDateTime(resultSet4.getTimestamp(3));
					taskDuration = resultSet4.getInt(4);
					userID = resultSet4.getString(5);
					userName = resultSet4.getString(6);
					reminder = resultSet4.getString(7);
					reminderValue = resultSet4.getInt(8);
					reminderDateTime.setDateTime(resultSet4.getTimestamp(9));
					reminderDismissed = resultSet4.getString(10);
					closed = resultSet4.getString(11);
					taskNotes = resultSet4.getString(12);
					postTaskNotes = resultSet4.getString(13);

				}
				resultSet4.close();

				//Migrate any user that is associated with this task. This will use any
				//user details which are present in the old database to construct a new
				//user in the new database, if one does not already exist.
				migrateUser(userID, userName);

				//Format the input variables as SQL strings
				if(userID != null)
					userID = "'" + StringManager.SQLStringFormat(userID) + "'";
				if(reminder != null)
					reminder = "'" + StringManager.SQLStringFormat(reminder) + "'";
				if(reminderDismissed != null)
					reminderDismissed = "'" + StringManager.SQLStringFormat(reminderDismissed) + "'";
				if(closed != null)
					closed = "'" + StringManager.SQLStringFormat(closed) + "'";
				if(taskNotes != null)
					taskNotes = "'" + StringManager.SQLStringFormat(taskNotes) + "'";
				if(postTaskNotes != null)
					postTaskNotes = "'" + StringManager.SQLStringFormat(postTaskNotes) + "'";

				//SQL statement to check if this task already exists in the new
				//database.
				String query = " select ID" +
				" from   tblTask" +
				" where  OldID = " + oldTaskID;

				//Determine if this task already exists
				ResultSet resultSet = Params.db_statement.executeQuery(query);
				if(resultSet.next()) {
					taskID = resultSet.getLong(1);
					exists = true;
				}
				resultSet.close();

				//Update an existing task
				if(exists) {

					saveStatement = " update tblTask" +
					" set    ContactID = " + contactID + "," +
					"        TaskType = " + taskType + "," +
					"        TaskDate = " + taskDate.getDBDate() + "," +
					"        TaskTime = " + taskTime.getDBDateTime() + "," +
					"        TaskDuration = " + taskDuration + "," +
					"        UserID = " + userID + "," +
					"        Reminder = " + reminder + "," +
					"        ReminderValue = " + reminderValue + "," +
					"        ReminderDateTime = " + reminderDateTime.getDBDateTime() + "," +
					"        ReminderDismissed = " + reminderDismissed + "," +
					"        Closed = " + closed + "," +
					"        Notes = " + taskNotes + "," +
					"        PostTaskNotes = " + postTaskNotes +
					" where  ID = " + taskID;

					Params.db_statement.executeUpdate(saveStatement);
				}

				//Otherwise, create a new task
				else {

					//Create and store the new task
					taskID = IDGenerator.getID("tblTask", "ID");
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
					" values (" +
					taskID + "," +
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

					Params.db_statement.executeUpdate(saveStatement);
				}
				return taskID;
			}
			catch(SQLException ex) {
				try {
					Params.db.rollback();
				} catch (SQLException e) {}
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}
			catch(Exception ex) {
				try {
					Params.db.rollback();
				} catch (SQLException e) {}
				throw ex;
			}
		}

		/**
		 * Returns 0 when the code is null or empty. A code of only spaces passes this check,
		 * because the trim comes after it.
		 */
		private int migrateCurrency(String currencyCode)
		throws Exception {

			int currencyID = 0;

			//If the currency is present and not blank, then attempt to migrate this
			//currency.
			if((currencyCode != null) && !currencyCode.equals("")) {

				//Format the currency code as a string
				currencyCode = "'" + StringManager.SQLStringFormat(currencyCode.trim()) + "'";

				//Some default name values only if the currency code equals either 'GBP',
				//'USD', 'EUR or 'CZK'. This is only used when the currency is migrated
				//to the new database.
				String name = null;
				// The comparisons use the quoted form produced just above, so 'GBP' includes its
				// quotes. Any other code is created with a null name.
				if(currencyCode.equals("'GBP'"))
					name = "'Pound Sterling (\u00a3)'";
				if(currencyCode.equals("'USD'"))
					name = "'US Dollar ($)'";
				if(currencyCode.equals("'EUR'"))
					name = "'Euro (\u20ac)'";
				if(currencyCode.equals("'CZK'"))
					name = "'Czech Republic Koruna'";

				//If this currency doesn't exist as a currency in the new database, then
				//create it.
				boolean exists = false;

				//SQL statement to check if this currency already exists as a currency in
				//the new database.
				String query = " select ID" +
				" from   tblCurrency" +
				" where  Code = " + currencyCode;

				//Determine if this currency already exists
				try {
					ResultSet resultSet = Params.db_statement.executeQuery(query);
					if(resultSet.next()) {
						currencyID = resultSet.getInt(1);
						exists = true;
					}
					resultSet.close();

					//Only create a new currency if one doesn't aleady exist for this code
					if(!exists) {
						// IDGenerator returns a long. It is narrowed to int here and in the other
						// lookup tables.
						currencyID = (int)IDGenerator.getID("tblCurrency", "ID");
						String saveStatement = " insert into tblCurrency" +
						"   (ID," +
						"    Code," +
						"    Name)" + 
						" values (" +
						currencyID + "," +
						currencyCode + "," +
						name + ")";

						Params.db_statement.executeUpdate(saveStatement);
					}
				}
				catch(SQLException ex) {
					try {
						Params.db.rollback();
					} catch (SQLException e) {}
					throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
				}
				catch(Exception ex) {
					try {
						Params.db.rollback();
					} catch (SQLException e) {}
					throw ex;
				}

				// Runs for every supplier with a currency, even when the currency already existed.
				// The check on effective date below stops rates from being added twice.
				migrateCurrencyExchangeRates(currencyCode, currencyID);
			}
			return currencyID;
		}

		/**
		 * currencyCode arrives already quoted, so it can be placed straight into the old database
		 * query.
		 */
		private void migrateCurrencyExchangeRates(String currencyCode, int currencyID)
		throws Exception {

			//Light field for migrating the effective date
			LightDateField effectiveDate = new LightDateField();
			effectiveDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);

			//SQL statement to retrieve all the exchange rates from the old database
			//for the specified currency
			String query = " select EffectiveDate," +
			"        ExchangeRate" + 
			" from   tblExchangeRate" +
			" where  CurrencyCode = " + currencyCode;

			//Perform the SQL statement and retrieve the data
			try {
				// Shares old_db_statement2 with the address and contact queries, so this must
				// finish before the caller opens resultSet2.
				ResultSet resultSet = Params.old_db_statement2.executeQuery(query);
				while(resultSet.next()) {

					//Retrieve the details of the exchange rate
					effectiveDate.setDate(resultSet.getDate(1));
					float exchangeRate = resultSet.getFloat(2);

					boolean exists = false;

					//SQL statement to check if this currency already has this exchange
					//rate in its list of exchange rates.
					String query2 = " select ID" +
					" from   tblExchangeRate" +
					" where  CurrencyID = " + currencyID +
					" and    EffectiveDate = " + effectiveDate.getDBQueryDate();

					ResultSet resultSet2 = Params.db_statement.executeQuery(query2);
					if(resultSet2.next())
						exists = true;
					resultSet2.close();

					//Only create a new exchange rate for this currency if one doesn't aleady
					//exist for this date.
					if(!exists) {

						int ID = (int)IDGenerator.getID("tblExchangeRate", "ID");
						String saveStatement = " insert into tblExchangeRate" +
						"   (ID," +
						"    CurrencyID," +
						"    EffectiveDate," +
						"    ExchangeRate)" + 
						" values (" +
						ID + "," +
						currencyID + "," +
						effectiveDate.getDBDate() + "," +
						exchangeRate + ")";

						Params.db_statement.executeUpdate(saveStatement);
					}
				}
				resultSet.close();
			}
			catch(SQLException ex) {
				try {
					Params.db.rollback();
				} catch (SQLException e) {}
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}
			catch(Exception ex) {
				try {
					Params.db.rollback();
				} catch (SQLException e) {}
				throw ex;
			}
		}

		/**
		 * Address types are matched by name, so suppliers sharing a type name share one row. Null
		 * or empty input returns 0.
		 */
		private int migrateAddressType(String addressType)
		throws Exception {

			int addressTypeID = 0;

			//If the address type is present and not blank, then attempt to migrate
			//this address type.
			if((addressType != null) && !addressType.equals("")) {

				//Format the string as an SQL string
				addressType = "'" + StringManager.SQLStringFormat(addressType.trim()) + "'";

				//If this address type doesn't exist as an address type in the new 
				//database, then create it.
				boolean exists = false;

				//SQL statement to check if this address type already exists as an
				//address type in the new database.
				String query = " select ID" +
				" from   tblAddressType" +
				" where  Name = " + addressType;

				try {
					ResultSet resultSet = Params.db_statement.executeQuery(query);
					if(resultSet.next()) {
						addressTypeID = resultSet.getInt(1);
						exists = true;
					}
					resultSet.close();

					if(!exists) {
						addressTypeID = (int)IDGenerator.getID("tblAddressType", "ID");
						String saveStatement = " insert into tblAddressType" +
						"   (ID," +
						"    Name)" + 
						" values (" +
						addressTypeID + "," +
						addressType + ")";

						Params.db_statement.executeUpdate(saveStatement);
					}
					return addressTypeID;
				}
				catch(SQLException ex) {
					try {
						Params.db.rollback();
					} catch (SQLException e) {}
					throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
				}
				catch(Exception ex) {
					try {
						Params.db.rollback();
					} catch (SQLException e) {}
					throw ex;
				}
			}
			return addressTypeID;
		}

		/**
		 * Positions are matched by name, like address types. Null or empty input returns 0.
		 */
		private int migrateContactPosition(String contactPosition)
		throws Exception {

			int contactPositionID = 0;

			//If the contact position is present and not blank, then attempt to migrate
			//this contact position.
			if((contactPosition != null) && !contactPosition.equals("")) {

				//Format the string as an SQL string
				contactPosition = "'" + StringManager.SQLStringFormat(contactPosition.trim()) + "'";

				//If this contact position doesn't exist as a contact position in the new 
				//database, then create it.
				boolean exists = false;

				//SQL statement to check if this contact position already exists as a
				//position in the new database.
				String query = " select ID" +
				" from   tblContactPosition" +
				" where  Name = " + contactPosition;

				try {
					ResultSet resultSet = Params.db_statement.executeQuery(query);
					if(resultSet.next()) {
						contactPositionID = resultSet.getInt(1);
						exists = true;
					}
					resultSet.close();

					if(!exists) {
						contactPositionID = (int)IDGenerator.getID("tblContactPosition", "ID");
						String saveStatement = " insert into tblContactPosition" +
						"   (ID," +
						"    Name)" + 
						" values (" +
						contactPositionID + "," +
						contactPosition + ")";

						Params.db_statement.executeUpdate(saveStatement);
					}
					return contactPositionID;
				}
				catch(SQLException ex) {
					try {
						Params.db.rollback();
					} catch (SQLException e) {}
					throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
				}
				catch(Exception ex) {
					try {
						Params.db.rollback();
					} catch (SQLException e) {}
					throw ex;
				}
			}
			return contactPositionID;
		}

		/**
		 * Creates the user only when missing. An existing user's name is never changed. A null
		 * userName is written as SQL NULL.
		 */
		private void migrateUser(String userID, String userName)
		throws Exception {

			//If the user is present and not blank, then attempt to migrate
			//this user.
			if((userID != null) && !userID.equals("")) {

				//Format the string variables as SQL strings
				userID = "'" + StringManager.SQLStringFormat(userID.trim()) + "'";

				if(userName != null)
					userName = "'" + StringManager.SQLStringFormat(userName.trim()) + "'";

				//If this user doesn't exist as a user in the new 
				//database, then create it.
				boolean exists = false;

				//SQL statement to check if this user already exists.
				String query = " select 0" +
				" from   tblUser" +
				" where  UserID = " + userID;

				try {
					ResultSet resultSet = Params.db_statement.executeQuery(query);
					if(resultSet.next())
						exists = true;
					resultSet.close();

					//If it doesn't exist as a user, then create it
					if(!exists) {
						String saveStatement = " insert into tblUser" +
						"   (UserID," +
						"    UserName)" + 
						" values (" +
						userID + "," +
						userName + ")";

						Params.db_statement.executeUpdate(saveStatement);
					}
				}
				catch(SQLException ex) {
					try {
						Params.db.rollback();
					} catch (SQLException e) {}
					throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
				}
				catch(Exception ex) {
					try {
						Params.db.rollback();
					} catch (SQLException e) {}
					throw ex;
				}
			}
		}
	}
}
