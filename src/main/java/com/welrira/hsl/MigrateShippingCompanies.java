/*
 * Copies shipping companies, and the rows that hang off them, from the old database tables into
 * the new ones, driven from a small dialog with a progress bar and Start and Cancel buttons. Start
 * launches a MigrateDataThread, which counts the source companies and then walks them one at a
 * time. For each company it upserts the company row, its addresses, its contacts with their
 * contact history (plus any email, letter or task that history points to), and its shipping costs.
 * Each destination row is first looked up by OldID or by a natural key, so a repeat run updates or
 * skips rows it already wrote instead of inserting duplicates. Work is committed every commitRate
 * companies and once more at the end; any failure rolls back and is shown in a message box, and
 * Cancel or closing the window clears a flag that the loop checks between companies.
 */
package com.welrira.hsl;

import com.welrira.textfields.LightDateField;
import com.welrira.textfields.LightDateTimeField;
import com.welrira.utils.EscapeDialog;
import com.welrira.utils.StringManager;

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

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.border.EmptyBorder;

/**
 * Holds the dialog, its widgets and the counters that the worker thread writes and setProgress
 * reads. Constructing an instance builds and shows the dialog in one step; there is no separate
 * show method.
 */
public class MigrateShippingCompanies {
    /**
     * Total number of source companies, set by init before the main loop starts. It is never 0
     * once migrateData runs, because init throws on 0, and that keeps the division in setProgress
     * defined.
     */
    private int numberOfRecords = 0;
    /**
     * Number of companies fully processed so far. It is advanced once per loop pass, after that
     * company's addresses, contacts and costs are written, and setProgress then displays it.
     */
    private int recordCount = 0;
    /**
     * Number of companies processed since the last commit; it is reset to 0 each time it reaches
     * commitRate.
     */
    private int commitCount = 0;
    /**
     * Batch size for commits. With 250 companies, commits fall after the 100th and the 200th, and
     * the final commit after the loop in migrateData covers the last 50.
     */
    private int commitRate = 100;

    private EscapeDialog dialog;
    private JProgressBar progressBar;
    private JLabel progressLabel;
    /**
     * Both buttons are fields so the listeners below and the worker thread's error path in run can
     * reach them.
     */
    private JButton start = new JButton("Start");
    private JButton cancel = new JButton("Cancel");

    /**
     * Stays null until Start is pressed. The window listener checks it for null, while the Cancel
     * handler relies on Cancel being disabled until the Start handler has assigned it.
     */
    private MigrateDataThread migrateDataThread = null;

    public MigrateShippingCompanies() {
        createDialog();
    }

    private void createDialog() {
        dialog = new EscapeDialog(Params.frame, "Migrate Shipping Companies", true);

        // Closing and closed both stop the worker by clearing its flag. The dispose at the end of
        // a successful run also fires windowClosed; there, cancel on a finished thread only sets a
        // flag that nothing reads any more.
        dialog.addWindowListener(new WindowAdapter() {
            @Override
            public void windowOpened(WindowEvent e) {
            }

            @Override
            public void windowClosing(WindowEvent e) {
                if (migrateDataThread != null) {
                    migrateDataThread.cancel();
                }
            }

            @Override
            public void windowClosed(WindowEvent e) {
                if (migrateDataThread != null) {
                    migrateDataThread.cancel();
                }
            }
        });

        // The range 0 to 100 matches the whole-number percentage computed in setProgress, so that
        // value is passed straight to setValue with no rescaling.
        progressBar = new JProgressBar(JProgressBar.HORIZONTAL, 0, 100);

        progressBar.setPreferredSize(new Dimension(450, 25));
        // String painting is turned on so that the percent text set by setProgress appears on the
        // bar itself.
        progressBar.setStringPainted(true);
        // A single space rather than an empty string gives the label a line of height before any
        // progress text arrives, so pack already allows room for the text line.
        progressLabel = new JLabel(" ");
        progressLabel.setFont(progressLabel.getFont().deriveFont(Font.PLAIN));
        progressLabel.setForeground(Color.black);

        // Start disables itself and enables Cancel before it launches the thread, which stops a
        // second thread being started. If the launch throws, both buttons are put back and the
        // message is shown. Errors raised later inside the thread do not come through here; run
        // reports them through threadException.
        start.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent ae) {
                try {
                    start.setEnabled(false);
                    cancel.setEnabled(true);

                    startExport();
                } catch (Exception ex) {
                    start.setEnabled(true);
                    cancel.setEnabled(false);

                    JOptionPane.showMessageDialog(dialog, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                }
            }
        });

        cancel.setMnemonic('S');
        cancel.setEnabled(false);
        // migrateDataThread is non-null here. Cancel is disabled when created and is only enabled
        // by the Start handler, which assigns the thread during that same event.
        cancel.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent ae) {
                migrateDataThread.cancel();
            }
        });


        JPanel progressPanel = new JPanel();

        progressPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 5));
        progressPanel.add(progressBar);

        JPanel labelPanel = new JPanel();

        labelPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        labelPanel.add(progressLabel);

        // The vertical box stacks the bar and the label, each with a 10-pixel strut above it. Its
        // 5-pixel empty border leaves out the bottom edge.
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

        // Two rows and any number of columns: Start sits above Cancel, with a 5-pixel gap between
        // them.
        controlPanel.setLayout(new GridLayout(2, 0, 0, 5));
        controlPanel.add(start);
        controlPanel.add(cancel);
        controlPanel.setBorder(new EmptyBorder(20, 0, 5, 5));

        // The progress details fill the centre, and the button column sits on the east edge.
        dialog.getContentPane().add(detailBox, BorderLayout.CENTER);
        dialog.getContentPane().add(controlPanel, BorderLayout.EAST);

        // pack sizes the dialog from its components' preferred sizes, including the 450 by 25
        // progress bar. The centring code below reads getSize, so pack must come first.
        dialog.pack();

        // Position the dialog box in the centre of the screen
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        // getSize returns a new Dimension. The clamping below therefore only changes the numbers
        // used for positioning, not the dialog's real size.
        Dimension dialogSize = dialog.getSize();

        // Example: on a screen 1080 pixels high, a dialog 1200 pixels high is treated as 540 high,
        // so y = (1080 - 540) / 2 = 270. A width overflow is clamped to the full screen width
        // instead, which gives x = 0.
        if (dialogSize.height > screenSize.height)
            dialogSize.height = screenSize.height / 2;
        if (dialogSize.width > screenSize.width)
            dialogSize.width = screenSize.width;

        dialog.setLocation((screenSize.width - dialogSize.width) / 2, (screenSize.height - dialogSize.height) / 2);
        // Shown last, once layout and position are both set.
        dialog.setVisible(true);
    }

    /**
     * Each call creates a fresh thread object. That thread reads and writes the outer instance's
     * counters, widgets and dialog directly.
     */
    private void startExport() throws Exception {
        migrateDataThread = new MigrateDataThread();
        migrateDataThread.start();
    }

    // Set the thermometer to show the current progress of the thread
    private void setProgress() {
        // Example: 37 of 250 records gives 37 / 250 = 0.148; times 100 that is 14.8, which rounds
        // to 15, so the bar reads 15%. Because of the rounding, 249 of 250 (99.6) already shows
        // 100%. numberOfRecords is never 0 here, since init rejects that case.
        Double progressPct = new Double(Math.round(((double) recordCount / (double) numberOfRecords) * 100));
        int progress = progressPct.intValue();

        progressBar.setValue(progress);
        progressBar.setString(progress + "%");
        // NumberFormat.getInstance uses the default locale, so the grouping separators in the
        // label follow it, for example 1,234 in an English locale.
        NumberFormat numberFormat = NumberFormat.getInstance();
        progressLabel.setText("    " + numberFormat.format(recordCount) + " records exported [out of " + numberFormat.format(numberOfRecords) + "]");
    }

    private void exportComplete() {
    }

    // Report a thread exception
    public void threadException(final String exceptionMessage, final String exceptionTitle) {
        // Called from the worker thread, so the message box is posted to the event dispatch thread
        // with invokeLater instead of being shown directly. Its parent is Params.frame, not this
        // dialog.
        EventQueue.invokeLater(new Runnable() {
            @Override
            public void run() {
                JOptionPane.showMessageDialog(Params.frame, exceptionMessage, exceptionTitle,
                        JOptionPane.ERROR_MESSAGE);
            }
        });
    }

    // This thread carries out the export of data
    class MigrateDataThread extends Thread {
        /**
         * Runs the whole migration on its own thread so the dialog can repaint and take a Cancel
         * click meanwhile. cancel clears this flag from the event dispatch thread, and migrateData
         * reads it once per company. It is never set back to true, so a cancelled thread stays
         * cancelled.
         */
        private boolean keepRunning = true;

        /**
         * init must run first: it sets numberOfRecords and throws when there are no rows, so
         * migrateData and setProgress never see a zero total. The dialog is disposed only when
         * migrateData returns normally, and that includes a cancelled run.
         */
        @Override
        public void run() {
            try {
                init();
                migrateData();
                dialog.dispose();
            } catch (Exception e) {
                // On failure the dialog stays open, Cancel is disabled and the message goes to
                // threadException. Any rollback has already been done by the method that threw.
                cancel.setEnabled(false);
                threadException(e.getMessage(), "Error");
            }
        }

        /**
         * Only sets the flag. The company in progress still finishes, and migrateData stops before
         * starting the next one.
         */
        public void cancel() {
            keepRunning = false;
        }

        // Initialise the export - count the number of records
        private void init() throws Exception {
            // Counts the same table that migrateData reads, with no filter. On an unchanged
            // source, the total therefore equals the number of loop passes.
            String countQuery = " select count(*) " +
                                " from   tblShippingCompany";

            try {
                ResultSet resultSet = Params.old_db_statement.executeQuery(countQuery);

                // count(*) returns one row, so this guard only covers an empty result;
                // numberOfRecords keeps its previous value in that case.
                if (resultSet.next()) {
                    numberOfRecords = resultSet.getInt(1);
                }

                resultSet.close();
            } catch (SQLException ex) {
                // SQL errors are rethrown as plain Exceptions whose message carries the SQL state
                // and the vendor error code. Every method below uses the same format.
                throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" +
                                    ex.getErrorCode());
            }

            if (numberOfRecords == 0) {
                throw new Exception("No matching records found");
            }
        }

        // Do the migration
        private void migrateData() throws Exception {
            // A single date-time field serves every history row. Each row overwrites it with
            // setDateTime before migrateContactHistory reads it.
            LightDateTimeField contactDateTime = new LightDateTimeField();

            contactDateTime.setDisplayFormat(Params.dateTimeFormat, Params.dateDelimiter, Params.timeDelimiter, Params.dateTimeDBFormat);

            String query = " select ID,  " +
                           "        Name,  " +
                           "        Currency,  " +
                           "        EmailPurchaseOrderTo,  " +
                           "        EmailPurchaseOrderCC,  " +
                           "        EmailedPurchaseOrderDirectory " +
                           " from   tblShippingCompany";

            try {
                // The company cursor stays open on old_db_statement for the whole loop, so the
                // child queries use old_db_statement2, 3 and 4. Executing a JDBC Statement again
                // closes its open ResultSet, so sharing one statement would cut the outer loop
                // short.
                ResultSet resultSet = Params.old_db_statement.executeQuery(query);

                while (resultSet.next()) {
                    long oldShippingCompanyID = resultSet.getLong(1);
                    String shippingCompanyName = resultSet.getString(2);
                    String currency = resultSet.getString(3);
                    String emailPurchaseOrderTo = resultSet.getString(4);
                    String emailPurchaseOrderCC = resultSet.getString(5);
                    String emailedPurchaseOrderDirectory = resultSet.getString(6);

                    // Migrate the shipping company record
                    long shippingCompanyID = migrateShippingCompany(oldShippingCompanyID, shippingCompanyName, currency, emailPurchaseOrderTo, emailPurchaseOrderCC, emailedPurchaseOrderDirectory);

                    // Migrate the address records for the shipping company
                    String query2 = " select tblAddressType.Description, " +
                                    "        tblAddressType.MandatoryAddress, " +
                                    "        tblAddressDetails.ID, " +
                                    "        tblAddressDetails.Line1, " +
                                    "        tblAddressDetails.Line2, " +
                                    "        tblAddressDetails.Line3, " +
                                    "        tblAddressDetails.Town, " +
                                    "        tblAddressDetails.County, " +
                                    "        tblAddressDetails.Postcode, " +
                                    "        tblAddressDetails.Country, " +
                                    "        tblAddressDetails.Telephone, " +
                                    "        tblAddressDetails.Fax, " +
                                    "        tblAddressDetails.EmailAddress " +
                                    " from   (tblAddress left join tblAddressDetails on " +
                                    "     tblAddressDetails.ID = tblAddress.AddressID) left join tblAddressType on " +
                                    "     tblAddressType.ID = tblAddress.AddressTypeID " +
                                    " where  tblAddress.ParentID = " + oldShippingCompanyID + " and " +
                                    "    tblAddress.ParentType = " + 2 + " " +
                                    " order by tblAddressType.MandatoryAddress desc";

                    // migrateShippingCompany has already run by this point. Its currency step also
                    // reads exchange rates through old_db_statement2, which works only because
                    // this address cursor is not yet open. ParentType 2 selects rows owned by
                    // shipping companies, the same value the contact insert writes. Ordering
                    // MandatoryAddress descending puts 'T' rows ahead of 'F' rows.
                    ResultSet resultSet2 = Params.old_db_statement2.executeQuery(query2);
                    String mandatoryStr;
                    long oldAddressID;
                    String line1, line2, line3, town, county, postcode, country, telephone, fax, emailAddress;
                    boolean mandatory;

                    // Both joins are left joins, so a tblAddress row with no matching details or
                    // type row still appears, with nulls. getLong then returns 0 for the missing
                    // detail ID, and getString returns null for the missing type.
                    while (resultSet2.next()) {
                        String addressType = resultSet2.getString(1);

                        mandatoryStr = resultSet2.getString(2);
                        oldAddressID = resultSet2.getLong(3);
                        line1 = resultSet2.getString(4);
                        line2 = resultSet2.getString(5);
                        line3 = resultSet2.getString(6);
                        town = resultSet2.getString(7);
                        county = resultSet2.getString(8);
                        postcode = resultSet2.getString(9);
                        country = resultSet2.getString(10);
                        telephone = resultSet2.getString(11);
                        fax = resultSet2.getString(12);
                        emailAddress = resultSet2.getString(13);

                        // Anything other than exactly "T", including null or "t", counts as not
                        // mandatory.
                        mandatory = false;

                        if (mandatoryStr != null) {
                            if (mandatoryStr.equals("T")) {
                                mandatory = true;
                            }
                        }

                        // Migrate the shipping company address record
                        migrateShippingCompanyAddress(shippingCompanyID, oldAddressID, addressType, mandatory, line1, line2, line3, town, county, postcode, country, telephone, fax, emailAddress);
                    }

                    // Closed before old_db_statement2 is reused for the contact query.
                    resultSet2.close();

                    // Migrate the contact records for the shipping company
                    query2 = " select tblContact.ID, " +
                             "\t tblContact.Salutation, " +
                             "\t tblContact.Forenames, " +
                             "\t tblContact.Surname, " +
                             "\t tblContact.Telephone, " +
                             "\t tblContact.Fax, " +
                             "\t tblContact.Mobile, " +
                             "\t tblContact.EmailAddress, " +
                             "\t tblContactType.Description " +
                             " from   tblContact left join tblContactType on " +
                             "\t tblContactType.ID = tblContact.ContactType " +
                             " where\t tblContact.ParentID = " + oldShippingCompanyID + " and " +
                             "\t tblContact.ParentType = " + 2;
                    // Contacts are matched on the same owner pair, ParentID and ParentType 2. A
                    // contact with no matching tblContactType row comes back with a null type,
                    // which becomes position ID 0.
                    resultSet2 = Params.old_db_statement2.executeQuery(query2);

                    while (resultSet2.next()) {
                        long oldContactID = resultSet2.getLong(1);
                        String salutation = resultSet2.getString(2);
                        String forenames = resultSet2.getString(3);
                        String surname = resultSet2.getString(4);
                        telephone = resultSet2.getString(5);
                        fax = resultSet2.getString(6);
                        String mobile = resultSet2.getString(7);
                        emailAddress = resultSet2.getString(8);
                        String contactType = resultSet2.getString(9);

                        // Migrate the shipping company contact record
                        long contactID = migrateShippingCompanyContact(shippingCompanyID, oldContactID, salutation, forenames, surname, telephone, fax, mobile, emailAddress, contactType);

                        // Migrate the contact history
                        String query3 = " select tblContactHistory.ContactDateTime, " +
                                        "        tblContactHistory.ContactType, " +
                                        "        tblContactHistory.MadeOrReceived, " +
                                        "        tblUser.UserID, " +
                                        "        tblUser.UserName, " +
                                        "        tblContactHistory.ContactNotes, " +
                                        "        tblContactHistory.Filename, " +
                                        "        tblContactHistory.EmailID, " +
                                        "        tblContactHistory.LetterID, " +
                                        "        tblContactHistory.TaskID " +
                                        " from   tblContactHistory left join tblUser on " +
                                        "     tblUser.UserID = tblContactHistory.UserID " +
                                        " where  tblContactHistory.ContactID = " + oldContactID;

                        // History rows use old_db_statement3 because the contact cursor on
                        // old_db_statement2 is still open. The email, letter and task lookups
                        // called from inside this loop use old_db_statement4 for the same reason.
                        ResultSet resultSet3 = Params.old_db_statement3.executeQuery(query3);

                        while (resultSet3.next()) {
                            // The shared date-time field takes this row's timestamp before the
                            // other columns are read.
                            contactDateTime.setDateTime(resultSet3.getTimestamp(1));

                            int type = resultSet3.getInt(2);
                            int madeOrReceived = resultSet3.getInt(3);
                            String userID = resultSet3.getString(4);
                            String userName = resultSet3.getString(5);
                            String contactNotes = resultSet3.getString(6);
                            String filename = resultSet3.getString(7);
                            // getLong returns 0 for SQL NULL, and migrateContactHistory treats 0
                            // as meaning no linked email, letter or task.
                            long oldEmailID = resultSet3.getLong(8);
                            long oldLetterID = resultSet3.getLong(9);
                            long oldTaskID = resultSet3.getLong(10);

                            migrateContactHistory(contactID, contactDateTime, type, madeOrReceived, userID, userName, contactNotes, filename, oldEmailID, oldLetterID, oldTaskID);
                        }

                        resultSet3.close();
                    }

                    resultSet2.close();

                    // Migrate the shipping company costs
                    query2 = " select tblShippingCost.SupplierID, " +
                             "        tblSupplier.Name, " +
                             "        tblShippingCost.WarehouseID, " +
                             "        tblWarehouse.Name, " +
                             "\t tblShippingCost.ContainerType, " +
                             "\t tblShippingCost.ShippingCost " +
                             " from   (tblShippingCost left join tblSupplier on " +
                             "     tblSupplier.ID = tblShippingCost.SupplierID) left join tblWarehouse on " +
                             "     tblWarehouse.ID = tblShippingCost.WarehouseID " +
                             " where\t tblShippingCost.ShippingCompanyID = " + oldShippingCompanyID;

                    // Costs are read per company with left joins, so a cost whose supplier or
                    // warehouse row is gone still arrives with its IDs and a null name.
                    resultSet2 = Params.old_db_statement2.executeQuery(query2);

                    while (resultSet2.next()) {
                        long oldSupplierID = resultSet2.getLong(1);
                        String oldSupplierName = resultSet2.getString(2);
                        long oldWarehouseID = resultSet2.getLong(3);
                        String oldWarehouseName = resultSet2.getString(4);
                        int containerType = resultSet2.getInt(5);
                        // getInt and getFloat return 0 for NULL columns, so a missing container
                        // type or cost is written as 0.
                        float shippingCost = resultSet2.getFloat(6);

                        // Tidy up any string fields
                        if (oldSupplierName != null) {
                            // The trimmed names are used only in the error text raised when the
                            // supplier or warehouse cannot be found in the new tables.
                            oldSupplierName = oldSupplierName.trim();
                        }

                        if (oldWarehouseName != null) {
                            oldWarehouseName = oldWarehouseName.trim();
                        }

                        // Migrate the shipping company cost record
                        migrateShippingCompanyCost(shippingCompanyID, oldSupplierID, oldSupplierName, oldWarehouseID, oldWarehouseName, containerType, shippingCost);
                    }

                    resultSet2.close();

                    // The flag is checked after all of a company's children are written, so a
                    // cancel never leaves a company half migrated. The break skips the counters,
                    // but the commit after the loop still saves that last company.
                    if (keepRunning == false) {
                        break;
                    }

                    // Counting sits between companies, so each batch commit holds whole companies
                    // only.
                    commitCount++;

                    if (commitCount == commitRate) {
                        Params.db.commit();
                        commitCount = 0;
                    }

                    recordCount++;
                    setProgress();
                    // sleep is static, so this pauses the worker thread itself for the shortest
                    // interval it can request. That lets other threads, such as the event dispatch
                    // thread painting the progress just set, take a turn.
                    this.sleep(0, 1);
                }

                // Reached after a normal end or a cancel break. The commit that follows saves the
                // last partial batch, for example the final 50 of 250 companies.
                resultSet.close();
                Params.db.commit();
            } catch (SQLException ex) {
                try {
                    // Rolls back work done since the last batch commit. A failure during rollback
                    // is swallowed so that the original error is the one reported. The methods
                    // called above have usually rolled back already, so this can repeat a
                    // rollback.
                    Params.db.rollback();
                } catch (SQLException e) {
                }

                throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" +
                                    ex.getErrorCode());
            } catch (Exception ex) {
                try {
                    Params.db.rollback();
                } catch (SQLException e) {
                }

                // Non-SQL exceptions, such as a missing supplier, are passed up unchanged after
                // the rollback.
                throw ex;
            }

            if (keepRunning == true) {
                exportComplete();
            }
        }

        // Migrate the shipping company record if it doesn't already exist, or update the existing record
        private long migrateShippingCompany(long oldShippingCompanyID, String shippingCompanyName, String currency, String emailPurchaseOrderTo, String emailPurchaseOrderCC, String emailedPurchaseOrderDirectory) throws Exception {
            // Returns the new-side company ID: either the row already found by OldID or a new key
            // from IDGenerator. migrateData uses it as the parent key for the company's addresses,
            // contacts and costs.
            long shippingCompanyID = 0L;

            // Tidy up the text fields
            if (shippingCompanyName != null) {
                // Each non-null text is trimmed, run through StringManager.SQLStringFormat and
                // wrapped in single quotes, which makes it a SQL literal. A null stays null and
                // concatenates as the word null, which writes SQL NULL. The currency is left raw
                // here because migrateCurrency quotes it itself.
                shippingCompanyName = "'" + StringManager.SQLStringFormat(shippingCompanyName.trim()) + "'";
            }

            if (emailPurchaseOrderTo != null) {
                emailPurchaseOrderTo = "'" + StringManager.SQLStringFormat(emailPurchaseOrderTo.trim()) + "'";
            }

            if (emailPurchaseOrderCC != null) {
                emailPurchaseOrderCC = "'" + StringManager.SQLStringFormat(emailPurchaseOrderCC.trim()) + "'";
            }

            if (emailedPurchaseOrderDirectory != null) {
                emailedPurchaseOrderDirectory = "'" + StringManager.SQLStringFormat(emailedPurchaseOrderDirectory.trim()) + "'";
            }

            // Migrate the currency record
            int currencyID = migrateCurrency(currency);

            // The currency ID from migrateCurrency is 0 for a null or empty currency, and both
            // branches below write that value as it is.
            String saveStatement;
            boolean exists = false;

            // Looking the company up by OldID is what lets a re-run update the company in place.
            // The update leaves ID and OldID untouched.
            String query = " select ID " +
                           " from   tblShippingCompany " +
                           " where  OldID = " + oldShippingCompanyID;

            try {
                ResultSet resultSet = Params.db_statement.executeQuery(query);

                if (resultSet.next()) {
                    shippingCompanyID = resultSet.getLong(1);
                    exists = true;
                }

                resultSet.close();

                // The update rewrites every migrated column. Values changed in the new database
                // since the last run are overwritten from the source.
                if (exists == true) {
                    saveStatement = " update tblShippingCompany " +
                                    " set    Name = " + shippingCompanyName + ", " +
                                    "\t     CurrencyID = " + currencyID + ", " +
                                    "        EmailPurchaseOrderTo = " + emailPurchaseOrderTo + ", " +
                                    "        EmailPurchaseOrderCC = " + emailPurchaseOrderCC + ", " +
                                    "        EmailedPurchaseOrderDirectory = " + emailedPurchaseOrderDirectory + " " +
                                    " where  ID = " + shippingCompanyID;

                    Params.db_statement.executeUpdate(saveStatement);
                } else {
                    // A new key comes from IDGenerator only on the insert path; an existing row
                    // keeps its key.
                    shippingCompanyID = IDGenerator.getID("tblShippingCompany", "ID");
                    saveStatement = " insert into tblShippingCompany " +
                                    "\t(ID, " +
                                    "    OldID, " +
                                    "\t Name, " +
                                    "\t CurrencyID, " +
                                    "    EmailPurchaseOrderTo, " +
                                    "    EmailPurchaseOrderCC, " +
                                    "    EmailedPurchaseOrderDirectory) " +
                                    " values (" + shippingCompanyID + "," +
                                    oldShippingCompanyID + "," +
                                    shippingCompanyName + "," +
                                    currencyID + "," +
                                    emailPurchaseOrderTo + "," +
                                    emailPurchaseOrderCC + "," +
                                    emailedPurchaseOrderDirectory + ")";

                    Params.db_statement.executeUpdate(saveStatement);
                }

                return (shippingCompanyID);
            } catch (SQLException ex) {
                // Rolls back, then rethrows. Every method below repeats this pattern, so one error
                // can trigger several rollbacks as it climbs back up to migrateData.
                try {
                    Params.db.rollback();
                } catch (SQLException e) {
                }

                throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" +
                                    ex.getErrorCode());
            } catch (Exception ex) {
                try {
                    Params.db.rollback();
                } catch (SQLException e) {
                }

                throw ex;
            }
        }

        // Migrate the shipping company address record if it doesn't already exist, or update the existing record
        private void migrateShippingCompanyAddress(long shippingCompanyID, long oldAddressID, String addressType, boolean mandatory, String line1, String line2, String line3, String town, String county, String postcode, String country, String telephone, String fax, String emailAddress) throws Exception {
            // The address row is keyed by OldID. Its link to the company goes into either the
            // company's own columns or tblShippingCompanyAddress, depending on the mandatory flag.
            long addressID = 0L;

            // Tidy up the text fields
            if (line1 != null) {
                // telephone, fax and emailAddress are quoted here but are not stored on
                // tblAddress. They go to the company row or to the link row further down.
                line1 = "'" + StringManager.SQLStringFormat(line1.trim()) + "'";
            }

            if (line2 != null) {
                line2 = "'" + StringManager.SQLStringFormat(line2.trim()) + "'";
            }

            if (line3 != null) {
                line3 = "'" + StringManager.SQLStringFormat(line3.trim()) + "'";
            }

            if (town != null) {
                town = "'" + StringManager.SQLStringFormat(town.trim()) + "'";
            }

            if (county != null) {
                county = "'" + StringManager.SQLStringFormat(county.trim()) + "'";
            }

            if (postcode != null) {
                postcode = "'" + StringManager.SQLStringFormat(postcode.trim()) + "'";
            }

            if (country != null) {
                country = "'" + StringManager.SQLStringFormat(country.trim()) + "'";
            }

            if (telephone != null) {
                telephone = "'" + StringManager.SQLStringFormat(telephone.trim()) + "'";
            }

            if (fax != null) {
                fax = "'" + StringManager.SQLStringFormat(fax.trim()) + "'";
            }

            if (emailAddress != null) {
                emailAddress = "'" + StringManager.SQLStringFormat(emailAddress.trim()) + "'";
            }

            // Migrate the address type record
            int addressTypeID = migrateAddressType(addressType);

            // addressTypeID, set just above, is 0 when the joined type description is null or
            // empty. That 0 is written as is to whichever row receives it.
            String saveStatement;
            boolean exists = false;

            try {
                // Find or create the address record
                String query = " select ID " +
                               " from   tblAddress " +
                               " where  OldID = " + oldAddressID;

                // The lookup key is the source tblAddressDetails ID passed in as oldAddressID.
                ResultSet resultSet = Params.db_statement.executeQuery(query);

                if (resultSet.next()) {
                    addressID = resultSet.getLong(1);
                    exists = true;
                }

                resultSet.close();

                if (exists == true) {
                    // The update keeps the address's key and OldID and rewrites only the seven
                    // address-line fields.
                    saveStatement = " update tblAddress " +
                                    " set    Line1 = " + line1 + ", " +
                                    "        Line2 = " + line2 + ", " +
                                    "        Line3 = " + line3 + ", " +
                                    "        Town = " + town + ", " +
                                    "        County = " + county + ", " +
                                    "        Postcode = " + postcode + ", " +
                                    "        Country = " + country + " " +
                                    " where  ID = " + addressID;

                    Params.db_statement.executeUpdate(saveStatement);
                } else {
                    addressID = IDGenerator.getID("tblAddress", "ID");
                    saveStatement = " insert into tblAddress " +
                                    "   (ID, " +
                                    "    OldID, " +
                                    "    Line1, " +
                                    "    Line2, " +
                                    "    Line3, " +
                                    "    Town, " +
                                    "    County, " +
                                    "    Postcode, " +
                                    "    Country) " +
                                    " values (" + addressID + "," +
                                    oldAddressID + "," +
                                    line1 + "," +
                                    line2 + "," +
                                    line3 + "," +
                                    town + "," +
                                    county + "," +
                                    postcode + "," +
                                    country + ")";

                    Params.db_statement.executeUpdate(saveStatement);
                }

                // A mandatory address is stored on the company row itself: its type, its address
                // key, telephone, fax and email. If a company has more than one mandatory address,
                // each overwrites the previous one, so the last in query order remains.
                if (mandatory == true) {
                    saveStatement = " update tblShippingCompany " +
                                    " set    AddressTypeID = " + addressTypeID + ", " +
                                    "\t     AddressID = " + addressID + ", " +
                                    "\t     Telephone = " + telephone + ", " +
                                    "\t     Fax = " + fax + ", " +
                                    "\t     EmailAddress = " + emailAddress + " " +
                                    " where  ID = " + shippingCompanyID;

                    Params.db_statement.executeUpdate(saveStatement);
                } else {
                    // exists is reused for the second lookup, so it must be reset here.
                    exists = false;

                    // Non-mandatory addresses go into a link table keyed by the company and
                    // address pair. A re-run finds the pair and updates the type and contact
                    // numbers.
                    query = " select 0 " +
                            " from   tblShippingCompanyAddress " +
                            " where  ShippingCompanyID = " + shippingCompanyID + " and " +
                            "    AddressID = " + addressID;

                    resultSet = Params.db_statement.executeQuery(query);

                    if (resultSet.next()) {
                        exists = true;
                    }

                    resultSet.close();

                    // An existing link keeps its key pair; only the type and contact fields are
                    // rewritten.
                    if (exists == true) {
                        saveStatement = " update tblShippingCompanyAddress " +
                                        " set    AddressTypeID = " + addressTypeID + ", " +
                                        "        Telephone = " + telephone + ", " +
                                        "        Fax = " + fax + ", " +
                                        "        EmailAddress = " + emailAddress + " " +
                                        " where\t ShippingCompanyID = " + shippingCompanyID + " and " +
                                        "    AddressID = " + addressID;

                        Params.db_statement.executeUpdate(saveStatement);
                    } else {
                        saveStatement = " insert into tblShippingCompanyAddress " +
                                        "   (ShippingCompanyID, " +
                                        "    AddressID, " +
                                        "    AddressTypeID, " +
                                        "    Telephone, " +
                                        "    Fax, " +
                                        "    EmailAddress) " +
                                        " values (" + shippingCompanyID + "," +
                                        addressID + "," +
                                        addressTypeID + "," +
                                        telephone + "," +
                                        fax + "," +
                                        emailAddress + ")";

                        Params.db_statement.executeUpdate(saveStatement);
                    }
                }
            } catch (SQLException ex) {
                try {
                    Params.db.rollback();
                } catch (SQLException e) {
                }

                throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" +
                                    ex.getErrorCode());
            } catch (Exception ex) {
                try {
                    Params.db.rollback();
                } catch (SQLException e) {
                }

                throw ex;
            }
        }

        // Migrate the shipping company contact record if it doesn't already exist, or update the existing record
        private long migrateShippingCompanyContact(long shippingCompanyID, long oldContactID, String salutation, String forenames, String surname, String telephone, String fax, String mobile, String emailAddress, String contactPosition) throws Exception {
            // Returns the new contact ID. migrateData passes it to migrateContactHistory as the
            // owner of each history row.
            long contactID = 0L;

            // Tidy up the text fields
            if (salutation != null) {
                salutation = "'" + StringManager.SQLStringFormat(salutation.trim()) + "'";
            }

            if (forenames != null) {
                forenames = "'" + StringManager.SQLStringFormat(forenames.trim()) + "'";
            }

            if (surname != null) {
                surname = "'" + StringManager.SQLStringFormat(surname.trim()) + "'";
            }

            if (telephone != null) {
                telephone = "'" + StringManager.SQLStringFormat(telephone.trim()) + "'";
            }

            if (fax != null) {
                fax = "'" + StringManager.SQLStringFormat(fax.trim()) + "'";
            }

            if (mobile != null) {
                mobile = "'" + StringManager.SQLStringFormat(mobile.trim()) + "'";
            }

            if (emailAddress != null) {
                emailAddress = "'" + StringManager.SQLStringFormat(emailAddress.trim()) + "'";
            }

            // Migrate the contact position record
            int contactPositionID = migrateContactPosition(contactPosition);

            // contactPositionID, from migrateContactPosition just above, comes from the
            // contact-type description in the source join. It is 0 when that description is null
            // or empty.
            String saveStatement;
            boolean exists = false;

            try {
                // Find or create the contact record
                String query = " select ID " +
                               " from   tblContact " +
                               " where  OldID = " + oldContactID;

                // Contacts are matched on OldID, so a re-run finds the contact it inserted before.
                ResultSet resultSet = Params.db_statement.executeQuery(query);

                if (resultSet.next()) {
                    contactID = resultSet.getLong(1);
                    exists = true;
                }

                resultSet.close();

                if (exists == true) {
                    // The update does not touch ParentID or ParentType, so a contact keeps the
                    // owner it was first inserted with.
                    saveStatement = " update tblContact " +
                                    " set    Salutation = " + salutation + ", " +
                                    "        Forenames = " + forenames + ", " +
                                    "        Surname = " + surname + ", " +
                                    "        Telephone = " + telephone + ", " +
                                    "        Fax = " + fax + ", " +
                                    "        Mobile = " + mobile + ", " +
                                    "        EmailAddress = " + emailAddress + " " +
                                    " where  ID = " + contactID;

                    Params.db_statement.executeUpdate(saveStatement);
                } else {
                    contactID = IDGenerator.getID("tblContact", "ID");
                    // ParentID is the new company ID, and ParentType 2 matches the value the
                    // source queries filter on.
                    saveStatement = " insert into tblContact " +
                                    "   (ID, " +
                                    "    OldID, " +
                                    "    ParentID, " +
                                    "    ParentType, " +
                                    "    Salutation, " +
                                    "    Forenames, " +
                                    "    Surname, " +
                                    "     Telephone, " +
                                    "    Fax, " +
                                    "    Mobile, " +
                                    "    EmailAddress) " +
                                    " values (" + contactID + "," +
                                    oldContactID + "," +
                                    shippingCompanyID + "," +
                                    2 + "," +
                                    salutation + "," +
                                    forenames + "," +
                                    surname + "," +
                                    telephone + "," +
                                    fax + "," +
                                    mobile + "," +
                                    emailAddress + ")";

                    Params.db_statement.executeUpdate(saveStatement);
                }

                // Reset before the second lookup, which checks the company-contact link separately
                // from the contact row.
                exists = false;

                query = " select 0 " +
                        " from   tblShippingCompanyContact " +
                        " where  ShippingCompanyID = " + shippingCompanyID + " and " +
                        "    ContactID = " + contactID;

                resultSet = Params.db_statement.executeQuery(query);

                if (resultSet.next()) {
                    exists = true;
                }

                resultSet.close();

                // On an existing link, only ContactPositionID changes.
                if (exists == true) {
                    saveStatement = " update tblShippingCompanyContact " +
                                    " set    ContactPositionID = " + contactPositionID + " " +
                                    " where  ShippingCompanyID = " + shippingCompanyID + " and " +
                                    "    ContactID = " + contactID;

                    Params.db_statement.executeUpdate(saveStatement);
                } else {
                    saveStatement = " insert into tblShippingCompanyContact " +
                                    "   (ShippingCompanyID, " +
                                    "    ContactID, " +
                                    "    ContactPositionID) " +
                                    " values (" + shippingCompanyID + "," +
                                    contactID + "," +
                                    contactPositionID + ")";

                    Params.db_statement.executeUpdate(saveStatement);
                }

                return (contactID);
            } catch (SQLException ex) {
                try {
                    Params.db.rollback();
                } catch (SQLException e) {
                }

                throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" +
                                    ex.getErrorCode());
            } catch (Exception ex) {
                try {
                    Params.db.rollback();
                } catch (SQLException e) {
                }

                throw ex;
            }
        }

        // Migrate the contact history record if it doesn't already exist, or update the existing record
        private void migrateContactHistory(long contactID, LightDateTimeField contactDateTime, int type, int madeOrReceived, String userID, String userName, String contactNotes, String filename, long oldEmailID, long oldLetterID, long oldTaskID) throws Exception {
            // An int, unlike the long contact ID, because getContactHistoryID numbers history rows
            // within each contact.
            int contactHistoryID = 0;

            // Migrate the user record
            migrateUser(userID, userName);

            // Tidy up the text fields
            if (userID != null) {
                // The quoting comes after migrateUser on purpose. migrateUser quotes the raw ID
                // itself, so quoting first would wrap it twice and store a different user ID.
                userID = "'" + StringManager.SQLStringFormat(userID.trim()) + "'";
            }

            if (contactNotes != null) {
                contactNotes = "'" + StringManager.SQLStringFormat(contactNotes.trim()) + "'";
            }

            if (filename != null) {
                filename = "'" + StringManager.SQLStringFormat(filename.trim()) + "'";
            }

            // Migrate the email record
            long emailID = 0L;

            // A source ID of 0, which is what getLong gave for NULL, means no linked email, and
            // the stored EmailID stays 0. The letter and task blocks below follow the same rule.
            if (oldEmailID != 0L) {
                emailID = migrateEmail(oldEmailID);
            }

            // Migrate the letter record
            long letterID = 0L;

            if (oldLetterID != 0L) {
                letterID = migrateLetter(oldLetterID);
            }

            // Migrate the task record
            long taskID = 0L;

            if (oldTaskID != 0L) {
                // The task receives this history row's new contact ID, which migrateTask writes to
                // tblTask.ContactID.
                taskID = migrateTask(oldTaskID, contactID);
            }

            String saveStatement;
            boolean exists = false;

            try {
                // A history row has no OldID, so it is matched on contact, time, contact type and
                // made-or-received. getDBQueryDateTime supplies the value for comparison and
                // getDBDateTime the value to store. Two source rows that agree on all four
                // collapse into one row, and the later one overwrites the earlier.
                String query = " select ID " +
                               " from   tblContactHistory " +
                               " where  ContactID = " + contactID + " and " +
                               "    ContactDateTime = " + contactDateTime.getDBQueryDateTime() + " and " +
                               "    ContactType = " + type + " and " +
                               "    MadeOrReceived = " + madeOrReceived;

                ResultSet resultSet = Params.db_statement.executeQuery(query);

                if (resultSet.next()) {
                    contactHistoryID = resultSet.getInt(1);
                    exists = true;
                }

                resultSet.close();

                if (exists == true) {
                    // The update sets the four key columns back to the values just matched and
                    // rewrites the rest from the source.
                    saveStatement = " update tblContactHistory " +
                                    " set    ContactDateTime = " + contactDateTime.getDBDateTime() + ", " +
                                    "        ContactType = " + type + ", " +
                                    "        MadeOrReceived = " + madeOrReceived + ", " +
                                    "        UserID = " + userID + ", " +
                                    "        ContactNotes = " + contactNotes + ", " +
                                    "        Filename = " + filename + ", " +
                                    "        EmailID = " + emailID + ", " +
                                    "        LetterID = " + letterID + ", " +
                                    "        TaskID = " + taskID + " " +
                                    " where  ContactID = " + contactID + " and " +
                                    "    ID = " + contactHistoryID;

                    Params.db_statement.executeUpdate(saveStatement);
                } else {
                    // Get the next contact history ID for this contact
                    contactHistoryID = getContactHistoryID(contactID);

                    // The ID is numbered per contact, as max + 1 from getContactHistoryID, so a
                    // contact's first history row gets 1.
                    saveStatement = " insert into tblContactHistory " +
                                    "   (ContactID, " +
                                    "    ID, " +
                                    "    ContactDateTime, " +
                                    "    ContactType, " +
                                    "    MadeOrReceived, " +
                                    "    UserID, " +
                                    "    ContactNotes, " +
                                    "    Filename, " +
                                    "    EmailID, " +
                                    "    LetterID, " +
                                    "    TaskID) " +
                                    " values (" + contactID + "," +
                                    contactHistoryID + "," +
                                    contactDateTime.getDBDateTime() + "," +
                                    type + "," +
                                    madeOrReceived + "," +
                                    userID + "," +
                                    contactNotes + "," +
                                    filename + "," +
                                    emailID + "," +
                                    letterID + "," +
                                    taskID + ")";

                    Params.db_statement.executeUpdate(saveStatement);
                }
            } catch (SQLException ex) {
                try {
                    Params.db.rollback();
                } catch (SQLException e) {
                }

                throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" +
                                    ex.getErrorCode());
            } catch (Exception ex) {
                try {
                    Params.db.rollback();
                } catch (SQLException e) {
                }

                throw ex;
            }
        }

        // Get the next contact history ID for a contact
        private int getContactHistoryID(long contactID) throws Exception {
            // Example: existing IDs 1, 2 and 5 give a max of 5, so the result is 6. With no rows,
            // max(ID) is NULL, getInt reads that as 0, and the result is 1.
            int contactHistoryID = 0;

            String query = " select max(ID) " +
                           " from   tblContactHistory " +
                           " where  ContactID = " + contactID;

            try {
                ResultSet resultSet = Params.db_statement.executeQuery(query);

                if (resultSet.next()) {
                    contactHistoryID = resultSet.getInt(1);
                }

                resultSet.close();
            } catch (SQLException ex) {
                throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" +
                                    ex.getErrorCode());
            }

            contactHistoryID++;
            return (contactHistoryID);
        }

        // Migrate the email record if it doesn't already exist, or update the existing record
        private long migrateEmail(long oldEmailID) throws Exception {
            // Copies one email and its attachment list from the old database and returns the new
            // email ID. That ID is either the one found by OldID or a new key.
            long emailID = 0L;

            // Migrate the email itself
            String fromList = null;
            String toList = null;
            String ccList = null;
            String bccList = null;
            String subject = null;
            LightDateTimeField dateSent = new LightDateTimeField();
            dateSent.setDisplayFormat(Params.dateTimeFormat, Params.dateDelimiter, Params.timeDelimiter, Params.dateTimeDBFormat);

            String messageContentType = null;
            String messageText = null;
            // The default is already a quoted literal because it is used as is when no source row
            // exists. A fetched value replaces it and is quoted below.
            String attachments = "'F'";
            int importanceType = 0;

            String saveStatement;
            boolean exists = false;

            try {
                String query4 = " select FromList, " +
                                "        ToList, " +
                                "        CCList, " +
                                "        BCCList, " +
                                "        Subject, " +
                                "        SentReceivedDate, " +
                                "        MessageContentType, " +
                                "        MessageText, " +
                                "        Attachments, " +
                                "        Importance " +
                                " from   tblEmail " +
                                " where  ID = " + oldEmailID;

                // old_db_statement4 is free here because the history cursor that leads to this
                // call lives on old_db_statement3.
                ResultSet resultSet4 = Params.old_db_statement4.executeQuery(query4);

                // When no source email matches, every value keeps its default: null text, 'F' for
                // attachments, importance 0, and the date field as constructed. A row is still
                // written with those values.
                if (resultSet4.next()) {
                    fromList = resultSet4.getString(1);
                    toList = resultSet4.getString(2);
                    ccList = resultSet4.getString(3);
                    bccList = resultSet4.getString(4);
                    subject = resultSet4.getString(5);
                    dateSent.setDateTime(resultSet4.getTimestamp(6));

                    messageContentType = resultSet4.getString(7);
                    messageText = resultSet4.getString(8);
                    attachments = resultSet4.getString(9);
                    importanceType = resultSet4.getInt(10);

                    // Unlike most of the other migrate methods, email text is not trimmed before
                    // quoting, so leading and trailing spaces in addresses and message text are
                    // kept.
                    if (fromList != null) {
                        fromList = "'" + StringManager.SQLStringFormat(fromList) + "'";
                    }

                    if (toList != null) {
                        toList = "'" + StringManager.SQLStringFormat(toList) + "'";
                    }

                    if (ccList != null) {
                        ccList = "'" + StringManager.SQLStringFormat(ccList) + "'";
                    }

                    if (bccList != null) {
                        bccList = "'" + StringManager.SQLStringFormat(bccList) + "'";
                    }

                    if (subject != null) {
                        subject = "'" + StringManager.SQLStringFormat(subject) + "'";
                    }

                    if (messageContentType != null) {
                        messageContentType = "'" + StringManager.SQLStringFormat(messageContentType) + "'";
                    }

                    if (messageText != null) {
                        messageText = "'" + StringManager.SQLStringFormat(messageText) + "'";
                    }

                    if (attachments != null) {
                        attachments = "'" + StringManager.SQLStringFormat(attachments) + "'";
                    }
                }

                resultSet4.close();

                String query = " select ID " +
                               " from   tblEmail " +
                               " where  OldID = " + oldEmailID;

                ResultSet resultSet = Params.db_statement.executeQuery(query);

                if (resultSet.next()) {
                    emailID = resultSet.getLong(1);
                    exists = true;
                }

                resultSet.close();

                // Upserts on OldID as elsewhere; the update rewrites every column from the source
                // row.
                if (exists == true) {
                    saveStatement = " update tblEmail " +
                                    " set    FromList = " + fromList + ", " +
                                    "        ToList = " + toList + ", " +
                                    "        CCList = " + ccList + ", " +
                                    "        BCCList = " + bccList + ", " +
                                    "        Subject = " + subject + ", " +
                                    "        SentReceivedDate = " + dateSent.getDBDateTime() + ", " +
                                    "        MessageContentType = " + messageContentType + ", " +
                                    "        Attachments = " + attachments + ", " +
                                    "        Importance = " + importanceType + ", " +
                                    "        MessageText = " + messageText + " " +
                                    " where  ID = " + emailID;

                    Params.db_statement.executeUpdate(saveStatement);
                } else {
                    emailID = IDGenerator.getID("tblEmail", "ID");
                    saveStatement = " insert into tblEmail " +
                                    "\t(ID, " +
                                    "    OldID, " +
                                    "\t FromList, " +
                                    "\t ToList, " +
                                    "\t CCList, " +
                                    "\t BCCList, " +
                                    "\t Subject, " +
                                    "\t SentReceivedDate, " +
                                    "\t MessageContentType, " +
                                    "\t Attachments, " +
                                    "\t Importance, " +
                                    "\t MessageText) " +
                                    " values (" + emailID + "," +
                                    oldEmailID + "," +
                                    fromList + "," +
                                    toList + "," +
                                    ccList + "," +
                                    bccList + "," +
                                    subject + "," +
                                    dateSent.getDBDateTime() + "," +
                                    messageContentType + "," +
                                    attachments + "," +
                                    importanceType + "," +
                                    messageText + ")";

                    Params.db_statement.executeUpdate(saveStatement);
                }

                // Migrate the email attachments
                query4 = " select AttachmentID, " +
                         "        Filename " +
                         " from   tblEmailAttachment " +
                         " where  EmailID = " + oldEmailID;

                // Reuses old_db_statement4, whose email cursor was closed above.
                resultSet4 = Params.old_db_statement4.executeQuery(query4);

                while (resultSet4.next()) {
                    int emailAttachmentID = resultSet4.getInt(1);
                    String filename = resultSet4.getString(2);

                    if (filename != null) {
                        filename = "'" + StringManager.SQLStringFormat(filename) + "'";
                    }

                    exists = false;

                    // Attachments are matched on the new email ID and the source AttachmentID.
                    // Existing ones are left untouched, so a changed filename is not carried over
                    // on a re-run.
                    query = " select 0 " +
                            " from   tblEmailAttachment " +
                            " where  EmailID = " + emailID + " and " +
                            "    AttachmentID = " + emailAttachmentID;

                    resultSet = Params.db_statement.executeQuery(query);

                    if (resultSet.next()) {
                        exists = true;
                    }

                    resultSet.close();

                    // Only missing attachments are inserted; there is no update branch.
                    if (exists == false) {
                        saveStatement = " insert into tblEmailAttachment " +
                                        "   (EmailID, " +
                                        "    AttachmentID, " +
                                        "    Filename) " +
                                        " values (" + emailID + "," +
                                        emailAttachmentID + "," +
                                        filename + ")";

                        Params.db_statement.executeUpdate(saveStatement);
                    }
                }

                resultSet4.close();
            } catch (SQLException ex) {
                try {
                    Params.db.rollback();
                } catch (SQLException e) {
                }

                throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" +
                                    ex.getErrorCode());
            } catch (Exception ex) {
                try {
                    Params.db.rollback();
                } catch (SQLException e) {
                }

                throw ex;
            }

            return (emailID);
        }

        // Migrate the letter record if it doesn't already exist, or update the existing record
        private long migrateLetter(long oldLetterID) throws Exception {
            // Copies a letter's text and returns its new ID. If the source letter is absent, the
            // text stays null and a row is still written or updated with NULL text.
            long letterID = 0L;

            String letterText = null;

            String saveStatement;
            boolean exists = false;

            try {
                String query4 = " select LetterText " +
                                " from   tblLetter " +
                                " where  ID = " + oldLetterID;

                ResultSet resultSet4 = Params.old_db_statement4.executeQuery(query4);

                if (resultSet4.next()) {
                    letterText = resultSet4.getString(1);

                    if (letterText != null) {
                        letterText = "'" + StringManager.SQLStringFormat(letterText) + "'";
                    }
                }

                resultSet4.close();

                String query = " select ID " +
                               " from   tblLetter " +
                               " where  OldID = " + oldLetterID;

                ResultSet resultSet = Params.db_statement.executeQuery(query);

                if (resultSet.next()) {
                    letterID = resultSet.getLong(1);
                    exists = true;
                }

                resultSet.close();

                // Matched on OldID; only LetterText changes on update.
                if (exists == true) {
                    saveStatement = " update tblLetter " +
                                    " set    LetterText = " + letterText + " " +
                                    " where  ID = " + letterID;

                    Params.db_statement.executeUpdate(saveStatement);
                } else {
                    letterID = IDGenerator.getID("tblLetter", "ID");
                    saveStatement = " insert into tblLetter " +
                                    "\t(ID, " +
                                    "    OldID, " +
                                    "\t LetterText) " +
                                    " values (" + letterID + "," +
                                    oldLetterID + "," +
                                    letterText + ")";

                    Params.db_statement.executeUpdate(saveStatement);
                }
            } catch (SQLException ex) {
                try {
                    Params.db.rollback();
                } catch (SQLException e) {
                }

                throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" +
                                    ex.getErrorCode());
            } catch (Exception ex) {
                try {
                    Params.db.rollback();
                } catch (SQLException e) {
                }

                throw ex;
            }

            return (letterID);
        }

        // Migrate the task record if it doesn't already exist, or update the existing record
        private long migrateTask(long oldTaskID, long contactID) throws Exception {
            // Copies one task, makes sure its user exists first, and returns the new task ID.
            long taskID = 0L;

            int taskType = 0;
            LightDateField taskDate = new LightDateField();
            LightDateTimeField taskTime = new LightDateTimeField();
            int taskDuration = 0;
            String userID = null;
            String userName = null;
            // These flag defaults are unquoted here and are quoted together with the fetched
            // values below. So 'F' is written when no source row exists, while a null fetched from
            // the source is written as NULL.
            String reminder = "F";
            int reminderValue = 0;
            LightDateTimeField reminderDateTime = new LightDateTimeField();
            String reminderDismissed = "F";
            String closed = "F";
            String taskNotes = null;
            String postTaskNotes = null;

            // taskDate is a date-only field using the date formats; the time and reminder fields
            // use the date-time formats.
            taskDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
            taskTime.setDisplayFormat(Params.dateTimeFormat, Params.dateDelimiter, Params.timeDelimiter, Params.dateTimeDBFormat);
            reminderDateTime.setDisplayFormat(Params.dateTimeFormat, Params.dateDelimiter, Params.timeDelimiter, Params.dateTimeDBFormat);

            String saveStatement;
            boolean exists = false;

            try {
                String query4 = " select tblTask.TaskType, " +
                                "\t tblTask.TaskDate, " +
                                "\t tblTask.TaskTime, " +
                                "\t tblTask.TaskDuration, " +
                                "\t tblTask.UserID, " +
                                "\t tblUser.UserName, " +
                                "\t tblTask.Reminder, " +
                                "\t tblTask.ReminderValue, " +
                                "\t tblTask.ReminderDateTime, " +
                                "\t tblTask.ReminderDismissed, " +
                                "\t tblTask.Closed, " +
                                "\t tblTask.Notes, " +
                                "\t tblTask.PostTaskNotes " +
                                " from   tblTask left join tblUser on " +
                                "     tblUser.UserID = tblTask.UserID " +
                                " where  ID = " + oldTaskID;

                // The user join is a left join, so a task whose user is missing still arrives,
                // with a null user name.
                ResultSet resultSet4 = Params.old_db_statement4.executeQuery(query4);

                if (resultSet4.next()) {
                    taskType = resultSet4.getInt(1);
                    taskDate.setDate(resultSet4.getDate(2));
                    taskTime.setDateTime(resultSet4.getTimestamp(3));
                    taskDuration = resultSet4.getInt(4);
                    userID = resultSet4.getString(5);
                    userName = resultSet4.getString(6);
                    reminder = resultSet4.getString(7);
                    reminderValue = resultSet4.getInt(8);
                    reminderDateTime.setDateTime(resultSet4.getTimestamp(9));
                    reminderDismissed = resultSet4.getString(10);
                    closed = resultSet4.getString(11);
                    taskNotes = resultSet4.getString(12);
                    postTaskNotes = resultSet4.getString(13);
                }

                resultSet4.close();

                // Migrate the user record
                migrateUser(userID, userName);

                // Tidy up the text fields
                if (userID != null) {
                    // migrateUser has already run with the raw ID, so quoting here does not change
                    // the user it created.
                    userID = "'" + StringManager.SQLStringFormat(userID) + "'";
                }

                if (reminder != null) {
                    reminder = "'" + StringManager.SQLStringFormat(reminder) + "'";
                }

                if (reminderDismissed != null) {
                    reminderDismissed = "'" + StringManager.SQLStringFormat(reminderDismissed) + "'";
                }

                if (closed != null) {
                    closed = "'" + StringManager.SQLStringFormat(closed) + "'";
                }

                if (taskNotes != null) {
                    taskNotes = "'" + StringManager.SQLStringFormat(taskNotes) + "'";
                }

                if (postTaskNotes != null) {
                    postTaskNotes = "'" + StringManager.SQLStringFormat(postTaskNotes) + "'";
                }

                String query = " select ID " +
                               " from   tblTask " +
                               " where  OldID = " + oldTaskID;

                ResultSet resultSet = Params.db_statement.executeQuery(query);

                if (resultSet.next()) {
                    taskID = resultSet.getLong(1);
                    exists = true;
                }

                resultSet.close();

                if (exists == true) {
                    // ContactID is rewritten on update. A task reached from a second contact's
                    // history is therefore re-pointed to the contact processed last.
                    saveStatement = " update tblTask " +
                                    " set    ContactID = " + contactID + ", " +
                                    "        TaskType = " + taskType + ", " +
                                    "        TaskDate = " + taskDate.getDBDate() + ", " +
                                    "        TaskTime = " + taskTime.getDBDateTime() + ", " +
                                    "        TaskDuration = " + taskDuration + ", " +
                                    "        UserID = " + userID + ", " +
                                    "        Reminder = " + reminder + ", " +
                                    "        ReminderValue = " + reminderValue + ", " +
                                    "        ReminderDateTime = " + reminderDateTime.getDBDateTime() + ", " +
                                    "        ReminderDismissed = " + reminderDismissed + ", " +
                                    "        Closed = " + closed + ", " +
                                    "        Notes = " + taskNotes + ", " +
                                    "        PostTaskNotes = " + postTaskNotes + " " +
                                    " where  ID = " + taskID;

                    Params.db_statement.executeUpdate(saveStatement);
                } else {
                    // New tasks get a fresh key, while OldID keeps the source key for later
                    // re-runs.
                    taskID = IDGenerator.getID("tblTask", "ID");
                    saveStatement = " insert into tblTask " +
                                    "   (ID, " +
                                    "    OldID, " +
                                    "    ContactID, " +
                                    "    TaskType, " +
                                    "    TaskDate, " +
                                    "    TaskTime, " +
                                    "    TaskDuration, " +
                                    "    UserID, " +
                                    "    Reminder, " +
                                    "    ReminderValue, " +
                                    "    ReminderDateTime, " +
                                    "    ReminderDismissed, " +
                                    "    Closed, " +
                                    "    Notes, " +
                                    "    PostTaskNotes) " +
                                    " values (" + taskID + "," +
                                    oldTaskID + "," +
                                    contactID + "," +
                                    taskType + "," +
                                    taskDate.getDBDate() + "," +
                                    taskTime.getDBDateTime() + "," +
                                    taskDuration + "," +
                                    userID + "," +
                                    reminder + "," +
                                    reminderValue + "," +
                                    reminderDateTime.getDBDateTime() + "," +
                                    reminderDismissed + "," +
                                    closed + "," +
                                    taskNotes + "," +
                                    postTaskNotes + ")";

                    Params.db_statement.executeUpdate(saveStatement);
                }
            } catch (SQLException ex) {
                try {
                    Params.db.rollback();
                } catch (SQLException e) {
                }

                throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" +
                                    ex.getErrorCode());
            } catch (Exception ex) {
                try {
                    Params.db.rollback();
                } catch (SQLException e) {
                }

                throw ex;
            }

            return (taskID);
        }

        // Migrate the shipping company cost record if it doesn't already exist, or update the existing record
        private void migrateShippingCompanyCost(long shippingCompanyID, long oldSupplierID, String oldSupplierName, long oldWarehouseID, String oldWarehouseName, int containerType, float shippingCost) throws Exception {
            // Maps the cost's supplier and warehouse to their new IDs, then upserts the cost under
            // the company. This requires suppliers and warehouses to have been migrated into the
            // new tables already.
            String saveStatement;
            boolean exists = false;
            long supplierID = 0L;
            long warehouseID = 0L;

            // A source supplier ID of 0 skips the lookup and leaves the new ID at 0. A non-zero ID
            // with no migrated supplier is an error. The warehouse block below works the same way.
            if (oldSupplierID != 0L) {
                String query = " select ID " +
                               " from   tblSupplier " +
                               " where  OldID = " + oldSupplierID;

                try {
                    ResultSet resultSet = Params.db_statement.executeQuery(query);

                    if (resultSet.next()) {
                        supplierID = resultSet.getLong(1);
                    }

                    resultSet.close();
                } catch (SQLException ex) {
                    try {
                        Params.db.rollback();
                    } catch (SQLException e) {
                    }

                    throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" +
                                        ex.getErrorCode());
                }

                // This throw is outside the local try, so no rollback happens here; the catch in
                // migrateData rolls back and reports the message.
                if (supplierID == 0L) {
                    throw new Exception("No supplier record found for " + oldSupplierName);
                }
            }

            if (oldWarehouseID != 0L) {
                String query = " select ID " +
                               " from   tblWarehouse " +
                               " where  OldID = " + oldWarehouseID;

                try {
                    ResultSet resultSet = Params.db_statement.executeQuery(query);

                    if (resultSet.next()) {
                        warehouseID = resultSet.getLong(1);
                    }

                    resultSet.close();
                } catch (SQLException ex) {
                    try {
                        Params.db.rollback();
                    } catch (SQLException e) {
                    }

                    throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" +
                                        ex.getErrorCode());
                }

                if (warehouseID == 0L) {
                    throw new Exception("No warehouse record found for " + oldWarehouseName);
                }
            }

            int ID = 0;

            // Costs are matched on company, supplier, warehouse and container type. The update
            // then writes those same four values back along with the new cost.
            String query = " select ID " +
                           " from   tblShippingCompanyCost " +
                           " where  ShippingCompanyID = " + shippingCompanyID + " and " +
                           "    SupplierID = " + supplierID + " and " +
                           "    WarehouseID = " + warehouseID + " and " +
                           "    ContainerType = " + containerType;

            try {
                ResultSet resultSet = Params.db_statement.executeQuery(query);

                if (resultSet.next()) {
                    ID = resultSet.getInt(1);
                    exists = true;
                }

                resultSet.close();

                // Only the cost really changes on update, since the other columns equal the values
                // just matched.
                if (exists == true) {
                    saveStatement = " update tblShippingCompanyCost " +
                                    " set    SupplierID = " + supplierID + ", " +
                                    "        WarehouseID = " + warehouseID + ", " +
                                    "        ContainerType = " + containerType + ", " +
                                    "        ShippingCost = " + shippingCost + " " +
                                    " where  ShippingCompanyID = " + shippingCompanyID + " and " +
                                    "    ID = " + ID;

                    Params.db_statement.executeUpdate(saveStatement);
                } else {
                    // New costs are numbered per company as max + 1, so a company's first cost is
                    // 1.
                    ID = getShippingCompanyCostID(shippingCompanyID);

                    saveStatement = " insert into tblShippingCompanyCost " +
                                    "   (ShippingCompanyID, " +
                                    "    ID, " +
                                    "    SupplierID, " +
                                    "    WarehouseID, " +
                                    "    ContainerType, " +
                                    "    ShippingCost) " +
                                    " values (" + shippingCompanyID + "," +
                                    ID + "," +
                                    supplierID + "," +
                                    warehouseID + "," +
                                    containerType + "," +
                                    shippingCost + ")";

                    Params.db_statement.executeUpdate(saveStatement);
                }
            } catch (SQLException ex) {
                try {
                    Params.db.rollback();
                } catch (SQLException e) {
                }

                throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" +
                                    ex.getErrorCode());
            } catch (Exception ex) {
                try {
                    Params.db.rollback();
                } catch (SQLException e) {
                }

                throw ex;
            }
        }

        // Get the next shipping company cost ID for a shipping company
        public int getShippingCompanyCostID(long shippingCompanyID) throws Exception {
            // MAX(ID) is NULL when the company has no costs. getInt reads that as 0, which gives
            // 1.
            int ID = 0;

            String query = " select MAX(ID) " +
                           " from   tblShippingCompanyCost " +
                           " where  ShippingCompanyID = " + shippingCompanyID;

            try {
                ResultSet resultSet = Params.db_statement.executeQuery(query);

                if (resultSet.next()) {
                    ID = resultSet.getInt(1);
                }

                resultSet.close();
            } catch (SQLException ex) {
                throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" +
                                    ex.getErrorCode());
            }

            ID++;
            return (ID);
        }

        // Migrate the currency if it doesn't already exist
        private int migrateCurrency(String currencyCode) throws Exception {
            // Returns 0 for a null or empty code. Otherwise it returns the ID of the existing or
            // newly inserted currency row.
            int currencyID = 0;

            if (currencyCode != null) {
                // Emptiness is tested before trimming. A code made only of spaces passes this
                // test, trims to empty, and is then looked up as the empty literal.
                if (!currencyCode.equals("")) {
                    currencyCode = "'" + StringManager.SQLStringFormat(currencyCode.trim()) + "'";

                    String name = null;

                    // These checks compare the quoted, trimmed code. Only these four codes get a
                    // display name; any other code gets NULL as its name.
                    if (currencyCode.equals("'GBP'")) {
                        name = "'Pound Sterling (\u00a3)'";
                    }

                    if (currencyCode.equals("'USD'")) {
                        name = "'US Dollar ($)'";
                    }

                    if (currencyCode.equals("'EUR'")) {
                        name = "'Euro (\u20ac)'";
                    }

                    if (currencyCode.equals("'CZK'")) {
                        name = "'Czech Republic Koruna'";
                    }

                    String saveStatement;
                    boolean exists = false;

                    String query = " select ID " +
                                   " from   tblCurrency " +
                                   " where  Code = " + currencyCode;

                    try {
                        ResultSet resultSet = Params.db_statement.executeQuery(query);

                        if (resultSet.next()) {
                            currencyID = resultSet.getInt(1);
                            exists = true;
                        }

                        resultSet.close();

                        if (exists == false) {
                            // IDGenerator's result is narrowed to int to fit the int currency ID.
                            currencyID = (int) IDGenerator.getID("tblCurrency", "ID");

                            saveStatement = " insert into tblCurrency " +
                                            "   (ID, " +
                                            "    Code, " +
                                            "    Name) " +
                                            " values (" + currencyID + "," +
                                            currencyCode + "," +
                                            name + ")";

                            Params.db_statement.executeUpdate(saveStatement);
                        }
                    } catch (SQLException ex) {
                        try {
                            Params.db.rollback();
                        } catch (SQLException e) {
                        }

                        throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" +
                                            ex.getErrorCode());
                    } catch (Exception ex) {
                        try {
                            Params.db.rollback();
                        } catch (SQLException e) {
                        }

                        throw ex;
                    }

                    // Migrate the currency exchange rates
                    migrateCurrencyExchangeRates(currencyCode, currencyID);
                }
            }

            // For a non-empty code, migrateCurrencyExchangeRates has already run above, on every
            // call and even when the currency already existed. New source rates therefore reach
            // the new table.
            return (currencyID);
        }

        // Migrate the currency exchange rates
        private void migrateCurrencyExchangeRates(String currencyCode, int currencyID) throws Exception {
            // Copies each source exchange rate for this currency that is not yet present in the
            // new table for the same currency and effective date.
            LightDateField effectiveDate = new LightDateField();

            effectiveDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);

            // currencyCode arrives already quoted by migrateCurrency, so it goes straight into the
            // where clause.
            String query = " select EffectiveDate,  " +
                           "        ExchangeRate " +
                           " from   tblExchangeRate " +
                           " where  CurrencyCode = " + currencyCode;

            try {
                // Uses old_db_statement2. That statement is free only because migrateCurrency is
                // reached from migrateShippingCompany before migrateData opens its address cursor
                // on it.
                ResultSet resultSet = Params.old_db_statement2.executeQuery(query);

                while (resultSet.next()) {
                    effectiveDate.setDate(resultSet.getDate(1));

                    float exchangeRate = resultSet.getFloat(2);
                    boolean exists = false;

                    // Existing rates are matched on currency and date only, and they are never
                    // updated. A changed source rate for a date already present is not copied.
                    String query2 = " select ID " +
                                    " from   tblExchangeRate " +
                                    " where  CurrencyID = " + currencyID + " and " +
                                    "    EffectiveDate = " + effectiveDate.getDBQueryDate();

                    ResultSet resultSet2 = Params.db_statement.executeQuery(query2);

                    if (resultSet2.next()) {
                        exists = true;
                    }

                    resultSet2.close();

                    if (exists == false) {
                        int ID = (int) IDGenerator.getID("tblExchangeRate", "ID");

                        String saveStatement = " insert into tblExchangeRate " +
                                               "   (ID, " +
                                               "    CurrencyID, " +
                                               "    EffectiveDate, " +
                                               "    ExchangeRate) " +
                                               " values (" + ID + "," +
                                               currencyID + "," +
                                               effectiveDate.getDBDate() + "," +
                                               exchangeRate + ")";

                        Params.db_statement.executeUpdate(saveStatement);
                    }
                }

                resultSet.close();
            } catch (SQLException ex) {
                try {
                    Params.db.rollback();
                } catch (SQLException e) {
                }

                throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" +
                                    ex.getErrorCode());
            } catch (Exception ex) {
                try {
                    Params.db.rollback();
                } catch (SQLException e) {
                }

                throw ex;
            }
        }

        // Migrate the address type if it doesn't already exist
        private int migrateAddressType(String addressType) throws Exception {
            // Find-or-create by name. It returns 0 for null or empty input, and a new row holds
            // only an ID and the name.
            int addressTypeID = 0;

            if (addressType != null) {
                // Emptiness is tested before trimming, so a value of only spaces is looked up and
                // stored as the empty literal.
                if (!addressType.equals("")) {
                    addressType = "'" + StringManager.SQLStringFormat(addressType.trim()) + "'";

                    String saveStatement;
                    boolean exists = false;

                    String query = " select ID " +
                                   " from   tblAddressType " +
                                   " where  Name = " + addressType;

                    try {
                        ResultSet resultSet = Params.db_statement.executeQuery(query);

                        if (resultSet.next()) {
                            addressTypeID = resultSet.getInt(1);
                            exists = true;
                        }

                        resultSet.close();

                        if (exists == false) {
                            addressTypeID = (int) IDGenerator.getID("tblAddressType", "ID");

                            saveStatement = " insert into tblAddressType " +
                                            "   (ID, " +
                                            "    Name) " +
                                            " values (" + addressTypeID + "," +
                                            addressType + ")";

                            Params.db_statement.executeUpdate(saveStatement);
                        }

                        return (addressTypeID);
                    } catch (SQLException ex) {
                        try {
                            Params.db.rollback();
                        } catch (SQLException e) {
                        }

                        throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" +
                                            ex.getErrorCode());
                    } catch (Exception ex) {
                        try {
                            Params.db.rollback();
                        } catch (SQLException e) {
                        }

                        throw ex;
                    }
                }
            }

            return (addressTypeID);
        }

        // Migrate the contact position if it doesn't already exist
        private int migrateContactPosition(String contactPosition) throws Exception {
            // Same find-or-create pattern as migrateAddressType, applied to contact positions: it
            // returns 0 for null or empty input and never updates an existing name.
            int contactPositionID = 0;

            if (contactPosition != null) {
                if (!contactPosition.equals("")) {
                    contactPosition = "'" + StringManager.SQLStringFormat(contactPosition.trim()) + "'";

                    String saveStatement;
                    boolean exists = false;

                    String query = " select ID " +
                                   " from   tblContactPosition " +
                                   " where  Name = " + contactPosition;

                    try {
                        ResultSet resultSet = Params.db_statement.executeQuery(query);

                        if (resultSet.next()) {
                            contactPositionID = resultSet.getInt(1);
                            exists = true;
                        }

                        resultSet.close();

                        if (exists == false) {
                            contactPositionID = (int) IDGenerator.getID("tblContactPosition", "ID");

                            saveStatement = " insert into tblContactPosition " +
                                            "   (ID, " +
                                            "    Name) " +
                                            " values (" + contactPositionID + "," +
                                            contactPosition + ")";

                            Params.db_statement.executeUpdate(saveStatement);
                        }

                        return (contactPositionID);
                    } catch (SQLException ex) {
                        try {
                            Params.db.rollback();
                        } catch (SQLException e) {
                        }

                        throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" +
                                            ex.getErrorCode());
                    } catch (Exception ex) {
                        try {
                            Params.db.rollback();
                        } catch (SQLException e) {
                        }

                        throw ex;
                    }
                }
            }

            return (contactPositionID);
        }

        // Migrate the user if it doesn't already exist
        private void migrateUser(String userID, String userName) throws Exception {
            // Inserts the user only when the ID is absent, and an existing user's name is never
            // updated. A null or empty ID does nothing at all.
            if (userID != null) {
                if (!userID.equals("")) {
                    userID = "'" + StringManager.SQLStringFormat(userID.trim()) + "'";

                    // A null name stays null and is written as NULL.
                    if (userName != null) {
                        userName = "'" + StringManager.SQLStringFormat(userName.trim()) + "'";
                    }

                    String saveStatement;
                    boolean exists = false;

                    String query = " select 0 " +
                                   " from   tblUser " +
                                   " where  UserID = " + userID;

                    try {
                        ResultSet resultSet = Params.db_statement.executeQuery(query);

                        if (resultSet.next()) {
                            exists = true;
                        }

                        resultSet.close();

                        if (exists == false) {
                            saveStatement = " insert into tblUser " +
                                            "   (UserID, " +
                                            "    UserName) " +
                                            " values (" + userID + "," +
                                            userName + ")";

                            Params.db_statement.executeUpdate(saveStatement);
                        }
                    } catch (SQLException ex) {
                        try {
                            Params.db.rollback();
                        } catch (SQLException e) {
                        }

                        throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" +
                                            ex.getErrorCode());
                    } catch (Exception ex) {
                        try {
                            Params.db.rollback();
                        } catch (SQLException e) {
                        }

                        throw ex;
                    }
                }
            }
        }
    }
}
