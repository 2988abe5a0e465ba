/*
 * Shows a modal dialog that collects report filters and, when Start is pressed, runs a background
 * thread that writes a delivery charges workbook with sheets for sales orders, transfer orders and
 * returns, then opens it. The constructor builds and shows the dialog, so it returns only once the
 * dialog is closed. For each sheet the worker builds an SQL filter from the shared combo boxes and
 * date pickers, counts matching rows for the progress bar, and writes a title block, a header,
 * data rows in the chosen format and a row of SUM formulas. The sheet methods share the workbook,
 * current sheet, current row, styles and progress counters, so they run one after another on the
 * worker thread. Cancelling clears a flag that every record loop checks; the workbook is still
 * written but is not opened.
 */
package com.welrira.hsl;

import com.welrira.textfields.LightAmountField;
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
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.NumberFormat;
import java.util.Calendar;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.border.EmptyBorder;

import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.PrintSetup;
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
 * Instances exist only to show the dialog; createDialog builds it and the inner WriteFileThread
 * does the export.
 */
public class ExportDeliveryChargesToExcel {
	
	/**
	 * The position of each label in this array is its format code, so format_INVOICE and
	 * format_INVOICE_SKU must stay equal to the indices of their labels.
	 */
	public static final String[] formats = { "By LCB invoice number", "By LCB invoice number / SKU" };
	public static final int format_INVOICE = 0;
	public static final int format_INVOICE_SKU = 1;

	/**
	 * Index 0 filters on the transport invoiced date; index 1 filters on each sheet's own delivery
	 * or collection date column.
	 */
	public static final String[] dateTypes = { "Invoice", "Delivery" };
	public static final int dateType_INVOICE = 0;
	public static final int dateType_DELIVERY = 1;

	/**
	 * Index 0 is the empty entry, meaning the filter is not applied; Yes and No sit at indices 1
	 * and 2. The _VAL strings are also the text that the boolean setCell overload writes into
	 * cells.
	 */
	public static final String[] booleanValues = { "", "Yes", "No" };
	public static final int booleanValue_YES = 1;
	public static final int booleanValue_NO = 2;
	public static final String booleanValue_YES_VAL = "Yes";
	public static final String booleanValue_NO_VAL = "No";
	
	/**
	 * Used as the dialog title, as the merged title cell at the top of every sheet, and as the
	 * argument Params.getReportFile uses to choose the output file.
	 */
	private String reportTitle = "Delivery Charges Report";
	
	private EscapeDialog dialog;
	private JProgressBar progressBar;
	private JLabel progressLabel;
	private JLabel statusLabel;
	
	/**
	 * The worker thread reads the selected index of these controls directly while it builds each
	 * sheet's filter.
	 */
	private JComboBox dateTypeParam = new JComboBox(dateTypes);
	private JDatePicker dateFromParam;
	private JDatePicker dateToParam;
	private JComboBox invoicedParam = new JComboBox(booleanValues);

	private JComboBox approvedParam = new JComboBox(booleanValues);

	private JComboBox formatParam = new JComboBox(formats);

	private JButton start = new JButton("Start");
	private JButton cancel = new JButton("Cancel");

	/**
	 * Set by createFile before the workbook is written and read afterwards by exportComplete to
	 * open the same file.
	 */
	private File exportFile = null;
	/**
	 * Null until Start is first pressed. The window listener checks for null, while the Cancel
	 * handler relies on Cancel staying disabled until a thread exists.
	 */
	private WriteFileThread writeFileThread = null;

	/**
	 * Per-sheet progress counters: numberOfRecords holds the result of the sheet's count query and
	 * recordCount rises once per processed row. Each sheet method resets both, so the bar restarts
	 * for every sheet.
	 */
	private int numberOfRecords = 0;
	private int recordCount = 0;

	/**
	 * Returns only after the modal dialog has closed, because createDialog ends by making it
	 * visible.
	 */
	public ExportDeliveryChargesToExcel() {
		createDialog();
	}

	private void createDialog() {

		// The dialog is modal, so the setVisible(true) call at the end of this method blocks until
		// the dialog is hidden or disposed.
		dialog = new EscapeDialog(Params.frame, reportTitle, true);
		dialog.addWindowListener(new WindowAdapter() {
			@Override
			public void windowOpened(WindowEvent e) {
			}

			// Closing the window only clears the worker's stop flag; the worker notices it at the
			// end of the record it is processing rather than stopping at once.
			@Override
			public void windowClosing(WindowEvent e) {
				if (writeFileThread != null) {
					writeFileThread.cancel();
				}
			}

			// Also fires when the worker disposes the dialog after a successful run; clearing the
			// flag on a thread that has already finished changes nothing.
			@Override
			public void windowClosed(WindowEvent e) {
				if (writeFileThread != null) {
					writeFileThread.cancel();
				}
			}
		});

		dateTypeParam.setPreferredSize(new Dimension(65, 20));

		// The override fills gaps in a typed date: if the month or year was left unset, it takes
		// that field from Params.getCurrentDate() before the parent commit runs, so a day-only
		// entry lands in the current month and year.
		dateFromParam = new JDatePicker() {
			@Override
			public void commitEdit() {
				if (!dateModel.isSet(Calendar.MONTH)) {
					try {
						// Any exception from setting the field is ignored so that super.commitEdit
						// still runs with whatever the model holds.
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
		// Starting with no date means no date condition is added to the filter until the user
		// picks one.
		dateFromParam.setSelectedDate(null);

		// Same completion rule as the from picker, so both bounds are filled in the same way.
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

		invoicedParam.setPreferredSize(new Dimension(50, 20));
		approvedParam.setPreferredSize(new Dimension(50, 20));

		formatParam.setPreferredSize(new Dimension(220, 20));

		// The range is 0 to 100 so setProgress can pass its whole percentage straight to setValue.
		progressBar = new JProgressBar(JProgressBar.HORIZONTAL, 0, 100);
		progressBar.setPreferredSize(new Dimension(800, 25));
		progressBar.setStringPainted(true);

		progressLabel = new JLabel(" ");
		progressLabel.setFont(progressLabel.getFont().deriveFont(Font.PLAIN));
		progressLabel.setForeground(Color.black);

		statusLabel = new JLabel(" ");
		statusLabel.setFont(statusLabel.getFont().deriveFont(Font.PLAIN));
		statusLabel.setForeground(Color.black);

		// checkMand runs before anything changes, so a message it throws is shown in an error
		// dialog and the buttons go back to their idle state. On success Start is disabled for the
		// run and a new worker thread is created for this press.
		start.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				try {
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

		// Cancel starts disabled and is enabled only after a worker has been created, which is
		// what lets its handler call writeFileThread without a null check.
		cancel.setEnabled(false);
		cancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				// Only clears the stop flag: the current sheet's loop ends at its next check,
				// while any remaining sheets are still built and the file is still written.
				writeFileThread.cancel();
			}
		});

		// The date type combo sits in the label column, so the label reads as the chosen type
		// followed by date from:.
		JPanel dateLabelPanel = new JPanel();
		dateLabelPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		dateLabelPanel.add(dateTypeParam);
		dateLabelPanel.add(new JLabel(" date from: "));

		JPanel datePanel = new JPanel();
		datePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
		datePanel.add(dateFromParam);
		datePanel.add(new JLabel("  To: "));
		datePanel.add(dateToParam);

		JPanel invoicedPanel = new JPanel();
		invoicedPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
		invoicedPanel.add(invoicedParam);

		JPanel approvedPanel = new JPanel();
		approvedPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
		approvedPanel.add(approvedParam);

		JPanel formatPanel = new JPanel();
		formatPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
		formatPanel.add(formatParam);

		// Labels and fields live in two four-row grids placed side by side, so each label lines up
		// with the field row at the same position. Adding a filter means adding to both grids and
		// raising the row count of each.
		JPanel labelsPanel = new JPanel();
		labelsPanel.setLayout(new GridLayout(4, 0, 0, 3));
		labelsPanel.add(dateLabelPanel);
		labelsPanel.add(new JLabel("Invoiced: "));
		labelsPanel.add(new JLabel("Approved: "));
		labelsPanel.add(new JLabel("Format: "));

		JPanel fieldsPanel = new JPanel();
		fieldsPanel.setLayout(new GridLayout(4, 0, 0, 3));
		fieldsPanel.add(datePanel);
		fieldsPanel.add(invoicedPanel);
		fieldsPanel.add(approvedPanel);
		fieldsPanel.add(formatPanel);

		JPanel paramPanel = new JPanel();
		paramPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		paramPanel.add(labelsPanel);
		paramPanel.add(fieldsPanel);

		JPanel progressPanel = new JPanel();
		progressPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 5));
		progressPanel.add(progressBar);

		JPanel labelPanel = new JPanel();
		labelPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		labelPanel.add(progressLabel);

		JPanel statusPanel = new JPanel();
		statusPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		statusPanel.add(statusLabel);

		// Stacks the filter block, progress bar, progress text and status text vertically,
		// separated by fixed struts.
		Box detailBox = Box.createVerticalBox();

		Box paramBox = Box.createHorizontalBox();
		Box progressBox = Box.createHorizontalBox();
		Box labelBox = Box.createHorizontalBox();
		Box statusBox = Box.createHorizontalBox();

		paramBox.add(paramPanel);
		progressBox.add(progressPanel);
		labelBox.add(labelPanel);
		statusBox.add(statusPanel);

		detailBox.add(Box.createVerticalStrut(10));
		detailBox.add(paramBox);
		detailBox.add(Box.createVerticalStrut(10));
		detailBox.add(progressBox);
		detailBox.add(Box.createVerticalStrut(5));
		detailBox.add(labelBox);
		detailBox.add(Box.createVerticalStrut(5));
		detailBox.add(statusBox);

		detailBox.setBorder(new EmptyBorder(5, 5, 0, 5));

		JPanel controlPanel = new JPanel();
		controlPanel.setLayout(new GridLayout(2, 0, 0, 10));
		controlPanel.add(start);
		controlPanel.add(cancel);
		// The large top and bottom insets push the two buttons down so they sit beside the middle
		// of the detail area.
		controlPanel.setBorder(new EmptyBorder(80, 0, 45, 5));

		dialog.getContentPane().add(detailBox, BorderLayout.CENTER);
		dialog.getContentPane().add(controlPanel, BorderLayout.EAST);
		// pack sizes the dialog from its components' preferred sizes; the size is read only after
		// this so the centring uses real dimensions.
		dialog.pack();
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		// getSize returns a copy, so the clamping below changes only the centring arithmetic, not
		// the dialog itself. Example: a 900 by 260 dialog on a 1920 by 1080 screen is placed at
		// (510, 410).
		Dimension dialogSize = dialog.getSize();
		if (dialogSize.height > screenSize.height) {
			dialogSize.height = screenSize.height / 2;
		}
		if (dialogSize.width > screenSize.width) {
			dialogSize.width = screenSize.width;
		}
		dialog.setLocation((screenSize.width - dialogSize.width) / 2, (screenSize.height - dialogSize.height) / 2);
		// Blocks here while the modal dialog is open; the worker thread runs during this time.
		dialog.setVisible(true);
	}

	private void checkMand() throws Exception {
	}

	/**
	 * Turns the two counters into a whole percentage for the bar and a record count for the label.
	 * Example: 37 of 150 records gives 24.67, rounded to 25 and shown as 25%. Called from the
	 * worker after each counted record.
	 */
	private void setProgress() {
		Double progressPct = new Double(Math.round(((double) recordCount / numberOfRecords) * 100));
		int progress = progressPct.intValue();
		progressBar.setValue(progress);
		progressBar.setString(progress + "%");
		// NumberFormat.getInstance follows the default locale, so in an English locale 1500
		// appears as 1,500.
		NumberFormat numberFormat = NumberFormat.getInstance();
		progressLabel.setText("    " + numberFormat.format(recordCount) + " records exported [out of " + numberFormat.format(numberOfRecords) + "]");
	}

	/**
	 * Opens the written file with the desktop's associated application. A failure is shown in an
	 * error dialog rather than thrown, so it does not send run into its error path after the file
	 * already exists.
	 */
	private void exportComplete() {
		try {
			Desktop.open(exportFile);
		} catch (Exception ex) {
			JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Lets the worker report an error: the message box is queued on the event dispatch thread
	 * instead of being shown from the worker.
	 */
	public void threadException(final String exceptionMessage, final String exceptionTitle) {
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				JOptionPane.showMessageDialog(Params.frame, exceptionMessage, exceptionTitle, JOptionPane.ERROR_MESSAGE);
			}
		});
	}

	/**
	 * Runs one export. createFile builds and writes the workbook, and each sheet method reads the
	 * dialog's filter controls directly. The fonts must exist before setCellStyles runs, and the
	 * styles must exist before any sheet is written.
	 */
	class WriteFileThread extends Thread {

		/**
		 * Cleared by cancel; each of the six record loops checks it after handling a record and
		 * leaves the loop when it is false.
		 */
		private boolean keepRunning = true;

		/**
		 * workSheet and row are reassigned by every sheet method, so the sheet methods must not
		 * run at the same time.
		 */
		private XSSFWorkbook workBook = null;
		private XSSFSheet workSheet = null;
		private XSSFRow row = null;

		/**
		 * Fonts and styles are created once per workbook by createFile and setCellStyles and then
		 * shared by all three sheets.
		 */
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
		 * On success the dialog is disposed, which ends the blocking modal show in createDialog.
		 * Any exception restores the Start and Cancel buttons and reports only the exception's
		 * message text.
		 */
		public void run() {
			try {
				this.init();
				this.createFile();
				dialog.dispose();
			} catch (Exception e) {
				start.setEnabled(true);
				cancel.setEnabled(false);
				threadException(e.getMessage(), "Error");
			}
		}

		/**
		 * Called from the window listener and the Cancel button on the event dispatch thread; the
		 * worker reads the flag in its record loops.
		 */
		public void cancel() {
			this.keepRunning = false;
		}

		/**
		 * Each overload creates a new cell at the given column, so writing the same column of a
		 * row twice replaces the earlier cell. This one stores text as a rich text string.
		 */
		private XSSFCell setCell(XSSFRow row, short column, XSSFCellStyle style, String value) {
			XSSFCell cell = row.createCell(column);
			cell.setCellValue(new XSSFRichTextString(value));
			cell.setCellStyle(style);
			return cell;
		}

		/**
		 * Stores a numeric cell. The float widens to double, so 0.1f is stored as
		 * 0.10000000149011612, and the style's number format hides the extra digits.
		 */
		private XSSFCell setCell(XSSFRow row, short column, XSSFCellStyle style, float value) {
			XSSFCell cell = row.createCell(column);
			cell.setCellValue(value);
			cell.setCellStyle(style);
			return cell;
		}

		/**
		 * Writes the text Yes or No rather than a spreadsheet boolean, so the Approved column
		 * reads the same as the filter choices.
		 */
		private XSSFCell setCell(XSSFRow row, short column, XSSFCellStyle style, boolean value) {
			String valueStr = booleanValue_NO_VAL;
			if (value) {
				valueStr = booleanValue_YES_VAL;
			}
			XSSFCell cell = row.createCell(column);
			cell.setCellValue(valueStr);
			cell.setCellStyle(style);
			return cell;
		}
		
		/**
		 * The formula is passed without a leading equals sign, for example SUM(G4:G8).
		 */
		private XSSFCell setCellFormula(XSSFRow row, short column, XSSFCellStyle style, String formula) {
			XSSFCell cell = row.createCell(column);
			cell.setCellFormula(formula);
			cell.setCellStyle(style);
			return cell;
		}

		/**
		 * Null-safe equality used by the per-product grouping; two nulls count as equal, while
		 * null and an empty string do not.
		 */
		private boolean sameText(String a, String b) {
			return a == null ? b == null : a.equals(b);
		}
		
		/**
		 * Builds the shared cell styles from titleFont, normalFont and boldFont, so createFile
		 * must create those fonts first. Every style draws a thin border on all four sides; they
		 * differ in font, horizontal alignment, wrapping and number format.
		 */
		private void setCellStyles(String amountFormat) {

			XSSFDataFormat amntFormat = workBook.createDataFormat();
			XSSFDataFormat pctFormat = workBook.createDataFormat();

			// Title styles wrap their text, so long header labels break onto several lines instead
			// of widening the column.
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

			amountStyle = workBook.createCellStyle();
			amountStyle.setFont(normalFont);
			// With the format createFile passes, 1234.5 displays as 1,234.50.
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
			// Whole numbers with thousands separators: 1500 displays as 1,500.
			numberStyle.setDataFormat(amntFormat.getFormat("#,##0"));
			numberStyle.setBorderTop(CellStyle.BORDER_THIN);
			numberStyle.setBorderBottom(CellStyle.BORDER_THIN);
			numberStyle.setBorderLeft(CellStyle.BORDER_THIN);
			numberStyle.setBorderRight(CellStyle.BORDER_THIN);
			numberStyle.setVerticalAlignment(CellStyle.VERTICAL_TOP);

			percentStyle = workBook.createCellStyle();
			percentStyle.setFont(normalFont);
			// The 0% format multiplies by 100 for display, so 0.25 shows as 25%.
			percentStyle.setDataFormat(pctFormat.getFormat("0%"));
			percentStyle.setBorderTop(CellStyle.BORDER_THIN);
			percentStyle.setBorderBottom(CellStyle.BORDER_THIN);
			percentStyle.setBorderLeft(CellStyle.BORDER_THIN);
			percentStyle.setBorderRight(CellStyle.BORDER_THIN);
			percentStyle.setVerticalAlignment(CellStyle.VERTICAL_TOP);
		}

		private void init() throws Exception {
		}

		/**
		 * Drives the whole export: it resolves the output file, creates fonts and styles, builds
		 * the three sheets in order, writes the workbook and opens it unless the run was
		 * cancelled.
		 */
		private void createFile() throws Exception {

			// Resolved first so the same file is used when the workbook is written and when
			// exportComplete opens it.
			exportFile = Params.getReportFile(reportTitle);

			workBook = new XSSFWorkbook();

			// All three fonts are 8-point Tahoma; titleFont and boldFont have the same settings
			// but are separate objects.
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

			// Used for both amount styles, so changing it changes every money column and the
			// totals in all three sheets.
			String amountFormat = "#,##0.00";

			// Must follow the font creation above because each style takes one of these fonts.
			setCellStyles(amountFormat);

			// The sheets are created in this order, which is also their tab order in the workbook;
			// each one resets the progress counters and sets its own status text.
			createSalesOrderDetails();
			createTransferOrderDetails();
			createReturnDetails();

			// Written even after a cancel, so the file holds whatever rows were produced up to
			// that point.
			FileOutputStream fileOut = new FileOutputStream(exportFile.getPath());
			workBook.write(fileOut);
			fileOut.close();

			// The file is opened only when the run was not cancelled.
			if (keepRunning) {
				exportComplete();
			}
		}

		/**
		 * Builds the Sales Orders sheet: it builds the filter, counts matching rows for progress,
		 * writes the title and filter rows, the header, the data rows in the chosen format and a
		 * total row of SUM formulas, then sets column widths and print options.
		 */
		private void createSalesOrderDetails() throws Exception {

			// Zero-based index of the next sheet row; it advances after every written row and is
			// also stepped on its own to leave blank rows.
			int rowId = 0;

			// Reassigns the shared workSheet field; every row created below goes into this sheet.
			workSheet = workBook.createSheet("Sales Orders");

			// Set from the worker thread so the dialog shows which sheet is in progress.
			statusLabel.setText("Processing sales orders...");

			// Restarting both counters makes the progress bar start again from 0% for this sheet.
			numberOfRecords = 0;
			recordCount = 0;

			String query;
			String query2;

			// LightDateField turns each picker's date into display text, which is empty when no
			// date is set, and into a database literal through getDBQueryDate.
			LightDateField dateFrom = new LightDateField();
			dateFrom.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
			dateFrom.setDate(dateFromParam.getSelectedDate());

			LightDateField dateTo = new LightDateField();
			dateTo.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
			dateTo.setDate(dateToParam.getSelectedDate());

			// Every sheet query starts from this fixed lower bound on the order placed date; each
			// filter below is appended to it with and.
			String whereClause = " where tblSalesOrder.OrderPlacedDate >= '2016-01-01'";

			// dateTypes
			if (dateTypeParam.getSelectedIndex() == dateType_INVOICE) {

				// With both bounds set the range uses between, which includes both end dates; with
				// one bound a single >= or <= comparison is added; with neither, no date condition
				// is added. Example: Invoice type with only a from date adds TransportInvoicedDate
				// >= followed by that date's literal.
				if (!dateFrom.getText().equals("")) {
					if (!dateTo.getText().equals("")) {
						if (whereClause == null) {
							whereClause = " where   tblSalesOrder.TransportInvoicedDate between " + dateFrom.getDBQueryDate() + " and " + dateTo.getDBQueryDate();
						} else {
							whereClause = whereClause + " and    tblSalesOrder.TransportInvoicedDate between " + dateFrom.getDBQueryDate() + " and " + dateTo.getDBQueryDate();
						}
					} else {
						if (whereClause == null) {
							whereClause = " where   tblSalesOrder.TransportInvoicedDate >= " + dateFrom.getDBQueryDate();
						} else {
							whereClause = whereClause + " and    tblSalesOrder.TransportInvoicedDate >= " + dateFrom.getDBQueryDate();
						}
					}
				} else {
					if (!dateTo.getText().equals("")) {
						if (whereClause == null) {
							whereClause = " where   tblSalesOrder.TransportInvoicedDate <= " + dateTo.getDBQueryDate();
						} else {
							whereClause = whereClause + " and    tblSalesOrder.TransportInvoicedDate <= " + dateTo.getDBQueryDate();
						}
					}
				}
			} else if (dateTypeParam.getSelectedIndex() == dateType_DELIVERY) {
				// The Delivery type filters sales orders on DeliveryReportDate, with the same
				// three cases as above.
				if (!dateFrom.getText().equals("")) {
					if (!dateTo.getText().equals("")) {
						if (whereClause == null) {
							whereClause = " where   tblSalesOrder.DeliveryReportDate between " + dateFrom.getDBQueryDate() + " and " + dateTo.getDBQueryDate();
						} else {
							whereClause = whereClause + " and    tblSalesOrder.DeliveryReportDate between " + dateFrom.getDBQueryDate() + " and " + dateTo.getDBQueryDate();
						}
					} else {
						if (whereClause == null) {
							whereClause = " where   tblSalesOrder.DeliveryReportDate >= " + dateFrom.getDBQueryDate();
						} else {
							whereClause = whereClause + " and    tblSalesOrder.DeliveryReportDate >= " + dateFrom.getDBQueryDate();
						}
					}
				} else {
					if (!dateTo.getText().equals("")) {
						if (whereClause == null) {
							whereClause = " where   tblSalesOrder.DeliveryReportDate <= " + dateTo.getDBQueryDate();
						} else {
							whereClause = whereClause + " and    tblSalesOrder.DeliveryReportDate <= " + dateTo.getDBQueryDate();
						}
					}
				}
			}

			// Invoiced Yes keeps orders that have a transport invoiced date and No keeps those
			// without one; index 0 adds nothing.
			if (invoicedParam.getSelectedIndex() != 0) {
				if (invoicedParam.getSelectedIndex() == booleanValue_YES) {
					if (whereClause == null) {
						whereClause = " where tblSalesOrder.TransportInvoicedDate is not null";
					} else {
						whereClause = whereClause + " and tblSalesOrder.TransportInvoicedDate is not null";
					}
				} else if (invoicedParam.getSelectedIndex() == booleanValue_NO) {
					if (whereClause == null) {
						whereClause = " where tblSalesOrder.TransportInvoicedDate is null";
					} else {
						whereClause = whereClause + " and tblSalesOrder.TransportInvoicedDate is null";
					}
				}
			}

			// Approved compares the stored flag with the letters T and F exactly, so a row holding
			// any other value, including null, is left out under either choice.
			if (approvedParam.getSelectedIndex() != 0) {
				if (approvedParam.getSelectedIndex() == booleanValue_YES) {
					if (whereClause == null) {
						whereClause = " where   tblSalesOrder.TransportInvoiceApproved = 'T'";
					} else {
						whereClause = whereClause + " and    tblSalesOrder.TransportInvoiceApproved = 'T'";
					}
				} else if (approvedParam.getSelectedIndex() == booleanValue_NO) {
					if (whereClause == null) {
						whereClause = " where   tblSalesOrder.TransportInvoiceApproved = 'F'";
					} else {
						whereClause = whereClause + " and    tblSalesOrder.TransportInvoiceApproved = 'F'";
					}
				}
			}

			// Counts rows with the same joins and filter as the data query below, so the counter
			// reaches the total after the last row. In this format that is one row per order.
			if (formatParam.getSelectedIndex() == format_INVOICE) {
				query = " select count(*)" +
						" from   (tblSalesOrder" +
						" left join tblCustomer on" +
						"     tblCustomer.ID = tblSalesOrder.CustomerID)" +
						" left join tblAddress on" +
						"     tblAddress.ID = tblCustomer.AddressID";
				if (whereClause != null) {
					query = query + whereClause;
				}
				try {
					ResultSet resultSet = Params.db_statement.executeQuery(query);
					if (resultSet.next()) {
						// getInt(+1) reads the first column; the unary plus has no effect.
						numberOfRecords = resultSet.getInt(+1);
					}
					resultSet.close();
				} catch (SQLException ex) {
					// The SQL state and vendor error code are folded into the message because run
					// reports only the message text.
					throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
				}
			} else if (formatParam.getSelectedIndex() == format_INVOICE_SKU) {
				// In the per-product format the count joins order items and products exactly as
				// the data query does, so it counts one row per item rather than one per order.
				query = " select count(*)" +
						" from   (tblSalesOrder" +
						" left join tblSalesOrderItem on" +
						"     tblSalesOrderItem.SalesOrderID = tblSalesOrder.ID)" +
						" left join tblProduct on" +
						"     tblProduct.ID = tblSalesOrderItem.ProductID";
				if (whereClause != null) {
					query = query + whereClause;
				}
				try {
					ResultSet resultSet = Params.db_statement.executeQuery(query);
					if (resultSet.next()) {
						numberOfRecords = resultSet.getInt(+1);
					}
					resultSet.close();
				} catch (SQLException ex) {
					throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
				}
			}


			// The title goes in column 0, merged across columns 0 to 2; the two empty cells carry
			// the same bordered style so the border runs along the whole merged area. A blank row
			// follows.
			row = workSheet.createRow(rowId);
			workSheet.addMergedRegion(new CellRangeAddress(rowId, rowId, 0, 2));
			setCell(row, (short) (0), titleStyle, reportTitle);
			setCell(row, (short) (1), titleStyle, "");
			setCell(row, (short) (2), titleStyle, "");
			rowId++;
			rowId++;

			boolean showParams = false;

			// The Date row is written only when both dates are chosen, although a single date
			// still filters the data.
			if (dateFromParam.getSelectedDate() != null && dateToParam.getSelectedDate() != null) {
				row = workSheet.createRow(rowId);
				// Each filter row merges columns 1 to 3 for its value and styles the covered cells
				// so the border spans the merge.
				workSheet.addMergedRegion(new CellRangeAddress(rowId, rowId, 1, 3));
				setCell(row, (short) (0), titleStyle, "Date:");
				setCell(row, (short) (1), titleStyle, dateFromParam.getText() + " to " + dateToParam.getText());
				setCell(row, (short) (2), titleStyle, "");
				setCell(row, (short) (3), titleStyle, "");
				rowId++;
				showParams = true;
			}
			// The row shows the chosen label, Yes or No, from the combo box.
			if (invoicedParam.getSelectedIndex() > 0) {
				row = workSheet.createRow(rowId);
				workSheet.addMergedRegion(new CellRangeAddress(rowId, rowId, 1, 3));
				setCell(row, (short) (0), titleStyle, "Invoiced:");
				setCell(row, (short) (1), titleStyle, (String) invoicedParam.getSelectedItem());
				setCell(row, (short) (2), titleStyle, "");
				setCell(row, (short) (3), titleStyle, "");
				rowId++;
				showParams = true;
			}
			if (approvedParam.getSelectedIndex() > 0) {
				row = workSheet.createRow(rowId);
				workSheet.addMergedRegion(new CellRangeAddress(rowId, rowId, 1, 3));
				setCell(row, (short) (0), titleStyle, "Approved:");
				setCell(row, (short) (1), titleStyle, (String) approvedParam.getSelectedItem());
				setCell(row, (short) (2), titleStyle, "");
				setCell(row, (short) (3), titleStyle, "");
				rowId++;
				showParams = true;
			}
			// One blank row separates the filter rows from the header, and only when at least one
			// filter row was written. Example: dates and Invoiced set give filter rows at indices
			// 2 and 3, a blank row at 4 and the header at 5.
			if (showParams) {
				rowId++;
			}

			// The column layout depends on the format: twelve columns per order, or five columns
			// per product and invoice reference group.
			row = workSheet.createRow(rowId);
			if (formatParam.getSelectedIndex() == format_INVOICE) {
				setCell(row, (short) (0), titleCenterStyle, "Sales Order Number");
				setCell(row, (short) (1), titleCenterStyle, "Placed");
				setCell(row, (short) (2), titleCenterStyle, "Delivery");
				setCell(row, (short) (3), titleCenterStyle, "Customer");
				setCell(row, (short) (4), titleCenterStyle, "Postcode");
				setCell(row, (short) (5), titleCenterStyle, "Total Cases");
				setCell(row, (short) (6), titleCenterStyle, "Distribution Charge");
				setCell(row, (short) (7), titleCenterStyle, "Transport Invoiced");
				setCell(row, (short) (8), titleCenterStyle, "Invoice Ref");
				setCell(row, (short) (9), titleCenterStyle, "Invoice Amount");
				setCell(row, (short) (10), titleCenterStyle, "Credit Ref");
				setCell(row, (short) (11), titleCenterStyle, "Approved");
			} else if (formatParam.getSelectedIndex() == format_INVOICE_SKU) {
				setCell(row, (short) (0), titleCenterStyle, "Description");
				setCell(row, (short) (1), titleCenterStyle, "Invoice Ref");
				setCell(row, (short) (2), titleCenterStyle, "Delivery");
				setCell(row, (short) (3), titleCenterStyle, "Total Cases");
				setCell(row, (short) (4), titleCenterStyle, "Invoice Amount");
			}
			rowId++;
			// Converts the zero-based index of the first data row into the one-based row number
			// the SUM formulas need. Example: with no filter rows the header is at index 2, data
			// starts at index 3, and the formulas start at row 4.
			int firstDataRowId = rowId + 1;

			// State of the group being accumulated in the per-product format: its description,
			// reference and date, plus running totals of cases and charge. The empty strings mark
			// that no group has started yet.
			String currProductDescription = "";
			String currTransportInvoiceReference = "";
			String currDeliveryReportDate = "";
			float currTotalCases = 0;
			float totalChargePerSKU = 0;

			if (formatParam.getSelectedIndex() == format_INVOICE) {

				// Reusable formatters: each record sets a date or amount into them and reads the
				// display text or numeric value back.
				LightDateField orderPlacedDate = new LightDateField();
				LightDateField deliveryReportDate = new LightDateField();
				LightDateField transportInvoicedDate = new LightDateField();
				orderPlacedDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
				deliveryReportDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
				transportInvoicedDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
				LightAmountField numberOfCases = new LightAmountField();
				LightAmountField distributionCharge = new LightAmountField();
				LightAmountField transportInvoiceAmount = new LightAmountField();
				distributionCharge.setAmountFormat(Params.amountFormat);
				transportInvoiceAmount.setAmountFormat(Params.amountFormat);

				long salesOrderID;
				String salesOrderNumber;
				String customerName;
				String postcode;
				String transportInvoiceReference;
				String transportCreditReference;
				boolean transportInvoiceApproved;
				String transportInvoiceApprovedStr;

				// One row per sales order, with customer and address joined in; the twelve
				// selected columns are read by position below.
				query = " select tblSalesOrder.ID," +
						"        tblSalesOrder.SalesOrderNumber," +
						"        tblSalesOrder.OrderPlacedDate," +
						"        tblSalesOrder.DeliveryReportDate," +
						"        tblCustomer.TradingName," +
						"        tblAddress.Postcode," +
						"        tblSalesOrder.DistributionCharge," +
						"        tblSalesOrder.TransportInvoicedDate," +
						"        tblSalesOrder.TransportInvoiceReference," +
						"        tblSalesOrder.TransportInvoiceAmount," +
						"        tblSalesOrder.TransportCreditReference," +
						"        tblSalesOrder.TransportInvoiceApproved" +
						" from   (tblSalesOrder" +
						" left join tblCustomer on" +
						"     tblCustomer.ID = tblSalesOrder.CustomerID)" +
						" left join tblAddress on" +
						"     tblAddress.ID = tblCustomer.AddressID";
				if (whereClause != null) {
					query = query + whereClause;
				}
				// Sorting by invoice reference keeps orders on the same transport invoice next to
				// each other in the sheet.
				query = query + " order by tblSalesOrder.TransportInvoiceReference";
				try {
					// This result set stays open while each record runs a second query, so that
					// query uses Params.db_statement2; JDBC closes a Statement's open result set
					// when the same Statement executes another query.
					ResultSet resultSet = Params.db_statement.executeQuery(query);
					while (resultSet.next()) {

						salesOrderID = resultSet.getLong(1);
						salesOrderNumber = resultSet.getString(2);
						orderPlacedDate.setDate(resultSet.getDate(3));
						deliveryReportDate.setDate(resultSet.getDate(4));
						customerName = resultSet.getString(5);
						postcode = resultSet.getString(6);
						distributionCharge.setAmount(resultSet.getFloat(7));
						transportInvoicedDate.setDate(resultSet.getDate(8));
						transportInvoiceReference = resultSet.getString(9);
						transportInvoiceAmount.setAmount(resultSet.getFloat(10));
						transportCreditReference = resultSet.getString(11);
						transportInvoiceApprovedStr = resultSet.getString(12);

						if (salesOrderNumber != null) {
							salesOrderNumber = salesOrderNumber.trim();
						}
						if (customerName != null) {
							customerName = customerName.trim();
						}
						if (postcode != null) {
							postcode = postcode.trim();
						}
						if (transportInvoiceReference != null) {
							transportInvoiceReference = transportInvoiceReference.trim();
						}
						if (transportCreditReference != null) {
							transportCreditReference = transportCreditReference.trim();
						}

						// Only the exact value T counts as approved; null or any other value is
						// written as No.
						transportInvoiceApproved = false;
						if (transportInvoiceApprovedStr != null && transportInvoiceApprovedStr.equals("T")) {
							transportInvoiceApproved = true;
						}

						// Reset before summing this order's items, because the field keeps its
						// value from the previous order.
						numberOfCases.setAmount(0.0);

						// Fetches every item of the current order so its cases can be totalled.
						query2 = " select tblProduct.BottlesPerCase," +
								"        tblSalesOrderItem.CasesOrdered," +
								"        tblSalesOrderItem.BottlesOrdered" +
								" from   tblSalesOrderItem" +
								" left join tblProduct on" +
								"     tblProduct.ID = tblSalesOrderItem.ProductID" +
								" where  tblSalesOrderItem.SalesOrderID = " + salesOrderID;

						ResultSet resultSet2 = Params.db_statement2.executeQuery(query2);
						while (resultSet2.next()) {
							int bottlesPerCase = resultSet2.getInt(1);
							int casesOrdered = resultSet2.getInt(2);
							int bottlesOrdered = resultSet2.getInt(3);

							// Quantities are converted to bottles and back to cases with fractions
							// kept. Example: 3 cases and 4 bottles at 12 bottles per case is 40
							// bottles, giving 3.333 cases.
							int totalBottles = (casesOrdered * bottlesPerCase) + bottlesOrdered;
							numberOfCases.setAmount(numberOfCases.getAmount() + (float) totalBottles / (float) bottlesPerCase);

						}
						resultSet2.close();

						// Columns 6 and 9 are written as numbers so the SUM formulas over columns
						// G and J in the total row can add them.
						row = workSheet.createRow(rowId);
						setCell(row, (short) (0), normalCenterStyle, salesOrderNumber);
						setCell(row, (short) (1), normalCenterStyle, orderPlacedDate.getText());
						setCell(row, (short) (2), normalCenterStyle, deliveryReportDate.getText());
						setCell(row, (short) (3), normalStyle, customerName);
						setCell(row, (short) (4), normalCenterStyle, postcode);
						setCell(row, (short) (5), normalRightStyle, (float) numberOfCases.getAmount());
						setCell(row, (short) (6), amountStyle, (float) distributionCharge.getAmount());
						setCell(row, (short) (7), normalCenterStyle, transportInvoicedDate.getText());
						setCell(row, (short) (8), normalCenterStyle, transportInvoiceReference);
						setCell(row, (short) (9), amountStyle, (float) transportInvoiceAmount.getAmount());
						setCell(row, (short) (10), normalCenterStyle, transportCreditReference);
						setCell(row, (short) (11), normalCenterStyle, transportInvoiceApproved);

						// The row is written before the stop check, so the record read when a
						// cancel is noticed still appears in the sheet but is not counted in the
						// progress.
						rowId++;

						if (!keepRunning) {
							break;
						}

						recordCount++;
						setProgress();

						// A minimal pause that lets other threads, such as the event dispatch
						// thread repainting the progress bar, run between records.
						sleep(0, 1);
					}
					resultSet.close();

				} catch (SQLException ex) {
					// Database errors are wrapped with their state and code, as for the count
					// query.
					throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
				} catch (Exception e) {
					// Other exceptions, including InterruptedException from sleep, pass through
					// unchanged to run.
					throw e;
				}

			} else if (formatParam.getSelectedIndex() == format_INVOICE_SKU) {

				LightDateField deliveryReportDate = new LightDateField();
				deliveryReportDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
				LightAmountField distributionCharge = new LightAmountField();
				LightAmountField transportInvoiceAmount = new LightAmountField();
				distributionCharge.setAmountFormat(Params.amountFormat);
				transportInvoiceAmount.setAmountFormat(Params.amountFormat);

				long salesOrderID;
				String salesOrderNumber;
				String transportInvoiceReference;
				String transportInvoiceApprovedStr;
				boolean transportInvoiceApproved;
				String productDescription;
				int bottlesPerCase;
				int casesOrdered;
				int bottlesOrdered;

				// The left joins give one row per order item, or a single row with null item
				// columns for an order that has none; getInt returns 0 for such nulls.
				query = " select tblSalesOrder.ID," +
						"        tblSalesOrder.SalesOrderNumber," +
						"        tblSalesOrder.DeliveryReportDate," +
						"        tblSalesOrder.DistributionCharge," +
						"        tblSalesOrder.TransportInvoiceReference," +
						"        tblSalesOrder.TransportInvoiceAmount," +
						"        tblSalesOrder.TransportInvoiceApproved," +
						"        tblSalesOrderItem.CasesOrdered," +
						"        tblSalesOrderItem.BottlesOrdered," +
						"        tblProduct.Description," +
						"        tblProduct.BottlesPerCase" +
						" from   (tblSalesOrder" +
						" left join tblSalesOrderItem on" +
						"     tblSalesOrderItem.SalesOrderID = tblSalesOrder.ID)" +
						" left join tblProduct on" +
						"     tblProduct.ID = tblSalesOrderItem.ProductID";
				if (whereClause != null) {
					query = query + whereClause;
				}
				// Sorting by reference and then description places every line for the same product
				// on the same invoice next to each other, which the group break below depends on.
				query = query + " order by tblSalesOrder.TransportInvoiceReference, tblProduct.Description";
				try {
					// The nested per-order query again goes through db_statement2 so this result
					// set stays open.
					ResultSet resultSet = Params.db_statement.executeQuery(query);
					while (resultSet.next()) {

						salesOrderID = resultSet.getLong(1);
						salesOrderNumber = resultSet.getString(2);
						deliveryReportDate.setDate(resultSet.getDate(3));
						distributionCharge.setAmount(resultSet.getFloat(4));
						transportInvoiceReference = resultSet.getString(5);
						transportInvoiceAmount.setAmount(resultSet.getFloat(6));
						transportInvoiceApprovedStr = resultSet.getString(7);
						casesOrdered = resultSet.getInt(8);
						bottlesOrdered = resultSet.getInt(9);
						productDescription = resultSet.getString(10);
						bottlesPerCase = resultSet.getInt(11);

						if (salesOrderNumber != null) {
							salesOrderNumber = salesOrderNumber.trim();
						}
						if (transportInvoiceReference != null) {
							transportInvoiceReference = transportInvoiceReference.trim();
						}
						if (productDescription != null) {
							productDescription = productDescription.trim();
						}

						transportInvoiceApproved = false;
						if (transportInvoiceApprovedStr != null && transportInvoiceApprovedStr.equals("T")) {
							transportInvoiceApproved = true;
						}

						// Cases for this line only, computed the same way as the per-order format.
						int totalBottles = (casesOrdered * bottlesPerCase) + bottlesOrdered;
						float totalCases = (float) totalBottles / (float) bottlesPerCase;

						// Totals the cases across every item of the order so the order's charge
						// can be shared among its lines.
						float totalSalesOrderCases = 0;
						query2 = " select tblProduct.BottlesPerCase," +
								"        tblSalesOrderItem.CasesOrdered," +
								"        tblSalesOrderItem.BottlesOrdered" +
								" from   tblSalesOrderItem" +
								" left join tblProduct on" +
								"     tblProduct.ID = tblSalesOrderItem.ProductID" +
								" where  tblSalesOrderItem.SalesOrderID = " + salesOrderID;

						// Runs once per item row, so an order with four items has its items read
						// four times.
						ResultSet resultSet2 = Params.db_statement2.executeQuery(query2);
						while (resultSet2.next()) {
							bottlesPerCase = resultSet2.getInt(1);
							casesOrdered = resultSet2.getInt(2);
							bottlesOrdered = resultSet2.getInt(3);
							totalBottles = (casesOrdered * bottlesPerCase) + bottlesOrdered;
							totalSalesOrderCases = totalSalesOrderCases + (float) totalBottles / (float) bottlesPerCase;
						}
						resultSet2.close();

						// Shares the order's charge in proportion to this line's cases: approved
						// orders use the transport invoice amount and others the distribution
						// charge. Example: an invoice amount of 60 and a 3-case line on a 12-case
						// order gives 60 times 3/12 = 15. An order with zero total cases gets a
						// share of 0.
						float chargePerSKU = 0;
						if (transportInvoiceApproved) {
							if (totalSalesOrderCases != 0) {
								chargePerSKU = (float) transportInvoiceAmount.getAmount() * (totalCases / totalSalesOrderCases);
							}
						} else {
							if (totalSalesOrderCases != 0) {
								chargePerSKU = (float) distributionCharge.getAmount() * (totalCases / totalSalesOrderCases);
							}
						}

						// Rows arrive sorted by invoice reference and then by description, so a
						// change in either value means the previous group is complete. The
						// empty-string checks stop an empty row being written before the first
						// group exists. The row written here holds the accumulated charge for the
						// finished group. Its case count is the sum of the cases read for that
						// group.
						if (!sameText(productDescription, currProductDescription) && !"".equals(currProductDescription) ||
								!sameText(transportInvoiceReference, currTransportInvoiceReference) && !"".equals(currTransportInvoiceReference)) {
							
							// The check runs before the current record is added, so the totals
							// written here hold only earlier records; the current record's cases
							// and charge go into the fresh totals just below.
							row = workSheet.createRow(rowId);
							setCell(row, (short) (0), wrapStyle, currProductDescription);
							setCell(row, (short) (1), normalCenterStyle, currTransportInvoiceReference);
							setCell(row, (short) (2), normalCenterStyle, currDeliveryReportDate);
							setCell(row, (short) (3), normalRightStyle, currTotalCases);
							currTotalCases = 0;
							setCell(row, (short) (4), amountStyle, totalChargePerSKU);

							rowId++;
							
							totalChargePerSKU = 0;
						}
						
						// The date kept for a group is the one from its most recently read record.
						currProductDescription = productDescription;
						currTransportInvoiceReference = transportInvoiceReference;
						currDeliveryReportDate = deliveryReportDate.getText();
						// Adds this line to the group, whether the group is new or continuing.
						currTotalCases = currTotalCases + totalCases;
						totalChargePerSKU = totalChargePerSKU + chargePerSKU;

						if (!keepRunning) {
							break;
						}

						recordCount++;
						setProgress();

						sleep(0, 1);
					}
					resultSet.close();

				} catch (SQLException ex) {
					throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
				} catch (Exception e) {
					throw e;
				}

			}

			// The loop writes a group only when the next one begins, so the last group is written
			// here; the emptiness check skips it when no rows were read. After a cancel this
			// writes the partly accumulated group.
			if (formatParam.getSelectedIndex() == format_INVOICE_SKU &&
					(!"".equals(currProductDescription) || !"".equals(currTransportInvoiceReference))) {
				
				row = workSheet.createRow(rowId);
				setCell(row, (short) (0), wrapStyle, currProductDescription);
				setCell(row, (short) (1), normalCenterStyle, currTransportInvoiceReference);
				setCell(row, (short) (2), normalCenterStyle, currDeliveryReportDate);
				setCell(row, (short) (3), normalRightStyle, currTotalCases);
				setCell(row, (short) (4), amountStyle, totalChargePerSKU);
				
				rowId++;
			
			}
			
			// Leaves one blank row between the data and the totals.
			rowId++;
			
			row = workSheet.createRow(rowId);
			if (formatParam.getSelectedIndex() == format_INVOICE) {
				setCell(row, (short) (5), boldRightStyle, "Total:");
				// The end row, rowId - 1 in one-based terms, is the last data row. Example: five
				// data rows at indices 3 to 7 leave rowId at 9 for the total row, giving
				// SUM(G4:G8) and SUM(J4:J8).
				setCellFormula(row, (short) (6), boldAmountStyle, "SUM(G" + firstDataRowId + ":G" + (rowId - 1) + ")");
				setCellFormula(row, (short) (9), boldAmountStyle, "SUM(J" + firstDataRowId + ":J" + (rowId - 1) + ")");
			} else if (formatParam.getSelectedIndex() == format_INVOICE_SKU) {
				setCell(row, (short) (2), boldRightStyle, "Total:");
				// In the per-product format the totals cover columns D and E, Total Cases and
				// Invoice Amount; the cases total uses the amount style, so it shows two decimals.
				setCellFormula(row, (short) (3), boldAmountStyle, "SUM(D" + firstDataRowId + ":D" + (rowId - 1) + ")");
				setCellFormula(row, (short) (4), boldAmountStyle, "SUM(E" + firstDataRowId + ":E" + (rowId - 1) + ")");
			}
			rowId++;

			if (formatParam.getSelectedIndex() == format_INVOICE) {
				// Widths are in 1/256 of a character: 2560 is 10 characters, 3072 is 12 and 11520
				// is 45, the widest, given to the customer column.
				workSheet.setColumnWidth((short) (0), (short) 2560);
				workSheet.setColumnWidth((short) (1), (short) 2560);
				workSheet.setColumnWidth((short) (2), (short) 2560);
				workSheet.setColumnWidth((short) (3), (short) 11520);
				workSheet.setColumnWidth((short) (4), (short) 2560);
				workSheet.setColumnWidth((short) (5), (short) 2560);
				workSheet.setColumnWidth((short) (6), (short) 3072);
				workSheet.setColumnWidth((short) (7), (short) 2560);
				workSheet.setColumnWidth((short) (8), (short) 3072);
				workSheet.setColumnWidth((short) (9), (short) 2560);
				workSheet.setColumnWidth((short) (10), (short) 3072);
				workSheet.setColumnWidth((short) (11), (short) 2560);
			} else if (formatParam.getSelectedIndex() == format_INVOICE_SKU) {
				// In the per-product layout the 45-character width goes to the description column,
				// which also wraps its text.
				workSheet.setColumnWidth((short) (0), (short) 11520);
				workSheet.setColumnWidth((short) (1), (short) 3072);
				workSheet.setColumnWidth((short) (2), (short) 2560);
				workSheet.setColumnWidth((short) (3), (short) 2560);
				workSheet.setColumnWidth((short) (4), (short) 2560);
			}

			// The footer ends with the year from Params.getCurrentDate(), so it follows the
			// application's date rather than the file's creation year.
			int currentYear = Params.getCurrentDate().get(Calendar.YEAR);
			workSheet.getFooter().setLeft("Copyright Acme Trading Co " + currentYear);

			// Gridlines are hidden because cell borders already outline the table; the sheet
			// prints landscape on A4.
			workSheet.setDisplayGridlines(false);
			workSheet.setAutobreaks(true);
			workSheet.setFitToPage(false);
			workSheet.getPrintSetup().setFitWidth((short) 1);
			workSheet.getPrintSetup().setFitHeight((short) 200);
			workSheet.getPrintSetup().setLandscape(true);
			workSheet.getPrintSetup().setPaperSize(PrintSetup.A4_PAPERSIZE);
		}

		/**
		 * Builds the Transfer Orders sheet the same way as the sales order sheet, but from
		 * transfer order tables: warehouses take the place of customers, the
		 * delivered-to-warehouse date serves as the delivery date, and TransportCost fills the
		 * Distribution Charge column.
		 */
		private void createTransferOrderDetails() throws Exception {

			int rowId = 0;

			// From here on the shared workSheet field points at this sheet, so the sales order
			// sheet is complete.
			workSheet = workBook.createSheet("Transfer Orders");

			statusLabel.setText("Processing transfer orders...");

			// The counters restart, so the progress bar begins again at 0% for transfer orders.
			numberOfRecords = 0;
			recordCount = 0;

			String query;
			String query2;

			// Built again from the same pickers, so all three sheets use identical date bounds.
			LightDateField dateFrom = new LightDateField();
			dateFrom.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
			dateFrom.setDate(dateFromParam.getSelectedDate());

			LightDateField dateTo = new LightDateField();
			dateTo.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
			dateTo.setDate(dateToParam.getSelectedDate());

			// Same fixed lower bound as the sales sheet, applied to the transfer order's placed
			// date.
			String whereClause = " where tblTransferOrder.OrderPlacedDate >= '2016-01-01'";

			// dateTypes
			if (dateTypeParam.getSelectedIndex() == dateType_INVOICE) {

				// Same three cases as for sales orders: between for two bounds, a single
				// comparison for one, nothing for none.
				if (!dateFrom.getText().equals("")) {
					if (!dateTo.getText().equals("")) {
						if (whereClause == null) {
							whereClause = " where   tblTransferOrder.TransportInvoicedDate between " + dateFrom.getDBQueryDate() + " and " + dateTo.getDBQueryDate();
						} else {
							whereClause = whereClause + " and    tblTransferOrder.TransportInvoicedDate between " + dateFrom.getDBQueryDate() + " and " + dateTo.getDBQueryDate();
						}
					} else {
						if (whereClause == null) {
							whereClause = " where   tblTransferOrder.TransportInvoicedDate >= " + dateFrom.getDBQueryDate();
						} else {
							whereClause = whereClause + " and    tblTransferOrder.TransportInvoicedDate >= " + dateFrom.getDBQueryDate();
						}
					}
				} else {
					if (!dateTo.getText().equals("")) {
						if (whereClause == null) {
							whereClause = " where   tblTransferOrder.TransportInvoicedDate <= " + dateTo.getDBQueryDate();
						} else {
							whereClause = whereClause + " and    tblTransferOrder.TransportInvoicedDate <= " + dateTo.getDBQueryDate();
						}
					}
				}
			} else if (dateTypeParam.getSelectedIndex() == dateType_DELIVERY) {
				// The Delivery type filters transfer orders on DeliveredToWarehouseDate.
				if (!dateFrom.getText().equals("")) {
					if (!dateTo.getText().equals("")) {
						if (whereClause == null) {
							whereClause = " where   tblTransferOrder.DeliveredToWarehouseDate between " + dateFrom.getDBQueryDate() + " and " + dateTo.getDBQueryDate();
						} else {
							whereClause = whereClause + " and    tblTransferOrder.DeliveredToWarehouseDate between " + dateFrom.getDBQueryDate() + " and " + dateTo.getDBQueryDate();
						}
					} else {
						if (whereClause == null) {
							whereClause = " where   tblTransferOrder.DeliveredToWarehouseDate >= " + dateFrom.getDBQueryDate();
						} else {
							whereClause = whereClause + " and    tblTransferOrder.DeliveredToWarehouseDate >= " + dateFrom.getDBQueryDate();
						}
					}
				} else {
					if (!dateTo.getText().equals("")) {
						if (whereClause == null) {
							whereClause = " where   tblTransferOrder.DeliveredToWarehouseDate <= " + dateTo.getDBQueryDate();
						} else {
							whereClause = whereClause + " and    tblTransferOrder.DeliveredToWarehouseDate <= " + dateTo.getDBQueryDate();
						}
					}
				}
			}

			// Invoiced filtering tests the transfer order's own TransportInvoicedDate for presence
			// or absence.
			if (invoicedParam.getSelectedIndex() != 0) {
				if (invoicedParam.getSelectedIndex() == booleanValue_YES) {
					if (whereClause == null) {
						whereClause = " where tblTransferOrder.TransportInvoicedDate is not null";
					} else {
						whereClause = whereClause + " and tblTransferOrder.TransportInvoicedDate is not null";
					}
				} else if (invoicedParam.getSelectedIndex() == booleanValue_NO) {
					if (whereClause == null) {
						whereClause = " where tblTransferOrder.TransportInvoicedDate is null";
					} else {
						whereClause = whereClause + " and tblTransferOrder.TransportInvoicedDate is null";
					}
				}
			}

			// As for sales orders, only the exact letters T and F match these filters.
			if (approvedParam.getSelectedIndex() != 0) {
				if (approvedParam.getSelectedIndex() == booleanValue_YES) {
					if (whereClause == null) {
						whereClause = " where   tblTransferOrder.TransportInvoiceApproved = 'T'";
					} else {
						whereClause = whereClause + " and    tblTransferOrder.TransportInvoiceApproved = 'T'";
					}
				} else if (approvedParam.getSelectedIndex() == booleanValue_NO) {
					if (whereClause == null) {
						whereClause = " where   tblTransferOrder.TransportInvoiceApproved = 'F'";
					} else {
						whereClause = whereClause + " and    tblTransferOrder.TransportInvoiceApproved = 'F'";
					}
				}
			}

			// One counted row per transfer order, with warehouse and address joined as in the data
			// query.
			if (formatParam.getSelectedIndex() == format_INVOICE) {
				query = " select count(*)" +
						" from   (tblTransferOrder" +
						" left join tblWarehouse on" +
						"     tblWarehouse.ID = tblTransferOrder.WarehouseID)" +
						" left join tblAddress on" +
						"     tblAddress.ID = tblWarehouse.AddressID";
				if (whereClause != null) {
					query = query + whereClause;
				}
				try {
					ResultSet resultSet = Params.db_statement.executeQuery(query);
					if (resultSet.next()) {
						numberOfRecords = resultSet.getInt(+1);
					}
					resultSet.close();
				} catch (SQLException ex) {
					throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
				}
			} else if (formatParam.getSelectedIndex() == format_INVOICE_SKU) {
				// One counted row per transfer order item, matching the per-product data query.
				query = " select count(*)" +
						" from   (tblTransferOrder" +
						" left join tblTransferOrderItem on" +
						"     tblTransferOrderItem.TransferOrderID = tblTransferOrder.ID)" +
						" left join tblProduct on" +
						"     tblProduct.ID = tblTransferOrderItem.ProductID";
				if (whereClause != null) {
					query = query + whereClause;
				}
				try {
					ResultSet resultSet = Params.db_statement.executeQuery(query);
					if (resultSet.next()) {
						numberOfRecords = resultSet.getInt(+1);
					}
					resultSet.close();
				} catch (SQLException ex) {
					throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
				}
			}


			// Same title block as the sales order sheet, with the title merged across the first
			// three columns.
			row = workSheet.createRow(rowId);
			workSheet.addMergedRegion(new CellRangeAddress(rowId, rowId, 0, 2));
			setCell(row, (short) (0), titleStyle, reportTitle);
			setCell(row, (short) (1), titleStyle, "");
			setCell(row, (short) (2), titleStyle, "");
			rowId++;
			rowId++;

			boolean showParams = false;

			// Repeats the filter rows so each sheet documents its own filters when printed alone.
			if (dateFromParam.getSelectedDate() != null && dateToParam.getSelectedDate() != null) {
				row = workSheet.createRow(rowId);
				workSheet.addMergedRegion(new CellRangeAddress(rowId, rowId, 1, 3));
				setCell(row, (short) (0), titleStyle, "Date:");
				setCell(row, (short) (1), titleStyle, dateFromParam.getText() + " to " + dateToParam.getText());
				setCell(row, (short) (2), titleStyle, "");
				setCell(row, (short) (3), titleStyle, "");
				rowId++;
				showParams = true;
			}
			if (invoicedParam.getSelectedIndex() > 0) {
				row = workSheet.createRow(rowId);
				workSheet.addMergedRegion(new CellRangeAddress(rowId, rowId, 1, 3));
				setCell(row, (short) (0), titleStyle, "Invoiced:");
				setCell(row, (short) (1), titleStyle, (String) invoicedParam.getSelectedItem());
				setCell(row, (short) (2), titleStyle, "");
				setCell(row, (short) (3), titleStyle, "");
				rowId++;
				showParams = true;
			}
			if (approvedParam.getSelectedIndex() > 0) {
				row = workSheet.createRow(rowId);
				workSheet.addMergedRegion(new CellRangeAddress(rowId, rowId, 1, 3));
				setCell(row, (short) (0), titleStyle, "Approved:");
				setCell(row, (short) (1), titleStyle, (String) approvedParam.getSelectedItem());
				setCell(row, (short) (2), titleStyle, "");
				setCell(row, (short) (3), titleStyle, "");
				rowId++;
				showParams = true;
			}
			// Adds the blank separator row only when a filter row was written.
			if (showParams) {
				rowId++;
			}

			// Column 3 is headed Warehouse here, matching the warehouse name written into it.
			row = workSheet.createRow(rowId);
			if (formatParam.getSelectedIndex() == format_INVOICE) {
				setCell(row, (short) (0), titleCenterStyle, "Transfer Order Number");
				setCell(row, (short) (1), titleCenterStyle, "Placed");
				setCell(row, (short) (2), titleCenterStyle, "Delivery");
				setCell(row, (short) (3), titleCenterStyle, "Warehouse");
				setCell(row, (short) (4), titleCenterStyle, "Postcode");
				setCell(row, (short) (5), titleCenterStyle, "Total Cases");
				setCell(row, (short) (6), titleCenterStyle, "Distribution Charge");
				setCell(row, (short) (7), titleCenterStyle, "Transport Invoiced");
				setCell(row, (short) (8), titleCenterStyle, "Invoice Ref");
				setCell(row, (short) (9), titleCenterStyle, "Invoice Amount");
				setCell(row, (short) (10), titleCenterStyle, "Credit Ref");
				setCell(row, (short) (11), titleCenterStyle, "Approved");
			} else if (formatParam.getSelectedIndex() == format_INVOICE_SKU) {
				setCell(row, (short) (0), titleCenterStyle, "Description");
				setCell(row, (short) (1), titleCenterStyle, "Invoice Ref");
				setCell(row, (short) (2), titleCenterStyle, "Delivery");
				setCell(row, (short) (3), titleCenterStyle, "Total Cases");
				setCell(row, (short) (4), titleCenterStyle, "Invoice Amount");
			}
			rowId++;
			// Example: with the date and Approved rows present, the header sits at index 5, data
			// starts at index 6, and the formulas begin at row 7.
			int firstDataRowId = rowId + 1;

			// Group state for the per-product format, starting empty for this sheet.
			String currProductDescription = "";
			String currTransportInvoiceReference = "";
			String currDeliveredToWarehouseDate = "";
			float currTotalCases = 0;
			float totalChargePerSKU = 0;

			if (formatParam.getSelectedIndex() == format_INVOICE) {

				// Reusable formatters refilled for each transfer order record.
				LightDateField orderPlacedDate = new LightDateField();
				LightDateField deliveredToWarehouseDate = new LightDateField();
				LightDateField transportInvoicedDate = new LightDateField();
				orderPlacedDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
				deliveredToWarehouseDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
				transportInvoicedDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
				LightAmountField numberOfCases = new LightAmountField();
				LightAmountField distributionCharge = new LightAmountField();
				LightAmountField transportInvoiceAmount = new LightAmountField();
				distributionCharge.setAmountFormat(Params.amountFormat);
				transportInvoiceAmount.setAmountFormat(Params.amountFormat);

				long transferOrderID;
				String transferOrderNumber;
				String warehouseName;
				String postcode;
				String transportInvoiceReference;
				String transportCreditReference;
				boolean transportInvoiceApproved;
				String transportInvoiceApprovedStr;

				// TransportCost is read as the seventh column and shown under Distribution Charge;
				// the tab after from acts as ordinary whitespace in the SQL.
				query = " select tblTransferOrder.ID," +
						"        tblTransferOrder.TransferOrderNumber," +
						"        tblTransferOrder.OrderPlacedDate," +
						"        tblTransferOrder.DeliveredToWarehouseDate," +
						"        tblWarehouse.Name," +
						"        tblAddress.Postcode," +
						"        tblTransferOrder.TransportCost," +
						"        tblTransferOrder.TransportInvoicedDate," +
						"        tblTransferOrder.TransportInvoiceReference," +
						"        tblTransferOrder.TransportInvoiceAmount," +
						"        tblTransferOrder.TransportCreditReference," +
						"        tblTransferOrder.TransportInvoiceApproved" +
						" from\t (tblTransferOrder" +
						" left join tblWarehouse on" +
						"     tblWarehouse.ID = tblTransferOrder.WarehouseID)" +
						" left join tblAddress on" +
						"     tblAddress.ID = tblWarehouse.AddressID";
				if (whereClause != null) {
					query = query + whereClause;
				}
				// Keeps transfers on the same transport invoice next to each other.
				query = query + " order by tblTransferOrder.TransportInvoiceReference";
				try {
					// The outer result set must stay open across the per-order item query, which
					// is why that query uses the second statement.
					ResultSet resultSet = Params.db_statement.executeQuery(query);
					while (resultSet.next()) {

						transferOrderID = resultSet.getLong(1);
						transferOrderNumber = resultSet.getString(2);
						orderPlacedDate.setDate(resultSet.getDate(3));
						deliveredToWarehouseDate.setDate(resultSet.getDate(4));
						warehouseName = resultSet.getString(5);
						postcode = resultSet.getString(6);
						distributionCharge.setAmount(resultSet.getFloat(7));
						transportInvoicedDate.setDate(resultSet.getDate(8));
						transportInvoiceReference = resultSet.getString(9);
						transportInvoiceAmount.setAmount(resultSet.getFloat(10));
						transportCreditReference = resultSet.getString(11);
						transportInvoiceApprovedStr = resultSet.getString(12);

						if (transferOrderNumber != null) {
							transferOrderNumber = transferOrderNumber.trim();
						}
						if (warehouseName != null) {
							warehouseName = warehouseName.trim();
						}
						if (postcode != null) {
							postcode = postcode.trim();
						}
						if (transportInvoiceReference != null) {
							transportInvoiceReference = transportInvoiceReference.trim();
						}
						if (transportCreditReference != null) {
							transportCreditReference = transportCreditReference.trim();
						}

						// Only the exact value T marks the transfer as approved.
						transportInvoiceApproved = false;
						if (transportInvoiceApprovedStr != null && transportInvoiceApprovedStr.equals("T")) {
							transportInvoiceApproved = true;
						}

						// Cleared before adding up this transfer's items.
						numberOfCases.setAmount(0.0);

						// Transfer items record CasesTransferred and BottlesTransferred, summed
						// per transfer order.
						query2 = " select tblProduct.BottlesPerCase," +
								"        tblTransferOrderItem.CasesTransferred," +
								"        tblTransferOrderItem.BottlesTransferred" +
								" from   tblTransferOrderItem" +
								" left join tblProduct on" +
								"     tblProduct.ID = tblTransferOrderItem.ProductID" +
								" where  tblTransferOrderItem.TransferOrderID = " + transferOrderID;

						ResultSet resultSet2 = Params.db_statement2.executeQuery(query2);
						while (resultSet2.next()) {
							int bottlesPerCase = resultSet2.getInt(1);
							int casesTransferred = resultSet2.getInt(2);
							int bottlesTransferred = resultSet2.getInt(3);

							// Example: 2 cases and 3 bottles at 6 bottles per case is 15 bottles,
							// giving 2.5 cases.
							int totalBottles = (casesTransferred * bottlesPerCase) + bottlesTransferred;
							numberOfCases.setAmount(numberOfCases.getAmount() + (float) totalBottles / (float) bottlesPerCase);

						}
						resultSet2.close();

						// Same twelve-column layout as the sales order sheet, with the warehouse
						// name in column 3.
						row = workSheet.createRow(rowId);
						setCell(row, (short) (0), normalCenterStyle, transferOrderNumber);
						setCell(row, (short) (1), normalCenterStyle, orderPlacedDate.getText());
						setCell(row, (short) (2), normalCenterStyle, deliveredToWarehouseDate.getText());
						setCell(row, (short) (3), normalStyle, warehouseName);
						setCell(row, (short) (4), normalCenterStyle, postcode);
						setCell(row, (short) (5), normalRightStyle, (float) numberOfCases.getAmount());
						setCell(row, (short) (6), amountStyle, (float) distributionCharge.getAmount());
						setCell(row, (short) (7), normalCenterStyle, transportInvoicedDate.getText());
						setCell(row, (short) (8), normalCenterStyle, transportInvoiceReference);
						setCell(row, (short) (9), amountStyle, (float) transportInvoiceAmount.getAmount());
						setCell(row, (short) (10), normalCenterStyle, transportCreditReference);
						setCell(row, (short) (11), normalCenterStyle, transportInvoiceApproved);

						rowId++;

						// As elsewhere, the row already written stays in the sheet when the loop
						// stops here.
						if (!keepRunning) {
							break;
						}

						recordCount++;
						setProgress();

						// Gives the event dispatch thread a chance to repaint between records.
						sleep(0, 1);
					}
					resultSet.close();

				} catch (SQLException ex) {
					// Wraps database errors with their state and code so run can show them.
					throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
				} catch (Exception e) {
					throw e;
				}

			} else if (formatParam.getSelectedIndex() == format_INVOICE_SKU) {

				LightDateField deliveredToWarehouseDate = new LightDateField();
				deliveredToWarehouseDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
				LightAmountField distributionCharge = new LightAmountField();
				LightAmountField transportInvoiceAmount = new LightAmountField();
				distributionCharge.setAmountFormat(Params.amountFormat);
				transportInvoiceAmount.setAmountFormat(Params.amountFormat);

				long transferOrderID;
				String transferOrderNumber;
				String transportInvoiceReference;
				String transportInvoiceApprovedStr;
				boolean transportInvoiceApproved;
				String productDescription;
				int bottlesPerCase;
				int casesTransferred;
				int bottlesTransferred;

				// One row per transfer item, with null item columns for a transfer that has no
				// items.
				query = " select tblTransferOrder.ID," +
						"        tblTransferOrder.TransferOrderNumber," +
						"        tblTransferOrder.DeliveredToWarehouseDate," +
						"        tblTransferOrder.TransportCost," +
						"        tblTransferOrder.TransportInvoiceReference," +
						"        tblTransferOrder.TransportInvoiceAmount," +
						"        tblTransferOrder.TransportInvoiceApproved," +
						"        tblTransferOrderItem.CasesTransferred," +
						"        tblTransferOrderItem.BottlesTransferred," +
						"        tblProduct.Description," +
						"        tblProduct.BottlesPerCase" +
						" from   (tblTransferOrder" +
						" left join tblTransferOrderItem on" +
						"     tblTransferOrderItem.TransferOrderID = tblTransferOrder.ID)" +
						" left join tblProduct on" +
						"     tblProduct.ID = tblTransferOrderItem.ProductID";
				if (whereClause != null) {
					query = query + whereClause;
				}
				// The group break below needs rows ordered by reference and then product
				// description.
				query = query + " order by tblTransferOrder.TransportInvoiceReference, tblProduct.Description";
				try {
					ResultSet resultSet = Params.db_statement.executeQuery(query);
					while (resultSet.next()) {

						transferOrderID = resultSet.getLong(1);
						transferOrderNumber = resultSet.getString(2);
						deliveredToWarehouseDate.setDate(resultSet.getDate(3));
						distributionCharge.setAmount(resultSet.getFloat(4));
						transportInvoiceReference = resultSet.getString(5);
						transportInvoiceAmount.setAmount(resultSet.getFloat(6));
						transportInvoiceApprovedStr = resultSet.getString(7);
						casesTransferred = resultSet.getInt(8);
						bottlesTransferred = resultSet.getInt(9);
						productDescription = resultSet.getString(10);
						bottlesPerCase = resultSet.getInt(11);

						if (transferOrderNumber != null) {
							transferOrderNumber = transferOrderNumber.trim();
						}
						if (transportInvoiceReference != null) {
							transportInvoiceReference = transportInvoiceReference.trim();
						}
						if (productDescription != null) {
							productDescription = productDescription.trim();
						}

						transportInvoiceApproved = false;
						if (transportInvoiceApprovedStr != null && transportInvoiceApprovedStr.equals("T")) {
							transportInvoiceApproved = true;
						}

						// Cases for this transfer line alone.
						int totalBottles = (casesTransferred * bottlesPerCase) + bottlesTransferred;
						float totalCases = (float) totalBottles / (float) bottlesPerCase;

						// The transfer's total cases over all its items, used as the denominator
						// of the share.
						float totalTransferOrderCases = 0;
						query2 = " select tblProduct.BottlesPerCase," +
								"        tblTransferOrderItem.CasesTransferred," +
								"        tblTransferOrderItem.BottlesTransferred" +
								" from   tblTransferOrderItem" +
								" left join tblProduct on" +
								"     tblProduct.ID = tblTransferOrderItem.ProductID" +
								" where  tblTransferOrderItem.TransferOrderID = " + transferOrderID;

						ResultSet resultSet2 = Params.db_statement2.executeQuery(query2);
						while (resultSet2.next()) {
							bottlesPerCase = resultSet2.getInt(1);
							casesTransferred = resultSet2.getInt(2);
							bottlesTransferred = resultSet2.getInt(3);
							totalBottles = (casesTransferred * bottlesPerCase) + bottlesTransferred;
							totalTransferOrderCases = totalTransferOrderCases + (float) totalBottles / (float) bottlesPerCase;
						}
						resultSet2.close();

						// Example: an unapproved transfer with TransportCost 40 and a 5-case line
						// out of 20 cases gets 40 times 5/20 = 10.
						float chargePerSKU = 0;
						if (transportInvoiceApproved) {
							if (totalTransferOrderCases != 0) {
								chargePerSKU = (float) transportInvoiceAmount.getAmount() * (totalCases / totalTransferOrderCases);
							}
						} else {
							if (totalTransferOrderCases != 0) {
								chargePerSKU = (float) distributionCharge.getAmount() * (totalCases / totalTransferOrderCases);
							}
						}

						// Groups by product and invoice reference together: the same product under
						// two references gives two rows, and so does one reference with two
						// products. The empty starting values stop the first record from writing a
						// row.
						if (!sameText(productDescription, currProductDescription) && !"".equals(currProductDescription) ||
								!sameText(transportInvoiceReference, currTransportInvoiceReference) && !"".equals(currTransportInvoiceReference)) {
							
							row = workSheet.createRow(rowId);
							setCell(row, (short) (0), wrapStyle, currProductDescription);
							setCell(row, (short) (1), normalCenterStyle, currTransportInvoiceReference);
							setCell(row, (short) (2), normalCenterStyle, currDeliveredToWarehouseDate);
							setCell(row, (short) (3), normalRightStyle, currTotalCases);
							currTotalCases = 0;
							setCell(row, (short) (4), amountStyle, totalChargePerSKU);

							rowId++;
							
							totalChargePerSKU = 0;
						}
						
						// The current record becomes part of the group being built, whether it
						// started a new group or continued the old one.
						currProductDescription = productDescription;
						currTransportInvoiceReference = transportInvoiceReference;
						currDeliveredToWarehouseDate = deliveredToWarehouseDate.getText();
						currTotalCases = currTotalCases + totalCases;
						totalChargePerSKU = totalChargePerSKU + chargePerSKU;

						if (!keepRunning) {
							break;
						}

						recordCount++;
						setProgress();

						sleep(0, 1);
					}
					resultSet.close();

				} catch (SQLException ex) {
					throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
				} catch (Exception e) {
					throw e;
				}

			}
		
			// Writes the last group, which the loop never reaches a following record for.
			if (formatParam.getSelectedIndex() == format_INVOICE_SKU &&
					(!"".equals(currProductDescription) || !"".equals(currTransportInvoiceReference))) {
				
				row = workSheet.createRow(rowId);
				setCell(row, (short) (0), wrapStyle, currProductDescription);
				setCell(row, (short) (1), normalCenterStyle, currTransportInvoiceReference);
				setCell(row, (short) (2), normalCenterStyle, currDeliveredToWarehouseDate);
				setCell(row, (short) (3), normalRightStyle, currTotalCases);
				setCell(row, (short) (4), amountStyle, totalChargePerSKU);
				
				rowId++;
			
			}
			
			// Blank row between the data and the totals, which keeps the formula end row one above
			// the total row.
			rowId++;
			
			row = workSheet.createRow(rowId);
			if (formatParam.getSelectedIndex() == format_INVOICE) {
				setCell(row, (short) (5), boldRightStyle, "Total:");
				// Example: three data rows at indices 3 to 5 leave rowId at 7, giving SUM(G4:G6)
				// and SUM(J4:J6).
				setCellFormula(row, (short) (6), boldAmountStyle, "SUM(G" + firstDataRowId + ":G" + (rowId - 1) + ")");
				setCellFormula(row, (short) (9), boldAmountStyle, "SUM(J" + firstDataRowId + ":J" + (rowId - 1) + ")");
			} else if (formatParam.getSelectedIndex() == format_INVOICE_SKU) {
				setCell(row, (short) (2), boldRightStyle, "Total:");
				setCellFormula(row, (short) (3), boldAmountStyle, "SUM(D" + firstDataRowId + ":D" + (rowId - 1) + ")");
				setCellFormula(row, (short) (4), boldAmountStyle, "SUM(E" + firstDataRowId + ":E" + (rowId - 1) + ")");
			}
			rowId++;

			if (formatParam.getSelectedIndex() == format_INVOICE) {
				// The same widths as the sales order sheet; the 45-character column holds
				// warehouse names here.
				workSheet.setColumnWidth((short) (0), (short) 2560);
				workSheet.setColumnWidth((short) (1), (short) 2560);
				workSheet.setColumnWidth((short) (2), (short) 2560);
				workSheet.setColumnWidth((short) (3), (short) 11520);
				workSheet.setColumnWidth((short) (4), (short) 2560);
				workSheet.setColumnWidth((short) (5), (short) 2560);
				workSheet.setColumnWidth((short) (6), (short) 3072);
				workSheet.setColumnWidth((short) (7), (short) 2560);
				workSheet.setColumnWidth((short) (8), (short) 3072);
				workSheet.setColumnWidth((short) (9), (short) 2560);
				workSheet.setColumnWidth((short) (10), (short) 3072);
				workSheet.setColumnWidth((short) (11), (short) 2560);
			} else if (formatParam.getSelectedIndex() == format_INVOICE_SKU) {
				workSheet.setColumnWidth((short) (0), (short) 11520);
				workSheet.setColumnWidth((short) (1), (short) 3072);
				workSheet.setColumnWidth((short) (2), (short) 2560);
				workSheet.setColumnWidth((short) (3), (short) 2560);
				workSheet.setColumnWidth((short) (4), (short) 2560);
			}

			// Same footer as the other sheets, built with the current year.
			int currentYear = Params.getCurrentDate().get(Calendar.YEAR);
			workSheet.getFooter().setLeft("Copyright Acme Trading Co " + currentYear);

			// Same display and print settings as the other sheets.
			workSheet.setDisplayGridlines(false);
			workSheet.setAutobreaks(true);
			workSheet.setFitToPage(false);
			workSheet.getPrintSetup().setFitWidth((short) 1);
			workSheet.getPrintSetup().setFitHeight((short) 200);
			workSheet.getPrintSetup().setLandscape(true);
			workSheet.getPrintSetup().setPaperSize(PrintSetup.A4_PAPERSIZE);
		}
		
		/**
		 * Builds the Returns sheet like the other two, from return tables: customers and addresses
		 * as for sales orders, the collection date as the delivery date, HSLCollection as the
		 * charge column, and TransportInvoiceNo as the invoice reference for ordering and
		 * grouping.
		 */
		private void createReturnDetails() throws Exception {

			int rowId = 0;

			// The last sheet; after this method returns, createFile writes the workbook.
			workSheet = workBook.createSheet("Returns");

			statusLabel.setText("Processing returns...");

			// The counters restart for returns, so the progress bar begins again from 0%.
			numberOfRecords = 0;
			recordCount = 0;

			String query;
			String query2;

			LightDateField dateFrom = new LightDateField();
			dateFrom.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
			dateFrom.setDate(dateFromParam.getSelectedDate());

			LightDateField dateTo = new LightDateField();
			dateTo.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
			dateTo.setDate(dateToParam.getSelectedDate());

			// Same fixed lower bound as the other sheets, applied to the return's placed date.
			String whereClause = " where tblReturn.PlacedDate >= '2016-01-01'";

			// dateTypes
			if (dateTypeParam.getSelectedIndex() == dateType_INVOICE) {

				// Invoice date bounds apply to the return's TransportInvoicedDate, using the same
				// three cases as the other sheets.
				if (!dateFrom.getText().equals("")) {
					if (!dateTo.getText().equals("")) {
						if (whereClause == null) {
							whereClause = " where   tblReturn.TransportInvoicedDate between " + dateFrom.getDBQueryDate() + " and " + dateTo.getDBQueryDate();
						} else {
							whereClause = whereClause + " and    tblReturn.TransportInvoicedDate between " + dateFrom.getDBQueryDate() + " and " + dateTo.getDBQueryDate();
						}
					} else {
						if (whereClause == null) {
							whereClause = " where   tblReturn.TransportInvoicedDate >= " + dateFrom.getDBQueryDate();
						} else {
							whereClause = whereClause + " and    tblReturn.TransportInvoicedDate >= " + dateFrom.getDBQueryDate();
						}
					}
				} else {
					if (!dateTo.getText().equals("")) {
						if (whereClause == null) {
							whereClause = " where   tblReturn.TransportInvoicedDate <= " + dateTo.getDBQueryDate();
						} else {
							whereClause = whereClause + " and    tblReturn.TransportInvoicedDate <= " + dateTo.getDBQueryDate();
						}
					}
				}
			} else if (dateTypeParam.getSelectedIndex() == dateType_DELIVERY) {
				// The Delivery type filters returns on CollectionDate.
				if (!dateFrom.getText().equals("")) {
					if (!dateTo.getText().equals("")) {
						if (whereClause == null) {
							whereClause = " where   tblReturn.CollectionDate between " + dateFrom.getDBQueryDate() + " and " + dateTo.getDBQueryDate();
						} else {
							whereClause = whereClause + " and    tblReturn.CollectionDate between " + dateFrom.getDBQueryDate() + " and " + dateTo.getDBQueryDate();
						}
					} else {
						if (whereClause == null) {
							whereClause = " where   tblReturn.CollectionDate >= " + dateFrom.getDBQueryDate();
						} else {
							whereClause = whereClause + " and    tblReturn.CollectionDate >= " + dateFrom.getDBQueryDate();
						}
					}
				} else {
					if (!dateTo.getText().equals("")) {
						if (whereClause == null) {
							whereClause = " where   tblReturn.CollectionDate <= " + dateTo.getDBQueryDate();
						} else {
							whereClause = whereClause + " and    tblReturn.CollectionDate <= " + dateTo.getDBQueryDate();
						}
					}
				}
			}

			// Invoiced filtering tests the return's TransportInvoicedDate for presence or absence.
			if (invoicedParam.getSelectedIndex() != 0) {
				if (invoicedParam.getSelectedIndex() == booleanValue_YES) {
					if (whereClause == null) {
						whereClause = " where tblReturn.TransportInvoicedDate is not null";
					} else {
						whereClause = whereClause + " and tblReturn.TransportInvoicedDate is not null";
					}
				} else if (invoicedParam.getSelectedIndex() == booleanValue_NO) {
					if (whereClause == null) {
						whereClause = " where tblReturn.TransportInvoicedDate is null";
					} else {
						whereClause = whereClause + " and tblReturn.TransportInvoicedDate is null";
					}
				}
			}

			// Approved filtering matches the return's flag against T or F exactly.
			if (approvedParam.getSelectedIndex() != 0) {
				if (approvedParam.getSelectedIndex() == booleanValue_YES) {
					if (whereClause == null) {
						whereClause = " where   tblReturn.TransportInvoiceApproved = 'T'";
					} else {
						whereClause = whereClause + " and    tblReturn.TransportInvoiceApproved = 'T'";
					}
				} else if (approvedParam.getSelectedIndex() == booleanValue_NO) {
					if (whereClause == null) {
						whereClause = " where   tblReturn.TransportInvoiceApproved = 'F'";
					} else {
						whereClause = whereClause + " and    tblReturn.TransportInvoiceApproved = 'F'";
					}
				}
			}

			// One counted row per return, with customer and address joined as in the data query.
			if (formatParam.getSelectedIndex() == format_INVOICE) {
				query = " select count(*)" +
						" from   (tblReturn" +
						" left join tblCustomer on" +
						"     tblCustomer.ID = tblReturn.CustomerID)" +
						" left join tblAddress on" +
						"     tblAddress.ID = tblCustomer.AddressID";
				if (whereClause != null) {
					query = query + whereClause;
				}
				try {
					ResultSet resultSet = Params.db_statement.executeQuery(query);
					if (resultSet.next()) {
						numberOfRecords = resultSet.getInt(+1);
					}
					resultSet.close();
				} catch (SQLException ex) {
					throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
				}
			} else if (formatParam.getSelectedIndex() == format_INVOICE_SKU) {
				// One counted row per return item, matching the per-product data query.
				query = " select count(*)" +
						" from   (tblReturn" +
						" left join tblReturnItem on" +
						"     tblReturnItem.ReturnID = tblReturn.ID)" +
						" left join tblProduct on" +
						"     tblProduct.ID = tblReturnItem.ProductID";
				if (whereClause != null) {
					query = query + whereClause;
				}
				try {
					ResultSet resultSet = Params.db_statement.executeQuery(query);
					if (resultSet.next()) {
						numberOfRecords = resultSet.getInt(+1);
					}
					resultSet.close();
				} catch (SQLException ex) {
					throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
				}
			}


			// Same title block as the other sheets.
			row = workSheet.createRow(rowId);
			workSheet.addMergedRegion(new CellRangeAddress(rowId, rowId, 0, 2));
			setCell(row, (short) (0), titleStyle, reportTitle);
			setCell(row, (short) (1), titleStyle, "");
			setCell(row, (short) (2), titleStyle, "");
			rowId++;
			rowId++;

			boolean showParams = false;

			// The Date row again appears only when both dates are chosen.
			if (dateFromParam.getSelectedDate() != null && dateToParam.getSelectedDate() != null) {
				row = workSheet.createRow(rowId);
				workSheet.addMergedRegion(new CellRangeAddress(rowId, rowId, 1, 3));
				setCell(row, (short) (0), titleStyle, "Date:");
				setCell(row, (short) (1), titleStyle, dateFromParam.getText() + " to " + dateToParam.getText());
				setCell(row, (short) (2), titleStyle, "");
				setCell(row, (short) (3), titleStyle, "");
				rowId++;
				showParams = true;
			}
			if (invoicedParam.getSelectedIndex() > 0) {
				row = workSheet.createRow(rowId);
				workSheet.addMergedRegion(new CellRangeAddress(rowId, rowId, 1, 3));
				setCell(row, (short) (0), titleStyle, "Invoiced:");
				setCell(row, (short) (1), titleStyle, (String) invoicedParam.getSelectedItem());
				setCell(row, (short) (2), titleStyle, "");
				setCell(row, (short) (3), titleStyle, "");
				rowId++;
				showParams = true;
			}
			if (approvedParam.getSelectedIndex() > 0) {
				row = workSheet.createRow(rowId);
				workSheet.addMergedRegion(new CellRangeAddress(rowId, rowId, 1, 3));
				setCell(row, (short) (0), titleStyle, "Approved:");
				setCell(row, (short) (1), titleStyle, (String) approvedParam.getSelectedItem());
				setCell(row, (short) (2), titleStyle, "");
				setCell(row, (short) (3), titleStyle, "");
				rowId++;
				showParams = true;
			}
			if (showParams) {
				rowId++;
			}

			// Column 2 is headed Collection, matching the collection date written into it.
			row = workSheet.createRow(rowId);
			if (formatParam.getSelectedIndex() == format_INVOICE) {
				setCell(row, (short) (0), titleCenterStyle, "Return Number");
				setCell(row, (short) (1), titleCenterStyle, "Placed");
				setCell(row, (short) (2), titleCenterStyle, "Collection");
				setCell(row, (short) (3), titleCenterStyle, "Customer");
				setCell(row, (short) (4), titleCenterStyle, "Postcode");
				setCell(row, (short) (5), titleCenterStyle, "Total Cases");
				setCell(row, (short) (6), titleCenterStyle, "Distribution Charge");
				setCell(row, (short) (7), titleCenterStyle, "Transport Invoiced");
				setCell(row, (short) (8), titleCenterStyle, "Invoice Ref");
				setCell(row, (short) (9), titleCenterStyle, "Invoice Amount");
				setCell(row, (short) (10), titleCenterStyle, "Credit Ref");
				setCell(row, (short) (11), titleCenterStyle, "Approved");
			} else if (formatParam.getSelectedIndex() == format_INVOICE_SKU) {
				setCell(row, (short) (0), titleCenterStyle, "Description");
				setCell(row, (short) (1), titleCenterStyle, "Invoice Ref");
				setCell(row, (short) (2), titleCenterStyle, "Delivery");
				setCell(row, (short) (3), titleCenterStyle, "Total Cases");
				setCell(row, (short) (4), titleCenterStyle, "Invoice Amount");
			}
			rowId++;
			// firstDataRowId follows the same one-based conversion as the other sheets.
			int firstDataRowId = rowId + 1;

			// Group state for the per-product format, starting empty for this sheet.
			String currProductDescription = "";
			String currTransportInvoiceReference = "";
			String currCollectionDate = "";
			float currTotalCases = 0;
			float totalChargePerSKU = 0;

			if (formatParam.getSelectedIndex() == format_INVOICE) {

				LightDateField placedDate = new LightDateField();
				LightDateField collectionDate = new LightDateField();
				LightDateField transportInvoicedDate = new LightDateField();
				placedDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
				collectionDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
				transportInvoicedDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
				LightAmountField numberOfCases = new LightAmountField();
				LightAmountField distributionCharge = new LightAmountField();
				LightAmountField transportInvoiceAmount = new LightAmountField();
				distributionCharge.setAmountFormat(Params.amountFormat);
				transportInvoiceAmount.setAmountFormat(Params.amountFormat);

				long returnID;
				String returnNumber;
				String customerName;
				String postcode;
				String transportInvoiceReference;
				String transportCreditReference;
				boolean transportInvoiceApproved;
				String transportInvoiceApprovedStr;

				// HSLCollection is read as the charge and TransportInvoiceNo as the invoice
				// reference; the other columns mirror the sales order query.
				query = " select tblReturn.ID," +
						"        tblReturn.ReturnNumber," +
						"        tblReturn.PlacedDate," +
						"        tblReturn.CollectionDate," +
						"        tblCustomer.TradingName," +
						"        tblAddress.Postcode," +
						"        tblReturn.HSLCollection," +
						"        tblReturn.TransportInvoicedDate," +
						"        tblReturn.TransportInvoiceNo," +
						"        tblReturn.TransportInvoiceAmount," +
						"        tblReturn.TransportCreditReference," +
						"        tblReturn.TransportInvoiceApproved" +
						" from   (tblReturn" +
						" left join tblCustomer on" +
						"     tblCustomer.ID = tblReturn.CustomerID)" +
						" left join tblAddress on" +
						"     tblAddress.ID = tblCustomer.AddressID";
				if (whereClause != null) {
					query = query + whereClause;
				}
				// Sorting by TransportInvoiceNo keeps returns on the same transport invoice
				// together.
				query = query + " order by tblReturn.TransportInvoiceNo";
				try {
					// The per-return item query uses the second statement so this result set stays
					// open.
					ResultSet resultSet = Params.db_statement.executeQuery(query);
					while (resultSet.next()) {

						returnID = resultSet.getLong(1);
						returnNumber = resultSet.getString(2);
						placedDate.setDate(resultSet.getDate(3));
						collectionDate.setDate(resultSet.getDate(4));
						customerName = resultSet.getString(5);
						postcode = resultSet.getString(6);
						distributionCharge.setAmount(resultSet.getFloat(7));
						transportInvoicedDate.setDate(resultSet.getDate(8));
						transportInvoiceReference = resultSet.getString(9);
						transportInvoiceAmount.setAmount(resultSet.getFloat(10));
						transportCreditReference = resultSet.getString(11);
						transportInvoiceApprovedStr = resultSet.getString(12);

						if (returnNumber != null) {
							returnNumber = returnNumber.trim();
						}
						if (customerName != null) {
							customerName = customerName.trim();
						}
						if (postcode != null) {
							postcode = postcode.trim();
						}
						if (transportInvoiceReference != null) {
							transportInvoiceReference = transportInvoiceReference.trim();
						}
						if (transportCreditReference != null) {
							transportCreditReference = transportCreditReference.trim();
						}

						// Only the exact value T marks the return as approved.
						transportInvoiceApproved = false;
						if (transportInvoiceApprovedStr != null && transportInvoiceApprovedStr.equals("T")) {
							transportInvoiceApproved = true;
						}

						numberOfCases.setAmount(0.0);

						// Return items record CasesReturned and BottlesReturned, summed per
						// return.
						query2 = " select tblProduct.BottlesPerCase," +
								"        tblReturnItem.CasesReturned," +
								"        tblReturnItem.BottlesReturned" +
								" from   tblReturnItem" +
								" left join tblProduct on" +
								"     tblProduct.ID = tblReturnItem.ProductID" +
								" where  tblReturnItem.ReturnID = " + returnID;

						ResultSet resultSet2 = Params.db_statement2.executeQuery(query2);
						while (resultSet2.next()) {
							int bottlesPerCase = resultSet2.getInt(1);
							int casesReturned = resultSet2.getInt(2);
							int bottlesReturned = resultSet2.getInt(3);

							// Loose bottles may exceed a case: 1 case and 12 bottles at 12 bottles
							// per case is 24 bottles, giving 2.0 cases.
							int totalBottles = (casesReturned * bottlesPerCase) + bottlesReturned;
							numberOfCases.setAmount(numberOfCases.getAmount() + (float) totalBottles / (float) bottlesPerCase);

						}
						resultSet2.close();

						// Same twelve-column layout as the sales order sheet, with the collection
						// date in column 2.
						row = workSheet.createRow(rowId);
						setCell(row, (short) (0), normalCenterStyle, returnNumber);
						setCell(row, (short) (1), normalCenterStyle, placedDate.getText());
						setCell(row, (short) (2), normalCenterStyle, collectionDate.getText());
						setCell(row, (short) (3), normalStyle, customerName);
						setCell(row, (short) (4), normalCenterStyle, postcode);
						setCell(row, (short) (5), normalRightStyle, (float) numberOfCases.getAmount());
						setCell(row, (short) (6), amountStyle, (float) distributionCharge.getAmount());
						setCell(row, (short) (7), normalCenterStyle, transportInvoicedDate.getText());
						setCell(row, (short) (8), normalCenterStyle, transportInvoiceReference);
						setCell(row, (short) (9), amountStyle, (float) transportInvoiceAmount.getAmount());
						setCell(row, (short) (10), normalCenterStyle, transportCreditReference);
						setCell(row, (short) (11), normalCenterStyle, transportInvoiceApproved);

						rowId++;

						// The row already written stays in the sheet when the loop stops here.
						if (!keepRunning) {
							break;
						}

						recordCount++;
						setProgress();

						sleep(0, 1);
					}
					// Closed only after the loop ends, since the loop reads from it to the end.
					resultSet.close();

				} catch (SQLException ex) {
					throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
				} catch (Exception e) {
					throw e;
				}

			} else if (formatParam.getSelectedIndex() == format_INVOICE_SKU) {

				LightDateField collectionDate = new LightDateField();
				collectionDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
				LightAmountField distributionCharge = new LightAmountField();
				LightAmountField transportInvoiceAmount = new LightAmountField();
				distributionCharge.setAmountFormat(Params.amountFormat);
				transportInvoiceAmount.setAmountFormat(Params.amountFormat);

				long returnID;
				String returnNumber;
				String transportInvoiceReference;
				String transportInvoiceApprovedStr;
				boolean transportInvoiceApproved;
				String productDescription;
				int bottlesPerCase;
				int casesReturned;
				int bottlesReturned;

				// One row per return item; HSLCollection supplies the charge shared among the
				// lines.
				query = " select tblReturn.ID," +
						"        tblReturn.ReturnNumber," +
						"        tblReturn.CollectionDate," +
						"        tblReturn.HSLCollection," +
						"        tblReturn.TransportInvoiceNo," +
						"        tblReturn.TransportInvoiceAmount," +
						"        tblReturn.TransportInvoiceApproved," +
						"        tblReturnItem.CasesReturned," +
						"        tblReturnItem.BottlesReturned," +
						"        tblProduct.Description," +
						"        tblProduct.BottlesPerCase" +
						" from   (tblReturn" +
						" left join tblReturnItem on" +
						"     tblReturnItem.ReturnID = tblReturn.ID)" +
						" left join tblProduct on" +
						"     tblProduct.ID = tblReturnItem.ProductID";
				if (whereClause != null) {
					query = query + whereClause;
				}
				// The grouping below relies on this order of invoice number and then product
				// description.
				query = query + " order by tblReturn.TransportInvoiceNo, tblProduct.Description";
				try {
					ResultSet resultSet = Params.db_statement.executeQuery(query);
					while (resultSet.next()) {

						returnID = resultSet.getLong(1);
						returnNumber = resultSet.getString(2);
						collectionDate.setDate(resultSet.getDate(3));
						distributionCharge.setAmount(resultSet.getFloat(4));
						transportInvoiceReference = resultSet.getString(5);
						transportInvoiceAmount.setAmount(resultSet.getFloat(6));
						transportInvoiceApprovedStr = resultSet.getString(7);
						casesReturned = resultSet.getInt(8);
						bottlesReturned = resultSet.getInt(9);
						productDescription = resultSet.getString(10);
						bottlesPerCase = resultSet.getInt(11);

						if (returnNumber != null) {
							returnNumber = returnNumber.trim();
						}
						if (transportInvoiceReference != null) {
							transportInvoiceReference = transportInvoiceReference.trim();
						}
						if (productDescription != null) {
							productDescription = productDescription.trim();
						}

						transportInvoiceApproved = false;
						if (transportInvoiceApprovedStr != null && transportInvoiceApprovedStr.equals("T")) {
							transportInvoiceApproved = true;
						}

						// Cases for this return line alone.
						int totalBottles = (casesReturned * bottlesPerCase) + bottlesReturned;
						float totalCases = (float) totalBottles / (float) bottlesPerCase;

						// The return's total cases over all its items, used to share its charge.
						float totalReturnCases = 0;
						query2 = " select tblProduct.BottlesPerCase," +
								"        tblReturnItem.CasesReturned," +
								"        tblReturnItem.BottlesReturned" +
								" from   tblReturnItem" +
								" left join tblProduct on" +
								"     tblProduct.ID = tblReturnItem.ProductID" +
								" where  tblReturnItem.ReturnID = " + returnID;

						ResultSet resultSet2 = Params.db_statement2.executeQuery(query2);
						while (resultSet2.next()) {
							bottlesPerCase = resultSet2.getInt(1);
							casesReturned = resultSet2.getInt(2);
							bottlesReturned = resultSet2.getInt(3);
							totalBottles = (casesReturned * bottlesPerCase) + bottlesReturned;
							totalReturnCases = totalReturnCases + (float) totalBottles / (float) bottlesPerCase;
						}
						resultSet2.close();
						
						// Example: an approved return with invoice amount 30 and a 2-case line out
						// of 6 cases gets 30 times 2/6 = 10.
						float chargePerSKU = 0;
						if (transportInvoiceApproved) {
							if (totalReturnCases != 0) {
								chargePerSKU = (float) transportInvoiceAmount.getAmount() * (totalCases / totalReturnCases);
							}
						} else {
							if (totalReturnCases != 0) {
								chargePerSKU = (float) distributionCharge.getAmount() * (totalCases / totalReturnCases);
							}
						}

						// A change of product or invoice number closes the group being built and
						// writes it before the current record starts the next one.
						if (!sameText(productDescription, currProductDescription) && !"".equals(currProductDescription) ||
								!sameText(transportInvoiceReference, currTransportInvoiceReference) && !"".equals(currTransportInvoiceReference)) {
							
							row = workSheet.createRow(rowId);
							setCell(row, (short) (0), wrapStyle, currProductDescription);
							setCell(row, (short) (1), normalCenterStyle, currTransportInvoiceReference);
							setCell(row, (short) (2), normalCenterStyle, currCollectionDate);
							setCell(row, (short) (3), normalRightStyle, currTotalCases);
							currTotalCases = 0;
							setCell(row, (short) (4), amountStyle, totalChargePerSKU);

							rowId++;
							
							totalChargePerSKU = 0;
						}
						
						// The collection date kept for the group is the one from its latest
						// record.
						currProductDescription = productDescription;
						currTransportInvoiceReference = transportInvoiceReference;
						currCollectionDate = collectionDate.getText();
						currTotalCases = currTotalCases + totalCases;
						totalChargePerSKU = totalChargePerSKU + chargePerSKU;

						if (!keepRunning) {
							break;
						}

						recordCount++;
						setProgress();

						sleep(0, 1);
					}
					resultSet.close();

				} catch (SQLException ex) {
					throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
				} catch (Exception e) {
					throw e;
				}

			}
		
			// Writes the final group, as in the other sheets.
			if (formatParam.getSelectedIndex() == format_INVOICE_SKU &&
					(!"".equals(currProductDescription) || !"".equals(currTransportInvoiceReference))) {
				
				row = workSheet.createRow(rowId);
				setCell(row, (short) (0), wrapStyle, currProductDescription);
				setCell(row, (short) (1), normalCenterStyle, currTransportInvoiceReference);
				setCell(row, (short) (2), normalCenterStyle, currCollectionDate);
				setCell(row, (short) (3), normalRightStyle, currTotalCases);
				setCell(row, (short) (4), amountStyle, totalChargePerSKU);
				
				rowId++;
			
			}
			
			// Blank row between the data and the totals.
			rowId++;
			
			row = workSheet.createRow(rowId);
			if (formatParam.getSelectedIndex() == format_INVOICE) {
				setCell(row, (short) (5), boldRightStyle, "Total:");
				// The formulas cover the first data row through the row just above the blank one,
				// as in the other sheets.
				setCellFormula(row, (short) (6), boldAmountStyle, "SUM(G" + firstDataRowId + ":G" + (rowId - 1) + ")");
				setCellFormula(row, (short) (9), boldAmountStyle, "SUM(J" + firstDataRowId + ":J" + (rowId - 1) + ")");
			} else if (formatParam.getSelectedIndex() == format_INVOICE_SKU) {
				setCell(row, (short) (2), boldRightStyle, "Total:");
				setCellFormula(row, (short) (3), boldAmountStyle, "SUM(D" + firstDataRowId + ":D" + (rowId - 1) + ")");
				setCellFormula(row, (short) (4), boldAmountStyle, "SUM(E" + firstDataRowId + ":E" + (rowId - 1) + ")");
			}
			rowId++;

			// Same widths as the other sheets; the 45-character column holds customer names.
			if (formatParam.getSelectedIndex() == format_INVOICE) {
				workSheet.setColumnWidth((short) (0), (short) 2560);
				workSheet.setColumnWidth((short) (1), (short) 2560);
				workSheet.setColumnWidth((short) (2), (short) 2560);
				workSheet.setColumnWidth((short) (3), (short) 11520);
				workSheet.setColumnWidth((short) (4), (short) 2560);
				workSheet.setColumnWidth((short) (5), (short) 2560);
				workSheet.setColumnWidth((short) (6), (short) 3072);
				workSheet.setColumnWidth((short) (7), (short) 2560);
				workSheet.setColumnWidth((short) (8), (short) 3072);
				workSheet.setColumnWidth((short) (9), (short) 2560);
				workSheet.setColumnWidth((short) (10), (short) 3072);
				workSheet.setColumnWidth((short) (11), (short) 2560);
			} else if (formatParam.getSelectedIndex() == format_INVOICE_SKU) {
				workSheet.setColumnWidth((short) (0), (short) 11520);
				workSheet.setColumnWidth((short) (1), (short) 3072);
				workSheet.setColumnWidth((short) (2), (short) 2560);
				workSheet.setColumnWidth((short) (3), (short) 2560);
				workSheet.setColumnWidth((short) (4), (short) 2560);
			}

			// Same footer as the other sheets, built with the current year.
			int currentYear = Params.getCurrentDate().get(Calendar.YEAR);
			workSheet.getFooter().setLeft("Copyright Acme Trading Co " + currentYear);

			// Same display and print settings as the other sheets.
			workSheet.setDisplayGridlines(false);
			workSheet.setAutobreaks(true);
			workSheet.setFitToPage(false);
			workSheet.getPrintSetup().setFitWidth((short) 1);
			workSheet.getPrintSetup().setFitHeight((short) 200);
			workSheet.getPrintSetup().setLandscape(true);
			workSheet.getPrintSetup().setPaperSize(PrintSetup.A4_PAPERSIZE);
		}
		
	}
}
