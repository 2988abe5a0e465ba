/*
 * Shows a modal dialog for choosing a customer group, customer, sales rep, date range and whether
 * free-of-charge orders count, then exports an Excel workbook that compares each matching
 * customer's monthly case sales for one period with the same period a year earlier. The
 * constructor fills parallel ID/name vectors and the combo boxes from the database, then builds
 * and shows the dialog; when the dialog opens, init may lock the sales rep to the current user.
 * Start runs WriteFileThread, which selects the customers and writes one sheet per customer with
 * previous-period rows, current-period rows, SUM total rows and a comparison row. It also writes a
 * Summary sheet whose rows point at each comparison row, saves the file and opens it. The thread
 * and dialog share numberOfRecords and recordCount for progress, keepRunning for cancellation, and
 * totalColumn, which fixes the Total column position for every sheet.
 */
package com.welrira.hsl;

import com.welrira.textfields.AutoCompleteComboBox;
import com.welrira.textfields.LightDateField;
import com.welrira.utils.EscapeDialog;
import com.welrira.utils.StringManager;
import com.standbysoft.component.date.swing.JDatePicker;

import java.io.File;
import java.io.FileOutputStream;
import java.sql.ResultSet;
import java.util.Calendar;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;

import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.xssf.usermodel.XSSFPrintSetup;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.jdesktop.jdic.desktop.Desktop;

public class ExportCustomerYearOnYearToExcel {

	/**
	 * Indexed by Calendar.MONTH, where 0 is January, to label the month heading cells.
	 */
	private final static String[] monthNames = { "Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct",
			"Nov", "Dec" };

	/**
	 * Column letters for formulas. Zero-based column col maps to monthCells[col - 1], so column 1
	 * gives "B" and column 13 gives "N". Only columns 1 to 25 (B to Z) can be addressed this way.
	 */
	private final static String[] monthCells = { "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O",
			"P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };

	/**
	 * Used both as the dialog title and as the name passed to Params.getReportFile for the output
	 * file.
	 */
	private String reportTitle = "Customer Year On Year Report";

	/**
	 * Set by WriteFileThread.init to the number of selected customers. It is the denominator in
	 * setProgress and is nonzero there because init throws when no customers match.
	 */
	private int numberOfRecords = 0;
	/**
	 * Counts finished customer sheets and is incremented once per loop pass in createFile.
	 */
	private int recordCount = 0;

	private EscapeDialog dialog;

	private javax.swing.JProgressBar progressBar;
	private javax.swing.JLabel progressLabel;

	/**
	 * Each combo's list gets a blank first entry from the loaders, and selected index 0 means no
	 * filter on that field.
	 */
	private AutoCompleteComboBox customerGroupParam = new AutoCompleteComboBox(new Vector<String>());
	private AutoCompleteComboBox customerParam = new AutoCompleteComboBox(new Vector<String>());
	private AutoCompleteComboBox salesRepParam = new AutoCompleteComboBox(new Vector<String>());
	private JDatePicker dateFromParam;
	private JDatePicker dateToParam;

	/**
	 * Checked by default. When it is unchecked, writeCustomerYearDetails adds a condition that
	 * drops orders whose FreeOfCharge column is 'T'.
	 */
	private JCheckBox includeFOCSalesOrders = new JCheckBox("", true);

	/**
	 * The ID and name vectors are parallel: the same index pairs an ID with its displayed name.
	 * Index 0 holds a placeholder that matches the blank combo entry.
	 */
	private Vector<Integer> customerGroupIDs = new Vector<Integer>();
	private Vector<String> customerGroupNames = new Vector<String>();

	private Vector<Integer> customerIDs = new Vector<Integer>();
	private Vector<String> customerNames = new Vector<String>();

	/**
	 * Sales rep IDs are strings because they are compared with the text column
	 * tblCustomer.SalesRep.
	 */
	private Vector<String> userIDs = new Vector<String>();
	private Vector<String> userNames = new Vector<String>();

	private JButton start = new JButton("Start");
	private JButton cancel = new JButton("Cancel");

	/**
	 * Assigned in createFile before the workbook is built and opened afterwards by exportComplete.
	 */
	private File exportFile = null;
	/**
	 * Stays null until Start is first pressed, which is why the window handlers check for null
	 * before cancelling.
	 */
	private WriteFileThread writeFileThread = null;

	/**
	 * The lists are loaded before createDialog so the combo boxes have their data. A database
	 * error is shown, but the dialog is still built with whatever was loaded. The dialog is modal,
	 * so createDialog's setVisible(true) does not return until the dialog closes.
	 */
	public ExportCustomerYearOnYearToExcel() {

		try {
			getCustomerGroups();
			getCustomers();
			getUsers();
		}
		catch (Exception ex) {
			javax.swing.JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error",
					javax.swing.JOptionPane.ERROR_MESSAGE);
		}

		createDialog();
	}

	// doubles single quotes so the value can be placed inside a quoted SQL literal
	private static String escapeSql(String value) {
		// For example O'Neil becomes O''Neil, so the quote cannot end the literal early.
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Builds the parameter panel, progress area and Start/Cancel buttons, centres the dialog on
	 * screen and shows it modally.
	 */
	private void createDialog() {

		dialog = new EscapeDialog(Params.frame, reportTitle, true);
		// windowOpened runs init after the dialog is on screen, so any sales rep restriction
		// applies before the user can press Start. Both closing events only clear the worker's
		// keepRunning flag; the worker stops after the customer it is currently writing.
		dialog.addWindowListener(new java.awt.event.WindowAdapter() {
			@Override
			public void windowOpened(java.awt.event.WindowEvent e) {
				try {
					init();
				}
				catch (Exception ex) {
					javax.swing.JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error",
							javax.swing.JOptionPane.ERROR_MESSAGE);
				}
			}

			@Override
			public void windowClosing(java.awt.event.WindowEvent e) {
				if (writeFileThread != null) {
					writeFileThread.cancel();
				}
			}

			@Override
			public void windowClosed(java.awt.event.WindowEvent e) {
				if (writeFileThread != null) {
					writeFileThread.cancel();
				}
			}
		});

		// Strict mode on the combos keeps typed text to entries of the data list, so the
		// name-to-ID lookups can find a match.
		customerGroupParam.setEditable(true);
		customerGroupParam.setBackground(java.awt.Color.white);
		customerGroupParam.setStrict(true);

		customerParam.setEditable(true);
		customerParam.setBackground(java.awt.Color.white);
		customerParam.setStrict(true);

		salesRepParam.setEditable(true);
		salesRepParam.setBackground(java.awt.Color.white);
		salesRepParam.setStrict(true);

		// Before committing a typed date, fills in any unset month or year from
		// Params.getCurrentDate. A failure to fill a field is ignored, and the commit still goes
		// ahead.
		dateFromParam = new JDatePicker() {
			@Override
			public void commitEdit() {
				if (!dateModel.isSet(Calendar.MONTH)) {
					try {
						dateModel.set(Calendar.MONTH, Params.getCurrentDate().get(Calendar.MONTH));
					} catch (Exception e) {
					}
				}
				if (!dateModel.isSet(Calendar.YEAR)) {
					try {
						dateModel.set(Calendar.YEAR, Params.getCurrentDate().get(Calendar.YEAR));
					} catch (Exception e) {
					}
				}

				super.commitEdit();
			}
		};
		dateFromParam.setPreferredSize(new java.awt.Dimension(110, 20));
		dateFromParam.setEditable(true);
		// The picker starts empty. If either picker is still empty at export time, createFile uses
		// the default last-year versus this-year periods.
		dateFromParam.setSelectedDate(null);

		// Same month and year fill-in as the from-date picker.
		dateToParam = new JDatePicker() {
			@Override
			public void commitEdit() {
				if (!dateModel.isSet(Calendar.MONTH)) {
					try {
						dateModel.set(Calendar.MONTH, Params.getCurrentDate().get(Calendar.MONTH));
					} catch (Exception e) {
					}
				}
				if (!dateModel.isSet(Calendar.YEAR)) {
					try {
						dateModel.set(Calendar.YEAR, Params.getCurrentDate().get(Calendar.YEAR));
					} catch (Exception e) {
					}
				}

				super.commitEdit();
			}
		};
		dateToParam.setPreferredSize(new java.awt.Dimension(110, 20));
		dateToParam.setEditable(true);
		dateToParam.setSelectedDate(null);

		// The constructor arguments are horizontal orientation (0) with range 0 to 100, matching
		// the whole percentage that setProgress computes.
		progressBar = new javax.swing.JProgressBar(0, 0, 100);
		progressBar.setPreferredSize(new java.awt.Dimension(800, 25));
		progressBar.setStringPainted(true);

		progressLabel = new javax.swing.JLabel(" ");
		progressLabel.setFont(progressLabel.getFont().deriveFont(java.awt.Font.PLAIN));
		progressLabel.setForeground(java.awt.Color.black);

		// Disables Start and enables Cancel before the thread starts, so a second export cannot be
		// launched. If starting throws, the buttons are restored; errors inside the thread are
		// handled in WriteFileThread.run.
		start.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent ae) {
				try {
					start.setEnabled(false);
					cancel.setEnabled(true);
					startExport();
				}
				catch (Exception ex) {
					start.setEnabled(true);
					cancel.setEnabled(false);
					javax.swing.JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error",
							javax.swing.JOptionPane.ERROR_MESSAGE);
				}
			}
		});

		// Cancel is enabled only by Start, so writeFileThread has been assigned by the time this
		// handler can run.
		cancel.setEnabled(false);
		cancel.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent ae) {
				// Only sets the stop flag. The workbook is still saved with the customers finished
				// so far, but it is not opened.
				writeFileThread.cancel();
			}
		});

		javax.swing.JPanel customerGroupPanel = new javax.swing.JPanel();
		customerGroupPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT, 0, 0));
		customerGroupPanel.add(customerGroupParam);

		javax.swing.JPanel customerPanel = new javax.swing.JPanel();
		customerPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT, 0, 0));
		customerPanel.add(customerParam);

		javax.swing.JPanel salesRepPanel = new javax.swing.JPanel();
		salesRepPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT, 0, 0));
		salesRepPanel.add(salesRepParam);

		javax.swing.JPanel datePanel = new javax.swing.JPanel();
		datePanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT, 0, 0));
		datePanel.add(dateFromParam);
		datePanel.add(new javax.swing.JLabel("    To: "));
		datePanel.add(dateToParam);

		javax.swing.JPanel includeFOCSalesOrdersPanel = new javax.swing.JPanel();
		includeFOCSalesOrdersPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT, 0, 0));
		includeFOCSalesOrdersPanel.add(includeFOCSalesOrders);

		// The label grid and field grid each have five rows and pair up by position. The "Date
		// from" row holds both pickers and the "To:" label.
		javax.swing.JPanel labelsPanel = new javax.swing.JPanel();
		labelsPanel.setLayout(new java.awt.GridLayout(5, 0, 0, 7));
		labelsPanel.add(new javax.swing.JLabel("Customer group: "));
		labelsPanel.add(new javax.swing.JLabel("Customer: "));
		labelsPanel.add(new javax.swing.JLabel("Sales rep: "));
		labelsPanel.add(new javax.swing.JLabel("Date from: "));
		labelsPanel.add(new javax.swing.JLabel("Include FOC orders: "));

		javax.swing.JPanel fieldsPanel = new javax.swing.JPanel();
		// The vertical gap here (1) is smaller than the labels grid gap (7) because the field rows
		// are taller than plain labels, which keeps the two grids roughly level.
		fieldsPanel.setLayout(new java.awt.GridLayout(5, 0, 0, 1));
		fieldsPanel.add(customerGroupPanel);
		fieldsPanel.add(customerPanel);
		fieldsPanel.add(salesRepPanel);
		fieldsPanel.add(datePanel);
		fieldsPanel.add(includeFOCSalesOrdersPanel);

		javax.swing.JPanel paramsPanel = new javax.swing.JPanel();
		paramsPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT, 0, 0));
		paramsPanel.add(labelsPanel);
		paramsPanel.add(fieldsPanel);

		javax.swing.JPanel progressPanel = new javax.swing.JPanel();
		progressPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT, 5, 5));
		progressPanel.add(progressBar);

		javax.swing.JPanel labelPanel = new javax.swing.JPanel();
		labelPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT, 0, 0));
		labelPanel.add(progressLabel);

		javax.swing.Box detailBox = javax.swing.Box.createVerticalBox();

		javax.swing.Box paramBox = javax.swing.Box.createHorizontalBox();
		javax.swing.Box progressBox = javax.swing.Box.createHorizontalBox();
		javax.swing.Box labelBox = javax.swing.Box.createHorizontalBox();

		paramBox.add(paramsPanel);
		progressBox.add(progressPanel);
		labelBox.add(labelPanel);

		detailBox.add(javax.swing.Box.createVerticalStrut(10));
		detailBox.add(paramBox);
		detailBox.add(javax.swing.Box.createVerticalStrut(10));
		detailBox.add(progressBox);
		detailBox.add(javax.swing.Box.createVerticalStrut(10));
		detailBox.add(labelBox);

		detailBox.setBorder(new javax.swing.border.EmptyBorder(5, 5, 0, 5));

		javax.swing.JPanel controlPanel = new javax.swing.JPanel();
		controlPanel.setLayout(new java.awt.GridLayout(2, 0, 0, 10));
		controlPanel.add(start);
		controlPanel.add(cancel);
		// The large top inset pushes the two buttons down next to the progress area.
		controlPanel.setBorder(new javax.swing.border.EmptyBorder(115, 0, 40, 5));

		dialog.getContentPane().add(detailBox, java.awt.BorderLayout.CENTER);
		dialog.getContentPane().add(controlPanel, java.awt.BorderLayout.EAST);

		// pack sizes the dialog to its contents before the centring maths reads getSize.
		dialog.pack();

		java.awt.Dimension screenSize = java.awt.Toolkit.getDefaultToolkit().getScreenSize();
		java.awt.Dimension dialogSize = dialog.getSize();

		// A dialog taller than the screen is set to half the screen height and one wider than the
		// screen to the screen width. These adjusted sizes are used only to compute the position;
		// the dialog itself is not resized.
		if (dialogSize.height > screenSize.height) {
			dialogSize.height = screenSize.height / 2;
		}

		if (dialogSize.width > screenSize.width) {
			dialogSize.width = screenSize.width;
		}

		dialog.setLocation((screenSize.width - dialogSize.width) / 2, (screenSize.height - dialogSize.height) / 2);

		dialog.setVisible(true);
	}

	/**
	 * Finds the first index of the name in customerGroupNames and returns the ID at the same
	 * index. Callers use it only when a non-blank entry is selected.
	 */
	private int getCustomerGroupID(String customerGroupName) {
		Integer customerGroupID = null;

		int i = customerGroupNames.indexOf(customerGroupName);
		if (i >= 0) {
			customerGroupID = customerGroupIDs.elementAt(i);
		}

		return customerGroupID;
	}

	/**
	 * Rebuilds the group vectors with the placeholder at index 0 followed by groups sorted by
	 * name. Names are trimmed so they match the combo entries. SQL errors are rethrown as a plain
	 * Exception whose message carries the SQL state and vendor error code.
	 */
	private void getCustomerGroups() throws Exception {
		customerGroupIDs.removeAllElements();
		customerGroupNames.removeAllElements();

		customerGroupIDs.addElement(new Integer(0));
		customerGroupNames.addElement("");

		String query = " select ID," + "\t Name" + " from" + "\t tblCustomerGroup" + " order by Name";

		try {
			ResultSet results = Params.db_statement.executeQuery(query);

			while (results.next()) {
				int customerGroupID = results.getInt(1);
				String customerGroupName = results.getString(2);
				if (customerGroupName != null) {
					customerGroupName = customerGroupName.trim();
				}

				customerGroupIDs.addElement(new Integer(customerGroupID));
				customerGroupNames.addElement(customerGroupName);
			}
			results.close();
		}
		catch (java.sql.SQLException ex) {
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}

		customerGroupParam.setDataList(customerGroupNames);
		customerGroupParam.setPreferredSize(new java.awt.Dimension(200, 20));
	}

	/**
	 * Matches the display name built by getCustomers, including the address parts added by
	 * Params.getCustomerName, so the lookup works only with that exact string.
	 */
	private int getCustomerID(String customerName) {
		Integer customerID = null;

		int i = customerNames.indexOf(customerName);
		if (i >= 0) {
			customerID = customerIDs.elementAt(i);
		}

		return customerID;
	}

	private void getCustomers() throws Exception {
		customerIDs.removeAllElements();
		customerNames.removeAllElements();

		customerIDs.addElement(new Integer(0));
		customerNames.addElement("");

		String query = " select tblCustomer.ID," + "\t tblCustomer.TradingName," + "        tblAddress.Line1,"
				+ "        tblAddress.Line2," + "        tblAddress.Line3," + "        tblAddress.Town,"
				+ "        tblAddress.County," + "        tblAddress.Postcode," + "        tblAddress.Country"
				+ " from" + "   tblCustomer" + " left join tblAddress on" + "     tblAddress.ID = tblCustomer.AddressID"
				+ " order by tblCustomer.TradingName";

		try {
			ResultSet results = Params.db_statement.executeQuery(query);

			while (results.next()) {
				int customerID = results.getInt(1);
				String customerName = results.getString(2);
				String addressLine1 = results.getString(3);
				String addressLine2 = results.getString(4);
				String addressLine3 = results.getString(5);
				String addressTown = results.getString(6);
				String addressCounty = results.getString(7);
				String addressPostcode = results.getString(8);
				String addressCountry = results.getString(9);

				if (customerName != null) {
					customerName = customerName.trim();

					customerName = Params.getCustomerName(customerName, addressLine1, addressTown, addressPostcode);

					customerIDs.addElement(new Integer(customerID));
					customerNames.addElement(customerName);
				}
			}
			results.close();
		}
		catch (java.sql.SQLException ex) {
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}

		customerParam.setDataList(customerNames);
		customerParam.setPreferredSize(new java.awt.Dimension(700, 20));
	}

	/**
	 * Loads sales reps ordered by user name. A blank or null user name falls back to the user ID,
	 * so the combo shows something for such users. Both vectors are appended on every row, so
	 * indexes stay aligned.
	 */
	private void getUsers() throws Exception {
		userIDs.removeAllElements();
		userNames.removeAllElements();

		userIDs.addElement("");
		userNames.addElement("");

		String query = " select UserID," + "\t UserName" + " from" + "\t tblUser" + " order by UserName";

		try {
			ResultSet results = Params.db_statement.executeQuery(query);

			while (results.next()) {
				String userID = results.getString(1);
				String userName = results.getString(2);

				if (userID != null) {
					userID = userID.trim();
				}

				if (userName != null) {
					userName = userName.trim();
				}

				if ((userName == null || userName.equals("")) && userID != null) {
					userName = userID;
				}

				userIDs.addElement(userID);
				userNames.addElement(userName);
			}
			results.close();
		}
		catch (java.sql.SQLException ex) {
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}

		salesRepParam.setDataList(userNames);
		salesRepParam.setPreferredSize(new java.awt.Dimension(170, 20));
	}

	/**
	 * Returns the user ID at the first index where the display name matches, or null when the name
	 * is not in the list.
	 */
	private String getUserID(String userName) {
		String userID = null;

		int i = userNames.indexOf(userName);
		if (i >= 0) {
			userID = userIDs.elementAt(i);
		}

		return userID;
	}

	/**
	 * Checks the restriction only when security is enabled and the user is not SYSTEM. A 'T' in
	 * the user's access-rights row restricts the report; no row or any other value leaves it
	 * unrestricted. When restricted, the current user's name is selected and the combo is disabled
	 * so the export is filtered to that rep.
	 */
	private void init() throws Exception {

		boolean restrictYearOnYearReportBySalesRep = false;

		if (Params.securityEnabled && !Params.userID.equals("SYSTEM")) {
			// The user ID is escaped because it is placed inside a quoted SQL literal.
			String query = " select RestrictYearOnYearReportBySalesRep" + " from   tblAccessRights" + " where  UserID = '"
					+ escapeSql(Params.userID) + "'";

			try {
				ResultSet results = Params.db_statement.executeQuery(query);

				if (results.next()) {
					String restYearOnYearReportBySalesRep = results.getString(1);

					if (restYearOnYearReportBySalesRep != null && restYearOnYearReportBySalesRep.equals("T")) {
						restrictYearOnYearReportBySalesRep = true;
					}
					else {
						restrictYearOnYearReportBySalesRep = false;
					}
				}
				results.close();
			}
			catch (java.sql.SQLException ex) {
				throw new Exception(
						ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}
		}

		if (restrictYearOnYearReportBySalesRep) {
			salesRepParam.setSelectedItem(Params.userName);
			salesRepParam.setEnabled(false);
		}
	}

	/**
	 * Each Start creates a new thread and replaces the reference, so Cancel and the window
	 * handlers always act on the latest export.
	 */
	private void startExport() throws Exception {
		writeFileThread = new WriteFileThread();
		writeFileThread.start();
	}

	/**
	 * Percentage is recordCount / numberOfRecords × 100, rounded. For example, 3 of 8 customers
	 * gives 37.5, which rounds to 38 and shows "38%". The label shows both counts in locale number
	 * format, for example "1,234".
	 */
	private void setProgress() {
		Double progressPct = new Double(
				(java.lang.Math.round((double) recordCount / (double) numberOfRecords * (double) 100)));
		int progress = progressPct.intValue();
		progressBar.setValue(progress);
		progressBar.setString(progress + "%");

		java.text.NumberFormat numberFormat = java.text.NumberFormat.getInstance();

		progressLabel.setText("    " + numberFormat.format(recordCount) + " records exported [out of "
				+ numberFormat.format(numberOfRecords) + "]");
	}

	/**
	 * Opens the saved workbook with the desktop's default application. A failure is reported, but
	 * the file stays on disk.
	 */
	private void exportComplete() {
		try {
			Desktop.open(exportFile);
		}
		catch (Exception ex) {
			javax.swing.JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error",
					javax.swing.JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Posts the message to the AWT event queue so the error dialog is shown on the event dispatch
	 * thread rather than on the worker thread.
	 */
	public void threadException(String exceptionMessage, String exceptionTitle) {
		java.awt.EventQueue.invokeLater(new Runnable() {
			public void run() {
				javax.swing.JOptionPane.showMessageDialog(Params.frame, exceptionMessage, exceptionTitle,
						javax.swing.JOptionPane.ERROR_MESSAGE);
			}
		});
	}

	/**
	 * Runs the export off the event thread and owns the workbook, fonts, styles and the current
	 * row. run calls init to choose customers, then createFile to build and save the workbook,
	 * then disposes the dialog. The dialog is also disposed after a cancel, because createFile
	 * still returns normally.
	 */
	class WriteFileThread extends Thread {

		/**
		 * Cleared by cancel() and checked once per customer in createFile, after that customer's
		 * sheet and summary row are written.
		 */
		private boolean keepRunning = true;

		private XSSFWorkbook workBook = null;
		private XSSFSheet workSheet = null;
		/**
		 * The row being written, shared by writeCustomerYearDetails and createFile and replaced
		 * each time a new row is created.
		 */
		private XSSFRow row = null;

		private org.apache.poi.xssf.usermodel.XSSFFont titleFont = null;
		private org.apache.poi.xssf.usermodel.XSSFFont normalFont = null;
		private org.apache.poi.xssf.usermodel.XSSFFont boldFont = null;

		private org.apache.poi.xssf.usermodel.XSSFCellStyle titleStyle = null;
		private org.apache.poi.xssf.usermodel.XSSFCellStyle titleCenterStyle = null;
		private org.apache.poi.xssf.usermodel.XSSFCellStyle normalStyle = null;
		private org.apache.poi.xssf.usermodel.XSSFCellStyle normalCenterStyle = null;
		private org.apache.poi.xssf.usermodel.XSSFCellStyle normalRightStyle = null;
		private org.apache.poi.xssf.usermodel.XSSFCellStyle boldRightStyle = null;
		private org.apache.poi.xssf.usermodel.XSSFCellStyle wrapStyle = null;
		private org.apache.poi.xssf.usermodel.XSSFCellStyle boldWrapStyle = null;
		private org.apache.poi.xssf.usermodel.XSSFCellStyle amountStyle = null;
		private org.apache.poi.xssf.usermodel.XSSFCellStyle numberStyle = null;
		private org.apache.poi.xssf.usermodel.XSSFCellStyle boldAmountStyle = null;
		private org.apache.poi.xssf.usermodel.XSSFCellStyle percentStyle = null;

		/**
		 * Filled by init with one entry per customer ID, in trading-name order.
		 */
		private Vector<Customer> customers = new Vector<Customer>();

		/**
		 * Replaced at the start of every writeCustomerYearDetails call, so it holds the totals for
		 * a single customer and period.
		 */
		private Vector<CustomerSalesMonthlyTotals> monthlyTotals = new Vector<CustomerSalesMonthlyTotals>();

		/**
		 * Zero until the first writeCustomerYearDetails call sets it to the column after the last
		 * month heading, then fixed for every later period and sheet. For a January to December
		 * period, months fill columns 1 to 12 and Total goes in column 13, "N" in formulas.
		 */
		private short totalColumn = 0;

		@Override
		public void run() {
			// Any exception from init, including "No matching records found", or from createFile
			// re-enables Start, disables Cancel and is shown through threadException. In that case
			// the dialog stays open.
			try {
				init();

				createFile();

				dialog.dispose();
			}
			catch (Exception e) {
				start.setEnabled(true);
				cancel.setEnabled(false);
				threadException(e.getMessage(), "Error");
			}
		}

		public void cancel() {
			keepRunning = false;
		}

		/**
		 * Each overload creates a new cell at the given column on the given row and applies the
		 * style. Text is stored as rich text; a float is stored as a numeric cell.
		 */
		private org.apache.poi.xssf.usermodel.XSSFCell setCell(org.apache.poi.xssf.usermodel.XSSFRow row, short column,
				org.apache.poi.xssf.usermodel.XSSFCellStyle style, String value) {
			org.apache.poi.xssf.usermodel.XSSFCell cell = row.createCell(column);
			cell.setCellValue(new org.apache.poi.xssf.usermodel.XSSFRichTextString(value));
			cell.setCellStyle(style);
			return cell;
		}

		private org.apache.poi.xssf.usermodel.XSSFCell setCell(org.apache.poi.xssf.usermodel.XSSFRow row, short column,
				org.apache.poi.xssf.usermodel.XSSFCellStyle style, float value) {
			org.apache.poi.xssf.usermodel.XSSFCell cell = row.createCell(column);
			cell.setCellValue(value);
			cell.setCellStyle(style);
			return cell;
		}

		private org.apache.poi.xssf.usermodel.XSSFCell setCell(org.apache.poi.xssf.usermodel.XSSFRow row, short column,
				org.apache.poi.xssf.usermodel.XSSFCellStyle style, boolean value) {
			org.apache.poi.xssf.usermodel.XSSFCell cell = row.createCell(column);
			cell.setCellValue(value);
			cell.setCellStyle(style);
			return cell;
		}

		/**
		 * The formula is given without a leading "=", for example "SUM(B4:B8)".
		 */
		private org.apache.poi.xssf.usermodel.XSSFCell setCellFormula(org.apache.poi.xssf.usermodel.XSSFRow row,
				short column, org.apache.poi.xssf.usermodel.XSSFCellStyle style, String formula) {
			org.apache.poi.xssf.usermodel.XSSFCell cell = row.createCell(column);
			cell.setCellFormula(formula);
			cell.setCellStyle(style);
			return cell;
		}

		/**
		 * Must run after the three fonts are created, because each style takes one of them. Every
		 * style draws thin borders on all four sides. amountFormat applies to the amount and bold
		 * amount styles only; number and percent use fixed formats.
		 */
		private void setCellStyles(String amountFormat) {
			org.apache.poi.xssf.usermodel.XSSFDataFormat amntFormat = workBook.createDataFormat();
			org.apache.poi.xssf.usermodel.XSSFDataFormat pctFormat = workBook.createDataFormat();

			// title style
			titleStyle = workBook.createCellStyle();
			titleStyle.setFont(titleFont);
			titleStyle.setWrapText(true);
			titleStyle.setBorderTop(org.apache.poi.ss.usermodel.CellStyle.BORDER_THIN);
			titleStyle.setBorderBottom(org.apache.poi.ss.usermodel.CellStyle.BORDER_THIN);
			titleStyle.setBorderLeft(org.apache.poi.ss.usermodel.CellStyle.BORDER_THIN);
			titleStyle.setBorderRight(org.apache.poi.ss.usermodel.CellStyle.BORDER_THIN);

			// title center alignment style
			titleCenterStyle = workBook.createCellStyle();
			titleCenterStyle.setFont(titleFont);
			titleCenterStyle.setWrapText(true);
			titleCenterStyle.setBorderTop(org.apache.poi.ss.usermodel.CellStyle.BORDER_THIN);
			titleCenterStyle.setBorderBottom(org.apache.poi.ss.usermodel.CellStyle.BORDER_THIN);
			titleCenterStyle.setBorderLeft(org.apache.poi.ss.usermodel.CellStyle.BORDER_THIN);
			titleCenterStyle.setBorderRight(org.apache.poi.ss.usermodel.CellStyle.BORDER_THIN);
			titleCenterStyle.setAlignment(org.apache.poi.ss.usermodel.CellStyle.ALIGN_CENTER);

			// normal style
			normalStyle = workBook.createCellStyle();
			normalStyle.setFont(normalFont);
			normalStyle.setBorderTop(org.apache.poi.ss.usermodel.CellStyle.BORDER_THIN);
			normalStyle.setBorderBottom(org.apache.poi.ss.usermodel.CellStyle.BORDER_THIN);
			normalStyle.setBorderLeft(org.apache.poi.ss.usermodel.CellStyle.BORDER_THIN);
			normalStyle.setBorderRight(org.apache.poi.ss.usermodel.CellStyle.BORDER_THIN);
			normalStyle.setVerticalAlignment(org.apache.poi.ss.usermodel.CellStyle.VERTICAL_TOP);

			// normal center alignment style
			normalCenterStyle = workBook.createCellStyle();
			normalCenterStyle.setFont(normalFont);
			normalCenterStyle.setBorderTop(org.apache.poi.ss.usermodel.CellStyle.BORDER_THIN);
			normalCenterStyle.setBorderBottom(org.apache.poi.ss.usermodel.CellStyle.BORDER_THIN);
			normalCenterStyle.setBorderLeft(org.apache.poi.ss.usermodel.CellStyle.BORDER_THIN);
			normalCenterStyle.setBorderRight(org.apache.poi.ss.usermodel.CellStyle.BORDER_THIN);
			normalCenterStyle.setAlignment(org.apache.poi.ss.usermodel.CellStyle.ALIGN_CENTER);
			normalCenterStyle.setVerticalAlignment(org.apache.poi.ss.usermodel.CellStyle.VERTICAL_TOP);

			// normal right alignment style
			normalRightStyle = workBook.createCellStyle();
			normalRightStyle.setFont(normalFont);
			normalRightStyle.setBorderTop(org.apache.poi.ss.usermodel.CellStyle.BORDER_THIN);
			normalRightStyle.setBorderBottom(org.apache.poi.ss.usermodel.CellStyle.BORDER_THIN);
			normalRightStyle.setBorderLeft(org.apache.poi.ss.usermodel.CellStyle.BORDER_THIN);
			normalRightStyle.setBorderRight(org.apache.poi.ss.usermodel.CellStyle.BORDER_THIN);
			normalRightStyle.setAlignment(org.apache.poi.ss.usermodel.CellStyle.ALIGN_RIGHT);
			normalRightStyle.setVerticalAlignment(org.apache.poi.ss.usermodel.CellStyle.VERTICAL_TOP);

			// bold right alignment style
			boldRightStyle = workBook.createCellStyle();
			boldRightStyle.setFont(boldFont);
			boldRightStyle.setBorderTop(org.apache.poi.ss.usermodel.CellStyle.BORDER_THIN);
			boldRightStyle.setBorderBottom(org.apache.poi.ss.usermodel.CellStyle.BORDER_THIN);
			boldRightStyle.setBorderLeft(org.apache.poi.ss.usermodel.CellStyle.BORDER_THIN);
			boldRightStyle.setBorderRight(org.apache.poi.ss.usermodel.CellStyle.BORDER_THIN);
			boldRightStyle.setAlignment(org.apache.poi.ss.usermodel.CellStyle.ALIGN_RIGHT);
			boldRightStyle.setVerticalAlignment(org.apache.poi.ss.usermodel.CellStyle.VERTICAL_TOP);

			// wrap text style
			wrapStyle = workBook.createCellStyle();
			wrapStyle.setFont(normalFont);
			wrapStyle.setWrapText(true);
			wrapStyle.setBorderTop(org.apache.poi.ss.usermodel.CellStyle.BORDER_THIN);
			wrapStyle.setBorderBottom(org.apache.poi.ss.usermodel.CellStyle.BORDER_THIN);
			wrapStyle.setBorderLeft(org.apache.poi.ss.usermodel.CellStyle.BORDER_THIN);
			wrapStyle.setBorderRight(org.apache.poi.ss.usermodel.CellStyle.BORDER_THIN);
			wrapStyle.setVerticalAlignment(org.apache.poi.ss.usermodel.CellStyle.VERTICAL_TOP);

			// bold wrap text style
			boldWrapStyle = workBook.createCellStyle();
			boldWrapStyle.setFont(boldFont);
			boldWrapStyle.setWrapText(true);
			boldWrapStyle.setBorderTop(org.apache.poi.ss.usermodel.CellStyle.BORDER_THIN);
			boldWrapStyle.setBorderBottom(org.apache.poi.ss.usermodel.CellStyle.BORDER_THIN);
			boldWrapStyle.setBorderLeft(org.apache.poi.ss.usermodel.CellStyle.BORDER_THIN);
			boldWrapStyle.setBorderRight(org.apache.poi.ss.usermodel.CellStyle.BORDER_THIN);
			boldWrapStyle.setVerticalAlignment(org.apache.poi.ss.usermodel.CellStyle.VERTICAL_TOP);

			// amount style
			amountStyle = workBook.createCellStyle();
			amountStyle.setFont(normalFont);
			amountStyle.setDataFormat(amntFormat.getFormat(amountFormat));
			amountStyle.setBorderTop(org.apache.poi.ss.usermodel.CellStyle.BORDER_THIN);
			amountStyle.setBorderBottom(org.apache.poi.ss.usermodel.CellStyle.BORDER_THIN);
			amountStyle.setBorderLeft(org.apache.poi.ss.usermodel.CellStyle.BORDER_THIN);
			amountStyle.setBorderRight(org.apache.poi.ss.usermodel.CellStyle.BORDER_THIN);
			amountStyle.setVerticalAlignment(org.apache.poi.ss.usermodel.CellStyle.VERTICAL_TOP);

			// bold amount style
			boldAmountStyle = workBook.createCellStyle();
			boldAmountStyle.setFont(boldFont);
			boldAmountStyle.setDataFormat(amntFormat.getFormat(amountFormat));
			boldAmountStyle.setBorderTop(org.apache.poi.ss.usermodel.CellStyle.BORDER_THIN);
			boldAmountStyle.setBorderBottom(org.apache.poi.ss.usermodel.CellStyle.BORDER_THIN);
			boldAmountStyle.setBorderLeft(org.apache.poi.ss.usermodel.CellStyle.BORDER_THIN);
			boldAmountStyle.setBorderRight(org.apache.poi.ss.usermodel.CellStyle.BORDER_THIN);
			boldAmountStyle.setVerticalAlignment(org.apache.poi.ss.usermodel.CellStyle.VERTICAL_TOP);

			// number style
			numberStyle = workBook.createCellStyle();
			numberStyle.setFont(normalFont);
			numberStyle.setDataFormat(amntFormat.getFormat("#,##0"));
			numberStyle.setBorderTop(org.apache.poi.ss.usermodel.CellStyle.BORDER_THIN);
			numberStyle.setBorderBottom(org.apache.poi.ss.usermodel.CellStyle.BORDER_THIN);
			numberStyle.setBorderLeft(org.apache.poi.ss.usermodel.CellStyle.BORDER_THIN);
			numberStyle.setBorderRight(org.apache.poi.ss.usermodel.CellStyle.BORDER_THIN);
			numberStyle.setVerticalAlignment(org.apache.poi.ss.usermodel.CellStyle.VERTICAL_TOP);

			// percent style
			percentStyle = workBook.createCellStyle();
			percentStyle.setFont(normalFont);
			percentStyle.setDataFormat(pctFormat.getFormat("0%"));
			percentStyle.setBorderTop(org.apache.poi.ss.usermodel.CellStyle.BORDER_THIN);
			percentStyle.setBorderBottom(org.apache.poi.ss.usermodel.CellStyle.BORDER_THIN);
			percentStyle.setBorderLeft(org.apache.poi.ss.usermodel.CellStyle.BORDER_THIN);
			percentStyle.setBorderRight(org.apache.poi.ss.usermodel.CellStyle.BORDER_THIN);
			percentStyle.setVerticalAlignment(org.apache.poi.ss.usermodel.CellStyle.VERTICAL_TOP);
		}

		/**
		 * Selects customers whose CustomerTypeID is 1 or 2, narrowed by whichever of group,
		 * customer and sales rep are chosen. A customer ID already in the list is skipped, so each
		 * customer gets at most one sheet. No match throws, and run reports the message.
		 */
		private void init() throws Exception {
			String query = " select tblCustomer.ID," + "        tblCustomer.TradingName,"
					+ "        tblAddress.Postcode" + " from" + "   tblCustomer"
					+ " left join tblAddress on" + "     tblAddress.ID = tblCustomer.AddressID";

			// The clause starts with a condition, so each chosen filter is appended with " and".
			String whereClause = " where  tblCustomer.CustomerTypeID in (1,2)";

			// Index 0 is the blank placeholder, so only a real selection adds the group subquery.
			if (customerGroupParam.getSelectedIndex() > 0) {
				if (whereClause == null) {
					whereClause = " where" + "   tblCustomer.ID in (select CustomerID from tblCustomerGroups where CustomerGroupID = "
							+ getCustomerGroupID((String) customerGroupParam.getSelectedItem()) + ")";
				}
				else {
					whereClause += " and" + "    tblCustomer.ID in (select CustomerID from tblCustomerGroups where CustomerGroupID = "
							+ getCustomerGroupID((String) customerGroupParam.getSelectedItem()) + ")";
				}
			}

			if (customerParam.getSelectedIndex() > 0) {
				if (whereClause == null) {
					whereClause = " where  tblCustomer.ID = " + getCustomerID((String) customerParam.getSelectedItem());
				}
				else {
					whereClause += " and" + "    tblCustomer.ID = " + getCustomerID((String) customerParam.getSelectedItem());
				}
			}

			// The rep ID is escaped because SalesRep is compared with a quoted literal.
			if (salesRepParam.getSelectedIndex() > 0) {
				if (whereClause == null) {
					whereClause = " where  tblCustomer.SalesRep = '"
							+ escapeSql(getUserID((String) salesRepParam.getSelectedItem())) + "'";
				}
				else {
					whereClause += " and" + "    tblCustomer.SalesRep = '"
							+ escapeSql(getUserID((String) salesRepParam.getSelectedItem())) + "'";
				}
			}

			if (whereClause != null) {
				query += whereClause;
			}

			query += " order by tblCustomer.TradingName";

			try {
				ResultSet results = Params.db_statement.executeQuery(query);

				while (results.next()) {
					long customerID = (long) results.getInt(1);
					String customerName = results.getString(2);
					String customerPostcode = results.getString(3);

					if (customerName != null) {
						customerName = customerName.trim();
					}

					if (customerPostcode != null) {
						customerPostcode = customerPostcode.trim();
					}

					boolean exists = false;
					for (int i = 0; i < customers.size(); i++) {
						if (customers.elementAt(i).getCustomerID() == customerID) {
							exists = true;
							break;
						}
					}

					if (!exists) {
						customers.addElement(new Customer(customerID, customerName, customerPostcode));
					}
				}
				results.close();
			}
			catch (java.sql.SQLException ex) {
				throw new Exception(
						ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}

			// Fixes the progress denominator before createFile starts counting finished customers.
			numberOfRecords = customers.size();

			if (numberOfRecords == 0) {
				throw new Exception("No matching records found");
			}
		}

		/**
		 * Aggregates one customer's order items for one period per product and writes that block
		 * to workSheet starting at zero-based row rowId. The block is the date range title, a
		 * blank row, the heading row with customer name, months and Total, then category and
		 * product rows from rowId+3. It returns the next free zero-based row, which is also the
		 * 1-based Excel number of the last row written. Starting at 0 with five data rows (rows 3
		 * to 7), it returns 8, and Excel row 8 is zero-based row 7.
		 */
		private int writeCustomerYearDetails(long customerID, String customerName, String worksheetName,
				LightDateField dateFrom, LightDateField dateTo, int rowId) throws Exception {

			// A fresh vector per call keeps the previous period's totals out of the current one.
			monthlyTotals = new Vector<CustomerSalesMonthlyTotals>();

			LightDateField orderPlacedDate = new LightDateField();
			orderPlacedDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);

			String query = " select tblProductCategory.ID,"
					+ "        tblProductCategory.Name,"
					+ "        tblProduct.ID,"
					+ "        tblProduct.Description,"
					+ "        tblProduct.BottlesPerCase,"
					+ "        tblSalesOrder.OrderPlacedDate,"
					+ "        tblSalesOrderItem.CasesOrdered,"
					+ "        tblSalesOrderItem.BottlesOrdered,"
					+ "        tblSalesOrderItem.NetTotalBottlesOrdered"
					+ " from   (((tblSalesOrderItem"
					+ " left join tblSalesOrder on"
					+ "     tblSalesOrder.ID = tblSalesOrderItem.SalesOrderID)"
					+ " left join tblProduct on"
					+ "     tblProduct.ID = tblSalesOrderItem.ProductID)"
					+ " left join tblProductCategory on"
					+ "     tblProductCategory.ID = tblProduct.ProductCategoryID)"
					+ " left join tblCustomer on"
					+ "     tblCustomer.ID = tblSalesOrder.CustomerID"
					+ " where  tblCustomer.ID = "
					+ customerID
					+ " and    tblSalesOrder.OrderPlacedDate between " + dateFrom.getDBQueryDate()
					+ "                                      and " + dateTo.getDBQueryDate();

			if (!includeFOCSalesOrders.isSelected()) {
				query += " and    tblSalesOrder.FreeOfCharge <> 'T'";
			}

			// Sorting by category then product keeps each category's products together, so the
			// writing loop can start a new category header whenever the category ID changes.
			query += " order by  tblProductCategory.Name," + "\t\ttblProduct.Description";

			try {
				ResultSet results = Params.db_statement.executeQuery(query);

				while (results.next()) {
					long productCategoryID = results.getLong(1);
					String productCategory = results.getString(2);
					long productID = results.getInt(3);
					String productName = results.getString(4);
					int bottlesPerCase = results.getInt(5);
					orderPlacedDate.setDate(results.getDate(6));
					// Cases and bottles are read but not used; the quantity comes from the net
					// total bottles column.
					@SuppressWarnings("unused")
					int casesOrdered = results.getInt(7);
					@SuppressWarnings("unused")
					int bottlesOrdered = results.getInt(8);
					int netTotalBottlesOrdered = results.getInt(9);

					int month = orderPlacedDate.getDate().get(Calendar.MONTH);
					int year = orderPlacedDate.getDate().get(Calendar.YEAR);
					// Net bottles divided by bottles per case gives fractional cases. For example,
					// 18 bottles at 12 per case gives 1.5. In float arithmetic a zero
					// bottles-per-case gives Infinity, or NaN for 0/0, rather than throwing.
					float casesOrdered2 = (float) netTotalBottlesOrdered / (float) bottlesPerCase;

					// find the record for the current customer and product
					// add the total
					boolean updated = false;
					// Within one call every row has the same customer ID, so the match is
					// effectively on product. Later order lines for the same product add to its
					// month.
					for (int j = 0; j < monthlyTotals.size(); j++) {
						CustomerSalesMonthlyTotals totals = monthlyTotals.elementAt(j);
						if (totals.getCustomerID() == customerID && totals.getProductID() == productID) {
							totals.addMonthlyTotal(month, year, casesOrdered2);
							updated = true;
							break;
						}
					}

					// if current customer and product record not found
					// create one and initiate the monthly total
					if (!updated) {
						// The first line for a product creates its totals for this period and sets
						// the month from that line.
						CustomerSalesMonthlyTotals totals = new CustomerSalesMonthlyTotals(customerID, customerName,
								productID, productName, productCategoryID, productCategory, dateFrom, dateTo);

						totals.setMonthlyTotal(month, year, casesOrdered2);

						monthlyTotals.addElement(totals);
					}
				}
				results.close();
			}
			catch (java.sql.SQLException ex) {
				throw new Exception(
						ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}
			catch (Exception e) {
				throw e;
			}

			// numMonths counts the month headings so category and separator rows can be padded
			// with bordered empty cells across the month columns.
			int numMonths = 0;
			long productCategoryID = 0;

			row = workSheet.createRow(rowId);

			setCell(row, (short) 0, titleStyle, dateFrom.getText() + " to " + dateTo.getText());
			rowId++;

			rowId++;

			row = workSheet.createRow(rowId);
			setCell(row, (short) 0, titleStyle, customerName);

			// Column 0 holds the customer name; the months start at column 1.
			short col = 1;

			// Starts the day walk at the period's first day with the time fields cleared.
			Calendar dt = Calendar.getInstance();
			dt.set(Calendar.DAY_OF_MONTH, dateFrom.getDate().get(Calendar.DAY_OF_MONTH));
			dt.set(Calendar.MONTH, dateFrom.getDate().get(Calendar.MONTH));
			dt.set(Calendar.YEAR, dateFrom.getDate().get(Calendar.YEAR));

			dt.set(Calendar.HOUR, 0);
			dt.set(Calendar.MINUTE, 0);
			dt.set(Calendar.SECOND, 0);
			dt.set(Calendar.MILLISECOND, 0);

			int currentMonth = -1, currentYear = -1;

			// Walks one day at a time and writes the heading for a month once the walk leaves it.
			// The last month is written after the loop. For a 1 January to 31 March period, Jan is
			// written on reaching 1 February and Feb on reaching 1 March; the loop stops before 31
			// March because before is strict, and Mar is written after the loop, giving columns 1
			// to 3. The year test keeps the same month number in two different years from merging.
			while (dt.before(dateTo.getDate())) {
				if (((dt.get(Calendar.MONTH) != currentMonth) && (currentMonth != -1))
						|| ((dt.get(Calendar.YEAR) != currentYear) && (currentYear != -1))) {
					setCell(row, col, titleStyle, monthNames[currentMonth]);
					col++;
					numMonths++;
				}

				currentMonth = dt.get(Calendar.MONTH);
				currentYear = dt.get(Calendar.YEAR);

				dt.add(Calendar.DAY_OF_MONTH, 1);
			}

			if ((currentMonth != -1) && (currentYear != -1)) {
				setCell(row, col, titleStyle, monthNames[currentMonth]);
				col++;
				numMonths++;
			}

			// Only the first call fixes totalColumn, so Total stays in the same column on every
			// sheet even when a later period has a different number of months.
			if (totalColumn == 0) {
				totalColumn = col;
			}

			setCell(row, totalColumn, titleStyle, "Total");

			rowId++;

			for (int j = 0; j < monthlyTotals.size(); j++) {
				CustomerSalesMonthlyTotals record = monthlyTotals.elementAt(j);

				// When the category changes, a blank separator row is written first, except before
				// the first category because productCategoryID starts at 0. Then the bold category
				// name row is written. Both rows hold empty text cells in the month and Total
				// columns, which SUM ignores.
				if (record.getProductCategoryID() != productCategoryID) {

					if (productCategoryID != 0) {
						row = workSheet.createRow(rowId);

						setCell(row, (short) 0, wrapStyle, "");

						col = 1;

						for (int k = 0; k < numMonths; k++) {
							setCell(row, col, wrapStyle, "");

							col++;
						}

						setCell(row, totalColumn, wrapStyle, "");

						rowId++;
					}

					row = workSheet.createRow(rowId);

					setCell(row, (short) 0, boldWrapStyle, record.getProductCategory());

					col = 1;

					for (int k = 0; k < numMonths; k++) {
						setCell(row, col, wrapStyle, "");

						col++;
					}

					setCell(row, totalColumn, wrapStyle, "");

					rowId++;
				}

				productCategoryID = record.getProductCategoryID();

				row = workSheet.createRow(rowId);

				setCell(row, (short) 0, wrapStyle, record.getProductDescription());

				col = 1;

				// Writes the product's monthly totals in order from column 1, so the k-th element
				// sits under the k-th month heading. The product's overall total goes in the fixed
				// Total column.
				for (int k = 0; k < record.getMonthlyTotals().size(); k++) {
					MonthTotal monthTotal = record.getMonthlyTotals().elementAt(k);
					setCell(row, col, amountStyle, monthTotal.getTotal());

					col++;
				}

				setCell(row, totalColumn, amountStyle, record.getTotal());

				rowId++;
			}

			return rowId;
		}

		/**
		 * Works out the previous and current periods, creates fonts and styles, then for each
		 * customer writes a sheet and a Summary row, checking for cancellation between customers.
		 * The workbook is then saved and opened only if the export was not cancelled.
		 */
		private void createFile() throws Exception {
			// The pickers' dates are copied into LightDateField objects, which supply the display
			// text and database query format used by the headings and SQL.
			LightDateField dateFrom = new LightDateField();
			dateFrom.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
			dateFrom.setDate(dateFromParam.getSelectedDate());

			LightDateField dateTo = new LightDateField();
			dateTo.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
			dateTo.setDate(dateToParam.getSelectedDate());

			LightDateField dateFromCurrentYear = new LightDateField();
			dateFromCurrentYear.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);

			LightDateField dateToCurrentYear = new LightDateField();
			dateToCurrentYear.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);

			LightDateField dateFromPreviousYear = new LightDateField();
			dateFromPreviousYear.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);

			LightDateField dateToPreviousYear = new LightDateField();
			dateToPreviousYear.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);

			Calendar dtFromPreviousYear = Calendar.getInstance();
			Calendar dtToPreviousYear = Calendar.getInstance();
			Calendar dtFromCurrentYear = Calendar.getInstance();
			Calendar dtToCurrentYear = Calendar.getInstance();

			// When either date is left empty, the previous period is the whole of last calendar
			// year. The current period runs from 1 January of this year to the last day of the
			// current month. For example, a mid-March run compares January to December of last
			// year with 1 January to 31 March of this year.
			if (dateFromParam.getSelectedDate() == null || dateToParam.getSelectedDate() == null) {
				dtFromPreviousYear.set(Calendar.DAY_OF_MONTH, 1);
				dtFromPreviousYear.set(Calendar.MONTH, Calendar.JANUARY);
				dtFromPreviousYear.add(Calendar.YEAR, -1);
				dtToPreviousYear.set(Calendar.DAY_OF_MONTH, 31);
				dtToPreviousYear.set(Calendar.MONTH, Calendar.DECEMBER);
				dtToPreviousYear.add(Calendar.YEAR, -1);
				dtFromCurrentYear.set(Calendar.DAY_OF_MONTH, 1);
				dtFromCurrentYear.set(Calendar.MONTH, Calendar.JANUARY);
				// Setting day 1, adding a month and subtracting a day gives the last day of the
				// current month without a table of month lengths. For a 30-day month, the 1st of
				// the next month minus one day gives the 30th.
				dtToCurrentYear.set(Calendar.DAY_OF_MONTH, 1);
				dtToCurrentYear.add(Calendar.MONTH, 1);
				dtToCurrentYear.add(Calendar.DAY_OF_MONTH, -1);
			}
			else {
				// With both dates entered, the current period is exactly as entered and the
				// previous period is the same days one year earlier.
				dtFromCurrentYear.set(Calendar.DAY_OF_MONTH, dateFrom.getDate().get(Calendar.DAY_OF_MONTH));
				dtFromCurrentYear.set(Calendar.MONTH, dateFrom.getDate().get(Calendar.MONTH));
				dtFromCurrentYear.set(Calendar.YEAR, dateFrom.getDate().get(Calendar.YEAR));
				dtToCurrentYear.set(Calendar.DAY_OF_MONTH, dateTo.getDate().get(Calendar.DAY_OF_MONTH));
				dtToCurrentYear.set(Calendar.MONTH, dateTo.getDate().get(Calendar.MONTH));
				dtToCurrentYear.set(Calendar.YEAR, dateTo.getDate().get(Calendar.YEAR));

				dtFromPreviousYear.set(Calendar.DAY_OF_MONTH, dateFrom.getDate().get(Calendar.DAY_OF_MONTH));
				dtFromPreviousYear.set(Calendar.MONTH, dateFrom.getDate().get(Calendar.MONTH));
				dtFromPreviousYear.set(Calendar.YEAR, dateFrom.getDate().get(Calendar.YEAR));
				dtFromPreviousYear.add(Calendar.YEAR, -1);
				dtToPreviousYear.set(Calendar.DAY_OF_MONTH, dateTo.getDate().get(Calendar.DAY_OF_MONTH));
				dtToPreviousYear.set(Calendar.MONTH, dateTo.getDate().get(Calendar.MONTH));
				dtToPreviousYear.set(Calendar.YEAR, dateTo.getDate().get(Calendar.YEAR));
				dtToPreviousYear.add(Calendar.YEAR, -1);

				// A current end date after today is replaced by the last day of the current month,
				// using the same step as the default case. Only the current period's end changes;
				// the previous period keeps the entered end date minus one year.
				if (dtToCurrentYear.after(Params.getCurrentDate())) {
					dtToCurrentYear = Calendar.getInstance();
					dtToCurrentYear.set(Calendar.DAY_OF_MONTH, 1);
					dtToCurrentYear.add(Calendar.MONTH, 1);
					dtToCurrentYear.add(Calendar.DAY_OF_MONTH, -1);
				}
			}

			dateFromCurrentYear.setDate(dtFromCurrentYear);
			dateToCurrentYear.setDate(dtToCurrentYear);

			dateFromPreviousYear.setDate(dtFromPreviousYear);
			dateToPreviousYear.setDate(dtToPreviousYear);

			// The target file is chosen here, before any sheet is built, so exportComplete can
			// open it afterwards.
			exportFile = Params.getReportFile(reportTitle);

			workBook = new XSSFWorkbook();

			// title font
			titleFont = workBook.createFont();
			titleFont.setFontName("Tahoma");
			titleFont.setFontHeightInPoints((short) 8);
			titleFont.setBoldweight(org.apache.poi.ss.usermodel.Font.BOLDWEIGHT_BOLD);

			// normal font
			normalFont = workBook.createFont();
			normalFont.setFontName("Tahoma");
			normalFont.setFontHeightInPoints((short) 8);

			// bold font
			boldFont = workBook.createFont();
			boldFont.setFontName("Tahoma");
			boldFont.setFontHeightInPoints((short) 8);
			boldFont.setBoldweight(org.apache.poi.ss.usermodel.Font.BOLDWEIGHT_BOLD);

			// default amount format
			String amountFormat = "#,##0.00";

			// create all cell styles
			setCellStyles(amountFormat);

			// Created before any customer sheet, so Summary is the workbook's first tab.
			XSSFSheet summaryWorkSheet = workBook.createSheet("Summary");

			int summaryWorkSheetRowId = 0;

			// The Summary heading row is written only once, while the first customer is processed.
			boolean summarySheetHeadings = false;

			short col = 1;

			row = summaryWorkSheet.createRow(summaryWorkSheetRowId);
			// The title spans A1 to H1. The empty cells in columns 1 to 7 carry titleStyle so
			// borders appear across the merged area.
			summaryWorkSheet.addMergedRegion(new CellRangeAddress(summaryWorkSheetRowId, summaryWorkSheetRowId, 0, 7));
			setCell(row, (short) 0, titleStyle,
					"Difference in Monthly Sales " + dateFromPreviousYear.getText() + " to " + dateToPreviousYear.getText()
							+ " / " + dateFromCurrentYear.getText() + " to " + dateToCurrentYear.getText());
			setCell(row, (short) 1, titleStyle, "");
			setCell(row, (short) 2, titleStyle, "");
			setCell(row, (short) 3, titleStyle, "");
			setCell(row, (short) 4, titleStyle, "");
			setCell(row, (short) 5, titleStyle, "");
			setCell(row, (short) 6, titleStyle, "");
			setCell(row, (short) 7, titleStyle, "");

			summaryWorkSheetRowId++;
			summaryWorkSheetRowId++;

			// Each pass writes one customer's sheet and one Summary row, then checks keepRunning
			// and updates the progress.
			for (int i = 0; i < customers.size(); i++) {

				long customerID = customers.elementAt(i).getCustomerID();
				String customerName = customers.elementAt(i).getCustomerName();
				@SuppressWarnings("unused")
				String customerPostcode = customers.elementAt(i).getCustomerPostcode();

				// The customer name is not unique, so the customer ID is appended to keep sheet
				// names distinct. Quotes become backticks because the sheet name is later wrapped
				// in single quotes inside the summary formulas. The '/', '*', ':', '?', '\', '['
				// and ']' characters are removed because Excel does not allow them in sheet names.
				String worksheetName = customerName == null ? "" : customerName;
				worksheetName = StringManager.replaceChar(worksheetName, '\'', "`");
				worksheetName = StringManager.replaceChar(worksheetName, '/', "");
				worksheetName = StringManager.replaceChar(worksheetName, '*', "");
				worksheetName = StringManager.replaceChar(worksheetName, ':', "");
				worksheetName = StringManager.replaceChar(worksheetName, '?', "");
				worksheetName = StringManager.replaceChar(worksheetName, '\\', "");
				worksheetName = StringManager.replaceChar(worksheetName, '[', "");
				worksheetName = StringManager.replaceChar(worksheetName, ']', "");
				// Excel limits sheet names to 31 characters. A name plus ID longer than 27 is cut
				// so that the result, with " (" and ")", is exactly 31. For a 30-character name
				// and ID 1234: 34 − 27 = 7 characters to remove, keep 30 − 7 + 1 = 24, and 24 + 2
				// + 4 + 1 = 31. Otherwise the result is at most 30 characters.
				String custID = "" + customerID;
				if (worksheetName.length() + custID.length() > 27) {
					int charsToRemove = ((worksheetName.length() + custID.length()) - 27);
					int len = (worksheetName.length() - charsToRemove) + 1;
					worksheetName = worksheetName.substring(0, len) + " (" + custID + ")";
				}
				else {
					worksheetName = worksheetName + " (" + custID + ")";
				}

				workSheet = workBook.createSheet(worksheetName);

				int rowId = 0;

				// Excel's 1-based number of the first product row: the block starts at zero-based
				// rowId, and its data begins three rows later.
				int prevYearFirstRow = rowId + 4;

				rowId = writeCustomerYearDetails(customerID, customerName, worksheetName, dateFromPreviousYear, dateToPreviousYear,
						rowId);

				// The returned next-free zero-based row equals the 1-based number of the last row
				// written, so it closes the SUM ranges.
				int prevYearLastRow = rowId;

				// Skipping the returned row leaves one blank row between the product rows and the
				// Total row.
				rowId++;

				row = workSheet.createRow(rowId);

				setCell(row, (short) 0, wrapStyle, "Total");

				col = 1;

				// Repeats the day walk from writeCustomerYearDetails so the total formulas land in
				// the same columns as the month headings. For column 1 with rows 4 to 8, the
				// formula is SUM(B4:B8).
				Calendar dt = Calendar.getInstance();
				dt.set(Calendar.DAY_OF_MONTH, dateFromPreviousYear.getDate().get(Calendar.DAY_OF_MONTH));
				dt.set(Calendar.MONTH, dateFromPreviousYear.getDate().get(Calendar.MONTH));
				dt.set(Calendar.YEAR, dateFromPreviousYear.getDate().get(Calendar.YEAR));

				dt.set(Calendar.HOUR, 0);
				dt.set(Calendar.MINUTE, 0);
				dt.set(Calendar.SECOND, 0);
				dt.set(Calendar.MILLISECOND, 0);

				int currentMonth = -1, currentYear = -1;

				while (dt.before(dateToPreviousYear.getDate())) {
					if (((dt.get(Calendar.MONTH) != currentMonth) && (currentMonth != -1))
							|| ((dt.get(Calendar.YEAR) != currentYear) && (currentYear != -1))) {
						setCellFormula(row, col, amountStyle, "SUM(" + monthCells[col - 1] + prevYearFirstRow + ":"
								+ monthCells[col - 1] + prevYearLastRow + ")");
						col++;
					}

					currentMonth = dt.get(Calendar.MONTH);
					currentYear = dt.get(Calendar.YEAR);

					dt.add(Calendar.DAY_OF_MONTH, 1);
				}

				if ((currentMonth != -1) && (currentYear != -1)) {
					setCellFormula(row, col, amountStyle, "SUM(" + monthCells[col - 1] + prevYearFirstRow + ":"
							+ monthCells[col - 1] + prevYearLastRow + ")");
					col++;
				}

				// Sums the Total column of the same row range.
				setCellFormula(row, totalColumn, amountStyle, "SUM(" + monthCells[totalColumn - 1] + prevYearFirstRow + ":"
						+ monthCells[totalColumn - 1] + prevYearLastRow + ")");

				// Two increments leave a blank row before the current period's block.
				rowId++;
				rowId++;

				// Same row arithmetic as prevYearFirstRow, now for the current period's block.
				int currentYearFirstRow = rowId + 4;

				rowId = writeCustomerYearDetails(customerID, customerName, worksheetName, dateFromCurrentYear,
						dateToCurrentYear, rowId);

				int currentYearLastRow = rowId;

				rowId++;

				row = workSheet.createRow(rowId);

				setCell(row, (short) 0, wrapStyle, "Total");

				col = 1;

				dt = Calendar.getInstance();
				dt.set(Calendar.DAY_OF_MONTH, dateFromCurrentYear.getDate().get(Calendar.DAY_OF_MONTH));
				dt.set(Calendar.MONTH, dateFromCurrentYear.getDate().get(Calendar.MONTH));
				dt.set(Calendar.YEAR, dateFromCurrentYear.getDate().get(Calendar.YEAR));

				dt.set(Calendar.HOUR, 0);
				dt.set(Calendar.MINUTE, 0);
				dt.set(Calendar.SECOND, 0);
				dt.set(Calendar.MILLISECOND, 0);

				currentMonth = -1;
				currentYear = -1;

				while (dt.before(dateToCurrentYear.getDate())) {
					if (((dt.get(Calendar.MONTH) != currentMonth) && (currentMonth != -1))
							|| ((dt.get(Calendar.YEAR) != currentYear) && (currentYear != -1))) {
						setCellFormula(row, col, amountStyle, "SUM(" + monthCells[col - 1] + currentYearFirstRow + ":"
								+ monthCells[col - 1] + currentYearLastRow + ")");
						col++;
					}

					currentMonth = dt.get(Calendar.MONTH);
					currentYear = dt.get(Calendar.YEAR);

					dt.add(Calendar.DAY_OF_MONTH, 1);
				}

				if ((currentMonth != -1) && (currentYear != -1)) {
					setCellFormula(row, col, amountStyle, "SUM(" + monthCells[col - 1] + currentYearFirstRow + ":"
							+ monthCells[col - 1] + currentYearLastRow + ")");
					col++;
				}

				setCellFormula(row, totalColumn, amountStyle, "SUM(" + monthCells[totalColumn - 1] + currentYearFirstRow + ":"
						+ monthCells[totalColumn - 1] + currentYearLastRow + ")");

				// The Comparison row goes two rows below the current Total row.
				rowId++;
				rowId++;

				row = workSheet.createRow(rowId);

				setCell(row, (short) 0, wrapStyle, "Comparison");

				col = 1;

				// Each comparison cell is the current period's column sum minus the previous
				// period's, for example SUM(B20:B25)-SUM(B4:B8). Months are paired by column
				// position, not by name, so a positive value means the current period sold more.
				dt = Calendar.getInstance();
				dt.set(Calendar.DAY_OF_MONTH, dateFromCurrentYear.getDate().get(Calendar.DAY_OF_MONTH));
				dt.set(Calendar.MONTH, dateFromCurrentYear.getDate().get(Calendar.MONTH));
				dt.set(Calendar.YEAR, dateFromCurrentYear.getDate().get(Calendar.YEAR));

				dt.set(Calendar.HOUR, 0);
				dt.set(Calendar.MINUTE, 0);
				dt.set(Calendar.SECOND, 0);
				dt.set(Calendar.MILLISECOND, 0);

				currentMonth = -1;
				currentYear = -1;

				while (dt.before(dateToCurrentYear.getDate())) {
					if (((dt.get(Calendar.MONTH) != currentMonth) && (currentMonth != -1))
							|| ((dt.get(Calendar.YEAR) != currentYear) && (currentYear != -1))) {
						setCellFormula(
								row,
								col,
								amountStyle,
								"SUM(" + monthCells[col - 1] + currentYearFirstRow + ":" + monthCells[col - 1]
										+ currentYearLastRow + ")-SUM(" + monthCells[col - 1] + prevYearFirstRow + ":"
										+ monthCells[col - 1] + prevYearLastRow + ")");
						col++;
					}

					currentMonth = dt.get(Calendar.MONTH);
					currentYear = dt.get(Calendar.YEAR);

					dt.add(Calendar.DAY_OF_MONTH, 1);
				}

				if ((currentMonth != -1) && (currentYear != -1)) {
					setCellFormula(row, col, amountStyle, "SUM(" + monthCells[col - 1] + currentYearFirstRow + ":"
							+ monthCells[col - 1] + currentYearLastRow + ")-SUM(" + monthCells[col - 1] + prevYearFirstRow
							+ ":" + monthCells[col - 1] + prevYearLastRow + ")");
					col++;
				}

				setCellFormula(
						row,
						totalColumn,
						amountStyle,
						"SUM(" + monthCells[totalColumn - 1] + currentYearFirstRow + ":"
								+ monthCells[totalColumn - 1] + currentYearLastRow + ")-SUM("
								+ monthCells[totalColumn - 1] + prevYearFirstRow + ":"
								+ monthCells[totalColumn - 1] + prevYearLastRow + ")");

				// After this increment, rowId is the 1-based Excel number of the Comparison row,
				// which the Summary formulas below reference.
				rowId++;

				// The Summary month headings come from the previous period's day walk.
				if (!summarySheetHeadings) {
					row = summaryWorkSheet.createRow(summaryWorkSheetRowId);
					setCell(row, (short) 0, titleStyle, "Customer");

					col = 1;

					dt = Calendar.getInstance();
					dt.set(Calendar.DAY_OF_MONTH, dateFromPreviousYear.getDate().get(Calendar.DAY_OF_MONTH));
					dt.set(Calendar.MONTH, dateFromPreviousYear.getDate().get(Calendar.MONTH));
					dt.set(Calendar.YEAR, dateFromPreviousYear.getDate().get(Calendar.YEAR));

					dt.set(Calendar.HOUR, 0);
					dt.set(Calendar.MINUTE, 0);
					dt.set(Calendar.SECOND, 0);
					dt.set(Calendar.MILLISECOND, 0);

					currentMonth = -1;
					currentYear = -1;

					while (dt.before(dateToPreviousYear.getDate())) {
						if (((dt.get(Calendar.MONTH) != currentMonth) && (currentMonth != -1))
								|| ((dt.get(Calendar.YEAR) != currentYear) && (currentYear != -1))) {
							setCell(row, col, titleStyle, monthNames[currentMonth]);
							col++;
						}

						currentMonth = dt.get(Calendar.MONTH);
						currentYear = dt.get(Calendar.YEAR);

						dt.add(Calendar.DAY_OF_MONTH, 1);
					}

					if ((currentMonth != -1) && (currentYear != -1)) {
						setCell(row, col, titleStyle, monthNames[currentMonth]);
						col++;
					}

					setCell(row, totalColumn, titleStyle, "Total");

					summaryWorkSheetRowId++;
					summarySheetHeadings = true;
				}

				// Each Summary cell references the customer's Comparison row in the same column,
				// for example 'Name (12)'!B30. The sheet name is wrapped in single quotes, which
				// the apostrophe replacement above keeps intact.
				row = summaryWorkSheet.createRow(summaryWorkSheetRowId);

				setCell(row, (short) 0, wrapStyle, customerName);

				col = 1;

				dt = Calendar.getInstance();
				dt.set(Calendar.DAY_OF_MONTH, dateFromPreviousYear.getDate().get(Calendar.DAY_OF_MONTH));
				dt.set(Calendar.MONTH, dateFromPreviousYear.getDate().get(Calendar.MONTH));
				dt.set(Calendar.YEAR, dateFromPreviousYear.getDate().get(Calendar.YEAR));

				dt.set(Calendar.HOUR, 0);
				dt.set(Calendar.MINUTE, 0);
				dt.set(Calendar.SECOND, 0);
				dt.set(Calendar.MILLISECOND, 0);

				currentMonth = -1;
				currentYear = -1;

				while (dt.before(dateToPreviousYear.getDate())) {
					if (((dt.get(Calendar.MONTH) != currentMonth) && (currentMonth != -1))
							|| ((dt.get(Calendar.YEAR) != currentYear) && (currentYear != -1))) {
						setCellFormula(row, col, amountStyle, "'" + worksheetName + "'!" + monthCells[col - 1] + rowId);
						col++;
					}

					currentMonth = dt.get(Calendar.MONTH);
					currentYear = dt.get(Calendar.YEAR);

					dt.add(Calendar.DAY_OF_MONTH, 1);
				}

				if ((currentMonth != -1) && (currentYear != -1)) {
					setCellFormula(row, col, amountStyle, "'" + worksheetName + "'!" + monthCells[col - 1] + rowId);
					col++;
				}

				setCellFormula(row, totalColumn, amountStyle, "'" + worksheetName + "'!" + monthCells[totalColumn - 1] + rowId);

				summaryWorkSheetRowId++;

				// Width is in 1/256ths of a character, so 240 × 32 = 7680 gives the first column
				// about 30 characters.
				workSheet.setColumnWidth((short) 0, (short) (240 * 32));

				currentYear = Params.getCurrentDate().get(Calendar.YEAR);

				workSheet.getFooter().setLeft("Copyright Example Company " + currentYear);

				workSheet.setDisplayGridlines(false);

				// Prints landscape on A4 with automatic page breaks instead of shrinking to one
				// page.
				workSheet.setAutobreaks(true);
				workSheet.setFitToPage(false);
				workSheet.getPrintSetup().setLandscape(true);
				workSheet.getPrintSetup().setPaperSize(XSSFPrintSetup.A4_PAPERSIZE);

				// Checked after the sheet and Summary row are written, so a cancelled customer's
				// sheet stays in the file but is not counted.
				if (!keepRunning) {
					break;
				}

				recordCount++;
				setProgress();
				// A minimal sleep that briefly yields the worker so the progress display can
				// repaint.
				Thread.sleep(0, 1);
			}

			// The Summary sheet gets the same column width, footer and print setup as the customer
			// sheets.
			summaryWorkSheet.setColumnWidth((short) 0, (short) (240 * 32));

			int currentYear = Params.getCurrentDate().get(Calendar.YEAR);

			summaryWorkSheet.getFooter().setLeft("Copyright Example Company " + currentYear);

			summaryWorkSheet.setDisplayGridlines(false);

			summaryWorkSheet.setAutobreaks(true);
			summaryWorkSheet.setFitToPage(false);
			summaryWorkSheet.getPrintSetup().setLandscape(true);
			summaryWorkSheet.getPrintSetup().setPaperSize(XSSFPrintSetup.A4_PAPERSIZE);

			// The workbook is saved even after a cancel, holding the customers finished before the
			// flag was seen.
			FileOutputStream fileOut = new FileOutputStream(exportFile.getPath());
			workBook.write(fileOut);
			fileOut.close();

			// The file is opened only for an export that ran to completion.
			if (keepRunning) {
				exportComplete();
			}
		}
	}

	/**
	 * Holds the ID, trimmed trading name and postcode for one selected customer. The no-argument
	 * constructor leaves the ID at 0 and both strings null.
	 */
	class Customer {

		private long customerID;
		private String customerName;
		private String customerPostcode;

		Customer() {
		}

		Customer(long customerID, String customerName, String customerPostcode) {
			this.customerID = customerID;
			this.customerName = customerName;
			this.customerPostcode = customerPostcode;
		}

		public long getCustomerID() {
			return this.customerID;
		}

		public String getCustomerName() {
			return this.customerName;
		}

		public String getCustomerPostcode() {
			return this.customerPostcode;
		}
	}
}
