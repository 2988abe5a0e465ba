/*
 * Copies distribution band rates, their cost bands and the tariffs that point to them from the old
 * database into the new one, while a small dialog shows progress. Pressing Start launches a worker
 * thread that first counts the source band rates, then walks them one at a time. For each one it
 * upserts the band rate by OldID, then upserts its cost rows and tariffs under the band rate's new
 * ID. Reads go through the Params.old_db_statement pair and writes through Params.db_statement,
 * with Params.db committed every hundred band rates and at the end, and rolled back on any error.
 * Progress and errors are handed to the Swing event thread through EventQueue.invokeLater, and
 * Cancel or closing the dialog clears a flag that the worker checks after each band rate.
 */
package com.welrira.hsl;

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

public class MigrateDistributionCosts {

    /**
     * Total band rates in the source table, set once by init before any row is read; init refuses
     * zero, so setProgress never divides by zero.
     */
    private int numberOfRecords = 0;
    /**
     * Band rates finished so far; written only by the worker thread and copied by setProgress
     * before it hands them to the event thread.
     */
    private int recordCount = 0;
    /**
     * Band rates written since the last commit; when it reaches commitRate the connection is
     * committed and the count restarts at zero, so with a rate of 100 a failure rolls back at most
     * the 99 finished band rates since the last commit plus the one in progress.
     */
    private int commitCount = 0;
    private int commitRate = 100;

    private EscapeDialog dialog;
    private JProgressBar progressBar;
    private JLabel progressLabel;
    private JButton start = new JButton("Start");
    private JButton cancel = new JButton("Cancel");

    /**
     * Null until Start is pressed; the window listener checks for null, while the Cancel handler
     * relies on Cancel staying disabled until Start has created the worker.
     */
    private MigrateDistributionCosts.MigrateDataThread migrateDataThread = null;

    /**
     * The constructor only builds and shows the dialog; the migration itself waits for the Start
     * button.
     */
    public MigrateDistributionCosts() {

        createDialog();
    } // constructor

    private void createDialog() {

        dialog = new EscapeDialog(Params.frame, "Migrate Distribution Tariffs", true);
        // Both closing and closed events ask a running worker to stop; the worker only notices
        // after finishing the band rate it is on, so closing the dialog never stops it in the
        // middle of a band rate.
        dialog.addWindowListener(
                new WindowAdapter() {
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
                }
        );
        // The bar runs from 0 to 100 because setProgress feeds it a rounded percentage, not a
        // record count.
        progressBar
                = new JProgressBar(
                        JProgressBar.HORIZONTAL,
                        0,
                        100);
        progressBar.setPreferredSize(new java.awt.Dimension(450, 25));
        // String painting lets the bar show the percentage text that setProgress sets.
        progressBar.setStringPainted(true);
        progressLabel = new JLabel(" ");
        progressLabel.setFont(progressLabel.getFont().deriveFont(Font.PLAIN));
        progressLabel.setForeground(Color.black);
        start.addActionListener(
                new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent ae) {
                        // The buttons are flipped before the thread starts so Start cannot launch
                        // a second worker over the same shared counters; if starting fails they
                        // are flipped back and the message is shown.
                        try {
                            start.setEnabled(false);
                            cancel.setEnabled(true);
                            startExport();
                        } catch (Exception ex) {
                            start.setEnabled(true);
                            cancel.setEnabled(false);
                            JOptionPane.showMessageDialog(dialog, ex.getMessage(),
                                    "Error", JOptionPane.ERROR_MESSAGE);
                        }
                    }
                });
        cancel.setMnemonic('S');
        cancel.setEnabled(false);
        cancel.addActionListener(
                new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent ae) {
                        // Only clears the worker's keepRunning flag; rows written since the last
                        // commit are still committed when the loop exits.
                        migrateDataThread.cancel();
                    }
                });
        //
        // Create panels
        //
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
        // Two rows with as many columns as needed, so Start sits above Cancel.
        controlPanel.setLayout(new GridLayout(2, 0, 0, 5));
        controlPanel.add(start);
        controlPanel.add(cancel);
        controlPanel.setBorder(new EmptyBorder(20, 0, 5, 5));
        //
        // Add to main panels
        //
        dialog.getContentPane().add(detailBox, BorderLayout.CENTER);
        dialog.getContentPane().add(controlPanel, BorderLayout.EAST);
        dialog.pack();
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension dialogSize = dialog.getSize();
        // An over-tall dialog is shrunk to half the screen height and an over-wide one to the full
        // screen width, then centred; for example a 1920 by 1080 screen and a 500 by 120 dialog
        // give a location of 710, 480.
        if (dialogSize.height > screenSize.height) {
            dialogSize.height = screenSize.height / 2;
        }
        if (dialogSize.width > screenSize.width) {
            dialogSize.width = screenSize.width;
        }
        dialog.setLocation((screenSize.width - dialogSize.width) / 2, (screenSize.height - dialogSize.height) / 2);
        dialog.setVisible(true);
    } // createDialog

    /**
     * Each call creates a fresh worker and replaces the field, which is why Start is disabled
     * while one runs.
     */
    private void startExport() throws Exception {

        migrateDataThread = new MigrateDataThread();
        migrateDataThread.start();
    } // startExport

    /**
     * Computes the percentage on the worker thread and copies the counters into finals so the
     * event thread shows one consistent snapshot; for example 37 of 250 records gives 14.8,
     * rounded to 15.
     */
    private void setProgress() {

        Double progressPct = new Double(Math.round(((double) recordCount / numberOfRecords) * 100));
        final int progress = progressPct.intValue();
        final int count = recordCount;
        final int total = numberOfRecords;
        EventQueue.invokeLater(
                new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setValue(progress);
                        progressBar.setString(progress + "%");
                        // The default locale's number format adds grouping, so 12345 may show as
                        // 12,345.
                        NumberFormat numberFormat = NumberFormat.getInstance();
                        progressLabel.setText("    " + numberFormat.format(count) + " records exported"
                                + " [out of " + numberFormat.format(total) + "]");
                    }
                }
        );
    } // setProgress

    private void exportComplete() {
    }

    /**
     * Can be called from any thread; the message box is queued onto the event thread and parented
     * to Params.frame rather than to the migration dialog.
     */
    public void threadException(final String exceptionMessage, final String exceptionTitle) {

        EventQueue.invokeLater(
                new Runnable() {
                    @Override
                    public void run() {
                        JOptionPane.showMessageDialog(Params.frame, exceptionMessage,
                                exceptionTitle, JOptionPane.ERROR_MESSAGE);
                    }
                }
        );
    } // threadException

    /**
     * Runs the whole migration off the event thread: init counts the source rows, migrateData
     * copies them, and on success the dialog is disposed.
     */
    class MigrateDataThread extends Thread {

        /**
         * Set false by cancel from the event thread and read by the worker once per band rate.
         */
        private boolean keepRunning = true;

        @Override
        public void run() {

            try {
                init();
                migrateData();
                // Disposal runs on the event thread; it also happens after a cancelled run,
                // because migrateData returns normally when the flag is cleared.
                EventQueue.invokeLater(
                        new Runnable() {
                            @Override
                            public void run() {
                                dialog.dispose();
                            }
                        }
                );
            } catch (Exception e) {
                // On failure the dialog stays open with Cancel disabled, and the error message,
                // which already carries SQL state and error code for database errors, is shown
                // over the main frame.
                EventQueue.invokeLater(
                        new Runnable() {
                            @Override
                            public void run() {
                                cancel.setEnabled(false);
                            }
                        }
                );
                threadException(e.getMessage(), "Error");
            }
        } // run

        public void cancel() {
            keepRunning = false;
        } // cancel

        private void init() throws Exception {

            // Counts the rows the progress bar is measured against; this must run before
            // migrateData so numberOfRecords is set.
            String countQuery = " select count(*)"
                    + " from   tblDistributionBandRate";
            try {
                ResultSet resultSet = Params.old_db_statement.executeQuery(countQuery);
                if (resultSet.next()) {
                    numberOfRecords = resultSet.getInt(1);
                }
                resultSet.close();
            } catch (SQLException ex) {
                // Database errors are rewrapped as plain exceptions whose message adds the SQL
                // state and the vendor error code, the same shape used throughout the worker.
                throw new Exception(ex.getMessage() + " [" + ex.getSQLState()
                        + "] Database error code:" + ex.getErrorCode());
            }
            // An empty source table is treated as an error, which also keeps setProgress from
            // dividing by zero.
            if (numberOfRecords == 0) {
                throw new Exception("No matching records found");
            }
        } // init 

        private void migrateData() throws Exception {

            // The outer loop reads band rates from the old database; each one is copied before its
            // cost rows and tariffs, because those children need the new band rate ID it returns.
            String query = " select ID,"
                    + "        BandRateCode,"
                    + "        MinimumCost"
                    + " from   tblDistributionBandRate";
            try {
                ResultSet resultSet = Params.old_db_statement.executeQuery(query);
                while (resultSet.next()) {
                    long oldDistributionBandRateID = resultSet.getLong(1);
                    String bandRateCode = resultSet.getString(2);
                    float minimumCost = resultSet.getFloat(3);
                    long distributionBandRateID = migrateDistributionBandRate(oldDistributionBandRateID, bandRateCode, minimumCost);
                    String query2 = " select ID,"
                            + "        LitresOrCases,"
                            + "        ValueFrom,"
                            + "        ValueTo,"
                            + "        DistributionCost"
                            + " from   tblDistributionBandRateCost"
                            + " where  BandRateID = " + oldDistributionBandRateID;
                    // Child rows are read on a second statement because, under JDBC, running a new
                    // query on the statement that produced the outer result set would close that
                    // result set.
                    ResultSet resultSet2 = Params.old_db_statement2.executeQuery(query2);
                    while (resultSet2.next()) {
                        int ID = resultSet2.getInt(1);
                        int litresOrCases = resultSet2.getInt(2);
                        int valueFrom = resultSet2.getInt(3);
                        int valueTo = resultSet2.getInt(4);
                        float distributionCost = resultSet2.getFloat(5);
                        migrateDistributionBandRateCost(distributionBandRateID, ID, litresOrCases,
                                valueFrom, valueTo, distributionCost);
                    }
                    resultSet2.close();
                    // The left join keeps tariffs with no matching warehouse; their warehouse ID
                    // column is then SQL NULL, which getLong reads as 0, and the warehouse name is
                    // fetched only for an error message.
                    query2 = " select tblDistributionTariff.ID,"
                            + "        tblWarehouse.ID,"
                            + "        tblWarehouse.Name,"
                            + "        tblDistributionTariff.Postcode"
                            + " from   tblDistributionTariff"
                            + " left join tblWarehouse on"
                            + "     tblWarehouse.iD = tblDistributionTariff.WarehouseID"
                            + " where  tblDistributionTariff.BandRateID = " + oldDistributionBandRateID;
                    resultSet2 = Params.old_db_statement2.executeQuery(query2);
                    while (resultSet2.next()) {
                        int oldDistributionTariffID = resultSet2.getInt(1);
                        long oldWarehouseID = resultSet2.getLong(2);
                        String warehouseName = resultSet2.getString(3);
                        String postcode = resultSet2.getString(4);
                        migrateDistributionTariff(oldDistributionTariffID,
                                oldWarehouseID, warehouseName, postcode,
                                distributionBandRateID);
                    }
                    resultSet2.close();
                    // Cancel is checked only after a band rate and all its children are written,
                    // so the loop never stops half-way through one; the break skips the counters
                    // but still reaches the final commit.
                    if (!keepRunning) {
                        break;
                    }
                    commitCount++;
                    // Committing every 100 band rates means a failure rolls back only the band
                    // rates since the last commit, not the whole run.
                    if (commitCount == commitRate) {
                        Params.db.commit();
                        commitCount = 0;
                    }
                    recordCount++;
                    setProgress();
                    // A one-nanosecond sleep gives other threads, including the event thread, a
                    // chance to run between rows.
                    sleep(0, 1);
                }
                resultSet.close();
                // Commits the final partial batch, including the work done before a cancel.
                Params.db.commit();
            } catch (SQLException ex) {
                // Any failure rolls back the uncommitted batch and rethrows; batches already
                // committed stay in the new database, and a failing rollback is ignored so the
                // original error surfaces.
                try {
                    Params.db.rollback();
                } catch (SQLException ex2) {
                }
                throw new Exception(ex.getMessage() + " [" + ex.getSQLState()
                        + "] Database error code:" + ex.getErrorCode());
            } catch (Exception ex) {
                try {
                    Params.db.rollback();
                } catch (SQLException ex2) {
                }
                throw ex;
            }
            if (keepRunning) {
                exportComplete();
            }
        } // migrateData 

        /**
         * Upserts one band rate keyed by OldID and returns its ID in the new database; running the
         * migration twice updates the same row instead of inserting a duplicate.
         */
        private long migrateDistributionBandRate(long oldDistributionBandRateID,
                String bandRateCode, float minimumCost) throws Exception {

            long distributionBandRateID = 0;

            // The code is trimmed, passed through StringManager.SQLStringFormat and quoted; a null
            // code is left as null, which string concatenation writes as the SQL keyword null.
            if (bandRateCode != null) {
                bandRateCode = "'" + StringManager.SQLStringFormat(bandRateCode.trim()) + "'";
            }

            String saveStatement = "";

            boolean exists = false;
            String query = " select ID"
                    + " from   tblDistributionBandRate"
                    + " where  OldID = " + oldDistributionBandRateID;
            try {
                ResultSet resultSet = Params.db_statement.executeQuery(query);
                if (resultSet.next()) {
                    distributionBandRateID = resultSet.getLong(1);
                    exists = true;
                }
                resultSet.close();

                if (exists) {
                    saveStatement
                            = " update tblDistributionBandRate set"
                            + "    BandRateCode = " + bandRateCode + ","
                            + "        MinimumCost = " + minimumCost
                            + " where  ID = " + distributionBandRateID;
                    Params.db_statement.executeUpdate(saveStatement);
                } else {
                    // New rows take their ID from IDGenerator for tblDistributionBandRate, and the
                    // old ID goes into OldID so later runs find the row.
                    distributionBandRateID = (int) IDGenerator.getID("tblDistributionBandRate", "ID");
                    saveStatement
                            = " insert into tblDistributionBandRate"
                            + "   (ID,"
                            + "    OldID,"
                            + "    BandRateCode,"
                            + "    MinimumCost)"
                            + " values ("
                            + distributionBandRateID + ","
                            + oldDistributionBandRateID + ","
                            + bandRateCode + ","
                            + minimumCost + ")";
                    Params.db_statement.executeUpdate(saveStatement);
                }
                return distributionBandRateID;
            } catch (SQLException ex) {
                // This rollback undoes the whole uncommitted batch, not just this row;
                // migrateData's handler rolls back again before passing the error up.
                try {
                    Params.db.rollback();
                } catch (SQLException ex2) {
                }
                throw new Exception(ex.getMessage() + " [" + ex.getSQLState()
                        + "] Database error code:" + ex.getErrorCode());
            } catch (Exception ex) {
                try {
                    Params.db.rollback();
                } catch (SQLException ex2) {
                }
                throw ex;
            }
        } // migrateDistributionBandRate 

        /**
         * Cost rows have no OldID; they are matched by the new band rate ID together with the cost
         * row's own old ID, which is copied unchanged into the ID column.
         */
        private void migrateDistributionBandRateCost(long distributionBandRateID,
                int ID, int litresOrCases, int valueFrom, int valueTo,
                float distributionCost) throws Exception {

            String saveStatement = "";

            boolean exists = false;
            // Selecting the constant 0 only tests whether the pair already exists.
            String query = " select 0"
                    + " from   tblDistributionBandRateCost"
                    + " where  BandRateID = " + distributionBandRateID
                    + " and    ID = " + ID;
            try {
                ResultSet resultSet = Params.db_statement.executeQuery(query);
                if (resultSet.next()) {
                    exists = true;
                }
                resultSet.close();

                if (exists) {
                    saveStatement
                            = " update tblDistributionBandRateCost set"
                            + "    LitresOrCases = " + litresOrCases + ","
                            + "        ValueFrom = " + valueFrom + ","
                            + "        ValueTo = " + valueTo + ","
                            + "        DistributionCost = " + distributionCost
                            + " where  BandRateID = " + distributionBandRateID
                            + " and    ID = " + ID;
                    Params.db_statement.executeUpdate(saveStatement);
                } else {
                    saveStatement
                            = " insert into tblDistributionBandRateCost"
                            + "   (BandRateID,"
                            + "    ID,"
                            + "    LitresOrCases,"
                            + "    ValueFrom,"
                            + "    ValueTo,"
                            + "    DistributionCost)"
                            + " values ("
                            + distributionBandRateID + ","
                            + ID + ","
                            + litresOrCases + ","
                            + valueFrom + ","
                            + valueTo + ","
                            + distributionCost + ")";
                    Params.db_statement.executeUpdate(saveStatement);
                }
            } catch (SQLException ex) {
                try {
                    Params.db.rollback();
                } catch (SQLException ex2) {
                }
                throw new Exception(ex.getMessage() + " [" + ex.getSQLState()
                        + "] Database error code:" + ex.getErrorCode());
            } catch (Exception ex) {
                try {
                    Params.db.rollback();
                } catch (SQLException ex2) {
                }
                throw ex;
            }
        } // migrateDistributionBandRateCost 

        /**
         * Upserts one tariff keyed by OldID, first mapping its old warehouse to the new warehouse
         * ID and linking it to the new band rate ID.
         */
        private void migrateDistributionTariff(long oldDistributionTariffID,
                long oldWarehouseID, String warehouseName, String postcode,
                long distributionBandRateID) throws Exception {

            long distributionTariffID = 0;

            long warehouseID = 0;
            // An old warehouse ID of 0, which is also what a missing join row yields, skips the
            // lookup and stores warehouse 0; any other ID must already exist in the new
            // tblWarehouse under OldID.
            if (oldWarehouseID != 0) {
                boolean exists = false;
                String query = " select ID"
                        + " from   tblWarehouse"
                        + " where  OldID = " + oldWarehouseID;
                try {
                    ResultSet resultSet = Params.db_statement.executeQuery(query);
                    if (resultSet.next()) {
                        warehouseID = resultSet.getLong(1);
                        exists = true;
                    }
                    resultSet.close();
                } catch (SQLException ex) {
                    try {
                        Params.db.rollback();
                    } catch (SQLException ex2) {
                    }
                    throw new Exception(ex.getMessage() + " [" + ex.getSQLState()
                            + "] Database error code:" + ex.getErrorCode());
                }
                // A tariff whose warehouse has not been migrated stops the run; this throw is
                // outside the try, so the rollback happens in migrateData's handler.
                if (!exists) {
                    throw new Exception("No warehouse record found for " + warehouseName);
                }
            }
            // The postcode is escaped and quoted like the band rate code, with null written as the
            // SQL keyword null.
            if (postcode != null) {
                postcode = "'" + StringManager.SQLStringFormat(postcode.trim()) + "'";
            }

            String saveStatement = "";

            boolean exists = false;
            String query = " select ID"
                    + " from   tblDistributionTariff"
                    + " where  OldID = " + oldDistributionTariffID;
            try {
                ResultSet resultSet = Params.db_statement.executeQuery(query);
                if (resultSet.next()) {
                    distributionTariffID = resultSet.getLong(1);
                    exists = true;
                }
                resultSet.close();

                if (exists) {
                    saveStatement
                            = " update tblDistributionTariff set"
                            + "    WarehouseID = " + warehouseID + ","
                            + "        Postcode = " + postcode + ","
                            + "        BandRateID = " + distributionBandRateID
                            + " where  ID = " + distributionTariffID;
                    Params.db_statement.executeUpdate(saveStatement);
                } else {
                    // New tariffs take an ID from IDGenerator; existing ones keep theirs and have
                    // warehouse, postcode and band rate overwritten.
                    distributionTariffID = (int) IDGenerator.getID("tblDistributionTariff", "ID");
                    saveStatement
                            = " insert into tblDistributionTariff"
                            + "   (ID,"
                            + "    OldID,"
                            + "    WarehouseID,"
                            + "    Postcode,"
                            + "    BandRateID)"
                            + " values ("
                            + distributionTariffID + ","
                            + oldDistributionTariffID + ","
                            + warehouseID + ","
                            + postcode + ","
                            + distributionBandRateID + ")";
                    Params.db_statement.executeUpdate(saveStatement);
                }
            } catch (SQLException ex) {
                try {
                    Params.db.rollback();
                } catch (SQLException ex2) {
                }
                throw new Exception(ex.getMessage() + " [" + ex.getSQLState()
                        + "] Database error code:" + ex.getErrorCode());
            } catch (Exception ex) {
                try {
                    Params.db.rollback();
                } catch (SQLException ex2) {
                }
                throw ex;
            }
        } // migrateDistributionTariff 

    } // class MigrateDataThread
    
} // class MigrateDistributionCosts
