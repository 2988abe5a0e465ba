/*
 * Writes the product rows that match the Products list's filter and sort order to a spreadsheet
 * workbook, then opens that file with the desktop's default application. The constructor stores
 * the filter and sort settings and shows a non-modal progress dialog. When the dialog opens, its
 * listener starts the WriteFileThread worker, and closing the dialog sets the worker's stop flag.
 * The worker first counts the matching rows so setProgress can show a percentage, then copies the
 * sorted query into sheet rows and bumps the shared recordCount after each one. Finally it sets
 * the column widths, footer and print layout, writes the file, and opens it only if no cancel
 * happened.
 */
package com.welrira.hsl;

import com.welrira.utils.EscapeDialog;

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
 *  This class exports the products selected in the Products list to a file on the local
 *  hard disk. The file is of the Microsoft Excel format.
 */
public class ExportProductsToExcel {
	/**
	 * Appended verbatim to both the count and the row query right after the join condition, so it
	 * must carry its own leading space and keyword; null means no filter.
	 */
	private String whereClause = null;
	/**
	 * Index of the sort column, 0 to 5; any other value leaves the row query without an order by
	 * clause.
	 */
	private int sortColumn = 1;
	private String sortDirection = "asc";
	/**
	 * Set by the count query and read by setProgress; it stays 0 when the count query returns no
	 * row.
	 */
	private int numberOfRecords = 0;
	/**
	 * Incremented once per row written to the sheet, so recordCount / numberOfRecords is the
	 * fraction done.
	 */
	private int recordCount = 0;
	/**
	 * Created only when the dialog opens, so the close handlers test it for null before
	 * cancelling.
	 */
	private WriteFileThread writeFileThread = null;
	private EscapeDialog dialog;
	private JProgressBar progressBar;
	private JLabel progressLabel;
	/**
	 * Assigned by the worker before any row is read, and opened by exportCompleted after the
	 * workbook is written.
	 */
	private File exportFile = null;

	public ExportProductsToExcel(String whereClause, int sortColumn, String sortDirection) throws Exception {
		super();
		this.whereClause = whereClause;
		this.sortColumn = sortColumn;
		// Only the exact keywords desc or asc reach the SQL; null, blank or any other text becomes
		// asc, and " DESC " becomes desc.
		this.sortDirection = (sortDirection != null && "desc".equalsIgnoreCase(sortDirection.trim())) ? "desc" : "asc";
		createDialog();
	}

	private void createDialog() {
		// The dialog is non-modal, so setVisible at the end of this method returns at once and the
		// constructor finishes while the worker runs.
		dialog = new EscapeDialog(Params.frame, "Export Products", false);
		dialog.addWindowListener(new WindowAdapter() {
			// Starting the worker here, rather than in the constructor, means the progress bar and
			// label already exist and are on screen before the first update.
			public void windowOpened(WindowEvent evt) {
				try {
					writeFileThread = new WriteFileThread();
					writeFileThread.start();
				} catch (Exception ex) {
					JOptionPane.showMessageDialog(dialog, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
				}
			}
			// Both closing and closed cancel the worker. The dispose in run also fires
			// windowClosed, but by then createFile has returned, so the flag no longer matters.
			public void windowClosing(WindowEvent evt) {
				if (writeFileThread != null)
					writeFileThread.cancel();
			}
			public void windowClosed(WindowEvent evt) {
				if (writeFileThread != null)
					writeFileThread.cancel();
			}
		});

		progressBar = new JProgressBar(JProgressBar.HORIZONTAL, 0, 100);
		progressBar.setPreferredSize(new Dimension(600, 25));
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
		detailBox.add(Box.createVerticalStrut(10));
		detailBox.add(progressBox);
		detailBox.add(Box.createVerticalStrut(10));
		detailBox.add(labelBox);
		detailBox.setBorder(new EmptyBorder(5, 5, 0, 5));

		dialog.getContentPane().add(detailBox, BorderLayout.CENTER);
		dialog.pack();
		// The adjusted size only feeds the centring arithmetic. For example, a 640x120 dialog on a
		// 1920x1080 screen is placed at (640, 480).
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

	private void setProgress() {
		// Rounds the percentage to a whole number. For example, 37 of 400 records gives 9.25,
		// which rounds to 9 and shows "9%".
		Double progressPct = new Double(Math.round((double)recordCount / (double)numberOfRecords * 100));
		int progress = progressPct.intValue();
		progressBar.setValue(progress);
		progressBar.setString(progress + "%");

		NumberFormat numberFormat = NumberFormat.getInstance();
		// Uses the default locale's grouping, so in an English locale 1234 of 5678 reads "1,234
		// records exported [out of 5,678]".
		progressLabel.setText("    " + numberFormat.format(recordCount) + " records exported [out of " + numberFormat.format(numberOfRecords) + "]");
	}

	private void exportCompleted() {
		if (exportFile != null) {
			try {
				// Hands the finished file to the desktop's associated application; any failure is
				// reported over the main frame, because the progress dialog has already gone.
				Desktop.open(exportFile);
			} catch (Exception ex) {
				JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
			}
		}
	}

	/**
	 * Runs the whole export off the event thread. It owns the workbook, fonts and styles, which
	 * are built once and shared by every cell it writes.
	 */
	class WriteFileThread extends Thread {
		/**
		 * Cleared by cancel from the event thread; the row loop checks it before writing each row,
		 * and the final step checks it before opening the file.
		 */
		private boolean keepRunning = true;
		private XSSFWorkbook workBook = null;
		private XSSFSheet workSheet = null;
		private XSSFRow row = null;
		private XSSFFont titleFont = null;
		private XSSFFont normalFont = null;
		private XSSFCellStyle titleStyle = null;
		private XSSFCellStyle titleCenterStyle = null;
		private XSSFCellStyle normalCenterStyle = null;
		private XSSFCellStyle wrapStyle = null;
		private XSSFCellStyle amountStyle = null;
		private XSSFCellStyle numberStyle = null;

		/**
		 * Any failure, including wrapped SQL errors, closes the dialog first and then shows the
		 * message over the main frame.
		 */
		public void run() {
			try {
				createFile();
				dialog.dispose();
			} catch (Exception e) {
				System.out.println(e.getMessage());
				dialog.dispose();
				JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
			}
		}

		public void cancel() {
			keepRunning = false;
		}

		/**
		 * Each cell gets its value and one of the shared styles; the styles must already exist,
		 * which is why setCellStyles runs before any row is created.
		 */
		private XSSFCell setCell(XSSFRow row, short column, XSSFCellStyle style, String value) {
			XSSFCell cell = row.createCell(column);
			cell.setCellValue(new XSSFRichTextString(value));
			cell.setCellStyle(style);
			return cell;
		}

		/**
		 * Numeric overload; the int bottles-per-case value also comes through here, widened to
		 * float.
		 */
		private XSSFCell setCell(XSSFRow row, short column, XSSFCellStyle style, float value) {
			XSSFCell cell = row.createCell(column);
			cell.setCellValue(value);
			cell.setCellStyle(style);
			return cell;
		}

		/**
		 * All six styles draw thin borders on every side. amountFormat applies only to
		 * amountStyle, while numberStyle always uses whole numbers with grouping. The fonts must
		 * already exist, because the styles take them from the fields.
		 */
		private void setCellStyles(String amountFormat) {
			XSSFDataFormat amntFormat = workBook.createDataFormat();

			titleStyle = workBook.createCellStyle();
			titleStyle.setFont(titleFont);
			titleStyle.setWrapText(true);
			titleStyle.setBorderTop(XSSFCellStyle.BORDER_THIN);
			titleStyle.setBorderBottom(XSSFCellStyle.BORDER_THIN);
			titleStyle.setBorderLeft(XSSFCellStyle.BORDER_THIN);
			titleStyle.setBorderRight(XSSFCellStyle.BORDER_THIN);

			titleCenterStyle = workBook.createCellStyle();
			titleCenterStyle.setFont(titleFont);
			titleCenterStyle.setWrapText(true);
			titleCenterStyle.setBorderTop(XSSFCellStyle.BORDER_THIN);
			titleCenterStyle.setBorderBottom(XSSFCellStyle.BORDER_THIN);
			titleCenterStyle.setBorderLeft(XSSFCellStyle.BORDER_THIN);
			titleCenterStyle.setBorderRight(XSSFCellStyle.BORDER_THIN);
			titleCenterStyle.setAlignment(XSSFCellStyle.ALIGN_CENTER);

			normalCenterStyle = workBook.createCellStyle();
			normalCenterStyle.setFont(normalFont);
			normalCenterStyle.setBorderTop(XSSFCellStyle.BORDER_THIN);
			normalCenterStyle.setBorderBottom(XSSFCellStyle.BORDER_THIN);
			normalCenterStyle.setBorderLeft(XSSFCellStyle.BORDER_THIN);
			normalCenterStyle.setBorderRight(XSSFCellStyle.BORDER_THIN);
			normalCenterStyle.setAlignment(XSSFCellStyle.ALIGN_CENTER);
			normalCenterStyle.setVerticalAlignment(XSSFCellStyle.VERTICAL_TOP);

			wrapStyle = workBook.createCellStyle();
			wrapStyle.setFont(normalFont);
			wrapStyle.setWrapText(true);
			wrapStyle.setBorderTop(XSSFCellStyle.BORDER_THIN);
			wrapStyle.setBorderBottom(XSSFCellStyle.BORDER_THIN);
			wrapStyle.setBorderLeft(XSSFCellStyle.BORDER_THIN);
			wrapStyle.setBorderRight(XSSFCellStyle.BORDER_THIN);
			wrapStyle.setVerticalAlignment(XSSFCellStyle.VERTICAL_TOP);

			amountStyle = workBook.createCellStyle();
			amountStyle.setFont(normalFont);
			amountStyle.setDataFormat(amntFormat.getFormat(amountFormat));
			amountStyle.setBorderTop(XSSFCellStyle.BORDER_THIN);
			amountStyle.setBorderBottom(XSSFCellStyle.BORDER_THIN);
			amountStyle.setBorderLeft(XSSFCellStyle.BORDER_THIN);
			amountStyle.setBorderRight(XSSFCellStyle.BORDER_THIN);
			amountStyle.setVerticalAlignment(XSSFCellStyle.VERTICAL_TOP);

			numberStyle = workBook.createCellStyle();
			numberStyle.setFont(normalFont);
			numberStyle.setDataFormat(amntFormat.getFormat("#,##0"));
			numberStyle.setBorderTop(XSSFCellStyle.BORDER_THIN);
			numberStyle.setBorderBottom(XSSFCellStyle.BORDER_THIN);
			numberStyle.setBorderLeft(XSSFCellStyle.BORDER_THIN);
			numberStyle.setBorderRight(XSSFCellStyle.BORDER_THIN);
			numberStyle.setVerticalAlignment(XSSFCellStyle.VERTICAL_TOP);
		}

		private void createFile() throws Exception {
			int rowId = 0;
			exportFile = Params.getReportFile("Products");

			workBook = new XSSFWorkbook();
			workSheet = workBook.createSheet();
			titleFont = workBook.createFont();
			titleFont.setFontName("Tahoma");
			titleFont.setFontHeightInPoints((short)8);
			titleFont.setBoldweight(XSSFFont.BOLDWEIGHT_BOLD);
			normalFont = workBook.createFont();
			normalFont.setFontName("Tahoma");
			normalFont.setFontHeightInPoints((short)8);

			// With two decimals, a volume of 0.7 shows as 0.70 and an ABV of 40 shows as 40.00.
			setCellStyles("#,##0.00");

			// The count uses the same join and where clause as the Products list.
			String query = " select count(*)" +
						   " from   tblProduct left join tblSupplier" +
						   " on     tblSupplier.ID = tblProduct.SupplierID";
			if (whereClause != null)
				query += whereClause;
			try {
				ResultSet resultSet = Params.db_statement.executeQuery(query);
				if (resultSet.next())
					numberOfRecords = resultSet.getInt(1);
				resultSet.close();
			} catch (SQLException ex) {
				// Folds the SQL state and the vendor error code into the message, so run's error
				// dialog shows them.
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}

			row = workSheet.createRow(rowId);
			// Merges the title across the first three columns. The empty cells written to columns
			// 1 and 2 give the merged area the same border as column 0.
			workSheet.addMergedRegion(new CellRangeAddress(rowId, rowId, 0, 2));
			setCell(row, (short)0, titleStyle, "HSL - Products");
			setCell(row, (short)1, titleStyle, "");
			setCell(row, (short)2, titleStyle, "");
			rowId++;
			// The second increment leaves row 1 blank, so the column headings land on row 2.
			rowId++;

			row = workSheet.createRow(rowId);
			setCell(row, (short)0, titleCenterStyle, "Code");
			setCell(row, (short)1, titleCenterStyle, "Description");
			setCell(row, (short)2, titleCenterStyle, "Supplier");
			setCell(row, (short)3, titleCenterStyle, "Bottles/Case");
			setCell(row, (short)4, titleCenterStyle, "Bottle Volume (Ltr)");
			setCell(row, (short)5, titleCenterStyle, "ABV (%)");
			rowId++;

			query = " select tblProduct.ProductCode," +
					"        tblProduct.Description," +
					"        tblSupplier.Name," +
					"        tblProduct.BottlesPerCase," +
					"        tblProduct.VolumeOfLiquid," +
					"        tblProduct.AlcoholByVolume" +
					" from   tblProduct left join tblSupplier" +
					" on     tblSupplier.ID = tblProduct.SupplierID";
			if (whereClause != null)
				query += whereClause;

			// sortColumn is the Products list column, 0 to 5.
			if (sortColumn == 0)
				query += " order by tblProduct.ProductCode " + sortDirection;
			if (sortColumn == 1)
				query += " order by tblProduct.Description " + sortDirection;
			if (sortColumn == 2)
				query += " order by tblSupplier.Name " + sortDirection;
			if (sortColumn == 3)
				query += " order by tblProduct.BottlesPerCase " + sortDirection;
			if (sortColumn == 4)
				query += " order by tblProduct.VolumeOfLiquid " + sortDirection;
			if (sortColumn == 5)
				query += " order by tblProduct.AlcoholByVolume " + sortDirection;

			try {
				ResultSet resultSet = Params.db_statement.executeQuery(query);
				while (resultSet.next()) {
					String productCode = resultSet.getString(1);
					String description = resultSet.getString(2);
					String supplierName = resultSet.getString(3);
					int bottlesPerCase = resultSet.getInt(4);
					float volumeOfLiquid = resultSet.getFloat(5);
					// Null text columns are kept as null and only trimmed when present.
					float alcoholByVolume = resultSet.getFloat(6);

					if (productCode != null)
						productCode = productCode.trim();
					if (description != null)
						description = description.trim();
					if (supplierName != null)
						supplierName = supplierName.trim();

					// The cancel check comes after the row is fetched but before it is written, so
					// the row in hand when the dialog closes is not exported.
					if (!keepRunning)
						break;

					row = workSheet.createRow(rowId);
					setCell(row, (short)0, normalCenterStyle, productCode);
					setCell(row, (short)1, wrapStyle, description);
					setCell(row, (short)2, wrapStyle, supplierName);
					setCell(row, (short)3, numberStyle, bottlesPerCase);
					setCell(row, (short)4, amountStyle, volumeOfLiquid);
					setCell(row, (short)5, amountStyle, alcoholByVolume);
					rowId++;

					recordCount++;
					setProgress();
					// Pauses for a nanosecond, at the scheduler's resolution, so other threads get
					// a chance to run between rows.
					sleep(0, 1);
				}
				resultSet.close();
			} catch (SQLException ex) {
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}

			// Widths are in 1/256ths of a character, so 12 * 256 = 3072 makes column 0 twelve
			// characters wide.
			workSheet.setColumnWidth(0, (short)(12 * 256));
			workSheet.setColumnWidth(1, (short)(50 * 256));
			workSheet.setColumnWidth(2, (short)(35 * 256));
			workSheet.setColumnWidth(3, (short)(10 * 256));
			workSheet.setColumnWidth(4, (short)(12 * 256));
			workSheet.setColumnWidth(5, (short)(10 * 256));

			int currentYear = Params.getCurrentDate().get(Calendar.YEAR);
			workSheet.getFooter().setLeft("Copyright Example Company " + currentYear);

			workSheet.setDisplayGridlines(false);
			workSheet.setAutobreaks(true);
			workSheet.setFitToPage(true);
			// Prints each page one page wide and lets the sheet run to as many as 200 pages tall,
			// in landscape on A4.
			workSheet.getPrintSetup().setFitWidth((short)1);
			workSheet.getPrintSetup().setFitHeight((short)200);
			workSheet.getPrintSetup().setLandscape(true);
			workSheet.getPrintSetup().setPaperSize(XSSFPrintSetup.A4_PAPERSIZE);
			// Repeats the title, the blank row and the heading row (rows 0 to 2), plus column 0,
			// on every printed page of sheet 0.
			workBook.setRepeatingRowsAndColumns(0, 0, 0, 0, 2);

			// The workbook is written even after a cancel and then holds only the rows exported so
			// far; keepRunning decides only whether the file is opened.
			FileOutputStream fileOut = new FileOutputStream(exportFile.getPath());
			workBook.write(fileOut);
			fileOut.close();
			if (keepRunning)
				exportCompleted();
		}
	}
}
