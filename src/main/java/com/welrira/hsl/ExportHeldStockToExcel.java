/*
 * Shows a small progress dialog while a worker thread exports every held-stock record from the
 * database into an .xlsx workbook built with Apache POI, then opens the saved file with the
 * desktop's default application. The constructor stores the sort choice and builds and shows the
 * dialog, and opening the window starts WriteFileThread. The thread first counts the rows, then
 * writes a title, a header row and one sheet row per record in the chosen order, updating the
 * shared counters and the progress bar as it goes. It then sets print layout, saves to exportFile
 * and opens it unless the user closed the dialog, which only sets a cancel flag.
 */
package com.welrira.hsl;

import com.welrira.textfields.LightDateField;
import com.welrira.textfields.LightDateTimeField;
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

import org.apache.poi.ss.usermodel.Sheet;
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
 * One instance handles one export; the constructor does not return until the dialog has been built
 * and made visible, and the export itself runs on a separate thread.
 */
public class ExportHeldStockToExcel
{
  /**
   * Index of the header column to sort by, 0 (Date) through 8 (Reason); any other value leaves the
   * data query without an order by clause.
   */
  private int sortColumn = 0;
  /**
   * Appended unchanged after the sort column in the SQL, so it has to be a valid direction keyword
   * such as asc or desc.
   */
  private String sortDirection = "asc";
  private  EscapeDialog dialog;
  private  JProgressBar progressBar;
  private  JLabel progressLabel;
  /**
   * Total taken from the count query before any data row is written; it stays 0 if that query
   * returns no row.
   */
  private int numberOfRecords = 0;
  /**
   * Rows exported so far, raised by the worker thread after each row it does not cancel on.
   */
  private int recordCount = 0;
  /**
   * Stays null until the window opens, which is why both close handlers test it before calling
   * cancel.
   */
  private  WriteFileThread writeFileThread = null;
  /**
   * Set at the start of createFile; exportCompleted does nothing while it is still null.
   */
  private  File exportFile = null;

  /** Creates a new instance of ExportHeldStockToExcel */
  public ExportHeldStockToExcel(int sortColumn, String sortDirection)
  {
    this.sortColumn = sortColumn;
    this.sortDirection = sortDirection;

    // The dialog is non-modal, so setVisible inside createDialog returns at once and the export
    // continues while this constructor finishes.
    createDialog();
  }

  private void createDialog()
  {
    // The false argument makes the dialog non-modal over Params.frame, so the rest of the
    // application is not blocked during the export.
    dialog = new EscapeDialog(Params.frame, "Export Held Stock", false);
    dialog.addWindowListener(new WindowAdapter()
    {
      // The thread is started here rather than in the constructor so the progress bar and label
      // are already on screen when the first updates arrive.
      @Override
      public void windowOpened(WindowEvent e)
      {
        try
        {
          writeFileThread = new WriteFileThread();
          writeFileThread.start();
        } catch (Exception ex)
        {
          // Only failures in creating or starting the thread land here; errors during the export
          // itself are reported by WriteFileThread.run.
          JOptionPane.showMessageDialog(dialog, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }
      }

      @Override
      public void windowClosing(WindowEvent e)
      {
        // Closing only asks the thread to stop; the row loop notices the flag after its current
        // row, and the partial workbook is still saved but not opened.
        if (writeFileThread != null)
        {
          writeFileThread.cancel();
        }
      }

      //Invoked when the window has been closed.
      @Override
      public void windowClosed(WindowEvent e)
      {
        if (writeFileThread != null)
        {
          writeFileThread.cancel();
        }
      }
    });

    // The 0 to 100 range matches the whole percentage that setProgress computes.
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
    // pack sizes the dialog from its contents so the screen clamping and centring below work on
    // the real size.
    dialog.pack();
    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    Dimension dialogSize = dialog.getSize();

    if (dialogSize.height > screenSize.height)
    {
      // A dialog taller than the screen is cut to half the screen height, not to the full height.
      dialogSize.height = screenSize.height / 2;
    }

    if (dialogSize.width > screenSize.width)
    {
      dialogSize.width = screenSize.width;
    }

    // Centres the dialog; for example a 1920x1080 screen and a 620x100 dialog give a location of
    // (650, 490).
    dialog.setLocation((screenSize.width - dialogSize.width) / 2,
                       (screenSize.height - dialogSize.height) / 2);
    dialog.setVisible(true);
  }

  private void setProgress()
  {
    // Rounds the share to a whole percent; for example 37 of 150 records gives 0.2467 * 100 =
    // 24.67, which rounds to 25 and shows as "25%".
    Double progressPct = new Double(Math.round(((double) recordCount / (double) numberOfRecords) *
                                               100));
    int progress = progressPct.intValue();
    progressBar.setValue(progress);
    progressBar.setString(progress + "%");
    // Uses the default locale, so counts get grouping separators such as "1,234 records exported
    // [out of 5,000]".
    NumberFormat numberFormat = NumberFormat.getInstance();
    progressLabel.setText(
        "    " + numberFormat.format((long) recordCount) + " records exported [out of " +
        numberFormat.format((long) numberOfRecords) + "]");
  }

  private void exportCompleted()
  {
    // A failure before createFile assigned the file leaves this null, and then nothing is opened.
    if (exportFile != null)
    {
      try
      {
        Desktop.open(exportFile);
      } catch (Exception ex)
      {
        // Errors from launching the viewer are shown over the main frame, because the progress
        // dialog has already been disposed by this point.
        JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
      }
    }
  }

  /**
   * Worker that builds and saves the workbook off the event thread and reports progress through
   * the outer class's fields and widgets.
   */
  class WriteFileThread
      extends Thread
  {
    /**
     * Cleared by cancel; createFile checks it once per data row and again before opening the saved
     * file.
     */
    private boolean keepRunning = true;

    /**
     * Workbook, sheet and current row are kept as fields so the cell helpers and createFile share
     * them during one run.
     */
    private  XSSFWorkbook workBook = null;
    private  XSSFSheet workSheet = null;
    private  XSSFRow row = null;

    /**
     * Fonts are created in createFile and must exist before setCellStyles runs, because every
     * style copies a font reference when it is built.
     */
    private  XSSFFont reportTitleFont = null;
    private  XSSFFont titleFont = null;
    private  XSSFFont normalFont = null;
    private  XSSFFont boldFont = null;

    private  XSSFCellStyle reportTitleCenterStyle = null;

    /**
     * All of these styles are assigned by setCellStyles, and each one draws a thin border on all
     * four sides of its cells.
     */
    private  XSSFCellStyle titleStyle = null;
    private  XSSFCellStyle titleCenterStyle = null;
    private  XSSFCellStyle normalStyle = null;
    private  XSSFCellStyle normalCenterStyle = null;
    private  XSSFCellStyle normalRightStyle = null;
    private  XSSFCellStyle boldRightStyle = null;
    private  XSSFCellStyle wrapStyle = null;
    private  XSSFCellStyle amountStyle = null;
    private  XSSFCellStyle numberStyle = null;
    private  XSSFCellStyle boldAmountStyle = null;
    private  XSSFCellStyle percentStyle = null;

    @Override
    public void run()
    {
      try
      {
        createFile();
        // Runs only after createFile returns; a failed export closes the dialog in the catch and
        // shows the message to the user.
        dialog.dispose();
      } catch (Exception e)
      {
        // The dialog is closed before the message appears, so the error box is parented to the
        // main frame.
        dialog.dispose();
        JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
      }
    }

    public void cancel()
    {
      // Only sets the flag; the export stops at the next check inside the row loop, not at once.
      keepRunning = false;
    }

    private XSSFCell setCell(XSSFRow row, short column, XSSFCellStyle style,
                                String value)
    {
      // Each call makes a new cell at that column of the given row, stores the text as rich text
      // and applies the style.
      XSSFCell cell = row.createCell(column);
      cell.setCellValue(new XSSFRichTextString(value));
      cell.setCellStyle(style);

      return cell;
    }

    private XSSFCell setCell(XSSFRow row, short column, XSSFCellStyle style,
                                float value)
    {
      // Stores a numeric cell; int arguments such as the case and bottle counts reach this
      // overload by widening to float.
      XSSFCell cell = row.createCell(column);
      cell.setCellValue(value);
      cell.setCellStyle(style);

      return cell;
    }

    private XSSFCell setCell(XSSFRow row, short column, XSSFCellStyle style,
                                boolean value)
    {
      XSSFCell cell = row.createCell(column);
      cell.setCellValue(value);
      cell.setCellStyle(style);

      return cell;
    }

    private XSSFCell setCellFormula(XSSFRow row, short column, XSSFCellStyle style,
                                String formula)
    {
      // Stores a formula cell, so the spreadsheet application works out its value when the file is
      // opened.
      XSSFCell cell = row.createCell(column);
      cell.setCellFormula(formula);
      cell.setCellStyle(style);

      return cell;
    }

    private void setCellStyles(String amountFormat)
    {
      // Two format tables from the same workbook; amntFormat serves the amount and number styles
      // and pctFormat serves the percent style.
      XSSFDataFormat amntFormat = workBook.createDataFormat();
      XSSFDataFormat pctFormat = workBook.createDataFormat();

      //Regular Title
      titleStyle = workBook.createCellStyle();
      // Relies on titleFont having been created already in createFile.
      titleStyle.setFont(titleFont);
      titleStyle.setWrapText(true);
      titleStyle.setBorderTop(XSSFCellStyle.BORDER_THIN);
      titleStyle.setBorderBottom(XSSFCellStyle.BORDER_THIN);
      titleStyle.setBorderLeft(XSSFCellStyle.BORDER_THIN);
      titleStyle.setBorderRight(XSSFCellStyle.BORDER_THIN);

      //Centred Title
      titleCenterStyle = workBook.createCellStyle();
      titleCenterStyle.setFont(titleFont);
      titleCenterStyle.setWrapText(true);
      titleCenterStyle.setBorderTop(XSSFCellStyle.BORDER_THIN);
      titleCenterStyle.setBorderBottom(XSSFCellStyle.BORDER_THIN);
      titleCenterStyle.setBorderLeft(XSSFCellStyle.BORDER_THIN);
      titleCenterStyle.setBorderRight(XSSFCellStyle.BORDER_THIN);
      titleCenterStyle.setAlignment(XSSFCellStyle.ALIGN_CENTER);

      //Regular Style
      normalStyle = workBook.createCellStyle();
      normalStyle.setFont(normalFont);
      normalStyle.setBorderTop(XSSFCellStyle.BORDER_THIN);
      normalStyle.setBorderBottom(XSSFCellStyle.BORDER_THIN);
      normalStyle.setBorderLeft(XSSFCellStyle.BORDER_THIN);
      normalStyle.setBorderRight(XSSFCellStyle.BORDER_THIN);
      normalStyle.setVerticalAlignment(XSSFCellStyle.VERTICAL_TOP);

      //Normal Centred Style
      normalCenterStyle = workBook.createCellStyle();
      normalCenterStyle.setFont(normalFont);
      normalCenterStyle.setBorderTop(XSSFCellStyle.BORDER_THIN);
      normalCenterStyle.setBorderBottom(XSSFCellStyle.BORDER_THIN);
      normalCenterStyle.setBorderLeft(XSSFCellStyle.BORDER_THIN);
      normalCenterStyle.setBorderRight(XSSFCellStyle.BORDER_THIN);
      normalCenterStyle.setAlignment(XSSFCellStyle.ALIGN_CENTER);
      normalCenterStyle.setVerticalAlignment(XSSFCellStyle.VERTICAL_TOP);

      //Normal Right Style
      normalRightStyle = workBook.createCellStyle();
      normalRightStyle.setFont(normalFont);
      normalRightStyle.setBorderTop(XSSFCellStyle.BORDER_THIN);
      normalRightStyle.setBorderBottom(XSSFCellStyle.BORDER_THIN);
      normalRightStyle.setBorderLeft(XSSFCellStyle.BORDER_THIN);
      normalRightStyle.setBorderRight(XSSFCellStyle.BORDER_THIN);
      normalRightStyle.setAlignment(XSSFCellStyle.ALIGN_RIGHT);
      normalRightStyle.setVerticalAlignment(XSSFCellStyle.VERTICAL_TOP);

      //Bold Right Style
      boldRightStyle = workBook.createCellStyle();
      boldRightStyle.setFont(boldFont);
      boldRightStyle.setBorderTop(XSSFCellStyle.BORDER_THIN);
      boldRightStyle.setBorderBottom(XSSFCellStyle.BORDER_THIN);
      boldRightStyle.setBorderLeft(XSSFCellStyle.BORDER_THIN);
      boldRightStyle.setBorderRight(XSSFCellStyle.BORDER_THIN);
      boldRightStyle.setAlignment(XSSFCellStyle.ALIGN_RIGHT);
      boldRightStyle.setVerticalAlignment(XSSFCellStyle.VERTICAL_TOP);

      //Wrap Style
      wrapStyle = workBook.createCellStyle();
      wrapStyle.setFont(normalFont);
      wrapStyle.setWrapText(true);
      wrapStyle.setBorderTop(XSSFCellStyle.BORDER_THIN);
      wrapStyle.setBorderBottom(XSSFCellStyle.BORDER_THIN);
      wrapStyle.setBorderLeft(XSSFCellStyle.BORDER_THIN);
      wrapStyle.setBorderRight(XSSFCellStyle.BORDER_THIN);
      wrapStyle.setVerticalAlignment(XSSFCellStyle.VERTICAL_TOP);

      //Amount Style
      amountStyle = workBook.createCellStyle();
      amountStyle.setFont(normalFont);
      // With the "#,##0.00" pattern passed in by createFile, a value of 1234.5 shows as 1,234.50.
      amountStyle.setDataFormat(amntFormat.getFormat(amountFormat));
      amountStyle.setBorderTop(XSSFCellStyle.BORDER_THIN);
      amountStyle.setBorderBottom(XSSFCellStyle.BORDER_THIN);
      amountStyle.setBorderLeft(XSSFCellStyle.BORDER_THIN);
      amountStyle.setBorderRight(XSSFCellStyle.BORDER_THIN);
      amountStyle.setVerticalAlignment(XSSFCellStyle.VERTICAL_TOP);

      //Bold Amount Style
      boldAmountStyle = workBook.createCellStyle();
      boldAmountStyle.setFont(boldFont);
      boldAmountStyle.setDataFormat(amntFormat.getFormat(amountFormat));
      boldAmountStyle.setBorderTop(XSSFCellStyle.BORDER_THIN);
      boldAmountStyle.setBorderBottom(XSSFCellStyle.BORDER_THIN);
      boldAmountStyle.setBorderLeft(XSSFCellStyle.BORDER_THIN);
      boldAmountStyle.setBorderRight(XSSFCellStyle.BORDER_THIN);
      boldAmountStyle.setVerticalAlignment(XSSFCellStyle.VERTICAL_TOP);

      //Number Style
      numberStyle = workBook.createCellStyle();
      numberStyle.setFont(normalFont);
      // Whole-number pattern used for the held counts, so 1234 shows as 1,234.
      numberStyle.setDataFormat(amntFormat.getFormat("#,##0"));
      numberStyle.setBorderTop(XSSFCellStyle.BORDER_THIN);
      numberStyle.setBorderBottom(XSSFCellStyle.BORDER_THIN);
      numberStyle.setBorderLeft(XSSFCellStyle.BORDER_THIN);
      numberStyle.setBorderRight(XSSFCellStyle.BORDER_THIN);
      numberStyle.setVerticalAlignment(XSSFCellStyle.VERTICAL_TOP);

      //Percent Style
      percentStyle = workBook.createCellStyle();
      percentStyle.setFont(normalFont);
      // Percent pattern shows a stored value of 0.25 as 25%.
      percentStyle.setDataFormat(pctFormat.getFormat("0%"));
      percentStyle.setBorderTop(XSSFCellStyle.BORDER_THIN);
      percentStyle.setBorderBottom(XSSFCellStyle.BORDER_THIN);
      percentStyle.setBorderLeft(XSSFCellStyle.BORDER_THIN);
      percentStyle.setBorderRight(XSSFCellStyle.BORDER_THIN);
      percentStyle.setVerticalAlignment(XSSFCellStyle.VERTICAL_TOP);
    }

    private void createFile()
        throws Exception
    {
      // The output file is fixed before any work so exportCompleted can find it later.
      exportFile = Params.getReportFile("Customers");

      workBook = new XSSFWorkbook();
      workSheet = workBook.createSheet();

      // All four fonts are built before setCellStyles, which reads them.
      reportTitleFont = workBook.createFont();
      reportTitleFont.setFontName("Calibri");
      reportTitleFont.setFontHeightInPoints((short) 12);
      reportTitleFont.setBoldweight(XSSFFont.BOLDWEIGHT_BOLD);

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

      // Index of the next sheet row; it is raised before the title is written, so row 0 stays
      // empty.
      int rowId = 0;

      // Uses the same from clause as the data query, with no where clause, so the total matches
      // the number of rows the loop will read.
      String query = " select count(*)" +
                     " from   (((tblHeldStock left join tblProduct on" +
                     "     tblProduct.ID = tblHeldStock.ProductID) left join tblStockItem on" +
                     "     tblStockItem.ID = tblHeldStock.StockItemID) left join tblWarehouse on" +
                     "     tblWarehouse.ID = tblHeldStock.WarehouseID) left join tblUser on" +
                     "     tblUser.UserID = tblHeldStock.HeldByUserID";

      try
      {
        ResultSet resultSet = Params.db_statement.executeQuery(query);

        if (resultSet.next())
        {
          numberOfRecords = resultSet.getInt(1);
        }

        resultSet.close();
      } catch (SQLException ex)
      {
        // Turns the SQL error into a plain Exception carrying the SQL state and vendor code; run
        // shows this message to the user.
        throw new Exception(ex.getMessage() + " [" + ex.getSQLState() +
                            "] Database error code:" + ex.getErrorCode());
      }

      rowId++;
      row = workSheet.createRow(rowId);
      // The title sits on row 1 in a region merged across columns 0 and 1, and the empty second
      // cell fills out that merged area.
      workSheet.addMergedRegion(new CellRangeAddress(rowId, rowId, 0, 1));
      setCell(row, (short) 0, reportTitleCenterStyle, "Held Stock");
      setCell(row, (short) 1, reportTitleCenterStyle, "");

      // Two increments leave row 2 blank and put the header on row 3.
      rowId++;
      rowId++;
      row = workSheet.createRow(rowId);
      setCell(row, (short) 0, titleCenterStyle, "Date");
      setCell(row, (short) 1, titleCenterStyle, "Warehouse");
      setCell(row, (short) 2, titleCenterStyle, "Product Code");
      setCell(row, (short) 3, titleCenterStyle, "Description");
      setCell(row, (short) 4, titleCenterStyle, "Rotation");
      setCell(row, (short) 5, titleCenterStyle, "Cases Held");
      setCell(row, (short) 6, titleCenterStyle, "Bottles Held");
      setCell(row, (short) 7, titleCenterStyle, "Held By");
      setCell(row, (short) 8, titleCenterStyle, "Reason");

      // Data rows start at row 4.
      rowId++;
      // One date field is reused for every row; setDate replaces its value and getText returns the
      // formatted date text written into column 0.
      LightDateField heldDate = new LightDateField();
      heldDate.setDisplayFormat(Params.dateFormat,
                                Params.dateDelimiter, Params.dateDBFormat);
      query = " select tblHeldStock.ID," +
              "        tblHeldStock.HeldDate," +
              "        tblHeldStock.WarehouseID," +
              "        tblWarehouse.Name," +
              "        tblHeldStock.ProductID," +
              "        tblHeldStock.StockItemID," +
              "        tblProduct.ProductCode," +
              "        tblProduct.Description," +
              "        tblStockItem.RotationNumber," +
              "        tblHeldStock.CasesHeld," +
              "        tblHeldStock.BottlesHeld," +
              "        tblUser.UserName," +
              "        tblHeldStock.ReasonHeld" +
              " from   (((tblHeldStock left join tblProduct on" +
              "     tblProduct.ID = tblHeldStock.ProductID) left join tblStockItem on" +
              "     tblStockItem.ID = tblHeldStock.StockItemID) left join tblWarehouse on" +
              "     tblWarehouse.ID = tblHeldStock.WarehouseID) left join tblUser on" +
              "     tblUser.UserID = tblHeldStock.HeldByUserID";

      // Sort indexes follow the header order, 0 Date through 8 Reason, each mapped to its database
      // column.
      if (sortColumn == 0)
      {
        query += " order by tblHeldStock.HeldDate " + sortDirection;
      }

      if (sortColumn == 1)
      {
        query += " order by tblWarehouse.Name " + sortDirection;
      }

      if (sortColumn == 2)
      {
        query += " order by tblProduct.ProductCode " + sortDirection;
      }

      if (sortColumn == 3)
      {
        query += " order by tblProduct.Description " + sortDirection;
      }

      if (sortColumn == 4)
      {
        query += " order by tblStockItem.RotationNumber " + sortDirection;
      }

      if (sortColumn == 5)
      {
        query += " order by tblHeldStock.CasesHeld " + sortDirection;
      }

      if (sortColumn == 6)
      {
        query += " order by tblHeldStock.BottlesHeld " + sortDirection;
      }

      if (sortColumn == 7)
      {
        query += " order by tblUser.UserName " + sortDirection;
      }

      if (sortColumn == 8)
      {
        query += " order by tblHeldStock.ReasonHeld " + sortDirection;
      }

      try
      {
        // Runs on the shared Params.db_statement, so the count query's result set has to be closed
        // before this one is opened.
        ResultSet resultSet = Params.db_statement.executeQuery(query);

        while (resultSet.next())
        {
          // Columns are read by position, so they must stay in the same order as the select list
          // above.
          long heldStockHeaderID = resultSet.getLong(1);
          heldDate.setDate(resultSet.getDate(2));
          long warehouseID = resultSet.getLong(3);
          String warehouseName = resultSet.getString(4);
          long productID = resultSet.getLong(5);
          long stockItemID = resultSet.getLong(6);
          String productCode = resultSet.getString(7);
          String productDescription = resultSet.getString(8);
          String rotationNumber = resultSet.getString(9);
          int casesHeld = resultSet.getInt(10);
          int bottlesHeld = resultSet.getInt(11);
          String heldByUser = resultSet.getString(12);
          String reasonHeld = resultSet.getString(13);

          // The joins are left joins, so names and codes can be null when a related record is
          // missing; only non-null values are trimmed.
          if (warehouseName != null)
          {
            warehouseName = warehouseName.trim();
          }

          if (productCode != null)
          {
            productCode = productCode.trim();
          }

          if (productDescription != null)
          {
            productDescription = productDescription.trim();
          }

          if (rotationNumber != null)
          {
            rotationNumber = rotationNumber.trim();
          }

          if (heldByUser != null)
          {
            heldByUser = heldByUser.trim();
          }

          if (reasonHeld != null)
          {
            reasonHeld = reasonHeld.trim();
          }

          row = workSheet.createRow(rowId);
          setCell(row, (short) 0, normalCenterStyle, heldDate.getText());
          setCell(row, (short) 1, wrapStyle, warehouseName);
          setCell(row, (short) 2, normalCenterStyle, productCode);
          setCell(row, (short) 3, wrapStyle, productDescription);
          setCell(row, (short) 4, normalCenterStyle, rotationNumber);
          // The int counts are written as numbers with numberStyle rather than as text, so they
          // stay usable in sums and sorts.
          setCell(row, (short) 5, numberStyle, casesHeld);
          setCell(row, (short) 6, numberStyle, bottlesHeld);
          setCell(row, (short) 7, normalCenterStyle, heldByUser);
          setCell(row, (short) 8, wrapStyle, reasonHeld);

          // rowId moves on before the cancel check, so a row written just before cancelling stays
          // in the sheet but is not added to recordCount.
          rowId++;

          if (!keepRunning)
          {
            break;
          }

          recordCount++;

          // Progress is refreshed after every row, calling setProgress from this worker thread.
          setProgress();
          //Pause briefly so the progress display can refresh
          sleep(0, 1);
        }
        resultSet.close();
      } catch (SQLException ex)
      {
        throw new Exception(ex.getMessage() + " [" + ex.getSQLState() +
                            "] Database error code:" + ex.getErrorCode());
      } catch (Exception e)
      {
        throw e;
      }

      // Widths are in 1/256 of a character: 3072 is 12 characters, 3840 is 15, 7680 is 30, 10240
      // is 40 and 12800 is 50.
      workSheet.setColumnWidth(0, 3072);  //Date
      workSheet.setColumnWidth(1, 7680); //Warehouse
      workSheet.setColumnWidth(2, 3072);  //Product Code
      workSheet.setColumnWidth(3, 10240); //Product Description
      workSheet.setColumnWidth(4, 3840); //Rotation
      workSheet.setColumnWidth(5, 3072);  //Cases Held
      workSheet.setColumnWidth(6, 3072);  //Bottles Held
      workSheet.setColumnWidth(7, 3840); //Held By
      workSheet.setColumnWidth(8, 12800); //Reason

      // The footer year comes from Params.getCurrentTime, read through a date-time field, not from
      // the local clock.
      LightDateTimeField now = new LightDateTimeField();
      now.setDisplayFormat(Params.dateTimeFormat, Params.dateDelimiter,
                           Params.timeDelimiter, Params.dateTimeDBFormat);
      now.setDateTime(Params.getCurrentTime());
      int currentYear = now.getDateTime().get(Calendar.YEAR);

      workSheet.getFooter().setLeft("Copyright Example Company " +
                                    currentYear);
      // Hides gridlines and sets narrow margins, so the thin borders on each cell draw the table
      // on screen and on paper.
      workSheet.setDisplayGridlines(false);
      workSheet.setMargin(Sheet.TopMargin, 0.1);
      workSheet.setMargin(Sheet.BottomMargin, 0.1);
      workSheet.setMargin(Sheet.LeftMargin, 0.1);
      workSheet.setMargin(Sheet.RightMargin, 0.1);
      workSheet.setAutobreaks(true);
      workSheet.setFitToPage(true);
      // Fits the sheet to one page wide and up to 200 pages tall, printed landscape on A4.
      workSheet.getPrintSetup().setFitWidth((short) 1);
      workSheet.getPrintSetup().setFitHeight((short) 200);
      workSheet.getPrintSetup().setLandscape(true);
      workSheet.getPrintSetup().setPaperSize(XSSFPrintSetup.A4_PAPERSIZE);
      // Sheet 0 repeats column 0 and rows 0 to 2 on every printed page.
      workBook.setRepeatingRowsAndColumns(0, 0, 0, 0, 2);

      // The workbook is saved even after a cancel, holding the rows written up to that point.
      FileOutputStream fileOut = new FileOutputStream(exportFile.getPath());
      workBook.write(fileOut);
      fileOut.close();

      // A cancelled export skips opening the file; a finished one opens it before run disposes the
      // dialog.
      if (keepRunning)
      {
        exportCompleted();
      }
    }
  }
}
