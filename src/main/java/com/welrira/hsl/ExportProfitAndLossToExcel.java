/*
 * Collects a date range in a dialog and, on Start, builds a monthly profit and loss spreadsheet on
 * a worker thread, then opens the file. The worker first counts the matching rows from four
 * sources to size the progress bar. It then sizes a grid of figures, one row per line and one
 * column per calendar month from the from date's month to the to date's month. Each reader adds
 * its amounts into that grid by month. The grid is then written as value rows, with formula rows
 * for revenue, cost of sales, profit and margins, so the spreadsheet recalculates its totals
 * itself. The dialog's buttons and window events share the worker's cancel flag, and the outer
 * progress counters are updated from the worker as rows are read.
 */
package com.welrira.hsl;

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
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.NumberFormat;
import java.util.Calendar;
import java.util.HashSet;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.border.EmptyBorder;

import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.ss.util.CellReference;
import org.apache.poi.xssf.usermodel.XSSFCell;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFDataFormat;
import org.apache.poi.xssf.usermodel.XSSFFont;
import org.apache.poi.xssf.usermodel.XSSFPrintSetup;
import org.apache.poi.xssf.usermodel.XSSFRichTextString;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.jdesktop.jdic.desktop.Desktop;

/**
 * Profit and loss for each month of a period, over the customers included in reports: sales net
 * of duty less credit notes, less the cost of the goods sold as costed on the sales order and
 * credit note items (product, shipping, RH&D, rent and additional costs), giving the gross profit;
 * less the distribution charges of the sales orders, the customers' marketing invoices and their
 * POS orders (kits and postage), as the customer P&L deducts them, giving the net profit. Sales
 * orders count in the month of their delivery report date and leave out breaker, anomaly and stock
 * transfer orders; credit notes count in the month they were raised, marketing invoices in the
 * month of their invoice date and POS orders in the month they were placed. Sales and credits in a
 * customer's own currency are turned into local currency at the rate in force on their date.
 */
public class ExportProfitAndLossToExcel {

	/**
	 * Indexed by Calendar.MONTH, which runs from 0 for January to 11 for December.
	 */
	private static final String[] monthNames = { "Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct",
			"Nov", "Dec" };

	private String reportTitle = "Profit & Loss Report";
	/**
	 * Rows the four count queries found; recordCount is the number read so far, and together they
	 * drive setProgress.
	 */
	private int numberOfRecords = 0;
	private int recordCount = 0;
	private EscapeDialog dialog;
	private JProgressBar progressBar;
	private JLabel progressLabel;
	private JDatePicker dateFromParam, dateToParam;
	private JButton start = new JButton("Start");
	private JButton cancel = new JButton("Cancel");
	/**
	 * Set by the worker just before the workbook is written; exportComplete opens it.
	 */
	private File exportFile = null;

	/**
	 * Null until Start is first pressed; each Start creates a new worker, and both window events
	 * and Cancel stop the current one through it.
	 */
	private WriteFileThread writeFileThread = null;

	public ExportProfitAndLossToExcel() {
		createDialog();
	}

	private void createDialog() {

		dialog = new EscapeDialog(Params.frame, reportTitle, true);

		// Closing the dialog, whether by the window's close control or by dispose, raises the
		// worker's cancel flag, so a running export stops instead of writing a file.
		dialog.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				if (writeFileThread != null)
					writeFileThread.cancel();
			}

			@Override
			public void windowClosed(WindowEvent e) {
				if (writeFileThread != null)
					writeFileThread.cancel();
			}
		});

		dateFromParam = createDatePicker();
		dateToParam = createDatePicker();

		progressBar = new JProgressBar(JProgressBar.HORIZONTAL, 0, 100);
		progressBar.setPreferredSize(new Dimension(400, 25));
		progressBar.setStringPainted(true);

		progressLabel = new JLabel(" ");
		progressLabel.setFont(progressLabel.getFont().deriveFont(Font.PLAIN));
		progressLabel.setForeground(Color.black);

		start.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent ae) {
				try {
					// checkMand throws with a message for the user; the catch shows that message
					// and leaves the buttons as they were, so no worker starts.
					checkMand();

					start.setEnabled(false);
					cancel.setEnabled(true);

					writeFileThread = new WriteFileThread();
					writeFileThread.start();

				} catch (Exception ex) {
					start.setEnabled(true);
					cancel.setEnabled(false);
					JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
				}
			}
		});

		// Stays disabled until a worker exists, so Cancel always has a thread to signal.
		cancel.setEnabled(false);
		cancel.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent ae) {
				writeFileThread.cancel();
			}
		});

		JPanel paramPanel = new JPanel();
		paramPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
		paramPanel.add(new JLabel("Date from: "));
		paramPanel.add(dateFromParam);
		paramPanel.add(new JLabel("  To: "));
		paramPanel.add(dateToParam);

		JPanel progressPanel = new JPanel();
		progressPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 5));
		progressPanel.add(progressBar);

		JPanel labelPanel = new JPanel();
		labelPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		labelPanel.add(progressLabel);

		Box detailBox = Box.createVerticalBox();
		Box paramBox = Box.createHorizontalBox();
		Box progressBox = Box.createHorizontalBox();
		Box labelBox = Box.createHorizontalBox();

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
		controlPanel.setBorder(new EmptyBorder(15, 0, 35, 5));

		dialog.getContentPane().add(detailBox, BorderLayout.CENTER);
		dialog.getContentPane().add(controlPanel, BorderLayout.EAST);

		dialog.pack();

		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension dialogSize = dialog.getSize();

		// A dialog taller than the screen is centred as if it were half the screen's height; a
		// dialog wider than the screen is centred at x = 0.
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
	 * A partly typed date takes its missing month and year from the current date before the edit
	 * is committed.
	 */
	private JDatePicker createDatePicker() {
		// Each of the two set calls is tried on its own, and a failure is ignored, so the month
		// can still be filled in when the year cannot.
		JDatePicker datePicker = new JDatePicker() {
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
		datePicker.setPreferredSize(new Dimension(110, 20));
		datePicker.setEditable(true);
		// Starts empty, so checkMand makes the user pick both dates.
		datePicker.setSelectedDate(null);
		return datePicker;
	}

	/**
	 * The picker's date as a whole day, so that it compares and binds as that day.
	 */
	private LightDateField getDate(JDatePicker datePicker) {
		// Clearing the time fields makes two picks on the same day equal, so a one-day period
		// passes checkMand and the SQL date binds as that day.
		LightDateField date = new LightDateField();
		date.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
		date.setDate(datePicker.getSelectedDate());
		date.getDate().set(Calendar.HOUR_OF_DAY, 0);
		date.getDate().set(Calendar.MINUTE, 0);
		date.getDate().set(Calendar.SECOND, 0);
		date.getDate().set(Calendar.MILLISECOND, 0);
		return date;
	}

	/**
	 * Checks the from date, then the to date, then their order, and gives focus to the first
	 * picker at fault; equal dates are accepted.
	 */
	private void checkMand() throws Exception {
		if (dateFromParam.getSelectedDate() == null) {
			dateFromParam.requestFocus();
			throw new Exception("Enter a from date");
		}
		if (dateToParam.getSelectedDate() == null) {
			dateToParam.requestFocus();
			throw new Exception("Enter a to date");
		}
		if (getDate(dateToParam).getDate().before(getDate(dateFromParam).getDate())) {
			dateToParam.requestFocus();
			throw new Exception("The end date cannot be earlier than the start date");
		}
	}

	private void setProgress() {
		// Rounds the share to a whole percent; for example, 37 of 148 records read gives 0.25 ×
		// 100 = 25%. numberOfRecords is never zero when this runs, because countRecords throws
		// first.
		Double progressPct = new Double(Math.round((double) this.recordCount / this.numberOfRecords * 100));
		int progress = progressPct.intValue();
		progressBar.setValue(progress);
		progressBar.setString(progress + "%");
		NumberFormat numberFormat = NumberFormat.getInstance();
		progressLabel.setText("    " + numberFormat.format(this.recordCount) + " records exported [out of "
				+ numberFormat.format(this.numberOfRecords) + "]");
	}

	private void exportComplete() {
		try {
			Desktop.open(exportFile);
		} catch (Exception ex) {
			JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * The message box is posted to the event thread, so the worker can report an error without
	 * touching Swing directly.
	 */
	public void threadException(final String exceptionMessage, final String exceptionTitle) {
		EventQueue.invokeLater(new Runnable() {
			@Override
			public void run() {
				JOptionPane.showMessageDialog(Params.frame, exceptionMessage, exceptionTitle, JOptionPane.ERROR_MESSAGE);
			}
		});
	}

	class WriteFileThread extends Thread {

		// the lines read from the database, each with one figure per month
		private static final int SALES = 0;
		private static final int PRODUCT_DUTY = 1;
		private static final int SALES_NET_OF_DUTY = 2;
		private static final int CREDITS_NET_OF_DUTY = 3;
		private static final int PRODUCT_COST = 4;
		private static final int SHIPPING_COST = 5;
		private static final int RHD_COST = 6;
		private static final int RENT_COST = 7;
		private static final int ADDITIONAL_COST = 8;
		private static final int DISTRIBUTION_CHARGES = 9;
		private static final int MARKETING_INVOICES = 10;
		/**
		 * The highest line index, so figures is sized POS_ORDERS + 1 = 12 lines, and every line
		 * constant is a valid row of it.
		 */
		private static final int POS_ORDERS = 11;

		/**
		 * Cleared by cancel from the event thread; recordRead and createFile check it between rows
		 * and before writing the file.
		 */
		private boolean keepRunning = true;

		private XSSFWorkbook workBook = null;
		private XSSFSheet workSheet = null;
		private XSSFRow row = null;
		private XSSFFont titleFont = null;
		private XSSFFont normalFont = null;
		private XSSFFont boldFont = null;
		private XSSFCellStyle titleStyle = null;
		private XSSFCellStyle titleCenterStyle = null;
		private XSSFCellStyle normalStyle = null;
		private XSSFCellStyle amountStyle = null;
		private XSSFCellStyle boldAmountStyle = null;
		private XSSFCellStyle percentStyle = null;

		/**
		 * Next 0-based sheet row; once a row is written and this is incremented, it equals that
		 * row's 1-based spreadsheet number, which the formula lines refer to.
		 */
		private int rowId = 0;

		/**
		 * A copy of the from date; add measures each record's month from it.
		 */
		private Calendar firstMonth = null;
		/**
		 * Months from the from date's month to the to date's month inclusive, which is also the
		 * number of month columns.
		 */
		private int numMonths = 0;
		/**
		 * Indexed [line][month]; Java starts every cell at zero, so a month with no records writes
		 * 0.
		 */
		private float[][] figures = null;

		@Override
		public void run() {
			// A normal return, including one after a cancel, closes the dialog; a failure
			// re-enables Start and reports the message while leaving the dialog open.
			try {
				createFile();
				dialog.dispose();

			} catch (Exception e) {
				start.setEnabled(true);
				cancel.setEnabled(false);
				threadException(e.getMessage(), "Error");
			}
		}

		public void cancel() {
			keepRunning = false;
		}

		private XSSFCell setCell(XSSFRow row, short column, XSSFCellStyle style, String value) {
			XSSFCell cell = row.createCell(column);
			cell.setCellValue(new XSSFRichTextString(value));
			cell.setCellStyle(style);
			return cell;
		}

		private XSSFCell setCell(XSSFRow row, short column, XSSFCellStyle style, float value) {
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

		/**
		 * Every style gets a thin border on all four sides and top alignment; callers add
		 * wrapping, centring or a number format.
		 */
		private XSSFCellStyle createStyle(XSSFFont font) {
			XSSFCellStyle style = workBook.createCellStyle();
			style.setFont(font);
			style.setBorderTop(CellStyle.BORDER_THIN);
			style.setBorderBottom(CellStyle.BORDER_THIN);
			style.setBorderLeft(CellStyle.BORDER_THIN);
			style.setBorderRight(CellStyle.BORDER_THIN);
			style.setVerticalAlignment(CellStyle.VERTICAL_TOP);
			return style;
		}

		/**
		 * Amount styles use the given pattern, and the percent style shows one decimal place, so
		 * 0.1234 shows as 12.3%.
		 */
		private void setCellStyles(String amountFormat) {
			XSSFDataFormat amntFormat = workBook.createDataFormat();
			XSSFDataFormat pctFormat = workBook.createDataFormat();

			titleStyle = createStyle(titleFont);
			titleStyle.setWrapText(true);

			titleCenterStyle = createStyle(titleFont);
			titleCenterStyle.setWrapText(true);
			titleCenterStyle.setAlignment(CellStyle.ALIGN_CENTER);

			normalStyle = createStyle(normalFont);

			amountStyle = createStyle(normalFont);
			amountStyle.setDataFormat(amntFormat.getFormat(amountFormat));

			boldAmountStyle = createStyle(boldFont);
			boldAmountStyle.setDataFormat(amntFormat.getFormat(amountFormat));

			percentStyle = createStyle(normalFont);
			percentStyle.setDataFormat(pctFormat.getFormat("0.0%"));
		}

		/**
		 * Adds the amount to the line in the month of the date.
		 */
		private void add(int line, java.sql.Date date, float amount) {
			Calendar cal = Calendar.getInstance();
			cal.setTime(date);
			// Months elapsed since firstMonth; for example, a first month of November (10) and a
			// record in February (1) of the next year give 1 × 12 + 1 − 10 = 3, the fourth column.
			int month = (cal.get(Calendar.YEAR) - firstMonth.get(Calendar.YEAR)) * 12 + cal.get(Calendar.MONTH)
					- firstMonth.get(Calendar.MONTH);
			figures[line][month] += amount;
		}

		/**
		 * Runs the query with the period's from and to dates as its two parameters.
		 */
		private ResultSet executeQuery(String query, LightDateField dateFrom, LightDateField dateTo) throws SQLException {
			// The caller closes the statement through the result set's getStatement once it has
			// read the rows.
			PreparedStatement ps = Params.db.prepareStatement(query);
			ps.setDate(1, dateFrom.getSQLDate());
			ps.setDate(2, dateTo.getSQLDate());
			return ps.executeQuery();
		}

		/**
		 * The same from and where clause serves both the count query and the read query, so the
		 * progress total matches the rows read; the first ? is the from date and the second the to
		 * date.
		 */
		private String getSalesOrderItems() {
			return " from   ((tblSalesOrderItem left join tblSalesOrder on"
					+ "     tblSalesOrder.ID = tblSalesOrderItem.SalesOrderID) left join tblCustomer on"
					+ "     tblCustomer.ID = tblSalesOrder.CustomerID) left join tblCurrency on"
					+ "     tblCurrency.ID = tblCustomer.SalesOrderCurrencyID"
					+ " where  tblSalesOrder.DeliveryReportDate between ? and ?"
					+ " and    tblCustomer.IncludeInReports = 'T'"
					+ " and    (tblSalesOrder.Breaker is null or tblSalesOrder.Breaker = 'F')"
					+ " and    (tblSalesOrder.Anomaly is null or tblSalesOrder.Anomaly = 'F')"
					+ " and    (tblSalesOrder.StockTransfer is null or tblSalesOrder.StockTransfer = 'F')";
		}

		private String getCreditNoteItems() {
			return " from   ((tblCreditNoteItem left join tblCreditNote on"
					+ "     tblCreditNote.ID = tblCreditNoteItem.CreditNoteID) left join tblCustomer on"
					+ "     tblCustomer.ID = tblCreditNote.CustomerID) left join tblCurrency on"
					+ "     tblCurrency.ID = tblCustomer.SalesOrderCurrencyID"
					+ " where  tblCreditNote.RaisedDate between ? and ?"
					+ " and    tblCustomer.IncludeInReports = 'T'";
		}

		private String getMarketingInvoices() {
			return " from   tblMarketingInvoice left join tblCustomer on"
					+ "     tblCustomer.ID = tblMarketingInvoice.CustomerID"
					+ " where  tblMarketingInvoice.InvoiceDate between ? and ?"
					+ " and    tblCustomer.IncludeInReports = 'T'";
		}

		private String getPOSOrders() {
			return " from   tblPOSOrder left join tblCustomer on"
					+ "     tblCustomer.ID = tblPOSOrder.CustomerID"
					+ " where  tblPOSOrder.OrderPlacedDate between ? and ?"
					+ " and    tblCustomer.IncludeInReports = 'T'";
		}

		/**
		 * The rate that turns an amount in the currency into local currency on the date: the
		 * latest rate on or before it; 1 for the local currency, or when there is no rate.
		 */
		private float getExchangeRate(int currencyID, String currencyCode, java.sql.Date date) throws SQLException {
			float exchangeRate = 1.0f;

			// With no code, or the local currency code (EUR when Params.location is 1, otherwise
			// GBP), the amount is already local and no lookup is made.
			if (currencyCode == null || currencyCode.trim().equals("")
					|| currencyCode.trim().equalsIgnoreCase(Params.location == 1 ? "EUR" : "GBP")) {
				return exchangeRate;
			}

			// Sorting newest first makes the first row the latest rate on or before the date.
			PreparedStatement ps = Params.db.prepareStatement(" select ExchangeRate from tblExchangeRate"
					+ " where CurrencyID = ? and EffectiveDate <= ? order by EffectiveDate desc");
			ps.setInt(1, currencyID);
			ps.setDate(2, date);
			ResultSet resultSet = ps.executeQuery();
			// A stored rate of zero is passed over, keeping 1 so that the amount is not wiped out.
			if (resultSet.next() && resultSet.getFloat(1) != 0) {
				exchangeRate = resultSet.getFloat(1);
			}
			resultSet.close();
			ps.close();

			return exchangeRate;
		}

		private void countRecords(LightDateField dateFrom, LightDateField dateTo) throws Exception {
			// Sums count(*) over the four sources in their reading units: sales order item rows,
			// credit note item rows, marketing invoices and POS orders.
			String[] baseQueries = { getSalesOrderItems(), getCreditNoteItems(), getMarketingInvoices(), getPOSOrders() };

			numberOfRecords = 0;

			try {
				for (int i = 0; i < baseQueries.length; i++) {
					ResultSet resultSet = executeQuery(" select count(*)" + baseQueries[i], dateFrom, dateTo);
					if (resultSet.next()) {
						numberOfRecords += resultSet.getInt(1);
					}
					resultSet.getStatement().close();
				}
			} catch (SQLException ex) {
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}

			// An empty period fails here, before any month grid or file is made, and run reports
			// the message.
			if (numberOfRecords == 0) {
				throw new Exception("No matching records found");
			}
		}

		/**
		 * Counts a record read; false when the export has been cancelled.
		 */
		private boolean recordRead() throws InterruptedException {
			if (!keepRunning) {
				return false;
			}

			recordCount++;
			setProgress();
			// Sleeps for one nanosecond after each row, briefly pausing the worker between rows.
			sleep(0, 1);
			return true;
		}

		/**
		 * Adds one row per sales order item, all in the month of the order's delivery report date.
		 */
		private void readSalesOrders(LightDateField dateFrom, LightDateField dateTo) throws Exception {
			String query = " select tblSalesOrder.ID,"
					+ "        tblSalesOrder.DeliveryReportDate,"
					+ "        tblSalesOrder.DistributionCharge,"
					+ "        tblSalesOrderItem.TotalPrice,"
					+ "        tblSalesOrderItem.TotalProductDuty,"
					+ "        tblSalesOrderItem.TotalNetOfDuty,"
					+ "        tblSalesOrderItem.ProductCost,"
					+ "        tblSalesOrderItem.ShippingCost,"
					+ "        tblSalesOrderItem.RHDCost,"
					+ "        tblSalesOrderItem.RentCost,"
					+ "        tblSalesOrderItem.AdditionalCost,"
					+ "        tblCurrency.ID,"
					+ "        tblCurrency.Code"
					+ getSalesOrderItems();

			// the distribution charge is the whole order's, so it is taken once per order
			HashSet<Long> salesOrderIDs = new HashSet<Long>();

			try {
				ResultSet resultSet = executeQuery(query, dateFrom, dateTo);

				while (resultSet.next()) {
					Long salesOrderID = new Long(resultSet.getLong(1));
					java.sql.Date deliveryReportDate = resultSet.getDate(2);
					// The rate is looked up for every item row, using the customer's order
					// currency and the delivery report date.
					float exchangeRate = getExchangeRate(resultSet.getInt(12), resultSet.getString(13), deliveryReportDate);

					// HashSet.add returns true only the first time an ID is seen, so an order with
					// several items adds its charge once.
					if (salesOrderIDs.add(salesOrderID)) {
						add(DISTRIBUTION_CHARGES, deliveryReportDate, resultSet.getFloat(3));
					}

					// Price, duty and net of duty are converted at the rate; the costs and the
					// distribution charge below are added as stored, without conversion.
					add(SALES, deliveryReportDate, resultSet.getFloat(4) * exchangeRate);
					add(PRODUCT_DUTY, deliveryReportDate, resultSet.getFloat(5) * exchangeRate);
					add(SALES_NET_OF_DUTY, deliveryReportDate, resultSet.getFloat(6) * exchangeRate);
					add(PRODUCT_COST, deliveryReportDate, resultSet.getFloat(7));
					add(SHIPPING_COST, deliveryReportDate, resultSet.getFloat(8));
					add(RHD_COST, deliveryReportDate, resultSet.getFloat(9));
					add(RENT_COST, deliveryReportDate, resultSet.getFloat(10));
					add(ADDITIONAL_COST, deliveryReportDate, resultSet.getFloat(11));

					// When cancelled, the loop stops after this row's amounts have already been
					// added; createFile then returns without writing.
					if (!recordRead()) {
						break;
					}
				}

				resultSet.getStatement().close();
			} catch (SQLException ex) {
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}
		}

		/**
		 * Credits take off sales net of duty; the goods costed on them (returned or broken stock)
		 * come off the cost of sales.
		 */
		private void readCreditNotes(LightDateField dateFrom, LightDateField dateTo) throws Exception {
			String query = " select tblCreditNote.RaisedDate,"
					+ "        tblCreditNoteItem.TotalPrice,"
					+ "        tblCreditNoteItem.TotalDuty,"
					+ "        tblCreditNoteItem.ProductCost,"
					+ "        tblCreditNoteItem.ShippingCost,"
					+ "        tblCreditNoteItem.RHDCost,"
					+ "        tblCreditNoteItem.RentCost,"
					+ "        tblCreditNoteItem.AdditionalCost,"
					+ "        tblCurrency.ID,"
					+ "        tblCurrency.Code"
					+ getCreditNoteItems();

			try {
				ResultSet resultSet = executeQuery(query, dateFrom, dateTo);

				while (resultSet.next()) {
					java.sql.Date raisedDate = resultSet.getDate(1);
					float exchangeRate = getExchangeRate(resultSet.getInt(9), resultSet.getString(10), raisedDate);

					// Price less duty, converted at the rate in force on the raised date; for
					// example, 120 less 20 duty at 1.1 adds 110.
					add(CREDITS_NET_OF_DUTY, raisedDate, (resultSet.getFloat(2) - resultSet.getFloat(3)) * exchangeRate);
					// The cost lines are negated, so credited goods reduce the cost of sales in
					// their month.
					add(PRODUCT_COST, raisedDate, -resultSet.getFloat(4));
					add(SHIPPING_COST, raisedDate, -resultSet.getFloat(5));
					add(RHD_COST, raisedDate, -resultSet.getFloat(6));
					add(RENT_COST, raisedDate, -resultSet.getFloat(7));
					add(ADDITIONAL_COST, raisedDate, -resultSet.getFloat(8));

					if (!recordRead()) {
						break;
					}
				}

				resultSet.getStatement().close();
			} catch (SQLException ex) {
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}
		}

		private void readMarketingInvoices(LightDateField dateFrom, LightDateField dateTo) throws Exception {
			String query = " select tblMarketingInvoice.InvoiceDate,"
					+ "        tblMarketingInvoice.InvoiceAmount"
					+ getMarketingInvoices();

			try {
				ResultSet resultSet = executeQuery(query, dateFrom, dateTo);

				while (resultSet.next()) {
					// Invoice amounts are added as stored, with no currency lookup.
					add(MARKETING_INVOICES, resultSet.getDate(1), resultSet.getFloat(2));

					if (!recordRead()) {
						break;
					}
				}

				resultSet.getStatement().close();
			} catch (SQLException ex) {
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}
		}

		/**
		 * A POS order costs its postage and, for each kit on it, the kit's price times the
		 * quantity ordered.
		 */
		private void readPOSOrders(LightDateField dateFrom, LightDateField dateTo) throws Exception {
			String query = " select tblPOSOrder.ID,"
					+ "        tblPOSOrder.OrderPlacedDate,"
					+ "        tblPOSOrder.Postage"
					+ getPOSOrders();

			String query2 = " select tblPOSOrderItem.QuantityOrdered,"
					+ "        tblPOSKit.TotalPrice"
					+ " from   tblPOSOrderItem left join tblPOSKit on"
					+ "     tblPOSKit.ID = tblPOSOrderItem.POSKitID"
					+ " where  tblPOSOrderItem.POSOrderID = ?";

			try {
				ResultSet resultSet = executeQuery(query, dateFrom, dateTo);
				// The item query is prepared once and re-bound to each order's ID inside the loop.
				PreparedStatement ps2 = Params.db.prepareStatement(query2);

				while (resultSet.next()) {
					java.sql.Date orderPlacedDate = resultSet.getDate(2);

					add(POS_ORDERS, orderPlacedDate, resultSet.getFloat(3));

					ps2.setLong(1, resultSet.getLong(1));
					ResultSet resultSet2 = ps2.executeQuery();
					while (resultSet2.next()) {
						// For example, 3 kits at 12.50 add 37.50 on top of the order's postage.
						add(POS_ORDERS, orderPlacedDate, resultSet2.getInt(1) * resultSet2.getFloat(2));
					}
					resultSet2.close();

					// Progress is counted once per POS order, matching the count query, however
					// many kit rows the order has.
					if (!recordRead()) {
						break;
					}
				}

				ps2.close();
				resultSet.getStatement().close();
			} catch (SQLException ex) {
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}
		}

		/**
		 * Writes a line of figures read from the database, with their total, and returns its
		 * spreadsheet row number.
		 */
		private int writeLine(String label, int line) {
			// Month values go in columns B onward, and the row's total goes in the column after
			// the last month.
			row = workSheet.createRow(rowId);
			setCell(row, (short) 0, normalStyle, label);
			for (int i = 0; i < numMonths; i++) {
				setCell(row, (short) (i + 1), amountStyle, figures[line][i]);
			}
			writeTotal(amountStyle);
			rowId++;
			// The 1-based number of the row just written, which the formula lines use to refer to
			// it.
			return rowId;
		}

		/**
		 * Writes a line worked out from other lines: the formula with # standing for the column,
		 * e.g. "#4-#5" for row 4 less row 5. Returns its spreadsheet row number.
		 */
		private int writeFormulaLine(String label, String formula, XSSFCellStyle style) {
			row = workSheet.createRow(rowId);
			setCell(row, (short) 0, titleStyle, label);
			// Runs through numMonths + 1, so the Total column gets the same formula applied to the
			// other lines' totals.
			for (int i = 1; i <= numMonths + 1; i++) {
				// Column index 1 becomes "B", so with "#6-#7" column B gets B6-B7 and the next
				// column C6-C7.
				setCellFormula(row, (short) i, style, formula.replace("#", CellReference.convertNumToColString(i)));
			}
			rowId++;
			return rowId;
		}

		private void writeTotal(XSSFCellStyle style) {
			// Sums column B to the last month's column on the current row; with three months, a
			// row at sheet row 4 gets SUM(B4:D4) in column E.
			setCellFormula(row, (short) (numMonths + 1), style,
					"SUM(B" + (rowId + 1) + ":" + CellReference.convertNumToColString(numMonths) + (rowId + 1) + ")");
		}

		private void createFile() throws Exception {

			LightDateField dateFrom = getDate(dateFromParam);
			LightDateField dateTo = getDate(dateToParam);

			// Reset before counting, so progress starts at 0% for this run.
			recordCount = 0;
			countRecords(dateFrom, dateTo);
			setProgress();

			// firstMonth and numMonths must be set before any reader calls add, which indexes by
			// them.
			firstMonth = (Calendar) dateFrom.getDate().clone();
			// For example, a period from November to the following February gives (1 × 12) + 1 −
			// 10 + 1 = 4 months.
			numMonths = (dateTo.getDate().get(Calendar.YEAR) - firstMonth.get(Calendar.YEAR)) * 12
					+ dateTo.getDate().get(Calendar.MONTH) - firstMonth.get(Calendar.MONTH) + 1;
			figures = new float[POS_ORDERS + 1][numMonths];

			readSalesOrders(dateFrom, dateTo);
			readCreditNotes(dateFrom, dateTo);
			readMarketingInvoices(dateFrom, dateTo);
			readPOSOrders(dateFrom, dateTo);

			// A cancelled export leaves no file, and run then closes the dialog.
			if (!keepRunning) {
				return;
			}

			exportFile = Params.getReportFile(reportTitle);

			workBook = new XSSFWorkbook();
			workSheet = workBook.createSheet("Profit & Loss");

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

			setCellStyles("#,##0.00");

			row = workSheet.createRow(rowId);
			// The title spans columns A to G; the empty styled cells written below carry the
			// border across the merged area.
			workSheet.addMergedRegion(new CellRangeAddress(rowId, rowId, 0, 6));
			setCell(row, (short) 0, titleStyle, reportTitle + " From " + dateFrom.getText() + " To " + dateTo.getText());
			for (short i = 1; i <= 6; i++) {
				setCell(row, i, titleStyle, "");
			}
			rowId++;
			// The second increment leaves a blank row between the title and the month headings.
			rowId++;

			row = workSheet.createRow(rowId);
			setCell(row, (short) 0, titleCenterStyle, "");
			// Steps a copy month by month, so firstMonth is left unchanged; adding a month rolls
			// December over to January of the next year.
			Calendar month = (Calendar) firstMonth.clone();
			for (int i = 1; i <= numMonths; i++) {
				setCell(row, (short) i, titleCenterStyle, monthNames[month.get(Calendar.MONTH)] + " " + month.get(Calendar.YEAR));
				month.add(Calendar.MONTH, 1);
			}
			setCell(row, (short) (numMonths + 1), titleCenterStyle, "Total");
			rowId++;

			// With the title at row 1 and the headings at row 3, these lines fall at rows 4 to 7,
			// so net revenue becomes row 8 with "#6-#7".
			writeLine("Sales", SALES);
			writeLine("Product duty", PRODUCT_DUTY);
			int salesNetOfDuty = writeLine("Sales net of duty", SALES_NET_OF_DUTY);
			int creditsNetOfDuty = writeLine("Credit notes net of duty", CREDITS_NET_OF_DUTY);
			int netRevenue = writeFormulaLine("Net revenue", "#" + salesNetOfDuty + "-#" + creditsNetOfDuty, boldAmountStyle);
			// Each extra increment leaves a blank spreadsheet row between sections, which the
			// returned row numbers already account for.
			rowId++;

			int firstCost = writeLine("Product cost", PRODUCT_COST);
			writeLine("Shipping cost", SHIPPING_COST);
			writeLine("RH&D cost", RHD_COST);
			writeLine("Rent cost", RENT_COST);
			int lastCost = writeLine("Additional cost", ADDITIONAL_COST);
			// Adds the five cost rows in each column, from product cost (row 10) to additional
			// cost (row 14).
			int costOfSales = writeFormulaLine("Cost of sales", "SUM(#" + firstCost + ":#" + lastCost + ")", boldAmountStyle);
			rowId++;

			int grossProfit = writeFormulaLine("Gross profit", "#" + netRevenue + "-#" + costOfSales, boldAmountStyle);
			// A month with zero net revenue shows 0% instead of a division error.
			writeFormulaLine("Gross margin", "IF(#" + netRevenue + "=0,0,#" + grossProfit + "/#" + netRevenue + ")", percentStyle);
			rowId++;

			int firstOverhead = writeLine("Distribution charges", DISTRIBUTION_CHARGES);
			writeLine("Marketing & support", MARKETING_INVOICES);
			int lastOverhead = writeLine("POS orders", POS_ORDERS);
			// Gross profit less the three overhead rows, distribution charges to POS orders.
			int netProfit = writeFormulaLine("Net profit", "#" + grossProfit + "-SUM(#" + firstOverhead + ":#" + lastOverhead + ")",
					boldAmountStyle);
			writeFormulaLine("Net margin", "IF(#" + netRevenue + "=0,0,#" + netProfit + "/#" + netRevenue + ")", percentStyle);

			// Widths are in 1/256 of a character, so the label column fits about 24 characters and
			// each amount column about 12.
			workSheet.setColumnWidth(0, 24 * 256);
			for (int i = 1; i <= numMonths + 1; i++) {
				workSheet.setColumnWidth(i, 12 * 256);
			}

			Calendar cal = Params.getCurrentDate();
			int currentYear = cal.get(Calendar.YEAR);
			workSheet.getFooter().setLeft("Copyright Example Drinks Co " + currentYear);

			workSheet.setDisplayGridlines(false);

			// A fit height of 0 lets the sheet run to as many pages as it needs, while its width
			// fits one page.
			workSheet.setFitToPage(true);
			workSheet.getPrintSetup().setFitWidth((short) 1);
			workSheet.getPrintSetup().setFitHeight((short) 0);
			workSheet.getPrintSetup().setLandscape(true);
			workSheet.getPrintSetup().setPaperSize(XSSFPrintSetup.A4_PAPERSIZE);

			// The stream is closed only after a successful write; a failure is reported by run.
			FileOutputStream fileOut = new FileOutputStream(exportFile.getPath());
			workBook.write(fileOut);
			fileOut.close();

			// The file is opened only if the export was not cancelled while the workbook was being
			// written.
			if (keepRunning)
				exportComplete();
		}
	}

}
