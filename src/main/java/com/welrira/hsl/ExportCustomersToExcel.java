/*
 * Exports customer records and their contacts to a spreadsheet file, showing progress in a small
 * dialog and opening the file when done. The constructor stores the filter, sort column and
 * direction, then builds and shows the dialog. Opening the dialog starts a WriteFileThread, and
 * closing it asks that thread to stop. The thread counts the matching customers and writes a title
 * row and a header row. It then writes one row per contact of each customer, or one row when a
 * customer has none, and updates the shared progress counters after each customer. Finally it sets
 * column widths, footer and print layout, writes the workbook to the report file and, unless
 * cancelled, opens it.
 */
package com.welrira.hsl;

import com.welrira.textfields.LightDateTimeField;
import com.welrira.utils.EscapeDialog;
import com.welrira.utils.StringManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.NumberFormat;
import java.util.Calendar;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.border.EmptyBorder;

import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFPrintSetup;
import org.apache.poi.hssf.usermodel.HSSFSheet;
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
 * Holds the export settings and the progress counters shared between the dialog and the worker
 * thread. Constructing an instance is enough to start an export, because the constructor shows the
 * dialog whose opening launches the thread.
 */
public class ExportCustomersToExcel
{
	/**
	 * SQL text appended verbatim after the join in both the count query and the data query; null
	 * means no filter. The join text ends without a space, so a non-null value must begin with
	 * whitespace, e.g. " where tblCustomer.CustomerTypeID = 2".
	 */
	private String whereClause;
	private int sortColumn = 0;
	/**
	 * Always "asc" or "desc" after the constructor, because the argument passes through
	 * sortDirectionKeyword before it is appended to the SQL.
	 */
	private String sortDirection = "asc";
	private EscapeDialog dialog;
	private JProgressBar progressBar;
	private JLabel progressLabel;
	/**
	 * Number of customers from the count query, used as the denominator of the progress
	 * percentage. It counts customers, not spreadsheet rows: a customer with three contacts yields
	 * three rows but one record.
	 */
	private int numberOfRecords = 0;
	/**
	 * Customers written so far, incremented by the worker thread once per customer after that
	 * customer's rows exist.
	 */
	private int recordCount = 0;
	/**
	 * Set when the dialog opens and used by the window listener to cancel; it stays null if the
	 * thread was never created.
	 */
	private WriteFileThread writeFileThread = null;
	/**
	 * Target path chosen by Params.getReportFile at the start of createFile and opened by
	 * exportCompleted afterwards.
	 */
	private File exportFile = null;

	public ExportCustomersToExcel(String whereClause, int sortColumn, String sortDirection)
	{
		super();

		this.whereClause = whereClause;
		this.sortColumn = sortColumn;
		this.sortDirection = sortDirectionKeyword(sortDirection);

		// Must come after the field assignments, because the dialog's opening starts the thread,
		// which reads the filter and sort settings.
		createDialog();
	}

	/**
	 * Maps any input to one of two SQL keywords. " DESC " (trimmed, case ignored) gives "desc";
	 * null, "", "descending" or any other text gives "asc".
	 */
	private static String sortDirectionKeyword(String direction)
	{
		if (direction != null && direction.trim().equalsIgnoreCase("desc"))
		{
			return "desc";
		}

		return "asc";
	}

	private void createDialog()
	{
		// The dialog is non-modal, so setVisible at the end of createDialog returns at once and
		// the constructor finishes while the export runs.
		dialog = new EscapeDialog(Params.frame, "Export Customers", false);

		dialog.addWindowListener(new WindowAdapter()
		{
			// The export starts only once the dialog is on screen, so the bar and label exist
			// before the thread updates them.
			public void windowOpened(WindowEvent e)
			{
				try
				{
					writeFileThread = new WriteFileThread();
					writeFileThread.start();
				}
				catch (Exception ex)
				{
					// A failure to create or start the thread is shown over the dialog itself.
					JOptionPane.showMessageDialog(dialog, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
				}
			}
			// Both closing and closed cancel the thread, so it is told to stop whether the user
			// closes the window or code disposes it. Cancelling only clears a flag, so a second
			// call does no harm.
			public void windowClosing(WindowEvent e)
			{
				if (writeFileThread != null)
				{
					writeFileThread.cancel();
				}
			}
			public void windowClosed(WindowEvent e)
			{
				if (writeFileThread != null)
				{
					writeFileThread.cancel();
				}
			}
		});

		// The 0 to 100 range matches the whole-number percentage from setProgress. The painted
		// string shows that percentage text in place of the default.
		progressBar = new JProgressBar(JProgressBar.HORIZONTAL, 0, 100);
		progressBar.setPreferredSize(new Dimension(600, 25));
		progressBar.setStringPainted(true);
		
		// A single space gives the label a text height before the first count arrives, so pack()
		// reserves room for it.
		progressLabel = new JLabel(" ");
		progressLabel.setFont(progressLabel.getFont().deriveFont(Font.PLAIN));
		progressLabel.setForeground(Color.black);
		
		JPanel progressPanel = new JPanel();
		progressPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 5));
		progressPanel.add(progressBar);

		JPanel labelPanel = new JPanel();
		labelPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		labelPanel.add(progressLabel);
		
		// Stacks the bar above the count label with 10-pixel gaps and a 5-pixel border on every
		// side except the bottom.
		Box detailBox = Box.createVerticalBox();
		
		Box progressBox = Box.createHorizontalBox();
		Box labelBox = Box.createHorizontalBox();

		progressBox.add(progressPanel);
		labelBox.add(labelPanel);
		
		detailBox.add(Box.createVerticalStrut(10));
		detailBox.add(progressBox);
		detailBox.add(Box.createVerticalStrut(10));
		detailBox.add(labelBox);
		detailBox.setBorder(new EmptyBorder(5, 5, 0, 5));

		dialog.getContentPane().add(detailBox, BorderLayout.CENTER);

		dialog.pack();

		// Centres the dialog on screen. The clamped height and width are local copies used only
		// for the position, e.g. a dialog packed to 640x110 on a 1920x1080 screen is placed at
		// (640, 485).
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension dialogSize = dialog.getSize();

		if (dialogSize.height > screenSize.height)
		{
			dialogSize.height = screenSize.height/2;
		}

		if (dialogSize.width > screenSize.width)
		{
			dialogSize.width = screenSize.width;
		}

		dialog.setLocation((screenSize.width - dialogSize.width) / 2, (screenSize.height - dialogSize.height) / 2);
		
		dialog.setVisible(true);
		
	}
	
	/**
	 * Turns the counters into a whole percentage and a count line. For example, 37 of 150 gives
	 * 0.2467, times 100 is 24.67, rounded to 25, so the bar shows "25%" and the label reads "37
	 * records exported [out of 150]". Called from the worker thread after every customer.
	 */
	private void setProgress()
	{
    	Double progressPct = new Double(Math.round(((double) recordCount / numberOfRecords) * 100.0));

		int progress = progressPct.intValue();

        progressBar.setValue(progress);
        progressBar.setString(progress + "%");
        
        // Uses the default locale's grouping, so 12345 appears as "12,345" in an English locale.
        NumberFormat numberFormat = NumberFormat.getInstance();
        
        progressLabel.setText("    " + numberFormat.format(recordCount) + " records exported [out of " + numberFormat.format(numberOfRecords) + "]");
	}

	/**
	 * Runs on the worker thread after the file is written. The file opens in the application the
	 * desktop associates with its type, and any failure is shown as an error over the main frame
	 * rather than thrown.
	 */
	private void exportCompleted()
	{
		if (exportFile != null)
		{
			try
			{
				Desktop.open(exportFile);
			}
			catch (Exception ex)
			{
				JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
			}
		}
	}

	/**
	 * Background worker that builds the workbook in memory and writes it out. run catches every
	 * exception from createFile, so a failure ends in an error message and a closed dialog.
	 */
	class WriteFileThread extends Thread
	{
		/**
		 * Cleared by cancel from the window listener. createFile checks it once per customer,
		 * after that customer's contact rows, and again before opening the finished file.
		 */
		private boolean keepRunning = true;
		/**
		 * Created in createFile. The font fields must be filled before setCellStyles runs, because
		 * each style takes its font from them.
		 */
		private XSSFWorkbook workBook = null;
		private XSSFSheet workSheet = null;
		private XSSFRow row = null;
		private XSSFFont reportTitleFont = null;
		private XSSFFont titleFont = null;
		private XSSFFont normalFont = null;
		private XSSFFont boldFont = null;
		private XSSFCellStyle reportTitleCenterStyle = null;
		/**
		 * Built by setCellStyles and shared by every cell that uses them, so the workbook holds
		 * one style object per field rather than one per cell.
		 */
		private XSSFCellStyle titleStyle = null;
		private XSSFCellStyle titleCenterStyle = null;
		private XSSFCellStyle normalStyle = null;
		private XSSFCellStyle normalCenterStyle = null;
		private XSSFCellStyle normalRightStyle = null;
		private XSSFCellStyle boldRightStyle = null;
		private XSSFCellStyle wrapStyle = null;
		private XSSFCellStyle amountStyle = null;
		private XSSFCellStyle numberStyle = null;
		private XSSFCellStyle boldAmountStyle = null;
		private XSSFCellStyle percentStyle = null;

		/**
		 * The dialog is disposed on both paths so it always closes. On failure the message is
		 * printed and then shown over the main frame, since the dialog is already gone.
		 */
		public void run()
		{
			try
			{
				createFile();

				dialog.dispose();
			}
			catch (Exception e)
			{
				System.out.println(e.getMessage());
				dialog.dispose();
				JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
			}
		}

		/**
		 * Only requests a stop. The current customer's contact rows are finished first, and the
		 * rows built so far are still written to the file, but the file is not opened.
		 */
		public void cancel()
		{
			keepRunning = false;
		}

		/**
		 * Each overload creates a cell at the given column of the row, stores the value and
		 * applies the style. The string form wraps the text in a rich text string; the others
		 * store the float or boolean directly.
		 */
		private XSSFCell setCell(XSSFRow row, short column, XSSFCellStyle style, String value)
		{
			XSSFCell cell = row.createCell(column);

			cell.setCellValue(new XSSFRichTextString(value));
			cell.setCellStyle(style);

			return cell;
		}

		private XSSFCell setCell(XSSFRow row, short column, XSSFCellStyle style, float value)
		{
			XSSFCell cell = row.createCell(column);

			cell.setCellValue(value);
			cell.setCellStyle(style);

			return cell;
		}

		private XSSFCell setCell(XSSFRow row, short column, XSSFCellStyle style, boolean value)
		{
			XSSFCell cell = row.createCell(column);

			cell.setCellValue(value);
			cell.setCellStyle(style);

			return cell;
		}

		/**
		 * Takes formula text without a leading equals sign, as POI expects, e.g. "SUM(B5:B9)", and
		 * applies the style.
		 */
		private XSSFCell setCellFormula(XSSFRow row, short column, XSSFCellStyle style, String formula)
		{
			XSSFCell cell = row.createCell(column);

			cell.setCellFormula(formula);
			cell.setCellStyle(style);

			return cell;
		}

		/**
		 * Every style gets thin borders on all four sides, so the exported rows form a grid even
		 * with gridlines hidden; the variants differ in font, alignment, wrapping and number
		 * format. The amount styles use the pattern passed in, e.g. "#,##0.00" shows 1234.5 as
		 * 1,234.50.
		 */
		private void setCellStyles(String amountFormat)
		{
			// getFormat returns the workbook's index for a pattern, adding the pattern to the
			// workbook's format table if it is new.
			XSSFDataFormat amntFormat = workBook.createDataFormat();
			XSSFDataFormat pctFormat = workBook.createDataFormat();

			titleStyle = workBook.createCellStyle();
			titleStyle.setFont(titleFont);
			titleStyle.setWrapText(true);
			titleStyle.setBorderTop(HSSFCellStyle.BORDER_THIN);
			titleStyle.setBorderBottom(HSSFCellStyle.BORDER_THIN);
			titleStyle.setBorderLeft(HSSFCellStyle.BORDER_THIN);
			titleStyle.setBorderRight(HSSFCellStyle.BORDER_THIN);

			titleCenterStyle = workBook.createCellStyle();
			titleCenterStyle.setFont(titleFont);
			titleCenterStyle.setWrapText(true);
			titleCenterStyle.setBorderTop(HSSFCellStyle.BORDER_THIN);
			titleCenterStyle.setBorderBottom(HSSFCellStyle.BORDER_THIN);
			titleCenterStyle.setBorderLeft(HSSFCellStyle.BORDER_THIN);
			titleCenterStyle.setBorderRight(HSSFCellStyle.BORDER_THIN);
			titleCenterStyle.setAlignment(HSSFCellStyle.ALIGN_CENTER);

			normalStyle = workBook.createCellStyle();
			normalStyle.setFont(normalFont);
			normalStyle.setBorderTop(HSSFCellStyle.BORDER_THIN);
			normalStyle.setBorderBottom(HSSFCellStyle.BORDER_THIN);
			normalStyle.setBorderLeft(HSSFCellStyle.BORDER_THIN);
			normalStyle.setBorderRight(HSSFCellStyle.BORDER_THIN);
			normalStyle.setVerticalAlignment(HSSFCellStyle.VERTICAL_TOP);

			normalCenterStyle = workBook.createCellStyle();
			normalCenterStyle.setFont(normalFont);
			normalCenterStyle.setBorderTop(HSSFCellStyle.BORDER_THIN);
			normalCenterStyle.setBorderBottom(HSSFCellStyle.BORDER_THIN);
			normalCenterStyle.setBorderLeft(HSSFCellStyle.BORDER_THIN);
			normalCenterStyle.setBorderRight(HSSFCellStyle.BORDER_THIN);
			normalCenterStyle.setAlignment(HSSFCellStyle.ALIGN_CENTER);
			normalCenterStyle.setVerticalAlignment(HSSFCellStyle.VERTICAL_TOP);

			normalRightStyle = workBook.createCellStyle();
			normalRightStyle.setFont(normalFont);
			normalRightStyle.setBorderTop(HSSFCellStyle.BORDER_THIN);
			normalRightStyle.setBorderBottom(HSSFCellStyle.BORDER_THIN);
			normalRightStyle.setBorderLeft(HSSFCellStyle.BORDER_THIN);
			normalRightStyle.setBorderRight(HSSFCellStyle.BORDER_THIN);
			normalRightStyle.setAlignment(HSSFCellStyle.ALIGN_RIGHT);
			normalRightStyle.setVerticalAlignment(HSSFCellStyle.VERTICAL_TOP);

			boldRightStyle = workBook.createCellStyle();
			boldRightStyle.setFont(boldFont);
			boldRightStyle.setBorderTop(HSSFCellStyle.BORDER_THIN);
			boldRightStyle.setBorderBottom(HSSFCellStyle.BORDER_THIN);
			boldRightStyle.setBorderLeft(HSSFCellStyle.BORDER_THIN);
			boldRightStyle.setBorderRight(HSSFCellStyle.BORDER_THIN);
			boldRightStyle.setAlignment(HSSFCellStyle.ALIGN_RIGHT);
			boldRightStyle.setVerticalAlignment(HSSFCellStyle.VERTICAL_TOP);

			wrapStyle = workBook.createCellStyle();
			wrapStyle.setFont(normalFont);
			wrapStyle.setWrapText(true);
			wrapStyle.setBorderTop(HSSFCellStyle.BORDER_THIN);
			wrapStyle.setBorderBottom(HSSFCellStyle.BORDER_THIN);
			wrapStyle.setBorderLeft(HSSFCellStyle.BORDER_THIN);
			wrapStyle.setBorderRight(HSSFCellStyle.BORDER_THIN);
			wrapStyle.setVerticalAlignment(HSSFCellStyle.VERTICAL_TOP);

			amountStyle = workBook.createCellStyle();
			amountStyle.setFont(normalFont);
			amountStyle.setDataFormat(amntFormat.getFormat(amountFormat));
			amountStyle.setBorderTop(HSSFCellStyle.BORDER_THIN);
			amountStyle.setBorderBottom(HSSFCellStyle.BORDER_THIN);
			amountStyle.setBorderLeft(HSSFCellStyle.BORDER_THIN);
			amountStyle.setBorderRight(HSSFCellStyle.BORDER_THIN);
			amountStyle.setVerticalAlignment(HSSFCellStyle.VERTICAL_TOP);

			boldAmountStyle = workBook.createCellStyle();
			boldAmountStyle.setFont(boldFont);
			boldAmountStyle.setDataFormat(amntFormat.getFormat(amountFormat));
			boldAmountStyle.setBorderTop(HSSFCellStyle.BORDER_THIN);
			boldAmountStyle.setBorderBottom(HSSFCellStyle.BORDER_THIN);
			boldAmountStyle.setBorderLeft(HSSFCellStyle.BORDER_THIN);
			boldAmountStyle.setBorderRight(HSSFCellStyle.BORDER_THIN);
			boldAmountStyle.setVerticalAlignment(HSSFCellStyle.VERTICAL_TOP);

			numberStyle = workBook.createCellStyle();
			numberStyle.setFont(normalFont);
			// "#,##0" shows whole numbers with grouping: 1234.5 displays as 1,235.
			numberStyle.setDataFormat(amntFormat.getFormat("#,##0"));
			numberStyle.setBorderTop(HSSFCellStyle.BORDER_THIN);
			numberStyle.setBorderBottom(HSSFCellStyle.BORDER_THIN);
			numberStyle.setBorderLeft(HSSFCellStyle.BORDER_THIN);
			numberStyle.setBorderRight(HSSFCellStyle.BORDER_THIN);
			numberStyle.setVerticalAlignment(HSSFCellStyle.VERTICAL_TOP);

			percentStyle = workBook.createCellStyle();
			percentStyle.setFont(normalFont);
			// "0%" multiplies by 100 for display: 0.25 shows as 25%.
			percentStyle.setDataFormat(pctFormat.getFormat("0%"));
			percentStyle.setBorderTop(HSSFCellStyle.BORDER_THIN);
			percentStyle.setBorderBottom(HSSFCellStyle.BORDER_THIN);
			percentStyle.setBorderLeft(HSSFCellStyle.BORDER_THIN);
			percentStyle.setBorderRight(HSSFCellStyle.BORDER_THIN);
			percentStyle.setVerticalAlignment(HSSFCellStyle.VERTICAL_TOP);
		}

		/**
		 * Steps run in order: fonts, styles, count query, title and header rows, data rows,
		 * layout, file write, then opening the file. Any SQLException is rethrown as a plain
		 * Exception carrying the message, SQL state and vendor error code, which run then shows to
		 * the user.
		 */
		private void createFile() throws Exception
		{
			String query;
			ResultSet resultSet;
			ResultSet resultSet2;

			// The target file is fetched first but written only at the end, once every row exists
			// in memory.
			exportFile = Params.getReportFile("Customers");

			// create work book and sheet
			workBook = new XSSFWorkbook();
			workSheet = workBook.createSheet();

			// create fonts
			reportTitleFont = workBook.createFont();
			reportTitleFont.setFontName("Calibri");
			reportTitleFont.setFontHeightInPoints((short)12);
			reportTitleFont.setBoldweight(HSSFFont.BOLDWEIGHT_BOLD);

			titleFont = workBook.createFont();
			titleFont.setFontName("Tahoma");
			titleFont.setFontHeightInPoints((short)8);
			titleFont.setBoldweight(HSSFFont.BOLDWEIGHT_BOLD);

			normalFont = workBook.createFont();
			normalFont.setFontName("Tahoma");
			normalFont.setFontHeightInPoints((short)8);

			boldFont = workBook.createFont();
			boldFont.setFontName("Tahoma");
			boldFont.setFontHeightInPoints((short)8);
			boldFont.setBoldweight(HSSFFont.BOLDWEIGHT_BOLD);

			// set the cell styles
			String amountFormat = "#,##0.00";

			// Must run after the four fonts are created, because each style takes one of those
			// font fields; called earlier, the styles would get null fonts.
			setCellStyles(amountFormat);

			// get the number of records to be exported
			query =	" select " +
						"count(*) " +
					"from   " +
						"tblCustomer left join tblAddress on " +
							"    tblAddress.ID = tblCustomer.AddressID";

			// Applies the same filter as the data query, so the count matches the customers the
			// loop will visit.
			if (whereClause != null)
			{
				query = query + whereClause;
			}

			try
			{
				resultSet = Params.db_statement.executeQuery(query);

				if (resultSet.next())
				{
					// If the query returns no row, numberOfRecords keeps its previous value, which
					// is 0 for a new exporter.
					numberOfRecords = resultSet.getInt(1);
				}

				resultSet.close();

			}
			catch (SQLException ex)
			{
				// Folds the SQL state and vendor error code into the message, because run displays
				// only getMessage().
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}

			// Rows are zero-based. Row 0 stays empty, row 1 holds the title merged over columns 0
			// and 1, row 2 is a gap, row 3 holds the headers and data starts at row 4.
			int rowId = 1;

			row = workSheet.createRow(rowId);
			// The merge shows the title across A2:B2. Column 1 still gets an empty cell so the
			// merged area carries the same style.
			workSheet.addMergedRegion(new CellRangeAddress(rowId, rowId, 0, 1));
			setCell(row, (short)0, reportTitleCenterStyle, "Customers");
			setCell(row, (short)1, reportTitleCenterStyle, "");

			rowId++;
			rowId++;

			// Fifteen header columns, 0 to 14. The data rows below write the same columns in the
			// same order.
			row = workSheet.createRow(rowId);

			setCell(row, (short)0, titleCenterStyle, "Type");
			setCell(row, (short)1, titleCenterStyle, "Account Number");
			setCell(row, (short)2, titleCenterStyle, "Name");
			setCell(row, (short)3, titleCenterStyle, "Address Line 1");
			setCell(row, (short)4, titleCenterStyle, "Address Line 2");
			setCell(row, (short)5, titleCenterStyle, "Address Line 3");
			setCell(row, (short)6, titleCenterStyle, "Address Town");
			setCell(row, (short)7, titleCenterStyle, "Address County");
			setCell(row, (short)8, titleCenterStyle, "Address Postcode");
			setCell(row, (short)9, titleCenterStyle, "Address Country");
			setCell(row, (short)10, titleCenterStyle, "Telephone Number");
			setCell(row, (short)11, titleCenterStyle, "Email Address");
			setCell(row, (short)12, titleCenterStyle, "Forename");
			setCell(row, (short)13, titleCenterStyle, "Surname");
			setCell(row, (short)14, titleCenterStyle, "Position");

			rowId++;

			// Columns are read by position in the loop, from 1 for the ID to 13 for the email
			// address. Adding or reordering a selected column means changing every index passed to
			// the getters below.
			query =	" select " +
						"tblCustomer.ID,\t     " +
						"tblCustomer.CustomerTypeID,\t     " +
						"tblCustomer.TradingName,        " +
					    "tblAddress.Line1,        " +
					    "tblAddress.Line2,        " +
					    "tblAddress.Line3,        " +
					    "tblAddress.Town,        " +
					    "tblAddress.County,        " +
					    "tblAddress.Postcode,        " +
					    "tblAddress.Country,\t     " +
						"tblCustomer.Telephone,\t     " +
						"tblCustomer.Fax,\t     " +
						"tblCustomer.EmailAddress " +
					"from   " +
						"tblCustomer left join tblAddress on " +
							"    tblAddress.ID = tblCustomer.AddressID";

			if (whereClause != null)
			{
				query = query + whereClause;
			}

			// At most one of these three blocks appends an order by, since sortColumn holds a
			// single value.
			if (sortColumn == 0)
			{
				query = query + " order by tblCustomer.TradingName " + sortDirection;
			}

			if (sortColumn == 1)
			{
				query = query + " order by tblAddress.Line1 " + sortDirection;
			}

			if (sortColumn == 3)
			{
				query = query + " order by tblCustomer.CustomerTypeID " + sortDirection;
			}

			try
			{
				resultSet = Params.db_statement.executeQuery(query);

				while (resultSet.next())
				{
					// The ID is both the key for the contact query and the source of the account
					// number column.
					long customerID = resultSet.getLong(1);
					int customerTypeID = resultSet.getInt(2);
					String customerName = resultSet.getString(3);
					String addressLine1 = resultSet.getString(4);
					String addressLine2 = resultSet.getString(5);
					String addressLine3 = resultSet.getString(6);
					String addressTown = resultSet.getString(7);
					String addressCounty = resultSet.getString(8);
					String addressPostcode = resultSet.getString(9);
					String addressCountry = resultSet.getString(10);
					String phoneNumber = resultSet.getString(11);
					String faxNumber = resultSet.getString(12);
					String emailAddress = resultSet.getString(13);

					// The name defaults to empty when null. Address fields are trimmed only when
					// non-null and non-empty, so a null stays null. Phone, fax and email are
					// trimmed whenever they are non-null.
					if (customerName != null)
					{
						customerName = customerName.trim();
					}
					else
					{
						customerName = "";
					}

					if (addressLine1 != null && !addressLine1.equals(""))
					{
						addressLine1 = addressLine1.trim();
					}

					if (addressLine2 != null && !addressLine2.equals(""))
					{
						addressLine2 = addressLine2.trim();
					}

					if (addressLine3 != null && !addressLine3.equals(""))
					{
						addressLine3 = addressLine3.trim();
					}

					if (addressTown != null && !addressTown.equals(""))
					{
						addressTown = addressTown.trim();
					}

					if (addressCounty != null && !addressCounty.equals(""))
					{
						addressCounty = addressCounty.trim();
					}

					if (addressPostcode != null && !addressPostcode.equals(""))
					{
						addressPostcode = addressPostcode.trim();
					}

					if (addressCountry != null && !addressCountry.equals(""))
					{
						addressCountry = addressCountry.trim();
					}

					if (phoneNumber != null)
					{
						phoneNumber = phoneNumber.trim();
					}

					if (faxNumber != null)
					{
						faxNumber = faxNumber.trim();
					}

					if (emailAddress != null)
					{
						emailAddress = emailAddress.trim();
					}

					// Counts the rows written for this customer, so a customer with no contacts
					// still gets one row below.
					int numContacts = 0;

					// The per-customer query runs on the second statement. A JDBC Statement closes
					// its current ResultSet when it executes another query, so reusing
					// db_statement would end the outer loop. The ID is a long, so it is
					// concatenated into the SQL as a number.
					query =	" select " +
								"tblContact.Forenames,        " +
								"tblContact.Surname,        " +
								"tblContactPosition.Name " +
							"from   " +
								"(tblCustomerContact left join tblContact on " +
									"    tblContact.ID = tblCustomerContact.ContactID) left join tblContactPosition on " +
									"    tblContactPosition.ID = tblCustomerContact.ContactPositionID " +
							"where " +
								" tblCustomerContact.CustomerID = " + customerID;
					resultSet2 = Params.db_statement2.executeQuery(query);

					while (resultSet2.next())
					{
						String contactForenames = resultSet2.getString(1);
						String contactSurname = resultSet2.getString(2);
						String contactPosition = resultSet2.getString(3);

						// Each contact row repeats every customer column. A customer with three
						// contacts fills three full rows, e.g. rows 4, 5 and 6, and rowId then
						// points at row 7.
						row = workSheet.createRow(rowId);

						// The type ID is used directly as an index into Params.customerTypes, so
						// every type ID in the table must lie within that array's bounds.
						setCell(row, (short)0, normalCenterStyle, Params.customerTypes[customerTypeID]);
						setCell(row, (short)1, normalCenterStyle, StringManager.padStringLeft("" + customerID, 8, '0'));
						setCell(row, (short)2, wrapStyle, customerName);
						setCell(row, (short)3, wrapStyle, addressLine1);
						setCell(row, (short)4, wrapStyle, addressLine2);
						setCell(row, (short)5, wrapStyle, addressLine3);
						setCell(row, (short)6, wrapStyle, addressTown);
						setCell(row, (short)7, wrapStyle, addressCounty);
						setCell(row, (short)8, normalCenterStyle, addressPostcode);
						setCell(row, (short)9, wrapStyle, addressCountry);
						setCell(row, (short)10, wrapStyle, phoneNumber);
						setCell(row, (short)11, wrapStyle, emailAddress);
						setCell(row, (short)12, wrapStyle, contactForenames);
						setCell(row, (short)13, wrapStyle, contactSurname);
						setCell(row, (short)14, wrapStyle, contactPosition);

						rowId++;
						numContacts++;
					}

					resultSet2.close();

					// Checked after the contact rows, so a customer's contact rows are never left
					// partly written. The break also skips the record count increment and the
					// progress update for this customer.
					if (!keepRunning)
					{
						break;
					}

					// Placeholder row for a customer with no contacts. The contact columns get
					// empty strings so their borders are still drawn.
					if (numContacts == 0)
					{
						row = workSheet.createRow(rowId);

						setCell(row, (short)0, normalCenterStyle, Params.customerTypes[customerTypeID]);
						setCell(row, (short)1, normalCenterStyle, StringManager.padStringLeft("" + customerID, 8, '0'));
						setCell(row, (short)2, wrapStyle, customerName);
						setCell(row, (short)3, wrapStyle, addressLine1);
						setCell(row, (short)4, wrapStyle, addressLine2);
						setCell(row, (short)5, wrapStyle, addressLine3);
						setCell(row, (short)6, wrapStyle, addressTown);
						setCell(row, (short)7, wrapStyle, addressCounty);
						setCell(row, (short)8, normalCenterStyle, addressPostcode);
						setCell(row, (short)9, wrapStyle, addressCountry);
						setCell(row, (short)10, wrapStyle, phoneNumber);
						setCell(row, (short)11, wrapStyle, emailAddress);
						setCell(row, (short)12, wrapStyle, "");
						setCell(row, (short)13, wrapStyle, "");
						setCell(row, (short)14, wrapStyle, "");

						rowId++;
					}

					recordCount++;

					// Progress is refreshed once per customer, not once per spreadsheet row.
					setProgress();

			    	// Sleeps zero milliseconds and one nanosecond after each customer. As
			    	// Thread.sleep, it can throw InterruptedException, which passes out through
			    	// the generic catch below.
			    	sleep(0,1);
				}

				resultSet.close();

			}
			catch (SQLException ex)
			{
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}
			catch (Exception e)
			{
				// Non-SQL failures, such as an interrupted sleep or an out-of-range type index,
				// are passed on unchanged for run to report.
				throw e;
			}

			// Widths are in 1/256 of a character, so 256 * 30 gives column 2 room for about 30
			// characters.
			workSheet.setColumnWidth((short)0, (short)(256 * 10));
			workSheet.setColumnWidth((short)1, (short)(256 * 10));
			workSheet.setColumnWidth((short)2, (short)(256 * 30));
			workSheet.setColumnWidth((short)3, (short)(256 * 20));
			workSheet.setColumnWidth((short)4, (short)(256 * 20));
			workSheet.setColumnWidth((short)5, (short)(256 * 20));
			workSheet.setColumnWidth((short)6, (short)(256 * 20));
			workSheet.setColumnWidth((short)7, (short)(256 * 20));
			workSheet.setColumnWidth((short)8, (short)(256 * 10));
			workSheet.setColumnWidth((short)9, (short)(256 * 20));
			workSheet.setColumnWidth((short)10, (short)(256 * 15));
			workSheet.setColumnWidth((short)11, (short)(256 * 30));
			workSheet.setColumnWidth((short)12, (short)(256 * 15));
			workSheet.setColumnWidth((short)13, (short)(256 * 15));
			workSheet.setColumnWidth((short)14, (short)(256 * 20));

			LightDateTimeField now = new LightDateTimeField();
			now.setDisplayFormat(Params.dateTimeFormat, Params.dateDelimiter, Params.timeDelimiter, Params.dateTimeDBFormat);
			now.setDateTime(Params.getCurrentTime());

			// Only the year is used; it is read from the calendar the date field holds after being
			// set to Params.getCurrentTime().
			int currentYear = now.getDateTime().get(Calendar.YEAR);

			workSheet.getFooter().setLeft("Copyright Sample Company " + currentYear);

			// Gridlines are hidden on screen, and the thin borders from setCellStyles outline the
			// cells instead. Margins are in inches, so 0.1 gives a narrow edge on every side.
			workSheet.setDisplayGridlines(false);
			workSheet.setMargin(HSSFSheet.TopMargin, 0.1);
			workSheet.setMargin(HSSFSheet.BottomMargin, 0.1);
			workSheet.setMargin(HSSFSheet.LeftMargin, 0.1);
			workSheet.setMargin(HSSFSheet.RightMargin, 0.1);
			workSheet.setAutobreaks(true);
			// Prints one page wide and up to 200 pages tall in landscape A4. Wide rows shrink to
			// the page width while long exports spread down over many pages.
			workSheet.setFitToPage(true);
			workSheet.getPrintSetup().setFitWidth((short)1);
			workSheet.getPrintSetup().setFitHeight((short)200);
			workSheet.getPrintSetup().setLandscape(true);
			workSheet.getPrintSetup().setPaperSize(HSSFPrintSetup.A4_PAPERSIZE);

			// Marks column 0 and rows 0 to 2 of the first sheet as print titles repeated on every
			// printed page.
			workBook.setRepeatingRowsAndColumns(0, 0, 0, 0, 2);

			// The stream is closed right after write. If write throws, the exception reaches run.
			FileOutputStream fileOut = new FileOutputStream(exportFile.getPath());

			workBook.write(fileOut);
			fileOut.close();

			// After a cancel the file is not opened, although the rows built so far have already
			// been written to exportFile.
			if (keepRunning)
			{
				exportCompleted();
			}
		}
	}
}
