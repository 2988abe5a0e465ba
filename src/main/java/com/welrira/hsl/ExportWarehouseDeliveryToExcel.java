/*
 * Shows a dialog for choosing sales-order filters (order-date range, warehouse, customer and
 * sales-order-number range) and, on Start, runs a worker thread that writes the matching orders to
 * an .xlsx workbook with Apache POI and then opens the file. The worker first counts the matching
 * orders in init, which sets numberOfRecords for the progress bar, and only then reads them in
 * createFile, ordered by warehouse name. createFile writes a header block per warehouse, one row
 * per order and a SUM total row per warehouse. For each order it runs further queries on a second
 * statement to pick the delivery postcode, add up cases and litres from the order lines, and find
 * a distribution band-rate code. The outer object holds the filter widgets, the name-to-ID lookup
 * vectors, the progress counters and the current thread, which the Cancel button and the window
 * listener stop through its keepRunning flag.
 */
package com.welrira.hsl;

import com.welrira.textfields.AutoCompleteComboBox;
import com.welrira.textfields.LightDateField;
import com.welrira.textfields.TextField;
import com.welrira.utils.EscapeDialog;
import com.standbysoft.component.date.swing.JDatePicker;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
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

import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.PrintSetup;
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
 * Constructing an instance loads the lookup lists and then builds and shows the dialog; every
 * export is started from that dialog.
 */
public class ExportWarehouseDeliveryToExcel {

	/**
	 * Used as the dialog title, as the text of the sheet's first cell, and as the argument to
	 * Params.getReportFile that decides the export file.
	 */
	private String			reportTitle				= "Warehouse Delivery Report";

	/**
	 * numberOfRecords is set by the worker's count query, and recordCount grows by one per written
	 * order. setProgress divides one by the other, and init throws before any row is written when
	 * the count is 0.
	 */
	private int				numberOfRecords			= 0;
	private int				recordCount				= 0;

	private EscapeDialog		dialog					= null;
	private JProgressBar	progressBar				= null;
	private JLabel				progressLabel			= null;
	private JDatePicker		dateFromParam			= null;
	private JDatePicker		dateToParam				= null;
	/**
	 * Both combo boxes start with empty lists; getWarehouses and getCustomers replace them with
	 * the loaded names only when their queries succeed.
	 */
	private AutoCompleteComboBox		warehouseParam			= new AutoCompleteComboBox(new Vector<String>());
	private AutoCompleteComboBox		customerParam			= new AutoCompleteComboBox(new Vector<String>());
	private TextField		salesOrderNumberFromParam	= new TextField(8);
	private TextField		salesOrderNumberToParam	= new TextField(8);

	/**
	 * Parallel vectors: the name at index i belongs to the ID at index i. Index 0 holds a blank
	 * name with ID 0, which is why the filters test getSelectedIndex() > 0 to mean a real choice.
	 */
	private Vector<Integer>	warehouseIDs			= new Vector<Integer>();
	private Vector<String>	warehouseNames			= new Vector<String>();

	/**
	 * Same layout as the warehouse vectors. Customers with a null trading name are left out of
	 * both vectors, so the indexes stay aligned.
	 */
	private Vector<Integer>	customerIDs				= new Vector<Integer>();
	private Vector<String>	customerNames			= new Vector<String>();

	private JButton	start		= new JButton("Start");
	private JButton	cancel			= new JButton("Cancel");

	private File				exportFile				= null;

	/**
	 * Holds the latest worker; each Start click replaces it, and Cancel and the window listener
	 * signal whichever instance is stored here.
	 */
	private WriteFileThread	writeFileThread			= null;

	/**
	 * Warehouses and customers load inside one try, so a database failure in the first skips the
	 * second. The error is shown and the dialog is still built, with the combo boxes holding no
	 * loaded names.
	 */
	public ExportWarehouseDeliveryToExcel() {

		try
		{
			getWarehouses();
			getCustomers();
		}
		catch (Exception ex)
		{
			JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}

		// createDialog ends by making the dialog visible, so the lookup lists are filled before
		// this call.
		createDialog();
	}

	private void createDialog() {
		dialog = new EscapeDialog(Params.frame, reportTitle, true);
		// Closing the dialog while an export runs sets the worker's stop flag. The worker notices
		// it only after finishing its current order row; it then still saves the file it has so
		// far but does not open it.
		dialog.addWindowListener(new WindowAdapter() {
			public void windowOpened(WindowEvent e) {
			}

			public void windowClosing(WindowEvent e) {
				if (writeFileThread != null) {
					writeFileThread.cancel();
				}
			}

			public void windowClosed(WindowEvent e) {
				if (writeFileThread != null) {
					writeFileThread.cancel();
				}
			}
		});

		// The overridden commitEdit fills in the month and year from Params.getCurrentDate when
		// the typed date leaves them unset, so typing just a day commits that day of the current
		// month and year. A failure while setting a field is ignored, and the edit is committed as
		// it stands.
		dateFromParam = new JDatePicker() {
			public void commitEdit() {
				if (!dateModel.isSet(Calendar.MONTH)) {
					try {
						dateModel.set(Calendar.MONTH, Params.getCurrentDate().get(Calendar.MONTH));
					}
					catch (Exception ex) {
					}
				}
				if (!dateModel.isSet(Calendar.YEAR)) {
					try {
						dateModel.set(Calendar.YEAR, Params.getCurrentDate().get(Calendar.YEAR));
					}
					catch (Exception ex) {
					}
				}
				super.commitEdit();
			}
		};
		dateFromParam.setPreferredSize(new Dimension(110, 20));
		dateFromParam.setEditable(true);
		// Starting with no date means no date filter is applied unless the user picks one.
		dateFromParam.setSelectedDate(null);

		// Same month and year completion as the from-date picker.
		dateToParam = new JDatePicker() {
			public void commitEdit() {
				if (!dateModel.isSet(Calendar.MONTH)) {
					try {
						dateModel.set(Calendar.MONTH, Params.getCurrentDate().get(Calendar.MONTH));
					}
					catch (Exception ex) {
					}
				}
				if (!dateModel.isSet(Calendar.YEAR)) {
					try {
						dateModel.set(Calendar.YEAR, Params.getCurrentDate().get(Calendar.YEAR));
					}
					catch (Exception ex) {
					}
				}
				super.commitEdit();
			}
		};
		dateToParam.setPreferredSize(new Dimension(110, 20));
		dateToParam.setEditable(true);
		dateToParam.setSelectedDate(null);

		warehouseParam.setEditable(true);
		warehouseParam.setBackground(Color.white);
		warehouseParam.setStrict(true);

		customerParam.setEditable(true);
		customerParam.setBackground(Color.white);
		customerParam.setStrict(true);

		// The 0 to 100 range matches the whole-percent values that setProgress passes in.
		progressBar = new JProgressBar(JProgressBar.HORIZONTAL, 0, 100);
		progressBar.setPreferredSize(new Dimension(800, 25));
		progressBar.setStringPainted(true);

		progressLabel = new JLabel(" ");
		progressLabel.setFont(progressLabel.getFont().deriveFont(java.awt.Font.PLAIN));
		progressLabel.setForeground(Color.black);

		// Disables Start and enables Cancel before launching a new worker, so this button cannot
		// start a second run while one is under way. The worker's error path turns both buttons
		// back.
		start.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				try
				{
					ExportWarehouseDeliveryToExcel.this.start.setEnabled(false);
					ExportWarehouseDeliveryToExcel.this.cancel.setEnabled(true);

					writeFileThread = new WriteFileThread();
					writeFileThread.start();
				}
				catch (Exception ex)
				{
					ExportWarehouseDeliveryToExcel.this.start.setEnabled(true);
					ExportWarehouseDeliveryToExcel.this.cancel.setEnabled(false);
					JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
				}
			}
		});

		// Cancel is enabled only once a worker exists, because its listener calls
		// writeFileThread.cancel() directly.
		cancel.setEnabled(false);
		cancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				writeFileThread.cancel();
			}
		});

		/**
		 * Parameters
		 */
		JPanel datePanel = new JPanel();
		datePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
		datePanel.add(dateFromParam);
		datePanel.add(new JLabel("  To: "));
		datePanel.add(dateToParam);

		JPanel warehousePanel = new JPanel();
		warehousePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
		warehousePanel.add(warehouseParam);

		JPanel customerPanel = new JPanel();
		customerPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
		customerPanel.add(customerParam);

		JPanel salesOrderNumberPanel = new JPanel();
		salesOrderNumberPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
		salesOrderNumberPanel.add(salesOrderNumberFromParam);
		salesOrderNumberPanel.add(new JLabel("  To: "));
		salesOrderNumberPanel.add(salesOrderNumberToParam);

		JPanel labelsPanel = new JPanel();
		// The label grid and the field grid both have four rows, so each caption sits beside its
		// row of inputs: dates, warehouse, customer and sales-order numbers.
		labelsPanel.setLayout(new GridLayout(4, 0, 0, 7));
		labelsPanel.add(new JLabel("Date from: "));
		labelsPanel.add(new JLabel("Warehouse: "));
		labelsPanel.add(new JLabel("Customer: "));
		labelsPanel.add(new JLabel("SO number from: "));

		JPanel fieldsPanel = new JPanel();
		fieldsPanel.setLayout(new GridLayout(4, 0, 0, 3));
		fieldsPanel.add(datePanel);
		fieldsPanel.add(warehousePanel);
		fieldsPanel.add(customerPanel);
		fieldsPanel.add(salesOrderNumberPanel);

		JPanel paramPanel = new JPanel();
		paramPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		paramPanel.add(labelsPanel);
		paramPanel.add(fieldsPanel);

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
		// The large top and bottom insets push the two buttons down beside the parameter rows.
		controlPanel.setBorder(new EmptyBorder(90, 0, 40, 5));

		dialog.getContentPane().add(detailBox, BorderLayout.CENTER);
		dialog.getContentPane().add(controlPanel, BorderLayout.EAST);
		dialog.pack();

		// Place Window in the centre of the screen
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		// getSize returns a copy, so clamping its height or width changes only the computed
		// position, not the dialog itself. Example: on a 1080-pixel-high screen, a 1200-pixel
		// dialog is treated as 540 high and placed at y = (1080 - 540) / 2 = 270.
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
	 * Get list of warehouses from database.
	 * 
	 * @throws Exception
	 */
	private void getWarehouses()
	throws Exception {
		// Clearing first makes the method repeatable. The blank entry with ID 0 is added before
		// the query, so it becomes index 0 of the combo box and stands for no warehouse filter.
		warehouseIDs.removeAllElements();
		warehouseNames.removeAllElements();

		warehouseIDs.addElement(new Integer(0));
		warehouseNames.addElement("");

		String query = " select ID,"
			+ "	 Name"
			+ " from"
			+ "	 tblWarehouse"
			+ " order by Name";

		try
		{
			// Uses the shared Params.db_statement. Rows arrive in name order, which is the order
			// shown in the combo box, and null names are kept as null entries so IDs and names
			// stay aligned.
			ResultSet resultSet = Params.db_statement.executeQuery(query);
			while (resultSet.next()) {
				int warehouseID = resultSet.getInt(1);
				String warehouseName = resultSet.getString(2);

				if (warehouseName != null) {
					warehouseName = warehouseName.trim();
				}

				warehouseIDs.addElement(new Integer(warehouseID));
				warehouseNames.addElement(warehouseName);
			}
			resultSet.close();
		}
		catch (SQLException ex)
		{
			// SQL failures are rethrown as a plain Exception whose message carries the SQL state
			// and the vendor error code; the constructor shows that message.
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}

		// Only reached when the query succeeded.
		warehouseParam.setDataList(warehouseNames);
		warehouseParam.setPreferredSize(new Dimension(300, 20));
	}

	/**
	 * Scans warehouseNames for the first equal name and returns the ID at the same index, or 0
	 * when no name matches. With duplicate names, the first in name order wins.
	 */
	private int getWarehouseID(String warehouseName) {
		int warehouseID = 0;
		for (int i = 0; i < warehouseNames.size(); i++) {
			if (warehouseName.equals(warehouseNames.elementAt(i))) {
				warehouseID = warehouseIDs.elementAt(i).intValue();
				break;
			}
		}
		return warehouseID;
	}

	/**
	 * Finds the display name with indexOf, so the first of any duplicate names decides the ID. The
	 * names compared are the strings built by Params.getCustomerName, not the raw trading names.
	 */
	private int getCustomerID(String customerName) {
		Integer customerID = null;
		int i = customerNames.indexOf(customerName);
		if (i >= 0) {
			customerID = customerIDs.elementAt(i);
		}
		return customerID;
	}

	/**
	 * Get list of customers from database.
	 * 
	 * @throws Exception
	 */
	private void getCustomers()
	throws Exception {
		customerIDs.removeAllElements();
		customerNames.removeAllElements();

		customerIDs.addElement(new Integer(0));
		customerNames.addElement("");

		// The address columns come from a left join, so a customer without an address row yields
		// nulls for them.
		String query = " select tblCustomer.ID,"
			+ "	 tblCustomer.TradingName,"
			+ "        tblAddress.Line1,"
			+ "        tblAddress.Line2,"
			+ "        tblAddress.Line3,"
			+ "        tblAddress.Town,"
			+ "        tblAddress.County,"
			+ "        tblAddress.Postcode,"
			+ "        tblAddress.Country"
			+ " from "
			+ "  tblCustomer left join tblAddress on"
			+ "     tblAddress.ID = tblCustomer.AddressID"
			+ " order by tblCustomer.TradingName";

		try
		{
			ResultSet resultSet = Params.db_statement.executeQuery(query);
			while (resultSet.next()) {
				int customerID = resultSet.getInt(1);
				String customerName = resultSet.getString(2);
				String addressLine1 = resultSet.getString(3);
				resultSet.getString(4);
				resultSet.getString(5);
				String addressTown = resultSet.getString(6);
				resultSet.getString(7);
				String addressPostcode = resultSet.getString(8);
				resultSet.getString(9);

				if (customerName != null) {
					customerName = Params.getCustomerName(customerName.trim(), addressLine1, addressTown, addressPostcode);
					customerIDs.addElement(new Integer(customerID));
					customerNames.addElement(customerName);
				}
			}
			resultSet.close();
		}
		catch (SQLException ex)
		{
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}

		customerParam.setDataList(customerNames);
		customerParam.setPreferredSize(new Dimension(700, 20));
	}

	/**
	 * Escape single quotes for use inside an SQL string literal.
	 */
	private String sqlText(String value) {
		// Doubling each single quote keeps typed text inside its quoted SQL literal: O'Brien
		// becomes O''Brien.
		return value.replace("'", "''");
	}

	/**
	 * Calculate percentage of records written to export file.
	 */
	private void setProgress() {
		// Worked example: 37 of 120 records gives 37 / 120 * 100 = 30.83, rounded to 31. The bar
		// shows 31%, and the label reads "37 records exported [out of 120]", with both numbers
		// grouped by the default-locale NumberFormat.
		Double progressPct = new Double((double)Math.round((double) recordCount / numberOfRecords * 100));
		int progress = progressPct.intValue();

		progressBar.setValue(progress);
		progressBar.setString(progress + "%");

		NumberFormat numberFormat = NumberFormat.getInstance();
		progressLabel.setText("    " + numberFormat.format(recordCount) + " records exported [out of " + numberFormat.format(numberOfRecords) + "]");
	}

	/**
	 * Opens exportFile with the desktop's associated application through JDIC. A failure to launch
	 * is reported in a dialog, and the saved file is left in place.
	 */
	private void exportComplete() {
		try
		{
			Desktop.open(exportFile);
		}
		catch (Exception ex)
		{
			JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}
	}
	/**
	 * Display error message when an exception has occurred on WriteFileThread.
	 * 
	 * @param exceptionMessage
	 * @param exceptionTitle
	 */
	public void threadException(final String exceptionMessage, final String exceptionTitle) {
		// Called from the worker thread, so the message dialog is queued onto the event dispatch
		// thread with invokeLater rather than shown directly.
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				JOptionPane.showMessageDialog(Params.frame, exceptionMessage, exceptionTitle, JOptionPane.ERROR_MESSAGE);
			}
		});
	}

	/**
	 * Write Sales Order data to spreadsheet.
	 */
	class WriteFileThread extends Thread {
		/**
		 * One worker runs per Start click: run calls init, which counts the matching orders, and
		 * then createFile, which writes and saves the workbook. cancel() clears this flag, and
		 * createFile checks it once per order, after that order's row is written.
		 */
		private boolean			keepRunning					= true;

		/**
		 * The workbook, fonts and styles are all created in createFile, and the fonts exist before
		 * setCellStyles builds the styles that reference them.
		 */
		private XSSFWorkbook	workBook					= null;
		private XSSFSheet		workSheet					= null;
		private XSSFRow		row							= null;

		private XSSFFont		titleFont					= null;
		private XSSFFont		normalFont					= null;
		private XSSFFont		boldFont					= null;

		private XSSFCellStyle	titleStyle					= null;
		private XSSFCellStyle	titleCenterStyle			= null;
		private XSSFCellStyle	normalStyle					= null;
		private XSSFCellStyle	normalCenterStyle			= null;
		private XSSFCellStyle	normalRightStyle			= null;
		private XSSFCellStyle	boldStyle					= null;
		private XSSFCellStyle	boldRightStyle				= null;
		private XSSFCellStyle	wrapStyle					= null;
		private XSSFCellStyle	amountStyle					= null;
		private XSSFCellStyle	numberStyle					= null;
		private XSSFCellStyle	boldAmountStyle				= null;
		private XSSFCellStyle	percentStyle				= null;

		/**
		 * The preferred delivery address type, read from tblParameters row 1 in init. The value 0,
		 * from a zero in that row or from no row at all, means the customer's main-address
		 * postcode is used directly.
		 */
		private int				customerSalesOrderAddressTypeID	= 0;

		/**
		 * On success, including a cancelled run, the dialog is disposed after createFile returns.
		 * On any exception the buttons are reset so Start can be pressed again, and the message is
		 * shown, for example "No matching records found" from init.
		 */
		public void run() {
			try
			{
				init();
				createFile();

				dialog.dispose();
			}
			catch (Exception e)
			{
				ExportWarehouseDeliveryToExcel.this.start.setEnabled(true);
				ExportWarehouseDeliveryToExcel.this.cancel.setEnabled(false);

				/**
				 * Display error message.
				 */
				threadException(e.getMessage(), "Error");
			}

		}

		/**
		 * Only sets the flag; the loop in createFile notices it between rows.
		 */
		public void cancel() {
			keepRunning = false;
		}

		/**
		 * Write cell.
		 */
		private XSSFCell setCell(XSSFRow row, short column, XSSFCellStyle style, String value) {
			// Stores the string as rich text and applies the given style. The overloads all follow
			// the same create, set value, set style steps, so each cell gets both a value and
			// borders.
			XSSFCell cell = row.createCell(column);
			cell.setCellValue(new XSSFRichTextString(value));
			cell.setCellStyle(style);
			return cell;
		}

		/**
		 * Write cell.
		 */
		private XSSFCell setCell(XSSFRow row, short column, XSSFCellStyle style, float value) {
			// The float widens to double when stored, so 0.1f is kept as about 0.10000000149. The
			// two-decimal amount styles display it as 0.10.
			XSSFCell cell = row.createCell(column);
			cell.setCellValue(value);
			cell.setCellStyle(style);
			return cell;
		}

		/**
		 * Write cell.
		 */
		private XSSFCell setCell(XSSFRow row, short column, XSSFCellStyle style, boolean value) {
			XSSFCell cell = row.createCell(column);
			cell.setCellValue(value);
			cell.setCellStyle(style);
			return cell;
		}

		/**
		 * Write formula cell.
		 */
		private XSSFCell setCellFormula(XSSFRow row, short column, XSSFCellStyle style, String formula) {
			// The formula text has no leading equals sign, e.g. "SUM(D5:D8)", and the spreadsheet
			// application computes its value when the file is opened.
			XSSFCell cell = row.createCell(column);
			cell.setCellFormula(formula);
			cell.setCellStyle(style);
			return cell;
		}

		/**
		 * Define cell styles.
		 */
		private void setCellStyles(String amountFormat) {
			// getFormat returns the workbook's index for a format string and adds the string if it
			// is new, so both data-format objects refer to the same workbook format table.
			XSSFDataFormat amntFormat = workBook.createDataFormat();
			XSSFDataFormat pctFormat = workBook.createDataFormat();

			// Each style has thin borders on all four sides; blank bordered cells are written
			// wherever a row should show a continuous grid.
			titleStyle = workBook.createCellStyle();
			titleStyle.setFont(titleFont);
			titleStyle.setWrapText(true);
			titleStyle.setBorderTop(CellStyle.BORDER_THIN);
			titleStyle.setBorderBottom(CellStyle.BORDER_THIN);
			titleStyle.setBorderLeft(CellStyle.BORDER_THIN);
			titleStyle.setBorderRight(CellStyle.BORDER_THIN);

			titleCenterStyle = workBook.createCellStyle();
			titleCenterStyle.setFont(titleFont);
			titleCenterStyle.setWrapText(true);
			titleCenterStyle.setBorderTop(CellStyle.BORDER_THIN);
			titleCenterStyle.setBorderBottom(CellStyle.BORDER_THIN);
			titleCenterStyle.setBorderLeft(CellStyle.BORDER_THIN);
			titleCenterStyle.setBorderRight(CellStyle.BORDER_THIN);
			titleCenterStyle.setAlignment(CellStyle.ALIGN_CENTER);

			normalStyle = workBook.createCellStyle();
			normalStyle.setFont(normalFont);
			normalStyle.setBorderTop(CellStyle.BORDER_THIN);
			normalStyle.setBorderBottom(CellStyle.BORDER_THIN);
			normalStyle.setBorderLeft(CellStyle.BORDER_THIN);
			normalStyle.setBorderRight(CellStyle.BORDER_THIN);
			normalStyle.setVerticalAlignment(CellStyle.VERTICAL_TOP);

			normalCenterStyle = workBook.createCellStyle();
			normalCenterStyle.setFont(normalFont);
			normalCenterStyle.setBorderTop(CellStyle.BORDER_THIN);
			normalCenterStyle.setBorderBottom(CellStyle.BORDER_THIN);
			normalCenterStyle.setBorderLeft(CellStyle.BORDER_THIN);
			normalCenterStyle.setBorderRight(CellStyle.BORDER_THIN);
			normalCenterStyle.setAlignment(CellStyle.ALIGN_CENTER);
			normalCenterStyle.setVerticalAlignment(CellStyle.VERTICAL_TOP);

			normalRightStyle = workBook.createCellStyle();
			normalRightStyle.setFont(normalFont);
			normalRightStyle.setBorderTop(CellStyle.BORDER_THIN);
			normalRightStyle.setBorderBottom(CellStyle.BORDER_THIN);
			normalRightStyle.setBorderLeft(CellStyle.BORDER_THIN);
			normalRightStyle.setBorderRight(CellStyle.BORDER_THIN);
			normalRightStyle.setAlignment(CellStyle.ALIGN_RIGHT);
			normalRightStyle.setVerticalAlignment(CellStyle.VERTICAL_TOP);

			boldStyle = workBook.createCellStyle();
			boldStyle.setFont(boldFont);
			boldStyle.setBorderTop(CellStyle.BORDER_THIN);
			boldStyle.setBorderBottom(CellStyle.BORDER_THIN);
			boldStyle.setBorderLeft(CellStyle.BORDER_THIN);
			boldStyle.setBorderRight(CellStyle.BORDER_THIN);
			boldStyle.setVerticalAlignment(CellStyle.VERTICAL_TOP);

			boldRightStyle = workBook.createCellStyle();
			boldRightStyle.setFont(boldFont);
			boldRightStyle.setBorderTop(CellStyle.BORDER_THIN);
			boldRightStyle.setBorderBottom(CellStyle.BORDER_THIN);
			boldRightStyle.setBorderLeft(CellStyle.BORDER_THIN);
			boldRightStyle.setBorderRight(CellStyle.BORDER_THIN);
			boldRightStyle.setAlignment(CellStyle.ALIGN_RIGHT);
			boldRightStyle.setVerticalAlignment(CellStyle.VERTICAL_TOP);

			wrapStyle = workBook.createCellStyle();
			wrapStyle.setFont(normalFont);
			wrapStyle.setWrapText(true);
			wrapStyle.setBorderTop(CellStyle.BORDER_THIN);
			wrapStyle.setBorderBottom(CellStyle.BORDER_THIN);
			wrapStyle.setBorderLeft(CellStyle.BORDER_THIN);
			wrapStyle.setBorderRight(CellStyle.BORDER_THIN);
			wrapStyle.setVerticalAlignment(CellStyle.VERTICAL_TOP);

			amountStyle = workBook.createCellStyle();
			amountStyle.setFont(normalFont);
			// With the "#,##0.00" format passed in by createFile, 1234.5 displays as 1,234.50.
			amountStyle.setDataFormat(amntFormat.getFormat(amountFormat));
			amountStyle.setBorderTop(CellStyle.BORDER_THIN);
			amountStyle.setBorderBottom(CellStyle.BORDER_THIN);
			amountStyle.setBorderLeft(CellStyle.BORDER_THIN);
			amountStyle.setBorderRight(CellStyle.BORDER_THIN);
			amountStyle.setVerticalAlignment(CellStyle.VERTICAL_TOP);

			boldAmountStyle = workBook.createCellStyle();
			boldAmountStyle.setFont(boldFont);
			boldAmountStyle.setDataFormat(amntFormat.getFormat(amountFormat));
			boldAmountStyle.setBorderTop(CellStyle.BORDER_THIN);
			boldAmountStyle.setBorderBottom(CellStyle.BORDER_THIN);
			boldAmountStyle.setBorderLeft(CellStyle.BORDER_THIN);
			boldAmountStyle.setBorderRight(CellStyle.BORDER_THIN);
			boldAmountStyle.setVerticalAlignment(CellStyle.VERTICAL_TOP);

			numberStyle = workBook.createCellStyle();
			numberStyle.setFont(normalFont);
			// "#,##0" shows whole numbers with grouping: 1234.6 displays as 1,235.
			numberStyle.setDataFormat(amntFormat.getFormat("#,##0"));
			numberStyle.setBorderTop(CellStyle.BORDER_THIN);
			numberStyle.setBorderBottom(CellStyle.BORDER_THIN);
			numberStyle.setBorderLeft(CellStyle.BORDER_THIN);
			numberStyle.setBorderRight(CellStyle.BORDER_THIN);
			numberStyle.setVerticalAlignment(CellStyle.VERTICAL_TOP);

			percentStyle = workBook.createCellStyle();
			percentStyle.setFont(normalFont);
			// "0%" multiplies by 100 for display: 0.25 shows as 25%.
			percentStyle.setDataFormat(pctFormat.getFormat("0%"));
			percentStyle.setBorderTop(CellStyle.BORDER_THIN);
			percentStyle.setBorderBottom(CellStyle.BORDER_THIN);
			percentStyle.setBorderLeft(CellStyle.BORDER_THIN);
			percentStyle.setBorderRight(CellStyle.BORDER_THIN);
			percentStyle.setVerticalAlignment(CellStyle.VERTICAL_TOP);
		}

		/**
		 * Get number of records to be written to export file.
		 * 
		 * @throws Exception
		 */
		private void init()
		throws Exception {
			// The preferred address type is read first, so it is ready for every order that
			// createFile processes.
			String query = " select CustomerSalesOrderAddressTypeID"
				+ " from "
				+ "  tblParameters"
				+ " where"
				+ "  ID = 1";

			ResultSet resultSet = Params.db_statement.executeQuery(query);
			if (resultSet.next()) {
				customerSalesOrderAddressTypeID = resultSet.getInt(1);
			}
			resultSet.close();

			// Both pickers are read into LightDateField objects set to the application's display
			// and database formats. An empty text afterwards is treated as no date chosen, and
			// getDBQueryDate supplies the literal placed into the SQL.
			LightDateField dateFrom = new LightDateField();
			dateFrom.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
			java.util.Date date = ExportWarehouseDeliveryToExcel.this.dateFromParam.getSelectedDate();
			dateFrom.setDate(date);

			LightDateField dateTo = new LightDateField();
			dateTo.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
			date = ExportWarehouseDeliveryToExcel.this.dateToParam.getSelectedDate();
			dateTo.setDate(date);

			// Gets the same filters as the main query in createFile. recordCount is measured
			// against this count, so the two filter blocks have to be changed together for the
			// percentage to stay meaningful.
			String countQuery = " select count(*) from"
				+ "	 (tblSalesOrder left join tblWarehouse on"
				+ "	 tblWarehouse.ID = tblSalesOrder.WarehouseID) left join tblCustomer on"
				+ "	 tblCustomer.ID = tblSalesOrder.CustomerID";

			// whereClause stays null until the first filter applies. Each filter then either
			// starts it with "where" or appends "and", so any subset of filters yields valid SQL.
			String whereClause = null;

			// Index 0 is the blank entry, so only a real selection adds a warehouse condition,
			// using the ID looked up from the selected name.
			if (ExportWarehouseDeliveryToExcel.this.warehouseParam.getSelectedIndex() > 0) {
				if (whereClause == null) {
					whereClause = " where   tblSalesOrder.WarehouseID = " + getWarehouseID((String) ExportWarehouseDeliveryToExcel.this.warehouseParam.getSelectedItem());
				}
				else {
					whereClause += " and	 tblSalesOrder.WarehouseID = " + getWarehouseID((String) ExportWarehouseDeliveryToExcel.this.warehouseParam.getSelectedItem());
				}
			}

			if (ExportWarehouseDeliveryToExcel.this.customerParam.getSelectedIndex() > 0) {
				if (whereClause == null) {
					whereClause = " where   tblCustomer.ID = " + getCustomerID((String) ExportWarehouseDeliveryToExcel.this.customerParam.getSelectedItem());
				}
				else {
					whereClause += " and	 tblCustomer.ID = " + getCustomerID((String) ExportWarehouseDeliveryToExcel.this.customerParam.getSelectedItem());
				}
			}

			// The date fields give four cases. Both dates give an inclusive between range, the
			// from date alone gives >=, the to date alone gives <=, and neither adds no condition.
			if (!dateFrom.getText().equals("")) {
				if (!dateTo.getText().equals("")) {
					if (whereClause == null) {
						whereClause = " where   tblSalesOrder.OrderPlacedDate between " + dateFrom.getDBQueryDate() + "					and " + dateTo.getDBQueryDate();
					}
					else {
						whereClause += " and    tblSalesOrder.OrderPlacedDate between " + dateFrom.getDBQueryDate() + "                                      and " + dateTo.getDBQueryDate();
					}
				}
				else {
					if (whereClause == null) {
						whereClause = " where   tblSalesOrder.OrderPlacedDate >= " + dateFrom.getDBQueryDate();
					}
					else {
						whereClause += " and	 tblSalesOrder.OrderPlacedDate >= " + dateFrom.getDBQueryDate();
					}
				}
			}
			else {
				if (!dateTo.getText().equals("")) {
					if (whereClause == null) {
						whereClause = " where   tblSalesOrder.OrderPlacedDate <= " + dateTo.getDBQueryDate();
					}
					else {
						whereClause += " and	 tblSalesOrder.OrderPlacedDate <= " + dateTo.getDBQueryDate();
					}
				}
			}

			// Sales-order numbers are compared as quoted strings. Both fields give a between range
			// in string order, so "100" to "200" also takes in "1500". One field alone matches
			// that number exactly. Values pass through sqlText first.
			if (!ExportWarehouseDeliveryToExcel.this.salesOrderNumberFromParam.getText().equals("")) {
				if (!ExportWarehouseDeliveryToExcel.this.salesOrderNumberToParam.getText().equals("")) {
					if (whereClause == null) {
						whereClause = " where   tblSalesOrder.SalesOrderNumber between '" + sqlText(ExportWarehouseDeliveryToExcel.this.salesOrderNumberFromParam.getText()) + "'" + "					     and '" + sqlText(ExportWarehouseDeliveryToExcel.this.salesOrderNumberToParam.getText()) + "'";
					} else {
						whereClause += " and    tblSalesOrder.SalesOrderNumber between '" + sqlText(ExportWarehouseDeliveryToExcel.this.salesOrderNumberFromParam.getText()) + "'" + "					and '" + sqlText(ExportWarehouseDeliveryToExcel.this.salesOrderNumberToParam.getText()) + "'";
					}
				}
				else {
					if (whereClause == null) {
						whereClause = " where   tblSalesOrder.SalesOrderNumber = '" + sqlText(ExportWarehouseDeliveryToExcel.this.salesOrderNumberFromParam.getText()) + "'";
					} else {
						whereClause += " and	 tblSalesOrder.SalesOrderNumber = '" + sqlText(ExportWarehouseDeliveryToExcel.this.salesOrderNumberFromParam.getText()) + "'";
					}
				}
			} else {
				if (!ExportWarehouseDeliveryToExcel.this.salesOrderNumberToParam.getText().equals("")) {
					if (whereClause == null) {
						whereClause = " where   tblSalesOrder.SalesOrderNumber = '" + sqlText(ExportWarehouseDeliveryToExcel.this.salesOrderNumberToParam.getText()) + "'";
					} else {
						whereClause += " and	 tblSalesOrder.SalesOrderNumber = '" + sqlText(ExportWarehouseDeliveryToExcel.this.salesOrderNumberToParam.getText()) + "'";
					}
				}
			}

			if (whereClause != null) {
				countQuery += whereClause;
			}
			try
			{
				resultSet = Params.db_statement.executeQuery(countQuery);
				if (resultSet.next()) {
					numberOfRecords = resultSet.getInt(1);
				}
				resultSet.close();
			}
			catch (SQLException ex)
			{
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}
			// A zero count stops the run here with a message, before any file is created, and so
			// before setProgress could divide by it.
			if (numberOfRecords == 0) {
				throw new Exception("No matching records found");
			}
		}

		/**
		 * Read sales orders and write data to export file.
		 * 
		 * @throws Exception
		 */
		private void createFile()
		throws Exception {
			// rowId is the 0-based index of the next sheet row to write. warehouseFirstRow is the
			// index of the current warehouse's first order row and is used for the SUM ranges.
			int rowId = 0;
			int warehouseFirstRow = 0;

			/**
			 * Create file.
			 */
			LightDateField dateFrom = new LightDateField();
			dateFrom.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
			java.util.Date date = ExportWarehouseDeliveryToExcel.this.dateFromParam.getSelectedDate();
			dateFrom.setDate(date);

			LightDateField dateTo = new LightDateField();
			dateTo.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
			date = ExportWarehouseDeliveryToExcel.this.dateToParam.getSelectedDate();
			dateTo.setDate(date);

			LightDateField today = new LightDateField();
			today.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
			today.setDate(Params.getCurrentDate());

			// Params.getReportFile decides the output path from the report title; exportComplete
			// later opens that same file.
			exportFile = Params.getReportFile(reportTitle);

			workBook = new XSSFWorkbook();
			workSheet = workBook.createSheet();

			// The three fonts are all Tahoma 8 point: bold for titles and headings, plain for
			// data, and bold again for totals.
			titleFont = workBook.createFont();
			titleFont.setFontName("Tahoma");
			titleFont.setFontHeightInPoints((short) 8);
			titleFont.setBoldweight(Font.BOLDWEIGHT_BOLD);

			normalFont = workBook.createFont();
			normalFont.setFontName("Tahoma");
			normalFont.setFontHeightInPoints((short) 8);

			boldFont = workBook.createFont();
			boldFont.setFontName("Tahoma");
			boldFont.setFontHeightInPoints((short) 8);
			boldFont.setBoldweight(Font.BOLDWEIGHT_BOLD);

			String amountFormat = "#,##0.00";

			setCellStyles(amountFormat);

			/**
			 * Title.
			 */
			row = workSheet.createRow(rowId);
			// The title merges columns A to J of row 0. Cells 1 to 9 are still written with the
			// bordered title style so the border runs along the whole merged area. Row 1 stays
			// blank, so the first warehouse header lands at row index 2.
			workSheet.addMergedRegion(new CellRangeAddress(rowId, rowId, 0, 9));
			setCell(row, (short) 0, titleStyle, reportTitle);
			setCell(row, (short) 1, titleStyle, "");
			setCell(row, (short) 2, titleStyle, "");
			setCell(row, (short) 3, titleStyle, "");
			setCell(row, (short) 4, titleStyle, "");
			setCell(row, (short) 5, titleStyle, "");
			setCell(row, (short) 6, titleStyle, "");
			setCell(row, (short) 7, titleStyle, "");
			setCell(row, (short) 8, titleStyle, "");
			setCell(row, (short) 9, titleStyle, "");
			rowId++;

			rowId++;

			// The value 0 means no warehouse group has been opened yet, so the first change of ID
			// opens a group without writing a total first.
			long currentWarehouseID = 0;

			// One LightDateField is reused for every order to turn the transport invoiced date
			// into display text.
			LightDateField transportInvoicedDate = new LightDateField();
			transportInvoicedDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);

			try
			{
				// The left joins keep orders that lack a warehouse, customer or address; for
				// those, IDs read as 0 and text columns as null. Ordering by warehouse name and
				// then sales-order number keeps each warehouse name's orders together, and the
				// group-break logic below relies on that.
				String query = " select tblWarehouse.ID,"
					+ "	 tblWarehouse.Name,"
					+ "	 tblSalesOrder.ID,"
					+ "	 tblSalesOrder.SalesOrderNumber,"
					+ "	 tblCustomer.ID,"
					+ "	 tblCustomer.TradingName,"
					+ "        tblCustomer.AddressTypeID,"
					+ "        tblAddress.Postcode,"
					+ "	 tblSalesOrder.TimedDeliveryCharge,"
					+ "	 tblSalesOrder.DistributionCharge,"
					+ "	 tblSalesOrder.TransportInvoicedDate,"
					+ "	 tblSalesOrder.TransportInvoiceReference"
					+ " from"
					+ "	 ((tblSalesOrder left join tblWarehouse on"
					+ "	 tblWarehouse.ID = tblSalesOrder.WarehouseID) left join tblCustomer on"
					+ "	 tblCustomer.ID = tblSalesOrder.CustomerID) left join tblAddress on "
					+ "    tblAddress.ID = tblCustomer.AddressID";

				// The same filter construction as in init, applied here to the full select.
				String whereClause = null;

				if (ExportWarehouseDeliveryToExcel.this.warehouseParam.getSelectedIndex() > 0) {
					if (whereClause == null) {
						whereClause = " where   tblSalesOrder.WarehouseID = " + getWarehouseID((String) ExportWarehouseDeliveryToExcel.this.warehouseParam.getSelectedItem());
					}
					else {
						whereClause += " and	 tblSalesOrder.WarehouseID = " + getWarehouseID((String) ExportWarehouseDeliveryToExcel.this.warehouseParam.getSelectedItem());
					}
				}

				if (ExportWarehouseDeliveryToExcel.this.customerParam.getSelectedIndex() > 0) {
					if (whereClause == null) {
						whereClause = " where   tblCustomer.ID = " + getCustomerID((String) ExportWarehouseDeliveryToExcel.this.customerParam.getSelectedItem());
					}
					else {
						whereClause += " and	 tblCustomer.ID = " + getCustomerID((String) ExportWarehouseDeliveryToExcel.this.customerParam.getSelectedItem());
					}
				}

				if (!dateFrom.getText().equals("")) {
					if (!dateTo.getText().equals("")) {
						if (whereClause == null) {
							whereClause = " where   tblSalesOrder.OrderPlacedDate between " + dateFrom.getDBQueryDate() + "					and " + dateTo.getDBQueryDate();
						}
						else {
							whereClause += " and    tblSalesOrder.OrderPlacedDate between " + dateFrom.getDBQueryDate() + "                                      and " + dateTo.getDBQueryDate();
						}
					}
					else {
						if (whereClause == null) {
							whereClause = " where   tblSalesOrder.OrderPlacedDate >= " + dateFrom.getDBQueryDate();
						}
						else {
							whereClause += " and	 tblSalesOrder.OrderPlacedDate >= " + dateFrom.getDBQueryDate();
						}
					}
				}
				else if (!dateTo.getText().equals("")) {
					if (whereClause == null) {
						whereClause = " where   tblSalesOrder.OrderPlacedDate <= " + dateTo.getDBQueryDate();
					} else {
						whereClause += " and	 tblSalesOrder.OrderPlacedDate <= " + dateTo.getDBQueryDate();
					}
				}

				if (!ExportWarehouseDeliveryToExcel.this.salesOrderNumberFromParam.getText().equals("")) {
					if (!ExportWarehouseDeliveryToExcel.this.salesOrderNumberToParam.getText().equals("")) {
						if (whereClause == null) {
							whereClause = " where   tblSalesOrder.SalesOrderNumber between '" + sqlText(ExportWarehouseDeliveryToExcel.this.salesOrderNumberFromParam.getText()) + "'" + "					 and '" + sqlText(ExportWarehouseDeliveryToExcel.this.salesOrderNumberToParam.getText()) + "'";
						} else {
							whereClause += " and    tblSalesOrder.SalesOrderNumber between '" + sqlText(ExportWarehouseDeliveryToExcel.this.salesOrderNumberFromParam.getText()) + "'" + "					    and '" + sqlText(ExportWarehouseDeliveryToExcel.this.salesOrderNumberToParam.getText()) + "'";
						}
					} else {
						if (whereClause == null) {
							whereClause = " where   tblSalesOrder.SalesOrderNumber = '" + sqlText(ExportWarehouseDeliveryToExcel.this.salesOrderNumberFromParam.getText()) + "'";
						}
						else {
							whereClause += " and	 tblSalesOrder.SalesOrderNumber = '" + sqlText(ExportWarehouseDeliveryToExcel.this.salesOrderNumberFromParam.getText()) + "'";
						}
					}
				} else {
					if (!ExportWarehouseDeliveryToExcel.this.salesOrderNumberToParam.getText().equals("")) {
						if (whereClause == null) {
							whereClause = " where   tblSalesOrder.SalesOrderNumber = '" + sqlText(ExportWarehouseDeliveryToExcel.this.salesOrderNumberToParam.getText()) + "'";
						}
						else {
							whereClause += " and	 tblSalesOrder.SalesOrderNumber = '" + sqlText(ExportWarehouseDeliveryToExcel.this.salesOrderNumberToParam.getText()) + "'";
						}
					}
				}

				if (whereClause != null) {
					query += whereClause;
				}

				query += " order by tblWarehouse.Name,"
					+ "	   tblSalesOrder.SalesOrderNumber";

				// While this result set is open, each per-order lookup goes through
				// Params.db_statement2, because another query on db_statement would close this
				// result set under JDBC rules.
				ResultSet resultSet = Params.db_statement.executeQuery(query);
				while (resultSet.next()) {
					long warehouseID = resultSet.getLong(1);
					String warehouseName = resultSet.getString(2);
					long salesOrderID = resultSet.getLong(3);
					String salesOrderNumber = resultSet.getString(4);
					long customerID = resultSet.getLong(5);
					String customerName = resultSet.getString(6);
					int customerAddressTypeID = resultSet.getInt(7);
					String customerAddressPostcode = resultSet.getString(8);
					float timedDeliveryCharge = resultSet.getFloat(9);
					float distributionCharge = resultSet.getFloat(10);
					transportInvoicedDate.setDate(resultSet.getDate(11));
					String transportInvoiceReference = resultSet.getString(12);

					if (warehouseName != null) {
						warehouseName = warehouseName.trim();
					}
					if (salesOrderNumber != null) {
						salesOrderNumber = salesOrderNumber.trim();
					}
					if (customerName != null) {
						customerName = customerName.trim();
					}
					if (customerAddressPostcode != null) {
						customerAddressPostcode = customerAddressPostcode.trim();
					}
					if (transportInvoiceReference != null) {
						transportInvoiceReference = transportInvoiceReference.trim();
					}

					// If the customer's main address already has the preferred type, or no
					// preferred type is configured, the main-address postcode is used. Otherwise
					// the first address of the preferred type, found among the customer's extra
					// addresses or its main address, supplies the postcode, falling back to the
					// main postcode when none exists.
					String customerPostcode = "";
					if (customerAddressTypeID == customerSalesOrderAddressTypeID || customerSalesOrderAddressTypeID == 0) {
						customerPostcode = customerAddressPostcode;
					}
					else {
						boolean exists = false;
						String query2 = " select Postcode"
							+ " from "
							+ "  tblAddress"
							+ " where "
							+ " (ID in (select AddressID from tblCustomerAddress where CustomerID = " + customerID + " and AddressTypeID = " + customerSalesOrderAddressTypeID + ")"
							+ " or"
							+ "      ID = (select AddressID from tblCustomer where ID = " + customerID + " and AddressTypeID = " + customerSalesOrderAddressTypeID + "))";
						ResultSet resultSet2 = Params.db_statement2.executeQuery(query2);
						if (resultSet2.next()) {
							customerPostcode = resultSet2.getString(1);
							if (customerPostcode != null) {
								customerPostcode = customerPostcode.trim();
							}
							exists = true;
						}
						resultSet2.close();
						if (!exists) {
							customerPostcode = customerAddressPostcode;
						}
					}

					// Reset for each order: the totals of cases and litres over the order's lines,
					// and the band code, which stays "" when no tariff matches.
					float totalCasesOrdered = 0;
					float volumeOfLiquidOrdered = 0;
					String distributionBandRateCode = "";

					String query2 = " select tblSalesOrderItem.BottlesOrdered,"
							+ "        tblSalesOrderItem.CasesOrdered,"
							+ "        tblSalesOrderItem.NetTotalBottlesOrdered,"
							+ "        tblProduct.BottlesPerCase,"
							+ "        tblProduct.VolumeOfLiquid"
							+ " from"
							+ "   tblSalesOrderItem left join tblProduct on"
							+ "     tblProduct.ID = tblSalesOrderItem.ProductID"
							+ " where"
							+ "  tblSalesOrderItem.SalesOrderID = " + salesOrderID;

					ResultSet resultSet2 = Params.db_statement2.executeQuery(query2);
					while (resultSet2.next()) {
						int bottlesOrdered = resultSet2.getInt(1);
						int casesOrdered = resultSet2.getInt(2);
						resultSet2.getInt(3);
						int bottlesPerCase = resultSet2.getInt(4);
						float litresPerBottle = resultSet2.getFloat(5);

						// Loose bottles only count as whole cases when the case size is known
						totalCasesOrdered += casesOrdered + (bottlesPerCase > 0 ? bottlesOrdered / bottlesPerCase : 0);

						// Example with 2 cases, 14 loose bottles, 6 bottles per case and 0.75
						// litres per bottle. Cases add 2 + 14 / 6 = 4 by integer division. Bottles
						// are 2 * 6 + 14 = 26, giving 19.5 litres. A line with an unknown case
						// size adds only its cases and no volume.
						if (bottlesPerCase > 0) {
							int totalBottles = casesOrdered * bottlesPerCase + bottlesOrdered;
							float numberOfLitres = totalBottles * litresPerBottle;
							volumeOfLiquidOrdered += numberOfLitres;
						}
					}
					resultSet2.close();

					if (customerPostcode != null && !customerPostcode.equals("")) {
						// Fetches only tariffs for this order's warehouse whose postcode starts
						// with the first character of the customer postcode, sorted by postcode in
						// descending order.
						query2 = " select tblDistributionTariff.Postcode,"
							+ "	     tblDistributionTariff.BandRateID,"
							+ "	     tblDistributionBandRate.BandRateCode"
							+ " from"
							+ "   tblDistributionTariff left join tblDistributionBandRate on"
							+ "     tblDistributionBandRate.ID = tblDistributionTariff.BandRateID"
							+ " where"
							+ "  tblDistributionTariff.WarehouseID = " + warehouseID
							+ " and"
							+ "    tblDistributionTariff.Postcode like '" + customerPostcode.substring(0, 1) + "%'"
							+ " order by tblDistributionTariff.Postcode desc";

						resultSet2 = Params.db_statement2.executeQuery(query2);
						while (resultSet2.next()) {
							String postcode = resultSet2.getString(1);
							resultSet2.getInt(2);
							String bandRateCode = resultSet2.getString(3);

							// Longest tariff postcode that prefixes the customer postcode wins
							if (postcode != null) {
								// indexOf(...) == 0 is the prefix test. For "AB12 3CD", candidates
								// arrive as "AB2", "AB12", "AB1", "AB". "AB2" is not a prefix and
								// "AB12" is, so its band code is taken and the loop stops.
								if (customerPostcode.indexOf(postcode.trim()) == 0) {
									distributionBandRateCode = bandRateCode;
									break;
								}
							}
						}
						resultSet2.close();
					}

					// A change of warehouse ID closes the previous group with a total row, unless
					// no group is open, and then writes the new warehouse's name row and column
					// headings.
					if (warehouseID != currentWarehouseID) {
						if (currentWarehouseID != 0) {

							// For the first group, the header is at index 2, the headings at 3 and
							// the orders at 4 to 6, leaving rowId at 7. This increment keeps index
							// 7 blank and puts the total at index 8, sheet row 9, with formulas
							// such as SUM(D5:D8). The +1 converts 0-based indexes to 1-based sheet
							// rows, and the range ends on the blank spacer row, which adds
							// nothing. Columns D, E, G and H hold cases, litres and the two
							// charges.
							rowId++;
							row = workSheet.createRow(rowId);
							setCell(row, (short) 2, boldStyle, "Total:");
							setCellFormula(row, (short) 3, boldAmountStyle, "SUM(D" + (warehouseFirstRow + 1) + ":D" + rowId + ")");
							setCellFormula(row, (short) 4, boldAmountStyle, "SUM(E" + (warehouseFirstRow + 1) + ":E" + rowId + ")");
							setCellFormula(row, (short) 6, boldAmountStyle, "SUM(G" + (warehouseFirstRow + 1) + ":G" + rowId + ")");
							setCellFormula(row, (short) 7, boldAmountStyle, "SUM(H" + (warehouseFirstRow + 1) + ":H" + rowId + ")");

							// The two increments leave one blank row (index 9 in the example)
							// before the next warehouse name row at index 10.
							rowId++;
							rowId++;
						}

						row = workSheet.createRow(rowId);
						// The warehouse name spans merged columns A and B; the remaining cells are
						// written blank so the row keeps its borders.
						workSheet.addMergedRegion(new CellRangeAddress(rowId, rowId, 0, 1));
						setCell(row, (short) 0, titleStyle, warehouseName);
						setCell(row, (short) 1, titleStyle, "");
						setCell(row, (short) 2, normalStyle, "");
						setCell(row, (short) 3, normalStyle, "");
						setCell(row, (short) 4, normalStyle, "");
						setCell(row, (short) 5, normalStyle, "");
						setCell(row, (short) 6, normalStyle, "");
						setCell(row, (short) 7, normalStyle, "");
						setCell(row, (short) 8, normalStyle, "");
						setCell(row, (short) 9, normalStyle, "");
						rowId++;

						row = workSheet.createRow(rowId);
						setCell(row, (short) 0, titleCenterStyle, "Sales Order");
						setCell(row, (short) 1, titleCenterStyle, "Customer");
						setCell(row, (short) 2, titleCenterStyle, "Postcode");
						setCell(row, (short) 3, titleCenterStyle, "Cases");
						setCell(row, (short) 4, titleCenterStyle, "Volume (ltr)");
						setCell(row, (short) 5, titleCenterStyle, "Rate Band");
						setCell(row, (short) 6, titleCenterStyle, "Timed Delivery Charge");
						setCell(row, (short) 7, titleCenterStyle, "Distribution Charge");
						setCell(row, (short) 8, titleCenterStyle, "Transport Invoice Date");
						setCell(row, (short) 9, titleCenterStyle, "Transport Invoice Ref");
						rowId++;

						// The group's first order row is the row right after the headings, and the
						// SUM ranges start there.
						warehouseFirstRow = rowId;
					}

					row = workSheet.createRow(rowId);

					setCell(row, (short) 0, normalCenterStyle, salesOrderNumber);
					setCell(row, (short) 1, wrapStyle, customerName);
					setCell(row, (short) 2, normalCenterStyle, customerPostcode);
					setCell(row, (short) 3, amountStyle, totalCasesOrdered);
					setCell(row, (short) 4, amountStyle, volumeOfLiquidOrdered);
					setCell(row, (short) 5, normalCenterStyle, distributionBandRateCode);
					setCell(row, (short) 6, amountStyle, timedDeliveryCharge);
					setCell(row, (short) 7, amountStyle, distributionCharge);
					// The transport invoiced date is stored as display text, not as a spreadsheet
					// date value.
					setCell(row, (short) 8, normalCenterStyle, transportInvoicedDate.getText());
					setCell(row, (short) 9, normalCenterStyle, transportInvoiceReference);

					rowId++;

					currentWarehouseID = warehouseID;

					// The check comes after the row is written and before recordCount grows. A
					// cancelled run therefore keeps the row just written, but the progress does
					// not count it; the loop exits, and the final total and the file are still
					// produced.
					if (!keepRunning) {
						break;
					}

					recordCount++;
					setProgress();
					// Thread.sleep(0, 1) pauses the worker briefly after each progress update,
					// giving other threads, such as the event dispatch thread that repaints the
					// bar, a chance to run.
					sleep(0, 1);
				}
				resultSet.close();
			}
			catch (SQLException ex)
			{
				// Database failures in the main query or in any per-order query are turned into
				// the same message format as in init; other exceptions pass through unchanged.
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			} catch (Exception e) {
				throw e;
			}

			// Closes the last group the same way as a group break does; skipped when no group was
			// opened.
			if (currentWarehouseID != 0) {

				rowId++;
				row = workSheet.createRow(rowId);
				setCell(row, (short) 2, boldStyle, "Total:");
				setCellFormula(row, (short) 3, boldAmountStyle, "SUM(D" + (warehouseFirstRow + 1) + ":D" + rowId + ")");
				setCellFormula(row, (short) 4, boldAmountStyle, "SUM(E" + (warehouseFirstRow + 1) + ":E" + rowId + ")");
				setCellFormula(row, (short) 6, boldAmountStyle, "SUM(G" + (warehouseFirstRow + 1) + ":G" + rowId + ")");
				setCellFormula(row, (short) 7, boldAmountStyle, "SUM(H" + (warehouseFirstRow + 1) + ":H" + rowId + ")");

				rowId++;
			}

			// Widths are in 1/256ths of a character: 2560 is 10 characters, 10240 is 40 for the
			// wrapping customer name, and 3072 is 12.
			workSheet.setColumnWidth(0, 2560);
			workSheet.setColumnWidth(1, 10240);
			workSheet.setColumnWidth(2, 2560);
			workSheet.setColumnWidth(3, 3072);
			workSheet.setColumnWidth(4, 3072);
			workSheet.setColumnWidth(5, 3072);
			workSheet.setColumnWidth(6, 3072);
			workSheet.setColumnWidth(7, 3072);
			workSheet.setColumnWidth(8, 3072);
			workSheet.setColumnWidth(9, 3072);

			int currentYear = Params.getCurrentDate().get(Calendar.YEAR);
			workSheet.getFooter().setLeft("Copyright Acme Holdings " + currentYear);

			// The page setup hides gridlines and asks for landscape A4, 1 page wide and up to 200
			// pages tall.
			workSheet.setDisplayGridlines(false);
			workSheet.setAutobreaks(true);
			workSheet.setFitToPage(false);

			workSheet.getPrintSetup().setFitWidth((short) 1);
			workSheet.getPrintSetup().setFitHeight((short) 200);
			workSheet.getPrintSetup().setLandscape(true);
			workSheet.getPrintSetup().setPaperSize(PrintSetup.A4_PAPERSIZE);

			// The workbook is saved even after a cancel and holds the rows written so far.
			FileOutputStream fileOut = new FileOutputStream(exportFile.getPath());
			workBook.write(fileOut);
			fileOut.close();

			// The file is opened only when the run was not cancelled.
			if (keepRunning) {
				exportComplete();
			}
		}
	}
}
