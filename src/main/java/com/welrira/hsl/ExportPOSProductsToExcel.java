/*
 * Exports product rows (code, description and supplier name, with the supplier joined by ID) into
 * a one-sheet .xlsx workbook while a modal dialog shows progress. The constructor runs a count
 * query with the same join and optional filter, so the progress total matches the rows exported.
 * writeToFile creates the worker thread and then shows the dialog, which blocks until it closes.
 * Opening the dialog starts the worker, closing it asks the worker to stop, and the worker
 * disposes the dialog when it ends. Results come back through the shared exportFile, exportError
 * and fileWritten fields, which writeToFile reads after the dialog returns.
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
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.NumberFormat;
import java.util.Calendar;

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

public class ExportPOSProductsToExcel {
  private JFrame parent;
  /**
   * Appended unchanged after the join in both the count and the export query, so it must carry its
   * own leading space and keyword, for example " where ..."; null means no filter.
   */
  private String whereClause;
  /**
   * 0 orders by product code, 1 by description, 2 by supplier name; any other value adds no order
   * by clause.
   */
  private int sortColumn;
  /**
   * Appended after the chosen sort column, for example "asc" or "desc"; it is ignored when
   * sortColumn is outside 0 to 2.
   */
  private String sortDirection;
  /**
   * Set once by init and used by setProgress as the denominator; recordCount is the numerator and
   * is raised by the worker after each row it writes.
   */
  private int numberOfRecords = 0;
  private int recordCount = 0;
  private WriteFileThread writeFileThread = null;
  private EscapeDialog dialog;
  private JProgressBar progressBar;
  private JLabel progressLabel;
  private File exportFile = null;
  /**
   * Written on the worker thread and read on the calling thread only after the modal dialog has
   * returned.
   */
  private volatile Exception exportError = null;
  private volatile boolean fileWritten = false;
  
  /**
   * Runs the count query at once, so Params.db_statement must be usable before construction; any
   * failure reaches the caller.
   */
  public ExportPOSProductsToExcel(
      JFrame parent,
      String whereClause,
      int sortColumn,
      String sortDirection
      ) throws Exception
  {
    this.parent = parent;
    this.whereClause = whereClause;
    this.sortColumn = sortColumn;
    this.sortDirection = sortDirection;
    try {
      init();
    }
    catch (Exception e) {
      throw e;
    }
  } 
  
  private void init() throws Exception {
    // Uses the same join as the export query, so a left join keeps products that have no supplier
    // in the count.
    String query = " select count(*)" +
                   " from   tblPOSProduct left join tblSupplier on" +
                   "     tblSupplier.ID = tblPOSProduct.SupplierID";

    if (whereClause != null) {
      query = query + whereClause;
    }
    try {
      ResultSet resultSet = Params.db_statement.executeQuery(query);
      if (resultSet.next()) {
        numberOfRecords = resultSet.getInt(1);
      }
      resultSet.close();
    }
    catch (SQLException ex) {
      // Folds the SQL state and vendor error code into the message, because the wrapper exception
      // carries only text.
      throw new Exception(ex.getMessage() +
                                  " [" + ex.getSQLState() + "]" +
                                  " Database error code:" + ex.getErrorCode());
    }
  }  

  /**
   * Returns the file only when the worker finished every row and wrote the workbook. It returns
   * null if the user cancelled, and rethrows the worker's exception if one was raised.
   */
  public File writeToFile() throws Exception {
    writeFileThread = new WriteFileThread();
    // Blocks here, since the dialog is modal, until the worker's dispose or the user closes the
    // window.
    progressDialog();
    if (exportError != null) {
      throw exportError;
    }
    return fileWritten ? exportFile : null;
  }

  private void progressDialog() {
    dialog = new EscapeDialog(parent, "Export POS Products", true);
    dialog.addWindowListener(new WindowAdapter() {
      public void windowOpened(WindowEvent e) {
        // Starting the worker only once the dialog is showing means its final dispose() cannot run
        // before setVisible(true) and leave the modal dialog open with no worker to close it.
        writeFileThread.start();
      }
      public void windowClosing(WindowEvent e) {
        if (writeFileThread != null) {
          writeFileThread.cancel();
        }
      }
      // Also fires after the worker's own dispose(); by then the worker has finished, so cancel
      // has no effect.
      public void windowClosed(WindowEvent e) {
        if (writeFileThread != null) {
          writeFileThread.cancel();
        }
      }
    });
    // The range 0 to 100 matches the whole percentage that setProgress computes.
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
    // Only the computed position changes, not the dialog's size. For example, a 1200-high dialog
    // on a 1080-high screen is treated as 540 high, giving y = (1080 - 540) / 2 = 270.
    if (dialogSize.height > screenSize.height) {
      dialogSize.height = screenSize.height / 2;
    }
    if (dialogSize.width > screenSize.width) {
      dialogSize.width = screenSize.width;
    }
    dialog.setLocation((screenSize.width - dialogSize.width) / 2,
                       (screenSize.height - dialogSize.height) / 2);
    dialog.setVisible(true);
  }

  private void setProgress() {
    // With 37 of 150 records written, 37 / 150 * 100 = 24.67, which rounds to 25 and shows as
    // "25%".
    Double progressPct = new Double(Math.round(((double) recordCount / (double) numberOfRecords) * 100));
    int progress = progressPct.intValue();
    progressBar.setValue(progress);
    progressBar.setString(progress + "%");
    // Uses the default locale, so counts are grouped the local way, for example "1,234" in an
    // English locale.
    NumberFormat numberFormat = NumberFormat.getInstance();
    progressLabel.setText("    " + numberFormat.format(recordCount) +
        " records exported" + " [out of " + numberFormat.format(numberOfRecords) + "]");
  }

  /**
   * Builds and writes the workbook off the caller's thread; the fonts and styles below live only
   * for one run.
   */
  class WriteFileThread extends Thread {
    /**
     * Checked once per result row, so a cancel stops the export at the next row and no file is
     * written.
     */
    private boolean keepRunning = true;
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
    private XSSFCellStyle amountStyle = null;
    private XSSFCellStyle numberStyle = null;
    private XSSFCellStyle boldAmountStyle = null;
    private XSSFCellStyle percentStyle = null;
    
    public void run() {
      try {
        if (createFile() != null) {
          fileWritten = true;
        }
      }
      catch (Exception e) {
        // Kept for writeToFile to rethrow once the dialog closes; fileWritten stays false.
        exportError = e;
        System.out.println(e.getMessage());
      }
      finally {
        // Runs on success, cancel and error alike, so the blocked writeToFile always resumes.
        dialog.dispose();
      }
    }
    
    public void cancel() {
      keepRunning = false;
    }
    
    private XSSFCell setCell(XSSFRow row, short column, XSSFCellStyle style, String value) {
      XSSFCell cell = row.createCell(column);
      // Wraps the text as rich text, so the cell holds a string even when the value looks like a
      // number.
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

    private XSSFCell setCellFormula(XSSFRow row, short column, XSSFCellStyle style, String formula) {
      XSSFCell cell = row.createCell(column);
      cell.setCellFormula(formula);
      cell.setCellStyle(style);
      return cell;
    }
    
    /**
     * Must run after the three fonts exist, because each style takes the font object that is
     * current at that moment. Every style draws thin borders on all four sides. The amount styles
     * use the format passed in, numberStyle shows whole numbers with grouping, and percentStyle
     * shows 0.25 as 25%.
     */
    private void setCellStyles(String amountFormat) {
      XSSFDataFormat amntFormat = workBook.createDataFormat();
      XSSFDataFormat pctFormat = workBook.createDataFormat();
      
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
      
      normalStyle = workBook.createCellStyle();
      normalStyle.setFont(normalFont);
      normalStyle.setBorderTop(XSSFCellStyle.BORDER_THIN);
      normalStyle.setBorderBottom(XSSFCellStyle.BORDER_THIN);
      normalStyle.setBorderLeft(XSSFCellStyle.BORDER_THIN);
      normalStyle.setBorderRight(XSSFCellStyle.BORDER_THIN);
      normalStyle.setVerticalAlignment(XSSFCellStyle.VERTICAL_TOP);
      
      normalCenterStyle = workBook.createCellStyle();
      normalCenterStyle.setFont(normalFont);
      normalCenterStyle.setBorderTop(XSSFCellStyle.BORDER_THIN);
      normalCenterStyle.setBorderBottom(XSSFCellStyle.BORDER_THIN);
      normalCenterStyle.setBorderLeft(XSSFCellStyle.BORDER_THIN);
      normalCenterStyle.setBorderRight(XSSFCellStyle.BORDER_THIN);
      normalCenterStyle.setAlignment(XSSFCellStyle.ALIGN_CENTER);
      normalCenterStyle.setVerticalAlignment(XSSFCellStyle.VERTICAL_TOP);
      
      normalRightStyle = workBook.createCellStyle();
      normalRightStyle.setFont(normalFont);
      normalRightStyle.setBorderTop(XSSFCellStyle.BORDER_THIN);
      normalRightStyle.setBorderBottom(XSSFCellStyle.BORDER_THIN);
      normalRightStyle.setBorderLeft(XSSFCellStyle.BORDER_THIN);
      normalRightStyle.setBorderRight(XSSFCellStyle.BORDER_THIN);
      normalRightStyle.setAlignment(XSSFCellStyle.ALIGN_RIGHT);
      normalRightStyle.setVerticalAlignment(XSSFCellStyle.VERTICAL_TOP);
      
      boldRightStyle = workBook.createCellStyle();
      boldRightStyle.setFont(boldFont);
      boldRightStyle.setBorderTop(XSSFCellStyle.BORDER_THIN);
      boldRightStyle.setBorderBottom(XSSFCellStyle.BORDER_THIN);
      boldRightStyle.setBorderLeft(XSSFCellStyle.BORDER_THIN);
      boldRightStyle.setBorderRight(XSSFCellStyle.BORDER_THIN);
      boldRightStyle.setAlignment(XSSFCellStyle.ALIGN_RIGHT);
      boldRightStyle.setVerticalAlignment(XSSFCellStyle.VERTICAL_TOP);
      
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
      
      boldAmountStyle = workBook.createCellStyle();
      boldAmountStyle.setFont(boldFont);
      boldAmountStyle.setDataFormat(amntFormat.getFormat(amountFormat));
      boldAmountStyle.setBorderTop(XSSFCellStyle.BORDER_THIN);
      boldAmountStyle.setBorderBottom(XSSFCellStyle.BORDER_THIN);
      boldAmountStyle.setBorderLeft(XSSFCellStyle.BORDER_THIN);
      boldAmountStyle.setBorderRight(XSSFCellStyle.BORDER_THIN);
      boldAmountStyle.setVerticalAlignment(XSSFCellStyle.VERTICAL_TOP);
      
      numberStyle = workBook.createCellStyle();
      numberStyle.setFont(normalFont);
      numberStyle.setDataFormat(amntFormat.getFormat("#,##0"));
      numberStyle.setBorderTop(XSSFCellStyle.BORDER_THIN);
      numberStyle.setBorderBottom(XSSFCellStyle.BORDER_THIN);
      numberStyle.setBorderLeft(XSSFCellStyle.BORDER_THIN);
      numberStyle.setBorderRight(XSSFCellStyle.BORDER_THIN);
      numberStyle.setVerticalAlignment(XSSFCellStyle.VERTICAL_TOP);
      
      percentStyle = workBook.createCellStyle();
      percentStyle.setFont(normalFont);
      percentStyle.setDataFormat(pctFormat.getFormat("0%"));
      percentStyle.setBorderTop(XSSFCellStyle.BORDER_THIN);
      percentStyle.setBorderBottom(XSSFCellStyle.BORDER_THIN);
      percentStyle.setBorderLeft(XSSFCellStyle.BORDER_THIN);
      percentStyle.setBorderRight(XSSFCellStyle.BORDER_THIN);
      percentStyle.setVerticalAlignment(XSSFCellStyle.VERTICAL_TOP);
    }
    
    private File createFile() throws Exception {
      // Create workbook, sheet and set fonts
      int rowId = 0;
      // Assigned before any row is read, but writeToFile hands it back only when fileWritten was
      // set.
      exportFile = Params.getReportFile("POS Products");
      workBook = new XSSFWorkbook();
      workSheet = workBook.createSheet();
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

      row = workSheet.createRow(rowId);
      // Merges columns 0 to 2 of the title row. Cells 1 and 2 are still created with titleStyle so
      // the border runs across the whole merged area.
      workSheet.addMergedRegion(new CellRangeAddress(rowId, rowId, 0, 2));
      setCell(row, (short) 0, titleStyle, "ETL - POS Products");
      setCell(row, (short) 1, titleStyle, "");
      setCell(row, (short) 2, titleStyle, "");
      rowId++;
      // The second increment leaves row 1 blank, so the column headings fall on row 2.
      rowId++;
      
      row = workSheet.createRow(rowId);
      setCell(row, (short) 0, titleCenterStyle, "Code");
      setCell(row, (short) 1, titleCenterStyle, "Description");
      setCell(row, (short) 2, titleCenterStyle, "Supplier");
      rowId++;
      
      // Fill in Data
      String query = " select tblPOSProduct.ProductCode," +
                     "     tblPOSProduct.Description," +
                     "     tblSupplier.Name" +
                     " from   tblPOSProduct left join tblSupplier on" +
                     "     tblSupplier.ID = tblPOSProduct.SupplierID";
      if (whereClause != null) {
        query = query + whereClause;
      }
      // Only one of these three tests can match; any other sortColumn leaves the database's own
      // order.
      if (sortColumn == 0) {
        query = query + " order by tblPOSProduct.ProductCode " + sortDirection;
      }
      if (sortColumn == 1) {
        query = query + " order by tblPOSProduct.Description " + sortDirection;
      }
      if (sortColumn == 2) {
        query = query + " order by tblSupplier.Name " + sortDirection;
      }
      
      try {
        ResultSet resultSet = Params.db_statement.executeQuery(query);
        while (resultSet.next()) {
          String productCode = resultSet.getString(1);
          String description = resultSet.getString(2);
          String supplierName = resultSet.getString(3);

          // Nulls are kept as they are, and a product with no supplier gets a null name from the
          // left join.
          if (productCode        != null) productCode = productCode.trim();
          if (description        != null) description = description.trim();
          if (supplierName       != null) supplierName = supplierName.trim();
          
          // Tested after the row is fetched but before it is written, so a cancelled export never
          // reaches the file write below.
          if (!keepRunning) {
            return null;
          }
          row = workSheet.createRow(rowId);
          setCell(row, (short) 0, normalCenterStyle, productCode);
          setCell(row, (short) 1, wrapStyle, description);
          setCell(row, (short) 2, wrapStyle, supplierName);
          rowId++;
          
          // Progress rises by one row at a time toward the total from init.
          recordCount++;
          setProgress();
          // Pauses for one nanosecond on top of zero milliseconds after each row, giving other
          // threads a chance to run.
          sleep(0, 1);
        }
        resultSet.close();
      }
      catch (SQLException ex) {
        throw new Exception(ex.getMessage() +
                                   " [" + ex.getSQLState() + "]" +
                                   " Database error code:" + ex.getErrorCode());
      }
      catch (Exception e) {
        throw e;
      }
      
      // Widths are in 1/256ths of a character, so the columns are about 10, 45 and 35 characters
      // wide.
      workSheet.setColumnWidth(0, 2560);
      workSheet.setColumnWidth(1, 11520);
      workSheet.setColumnWidth(2, 8960);
      
      // Footer
      int currentYear = Params.getCurrentDate().get(Calendar.YEAR);
      workSheet.getFooter().setLeft("Copyright Example Trading Ltd " + currentYear);

      // Configure printing layout
      workSheet.setDisplayGridlines(false);
      workSheet.setAutobreaks(true);
      // Together with the two fit settings below, prints one page wide and lets the height run to
      // as many as 200 pages, in landscape on A4.
      workSheet.setFitToPage(true);
      workSheet.getPrintSetup().setFitWidth((short) 1);
      workSheet.getPrintSetup().setFitHeight((short) 200);
      workSheet.getPrintSetup().setLandscape(true);
      workSheet.getPrintSetup().setPaperSize(XSSFPrintSetup.A4_PAPERSIZE);
      // Repeats column 0 and rows 0 to 2 (title, blank row and headings) of sheet 0 on every
      // printed page.
      workBook.setRepeatingRowsAndColumns(0, 0, 0, 0, 2);
      
      // Reached only after every row has been added; the whole workbook is written to the report
      // path in one call.
      FileOutputStream fileOut = new FileOutputStream(exportFile.getPath());
      workBook.write(fileOut);
      fileOut.close();

      return exportFile;
    }
  }
}
