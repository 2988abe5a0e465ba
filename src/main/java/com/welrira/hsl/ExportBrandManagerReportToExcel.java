/*
 * Builds a parameter dialog for the brand manager report and, on Start, runs a worker thread that
 * reads sales order items and credit note items for the chosen period and manager, sums them per
 * product, and writes an Excel workbook that is then opened. The constructor loads the brand
 * managers into the combo box before the dialog is built and shown, and Start checks the dates
 * before it creates a new worker. The worker first counts the matching rows to set the progress
 * total. It then reads sales orders and credit notes into one sorted map, converting each amount
 * to local currency, and only then lays out the sheet with per-manager formula totals. The dialog
 * and the worker share the record counters, the cancel flag and the export file; Cancel or closing
 * the window clears the flag, which the reading loops check on each row.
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
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.NumberFormat;
import java.util.Calendar;
import java.util.TreeMap;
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
 * Brand manager report: for each brand manager (the user set as manager of a brand), the products
 * of the brands they manage with the cases and sales net of duty sold in a period, the cases and
 * value credited, and what remains net of the credits. Sales orders count by their delivery report
 * date, for the customers included in reports, leaving out breaker, anomaly and stock transfer
 * orders, as the sales data extract does; credit notes count by the date they were raised. Only
 * credits for breakages and stock returns take cases off; a non-stock movement credit only takes
 * off value. Values in a customer's own currency are turned into local currency at the rate in
 * force on the order's or credit note's date.
 */
public class ExportBrandManagerReportToExcel {

	private static final String[] monthNames = { "Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct",
			"Nov", "Dec" };

	/**
	 * Used as the dialog title, as the start of the sheet title and as the name passed to
	 * Params.getReportFile.
	 */
	private String reportTitle = "Brand Manager Report";
	/**
	 * Total rows the worker will read, set by countRecords; recordCount is how many it has read so
	 * far, and the two together drive setProgress.
	 */
	private int numberOfRecords = 0;
	private int recordCount = 0;
	private EscapeDialog dialog;
	private JProgressBar progressBar;
	private JLabel progressLabel;
	private JDatePicker dateFromParam, dateToParam;
	/**
	 * Lists userNames; its index 0 is the blank entry meaning every brand manager, so a selected
	 * index above 0 picks one manager.
	 */
	private AutoCompleteComboBox brandManagerParam = new AutoCompleteComboBox(new Vector<String>());
	/**
	 * Checked by default; when cleared, free-of-charge sales orders are left out of the sales
	 * query.
	 */
	private JCheckBox includeFOCSalesOrders = new JCheckBox("", true);
	/**
	 * Parallel to userNames: the same index holds a user's ID and display name, both filled by
	 * getUsers.
	 */
	private Vector<String> userIDs = new Vector<String>();
	private Vector<String> userNames = new Vector<String>();
	private JButton start = new JButton("Start");
	private JButton cancel = new JButton("Cancel");
	/**
	 * Set by the worker just before writing, and opened by exportComplete afterwards.
	 */
	private File exportFile = null;

	/**
	 * Null until Start is first pressed; each Start creates a fresh worker, so a cancelled one is
	 * never restarted.
	 */
	private WriteFileThread writeFileThread = null;

	public ExportBrandManagerReportToExcel() {
		try {
			// Users are loaded before the dialog is built so the combo box already has its list;
			// on a database error the message is shown and the dialog still opens, with the combo
			// box keeping its empty initial list.
			getUsers();
		} catch (Exception ex) {
			JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}

		createDialog();
	}

	private void createDialog() {

		dialog = new EscapeDialog(Params.frame, reportTitle, true);

		// Both closing events tell the worker to stop so it does not keep reading after the dialog
		// is gone; the null check covers closing before Start was ever pressed.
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

		brandManagerParam.setEditable(true);
		brandManagerParam.setBackground(Color.white);
		brandManagerParam.setStrict(true);

		progressBar = new JProgressBar(JProgressBar.HORIZONTAL, 0, 100);
		progressBar.setPreferredSize(new Dimension(800, 25));
		progressBar.setStringPainted(true);

		progressLabel = new JLabel(" ");
		progressLabel.setFont(progressLabel.getFont().deriveFont(Font.PLAIN));
		progressLabel.setForeground(Color.black);

		start.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent ae) {
				try {
					// checkMand throws with a message for the user when a date is missing or out
					// of order; the catch below then restores the buttons and shows that message.
					checkMand();

					start.setEnabled(false);
					cancel.setEnabled(true);

					// Reading and writing run off the event thread so the dialog can show progress
					// and still respond to Cancel.
					writeFileThread = new WriteFileThread();
					writeFileThread.start();

				} catch (Exception ex) {
					start.setEnabled(true);
					cancel.setEnabled(false);
					JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
				}
			}
		});

		// Cancel starts disabled and is only enabled once a worker exists, so writeFileThread is
		// set whenever its listener runs.
		cancel.setEnabled(false);
		cancel.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent ae) {
				writeFileThread.cancel();
			}
		});

		JPanel datePanel = new JPanel();
		datePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		datePanel.add(dateFromParam);
		datePanel.add(new JLabel("    To: "));
		datePanel.add(dateToParam);

		JPanel brandManagerPanel = new JPanel();
		brandManagerPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		brandManagerPanel.add(brandManagerParam);

		JPanel includeFOCSalesOrdersPanel = new JPanel();
		includeFOCSalesOrdersPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		includeFOCSalesOrdersPanel.add(includeFOCSalesOrders);

		JPanel labelsPanel = new JPanel();
		// Three rows, matched one for one with the three rows of fieldsPanel; the date row holds
		// both the from and to pickers, so its label names only the from date.
		labelsPanel.setLayout(new GridLayout(3, 0, 0, 7));
		labelsPanel.add(new JLabel("Brand manager: "));
		labelsPanel.add(new JLabel("Date from: "));
		labelsPanel.add(new JLabel("Include FOC orders: "));

		JPanel fieldsPanel = new JPanel();
		fieldsPanel.setLayout(new GridLayout(3, 0, 0, 1));
		fieldsPanel.add(brandManagerPanel);
		fieldsPanel.add(datePanel);
		fieldsPanel.add(includeFOCSalesOrdersPanel);

		JPanel paramsPanel = new JPanel();
		paramsPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		paramsPanel.add(labelsPanel);
		paramsPanel.add(fieldsPanel);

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
		controlPanel.add(start);
		controlPanel.add(cancel);
		controlPanel.setBorder(new EmptyBorder(55, 0, 40, 5));

		dialog.getContentPane().add(detailBox, BorderLayout.CENTER);
		dialog.getContentPane().add(controlPanel, BorderLayout.EAST);

		dialog.pack();

		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension dialogSize = dialog.getSize();

		// A dialog taller than the screen is centred as if it were half the screen high; only the
		// computed position changes, not the dialog's own size.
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
				// If setting a field fails, the exception is ignored and the parent commit runs
				// with that field still unset.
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
		// Pickers start empty, so checkMand makes the user choose both dates.
		datePicker.setSelectedDate(null);
		return datePicker;
	}

	/**
	 * The users who manage a brand. Entry 0 is blank, for all brand managers; a user with no name
	 * is listed under their user ID. IDs and names are kept in parallel by index.
	 */
	private void getUsers() throws Exception {
		// Cleared first so a repeat call does not duplicate entries, then seeded again with the
		// blank all-managers entry at index 0.
		userIDs.removeAllElements();
		userNames.removeAllElements();

		userIDs.addElement("");
		userNames.addElement("");

		// distinct keeps one entry per manager even when they manage several brands; users who
		// manage no brand never appear.
		String query = " select distinct tblUser.UserID,"
				+ "        tblUser.UserName"
				+ " from   tblUser, tblBrand"
				+ " where  tblBrand.BrandManager = tblUser.UserID"
				+ " order by tblUser.UserName";

		try {
			ResultSet resultSet = Params.db_statement.executeQuery(query);

			while (resultSet.next()) {
				String userID = resultSet.getString(1);
				String userName = resultSet.getString(2);

				if (userID != null) {
					userID = userID.trim();
				}

				if (userName != null) {
					userName = userName.trim();
				}

				// Example: an ID of JS with a blank name is shown as JS. A null ID is still added,
				// which keeps both vectors the same length.
				if ((userName == null || userName.equals("")) && userID != null) {
					userName = userID;
				}

				userIDs.addElement(userID);
				userNames.addElement(userName);
			}

			resultSet.close();
		} catch (SQLException ex) {
			// SQL errors are rewrapped with their state and vendor code so the caller's message
			// box shows them.
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}

		brandManagerParam.setDataList(userNames);
		brandManagerParam.setPreferredSize(new Dimension(170, 20));
	}

	/**
	 * The picker's date as a whole day, so that it compares and binds as that day.
	 */
	private LightDateField getDate(JDatePicker datePicker) {
		LightDateField date = new LightDateField();
		date.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
		date.setDate(datePicker.getSelectedDate());
		// Zeroing the time makes two pickers on the same day compare equal, so a one-day period
		// passes checkMand and the bound SQL date is that day.
		date.getDate().set(Calendar.HOUR_OF_DAY, 0);
		date.getDate().set(Calendar.MINUTE, 0);
		date.getDate().set(Calendar.SECOND, 0);
		date.getDate().set(Calendar.MILLISECOND, 0);
		return date;
	}

	private void checkMand() throws Exception {
		if (dateFromParam.getSelectedDate() == null) {
			dateFromParam.requestFocus();
			throw new Exception("Enter a from date");
		}
		if (dateToParam.getSelectedDate() == null) {
			dateToParam.requestFocus();
			throw new Exception("Enter a to date");
		}
		// Equal dates are allowed; only a to date strictly before the from date is refused.
		if (getDate(dateToParam).getDate().before(getDate(dateFromParam).getDate())) {
			dateToParam.requestFocus();
			throw new Exception("The end date cannot be earlier than the start date");
		}
	}

	private void setProgress() {
		// Needs numberOfRecords above zero, which countRecords guarantees by throwing otherwise.
		// Example: 250 of 1000 read gives 25, shown as 25%.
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
			// Runs on the worker thread once the file is written; a failure to open it is
			// reported, but the file stays on disk.
			Desktop.open(exportFile);
		} catch (Exception ex) {
			JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}
	}

	public void threadException(final String exceptionMessage, final String exceptionTitle) {
		// Called from the worker, so the message box is queued on the event thread instead of
		// being shown from the worker.
		EventQueue.invokeLater(new Runnable() {
			@Override
			public void run() {
				JOptionPane.showMessageDialog(Params.frame, exceptionMessage, exceptionTitle, JOptionPane.ERROR_MESSAGE);
			}
		});
	}

	/**
	 * The sales and credits of one product in the period.
	 */
	class ProductSales {
		/**
		 * Name fields are trimmed, with null read as empty; the four totals are floats, and the
		 * money totals are already in local currency.
		 */
		String brandManager;
		String brandOwner;
		String brand;
		String productCode;
		String description;
		float casesSold = 0;
		float salesNetOfDuty = 0;
		float casesCredited = 0;
		float creditsNetOfDuty = 0;
	}

	class WriteFileThread extends Thread {

		/**
		 * Cleared by cancel; read once per row in both reading loops, and again before and after
		 * the file is written.
		 */
		private boolean keepRunning = true;

		private XSSFWorkbook workBook = null;
		private XSSFSheet workSheet = null;
		/**
		 * The row being filled at the moment; writeTotal uses it too.
		 */
		private XSSFRow row = null;
		private XSSFFont titleFont = null;
		private XSSFFont normalFont = null;
		private XSSFFont boldFont = null;
		private XSSFCellStyle titleStyle = null;
		private XSSFCellStyle titleCenterStyle = null;
		private XSSFCellStyle wrapStyle = null;
		private XSSFCellStyle amountStyle = null;
		private XSSFCellStyle boldAmountStyle = null;

		/**
		 * Zero-based index of the next sheet row to create; Excel formulas refer to the same row
		 * as rowId + 1.
		 */
		private int rowId = 0;

		/**
		 * The products sold or credited, in order of brand manager, brand and product.
		 */
		private TreeMap<String, ProductSales> productSales = new TreeMap<String, ProductSales>();

		@Override
		public void run() {
			try {
				// createFile returns normally both on success and on cancel, so in either case the
				// dialog is closed here.
				createFile();
				dialog.dispose();

			} catch (Exception e) {
				// On failure the dialog stays open with Start enabled again, so the user can
				// change the parameters and retry.
				start.setEnabled(true);
				cancel.setEnabled(false);
				threadException(e.getMessage(), "Error");
			}
		}

		public void cancel() {
			// Only sets the flag; the worker stops at its next check, not at once.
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
		 * Each cell style gets thin borders on all sides and top alignment; callers add wrapping,
		 * alignment or a number format.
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
		 * Must run after the fonts are created, since each style takes one of them.
		 */
		private void setCellStyles(String amountFormat) {
			XSSFDataFormat amntFormat = workBook.createDataFormat();

			titleStyle = createStyle(titleFont);
			titleStyle.setWrapText(true);

			titleCenterStyle = createStyle(titleFont);
			titleCenterStyle.setWrapText(true);
			titleCenterStyle.setAlignment(CellStyle.ALIGN_CENTER);

			wrapStyle = createStyle(normalFont);
			wrapStyle.setWrapText(true);

			amountStyle = createStyle(normalFont);
			// With the format createFile passes, 1234.5 displays as 1,234.50.
			amountStyle.setDataFormat(amntFormat.getFormat(amountFormat));

			boldAmountStyle = createStyle(boldFont);
			boldAmountStyle.setDataFormat(amntFormat.getFormat(amountFormat));
		}

		/**
		 * Joins the brand, brand owner and brand manager of the product.
		 */
		private String getBrandJoins() {
			// Starts partway through a nested join: the two closing parentheses here close groups
			// opened by the caller's from clause, which opens six in total for sales items and
			// seven for credit items.
			return " left join tblBrand on"
					+ "     tblBrand.ID = tblProduct.BrandID) left join tblBrandOwner on"
					+ "     tblBrandOwner.ID = tblBrand.BrandOwnerID) left join tblUser on"
					+ "     tblUser.UserID = tblBrand.BrandManager";
		}

		/**
		 * The products of the brands with a brand manager, or with the one chosen.
		 */
		private String getBrandManagerClause() {
			// index 0 is the blank "all" entry
			if (brandManagerParam.getSelectedIndex() > 0) {
				// Adds the third parameter, which executeQuery binds under the same index test.
				return " and    tblBrand.BrandManager = ?";
			}
			// For all managers, products whose brand has no manager are left out.
			return " and    tblBrand.BrandManager is not null";
		}

		private String getSalesOrderItems() {
			String baseQuery = " from   ((((((tblSalesOrderItem left join tblSalesOrder on"
					+ "     tblSalesOrder.ID = tblSalesOrderItem.SalesOrderID) left join tblCustomer on"
					+ "     tblCustomer.ID = tblSalesOrder.CustomerID) left join tblCurrency on"
					+ "     tblCurrency.ID = tblCustomer.SalesOrderCurrencyID) left join tblProduct on"
					+ "     tblProduct.ID = tblSalesOrderItem.ProductID)"
					+ getBrandJoins()
					+ " where  tblSalesOrder.DeliveryReportDate between ? and ?"
					+ " and    tblCustomer.IncludeInReports = 'T'"
					+ " and    (tblSalesOrder.Breaker is null or tblSalesOrder.Breaker = 'F')"
					+ " and    (tblSalesOrder.Anomaly is null or tblSalesOrder.Anomaly = 'F')"
					+ " and    (tblSalesOrder.StockTransfer is null or tblSalesOrder.StockTransfer = 'F')"
					+ getBrandManagerClause();

			if (!includeFOCSalesOrders.isSelected()) {
				baseQuery += " and    (tblSalesOrder.FreeOfCharge is null or tblSalesOrder.FreeOfCharge = 'F')";
			}

			return baseQuery;
		}

		private String getCreditNoteItems() {
			return " from   (((((((tblCreditNoteItem left join tblCreditNote on"
					+ "     tblCreditNote.ID = tblCreditNoteItem.CreditNoteID) left join tblCustomer on"
					+ "     tblCustomer.ID = tblCreditNote.CustomerID) left join tblCurrency on"
					+ "     tblCurrency.ID = tblCustomer.SalesOrderCurrencyID) left join tblCreditReason on"
					+ "     tblCreditReason.ID = tblCreditNoteItem.CreditReasonID) left join tblProduct on"
					+ "     tblProduct.ID = tblCreditNoteItem.ProductID)"
					+ getBrandJoins()
					+ " where  tblCreditNote.RaisedDate between ? and ?"
					+ " and    tblCustomer.IncludeInReports = 'T'"
					+ getBrandManagerClause();
		}

		private ResultSet executeQuery(String query, LightDateField dateFrom, LightDateField dateTo) throws SQLException {
			PreparedStatement ps = Params.db.prepareStatement(query);
			// Parameters 1 and 2 are the from and to dates of the between test in both item
			// queries.
			ps.setDate(1, dateFrom.getSQLDate());
			ps.setDate(2, dateTo.getSQLDate());
			if (brandManagerParam.getSelectedIndex() > 0) {
				// The ID is found through the name's position in userNames; if two managers share
				// a display name, the ID of the first one is used.
				ps.setString(3, userIDs.elementAt(userNames.indexOf(brandManagerParam.getSelectedItem())));
			}
			return ps.executeQuery();
		}

		/**
		 * The rate that turns an amount in the currency into local currency on the date: the
		 * latest rate on or before it; 1 for the local currency, or when there is no rate.
		 */
		private float getExchangeRate(int currencyID, String currencyCode, java.sql.Date date) throws SQLException {
			float exchangeRate = 1.0f;

			// The local currency code depends on Params.location: EUR when it is 1, GBP otherwise.
			// Blank or local codes need no lookup.
			if (currencyCode == null || currencyCode.trim().equals("")
					|| currencyCode.trim().equalsIgnoreCase(Params.location == 1 ? "EUR" : "GBP")) {
				return exchangeRate;
			}

			PreparedStatement ps = Params.db.prepareStatement(" select ExchangeRate from tblExchangeRate"
					+ " where CurrencyID = ? and EffectiveDate <= ? order by EffectiveDate desc");
			ps.setInt(1, currencyID);
			ps.setDate(2, date);
			ResultSet resultSet = ps.executeQuery();
			// Only the first row, the latest rate in force, is read; a zero rate is skipped and
			// leaves 1. Example: 200 at a rate of 0.9 adds 180 to the caller's total.
			if (resultSet.next() && resultSet.getFloat(1) != 0) {
				exchangeRate = resultSet.getFloat(1);
			}
			resultSet.close();
			ps.close();

			return exchangeRate;
		}

		private void countRecords(LightDateField dateFrom, LightDateField dateTo) throws Exception {
			numberOfRecords = 0;

			try {
				// The counts use the same from and where clauses as the reads, so the total
				// matches the rows that readSalesOrders and readCreditNotes will visit.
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

			// Stops before any file is made when nothing matches, which also keeps setProgress
			// from dividing by zero.
			if (numberOfRecords == 0) {
				throw new Exception("No matching records found");
			}
		}

		/**
		 * The entry of the product in the row read, the first six columns of which are the brand
		 * manager, brand owner, brand, product ID, code and description.
		 */
		private ProductSales getProductSales(ResultSet resultSet) throws SQLException {
			String[] names = new String[6];
			for (int i = 0; i < names.length; i++) {
				names[i] = resultSet.getString(i + 1);
				names[i] = names[i] == null ? "" : names[i].trim();
			}

			// Tabs keep the parts apart and sort below letters, so Ann comes before Anna. Within a
			// brand, products sort by description, and the product ID keeps two products with the
			// same description apart. Brand owner and product code are not in the key, so the
			// first row seen for a product sets them.
			String key = names[0] + "\t" + names[2] + "\t" + names[5] + "\t" + names[3];
			ProductSales sales = productSales.get(key);
			// A product seen first in sales and later in credits shares this one entry, so its
			// credits sit beside its sales.
			if (sales == null) {
				sales = new ProductSales();
				sales.brandManager = names[0];
				sales.brandOwner = names[1];
				sales.brand = names[2];
				sales.productCode = names[4];
				sales.description = names[5];
				productSales.put(key, sales);
			}
			return sales;
		}

		private void readSalesOrders(LightDateField dateFrom, LightDateField dateTo) throws Exception {
			String query = " select tblUser.UserName,"
					+ "        tblBrandOwner.Name,"
					+ "        tblBrand.Name,"
					+ "        tblProduct.ID,"
					+ "        tblProduct.ProductCode,"
					+ "        tblProduct.Description,"
					+ "        tblProduct.BottlesPerCase,"
					+ "        tblSalesOrderItem.NetTotalBottlesOrdered,"
					+ "        tblSalesOrderItem.TotalNetOfDuty,"
					+ "        tblCurrency.ID,"
					+ "        tblCurrency.Code,"
					+ "        tblSalesOrder.DeliveryReportDate"
					+ getSalesOrderItems();

			try {
				ResultSet resultSet = executeQuery(query, dateFrom, dateTo);

				while (resultSet.next()) {
					ProductSales sales = getProductSales(resultSet);
					int bottlesPerCase = resultSet.getInt(7);
					int netTotalBottlesOrdered = resultSet.getInt(8);

					// getInt gives 0 for a missing pack size, so such rows add value but no cases.
					// Example: 30 bottles at 12 per case adds 2.5 cases.
					if (bottlesPerCase > 0) {
						sales.casesSold += (float) netTotalBottlesOrdered / bottlesPerCase;
					}
					sales.salesNetOfDuty += resultSet.getFloat(9)
							* getExchangeRate(resultSet.getInt(10), resultSet.getString(11), resultSet.getDate(12));

					// When cancel is seen, the row just read has already been added to the totals
					// but is not counted in the progress.
					if (!keepRunning) {
						break;
					}

					recordCount++;
					setProgress();
					// Asks for a one-nanosecond pause per row; an interruption here throws out of
					// this method and is reported by run as an error.
					sleep(0, 1);
				}

				resultSet.getStatement().close();
			} catch (SQLException ex) {
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}
		}

		private void readCreditNotes(LightDateField dateFrom, LightDateField dateTo) throws Exception {
			String query = " select tblUser.UserName,"
					+ "        tblBrandOwner.Name,"
					+ "        tblBrand.Name,"
					+ "        tblProduct.ID,"
					+ "        tblProduct.ProductCode,"
					+ "        tblProduct.Description,"
					+ "        tblProduct.BottlesPerCase,"
					+ "        tblCreditNoteItem.CasesCredited,"
					+ "        tblCreditNoteItem.BottlesCredited,"
					+ "        tblCreditNoteItem.TotalPrice,"
					+ "        tblCreditNoteItem.TotalDuty,"
					+ "        tblCreditReason.CreditReasonCategoryID,"
					+ "        tblCurrency.ID,"
					+ "        tblCurrency.Code,"
					+ "        tblCreditNote.RaisedDate"
					+ getCreditNoteItems();

			try {
				ResultSet resultSet = executeQuery(query, dateFrom, dateTo);

				while (resultSet.next()) {
					ProductSales sales = getProductSales(resultSet);
					int bottlesPerCase = resultSet.getInt(7);
					int casesCredited = resultSet.getInt(8);
					int bottlesCredited = resultSet.getInt(9);
					int creditReasonCategoryID = resultSet.getInt(12);

					// Non-stock movement credits add value only. Example: 1 case and 6 bottles at
					// 12 per case adds 1.5 cases.
					if (creditReasonCategoryID != CreditNote.creditReasonCategory_NON_STOCK_MOVEMENT && bottlesPerCase > 0) {
						sales.casesCredited += casesCredited + (float) bottlesCredited / bottlesPerCase;
					}
					// The credit's value net of duty is its total price less its total duty,
					// converted at the rate in force on the raised date.
					sales.creditsNetOfDuty += (resultSet.getFloat(10) - resultSet.getFloat(11))
							* getExchangeRate(resultSet.getInt(13), resultSet.getString(14), resultSet.getDate(15));

					// After a cancel, readSalesOrders has already returned, so this loop still
					// runs its query and stops after the first row.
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
		 * Writes the brand manager's total row: the sums of the product rows from firstRow.
		 */
		private void writeTotal(String label, int firstRow) {
			// Here rowId is the zero-based index of the total row, which equals the one-based
			// Excel number of the last product row. Example: products at indexes 3 to 5 give
			// firstRow 4 and lastRow 6, so the formula is SUM(F4:F6).
			int lastRow = rowId;
			row = workSheet.createRow(rowId);
			setCell(row, (short) 0, titleStyle, label);
			for (short i = 1; i <= 4; i++) {
				setCell(row, i, titleStyle, "");
			}
			// Each index from 5 to 10 picks one letter, F for column 5 through K for column 10, so
			// the net formula columns J and K are summed too.
			String columns = "FGHIJK";
			for (short i = 5; i <= 10; i++) {
				String column = columns.substring(i - 5, i - 4);
				setCellFormula(row, i, boldAmountStyle, "SUM(" + column + firstRow + ":" + column + lastRow + ")");
			}
			rowId++;
			// The second increment leaves a blank row before the next manager's group.
			rowId++;
		}

		private void createFile() throws Exception {

			LightDateField dateFrom = getDate(dateFromParam);
			LightDateField dateTo = getDate(dateToParam);

			// Reset so that a second run from the same dialog starts its progress at zero.
			recordCount = 0;
			countRecords(dateFrom, dateTo);
			setProgress();

			readSalesOrders(dateFrom, dateTo);
			readCreditNotes(dateFrom, dateTo);

			// On cancel no workbook or file is created; run still closes the dialog.
			if (!keepRunning) {
				return;
			}

			exportFile = Params.getReportFile(reportTitle);

			workBook = new XSSFWorkbook();
			workSheet = workBook.createSheet("Brand Manager");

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
			// The title spans columns A to E; the blank styled cells give the merged area its
			// borders.
			workSheet.addMergedRegion(new CellRangeAddress(rowId, rowId, 0, 4));
			setCell(row, (short) 0, titleStyle, reportTitle + " From " + dateFrom.getText() + " To " + dateTo.getText());
			for (short i = 1; i <= 4; i++) {
				setCell(row, i, titleStyle, "");
			}
			rowId++;
			// Skips a row, so the headers sit at index 2, which is Excel row 3.
			rowId++;

			row = workSheet.createRow(rowId);
			setCell(row, (short) 0, titleCenterStyle, "Brand Manager");
			setCell(row, (short) 1, titleCenterStyle, "Brand Owner");
			setCell(row, (short) 2, titleCenterStyle, "Brand");
			setCell(row, (short) 3, titleCenterStyle, "Product Code");
			setCell(row, (short) 4, titleCenterStyle, "Product");
			setCell(row, (short) 5, titleCenterStyle, "Cases Sold");
			setCell(row, (short) 6, titleCenterStyle, "Sales Net Of Duty");
			setCell(row, (short) 7, titleCenterStyle, "Cases Credited");
			setCell(row, (short) 8, titleCenterStyle, "Credits Net Of Duty");
			setCell(row, (short) 9, titleCenterStyle, "Net Cases");
			setCell(row, (short) 10, titleCenterStyle, "Net Sales Net Of Duty");
			rowId++;

			String brandManager = null;
			int firstRow = 0;

			// Values come in key order, so each manager's products are contiguous, and a change of
			// manager closes the previous group with its total.
			for (ProductSales sales : productSales.values()) {
				if (!sales.brandManager.equals(brandManager)) {
					if (brandManager != null) {
						writeTotal(brandManager + " Total", firstRow);
					}
					brandManager = sales.brandManager;
					// One-based Excel number of the row about to be written, the first row of this
					// manager's group.
					firstRow = rowId + 1;
				}

				int r = rowId + 1;
				row = workSheet.createRow(rowId);
				setCell(row, (short) 0, wrapStyle, sales.brandManager);
				setCell(row, (short) 1, wrapStyle, sales.brandOwner);
				setCell(row, (short) 2, wrapStyle, sales.brand);
				setCell(row, (short) 3, wrapStyle, sales.productCode);
				setCell(row, (short) 4, wrapStyle, sales.description);
				setCell(row, (short) 5, amountStyle, sales.casesSold);
				setCell(row, (short) 6, amountStyle, sales.salesNetOfDuty);
				setCell(row, (short) 7, amountStyle, sales.casesCredited);
				setCell(row, (short) 8, amountStyle, sales.creditsNetOfDuty);
				// The net columns are formulas on the same row, so editing the sheet updates them.
				// Example: 10 cases sold and 1.5 credited gives 8.5.
				setCellFormula(row, (short) 9, amountStyle, "F" + r + "-H" + r);
				setCellFormula(row, (short) 10, amountStyle, "G" + r + "-I" + r);
				rowId++;
			}

			// Closes the last group; brandManager stays null only when the map is empty.
			if (brandManager != null) {
				writeTotal(brandManager + " Total", firstRow);
			}

			// Widths are in 1/256 of a character, so 20 * 256 is about twenty characters.
			workSheet.setColumnWidth(0, 20 * 256);
			workSheet.setColumnWidth(1, 20 * 256);
			workSheet.setColumnWidth(2, 20 * 256);
			workSheet.setColumnWidth(3, 12 * 256);
			workSheet.setColumnWidth(4, 40 * 256);
			for (int i = 5; i <= 10; i++) {
				workSheet.setColumnWidth(i, 12 * 256);
			}

			Calendar cal = Params.getCurrentDate();
			int currentYear = cal.get(Calendar.YEAR);
			workSheet.getFooter().setLeft("Copyright Example Drinks Co " + currentYear);

			workSheet.setDisplayGridlines(false);

			workSheet.setFitToPage(true);
			// One page wide; a height of 0 lets the rows run over as many pages as they need.
			workSheet.getPrintSetup().setFitWidth((short) 1);
			workSheet.getPrintSetup().setFitHeight((short) 0);
			workSheet.getPrintSetup().setLandscape(true);
			workSheet.getPrintSetup().setPaperSize(XSSFPrintSetup.A4_PAPERSIZE);

			// A write error goes up to run, which reports it and enables Start again.
			FileOutputStream fileOut = new FileOutputStream(exportFile.getPath());
			workBook.write(fileOut);
			fileOut.close();

			// A cancel that arrives while the sheet is being built still leaves the file written,
			// but the file is not opened.
			if (keepRunning)
				exportComplete();
		}
	}

}
