/*
 * Builds a modal dialog that takes a warehouse (blank for all) and a date range, and on Start runs
 * a worker thread that writes an Excel workbook of stock usage per product and then opens it. The
 * constructor loads the warehouse list into parallel ID and name vectors before the dialog is
 * shown, and the worker maps the chosen name back to an ID. The worker first counts the stock rows
 * to export, so progress can be shown as a percentage, then walks the same rows in warehouse and
 * product order, running a sales order query for each one. The Cancel button and closing the
 * dialog clear a flag that the worker checks after each row.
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
 * Reports > Stock > Warehouse stock usage. For each product held in a warehouse (one warehouse or
 * all), the stock used by the sales orders placed on that warehouse between two dates: the number
 * of orders, the cases used (net bottles ordered), the average cases used per week of the period,
 * and the cases in stock today with the weeks of stock they give at that rate.
 */
public class ExportWarehouseStockUsageToExcel
{
	private String reportTitle = "Warehouse Stock Usage Report";
	/**
	 * Total stock rows to export, set by the count query in init; setProgress divides by it, and
	 * init throws before any division when it is 0.
	 */
	private int numberOfRecords = 0;
	/**
	 * Stock rows processed so far, incremented once per row in createFile whether or not the row
	 * is written to the sheet.
	 */
	private int recordCount = 0;

	private EscapeDialog dialog;
	private JProgressBar progressBar;
	private JLabel progressLabel;
	private AutoCompleteComboBox warehouseParam = new AutoCompleteComboBox(new Vector());
	private JDatePicker dateFromParam;
	private JDatePicker dateToParam;
	/**
	 * Parallel to warehouseNames: the ID at index i belongs to the name at index i, and index 0
	 * holds the all-warehouses entry.
	 */
	private Vector<Integer> warehouseIDs = new Vector<Integer>();
	private Vector<String> warehouseNames = new Vector<String>();
	private JButton start = new JButton("Start");
	private JButton cancel = new JButton("Cancel");
	/**
	 * Set by createFile before any rows are written and read by exportComplete once the workbook
	 * has been saved.
	 */
	private File exportFile = null;
	/**
	 * Null until Start is first pressed; each Start replaces it with a new worker thread.
	 */
	private WriteFileThread writeFileThread = null;

	public ExportWarehouseStockUsageToExcel()
	{
		try
		{
			// A database error here is only reported, so the dialog still opens with whatever
			// warehouse entries were loaded before the error.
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
		// Both closing events cancel a running worker, so closing the dialog stops the export loop
		// at its next check.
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

		// A date typed without a month or a year takes them from the current date.
		dateFromParam = new JDatePicker()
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
		dateFromParam.setPreferredSize(new Dimension(110, 20));
		dateFromParam.setEditable(true);
		// Starting with no date forces the user to pick both dates, because checkMand rejects an
		// empty field.
		dateFromParam.setSelectedDate(null);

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
		dateToParam.setSelectedDate(null);

		progressBar = new JProgressBar(JProgressBar.HORIZONTAL, 0, 100); // min-max
		progressBar.setPreferredSize(new Dimension(400, 25));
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
					checkMand();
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
				// Cancel is enabled only after Start has created a worker, so writeFileThread is
				// not null when this runs; the worker still saves the rows written so far.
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

		JPanel labelsPanel = new JPanel();
		labelsPanel.setLayout(new GridLayout(2, 0, 0, 7));
		labelsPanel.add(new JLabel("Warehouse: "));
		labelsPanel.add(new JLabel("Date from: "));

		JPanel fieldsPanel = new JPanel();
		fieldsPanel.setLayout(new GridLayout(2, 0, 0, 3));
		fieldsPanel.add(warehousePanel);
		fieldsPanel.add(datePanel);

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
		controlPanel.setBorder(new EmptyBorder(35, 0, 33, 5));

		dialog.getContentPane().add(detailBox, BorderLayout.CENTER);
		dialog.getContentPane().add(controlPanel, BorderLayout.EAST);
		dialog.pack();
		// The clamped sizes are used only to centre the dialog; its real size is not changed, so a
		// dialog taller than the screen is placed as if it were half the screen high.
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension dialogSize = dialog.getSize();
		if (dialogSize.height > screenSize.height)
			dialogSize.height = screenSize.height / 2;
		if (dialogSize.width > screenSize.width)
			dialogSize.width = screenSize.width;
		dialog.setLocation((screenSize.width - dialogSize.width) / 2,
				(screenSize.height - dialogSize.height) / 2);
		// The dialog is modal, so this call blocks and the constructor does not return until the
		// dialog is closed or disposed.
		dialog.setVisible(true);
	}

	/**
	 * Entry 0 is a blank name paired with ID 0, meaning all warehouses.
	 */
	private void getWarehouses() throws Exception
	{
		// Both lists are cleared first so the two vectors stay aligned index for index.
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

				// Names are trimmed so that the names shown in the combo box and the names
				// compared in getWarehouseID are the same strings.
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
	 * Returns the ID of the first warehouse whose name equals the given name, so with duplicate
	 * names the one sorted first wins; a name not in the list gives 0, which the export treats as
	 * all warehouses.
	 */
	private int getWarehouseID(String warehouseName)
	{
		int warehouseID = 0;
		for (int i = 0; i < warehouseNames.size(); i++)
		{
			// The argument is the receiver of equals, so a null name would throw here rather than
			// match.
			if (warehouseName.equals(warehouseNames.elementAt(i)))
			{
				warehouseID = warehouseIDs.elementAt(i).intValue();
				break; // matching warehouse found
			}
		}
		return warehouseID;
	}

	private void checkMand() throws Exception
	{
		// The from date is checked first, so when both dates are empty the focus goes to the from
		// field and only its message is shown.
		if (dateFromParam.getSelectedDate() == null)
		{
			dateFromParam.requestFocus();
			throw new Exception("Enter a from date");
		}
		if (dateToParam.getSelectedDate() == null)
		{
			dateToParam.requestFocus();
			throw new Exception("Enter a to date");
		}
	}

	/**
	 * Rounds to a whole percent: 3 of 8 rows is 37.5, which rounds to 38 and is shown as "38%"
	 * with the label reading 3 records exported out of 8.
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

	private void exportComplete()
	{
		try
		{
			// Opens the saved workbook with the application the desktop associates with the file
			// type; any failure is shown to the user instead of being thrown.
			Desktop.open(exportFile);
		}
		catch (Exception ex)
		{
			JOptionPane.showMessageDialog(Params.frame, ex.getMessage(),
					"Error", JOptionPane.ERROR_MESSAGE);
		}
	}

	public void threadException(final String exceptionMessage,
			final String exceptionTitle)
	{
		// The worker thread calls this, so the message box is posted to the event dispatch thread
		// instead of being shown from the worker.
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
		 * Cleared by cancel from the event thread and checked by createFile after each stock row.
		 */
		private boolean keepRunning = true;

		/**
		 * 0 means no single warehouse was chosen, so neither query gets a warehouse filter.
		 */
		private int warehouseID = 0;

		private XSSFWorkbook workBook = null;
		private XSSFSheet workSheet = null;
		private XSSFRow row = null;

		private XSSFFont titleFont = null;
		private XSSFFont normalFont = null;

		private XSSFCellStyle titleStyle = null;
		private XSSFCellStyle normalStyle = null;
		private XSSFCellStyle titleCenterStyle = null;
		private XSSFCellStyle normalCenterStyle = null;
		private XSSFCellStyle wrapStyle = null;
		private XSSFCellStyle numberStyle = null;
		private XSSFCellStyle amountStyle = null;
		private XSSFCellStyle weeksStyle = null;

		public void run()
		{
			try
			{
				// init must run before createFile because it sets warehouseID and numberOfRecords,
				// and it throws when there is nothing to export.
				init();
				createFile();
				// Disposing the modal dialog lets the constructor return; this happens after a
				// cancelled run too, since createFile returns normally after saving.
				dialog.dispose();
			}
			catch (Exception e)
			{
				// On failure the buttons are reset so the user can change the parameters and press
				// Start again.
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
		 * Writes text as a rich text string; the overload below takes a float, and int arguments
		 * such as the order count widen to it and are stored as numbers.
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
		 * Each call adds a new style to the workbook with thin borders on all four sides and top
		 * alignment, so every cell style in the report draws a grid line.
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
		 * Must be called after titleFont and normalFont exist, because each style keeps the font
		 * given to createStyle; createFile creates both fonts before calling it.
		 */
		private void setCellStyles(String amountFormat)
		{
			XSSFDataFormat amntFormat = workBook.createDataFormat();

			titleStyle = createStyle(titleFont);
			titleStyle.setWrapText(true);

			normalStyle = createStyle(normalFont);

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
			// Used for the case columns; createFile passes "#,##0.00", so 2.5 cases shows as 2.50.
			amountStyle.setDataFormat(amntFormat.getFormat(amountFormat));

			weeksStyle = createStyle(normalFont);
			// One decimal for weeks of stock, so 4.0 weeks shows as 4.0.
			weeksStyle.setDataFormat(amntFormat.getFormat("#,##0.0"));
		}

		private void init() throws Exception
		{
			// Index 0 is the blank entry, meaning all warehouses.
			if (warehouseParam.getSelectedIndex() > 0)
				warehouseID = getWarehouseID((String) warehouseParam.getSelectedItem());

			// Same joins and filter as the export query in createFile.
			String countQuery = " select count(*) from "
					+ "  (tblStock inner join tblProduct on "
					+ "    tblStock.ProductID = tblProduct.ID)"
					+ " inner join tblWarehouse on "
					+ "    tblStock.WarehouseID = tblWarehouse.ID";
			if (warehouseID > 0)
				countQuery += " where tblStock.WarehouseID = ?";

			try
			{
				PreparedStatement statement = Params.db.prepareStatement(countQuery);
				// The placeholder exists only when a warehouse was chosen, which is why the same
				// test guards both the SQL text and the parameter.
				if (warehouseID > 0)
					statement.setInt(1, warehouseID);
				ResultSet resultSet = statement.executeQuery();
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

			// Stops the export before a file is created and keeps setProgress from dividing by
			// zero.
			if (numberOfRecords == 0)
				throw new Exception("No matching records found");
		}

		private void createFile() throws Exception
		{
			int rowId = 0;

			// These fields format the three dates with the application's date settings for the
			// title row.
			LightDateField today = new LightDateField();
			today.setDisplayFormat(Params.dateFormat, Params.dateDelimiter,
					Params.dateDBFormat);
			today.setDate(Params.getCurrentDate());

			LightDateField dateFrom = new LightDateField();
			dateFrom.setDisplayFormat(Params.dateFormat, Params.dateDelimiter,
					Params.dateDBFormat);
			dateFrom.setDate(dateFromParam.getSelectedDate());

			LightDateField dateTo = new LightDateField();
			dateTo.setDisplayFormat(Params.dateFormat, Params.dateDelimiter,
					Params.dateDBFormat);
			dateTo.setDate(dateToParam.getSelectedDate());

			// Both dates count, so 1 to 14 January is 14 days, 2 weeks.
			float weeksInPeriod = (float) (Math.round((dateTo.getDate().getTimeInMillis()
					- dateFrom.getDate().getTimeInMillis()) / 86400000.0) + 1) / 7;

			// The file location is fixed before the workbook is built; exportComplete later opens
			// this same file.
			exportFile = Params.getReportFile(reportTitle);
			workBook = new XSSFWorkbook();
			workSheet = workBook.createSheet("Stock Usage");

			titleFont = workBook.createFont();
			titleFont.setFontName("Tahoma");
			titleFont.setFontHeightInPoints((short) 8);
			titleFont.setBoldweight(XSSFFont.BOLDWEIGHT_BOLD);

			normalFont = workBook.createFont();
			normalFont.setFontName("Tahoma");
			normalFont.setFontHeightInPoints((short) 8);

			setCellStyles("#,##0.00");

			row = workSheet.createRow(rowId);
			// The title spans columns 0 to 6; the blank cells written into columns 1 to 6 carry
			// the title style so the merged area's borders are drawn.
			workSheet.addMergedRegion(new CellRangeAddress(rowId, rowId, 0, 6));
			setCell(row, (short) 0, titleStyle, reportTitle + " " + dateFrom.getText()
					+ " to " + dateTo.getText() + " (stock at " + today.getText() + ")");
			for (short col = 1; col <= 6; col++)
				setCell(row, col, titleStyle, "");
			rowId++;

			// Leaves row 1 empty between the title and the first warehouse block.
			rowId++;

			String query = " select tblWarehouse.ID,"
					+ "\t tblWarehouse.Name,"
					+ "\t tblProduct.ID,"
					+ "\t tblProduct.ProductCode,"
					+ "\t tblProduct.Description,"
					+ "\t tblProduct.BottlesPerCase,"
					+ "\t tblStock.TotalBottles"
					+ " from "
					+ "  (tblStock inner join tblProduct on "
					+ "    tblStock.ProductID = tblProduct.ID)"
					+ " inner join tblWarehouse on "
					+ "    tblStock.WarehouseID = tblWarehouse.ID";
			if (warehouseID > 0)
				query += " where tblStock.WarehouseID = ?";
			query += " order by tblWarehouse.Name,"
					+ "\t   tblProduct.Description";

			// The stock used is what the sales orders placed on the warehouse in the period took.
			String usageQuery = " select count(distinct tblSalesOrder.ID),"
					+ "\t sum(tblSalesOrderItem.NetTotalBottlesOrdered)"
					+ " from   tblSalesOrderItem"
					+ " inner join tblSalesOrder on"
					+ "    tblSalesOrder.ID = tblSalesOrderItem.SalesOrderID"
					+ " where  tblSalesOrderItem.ProductID = ?"
					+ " and    tblSalesOrder.WarehouseID = ?"
					+ " and    tblSalesOrder.OrderPlacedDate between ? and ?";

			// 0 stands for no warehouse written yet, so the first block gets no blank rows before
			// it.
			long currentWarehouseID = 0;

			try
			{
				PreparedStatement statement = Params.db.prepareStatement(query);
				PreparedStatement usageStatement = Params.db.prepareStatement(usageQuery);
				if (warehouseID > 0)
					statement.setInt(1, warehouseID);
				// The date bounds are the same for every product, so they are bound once before
				// the loop, and only the product and warehouse parameters change per row.
				usageStatement.setDate(3, new java.sql.Date(dateFrom.getDate().getTimeInMillis()));
				usageStatement.setDate(4, new java.sql.Date(dateTo.getDate().getTimeInMillis()));

				ResultSet resultSet = statement.executeQuery();
				while (resultSet.next())
				{
					long stockWarehouseID = resultSet.getLong(1);
					String warehouseName = resultSet.getString(2);
					long productID = resultSet.getLong(3);
					String productCode = resultSet.getString(4);
					String productDescription = resultSet.getString(5);
					int bottlesPerCase = resultSet.getInt(6);
					int totalBottles = resultSet.getInt(7);

					if (warehouseName != null)
						warehouseName = warehouseName.trim();
					if (productCode != null)
						productCode = productCode.trim();
					if (productDescription != null)
						productDescription = productDescription.trim();

					// The usage query is run with the warehouse of the stock row, so each
					// product's usage comes only from orders placed on that warehouse.
					usageStatement.setLong(1, productID);
					usageStatement.setLong(2, stockWarehouseID);
					int numberOfOrders = 0;
					int bottlesUsed = 0;
					ResultSet resultSet2 = usageStatement.executeQuery();
					// With no matching orders the count is 0 and the sum is SQL NULL, which getInt
					// reads as 0, so both values stay 0.
					if (resultSet2.next())
					{
						numberOfOrders = resultSet2.getInt(1);
						bottlesUsed = resultSet2.getInt(2);
					}
					resultSet2.close();

					// A product neither held nor used in the warehouse is left out.
					if (totalBottles != 0 || numberOfOrders != 0)
					{
						// Each warehouse starts with its name and the column headings, with two
						// blank rows before every warehouse but the first.
						if (stockWarehouseID != currentWarehouseID)
						{
							// Two extra increments leave two blank rows before each warehouse
							// block after the first.
							if (currentWarehouseID != 0)
							{
								rowId++;
								rowId++;
							}
							row = workSheet.createRow(rowId);
							// The warehouse name spans the Code and Description columns; the blank
							// cells in columns 1 to 6 carry styles so the header row is bordered
							// across its full width.
							workSheet.addMergedRegion(new CellRangeAddress(rowId, rowId, 0, 1));
							setCell(row, (short) 0, titleStyle, warehouseName);
							setCell(row, (short) 1, titleStyle, "");
							for (short col = 2; col <= 6; col++)
								setCell(row, col, normalStyle, "");
							rowId++;
							row = workSheet.createRow(rowId);
							setCell(row, (short) 0, titleCenterStyle, "Code");
							setCell(row, (short) 1, titleCenterStyle, "Description");
							setCell(row, (short) 2, titleCenterStyle, "Orders");
							setCell(row, (short) 3, titleCenterStyle, "Cases Used");
							setCell(row, (short) 4, titleCenterStyle, "Avg Cases Used Per Week");
							setCell(row, (short) 5, titleCenterStyle, "Cases In Stock");
							setCell(row, (short) 6, titleCenterStyle, "Weeks Of Stock");
							rowId++;
							// Updating the current ID here means a new header is written only when
							// the ordered rows move on to another warehouse.
							currentWarehouseID = stockWarehouseID;
						}

						// Example: 30 bottles used at 12 per case is 2.5 cases; over 2 weeks that
						// is 1.25 cases a week; 60 bottles in stock is 5 cases, and 5 divided by
						// 1.25 gives 4.0 weeks of stock.
						float casesUsed = (float) bottlesUsed / bottlesPerCase;
						float casesPerWeek = casesUsed / weeksInPeriod;
						float casesInStock = (float) totalBottles / bottlesPerCase;

						row = workSheet.createRow(rowId);
						setCell(row, (short) 0, normalCenterStyle, productCode);
						setCell(row, (short) 1, wrapStyle, productDescription);
						setCell(row, (short) 2, numberStyle, numberOfOrders);
						setCell(row, (short) 3, amountStyle, casesUsed);
						setCell(row, (short) 4, amountStyle, casesPerWeek);
						setCell(row, (short) 5, amountStyle, casesInStock);
						// With no usage in the period there is no rate to divide by, so the cell
						// holds the text "No usage" instead of a number.
						if (casesPerWeek != 0)
							setCell(row, (short) 6, weeksStyle, casesInStock / casesPerWeek);
						else
							setCell(row, (short) 6, normalCenterStyle, "No usage");
						rowId++;
					}

					// The check comes after the row is written, so a cancelled run keeps every row
					// up to and including the current one, and that row is not added to the
					// progress count.
					if (!keepRunning)
						break;
					recordCount++;
					setProgress();
					// A short pause between rows lets other threads, such as the event thread
					// handling Cancel and repainting, get a turn.
					sleep(0, 1);
				}
				resultSet.close();
				statement.close();
				usageStatement.close();
			}
			catch (SQLException ex)
			{
				throw new Exception(ex.getMessage() + " ["
						+ ex.getSQLState() + "] Database error code:"
						+ ex.getErrorCode());
			}

			workSheet.setColumnWidth(0, 2560); // 10 chars @ 256
			workSheet.setColumnWidth(1, 11520); // 45 chars @ 256
			for (int col = 2; col <= 6; col++)
				workSheet.setColumnWidth(col, 3072); // 12 chars @ 256

			// The footer shows the current year, taken from the application's current date.
			int currentYear = Params.getCurrentDate().get(Calendar.YEAR);
			workSheet.getFooter().setLeft(
					"Copyright Example Company " + currentYear);

			// With gridlines hidden, only the cell borders from createStyle mark the table; the
			// sheet prints landscape on A4 with automatic page breaks.
			workSheet.setDisplayGridlines(false);
			workSheet.setAutobreaks(true);
			workSheet.getPrintSetup().setLandscape(true);
			workSheet.getPrintSetup().setPaperSize(
					HSSFPrintSetup.A4_PAPERSIZE);

			// The workbook is saved even after a cancel, so the file holds the rows written before
			// the loop stopped.
			FileOutputStream fileOut = new FileOutputStream(exportFile
					.getPath());
			workBook.write(fileOut);
			fileOut.close();

			// The file is opened only when the run was not cancelled.
			if (keepRunning)
				exportComplete();
		}
	}
}
