/*
 * Copies courier records from an old database into the current one, together with each courier's
 * addresses, contacts, contact history and any email, letter or task the history points to, and
 * shows progress in a dialog. Pressing Start launches a worker thread that counts the old couriers
 * and then walks them one at a time; for each courier, nested queries pull its addresses and
 * contacts, and for each contact its history rows. Most writes first look for an existing row, by
 * its OldID or by a key pair such as CourierID and AddressID, and then update it, skip it, or
 * insert a new row, so running the migration again does not create duplicates. The counters the
 * thread updates drive the progress bar. Commits happen every commitRate couriers and once more at
 * the end, and any failure rolls back and reports the message. Cancel, or closing the dialog,
 * clears a flag that the loop checks after each courier.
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

public class MigrateCouriers {

	/**
	 * Set by init from count(*) on the old tblCourier and used as the divisor in setProgress. init
	 * throws before the loop when this is 0, so the division never uses a zero count.
	 */
	private int numberOfRecords = 0;
	/**
	 * Number of couriers fully processed so far. It is incremented once per courier after that
	 * courier's children have been written.
	 */
	private int recordCount = 0;
	/**
	 * Couriers written since the last commit. It resets to 0 each time it reaches commitRate.
	 */
	private int commitCount = 0;
	/**
	 * Number of couriers grouped into one transaction. With 100, a failure rolls back at most the
	 * couriers written since the last multiple of 100.
	 */
	private int commitRate = 100;
	private EscapeDialog dialog;
	private JProgressBar progressBar;
	private JLabel progressLabel;
	private JButton start = new JButton("Start");
	private JButton cancel = new JButton("Cancel");
	/**
	 * Stays null until Start is pressed, which is why the window listeners check it before
	 * cancelling.
	 */
	private MigrateDataThread migrateDataThread = null;

	/**
	 * All layout and display happen in createDialog. The constructor does nothing after that call.
	 */
	public MigrateCouriers() {
		createDialog();
	}

	private void createDialog() {
		dialog = new EscapeDialog(Params.frame, "Migrate Couriers", true);

		dialog.addWindowListener(new WindowAdapter() {
			public void windowOpened(WindowEvent e) {
			}

			// Closing the window only clears the worker's keepRunning flag. The thread stops after
			// it finishes the courier it is on, and it still commits what it has written.
			public void windowClosing(WindowEvent e) {
				if (migrateDataThread != null) {
					migrateDataThread.cancel();
				}
			}

			// dispose() in the worker's run() also fires windowClosed, so cancel() is called again
			// on a thread that has already finished. Because cancel() only sets a flag, the
			// repeated call has no effect.
			public void windowClosed(WindowEvent e) {
				if (migrateDataThread != null) {
					migrateDataThread.cancel();
				}
			}
		});

		// The range is 0 to 100 because setProgress passes a whole percentage, and string painting
		// shows that percentage on the bar.
		progressBar = new JProgressBar(JProgressBar.HORIZONTAL, 0, 100);
		progressBar.setPreferredSize(new Dimension(450, 25));
		progressBar.setStringPainted(true);
		progressLabel = new JLabel(" ");
		progressLabel.setFont(progressLabel.getFont().deriveFont(Font.PLAIN));
		progressLabel.setForeground(Color.black);

		// The buttons are swapped before the thread starts. The catch only sees failures from
		// creating or starting the thread; errors inside the thread are reported through
		// threadException instead.
		start.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				try {
					start.setEnabled(false);
					cancel.setEnabled(true);
					startExport();
				} catch (Exception ex) {
					start.setEnabled(true);
					cancel.setEnabled(false);
					JOptionPane.showMessageDialog(dialog, ex.getMessage(),
							"Error", JOptionPane.ERROR_MESSAGE);
				}
			}
		});

		cancel.setMnemonic('S');
		cancel.setEnabled(false);
		// Cancel is disabled until Start has assigned migrateDataThread, so the field is set by
		// the time this listener can run.
		cancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				migrateDataThread.cancel();
			}
		});

		JPanel progressPanel = new JPanel();
		progressPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 5));
		progressPanel.add(progressBar);

		JPanel labelPanel = new JPanel();
		labelPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		labelPanel.add(progressLabel);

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
		// Two rows and any number of columns, so Start sits above Cancel with a 5-pixel gap
		// between them.
		controlPanel.setLayout(new GridLayout(2, 0, 0, 5));
		controlPanel.add(start);
		controlPanel.add(cancel);
		controlPanel.setBorder(new EmptyBorder(20, 0, 5, 5));

		dialog.getContentPane().add(detailBox, BorderLayout.CENTER);
		dialog.getContentPane().add(controlPanel, BorderLayout.EAST);

		// pack() sizes the dialog to its contents before that size is read to centre it on the
		// screen.
		dialog.pack();

		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension dialogSize = dialog.getSize();

		// The adjusted height is used only to position the dialog, and the dialog's own size is
		// not changed. For example, on a 1080-pixel screen a 1200-pixel dialog is treated as 540
		// pixels high, so its top edge goes at (1080-540)/2 = 270.
		if (dialogSize.height > screenSize.height) {
			dialogSize.height = screenSize.height / 2;
		}
		if (dialogSize.width > screenSize.width) {
			dialogSize.width = screenSize.width;
		}
		dialog.setLocation((screenSize.width - dialogSize.width) / 2,
				(screenSize.height - dialogSize.height) / 2);
		dialog.setVisible(true);
	}

	/**
	 * Each call creates and starts a new worker. Start is disabled before this call, so from the
	 * dialog only one worker runs at a time.
	 */
	private void startExport() throws Exception {
		migrateDataThread = new MigrateDataThread();
		migrateDataThread.start();
	}

	/**
	 * Computes a rounded whole percentage. For example, with recordCount 37 and numberOfRecords
	 * 120, 37/120*100 = 30.83, which rounds to 31, so the bar shows 31%.
	 */
	private void setProgress() {
		Double progressPct = new Double(Math.round((double) recordCount
				/ numberOfRecords * 100));
		int progress = progressPct.intValue();
		progressBar.setValue(progress);
		progressBar.setString(progress + "%");

		// Formats the counts with the default locale's grouping, so 1234 shows as "1,234" in an
		// English locale.
		NumberFormat numberFormat = NumberFormat.getInstance();

		progressLabel.setText("    " + numberFormat.format(recordCount)
				+ " records exported [out of "
				+ numberFormat.format(numberOfRecords) + "]");
	}

	private void exportComplete() {
	}

	/**
	 * invokeLater shows the error box on the event-dispatch thread rather than on the worker. The
	 * box is parented to the main frame, not to this dialog.
	 */
	public void threadException(final String exceptionMessage,
			final String exceptionTitle) {

		EventQueue.invokeLater(new Runnable() {
			public void run() {
				JOptionPane.showMessageDialog(Params.frame, exceptionMessage,
						exceptionTitle, JOptionPane.ERROR_MESSAGE);
			}
		});
	}

	/**
	 * Does the whole copy away from the event thread. Nested queries on the old database use four
	 * separate statements, old_db_statement to old_db_statement4, because re-executing a JDBC
	 * Statement closes the ResultSet it already has open.
	 */
	class MigrateDataThread extends Thread {

		/**
		 * Cleared by cancel(). It is read once per courier in migrateData and again afterwards to
		 * decide whether exportComplete runs.
		 */
		private boolean keepRunning = true;

		/**
		 * The dialog is disposed after a normal finish or a cancel. On an error the dialog stays
		 * open with Cancel disabled, and the message is shown.
		 */
		public void run() {
			try {
				init();
				migrateData();
				dialog.dispose();
			} catch (Exception e) {
				cancel.setEnabled(false);
				threadException(e.getMessage(), "Error");
			}
		}

		public void cancel() {
			keepRunning = false;
		}

		/**
		 * Counts the old couriers so that progress can be shown as a fraction. It throws when
		 * there are none, which stops the run before any write.
		 */
		private void init() throws Exception {

			String countQuery = " select count(*)"
					+ " from   tblCourier";

			try {
				ResultSet resultSet = Params.old_db_statement
						.executeQuery(countQuery);

				// count(*) returns a single row. If no row came back, numberOfRecords would keep
				// its earlier value of 0 and be rejected below.
				if (resultSet.next()) {
					numberOfRecords = resultSet.getInt(1);
				}
				resultSet.close();

			} catch (SQLException ex) {
				// Turns the SQLException into a plain Exception whose message carries the SQL
				// state and the vendor error code, the same pattern every method here uses.
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState()
						+ "] Database error code:" + ex.getErrorCode());
			}

			if (numberOfRecords == 0) {
				throw new Exception("No matching records found");
			}
		}

		/**
		 * Main loop, one pass per old courier. Commits are batched by commitRate, and any failure
		 * rolls back the open batch and rethrows to run().
		 */
		private void migrateData() throws Exception {

			// One field is reused for all history rows. Each row overwrites it with setDateTime
			// before migrateContactHistory reads it, so reading it anywhere else would see the
			// last row's value.
			LightDateTimeField contactDateTime = new LightDateTimeField();
			contactDateTime.setDisplayFormat(Params.dateTimeFormat,
					Params.dateDelimiter, Params.timeDelimiter,
					Params.dateTimeDBFormat);

			String query = " select ID,"
					+ "        Name,"
					+ "        ParcelCost,"
					+ "        DefaultWeightFrom,"
					+ "        DefaultWeightTo"
					+ " from   tblCourier";


			try {
				// The outer courier query keeps old_db_statement open for the whole loop, so the
				// child queries below must run on other statements.
				ResultSet resultSet = Params.old_db_statement
						.executeQuery(query);


				while (resultSet.next()) {
					long oldCourierID = resultSet.getLong(1);
					String courierName = resultSet.getString(2);
					float parcelCost = resultSet.getFloat(3);
					float defaultWeightFrom = resultSet.getFloat(4);
					float defaultWeightTo = resultSet.getFloat(5);

					// The new-database courier ID returned here becomes the parent key for every
					// address and contact written for this courier.
					long courierID = migrateCourier(oldCourierID, courierName,
							parcelCost, defaultWeightFrom, defaultWeightTo);

					// Selects this courier's address rows that have parent type 6. Sorting
					// MandatoryAddress in descending order puts rows with the higher value, such
					// as 'T' over 'F', first.
					String query2 = " select tblAddressType.Description,"
							+ "        tblAddressType.MandatoryAddress,"
							+ "        tblAddressDetails.ID,"
							+ "        tblAddressDetails.Line1,"
							+ "        tblAddressDetails.Line2,"
							+ "        tblAddressDetails.Line3,"
							+ "        tblAddressDetails.Town,"
							+ "        tblAddressDetails.County,"
							+ "        tblAddressDetails.Postcode,"
							+ "        tblAddressDetails.Country,"
							+ "        tblAddressDetails.Telephone,"
							+ "        tblAddressDetails.Fax,"
							+ "        tblAddressDetails.EmailAddress"
							+ " from   (tblAddress left join tblAddressDetails on"
							+ "     tblAddressDetails.ID = tblAddress.AddressID) left join tblAddressType on"
							+ "     tblAddressType.ID = tblAddress.AddressTypeID"
							+ " where  tblAddress.ParentID = " + oldCourierID
							+ " and    tblAddress.ParentType = " + 6
							+ " order by tblAddressType.MandatoryAddress desc";

					// old_db_statement2 is used for the address query and then for the contact
					// query. Each result set is fully read before the statement is reused.
					ResultSet resultSet2 = Params.old_db_statement2
							.executeQuery(query2);

					while (resultSet2.next()) {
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

						// Only the exact string "T" counts as mandatory. A null value, "t" or any
						// other value is treated as not mandatory.
						boolean mandatory = false;
						if (mandatoryStr != null
								&& mandatoryStr.equals("T")) {
							mandatory = true;
						}

						migrateCourierAddress(courierID, oldAddressID,
								addressType, mandatory, line1, line2, line3,
								town, county, postcode, country, telephone, fax,
								emailAddress);
					}


					// Closed before old_db_statement2 is re-executed for the contacts query.
					resultSet2.close();

					// Selects contacts that have the same parent ID and parent type 6. The joined
					// type description becomes the courier-contact position.
					query2 = " select tblContact.ID,"
							+ "	 tblContact.Salutation,"
							+ "	 tblContact.Forenames,"
							+ "	 tblContact.Surname,"
							+ "	 tblContact.Telephone,"
							+ "	 tblContact.Fax,"
							+ "	 tblContact.Mobile,"
							+ "	 tblContact.EmailAddress,"
							+ "	 tblContactType.Description"
							+ " from   tblContact left join tblContactType on"
							+ "	 tblContactType.ID = tblContact.ContactType"
							+ " where"
							+ "	 tblContact.ParentID = " + oldCourierID
							+ " and"
							+ "	 tblContact.ParentType = " + 6;


					resultSet2 = Params.old_db_statement2.executeQuery(query2);

					while (resultSet2.next()) {
						long oldContactID = resultSet2.getLong(1);
						String salutation = resultSet2.getString(2);
						String forenames = resultSet2.getString(3);
						String surname = resultSet2.getString(4);
						String telephone = resultSet2.getString(5);
						String fax = resultSet2.getString(6);
						String mobile = resultSet2.getString(7);
						String emailAddress = resultSet2.getString(8);
						String contactType = resultSet2.getString(9);

						// Returns the contact's new ID, which keys that contact's history rows
						// below.
						long contactID = migrateCourierContact(courierID,
								oldContactID, salutation, forenames, surname,
								telephone, fax, mobile, emailAddress,
								contactType);

						// Selects history rows by the old contact ID. The left join to tblUser
						// supplies the user name that migrateUser needs when the user is not yet
						// in the new database.
						String query3 = " select tblContactHistory.ContactDateTime,"
								+ "        tblContactHistory.ContactType,"
								+ "        tblContactHistory.MadeOrReceived,"
								+ "        tblUser.UserID,"
								+ "        tblUser.UserName,"
								+ "        tblContactHistory.ContactNotes,"
								+ "        tblContactHistory.Filename,"
								+ "        tblContactHistory.EmailID,"
								+ "        tblContactHistory.LetterID,"
								+ "        tblContactHistory.TaskID"
								+ " from   tblContactHistory left join tblUser on"
								+ "     tblUser.UserID = tblContactHistory.UserID"
								+ " where  tblContactHistory.ContactID = "
								+ oldContactID;


						// old_db_statement3 is used because old_db_statement2 is still iterating
						// contacts. Email, letter and task lookups use old_db_statement4.
						ResultSet resultSet3 = Params.old_db_statement3
								.executeQuery(query3);


						while (resultSet3.next()) {
							contactDateTime.setDateTime(resultSet3
									.getTimestamp(1));
							int type = resultSet3.getInt(2);
							int madeOrReceived = resultSet3.getInt(3);
							String userID = resultSet3.getString(4);
							String userName = resultSet3.getString(5);
							String contactNotes = resultSet3.getString(6);
							String filename = resultSet3.getString(7);
							long oldEmailID = resultSet3.getLong(8);
							long oldLetterID = resultSet3.getLong(9);
							long oldTaskID = resultSet3.getLong(10);

							migrateContactHistory(contactID, contactDateTime,
									type, madeOrReceived, userID, userName,
									contactNotes, filename, oldEmailID,
									oldLetterID, oldTaskID);
						}

						resultSet3.close();
					}

					resultSet2.close();

					// The check comes after the current courier and all its children have been
					// written. The break skips the counters, but the final commit after the loop
					// still saves that courier.
					if (!keepRunning) {
						break;
					}

					commitCount++;

					// For example, with 250 couriers, commits happen after the 100th and the 200th
					// courier, and the last 50 are committed after the loop.
					if (commitCount == commitRate) {
						Params.db.commit();
						commitCount = 0;
					}

					recordCount++;
					setProgress();
					// Thread.sleep(0, 1) asks for a pause of 0 ms and 1 ns between couriers.
					sleep(0, 1);
				}

				resultSet.close();
				// Runs after a normal finish and also after a cancel break, so a cancelled run
				// keeps everything written so far.
				Params.db.commit();

			} catch (SQLException ex) {
				// A failure during rollback is ignored so that the original database error is the
				// one reported.
				try {
					Params.db.rollback();

				} catch (SQLException e) {
				}
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState()
						+ "] Database error code:" + ex.getErrorCode());

			} catch (Exception ex) {
				try {
					Params.db.rollback();

				} catch (SQLException e) {
				}
				throw ex;
			}

			// exportComplete runs only when the loop ended without a cancel.
			if (keepRunning) {
				exportComplete();
			}
		}

		/**
		 * Writes one courier to the new tblCourier, matched on OldID, and returns its new ID
		 * either way.
		 */
		private long migrateCourier(long oldCourierID, String courierName,
				float parcelCost, float defaultWeightFrom,
				float defaultWeightTo) throws Exception {

			long courierID = 0;


			// A null name stays null. String concatenation then writes the text null into the SQL,
			// which the database reads as NULL.
			if (courierName != null) {
				courierName = "'"
						+ StringManager.SQLStringFormat(courierName.trim())
						+ "'";
			}

			String saveStatement = "";
			boolean exists = false;

			// The OldID lookup is what makes a rerun update the courier instead of adding it
			// again.
			String query = " select ID"
					+ " from   tblCourier"
					+ " where  OldID = " + oldCourierID;

			try {
				ResultSet resultSet = Params.db_statement.executeQuery(query);

				if (resultSet.next()) {
					courierID = resultSet.getLong(1);
					exists = true;
				}
				resultSet.close();

				// An update keeps the existing ID and OldID and refreshes only the copied columns.
				if (exists) {

					saveStatement = " update tblCourier set"
							+ "    Name = " + courierName + ","
							+ "        ParcelCost = " + parcelCost + ","
							+ "        DefaultWeightFrom = " + defaultWeightFrom + ","
							+ "        DefaultWeightTo = " + defaultWeightTo
							+ " where  ID = " + courierID;

					Params.db_statement.executeUpdate(saveStatement);

				} else {

					courierID = IDGenerator.getID("tblCourier", "ID");

					// Float values are concatenated through Float.toString, so a parcel cost of
					// 2.5 appears as 2.5 in the statement.
					saveStatement = " insert into tblCourier"
							+ "	(ID,"
							+ "	 OldID,"
							+ "	 Name,"
							+ "    ParcelCost,"
							+ "    DefaultWeightFrom,"
							+ "    DefaultWeightTo)"
							+ " values (" + courierID
							+ "," + oldCourierID
							+ "," + courierName
							+ "," + parcelCost
							+ "," + defaultWeightFrom
							+ "," + defaultWeightTo + ")";

					Params.db_statement.executeUpdate(saveStatement);
				}
				return courierID;

			} catch (SQLException ex) {
				try {
					Params.db.rollback();

				} catch (SQLException e) {
				}
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState()
						+ "] Database error code:" + ex.getErrorCode());

			} catch (Exception ex) {
				try {
					Params.db.rollback();

				} catch (SQLException e) {
				}
				throw ex;
			}
		}

		/**
		 * Writes one address to tblAddress, matched on OldID. It then stores its type, phone, fax
		 * and email either on the courier row, for a mandatory address, or on a tblCourierAddress
		 * link row.
		 */
		private void migrateCourierAddress(long courierID, long oldAddressID,
				String addressType, boolean mandatory, String line1,
				String line2, String line3, String town, String county,
				String postcode, String country, String telephone, String fax,
				String emailAddress) throws Exception {

			long addressID = 0;


			// Each non-null text value is trimmed, passed through SQLStringFormat and wrapped in
			// single quotes. Null values stay null and become SQL NULL.
			if (line1 != null) {
				line1 = "'" + StringManager.SQLStringFormat(line1.trim()) + "'";
			}

			if (line2 != null) {
				line2 = "'" + StringManager.SQLStringFormat(line2.trim()) + "'";
			}

			if (line3 != null) {
				line3 = "'" + StringManager.SQLStringFormat(line3.trim()) + "'";
			}

			if (town != null) {
				town = "'" + StringManager.SQLStringFormat(town.trim()) + "'";
			}

			if (county != null) {
				county = "'" + StringManager.SQLStringFormat(county.trim()) + "'";
			}

			if (postcode != null) {
				postcode = "'" + StringManager.SQLStringFormat(postcode.trim()) + "'";
			}

			if (country != null) {
				country = "'" + StringManager.SQLStringFormat(country.trim()) + "'";
			}

			if (telephone != null) {
				telephone = "'" + StringManager.SQLStringFormat(telephone.trim()) + "'";
			}

			if (fax != null) {
				fax = "'" + StringManager.SQLStringFormat(fax.trim()) + "'";
			}

			if (emailAddress != null) {
				emailAddress = "'" + StringManager.SQLStringFormat(emailAddress.trim()) + "'";
			}

			// The address type is resolved before the try block. migrateAddressType does its own
			// rollback if it fails, and it returns 0 for a null or empty description.
			int addressTypeID = migrateAddressType(addressType);

			String saveStatement = "";
			boolean exists = false;

			try {

				String query = " select ID"
						+ " from   tblAddress"
						+ " where  OldID = " + oldAddressID;

				ResultSet resultSet = Params.db_statement.executeQuery(query);

				if (resultSet.next()) {
					addressID = resultSet.getLong(1);
					exists = true;
				}

				resultSet.close();

				if (exists) {

					// tblAddress has no phone, fax or email columns, so those values are written
					// further down to the courier row or to the link row.
					saveStatement = " update tblAddress set"
							+ "    Line1 = " + line1 + ","
							+ "        Line2 = " + line2 + ","
							+ "        Line3 = " + line3 + ","
							+ "        Town = " + town + ","
							+ "        County = " + county + ","
							+ "        Postcode = " + postcode + ","
							+ "        Country = " + country
							+ " where  ID = " + addressID;

					Params.db_statement.executeUpdate(saveStatement);

				} else {

					addressID = IDGenerator.getID("tblAddress", "ID");

					saveStatement = " insert into tblAddress"
							+ "   (ID,"
							+ "    OldID,"
							+ "    Line1,"
							+ "    Line2,"
							+ "    Line3,"
							+ "    Town,"
							+ "    County,"
							+ "    Postcode,"
							+ "    Country)"
							+ " values (" + addressID
							+ "," + oldAddressID
							+ "," + line1
							+ "," + line2
							+ "," + line3
							+ "," + town
							+ "," + county
							+ "," + postcode
							+ "," + country + ")";

					Params.db_statement.executeUpdate(saveStatement);
				}

				// A mandatory address overwrites the courier's own AddressTypeID, AddressID,
				// Telephone, Fax and EmailAddress, and no link row is written for it. If several
				// mandatory rows exist, the last one processed wins.
				if (mandatory) {
					saveStatement = " update tblCourier set"
							+ "    AddressTypeID = " + addressTypeID + ","
							+ "	     AddressID = " + addressID + ","
							+ "	     Telephone = " + telephone + ","
							+ "	     Fax = " + fax + ","
							+ "	     EmailAddress = " + emailAddress
							+ " where  ID = " + courierID;

					Params.db_statement.executeUpdate(saveStatement);

				} else {

					// Reset because exists still holds the result of the tblAddress lookup.
					exists = false;

					// Link rows are keyed by the pair of CourierID and AddressID, so the same
					// address under the same courier is updated rather than repeated.
					query = " select 0"
							+ " from   tblCourierAddress"
							+ " where  CourierID = " + courierID
							+ " and    AddressID = " + addressID;

					resultSet = Params.db_statement.executeQuery(query);

					if (resultSet.next()) {
						exists = true;
					}

					resultSet.close();

					if (exists) {
						saveStatement = " update tblCourierAddress set"
								+ "    AddressTypeID = " + addressTypeID + ","
								+ "        Telephone = " + telephone + ","
								+ "        Fax = " + fax + ","
								+ "        EmailAddress = " + emailAddress
								+ " where"
								+ "	 CourierID = " + courierID
								+ " and    AddressID = " + addressID;

						Params.db_statement.executeUpdate(saveStatement);

					} else {

						saveStatement = " insert into tblCourierAddress"
								+ "   (CourierID,"
								+ "    AddressID,"
								+ "    AddressTypeID,"
								+ "    Telephone,"
								+ "    Fax,"
								+ "    EmailAddress)"
								+ " values (" + courierID
								+ "," + addressID
								+ "," + addressTypeID
								+ "," + telephone
								+ "," + fax
								+ "," + emailAddress + ")";

						Params.db_statement.executeUpdate(saveStatement);
					}
				}

			} catch (SQLException ex) {
				try {
					Params.db.rollback();

				} catch (SQLException e) {
				}
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState()
						+ "] Database error code:" + ex.getErrorCode());

			} catch (Exception ex) {
				try {
					Params.db.rollback();

				} catch (SQLException e) {
				}
				throw ex;
			}
		}

		/**
		 * Writes one contact to tblContact, matched on OldID, and then updates or inserts its
		 * tblCourierContact link carrying the position. It returns the contact's new ID.
		 */
		private long migrateCourierContact(long courierID, long oldContactID,
				String salutation, String forenames, String surname,
				String telephone, String fax, String mobile,
				String emailAddress, String contactPosition) throws Exception {

			long contactID = 0;


			if (salutation != null) {
				salutation = "'"
						+ StringManager.SQLStringFormat(salutation.trim()) + "'";
			}

			if (forenames != null) {
				forenames = "'"
						+ StringManager.SQLStringFormat(forenames.trim()) + "'";
			}

			if (surname != null) {
				surname = "'"
						+ StringManager.SQLStringFormat(surname.trim()) + "'";
			}

			if (telephone != null) {
				telephone = "'"
						+ StringManager.SQLStringFormat(telephone.trim()) + "'";
			}

			if (fax != null) {
				fax = "'" + StringManager.SQLStringFormat(fax.trim()) + "'";
			}

			if (mobile != null) {
				mobile = "'"
						+ StringManager.SQLStringFormat(mobile.trim()) + "'";
			}

			if (emailAddress != null) {
				emailAddress = "'"
						+ StringManager.SQLStringFormat(emailAddress.trim())
						+ "'";
			}

			// The contact type description becomes a position ID. A null or empty description
			// gives 0 and no database work.
			int contactPositionID = migrateContactPosition(contactPosition);

			String saveStatement = "";
			boolean exists = false;

			try {

				String query = " select ID"
						+ " from   tblContact"
						+ " where  OldID = " + oldContactID;

				ResultSet resultSet = Params.db_statement.executeQuery(query);

				if (resultSet.next()) {
					contactID = resultSet.getLong(1);
					exists = true;
				}

				resultSet.close();

				if (exists) {

					// An update leaves ParentID and ParentType as they were when the row was first
					// inserted.
					saveStatement = " update tblContact set"
							+ "    Salutation = " + salutation + ","
							+ "        Forenames = " + forenames + ","
							+ "        Surname = " + surname + ","
							+ "        Telephone = " + telephone + ","
							+ "        Fax = " + fax + ","
							+ "        Mobile = " + mobile + ","
							+ "        EmailAddress = " + emailAddress
							+ " where  ID = " + contactID;

					Params.db_statement.executeUpdate(saveStatement);

				} else {

					contactID = IDGenerator.getID("tblContact", "ID");

					// A new contact records the courier's new ID as ParentID, with parent type 6.
					saveStatement = " insert into tblContact"
							+ "   (ID,"
							+ "    OldID,"
							+ "    ParentID,"
							+ "    ParentType,"
							+ "    Salutation,"
							+ "    Forenames,"
							+ "    Surname, "
							+ "    Telephone,"
							+ "    Fax,"
							+ "    Mobile,"
							+ "    EmailAddress)"
							+ " values (" + contactID
							+ "," + oldContactID
							+ "," + courierID
							+ "," + 6
							+ "," + salutation
							+ "," + forenames
							+ "," + surname
							+ "," + telephone
							+ "," + fax
							+ "," + mobile
							+ "," + emailAddress + ")";

					Params.db_statement.executeUpdate(saveStatement);
				}

				// Reset because exists still holds the result of the tblContact lookup. The link
				// is keyed by the pair of CourierID and ContactID.
				exists = false;

				query = " select 0"
						+ " from   tblCourierContact"
						+ " where  CourierID = " + courierID
						+ " and    ContactID = " + contactID;

				resultSet = Params.db_statement.executeQuery(query);

				if (resultSet.next()) {
					exists = true;
				}
				resultSet.close();

				if (exists) {
					saveStatement = " update tblCourierContact set"
							+ "    ContactPositionID = " + contactPositionID
							+ " where  CourierID = " + courierID
							+ " and    ContactID = " + contactID;

					Params.db_statement.executeUpdate(saveStatement);

				} else {
					saveStatement = " insert into tblCourierContact"
							+ "   (CourierID,"
							+ "    ContactID,"
							+ "    ContactPositionID)"
							+ " values ("
							+ courierID + ","
							+ contactID + ","
							+ contactPositionID + ")";

					Params.db_statement.executeUpdate(saveStatement);
				}

			} catch (SQLException ex) {
				try {
					Params.db.rollback();

				} catch (SQLException e) {
				}
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState()
						+ "] Database error code:" + ex.getErrorCode());

			} catch (Exception ex) {
				try {
					Params.db.rollback();

				} catch (SQLException e) {
				}
				throw ex;
			}
			return contactID;
		}

		/**
		 * Writes one history row for a contact. It first copies the user and any linked email,
		 * letter and task so that the new row can hold their new IDs.
		 */
		private void migrateContactHistory(long contactID,
				LightDateTimeField contactDateTime, int type,
				int madeOrReceived, String userID, String userName,
				String contactNotes, String filename, long oldEmailID,
				long oldLetterID, long oldTaskID) throws Exception {

			int contactHistoryID = 0;
			// migrateUser receives the raw user ID. Reassigning the parameter inside that method
			// does not change this method's copy, which is quoted below.
			migrateUser(userID, userName);

			if (userID != null) {
				userID = "'" + StringManager.SQLStringFormat(userID.trim())
						+ "'";
			}

			if (contactNotes != null) {
				contactNotes = "'"
						+ StringManager.SQLStringFormat(contactNotes.trim())
						+ "'";
			}

			if (filename != null) {
				filename = "'" + StringManager.SQLStringFormat(filename.trim())
						+ "'";
			}

			// ResultSet.getLong returns 0 for SQL NULL, so a history row with no email, letter or
			// task keeps 0 for that link.
			long emailID = 0;

			if (oldEmailID != 0) {
				emailID = migrateEmail(oldEmailID);
			}

			long letterID = 0;

			if (oldLetterID != 0) {
				letterID = migrateLetter(oldLetterID);
			}

			long taskID = 0;

			if (oldTaskID != 0) {
				taskID = migrateTask(oldTaskID, contactID);
			}

			String saveStatement = "";
			boolean exists = false;

			try {

				// Rows are matched on contact, date-time, type and direction, because history rows
				// carry no OldID.
				String query = " select ID"
						+ " from   tblContactHistory"
						+ " where  ContactID = " + contactID
						+ " and    ContactDateTime = "
						+ contactDateTime.getDBQueryDateTime()
						+ " and    ContactType = " + type
						+ " and    MadeOrReceived = " + madeOrReceived;


				ResultSet resultSet = Params.db_statement.executeQuery(query);

				if (resultSet.next()) {
					contactHistoryID = resultSet.getInt(1);
					exists = true;
				}

				resultSet.close();

				if (exists) {
					saveStatement = " update tblContactHistory set"
							+ "    ContactDateTime = "
							+ contactDateTime.getDBDateTime() + ","
							+ "        ContactType = " + type + ","
							+ "        MadeOrReceived = " + madeOrReceived
							+ ","
							+ "        UserID = " + userID + ","
							+ "        ContactNotes = " + contactNotes + ","
							+ "        Filename = " + filename + ","
							+ "        EmailID = " + emailID + ","
							+ "        LetterID = " + letterID + ","
							+ "        TaskID = " + taskID
							+ " where  ContactID = " + contactID
							+ " and    ID = " + contactHistoryID;


					Params.db_statement.executeUpdate(saveStatement);

				} else {
					// A new history ID is numbered within its contact, not across the whole table.
					contactHistoryID = getContactHistoryID(contactID);
					saveStatement = " insert into tblContactHistory"
							+ "   (ContactID,"
							+ "    ID,"
							+ "    ContactDateTime,"
							+ "    ContactType,"
							+ "    MadeOrReceived,"
							+ "    UserID,"
							+ "    ContactNotes,"
							+ "    Filename,"
							+ "    EmailID,"
							+ "    LetterID,"
							+ "    TaskID)"
							+ " values ("
							+ contactID + ","
							+ contactHistoryID + ","
							+ contactDateTime.getDBDateTime() + ","
							+ type + ","
							+ madeOrReceived + ","
							+ userID + ","
							+ contactNotes + ","
							+ filename + ","
							+ emailID + ","
							+ letterID + ","
							+ taskID + ")";

					Params.db_statement.executeUpdate(saveStatement);
				}

			} catch (SQLException ex) {
				try {
					Params.db.rollback();

				} catch (SQLException e) {
				}
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState()
						+ "] Database error code:" + ex.getErrorCode());

			} catch (Exception ex) {
				try {
					Params.db.rollback();
				} catch (SQLException e) {
				}
				throw ex;
			}
		}

		/**
		 * Returns one more than the largest history ID for the contact. For example, a max of 4
		 * gives 5; with no rows, max(ID) is SQL NULL, getInt returns 0, and the result is 1.
		 */
		private int getContactHistoryID(long contactID) throws Exception {

			int contactHistoryID = 0;

			String query = " select max(ID)"
					+ " from   tblContactHistory"
					+ " where  ContactID = " + contactID;

			try {
				ResultSet resultSet = Params.db_statement.executeQuery(query);

				if (resultSet.next()) {
					contactHistoryID = resultSet.getInt(1);
				}
				resultSet.close();

			} catch (SQLException ex) {
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState()
						+ "] Database error code:" + ex.getErrorCode());
			}
			contactHistoryID++;
			return contactHistoryID;
		}

		/**
		 * Reads the email from the old tblEmail on old_db_statement4 and updates or inserts it in
		 * the new tblEmail by OldID. It then adds any attachments that are missing, and returns
		 * the new email ID.
		 */
		private long migrateEmail(long oldEmailID) throws Exception {

			long emailID = 0;

			String fromList = null;
			String toList = null;
			String ccList = null;
			String bccList = null;
			String subject = null;
			LightDateTimeField dateSent = new LightDateTimeField();
			dateSent.setDisplayFormat(Params.dateTimeFormat, Params.dateDelimiter,
					Params.timeDelimiter, Params.dateTimeDBFormat);
			String messageContentType = null;
			String messageText = null;
			// Already quoted, because the quoting step below runs only when the old row is found.
			// If the email is missing, the insert stores 'F' for this column and NULL for the text
			// columns.
			String attachments = "'F'";
			int importanceType = 0;

			String saveStatement = "";
			boolean exists = false;

			try {
				String query4 = " select FromList,"
						+ "        ToList,"
						+ "        CCList,"
						+ "        BCCList,"
						+ "        Subject,"
						+ "        SentReceivedDate,"
						+ "        MessageContentType,"
						+ "        MessageText,"
						+ "        Attachments,"
						+ "        Importance"
						+ " from   tblEmail"
						+ " where  ID = " + oldEmailID;

				ResultSet resultSet4 = Params.old_db_statement4
						.executeQuery(query4);

				// At most one row is expected, because the query filters on the primary ID.
				if (resultSet4.next()) {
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

					// The email fields are quoted without trimming, unlike the courier and contact
					// text.
					if (fromList != null) {
						fromList = "'"
								+ StringManager.SQLStringFormat(fromList) + "'";
					}

					if (toList != null) {
						toList = "'" + StringManager.SQLStringFormat(toList)
								+ "'";
					}

					if (ccList != null) {
						ccList = "'" + StringManager.SQLStringFormat(ccList)
								+ "'";
					}

					if (bccList != null) {
						bccList = "'" + StringManager.SQLStringFormat(bccList)
								+ "'";
					}

					if (subject != null) {
						subject = "'"
								+ StringManager.SQLStringFormat(subject) + "'";
					}

					if (messageContentType != null) {
						messageContentType = "'"
								+ StringManager
								.SQLStringFormat(messageContentType)
								+ "'";
					}

					if (messageText != null) {
						messageText = "'"
								+ StringManager.SQLStringFormat(messageText)
								+ "'";
					}

					if (attachments != null) {
						attachments = "'"
								+ StringManager.SQLStringFormat(attachments)
								+ "'";
					}
				}

				resultSet4.close();

				// This runs whether or not the old email was found, so a missing source still
				// produces a row under the old ID.
				String query = " select ID"
						+ " from   tblEmail"
						+ " where  OldID = " + oldEmailID;

				ResultSet resultSet = Params.db_statement.executeQuery(query);

				if (resultSet.next()) {
					emailID = resultSet.getLong(1);
					exists = true;
				}

				resultSet.close();

				if (exists) {
					saveStatement = " update tblEmail set"
							+ "    FromList = " + fromList + ","
							+ "        ToList = " + toList + ","
							+ "        CCList = " + ccList + ","
							+ "        BCCList = " + bccList + ","
							+ "        Subject = " + subject + ","
							+ "        SentReceivedDate = "
							+ dateSent.getDBDateTime() + ","
							+ "        MessageContentType = "
							+ messageContentType + ","
							+ "        Attachments = " + attachments + ","
							+ "        Importance = " + importanceType + ","
							+ "        MessageText = " + messageText
							+ " where  ID = " + emailID;

					Params.db_statement.executeUpdate(saveStatement);

				} else {

					emailID = IDGenerator.getID("tblEmail", "ID");
					saveStatement = " insert into tblEmail"
							+ "	(ID,"
							+ "    OldID,"
							+ "	 FromList,"
							+ "	 ToList,"
							+ "	 CCList,"
							+ "	 BCCList,"
							+ "	 Subject,"
							+ "	 SentReceivedDate,"
							+ "	 MessageContentType,"
							+ "	 Attachments,"
							+ "	 Importance,"
							+ "	 MessageText)"
							+ " values (" + emailID
							+ "," + oldEmailID
							+ "," + fromList
							+ "," + toList
							+ "," + ccList
							+ "," + bccList
							+ "," + subject
							+ "," + dateSent.getDBDateTime()
							+ "," + messageContentType
							+ "," + attachments
							+ "," + importanceType
							+ "," + messageText + ")";

					Params.db_statement.executeUpdate(saveStatement);
				}

				// old_db_statement4 is reused here because resultSet4 was closed after the first
				// read.
				query4 = " select AttachmentID,"
						+ "        Filename"
						+ " from   tblEmailAttachment"
						+ " where  EmailID = " + oldEmailID;

				resultSet4 = Params.old_db_statement4.executeQuery(query4);

				while (resultSet4.next()) {
					int emailAttachmentID = resultSet4.getInt(1);
					String filename = resultSet4.getString(2);

					if (filename != null) {
						filename = "'" + StringManager.SQLStringFormat(filename)
								+ "'";
					}

					// Reset for each attachment so that the previous attachment's result does not
					// carry over.
					exists = false;

					query = " select 0"
							+ " from   tblEmailAttachment"
							+ " where  EmailID = " + emailID
							+ " and    AttachmentID = " + emailAttachmentID;

					resultSet = Params.db_statement.executeQuery(query);

					if (resultSet.next()) {
						exists = true;
					}

					resultSet.close();

					// An attachment that already exists is left unchanged, and only new ones are
					// inserted.
					if (!exists) {
						saveStatement = " insert into tblEmailAttachment"
								+ "   (EmailID,"
								+ "    AttachmentID,"
								+ "    Filename)"
								+ " values (" + emailID
								+ "," + emailAttachmentID
								+ "," + filename + ")";

						Params.db_statement.executeUpdate(saveStatement);
					}
				}

				resultSet4.close();

			} catch (SQLException ex) {
				try {
					Params.db.rollback();

				} catch (SQLException e) {
				}
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState()
						+ "] Database error code:" + ex.getErrorCode());

			} catch (Exception ex) {
				try {
					Params.db.rollback();

				} catch (SQLException e) {
				}
				throw ex;
			}
			return emailID;
		}

		/**
		 * Copies an old letter's text into tblLetter, updating by OldID or inserting with a new
		 * ID, and returns the letter's new ID.
		 */
		private long migrateLetter(long oldLetterID) throws Exception {

			long letterID = 0;

			String letterText = null;

			String saveStatement = "";
			boolean exists = false;

			try {
				String query4 = " select LetterText"
						+ " from   tblLetter"
						+ " where  ID = " + oldLetterID;

				ResultSet resultSet4 = Params.old_db_statement4
						.executeQuery(query4);

				// If the old letter is missing, letterText stays null and the row is written with
				// a NULL text.
				if (resultSet4.next()) {
					letterText = resultSet4.getString(1);

					if (letterText != null) {
						letterText = "'"
								+ StringManager.SQLStringFormat(letterText)
								+ "'";
					}
				}

				resultSet4.close();

				String query = " select ID"
						+ " from   tblLetter"
						+ " where  OldID = " + oldLetterID;

				ResultSet resultSet = Params.db_statement.executeQuery(query);

				if (resultSet.next()) {
					letterID = resultSet.getLong(1);
					exists = true;
				}

				resultSet.close();

				if (exists) {
					saveStatement = " update tblLetter set"
							+ "    LetterText = " + letterText
							+ " where  ID = " + letterID;

					Params.db_statement.executeUpdate(saveStatement);

				} else {

					letterID = IDGenerator.getID("tblLetter", "ID");
					saveStatement = " insert into tblLetter"
							+ "	(ID,"
							+ "    OldID,"
							+ "	 LetterText)"
							+ " values (" + letterID
							+ "," + oldLetterID
							+ "," + letterText + ")";

					Params.db_statement.executeUpdate(saveStatement);
				}

			} catch (SQLException ex) {
				try {
					Params.db.rollback();

				} catch (SQLException e) {
				}
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState()
						+ "] Database error code:" + ex.getErrorCode());

			} catch (Exception ex) {
				try {
					Params.db.rollback();

				} catch (SQLException e) {
				}
				throw ex;
			}
			return letterID;
		}

		/**
		 * Copies one old task into tblTask, updating by OldID or inserting with a new ID, ensures
		 * its user exists, and returns the task's new ID.
		 */
		private long migrateTask(long oldTaskID, long contactID)
				throws Exception {

			long taskID = 0;

			int taskType = 0;
			LightDateField taskDate = new LightDateField();
			LightDateTimeField taskTime = new LightDateTimeField();
			int taskDuration = 0;
			String userID = null;
			String userName = null;
			// These defaults are quoted to 'F' below when no old task row is found. When the row
			// is found they are replaced, and a NULL column stays null.
			String reminder = "F";
			int reminderValue = 0;
			LightDateTimeField reminderDateTime = new LightDateTimeField();
			String reminderDismissed = "F";
			String closed = "F";
			String taskNotes = null;
			String postTaskNotes = null;

			// The date-only field uses the date format, while the two date-time fields use the
			// date-time format.
			taskDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter,
					Params.dateDBFormat);
			taskTime.setDisplayFormat(Params.dateTimeFormat, Params.dateDelimiter,
					Params.timeDelimiter, Params.dateTimeDBFormat);
			reminderDateTime.setDisplayFormat(Params.dateTimeFormat,
					Params.dateDelimiter, Params.timeDelimiter,
					Params.dateTimeDBFormat);

			String saveStatement = "";
			boolean exists = false;

			try {
				String query4 = " select tblTask.TaskType,"
						+ "	 tblTask.TaskDate,"
						+ "	 tblTask.TaskTime,"
						+ "	 tblTask.TaskDuration,"
						+ "	 tblTask.UserID,"
						+ "	 tblUser.UserName,"
						+ "	 tblTask.Reminder,"
						+ "	 tblTask.ReminderValue,"
						+ "	 tblTask.ReminderDateTime,"
						+ "	 tblTask.ReminderDismissed,"
						+ "	 tblTask.Closed,"
						+ "	 tblTask.Notes,"
						+ "	 tblTask.PostTaskNotes"
						+ " from   tblTask left join tblUser on"
						+ "     tblUser.UserID = tblTask.UserID"
						+ " where  ID = " + oldTaskID;

				ResultSet resultSet4 = Params.old_db_statement4
						.executeQuery(query4);


				// Columns are read by position, so their order must match the select list above.
				if (resultSet4.next()) {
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

				// Called with the raw user ID before it is quoted below. A null or empty ID makes
				// migrateUser do nothing.
				migrateUser(userID, userName);

				if (userID != null) {
					userID = "'" + StringManager.SQLStringFormat(userID) + "'";
				}

				if (reminder != null) {
					reminder = "'" + StringManager.SQLStringFormat(reminder)
							+ "'";
				}

				if (reminderDismissed != null) {
					reminderDismissed = "'"
							+ StringManager.SQLStringFormat(reminderDismissed)
							+ "'";
				}

				if (closed != null) {
					closed = "'" + StringManager.SQLStringFormat(closed) + "'";
				}

				if (taskNotes != null) {
					taskNotes = "'" + StringManager.SQLStringFormat(taskNotes)
							+ "'";
				}

				if (postTaskNotes != null) {
					postTaskNotes = "'"
							+ StringManager.SQLStringFormat(postTaskNotes) + "'";
				}

				String query = " select ID"
						+ " from   tblTask"
						+ " where  OldID = " + oldTaskID;

				ResultSet resultSet = Params.db_statement.executeQuery(query);

				if (resultSet.next()) {
					taskID = resultSet.getLong(1);
					exists = true;
				}

				resultSet.close();

				if (exists) {
					// An update points the task at the contact currently being processed,
					// replacing any earlier ContactID.
					saveStatement = " update tblTask set"
							+ "    ContactID = " + contactID + ","
							+ "        TaskType = " + taskType + ","
							+ "        TaskDate = " + taskDate.getDBDate() + ","
							+ "        TaskTime = " + taskTime.getDBDateTime() + ","
							+ "        TaskDuration = " + taskDuration + ","
							+ "        UserID = " + userID + ","
							+ "        Reminder = " + reminder + ","
							+ "        ReminderValue = " + reminderValue + ","
							+ "        ReminderDateTime = " + reminderDateTime.getDBDateTime() + ","
							+ "        ReminderDismissed = " + reminderDismissed + ","
							+ "        Closed = " + closed + ","
							+ "        Notes = " + taskNotes + ","
							+ "        PostTaskNotes = " + postTaskNotes
							+ " where  ID = " + taskID;

					Params.db_statement.executeUpdate(saveStatement);

				} else {

					taskID = IDGenerator.getID("tblTask", "ID");
					saveStatement = " insert into tblTask"
							+ "   (ID,"
							+ "    OldID,"
							+ "    ContactID,"
							+ "    TaskType,"
							+ "    TaskDate,"
							+ "    TaskTime,"
							+ "    TaskDuration,"
							+ "    UserID,"
							+ "    Reminder,"
							+ "    ReminderValue,"
							+ "    ReminderDateTime,"
							+ "    ReminderDismissed,"
							+ "    Closed,"
							+ "    Notes,"
							+ "    PostTaskNotes)"
							+ " values (" + taskID
							+ "," + oldTaskID
							+ "," + contactID
							+ "," + taskType
							+ "," + taskDate.getDBDate()
							+ "," + taskTime.getDBDateTime()
							+ "," + taskDuration
							+ "," + userID
							+ "," + reminder
							+ "," + reminderValue
							+ "," + reminderDateTime.getDBDateTime()
							+ "," + reminderDismissed
							+ "," + closed
							+ "," + taskNotes
							+ "," + postTaskNotes + ")";


					Params.db_statement.executeUpdate(saveStatement);
				}


			} catch (SQLException ex) {
				try {
					Params.db.rollback();

				} catch (SQLException e) {
				}
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState()
						+ "] Database error code:" + ex.getErrorCode());

			} catch (Exception ex) {
				try {
					Params.db.rollback();
				} catch (SQLException e) {
				}
				throw ex;
			}
			return taskID;
		}

		/**
		 * Looks up an address type by name and inserts it when missing, returning its ID. For
		 * example, null or "" returns 0 without touching the database.
		 */
		private int migrateAddressType(String addressType) throws Exception {

			int addressTypeID = 0;

			// The empty check runs before trimming, so only a value that is exactly "" is skipped
			// here.
			if (addressType != null && !addressType.equals("")) {

				addressType = "'"
						+ StringManager.SQLStringFormat(addressType.trim())
						+ "'";

				boolean exists = false;

				String query = " select ID"
						+ " from   tblAddressType"
						+ " where  Name = " + addressType;

				try {
					ResultSet resultSet = Params.db_statement
							.executeQuery(query);

					if (resultSet.next()) {
						addressTypeID = resultSet.getInt(1);
						exists = true;
					}

					resultSet.close();

					if (!exists) {

						// The generated ID is narrowed to int, which matches how existing IDs are
						// read with getInt.
						addressTypeID = (int) IDGenerator.getID(
								"tblAddressType", "ID");

						String saveStatement = " insert into tblAddressType"
								+ "   (ID,"
								+ "    Name)"
								+ " values (" + addressTypeID
								+ "," + addressType + ")";

						Params.db_statement.executeUpdate(saveStatement);
					}
					return addressTypeID;

				} catch (SQLException ex) {
					try {
						Params.db.rollback();

					} catch (SQLException e) {
					}
					throw new Exception(ex.getMessage() + " ["
							+ ex.getSQLState() + "] Database error code:"
							+ ex.getErrorCode());

				} catch (Exception ex) {
					try {
						Params.db.rollback();

					} catch (SQLException e) {
					}
					throw ex;
				}
			}
			return addressTypeID;
		}

		/**
		 * Same pattern as migrateAddressType, applied to tblContactPosition: null or empty gives
		 * 0, and an unknown name is inserted with a new ID.
		 */
		private int migrateContactPosition(String contactPosition)
				throws Exception {

			int contactPositionID = 0;

			if (contactPosition != null && !contactPosition.equals("")) {

				contactPosition = "'"
						+ StringManager.SQLStringFormat(contactPosition.trim())
						+ "'";

				boolean exists = false;

				String query = " select ID"
						+ " from   tblContactPosition"
						+ " where  Name = " + contactPosition;

				try {
					ResultSet resultSet = Params.db_statement
							.executeQuery(query);

					if (resultSet.next()) {
						contactPositionID = resultSet.getInt(1);
						exists = true;
					}

					resultSet.close();

					if (!exists) {

						contactPositionID = (int) IDGenerator.getID(
								"tblContactPosition", "ID");

						String saveStatement = " insert into tblContactPosition"
								+ "   (ID,"
								+ "    Name)"
								+ " values (" + contactPositionID
								+ "," + contactPosition + ")";

						Params.db_statement.executeUpdate(saveStatement);
					}
					return contactPositionID;

				} catch (SQLException ex) {
					try {
						Params.db.rollback();

					} catch (SQLException e) {
					}
					throw new Exception(ex.getMessage() + " ["
							+ ex.getSQLState() + "] Database error code:"
							+ ex.getErrorCode());

				} catch (Exception ex) {
					try {
						Params.db.rollback();

					} catch (SQLException e) {
					}
					throw ex;
				}
			}
			return contactPositionID;
		}

		/**
		 * Makes sure a user row exists for the given ID. A null or empty ID is ignored.
		 */
		private void migrateUser(String userID, String userName)
				throws Exception {

			if (userID != null && !userID.equals("")) {

				userID = "'" + StringManager.SQLStringFormat(userID.trim())
						+ "'";

				// A null name stays null and is inserted as NULL.
				if (userName != null) {
					userName = "'"
							+ StringManager.SQLStringFormat(userName.trim())
							+ "'";
				}

				boolean exists = false;

				String query = " select 0"
						+ " from   tblUser"
						+ " where  UserID = " + userID;

				try {
					ResultSet resultSet = Params.db_statement
							.executeQuery(query);

					if (resultSet.next()) {
						exists = true;
					}

					resultSet.close();

					// Only inserts. An existing user keeps its current name even when the old
					// database has a different one.
					if (!exists) {
						String saveStatement = " insert into tblUser"
								+ "   (UserID,"
								+ "    UserName)"
								+ " values (" + userID
								+ "," + userName + ")";

						Params.db_statement.executeUpdate(saveStatement);
					}

				} catch (SQLException ex) {
					try {
						Params.db.rollback();

					} catch (SQLException e) {
					}
					throw new Exception(ex.getMessage() + " ["
							+ ex.getSQLState() + "] Database error code:"
							+ ex.getErrorCode());

				} catch (Exception ex) {
					try {
						Params.db.rollback();

					} catch (SQLException e) {
					}
					throw ex;
				}
			}
		}
	}
}
