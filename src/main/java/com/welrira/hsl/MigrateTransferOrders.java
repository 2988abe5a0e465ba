/*
 * Copies transfer orders, their items and any linked transmission-file records from the old
 * database into the new one, showing progress in a dialog. The constructor builds and shows the
 * dialog. Pressing Start launches MigrateDataThread, which counts the source orders, then walks
 * them one by one. For each order it maps old warehouse, product, stock-item and file IDs to new
 * IDs through the new tables' OldID columns, then updates the matching row or inserts a new one.
 * The counters numberOfRecords and recordCount drive the progress display, commitCount batches
 * commits on Params.db, and the keepRunning flag lets Cancel or closing the window stop the loop
 * between orders.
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

public class MigrateTransferOrders
{
    /**
     * Total source transfer orders, set by init from a count query and used as the progress
     * denominator; init rejects zero, so setProgress never divides by it.
     */
    private int    numberOfRecords       = 0;
    /**
     * Orders fully written so far, incremented once per order after its items are saved.
     */
    private int    recordCount           = 0;
    /**
     * Orders written since the last commit; it returns to zero each time it reaches commitRate.
     */
    private int    commitCount           = 0;
    /**
     * Batch size for commits: with 250 orders, commits happen after orders 100 and 200, and the
     * final commit after the loop covers the last 50.
     */
    private int    commitRate            = 100;

    private EscapeDialog dialog             = null;
    private JProgressBar progressBar        = null;
    private JLabel       progressLabel      = null;
    /**
     * Both buttons are created with the object so the listeners in createDialog can switch each
     * other's enabled state.
     */
    private JButton      start              = new JButton("Start");
    private JButton      cancel             = new JButton("Cancel");

    /**
     * Stays null until Start is pressed, which is why the window listeners test it before
     * cancelling.
     */
    private MigrateDataThread migrateDataThread = null;

    public MigrateTransferOrders()
    {
        createDialog();
    }

    /**
     * Builds the layout of progress bar, label and button column, wires the listeners, centres the
     * dialog on the screen and shows it.
     */
    private void createDialog()
    {
        dialog = new EscapeDialog(Params.frame, "Migrate Transfer Orders", true);

        // Closing or closed both only clear the worker's keepRunning flag, so the worker stops at
        // its next check after the current order rather than immediately.
        dialog.addWindowListener(new WindowAdapter()
        {
            public void windowOpened(WindowEvent e)
            {
            }
            public void windowClosing(WindowEvent e)
            {
                if (migrateDataThread != null)
                    migrateDataThread.cancel();
            }
            public void windowClosed(WindowEvent e)
            {
                if (migrateDataThread != null)
                    migrateDataThread.cancel();
            }
        });

        // The 0 to 100 range matches the whole-number percentage computed in setProgress.
        this.progressBar = new JProgressBar(JProgressBar.HORIZONTAL, 0, 100);
        progressBar.setPreferredSize(new Dimension(450, 25));
        progressBar.setStringPainted(true);

        progressLabel = new JLabel(" ");
        progressLabel.setFont(progressLabel.getFont().deriveFont(Font.PLAIN));
        progressLabel.setForeground(Color.black);

        // Start disables itself and enables Cancel before launching the worker, so it cannot be
        // pressed again during a run; if launching throws, both buttons are restored and the
        // message is shown.
        start.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent ae)
            {
                try
                {
                    start.setEnabled(false);
                    cancel.setEnabled(true);

                    startExport();
                }
                catch(Exception ex)
                {
                    start.setEnabled(true);
                    cancel.setEnabled(false);

                    JOptionPane.showMessageDialog(dialog, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                }
            }
        });

        cancel.setMnemonic('S');
        // Cancel stays disabled until Start has begun a run.
        cancel.setEnabled(false);
        // Sets the stop flag only; the worker finishes and commits the order it is working on
        // before it leaves the loop.
        cancel.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent ae)
            {
                migrateDataThread.cancel();
            }
        });

        JPanel progressPanel = new JPanel();
        progressPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 5));
        progressPanel.add(progressBar);

        JPanel labelPanel = new JPanel();
        labelPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        labelPanel.add(progressLabel);

        // Stacks the progress bar above the label, with a 10-pixel strut before each.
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
        // Two rows and any number of columns put Start above Cancel in a single column, with 5
        // pixels between them.
        controlPanel.setLayout(new GridLayout(2, 0, 0, 5));

        controlPanel.add(start);
        controlPanel.add(cancel);
        controlPanel.setBorder(new EmptyBorder(20, 0, 5, 5));

        dialog.getContentPane().add(detailBox, BorderLayout.CENTER);
        dialog.getContentPane().add(controlPanel, BorderLayout.EAST);

        dialog.pack();

        // Centres the dialog. A size taller than the screen is treated as half the screen height,
        // and a size wider than the screen is clipped to the screen width. For a 1920x1080 screen
        // and a 480x120 dialog, the location is (720, 480). Only the location is computed from
        // these values; the dialog itself is not resized.
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension dialogSize = dialog.getSize();

        if (dialogSize.height > screenSize.height)
            dialogSize.height = screenSize.height/2;

        if (dialogSize.width > screenSize.width)
            dialogSize.width = screenSize.width;

        dialog.setLocation((screenSize.width - dialogSize.width)/2, (screenSize.height - dialogSize.height)/2);

        // Shown last, once the dialog is laid out and positioned.
        dialog.setVisible(true);
    }

    /**
     * Creates a new worker each time it is called and starts it, so the migration runs off the
     * calling button handler.
     */
    private void startExport()
        throws Exception
    {
        migrateDataThread = new MigrateDataThread();
        migrateDataThread.start();
    }

    /**
     * Percentage is recordCount / numberOfRecords * 100, rounded to a whole number. For example,
     * 37 of 250 gives 14.8, which rounds to 15 and shows as "15%". The label formats both counts
     * with the default locale's NumberFormat, so 1234 may appear with grouping, such as 1,234. It
     * is called from the worker after each order.
     */
    private void setProgress()
    {
        Double progressPct = new Double(Math.round((double)recordCount/(double)numberOfRecords*100));
        int progress = progressPct.intValue();
        progressBar.setValue(progress);
        progressBar.setString(progress + "%");

        NumberFormat numberFormat = NumberFormat.getInstance();
        progressLabel.setText("    " + numberFormat.format(recordCount) + " records exported [out of " + numberFormat.format(numberOfRecords) + "]");
    }

    /**
     * Invoked by migrateData only when the run ended without being cancelled.
     */
    private void exportComplete()
    {
    }

    /**
     * Runs the migration in the background: init, then migrateData, then it disposes the dialog.
     * On any exception it disables Cancel and reports the message, leaving the dialog open and
     * Start disabled.
     */
    class MigrateDataThread extends Thread
    {
        /**
         * Cleared by cancel(); migrateData reads it once per order, after that order's items are
         * written.
         */
        private boolean keepRunning = true;

        public MigrateDataThread()
        {
        }

        public void run()
        {
            try
            {
                init();
                migrateData();

                // Reached after a complete run and also after a cancelled one, because migrateData
                // returns normally after breaking out of its loop.
                dialog.dispose();
            }
            catch(Exception e)
            {
                cancel.setEnabled(false);
                // The error is shown through threadException, which posts the dialog to the event
                // queue.
                threadException(e.getMessage(), "Error");
            }
        }

        public void cancel()
        {
            keepRunning = false;
        }

        /**
         * Counts the rows of tblTransferOrder in the old database. An SQLException is rethrown as
         * a plain Exception carrying its message, SQL state and vendor error code. A count of zero
         * throws "No matching records found", which ends the run before any writing.
         */
        private void init()
            throws Exception
        {
            String query =
                " select count(*) " +
                " from   tblTransferOrder";

            try
            {
                ResultSet resultSet = Params.old_db_statement.executeQuery(query);
                if(resultSet.next())
                   numberOfRecords = resultSet.getInt(1);

                resultSet.close();
            }
            catch(SQLException ex)
            {
                throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
            }

            if (numberOfRecords == 0)
               throw new Exception("No matching records found");
        }

        private void migrateData()
            throws Exception
        {
            // Three date fields are reused for every row. setDate loads each row's value, and
            // migrateTransferOrder reads it back through getDBDate for the SQL text, using the
            // display and database formats set below.
            LightDateField       orderPlacedDate   = new LightDateField();
            LightDateField       deliveredToWarehouseDate = new LightDateField();
            LightDateField       landedAtWarehouseDate = new LightDateField();

            orderPlacedDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter,
                Params.dateDBFormat);

            deliveredToWarehouseDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter,
                Params.dateDBFormat);

            landedAtWarehouseDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter,
                Params.dateDBFormat);

            // Joins tblWarehouse twice, aliased OldWarehouse for OldWarehouseID and unaliased for
            // WarehouseID. Left joins keep orders whose warehouse is missing; their ID columns are
            // SQL NULL, which JDBC getLong returns as 0, and migrateTransferOrder treats 0 as "no
            // warehouse".
            String query =
                " select tblTransferOrder.ID," +
                "        tblTransferOrder.TransferOrderNumber," +
                "\t     OldWarehouse.ID," +
                "\t     OldWarehouse.Name," +
                "\t     tblWarehouse.ID," +
                "\t     tblWarehouse.Name," +
                "\t     tblTransferOrder.WarehouseReference," +
                "\t     tblTransferOrder.AADNumber," +
                "\t     tblTransferOrder.OrderPlacedDate," +
                "\t     tblTransferOrder.DeliveredToWarehouseDate," +
                "\t     tblTransferOrder.LandedAtWarehouseDate," +
                "\t     tblTransferOrder.TransportCost," +
                "        tblTransferOrder.TransmitToLCB," +
                "        tblTransferOrder.TransmittedToLCBFileID," +
                "\t     tblTransferOrder.Notes" +
                " from  (tblTransferOrder left join tblWarehouse as OldWarehouse on" +
                "     OldWarehouse.ID = tblTransferOrder.OldWarehouseID) left join tblWarehouse on" +
                "     tblWarehouse.ID = tblTransferOrder.WarehouseID";

            try
            {
                ResultSet resultSet = Params.old_db_statement.executeQuery(query);

                // These holders are declared once and overwritten for every row.
                long       oldTransferOrderID = 0;
                String     transferOrderNumber = "";
                long       oldOldWarehouseID = 0;
                String     oldOldWarehouseName = "";
                long       oldWarehouseID = 0;
                String     oldWarehouseName = "";
                String     warehouseReference = "";
                String     AADNumber = "";
                float      transportCost = 0f;
                String     transmitToLCB = "";
                long       oldTransmittedToLCBFileID = 0;
                String     notes = "";
                long       transferOrderID = 0;

                int        itemID = 0;
                long       oldProductID = 0;
                String     productDescription = "";
                long       oldOldStockItemID = 0;
                long       oldStockItemID = 0;
                int        casesTransferred = 0;
                int        bottlesTransferred = 0;

                // For each source order the steps are: read its columns, upsert the order, upsert
                // its items, check for cancel, count toward the commit batch, then update
                // progress.
                while (resultSet.next())
                {
                   oldTransferOrderID = resultSet.getLong(1);
                   transferOrderNumber = resultSet.getString(2);
                   oldOldWarehouseID = resultSet.getLong(3);
                   oldOldWarehouseName = resultSet.getString(4);
                   oldWarehouseID = resultSet.getLong(5);
                   oldWarehouseName = resultSet.getString(6);
                   warehouseReference = resultSet.getString(7);
                   AADNumber = resultSet.getString(8);

                   orderPlacedDate.setDate(resultSet.getDate(9));
                   deliveredToWarehouseDate.setDate(resultSet.getDate(10));
                   landedAtWarehouseDate.setDate(resultSet.getDate(11));

                   transportCost = resultSet.getFloat(12);
                   transmitToLCB = resultSet.getString(13);
                   oldTransmittedToLCBFileID = resultSet.getLong(14);
                   notes = resultSet.getString(15);

                   // The returned new-database ID becomes the TransferOrderID of every item
                   // written for this order.
                   transferOrderID = migrateTransferOrder(
                                              oldTransferOrderID,
                                              transferOrderNumber,
                                              oldOldWarehouseID,
                                              oldOldWarehouseName,
                                              oldWarehouseID,
                                              oldWarehouseName,
                                              warehouseReference,
                                              AADNumber,
                                              orderPlacedDate,
                                              deliveredToWarehouseDate,
                                              landedAtWarehouseDate,
                                              transportCost,
                                              transmitToLCB,
                                              oldTransmittedToLCBFileID,
                                              notes);

                   // Selects the items of the current source order. Product and both stock-item
                   // references are left-joined, so a missing target reads as 0 and skips the
                   // matching lookup in migrateTransferOrderItem.
                   String query2 =
                      " select tblTransferOrderItem.ItemID," +
                      "        tblProduct.ID," +
                      "        tblProduct.Name," +
                      "        OldStockItem.ID," +
                      "        tblStockItem.ID," +
                      "        tblTransferOrderItem.CasesTransferred," +
                      "        tblTransferOrderItem.BottlesTransferred" +
                      " from   ((tblTransferOrderItem left join tblProduct on" +
                      "     tblProduct.ID = tblTransferOrderItem.ProductID) left join tblStockItem as OldStockItem on" +
                      "     OldStockItem.ID = tblTransferOrderItem.OldStockItemID) left join tblStockItem on" +
                      "     tblStockItem.ID = tblTransferOrderItem.StockItemID" +
                      " where  tblTransferOrderItem.TransferOrderID = " + oldTransferOrderID;

                      // A second Statement is used because, under JDBC, running a new query on a
                      // Statement closes its open ResultSet, and the outer resultSet on
                      // old_db_statement is still being read.
                      ResultSet resultSet2 = Params.old_db_statement2.executeQuery(query2);

                      while (resultSet2.next())
                      {
                         itemID = resultSet2.getInt(1);
                         oldProductID = resultSet2.getLong(2);
                         productDescription = resultSet2.getString(3);
                         oldOldStockItemID = resultSet2.getLong(4);
                         oldStockItemID = resultSet2.getLong(5);
                         casesTransferred = resultSet2.getInt(6);
                         bottlesTransferred = resultSet2.getInt(7);

                         migrateTransferOrderItem(
                                    transferOrderID,
                                    itemID,
                                    oldProductID,
                                    productDescription,
                                    oldOldStockItemID,
                                    oldStockItemID,
                                    casesTransferred,
                                    bottlesTransferred);
                      }

                      resultSet2.close();

                   // Checked only after the current order and its items are written. Breaking here
                   // skips recordCount and the progress update for that order, but the commit
                   // after the loop still saves it.
                   if (keepRunning == false)
                      break;

                   // commit in batches of commitRate transfer orders
                   commitCount++;
                   // For example, with commitRate 100, the 100th order triggers a commit and the
                   // count restarts, so at most 100 orders are pending at any time.
                   if (commitCount == commitRate)
                   {
                       Params.db.commit();
                       commitCount = 0;
                   }

                   recordCount++;
                   setProgress();

                   // Pauses the worker briefly between orders, giving other threads a chance to
                   // run.
                   sleep((long)0, 1);
                }

                resultSet.close();

                // Commits whatever the last partial batch left pending, including after a cancel.
                Params.db.commit();
            }
            catch(SQLException ex)
            {
                try
                {
                    Params.db.rollback();
                }
                catch(SQLException exx) {}

                throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
            }
            catch(Exception ex)
            {
                try
                {
                    Params.db.rollback();
                }
                catch(SQLException exx) {}

                throw ex;
            }

            // The completion hook is skipped when the loop stopped because of a cancel.
            if (keepRunning)
               exportComplete();
        }

        /**
         * Converts one source order into the new schema and returns its new ID. It first maps both
         * warehouse IDs, then migrates any linked transmission file so that file's new ID can be
         * stored. It quotes the text fields, then updates the row whose OldID equals
         * prevTransferOrderID or inserts a new one.
         */
        private long migrateTransferOrder(
            long prevTransferOrderID,
            String transferOrderNumber,
            long prevOldWarehouseID,
            String prevOldWarehouseName,
            long prevWarehouseID,
            String prevWarehouseName,
            String warehouseReference,
            String AADNumber,
            LightDateField orderPlacedDate,
            LightDateField deliveredToWarehouseDate,
            LightDateField landedAtWarehouseDate,
            float transportCost,
            String transmitToLCB,
            long oldTransmittedToLCBFileID,
            String notes)
            throws Exception
        {
            // A zero here stays zero when the source row had no such reference, and that zero is
            // written into the new row as is.
            long      transferOrderID = 0;
            long      oldWarehouseID = 0;
            long      warehouseID = 0;
            long      transmittedToLCBFileID = 0;

            // Looks up the new warehouse only when the source order referenced one.
            if (prevOldWarehouseID != 0)
            {
                boolean exists = false;

                String query =
                    " select ID " +
                    " from   tblWarehouse " +
                    " where  OldID = " + prevOldWarehouseID;

                try
                {
                    ResultSet resultSet = Params.db_statement.executeQuery(query);
                    if (resultSet.next())
                    {
                        oldWarehouseID = resultSet.getLong(1);
                        exists = true;
                    }

                    resultSet.close();
                }
                catch(SQLException ex)
                {
                    try
                    {
                        Params.db.rollback();
                    }
                    catch(SQLException exx) {}

                    throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
                }

                // A referenced warehouse with no migrated counterpart aborts the whole run, naming
                // the warehouse in the message.
                if (exists == false)
                    throw new Exception("No warehouse record found for " + prevOldWarehouseName);
            }

            if (prevWarehouseID != 0)
            {
                boolean exists = false;

                String query =
                    " select ID " +
                    " from   tblWarehouse " +
                    " where  OldID = " + prevWarehouseID;

                try
                {
                    ResultSet resultSet = Params.db_statement.executeQuery(query);
                    if (resultSet.next())
                    {
                        warehouseID = resultSet.getLong(1);
                        exists = true;
                    }

                    resultSet.close();
                }
                catch(SQLException ex)
                {
                    try
                    {
                        Params.db.rollback();
                    }
                    catch(SQLException exx) {}

                    throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
                }

                if (exists == false)
                    throw new Exception("No warehouse record found for " + prevWarehouseName);
            }

            // Reads the file row from the old database through a third Statement, since the outer
            // order and item queries use the other two. If no row matches, the file ID stays 0. An
            // SQLException here is not caught locally, so it propagates to migrateData, which
            // rolls back.
            if (oldTransmittedToLCBFileID != 0)
            {
                String     filename = "";
                int        fileType = 0;

                // A fresh date-time field is built for each file, using the date-time formats from
                // Params.
                LightDateTimeField transmittedDateTime = new LightDateTimeField();

                transmittedDateTime.setDisplayFormat(Params.dateTimeFormat, Params.dateDelimiter,
                    Params.timeDelimiter, Params.dateTimeDBFormat);

                String query3 =
                    " select Filename," +
                    "        FileType," +
                    "        TransmittedDateTime" +
                    " from   tblLCBTransmissionFile" +
                    " where  ID = " + oldTransmittedToLCBFileID;

                ResultSet resultSet3 = Params.old_db_statement3.executeQuery(query3);

                if (resultSet3.next())
                {
                    filename = resultSet3.getString(1);
                    fileType = resultSet3.getInt(2);
                    transmittedDateTime.setDateTime(resultSet3.getTimestamp(3));

                    transmittedToLCBFileID = migrateLCBTransmissionFile(
                                                     oldTransmittedToLCBFileID,
                                                     filename,
                                                     fileType,
                                                     transmittedDateTime);
                }

                resultSet3.close();
            }

            // Each text field is trimmed, passed through StringManager.SQLStringFormat and wrapped
            // in single quotes. A null is left as null, which string concatenation writes as the
            // word null; for example, a null note becomes "Notes = null", which SQL reads as NULL.
            if (transferOrderNumber != null)
                transferOrderNumber = "'" + StringManager.SQLStringFormat(transferOrderNumber.trim()) + "'";

            if (warehouseReference != null)
                warehouseReference = "'" + StringManager.SQLStringFormat(warehouseReference.trim()) + "'";

            if (AADNumber != null)
                AADNumber = "'" + StringManager.SQLStringFormat(AADNumber.trim()) + "'";

            if (transmitToLCB != null)
                transmitToLCB = "'" + StringManager.SQLStringFormat(transmitToLCB.trim()) + "'";

            if (notes != null)
                notes = "'" + StringManager.SQLStringFormat(notes.trim()) + "'";

            String saveStatement = "";
            boolean exists = false;

            // The lookup by OldID makes a rerun update rows migrated earlier instead of inserting
            // duplicates.
            String query =
                " select ID " +
                " from   tblTransferOrder " +
                " where  OldID = " + prevTransferOrderID;

            try
            {
                ResultSet resultSet = Params.db_statement.executeQuery(query);
                if (resultSet.next())
                {
                    transferOrderID = resultSet.getLong(1);
                    exists = true;
                }

                resultSet.close();

                if (exists == true)
                {
                    // The update keeps the existing new ID and rewrites every migrated column,
                    // including the warehouse and file IDs mapped above.
                    saveStatement =
                        " update tblTransferOrder set " +
                        "    TransferOrderNumber = " + transferOrderNumber + "," +
                        "    OldWarehouseID = " + oldWarehouseID + "," +
                        "    WarehouseID = " + warehouseID + "," +
                        "    WarehouseReference = " + warehouseReference + "," +
                        "    AADNumber = " + AADNumber + "," +
                        "    OrderPlacedDate = " + orderPlacedDate.getDBDate() + "," +
                        "    DeliveredToWarehouseDate = " + deliveredToWarehouseDate.getDBDate() + "," +
                        "    LandedAtWarehouseDate = " + landedAtWarehouseDate.getDBDate() + "," +
                        "    TransportCost = " + transportCost + "," +
                        "    TransmitToLCB = " + transmitToLCB + "," +
                        "    TransmittedToLCBFileID = " + transmittedToLCBFileID + "," +
                        "    Notes = " + notes +
                        " where  ID = " + transferOrderID;

                    Params.db_statement.executeUpdate(saveStatement);
                }
                else
                {
                    // A new row takes its ID from IDGenerator for tblTransferOrder.ID and records
                    // the source ID in OldID, so later reruns can find it.
                    transferOrderID = (int)IDGenerator.getID("tblTransferOrder", "ID");

                    saveStatement =
                        " insert into tblTransferOrder " +
                        "   (ID, " +
                        "    OldID, " +
                        "    TransferOrderNumber," +
                        " OldWarehouseID," +
                        " WarehouseID," +
                        " WarehouseReference," +
                        " AADNumber," +
                        " OrderPlacedDate," +
                        " DeliveredToWarehouseDate," +
                        " LandedAtWarehouseDate," +
                        " TransportCost," +
                        " TransmitToLCB," +
                        " TransmittedToLCBFileID," +
                        " Notes) " +
                        " values (" + transferOrderID + "," +
                        prevTransferOrderID + "," +
                        transferOrderNumber + "," +
                        oldWarehouseID + "," +
                        warehouseID + "," +
                        warehouseReference + "," +
                        AADNumber + "," +
                        orderPlacedDate.getDBDate() + "," +
                        deliveredToWarehouseDate.getDBDate() + "," +
                        landedAtWarehouseDate.getDBDate() + "," +
                        transportCost + "," +
                        transmitToLCB + "," +
                        transmittedToLCBFileID + "," +
                        notes + ")";

                    Params.db_statement.executeUpdate(saveStatement);
                }
            }
            catch(SQLException ex)
            {
                try
                {
                    Params.db.rollback();
                }
                catch(SQLException exx) {}

                throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
            }
            catch(Exception ex)
            {
                try
                {
                    Params.db.rollback();
                }
                catch(SQLException exx) {}

                throw ex;
            }

            // The existing ID on update, or the generated ID on insert.
            return transferOrderID;
        }

        /**
         * Maps the item's product and both stock items to new IDs through OldID, throwing when a
         * referenced one has no counterpart. It then updates or inserts the row keyed by the pair
         * (TransferOrderID, ItemID). The source transferred quantities fill both the requested and
         * the transferred columns.
         */
        private void migrateTransferOrderItem(
            long transferOrderID,
            int itemID,
            long oldProductID,
            String productDescription,
            long prevOldStockItemID,
            long prevStockItemID,
            int casesTransferred,
            int bottlesTransferred)
            throws Exception
        {
            long      productID = 0;
            long      oldStockItemID = 0;
            long      stockItemID = 0;

            if (oldProductID != 0)
            {
                String query =
                    " select ID " +
                    " from   tblProduct " +
                    " where  OldID = " + oldProductID;

                try
                {
                    ResultSet resultSet = Params.db_statement.executeQuery(query);
                    if (resultSet.next())
                    {
                        productID = resultSet.getLong(1);
                    }

                    resultSet.close();
                }
                catch(SQLException ex)
                {
                    try
                    {
                        Params.db.rollback();
                    }
                    catch(SQLException exx) {}

                    throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
                }

                // A productID still 0 after the lookup means no migrated product matched, and the
                // message names the product by its description.
                if (productID == 0)
                    throw new Exception("No product record found for " + productDescription);
            }

            if (prevOldStockItemID != 0)
            {
                String query =
                    " select ID " +
                    " from   tblStockItem " +
                    " where  OldID = " + prevOldStockItemID;

                try
                {
                    ResultSet resultSet = Params.db_statement.executeQuery(query);
                    if (resultSet.next())
                    {
                        oldStockItemID = resultSet.getLong(1);
                    }

                    resultSet.close();
                }
                catch(SQLException ex)
                {
                    try
                    {
                        Params.db.rollback();
                    }
                    catch(SQLException exx) {}

                    throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
                }

                // With no name available, the message reports the unmapped source stock-item ID
                // instead.
                if (oldStockItemID == 0)
                    throw new Exception("No stock item record found (" + prevOldStockItemID + ")");
            }

            if (prevStockItemID != 0)
            {
                String query =
                    " select ID " +
                    " from   tblStockItem " +
                    " where  OldID = " + prevStockItemID;

                try
                {
                    ResultSet resultSet = Params.db_statement.executeQuery(query);
                    if (resultSet.next())
                    {
                        stockItemID = resultSet.getLong(1);
                    }

                    resultSet.close();
                }
                catch(SQLException ex)
                {
                    try
                    {
                        Params.db.rollback();
                    }
                    catch(SQLException exx) {}

                    throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
                }

                if (stockItemID == 0)
                    throw new Exception("No stock item record found (" + prevStockItemID + ")");
            }

            String saveStatement = "";
            boolean exists = false;

            // Selecting the constant 0 only tests whether a row exists for this order and item
            // number.
            String query =
                " select 0 " +
                " from   tblTransferOrderItem " +
                " where  TransferOrderID = " + transferOrderID +
                " and    ItemID = " + itemID;

            try
            {
                ResultSet resultSet = Params.db_statement.executeQuery(query);
                if (resultSet.next())
                {
                    exists = true;
                }

                resultSet.close();

                if (exists == true)
                {
                    // CasesRequested and BottlesRequested receive the same counts as the
                    // transferred columns.
                    saveStatement =
                        " update tblTransferOrderItem set " +
                        "    ProductID = " + productID + "," +
                        "    OldStockItemID = " + oldStockItemID + "," +
                        "    StockItemID = " + stockItemID + "," +
                        "    CasesRequested = " + casesTransferred + "," +
                        "    BottlesRequested = " + bottlesTransferred + "," +
                        "    CasesTransferred = " + casesTransferred + "," +
                        "    BottlesTransferred = " + bottlesTransferred +
                        " where  TransferOrderID = " + transferOrderID +
                        " and    ItemID = " + itemID;

                    Params.db_statement.executeUpdate(saveStatement);
                }
                else
                {
                    saveStatement =
                        " insert into tblTransferOrderItem " +
                        "   (TransferOrderID, " +
                        "    ItemID, " +
                        "    ProductID," +
                        " OldStockItemID," +
                        " StockItemID," +
                        " CasesRequested," +
                        " BottlesRequested," +
                        " CasesTransferred," +
                        " BottlesTransferred) " +
                        " values (" + transferOrderID + "," +
                        itemID + "," +
                        productID + "," +
                        oldStockItemID + "," +
                        stockItemID + "," +
                        casesTransferred + "," +
                        bottlesTransferred + "," +
                        casesTransferred + "," +
                        bottlesTransferred + ")";

                    Params.db_statement.executeUpdate(saveStatement);
                }
            }
            catch(SQLException ex)
            {
                try
                {
                    Params.db.rollback();
                }
                catch(SQLException exx) {}

                throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
            }
            catch(Exception ex)
            {
                try
                {
                    Params.db.rollback();
                }
                catch(SQLException exx) {}

                throw ex;
            }
        }

        /**
         * Upserts one transmission-file row, matched on OldID, and returns its new ID for
         * migrateTransferOrder to store on the order.
         */
        private long migrateLCBTransmissionFile(
            long prevTransmittedToLCBFileID,
            String filename,
            int fileType,
            LightDateTimeField transmittedDateTime)
            throws Exception
        {
            long      transmittedToLCBFileID = 0;

            // Quoted the same way as the order's text fields, and a null filename is written as
            // SQL NULL.
            if (filename != null)
                filename = "'" + StringManager.SQLStringFormat(filename.trim()) + "'";

            String saveStatement = "";
            boolean exists = false;

            String query =
                " select ID " +
                " from   tblLCBTransmissionFile " +
                " where  OldID = " + prevTransmittedToLCBFileID;

            try
            {
                // The existing row's ID is kept on update; otherwise a new ID comes from
                // IDGenerator and the source ID is stored in OldID.
                ResultSet resultSet = Params.db_statement.executeQuery(query);
                if (resultSet.next())
                {
                    transmittedToLCBFileID = resultSet.getLong(1);
                    exists = true;
                }

                resultSet.close();

                if (exists == true)
                {
                    saveStatement =
                        " update tblLCBTransmissionFile set " +
                        "    Filename = " + filename + "," +
                        "    FileType = " + fileType + "," +
                        "    TransmittedDateTime = " + transmittedDateTime.getDBDateTime() +
                        " where  ID = " + transmittedToLCBFileID;

                    Params.db_statement.executeUpdate(saveStatement);
                }
                else
                {
                    transmittedToLCBFileID = (int)IDGenerator.getID("tblLCBTransmissionFile", "ID");

                    saveStatement =
                        " insert into tblLCBTransmissionFile " +
                        "   (ID, " +
                        "    OldID, " +
                        "    Filename," +
                        " FileType," +
                        " TransmittedDateTime) " +
                        " values (" + transmittedToLCBFileID + "," +
                        prevTransmittedToLCBFileID + "," +
                        filename + "," +
                        fileType + "," +
                        transmittedDateTime.getDBDateTime() + ")";

                    Params.db_statement.executeUpdate(saveStatement);
                }
            }
            catch(SQLException ex)
            {
                try
                {
                    Params.db.rollback();
                }
                catch(SQLException exx) {}

                throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
            }
            catch(Exception ex)
            {
                try
                {
                    Params.db.rollback();
                }
                catch(SQLException exx) {}

                throw ex;
            }

            return transmittedToLCBFileID;
       }
    }

    /**
     * Called from the worker thread. It hands the error dialog to EventQueue.invokeLater so the
     * dialog is shown on the event dispatch thread, with Params.frame as its parent.
     */
    public void threadException(final String exceptionMessage, final String exceptionTitle)
    {
        EventQueue.invokeLater(new Runnable()
        {
            public void run()
            {
                JOptionPane.showMessageDialog(Params.frame, exceptionMessage, exceptionTitle, JOptionPane.ERROR_MESSAGE);
            }
        });
    }
}
