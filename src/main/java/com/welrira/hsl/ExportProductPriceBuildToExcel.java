/*
 * Builds a product price report as an .xlsx workbook from supplier, brand, product and cost price
 * tables, while a dialog shows its progress. The constructor loads the supplier list into the
 * filter combo box and then builds and shows the dialog. Start launches a WriteFileThread, which
 * first counts the matching rows to size the progress bar, then writes one spreadsheet row per
 * current cost price, with Excel formulas for the derived costs. The worker and the dialog share
 * the record counters, the export file and a cancel flag. A completed export is saved and opened
 * in the desktop application for .xlsx files; a cancelled one is saved but not opened.
 */
package com.welrira.hsl;

import com.welrira.textfields.AutoCompleteComboBox;
import com.welrira.textfields.LightDateField;
import com.welrira.utils.EscapeDialog;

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
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.border.EmptyBorder;

import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFFont;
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

public class ExportProductPriceBuildToExcel {
   private String          reportTitle = "Product Price Build Report";

   /**
    * Total rows the main query will return, taken from the count query in init; setProgress
    * divides by it, and init throws before any row is written if it is zero.
    */
   private int             numberOfRecords = 0;
   /**
    * Rows handled so far, including rows skipped because their cost price is not the latest one,
    * so the count can reach numberOfRecords.
    */
   private int             recordCount = 0;

   private EscapeDialog    dialog;
   private JProgressBar    progressBar;
   private JLabel          progressLabel;

   /**
    * Its list is filled by getSuppliers, where index 0 is an empty entry meaning "all suppliers".
    */
   private AutoCompleteComboBox supplierParam = new AutoCompleteComboBox(new Vector());
   /**
    * Index 0 ("No") adds a filter that leaves out inactive products; index 1 ("Yes") adds no
    * filter on Inactive.
    */
   private JComboBox       inactiveParam = new JComboBox(booleanValues);

   /**
    * Kept parallel to supplierNames: the ID at index i belongs to the name at index i, which
    * getSupplierID relies on.
    */
   private Vector<Integer> supplierIDs = new Vector<Integer>();
   private Vector<String>  supplierNames = new Vector<String>();

   private JButton         start = new JButton("Start");
   private JButton         cancel = new JButton("Cancel");

   /**
    * Set by createFile before the workbook is written, and read by exportComplete to open the
    * saved file.
    */
   private File            exportFile = null;
   private WriteFileThread writeFileThread = null;

   /**
    * Order matters: the booleanValue_NO and booleanValue_YES constants are indexes into this array
    * as shown in inactiveParam.
    */
   public static final String[] booleanValues = {"No",
                                                 "Yes"};
   public static final int booleanValue_NO  = 0;
   public static final int booleanValue_YES = 1;

   /**
    * A database error while loading suppliers is only reported, so the dialog still opens with
    * just the empty "all suppliers" entry.
    */
   public ExportProductPriceBuildToExcel() {
      try {
         getSuppliers();
      }
      catch (Exception ex) {
         JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
      }

      createDialog();
   }

   private void createDialog() {
      dialog = new EscapeDialog(Params.frame, reportTitle, true);
      // Closing the dialog by any route sets the worker's cancel flag, so a running export stops
      // after its current row.
      dialog.addWindowListener(new WindowAdapter() {
            public void windowOpened(WindowEvent e) {}
            public void windowClosing(WindowEvent e) {
               if (writeFileThread != null)
                  writeFileThread.cancel();
            }
            public void windowClosed(WindowEvent e) {
               if (writeFileThread != null)
                  writeFileThread.cancel();
            }
         });

      supplierParam.setEditable(true);
      supplierParam.setBackground(Color.white);
      supplierParam.setStrict(true);

      progressBar = new JProgressBar(JProgressBar.HORIZONTAL,0,100);
      progressBar.setPreferredSize(new Dimension(400,25));
      progressBar.setStringPainted(true);
      progressLabel = new JLabel(" ");
      progressLabel.setFont(progressLabel.getFont().deriveFont(Font.PLAIN));
      progressLabel.setForeground(Color.black);

      start.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
               try {
                  // Buttons are toggled before the thread starts, so Start cannot launch a second
                  // worker while one is running; the worker's error path switches them back.
                  start.setEnabled(false);
                  cancel.setEnabled(true);

                  writeFileThread = new WriteFileThread();
                  writeFileThread.start();
               }
               catch (Exception ex) {
                  start.setEnabled(true);
                  cancel.setEnabled(false);
                  JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
               }
            }
         });

      // Cancel stays disabled until Start has created writeFileThread, because its listener calls
      // cancel on that field without a null check.
      cancel.setEnabled(false);
      cancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
               writeFileThread.cancel();
            }
         });

      JPanel supplierPanel = new JPanel();
      supplierPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
      supplierPanel.add(supplierParam);

      JPanel inactivePanel = new JPanel();
      inactivePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
      inactivePanel.add(inactiveParam);

      JPanel labelsPanel = new JPanel();
      labelsPanel.setLayout(new GridLayout(2,0,0,7));
      labelsPanel.add(new JLabel("Supplier: "));
      labelsPanel.add(new JLabel("Inactive products: "));

      JPanel fieldsPanel = new JPanel();
      fieldsPanel.setLayout(new GridLayout(2,0,0,3));
      fieldsPanel.add(supplierPanel);
      fieldsPanel.add(inactivePanel);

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

      Box detailBox = Box.createVerticalBox();
      Box paramBox = Box.createHorizontalBox();
      Box progressBox = Box.createHorizontalBox();
      Box labelBox = Box.createHorizontalBox();

      paramBox.add(paramPanel);
      progressBox.add(progressPanel);
      labelBox.add(labelPanel);

      detailBox.add(Box.createVerticalStrut(10));
      detailBox.add(paramBox);
      detailBox.add(Box.createVerticalStrut(10));
      detailBox.add(progressBox);
      detailBox.add(Box.createVerticalStrut(10));
      detailBox.add(labelBox);
      detailBox.setBorder(new EmptyBorder(5,5,0,5));

      JPanel controlPanel = new JPanel();
      controlPanel.setLayout(new GridLayout(2,0,0,10));
      controlPanel.add(start);
      controlPanel.add(cancel);
      controlPanel.setBorder(new EmptyBorder(40,0,35,5));

      dialog.getContentPane().add(detailBox, BorderLayout.CENTER);
      dialog.getContentPane().add(controlPanel, BorderLayout.EAST);
      dialog.pack();

      // getSize returns a copy, so the clamping below changes only the numbers used for centring,
      // not the dialog size.
      Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
      Dimension dialogSize = dialog.getSize();
      if (dialogSize.height > screenSize.height)
         dialogSize.height = screenSize.height/2;
      if (dialogSize.width > screenSize.width)
         dialogSize.width = screenSize.width;
      // Centres the dialog: for a 1920x1080 screen and a 600x200 dialog this gives (660, 440).
      dialog.setLocation((screenSize.width - dialogSize.width) / 2, (screenSize.height - dialogSize.height) / 2);
      dialog.setVisible(true);
   }

   /**
    * Loads suppliers with SupplierType 1 that are not inactive, ordered by name, into the parallel
    * ID and name vectors and hands the names to the combo box.
    */
   private void getSuppliers()
      throws Exception {
      supplierIDs.removeAllElements();
      supplierNames.removeAllElements();
      // The placeholder at index 0 (ID 0, empty name) is why the export treats a selected index
      // above 0 as a real supplier filter.
      supplierIDs.addElement(new Integer(0));
      supplierNames.addElement("");

      String query = " select ID," +
                     "\t Name" +
                     " from" +
                     "\t tblSupplier" +
                     " where" +
                     "  SupplierType = 1 and" +
                     "    Inactive = 'F'" +
                     " order by Name";
      try {
         ResultSet resultSet = Params.db_statement.executeQuery(query);
         while(resultSet.next()) {
            int    supplierID   = resultSet.getInt(1);
            String supplierName = resultSet.getString(2);
            // Names are trimmed here, so getSupplierID compares against trimmed text.
            if (supplierName != null)  supplierName = supplierName.trim();

            supplierIDs.addElement(new Integer(supplierID));
            supplierNames.addElement(supplierName);
         }
         resultSet.close();
      }
      catch (SQLException ex) {
         // SQL errors are rethrown as a plain Exception whose message carries the SQL state and
         // vendor error code, and the constructor shows that message.
         throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
      }

      supplierParam.setDataList(supplierNames);
      supplierParam.setPreferredSize(new Dimension(300,20));
   }

   /**
    * Linear search over the parallel vectors; the first equal name wins if names repeat, and 0
    * comes back when no name matches.
    */
   private int getSupplierID(String supplierName) {
      int supplierID = 0;
      for (int i=0; i < supplierNames.size(); i++) {
         if (supplierName.equals(supplierNames.elementAt(i))) {
            supplierID = supplierIDs.elementAt(i).intValue();
            break;
         }
      }
      return supplierID;
   }

   private void setProgress() {
      // The cast to double avoids integer division: 37 of 150 records gives 24.67, rounded to 25,
      // shown as "25%". numberOfRecords is never zero here because init rejects that case.
      Double progressPct = new Double(Math.round((double) recordCount/numberOfRecords*100));
      int progress = progressPct.intValue();
      progressBar.setValue(progress);
      progressBar.setString(progress + "%");
      NumberFormat numberFormat = NumberFormat.getInstance();
      // The label shows locale-formatted counts, such as "1,234 records exported [out of 5,000]".
      progressLabel.setText("    " + numberFormat.format(recordCount) + " records exported [out of " + numberFormat.format(numberOfRecords) + "]");
   }

   /**
    * Called at the end of createFile only when the export was not cancelled; any failure to launch
    * the viewer is shown in an error dialog.
    */
   private void exportComplete() {
      try {
         Desktop.open(exportFile);
      }
      catch (Exception ex) {
         JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
      }
   }

   /**
    * Called from the worker thread, so the message dialog is queued onto the Swing event thread
    * rather than shown directly.
    */
   public void threadException(final String exceptionMessage, final String exceptionTitle) {
      EventQueue.invokeLater(new Runnable() {
            public void run() {
               JOptionPane.showMessageDialog(Params.frame, exceptionMessage, exceptionTitle, JOptionPane.ERROR_MESSAGE);
            }
         });
   }

   /**
    * Does the export off the event thread: init counts rows and fails on zero, then createFile
    * builds and saves the workbook. The styles and fonts below belong to the single workbook each
    * thread builds.
    */
   class WriteFileThread extends Thread {
      /**
       * Cleared by cancel; the row loop in createFile checks it after each written row and leaves
       * the loop.
       */
      private boolean         keepRunning = true;

      private XSSFWorkbook        workBook = null;
      private XSSFSheet           workSheet = null;
      private XSSFRow             row = null;

      private XSSFFont            titleFont = null;
      private XSSFFont            normalFont = null;
      private XSSFFont            boldFont = null;

      private XSSFCellStyle       titleStyle = null;
      private XSSFCellStyle       titleCenterStyle = null;
      private XSSFCellStyle       normalStyle = null;
      private XSSFCellStyle       normalCenterStyle = null;
      private XSSFCellStyle       normalRightStyle = null;
      private XSSFCellStyle       boldRightStyle = null;
      private XSSFCellStyle       wrapStyle = null;
      private XSSFCellStyle       amountStyle = null;
      private XSSFCellStyle       numberStyle = null;
      private XSSFCellStyle       boldAmountStyle = null;
      private XSSFCellStyle       percentStyle = null;

      /**
       * On success the dialog is disposed; on failure the buttons are reset so the user can change
       * the filters and press Start again.
       */
      public void run() {
         try {
            init();
            createFile();
            dialog.dispose();
         }
         catch (Exception e) {
            start.setEnabled(true);
            cancel.setEnabled(false);
            threadException(e.getMessage(), "Error");
            return;
         }
      }

      /**
       * Only requests a stop: rows already written stay in the file, which is still saved but not
       * opened.
       */
      public void cancel() {
         keepRunning = false;
      }

      /**
       * Each overload makes a new cell in the given column of the row, stores the value and
       * applies the style; strings go in as rich text.
       */
      private XSSFCell setCell(XSSFRow row, short column, XSSFCellStyle style, String value) {
         XSSFCell cell = row.createCell(column);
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

      /**
       * Stores an Excel formula such as "N5+O5" without the leading "=".
       */
      private XSSFCell setCellFormula(XSSFRow row, short column, XSSFCellStyle style, String formula) {
         XSSFCell cell = row.createCell(column);
         cell.setCellFormula(formula);
         cell.setCellStyle(style);

         return cell;
      }

      /**
       * Must run after the three fonts are created, since every style takes one of them; each
       * style has thin borders on all four sides.
       */
      private void setCellStyles(String amountFormat) {
         XSSFDataFormat amntFormat = workBook.createDataFormat();
         XSSFDataFormat pctFormat = workBook.createDataFormat();

         titleStyle = workBook.createCellStyle();
         titleStyle.setFont(titleFont);
         titleStyle.setWrapText(true);
         titleStyle.setBorderTop(HSSFCellStyle.BORDER_THIN);
         titleStyle.setBorderBottom(HSSFCellStyle.BORDER_THIN);
         titleStyle.setBorderLeft(HSSFCellStyle.BORDER_THIN);
         titleStyle.setBorderRight(HSSFCellStyle.BORDER_THIN);

         titleCenterStyle = workBook.createCellStyle();
         titleCenterStyle.setFont(titleFont);
         titleCenterStyle.setWrapText(true);
         titleCenterStyle.setBorderTop(HSSFCellStyle.BORDER_THIN);
         titleCenterStyle.setBorderBottom(HSSFCellStyle.BORDER_THIN);
         titleCenterStyle.setBorderLeft(HSSFCellStyle.BORDER_THIN);
         titleCenterStyle.setBorderRight(HSSFCellStyle.BORDER_THIN);
         titleCenterStyle.setAlignment(HSSFCellStyle.ALIGN_CENTER);

         normalStyle = workBook.createCellStyle();
         normalStyle.setFont(normalFont);
         normalStyle.setBorderTop(HSSFCellStyle.BORDER_THIN);
         normalStyle.setBorderBottom(HSSFCellStyle.BORDER_THIN);
         normalStyle.setBorderLeft(HSSFCellStyle.BORDER_THIN);
         normalStyle.setBorderRight(HSSFCellStyle.BORDER_THIN);
         normalStyle.setVerticalAlignment(HSSFCellStyle.VERTICAL_TOP);

         normalCenterStyle = workBook.createCellStyle();
         normalCenterStyle.setFont(normalFont);
         normalCenterStyle.setBorderTop(HSSFCellStyle.BORDER_THIN);
         normalCenterStyle.setBorderBottom(HSSFCellStyle.BORDER_THIN);
         normalCenterStyle.setBorderLeft(HSSFCellStyle.BORDER_THIN);
         normalCenterStyle.setBorderRight(HSSFCellStyle.BORDER_THIN);
         normalCenterStyle.setAlignment(HSSFCellStyle.ALIGN_CENTER);
         normalCenterStyle.setVerticalAlignment(HSSFCellStyle.VERTICAL_TOP);

         normalRightStyle = workBook.createCellStyle();
         normalRightStyle.setFont(normalFont);
         normalRightStyle.setBorderTop(HSSFCellStyle.BORDER_THIN);
         normalRightStyle.setBorderBottom(HSSFCellStyle.BORDER_THIN);
         normalRightStyle.setBorderLeft(HSSFCellStyle.BORDER_THIN);
         normalRightStyle.setBorderRight(HSSFCellStyle.BORDER_THIN);
         normalRightStyle.setAlignment(HSSFCellStyle.ALIGN_RIGHT);
         normalRightStyle.setVerticalAlignment(HSSFCellStyle.VERTICAL_TOP);

         boldRightStyle = workBook.createCellStyle();
         boldRightStyle.setFont(boldFont);
         boldRightStyle.setBorderTop(HSSFCellStyle.BORDER_THIN);
         boldRightStyle.setBorderBottom(HSSFCellStyle.BORDER_THIN);
         boldRightStyle.setBorderLeft(HSSFCellStyle.BORDER_THIN);
         boldRightStyle.setBorderRight(HSSFCellStyle.BORDER_THIN);
         boldRightStyle.setAlignment(HSSFCellStyle.ALIGN_RIGHT);
         boldRightStyle.setVerticalAlignment(HSSFCellStyle.VERTICAL_TOP);

         wrapStyle = workBook.createCellStyle();
         wrapStyle.setFont(normalFont);
         wrapStyle.setWrapText(true);
         wrapStyle.setBorderTop(HSSFCellStyle.BORDER_THIN);
         wrapStyle.setBorderBottom(HSSFCellStyle.BORDER_THIN);
         wrapStyle.setBorderLeft(HSSFCellStyle.BORDER_THIN);
         wrapStyle.setBorderRight(HSSFCellStyle.BORDER_THIN);
         wrapStyle.setVerticalAlignment(HSSFCellStyle.VERTICAL_TOP);

         amountStyle = workBook.createCellStyle();
         amountStyle.setFont(normalFont);
         // Amount styles use the format passed in, which createFile sets to "#,##0.00", so 1234.5
         // shows as 1,234.50.
         amountStyle.setDataFormat(amntFormat.getFormat(amountFormat));
         amountStyle.setBorderTop(HSSFCellStyle.BORDER_THIN);
         amountStyle.setBorderBottom(HSSFCellStyle.BORDER_THIN);
         amountStyle.setBorderLeft(HSSFCellStyle.BORDER_THIN);
         amountStyle.setBorderRight(HSSFCellStyle.BORDER_THIN);
         amountStyle.setVerticalAlignment(HSSFCellStyle.VERTICAL_TOP);

         boldAmountStyle = workBook.createCellStyle();
         boldAmountStyle.setFont(boldFont);
         boldAmountStyle.setDataFormat(amntFormat.getFormat(amountFormat));
         boldAmountStyle.setBorderTop(HSSFCellStyle.BORDER_THIN);
         boldAmountStyle.setBorderBottom(HSSFCellStyle.BORDER_THIN);
         boldAmountStyle.setBorderLeft(HSSFCellStyle.BORDER_THIN);
         boldAmountStyle.setBorderRight(HSSFCellStyle.BORDER_THIN);
         boldAmountStyle.setVerticalAlignment(HSSFCellStyle.VERTICAL_TOP);

         numberStyle = workBook.createCellStyle();
         numberStyle.setFont(normalFont);
         // Whole numbers with thousands separators, such as 12,345.
         numberStyle.setDataFormat(amntFormat.getFormat("#,##0"));
         numberStyle.setBorderTop(HSSFCellStyle.BORDER_THIN);
         numberStyle.setBorderBottom(HSSFCellStyle.BORDER_THIN);
         numberStyle.setBorderLeft(HSSFCellStyle.BORDER_THIN);
         numberStyle.setBorderRight(HSSFCellStyle.BORDER_THIN);
         numberStyle.setVerticalAlignment(HSSFCellStyle.VERTICAL_TOP);

         percentStyle = workBook.createCellStyle();
         percentStyle.setFont(normalFont);
         // Percent format with no decimals: a ratio of 0.256 shows as 26%.
         percentStyle.setDataFormat(pctFormat.getFormat("0%"));
         percentStyle.setBorderTop(HSSFCellStyle.BORDER_THIN);
         percentStyle.setBorderBottom(HSSFCellStyle.BORDER_THIN);
         percentStyle.setBorderLeft(HSSFCellStyle.BORDER_THIN);
         percentStyle.setBorderRight(HSSFCellStyle.BORDER_THIN);
         percentStyle.setVerticalAlignment(HSSFCellStyle.VERTICAL_TOP);
      }

      /**
       * Runs the same joins and filters as the main query in createFile, so the count matches the
       * rows the loop reads; if either query's joins or where clause change, the other must change
       * too.
       */
      private void init()
         throws Exception {
         String countQuery = " select count(*)" +
                             " from" +
                             "\t ((tblProduct left join tblSupplier on" +
                             "\t tblSupplier.ID = tblProduct.SupplierID) left join tblBrand on" +
                             "     tblBrand.ID = tblProduct.BrandID) left join tblProductCostPrice on" +
                             "     tblProductCostPrice.ProductID = tblProduct.ID";
         String whereClause = null;

         // Index 0 is the empty "all suppliers" entry, so only a real choice adds the supplier
         // filter.
         if (supplierParam.getSelectedIndex() > 0) {
            if (whereClause == null)
               whereClause = " where tblProduct.SupplierID = " + getSupplierID((String) supplierParam.getSelectedItem());
            else
               whereClause += " and tblProduct.SupplierID = " + getSupplierID((String) supplierParam.getSelectedItem());
         }

         // Choosing "No" keeps only products whose Inactive flag is 'F'.
         if (inactiveParam.getSelectedIndex() == booleanValue_NO) {
            if (whereClause == null)
               whereClause = " where tblProduct.Inactive = 'F'";
            else
               whereClause += " and tblProduct.Inactive = 'F'";
         }

         if (whereClause != null)
            countQuery += whereClause;

         try {
            ResultSet resultSet = Params.db_statement.executeQuery(countQuery);
            if (resultSet.next())
               numberOfRecords = resultSet.getInt(1);
            resultSet.close();
         }
         catch (SQLException ex) {
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
         }
         // Stopping here keeps setProgress from dividing by zero and reaches the user through
         // run's error path.
         if (numberOfRecords == 0)
            throw new Exception("No matching records found");
      }

      /**
       * Writes the title, the header row and one data row per product whose joined cost price is
       * the latest effective one, then sets column widths, footer and print setup and saves the
       * file.
       */
      private void createFile()
         throws Exception {
         int rowId=0;
         int columnId=0;

         // Gives today's date in the database's query format for the effective-date lookups below.
         LightDateField today = new LightDateField();
         today.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
         today.setDate(Params.getCurrentDate());

         exportFile = Params.getReportFile(reportTitle);
         workBook = new XSSFWorkbook();
         workSheet = workBook.createSheet();

         // The fonts are made before setCellStyles, which reads these fields.
         titleFont = workBook.createFont();
         titleFont.setFontName("Tahoma");
         titleFont.setFontHeightInPoints((short)8);
         titleFont.setBoldweight(HSSFFont.BOLDWEIGHT_BOLD);

         normalFont = workBook.createFont();
         normalFont.setFontName("Tahoma");
         normalFont.setFontHeightInPoints((short)8);

         boldFont = workBook.createFont();
         boldFont.setFontName("Tahoma");
         boldFont.setFontHeightInPoints((short)8);
         boldFont.setBoldweight(HSSFFont.BOLDWEIGHT_BOLD);

         String amountFormat = "#,##0.00";
         setCellStyles(amountFormat);

         row = workSheet.createRow(rowId);
         // The title spans columns A and B; the empty string in B gives the merged area the same
         // bordered style as A.
         workSheet.addMergedRegion(new CellRangeAddress(rowId,rowId,0,1));
         setCell(row, (short)0, titleStyle, reportTitle);
         setCell(row, (short)1, titleStyle, "");

         rowId++;
         // Row index 1 stays blank; the column headers go on index 2, the third sheet row.
         rowId++;
         row = workSheet.createRow(rowId);

         setCell(row, (short)0, titleStyle, "Supplier");
         setCell(row, (short)1, titleStyle, "Brand");
         setCell(row, (short)2, titleStyle, "Product Description");
         setCell(row, (short)3, titleStyle, "Raw Material Cost");
         setCell(row, (short)4, titleStyle, "Purchase Price");
         setCell(row, (short)5, titleStyle, "Currency");
         setCell(row, (short)6, titleStyle, "FX Rate");
         setCell(row, (short)7, titleStyle, "GBP Purchase Price");
         setCell(row, (short)8, titleStyle, "Shipping");
         setCell(row, (short)9, titleStyle, "Pallet Cost");
         setCell(row, (short)10, titleStyle, "RHD");
         setCell(row, (short)11, titleStyle, "Rent");
         setCell(row, (short)12, titleStyle, "Duty Stamping");
         setCell(row, (short)13, titleStyle, "Landed UB Cost");
         setCell(row, (short)14, titleStyle, "Duty");
         setCell(row, (short)15, titleStyle, "Landed DP Cost");
         setCell(row, (short)16, titleStyle, "Average delivery");
         setCell(row, (short)17, titleStyle, "UB Delivered Cost");
         setCell(row, (short)18, titleStyle, "DP Delivered Cost");
         setCell(row, (short)19, titleStyle, "UB Standard Wholesale");
         setCell(row, (short)20, titleStyle, "DP Standard Wholesale");
         setCell(row, (short)21, titleStyle, "ATC Marketing");
         setCell(row, (short)22, titleStyle, "Profit Per Case");
         setCell(row, (short)23, titleStyle, "Profit Margin %");

         // Data starts at index 4, sheet row 5, leaving row 4 blank under the headers.
         rowId++;
         rowId++;
         try {
            String query = " select tblSupplier.ID," +
                           "\t tblSupplier.Name," +
                           "\t tblCurrency.ID," +
                           "\t tblCurrency.Code," +
                           "\t tblBrand.Name," +
                           "\t tblProduct.ID," +
                           "\t tblProduct.Description," +
                           "\t tblProduct.BottlesPerCase," +
                           "\t tblProduct.CasesPerPalletOutbound," +
                           "\t tblProduct.VolumeOfLiquid," +
                           "\t tblProduct.CaseDuty," +
                           "\t tblProduct.RawMaterialCost," +
                           "       tblProductCostPrice.ID," +
                           "       tblProductCostPrice.PurchasePricePerCase," +
                           "       tblProductCostPrice.ShippingCost," +
                           "       tblProductCostPrice.RHDCost," +
                           "       tblProductCostPrice.RentCost," +
                           "       tblProductCostPrice.PalletCost," +
                           "       tblProductCostPrice.DutyStampingCost" +
                           " from" +
                           "\t (((tblProduct left join tblSupplier on" +
                           "\t tblSupplier.ID = tblProduct.SupplierID) left join tblCurrency on" +
                           "     tblCurrency.ID = tblSupplier.CurrencyID) left join tblBrand on" +
                           "     tblBrand.ID = tblProduct.BrandID) left join tblProductCostPrice on" +
                           "     tblProductCostPrice.ProductID = tblProduct.ID";
            String whereClause = null;

            if (supplierParam.getSelectedIndex() > 0) {
               if (whereClause == null)
                  whereClause = " where tblProduct.SupplierID = " + getSupplierID((String) supplierParam.getSelectedItem());
               else
                  whereClause += " and tblProduct.SupplierID = " + getSupplierID((String) supplierParam.getSelectedItem());
            }

            if (inactiveParam.getSelectedIndex() == booleanValue_NO) {
               if (whereClause == null)
                  whereClause = " where tblProduct.Inactive = 'F'";
               else
                  whereClause += " and tblProduct.Inactive = 'F'";
            }

            if (whereClause != null)
               query += whereClause;

            // Rows come grouped by supplier, then brand, then product description.
            query += " order by tblSupplier.Name," +
                     "\t   tblBrand.Name," +
                     "\t   tblProduct.Description";

            // Per-row lookups use db_statement2, because running another query on db_statement
            // would close this open ResultSet under JDBC rules.
            ResultSet resultSet = Params.db_statement.executeQuery(query);
            while(resultSet.next()) {
               // columns are read in order
               resultSet.getLong(1);
               String supplierName = resultSet.getString(2);
               int    supplierCurrencyID = resultSet.getInt(3);
               String supplierCurrencyCode = resultSet.getString(4);
               String brand = resultSet.getString(5);
               long   productID = resultSet.getLong(6);
               String productDescription = resultSet.getString(7);
               int    bottlesPerCase = resultSet.getInt(8);
               int    casesPerPalletOutbound = resultSet.getInt(9);
               float  volumeOfLiquid = resultSet.getFloat(10);
               float  caseDuty = resultSet.getFloat(11);
               float  rawMaterialCost = resultSet.getFloat(12);
               // A product with no cost price row gets SQL NULL here, which getInt and getFloat
               // read as 0, so its costs come out as zero.
               int    productPriceBuildID = resultSet.getInt(13);
               float  purchasePricePerCase = resultSet.getFloat(14);
               float  shippingCost = resultSet.getFloat(15);
               float  rhdCost = resultSet.getFloat(16);
               float  rentCost = resultSet.getFloat(17);
               float  palletCost = resultSet.getFloat(18);
               float  dutyStampingCost = resultSet.getFloat(19);

               if (supplierName != null)  supplierName = supplierName.trim();
               if (supplierCurrencyCode != null)  supplierCurrencyCode = supplierCurrencyCode.trim();
               if (brand != null)  brand = brand.trim();
               if (productDescription != null)  productDescription = productDescription.trim();

               // Finds the cost price row in effect today: the newest EffectiveDate on or before
               // today comes first, and only its ID is kept. It stays 0 if there is none.
               int latestPriceBuildID = 0;
               String query2 = " select ID" +
                               " from" +
                               "   tblProductCostPrice" +
                               " where" +
                               "  ProductID = " + productID + " and" +
                               "    EffectiveDate <= " + today.getDBQueryDate() +
                               " order by EffectiveDate desc";
               ResultSet resultSet2 = Params.db_statement2.executeQuery(query2);
               if (resultSet2.next())
                  latestPriceBuildID = resultSet2.getInt(1);
               resultSet2.close();

               // The left join gives one row per cost price record, so older or future-dated
               // records are skipped here but still counted for progress. A product with no cost
               // price has 0 on both sides and is exported.
               if (productPriceBuildID != latestPriceBuildID) {
                  recordCount++;
                  setProgress();
                  continue;
               }

               // Stays 1 for GBP suppliers, for a null currency code, and when no rate is in
               // effect by today.
               float supplierExchangeRate = 1f;
               // Takes the newest exchange rate on or before today for the supplier's currency.
               if (supplierCurrencyCode != null && !supplierCurrencyCode.equals("GBP")) {
                  query2 = " select ExchangeRate" +
                           " from" +
                           "   tblExchangeRate" +
                           " where" +
                           "  CurrencyID = " + supplierCurrencyID + " and" +
                           "    EffectiveDate <= " + today.getDBQueryDate() +
                           " order by EffectiveDate desc";
                  resultSet2 = Params.db_statement2.executeQuery(query2);
                  if (resultSet2.next())
                     supplierExchangeRate = resultSet2.getFloat(1);
                  resultSet2.close();
               }

               float caseVolume = volumeOfLiquid * bottlesPerCase;
               float averageDeliveryCost = 0;
               float standardUBWolesalePrice = 0;
               float hslMarketing = 0;
               try {
                  // If the wholesale price cannot be worked out, the message is printed and the
                  // row is written with 0, so one product does not stop the export.
                  standardUBWolesalePrice = ProductPriceBuildCalculator.getStandardUBWolesalePrice(productID);
               }
               catch (Exception ex) {
                  System.out.println(ex.getMessage());
               }

               row = workSheet.createRow(rowId);
               columnId=0;

               // The columns are written in order A to X, one per columnId step; the formulas
               // below name these letters, so inserting or reordering a cell would make them point
               // at the wrong data.
               setCell(row, (short)columnId++, wrapStyle, supplierName);
               setCell(row, (short)columnId++, wrapStyle, brand);
               setCell(row, (short)columnId++, wrapStyle, productDescription);
               setCell(row, (short)columnId++, amountStyle, rawMaterialCost);
               setCell(row, (short)columnId++, amountStyle, purchasePricePerCase);
               setCell(row, (short)columnId++, normalCenterStyle, supplierCurrencyCode);
               setCell(row, (short)columnId++, amountStyle, supplierExchangeRate);
               // Column H is purchase price times FX rate plus raw material cost; rowId+1 turns
               // the 0-based index into Excel's 1-based row, so index 4 gives "(E5*G5)+D5".
               setCellFormula(row, (short)columnId++, amountStyle, "(E" + (rowId+1) + "*G" + (rowId+1) + ")+D" + (rowId+1));
               setCell(row, (short)columnId++, amountStyle, shippingCost);
               setCell(row, (short)columnId++, amountStyle, palletCost);
               setCell(row, (short)columnId++, amountStyle, rhdCost);
               setCell(row, (short)columnId++, amountStyle, rentCost);
               setCell(row, (short)columnId++, amountStyle, dutyStampingCost);
               // Column N sums H through M: the purchase price result plus shipping, pallet, RHD,
               // rent and duty stamping.
               setCellFormula(row, (short)columnId++, amountStyle, "H" + (rowId+1) + "+I" + (rowId+1) +
                              "+J" + (rowId+1) + "+K" + (rowId+1) + "+L" + (rowId+1) + "+M" + (rowId+1));
               setCell(row, (short)columnId++, amountStyle, caseDuty);
               // Column P is N plus the case duty in O.
               setCellFormula(row, (short)columnId++, amountStyle, "N" + (rowId+1) + "+O" + (rowId+1));
               setCell(row, (short)columnId++, amountStyle, averageDeliveryCost);
               // Column R adds the average delivery cost in Q, which this method always writes as
               // 0, to N.
               setCellFormula(row, (short)columnId++, amountStyle, "N" + (rowId+1) + "+Q" + (rowId+1));
               // Column S adds duty (O) to R.
               setCellFormula(row, (short)columnId++, amountStyle, "R" + (rowId+1) + "+O" + (rowId+1));
               setCell(row, (short)columnId++, amountStyle, standardUBWolesalePrice);
               // Column U adds duty (O) to the wholesale price in T.
               setCellFormula(row, (short)columnId++, amountStyle, "T" + (rowId+1) + "+O" + (rowId+1));
               setCell(row, (short)columnId++, amountStyle, hslMarketing);
               // Column W is T minus R minus the marketing figure in V, which this method always
               // writes as 0.
               setCellFormula(row, (short)columnId++, amountStyle, "T" + (rowId+1) + "-R" + (rowId+1) + "-V" + (rowId+1));
               // Column X is W divided by T, shown as a percent; when T is 0 Excel shows its
               // divide-by-zero error in this cell.
               setCellFormula(row, (short)columnId++, percentStyle, "W" + (rowId+1) + "/T" + (rowId+1));

               // The row index moves on before the cancel check, so the row just written stays in
               // the file even when the export stops here.
               rowId++;
               // A cancelled row is not added to recordCount, so the progress bar stops below
               // 100%.
               if (!keepRunning) {
                  break;
               }

               recordCount++;
               setProgress();

               // Pauses the thread for up to one millisecond plus one nanosecond between rows; an
               // interrupt here throws InterruptedException, which the catch below rethrows.
               sleep(0,1);
            }
            resultSet.close();
         }
         catch (SQLException ex) {
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
         }
         catch (Exception e) {
            throw e;
         }

         // Widths are in 1/256ths of a character: 10*256 is 10 characters, 35*256 is 35, and
         // 32*240 is exactly 30. The 24 calls cover columns A to X.
         columnId=0;
         workSheet.setColumnWidth(columnId++, 32*240);
         workSheet.setColumnWidth(columnId++, 16*240);
         workSheet.setColumnWidth(columnId++, 35*256);
         workSheet.setColumnWidth(columnId++, 10*256);
         workSheet.setColumnWidth(columnId++, 10*256);
         workSheet.setColumnWidth(columnId++, 10*256);
         workSheet.setColumnWidth(columnId++, 10*256);
         workSheet.setColumnWidth(columnId++, 10*256);
         workSheet.setColumnWidth(columnId++, 10*256);
         workSheet.setColumnWidth(columnId++, 10*256);
         workSheet.setColumnWidth(columnId++, 10*256);
         workSheet.setColumnWidth(columnId++, 10*256);
         workSheet.setColumnWidth(columnId++, 10*256);
         workSheet.setColumnWidth(columnId++, 10*256);
         workSheet.setColumnWidth(columnId++, 10*256);
         workSheet.setColumnWidth(columnId++, 10*256);
         workSheet.setColumnWidth(columnId++, 10*256);
         workSheet.setColumnWidth(columnId++, 10*256);
         workSheet.setColumnWidth(columnId++, 10*256);
         workSheet.setColumnWidth(columnId++, 10*256);
         workSheet.setColumnWidth(columnId++, 10*256);
         workSheet.setColumnWidth(columnId++, 10*256);
         workSheet.setColumnWidth(columnId++, 10*256);
         workSheet.setColumnWidth(columnId++, 10*256);

         int currentYear = Params.getCurrentDate().get(Calendar.YEAR);
         workSheet.getFooter().setLeft("Copyright Acme Trading Co " + currentYear);
         workSheet.setDisplayGridlines(false);
         workSheet.setAutobreaks(true);
         workSheet.setFitToPage(false);
         // Asks for one page across and up to 200 pages down, portrait, on A4 paper.
         workSheet.getPrintSetup().setFitWidth((short)1);
         workSheet.getPrintSetup().setFitHeight((short)200);
         workSheet.getPrintSetup().setLandscape(false);
         workSheet.getPrintSetup().setPaperSize(XSSFPrintSetup.A4_PAPERSIZE);

         // The workbook is saved even after a cancel; only the step that opens it depends on
         // keepRunning.
         FileOutputStream fileOut = new FileOutputStream(exportFile.getPath());
         workBook.write(fileOut);
         fileOut.close();

         if (keepRunning)
            exportComplete();
      }
   }
}
