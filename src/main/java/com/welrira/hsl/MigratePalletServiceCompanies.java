/*
 * Copies pallet service companies and their related records from an old database into the current
 * one from a Swing progress dialog. Start launches MigrateDataThread, which counts the source
 * companies and then takes them one at a time: the company row is upserted first, and its new ID
 * becomes the parent for its addresses, contacts (with contact history and the emails, letters and
 * tasks it links) and tariffs. Most rows are found again by OldID or a natural key, so a rerun
 * updates them rather than duplicating them. The dialog and the thread share progress counters and
 * a cancel flag.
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

public class MigratePalletServiceCompanies
{
	/**
	 * Total number of source companies. init() fills it from the count query, and setProgress()
	 * divides by it; init() refuses a count of zero, so the division never sees zero.
	 */
	private int numberOfRecords = 0;
	/**
	 * Companies fully migrated so far in this run. The worker increments it only after a company's
	 * addresses, contacts and tariffs have all been written.
	 */
	private int recordCount = 0;
	/**
	 * Companies migrated since the last commit; it is reset to 0 each time it reaches commitRate.
	 */
	private int commitCount = 0;
	/**
	 * Number of companies per intermediate commit. With 250 source companies, commits happen after
	 * the 100th and the 200th company, and the commit after the loop covers the last 50.
	 */
	private int commitRate = 100;

	private EscapeDialog dialog;
	private JProgressBar progressBar;
	private JLabel progressLabel;
	/**
	 * Both buttons are created with the object, so the listeners set up in createDialog() and the
	 * worker's error path can refer to them.
	 */
	private JButton start = new JButton("Start");
	private JButton cancel = new JButton("Cancel");

	/**
	 * Null until Start is first pressed. The window listeners check for null because the dialog
	 * can be closed before any run begins.
	 */
	private MigrateDataThread migrateDataThread = null;

	/**
	 * createDialog() ends with setVisible(true), so constructing the object also shows the window.
	 */
	public MigratePalletServiceCompanies()
	{
	    createDialog();
	}
	private void createDialog()
	{
		dialog = new EscapeDialog(Params.frame, "Migrate Pallet Service Companies", true);
        // Closing the window only raises the worker's stop flag. The worker notices it at the next
        // company boundary, so the rows of the company being processed are still written and then
        // committed.
        dialog.addWindowListener(new WindowAdapter()
		{
			public void windowOpened(WindowEvent e)
			{
			}
			public void windowClosing(WindowEvent e)
			{
				if (migrateDataThread != null)
				{
					migrateDataThread.cancel();
				}
			}
			public void windowClosed(WindowEvent e)
			{
				if (migrateDataThread != null)
				{
					migrateDataThread.cancel();
				}
			}
		});

		// The 0 to 100 range lets setProgress() pass a rounded percentage straight to setValue().
		progressBar = new JProgressBar(JProgressBar.HORIZONTAL, 0, 100);
		progressBar.setPreferredSize(new Dimension(450, 25));
		progressBar.setStringPainted(true);

		// A single space rather than an empty string gives the label the height of a text line, so
		// pack() reserves room for the progress text that appears later.
		progressLabel = new JLabel(" ");
        progressLabel.setFont(progressLabel.getFont().deriveFont(Font.PLAIN));
        progressLabel.setForeground(Color.black);

        // Start is disabled before the thread is launched, so a second press cannot begin a
        // parallel run. If launching throws, the buttons return to their idle state and the
        // message is shown over the dialog. Failures inside the running thread do not come here;
        // they reach the user through threadException().
        start.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				try
				{
					start.setEnabled(false);
					cancel.setEnabled(true);
					startExport();
				}
				catch (Exception ex)
				{
					start.setEnabled(true);
					cancel.setEnabled(false);
					JOptionPane.showMessageDialog(dialog, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
				}
			}
		});
		cancel.setMnemonic('S');
		// Cancel stays disabled until Start is pressed, and the Start handler enables it in the
		// same step that creates migrateDataThread.
		cancel.setEnabled(false);
		// Cancelling does not interrupt the thread. It clears keepRunning, the loop in
		// migrateData() breaks after the current company, the companies already done are
		// committed, and the thread then closes the dialog.
		cancel.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				migrateDataThread.cancel();
			}
		});

		JPanel progressPanel = new JPanel();
        progressPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 5));
        progressPanel.add(progressBar);

		JPanel labelPanel = new JPanel();
        labelPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        labelPanel.add(progressLabel);

		// The vertical box stacks the progress bar above the text label with 10-pixel gaps. The
		// empty border adds a 5-pixel margin on the top, left and right.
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

		JPanel controlPanel = new JPanel();
		// Two rows with a computed column count put Start above Cancel on the east side, 5 pixels
		// apart.
		controlPanel.setLayout(new GridLayout(2, 0, 0, 5));
		controlPanel.add(start);
		controlPanel.add(cancel);
		controlPanel.setBorder(new EmptyBorder(20, 0, 5, 5));

        dialog.getContentPane().add(detailBox, BorderLayout.CENTER);
        dialog.getContentPane().add(controlPanel, BorderLayout.EAST);
		dialog.pack();

        // Centres the dialog on the screen. Only the position uses the clamped size; the dialog
        // itself is not resized. For a 1920x1080 screen and a 500x120 dialog, the location is
        // (710, 480). A dialog taller than the screen is treated as half the screen height when
        // centring.
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension dialogSize = dialog.getSize();

		if (dialogSize.height > screenSize.height)
		{
			dialogSize.height = screenSize.height / 2;
		}
		if (dialogSize.width > screenSize.width)
		{
			dialogSize.width = screenSize.width;
		}
		dialog.setLocation((screenSize.width - dialogSize.width) / 2, (screenSize.height - dialogSize.height) / 2);
		// The dialog is shown last, so it is complete when it appears.
		dialog.setVisible(true);
	}
	
    // Starts the migration thread
	private void startExport() throws Exception
	{
		// Each call creates a fresh thread and replaces the field, so Cancel and the window
		// listeners always act on the latest run.
		migrateDataThread = new MigrateDataThread();
        migrateDataThread.start();
	}

	// Updates the progress bar and the labels
	private void setProgress()
	{
		// Gives the percentage of companies done, rounded to the nearest whole number: 37 of 250
		// is 14.8, shown as 15%. The worker calls this after each company, and numberOfRecords
		// cannot be zero here because init() throws first.
		Double progressPct = new Double(Math.round((double)recordCount / (double)numberOfRecords * 100));
		int progress = progressPct.intValue();
		progressBar.setValue(progress);
		progressBar.setString(progress + "%");
		// The default-locale number format adds digit grouping, so 12345 records appear as
		// "12,345" in an English locale.
		NumberFormat numberFormat = NumberFormat.getInstance();
		progressLabel.setText("    " + numberFormat.format(recordCount) + " records exported [out of " + numberFormat.format(numberOfRecords) + "]");
	}
	
	// Called when the migration is complete
	private void exportComplete()
	{
	}

	public void threadException(String exceptionMessage, String exceptionTitle)
	{
		// The worker calls this from its catch block. invokeLater hands the message box to the
		// event dispatch thread, and the worker finishes without waiting for the user to dismiss
		// it.
		EventQueue.invokeLater(new Runnable()
		{
			public void run()
			{
				JOptionPane.showMessageDialog(Params.frame, exceptionMessage, exceptionTitle, JOptionPane.ERROR_MESSAGE);
			}
		});
    }
    // Worker thread that migrates the data
    class MigrateDataThread extends Thread
	{
        /**
         * Cleared by cancel(), which the Cancel button and the window listeners call.
         * migrateData() reads it once per company, after that company's rows are written.
         */
        private boolean keepRunning = true;

		/**
		 * Runs init() before migrateData() so the count is known before the first progress update.
		 * The dialog is disposed when migrateData() returns, which happens both on completion and
		 * on cancel. On an exception the dialog stays open, Cancel is disabled and the message is
		 * reported.
		 */
		public void run()
		{
			try
			{
				init();
				migrateData();
				dialog.dispose();
			}
			catch (Exception e)
			{
				cancel.setEnabled(false);
				threadException(e.getMessage(), "Error");
			}
        }
        public void cancel()
		{
			keepRunning = false;
        }
        /**
         * Counts the source companies into numberOfRecords. A count of zero becomes an exception,
         * which stops the run before any writes and keeps setProgress() from dividing by zero. SQL
         * errors are rethrown as a plain Exception carrying the message, the SQL state and the
         * vendor error code.
         */
        private void init() throws Exception
		{
			String countQuery = " select count(*)" +
								" from   tblPalletServiceCompany";
	        try
			{
				ResultSet resultSet = Params.old_db_statement.executeQuery(countQuery);
				if (resultSet.next())
				{
					numberOfRecords = resultSet.getInt(1);
				}
				resultSet.close();
			}
			catch (SQLException ex)
			{
			    throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}
        	if (numberOfRecords == 0)
        	{
			    throw new Exception("No matching records found");
        	}
        }
        /**
         * Iterates the source companies. For each one it upserts the company, walks that company's
         * addresses, contacts (with each contact's history) and tariffs on separate statements,
         * then handles cancel, the periodic commit and the progress display.
         */
        private void migrateData() throws Exception
		{
			// One date-time field is reused for every history row; each row sets it before
			// migrateContactHistory() reads it.
			LightDateTimeField contactDateTime = new LightDateTimeField();
	        contactDateTime.setDisplayFormat(Params.dateTimeFormat, Params.dateDelimiter, Params.timeDelimiter, Params.dateTimeDBFormat);

			long oldPalletServiceCompanyID;
			String palletServiceCompanyName = null;
			String currency = null;
			int num6PackItemsPerPallet = 0;
			int num12PackItemsPerPallet = 0;

			long palletServiceCompanyID;

	        String query = " select ID," +
	        			   "        Name," +
	        			   "        Currency," +
	        			   "        Num6PackItemsPerPallet," +
	        			   "        Num12PackItemsPerPallet" +
						   " from   tblPalletServiceCompany";
			try
			{
				// Each nesting level uses its own old-database statement: old_db_statement here,
				// old_db_statement2 for child lists, old_db_statement3 for history, and
				// old_db_statement4 inside the email, letter and task helpers. In JDBC,
				// re-executing a Statement closes the ResultSet it had open, which would end the
				// enclosing loop.
				ResultSet resultSet = Params.old_db_statement.executeQuery(query);
				while (resultSet.next())
				{
	        	   	oldPalletServiceCompanyID = resultSet.getLong(1);
	        	   	palletServiceCompanyName = resultSet.getString(2);
	        	   	currency = resultSet.getString(3);
	        	   	num6PackItemsPerPallet = resultSet.getInt(4);
	        	   	num12PackItemsPerPallet = resultSet.getInt(5);

					// The company is written first so that its new-database ID exists as the
					// parent for every address, contact and tariff written below.
					palletServiceCompanyID = migratePalletServiceCompany(oldPalletServiceCompanyID, palletServiceCompanyName, currency, num6PackItemsPerPallet, num12PackItemsPerPallet);

					// Selects this company's addresses by ParentID and the literal ParentType 5,
					// the same value migratePalletServiceCompanyContact() writes for contacts.
					// Sorting MandatoryAddress in descending order puts rows flagged "T" ahead of
					// rows flagged "F".
					String query2 = " select tblAddressType.Description," +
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
        					        "     tblAddressDetails.ID = tblAddress.AddressID)" +
        					        " left join tblAddressType on" +
						            "     tblAddressType.ID = tblAddress.AddressTypeID" +
									" where  tblAddress.ParentID = " + oldPalletServiceCompanyID +
									" and    tblAddress.ParentType = " + 5 +
									" order by tblAddressType.MandatoryAddress desc";

					ResultSet resultSet2 = Params.old_db_statement2.executeQuery(query2);
					while (resultSet2.next())
					{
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

						boolean mandatory = false;
						// Only the exact string "T" marks an address as mandatory; null, "F" or
						// any other value is treated as not mandatory.
						if (mandatoryStr != null && mandatoryStr.equals("T"))
						{
							mandatory = true;
						}

						migratePalletServiceCompanyAddress(palletServiceCompanyID, oldAddressID, addressType, mandatory, line1, line2, line3,
							town, county, postcode, country, telephone, fax, emailAddress);
					}
					resultSet2.close();

					// Contacts use the same ParentID and ParentType filter as addresses. The left
					// join keeps contacts that have no type; their description arrives as null and
					// yields a position ID of 0.
					query2 = " select tblContact.ID," +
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
						     " where\t tblContact.ParentID = " + oldPalletServiceCompanyID +
						     " and\t tblContact.ParentType = " + 5;

					resultSet2 = Params.old_db_statement2.executeQuery(query2);
					while (resultSet2.next())
					{
						long oldContactID = resultSet2.getLong(1);
						String salutation = resultSet2.getString(2);
						String forenames = resultSet2.getString(3);
						String surname = resultSet2.getString(4);
						String telephone = resultSet2.getString(5);
						String fax = resultSet2.getString(6);
						String mobile = resultSet2.getString(7);
						String emailAddress = resultSet2.getString(8);
						String contactType = resultSet2.getString(9);

						// The returned new-database contact ID is the key under which every
						// history row of this contact is written.
						long contactID = migratePalletServiceCompanyContact(palletServiceCompanyID, oldContactID, salutation, forenames, surname, telephone,
							fax, mobile, emailAddress, contactType);

				        String query3 = " select tblContactHistory.ContactDateTime," +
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

						// old_db_statement3 is needed here because old_db_statement2 still holds
						// the open contact list.
						ResultSet resultSet3 = Params.old_db_statement3.executeQuery(query3);
						while (resultSet3.next())
						{
							contactDateTime.setDateTime(resultSet3.getTimestamp(1));
							int type = resultSet3.getInt(2);
							int madeOrReceived = resultSet3.getInt(3);
							String userID = resultSet3.getString(4);
							String userName = resultSet3.getString(5);
							String contactNotes = resultSet3.getString(6);
							String filename = resultSet3.getString(7);
							// getLong() returns 0 for SQL NULL, and migrateContactHistory() treats
							// 0 as no linked email, letter or task, storing 0 in the target row.
							long oldEmailID = resultSet3.getLong(8);
							long oldLetterID = resultSet3.getLong(9);
							long oldTaskID = resultSet3.getLong(10);

							migrateContactHistory(contactID, contactDateTime, type, madeOrReceived, userID, userName, contactNotes,
								filename, oldEmailID, oldLetterID, oldTaskID);
						}
						resultSet3.close();
					}
					resultSet2.close();

					query2 = " select Zone," +
						     "\t Description," +
						     "\t QuarterPalletCharge," +
						     "\t HalfPalletCharge," +
						     "\t FullPalletCharge" +
						     " from   tblPalletServiceTariff" +
						     " where\t PalletServiceCompanyID = " + oldPalletServiceCompanyID;

					// Tariffs reuse old_db_statement2, which is free again now that the contact
					// list has been closed.
					resultSet2 = Params.old_db_statement2.executeQuery(query2);
					while (resultSet2.next())
					{
						String zone = resultSet2.getString(1);
						String description = resultSet2.getString(2);
						// getFloat() yields 0 for a NULL charge, so a missing charge is written as
						// 0.0.
						float quarterPalletCharge = resultSet2.getFloat(3);
						float halfPalletCharge = resultSet2.getFloat(4);
						float fullPalletCharge = resultSet2.getFloat(5);

						migratePalletServiceCompanyTariff(palletServiceCompanyID, zone, description, quarterPalletCharge, halfPalletCharge, fullPalletCharge);
					}
					resultSet2.close();

					// The stop flag is checked only after the whole company and all its children
					// have been written, so the commit after the loop never saves a company left
					// half-done by a cancel.
					if (!keepRunning)
					{
			    		break;
					}
					// With commitRate 100, commitCount reaches 100 after the 100th company; the
					// transaction is then committed and the counter restarts from 0.
					commitCount++;
					if (commitCount == commitRate)
					{
						Params.db.commit();
						commitCount = 0;
					}
					// Progress is refreshed from the worker after every company, followed by a
					// sleep of 0 ms and 1 ns before the next company.
					recordCount++;
					setProgress();
					sleep(0L, 1);
				}
				resultSet.close();
				// The final commit saves everything since the last periodic commit, including the
				// companies completed before a cancel broke the loop.
				Params.db.commit();
			}
			catch (SQLException ex)
			{
			    try
				{
					Params.db.rollback();
				}
			    catch (SQLException ex2)
				{
				}
			    throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}
			catch (Exception ex)
			{
			    try
				{
					Params.db.rollback();
				}
			    catch (SQLException ex2)
				{
				}
			    throw ex;
			}
			// exportComplete() is reached only when the loop ran to the end without a cancel.
			if (keepRunning)
			{
				exportComplete();
			}
        }
        /**
         * Upserts one company by OldID and returns its new-database ID. The currency is resolved
         * first, which may insert the currency and copy its exchange rates. An existing row keeps
         * its ID and has its name, currency and pallet counts overwritten. Otherwise an ID comes
         * from IDGenerator, and OldID is recorded so that later runs find the row.
         */
        private long migratePalletServiceCompany(long oldPalletServiceCompanyID, String palletServiceCompanyName, String currency,
			int num6PackItemsPerPallet, int num12PackItemsPerPallet) throws Exception
        {
			long palletServiceCompanyID = 0;

        	// Text values are trimmed, escaped with SQLStringFormat and wrapped in quotes. A null
        	// stays null, and Java string concatenation then writes the word null, which the
        	// database reads as SQL NULL. Most helpers below use the same pattern.
        	if (palletServiceCompanyName != null)
			{
				palletServiceCompanyName = "'" + StringManager.SQLStringFormat(palletServiceCompanyName.trim()) + "'";
			}
        	// currencyID is 0 when the company has no currency code, and that 0 is written as the
        	// CurrencyID.
        	int currencyID = migrateCurrency(currency);

			String saveStatement = "";
        	boolean exists = false;

	        String query = " select ID" +
						   " from   tblPalletServiceCompany" +
						   " where  OldID = " + oldPalletServiceCompanyID;
			try
			{
				ResultSet resultSet = Params.db_statement.executeQuery(query);
				if (resultSet.next())
				{
	        	   	palletServiceCompanyID = resultSet.getLong(1);
					exists = true;
				}
				resultSet.close();

				if (exists)
				{
					saveStatement = " update tblPalletServiceCompany" +
			                        " set    Name = " + palletServiceCompanyName + "," +
				                    "\t     CurrencyID = " + currencyID + "," +
			                        "        Num6PackItemsPerPallet = " + num6PackItemsPerPallet + "," +
			                        "        Num12PackItemsPerPallet = " + num12PackItemsPerPallet +
		                            " where  ID = " + palletServiceCompanyID;
		            Params.db_statement.executeUpdate(saveStatement);
		        }
		        else
		        {
					palletServiceCompanyID = IDGenerator.getID("tblPalletServiceCompany", "ID");
	                saveStatement = " insert into tblPalletServiceCompany" +
	                                "\t(ID," +
				                    "    OldID," +
					                "\t Name," +
					                "\t CurrencyID," +
					                "    Num6PackItemsPerPallet," +
		                            "    Num12PackItemsPerPallet)" +
									" values (" + palletServiceCompanyID + "," + oldPalletServiceCompanyID + "," +
									palletServiceCompanyName + "," + currencyID + "," + num6PackItemsPerPallet + "," + num12PackItemsPerPallet + ")";
					Params.db_statement.executeUpdate(saveStatement);
		        }
		        return palletServiceCompanyID;
			}
			catch (SQLException ex)
			{
			    try
				{
					Params.db.rollback();
				}
			    catch (SQLException ex2)
				{
				}
			    throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}
			catch (Exception ex)
			{
			    try
				{
					Params.db.rollback();
				}
			    catch (SQLException ex2)
				{
				}
			    throw ex;
			}
		}
        /**
         * Upserts an address by OldID, then records it against the company. A mandatory address is
         * written into the company row itself; any other address goes into the
         * tblPalletServiceCompanyAddress link, keyed by company and address. Telephone, fax and
         * email are stored with the company or the link, not in tblAddress.
         */
        private void migratePalletServiceCompanyAddress(long palletServiceCompanyID, long oldAddressID, String addressType,
			boolean mandatory, String line1, String line2, String line3, String town, String county, String postcode,
			String country, String telephone, String fax, String emailAddress) throws Exception
        {
			long addressID = 0;

        	if (line1 != null)
			{
	            line1 = "'" + StringManager.SQLStringFormat(line1.trim()) + "'";
			}
        	if (line2 != null)
			{
	            line2 = "'" + StringManager.SQLStringFormat(line2.trim()) + "'";
			}
        	if (line3 != null)
			{
	            line3 = "'" + StringManager.SQLStringFormat(line3.trim()) + "'";
			}
        	if (town != null)
			{
	            town = "'" + StringManager.SQLStringFormat(town.trim()) + "'";
			}
        	if (county != null)
			{
	            county = "'" + StringManager.SQLStringFormat(county.trim()) + "'";
			}
        	if (postcode != null)
			{
	            postcode = "'" + StringManager.SQLStringFormat(postcode.trim()) + "'";
			}
        	if (country != null)
			{
	            country = "'" + StringManager.SQLStringFormat(country.trim()) + "'";
			}
        	if (telephone != null)
			{
	            telephone = "'" + StringManager.SQLStringFormat(telephone.trim()) + "'";
			}
        	if (fax != null)
			{
	            fax = "'" + StringManager.SQLStringFormat(fax.trim()) + "'";
			}
        	if (emailAddress != null)
			{
	            emailAddress = "'" + StringManager.SQLStringFormat(emailAddress.trim()) + "'";
			}
        	// A null or empty type description gives an address type ID of 0.
        	int addressTypeID = migrateAddressType(addressType);

			String saveStatement = "";
        	boolean exists = false;

			try
			{
		        String query = " select ID" +
						       " from   tblAddress" +
						       " where  OldID = " + oldAddressID;

				ResultSet resultSet = Params.db_statement.executeQuery(query);
				if (resultSet.next())
				{
	        	   	addressID = resultSet.getLong(1);
					exists = true;
				}
				resultSet.close();

				// The address row carries only the location lines. Its ID is needed below in both
				// cases, whether it was found by OldID or newly generated.
				if (exists)
				{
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
		        else
		        {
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
									" values (" + addressID + "," + oldAddressID + "," + line1 + "," + line2 + "," + line3 + "," + town + "," +
									county + "," + postcode + "," + country + ")";
					Params.db_statement.executeUpdate(saveStatement);
		        }
		        // For a mandatory address, the company's own AddressTypeID, AddressID and contact
		        // numbers are overwritten. If several rows are flagged "T", the last one processed
		        // wins.
		        if (mandatory)
	        	{
					saveStatement = " update tblPalletServiceCompany" +
			                        " set    AddressTypeID = " + addressTypeID + "," +
			                        "\t     AddressID = " + addressID + "," +
	                                "\t     Telephone = " + telephone + "," +
	                                "\t     Fax = " + fax + "," +
	                                "\t     EmailAddress = " + emailAddress +
		                            " where  ID = " + palletServiceCompanyID;
		            Params.db_statement.executeUpdate(saveStatement);
	        	}
	        	else
	        	{
		        	// exists is reset because it still holds the result of the address lookup
		        	// above.
		        	exists = false;
			        query = " select 0" +
							" from   tblPalletServiceCompanyAddress" +
							" where  PalletServiceCompanyID = " + palletServiceCompanyID +
							" and    AddressID = " + addressID;
					resultSet = Params.db_statement.executeQuery(query);
					if (resultSet.next())
					{
						exists = true;
					}
					resultSet.close();

					// The link row is identified by the pair of company ID and address ID, both in
					// the existence check and in the update's where clause.
					if (exists)
					{
						saveStatement = " update tblPalletServiceCompanyAddress" +
						            	" set    AddressTypeID = " + addressTypeID + "," +
						                "        Telephone = " + telephone + "," +
						                "        Fax = " + fax + "," +
						                "        EmailAddress = " + emailAddress +
										" where\t PalletServiceCompanyID = " + palletServiceCompanyID +
										" and    AddressID = " + addressID;
	    		        Params.db_statement.executeUpdate(saveStatement);
	        		}
		        	else
	    	    	{
	    	            saveStatement = " insert into tblPalletServiceCompanyAddress" +
	    					            "   (PalletServiceCompanyID," +
	                                	"    AddressID," +
	                                	"    AddressTypeID," +
						                "    Telephone," +
						                "    Fax," +
						                "    EmailAddress)" +
									    " values (" + palletServiceCompanyID + "," + addressID + "," +
									    addressTypeID + "," + telephone + "," + fax + "," + emailAddress + ")";
	    		        Params.db_statement.executeUpdate(saveStatement);
		        	}
        		}
			}
			catch (SQLException ex)
			{
			    try
				{
					Params.db.rollback();
				}
			    catch (SQLException ex2)
				{
				}
			    throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}
			catch (Exception ex)
			{
			    try
				{
					Params.db.rollback();
				}
			    catch (SQLException ex2)
				{
				}
			    throw ex;
			}
		}
        /**
         * Upserts a contact by OldID and links it to the company, returning the new-database
         * contact ID. The last argument receives the contact type description selected by
         * migrateData(). It is resolved to a tblContactPosition ID, which is stored on the company
         * link rather than on the contact.
         */
        private long migratePalletServiceCompanyContact(long palletServiceCompanyID, long oldContactID, String salutation,
			String forenames, String surname, String telephone, String fax, String mobile, String emailAddress, String contactPosition) throws Exception
		{
			long contactID = 0;

        	if (salutation != null)
			{
	            salutation = "'" + StringManager.SQLStringFormat(salutation.trim()) + "'";
			}
        	if (forenames != null)
			{
	            forenames = "'" + StringManager.SQLStringFormat(forenames.trim()) + "'";
			}
        	if (surname != null)
			{
	            surname = "'" + StringManager.SQLStringFormat(surname.trim()) + "'";
			}
        	if (telephone != null)
			{
	            telephone = "'" + StringManager.SQLStringFormat(telephone.trim()) + "'";
			}
        	if (fax != null)
			{
	            fax = "'" + StringManager.SQLStringFormat(fax.trim()) + "'";
			}
        	if (mobile != null)
			{
	            mobile = "'" + StringManager.SQLStringFormat(mobile.trim()) + "'";
			}
        	if (emailAddress != null)
			{
	            emailAddress = "'" + StringManager.SQLStringFormat(emailAddress.trim()) + "'";
			}
        	int contactPositionID = migrateContactPosition(contactPosition);

			String saveStatement = "";
        	boolean exists = false;

			try
			{
		        String query = " select ID" +
						       " from   tblContact" +
						       " where  OldID = " + oldContactID;

				ResultSet resultSet = Params.db_statement.executeQuery(query);
				if (resultSet.next())
				{
	        	   	contactID = resultSet.getLong(1);
					exists = true;
				}
				resultSet.close();

				// An update rewrites only the name and phone fields. ParentID and ParentType are
				// set on insert, with ParentType fixed to 5, and are not changed for an existing
				// contact.
				if (exists)
				{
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
		        else
		        {
					contactID = IDGenerator.getID("tblContact", "ID");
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
									" values (" + contactID + "," + oldContactID + "," + palletServiceCompanyID + "," +
									5 + "," + salutation + "," + forenames + "," + surname + "," +
									telephone + "," + fax + "," + mobile + "," + emailAddress + ")";
					Params.db_statement.executeUpdate(saveStatement);
		        }

	        	// The company-contact link is keyed by the two IDs. An existing link only has its
	        	// position refreshed; otherwise a new link is inserted.
	        	exists = false;
		        query = " select 0" +
						" from   tblPalletServiceCompanyContact" +
						" where  PalletServiceCompanyID = " + palletServiceCompanyID +
						" and    ContactID = " + contactID;
				resultSet = Params.db_statement.executeQuery(query);
				if (resultSet.next())
				{
					exists = true;
				}
				resultSet.close();

				if (exists)
				{
					saveStatement = " update tblPalletServiceCompanyContact" +
					            	" set    ContactPositionID = " + contactPositionID +
									" where  PalletServiceCompanyID = " + palletServiceCompanyID +
									" and    ContactID = " + contactID;
    		        Params.db_statement.executeUpdate(saveStatement);
        		}
	        	else
    	    	{
    	            saveStatement = " insert into tblPalletServiceCompanyContact" +
    					            "   (PalletServiceCompanyID," +
                                	"    ContactID," +
                                	"    ContactPositionID)" +
								    " values (" + palletServiceCompanyID + "," + contactID + "," + contactPositionID + ")";
    		        Params.db_statement.executeUpdate(saveStatement);
	        	}
				return contactID;
			}
			catch (SQLException ex)
			{
			    try
				{
					Params.db.rollback();
				}
			    catch (SQLException ex2)
				{
				}
			    throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}
			catch (Exception ex)
			{
			    try
				{
					Params.db.rollback();
				}
			    catch (SQLException ex2)
				{
				}
			    throw ex;
			}
    	}
		/**
		 * Writes one history entry for a contact, first making sure its user, email, letter and
		 * task exist in the new database. An entry counts as the same when the contact, date-time,
		 * contact type and made-or-received value all match. A match is overwritten; otherwise a
		 * new per-contact ID is allocated.
		 */
		private void migrateContactHistory(long contactID, LightDateTimeField contactDateTime, int type, int madeOrReceived,
			String userID, String userName, String contactNotes, String filename, long oldEmailID, long oldLetterID, long oldTaskID) throws Exception
		{
			int contactHistoryID = 0;

			// migrateUser() is called before userID is quoted below because it does its own
			// quoting; passing the quoted value would quote it twice.
			migrateUser(userID, userName);

        	if (userID != null)
			{
	            userID = "'" + StringManager.SQLStringFormat(userID.trim()) + "'";
			}
        	if (contactNotes != null)
			{
	            contactNotes = "'" + StringManager.SQLStringFormat(contactNotes.trim()) + "'";
			}
        	if (filename != null)
			{
	            filename = "'" + StringManager.SQLStringFormat(filename.trim()) + "'";
			}

        	// A source ID of 0 means no link, and 0 is stored. A nonzero ID is migrated and
        	// replaced by its new-database ID.
        	long emailID = 0;
        	if (oldEmailID != 0)
        	{
         		emailID = migrateEmail(oldEmailID);
        	}

        	long letterID = 0;
        	if (oldLetterID != 0)
        	{
         		letterID = migrateLetter(oldLetterID);
        	}

        	long taskID = 0;
        	if (oldTaskID != 0)
        	{
         		// The task receives the contact's new ID so that the task row is tied to this
         		// contact.
         		taskID = migrateTask(oldTaskID, contactID);
        	}

			String saveStatement = "";
        	boolean exists = false;

			try
			{
		        // The match uses the query form of the date-time (getDBQueryDateTime), while the
		        // update and insert write getDBDateTime().
		        String query = " select ID" +
						       " from   tblContactHistory" +
						       " where  ContactID = " + contactID +
						       " and    ContactDateTime = " + contactDateTime.getDBQueryDateTime() +
						       " and    ContactType = " + type +
						       " and    MadeOrReceived = " + madeOrReceived;
				ResultSet resultSet = Params.db_statement.executeQuery(query);
				if (resultSet.next())
				{
	        	   	contactHistoryID = resultSet.getInt(1);
					exists = true;
				}
				resultSet.close();

				if (exists)
				{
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
		        else
		        {
					// History IDs are numbered per contact rather than globally, so the next free
					// one comes from getContactHistoryID() instead of IDGenerator.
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
									" values (" + contactID + "," + contactHistoryID + "," +
									contactDateTime.getDBDateTime() + "," + type + "," + madeOrReceived + "," +
									userID + "," + contactNotes + "," + filename + "," + emailID + "," + letterID + "," + taskID + ")";
					Params.db_statement.executeUpdate(saveStatement);
		        }
			}
			catch (SQLException ex)
			{
			    try
				{
					Params.db.rollback();
				}
			    catch (SQLException ex2)
				{
				}
			    throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}
			catch (Exception ex)
			{
			    try
				{
					Params.db.rollback();
				}
			    catch (SQLException ex2)
				{
				}
			    throw ex;
			}
    	}
        /**
         * Returns one more than the highest history ID already stored for the contact. With IDs 1,
         * 2 and 5 present it returns 6. With none, MAX gives NULL, getInt() reads it as 0, and the
         * result is 1.
         */
        private int getContactHistoryID(long contactID) throws Exception
        {
	        int contactHistoryID = 0;
	        String query = " select max(ID)" +
	                       " from   tblContactHistory" +
	                       " where  ContactID = " + contactID;
			try
			{
				ResultSet resultSet = Params.db_statement.executeQuery(query);
	            if (resultSet.next())
	            {
	                contactHistoryID = resultSet.getInt(1);
	            }
	            resultSet.close();
			}
			catch (SQLException ex)
			{
			    throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}
	        contactHistoryID++;
        	return contactHistoryID;
        }
        /**
         * Copies one email and its attachment list from the old database, upserting the email by
         * OldID and returning its new ID. It uses old_db_statement4 because the calling history
         * loop still holds old_db_statement3 open. If the source email is missing, the text fields
         * stay null, attachments keeps its quoted default, and the email row is still written.
         */
        private long migrateEmail(long oldEmailID) throws Exception
		{
        	long emailID = 0;

			String fromList = null;
			String toList = null;
			String ccList = null;
			String bccList = null;
			String subject = null;
			LightDateTimeField dateSent = new LightDateTimeField();
	        dateSent.setDisplayFormat(Params.dateTimeFormat, Params.dateDelimiter, Params.timeDelimiter, Params.dateTimeDBFormat);
			String messageContentType = null;
			String messageText = null;
			// The default is already quoted so it can be concatenated directly when no source row
			// replaces it; a value read from the source is quoted below instead.
			String attachments = "'F'";
			int importanceType = 0;

			String saveStatement = "";
        	boolean exists = false;

			try
			{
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

				ResultSet resultSet4 = Params.old_db_statement4.executeQuery(query4);
				if (resultSet4.next())
				{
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

	            	// Unlike most helpers, the email fields are escaped but not trimmed, so
	            	// leading and trailing spaces in addresses and message text are kept.
	            	if (fromList != null)
					{
			            fromList = "'" + StringManager.SQLStringFormat(fromList) + "'";
					}
                	if (toList != null)
					{
			            toList = "'" + StringManager.SQLStringFormat(toList) + "'";
					}
                	if (ccList != null)
					{
			            ccList = "'" + StringManager.SQLStringFormat(ccList) + "'";
					}
                	if (bccList != null)
					{
			            bccList = "'" + StringManager.SQLStringFormat(bccList) + "'";
					}
                	if (subject != null)
					{
			            subject = "'" + StringManager.SQLStringFormat(subject) + "'";
					}
                	if (messageContentType != null)
					{
			            messageContentType = "'" + StringManager.SQLStringFormat(messageContentType) + "'";
					}
                	if (messageText != null)
					{
			            messageText = "'" + StringManager.SQLStringFormat(messageText) + "'";
					}
                	if (attachments != null)
					{
			            attachments = "'" + StringManager.SQLStringFormat(attachments) + "'";
					}
				}
				resultSet4.close();

		        String query = " select ID" +
								" from   tblEmail" +
								" where  OldID = " + oldEmailID;

				ResultSet resultSet = Params.db_statement.executeQuery(query);
				if (resultSet.next())
				{
	        	   	emailID = resultSet.getLong(1);
					exists = true;
				}
				resultSet.close();

				if (exists)
				{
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
				else
				{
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
									" values (" + emailID + "," + oldEmailID + "," + fromList + "," + toList + "," + ccList + "," + bccList + "," +
									subject + "," + dateSent.getDBDateTime() + "," + messageContentType + "," + attachments + "," + importanceType + "," +
									messageText + ")";
					Params.db_statement.executeUpdate(saveStatement);
		        }

        	    // Attachments are read on the same statement after the email query's result set
        	    // has been closed. An attachment row keyed by email ID and AttachmentID is
        	    // inserted only when absent; an existing one is left unchanged, including its
        	    // filename.
        	    query4 = " select AttachmentID," +
                         "        Filename" +
						 " from   tblEmailAttachment" +
                         " where  EmailID = " + oldEmailID;
				resultSet4 = Params.old_db_statement4.executeQuery(query4);
				while (resultSet4.next())
				{
					int emailAttachmentID = resultSet4.getInt(1);
					String filename = resultSet4.getString(2);

					if (filename != null)
            		{
	            		filename = "'" + StringManager.SQLStringFormat(filename) + "'";
					}

					exists = false;
			        query = " select 0" +
					        " from   tblEmailAttachment" +
					        " where  EmailID = " + emailID +
					        " and    AttachmentID = " + emailAttachmentID;
					resultSet = Params.db_statement.executeQuery(query);
					if (resultSet.next())
					{
						exists = true;
					}
					resultSet.close();

					if (!exists)
					{
		                saveStatement = " insert into tblEmailAttachment" +
			        	                "   (EmailID," +
	                        	        "    AttachmentID," +
	                                	"    Filename)" +
									    " values (" + emailID + "," + emailAttachmentID + "," + filename + ")";
	    	            Params.db_statement.executeUpdate(saveStatement);
    				}
				}
				resultSet4.close();

				return emailID;
			}
			catch (SQLException ex)
			{
			    try
				{
					Params.db.rollback();
				}
			    catch (SQLException ex2)
				{
				}
			    throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}
			catch (Exception ex)
			{
			    try
				{
					Params.db.rollback();
				}
			    catch (SQLException ex2)
				{
				}
			    throw ex;
			}
        }
        /**
         * Copies one letter's text by OldID, updating an existing row or inserting a new one with
         * a generated ID, and returns the new-database letter ID. A missing source letter yields a
         * null LetterText.
         */
        private long migrateLetter(long oldLetterID) throws Exception
        {
        	long letterID = 0;

			String letterText = null;

			String saveStatement = "";
        	boolean exists = false;

			try
        	{
        	    String query4 = " select LetterText" +
			            	    " from   tblLetter" +
		                        " where  ID = " + oldLetterID;
				ResultSet resultSet4 = Params.old_db_statement4.executeQuery(query4);
				if (resultSet4.next())
				{
					letterText = resultSet4.getString(1);
		        	if (letterText != null)
					{
				        letterText = "'" + StringManager.SQLStringFormat(letterText) + "'";
					}
				}
				resultSet4.close();

		        String query = " select ID" +
					       		" from   tblLetter" +
					       		" where  OldID = " + oldLetterID;

				ResultSet resultSet = Params.db_statement.executeQuery(query);
				if (resultSet.next())
				{
		        	letterID = resultSet.getLong(1);
					exists = true;
				}
				resultSet.close();

				if (exists)
				{
					saveStatement = " update tblLetter" +
					                " set    LetterText = " + letterText +
		                            " where  ID = " + letterID;
					Params.db_statement.executeUpdate(saveStatement);
				}
				else
				{
					letterID = IDGenerator.getID("tblLetter", "ID");
	                saveStatement = " insert into tblLetter" +
	                                "\t(ID," +
	                                "    OldID," +
	                                "\t LetterText)" +
	            					" values (" + letterID + "," + oldLetterID + "," + letterText + ")";
					Params.db_statement.executeUpdate(saveStatement);
		        }
			}
			catch (SQLException ex)
			{
			    try
				{
					Params.db.rollback();
				}
			    catch (SQLException ex2)
				{
				}
			    throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}
			catch (Exception ex)
			{
			    try
				{
					Params.db.rollback();
				}
			    catch (SQLException ex2)
				{
				}
			    throw ex;
			}
			return letterID;
		}
        /**
         * Copies one task and returns its new-database ID. Values start from defaults ("F" flags,
         * zero numbers, null notes) that remain if the source task is missing. Both the update and
         * the insert set ContactID to the contact passed in, so a task reached through a different
         * contact is re-pointed to it.
         */
        private long migrateTask(long oldTaskID, long contactID) throws Exception
		{
			long taskID = 0;

	        int taskType = 0;
	        // TaskDate is a plain date field that uses the date formats, while TaskTime and
	        // ReminderDateTime use the date-time formats.
	        LightDateField taskDate = new LightDateField();
			LightDateTimeField taskTime = new LightDateTimeField();
	        int taskDuration = 0;
	        String userID = null;
	        String userName = null;
	        String reminder = "F";
	        int reminderValue = 0;
	        LightDateTimeField reminderDateTime = new LightDateTimeField();
	        String reminderDismissed = "F";
	        String closed = "F";
	        String taskNotes = null;
	        String postTaskNotes = null;

			taskDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
			taskTime.setDisplayFormat(Params.dateTimeFormat, Params.dateDelimiter, Params.timeDelimiter, Params.dateTimeDBFormat);
			reminderDateTime.setDisplayFormat(Params.dateTimeFormat, Params.dateDelimiter, Params.timeDelimiter, Params.dateTimeDBFormat);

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

	            ResultSet resultSet4 = Params.old_db_statement4.executeQuery(query4);
				if (resultSet4.next())
				{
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

				// Called with the raw values; quoting happens afterwards, for the same reason as
				// in migrateContactHistory().
				migrateUser(userID, userName);

	            if (userID != null)
				{
			        userID = "'" + StringManager.SQLStringFormat(userID) + "'";
				}
	            if (reminder != null)
				{
			        reminder = "'" + StringManager.SQLStringFormat(reminder) + "'";
				}
	            if (reminderDismissed != null)
				{
			        reminderDismissed = "'" + StringManager.SQLStringFormat(reminderDismissed) + "'";
				}
	            if (closed != null)
				{
			        closed = "'" + StringManager.SQLStringFormat(closed) + "'";
				}
	            if (taskNotes != null)
				{
			        taskNotes = "'" + StringManager.SQLStringFormat(taskNotes) + "'";
				}
	            if (postTaskNotes != null)
				{
			        postTaskNotes = "'" + StringManager.SQLStringFormat(postTaskNotes) + "'";
				}

		        String query = " select ID" +
						       " from   tblTask" +
						       " where  OldID = " + oldTaskID;

				ResultSet resultSet = Params.db_statement.executeQuery(query);
				if (resultSet.next())
				{
	        	   	taskID = resultSet.getLong(1);
					exists = true;
				}
				resultSet.close();

				if (exists)
				{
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
	        	else
	        	{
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
									" values (" + taskID + "," + oldTaskID + "," + contactID + "," + taskType + "," +
									taskDate.getDBDate() + "," + taskTime.getDBDateTime() + "," + taskDuration + "," +
									userID + "," + reminder + "," + reminderValue + "," + reminderDateTime.getDBDateTime() + "," +
									reminderDismissed + "," + closed + "," + taskNotes + "," + postTaskNotes + ")";
					Params.db_statement.executeUpdate(saveStatement);
	        	}
				return taskID;
			}
			catch (SQLException ex)
			{
			    try
				{
					Params.db.rollback();
				}
			    catch (SQLException ex2)
				{
				}
			    throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}
			catch (Exception ex)
			{
			    try
				{
					Params.db.rollback();
				}
			    catch (SQLException ex2)
				{
				}
			    throw ex;
			}
    	}
		/**
		 * Upserts one tariff zone for a company, matched by company ID and the quoted zone text.
		 * On a match, the row's description and three charges are overwritten; otherwise the next
		 * per-company tariff ID is allocated. The float charges are written in Java's default
		 * float-to-string form, so 12.5f appears as 12.5.
		 */
		private void migratePalletServiceCompanyTariff(long palletServiceCompanyID, String zone, String description,
			float quarterPalletCharge, float halfPalletCharge, float fullPalletCharge) throws Exception
		{
			int ID = 0;

	        if (zone != null)
			{
		        zone = "'" + StringManager.SQLStringFormat(zone.trim()) + "'";
			}
        	if (description != null)
			{
	            description = "'" + StringManager.SQLStringFormat(description.trim()) + "'";
			}

			String saveStatement = "";
        	boolean exists = false;

	        String query = " select ID" +
						   " from   tblPalletServiceCompanyTariff" +
						   " where  PalletServiceCompanyID = " + palletServiceCompanyID +
						   " and    Zone = " + zone;
			try
			{
				ResultSet resultSet = Params.db_statement.executeQuery(query);
				if (resultSet.next())
				{
	        	   	ID = resultSet.getInt(1);
					exists = true;
				}
				resultSet.close();

				if (exists)
				{
					saveStatement = " update tblPalletServiceCompanyTariff" +
	            					" set    Zone = " + zone + "," +
	            					"        Description = " + description + "," +
	            					"        QuarterPalletCharge = " + quarterPalletCharge + "," +
	            					"        HalfPalletCharge = " + halfPalletCharge + "," +
	            					"        FullPalletCharge = " + fullPalletCharge +
									" where  PalletServiceCompanyID = " + palletServiceCompanyID +
									" and    ID = " + ID;
		            Params.db_statement.executeUpdate(saveStatement);
		        }
		        else
		        {
					// Like history IDs, tariff IDs count up within each company, so the same ID
					// can appear under different companies.
					ID = getPalletServiceCompanyTariffID(palletServiceCompanyID);
	                saveStatement = " insert into tblPalletServiceCompanyTariff" +
	                                "   (PalletServiceCompanyID," +
	                                "    ID," +
	                                "    Zone," +
	                                "    Description," +
					                "    QuarterPalletCharge," +
					                "    HalfPalletCharge," +
					                "    FullPalletCharge)" +
									" values (" + palletServiceCompanyID + "," + ID + "," + zone + "," +
									description + "," + quarterPalletCharge + "," + halfPalletCharge + "," + fullPalletCharge + ")";
					Params.db_statement.executeUpdate(saveStatement);
		        }
			}
			catch (SQLException ex)
			{
			    try
				{
					Params.db.rollback();
				}
			    catch (SQLException ex2)
				{
				}
			    throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}
			catch (Exception ex)
			{
			    try
				{
					Params.db.rollback();
				}
			    catch (SQLException ex2)
				{
				}
			    throw ex;
			}
        }
        /**
         * Returns one more than the company's highest tariff ID. For a company with no tariffs,
         * MAX is NULL, which is read as 0, so the first ID is 1.
         */
        public int getPalletServiceCompanyTariffID(long palletServiceCompanyID) throws Exception
		{
            int ID = 0;

            String query = " select MAX(ID)" +
                           " from   tblPalletServiceCompanyTariff" +
                           " where  PalletServiceCompanyID = " + palletServiceCompanyID;
			try
			{
				ResultSet resultSet = Params.db_statement.executeQuery(query);
                if (resultSet.next())
                {
                    ID = resultSet.getInt(1);
                }
                resultSet.close();
			}
			catch (SQLException ex)
			{
			    throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}
            ID++;
		    return ID;
        }
        /**
         * Finds or creates the currency row for a code and returns its ID, or 0 for a null or
         * empty code. Codes other than the four listed are inserted with a null name. Exchange
         * rates are copied on every call, not only when the currency is new.
         */
        private int migrateCurrency(String currencyCode) throws Exception
        {
        	int currencyID = 0;

			if (currencyCode != null && !currencyCode.equals(""))
			{
	            // Trimming happens before quoting, so " GBP " becomes 'GBP' and matches below. The
	            // checks compare the quoted form and are case-sensitive, so "gbp" gets no name.
	            currencyCode = "'" + StringManager.SQLStringFormat(currencyCode.trim()) + "'";

                String name = null;
	            if (currencyCode.equals("'GBP'"))
	            {
                    name = "'Pound Sterling (\u00a3)'";
	            }
	            if (currencyCode.equals("'USD'"))
	            {
                    name = "'US Dollar ($)'";
	            }
	            if (currencyCode.equals("'EUR'"))
	            {
                    name = "'Euro (\u20ac)'";
	            }
	            if (currencyCode.equals("'CZK'"))
	            {
                    name = "'Czech Republic Koruna'";
	            }

				boolean exists = false;

		        String query = " select ID" +
						   	   " from   tblCurrency" +
						   	   " where  Code = " + currencyCode;
				try
				{
					ResultSet resultSet = Params.db_statement.executeQuery(query);
					if (resultSet.next())
					{
	            		currencyID = resultSet.getInt(1);
						exists = true;
					}
					resultSet.close();

					if (!exists)
			        {
						currencyID = (int)IDGenerator.getID("tblCurrency", "ID");
	                	String saveStatement = " insert into tblCurrency" +
						                       "   (ID," +
		                            		   "    Code," +
	                                		   "    Name)" +
									    	   " values (" + currencyID + "," + currencyCode + "," + name + ")";
			    		Params.db_statement.executeUpdate(saveStatement);
			        }
				}
				catch (SQLException ex)
				{
				    try
					{
						Params.db.rollback();
					}
				    catch (SQLException ex2)
					{
					}
				    throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
				}
				catch (Exception ex)
				{
				    try
					{
						Params.db.rollback();
					}
				    catch (SQLException ex2)
					{
					}
				    throw ex;
				}
				// Receives the quoted code, which is concatenated directly into the old-database
				// rate query.
				migrateCurrencyExchangeRates(currencyCode, currencyID);
			}
			return currencyID;
        }
        /**
         * Copies the old exchange rates for one currency. A rate is inserted only when no row
         * exists for the same currency ID and effective date; existing rates are not updated. It
         * runs on old_db_statement2 while that statement is otherwise idle, because
         * migratePalletServiceCompany() calls it before migrateData() opens the address list
         * there.
         */
        private void migrateCurrencyExchangeRates(String currencyCode, int currencyID) throws Exception
        {
        	LightDateField effectiveDate = new LightDateField();
			effectiveDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);

            String query = " select EffectiveDate," +
                           "        ExchangeRate" +
                           " from   tblExchangeRate" +
                           " where  CurrencyCode = " + currencyCode;
			try
			{
				ResultSet resultSet = Params.old_db_statement2.executeQuery(query);
                while (resultSet.next())
                {
					effectiveDate.setDate(resultSet.getDate(1));
					float exchangeRate = resultSet.getFloat(2);
					boolean exists = false;

	                String query2 = " select ID" +
	                                " from   tblExchangeRate" +
	                                " where  CurrencyID = " + currencyID +
	                                " and    EffectiveDate = " + effectiveDate.getDBQueryDate();
					ResultSet resultSet2 = Params.db_statement.executeQuery(query2);
					if (resultSet2.next())
					{
						exists = true;
					}
					resultSet2.close();

					if (!exists)
			        {
						int ID = (int)IDGenerator.getID("tblExchangeRate", "ID");
	                	String saveStatement = " insert into tblExchangeRate" +
						                       "   (ID," +
			                                   "    CurrencyID," +
		                                 	   "    EffectiveDate," +
	                                		   "    ExchangeRate)" +
									    	   " values (" + ID + "," + currencyID + "," + effectiveDate.getDBDate() + "," + exchangeRate + ")";
			    		Params.db_statement.executeUpdate(saveStatement);
			        }
                }
                resultSet.close();
			}
			catch (SQLException ex)
			{
			    try
				{
					Params.db.rollback();
				}
			    catch (SQLException ex2)
				{
				}
			    throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}
			catch (Exception ex)
			{
			    try
				{
					Params.db.rollback();
				}
			    catch (SQLException ex2)
				{
				}
			    throw ex;
			}
        }
        /**
         * Finds an address type by name or inserts it with a generated ID. A null or empty
         * description returns 0 without touching the database.
         */
        private int migrateAddressType(String addressType) throws Exception
        {
        	int addressTypeID = 0;

			if (addressType != null && !addressType.equals(""))
			{
	            addressType = "'" + StringManager.SQLStringFormat(addressType.trim()) + "'";

				boolean exists = false;

		        String query = " select ID" +
						   	   " from   tblAddressType" +
						   	   " where  Name = " + addressType;
				try
				{
					ResultSet resultSet = Params.db_statement.executeQuery(query);
					if (resultSet.next())
					{
	            		addressTypeID = resultSet.getInt(1);
						exists = true;
					}
					resultSet.close();

					if (!exists)
			        {
						addressTypeID = (int)IDGenerator.getID("tblAddressType", "ID");
	                	String saveStatement = " insert into tblAddressType" +
						                       "   (ID," +
			                                   "    Name)" +
									    	   " values (" + addressTypeID + "," + addressType + ")";
			    		Params.db_statement.executeUpdate(saveStatement);
			        }
					return addressTypeID;
				}
				catch (SQLException ex)
				{
				    try
					{
						Params.db.rollback();
					}
				    catch (SQLException ex2)
					{
					}
				    throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
				}
				catch (Exception ex)
				{
				    try
					{
						Params.db.rollback();
					}
				    catch (SQLException ex2)
					{
					}
				    throw ex;
				}
			}
			return addressTypeID;
		}
        /**
         * Does the same find-or-insert as migrateAddressType() for contact positions, keyed by
         * name; a null or empty value returns 0.
         */
        private int migrateContactPosition(String contactPosition) throws Exception
        {
        	int contactPositionID = 0;

			if (contactPosition != null && !contactPosition.equals(""))
			{
	            contactPosition = "'" + StringManager.SQLStringFormat(contactPosition.trim()) + "'";

				boolean exists = false;

		        String query = " select ID" +
						   	   " from   tblContactPosition" +
						   	   " where  Name = " + contactPosition;
				try
				{
					ResultSet resultSet = Params.db_statement.executeQuery(query);
					if (resultSet.next())
					{
	            		contactPositionID = resultSet.getInt(1);
						exists = true;
					}
					resultSet.close();

					if (!exists)
			        {
						contactPositionID = (int)IDGenerator.getID("tblContactPosition", "ID");
	                	String saveStatement = " insert into tblContactPosition" +
						                       "   (ID," +
			                                   "    Name)" +
									    	   " values (" + contactPositionID + "," + contactPosition + ")";
			    		Params.db_statement.executeUpdate(saveStatement);
			        }
					return contactPositionID;
				}
				catch (SQLException ex)
				{
				    try
					{
						Params.db.rollback();
					}
				    catch (SQLException ex2)
					{
					}
				    throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
				}
				catch (Exception ex)
				{
				    try
					{
						Params.db.rollback();
					}
				    catch (SQLException ex2)
					{
					}
				    throw ex;
				}
			}
			return contactPositionID;
		}
        /**
         * Ensures a user row exists for a non-empty user ID. An existing user is left as is, so a
         * changed name in the source is not carried over, and a missing name is inserted as NULL.
         * Callers pass unquoted values because quoting is done here.
         */
        private void migrateUser(String userID, String userName) throws Exception
        {
			if (userID != null && !userID.equals(""))
			{
	            userID = "'" + StringManager.SQLStringFormat(userID.trim()) + "'";

	            if (userName != null)
	            {
		            userName = "'" + StringManager.SQLStringFormat(userName.trim()) + "'";
	            }

				boolean exists = false;

		        String query = " select 0" +
						   	   " from   tblUser" +
						   	   " where  UserID = " + userID;
				try
				{
					ResultSet resultSet = Params.db_statement.executeQuery(query);
					if (resultSet.next())
					{
						exists = true;
					}
					resultSet.close();

					if (!exists)
			        {
	                	String saveStatement = " insert into tblUser" +
						                       "   (UserID," +
			                                   "    UserName)" +
									    	   " values (" + userID + "," + userName + ")";
			    		Params.db_statement.executeUpdate(saveStatement);
				    }
				}
				catch (SQLException ex)
				{
				    try
					{
						Params.db.rollback();
					}
				    catch (SQLException ex2)
					{
					}
				    throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
				}
				catch (Exception ex)
				{
				    try
					{
						Params.db.rollback();
					}
				    catch (SQLException ex2)
					{
					}
				    throw ex;
				}
			}
        }
    }
}
