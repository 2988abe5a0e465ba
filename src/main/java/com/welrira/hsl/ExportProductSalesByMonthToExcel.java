/*
 * Exports a prepared list of report lines to an .xlsx workbook while a modal progress dialog is
 * shown. writeToFile creates the worker thread and then opens the dialog. The dialog's
 * window-opened event starts the thread, and the blocking setVisible call returns once the thread
 * disposes the dialog. The worker walks the report lines in order and turns each tagged line into
 * one or two sheet rows; it then sets page and print options and writes the workbook to the file
 * supplied by Params. The outer object and the thread share exportFile and the dialog. Closing the
 * dialog cancels the thread, which leaves exportFile null, and so does any exception.
 */
package com.welrira.hsl;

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
import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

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

public class ExportProductSalesByMonthToExcel {
	private JFrame parent;
	private String reportTitle;
	/**
	 * Each element is itself a Vector whose element 0 is a line-type string; the number and types
	 * of the later elements depend on that tag, as read in createFile.
	 */
	private Vector reportDetails;
	private int numberOfRecords = 0;
	private int recordCount = 0;
	private WriteFileThread writeFileThread = null;
	private EscapeDialog dialog;
	private JProgressBar progressBar;
	private JLabel progressLabel;
	/**
	 * Set by the worker to the target file before the workbook is built, and set back to null on
	 * cancel or exception, so a null from writeToFile means the export did not complete.
	 */
	private File exportFile = null;

	/**
	 * Only stores the arguments and counts the lines; no dialog, thread or file exists until
	 * writeToFile is called.
	 */
	public ExportProductSalesByMonthToExcel(JFrame parent, String reportTitle, Vector reportDetails) throws Exception {
		this.parent = parent;
		this.reportTitle = reportTitle;
		this.reportDetails = reportDetails;
		
		try {
			init();
		}
		catch (Exception e) {
			throw e;
		}
	}
	
	private void init() throws Exception{
		numberOfRecords = reportDetails.size();
	}
	
	/**
	 * The thread starts once the modal dialog has opened, because setVisible on the modal dialog
	 * blocks until the dialog is disposed. exportFile is read only after that call returns.
	 */
	public File writeToFile() throws Exception {
		writeFileThread = new WriteFileThread();
		progressDialog();
		// The worker calls dispose inside run, so setVisible can return while run is still
		// unwinding; joining waits for run to end, so exportFile holds its final value before it
		// is returned.
		writeFileThread.join();
		return exportFile;
	}

	/**
	 * Builds a progress bar above a text label, centres the dialog on the screen and shows it
	 * modally, so the call returns only after the dialog is disposed.
	 */
	private void progressDialog() {
		dialog = new EscapeDialog(parent, "Product Sales By Month", true);
		dialog.addWindowListener(new WindowAdapter() {
			public void windowOpened(WindowEvent e) {
				// Starting the worker here rather than in writeToFile means its dispose call can
				// only come after the dialog is on screen, which is what lets the blocked
				// setVisible call return.
				writeFileThread.start();
			}
			// A user close only clears the worker's flag, and the worker stops at its next check;
			// windowClosed also fires after the worker's own dispose, and by then clearing the
			// flag changes nothing.
			public void windowClosing(WindowEvent e) {
				if (writeFileThread != null)
					writeFileThread.cancel();
			}
			public void windowClosed(WindowEvent e) {
				if (writeFileThread != null)
					writeFileThread.cancel();
			}
		});
		
		// The range 0 to 100 lets the bar value be set directly as a percentage.
		progressBar = new JProgressBar(JProgressBar.HORIZONTAL, 0, 100);
		progressBar.setPreferredSize(new Dimension(400, 25));
		progressBar.setStringPainted(true);

		progressLabel = new JLabel(" ");
		progressLabel.setFont(progressLabel.getFont().deriveFont(Font.PLAIN));
		progressLabel.setForeground(Color.black);
		
		javax.swing.JPanel progressPanel = new javax.swing.JPanel();
		progressPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT, 5, 5));
		progressPanel.add(progressBar);

		javax.swing.JPanel labelPanel = new javax.swing.JPanel();
		labelPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT, 0, 0));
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
		// The clamped size is used only to compute the location and the dialog is not resized. For
		// a 1920x1080 screen and a 410x70 dialog, the dialog is placed at (755, 505).
		if (dialogSize.height > screenSize.height) dialogSize.height = screenSize.height/2;
		if (dialogSize.width > screenSize.width) dialogSize.width = screenSize.width;
		dialog.setLocation((screenSize.width - dialogSize.width)/2,(screenSize.height - dialogSize.height)/2);
		
		// Blocks here until the worker or the user disposes the dialog.
		dialog.setVisible(true);
	}
	
	private void setProgress() {
		Double progressPct = new Double(Math.round(((double)recordCount / (double)numberOfRecords) * 100));
		int progress = progressPct.intValue();
		progressBar.setValue(progress);
		progressBar.setString(progress + "%");
		NumberFormat numberFormat = NumberFormat.getInstance();
		progressLabel.setText("    " + numberFormat.format(recordCount) + " records exported [out of " + numberFormat.format(numberOfRecords) + "]");
	}

	/**
	 * Builds the workbook off the event thread and reports its end by disposing the shared dialog;
	 * createFile sets exportFile on each path.
	 */
	class WriteFileThread extends Thread {
		/**
		 * Written from the dialog's event thread by cancel and read by this thread in createFile,
		 * so it is volatile to make the cleared value visible.
		 */
		private volatile boolean keepRunning = true;
		public void run() {
			try {
				createFile();
				// On cancel createFile has already set exportFile to null and returned, so the
				// dialog is disposed here in both the finished and the cancelled case.
				dialog.dispose();
			}
			catch (Exception e) {
				// Any failure, including a line whose elements have unexpected types, ends with no
				// file returned and the dialog closed, so writeToFile does not stay blocked.
				System.out.println(e.getMessage());
				exportFile = null;
				dialog.dispose();
			}
		}
		
		public void cancel() {
			keepRunning = false;
		}
		
		/**
		 * Workbook state shared by createFile and setCellStyles; the fonts must be created before
		 * setCellStyles runs, because the styles take them by reference.
		 */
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
		private XSSFCellStyle normalRightStyle = null;
		private XSSFCellStyle boldRightStyle = null;
		private XSSFCellStyle wrapStyle = null;
		private XSSFCellStyle boldWrapStyle = null;
		private XSSFCellStyle amountStyle = null;
		private XSSFCellStyle numberStyle = null;
		private XSSFCellStyle boldAmountStyle = null;
		private XSSFCellStyle percentStyle = null;
		
		/**
		 * Each setCell overload creates a fresh cell in the given column, stores the value and
		 * applies the style. The column is a short, so callers cast literals and counters to
		 * short.
		 */
		private XSSFCell setCell(XSSFRow row, short column, XSSFCellStyle style, String value) {
			XSSFCell cell = row.createCell(column);
			cell.setCellValue(new XSSFRichTextString(value));
			cell.setCellStyle(style);
			return cell;
		}
		
		/**
		 * Stores the value as a number rather than text, so the style's number format controls how
		 * it is shown.
		 */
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
		
		private XSSFCell setCellFormula(XSSFRow row, short column, XSSFCellStyle style, String formula) {
			XSSFCell cell = row.createCell(column);
			cell.setCellFormula(formula);
			cell.setCellStyle(style);
			return cell;
		}
		
		/**
		 * Every style gets thin borders on all four sides and differs only in font, wrapping,
		 * alignment or number format. With amountFormat "#,##0.00", a value of 1234.5 shows as
		 * 1,234.50.
		 */
		private void setCellStyles(String amountFormat) {
			XSSFDataFormat amntFormat = workBook.createDataFormat();
			XSSFDataFormat pctFormat = workBook.createDataFormat();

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

			boldWrapStyle = workBook.createCellStyle();
			boldWrapStyle.setFont(boldFont);
			boldWrapStyle.setWrapText(true);
			boldWrapStyle.setBorderTop(CellStyle.BORDER_THIN);
			boldWrapStyle.setBorderBottom(CellStyle.BORDER_THIN);
			boldWrapStyle.setBorderLeft(CellStyle.BORDER_THIN);
			boldWrapStyle.setBorderRight(CellStyle.BORDER_THIN);
			boldWrapStyle.setVerticalAlignment(CellStyle.VERTICAL_TOP);

			amountStyle = workBook.createCellStyle();
			amountStyle.setFont(normalFont);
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
			numberStyle.setDataFormat(amntFormat.getFormat("#,##0"));
			numberStyle.setBorderTop(CellStyle.BORDER_THIN);
			numberStyle.setBorderBottom(CellStyle.BORDER_THIN);
			numberStyle.setBorderLeft(CellStyle.BORDER_THIN);
			numberStyle.setBorderRight(CellStyle.BORDER_THIN);
			numberStyle.setVerticalAlignment(CellStyle.VERTICAL_TOP);
			
			percentStyle = workBook.createCellStyle();
			percentStyle.setFont(normalFont);
			percentStyle.setDataFormat(pctFormat.getFormat("0%"));
			percentStyle.setBorderTop(CellStyle.BORDER_THIN);
			percentStyle.setBorderBottom(CellStyle.BORDER_THIN);
			percentStyle.setBorderLeft(CellStyle.BORDER_THIN);
			percentStyle.setBorderRight(CellStyle.BORDER_THIN);
			percentStyle.setVerticalAlignment(CellStyle.VERTICAL_TOP);
		}
		
		/**
		 * Lays out one sheet from the tagged report lines and writes it to disk. rowId always
		 * points at the next free row, and numMonthColumns carries the month count from the Titles
		 * line to the blank-filled rows after it.
		 */
		private File createFile() throws Exception {
			int rowId = 0;
			int numMonthColumns = 0;
			
			// Assigned first so that the cancel and exception paths can clear it to null.
			exportFile = Params.getReportFile(reportTitle);
			
			workBook = new XSSFWorkbook();
			workSheet = workBook.createSheet();
			
			// All three fonts are 8-point Tahoma and differ only in weight; they are created
			// before setCellStyles, which attaches them to the styles.
			titleFont = workBook.createFont();
			titleFont.setFontName("Tahoma");
			titleFont.setFontHeightInPoints((short)8);
			titleFont.setBoldweight(XSSFFont.BOLDWEIGHT_BOLD); 

			normalFont = workBook.createFont();
			normalFont.setFontName("Tahoma");
			normalFont.setFontHeightInPoints((short)8);

			boldFont = workBook.createFont();
			boldFont.setFontName("Tahoma");
			boldFont.setFontHeightInPoints((short)8);
			boldFont.setBoldweight(XSSFFont.BOLDWEIGHT_BOLD); 

			String amountFormat = "#,##0.00";
			
			setCellStyles(amountFormat);

			// The title spans columns 0 to 4; columns 1 to 4 get empty cells with the bordered
			// title style so the border runs along the whole merged region.
			row = workSheet.createRow(rowId);
			workSheet.addMergedRegion(new CellRangeAddress(rowId, rowId, 0, 4));
			setCell(row, (short)0, titleStyle, reportTitle);
			setCell(row, (short)1, titleStyle, "");
			setCell(row, (short)2, titleStyle, "");
			setCell(row, (short)3, titleStyle, "");
			setCell(row, (short)4, titleStyle, "");
			rowId++;
			// The second increment leaves row 1 empty, so the detail lines start at row 2.
			rowId++;
			
			for (int i = 0; i < reportDetails.size(); i++) {
				// Checked once per report line, so a cancel stops within one line and no file is
				// written.
				if (!keepRunning) { exportFile = null; return null; }
				Vector detailLine = (Vector)reportDetails.elementAt(i);
				String detailLineType = (String)detailLine.elementAt(0);
				if (detailLineType.equals("Titles")) {
					Vector titles = (Vector)detailLine.elementAt(1);
					
					// Heading, spacer and Totals rows pad this many month cells, so a Titles line
					// is expected before them; before one, those rows get only columns 0 and 1.
					numMonthColumns = titles.size(); // month column count
					
					row = workSheet.createRow(rowId);
					// Months fill columns from 1 onward, followed by a Total column; with 12
					// titles the months take columns 1 to 12 and Total takes column 13, while
					// column 0 holds row labels.
					short column = 1;
					for (int j = 0; j < titles.size(); j++) {
						setCell(row, column, titleCenterStyle, (String)titles.elementAt(j));
						column++;
					}
					setCell(row, column, titleCenterStyle, "Total");
					rowId++;
				}
				else if (detailLineType.equals("ProductCategoryHeading")) {
					// A category row puts the bold name in column 0 and bordered blanks across
					// every month and total column, so the grid stays unbroken.
					String productCategory = (String)detailLine.elementAt(1);

					row = workSheet.createRow(rowId);
					setCell(row, (short)0, boldWrapStyle, productCategory);
					
					short column = 1;
					for (int j = 0; j < numMonthColumns; j++) {
						setCell(row, column, wrapStyle, "");
						column++;
					}
					setCell(row, column, wrapStyle, "");
					rowId++;
				}
				else if (detailLineType.equals("ProductCategorySpacer")) {
					
					row = workSheet.createRow(rowId);
					setCell(row, (short)0, wrapStyle, "");
					
					short column = 1;
					for (int j = 0; j < numMonthColumns; j++) {
						setCell(row, column, wrapStyle, "");
						column++;
					}
					setCell(row, column, wrapStyle, "");
					rowId++;
				}
				else if (detailLineType.equals("Product")) {
					String productDescription = (String)detailLine.elementAt(1);
					// Element 2 holds MonthTotal objects in column order and element 3 holds the
					// row total as a Float. The cells written here follow this vector's size, not
					// numMonthColumns.
					Vector monthlyTotals = (Vector)detailLine.elementAt(2);
					float total = ((Float)detailLine.elementAt(3)).floatValue();

					row = workSheet.createRow(rowId);
					setCell(row, (short)0, wrapStyle, productDescription);
					short column = 1;
					for (int j = 0; j < monthlyTotals.size(); j++) {
						MonthTotal monthTotal = (MonthTotal)monthlyTotals.elementAt(j);
						setCell(row, column, amountStyle, monthTotal.getTotal());
						column++;
					}
					setCell(row, column, amountStyle, total);
					rowId++;
				}
				else if (detailLineType.equals("Product Prev")) {
					// Same shape and layout as a Product line; only the label gets a
					// previous-period suffix.
					String productDescription = (String)detailLine.elementAt(1);
					Vector monthlyTotals = (Vector)detailLine.elementAt(2);
					float total = ((Float)detailLine.elementAt(3)).floatValue();
					
					row = workSheet.createRow(rowId);
					setCell(row, (short)0, wrapStyle, productDescription + " (previous period)");
					short column = 1;
					for (int j = 0; j < monthlyTotals.size(); j++) {
						MonthTotal monthTotal = (MonthTotal)monthlyTotals.elementAt(j);
						setCell(row, column, amountStyle, monthTotal.getTotal());
						column++;
					}
					setCell(row, column, amountStyle, total);
					rowId++;
				}
				else if (detailLineType.equals("TotalSpacer")) {
					
					row = workSheet.createRow(rowId);
					setCell(row, (short)0, wrapStyle, "");
					
					short column = 1;
					for (int j = 0; j < numMonthColumns; j++) {
						setCell(row, column, wrapStyle, "");
						column++;
					}
					setCell(row, column, wrapStyle, "");
					rowId++;
				}
				else if (detailLineType.equals("Totals")) {
					// Writes a fully blank bordered row first, then the Total row, so this tag
					// advances rowId by two. The monthly values come from a plain float array
					// rather than MonthTotal objects.
					float[] monthlyTotals = (float[])detailLine.elementAt(1);
					float total = ((Float)detailLine.elementAt(2)).floatValue();
					
					row = workSheet.createRow(rowId);
					setCell(row, (short)0, wrapStyle, "");
					
					short column = 1;
					for (int j = 0; j < numMonthColumns; j++) {
						setCell(row, column, wrapStyle, "");
						column++;
					}
					setCell(row, column, wrapStyle, "");
					rowId++;
					
					row = workSheet.createRow(rowId);
					setCell(row, (short)0, wrapStyle, "Total");
					column = 1;
					for (int j = 0; j < monthlyTotals.length; j++) {
						setCell(row, column, amountStyle, monthlyTotals[j]);
						column++;
					}
					setCell(row, column, amountStyle, total);
					rowId++;
				}
				else if (detailLineType.equals("Totals Prev")) {
					float[] monthlyTotals = (float[])detailLine.elementAt(1);
					float total = ((Float)detailLine.elementAt(2)).floatValue();
					
					row = workSheet.createRow(rowId);
					setCell(row, (short)0, wrapStyle, "Total (previous period)");
					short column = 1;
					for (int j = 0; j < monthlyTotals.length; j++) {
						setCell(row, column, amountStyle, monthlyTotals[j]);
						column++;
					}
					setCell(row, column, amountStyle, total);
					rowId++;
					// The second increment leaves an unstyled empty row after the previous-period
					// totals.
					rowId++;
				}
			}
			
			// Column width is in 1/256ths of a character, so 15360 gives column 0 a width of 60
			// characters for the long product labels.
			workSheet.setColumnWidth(0, 15360);
			
			int currentYear = Params.getCurrentDate().get(Calendar.YEAR);
			workSheet.getFooter().setLeft("Copyright Sample Drinks Co " + currentYear);

			workSheet.setDisplayGridlines(false);
			workSheet.setAutobreaks(true);

			// Printing fits all columns onto one page width and lets the rows run over up to 200
			// pages, in landscape on A4.
			workSheet.setFitToPage(true);
			workSheet.getPrintSetup().setFitWidth((short)1);
			workSheet.getPrintSetup().setFitHeight((short)200);
			workSheet.getPrintSetup().setLandscape(true);

			workSheet.getPrintSetup().setPaperSize(XSSFPrintSetup.A4_PAPERSIZE);

			// A last cancel check before the file is opened, so a cancel during the layout steps
			// also writes nothing.
			if (!keepRunning) { exportFile = null; return null; }
			// Writes the whole workbook in one call; the stream is closed only when the write
			// succeeds, and any exception goes to run, which clears exportFile.
			FileOutputStream fileOut = new FileOutputStream(exportFile.getPath());
			workBook.write(fileOut);
			fileOut.close();

			return exportFile;
		}
		
	}

}
