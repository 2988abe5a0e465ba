/*
 * Exports purchase orders matching a caller-supplied filter into a formatted spreadsheet workbook
 * built with Apache POI, then opens the written file with the desktop's default application. The
 * constructor stores the filter and sort options and shows a modeless progress dialog. The
 * dialog's window-opened event starts a WriteFileThread, which counts the matching rows, writes a
 * title, a header and one row per order, and updates the progress bar and label after each row.
 * Closing the dialog sets the thread's cancel flag, which the row loop checks. The rows gathered
 * so far are still written to disk, but the file is opened only when the run was not cancelled.
 */
package com.welrira.hsl;

import com.welrira.textfields.LightDateField;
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
 *  This class exports the purchase order details to a file on the local
 *  hard disk. The file is of the Microsoft Excel format.
 */
public class ExportPurchaseOrdersToExcel {

    /**
     * Filter text appended verbatim after the joins in both the count query and the data query, so
     * both see the same rows. It must bring its own leading space and keyword. Null means no
     * filter.
     */
    private String          whereClause                 = null;

    /**
     * Selects the order by column in createFile: 0 is order number, 1 placed date, 2 supplier, 3
     * warehouse, 4 shipping company and 5 delivered date. Any other value leaves the query
     * unsorted.
     */
    private int             sortColumn                  = 0;
    /**
     * Only ever "asc" or "desc" after the constructor, because it is spliced straight into the
     * order by clause.
     */
    private String          sortDirection               = "asc";

    /**
     * Total from the count query and the running count of written rows; setProgress divides the
     * second by the first.
     */
    private int             numberOfRecords             = 0;
    private int             recordCount                 = 0;
    /**
     * Null until the dialog opens, which is why both close handlers test it before cancelling.
     */
    private WriteFileThread writeFileThread             = null;

    /**
     * Progress widgets built in createDialog and refreshed by setProgress.
     */
    private EscapeDialog dialog;
    private JProgressBar    progressBar;
    private JLabel          progressLabel;

    /**
     * Target path set at the start of createFile and opened by exportCompleted once the workbook
     * is written.
     */
    private File            exportFile                  = null;

    public ExportPurchaseOrdersToExcel(String whereClause, int sortColumn, String sortDirection) throws Exception {
        super();
        this.whereClause = whereClause;
        this.sortColumn = sortColumn;
        // Anything other than "desc", in any case and after trimming, becomes "asc": " DESC "
        // gives "desc", while null or "up" gives "asc".
        this.sortDirection = (sortDirection != null && "desc".equalsIgnoreCase(sortDirection.trim())) ? "desc" : "asc";
        // Building the dialog also shows it. Because the dialog is modeless, the constructor
        // returns while the export runs in the background.
        createDialog();
    }

    private void createDialog() {
        dialog = new EscapeDialog(Params.frame, "Export Purchase Orders", false);
        dialog.addWindowListener(new WindowAdapter() {
            public void windowOpened(WindowEvent evt) {
                try {
                    // start the export once the dialog is shown
                    writeFileThread = new WriteFileThread();
                    writeFileThread.start();
                } catch (Exception ex) {
                    JOptionPane.showMessageDialog(dialog, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                }
            }
            // Both a user close and a dispose call cancel the worker. Cancel only lowers a flag,
            // so calling it twice is harmless.
            public void windowClosing(WindowEvent evt) {
                if (writeFileThread != null) {
                    writeFileThread.cancel();
                }
            }
            public void windowClosed(WindowEvent evt) {
                if (writeFileThread != null) {
                    writeFileThread.cancel();
                }
            }
        });


        // The range of 0 to 100 matches the rounded percentage that setProgress computes.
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
        dialog.pack();
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension dialogSize = dialog.getSize();
        // A height larger than the screen is cut to half the screen and a width to the full
        // screen, and the result is centred. For example, a 640 by 100 dialog on a 1920 by 1080
        // screen is placed at 640, 490.
        if (dialogSize.height > screenSize.height)
            dialogSize.height = screenSize.height / 2;
        if (dialogSize.width > screenSize.width)
            dialogSize.width = screenSize.width;
        dialog.setLocation((screenSize.width - dialogSize.width) / 2, 
                           (screenSize.height - dialogSize.height) / 2);
        dialog.setVisible(true);
    }

    /**
     * Called on the worker thread after each row. With 37 of 150 rows written, 37 / 150 * 100 =
     * 24.67 rounds to 25, so the bar shows "25%" and the label reports 37 out of 150 records,
     * using the default locale's grouping separators.
     */
    private void setProgress() {
        Double progressPct = new Double(Math.round((double)recordCount / (double)numberOfRecords * 100));
        int progress = progressPct.intValue();
        progressBar.setValue(progress);
        progressBar.setString(progress + "%");

        NumberFormat numberFormat = NumberFormat.getInstance();
        progressLabel.setText("    " + numberFormat.format(recordCount) + " records exported [out of " + numberFormat.format(numberOfRecords) + "]");
    }

    /**
     * Opens the finished file in the application the desktop associates with it. A failure is
     * reported in a message box instead of being thrown, so the export itself still completes
     * normally.
     */
    private void exportCompleted() {
        if (exportFile != null) {
            try {
                Desktop.open(exportFile);
            } catch (Exception ex) {
                JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
            }
        }
    }

    /**
     * Background worker that builds the whole workbook in memory and then writes it out, keeping
     * the event thread free to repaint the dialog.
     */
    class WriteFileThread extends Thread {

        /**
         * Cleared by cancel from the event thread and polled once per data row and once before
         * opening the file.
         */
        private boolean         keepRunning     = true;

        /**
         * Workbook objects and the shared fonts and styles created by createFile and
         * setCellStyles; each style is built once and reused for every cell that needs it.
         */
        private XSSFWorkbook     workBook        = null;
        private XSSFSheet        workSheet       = null;
        private XSSFRow          row             = null;
        private XSSFFont         titleFont       = null;
        private XSSFFont         normalFont      = null;
        private XSSFFont         boldFont        = null;
        private XSSFCellStyle    titleStyle      = null;
        private XSSFCellStyle    titleCenterStyle = null;
        private XSSFCellStyle    normalStyle     = null;
        private XSSFCellStyle    normalCenterStyle = null;
        private XSSFCellStyle    normalRightStyle = null;
        private XSSFCellStyle    boldRightStyle = null;
        private XSSFCellStyle    wrapStyle       = null;
        private XSSFCellStyle    amountStyle     = null;
        private XSSFCellStyle    numberStyle     = null;
        private XSSFCellStyle    boldAmountStyle = null;
        private XSSFCellStyle    percentStyle    = null;


        public WriteFileThread() {
            super();
        }

        public void run() {
            try {
                createFile();
                // The dialog is disposed only after createFile returns, which is after the file
                // has been opened. Disposing then fires windowClosed, which calls cancel, but by
                // that point the flag is no longer read. If createFile throws, this line is
                // skipped and the catch below closes the dialog instead.
                dialog.dispose();
            } catch (Exception e) {
                // Failures are printed to standard output and shown to the user.
                System.out.println(e.getMessage());
                dialog.dispose();
                // Shown after dispose and parented to the main frame, since the progress dialog is
                // already gone.
                JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
            }
        }

        /**
         * May be called at any time from any thread; it takes effect at the next flag check in
         * createFile.
         */
        public void cancel() {
            keepRunning = false;
        }

        /**
         * Creates the cell at the given column, stores the text as rich text and applies the
         * style. The float, boolean and formula variants below follow the same three steps.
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

        private XSSFCell setCellFormula(XSSFRow row, short column, XSSFCellStyle style, String formula) {
            XSSFCell cell = row.createCell(column);
            cell.setCellFormula(formula);
            cell.setCellStyle(style);
            return cell;
        }

        /**
         * Builds every cell style from the fonts, so titleFont, normalFont and boldFont must exist
         * before this runs, as createFile arranges. Every style gets thin borders on all four
         * sides. amountFormat is the number pattern for amountStyle and boldAmountStyle; for
         * example, "#,##0.00" shows 1234.5 as 1,234.50.
         */
        private void setCellStyles(String amountFormat) {
            // getFormat returns the index of a pattern and adds a new format entry when the
            // pattern is not yet known.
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

            // Whole numbers with thousands separators; for example, 12345 shows as 12,345.
            numberStyle = workBook.createCellStyle();
            numberStyle.setFont(normalFont);
            numberStyle.setDataFormat(amntFormat.getFormat("#,##0"));
            numberStyle.setBorderTop(XSSFCellStyle.BORDER_THIN);
            numberStyle.setBorderBottom(XSSFCellStyle.BORDER_THIN);
            numberStyle.setBorderLeft(XSSFCellStyle.BORDER_THIN);
            numberStyle.setBorderRight(XSSFCellStyle.BORDER_THIN);
            numberStyle.setVerticalAlignment(XSSFCellStyle.VERTICAL_TOP);

            // The "0%" pattern multiplies by 100 on display, so 0.25 shows as 25%.
            percentStyle = workBook.createCellStyle();
            percentStyle.setFont(normalFont);
            percentStyle.setDataFormat(pctFormat.getFormat("0%"));
            percentStyle.setBorderTop(XSSFCellStyle.BORDER_THIN);
            percentStyle.setBorderBottom(XSSFCellStyle.BORDER_THIN);
            percentStyle.setBorderLeft(XSSFCellStyle.BORDER_THIN);
            percentStyle.setBorderRight(XSSFCellStyle.BORDER_THIN);
            percentStyle.setVerticalAlignment(XSSFCellStyle.VERTICAL_TOP);
        }

        /**
         * The order of steps matters: fonts, then styles, then the count query so the progress
         * total is known before any row is written, then the title and header rows, the data rows,
         * the page setup and finally the write to disk.
         */
        private void createFile() throws Exception {
            int rowId = 0;

            exportFile = Params.getReportFile("Purchase Orders");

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

            String amountFormat = "#,##0.00";

            setCellStyles(amountFormat);

            // Uses the same joins and filter as the data query below, so the count matches the
            // rows the loop will read. The left joins keep orders that lack a supplier, warehouse
            // or shipping company.
            String query = " select count(*)" +
                           " from   ((tblPurchaseOrder left join tblSupplier on" +
                           "     tblSupplier.ID = tblPurchaseOrder.SupplierID) left join tblWarehouse on" +
                           "     tblWarehouse.ID = tblPurchaseOrder.WarehouseID) left join tblShippingCompany on" +
                           "     tblShippingCompany.ID = tblPurchaseOrder.ShippingCompanyID";
            if (whereClause != null)
                query += whereClause;
            try {
                ResultSet resultSet = Params.db_statement.executeQuery(query);
                // An empty result leaves numberOfRecords at its initial value of zero.
                if (resultSet.next()) {
                    numberOfRecords = resultSet.getInt(1);
                }
                resultSet.close();
            } catch (SQLException ex) {
                // Rewraps database errors with the SQL state and vendor error code so the message
                // box shows them; run catches the new exception.
                throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
            }

            // Row 0 holds the title merged over columns 0 to 2. The two empty cells are created
            // with the title style so the border is drawn along the whole merged area.
            row = workSheet.createRow(rowId);
            workSheet.addMergedRegion(new CellRangeAddress(rowId, rowId, 0, 2));
            setCell(row, (short)0, titleStyle, "ADC - Purchase Orders");
            setCell(row, (short)1, titleStyle, "");
            setCell(row, (short)2, titleStyle, "");

            // The two increments leave row 1 blank, so the header lands on row 2 and the data
            // starts at row 3.
            rowId++;
            rowId++;

            row = workSheet.createRow(rowId);
            setCell(row, (short)0, titleCenterStyle, "Number");
            setCell(row, (short)1, titleCenterStyle, "Reference");
            setCell(row, (short)2, titleCenterStyle, "Placed");
            setCell(row, (short)3, titleCenterStyle, "Supplier");
            setCell(row, (short)4, titleCenterStyle, "Warehouse");
            setCell(row, (short)5, titleCenterStyle, "Shipping Company");
            setCell(row, (short)6, titleCenterStyle, "Delivered");
            setCell(row, (short)7, titleCenterStyle, "Expected Delivery Date");

            rowId++;

            String purchOrdNumber = null;
            String warehouseReference = null;
            // The three date fields are reused for every row. Their display format comes from
            // Params, so the sheet shows dates as text in the application's configured format, not
            // as date cells.
            LightDateField placedDate = new LightDateField();
            String supplierName = null;
            String warehouseName = null;
            String shippingCompanyName = null;
            LightDateField expectedDeliveryDate = new LightDateField();
            LightDateField deliveredDate = new LightDateField();

            placedDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
            expectedDeliveryDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
            deliveredDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);

            query = " select tblPurchaseOrder.PurchaseOrderNumber," +
                    "\t     tblPurchaseOrder.WarehouseReference," +
                    "\t     tblPurchaseOrder.PlacedWithSupplierDate," +
                    "\t     tblSupplier.Name," +
                    "\t     tblWarehouse.Name," +
                    "\t     tblShippingCompany.Name," +
                    "\t     tblPurchaseOrder.ExpectedDeliveryDate," +
                    "\t     tblPurchaseOrder.DeliveredToWarehouseDate" +
                    " from   ((tblPurchaseOrder left join tblSupplier on" +
                    "     tblSupplier.ID = tblPurchaseOrder.SupplierID) left join tblWarehouse on" +
                    "     tblWarehouse.ID = tblPurchaseOrder.WarehouseID) left join tblShippingCompany on" +
                    "     tblShippingCompany.ID = tblPurchaseOrder.ShippingCompanyID";
            if (whereClause != null)
                query += whereClause;

            // At most one of these matches; values outside 0 to 5 add no order by clause.
            if (sortColumn == 0)
                query += " order by tblPurchaseOrder.PurchaseOrderNumber " + sortDirection;
            if (sortColumn == 1)
                query += " order by tblPurchaseOrder.PlacedWithSupplierDate " + sortDirection;
            if (sortColumn == 2)
                query += " order by tblSupplier.Name " + sortDirection;
            if (sortColumn == 3)
                query += " order by tblWarehouse.Name " + sortDirection;
            if (sortColumn == 4)
                query += " order by tblShippingCompany.Name " + sortDirection;
            if (sortColumn == 5)
                query += " order by tblPurchaseOrder.DeliveredToWarehouseDate " + sortDirection;

            try {
                ResultSet resultSet = Params.db_statement.executeQuery(query);
                // Each row's values are read and trimmed before the flag check, so a cancel drops
                // the current record without writing it.
                while (resultSet.next()) {
                    purchOrdNumber = resultSet.getString(1);
                    warehouseReference = resultSet.getString(2);
                    placedDate.setDate(resultSet.getDate(3));
                    supplierName = resultSet.getString(4);
                    warehouseName = resultSet.getString(5);
                    shippingCompanyName = resultSet.getString(6);
                    expectedDeliveryDate.setDate(resultSet.getDate(7));
                    deliveredDate.setDate(resultSet.getDate(8));

                    if (purchOrdNumber != null)
                        purchOrdNumber = purchOrdNumber.trim();
                    if (warehouseReference != null)
                        warehouseReference = warehouseReference.trim();
                    if (supplierName != null)
                        supplierName = supplierName.trim();
                    if (warehouseName != null)
                        warehouseName = warehouseName.trim();
                    if (shippingCompanyName != null)
                        shippingCompanyName = shippingCompanyName.trim();

                    // Leaving the loop early still closes the result set and goes on to write the
                    // partial workbook.
                    if (!keepRunning)
                        break;

                    row = workSheet.createRow(rowId);

                    setCell(row, (short)0, normalCenterStyle, purchOrdNumber);
                    setCell(row, (short)1, normalCenterStyle, warehouseReference);
                    setCell(row, (short)2, normalCenterStyle, placedDate.getText());
                    setCell(row, (short)3, wrapStyle, supplierName);
                    setCell(row, (short)4, wrapStyle, warehouseName);
                    setCell(row, (short)5, wrapStyle, shippingCompanyName);
                    // Delivered shows "Yes" whenever the delivered date field has any text and is
                    // left blank otherwise; the delivered date itself is not exported.
                    if (!deliveredDate.getText().equals(""))
                        setCell(row, (short)6, normalCenterStyle, "Yes");
                    else
                        setCell(row, (short)6, normalCenterStyle, "");
                    setCell(row, (short)7, normalCenterStyle, expectedDeliveryDate.getText());

                    rowId++;
                    recordCount++;
                    setProgress();
                    // A brief pause on each row that gives other threads, such as the event thread
                    // repainting the progress bar, a chance to run. It can throw
                    // InterruptedException, which the second catch rethrows.
                    sleep(0, 1);
                }
                resultSet.close();
            } catch (SQLException ex) {
                throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
            } catch (Exception e) {
                throw e;
            }

            // Widths are in units of 1/256 of a character, so 40 * 256 = 10240 gives a column
            // about 40 characters wide and stays within the short range.
            workSheet.setColumnWidth(0, (short)(10 * 256));
            workSheet.setColumnWidth(1, (short)(10 * 256));
            workSheet.setColumnWidth(2, (short)(12 * 256));
            workSheet.setColumnWidth(3, (short)(40 * 256));
            workSheet.setColumnWidth(4, (short)(40 * 256));
            workSheet.setColumnWidth(5, (short)(30 * 256));
            workSheet.setColumnWidth(6, (short)(10 * 256));
            workSheet.setColumnWidth(7, (short)(12 * 256));

            // The footer year comes from the application's current date in Params, not the system
            // clock directly.
            int currentYear = Params.getCurrentDate().get(Calendar.YEAR);

            workSheet.getFooter().setLeft("Copyright Acme Drinks Co " + currentYear);

            // Print layout: no gridlines, one page wide and up to 200 pages tall, landscape on A4
            // paper.
            workSheet.setDisplayGridlines(false);
            workSheet.setAutobreaks(true);
            workSheet.setFitToPage(true);
            workSheet.getPrintSetup().setFitWidth((short)1);
            workSheet.getPrintSetup().setFitHeight((short)200);
            workSheet.getPrintSetup().setLandscape(true);
            workSheet.getPrintSetup().setPaperSize(XSSFPrintSetup.A4_PAPERSIZE);
            // The arguments are sheet 0, columns 0 to 0 and rows 0 to 2, so the first column and
            // the title, blank and header rows repeat on every printed page.
            workBook.setRepeatingRowsAndColumns(0, 0, 0, 0, 2);

            // The workbook is written even after a cancel; only opening it depends on the flag.
            FileOutputStream fileOut = new FileOutputStream(exportFile.getPath());
            workBook.write(fileOut);
            fileOut.close();
            if (keepRunning)
                exportCompleted();
        }
    }

}
