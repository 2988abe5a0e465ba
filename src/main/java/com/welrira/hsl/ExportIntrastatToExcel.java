/*
 * Asks for a date range in a modal dialog, then builds the Intrastat workbook on a
 * WriteFileThread. The thread first counts the matching purchase and sales order items to size the
 * progress bar. It reads those rows into two sorted maps of IntrastatLine, one for arrivals and
 * one for dispatches, each keyed by month, commodity code and countries. It writes the maps as two
 * sheets with totals into an XSSF workbook at the file Params.getReportFile gives, opens that file
 * on the desktop and disposes the dialog. Cancel or closing the dialog clears the thread's
 * keepRunning flag, which stops the reading and skips the file. numberOfRecords, recordCount and
 * exportFile live on the outer class and are shared by the thread and the progress methods.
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
import java.util.TreeMap;

import javax.swing.Box;
import javax.swing.JButton;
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
 * Intrastat: the figures for the trade statistics declarations, month by month, of the goods that
 * came in from (arrivals) and went out to (dispatches) other countries, by commodity code, partner
 * country and country of origin: their value, net mass, litres and litres of pure alcohol.
 * Arrivals are the purchase order items delivered to the warehouse in the month, valued at their
 * cost converted at the purchase order's supplier exchange rate, from the supplier's country.
 * Dispatches are the sales order items with a delivery report date in the month, valued net of
 * duty in local currency, to the customer's country; anomaly and stock transfer orders and the
 * customers left out of reports are not counted. The mass is the bottle weight (Kg) and the litres
 * the volume of liquid times the bottles. Trade with a partner in the home country, or with no
 * country, is not declared and is left out.
 */
public class ExportIntrastatToExcel {

	/**
	 * Indexed by Calendar.MONTH, which runs from 0 for January to 11 for December.
	 */
	private static final String[] monthNames = { "Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct",
			"Nov", "Dec" };

	/**
	 * The names the home country is written under, for each location (Params.location: 0 UK, 1
	 * Ireland).
	 */
	private static final String[][] homeCountries = {
			{ "UK", "U.K.", "United Kingdom", "GB", "Great Britain", "England", "Scotland", "Wales", "Northern Ireland" },
			{ "Ireland", "Eire", "IE", "IRL", "Republic of Ireland", "ROI" } };

	/**
	 * Serves as the dialog title, the start of each sheet's heading, and the name passed to
	 * Params.getReportFile.
	 */
	private String reportTitle = "Intrastat Report";
	/**
	 * countRecords sets the total and the reading loops raise the count; setProgress turns their
	 * ratio into the bar's percentage.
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
	 * Chosen only after all rows are read; exportComplete opens it.
	 */
	private File exportFile = null;

	/**
	 * Null until Start passes checkMand; each Start makes a fresh thread.
	 */
	private WriteFileThread writeFileThread = null;

	/**
	 * The constructor returns only once the modal dialog closes, because createDialog ends with
	 * setVisible(true).
	 */
	public ExportIntrastatToExcel() {
		createDialog();
	}

	private void createDialog() {

		dialog = new EscapeDialog(Params.frame, reportTitle, true);

		// A title-bar close fires windowClosing, while the dispose at the end of a run fires only
		// windowClosed; cancelling in both stops a running thread either way.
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

		// checkMand throws before the buttons change, so an invalid range only shows its message.
		// The catch also restores the buttons if starting the thread fails.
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

		// Cancel starts disabled because its handler dereferences writeFileThread, which is null
		// until Start succeeds.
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
		// Two rows with a computed column count give one column, so Start and Cancel stack at the
		// same size.
		controlPanel.setLayout(new GridLayout(2, 0, 0, 10));
		controlPanel.add(start);
		controlPanel.add(cancel);
		controlPanel.setBorder(new EmptyBorder(15, 0, 35, 5));

		dialog.getContentPane().add(detailBox, BorderLayout.CENTER);
		dialog.getContentPane().add(controlPanel, BorderLayout.EAST);

		dialog.pack();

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
				// A typed day alone, such as "15", gets the current month and year filled in
				// before the picker parses it. Failures to set a field are ignored, so the commit
				// still goes ahead.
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
		// Starting empty makes checkMand insist that the user choose both dates.
		datePicker.setSelectedDate(null);
		return datePicker;
	}

	/**
	 * The picker's date as a whole day, so that it compares and binds as that day.
	 */
	private LightDateField getDate(JDatePicker datePicker) {
		// Clearing the time means two picks of the same day compare equal, and before() is true
		// only for an earlier day. The field's text also becomes the period shown in each sheet
		// title.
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
	 * Each failure focuses the offending picker and throws a message that the Start handler shows.
	 * A range of one day, with from equal to to, is accepted.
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
		// countRecords has already ensured numberOfRecords is above zero; 250 of 1000 rows gives
		// 25.0, shown as "25%".
		Double progressPct = new Double(Math.round((double) this.recordCount / this.numberOfRecords * 100));
		int progress = progressPct.intValue();
		progressBar.setValue(progress);
		progressBar.setString(progress + "%");
		NumberFormat numberFormat = NumberFormat.getInstance();
		progressLabel.setText("    " + numberFormat.format(this.recordCount) + " records exported [out of "
				+ numberFormat.format(this.numberOfRecords) + "]");
	}

	/**
	 * Runs on the worker thread after the file is closed; if the desktop cannot open the file, the
	 * error is shown and the file stays on disk.
	 */
	private void exportComplete() {
		try {
			Desktop.open(exportFile);
		} catch (Exception ex) {
			JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * The error box is queued on the event thread, because the caller is the worker thread.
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
	 * The goods of one commodity code traded with one country in one month.
	 */
	class IntrastatLine {
		/**
		 * Text for the month column: the month's short name followed by the four-digit year.
		 */
		String month;
		String commodityCode;
		String country;
		String countryOfOrigin;
		/**
		 * Running totals, summed over every order item that maps to this line's key.
		 */
		float value = 0;
		float netMass = 0;
		float litres = 0;
		float litresOfPureAlcohol = 0;
	}

	class WriteFileThread extends Thread {

		/**
		 * Cleared by cancel from the event thread and read by the reading loops and createFile.
		 */
		private boolean keepRunning = true;

		/**
		 * The workbook, current sheet, row, fonts and styles are set up in createFile and
		 * setCellStyles before writeSheet uses them.
		 */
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

		/**
		 * Sorted maps, so each sheet lists its lines in key order without any separate sort.
		 */
		private TreeMap<String, IntrastatLine> arrivals = new TreeMap<String, IntrastatLine>();
		private TreeMap<String, IntrastatLine> dispatches = new TreeMap<String, IntrastatLine>();

		/**
		 * The dialog is disposed on success and also after a cancel, since createFile then just
		 * returns. On an error the dialog stays open with Start re-enabled so the user can try
		 * again.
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
		 * The formula is given without a leading "=", for example SUM(E4:E8).
		 */
		private XSSFCell setCellFormula(XSSFRow row, short column, XSSFCellStyle style, String formula) {
			XSSFCell cell = row.createCell(column);
			cell.setCellFormula(formula);
			cell.setCellStyle(style);
			return cell;
		}

		/**
		 * Each call makes a new workbook style with a thin border on all four sides and top
		 * alignment; callers add wrapping, centring or a number format on top.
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
		 * Needs the workbook and fonts to exist first. With "#,##0.00" the amount 1234.5 shows as
		 * 1,234.50.
		 */
		private void setCellStyles(String amountFormat) {
			XSSFDataFormat amntFormat = workBook.createDataFormat();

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
		}

		/**
		 * The query must have exactly two placeholders, the from and to dates, in that order.
		 * Callers close the statement through resultSet.getStatement().
		 */
		private ResultSet executeQuery(String query, LightDateField dateFrom, LightDateField dateTo) throws SQLException {
			PreparedStatement ps = Params.db.prepareStatement(query);
			ps.setDate(1, dateFrom.getSQLDate());
			ps.setDate(2, dateTo.getSQLDate());
			return ps.executeQuery();
		}

		/**
		 * The count and the read queries share this from/where clause, so the total matches the
		 * rows read. The left joins keep items whose order, product, supplier or address row is
		 * missing, with nulls in those columns.
		 */
		private String getPurchaseOrderItems() {
			return " from   (((tblPurchaseOrderItem left join tblPurchaseOrder on"
					+ "     tblPurchaseOrder.ID = tblPurchaseOrderItem.PurchaseOrderID) left join tblProduct on"
					+ "     tblProduct.ID = tblPurchaseOrderItem.ProductID) left join tblSupplier on"
					+ "     tblSupplier.ID = tblPurchaseOrder.SupplierID) left join tblAddress on"
					+ "     tblAddress.ID = tblSupplier.AddressID"
					+ " where  tblPurchaseOrder.DeliveredToWarehouseDate between ? and ?";
		}

		/**
		 * Dispatches are dated by the delivery report, and only customers flagged for reports
		 * count. A null Anomaly or StockTransfer flag counts as not set.
		 */
		private String getSalesOrderItems() {
			return " from   ((((tblSalesOrderItem left join tblSalesOrder on"
					+ "     tblSalesOrder.ID = tblSalesOrderItem.SalesOrderID) left join tblProduct on"
					+ "     tblProduct.ID = tblSalesOrderItem.ProductID) left join tblCustomer on"
					+ "     tblCustomer.ID = tblSalesOrder.CustomerID) left join tblAddress on"
					+ "     tblAddress.ID = tblCustomer.AddressID) left join tblCurrency on"
					+ "     tblCurrency.ID = tblCustomer.SalesOrderCurrencyID"
					+ " where  tblSalesOrder.DeliveryReportDate between ? and ?"
					+ " and    tblCustomer.IncludeInReports = 'T'"
					+ " and    (tblSalesOrder.Anomaly is null or tblSalesOrder.Anomaly = 'F')"
					+ " and    (tblSalesOrder.StockTransfer is null or tblSalesOrder.StockTransfer = 'F')";
		}

		/**
		 * The total spans both queries. If it is zero, the thrown message reaches run, which shows
		 * it and re-enables Start.
		 */
		private void countRecords(LightDateField dateFrom, LightDateField dateTo) throws Exception {
			numberOfRecords = 0;

			try {
				ResultSet resultSet = executeQuery(" select count(*)" + getPurchaseOrderItems(), dateFrom, dateTo);
				if (resultSet.next()) {
					numberOfRecords += resultSet.getInt(1);
				}
				resultSet.getStatement().close();

				resultSet = executeQuery(" select count(*)" + getSalesOrderItems(), dateFrom, dateTo);
				if (resultSet.next()) {
					numberOfRecords += resultSet.getInt(1);
				}
				resultSet.getStatement().close();
			} catch (SQLException ex) {
				// The driver's message is kept, with the SQL state and vendor error code added for
				// diagnosis.
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}

			if (numberOfRecords == 0) {
				throw new Exception("No matching records found");
			}
		}

		/**
		 * The rate that turns an amount in the currency into local currency on the date: the
		 * latest rate on or before it; 1 for the local currency, or when there is no rate.
		 */
		private float getExchangeRate(int currencyID, String currencyCode, java.sql.Date date) throws SQLException {
			// The local currency is EUR when Params.location is 1 and GBP otherwise. Rates come
			// newest first, so the first row is the latest rate on or before the date. With rates
			// of 0.85 early in a month and 0.87 later, an order between the two uses 0.85. A
			// stored rate of zero is ignored and the rate stays 1.
			float exchangeRate = 1.0f;

			if (currencyCode == null || currencyCode.trim().equals("")
					|| currencyCode.trim().equalsIgnoreCase(Params.location == 1 ? "EUR" : "GBP")) {
				return exchangeRate;
			}

			PreparedStatement ps = Params.db.prepareStatement(" select ExchangeRate from tblExchangeRate"
					+ " where CurrencyID = ? and EffectiveDate <= ? order by EffectiveDate desc");
			ps.setInt(1, currencyID);
			ps.setDate(2, date);
			ResultSet resultSet = ps.executeQuery();
			if (resultSet.next() && resultSet.getFloat(1) != 0) {
				exchangeRate = resultSet.getFloat(1);
			}
			resultSet.close();
			ps.close();

			return exchangeRate;
		}

		/**
		 * Adds the goods in the row read to their line: the row's first columns are the date,
		 * commodity code, partner country, country of origin, bottle weight, volume of liquid and
		 * alcohol by volume. Goods traded within the home country are left out.
		 */
		private void add(TreeMap<String, IntrastatLine> lines, ResultSet resultSet, int bottles, float value) throws SQLException {
			// Columns 2 to 4 are the commodity code, partner country and country of origin; a null
			// becomes an empty string.
			String[] names = new String[3];
			for (int i = 0; i < names.length; i++) {
				names[i] = resultSet.getString(i + 2);
				names[i] = names[i] == null ? "" : names[i].trim();
			}

			// An item with no partner country is skipped, so it adds nothing to any line.
			if (names[1].equals("")) {
				return;
			}
			// Any home-country spelling for the current location, matched ignoring case, also
			// skips the item.
			for (int i = 0; i < homeCountries[Params.location].length; i++) {
				if (names[1].equalsIgnoreCase(homeCountries[Params.location][i])) {
					return;
				}
			}

			Calendar date = Calendar.getInstance();
			// The date is never null here, because the shared where clause requires it to lie
			// between the two bound dates.
			date.setTime(resultSet.getDate(1));
			// the key puts the lines in order of month, commodity code and countries
			String key = String.format("%04d-%02d", date.get(Calendar.YEAR), date.get(Calendar.MONTH)) + "\t" + names[0] + "\t"
					+ names[1] + "\t" + names[2];

			IntrastatLine line = lines.get(key);
			if (line == null) {
				line = new IntrastatLine();
				line.month = monthNames[date.get(Calendar.MONTH)] + " " + date.get(Calendar.YEAR);
				line.commodityCode = names[0];
				line.country = names[1];
				line.countryOfOrigin = names[2];
				lines.put(key, line);
			}

			// For 12 bottles of 0.7 litres at 40 percent with a 1.2 Kg bottle weight: litres =
			// 8.4, mass = 14.4 and pure alcohol = 8.4 * 40 / 100 = 3.36.
			float litres = resultSet.getFloat(6) * bottles;
			line.value += value;
			line.netMass += resultSet.getFloat(5) * bottles;
			line.litres += litres;
			line.litresOfPureAlcohol += litres * resultSet.getFloat(7) / 100;
		}

		private void readPurchaseOrders(LightDateField dateFrom, LightDateField dateTo) throws Exception {
			String query = " select tblPurchaseOrder.DeliveredToWarehouseDate,"
					+ "        tblProduct.CommodityCode,"
					+ "        tblAddress.Country,"
					+ "        tblProduct.CountryOfOrigin,"
					+ "        tblProduct.BottleWeight,"
					+ "        tblProduct.VolumeOfLiquid,"
					+ "        tblProduct.AlcoholByVolume,"
					+ "        tblPurchaseOrderItem.BottlesOrdered,"
					+ "        tblPurchaseOrderItem.TotalCost,"
					+ "        tblPurchaseOrder.SupplierCurrencyExchangeRate"
					+ getPurchaseOrderItems();

			try {
				ResultSet resultSet = executeQuery(query, dateFrom, dateTo);

				while (resultSet.next()) {
					// the bottles ordered on a purchase order item are all its bottles, cases
					// included
					int bottlesOrdered = resultSet.getInt(8);
					float totalCost = resultSet.getFloat(9);
					float exchangeRate = resultSet.getFloat(10);

					// A missing rate reads as 0 and leaves the cost unconverted; a cost of 100 at
					// a rate of 1.15 adds 115.
					add(arrivals, resultSet, bottlesOrdered, exchangeRate > 0 ? totalCost * exchangeRate : totalCost);

					// The row in hand is added before the check, but it is not counted once a
					// cancel is seen.
					if (!keepRunning) {
						break;
					}

					recordCount++;
					setProgress();
					// The shortest sleep gives other threads, the event thread included, a chance
					// to run between rows.
					sleep(0, 1);
				}

				resultSet.getStatement().close();
			} catch (SQLException ex) {
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}
		}

		private void readSalesOrders(LightDateField dateFrom, LightDateField dateTo) throws Exception {
			String query = " select tblSalesOrder.DeliveryReportDate,"
					+ "        tblProduct.CommodityCode,"
					+ "        tblAddress.Country,"
					+ "        tblProduct.CountryOfOrigin,"
					+ "        tblProduct.BottleWeight,"
					+ "        tblProduct.VolumeOfLiquid,"
					+ "        tblProduct.AlcoholByVolume,"
					+ "        tblSalesOrderItem.NetTotalBottlesOrdered,"
					+ "        tblSalesOrderItem.TotalNetOfDuty,"
					+ "        tblCurrency.ID,"
					+ "        tblCurrency.Code"
					+ getSalesOrderItems();

			try {
				ResultSet resultSet = executeQuery(query, dateFrom, dateTo);

				while (resultSet.next()) {
					int netTotalBottlesOrdered = resultSet.getInt(8);
					// Each row looks up its rate by the customer's sales order currency at the
					// delivery report date, so this is one extra query per row.
					float totalNetOfDuty = resultSet.getFloat(9)
							* getExchangeRate(resultSet.getInt(10), resultSet.getString(11), resultSet.getDate(1));

					add(dispatches, resultSet, netTotalBottlesOrdered, totalNetOfDuty);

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

		/**
		 * Writes one sheet of lines, with their totals.
		 */
		private void writeSheet(String sheetName, String countryTitle, TreeMap<String, IntrastatLine> lines, String period) {
			// The title goes on row 0, merged across A to E. Row 1 is blank, row 2 holds the
			// headers, and lines start on row 3, with the total row right after the last line.
			int rowId = 0;

			workSheet = workBook.createSheet(sheetName);

			row = workSheet.createRow(rowId);
			workSheet.addMergedRegion(new CellRangeAddress(rowId, rowId, 0, 4));
			setCell(row, (short) 0, titleStyle, reportTitle + " - " + sheetName + " From " + period);
			// Blank styled cells fill the rest of the merged title so its border covers the whole
			// area.
			for (short i = 1; i <= 4; i++) {
				setCell(row, i, titleStyle, "");
			}
			rowId++;
			rowId++;

			row = workSheet.createRow(rowId);
			setCell(row, (short) 0, titleCenterStyle, "Month");
			setCell(row, (short) 1, titleCenterStyle, "Commodity Code");
			setCell(row, (short) 2, titleCenterStyle, countryTitle);
			setCell(row, (short) 3, titleCenterStyle, "Country Of Origin");
			setCell(row, (short) 4, titleCenterStyle, "Value");
			setCell(row, (short) 5, titleCenterStyle, "Net Mass (Kg)");
			setCell(row, (short) 6, titleCenterStyle, "Litres");
			setCell(row, (short) 7, titleCenterStyle, "Litres Of Pure Alcohol");
			rowId++;

			// Row indexes here count from 0 but formulas count from 1, so the first line, at index
			// 3, is row 4 in the formula.
			int firstRow = rowId + 1;

			for (IntrastatLine line : lines.values()) {
				row = workSheet.createRow(rowId);
				setCell(row, (short) 0, normalStyle, line.month);
				setCell(row, (short) 1, normalStyle, line.commodityCode);
				setCell(row, (short) 2, normalStyle, line.country);
				setCell(row, (short) 3, normalStyle, line.countryOfOrigin);
				setCell(row, (short) 4, amountStyle, line.value);
				setCell(row, (short) 5, amountStyle, line.netMass);
				setCell(row, (short) 6, amountStyle, line.litres);
				setCell(row, (short) 7, amountStyle, line.litresOfPureAlcohol);
				rowId++;
			}

			// After the loop rowId is one past the last line, which equals that line's 1-based row
			// number: 5 lines fill indexes 3 to 7, so the total is SUM(E4:E8).
			int lastRow = rowId;

			row = workSheet.createRow(rowId);
			setCell(row, (short) 0, titleStyle, "Total");
			for (short i = 1; i <= 3; i++) {
				setCell(row, i, titleStyle, "");
			}
			// Column letters E to H match cell indexes 4 to 7; substring picks one letter per
			// index.
			String columns = "EFGH";
			for (short i = 4; i <= 7; i++) {
				String column = columns.substring(i - 4, i - 3);
				// With no lines the range would run backwards, from row 4 to row 3, so a plain 0
				// is written instead.
				setCellFormula(row, i, boldAmountStyle, lines.isEmpty() ? "0" : "SUM(" + column + firstRow + ":" + column + lastRow + ")");
			}

			// Widths are in 1/256ths of a character, so 10 * 256 is ten characters.
			workSheet.setColumnWidth(0, 10 * 256);
			workSheet.setColumnWidth(1, 14 * 256);
			workSheet.setColumnWidth(2, 20 * 256);
			workSheet.setColumnWidth(3, 20 * 256);
			for (int i = 4; i <= 7; i++) {
				workSheet.setColumnWidth(i, 13 * 256);
			}

			Calendar cal = Params.getCurrentDate();
			int currentYear = cal.get(Calendar.YEAR);
			// The left footer carries the year taken from Params.getCurrentDate.
			workSheet.getFooter().setLeft("Copyright Example Drinks Co " + currentYear);

			workSheet.setDisplayGridlines(false);

			workSheet.getPrintSetup().setLandscape(true);
			workSheet.getPrintSetup().setPaperSize(XSSFPrintSetup.A4_PAPERSIZE);
		}

		/**
		 * Counting must come first so the progress bar has its total before any rows are read. A
		 * cancel stops each reading loop at its next row, and the check below then skips building
		 * the file.
		 */
		private void createFile() throws Exception {

			LightDateField dateFrom = getDate(dateFromParam);
			LightDateField dateTo = getDate(dateToParam);

			recordCount = 0;
			countRecords(dateFrom, dateTo);
			setProgress();

			readPurchaseOrders(dateFrom, dateTo);
			readSalesOrders(dateFrom, dateTo);

			if (!keepRunning) {
				return;
			}

			// The output file is chosen only after a run that has not been cancelled.
			exportFile = Params.getReportFile(reportTitle);

			workBook = new XSSFWorkbook();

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

			// Uses the picker dates as the date fields format them, so each sheet title shows the
			// range the user chose.
			String period = dateFrom.getText() + " To " + dateTo.getText();
			writeSheet("Arrivals", "Country Of Consignment", arrivals, period);
			writeSheet("Dispatches", "Country Of Destination", dispatches, period);

			FileOutputStream fileOut = new FileOutputStream(exportFile.getPath());
			workBook.write(fileOut);
			fileOut.close();

			// A cancel that arrives while the workbook is being written still leaves the file on
			// disk, but it is not opened.
			if (keepRunning)
				exportComplete();
		}
	}

}
