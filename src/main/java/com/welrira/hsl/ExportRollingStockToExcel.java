/*
 * Builds a spreadsheet of stock cover for every product flagged for the rolling stock report,
 * started from a dialog with a warehouse choice and run on a background thread. The constructor
 * loads warehouse names and IDs into two parallel lists that feed the combo box, then builds and
 * shows the dialog. Start creates a WriteFileThread that counts the flagged products and then
 * writes one row per product. Each row comes from a stock query plus two per-product queries, one
 * for monthly sales and one for open purchase orders. The thread updates the shared progress
 * counters as it goes and finally opens the written file. Cancel, or closing the dialog, clears
 * the thread's running flag, which the row loop checks after each product.
 */
package com.welrira.hsl;

import com.welrira.textfields.AutoCompleteComboBox;
import com.welrira.textfields.LightDateField;
import com.welrira.utils.EscapeDialog;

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
 * Reports > Stock > Rolling stock. For each product marked "Include on rolling stock", the cases in
 * stock and on purchase orders not yet landed (one warehouse or all), the cases sold in each of the
 * last 12 complete months (net bottles ordered), their total and monthly average, and the months
 * of stock the stock in hand gives at that average.
 */
public class ExportRollingStockToExcel
{
	/**
	 * Indexed by Calendar.MONTH values (0 is January), which is why month numbers below are taken
	 * modulo 12.
	 */
	private final static String[] monthNames = { "Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct",
			"Nov", "Dec" };

	private String reportTitle = "Rolling Stock Report";
	/**
	 * Set by init's count query and, together with recordCount (bumped once per product row),
	 * turned into a percentage by setProgress.
	 */
	private int numberOfRecords = 0;
	private int recordCount = 0;

	private EscapeDialog dialog;
	private JProgressBar progressBar;
	private JLabel progressLabel;
	/**
	 * Filled from warehouseNames by getWarehouses; the selected index lines up with the same index
	 * in warehouseIDs.
	 */
	private AutoCompleteComboBox warehouseParam = new AutoCompleteComboBox(new Vector());
	private Vector<Integer> warehouseIDs = new Vector<Integer>();
	private Vector<String> warehouseNames = new Vector<String>();
	private JButton start = new JButton("Start");
	private JButton cancel = new JButton("Cancel");
	/**
	 * Chosen by createFile just before the workbook is written; exportComplete opens it.
	 */
	private File exportFile = null;
	/**
	 * Null until Start is first pressed; each Start replaces it with a new thread.
	 */
	private WriteFileThread writeFileThread = null;

	public ExportRollingStockToExcel()
	{
		// If loading fails, the error is shown and setDataList is never reached, so the combo box
		// keeps the empty list it was built with; the dialog still opens.
		try
		{
			getWarehouses();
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
		// Both events cancel, so a running export stops whether the user closes the window or the
		// thread disposes it.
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

		progressBar = new JProgressBar(JProgressBar.HORIZONTAL, 0, 100); // min-max
		progressBar.setPreferredSize(new Dimension(400, 25));
		progressBar.setStringPainted(true);
		progressLabel = new JLabel(" ");
		progressLabel.setFont(progressLabel.getFont().deriveFont(Font.PLAIN));
		progressLabel.setForeground(Color.black);

		// Start disables itself and enables Cancel before the thread starts; the thread re-enables
		// Start only when it fails, and on success it disposes the dialog.
		start.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				try
				{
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

		cancel.setEnabled(false);
		cancel.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				// Only clears the flag: the thread finishes the current product, still writes the
				// rows made so far to the file, but does not open it.
				writeFileThread.cancel();
			}
		});

		JPanel paramPanel = new JPanel();
		paramPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
		paramPanel.add(new JLabel("Warehouse: "));
		paramPanel.add(warehouseParam);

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
		controlPanel.setBorder(new EmptyBorder(12, 0, 33, 5));

		dialog.getContentPane().add(detailBox, BorderLayout.CENTER);
		dialog.getContentPane().add(controlPanel, BorderLayout.EAST);
		dialog.pack();
		// Centres the dialog using a clamped size for the position only; for example, with a
		// 900-pixel-high dialog on an 800-pixel screen, the height is taken as 400 and the top
		// sits at 200.
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension dialogSize = dialog.getSize();
		if (dialogSize.height > screenSize.height)
			dialogSize.height = screenSize.height / 2;
		if (dialogSize.width > screenSize.width)
			dialogSize.width = screenSize.width;
		dialog.setLocation((screenSize.width - dialogSize.width) / 2,
				(screenSize.height - dialogSize.height) / 2);
		dialog.setVisible(true);
	}

	/**
	 * Entry 0 is a blank name paired with ID 0, meaning all warehouses.
	 */
	private void getWarehouses() throws Exception
	{
		// Cleared first so that a second call does not duplicate entries.
		warehouseIDs.removeAllElements();
		warehouseNames.removeAllElements();

		warehouseIDs.addElement(new Integer(0)); // don't allow null
		warehouseNames.addElement(""); // don't allow null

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

				// Trimmed so that getWarehouseID's exact equals matches the text shown in the
				// combo box.
				if (warehouseName != null)
					warehouseName = warehouseName.trim();

				warehouseIDs.addElement(new Integer(warehouseID));
				warehouseNames.addElement(warehouseName);
			}
			resultSet.close();
		}
		catch (SQLException ex)
		{
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState()
					+ "] Database error code:" + ex.getErrorCode());
		}
		warehouseParam.setDataList(warehouseNames);
		warehouseParam.setPreferredSize(new Dimension(300, 20));
	}

	/**
	 * Linear search by name in the order the names were loaded; the first match wins, and an
	 * unknown name gives 0, the all-warehouses ID.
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
	 * Example: 37 of 150 products gives 24.67, which rounds to 25%. numberOfRecords is never 0
	 * here, because init throws first.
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
	 * Opens the file with the desktop's default application; any failure is only reported.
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
	 * Queues the message box on the event dispatch thread, so the worker thread can report errors
	 * without touching Swing directly.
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

	class WriteFileThread extends Thread
	{
		/**
		 * Cleared by cancel; read after each product row and before the file is opened.
		 */
		private boolean keepRunning = true;

		/**
		 * Drives the sales window, the month columns (4 to numMonths + 3) and the three summary
		 * columns after them, so with 12 months the last column is 18.
		 */
		private int numMonths = 12;
		/**
		 * 0 means all warehouses; a positive ID adds warehouse filters to all three queries and
		 * the warehouse name to the title.
		 */
		private int warehouseID = 0;

		private XSSFWorkbook workBook = null;
		private XSSFSheet workSheet = null;
		private XSSFRow row = null;

		private XSSFFont titleFont = null;
		private XSSFFont normalFont = null;
		private XSSFFont boldFont = null;

		private XSSFCellStyle titleStyle = null;
		private XSSFCellStyle titleCenterStyle = null;
		private XSSFCellStyle normalCenterStyle = null;
		private XSSFCellStyle wrapStyle = null;
		private XSSFCellStyle numberStyle = null;
		private XSSFCellStyle amountStyle = null;
		private XSSFCellStyle weeksStyle = null;
		private XSSFCellStyle boldAmountStyle = null;

		/**
		 * init must run first, since it sets warehouseID and the record count that createFile and
		 * setProgress rely on. Any exception resets the buttons so the user can retry, and shows
		 * the message. The dialog is also disposed after a cancelled run, because createFile
		 * returns normally then.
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
		 * Both overloads create the cell afresh and apply one of the workbook-wide styles; the
		 * String form stores text and the float form stores a number.
		 */
		private XSSFCell setCell(XSSFRow row, short column,
				XSSFCellStyle style, String value)
		{
			XSSFCell cell = row.createCell(column);
			cell.setCellValue(new XSSFRichTextString(value));
			cell.setCellStyle(style);
			return cell;
		}

		private XSSFCell setCell(XSSFRow row, short column,
				XSSFCellStyle style, float value)
		{
			XSSFCell cell = row.createCell(column);
			cell.setCellValue(value);
			cell.setCellStyle(style);
			return cell;
		}

		/**
		 * Every style starts with thin borders on all four sides and top vertical alignment;
		 * setCellStyles adds wrapping, alignment or a number format on top.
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
		 * Must run after the fonts are created, because createStyle reads them. amountFormat
		 * applies to both the plain and the bold amount styles; months of stock get one decimal
		 * place.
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

			amountStyle = createStyle(normalFont);
			amountStyle.setDataFormat(amntFormat.getFormat(amountFormat));

			weeksStyle = createStyle(normalFont);
			weeksStyle.setDataFormat(amntFormat.getFormat("#,##0.0"));

			boldAmountStyle = createStyle(boldFont);
			boldAmountStyle.setDataFormat(amntFormat.getFormat(amountFormat));
		}

		private void init() throws Exception
		{
			// Index 0 is the blank entry, meaning all warehouses.
			if (warehouseParam.getSelectedIndex() > 0)
				warehouseID = getWarehouseID((String) warehouseParam.getSelectedItem());

			// No warehouse filter is needed: the main query filters the warehouse in its join, not
			// in its where clause, so it returns exactly one row per flagged product and this
			// count matches the rows written.
			String countQuery = " select count(*) from tblProduct"
					+ " where  IncludeOnRollingStockRpt = 'T'";

			try
			{
				ResultSet resultSet = Params.db_statement.executeQuery(countQuery);
				if (resultSet.next())
					numberOfRecords = resultSet.getInt(1);
				resultSet.close();
			}
			catch (SQLException ex)
			{
				throw new Exception(ex.getMessage() + " ["
						+ ex.getSQLState() + "] Database error code:"
						+ ex.getErrorCode());
			}

			// Stops before any workbook is made, and keeps setProgress from dividing by zero.
			if (numberOfRecords == 0)
				throw new Exception("No matching records found");
		}

		private void createFile() throws Exception
		{
			int rowId = 0;

			// Formatted with the application's display date format for the title.
			LightDateField today = new LightDateField();
			today.setDisplayFormat(Params.dateFormat, Params.dateDelimiter,
					Params.dateDBFormat);
			today.setDate(Params.getCurrentDate());

			// The months run from the first day 12 months before the current month to the last
			// day of the previous month; e.g. in May 2024, May 2023 to April 2024.
			Calendar dateFrom = Params.getCurrentDate();
			dateFrom.set(Calendar.DAY_OF_MONTH, 1);
			dateFrom.add(Calendar.MONTH, numMonths * -1);
			Calendar dateTo = Params.getCurrentDate();
			dateTo.set(Calendar.DAY_OF_MONTH, 1);
			dateTo.add(Calendar.DAY_OF_MONTH, -1);
			// Months counted from year 0, so a year change needs no special case. For example, if
			// dateFrom is November of year Y, firstMonth is Y*12 + 10; month column 3 is then Y*12
			// + 13, giving monthNames[1] ("Feb") and year Y + 1.
			int firstMonth = dateFrom.get(Calendar.YEAR) * 12 + dateFrom.get(Calendar.MONTH);
			// The index of the last column, used to merge the title and to set column widths.
			short lastColumn = (short) (numMonths + 6);

			exportFile = Params.getReportFile(reportTitle);
			workBook = new XSSFWorkbook();
			workSheet = workBook.createSheet("Rolling Stock");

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

			String title = reportTitle + " " + today.getText();
			if (warehouseID > 0)
				title += " - " + warehouseParam.getSelectedItem();

			// The title is merged across every column; the blank styled cells after it let the
			// border run the full width.
			row = workSheet.createRow(rowId);
			workSheet.addMergedRegion(new CellRangeAddress(rowId, rowId, 0, lastColumn));
			setCell(row, (short) 0, titleStyle, title);
			for (short col = 1; col <= lastColumn; col++)
				setCell(row, col, titleStyle, "");
			rowId++;

			// The second increment leaves row 1 empty, so the headers go on row 2.
			rowId++;
			row = workSheet.createRow(rowId);
			setCell(row, (short) 0, titleCenterStyle, "Code");
			setCell(row, (short) 1, titleCenterStyle, "Description");
			setCell(row, (short) 2, titleCenterStyle, "Cases In Stock");
			setCell(row, (short) 3, titleCenterStyle, "Cases On Order");
			for (int month = 0; month < numMonths; month++)
				setCell(row, (short) (4 + month), titleCenterStyle, "Cases Sold "
						+ monthNames[(firstMonth + month) % 12] + " " + ((firstMonth + month) / 12));
			setCell(row, (short) (numMonths + 4), titleCenterStyle, "Total Cases Sold");
			setCell(row, (short) (numMonths + 5), titleCenterStyle, "Avg Cases Sold Per Month");
			setCell(row, (short) (numMonths + 6), titleCenterStyle, "Months Of Stock");
			rowId++;

			String query = " select tblProduct.ID,"
					+ "\t tblProduct.ProductCode,"
					+ "\t tblProduct.Description,"
					+ "\t tblProduct.BottlesPerCase,"
					+ "\t sum(tblStock.TotalBottles)"
					+ " from "
					+ "  tblProduct left join tblStock on "
					+ "    tblStock.ProductID = tblProduct.ID";
			// Added to the join's on clause, not the where clause, so a product with no stock in
			// that warehouse still appears, with a null sum that getInt reads as 0.
			if (warehouseID > 0)
				query += " and tblStock.WarehouseID = ?";
			query += " where  tblProduct.IncludeOnRollingStockRpt = 'T'"
					+ " group by tblProduct.ID,"
					+ "\t tblProduct.ProductCode,"
					+ "\t tblProduct.Description,"
					+ "\t tblProduct.BottlesPerCase"
					+ " order by tblProduct.Description";

			// Parameters: 1 is the product, 2 and 3 the inclusive date range, and 4 the warehouse
			// when one is chosen.
			String salesQuery = " select tblSalesOrder.OrderPlacedDate,"
					+ "\t tblSalesOrderItem.NetTotalBottlesOrdered"
					+ " from   tblSalesOrderItem"
					+ " inner join tblSalesOrder on"
					+ "    tblSalesOrder.ID = tblSalesOrderItem.SalesOrderID"
					+ " where  tblSalesOrderItem.ProductID = ?"
					+ " and    tblSalesOrder.OrderPlacedDate between ? and ?";
			// Purchase orders not yet landed; BottlesOrdered holds the whole order in bottles.
			String onOrderQuery = " select sum(tblPurchaseOrderItem.BottlesOrdered)"
					+ " from   tblPurchaseOrderItem"
					+ " inner join tblPurchaseOrder on"
					+ "    tblPurchaseOrder.ID = tblPurchaseOrderItem.PurchaseOrderID"
					+ " where  tblPurchaseOrderItem.ProductID = ?"
					+ " and    tblPurchaseOrder.LandedAtWarehouseDate is null";
			if (warehouseID > 0)
			{
				salesQuery += " and    tblSalesOrder.WarehouseID = ?";
				onOrderQuery += " and    tblPurchaseOrder.WarehouseID = ?";
			}

			try
			{
				PreparedStatement statement = Params.db.prepareStatement(query);
				PreparedStatement salesStatement = Params.db.prepareStatement(salesQuery);
				PreparedStatement onOrderStatement = Params.db.prepareStatement(onOrderQuery);
				// In each statement the warehouse is the last parameter, matching the clause
				// appended last.
				if (warehouseID > 0)
				{
					statement.setInt(1, warehouseID);
					salesStatement.setInt(4, warehouseID);
					onOrderStatement.setInt(2, warehouseID);
				}
				// The dates are bound once; only the product parameter changes from row to row.
				salesStatement.setDate(2, new java.sql.Date(dateFrom.getTimeInMillis()));
				salesStatement.setDate(3, new java.sql.Date(dateTo.getTimeInMillis()));

				ResultSet resultSet = statement.executeQuery();
				while (resultSet.next())
				{
					long productID = resultSet.getLong(1);
					String productCode = resultSet.getString(2);
					String productDescription = resultSet.getString(3);
					int bottlesPerCase = resultSet.getInt(4);
					int totalBottles = resultSet.getInt(5);

					if (productCode != null)
						productCode = productCode.trim();
					if (productDescription != null)
						productDescription = productDescription.trim();

					float[] monthlyBottles = new float[numMonths];
					float totalBottlesSold = 0;
					salesStatement.setLong(1, productID);
					// Each sales item is added to the month it falls in.
					ResultSet resultSet2 = salesStatement.executeQuery();
					while (resultSet2.next())
					{
						Calendar orderPlacedDate = Calendar.getInstance();
						orderPlacedDate.setTime(resultSet2.getDate(1));
						int bottles = resultSet2.getInt(2);
						// Example: with firstMonth at March of year Y (Y*12 + 2), an order in
						// January of Y + 1 gives (Y + 1)*12 + 0 - (Y*12 + 2) = 10. The date range
						// of the query keeps the index between 0 and numMonths - 1.
						int month = orderPlacedDate.get(Calendar.YEAR) * 12
								+ orderPlacedDate.get(Calendar.MONTH) - firstMonth;
						monthlyBottles[month] += bottles;
						totalBottlesSold += bottles;
					}
					resultSet2.close();

					float casesOnOrder = 0;
					onOrderStatement.setLong(1, productID);
					resultSet2 = onOrderStatement.executeQuery();
					// A sum over no rows is null, which getInt reads as 0, so the product shows 0
					// cases on order.
					if (resultSet2.next())
						casesOnOrder = (float) resultSet2.getInt(1) / bottlesPerCase;
					resultSet2.close();

					// Bottles become fractional cases by float division; for example, 30 bottles
					// at 12 per case is 2.5 cases. The average is always over all numMonths
					// months, including months with no sales.
					float casesInStock = (float) totalBottles / bottlesPerCase;
					float totalCasesSold = totalBottlesSold / bottlesPerCase;
					float avgCasesSoldPerMonth = totalCasesSold / numMonths;

					row = workSheet.createRow(rowId);
					setCell(row, (short) 0, normalCenterStyle, productCode);
					setCell(row, (short) 1, wrapStyle, productDescription);
					setCell(row, (short) 2, amountStyle, casesInStock);
					setCell(row, (short) 3, amountStyle, casesOnOrder);
					for (int month = 0; month < numMonths; month++)
						setCell(row, (short) (4 + month), amountStyle, monthlyBottles[month] / bottlesPerCase);
					setCell(row, (short) (numMonths + 4), boldAmountStyle, totalCasesSold);
					setCell(row, (short) (numMonths + 5), amountStyle, avgCasesSoldPerMonth);
					// Months of stock is the stock divided by the average; for example, 30 cases
					// with an average of 12 a month gives 2.5. With an average of 0, the text "No
					// sales" is written instead.
					if (avgCasesSoldPerMonth != 0)
						setCell(row, (short) (numMonths + 6), weeksStyle, casesInStock / avgCasesSoldPerMonth);
					else
						setCell(row, (short) (numMonths + 6), normalCenterStyle, "No sales");
					rowId++;

					// Checked after the row is written, so the product in hand is kept but not
					// counted in the progress.
					if (!keepRunning)
						break;
					recordCount++;
					setProgress();
					// Pauses briefly between products, letting other threads run.
					sleep(0, 1);
				}
				resultSet.close();
				statement.close();
				salesStatement.close();
				onOrderStatement.close();
			}
			catch (SQLException ex)
			{
				throw new Exception(ex.getMessage() + " ["
						+ ex.getSQLState() + "] Database error code:"
						+ ex.getErrorCode());
			}

			// Widths are in 1/256ths of a character.
			workSheet.setColumnWidth(0, 2560); // 10 chars @ 256
			workSheet.setColumnWidth(1, 11520); // 45 chars @ 256
			for (int col = 2; col <= lastColumn; col++)
				workSheet.setColumnWidth(col, 2560); // 10 chars @ 256

			int currentYear = Params.getCurrentDate().get(Calendar.YEAR);
			workSheet.getFooter().setLeft(
					"Copyright Example Company " + currentYear);

			// Prints landscape on A4 with automatic page breaks and no gridlines.
			workSheet.setDisplayGridlines(false);
			workSheet.setAutobreaks(true);
			workSheet.getPrintSetup().setLandscape(true);
			workSheet.getPrintSetup().setPaperSize(
					HSSFPrintSetup.A4_PAPERSIZE);

			// Written even after a cancel, holding the rows made so far; only an uncancelled run
			// opens the file.
			FileOutputStream fileOut = new FileOutputStream(exportFile
					.getPath());
			workBook.write(fileOut);
			fileOut.close();

			if (keepRunning)
				exportComplete();
		}
	}
}
