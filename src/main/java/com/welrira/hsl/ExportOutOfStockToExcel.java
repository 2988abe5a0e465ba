/*
 * Builds a modal dialog that exports out-of-stock lines from sales orders to an .xlsx workbook and
 * then opens it. The constructor loads the warehouse and customer choice lists, then builds and
 * shows the dialog; because the dialog is modal, the constructor returns only after the dialog
 * closes. Start launches a WriteFileThread. Its init turns the chosen filters into a where clause
 * and a parameter list, then counts the matches. Its createFile runs the export query with the
 * same filters, writes one sheet row per match while updating the progress bar, saves the file and
 * opens it unless cancelled. Cancel and closing the window only clear the thread's run flag, which
 * the row loop checks.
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
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.sql.PreparedStatement;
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

import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFPrintSetup;
import org.apache.poi.ss.usermodel.CellStyle;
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
 * Reports > Stock > Out of stock. The products recorded as out of stock on sales orders (the sales
 * order's Out of stock list, tblOutOfStockItem) with the cases and bottles the customer asked for,
 * filtered like the breaker sales order report by warehouse, order date and customer.
 */
public class ExportOutOfStockToExcel
{
	/**
	 * Used as the dialog title, as the first cell of the sheet and as the name given to
	 * Params.getReportFile for the output file.
	 */
	private String reportTitle = "Out Of Stock Report";
	/**
	 * Set by init from the count query and used as the divisor for the progress percentage; init
	 * throws on zero, so it is never zero once rows are written.
	 */
	private int numberOfRecords = 0;
	/**
	 * Rows written so far; createFile raises it after each row.
	 */
	private int recordCount = 0;

	private EscapeDialog dialog;
	private JProgressBar progressBar;
	private JLabel progressLabel;
	/**
	 * Warehouse choices, filled by getWarehouses from warehouseNames, whose indexes match
	 * warehouseIDs.
	 */
	private AutoCompleteComboBox warehouseParam = new AutoCompleteComboBox(new Vector());
	private JDatePicker dateFromParam;
	private JDatePicker dateToParam;
	private AutoCompleteComboBox customerParam = new AutoCompleteComboBox(new Vector());
	/**
	 * Parallel to warehouseNames: the ID at each index belongs to the name at the same index.
	 */
	private Vector<Integer> warehouseIDs = new Vector<Integer>();
	private Vector<String> warehouseNames = new Vector<String>();
	/**
	 * Parallel to customerNames, index for index, with ID 0 at the blank first entry.
	 */
	private Vector<Integer> customerIDs = new Vector<Integer>();
	private Vector<String> customerNames = new Vector<String>();
	private JButton start = new JButton("Start");
	private JButton cancel = new JButton("Cancel");
	/**
	 * Set by createFile before the workbook is written there, and opened by exportComplete.
	 */
	private File exportFile = null;
	/**
	 * Null until the first Start. Each Start replaces it with a new thread, so every run starts
	 * with an empty filter clause and parameter list.
	 */
	private WriteFileThread writeFileThread = null;

	public ExportOutOfStockToExcel()
	{
		// If a list fails to load, the error is shown and the dialog still opens. A list whose
		// query failed is not passed to its combo box, and if the warehouse query fails the
		// customers are not loaded.
		try
		{
			getWarehouses();
			getCustomers();
		}
		catch (Exception ex)
		{
			JOptionPane.showMessageDialog(Params.frame, ex.getMessage(),
					"Error", JOptionPane.ERROR_MESSAGE);
		}
		createDialog();
	}

	private void createDialog()
	{
		dialog = new EscapeDialog(Params.frame, reportTitle, true); // true = modal
		// Both closing events cancel a running export, so the thread stops adding rows once the
		// dialog goes away; before any Start the thread is null and nothing happens.
		dialog.addWindowListener(new java.awt.event.WindowAdapter()
		{
			public void windowClosing(WindowEvent e)
			{
				if (writeFileThread != null)
					writeFileThread.cancel();
			}

			public void windowClosed(WindowEvent e)
			{
				if (writeFileThread != null)
					writeFileThread.cancel();
			}
		});

		warehouseParam.setEditable(true);
		warehouseParam.setBackground(Color.white);
		warehouseParam.setStrict(true);

		customerParam.setEditable(true);
		customerParam.setBackground(Color.white);
		customerParam.setStrict(true);

		// A date typed without a month or a year takes them from the current date.
		dateFromParam = new JDatePicker()
		{
			public void commitEdit()
			{
				if (!dateModel.isSet(Calendar.MONTH))
					dateModel.set(Calendar.MONTH, Params.getCurrentDate().get(Calendar.MONTH));
				if (!dateModel.isSet(Calendar.YEAR))
					dateModel.set(Calendar.YEAR, Params.getCurrentDate().get(Calendar.YEAR));
				// The missing fields are set on the model before super.commitEdit, so the
				// committed date already includes them.
				super.commitEdit();
			}
		};
		dateFromParam.setPreferredSize(new Dimension(110, 20));
		dateFromParam.setEditable(true);
		// Starts blank; a blank from date means init adds no lower date bound.
		dateFromParam.setSelectedDate(null);

		// Same month and year completion as the from date picker.
		dateToParam = new JDatePicker()
		{
			public void commitEdit()
			{
				if (!dateModel.isSet(Calendar.MONTH))
					dateModel.set(Calendar.MONTH, Params.getCurrentDate().get(Calendar.MONTH));
				if (!dateModel.isSet(Calendar.YEAR))
					dateModel.set(Calendar.YEAR, Params.getCurrentDate().get(Calendar.YEAR));
				super.commitEdit();
			}
		};
		dateToParam.setPreferredSize(new Dimension(110, 20));
		dateToParam.setEditable(true);
		// Starts blank; a blank to date means init adds no upper date bound.
		dateToParam.setSelectedDate(null);

		// Percentage scale; setProgress writes values from 0 to 100 into it.
		progressBar = new JProgressBar(JProgressBar.HORIZONTAL, 0, 100); // min-max
		progressBar.setPreferredSize(new Dimension(800, 25));
		progressBar.setStringPainted(true);
		progressLabel = new JLabel(" ");
		progressLabel.setFont(progressLabel.getFont().deriveFont(Font.PLAIN));
		progressLabel.setForeground(Color.black);

		start.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				try
				{
					// Start stays disabled while a thread runs; run re-enables it if the export
					// fails.
					start.setEnabled(false);
					cancel.setEnabled(true);
					writeFileThread = new WriteFileThread();
					writeFileThread.start();
				}
				catch (Exception ex)
				{
					start.setEnabled(true);
					cancel.setEnabled(false);
					JOptionPane.showMessageDialog(Params.frame, ex.getMessage(),
							"Error", JOptionPane.ERROR_MESSAGE);
				}
			}
		});

		// Cancel stays disabled until Start has set writeFileThread, so the thread exists whenever
		// Cancel can be pressed.
		cancel.setEnabled(false);
		cancel.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				writeFileThread.cancel();
			}
		});

		JPanel warehousePanel = new JPanel();
		warehousePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		warehousePanel.add(warehouseParam);

		JPanel datePanel = new JPanel();
		datePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		datePanel.add(dateFromParam);
		datePanel.add(new JLabel("  To: "));
		datePanel.add(dateToParam);

		JPanel customerPanel = new JPanel();
		customerPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		customerPanel.add(customerParam);

		// The three labels line up by grid row with the three field panels beside them; the date
		// row holds both the from and the to picker.
		JPanel labelsPanel = new JPanel();
		labelsPanel.setLayout(new GridLayout(3, 0, 0, 7));
		labelsPanel.add(new JLabel("Warehouse: "));
		labelsPanel.add(new JLabel("Date from: "));
		labelsPanel.add(new JLabel("Customer: "));

		JPanel fieldsPanel = new JPanel();
		fieldsPanel.setLayout(new GridLayout(3, 0, 0, 3));
		fieldsPanel.add(warehousePanel);
		fieldsPanel.add(datePanel);
		fieldsPanel.add(customerPanel);

		JPanel paramPanel = new JPanel();
		paramPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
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
		controlPanel.setBorder(new EmptyBorder(60, 0, 33, 5));

		dialog.getContentPane().add(detailBox, BorderLayout.CENTER);
		dialog.getContentPane().add(controlPanel, BorderLayout.EAST);
		dialog.pack();
		// getSize returns a copy, so the clamping below changes only the centring sums, not the
		// dialog: a dialog 1200 high on a screen 1080 high is placed as if 540 high, at y = 270.
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension dialogSize = dialog.getSize();
		if (dialogSize.height > screenSize.height)
			dialogSize.height = screenSize.height / 2;
		if (dialogSize.width > screenSize.width)
			dialogSize.width = screenSize.width;
		dialog.setLocation((screenSize.width - dialogSize.width) / 2,
				(screenSize.height - dialogSize.height) / 2);
		// The dialog is modal, so this call blocks until it is disposed or closed.
		dialog.setVisible(true);
	}

	/**
	 * Entry 0 is a blank name paired with ID 0, meaning all warehouses.
	 */
	private void getWarehouses() throws Exception
	{
		// Cleared first so that a repeated call does not duplicate entries.
		warehouseIDs.removeAllElements();
		warehouseNames.removeAllElements();

		warehouseIDs.addElement(new Integer(0)); // don't allow null
		warehouseNames.addElement(""); // don't allow null

		// All warehouses sorted by name; they follow the blank entry.
		String query = " select ID,"
				+ "\t Name "
				+ "from"
				+ "\t tblWarehouse "
				+ "order by "
				+ "Name";
		try
		{
			ResultSet resultSet = Params.db_statement.executeQuery(query);
			while (resultSet.next())
			{
				int warehouseID = resultSet.getInt(1);
				String warehouseName = resultSet.getString(2);

				// A null name is kept as null, so the indexes stay paired with the IDs.
				if (warehouseName != null)
					warehouseName = warehouseName.trim();

				warehouseIDs.addElement(new Integer(warehouseID));
				warehouseNames.addElement(warehouseName);
			}
			resultSet.close();
		}
		catch (SQLException ex)
		{
			// The SQL state and vendor code are folded into the message because callers show only
			// getMessage.
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState()
					+ "] Database error code:" + ex.getErrorCode());
		}
		warehouseParam.setDataList(warehouseNames);
		warehouseParam.setPreferredSize(new Dimension(300, 20));
	}

	/**
	 * Returns the ID of the first warehouse whose name equals the given name, or 0 when none
	 * matches. The name must not be null, since equals is called on it.
	 */
	private int getWarehouseID(String warehouseName)
	{
		int warehouseID = 0;
		for (int i = 0; i < warehouseNames.size(); i++)
		{
			if (warehouseName.equals(warehouseNames.elementAt(i)))
			{
				warehouseID = warehouseIDs.elementAt(i).intValue();
				break; // matching warehouse found
			}
		}
		return warehouseID;
	}

	/**
	 * Same lookup as getWarehouseID but through indexOf: the first equal name wins, and 0 is
	 * returned when the name is absent or null.
	 */
	private int getCustomerID(String customerName)
	{
		int customerID = 0;
		int i = customerNames.indexOf(customerName);
		if (i >= 0)
			customerID = customerIDs.elementAt(i).intValue();
		return customerID;
	}

	/**
	 * Entry 0 is a blank name paired with ID 0, meaning all customers. The name shown includes
	 * the address, so customers sharing a trading name can be told apart.
	 */
	private void getCustomers() throws Exception
	{
		// Cleared and seeded with the blank entry before the query rows, so index 0 always means
		// all customers.
		customerIDs.removeAllElements();
		customerNames.removeAllElements();
		customerIDs.addElement(new Integer(0));
		customerNames.addElement("");

		String query = " select tblCustomer.ID,"
				+ "\t tblCustomer.TradingName,"
				+ "        tblAddress.Line1,"
				+ "        tblAddress.Town,"
				+ "        tblAddress.Postcode"
				+ " from   tblCustomer left join tblAddress on"
				+ "     tblAddress.ID = tblCustomer.AddressID"
				+ " order by tblCustomer.TradingName";
		try
		{
			ResultSet resultSet = Params.db_statement.executeQuery(query);
			while (resultSet.next())
			{
				int customerID = resultSet.getInt(1);
				String customerName = resultSet.getString(2);
				// A customer with no trading name is skipped entirely, ID and name alike, so the
				// two vectors stay the same length.
				if (customerName != null)
				{
					customerName = Params.getCustomerName(customerName.trim(), resultSet.getString(3),
							resultSet.getString(4), resultSet.getString(5));
					customerIDs.addElement(new Integer(customerID));
					customerNames.addElement(customerName);
				}
			}
			resultSet.close();
		}
		catch (SQLException ex)
		{
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState()
					+ "] Database error code:" + ex.getErrorCode());
		}
		customerParam.setDataList(customerNames);
		customerParam.setPreferredSize(new Dimension(700, 20));
	}

	/**
	 * Percentage of rows done, rounded: 37 of 150 rows is 24.67, shown as 25%. The label adds
	 * counts formatted with the locale's grouping, such as 1,234.
	 */
	private void setProgress()
	{
		Double progressPct = new Double(Math
				.round(((double) recordCount / (double) numberOfRecords) * 100));
		int progress = progressPct.intValue();
		progressBar.setValue(progress);
		progressBar.setString(progress + "%");
		NumberFormat numberFormat = NumberFormat.getInstance();
		progressLabel.setText("    " + numberFormat.format(recordCount)
				+ " records exported [out of "
				+ numberFormat.format(numberOfRecords) + "]");
	}

	/**
	 * Opens the saved workbook with the desktop's default handler; if that fails the error is
	 * shown and the file stays saved.
	 */
	private void exportComplete()
	{
		try
		{
			Desktop.open(exportFile);
		}
		catch (Exception ex)
		{
			JOptionPane.showMessageDialog(Params.frame, ex.getMessage(),
					"Error", JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Called from the export thread, so the message box is queued to run on the event thread.
	 */
	public void threadException(final String exceptionMessage,
			final String exceptionTitle)
	{
		EventQueue.invokeLater(new Runnable()
		{
			public void run()
			{
				JOptionPane.showMessageDialog(Params.frame, exceptionMessage,
						exceptionTitle, JOptionPane.ERROR_MESSAGE);
			}
		});
	}

	/**
	 * One export run: init builds the filters and counts the rows, then createFile writes and
	 * saves the workbook. The workbook, font and style fields are shared by the helper methods
	 * during createFile.
	 */
	class WriteFileThread extends Thread
	{
		/**
		 * Cleared by cancel from the event thread; read once per row in createFile.
		 */
		private boolean keepRunning = true;

		// The filters in the order of their ? markers, filled by init for both queries.
		private String whereClause = "";
		private Vector<Object> parameters = new Vector<Object>();

		private XSSFWorkbook workBook = null;
		private XSSFSheet workSheet = null;
		private XSSFRow row = null;

		private XSSFFont titleFont = null;
		private XSSFFont normalFont = null;

		private XSSFCellStyle titleStyle = null;
		private XSSFCellStyle titleCenterStyle = null;
		private XSSFCellStyle normalCenterStyle = null;
		private XSSFCellStyle wrapStyle = null;
		private XSSFCellStyle numberStyle = null;

		/**
		 * After a finished or cancelled export the dialog is closed. Any exception, including "No
		 * matching records found" from init, re-enables Start and is reported without closing the
		 * dialog.
		 */
		public void run()
		{
			try
			{
				init();
				createFile();
				dialog.dispose();
			}
			catch (Exception e)
			{
				start.setEnabled(true);
				cancel.setEnabled(false);
				threadException(e.getMessage(), "Error");
			}
		}

		public void cancel()
		{
			keepRunning = false;
		}

		/**
		 * Text overload: creates the cell in the given column, stores the value as rich text and
		 * applies the style.
		 */
		private XSSFCell setCell(XSSFRow row, short column,
				XSSFCellStyle style, String value)
		{
			XSSFCell cell = row.createCell(column);
			cell.setCellValue(new XSSFRichTextString(value));
			cell.setCellStyle(style);
			return cell;
		}

		/**
		 * Numeric overload; the int counts from createFile are widened to float here.
		 */
		private XSSFCell setCell(XSSFRow row, short column,
				XSSFCellStyle style, float value)
		{
			XSSFCell cell = row.createCell(column);
			cell.setCellValue(value);
			cell.setCellStyle(style);
			return cell;
		}

		/**
		 * Base style for every cell: the given font, a thin border on all four sides and top
		 * vertical alignment. Callers add wrapping, centring or a number format on top.
		 */
		private XSSFCellStyle createStyle(XSSFFont font)
		{
			XSSFCellStyle style = workBook.createCellStyle();
			style.setFont(font);
			style.setBorderTop(HSSFCellStyle.BORDER_THIN);
			style.setBorderBottom(HSSFCellStyle.BORDER_THIN);
			style.setBorderLeft(HSSFCellStyle.BORDER_THIN);
			style.setBorderRight(HSSFCellStyle.BORDER_THIN);
			style.setVerticalAlignment(CellStyle.VERTICAL_TOP);
			return style;
		}

		/**
		 * Every style belongs to this workbook and needs the fonts to exist first. numberStyle
		 * shows whole numbers with thousands separators, so 1234 appears as 1,234.
		 */
		private void setCellStyles(String amountFormat)
		{
			XSSFDataFormat amntFormat = workBook.createDataFormat();

			titleStyle = createStyle(titleFont);
			titleStyle.setWrapText(true);

			titleCenterStyle = createStyle(titleFont);
			titleCenterStyle.setWrapText(true);
			titleCenterStyle.setAlignment(HSSFCellStyle.ALIGN_CENTER);

			normalCenterStyle = createStyle(normalFont);
			normalCenterStyle.setAlignment(HSSFCellStyle.ALIGN_CENTER);

			wrapStyle = createStyle(normalFont);
			wrapStyle.setWrapText(true);

			numberStyle = createStyle(normalFont);
			numberStyle.setDataFormat(amntFormat.getFormat("#,##0"));
		}

		private void init() throws Exception
		{
			// The picker dates are wrapped so init can test them and bind their SQL form.
			LightDateField dateFrom = new LightDateField();
			dateFrom.setDate(dateFromParam.getSelectedDate());
			LightDateField dateTo = new LightDateField();
			dateTo.setDate(dateToParam.getSelectedDate());

			// Index 0 of the warehouse and customer lists is the blank entry, meaning all. Both
			// dates give an inclusive range, one date an open range, no date no date filter.
			if (warehouseParam.getSelectedIndex() > 0)
			{
				whereClause += " and    tblSalesOrder.WarehouseID = ?";
				parameters.addElement(new Integer(getWarehouseID((String) warehouseParam.getSelectedItem())));
			}
			if (dateFrom.getDate() != null)
			{
				whereClause += " and    tblSalesOrder.OrderPlacedDate >= ?";
				parameters.addElement(dateFrom.getSQLDate());
			}
			if (dateTo.getDate() != null)
			{
				whereClause += " and    tblSalesOrder.OrderPlacedDate <= ?";
				parameters.addElement(dateTo.getSQLDate());
			}
			if (customerParam.getSelectedIndex() > 0)
			{
				whereClause += " and    tblSalesOrder.CustomerID = ?";
				parameters.addElement(new Integer(getCustomerID((String) customerParam.getSelectedItem())));
			}

			// "where 1 = 1" lets every filter start with "and". The count joins only the two
			// tables that the filters use.
			String countQuery = " select count(*)"
					+ " from   tblOutOfStockItem inner join tblSalesOrder on"
					+ "     tblSalesOrder.ID = tblOutOfStockItem.SalesOrderID"
					+ " where  1 = 1" + whereClause;

			try
			{
				PreparedStatement statement = Params.db.prepareStatement(countQuery);
				// The parameters were added in the same order as their markers, so element i binds
				// marker i + 1.
				for (int i = 0; i < parameters.size(); i++)
					statement.setObject(i + 1, parameters.elementAt(i));
				ResultSet resultSet = statement.executeQuery();
				// If no row comes back the count stays 0, and the check below turns that into an
				// error.
				if (resultSet.next())
					numberOfRecords = resultSet.getInt(1);
				resultSet.close();
				statement.close();
			}
			catch (SQLException ex)
			{
				throw new Exception(ex.getMessage() + " ["
						+ ex.getSQLState() + "] Database error code:"
						+ ex.getErrorCode());
			}

			// Stops before any file is created; run reports the message and leaves the dialog
			// open.
			if (numberOfRecords == 0)
				throw new Exception("No matching records found");
		}

		private void createFile() throws Exception
		{
			// Zero-based sheet row index; every write uses it and then increments it.
			int rowId = 0;

			// One field, reused for every row, formats the order date as text in the configured
			// display format.
			LightDateField orderPlacedDate = new LightDateField();
			orderPlacedDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter,
					Params.dateDBFormat);

			// The output location is fixed before the workbook is built, but the file is written
			// only after all rows.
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

			setCellStyles("#,##0.00");

			// Row 0 holds the title, merged over columns 0 to 7. The blank cells in columns 1 to 7
			// carry the title style, so the whole merged span gets its borders.
			row = workSheet.createRow(rowId);
			workSheet.addMergedRegion(new CellRangeAddress(rowId, rowId, 0, 7));
			setCell(row, (short) 0, titleStyle, reportTitle);
			for (short col = 1; col <= 7; col++)
				setCell(row, col, titleStyle, "");
			rowId++;

			// Row 1 is left empty; the headings go in row 2 and the data starts in row 3.
			rowId++;
			row = workSheet.createRow(rowId);
			setCell(row, (short) 0, titleCenterStyle, "Order Number");
			setCell(row, (short) 1, titleCenterStyle, "Date");
			setCell(row, (short) 2, titleCenterStyle, "Customer");
			setCell(row, (short) 3, titleCenterStyle, "Warehouse");
			setCell(row, (short) 4, titleCenterStyle, "Code");
			setCell(row, (short) 5, titleCenterStyle, "Description");
			setCell(row, (short) 6, titleCenterStyle, "Cases Requested");
			setCell(row, (short) 7, titleCenterStyle, "Bottles Requested");
			rowId++;

			// Uses the same filters as the count. Customer, warehouse and product are left joins,
			// so an item missing one of them is still exported. Rows are sorted by order date,
			// then order number, then item ID, so the lines of one order stay together.
			String query = " select tblSalesOrder.SalesOrderNumber,"
					+ "\t tblSalesOrder.OrderPlacedDate,"
					+ "\t tblCustomer.TradingName,"
					+ "\t tblWarehouse.Name,"
					+ "\t tblProduct.ProductCode,"
					+ "\t tblProduct.Description,"
					+ "\t tblOutOfStockItem.CasesRequested,"
					+ "\t tblOutOfStockItem.BottlesRequested"
					+ " from   (((tblOutOfStockItem inner join tblSalesOrder on"
					+ "     tblSalesOrder.ID = tblOutOfStockItem.SalesOrderID)"
					+ " left join tblCustomer on"
					+ "     tblCustomer.ID = tblSalesOrder.CustomerID)"
					+ " left join tblWarehouse on"
					+ "     tblWarehouse.ID = tblSalesOrder.WarehouseID)"
					+ " left join tblProduct on"
					+ "     tblProduct.ID = tblOutOfStockItem.ProductID"
					+ " where  1 = 1" + whereClause
					+ " order by tblSalesOrder.OrderPlacedDate,"
					+ "\t   tblSalesOrder.SalesOrderNumber,"
					+ "\t   tblOutOfStockItem.ID";

			try
			{
				PreparedStatement statement = Params.db.prepareStatement(query);
				for (int i = 0; i < parameters.size(); i++)
					statement.setObject(i + 1, parameters.elementAt(i));

				ResultSet resultSet = statement.executeQuery();
				while (resultSet.next())
				{
					String salesOrderNumber = resultSet.getString(1);
					orderPlacedDate.setDate(resultSet.getDate(2));
					String customerName = resultSet.getString(3);
					String warehouseName = resultSet.getString(4);
					String productCode = resultSet.getString(5);
					String productDescription = resultSet.getString(6);
					// getInt gives 0 for an SQL null, so an empty cases or bottles value appears
					// as 0.
					int casesRequested = resultSet.getInt(7);
					int bottlesRequested = resultSet.getInt(8);

					// Each text value is trimmed only when it is not null.
					if (salesOrderNumber != null)
						salesOrderNumber = salesOrderNumber.trim();
					if (customerName != null)
						customerName = customerName.trim();
					if (warehouseName != null)
						warehouseName = warehouseName.trim();
					if (productCode != null)
						productCode = productCode.trim();
					if (productDescription != null)
						productDescription = productDescription.trim();

					// The column order here must match the headings written above.
					row = workSheet.createRow(rowId);
					setCell(row, (short) 0, normalCenterStyle, salesOrderNumber);
					setCell(row, (short) 1, normalCenterStyle, orderPlacedDate.getText());
					setCell(row, (short) 2, wrapStyle, customerName);
					setCell(row, (short) 3, wrapStyle, warehouseName);
					setCell(row, (short) 4, normalCenterStyle, productCode);
					setCell(row, (short) 5, wrapStyle, productDescription);
					setCell(row, (short) 6, numberStyle, casesRequested);
					setCell(row, (short) 7, numberStyle, bottlesRequested);
					rowId++;

					// On cancel, the current row is already in the sheet. The loop stops before
					// counting it, and the rows so far are still saved below.
					if (!keepRunning)
						break;
					recordCount++;
					setProgress();
					// A 1 ns sleep per row. An InterruptedException from it leaves createFile and
					// is reported by run.
					sleep(0, 1);
				}
				resultSet.close();
				statement.close();
			}
			catch (SQLException ex)
			{
				throw new Exception(ex.getMessage() + " ["
						+ ex.getSQLState() + "] Database error code:"
						+ ex.getErrorCode());
			}

			workSheet.setColumnWidth(0, 3072); // 12 chars @ 256
			workSheet.setColumnWidth(1, 3072); // 12 chars @ 256
			workSheet.setColumnWidth(2, 10240); // 40 chars @ 256
			workSheet.setColumnWidth(3, 5120); // 20 chars @ 256
			workSheet.setColumnWidth(4, 2560); // 10 chars @ 256
			workSheet.setColumnWidth(5, 11520); // 45 chars @ 256
			workSheet.setColumnWidth(6, 2560); // 10 chars @ 256
			workSheet.setColumnWidth(7, 2560); // 10 chars @ 256

			// The footer year comes from Params.getCurrentDate.
			int currentYear = Params.getCurrentDate().get(Calendar.YEAR);
			workSheet.getFooter().setLeft(
					"Copyright Example Company " + currentYear);

			// Print layout: no gridlines, automatic page breaks, landscape A4.
			workSheet.setDisplayGridlines(false);
			workSheet.setAutobreaks(true);
			workSheet.getPrintSetup().setLandscape(true);
			workSheet.getPrintSetup().setPaperSize(
					HSSFPrintSetup.A4_PAPERSIZE);

			// The workbook is written even after a cancel; only the opening below is skipped.
			FileOutputStream fileOut = new FileOutputStream(exportFile
					.getPath());
			workBook.write(fileOut);
			fileOut.close();

			if (keepRunning)
				exportComplete();
		}
	}
}
