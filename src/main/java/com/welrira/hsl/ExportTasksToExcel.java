/*
 * Exports a filtered, sorted list of tasks to a spreadsheet workbook while a modal progress dialog
 * shows how far it has got. The constructor runs a count query with the same filters as the
 * export, so the progress bar has a total. writeToFile then opens the dialog, whose windowOpened
 * handler starts the WriteFileThread worker. The worker builds the workbook, queries the tasks,
 * looks up each contact's parent entity and address, writes one row per task and updates the bar,
 * then disposes the dialog, which releases the blocked caller. Closing the dialog sets a cancel
 * flag that the worker checks once per row, and results and failures pass back through shared
 * volatile fields.
 */
package com.welrira.hsl;

import com.welrira.textfields.LightDateField;
import com.welrira.textfields.LightDateTimeField;
import com.welrira.utils.EscapeDialog;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.swing.Box;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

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

/**
 * The filter fields set in the constructor are read both by init and by the worker's createFile,
 * so the count and the exported rows are built from the same criteria.
 */
public class ExportTasksToExcel
{
	/**
	 * Owner of the modal progress dialog; the dialog blocks input to this frame while the export
	 * runs.
	 */
	private JFrame parent;

	private String dialogTitle;

	/**
	 * Task type code to match; zero or a negative value adds no type filter.
	 */
	private int taskType;

	/**
	 * User whose tasks are exported; null or an empty string adds no user filter. It is bound as a
	 * query parameter, after the two security parameters when those are present.
	 */
	private String userID;

	/**
	 * Contact the tasks must be linked to; zero or less adds no contact filter.
	 */
	private long contactID;

	/**
	 * When true, only tasks dated on Params.getCurrentDate() match and dateFrom and dateTo are
	 * ignored; when false the export covers dateFrom to dateTo, both days included.
	 */
	private boolean dateToday;

	private Date dateFrom;

	private Date dateTo;

	/**
	 * When false, only tasks whose Closed column is 'F' or null are kept.
	 */
	private boolean showClosedTasks;

	/**
	 * Organisation name matched as a substring against six kinds of parent entity; an empty string
	 * adds no filter. equals is called on it, so it must not be null.
	 */
	private String companyOrganisationName;

	/**
	 * Index of the column to sort on: 0, 1, 2, 6 and 7 pick the Date, Time, Type, User and Closed
	 * columns; any other value leaves the rows in whatever order the database returns them.
	 */
	private int sortColumn;

	/**
	 * Read through sortOrder, so only a value equal to desc, ignoring case and surrounding spaces,
	 * sorts descending.
	 */
	private String sortDirection;

	/**
	 * Total number of matching tasks, set by init before any row is written; it is the denominator
	 * of the progress percentage.
	 */
	private int numberOfRecords = 0;

	/**
	 * Rows written so far by the worker; each written row adds one and then refreshes the progress
	 * display.
	 */
	private int recordCount = 0;

	/**
	 * Worker created in writeToFile; the dialog's listeners start it and cancel it.
	 */
	private WriteFileThread writeFileThread = null;

	/**
	 * Modal dialog whose setVisible call blocks writeToFile until the worker or the user closes
	 * it.
	 */
	private EscapeDialog dialog;

	private JProgressBar progressBar;

	private JLabel progressLabel;

	/**
	 * Set by createFile from Params.getReportFile before the workbook is built, and returned by
	 * writeToFile only when fileWritten is true.
	 */
	private File exportFile = null;
	/**
	 * Written by the worker thread and read by the caller after the modal dialog returns; volatile
	 * makes the worker's write visible to that other thread.
	 */
	private volatile Exception exportException = null;
	/**
	 * Set true by the worker only when createFile returns a file, meaning the workbook was written
	 * to disk.
	 */
	private volatile boolean fileWritten = false;

	/**
	 * Stores the filter and sort settings and runs init at once, so the record count is known
	 * before writeToFile shows progress. A database failure surfaces here as an Exception, before
	 * any dialog is opened.
	 */
	public ExportTasksToExcel(JFrame parent, String dialogTitle,
			int taskType, String userID, long contactID, boolean dateToday,
			Date dateFrom, Date dateTo, boolean showClosedTasks,
			String companyOrganisationName, int sortColumn, String sortDirection)
			throws Exception
	{
		this.parent = parent;
		this.dialogTitle = dialogTitle;
		this.taskType = taskType;
		this.userID = userID;
		this.contactID = contactID;
		this.dateToday = dateToday;
		this.dateFrom = dateFrom;
		this.dateTo = dateTo;
		this.showClosedTasks = showClosedTasks;
		this.companyOrganisationName = companyOrganisationName;
		this.sortColumn = sortColumn;
		this.sortDirection = sortDirection;

		try
		{
			init();
		} 
		catch (Exception e)
		{
			throw e;
		}
	}

	/**
	 * Counts the tasks the export will write and stores the result in numberOfRecords. The where
	 * clause is built the same way, and in the same order, as in createFile; if the two differ,
	 * the percentage shown will not match the rows written.
	 */
	private void init() throws Exception
	{
		// The joins match the export query, so the user and contact columns used by the filters
		// are available and the count covers the same rows.
		String query = " select count(*)" + " from   (tblTask"
				+ " left join tblContact on" + "     tblContact.ID = tblTask.ContactID)"
				+ " left join tblUser on" + "     tblUser.UserID = tblTask.UserID";

		// Apply the filters
		String whereClause = null;
		// Values for the ? placeholders, in the order their clauses are appended. They are bound
		// by position below, so the order of the filter blocks fixes the parameter order. Example:
		// security on, a user filter and an organisation filter give 2 + 1 + 6 = 9 values.
		List<String> parameters = new ArrayList<String>();

		// If security is enabled and the user isn't SYSTEM, they can only see
		// tasks they created and tasks they have access rights to see
		if (Params.securityEnabled && !Params.userID.equals("SYSTEM"))
		{
			// Matches tasks owned by the current user, or by any user listed against the current
			// user in tblTaskAccessRights; both placeholders take Params.userID.
			whereClause = " where    (tblUser.UserID = ? "
					+ "or tblUser.UserID in (select TaskUserID from "
					+ "tblTaskAccessRights where UserID = ?))";
			parameters.add(Params.userID);
			parameters.add(Params.userID);
		}

		// If there is a User filter
		if (userID != null && !userID.equals(""))
		{
			// Each filter opens the clause with where if it is the first one and otherwise appends
			// and, so any combination of filters joins with AND.
			if (whereClause == null)
				whereClause = " where tblTask.UserID = ?";
			else
				whereClause = whereClause + " and tblTask.UserID = ?";
			parameters.add(userID);
		}

		// If there is a Task Type filter
		if (taskType > 0)
		{
			// The numeric type here, and the contact ID below, are written into the query text
			// rather than bound, so they add no entries to parameters.
			if (whereClause == null)
				whereClause = " where tblTask.TaskType = " + taskType;
			else
				whereClause = whereClause + " and tblTask.TaskType = " + taskType;
		}

		// If there is a Link to Contact filter
		if (contactID > 0)
		{
			if (whereClause == null)
				whereClause = " where\t tblTask.ContactID = " + contactID;
			else
				whereClause = whereClause + " and    tblTask.ContactID = " + contactID;
		}

		// If the dueToday filter is switched on
		if (dateToday)
		{
			// Today's date comes from Params.getCurrentDate and is rendered by getDBQueryDate in
			// the database date format, for direct use in the query text.
			LightDateField today = new LightDateField();
			today.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
			today.setDate(Params.getCurrentDate());

			if (whereClause == null)
				whereClause = " where tblTask.TaskDate = " + today.getDBQueryDate();
			else
				whereClause = whereClause + " and tblTask.TaskDate = " + today.getDBQueryDate();
		} 
		else
		{
			// Between From date and To date
			LightDateField dtFrom = new LightDateField();
			// Both ends are formatted the same way as today's date; between includes both end
			// dates.
			dtFrom.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
			dtFrom.setDate(dateFrom);
			LightDateField dtTo = new LightDateField();
			dtTo.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
			dtTo.setDate(dateTo);

			if (whereClause == null)
				whereClause = " where tblTask.TaskDate between " + dtFrom.getDBQueryDate()
						+ " and " + dtTo.getDBQueryDate();
			else
				whereClause = whereClause + " and tblTask.TaskDate between " + dtFrom.getDBQueryDate()
						+ " and " + dtTo.getDBQueryDate();
		}

		// If we don't want to show Closed Tasks exclude them from the result
		if (!showClosedTasks)
		{
			// A task counts as open when Closed is null or 'F'; any other value, such as 'T', is
			// left out.
			if (whereClause == null)
				whereClause = " where (tblTask.Closed is null or " + "tblTask.Closed = 'F')";
			else
				whereClause = whereClause + " and (tblTask.Closed is null or " + "tblTask.Closed = 'F')";
		}

		// If there is an Organisation filter
		if (!companyOrganisationName.equals(""))
		{
			// Each ParentType value is paired with the table that holds that kind of parent, and
			// the contact's ParentID must be the ID of a matching row; customers are matched on
			// TradingName rather than Name. For a name of North, each of the six placeholders gets
			// %North%, which matches any name containing it.
			if (whereClause == null)
				whereClause = " where ((tblContact.ParentType = " + 1 + 
						" and tblContact.ParentID in (select ID from tblSupplier where Name like ?)) " + 
						"or     (tblContact.ParentType = " + 2 +
						" and tblContact.ParentID in (select ID from tblShippingCompany where Name like ?)) " + 
						"or     (tblContact.ParentType = " + 5 +
						" and ParentID in (select ID from tblPalletServiceCompany where Name like ?)) " + 
						"or     (tblContact.ParentType = " + 6 +
						" and ParentID in (select ID from tblCourier where Name like ?)) " + 
						"or     (tblContact.ParentType = " + 3 +
						" and tblContact.ParentID in (select ID from tblWarehouse where Name like ?)) " + 
						"or     (tblContact.ParentType = " + 4 + 
						" and tblContact.ParentID in (select ID from tblCustomer where TradingName like ?)))";
			else
				whereClause = whereClause + " and ((tblContact.ParentType = " + 1 + 
						" and tblContact.ParentID in (select ID from tblSupplier where Name like ?)) " + 
						"or   (tblContact.ParentType = " + 2 +
						" and tblContact.ParentID in (select ID from tblShippingCompany where Name like ?)) " + 
						"or   (tblContact.ParentType = " + 5 +
						" and ParentID in (select ID from tblPalletServiceCompany where Name like ?)) " + 
						"or   (tblContact.ParentType = " + 6 +
						" and ParentID in (select ID from tblCourier where Name like ?)) " + 
						"or   (tblContact.ParentType = " + 3 +
						" and tblContact.ParentID in (select ID from tblWarehouse where Name like ?)) " + 
						"or   (tblContact.ParentType = " + 4 +
						" and tblContact.ParentID in (select ID from tblCustomer where TradingName like ?)))";

			// One name pattern for each of the six entity types
			for (int i = 0; i < 6; i++)
				parameters.add("%" + companyOrganisationName + "%");
		}

		// Add the filter if there is one
		if (whereClause != null)
			query = query + whereClause;

		try
		{
			// Prepared on the connection of Params.db_statement; placeholders are numbered from 1,
			// hence i + 1.
			PreparedStatement preparedStatement = Params.db_statement.getConnection().prepareStatement(query);
			for (int i = 0; i < parameters.size(); i++)
				preparedStatement.setString(i + 1, parameters.get(i));

			ResultSet resultSet = preparedStatement.executeQuery();

			// A count query returns one row; if none comes back, numberOfRecords stays at 0.
			if (resultSet.next())
				numberOfRecords = resultSet.getInt(1);

			resultSet.close();
			preparedStatement.close();
		} 
		catch (SQLException ex)
		{
			// SQLException is rewrapped so the message also carries the SQL state in brackets and
			// the vendor error code.
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState()
					+ "] Database error code:" + ex.getErrorCode());
		} 
	}

	/**
	 * Blocks until the export finishes or the dialog is closed. Returns the file chosen by
	 * Params.getReportFile once it is written, otherwise null.
	 */
	public File writeToFile() throws Exception
	{
		// Start the write file process in a separate thread
		writeFileThread = new WriteFileThread();
		// The worker thread is started once the modal dialog has opened. setVisible(true) in
		// progressDialog() blocks this thread until the worker disposes the dialog or the user
		// closes it.
		// Show the progress dialog box
		progressDialog();

		// A failure recorded by the worker is rethrown here on the caller's thread and takes
		// precedence over returning a file.
		if (exportException != null)
			throw exportException;

		// If the user closed the dialog before the worker finished, no file has been written.
		return fileWritten ? exportFile : null;
	}

	/**
	 * Builds the progress dialog, centres it on screen and shows it. Because the dialog is modal,
	 * the final setVisible call does not return until the dialog is disposed.
	 */
	private void progressDialog()
	{
		dialog = new EscapeDialog(parent, dialogTitle, true);
		dialog.addWindowListener(new WindowAdapter()
		{
			public void windowOpened(WindowEvent e)
			{
				// Starting the worker only once the window is open means its dispose call cannot
				// come before the dialog is shown, which would otherwise leave the dialog open
				// with only the user able to close it.
				writeFileThread.start();
			}

			public void windowClosing(WindowEvent e)
			{
				// The user closing the window asks the worker to stop; the worker notices at its
				// next row.
				if (writeFileThread != null)
					writeFileThread.cancel();
			}

			public void windowClosed(WindowEvent e)
			{
				// Also reached after the worker disposes the dialog itself; cancelling a worker
				// that has already finished changes nothing.
				if (writeFileThread != null)
					writeFileThread.cancel();
			}
		});

		// The 0 to 100 range matches the whole-percent values that setProgress writes.
		progressBar = new JProgressBar(JProgressBar.HORIZONTAL, 0, 100);
		progressBar.setPreferredSize(new Dimension(400, 25));
		progressBar.setStringPainted(true);

		progressLabel = new JLabel(" ");
		progressLabel.setFont(progressLabel.getFont().deriveFont(Font.PLAIN));
		progressLabel.setForeground(Color.black);

		JPanel progressPanel = new JPanel();
		progressPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 5));
		progressPanel.add(progressBar);
		JPanel labelPanel = new JPanel();
		labelPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		labelPanel.add(progressLabel);

		// The bar and the label each sit in their own horizontal box, stacked vertically with a
		// 10-pixel gap between them.
		Box detailBox = Box.createVerticalBox();
		Box progressBox = Box.createHorizontalBox();
		Box labelBox = Box.createHorizontalBox();

		progressBox.add(progressPanel);
		labelBox.add(labelPanel);

		detailBox.add(progressBox);
		detailBox.add(Box.createVerticalStrut(10));
		detailBox.add(labelBox);

		dialog.getContentPane().setLayout(
				new FlowLayout(FlowLayout.CENTER, 0, 0));
		dialog.getContentPane().add(detailBox);
		// pack sizes the dialog to its contents before that size is read for centring.
		dialog.pack();

		// Set the position of the progress dialog
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension dialogSize = dialog.getSize();
		// A dialog taller than the screen is treated as half the screen height, and one wider than
		// the screen as the full width, for centring only; the dialog's own size is not changed.
		// Example: a 420 by 90 dialog on a 1920 by 1080 screen is placed at (750, 495).
		if (dialogSize.height > screenSize.height)
			dialogSize.height = screenSize.height / 2;
		if (dialogSize.width > screenSize.width)
			dialogSize.width = screenSize.width;
		dialog.setLocation((screenSize.width - dialogSize.width) / 2,
				(screenSize.height - dialogSize.height) / 2);

		// Show the dialog
		dialog.setVisible(true);
	}

	/**
	 * Shows recordCount as a whole percentage of numberOfRecords and as counts in the label.
	 * Example: 37 of 150 gives 24.67, which rounds to 25 and shows 25%; the label reads 37 records
	 * exported [out of 150], with digits grouped by the default locale.
	 */
	private void setProgress()
	{
		// recordCount out of numberOfRecords
		Double progressPct = new Double((((double) recordCount / (double) numberOfRecords) * 100));
		progressPct = (double) Math.round(progressPct);
		int progress = progressPct.intValue();

		progressBar.setValue(progress);
		progressBar.setString(progress + "%");

		NumberFormat numberFormat = NumberFormat.getInstance();

		progressLabel.setText("    " + numberFormat.format(recordCount) + " records exported [out of "
				+ numberFormat.format(numberOfRecords) + "]");
	}

	/**
	 * Turns the free-form direction into one of two SQL keywords, so only desc or asc is ever
	 * appended to an order by clause; null, empty or any other text gives asc.
	 */
	private static String sortOrder(String direction)
	{
		if (direction != null && direction.trim().equalsIgnoreCase("desc"))
			return "desc";
		return "asc";
	}

	/**
	 * Worker that builds and writes the workbook off the caller's thread. Its fonts and cell
	 * styles belong to the workbook created in createFile and are reused for every row.
	 */
	class WriteFileThread extends Thread
	{
		/**
		 * Cleared by cancel from the dialog's listeners and read by createFile once per row.
		 */
		private boolean keepRunning = true;

		private XSSFWorkbook workBook = null;

		private XSSFSheet workSheet = null;

		/**
		 * Row currently being filled; each createRow call replaces it.
		 */
		private XSSFRow row = null;

		private XSSFFont titleFont = null;

		private XSSFFont normalFont = null;

		private XSSFFont boldFont = null;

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
		 * Disposes the dialog on success, on cancellation and on any Exception, which is what lets
		 * writeToFile return. fileWritten is set before dispose, so the caller sees it when
		 * setVisible returns.
		 */
		public void run()
		{
			try
			{
				if (createFile() != null)
					fileWritten = true;

				// Close the progress dialog
				dialog.dispose();
			} catch (Exception e)
			{
				// Failures are printed and kept for writeToFile to throw.
				System.out.println(e.getMessage());
				// Stored before dispose, so the exception is in place by the time writeToFile
				// resumes.
				exportException = e;
				dialog.dispose();
			}
		}

		/**
		 * Only sets a flag; the export stops at its next per-row check rather than at once.
		 */
		public void cancel()
		{
			keepRunning = false;
		}

		/**
		 * Creates the cell at the given column, stores the text as a rich text string and applies
		 * the style. The float and boolean overloads below do the same for numeric and boolean
		 * values.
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

		private XSSFCell setCell(XSSFRow row, short column,
				XSSFCellStyle style, boolean value)
		{
			XSSFCell cell = row.createCell(column);
			cell.setCellValue(value);
			cell.setCellStyle(style);

			return cell;
		}

		/**
		 * Sets a formula instead of a plain value, so the cell shows the formula's result.
		 */
		private XSSFCell setCellFormula(XSSFRow row, short column,
				XSSFCellStyle style, String formula)
		{
			XSSFCell cell = row.createCell(column);
			cell.setCellFormula(formula);
			cell.setCellStyle(style);

			return cell;
		}

		/**
		 * Creates every cell style used by the sheet. It reads titleFont, normalFont and boldFont,
		 * so those fonts must be created first, as createFile does. Every style has thin borders
		 * on all four sides; the styles differ in font, alignment, wrapping and number format.
		 */
		private void setCellStyles(String amountFormat)
		{
			// Both objects come from the same workbook; getFormat returns the workbook's index for
			// a format string, which is what setDataFormat takes.
			XSSFDataFormat amntFormat = workBook.createDataFormat();
			XSSFDataFormat pctFormat = workBook.createDataFormat();

			// Title Style
			titleStyle = workBook.createCellStyle();
			titleStyle.setFont(titleFont);
			titleStyle.setWrapText(true);
			titleStyle.setBorderTop(XSSFCellStyle.BORDER_THIN);
			titleStyle.setBorderBottom(XSSFCellStyle.BORDER_THIN);
			titleStyle.setBorderLeft(XSSFCellStyle.BORDER_THIN);
			titleStyle.setBorderRight(XSSFCellStyle.BORDER_THIN);

			// Title Centred Style
			titleCenterStyle = workBook.createCellStyle();
			titleCenterStyle.setFont(titleFont);
			titleCenterStyle.setWrapText(true);
			titleCenterStyle.setBorderTop(XSSFCellStyle.BORDER_THIN);
			titleCenterStyle.setBorderBottom(XSSFCellStyle.BORDER_THIN);
			titleCenterStyle.setBorderLeft(XSSFCellStyle.BORDER_THIN);
			titleCenterStyle.setBorderRight(XSSFCellStyle.BORDER_THIN);
			titleCenterStyle.setAlignment(XSSFCellStyle.ALIGN_CENTER);

			// Normal font style
			normalStyle = workBook.createCellStyle();
			normalStyle.setFont(normalFont);
			normalStyle.setBorderTop(XSSFCellStyle.BORDER_THIN);
			normalStyle.setBorderBottom(XSSFCellStyle.BORDER_THIN);
			normalStyle.setBorderLeft(XSSFCellStyle.BORDER_THIN);
			normalStyle.setBorderRight(XSSFCellStyle.BORDER_THIN);
			normalStyle.setVerticalAlignment(XSSFCellStyle.VERTICAL_TOP);
			
			// Normal centred font style
			normalCenterStyle = workBook.createCellStyle();
			normalCenterStyle.setFont(normalFont);
			normalCenterStyle.setBorderTop(XSSFCellStyle.BORDER_THIN);
			normalCenterStyle.setBorderBottom(XSSFCellStyle.BORDER_THIN);
			normalCenterStyle.setBorderLeft(XSSFCellStyle.BORDER_THIN);
			normalCenterStyle.setBorderRight(XSSFCellStyle.BORDER_THIN);
			normalCenterStyle.setAlignment(XSSFCellStyle.ALIGN_CENTER);
			normalCenterStyle.setVerticalAlignment(XSSFCellStyle.VERTICAL_TOP);

			// Normal right aligned font style
			normalRightStyle = workBook.createCellStyle();
			normalRightStyle.setFont(normalFont);
			normalRightStyle.setBorderTop(XSSFCellStyle.BORDER_THIN);
			normalRightStyle.setBorderBottom(XSSFCellStyle.BORDER_THIN);
			normalRightStyle.setBorderLeft(XSSFCellStyle.BORDER_THIN);
			normalRightStyle.setBorderRight(XSSFCellStyle.BORDER_THIN);
			normalRightStyle.setAlignment(XSSFCellStyle.ALIGN_RIGHT);
			normalRightStyle.setVerticalAlignment(XSSFCellStyle.VERTICAL_TOP);

			// Bold right aligned font style
			boldRightStyle = workBook.createCellStyle();
			boldRightStyle.setFont(boldFont);
			boldRightStyle.setBorderTop(XSSFCellStyle.BORDER_THIN);
			boldRightStyle.setBorderBottom(XSSFCellStyle.BORDER_THIN);
			boldRightStyle.setBorderLeft(XSSFCellStyle.BORDER_THIN);
			boldRightStyle.setBorderRight(XSSFCellStyle.BORDER_THIN);
			boldRightStyle.setAlignment(XSSFCellStyle.ALIGN_RIGHT);
			boldRightStyle.setVerticalAlignment(XSSFCellStyle.VERTICAL_TOP);

			// Normal text wrapped style
			wrapStyle = workBook.createCellStyle();
			wrapStyle.setFont(normalFont);
			wrapStyle.setWrapText(true);
			wrapStyle.setBorderTop(XSSFCellStyle.BORDER_THIN);
			wrapStyle.setBorderBottom(XSSFCellStyle.BORDER_THIN);
			wrapStyle.setBorderLeft(XSSFCellStyle.BORDER_THIN);
			wrapStyle.setBorderRight(XSSFCellStyle.BORDER_THIN);
			wrapStyle.setVerticalAlignment(XSSFCellStyle.VERTICAL_TOP);

			// Normal Amount Style
			amountStyle = workBook.createCellStyle();
			amountStyle.setFont(normalFont);
			// With amountFormat set to #,##0.00 by createFile, 1234.5 shows as 1,234.50;
			// numberStyle's #,##0 shows it as 1,235, and percentStyle's 0% shows 0.25 as 25%.
			amountStyle.setDataFormat(amntFormat.getFormat(amountFormat));
			amountStyle.setBorderTop(XSSFCellStyle.BORDER_THIN);
			amountStyle.setBorderBottom(XSSFCellStyle.BORDER_THIN);
			amountStyle.setBorderLeft(XSSFCellStyle.BORDER_THIN);
			amountStyle.setBorderRight(XSSFCellStyle.BORDER_THIN);
			amountStyle.setVerticalAlignment(XSSFCellStyle.VERTICAL_TOP);

			// Bold Amount Style
			boldAmountStyle = workBook.createCellStyle();
			boldAmountStyle.setFont(boldFont);
			boldAmountStyle.setDataFormat(amntFormat.getFormat(amountFormat));
			boldAmountStyle.setBorderTop(XSSFCellStyle.BORDER_THIN);
			boldAmountStyle.setBorderBottom(XSSFCellStyle.BORDER_THIN);
			boldAmountStyle.setBorderLeft(XSSFCellStyle.BORDER_THIN);
			boldAmountStyle.setBorderRight(XSSFCellStyle.BORDER_THIN);
			boldAmountStyle.setVerticalAlignment(XSSFCellStyle.VERTICAL_TOP);

			// Normal Number Style
			numberStyle = workBook.createCellStyle();
			numberStyle.setFont(normalFont);
			numberStyle.setDataFormat(amntFormat.getFormat("#,##0"));
			numberStyle.setBorderTop(XSSFCellStyle.BORDER_THIN);
			numberStyle.setBorderBottom(XSSFCellStyle.BORDER_THIN);
			numberStyle.setBorderLeft(XSSFCellStyle.BORDER_THIN);
			numberStyle.setBorderRight(XSSFCellStyle.BORDER_THIN);
			numberStyle.setVerticalAlignment(XSSFCellStyle.VERTICAL_TOP);

			// Normal Percentage Style
			percentStyle = workBook.createCellStyle();
			percentStyle.setFont(normalFont);
			percentStyle.setDataFormat(pctFormat.getFormat("0%"));
			percentStyle.setBorderTop(XSSFCellStyle.BORDER_THIN);
			percentStyle.setBorderBottom(XSSFCellStyle.BORDER_THIN);
			percentStyle.setBorderLeft(XSSFCellStyle.BORDER_THIN);
			percentStyle.setBorderRight(XSSFCellStyle.BORDER_THIN);
			percentStyle.setVerticalAlignment(XSSFCellStyle.VERTICAL_TOP);
		}

		/**
		 * Builds the workbook in a fixed order: fonts, then styles, then the title and header
		 * rows, then one row per task, then sheet layout, then the write to disk. Returns
		 * exportFile once written, or null if cancelled during the row loop, in which case nothing
		 * is saved.
		 */
		private File createFile() throws Exception
		{
			int rowId = 0;

			// Create the export file
			exportFile = Params.getReportFile("Tasks");

			workBook = new XSSFWorkbook();
			workSheet = workBook.createSheet();

			// All three fonts are 8 points: bold for the title and headers, plain for body cells,
			// and bold again for the bold styles.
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

			String amountFormat = "#,##0.00";
			setCellStyles(amountFormat);

			// Create the row
			row = workSheet.createRow(rowId);

			// Add the report title
			workSheet.addMergedRegion(new CellRangeAddress(rowId, rowId, (short) 0, (short) 8));
			// The title is merged across columns 0 to 8; cells 1 to 8 are still created empty with
			// titleStyle so that the merged area has borders along its full width.
			setCell(row, (short) 0, titleStyle, "HSL - Tasks");
			setCell(row, (short) 1, titleStyle, "");
			setCell(row, (short) 2, titleStyle, "");
			setCell(row, (short) 3, titleStyle, "");
			setCell(row, (short) 4, titleStyle, "");
			setCell(row, (short) 5, titleStyle, "");
			setCell(row, (short) 6, titleStyle, "");
			setCell(row, (short) 7, titleStyle, "");
			setCell(row, (short) 8, titleStyle, "");
			// The two increments leave row 1 empty, so the column labels go on row 2 and the first
			// task on row 3.
			rowId++;
			rowId++;

			// Add the column labels
			row = workSheet.createRow(rowId);
			// Labels sit in columns 0 to 8; sortColumn values refer to these same positions.
			setCell(row, (short) 0, titleCenterStyle, "Date");
			setCell(row, (short) 1, titleCenterStyle, "Time");
			setCell(row, (short) 2, titleCenterStyle, "Type");
			setCell(row, (short) 3, titleCenterStyle, "Contact");
			setCell(row, (short) 4, titleCenterStyle, "Pre-task Notes");
			setCell(row, (short) 5, titleCenterStyle, "Post-task Notes");
			setCell(row, (short) 6, titleCenterStyle, "User");
			setCell(row, (short) 7, titleCenterStyle, "Closed");
			setCell(row, (short) 8, titleCenterStyle, "Comments");
			rowId++;

			// These two fields are reused for every row: each row sets a new value and then reads
			// back the display text. taskTime shows only the time part.
			LightDateField taskDate = new LightDateField();
			taskDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);	
			LightDateTimeField taskTime = new LightDateTimeField();
			taskTime.setDisplayFormat(Params.dateTimeFormat, Params.dateDelimiter, Params.timeDelimiter, Params.dateTimeDBFormat);
			taskTime.setShowDatePart(false);

			// Twenty columns are read back by position in the loop below; adding or reordering a
			// column means changing every getter index after it.
			String query = " select tblTask.ID,\t"
					+ "     tblTask.TaskType,\t" + "     tblTask.TaskDate,\t"
					+ "     tblTask.TaskTime,\t" + "     tblTask.TaskDuration,\t"
					+ "     tblContact.ID,\t" + "     tblContact.ParentID,\t"
					+ "     tblContact.ParentType,\t" + "     tblContact.Salutation,\t"
					+ "     tblContact.Forenames,\t" + "     tblContact.Surname,\t"
					+ "     tblContact.Telephone,\t" + "     tblTask.UserID,\t"
					+ "     tblUser.UserName,\t" + "     tblTask.Reminder,\t"
					+ "     tblTask.ReminderValue,\t" + "     tblTask.ReminderDismissed,\t"
					+ "     tblTask.Closed,\t" + "     tblTask.Notes,\t"
					+ "     tblTask.PostTaskNotes " + "from   (tblTask "
					+ "left join tblContact on " + "    tblContact.ID = tblTask.ContactID) "
					+ "left join tblUser on " + "    tblUser.UserID = tblTask.UserID";

			// Apply the filters
			String whereClause = null;
			// Same filter construction as in init, in the same order, so the parameters line up
			// and the number of rows matches numberOfRecords.
			List<String> parameters = new ArrayList<String>();

			// If security is enabled and the user isn't SYSTEM, they can see tasks
			// they created and tasks they have access rights to see
			if (Params.securityEnabled && !Params.userID.equals("SYSTEM"))
			{
				whereClause = " where    (tblUser.UserID = ? "
						+ "or tblUser.UserID in (select TaskUserID from "
						+ "tblTaskAccessRights where UserID = ?))";
				parameters.add(Params.userID);
				parameters.add(Params.userID);
			}

			// If there is a User filter
			if (userID != null && !userID.equals(""))
			{
				if (whereClause == null)
					whereClause = " where tblTask.UserID = ?";
				else
					whereClause = whereClause + " and tblTask.UserID = ?";
				parameters.add(userID);
			}

			// If there is a Task Type filter
			if (taskType > 0)
			{
				if (whereClause == null)
					whereClause = " where tblTask.TaskType = " + taskType;
				else
					whereClause = whereClause + " and tblTask.TaskType = " + taskType;
			}

			// If there is a Link to Contact filter
			if (contactID > 0)
			{
				if (whereClause == null)
					whereClause = " where\t tblTask.ContactID = " + contactID;
				else
					whereClause = whereClause + " and    tblTask.ContactID = " + contactID;
			}

			// If the dueToday filter is switched on
			if (dateToday)
			{
				LightDateField today = new LightDateField();
				today.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
				today.setDate(Params.getCurrentDate());

				if (whereClause == null)
					whereClause = " where tblTask.TaskDate = " + today.getDBQueryDate();
				else
					whereClause = whereClause + " and tblTask.TaskDate = " + today.getDBQueryDate();
			} 
			else
			{
				// Between From date and To date
				LightDateField dtFrom = new LightDateField();
				dtFrom.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
				dtFrom.setDate(dateFrom);
				LightDateField dtTo = new LightDateField();
				dtTo.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
				dtTo.setDate(dateTo);

				if (whereClause == null)
					whereClause = " where tblTask.TaskDate between " + dtFrom.getDBQueryDate()
							+ " and " + dtTo.getDBQueryDate();
				else
					whereClause = whereClause + " and tblTask.TaskDate between " + dtFrom.getDBQueryDate()
							+ " and " + dtTo.getDBQueryDate();
			}

			// If we don't want to show Closed Tasks exclude them from the result
			if (!showClosedTasks)
			{
				if (whereClause == null)
					whereClause = " where (tblTask.Closed is null or " + "tblTask.Closed = 'F')";
				else
					whereClause = whereClause + " and (tblTask.Closed is null or " + "tblTask.Closed = 'F')";
			}

			// If there is a Company filter
			if (!companyOrganisationName.equals(""))
			{
				if (whereClause == null)
					whereClause = " where ((tblContact.ParentType = " + 1 + 
							" and tblContact.ParentID in (select ID from tblSupplier where Name like ?)) " + 
							"or     (tblContact.ParentType = " + 2 +
							" and tblContact.ParentID in (select ID from tblShippingCompany where Name like ?)) " + 
							"or     (tblContact.ParentType = " + 5 +
							" and ParentID in (select ID from tblPalletServiceCompany where Name like ?)) " + 
							"or     (tblContact.ParentType = " + 6 +
							" and ParentID in (select ID from tblCourier where Name like ?)) " + 
							"or     (tblContact.ParentType = " + 3 +
							" and tblContact.ParentID in (select ID from tblWarehouse where Name like ?)) " + 
							"or     (tblContact.ParentType = " + 4 + 
							" and tblContact.ParentID in (select ID from tblCustomer where TradingName like ?)))";
				else
					whereClause = whereClause + " and ((tblContact.ParentType = " + 1 + 
							" and tblContact.ParentID in (select ID from tblSupplier where Name like ?)) " + 
							"or   (tblContact.ParentType = " + 2 +
							" and tblContact.ParentID in (select ID from tblShippingCompany where Name like ?)) " + 
							"or   (tblContact.ParentType = " + 5 +
							" and ParentID in (select ID from tblPalletServiceCompany where Name like ?)) " + 
							"or   (tblContact.ParentType = " + 6 +
							" and ParentID in (select ID from tblCourier where Name like ?)) " + 
							"or   (tblContact.ParentType = " + 3 +
							" and tblContact.ParentID in (select ID from tblWarehouse where Name like ?)) " + 
							"or   (tblContact.ParentType = " + 4 +
							" and tblContact.ParentID in (select ID from tblCustomer where TradingName like ?)))";

				// One name pattern for each of the six entity types
				for (int i = 0; i < 6; i++)
					parameters.add("%" + companyOrganisationName + "%");
			}

			// Add the filter if there is one
			if (whereClause != null)
				query = query + whereClause;

			// Sort the tasks by the column and sort direction
			if (sortColumn == 0)
				query = query + " order by tblTask.TaskDate " + sortOrder(sortDirection);
			// At most one of these tests is true, so at most one order by is appended; columns 3,
			// 4, 5 and 8 hold text built here from several fields and have no order by.
			if (sortColumn == 1)
				query = query + " order by tblTask.TaskTime " + sortOrder(sortDirection);
			if (sortColumn == 2)
				query = query + " order by tblTask.TaskType " + sortOrder(sortDirection);
			if (sortColumn == 6)
				query = query + " order by tblUser.UserName " + sortOrder(sortDirection);
			if (sortColumn == 7)
				query = query + " order by tblTask.Closed " + sortOrder(sortDirection);

			try
			{
				// Extract the tasks according to the search criteria
				PreparedStatement preparedStatement = Params.db_statement.getConnection().prepareStatement(query);
				// Bound in the order the filter blocks added them, numbered from 1.
				for (int i = 0; i < parameters.size(); i++)
					preparedStatement.setString(i + 1, parameters.get(i));

				ResultSet resultSet = preparedStatement.executeQuery();

				// One spreadsheet row per task; row ids continue from 3, after the header.
				while (resultSet.next())
				{
					long ID = resultSet.getLong(1);
					int tskType = resultSet.getInt(2);
					taskDate.setDate(resultSet.getDate(3));
					taskTime.setDateTime(resultSet.getTimestamp(4));
					int duration = resultSet.getInt(5);
					long taskCntID = resultSet.getLong(6);
					long parentID = resultSet.getLong(7);
					// ParentType is read as a byte and used below as an index into
					// Params.entityTable and Params.entityName.
					byte parentType = resultSet.getByte(8);
					String cntSalutation = resultSet.getString(9);
					String cntForenames = resultSet.getString(10);
					String cntSurname = resultSet.getString(11);
					String cntTelephone = resultSet.getString(12);
					String uID = resultSet.getString(13);
					String uName = resultSet.getString(14);
					String rem = resultSet.getString(15);
					int remVal = resultSet.getInt(16);
					String dismissed = resultSet.getString(17);
					String taskClosed = resultSet.getString(18);
					String taskNotes = resultSet.getString(19);
					String postTaskNotes = resultSet.getString(20);

					// Text columns are trimmed when they are not null; nulls are kept and passed
					// on as they are.
					if (cntSalutation != null)
						cntSalutation = cntSalutation.trim();

					if (cntForenames != null)
						cntForenames = cntForenames.trim();

					if (cntSurname != null)
						cntSurname = cntSurname.trim();

					if (cntTelephone != null)
						cntTelephone = cntTelephone.trim();

					if (uID != null)
						uID = uID.trim();

					if (uName != null)
						uName = uName.trim();

					if (taskNotes != null)
						taskNotes = taskNotes.trim();

					if (postTaskNotes != null)
						postTaskNotes = postTaskNotes.trim();

					// Flag columns hold T for true; null and any other value count as false.
					boolean reminder = false;
					if (rem != null && rem.equals("T"))
						reminder = true;

					boolean reminderDismissed = false;
					if (dismissed != null && dismissed.equals("T"))
						reminderDismissed = true;

					boolean closed = false;
					if (taskClosed != null && taskClosed.equals("T"))
						closed = true;

					// Params.formatName builds the display name, and a non-empty telephone is
					// appended to it, so 555 0100 gives name (Tel:555 0100).
					String contactName = Params.formatName(cntSalutation, cntForenames, cntSurname);
					if (cntTelephone != null && !cntTelephone.equals(""))
						contactName = contactName + " (Tel:" + cntTelephone + ")";

					String entityName = "";
					String address = "";
					// Looks up the parent entity's name and address in the table chosen by
					// parentType, left-joined to tblAddress; the parent ID is written into the
					// query text.
					String query2 = " select " + Params.entityTable[parentType] + "." + Params.entityName[parentType] + ", " +
							"       tblAddress.Line1, " +
							"       tblAddress.Line2, " +
							"       tblAddress.Line3, " +
							"       tblAddress.Town, " +
							"       tblAddress.County, " +
							"       tblAddress.Postcode, " +
							"       tblAddress.Country " +
							"from   " + Params.entityTable[parentType] + " " +
							"left join tblAddress on\t " + Params.entityTable[parentType] + ".AddressID = tblAddress.ID " +
							"where  " + Params.entityTable[parentType] + ".ID = " + parentID;
					// Runs on Params.db_statement2, a statement separate from the prepared one
					// whose result set is still being iterated.
					ResultSet resultSet2 = Params.db_statement2.executeQuery(query2);

					// With no matching parent row, entityName and address stay empty strings.
					if (resultSet2.next())
					{
						entityName = resultSet2.getString(1);
						String line1 = resultSet2.getString(2);
						String line2 = resultSet2.getString(3);
						String line3 = resultSet2.getString(4);
						String town = resultSet2.getString(5);
						String county = resultSet2.getString(6);
						String postcode = resultSet2.getString(7);
						String country = resultSet2.getString(8);

						// A null entity name becomes an empty string so that it joins cleanly into
						// the contact cell.
						if (entityName != null)
							entityName = entityName.trim();
						else
							entityName = "";

						if (line1 != null)	
							line1 = line1.trim();
						if (line2 != null)
							line2 = line2.trim();
						if (line3 != null)
							line3 = line3.trim();
						if (town != null)
							town = town.trim();
						if (county != null)
							county= county.trim();
						if (postcode != null)
							postcode= postcode.trim();
						if (country != null)
							country= country.trim();
						
						// Params.formatAddress combines the trimmed parts into one string for the
						// contact cell.
						address = Params.formatAddress(line1, line2, line3, town, county, postcode, country);
					}
					resultSet2.close();
					
					// Cancellation is checked only here, once per row and after that row's address
					// lookup. Returning early skips the column widths, footer and the write, so
					// no file is handed back. The dialog is still disposed by run().
					if (!keepRunning)
						return null;

					// Create the row
					row = workSheet.createRow(rowId);

					// Add the contents
					setCell(row, (short) 0, normalCenterStyle, taskDate.getText());
					setCell(row, (short) 1, normalCenterStyle, taskTime.getText());
					// The type code from the row indexes TaskDetails.taskTypes to get the name
					// that is displayed.
					setCell(row, (short) 2, wrapStyle, TaskDetails.taskTypes[tskType]);
					// Contact, entity name and address go on three lines of one wrapped cell; with
					// no parent row, the last two lines are empty.
					setCell(row, (short) 3, wrapStyle, contactName + "\n" + entityName + "\n" + address);
					setCell(row, (short) 4, wrapStyle, taskNotes);
					setCell(row, (short) 5, wrapStyle, postTaskNotes);
					setCell(row, (short) 6, wrapStyle, uName);
					
					// Closed tasks show Yes; open tasks get an empty but bordered cell.
					if (closed)
						setCell(row, (short) 7, normalCenterStyle, "Yes");
					else
						setCell(row, (short) 7, normalCenterStyle, "");
					
					// The Comments column is left blank but styled, giving the printed sheet a
					// bordered space.
					setCell(row, (short) 8, wrapStyle, "");

					rowId++;
					// Counting after the row is added means the percentage reflects rows actually
					// written.
					recordCount++;

					// Update the progress bar
					setProgress();
					// sleep(0, 1) pauses the worker briefly after each row, giving other threads,
					// such as the event thread, a chance to run.
					sleep(0,1);
				}

				// Finished with the resultset
				resultSet.close();
				preparedStatement.close();
			} catch (SQLException ex)
			{
				// Same SQL error wrapping as in init; other exceptions pass through unchanged.
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState()
						+ "] Database error code:" + ex.getErrorCode());
			} catch (Exception e)
			{
				throw e;
			}			

			// Adjust the column widths
			workSheet.setColumnWidth((short) 0, (short) 2560);
			// Widths are in units of 1/256 of a character, so 2048 is 8 characters, 2560 is 10,
			// 3840 is 15, 7680 is 30 and 10240 is 40.
			workSheet.setColumnWidth((short) 1, (short) 2048);
			workSheet.setColumnWidth((short) 2, (short) 2048);
			workSheet.setColumnWidth((short) 3, (short) 7680);
			workSheet.setColumnWidth((short) 4, (short) 7680);
			workSheet.setColumnWidth((short) 5, (short) 7680);
			workSheet.setColumnWidth((short) 6, (short) 3840);
			workSheet.setColumnWidth((short) 7, (short) 2560);
			workSheet.setColumnWidth((short) 8, (short) 10240);

			// Add a footer with company details
			int currentYear = Params.getCurrentDate().get(Calendar.YEAR);
			// The footer year is taken from Params.getCurrentDate, a Calendar.
			workSheet.getFooter().setLeft("Copyright Example Company " + currentYear);

			// Hide the grid-lines
			workSheet.setDisplayGridlines(false);

			// Set the print layout to fit page
			workSheet.setAutobreaks(true);
			// With fit-to-page on, the sheet is scaled to one page wide and up to 200 pages tall,
			// printed landscape on A4.
			workSheet.setFitToPage(true);
			workSheet.getPrintSetup().setFitWidth((short) 1);
			workSheet.getPrintSetup().setFitHeight((short) 200);
			workSheet.getPrintSetup().setLandscape(true);
			workSheet.getPrintSetup().setPaperSize(XSSFPrintSetup.A4_PAPERSIZE);

			// Set the page header to repeat on each page
			workBook.setRepeatingRowsAndColumns(0, 0, 0, 0, 2);

			/////// FINALLY write the contents to the workbook ////////
			FileOutputStream fileOut = new FileOutputStream(exportFile.getPath());
			// The repeating rows and columns set above use sheet 0, column 0 and rows 0 to 2, so
			// every printed page repeats the title, the blank row and the column labels. The
			// workbook is written to the path chosen at the start, and the stream is closed before
			// the file is returned.
			workBook.write(fileOut);
			fileOut.close();

			// A non-null return is what makes run set fileWritten.
			return exportFile;
		}
	}
}
