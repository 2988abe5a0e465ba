/*
 * Gathers every sales order and transfer order flagged TransmitToLCB = 'T' that has no
 * transmission file ID yet, and writes them into one file in the LCB pipe, LCB XML or Anglo pipe
 * layout. It can then upload that file by FTP and send email confirmations. run() calls
 * createSalesOrdersFile(), which inserts a tblLCBTransmissionFile row, streams both order kinds
 * through the shared fileWriter and stamps each order with the new ID, committing only once the
 * file is finished. transmitSalesOrdersFile() then uploads the file, records the transmitted time
 * and emails. Progress, abort, completion and errors reach the parent object through reflection.
 */
package com.welrira.hsl;

import com.jscape.inet.ftp.FtpException;
import com.welrira.textfields.LightDateField;
import com.welrira.textfields.LightDateTimeField;
import com.welrira.utils.StringManager;
import com.welrira.utils.StripControl;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Vector;

/**
 * Each instance holds the state for one run: the transmission ID, counters, writer and flags. A
 * Thread cannot be started twice, so each export needs a new object. The parent must declare the
 * public callback methods that the reflection helpers look up.
 */
class TransmitSalesOrdersToLCB extends Thread {

	/**
	 * Display names indexed by the fileType constants below. Index 0 is an empty placeholder, so
	 * fileTypes[fileType_LCB] is the LCB label. The same int is stored as-is in
	 * tblLCBTransmissionFile.FileType.
	 */
	public static final String[] fileTypes = {"", "LCB", "LCB-XML", "Anglo"};
	/**
	 * Only these three values choose an output layout. Any other fileType still creates the file
	 * and the database row, but writes no order records and skips both upload branches.
	 */
	public static final int fileType_LCB = 1, fileType_LCB_XML = 2, fileType_ANGLO = 3;

	/**
	 * Receives the progress, abort, completion and error callbacks. It is only ever called through
	 * reflection, so its runtime class must expose matching public methods.
	 */
	private Object parent;
	/**
	 * Written as the first pipe field, or as the FKCustomer element, of every exported record.
	 */
	private String companyLCBCustomerCode;
	private int fileType;
	/**
	 * Deleted and recreated by createSalesOrdersFile. Its path is stored in
	 * tblLCBTransmissionFile, and the finished file is uploaded and named in the notification
	 * email.
	 */
	private File salesOrdersFile;
	/**
	 * When false, run() stops once the file is built and committed: there is no FTP upload, no
	 * timestamp update and no email.
	 */
	private boolean transmitFile;

	/**
	 * Key of the tblLCBTransmissionFile row for this run. It stays 0 until createSalesOrdersFile
	 * inserts the row. Every exported order is stamped with it, which is how the confirmation and
	 * report queries later find this run's orders.
	 */
	private long transmissionFileID = 0;
	/**
	 * Cleared by cancel() from another thread. The export loops read it only after an order is
	 * fully written, and createSalesOrdersFile then rolls back and calls processAborted.
	 */
	private boolean keepRunning = true;

	/**
	 * Nanosecond argument to sleep(0, sleepTime) after each order, giving other threads a short
	 * chance to run between rows.
	 */
	private int sleepTime = 1;
	
	/**
	 * Denominator passed to setProgress. Each export method overwrites it with the result of its
	 * own count query.
	 */
	private long numberOfRecords = 0;
	/**
	 * Numerator passed to setProgress. Both export methods increment it once per order they
	 * finish; neither resets it.
	 */
	private long recordCount = 0;

	/**
	 * Shared writer for salesOrdersFile, appended to by both export methods. It is closed on
	 * success, on abort and in the error callback.
	 */
	PrintWriter fileWriter = null;
	/**
	 * Set only by processAborted(). run() reads it to skip both the upload and the completion
	 * callback after a cancellation.
	 */
	private boolean abort = false;

	/**
	 * Only stores the arguments. No file or database work happens until the thread runs.
	 */
	TransmitSalesOrdersToLCB(Object parent, String companyLCBCustomerCode, int fileType, File salesOrdersFile, boolean transmitFile){
		this.parent = parent;
		this.companyLCBCustomerCode = companyLCBCustomerCode;
		this.fileType = fileType;
		this.salesOrdersFile = salesOrdersFile;
		this.transmitFile = transmitFile;
	}

	/**
	 * Steps run in a fixed order: prepare, build and commit the file, then upload if requested.
	 * Any exception goes to the parent's error callback and ends the thread without a completion
	 * callback. An aborted build likewise skips the upload and the completion callback.
	 */
	public void run(){
		try {
			init();
			createSalesOrdersFile();
			// abort is only true when createSalesOrdersFile saw a cancel, so a cancelled run never
			// uploads.
			if (transmitFile && !abort) {
				transmitSalesOrdersFile();
			}
		} catch (Exception e){
			// Only the message text reaches the parent; the exception type and stack trace are
			// dropped here.
			transmitSalesOrdersToLCBException(e.getMessage(), "HSL - Transmit Sales Orders");
			return;
		}
		if (!abort) {
			processCompleted();
		}
	}
	
	/**
	 * Only requests a stop. The worker notices it after finishing the order it is currently
	 * exporting, so one more order may still be written before the rollback.
	 */
	public void cancel(){
		keepRunning = false;
	}

	/**
	 * Only updates the parent's progress label before the export starts.
	 */
	private void init()  throws Exception {
		setProgressLabel("Preparing ...");
	}

	/**
	 * Reads the FTP and email settings from tblParameters row 1 and uploads the finished file. It
	 * then records the transmitted time on this run's tblLCBTransmissionFile row, commits, and
	 * emails the file notice and per-customer confirmations. It runs only after
	 * createSalesOrdersFile has committed, so transmissionFileID already exists in the database.
	 */
	private void transmitSalesOrdersFile() throws Exception {
		setProgressLabel("Transmitting ...");
		String ftpHostname = "";
		String ftpUsername = "";
		String ftpPassword = "";
		String LCBEmailAddress = "";
		String CCEmailAddress = "";
		Params.log("Reading FTP parameters");
		try {
			// Row ID 1 holds the system-wide settings. If the row is missing, every value stays
			// empty and the hostname check below throws.
			String query = " select LCBFTPHostname,"
			             + "	     LCBFTPUsername,"
			             + "	     LCBFTPPassword,"
			             + "	     LCBEmailAddress,"
			             + "	     CCEmailAddress"
			             + " from   tblParameters"
			             + " where  ID = 1";
			// Runs on Params.db_statement. No other result set is open on that statement at this
			// point.
			ResultSet resultSet = Params.db_statement.executeQuery(query);
			if (resultSet.next()) {
				ftpHostname = resultSet.getString(1);
				ftpUsername = resultSet.getString(2);
				ftpPassword = resultSet.getString(3);
				LCBEmailAddress = resultSet.getString(4);
				CCEmailAddress = resultSet.getString(5);
				// Null columns become empty strings, so the checks below and the email test only
				// need to compare against "".
				if (ftpHostname != null) ftpHostname = ftpHostname.trim();
				else ftpHostname = "";
				if (ftpUsername != null) ftpUsername = ftpUsername.trim();
				else ftpUsername = "";
				if (ftpPassword != null) ftpPassword = ftpPassword.trim();
				else ftpPassword = "";
				if (LCBEmailAddress != null) LCBEmailAddress = LCBEmailAddress.trim();
				else LCBEmailAddress = "";
				if (CCEmailAddress != null) CCEmailAddress = CCEmailAddress.trim();
				else CCEmailAddress = "";
			}
			resultSet.close();
			// Hostname, username and password are all required. The two email addresses are
			// optional and may stay empty.
			if ((ftpHostname == null) || ftpHostname.equals("")) throw new Exception("No FTP hostname has been defined");
			if ((ftpUsername == null) || ftpUsername.equals("")) throw new Exception("No FTP username has been defined");
			if ((ftpPassword == null) || ftpPassword.equals("")) throw new Exception("No FTP password has been defined");
			Params.log("Connecting to FTP server");
			// The FTP port is fixed at 21; there is no setting for it in tblParameters.
			FTP ftp = new FTP(ftpHostname, ftpUsername, ftpPassword, 21);
			Params.log("Uploading file");
			// Both LCB layouts are uploaded straight into the directory the FTP login starts in.
			if(fileType == fileType_LCB || fileType == fileType_LCB_XML){
			ftp.upload(salesOrdersFile);
			}
			// Anglo files are uploaded to tmp first, then moved to the in folder
			if(fileType == fileType_ANGLO){
				ftp.setDir("tmp");
				ftp.upload(salesOrdersFile);
				// The rename path is relative to tmp, so ../in/<name> moves the file into the in
				// directory that sits beside tmp.
				ftp.renameFile(salesOrdersFile.getName(),("../in/" + salesOrdersFile.getName()));
				
			}
			ftp.disconnect();
			Params.log("Setting file transmitted date-time");
			// The timestamp comes from Params.getCurrentTime(). getDBDateTime() formats it as a
			// database date-time value, which is concatenated directly into the update.
			LightDateTimeField transmittedDateTime = new LightDateTimeField();
			transmittedDateTime.setDisplayFormat(Params.dateTimeFormat, Params.dateDelimiter, Params.timeDelimiter, Params.dateTimeDBFormat);
			transmittedDateTime.setDateTime(Params.getCurrentTime());
			String saveStatement = " update tblLCBTransmissionFile"
								 + " set    TransmittedDateTime = " + transmittedDateTime.getDBDateTime()
								 + " where  ID = " + transmissionFileID;
			// Committed straight away, so the transmitted time stays recorded even if the emails
			// below throw.
			Params.db_statement.executeUpdate(saveStatement);
			Params.db.commit();
			// With no address configured this notification is skipped, but customer confirmations
			// below are still attempted.
			if ((LCBEmailAddress != null) && !LCBEmailAddress.equals("")) {
System.out.println("Emailing confirmation to: " + LCBEmailAddress);
				// The CC address may be empty. The subject names the uploaded file, and the file's
				// path is passed along with the message.
				SendEmail.sendOutlookMsg(LCBEmailAddress, CCEmailAddress, "", "Sales Order File: " + salesOrdersFile.getName(), "The above sales order file has been uploaded to the FTP server", salesOrdersFile.getPath(), 0, null, false);
			}
			// Runs after the commit, so a failure here still reaches the parent as an error while
			// the upload and timestamp remain in place.
			sendCustomerConfirmation();
			
			
			Params.log("Upload completed");
		}
		catch (FtpException ex) {
			// FTP errors pass through unchanged with no rollback. Nothing in this method writes to
			// the database before the upload finishes.
			throw ex;
		}
		catch(SQLException ex) {
			try {
				// A failing rollback is ignored so that the original SQL error is the one
				// reported.
				Params.db.rollback();
			} catch (SQLException e) {
			}
			// Folds the message, SQLState and vendor error code into a plain Exception, the form
			// run() hands to the error callback.
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}
		catch (Exception ex) {
			throw ex;
		}
	}

	// emails customer's confirmation of order that's been sent to LCB
	private void sendCustomerConfirmation() throws Exception {
		// CustomerSalesOrderContactPositionID picks which customer contact position receives
		// confirmations. A value of 0, or a missing row, disables confirmations, and the method
		// returns before any order is read.
		int customerContactPositionID = 0;
		String query = " select CustomerSalesOrderContactPositionID"
		             + " from   tblParameters"
		             + " where  ID = 1";
		try {
			ResultSet resultSet = Params.db_statement.executeQuery(query);
			if (resultSet.next()) {
				customerContactPositionID = resultSet.getInt(1);
			}
			resultSet.close();
		}
		catch(SQLException ex) {
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}
		if (customerContactPositionID == 0) return;

		// Selects the orders stamped with this run's file ID, so only orders exported in this run
		// are confirmed.
		query	   = " select ID,"
		 			 + "        SalesOrderNumber,"
		 			 + "	      CustomerID,"
		 			 + "	      WarehouseID"
		 			 + " from   tblSalesOrder"
		 			 + " where  TransmittedToLCBFileID = " + transmissionFileID;
		try {
			// This result set stays open on db_statement while the lookups below use
			// db_statement2. Under JDBC, running another query on the same Statement would close
			// the outer result set.
			ResultSet resultSet = Params.db_statement.executeQuery(query);
			while (resultSet.next()) {
				long salesOrderID = resultSet.getLong(1);
				String salesOrderNumber = resultSet.getString(2);
				long customerID = resultSet.getLong(3);
				long warehouseID = resultSet.getLong(4);

				if (salesOrderNumber != null) salesOrderNumber = salesOrderNumber.trim();

				long warehouseAddressID = 0;
				long customerAddressID = 0;
				String customerEmailAddresses = "";

				// Collects every contact of this customer in the configured position. Because of
				// the left join, a link row without a contact yields a null address, which the
				// check below skips.
				String query2 = " select tblContact.EmailAddress"
								  + " from   tblCustomerContact left join tblContact on"
								  + "        tblContact.ID = tblCustomerContact.ContactID"
								  + " where  tblCustomerContact.CustomerID = " + customerID
								  + " and    tblCustomerContact.ContactPositionID = " + customerContactPositionID;
				ResultSet resultSet2 = Params.db_statement2.executeQuery(query2);
				while (resultSet2.next()) {
					String emailAddress = resultSet2.getString(1);

					if ((emailAddress != null) && !emailAddress.equals("")) {
						// Addresses are joined with "; ", so two contacts give "first; second" as
						// the recipient string.
						if (!customerEmailAddresses.equals("")) customerEmailAddresses += "; ";
						customerEmailAddresses += emailAddress;
					}
				}
				resultSet2.close();

				// Customers with no usable contact address get no PDF and no email.
				if (!customerEmailAddresses.equals("")) {

					// The warehouse address of the type set by WarehouseSalesOrderAddressTypeID.
					// When no row exists, warehouseAddressID stays 0 and 0 is passed to the
					// report.
					query2  = " select AddressID"
							+ " from   tblWarehouseAddress"
							+ " where  WarehouseID = " + warehouseID
							+ " and    AddressTypeID = (select WarehouseSalesOrderAddressTypeID from tblParameters where ID = 1)";
					resultSet2 = Params.db_statement2.executeQuery(query2);
					if (resultSet2.next()) {
						warehouseAddressID = resultSet2.getLong(1);
					}
					resultSet2.close();

					// The customer address of the type set by CustomerSalesOrderAddressTypeID,
					// again left at 0 when none exists.
					query2  = " select AddressID"
							+ " from   tblCustomerAddress"
							+ " where  CustomerID = " + customerID
							+ " and    AddressTypeID = (select CustomerSalesOrderAddressTypeID from tblParameters where ID = 1)";
					resultSet2 = Params.db_statement2.executeQuery(query2);
					if (resultSet2.next()) {
						customerAddressID = resultSet2.getLong(1);
					}
					resultSet2.close();

					// The file is named after the order number, for example order 1234 gives
					// SO1234.pdf, in the JVM's temp directory. It is added to Params.tempFiles.
					String filename = "SO" + salesOrderNumber + ".pdf";
					File exportFile = new File(System.getProperty("java.io.tmpdir"), filename);
					Params.tempFiles.addElement(exportFile);

					boolean showPrices = false;
					// showPrices false keeps prices off the customer copy. The report writes to
					// exportFile's path, which the email below then uses.
					Params.crystalReport.runSalesOrderReport(salesOrderID, warehouseAddressID, customerAddressID, showPrices, 4, exportFile.getPath());

System.out.println("Emailing customer confirmation to: " + customerEmailAddresses);
					SendEmail.sendOutlookMsg(customerEmailAddresses, "", "", "Sales Order File: " + exportFile.getName(), "Order confirmation attached", exportFile.getPath(), 0, null, false);
				}
			}
			resultSet.close();
		}
		catch(SQLException ex) {
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}
		catch (Exception ex) {
			throw ex;
		}
	}

	/**
	 * Finds each distinct customer on this run's orders whose sales rep user has an email address.
	 * For each, it builds a file via ExportCustomerOrderFrequencyToExcel and mails it to that rep,
	 * skipping customers whose export returns no file. The query runs on db_statement3 and SQL
	 * errors are wrapped the same way as elsewhere.
	 */
	private void emailOrderFrequencyReports() throws Exception {
		String query  = " select DISTINCT tblCustomer.ID,"
					  + "        tblCustomer.TradingName,"
					  + "        tblUser.EmailAddress"
		 			  + " from   (tblSalesOrder left join tblCustomer on"
		 			  + "        tblCustomer.ID = tblSalesOrder.CustomerID) left join tblUser on"
		 			  + "        tblUser.UserID = tblCustomer.SalesRep"
		 			  + " where  tblSalesOrder.TransmittedToLCBFileID = " + transmissionFileID;
		try {
			ResultSet resultSet = Params.db_statement3.executeQuery(query);
			while (resultSet.next()) {
				long customerID = resultSet.getLong(1);
				String customerName = resultSet.getString(2);
				String emailAddress = resultSet.getString(3);

				if ((emailAddress != null) && !emailAddress.equals("")) {
					File reportFile = (new ExportCustomerOrderFrequencyToExcel(customerID, customerName)).getFile();
					if (reportFile != null) {
						SendEmail.sendOutlookMsg(emailAddress, "", null, "Order Frequency Report - " + customerName, "", reportFile.getPath(), 0, null, false);
					}
				}
			}
		}
		catch(SQLException ex) {
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}
	}

	/**
	 * Builds the file inside one database transaction. The transmission-file insert and every
	 * order stamp are committed together, only after the file is complete and stripped. Any
	 * failure or cancel before that rolls them back, so the orders stay eligible for the next run,
	 * provided the connection is not auto-committing.
	 */
	private void createSalesOrdersFile() throws Exception {
		try {
			// Any earlier file at this path is removed first.
			if (salesOrdersFile.exists()) {
				salesOrdersFile.delete();
			}
		  // The file is opened before any database work, so an unwritable path fails before a
		  // transmission row is inserted.
		  fileWriter = new PrintWriter(new BufferedWriter(new FileWriter(salesOrdersFile)));
		}
		catch(IOException e) {
		  throw e;
		}
		try {
			// IDGenerator supplies the key. It must exist before exporting, because each order
			// update stores it.
			transmissionFileID = IDGenerator.getID("tblLCBTransmissionFile", "ID");
			String saveStatement = " insert into tblLCBTransmissionFile"
			                     + "	(ID,"
			                     + "	 Filename,"
			                     + "	 FileType)"
			                     + " values ("
			                     + transmissionFileID + ",'"
			                     + StringManager.SQLStringFormat(salesOrdersFile.getPath()) + "',"
			                     + fileType + ")";
			Params.db_statement.executeUpdate(saveStatement);
		}
		catch(SQLException ex) {
			try {
				Params.db.rollback();
			} catch (SQLException e) {
			}
			// Rolled back and wrapped like other SQL errors. At this point only the insert could
			// have been pending.
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}
		catch (Exception e) {
			try {
				Params.db.rollback();
			} catch (SQLException ex) {
			}
			throw e;
		}

		// XML output wraps all orders in a single ORDERS root element. The pipe layouts have no
		// file header.
		if (fileType == fileType_LCB_XML) {
			fileWriter.println("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
			fileWriter.println("<ORDERS>");
		}

		try {
			// Sales orders are written first, then transfer orders, into the same file and the
			// same open transaction.
			exportSalesOrders();
			exportTransferOrders();
		}
		catch(SQLException ex) {
			try {
				Params.db.rollback();
			} catch (SQLException e) {
			}
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}
		catch (Exception e) {
			try {
				Params.db.rollback();
			} catch (SQLException ex) {
			}
			throw e;
		}

		// On cancel the writer is still open; processAborted closes it, sets abort and tells the
		// parent. The rollback undoes the file row and the order stamps, while the partly written
		// file stays on disk.
		if (!keepRunning) {
			try {
				Params.db.rollback();
			} catch (SQLException e) {
			}
			processAborted();
			return;
		}

		// Closing flushes the buffered writer. The strip step below reads the file back from disk,
		// so it has to come after the close.
		if (fileType == fileType_LCB_XML) {
			fileWriter.println("</ORDERS>");
		}
		fileWriter.close();

		setProgressLabel("Removing any unprintable characters ...");
		try {
		  // The temp file is created in the same directory so renameTo can move it onto the
		  // original path. StripControl.file copies the content into it. The original is deleted
		  // first because File.renameTo may refuse to replace an existing file.
		  File tempFile = File.createTempFile("tmp", ".xml", salesOrdersFile.getParentFile());
			StripControl.file(salesOrdersFile.getPath(), tempFile.getPath());
			String fileName = salesOrdersFile.getPath();
			salesOrdersFile.delete();
			// If the rename fails, the original is already deleted and the data exists only in the
			// tmp file. The IOException then rolls back the transaction.
			if (!tempFile.renameTo(new File(fileName))) {
				throw new IOException("Unable to replace " + fileName);
			}
		}
		catch (Exception e) {
			try {
				Params.db.rollback();
			} catch (SQLException ex) {
			}
			throw e;
		}

		try {
			// The single commit point for the insert and for every order stamp written since this
			// run began.
			Params.db.commit();
		}
		catch(SQLException ex) {
			try {
				Params.db.rollback();
			} catch (SQLException e) {
			}
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}
	}

	// executes setProgressLabel(String) method in parent
	private void setProgressLabel(String text){
		try {
			Class[] parameterTypes = {String.class};
			Object[] arguments = {text};
			Method setProgressLabelMethod = parent.getClass().getMethod("setProgressLabel", parameterTypes);
			// invoke setProgressLabel method in parent
			setProgressLabelMethod.invoke(parent, arguments);
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}

	// escapes the characters that are not allowed as XML element text
	private static String xmlText(String text) {
		if (text == null) return text;
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	// executes setProgress(Long, Long) method in parent
	private void setProgress(long itemCountParam, long numberOfItemsParam){
		Long itemCount = new Long(itemCountParam);
		Long numberOfItems = new Long(numberOfItemsParam);
		try {
			Class[] parameterTypes = {Long.class, Long.class};
			Object[] arguments = {itemCount, numberOfItems};
			Method setProgressMethod = parent.getClass().getMethod("setProgress", parameterTypes);
			// invoke setProgress method in parent
			setProgressMethod.invoke(parent, arguments);
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}

	// executes processAborted method in parent
	private void processAborted() {
		if (fileWriter != null) {
			fileWriter.close();
		}
		abort = true;
		try {
			Class[] parameterTypes = null;
			Object[] arguments = null;
			Method processAbortedMethod = parent.getClass().getMethod("processAborted", parameterTypes);
			// invoke processAborted method in parent
			processAbortedMethod.invoke(parent, arguments);
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}

	// executes processCompleted method in parent
	private void processCompleted() {
		try {
			Class[] parameterTypes = null;
			Object[] arguments = null;
			Method processCompletedMethod = parent.getClass().getMethod("processCompleted", parameterTypes);
			// invoke processCompleted method in parent
			processCompletedMethod.invoke(parent, arguments);
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}

	// executes transmitSalesOrdersToLCBException method in parent
	private void transmitSalesOrdersToLCBException(String exceptionMessage, String exceptionTitle) {
		if (fileWriter != null) {
			fileWriter.close();
		}
		try {
			Class[] parameterTypes = {String.class, String.class};
			Object[] arguments = {exceptionMessage, exceptionTitle};
			Method transmitSalesOrdersToLCBExceptionMethod = parent.getClass().getMethod("transmitSalesOrdersToLCBException", parameterTypes);
			// invoke transmitSalesOrdersToLCBException method in parent
			transmitSalesOrdersToLCBExceptionMethod.invoke(parent, arguments);
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the case price from the customer's price list that is valid on the order placed
	 * date. When several rows qualify, the descending StartDate order lets the most recently
	 * started one win.
	 */
	private float getCasePrice(long customerID, long productID, LightDateField orderPlacedDate, boolean addDutyToOrder) throws Exception {
		float casePrice = 0;

		// get customer's case price
		String query = " select tblPriceListProduct.CasePrice"
		             + " from	 tblPriceListProduct,"
		             + "        tblCustomer"
		             + " where	 tblCustomer.PriceListID = tblPriceListProduct.PriceListID"
		             + " and    tblCustomer.ID = " + customerID
		             + " and	 tblPriceListProduct.ProductID = " + productID
		             + " and    tblPriceListProduct.StartDate <= " + orderPlacedDate.getDBQueryDate()
		             + " and    (tblPriceListProduct.EndDate is null or tblPriceListProduct.EndDate >= " + orderPlacedDate.getDBQueryDate() + ")"
		             + " order by tblPriceListProduct.StartDate desc";
		try {
			// Runs on db_statement4 because its callers hold open result sets on db_statement2 and
			// db_statement3.
			ResultSet resultSet = Params.db_statement4.executeQuery(query);
			if (resultSet.next()) {
				casePrice = resultSet.getFloat(1);
			}
			resultSet.close();
		}
		catch(SQLException ex) {
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}

		// if customer has no case price, use default company price
		if (casePrice == 0){
			query  = " select tblPriceListProduct.CasePrice"
			       + " from	 tblPriceListProduct,"
			       + "        tblParameters"
			       + " where	 tblParameters.DefaultPriceListID = tblPriceListProduct.PriceListID"
			       + " and    tblParameters.ID = 1"
			       + " and	 tblPriceListProduct.ProductID = " + productID
			       + " and    tblPriceListProduct.StartDate <= " + orderPlacedDate.getDBQueryDate()
			       + " and    (tblPriceListProduct.EndDate is null or tblPriceListProduct.EndDate >= " + orderPlacedDate.getDBQueryDate() + ")"
			       + " order by tblPriceListProduct.StartDate desc";
			try {
				ResultSet resultSet = Params.db_statement4.executeQuery(query);
				if (resultSet.next()) {
					casePrice = resultSet.getFloat(1);
				}
				resultSet.close();
			}
			catch(SQLException ex) {
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}
		}
		return casePrice;
	}

	/**
	 * Exports each sales order flagged TransmitToLCB = 'T' with no file ID yet, one at a time. For
	 * each it resolves the address, contact and delivery text, writes the header (XML only) and
	 * one record per item, then stamps the order. db_statement2 drives the order loop,
	 * db_statement3 the per-order lookups and item loop, db_statement4 the prices, and
	 * db_statement the updates.
	 */
	private void exportSalesOrders() throws Exception {
		setProgressLabel("Exporting sales orders");
		// dd/MM/yyyy is used for dates in the file, a day-name, day and month form for the booked
		// text, and 24-hour HH:mm for the time band.
		SimpleDateFormat dateFormat = new SimpleDateFormat ("dd/MM/yyyy");
		SimpleDateFormat deliveryDateFormat = new SimpleDateFormat ("EEE dd MMM");
		SimpleDateFormat timeFormat = new SimpleDateFormat ("HH:mm");
		try {
			// Uses the same filter as the main query below, so the progress total matches the
			// orders the loop will visit, unless rows change in between.
			String countQuery = " select count(*)"
			           + " from   tblSalesOrder left join tblCustomer on"
			           + "        tblCustomer.ID = tblSalesOrder.CustomerID"
			           + " where  tblSalesOrder.TransmitToLCB = 'T'"
			           + " and    (tblSalesOrder.TransmittedToLCBFileID is null or tblSalesOrder.TransmittedToLCBFileID = 0)";
			ResultSet resultSet  = Params.db_statement2.executeQuery(countQuery);
			if (resultSet.next()) {
				numberOfRecords = resultSet.getInt(1);
			}
			resultSet.close();
			setProgress(recordCount, numberOfRecords);
			int customerSalesOrderAddressTypeID = 0;
			int customerSalesOrderContactPositionID = 0;
			// Row 1 gives the address type and contact position used for sales orders; each is 0
			// when unset.
			String query = " select CustomerSalesOrderAddressTypeID,"
			             + "	     CustomerSalesOrderContactPositionID"
			             + " from   tblParameters"
			             + " where  ID = 1";
		  resultSet = Params.db_statement2.executeQuery(query);
			if (resultSet.next()){
				customerSalesOrderAddressTypeID = resultSet.getInt(1);
				customerSalesOrderContactPositionID = resultSet.getInt(2);
			}
			resultSet.close();

			LightDateField orderPlacedDate = new LightDateField();
			LightDateField bookedDeliveryDate = new LightDateField();
			LightDateTimeField earliestDeliveryTime = new LightDateTimeField();
			LightDateTimeField latestDeliveryTime = new LightDateTimeField();
			// Only orderPlacedDate gets a database format because its getDBQueryDate() feeds the
			// price queries. The other date fields are only read back through getText(), getDate()
			// and getDateTime().
			orderPlacedDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
			query = " select tblSalesOrder.ID,"
			      + "	     tblSalesOrder.SalesOrderNumber,"
			      + "	     tblSalesOrder.OrderPlacedDate,"
			      + "	     tblCustomer.ID,"
			      + "	     tblCustomer.LCBExciseDutyAccount,"
			      + "	     tblCustomer.LCBCustomsDutyAccount,"
			      + "	     tblCustomer.TradingName,"
			      + "	     tblCustomer.DutyStatusID,"
			      + "	     tblCustomer.AddressID,"
			      + "	     tblCustomer.AddressTypeID,"
			      + "	     tblSalesOrder.CustomerReference,"
			      + "	     tblSalesOrder.CustomerToCollect,"
			      + "	     tblSalesOrder.DeliveryInstructions,"
			      + "	     tblSalesOrder.BookedDeliveryDate,"
			      + "	     tblSalesOrder.EarliestDeliveryTime,"
			      + "	     tblSalesOrder.LatestDeliveryTime,"
			      + "	     tblSalesOrder.BookingInRequired,"
			      + "	     tblSalesOrder.BookingInReference,"
			      + "	     tblSalesOrder.UsePalletServiceDistributionCharge"
			      + " from   tblSalesOrder left join tblCustomer on"
			      + "        tblCustomer.ID = tblSalesOrder.CustomerID"
			      + " where  tblSalesOrder.TransmitToLCB = 'T'"
			      + " and    (tblSalesOrder.TransmittedToLCBFileID is null or tblSalesOrder.TransmittedToLCBFileID = 0)";
			resultSet = Params.db_statement2.executeQuery(query);
			// The four date fields are created once and reused, being reset from each row by
			// setDate and setDateTime.
			while (resultSet.next()) {
				long salesOrderID = resultSet.getLong(1);
				String salesOrderNumber = resultSet.getString(2);
				orderPlacedDate.setDate(resultSet.getDate(3));
				long customerID = resultSet.getLong(4);
				String customerLCBExciseDutyAccount = resultSet.getString(5);
				String customerLCBCustomsDutyAccount = resultSet.getString(6);
				String customerName = resultSet.getString(7);
				int customerDutyStatusID = resultSet.getInt(8);
				long customerMainAddressID = resultSet.getLong(9);
				int customerMainAddressTypeID = resultSet.getInt(10);
				String customerOrderReference = resultSet.getString(11);
				String customerToCollect = resultSet.getString(12);
				String deliveryInstructions = resultSet.getString(13);
				bookedDeliveryDate.setDate(resultSet.getDate(14));
				earliestDeliveryTime.setDateTime(resultSet.getTimestamp(15));
				latestDeliveryTime.setDateTime(resultSet.getTimestamp(16));
				String bookingInRequiredStr = resultSet.getString(17);
				String bookingInReference = resultSet.getString(18);
				String usePalletServiceDistributionCharge = resultSet.getString(19);

				if (salesOrderNumber != null) salesOrderNumber = salesOrderNumber.trim();
				if (customerLCBExciseDutyAccount != null) customerLCBExciseDutyAccount = customerLCBExciseDutyAccount.trim();
				else customerLCBExciseDutyAccount = "";
				if (customerLCBCustomsDutyAccount != null) customerLCBCustomsDutyAccount = customerLCBCustomsDutyAccount.trim();
				else customerLCBCustomsDutyAccount = "";
				// Apostrophes are removed from the name, so Kay's Cellar is written as Kays
				// Cellar. A null name becomes empty.
				if (customerName != null) customerName = StringManager.replaceString(customerName.trim(), "'", "");
				else customerName = "";

				if (customerOrderReference != null) customerOrderReference = customerOrderReference.trim();
				else customerOrderReference = "";
				// Newlines become spaces so the instructions do not break a record across lines of
				// the file.
				if (deliveryInstructions != null) deliveryInstructions = StringManager.replaceChar(deliveryInstructions.trim(), '\n', " ");
				else deliveryInstructions = "";
				if (bookingInReference != null) bookingInReference = bookingInReference.trim();
				else bookingInReference = "";

				String bookedDelivery = "";
				// An empty getText() is taken to mean no date was stored, which leaves the field
				// blank in the output.
				if (!bookedDeliveryDate.getText().equals("")) {
					bookedDelivery = dateFormat.format(bookedDeliveryDate.getDate().getTime());
				}
				String earliestDelivery = "";
				if (!earliestDeliveryTime.getText().equals("")) {
					earliestDelivery = timeFormat.format(earliestDeliveryTime.getDateTime().getTime());
				}
				String latestDelivery = "";
				if (!latestDeliveryTime.getText().equals("")) {
					latestDelivery = timeFormat.format(latestDeliveryTime.getDateTime().getTime());
				}

				// Builds the booked-slot text from the formatted booked date plus the time band,
				// where 00:00 counts as unset. With 09:00 and 17:00 it ends " 09:00 - 17:00", and
				// with only a latest time of 17:00 it ends " 17:00". Without a booked date it
				// stays empty even if times exist.
				String bookedDeliveryInstructions = "";
				if (!bookedDeliveryDate.getText().equals("")) {
					bookedDeliveryInstructions = deliveryDateFormat.format(bookedDeliveryDate.getDate().getTime());
					if (!earliestDelivery.equals("") && !earliestDelivery.equals("00:00")) {
						bookedDeliveryInstructions += " " + earliestDelivery;
						if (!latestDelivery.equals("") && !latestDelivery.equals("00:00")) {
							bookedDeliveryInstructions += " - " + latestDelivery;
						}
					}
					else if (!latestDelivery.equals("") && !latestDelivery.equals("00:00")) {
						bookedDeliveryInstructions += " " + latestDelivery;
					}
				}

				String deliveryArea = "";
				// Either customer collection or the pallet service charge marks the order as COLL.
				// Any other value, including null, leaves the area blank.
				if (((customerToCollect != null) && customerToCollect.equals("T"))
				|| ((usePalletServiceDistributionCharge != null) && usePalletServiceDistributionCharge.equals("T"))) {
					deliveryArea = "COLL";
				}

				// Always N for sales orders; collection is signalled through deliveryArea instead.
				String customerPickup = "N";

				// The duty status ID indexes the Params tables directly, so it must be a valid
				// index into both arrays. A null DutyStatusID reads as 0 through getInt.
				String underBond		 = Params.underBond[customerDutyStatusID];
				String underBondType = Params.underBondType[customerDutyStatusID];

				String bookingInRequired = "N";
				if ((bookingInRequiredStr != null) && bookingInRequiredStr.equals("T")) {
					bookingInRequired = "Y";
				}

				String deliveryInstructionLine1 = "";
				String deliveryInstructionLine2 = "";
				String deliveryInstructionLine3 = "";
				String deliveryInstructionLine4 = "";

				// These pieces are what splitString returns for the instructions at width 30. They
				// fill whichever of the four instruction slots are left after the booked text and
				// the booking reference.
				Vector deliveryInstructionLines = StringManager.splitString(deliveryInstructions, 30);

				// The booked text and the booking reference each take a slot, in that order, when
				// present, and instruction pieces fill the rest. With both present only two pieces
				// fit; with neither, up to four fit. Any further pieces are not written.
				if (!bookedDeliveryInstructions.equals("")) {
					deliveryInstructionLine1 = bookedDeliveryInstructions;

					if (!bookingInReference.equals("")) {
						deliveryInstructionLine2 = "Please book in " + bookingInReference;

						if (deliveryInstructionLines.size() >= 1) {
							deliveryInstructionLine3 = (String) deliveryInstructionLines.elementAt(0);
						}
						if (deliveryInstructionLines.size() >= 2) {
							deliveryInstructionLine4 = (String) deliveryInstructionLines.elementAt(1);
						}
					}
					else {
						if (deliveryInstructionLines.size() >= 1) {
							deliveryInstructionLine2 = (String) deliveryInstructionLines.elementAt(0);
						}
						if (deliveryInstructionLines.size() >= 2) {
							deliveryInstructionLine3 = (String) deliveryInstructionLines.elementAt(1);
						}
						if (deliveryInstructionLines.size() >= 3) {
							deliveryInstructionLine4 = (String) deliveryInstructionLines.elementAt(2);
						}
					}
				}
				else if (!bookingInReference.equals("")) {
					deliveryInstructionLine1 = "Please book in " + bookingInReference;

					if (deliveryInstructionLines.size() >= 1) {
						deliveryInstructionLine2 = (String) deliveryInstructionLines.elementAt(0);
					}
					if (deliveryInstructionLines.size() >= 2) {
						deliveryInstructionLine3 = (String) deliveryInstructionLines.elementAt(1);
					}
					if (deliveryInstructionLines.size() >= 3) {
						deliveryInstructionLine4 = (String) deliveryInstructionLines.elementAt(2);
					}
				}
				else {
					if (deliveryInstructionLines.size() >= 1) {
						deliveryInstructionLine1 = (String) deliveryInstructionLines.elementAt(0);
					}
					if (deliveryInstructionLines.size() >= 2) {
						deliveryInstructionLine2 = (String) deliveryInstructionLines.elementAt(1);
					}
					if (deliveryInstructionLines.size() >= 3) {
						deliveryInstructionLine3 = (String) deliveryInstructionLines.elementAt(2);
					}
					if (deliveryInstructionLines.size() >= 4) {
						deliveryInstructionLine4 = (String) deliveryInstructionLines.elementAt(3);
					}
				}

				// XML has a single instruction element, so the booked text and booking reference
				// are put in front of the full instructions instead of using the slots. For
				// example, booked text plus reference R1 gives "<booked> Please book in R1
				// <instructions>".
				if (fileType == fileType_LCB_XML) {
					if (!bookedDeliveryInstructions.equals("")) {
						if (!bookingInReference.equals("")) {
							deliveryInstructions = bookedDeliveryInstructions + " Please book in " + bookingInReference + " " + deliveryInstructions;
						} else {
							deliveryInstructions = bookedDeliveryInstructions + " " + deliveryInstructions;
						}
					}
					else if (!bookingInReference.equals("")) {
						deliveryInstructions = "Please book in " + bookingInReference + " " + deliveryInstructions;
					}
				}

				// get customer's main address
				long customerAddressID = customerMainAddressID;
				// if customer has different address type to be used for sales order
				if ((customerSalesOrderAddressTypeID != 0) && (customerMainAddressTypeID != customerSalesOrderAddressTypeID)) {
					// get address used for sales order
					String query2  = " select AddressID"
					               + " from   tblCustomerAddress"
					               + " where  CustomerID = " + customerID
					               + " and    AddressTypeID = " + customerSalesOrderAddressTypeID;
					// If this customer has no row for the sales-order address type,
					// customerAddressID stays the main address.
					ResultSet resultSet2 = Params.db_statement3.executeQuery(query2);
					if (resultSet2.next()) {
						customerAddressID = resultSet2.getLong(1);
					}
					resultSet2.close();
				}
				// get customer's address
				String line1 = "";
				// If no address row exists, all five parts stay empty. Commas in the three street
				// lines become spaces; town and postcode are only trimmed.
				String line2 = "";
				String line3 = "";
				String town = "";
				String postcode = "";
				String query2   = " select Line1, Line2, Line3, Town, Postcode"
									   + " from   tblAddress where ID = " + customerAddressID;
				ResultSet resultSet2 = Params.db_statement3.executeQuery(query2);
				if (resultSet2.next()) {
					line1 = resultSet2.getString(1);
					line2 = resultSet2.getString(2);
					line3 = resultSet2.getString(3);
					town = resultSet2.getString(4);
					postcode = resultSet2.getString(5);

					if (line1 != null) line1 = StringManager.replaceChar(line1.trim(), ',', " ");
					else line1 = "";
					if (line2 != null) line2 = StringManager.replaceChar(line2.trim(), ',', " ");
					else line2 = "";
					if (line3 != null) line3 = StringManager.replaceChar(line3.trim(), ',', " ");
					else line3 = "";
					if (town != null) town = town.trim();
					else town = "";
					if (postcode != null) postcode = postcode.trim();
					else postcode = "";
				}
				resultSet2.close();

				String contactName = "";
				String contactTelephone = "";
				// Only the first contact found in the configured position is used; with none, name
				// and telephone stay empty. A link without a contact passes null parts to
				// Params.formatName.
				query2 = " select tblContact.Salutation,"
							 + "	     tblContact.Forenames,"
							 + "	     tblContact.Surname,"
							 + "	     tblContact.Telephone"
							 + " from   tblCustomerContact left join tblContact on"
  					   + "        tblContact.ID = tblCustomerContact.ContactID"
							 + " where  tblCustomerContact.CustomerID = " + customerID
							 + " and    tblCustomerContact.ContactPositionID = " + customerSalesOrderContactPositionID;
			  resultSet2 = Params.db_statement3.executeQuery(query2);
				if (resultSet2.next()) {
					String salutation = resultSet2.getString(1);
					String forenames = resultSet2.getString(2);
					String surname = resultSet2.getString(3);
					contactTelephone = resultSet2.getString(4);
					contactName = Params.formatName(salutation, forenames, surname);

					if (contactTelephone != null) contactTelephone = contactTelephone.trim();
					else contactTelephone = "";
				}
				resultSet2.close();

			  // write order header record
				if (fileType == fileType_LCB_XML) {
					// The name is cut to 40 characters before escaping, so escaped text can end up
					// longer than 40.
					if ((customerName != null) && !customerName.equals("") && (customerName.length() > 40)) {
						customerName = customerName.substring(0, 40);
					}
					customerName = xmlText(customerName);
					salesOrderNumber = xmlText(salesOrderNumber);
					customerOrderReference = xmlText(customerOrderReference);
					line1 = xmlText(line1);
					line2 = xmlText(line2);
					line3 = xmlText(line3);
					town = xmlText(town);
					postcode = xmlText(postcode);
					contactName = xmlText(contactName);
					contactTelephone = xmlText(contactTelephone);
					deliveryInstructions = xmlText(deliveryInstructions);
					// OrderDate is the current date from Params.getCurrentDate(), not the stored
					// order placed date. FKSalesOrderType and SiteCode are written as fixed
					// values.
					fileWriter.println(
						 "<SO>\n" +
						 "  <HD>\n" +
						 "    <FKCustomer>" + companyLCBCustomerCode + "</FKCustomer>\n" +
						 "    <FKUnderBondType>" + underBondType + "</FKUnderBondType>\n" +
						 "    <DocumentRef>" + salesOrderNumber + "</DocumentRef>\n" +
						 "    <DPAccountRef>" + customerOrderReference + "</DPAccountRef>\n" +
						 "    <OrderDate>" + dateFormat.format(Params.getCurrentDate().getTime()) + "</OrderDate>\n" +
						 "    <DeliveryName>" + customerName + "</DeliveryName>\n" +
						 "    <DeliveryAddress1>" + line1 + "</DeliveryAddress1>\n" +
						 "    <DeliveryAddress2>" + line2 + "</DeliveryAddress2>\n" +
						 "    <DeliveryAddress3>" + line3 + "</DeliveryAddress3>\n" +
						 "    <DeliveryTownOrCounty>" + town + "</DeliveryTownOrCounty>\n" +
						 "    <DeliveryPostcode>" + postcode + "</DeliveryPostcode>\n" +
						 "    <ContactName>" + contactName + "</ContactName>\n" +
						 "    <ContactTelephoneNo>" + contactTelephone + "</ContactTelephoneNo>\n" +
						 "  </HD>\n" +
						 "  <HO>\n" +
						 "    <FKSalesOrderType>1</FKSalesOrderType>\n" +
						 "    <SiteCode>RR</SiteCode>\n" +
						 "    <DeliveryInstructions1>" + deliveryInstructions + "</DeliveryInstructions1>\n" +
						 "    <EarliestTime>" + earliestDelivery + "</EarliestTime>\n" +
						 "    <LatestTime>" + latestDelivery + "</LatestTime>\n" +
						 "    <BookedOrCollectionDate>" + bookedDelivery + "</BookedOrCollectionDate>\n" +
						 "    <IsBookingRequired>" + bookingInRequired + "</IsBookingRequired>\n" +
						 "    <IsCustomerPickup>" + customerPickup + "</IsCustomerPickup>\n" +
						 "    <CollectionDeliveryArea>" + deliveryArea + "</CollectionDeliveryArea>\n" +
						 "  </HO>\n" +
						 "  <HU>\n" +
						 "    <ExciseDefermentNumber>" + customerLCBExciseDutyAccount + "</ExciseDefermentNumber>\n" +
						 "    <CustomsDefermentNumber>" + customerLCBCustomsDutyAccount + "</CustomsDefermentNumber>\n" +
						 "    <ConsigneeName>" + customerName + "</ConsigneeName>\n" +
						 "    <ConsigneeAddress1>" + line1 + "</ConsigneeAddress1>\n" +
						 "    <ConsigneeAddress2>" + line2 + "</ConsigneeAddress2>\n" +
						 "    <ConsigneeAddress3>" + line3 + "</ConsigneeAddress3>\n" +
						 "    <ConsigneeAddress4>" + town + "</ConsigneeAddress4>\n" +
						 "    <ConsigneePostcode>" + postcode + "</ConsigneePostcode>\n" +
						 "  </HU>"
					 );
				}

			  // export order items
				query2 = " select tblSalesOrderItem.ItemID,"
				       + "	     tblProduct.ID,"
				       + "	     tblProduct.OldProductCode,"
				       + "	     tblProduct.ProductCode,"
				       + "	     tblProduct.BottlesPerCase,"
				       + "	     tblStockItem.RotationNumber,"
				       + "	     tblSalesOrderItem.CasesOrdered,"
				       + "	     tblSalesOrderItem.BottlesOrdered"
				       + " from   ((tblSalesOrderItem left join tblProduct on"
				       + "        tblProduct.ID = tblSalesOrderItem.ProductID) left join tblStockItem on"
				       + "        tblStockItem.ID = tblSalesOrderItem.StockItemID) left join tblSalesOrder on tblSalesOrder.ID = tblSalesOrderItem.SalesOrderID"
				       + " where  tblSalesOrderItem.SalesOrderID = " + salesOrderID;

			  // The items come from left joins, so a missing stock item gives a null rotation
			  // number and a missing product gives null codes and a product ID of 0.
			  resultSet2 = Params.db_statement3.executeQuery(query2);
				while (resultSet2.next()) {
					int itemID = resultSet2.getInt(1);
					long productID = resultSet2.getLong(2);
					String oldProductCode = resultSet2.getString(3);
					String productCode = resultSet2.getString(4);
					int bottlesPerCase = resultSet2.getInt(5);
					String rotationNumber = resultSet2.getString(6);
					int casesOrdered = resultSet2.getInt(7);
					int bottlesOrdered = resultSet2.getInt(8);

					if (oldProductCode != null) oldProductCode = oldProductCode.trim();
					if (productCode != null) productCode = productCode.trim();
					if (rotationNumber != null) rotationNumber = rotationNumber.trim();

					// if old product code is set, export it instead of the product code
					if ((oldProductCode != null) && !oldProductCode.equals("")) {
						productCode = oldProductCode;
					}

					boolean addDutyToOrders = false;
					// Location 0 selects the UK duty table and 1 the IRE table, both indexed by
					// duty status. Any other location leaves addDutyToOrders false.
					if (Params.location == 0){
						addDutyToOrders = Params.addDutyToOrders_UK[customerDutyStatusID];
					}
					else if (Params.location == 1){
						addDutyToOrders = Params.addDutyToOrders_IRE[customerDutyStatusID];
					}
					// The price is looked up as of the order placed date, not today.
					float saleUnitPrice = getCasePrice(customerID, productID, orderPlacedDate, addDutyToOrders);

					float caseValue = saleUnitPrice;

					// if added duty is required, do NOT send any sales price value
					String caseValueStr = "";
					// When duty is added, the LCB and XML price fields are left empty, while the
					// Anglo line below writes caseValue whatever the flag. Float concatenation
					// gives text such as "12.5" or "10.0".
					if (!addDutyToOrders) {
						caseValueStr = "" + caseValue;
					}
					// The LCB layout has no separate header: each item line repeats all
					// order-level fields. An order with no items therefore writes nothing in this
					// layout but is still stamped.
					if (fileType == fileType_LCB) {
						fileWriter.println(
							companyLCBCustomerCode          + "|" +      // Customer code
							customerLCBExciseDutyAccount    + "|" +      // Consignee account code
							salesOrderNumber               	+ "|" +    	 // Bulk deliver reference no.
							customerOrderReference          + "|" +      // Collections pod reference
							customerName                    + "|" +      // Name of ship to added on bulk
							line1                           + "|" +      // Address line 1
							line2                           + "|" +      // Address line 2
							line3                           + "|" +      // Address line 3
							town                            + "|" +      // Address line 4 added bulk
							postcode                        + "|" +      // Post code
							contactName                     + "|" +      // Order placement contact
							contactTelephone                + "|" +      // Contact phone no
							deliveryInstructionLine1        + "|" +      // Delivery instruction line 1
							deliveryInstructionLine2        + "|" +      // Delivery instruction line 2
							deliveryInstructionLine3        + "|" +      // Delivery instruction line 3
							deliveryInstructionLine4        + "|" +      // Delivery instruction line 4
							dateFormat.format(Params.getCurrentDate().getTime()) + "|" +     // Order date
							bookedDelivery                  + "|" +      // Requested deliver date
							earliestDelivery                + "|" +      // Requested deliver time band from
							latestDelivery                  + "|" +      // Requested deliver time band to
							deliveryArea                    + "|" +      // Delivery area
							customerPickup                  + "|" +      // Customer pickup
							underBond                       + "|" +      // Duty suspended
							underBondType                   + "|" +      // Duty suspended code
							productCode                     + "|" +      // Article code
							rotationNumber                  + "|" +      // Existing rotation no.
							casesOrdered                    + "|" +      // No. of cases ordered
							bottlesOrdered                 	+ "|" +      // No. of bottles ordered
							itemID                         	+ "|" +      // Pod line no.
							caseValueStr                    + "|" +      // Sales price
							customerLCBCustomsDutyAccount   + "|" +      // Customs defer no.
							customerLCBExciseDutyAccount    + "|" +      // Excise defer no.
							"|" +                                        // Product category
							"|" +                                        // Depot code
							"|" +                                        // Composite style no
							"|"                                          // Stock owner
						);
					}
					if (fileType == fileType_LCB_XML) {
						String rotationLineNo = "";
						// A rotation number over 11 characters is split. The text from index 11
						// becomes the line number and the first 10 characters the rotation number,
						// so the character at index 10 appears in neither: ABCDEFGHIJ-07 gives
						// ABCDEFGHIJ and 07. rotationNumber must not be null here.
						if (rotationNumber.length() > 11) {
							rotationLineNo = rotationNumber.substring(11);
							rotationNumber = rotationNumber.substring(0, 10);
						}
						fileWriter.println(
							 "  <LD>\n" +
							 "    <FKProduct>" + productCode + "</FKProduct>\n" +
							 "    <RotationNo>" + rotationNumber + "</RotationNo>\n" +
							 "    <RotationLineNo>" + rotationLineNo + "</RotationLineNo>\n" +
							 "    <UnitsOrdered>" + casesOrdered + "</UnitsOrdered>\n" +
							 "    <SinglesOrdered>" + bottlesOrdered + "</SinglesOrdered>\n" +
							 "    <PODLineNumber>" + itemID + "</PODLineNumber>\n" +
							 "    <SalesPrice>" + caseValueStr + "</SalesPrice>\n" +
							 "  </LD>"
						);
					}
					// The Anglo line has fewer columns than the LCB line: no consignee account,
					// delivery area, under bond type or deferment numbers.
					if (fileType == fileType_ANGLO) {
						fileWriter.println(
							companyLCBCustomerCode + "|" +   // Customer code
							salesOrderNumber + "|" +         // delivery pod no
							customerOrderReference + "|" +   // Collections pod reference
							customerName + "|" +             // ship to
							line1 + "|" +                    // ship to add
							line2 + "|" +                    // ship to add
							line3 + "|" +                    // ship to add
							town + "|" +                     // ship to add town
							postcode + "|" +                 // ship to post code
							contactName + "|" +              // contact name
							contactTelephone + "|" +         // tel no
							deliveryInstructionLine1 + "|" + // delivery instructions line 1
							deliveryInstructionLine2 + "|" + // delivery instruction line 2
							deliveryInstructionLine3 + "|" + // delivery instruction line 3
						  deliveryInstructionLine4 + "|" + // delivery instruction line 4
							dateFormat.format(Params.getCurrentDate().getTime()) + "|" +     // date created
							bookedDelivery + "|" +           // Requested deliver date
							earliestDelivery + "|" +         // Requested deliver time band from
							latestDelivery + "|" +           // Requested deliver time band to
							customerPickup + "|" +           // customer pickup Y/N
							underBond + "|" +                // UB/NUB
							productCode + "|" +              // Article code
							rotationNumber + "|" +           // Existing rotation no.
							casesOrdered + "|" +             // no of cases
							bottlesOrdered + "|" +           // no of singles
							itemID  + "|" +                  // item line number
							caseValue                        // sales price
						);
					}
				}
			  resultSet2.close();
				// Closes the SO element opened with the header, after all of this order's LD
				// elements.
				if (fileType == fileType_LCB_XML) {
					fileWriter.println("</SO>");
				}

				// The stamp joins the same uncommitted transaction. The order only drops out of
				// future runs once createSalesOrdersFile commits.
				String saveStatement = " update tblSalesOrder"
						+ " set    TransmittedToLCBFileID = " + transmissionFileID
						+ " where  ID = " + salesOrderID;
				Params.db_statement.executeUpdate(saveStatement);

				recordCount++;
				setProgress(recordCount, numberOfRecords);

				// Checked after the stamp, so a cancel still finishes the current order before the
				// loop ends.
				if (!keepRunning) break;
				// Zero milliseconds plus sleepTime nanoseconds: a minimal pause between orders.
				sleep(0, sleepTime);
			}
  		resultSet.close();
		}
		catch(SQLException ex) {
			// Wrapped like other SQL errors; createSalesOrdersFile then rolls back the whole run.
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}
		catch (Exception e) {
			throw e;
		}
	}

	/**
	 * Mirrors exportSalesOrders for transfer orders, with the warehouse as consignee. There is no
	 * collection or booking-in data, and only the booked-slot text fills the instruction slots.
	 * The line value comes from the product's cost price converted by exchange rate, not from a
	 * price list.
	 */
	private void exportTransferOrders() throws Exception {
		setProgressLabel("Exporting transfer orders");
		SimpleDateFormat dateFormat = new SimpleDateFormat ("dd/MM/yyyy");
		SimpleDateFormat deliveryDateFormat = new SimpleDateFormat ("EEE dd MMM");
		SimpleDateFormat timeFormat = new SimpleDateFormat ("HH:mm");
		try {
			// Same filter as the main transfer query, so setProgress shows this export's total.
			String countQuery = " select count(*)"
			           + " from   tblTransferOrder left join tblWarehouse on"
			           + "        tblWarehouse.ID = tblTransferOrder.WarehouseID"
			           + " where  tblTransferOrder.TransmitToLCB = 'T'"
			           + " and    (tblTransferOrder.TransmittedToLCBFileID is null or tblTransferOrder.TransmittedToLCBFileID = 0)";
			ResultSet resultSet  = Params.db_statement2.executeQuery(countQuery);
			if (resultSet.next()) {
				numberOfRecords = resultSet.getInt(1);
			}
			resultSet.close();
			setProgress(recordCount, numberOfRecords);
			int warehouseTransferOrderAddressTypeID = 0;
			int warehouseTransferOrderContactPositionID = 0;
			// Row 1 gives the address type and contact position for transfer orders; each is 0
			// when unset.
			String query = " select WarehouseTransferOrderAddressTypeID,"
			             + "	     warehouseTransferOrderContactPositionID"
			             + " from   tblParameters"
			             + " where  ID = 1";
		  resultSet = Params.db_statement2.executeQuery(query);
			if (resultSet.next()){
				warehouseTransferOrderAddressTypeID = resultSet.getInt(1);
				warehouseTransferOrderContactPositionID = resultSet.getInt(2);
			}
			resultSet.close();

			LightDateField orderPlacedDate = new LightDateField();
			orderPlacedDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
			LightDateField bookedDeliveryDate = new LightDateField();
			LightDateTimeField earliestDeliveryTime = new LightDateTimeField();
			LightDateTimeField latestDeliveryTime = new LightDateTimeField();
			query = " select tblTransferOrder.ID,"
			      + "	     tblTransferOrder.TransferOrderNumber,"
			      + "	     tblTransferOrder.OrderPlacedDate,"
			      + "	     tblWarehouse.ID,"
			      + "	     tblWarehouse.LCBExciseDutyAccount,"
			      + "	     tblWarehouse.LCBCustomsDutyAccount,"
			      + "	     tblWarehouse.Name,"
			      + "	     tblWarehouse.DutyStatusID,"
			      + "	     tblWarehouse.AddressID,"
			      + "	     tblWarehouse.AddressTypeID,"
			      + "	     tblTransferOrder.WarehouseReference,"
			      + "	     tblTransferOrder.BookedDeliveryDate,"
			      + "	     tblTransferOrder.EarliestDeliveryTime,"
			      + "	     tblTransferOrder.LatestDeliveryTime"
			      + " from   tblTransferOrder left join tblWarehouse on"
			      + "        tblWarehouse.ID = tblTransferOrder.WarehouseID"
			      + " where  tblTransferOrder.TransmitToLCB = 'T'"
			      + " and    (tblTransferOrder.TransmittedToLCBFileID is null or tblTransferOrder.TransmittedToLCBFileID = 0)";
			resultSet = Params.db_statement2.executeQuery(query);
			while (resultSet.next()) {
				long transferOrderID = resultSet.getLong(1);
				String transferOrderNumber = resultSet.getString(2);
				// orderPlacedDate drives the cost price and exchange rate lookups below.
				orderPlacedDate.setDate(resultSet.getDate(3));
				long warehouseID = resultSet.getLong(4);
				String warehouseLCBExciseDutyAccount = resultSet.getString(5);
				String warehouseLCBCustomsDutyAccount = resultSet.getString(6);
				String warehouseName = resultSet.getString(7);
				int warehouseDutyStatusID = resultSet.getInt(8);
				long warehouseMainAddressID = resultSet.getLong(9);
				int warehouseMainAddressTypeID = resultSet.getInt(10);
				String warehouseReference = resultSet.getString(11);
				bookedDeliveryDate.setDate(resultSet.getDate(12));
				earliestDeliveryTime.setDateTime(resultSet.getTimestamp(13));
				latestDeliveryTime.setDateTime(resultSet.getTimestamp(14));

				if (transferOrderNumber != null) transferOrderNumber = transferOrderNumber.trim();
				if (warehouseLCBExciseDutyAccount != null) warehouseLCBExciseDutyAccount = warehouseLCBExciseDutyAccount.trim();
				else warehouseLCBExciseDutyAccount = "";
				if (warehouseLCBCustomsDutyAccount != null) warehouseLCBCustomsDutyAccount = warehouseLCBCustomsDutyAccount.trim();
				else warehouseLCBCustomsDutyAccount = "";
				// Apostrophes are stripped from the warehouse name, the same treatment customer
				// names get.
				if (warehouseName != null) warehouseName = StringManager.replaceString(warehouseName.trim(), "'", "");
				else warehouseName = "";

				if (warehouseReference != null) warehouseReference = warehouseReference.trim();
				else warehouseReference = "";

				String bookedDelivery = "";
				if (!bookedDeliveryDate.getText().equals("")) {
					bookedDelivery = dateFormat.format(bookedDeliveryDate.getDate().getTime());
				}
				String earliestDelivery = "";
				if (!earliestDeliveryTime.getText().equals("")) {
					earliestDelivery = timeFormat.format(earliestDeliveryTime.getDateTime().getTime());
				}
				String latestDelivery = "";
				if (!latestDeliveryTime.getText().equals("")) {
					latestDelivery = timeFormat.format(latestDeliveryTime.getDateTime().getTime());
				}

				String bookedDeliveryInstructions = "";
				if (!bookedDeliveryDate.getText().equals("")) {
					bookedDeliveryInstructions = deliveryDateFormat.format(bookedDeliveryDate.getDate().getTime());
					if (!earliestDelivery.equals("") && !earliestDelivery.equals("00:00")) {
						bookedDeliveryInstructions += " " + earliestDelivery;
						if (!latestDelivery.equals("") && !latestDelivery.equals("00:00")) {
							bookedDeliveryInstructions += " - " + latestDelivery;
						}
					}
					else if (!latestDelivery.equals("") && !latestDelivery.equals("00:00")) {
						bookedDeliveryInstructions += " " + latestDelivery;
					}
				}

				// Transfers never set a collection area, so this stays blank in every layout.
				String deliveryArea = "";

				String customerPickup = "N";

				// The warehouse duty status must be a valid index into both Params arrays.
				String underBond		 = Params.underBond[warehouseDutyStatusID];
				String underBondType = Params.underBondType[warehouseDutyStatusID];

				String deliveryInstructionLine1 = "";
				String deliveryInstructionLine2 = "";
				String deliveryInstructionLine3 = "";
				String deliveryInstructionLine4 = "";

				// Only the booked-slot text is placed; the other three slots stay empty for
				// transfers.
				if (!bookedDeliveryInstructions.equals("")) {
					deliveryInstructionLine1 = bookedDeliveryInstructions;
				}

				// get warehouse's main address
				long warehouseAddressID = warehouseMainAddressID;
				// if warehouse has different address type to be used for transfer order
				if ((warehouseTransferOrderAddressTypeID != 0) && (warehouseMainAddressTypeID != warehouseTransferOrderAddressTypeID)) {

					// get address used for transfer order
					String query2  = " select AddressID"
					               + " from   tblWarehouseAddress"
					               + " where  WarehouseID = " + warehouseID
					               + " and    AddressTypeID = " + warehouseTransferOrderAddressTypeID;
					// If the warehouse has no row for the transfer-order address type, its main
					// address is kept.
					ResultSet resultSet2 = Params.db_statement3.executeQuery(query2);
					if (resultSet2.next()) {
						warehouseAddressID = resultSet2.getLong(1);
					}
					resultSet2.close();
				}

				// get warehouse's address
				String line1 = "";
				String line2 = "";
				String line3 = "";
				String town = "";
				String postcode = "";
				String query2   = " select Line1, Line2, Line3, Town, Postcode"
									   + " from   tblAddress where ID = " + warehouseAddressID;
				// If no address row exists, all parts stay empty. Commas in the street lines
				// become spaces.
				ResultSet resultSet2 = Params.db_statement3.executeQuery(query2);
				if (resultSet2.next()) {
					line1 = resultSet2.getString(1);
					line2 = resultSet2.getString(2);
					line3 = resultSet2.getString(3);
					town = resultSet2.getString(4);
					postcode = resultSet2.getString(5);

					if (line1 != null) line1 = StringManager.replaceChar(line1.trim(), ',', " ");
					else line1 = "";
					if (line2 != null) line2 = StringManager.replaceChar(line2.trim(), ',', " ");
					else line2 = "";
					if (line3 != null) line3 = StringManager.replaceChar(line3.trim(), ',', " ");
					else line3 = "";
					if (town != null) town = town.trim();
					else town = "";
					if (postcode != null) postcode = postcode.trim();
					else postcode = "";
				}
				resultSet2.close();

				String contactName = "";
				String contactTelephone = "";
				query2 = " select tblContact.Salutation,"
							 + "	     tblContact.Forenames,"
							 + "	     tblContact.Surname,"
							 + "	     tblContact.Telephone"
							 + " from   tblWarehouseContact left join tblContact on"
  					   + "        tblContact.ID = tblWarehouseContact.ContactID"
							 + " where  tblWarehouseContact.WarehouseID = " + warehouseID
							 + " and    tblWarehouseContact.ContactPositionID = " + warehouseTransferOrderContactPositionID;
			  // Only the first warehouse contact in the configured position is used; with none,
			  // name and telephone stay empty.
			  resultSet2 = Params.db_statement3.executeQuery(query2);
				if (resultSet2.next()) {
					String salutation = resultSet2.getString(1);
					String forenames = resultSet2.getString(2);
					String surname = resultSet2.getString(3);
					contactTelephone = resultSet2.getString(4);
					contactName = Params.formatName(salutation, forenames, surname);

					if (contactTelephone != null) contactTelephone = contactTelephone.trim();
					else contactTelephone = "";
				}
				resultSet2.close();

			  // write order header record
				if (fileType == fileType_LCB_XML) {
					// Truncated to 40 characters before escaping, the same as for customer names.
					if ((warehouseName != null) && !warehouseName.equals("") && (warehouseName.length() > 40)) {
						warehouseName = warehouseName.substring(0, 40);
					}
					warehouseName = xmlText(warehouseName);
					transferOrderNumber = xmlText(transferOrderNumber);
					warehouseReference = xmlText(warehouseReference);
					line1 = xmlText(line1);
					line2 = xmlText(line2);
					line3 = xmlText(line3);
					town = xmlText(town);
					postcode = xmlText(postcode);
					contactName = xmlText(contactName);
					contactTelephone = xmlText(contactTelephone);
					deliveryInstructionLine1 = xmlText(deliveryInstructionLine1);
					deliveryInstructionLine2 = xmlText(deliveryInstructionLine2);
					deliveryInstructionLine3 = xmlText(deliveryInstructionLine3);
					deliveryInstructionLine4 = xmlText(deliveryInstructionLine4);
					// Unlike the sales header, this writes the four instruction slots in turn and
					// has no SiteCode or IsBookingRequired element.
					fileWriter.println(
							 "<SO>\n" +
							 "  <HD>\n" +
							 "    <FKCustomer>" + companyLCBCustomerCode + "</FKCustomer>\n" +
							 "    <FKUnderBondType>" + underBondType + "</FKUnderBondType>\n" +
							 "    <DocumentRef>" + transferOrderNumber + "</DocumentRef>\n" +
							 "    <DPAccountRef>" + warehouseReference + "</DPAccountRef>\n" +
							 "    <OrderDate>" + dateFormat.format(Params.getCurrentDate().getTime()) + "</OrderDate>\n" +
							 "    <DeliveryName>" + warehouseName + "</DeliveryName>\n" +
							 "    <DeliveryAddress1>" + line1 + "</DeliveryAddress1>\n" +
							 "    <DeliveryAddress2>" + line2 + "</DeliveryAddress2>\n" +
							 "    <DeliveryAddress3>" + line3 + "</DeliveryAddress3>\n" +
							 "    <DeliveryTownOrCounty>" + town + "</DeliveryTownOrCounty>\n" +
							 "    <DeliveryPostcode>" + postcode + "</DeliveryPostcode>\n" +
							 "    <ContactName>" + contactName + "</ContactName>\n" +
							 "    <ContactTelephoneNo>" + contactTelephone + "</ContactTelephoneNo>\n" +
							 "  </HD>\n" +
							 "  <HO>\n" +
							 "    <FKSalesOrderType>1</FKSalesOrderType>\n" +
							 "    <DeliveryInstructions1>" + deliveryInstructionLine1 + "</DeliveryInstructions1>\n" +
							 "    <DeliveryInstructions1>" + deliveryInstructionLine2 + "</DeliveryInstructions1>\n" +
							 "    <DeliveryInstructions1>" + deliveryInstructionLine3 + "</DeliveryInstructions1>\n" +
							 "    <DeliveryInstructions1>" + deliveryInstructionLine4 + "</DeliveryInstructions1>\n" +
							 "    <EarliestTime>" + earliestDelivery + "</EarliestTime>\n" +
							 "    <LatestTime>" + latestDelivery + "</LatestTime>\n" +
							 "    <BookedOrCollectionDate>" + bookedDelivery + "</BookedOrCollectionDate>\n" +
							 "    <IsCustomerPickup>" + customerPickup + "</IsCustomerPickup>\n" +
							 "    <CollectionDeliveryArea>" + deliveryArea + "</CollectionDeliveryArea>\n" +
							 "  </HO>\n" +
							 "  <HU>\n" +
							 "    <ExciseDefermentNumber>" + warehouseLCBExciseDutyAccount + "</ExciseDefermentNumber>\n" +
							 "    <CustomsDefermentNumber>" + warehouseLCBCustomsDutyAccount + "</CustomsDefermentNumber>\n" +
							 "    <ConsigneeName>" + warehouseName + "</ConsigneeName>\n" +
							 "    <ConsigneeAddress1>" + line1 + "</ConsigneeAddress1>\n" +
							 "    <ConsigneeAddress2>" + line2 + "</ConsigneeAddress2>\n" +
							 "    <ConsigneeAddress3>" + line3 + "</ConsigneeAddress3>\n" +
							 "    <ConsigneeAddress4>" + town + "</ConsigneeAddress4>\n" +
							 "    <ConsigneePostcode>" + postcode + "</ConsigneePostcode>\n" +
							 "  </HU>"
						 );
				}

			  // export order items
				query2 = " select tblTransferOrderItem.ItemID,"
				       + "	     tblProduct.ID,"
				       + "	     tblProduct.OldProductCode,"
				       + "	     tblProduct.ProductCode,"
				       + "	     tblProduct.BottlesPerCase,"
				       + "	     tblStockItem.RotationNumber,"
				       + "	     tblTransferOrderItem.CasesRequested,"
				       + "	     tblTransferOrderItem.BottlesRequested"
				       + " from   ((tblTransferOrderItem left join tblProduct on"
				       + "        tblProduct.ID = tblTransferOrderItem.ProductID) left join tblStockItem on"
				       + "        tblStockItem.ID = tblTransferOrderItem.OldStockItemID)"

				       + "        left join tblTransferOrder on"
				       + "        tblTransferOrder.ID = tblTransferOrderItem.TransferOrderID"

				       + " where  tblTransferOrderItem.TransferOrderID = " + transferOrderID;
				// The rotation number comes through OldStockItemID, and a missing stock item
				// leaves it null.
				resultSet2 = Params.db_statement3.executeQuery(query2);
				while (resultSet2.next()) {
					int itemID = resultSet2.getInt(1);
					long productID = resultSet2.getLong(2);
					String oldProductCode = resultSet2.getString(3);
					String productCode = resultSet2.getString(4);
					int bottlesPerCase = resultSet2.getInt(5);
					String rotationNumber = resultSet2.getString(6);
					int casesOrdered = resultSet2.getInt(7);
					int bottlesOrdered = resultSet2.getInt(8);

					if (oldProductCode != null) oldProductCode = oldProductCode.trim();
					if (productCode != null) productCode = productCode.trim();
					if (rotationNumber != null) rotationNumber = rotationNumber.trim();

					// if old product code is set, export it instead of the product code
					if ((oldProductCode != null) && !oldProductCode.equals("")) {
						productCode = oldProductCode;
					}

					// get product's cost price
					float saleUnitPrice = 0;
					int saleUnitPriceCurrencyID = 0;

					// Uses the latest cost price effective on or before the order placed date, or
					// 0 when none exists.
					String query3   = " select PurchasePricePerCase"
							+ " from   tblProductCostPrice"
							+ " where  ProductID = " + productID
							+ " and    EffectiveDate <= " + orderPlacedDate.getDBQueryDate()
							+ " order by EffectiveDate desc";
					ResultSet resultSet3 = Params.db_statement4.executeQuery(query3);
					if (resultSet3.next()) {
						saleUnitPrice = resultSet3.getFloat(1);
					}
					resultSet3.close();
					// get currency for product's supplier
					query3   = " select tblSupplier.CurrencyID"
							+ " from   tblProduct left join tblSupplier on"
							+ "        tblSupplier.ID = tblProduct.SupplierID"
							+ " where  tblProduct.ID = " + productID;
					// A product with no supplier leaves the currency ID at 0.
					resultSet3 = Params.db_statement4.executeQuery(query3);
					if (resultSet3.next()) {
						saleUnitPriceCurrencyID = resultSet3.getInt(1);
					}
					resultSet3.close();

					// get exchange rate for supplier currency
					float exchangeRate = 1;

					query3   = " select ExchangeRate"
							+ " from   tblExchangeRate"
							+ " where  CurrencyID = " + saleUnitPriceCurrencyID
							+ " and    EffectiveDate <= " + orderPlacedDate.getDBQueryDate()
							+ " order by EffectiveDate desc";
					resultSet3 = Params.db_statement4.executeQuery(query3);
					if (resultSet3.next()) {
						exchangeRate = resultSet3.getFloat(1);
					}
					resultSet3.close();

					// For example, a cost of 12.50 at rate 1.1 gives 13.75 after rounding to two
					// places.
					float caseValue = (float)Params.round(saleUnitPrice * exchangeRate, 2);

					// if added duty is required, do NOT send any values
					boolean addDutyToOrders = false;
					// The duty flag is chosen by location and duty status the same way as for
					// sales orders.
					if (Params.location == 0){
						addDutyToOrders = Params.addDutyToOrders_UK[warehouseDutyStatusID];
					}
					else if (Params.location == 1){
						addDutyToOrders = Params.addDutyToOrders_IRE[warehouseDutyStatusID];
					}
					String caseValueStr = "";
					if (!addDutyToOrders) {
						caseValueStr = "" + caseValue;
					}
					// The LCB line layout matches the sales order export field for field, with
					// warehouse values in the customer columns.
					if (fileType == fileType_LCB) {
						fileWriter.println(
									companyLCBCustomerCode          + "|" +      // Customer code
									warehouseLCBExciseDutyAccount   + "|" +      // Consignee account code
									transferOrderNumber             + "|" +    	 // Bulk deliver reference no.
									warehouseReference              + "|" +      // Collections pod reference
									warehouseName                   + "|" +      // Name of ship to added on bulk
									line1                           + "|" +      // Address line 1
									line2                           + "|" +      // Address line 2
									line3                           + "|" +      // Address line 3
									town                            + "|" +      // Address line 4 added bulk
									postcode                        + "|" +      // Post code
									contactName                     + "|" +      // Order placement contact
									contactTelephone                + "|" +      // Contact phone no
									deliveryInstructionLine1        + "|" +      // Delivery instruction line 1
									deliveryInstructionLine2        + "|" +      // Delivery instruction line 2
									deliveryInstructionLine3        + "|" +      // Delivery instruction line 3
									deliveryInstructionLine4        + "|" +      // Delivery instruction line 4
									dateFormat.format(Params.getCurrentDate().getTime()) + "|" +     // Order date
									bookedDelivery                  + "|" +      // Requested deliver date
									earliestDelivery                + "|" +      // Requested deliver time band from
									latestDelivery                  + "|" +      // Requested deliver time band to
									deliveryArea                    + "|" +      // Delivery area
									customerPickup                  + "|" +      // Customer pickup
									underBond                       + "|" +      // Duty suspended
									underBondType                   + "|" +      // Duty suspended code
									productCode                     + "|" +      // Article code
									rotationNumber                  + "|" +      // Existing rotation no.
									casesOrdered                    + "|" +      // No. of cases ordered
									bottlesOrdered                 	+ "|" +      // No. of bottles ordered
									itemID                         	+ "|" +      // Pod line no.
									caseValueStr                    + "|" +      // Sales price
									warehouseLCBCustomsDutyAccount  + "|" +      // Customs defer no.
									warehouseLCBExciseDutyAccount   + "|" +      // Excise defer no.
									"|" +                                        // Product category
									"|" +                                        // Depot code
									"|" +                                        // Composite style no
									"|"                                          // Stock owner
						);
					}
					if (fileType == fileType_LCB_XML) {
						String rotationLineNo = "";
						// Same split as for sales items: over 11 characters, the text from index
						// 11 becomes the line number and the first 10 characters the rotation
						// number.
						if (rotationNumber.length() > 11) {
							rotationLineNo = rotationNumber.substring(11);
							rotationNumber = rotationNumber.substring(0, 10);
						}
						fileWriter.println(
									"  <LD>\n" +
									"    <FKProduct>" + productCode + "</FKProduct>\n" +
									"    <RotationNo>" + rotationNumber + "</RotationNo>\n" +
									"    <RotationLineNo>" + rotationLineNo + "</RotationLineNo>\n" +
									"    <UnitsOrdered>" + casesOrdered + "</UnitsOrdered>\n" +
									"    <SinglesOrdered>" + bottlesOrdered + "</SinglesOrdered>\n" +
									"    <PODLineNumber>" + itemID + "</PODLineNumber>\n" +
									"    <SalesPrice>" + caseValueStr + "</SalesPrice>\n" +
									"  </LD>"
						);
					}

					// As with sales orders, the Anglo line writes caseValue even when the duty
					// flag blanks caseValueStr.
					if (fileType == fileType_ANGLO) {
						fileWriter.println(
									companyLCBCustomerCode + "|" +   // Customer code
									transferOrderNumber + "|" +         // delivery pod no
									warehouseReference + "|" +   // Collections pod reference
									warehouseName + "|" +             // ship to
									line1 + "|" +                    // ship to add
									line2 + "|" +                    // ship to add
									line3 + "|" +                    // ship to add
									town + "|" +                     // ship to add town
									postcode + "|" +                 // ship to post code
									contactName + "|" +              // contact name
									contactTelephone + "|" +         // tel no
									deliveryInstructionLine1 + "|" + // delivery instructions line 1
									deliveryInstructionLine2 + "|" + // delivery instruction line 2
									deliveryInstructionLine3 + "|" + // delivery instruction line 3
									deliveryInstructionLine4 + "|" + // delivery instruction line 4
									dateFormat.format(Params.getCurrentDate().getTime()) + "|" +     // date created
									bookedDelivery + "|" +           // Requested deliver date
									earliestDelivery + "|" +         // Requested deliver time band from
									latestDelivery + "|" +           // Requested deliver time band to
									customerPickup + "|" +           // customer pickup Y/N
									underBond + "|" +                // UB/NUB
									productCode + "|" +              // Article code
									rotationNumber + "|" +           // Existing rotation no.
									casesOrdered + "|" +             // no of cases
									bottlesOrdered + "|" +           // no of singles
									itemID  + "|" +                  // item line number
									caseValue                        // sales price
						);
					}
				}
			  resultSet2.close();
				if (fileType == fileType_LCB_XML) {
					fileWriter.println("</SO>");
				}

				// Stamped inside the open transaction; it is committed or rolled back together
				// with the rest of the run.
				String saveStatement = " update tblTransferOrder"
						+ " set    TransmittedToLCBFileID = " + transmissionFileID
						+ " where  ID = " + transferOrderID;
				Params.db_statement.executeUpdate(saveStatement);

				recordCount++;
				setProgress(recordCount, numberOfRecords);

				// keepRunning is only read after an order. A cancel during the sales export
				// therefore still lets this loop write and stamp its first transfer order before
				// breaking, and the rollback afterwards discards it.
				if (!keepRunning) break;
				sleep(0, sleepTime);
			}
  		resultSet.close();
		}
		catch(SQLException ex) {
			// Wrapped like other SQL errors; the caller rolls back before reporting.
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}
		catch (Exception e) {
			throw e;
		}
	}
}
