/*
 * Builds and runs a modal dialog that collects a date range plus optional customer group, customer
 * and product filters, then writes the matching sales order items to an Excel workbook and opens
 * it. The constructor loads the three pick lists from the database into pairs of parallel name and
 * ID vectors, and then builds and shows the dialog. The Start button validates the inputs and
 * launches a WriteFileThread. That thread first counts the matching rows, then writes the sheet
 * while updating the shared progress bar and counters, and finally saves the file. Cancel and
 * window closing both only clear the thread's keepRunning flag, which the row loop checks after
 * each row.
 */
package com.welrira.hsl;

import com.welrira.textfields.AutoCompleteComboBox;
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
 *
 * This class displays a dialog for selection of record parameters for the detailed sales report.
 * It then displays the selected records as an Excel spreadsheet.
 */

public class ExportDetailedSalesToExcel {

    /**
     * Used in three places: as the dialog title, as the text of the sheet's merged title cell, and
     * as the argument to Params.getReportFile, which supplies the export file.
     */
    private String reportTitle = "Detailed Sales Report";

    /**
     * Total number of matching rows. init sets it from a count query before any row is written,
     * and setProgress divides by it. init throws when it is zero, so setProgress never divides by
     * zero.
     */
    private int numberOfRecords = 0;
    /**
     * Number of data rows written and counted so far. It is incremented once per row in
     * createFile's loop and read by setProgress.
     */
    private int recordCount = 0;

    /**
     * Created in createDialog. The worker thread disposes of it after a successful export.
     */
    private EscapeDialog dialog;

    /**
     * Its range is 0 to 100, matching the whole-number percentage that setProgress computes.
     */
    private JProgressBar progressBar;
    private JLabel progressLabel;

    // All of the report parameters
    private JDatePicker dateFromParam;
    private JDatePicker dateToParam;
    /**
     * Each combo box receives its list from the matching loader method. Index 0 is always the
     * blank entry, which later code reads as no filter chosen.
     */
    private AutoCompleteComboBox customerGroupParam = new AutoCompleteComboBox(new Vector<String>());
    private AutoCompleteComboBox customerParam = new AutoCompleteComboBox(new Vector<String>());
    private AutoCompleteComboBox productParam = new AutoCompleteComboBox(new Vector<String>());

    /**
     * Each pair of vectors is kept index-aligned: the name at position i belongs to the ID at
     * position i. The lookup methods depend on this, so a name must never be added to one vector
     * without its ID being added to the other.
     */
    private Vector<Integer> customerGroupIDs = new Vector<Integer>();
    private Vector<String> customerGroupNames = new Vector<String>();

    private Vector<Integer> customerIDs = new Vector<Integer>();
    private Vector<String> customerNames = new Vector<String>();

    private Vector<Integer> productIDs = new Vector<Integer>();
    private Vector<String> productNames = new Vector<String>();

    /**
     * Start is enabled and Cancel disabled while idle. The two are swapped while an export runs
     * and swapped back when a run fails.
     */
    private JButton start = new JButton("Start");
    private JButton cancel = new JButton("Cancel");

    /**
     * Set by createFile from Params.getReportFile and read by exportComplete, which opens the
     * written file.
     */
    private File exportFile = null;

    /**
     * Stays null until Start is first pressed successfully. The window listener therefore checks
     * for null before cancelling.
     */
    private WriteFileThread writeFileThread = null;

    /**
     * Main constructor<br>
     * <br>
     * This method gets the parameter options and calls the dialog generator.<br>
     */

    public ExportDetailedSalesToExcel() {

        // Get all of the report parameters
        try {
            // The lists load in this order inside a single try. If one loader throws, the loaders
            // after it are skipped: their combo boxes keep an empty list, and the dialog is still
            // built after the error is shown.
            getCustomerGroups();
            getCustomers();
            getProducts();
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }

        // Create the dialog
        createDialog();

    }



    // private methods


    /**
     * Creates the parameter dialog display.<br>
     * <br>
     * This method creates the parameter dialog display.<br>
     */

    private void createDialog() {

        // The third argument marks the dialog as modal.
        dialog = new EscapeDialog(Params.frame, reportTitle, true);
        // Both closing and closed events set the running export's cancel flag. The row loop then
        // stops at the next row, and the partly filled workbook is saved but not opened.
        dialog.addWindowListener(new WindowAdapter()
        {
            public void windowOpened(WindowEvent e) {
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

        // Overrides commitEdit so that a typed date with no month or no year takes the missing
        // field from Params.getCurrentDate(). Typing only a day therefore picks that day in the
        // current month and year. Errors while filling a field are ignored, and the normal commit
        // always runs afterwards.
        dateFromParam = new JDatePicker(){
           @SuppressWarnings("deprecation")
           public void commitEdit(){
                if ( ! dateModel.isSet(Calendar.MONTH)){
                    try {
                        dateModel.set(Calendar.MONTH,Params.getCurrentDate().get(Calendar.MONTH));
                    }
                    catch (Exception ex){
                    }
                }
                if ( ! dateModel.isSet(Calendar.YEAR)){
                    try {
                        dateModel.set(Calendar.YEAR,Params.getCurrentDate().get(Calendar.YEAR));
                    }
                    catch (Exception ex){
                    }
                }
                super.commitEdit();
            }
        };
        dateFromParam.setPreferredSize(new Dimension(110, 20));
        dateFromParam.setEditable(true);
        // Starts empty, so checkMand makes the user pick a date before an export can start.
        dateFromParam.setSelectedDate(null);

        // Same fill-in behaviour as the from-date picker: a missing month or year is taken from
        // the current date before committing.
        dateToParam = new JDatePicker(){
           @SuppressWarnings("deprecation")
           public void commitEdit(){
                if ( ! dateModel.isSet(Calendar.MONTH)){
                    try {
                        dateModel.set(Calendar.MONTH,Params.getCurrentDate().get(Calendar.MONTH));
                    }
                    catch (Exception ex){
                    }
                }
                if ( ! dateModel.isSet(Calendar.YEAR)){
                    try {
                        dateModel.set(Calendar.YEAR,Params.getCurrentDate().get(Calendar.YEAR));
                    }
                    catch (Exception ex){
                    }
                }
                super.commitEdit();
            }
        };
        dateToParam.setPreferredSize(new Dimension(110, 20));
        dateToParam.setEditable(true);
        dateToParam.setSelectedDate(null);

        customerParam.setEditable(true);
        customerParam.setBackground(Color.white);
        customerParam.setFont(customerParam.getFont().deriveFont(Font.PLAIN));
        customerParam.setStrict(true);

        customerGroupParam.setEditable(true);
        customerGroupParam.setBackground(Color.white);
        customerGroupParam.setFont(customerGroupParam.getFont().deriveFont(Font.PLAIN));
        customerGroupParam.setStrict(true);

        productParam.setEditable(true);
        productParam.setBackground(Color.white);
        productParam.setFont(productParam.getFont().deriveFont(Font.PLAIN));
        productParam.setStrict(true);

        // The bar carries its own percentage text, which setProgress replaces with a value such as
        // "31%".
        progressBar = new JProgressBar(JProgressBar.HORIZONTAL, 0, 100);
        progressBar.setPreferredSize(new Dimension(800, 25));
        progressBar.setStringPainted(true);

        progressLabel = new JLabel(" ");
        progressLabel.setFont(progressLabel.getFont().deriveFont(Font.PLAIN));
        progressLabel.setForeground(Color.black);

        // checkMand runs before the buttons are swapped, so invalid input leaves Start enabled.
        // Any exception from validation or from starting the thread restores the idle button state
        // and shows the message.
        start.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent ae) {

                try {
                    checkMand();
                    start.setEnabled(false);
                    cancel.setEnabled(true);
                    startExport();
                } catch (Exception ex) {
                    start.setEnabled(true);
                    cancel.setEnabled(false);
                    JOptionPane.showMessageDialog(Params.frame,
                            ex.getMessage(),"Error",
                            JOptionPane.ERROR_MESSAGE);
                }
            }

        });

        // Stays disabled until a run starts, so pressing Cancel before any run cannot reach a null
        // writeFileThread.
        cancel.setEnabled(false);

        cancel.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent ae)
            {
                // Only sets the thread's flag. The thread finishes its current row, leaves the
                // loop, still saves the workbook and then skips opening it.
                writeFileThread.cancel();
            }
        });

        JPanel datePanel = new JPanel();
        datePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        datePanel.add(dateFromParam);
        datePanel.add(new JLabel("    To: "));
        datePanel.add(dateToParam);

        JPanel customerGroupPanel = new JPanel();
        customerGroupPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        customerGroupPanel.add(customerGroupParam);

        JPanel customerPanel = new JPanel();
        customerPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        customerPanel.add(customerParam);

        JPanel productPanel = new JPanel();
        productPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        productPanel.add(productParam);

        JPanel labelsPanel = new JPanel();
        // Each label sits at the same grid row as its field in fieldsPanel, so both panels must
        // add their four entries in the same order.
        labelsPanel.setLayout(new GridLayout(4, 0, 0, 7));
        labelsPanel.add(new JLabel("Date from: "));
        labelsPanel.add(new JLabel("Customer group: "));
        labelsPanel.add(new JLabel("Customer: "));
        labelsPanel.add(new JLabel("Product: "));

        JPanel fieldsPanel = new JPanel();
        fieldsPanel.setLayout(new GridLayout(4, 0, 0, 3));
        fieldsPanel.add(datePanel);
        fieldsPanel.add(customerGroupPanel);
        fieldsPanel.add(customerPanel);
        fieldsPanel.add(productPanel);

        JPanel paramsPanel = new JPanel();
        paramsPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        paramsPanel.add(labelsPanel);
        paramsPanel.add(fieldsPanel);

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

        paramBox.add(paramsPanel);
        progressBox.add(progressPanel);
        labelBox.add(labelPanel);

        detailBox.add(Box.createVerticalStrut(10));
        detailBox.add(paramBox);
        detailBox.add(Box.createVerticalStrut(10));
        detailBox.add(progressBox);
        detailBox.add(Box.createVerticalStrut(10));
        detailBox.add(labelBox);
        detailBox.setBorder(new EmptyBorder(5, 5, 0, 5));

        JPanel controlPanel = new JPanel();
        controlPanel.setLayout(new GridLayout(2, 0, 0, 10));
        controlPanel.add(start);
        controlPanel.add(cancel);
        controlPanel.setBorder(new EmptyBorder(90, 0, 40, 5));

        dialog.getContentPane().add(detailBox, BorderLayout.CENTER);
        dialog.getContentPane().add(controlPanel, BorderLayout.EAST);
        dialog.pack();

        // Centres the dialog on the screen. getSize returns a separate Dimension, so shrinking it
        // here only changes the position calculation, not the dialog. Example: a 1200-pixel-high
        // dialog on a 1080-pixel screen is treated as 540 high, which gives y = (1080 - 540) / 2 =
        // 270.
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        final Dimension dialogSize = dialog.getSize();
        if (dialogSize.height > screenSize.height) dialogSize.height = screenSize.height / 2;
        if (dialogSize.width > screenSize.width) dialogSize.width = screenSize.width;
        dialog.setLocation((screenSize.width - dialogSize.width) / 2, (screenSize.height - dialogSize.height) / 2);
        dialog.setVisible(true);

    }

    /**
     * Return the customer group ID for the specified customer group name.<br>
     * <br>
     * This method returns the customer group ID for the specified customer group.<br>
     * @param customerGroupName String
     * @return int
     */

    private int getCustomerGroupID(String customerGroupName) {

        // Finds the name's first position in customerGroupNames and returns the ID at the same
        // position, so of two identical names the earlier one decides the ID. The blank entry maps
        // to ID 0.
        Integer customerGroupID = null;

        int index = customerGroupNames.indexOf(customerGroupName);
        if (index >= 0) {
            customerGroupID = customerGroupIDs.elementAt(index);
        }

        return customerGroupID;

    }

    /**
     * Gets the list of customer groups.<br>
     * <br>
     * This method gets the lists of customer groups.<br>
     * @throws Exception
     */

    private void getCustomerGroups() throws Exception {

        // Clears both vectors and re-adds the blank entry with ID 0 first. This keeps index 0 as
        // the no-filter choice and keeps the lists aligned if the method is called again.
        customerGroupIDs.removeAllElements();
        customerGroupNames.removeAllElements();

        customerGroupIDs.addElement(new Integer(0));
        customerGroupNames.addElement("");

        // Ordering by Name makes the combo box list alphabetical after the blank first entry.
        String query = " select ID," +
        "\t Name" +
        " from\t tblCustomerGroup" +
        " order by Name";

        try {

                ResultSet resultSet = Params.db_statement.executeQuery(query);

                while (resultSet.next()) {

                    int customerGroupID = resultSet.getInt(1);

                    String customerGroupName = resultSet.getString(2);
                    // A null name is still added, as null, together with its ID, so the two
                    // vectors stay aligned.
                    if (customerGroupName != null) {
                        customerGroupName = customerGroupName.trim();
                    }

                    customerGroupIDs.addElement(new Integer(customerGroupID));
                    customerGroupNames.addElement(customerGroupName);

                }

                resultSet.close();


        }
        catch (SQLException ex) {
            // Re-thrown as a plain Exception that carries the SQL state and vendor error code in
            // its message. The same pattern is used for each query in this class.
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] " + "Database error code:" + ex.getErrorCode());
        }

        // Hands the finished name vector to the combo box as its selectable list.
        customerGroupParam.setDataList(customerGroupNames);
        customerGroupParam.setPreferredSize(new Dimension(200, 20));

    }

    /**
     * Return the customer ID for the specified customer name.<br>
     * <br>
     * This method returns the customer ID for the specified customer name.<br>
     * @param customerName String
     * @return int
     */

    private int getCustomerID(String customerName) {

        // Matches the full display string built by Params.getCustomerName, not the raw trading
        // name, because that display string is what customerNames holds.
        Integer customerID = null;

        int index = customerNames.indexOf(customerName);
        if (index >= 0) {
            customerID = customerIDs.elementAt(index);
        }

        return customerID;

    }

    /**
     * Gets the list of customers.<br>
     * <br>
     * This method gets the lists of customers.<br>
     * @throws Exception
     */

    private void getCustomers() throws Exception {

        // Index 0 is the blank no-filter entry with ID 0, as for customer groups.
        customerIDs.removeAllElements();
        customerNames.removeAllElements();

        customerIDs.addElement(new Integer(0));
        customerNames.addElement("");

        // The left join keeps customers that have no address. Their address columns come back null
        // and are passed to Params.getCustomerName as they are.
        String query = " select tblCustomer.ID," +
        "\t tblCustomer.TradingName," +
        "        tblAddress.Line1," +
        "        tblAddress.Line2," +
        "        tblAddress.Line3," +
        "        tblAddress.Town," +
        "        tblAddress.County," +
        "        tblAddress.Postcode," +
        "        tblAddress.Country" +
        " from   tblCustomer left join tblAddress on" +
        "     tblAddress.ID = tblCustomer.AddressID" +
        " order by tblCustomer.TradingName";

        try {

                ResultSet resultSet = Params.db_statement.executeQuery(query);

                while (resultSet.next()) {

                    // Format the contact name
                    int customerID = resultSet.getInt(1);

                    // Only the name, first address line, town and postcode are used to build the
                    // display name. The other address columns are read and dropped.
                    String customerName = resultSet.getString(2);
                    String addressLine1 = resultSet.getString(3);
                    resultSet.getString(4);
                    resultSet.getString(5);
                    String addressTown = resultSet.getString(6);
                    resultSet.getString(7);
                    String addressPostcode = resultSet.getString(8);
                    resultSet.getString(9);

                    // Rows with a null trading name are left out of both vectors together, so
                    // those customers cannot be chosen but the vectors stay aligned.
                    if (customerName != null) {
                        customerName = customerName.trim();
                        customerName = Params.getCustomerName(customerName,
                                addressLine1, addressTown, addressPostcode);

                        customerIDs.addElement(new Integer(customerID));
                        customerNames.addElement(customerName);
                    }

                }

                resultSet.close();


        }
        catch (SQLException ex) {
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] " + "Database error code:" + ex.getErrorCode());
        }

        customerParam.setDataList(customerNames);
        customerParam.setPreferredSize(new Dimension(700, 20));

    }

    /**
     * Return the product ID for the specified product name.<br>
     * <br>
     * This method returns the product ID for the specified product name.<br>
     * @param productName String
     * @return int
     */

    private int getProductID(String productName) {

        // Resolves by the first matching description. Duplicate product descriptions therefore all
        // map to the earliest ID in the list.
        Integer productID = null;

        int index = productNames.indexOf(productName);
        if (index >= 0) {
            productID = productIDs.elementAt(index);
        }

        return productID;

    }

    /**
     * Gets the list of products.<br>
     * <br>
     * This method gets the lists of products.<br>
     * @throws Exception
     */

    private void getProducts() throws Exception {

        // Index 0 is the blank entry, which checkMand rejects, so a real product must be chosen.
        productIDs.removeAllElements();
        productNames.removeAllElements();

        productIDs.addElement(new Integer(0));
        productNames.addElement("");

        String query = " select ID," +
        "\t Description" +
        " from\t tblProduct" +
        " order by Description";

        try {

                ResultSet resultSet = Params.db_statement.executeQuery(query);

                while (resultSet.next()) {

                    int productID = resultSet.getInt(1);

                    String productDescription = resultSet.getString(2);
                    if (productDescription != null) {
                        productDescription = productDescription.trim();
                    }

                    // As with customer groups, a null description is still added, as null, beside
                    // its ID.
                    productIDs.addElement(new Integer(productID));
                    productNames.addElement(productDescription);

                }

                resultSet.close();


        }
        catch (SQLException ex) {
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] " + "Database error code:" + ex.getErrorCode());
        }

        productParam.setDataList(productNames);
        productParam.setPreferredSize(new Dimension(700, 20));

    }



    /**
     * Check the mandatory parameters.<br>
     * <br>
     * This method checks that both dates are entered and a product is selected.<br>
     * @throws Exception
     */

    private void checkMand() throws Exception {

        // The checks stop at the first missing value. That field gets the focus, and its message
        // is what the Start handler shows.
        if (dateFromParam.getSelectedDate() == null) {
            dateFromParam.requestFocus();
            throw new Exception("Enter a from date");
        }

        if (dateToParam.getSelectedDate() == null) {
            dateToParam.requestFocus();
            throw new Exception("Enter a to date");
        }

        // Index 0 is the blank sentinel entry, so it counts as no product chosen.
        if (productParam.getSelectedIndex() == 0) {
            productParam.requestFocus();
            throw new Exception("Select a product");
        }

    }

    /**
     * Start export of sales order items to an Excel file.<br>
     * <br>
     * This method writes the selected sales order items to an Excel file.<br>
     * @throws Exception
     */

    private void startExport() throws Exception {

        // Write the report using a separate thread
        writeFileThread =  new WriteFileThread();
        // Returns at once. Counting, writing and opening the file happen on the new thread, while
        // the event thread stays free to handle Cancel.
        writeFileThread.start();

    }

    /**
     * Updates the progress display.<br>
     * <br>
     * This method shows the number of records exported so far.<br>
     */

    private void setProgress() {

        // Rounded whole percentage of rows written. Example: 37 of 120 gives 37 / 120 × 100 =
        // 30.83, which rounds to 31 and is shown as "31%".
        Double progressPct = new Double(Math.round((((double)recordCount / (double)numberOfRecords) * 100)));
        int progress = progressPct.intValue();

        progressBar.setValue(progress);
        progressBar.setString(progress + "%");

        // The default-locale number format adds digit grouping, so 1234 records are shown with a
        // separator in the label.
        NumberFormat numberFormat = NumberFormat.getInstance();
        progressLabel.setText("    " + numberFormat.format(recordCount) +
                            " records exported" +
                            " [out of " +
                            numberFormat.format(numberOfRecords) + "]");

    }

    /**
     * Post processing after the export has completed.<br>
     * <br>
     * This method opens the generated spreadsheet in Excel.<br>
     */

    private void exportComplete() {

        // Opens the saved file with the JDIC Desktop helper. A failure is reported in an error
        // dialog and does not undo the export.
        try {
            Desktop.open(exportFile);
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }

    }

    /**
     * Sets in main thread exception dialog.<br>
     * <br>
     * public method to enable exceptions to be handled in the main thread synch.<br>
     */

    public void threadException(String exceptionMessage, String exceptionTitle) {
        // Posts the message to the Swing event queue, so the worker thread does not show the
        // dialog itself.
        EventQueue.invokeLater(new Runnable()
        {
            public void run()
            {
                JOptionPane.showMessageDialog(Params.frame,
                                              exceptionMessage,
                                              exceptionTitle, JOptionPane.ERROR_MESSAGE);
            }
        });
    }



    // inner classes


    class WriteFileThread extends Thread {

        /**
         * Cleared by cancel(). The row loop in createFile reads it after each written row, and it
         * is read again before the file is opened.
         */
        private boolean keepRunning = true;

        /**
         * Workbook, sheet and current row are created in createFile and shared with the setCell
         * helpers and setCellStyles.
         */
        private XSSFWorkbook workBook = null;
        private XSSFSheet workSheet = null;
        private XSSFRow row = null;

        /**
         * The fonts must exist before setCellStyles runs, because each style takes one of them.
         */
        private XSSFFont titleFont = null;
        private XSSFFont normalFont = null;
        private XSSFFont boldFont = null;

        /**
         * Filled once per run by setCellStyles and then reused for every cell, so the workbook
         * does not create a new style per cell.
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

        // constructor

        public WriteFileThread() {

        }

        // public methods

        public void run() {

            // init must run before createFile, because it sets numberOfRecords, which setProgress
            // divides by, and it throws when nothing matches, so no empty file is written.
            try {

                // Initialise the data
                init();

                // Create the report file
                createFile();

                // Reached only when both steps finish without an exception, cancelled runs
                // included. On failure the dialog stays open for another try.
                dialog.dispose();

            } catch (Exception e) {
                // Restores the idle button state so the user can adjust the parameters and press
                // Start again.
                start.setEnabled(true);
                cancel.setEnabled(false);
                threadException(e.getMessage(),"Error");
            }

        }

        /**
         * Only sets the flag. The thread stops at its next check rather than straight away.
         */
        public void cancel() {
            this.keepRunning = false;
        }

        // private methods

        private XSSFCell setCell(XSSFRow row, short column,
                XSSFCellStyle style, String value) {

            // Creates a cell at the given column of the row, then sets its text value and its
            // style. Each setCell overload follows this same pattern.
            XSSFCell cell = row.createCell(column);
            cell.setCellValue(new XSSFRichTextString(value));
            cell.setCellStyle(style);

            return cell;

        }

        private XSSFCell setCell(XSSFRow row, short column,
                XSSFCellStyle style, float value) {

            // The float value is widened to double for the numeric cell, so the sheet holds a
            // number that its data format can display.
            XSSFCell cell = row.createCell(column);
            cell.setCellValue(value);
            cell.setCellStyle(style);

            return cell;

        }

        private XSSFCell setCell(XSSFRow row, short column,
                XSSFCellStyle style, boolean value) {

            // Stores a boolean cell value with the given style.
            XSSFCell cell = row.createCell(column);
            cell.setCellValue(value);
            cell.setCellStyle(style);

            return cell;

        }


        private XSSFCell setCellFormula(XSSFRow row, short column,
                XSSFCellStyle style, String formula) {

            // Stores the string as a cell formula rather than as text.
            XSSFCell cell = row.createCell(column);
            cell.setCellFormula(formula);
            cell.setCellStyle(style);

            return cell;

        }

        /**
         * Builds each cell style from the fonts created in createFile. Every style has thin
         * borders on all four sides. Only the currency-style formats use the amountFormat
         * argument.
         */
        private void setCellStyles(String amountFormat) {

            // Both format helpers come from the same workbook, so they register their format
            // strings in the workbook's shared format table.
            XSSFDataFormat amntFormat = workBook.createDataFormat();
            XSSFDataFormat pctFormat = workBook.createDataFormat();

            // Bold, wrapped and boxed. It is used for the title row, the parameter rows and their
            // merged cells.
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

            // Uses the currency pattern passed in from createFile, for the Value, Duty and UB
            // Value columns.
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

            // Two decimals with digit grouping. The case quantity can be fractional, for example
            // 1.50 cases.
            numberStyle = workBook.createCellStyle();
            numberStyle.setFont(normalFont);
            numberStyle.setDataFormat(amntFormat.getFormat("#,##0.00"));
            numberStyle.setBorderTop(XSSFCellStyle.BORDER_THIN);
            numberStyle.setBorderBottom(XSSFCellStyle.BORDER_THIN);
            numberStyle.setBorderLeft(XSSFCellStyle.BORDER_THIN);
            numberStyle.setBorderRight(XSSFCellStyle.BORDER_THIN);
            numberStyle.setVerticalAlignment(XSSFCellStyle.VERTICAL_TOP);

            // Shows a fraction as a whole percentage, so a value of 0.25 is displayed as 25%.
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

            // Wraps the picked dates in LightDateField so that getDBQueryDate can produce the date
            // text spliced into the SQL, using the Params date formats.
            LightDateField dateFrom = new LightDateField();
            dateFrom.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
            dateFrom.setDate(dateFromParam.getSelectedDate());
            LightDateField dateTo = new LightDateField();
            dateTo.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
            dateTo.setDate(dateToParam.getSelectedDate());

            // Uses the same joins as the detail query in createFile. The count must match the rows
            // the loop reads, or the progress percentage will not end at 100.
            String countQuery = " select count(*)" +
            " from   ((tblSalesOrderItem left join tblSalesOrder on" +
            "     tblSalesOrder.ID = tblSalesOrderItem.SalesOrderID) left join tblProduct on" +
            "     tblProduct.ID = tblSalesOrderItem.ProductID) left join tblCustomer on" +
            "     tblCustomer.ID = tblSalesOrder.CustomerID";

            // The date range always opens the where clause, so each optional filter below is
            // appended with "and".
            String whereClause = " where  tblSalesOrder.OrderPlacedDate between " +
            dateFrom.getDBQueryDate() +
            "\t\t\t\t\t   and " +
            dateTo.getDBQueryDate();
            // The subquery limits results to customers listed in tblCustomerGroups under the
            // chosen group's ID.
            if (customerGroupParam.getSelectedIndex() > 0){
                if (whereClause == null)
                    whereClause = " where tblCustomer.ID in (select CustomerID from tblCustomerGroups where CustomerGroupID = " +
                                  getCustomerGroupID((String)customerGroupParam.getSelectedItem()) + ")";
                else
                    whereClause = whereClause + " and tblCustomer.ID in (select CustomerID from tblCustomerGroups where CustomerGroupID = " +
                                  getCustomerGroupID((String)customerGroupParam.getSelectedItem()) + ")";
            }

            // Filters on the ID that getCustomerID finds for the selected display string.
            if (customerParam.getSelectedIndex() > 0){
                if (whereClause == null)
                    whereClause = " where  tblCustomer.ID = " +
                          getCustomerID((String)customerParam.getSelectedItem());
                else
                    whereClause = whereClause + " and    tblCustomer.ID = " +
                          getCustomerID((String)customerParam.getSelectedItem());
            }

            // checkMand makes sure a product is chosen, so this filter is present on every run
            // started from Start.
            if (productParam.getSelectedIndex() > 0){
                if (whereClause == null)
                    whereClause = " where  tblProduct.ID = " +
                          getProductID((String)productParam.getSelectedItem());
                else
                    whereClause = whereClause + " and    tblProduct.ID = " +
                          getProductID((String)productParam.getSelectedItem());
            }

            // Appends the filters to the count query.
            if (whereClause != null)
                countQuery = countQuery +
                whereClause;

            // Count the number of matching records
            try {

                // count(*) returns a single row, whose value becomes the progress total.
                ResultSet resultSet = Params.db_statement.executeQuery(countQuery);

                if (resultSet.next()) {
                    numberOfRecords = resultSet.getInt(1);
                }

                resultSet.close();

            }
            catch (SQLException ex) {
                throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] " + "Database error code:" + ex.getErrorCode());
            }

            // Throwing here skips createFile, so run reports the message and no workbook is
            // written.
            if (numberOfRecords == 0) {
                throw new Exception("No matching records found");
            }

        }

        /**
         * Writes the workbook top to bottom. It adds a merged title row, a blank row, one row per
         * active filter, another blank row, the column headings and then one row per order item.
         * It then sets the sheet layout and print options, saves the file and opens it unless
         * cancelled. With only a date range and a product chosen, the title is row 0, the date row
         * 2, the product row 3, the headings row 5 and the data starts at row 6.
         */
        private void createFile() throws Exception {

            int rowId = 0;

            LightDateField dateFrom = new LightDateField();
            dateFrom.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
            dateFrom.setDate(dateFromParam.getSelectedDate());
            LightDateField dateTo = new LightDateField();
            dateTo.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
            dateTo.setDate(dateToParam.getSelectedDate());
            LightDateField orderPlacedDate = new LightDateField();
            orderPlacedDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);

            // The target file is fixed before any rows are built. It is written only after the
            // loop ends.
            exportFile = Params.getReportFile(reportTitle);

            workBook = new XSSFWorkbook();
            workSheet = workBook.createSheet();

            // Create the fonts
            titleFont = workBook.createFont();
            // All three fonts are 8-point Tahoma. The title and bold fonts differ only in name.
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

            // Create the amount format
            String amountFormat = "\u00a3#,##0.00";

            // Create the cell styles
            setCellStyles(amountFormat);

            // Create the title row
            row = workSheet.createRow(rowId);
            // The title spans columns 0 to 6, matching the seven data columns below.
            workSheet.addMergedRegion(new CellRangeAddress(rowId, rowId, 0, 6));

            setCell(row, (short)0, titleStyle,  reportTitle);
            // Gives the merged range's other cells the same style, so the border is drawn across
            // the whole title.
            setCell(row, (short)1, titleStyle,  "");
            setCell(row, (short)2, titleStyle,  "");
            setCell(row, (short)3, titleStyle,  "");
            setCell(row, (short)4, titleStyle,  "");
            setCell(row, (short)5, titleStyle,  "");
            setCell(row, (short)6, titleStyle,  "");
            rowId++;
            // The second increment leaves an empty row between the title and the parameter rows.
            rowId++;

            // checkMand has already required both dates, so this row is written on every run
            // started from Start. The range text is merged across columns 1 and 2.
            if (dateFromParam.getSelectedDate() != null &&
                dateToParam.getSelectedDate() != null){
                row = workSheet.createRow(rowId);
                workSheet.addMergedRegion(new CellRangeAddress(rowId, rowId, 1, 2));

                setCell(row, (short)0, titleStyle,  "Date:");
                setCell(row, (short)1, titleStyle,  dateFrom.getText() + " to " +
                                                    dateTo.getText());
                setCell(row, (short)2, titleStyle,  "");
                rowId++;
            }

            // Each optional filter row appears only when that combo box has a non-blank selection,
            // so later rows move up when a filter is not used.
            if (customerGroupParam.getSelectedIndex() > 0){
                row = workSheet.createRow(rowId);
                workSheet.addMergedRegion(new CellRangeAddress(rowId, rowId, 1, 2));

                setCell(row, (short)0, titleStyle,  "Customer group:");
                setCell(row, (short)1, titleStyle,  (String)customerGroupParam.getSelectedItem());
                setCell(row, (short)2, titleStyle,  "");
                rowId++;
            }

            if (customerParam.getSelectedIndex() > 0){
                row = workSheet.createRow(rowId);
                workSheet.addMergedRegion(new CellRangeAddress(rowId, rowId, 1, 2));

                setCell(row, (short)0, titleStyle,  "Customer:");
                setCell(row, (short)1, titleStyle,  (String)customerParam.getSelectedItem());
                setCell(row, (short)2, titleStyle,  "");
                rowId++;
            }

            // Lists the chosen product, merged across columns 1 and 2 like the other parameter
            // rows.
            if (productParam.getSelectedIndex() > 0){
                row = workSheet.createRow(rowId);
                workSheet.addMergedRegion(new CellRangeAddress(rowId, rowId, 1, 2));

                setCell(row, (short)0, titleStyle,  "Product:");
                setCell(row, (short)1, titleStyle,  (String)productParam.getSelectedItem());
                setCell(row, (short)2, titleStyle,  "");
                rowId++;
            }

            // Leave some space
            rowId++;

            // Create the column headings row
            row = workSheet.createRow(rowId);
            // The seven headings line up with the columns written in the row loop and with the
            // widths set after it.
            setCell(row, (short)0, titleCenterStyle,  "Order No.");
            setCell(row, (short)1, titleCenterStyle,  "Date");
            setCell(row, (short)2, titleCenterStyle,  "Customer");
            setCell(row, (short)3, titleCenterStyle,  "Case Qty");
            setCell(row, (short)4, titleCenterStyle,  "Value");
            setCell(row, (short)5, titleCenterStyle,  "Duty");
            setCell(row, (short)6, titleCenterStyle,  "UB Value");
            rowId++;

            try {

                // Uses the same joins and filters as the count query in init. Cases and bottles
                // ordered are read but not used, because quantities and totals are worked out
                // again from NetTotalBottlesOrdered and the unit prices.
                String query = " select tblSalesOrder.SalesOrderNumber," +
                "\t tblSalesOrder.OrderPlacedDate," +
                "\t tblCustomer.TradingName," +
                "\t tblSalesOrderItem.CasesOrdered," +
                "\t tblSalesOrderItem.BottlesOrdered," +
                "\t tblSalesOrderItem.NetTotalBottlesOrdered," +
                "\t tblSalesOrderItem.UnitPrice," +
                "\t tblSalesOrderItem.UnitDuty," +
                "\t tblSalesOrderItem.UnitProductDuty," +
                "\t tblSalesOrderItem.TotalNetOfDuty," +
                "\t tblSalesOrderItem.TotalDuty," +
                "\t tblSalesOrderItem.TotalPrice," +
                "        tblProduct.BottlesPerCase" +
                " from   ((tblSalesOrderItem left join tblSalesOrder on" +
                "     tblSalesOrder.ID = tblSalesOrderItem.SalesOrderID) left join tblProduct on" +
                "     tblProduct.ID = tblSalesOrderItem.ProductID) left join tblCustomer on" +
                "     tblCustomer.ID = tblSalesOrder.CustomerID";

                // Built the same way as in init, so that the written rows match the counted total.
                String whereClause = " where  tblSalesOrder.OrderPlacedDate between " +
                dateFrom.getDBQueryDate() +
                "\t\t\t\t\t   and " +
                dateTo.getDBQueryDate();
                if (customerGroupParam.getSelectedIndex() > 0){
                    if (whereClause == null)
                        whereClause = " where tblCustomer.ID in (select CustomerID from tblCustomerGroups where CustomerGroupID = " +
                                      getCustomerGroupID((String)customerGroupParam.getSelectedItem()) + ")";
                    else
                        whereClause = whereClause + " and tblCustomer.ID in (select CustomerID from tblCustomerGroups where CustomerGroupID = " +
                                      getCustomerGroupID((String)customerGroupParam.getSelectedItem()) + ")";
                }

                if (customerParam.getSelectedIndex() > 0){
                    if (whereClause == null)
                        whereClause = " where  tblCustomer.ID = " +
                                  getCustomerID((String)customerParam.getSelectedItem());
                    else
                        whereClause = whereClause + " and    tblCustomer.ID = " +
                                  getCustomerID((String)customerParam.getSelectedItem());
                }
                if (productParam.getSelectedIndex() > 0){
                    if (whereClause == null)
                        whereClause = " where  tblProduct.ID = " +
                                  getProductID((String)productParam.getSelectedItem());
                    else
                        whereClause = whereClause + " and    tblProduct.ID = " +
                                  getProductID((String)productParam.getSelectedItem());
                }

                if (whereClause != null)
                    query = query +
                    whereClause;

                // Rows are listed by order date, then by order number within the same date.
                query = query + " order by\ttblSalesOrder.OrderPlacedDate, tblSalesOrder.SalesOrderNumber";

                ResultSet resultSet = Params.db_statement.executeQuery(query);

                // Each result row becomes one sheet row at the next rowId.
                while (resultSet.next()) {

                    String salesOrderNumber = resultSet.getString(1);
                    // The date is stored through orderPlacedDate so that its getText shows it in
                    // the configured display format.
                    orderPlacedDate.setDate(resultSet.getDate(2));
                    String customerName = resultSet.getString(3);
                    resultSet.getInt(4);
                    resultSet.getInt(5);
                    int netTotalBottlesOrdered = resultSet.getInt(6);
                    float unitPrice = resultSet.getFloat(7);
                    float unitDuty = resultSet.getFloat(8);
                    float unitProductDuty = resultSet.getFloat(9);
                    float totalNetOfDuty = resultSet.getFloat(10);
                    float totalDuty = resultSet.getFloat(11);
                    float totalPrice = resultSet.getFloat(12);
                    int bottlesPerCase = resultSet.getInt(13);

                    // Null values are left as null and passed to setCell without trimming.
                    if (salesOrderNumber != null)
                        salesOrderNumber = salesOrderNumber.trim();
                    if (customerName != null)
                        customerName = customerName.trim();

                    // Recalculate the totals from the net bottles ordered
                    float casesOrdered = (float)netTotalBottlesOrdered / (float)bottlesPerCase;
                    // The stored totals are replaced with values worked out from net bottles.
                    // Example: 18 bottles at 12 per case is 1.5 cases; at a unit price of 40 and
                    // unit product duty of 10 this gives price 60, product duty 15 and net-of-duty
                    // value 45. With float division, a BottlesPerCase of zero gives infinity or
                    // NaN rather than an exception.
                    totalPrice = casesOrdered * unitPrice;
                    totalDuty = casesOrdered * unitDuty;
                    float totalProductDuty = casesOrdered * unitProductDuty;
                    totalNetOfDuty = totalPrice - totalProductDuty;

                    // Write out the order item details
                    row = workSheet.createRow(rowId);
                    setCell(row, (short)0, normalCenterStyle,  salesOrderNumber);
                    setCell(row, (short)1, normalCenterStyle,  orderPlacedDate.getText());
                    setCell(row, (short)2, wrapStyle,  customerName);

                    // Numeric cells carry their styles' number formats. Column 4 shows the value
                    // net of product duty, and column 6 the full price.
                    setCell(row, (short)3, numberStyle,  casesOrdered);
                    setCell(row, (short)4, amountStyle,  totalNetOfDuty);
                    setCell(row, (short)5, amountStyle,  totalDuty);
                    setCell(row, (short)6, amountStyle,  totalPrice);
                    rowId++;

                    // Update the display
                    if (!keepRunning) break;

                    // The cancel check sits after the row is written, so a cancelled run keeps
                    // that last row without counting it in recordCount.
                    recordCount++;
                    setProgress();

                    // Pauses for the shortest possible time between rows, giving other threads a
                    // chance to run during long exports.
                    sleep(0L, 1);

                }

                resultSet.close();


            }
            catch (SQLException ex) {
                // Database errors get the same message format as the loaders. Other exceptions,
                // including those from sleep, are re-thrown unchanged to run.
                throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] " + "Database error code:" + ex.getErrorCode());
            }
            catch (Exception e) {
                throw e;
            }

            // Widths are in 1/256 of a character, so 10*256 is about ten characters. The customer
            // column gets forty.
            workSheet.setColumnWidth(0, 10*256);
            workSheet.setColumnWidth(1, 10*256);
            workSheet.setColumnWidth(2, 40*256);
            workSheet.setColumnWidth(3, 10*256);
            workSheet.setColumnWidth(4, 10*256);
            workSheet.setColumnWidth(5, 10*256);
            workSheet.setColumnWidth(6, 10*256);

            // The footer's left section carries the current year taken from Params.getCurrentDate.
            int currentYear = Params.getCurrentDate().get(Calendar.YEAR);
            workSheet.getFooter().setLeft("Copyright Sample Traders Co " + currentYear);

            // Gridlines are hidden, since every written cell has its own borders. Printing is set
            // to A4 portrait with automatic page breaks.
            workSheet.setDisplayGridlines(false);
            workSheet.setAutobreaks(true);
            workSheet.setFitToPage(false);
            workSheet.getPrintSetup().setFitWidth((short)1);
            workSheet.getPrintSetup().setFitHeight((short)200);
            workSheet.getPrintSetup().setLandscape(false);
            workSheet.getPrintSetup().setPaperSize(XSSFPrintSetup.A4_PAPERSIZE);

            // Write the workbook to a file
            FileOutputStream fileOut = new FileOutputStream(exportFile.getPath());
            // The workbook is saved after a cancel too, holding only the rows written up to that
            // point.
            workBook.write(fileOut);
            fileOut.close();

            // Only a run that was not cancelled opens the file. Either way, run then disposes of
            // the dialog.
            if (keepRunning) exportComplete();

        }

    }

}
