/*
 * Shows a dialog for a date range and a free-of-charge option, then exports sales orders,
 * porterage sales orders, credit notes and porterage credit notes in that range to one worksheet,
 * one row per item. On Start, WriteFileThread.run calls createFile, which builds styles, writes
 * the title and headings, then runs the four section writers in that order, sharing rowId so each
 * section's rows follow the last. Each writer counts its rows for the progress bar, then reads
 * items and looks up currency, dated exchange rate and dated cost price per row. Cancel clears
 * keepRunning; the workbook is still written but not opened.
 */
package com.welrira.hsl;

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
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.NumberFormat;
import java.util.Calendar;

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
 * Holds the dialog widgets and the progress counters that the worker thread reads and updates. The
 * constructor builds and shows the dialog, and all export work runs on a WriteFileThread started
 * from the Start button.
 */
public class ExportSalesDataExtractToExcel {

	/**
	 * One string serves three roles: the dialog title, the text of the merged title cell at the
	 * top of the sheet, and the argument Params.getReportFile receives to choose the export file.
	 */
	private String reportTitle = "Sales Data Extract Report";
	/**
	 * Denominator for setProgress. Each of the four section writers overwrites it with its own
	 * count(*) result, so the bar measures progress within the current section, not across the
	 * whole export.
	 */
	private int numberOfRecords = 0;
	/**
	 * Rows written so far in the current section. Each section resets it to 0 before its detail
	 * loop, so it and numberOfRecords always describe the same section.
	 */
	private int recordCount = 0;
	private EscapeDialog dialog;
	private JProgressBar progressBar;
	private JLabel statusLabel, progressLabel;
	/**
	 * Starts ticked. Only writeSalesOrderData reads it; when it is unticked that section adds a
	 * FreeOfCharge filter, while the porterage and credit note sections ignore it.
	 */
	private JCheckBox includeFreeOfChargeOrders = new JCheckBox(" Include free of charge orders", true);
	/**
	 * Both pickers are built as anonymous subclasses in createDialog; the worker reads their
	 * selected dates through getSelectedDate when each section builds its query.
	 */
	private JDatePicker dateFromParam, dateToParam;
	/**
	 * Created with the object rather than in createDialog so the Start and Cancel listeners and
	 * WriteFileThread.run can all enable and disable them directly.
	 */
	private JButton start = new JButton("Start");
	private JButton cancel = new JButton("Cancel");
	/**
	 * Assigned by createFile before the workbook is built, then written to and opened from
	 * exportComplete; it stays null until the first export starts.
	 */
	private File exportFile = null;

	/**
	 * Null until the first press of Start; each Start replaces it with a new thread, and the
	 * window listener and Cancel button call cancel on whichever thread is current.
	 */
	private WriteFileThread writeFileThread = null;

	// ===============================================================================================
	// EXPORT SALES DATA EXTRACT TO EXCEL CONSTRUCTOR
	// ===============================================================================================
	public ExportSalesDataExtractToExcel() {
		// All widget setup, layout, sizing and the call that shows the dialog happen inside
		// createDialog.
		createDialog();
	}

	// ===============================================================================================
	// CREATE THE PARAMS DIALOG
	// ===============================================================================================
	private void createDialog() {

		dialog = new EscapeDialog(Params.frame, reportTitle, true);

		// Both closing and closed cancel the worker, so closing the dialog stops further rows.
		// After a successful run, run() disposes the dialog, which also fires windowClosed; by
		// then createFile has returned, so clearing the flag changes nothing.
		dialog.addWindowListener(new java.awt.event.WindowAdapter() {
			@Override
			public void windowOpened(WindowEvent e) {
			}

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

		// Overrides commitEdit so that, when the edited text leaves MONTH or YEAR unset in
		// dateModel, those fields are filled from Params.getCurrentDate before the picker commits.
		// Exceptions from either set are swallowed, leaving that field unset for super.commitEdit
		// to deal with.
		dateFromParam = new JDatePicker() {
			@Override
			public void commitEdit() {
				if (!dateModel.isSet(Calendar.MONTH)) {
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

		dateFromParam.setPreferredSize(new Dimension(110, 20));
		dateFromParam.setEditable(true);
		// Starts with no date selected rather than today's date, so the range is empty until the
		// user picks or types both ends.
		dateFromParam.setSelectedDate(null);

		// Same completion rule as dateFromParam, applied to the upper end of the range.
		dateToParam = new JDatePicker() {
			@Override
			public void commitEdit() {
				if (!dateModel.isSet(Calendar.MONTH)) {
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

		dateToParam.setPreferredSize(new Dimension(110, 20));
		dateToParam.setEditable(true);
		dateToParam.setSelectedDate(null);

		// The 0 to 100 range matches the whole percentage setProgress computes, and string
		// painting lets setString put text such as "19%" inside the bar.
		progressBar = new JProgressBar(JProgressBar.HORIZONTAL, 0, 100);
		progressBar.setPreferredSize(new Dimension(400, 25));
		progressBar.setStringPainted(true);

		// A single space rather than empty text gives the label a text height when the dialog is
		// packed, before any status message has been set.
		statusLabel = new JLabel(" ");
		statusLabel.setFont(statusLabel.getFont().deriveFont(Font.PLAIN));
		statusLabel.setForeground(Color.black);

		progressLabel = new JLabel(" ");
		progressLabel.setFont(progressLabel.getFont().deriveFont(Font.PLAIN));
		progressLabel.setForeground(Color.black);

		// start button actionlistener
		start.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent ae) {
				// start new writeFileThread after checking mandatories,
				// disable start button and enable the cancel button
				try {

					// Runs before any button changes; an exception thrown from it skips the rest
					// of the try block, so no thread is created and the catch shows its message.
					checkMand();

					// Start is disabled before the thread begins so a second click cannot launch a
					// parallel export writing to the same shared counters and labels.
					start.setEnabled(false);
					cancel.setEnabled(true);

					// A new Thread object is needed for every run because a Java thread can be
					// started only once; replacing the field also points cancel at the current
					// run.
					writeFileThread = new WriteFileThread();
					writeFileThread.start();

				} catch (Exception ex) {
					// Puts the buttons back to their idle state, Start on and Cancel off, and
					// reports the failure in an error box owned by Params.frame.
					start.setEnabled(true);
					cancel.setEnabled(false);
					JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
				}
			}
		});

		// cancel button actionlistener
		cancel.setEnabled(false);
		// Cancel starts disabled and is enabled only when a thread is started, so it acts on an
		// existing run. It only clears the worker's flag: the worker stops after its current row,
		// still writes the workbook, and skips opening it.
		cancel.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent ae) {
				// cancel the writeFileThread.
				writeFileThread.cancel();
			}
		});

		// Each visual row of the dialog is a left-aligned FlowLayout panel wrapped in a horizontal
		// Box; detailBox then stacks these boxes vertically with struts of 5 or 10 pixels between
		// them.
		JPanel includeFreeOfChargeOrdersPanel = new JPanel();
		includeFreeOfChargeOrdersPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 5));
		includeFreeOfChargeOrdersPanel.add(includeFreeOfChargeOrders);

		JPanel paramPanel = new JPanel();
		paramPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
		paramPanel.add(new JLabel("Date from: "));
		paramPanel.add(dateFromParam);
		paramPanel.add(new JLabel("  To: "));
		paramPanel.add(dateToParam);

		JPanel progressPanel = new JPanel();
		progressPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 5));
		progressPanel.add(progressBar);

		JPanel statusPanel = new JPanel();
		statusPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 5));
		statusPanel.add(statusLabel);

		JPanel labelPanel = new JPanel();
		labelPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		labelPanel.add(progressLabel);

		// Stacking order from top to bottom: checkbox, date range, progress bar, status text, then
		// the record-count label.
		Box detailBox = Box.createVerticalBox();
		Box includeFreeOfChargeOrdersBox = Box.createHorizontalBox();
		Box paramBox = Box.createHorizontalBox();
		Box progressBox = Box.createHorizontalBox();
		Box statusBox = Box.createHorizontalBox();
		Box labelBox = Box.createHorizontalBox();

		includeFreeOfChargeOrdersBox.add(includeFreeOfChargeOrdersPanel);
		paramBox.add(paramPanel);
		progressBox.add(progressPanel);
		statusBox.add(statusPanel);
		labelBox.add(labelPanel);

		detailBox.add(Box.createVerticalStrut(10));
		detailBox.add(includeFreeOfChargeOrdersBox);
		detailBox.add(Box.createVerticalStrut(5));
		detailBox.add(paramBox);
		detailBox.add(Box.createVerticalStrut(10));
		detailBox.add(progressBox);
		detailBox.add(Box.createVerticalStrut(5));
		detailBox.add(statusBox);
		detailBox.add(Box.createVerticalStrut(10));
		detailBox.add(labelBox);
		detailBox.setBorder(new EmptyBorder(5, 5, 0, 5));

		JPanel controlPanel = new JPanel();
		// GridLayout with two rows and any number of columns stacks Start above Cancel with a 10
		// pixel gap; the empty border pads 55 above and 60 below so the buttons sit beside the
		// middle of the detail rows.
		controlPanel.setLayout(new GridLayout(2, 0, 0, 10));
		controlPanel.add(start);
		controlPanel.add(cancel);
		controlPanel.setBorder(new EmptyBorder(55, 0, 60, 5));

		// The detail rows fill the centre of the content pane and the button column sits on its
		// east side.
		dialog.getContentPane().add(detailBox, BorderLayout.CENTER);
		dialog.getContentPane().add(controlPanel, BorderLayout.EAST);

		// Packing sizes the dialog from its children's preferred sizes, such as the 400 by 25
		// progress bar, before the size is read for centring.
		dialog.pack();

		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension dialogSize = dialog.getSize();

		// The clamped size is used only to compute the centred position; with a 1920 by 1080
		// screen and a 520 by 240 dialog the location becomes (700, 420). A dialog taller than the
		// screen is positioned as if half the screen height.
		if (dialogSize.height > screenSize.height) {
			dialogSize.height = screenSize.height / 2;
		}
		if (dialogSize.width > screenSize.width) {
			dialogSize.width = screenSize.width;
		}

		dialog.setLocation((screenSize.width - dialogSize.width) / 2, (screenSize.height - dialogSize.height) / 2);
		// Shows the dialog once layout and position are final.
		dialog.setVisible(true);
	}

	private void checkMand() throws Exception {
	}

	// ===============================================================================================
	// SET THE PROGRESS BAR BASED ON THE CURRENT RECORD COUNT
	// ===============================================================================================
	private void setProgress() {
		// Percentage of the current section written, rounded to a whole number: 37 of 200 gives
		// 0.185 × 100 = 18.5, rounded to 19. With a zero count, 0.0 / 0 is NaN and Math.round(NaN)
		// returns 0, so an empty section shows 0%.
		Double progressPct = new Double(Math.round((double) this.recordCount / this.numberOfRecords * 100));
		int progress = progressPct.intValue();
		progressBar.setValue(progress);
		progressBar.setString(progress + "%");
		// The default-locale NumberFormat adds grouping, so in an English locale 1234 of 5000
		// reads "1,234 records exported [out of 5,000]".
		NumberFormat numberFormat = NumberFormat.getInstance();
		progressLabel.setText("    " + numberFormat.format(this.recordCount) + " records exported [out of "
				+ numberFormat.format(this.numberOfRecords) + "]");
	}

	// ===============================================================================================
	// OPEN THE GENERATED FILE
	// ===============================================================================================
	private void exportComplete() {
		// Desktop.open hands the finished file to the desktop's associated application; any
		// failure, such as no associated application, is reported in an error box instead of
		// propagating. createFile calls this only when the run was not cancelled.
		try {
			Desktop.open(exportFile);

		} catch (Exception ex) {
			JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}
	}

	// ===============================================================================================
	// DISPLAY AN EXCEPTION MESSAGE
	// ===============================================================================================
	public void threadException(final String exceptionMessage, final String exceptionTitle) {
		// Called from the worker thread; invokeLater queues the message box onto the event
		// dispatch thread rather than showing it from the worker. The final parameters let the
		// anonymous Runnable capture the message and title.
		EventQueue.invokeLater(new Runnable() {
			@Override
			public void run() {
				JOptionPane.showMessageDialog(Params.frame, exceptionMessage, exceptionTitle, JOptionPane.ERROR_MESSAGE);
			}
		});
	}

	// ===============================================================================================
	// RUN THE WRITE FILE THREAD
	// ===============================================================================================
	class WriteFileThread extends Thread {

		/**
		 * Set true when the thread object is created and cleared only by cancel. Each section loop
		 * checks it after writing a row, and createFile checks it to decide whether to open the
		 * file.
		 */
		private boolean keepRunning = true;

		// worksheet objects
		private XSSFWorkbook workBook = null;
		/**
		 * The workbook, sheet, fonts and styles are all created in createFile before any section
		 * writes rows; setCellStyles needs the three fonts to exist first because each style takes
		 * one.
		 */
		private XSSFSheet workSheet = null;
		/**
		 * The row currently being filled; the header code and every section writer reassign it, so
		 * it is only meaningful inside the code that just created it.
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
		private XSSFCellStyle exchangeRateStyle = null;

		/**
		 * Next zero-based sheet row, shared by the title, headings and all four sections, so each
		 * section appends directly below the previous one. Formulas add 1 because sheet references
		 * such as J4 are one-based.
		 */
		private int rowId = 0;

		// ===============================================================================================
		// RUN
		// ===============================================================================================
		@Override
		public void run() {
			try {
				// A cancelled run also returns normally from createFile, so the dialog is disposed
				// whether the export finished or was cancelled.
				createFile();
				dialog.dispose();

			} catch (Exception e) {

				// On any failure the buttons return to the idle state so the user can retry, and
				// the message is shown through threadException on the event thread.
				start.setEnabled(true);
				cancel.setEnabled(false);

				threadException(e.getMessage(), "Error");
			}
		}

		// ===============================================================================================
		// CANCEL
		// ===============================================================================================
		public void cancel() {
			// Only lowers the flag; the running loop sees it after its current row, so stopping is
			// never immediate.
			keepRunning = false;
		}

		// ===============================================================================================
		// SET A STRING CELL VALUE
		// ===============================================================================================
		private XSSFCell setCell(XSSFRow row, short column, XSSFCellStyle style, String value) {
			// Wraps the text in an XSSFRichTextString to store a string cell, then applies the
			// style. Used for the type labels, headings, title and the empty strings that carry
			// borders across the merged title.
			XSSFCell cell = row.createCell(column);
			cell.setCellValue(new XSSFRichTextString(value));
			cell.setCellStyle(style);
			return cell;
		}

		// ===============================================================================================
		// SET A FLOAT CELL VALUE
		// ===============================================================================================
		private XSSFCell setCell(XSSFRow row, short column, XSSFCellStyle style, float value) {
			// Integer and long arguments elsewhere, such as IDs, case counts and the literal 0,
			// reach this overload by widening to float, so they are stored as numeric cells that
			// the number and amount formats can display.
			XSSFCell cell = row.createCell(column);
			cell.setCellValue(value);
			cell.setCellStyle(style);
			return cell;
		}

		// ===============================================================================================
		// SET A BOOLEAN CELL VALUE
		// ===============================================================================================
		private XSSFCell setCell(XSSFRow row, short column, XSSFCellStyle style, boolean value) {
			XSSFCell cell = row.createCell(column);
			cell.setCellValue(value);
			cell.setCellStyle(style);
			return cell;
		}

		// ===============================================================================================
		// SET A CELL FORMULA
		// ===============================================================================================
		private XSSFCell setCellFormula(XSSFRow row, short column, XSSFCellStyle style, String formula) {
			// POI takes the formula without a leading equals sign, for example "SUM(J4:O4)" or
			// "R4-S4"; the style's data format controls how the result displays.
			XSSFCell cell = row.createCell(column);
			cell.setCellFormula(formula);
			cell.setCellStyle(style);
			return cell;
		}

		// ===============================================================================================
		// SET THE CELL STYLES
		// ===============================================================================================
		private void setCellStyles(String amountFormat) {

			// data formats
			XSSFDataFormat amntFormat = workBook.createDataFormat();
			// Both handles come from the same workbook; getFormat returns the index of a format
			// string, registering it first if the workbook does not already have it.
			XSSFDataFormat pctFormat = workBook.createDataFormat();

			// title cell style
			this.titleStyle = workBook.createCellStyle();
			// Used only for the merged title cells; bold font with wrapping and thin borders on
			// all four sides, as every style in this method has.
			this.titleStyle.setFont(titleFont);
			this.titleStyle.setWrapText(true);

			// borders
			this.titleStyle.setBorderTop(XSSFCellStyle.BORDER_THIN);
			this.titleStyle.setBorderBottom(XSSFCellStyle.BORDER_THIN);
			this.titleStyle.setBorderLeft(XSSFCellStyle.BORDER_THIN);
			this.titleStyle.setBorderRight(XSSFCellStyle.BORDER_THIN);

			// title center cell style
			this.titleCenterStyle = workBook.createCellStyle();
			// Used for the heading row; wrapping lets long headings such as "Purchase Price Per
			// Case Local Currency" fold within column 7's ten-character width, and centring aligns
			// them over the data.
			this.titleCenterStyle.setFont(titleFont);
			this.titleCenterStyle.setWrapText(true);

			// borders
			this.titleCenterStyle.setBorderTop(XSSFCellStyle.BORDER_THIN);
			this.titleCenterStyle.setBorderBottom(XSSFCellStyle.BORDER_THIN);
			this.titleCenterStyle.setBorderLeft(XSSFCellStyle.BORDER_THIN);
			this.titleCenterStyle.setBorderRight(XSSFCellStyle.BORDER_THIN);

			this.titleCenterStyle.setAlignment(CellStyle.ALIGN_CENTER);

			// normal cell style
			this.normalStyle = workBook.createCellStyle();
			// Top vertical alignment here and in the styles below keeps values at the top of rows
			// whose heights grow, for example when a heading wraps.
			this.normalStyle.setFont(normalFont);

			// borders
			this.normalStyle.setBorderTop(XSSFCellStyle.BORDER_THIN);
			this.normalStyle.setBorderBottom(XSSFCellStyle.BORDER_THIN);
			this.normalStyle.setBorderLeft(XSSFCellStyle.BORDER_THIN);
			this.normalStyle.setBorderRight(XSSFCellStyle.BORDER_THIN);

			this.normalStyle.setVerticalAlignment(CellStyle.VERTICAL_TOP);

			// normal center cell style
			this.normalCenterStyle = workBook.createCellStyle();
			// The sheet's data rows use this style for the type label and the four ID columns, 0
			// to 4.
			this.normalCenterStyle.setFont(normalFont);

			// borders
			this.normalCenterStyle.setBorderTop(XSSFCellStyle.BORDER_THIN);
			this.normalCenterStyle.setBorderBottom(XSSFCellStyle.BORDER_THIN);
			this.normalCenterStyle.setBorderLeft(XSSFCellStyle.BORDER_THIN);
			this.normalCenterStyle.setBorderRight(XSSFCellStyle.BORDER_THIN);

			// alignment
			this.normalCenterStyle.setAlignment(CellStyle.ALIGN_CENTER);
			this.normalCenterStyle.setVerticalAlignment(CellStyle.VERTICAL_TOP);

			// normal right cell style
			this.normalRightStyle = workBook.createCellStyle();
			this.normalRightStyle.setFont(normalFont);

			// borders
			this.normalRightStyle.setBorderTop(XSSFCellStyle.BORDER_THIN);
			this.normalRightStyle.setBorderBottom(XSSFCellStyle.BORDER_THIN);
			this.normalRightStyle.setBorderLeft(XSSFCellStyle.BORDER_THIN);
			this.normalRightStyle.setBorderRight(XSSFCellStyle.BORDER_THIN);

			// alignment
			this.normalRightStyle.setAlignment(CellStyle.ALIGN_RIGHT);
			this.normalRightStyle.setVerticalAlignment(CellStyle.VERTICAL_TOP);

			// bold right cell style
			this.boldRightStyle = workBook.createCellStyle();
			// Bold, right-aligned style with borders; the data rows written in this class do not
			// apply it.
			this.boldRightStyle.setFont(boldFont);

			// borders
			this.boldRightStyle.setBorderTop(XSSFCellStyle.BORDER_THIN);
			this.boldRightStyle.setBorderBottom(XSSFCellStyle.BORDER_THIN);
			this.boldRightStyle.setBorderLeft(XSSFCellStyle.BORDER_THIN);
			this.boldRightStyle.setBorderRight(XSSFCellStyle.BORDER_THIN);

			// alignment
			this.boldRightStyle.setAlignment(CellStyle.ALIGN_RIGHT);
			this.boldRightStyle.setVerticalAlignment(CellStyle.VERTICAL_TOP);

			// wrapped text style
			this.wrapStyle = workBook.createCellStyle();
			this.wrapStyle.setFont(normalFont);
			this.wrapStyle.setWrapText(true);

			// borders
			this.wrapStyle.setBorderTop(XSSFCellStyle.BORDER_THIN);
			this.wrapStyle.setBorderBottom(XSSFCellStyle.BORDER_THIN);
			this.wrapStyle.setBorderLeft(XSSFCellStyle.BORDER_THIN);
			this.wrapStyle.setBorderRight(XSSFCellStyle.BORDER_THIN);

			// alignment
			this.wrapStyle.setVerticalAlignment(CellStyle.VERTICAL_TOP);

			// amount style
			this.amountStyle = workBook.createCellStyle();
			this.amountStyle.setFont(normalFont);
			// Takes the format passed in; createFile passes "#,##0.00", so 1234.5 displays as
			// 1,234.50. Applied to the price, cost, charge and formula columns 7 and 9 to 19.
			this.amountStyle.setDataFormat(amntFormat.getFormat(amountFormat));

			// borders
			this.amountStyle.setBorderTop(XSSFCellStyle.BORDER_THIN);
			this.amountStyle.setBorderBottom(XSSFCellStyle.BORDER_THIN);
			this.amountStyle.setBorderLeft(XSSFCellStyle.BORDER_THIN);
			this.amountStyle.setBorderRight(XSSFCellStyle.BORDER_THIN);

			// alignment
			this.amountStyle.setVerticalAlignment(CellStyle.VERTICAL_TOP);

			// bold amount style
			this.boldAmountStyle = workBook.createCellStyle();
			this.boldAmountStyle.setFont(boldFont);
			this.boldAmountStyle.setDataFormat(amntFormat.getFormat(amountFormat));

			// borders
			this.boldAmountStyle.setBorderTop(XSSFCellStyle.BORDER_THIN);
			this.boldAmountStyle.setBorderBottom(XSSFCellStyle.BORDER_THIN);
			this.boldAmountStyle.setBorderLeft(XSSFCellStyle.BORDER_THIN);
			this.boldAmountStyle.setBorderRight(XSSFCellStyle.BORDER_THIN);

			// alignment
			this.boldAmountStyle.setVerticalAlignment(CellStyle.VERTICAL_TOP);

			// number style
			this.numberStyle = workBook.createCellStyle();
			this.numberStyle.setFont(normalFont);
			// Whole numbers with grouping for the case and bottle quantity columns; negated credit
			// quantities display as, for example, -2.
			this.numberStyle.setDataFormat(amntFormat.getFormat("#,##0"));

			// borders
			this.numberStyle.setBorderTop(XSSFCellStyle.BORDER_THIN);
			this.numberStyle.setBorderBottom(XSSFCellStyle.BORDER_THIN);
			this.numberStyle.setBorderLeft(XSSFCellStyle.BORDER_THIN);
			this.numberStyle.setBorderRight(XSSFCellStyle.BORDER_THIN);

			// alignment
			this.numberStyle.setVerticalAlignment(CellStyle.VERTICAL_TOP);

			// percent style
			this.percentStyle = workBook.createCellStyle();
			this.percentStyle.setFont(normalFont);
			// "0%" multiplies by 100 for display, so a stored 0.25 shows as 25%.
			this.percentStyle.setDataFormat(pctFormat.getFormat("0%"));

			// borders
			this.percentStyle.setBorderTop(XSSFCellStyle.BORDER_THIN);
			this.percentStyle.setBorderBottom(XSSFCellStyle.BORDER_THIN);
			this.percentStyle.setBorderLeft(XSSFCellStyle.BORDER_THIN);
			this.percentStyle.setBorderRight(XSSFCellStyle.BORDER_THIN);

			// alignment
			this.percentStyle.setVerticalAlignment(CellStyle.VERTICAL_TOP);

			// exchange rate style
			this.exchangeRateStyle = workBook.createCellStyle();
			this.exchangeRateStyle.setFont(normalFont);
			// Four decimals for the FX column, which holds a reciprocal rate; 1 / 0.85 displays as
			// 1.1765.
			this.exchangeRateStyle.setDataFormat(amntFormat.getFormat("#,##0.0000"));

			// borders
			this.exchangeRateStyle.setBorderTop(XSSFCellStyle.BORDER_THIN);
			this.exchangeRateStyle.setBorderBottom(XSSFCellStyle.BORDER_THIN);
			this.exchangeRateStyle.setBorderLeft(XSSFCellStyle.BORDER_THIN);
			this.exchangeRateStyle.setBorderRight(XSSFCellStyle.BORDER_THIN);

			// alignment
			this.exchangeRateStyle.setVerticalAlignment(CellStyle.VERTICAL_TOP);

		}

		// ===============================================================================================
		// WRITE SALES ORDER DATA
		// ===============================================================================================
		@SuppressWarnings("deprecation")
		private void writeSalesOrderData() throws Exception {

			// Each section writer replaces this text so the user can see which of the four
			// sections is running.
			statusLabel.setText("Processing sales orders...");

			// Each picker date is loaded into a LightDateField set up from Params' date formats,
			// and its getDBQueryDate text is spliced straight into the SQL, so the range ends
			// appear literally in both the count and detail queries.
			LightDateField dateFrom = new LightDateField();
			dateFrom.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
			dateFrom.setDate(dateFromParam.getSelectedDate());

			LightDateField dateTo = new LightDateField();
			dateTo.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
			dateTo.setDate(dateToParam.getSelectedDate());

			// Reused for every row; in this section it holds DeliveryReportDate from column 3, and
			// that date, not an order placement date, selects the exchange rate and cost price.
			LightDateField orderPlacedDate = new LightDateField();
			orderPlacedDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);

			// Shared FROM and WHERE for the count and detail queries, so the progress total
			// matches the rows read. The joins run from the item out to order, customer, product,
			// brand, stock item, purchase order item (matched on both purchase order ID and item
			// ID), purchase order, supplier and shipping company; breakers, anomalies and stock
			// transfers are excluded.
			String baseQuery = " from   ((((((((tblSalesOrderItem left join tblSalesOrder on "
					+ "    tblSalesOrder.ID = tblSalesOrderItem.SalesOrderID) left join tblCustomer on "
					+ "    tblCustomer.ID = tblSalesOrder.CustomerID) left join tblProduct on "
					+ "    tblProduct.ID = tblSalesOrderItem.ProductID) left join tblBrand on "
					+ "    tblBrand.ID = tblProduct.BrandID) left join tblStockItem on "
					+ "    tblStockItem.ID = tblSalesOrderItem.StockItemID) left join tblPurchaseOrderItem on "
					+ "    tblPurchaseOrderItem.PurchaseOrderID = tblStockItem.PurchaseOrderID and"
					+ "    tblPurchaseOrderItem.ItemID = tblStockItem.PurchaseOrderItemID) left join tblPurchaseOrder on "
					+ "    tblPurchaseOrder.ID = tblPurchaseOrderItem.PurchaseOrderID) left join tblSupplier on "
					+ "    tblSupplier.ID = tblPurchaseOrder.SupplierID) left join tblShippingCompany on "
					+ "    tblShippingCompany.ID = tblPurchaseOrder.ShippingCompanyID where  tblSalesOrder.DeliveryReportDate between "
					+ dateFrom.getDBQueryDate() + "                                         and " + dateTo.getDBQueryDate()
					+ " and    tblCustomer.IncludeInReports = 'T' and"
					+ "    (tblSalesOrder.Breaker is null or tblSalesOrder.Breaker = 'F') and"
					+ "    (tblSalesOrder.Anomaly is null or tblSalesOrder.Anomaly = 'F') and"
					+ "    (tblSalesOrder.StockTransfer is null or tblSalesOrder.StockTransfer = 'F')";

			// With the box unticked, free-of-charge orders are left out; a null FreeOfCharge
			// counts as not free, matching how the other flags are treated.
			if (!includeFreeOfChargeOrders.isSelected()) {
				// only include paid orders
				baseQuery = baseQuery + " and    (tblSalesOrder.FreeOfCharge is null or tblSalesOrder.FreeOfCharge = 'F')";
			}

			// Counting over the same baseQuery gives the denominator setProgress needs before the
			// detail loop begins.
			String query2 = " select count(*)" + baseQuery;

			try {
				ResultSet resultSet2 = Params.db_statement2.executeQuery(query2);

				// count(*) returns one row, so the loop runs once and leaves that value in
				// numberOfRecords.
				while (resultSet2.next()) {
					numberOfRecords = resultSet2.getInt(1);
				}

				resultSet2.close();

			} catch (SQLException ex) {
				// Every SQLException is rewrapped as a plain Exception whose message carries the
				// SQL state and vendor error code, which run() then shows to the user unchanged.
				throw new Exception(
						ex.getMessage() + " [" + ex.getSQLState() + "] " + "Database error code:" + ex.getErrorCode());
			}

			// Resetting before setProgress makes the bar show 0% against the new total before the
			// first row is written.
			recordCount = 0;
			setProgress();

			// The getters below read columns by position 1 to 28, so adding or reordering a
			// selected column means renumbering every getter after it. Rows come back ordered by
			// order ID then item ID, so an order's items are written together.
			query2 = " select tblSalesOrder.ID, " + "       tblSalesOrderItem.ItemID, "
					+ "       tblSalesOrder.DeliveryReportDate, " + "       tblSalesOrder.CustomerID, "
					+ "       tblSalesOrder.WarehouseID, " + "       tblSalesOrderItem.ProductID, "
					+ "       tblProduct.BottlesPerCase, " + "       tblProduct.CasesPerPalletOutbound, "
					+ "       tblProduct.VolumeOfLiquid, " + "       tblSupplier.ID, " + "       tblSupplier.CurrencyID, "
					+ "       tblShippingCompany.CurrencyID, " + "       tblPurchaseOrder.ID, "
					+ "       tblPurchaseOrder.SupplierCurrencyExchangeRate, "
					+ "       tblPurchaseOrder.ShippingCoCurrencyExchangeRate, " + "       tblPurchaseOrder.TransportCost, "
					+ "       tblStockItem.ID, " + "       tblStockItem.RHAndDCost, "
					+ "       tblPurchaseOrderItem.TotalBottlesReceived, " + "       tblPurchaseOrderItem.UnitCost, "
					+ "       tblSalesOrderItem.CasesOrdered, " + "       tblSalesOrderItem.BottlesOrdered, "
					+ "       tblSalesOrderItem.NetTotalBottlesOrdered, "
					+ "       tblSalesOrder.DistributionCharge, " + "       tblSalesOrderItem.UnitPrice, "
					+ "       tblSalesOrderItem.UnitProductDuty, " + "       tblSalesOrderItem.TotalPrice, "
					+ "       tblSalesOrderItem.TotalDuty" + baseQuery + " order by "
					+ "tblSalesOrder.ID, " + "         tblSalesOrderItem.ItemID";

			try {
				// The detail rows are iterated on db_statement2 while per-row lookups use
				// db_statement3, because JDBC closes a statement's open result set when that
				// statement runs another query.
				ResultSet resultSet2 = Params.db_statement2.executeQuery(query2);

				while (resultSet2.next()) {
					long salesOrderID = resultSet2.getLong(1);
					long salesOrderItemID = resultSet2.getInt(2);

					orderPlacedDate.setDate(resultSet2.getDate(3));

					long customerID = resultSet2.getLong(4);
					long warehouseID = resultSet2.getLong(5);
					long productID = resultSet2.getLong(6);
					int productBottlesPerCase = resultSet2.getInt(7);
					int productCasesPerPalletOutbound = resultSet2.getInt(8);
					float productVolumeOfLiquid = resultSet2.getFloat(9);
					long supplierID = resultSet2.getLong(10);
					int supplierCurrencyID = resultSet2.getInt(11);
					int shippingCompanyCurrencyID = resultSet2.getInt(12);
					long purchaseOrderID = resultSet2.getLong(13);
					// Starts as the purchase order's stored rate; it is replaced by 1 for GBP or
					// blank currencies, or by the dated rate when one exists, and otherwise the
					// purchase order's rate is kept.
					float supplierExchangeRate = resultSet2.getFloat(14);
					float shippingCompanyExchangeRate = resultSet2.getFloat(15);
					float totalPurchaseOrderTransportCost = resultSet2.getFloat(16);
					long stockItemID = resultSet2.getLong(17);
					float stockItemUnitRHDCost = resultSet2.getFloat(18);
					int totalBottlesReceived = resultSet2.getInt(19);
					float unitPurchasePriceGBP = resultSet2.getFloat(20);
					int wholeCasesOrdered = resultSet2.getInt(21);
					int bottlesOrdered = resultSet2.getInt(22);
					int netTotalBottlesOrdered = resultSet2.getInt(23);
					float salesOrderDistributionCharge = resultSet2.getFloat(24);
					float salesOrderUnitPrice = resultSet2.getFloat(25);
					float salesOrderUnitProductDuty = resultSet2.getFloat(26);
					float salesOrderTotalPrice = resultSet2.getFloat(27);
					float salesOrderTotalDuty = resultSet2.getFloat(28);

					float productCaseVolume = productVolumeOfLiquid * productBottlesPerCase;

					// if supplier currency is gbp then no exchange rates required
					String supplierCurrencyCode = "";
					// With no currency row the code stays "", and like null or "GBP" in any case
					// it sets the rate to 1, so unknown currencies are treated as sterling.
					String query3 = " select Code from   tblCurrency where  ID = " + supplierCurrencyID;
					ResultSet resultSet3 = Params.db_statement3.executeQuery(query3);
					if (resultSet3.next())
						supplierCurrencyCode = resultSet3.getString(1);
					resultSet3.close();

					// get exchange rate for supplier currency
					if (supplierCurrencyCode == null || supplierCurrencyCode.equals("") || supplierCurrencyCode.equalsIgnoreCase("GBP"))
						supplierExchangeRate = 1;
					else {
						// Filters to rates effective on or before the delivery date and sorts
						// newest first; only the first row is read, so with one rate before and
						// one after that date, the earlier one applies.
						query3 = " select ExchangeRate from   tblExchangeRate where  CurrencyID = " + supplierCurrencyID
								+ " and    EffectiveDate <= " + orderPlacedDate.getDBQueryDate() + " order by EffectiveDate desc";
						resultSet3 = Params.db_statement3.executeQuery(query3);
						if (resultSet3.next())
							supplierExchangeRate = resultSet3.getFloat(1);
						resultSet3.close();
					}

					// calculate total cases ordered on order for proportional charges
					float totalSalesOrderCases = 0.0f;
					// Totals the cases over every item on the same sales order, not only items in
					// the export, so an order-level charge can be shared out per case.
					query3 = " select tblProduct.BottlesPerCase, "
							+ "       tblSalesOrderItem.CasesOrdered, "
							+ "       tblSalesOrderItem.BottlesOrdered, "
							+ "       tblSalesOrderItem.NetTotalBottlesOrdered "
							+ "from   tblSalesOrderItem left join tblProduct on "
							+ "    tblProduct.ID = tblSalesOrderItem.ProductID where "
							+ " tblSalesOrderItem.SalesOrderID = " + salesOrderID;
					resultSet3 = Params.db_statement3.executeQuery(query3);
					while (resultSet3.next()) {
						int itemBottlesPerCase = resultSet3.getInt(1);
						int itemCasesOrdered = resultSet3.getInt(2);
						int itemBottlesOrdered = resultSet3.getInt(3);
						int itemNetTotalBottlesOrdered = resultSet3.getInt(4);

						// Loose bottles become fractional cases: items of 10 cases plus 6 bottles
						// at 12 per case and 4 cases at 6 per case give 10.5 + 4 = 14.5 cases.
						totalSalesOrderCases = totalSalesOrderCases
								+ ((float) itemCasesOrdered + ((float) itemBottlesOrdered / (float) itemBottlesPerCase));
					}
					resultSet3.close();

					float productPurchasePrice = (float) 0.0;
					float productPurchasePriceGBP = (float) 0.0;
					float productShippingCost = (float) 0.0;
					float productRhdCost = (float) 0.0;
					float productRentCost = (float) 0.0;
					float productPalletCost = (float) 0.0;
					float productDutyStampingCost = (float) 0.0;

					// The most recent cost row effective on or before the delivery date supplies
					// all six cost figures; if the product has none, every cost stays 0.
					query3 = " select PurchasePricePerCase, "
							+ "       ShippingCost, "
							+ "       RHDCost, "
							+ "       RentCost, "
							+ "       PalletCost, "
							+ "       DutyStampingCost "
							+ "from   tblProductCostPrice where  ProductID = "
							+ productID + " and    EffectiveDate <= " + orderPlacedDate.getDBQueryDate()
							+ " order by EffectiveDate desc";
					resultSet3 = Params.db_statement3.executeQuery(query3);
					if (resultSet3.next()) {
						productPurchasePrice = resultSet3.getFloat(1);
						productShippingCost = resultSet3.getFloat(2);
						productRhdCost = resultSet3.getFloat(3);
						productRentCost = resultSet3.getFloat(4);
						productPalletCost = resultSet3.getFloat(5);
						productDutyStampingCost = resultSet3.getFloat(6);
					}
					resultSet3.close();

					// Converts the local purchase price with the supplier rate and passes the
					// product to Params.round with 2: a price of 100 at rate 0.85 gives 85.00.
					productPurchasePriceGBP = (float) Params.round((productPurchasePrice * supplierExchangeRate), 2);

					// calculate proportional charge per case

					// distribution charge
					float distributionCostPerCase = (float) Params.round((salesOrderDistributionCharge / totalSalesOrderCases), 2);

					// create excel line for each sales order item
					row = workSheet.createRow((rowId));
					setCell(row, (short) 0, normalCenterStyle, "Sales Order");
					setCell(row, (short) 1, normalCenterStyle, salesOrderID);
					setCell(row, (short) 2, normalCenterStyle, warehouseID);
					setCell(row, (short) 3, normalCenterStyle, customerID);
					setCell(row, (short) 4, normalCenterStyle, productID);
					setCell(row, (short) 5, numberStyle, wholeCasesOrdered);
					setCell(row, (short) 6, numberStyle, bottlesOrdered);
					setCell(row, (short) 7, amountStyle, productPurchasePrice);
					// The FX column shows the reciprocal of the stored rate, so 0.85 appears as
					// 1.1765; a zero rate is written as 0 because 1 / 0f would give Infinity.
					if (supplierExchangeRate == 0)
						setCell(row, (short) 8, exchangeRateStyle, 0);
					else
						setCell(row, (short) 8, exchangeRateStyle, (1 / supplierExchangeRate));
					setCell(row, (short) 9, amountStyle, productPurchasePriceGBP);
					setCell(row, (short) 10, amountStyle, productShippingCost);
					setCell(row, (short) 11, amountStyle, productRhdCost);
					setCell(row, (short) 12, amountStyle, productRentCost);
					setCell(row, (short) 13, amountStyle, productPalletCost);
					setCell(row, (short) 14, amountStyle, productDutyStampingCost);
					// Standard cost sums columns J to O, indices 9 to 14: GBP purchase price,
					// shipping, RHD, rent, pallet cost and duty stamping, leaving out the
					// local-currency price in H. With rowId 3 the formula is SUM(J4:O4).
					setCellFormula(row, (short) 15, amountStyle,
							"SUM(J" + (rowId + 1) + ":O" + (rowId + 1) + ")");
					setCell(row, (short) 16, amountStyle, distributionCostPerCase);
					setCell(row, (short) 17, amountStyle, salesOrderUnitPrice);
					setCell(row, (short) 18, amountStyle, salesOrderUnitProductDuty);
					// Net case price is case price in R minus case duty in S; for row index 3 the
					// formula is R4-S4, so 20.00 less 7.50 gives 12.50.
					setCellFormula(row, (short) 19, amountStyle, "R" + (rowId + 1) + "-S" + (rowId + 1));

					// rowId moves on before the cancel check, so the row just written stays in the
					// sheet and the next section starts below it even after a cancel.
					rowId++;

					// The flag is checked only after a row is written; when it is still set the
					// progress counters advance, otherwise the loop leaves without counting that
					// row.
					if (keepRunning) {

						// increment number of records exported
						recordCount++;
						setProgress();
						// A minimal pause between rows, giving other threads a chance to run
						// between items.
						sleep(0, 1);

					} else
						break;
				}

				resultSet2.close();

			} catch (SQLException ex) {
				throw new Exception(
						ex.getMessage() + " [" + ex.getSQLState() + "] " + "Database error code:" + ex.getErrorCode());
			}

		}

		// ===============================================================================================
		// WRITE PORTERAGE SALES ORDER DATA
		// ===============================================================================================
		@SuppressWarnings("deprecation")
		private void writePorterageSalesOrderData() throws Exception {

			// Status for the second section; the bar restarts because this section sets its own
			// count.
			statusLabel.setText("Processing porterage sales orders...");

			LightDateField dateFrom = new LightDateField();
			dateFrom.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
			dateFrom.setDate(dateFromParam.getSelectedDate());

			LightDateField dateTo = new LightDateField();
			dateTo.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
			dateTo.setDate(dateToParam.getSelectedDate());

			LightDateField orderPlacedDate = new LightDateField();
			orderPlacedDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);

			// Porterage rows are dated by OrderPlacedDate, take the customer's address for its
			// postcode and reach the supplier through the product; only the customer's
			// IncludeInReports flag filters them, and the free-of-charge checkbox is not read
			// here.
			String baseQuery = " from   (((((tblPorterageSalesOrderItem left join tblPorterageSalesOrder on "
					+ "    tblPorterageSalesOrder.ID = tblPorterageSalesOrderItem.PorterageSalesOrderID) left join tblCustomer on "
					+ "    tblCustomer.ID = tblPorterageSalesOrder.CustomerID) left join tblAddress on "
					+ "    tblAddress.ID = tblCustomer.AddressID) left join tblProduct on "
					+ "    tblProduct.ID = tblPorterageSalesOrderItem.ProductID) left join tblBrand on "
					+ "    tblBrand.ID = tblProduct.BrandID) left join tblSupplier on "
					+ "    tblSupplier.ID = tblProduct.SupplierID where  tblPorterageSalesOrder.OrderPlacedDate between "
					+ dateFrom.getDBQueryDate() + "                                               and "
					+ dateTo.getDBQueryDate() + " and    tblCustomer.IncludeInReports = 'T'";

			String query2 = " select count(*)" + baseQuery;

			try {
				ResultSet resultSet2 = Params.db_statement2.executeQuery(query2);

				while (resultSet2.next()) {
					numberOfRecords = resultSet2.getInt(1);
				}

				resultSet2.close();

			} catch (SQLException ex) {
				throw new Exception(
						ex.getMessage() + " [" + ex.getSQLState() + "] " + "Database error code:" + ex.getErrorCode());
			}

			recordCount = 0;
			setProgress();

			// Sixteen columns read by position below; the warehouse comes from
			// OriginatingWarehouseID and the postcode from the customer's address.
			query2 = " select tblPorterageSalesOrder.ID, " + "       tblPorterageSalesOrderItem.ItemID, "
					+ "       tblPorterageSalesOrder.OrderPlacedDate, " + "       tblPorterageSalesOrder.CustomerID, "
					+ "       tblAddress.Postcode, " + "       tblPorterageSalesOrder.OriginatingWarehouseID, "
					+ "       tblPorterageSalesOrderItem.ProductID, " + "       tblProduct.BottlesPerCase, "
					+ "       tblProduct.CasesPerPalletOutbound, " + "       tblProduct.VolumeOfLiquid, "
					+ "       tblSupplier.ID, " + "       tblSupplier.CurrencyID, "
					+ "       tblPorterageSalesOrderItem.CasesOrdered, " + "       tblPorterageSalesOrderItem.BottlesOrdered, "
					+ "       tblPorterageSalesOrderItem.UnitPrice, " + "       tblPorterageSalesOrderItem.UnitDuty"
					+ baseQuery + " order by " + "tblPorterageSalesOrder.ID, "
					+ "         tblPorterageSalesOrderItem.ItemID";

			try {
				ResultSet resultSet2 = Params.db_statement2.executeQuery(query2);

				while (resultSet2.next()) {
					long salesOrderID = resultSet2.getLong(1);
					long salesOrderItemID = resultSet2.getInt(2);

					// Here the date field holds the order placed date, which selects the exchange
					// rate and cost price for this row.
					orderPlacedDate.setDate(resultSet2.getDate(3));

					long customerID = resultSet2.getLong(4);
					// May be null or empty when the customer has no address or postcode;
					// getDistributionCost then finds no tariff and returns no charge.
					String customerPostcode = resultSet2.getString(5);
					long warehouseID = resultSet2.getLong(6);
					long productID = resultSet2.getLong(7);
					int productBottlesPerCase = resultSet2.getInt(8);
					int productCasesPerPalletOutbound = resultSet2.getInt(9);
					float productVolumeOfLiquid = resultSet2.getFloat(10);
					long supplierID = resultSet2.getLong(11);
					int supplierCurrencyID = resultSet2.getInt(12);
					int wholeCasesOrdered = resultSet2.getInt(13);
					int bottlesOrdered = resultSet2.getInt(14);
					float salesOrderUnitPrice = resultSet2.getFloat(15);
					float salesOrderUnitDuty = resultSet2.getFloat(16);

					float productCaseVolume = productVolumeOfLiquid * productBottlesPerCase;

					// Starts at 1.0, unlike the sales order section, so a non-GBP supplier with no
					// dated rate is converted at 1.
					float supplierExchangeRate = (float) 1.0;

					// if supplier currency is gbp then no exchange rates required
					String supplierCurrencyCode = "";
					String query3 = " select Code from   tblCurrency where  ID = " + supplierCurrencyID;
					ResultSet resultSet3 = Params.db_statement3.executeQuery(query3);
					if (resultSet3.next())
						supplierCurrencyCode = resultSet3.getString(1);
					resultSet3.close();

					// get exchange rate for supplier currency
					if (supplierCurrencyCode == null || supplierCurrencyCode.equals("") || supplierCurrencyCode.equalsIgnoreCase("GBP"))
						supplierExchangeRate = 1;
					else {
						query3 = " select ExchangeRate from   tblExchangeRate where  CurrencyID = " + supplierCurrencyID
								+ " and    EffectiveDate <= " + orderPlacedDate.getDBQueryDate() + " order by EffectiveDate desc";
						resultSet3 = Params.db_statement3.executeQuery(query3);
						if (resultSet3.next())
							supplierExchangeRate = resultSet3.getFloat(1);
						resultSet3.close();
					}

					// get the cost price
					float productPurchasePrice = (float) 0.0;
					float productPurchasePriceGBP = (float) 0.0;
					float productShippingCost = (float) 0.0;
					float productRhdCost = (float) 0.0;
					float productRentCost = (float) 0.0;
					float productPalletCost = (float) 0.0;
					float productDutyStampingCost = (float) 0.0;

					query3 = " select PurchasePricePerCase, "
							+ "       ShippingCost, "
							+ "       RHDCost, "
							+ "       RentCost, "
							+ "       PalletCost, "
							+ "       DutyStampingCost "
							+ "from   tblProductCostPrice where  ProductID = "
							+ productID + " and    EffectiveDate <= " + orderPlacedDate.getDBQueryDate()
							+ " order by EffectiveDate desc";
					resultSet3 = Params.db_statement3.executeQuery(query3);
					if (resultSet3.next()) {
						productPurchasePrice = resultSet3.getFloat(1);
						productShippingCost = resultSet3.getFloat(2);
						productRhdCost = resultSet3.getFloat(3);
						productRentCost = resultSet3.getFloat(4);
						productPalletCost = resultSet3.getFloat(5);
						productDutyStampingCost = resultSet3.getFloat(6);
					}
					resultSet3.close();

					productPurchasePriceGBP = (float) Params.round((productPurchasePrice * supplierExchangeRate), 2);

					// calculate proportional charge per case

					// distribution charge
					float totalBottlesOrdered = (float) ((wholeCasesOrdered * productBottlesPerCase) + bottlesOrdered);
					float numCasesSold = totalBottlesOrdered / (float) productBottlesPerCase;
					// Porterage rows price delivery from the distribution tariff for the warehouse
					// and customer postcode instead of sharing an order-level charge.
					float distributionCostPerCase = getDistributionCost(warehouseID, customerPostcode, productBottlesPerCase,
							productVolumeOfLiquid, numCasesSold);

					// create excel line for each sales order item
					row = workSheet.createRow((rowId));
					// Same column layout as sales orders; only the type label, the distribution
					// cost source and the duty column 18 differ.
					setCell(row, (short) 0, normalCenterStyle, "Porterage Order");
					setCell(row, (short) 1, normalCenterStyle, salesOrderID);
					setCell(row, (short) 2, normalCenterStyle, warehouseID);
					setCell(row, (short) 3, normalCenterStyle, customerID);
					setCell(row, (short) 4, normalCenterStyle, productID);
					setCell(row, (short) 5, numberStyle, wholeCasesOrdered);
					setCell(row, (short) 6, numberStyle, bottlesOrdered);
					setCell(row, (short) 7, amountStyle, productPurchasePrice);
					if (supplierExchangeRate == 0)
						setCell(row, (short) 8, exchangeRateStyle, 0);
					else
						setCell(row, (short) 8, exchangeRateStyle, (1 / supplierExchangeRate));
					setCell(row, (short) 9, amountStyle, productPurchasePriceGBP);
					setCell(row, (short) 10, amountStyle, productShippingCost);
					setCell(row, (short) 11, amountStyle, productRhdCost);
					setCell(row, (short) 12, amountStyle, productRentCost);
					setCell(row, (short) 13, amountStyle, productPalletCost);
					setCell(row, (short) 14, amountStyle, productDutyStampingCost);
					setCellFormula(row, (short) 15, amountStyle,
							"SUM(J" + (rowId + 1) + ":O" + (rowId + 1) + ")");
					setCell(row, (short) 16, amountStyle, distributionCostPerCase);
					setCell(row, (short) 17, amountStyle, salesOrderUnitPrice);
					setCell(row, (short) 18, amountStyle, salesOrderUnitDuty);
					setCellFormula(row, (short) 19, amountStyle, "R" + (rowId + 1) + "-S" + (rowId + 1));

					rowId++;

					if (keepRunning) {

						// increment number of records exported
						recordCount++;
						setProgress();
						sleep(0, 1);

					} else
						break;
				}

				resultSet2.close();

			} catch (SQLException ex) {
				throw new Exception(
						ex.getMessage() + " [" + ex.getSQLState() + "] " + "Database error code:" + ex.getErrorCode());
			}

		}

		// ===============================================================================================
		// GET THE DISTRIBUTION COST PER CASE
		// ===============================================================================================
		private float getDistributionCost(long warehouseID, String customerPostcode, int productBottlesPerCase, float productVolumeOfLiquid,
				float numberOfCases) throws Exception {

			// All accumulators start at zero and are fed by this single item only, so each total
			// equals this item's own litres or cases.
			float totalDistributionCharge = 0;
			int distributionBandRateID = 0;
			float minimumDistributionCharge = 0;
			int litresOrCases = 0;
			float totalNumberOfCases6pack = 0;
			float totalNumberOfCases12pack = 0;
			float totalNumberOfLitres = 0;
			float totalNumberOfCases = 0;

			try {

				// get the distribution band rate for the customer postcode and warehouse
				// tblDistributionTariff
				if (customerPostcode != null && !customerPostcode.equals("")) {

					// Candidate tariffs share the postcode's first character with the customer,
					// with a single quote doubled so it stays inside the SQL literal. Sorting
					// descending puts a longer prefix such as "AB1" before "AB", so the most
					// specific matching tariff is tried first.
					String query3 = " select Postcode,        BandRateID from   tblDistributionTariff where  WarehouseID = "
							+ warehouseID + " and    Postcode like '" + customerPostcode.substring(0, 1).replace("'", "''")
							+ "%' order by Postcode desc";

					ResultSet resultSet3 = Params.db_statement3.executeQuery(query3);
					while (resultSet3.next()) {
						String postcode = resultSet3.getString(1);
						int rateID = resultSet3.getInt(2);
						// indexOf equal to 0 means the trimmed tariff postcode is a prefix of the
						// customer's; for "AB12 3CD", "AB1" matches, while for "AB34" it fails and
						// "AB" matches instead.
						if (postcode != null && customerPostcode.indexOf(postcode.trim()) == 0) {
							distributionBandRateID = rateID;
							break;
						}

					}
					resultSet3.close();

					// A matched band supplies a minimum charge and the LitresOrCases mode from its
					// first cost row. With no match both stay 0, neither pricing branch runs and
					// the method returns a zero charge per case.
					if (distributionBandRateID > 0) {

						// get the minimum distribution charge for the rate
						// tblDistributionBandRate
						query3 = " select MinimumCost from   tblDistributionBandRate where  ID = " + distributionBandRateID;
						resultSet3 = Params.db_statement3.executeQuery(query3);
						if (resultSet3.next())
							minimumDistributionCharge = resultSet3.getFloat(1);
						resultSet3.close();

						// get the cost settings for the rate
						// tblDistributionBandRateCost
						query3 = " select LitresOrCases from   tblDistributionBandRateCost where  BandRateID = " + distributionBandRateID;
						resultSet3 = Params.db_statement3.executeQuery(query3);
						if (resultSet3.next())
							litresOrCases = resultSet3.getInt(1);
						resultSet3.close();

					}
				}

				// In case mode, a case of 6 litres or less counts as a small pack: 6 bottles of
				// 0.75 litres is 4.5 litres, while 12 bottles of 0.75 is 9 litres and counts as a
				// full case.
				if (litresOrCases == 2) {
					if (productBottlesPerCase * productVolumeOfLiquid <= 6)
						totalNumberOfCases6pack = numberOfCases;
					else
						totalNumberOfCases12pack = numberOfCases;
				}

				// Litre mode converts cases to litres: 2 cases × 12 bottles × 0.75 litres gives 18
				// litres.
				if (litresOrCases == 1) {
					float numberOfBottles = numberOfCases * productBottlesPerCase;
					float totalNumberOfLitresOrderItem = numberOfBottles * productVolumeOfLiquid;
					totalNumberOfLitres = totalNumberOfLitres + totalNumberOfLitresOrderItem;
				}

				// if cost per litre then get cost per litre rate for the total number of litres
				if (litresOrCases == 1 && totalNumberOfLitres > 0 && distributionBandRateID > 0) {
					String query3 = " select DistributionCost from   tblDistributionBandRateCost where  BandRateID = "
							+ distributionBandRateID + " and    LitresOrCases = " + 1 + " and    ValueFrom <= "
							+ totalNumberOfLitres + " and    ValueTo >= " + totalNumberOfLitres;

					ResultSet resultSet3 = Params.db_statement3.executeQuery(query3);
					if (resultSet3.next()) {
						float distributionRate = resultSet3.getFloat(1);
						float distributionCharge = (distributionRate * totalNumberOfLitres);
						totalDistributionCharge = totalDistributionCharge + distributionCharge;
					}
					resultSet3.close();

				}

				// if cost per case then get cost per case rate for the total number of cases
				if (litresOrCases == 2) {

					// Two small-pack cases count as one, rounded up: 5 small cases become
					// ceil(2.5) = 3 and 3.5 become ceil(1.75) = 2, then full cases are added
					// unchanged.
					totalNumberOfCases = totalNumberOfCases12pack + ((float) Math.ceil(totalNumberOfCases6pack / 2));
					if (totalNumberOfCases > 0 && distributionBandRateID > 0) {

						String query3 = " select DistributionCost from   tblDistributionBandRateCost where  BandRateID = "
								+ distributionBandRateID + " and    LitresOrCases = " + 2 + " and    ValueFrom <= "
								+ totalNumberOfCases + " and    ValueTo >= " + totalNumberOfCases;

						ResultSet resultSet3 = Params.db_statement3.executeQuery(query3);
						if (resultSet3.next()) {
							float distributionRate = resultSet3.getFloat(1);
							// Rate times counted cases gives the charge, which the method divides
							// by the original case count: 3 counted cases at 4.00 is 12.00, over 5
							// cases sold gives 2.40 per case.
							float distributionCharge = (distributionRate * totalNumberOfCases);
							totalDistributionCharge = totalDistributionCharge + distributionCharge;
						}
						resultSet3.close();

					}
				}

			} catch (SQLException ex) {
				throw new Exception(
						ex.getMessage() + " [" + ex.getSQLState() + "] " + "Database error code:" + ex.getErrorCode());
			}

			// Return the distribution charge for the case
			return totalDistributionCharge / numberOfCases;
		}

		// ===============================================================================================
		// WRITE CREDIT NOTE DATA
		// ===============================================================================================
		@SuppressWarnings("deprecation")
		private void writeCreditNoteData() throws Exception {

			// Status for the third section; credit notes reuse the layout but negate quantities
			// and zero costs for some reasons.
			statusLabel.setText("Processing credit notes...");

			LightDateField dateFrom = new LightDateField();
			dateFrom.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
			dateFrom.setDate(dateFromParam.getSelectedDate());

			LightDateField dateTo = new LightDateField();
			dateTo.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
			dateTo.setDate(dateToParam.getSelectedDate());

			LightDateField raisedDate = new LightDateField();
			raisedDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);

			// Credit notes are dated by RaisedDate and filtered only by the customer's
			// IncludeInReports flag; the join to the sales order brings its distribution charge,
			// and the credit reason supplies the category that decides which costs apply.
			String baseQuery = " from   ((((((tblCreditNoteItem left join tblCreditNote on "
					+ "    tblCreditNote.ID = tblCreditNoteItem.CreditNoteID) left join tblSalesOrder on "
					+ "    tblSalesOrder.ID = tblCreditNoteItem.SalesOrderID) left join tblCustomer on "
					+ "    tblCustomer.ID = tblCreditNote.CustomerID) left join tblCreditReason on "
					+ "    tblCreditReason.ID = tblCreditNoteItem.CreditReasonID) left join tblProduct on "
					+ "    tblProduct.ID = tblCreditNoteItem.ProductID) left join tblBrand on "
					+ "    tblBrand.ID = tblProduct.BrandID) left join tblSupplier on "
					+ "    tblSupplier.ID = tblProduct.SupplierID where  tblCreditNote.RaisedDate between "
					+ dateFrom.getDBQueryDate() + "                                 and " + dateTo.getDBQueryDate()
					+ " and    tblCustomer.IncludeInReports = 'T'";

			String query2 = " select count(*)" + baseQuery;

			try {
				ResultSet resultSet2 = Params.db_statement2.executeQuery(query2);

				while (resultSet2.next()) {
					numberOfRecords = resultSet2.getInt(1);
				}

				resultSet2.close();

			} catch (SQLException ex) {
				throw new Exception(
						ex.getMessage() + " [" + ex.getSQLState() + "] " + "Database error code:" + ex.getErrorCode());
			}

			recordCount = 0;
			setProgress();

			// Twenty-one columns read by position below; column 21 is the credited sales order's
			// distribution charge, shared per case the same way as in the sales order section.
			query2 = " select tblCreditNote.ID, " + "       tblCreditNoteItem.ItemID, "
					+ "       tblCreditNote.RaisedDate, " + "       tblCreditNote.CustomerID, "
					+ "       tblCreditNote.WarehouseID, " + "       tblCreditNoteItem.ProductID, "
					+ "       tblProduct.BottlesPerCase, " + "       tblProduct.CasesPerPalletOutbound, "
					+ "       tblProduct.VolumeOfLiquid, " + "       tblSupplier.ID, " + "       tblSupplier.CurrencyID, "
					+ "       tblCreditNoteItem.CasesCredited, " + "       tblCreditNoteItem.BottlesCredited, "
					+ "       tblCreditNoteItem.UnitPrice, " + "       tblCreditNoteItem.UnitDuty, "
					+ "       tblCreditNoteItem.CreditCaseAmount, " + "       tblCreditNoteItem.TotalPrice, "
					+ "       tblCreditNoteItem.TotalDuty, " + "       tblCreditReason.CreditReasonCategoryID, "
					+ "       tblCreditNoteItem.SalesOrderID, " + "       tblSalesOrder.DistributionCharge"
					+ baseQuery + " order by " + "tblCreditNote.ID, "
					+ "         tblCreditNoteItem.ItemID";

			try {
				ResultSet resultSet2 = Params.db_statement2.executeQuery(query2);

				while (resultSet2.next()) {
					long creditNoteID = resultSet2.getLong(1);
					long creditNoteItemID = resultSet2.getInt(2);

					// RaisedDate here selects the exchange rate and cost price for the credit row.
					raisedDate.setDate(resultSet2.getDate(3));

					long customerID = resultSet2.getLong(4);
					long warehouseID = resultSet2.getLong(5);
					long productID = resultSet2.getLong(6);
					int productBottlesPerCase = resultSet2.getInt(7);
					int productCasesPerPalletOutbound = resultSet2.getInt(8);
					float productVolumeOfLiquid = resultSet2.getFloat(9);
					long supplierID = resultSet2.getLong(10);
					int supplierCurrencyID = resultSet2.getInt(11);
					int wholeCasesCredited = resultSet2.getInt(12);
					int bottlesCredited = resultSet2.getInt(13);
					float creditNoteUnitPrice = resultSet2.getFloat(14);
					float creditNoteUnitDuty = resultSet2.getFloat(15);
					float creditNoteCreditCaseAmount = resultSet2.getFloat(16);
					float creditNoteTotalPrice = resultSet2.getFloat(17);
					float creditNoteTotalDuty = resultSet2.getFloat(18);
					int creditReasonCategoryID = resultSet2.getInt(19);
					long salesOrderID = resultSet2.getLong(20);
					float salesOrderDistributionCharge = resultSet2.getFloat(21);

					float productCaseVolume = productVolumeOfLiquid * productBottlesPerCase;

					// Starts at 1.0, so a non-GBP supplier with no dated rate is converted at 1.
					float supplierExchangeRate = (float) 1.0;

					// if supplier currency is gbp then no exchange rates required
					String supplierCurrencyCode = "";
					String query3 = " select Code from   tblCurrency where  ID = " + supplierCurrencyID;
					ResultSet resultSet3 = Params.db_statement3.executeQuery(query3);
					if (resultSet3.next())
						supplierCurrencyCode = resultSet3.getString(1);
					resultSet3.close();

					// get exchange rate for supplier currency
					if (supplierCurrencyCode == null || supplierCurrencyCode.equals("") || supplierCurrencyCode.equalsIgnoreCase("GBP"))
						supplierExchangeRate = 1;
					else {
						query3 = " select ExchangeRate from   tblExchangeRate where  CurrencyID = " + supplierCurrencyID
								+ " and    EffectiveDate <= " + raisedDate.getDBQueryDate() + " order by EffectiveDate desc";
						resultSet3 = Params.db_statement3.executeQuery(query3);
						if (resultSet3.next())
							supplierExchangeRate = resultSet3.getFloat(1);
						resultSet3.close();
					}

					// calculate total cases ordered on order for proportional charges
					float totalSalesOrderCases = 0.0f;
					// Totals cases over all items of the original sales order, so the delivery
					// charge per case matches what that order's items carry in the sales order
					// section.
					query3 = " select tblProduct.BottlesPerCase,\t tblSalesOrderItem.CasesOrdered,\t tblSalesOrderItem.BottlesOrdered,\t tblSalesOrderItem.NetTotalBottlesOrdered "
							+ "from   tblSalesOrderItem left join tblProduct on "
							+ "    tblProduct.ID = tblSalesOrderItem.ProductID where "
							+ " tblSalesOrderItem.SalesOrderID = " + salesOrderID;
					resultSet3 = Params.db_statement3.executeQuery(query3);
					while (resultSet3.next()) {
						int itemBottlesPerCase = resultSet3.getInt(1);
						int itemCasesOrdered = resultSet3.getInt(2);
						int itemBottlesOrdered = resultSet3.getInt(3);
						int itemNetTotalBottlesOrdered = resultSet3.getInt(4);

						totalSalesOrderCases = totalSalesOrderCases
								+ ((float) itemCasesOrdered + ((float) itemBottlesOrdered / (float) itemBottlesPerCase));
					}
					resultSet3.close();

					// get the cost price
					float productPurchasePrice = (float) 0.0;
					float productPurchasePriceGBP = (float) 0.0;
					float productShippingCost = (float) 0.0;
					float productRhdCost = (float) 0.0;
					float productRentCost = (float) 0.0;
					float productPalletCost = (float) 0.0;
					float productDutyStampingCost = (float) 0.0;

					query3 = " select PurchasePricePerCase,        ShippingCost,        RHDCost,        RentCost,        PalletCost,        DutyStampingCost from   tblProductCostPrice where  ProductID = "
							+ productID + " and    EffectiveDate <= " + raisedDate.getDBQueryDate() + " order by EffectiveDate desc";
					resultSet3 = Params.db_statement3.executeQuery(query3);
					if (resultSet3.next()) {
						productPurchasePrice = resultSet3.getFloat(1);
						productShippingCost = resultSet3.getFloat(2);
						productRhdCost = resultSet3.getFloat(3);
						productRentCost = resultSet3.getFloat(4);
						productPalletCost = resultSet3.getFloat(5);
						productDutyStampingCost = resultSet3.getFloat(6);
					}
					resultSet3.close();

					productPurchasePriceGBP = (float) Params.round((productPurchasePrice * supplierExchangeRate), 2);

					// calculate proportional charge per case

					// distribution charge
					float distributionCostPerCase = (float) Params.round((salesOrderDistributionCharge / totalSalesOrderCases), 2);

					// create excel line for each sales order item
					row = workSheet.createRow((rowId));
					setCell(row, (short) 0, normalCenterStyle, "Credit Note");
					setCell(row, (short) 1, normalCenterStyle, creditNoteID);
					setCell(row, (short) 2, normalCenterStyle, warehouseID);
					setCell(row, (short) 3, normalCenterStyle, customerID);
					setCell(row, (short) 4, normalCenterStyle, productID);
					// Quantities are negated, so 2 cases and 6 bottles credited appear as -2 and
					// -6 beside the positive sales quantities.
					setCell(row, (short) 5, numberStyle, (wholeCasesCredited * -1));
					setCell(row, (short) 6, numberStyle, (bottlesCredited * -1));
					// Only reason categories 1 and 2 carry the product's purchase and cost figures
					// and the delivery charge; any other category writes 0 in columns 7, 9 to 14
					// and 16, though the FX column is filled regardless.
					if (creditReasonCategoryID == 2 || creditReasonCategoryID == 1)
						setCell(row, (short) 7, amountStyle, productPurchasePrice); // purchase price
					else
						setCell(row, (short) 7, amountStyle, 0); // purchase price

					if (supplierExchangeRate == 0)
						setCell(row, (short) 8, exchangeRateStyle, 0);
					else
						setCell(row, (short) 8, exchangeRateStyle, (1 / supplierExchangeRate));

					if (creditReasonCategoryID == 2 || creditReasonCategoryID == 1)
						setCell(row, (short) 9, amountStyle, productPurchasePriceGBP);
					else
						setCell(row, (short) 9, amountStyle, 0);

					if (creditReasonCategoryID == 2 || creditReasonCategoryID == 1) {
						setCell(row, (short) 10, amountStyle, productShippingCost);
						setCell(row, (short) 11, amountStyle, productRhdCost);
						setCell(row, (short) 12, amountStyle, productRentCost);
						setCell(row, (short) 13, amountStyle, productPalletCost);
						setCell(row, (short) 14, amountStyle, productDutyStampingCost);
					} else {
						setCell(row, (short) 10, amountStyle, 0);
						setCell(row, (short) 11, amountStyle, 0);
						setCell(row, (short) 12, amountStyle, 0);
						setCell(row, (short) 13, amountStyle, 0);
						setCell(row, (short) 14, amountStyle, 0);
					}

					setCellFormula(row, (short) 15, amountStyle,
							"SUM(J" + (rowId + 1) + ":O" + (rowId + 1) + ")");

					if (creditReasonCategoryID == 2 || creditReasonCategoryID == 1)
						setCell(row, (short) 16, amountStyle, distributionCostPerCase);
					else
						setCell(row, (short) 16, amountStyle, 0);

					if (creditReasonCategoryID == 2 || creditReasonCategoryID == 1) {
						// Categories 1 and 2 derive per-case figures from the item totals: 2 cases
						// plus 6 bottles at 12 per case is 2.5 cases, so a total price of 50 gives
						// 20.00 and total duty of 18.75 gives 7.50.
						float totalCasesCredited = (float) wholeCasesCredited + ((float) bottlesCredited / (float) productBottlesPerCase);
						setCell(row, (short) 17, amountStyle, (creditNoteTotalPrice / totalCasesCredited));
						setCell(row, (short) 18, amountStyle, (creditNoteTotalDuty / totalCasesCredited));
					} else {
						// Other categories write the stored CreditCaseAmount as the case price and
						// the total duty undivided.
						setCell(row, (short) 17, amountStyle, creditNoteCreditCaseAmount);
						setCell(row, (short) 18, amountStyle, creditNoteTotalDuty);
					}
					setCellFormula(row, (short) 19, amountStyle, "R" + (rowId + 1) + "-S" + (rowId + 1));

					rowId++;

					if (keepRunning) {

						// increment number of records exported
						recordCount++;
						setProgress();
						sleep(0, 1);

					} else
						break;
				}

				resultSet2.close();

			} catch (SQLException ex) {
				throw new Exception(
						ex.getMessage() + " [" + ex.getSQLState() + "] " + "Database error code:" + ex.getErrorCode());
			}

		}

		// ===============================================================================================
		// WRITE PORTERAGE CREDIT NOTE DATA
		// ===============================================================================================
		private void writePorterageCreditNoteData() throws Exception {

			// Status for the fourth and last section.
			statusLabel.setText("Processing porterage credit notes...");

			LightDateField dateFrom = new LightDateField();
			dateFrom.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
			dateFrom.setDate(dateFromParam.getSelectedDate());

			LightDateField dateTo = new LightDateField();
			dateTo.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
			dateTo.setDate(dateToParam.getSelectedDate());

			LightDateField raisedDate = new LightDateField();
			raisedDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);

			// Porterage credit notes are dated by RaisedDate, and the warehouse comes from the
			// linked porterage sales order's originating warehouse, selected in the detail query.
			String baseQuery = " from   ((((((tblPorterageCreditNoteItem left join tblPorterageCreditNote on "
					+ "    tblPorterageCreditNote.ID = tblPorterageCreditNoteItem.PorterageCreditNoteID) left join tblPorterageSalesOrder on "
					+ "    tblPorterageSalesOrder.ID = tblPorterageCreditNoteItem.PorterageSalesOrderID) left join tblCustomer on "
					+ "    tblCustomer.ID = tblPorterageCreditNote.CustomerID) left join tblCreditReason on "
					+ "    tblCreditReason.ID = tblPorterageCreditNoteItem.CreditReasonID) left join tblProduct on "
					+ "    tblProduct.ID = tblPorterageCreditNoteItem.ProductID) left join tblBrand on "
					+ "    tblBrand.ID = tblProduct.BrandID) left join tblSupplier on "
					+ "    tblSupplier.ID = tblProduct.SupplierID where  tblPorterageCreditNote.RaisedDate between "
					+ dateFrom.getDBQueryDate() + "                                          and " + dateTo.getDBQueryDate()
					+ " and    tblCustomer.IncludeInReports = 'T'";

			String query2 = " select count(*)" + baseQuery;

			try {
				ResultSet resultSet2 = Params.db_statement2.executeQuery(query2);

				while (resultSet2.next()) {
					numberOfRecords = resultSet2.getInt(1);
				}

				resultSet2.close();

			} catch (SQLException ex) {
				throw new Exception(
						ex.getMessage() + " [" + ex.getSQLState() + "] " + "Database error code:" + ex.getErrorCode());
			}

			recordCount = 0;
			setProgress();

			// Twenty columns read by position below; unlike the credit note section there is no
			// distribution charge column.
			query2 = " select tblPorterageCreditNote.ID, "
					+ "       tblPorterageCreditNoteItem.ItemID, "
					+ "       tblPorterageCreditNote.RaisedDate, "
					+ "       tblPorterageCreditNote.CustomerID, "
					+ "       tblPorterageSalesOrder.OriginatingWarehouseID, "
					+ "       tblPorterageCreditNoteItem.ProductID, "
					+ "       tblProduct.BottlesPerCase, "
					+ "       tblProduct.CasesPerPalletOutbound, "
					+ "       tblProduct.VolumeOfLiquid, "
					+ "       tblSupplier.ID, "
					+ "       tblSupplier.CurrencyID, "
					+ "       tblPorterageCreditNoteItem.CasesCredited, "
					+ "       tblPorterageCreditNoteItem.BottlesCredited, "
					+ "       tblPorterageCreditNoteItem.UnitPrice, "
					+ "       tblPorterageCreditNoteItem.UnitDuty, "
					+ "       tblPorterageCreditNoteItem.CreditCaseAmount, "
					+ "       tblPorterageCreditNoteItem.TotalPrice, "
					+ "       tblPorterageCreditNoteItem.TotalDuty, "
					+ "       tblCreditReason.CreditReasonCategoryID, "
					+ "       tblPorterageCreditNoteItem.PorterageSalesOrderID"
					+ baseQuery + " order by " + "tblPorterageCreditNote.ID, "
					+ "         tblPorterageCreditNoteItem.ItemID";

			try {
				ResultSet resultSet2 = Params.db_statement2.executeQuery(query2);

				while (resultSet2.next()) {
					long creditNoteID = resultSet2.getLong(1);
					long creditNoteItemID = resultSet2.getInt(2);

					raisedDate.setDate(resultSet2.getDate(3));

					long customerID = resultSet2.getLong(4);
					long warehouseID = resultSet2.getLong(5);
					long productID = resultSet2.getLong(6);
					int productBottlesPerCase = resultSet2.getInt(7);
					int productCasesPerPalletOutbound = resultSet2.getInt(8);
					float productVolumeOfLiquid = resultSet2.getFloat(9);
					long supplierID = resultSet2.getLong(10);
					int supplierCurrencyID = resultSet2.getInt(11);
					int wholeCasesCredited = resultSet2.getInt(12);
					int bottlesCredited = resultSet2.getInt(13);
					float creditNoteUnitPrice = resultSet2.getFloat(14);
					float creditNoteUnitDuty = resultSet2.getFloat(15);
					float creditNoteCreditCaseAmount = resultSet2.getFloat(16);
					float creditNoteTotalPrice = resultSet2.getFloat(17);
					float creditNoteTotalDuty = resultSet2.getFloat(18);
					int creditReasonCategoryID = resultSet2.getInt(19);
					long salesOrderID = resultSet2.getLong(20);

					float productCaseVolume = productVolumeOfLiquid * productBottlesPerCase;

					float supplierExchangeRate = (float) 1.0;

					// if supplier currency is gbp then no exchange rates required
					String supplierCurrencyCode = "";
					String query3 = " select Code from   tblCurrency where  ID = " + supplierCurrencyID;
					ResultSet resultSet3 = Params.db_statement3.executeQuery(query3);
					if (resultSet3.next())
						supplierCurrencyCode = resultSet3.getString(1);
					resultSet3.close();

					// get exchange rate for supplier currency
					if (supplierCurrencyCode == null || supplierCurrencyCode.equals("") || supplierCurrencyCode.equalsIgnoreCase("GBP"))
						supplierExchangeRate = 1;
					else {
						query3 = " select ExchangeRate from   tblExchangeRate where  CurrencyID = " + supplierCurrencyID
								+ " and    EffectiveDate <= " + raisedDate.getDBQueryDate() + " order by EffectiveDate desc";
						resultSet3 = Params.db_statement3.executeQuery(query3);
						if (resultSet3.next())
							supplierExchangeRate = resultSet3.getFloat(1);
						resultSet3.close();
					}

					// calculate total cases ordered on order for proportional charges
					float totalSalesOrderCases = 0.0f;
					query3 = " select tblProduct.BottlesPerCase,\t tblPorterageSalesOrderItem.CasesOrdered,\t tblPorterageSalesOrderItem.BottlesOrdered "
							+ "from   tblPorterageSalesOrderItem left join tblProduct on "
							+ "    tblProduct.ID = tblPorterageSalesOrderItem.ProductID where "
							+ " tblPorterageSalesOrderItem.PorterageSalesOrderID = " + salesOrderID;
					resultSet3 = Params.db_statement3.executeQuery(query3);
					while (resultSet3.next()) {
						int itemBottlesPerCase = resultSet3.getInt(1);
						int itemCasesOrdered = resultSet3.getInt(2);
						int itemBottlesOrdered = resultSet3.getInt(3);

						totalSalesOrderCases = totalSalesOrderCases
								+ ((float) itemCasesOrdered + ((float) itemBottlesOrdered / (float) itemBottlesPerCase));
					}
					resultSet3.close();

					// get the cost price
					float productPurchasePrice = (float) 0.0;
					float productPurchasePriceGBP = (float) 0.0;
					float productShippingCost = (float) 0.0;
					float productRhdCost = (float) 0.0;
					float productRentCost = (float) 0.0;
					float productPalletCost = (float) 0.0;
					float productDutyStampingCost = (float) 0.0;

					query3 = " select PurchasePricePerCase,        ShippingCost,        RHDCost,        RentCost,        PalletCost,        DutyStampingCost from   tblProductCostPrice where  ProductID = "
							+ productID + " and    EffectiveDate <= " + raisedDate.getDBQueryDate() + " order by EffectiveDate desc";
					resultSet3 = Params.db_statement3.executeQuery(query3);
					if (resultSet3.next()) {
						productPurchasePrice = resultSet3.getFloat(1);
						productShippingCost = resultSet3.getFloat(2);
						productRhdCost = resultSet3.getFloat(3);
						productRentCost = resultSet3.getFloat(4);
						productPalletCost = resultSet3.getFloat(5);
						productDutyStampingCost = resultSet3.getFloat(6);
					}
					resultSet3.close();

					productPurchasePriceGBP = (float) Params.round((productPurchasePrice * supplierExchangeRate), 2);

					// calculate proportional charge per case

					// distribution charge
					float distributionCostPerCase = (float) 0.0;

					// create excel line for each sales order item
					row = workSheet.createRow((rowId));
					// For categories 1 and 2 column 16 receives distributionCostPerCase, which
					// this section fixes at 0, so porterage credit rows carry no delivery charge.
					setCell(row, (short) 0, normalCenterStyle, "Porterage Credit Note");
					setCell(row, (short) 1, normalCenterStyle, creditNoteID);
					setCell(row, (short) 2, normalCenterStyle, warehouseID);
					setCell(row, (short) 3, normalCenterStyle, customerID);
					setCell(row, (short) 4, normalCenterStyle, productID);
					setCell(row, (short) 5, numberStyle, (wholeCasesCredited * -1));
					setCell(row, (short) 6, numberStyle, (bottlesCredited * -1));
					if (creditReasonCategoryID == 2 || creditReasonCategoryID == 1)
						setCell(row, (short) 7, amountStyle, productPurchasePrice); // purchase price
					else
						setCell(row, (short) 7, amountStyle, 0); // purchase price

					if (supplierExchangeRate == 0)
						setCell(row, (short) 8, exchangeRateStyle, 0);
					else
						setCell(row, (short) 8, exchangeRateStyle, (1 / supplierExchangeRate));

					if (creditReasonCategoryID == 2 || creditReasonCategoryID == 1)
						setCell(row, (short) 9, amountStyle, productPurchasePriceGBP);
					else
						setCell(row, (short) 9, amountStyle, 0);

					if (creditReasonCategoryID == 2 || creditReasonCategoryID == 1) {
						setCell(row, (short) 10, amountStyle, productShippingCost);
						setCell(row, (short) 11, amountStyle, productRhdCost);
						setCell(row, (short) 12, amountStyle, productRentCost);
						setCell(row, (short) 13, amountStyle, productPalletCost);
						setCell(row, (short) 14, amountStyle, productDutyStampingCost);
					} else {
						setCell(row, (short) 10, amountStyle, 0);
						setCell(row, (short) 11, amountStyle, 0);
						setCell(row, (short) 12, amountStyle, 0);
						setCell(row, (short) 13, amountStyle, 0);
						setCell(row, (short) 14, amountStyle, 0);
					}

					setCellFormula(row, (short) 15, amountStyle,
							"SUM(J" + (rowId + 1) + ":O" + (rowId + 1) + ")");

					if (creditReasonCategoryID == 2 || creditReasonCategoryID == 1)
						setCell(row, (short) 16, amountStyle, distributionCostPerCase);
					else
						setCell(row, (short) 16, amountStyle, 0);

					if (creditReasonCategoryID == 2 || creditReasonCategoryID == 1) {
						// Same per-case derivation as the credit note section: total price and
						// duty divided by cases plus loose bottles over bottles per case.
						float totalCasesCredited = (float) wholeCasesCredited + ((float) bottlesCredited / (float) productBottlesPerCase);
						setCell(row, (short) 17, amountStyle, (creditNoteTotalPrice / totalCasesCredited));
						setCell(row, (short) 18, amountStyle, (creditNoteTotalDuty / totalCasesCredited));
					} else {
						setCell(row, (short) 17, amountStyle, creditNoteCreditCaseAmount);
						setCell(row, (short) 18, amountStyle, creditNoteTotalDuty);
					}
					setCellFormula(row, (short) 19, amountStyle, "R" + (rowId + 1) + "-S" + (rowId + 1));

					rowId++;

					if (keepRunning) {

						// increment number of records exported
						recordCount++;
						setProgress();
						sleep(0, 1);

					} else
						break;
				}

				resultSet2.close();

			} catch (SQLException ex) {
				throw new Exception(
						ex.getMessage() + " [" + ex.getSQLState() + "] " + "Database error code:" + ex.getErrorCode());
			}

		}

		// ===============================================================================================
		// CREATE THE FILE
		// ===============================================================================================
		private void createFile() throws Exception {

			// Choosing the file first means exportComplete and the final write both use this path.
			exportFile = Params.getReportFile(reportTitle);

			// workbook and worksheet
			workBook = new XSSFWorkbook();
			// All four sections write into this single sheet.
			workSheet = workBook.createSheet("Details");

			// workbook fonts
			this.titleFont = workBook.createFont();
			// Title and bold fonts are separate font objects with the same bold weight; all three
			// fonts are 8 point.
			this.titleFont.setFontName("Tahoma");
			this.titleFont.setFontHeightInPoints((short) 8);
			this.titleFont.setBoldweight(XSSFFont.BOLDWEIGHT_BOLD);

			this.normalFont = workBook.createFont();
			this.normalFont.setFontName("Tahoma");
			this.normalFont.setFontHeightInPoints((short) 8);

			this.boldFont = workBook.createFont();
			this.boldFont.setFontName("Tahoma");
			this.boldFont.setFontHeightInPoints((short) 8);
			this.boldFont.setBoldweight(XSSFFont.BOLDWEIGHT_BOLD);

			// Passed to setCellStyles, which applies it to amountStyle and boldAmountStyle.
			String amountFormat = "#,##0.00";

			// set the cell styles
			setCellStyles(amountFormat);

			// title row
			row = workSheet.createRow(rowId);

			// merge cells
			workSheet.addMergedRegion(new CellRangeAddress(rowId, rowId, 0, 2));

			// cells
			setCell(row, (short) 0, titleStyle, reportTitle);
			// Cells 1 and 2 sit inside the merged A to C title region and receive empty strings
			// only so they carry titleStyle's borders, letting the border run round the whole
			// merged title.
			setCell(row, (short) 1, titleStyle, "");
			setCell(row, (short) 2, titleStyle, "");

			// Two increments leave row 1 blank; headings go in row 2 and data starts at index 3,
			// which formulas address as row 4.
			rowId++;

			rowId++;

			// column headings row
			row = workSheet.createRow(rowId);
			// Heading order must match the column indices every section writer uses, from 0 for
			// Type to 19 for Net Case Price.
			setCell(row, (short) 0, titleCenterStyle, "Type");
			setCell(row, (short) 1, titleCenterStyle, "ID");
			setCell(row, (short) 2, titleCenterStyle, "Warehouse ID");
			setCell(row, (short) 3, titleCenterStyle, "Customer ID");
			setCell(row, (short) 4, titleCenterStyle, "Product ID");
			setCell(row, (short) 5, titleCenterStyle, "Cases Ordered");
			setCell(row, (short) 6, titleCenterStyle, "Bottles Ordered");
			setCell(row, (short) 7, titleCenterStyle, "Purchase Price Per Case Local Currency");
			setCell(row, (short) 8, titleCenterStyle, "FX Rate");
			setCell(row, (short) 9, titleCenterStyle, "Purchase Price Per Case GBP");
			setCell(row, (short) 10, titleCenterStyle, "Shipping");
			setCell(row, (short) 11, titleCenterStyle, "RHD");
			setCell(row, (short) 12, titleCenterStyle, "Rent");
			setCell(row, (short) 13, titleCenterStyle, "Pallet Cost");
			setCell(row, (short) 14, titleCenterStyle, "Duty Stamping");
			setCell(row, (short) 15, titleCenterStyle, "Standard Cost");
			setCell(row, (short) 16, titleCenterStyle, "Delivery Charge Per Case");
			setCell(row, (short) 17, titleCenterStyle, "Case Price");
			setCell(row, (short) 18, titleCenterStyle, "Case Duty");
			setCell(row, (short) 19, titleCenterStyle, "Net Case Price");

			rowId++;

			// write the sales order data
			writeSalesOrderData();

			// write the porterage sales order data
			writePorterageSalesOrderData();

			// write credit note data
			writeCreditNoteData();

			// write porterage credit note data
			writePorterageCreditNoteData();

			// column widths
			workSheet.setColumnWidth(0, 4352);
			// Widths are in 256ths of a character: 2560 is 10 characters, 3072 is 12, and column
			// 0's 4352 is 17, enough for "Porterage Credit Note".
			workSheet.setColumnWidth(1, 2560);
			workSheet.setColumnWidth(2, 3072);
			workSheet.setColumnWidth(3, 2560);
			workSheet.setColumnWidth(4, 2560);
			workSheet.setColumnWidth(5, 2560);
			workSheet.setColumnWidth(6, 2560);
			workSheet.setColumnWidth(7, 2560);
			workSheet.setColumnWidth(8, 2560);
			workSheet.setColumnWidth(9, 2560);
			workSheet.setColumnWidth(10, 2560);
			workSheet.setColumnWidth(11, 2560);
			workSheet.setColumnWidth(12, 2560);
			workSheet.setColumnWidth(13, 2560);
			workSheet.setColumnWidth(14, 2560);
			workSheet.setColumnWidth(15, 2560);
			workSheet.setColumnWidth(16, 2560);
			workSheet.setColumnWidth(17, 2560);
			workSheet.setColumnWidth(18, 2560);
			workSheet.setColumnWidth(19, 2560);

			// footer
			Calendar cal = Params.getCurrentDate();
			// The year comes from Params.getCurrentDate, the same source the date pickers use for
			// missing fields.
			int currentYear = cal.get(Calendar.YEAR);
			workSheet.getFooter().setLeft("Copyright Example Drinks Co " + currentYear);

			// hide gridlines
			workSheet.setDisplayGridlines(false);

			// setup printer
			workSheet.getPrintSetup().setLandscape(false);
			// Print setup is portrait on A4 paper.
			workSheet.getPrintSetup().setPaperSize(XSSFPrintSetup.A4_PAPERSIZE);

			// create the file
			FileOutputStream fileOut = new FileOutputStream(exportFile.getPath());
			// The workbook is written even after a cancel, so the rows already produced are saved
			// to exportFile.
			workBook.write(fileOut);
			fileOut.close();

			// Only an uncancelled run opens the finished file.
			if (keepRunning)
				exportComplete();
		}
	}

}
