/*
 * Exports POS stock rows, joined with product, warehouse, stock item and purchase order tables, to
 * an .xlsx workbook while a modal progress dialog is shown. The constructor counts the matching
 * rows first, and that count becomes the progress denominator. writeToFile creates the worker
 * thread and then opens the dialog; the dialog's windowOpened event starts the thread. The worker
 * writes one sheet row per query row, updates the bar, saves the file and disposes the dialog.
 * Once the modal call returns, the caller reads the volatile result fields. Closing the dialog
 * early clears a flag that stops the worker before the file is written.
 */
package com.welrira.hsl;

import com.welrira.textfields.LightAmountField;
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

/**
 * Each instance is bound to one filter and sort choice given at construction; writeToFile reruns
 * the export with those settings.
 */
public class ExportPOSStockToExcel {
  private JFrame parent;
  /**
   * Optional SQL fragment appended after the joins; init and createFile both extend this field
   * with the quantity filter when finished items are hidden.
   */
  private String whereClause;
  /**
   * Values 0 to 3 pick an ORDER BY column in createFile; any other value leaves the query
   * unsorted.
   */
  private int sortColumn;
  private String sortDirection;
  private boolean showFinishedItems;
  /**
   * Row count from init, used as the denominator in setProgress.
   */
  private int numberOfRecords = 0;
  /**
   * Rows written so far by the worker, the numerator in setProgress.
   */
  private int recordCount = 0;
  private WriteFileThread writeFileThread = null;
  private EscapeDialog dialog;
  private JProgressBar progressBar;
  private JLabel progressLabel;
  private File exportFile = null;
  /**
   * Written by the worker thread and read by the caller after the modal dialog closes, so both
   * result fields are volatile.
   */
  private volatile Exception exportException = null;
  private volatile boolean fileWritten = false;
  
  /**
   * Runs the count query at once, so a database failure surfaces here as an Exception before any
   * dialog appears.
   */
  public ExportPOSStockToExcel(JFrame parent, String whereClause, int sortColumn, String sortDirection, boolean showFinishedItems) throws Exception {
    this.parent = parent;
    this.whereClause = whereClause;
    this.sortColumn = sortColumn;
    this.sortDirection = sortDirection;
    this.showFinishedItems = showFinishedItems;
    try {
      init();
    } catch (Exception e) {
      throw e;
    }
  }

  /**
   * Counts rows over the same joins and filter that createFile exports, giving the progress bar
   * its total.
   */
  private void init() throws Exception {
    String query = " select count(*) " +
                   "from" +
                   "\t (((tblPOSStock inner join tblPOSProduct on" +
                   "\t tblPOSStock.ProductID = tblPOSProduct.ID) inner join tblWarehouse on" +
                   "\t tblPOSStock.WarehouseID = tblWarehouse.ID) left join tblPOSStockItem on" +
                   "\t tblPOSStockItem.POSStockID = tblPOSStock.ID) left join tblPOSPurchaseOrder on" +
                   "\t tblPOSPurchaseOrder.ID = tblPOSStockItem.POSPurchaseOrderID";
    // Hiding finished items keeps only stock item rows with a positive quantity; stocks with no
    // item rows also drop out, because the left join yields a NULL quantity and NULL > 0 is not
    // true.
    if (!showFinishedItems) {
      if (whereClause == null) whereClause = " where tblPOSStockItem.Quantity > 0";
      else whereClause = whereClause + " and tblPOSStockItem.Quantity > 0";      
    }
    if (whereClause != null)
      query = query + whereClause;
    try {
      // Uses the shared statement from Params; count(*) returns one row, and if none came back
      // numberOfRecords stays 0.
      ResultSet resultSet = Params.db_statement.executeQuery(query);
      if (resultSet.next())
        numberOfRecords = resultSet.getInt(1);
      resultSet.close();
    } catch (SQLException ex) {
      // Wraps the SQL failure into a plain Exception whose message carries the SQL state and the
      // vendor error code.
      throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
    }
  }
  
  /**
   * Returns the written file, or null when the user closed the dialog before the export finished;
   * an exception caught by the worker is rethrown here.
   */
  public File writeToFile() throws Exception {

    // The thread must exist before progressDialog runs, because the dialog's windowOpened handler
    // starts it.
    writeFileThread = new WriteFileThread();
    progressDialog();

    // These fields are read only after setVisible in progressDialog returns, which for a modal
    // dialog happens once the worker has disposed it or the user has closed it.
    if (exportException != null)
      throw exportException;
    return fileWritten ? exportFile : null;
    
  }

  /**
   * Builds and shows the modal dialog; the call blocks until the dialog is disposed.
   */
  private void progressDialog() {
    
    dialog = new EscapeDialog(parent, "Export POS Stock", true);
    // The listener ties the worker's life to the window: opening starts it, and closing or
    // disposal sets its stop flag.
    dialog.addWindowListener(
      new WindowAdapter() {
        @Override
        public void windowOpened(WindowEvent e) {
          writeFileThread.start();
        }
        @Override
        public void windowClosing(WindowEvent e) {
          if (writeFileThread != null)
            writeFileThread.cancel();
        }
        @Override
        public void windowClosed(WindowEvent e) {
          // This also fires after the worker's own dispose, when the thread has already finished,
          // so the cancel call then has no effect.
          if (writeFileThread != null)
            writeFileThread.cancel();
        }
      }
    );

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
    // The adjusted size only feeds the centring arithmetic below; the dialog itself is not
    // resized.
    if (dialogSize.height > screenSize.height) dialogSize.height = screenSize.height / 2;
    if (dialogSize.width > screenSize.width) dialogSize.width = screenSize.width;
    dialog.setLocation((screenSize.width - dialogSize.width) / 2, (screenSize.height - dialogSize.height) / 2);
    // Blocks here until dispose, since the dialog was created modal.
    dialog.setVisible(true);

  }

  /**
   * Turns the record counts into a whole percentage and a label. For example, 37 of 120 records
   * gives 0.3083 × 100 = 30.83, which rounds to 31 and shows "31%".
   */
  private void setProgress() {
    Double progressPct = new Double(Math.round(((double)recordCount / (double)numberOfRecords) * 100F));
    int progress = progressPct.intValue();
    progressBar.setValue(progress);
    progressBar.setString(progress + "%");
    NumberFormat numberFormat = NumberFormat.getInstance();
    progressLabel.setText("    " + numberFormat.format(recordCount) + " records exported [out of " + numberFormat.format(numberOfRecords) + "]");
  }

  /**
   * Worker that builds the workbook off the caller's thread and reports through the outer class
   * fields exportException and fileWritten.
   */
  class WriteFileThread extends Thread {

    /**
     * Cleared by cancel and checked once per result row in createFile.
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
    
    @Override
    public void run() {
      try {
        // createFile returns null when cancelled, so fileWritten stays false and writeToFile
        // returns null.
        if (createFile() != null) {
          fileWritten = true;
        }
        // Disposing closes the modal dialog and releases writeToFile, on success and on failure
        // alike.
        dialog.dispose();
      } catch (Exception e) {
        System.out.println(e.getMessage());
        // Stored for writeToFile to rethrow on the caller's thread.
        exportException = e;
        dialog.dispose();
      }
    }
    
    public void cancel() {
      keepRunning = false;
    }
    
    /**
     * createCell replaces any cell already present at that column; the string is stored as rich
     * text, so the cell holds text, not a number.
     */
    private XSSFCell setCell(XSSFRow row, short column, XSSFCellStyle style, String value) {
      XSSFCell cell = row.createCell(column);
      cell.setCellValue(new XSSFRichTextString(value));
      cell.setCellStyle(style);
      return cell;
    }    

    /**
     * Stores a numeric cell value.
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

    /**
     * The formula text is stored as given and is evaluated by the spreadsheet program.
     */
    private XSSFCell setCellFormula(XSSFRow row, short column, XSSFCellStyle style, String formula) {
      XSSFCell cell = row.createCell(column);
      cell.setCellFormula(formula);
      cell.setCellStyle(style);
      return cell;
    }
    
    /**
     * Creates every cell style on the current workBook; it must run after the three fonts exist,
     * because each style takes one of them.
     */
    private void setCellStyles(String amountFormat) {
      // getFormat returns the index for a format string and registers the string in the workbook
      // if it is new.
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
      normalStyle.setVerticalAlignment(CellStyle.ALIGN_GENERAL);
      normalCenterStyle = workBook.createCellStyle();
      normalCenterStyle.setFont(normalFont);
      normalCenterStyle.setBorderTop(CellStyle.BORDER_THIN);
      normalCenterStyle.setBorderBottom(CellStyle.BORDER_THIN);
      normalCenterStyle.setBorderLeft(CellStyle.BORDER_THIN);
      normalCenterStyle.setBorderRight(CellStyle.BORDER_THIN);
      normalCenterStyle.setAlignment(CellStyle.ALIGN_CENTER);
      normalCenterStyle.setVerticalAlignment(CellStyle.ALIGN_GENERAL);
      normalRightStyle = workBook.createCellStyle();
      normalRightStyle.setFont(normalFont);
      normalRightStyle.setBorderTop(CellStyle.BORDER_THIN);
      normalRightStyle.setBorderBottom(CellStyle.BORDER_THIN);
      normalRightStyle.setBorderLeft(CellStyle.BORDER_THIN);
      normalRightStyle.setBorderRight(CellStyle.BORDER_THIN);
      normalRightStyle.setAlignment(CellStyle.ALIGN_RIGHT);
      normalRightStyle.setVerticalAlignment(CellStyle.ALIGN_GENERAL);
      boldRightStyle = workBook.createCellStyle();
      boldRightStyle.setFont(boldFont);
      boldRightStyle.setBorderTop(CellStyle.BORDER_THIN);
      boldRightStyle.setBorderBottom(CellStyle.BORDER_THIN);
      boldRightStyle.setBorderLeft(CellStyle.BORDER_THIN);
      boldRightStyle.setBorderRight(CellStyle.BORDER_THIN);
      boldRightStyle.setAlignment(CellStyle.ALIGN_RIGHT);
      boldRightStyle.setVerticalAlignment(CellStyle.ALIGN_GENERAL);
      wrapStyle = workBook.createCellStyle();
      wrapStyle.setFont(normalFont);
      wrapStyle.setWrapText(true);
      wrapStyle.setBorderTop(CellStyle.BORDER_THIN);
      wrapStyle.setBorderBottom(CellStyle.BORDER_THIN);
      wrapStyle.setBorderLeft(CellStyle.BORDER_THIN);
      wrapStyle.setBorderRight(CellStyle.BORDER_THIN);
      wrapStyle.setVerticalAlignment(CellStyle.ALIGN_GENERAL);
      amountStyle = workBook.createCellStyle();
      amountStyle.setFont(normalFont);
      amountStyle.setDataFormat(amntFormat.getFormat(amountFormat));
      amountStyle.setBorderTop(CellStyle.BORDER_THIN);
      amountStyle.setBorderBottom(CellStyle.BORDER_THIN);
      amountStyle.setBorderLeft(CellStyle.BORDER_THIN);
      amountStyle.setBorderRight(CellStyle.BORDER_THIN);
      amountStyle.setVerticalAlignment(CellStyle.ALIGN_GENERAL);
      boldAmountStyle = workBook.createCellStyle();
      boldAmountStyle.setFont(boldFont);
      boldAmountStyle.setDataFormat(amntFormat.getFormat(amountFormat));
      boldAmountStyle.setBorderTop(CellStyle.BORDER_THIN);
      boldAmountStyle.setBorderBottom(CellStyle.BORDER_THIN);
      boldAmountStyle.setBorderLeft(CellStyle.BORDER_THIN);
      boldAmountStyle.setBorderRight(CellStyle.BORDER_THIN);
      boldAmountStyle.setVerticalAlignment(CellStyle.ALIGN_GENERAL);
      numberStyle = workBook.createCellStyle();
      numberStyle.setFont(normalFont);
      numberStyle.setDataFormat(amntFormat.getFormat("#,##0"));
      numberStyle.setBorderTop(CellStyle.BORDER_THIN);
      numberStyle.setBorderBottom(CellStyle.BORDER_THIN);
      numberStyle.setBorderLeft(CellStyle.BORDER_THIN);
      numberStyle.setBorderRight(CellStyle.BORDER_THIN);
      numberStyle.setVerticalAlignment(CellStyle.ALIGN_GENERAL);
      percentStyle = workBook.createCellStyle();
      percentStyle.setFont(normalFont);
      percentStyle.setDataFormat(pctFormat.getFormat("0%"));
      percentStyle.setBorderTop(CellStyle.BORDER_THIN);
      percentStyle.setBorderBottom(CellStyle.BORDER_THIN);
      percentStyle.setBorderLeft(CellStyle.BORDER_THIN);
      percentStyle.setBorderRight(CellStyle.BORDER_THIN);
      percentStyle.setVerticalAlignment(CellStyle.ALIGN_GENERAL);
    }      
    
    /**
     * Writes the title, header and data rows, then the layout and print settings, and saves to the
     * report file. It returns null without writing anything if cancelled mid-loop.
     */
    private File createFile() throws Exception {

      int rowId = 0;

      // The target file comes from Params; it is only opened for writing at the very end, after
      // all rows are built.
      exportFile = Params.getReportFile("POS Stock");

      workBook = new XSSFWorkbook();
      workSheet = workBook.createSheet();
      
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
      
      // Two decimals with thousands grouping, e.g. 1234.5 shows as 1,234.50.
      String amountFormat = "#,##0.00";
      
      setCellStyles(amountFormat);
      
      row = workSheet.createRow(rowId);

      // The title spans columns 0 to 7. Cells 1 to 7 get empty values with the title style so the
      // border draws across the whole merged area.
      workSheet.addMergedRegion(new CellRangeAddress(rowId, rowId, 0, 7));
      
      setCell(row, (short)0, titleStyle, "ATC - POS Stock");
      setCell(row, (short)1, titleStyle, "");
      setCell(row, (short)2, titleStyle, "");
      setCell(row, (short)3, titleStyle, "");
      setCell(row, (short)4, titleStyle, "");
      setCell(row, (short)5, titleStyle, "");
      setCell(row, (short)6, titleStyle, "");
      setCell(row, (short)7, titleStyle, "");

      // Two increments leave row 1 blank; the header goes on row 2 and data starts on row 3.
      rowId++;
      rowId++;

      row = workSheet.createRow(rowId);      

      setCell(row, (short)0, titleCenterStyle, "Code");
      setCell(row, (short)1, titleCenterStyle, "Description");
      setCell(row, (short)2, titleCenterStyle, "Warehouse");
      setCell(row, (short)3, titleCenterStyle, "Total Qty");
      setCell(row, (short)4, titleCenterStyle, "Rotation Number");
      setCell(row, (short)5, titleCenterStyle, "Purchase Order");
      setCell(row, (short)6, titleCenterStyle, "Qty");
      setCell(row, (short)7, titleCenterStyle, "RH&D Cost");

      rowId++;

      // The quantities and cost pass through these field objects only for their display text,
      // which is written into the sheet as strings.
      LightNumberField stockTotalQty = new LightNumberField();
      LightNumberField stockItemQty = new LightNumberField();
      LightAmountField RHAndDCost = new LightAmountField();
      RHAndDCost.setAmountFormat(Params.amountFormat);

      // -1 marks "no stock seen yet", so the first row always starts a group.
      long currentStockID = -1;
      int stockFirstRow = 0;
      String query = " select tblPOSStock.ID," +
                     "\t     tblPOSProduct.ProductCode," +
                     "\t     tblPOSProduct.Description," +
                     "\t     tblWarehouse.Name," +
                     "\t     tblPOSStock.TotalQuantity," +
                     "\t     tblPOSStockItem.ID," +
                     "\t     tblPOSStockItem.RotationNumber," +
                     "\t     tblPOSPurchaseOrder.PurchaseOrderNumber," +
                     "\t     tblPOSStockItem.Quantity," +
                     "\t     tblPOSStockItem.RHAndDCost " + 
                     "from " +
                     "  (((tblPOSStock inner join tblPOSProduct on " +
                     "    tblPOSStock.ProductID = tblPOSProduct.ID) inner join tblWarehouse on " +
                     "    tblPOSStock.WarehouseID = tblWarehouse.ID) left join tblPOSStockItem on " +
                     "    tblPOSStockItem.POSStockID = tblPOSStock.ID) left join tblPOSPurchaseOrder on " +
                     "    tblPOSPurchaseOrder.ID = tblPOSStockItem.POSPurchaseOrderID";
      // Same filter rule as in init, applied here to the whereClause field again before it is
      // added to the data query.
      if (!showFinishedItems) {
        if (whereClause == null) whereClause = " where tblPOSStockItem.Quantity > 0";
        else whereClause = whereClause + " and tblPOSStockItem.Quantity > 0";      
      }
      if (whereClause != null)
        query = query + whereClause;
      if (sortColumn == 0) query = query + " order by tblPOSProduct.ProductCode " + sortDirection;
      if (sortColumn == 1) query = query + " order by tblPOSProduct.Description " + sortDirection;
      if (sortColumn == 2) query = query + " order by tblWarehouse.Name " + sortDirection;
      if (sortColumn == 3) query = query + " order by tblPOSStock.TotalQuantity " + sortDirection;
      try {
        ResultSet resultSet = Params.db_statement.executeQuery(query);
        // Rows are grouped by stock ID only when they arrive next to each other; any change of ID
        // starts a new group.
        while (resultSet.next()) {
          long stockID = resultSet.getLong(1);
          String productCode = resultSet.getString(2);
          String productDescription = resultSet.getString(3);
          String warehouseName = resultSet.getString(4);
          // JDBC getInt and getDouble return 0 for SQL NULL, which is what a stock without item
          // rows yields in these columns.
          stockTotalQty.setNumber(resultSet.getInt(5));
          resultSet.getLong(6);
          String rotationNumber = resultSet.getString(7);
          String purchaseOrderNumber = resultSet.getString(8);
          stockItemQty.setNumber(resultSet.getInt(9));
          RHAndDCost.setAmount(resultSet.getDouble(10));

          // Trimming is guarded because the left joins can produce NULL text columns.
          if (productCode != null) productCode = productCode.trim();
          if (productDescription != null) productDescription = productDescription.trim();
          if (warehouseName != null) warehouseName = warehouseName.trim();
          if (rotationNumber != null) rotationNumber = rotationNumber.trim();
          if (purchaseOrderNumber != null) purchaseOrderNumber = purchaseOrderNumber.trim();

          // The check falls after the row is read but before it is written, so cancelling leaves
          // the last row unwritten and skips saving the file.
          if (!keepRunning) return null;

          // merge the stock columns over all item rows of the previous stock
          if (stockID != currentStockID) {
            // Example: one stock fills rows 3, 4 and 5, and the next ID appears at rowId 6, so
            // rows 3 to 5 merge in each of columns 0 to 3. A stock with a single row has
            // stockFirstRow equal to rowId - 1 and needs no merge.
            if (currentStockID != -1 && stockFirstRow < rowId - 1) {
              workSheet.addMergedRegion(new CellRangeAddress(stockFirstRow, rowId - 1, 0, 0));
              workSheet.addMergedRegion(new CellRangeAddress(stockFirstRow, rowId - 1, 1, 1));
              workSheet.addMergedRegion(new CellRangeAddress(stockFirstRow, rowId - 1, 2, 2));
              workSheet.addMergedRegion(new CellRangeAddress(stockFirstRow, rowId - 1, 3, 3));
            } 
            stockFirstRow = rowId;
          }
          row = workSheet.createRow(rowId);

          // Only the first row of a group shows the stock columns; later rows get empty cells that
          // still carry the border style inside the merged area.
          if (stockID != currentStockID)
            setCell(row, (short)0, normalCenterStyle, productCode);
          else
            setCell(row, (short)0, normalCenterStyle, "");

          if (stockID != currentStockID)
            setCell(row, (short)1, wrapStyle, productDescription);
          else
            setCell(row, (short)1, wrapStyle, "");

          if (stockID != currentStockID)
            setCell(row, (short)2, wrapStyle, warehouseName);
          else
            setCell(row, (short)2, wrapStyle, "");

          if (stockID != currentStockID)
            setCell(row, (short)3, normalRightStyle, stockTotalQty.getText());
          else
            setCell(row, (short)3, normalRightStyle, "");

          // Item columns are written on every row, since each row is one stock item.
          setCell(row, (short)4, normalCenterStyle, rotationNumber);
          setCell(row, (short)5, normalCenterStyle, purchaseOrderNumber);
          setCell(row, (short)6, normalRightStyle, stockItemQty.getText());
          setCell(row, (short)7, normalRightStyle, RHAndDCost.getText());

          rowId++;
          currentStockID = stockID;
          // recordCount is at least 1 by the time setProgress divides by numberOfRecords.
          recordCount++;
          setProgress();
          sleep(0,1);
        }
        resultSet.close();
      } catch (SQLException ex) {
        throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
      } catch (Exception e) {
        throw e;
      }
      // POI widths are in 1/256 of a character, so 20 × 128 is 10 characters wide; column 1 gets
      // 45, column 2 gets 15, and columns 4 and 5 get 12. Columns 3, 6 and 7 keep the default.
      workSheet.setColumnWidth(0, 20 * 128);
      workSheet.setColumnWidth(1, 90 * 128);
      workSheet.setColumnWidth(2, 30 * 128);
      workSheet.setColumnWidth(4, 24 * 128);
      workSheet.setColumnWidth(5, 24 * 128);
      
      int currentYear = Params.getCurrentDate().get(Calendar.YEAR);
      workSheet.getFooter().setLeft("Copyright Acme Trading Co " + currentYear);

      workSheet.setDisplayGridlines(false);
      workSheet.setAutobreaks(true);
      // Printing fits one page across, with up to 200 pages down, in landscape on A4.
      workSheet.setFitToPage(true);
      workSheet.getPrintSetup().setFitWidth((short)1);
      workSheet.getPrintSetup().setFitHeight((short)200);
      workSheet.getPrintSetup().setLandscape(true);
      workSheet.getPrintSetup().setPaperSize(XSSFPrintSetup.A4_PAPERSIZE);

      // Arguments are sheet 0, columns 0 to 0 and rows 0 to 2, so column A plus the title, blank
      // and header rows repeat on every printed page.
      workBook.setRepeatingRowsAndColumns(0, 0, 0, 0, 2);
      
      // Opened only after all rows are built, so a cancelled or failed export leaves no new file
      // behind from this step.
      FileOutputStream fileOut = new FileOutputStream(exportFile.getPath());
      workBook.write(fileOut);
      fileOut.close();

      return exportFile;
      
    }
    
  }
  
}
