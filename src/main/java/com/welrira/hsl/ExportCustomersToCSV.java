/*
 * Exports the customers matched by a caller-supplied SQL filter to a CSV file in the temp folder,
 * while a modal progress dialog with a Cancel button is on screen. The constructor builds and
 * shows the dialog. When the dialog opens, a worker thread counts the matching customers. It then
 * writes one row per customer contact, or one row with blank contact fields for a customer without
 * contacts, and updates the progress bar after each customer. Cancel and window closing only clear
 * a flag that the worker checks between customers. At the end the worker opens the file unless
 * cancelled, then disposes the dialog; errors are shown in a message box.
 */
package com.welrira.hsl;

import com.csvreader.CsvWriter;
import com.welrira.utils.EscapeDialog;
import com.welrira.utils.StringManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.border.EmptyBorder;

import org.jdesktop.jdic.desktop.Desktop;

public class ExportCustomersToCSV
{
	// Construction parameters
	private String          reportTitle          = "Exporting Customers ...";
	/**
	 * Appended verbatim right after the join text in both the count and the export query, so it
	 * must start with a space and carry its own where keyword; null means no filter.
	 */
	private String          whereClause;
	private int             sortColumn           = 0;
	private String          sortDirection        = "asc";

	// Other data
	private int              numberOfRecords     = 0;
	/**
	 * Counts customers processed, not CSV lines written, because a customer with several contacts
	 * produces several lines; together with numberOfRecords it drives the progress display.
	 */
	private int              recordCount         = 0;
	private EscapeDialog     dialog;
	private JProgressBar     progressBar;
	private JLabel           progressLabel;
	private JButton          cancel              = new JButton("Cancel");
	/**
	 * Stays null until the dialog's windowOpened handler creates and starts the thread.
	 */
	private WriteFileThread  writeFileThread     = null;
	private File             exportFile;

	/**
	 * The fields are assigned before createDialog because that call shows a modal dialog and
	 * starts the worker that reads them; the constructor returns only once the dialog has been
	 * disposed.
	 */
	public ExportCustomersToCSV(String whereClause, int sortColumn, String sortDirection)
	{
		this.whereClause        = whereClause;
		this.sortColumn         = sortColumn;
		this.sortDirection      = toSortDirection(sortDirection);

		// Create the dialog
		createDialog();
	}

	/**
	 * Keeps only the two keywords that can reach the order by clause: " DESC " becomes "desc",
	 * while null, "" or any other text becomes "asc".
	 */
	private static String toSortDirection(String direction)
	{
		if ((direction != null) && direction.trim().equalsIgnoreCase("desc"))
		{
			return "desc";
		}
		return "asc";
	}

	private void createDialog()
	{
		// Modal, so the setVisible call at the end of this method blocks the caller until dispose
		// is called.
		this.dialog = new EscapeDialog(Params.frame, reportTitle, true);
		dialog.addWindowListener(new WindowAdapter()
		{
			// Starting the worker only once the window is open means its dispose call cannot come
			// before the dialog is shown, which would leave the modal dialog open with nothing
			// left to close it.
			public void windowOpened(WindowEvent e)
			{
				try
				{
					writeFileThread = new WriteFileThread();
					writeFileThread.start();
				}
				catch (Exception ex)
				{
					JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
				}
			}

			// Only sets the cancel flag, so repeated calls from closing, closed and the button are
			// harmless.
			public void windowClosing(WindowEvent e)
			{
				if (writeFileThread != null)
				{
					writeFileThread.cancel();
				}
			}

			// Also fires after the worker's own dispose, when the export has already ended and the
			// flag is no longer read.
			public void windowClosed(WindowEvent e)
			{
				if (writeFileThread != null)
				{
					writeFileThread.cancel();
				}
			}
		});

		// Create components and set details
		this.progressBar = new JProgressBar(JProgressBar.HORIZONTAL, 0, 100);
		this.progressBar.setPreferredSize(new Dimension(400, 25));
		this.progressBar.setStringPainted(true);

		this.progressLabel = new JLabel(" ");
		this.progressLabel.setFont(this.progressLabel.getFont().deriveFont(Font.PLAIN));
		this.progressLabel.setForeground(Color.black);

		cancel.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				// Does not close the dialog itself; the worker stops after the current customer
				// and then disposes the dialog.
				writeFileThread.cancel();
			}
		});

		// Add the progress bar to a panel
		JPanel progressPanel = new JPanel();
		progressPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 5));
		progressPanel.add(this.progressBar);

		// Add the progress label to a panel
		JPanel labelPanel = new JPanel();
		labelPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		labelPanel.add(this.progressLabel);

		// Create boxes for the progress bar and the progress label
		Box detailBox       = Box.createVerticalBox();
		Box progressBox     = Box.createHorizontalBox();
		Box labelBox        = Box.createHorizontalBox();

		progressBox.add(progressPanel);
		labelBox.add(labelPanel);

		detailBox.add(Box.createVerticalStrut(10));
		detailBox.add(progressBox);
		detailBox.add(Box.createVerticalStrut(10));
		detailBox.add(labelBox);
		detailBox.setBorder(new EmptyBorder(5, 5, 0, 5));

		// Put the cancel button in a panel
		JPanel controlPanel = new JPanel();
		controlPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		controlPanel.add(cancel);
		controlPanel.setBorder(new EmptyBorder(20, 0, 10, 5));

		// Add to the dialog
		dialog.getContentPane().add(detailBox,      BorderLayout.CENTER);
		dialog.getContentPane().add(controlPanel,   BorderLayout.EAST);

		// Size the dialog
		dialog.pack();

		// Centre the dialog in the middle of the screen
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		// Centres the packed dialog on screen: for example, a 500x120 dialog on a 1920x1080 screen
		// is placed at (710, 480).
		Dimension dialogSize = dialog.getSize();
		if (dialogSize.height > screenSize.height)
		{
			// Only the computed location changes; the dialog keeps its packed size because getSize
			// returns a separate Dimension object.
			dialogSize.height = screenSize.height / 2;
		}
		if (dialogSize.width > screenSize.width)
		{
			dialogSize.width = screenSize.width;
		}
		dialog.setLocation((screenSize.width - dialogSize.width)  / 2,
		                   (screenSize.height - dialogSize.height) / 2);

		dialog.setVisible(true);
	}

	private void setProgress()
	{
		// Rounded percentage of customers done: for example, 3 of 8 gives 37.5, which rounds to 38
		// and is shown as "38%". init guarantees the divisor is not zero.
		Double progressPct = new Double(Math.round(((double) recordCount / (double) numberOfRecords) * 100));
		int progress = progressPct.intValue();
		this.progressBar.setValue(progress);
		this.progressBar.setString(progress + "%");

		final NumberFormat numberFormat = NumberFormat.getInstance();
		// Counts are formatted with the default locale's grouping, such as 1234 shown as "1,234"
		// in English locales.
		this.progressLabel.setText("    " + numberFormat.format(recordCount) + " records exported [out of " + numberFormat.format(numberOfRecords) + "]");
	}

	private void exportComplete()
	{
		// Stays null if the worker failed before createFile assigned a file.
		if (exportFile != null)
		{
			try
			{
				Desktop.open(exportFile);
			}
			catch (Exception ex)
			{
				JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
			}
		}
	}

	public void threadException(final String exceptionMessage, final String exceptionTitle)
	{
		// Called from the worker thread, so the message box is queued onto the event dispatch
		// thread.
		EventQueue.invokeLater(new Runnable()
		{
			public void run()
			{
				JOptionPane.showMessageDialog(Params.frame, exceptionMessage, exceptionTitle, JOptionPane.ERROR_MESSAGE);
			}
		});
	}

	/**
	 * Runs the whole export off the event thread in order: init counts the rows and rejects an
	 * empty result, then createFile writes and opens the file, then the dialog is disposed. Any
	 * exception skips the remaining steps and is reported through threadException.
	 */
	class WriteFileThread extends Thread
	{
		/**
		 * Cleared by cancel from the event thread and read by the export loop once per customer.
		 */
		private boolean         keepRunning  = true;
		private CsvWriter       csvWriter    = null;

		public void run()
		{
			try
			{
				init();
				createFile();
				// Disposing the dialog ends its modal block and lets the constructor return.
				dialog.dispose();
			}
			catch (Exception e)
			{
				threadException(e.getMessage(), "Error");
			}
		}

		public void cancel()
		{
			this.keepRunning = false;
		}

		private void init() throws Exception
		{
			// Uses the same join and where clause as the export query, so the count matches the
			// number of customers the loop iterates.
			String query = " select count(*)" +
			               " from   tblCustomer left join tblAddress on" +
			               "     tblAddress.ID = tblCustomer.AddressID";

			// Add any where clause
			if (whereClause != null)
			{
				query += whereClause;
			}

			// Get the number of records to process
			try
			{
				ResultSet resultSet = Params.db_statement.executeQuery(query);
				if (resultSet.next())
				{
					numberOfRecords = resultSet.getInt(1);
				}
				resultSet.close();
			}
			catch (SQLException ex)
			{
				// Folds the SQL state and vendor error code into the message, because only the
				// message text reaches the user.
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}

			// Stops before any file is created and keeps the progress divisor non-zero.
			if (numberOfRecords == 0)
			{
				throw new Exception("No matching records found");
			}
		}

		private void createFile() throws Exception
		{
			SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy");

			// Create/recreate the file
			exportFile  = File.createTempFile("Customers", ".csv");
			// The temp file is created only to find the temp directory. The export itself is named
			// after the current day, in two-digit day, locale-dependent short month and four-digit
			// year form, so exports on the same day share one name.
			exportFile  = new File(exportFile.getParent(), "Customers - " + dateFormat.format(Params.getCurrentDate().getTime()) + ".csv");

			// Add the file to the temp files list
			Params.tempFiles.addElement(exportFile);

			// Remove any existing export file
			if (exportFile.exists())
			{
				// Removes an earlier export from the same day so it is replaced rather than
				// appended to.
				exportFile.delete();
			}

			// Create a new CSV writer
			csvWriter   = new CsvWriter(exportFile.getPath());

			// Write out the headings
			csvWriter.writeRecord(new String[] {"Type",
			                                    "Account Number",
			                                    "Name",
			                                    "Address Line 1",
			                                    "Address Line2",
			                                    "Address Line3",
			                                    "Address Town",
			                                    "Address County",
			                                    "Address Postcode",
			                                    "Address Country",
			                                    "Telephone Number",
			                                    "Email Address",
			                                    "Forename",
			                                    "Surname",
			                                    "Position"});

			// Get all matching customers
			try
			{
				// The column order here fixes the getLong, getInt and getString indexes 1 to 13 in
				// the loop below.
				String query = " select tblCustomer.ID," +
				               "\t tblCustomer.CustomerTypeID," +
				               "\t tblCustomer.TradingName," +
				               "        tblAddress.Line1," +
				               "        tblAddress.Line2," +
				               "        tblAddress.Line3," +
				               "        tblAddress.Town," +
				               "        tblAddress.County," +
				               "        tblAddress.Postcode," +
				               "        tblAddress.Country," +
				               "\t tblCustomer.Telephone," +
				               "\t tblCustomer.Fax," +
				               "\t tblCustomer.EmailAddress" +
				               " from   tblCustomer left join tblAddress on" +
				               "     tblAddress.ID = tblCustomer.AddressID";

				// Append the Where Clause if present
				if (whereClause != null)
				{
					query += whereClause;
				}

				// Append Order By
				if (sortColumn == 0)
				{
					// These are separate checks on one value, so at most one order by clause is
					// ever appended.
					query += " order by tblCustomer.TradingName " + sortDirection;
				}
				if (sortColumn == 1)
				{
					query += " order by tblAddress.Line1 " + sortDirection;
				}
				if (sortColumn == 3)
				{
					query += " order by tblCustomer.CustomerTypeID " + sortDirection;
				}

				// This result set stays open while the contact queries run, which is why those use
				// db_statement2: running a new query on the same JDBC statement closes its current
				// result set.
				ResultSet resultSet = Params.db_statement.executeQuery(query);

				while (resultSet.next())
				{
					// Get Customer details
					long customerID            = resultSet.getLong(1);
					int  customerTypeID        = resultSet.getInt(2);
					String customerName        = resultSet.getString(3);
					String addressLine1        = resultSet.getString(4);
					String addressLine2        = resultSet.getString(5);
					String addressLine3        = resultSet.getString(6);
					String addressTown         = resultSet.getString(7);
					String addressCounty       = resultSet.getString(8);
					String addressPostcode     = resultSet.getString(9);
					String addressCountry      = resultSet.getString(10);
					String phoneNumber         = resultSet.getString(11);
					String faxNumber           = resultSet.getString(12);
					String emailAddress        = resultSet.getString(13);

					// Trim the values, the writer adds text qualifiers where needed
					if (customerName != null)
					{
						// Each value is trimmed and the writer qualifies it when needed. A null value
						// becomes an empty, unqualified field.
						customerName    = customerName.trim();
					}
					else
					{
						customerName    = "";
					}

					// Address parts treat both null and "" as empty. The phone, fax and email
					// fields below only check for null, so an empty string there is passed to the
					// writer as it is.
					if ((addressLine1 == null) || (addressLine1.equals("")))
					{
						addressLine1    = "";
					}
					else
					{
						addressLine1    = addressLine1.trim();
					}

					if ((addressLine2 == null) || (addressLine2.equals("")))
					{
						addressLine2    = "";
					}
					else
					{
						addressLine2    = addressLine2.trim();
					}

					if ((addressLine3 == null) || (addressLine3.equals("")))
					{
						addressLine3    = "";
					}
					else
					{
						addressLine3    = addressLine3.trim();
					}

					if ((addressTown == null) || (addressTown.equals("")))
					{
						addressTown     = "";
					}
					else
					{
						addressTown     = addressTown.trim();
					}

					if ((addressCounty == null) || (addressCounty.equals("")))
					{
						addressCounty   = "";
					}
					else
					{
						addressCounty   = addressCounty.trim();
					}

					if ((addressPostcode == null) || (addressPostcode.equals("")))
					{
						addressPostcode = "";
					}
					else
					{
						addressPostcode = addressPostcode.trim();
					}

					if ((addressCountry == null) || (addressCountry.equals("")))
					{
						addressCountry = "";
					}
					else
					{
						addressCountry  = addressCountry.trim();
					}

					if (phoneNumber == null)
					{
						phoneNumber = "";
					}
					else
					{
						phoneNumber     = phoneNumber.trim();
					}

					if (faxNumber == null)
					{
						faxNumber = "";
					}
					else
					{
						faxNumber       = faxNumber.trim();
					}

					if (emailAddress == null)
					{
						emailAddress = "";
					}
					else
					{
						emailAddress    = emailAddress.trim();
					}

					// The type ID is used directly as an array index, so an ID outside the array
					// throws, and that ends the export through run's error handling.
					String customerType = Params.customerTypes[customerTypeID];

					int numContacts = 0;

					// Add a line for each of the customers contacts
					String query2 = " select tblContact.Forenames," +
					                "        tblContact.Surname," +
					                "        tblContactPosition.Name" +
					                " from   (tblCustomerContact left join tblContact on" +
					                "     tblContact.ID = tblCustomerContact.ContactID) left join tblContactPosition on" +
					                "     tblContactPosition.ID = tblCustomerContact.ContactPositionID" +
					                " where  tblCustomerContact.CustomerID = " + customerID;

					// customerID is a long read from the database, so it is embedded in the query
					// text as a plain number.
					ResultSet resultSet2 = Params.db_statement2.executeQuery(query2);
					while (resultSet2.next())
					{
						// Add Contact details to line
						String contactForenames     = resultSet2.getString(1);
						String contactSurname       = resultSet2.getString(2);
						String contactPosition      = resultSet2.getString(3);

						// Trim the values, the writer adds text qualifiers where needed
						if (contactForenames == null)
						{
							contactForenames = "";
						}
						else
						{
							contactForenames        = contactForenames.trim();
						}
						if (contactSurname == null)
						{
							contactSurname = "";
						}
						else
						{
							contactSurname          = contactSurname.trim();
						}
						if (contactPosition == null)
						{
							contactPosition = "";
						}
						else
						{
							contactPosition         = contactPosition.trim();
						}

						// One row per contact, with 15 values in the same order as the header row;
						// the account number is the customer ID padded on the left with '0' to a
						// width of 8.
						csvWriter.writeRecord(new String[] {customerType,
						                                    StringManager.padStringLeft("" + customerID, 8, '0'),
						                                    customerName,
						                                    addressLine1,
						                                    addressLine2,
						                                    addressLine3,
						                                    addressTown,
						                                    addressCounty,
						                                    addressPostcode,
						                                    addressCountry,
						                                    phoneNumber,
						                                    emailAddress,
						                                    contactForenames,
						                                    contactSurname,
						                                    contactPosition});
						numContacts++;
					}
					resultSet2.close();

					// If no contacts found for Customer write out a line without contact details
					if (numContacts == 0)
					{
						// Ensures that every customer appears in the file at least once, with its
						// three contact columns empty.
						csvWriter.writeRecord(new String[] {customerType,
						                                    StringManager.padStringLeft("" + customerID, 8, '0'),
						                                    customerName,
						                                    addressLine1,
						                                    addressLine2,
						                                    addressLine3,
						                                    addressTown,
						                                    addressCounty,
						                                    addressPostcode,
						                                    addressCountry,
						                                    phoneNumber,
						                                    emailAddress,
						                                    "",
						                                    "",
						                                    ""});
					}

					// Checked only after the current customer's rows are written, so a cancel
					// still finishes that customer; it is not counted, and the partial file is
					// then flushed and closed but not opened.
					if (!keepRunning)
					{
						break;
					}

					// Update the progress counts
					recordCount++;

					// Update the progress bar
					setProgress();
					// Pauses the worker briefly after each customer, giving other threads such as
					// the event thread a chance to run during a long export.
					sleep(0, 1);
				}

				resultSet.close();
			}
			catch (SQLException ex)
			{
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}
			catch (Exception e)
			{
				throw e;
			}

			// Reached on both normal completion and cancel; an exception skips it, leaving the
			// writer unflushed.
			csvWriter.flush();
			csvWriter.close();

			// Open the file
			if (keepRunning)
			{
				// Runs only when the export was not cancelled, and before run disposes the dialog.
				exportComplete();
			}
		}
	}
}
