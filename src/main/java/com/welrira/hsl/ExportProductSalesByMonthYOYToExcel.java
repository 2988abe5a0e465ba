/*
 * Builds a modal dialog that exports an .xlsx workbook with, for each product, the cases ordered
 * in each month of a chosen period and in the same months one year earlier, plus difference and
 * change formulas. The constructor loads the supplier, category and product lists through getList,
 * then shows the dialog and returns once it closes. Start checks the dates in checkMand and
 * launches a WriteFileThread. Its createFile derives the previous-year dates, and readSalesOrders
 * counts and reads the matching items through executeQuery, folding them into one
 * ProductSalesMonthlyTotals per product. createFile then writes category headings, three rows per
 * product and a grand total block, saves the file and opens it. A cancel while reading means no
 * file is written.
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
 * Product sales by month, year on year: for each product, the cases ordered in each month of the
 * period, the same for the same months a year earlier, and the difference. As in product sales by
 * month, sales orders count in the month they were placed, the cases are the net bottles ordered
 * over the bottles per case, and the products can be narrowed to a supplier, a product category or
 * one product.
 */
public class ExportProductSalesByMonthYOYToExcel {

	/**
	 * Heading text, looked up by each month's getMonth value; position 0 holds "Jan".
	 */
	private static final String[] monthNames = { "Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct",
			"Nov", "Dec" };

	private String reportTitle = "Product Sales By Month YOY Report";
	/**
	 * Matching item rows across both periods, taken from the count query; it is the progress
	 * divisor, and recordCount is reset to 0 before each read.
	 */
	private int numberOfRecords = 0;
	private int recordCount = 0;
	private EscapeDialog dialog;
	private JProgressBar progressBar;
	private JLabel progressLabel;
	private JDatePicker dateFromParam, dateToParam;
	private AutoCompleteComboBox supplierParam = new AutoCompleteComboBox(new Vector<String>());
	private AutoCompleteComboBox productCategoryParam = new AutoCompleteComboBox(new Vector<String>());
	private AutoCompleteComboBox productParam = new AutoCompleteComboBox(new Vector<String>());
	/**
	 * Ticked by default. When cleared, orders whose FreeOfCharge flag is 'T' are left out of the
	 * query.
	 */
	private JCheckBox includeFOCSalesOrders = new JCheckBox("", true);
	/**
	 * Each ID vector is parallel to its name vector, index for index, and both are filled by
	 * getList.
	 */
	private Vector<Integer> supplierIDs = new Vector<Integer>();
	private Vector<String> supplierNames = new Vector<String>();
	private Vector<Integer> productCategoryIDs = new Vector<Integer>();
	private Vector<String> productCategoryNames = new Vector<String>();
	private Vector<Integer> productIDs = new Vector<Integer>();
	private Vector<String> productNames = new Vector<String>();
	private JButton start = new JButton("Start");
	private JButton cancel = new JButton("Cancel");
	private File exportFile = null;

	/**
	 * Null until the first Start; each Start creates a new thread.
	 */
	private WriteFileThread writeFileThread = null;

	public ExportProductSalesByMonthYOYToExcel() {
		// A failure stops loading the remaining lists: if the suppliers fail, categories and
		// products are not read. The dialog opens either way.
		try {
			getSuppliers();
			getProductCategories();
			getProducts();
		} catch (Exception ex) {
			JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}

		createDialog();
	}

	private void createDialog() {

		dialog = new EscapeDialog(Params.frame, reportTitle, true);

		// Both closing events cancel a running export; before any Start the thread is null and
		// nothing happens.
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

		supplierParam.setEditable(true);
		supplierParam.setBackground(Color.white);
		supplierParam.setStrict(true);

		productCategoryParam.setEditable(true);
		productCategoryParam.setBackground(Color.white);
		productCategoryParam.setStrict(true);

		productParam.setEditable(true);
		productParam.setBackground(Color.white);
		productParam.setStrict(true);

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
					// Both dates are required. A failed check throws before the buttons change,
					// and the catch shows its message.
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
				// Only enabled after Start has set writeFileThread.
				writeFileThread.cancel();
			}
		});

		JPanel datePanel = new JPanel();
		datePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		datePanel.add(dateFromParam);
		datePanel.add(new JLabel("    To: "));
		datePanel.add(dateToParam);

		JPanel supplierPanel = new JPanel();
		supplierPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		supplierPanel.add(supplierParam);

		JPanel productCategoryPanel = new JPanel();
		productCategoryPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		productCategoryPanel.add(productCategoryParam);

		JPanel productPanel = new JPanel();
		productPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		productPanel.add(productParam);

		JPanel includeFOCSalesOrdersPanel = new JPanel();
		includeFOCSalesOrdersPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		includeFOCSalesOrdersPanel.add(includeFOCSalesOrders);

		// The five labels line up by grid row with the five field panels; the date row holds both
		// pickers.
		JPanel labelsPanel = new JPanel();
		labelsPanel.setLayout(new GridLayout(5, 0, 0, 7));
		labelsPanel.add(new JLabel("Date from: "));
		labelsPanel.add(new JLabel("Supplier: "));
		labelsPanel.add(new JLabel("Product category: "));
		labelsPanel.add(new JLabel("Product: "));
		labelsPanel.add(new JLabel("Include FOC orders: "));

		JPanel fieldsPanel = new JPanel();
		fieldsPanel.setLayout(new GridLayout(5, 0, 0, 1));
		fieldsPanel.add(datePanel);
		fieldsPanel.add(supplierPanel);
		fieldsPanel.add(productCategoryPanel);
		fieldsPanel.add(productPanel);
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
		controlPanel.setBorder(new EmptyBorder(105, 0, 40, 5));

		dialog.getContentPane().add(detailBox, BorderLayout.CENTER);
		dialog.getContentPane().add(controlPanel, BorderLayout.EAST);

		dialog.pack();

		// getSize returns a copy, so the clamping below changes only where the dialog is centred,
		// not its size.
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension dialogSize = dialog.getSize();

		if (dialogSize.height > screenSize.height) {
			dialogSize.height = screenSize.height / 2;
		}
		if (dialogSize.width > screenSize.width) {
			dialogSize.width = screenSize.width;
		}

		dialog.setLocation((screenSize.width - dialogSize.width) / 2, (screenSize.height - dialogSize.height) / 2);
		// Modal, so this call blocks until the dialog closes.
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
				if (!dateModel.isSet(Calendar.MONTH)) {
					// A failure while filling the month or year is ignored, and the commit still
					// goes ahead with what was typed.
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
		// Starts blank; checkMand insists on a value before an export starts.
		datePicker.setSelectedDate(null);
		return datePicker;
	}

	/**
	 * The lists start with a blank name paired with ID 0, the empty first choice that stands for
	 * "all". Names and IDs are kept in parallel by index.
	 */
	private void getList(String query, Vector<Integer> ids, Vector<String> names, AutoCompleteComboBox param, int width)
			throws Exception {
		// Both vectors are cleared, then the blank entry is put at index 0 before the query rows.
		ids.removeAllElements();
		names.removeAllElements();
		ids.addElement(new Integer(0));
		names.addElement("");

		try {
			ResultSet resultSet = Params.db_statement.executeQuery(query);

			while (resultSet.next()) {
				int id = resultSet.getInt(1);
				String name = resultSet.getString(2);

				// A null name stays in the list as null, so IDs and names keep the same index.
				if (name != null) {
					name = name.trim();
				}

				ids.addElement(new Integer(id));
				names.addElement(name);
			}

			resultSet.close();
		} catch (SQLException ex) {
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}

		// Not reached when the query fails, so the combo box then keeps its empty starting list.
		param.setDataList(names);
		param.setPreferredSize(new Dimension(width, 20));
	}

	/**
	 * Suppliers with SupplierType 1 whose Inactive flag is 'F', sorted by name.
	 */
	private void getSuppliers() throws Exception {
		getList(" select ID, Name from tblSupplier where SupplierType = 1 and Inactive = 'F' order by Name",
				supplierIDs, supplierNames, supplierParam, 300);
	}

	private void getProductCategories() throws Exception {
		getList(" select ID, Name from tblProductCategory order by Name",
				productCategoryIDs, productCategoryNames, productCategoryParam, 200);
	}

	/**
	 * Products are listed by description, so the product choice shows descriptions rather than
	 * codes.
	 */
	private void getProducts() throws Exception {
		getList(" select ID, Description from tblProduct order by Description",
				productIDs, productNames, productParam, 700);
	}

	/**
	 * The picker's date as a whole day, so that it compares and binds as that day.
	 */
	private LightDateField getDate(JDatePicker datePicker) {
		LightDateField date = new LightDateField();
		// The display format is set so that getText gives the dates shown in the sheet title.
		date.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
		date.setDate(datePicker.getSelectedDate());
		// The time of day is cleared, leaving midnight on the chosen day.
		date.getDate().set(Calendar.HOUR_OF_DAY, 0);
		date.getDate().set(Calendar.MINUTE, 0);
		date.getDate().set(Calendar.SECOND, 0);
		date.getDate().set(Calendar.MILLISECOND, 0);
		return date;
	}

	/**
	 * Each failed check focuses its picker before throwing. The null checks come first because
	 * getDate is used only on pickers that are set. A to date equal to the from date passes,
	 * giving a one-day period.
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
		// Rounded percentage of rows read: 37 of 150 gives 24.67, shown as 25%. readSalesOrders
		// calls it once with 0 before reading, so the bar starts from empty.
		Double progressPct = new Double(Math.round((double) this.recordCount / this.numberOfRecords * 100));
		int progress = progressPct.intValue();
		progressBar.setValue(progress);
		progressBar.setString(progress + "%");
		NumberFormat numberFormat = NumberFormat.getInstance();
		progressLabel.setText("    " + numberFormat.format(this.recordCount) + " records exported [out of "
				+ numberFormat.format(this.numberOfRecords) + "]");
	}

	/**
	 * Opens the saved workbook with the desktop's default handler; a failure is shown, and the
	 * file stays saved.
	 */
	private void exportComplete() {
		try {
			Desktop.open(exportFile);
		} catch (Exception ex) {
			JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Called from the export thread, so the message box is queued to run on the event thread.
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
	 * One run: reads and groups the rows, then builds and saves the workbook. The writing helpers
	 * share rowId and the style fields; each writes at rowId and advances it.
	 */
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
		private XSSFCellStyle wrapStyle = null;
		private XSSFCellStyle boldWrapStyle = null;
		private XSSFCellStyle amountStyle = null;
		private XSSFCellStyle boldAmountStyle = null;
		private XSSFCellStyle percentStyle = null;

		/**
		 * Zero-based sheet row for the next write; the Excel formulas refer to it as rowId + 1.
		 */
		private int rowId = 0;

		/**
		 * One entry per product, in the order the query returns them (by category, then
		 * description), each with the months of the period and of the year before.
		 */
		private Vector<ProductSalesMonthlyTotals> monthlyTotals = new Vector<ProductSalesMonthlyTotals>();

		@Override
		public void run() {
			try {
				// After a finished or cancelled run the dialog closes. Errors, including no
				// matching records, re-enable Start and keep the dialog open.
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
		 * Stores an Excel formula such as SUM(B4:D4), written without a leading equals sign.
		 */
		private XSSFCell setCellFormula(XSSFRow row, short column, XSSFCellStyle style, String formula) {
			XSSFCell cell = row.createCell(column);
			cell.setCellFormula(formula);
			cell.setCellStyle(style);
			return cell;
		}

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
		 * amountFormat is used by both the plain and the bold amount styles: #,##0.00 shows 2.5 as
		 * 2.50. percentStyle shows 0.125 as 12.5%.
		 */
		private void setCellStyles(String amountFormat) {
			XSSFDataFormat amntFormat = workBook.createDataFormat();
			XSSFDataFormat pctFormat = workBook.createDataFormat();

			titleStyle = createStyle(titleFont);
			titleStyle.setWrapText(true);

			titleCenterStyle = createStyle(titleFont);
			titleCenterStyle.setWrapText(true);
			titleCenterStyle.setAlignment(CellStyle.ALIGN_CENTER);

			wrapStyle = createStyle(normalFont);
			wrapStyle.setWrapText(true);

			boldWrapStyle = createStyle(boldFont);
			boldWrapStyle.setWrapText(true);

			amountStyle = createStyle(normalFont);
			amountStyle.setDataFormat(amntFormat.getFormat(amountFormat));

			boldAmountStyle = createStyle(boldFont);
			boldAmountStyle.setDataFormat(amntFormat.getFormat(amountFormat));

			percentStyle = createStyle(normalFont);
			percentStyle.setDataFormat(pctFormat.getFormat("0.0%"));
		}

		/**
		 * Runs the query over the sales order items of both periods, binding the period dates and
		 * then the chosen supplier, category and product.
		 */
		private ResultSet executeQuery(String select, LightDateField[] dates) throws SQLException {
			// An item counts if its order was placed in either period, with both bounds inclusive;
			// the reading loop then sorts each row into one period or both.
			String query = select
					+ " from   ((tblSalesOrderItem left join tblSalesOrder on"
					+ "     tblSalesOrder.ID = tblSalesOrderItem.SalesOrderID) left join tblProduct on"
					+ "     tblProduct.ID = tblSalesOrderItem.ProductID) left join tblProductCategory on"
					+ "     tblProductCategory.ID = tblProduct.ProductCategoryID"
					+ " where  (tblSalesOrder.OrderPlacedDate between ? and ?"
					+ "      or tblSalesOrder.OrderPlacedDate between ? and ?)";

			// Holds the IDs in the order their markers are appended; they bind after the four
			// dates.
			Vector<Integer> ids = new Vector<Integer>();

			// index 0 is the blank "all" entry
			if (supplierParam.getSelectedIndex() > 0) {
				query += " and    tblProduct.SupplierID = ?";
				// The ID comes from the first name equal to the selected item, so with duplicate
				// names the first one's ID is used.
				ids.addElement(supplierIDs.elementAt(supplierNames.indexOf(supplierParam.getSelectedItem())));
			}

			if (productCategoryParam.getSelectedIndex() > 0) {
				query += " and    tblProduct.ProductCategoryID = ?";
				ids.addElement(productCategoryIDs.elementAt(productCategoryNames.indexOf(productCategoryParam.getSelectedItem())));
			}

			if (productParam.getSelectedIndex() > 0) {
				query += " and    tblProduct.ID = ?";
				ids.addElement(productIDs.elementAt(productNames.indexOf(productParam.getSelectedItem())));
			}

			if (!includeFOCSalesOrders.isSelected()) {
				query += " and    (tblSalesOrder.FreeOfCharge is null or tblSalesOrder.FreeOfCharge <> 'T')";
			}

			// The count query gets no ordering. The row query is sorted so that each category's
			// products arrive together, and monthlyTotals keeps that order.
			if (!select.startsWith(" select count")) {
				query += " order by tblProductCategory.Name, tblProduct.Description, tblProduct.ID";
			}

			PreparedStatement ps = Params.db.prepareStatement(query);
			// Markers 1 to 4 take the dates in the order from, to, previous from, previous to; the
			// IDs bind from marker 5 onwards.
			for (int i = 0; i < dates.length; i++) {
				ps.setDate(i + 1, dates[i].getSQLDate());
			}
			for (int i = 0; i < ids.size(); i++) {
				ps.setInt(dates.length + i + 1, ids.elementAt(i).intValue());
			}
			return ps.executeQuery();
		}

		/**
		 * The day after the date. The monthly totals hold the months of the days before their end
		 * date, so they are given the day after the period's last day to take in its month.
		 */
		private LightDateField getDayAfter(LightDateField date) {
			// A clone of the calendar is advanced, so the given date is left unchanged. For a
			// period ending on the last day of a month, this lands on the 1st of the next month.
			LightDateField dayAfter = new LightDateField();
			dayAfter.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
			dayAfter.setDate((Calendar) date.getDate().clone());
			dayAfter.getDate().add(Calendar.DAY_OF_MONTH, 1);
			return dayAfter;
		}

		private void readSalesOrders(LightDateField[] dates) throws Exception {
			// Totals by product ID: the map finds a product again on later rows, while
			// monthlyTotals keeps the order in which products were first seen.
			HashMap<Long, ProductSalesMonthlyTotals> products = new HashMap<Long, ProductSalesMonthlyTotals>();
			Calendar orderPlacedDate = Calendar.getInstance();

			try {
				ResultSet resultSet = executeQuery(" select count(*)", dates);
				if (resultSet.next()) {
					numberOfRecords = resultSet.getInt(1);
				}
				// Closing the statement also closes its result set.
				resultSet.getStatement().close();

				// With no rows, no file is written; run shows the message.
				if (numberOfRecords == 0) {
					throw new Exception("No matching records found");
				}

				recordCount = 0;
				setProgress();

				resultSet = executeQuery(" select tblProductCategory.ID,"
						+ "        tblProductCategory.Name,"
						+ "        tblProduct.ID,"
						+ "        tblProduct.Description,"
						+ "        tblProduct.BottlesPerCase,"
						+ "        tblSalesOrder.OrderPlacedDate,"
						+ "        tblSalesOrderItem.NetTotalBottlesOrdered", dates);

				while (resultSet.next()) {
					long productCategoryID = resultSet.getLong(1);
					String productCategory = resultSet.getString(2);
					Long productID = new Long(resultSet.getLong(3));
					String productDescription = resultSet.getString(4);
					int bottlesPerCase = resultSet.getInt(5);
					java.sql.Date date = resultSet.getDate(6);
					int netTotalBottlesOrdered = resultSet.getInt(7);

					ProductSalesMonthlyTotals totals = products.get(productID);
					if (totals == null) {
						// On a product's first row, its current-period months are built from
						// dates[0] to the day after dates[1]. The previous-year months come from a
						// second object over dates[2] to the day after dates[3], and only that
						// object's month list is kept.
						totals = new ProductSalesMonthlyTotals(productID.longValue(), productDescription == null ? "" : productDescription.trim(),
								productCategoryID, productCategory == null ? "" : productCategory.trim(), dates[0], getDayAfter(dates[1]));
						totals.setPrevMonthlyTotals(new ProductSalesMonthlyTotals(productID.longValue(), productDescription,
								productCategoryID, productCategory, dates[2], getDayAfter(dates[3])).getMonthlyTotals());
						products.put(productID, totals);
						monthlyTotals.addElement(totals);
					}

					// cases: 30 bottles at 12 per case are 2.5 cases
					float cases = bottlesPerCase > 0 ? (float) netTotalBottlesOrdered / bottlesPerCase : 0;

					// The month and year of the order date choose the month slot in the totals.
					orderPlacedDate.setTime(date);
					int month = orderPlacedDate.get(Calendar.MONTH);
					int year = orderPlacedDate.get(Calendar.YEAR);

					// a period longer than a year overlaps the year before it, so a date can be in
					// both
					if (!date.before(dates[0].getSQLDate()) && !date.after(dates[1].getSQLDate())) {
						totals.addMonthlyTotal(month, year, cases);
					}
					// The previous-year period also has both bounds inclusive.
					if (!date.before(dates[2].getSQLDate()) && !date.after(dates[3].getSQLDate())) {
						totals.addPrevMonthlyTotal(month, year, cases);
					}

					// On cancel, the row just read is already added. Reading stops, and createFile
					// then returns before any workbook is made.
					if (!keepRunning) {
						break;
					}

					recordCount++;
					setProgress();
					// A 1 ns sleep per row; an InterruptedException from it ends the run as an
					// error.
					sleep(0, 1);
				}

				resultSet.getStatement().close();
			} catch (SQLException ex) {
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}
		}

		/**
		 * Writes a line of monthly cases with their total.
		 */
		private void writeLine(String label, Vector<MonthTotal> totals, XSSFCellStyle style) {
			// The label goes in column 0, each month's cases in columns 1 up to the number of
			// months, and a SUM of them in the next column.
			row = workSheet.createRow(rowId);
			setCell(row, (short) 0, wrapStyle, label);
			for (int i = 0; i < totals.size(); i++) {
				setCell(row, (short) (i + 1), style, totals.elementAt(i).getTotal());
			}
			setTotal(totals.size(), style);
			rowId++;
		}

		/**
		 * With 3 months and rowId 10, this puts SUM(B11:D11) in column E, since the months fill
		 * columns B to D and sheet rows count from 1.
		 */
		private void setTotal(int numMonths, XSSFCellStyle style) {
			setCellFormula(row, (short) (numMonths + 1), style,
					"SUM(B" + (rowId + 1) + ":" + CellReference.convertNumToColString(numMonths) + (rowId + 1) + ")");
		}

		/**
		 * Writes the difference between the two rows above, with the change in per cent of the
		 * previous year's total.
		 */
		private void writeDifference(String label, int numMonths, XSSFCellStyle style) {
			// With rowId 12, column B gets B11-B12: the current-year line minus the previous-year
			// line written just above. The loop also covers the total column.
			row = workSheet.createRow(rowId);
			setCell(row, (short) 0, wrapStyle, label);
			for (int i = 1; i <= numMonths + 1; i++) {
				String column = CellReference.convertNumToColString(i);
				setCellFormula(row, (short) i, style, column + (rowId - 1) + "-" + column + rowId);
			}
			String total = CellReference.convertNumToColString(numMonths + 1);
			// The change goes in the column after the total: the difference total divided by the
			// previous year's total, and blank when that total is 0. For example, 30 against 24
			// gives 6/24 = 25.0%.
			setCellFormula(row, (short) (numMonths + 2), percentStyle,
					"IF(" + total + rowId + "=0,\"\"," + total + (rowId + 1) + "/" + total + rowId + ")");
			rowId++;
		}

		private void createFile() throws Exception {

			// Both period bounds are midnight of the chosen days.
			LightDateField dateFrom = getDate(dateFromParam);
			LightDateField dateTo = getDate(dateToParam);

			// The previous period is each date moved back one calendar year; Calendar turns 29
			// February into 28 February.
			LightDateField prevDateFrom = getDate(dateFromParam);
			prevDateFrom.getDate().add(Calendar.YEAR, -1);
			prevDateFrom.setDate(prevDateFrom.getDate());

			LightDateField prevDateTo = getDate(dateToParam);
			prevDateTo.getDate().add(Calendar.YEAR, -1);
			prevDateTo.setDate(prevDateTo.getDate());

			// The dates are passed in the order executeQuery binds them.
			readSalesOrders(new LightDateField[] { dateFrom, dateTo, prevDateFrom, prevDateTo });

			// A cancel while reading leaves without writing a file.
			if (!keepRunning) {
				return;
			}

			// The month columns are taken from the first product; every product's lists are built
			// from the same dates.
			Vector<MonthTotal> months = monthlyTotals.elementAt(0).getMonthlyTotals();
			int numMonths = months.size();

			exportFile = Params.getReportFile(reportTitle);

			workBook = new XSSFWorkbook();
			workSheet = workBook.createSheet();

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
			workSheet.addMergedRegion(new CellRangeAddress(rowId, rowId, 0, 4));
			// The title cell spans columns 0 to 4, and the blank cells 1 to 4 share its style so
			// the merged area has borders throughout.
			setCell(row, (short) 0, titleStyle, "HSL - Product Sales By Month YOY From " + dateFrom.getText() + " To "
					+ dateTo.getText() + " Compared With " + prevDateFrom.getText() + " To " + prevDateTo.getText());
			for (short i = 1; i <= 4; i++) {
				setCell(row, i, titleStyle, "");
			}
			rowId++;
			rowId++;

			// Heading row: blank corner, one column per month, then Total and Change %.
			row = workSheet.createRow(rowId);
			setCell(row, (short) 0, titleCenterStyle, "");
			for (int i = 0; i < numMonths; i++) {
				setCell(row, (short) (i + 1), titleCenterStyle, monthNames[months.elementAt(i).getMonth()]);
			}
			setCell(row, (short) (numMonths + 1), titleCenterStyle, "Total");
			setCell(row, (short) (numMonths + 2), titleCenterStyle, "Change %");
			rowId++;

			// Month sums across every product for the grand total rows, added to as each product
			// is written.
			float[] productTotals = new float[numMonths];
			float[] prevProductTotals = new float[numMonths];
			long productCategoryID = -1;

			for (int i = 0; i < monthlyTotals.size(); i++) {
				ProductSalesMonthlyTotals record = monthlyTotals.elementAt(i);

				// a heading for each product category, after a blank row except for the first
				if (record.getProductCategoryID() != productCategoryID) {
					if (productCategoryID != -1) {
						rowId++;
					}
					productCategoryID = record.getProductCategoryID();

					row = workSheet.createRow(rowId);
					setCell(row, (short) 0, boldWrapStyle, record.getProductCategory());
					rowId++;
				}

				writeLine(record.getProductName(), record.getMonthlyTotals(), amountStyle);
				writeLine(record.getProductName() + " (previous year)", record.getPrevMonthlyTotals(), amountStyle);
				// The difference rows compare the two lines just written for this product.
				writeDifference("Difference", numMonths, amountStyle);

				for (int j = 0; j < numMonths; j++) {
					productTotals[j] += record.getMonthlyTotals().elementAt(j).getTotal();
					prevProductTotals[j] += record.getPrevMonthlyTotals().elementAt(j).getTotal();
				}
			}

			// A blank row before the grand totals.
			rowId++;

			row = workSheet.createRow(rowId);
			setCell(row, (short) 0, boldWrapStyle, "Total");
			for (int j = 0; j < numMonths; j++) {
				// The grand totals are stored as values; only the total column and the difference
				// row use formulas.
				setCell(row, (short) (j + 1), boldAmountStyle, productTotals[j]);
			}
			setTotal(numMonths, boldAmountStyle);
			rowId++;

			row = workSheet.createRow(rowId);
			setCell(row, (short) 0, boldWrapStyle, "Total (previous year)");
			for (int j = 0; j < numMonths; j++) {
				setCell(row, (short) (j + 1), boldAmountStyle, prevProductTotals[j]);
			}
			setTotal(numMonths, boldAmountStyle);
			rowId++;

			writeDifference("Difference", numMonths, boldAmountStyle);

			// Only column 0 is widened, to 60 characters at 256 units each.
			workSheet.setColumnWidth(0, 15360);

			int currentYear = Params.getCurrentDate().get(Calendar.YEAR);
			workSheet.getFooter().setLeft("Copyright Sample Drinks Co " + currentYear);

			workSheet.setDisplayGridlines(false);
			workSheet.setAutobreaks(true);

			// Printing fits one page wide and up to 200 pages tall.
			workSheet.setFitToPage(true);
			workSheet.getPrintSetup().setFitWidth((short) 1);
			workSheet.getPrintSetup().setFitHeight((short) 200);
			workSheet.getPrintSetup().setLandscape(true);
			workSheet.getPrintSetup().setPaperSize(XSSFPrintSetup.A4_PAPERSIZE);

			// Written after all rows. A cancel during writing still saves the file, but the file
			// is not opened.
			FileOutputStream fileOut = new FileOutputStream(exportFile.getPath());
			workBook.write(fileOut);
			fileOut.close();

			if (keepRunning)
				exportComplete();
		}
	}

}
