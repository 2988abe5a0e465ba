/*
 * Exports the porterage stock rows that match a caller-supplied filter to an .xlsx workbook while
 * a progress dialog is shown. The constructor runs a count query so that progress can be shown as
 * a percentage. writeToFile builds the dialog, and the dialog's open event starts a worker thread.
 * The worker queries the rows in the chosen order and writes a title, column headings and one row
 * per record, updating the dialog after each row. It then sets up printing, saves the workbook to
 * the file from Params.getReportFile, and reports back through fileWritten and exportException
 * before disposing the dialog.
 */
package com.welrira.hsl;

import com.welrira.textfields.LightNumberField;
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
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.NumberFormat;
import java.util.Calendar;

import javax.swing.Box;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFFont;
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
 * Use is two-step: construct, which counts rows and fails fast on a database error, then call
 * writeToFile, which returns the file, or null if the export was cancelled.
 */
public class ExportPorterageStockToExcel {
	private JFrame       parent;

	/**
	 * Appended verbatim after the join text in both the count query and the data query, so it must
	 * supply its own leading space and where keyword; null means no filter.
	 */
	private String       whereClause;
	/**
	 * Selects the order by column in createFile: 0 description, 1 customer name, 2 whole cases, 3
	 * loose bottles, 4 total bottles; any other value leaves the rows unordered.
	 */
	private int          sortColumn;
	private String       sortDirection;

	/**
	 * Total matching rows from init, used as the denominator in setProgress; recordCount is the
	 * numerator, bumped once per row written.
	 */
	private int          numberOfRecords = 0;
	private int          recordCount     = 0;

	/**
	 * Assigned before the dialog is built so that the dialog's window listener can start and
	 * cancel it.
	 */
	private WriteFileThread writeFileThread = null;

	private   EscapeDialog  dialog;
	private   JProgressBar  progressBar;
	private   JLabel        progressLabel;
	private   File          exportFile = null;
	/**
	 * Written by the worker thread and read by writeToFile once progressDialog returns, hence
	 * volatile.
	 */
	private   volatile boolean fileWritten = false;
	private   volatile Exception exportException = null;

	/**
	 * Any failure in the count query propagates out of the constructor, so no object exists
	 * without numberOfRecords having been set.
	 */
	public ExportPorterageStockToExcel(JFrame parent, String whereClause,
	                                   int sortColumn, String sortDirection) throws Exception {
		this.parent        = parent;
		this.whereClause   = whereClause;
		this.sortColumn    = sortColumn;
		this.sortDirection = sortDirection;
		try {
			init();
		}
		catch (Exception e) {
			throw e;
		}
	}

	private void init() throws Exception {
		// Uses the same joins and the same filter as the data query in createFile, so the count
		// matches the rows the worker will write.
		String	query = " select count(*)" +
			" from" +
			"	((tblPorterageStock inner join tblProduct on" +
			"	tblPorterageStock.ProductID = tblProduct.ID) inner join tblProductCategory on" +
			"	tblProductCategory.ID = tblProduct.ProductCategoryID) inner join tblCustomer on" +
			"	tblPorterageStock.CustomerID = tblCustomer.ID";
		if (whereClause != null) {
			query = query + whereClause;
		}
		try {
			ResultSet resultSet = Params.db_statement.executeQuery(query);
			// count(*) yields one row; if none came back, numberOfRecords would stay at 0.
			if (resultSet.next()) {
				numberOfRecords = resultSet.getInt(1);
			}
			resultSet.close();
		}
		catch (SQLException ex) {
			// The SQLException is replaced by a plain Exception whose message carries the SQL
			// state and the vendor error code.
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}
	}

	/**
	 * A new worker is created on each call; it is started only when the dialog opens, inside
	 * progressDialog.
	 */
	public File writeToFile() throws Exception {
		writeFileThread = new WriteFileThread();

		progressDialog();
		// By this point the worker has disposed the dialog, either after saving or after failing;
		// a failure stored by the worker is rethrown here on the caller's thread.
		if (exportException != null) {
			throw exportException;
		}
		// fileWritten stays false when the worker returned early on cancel, so a cancelled export
		// yields null rather than a partly built file.
		return fileWritten ? exportFile : null;
	}

	/**
	 * Display progress
	 */
	private void progressDialog() {
		dialog = new EscapeDialog(parent, "Export Porterage Stock", true);
		dialog.addWindowListener(new WindowAdapter() {
			// Starting the worker from windowOpened guarantees that dialog, progressBar and
			// progressLabel are all assigned before the worker touches them.
			public void windowOpened(WindowEvent e) {
				writeFileThread.start();
			}

			// Both closing paths only clear the worker's keepRunning flag; the worker checks it
			// once per row, so the export stops at its next row, not immediately.
			public void windowClosing(WindowEvent e) {
				if (writeFileThread != null) {
					writeFileThread.cancel();
				}
			}

			// The worker's own dispose call also lands here after a normal finish, where cancel
			// has no further effect because run has already completed.
			public void windowClosed(WindowEvent e) {
				if (writeFileThread != null) {
					writeFileThread.cancel();
				}
			}
		});

		// Add the progress bar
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

		Box detailBox = Box.createVerticalBox();
		Box progressBox = Box.createHorizontalBox();
		Box labelBox = Box.createHorizontalBox();

		progressBox.add(progressPanel);
		labelBox.add(labelPanel);

		detailBox.add(progressBox);
		detailBox.add(Box.createVerticalStrut(10));
		detailBox.add(labelBox);

		dialog.getContentPane().setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
		dialog.getContentPane().add(detailBox);
		dialog.pack();

		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension dialogSize = dialog.getSize();

		// These adjustments change only the copy used for positioning, since the dialog is never
		// resized; a too-tall dialog is placed as if it were half the screen height.
		if(dialogSize.height > screenSize.height) {
			dialogSize.height = screenSize.height/2;
		}

		if(dialogSize.width > screenSize.width) {
			dialogSize.width = screenSize.width;
		}

		// Centres the dialog; for example, a 420x70 dialog on a 1920x1080 screen is placed at
		// (750, 505).
		dialog.setLocation((screenSize.width-dialogSize.width)/2, (screenSize.height-dialogSize.height)/2);
		dialog.setVisible(true);
	}

	//==============================================================================
	// setProgress
	//
	//------------------------------------------------------------------------------
	private void setProgress() {
		// Worked example: 37 of 120 rows gives 37/120*100 = 30.83, rounded to 31, shown as "31%"
		// with the label "37 records exported [out of 120]" after leading spaces.
		Double progressPct = new Double((Math.round(recordCount/(double)numberOfRecords * 100)));

		int progress = progressPct.intValue();
		progressBar.setValue(progress);
		progressBar.setString(progress + "%");
		// NumberFormat.getInstance uses the default locale, so large counts get that locale's
		// grouping separators.
		NumberFormat numberFormat = NumberFormat.getInstance();
		progressLabel.setText("    " + numberFormat.format(recordCount) + " records exported [out of " + numberFormat.format(numberOfRecords) + "]");
	}

	//==============================================================================
	// WriteFileThread
	//
	//------------------------------------------------------------------------------
	class WriteFileThread extends Thread {
		/**
		 * Cleared by cancel and checked once per row inside the read loop of createFile.
		 */
		private boolean         keepRunning       = true;

		private XSSFWorkbook     workBook    = null;
		private XSSFSheet        workSheet   = null;
		private XSSFRow          row         = null;

		// Font
		private XSSFFont         titleFont   = null;
		private XSSFFont         normalFont  = null;
		private XSSFFont         boldFont    = null;

		// Styles
		private XSSFCellStyle    titleStyle        = null;
		private XSSFCellStyle    titleCenterStyle  = null;
		private XSSFCellStyle    normalStyle       = null;
		private XSSFCellStyle    normalCenterStyle = null;
		private XSSFCellStyle    normalRightStyle  = null;
		private XSSFCellStyle    boldRightStyle    = null;
		private XSSFCellStyle    wrapStyle         = null;
		private XSSFCellStyle    amountStyle       = null;
		private XSSFCellStyle    numberStyle       = null;
		private XSSFCellStyle    boldAmountStyle   = null;
		private XSSFCellStyle    percentStyle      = null;

		/**
		 * The dialog is disposed on both success and failure, and that disposal is what lets
		 * writeToFile continue.
		 */
		public void run() {
			try {
				if (createFile() != null) {
					// createFile returns null only on cancel, so fileWritten marks a completed
					// save.
					fileWritten = true;
				}
				dialog.dispose();
			}
			catch (Exception e) {
				System.out.println(e.getMessage());
				exportException = e;
				// Clears the file reference so that nothing points at a workbook that failed
				// part-way; writeToFile then throws the stored exception instead.
				exportFile = null;
				dialog.dispose();
			}
		}

		public void cancel() {
			keepRunning = false;
		}

		/**
		 * Each overload creates a new cell at the given column of the row, stores the value and
		 * applies the style; the variants differ only in the value type written.
		 */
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

		private XSSFCell setCell(XSSFRow row, short column, XSSFCellStyle style, boolean value) {
			XSSFCell cell = row.createCell(column);
			cell.setCellValue(value);
			cell.setCellStyle(style);
			return cell;
		}

		/**
		 * The formula text is stored as given, without a leading equals sign, and is evaluated by
		 * the spreadsheet program.
		 */
		private XSSFCell setCellFormula(XSSFRow row, short column, XSSFCellStyle style, String formula) {
			XSSFCell cell = row.createCell(column);
			cell.setCellFormula(formula);
			cell.setCellStyle(style);
			return cell;
		}

		//==============================================================================
		// setCellStyles
		//
		//------------------------------------------------------------------------------
		private void setCellStyles(String amountFormat) {
			// getFormat returns the workbook's index for a format string, adding the string first
			// if it is new; both objects refer to the same workbook's format table.
			XSSFDataFormat amntFormat = workBook.createDataFormat();
			XSSFDataFormat pctFormat  = workBook.createDataFormat();

			// Title formats

			titleStyle = workBook.createCellStyle();
			titleStyle.setFont(titleFont);
			titleStyle.setWrapText(true);
			// Every style gets thin borders on all four sides, so cells line up in a ruled grid
			// once gridlines are switched off in createFile.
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

			// Normal formats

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
			// With amountFormat "#,##0.00", a value of 1234.5 displays as 1,234.50; numberStyle
			// below shows it as 1,235, and percentStyle shows 0.25 as 25%.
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
			numberStyle.setDataFormat(amntFormat.getFormat("#,##0"));
			numberStyle.setBorderTop(HSSFCellStyle.BORDER_THIN);
			numberStyle.setBorderBottom(HSSFCellStyle.BORDER_THIN);
			numberStyle.setBorderLeft(HSSFCellStyle.BORDER_THIN);
			numberStyle.setBorderRight(HSSFCellStyle.BORDER_THIN);
			numberStyle.setVerticalAlignment(HSSFCellStyle.VERTICAL_TOP);

			percentStyle = workBook.createCellStyle();
			percentStyle.setFont(normalFont);
			percentStyle.setDataFormat(pctFormat.getFormat("0%"));
			percentStyle.setBorderTop(HSSFCellStyle.BORDER_THIN);
			percentStyle.setBorderBottom(HSSFCellStyle.BORDER_THIN);
			percentStyle.setBorderLeft(HSSFCellStyle.BORDER_THIN);
			percentStyle.setBorderRight(HSSFCellStyle.BORDER_THIN);
			percentStyle.setVerticalAlignment(HSSFCellStyle.VERTICAL_TOP);
		}

		//==============================================================================
		// createFile
		//
		// Porterage stock
		//------------------------------------------------------------------------------
		private File createFile() throws Exception {
			// Zero-based sheet row index: the title goes in row 0, row 1 stays empty, the headings
			// go in row 2 and data starts at row 3.
			int     rowId = 0;

			String	productCode;
			String	productDescription;
			String	productCategory;
			String	customerName;
			LightNumberField		stockWholeCases;
			LightNumberField		stockLooseBottles;
			LightNumberField		stockTotalBottles;

			// The target file is chosen before any work is done, but nothing is written to it
			// until the final save.
			exportFile = Params.getReportFile("Stock");

			workBook = new XSSFWorkbook();
			workSheet = workBook.createSheet();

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

			String	amountFormat = "#,##0.00";

			setCellStyles(amountFormat);

			// Write file heading
			row = workSheet.createRow(rowId);
			// Merges columns 0 to 6 of the title row; the six empty styled cells that follow give
			// the merged span its borders.
			workSheet.addMergedRegion(new CellRangeAddress(rowId, rowId, (short)0, (short)6));
			setCell(row, (short)0, titleStyle, "SBC - Porterage Stock");
			setCell(row, (short)1, titleStyle, "");
			setCell(row, (short)2, titleStyle, "");
			setCell(row, (short)3, titleStyle, "");
			setCell(row, (short)4, titleStyle, "");
			setCell(row, (short)5, titleStyle, "");
			setCell(row, (short)6, titleStyle, "");

			// Write data headings
			rowId ++;
			rowId ++;
			row = workSheet.createRow(rowId);
			setCell(row, (short)0, titleCenterStyle, "Code");
			setCell(row, (short)1, titleCenterStyle, "Description");
			setCell(row, (short)2, titleCenterStyle, "Category");
			setCell(row, (short)3, titleCenterStyle, "Customer");
			setCell(row, (short)4, titleCenterStyle, "Whole Cases");
			setCell(row, (short)5, titleCenterStyle, "Loose Bottles");
			setCell(row, (short)6, titleCenterStyle, "Total Bottles");

			rowId ++;

			// Write data
			stockWholeCases = new LightNumberField();
			stockLooseBottles = new LightNumberField();
			stockTotalBottles = new LightNumberField();

			// Selects the same joined rows that init counted, and adds the ordering.
			String query = " select tblPorterageStock.ID," +
							"	     tblProduct.ProductCode," +
							"	     tblProduct.Description," +
							"	     tblProductCategory.Name," +
							"	     tblCustomer.TradingName," +
							"	     tblPorterageStock.WholeCases," +
							"	     tblPorterageStock.LooseBottles," +
							"	     tblPorterageStock.TotalBottles" +
							" from" +
							"	((tblPorterageStock inner join tblProduct on" +
							"	tblPorterageStock.ProductID = tblProduct.ID) inner join tblProductCategory on" +
							"	tblProductCategory.ID = tblProduct.ProductCategoryID) inner join tblCustomer on" +
							"	tblPorterageStock.CustomerID = tblCustomer.ID";
			if (whereClause != null) {
				query = query + whereClause;
			}
			if (sortColumn == 0) {
				// sortDirection is appended as given, so it must be a valid SQL direction keyword
				// or empty.
				query = query + " order by tblProduct.Description " + sortDirection;
			}
			if (sortColumn == 1) {
				query = query + " order by tblCustomer.TradingName " + sortDirection;
			}
			if (sortColumn == 2) {
				query = query + " order by tblPorterageStock.WholeCases " + sortDirection;
			}
			if (sortColumn == 3) {
				query = query + " order by tblPorterageStock.LooseBottles " + sortDirection;
			}
			if (sortColumn == 4) {
				query = query + " order by tblPorterageStock.TotalBottles " + sortDirection;
			}

			try {
				ResultSet resultSet = Params.db_statement.executeQuery(query);
				while (resultSet.next()) {
					resultSet.getLong(1);
					productCode = resultSet.getString(2);
					productDescription = resultSet.getString(3);
					productCategory = resultSet.getString(4);
					customerName = resultSet.getString(5);
					// The three number fields are reused for every row; each holds only the
					// current row's value once setNumber is called.
					stockWholeCases.setNumber(resultSet.getInt(6));
					stockLooseBottles.setNumber(resultSet.getInt(7));
					stockTotalBottles.setNumber(resultSet.getInt(8));

					// Strip surrounding spaces
					if (productCode != null) {productCode = productCode.trim();}
					if (productDescription != null) {productDescription = productDescription.trim();}
					if (productCategory != null) {productCategory = productCategory.trim();}
					if (customerName != null) {customerName = customerName.trim();}

					// Cancellation is checked after a row is read and before it is written, and
					// the early return skips the save, so a cancelled export leaves no new file
					// content.
					if (!keepRunning) {
						return null;
					}

					row = workSheet.createRow(rowId);
					setCell(row, (short)0, normalCenterStyle, productCode);
					setCell(row, (short)1, wrapStyle, productDescription);
					setCell(row, (short)2, wrapStyle, productCategory);
					setCell(row, (short)3, wrapStyle, customerName);
					// Stock counts are written as text cells using the number field's getText
					// output, not as numeric cells, so number styles would not apply to them.
					setCell(row, (short)4, normalRightStyle, stockWholeCases.getText());
					setCell(row, (short)5, normalRightStyle, stockLooseBottles.getText());
					setCell(row, (short)6, normalRightStyle, stockTotalBottles.getText());

					rowId ++;
					recordCount += 1;
					// Progress is refreshed after every written row, so the label always shows how
					// many rows are already on the sheet.
					setProgress();
					// Pauses the worker for a nominal 1 nanosecond after each row.
					sleep(0, 1);
				}
				resultSet.close();
			}
			catch (SQLException ex) {
				// Handled the same way as in init, so callers see one message format for database
				// errors.
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}
			catch (Exception e) {
				throw e;
			}

			// Set column widths
			workSheet.setColumnWidth((short)0, (short)(80 * 32));
			workSheet.setColumnWidth((short)1, (short)(200 * 32));
			workSheet.setColumnWidth((short)2, (short)(120 * 32));
			workSheet.setColumnWidth((short)3, (short)(200 * 32));

			int currentYear = Params.getCurrentDate().get(Calendar.YEAR);
			workSheet.getFooter().setLeft("Copyright Sample Beverages Co " + currentYear);

			// Autobreak into pages
			workSheet.setDisplayGridlines(false);
			// Printing fits one page wide and up to 200 pages tall, in landscape on A4.
			workSheet.setAutobreaks(true);
			workSheet.setFitToPage(true);
			workSheet.getPrintSetup().setFitWidth((short)1);
			workSheet.getPrintSetup().setFitHeight((short)200);
			workSheet.getPrintSetup().setLandscape(true);
			workSheet.getPrintSetup().setPaperSize(XSSFPrintSetup.A4_PAPERSIZE);
			// The arguments are sheet 0, columns 0 to 0 and rows 0 to 2, so the title, blank and
			// heading rows repeat at the top of each printed page, along with the first column.
			workBook.setRepeatingRowsAndColumns(0, 0, 0, 0, 2);
			// The workbook is held in memory until this single write; the stream is opened only
			// after every row has been added.
			FileOutputStream fileOut = new FileOutputStream(exportFile.getPath());
			workBook.write(fileOut);
			fileOut.close();

			return exportFile;
		}
	}
}
