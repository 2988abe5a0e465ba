/*
 * Builds an Excel workbook listing every accrual whose start and end dates cover a user-chosen
 * date range, with one row per brand per calendar month showing the deal's forecast, the month's
 * forecast, the month's invoiced amount and a remaining-amount formula. A modal dialog collects
 * the from and to dates and shows a progress bar. Start validates both dates and launches
 * WriteFileThread, which counts accruals in init and then, in createFile, walks them, resolves
 * each accrual's brands, queries monthly totals and saves the sheet. The dialog and the worker
 * share the record counters, exportFile and the worker's cancel flag.
 */
package com.welrira.hsl;

import com.welrira.textfields.LightDateField;
import com.welrira.textfields.LightDateTimeField;
import com.welrira.utils.EscapeDialog;
import com.welrira.utils.StringManager;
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
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JButton;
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
 * Holds the dialog widgets, the progress counters and the worker thread for one report run. Each
 * instance builds and shows its own dialog from the constructor.
 */
public class ExportAccrualsWithOutstandingInvoicesToExcel {

    /**
     * Indexed by the zero-based Calendar month, so index 0 is January. ReportMonth.getMonthName
     * reads it to build the "Mon-YYYY" period text in column G.
     */
    private static final String[] monthNames = {"Jan", "Feb", "Mar", "Apr", "May", "Jun",
                                                "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};

    /**
     * Serves as the dialog title, as the text of the merged heading cell A1, and as the argument
     * to Params.getReportFile when the output file is chosen.
     */
    private String reportTitle = "Accruals With Outstanding Invoices Report";
    /**
     * Set by init to the count of all accruals, with no date filter applied. It is the denominator
     * in setProgress, and it is never zero there, because init throws before any progress is
     * shown.
     */
    private int numberOfRecords = 0;
    /**
     * Incremented once for every accrual row createFile reads, including rows skipped by the date
     * test. This lets it reach numberOfRecords when the whole result set has been read.
     */
    private int recordCount = 0;
    private EscapeDialog dialog;
    private JProgressBar progressBar;
    private JLabel progressLabel;
    private JButton start = new JButton("Start");
    private JButton cancel = new JButton("Cancel");
    /**
     * Assigned in createFile before the workbook is built. It is read later by exportComplete to
     * open the finished file.
     */
    private File exportFile = null;
    /**
     * Stays null until Start is first pressed. The window listeners test for null, because the
     * dialog can be closed before any run has started.
     */
    private WriteFileThread writeFileThread = null;
    /**
     * The from and to pickers are both created empty. Their selected dates feed checkMand,
     * getReportMonths and the coverage test in createFile.
     */
    private JDatePicker dateFromParam;
    private JDatePicker dateToParam;


    /** Constructor */
    public ExportAccrualsWithOutstandingInvoicesToExcel() {
        // Everything the object needs is built inside createDialog, which also makes the dialog
        // visible as its last step.
        createDialog();
    }


    /** Create dialog used to hold the progress bar */
    private void createDialog() {
        // The dialog is parented to the application frame from Params. The third argument passed
        // is true.
        dialog = new EscapeDialog(Params.frame, reportTitle, true);
        dialog.addWindowListener(new WindowAdapter() {
            public void windowOpened(WindowEvent e) {
            }
            // Closing only clears the worker's flag; it does not stop the thread directly. The
            // worker notices the flag after it finishes the accrual it is on. windowClosed repeats
            // the same call, and a second call changes nothing because cancel only ever sets the
            // flag to false.
            public void windowClosing(WindowEvent e) {
                if (writeFileThread != null) { writeFileThread.cancel(); }
            }
            public void windowClosed(WindowEvent e) {
                if (writeFileThread != null) { writeFileThread.cancel(); }
            }
        });
        // Create report parameters
        dateFromParam = new JDatePicker() {
            @Override
            public void commitEdit() {
                // If the user commits a date whose month field is unset in the picker's model, the
                // month is filled in from Params.getCurrentDate. Any failure in this step is
                // swallowed, so the commit still goes ahead.
                if (!dateModel.isSet(Calendar.MONTH)) {
                    try {
                        dateModel.set(Calendar.MONTH, Params.getCurrentDate().get(Calendar.MONTH));
                    } catch (Exception ex) {
                        // Ignore
                    }
                }
                // Fills a missing year from the current date in the same way. After both steps, a
                // day-only entry picks up the current month and year before it is committed.
                if (!dateModel.isSet(Calendar.YEAR)) {
                    try {
                        dateModel.set(Calendar.YEAR, Params.getCurrentDate().get(Calendar.YEAR));
                    } catch (Exception ex) {
                        // Ignore
                    }
                }
                // The superclass commit runs last, so the month and year filled in above become
                // part of the committed date.
                super.commitEdit();
            }
        };
        // The to picker below is built exactly like this one.
        dateFromParam.setPreferredSize(new Dimension(110, 20));
        dateFromParam.setEditable(true);
        // Starting with no date selected means checkMand rejects Start until the user picks a date
        // explicitly.
        dateFromParam.setSelectedDate(null);
        dateToParam = new JDatePicker() {
            @Override
            public void commitEdit() {
                if (!dateModel.isSet(Calendar.MONTH)) {
                    try {
                        dateModel.set(Calendar.MONTH, Params.getCurrentDate().get(Calendar.MONTH));
                    } catch (Exception ex) {
                        // Ignore
                    }
                }
                if (!dateModel.isSet(Calendar.YEAR)) {
                    try {
                        dateModel.set(Calendar.YEAR, Params.getCurrentDate().get(Calendar.YEAR));
                    } catch (Exception ex) {
                        // Ignore
                    }
                }
                super.commitEdit();
            }
        };
        dateToParam.setPreferredSize(new Dimension(110, 20));
        dateToParam.setEditable(true);
        dateToParam.setSelectedDate(null);
        // The range 0 to 100 matches the whole-number percentage that setProgress calculates.
        // setStringPainted shows that percentage as text on the bar.
        progressBar = new JProgressBar(JProgressBar.HORIZONTAL, 0, 100);
        progressBar.setPreferredSize(new Dimension(800, 25));
        progressBar.setStringPainted(true);
        progressLabel = new JLabel(" ");
        progressLabel.setFont(progressLabel.getFont().deriveFont(Font.PLAIN));
        progressLabel.setForeground(Color.black);
        // Start button pressed
        start.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                try {
                    // checkMand throws an exception whose message names the missing date. The
                    // catch below shows that message, leaves Start enabled and keeps Cancel
                    // disabled.
                    checkMand();
                    start.setEnabled(false);
                    cancel.setEnabled(true);
                    // A fresh thread is created for every press, because a Java Thread object can
                    // only be started once.
                    writeFileThread = new WriteFileThread();
                    writeFileThread.start();
                } catch (Exception ex) {
                    start.setEnabled(true);
                    cancel.setEnabled(false);
                    JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                }
            }
        });
        // Cancel button pressed
        cancel.setEnabled(false);
        cancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                // Only sets the worker's flag. Cancel is enabled only after Start has assigned
                // writeFileThread, so the field is not null when this handler runs.
                writeFileThread.cancel();
            }
        });
        // Create date from and date to panel
        JPanel datePanel = new JPanel();
        // Both pickers sit on one left-aligned row, separated by the "To:" label. The single "Date
        // from:" label sits in labelsPanel to their left.
        datePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        datePanel.add(dateFromParam);
        datePanel.add(new JLabel("    To: "));
        datePanel.add(dateToParam);
        JPanel labelsPanel = new JPanel();
        // In a GridLayout, a column count of zero means one row with as many columns as there are
        // components.
        labelsPanel.setLayout(new GridLayout(1, 0, 0, 7));
        labelsPanel.add(new JLabel("Date from: "));
        JPanel fieldsPanel = new JPanel();
        fieldsPanel.setLayout(new GridLayout(1, 0, 0, 3));
        fieldsPanel.add(datePanel);
        // Create parameters panel
        JPanel paramsPanel = new JPanel();
        paramsPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        paramsPanel.add(labelsPanel);
        paramsPanel.add(fieldsPanel);
        // Create progress panel
        JPanel progressPanel = new JPanel();
        progressPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 5));
        progressPanel.add(progressBar);
        JPanel labelPanel = new JPanel();
        labelPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        labelPanel.add(progressLabel);
        // Create detail panel
        Box detailBox = Box.createVerticalBox();
        Box paramsBox = Box.createHorizontalBox();
        Box progressBox = Box.createHorizontalBox();
        Box labelBox = Box.createHorizontalBox();
        paramsBox.add(paramsPanel);
        progressBox.add(progressPanel);
        labelBox.add(labelPanel);
        detailBox.add(Box.createVerticalStrut(10));
        detailBox.add(paramsBox);
        detailBox.add(Box.createVerticalStrut(10));
        detailBox.add(progressBox);
        detailBox.add(Box.createVerticalStrut(10));
        detailBox.add(labelBox);
        detailBox.setBorder(new EmptyBorder(5, 5, 0, 5));
        // Create control panel
        JPanel controlPanel = new JPanel();
        // Two rows with any number of columns, so Start is stacked above Cancel on the right-hand
        // side of the dialog.
        controlPanel.setLayout(new GridLayout(2, 0, 0, 10));
        controlPanel.add(start);
        controlPanel.add(cancel);
        controlPanel.setBorder(new EmptyBorder(10, 0, 35, 5));
        // Add to dialog
        dialog.getContentPane().add(detailBox, BorderLayout.CENTER);
        dialog.getContentPane().add(controlPanel, BorderLayout.EAST);
        // Size and display the dialog
        dialog.pack();
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension dialogSize = dialog.getSize();
		// An oversized height is replaced by half the screen height, and an oversized width is
		// clamped to the screen width. The adjusted size is used only in the centring arithmetic
		// on the next lines. For example, a 950x200 dialog on a 1920x1080 screen is placed at
		// (485, 440).
		if (dialogSize.height > screenSize.height) { dialogSize.height = screenSize.height / 2; }
		if (dialogSize.width > screenSize.width) { dialogSize.width = screenSize.width; }
		dialog.setLocation((screenSize.width - dialogSize.width) / 2, (screenSize.height - dialogSize.height) / 2);
		// This is the last step, so every component has been added and laid out before the dialog
		// is shown.
		dialog.setVisible(true);
    }


    /** Check mandatory fields */
    private void checkMand() throws Exception {
        // Check date from
        if (dateFromParam.getSelectedDate() == null) {
            // Focus is moved to the empty picker before the exception is thrown. The from date is
            // checked first, so when both dates are empty only the from-date message appears.
            dateFromParam.requestFocus();
            throw new Exception("Enter a from date");
        }
        // Check date to
        if (dateToParam.getSelectedDate() == null) {
            dateToParam.requestFocus();
            throw new Exception("Enter a to date");
        }
    }


    /** Used to inform the user of the progress of the creation of the spreadsheet */
    private void setProgress() {
        // Works out the rounded percentage of accruals processed. For example, 37 of 150 gives
        // 0.2467 times 100, which is 24.67; this rounds to 25 and is shown as "25%".
        // numberOfRecords is at least 1 here, because init rejects zero.
        Double progressPct = new Double(Math.round(((double)recordCount / (double)numberOfRecords) * 100));
        int progress = progressPct.intValue();
        progressBar.setValue(progress);
        progressBar.setString(progress+"%");
        // Formats with the default locale's grouping, so 1234 displays as "1,234" in English
        // locales.
        NumberFormat numberFormat = NumberFormat.getInstance();
        progressLabel.setText("    "+numberFormat.format(recordCount)+" records exported [out of "+numberFormat.format(numberOfRecords)+"]");
	}


    /** Once the creation of the spreadsheet is complete - open the spreadsheet automatically */
    private void exportComplete() {
        // Called at the end of createFile on the worker thread. If the file cannot be opened, an
        // error dialog is shown and the failure goes no further.
        try {
            // Open the generated spreadsheet in the default application
            Desktop.open(exportFile);
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }
    }


    /** Inform the user of an error in the creation of the spreadsheet */
    public void threadException(final String exceptionMessage, final String exceptionTitle) {
        // Show the message on the event dispatch thread
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                JOptionPane.showMessageDialog(Params.frame, exceptionMessage, exceptionTitle, JOptionPane.ERROR_MESSAGE);
            }
        });
	}


    /** This is used to run the creation of the spreadsheet on a different thread, so the progress bar can be displayed */
    class WriteFileThread extends Thread {
        /**
         * Cleared by cancel from the dialog. createFile reads it after each included accrual, and
         * again before it opens the finished file.
         */
        private boolean keepRunning = true;
        /**
         * The workbook and sheet are created in createFile. row always holds the row currently
         * being filled.
         */
        private XSSFWorkbook workBook = null;
        private XSSFSheet workSheet = null;
        private XSSFRow row = null;
        //Font
        private XSSFFont titleFont = null;
        private XSSFFont normalFont = null;
        private XSSFFont boldFont = null;
        //Styles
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

        /** Call the method to build the spreadsheet */
        public void run() {
            // init runs before createFile so that numberOfRecords is set, and an empty table is
            // rejected before any file work starts. The dialog is disposed only when both steps
            // succeed.
            try {
                init();
                createFile();
                dialog.dispose();
            } catch (Exception e) {
                // On failure the dialog stays open with Start enabled again, so the dates can be
                // changed and the run retried. The error text is shown through threadException.
                start.setEnabled(true);
                cancel.setEnabled(false);
                threadException(e.getMessage(), "Error");
            }
        }

        /** Cancel the creation of the spreadsheet */
        public void cancel() {
            // Only clears the flag. The worker finishes the current accrual, stops reading rows,
            // still writes the file with the rows produced so far, and then skips opening it.
            keepRunning = false;
        }

        /** Set a cell with a String value. Return the created cell */
        private XSSFCell setCell(XSSFRow row, short column, XSSFCellStyle style, String value) {
            // Creates a new cell in the given column, stores the value as rich text and then
            // applies the style. The column is a short, which is why every caller casts its column
            // index.
            XSSFCell cell = row.createCell(column);
            cell.setCellValue(new XSSFRichTextString(value));
            cell.setCellStyle(style);
            return cell;
        }

        /** Set a cell with a float value. Return the created cell */
        private XSSFCell setCell(XSSFRow row, short column, XSSFCellStyle style, float value) {
            // The float value is stored in the cell as a number, so Excel can total it or use it
            // in formulas.
            XSSFCell cell = row.createCell(column);
            cell.setCellValue(value);
            cell.setCellStyle(style);
            return cell;
        }

        /** Set a cell with a boolean value. Return the created cell */
        private XSSFCell setCell(XSSFRow row, short column, XSSFCellStyle style, boolean value) {
            XSSFCell cell = row.createCell(column);
            cell.setCellValue(value);
            cell.setCellStyle(style);
            return cell;
        }

        /** Set a cell with a formula. Return the created cell */
        private XSSFCell setCellFormula(XSSFRow row, short column, XSSFCellStyle style, String formula) {
            // The formula is given without a leading "="; createFile passes text such as "H4-I4".
            XSSFCell cell = row.createCell(column);
            cell.setCellFormula(formula);
            cell.setCellStyle(style);
            return cell;
        }

        /** Set all the styles to use in the spreadsheet */
        private void setCellStyles(String amountFormat) {
            // Both format objects come from the same workbook. getFormat turns a format pattern
            // into the index that setDataFormat expects.
            XSSFDataFormat amntFormat = workBook.createDataFormat();
            XSSFDataFormat pctFormat = workBook.createDataFormat();
            // Title
            titleStyle = workBook.createCellStyle();
            titleStyle.setFont(titleFont);
            titleStyle.setWrapText(true);
            titleStyle.setBorderTop(CellStyle.BORDER_THIN);
            titleStyle.setBorderBottom(CellStyle.BORDER_THIN);
            titleStyle.setBorderLeft(CellStyle.BORDER_THIN);
            titleStyle.setBorderRight(CellStyle.BORDER_THIN);
            // Title Center
            titleCenterStyle = workBook.createCellStyle();
            titleCenterStyle.setFont(titleFont);
            titleCenterStyle.setWrapText(true);
            titleCenterStyle.setBorderTop(CellStyle.BORDER_THIN);
            titleCenterStyle.setBorderBottom(CellStyle.BORDER_THIN);
            titleCenterStyle.setBorderLeft(CellStyle.BORDER_THIN);
            titleCenterStyle.setBorderRight(CellStyle.BORDER_THIN);
            titleCenterStyle.setAlignment(CellStyle.ALIGN_CENTER);
            // Normal
            normalStyle = workBook.createCellStyle();
            normalStyle.setFont(normalFont);
            normalStyle.setBorderTop(CellStyle.BORDER_THIN);
            normalStyle.setBorderBottom(CellStyle.BORDER_THIN);
            normalStyle.setBorderLeft(CellStyle.BORDER_THIN);
            normalStyle.setBorderRight(CellStyle.BORDER_THIN);
            normalStyle.setVerticalAlignment(CellStyle.VERTICAL_TOP);
            // Normal center
            normalCenterStyle = workBook.createCellStyle();
            normalCenterStyle.setFont(normalFont);
            normalCenterStyle.setBorderTop(CellStyle.BORDER_THIN);
            normalCenterStyle.setBorderBottom(CellStyle.BORDER_THIN);
            normalCenterStyle.setBorderLeft(CellStyle.BORDER_THIN);
            normalCenterStyle.setBorderRight(CellStyle.BORDER_THIN);
            normalCenterStyle.setAlignment(CellStyle.ALIGN_CENTER);
            normalCenterStyle.setVerticalAlignment(CellStyle.VERTICAL_TOP);
            // Normal right
            normalRightStyle = workBook.createCellStyle();
            normalRightStyle.setFont(normalFont);
            normalRightStyle.setBorderTop(CellStyle.BORDER_THIN);
            normalRightStyle.setBorderBottom(CellStyle.BORDER_THIN);
            normalRightStyle.setBorderLeft(CellStyle.BORDER_THIN);
            normalRightStyle.setBorderRight(CellStyle.BORDER_THIN);
            normalRightStyle.setAlignment(CellStyle.ALIGN_RIGHT);
            normalRightStyle.setVerticalAlignment(CellStyle.VERTICAL_TOP);
            // Bold right
            boldRightStyle = workBook.createCellStyle();
            boldRightStyle.setFont(boldFont);
            boldRightStyle.setBorderTop(CellStyle.BORDER_THIN);
            boldRightStyle.setBorderBottom(CellStyle.BORDER_THIN);
            boldRightStyle.setBorderLeft(CellStyle.BORDER_THIN);
            boldRightStyle.setBorderRight(CellStyle.BORDER_THIN);
            boldRightStyle.setAlignment(CellStyle.ALIGN_RIGHT);
            boldRightStyle.setVerticalAlignment(CellStyle.VERTICAL_TOP);
            // Wrap
            wrapStyle = workBook.createCellStyle();
            wrapStyle.setFont(normalFont);
            wrapStyle.setWrapText(true);
            wrapStyle.setBorderTop(CellStyle.BORDER_THIN);
            wrapStyle.setBorderBottom(CellStyle.BORDER_THIN);
            wrapStyle.setBorderLeft(CellStyle.BORDER_THIN);
            wrapStyle.setBorderRight(CellStyle.BORDER_THIN);
            wrapStyle.setVerticalAlignment(CellStyle.VERTICAL_TOP);
            // Amount
            amountStyle = workBook.createCellStyle();
            amountStyle.setFont(normalFont);
            // With "#,##0.00" as the pattern, the value 1234.5 displays as "1,234.50".
            amountStyle.setDataFormat(amntFormat.getFormat(amountFormat));
            amountStyle.setBorderTop(CellStyle.BORDER_THIN);
            amountStyle.setBorderBottom(CellStyle.BORDER_THIN);
            amountStyle.setBorderLeft(CellStyle.BORDER_THIN);
            amountStyle.setBorderRight(CellStyle.BORDER_THIN);
            amountStyle.setVerticalAlignment(CellStyle.VERTICAL_TOP);
            // Bold Amount
            boldAmountStyle = workBook.createCellStyle();
            boldAmountStyle.setFont(boldFont);
            boldAmountStyle.setDataFormat(amntFormat.getFormat(amountFormat));
            boldAmountStyle.setBorderTop(CellStyle.BORDER_THIN);
            boldAmountStyle.setBorderBottom(CellStyle.BORDER_THIN);
            boldAmountStyle.setBorderLeft(CellStyle.BORDER_THIN);
            boldAmountStyle.setBorderRight(CellStyle.BORDER_THIN);
            boldAmountStyle.setVerticalAlignment(CellStyle.VERTICAL_TOP);
            // Number
            numberStyle = workBook.createCellStyle();
            numberStyle.setFont(normalFont);
            // This style shows whole numbers with grouping, so 12345 displays as "12,345".
            numberStyle.setDataFormat(amntFormat.getFormat("#,##0"));
            numberStyle.setBorderTop(CellStyle.BORDER_THIN);
            numberStyle.setBorderBottom(CellStyle.BORDER_THIN);
            numberStyle.setBorderLeft(CellStyle.BORDER_THIN);
            numberStyle.setBorderRight(CellStyle.BORDER_THIN);
            numberStyle.setVerticalAlignment(CellStyle.VERTICAL_TOP);
            // Percent
            percentStyle = workBook.createCellStyle();
            percentStyle.setFont(normalFont);
            // The value 0.25 displays as "25%".
            percentStyle.setDataFormat(pctFormat.getFormat("0%"));
            percentStyle.setBorderTop(CellStyle.BORDER_THIN);
            percentStyle.setBorderBottom(CellStyle.BORDER_THIN);
            percentStyle.setBorderLeft(CellStyle.BORDER_THIN);
            percentStyle.setBorderRight(CellStyle.BORDER_THIN);
            percentStyle.setVerticalAlignment(CellStyle.VERTICAL_TOP);
        }

        /** Get the months that will be displayed in the spreadsheet given the date from and date to selected */
        private Vector<ReportMonth> getReportMonths() {
            // Build a vector containing all the months that needs to be shown on the spreadsheet
            Vector<ReportMonth> reportMonths = new Vector<ReportMonth>();
            // Set the date from fields
            LightDateField dateFrom = new LightDateField();
            dateFrom.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
            dateFrom.setDate(dateFromParam.getSelectedDate());
            // Set the date to field
            LightDateField dateTo = new LightDateField();
            dateTo.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
            dateTo.setDate(dateToParam.getSelectedDate());
            // Set the report month
            Calendar reportDate = Calendar.getInstance();
            reportDate.set(Calendar.DATE, 1);
            reportDate.set(Calendar.MONTH, dateFrom.getDate().get(Calendar.MONTH));
            reportDate.set(Calendar.YEAR, dateFrom.getDate().get(Calendar.YEAR));
            // Run through each day
            int month = -1;
            int year = 0;
            // Steps one day at a time until the to date is reached. A month is added on the first
            // day seen in it, which is always its 1st. For example, from 15 Mar to 10 May adds
            // March on 1 Mar, April on 1 Apr and May on 1 May.
            while (reportDate.before(dateTo.getDate())) {
                // Check if new month or not
                if (reportDate.get(Calendar.MONTH) != month || reportDate.get(Calendar.YEAR) != year) {
                    // The clones keep these ReportMonth dates separate from reportDate, which goes
                    // on changing as the loop steps forward.
                    Calendar monthFromDate = (Calendar)reportDate.clone();
                    Calendar monthToDate = (Calendar)reportDate.clone();
                    // Adding one month and then subtracting one day gives the month's last day.
                    // For example, 1 Feb 2024 becomes 1 Mar and then 29 Feb.
                    monthToDate.add(Calendar.MONTH, 1);
                    monthToDate.add(Calendar.DATE, -1);
                    month = reportDate.get(Calendar.MONTH);
                    year = reportDate.get(Calendar.YEAR);
                    // Add the new month
                    reportMonths.addElement(new ReportMonth(month, year, monthFromDate, monthToDate));
                }
                // Increment to next day
                reportDate.add(Calendar.DATE, 1);
            }
            // After the loop, reportDate is at or past the to date. Its month is added if it is
            // not already present, for example when the loop never ran. A from date of 10 Jul with
            // a to date of 5 Jun yields July alone, so the vector is never empty.
            if (reportDate.get(Calendar.MONTH) != month || reportDate.get(Calendar.YEAR) != year) {
                Calendar monthFromDate = (Calendar)reportDate.clone();
                Calendar monthToDate = (Calendar)reportDate.clone();
                monthToDate.add(Calendar.MONTH, 1);
                monthToDate.add(Calendar.DATE, -1);
                month = reportDate.get(Calendar.MONTH);
                year = reportDate.get(Calendar.YEAR);
                // Add the new month
                reportMonths.addElement(new ReportMonth(month, year, monthFromDate, monthToDate));
            }
            return reportMonths;
        }

        /** Get total forecast for the accrual and the selected brand */
        private float getAccrualForecastTotal(long accrualID, int brandID, LightDateField accrualStartDate, LightDateField accrualEndDate) throws Exception {
            // Stays zero when the query returns no row.
            float accrualTotal = 0f;
            // Adds up the four forecast columns for every customer-accrual row of this accrual
            // whose product belongs to the brand. SQL BETWEEN includes both end dates, so rows on
            // the first and the last day are counted.
            String query2 = " select SUM(RetroPerCaseTotalForecast),"+
                            "        SUM(FreeStockTotalForecast),"+
                            "        SUM(SupplierSupportTotalForecast),"+
                            "        SUM(FixedFeeTotalForecast)"+
                            " from   tblCustomerAccrual"+
                            " where  AccrualID = "+accrualID+
                            " and    ProductID in (select ID from tblProduct where BrandID = "+brandID+")"+
                            " and    AccrualDate between "+accrualStartDate.getDBQueryDate()+" and "+accrualEndDate.getDBQueryDate();
            try {
                // Runs on db_statement2. Executing a new query on a JDBC Statement closes that
                // statement's previous ResultSet, so callers must not be reading another result
                // from it at the time.
                ResultSet resultSet2 = Params.db_statement2.executeQuery(query2);
                if (resultSet2.next()) {
                    // SUM over no matching rows returns SQL NULL, and getFloat returns 0 for NULL,
                    // so a missing figure adds nothing instead of failing. For example, 100.5, 0,
                    // 20 and NULL give a total of 120.5.
                    float retroPerCaseTotal = resultSet2.getFloat(1);
                    float freeStockTotal = resultSet2.getFloat(2);
                    float supplierSupportTotal = resultSet2.getFloat(3);
                    float fixedFeeTotal = resultSet2.getFloat(4);
                    accrualTotal = (retroPerCaseTotal + freeStockTotal + supplierSupportTotal + fixedFeeTotal);
                }
                resultSet2.close();
                return accrualTotal;
            } catch (SQLException ex) {
                // The SQL state and vendor error code are added to the message text, which reaches
                // the user through threadException.
                throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
            }
        }

        /** Get total invoiced for the accrual and the selected brand */
        private float getAccrualInvoicedTotal(long accrualID, int brandID, LightDateField accrualStartDate, LightDateField accrualEndDate) throws Exception {
            // Same shape as the forecast query, but it sums the four Invoiced columns. createFile
            // calls it only with the month bounds, never with the whole deal's period.
            float accrualTotal = 0f;
            String query2 = " select SUM(RetroPerCaseTotalInvoiced),"+
                            "        SUM(FreeStockTotalInvoiced),"+
                            "        SUM(SupplierSupportTotalInvoiced),"+
                            "        SUM(FixedFeeTotalInvoiced)"+
                            " from   tblCustomerAccrual"+
                            " where  AccrualID = "+accrualID+
                            " and    ProductID in (select ID from tblProduct where BrandID = "+brandID+")"+
                            " and    AccrualDate between "+accrualStartDate.getDBQueryDate()+" and "+accrualEndDate.getDBQueryDate();
            try {
                ResultSet resultSet2 = Params.db_statement2.executeQuery(query2);
                if (resultSet2.next()) {
                    float retroPerCaseTotal = resultSet2.getFloat(1);
                    float freeStockTotal = resultSet2.getFloat(2);
                    float supplierSupportTotal = resultSet2.getFloat(3);
                    float fixedFeeTotal = resultSet2.getFloat(4);
                    accrualTotal = (retroPerCaseTotal + freeStockTotal + supplierSupportTotal + fixedFeeTotal);
                }
                resultSet2.close();
                return accrualTotal;
            } catch (SQLException ex) {
                throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
            }
        }

        /** Get the number of accruals to run through for the spreadsheet */
        private void init() throws Exception {
            // Uses the same joins as the main query in createFile, with no WHERE clause. The count
            // therefore matches the number of rows that loop will read, which keeps the progress
            // denominator consistent with how often recordCount is incremented.
            String countQuery = " select count(*)"+
                                " from   (((tblAccrual left join tblCustomer on"+
                                "     tblCustomer.ID = tblAccrual.CustomerID) left join tblCustomerGroup on"+
                                "     tblCustomerGroup.ID = tblAccrual.CustomerGroupID) left join tblParentCustomer on"+
                                "     tblParentCustomer.ID = tblAccrual.ParentCustomerID) left join tblCommissionCompany on"+
                                "     tblCommissionCompany.ID = tblAccrual.CommissionCompanyID";
            try {
                ResultSet resultSet = Params.db_statement.executeQuery(countQuery);
                if (resultSet.next()) {
                    numberOfRecords = resultSet.getInt(1);
                }
                resultSet.close();
            } catch (SQLException ex) {
                throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
            }
            // A zero count stops the run before any workbook or file is created. The message
            // reaches the user through the catch in run.
            if (numberOfRecords == 0) { throw new Exception("No matching records found"); }
        }

        /* Create the spreadsheet */
        private void createFile() throws Exception {
            // Set the date from fields
            LightDateField dateFrom = new LightDateField();
            // Built from the pickers again, because getReportMonths keeps its copies local. These
            // copies are used in the coverage test on each accrual.
            dateFrom.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
            dateFrom.setDate(dateFromParam.getSelectedDate());
            // Set the date to field
            LightDateField dateTo = new LightDateField();
            dateTo.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
            dateTo.setDate(dateToParam.getSelectedDate());
            // Accrual start and end dates used within the queries
            LightDateField accrualStartDate = new LightDateField();
            // Reused for every accrual row, with new dates set at each row. They supply the
            // whole-deal forecast bounds and the text for columns D and E.
            accrualStartDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
            LightDateField accrualEndDate = new LightDateField();
            accrualEndDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
            // Report month start and end dates used within the queries
            LightDateField reportMonthStartDate = new LightDateField();
            // Reused for every report month, with new dates set before each pair of monthly
            // queries.
            reportMonthStartDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
            LightDateField reportMonthEndDate = new LightDateField();
            reportMonthEndDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
            // Get the vector of months to include in the spreadsheet
            Vector<ReportMonth> reportMonths = getReportMonths();
            int rowId = 0;
            // Report location and name
            exportFile = Params.getReportFile(reportTitle);
            // Create the workbook
            workBook = new XSSFWorkbook();
            workSheet = workBook.createSheet();
            // Fonts
            titleFont = workBook.createFont();
            // All three fonts are 8-point Tahoma. The title font and the bold font have identical
            // settings.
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
            // Amount Format
            String amountFormat = "#,##0.00";
            // Set the sheet styles
            setCellStyles(amountFormat);
            // Create header row
            row = workSheet.createRow(rowId);
            // The title is merged across A1:D1. Cells 1 to 3 are still created with titleStyle and
            // empty text so that the border is drawn across the full merged width.
            workSheet.addMergedRegion(new CellRangeAddress(rowId, rowId, 0, 3));
            setCell(row, (short)0, titleStyle, reportTitle);
            setCell(row, (short)1, titleStyle, "");
            setCell(row, (short)2, titleStyle, "");
            setCell(row, (short)3, titleStyle, "");
            // Incrementing twice leaves row 2 blank. Column headings go on Excel row 3, and data
            // starts at zero-based rowId 3, which is Excel row 4.
            rowId++;
            rowId++;
            // Create title row
            row = workSheet.createRow(rowId);
            setCell(row, (short)0, titleCenterStyle, "Customer");
            setCell(row, (short)1, titleCenterStyle, "Brand");
            setCell(row, (short)2, titleCenterStyle, "Deal No");
            setCell(row, (short)3, titleCenterStyle, "Start Date");
            setCell(row, (short)4, titleCenterStyle, "End Date");
            setCell(row, (short)5, titleCenterStyle, "Accrual Total For Deal");
            setCell(row, (short)6, titleCenterStyle, "Month Period");
            setCell(row, (short)7, titleCenterStyle, "Accrual For Period");
            setCell(row, (short)8, titleCenterStyle, "Amount Invoiced For Period");
            setCell(row, (short)9, titleCenterStyle, "Remaining Accrual For Period");
            rowId++;
            // Reads all accruals with every customer-name column that CustomerType can point to.
            // The left joins keep an accrual even when its name columns find no match.
            String query = " select tblAccrual.ID,"+
                           "        tblAccrual.CustomerType,"+
                           "        tblCustomer.TradingName,"+
                           "        tblCustomerGroup.Name,"+
                           "        tblParentCustomer.Name,"+
                           "        tblCommissionCompany.Name,"+
                           "        tblAccrual.StartDate,"+
                           "        tblAccrual.EndDate"+
                           " from   (((tblAccrual left join tblCustomer on"+
                           "     tblCustomer.ID = tblAccrual.CustomerID) left join tblCustomerGroup on"+
                           "     tblCustomerGroup.ID = tblAccrual.CustomerGroupID) left join tblParentCustomer on"+
                           "     tblParentCustomer.ID = tblAccrual.ParentCustomerID) left join tblCommissionCompany on"+
                           "     tblCommissionCompany.ID = tblAccrual.CommissionCompanyID";
            try {
                // The outer result uses db_statement, while the item and brand lookups use
                // db_statement2 and db_statement3. Because they are separate statements, this
                // result set stays open across the inner queries.
                ResultSet resultSet = Params.db_statement.executeQuery(query);
                while(resultSet.next()) {
                    long accrualID = resultSet.getLong(1);
                    int customerType = resultSet.getInt(2);
                    String customerName = resultSet.getString(3);
                    String customerGroupName = resultSet.getString(4);
                    String parentCustomerName = resultSet.getString(5);
                    String commissionCompanyName = resultSet.getString(6);
                    accrualStartDate.setDate(resultSet.getDate(7));
                    accrualEndDate.setDate(resultSet.getDate(8));
                    // Make sure that the accruals starts before date from and ends after date to
                    if (accrualStartDate.getDate().after(dateFrom.getDate()) || accrualEndDate.getDate().before(dateTo.getDate())) {
                        // Skipped accruals still count toward progress so the bar reaches 100%.
                        // Because of the continue, the cancel flag is not checked for skipped
                        // rows.
                        recordCount++;
                        setProgress(); // Don't include deal
                        continue;
                    }
                    // Check the type of customer for the accrual
                    String accrualCustomer = "";
                    // Customer type codes 0 to 4 choose which name is shown. Any other value
                    // leaves the Customer cell empty.
                    if (customerType == 0) { accrualCustomer = customerName; }
                    if (customerType == 1) { accrualCustomer = customerGroupName; }
                    if (customerType == 2) { accrualCustomer = parentCustomerName; }
                    if (customerType == 3) { accrualCustomer = commissionCompanyName; }
                    if (customerType == 4) { accrualCustomer = "All Customers"; }
                    // Create a vector which will hold the list of accrual brands
                    Vector<Brand> accrualBrands = new Vector<Brand>();
                    String query2 = " select tblAccrualItem.ItemID,"+
                                    "        tblAccrualItem.ProductType,"+
                                    "        tblAccrualItem.ProductID,"+
                                    "        tblAccrualItem.BrandID,"+
                                    "        tblAccrualItem.BrandOwnerID,"+
                                    "        tblBrand.Name,"+
                                    "        tblAccrualItem.AccrualType"+
                                    " from   tblAccrualItem left join tblBrand on"+
                                    "     tblBrand.ID = tblAccrualItem.BrandID"+
                                    " where  tblAccrualItem.AccrualID = "+accrualID;
                    // The item list is read from db_statement2, while the per-item brand lookups
                    // run on db_statement3 so that this result set stays open.
                    ResultSet resultSet2 = Params.db_statement2.executeQuery(query2);
                    while (resultSet2.next()) {
                        int accrualItemID = resultSet2.getInt(1);
                        int productType = resultSet2.getInt(2);
                        int accrualProductID = resultSet2.getInt(3);
                        int accrualBrandID = resultSet2.getInt(4);
                        int accrualBrandOwnerID = resultSet2.getInt(5);
                        String accrualBrandName = resultSet2.getString(6);
                        // The seventh column is read, but its value is not stored.
                        resultSet2.getInt(7);
                        // Get the accrual brand (Single product)
                        if (productType == 0) {
                            String query3 = " select tblBrand.ID,"+
                                            "        tblBrand.Name"+
                                            " from   tblProduct left join tblBrand on"+
                                            "     tblBrand.ID = tblProduct.BrandID"+
                                            " where  tblProduct.ID = "+accrualProductID;
                            ResultSet resultSet3 = Params.db_statement3.executeQuery(query3);
                            if (resultSet3.next()) {
                                int brandID = resultSet3.getInt(1);
                                String brandName = resultSet3.getString(2);
                                // Check if brand has not been added already
                                boolean exists = false;
                                for (int i=0; i<accrualBrands.size(); i++) {
                                    if (accrualBrands.elementAt(i).getID() == brandID) {
                                        exists = true;
                                        break;
                                    }
                                }
                                if (!exists) { accrualBrands.addElement(new Brand(brandID, brandName)); }
                            }
                            resultSet3.close();
                        }
                        // Get the accrual brand (Brand)
                        else if (productType == 1) {
                            // Check if brand has not been added already
                            boolean exists = false;
                            for (int i=0; i<accrualBrands.size(); i++) {
                                if (accrualBrands.elementAt(i).getID() == accrualBrandID) {
                                    exists = true;
                                    break;
                                }
                            }
                            if (!exists) { accrualBrands.addElement(new Brand(accrualBrandID, accrualBrandName)); }
                        }
                        // Get the accrual brands (Brand Owner)
                        else if (productType == 5) {
                            String query3 = " select ID,"+
                                            "        Name"+
                                            " from   tblBrand"+
                                            " where  BrandOwnerID = "+accrualBrandOwnerID+
                                            " order by Name";
                            ResultSet resultSet3 = Params.db_statement3.executeQuery(query3);
                            while (resultSet3.next()) {
                                int brandID = resultSet3.getInt(1);
                                String brandName = resultSet3.getString(2);
                                // Check if brand has not been added already
                                boolean exists = false;
                                for (int i=0; i<accrualBrands.size(); i++) {
                                    if (accrualBrands.elementAt(i).getID() == brandID) {
                                        exists = true;
                                        break;
                                    }
                                }
                                if (!exists) { accrualBrands.addElement(new Brand(brandID, brandName)); }
                            }
                            resultSet3.close();
                        }
                        // Get the accrual brands (All)
                        else if (productType == 2) {
                            String query3 = " select DISTINCT tblBrand.ID,"+
                                            "        tblBrand.Name"+
                                            " from   tblProduct left join tblBrand on"+
                                            "     tblBrand.ID = tblProduct.BrandID order by tblBrand.Name";
                            ResultSet resultSet3 = Params.db_statement3.executeQuery(query3);
                            while (resultSet3.next()) {
                                int brandID = resultSet3.getInt(1);
                                String brandName = resultSet3.getString(2);
                                // Check if brand has not been added already
                                boolean exists = false;
                                for (int i=0; i<accrualBrands.size(); i++) {
                                    if (accrualBrands.elementAt(i).getID() == brandID) {
                                        exists = true;
                                        break;
                                    }
                                }
                                if (!exists) { accrualBrands.addElement(new Brand(brandID, brandName)); }
                            }
                            resultSet3.close();
                        }
                        // Get the accrual brands (Range)
                        else if (productType == 3) {
                            String query3 = " select DISTINCT tblBrand.ID,"+
                                            "        tblBrand.Name"+
                                            " from   (tblAccrualItemBasket left join tblProduct on"+
                                            "     tblProduct.ID = tblAccrualItemBasket.ProductID) left join tblBrand on"+
                                            "     tblBrand.ID = tblProduct.BrandID"+
                                            " where  tblAccrualItemBasket.AccrualID = "+accrualID+
                                            " and    tblAccrualItemBasket.ItemID = "+accrualItemID+
                                            " order by tblBrand.Name";
                            ResultSet resultSet3 = Params.db_statement3.executeQuery(query3);
                            while (resultSet3.next()) {
                                int brandID = resultSet3.getInt(1);
                                String brandName = resultSet3.getString(2);
                                // Check if brand has not been added already
                                boolean exists = false;
                                for (int i=0; i<accrualBrands.size(); i++) {
                                    if (accrualBrands.elementAt(i).getID() == brandID) {
                                        exists = true;
                                        break;
                                    }
                                }
                                if (!exists) { accrualBrands.addElement(new Brand(brandID, brandName)); }
                            }
                            resultSet3.close();
                        }
                        // Get the accrual brands (Mixed)
                        else if (productType == 4) {
                            String query3 = " select DISTINCT tblBrand.ID,"+
                                            "        tblBrand.Name"+
                                            " from   (tblAccrualItemMixedProduct left join tblProduct on"+
                                            "     tblProduct.ID = tblAccrualItemMixedProduct.ProductID) left join tblBrand on"+
                                            "     tblBrand.ID = tblProduct.BrandID"+
                                            " where  tblAccrualItemMixedProduct.AccrualID = "+accrualID+
                                            " and    tblAccrualItemMixedProduct.ItemID = "+accrualItemID+
                                            " order by tblBrand.Name";
                            ResultSet resultSet3 = Params.db_statement3.executeQuery(query3);
                            while (resultSet3.next()) {
                                int brandID = resultSet3.getInt(1);
                                String brandName = resultSet3.getString(2);
                                // Check if brand has not been added already
                                boolean exists = false;
                                for (int i=0; i<accrualBrands.size(); i++) {
                                    if (accrualBrands.elementAt(i).getID() == brandID) {
                                        exists = true;
                                        break;
                                    }
                                }
                                if (!exists) { accrualBrands.addElement(new Brand(brandID, brandName)); }
                            }
                            resultSet3.close();
                        }
                    }
                    // Must be closed before the totals below, because getAccrualForecastTotal and
                    // getAccrualInvoicedTotal run their queries on the same db_statement2.
                    resultSet2.close();
                    // Run through the accrual brands to get forecast and invoiced totals
                    for (int i=0; i<accrualBrands.size(); i++) {
                        Brand brand = accrualBrands.elementAt(i);
                        // Get the total accrual forecast for the deal brand
                        float accrualTotalForecast = getAccrualForecastTotal(accrualID, brand.getID(), accrualStartDate, accrualEndDate);
                        // Run through each month
                        for (int m=0; m<reportMonths.size(); m++) {
                            // Get a report month
                            ReportMonth reportMonth = reportMonths.elementAt(m);
                            // The month bounds run from the 1st to the last day of the month.
                            // Because BETWEEN is inclusive, each month's rows are counted exactly
                            // once.
                            reportMonthStartDate.setDate(reportMonth.getMonthFromDate());
                            reportMonthEndDate.setDate(reportMonth.getMonthToDate());
                            // Get the total accrual forecast for this month
                            float accrualMonthForecast = getAccrualForecastTotal(accrualID, brand.getID(), reportMonthStartDate, reportMonthEndDate);
                            // Get the total invoiced amount for this month
                            float accrualMonthInvoiced = getAccrualInvoicedTotal(accrualID, brand.getID(), reportMonthStartDate, reportMonthEndDate);
                            // Include the line item
                            row = workSheet.createRow(rowId);
                            setCell(row, (short)0, wrapStyle, accrualCustomer);
                            setCell(row, (short)1, wrapStyle, brand.getName());
                            // The deal number is written as text, built by padStringLeft with a
                            // width of 6 and '0' as the padding character.
                            setCell(row, (short)2, normalCenterStyle, StringManager.padStringLeft(""+accrualID, 6, '0'));
                            setCell(row, (short)3, normalCenterStyle, accrualStartDate.getText());
                            setCell(row, (short)4, normalCenterStyle, accrualEndDate.getText());
                            setCell(row, (short)5, amountStyle, accrualTotalForecast);
                            // For example, March 2024 gives "Mar-2024". The year is concatenated
                            // as a plain int, so no digit grouping appears.
                            setCell(row, (short)6, normalCenterStyle, reportMonth.getMonthName()+"-"+reportMonth.getYear());
                            setCell(row, (short)7, amountStyle, accrualMonthForecast);
                            setCell(row, (short)8, amountStyle, accrualMonthInvoiced);
                            // Formulas
                            setCellFormula(row, (short)9, amountStyle, "H"+(rowId + 1)+"-I"+(rowId + 1));
                            // Increment row id
                            rowId++;
                        }
                    }
                    // Check if thread has to stop
                    if (!keepRunning) { break; }
                    // Update progress when reaches a new record
                    recordCount++;
                    setProgress();
                    // Pauses briefly between accruals. An interruption here throws
                    // InterruptedException, which run reports as an error.
                    sleep(0, 1);
                }
                resultSet.close();
            } catch (SQLException ex) {
                throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
            }
            // Set the column widths
            workSheet.setColumnWidth(0, 256 * 40);
            workSheet.setColumnWidth(1, 256 * 20);
            workSheet.setColumnWidth(2, 256 * 10);
            workSheet.setColumnWidth(3, 256 * 12);
            workSheet.setColumnWidth(4, 256 * 12);
            workSheet.setColumnWidth(5, 256 * 12);
            workSheet.setColumnWidth(6, 256 * 12);
            workSheet.setColumnWidth(7, 256 * 12);
            workSheet.setColumnWidth(8, 256 * 12);
            workSheet.setColumnWidth(9, 256 * 12);
            // Set footer
            LightDateTimeField now = new LightDateTimeField();
            now.setDisplayFormat(Params.dateTimeFormat, Params.dateDelimiter, Params.timeDelimiter, Params.dateTimeDBFormat);
            // The footer year comes from Params.getCurrentTime, read through a LightDateTimeField.
            now.setDateTime(Params.getCurrentTime());
            int currentYear = now.getDateTime().get(Calendar.YEAR);
            workSheet.getFooter().setLeft("Copyright Example Drinks Company " + currentYear);
            // Gridlines are hidden because every written cell already draws its own borders. The
            // page is set to A4 portrait.
            workSheet.setDisplayGridlines(false);
            workSheet.getPrintSetup().setLandscape(false);
            workSheet.getPrintSetup().setPaperSize(PrintSetup.A4_PAPERSIZE);
            // Write out file
            FileOutputStream fileOut = new FileOutputStream(exportFile.getPath());
            workBook.write(fileOut);
            fileOut.close();
            // Check if file generation was successful
            if (keepRunning) {
                // Open file
                exportComplete();
            }
        }
    }

    /** Used to hold month details displayed on the spreadsheet */
    class ReportMonth {
        /**
         * month is the zero-based Calendar month, monthFromDate is the 1st and monthToDate is the
         * last day of that month, all as built by getReportMonths.
         */
        private int month;
        private int year;
        private Calendar monthFromDate;
        private Calendar monthToDate;

        /**
         * This constructor leaves month at 0 and both dates null.
         */
        ReportMonth() { }

        ReportMonth(int month, int year, Calendar monthFromDate, Calendar monthToDate) {
            this.month = month;
            this.year = year;
            this.monthFromDate = monthFromDate;
            this.monthToDate = monthToDate;
        }

        public int getMonth() { return month; }
        public int getYear() { return year; }
        /**
         * month must be between 0 and 11, or indexing monthNames throws.
         */
        public String getMonthName() { return monthNames[month]; }
        public Calendar getMonthFromDate() { return monthFromDate; }
        public Calendar getMonthToDate() { return monthToDate; }
    }

    /** Used to hold accrual brands details displayed on the spreadsheet */
    class Brand {
        /**
         * ID is the only field compared when createFile removes duplicate brands. name can be null
         * when the brand join finds no matching row.
         */
        int ID;
        String name;
        Brand(int ID, String name) {
            this.ID = ID;
            this.name = name;
        }
        public int getID() { return ID; }
        public String getName() { return name; }
    }
}
