/*
 * Copies sales orders from the old database, read through Params.old_db_statement and its two
 * siblings, into the new database, written through Params.db_statement, while a modal dialog shows
 * progress. The constructor builds and shows the dialog. Start launches MigrateDataThread: its
 * init counts the source orders, and its migrateData walks them one at a time, calling a migrate*
 * helper for the order and for each child row, then updating the progress bar. Most helpers first
 * look for the row already in the new database, by OldID or by its key columns, and update it if
 * found or insert it if not, so a second run updates rather than duplicates. Writes are committed
 * on Params.db every commitRate orders and at the end, and a failure in migrateData rolls back the
 * uncommitted part and is reported through threadException.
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
 * Holds the dialog controls and the counters that the worker thread reads and updates. The outer
 * class owns the user interface, and the inner thread does all the database work.
 */
public class MigrateSalesOrders
{
   /**
    * Total number of source orders, taken from the count(*) in init. setProgress divides by it,
    * and init throws when it is zero, so setProgress is not reached with a zero divisor.
    */
   private int numberOfRecords = 0;
   /**
    * Orders fully migrated so far. It is incremented once per order, after all of that order's
    * children are written and just before setProgress.
    */
   private int recordCount = 0;
   /**
    * Orders written since the last commit. It goes back to 0 each time it reaches commitRate.
    */
   private int commitCount = 0;
   /**
    * Batch size, in orders per commit. With 100, orders 1 to 100 become permanent together when
    * the 100th is written, and an error during order 150 rolls back only orders 101 to 150.
    */
   private int commitRate = 100;

   /**
    * Modal dialog owned by Params.frame. The worker disposes of it when the migration finishes or
    * is cancelled.
    */
   private EscapeDialog dialog;
   private JProgressBar progressBar;
   private JLabel progressLabel;
   /**
    * Start is disabled as soon as it is pressed. Cancel is enabled in the same handler that
    * creates the worker.
    */
   private JButton start = new JButton("Start");
   private JButton cancel = new JButton("Cancel");

   /**
    * Null until Start is pressed. The window listener checks for null because the dialog can be
    * closed before any worker exists.
    */
   private MigrateDataThread migrateDataThread = null;


   /**
    * Returns only after the dialog has gone, because createDialog ends by showing a modal dialog.
    */
   public MigrateSalesOrders()
   {
      createDialog();
   }

   /**
    * Lays out the progress bar and label on the left and the two buttons stacked on the right,
    * centres the dialog and shows it. Calling setVisible(true) on a modal dialog blocks the
    * calling thread until the dialog is hidden or disposed, so every listener and control is wired
    * up before that call.
    */
   private void createDialog()
   {
      // Create dialog box
      dialog = new EscapeDialog(Params.frame, "Migrate Sales Orders", true);
      // Both closing and closed ask the worker to stop, so the worker stops whether the user
      // closes the window or the worker itself disposes of it. windowOpened does nothing.
      dialog.addWindowListener(new WindowAdapter()
         {
            public void windowOpened(WindowEvent e)
            {
            }
            // Closing the window only sets the stop flag. The worker finishes the order in
            // progress, commits what it has written and then leaves its loop.
            public void windowClosing(WindowEvent e)
            {
               if (migrateDataThread != null)
               {
                  migrateDataThread.cancel();
               }
            }
            // Also reached after the worker's own dispose at the end of a run. Cancelling a thread
            // that has already finished has no further effect.
            public void windowClosed(WindowEvent e)
            {
               if (migrateDataThread != null)
               {
                  migrateDataThread.cancel();
               }
            }
         }
      );

      // Create Progress Bar
      progressBar = new JProgressBar(JProgressBar.HORIZONTAL, 0, 100);
      // Fixed size of 450 by 25 pixels, which pack uses when it sizes the dialog.
      progressBar.setPreferredSize(new Dimension(450, 25));
      // Makes the bar draw the percentage text that setProgress writes into it.
      progressBar.setStringPainted(true);

      // Create Progress Label
      progressLabel = new JLabel(" ");
      // Forces a plain font for the record count text.
      progressLabel.setFont(progressLabel.getFont().deriveFont(Font.PLAIN));
      progressLabel.setForeground(Color.black);

      // Create Start button
      start.addActionListener(new ActionListener()
         {
            // Runs on the event thread and only starts the worker, so the dialog stays responsive
            // while the migration runs.
            public void actionPerformed(ActionEvent ae)
            {
               try
               {
                  // Start is disabled before the thread is created, so a second click cannot
                  // launch a second worker on the same connections.
                  start.setEnabled(false);
                  cancel.setEnabled(true);
                  startExport();
               }
               catch (Exception ex)
               {
                  // Reached only if creating or starting the thread throws. Failures inside the
                  // worker are reported through threadException instead.
                  start.setEnabled(true);
                  cancel.setEnabled(false);
                  JOptionPane.showMessageDialog(dialog, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
               }
            }
         }
      );

      // Create Cancel button
      cancel.setMnemonic('S');
      // Kept disabled until Start creates the worker, which is why the listener below calls
      // migrateDataThread without a null check.
      cancel.setEnabled(false);
      cancel.addActionListener(new ActionListener()
         {
            public void actionPerformed(ActionEvent ae)
            {
               // Only requests a stop. The worker checks the flag after it has written each
               // complete order.
               migrateDataThread.cancel();
            }
         }
      );

      JPanel progressPanel = new JPanel();
      progressPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 5));
      progressPanel.add(progressBar);

      JPanel labelPanel = new JPanel();
      labelPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
      labelPanel.add(progressLabel);

      // The vertical box holds a 10-pixel gap, the progress bar, another 10-pixel gap and then the
      // label.
      Box detailBox = Box.createVerticalBox();
      Box progressBox = Box.createHorizontalBox();
      Box labelBox = Box.createHorizontalBox();
      progressBox.add(progressPanel);
      labelBox.add(labelPanel);
      detailBox.add(Box.createVerticalStrut(10));
      detailBox.add(progressBox);
      detailBox.add(Box.createVerticalStrut(10));
      detailBox.add(labelBox);
      detailBox.setBorder(new EmptyBorder(5,5,0,5));

      JPanel controlPanel = new JPanel();
      // Two rows and as many columns as needed, so the two buttons stack vertically with a 5-pixel
      // gap between them.
      controlPanel.setLayout(new GridLayout(2,0,0,5));
      controlPanel.add(start);
      controlPanel.add(cancel);
      controlPanel.setBorder(new EmptyBorder(20,0,5,5));

      dialog.getContentPane().add(detailBox, BorderLayout.CENTER);
      dialog.getContentPane().add(controlPanel, BorderLayout.EAST);

      // Packing first gives the dialog its preferred size, which the centring code below reads.
      dialog.pack();

      // Centre on screen
      final Toolkit toolkit = Toolkit.getDefaultToolkit();
      Dimension screenSize = toolkit.getScreenSize();
      // The adjusted size is used only to work out the position, and the dialog itself is not
      // resized. A dialog taller than the screen is placed as if it were half the screen height,
      // and one wider than the screen as if it were exactly the screen width, which puts it at x =
      // 0.
      Dimension dialogSize = dialog.getSize();

      // Check the window is not bigger than the physical screen
      if (dialogSize.height > screenSize.height)
         dialogSize.height = screenSize.height / 2;
      if (dialogSize.width > screenSize.width)
         dialogSize.width = screenSize.width;

      // For a 1920 by 1080 screen and a 560 by 120 dialog, this gives a position of (680, 480).
      dialog.setLocation((screenSize.width - dialogSize.width)/2,
         (screenSize.height - dialogSize.height)/2
      );

      // Blocks here until the dialog is disposed. When the worker disposes of the dialog at the
      // end of its run, this call returns.
      dialog.setVisible(true);
   }

   /**
    * Creates a fresh worker and starts it. Because the field is replaced, Cancel and the window
    * listener act on the latest worker.
    */
   private void startExport() throws Exception
   {
      migrateDataThread = new MigrateDataThread();
      migrateDataThread.start();
   }

   private void setProgress()
   {
      // Rounded percentage: 37 of 250 records gives 0.148 × 100 = 14.8, which rounds to 15.
      Double progressPct = new Double(Math.round(((double)recordCount / numberOfRecords) * 100));
      int progress = progressPct.intValue();

      progressBar.setValue(progress);
      progressBar.setString(progress + "%");

      // Formats both counts with the default locale's digit grouping, so 12345 shows as 12,345 in
      // an English locale.
      NumberFormat numberFormat = NumberFormat.getInstance();
      progressLabel.setText("    " + numberFormat.format(recordCount) + " records exported [out of " + numberFormat.format(numberOfRecords) + "]");
   }

   private void exportComplete()
   {
   }

   /**
    * Lets the worker thread report an error. The message box is queued onto the event thread and
    * is parented to the main frame rather than to the progress dialog.
    */
   public void threadException(final String exceptionMessage, final String exceptionTitle)
   {
      // invokeLater returns at once, so the worker does not wait for the user to dismiss the
      // message.
      EventQueue.invokeLater(new Runnable()
         {
            public void run()
            {
               JOptionPane.showMessageDialog(Params.frame, exceptionMessage , exceptionTitle, JOptionPane.ERROR_MESSAGE);
            }
         }
      );
   }

   /**
    * Background worker that performs the whole migration. run calls init and then migrateData, and
    * disposes of the dialog when neither throws.
    */
   class MigrateDataThread extends Thread
   {
      /**
       * Stop flag, set to false by cancel. migrateData reads it once per order, after that order
       * and all its children have been written.
       */
      private boolean keepRunning = true;

      /**
       * When an exception is thrown, the dialog stays open with Start still disabled and Cancel
       * now disabled, so the user can only close it.
       */
      public void run()
      {
         try
         {
            // init must run first. It sets numberOfRecords, which setProgress divides by, and it
            // throws before any write when there is nothing to migrate.
            init();
            migrateData();
            // Disposing fires windowClosed and releases the modal setVisible call in createDialog.
            // A cancelled migrateData also returns normally, so a cancelled run closes the dialog
            // too.
            dialog.dispose();
         }
         catch (Exception e)
         {
            cancel.setEnabled(false);
            threadException(e.getMessage(), "Error");
         }
      }

      /**
       * Sets the flag only and does not interrupt the thread, so an order with many children is
       * finished before the loop notices the request.
       */
      public void cancel()
      {
         keepRunning = false;
      }

      /**
       * Counts every row of tblSalesOrder on the old connection and reads nothing else. An
       * SQLException is rethrown as a plain Exception whose text is the message, then the SQL
       * state in brackets, then the vendor error code.
       */
      private void init() throws Exception
      {
         String countQuery = " select count(*)" +
                           " from   tblSalesOrder";

         try
         {
            // Get the number of records to import
            ResultSet resultSet = Params.old_db_statement.executeQuery(countQuery);
            // count(*) returns one row. numberOfRecords stays 0 only if no row comes back, and the
            // zero check below then stops the run.
            if (resultSet.next())
               numberOfRecords = resultSet.getInt(1);

            resultSet.close();
         }
         catch (SQLException ex)
         {
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
         }

         // If no records return without altering data
         if (numberOfRecords == 0)
            throw new Exception("No matching records found");

		}

      /**
       * Main loop. For each source order it writes the order, its items, its totals, its re-landed
       * history and its incidents with their items, then counts the order toward the next commit.
       * Child queries use old_db_statement2 and old_db_statement3 because executing a new query on
       * a JDBC Statement closes the result set it already has open, which would end the outer loop
       * early.
       */
      private void migrateData() throws Exception
      {
         // The date fields are created once and refilled for each row. The helpers ask them for
         // the text of each date when they build their SQL.
         LightDateField orderPlacedDate = new LightDateField();
         LightDateField bookedDeliveryDate = new LightDateField();
         LightDateTimeField earliestDeliveryTime = new LightDateTimeField();
         LightDateTimeField latestDeliveryTime = new LightDateTimeField();
         LightDateField transportInvoicedDate = new LightDateField();
         LightDateField incidentDate = new LightDateField();
         LightDateField incidentItemDate = new LightDateField();

         // Every field gets its display and database formats from Params, so the getDBDate and
         // getDBDateTime calls in the helpers all follow the same settings.
         orderPlacedDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
         bookedDeliveryDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
         earliestDeliveryTime.setDisplayFormat(Params.dateTimeFormat, Params.dateDelimiter, Params.timeDelimiter, Params.dateTimeDBFormat);
         latestDeliveryTime.setDisplayFormat(Params.dateTimeFormat, Params.dateDelimiter, Params.timeDelimiter, Params.dateTimeDBFormat);
         transportInvoicedDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
         incidentDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
         incidentItemDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);

         // The left joins keep orders whose customer or warehouse row is missing in the old
         // database. For those orders the joined ID columns come back as SQL NULL.
         String query = " select tblSalesOrder.ID," +
                        "        tblSalesOrder.SalesOrderNumber," +
                        "\t     tblSalesOrder.StockTransfer," +
                        "\t     tblWarehouse.ID," +
                        "\t     tblWarehouse.Name," +
                        "\t     tblCustomer.ID," +
                        "\t     tblCustomer.Name," +
                        "\t     tblSalesOrder.CustomerReference," +
                        "\t     tblSalesOrder.CustomerToCollect," +
                        "\t     tblSalesOrder.OrderPlacedBy," +
                        "\t     tblSalesOrder.OrderPlacedDate," +
                        "\t     tblSalesOrder.BookedDeliveryDate," +
                        "\t     tblSalesOrder.EarliestDeliveryTime," +
                        "\t     tblSalesOrder.LatestDeliveryTime," +
                        "\t     tblSalesOrder.TransmitToLCB," +
                        "\t     tblSalesOrder.TransmittedToLCBFileID," +
                        "\t     tblSalesOrder.ReceivedByLCB," +
                        "\t     tblSalesOrder.ExportToSage," +
                        "\t     tblSalesOrder.ExportedToSageFileID," +
                        "\t     tblSalesOrder.DeliveredDate," +
                        "\t     tblSalesOrder.TotalOrderPrice," +
                        "\t     tblSalesOrder.TotalOrderDuty," +
                        "\t     tblSalesOrder.WarehouseDistributionCharge," +
                        "\t     tblSalesOrder.PalletServiceDistributionCharge," +
                        "\t     tblSalesOrder.UseWarehouseDistributionCharge," +
                        "\t     tblSalesOrder.UsePalletServiceDistributionCharge," +
                        "\t     tblSalesOrder.DistributionCharge," +
                        "\t     tblSalesOrder.TimedDeliveryCharge," +
                        "\t     tblSalesOrder.BookingInReference," +
                        "\t     tblSalesOrder.DeliveryInstructions," +
                        "\t     tblSalesOrder.Notes" +
                        " from  (tblSalesOrder left join tblCustomer on" +
                        "     tblCustomer.ID = tblSalesOrder.CustomerID) left join tblWarehouse on" +
                        "     tblWarehouse.ID = tblSalesOrder.WarehouseID";

         try
         {
            // Get the records to import
            ResultSet resultSet = Params.old_db_statement.executeQuery(query);

            while (resultSet.next())
            {
               // getInt and getLong return 0 for SQL NULL, so an ID of 0 means "no linked record"
               // to the helpers, which then skip the lookup.
               long oldSalesOrderID = resultSet.getLong(1);
               String salesOrderNumber = resultSet.getString(2);
               String stockTransfer = resultSet.getString(3);
               long oldWarehouseID = resultSet.getInt(4);
               String warehouseName = resultSet.getString(5);
               long oldCustomerID = resultSet.getInt(6);
               String customerName = resultSet.getString(7);
               String customerReference = resultSet.getString(8);
               String customerToCollect = resultSet.getString(9);
               String orderPlacedBy = resultSet.getString(10);
               // Refilling the shared fields here means each row's dates overwrite the previous
               // row's before migrateSalesOrder reads them.
               orderPlacedDate.setDate(resultSet.getDate(11));
               bookedDeliveryDate.setDate(resultSet.getDate(12));
               earliestDeliveryTime.setDateTime(resultSet.getTimestamp(13));
               latestDeliveryTime.setDateTime(resultSet.getTimestamp(14));
               String transmitToLCB = resultSet.getString(15);
               long transmittedToLCBFileID = resultSet.getLong(16);
               String receivedByLCB = resultSet.getString(17);
               String exportToSage = resultSet.getString(18);
               // The Sage file ID is passed on exactly as read. The LCB file ID, by contrast, is
               // remapped inside migrateSalesOrder.
               long exportedToSageFileID = resultSet.getLong(19);
               transportInvoicedDate.setDate(resultSet.getDate(20));
               float totalOrderPrice = resultSet.getFloat(21);
               float totalOrderDuty = resultSet.getFloat(22);
               float warehouseDistributionCharge = resultSet.getFloat(23);
               float palletServiceCharge = resultSet.getFloat(24);
               String useWarehouseDistributionCharge = resultSet.getString(25);
               String usePalletServiceCharge = resultSet.getString(26);
               float distributionCharge = resultSet.getFloat(27);
               float timedDeliveryCharge = resultSet.getFloat(28);
               String bookingInReference = resultSet.getString(29);
               String deliveryInstructions = resultSet.getString(30);
               String notes = resultSet.getString(31);

               // Whether duty is charged on this order's items. It stays false when the order has
               // no customer, when the customer is not in the new database, or when
               // Params.location is neither 0 nor 1.
               boolean addDutyToOrder = false;

               if (oldCustomerID != 0)
               {
                  String query2 = " select DutyStatusID" +
                                 " from   tblCustomer" +
                                 " where  OldID = " + oldCustomerID;

                  try
                  {
                     // Reads the customer already in the new database, matched by OldID, so
                     // customers must be migrated before sales orders.
                     ResultSet resultSet2 = Params.db_statement.executeQuery(query2);
                     if (resultSet2.next())
                     {
                        int dutyStatusID = resultSet2.getInt(1);
                        // DutyStatusID indexes directly into a per-location table of booleans:
                        // location 0 uses addDutyToOrders_UK and location 1 uses
                        // addDutyToOrders_IRE.
                        if (Params.location == 0)
                           addDutyToOrder = Params.addDutyToOrders_UK[dutyStatusID];
                        else if (Params.location == 1)
                           addDutyToOrder = Params.addDutyToOrders_IRE[dutyStatusID];
                     }

                     resultSet2.close();
                  }
                  catch (SQLException ex)
                  {
                     // A failure of the rollback itself is ignored, so the original database error
                     // is the one reported. The outer catch of migrateData then rolls back again
                     // and passes the exception on.
                     try
                     {
                        Params.db.rollback();
                     }
                     catch (SQLException exc) {}

                     throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
                  }
               }

               // Returns the new database ID of the order, which every child write below must use
               // instead of oldSalesOrderID.
               long salesOrderID = migrateSalesOrder(oldSalesOrderID, salesOrderNumber, stockTransfer, oldWarehouseID, warehouseName,
                                                     oldCustomerID, customerName, customerReference, customerToCollect, orderPlacedBy,
                                                     orderPlacedDate, bookedDeliveryDate, earliestDeliveryTime, latestDeliveryTime,
                                                     transmitToLCB, transmittedToLCBFileID, receivedByLCB, exportToSage, exportedToSageFileID,
                                                     transportInvoicedDate, totalOrderPrice, totalOrderDuty, warehouseDistributionCharge,
                                                     palletServiceCharge, useWarehouseDistributionCharge, usePalletServiceCharge,
                                                     distributionCharge, timedDeliveryCharge, bookingInReference,
                                                     deliveryInstructions, notes);

               // Items are read by the old order ID and written under the new one.
               String query2 = " select tblSalesOrderItem.ItemID," +
                              "        tblProduct.ID," +
                              "        tblProduct.Name," +
                              "        tblStockItem.ID," +
                              "        tblSalesOrderItem.UnitPrice," +
                              "        tblSalesOrderItem.UnitDuty," +
                              "        tblSalesOrderItem.CasesOrdered," +
                              "        tblSalesOrderItem.BottlesOrdered," +
                              "        tblSalesOrderItem.TotalPrice," +
                              "        tblSalesOrderItem.TotalDuty," +
                              "        tblSalesOrderItem.TotalBottlesReLanded," +
                              "        tblSalesOrderItem.ReLandedDutyAmount," +
                              "        tblSalesOrderItem.PickedByWarehouse" +
                              " from   (tblSalesOrderItem left join tblProduct on" +
                              "     tblProduct.ID = tblSalesOrderItem.ProductID) left join tblStockItem on" +
                              "     tblStockItem.ID = tblSalesOrderItem.StockItemID" +
                              " where  tblSalesOrderItem.SalesOrderID = " + oldSalesOrderID;

               // A second statement is needed here so that the outer resultSet on old_db_statement
               // stays open.
               ResultSet resultSet2 = Params.old_db_statement2.executeQuery(query2);

               while (resultSet2.next())
               {
                  int itemID = resultSet2.getInt(1);
                  long oldProductID = resultSet2.getLong(2);
                  String productDescription = resultSet2.getString(3);
                  long oldStockItemID = resultSet2.getLong(4);
                  float unitPrice = resultSet2.getFloat(5);
                  float unitDuty = resultSet2.getFloat(6);
                  int casesOrdered = resultSet2.getInt(7);
                  int bottlesOrdered = resultSet2.getInt(8);
                  float totalPrice = resultSet2.getFloat(9);
                  float totalDuty = resultSet2.getFloat(10);
                  int totalBottlesReLanded = resultSet2.getInt(11);
                  float reLandedDutyAmount = resultSet2.getFloat(12);
                  String pickedByWarehouse = resultSet2.getString(13);

                  // The order-level duty decision is passed down, so each item's product duty
                  // follows the customer's duty status.
                  migrateSalesOrderItem(salesOrderID, itemID, oldProductID, productDescription, oldStockItemID,
                                       unitPrice, unitDuty, casesOrdered, bottlesOrdered, totalPrice, totalDuty,
                                       totalBottlesReLanded, reLandedDutyAmount, pickedByWarehouse, addDutyToOrder);
               }

               resultSet2.close();

               // Calculate totals
               float totalProductDuty = 0;
               float totalNetOfDuty = 0;

               // The totals are summed from the rows now in tblSalesOrderItem for the new order
               // ID, after all items have been written. SUM over no rows is SQL NULL, which
               // getFloat reads as 0, so an order without items gets totals of 0.
               query2 = " select SUM(TotalProductDuty)," +
                        "        SUM(TotalNetOfDuty)" +
                        " from   tblSalesOrderItem" +
                        " where  SalesOrderID = " + salesOrderID;

               resultSet2 = Params.db_statement.executeQuery(query2);
               if (resultSet2.next())
               {
                  totalProductDuty = resultSet2.getFloat(1);
                  totalNetOfDuty = resultSet2.getFloat(2);
               }

               resultSet2.close();

               String saveStatement = " update tblSalesOrder" +
                                      " set    TotalProductDuty = " + totalProductDuty + "," +
                                      "        TotalNetOfDuty = " + totalNetOfDuty +
                                      " where  ID = " + salesOrderID;

               // Stores the sums on the order row that migrateSalesOrder wrote. The float values
               // are placed in the SQL using Java's default float-to-text conversion.
               Params.db_statement.executeUpdate(saveStatement);

               // The history row's SalesOrderItemID is the old item number. It still matches the
               // new items because items keep their ItemID when they are copied.
               query2 = " select tblReLandedHistory.SalesOrderItemID," +
                        "        tblStockItem.ID," +
                        "        tblReLandedHistory.CasesReLanded," +
                        "        tblReLandedHistory.BottlesReLanded" +
                        " from   tblReLandedHistory left join tblStockItem on" +
                        "     tblStockItem.ID = tblReLandedHistory.ReLandedStockItemID" +
                        " where  tblReLandedHistory.SalesOrderID = " + oldSalesOrderID;

               resultSet2 = Params.old_db_statement2.executeQuery(query2);

               while (resultSet2.next())
               {
                  int itemID = resultSet2.getInt(1);
                  long oldReLandedStockItemID = resultSet2.getLong(2);
                  int casesReLanded = resultSet2.getInt(3);
                  int bottlesReLanded = resultSet2.getInt(4);

                  // Written under the new order ID, with the re-landed stock item remapped inside
                  // the helper.
                  migrateReLandedHistory(salesOrderID, itemID, oldReLandedStockItemID, casesReLanded, bottlesReLanded);
               }

               resultSet2.close();

               // Incidents are upserted one at a time. Each incident's items are fetched by its
               // old ID but written under the new ID that migrateOrderIncident returns.
               query2 = " select ID," +
                        "        IncidentDate," +
                        "        IncidentSummary," +
                        "        IncidentClosedLogistics," +
                        "        IncidentClosedAccounts" +
                        " from   tblOrderIncident" +
                        " where  SalesOrderID = " + oldSalesOrderID;

               resultSet2 = Params.old_db_statement2.executeQuery(query2);

               while (resultSet2.next())
               {
                  long oldOrderIncidentID = resultSet2.getLong(1);
                  incidentDate.setDate(resultSet2.getDate(2));
                  String incidentSummary = resultSet2.getString(3);
                  String incidentClosedLogistics = resultSet2.getString(4);
                  String incidentClosedAccounts = resultSet2.getString(5);

                  // Must run before the item loop, because the items need the ID it returns.
                  long orderIncidentID = migrateOrderIncident(salesOrderID, oldOrderIncidentID, incidentDate, incidentSummary,
                                                              incidentClosedLogistics, incidentClosedAccounts);

                  String query3 = " select tblOrderIncidentItem.ItemID," +
                                 "        tblOrderIncidentItem.ItemDate," +
                                 "        tblOrderIncidentItem.UserID," +
                                 "        tblActionRequired.ID," +
                                 "        tblActionRequired.Description," +
                                 "        tblOrderIncidentItem.ActionRequiredByUserID," +
                                 "        tblOrderIncidentItem.Actioned," +
                                 "        tblOrderIncidentItem.Notes" +
                                 " from   tblOrderIncidentItem left join tblActionRequired on" +
                                 "     tblActionRequired.ID = tblOrderIncidentItem.ActionRequiredID" +
                                 " where  tblOrderIncidentItem.OrderIncidentID = " + oldOrderIncidentID;

                  // A third statement is needed because the resultSet2 of incidents on
                  // old_db_statement2 must stay open while these items are read.
                  ResultSet resultSet3 = Params.old_db_statement3.executeQuery(query3);

                  while (resultSet3.next())
                  {
                     int itemID = resultSet3.getInt(1);
                     incidentItemDate.setDate(resultSet3.getDate(2));
                     String userID = resultSet3.getString(3);
                     int actionRequiredID = resultSet3.getInt(4);
                     String actionRequired = resultSet3.getString(5);
                     String actionRequiredByUserID = resultSet3.getString(6);
                     String actioned = resultSet3.getString(7);
                     String incidentItemNotes = resultSet3.getString(8);

                     // Each item is keyed by the new incident ID together with its copied ItemID.
                     migrateOrderIncidentItem(orderIncidentID, itemID, incidentItemDate, userID,
                                             actionRequiredID, actionRequired, actionRequiredByUserID,
                                             actioned, incidentItemNotes);
                  }

                  resultSet3.close();
               }

               resultSet2.close();

               // The flag is checked only here, after an order and all its children are written,
               // so a cancelled run commits only whole orders. The order just written is committed
               // by the final commit but is not added to recordCount.
               if (!keepRunning)
                  break;

               commitCount++;

               // With commitRate at 100, a commit happens when the 100th, 200th and later
               // hundredth orders are written. Orders in between wait for the next batch or for
               // the final commit.
               if (commitCount == commitRate)
               {
                  Params.db.commit();
                  commitCount = 0;
               }

               // Counted after the commit check, so an order is counted only once all of its
               // writes have succeeded.
               recordCount++;

               // The progress bar and label are refreshed after every counted order.
               setProgress();
               // Thread.sleep(0, 1) asks for a one-nanosecond pause, which gives other threads a
               // chance to run between orders.
               sleep(0, 1);
            }

            // The final commit writes the remainder. For example, when 250 orders are migrated
            // with a rate of 100, it commits the last 50; after a cancel, it commits the orders
            // written since the last batch.
            resultSet.close();

            // Commit any remaining records
            Params.db.commit();
         }
         catch (SQLException ex)
         {
            // A rollback undoes only the writes made since the last commit. Earlier batches stay
            // in the new database, and a later run updates them through the OldID lookups.
            try
            {
               Params.db.rollback();
            }
            catch (SQLException exc) {}

            // SQLExceptions raised directly in this method, for example by the totals or child
            // queries, are wrapped in the same message format that the helpers use.
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
         }
         catch (Exception ex)
         {
            // Catches non-SQL failures, including the wrapped exceptions that helpers throw after
            // their own rollback. It rolls back again and passes the exception on unchanged.
            try
            {
               Params.db.rollback();
            }
            catch (SQLException exc) {}

            throw ex;
         }

         if (keepRunning)
            exportComplete();
      }

      /**
       * Maps the customer, warehouse and LCB file to their new IDs, then updates the tblSalesOrder
       * row whose OldID is oldSalesOrderID, or inserts one, and returns the new ID. A non-zero
       * customer or warehouse ID with no migrated row is an error. The LCB file, by contrast, is
       * migrated here when the order needs it.
       */
      private long migrateSalesOrder(long oldSalesOrderID, String salesOrderNumber, String stockTransfer,
                                      long oldWarehouseID, String warehouseName,
                                      long oldCustomerID, String customerName, String customerReference,
                                      String customerToCollect, String orderPlacedBy, LightDateField orderPlacedDate,
                                      LightDateField bookedDeliveryDate, LightDateTimeField earliestDeliveryTime,
                                      LightDateTimeField latestDeliveryTime, String transmitToLCB,
                                      long oldTransmittedToLCBFileID, String receivedByLCB, String exportToSage,
                                      long exportedToSageFileID, LightDateField transportInvoicedDate,
                                      float totalOrderPrice, float totalOrderDuty, float warehouseDistributionCharge,
                                      float palletServiceCharge, String useWarehouseDistributionCharge,
                                      String usePalletServiceCharge, float distributionCharge, float timedDeliveryCharge,
                                      String bookingInReference, String deliveryInstructions, String notes)
         throws Exception
      {
         long salesOrderID = 0;

         long customerID = 0;
         long warehouseID = 0;
         // Stays 0 when the order has no LCB file or when the old file row is not found.
         long transmittedToLCBFileID = 0;

         // An ID of 0 means no customer, so CustomerID is stored as 0 without a lookup.
         if (oldCustomerID != 0)
         {
            boolean exists = false;

            String query = " select ID" +
                           " from   tblCustomer" +
                           " where  OldID = " + oldCustomerID;

            try
            {
               ResultSet resultSet = Params.db_statement.executeQuery(query);
               if (resultSet.next())
               {
                  customerID = resultSet.getLong(1);
                  exists = true;
               }

               resultSet.close();
            }
            catch (SQLException ex)
            {
               try
               {
                  Params.db.rollback();
               }
               catch (SQLException exc) {}

               throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
            }

            // Check we have a matching customer record
            if (!exists)
               throw new Exception("No customer record found for " + customerName);
         }

         // Same pattern as the customer lookup: 0 is stored as 0, and a non-zero ID must match a
         // migrated warehouse.
         if (oldWarehouseID != 0)
         {
            boolean exists = false;

            String query = " select ID" +
                           " from   tblWarehouse" +
                           " where  OldID = " + oldWarehouseID;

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
            catch (SQLException ex)
            {
               try
               {
                  Params.db.rollback();
               }
               catch (SQLException exc) {}

               throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
            }

            // Check we have a matching warehouse record
            if (!exists)
               throw new Exception("No warehouse record found for " + warehouseName);
         }

         // The file is read from the old database and upserted before the order is written, so the
         // order can store the file's new ID.
         if (oldTransmittedToLCBFileID != 0)
         {
            LightDateTimeField transmittedDateTime = new LightDateTimeField();
            transmittedDateTime.setDisplayFormat(Params.dateTimeFormat, Params.dateDelimiter, Params.timeDelimiter, Params.dateTimeDBFormat);

            String query3 = " select Filename," +
                            "        FileType," +
                            "        TransmittedDateTime" +
                            " from   tblLCBTransmissionFile" +
                            " where  ID = " + oldTransmittedToLCBFileID;

 	         // old_db_statement3 is free at this point, because migrateData has not yet started
 	         // the incident-item loop for this order.
 	         ResultSet resultSet3 = Params.old_db_statement3.executeQuery(query3);

            if (resultSet3.next())
            {
               String filename = resultSet3.getString(1);
               int fileType = resultSet3.getInt(2);
               transmittedDateTime.setDateTime(resultSet3.getTimestamp(3));

               transmittedToLCBFileID = migrateLCBTransmissionFile(oldTransmittedToLCBFileID, filename,
                                                                   fileType, transmittedDateTime);
            }

            resultSet3.close();
         }

         // Format for inclusion into the db
         if (salesOrderNumber != null)
            salesOrderNumber = "'" + StringManager.SQLStringFormat(salesOrderNumber.trim()) + "'";
         // Non-null text is trimmed, passed through StringManager.SQLStringFormat and wrapped in
         // single quotes. A null value stays null, and string concatenation then writes the word
         // null into the SQL, which stores SQL NULL.
         if (stockTransfer != null)
            stockTransfer = "'" + StringManager.SQLStringFormat(stockTransfer.trim()) + "'";
         if (customerReference != null)
            customerReference = "'" + StringManager.SQLStringFormat(customerReference.trim()) + "'";
         if (customerToCollect != null)
            customerToCollect = "'" + StringManager.SQLStringFormat(customerToCollect.trim()) + "'";
         if (orderPlacedBy != null)
            orderPlacedBy = "'" + StringManager.SQLStringFormat(orderPlacedBy.trim()) + "'";
         if (transmitToLCB != null)
            transmitToLCB = "'" + StringManager.SQLStringFormat(transmitToLCB.trim()) + "'";
         if (receivedByLCB != null)
            receivedByLCB = "'" + StringManager.SQLStringFormat(receivedByLCB.trim()) + "'";
         if (exportToSage != null)
            exportToSage = "'" + StringManager.SQLStringFormat(exportToSage.trim()) + "'";
         if (useWarehouseDistributionCharge != null)
            useWarehouseDistributionCharge = "'" + StringManager.SQLStringFormat(useWarehouseDistributionCharge.trim()) + "'";
         if (usePalletServiceCharge != null)
            usePalletServiceCharge = "'" + StringManager.SQLStringFormat(usePalletServiceCharge.trim()) + "'";
         if (bookingInReference != null)
            bookingInReference = "'" + StringManager.SQLStringFormat(bookingInReference.trim()) + "'";
         if (deliveryInstructions != null)
            deliveryInstructions = "'" + StringManager.SQLStringFormat(deliveryInstructions.trim()) + "'";
         if (notes != null)
            notes = "'" + StringManager.SQLStringFormat(notes.trim()) + "'";

         String saveStatement = "";
         boolean exists = false;

         // OldID links back to the old database. Finding a row means a previous run has already
         // copied this order.
         String query = " select ID" +
                        " from   tblSalesOrder" +
                        " where  OldID = " + oldSalesOrderID;

         try
         {
            ResultSet resultSet = Params.db_statement.executeQuery(query);
            if (resultSet.next())
            {
               salesOrderID = resultSet.getLong(1);
               exists = true;
            }

            resultSet.close();

            // The update path keeps the existing ID, so the items, history and incidents already
            // attached to that ID stay attached.
            if (exists)
            {
               // Update tblSalesOrder
               saveStatement = " update tblSalesOrder" +
                             " set    SalesOrderNumber = " + salesOrderNumber + "," +
                             "\t     CustomerID = " + customerID + "," +
                             "\t     WarehouseID = " + warehouseID + "," +
                             "\t     CustomerReference = " + customerReference + "," +
                             "\t     TotalOrderPrice = " + totalOrderPrice + "," +
                             "\t     TotalOrderDuty = " + totalOrderDuty + "," +
                             "\t     WarehouseDistributionCharge = " + warehouseDistributionCharge + "," +
                             "\t     PalletServiceDistributionCharge = " + palletServiceCharge + "," +
                             "\t     UseWarehouseDistributionCharge = " + useWarehouseDistributionCharge + "," +
                             "\t     UsePalletServiceDistributionCharge = " + usePalletServiceCharge + "," +
                             "\t     DistributionCharge = " + distributionCharge + "," +
                             "\t     TimedDeliveryCharge = " + timedDeliveryCharge + "," +
                             "\t     OrderPlacedBy = " + orderPlacedBy + "," +
                             "\t     OrderPlacedDate = " + orderPlacedDate.getDBDate() + "," +
                             "\t     TransmitToLCB = " + transmitToLCB + "," +
                             "\t     TransmittedToLCBFileID = " + transmittedToLCBFileID + "," +
                             "\t     ReceivedByLCB = " + receivedByLCB + "," +
                             "\t     BookedDeliveryDate = " + bookedDeliveryDate.getDBDate() + "," +
                             "\t     EarliestDeliveryTime = " + earliestDeliveryTime.getDBDateTime() + "," +
                             "\t     LatestDeliveryTime = " + latestDeliveryTime.getDBDateTime() + "," +
                             "\t     BookingInReference = " + bookingInReference + "," +
                             "\t     TransportInvoicedDate = " + transportInvoicedDate.getDBDate() + "," +
                             "\t     CustomerToCollect = " + customerToCollect + "," +
                             "\t     StockTransfer = " + stockTransfer + "," +
                             "\t     ExportToSage = " + exportToSage + "," +
                             "\t     ExportedToSageFileID = " + exportedToSageFileID + "," +
                             "\t     DeliveryInstructions = " + deliveryInstructions + "," +
                             "\t     Notes = " + notes +
                             " where  ID = " + salesOrderID;

               Params.db_statement.executeUpdate(saveStatement);
            }
            else
            {
               // Insert tblSalesOrder
               salesOrderID = (int)IDGenerator.getID("tblSalesOrder", "ID");

               // On the insert path, the new ID comes from IDGenerator and OldID is stored, so the
               // next run takes the update path.
               saveStatement = " insert into tblSalesOrder" +
                              "   (ID," +
                              "    OldID," +
                              "    SalesOrderNumber," +
                              "\t CustomerID," +
                              "\t WarehouseID," +
                              "\t CustomerReference," +
                              "\t TotalOrderPrice," +
                              "\t TotalOrderDuty," +
                              "\t WarehouseDistributionCharge," +
                              "\t PalletServiceDistributionCharge," +
                              "\t UseWarehouseDistributionCharge," +
                              "\t UsePalletServiceDistributionCharge," +
                              "\t DistributionCharge," +
                              "\t TimedDeliveryCharge," +
                              "\t OrderPlacedBy," +
                              "\t OrderPlacedDate," +
                              "\t TransmitToLCB," +
                              "\t TransmittedToLCBFileID," +
                              "\t ReceivedByLCB," +
                              "\t BookedDeliveryDate," +
                              "\t EarliestDeliveryTime," +
                              "\t LatestDeliveryTime," +
                              "\t BookingInReference," +
                              "\t TransportInvoicedDate," +
                              "\t CustomerToCollect," +
                              "\t StockTransfer," +
                              "\t ExportToSage," +
                              "\t ExportedToSageFileID," +
                              "\t DeliveryInstructions," +
                              "\t Notes)" +
                              " values (" + salesOrderID + "," +
                                      oldSalesOrderID + "," +
                                      salesOrderNumber + "," +
                                      customerID + "," +
                                      warehouseID + "," +
                                      customerReference + "," +
                                      totalOrderPrice + "," +
                                      totalOrderDuty + "," +
                                      warehouseDistributionCharge + "," +
                                      palletServiceCharge + "," +
                                      useWarehouseDistributionCharge + "," +
                                      usePalletServiceCharge + "," +
                                      distributionCharge + "," +
                                      timedDeliveryCharge + "," +
                                      orderPlacedBy + "," +
                                      orderPlacedDate.getDBDate() + "," +
                                      transmitToLCB + "," +
                                      transmittedToLCBFileID + "," +
                                      receivedByLCB + "," +
                                      bookedDeliveryDate.getDBDate() + "," +
                                      earliestDeliveryTime.getDBDateTime() + "," +
                                      latestDeliveryTime.getDBDateTime() + "," +
                                      bookingInReference + "," +
                                      transportInvoicedDate.getDBDate() + "," +
                                      customerToCollect + "," +
                                      stockTransfer + "," +
                                      exportToSage + "," +
                                      exportedToSageFileID + "," +
                                      deliveryInstructions + "," +
                                      notes + ")";
               Params.db_statement.executeUpdate(saveStatement);
            }

            // Reached only when the write succeeds. Otherwise one of the catches below rolls back
            // and throws.
            return salesOrderID;
         }
         catch (SQLException ex)
         {
            // Same error handling as the other helpers: roll back, ignore a failing rollback, and
            // rethrow with the SQL state and error code added.
            try
            {
               Params.db.rollback();
            }
            catch (SQLException exc) {}

            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
         }
         catch (Exception ex)
         {
            // A non-SQL exception, such as the missing customer or warehouse error above or one
            // thrown by migrateLCBTransmissionFile, is rethrown as it is after the rollback.
            try
            {
               Params.db.rollback();
            }
            catch (SQLException exc) {}

            throw ex;
         }
      }

      /**
       * Writes one item under the new order ID, maps the product and stock item to their new IDs,
       * and works out the product duty stored with the row.
       */
      private void migrateSalesOrderItem(long salesOrderID, int itemID, long oldProductID, String productDescription,
                                       long oldStockItemID, float unitPrice, float unitDuty, int casesOrdered,
                                       int bottlesOrdered, float totalPrice, float totalDuty,
                                       int totalBottlesReLanded, float reLandedDutyAmount,
                                       String pickedByWarehouse, boolean addDutyToOrder)
         throws Exception
      {
         long productID = 0;
         long stockItemID = 0;

         // These stay 0 when oldProductID is 0, so an item without a product gets no product duty.
         float productCaseDuty = 0;
         int productBottlesPerCase = 0;

         // The new product row supplies both the new ID and the basis for the duty. A non-zero old
         // ID with no match is an error.
         if (oldProductID != 0)
         {
            String query = " select ID," +
                           "        CaseDuty," +
                           "        BottlesPerCase" +
                           " from   tblProduct" +
                           " where  OldID = " + oldProductID;

            try
            {
               ResultSet resultSet = Params.db_statement.executeQuery(query);
               if (resultSet.next())
               {
                  productID = resultSet.getLong(1);
                  productCaseDuty = resultSet.getFloat(2);
                  productBottlesPerCase = resultSet.getInt(3);
               }

               resultSet.close();
            }
            catch (SQLException ex)
            {
               try
               {
                  Params.db.rollback();
               }
               catch (SQLException exc) {}

               throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
            }

            // Check we have a matching product record
            if (productID == 0)
               throw new Exception("No product record found for " + productDescription);
         }

         // Unlike the product lookup, only the new ID is needed from the stock item.
         if (oldStockItemID != 0)
         {
            String query = " select ID" +
                           " from   tblStockItem" +
                           " where  OldID = " + oldStockItemID;

            try
            {
               ResultSet resultSet = Params.db_statement.executeQuery(query);
               if (resultSet.next())
                  stockItemID = resultSet.getLong(1);

               resultSet.close();
            }
            catch (SQLException ex)
            {
               try
               {
                  Params.db.rollback();
               }
               catch (SQLException exc) {}

               throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
            }

            // Check we have a matching stock item record
            if (stockItemID == 0)
               throw new Exception("No stock item record found (" + oldStockItemID + ")");
         }

         // Same quoting as in migrateSalesOrder: null becomes SQL NULL.
         if (pickedByWarehouse != null)
            pickedByWarehouse = "'" + StringManager.SQLStringFormat(pickedByWarehouse.trim()) + "'";

         // Duty per case is zero when the customer is not charged duty. Otherwise it is the item's
         // own UnitDuty when that is non-zero, and the product's CaseDuty when it is not.
         if (!addDutyToOrder)
            productCaseDuty = 0;
         else if (unitDuty != 0)
            productCaseDuty = unitDuty;

         // Splits the case duty evenly across the bottles: a case duty of 24 over 12 bottles gives
         // 2. Zero bottles per case gives 0 rather than the infinite or NaN result of a float
         // division by zero.
         float productBottleDuty = (productBottlesPerCase != 0) ? productCaseDuty / productBottlesPerCase : 0;
         // With a case duty of 24, 2 per bottle, 3 cases and 6 bottles, this is 72 + 12 = 84.
         // TotalNetOfDuty below is TotalPrice minus this figure, so a price of 300 leaves 216.
         float productTotalDuty = (productCaseDuty * casesOrdered) + (productBottleDuty * bottlesOrdered);

         String saveStatement = "";
         boolean exists = false;

         // Items have no OldID. The pair SalesOrderID and ItemID identifies them, and ItemID is
         // copied unchanged from the old row.
         String query = " select 0" +
                        " from   tblSalesOrderItem" +
                        " where  SalesOrderID = " + salesOrderID + " and" +
                        "    ItemID = " + itemID;

         try
         {
            ResultSet resultSet = Params.db_statement.executeQuery(query);
            if (resultSet.next())
               exists = true;

            resultSet.close();

            // An existing item is overwritten field by field, so a rerun recomputes its product
            // duty from the current product data.
            if (exists)
            {
               // Update tblSalesOrderItem
               saveStatement = " update tblSalesOrderItem" +
                             " set    ProductID = " + productID + "," +
                             "        StockItemID = " + stockItemID + "," +
                             "        UnitPrice = " + unitPrice + "," +
                             "        UnitDuty = " + unitDuty + "," +
                             "        UnitProductDuty = " + productCaseDuty + "," +
                             "        CasesOrdered = " + casesOrdered + "," +
                             "        BottlesOrdered = " + bottlesOrdered + "," +
                             "        TotalPrice = " + totalPrice + "," +
                             "        TotalDuty = " + totalDuty + "," +
                             "        TotalProductDuty = " + productTotalDuty + "," +
                             "        TotalNetOfDuty = " + (totalPrice - productTotalDuty) + "," +
                             "        TotalBottlesReLanded = " + totalBottlesReLanded + "," +
                             "        ReLandedDutyAmount = " + reLandedDutyAmount + "," +
                             "        PickedByWarehouse = " + pickedByWarehouse +
                             " where  SalesOrderID = " + salesOrderID + " and" +
                             "    ItemID = " + itemID;

               Params.db_statement.executeUpdate(saveStatement);
            }
            else
            {
               // Insert tblSalesOrderItem
               saveStatement = " insert into tblSalesOrderItem" +
                             "   (SalesOrderID," +
                             "    ItemID," +
                             "    ProductID," +
                             "    StockItemID," +
                             "    UnitPrice," +
                             "    UnitDuty," +
                             "    UnitProductDuty," +
                             "    CasesOrdered," +
                             "    BottlesOrdered," +
                             "    TotalPrice," +
                             "    TotalDuty," +
                             "    TotalProductDuty," +
                             "    TotalNetOfDuty," +
                             "    TotalBottlesReLanded," +
                             "    ReLandedDutyAmount," +
                             "    PickedByWarehouse)" +
                             " values (" + salesOrderID + "," +
                                     itemID + "," +
                                     productID + "," +
                                     stockItemID + "," +
                                     unitPrice + "," +
                                     unitDuty + "," +
                                     productCaseDuty  + "," +
                                     casesOrdered + "," +
                                     bottlesOrdered + "," +
                                     totalPrice + "," +
                                     totalDuty + "," +
                                     productTotalDuty + "," +
                                     (totalPrice - productTotalDuty) + "," +
                                     totalBottlesReLanded + "," +
                                     reLandedDutyAmount + "," +
                                     pickedByWarehouse + ")";
               Params.db_statement.executeUpdate(saveStatement);
            }
         }
         catch (SQLException ex)
         {
            try
            {
               Params.db.rollback();
            }
            catch (SQLException exc) {}

            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
         }
         catch (Exception ex)
         {
            try
            {
               Params.db.rollback();
            }
            catch (SQLException exc) {}

            throw ex;
         }
      }

      /**
       * Upserts one LCB transmission file by OldID and returns its new ID, which the order stores
       * as TransmittedToLCBFileID.
       */
      private long migrateLCBTransmissionFile(long oldTransmittedToLCBFileID, String filename,
                                             int fileType, LightDateTimeField transmittedDateTime)
         throws Exception
      {
         long transmittedToLCBFileID = 0;

         // Format for inclusion into the db
         if (filename != null)
            filename = "'" + StringManager.SQLStringFormat(filename.trim()) + "'";

         String saveStatement = "";
         boolean exists = false;

         String query = " select ID" +
                        " from   tblLCBTransmissionFile" +
                        " where  OldID = " + oldTransmittedToLCBFileID;

         try
         {
            ResultSet resultSet = Params.db_statement.executeQuery(query);
            if (resultSet.next())
            {
               transmittedToLCBFileID = resultSet.getLong(1);
               exists = true;
            }

            resultSet.close();

            // An existing file keeps its ID, so orders that already point to it stay linked.
            if (exists)
            {
               // Update tblLCBTransmissionFile
               saveStatement = " update tblLCBTransmissionFile" +
                              " set    Filename = " + filename + "," +
                              "        FileType = " + fileType + "," +
                              "        TransmittedDateTime = " + transmittedDateTime.getDBDateTime() +
                              " where  ID = " + transmittedToLCBFileID;

               Params.db_statement.executeUpdate(saveStatement);
            }
            else
            {
               // Insert tblLCBTransmissionFile
               transmittedToLCBFileID = (int)IDGenerator.getID("tblLCBTransmissionFile", "ID");

               // On insert, the ID comes from IDGenerator and OldID is recorded, so a later order
               // or run that refers to the same file finds it instead of adding another.
               saveStatement = " insert into tblLCBTransmissionFile" +
                              "   (ID," +
                              "    OldID," +
                              "    Filename," +
                              "    FileType," +
                              "    TransmittedDateTime)" +
                              " values (" + transmittedToLCBFileID + "," +
                                      oldTransmittedToLCBFileID + "," +
                                      filename + "," +
                                      fileType + "," +
                                      transmittedDateTime.getDBDateTime() + ")";
               Params.db_statement.executeUpdate(saveStatement);
            }

            return transmittedToLCBFileID;
         }
         catch (SQLException ex)
         {
            try
            {
               Params.db.rollback();
            }
            catch (SQLException exc) {}

            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
         }
         catch (Exception ex)
         {
            try
            {
               Params.db.rollback();
            }
            catch (SQLException exc) {}

            throw ex;
         }
      }

      /**
       * Copies one re-landed record and maps the re-landed stock item to its new ID. The row is
       * keyed by order, item and stock item together.
       */
      private void migrateReLandedHistory(long salesOrderID, int itemID, long oldReLandedStockItemID,
                                       int casesReLanded, int bottlesReLanded)
         throws Exception
      {
         long reLandedStockItemID = 0;

         // A non-zero old stock item with no match in the new database is an error, while 0 is
         // kept as 0.
         if (oldReLandedStockItemID != 0)
         {
            String query = " select ID" +
                           " from   tblStockItem" +
                           " where  OldID = " + oldReLandedStockItemID;

            try
            {
               ResultSet resultSet = Params.db_statement.executeQuery(query);
               if (resultSet.next())
                  reLandedStockItemID = resultSet.getLong(1);

               resultSet.close();
            }
            catch (SQLException ex)
            {
               try
               {
                  Params.db.rollback();
               }
               catch (SQLException exc) {}

               throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
            }

            // Check we have a matching stock item record
            if (reLandedStockItemID == 0)
               throw new Exception("No stock item record found (" + oldReLandedStockItemID + ")");
         }

         String saveStatement = "";
         boolean exists = false;

         // The existence check uses all three key columns. On update, only the case and bottle
         // counts change.
         String query = " select 0" +
                        " from   tblReLandedHistory" +
                        " where  SalesOrderID = " + salesOrderID + " and" +
                        "    SalesOrderItemID = " + itemID + " and" +
                        "    ReLandedStockItemID = " + reLandedStockItemID;

         try
         {
            ResultSet resultSet = Params.db_statement.executeQuery(query);
            if (resultSet.next())
               exists = true;

            resultSet.close();

            if (exists)
            {
               // Update tblReLandedHistory
               saveStatement = " update tblReLandedHistory" +
                             " set    CasesReLanded = " + casesReLanded + "," +
                             "        BottlesReLanded = " + bottlesReLanded +
                             " where  SalesOrderID = " + salesOrderID + " and" +
                             "    SalesOrderItemID = " + itemID + " and" +
                             "    ReLandedStockItemID = " + reLandedStockItemID;

               Params.db_statement.executeUpdate(saveStatement);
            }
            else
            {
               // Insert tblReLandedHistory
               saveStatement = " insert into tblReLandedHistory" +
                             "   (SalesOrderID," +
                             "    SalesOrderItemID," +
                             "    ReLandedStockItemID," +
                             "    CasesReLanded," +
                             "    BottlesReLanded)" +
                             " values (" + salesOrderID + "," +
                                     itemID + "," +
                                     reLandedStockItemID + "," +
                                     casesReLanded + "," +
                                     bottlesReLanded + ")";
               Params.db_statement.executeUpdate(saveStatement);
            }
         }
         catch (SQLException ex)
         {
            try
            {
               Params.db.rollback();
            }
            catch (SQLException exc) {}

            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
         }
         catch (Exception ex)
         {
            try
            {
               Params.db.rollback();
            }
            catch (SQLException exc) {}

            throw ex;
         }
      }

      /**
       * Upserts an incident by OldID, attaches it to the new order ID, and returns the incident's
       * new ID so its items can use it.
       */
      private long migrateOrderIncident(long salesOrderID, long oldOrderIncidentID, LightDateField incidentDate,
                                       String incidentSummary, String incidentClosedLogistics,
                                       String incidentClosedAccounts)
         throws Exception
      {
         long orderIncidentID = 0;

         // Format for inclusion into the db
         if (incidentSummary != null)
            incidentSummary = "'" + StringManager.SQLStringFormat(incidentSummary.trim()) + "'";
         if (incidentClosedLogistics != null)
            incidentClosedLogistics = "'" + StringManager.SQLStringFormat(incidentClosedLogistics.trim()) + "'";
         if (incidentClosedAccounts != null)
            incidentClosedAccounts = "'" + StringManager.SQLStringFormat(incidentClosedAccounts.trim()) + "'";

         String saveStatement = "";
         boolean exists = false;

         String query = " select ID" +
                        " from   tblOrderIncident" +
                        " where  OldID = " + oldOrderIncidentID;

         try
         {
            ResultSet resultSet = Params.db_statement.executeQuery(query);
            if (resultSet.next())
            {
               orderIncidentID = resultSet.getLong(1);
               exists = true;
            }

            resultSet.close();

            // The update re-points the incident at salesOrderID and leaves PurchaseOrderID as it
            // is.
            if (exists)
            {
               // Update tblOrderIncident
               saveStatement = " update tblOrderIncident" +
                             " set    SalesOrderID = " + salesOrderID + "," +
                             "        IncidentDate = " + incidentDate.getDBDate() + "," +
                             "        IncidentSummary = " + incidentSummary + "," +
                             "        IncidentClosedLogistics = " + incidentClosedLogistics + "," +
                             "        IncidentClosedAccounts = " + incidentClosedAccounts +
                             " where  ID = " + orderIncidentID;

               Params.db_statement.executeUpdate(saveStatement);
            }
            else
            {
               // Insert tblOrderIncident
               orderIncidentID = (int)IDGenerator.getID("tblOrderIncident", "ID");

               // Incidents created here belong to a sales order, so PurchaseOrderID is written as
               // 0.
               saveStatement = " insert into tblOrderIncident" +
                              "   (ID," +
                              "    OldID," +
                              "    PurchaseOrderID," +
                              "    SalesOrderID," +
                              "    IncidentDate," +
                              "    IncidentSummary," +
                              "    IncidentClosedLogistics," +
                              "    IncidentClosedAccounts)" +
                              " values (" + orderIncidentID + "," +
                                      oldOrderIncidentID + "," +
                                      0 + "," +
                                      salesOrderID + "," +
                                      incidentDate.getDBDate() + "," +
                                      incidentSummary + "," +
                                      incidentClosedLogistics + "," +
                                      incidentClosedAccounts + ")";
               Params.db_statement.executeUpdate(saveStatement);
            }

            // The new ID is returned on both paths, and migrateData uses it as the key for this
            // incident's items.
            return orderIncidentID;
         }
         catch (SQLException ex)
         {
            try
            {
               Params.db.rollback();
            }
            catch (SQLException exc) {}

            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
         }
         catch (Exception ex)
         {
            try
            {
               Params.db.rollback();
            }
            catch (SQLException exc) {}

            throw ex;
         }
      }

      /**
       * Writes one incident item, keyed by incident and ItemID. The action is matched by its text
       * through migrateActionRequired, not by oldActionRequiredID.
       */
      private void migrateOrderIncidentItem(long orderIncidentID, int itemID, LightDateField incidentItemDate,
                                       String userID, int oldActionRequiredID, String actionRequired,
                                       String actionRequiredByUserID, String actioned, String notes)
         throws Exception
      {
         // Format for inclusion into the db
         if (userID != null)
            userID = "'" + StringManager.SQLStringFormat(userID.trim()) + "'";
         if (actionRequiredByUserID != null)
            actionRequiredByUserID = "'" + StringManager.SQLStringFormat(actionRequiredByUserID.trim()) + "'";
         if (actioned != null)
            actioned = "'" + StringManager.SQLStringFormat(actioned.trim()) + "'";
         if (notes != null)
            notes = "'" + StringManager.SQLStringFormat(notes.trim()) + "'";

         // Resolved before the existence check because both the update and the insert store this
         // ID. A null or empty action gives 0.
         int actionRequiredID = migrateActionRequired(actionRequired);

         String saveStatement = "";
         boolean exists = false;

         // Same key pair as the update below, so the check and the write refer to the same row.
         String query = " select 0" +
                        " from   tblOrderIncidentItem" +
                        " where  OrderIncidentID = " + orderIncidentID + " and" +
                        "    ItemID = " + itemID;

         try
         {
            ResultSet resultSet = Params.db_statement.executeQuery(query);
            if (resultSet.next())
               exists = true;

            resultSet.close();

            if (exists)
            {
               // Update tblOrderIncidentItem
               saveStatement = " update tblOrderIncidentItem" +
                             " set    ItemDate = " + incidentItemDate.getDBDate() + "," +
                             "        UserID = " + userID + "," +
                             "        ActionRequiredID = " + actionRequiredID + "," +
                             "        ActionRequiredByUserID = " + actionRequiredByUserID + "," +
                             "        Actioned = " + actioned + "," +
                             "        Notes = " + notes +
                             " where  OrderIncidentID = " + orderIncidentID + " and" +
                             "    ItemID = " + itemID;

               Params.db_statement.executeUpdate(saveStatement);
            }
            else
            {
               // Insert tblOrderIncidentItem
               saveStatement = " insert into tblOrderIncidentItem" +
                             "   (OrderIncidentID," +
                             "    ItemID," +
                             "    ItemDate," +
                             "    UserID," +
                             "    ActionRequiredID," +
                             "    ActionRequiredByUserID," +
                             "    Actioned," +
                             "    Notes)" +
                             " values (" + orderIncidentID + "," +
                                     itemID + "," +
                                     incidentItemDate.getDBDate() + "," +
                                     userID + "," +
                                     actionRequiredID + "," +
                                     actionRequiredByUserID + "," +
                                     actioned + "," +
                                     notes + ")";

               Params.db_statement.executeUpdate(saveStatement);
            }
         }
         catch (SQLException ex)
         {
            try
            {
               Params.db.rollback();
            }
            catch (SQLException exc) {}

            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
         }
         catch (Exception ex)
         {
            try
            {
               Params.db.rollback();
            }
            catch (SQLException exc) {}

            throw ex;
         }
      }

      /**
       * Returns the ID of the tblActionRequired row whose Name equals the trimmed text, and
       * creates that row if none exists. Null or empty text returns 0 without touching the
       * database. Unlike the other helpers, this one does not update a row it finds.
       */
      private int migrateActionRequired(String actionRequired) throws Exception
      {
         int actionRequiredID = 0;

         // The empty check is made on the text before trimming.
         if ((actionRequired != null) && !actionRequired.equals(""))
         {
            actionRequired = "'" + StringManager.SQLStringFormat(actionRequired.trim()) + "'";

            boolean exists = false;

            // The quoted, formatted text is compared as a whole with Name.
            String query = " select ID" +
                           " from   tblActionRequired" +
                           " where  Name = " + actionRequired;

            try
            {
               ResultSet resultSet = Params.db_statement.executeQuery(query);

               if (resultSet.next())
               {
                  actionRequiredID = resultSet.getInt(1);
                  exists = true;
               }

               resultSet.close();

               // A new name gets an ID from IDGenerator, so later items with the same text reuse
               // this row through the lookup above.
               if (!exists)
               {
                  // Insert tblActionRequired
                  actionRequiredID = (int)IDGenerator.getID("tblActionRequired", "ID");

                  String saveStatement = " insert into tblActionRequired" +
                                       "   (ID," +
                                       "    Name)" +
                                       " values (" + actionRequiredID + "," +
                                                   actionRequired + ")";
                  Params.db_statement.executeUpdate(saveStatement);
               }

               return actionRequiredID;
            }
            catch (SQLException ex)
            {
               // Same rollback-and-wrap handling as the other helpers.
               try
               {
                  Params.db.rollback();
               }
               catch (SQLException exc) {}

               throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
            }
            catch (Exception ex)
            {
               try
               {
                  Params.db.rollback();
               }
               catch (SQLException exc) {}

               throw ex;
            }
			}

         // Reached only for null or empty text, because the branch above returns from inside its
         // try block.
         return actionRequiredID;
      }
   }
}
