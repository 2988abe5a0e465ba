/*
 * Builds a spreadsheet of order incidents from the database, using a modal dialog that collects an
 * open-only flag and an optional date range. Start runs a background thread: init counts the rows
 * that match, then createFile runs the same filter again with more columns and writes one sheet
 * row per incident. Each order number is looked up on a second statement while the main result set
 * is still open. The cancel flag and the two record counters are shared between the dialog and the
 * thread, and setProgress divides by the count, so init must run before createFile. When the
 * export finishes without being cancelled, the file is opened with the desktop's default
 * application and the dialog is disposed.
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
import javax.swing.JCheckBox;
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
 * Constructing an instance builds the dialog and shows it modally, so the constructor returns only
 * after the dialog has been disposed, either by the window closing or at the end of a run.
 */
public class ExportOrderIncidentsToExcel {
  /**
   * Used as the dialog title, as the text of the merged title cell, and as the argument passed to
   * Params.getReportFile when the output file is named.
   */
  private String reportTitle = "Order Incidents Report";
  /**
   * Set by init from the count query and used by setProgress as the divisor. init throws when this
   * is zero, so the progress arithmetic never sees a zero here.
   */
  private int numberOfRecords = 0;
  /**
   * Incremented once for each sheet row written while the run has not been cancelled. It is not
   * reset between runs of the same dialog.
   */
  private int recordCount = 0;
  private EscapeDialog dialog;
  private JProgressBar progressBar;
  private JLabel progressLabel;

  /**
   * Checked when the run starts, so it is selected by default. When selected, only incidents with
   * at least one closed flag still 'F' are included.
   */
  private JCheckBox openIncidentsOnly = new JCheckBox(" Open incidents only",
      true);
  /**
   * Both date pickers start empty. An empty picker adds no bound, so leaving both empty exports
   * every date.
   */
  private JDatePicker dateFromParam;
  private JDatePicker dateToParam;

  /**
   * Start and Cancel are never enabled together. Start is disabled while a thread runs and enabled
   * again when the run fails.
   */
  private JButton start = new JButton("Start");
  private JButton cancel = new JButton("Cancel");

  // Output file
  private File exportFile = null;

  // Threads
  private WriteFileThread writeFileThread = null;

  /**
   ***********************************************************************
   * Constructor
   ***********************************************************************
   */
  public ExportOrderIncidentsToExcel() {
    createDialog();
  }

  /**
   ***********************************************************************
   * Create order incidents report dialog
   ***********************************************************************
   */
  private void createDialog() {
    // Modal, so the setVisible(true) call at the end of this method blocks until the dialog goes
    // away.
    dialog = new EscapeDialog(Params.frame, reportTitle, true);
    // Closing the window cancels any running export through its flag. Because windowClosing and
    // windowClosed both do this, the flag may be cleared twice, which has no further effect.
    dialog.addWindowListener(new WindowAdapter() {
      public void windowOpened(WindowEvent e) {
        ;
      }

      public void windowClosing(WindowEvent e) {
        if (writeFileThread != null) {
          writeFileThread.cancel();
        }
      }

      public void windowClosed(WindowEvent e) {
        if (writeFileThread != null) {
          writeFileThread.cancel();
        }
      }
    });

    // Date params
    dateFromParam = new JDatePicker() {
      // Fills in a missing month and year from the current date before the base commit. For
      // example, if only a day is typed, the current month and year are used. Any failure while
      // defaulting is ignored, so the base commit still runs.
      public void commitEdit() {
        // Make sure there is a month and year, make the current ones default
        if (dateModel.isSet(Calendar.MONTH) == false) {
          try {
            dateModel.set(Calendar.MONTH, Params.getCurrentDate().get(
                Calendar.MONTH));
          } catch (Exception ex) {
            ;
          }
        }
        if (dateModel.isSet(Calendar.YEAR) == false) {
          try {
            dateModel.set(Calendar.YEAR, Params.getCurrentDate().get(
                Calendar.YEAR));
          } catch (Exception ex) {
            ;
          }
        }

        super.commitEdit();
      }
    };
    // Cleared to null so that the LightDateField built in init and createFile has empty text and
    // no lower bound is applied.
    dateFromParam.setPreferredSize(new Dimension(110, 20));
    dateFromParam.setEditable(true);
    dateFromParam.setSelectedDate(null);

    // Same defaulting as the from-date picker. A partial entry gets the current month and year
    // before the base commit.
    dateToParam = new JDatePicker() {
      public void commitEdit() {
        // Make sure there is a month and year, make the current ones default
        if (dateModel.isSet(Calendar.MONTH) == false) {
          try {
            dateModel.set(Calendar.MONTH, Params.getCurrentDate().get(
                Calendar.MONTH));
          } catch (Exception ex) {
            ;
          }
        }
        if (dateModel.isSet(Calendar.YEAR) == false) {
          try {
            dateModel.set(Calendar.YEAR, Params.getCurrentDate().get(
                Calendar.YEAR));
          } catch (Exception ex) {
            ;
          }
        }

        super.commitEdit();
      }
    };
    dateToParam.setPreferredSize(new Dimension(110, 20));
    dateToParam.setEditable(true);
    // Starts empty, so no upper bound applies unless the user picks a date.
    dateToParam.setSelectedDate(null);

    // Progress bar and label
    progressBar = new JProgressBar(JProgressBar.HORIZONTAL, 0, 100);
    // The bar range is 0 to 100 and setProgress writes whole percentages into it.
    progressBar.setPreferredSize(new Dimension(400, 25));
    progressBar.setStringPainted(true);
    progressLabel = new JLabel(" ");
    progressLabel.setFont(progressLabel.getFont().deriveFont(Font.PLAIN));
    progressLabel.setForeground(Color.black);

    // Start button
    start.addActionListener(new ActionListener() {
      // Each click creates a new WriteFileThread and stores it in the shared field, so the Cancel
      // button and the window listener always act on the most recent run. If checkMand throws, the
      // buttons are reset and its message is shown.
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
          JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error",
              JOptionPane.ERROR_MESSAGE);
        }
      }
    });

    // Cancel button
    cancel.setEnabled(false);
    // Enabled only after Start has created a thread, so writeFileThread is set whenever this can
    // be clicked.
    cancel.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        // Only clears the thread's flag. The thread checks the flag after each row, stops the
        // loop, and still writes the file, but does not open it.
        writeFileThread.cancel();
      }
    });

    // Open incidents only
    JPanel openIncidentsOnlyPanel = new JPanel();
    // Each row of controls is wrapped in a left-aligned FlowLayout panel inside a horizontal Box,
    // so the rows stay left-aligned in the vertical box.
    openIncidentsOnlyPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 5));
    openIncidentsOnlyPanel.add(openIncidentsOnly);

    // Parameters panel
    JPanel paramPanel = new JPanel();
    paramPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
    paramPanel.add(new JLabel("Date from: "));
    paramPanel.add(dateFromParam);
    paramPanel.add(new JLabel("  To: "));
    paramPanel.add(dateToParam);

    // Progress panel
    JPanel progressPanel = new JPanel();
    progressPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 5));
    progressPanel.add(progressBar);

    // Label panel
    JPanel labelPanel = new JPanel();
    labelPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    labelPanel.add(progressLabel);

    // Detail panel
    Box detailBox = Box.createVerticalBox();
    Box openIncidentsOnlyBox = Box.createHorizontalBox();
    Box paramBox = Box.createHorizontalBox();
    Box progressBox = Box.createHorizontalBox();
    Box labelBox = Box.createHorizontalBox();

    openIncidentsOnlyBox.add(openIncidentsOnlyPanel);
    paramBox.add(paramPanel);
    progressBox.add(progressPanel);
    labelBox.add(labelPanel);

    // The struts set the vertical gaps in pixels: 10 above the checkbox, 5 before the dates, and
    // 10 before each of the progress bar and the label.
    detailBox.add(Box.createVerticalStrut(10));
    detailBox.add(openIncidentsOnlyBox);
    detailBox.add(Box.createVerticalStrut(5));
    detailBox.add(paramBox);
    detailBox.add(Box.createVerticalStrut(10));
    detailBox.add(progressBox);
    detailBox.add(Box.createVerticalStrut(10));
    detailBox.add(labelBox);
    detailBox.setBorder(new EmptyBorder(5, 5, 0, 5));

    // Control panel
    JPanel controlPanel = new JPanel();
    // GridLayout with 2 rows and 0 columns stacks Start above Cancel with a 10-pixel gap. The
    // border pushes them down 50 pixels and leaves 35 below.
    controlPanel.setLayout(new GridLayout(2, 0, 0, 10));
    controlPanel.add(start);
    controlPanel.add(cancel);
    controlPanel.setBorder(new EmptyBorder(50, 0, 35, 5));

    // Build the dialog
    dialog.getContentPane().add(detailBox, BorderLayout.CENTER);
    dialog.getContentPane().add(controlPanel, BorderLayout.EAST);
    // pack sizes the dialog from its contents before the size is read for centring.
    dialog.pack();

    // Centre the dialog on the screen
    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    Dimension dialogSize = dialog.getSize();
    // When the packed dialog is taller than the screen, only the height used in the centring
    // arithmetic is halved. The dialog itself is not resized.
    if (dialogSize.height > screenSize.height) {
      dialogSize.height = screenSize.height / 2;
    }
    if (dialogSize.width > screenSize.width) {
      dialogSize.width = screenSize.width;
    }
    // Centres the dialog using the possibly clamped size. For example, a 600x400 dialog on a
    // 1920x1080 screen is placed at (660, 340).
    dialog.setLocation((screenSize.width - dialogSize.width) / 2,
        (screenSize.height - dialogSize.height) / 2);
    dialog.setVisible(true);
  }

  /**
   ***********************************************************************
   * Check mandatory fields
   ***********************************************************************
   */
  private void checkMand() throws Exception {
  }

  /**
   ***********************************************************************
   * Set progress
   ***********************************************************************
   */
  private void setProgress() {
    // Rounds the fraction done to a whole percentage. For example, 1 of 3 records gives 33.33,
    // which rounds to 33 and is shown as "33%". numberOfRecords is never zero here because init
    // throws first.
    Double progressPct = new Double(Math.round((double) recordCount / numberOfRecords * 100d));
    int progress = progressPct.intValue();
    progressBar.setValue(progress);
    progressBar.setString(progress + "%");
    NumberFormat numberFormat = NumberFormat.getInstance();
    // NumberFormat uses the default locale's grouping, so 12345 of 20000 appears as "12,345
    // records exported [out of 20,000]" in an English locale.
    progressLabel.setText("    " + numberFormat.format(recordCount)
        + " records exported [out of "
        + numberFormat.format(numberOfRecords) + "]");
  }

  /**
   ***********************************************************************
   * Export has completed
   ***********************************************************************
   */
  private void exportComplete() {
    // Open the file
    try {
      // exportFile is set by createFile before this is called. A failure to launch the viewer is
      // shown as an error dialog rather than thrown.
      Desktop.open(exportFile);
    } catch (Exception ex) {
      JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error",
          JOptionPane.ERROR_MESSAGE);
    }
  }

  /**
   ***********************************************************************
   * Exception from thread
   ***********************************************************************
   */
  public void threadException(final String exceptionMessage,
                              final String exceptionTitle) {
    // Shows the message on the event dispatch thread because this is called from the export
    // thread.
    EventQueue.invokeLater(new Runnable() {
      public void run() {
        JOptionPane.showMessageDialog(Params.frame, exceptionMessage,
            exceptionTitle, JOptionPane.ERROR_MESSAGE);
      }
    });
  }

  /**
   ***********************************************************************
   * Write the file
   ***********************************************************************
   */
  class WriteFileThread
      extends Thread {
    // Cancel the thread
    private boolean keepRunning = true;

    // Excel objects
    private XSSFWorkbook workBook = null;
    /**
     * The workbook, sheet, current row, fonts and styles are created in createFile and
     * setCellStyles and are reused for every row of one run.
     */
    private XSSFSheet workSheet = null;
    private XSSFRow row = null;

    private XSSFFont titleFont = null;
    private XSSFFont normalFont = null;
    private XSSFFont boldFont = null;

    /**
     * Every style below has thin borders on all four sides. They differ only in font, alignment,
     * wrapping and number format.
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
     *******************************************************************
     * Thread run
     *******************************************************************
     */
    public void run() {
      // init throws when the query fails or finds no rows, which skips createFile. The dialog is
      // disposed only after the export succeeds or has been cancelled.
      try {
        init();
        createFile();
        dialog.dispose();
      } catch (Exception e) {
        // On failure the buttons are reset so the user can change the filters and start again, and
        // the message is shown on the event thread.
        start.setEnabled(true);
        cancel.setEnabled(false);
        threadException(e.getMessage(), "Error");
      }
    }

    /**
     *******************************************************************
     * Cancel the thread
     *******************************************************************
     */
    public void cancel() {
      // The flag is read only between rows in createFile, so a cancel takes effect after the
      // current row is written.
      keepRunning = false;
    }

    /**
     *******************************************************************
     * Set a cell
     *******************************************************************
     */
    private XSSFCell setCell(XSSFRow row,
                             short column,
                             XSSFCellStyle style,
                             String value) {
      // Creates the cell at the given column and stores the text as a rich-text value. A cell
      // created again at the same column replaces the earlier one in that row.
      XSSFCell cell = row.createCell(column);
      cell.setCellValue(new XSSFRichTextString(value));
      cell.setCellStyle(style);
      return cell;
    }

    /**
     *******************************************************************
     * Set a cell
     *******************************************************************
     */
    private XSSFCell setCell(XSSFRow row,
                             short column,
                             XSSFCellStyle style,
                             float value) {
      // Numeric cells are written through this overload. The long incident ID in createFile widens
      // to float and reaches this method.
      XSSFCell cell = row.createCell(column);
      cell.setCellValue(value);
      cell.setCellStyle(style);
      return cell;
    }

    /**
     *******************************************************************
     * Set a cell
     *******************************************************************
     */
    private XSSFCell setCell(XSSFRow row,
                             short column,
                             XSSFCellStyle style,
                             boolean value) {
      // Stores a spreadsheet boolean that displays as TRUE or FALSE.
      XSSFCell cell = row.createCell(column);
      cell.setCellValue(value);
      cell.setCellStyle(style);
      return cell;
    }

    /**
     *******************************************************************
     * Set a cell formula
     *******************************************************************
     */
    private XSSFCell setCellFormula(XSSFRow row,
                                    short column,
                                    XSSFCellStyle style,
                                    String formula) {
      // The formula text is stored as given, without a leading equals sign, and is evaluated by
      // the spreadsheet application.
      XSSFCell cell = row.createCell(column);
      cell.setCellFormula(formula);
      cell.setCellStyle(style);
      return cell;
    }

    /**
     *******************************************************************
     * Set cell styles
     *******************************************************************
     */
    private void setCellStyles(String amountFormat) {
      // Both formats come from the same workbook, and getFormat returns an index for a format
      // string, which the styles below store.
      XSSFDataFormat amntFormat = workBook.createDataFormat();
      XSSFDataFormat pctFormat = workBook.createDataFormat();

      // The title style wraps text and uses the bold title font. The centred variant below is used
      // for the column headings.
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

      // The amount styles use the format passed in. createFile passes "#,##0.00", so 1234.5
      // displays as 1,234.50.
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

      // "#,##0" shows whole numbers with grouping, so incident ID 12345 appears as 12,345.
      numberStyle = workBook.createCellStyle();
      numberStyle.setFont(normalFont);
      numberStyle.setDataFormat(amntFormat.getFormat("#,##0"));
      numberStyle.setBorderTop(CellStyle.BORDER_THIN);
      numberStyle.setBorderBottom(CellStyle.BORDER_THIN);
      numberStyle.setBorderLeft(CellStyle.BORDER_THIN);
      numberStyle.setBorderRight(CellStyle.BORDER_THIN);
      numberStyle.setVerticalAlignment(CellStyle.VERTICAL_TOP);

      // "0%" multiplies by 100 and shows no decimals, so 0.256 displays as 26%.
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
     *******************************************************************
     * Check the data before writing the file
     *******************************************************************
     */
    private void init()
        throws Exception {
      // Get date related info
      LightDateField dateFrom = new LightDateField();
      // Loading the picker value into a LightDateField gives both the empty-text test below and
      // the database form of the date used in the query.
      dateFrom.setDisplayFormat(Params.dateFormat, Params.dateDelimiter,
          Params.dateDBFormat);
      dateFrom.setDate(dateFromParam.getSelectedDate());
      LightDateField dateTo = new LightDateField();
      dateTo.setDisplayFormat(Params.dateFormat, Params.dateDelimiter,
          Params.dateDBFormat);
      dateTo.setDate(dateToParam.getSelectedDate());

      // Get record count
      numberOfRecords = 0;
      // The filter built here is duplicated in createFile. Both must stay the same, or the
      // progress total will not match the rows exported.
      String countQuery = " select count(*) "
          + "from   tblOrderIncident";
      // Stays null while no condition applies. The first condition starts with " where" and later
      // ones are joined with " and".
      String whereClause = null;

      // Open incidents only
      if (openIncidentsOnly.isSelected()) {
        // An incident counts as open when either the logistics or the accounts flag is 'F', so it
        // is dropped only when both are closed.
        if (whereClause == null) {
          whereClause = " where   (IncidentClosedLogistics = 'F' or "
              + "IncidentClosedAccounts = 'F')";
        } else {
          whereClause = whereClause
              + " and   (IncidentClosedLogistics = 'F' or "
              + "IncidentClosedAccounts = 'F')";
        }
      }

      // Date params
      if (dateFrom.getText().equals("") == false) {
        // With both dates set the filter is a between, which includes both ends. With only the
        // from date it is >=, and with only the to date it is <=. For example, from set and to
        // empty with open-only ticked gives "where (... ) and IncidentDate >= <from>".
        if (dateTo.getText().equals("") == false) {
          if (whereClause == null) {
            whereClause = " where   IncidentDate between "
                + dateFrom.getDBQueryDate()
                + "\t\t\t   and "
                + dateTo.getDBQueryDate();
          } else {
            whereClause = whereClause
                + " and   IncidentDate between "
                + dateFrom.getDBQueryDate()
                + "                    and "
                + dateTo.getDBQueryDate();
          }
        } else {
          if (whereClause == null) {
            whereClause = " where   IncidentDate >= "
                + dateFrom.getDBQueryDate();
          } else {
            whereClause = whereClause
                + " and   IncidentDate >= "
                + dateFrom.getDBQueryDate();
          }
        }
      } else {
        if (dateTo.getText().equals("") == false) {
          if (whereClause == null) {
            whereClause = " where   IncidentDate <= "
                + dateTo.getDBQueryDate();
          } else {
            whereClause = whereClause
                + " and   IncidentDate <= "
                + dateTo.getDBQueryDate();
          }
        }
      }

      // Conditions
      if (whereClause != null) {
        // Concatenate where clause back to query
        countQuery = countQuery + whereClause;
      }

      // Get the count
      try {
        // Takes the single count row. If no row comes back, the count stays 0 and the check below
        // throws.
        ResultSet resultSet = Params.db_statement.executeQuery(countQuery);
        if (resultSet.next()) {
          numberOfRecords = resultSet.getInt(1);
        }
        resultSet.close();
      } catch (SQLException ex) {
        // SQL errors are rethrown as plain exceptions whose message includes the SQL state and the
        // vendor error code, and run shows that message.
        throw new Exception(ex.getMessage() + " [" + ex.getSQLState()
            + "] " + "Database error code:" + ex.getErrorCode());
      }

      // If there are no records for the query, throw an error
      if (numberOfRecords == 0) {
        // Stops the run before any workbook or file is created.
        throw new Exception("No matching records found");
      }
    }

    /**
     *******************************************************************
     * Create the spread sheet file
     *******************************************************************
     */
    private void createFile()
        throws Exception {
      // Get date related info
      LightDateField dateFrom = new LightDateField();
      // The dates are read again from the pickers. A change between init and this point could make
      // the filter differ from the one that was counted.
      dateFrom.setDisplayFormat(Params.dateFormat, Params.dateDelimiter,
          Params.dateDBFormat);
      dateFrom.setDate(dateFromParam.getSelectedDate());
      LightDateField dateTo = new LightDateField();
      dateTo.setDisplayFormat(Params.dateFormat, Params.dateDelimiter,
          Params.dateDBFormat);
      dateTo.setDate(dateToParam.getSelectedDate());

      // Create a new file
      int rowId = 0;
      // The output path comes from Params using the report title. It is stored in the field so
      // exportComplete can open it later.
      exportFile = Params.getReportFile(reportTitle);

      // Create the Excel file
      workBook = new XSSFWorkbook();
      // A single sheet with the default name holds the title, the headings and the data.
      workSheet = workBook.createSheet();

      // Define fonts
      titleFont = workBook.createFont();
      // All three fonts are 8-point. The title and bold fonts differ from the normal font only in
      // boldweight.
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

      // Define styles
      setCellStyles(amountFormat);

      // Header row
      row = workSheet.createRow(rowId);

      // Title
      workSheet.addMergedRegion(new CellRangeAddress(rowId, rowId, (short) 0,
          (short) 2));
      // The title is merged across columns 0 to 2. Cells 1 and 2 also get the bordered style so
      // the border runs along the whole merged area.
      setCell(row, (short) 0, titleStyle, reportTitle);
      setCell(row, (short) 1, titleStyle, "");
      setCell(row, (short) 2, titleStyle, "");
      rowId++;
      rowId++;

      // Column headers row
      row = workSheet.createRow(rowId);
      // The headings sit in row 2, because row 1 is left empty by the double increment above. The
      // seven headings match the seven cells written for each record below.
      setCell(row, (short) 0, titleCenterStyle, "Number");
      setCell(row, (short) 1, titleCenterStyle, "Date");
      setCell(row, (short) 2, titleCenterStyle, "Order Type");
      setCell(row, (short) 3, titleCenterStyle, "Order Number");
      setCell(row, (short) 4, titleCenterStyle, "Summary");
      setCell(row, (short) 5, titleCenterStyle, "Closed (Logistics)");
      setCell(row, (short) 6, titleCenterStyle, "Closed (Accounts)");
      rowId++;

      // Define date fields
      LightDateField date = new LightDateField();
      // One LightDateField is reused for every record to turn the SQL date into display text.
      date.setDisplayFormat(Params.dateFormat, Params.dateDelimiter,
          Params.dateDBFormat);

      // Get the records
      String query = " select ID, "
          + "       IncidentDate, "
          + "       PurchaseOrderID, "
          + "       POSPurchaseOrderID, "
          + "       RawMaterialPOID, "
          + "       SalesOrderID, "
          + "       IncidentSummary, "
          + "       IncidentClosedLogistics, "
          + "       IncidentClosedAccounts "
          + "from   tblOrderIncident";

      // Built the same way as in init, with the same conditions and joining.
      String whereClause = null;

      // Open incidents only
      if (openIncidentsOnly.isSelected()) {
        // Same open rule as the count: kept when either closed flag is 'F'.
        if (whereClause == null) {
          whereClause = " where   (IncidentClosedLogistics = 'F' or "
              + "IncidentClosedAccounts = 'F')";
        } else {
          whereClause = whereClause
              + " and   (IncidentClosedLogistics = 'F' or "
              + "IncidentClosedAccounts = 'F')";
        }
      }

      // Date params
      if (dateFrom.getText().equals("") == false) {
        // Same date bounds as the count query, so the number of rows returned matches
        // numberOfRecords.
        if (dateTo.getText().equals("") == false) {
          if (whereClause == null) {
            whereClause = " where   IncidentDate between "
                + dateFrom.getDBQueryDate()
                + "\t\t\t   and "
                + dateTo.getDBQueryDate();
          } else {
            whereClause = whereClause
                + " and   IncidentDate between "
                + dateFrom.getDBQueryDate()
                + "                    and "
                + dateTo.getDBQueryDate();
          }
        } else {
          if (whereClause == null) {
            whereClause = " where   IncidentDate >= "
                + dateFrom.getDBQueryDate();
          } else {
            whereClause = whereClause
                + " and   IncidentDate >= "
                + dateFrom.getDBQueryDate();
          }
        }
      } else {
        if (dateTo.getText().equals("") == false) {
          if (whereClause == null) {
            whereClause = " where   IncidentDate <= "
                + dateTo.getDBQueryDate();
          } else {
            whereClause = whereClause
                + " and   IncidentDate <= "
                + dateTo.getDBQueryDate();
          }
        }
      }

      // Conditions
      if (whereClause != null) {
        // Concatenate where clause back to query
        query = query + whereClause;
      }

      // Order by
      query = query
          + " order by ID";

      // Query the records
      try {
        // Order numbers are fetched on db_statement2 because a JDBC Statement closes its open
        // ResultSet when it runs another query. Using the main statement would end this loop.
        ResultSet resultSet = Params.db_statement.executeQuery(query);
        while (resultSet.next()) {
          long incidentID = resultSet.getLong(1);
          date.setDate(resultSet.getDate(2));
          long purchaseOrderID = resultSet.getLong(3);
          long posPurchaseOrderID = resultSet.getLong(4);
          long rawMaterialPurchaseOrderID = resultSet.getLong(5);
          long salesOrderID = resultSet.getLong(6);
          String incidentSummary = resultSet.getString(7);
          String closedLogistics = resultSet.getString(8);
          String closedAccounts = resultSet.getString(9);

          // Trim the summary
          if (incidentSummary != null) {
            // A null summary is left as null and passed to setCell as it is.
            incidentSummary = incidentSummary.trim();
          }

          // Create outputs
          String incidentClosedLogistics = "";
          // Only the exact value "T" becomes "Yes". 'F', null or any other value leaves the cell
          // blank.
          if (closedLogistics != null
              && closedLogistics.equals("T")) {
            incidentClosedLogistics = "Yes";
          }

          String incidentClosedAccounts = "";
          if (closedAccounts != null
              && closedAccounts.equals("T")) {
            incidentClosedAccounts = "Yes";
          }

          // These stay empty when no order ID is positive. The checks run in a fixed order and
          // each match overwrites the previous one, so if both a purchase ID and a sales ID are
          // set, the row shows "Sales" with the sales order number.
          String orderType = "";
          String orderNumber = "";

          // Get orders
          if (purchaseOrderID > 0) {
            // getLong returns 0 for SQL NULL, so a missing link fails the > 0 test and no lookup
            // is run.
            orderType = "Purchase";
            String query2 = " select PurchaseOrderNumber"
                + " from   tblPurchaseOrder"
                + " where  ID = "
                + purchaseOrderID;
            ResultSet resultSet2 = Params.db_statement2
                .executeQuery(query2);
            if (resultSet2.next()) {
              // If no order row exists for the ID, the order number stays empty while the type is
              // still set.
              orderNumber = resultSet2.getString(1);
            }
            resultSet2.close();
          }

          if (posPurchaseOrderID > 0) {
            // Overrides a purchase match when both IDs are set.
            orderType = "POS Purchase";
            String query2 = " select PurchaseOrderNumber"
                + " from   tblPOSPurchaseOrder"
                + " where  ID = "
                + posPurchaseOrderID;
            ResultSet resultSet2 = Params.db_statement2
                .executeQuery(query2);
            if (resultSet2.next()) {
              orderNumber = resultSet2.getString(1);
            }
            resultSet2.close();
          }

          if (rawMaterialPurchaseOrderID > 0) {
            // Overrides any earlier match, and is itself replaced if a sales ID is also set.
            orderType = "Raw Material Purchase";
            String query2 = " select PurchaseOrderNumber"
                + " from   tblRawMaterialPO"
                + " where  ID = "
                + rawMaterialPurchaseOrderID;
            ResultSet resultSet2 = Params.db_statement2
                .executeQuery(query2);
            if (resultSet2.next()) {
              orderNumber = resultSet2.getString(1);
            }
            resultSet2.close();
          }

          if (salesOrderID > 0) {
            // Checked last, so a sales order wins over any purchase type set above.
            orderType = "Sales";
            String query2 = " select SalesOrderNumber"
                + " from   tblSalesOrder"
                + " where  ID = "
                + salesOrderID;
            ResultSet resultSet2 = Params.db_statement2
                .executeQuery(query2);
            if (resultSet2.next()) {
              orderNumber = resultSet2.getString(1);
            }
            resultSet2.close();
          }

          // Create a row
          row = workSheet.createRow(rowId);

          // Columns 0 to 6 line up with the headings written above, and the date goes in as
          // display text rather than as a spreadsheet date.
          setCell(row, (short) 0, numberStyle, incidentID);
          setCell(row, (short) 1, normalCenterStyle, date.getText());
          setCell(row, (short) 2, wrapStyle, orderType);
          setCell(row, (short) 3, normalCenterStyle, orderNumber);
          setCell(row, (short) 4, wrapStyle, incidentSummary);
          setCell(row, (short) 5, normalCenterStyle,
              incidentClosedLogistics);
          setCell(row, (short) 6, normalCenterStyle,
              incidentClosedAccounts);

          // The row is written before the cancel flag is checked, so a cancelled run still keeps
          // the row it was working on.
          rowId++;

          // Provide some response
          if (keepRunning == true) {
            // sleep(0, 1) pauses for one nanosecond after each row, which gives other threads a
            // chance to run between updates.
            recordCount++;
            setProgress();
            sleep(0L, 1);
          } else {
            // Leaving the loop skips the rest of the rows, but the code after it still sets the
            // widths and writes the file.
            break;
          }
        }
        // The main result set is closed only on this path. The per-order result sets are closed
        // inside the loop.
        resultSet.close();
      } catch (SQLException ex) {
        // Same wrapping as in init, so the message shown includes the SQL state and the vendor
        // error code.
        throw new Exception(ex.getMessage() + " [" + ex.getSQLState()
            + "] " + "Database error code:" + ex.getErrorCode());
      } catch (Exception e) {
        // Exceptions that are not SQL errors are passed on unchanged to run.
        throw e;
      }

      // Set column widths
      workSheet.setColumnWidth((short) 0, (short) 2560);// Number
      // Widths are in units of 1/256 of a character, so 2560 is 10 characters, 3072 is 12, and the
      // summary's 10240 is 40.
      workSheet.setColumnWidth((short) 1, (short) 3072);// Date
      workSheet.setColumnWidth((short) 2, (short) 2560);// Order Type
      workSheet.setColumnWidth((short) 3, (short) 2560);// Order Number
      workSheet.setColumnWidth((short) 4, (short) 10240);// Summary
      workSheet.setColumnWidth((short) 5, (short) 2560);// Closed by Logistics
      workSheet.setColumnWidth((short) 6, (short) 2560);// Closed by Accounts

      // Footers and export
      int currentYear = Params.getCurrentDate().get(Calendar.YEAR);
      // The left footer uses the current year from Params.
      workSheet.getFooter()
          .setLeft("Copyright Acme Traders " + currentYear);
      // Turns off gridlines in the view, so the borders from the styles are the only lines shown.
      // The print setup is portrait A4.
      workSheet.setDisplayGridlines(false);
      workSheet.getPrintSetup().setLandscape(false);
      workSheet.getPrintSetup().setPaperSize(
          PrintSetup.A4_PAPERSIZE);
      // Writes the whole workbook at once. If the write fails, the exception reaches run, and the
      // stream is not closed on that path.
      FileOutputStream fileOut = new FileOutputStream(exportFile.getPath());
      workBook.write(fileOut);
      fileOut.close();

      // Alert the user to completion
      if (keepRunning == true) {
        // Skipped after a cancel, so a cancelled file is saved but not opened.
        exportComplete();
      }
    }
  }
}
