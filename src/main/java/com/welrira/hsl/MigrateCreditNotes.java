/*
 * Copies credit notes and their line items from the old database into the current one, showing a
 * progress dialog while it runs. Pressing Start launches a background thread. The thread counts
 * the source notes, then walks each note and upserts it and its items. Old customer, warehouse,
 * product and stock item IDs are mapped to new rows through their OldID columns. Work is committed
 * in batches of notes, and a failure rolls back the uncommitted batch and reports the message. The
 * counters below are shared by the worker thread and setProgress, and Cancel or closing the window
 * only sets a flag that the worker checks once per note.
 */
package com.welrira.hsl;

import com.welrira.textfields.LightDateField;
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

public class MigrateCreditNotes {
    /**
     * Total source credit notes, set by init before any migration; init throws on zero, so
     * setProgress never divides by it when it is zero.
     */
    private int numberOfRecords = 0;
    /**
     * Notes fully migrated so far; incremented once per note after its items are written.
     */
    private int recordCount = 0;

    /**
     * Notes written since the last commit. With commitRate 100 and 250 notes, commits happen after
     * notes 100 and 200, and the final commit after the loop covers 201 to 250.
     */
    private int commitCount = 0;
    private int commitRate = 100;


    private EscapeDialog dialog;
    private JProgressBar progressBar;
    private JLabel progressLabel;
    private JButton start = new JButton("Start");
    private JButton cancel = new JButton("Cancel");
    /**
     * Null until Start is pressed, which is why the window listener checks for null before
     * cancelling.
     */
    private MigrateDataThread migrateDataThread = null;

    public MigrateCreditNotes() {
        super();
        createDialog();
    }

    private void createDialog() {
        dialog = new EscapeDialog(Params.frame, "Migrate Credit Notes", true);
        dialog.addWindowListener(new WindowAdapter() {
            public void windowOpened(WindowEvent e) {
            }

            // Both closing and closed request a stop, so the worker halts after its current note
            // however the window goes away; when the worker itself disposes the dialog, the flag
            // is simply set on a thread that is already finishing.
            public void windowClosing(WindowEvent e) {
                if (migrateDataThread != null) {
                    migrateDataThread.cancel();
                }
            }

            public void windowClosed(WindowEvent e) {
                if (migrateDataThread != null) {
                    migrateDataThread.cancel();
                }
            }
        });

        progressBar = new JProgressBar(JProgressBar.HORIZONTAL, 0, 100);
        progressBar.setPreferredSize(new Dimension(450, 25));
        progressBar.setStringPainted(true);

        progressLabel = new JLabel(" ");
        progressLabel.setFont(progressLabel.getFont().deriveFont(Font.PLAIN));
        progressLabel.setForeground(Color.black);

        // Start disables itself before launching, so a second click cannot start a second worker;
        // if launching throws, both buttons are restored and the message is shown.
        start.addActionListener(new ActionListener() {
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
        cancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                // Only raises the stop flag; the worker finishes the note and items it is on
                // before it sees it.
                migrateDataThread.cancel();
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
        // Two rows and any number of columns stack Start above Cancel.
        controlPanel.setLayout(new GridLayout(2, 0, 0, 5));
        controlPanel.add(start);
        controlPanel.add(cancel);
        controlPanel.setBorder(new EmptyBorder(20, 0, 5, 5));

        dialog.getContentPane().add(detailBox, BorderLayout.CENTER);
        dialog.getContentPane().add(controlPanel, BorderLayout.EAST);

        dialog.pack();

        // Centres the dialog on the screen. Clamped sizes affect only the position and never
        // resize the dialog. For example, a 1200-pixel-tall dialog on a 1080-pixel screen is
        // treated as 540 tall, giving y = (1080 - 540) / 2 = 270.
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

        // Shown only after packing and positioning, so it appears at its final place and size.
        dialog.setVisible(true);
    }

    /**
     * Creates a new thread on each call; the previous reference, if any, is replaced.
     */
    private void startExport() throws Exception {
        migrateDataThread = new MigrateDataThread();
        migrateDataThread.start();
    }

    /**
     * Runs the migration off the event thread. On success, and also after a cancel, it disposes
     * the dialog. On any exception it disables Cancel and reports the message through
     * threadException instead of throwing.
     */
    class MigrateDataThread extends Thread {
        /**
         * Written by cancel() from the event thread and read by the migration loop once per credit
         * note.
         */
        private boolean keepRunning = true;

        public void run() {
            try {
                init();
                migrateData();
                // Reached after a normal finish and after a cancel, because cancelling breaks out
                // of the loop and still commits; so the dialog closes in both cases.
                dialog.dispose();
            } catch (Exception e) {
                cancel.setEnabled(false);
                threadException(e.getMessage(), "Error");
            }
        }

        public void cancel() {
            keepRunning = false;
        }

        /**
         * Counts every row in the old credit-note table for the progress bar. SQL errors are
         * rethrown with their state and vendor code appended, and an empty table stops the run
         * before any writes.
         */
        private void init() throws Exception {
            String countQuery = " select count(*)"
                    + " from   tblCreditNote";
            try {
                ResultSet resultSet = Params.old_db_statement.executeQuery(countQuery);
                if (resultSet.next()) {
                    numberOfRecords = resultSet.getInt(1);
                }
                resultSet.close();
            } catch (SQLException ex) {
                throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
            }
            if (numberOfRecords == 0) {
                throw new Exception("No matching records found");
            }
        }

        /**
         * Reads every old credit note. For each note it migrates the note first, to get its new
         * ID, then migrates that note's items under the new ID. The item query runs on a second
         * statement because, under JDBC, executing another query on the statement that owns the
         * open outer ResultSet would close it.
         */
        private void migrateData() throws Exception {
            // A single date field is reused for every row; setDate overwrites it before each note
            // is written.
            LightDateField raisedDate = new LightDateField();
            raisedDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);

            String query = " select tblCreditNote.ID,"
                    + "        tblCreditNote.CreditNoteNumber,"
                    + "\t     tblCreditNote.RaisedDate,"
                    + "\t     tblWarehouse.ID,"
                    + "\t     tblWarehouse.Name,"
                    + "\t     tblCustomer.ID,"
                    + "\t     tblCustomer.Name,"
                    + "\t     tblCreditNote.CustomerReference,"
                    + "\t     tblCreditNote.TotalCreditNotePrice,"
                    + "\t     tblCreditNote.TotalCreditNoteDuty,"
                    + "\t     tblCreditNote.DistributionCharge,"
                    + "\t     tblCreditNote.ExportToSage,"
                    + "\t     tblCreditNote.ExportedToSageFileID,"
                    + "\t     tblCreditNote.Notes"
                    + " from  (tblCreditNote left join tblCustomer on"
                    + "     tblCustomer.ID = tblCreditNote.CustomerID) left join tblWarehouse on"
                    + "     tblWarehouse.ID = tblCreditNote.WarehouseID";
            try {
                ResultSet resultSet = Params.old_db_statement.executeQuery(query);
                while (resultSet.next()) {
                    // All fields are read into locals before the inner item query runs, while this
                    // row is still current.
                    long oldCreditNoteID = resultSet.getLong(1);
                    String creditNoteNumber = resultSet.getString(2);
                    raisedDate.setDate(resultSet.getDate(3));
                    // The joins are left joins, so a note without a matching customer or warehouse
                    // yields SQL NULL here. getInt returns 0 for NULL, which migrateCreditNote
                    // treats as no reference and stores as 0.
                    long oldWarehouseID = resultSet.getInt(4);
                    String warehouseName = resultSet.getString(5);
                    long oldCustomerID = resultSet.getInt(6);
                    String customerName = resultSet.getString(7);
                    String customerReference = resultSet.getString(8);
                    float totalCreditNotePrice = resultSet.getFloat(9);
                    float totalCreditNoteDuty = resultSet.getFloat(10);
                    float distributionCharge = resultSet.getFloat(11);
                    String exportToSage = resultSet.getString(12);
                    long exportedToSageFileID = resultSet.getLong(13);
                    String notes = resultSet.getString(14);

                    // Returns the ID of the note in the new database, whether it was updated or
                    // newly inserted; the items below are keyed to it.
                    long creditNoteID = migrateCreditNote(oldCreditNoteID, creditNoteNumber, raisedDate, oldWarehouseID, warehouseName, oldCustomerID, customerName, customerReference,
                            totalCreditNotePrice, totalCreditNoteDuty, distributionCharge, exportToSage, exportedToSageFileID, notes);

                    // Selects items by the old note ID; the product and stock item left joins
                    // supply old IDs and a description for the error message.
                    String query2 = " select tblCreditNoteItem.ItemID,"
                            + "        tblProduct.ID,"
                            + "        tblProduct.Name,"
                            + "        tblStockItem.ID,"
                            + "        tblCreditNoteItem.UnitPrice,"
                            + "        tblCreditNoteItem.UnitDuty,"
                            + "        tblCreditNoteItem.CasesCredited,"
                            + "        tblCreditNoteItem.BottlesCredited,"
                            + "        tblCreditNoteItem.TotalPrice,"
                            + "        tblCreditNoteItem.TotalDuty"
                            + " from   (tblCreditNoteItem left join tblProduct on"
                            + "     tblProduct.ID = tblCreditNoteItem.ProductID) left join tblStockItem on"
                            + "     tblStockItem.ID = tblCreditNoteItem.StockItemID"
                            + " where  tblCreditNoteItem.CreditNoteID = " + oldCreditNoteID;
                    ResultSet resultSet2 = Params.old_db_statement2.executeQuery(query2);
                    while (resultSet2.next()) {
                        int itemID = resultSet2.getInt(1);
                        long oldProductID = resultSet2.getLong(2);
                        String productDescription = resultSet2.getString(3);
                        long oldStockItemID = resultSet2.getLong(4);
                        float unitPrice = resultSet2.getFloat(5);
                        float unitDuty = resultSet2.getFloat(6);
                        int casesCredited = resultSet2.getInt(7);
                        int bottlesCredited = resultSet2.getInt(8);
                        float totalPrice = resultSet2.getFloat(9);
                        float totalDuty = resultSet2.getFloat(10);

                        migrateCreditNoteItem(creditNoteID, itemID, oldProductID, productDescription, oldStockItemID, unitPrice, unitDuty, casesCredited, bottlesCredited, totalPrice, totalDuty);
                    }
                    resultSet2.close();
                    // Checked only after a note's items are written, so a note is never split from
                    // its items. The note just finished is not counted, but the commit after the
                    // loop still saves it.
                    if (!keepRunning) {
                        break;
                    }
                    commitCount++;
                    // Committing every commitRate notes limits how much work a later failure can
                    // roll back.
                    if (commitCount == commitRate) {
                        Params.db.commit();
                        commitCount = 0;
                    }
                    recordCount++;
                    setProgress();
                    // Brief pause on each note between progress updates.
                    sleep(0, 1);
                }
                resultSet.close();
                // Commits whatever remains since the last batch commit, including after a cancel.
                Params.db.commit();
            } catch (SQLException ex) {
                // Rollback discards only writes since the last commit; batches already committed
                // stay in the new database. A failing rollback is ignored so the original error is
                // the one reported.
                try {
                    Params.db.rollback();
                } catch (SQLException sqlE) {
                }
                throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
            } catch (Exception ex) {
                try {
                    Params.db.rollback();
                } catch (SQLException sqlE) {
                }
                throw ex;
            }
            // The completion hook is skipped when the run was cancelled.
            if (keepRunning) {
                exportComplete();
            }
        }

        /**
         * Resolves the old customer and warehouse IDs to new IDs through each table's OldID
         * column. An old ID of 0 means none and is written as 0, while a non-zero ID with no match
         * throws, naming the customer or warehouse. It then updates the note whose OldID matches,
         * or inserts a new one, so running the migration again updates rows instead of duplicating
         * them.
         */
        private long migrateCreditNote(long oldCreditNoteID, String creditNoteNumber, LightDateField raisedDate, long oldWarehouseID, String warehouseName, long oldCustomerID, String customerName, String customerReference, float totalCreditNotePrice, float totalCreditNoteDuty, float distributionCharge, String exportToSage, long exportedToSageFileID, String notes) throws Exception {
            long creditNoteID = 0;
            long customerID = 0;
            long warehouseID = 0;

            // Looked up only when the source row referenced a customer; exists distinguishes no
            // match from a match whose ID happens to be 0.
            if (oldCustomerID != 0) {
                boolean exists = false;
                String query = " select ID"
                        + " from   tblCustomer"
                        + " where  OldID = " + oldCustomerID;
                try {
                    ResultSet resultSet = Params.db_statement.executeQuery(query);
                    if (resultSet.next()) {
                        customerID = resultSet.getLong(1);
                        exists = true;
                    }
                    resultSet.close();
                } catch (SQLException ex) {
                    try {
                        Params.db.rollback();
                    } catch (SQLException sqlE) {
                    }
                    throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
                }
                if (!exists) {
                    throw new Exception("No customer record found for " + customerName);
                }
            }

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
                    } catch (SQLException sqlE) {
                    }
                    throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
                }
                if (!exists) {
                    throw new Exception("No warehouse record found for " + warehouseName);
                }
            }

            // Text values are trimmed, passed through SQLStringFormat and quoted for direct
            // concatenation. A null stays null, and string concatenation turns it into the bare
            // word null, which SQL reads as NULL.
            if (creditNoteNumber != null) {
                creditNoteNumber = "'" + StringManager.SQLStringFormat(creditNoteNumber.trim()) + "'";
            }
            if (customerReference != null) {
                customerReference = "'" + StringManager.SQLStringFormat(customerReference.trim()) + "'";
            }
            if (exportToSage != null) {
                exportToSage = "'" + StringManager.SQLStringFormat(exportToSage.trim()) + "'";
            }
            if (notes != null) {
                notes = "'" + StringManager.SQLStringFormat(notes.trim()) + "'";
            }

            String saveStatement = "";
            boolean exists = false;
            String query = " select ID"
                    + " from   tblCreditNote"
                    + " where  OldID = " + oldCreditNoteID;
            try {
                ResultSet resultSet = Params.db_statement.executeQuery(query);
                if (resultSet.next()) {
                    creditNoteID = resultSet.getLong(1);
                    exists = true;
                }
                resultSet.close();
                // An existing row keeps its ID and OldID; every other column is overwritten from
                // the source.
                if (exists) {
                    saveStatement += " update tblCreditNote set"
                            + "    CreditNoteNumber = " + creditNoteNumber
                            + ",\t     RaisedDate = " + raisedDate.getDBDate()
                            + ",\t     CustomerID = " + customerID
                            + ",\t     WarehouseID = " + warehouseID
                            + ",\t     CustomerReference = " + customerReference
                            + ",\t     TotalCreditNotePrice = " + totalCreditNotePrice
                            + ",\t     TotalCreditNoteDuty = " + totalCreditNoteDuty
                            + ",\t     DistributionCharge = " + distributionCharge
                            + ",\t     ExportToSage = " + exportToSage
                            + ",\t     ExportedToSageFileID = " + exportedToSageFileID
                            + ",\t     Notes = " + notes
                            + " where  ID = " + creditNoteID;
                    Params.db_statement.executeUpdate(saveStatement);
                } else {

                    // New notes get their ID from IDGenerator for the tblCreditNote ID column.
                    creditNoteID = (int) IDGenerator.getID("tblCreditNote", "ID");

                    // OldID is stored so later runs, and any lookups against this table, can find
                    // the row by its old ID.
                    saveStatement = " insert into tblCreditNote"
                            + "   (ID"
                            + ",    OldID"
                            + ",    CreditNoteNumber"
                            + ",\t RaisedDate"
                            + ",\t CustomerID"
                            + ",\t WarehouseID"
                            + ",\t CustomerReference"
                            + ",\t TotalCreditNotePrice"
                            + ",\t TotalCreditNoteDuty"
                            + ",\t DistributionCharge"
                            + ",\t ExportToSage"
                            + ",\t ExportedToSageFileID"
                            + ",\t Notes)"
                            + " values ("
                            + creditNoteID
                            + "," + oldCreditNoteID
                            + "," + creditNoteNumber
                            + "," + raisedDate.getDBDate()
                            + "," + customerID
                            + "," + warehouseID
                            + "," + customerReference
                            + "," + totalCreditNotePrice
                            + "," + totalCreditNoteDuty
                            + "," + distributionCharge
                            + "," + exportToSage
                            + "," + exportedToSageFileID
                            + "," + notes
                            + ")";
                    Params.db_statement.executeUpdate(saveStatement);
                }
            } catch (SQLException ex) {
                try {
                    Params.db.rollback();
                } catch (SQLException sqlE) {
                }
                throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
            } catch (Exception ex) {
                try {
                    Params.db.rollback();
                } catch (SQLException sqlE) {
                }
                throw ex;
            }
            return creditNoteID;
        }

        /**
         * Maps the item's old product and stock item IDs to new IDs, treating 0 as none and
         * throwing when a non-zero ID has no match. It then updates or inserts the item keyed by
         * the new note ID and the item's ItemID. Numbers are concatenated straight into the SQL
         * text.
         */
        private void migrateCreditNoteItem(long creditNoteID, int itemID, long oldProductID, String productDescription, long oldStockItemID, float unitPrice, float unitDuty, int casesCredited, int bottlesCredited, float totalPrice, float totalDuty) throws Exception {
            long productID = 0;
            long stockItemID = 0;

            if (oldProductID != 0) {
                String query = " select ID"
                        + " from   tblProduct"
                        + " where  OldID = " + oldProductID;
                try {
                    ResultSet resultSet = Params.db_statement.executeQuery(query);
                    if (resultSet.next()) {
                        productID = resultSet.getLong(1);
                    }
                    resultSet.close();
                } catch (SQLException ex) {
                    try {
                        Params.db.rollback();
                    } catch (SQLException sqlE) {
                    }
                    throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
                }
                // Unlike the note lookups, no exists flag is used here; a matched row whose ID is
                // 0 would also be reported as not found.
                if (productID == 0) {
                    throw new Exception("No product record found for " + productDescription);
                }
            }

            if (oldStockItemID != 0) {
                String query = " select ID"
                        + " from   tblStockItem"
                        + " where  OldID = " + oldStockItemID;
                try {
                    ResultSet resultSet = Params.db_statement.executeQuery(query);
                    if (resultSet.next()) {
                        stockItemID = resultSet.getLong(1);
                    }
                    resultSet.close();
                } catch (SQLException ex) {
                    try {
                        Params.db.rollback();
                    } catch (SQLException sqlE) {
                    }
                    throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
                }
                if (stockItemID == 0) {
                    throw new Exception("No stock item record found (" + oldStockItemID + ")");
                }
            }

            String saveStatement = "";
            boolean exists = false;
            // Selects a constant only to test whether the note and item pair already exists.
            String query = " select 0"
                    + " from   tblCreditNoteItem"
                    + " where  CreditNoteID = " + creditNoteID
                    + " and    ItemID = " + itemID;
            try {
                ResultSet resultSet = Params.db_statement.executeQuery(query);
                if (resultSet.next()) {
                    exists = true;
                }
                resultSet.close();
                if (exists) {
                    saveStatement += " update tblCreditNoteItem set"
                            + "    ProductID = " + productID
                            + ",        StockItemID = " + stockItemID
                            + ",        UnitPrice = " + unitPrice
                            + ",        UnitDuty = " + unitDuty
                            + ",        CasesCredited = " + casesCredited
                            + ",        BottlesCredited = " + bottlesCredited
                            + ",        TotalPrice = " + totalPrice
                            + ",        TotalDuty = " + totalDuty
                            + " where  CreditNoteID = " + creditNoteID
                            + " and    ItemID = " + itemID;
                    Params.db_statement.executeUpdate(saveStatement);
                } else {

                    saveStatement = " insert into tblCreditNoteItem"
                            + "   (CreditNoteID"
                            + ",    ItemID"
                            + ",    ProductID"
                            + ",    StockItemID"
                            + ",    UnitPrice"
                            + ",    UnitDuty"
                            + ",    CasesCredited"
                            + ",    BottlesCredited"
                            + ",    TotalPrice"
                            + ",    TotalDuty)"
                            + " values ("
                            + creditNoteID
                            + "," + itemID
                            + "," + productID
                            + "," + stockItemID
                            + "," + unitPrice
                            + "," + unitDuty
                            + "," + casesCredited
                            + "," + bottlesCredited
                            + "," + totalPrice
                            + "," + totalDuty
                            + ")";
                    Params.db_statement.executeUpdate(saveStatement);
                }
            } catch (SQLException ex) {
                try {
                    Params.db.rollback();
                } catch (SQLException sqlE) {
                }
                throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
            } catch (Exception ex) {
                try {
                    Params.db.rollback();
                } catch (SQLException sqlE) {
                }
                throw ex;
            }
        }
    }

    /**
     * Percentage of notes migrated, rounded to the nearest whole number. For example, 37 of 150
     * gives 24.67, which is shown as 25%. Counts in the label use the default locale's number
     * format, such as 1,234.
     */
    private void setProgress() {
        Double progressPct = new Double(Math.round(((double) recordCount / (double) numberOfRecords) * 100));
        int progress = progressPct.intValue();
        progressBar.setValue(progress);
        progressBar.setString(progress + "%");
        NumberFormat numberFormat = NumberFormat.getInstance();
        progressLabel.setText("    " + numberFormat.format(recordCount) + " records exported [out of " + numberFormat.format(numberOfRecords) + "]");
    }

    private void exportComplete() {
    }

    /**
     * invokeLater queues the message box on the event thread and returns at once, so the worker
     * thread can finish without waiting for the user.
     */
    public void threadException(final String exceptionMessage, final String exceptionTitle) {
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                JOptionPane.showMessageDialog(Params.frame, exceptionMessage, exceptionTitle, JOptionPane.ERROR_MESSAGE);
            }
        });
    }
}
