/*
 * Exports picked, not-on-hold, undispatched POS orders to an Excel workbook with one sheet per
 * courier, and stamps each exported order as dispatched today. The constructor builds and shows a
 * progress dialog. Pressing Start runs checkMand and then launches a WriteFileThread, whose run
 * calls init to count the matching orders and then createFile to build the rows. When the loop
 * ends, createFile writes the workbook and then either commits and opens the file through
 * exportComplete, or rolls back if the user cancelled. The outer class and the thread share the
 * record counters, exportFile, the progress widgets and the buttons. Cancelling only clears a flag
 * that the thread polls once per order.
 */
package com.welrira.hsl;

import com.welrira.textfields.LightDateField;
import com.welrira.utils.EscapeDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.FlowLayout;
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

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.border.EmptyBorder;

import org.apache.poi.ss.usermodel.CellStyle;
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
 * Holds the dialog state and the export thread; the inner thread reads and writes these fields
 * directly rather than receiving them as parameters.
 */
public class ExportPOSEndOfDayReportToExcel {

    /**
     * Used both as the dialog title and as the key passed to Params.getReportFile to choose the
     * output file.
     */
    private String reportTitle = "POS End Of Day Report";
    /**
     * Total set by init from the count query; init guarantees it is non-zero before setProgress
     * divides by it.
     */
    private int numberOfRecords = 0;
    /**
     * Orders fully processed and not cancelled; incremented once per loop pass in createFile.
     */
    private int recordCount = 0;
    private EscapeDialog dialog;
    private JProgressBar progressBar;
    private JLabel progressLabel;
    private JButton start = new JButton("Start");
    private JButton cancel = new JButton("Cancel");
    /**
     * Assigned in createFile before any rows are built, and read in exportComplete to open the
     * written workbook.
     */
    private File exportFile = null;
    /**
     * Stays null until Start is pressed, so the window listeners null-check it; the Cancel handler
     * does not need to, because Cancel is only enabled once this is set.
     */
    private WriteFileThread writeFileThread = null;

    /**
     * Building the dialog is the whole construction step; createDialog ends by making the dialog
     * visible.
     */
    public ExportPOSEndOfDayReportToExcel() {

        createDialog();

    }

    /**
     * Lays out the progress bar and label on the left and the Start and Cancel buttons on the
     * right, wires their listeners, centres the dialog on screen and shows it.
     */
    private void createDialog() {

        dialog = new EscapeDialog(Params.frame, reportTitle, true);

        // Closing the window by either route asks a running export to stop; the thread still
        // finishes its current order before it sees the flag.
        dialog.addWindowListener(new WindowAdapter() {

            @Override
            public void windowOpened(WindowEvent e) {
            }

            @Override
            public void windowClosing(WindowEvent e) {
                if (writeFileThread != null) {
                    writeFileThread.cancel();
                }
            }

            @Override
            public void windowClosed(WindowEvent e) {
                if (writeFileThread != null) {
                    writeFileThread.cancel();
                }
            }
        });

        // The bar runs from 0 to 100 so that setProgress can pass a rounded percentage straight
        // in, and it paints its own "n%" string.
        progressBar = new JProgressBar(JProgressBar.HORIZONTAL, 0, 100);
        progressBar.setPreferredSize(new Dimension(400, 25));
        progressBar.setStringPainted(true);
        progressLabel = new JLabel(" ");
        progressLabel.setFont(progressLabel.getFont().deriveFont(Font.PLAIN));
        progressLabel.setForeground(Color.black);

        start.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent ae) {
                try {
                    // If checkMand throws, the buttons are never toggled and no thread starts; the
                    // catch restores the initial button state and shows the message.
                    checkMand();
                    // Start is disabled so that a second thread cannot run while one export is in
                    // progress.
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

        // Disabled until Start succeeds, which guarantees writeFileThread is non-null whenever the
        // handler below runs.
        cancel.setEnabled(false);
        cancel.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent ae) {
                // Only sets the flag; the thread stops after the order it is processing, then
                // writes the file and rolls back.
                writeFileThread.cancel();
            }
        });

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

        JPanel controlPanel = new JPanel();
        // Two rows and any number of columns, so the two buttons stack vertically with a 10-pixel
        // gap.
        controlPanel.setLayout(new GridLayout(2, 0, 0, 10));
        controlPanel.add(start);
        controlPanel.add(cancel);
        controlPanel.setBorder(new EmptyBorder(20, 0, 10, 5));

        dialog.getContentPane().add(detailBox, BorderLayout.CENTER);
        dialog.getContentPane().add(controlPanel, BorderLayout.EAST);

        dialog.pack();

        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension dialogSize = dialog.getSize();

        // The adjusted height and width are used only to compute the centred location; the
        // dialog's actual size is not changed.
        if (dialogSize.height > screenSize.height) {

            dialogSize.height = screenSize.height / 2;
        }

        if (dialogSize.width > screenSize.width) {

            dialogSize.width = screenSize.width;
        }

        // For example, a 400-wide dialog on a 1920-wide screen is placed at x = (1920 - 400) / 2 =
        // 760.
        dialog.setLocation((screenSize.width - dialogSize.width) / 2, (screenSize.height - dialogSize.height) / 2);

        dialog.setVisible(true);

    }

    /**
     * Validation hook called before the export thread starts; any exception it throws is shown to
     * the user and the export is not begun.
     */
    private void checkMand() throws Exception {
    }

    /**
     * Converts recordCount and numberOfRecords into a percentage for the bar and a localised count
     * for the label. For example, 3 of 8 gives 3 / 8 * 100 = 37.5, which Math.round turns into 38
     * and shows as "38%".
     */
    private void setProgress() {

        Double progressPct = new Double(Math.round((double) recordCount / (double) numberOfRecords * 100.00));
        int progress = progressPct.intValue();
        progressBar.setValue(progress);
        progressBar.setString(progress + "%");

        // Uses the default locale's grouping, so 12345 displays as "12,345" in an English locale.
        NumberFormat numberFormat = NumberFormat.getInstance();
        progressLabel.setText("    " + numberFormat.format(recordCount) + " records exported [out of "
                + numberFormat.format(numberOfRecords) + "]");

    }

    /**
     * Makes the dispatched-date updates permanent and opens the exported file with the application
     * registered for its type. A failure in either step rolls back and is reported.
     */
    private void exportComplete() {

        try {

            // Commit comes before the open, so an error raised by Desktop.open rolls back after
            // the updates are already committed.
            Params.db2.commit();
            // Open file in application associated with type
            Desktop.open(exportFile);

        } catch (SQLException ex) {

            // A rollback failure is ignored so that the original error is the one reported.
            try {
                Params.db2.rollback();
            } catch (SQLException e) {
            }
            JOptionPane.showMessageDialog(Params.frame, ex.getMessage() + " [" + ex.getSQLState()
                    + "] Database error code:" + ex.getErrorCode(), "Error", JOptionPane.ERROR_MESSAGE);

        } catch (Exception ex) {

            try {
                Params.db2.rollback();
            } catch (SQLException e) {
            }
            JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);

        }

    }

    /**
     * Lets the worker thread report an error: the message box is queued on the Swing event thread
     * with invokeLater instead of being shown from the worker.
     */
    public void threadException(final String exceptionMessage, final String exceptionTitle) {

        Runnable doThreadException = new Runnable() {

            @Override
            public void run() {
                JOptionPane.showMessageDialog(Params.frame, exceptionMessage, exceptionTitle,
                        JOptionPane.ERROR_MESSAGE);
            }
        };

        EventQueue.invokeLater(doThreadException);

    }

    /**
     * Background worker that queries the orders, builds the workbook in memory, updates each order
     * and writes the file. Its fonts and styles are created once in createFile and reused for
     * every cell.
     */
    class WriteFileThread extends Thread {

        /**
         * Polled after each order in createFile; cancel clears it from the event thread.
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

        /**
         * Runs init and then createFile in that order, so the count is known before any progress
         * is shown. The dialog is disposed only on success; on error the buttons reset so the user
         * can try again.
         */
        @Override
        public void run() {

            try {

                // Throws when there are no matching orders, which stops createFile from running
                // and avoids a zero divisor in setProgress.
                init();
                createFile();
                dialog.dispose();

            } catch (Exception e) {

                start.setEnabled(true);
                cancel.setEnabled(false);
                threadException(e.getMessage(), "Error");
            }

        }

        /**
         * Requests a stop only; nothing is interrupted, and work already done for the current
         * order completes.
         */
        public void cancel() {

            keepRunning = false;

        }

        /**
         * Creates a cell at the given column, sets its text as rich text and applies the style. It
         * returns the cell so callers can adjust it further.
         */
        private XSSFCell setCell(XSSFRow row, short column, XSSFCellStyle style, String value) {

            XSSFCell cell = row.createCell(column);
            cell.setCellValue(new XSSFRichTextString(value));
            cell.setCellStyle(style);
            return (cell);
        }

        /**
         * Numeric variant: stores the float as a numeric cell so that the style's data format
         * applies to it.
         */
        private XSSFCell setCell(XSSFRow row, short column, XSSFCellStyle style, float value) {

            XSSFCell cell = row.createCell(column);
            cell.setCellValue(value);
            cell.setCellStyle(style);
            return (cell);
        }

        private XSSFCell setCell(XSSFRow row, short column, XSSFCellStyle style, boolean value) {

            XSSFCell cell = row.createCell(column);
            cell.setCellValue(value);
            cell.setCellStyle(style);
            return (cell);
        }

        /**
         * Stores a formula rather than a value; the spreadsheet application evaluates it when the
         * file is opened.
         */
        private XSSFCell setCellFormula(XSSFRow row, short column, XSSFCellStyle style, String formula) {

            XSSFCell cell = row.createCell(column);
            cell.setCellFormula(formula);
            cell.setCellStyle(style);
            return (cell);
        }

        /**
         * Builds every cell style from the fonts created in createFile, so it must run after those
         * fonts exist. Every style has a thin border on all four sides.
         */
        private void setCellStyles(String amountFormat) {

            // Both format objects come from the same workbook; getFormat returns the workbook's
            // index for a format string and registers the string if it is new.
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

            // The amount styles take the caller's format string, which createFile passes as two
            // decimals with thousands grouping, for example 1234.5 shown as 1,234.50.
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

            // Whole numbers with grouping, for example 1234 shown as 1,234.
            numberStyle = workBook.createCellStyle();
            numberStyle.setFont(normalFont);
            numberStyle.setDataFormat(amntFormat.getFormat("#,##0"));
            numberStyle.setBorderTop(CellStyle.BORDER_THIN);
            numberStyle.setBorderBottom(CellStyle.BORDER_THIN);
            numberStyle.setBorderLeft(CellStyle.BORDER_THIN);
            numberStyle.setBorderRight(CellStyle.BORDER_THIN);
            numberStyle.setVerticalAlignment(CellStyle.VERTICAL_TOP);

            // Shows a fraction as a whole percentage, for example 0.256 shown as 26%.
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
         * Counts orders using the same joins and filter as the main query in createFile, so the
         * progress total matches the rows that will be processed.
         */
        private void init() throws Exception {

            //Get the total numbers of items to process
            String countQuery = " select count(*)"
                    + " from   (((tblPOSOrder left join tblCustomer on"
                    + "     tblCustomer.ID = tblPOSOrder.CustomerID) left join tblAddress on"
                    + "     tblAddress.ID = tblCustomer.AddressID) left join tblUser on"
                    + " tblUser.UserID = tblCustomer.SalesRep) left join tblCourier on"
                    + "     tblCourier.ID = tblPOSOrder.CourierID"
                    + " where  tblPOSOrder.OrderDispatchedDate is null and"
                    + "    tblPOSOrder.OnHold = 'F' and"
                    + "    tblPOSOrder.Picked = 'T'";

            try {

                ResultSet resultSet = Params.db_statement.executeQuery(countQuery);
                // count(*) returns one row; numberOfRecords is left at its previous value only if
                // no row comes back.
                if (resultSet.next()) {

                    numberOfRecords = resultSet.getInt(1);
                }

                resultSet.close();

            } catch (SQLException ex) {

                // Folds the SQL state and vendor error code into the message, because the caller
                // reports the text only.
                throw new Exception(ex.getMessage() + " [" + ex.getSQLState()
                        + "] Database error code:" + ex.getErrorCode());
            }

            if (numberOfRecords == 0) {

                throw new Exception("No matching records found");
            }

        }

        /**
         * Drives the export. It creates the workbook and styles, walks the orders grouped by
         * courier, and for each order looks up a contact and its items, writes a row, marks the
         * order dispatched and optionally sends emails. It then saves the file and commits, or
         * rolls back on error or cancel.
         */
        private void createFile() throws Exception {

            int rowId = 0;

            // Chosen before the loop; the file itself is written only after every row is built.
            exportFile = Params.getReportFile(reportTitle);

            workBook = new XSSFWorkbook();

            // All three fonts are 8-point Tahoma and differ only in weight; they must exist before
            // setCellStyles reads them.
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

            // Provides today's date in the database's format for the dispatch update.
            LightDateField today = new LightDateField();
            today.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
            today.setDate(Params.getCurrentDate());

            // Both email blocks below require this flag to be true as well as an address being
            // present.
            boolean useOutlook = false;
            
            // Null until the first order, so that the first row always creates a sheet.
            String currentCourierName = null;

            //Now process all of the POS orders
            String query = " select tblPOSOrder.ID,"
                    + "\t     tblCustomer.ID,"
                    + "\t     tblCustomer.TradingName,"
                    + "        tblAddress.Line1,"
                    + "        tblAddress.Line2,"
                    + "        tblAddress.Line3,"
                    + "        tblAddress.Town,"
                    + "        tblAddress.County,"
                    + "        tblAddress.Postcode,"
                    + "        tblAddress.Country,"
                    + "        tblUser.EmailAddress,"
                    + "        tblCourier.Name"
                    + " from   (((tblPOSOrder left join tblCustomer on"
                    + "     tblCustomer.ID = tblPOSOrder.CustomerID) left join tblAddress on"
                    + "     tblAddress.ID = tblCustomer.AddressID) left join tblUser on"
                    + " tblUser.UserID = tblCustomer.SalesRep) left join tblCourier on"
                    + "     tblCourier.ID = tblPOSOrder.CourierID"
                    + " where  tblPOSOrder.OrderDispatchedDate is null and"
                    + "    tblPOSOrder.OnHold = 'F' and"
                    + "    tblPOSOrder.Picked = 'T'"
                    + " order by tblCourier.Name, tblCustomer.TradingName";

            // SQL errors and all other errors both roll back and rethrow. As a result, no dispatch
            // update is committed and no file is written when the loop fails.
            try {

                ResultSet resultSet = Params.db_statement.executeQuery(query);

                // Rows arrive sorted by courier name and then by trading name, so all orders for
                // one courier are consecutive and fill one sheet.
                while (resultSet.next()) {

                    long posOrderID = resultSet.getLong(1);
                    long customerID = resultSet.getLong(2);
                    String customerName = resultSet.getString(3);
                    String addressLine1 = resultSet.getString(4);
                    String addressLine2 = resultSet.getString(5);
                    String addressLine3 = resultSet.getString(6);
                    String addressTown = resultSet.getString(7);
                    String addressCounty = resultSet.getString(8);
                    String addressPostcode = resultSet.getString(9);
                    String addressCountry = resultSet.getString(10);
                    String salesRepEmailAddress = resultSet.getString(11);
                    String courierName = resultSet.getString(12);

                    // Every text column is trimmed when non-null, which removes the padding of
                    // fixed-width character columns.
                    if (customerName != null) {
                        customerName = customerName.trim();
                    }
                    if (addressLine1 != null) {
                        addressLine1 = addressLine1.trim();
                    }
                    if (addressLine2 != null) {
                        addressLine2 = addressLine2.trim();
                    }
                    if (addressLine3 != null) {
                        addressLine3 = addressLine3.trim();
                    }
                    if (addressTown != null) {
                        addressTown = addressTown.trim();
                    }
                    if (addressCounty != null) {
                        addressCounty = addressCounty.trim();
                    }
                    if (addressPostcode != null) {
                        addressPostcode = addressPostcode.trim();
                    }
                    if (addressCountry != null) {
                        addressCountry = addressCountry.trim();
                    }
                    if (salesRepEmailAddress != null) {
                        salesRepEmailAddress = salesRepEmailAddress.trim();
                    }
                    // A missing courier becomes the empty string, so the comparison below works
                    // and such orders share a "No Courier" sheet.
                    if (courierName != null) {
                        courierName = courierName.trim();
                    } else {
                        courierName = "";
                    }
                    
                    // A new sheet starts whenever the courier changes. For example, couriers A, A,
                    // B give one sheet named A with rows 0 and 1, and a sheet named B whose only
                    // row is row 0.
                    if (currentCourierName == null || !courierName.equals(currentCourierName)) {
                        
                        workSheet = workBook.createSheet(courierName.equals("") ? "No Courier" : courierName);
                        // Each sheet starts at row 0; no header row is written.
                        rowId = 0;
                    }
                                        
                    currentCourierName = courierName;

                    String salutation = "";
                    String forenames = "";
                    String surname = "";
                    String telephone = "";
                    String emailAddress = "";
                    // Uses the second statement because the outer result set on db_statement is
                    // still open and being iterated.
                    String query2 = " select tblContact.Salutation,"
                            + "        tblContact.Forenames,"
                            + "        tblContact.Surname,"
                            + "        tblContact.Telephone,"
                            + "        tblContact.EmailAddress"
                            + " from   tblCustomerContact,"
                            + "        tblContact"
                            + " where  tblCustomerContact.ContactID = tblContact.ID and"
                            + "    tblCustomerContact.CustomerID = " + customerID;

                    ResultSet resultSet2 = Params.db_statement2.executeQuery(query2);
                    // Only the first linked contact is used. With no contact, the fields stay
                    // empty strings; with a contact, null columns stay null.
                    if (resultSet2.next()) {

                        salutation = resultSet2.getString(1);
                        forenames = resultSet2.getString(2);
                        surname = resultSet2.getString(3);
                        telephone = resultSet2.getString(4);
                        emailAddress = resultSet2.getString(5);

                        if (salutation != null) {
                            salutation = salutation.trim();
                        }
                        if (forenames != null) {
                            forenames = forenames.trim();
                        }
                        if (surname != null) {
                            surname = surname.trim();
                        }
                        if (telephone != null) {
                            telephone = telephone.trim();
                        }
                        if (emailAddress != null) {
                            emailAddress = emailAddress.trim();
                        }

                    }

                    resultSet2.close();
                    String contactName = Params.formatName(salutation, forenames, surname);

                    // Builds an HTML list of the order's items for the email bodies. For example,
                    // a kit "A" ordered twice followed by a product "B" ordered once gives "A
                    // (x2)<br>B (x1)". Item types other than 1 and 2 are left out.
                    String posItems = "";
                    query2 = " select tblPOSOrderItem.ItemType,"
                            + "        tblPOSKit.Name,"
                            + "        tblPOSProduct.Description,"
                            + "        tblPOSOrderItem.QuantityOrdered"
                            + " from   (tblPOSOrderItem left join tblPOSKit on"
                            + "     tblPOSKit.ID = tblPOSOrderItem.POSKitID) left join tblPOSProduct on"
                            + "     tblPOSProduct.ID = tblPOSOrderItem.POSProductID"
                            + " where  tblPOSOrderItem.POSOrderID = " + posOrderID
                            + " order by tblPOSKit.Name";

                    resultSet2 = Params.db_statement2.executeQuery(query2);
                    while (resultSet2.next()) {

                        int itemType = resultSet2.getInt(1);
                        String posKitName = resultSet2.getString(2);
                        String posProductDescription = resultSet2.getString(3);
                        int quantityOrdered = resultSet2.getInt(4);

                        // 1 = kit, 2 = single product
                        if (itemType == 1) {

                            if (!posItems.equals("")) {

                                posItems = posItems + "<br>";
                            }

                            posItems = posItems + posKitName + " (x" + quantityOrdered + ")";

                        } else if (itemType == 2) {

                            if (!posItems.equals("")) {

                                posItems = posItems + "<br>";
                            }

                            posItems = posItems + posProductDescription + " (x" + quantityOrdered + ")";

                        }

                    }

                    resultSet2.close();

                    //Now write out the detail row
                    row = workSheet.createRow(rowId);
                    // Writes ten text columns: contact, customer, three address lines, town,
                    // county, postcode, country and telephone.
                    setCell(row, (short) 0, normalStyle, contactName);
                    setCell(row, (short) 1, normalStyle, customerName);
                    setCell(row, (short) 2, normalStyle, addressLine1);
                    setCell(row, (short) 3, normalStyle, addressLine2);
                    setCell(row, (short) 4, normalStyle, addressLine3);
                    setCell(row, (short) 5, normalStyle, addressTown);
                    setCell(row, (short) 6, normalStyle, addressCounty);
                    setCell(row, (short) 7, normalStyle, addressPostcode);
                    setCell(row, (short) 8, normalStyle, addressCountry);
                    setCell(row, (short) 9, normalStyle, telephone);

                    rowId++;

                    //Now mark the order as dispatched today
                    String saveStatement = " update tblPOSOrder"
                            + " set    OrderDispatchedDate = " + today.getDBDate()
                            + " where  ID = " + posOrderID;

                    // The update is not committed here; it stays pending until exportComplete
                    // commits it or a rollback discards it.
                    Params.db_statement2.executeUpdate(saveStatement);

                    //Now email the customer confirmation 
                    if (emailAddress != null && !emailAddress.equals("") && useOutlook) {

                        // A failed email rolls back all pending dispatch updates and aborts the
                        // whole export.
                        try {

                            System.out.println("Emailing confirmation to: " + emailAddress);
                            SendEmail.sendOutlookMsg(emailAddress, "", "",
                                    "POS Item(s) Dispatched", "Thank you for your order of the below POS item(s). "
                                    + "We are pleased to say we have dispatched your order today. If you have not received "
                                    + "your items(s) within 3-5 working days then please contact us on 01632 960000.<br><br>"
                                    + posItems
                                    + "<br><br>Many Thanks<br><br>The Sample Drinks Team", 0, null, false);

                        } catch (Exception ex) {

                            try {
                                Params.db2.rollback();
                            } catch (SQLException e) {
                            }
                            throw new Exception("Could not send confirmation email to customer:" + customerName + " email address:" + emailAddress + "\n" + ex.getMessage());

                        }

                    }

                    // The sales rep email goes to the rep of the customer's account and lists the
                    // same items that the customer email would.
                    if (salesRepEmailAddress != null && !salesRepEmailAddress.equals("") && useOutlook) {

                        try {

                            System.out.println("Emailing confirmation to: " + salesRepEmailAddress);
                            SendEmail.sendOutlookMsg(salesRepEmailAddress, "", "",
                                    "POS Items(s) Dispatched", "POS items(s) dispatched to " + customerName + ":<br><br>" + posItems,
                                    0, null, false);

                        } catch (Exception ex) {

                            try {
                                Params.db2.rollback();
                            } catch (SQLException e) {
                            }
                            throw new Exception("Could not send confirmation email to sales rep email address:" + salesRepEmailAddress + "\n" + ex.getMessage());

                        }

                    }

                    // Checked after the current order's update, so a cancelled order still has its
                    // row written and its update pending; both are discarded by the rollback
                    // below.
                    if (!keepRunning) {
                        break;
                    }

                    // The count is not advanced for the order during which cancel was seen.
                    recordCount++;
                    setProgress();
                    // Pauses for a moment after each order so that other threads get a chance to
                    // run.
                    sleep(0, 1);

                }

                resultSet.close();

            } catch (SQLException ex) {

                try {
                    Params.db2.rollback();
                } catch (SQLException e) {
                }
                throw new Exception(ex.getMessage() + " [" + ex.getSQLState()
                        + "] Database error code:" + ex.getErrorCode());

            } catch (Exception e) {

                try {
                    Params.db2.rollback();
                } catch (SQLException e1) {
                }
                throw e;
            }

            // The workbook is saved whether or not the export was cancelled.
            FileOutputStream fileOut = new FileOutputStream(exportFile.getPath());
            workBook.write(fileOut);
            fileOut.close();

            // Only an uncancelled run commits and opens the file; a cancelled run rolls back every
            // dispatch update.
            if (keepRunning) {

                exportComplete();

            } else {
                try {
                    Params.db2.rollback();
                } catch (SQLException e) {
                }
            }

        }

    }

}
