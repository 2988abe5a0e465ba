/*
 * Builds a one-sheet Excel ranking of the 20 products that sold the most cases in a chosen period,
 * set beside the same period a year earlier. The modal dialog takes a from date, a to date and a
 * free-of-charge switch; Start checks the dates with checkMand and then runs a WriteFileThread.
 * The thread reads the sales order items of both periods with one query and adds each item's cases
 * and converted sales into a ProductSales per product, held in a HashMap. It then sorts the
 * products and writes the top rows, with Excel formulas for the changes and totals and a stock
 * lookup for each ranked product. Cancel and the dialog's close events stop it through
 * keepRunning.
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
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Vector;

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
 * The 20 products that sold the most cases in a period, each with the cases and sales net of duty
 * of that period and of the same period a year earlier, the change between the two, and the stock
 * now held of it in all warehouses. Sales orders count by their delivery report date, for the
 * customers included in reports, leaving out breaker, anomaly and stock transfer orders, as the
 * sales data extract does. Sales in a customer's own currency are turned into local currency at
 * the rate in force on the order's date.
 */
public class ExportTop20StockYOYToExcel {

	private String reportTitle = "Top 20 Stock YOY Report";
	private int numberOfRecords = 0;
	private int recordCount = 0;
	private EscapeDialog dialog;
	private JProgressBar progressBar;
	private JLabel progressLabel;
	/**
	 * getSalesOrderItems reads this each time it builds the query text. It is ticked by default,
	 * so free of charge orders count unless the user unticks it.
	 */
	private JCheckBox includeFreeOfChargeOrders = new JCheckBox(" Include free of charge orders", true);
	private JDatePicker dateFromParam, dateToParam;
	private JButton start = new JButton("Start");
	private JButton cancel = new JButton("Cancel");
	private File exportFile = null;

	/**
	 * Null until Start is first pressed. Cancel is enabled only after Start has set it.
	 */
	private WriteFileThread writeFileThread = null;

	/**
	 * The dialog is modal, so the constructor returns only once it is closed.
	 */
	public ExportTop20StockYOYToExcel() {
		createDialog();
	}

	private void createDialog() {

		dialog = new EscapeDialog(Params.frame, reportTitle, true);

		// Either event stops a running export, including when the thread disposes the dialog at
		// the end.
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
					// Validation runs before the buttons change. A missing or reversed date leaves
					// Start enabled and shows the message from the catch.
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
				// Only clears the flag. A cancel during the read leaves the loop, and createFile
				// then returns before making any workbook or file.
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
				// A failure of either set is ignored, so the edit is still committed with whatever
				// parts are set.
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
		// Starts with no date, which checkMand then requires the user to enter.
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
		date.getDate().set(Calendar.HOUR_OF_DAY, 0);
		date.getDate().set(Calendar.MINUTE, 0);
		date.getDate().set(Calendar.SECOND, 0);
		date.getDate().set(Calendar.MILLISECOND, 0);
		return date;
	}

	private void checkMand() throws Exception {
		// The checks run in this order and move focus to the field concerned. Equal from and to
		// dates pass, because before is strict.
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
		// Example: 1 of 3 records gives 33.3, which rounds to 33, shown as 33%.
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
			// Opens the saved workbook with the desktop's associated program. A failure only
			// reports the error and leaves the file in place.
			Desktop.open(exportFile);
		} catch (Exception ex) {
			JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}
	}

	public void threadException(final String exceptionMessage, final String exceptionTitle) {
		// Called from the export thread, so the message box is posted to the event dispatch
		// thread.
		EventQueue.invokeLater(new Runnable() {
			@Override
			public void run() {
				JOptionPane.showMessageDialog(Params.frame, exceptionMessage, exceptionTitle, JOptionPane.ERROR_MESSAGE);
			}
		});
	}

	/**
	 * The sales of one product in the period and in the same period a year earlier.
	 */
	class ProductSales {
		long productID;
		String productCode;
		String description;
		int bottlesPerCase;
		/**
		 * cases and netOfDuty belong to the chosen period, and prevCases and prevNetOfDuty to the
		 * year-earlier one. All four start at 0 and are only ever added to.
		 */
		float cases = 0;
		float prevCases = 0;
		float netOfDuty = 0;
		float prevNetOfDuty = 0;

		ProductSales(long productID, String productCode, String description, int bottlesPerCase) {
			this.productID = productID;
			this.productCode = productCode;
			this.description = description;
			this.bottlesPerCase = bottlesPerCase;
		}
	}

	class WriteFileThread extends Thread {

		/**
		 * Cleared by cancel from the event thread and read by the read loop between items.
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
		private XSSFCellStyle normalCenterStyle = null;
		private XSSFCellStyle amountStyle = null;
		private XSSFCellStyle boldAmountStyle = null;
		private XSSFCellStyle percentStyle = null;

		/**
		 * A 0-based sheet row cursor. Formula references add 1 to it, because Excel numbers rows
		 * from 1.
		 */
		private int rowId = 0;

		/**
		 * One ProductSales per product ID seen in either period.
		 */
		private HashMap<Long, ProductSales> productSales = new HashMap<Long, ProductSales>();

		@Override
		public void run() {
			try {
				// The dialog is disposed even after a cancel, in which case createFile returned
				// without writing a file.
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
		 * The formula is given without a leading '='.
		 */
		private XSSFCell setCellFormula(XSSFRow row, short column, XSSFCellStyle style, String formula) {
			XSSFCell cell = row.createCell(column);
			cell.setCellFormula(formula);
			cell.setCellStyle(style);
			return cell;
		}

		private XSSFCellStyle createStyle(XSSFFont font) {
			// Every style starts with a thin border on all four sides and top alignment, so cells
			// still show a grid with gridlines hidden.
			XSSFCellStyle style = workBook.createCellStyle();
			style.setFont(font);
			style.setBorderTop(CellStyle.BORDER_THIN);
			style.setBorderBottom(CellStyle.BORDER_THIN);
			style.setBorderLeft(CellStyle.BORDER_THIN);
			style.setBorderRight(CellStyle.BORDER_THIN);
			style.setVerticalAlignment(CellStyle.VERTICAL_TOP);
			return style;
		}

		private void setCellStyles(String amountFormat) {
			XSSFDataFormat amntFormat = workBook.createDataFormat();
			XSSFDataFormat pctFormat = workBook.createDataFormat();

			titleStyle = createStyle(titleFont);
			titleStyle.setWrapText(true);

			titleCenterStyle = createStyle(titleFont);
			titleCenterStyle.setWrapText(true);
			titleCenterStyle.setAlignment(CellStyle.ALIGN_CENTER);

			normalStyle = createStyle(normalFont);
			normalStyle.setWrapText(true);

			normalCenterStyle = createStyle(normalFont);
			normalCenterStyle.setAlignment(CellStyle.ALIGN_CENTER);

			amountStyle = createStyle(normalFont);
			amountStyle.setDataFormat(amntFormat.getFormat(amountFormat));

			boldAmountStyle = createStyle(boldFont);
			boldAmountStyle.setDataFormat(amntFormat.getFormat(amountFormat));

			percentStyle = createStyle(normalFont);
			// 0.0% shows a ratio of 0.125 as 12.5%.
			percentStyle.setDataFormat(pctFormat.getFormat("0.0%"));
		}

		/**
		 * The sales order items of both periods. The query's parameters are the from and to dates
		 * of the period, then those of the period a year earlier.
		 */
		private String getSalesOrderItems() {
			// The text starts with " from", so each caller puts its own select list in front. The
			// count and the row query share it, so the count matches the rows read. The customer
			// test sits in the where clause, so an item with no matched customer is left out
			// despite the left joins. Breaker, anomaly and stock transfer flags that are null
			// count as 'F'.
			String baseQuery = " from   (((tblSalesOrderItem left join tblSalesOrder on"
					+ "     tblSalesOrder.ID = tblSalesOrderItem.SalesOrderID) left join tblCustomer on"
					+ "     tblCustomer.ID = tblSalesOrder.CustomerID) left join tblCurrency on"
					+ "     tblCurrency.ID = tblCustomer.SalesOrderCurrencyID) left join tblProduct on"
					+ "     tblProduct.ID = tblSalesOrderItem.ProductID"
					+ " where  (tblSalesOrder.DeliveryReportDate between ? and ?"
					+ "      or tblSalesOrder.DeliveryReportDate between ? and ?)"
					+ " and    tblCustomer.IncludeInReports = 'T'"
					+ " and    (tblSalesOrder.Breaker is null or tblSalesOrder.Breaker = 'F')"
					+ " and    (tblSalesOrder.Anomaly is null or tblSalesOrder.Anomaly = 'F')"
					+ " and    (tblSalesOrder.StockTransfer is null or tblSalesOrder.StockTransfer = 'F')";

			// Free of charge orders are removed only when the box is unticked; null counts as 'F'
			// here too.
			if (!includeFreeOfChargeOrders.isSelected()) {
				baseQuery += " and    (tblSalesOrder.FreeOfCharge is null or tblSalesOrder.FreeOfCharge = 'F')";
			}

			return baseQuery;
		}

		private ResultSet executeQuery(String query, LightDateField[] dates) throws SQLException {
			// Binds the dates in array order to parameters 1 to n. The caller closes the statement
			// through resultSet.getStatement().
			PreparedStatement ps = Params.db.prepareStatement(query);
			for (int i = 0; i < dates.length; i++) {
				ps.setDate(i + 1, dates[i].getSQLDate());
			}
			return ps.executeQuery();
		}

		/**
		 * The rate that turns an amount in the currency into local currency on the date: the
		 * latest rate on or before it; 1 for the local currency, or when there is no rate.
		 */
		private float getExchangeRate(int currencyID, String currencyCode, java.sql.Date date) throws SQLException {
			float exchangeRate = 1.0f;

			// Location 1 takes EUR as the local currency and any other location takes GBP. A blank
			// code or the local code returns 1 without a query.
			if (currencyCode == null || currencyCode.trim().equals("")
					|| currencyCode.trim().equalsIgnoreCase(Params.location == 1 ? "EUR" : "GBP")) {
				return exchangeRate;
			}

			PreparedStatement ps = Params.db.prepareStatement(" select ExchangeRate from tblExchangeRate"
					+ " where CurrencyID = ? and EffectiveDate <= ? order by EffectiveDate desc");
			ps.setInt(1, currencyID);
			ps.setDate(2, date);
			ResultSet resultSet = ps.executeQuery();
			// A stored rate of 0 is passed over, so the rate stays 1.
			if (resultSet.next() && resultSet.getFloat(1) != 0) {
				exchangeRate = resultSet.getFloat(1);
			}
			resultSet.close();
			ps.close();

			return exchangeRate;
		}

		/**
		 * dates holds the from and to of the period, then those of the year-earlier period, as the
		 * query's placeholders expect.
		 */
		private void readSalesOrders(LightDateField[] dates) throws Exception {
			String query = " select tblProduct.ID,"
					+ "        tblProduct.ProductCode,"
					+ "        tblProduct.Description,"
					+ "        tblProduct.BottlesPerCase,"
					+ "        tblSalesOrder.DeliveryReportDate,"
					+ "        tblSalesOrderItem.NetTotalBottlesOrdered,"
					+ "        tblSalesOrderItem.TotalNetOfDuty,"
					+ "        tblCurrency.ID,"
					+ "        tblCurrency.Code"
					+ getSalesOrderItems();

			try {
				// The count runs first with the same tables, filters and dates, and it sets the
				// progress total.
				ResultSet resultSet = executeQuery(" select count(*)" + getSalesOrderItems(), dates);
				if (resultSet.next()) {
					numberOfRecords = resultSet.getInt(1);
				}
				resultSet.getStatement().close();

				if (numberOfRecords == 0) {
					throw new Exception("No matching records found");
				}

				// Reset before the loop, so the bar starts at 0%.
				recordCount = 0;
				setProgress();

				resultSet = executeQuery(query, dates);

				while (resultSet.next()) {
					Long productID = new Long(resultSet.getLong(1));
					String productCode = resultSet.getString(2);
					String description = resultSet.getString(3);
					int bottlesPerCase = resultSet.getInt(4);
					java.sql.Date deliveryReportDate = resultSet.getDate(5);
					int netTotalBottlesOrdered = resultSet.getInt(6);
					// Each item makes its own rate lookup, and the amount is multiplied by the
					// rate. Example: 200 net of duty at a rate of 1.15 gives 230.
					float netOfDuty = resultSet.getFloat(7)
							* getExchangeRate(resultSet.getInt(8), resultSet.getString(9), deliveryReportDate);

					ProductSales sales = productSales.get(productID);
					// The code, description and bottles per case come from the first item read for
					// the product. Null text becomes empty.
					if (sales == null) {
						sales = new ProductSales(productID.longValue(), productCode == null ? "" : productCode.trim(),
								description == null ? "" : description.trim(), bottlesPerCase);
						productSales.put(productID, sales);
					}

					// Example: 18 bottles at 12 per case give 1.5 cases. A product without a
					// positive bottles-per-case count adds no cases, though its sales still count.
					float cases = bottlesPerCase > 0 ? (float) netTotalBottlesOrdered / bottlesPerCase : 0;

					// a period longer than a year overlaps the year before it, so a date can be in
					// both
					if (!deliveryReportDate.before(dates[0].getSQLDate()) && !deliveryReportDate.after(dates[1].getSQLDate())) {
						sales.cases += cases;
						sales.netOfDuty += netOfDuty;
					}
					if (!deliveryReportDate.before(dates[2].getSQLDate()) && !deliveryReportDate.after(dates[3].getSQLDate())) {
						sales.prevCases += cases;
						sales.prevNetOfDuty += netOfDuty;
					}

					// The check comes after the item is added, so a cancelled run keeps that item
					// but does not count it.
					if (!keepRunning) {
						break;
					}

					recordCount++;
					setProgress();
					// A one-nanosecond pause after each item, between the progress update and the
					// next read.
					sleep(0, 1);
				}

				resultSet.getStatement().close();
			} catch (SQLException ex) {
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}
		}

		/**
		 * The cases of the product now in stock in all warehouses.
		 */
		private float getStockCases(ProductSales sales) throws Exception {
			float stockCases = 0;

			try {
				PreparedStatement ps = Params.db.prepareStatement(" select sum(TotalBottles) from tblStock where ProductID = ?");
				ps.setLong(1, sales.productID);
				ResultSet resultSet = ps.executeQuery();
				// With no stock rows the sum is SQL NULL, which getInt reads as 0, so such a
				// product shows 0 cases. A bottles-per-case count that is not positive also leaves
				// 0.
				if (resultSet.next() && sales.bottlesPerCase > 0) {
					// Example: 150 bottles at 12 per case give 12.5 cases.
					stockCases = (float) resultSet.getInt(1) / sales.bottlesPerCase;
				}
				resultSet.close();
				ps.close();
			} catch (SQLException ex) {
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}

			return stockCases;
		}

		private void createFile() throws Exception {

			LightDateField dateFrom = getDate(dateFromParam);
			LightDateField dateTo = getDate(dateToParam);

			// Each date moves back one year through Calendar.add, which turns a leap day into the
			// last day of February. The shifted calendar is then set back into the field.
			LightDateField prevDateFrom = getDate(dateFromParam);
			prevDateFrom.getDate().add(Calendar.YEAR, -1);
			prevDateFrom.setDate(prevDateFrom.getDate());

			LightDateField prevDateTo = getDate(dateToParam);
			prevDateTo.getDate().add(Calendar.YEAR, -1);
			prevDateTo.setDate(prevDateTo.getDate());

			// The order here is the order the query's placeholders expect.
			readSalesOrders(new LightDateField[] { dateFrom, dateTo, prevDateFrom, prevDateTo });

			// A cancelled read stops here, before any workbook or file is made.
			if (!keepRunning) {
				return;
			}

			// most cases first; equal cases by the larger sales
			Vector<ProductSales> topProducts = new Vector<ProductSales>(productSales.values());
			Collections.sort(topProducts, new Comparator<ProductSales>() {
				@Override
				public int compare(ProductSales sales1, ProductSales sales2) {
					if (sales1.cases != sales2.cases) {
						return sales1.cases > sales2.cases ? -1 : 1;
					}
					// Float.compare with the arguments swapped gives larger sales first.
					return Float.compare(sales2.netOfDuty, sales1.netOfDuty);
				}
			});

			exportFile = Params.getReportFile(reportTitle);

			workBook = new XSSFWorkbook();
			workSheet = workBook.createSheet("Top 20");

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

			String period = dateFrom.getText() + " To " + dateTo.getText();
			String prevPeriod = prevDateFrom.getText() + " To " + prevDateTo.getText();

			row = workSheet.createRow(rowId);
			// The title merges the first seven columns, with an empty styled cell in each of
			// columns 1 to 6.
			workSheet.addMergedRegion(new CellRangeAddress(rowId, rowId, 0, 6));
			setCell(row, (short) 0, titleStyle, reportTitle + " From " + period + " Compared With " + prevPeriod);
			for (short i = 1; i <= 6; i++) {
				setCell(row, i, titleStyle, "");
			}
			rowId++;
			// The second increment leaves a blank row between the title and the headings.
			rowId++;

			row = workSheet.createRow(rowId);
			setCell(row, (short) 0, titleCenterStyle, "Rank");
			setCell(row, (short) 1, titleCenterStyle, "Product Code");
			setCell(row, (short) 2, titleCenterStyle, "Product");
			setCell(row, (short) 3, titleCenterStyle, "Cases " + period);
			setCell(row, (short) 4, titleCenterStyle, "Cases " + prevPeriod);
			setCell(row, (short) 5, titleCenterStyle, "Change");
			setCell(row, (short) 6, titleCenterStyle, "Change %");
			setCell(row, (short) 7, titleCenterStyle, "Sales Net Of Duty " + period);
			setCell(row, (short) 8, titleCenterStyle, "Sales Net Of Duty " + prevPeriod);
			setCell(row, (short) 9, titleCenterStyle, "Change");
			setCell(row, (short) 10, titleCenterStyle, "Change %");
			setCell(row, (short) 11, titleCenterStyle, "Stock (Cases)");
			rowId++;

			// The Excel row number of the first data row. The title, blank and heading rows take
			// 0-based rows 0 to 2, so rowId is 3 here and firstRow is 4.
			int firstRow = rowId + 1;

			for (int i = 0; i < topProducts.size() && i < 20; i++) {
				ProductSales sales = topProducts.elementAt(i);

				// only products sold in the period are ranked
				if (sales.cases <= 0) {
					// The list is sorted by cases, most first, so every later product also has no
					// cases in the period and the ranking ends here.
					break;
				}

				// r is this row's Excel number. rowId 3 is row 4, so F gets D4-E4 and G gets
				// IF(E4=0,"",F4/E4). Example: 120 cases against 100 gives 20 and 20.0%. A product
				// with no earlier cases shows a blank change %.
				int r = rowId + 1;
				row = workSheet.createRow(rowId);
				setCell(row, (short) 0, normalCenterStyle, "" + (i + 1));
				setCell(row, (short) 1, normalStyle, sales.productCode);
				setCell(row, (short) 2, normalStyle, sales.description);
				setCell(row, (short) 3, amountStyle, sales.cases);
				setCell(row, (short) 4, amountStyle, sales.prevCases);
				setCellFormula(row, (short) 5, amountStyle, "D" + r + "-E" + r);
				setCellFormula(row, (short) 6, percentStyle, "IF(E" + r + "=0,\"\",F" + r + "/E" + r + ")");
				setCell(row, (short) 7, amountStyle, sales.netOfDuty);
				setCell(row, (short) 8, amountStyle, sales.prevNetOfDuty);
				setCellFormula(row, (short) 9, amountStyle, "H" + r + "-I" + r);
				setCellFormula(row, (short) 10, percentStyle, "IF(I" + r + "=0,\"\",J" + r + "/I" + r + ")");
				// One stock query per ranked product, so at most 20.
				setCell(row, (short) 11, amountStyle, getStockCases(sales));
				rowId++;
			}

			// After the loop rowId equals the Excel number of the last data row. Three rows at
			// 0-based 3 to 5 leave rowId 6, giving SUM(D4:D6), and the total row itself is row 7.
			int lastRow = rowId;
			int r = rowId + 1;

			row = workSheet.createRow(rowId);
			setCell(row, (short) 0, titleStyle, "Total");
			setCell(row, (short) 1, titleStyle, "");
			setCell(row, (short) 2, titleStyle, "");
			setCellFormula(row, (short) 3, boldAmountStyle, "SUM(D" + firstRow + ":D" + lastRow + ")");
			setCellFormula(row, (short) 4, boldAmountStyle, "SUM(E" + firstRow + ":E" + lastRow + ")");
			setCellFormula(row, (short) 5, boldAmountStyle, "D" + r + "-E" + r);
			// The total change % is worked out from the two totals, not summed from the rows.
			setCellFormula(row, (short) 6, percentStyle, "IF(E" + r + "=0,\"\",F" + r + "/E" + r + ")");
			setCellFormula(row, (short) 7, boldAmountStyle, "SUM(H" + firstRow + ":H" + lastRow + ")");
			setCellFormula(row, (short) 8, boldAmountStyle, "SUM(I" + firstRow + ":I" + lastRow + ")");
			setCellFormula(row, (short) 9, boldAmountStyle, "H" + r + "-I" + r);
			setCellFormula(row, (short) 10, percentStyle, "IF(I" + r + "=0,\"\",J" + r + "/I" + r + ")");
			setCellFormula(row, (short) 11, boldAmountStyle, "SUM(L" + firstRow + ":L" + lastRow + ")");

			workSheet.setColumnWidth(0, 6 * 256);
			workSheet.setColumnWidth(1, 12 * 256);
			workSheet.setColumnWidth(2, 40 * 256);
			for (int i = 3; i <= 11; i++) {
				workSheet.setColumnWidth(i, 13 * 256);
			}

			Calendar cal = Params.getCurrentDate();
			int currentYear = cal.get(Calendar.YEAR);
			// The footer carries the current year.
			workSheet.getFooter().setLeft("Copyright Example Drinks Co " + currentYear);

			workSheet.setDisplayGridlines(false);

			// Printing is fitted to one page wide, with the height left to as many pages as
			// needed.
			workSheet.setFitToPage(true);
			workSheet.getPrintSetup().setFitWidth((short) 1);
			workSheet.getPrintSetup().setFitHeight((short) 0);
			workSheet.getPrintSetup().setLandscape(true);
			workSheet.getPrintSetup().setPaperSize(XSSFPrintSetup.A4_PAPERSIZE);

			// Writing happens only for a run that was not cancelled during the read.
			FileOutputStream fileOut = new FileOutputStream(exportFile.getPath());
			workBook.write(fileOut);
			fileOut.close();

			// A cancel after the read still lets the file be written, but it is not opened.
			if (keepRunning)
				exportComplete();
		}
	}

}
