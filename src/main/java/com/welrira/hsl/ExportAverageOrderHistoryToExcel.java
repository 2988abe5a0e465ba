/*
 * Shows a dialog where the user can narrow an export by customer group, customer and sales rep,
 * then writes the matching sales-order lines to an .xlsx workbook on a background thread and opens
 * the file. The constructor fills three pairs of parallel vectors (IDs and display names) from the
 * database, each starting with a blank entry, and passes the name vectors to the combo boxes
 * before createDialog builds and shows the window. Start launches WriteFileThread: its init counts
 * matching rows into numberOfRecords, and createFile then writes the rows, raising recordCount and
 * the progress bar after each one. Cancel and closing the window clear the thread's keepRunning
 * flag, which the row loop checks once per row.
 */
package com.welrira.hsl;

import com.welrira.textfields.AutoCompleteComboBox;
import com.welrira.textfields.LightDateField;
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
import java.io.File;
import java.io.FileOutputStream;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.border.EmptyBorder;

import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFPrintSetup;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.xssf.usermodel.XSSFCell;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFDataFormat;
import org.apache.poi.xssf.usermodel.XSSFFont;
import org.apache.poi.xssf.usermodel.XSSFRichTextString;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.jdesktop.jdic.desktop.Desktop;

public class ExportAverageOrderHistoryToExcel {

	// ----- variables -----
	private String reportTitle = "Average Order History Report";
	/**
	 * Filled by WriteFileThread.init from the count query and used as the divisor in setProgress.
	 * init throws when it is zero, so the export only starts with a positive value here.
	 */
	private int numberOfRecords = 0;
	/**
	 * Incremented once for each row the export loop finishes without being cancelled, and shown
	 * against numberOfRecords in the progress bar and label.
	 */
	private int recordCount = 0;
	private EscapeDialog dialog;
	private JProgressBar progressBar;
	private JLabel progressLabel;
	/**
	 * Each box lists a name vector whose index 0 is the blank entry. The export queries add a
	 * filter only when getSelectedIndex() is above 0, so the blank choice means no restriction.
	 */
	private AutoCompleteComboBox customerGroupParam = new AutoCompleteComboBox(new Vector<String>());
	private AutoCompleteComboBox customerParam = new AutoCompleteComboBox(new Vector<String>());
	private AutoCompleteComboBox salesRepParam = new AutoCompleteComboBox(new Vector<String>());
	/**
	 * customerGroupIDs and customerGroupNames are parallel: position i of one belongs to position
	 * i of the other. The name is mapped back to its ID through indexOf, so with duplicate names
	 * the first match's ID is used.
	 */
	private Vector<Integer> customerGroupIDs = new Vector<Integer>();
	private Vector<String> customerGroupNames = new Vector<String>();
	/**
	 * customerNames holds the display strings built by Params.getCustomerName, not raw trading
	 * names. The selected combo text must therefore be looked up here, not against the database.
	 */
	private Vector<Integer> customerIDs = new Vector<Integer>();
	private Vector<String> customerNames = new Vector<String>();
	/**
	 * User IDs are strings, unlike the integer group and customer IDs, so the sales-rep filter
	 * quotes the value in SQL.
	 */
	private Vector<String> userIDs = new Vector<String>();
	private Vector<String> userNames = new Vector<String>();
	private JButton start = new JButton("Start");
	private JButton cancel = new JButton("Cancel");
	private File exportFile = null;
	/**
	 * Stays null until the first Start press, which is why the window listener checks for null.
	 * Each Start press replaces it with a new thread.
	 */
	private WriteFileThread writeFileThread = null;

	// ----- constructor -----
	public ExportAverageOrderHistoryToExcel() {

		// load customer groups, customers and users
		try {
			getCustomerGroups();
			getCustomers();
			getUsers();
		}
		catch (Exception ex) {
			// If one load throws, the loads after it in this block are skipped, so their combo
			// boxes never get a data list. The dialog is still built and shown.
			JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}

		// createDialog ends by making the dialog visible, so it must run after the lists are
		// loaded.
		createDialog();

	}

	// ----- createDialog method -----
	private void createDialog() {

		// --- create dialog ---
		dialog = new EscapeDialog(Params.frame, this.reportTitle, true);

		dialog.addWindowListener(
			new WindowAdapter() {
				public void windowOpened(WindowEvent e) {
				}

				// Closing the window only asks a running export to stop. The thread leaves its row
				// loop at its next flag check, and until then it keeps working against the
				// dialog's controls.
				public void windowClosing(WindowEvent e) {
					if (writeFileThread != null)
						writeFileThread.cancel();
				}

				public void windowClosed(WindowEvent e) {
					if (writeFileThread != null)
						writeFileThread.cancel();
				}
			}
		);

		customerGroupParam.setEditable(true);
		customerGroupParam.setBackground(Color.white);
		customerGroupParam.setStrict(true);

		customerParam.setEditable(true);
		customerParam.setBackground(Color.white);
		customerParam.setStrict(true);

		salesRepParam.setEditable(true);
		salesRepParam.setBackground(Color.white);
		salesRepParam.setStrict(true);

		// --- progress ---
		progressBar = new JProgressBar(JProgressBar.HORIZONTAL, 0, 100);
		progressBar.setPreferredSize(new Dimension(800, 25));
		progressBar.setStringPainted(true);
		progressLabel = new JLabel(" ");
		progressLabel.setFont(progressLabel.getFont().deriveFont(Font.PLAIN));
		progressLabel.setForeground(Color.black);

		// --- buttons ---
		start.addActionListener(
			new ActionListener() {
				// The buttons are toggled before the thread starts, so Start is disabled while an
				// export runs. If checkMand throws, the catch restores both buttons and shows the
				// message, and no thread is created.
				public void actionPerformed(ActionEvent ae) {
					try {
						checkMand();
						start.setEnabled(false);
						cancel.setEnabled(true);
						writeFileThread = new WriteFileThread();
						writeFileThread.start();
					}
					catch (Exception ex) {
						start.setEnabled(true);
						cancel.setEnabled(false);
						JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
					}
				}
			}
		);
		// Cancel starts disabled because writeFileThread is still null until Start creates it, and
		// this handler calls it without a null check.
		cancel.setEnabled(false);
		cancel.addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent ae) {
						writeFileThread.cancel();
					}
				}
			);

		// --- build dialog components ---
		// customer group, customer and sales rep parameters
		JPanel customerGroupPanel = new JPanel();
		customerGroupPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
		customerGroupPanel.add(customerGroupParam);

		JPanel customerPanel = new JPanel();
		customerPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
		customerPanel.add(customerParam);

		JPanel salesRepPanel = new JPanel();
		salesRepPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
		salesRepPanel.add(salesRepParam);

		JPanel labelsPanel = new JPanel();
		labelsPanel.setLayout(new GridLayout(3, 0, 0, 7));
		labelsPanel.add(new JLabel("Customer group: "));
		labelsPanel.add(new JLabel("Customer: "));
		labelsPanel.add(new JLabel("Sales rep: "));

		JPanel fieldsPanel = new JPanel();
		fieldsPanel.setLayout(new GridLayout(3, 0, 0, 3));
		fieldsPanel.add(customerGroupPanel);
		fieldsPanel.add(customerPanel);
		fieldsPanel.add(salesRepPanel);

		JPanel paramPanel = new JPanel();
		paramPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		paramPanel.add(labelsPanel);
		paramPanel.add(fieldsPanel);

		// progress
		JPanel progressPanel = new JPanel();
		progressPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 5));
		progressPanel.add(progressBar);

		JPanel labelPanel = new JPanel();
		labelPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		labelPanel.add(progressLabel);

		// create outer box
		Box detailBox = Box.createVerticalBox();
		Box paramBox = Box.createHorizontalBox();
		Box progressBox = Box.createHorizontalBox();
		Box labelBox = Box.createHorizontalBox();

		// put components into parameters box
		paramBox.add(paramPanel);
		progressBox.add(progressPanel);
		labelBox.add(labelPanel);

		detailBox.add(Box.createVerticalStrut(10));
		detailBox.add(paramBox);
		detailBox.add(Box.createVerticalStrut(10));
		detailBox.add(progressBox);
		detailBox.add(Box.createVerticalStrut(10));
		detailBox.add(labelBox);

		detailBox.setBorder(new EmptyBorder(5, 5, 0, 5));

		JPanel controlPanel = new JPanel();
		controlPanel.setLayout(new GridLayout(2, 0, 0, 10));
		controlPanel.add(start);
		controlPanel.add(cancel);
		controlPanel.setBorder(new EmptyBorder(75, 0, 35, 5));

		dialog.getContentPane().add(detailBox, BorderLayout.CENTER);
		dialog.getContentPane().add(controlPanel, BorderLayout.EAST);
		dialog.pack();
		// center dialog on screen
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension dialogSize = dialog.getSize();
		// Only the size used for centring is adjusted, not the dialog itself. For example, on a
		// 1080-pixel-high screen a 1200-pixel-high dialog is treated as 540 high, giving a top
		// edge at (1080 - 540) / 2 = 270.
		if (dialogSize.height > screenSize.height)
			dialogSize.height = screenSize.height / 2;
		if (dialogSize.width > screenSize.width)
			dialogSize.width = screenSize.width;
		dialog.setLocation((screenSize.width - dialogSize.width) / 2, (screenSize.height - dialogSize.height) / 2);

		// Shown last, after pack and placement, so the window appears fully laid out.
		dialog.setVisible(true);
		
	}

	// ----- getCustomerGroupID method -----
	private int getCustomerGroupID(String customerGroupName) {
		
		// Finds the name's position in customerGroupNames and returns the ID at the same position,
		// unboxed to int. Callers pass the selected item only when an entry past the blank one is
		// chosen.
		Integer customerGroupID = null;
		int i = customerGroupNames.indexOf(customerGroupName);
		if (i >= 0)
			customerGroupID = customerGroupIDs.elementAt(i);
		return customerGroupID;
	}

	// ----- getCustomerGroups method -----
	private void getCustomerGroups() throws Exception {

		int customerGroupID;
		String customerGroupName;

		// --- clear components ---
		customerGroupIDs.removeAllElements();
		customerGroupNames.removeAllElements();

		// The blank first entry with ID 0 keeps both vectors aligned with the combo box, whose
		// index 0 means "all groups".
		customerGroupIDs.addElement(new Integer(0));
		customerGroupNames.addElement("");

		String query =
			" select ID,	" +
			" Name from	" +
			" tblCustomerGroup order by Name";
		try {
			// --- get all customer groups ---
			ResultSet resultSet = Params.db_statement.executeQuery(query);
			// process results
			while (resultSet.next()) {
				customerGroupID = resultSet.getInt(1);
				customerGroupName = resultSet.getString(2);

				// Names are trimmed, and a null name is stored as null. Both vectors still get an
				// entry for every row, so the positions stay aligned.
				if (customerGroupName != null)
					customerGroupName = customerGroupName.trim();
				customerGroupIDs.addElement(new Integer(customerGroupID));
				customerGroupNames.addElement(customerGroupName);
			}
			resultSet.close();
		}
		catch (SQLException ex) {
			// The SQLException is rewrapped with its SQL state and vendor error code so the
			// constructor can show one message.
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}

		// The data list is set only after both vectors are fully rebuilt, so the box never lists
		// half-loaded names.
		customerGroupParam.setDataList(customerGroupNames);
		customerGroupParam.setPreferredSize(new java.awt.Dimension(200, 20));

	}

	// ----- getCustomerID method -----
	private int getCustomerID(String customerName) {
		
		// Same lookup by position as getCustomerGroupID, against the formatted display names built
		// in getCustomers.
		Integer customerID = null;
		int i = customerNames.indexOf(customerName);
		if (i >= 0)
			customerID = customerIDs.elementAt(i);
		return customerID;
	}

	// ----- getCustomers method -----
	private void getCustomers() throws Exception {

		int customerID;
		String customerName;

		// --- clear components ---
		customerIDs.removeAllElements();
		customerNames.removeAllElements();

		customerIDs.addElement(new Integer(0));
		customerNames.addElement("");

		String query =
			" select tblCustomer.ID," +
			"	 tblCustomer.TradingName," +
			"        tblAddress.Line1," +
			"        tblAddress.Line2," +
			"        tblAddress.Line3," +
			"        tblAddress.Town," +
			"        tblAddress.County," +
			"        tblAddress.Postcode," +
			"        tblAddress.Country " +
			"from   tblCustomer left join tblAddress on" +
			"     tblAddress.ID = tblCustomer.AddressID " +
			"order by tblCustomer.TradingName";
		try {
			// --- get all customers ---
			ResultSet resultSet = Params.db_statement.executeQuery(query);
			// process results
			while (resultSet.next()) {
				customerID = resultSet.getInt(1);
				customerName = resultSet.getString(2);
				String addressLine1 = resultSet.getString(3);
				resultSet.getString(4);
				resultSet.getString(5);
				String addressTown = resultSet.getString(6);
				resultSet.getString(7);
				String addressPostcode = resultSet.getString(8);
				resultSet.getString(9);

				// A row with a null trading name is skipped for both vectors together, so IDs and
				// names stay paired.
				if (customerName != null) {
					customerName = Params.getCustomerName(customerName.trim(), addressLine1, addressTown, addressPostcode);
					customerIDs.addElement(new Integer(customerID));
					customerNames.addElement(customerName);
				}
			}
			resultSet.close();
		}
		catch (SQLException ex) {
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}

		customerParam.setDataList(customerNames);
		customerParam.setPreferredSize(new java.awt.Dimension(700, 20));

	}

	// ----- getUsers method -----
	private void getUsers() throws Exception {

		String userID;
		String userName;

		// --- clear components ---
		userIDs.removeAllElements();
		userNames.removeAllElements();

		// Blank ID and name at index 0 match the combo box's "no sales rep filter" choice.
		userIDs.addElement("");
		userNames.addElement("");

		String query =
			" select UserID,	" +
			" UserName from	" +
			" tblUser order by UserName";
		try {
			// --- get all users ---
			ResultSet resultSet = Params.db_statement.executeQuery(query);
			// process results
			while (resultSet.next()) {
				userID = resultSet.getString(1);
				userName = resultSet.getString(2);

				if (userID != null)
					userID = userID.trim();
				if (userName != null)
					userName = userName.trim();
				// A user with a missing or blank name is listed under their ID instead. If both
				// are null, a null entry is added.
				if ((userName == null || userName.equals("")) && userID != null)
					userName = userID;

				userIDs.addElement(userID);
				userNames.addElement(userName);
			}
			resultSet.close();
		}
		catch (SQLException ex) {
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}

		salesRepParam.setDataList(userNames);
		salesRepParam.setPreferredSize(new java.awt.Dimension(170, 20));

	}

	// ----- getUserID method -----
	private String getUserID(String userName) {

		// Returns the ID paired with the name, or null if the name is not in the list. No unboxing
		// happens here because the IDs are strings.
		String userID = null;
		int i = userNames.indexOf(userName);
		if (i >= 0)
			userID = userIDs.elementAt(i);
		return userID;
	}

	// ----- checkMand method -----
	private void checkMand() throws Exception {

	}

	// ----- setProgress method -----
	private void setProgress() {

		// The percentage is rounded to a whole number. For example, 37 of 120 records gives 37 /
		// 120 × 100 = 30.83, which rounds to 31 and shows as "31%".
		Double progressPct = new Double(Math.round(((double) recordCount / (double) numberOfRecords) * 100));

		int progress = progressPct.intValue();
		progressBar.setValue(progress);
		progressBar.setString(progress + "%");

		// Uses the default locale's grouping, so in an English locale 12345 records appear as
		// "12,345".
		NumberFormat numberFormat = NumberFormat.getInstance();
		progressLabel.setText("    " + numberFormat.format(recordCount) + " records exported [out of " + numberFormat.format(numberOfRecords) + "]");

	}

	// ----- exportComplete method -----
	private void exportComplete() {

		try {
			// Hands the finished workbook to the desktop's associated application. If that fails,
			// the error is shown and the file stays on disk.
			Desktop.open(exportFile);
		}
		catch (Exception ex) {
			JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}

	}

	// ----- threadException method -----
	public void threadException(final String exceptionMessage, final String exceptionTitle) {
		// show dialog on the event dispatch thread
		EventQueue.invokeLater(
			new Runnable() {
				// Runs the message box on the event dispatch thread because callers, such as
				// WriteFileThread.run, are on the worker thread.
				public void run() {
					JOptionPane.showMessageDialog(Params.frame, exceptionMessage, exceptionTitle, JOptionPane.ERROR_MESSAGE);
				}
			}
		);
	}

	// ===== inner class WriteFileThread =====
	class WriteFileThread extends Thread {

		// ----- fields -----
		private boolean keepRunning = true;

		// ----- Excel workbook, sheet, row -----
		private XSSFWorkbook workBook = null;
		/**
		 * A fresh workbook and sheet are created in each createFile call. row always points at the
		 * row currently being filled.
		 */
		private XSSFSheet workSheet = null;
		private XSSFRow row = null;
		// ----- styles -----
		private XSSFFont titleFont = null;
		/**
		 * The fonts are created in createFile before setCellStyles runs, because each style is
		 * given one of these fonts when it is built.
		 */
		private XSSFFont normalFont = null;
		private XSSFFont boldFont = null;
		/**
		 * Every style belongs to the workbook that created it, so setCellStyles must run again for
		 * each new workbook.
		 */
		private XSSFCellStyle titleStyle = null;
		private XSSFCellStyle titleCenterStyle = null;
		private XSSFCellStyle normalStyle = null;
		private XSSFCellStyle normalCenterStyle = null;
		private XSSFCellStyle normalRightStyle = null;
		private XSSFCellStyle boldRightStyle = null;
		private XSSFCellStyle wrapStyle = null;
		private XSSFCellStyle amountStyle = null;
		private XSSFCellStyle weeksStyle = null;
		private XSSFCellStyle numberStyle = null;
		private XSSFCellStyle boldAmountStyle = null;
		private XSSFCellStyle percentStyle = null;

		// ----- run method -----
		public void run() {

			// init runs first and throws when nothing matches, so no file is created in that case.
			// After createFile returns, whether it finished or was cancelled, the dialog is
			// disposed.
			try {
				init();
				createFile();
			
				dialog.dispose();
			}
			catch (Exception e) {
				// On failure, the buttons are reset so the user can change filters and press Start
				// again.
				start.setEnabled(true);
				cancel.setEnabled(false);
				threadException(e.getMessage(), "Error");
			}

		}

		// ------ cancel method -----
		public void cancel() {

			// Only sets the flag. The row loop breaks at its next check, the partial workbook is
			// still written, and exportComplete is skipped.
			keepRunning = false;

		}

		// ----- setCell method -----
		private XSSFCell setCell(XSSFRow row, short column, XSSFCellStyle style, String value) {

			// Strings are stored as rich text with the given style. Each overload creates a new
			// cell at the column, replacing any cell already there.
			XSSFCell cell = row.createCell(column);
			cell.setCellValue(new XSSFRichTextString(value));
			cell.setCellStyle(style);
			return cell;
		}

		// ----- setCell method -----
		private XSSFCell setCell(XSSFRow row, short column, XSSFCellStyle style, float value) {

			// The float becomes Excel's double number type, so numberStyle's format applies to it.
			XSSFCell cell = row.createCell(column);
			cell.setCellValue(value);
			cell.setCellStyle(style);
			return cell;
		}

		// ----- setCell method -----
		private XSSFCell setCell(XSSFRow row, short column, XSSFCellStyle style, boolean value) {

			XSSFCell cell = row.createCell(column);
			cell.setCellValue(value);
			cell.setCellStyle(style);
			return cell;
		}

		// ----- setCellFormula method -----
		private XSSFCell setCellFormula(XSSFRow row, short column, XSSFCellStyle style, String formula) {

			// The formula is stored without a leading '=' and without a cached result. Excel works
			// it out when the file is opened.
			XSSFCell cell = row.createCell(column);
			cell.setCellFormula(formula);
			cell.setCellStyle(style);
			return cell;
		}

		// ----- setCellStyles method -----
		private void setCellStyles(String amountFormat) {
			
			// Both objects come from the same workbook, and getFormat returns the index of an
			// existing or newly added format string.
			XSSFDataFormat amntFormat = workBook.createDataFormat();
			XSSFDataFormat pctFormat = workBook.createDataFormat();

			// Every style draws thin borders on all four sides. This gives the table its grid,
			// since the sheet's gridlines are turned off in createFile.
			titleStyle = workBook.createCellStyle();
			titleStyle.setFont(titleFont);
			titleStyle.setWrapText(true);
			titleStyle.setBorderTop(XSSFCellStyle.BORDER_THIN);
			titleStyle.setBorderBottom(XSSFCellStyle.BORDER_THIN);
			titleStyle.setBorderLeft(XSSFCellStyle.BORDER_THIN);
			titleStyle.setBorderRight(XSSFCellStyle.BORDER_THIN);

			titleCenterStyle = workBook.createCellStyle();
			titleCenterStyle.setFont(titleFont);
			titleCenterStyle.setWrapText(true);
			titleCenterStyle.setBorderTop(XSSFCellStyle.BORDER_THIN);
			titleCenterStyle.setBorderBottom(XSSFCellStyle.BORDER_THIN);
			titleCenterStyle.setBorderLeft(XSSFCellStyle.BORDER_THIN);
			titleCenterStyle.setBorderRight(XSSFCellStyle.BORDER_THIN);
			titleCenterStyle.setAlignment(XSSFCellStyle.ALIGN_CENTER);

			normalStyle = workBook.createCellStyle();
			normalStyle.setFont(normalFont);
			normalStyle.setBorderTop(XSSFCellStyle.BORDER_THIN);
			normalStyle.setBorderBottom(XSSFCellStyle.BORDER_THIN);
			normalStyle.setBorderLeft(XSSFCellStyle.BORDER_THIN);
			normalStyle.setBorderRight(XSSFCellStyle.BORDER_THIN);
			normalStyle.setVerticalAlignment(XSSFCellStyle.VERTICAL_TOP);

			normalCenterStyle = workBook.createCellStyle();
			normalCenterStyle.setFont(normalFont);
			normalCenterStyle.setBorderTop(XSSFCellStyle.BORDER_THIN);
			normalCenterStyle.setBorderBottom(XSSFCellStyle.BORDER_THIN);
			normalCenterStyle.setBorderLeft(XSSFCellStyle.BORDER_THIN);
			normalCenterStyle.setBorderRight(XSSFCellStyle.BORDER_THIN);
			normalCenterStyle.setAlignment(XSSFCellStyle.ALIGN_CENTER);
			normalCenterStyle.setVerticalAlignment(XSSFCellStyle.VERTICAL_TOP);

			normalRightStyle = workBook.createCellStyle();
			normalRightStyle.setFont(normalFont);
			normalRightStyle.setBorderTop(XSSFCellStyle.BORDER_THIN);
			normalRightStyle.setBorderBottom(XSSFCellStyle.BORDER_THIN);
			normalRightStyle.setBorderLeft(XSSFCellStyle.BORDER_THIN);
			normalRightStyle.setBorderRight(XSSFCellStyle.BORDER_THIN);
			normalRightStyle.setAlignment(XSSFCellStyle.ALIGN_RIGHT);
			normalRightStyle.setVerticalAlignment(XSSFCellStyle.VERTICAL_TOP);

			boldRightStyle = workBook.createCellStyle();
			boldRightStyle.setFont(boldFont);
			boldRightStyle.setBorderTop(XSSFCellStyle.BORDER_THIN);
			boldRightStyle.setBorderBottom(XSSFCellStyle.BORDER_THIN);
			boldRightStyle.setBorderLeft(XSSFCellStyle.BORDER_THIN);
			boldRightStyle.setBorderRight(XSSFCellStyle.BORDER_THIN);
			boldRightStyle.setAlignment(XSSFCellStyle.ALIGN_RIGHT);
			boldRightStyle.setVerticalAlignment(XSSFCellStyle.VERTICAL_TOP);

			wrapStyle = workBook.createCellStyle();
			wrapStyle.setFont(normalFont);
			wrapStyle.setWrapText(true);
			wrapStyle.setBorderTop(XSSFCellStyle.BORDER_THIN);
			wrapStyle.setBorderBottom(XSSFCellStyle.BORDER_THIN);
			wrapStyle.setBorderLeft(XSSFCellStyle.BORDER_THIN);
			wrapStyle.setBorderRight(XSSFCellStyle.BORDER_THIN);
			wrapStyle.setVerticalAlignment(XSSFCellStyle.VERTICAL_TOP);

			amountStyle = workBook.createCellStyle();
			amountStyle.setFont(normalFont);
			// With "#,##0.00", a value such as 1234.5 is shown as 1,234.50.
			amountStyle.setDataFormat(amntFormat.getFormat(amountFormat));
			amountStyle.setBorderTop(XSSFCellStyle.BORDER_THIN);
			amountStyle.setBorderBottom(XSSFCellStyle.BORDER_THIN);
			amountStyle.setBorderLeft(XSSFCellStyle.BORDER_THIN);
			amountStyle.setBorderRight(XSSFCellStyle.BORDER_THIN);
			amountStyle.setVerticalAlignment(XSSFCellStyle.VERTICAL_TOP);
			
			boldAmountStyle = workBook.createCellStyle();
			boldAmountStyle.setFont(boldFont);
			boldAmountStyle.setDataFormat(amntFormat.getFormat(amountFormat));
			boldAmountStyle.setBorderTop(XSSFCellStyle.BORDER_THIN);
			boldAmountStyle.setBorderBottom(XSSFCellStyle.BORDER_THIN);
			boldAmountStyle.setBorderLeft(XSSFCellStyle.BORDER_THIN);
			boldAmountStyle.setBorderRight(XSSFCellStyle.BORDER_THIN);
			boldAmountStyle.setVerticalAlignment(XSSFCellStyle.VERTICAL_TOP);
			
			numberStyle = workBook.createCellStyle();
			numberStyle.setFont(normalFont);
			numberStyle.setDataFormat(amntFormat.getFormat("#,##0.00"));
			numberStyle.setBorderTop(XSSFCellStyle.BORDER_THIN);
			numberStyle.setBorderBottom(XSSFCellStyle.BORDER_THIN);
			numberStyle.setBorderLeft(XSSFCellStyle.BORDER_THIN);
			numberStyle.setBorderRight(XSSFCellStyle.BORDER_THIN);
			numberStyle.setVerticalAlignment(XSSFCellStyle.VERTICAL_TOP);

			percentStyle = workBook.createCellStyle();
			percentStyle.setFont(normalFont);
			// "0%" multiplies by 100 for display, so 0.25 shows as 25%.
			percentStyle.setDataFormat(pctFormat.getFormat("0%"));
			percentStyle.setBorderTop(XSSFCellStyle.BORDER_THIN);
			percentStyle.setBorderBottom(XSSFCellStyle.BORDER_THIN);
			percentStyle.setBorderLeft(XSSFCellStyle.BORDER_THIN);
			percentStyle.setBorderRight(XSSFCellStyle.BORDER_THIN);
			percentStyle.setVerticalAlignment(XSSFCellStyle.VERTICAL_TOP);

		}

		// ----- init method -----
		private void init() throws Exception {

			// --- get number of records to process ---
			String countQuery = " select count(*)" +
								" from   ((((tblSalesOrderItem left join tblSalesOrder on" +
								"     tblSalesOrder.ID = tblSalesOrderItem.SalesOrderID) left join tblCustomer on" +
								"     tblCustomer.ID = tblSalesOrder.CustomerID) left join tblAddress on" +
								"     tblAddress.ID = tblCustomer.AddressID) left join tblProduct on" +
								"     tblProduct.ID = tblSalesOrderItem.ProductID) left join tblUser on" +
								"     tblUser.UserID = tblCustomer.SalesRepUserID";
			// --- build where clause ---
			String whereClause = null;

			// The first active filter opens the clause with " where" and later ones append " and".
			// With no filter chosen, whereClause stays null and every row is counted. The same
			// clause is rebuilt in createFile and must match exactly, or the progress counts stop
			// matching the rows written.
			if (customerGroupParam.getSelectedIndex() > 0) {
				if (whereClause == null)
					whereClause = " where   tblCustomer.ID in (select CustomerID from tblCustomerGroups where CustomerGroupID = " +
								  getCustomerGroupID((String) customerGroupParam.getSelectedItem()) + ")";
				else
					whereClause += " and    tblCustomer.ID in (select CustomerID from tblCustomerGroups where CustomerGroupID = " +
								   getCustomerGroupID((String) customerGroupParam.getSelectedItem()) + ")";
			}
			
			if (customerParam.getSelectedIndex() > 0) {
				if (whereClause == null)
					whereClause = " where   tblCustomer.ID = " +
								  getCustomerID((String) customerParam.getSelectedItem());
				else
					whereClause += " and    tblCustomer.ID = " +
								   getCustomerID((String) customerParam.getSelectedItem());
			}
			
			// The sales-rep ID is a string column, so it is wrapped in quotes after passing
			// through StringManager.SQLStringFormat.
			if (salesRepParam.getSelectedIndex() > 0) {
				if (whereClause == null)
					whereClause = " where   tblCustomer.SalesRepUserID = '" + StringManager.SQLStringFormat(getUserID((String) salesRepParam.getSelectedItem())) + "'";
				else
					whereClause += " and tblCustomer.SalesRepUserID = '" + StringManager.SQLStringFormat(getUserID((String) salesRepParam.getSelectedItem())) + "'";
			}
			
			if (whereClause != null)
				countQuery += whereClause;
			try {
				// --- get matching record count ---
				ResultSet resultSet = Params.db_statement.executeQuery(countQuery);
				// count(*) returns exactly one row. The guard only leaves numberOfRecords
				// unchanged if no row comes back.
				if (resultSet.next())
					numberOfRecords = resultSet.getInt(1);
				resultSet.close();
			}
			catch (SQLException ex) {
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}

			// Aborting here skips file creation, lets run show "No matching records found", and
			// keeps the divisor used by setProgress above zero.
			if (numberOfRecords == 0)
				throw new Exception("No matching records found");

		}

		// ----- createFile method -----
		private void createFile() throws Exception {

			// create Excel file
			exportFile = Params.getReportFile(reportTitle);

			workBook = new XSSFWorkbook();
			workSheet = workBook.createSheet();

			titleFont = workBook.createFont();
			titleFont.setFontName("Tahoma");
			titleFont.setFontHeightInPoints((short) 8);
			titleFont.setBoldweight(HSSFFont.BOLDWEIGHT_BOLD);

			normalFont = workBook.createFont();
			normalFont.setFontName("Tahoma");
			normalFont.setFontHeightInPoints((short) 8);

			boldFont = workBook.createFont();
			boldFont.setFontName("Tahoma");
			boldFont.setFontHeightInPoints((short) 8);
			boldFont.setBoldweight(HSSFFont.BOLDWEIGHT_BOLD);

			// The same pattern is passed to setCellStyles for both amount styles.
			String amountFormat = "#,##0.00";
			setCellStyles(amountFormat);

			// --- row zero - header ---
			int rowId = 0;
			
			row = workSheet.createRow(rowId);

			// The title spans columns 0 and 1. Column 1 still gets an empty styled cell so its
			// borders are drawn across the merged area.
			workSheet.addMergedRegion(new CellRangeAddress(rowId, rowId, (short) 0, (short) 1));
			setCell(row, (short) 0, titleStyle, reportTitle);
			setCell(row, (short) 1, titleStyle, "");

			// Row index 1 is skipped and left blank as a spacer, so the column headers land on
			// index 2 (Excel row 3).
			rowId++;
			rowId++;

			// --- row two - title ---
			row = workSheet.createRow(rowId);
			
			// The headers fill columns 0 to 7. The data loop below writes columns 0 to 6 of each
			// row.
			setCell(row, (short) 0, titleCenterStyle, "Customer");
			setCell(row, (short) 1, titleCenterStyle, "Postcode");
			setCell(row, (short) 2, titleCenterStyle, "Sales Rep");
			setCell(row, (short) 3, titleCenterStyle, "Product Description");
			setCell(row, (short) 4, titleCenterStyle, "Qty");
			setCell(row, (short) 5, titleCenterStyle, "Last Ordered");
			setCell(row, (short) 6, titleCenterStyle, "Weeks Since Last Order");
			setCell(row, (short) 7, titleCenterStyle, "Average Ordering Time (Wks)");

			rowId++;

			LightDateField orderPlacedDate = new LightDateField();
			orderPlacedDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
			
			// now get quantities
			String query =
				" select tblCustomer.TradingName," +
				"        tblCustomer.LegalName," +
				"        tblAddress.Line1," +
				"        tblAddress.Line2," +
				"        tblAddress.Line3," +
				"        tblAddress.Town," +
				"        tblAddress.County," +
				"        tblAddress.Postcode," +
				"        tblAddress.Country," +
				"        tblUser.UserName," +
				"        tblProduct.ProductDescription," +
				"        tblProduct.BottlesPerCase," +
				"        tblSalesOrderItem.CasesOrdered," +
				"        tblSalesOrderItem.NetTotalBottlesOrdered," +
				"	     tblSalesOrder.OrderPlacedDate " +
				"from   ((((tblSalesOrderItem left join tblSalesOrder on" +
				"     tblSalesOrder.ID = tblSalesOrderItem.SalesOrderID) left join tblCustomer on" +
				"     tblCustomer.ID = tblSalesOrder.CustomerID) left join tblAddress on" +
				"     tblAddress.ID = tblCustomer.AddressID) left join tblProduct on" +
				"     tblProduct.ID = tblSalesOrderItem.ProductID) left join tblUser on" +
				"     tblUser.UserID = tblCustomer.SalesRepUserID";
			// --- build where clause ---
			String whereClause = null;

			if (customerGroupParam.getSelectedIndex() > 0) {
				if (whereClause == null)
					whereClause = " where   tblCustomer.ID in (select CustomerID from tblCustomerGroups where CustomerGroupID = " +
								  getCustomerGroupID((String) customerGroupParam.getSelectedItem()) + ")";
				else
					whereClause += " and    tblCustomer.ID in (select CustomerID from tblCustomerGroups where CustomerGroupID = " +
								   getCustomerGroupID((String) customerGroupParam.getSelectedItem()) + ")";
			}
			
			if (customerParam.getSelectedIndex() > 0) {
				if (whereClause == null)
					whereClause = " where   tblCustomer.ID = " +
								  getCustomerID((String) customerParam.getSelectedItem());
				else
					whereClause += " and    tblCustomer.ID = " +
								   getCustomerID((String) customerParam.getSelectedItem());
			}
			
			if (salesRepParam.getSelectedIndex() > 0) {
				if (whereClause == null)
					whereClause = " where   tblCustomer.SalesRepUserID = '" + StringManager.SQLStringFormat(getUserID((String) salesRepParam.getSelectedItem())) + "'";
				else
					whereClause += " and tblCustomer.SalesRepUserID = '" + StringManager.SQLStringFormat(getUserID((String) salesRepParam.getSelectedItem())) + "'";
			}

			if (whereClause != null)
				query += whereClause;
				
			// Sorting by trading name keeps each customer's lines together. The count query needs
			// no order because it only counts rows.
			query += " order by	tblCustomer.TradingName";
			try {
				ResultSet resultSet = Params.db_statement.executeQuery(query);
				while (resultSet.next()) {
					String tradingName = resultSet.getString(1);
					String legalName = resultSet.getString(2);
					String addressLine1 = resultSet.getString(3);
					String addressLine2 = resultSet.getString(4);
					String addressLine3 = resultSet.getString(5);
					String addressTown = resultSet.getString(6);
					String addressCounty = resultSet.getString(7);
					String addressPostcode = resultSet.getString(8);
					resultSet.getString(9);
					String salesRep = resultSet.getString(10);
					String productDescription = resultSet.getString(11);
					int bottlesPerCase = resultSet.getInt(12);
					// The cases column is read and discarded. Cases are worked out from bottles
					// and bottles per case instead.
					resultSet.getInt(13);
					int netTotalBottlesOrdered = resultSet.getInt(14);
					orderPlacedDate.setDate(resultSet.getDate(15));
					
					if (tradingName != null)
						tradingName = tradingName.trim();
					if (legalName != null)
						legalName = legalName.trim();
					if (addressLine1 != null)
						addressLine1 = addressLine1.trim();
					else
						addressLine1 = "";
					if (addressLine2 != null)
						addressLine2 = addressLine2.trim();
					else
						addressLine2 = "";
					if (addressLine3 != null)
						addressLine3 = addressLine3.trim();
					else
						addressLine3 = "";
					if (addressTown != null)
						addressTown = addressTown.trim();
					else
						addressTown = "";
					if (addressCounty != null)
						addressCounty = addressCounty.trim();
					else
						addressCounty = "";
					if (addressPostcode != null)
						addressPostcode = addressPostcode.trim();
					else
						addressPostcode = "";
					if (productDescription != null)
						productDescription = productDescription.trim();
					else
						productDescription = "";
					if (salesRep != null)
						salesRep = salesRep.trim();
					else
						salesRep = "";
					
					String customerName = "";
					// With a legal name, the customer name is the legal name, " T/A", then the
					// trading name. For example, legal "North Ltd" and trading "The Mill" give
					// "North Ltd T/AThe Mill". Otherwise the trading name alone is used.
					if (legalName != null && !legalName.equals(""))
						customerName = legalName + " T/A" + tradingName;
					else
						customerName = tradingName;

					Params.formatAddress(addressLine1, addressLine2, addressLine3, addressTown, addressCounty, "", "");
					
					// Casting to float before dividing keeps the fraction. For example, 30 bottles
					// at 12 per case gives 2.5 rather than the 2 that integer division would give.
					float netCasesOrdered = (float) netTotalBottlesOrdered / bottlesPerCase;

					// --- increment row ---
					row = workSheet.createRow(rowId);

					setCell(row, (short) 0, wrapStyle, customerName);
					setCell(row, (short) 1, normalCenterStyle, addressPostcode);
					setCell(row, (short) 2, normalCenterStyle, salesRep);
					setCell(row, (short) 3, wrapStyle, productDescription);
					setCell(row, (short) 4, numberStyle, netCasesOrdered);
					// The column-6 formula reads this cell and divides the day difference by 7, so
					// an order 21 days old shows 3.00.
					setCell(row, (short) 5, normalCenterStyle, orderPlacedDate.getText());
					// Excel rows are 1-based, so this row's "Last Ordered" cell is F(rowId + 1)
					setCellFormula(row, (short) 6, numberStyle, "(TODAY()-F" + (rowId + 1) + ")/7");
					
					// rowId moves on before the cancel check. A row written just before cancelling
					// stays in the sheet but is not added to recordCount.
					rowId++;
		
					// --- check if process has been cancelled ---
					if (!keepRunning)
						break;
					// --- update progress ---
					recordCount++;
					// Progress is refreshed after each row, so the bar and label track recordCount
					// live.
					setProgress();
					// --- let the screen update ---
					sleep(0,1);
				}

				resultSet.close();
			}
			catch (SQLException ex) {
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}
			catch (Exception e) {
				// Anything other than an SQLException is rethrown unchanged, so run shows its own
				// message.
				throw e;
			}


			// --- set column widths ---
			// 1 char = 256 width units
			workSheet.setColumnWidth((short) 0, (short) (15 * 256));
			workSheet.setColumnWidth((short) 1, (short) (10 * 256));
			workSheet.setColumnWidth((short) 2, (short) (40 * 256));
			workSheet.setColumnWidth((short) 3, (short) (50 * 256));
			workSheet.setColumnWidth((short) 4, (short) (12 * 256));
			workSheet.setColumnWidth((short) 5, (short) (15 * 256));
			workSheet.setColumnWidth((short) 6, (short) (25 * 256));
			workSheet.setColumnWidth((short) 7, (short) (15 * 256));
			workSheet.setColumnWidth((short) 8, (short) (15 * 256));
			workSheet.setColumnWidth((short) 9, (short) (12 * 256));

			// The year comes from Params.getCurrentDate and is added to the end of the left footer
			// text.
			int currentYear = Params.getCurrentDate().get(Calendar.YEAR);

			workSheet.getFooter().setLeft("Copyright Acme Beverages Co " + currentYear);

			// Hiding gridlines leaves only the styled cell borders visible.
			workSheet.setDisplayGridlines(false);
			workSheet.setAutobreaks(true);
			workSheet.setFitToPage(false);
			workSheet.getPrintSetup().setFitWidth((short) 1);
			workSheet.getPrintSetup().setFitHeight((short) 200);
			workSheet.getPrintSetup().setLandscape(true);
			// Print setup is landscape on A4 paper.
			workSheet.getPrintSetup().setPaperSize(HSSFPrintSetup.A4_PAPERSIZE);

			// The workbook is written even after a cancel, so the file then holds only the rows
			// produced up to that point.
			FileOutputStream fileOut = new FileOutputStream(exportFile.getPath());
			workBook.write(fileOut);
			fileOut.close();

			// The file is opened only when the export ran to the end without being cancelled.
			if (keepRunning)
				exportComplete();

		}

	}

}
