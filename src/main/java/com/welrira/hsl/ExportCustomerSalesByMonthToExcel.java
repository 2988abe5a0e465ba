/*
 * Exports a report, held as a Vector of typed detail lines, to an .xlsx workbook built with Apache
 * POI, while a progress dialog is shown. writeToFile creates the writer thread and then calls
 * progressDialog, whose modal dialog starts that thread when it opens. The thread builds the sheet
 * in createFile and writes it to the file chosen by Params. It then disposes the dialog, which
 * lets writeToFile return. Two fields cross threads: exportFile and writeError are set on the
 * writer thread and read by writeToFile once the dialog is gone. Each detail line's first element
 * is a type string, and createFile turns it into zero, one or two sheet rows.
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

/**
 * Holds the report input and the state shared by the calling thread and the inner writer thread.
 * Each instance exports one report through one writeToFile call.
 */
public class ExportCustomerSalesByMonthToExcel    {

   private JFrame parent;
   private String reportTitle;
   /**
    * Each element is itself a Vector. Element 0 is a type string such as "Titles", "Product" or
    * "ProductTotals", and the elements after it depend on that type, as read in createFile.
    */
   private Vector reportDetails;
   /**
    * Set once in init to the number of detail lines, and used as the denominator in setProgress.
    */
   private int numberOfRecords = 0;
   /**
    * The numerator for setProgress; it starts at 0.
    */
   private int recordCount = 0;
   private WriteFileThread writeFileThread = null;
   private EscapeDialog dialog;
   private JProgressBar progressBar;
   private JLabel progressLabel;
   /**
    * Stays null until createFile assigns it on the writer thread.
    */
   private File exportFile = null;
   /**
    * Volatile because the writer thread writes it and the calling thread reads it after the dialog
    * closes.
    */
   private volatile Exception writeError = null;
   
   /**
    * Exceptions from init are rethrown unchanged. A null reportDetails makes init throw a
    * NullPointerException when it calls size().
    */
   public ExportCustomerSalesByMonthToExcel(JFrame parent, String reportTitle, Vector reportDetails) throws Exception {
      this.parent = parent;
      this.reportTitle = reportTitle;
      this.reportDetails = reportDetails;
      try {
         init();
      } catch (Exception e) {
         throw e;
      }
   }
   
   private void init() throws Exception {
      numberOfRecords = reportDetails.size();
   }
   
   /**
    * The writer thread is started once the dialog has opened, because setVisible(true) on a modal
    * dialog blocks this call. It returns once the dialog is disposed, either by the thread when it
    * finishes or by the user closing it. exportFile is assigned by the thread, so the value
    * returned is whatever that thread has set by then.
    */
   public File writeToFile() throws Exception {
      // The thread must exist before progressDialog runs, because the windowOpened listener only
      // starts a non-null thread. If it were created afterwards, the blocking setVisible call
      // would show a dialog that nothing ever closes except the user.
      writeFileThread = new WriteFileThread();
      progressDialog();
      // run's catch stores any exception from createFile, so it is rethrown here on the caller's
      // thread rather than lost on the writer thread.
      if(writeError != null)
         throw writeError;
      return exportFile;
   }

   /**
    * Builds a dialog with a progress bar above a status label and centers it on the screen. The
    * final setVisible call blocks until the dialog is disposed.
    */
   private void progressDialog() {
      dialog = new EscapeDialog(parent, "Customer Sales By Month", true);
      // Ties the writer thread to the dialog's life. Opening starts the thread, and closing calls
      // cancel. windowClosed also fires when run disposes the dialog after a finished export, so
      // cancel is called then too.
      dialog.addWindowListener(new WindowAdapter() {
         public void windowOpened(WindowEvent e) {
            if(writeFileThread!=null)
            writeFileThread.start();
         }
         public void windowClosing(WindowEvent e) {
            if(writeFileThread!=null)
            writeFileThread.cancel();
         }
         public void windowClosed(WindowEvent e) {
            if(writeFileThread!=null)
            writeFileThread.cancel();
         }
      });
      
      // A range of 0 to 100 lets the percentage computed in setProgress be set directly as the
      // value. Painting the string shows the "n%" text that setProgress supplies.
      progressBar = new JProgressBar(JProgressBar.HORIZONTAL,0,100);
      progressBar.setPreferredSize(new Dimension(400, 25));
      progressBar.setStringPainted(true);

      // A single space rather than an empty string gives the label a text line's height, so pack
      // leaves room for the status text set later.
      progressLabel = new JLabel(" ");
      progressLabel.setFont(progressLabel.getFont().deriveFont(Font.PLAIN));
      progressLabel.setForeground(Color.black);

      JPanel progressPanel = new JPanel();
      progressPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 5));
      progressPanel.add(progressBar);
      JPanel labelPanel = new JPanel();
      labelPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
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

      // Sizes the dialog to its content. The possibly adjusted dialogSize below is used only to
      // compute the centered position.
      dialog.pack();
      Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
      Dimension dialogSize = dialog.getSize();
      // When the packed height exceeds the screen, half the screen height is used in the centering
      // arithmetic instead.
      if(dialogSize.height > screenSize.height) {
	       dialogSize.height = screenSize.height/2;
      }
      if(dialogSize.width > screenSize.width) {
	       dialogSize.width = screenSize.width;
      }
      // Example: on a 1920x1080 screen, a 430x90 dialog is placed at ((1920-430)/2, (1080-90)/2) =
      // (745, 495).
      dialog.setLocation((screenSize.width-dialogSize.width)/2,(screenSize.height-dialogSize.height)/2);

      // The dialog fires windowOpened here, which starts the writer thread.
      dialog.setVisible(true);      
   }

   /**
    * Computes a rounded percentage of records exported. For example, 37 of 200 gives 18.5, which
    * Math.round turns into 19, shown as "19%". With numberOfRecords at 0 the division yields NaN,
    * Math.round(NaN) is 0, and the bar shows "0%".
    */
   private void setProgress() {
      Double progressPct = new Double(Math.round((double) recordCount / numberOfRecords * 100.0));
      int progress = progressPct.intValue();
      progressBar.setValue(progress);
      progressBar.setString(progress + "%");
      // Uses the default locale's grouping. In an English locale, 1234 is shown as "1,234".
      NumberFormat numberFormat = NumberFormat.getInstance();
      progressLabel.setText("    "+numberFormat.format(recordCount)+" records exported [out of "+numberFormat.format(numberOfRecords) + "]");
   }

   /**
    * An inner class, so it reads and writes the outer instance's fields directly. Fonts and styles
    * belong to one workbook, so they are created once in createFile and setCellStyles and then
    * shared by every cell.
    */
   class WriteFileThread extends Thread {
      /**
       * Cleared by cancel when the dialog closes.
       */
      private boolean keepRunning = true;
      private XSSFWorkbook workBook = null;
      private XSSFSheet workSheet = null;
      /**
       * The row currently being filled. Each branch in createFile points it at a freshly created
       * row.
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
      private XSSFCellStyle boldWrapStyle = null;
      private XSSFCellStyle amountStyle = null;
      private XSSFCellStyle numberStyle = null;
      private XSSFCellStyle boldAmountStyle = null;
      private XSSFCellStyle percentStyle = null;

      /**
       * dispose() runs after the file has been written or the export has failed. It releases the
       * modal dialog and so lets writeToFile return. If an exception occurs, its message is
       * printed and it is kept for writeToFile to throw.
       */
      public void run() {
         try {
            createFile();
         } catch (Exception e) {
            writeError = e;
            System.out.println(e.getMessage());
         } finally {
            // Because this is in finally, the dialog is released even after an Error that the
            // catch does not handle. Without it, writeToFile would stay blocked in setVisible
            // until the user closed the dialog.
            dialog.dispose();
         }
      }
      
      /**
       * Called from the dialog's window listener, not from the writer thread.
       */
      public void cancel() {
         keepRunning = false;
      }
      
      /**
       * Creates the cell at the given column, stores the text as rich text and applies the shared
       * style.
       */
      private XSSFCell setCell(XSSFRow row, short column, XSSFCellStyle style, String value) {
         XSSFCell cell = row.createCell(column);
         cell.setCellValue(new XSSFRichTextString(value));
         cell.setCellStyle(style);
         return cell;
      }

      /**
       * The float is widened to double when stored, so the cell keeps the float's binary rounding:
       * 0.1f is stored as about 0.100000001. Styles with two decimals display it as 0.10.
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
       * Every style here has thin borders on all four sides. They differ only in font, alignment,
       * wrapping and number format. This must run after createFile has built the three fonts,
       * because setFont takes the font fields as they are at call time.
       */
      private void setCellStyles(String amountFormat) {
         // getFormat returns the index of a format string and registers the string if it is new,
         // so asking for the same string twice yields the same index.
         XSSFDataFormat dataFormat = workBook.createDataFormat();
         XSSFDataFormat percentFormat = workBook.createDataFormat();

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
         // With "#,##0.00", a value of 1234.5 displays as 1,234.50.
         amountStyle.setDataFormat(dataFormat.getFormat(amountFormat));
         amountStyle.setBorderTop(CellStyle.BORDER_THIN);
         amountStyle.setBorderBottom(CellStyle.BORDER_THIN);
         amountStyle.setBorderLeft(CellStyle.BORDER_THIN);
         amountStyle.setBorderRight(CellStyle.BORDER_THIN);
         amountStyle.setVerticalAlignment(CellStyle.VERTICAL_TOP);

         boldAmountStyle = workBook.createCellStyle();
         boldAmountStyle.setFont(boldFont);
         boldAmountStyle.setDataFormat(dataFormat.getFormat(amountFormat));
         boldAmountStyle.setBorderTop(CellStyle.BORDER_THIN);
         boldAmountStyle.setBorderBottom(CellStyle.BORDER_THIN);
         boldAmountStyle.setBorderLeft(CellStyle.BORDER_THIN);
         boldAmountStyle.setBorderRight(CellStyle.BORDER_THIN);
         boldAmountStyle.setVerticalAlignment(CellStyle.VERTICAL_TOP);

         numberStyle = workBook.createCellStyle();
         numberStyle.setFont(normalFont);
         // Whole numbers with grouping: 1234.4 displays as 1,234.
         numberStyle.setDataFormat(dataFormat.getFormat("#,##0"));
         numberStyle.setBorderTop(CellStyle.BORDER_THIN);
         numberStyle.setBorderBottom(CellStyle.BORDER_THIN);
         numberStyle.setBorderLeft(CellStyle.BORDER_THIN);
         numberStyle.setBorderRight(CellStyle.BORDER_THIN);
         numberStyle.setVerticalAlignment(CellStyle.VERTICAL_TOP);

         percentStyle = workBook.createCellStyle();
         percentStyle.setFont(normalFont);
         // A fraction shown as a whole percent: 0.256 displays as 26%.
         percentStyle.setDataFormat(percentFormat.getFormat("0%"));
         percentStyle.setBorderTop(CellStyle.BORDER_THIN);
         percentStyle.setBorderBottom(CellStyle.BORDER_THIN);
         percentStyle.setBorderLeft(CellStyle.BORDER_THIN);
         percentStyle.setBorderRight(CellStyle.BORDER_THIN);
         percentStyle.setVerticalAlignment(CellStyle.VERTICAL_TOP);
      }
          
      /**
       * Lays out row 0 as a merged title and leaves row 1 blank, so detail rows start at row 2.
       * Column 0 holds labels, columns 1 to n hold the months and column n+1 holds the total.
       * Returns the same File it stores in exportFile.
       */
      private File createFile() throws Exception {
         int rowId = 0;
         Vector monthColumnTitles = null;
         int numMonthColumns = 0;

         /* ============= */
         // initialise workbook
         /* ============= */
         exportFile = Params.getReportFile(reportTitle);

         // A new workbook is built for each call. All three fonts are Tahoma at 8 points, and the
         // title and bold fonts differ from the normal one only in weight.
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

         // Used by amountStyle and boldAmountStyle. The count and percent styles have their own
         // fixed formats.
         String amountFormat = "#,##0.00";
         setCellStyles(amountFormat);

         /* ============= */
         // Title
         /* ============= */
         row = workSheet.createRow(rowId);
         // Merges columns 0 to 4 of the title row. Cells 1 to 4 are still created with titleStyle,
         // so the border runs along the whole merged width.
         workSheet.addMergedRegion(new CellRangeAddress(rowId, rowId, 0, 4));
         setCell(row, (short) 0, titleStyle, reportTitle);
         setCell(row, (short) 1, titleStyle, "");
         setCell(row, (short) 2, titleStyle, "");
         setCell(row, (short) 3, titleStyle, "");
         setCell(row, (short) 4, titleStyle, "");
         rowId++;
         // The second increment leaves row 1 empty.
         rowId++;
         
         // Dispatches on the type string. A type not listed here writes nothing and does not
         // advance rowId.
         for(int i=0; i<reportDetails.size(); i++) {
            Vector detailLine = (Vector) reportDetails.elementAt(i);
            String detailLineType = (String) detailLine.elementAt(0);
            /* =========== */
            // Month Column Titles
            /* =========== */
            if(detailLineType.equals("Titles")) {
               // A "Titles" line must come before any CustomerHeading or ProductHeading line,
               // because those read monthColumnTitles and would throw a NullPointerException while
               // it is null. Category and spacer rows use numMonthColumns, which stays 0 until
               // then, giving just two cells.
               monthColumnTitles = (Vector) detailLine.elementAt(1);
               numMonthColumns = monthColumnTitles.size();
            /* =========== */
            // Customer Heading
            /* =========== */
            } else if(detailLineType.equals("CustomerHeading")) {
               String customerName = (String) detailLine.elementAt(1);
               row = workSheet.createRow(rowId);
               setCell(row, (short) 0, titleStyle, customerName);
               short column = 1;
               // Example: with 12 titles, the months go in columns 1 to 12 and "Total" in column
               // 13.
               for(int j=0; j<monthColumnTitles.size(); j++) {
                  setCell(row, column, titleStyle, (String) monthColumnTitles.elementAt(j));
                  column++;
               }
               setCell(row, column, titleStyle, "Total");
               rowId++;
            /* =========== */
            // Product Heading
            /* =========== */
            } else if(detailLineType.equals("ProductHeading")) {
               String productName = (String) detailLine.elementAt(1);
               row = workSheet.createRow(rowId);
               setCell(row, (short) 0, titleStyle, productName);
               short column = 1;
               for(int j=0; j<monthColumnTitles.size(); j++) {
                  setCell(row, column, titleStyle, (String) monthColumnTitles.elementAt(j));
                  column++;
               }
               setCell(row, column, titleStyle, "Total");
               rowId++;
            /* =========== */
            // Product Category Heading
            /* =========== */
            } else if(detailLineType.equals("ProductCategoryHeading")) {
               String productCategory = (String) detailLine.elementAt(1);
               row = workSheet.createRow(rowId);
               setCell(row, (short) 0, boldWrapStyle, productCategory);
               short column = 1;
               // The blank cells carry a bordered style so the grid continues across the row. The
               // extra cell after the loop fills the Total column.
               for(int j=0; j<numMonthColumns; j++) {
                  setCell(row, column, wrapStyle, "");
                  column++;
               }
               setCell(row, column, wrapStyle, "");
               rowId++;
            /* =========== */
            // Product Category Spacer
            /* =========== */
            } else if(detailLineType.equals("ProductCategorySpacer")) {
               row = workSheet.createRow(rowId);
               setCell(row, (short) 0, wrapStyle, "");
               short column = 1;
               for(int j=0; j<numMonthColumns; j++) {
                  setCell(row, column, wrapStyle, "");
                  column++;
               }
               setCell(row, column, wrapStyle, "");
               rowId++;
            /* =========== */
            // Product
            /* =========== */
            } else if(detailLineType.equals("Product")) {
               String productName = (String) detailLine.elementAt(1);
               Vector monthlyTotals = (Vector) detailLine.elementAt(2);
               // Element 3 must be a Float, or the cast throws a ClassCastException. Element 2
               // holds MonthTotal objects, whose getTotal values fill the month columns.
               float total = ((Float) detailLine.elementAt(3)).floatValue();
               row = workSheet.createRow(rowId);
               setCell(row, (short) 0, wrapStyle, productName);
               short column = 1;
               // The number of columns follows the size of monthlyTotals, not numMonthColumns, so
               // these cells line up under the heading only when both have the same count.
               for(int j=0; j<monthlyTotals.size(); j++) {
                  MonthTotal monthTotal = (MonthTotal) monthlyTotals.elementAt(j);
                  setCell(row, column, amountStyle, monthTotal.getTotal());
                  column++;
               }
               setCell(row, column, amountStyle, total);
               rowId++;
            /* =========== */
            // Customer
            /* =========== */
            } else if(detailLineType.equals("Customer")) {
               String customerName = (String) detailLine.elementAt(1);
               Vector monthlyTotals = (Vector) detailLine.elementAt(2);
               float total = ((Float) detailLine.elementAt(3)).floatValue();
               row = workSheet.createRow(rowId);
               setCell(row, (short) 0, wrapStyle, customerName);
               short column = 1;
               for(int j=0; j<monthlyTotals.size(); j++) {
                  MonthTotal monthTotal = (MonthTotal) monthlyTotals.elementAt(j);
                  setCell(row, column, amountStyle, monthTotal.getTotal());
                  column++;
               }
               setCell(row, column, amountStyle, total);
               rowId++;
            /* =========== */
            // Customer Totals
            /* =========== */
            } else if(detailLineType.equals("CustomerTotals")) {
               // Writes no cells; it only advances rowId, which leaves an empty row on the sheet.
               rowId++;
            /* =========== */
            // Product Totals
            /* =========== */
            } else if(detailLineType.equals("ProductTotals")) {
               // Element 1 must be a float[] and element 2 a Float. The branch writes a bordered
               // blank row, then a "Total" row, and the final double increment leaves an empty row
               // after it.
               float[] monthlyTotals = (float[]) detailLine.elementAt(1);
               float total = ((Float) detailLine.elementAt(2)).floatValue();
               row = workSheet.createRow(rowId);
               setCell(row, (short) 0, wrapStyle, "");
               short column = 1;
               for(int j=0; j<numMonthColumns; j++) {
                  setCell(row, column, wrapStyle, "");
                  column++;
               }
               setCell(row, column, wrapStyle, "");
               rowId++;
               row = workSheet.createRow(rowId);
               setCell(row, (short) 0, wrapStyle, "Total");
               column = 1;
               for(int j=0; j<monthlyTotals.length; j++) {
                  setCell(row, column, amountStyle, monthlyTotals[j]);
                  column++;
               }
               setCell(row, column, amountStyle, total);
               rowId++;
               rowId++;
            }
         }

         /* =========== */
         // Footer
         /* =========== */
         workSheet.setColumnWidth(0, 10240);
         // The footer's left section carries a notice with the year taken from
         // Params.getCurrentDate().
         int currentYear = Params.getCurrentDate().get(Calendar.YEAR);
         workSheet.getFooter().setLeft("Copyright Example Company "+currentYear);

         /* ============= */
         // Print Settings
         /* ============= */
         workSheet.setDisplayGridlines(false);

         workSheet.setAutobreaks(true);
         // Scales printing to one page wide, while up to 200 pages may be used vertically, in
         // landscape on A4.
         workSheet.setFitToPage(true);
         workSheet.getPrintSetup().setFitWidth((short) 1);
         workSheet.getPrintSetup().setFitHeight((short) 200);
         workSheet.getPrintSetup().setLandscape(true);
         workSheet.getPrintSetup().setPaperSize(XSSFPrintSetup.A4_PAPERSIZE);

         // Writes the whole workbook to the path of exportFile.
         FileOutputStream fileOut = new FileOutputStream(exportFile.getPath());
         workBook.write(fileOut);

         fileOut.close();

         // run ignores this return value; writeToFile reads the exportFile field instead.
         return exportFile;
      }
   }

}
