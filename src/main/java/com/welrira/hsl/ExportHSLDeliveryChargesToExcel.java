/*
 * Shows a Swing dialog where the user picks an optional order-date range, warehouse and customer,
 * then exports the matching sales orders to an .xlsx sheet with Apache POI. The constructor fills
 * parallel ID and name vectors from the database, and the name vectors feed the two combo boxes;
 * it then builds and shows the dialog. Start launches WriteFileThread, which turns the choices
 * into one where clause shared by a count query and a detail query. The thread writes a header,
 * one row per order and SUM totals, then saves the workbook and opens it. Progress counters and
 * the thread's keepRunning flag are shared between the worker and the dialog's buttons and window
 * events.
 */
package com.welrira.hsl;

import com.welrira.textfields.AutoCompleteComboBox;
import com.welrira.textfields.LightAmountField;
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
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JButton;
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
 * Constructing an instance runs the whole flow: it queries the lookups, builds the dialog and
 * makes it visible, so no separate show call follows.
 */
public class ExportHSLDeliveryChargesToExcel {
    /**
     * Index 0 is blank, and booleanValue_YES and booleanValue_NO give the indexes of Yes and No;
     * the boolean setCell overload writes the matching _VAL strings.
     */
    public static final String[] booleanValues = {"", "Yes", "No"};
    public static final int booleanValue_YES = 1;
    public static final int booleanValue_NO = 2;
    public static final String booleanValue_YES_VAL = "Yes";
    public static final String booleanValue_NO_VAL = "No";

    /**
     * Used as the dialog title, as the first cell of the sheet, and as the argument to
     * Params.getReportFile when the output file is chosen.
     */
    private String reportTitle = "HSL Delivery Charges Report";
    /**
     * numberOfRecords holds the count query's result and recordCount the rows written so far;
     * createSalesOrderDetails resets both on each run, and setProgress turns them into the bar's
     * percentage.
     */
    private int numberOfRecords = 0;
    private int recordCount = 0;

    private EscapeDialog dialog;
    private JProgressBar progressBar;
    private JLabel progressLabel, statusLabel;

    private JDatePicker dateFromParam, dateToParam;

    /**
     * Created when the fields are initialised, so getWarehouses and getCustomers, which run before
     * createDialog, can load their lists into them.
     */
    private AutoCompleteComboBox warehouseParam = new AutoCompleteComboBox(new Vector<String>());
    private AutoCompleteComboBox customerParam = new AutoCompleteComboBox(new Vector<String>());

    /**
     * Parallel to warehouseNames: position i of one matches position i of the other, and position
     * 0 holds ID 0 with a blank name as the no-filter choice.
     */
    private Vector<Integer> warehouseIDs = new Vector<>();
    private Vector<String> warehouseNames = new Vector<>();

    /**
     * Parallel to customerNames in the same way, with ID 0 and a blank name at position 0.
     */
    private Vector<Integer> customerIDs = new Vector<>();
    private Vector<String> customerNames = new Vector<>();

    private JButton start = new JButton("Start");
    private JButton cancel = new JButton("Cancel");

    /**
     * Set by createFile from Params.getReportFile, and read afterwards by exportComplete to open
     * the saved workbook.
     */
    private File exportFile = null;

    /**
     * Stays null until Start is pressed; the window listener checks for null, while the Cancel
     * button is only enabled once a thread exists.
     */
    private WriteFileThread writeFileThread = null;

    public ExportHSLDeliveryChargesToExcel() {
        try {
            // The lookups load before createDialog because createDialog ends by showing the
            // dialog.
            getWarehouses();
            getCustomers();
        } catch (Exception ex) {
            // A load failure is shown but does not stop createDialog, so the dialog can appear
            // with only the blank placeholder in a list.
            JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }
        createDialog();
    }

    private void createDialog() {

        dialog = new EscapeDialog(Params.frame, reportTitle, true);
        dialog.addWindowListener(new WindowAdapter() {

            @Override
            public void windowOpened(WindowEvent e) {
            }

            @Override
            public void windowClosing(WindowEvent e) {
                // Closing the window only clears the worker's keepRunning flag; the thread stops
                // at its next row check and then skips opening the file.
                if (writeFileThread != null) {
                    writeFileThread.cancel();
                }
            }

            @Override
            public void windowClosed(WindowEvent e) {
                // This also fires after run disposes the dialog at the end of an export, when
                // clearing the flag no longer changes anything.
                if (writeFileThread != null) {
                    writeFileThread.cancel();
                }
            }

        });

        dateFromParam = new JDatePicker() {

            @Override
            public void commitEdit() {
                // Before the normal commit, fills in a month or year the user left out, taken from
                // Params.getCurrentDate. For example, typing only a day and a month commits that
                // date in the current year. A failure here is ignored, and the commit still runs.
                if (!this.dateModel.isSet(Calendar.MONTH)) {
                    try {
                        this.dateModel.set(Calendar.MONTH, Params.getCurrentDate().get(Calendar.MONTH));
                    } catch (Exception e) {
                    }
                }
                if (!this.dateModel.isSet(Calendar.YEAR)) {
                    try {
                        this.dateModel.set(Calendar.YEAR, Params.getCurrentDate().get(Calendar.YEAR));
                    } catch (Exception e) {
                    }
                }
                super.commitEdit();
            }

        };
        dateFromParam.setPreferredSize(new Dimension(110, 20));
        dateFromParam.setEditable(true);
        // Starts empty, which means no lower bound; createSalesOrderDetails only filters on dates
        // that have been picked.
        dateFromParam.setSelectedDate(null);

        dateToParam = new JDatePicker() {

            @Override
            public void commitEdit() {
                // Completes a missing month and year in the same way as the from picker.
                if (!this.dateModel.isSet(Calendar.MONTH)) {
                    try {
                        this.dateModel.set(Calendar.MONTH, Params.getCurrentDate().get(Calendar.MONTH));
                    } catch (Exception e) {
                    }
                }
                if (!this.dateModel.isSet(Calendar.YEAR)) {
                    try {
                        this.dateModel.set(Calendar.YEAR, Params.getCurrentDate().get(Calendar.YEAR));
                    } catch (Exception e) {
                    }
                }
                super.commitEdit();
            }

        };
        dateToParam.setPreferredSize(new Dimension(110, 20));
        dateToParam.setEditable(true);
        dateToParam.setSelectedDate(null);

        warehouseParam.setEditable(true);
        warehouseParam.setBackground(Color.white);
        warehouseParam.setStrict(true);

        customerParam.setEditable(true);
        customerParam.setBackground(Color.white);
        customerParam.setStrict(true);

        // The 0 to 100 range matches the whole-number percentage that setProgress computes.
        progressBar = new JProgressBar(JProgressBar.HORIZONTAL, 0, 100);
        progressBar.setPreferredSize(new Dimension(800, 25));
        progressBar.setStringPainted(true);

        progressLabel = new JLabel(" ");
        progressLabel.setFont(progressLabel.getFont().deriveFont(Font.PLAIN));
        progressLabel.setForeground(Color.black);

        statusLabel = new JLabel(" ");
        statusLabel.setFont(statusLabel.getFont().deriveFont(Font.PLAIN));
        statusLabel.setForeground(Color.black);

        start.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent ae) {
                try {
                    // Any exception from checkMand aborts before the thread is created; the catch
                    // below restores the buttons and shows its message.
                    checkMand();
                    // Start is disabled while the worker runs, so a second thread is not launched
                    // alongside the first over the shared counters and fields.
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
        // Disabled until Start creates writeFileThread, since its listener calls cancel on that
        // field without a null check.
        cancel.setEnabled(false);
        cancel.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent ae) {
                writeFileThread.cancel();
            }

        });

        JPanel datePanel = new JPanel();
        datePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
        datePanel.add(dateFromParam);
        datePanel.add(new JLabel("  To: "));
        datePanel.add(dateToParam);

        JPanel warehousePanel = new JPanel();
        warehousePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        warehousePanel.add(warehouseParam);

        JPanel customerPanel = new JPanel();
        customerPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        customerPanel.add(customerParam);

        JPanel labelsPanel = new JPanel();
        // Both grids have three rows, so each label lines up with the field panel in the same row
        // of fieldsPanel.
        labelsPanel.setLayout(new GridLayout(3, 0, 0, 3));
        labelsPanel.add(new JLabel("Date from: "));
        labelsPanel.add(new JLabel("Warehouse: "));
        labelsPanel.add(new JLabel("Customer: "));

        JPanel fieldsPanel = new JPanel();
        fieldsPanel.setLayout(new GridLayout(3, 0, 0, 3));
        fieldsPanel.add(datePanel);
        fieldsPanel.add(warehousePanel);
        fieldsPanel.add(customerPanel);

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

        JPanel statusPanel = new JPanel();
        statusPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        statusPanel.add(statusLabel);

        Box detailBox = Box.createVerticalBox();
        Box paramBox = Box.createHorizontalBox();
        Box progressBox = Box.createHorizontalBox();
        Box labelBox = Box.createHorizontalBox();
        Box statusBox = Box.createHorizontalBox();

        paramBox.add(paramPanel);

        progressBox.add(progressPanel);

        labelBox.add(labelPanel);

        statusBox.add(statusPanel);

        detailBox.add(Box.createVerticalStrut(10));
        detailBox.add(paramBox);
        detailBox.add(Box.createVerticalStrut(10));
        detailBox.add(progressBox);
        detailBox.add(Box.createVerticalStrut(5));
        detailBox.add(labelBox);
        detailBox.add(Box.createVerticalStrut(5));
        detailBox.add(statusBox);
        detailBox.setBorder(new EmptyBorder(5, 5, 0, 5));

        JPanel controlPanel = new JPanel();
        controlPanel.setLayout(new GridLayout(2, 0, 0, 10));
        controlPanel.add(start);
        controlPanel.add(cancel);
        controlPanel.setBorder(new EmptyBorder(60, 0, 45, 5));

        dialog.getContentPane().add(detailBox, BorderLayout.CENTER);
        dialog.getContentPane().add(controlPanel, BorderLayout.EAST);

        dialog.pack();

        // If the packed dialog is taller than the screen, the height used for centring becomes
        // half the screen height, and the width is capped at the screen width. For example, a
        // 1920x1080 screen and a 1000x300 dialog place it at (460, 390).
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension dialogSize = dialog.getSize();
        if (dialogSize.height > screenSize.height) {
            dialogSize.height = screenSize.height / 2;
        }
        if (dialogSize.width > screenSize.width) {
            dialogSize.width = screenSize.width;
        }
        dialog.setLocation((screenSize.width - dialogSize.width) / 2, (screenSize.height - dialogSize.height) / 2);

        // Showing the dialog is the last step of construction, so all components and listeners
        // must already be in place.
        dialog.setVisible(true);

    }

    /**
     * Rebuilds both warehouse vectors from tblWarehouse in name order, keeping the blank entry at
     * position 0, then hands the names vector to the combo box. SQL errors are rethrown as a plain
     * Exception carrying the message, the SQL state and the vendor error code.
     */
    private void getWarehouses() throws Exception {
        warehouseIDs.removeAllElements();
        warehouseNames.removeAllElements();
        warehouseIDs.addElement(0);
        warehouseNames.addElement("");
        String query = " select ID,"
                + "\t Name"
                + " from"
                + "\t tblWarehouse"
                + " order by Name";
        try {
            ResultSet resultSet = Params.db_statement.executeQuery(query);
            while (resultSet.next()) {
                int warehouseID = resultSet.getInt(1);
                String warehouseName = resultSet.getString(2);
                // A null name is stored as null rather than skipped, so both vectors always grow
                // together.
                if (warehouseName != null) {
                    warehouseName = warehouseName.trim();
                }
                warehouseIDs.addElement(warehouseID);
                warehouseNames.addElement(warehouseName);
            }
            resultSet.close();
        } catch (SQLException ex) {
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
        }
        warehouseParam.setDataList(warehouseNames);
        warehouseParam.setPreferredSize(new Dimension(300, 20));
    }

    /**
     * Searches the names in order and returns the ID at the first matching position, or 0 if no
     * name matches; with duplicate names, the earliest one in name order wins.
     */
    private int getWarehouseID(String warehouseName) {
        int warehouseID = 0;
        for (int i = 0; i < warehouseNames.size(); i++) {
            if (warehouseName.equals(warehouseNames.elementAt(i))) {
                warehouseID = warehouseIDs.elementAt(i);
                break;
            }
        }
        return warehouseID;
    }

    /**
     * Returns the ID at the first position where customerNames holds exactly this display name, as
     * built by getCustomers; it is called only when a non-blank entry is selected.
     */
    private int getCustomerID(String customerName) {
        Integer customerID = null;
        int i = customerNames.indexOf(customerName);
        if (i >= 0) {
            customerID = customerIDs.elementAt(i);
        }
        return customerID;
    }

    /**
     * Loads customers with their address joined in, ordered by trading name, into the parallel
     * vectors after the blank entry at position 0, wrapping SQL errors the same way as
     * getWarehouses.
     */
    private void getCustomers() throws Exception {
        customerIDs.removeAllElements();
        customerNames.removeAllElements();
        customerIDs.addElement(0);
        customerNames.addElement("");
        String query = " select tblCustomer.ID,"
                + "\t tblCustomer.TradingName,"
                + "        tblAddress.Line1,"
                + "        tblAddress.Line2,"
                + "        tblAddress.Line3,"
                + "        tblAddress.Town,"
                + "        tblAddress.County,"
                + "        tblAddress.Postcode,"
                + "        tblAddress.Country"
                + " from   tblCustomer left join tblAddress on"
                + "     tblAddress.ID = tblCustomer.AddressID"
                + " order by tblCustomer.TradingName";
        try {
            ResultSet resultSet = Params.db_statement.executeQuery(query);
            while (resultSet.next()) {
                int customerID = resultSet.getInt(1);
                String customerName = resultSet.getString(2);
                String addressLine1 = resultSet.getString(3);
                resultSet.getString(4);
                resultSet.getString(5);
                String addressTown = resultSet.getString(6);
                resultSet.getString(7);
                String addressPostcode = resultSet.getString(8);
                resultSet.getString(9);
                // Customers without a trading name are skipped entirely and added to neither
                // vector, so the positions stay paired.
                if (customerName != null) {
                    // The stored name is the trimmed trading name combined with address parts by
                    // Params.getCustomerName. The combo box, getCustomerID and the report's
                    // Customer row therefore all use this decorated text rather than the raw
                    // trading name.
                    customerName = Params.getCustomerName(customerName.trim(), addressLine1, addressTown, addressPostcode);
                    customerIDs.addElement(customerID);
                    customerNames.addElement(customerName);
                }
            }
            resultSet.close();
        } catch (SQLException ex) {
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
        }
        customerParam.setDataList(customerNames);
        customerParam.setPreferredSize(new Dimension(700, 20));
    }

    /**
     * Called by Start before the worker is created; an exception thrown here is shown to the user,
     * and nothing starts.
     */
    private void checkMand() throws Exception {
    }

    /**
     * The percentage is rounded to the nearest whole number: 37 of 120 records gives 30.83, shown
     * as 31%. The label formats both counts with the default locale's grouping, for example 1,234.
     */
    private void setProgress() {
        Double progressPct = new Double(Math.round(((double) recordCount / (double) numberOfRecords) * 100));
        int progress = progressPct.intValue();
        progressBar.setValue(progress);
        progressBar.setString(progress + "%");
        NumberFormat numberFormat = NumberFormat.getInstance();
        progressLabel.setText("    " + numberFormat.format(recordCount) + " records exported"
                + " [out of " + numberFormat.format(numberOfRecords) + "]");
    }

    /**
     * Opens the saved workbook with the desktop's associated application through JDIC; if opening
     * fails, the error is shown, and the file stays written.
     */
    private void exportComplete() {
        try {
            Desktop.open(exportFile);
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Called from the worker thread; the message box is posted to the event dispatch thread with
     * invokeLater rather than shown directly.
     */
    public void threadException(String exceptionMessage, String exceptionTitle) {
        EventQueue.invokeLater(new Runnable() {

            @Override
            public void run() {
                JOptionPane.showMessageDialog(Params.frame, exceptionMessage, exceptionTitle, JOptionPane.ERROR_MESSAGE);
            }

        });
    }

    class WriteFileThread extends Thread {

        /**
         * Cleared by cancel from the event thread; createSalesOrderDetails checks it after each
         * row, and createFile checks it before opening the file.
         */
        private boolean keepRunning = true;

        /**
         * The workbook, sheet, current row, fonts and styles live on the thread object so the
         * helpers share them. The fonts must exist before setCellStyles runs, because each style
         * takes one of them.
         */
        private XSSFWorkbook workBook = null;
        private XSSFSheet workSheet = null;
        private XSSFRow row = null;
        private XSSFFont titleFont = null, normalFont = null, boldFont = null;
        private XSSFCellStyle titleStyle = null, titleCenterStyle = null, normalStyle = null, normalCenterStyle = null, normalRightStyle = null, boldRightStyle = null,
                wrapStyle = null, amountStyle = null, numberStyle = null, boldAmountStyle = null, percentStyle = null;

        public WriteFileThread() {
        }

        @Override
        public void run() {
            // Runs init, then createFile, then disposes the dialog; the dialog is disposed after a
            // cancelled run too, since cancelling only ends the row loop early.
            try {
                init();
                createFile();
                dialog.dispose();
            } catch (Exception e) {
                // On failure the dialog stays open with Start re-enabled, so the user can change
                // the filters and try again.
                start.setEnabled(true);
                cancel.setEnabled(false);
                threadException(e.getMessage(), "Error");
            }
        }

        /**
         * Only sets the flag and does not interrupt the thread, so a running query finishes before
         * the loop notices.
         */
        public void cancel() {
            this.keepRunning = false;
        }

        /**
         * Writes text as a rich text string, so it is stored as a string cell with the given
         * style.
         */
        private XSSFCell setCell(XSSFRow row, short column, XSSFCellStyle style, String value) {
            XSSFCell cell = row.createCell(column);
            cell.setCellValue(new XSSFRichTextString(value));
            cell.setCellStyle(style);
            return cell;
        }

        /**
         * Float values are stored as numeric cells, so the SUM formulas in the total row can add
         * them.
         */
        private XSSFCell setCell(XSSFRow row, short column, XSSFCellStyle style, float value) {
            XSSFCell cell = row.createCell(column);
            cell.setCellValue(value);
            cell.setCellStyle(style);
            return cell;
        }

        /**
         * Booleans are written as the text Yes or No, not as spreadsheet boolean values.
         */
        private XSSFCell setCell(XSSFRow row, short column, XSSFCellStyle style, boolean value) {
            String valueStr = booleanValue_NO_VAL;
            if (value) {
                valueStr = booleanValue_YES_VAL;
            }
            XSSFCell cell = row.createCell(column);
            cell.setCellValue(valueStr);
            cell.setCellStyle(style);
            return cell;
        }

        /**
         * The formula text is given without a leading equals sign, for example SUM(F4:F5).
         */
        private XSSFCell setCellFormula(XSSFRow row, short column, XSSFCellStyle style, String formula) {
            XSSFCell cell = row.createCell(column);
            cell.setCellFormula(formula);
            cell.setCellStyle(style);
            return cell;
        }

        /**
         * Every style gets thin borders on all four sides; they differ by font, alignment,
         * wrapping and number format. amountFormat sets the format of the two amount styles, while
         * numberStyle and percentStyle use fixed patterns.
         */
        private void setCellStyles(String amountFormat) {
            // getFormat returns the index of a pattern and adds the pattern to the workbook the
            // first time, so a pattern reused across styles maps to one entry.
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

        private void init() throws Exception {

        }

        /**
         * Creates the workbook, then the fonts, then the styles in that order, fills the sheet,
         * and finally writes the file and closes the stream.
         */
        private void createFile() throws Exception {

            // The output location comes from Params.getReportFile for the report title.
            exportFile = Params.getReportFile(reportTitle);

            workBook = new XSSFWorkbook();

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

            // Two decimals with thousands grouping, so 1234.5 displays as 1,234.50.
            String amountFormat = "#,##0.00";
            setCellStyles(amountFormat);

            createSalesOrderDetails();

            FileOutputStream fileOut = new FileOutputStream(exportFile.getPath());
            workBook.write(fileOut);
            fileOut.close();

            // A cancelled run still writes the partial sheet to disk but does not open it.
            if (keepRunning) {
                exportComplete();
            }

        }

        /**
         * Builds one sheet in this order: the title, optional parameter rows, a header, one row
         * per sales order with its total cases and distribution charge, and a total row summing
         * both numeric columns.
         */
        private void createSalesOrderDetails() throws Exception {

            int rowId = 0;

            workSheet = workBook.createSheet("Sales Orders");

            statusLabel.setText("Processing sales orders...");

            numberOfRecords = 0;
            recordCount = 0;

            // The picker dates are copied into LightDateFields, so their display text can be
            // tested for emptiness and getDBQueryDate can supply the date literal for the query.
            LightDateField dateFrom = new LightDateField();
            dateFrom.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
            dateFrom.setDate(dateFromParam.getSelectedDate());

            LightDateField dateTo = new LightDateField();
            dateTo.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
            dateTo.setDate(dateToParam.getSelectedDate());

            String whereClause = null;

            // Both dates give a between range, only a from date gives >=, only a to date gives <=,
            // and neither adds no date condition. Each filter starts the clause with where while
            // it is still null, and appends with and otherwise.
            if (!dateFrom.getText().equals("")) {
                if (!dateTo.getText().equals("")) {
                    if (whereClause == null) {
                        whereClause = " where   tblSalesOrder.OrderPlacedDate"
                                + " between " + dateFrom.getDBQueryDate() + " and " + dateTo.getDBQueryDate();
                    } else {
                        whereClause += " and    tblSalesOrder.OrderPlacedDate"
                                + " between " + dateFrom.getDBQueryDate() + " and " + dateTo.getDBQueryDate();
                    }
                } else {
                    if (whereClause == null) {
                        whereClause = " where   tblSalesOrder.OrderPlacedDate >= " + dateFrom.getDBQueryDate();
                    } else {
                        whereClause += " and    tblSalesOrder.OrderPlacedDate >= " + dateFrom.getDBQueryDate();
                    }
                }
            } else {
                if (!dateTo.getText().equals("")) {
                    if (whereClause == null) {
                        whereClause = " where   tblSalesOrder.OrderPlacedDate <= " + dateTo.getDBQueryDate();
                    } else {
                        whereClause += " and    tblSalesOrder.OrderPlacedDate <= " + dateTo.getDBQueryDate();
                    }
                }
            }

            // Position 0 is the blank entry, so only a real pick filters; the ID comes from
            // looking up the selected name, not from the index.
            if (warehouseParam.getSelectedIndex() > 0) {
                if (whereClause == null) {
                    whereClause = " where\t tblSalesOrder.WarehouseID = " + getWarehouseID((String) warehouseParam.getSelectedItem());
                } else {
                    whereClause += " and    tblSalesOrder.WarehouseID = " + getWarehouseID((String) warehouseParam.getSelectedItem());
                }
            }

            // Filters on the customer's ID through the joined customer table, using the decorated
            // name from getCustomers to find it.
            if (customerParam.getSelectedIndex() > 0) {
                if (whereClause == null) {
                    whereClause = " where\t tblCustomer.ID = " + getCustomerID((String) customerParam.getSelectedItem());
                } else {
                    whereClause += " and    tblCustomer.ID = " + getCustomerID((String) customerParam.getSelectedItem());
                }
            }

            // Counts over the same joins and the same where clause as the detail query, giving
            // setProgress its denominator.
            String countQuery = " select count(*)"
                    + " from   ((tblSalesOrder left join tblCustomer on"
                    + "     tblCustomer.ID = tblSalesOrder.CustomerID)"
                    + " left join tblAddress on"
                    + "     tblAddress.ID = tblCustomer.AddressID)"
                    + " left join tblWarehouse on"
                    + "     tblWarehouse.ID = tblSalesOrder.WarehouseID";
            if (whereClause != null) {
                countQuery += whereClause;
            }
            try {
                ResultSet resultSet = Params.db_statement.executeQuery(countQuery);
                // If no row comes back, numberOfRecords stays 0.
                if (resultSet.next()) {
                    numberOfRecords = resultSet.getInt(1);
                }
                resultSet.close();
            } catch (SQLException ex) {
                throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
            }

            // Row 0 holds the title merged across columns A to C; cells 1 and 2 are written blank
            // with the title style, so the border covers the whole merged area.
            row = workSheet.createRow(rowId++);

            workSheet.addMergedRegion(new CellRangeAddress(rowId - 1, rowId - 1, 0, 2));
            setCell(row, (short) 0, titleStyle, reportTitle);
            setCell(row, (short) 1, titleStyle, "");
            setCell(row, (short) 2, titleStyle, "");

            // Leaves row 1 empty between the title and what follows.
            rowId++;

            boolean showParams = false;

            // The date row appears only when both dates are set, although the query also filters
            // on a single date; its text comes from the pickers' own display text.
            if (dateFromParam.getSelectedDate() != null && dateToParam.getSelectedDate() != null) {
                row = workSheet.createRow(rowId++);
                workSheet.addMergedRegion(new CellRangeAddress(rowId - 1, rowId - 1, 1, 2));
                setCell(row, (short) 0, titleStyle, "Date:");
                setCell(row, (short) 1, titleStyle, dateFromParam.getText() + " to " + dateToParam.getText());
                setCell(row, (short) 2, titleStyle, "");
                showParams = true;
            }

            if (warehouseParam.getSelectedIndex() > 0) {
                row = workSheet.createRow(rowId++);
                workSheet.addMergedRegion(new CellRangeAddress(rowId - 1, rowId - 1, 1, 2));
                setCell(row, (short) 0, titleStyle, "Warehouse:");
                setCell(row, (short) 1, titleStyle, (String) warehouseParam.getSelectedItem());
                setCell(row, (short) 2, titleStyle, "");
            }

            if (customerParam.getSelectedIndex() > 0) {
                row = workSheet.createRow(rowId++);
                workSheet.addMergedRegion(new CellRangeAddress(rowId - 1, rowId - 1, 1, 2));
                setCell(row, (short) 0, titleStyle, "Customer:");
                setCell(row, (short) 1, titleStyle, (String) customerParam.getSelectedItem());
                setCell(row, (short) 2, titleStyle, "");
            }

            // Only the date row sets showParams, so the blank spacer after the parameter rows is
            // added when a date row was written, and not after warehouse or customer rows alone.
            if (showParams) {
                rowId++;
            }

            // The header row has seven columns, A to G, matching the cells written for each order
            // below.
            row = workSheet.createRow(rowId++);
            setCell(row, (short) 0, titleCenterStyle, "Date");
            setCell(row, (short) 1, titleCenterStyle, "Sales Order Number");
            setCell(row, (short) 2, titleCenterStyle, "Warehouse");
            setCell(row, (short) 3, titleCenterStyle, "Customer");
            setCell(row, (short) 4, titleCenterStyle, "Postcode");
            setCell(row, (short) 5, titleCenterStyle, "Total Cases");
            setCell(row, (short) 6, titleCenterStyle, "Distribution Charge");

            // Converts the 0-based index of the first data row into a 1-based spreadsheet row
            // number for the SUM ranges. With no parameter rows, the header is at index 2, the
            // data starts at index 3, and firstDataRowId is 4.
            int firstDataRowId = rowId + 1;

            LightDateField orderPlacedDate = new LightDateField();
            orderPlacedDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);

            LightAmountField numberOfCases = new LightAmountField();

            LightAmountField distributionCharge = new LightAmountField();
            distributionCharge.setAmountFormat(Params.amountFormat);

            String query = " select tblSalesOrder.ID,"
                    + "        tblSalesOrder.SalesOrderNumber,"
                    + "        tblSalesOrder.OrderPlacedDate,"
                    + "        tblWarehouse.Name,"
                    + "        tblCustomer.TradingName,"
                    + "        tblAddress.Postcode,"
                    + "        tblSalesOrder.DistributionCharge"
                    + " from   ((tblSalesOrder left join tblCustomer on"
                    + "     tblCustomer.ID = tblSalesOrder.CustomerID)"
                    + " left join tblAddress on"
                    + "     tblAddress.ID = tblCustomer.AddressID)"
                    + " left join tblWarehouse on"
                    + "     tblWarehouse.ID = tblSalesOrder.WarehouseID";
            if (whereClause != null) {
                query += whereClause;
            }
            // Rows come out ordered by the date the order was placed.
            query += " order by tblSalesOrder.OrderPlacedDate";
            try {
                ResultSet resultSet = Params.db_statement.executeQuery(query);
                while (resultSet.next()) {
                    long salesOrderID = resultSet.getLong(1);
                    String salesOrderNumber = resultSet.getString(2);
                    orderPlacedDate.setDate(resultSet.getDate(3));
                    String warehouseName = resultSet.getString(4);
                    String customerName = resultSet.getString(5);
                    String postcode = resultSet.getString(6);
                    distributionCharge.setAmount(resultSet.getFloat(7));
                    if (salesOrderNumber != null) {
                        salesOrderNumber = salesOrderNumber.trim();
                    }
                    if (warehouseName != null) {
                        warehouseName = warehouseName.trim();
                    }
                    if (customerName != null) {
                        customerName = customerName.trim();
                    }
                    if (postcode != null) {
                        postcode = postcode.trim();
                    }

                    // Reset for each order; the item loop below adds each item's case count to it.
                    numberOfCases.setAmount(0.0);

                    // Fetches the item lines of this order, each with its product's bottles per
                    // case.
                    String query2 = " select tblProduct.BottlesPerCase,"
                            + "        tblSalesOrderItem.CasesOrdered,"
                            + "        tblSalesOrderItem.BottlesOrdered"
                            + " from   tblSalesOrderItem left join tblProduct on"
                            + "     tblProduct.ID = tblSalesOrderItem.ProductID"
                            + " where  tblSalesOrderItem.SalesOrderID = " + salesOrderID;
                    // Uses the second statement because running another query on db_statement
                    // would close resultSet, which the outer loop is still reading.
                    ResultSet resultSet2 = Params.db_statement2.executeQuery(query2);
                    while (resultSet2.next()) {
                        int bottlesPerCase = resultSet2.getInt(1);
                        int casesOrdered = resultSet2.getInt(2);
                        int bottlesOrdered = resultSet2.getInt(3);
                        // Converts each item line to whole bottles, then back to fractional cases:
                        // with 6 per case, 2 cases and 3 bottles give 15 bottles, which adds 2.5
                        // cases.
                        int totalBottles = casesOrdered * bottlesPerCase + bottlesOrdered;
                        numberOfCases.setAmount(numberOfCases.getAmount() + (float) totalBottles / bottlesPerCase);
                    }
                    resultSet2.close();

                    // The row is written before the cancel check, so a cancelled run keeps the row
                    // of the order being processed without counting it.
                    row = workSheet.createRow(rowId++);
                    setCell(row, (short) 0, normalCenterStyle, orderPlacedDate.getText());
                    setCell(row, (short) 1, normalCenterStyle, salesOrderNumber);
                    setCell(row, (short) 2, normalStyle, warehouseName);
                    setCell(row, (short) 3, normalStyle, customerName);
                    setCell(row, (short) 4, normalCenterStyle, postcode);
                    setCell(row, (short) 5, normalRightStyle, (float) numberOfCases.getAmount());
                    setCell(row, (short) 6, amountStyle, (float) distributionCharge.getAmount());

                    // On cancel the loop ends, the rest of the method still writes the total row
                    // and layout, and createFile saves the partial sheet.
                    if (!keepRunning) {
                        break;
                    }

                    recordCount ++;
                    setProgress();

                    // A very short sleep on each row gives other threads, including the event
                    // thread, a chance to run and repaint the progress.
                    this.sleep(0, 1);

                }
                resultSet.close();
            } catch (SQLException ex) {
                throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
            } catch (Exception e) {
                throw e;
            }

            // Skips one row after the data, so the total row sits one blank row below the last
            // order.
            rowId++;

            row = workSheet.createRow(rowId);
            setCell(row, (short) 4, boldRightStyle, "Total:");
            // Read as a 1-based number, rowId - 1 is the last data row. Two orders at indexes 3
            // and 4 leave rowId at 6 here, which gives F4:F5 and G4:G5, with the total on
            // spreadsheet row 7.
            setCellFormula(row, (short) 5, boldRightStyle, "SUM(F" + firstDataRowId + ":F" + (rowId - 1) + ")");
            setCellFormula(row, (short) 6, boldAmountStyle, "SUM(G" + firstDataRowId + ":G" + (rowId - 1) + ")");

            rowId++;

            // Widths are in 1/256ths of a character, so 256 * 30 is about thirty characters wide.
            workSheet.setColumnWidth(0, 256 * 10);
            workSheet.setColumnWidth(1, 256 * 10);
            workSheet.setColumnWidth(2, 256 * 30);
            workSheet.setColumnWidth(3, 256 * 45);
            workSheet.setColumnWidth(4, 256 * 10);
            workSheet.setColumnWidth(5, 256 * 10);
            workSheet.setColumnWidth(6, 256 * 10);

            int currentYear = Params.getCurrentDate().get(Calendar.YEAR);
            workSheet.getFooter().setLeft("Copyright Sample Company Inc " + currentYear);

            // Sets the print layout: no gridlines, automatic page breaks, landscape A4, a fit
            // width of 1 and a fit height of 200.
            workSheet.setDisplayGridlines(false);
            workSheet.setAutobreaks(true);
            workSheet.setFitToPage(false);
            workSheet.getPrintSetup().setFitWidth((short) 1);
            workSheet.getPrintSetup().setFitHeight((short) 200);
            workSheet.getPrintSetup().setLandscape(true);
            workSheet.getPrintSetup().setPaperSize(XSSFPrintSetup.A4_PAPERSIZE);
        }

    }

}
