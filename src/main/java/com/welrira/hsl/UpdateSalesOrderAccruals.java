/*
 * Lets a user rerun accrual updates for sales order items and porterage sales order items,
 * optionally limited by an order-placed date range and by a product. The constructor loads the
 * product list into two parallel vectors and then builds and shows a modal dialog. Start launches
 * a worker thread that first counts the matching rows in both item tables and then walks them,
 * calling Accrual for each item and updating the progress bar. It commits when it finishes and
 * rolls back on error. The Cancel button and closing the window only clear the worker's
 * keepRunning flag, which both loops check after each row.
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

/**
 * Each instance is used once: constructing it builds the dialog and, because the dialog is modal,
 * blocks until the dialog is disposed.
 */
public class UpdateSalesOrderAccruals {

    /**
     * Starts with no date, which the worker treats as an open lower bound on OrderPlacedDate.
     */
    private JDatePicker dateFromParam;

    /**
     * Starts with no date, which the worker treats as an open upper bound on OrderPlacedDate.
     */
    private JDatePicker dateToParam;

    /**
     * Its data list becomes productDescriptions, whose first entry is blank, so selected index 0
     * means no product filter.
     */
    private AutoCompleteComboBox productParam =  new AutoCompleteComboBox(new Vector<String>());

    /**
     * Sum of the two count queries run by init; it is the denominator in setProgress. init throws
     * when it is 0, so the update loops only run with a positive total.
     */
    private int numberOfRecords = 0;

    /**
     * Rows processed so far across both passes. A row handled after cancel is seen is not counted.
     */
    private int recordCount = 0;

    private EscapeDialog dialog;

    private JProgressBar progressBar;

    private JLabel progressLabel;

    private JButton start = new JButton("Start");

    private JButton cancel = new JButton("Cancel");

    /**
     * Stays null until Start is first pressed, which is why the window listener checks for null
     * before cancelling.
     */
    private UpdateSalesOrderAccrualsThread updateSalesOrderAccrualsThread = null;

    /**
     * Parallel to productDescriptions: the same index holds one product's ID and description.
     * Index 0 always holds the placeholder pair 0 and "".
     */
    private Vector<Integer> productIDs = new Vector<Integer>();

    private Vector<String> productDescriptions = new Vector<String>();

    /**
     * If loading products fails, the error is shown and the dialog is still built. setDataList is
     * then never reached, so the combo keeps its initial empty list.
     */
    public UpdateSalesOrderAccruals() {
        try {
            getProducts();
        } catch(Exception ex) {
            JOptionPane.showMessageDialog(Params.frame, ex.
                                          getMessage(),
                                          "Error",
                                          JOptionPane.ERROR_MESSAGE);
        }
        // Because the dialog is modal, this call returns only after the dialog is closed.
        createDialog();
    }

    /**
     * Create and display the dialog.
     */
    private void createDialog() {

        // create the dialog
        dialog = new EscapeDialog(Params.frame, "Update Sales Order Accruals", true);

        // Closing the window while a worker runs asks it to stop. The worker notices only after
        // finishing the row it is on.
        dialog.addWindowListener(new WindowAdapter() {
            public void windowOpened( WindowEvent e ){
            }
            public void windowClosing( WindowEvent e ){
                if (updateSalesOrderAccrualsThread != null)
                    updateSalesOrderAccrualsThread.cancel();
            }
            // This also fires after run disposes the dialog. Cancelling then just clears the flag
            // of a thread that has already finished.
            public void windowClosed( WindowEvent e ){
                if (updateSalesOrderAccrualsThread != null)
                    updateSalesOrderAccrualsThread.cancel();
            }
        });

        // init the date picker; a missing month or year defaults to the current date
        dateFromParam = new JDatePicker() {
            // Before committing typed text, a month or year left unset takes the current one from
            // Params.getCurrentDate. For example, a date typed with only a day gets the current
            // month and year. A failure while filling a field is ignored, and the commit still
            // proceeds.
            public void commitEdit() {
                if (!dateModel.isSet(Calendar.MONTH))
                    try {
                        dateModel.set(Calendar.MONTH,
                                      Params.getCurrentDate().get(Calendar.MONTH));
                    } catch (Exception ex) {
                    }
                if (!dateModel.isSet(Calendar.YEAR))
                    try {
                        dateModel.set(Calendar.YEAR,
                                      Params.getCurrentDate().get(Calendar.YEAR));
                    } catch (Exception ex) {
                    }
                super.commitEdit();
            }
        };
        dateFromParam.setPreferredSize(new Dimension(110, 20));
        dateFromParam.setEditable(true);
        // A null date leaves the picker empty, so by default the range has no lower bound.
        dateFromParam.setSelectedDate(null);

        // Same completion of a missing month or year as the from picker, for the upper bound.
        dateToParam = new JDatePicker() {
            public void commitEdit() {
                if (!dateModel.isSet(Calendar.MONTH))
                    try {
                        dateModel.set(Calendar.MONTH,
                                      Params.getCurrentDate().get(Calendar.MONTH));
                    } catch (Exception ex) {
                    }
                if (!dateModel.isSet(Calendar.YEAR))
                    try {
                        dateModel.set(Calendar.YEAR,
                                      Params.getCurrentDate().get(Calendar.YEAR));
                    } catch (Exception ex) {
                    }
                super.commitEdit();
            }
        };
        dateToParam.setPreferredSize(new Dimension(110, 20));
        dateToParam.setEditable(true);
        // A null date leaves the picker empty, so by default the range has no upper bound.
        dateToParam.setSelectedDate(null);

        productParam.setEditable(true);
        productParam.setBackground(Color.white);
        productParam.setStrict(true);

        // create the progress bar
        progressBar = new JProgressBar(JProgressBar.HORIZONTAL,
                                       0,
                                       100);
        progressBar.setPreferredSize(new Dimension(800,
                                                   25));
        progressBar.setStringPainted(true);

        progressLabel = new JLabel(" ");
        progressLabel.setFont(progressLabel.getFont().deriveFont(Font.PLAIN));
        progressLabel.setForeground(Color.black);

        // create and add the listener to the buttons
        start.addActionListener(new ActionListener() {
            // start button listener
            public void actionPerformed(ActionEvent ae) {
                // Start is disabled before the worker starts, so a second press cannot launch a
                // second worker while one runs. run re-enables Start if the worker fails.
                try {
                    start.setEnabled(false);
                    cancel.setEnabled(true);
                    updateSalesOrderAccrualsThread =
                            new UpdateSalesOrderAccrualsThread();
                    updateSalesOrderAccrualsThread.start();
                } catch (Exception ex) {
                    // If creating or starting the thread throws, the buttons go back to their idle
                    // state and the error is shown.
                    start.setEnabled(true);
                    cancel.setEnabled(false);
                    JOptionPane.showMessageDialog(Params.frame, ex.getMessage(),
                                                  "Error",
                                                  JOptionPane.ERROR_MESSAGE);
                }

            }
        });
        cancel.setEnabled(false);
        cancel.addActionListener(new ActionListener() {
            // cancel button listener
            public void actionPerformed(ActionEvent ae) {
                // Cancel is enabled only by the Start listener after it assigns the thread, so the
                // field is not null here.
                updateSalesOrderAccrualsThread.cancel();
            }
        });

        // create the date panel
        JPanel datePanel = new JPanel();
        datePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
        datePanel.add(dateFromParam);
        datePanel.add(new JLabel("    To: "));
        datePanel.add(dateToParam);

        // create the product panel
        JPanel productPanel = new JPanel();
        productPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
        productPanel.add(productParam);

        // create the labels panel
        JPanel labelsPanel = new JPanel();
        // Labels and fields sit in two-row grids side by side, one row per parameter, so each
        // label lines up with its field.
        labelsPanel.setLayout(new GridLayout(2, 0, 0, 7));
        labelsPanel.add(new JLabel("Date: "));
        labelsPanel.add(new JLabel("Product: "));

        // create the parameter fields panel
        JPanel fieldsPanel = new JPanel();
        fieldsPanel.setLayout(new GridLayout(2, 0, 0, 3));
        fieldsPanel.add(datePanel);
        fieldsPanel.add(productPanel);

        // create the parameters panel
        JPanel paramPanel = new JPanel();
        paramPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        paramPanel.add(labelsPanel);
        paramPanel.add(fieldsPanel);

        // create the progress bar panel
        JPanel progressPanel = new JPanel();
        progressPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 5));
        progressPanel.add(progressBar);

        // create the progress label panel
        JPanel labelPanel = new JPanel();
        labelPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        labelPanel.add(progressLabel);

        //Lay out the detail panel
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
        detailBox.setBorder(new EmptyBorder(5,
                                            5,
                                            0,
                                            5));

        //create the control panel
        JPanel controlPanel = new JPanel();
        controlPanel.setLayout(new GridLayout(2, 0, 0, 10));
        controlPanel.add(start);
        controlPanel.add(cancel);
        controlPanel.setBorder(new EmptyBorder(40,
                                               0,
                                               33,
                                               5));

        dialog.getContentPane().add(detailBox,
                                    BorderLayout.CENTER);
        dialog.getContentPane().add(controlPanel,
                                    BorderLayout.EAST);

        // resize and position the dialog
        dialog.pack();
        // The size is limited to the screen only to work out the centred position; the dialog
        // itself keeps its packed size. For example, on a screen 1080 high, a dialog 1200 high is
        // placed as if 540 high, so y = (1080 - 540) / 2 = 270.
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension dialogSize = dialog.getSize();
        if (dialogSize.height > screenSize.height) {
            dialogSize.height = screenSize.height / 2;
        }
        if (dialogSize.width > screenSize.width) {
            dialogSize.width = screenSize.width;
        }
        dialog.setLocation((screenSize.width - dialogSize.width) / 2,
                           (screenSize.height - dialogSize.height) / 2);

        // On a modal dialog this blocks until the dialog is disposed, whether by run, after the
        // worker finishes or is cancelled, or by the window being closed.
        dialog.setVisible(true);
    }

    /**
     * Looks up the description at the same index as the ID. The int is boxed for indexOf. Returns
     * null when the ID is not in the list.
     */
    private String getProductDescription(int productID) {
        String productDescription = null;
        int i = productIDs.indexOf(productID);
        if (i >= 0)
            productDescription = productDescriptions.elementAt(i);
        return productDescription;
    }

    /**
     * Reverse lookup that returns the ID of the first matching description. With duplicate
     * descriptions, the one that sorts first in the query wins. An unknown description yields 0,
     * the placeholder ID.
     */
    private int getProductID(String productDescription) {
        Integer productID = new Integer(0);
        int i = productDescriptions.indexOf(productDescription);
        if (i >= 0)
            productID = productIDs.elementAt(i);
        return productID;
    }

    /**
     * Rebuilds both vectors from scratch, so a second call does not duplicate entries. Rows arrive
     * ordered by Description, so the combo lists products alphabetically after the blank entry.
     */
    private void getProducts() throws Exception {
        productIDs.removeAllElements();
        productDescriptions.removeAllElements();
        // The placeholder pair keeps every real product at index 1 or above; the worker relies on
        // this to read index 0 as all products.
        productIDs.addElement(new Integer(0));
        productDescriptions.addElement("");
        String query = " select ID," +
                "\t Description" +
                " from\t tblProduct" +
                " order by Description";
        try {
            ResultSet resultSet = null;
            resultSet = Params.db_statement.executeQuery(query);
            while (resultSet.next()) {
                int productID = resultSet.getInt(1);
                String productDescription = resultSet.getString(2);
                // Descriptions are trimmed so getProductID matches the text the combo shows. A
                // null description stays null in the list.
                if (productDescription != null)
                    productDescription =
                            productDescription.trim();
                productIDs.addElement(new Integer(productID));
                productDescriptions.addElement(productDescription);
            }
            resultSet.close();
        } catch (SQLException ex) {
            // Rethrows with the SQL state and vendor error code in the message, which the
            // constructor shows in its error dialog.
            throw new Exception(ex.getMessage() + " [" +
                                ex.getSQLState() +
                                "] Database error code:" +
                                ex.getErrorCode());

        }
        // Reached only when the query succeeded; the combo is given the same vector that
        // getProductID searches.
        productParam.setDataList(productDescriptions);
        productParam.setPreferredSize(new Dimension(700, 20));

    }

    /**
     * Computes the rounded percentage of rows done. For example, 37 of 150 gives 24.67, shown as
     * 25 and "25%". The label formats both counts with the default locale's NumberFormat, so 1234
     * may appear as 1,234. It is called from the worker thread after each processed row.
     */
    private void setProgress() {
        Double progressPct = new Double(Math.round(((double) recordCount /
                (double) numberOfRecords) * 100D));
        int progress = progressPct.intValue();
        progressBar.setValue(progress);
        progressBar.setString(progress + "%");
        NumberFormat numberFormat = NumberFormat.getInstance();
        progressLabel.setText("    " + numberFormat.format(recordCount) +
                              " records processed [out of " +
                              numberFormat.format(numberOfRecords) +
                              "]");
    }

    /**
     * Called only when both passes finish without cancellation.
     */
    private void updateComplete() {
    }

    /**
     * Hands the error dialog to the event dispatch thread through invokeLater, so the worker
     * returns at once instead of blocking on the dialog. The parameters are final so the anonymous
     * Runnable can capture them.
     */
    public void threadException(final String exceptionMessage,
                                final String exceptionTitle) {
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                JOptionPane.showMessageDialog(Params.frame,
                                              exceptionMessage,
                                              exceptionTitle,
                                              JOptionPane.ERROR_MESSAGE);
            }

        });
    }

    /**
     * Each press of Start creates a new instance, so a thread is run at most once.
     */
    class UpdateSalesOrderAccrualsThread extends Thread {
        /**
         * Cleared by cancel and read by both update loops after each row; nothing sets it back to
         * true.
         */
        private boolean keepRunning = true;

        /**
         * init runs first so numberOfRecords is known before any progress is shown. The dialog is
         * disposed once the update returns, including after a cancel, because cancelling does not
         * throw. On any exception the buttons are reset and the message is shown, and the dialog
         * stays open for another try.
         */
        public void run() {
            try {
                init();
                updateSalesOrderAccruals();
                dialog.dispose();
            } catch (Exception e) {
                start.setEnabled(true);
                cancel.setEnabled(false);
                threadException(e.getMessage(),
                                "Error");
            }
        }

        /**
         * Only clears the flag; the thread is not interrupted, so a running query or Accrual call
         * finishes first.
         */
        public void cancel() {
            keepRunning = false;
        }

        /**
         * Counts the rows the update will visit, using the same filters as
         * updateSalesOrderAccruals on each table, and adds both counts to numberOfRecords.
         */
        private void init() throws Exception {

            // Converts each picker's date into the Params display and database formats. Empty text
            // is treated below as no bound at that end.
            LightDateField dateFrom = new LightDateField();
            dateFrom.setDisplayFormat(Params.dateFormat,
                                      Params.dateDelimiter,
                                      Params.dateDBFormat);
            dateFrom.setDate(dateFromParam.getSelectedDate());
            LightDateField dateTo = new LightDateField();
            dateTo.setDisplayFormat(Params.dateFormat,
                                    Params.dateDelimiter,
                                    Params.dateDBFormat);
            dateTo.setDate(dateToParam.getSelectedDate());

            String countQuery = " select count(*)" +
                    " from   tblSalesOrderItem," +
                    "        tblSalesOrder";

            // The clause starts with the join between order and item, so each filter below is
            // added with "and".
            String whereClause = " where  tblSalesOrder.ID = tblSalesOrderItem.SalesOrderID";
            // Both dates give a between range, only a from date gives >=, only a to date gives <=,
            // and neither adds no date filter.
            if (!dateFrom.getText().equals("")) {
                if (!dateTo.getText().equals("")) {
                    if (whereClause == null)
                        whereClause = " where  tblSalesOrder.OrderPlacedDate between " +
                                dateFrom.getDBQueryDate() +
                                "\t\t\t\t           and " +
                                dateTo.getDBQueryDate();
                    else
                        whereClause += " and  tblSalesOrder.OrderPlacedDate between " +
                                dateFrom.getDBQueryDate() +
                                "\t\t\t\t     and " +
                                dateTo.getDBQueryDate();
                } else {
                    if (whereClause == null)
                        whereClause = " where   tblSalesOrder.OrderPlacedDate >= " +
                                dateFrom.getDBQueryDate();
                    else
                        whereClause += " and  tblSalesOrder.OrderPlacedDate >= " +
                                dateFrom.getDBQueryDate();
                }
            } else {
                if (!dateTo.getText().equals("")) {
                    if (whereClause == null)
                        whereClause = " where   tblSalesOrder.OrderPlacedDate <= " +
                                dateTo.getDBQueryDate();
                    else
                        whereClause += " and  tblSalesOrder.OrderPlacedDate <= " +
                                dateTo.getDBQueryDate();
                }
            }

            // The product filter applies only when a real product is picked, meaning index above
            // the blank entry at 0. Its ID is looked up from the selected description.
            if (productParam.getSelectedIndex() > 0) {
                if (whereClause == null)
                    whereClause = " where   tblSalesOrderItem.ProductID = " +
                            getProductID((String) productParam.
                                         getSelectedItem());
                else
                    whereClause += " and  tblSalesOrderItem.ProductID = " +
                            getProductID((String)
                                         productParam.getSelectedItem());
            }

            if (whereClause != null)
                countQuery += whereClause;

            try {
                // Counts run on db_statement2; each table's count is added to the running total.
                ResultSet resultSet = Params.db_statement2.executeQuery(countQuery);
                if (resultSet.next()) {
                    int numRecords = resultSet.getInt(1);
                    numberOfRecords += numRecords;
                }
                resultSet.close();
            } catch (SQLException ex) {
                throw new Exception(ex.getMessage() + " [" +
                                    ex.getSQLState() +
                                    "] Database error code:" +
                                    ex.getErrorCode());
            }

            // Second count over porterage orders and their items, with the same date and product
            // filters.
            countQuery = " select count(*)" +
                    " from   tblPorterageSalesOrderItem," +
                    "        tblPorterageSalesOrder";

            whereClause = " where  tblPorterageSalesOrder.ID = tblPorterageSalesOrderItem.PorterageSalesOrderID";
            if (!dateFrom.getText().equals("")) {
                if (!dateTo.getText().equals("")) {
                    if (whereClause == null)
                        whereClause = " where  tblPorterageSalesOrder.OrderPlacedDate between " +
                                dateFrom.getDBQueryDate() +
                                "                                               and " +
                                dateTo.getDBQueryDate();
                    else
                        whereClause += " and  tblPorterageSalesOrder.OrderPlacedDate between " +
                                dateFrom.getDBQueryDate() +
                                "                                             and " +
                                dateTo.getDBQueryDate();
                } else {
                    if (whereClause == null)
                        whereClause = " where   tblPorterageSalesOrder.OrderPlacedDate >= " +
                                dateFrom.getDBQueryDate();
                    else
                        whereClause += " and  tblPorterageSalesOrder.OrderPlacedDate >= " +
                                dateFrom.getDBQueryDate();
                }
            } else {
                if (!dateTo.getText().equals("")) {
                    if (whereClause == null)
                        whereClause = " where   tblPorterageSalesOrder.OrderPlacedDate <= " +
                                dateTo.getDBQueryDate();
                    else
                        whereClause += " and  tblPorterageSalesOrder.OrderPlacedDate <= " +
                                dateTo.getDBQueryDate();
                }
            }

            if (productParam.getSelectedIndex() > 0) {
                if (whereClause == null)
                    whereClause = " where   tblPorterageSalesOrderItem.ProductID = " +
                            getProductID((String) productParam.
                                         getSelectedItem());
                else
                    whereClause += " and  tblPorterageSalesOrderItem.ProductID = " +
                            getProductID((String)
                                         productParam.getSelectedItem());
            }

            if (whereClause != null)
                countQuery += whereClause;

            try {
                ResultSet resultSet = Params.db_statement2.executeQuery(countQuery);
                if (resultSet.next()) {
                    int numRecords = resultSet.getInt(1);
                    numberOfRecords += numRecords;
                }
                resultSet.close();
            } catch (SQLException ex) {
                throw new Exception(ex.getMessage() + " [" +
                                    ex.getSQLState() +
                                    "] Database error code:" +
                                    ex.getErrorCode());
            }

            // With no matching rows the run stops before any update. run shows this message and
            // restores the buttons.
            if (numberOfRecords == 0)
                throw new Exception("No matching records found");
        }

        /**
         * Two passes, sales order items and then porterage sales order items. A single commit
         * after both makes them one unit, and any exception rolls back and is rethrown to run.
         */
        private void updateSalesOrderAccruals() throws Exception {

            try {

                // Dates are read from the pickers again with the same conversion as init, so the
                // row queries use the same filters as the counts.
                LightDateField dateFrom = new LightDateField();
                dateFrom.setDisplayFormat(Params.dateFormat,
                                          Params.dateDelimiter,
                                          Params.dateDBFormat);
                dateFrom.setDate(dateFromParam.getSelectedDate());
                LightDateField dateTo = new LightDateField();
                dateTo.setDisplayFormat(Params.dateFormat,
                                        Params.dateDelimiter,
                                        Params.dateDBFormat);
                dateTo.setDate(dateToParam.getSelectedDate());

                String query = " select tblSalesOrderItem.SalesOrderID," +
                        "        tblSalesOrderItem.ItemID" +
                        " from   tblSalesOrderItem," +
                        "        tblSalesOrder";

                // Same filter as the first count in init, so this pass visits the rows counted
                // there unless the data changes in between.
                String whereClause = " where  tblSalesOrder.ID = tblSalesOrderItem.SalesOrderID";
                if (!dateFrom.getText().equals("")) {
                    if (!dateTo.getText().equals("")) {
                        if (whereClause == null)
                            whereClause = " where  tblSalesOrder.OrderPlacedDate between " +
                                    dateFrom.getDBQueryDate() +
                                    "\t\t\t\t       and " +
                                    dateTo.getDBQueryDate();
                        else
                            whereClause += " and  tblSalesOrder.OrderPlacedDate between " +
                                    dateFrom.getDBQueryDate() +
                                    "\t\t\t\t         and " +
                                    dateTo.getDBQueryDate();
                    } else {
                        if (whereClause == null)
                            whereClause = " where   tblSalesOrder.OrderPlacedDate >= " +
                                    dateFrom.getDBQueryDate();
                        else
                            whereClause += " and  tblSalesOrder.OrderPlacedDate >= " +
                                    dateFrom.getDBQueryDate();
                    }
                } else {
                    if (!dateTo.getText().equals("")) {
                        if (whereClause == null)
                            whereClause = " where   tblSalesOrder.OrderPlacedDate <= " +
                                    dateTo.getDBQueryDate();
                        else
                            whereClause += " and  tblSalesOrder.OrderPlacedDate <= " +
                                    dateTo.getDBQueryDate();
                    }
                }

                if (productParam.getSelectedIndex() > 0) {
                    if (whereClause == null)
                        whereClause = " where   tblSalesOrderItem.ProductID = " +
                                getProductID((String) productParam.
                                             getSelectedItem());
                    else
                        whereClause += " and  tblSalesOrderItem.ProductID = " +
                                getProductID((String)
                                             productParam.getSelectedItem());
                }

                if (whereClause != null)
                    query += whereClause;

                // db_statement5 serves both passes in turn; the first result set is closed before
                // the statement runs the porterage query.
                ResultSet resultSet =
                        Params.db_statement5.executeQuery(query);
                while (resultSet.next()) {
                    long salesOrderID = resultSet.getLong(1);
                    int salesOrderItemID =
                            resultSet.getInt(2);
                    // The row in hand is always updated before the cancel flag is checked.
                    Accrual.updateSalesOrderItemAccruals(salesOrderID,
                            salesOrderItemID);
                    // After a cancel, the loop ends without counting this row.
                    if (!keepRunning)
                        break;
                    recordCount++;
                    setProgress();
                    // A pause of zero milliseconds and one nanosecond between rows, which gives
                    // other threads a chance to run.
                    sleep(0,
                          1);

                }
                resultSet.close();

                // This pass starts even if the first one was cancelled. Its first row is updated
                // before the flag check stops the loop.
                query = " select tblPorterageSalesOrderItem.PorterageSalesOrderID," +
                        "        tblPorterageSalesOrderItem.ItemID" +
                        " from   tblPorterageSalesOrderItem," +
                        "        tblPorterageSalesOrder";

                whereClause = " where  tblPorterageSalesOrder.ID = tblPorterageSalesOrderItem.PorterageSalesOrderID";
                if (!dateFrom.getText().equals("")) {
                    if (!dateTo.getText().equals("")) {
                        if (whereClause == null)
                            whereClause = " where  tblPorterageSalesOrder.OrderPlacedDate between " +
                                    dateFrom.getDBQueryDate() +
                                    "                                               and " +
                                    dateTo.getDBQueryDate();
                        else
                            whereClause += " and  tblPorterageSalesOrder.OrderPlacedDate between " +
                                    dateFrom.getDBQueryDate() +
                                    "                                             and " +
                                    dateTo.getDBQueryDate();
                    } else {
                        if (whereClause == null)
                            whereClause = " where   tblPorterageSalesOrder.OrderPlacedDate >= " +
                                    dateFrom.getDBQueryDate();
                        else
                            whereClause += " and  tblPorterageSalesOrder.OrderPlacedDate >= " +
                                    dateFrom.getDBQueryDate();
                    }
                } else {
                    if (!dateTo.getText().equals("")) {
                        if (whereClause == null)
                            whereClause = " where   tblPorterageSalesOrder.OrderPlacedDate <= " +
                                    dateTo.getDBQueryDate();
                        else
                            whereClause += " and  tblPorterageSalesOrder.OrderPlacedDate <= " +
                                    dateTo.getDBQueryDate();
                    }
                }

                if (productParam.getSelectedIndex() > 0) {
                    if (whereClause == null)
                        whereClause = " where   tblPorterageSalesOrderItem.ProductID = " +
                                getProductID((String) productParam.
                                             getSelectedItem());
                    else
                        whereClause += " and  tblPorterageSalesOrderItem.ProductID = " +
                                getProductID((String)
                                             productParam.getSelectedItem());
                }

                if (whereClause != null)
                    query += whereClause;

                // Reuses db_statement5 now that the first pass's result set is closed.
                resultSet =
                         Params.db_statement5.executeQuery(query);
                while (resultSet.next()) {
                    long porterageSalesOrderID = resultSet.getLong(1);
                    int porterageSalesOrderItemID =
                            resultSet.getInt(2);
                    Accrual.updatePorterageSalesOrderItemAccruals(porterageSalesOrderID,
                            porterageSalesOrderItemID);
                    if (!keepRunning)
                        break;
                    recordCount++;
                    setProgress();
                    sleep(0,
                          1);

                }
                resultSet.close();
                // The commit also runs after a cancel, so the items updated before the cancel are
                // kept.
                Params.db.commit();
            } catch (SQLException ex) {
                // A failure of the rollback itself is ignored, so the caller sees the original SQL
                // error with its state and code.
                try {
                    Params.db.rollback();
                } catch (SQLException e) {
                }

                throw new Exception(ex.getMessage() + " [" +
                                    ex.getSQLState() +
                                    "] Database error code:" +
                                    ex.getErrorCode());
            } catch (Exception e) {
                // Other failures, including ones thrown by Accrual, also roll back, and the same
                // exception is rethrown to run.
                try {
                    Params.db.rollback();
                } catch (SQLException e1) {
                }
                throw e;
            }
            // A cancelled run skips updateComplete but still returns normally, so run disposes the
            // dialog.
            if (keepRunning)
                updateComplete();
        }

    }

}
