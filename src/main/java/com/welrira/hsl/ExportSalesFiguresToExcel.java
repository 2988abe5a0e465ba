/*
 * Produces a monthly spreadsheet of sales against credits for a chosen date range, started from a
 * dialog with from and to date pickers and a free-of-charge option. Start checks the dates with
 * checkMand, then runs a WriteFileThread. The thread counts the matching sales order items and
 * credit note items for progress, prepares one MonthFigures per calendar month of the range, adds
 * each item into the month of its date, and writes one row per month. A totals row follows, and
 * the net columns are spreadsheet formulas. Cancel, or closing the dialog, clears the thread's
 * running flag; a cancelled run writes no file.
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
import java.util.TreeMap;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.border.EmptyBorder;

import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.util.CellRangeAddress;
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
 * Sales figures for each month of a period: the sales orders and credit notes of the customers
 * included in reports, in cases and in value, and what remains once the credits are taken off.
 * Sales orders count in the month of their delivery report date and leave out breaker, anomaly and
 * stock transfer orders, as the sales data extract does; credit notes count in the month they were
 * raised. Only credits for breakages and stock returns take cases off; a non-stock movement credit
 * only takes off value. Values in a customer's own currency are turned into local currency at the
 * rate in force on the order's or credit note's date.
 */
public class ExportSalesFiguresToExcel {

	/**
	 * Indexed by Calendar.MONTH values to label each month row, for example "Mar" followed by the
	 * year.
	 */
	private static final String[] monthNames = { "Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct",
			"Nov", "Dec" };

	private String reportTitle = "Sales Figures Report";
	/**
	 * Set by countRecords and, together with recordCount (bumped once per item read), shown by
	 * setProgress.
	 */
	private int numberOfRecords = 0;
	private int recordCount = 0;
	private EscapeDialog dialog;
	private JProgressBar progressBar;
	private JLabel progressLabel;
	/**
	 * Starts ticked; when unticked, getSalesOrderItems adds a filter that both the count and the
	 * figures query share.
	 */
	private JCheckBox includeFreeOfChargeOrders = new JCheckBox(" Include free of charge orders", true);
	/**
	 * Both pickers start with no date, so checkMand makes the user enter both.
	 */
	private JDatePicker dateFromParam, dateToParam;
	private JButton start = new JButton("Start");
	private JButton cancel = new JButton("Cancel");
	private File exportFile = null;

	private WriteFileThread writeFileThread = null;

	public ExportSalesFiguresToExcel() {
		createDialog();
	}

	private void createDialog() {

		dialog = new EscapeDialog(Params.frame, reportTitle, true);

		// Both events cancel, so a running export stops whether the user closes the window or the
		// thread disposes it.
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

		// checkMand runs before the thread exists; when a check fails, the buttons stay as they
		// were and the message is shown.
		start.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent ae) {
				try {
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

		cancel.setEnabled(false);
		cancel.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent ae) {
				// Only clears the flag: the reading loops stop after the current item, and
				// createFile then returns before any workbook is built.
				writeFileThread.cancel();
			}
		});

		JPanel includeFreeOfChargeOrdersPanel = new JPanel();
		includeFreeOfChargeOrdersPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 5));
		includeFreeOfChargeOrdersPanel.add(includeFreeOfChargeOrders);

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
		Box includeFreeOfChargeOrdersBox = Box.createHorizontalBox();
		Box paramBox = Box.createHorizontalBox();
		Box progressBox = Box.createHorizontalBox();
		Box labelBox = Box.createHorizontalBox();

		includeFreeOfChargeOrdersBox.add(includeFreeOfChargeOrdersPanel);
		paramBox.add(paramPanel);
		progressBox.add(progressPanel);
		labelBox.add(labelPanel);

		detailBox.add(Box.createVerticalStrut(10));
		detailBox.add(includeFreeOfChargeOrdersBox);
		detailBox.add(Box.createVerticalStrut(5));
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
		controlPanel.setBorder(new EmptyBorder(40, 0, 40, 5));

		dialog.getContentPane().add(detailBox, BorderLayout.CENTER);
		dialog.getContentPane().add(controlPanel, BorderLayout.EAST);

		dialog.pack();

		// Centres the dialog using a clamped size for the position only; the dialog's own size is
		// left unchanged.
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension dialogSize = dialog.getSize();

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
		JDatePicker datePicker = new JDatePicker() {
			@Override
			public void commitEdit() {
				// Any failure while setting a default is ignored, so the commit still goes ahead.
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
				// Runs after the defaults are filled in, so the commit sees a complete date.
				super.commitEdit();
			}
		};
		datePicker.setPreferredSize(new Dimension(110, 20));
		datePicker.setEditable(true);
		datePicker.setSelectedDate(null);
		return datePicker;
	}

	/**
	 * The picker's date as a whole day, so that it compares and binds as that day.
	 */
	private LightDateField getDate(JDatePicker datePicker) {
		LightDateField date = new LightDateField();
		date.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
		date.setDate(datePicker.getSelectedDate());
		// Clearing the time fields means a date compares only by its day.
		date.getDate().set(Calendar.HOUR_OF_DAY, 0);
		date.getDate().set(Calendar.MINUTE, 0);
		date.getDate().set(Calendar.SECOND, 0);
		date.getDate().set(Calendar.MILLISECOND, 0);
		return date;
	}

	/**
	 * Checks run in order (from date, to date, then their order) and move the focus to the picker
	 * at fault. Equal dates pass, because before is strict, giving a one-day range.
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

	/**
	 * Example: 40 sales items plus 10 credit items gives 50 records; after 20 have been read, the
	 * bar shows 40%. countRecords throws before numberOfRecords could be 0.
	 */
	private void setProgress() {
		Double progressPct = new Double(Math.round((double) this.recordCount / this.numberOfRecords * 100));
		int progress = progressPct.intValue();
		progressBar.setValue(progress);
		progressBar.setString(progress + "%");
		NumberFormat numberFormat = NumberFormat.getInstance();
		progressLabel.setText("    " + numberFormat.format(this.recordCount) + " records exported [out of "
				+ numberFormat.format(this.numberOfRecords) + "]");
	}

	/**
	 * Opens the file with the desktop's default application; any failure is only reported.
	 */
	private void exportComplete() {
		try {
			Desktop.open(exportFile);
		} catch (Exception ex) {
			JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Queues the message box on the event dispatch thread, so the worker thread can report errors
	 * without touching Swing directly.
	 */
	public void threadException(final String exceptionMessage, final String exceptionTitle) {
		EventQueue.invokeLater(new Runnable() {
			@Override
			public void run() {
				JOptionPane.showMessageDialog(Params.frame, exceptionMessage, exceptionTitle, JOptionPane.ERROR_MESSAGE);
			}
		});
	}

	/**
	 * The figures of one month.
	 */
	class MonthFigures {
		/**
		 * Label written in the Month column.
		 */
		String month;
		/**
		 * Each item row carries its parent order's ID, so a set counts distinct orders; for
		 * example, an order with three items adds one ID. The same holds for creditNoteIDs.
		 */
		HashSet<Long> salesOrderIDs = new HashSet<Long>();
		/**
		 * The money totals below are already converted into local currency by getExchangeRate.
		 */
		float casesSold = 0;
		float salesPrice = 0;
		float salesDuty = 0;
		float salesNetOfDuty = 0;
		HashSet<Long> creditNoteIDs = new HashSet<Long>();
		float casesCredited = 0;
		float creditPrice = 0;
		float creditDuty = 0;

		MonthFigures(String month) {
			this.month = month;
		}
	}

	class WriteFileThread extends Thread {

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
		private XSSFCellStyle numberStyle = null;
		private XSSFCellStyle amountStyle = null;
		private XSSFCellStyle boldAmountStyle = null;

		/**
		 * Zero-based index of the next sheet row to write.
		 */
		private int rowId = 0;

		/**
		 * One entry per month of the period, keyed by year * 12 + month so that they stay in
		 * order.
		 */
		private TreeMap<Integer, MonthFigures> months = new TreeMap<Integer, MonthFigures>();

		/**
		 * Counting happens inside createFile, so nothing runs before it. The dialog is disposed
		 * after a cancelled run too, because createFile returns normally then.
		 */
		@Override
		public void run() {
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

		/**
		 * POI takes the formula text without a leading "=".
		 */
		private XSSFCell setCellFormula(XSSFRow row, short column, XSSFCellStyle style, String formula) {
			XSSFCell cell = row.createCell(column);
			cell.setCellFormula(formula);
			cell.setCellStyle(style);
			return cell;
		}

		/**
		 * Every style starts with thin borders on all four sides and top vertical alignment;
		 * setCellStyles adds wrapping, alignment or a number format on top.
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
		 * Must run after the fonts are created, because createStyle reads them.
		 */
		private void setCellStyles(String amountFormat) {
			XSSFDataFormat amntFormat = workBook.createDataFormat();

			titleStyle = createStyle(titleFont);
			titleStyle.setWrapText(true);

			titleCenterStyle = createStyle(titleFont);
			titleCenterStyle.setWrapText(true);
			titleCenterStyle.setAlignment(CellStyle.ALIGN_CENTER);

			normalStyle = createStyle(normalFont);

			numberStyle = createStyle(normalFont);
			numberStyle.setDataFormat(amntFormat.getFormat("#,##0"));

			amountStyle = createStyle(normalFont);
			amountStyle.setDataFormat(amntFormat.getFormat(amountFormat));

			boldAmountStyle = createStyle(boldFont);
			boldAmountStyle.setDataFormat(amntFormat.getFormat(amountFormat));
		}

		/**
		 * Uses the same year*12 + month key as createFile. Item dates fall inside the months
		 * prepared there, because the queries are bound to the same from and to dates.
		 */
		private MonthFigures getMonth(java.sql.Date date) {
			Calendar cal = Calendar.getInstance();
			cal.setTime(date);
			return months.get(new Integer(cal.get(Calendar.YEAR) * 12 + cal.get(Calendar.MONTH)));
		}

		/**
		 * The sales order items of the period, for the count and for the figures.
		 */
		private String getSalesOrderItems() {
			// The joins are left joins, but the where tests on tblSalesOrder and tblCustomer fail
			// on nulls, so items whose order or customer is missing drop out. A flag that is null
			// counts the same as 'F'.
			String baseQuery = " from   (((tblSalesOrderItem left join tblSalesOrder on"
					+ "     tblSalesOrder.ID = tblSalesOrderItem.SalesOrderID) left join tblCustomer on"
					+ "     tblCustomer.ID = tblSalesOrder.CustomerID) left join tblCurrency on"
					+ "     tblCurrency.ID = tblCustomer.SalesOrderCurrencyID) left join tblProduct on"
					+ "     tblProduct.ID = tblSalesOrderItem.ProductID"
					+ " where  tblSalesOrder.DeliveryReportDate between ? and ?"
					+ " and    tblCustomer.IncludeInReports = 'T'"
					+ " and    (tblSalesOrder.Breaker is null or tblSalesOrder.Breaker = 'F')"
					+ " and    (tblSalesOrder.Anomaly is null or tblSalesOrder.Anomaly = 'F')"
					+ " and    (tblSalesOrder.StockTransfer is null or tblSalesOrder.StockTransfer = 'F')";

			if (!includeFreeOfChargeOrders.isSelected()) {
				baseQuery += " and    (tblSalesOrder.FreeOfCharge is null or tblSalesOrder.FreeOfCharge = 'F')";
			}

			return baseQuery;
		}

		/**
		 * The credit note items of the period, for the count and for the figures.
		 */
		private String getCreditNoteItems() {
			// Items with no credit reason or no product still count; their category and bottles
			// per case then read as 0 through getInt.
			return " from   ((((tblCreditNoteItem left join tblCreditNote on"
					+ "     tblCreditNote.ID = tblCreditNoteItem.CreditNoteID) left join tblCustomer on"
					+ "     tblCustomer.ID = tblCreditNote.CustomerID) left join tblCurrency on"
					+ "     tblCurrency.ID = tblCustomer.SalesOrderCurrencyID) left join tblCreditReason on"
					+ "     tblCreditReason.ID = tblCreditNoteItem.CreditReasonID) left join tblProduct on"
					+ "     tblProduct.ID = tblCreditNoteItem.ProductID"
					+ " where  tblCreditNote.RaisedDate between ? and ?"
					+ " and    tblCustomer.IncludeInReports = 'T'";
		}

		/**
		 * Binds the from and to dates as parameters 1 and 2, so every query passed here must use
		 * exactly those two parameters. Callers close the statement through
		 * resultSet.getStatement().
		 */
		private ResultSet executeQuery(String query, LightDateField dateFrom, LightDateField dateTo) throws SQLException {
			PreparedStatement ps = Params.db.prepareStatement(query);
			ps.setDate(1, dateFrom.getSQLDate());
			ps.setDate(2, dateTo.getSQLDate());
			return ps.executeQuery();
		}

		/**
		 * The rate that turns an amount in the currency into local currency on the date: the
		 * latest rate on or before it; 1 for the local currency, or when there is no rate.
		 */
		private float getExchangeRate(int currencyID, String currencyCode, java.sql.Date date) throws SQLException {
			float exchangeRate = 1.0f;

			// The local currency code depends on Params.location: 1 gives EUR, anything else GBP.
			// The code is trimmed and matched without regard to case.
			if (currencyCode == null || currencyCode.trim().equals("")
					|| currencyCode.trim().equalsIgnoreCase(Params.location == 1 ? "EUR" : "GBP")) {
				return exchangeRate;
			}

			// Only the first row, the most recent on or before the date, is read. For example,
			// with rates of 1.10 from day 1 and 1.15 from day 20, an item dated day 15 gets 1.10,
			// so 100 becomes 110.
			PreparedStatement ps = Params.db.prepareStatement(" select ExchangeRate from tblExchangeRate"
					+ " where CurrencyID = ? and EffectiveDate <= ? order by EffectiveDate desc");
			ps.setInt(1, currencyID);
			ps.setDate(2, date);
			ResultSet resultSet = ps.executeQuery();
			// A stored zero is treated as no rate, so amounts are never zeroed by it.
			if (resultSet.next() && resultSet.getFloat(1) != 0) {
				exchangeRate = resultSet.getFloat(1);
			}
			resultSet.close();
			ps.close();

			return exchangeRate;
		}

		/**
		 * Counts both item kinds with the same from and where clauses the readers use, so
		 * recordCount ends at numberOfRecords when the run is not cancelled.
		 */
		private void countRecords(LightDateField dateFrom, LightDateField dateTo) throws Exception {
			numberOfRecords = 0;

			try {
				ResultSet resultSet = executeQuery(" select count(*)" + getSalesOrderItems(), dateFrom, dateTo);
				if (resultSet.next()) {
					numberOfRecords += resultSet.getInt(1);
				}
				resultSet.getStatement().close();

				resultSet = executeQuery(" select count(*)" + getCreditNoteItems(), dateFrom, dateTo);
				if (resultSet.next()) {
					numberOfRecords += resultSet.getInt(1);
				}
				resultSet.getStatement().close();
			} catch (SQLException ex) {
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}

			// Stops the run before months are prepared or any workbook is made, and keeps
			// setProgress from dividing by zero.
			if (numberOfRecords == 0) {
				throw new Exception("No matching records found");
			}
		}

		private void readSalesOrders(LightDateField dateFrom, LightDateField dateTo) throws Exception {
			String query = " select tblSalesOrder.ID,"
					+ "        tblSalesOrder.DeliveryReportDate,"
					+ "        tblProduct.BottlesPerCase,"
					+ "        tblSalesOrderItem.NetTotalBottlesOrdered,"
					+ "        tblSalesOrderItem.TotalPrice,"
					+ "        tblSalesOrderItem.TotalProductDuty,"
					+ "        tblSalesOrderItem.TotalNetOfDuty,"
					+ "        tblCurrency.ID,"
					+ "        tblCurrency.Code"
					+ getSalesOrderItems();

			try {
				ResultSet resultSet = executeQuery(query, dateFrom, dateTo);

				while (resultSet.next()) {
					long salesOrderID = resultSet.getLong(1);
					MonthFigures figures = getMonth(resultSet.getDate(2));
					int bottlesPerCase = resultSet.getInt(3);
					int netTotalBottlesOrdered = resultSet.getInt(4);
					// The rate is looked up for the order's delivery report date, the same date
					// that picks its month.
					float exchangeRate = getExchangeRate(resultSet.getInt(8), resultSet.getString(9), resultSet.getDate(2));

					figures.salesOrderIDs.add(new Long(salesOrderID));
					// Without a positive bottles per case (for example, a missing product), no
					// cases are added, but the money still is. For example, 18 bottles at 6 per
					// case adds 3 cases.
					if (bottlesPerCase > 0) {
						figures.casesSold += (float) netTotalBottlesOrdered / bottlesPerCase;
					}
					figures.salesPrice += resultSet.getFloat(5) * exchangeRate;
					figures.salesDuty += resultSet.getFloat(6) * exchangeRate;
					figures.salesNetOfDuty += resultSet.getFloat(7) * exchangeRate;

					// Checked after the item has been added, so the figures include it, but the
					// progress does not count it.
					if (!keepRunning) {
						break;
					}

					recordCount++;
					setProgress();
					sleep(0, 1);
				}

				resultSet.getStatement().close();
			} catch (SQLException ex) {
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}
		}

		private void readCreditNotes(LightDateField dateFrom, LightDateField dateTo) throws Exception {
			String query = " select tblCreditNote.ID,"
					+ "        tblCreditNote.RaisedDate,"
					+ "        tblProduct.BottlesPerCase,"
					+ "        tblCreditNoteItem.CasesCredited,"
					+ "        tblCreditNoteItem.BottlesCredited,"
					+ "        tblCreditNoteItem.TotalPrice,"
					+ "        tblCreditNoteItem.TotalDuty,"
					+ "        tblCreditReason.CreditReasonCategoryID,"
					+ "        tblCurrency.ID,"
					+ "        tblCurrency.Code"
					+ getCreditNoteItems();

			try {
				ResultSet resultSet = executeQuery(query, dateFrom, dateTo);

				while (resultSet.next()) {
					long creditNoteID = resultSet.getLong(1);
					MonthFigures figures = getMonth(resultSet.getDate(2));
					int bottlesPerCase = resultSet.getInt(3);
					int casesCredited = resultSet.getInt(4);
					int bottlesCredited = resultSet.getInt(5);
					int creditReasonCategoryID = resultSet.getInt(8);
					// The rate is looked up for the credit note's raised date, the same date that
					// picks its month.
					float exchangeRate = getExchangeRate(resultSet.getInt(9), resultSet.getString(10), resultSet.getDate(2));

					figures.creditNoteIDs.add(new Long(creditNoteID));
					// Whole cases plus loose bottles; for example, 2 cases and 3 bottles at 6 per
					// case is 2.5 cases. Non-stock movement credits and items without a positive
					// bottles per case add money only.
					if (creditReasonCategoryID != CreditNote.creditReasonCategory_NON_STOCK_MOVEMENT && bottlesPerCase > 0) {
						figures.casesCredited += casesCredited + (float) bottlesCredited / bottlesPerCase;
					}
					figures.creditPrice += resultSet.getFloat(6) * exchangeRate;
					figures.creditDuty += resultSet.getFloat(7) * exchangeRate;

					// Checked after the item has been added, so the figures include it, but the
					// progress does not count it.
					if (!keepRunning) {
						break;
					}

					recordCount++;
					setProgress();
					sleep(0, 1);
				}

				resultSet.getStatement().close();
			} catch (SQLException ex) {
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}
		}

		private void createFile() throws Exception {

			LightDateField dateFrom = getDate(dateFromParam);
			LightDateField dateTo = getDate(dateToParam);

			// Reset before counting and shown at 0%. The month map must be filled before the
			// readers run, because getMonth only looks entries up.
			recordCount = 0;
			countRecords(dateFrom, dateTo);
			setProgress();

			// every month of the period gets a row, with or without figures
			Calendar month = (Calendar) dateFrom.getDate().clone();
			// Starting on day 1 keeps the last month. For example, from the 20th of January to the
			// 5th of March gives January 1, February 1 and March 1, which is three months;
			// starting on the 20th would stop after February.
			month.set(Calendar.DAY_OF_MONTH, 1);
			while (!month.after(dateTo.getDate())) {
				months.put(new Integer(month.get(Calendar.YEAR) * 12 + month.get(Calendar.MONTH)),
						new MonthFigures(monthNames[month.get(Calendar.MONTH)] + " " + month.get(Calendar.YEAR)));
				month.add(Calendar.MONTH, 1);
			}

			readSalesOrders(dateFrom, dateTo);
			readCreditNotes(dateFrom, dateTo);

			// A cancel during reading ends the run here, so no file is created or opened.
			if (!keepRunning) {
				return;
			}

			exportFile = Params.getReportFile(reportTitle);

			workBook = new XSSFWorkbook();
			workSheet = workBook.createSheet("Sales Figures");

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

			// The title is merged across the first seven columns, with blank styled cells after it
			// so the border runs the full width.
			row = workSheet.createRow(rowId);
			workSheet.addMergedRegion(new CellRangeAddress(rowId, rowId, 0, 6));
			setCell(row, (short) 0, titleStyle, reportTitle + " From " + dateFrom.getText() + " To " + dateTo.getText());
			for (short i = 1; i <= 6; i++) {
				setCell(row, i, titleStyle, "");
			}
			rowId++;
			// The second increment leaves row 1 empty, so the headers go on row 2.
			rowId++;

			row = workSheet.createRow(rowId);
			setCell(row, (short) 0, titleCenterStyle, "Month");
			setCell(row, (short) 1, titleCenterStyle, "Sales Orders");
			setCell(row, (short) 2, titleCenterStyle, "Cases Sold");
			setCell(row, (short) 3, titleCenterStyle, "Sales");
			setCell(row, (short) 4, titleCenterStyle, "Product Duty");
			setCell(row, (short) 5, titleCenterStyle, "Sales Net Of Duty");
			setCell(row, (short) 6, titleCenterStyle, "Credit Notes");
			setCell(row, (short) 7, titleCenterStyle, "Cases Credited");
			setCell(row, (short) 8, titleCenterStyle, "Credits");
			setCell(row, (short) 9, titleCenterStyle, "Credit Duty");
			setCell(row, (short) 10, titleCenterStyle, "Credits Net Of Duty");
			setCell(row, (short) 11, titleCenterStyle, "Net Cases");
			setCell(row, (short) 12, titleCenterStyle, "Net Sales Net Of Duty");
			rowId++;

			// spreadsheet rows are numbered from 1, rowId from 0
			int firstRow = rowId + 1;

			for (MonthFigures figures : months.values()) {
				// One-based number of this row, used in its formulas.
				int r = rowId + 1;
				row = workSheet.createRow(rowId);
				setCell(row, (short) 0, normalStyle, figures.month);
				setCell(row, (short) 1, numberStyle, figures.salesOrderIDs.size());
				setCell(row, (short) 2, amountStyle, figures.casesSold);
				setCell(row, (short) 3, amountStyle, figures.salesPrice);
				setCell(row, (short) 4, amountStyle, figures.salesDuty);
				setCell(row, (short) 5, amountStyle, figures.salesNetOfDuty);
				setCell(row, (short) 6, numberStyle, figures.creditNoteIDs.size());
				setCell(row, (short) 7, amountStyle, figures.casesCredited);
				setCell(row, (short) 8, amountStyle, figures.creditPrice);
				setCell(row, (short) 9, amountStyle, figures.creditDuty);
				// K is credits minus credit duty, L is cases sold minus cases credited, and M is
				// sales net of duty minus K. For example, 1000 net sales and 120 credits with 20
				// duty give K = 100 and M = 900.
				setCellFormula(row, (short) 10, amountStyle, "I" + r + "-J" + r);
				setCellFormula(row, (short) 11, amountStyle, "C" + r + "-H" + r);
				setCellFormula(row, (short) 12, amountStyle, "F" + r + "-K" + r);
				rowId++;
			}

			// After the loop, rowId is the zero-based index of the totals row, which is also the
			// one-based number of the last month row. For example, with three months, rows 3 to 5
			// are filled, lastRow is 6 and the sums read rows 4 to 6.
			int lastRow = rowId;

			row = workSheet.createRow(rowId);
			setCell(row, (short) 0, titleStyle, "Total");
			// The letter at index i names column i, so index 1 is B. The count columns 1 and 6 get
			// the whole-number style.
			String columns = "ABCDEFGHIJKLM";
			for (short i = 1; i <= 12; i++) {
				String column = columns.substring(i, i + 1);
				setCellFormula(row, i, (i == 1 || i == 6) ? numberStyle : boldAmountStyle,
						"SUM(" + column + firstRow + ":" + column + lastRow + ")");
			}

			// Widths are in 1/256ths of a character.
			workSheet.setColumnWidth(0, 12 * 256);
			for (int i = 1; i <= 12; i++) {
				workSheet.setColumnWidth(i, 13 * 256);
			}

			Calendar cal = Params.getCurrentDate();
			int currentYear = cal.get(Calendar.YEAR);
			workSheet.getFooter().setLeft("Copyright Example Drinks Co " + currentYear);

			workSheet.setDisplayGridlines(false);

			// Prints landscape on A4 with no gridlines.
			workSheet.getPrintSetup().setLandscape(true);
			workSheet.getPrintSetup().setPaperSize(XSSFPrintSetup.A4_PAPERSIZE);

			// The file is opened only if no cancel arrived while it was being built.
			FileOutputStream fileOut = new FileOutputStream(exportFile.getPath());
			workBook.write(fileOut);
			fileOut.close();

			if (keepRunning)
				exportComplete();
		}
	}

}
