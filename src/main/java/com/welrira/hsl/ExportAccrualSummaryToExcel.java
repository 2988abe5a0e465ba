/*
 * Builds a modal dialog that collects a date range and customer and brand choices. When Start is
 * pressed, a worker thread writes an accrual summary spreadsheet and then opens it. The
 * constructor loads customers and brands into parallel ID and name vectors, each with a blank
 * entry at index 0 that means all, and fills the combo boxes from the name vectors. The worker
 * counts the expected rows, builds fonts and styles, and writes title, parameter and two header
 * rows. It then writes one row per customer and brand combination, where each month in the range
 * gets direct, indirect and total amounts from five aggregate queries. The dialog and thread share
 * the cancel flag, the progress counts and the row cursor, and the workbook is saved only after
 * every row is built.
 */
package com.welrira.hsl;

import com.welrira.textfields.AutoCompleteComboBox;
import com.welrira.textfields.LightDateField;
import com.welrira.utils.EscapeDialog;
import com.standbysoft.component.date.swing.JDatePicker;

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
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.border.EmptyBorder;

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

/**
 * Each instance builds and shows its dialog from the constructor and stays there until the modal
 * dialog closes, so constructing one is the whole use of the class.
 */
public class ExportAccrualSummaryToExcel {

	/**
	 * Short month names indexed by Calendar.MONTH, which counts from 0, so months[0] is "Jan" and
	 * months[11] is "Dec"; they label the month groups in the header row.
	 */
	public static final String[] months = { "Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov",
			"Dec" };
	/**
	 * Used as the dialog title, as the sheet title in the first row, and as the argument to
	 * Params.getReportFile when the output file is chosen.
	 */
	private String reportTitle = "Accrual Summary Report";
	/**
	 * Expected number of summary rows, set by init before any row is written; setProgress divides
	 * by it.
	 */
	private int numberOfRecords = 0;
	/**
	 * Rows counted so far in this run; each record branch increments it after writing a row, and
	 * setProgress reads it.
	 */
	private int recordCount = 0;

	private EscapeDialog dialog;
	private JProgressBar progressBar;
	private JLabel progressLabel;
	/**
	 * Both pickers start with no date; createSheet and writeAccrualSummary read their selected
	 * dates to decide which months become column groups.
	 */
	private JDatePicker dateFromParam;
	private JDatePicker dateToParam;

	/**
	 * Index 0 of each combo box is the blank entry, so getSelectedIndex() > 0 means one specific
	 * customer or brand was chosen, and 0 means all of them.
	 */
	private AutoCompleteComboBox customerParam = new AutoCompleteComboBox(new Vector<String>());
	private AutoCompleteComboBox brandParam = new AutoCompleteComboBox(new Vector<String>());

	/**
	 * When a box is unticked, its column is left out of the sheet and its ID stays 0, so no filter
	 * is applied and each row totals across all customers or all brands.
	 */
	private JCheckBox showCustomerParam = new JCheckBox(" Customer", true);
	private JCheckBox showBrandParam = new JCheckBox(" Brand", true);

	/**
	 * Parallel vectors: customerIDs.elementAt(i) is the ID for customerNames.elementAt(i), with ID
	 * 0 and an empty name at index 0; any change to one must be matched in the other.
	 */
	private Vector<Integer> customerIDs = new Vector<Integer>();
	private Vector<String> customerNames = new Vector<String>();

	/**
	 * Same parallel layout as the customer vectors, with ID 0 and an empty name at index 0.
	 */
	private Vector<Integer> brandIDs = new Vector<Integer>();
	private Vector<String> brandNames = new Vector<String>();

	/**
	 * Start is disabled while a run is in progress and Cancel is enabled only then; the worker
	 * re-enables Start when it fails.
	 */
	private JButton start = new JButton("Start");
	private JButton cancel = new JButton("Cancel");

	/**
	 * Set by createFile from Params.getReportFile and opened by exportComplete once the workbook
	 * has been saved.
	 */
	private File exportFile = null;

	/**
	 * Current worker; null until Start is first pressed, which is why the window listeners test it
	 * before cancelling.
	 */
	private WriteFileThread writeFileThread = null;

	public ExportAccrualSummaryToExcel() {

		// A loading failure is shown in a message box, but the dialog is still built and shown
		// afterwards.
		try {
			this.getCustomers();
			this.getBrands();

		} catch (Exception ex) {
			JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}

		// createDialog ends with setVisible(true) on a modal dialog, so the constructor does not
		// return until the dialog is closed or disposed.
		this.createDialog();

	}

	private void createDialog() {

		// The dialog is modal and owned by the main application frame; being modal is what makes
		// setVisible at the end block the caller.
		this.dialog = new EscapeDialog(Params.frame, this.reportTitle, true);
		this.dialog.addWindowListener(new WindowAdapter() {
			@Override
			public void windowOpened(WindowEvent e) {

			}

			@Override
			public void windowClosing(WindowEvent e) {
				// Closing the window while an export runs clears the worker's flag. The worker
				// then stops after the row in progress, still writes the file, but does not open
				// it.
				if (writeFileThread != null) {
					writeFileThread.cancel();
				}
			}

			@Override
			public void windowClosed(WindowEvent e) {
				// windowClosed also fires after the worker disposes the dialog on success;
				// cancelling a finished worker only clears its flag, so nothing more happens.
				if (writeFileThread != null) {
					writeFileThread.cancel();
				}
			}
		});

		// Editable so that a name can be typed into the box as well as picked from the list.
		this.customerParam.setEditable(true);
		this.customerParam.setBackground(Color.white);
		this.customerParam.setStrict(true);

		this.brandParam.setEditable(true);
		this.brandParam.setBackground(Color.white);
		this.brandParam.setFont(brandParam.getFont().deriveFont(Font.PLAIN));
		this.brandParam.setStrict(true);

		this.dateFromParam = new JDatePicker() {
			@Override
			public void commitEdit() {
				// If the user typed a partial date, the month is filled with the current month and
				// the year with the current year before the edit is committed.
				if (!this.dateModel.isSet(Calendar.MONTH)) {
					try {
						this.dateModel.set(Calendar.MONTH, Params.getCurrentDate().get(Calendar.MONTH));
					} catch (Exception ex) {
					}
				}
				if (!this.dateModel.isSet(Calendar.YEAR)) {
					try {
						this.dateModel.set(Calendar.YEAR, Params.getCurrentDate().get(Calendar.YEAR));
					} catch (Exception ex) {
					}
				}
				super.commitEdit();
			}
		};
		this.dateFromParam.setPreferredSize(new Dimension(110, 20));
		this.dateFromParam.setEditable(true);
		this.dateFromParam.setSelectedDate(null);

		// The to picker completes a partially typed date the same way as the from picker, taking
		// the missing month and year from Params.getCurrentDate.
		this.dateToParam = new JDatePicker() {
			@Override
			public void commitEdit() {
				if (!this.dateModel.isSet(Calendar.MONTH)) {
					try {
						this.dateModel.set(Calendar.MONTH, Params.getCurrentDate().get(Calendar.MONTH));
					} catch (Exception ex) {
					}
				}
				if (!this.dateModel.isSet(Calendar.YEAR)) {
					try {
						this.dateModel.set(Calendar.YEAR, Params.getCurrentDate().get(Calendar.YEAR));
					} catch (Exception ex) {
					}
				}
				super.commitEdit();
			}
		};
		this.dateToParam.setPreferredSize(new Dimension(110, 20));
		this.dateToParam.setEditable(true);
		this.dateToParam.setSelectedDate(null);

		// The range of 0 to 100 matches the whole-percent value that setProgress computes.
		this.progressBar = new JProgressBar(JProgressBar.HORIZONTAL, 0, 100);
		this.progressBar.setPreferredSize(new Dimension(800, 25));
		this.progressBar.setStringPainted(true);

		this.progressLabel = new JLabel(" ");
		this.progressLabel.setFont(this.progressLabel.getFont().deriveFont(Font.PLAIN));
		this.progressLabel.setForeground(Color.black);

		// Start button pressed
		this.start.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				try {
					// Validation runs before the buttons change or the thread starts. Any
					// exception it throws lands in the catch below, which leaves Start enabled and
					// shows the message.
					checkMand();
					start.setEnabled(false);
					cancel.setEnabled(true);
					// A new worker is made for every run because a Thread object can be started
					// only once.
					writeFileThread = new WriteFileThread();
					writeFileThread.start();
				} catch (Exception ex) {
					start.setEnabled(true);
					cancel.setEnabled(false);
					JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
				}
			}
		});

		// Cancel button pressed
		this.cancel.setEnabled(false);
		this.cancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				// writeFileThread is not null here because Cancel starts disabled and is enabled
				// only after Start has created a worker.
				writeFileThread.cancel();
			}
		});

		// The to picker shares the Date from row, so four label rows line up with four field rows.
		JPanel datePanel = new JPanel();
		datePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
		datePanel.add(this.dateFromParam);
		datePanel.add(new JLabel("  To: "));
		datePanel.add(this.dateToParam);

		JPanel customerPanel = new JPanel();
		customerPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
		customerPanel.add(this.customerParam);

		JPanel brandPanel = new JPanel();
		brandPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
		brandPanel.add(this.brandParam);

		JPanel showPanel = new JPanel();
		showPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		showPanel.add(this.showCustomerParam);
		showPanel.add(this.showBrandParam);

		JPanel progressPanel = new JPanel();
		progressPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 5));
		progressPanel.add(this.progressBar);

		JPanel labelPanel = new JPanel();
		labelPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		labelPanel.add(this.progressLabel);

		JPanel labelsPanel = new JPanel();
		// Labels and fields sit in two separate four-row grids placed side by side, so the label
		// at each index lines up with the field row at the same index.
		labelsPanel.setLayout(new GridLayout(4, 0, 0, 7));
		labelsPanel.add(new JLabel("Date from: "));
		labelsPanel.add(new JLabel("Customer: "));
		labelsPanel.add(new JLabel("Brand: "));
		labelsPanel.add(new JLabel("Show: "));

		JPanel fieldsPanel = new JPanel();
		fieldsPanel.setLayout(new GridLayout(4, 0, 0, 0));
		fieldsPanel.add(datePanel);
		fieldsPanel.add(customerPanel);
		fieldsPanel.add(brandPanel);
		fieldsPanel.add(showPanel);

		JPanel paramsPanel = new JPanel();
		paramsPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		paramsPanel.add(labelsPanel);
		paramsPanel.add(fieldsPanel);

		Box detailBox = Box.createVerticalBox();
		Box paramBox = Box.createHorizontalBox();
		Box progressBox = Box.createHorizontalBox();
		Box labelBox = Box.createHorizontalBox();

		paramBox.add(paramsPanel);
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
		controlPanel.add(this.start);
		controlPanel.add(this.cancel);
		controlPanel.setBorder(new EmptyBorder(90, 0, 35, 5));

		this.dialog.getContentPane().add(detailBox, BorderLayout.CENTER);
		this.dialog.getContentPane().add(controlPanel, BorderLayout.EAST);

		this.dialog.pack();

		// Centre Window
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension dialogSize = this.dialog.getSize();

		// The size is adjusted only for the position sum; the dialog keeps its packed size. On a
		// 1080-pixel-high screen a 1200-pixel dialog counts as 540, giving y = (1080 - 540) / 2 =
		// 270.
		if (dialogSize.height > screenSize.height) {
			dialogSize.height = screenSize.height / 2;
		}

		// A dialog wider than the screen is treated as exactly screen width, which puts x at 0.
		if (dialogSize.width > screenSize.width) {
			dialogSize.width = screenSize.width;
		}

		this.dialog.setLocation((screenSize.width - dialogSize.width) / 2,
				(screenSize.height - dialogSize.height) / 2);

		// Blocks here because the dialog is modal; the call returns once the dialog is closed or
		// the worker disposes it.
		this.dialog.setVisible(true);

	}

	/**
	 * Looks the name up with equals in customerNames and returns the ID at the same index, so the
	 * first entry wins when names repeat. The name passed in comes from the combo box, which was
	 * filled from customerNames.
	 */
	private int getCustomerID(String customerName) {

		Integer customerID = null;

		int i = this.customerNames.indexOf(customerName);
		if (i >= 0) {
			customerID = this.customerIDs.elementAt(i);
		}

		return customerID;

	}

	/**
	 * Rebuilds both customer vectors from the database, ordered by trading name, with the blank
	 * all-customers entry first.
	 */
	private void getCustomers() throws Exception {

		this.customerIDs.removeAllElements();
		this.customerNames.removeAllElements();

		// Index 0 holds an empty name with ID 0. An ID of 0 adds no customer filter to the accrual
		// queries, and the row loops start at index 1 to skip this entry.
		this.customerIDs.addElement(new Integer(0));
		this.customerNames.addElement("");

		// Customers are left-joined to their address, so a customer with no address row is still
		// listed.
		String query = " select tblCustomer.ID," + "\t tblCustomer.TradingName," + "        tblAddress.Line1,"
				+ "        tblAddress.Line2," + "        tblAddress.Line3," + "        tblAddress.Town,"
				+ "        tblAddress.County," + "        tblAddress.Postcode," + "        tblAddress.Country"
				+ " from   tblCustomer left join tblAddress on" + "     tblAddress.ID = tblCustomer.AddressID"
				+ " order by tblCustomer.TradingName";

		try {

			ResultSet resultSet = Params.db_statement.executeQuery(query);

			while (resultSet.next()) {
				int customerID = resultSet.getInt(1);
				String customerName = resultSet.getString(2);
				String addressLine1 = resultSet.getString(3);
				String addressLine2 = resultSet.getString(4);
				String addressLine3 = resultSet.getString(5);
				String addressTown = resultSet.getString(6);
				String addressCounty = resultSet.getString(7);
				String addressPostcode = resultSet.getString(8);
				String addressCountry = resultSet.getString(9);

				// A row with a null trading name is left out of both vectors together, which keeps
				// them aligned. The stored name is built by Params.getCustomerName from the
				// trimmed trading name, the first address line, the town and the postcode, so
				// lookups must use that built name.
				if (customerName != null) {
					customerName = Params.getCustomerName(customerName.trim(), addressLine1, addressTown,
							addressPostcode);
					this.customerIDs.addElement(new Integer(customerID));
					this.customerNames.addElement(customerName);
				}
			}
			resultSet.close();

		} catch (SQLException ex) {
			// The SQL error becomes a plain Exception whose message reads like "message [SQLState]
			// Database error code:N", which the constructor then shows.
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}

		// The combo box is filled only after a successful load; a failed query throws before
		// reaching this line.
		this.customerParam.setDataList(this.customerNames);
		this.customerParam.setPreferredSize(new Dimension(700, 20));

	}

	/**
	 * Linear search for an equal name that returns 0 when nothing matches. A brandID of 0 adds no
	 * brand filter to the queries, and the first equal entry wins.
	 */
	private int getBrandID(String brandName) {

		int brandID = 0;
		for (int i = 0; i < this.brandNames.size(); i++) {
			if (brandName.equals(this.brandNames.elementAt(i))) {
				brandID = this.brandIDs.elementAt(i);
				break;
			}
		}

		return brandID;

	}

	private void getBrands() throws Exception {

		this.brandIDs.removeAllElements();
		this.brandNames.removeAllElements();

		// Index 0 is the blank all-brands entry with ID 0, matching the customer layout.
		this.brandIDs.addElement(new Integer(0));
		this.brandNames.addElement("");

		String query = " select ID," + "\t Name" + " from\t tblBrand" + " order by Name";

		try {

			ResultSet resultSet = Params.db_statement.executeQuery(query);

			while (resultSet.next()) {
				int brandID = resultSet.getInt(1);
				String brandName = resultSet.getString(2);

				// A null name is kept as null rather than dropped, so every brand ID still has an
				// entry at the same index.
				if (brandName != null) {
					brandName = brandName.trim();
				}
				this.brandIDs.addElement(new Integer(brandID));
				this.brandNames.addElement(brandName);

			}
			resultSet.close();

		} catch (SQLException ex) {
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}

		this.brandParam.setDataList(this.brandNames);
		this.brandParam.setPreferredSize(new Dimension(300, 20));

	}

	private void checkMand() throws Exception {

	}

	/**
	 * The percentage is recordCount over numberOfRecords times 100, rounded to a whole number: 3
	 * of 8 gives 37.5, which becomes 38 and shows as "38%". Dividing by a Double avoids integer
	 * division, which would give 0 for every partial count.
	 */
	private void setProgress() {

		Double progressPct = new Double(Math.round(this.recordCount / Double.valueOf(this.numberOfRecords) * 100.0));
		int progress = progressPct.intValue();
		this.progressBar.setValue(progress);
		this.progressBar.setString(progress + "%");
		// Counts use locale grouping, so the label reads like "1,234 records exported [out of
		// 2,000]".
		NumberFormat numberFormat = NumberFormat.getInstance();
		this.progressLabel.setText("    " + numberFormat.format(this.recordCount) + " records exported [out of "
				+ numberFormat.format(this.numberOfRecords) + "]");

	}

	// Open the exported file with its default application
	private void exportComplete() {

		// Called from the worker after the file is saved. If the desktop cannot open the file, the
		// error is shown, but the file stays on disk.
		try {
			Desktop.open(this.exportFile);
		} catch (Exception ex) {
			JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}

	}

	// Show exception message on AWT event queue
	public void threadException(final String exceptionMessage, final String exceptionTitle) {

		// The worker calls this from its own thread, so the message box is queued onto the event
		// dispatch thread rather than shown directly.
		Runnable code = new Runnable() {
			public void run() {
				JOptionPane.showMessageDialog(Params.frame, exceptionMessage, exceptionTitle, JOptionPane.ERROR_MESSAGE);
			}
		};

		EventQueue.invokeLater(code);

	}

	// Thread to write file
	class WriteFileThread extends Thread {

		/**
		 * Cleared by cancel from the dialog's thread. The record loops test it after each row and
		 * stop, and createFile skips opening the file when it is false.
		 */
		private boolean keepRunning = true;

		/**
		 * Built fresh in createFile for each run and written to disk once, after createSheet
		 * returns.
		 */
		private XSSFWorkbook workBook = null;

		private XSSFSheet workSheet = null;

		/**
		 * Row being filled; createSheet and writeAccrualSummary each replace it with a new row at
		 * rowId.
		 */
		private XSSFRow row = null;

		/**
		 * Fonts are created in createFile before setCellStyles, which attaches them to the styles.
		 */
		private XSSFFont titleFont = null;
		private XSSFFont normalFont = null;
		private XSSFFont boldFont = null;

		private XSSFCellStyle titleStyle = null;
		private XSSFCellStyle titleCenterStyle = null;
		private XSSFCellStyle normalStyle = null;
		private XSSFCellStyle normalCenterStyle = null;
		private XSSFCellStyle normalRightStyle = null;
		private XSSFCellStyle boldRightStyle = null;
		private XSSFCellStyle wrapStyle = null;
		private XSSFCellStyle amountStyle = null;
		private XSSFCellStyle currencyStyle = null;
		private XSSFCellStyle numberStyle = null;
		private XSSFCellStyle boldAmountStyle = null;
		private XSSFCellStyle boldCurrencyStyle = null;
		private XSSFCellStyle percentStyle = null;

		/**
		 * Index of the next sheet row to create, starting at 0 for the title. Every writer creates
		 * its row at rowId and then increments it, so rows follow in order.
		 */
		private int rowId = 0;

		@Override
		public void run() {
			// Order matters: init sets numberOfRecords for setProgress, and createFile builds,
			// fills and saves the workbook. Success disposes the dialog, which also lets the
			// blocking constructor return. Failure re-enables Start so the user can change
			// parameters and try again.
			try {
				this.init();
				this.createFile();
				dialog.dispose();
			} catch (Exception e) {
				start.setEnabled(true);
				cancel.setEnabled(false);
				threadException(e.getMessage(), "Error");
			}
		}

		// Cancel thread processing
		public void cancel() {
			// Only sets the flag; the thread notices it at its next check, so the row in progress
			// is finished first.
			this.keepRunning = false;
		}

		// True while the month of monthCal is not later than the month of toCal
		private boolean monthNotAfter(Calendar monthCal, Calendar toCal) {
			// Months are compared as year * 12 + month, which ignores day and time. Dec 2023 is
			// 2023 * 12 + 11 = 24287 and Jan 2024 is 24288, so Dec 2023 is not after Jan 2024.
			return monthCal.get(Calendar.YEAR) * 12 + monthCal.get(Calendar.MONTH) <= toCal.get(Calendar.YEAR) * 12
					+ toCal.get(Calendar.MONTH);
		}

		// Write cell
		private XSSFCell setCell(XSSFRow row, short column, XSSFCellStyle style, String value) {

			// Each overload creates a cell at the given column, stores the value, then applies the
			// style; string values are wrapped as rich text first.
			XSSFCell cell = row.createCell(column);
			cell.setCellValue(new XSSFRichTextString(value));
			cell.setCellStyle(style);

			return cell;

		}

		/**
		 * Numeric overload used for the accrual amounts, which the style's data format then
		 * displays.
		 */
		private XSSFCell setCell(XSSFRow row, short column, XSSFCellStyle style, double value) {

			XSSFCell cell = row.createCell(column);
			cell.setCellValue(value);
			cell.setCellStyle(style);

			return cell;

		}

		private XSSFCell setCell(XSSFRow row, short column, XSSFCellStyle style, boolean value) {

			XSSFCell cell = row.createCell(column);
			cell.setCellValue(value);
			cell.setCellStyle(style);

			return cell;

		}

		private XSSFCell setCellFormula(XSSFRow row, short column, XSSFCellStyle style, String formula) {

			XSSFCell cell = row.createCell(column);
			cell.setCellFormula(formula);
			cell.setCellStyle(style);

			return cell;

		}

		// Set cell styles
		private void setCellStyles(String amountFormat) {

			// Every style has a thin border on all four sides and differs only in font, alignment,
			// wrapping and number format. getFormat returns the workbook's index for a format
			// string, adding the string on first use.
			XSSFDataFormat amntFormat = this.workBook.createDataFormat();
			XSSFDataFormat pctFormat = this.workBook.createDataFormat();

			this.titleStyle = this.workBook.createCellStyle();
			this.titleStyle.setFont(this.titleFont);
			this.titleStyle.setWrapText(true);
			this.titleStyle.setBorderTop(XSSFCellStyle.BORDER_THIN);
			this.titleStyle.setBorderBottom(XSSFCellStyle.BORDER_THIN);
			this.titleStyle.setBorderLeft(XSSFCellStyle.BORDER_THIN);
			this.titleStyle.setBorderRight(XSSFCellStyle.BORDER_THIN);

			this.titleCenterStyle = this.workBook.createCellStyle();
			this.titleCenterStyle.setFont(this.titleFont);
			this.titleCenterStyle.setWrapText(true);
			this.titleCenterStyle.setBorderTop(XSSFCellStyle.BORDER_THIN);
			this.titleCenterStyle.setBorderBottom(XSSFCellStyle.BORDER_THIN);
			this.titleCenterStyle.setBorderLeft(XSSFCellStyle.BORDER_THIN);
			this.titleCenterStyle.setBorderRight(XSSFCellStyle.BORDER_THIN);
			this.titleCenterStyle.setAlignment(XSSFCellStyle.ALIGN_CENTER);

			this.normalStyle = this.workBook.createCellStyle();
			this.normalStyle.setFont(this.normalFont);
			this.normalStyle.setBorderTop(XSSFCellStyle.BORDER_THIN);
			this.normalStyle.setBorderBottom(XSSFCellStyle.BORDER_THIN);
			this.normalStyle.setBorderLeft(XSSFCellStyle.BORDER_THIN);
			this.normalStyle.setBorderRight(XSSFCellStyle.BORDER_THIN);
			this.normalStyle.setVerticalAlignment(XSSFCellStyle.VERTICAL_TOP);

			this.normalCenterStyle = this.workBook.createCellStyle();
			this.normalCenterStyle.setFont(this.normalFont);
			this.normalCenterStyle.setBorderTop(XSSFCellStyle.BORDER_THIN);
			this.normalCenterStyle.setBorderBottom(XSSFCellStyle.BORDER_THIN);
			this.normalCenterStyle.setBorderLeft(XSSFCellStyle.BORDER_THIN);
			this.normalCenterStyle.setBorderRight(XSSFCellStyle.BORDER_THIN);
			this.normalCenterStyle.setAlignment(XSSFCellStyle.ALIGN_CENTER);
			this.normalCenterStyle.setVerticalAlignment(XSSFCellStyle.VERTICAL_TOP);

			this.normalRightStyle = this.workBook.createCellStyle();
			this.normalRightStyle.setFont(this.normalFont);
			this.normalRightStyle.setBorderTop(XSSFCellStyle.BORDER_THIN);
			this.normalRightStyle.setBorderBottom(XSSFCellStyle.BORDER_THIN);
			this.normalRightStyle.setBorderLeft(XSSFCellStyle.BORDER_THIN);
			this.normalRightStyle.setBorderRight(XSSFCellStyle.BORDER_THIN);
			this.normalRightStyle.setAlignment(XSSFCellStyle.ALIGN_RIGHT);
			this.normalRightStyle.setVerticalAlignment(XSSFCellStyle.VERTICAL_TOP);

			this.boldRightStyle = this.workBook.createCellStyle();
			this.boldRightStyle.setFont(this.boldFont);
			this.boldRightStyle.setBorderTop(XSSFCellStyle.BORDER_THIN);
			this.boldRightStyle.setBorderBottom(XSSFCellStyle.BORDER_THIN);
			this.boldRightStyle.setBorderLeft(XSSFCellStyle.BORDER_THIN);
			this.boldRightStyle.setBorderRight(XSSFCellStyle.BORDER_THIN);
			this.boldRightStyle.setAlignment(XSSFCellStyle.ALIGN_RIGHT);
			this.boldRightStyle.setVerticalAlignment(XSSFCellStyle.VERTICAL_TOP);

			this.wrapStyle = this.workBook.createCellStyle();
			this.wrapStyle.setFont(this.normalFont);
			this.wrapStyle.setWrapText(true);
			this.wrapStyle.setBorderTop(XSSFCellStyle.BORDER_THIN);
			this.wrapStyle.setBorderBottom(XSSFCellStyle.BORDER_THIN);
			this.wrapStyle.setBorderLeft(XSSFCellStyle.BORDER_THIN);
			this.wrapStyle.setBorderRight(XSSFCellStyle.BORDER_THIN);
			this.wrapStyle.setVerticalAlignment(XSSFCellStyle.VERTICAL_TOP);

			this.amountStyle = this.workBook.createCellStyle();
			this.amountStyle.setFont(this.normalFont);
			// With amountFormat "#,##0.00", a value of 1234.5 shows as 1,234.50.
			this.amountStyle.setDataFormat(amntFormat.getFormat(amountFormat));
			this.amountStyle.setBorderTop(XSSFCellStyle.BORDER_THIN);
			this.amountStyle.setBorderBottom(XSSFCellStyle.BORDER_THIN);
			this.amountStyle.setBorderLeft(XSSFCellStyle.BORDER_THIN);
			this.amountStyle.setBorderRight(XSSFCellStyle.BORDER_THIN);
			this.amountStyle.setVerticalAlignment(XSSFCellStyle.VERTICAL_TOP);

			this.boldAmountStyle = this.workBook.createCellStyle();
			this.boldAmountStyle.setFont(this.boldFont);
			this.boldAmountStyle.setDataFormat(amntFormat.getFormat(amountFormat));
			this.boldAmountStyle.setBorderTop(XSSFCellStyle.BORDER_THIN);
			this.boldAmountStyle.setBorderBottom(XSSFCellStyle.BORDER_THIN);
			this.boldAmountStyle.setBorderLeft(XSSFCellStyle.BORDER_THIN);
			this.boldAmountStyle.setBorderRight(XSSFCellStyle.BORDER_THIN);
			this.boldAmountStyle.setVerticalAlignment(XSSFCellStyle.VERTICAL_TOP);

			this.currencyStyle = this.workBook.createCellStyle();
			this.currencyStyle.setFont(this.normalFont);
			// The pound sign is put in front of the amount format, giving "£#,##0.00", so 1234.5
			// shows as £1,234.50.
			this.currencyStyle.setDataFormat(amntFormat.getFormat("\u00A3" + amountFormat));
			this.currencyStyle.setBorderTop(XSSFCellStyle.BORDER_THIN);
			this.currencyStyle.setBorderBottom(XSSFCellStyle.BORDER_THIN);
			this.currencyStyle.setBorderLeft(XSSFCellStyle.BORDER_THIN);
			this.currencyStyle.setBorderRight(XSSFCellStyle.BORDER_THIN);
			this.currencyStyle.setVerticalAlignment(XSSFCellStyle.VERTICAL_TOP);

			this.boldCurrencyStyle = this.workBook.createCellStyle();
			this.boldCurrencyStyle.setFont(this.boldFont);
			this.boldCurrencyStyle.setDataFormat(amntFormat.getFormat("\u00A3" + amountFormat));
			this.boldCurrencyStyle.setBorderTop(XSSFCellStyle.BORDER_THIN);
			this.boldCurrencyStyle.setBorderBottom(XSSFCellStyle.BORDER_THIN);
			this.boldCurrencyStyle.setBorderLeft(XSSFCellStyle.BORDER_THIN);
			this.boldCurrencyStyle.setBorderRight(XSSFCellStyle.BORDER_THIN);
			this.boldCurrencyStyle.setVerticalAlignment(XSSFCellStyle.VERTICAL_TOP);

			this.numberStyle = this.workBook.createCellStyle();
			this.numberStyle.setFont(this.normalFont);
			// Whole numbers with grouping, so 1234.6 shows as 1,235.
			this.numberStyle.setDataFormat(amntFormat.getFormat("#,##0"));
			this.numberStyle.setBorderTop(XSSFCellStyle.BORDER_THIN);
			this.numberStyle.setBorderBottom(XSSFCellStyle.BORDER_THIN);
			this.numberStyle.setBorderLeft(XSSFCellStyle.BORDER_THIN);
			this.numberStyle.setBorderRight(XSSFCellStyle.BORDER_THIN);
			this.numberStyle.setVerticalAlignment(XSSFCellStyle.VERTICAL_TOP);

			this.percentStyle = this.workBook.createCellStyle();
			this.percentStyle.setFont(this.normalFont);
			// The "0%" format multiplies by 100 for display, so a stored 0.25 shows as 25%.
			this.percentStyle.setDataFormat(pctFormat.getFormat("0%"));
			this.percentStyle.setBorderTop(XSSFCellStyle.BORDER_THIN);
			this.percentStyle.setBorderBottom(XSSFCellStyle.BORDER_THIN);
			this.percentStyle.setBorderLeft(XSSFCellStyle.BORDER_THIN);
			this.percentStyle.setBorderRight(XSSFCellStyle.BORDER_THIN);
			this.percentStyle.setVerticalAlignment(XSSFCellStyle.VERTICAL_TOP);

		}

		// Initialise
		private void init() throws Exception {

			// Counts the rows this run expects, for the progress bar. A hidden column counts as 1,
			// a chosen entry counts as 1, and otherwise the vector size is used, which includes
			// the blank entry at index 0. For example, 4 loaded customers (5 entries) and one
			// chosen brand give 5 * 1 = 5.
			int numCustomers = 0;
			int numBrands = 0;

			if (showCustomerParam.isSelected()) {
				if (customerParam.getSelectedIndex() > 0) {
					numCustomers = 1;
				} else {
					numCustomers = customerNames.size();
				}
			} else {
				numCustomers = 1;
			}

			if (showBrandParam.isSelected()) {
				if (brandParam.getSelectedIndex() > 0) {
					numBrands = 1;
				} else {
					numBrands = brandNames.size();
				}
			} else {
				numBrands = 1;
			}

			numberOfRecords = numCustomers * numBrands;

			// Throwing here ends run before any file is chosen or written, and the message is
			// shown through threadException.
			if (numberOfRecords == 0) {
				throw new Exception("No matching records found");
			}

		}

		// Create export file
		private void createFile() throws java.lang.Exception {

			// The output file is chosen before the workbook is built; Params.getReportFile derives
			// it from the report title.
			exportFile = Params.getReportFile(reportTitle);

			workBook = new XSSFWorkbook();

			// All three fonts are 8-point Tahoma; the title and bold fonts are both bold and
			// differ only in the fields they are assigned to.
			titleFont = workBook.createFont();
			titleFont.setFontName("Tahoma");
			titleFont.setFontHeightInPoints((short) 8);
			titleFont.setBoldweight(XSSFFont.BOLDWEIGHT_BOLD);

			normalFont = workBook.createFont();
			normalFont.setFontName("Tahoma");
			normalFont.setFontHeightInPoints((short) 8);

			boldFont = workBook.createFont();
			boldFont.setFontName("Tahoma");
			boldFont.setFontHeightInPoints((short) 8);
			boldFont.setBoldweight(XSSFFont.BOLDWEIGHT_BOLD);

			// One amount format string drives the plain, bold and currency amount styles.
			String amountFormat = "#,##0.00";
			setCellStyles(amountFormat);

			// Every row is built in memory; nothing reaches the disk until the write below.
			this.createSheet();

			// The file is written even after a cancel and holds the rows finished so far; only the
			// automatic opening depends on keepRunning.
			FileOutputStream fileOut = new FileOutputStream(exportFile.getPath());
			workBook.write(fileOut);
			fileOut.close();

			if (keepRunning) {
				exportComplete();
			}

		}

		// Populate summary sheet
		private void createSheet() throws Exception {

			// Lays out the sheet from top to bottom through rowId: the title in row 0, a blank
			// row, optional parameter rows, another blank row, two header rows, one data row per
			// record, and then column widths and print settings.
			this.workSheet = this.workBook.createSheet();

			this.row = this.workSheet.createRow(this.rowId);

			// The title is merged over columns A to C, and the two empty cells get the same style
			// so that the border covers the whole merged area.
			this.workSheet.addMergedRegion(new CellRangeAddress(this.rowId, this.rowId, 0, 2));
			this.setCell(this.row, (short) 0, this.titleStyle, reportTitle);
			this.setCell(this.row, (short) 1, this.titleStyle, "");
			this.setCell(this.row, (short) 2, this.titleStyle, "");

			// The two increments leave row 1 blank, so parameter rows start at row 2.
			this.rowId++;this.rowId++;
			
			// The picker dates pass through LightDateField so that they print in the application's
			// date format.
			LightDateField dateFrom = new LightDateField();
			dateFrom.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
			dateFrom.setDate(dateFromParam.getSelectedDate());

			LightDateField dateTo = new LightDateField();
			dateTo.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
			dateTo.setDate(dateToParam.getSelectedDate());

			// The date row appears only when both dates are set. Its value spans columns B to E,
			// with empty styled cells filling the merge.
			if ((dateFromParam.getSelectedDate() != null) && (dateToParam.getSelectedDate() != null)) {
				
				this.row = this.workSheet.createRow(rowId);
				this.workSheet.addMergedRegion(new CellRangeAddress(rowId, rowId, 1, 4));
				this.setCell(this.row, (short) 0, this.titleStyle, "Date:");
				this.setCell(this.row, (short) 1, this.titleStyle, dateFrom.getText() + " to " + dateTo.getText());
				this.setCell(this.row, (short) 2, this.titleStyle, "");
				this.setCell(this.row, (short) 3, this.titleStyle, "");
				this.setCell(this.row, (short) 4, this.titleStyle, "");
				
				this.rowId++;
			}
			
			// The customer and brand rows depend only on the combo selection, not on the Show
			// boxes, so a chosen customer is listed here even when its column is hidden.
			if (customerParam.getSelectedIndex() > 0) {
								
				this.row = this.workSheet.createRow(rowId);
				this.workSheet.addMergedRegion(new CellRangeAddress(rowId, rowId, 1, 4));
				this.setCell(this.row, (short) 0, this.titleStyle, "Customer:");
				this.setCell(this.row, (short) 1, this.titleStyle, (String) customerParam.getSelectedItem());
				this.setCell(this.row, (short) 2, this.titleStyle, "");
				this.setCell(this.row, (short) 3, this.titleStyle, "");
				this.setCell(this.row, (short) 4, this.titleStyle, "");
				
				this.rowId++;
			}
			
			if (brandParam.getSelectedIndex() > 0) {
				
				this.row = this.workSheet.createRow(rowId);
				this.workSheet.addMergedRegion(new CellRangeAddress(rowId, rowId, 1, 4));
				this.setCell(this.row, (short) 0, this.titleStyle, "Brand:");
				this.setCell(this.row, (short) 1, this.titleStyle, (String) brandParam.getSelectedItem());
				this.setCell(this.row, (short) 2, this.titleStyle, "");
				this.setCell(this.row, (short) 3, this.titleStyle, "");
				this.setCell(this.row, (short) 4, this.titleStyle, "");
				
				this.rowId++;
			} 

			// Leaves a blank row between the parameter rows and the headers.
			this.rowId++;
                      
			// Every month loop starts from the same copy of the from date. The loop runs once
			// before it tests anything, so there is always at least one month. It carries on while
			// the stepped month is not later than the month of the to date, so the day and time do
			// not count. For example, 1 Jan to 31 Mar and 15 Jan to 10 Mar both give Jan, Feb and
			// Mar.
			Calendar monthCal = (Calendar) dateFrom.getDate().clone();
			// column tracks the next free column. Customer and Brand come first when shown, so
			// month groups start at column 0, 1 or 2.
			short column = 0;
			
			this.row = this.workSheet.createRow(rowId);
			
			if (showCustomerParam.isSelected()) {
				this.setCell(this.row, column, this.titleCenterStyle, "Customer");
				column++;
			} 
			
			if (showBrandParam.isSelected()) {
				this.setCell(this.row, column, this.titleCenterStyle, "Brand");
				column++;
			}

			do {

				int month = monthCal.get(Calendar.MONTH);
				int year = monthCal.get(Calendar.YEAR);

				// Each month label is merged over its three columns. With both name columns shown
				// and a range of Jan to Mar, Jan covers columns 2 to 4, Feb covers 5 to 7 and Mar
				// covers 8 to 10.
				this.workSheet.addMergedRegion(new CellRangeAddress(rowId, rowId, column, column+2));
				
				this.setCell(this.row, column, this.titleCenterStyle, months[month] + " " + year);
				column++;
				this.setCell(this.row, column, this.titleCenterStyle, "");
				column++;
				this.setCell(this.row, column, this.titleCenterStyle, "");
				column++;
				
				monthCal.add(Calendar.MONTH, 1);

			} while (monthNotAfter(monthCal, dateTo.getDate()));

			this.rowId++;
			
			monthCal = (Calendar) dateFrom.getDate().clone();
			column = 0;
			
			// The second header row mirrors the first: blank cells under Customer and Brand, then
			// Direct, InDirect and Total under each month, so data cells line up by the same
			// column arithmetic.
			this.row = this.workSheet.createRow(rowId);
			
			if (showCustomerParam.isSelected()) {
				this.setCell(this.row, column, this.titleCenterStyle, "");
				column++;
			} 
			
			if (showBrandParam.isSelected()) {
				this.setCell(this.row, column, this.titleCenterStyle, "");
				column++;
			}

			do {

				int month = monthCal.get(Calendar.MONTH);
				int year = monthCal.get(Calendar.YEAR);

				this.setCell(this.row, column, this.titleCenterStyle, "Direct");
				column++;
				this.setCell(this.row, column, this.titleCenterStyle, "InDirect");
				column++;
				this.setCell(this.row, column, this.titleCenterStyle, "Total");
				column++;
				
				monthCal.add(Calendar.MONTH, 1);

			} while (monthNotAfter(monthCal, dateTo.getDate()));

			this.rowId++;
			
			// Zero IDs and empty names are the defaults that mean no filter; each branch below
			// overwrites only the values that its choices set.
			int customerID = 0;
			String customerName = "";
			int brandID = 0;
			String brandName = "";

			// The two Show boxes and the two selections decide how many rows are written. A chosen
			// customer with a chosen brand gives one row, a chosen customer with all brands gives
			// one row per brand, and a hidden brand column gives one row per customer with brandID
			// 0.
			if (showCustomerParam.isSelected()) {
				
				if (customerParam.getSelectedIndex() > 0) {

					customerName = (String) customerParam.getSelectedItem();
					customerID = getCustomerID(customerName);
					
					if (showBrandParam.isSelected()) {

						if (brandParam.getSelectedIndex() > 0) {

							brandName = (String) brandParam.getSelectedItem();
							brandID = getBrandID(brandName);

							this.writeAccrualSummary(customerID, customerName, brandID, brandName);

							recordCount++;
							setProgress();
							// Pauses briefly between records. An interrupt here throws into the
							// catch in run, which ends the export through the error path.
							Thread.sleep(0, 1);

						} else {

							// Starts at 1 to skip the blank all-brands entry at index 0.
							for (int i = 1; i < brandNames.size(); i++) {

								brandName = brandNames.elementAt(i);
								brandID = brandIDs.elementAt(i);

								this.writeAccrualSummary(customerID, customerName, brandID, brandName);

								// The cancel check comes after the row is written and before it is
								// counted, so a cancelled run keeps that last row but leaves it
								// out of recordCount.
								if (!keepRunning) {
									break;
								}

								recordCount++;
								setProgress();
								Thread.sleep(0, 1);

							}
						}	
					} else {
						
						this.writeAccrualSummary(customerID, customerName, brandID, brandName);

						recordCount++;
						setProgress();
						Thread.sleep(0, 1);

					}

				} else {

					// Every loaded customer, starting at 1 to skip the blank all-customers entry.
					for (int i = 1; i < customerNames.size(); i++) {

						customerName = customerNames.elementAt(i);
						customerID = customerIDs.elementAt(i);

						if (showBrandParam.isSelected()) {
							
							if (brandParam.getSelectedIndex() > 0) {

								// The chosen brand is looked up again for each customer, yielding
								// the same ID every time.
								brandName = (String) brandParam.getSelectedItem();
								brandID = getBrandID(brandName);

								this.writeAccrualSummary(customerID, customerName, brandID, brandName);

								if (!keepRunning) {
									break;
								}

								recordCount++;
								setProgress();
								Thread.sleep(0, 1);

							} else {
							
								for (int j = 1; j < brandNames.size(); j++) {

									brandName = brandNames.elementAt(j);
									brandID = brandIDs.elementAt(j);

									this.writeAccrualSummary(customerID, customerName, brandID, brandName);

									if (!keepRunning) {
										break;
									}

									recordCount++;
									setProgress();
									Thread.sleep(0, 1);

								}

								// A break in the inner brand loop only leaves that loop; this
								// second check stops the customer loop as well.
								if (!keepRunning) {
									break;
								}
							}	

						} else {
							
							this.writeAccrualSummary(customerID, customerName, brandID, brandName);

							if (!keepRunning) {
								break;
							}

							recordCount++;
							setProgress();
							Thread.sleep(0, 1);

						}

					}
					
				}	
					
			} else {
				
				// With customers hidden and brands hidden too, one row is written with both
				// filters off, matching the one record counted by init.
				if (!showBrandParam.isSelected()) {

					this.writeAccrualSummary(customerID, customerName, brandID, brandName);

					recordCount++;
					setProgress();

				}
				// With customers hidden, customerID stays 0, so each brand row totals across all
				// customers.
				if (showBrandParam.isSelected()) {

					if (brandParam.getSelectedIndex() > 0) {

						brandName = (String) brandParam.getSelectedItem();
						brandID = getBrandID(brandName);

						this.writeAccrualSummary(customerID, customerName, brandID, brandName);

						recordCount++;
						setProgress();
						Thread.sleep(0, 1);

					} else {

						for (int i = 1; i < brandNames.size(); i++) {

							brandName = brandNames.elementAt(i);
							brandID = brandIDs.elementAt(i);

							this.writeAccrualSummary(customerID, customerName, brandID, brandName);

							if (!keepRunning) {
								break;
							}

							recordCount++;
							setProgress();
							Thread.sleep(0, 1);

						}
					}	
				} 
				
			}
			
			// Widths are in 1/256 of a character, so 256 * 40 makes the Customer column 40
			// characters wide, Brand 20, and each month column 10.
			monthCal = (Calendar) dateFrom.getDate().clone();
			column = 0;
			
			if (showCustomerParam.isSelected()) {
				this.workSheet.setColumnWidth(column, 256 * 40);
				column++;
			} 
			
			if (showBrandParam.isSelected()) {
				this.workSheet.setColumnWidth(column, 256 * 20);
				column++;
			}			

			// Walks the same months as the header loops, so every data column gets a width.
			do {

				int month = monthCal.get(Calendar.MONTH);
				int year = monthCal.get(Calendar.YEAR);

				this.workSheet.setColumnWidth(column, 256 * 10);
				column++;
				this.workSheet.setColumnWidth(column, 256 * 10);
				column++;
				this.workSheet.setColumnWidth(column, 256 * 10);
				column++;
				
				monthCal.add(Calendar.MONTH, 1);

			} while (monthNotAfter(monthCal, dateTo.getDate()));
	
			// The footer year is read from Params.getCurrentDate at export time.
			int currentYear = Params.getCurrentDate().get(Calendar.YEAR);
			this.workSheet.getFooter().setLeft("Copyright Acme Trading Co " + currentYear);

			// Gridlines are hidden because the thin borders in every style draw the table;
			// printing is set to portrait on A4 paper.
			this.workSheet.setDisplayGridlines(false);
			this.workSheet.getPrintSetup().setLandscape(false);
			this.workSheet.getPrintSetup().setPaperSize(HSSFPrintSetup.A4_PAPERSIZE);

		}

		// Write accrual summary
		private void writeAccrualSummary(int customerID, String customerName, int brandID, String brandName) throws Exception {

			// Writes one data row at rowId for one customer and brand pair, then advances rowId.
			// Each month runs five queries, so 10 rows over 3 months make 150 queries.
			short column = 0;
			
			// The range is read again from the pickers for each row, so the row walks the same
			// months as the header rows.
			LightDateField dateFrom = new LightDateField();
			dateFrom.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
			dateFrom.setDate(dateFromParam.getSelectedDate());

			LightDateField dateTo = new LightDateField();
			dateTo.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
			dateTo.setDate(dateToParam.getSelectedDate());
			
			Calendar monthCal = (Calendar) dateFrom.getDate().clone();
			
			this.row = this.workSheet.createRow(rowId);
			
			// Name cells use the wrapping style, so long names wrap within the fixed column width.
			if (showCustomerParam.isSelected()) {
				this.setCell(this.row, column, this.wrapStyle, customerName);
				column++;
			} 
			
			if (showBrandParam.isSelected()) {
				this.setCell(this.row, column, this.wrapStyle, brandName);
				column++;
			}

			do {

				int month = monthCal.get(Calendar.MONTH);
				int year = monthCal.get(Calendar.YEAR);

				// Direct is the sales order and porterage sales order accruals less the credit
				// note and porterage credit note accruals: 120 + 30 - 15 - 5 = 130. With an
				// indirect amount of 20, the Total cell holds 150.
				double salesOrderItemAccrualAmount = getSalesOrderItemAccrualAmount(customerID, brandID, month, year);
				double porterageSalesOrderItemAccrualAmount = getPorterageSalesOrderItemAccrualAmount(customerID, brandID, month, year);
				
				double creditNoteItemAccrualAmount = getCreditNoteItemAccrualAmount(customerID, brandID, month, year);
				double porterageCreditNoteItemAccrualAmount = getPorterageCreditNoteItemAccrualAmount(customerID, brandID, month, year);
				
				double directAccrualAmount = salesOrderItemAccrualAmount + porterageSalesOrderItemAccrualAmount 
						- creditNoteItemAccrualAmount - porterageCreditNoteItemAccrualAmount;
				
				// Indirect comes from customer accrual records for the same customer, brand and
				// month.
				double indirectAccrualAmount = getCustomerAccrualAmount(customerID, brandID, month, year);
				
				// Amounts are stored as numbers rather than text, so amountStyle shows them with
				// two decimals and they stay usable in spreadsheet sums.
				this.setCell(this.row, column, this.amountStyle, directAccrualAmount);
				column++;
				this.setCell(this.row, column, this.amountStyle, indirectAccrualAmount);
				column++;
				this.setCell(this.row, column, this.amountStyle, directAccrualAmount + indirectAccrualAmount);
				column++;
				
				monthCal.add(Calendar.MONTH, 1);

			} while (monthNotAfter(monthCal, dateTo.getDate()));
			
			this.rowId++;

		}

		// Get sales order item accrual amount
		private double getSalesOrderItemAccrualAmount(int customerID, int brandID, int month, int year) throws Exception {

			// Sums five accrual columns over sales order items placed in one calendar month,
			// filtered by customer and brand when their IDs are above 0.
			double accrualAmount = 0;

			// The month bounds start from today's calendar: set day 1, the month and the year,
			// clone that as the start, then add one month and subtract one day. For month 1
			// (February) of 2024 this gives 1 Feb 2024 to 29 Feb 2024.
			Calendar cal = Calendar.getInstance();
			cal.set(Calendar.DAY_OF_MONTH, 1);
			cal.set(Calendar.MONTH, month);
			cal.set(Calendar.YEAR, year);
			
			LightDateField dateFrom = new LightDateField();
			dateFrom.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
			// cal is cloned for the start because cal itself then moves to the month end and is
			// handed to dateTo.
			dateFrom.setDate((Calendar) cal.clone());
			
			cal.add(Calendar.MONTH, 1);
			cal.add(Calendar.DAY_OF_MONTH, -1);
			
			LightDateField dateTo = new LightDateField();
			dateTo.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
			dateTo.setDate(cal);
		
			// Each accrual row joins its order item on order ID and item ID, then the order,
			// customer, product and brand. MarketingAccrualTotal comes from the item table and the
			// other four sums from the accrual table.
			String query = " select SUM(tblSalesOrderItemAccrual.RetroPerCaseTotal), "
					+ "       SUM(tblSalesOrderItemAccrual.PctOnSalesInvoiceTotal), "
					+ "       SUM(tblSalesOrderItemAccrual.PctOnSalesNetOfDutyTotal), "
					+ "       SUM(tblSalesOrderItem.MarketingAccrualTotal), "
					+ "       SUM(tblSalesOrderItemAccrual.SupplierSupportTotal) "
					+ "from   ((((tblSalesOrderItemAccrual left join tblSalesOrderItem on "
					+ "    tblSalesOrderItem.SalesOrderID = tblSalesOrderItemAccrual.SalesOrderID and"
					+ "    tblSalesOrderItem.ItemID = tblSalesOrderItemAccrual.ItemID) left join tblSalesOrder on "
					+ "    tblSalesOrder.ID = tblSalesOrderItem.SalesOrderID) left join tblCustomer on "
					+ "    tblCustomer.ID = tblSalesOrder.CustomerID) left join tblProduct on "
					+ "    tblProduct.ID = tblSalesOrderItem.ProductID) left join tblBrand on "
					+ "    tblBrand.ID = tblProduct.BrandID";
			
			// Each predicate opens the clause with " where" when none came before and otherwise
			// appends " and". The date part uses between when both ends have text, >= or <= when
			// only one does, and nothing when neither does.
			String whereClause = null;
			
			if (!dateFrom.getText().equals("")) {

				if (!dateTo.getText().equals("")) {

					if (whereClause == null) {
						// SQL between includes both ends, so orders placed on the first and the
						// last day of the month are counted.
						whereClause = " where  tblSalesOrder.OrderPlacedDate between " + dateFrom.getDBQueryDate() + "\t\t\t\t\t   and " + dateTo.getDBQueryDate();
					} else {
						whereClause += " and  tblSalesOrder.OrderPlacedDate between " + dateFrom.getDBQueryDate() + "\t\t\t\t     and " + dateTo.getDBQueryDate();
					}
				} else {

					if (whereClause == null) {
						whereClause = " where  tblSalesOrder.OrderPlacedDate >= " + dateFrom.getDBQueryDate();
					} else {
						whereClause += " and  tblSalesOrder.OrderPlacedDate >= " + dateFrom.getDBQueryDate();
					}
				}
			} else {

				if (!dateTo.getText().equals("")) {

					if (whereClause == null) {
						whereClause = " where  tblSalesOrder.OrderPlacedDate <= " + dateTo.getDBQueryDate();
					} else {
						whereClause += " and  tblSalesOrder.OrderPlacedDate <= " + dateTo.getDBQueryDate();
					}
				}
			}

			// An ID of 0, the blank entry, adds no customer filter, so the sum covers every
			// customer; the brand check below works the same way.
			if (customerID > 0) {
				if (whereClause == null) {
					whereClause = " where\t tblCustomer.ID = " + customerID;
				} else {
					whereClause += " and    tblCustomer.ID = " + customerID;
				}
			}

			if (brandID > 0) {
				if (whereClause == null) {
					whereClause = " where\t tblBrand.ID = " + brandID;
				} else {
					whereClause += " and    tblBrand.ID = " + brandID;
				}
			}

			if (whereClause != null) {
				query += whereClause;
			}

			try {

				// Every loading and accrual query runs through the one shared Params.db_statement.
				// JDBC closes a statement's open result set when that statement runs its next
				// query, so each result is read in full before returning.
				ResultSet resultSet = Params.db_statement.executeQuery(query);

				// An aggregate query gives back exactly one row. SUM over no rows is SQL NULL, and
				// getDouble reads NULL as 0, so a month with no data adds 0.
				if (resultSet.next()) {
					
					double retroPerCaseTotal = resultSet.getDouble(1);
					double pctOnSalesInvoiceTotal = resultSet.getDouble(2);
					double pctOnSalesNetOfDutyTotal = resultSet.getDouble(3);
					double marketingAccrualTotal = resultSet.getDouble(4);
					double supplierSupportTotal = resultSet.getDouble(5);
					
					// The five column sums are added into the single amount for this month.
					accrualAmount = retroPerCaseTotal + pctOnSalesInvoiceTotal + pctOnSalesNetOfDutyTotal + marketingAccrualTotal + supplierSupportTotal;
					
				}
				resultSet.close();

				return accrualAmount;

			} catch (SQLException ex) {
				// Wrapped in the same message format as the loading queries; the exception reaches
				// run, which re-enables Start and shows the text.
				throw new Exception(
						ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}

		}
		
		// Get Porterage Sales order item accrual amount
		private double getPorterageSalesOrderItemAccrualAmount(int customerID, int brandID, int month, int year) throws Exception {

			// Uses the same month bounds, filters and summing as the sales order query, over
			// porterage sales order accruals linked through PorterageSalesOrderID and filtered on
			// the porterage order's OrderPlacedDate.
			double accrualAmount = 0;

			Calendar cal = Calendar.getInstance();
			cal.set(Calendar.DAY_OF_MONTH, 1);
			cal.set(Calendar.MONTH, month);
			cal.set(Calendar.YEAR, year);
			
			LightDateField dateFrom = new LightDateField();
			dateFrom.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
			dateFrom.setDate((Calendar) cal.clone());
			
			cal.add(Calendar.MONTH, 1);
			cal.add(Calendar.DAY_OF_MONTH, -1);
			
			LightDateField dateTo = new LightDateField();
			dateTo.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
			dateTo.setDate(cal);
		
			String query = " select SUM(tblPorterageSalesOrderItemAccrual.RetroPerCaseTotal), "
					+ "       SUM(tblPorterageSalesOrderItemAccrual.PctOnSalesInvoiceTotal), "
					+ "       SUM(tblPorterageSalesOrderItemAccrual.PctOnSalesNetOfDutyTotal), "
					+ "       SUM(tblPorterageSalesOrderItem.MarketingAccrualTotal), "
					+ "       SUM(tblPorterageSalesOrderItemAccrual.SupplierSupportTotal) "
					+ "from   ((((tblPorterageSalesOrderItemAccrual left join tblPorterageSalesOrderItem on "
					+ "    tblPorterageSalesOrderItem.PorterageSalesOrderID = tblPorterageSalesOrderItemAccrual.PorterageSalesOrderID and"
					+ "    tblPorterageSalesOrderItem.ItemID = tblPorterageSalesOrderItemAccrual.ItemID) left join tblPorterageSalesOrder on "
					+ "    tblPorterageSalesOrder.ID = tblPorterageSalesOrderItem.PorterageSalesOrderID) left join tblCustomer on "
					+ "    tblCustomer.ID = tblPorterageSalesOrder.CustomerID) left join tblProduct on "
					+ "    tblProduct.ID = tblPorterageSalesOrderItem.ProductID) left join tblBrand on "
					+ "    tblBrand.ID = tblProduct.BrandID";
			
			String whereClause = null;
			
			if (!dateFrom.getText().equals("")) {

				if (!dateTo.getText().equals("")) {

					if (whereClause == null) {
						whereClause = " where  tblPorterageSalesOrder.OrderPlacedDate between " + dateFrom.getDBQueryDate() + "                                               and " + dateTo.getDBQueryDate();
					} else {
						whereClause += " and  tblPorterageSalesOrder.OrderPlacedDate between " + dateFrom.getDBQueryDate() + "                                             and " + dateTo.getDBQueryDate();
					}
				} else {

					if (whereClause == null) {
						whereClause = " where  tblPorterageSalesOrder.OrderPlacedDate >= " + dateFrom.getDBQueryDate();
					} else {
						whereClause += " and  tblPorterageSalesOrder.OrderPlacedDate >= " + dateFrom.getDBQueryDate();
					}
				}
			} else {

				if (!dateTo.getText().equals("")) {

					if (whereClause == null) {
						whereClause = " where  tblPorterageSalesOrder.OrderPlacedDate <= " + dateTo.getDBQueryDate();
					} else {
						whereClause += " and  tblPorterageSalesOrder.OrderPlacedDate <= " + dateTo.getDBQueryDate();
					}
				}
			}

			if (customerID > 0) {
				if (whereClause == null) {
					whereClause = " where\t tblCustomer.ID = " + customerID;
				} else {
					whereClause += " and    tblCustomer.ID = " + customerID;
				}
			}

			if (brandID > 0) {
				if (whereClause == null) {
					whereClause = " where\t tblBrand.ID = " + brandID;
				} else {
					whereClause += " and    tblBrand.ID = " + brandID;
				}
			}

			if (whereClause != null) {
				query += whereClause;
			}

			try {

				ResultSet resultSet = Params.db_statement.executeQuery(query);

				if (resultSet.next()) {
					
					double retroPerCaseTotal = resultSet.getDouble(1);
					double pctOnSalesInvoiceTotal = resultSet.getDouble(2);
					double pctOnSalesNetOfDutyTotal = resultSet.getDouble(3);
					double marketingAccrualTotal = resultSet.getDouble(4);
					double supplierSupportTotal = resultSet.getDouble(5);
					
					// Added to the plain sales order amount when writeAccrualSummary forms the
					// direct figure.
					accrualAmount = retroPerCaseTotal + pctOnSalesInvoiceTotal + pctOnSalesNetOfDutyTotal + marketingAccrualTotal + supplierSupportTotal;
					
				}
				resultSet.close();

				return accrualAmount;

			} catch (SQLException ex) {
				throw new Exception(
						ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}

		}
		
		// Get credit note item accrual amount
		private double getCreditNoteItemAccrualAmount(int customerID, int brandID, int month, int year) throws Exception {

			// Same structure over credit note accruals, filtered on the credit note's RaisedDate;
			// writeAccrualSummary subtracts this amount from the direct figure.
			double accrualAmount = 0;

			Calendar cal = Calendar.getInstance();
			cal.set(Calendar.DAY_OF_MONTH, 1);
			cal.set(Calendar.MONTH, month);
			cal.set(Calendar.YEAR, year);
			
			LightDateField dateFrom = new LightDateField();
			dateFrom.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
			dateFrom.setDate((Calendar) cal.clone());
			
			cal.add(Calendar.MONTH, 1);
			cal.add(Calendar.DAY_OF_MONTH, -1);
			
			LightDateField dateTo = new LightDateField();
			dateTo.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
			dateTo.setDate(cal);
		
			String query = " select SUM(tblCreditNoteItemAccrual.RetroPerCaseTotal), "
					+ "       SUM(tblCreditNoteItemAccrual.PctOnSalesInvoiceTotal), "
					+ "       SUM(tblCreditNoteItemAccrual.PctOnSalesNetOfDutyTotal), "
					+ "       SUM(tblCreditNoteItem.MarketingAccrualTotal), "
					+ "       SUM(tblCreditNoteItemAccrual.SupplierSupportTotal) "
					+ "from   ((((tblCreditNoteItemAccrual left join tblCreditNoteItem on "
					+ "    tblCreditNoteItem.CreditNoteID = tblCreditNoteItemAccrual.CreditNoteID and"
					+ "    tblCreditNoteItem.ItemID = tblCreditNoteItemAccrual.ItemID) left join tblCreditNote on "
					+ "    tblCreditNote.ID = tblCreditNoteItem.CreditNoteID) left join tblCustomer on "
					+ "    tblCustomer.ID = tblCreditNote.CustomerID) left join tblProduct on "
					+ "    tblProduct.ID = tblCreditNoteItem.ProductID) left join tblBrand on "
					+ "    tblBrand.ID = tblProduct.BrandID";
			
			String whereClause = null;
			
			if (!dateFrom.getText().equals("")) {

				if (!dateTo.getText().equals("")) {

					if (whereClause == null) {
						whereClause = " where  tblCreditNote.RaisedDate between " + dateFrom.getDBQueryDate() + "                                 and " + dateTo.getDBQueryDate();
					} else {
						whereClause += " and  tblCreditNote.RaisedDate between " + dateFrom.getDBQueryDate() + "\t\t\t\tand " + dateTo.getDBQueryDate();
					}
				} else {

					if (whereClause == null) {
						whereClause = " where  tblCreditNote.RaisedDate >= " + dateFrom.getDBQueryDate();
					} else {
						whereClause += " and  tblCreditNote.RaisedDate >= " + dateFrom.getDBQueryDate();
					}
				}
			} else {

				if (!dateTo.getText().equals("")) {

					if (whereClause == null) {
						whereClause = " where  tblCreditNote.RaisedDate <= " + dateTo.getDBQueryDate();
					} else {
						whereClause += " and  tblCreditNote.RaisedDate <= " + dateTo.getDBQueryDate();
					}
				}
			}

			if (customerID > 0) {
				if (whereClause == null) {
					whereClause = " where\t tblCustomer.ID = " + customerID;
				} else {
					whereClause += " and    tblCustomer.ID = " + customerID;
				}
			}

			if (brandID > 0) {
				if (whereClause == null) {
					whereClause = " where\t tblBrand.ID = " + brandID;
				} else {
					whereClause += " and    tblBrand.ID = " + brandID;
				}
			}

			if (whereClause != null) {
				query += whereClause;
			}

			try {

				ResultSet resultSet = Params.db_statement.executeQuery(query);

				if (resultSet.next()) {
					
					double retroPerCaseTotal = resultSet.getDouble(1);
					double pctOnSalesInvoiceTotal = resultSet.getDouble(2);
					double pctOnSalesNetOfDutyTotal = resultSet.getDouble(3);
					double marketingAccrualTotal = resultSet.getDouble(4);
					double supplierSupportTotal = resultSet.getDouble(5);
					
					accrualAmount = retroPerCaseTotal + pctOnSalesInvoiceTotal + pctOnSalesNetOfDutyTotal + marketingAccrualTotal + supplierSupportTotal;
					
				}
				resultSet.close();

				return accrualAmount;

			} catch (SQLException ex) {
				throw new Exception(
						ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}

		}
		
		// Get Porterage Credit note item accrual amount
		private double getPorterageCreditNoteItemAccrualAmount(int customerID, int brandID, int month, int year) throws Exception {

			// Same structure over porterage credit note accruals, linked through
			// PorterageCreditNoteID and filtered on RaisedDate; this amount is also subtracted
			// from the direct figure.
			double accrualAmount = 0;

			Calendar cal = Calendar.getInstance();
			cal.set(Calendar.DAY_OF_MONTH, 1);
			cal.set(Calendar.MONTH, month);
			cal.set(Calendar.YEAR, year);
			
			LightDateField dateFrom = new LightDateField();
			dateFrom.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
			dateFrom.setDate((Calendar) cal.clone());
			
			cal.add(Calendar.MONTH, 1);
			cal.add(Calendar.DAY_OF_MONTH, -1);
			
			LightDateField dateTo = new LightDateField();
			dateTo.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
			dateTo.setDate(cal);
		
			String query = " select SUM(tblPorterageCreditNoteItemAccrual.RetroPerCaseTotal), "
					+ "       SUM(tblPorterageCreditNoteItemAccrual.PctOnSalesInvoiceTotal), "
					+ "       SUM(tblPorterageCreditNoteItemAccrual.PctOnSalesNetOfDutyTotal), "
					+ "       SUM(tblPorterageCreditNoteItem.MarketingAccrualTotal), "
					+ "       SUM(tblPorterageCreditNoteItemAccrual.SupplierSupportTotal) "
					+ "from   ((((tblPorterageCreditNoteItemAccrual left join tblPorterageCreditNoteItem on "
					+ "    tblPorterageCreditNoteItem.PorterageCreditNoteID = tblPorterageCreditNoteItemAccrual.PorterageCreditNoteID and"
					+ "    tblPorterageCreditNoteItem.ItemID = tblPorterageCreditNoteItemAccrual.ItemID) left join tblPorterageCreditNote on "
					+ "    tblPorterageCreditNote.ID = tblPorterageCreditNoteItem.PorterageCreditNoteID) left join tblCustomer on "
					+ "    tblCustomer.ID = tblPorterageCreditNote.CustomerID) left join tblProduct on "
					+ "    tblProduct.ID = tblPorterageCreditNoteItem.ProductID) left join tblBrand on "
					+ "    tblBrand.ID = tblProduct.BrandID";
			
			String whereClause = null;
			
			if (!dateFrom.getText().equals("")) {

				if (!dateTo.getText().equals("")) {

					if (whereClause == null) {
						whereClause = " where  tblPorterageCreditNote.RaisedDate between " + dateFrom.getDBQueryDate() + "                                          and " + dateTo.getDBQueryDate();
					} else {
						whereClause += " and  tblPorterageCreditNote.RaisedDate between " + dateFrom.getDBQueryDate() + "                                        and " + dateTo.getDBQueryDate();
					}
				} else {

					if (whereClause == null) {
						whereClause = " where  tblPorterageCreditNote.RaisedDate >= " + dateFrom.getDBQueryDate();
					} else {
						whereClause += " and  tblPorterageCreditNote.RaisedDate >= " + dateFrom.getDBQueryDate();
					}
				}
			} else {

				if (!dateTo.getText().equals("")) {

					if (whereClause == null) {
						whereClause = " where  tblPorterageCreditNote.RaisedDate <= " + dateTo.getDBQueryDate();
					} else {
						whereClause += " and  tblPorterageCreditNote.RaisedDate <= " + dateTo.getDBQueryDate();
					}
				}
			}

			if (customerID > 0) {
				if (whereClause == null) {
					whereClause = " where\t tblCustomer.ID = " + customerID;
				} else {
					whereClause += " and    tblCustomer.ID = " + customerID;
				}
			}

			if (brandID > 0) {
				if (whereClause == null) {
					whereClause = " where\t tblBrand.ID = " + brandID;
				} else {
					whereClause += " and    tblBrand.ID = " + brandID;
				}
			}

			if (whereClause != null) {
				query += whereClause;
			}

			try {

				ResultSet resultSet = Params.db_statement.executeQuery(query);

				if (resultSet.next()) {
					
					double retroPerCaseTotal = resultSet.getDouble(1);
					double pctOnSalesInvoiceTotal = resultSet.getDouble(2);
					double pctOnSalesNetOfDutyTotal = resultSet.getDouble(3);
					double marketingAccrualTotal = resultSet.getDouble(4);
					double supplierSupportTotal = resultSet.getDouble(5);
					
					accrualAmount = retroPerCaseTotal + pctOnSalesInvoiceTotal + pctOnSalesNetOfDutyTotal + marketingAccrualTotal + supplierSupportTotal;
					
				}
				resultSet.close();

				return accrualAmount;

			} catch (SQLException ex) {
				throw new Exception(
						ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}

		}
		
		// Get customer accrual amount
		private double getCustomerAccrualAmount(int customerID, int brandID, int month, int year) throws Exception {

			// Sums four columns from customer accrual records, joined directly to the customer and
			// through the product to the brand, and filtered on AccrualDate. No order or item
			// table is involved, and the result becomes the InDirect amount.
			double accrualAmount = 0;

			Calendar cal = Calendar.getInstance();
			cal.set(Calendar.DAY_OF_MONTH, 1);
			cal.set(Calendar.MONTH, month);
			cal.set(Calendar.YEAR, year);
			
			LightDateField dateFrom = new LightDateField();
			dateFrom.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
			dateFrom.setDate((Calendar) cal.clone());
			
			cal.add(Calendar.MONTH, 1);
			cal.add(Calendar.DAY_OF_MONTH, -1);
			
			LightDateField dateTo = new LightDateField();
			dateTo.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
			dateTo.setDate(cal);
		
			String query = " select SUM(RetroPerCaseTotal), "
					+ "       SUM(FreeStockTotal), "
					+ "       SUM(SupplierSupportTotal), "
					+ "       SUM(FixedFeeTotal) "
					+ "from   ((tblCustomerAccrual left join tblCustomer on "
					+ "    tblCustomer.ID = tblCustomerAccrual.CustomerID) left join tblProduct on "
					+ "    tblProduct.ID = tblCustomerAccrual.ProductID) left join tblBrand on "
					+ "    tblBrand.ID = tblProduct.BrandID";
			
			String whereClause = null;
			
			if (!dateFrom.getText().equals("")) {

				if (!dateTo.getText().equals("")) {

					if (whereClause == null) {
						whereClause = " where  tblCustomerAccrual.AccrualDate between " + dateFrom.getDBQueryDate() + "\t\t\t\t\t    and " + dateTo.getDBQueryDate();
					} else {
						whereClause += " and  tblCustomerAccrual.AccrualDate between " + dateFrom.getDBQueryDate() + "\t\t\t\t      and " + dateTo.getDBQueryDate();
					}
				} else {

					if (whereClause == null) {
						whereClause = " where  tblCustomerAccrual.AccrualDate >= " + dateFrom.getDBQueryDate();
					} else {
						whereClause += " and  tblCustomerAccrual.AccrualDate >= " + dateFrom.getDBQueryDate();
					}
				}
			} else {

				if (!dateTo.getText().equals("")) {

					if (whereClause == null) {
						whereClause = " where  tblCustomerAccrual.AccrualDate <= " + dateTo.getDBQueryDate();
					} else {
						whereClause += " and  tblCustomerAccrual.AccrualDate <= " + dateTo.getDBQueryDate();
					}
				}
			}

			if (customerID > 0) {
				if (whereClause == null) {
					whereClause = " where\t tblCustomer.ID = " + customerID;
				} else {
					whereClause += " and    tblCustomer.ID = " + customerID;
				}
			}

			if (brandID > 0) {
				if (whereClause == null) {
					whereClause = " where\t tblBrand.ID = " + brandID;
				} else {
					whereClause += " and    tblBrand.ID = " + brandID;
				}
			}

			if (whereClause != null) {
				query += whereClause;
			}

			try {

				ResultSet resultSet = Params.db_statement.executeQuery(query);

				if (resultSet.next()) {
					
					double retroPerCaseTotal = resultSet.getDouble(1);
					double freeStockTotal = resultSet.getDouble(2);
					double supplierSupportTotal = resultSet.getDouble(3);
					double fixedFeeTotal = resultSet.getDouble(4);
					
					// The retro per case, free stock, supplier support and fixed fee sums are
					// added into one figure for the month.
					accrualAmount = retroPerCaseTotal + freeStockTotal + supplierSupportTotal + fixedFeeTotal;
					
				}
				resultSet.close();

				return accrualAmount;

			} catch (SQLException ex) {
				throw new Exception(
						ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}

		}

	}

}
