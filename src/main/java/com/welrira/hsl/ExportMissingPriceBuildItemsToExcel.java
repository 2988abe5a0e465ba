/*
 * Shows a dialog that asks for a delivery report date range, and on Start runs a background thread
 * that builds an .xlsx workbook of sales order items whose product has no cost price row effective
 * on or before the order's delivery report date. The worker first counts the matching items, then
 * walks them in order, runs one lookup per item and writes a sheet row for each item without a
 * cost price, updating the progress bar through the shared counters. Cancel or closing the window
 * clears the thread's run flag: the loop stops and the partial workbook is still saved, but only
 * an uncancelled run opens the file. Errors from the worker reach the user through a message
 * dialog posted to the event thread.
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
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.border.EmptyBorder;

import org.apache.poi.hssf.usermodel.HSSFPrintSetup;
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

//=================//
// Class definition //
//=================//
public class ExportMissingPriceBuildItemsToExcel {
  // Working variables
  private String reportTitle = "Missing Price Build Sales Order Items Report";
  /**
   * Total number of items matched by the date range, set by the count query before the main loop;
   * it is the denominator in setProgress.
   */
  private int numberOfRecords = 0;
  /**
   * Number of items processed so far, whether or not each one produced a sheet row; it is reset to
   * zero before the main query runs.
   */
  private int recordCount = 0;

  // GUI components
  private EscapeDialog dialog;
  /**
   * Runs from 0 to 100 and shows the text that setProgress builds, such as "25%".
   */
  private JProgressBar progressBar;
  private JLabel statusLabel, progressLabel;
  private JDatePicker dateFromParam, dateToParam;

  // Buttons
  private JButton start = new JButton("Start"), cancel = new JButton("Cancel");

  // Report file
  private File exportFile = null;

  // Write To File Thread
  private WriteFileThread writeFileThread = null;

  //==========//
  // Methods //
  //=========//
  // Public constructor
  public ExportMissingPriceBuildItemsToExcel() {
    // Create the dialog
    createDialog();
  } // End of constructor

  // Create the dialog
  private void createDialog() {
    // Create the dialog window
    dialog = new EscapeDialog(Params.frame, reportTitle, true);

    // Set up the window listener so that we can track when the dialog is closed
    dialog.addWindowListener(new java.awt.event.WindowAdapter() {
      public void windowOpened(WindowEvent e) {
      } // End of windowOpened

      // Stops a running export when the user closes the window; if no export has started yet,
      // writeFileThread is still null and nothing happens.
      public void windowClosing(WindowEvent e) {
        if (writeFileThread != null) {
          writeFileThread.cancel();
        }
      } // End of windowClosing

      // Also fires when the worker itself disposes the dialog after finishing, so cancel() may run
      // on a thread that has already completed.
      public void windowClosed(WindowEvent e) {
        if (writeFileThread != null) {
          writeFileThread.cancel();
        }
      } // End of windowClosed
    });

    // Other parameters
    dateFromParam = new JDatePicker() {
      // Fills in any month or year the user left out with the current month or year before
      // committing, so a typed date with no month or year still resolves; a failure to read or set
      // the current value is ignored and the edit is committed as it stands.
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
      } // End of commitEdit
    };
    dateFromParam.setPreferredSize(new Dimension(110, 20));
    dateFromParam.setEditable(true);
    // The picker starts with no date, so the user must choose the lower bound of the delivery
    // report date range.
    dateFromParam.setSelectedDate(null);

    // The upper bound of the range; it fills missing month and year values in the same way as
    // dateFromParam.
    dateToParam = new JDatePicker() {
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
      } // End of commitEdit
    };
    dateToParam.setPreferredSize(new Dimension(110, 20));
    dateToParam.setEditable(true);
    dateToParam.setSelectedDate(null);

    progressBar = new JProgressBar(JProgressBar.HORIZONTAL, 0, 100);
    progressBar.setPreferredSize(new Dimension(400, 25));
    progressBar.setStringPainted(true);

    statusLabel = new JLabel(" ");
    statusLabel.setFont(statusLabel.getFont().deriveFont(Font.PLAIN));
    statusLabel.setForeground(Color.black);

    progressLabel = new JLabel(" ");
    progressLabel.setFont(progressLabel.getFont().deriveFont(Font.PLAIN));
    progressLabel.setForeground(Color.black);

    //
    // Set up the buttons
    //
    start.addActionListener(new ActionListener() {
      // The mandatory field check runs first, and if it throws, no thread is started; the buttons
      // are put back to their idle state and the exception message is shown.
      public void actionPerformed(ActionEvent ae) {
        try {
          // Make sure that all of the mandatory fields have values
          checkMand();

          // Start is disabled and Cancel is enabled while the export runs; the worker's run()
          // restores this pair only when it fails.
          start.setEnabled(false);
          cancel.setEnabled(true);

          // Each click creates a new worker, and this field is what the window listener and the
          // Cancel button act on.
          writeFileThread = new WriteFileThread();
          writeFileThread.start();
        } catch (Exception ex) {
          start.setEnabled(true);
          cancel.setEnabled(false);

          JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }
      } // End of actionPerformed
    });

    // Cancel stays disabled until a run starts, because writeFileThread is null before the first
    // Start.
    cancel.setEnabled(false);
    cancel.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        // Only clears the worker's run flag; the worker checks the flag once per record, then
        // saves what it has and skips opening the file.
        writeFileThread.cancel();
      } // End of actionPerformed
    });

    //
    // Final construction
    //
    JPanel paramPanel = new JPanel();
    // The two date pickers sit on one left-aligned row with their labels.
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

    // The details stack top to bottom: date pickers, progress bar, status text, then the record
    // count label, with struts between them.
    Box detailBox = Box.createVerticalBox();
    Box paramBox = Box.createHorizontalBox();
    Box progressBox = Box.createHorizontalBox();
    Box statusBox = Box.createHorizontalBox();
    Box labelBox = Box.createHorizontalBox();
    paramBox.add(paramPanel);
    progressBox.add(progressPanel);
    statusBox.add(statusPanel);
    labelBox.add(labelPanel);
    detailBox.add(Box.createVerticalStrut(10));
    detailBox.add(paramBox);
    detailBox.add(Box.createVerticalStrut(10));
    detailBox.add(progressBox);
    detailBox.add(Box.createVerticalStrut(5));
    detailBox.add(statusBox);
    detailBox.add(Box.createVerticalStrut(10));
    detailBox.add(labelBox);
    detailBox.setBorder(new EmptyBorder(5, 5, 0, 5));

    JPanel controlPanel = new JPanel();
    // Two rows with no fixed column count, so Start sits above Cancel with 10 pixels between them.
    controlPanel.setLayout(new GridLayout(2, 0, 0, 10));
    controlPanel.add(start);
    controlPanel.add(cancel);
    controlPanel.setBorder(new EmptyBorder(55, 0, 60, 5));

    // Add everything to the main content of the dialog
    dialog.getContentPane().add(detailBox, BorderLayout.CENTER);
    dialog.getContentPane().add(controlPanel, BorderLayout.EAST);

    // Sort out the size of the dialog
    dialog.pack();

    // Get the dimensions of the dialog
    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    // If the packed dialog is taller than the screen, half the screen height is used, and the
    // width is clamped to the screen width; the adjusted size is used only to work out the centred
    // position, e.g. a 600x200 dialog on a 1920x1080 screen is placed at (660, 440).
    Dimension dialogSize = dialog.getSize();

    // Check that we are not too big for the screen
    if (dialogSize.height > screenSize.height) {
      dialogSize.height = screenSize.height / 2;
    }
    if (dialogSize.width > screenSize.width) {
      dialogSize.width = screenSize.width;
    }

    // Set the position of the dialog on the screen
    dialog.setLocation((screenSize.width - dialogSize.width) / 2, (screenSize.height - dialogSize.height) / 2);

    // Set it visible
    dialog.setVisible(true);
  } // End of createDialog

  /**
   * Called before each run; any exception it throws stops the run from starting, and its message
   * is shown in an error dialog.
   */
  private void checkMand() throws Exception {
  } // End of checkMand

  /**
   * Turns the shared counters into a whole percentage, e.g. 37 of 150 gives 24.67, which rounds to
   * 25 and shows "25%"; when numberOfRecords is 0 the division is 0.0/0.0, which is NaN, and
   * Math.round(NaN) is 0, so the bar shows 0%.
   */
  private void setProgress() {
    // Now set the progress of the progress bar
    Double progressPct = new Double(Math.round(((double) recordCount / (double) numberOfRecords) * 100));
    int progress = progressPct.intValue();
    progressBar.setValue(progress);
    progressBar.setString(progress + "%");

    // Now set the label which shows current progress in figures
    NumberFormat numberFormat = NumberFormat.getInstance();
    // The counts are grouped according to the default locale, giving text such as "    1,234
    // records exported [out of 5,000]".
    progressLabel.setText("    " + numberFormat.format(recordCount) + " records exported [out of " + numberFormat.format(numberOfRecords) + "]");
  } // End of setProgress

  /**
   * Asks the desktop to open the saved workbook with its default application; if that fails, the
   * error is shown, but the export itself has already succeeded.
   */
  private void exportComplete() {
    try {
      // Open the file
      Desktop.open(exportFile);
    } catch (Exception ex) {
      JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
    }
  } // End of exportComplete

  /**
   * Lets the worker thread report an error; the dialog is shown later on the event dispatch thread
   * through invokeLater, so the worker does not wait for the user to dismiss it.
   */
  public void threadException(final String exceptionMessage,
  	                          final String exceptionTitle) {
	EventQueue.invokeLater(new Runnable() {
	  public void run() {
        // Show an error dialog
        JOptionPane.showMessageDialog(Params.frame, exceptionMessage, exceptionTitle, JOptionPane.ERROR_MESSAGE);
	  } // End of run
	}); // End of invokeLater
  } // End of threadException

  //=======================//
  // Write to file thread //
  //=====================//
  class WriteFileThread extends Thread {
    // Working variables
    private boolean keepRunning = true;

    // Excel variables
    private XSSFWorkbook workBook = null;
    /**
     * These Excel objects belong to one worker run; the fonts and styles must exist before any
     * cell is written with them.
     */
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
    private XSSFCellStyle amountStyle = null;
    private XSSFCellStyle numberStyle = null;
    private XSSFCellStyle boldAmountStyle = null;
    private XSSFCellStyle percentStyle = null;
    private XSSFCellStyle exchangeRateStyle = null;

    /**
     * Index of the next sheet row to create; row 0 holds the title, row 1 is left empty, row 2
     * holds the headers, and data starts at row 3.
     */
    private int rowId = 0;

    //==========//
    // Methods //
    //=========//
    public void run() {
      try {
        // createFile opens the finished file before it returns, so disposing the dialog
        // afterwards, which fires windowClosed and so cancel(), cannot stop the file from being
        // opened.
        createFile();

        // Close the dialog
        dialog.dispose();
      } catch (Exception e) {
        // On any failure the buttons go back to their idle state so the user can try again, and
        // the message is passed to the event thread for display.
        start.setEnabled(true);
        cancel.setEnabled(false);
        threadException(e.getMessage(), "Error");
      }
    } // End of run

    /**
     * Sets a flag that the record loop checks once per record and createFile checks before opening
     * the file.
     */
    public void cancel() {
      keepRunning = false;
    } // End of cancel

    /**
     * Creates the cell in the given column, replacing any cell already there, and stores the text
     * as a rich text string with the given style.
     */
    private XSSFCell setCell(XSSFRow row,
                             short column,
                             XSSFCellStyle style,
                             String value) {
      XSSFCell cell = row.createCell(column);
      cell.setCellValue(new XSSFRichTextString(value));
      cell.setCellStyle(style);
      return cell;
    } // End of setCell

    /**
     * The long IDs and int counts in this file resolve to this overload through Java's widening
     * conversion to float, so they are stored as numeric cells.
     */
    private XSSFCell setCell(XSSFRow row,
                             short column,
                             XSSFCellStyle style,
                             float value) {
      XSSFCell cell = row.createCell(column);
      cell.setCellValue(value);
      cell.setCellStyle(style);
      return cell;
    } // End of setCell

    private XSSFCell setCell(XSSFRow row,
                             short column,
                             XSSFCellStyle style,
                             boolean value) {
      XSSFCell cell = row.createCell(column);
      cell.setCellValue(value);
      cell.setCellStyle(style);
      return cell;
    } // End of setCell

    /**
     * Stores a formula rather than a value; the formula text is passed to the workbook without the
     * leading "=".
     */
    private XSSFCell setCellFormula(XSSFRow row,
                                    short column,
                             XSSFCellStyle style,
                             String formula) {
      XSSFCell cell = row.createCell(column);
      cell.setCellFormula(formula);
      cell.setCellStyle(style);
      return cell;
    } // End of setCellFormula

    /**
     * Must run after the three fonts are created in createFile, because every style takes one of
     * those font fields.
     */
    private void setCellStyles(String amountFormat) {
      // Data formats
      XSSFDataFormat amntFormat = workBook.createDataFormat();
      // Both format helpers come from the same workbook; getFormat returns the index of a format
      // pattern and adds the pattern to the workbook if it is not already there.
      XSSFDataFormat pctFormat = workBook.createDataFormat();

      // Cell styles

      // ---
      // Title cell style
      // ---
      titleStyle = workBook.createCellStyle();
      titleStyle.setFont(titleFont);
      titleStyle.setWrapText(true);
      // Every style in this method has a thin border on all four sides, so the filled cells form a
      // grid even though sheet gridlines are turned off.
      titleStyle.setBorderTop(XSSFCellStyle.BORDER_THIN);
      titleStyle.setBorderBottom(XSSFCellStyle.BORDER_THIN);
      titleStyle.setBorderLeft(XSSFCellStyle.BORDER_THIN);
      titleStyle.setBorderRight(XSSFCellStyle.BORDER_THIN);

      // ---
      // Title cell style
      // ---
      titleCenterStyle = workBook.createCellStyle();
      titleCenterStyle.setFont(titleFont);
      titleCenterStyle.setWrapText(true);
      titleCenterStyle.setBorderTop(XSSFCellStyle.BORDER_THIN);
      titleCenterStyle.setBorderBottom(XSSFCellStyle.BORDER_THIN);
      titleCenterStyle.setBorderLeft(XSSFCellStyle.BORDER_THIN);
      titleCenterStyle.setBorderRight(XSSFCellStyle.BORDER_THIN);
      // Same as titleStyle but centred; it is used for the column header row.
      titleCenterStyle.setAlignment(XSSFCellStyle.ALIGN_CENTER);

      // ---
      // Normal cell style
      // ---
      normalStyle = workBook.createCellStyle();
      normalStyle.setFont(normalFont);
      normalStyle.setBorderTop(XSSFCellStyle.BORDER_THIN);
      normalStyle.setBorderBottom(XSSFCellStyle.BORDER_THIN);
      normalStyle.setBorderLeft(XSSFCellStyle.BORDER_THIN);
      normalStyle.setBorderRight(XSSFCellStyle.BORDER_THIN);
      normalStyle.setVerticalAlignment(XSSFCellStyle.VERTICAL_TOP);

      // ---
      // Normal cell style
      // ---
      normalCenterStyle = workBook.createCellStyle();
      normalCenterStyle.setFont(normalFont);
      normalCenterStyle.setBorderTop(XSSFCellStyle.BORDER_THIN);
      normalCenterStyle.setBorderBottom(XSSFCellStyle.BORDER_THIN);
      normalCenterStyle.setBorderLeft(XSSFCellStyle.BORDER_THIN);
      normalCenterStyle.setBorderRight(XSSFCellStyle.BORDER_THIN);
      normalCenterStyle.setAlignment(XSSFCellStyle.ALIGN_CENTER);
      normalCenterStyle.setVerticalAlignment(XSSFCellStyle.VERTICAL_TOP);

      // ---
      // Normal cell style
      // ---
      normalRightStyle = workBook.createCellStyle();
      normalRightStyle.setFont(normalFont);
      normalRightStyle.setBorderTop(XSSFCellStyle.BORDER_THIN);
      normalRightStyle.setBorderBottom(XSSFCellStyle.BORDER_THIN);
      normalRightStyle.setBorderLeft(XSSFCellStyle.BORDER_THIN);
      normalRightStyle.setBorderRight(XSSFCellStyle.BORDER_THIN);
      normalRightStyle.setAlignment(XSSFCellStyle.ALIGN_RIGHT);
      normalRightStyle.setVerticalAlignment(XSSFCellStyle.VERTICAL_TOP);

      // ---
      // Bold cell style
      // ---
      boldRightStyle = workBook.createCellStyle();
      boldRightStyle.setFont(boldFont);
      boldRightStyle.setBorderTop(XSSFCellStyle.BORDER_THIN);
      boldRightStyle.setBorderBottom(XSSFCellStyle.BORDER_THIN);
      boldRightStyle.setBorderLeft(XSSFCellStyle.BORDER_THIN);
      boldRightStyle.setBorderRight(XSSFCellStyle.BORDER_THIN);
      boldRightStyle.setAlignment(XSSFCellStyle.ALIGN_RIGHT);
      boldRightStyle.setVerticalAlignment(XSSFCellStyle.VERTICAL_TOP);

      // ---
      // Wrap cell style
      // ---
      wrapStyle = workBook.createCellStyle();
      wrapStyle.setFont(normalFont);
      wrapStyle.setWrapText(true);
      wrapStyle.setBorderTop(XSSFCellStyle.BORDER_THIN);
      wrapStyle.setBorderBottom(XSSFCellStyle.BORDER_THIN);
      wrapStyle.setBorderLeft(XSSFCellStyle.BORDER_THIN);
      wrapStyle.setBorderRight(XSSFCellStyle.BORDER_THIN);
      wrapStyle.setVerticalAlignment(XSSFCellStyle.VERTICAL_TOP);

      // ---
      // Amount cell styles
      // ---
      amountStyle = workBook.createCellStyle();
      amountStyle.setFont(normalFont);
      // Uses the pattern passed in by createFile, which is "#,##0.00", so 1234.5 shows as
      // 1,234.50.
      amountStyle.setDataFormat(amntFormat.getFormat(amountFormat));
      amountStyle.setBorderTop(XSSFCellStyle.BORDER_THIN);
      amountStyle.setBorderBottom(XSSFCellStyle.BORDER_THIN);
      amountStyle.setBorderLeft(XSSFCellStyle.BORDER_THIN);
      amountStyle.setBorderRight(XSSFCellStyle.BORDER_THIN);
      amountStyle.setVerticalAlignment(XSSFCellStyle.VERTICAL_TOP);

      boldAmountStyle = workBook.createCellStyle();
      boldAmountStyle.setFont(boldFont);
      boldAmountStyle.setDataFormat(amntFormat.getFormat(amountFormat));
      boldAmountStyle.setBorderTop(XSSFCellStyle.BORDER_THIN);
      boldAmountStyle.setBorderBottom(XSSFCellStyle.BORDER_THIN);
      boldAmountStyle.setBorderLeft(XSSFCellStyle.BORDER_THIN);
      boldAmountStyle.setBorderRight(XSSFCellStyle.BORDER_THIN);
      boldAmountStyle.setVerticalAlignment(XSSFCellStyle.VERTICAL_TOP);

      // ---
      // Number cell style
      // ---
      numberStyle = workBook.createCellStyle();
      numberStyle.setFont(normalFont);
      // No decimals, so the case and bottle counts show as whole numbers with thousands
      // separators, e.g. 1,200.
      numberStyle.setDataFormat(amntFormat.getFormat("#,##0"));
      numberStyle.setBorderTop(XSSFCellStyle.BORDER_THIN);
      numberStyle.setBorderBottom(XSSFCellStyle.BORDER_THIN);
      numberStyle.setBorderLeft(XSSFCellStyle.BORDER_THIN);
      numberStyle.setBorderRight(XSSFCellStyle.BORDER_THIN);
      numberStyle.setVerticalAlignment(XSSFCellStyle.VERTICAL_TOP);

      // ---
      // Percentage cell style
      // ---
      percentStyle = workBook.createCellStyle();
      percentStyle.setFont(normalFont);
      // Excel multiplies by 100 for display, so a stored 0.25 shows as 25%.
      percentStyle.setDataFormat(pctFormat.getFormat("0%"));
      percentStyle.setBorderTop(XSSFCellStyle.BORDER_THIN);
      percentStyle.setBorderBottom(XSSFCellStyle.BORDER_THIN);
      percentStyle.setBorderLeft(XSSFCellStyle.BORDER_THIN);
      percentStyle.setBorderRight(XSSFCellStyle.BORDER_THIN);
      percentStyle.setVerticalAlignment(XSSFCellStyle.VERTICAL_TOP);

      // Exchange rate
      exchangeRateStyle = workBook.createCellStyle();
      exchangeRateStyle.setFont(normalFont);
      // Four decimal places, e.g. 1.23456 shows as 1.2346.
      exchangeRateStyle.setDataFormat(amntFormat.getFormat("#,##0.0000"));
      exchangeRateStyle.setBorderTop(XSSFCellStyle.BORDER_THIN);
      exchangeRateStyle.setBorderBottom(XSSFCellStyle.BORDER_THIN);
      exchangeRateStyle.setBorderLeft(XSSFCellStyle.BORDER_THIN);
      exchangeRateStyle.setBorderRight(XSSFCellStyle.BORDER_THIN);
      exchangeRateStyle.setVerticalAlignment(XSSFCellStyle.VERTICAL_TOP);
    } // End of setCellStyles

    /**
     * Runs two queries over the same joins and filters: a count that sizes the progress bar, then
     * the item rows themselves, with one cost price lookup per item to decide whether to write a
     * sheet row.
     */
    private void writeSalesOrderData() throws Exception {
      // Set the status text
      statusLabel.setText("Processing sales orders...");

      // Get the from date
      LightDateField dateFrom = new LightDateField();
      dateFrom.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
      // The picker dates are wrapped in LightDateField so they can be written into the SQL text in
      // the database's date format.
      dateFrom.setDate(dateFromParam.getSelectedDate());

      // Get the to date
      LightDateField dateTo = new LightDateField();
      dateTo.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
      dateTo.setDate(dateToParam.getSelectedDate());

      // Create a date field to hold the order placed date
      LightDateField orderPlacedDate = new LightDateField();
      // One date field is reused for every row, and each loop pass overwrites its value before it
      // is read.
      orderPlacedDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);

      // Create a date field to hold the delivery report date
      LightDateField deliveryReportDate = new LightDateField();
      deliveryReportDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);

      // Create the query
      String baseQuery = " from   (((tblSalesOrderItem left join tblSalesOrder on " +
                         "     tblSalesOrder.ID = tblSalesOrderItem.SalesOrderID) left join tblCustomer on " +
                         "     tblCustomer.ID = tblSalesOrder.CustomerID) left join tblWarehouse on " +
                         "     tblWarehouse.ID = tblSalesOrder.WarehouseID) left join tblProduct on " +
                         "     tblProduct.ID = tblSalesOrderItem.ProductID" +
                         " where  tblSalesOrder.DeliveryReportDate between " + dateFrom.getDBQueryDate() +
                         "                                         and " + dateTo.getDBQueryDate() +
                         " and    tblCustomer.IncludeInReports = 'T'" +
                         " and    (tblSalesOrder.Breaker is null or tblSalesOrder.Breaker = 'F')" +
                         " and    (tblSalesOrder.Anomaly is null or tblSalesOrder.Anomaly = 'F')" +
                         " and    (tblSalesOrder.StockTransfer is null or tblSalesOrder.StockTransfer = 'F')";

      // Uses the same joins and filters as the main query: delivery report date in range, the
      // customer's IncludeInReports set to 'T', and the Breaker, Anomaly and StockTransfer flags
      // either null or 'F'.
      String query2 = " select count(*)" + baseQuery;
      try {
        ResultSet resultSet2 = Params.db_statement2.executeQuery(query2);

        // Set the number of records in our result set
        while (resultSet2.next()) {
          // count(*) returns a single row, so this loop assigns the total once.
          numberOfRecords = resultSet2.getInt(1);
        }

        // Close the recordset
        resultSet2.close();
      } catch (SQLException ex) {
         // Adds the SQL state and vendor error code to the message; run() catches this exception
         // and shows the text to the user.
         throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] " + "Database error code:" + ex.getErrorCode());
      }

      // Now build the main query
      recordCount = 0;
      // Shows 0% against the new total before the slower main query starts.
      setProgress();
      // Ordering by sales order ID and then item ID keeps the items of one order together in the
      // sheet, in item order.
      query2 = " select tblSalesOrder.ID," +
               "        tblSalesOrder.SalesOrderNumber," +
               "        tblSalesOrder.OrderPlacedDate," +
               "        tblSalesOrder.DeliveryReportDate," +
               "        tblCustomer.TradingName," +
               "        tblWarehouse.ID," +
               "        tblWarehouse.Name," +
               "        tblProduct.ID," +
               "        tblProduct.Description," +
               "        tblSalesOrderItem.CasesOrdered," +
               "        tblSalesOrderItem.BottlesOrdered" + baseQuery +
               " order by tblSalesOrder.ID," +
               "          tblSalesOrderItem.ItemID";
      try {
        // Reusing db_statement2 is possible because the count ResultSet was closed above; the
        // per-item lookup must use another statement, since running a new query on a JDBC
        // Statement closes that statement's open ResultSet.
        ResultSet resultSet2 = Params.db_statement2.executeQuery(query2);

        // Main loop
        while (resultSet2.next()) {
          // Get the data from the first result set
          long salesOrderID = resultSet2.getLong(1);
          String salesOrderNumber = resultSet2.getString(2);
          // Columns 3 and 4 are read into the shared date fields so they can be written both as
          // display text and as query dates.
          orderPlacedDate.setDate(resultSet2.getDate(3));
          deliveryReportDate.setDate(resultSet2.getDate(4));
          String customerName = resultSet2.getString(5);
          long warehouseID = resultSet2.getLong(6);
          String warehouseName = resultSet2.getString(7);
          long productID = resultSet2.getLong(8);
          String productDescription = resultSet2.getString(9);
          int wholeCasesOrdered = resultSet2.getInt(10);
          int bottlesOrdered = resultSet2.getInt(11);

          // Check for the price build items
          boolean priceBuildExists = false;
          // Selects a constant, because only the existence of a cost price row for this product,
          // effective on or before the order's delivery report date, matters.
          String query3 = " select 0" +
                          " from   tblProductCostPrice" +
                          " where  ProductID = " + productID +
                          " and    EffectiveDate <= " + deliveryReportDate.getDBQueryDate();
          // Runs on db_statement3 so that resultSet2, which is open on db_statement2, is not
          // closed while the loop reads it.
          ResultSet resultSet3 = Params.db_statement3.executeQuery(query3);
          // A single row is enough to count as having a price build, so the result set is only
          // advanced once.
          if (resultSet3.next()) {
            priceBuildExists = true;
          }
          resultSet3.close();

          // Only items with no effective cost price get a row; the rest are still counted toward
          // progress below.
          if (!priceBuildExists) {
            // Create the row
            row = workSheet.createRow(rowId);

            // Write the cells
            setCell(row, (short) 0, normalCenterStyle, salesOrderID);
            setCell(row, (short) 1, normalCenterStyle, salesOrderNumber);
            setCell(row, (short) 2, normalCenterStyle, orderPlacedDate.getText());
            setCell(row, (short) 3, normalCenterStyle, deliveryReportDate.getText());
            setCell(row, (short) 4, wrapStyle, customerName);
            // The warehouse and product IDs are longs and go through the float overload of
            // setCell, like the sales order ID in column 0.
            setCell(row, (short) 5, normalCenterStyle, warehouseID);
            setCell(row, (short) 6, wrapStyle, warehouseName);
            setCell(row, (short) 7, normalCenterStyle, productID);
            setCell(row, (short) 8, wrapStyle, productDescription);
            // Column 9 holds whole cases and column 10 loose bottles, both shown with numberStyle.
            setCell(row, (short) 9, numberStyle, wholeCasesOrdered);
            setCell(row, (short) 10, numberStyle, bottlesOrdered);

            // Increment the row id
            rowId++;
          }

          // Check if we need to stop this thread
          if (!keepRunning) break;

          // Increment the progress
          recordCount++;
          // The cancel check just before this breaks out after the current item has been written
          // but before it is counted; every item read, with or without a sheet row, advances the
          // progress, and the thread then sleeps briefly before the next record.
          setProgress();

          // Pause for just a bit of extra time
          sleep(0, 1);
        }

        // Close the recordset
        resultSet2.close();
      } catch (SQLException ex) {
         // The same wrapping as for the count query, so errors from the per-item lookups also
         // reach the user with their SQL state and error code.
         throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] " + "Database error code:" + ex.getErrorCode());
      }
    } // End of writeSalesOrderData

    /**
     * Builds the whole workbook in memory in a fixed order: fonts, styles, title, headers, data
     * rows, column widths, footer and print setup. It then writes the file and opens it unless the
     * run was cancelled.
     */
    private void createFile() throws Exception {
      // First, we need to create the appropriate file
      exportFile = Params.getReportFile(reportTitle);

      // Create the workbook and worksheet
      workBook = new XSSFWorkbook();
      // A single unnamed sheet holds the title, the headers and all data rows.
      workSheet = workBook.createSheet();

      // Fonts
      titleFont = workBook.createFont();
      // All three fonts are 8-point Tahoma; titleFont and boldFont are both bold.
      titleFont.setFontName("Tahoma");
      titleFont.setFontHeightInPoints((short) 8);
      titleFont.setBoldweight(XSSFFont.BOLDWEIGHT_BOLD);

      // Used by the body cell styles, including the centred, wrapped and number styles that the
      // data rows use.
      normalFont = workBook.createFont();
      normalFont.setFontName("Tahoma");
      normalFont.setFontHeightInPoints((short) 8);

      boldFont = workBook.createFont();
      boldFont.setFontName("Tahoma");
      boldFont.setFontHeightInPoints((short) 8);
      boldFont.setBoldweight(XSSFFont.BOLDWEIGHT_BOLD);

      // Formats
      String amountFormat = "#,##0.00";

      // Set up the cell styles based on the above fonts and formats
      setCellStyles(amountFormat);

      //
      // Spreadsheet builder
      //

      // Row 0 - Title
      row = workSheet.createRow(rowId);
      // The title spans columns 0 to 2 of row 0; cells 1 and 2 are still created with titleStyle
      // so the merged area gets its border on every side.
      workSheet.addMergedRegion(new CellRangeAddress(rowId, rowId, 0, 2));
      setCell(row, (short) 0, titleStyle, reportTitle);
      setCell(row, (short) 1, titleStyle, "");
      setCell(row, (short) 2, titleStyle, "");
      rowId++;
      // The second increment leaves row 1 empty between the title and the headers.
      rowId++;

      // Row 2 - Report headers
      row = workSheet.createRow(rowId);
      // The 11 header captions match, column for column, the 11 cells that writeSalesOrderData
      // writes for each item.
      setCell(row, (short) 0, titleCenterStyle, "Sales Order ID");
      setCell(row, (short) 1, titleCenterStyle, "Sales Order Number");
      setCell(row, (short) 2, titleCenterStyle, "Placed Date");
      setCell(row, (short) 3, titleCenterStyle, "Delivery Report Date");
      setCell(row, (short) 4, titleCenterStyle, "Customer");
      setCell(row, (short) 5, titleCenterStyle, "Warehouse ID");
      setCell(row, (short) 6, titleCenterStyle, "Warehouse Name");
      setCell(row, (short) 7, titleCenterStyle, "Product ID");
      setCell(row, (short) 8, titleCenterStyle, "Product Description");
      setCell(row, (short) 9, titleCenterStyle, "Cases Ordered");
      setCell(row, (short) 10, titleCenterStyle, "Bottles Ordered");

      // Increment the row ID
      rowId++;

      // Now write the sales order data
      writeSalesOrderData();

      // Set the column widths
      workSheet.setColumnWidth(0, 2560);
      // Widths are in 1/256 of a character, so 2560 is 10 characters, 3072 is 12, 7680 is 30 and
      // 10240 is 40; they are set after the data is written.
      workSheet.setColumnWidth(1, 2560);
      workSheet.setColumnWidth(2, 3072);
      workSheet.setColumnWidth(3, 3072);
      workSheet.setColumnWidth(4, 10240);
      workSheet.setColumnWidth(5, 2560);
      workSheet.setColumnWidth(6, 7680);
      workSheet.setColumnWidth(7, 2560);
      workSheet.setColumnWidth(8, 10240);
      workSheet.setColumnWidth(9, 3072);
      workSheet.setColumnWidth(10, 3072);

      // Set the footer
      int currentYear = Params.getCurrentDate().get(Calendar.YEAR);
      // The left footer shows a fixed notice followed by the current year, read from Params at
      // export time.
      workSheet.getFooter().setLeft("Copyright Example Trading Ltd " + currentYear);

      // Set up some other aspects of the sheet
      workSheet.setDisplayGridlines(false);
      workSheet.getPrintSetup().setLandscape(false);
      // Portrait A4; the paper size constant comes from the HSSF print setup class but is applied
      // to this XSSF sheet's print setup.
      workSheet.getPrintSetup().setPaperSize(HSSFPrintSetup.A4_PAPERSIZE);

      // Now finally save the file
      FileOutputStream fileOut = new FileOutputStream(exportFile.getPath());
      // The file is written even after a cancel, so a cancelled run leaves a workbook holding the
      // rows written up to that point.
      workBook.write(fileOut);
      fileOut.close();

      // If we were not canceled, then auto load the file
      if (keepRunning) {
        // Opening the file happens only when the run was not cancelled, so a cancelled export is
        // saved but not opened.
        exportComplete();
      }
    } // End of createFile
  } // End of WriteFileThread
}
