/*
 * Copies every stock audit trail row from the old database into the new one while a dialog shows a
 * progress bar with Start and Cancel buttons. Start launches a worker thread that counts the
 * source rows, then reads them with left joins and, for each row, maps the linked stock item,
 * sales order and transfer order to their new IDs by looking them up on OldID. It then updates the
 * target row that has the same OldID, or inserts a new row. Changes are committed in batches and
 * at the end, and rolled back on failure. The worker and the dialog share the counters below and
 * the thread's keepRunning flag.
 */
package com.welrira.hsl;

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

//------------------------------------------------------------------------------
//
public class MigrateStockAuditTrail
{
   /**
    * Total number of source rows, set by init from the count query. It is the divisor in
    * setProgress, and init throws when it is zero, so the division never runs with a zero total.
    */
   private int numberOfRecords = 0;
   /**
    * Rows processed so far. It is incremented once per written row and drives both the percentage
    * and the label text.
    */
   private int recordCount     = 0;
   /**
    * Rows written since the last commit. It goes back to zero each time it reaches commitRate.
    */
   private int commitCount     = 0;
   /**
    * Batch size for commits: with 100, rows 1 to 100 are committed together after row 100, rows
    * 101 to 200 after row 200, and any remainder by the final commit after the loop.
    */
   private int commitRate      = 100;

   private EscapeDialog dialog;

   private JProgressBar progressBar;
   private JLabel progressLabel;

   // Buttons
   //
   private JButton start = new JButton("Start");
   private JButton cancel = new JButton("Cancel");

   /**
    * Stays null until Start is pressed, which is why both window listeners check for null before
    * cancelling.
    */
   private MigrateDataThread migrateDataThread = null;

   // Constructor
   //
   public MigrateStockAuditTrail()
   {
      createDialog();
   }

   // createDialog
   //
   private void createDialog()
   {
      // Parent is Params.frame, the same owner used for error messages from the worker.
      dialog = new EscapeDialog(Params.frame, "Migrate Stock Audit Trail", true);

      dialog.addWindowListener( new WindowAdapter()
      {
         public void windowOpened(WindowEvent e)
         {
         }

         // Closing the window only asks the worker to stop; the worker finishes and commits the
         // row it is on before leaving its loop.
         public void windowClosing(WindowEvent e)
         {
            if (migrateDataThread != null)
               migrateDataThread.cancel();
         }

         // Also reached after the worker's own dispose on success, when setting the flag again has
         // no further effect.
         public void windowClosed(WindowEvent e)
         {
            if (migrateDataThread != null)
               migrateDataThread.cancel();
         }
      });

      progressBar = new JProgressBar(JProgressBar.HORIZONTAL, 0, 100);
      progressBar.setPreferredSize(new Dimension(450, 25));
      progressBar.setStringPainted(true);

      progressLabel = new JLabel(" ");
      progressLabel.setFont(progressLabel.getFont().deriveFont(Font.PLAIN));
      progressLabel.setForeground(Color.black);

      // Start disables itself and enables Cancel before launching the worker. If the launch
      // throws, both buttons go back to their initial state and the message is shown over the
      // dialog.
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
            catch (Exception ex)
            {
               start.setEnabled(true);
               cancel.setEnabled(false);
               JOptionPane.showMessageDialog(dialog, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
            }
         }
      });

      // Cancel starts disabled and is only enabled by Start after the thread reference is
      // assigned, so its handler does not need a null check.
      cancel.setMnemonic('S');
      cancel.setEnabled(false);

      cancel.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent ae)
         {
            // Only clears keepRunning; the worker checks the flag once per row, after that row has
            // been saved.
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
      Box labelBox    = Box.createHorizontalBox();

      progressBox.add(progressPanel);
      labelBox.add(labelPanel);

      detailBox.add(Box.createVerticalStrut(10));

      detailBox.add(progressBox);
      detailBox.add(Box.createVerticalStrut(10));
      detailBox.add(labelBox);

      detailBox.setBorder(new EmptyBorder(5, 5, 0, 5));

      JPanel controlPanel = new JPanel();
      // Two rows and zero columns, so Start sits above Cancel.
      controlPanel.setLayout(new GridLayout(2, 0, 0, 5));
      controlPanel.add(start);
      controlPanel.add(cancel);

      controlPanel.setBorder(new EmptyBorder(20, 0, 5, 5));

      dialog.getContentPane().add(detailBox, BorderLayout.CENTER);
      dialog.getContentPane().add(controlPanel, BorderLayout.EAST);

      dialog.pack();

      // The clamped size is only used to compute a centred location; the dialog itself keeps its
      // packed size. A dialog taller than the screen is centred as if it were half the screen's
      // height, and a wider one as if it were exactly screen width.
      Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
      Dimension dialogSize = dialog.getSize();

      if (dialogSize.height > screenSize.height)
         dialogSize.height = screenSize.height/2;

      if (dialogSize.width > screenSize.width)
         dialogSize.width = screenSize.width;

      dialog.setLocation((screenSize.width-dialogSize.width)/2, (screenSize.height-dialogSize.height)/2);

      dialog.setVisible(true);
   }

   // startExport
   //
   private void startExport() throws Exception
   {
      // A new worker replaces the reference that Cancel and the window listeners act on.
      migrateDataThread = new MigrateDataThread();
      migrateDataThread.start();
   }

   // setProgress
   //
   private void setProgress()
   {
      // Percentage rounded to a whole number, e.g. 250 of 1000 rows gives 0.25 * 100 = 25, shown
      // as 25%. Math.round returns a long, which is boxed into a Double and then cut to an int.
      Double progressPct = new Double(Math.round(((double) recordCount/(double) numberOfRecords)*100));
      int progress = progressPct.intValue();

      progressBar.setValue(progress);
      progressBar.setString(progress + "%");

      // Formats both counts with the default locale's grouping, so 1234 may appear as 1,234.
      NumberFormat numberFormat = NumberFormat.getInstance();
      progressLabel.setText("    " + numberFormat.format(recordCount) + " records exported [out of " + numberFormat.format(numberOfRecords) + "]");
   }

   // exportComplete
   //
   private void exportComplete()
   {
   }

   // threadException
   //
   public void threadException(final String exceptionMessage, final String exceptionTitle)
   {
      // Called from the worker thread, so the message box is posted to the event queue rather than
      // shown directly; it is parented to Params.frame, not to the migration dialog.
      EventQueue.invokeLater(new Runnable()
      {
         public void run()
         {
            JOptionPane.showMessageDialog(Params.frame,
                                          exceptionMessage,
                                          exceptionTitle,
                                          JOptionPane.ERROR_MESSAGE);
         }
      });
   }

   class MigrateDataThread extends Thread
   {
      /**
       * Cleared by cancel(); read by migrateData after each row and once more after the loop.
       */
      private boolean keepRunning = true;

      //------------------------------------------------------------------------
      //
      public void run()
      {
         try
         {
            // init must run first, because it sets numberOfRecords, which setProgress needs. Its
            // exception for zero rows stops the run before any row is read.
            init();
            migrateData();

            //** Close dialog
            //
            dialog.dispose();
         }
         catch (Exception ex)
         {
            // Disable cancel
            //
            cancel.setEnabled(false);

            threadException(ex.getMessage(), "Error");
         }
      }

      //------------------------------------------------------------------------
      //
      public void cancel()
      {
         // Only flips the flag; the thread is not interrupted, so a row already being written
         // completes.
         keepRunning = false;
      }

      //------------------------------------------------------------------------
      //
      private void init() throws Exception
      {
         //** Determine the number of records to be migrated
         //
         String countQuery = " select count(*)" +
                             " from   tblStockAuditTrail";

         try
         {
            // Counts rows through the old-database statement, the same source the main query reads
            // from.
            ResultSet resultSet = Params.old_db_statement.executeQuery(countQuery);
            if (resultSet.next())
               numberOfRecords = resultSet.getInt(1);

            resultSet.close();
         }
         catch (SQLException ex)
         {
            // SQLExceptions are rewrapped as plain Exceptions whose message carries the SQL state
            // and vendor error code, the same format used throughout the worker.
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
         }

         if (numberOfRecords == 0)
            throw new Exception("No matching records found");
      }

      //------------------------------------------------------------------------
      //
      private void migrateData() throws Exception
      {
         // A single field object is reused for every row: setDateTime overwrites it per row, and
         // migrateStockAuditTrail reads it back through getDBDateTime.
         LightDateTimeField entryDateTime = new LightDateTimeField();
         entryDateTime.setDisplayFormat(Params.dateTimeFormat, Params.dateDelimiter, Params.timeDelimiter, Params.dateTimeDBFormat);

         // Columns 4, 5 and 7 are the IDs of the joined rows, not the audit trail's own foreign
         // keys. A link to a missing row therefore comes back as NULL, and getLong turns that into
         // 0, which later means "no link".
         String query = " select tblStockAuditTrail.ID," +
                        "        tblStockAuditTrail.EntryDateTime," +
                        "        tblStockAuditTrail.Description," +
                        "        tblStockItem.ID," +
                        "        tblSalesOrder.ID," +
                        "        tblStockAuditTrail.SalesOrderItemID," +
                        "        tblTransferOrder.ID," +
                        "        tblStockAuditTrail.TransferOrderItemID," +
                        "        tblStockAuditTrail.StockItemCasesOld," +
                        "        tblStockAuditTrail.StockItemLooseBottlesOld," +
                        "        tblStockAuditTrail.StockItemTotalBottlesOld," +
                        "        tblStockAuditTrail.StockCasesOld," +
                        "        tblStockAuditTrail.StockLooseBottlesOld," +
                        "        tblStockAuditTrail.StockTotalBottlesOld," +
                        "        tblStockAuditTrail.StockItemCasesNew," +
                        "        tblStockAuditTrail.StockItemLooseBottlesNew," +
                        "        tblStockAuditTrail.StockItemTotalBottlesNew," +
                        "        tblStockAuditTrail.StockCasesNew," +
                        "        tblStockAuditTrail.StockLooseBottlesNew," +
                        "        tblStockAuditTrail.StockTotalBottlesNew" +
                        " from   ((tblStockAuditTrail left join tblStockItem on" +
                        "     tblStockItem.ID = tblStockAuditTrail.StockItemID) left join tblSalesOrder on" +
                        "     tblSalesOrder.ID = tblStockAuditTrail.SalesOrderID) left join tblTransferOrder on" +
                        "     tblTransferOrder.ID = tblStockAuditTrail.TransferOrderID";

         try
         {
            // The source query runs on old_db_statement while lookups and writes use db_statement.
            // Under JDBC, running another query on the same Statement would close this open result
            // set.
            ResultSet resultSet = Params.old_db_statement.executeQuery(query);

            while (resultSet.next())
            {
               long oldStockAuditTrailID           = resultSet.getLong(1);
               entryDateTime.setDateTime(resultSet.getTimestamp(2));
               String description                  = resultSet.getString(3);
               long oldStockItemID                 = resultSet.getLong(4);
               long oldSalesOrderID                = resultSet.getLong(5);
               long oldSalesOrderItemID            = resultSet.getLong(6);
               long oldTransferOrderID             = resultSet.getLong(7);
               long oldTransferOrderItemID         = resultSet.getLong(8);
               // getInt returns 0 for SQL NULL, so missing quantities are written as 0.
               int stockItemCasesOld               = resultSet.getInt(9);
               int stockItemLooseBottlesOld        = resultSet.getInt(10);
               int stockItemTotalBottlesOld        = resultSet.getInt(11);
               int stockCasesOld                   = resultSet.getInt(12);
               int stockLooseBottlesOld            = resultSet.getInt(13);
               int stockTotalBottlesOld            = resultSet.getInt(14);
               int stockItemCasesNew               = resultSet.getInt(15);
               int stockItemLooseBottlesNew        = resultSet.getInt(16);
               int stockItemTotalBottlesNew        = resultSet.getInt(17);
               int stockCasesNew                   = resultSet.getInt(18);
               int stockLooseBottlesNew            = resultSet.getInt(19);
               int stockTotalBottlesNew            = resultSet.getInt(20);

               migrateStockAuditTrail(oldStockAuditTrailID,
                                      entryDateTime,
                                      description,
                                      oldStockItemID,
                                      oldSalesOrderID,
                                      oldSalesOrderItemID,
                                      oldTransferOrderID,
                                      oldTransferOrderItemID,
                                      stockItemCasesOld,
                                      stockItemLooseBottlesOld,
                                      stockItemTotalBottlesOld,
                                      stockCasesOld,
                                      stockLooseBottlesOld,
                                      stockTotalBottlesOld,
                                      stockItemCasesNew,
                                      stockItemLooseBottlesNew,
                                      stockItemTotalBottlesNew,
                                      stockCasesNew,
                                      stockLooseBottlesNew,
                                      stockTotalBottlesNew);

               // The flag is checked only after the current row is written, so a cancelled run
               // keeps that row. The break skips the counters, and the commit after the loop still
               // saves every row written so far.
               if (!keepRunning)
                  break;

               commitCount++;
               if (commitCount == commitRate)
               {
                  Params.db.commit();
                  commitCount = 0;
               }

               // Set progress
               //
               recordCount++;
               setProgress();

               // Pauses the worker for a nominal one nanosecond after every row. The call can
               // throw InterruptedException, which the generic handler below rolls back and
               // rethrows.
               sleep(0, 1);
            }
            resultSet.close();

            Params.db.commit();
         }
         catch (SQLException ex)
         {
            // Rollback discards only rows written since the last batch commit; earlier batches of
            // commitRate rows stay committed. A failing rollback is ignored so the original error
            // is the one reported.
            try
            {
               Params.db.rollback();
            }
            catch (SQLException ex2) {}

            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
         }
         catch (Exception ex)
         {
            try
            {
               Params.db.rollback();
            }
            catch (SQLException ex2) {}

            throw ex;
         }

         // Skipped when the run was cancelled, even though the rows written up to then were
         // committed.
         if (keepRunning)
            exportComplete();
      }

      //------------------------------------------------------------------------
      //
      private void migrateStockAuditTrail(long oldStockAuditTrailID,
                                          LightDateTimeField entryDateTime,
                                          String description,
                                          long oldStockItemID,
                                          long oldSalesOrderID,
                                          long salesOrderItemID,
                                          long oldTransferOrderID,
                                          long transferOrderItemID,
                                          int stockItemCasesOld,
                                          int stockItemLooseBottlesOld,
                                          int stockItemTotalBottlesOld,
                                          int stockCasesOld,
                                          int stockLooseBottlesOld,
                                          int stockTotalBottlesOld,
                                          int stockItemCasesNew,
                                          int stockItemLooseBottlesNew,
                                          int stockItemTotalBottlesNew,
                                          int stockCasesNew,
                                          int stockLooseBottlesNew,
                                          int stockTotalBottlesNew) throws Exception
      {
         // Stays 0 until the OldID lookup finds an existing target row or a new ID is generated
         // for the insert.
         long stockAuditTrailID = 0L;

         // A non-null description is trimmed, escaped and single-quoted here. A null one stays
         // null, and string concatenation turns it into the bare word null, so the column is
         // written as SQL NULL.
         if (description != null)
            description = "'" + StringManager.SQLStringFormat(description.trim()) + "'";

         long stockItemID = 0L;
         long salesOrderID = 0L;
         long transferOrderID = 0L;

         // An old ID of 0 (no joined row) is kept as 0 in the target. Any other ID must match a
         // target row's OldID, otherwise the row fails and the whole run is rolled back through
         // migrateData's handler.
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
               // This rollback runs here and again in migrateData's generic handler, since these
               // lookups sit outside the save block's try.
               try
               {
                  Params.db.rollback();
               }
               catch (SQLException ex2) {}
               throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
            }
            if (stockItemID == 0)
               throw new Exception("No stock item record found (" + oldStockItemID + ")");
         }

         if (oldSalesOrderID != 0)
         {
            String query = " select ID" +
                           " from   tblSalesOrder" +
                           " where  OldID = " + oldSalesOrderID;
            try
            {
               ResultSet resultSet = Params.db_statement.executeQuery(query);

               if (resultSet.next())
                  salesOrderID = resultSet.getLong(1);

               resultSet.close();
            }
            catch (SQLException ex)
            {
               try
               {
                  Params.db.rollback();
               }
               catch (SQLException ex2) {}
               throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
            }
            if (salesOrderID == 0)
               throw new Exception("No sales order record found");
         }

         if (oldTransferOrderID != 0)
         {
            String query = " select ID" +
                           " from   tblTransferOrder" +
                           " where  OldID = " + oldTransferOrderID;
            try
            {
               ResultSet resultSet = Params.db_statement.executeQuery(query);

               if (resultSet.next())
                  transferOrderID = resultSet.getLong(1);

               resultSet.close();
            }
            catch (SQLException ex)
            {
               try
               {
                  Params.db.rollback();
               }
               catch (SQLException ex2) {}
               throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
            }
            if (transferOrderID == 0)
               throw new Exception("No transfer order record found");
         }

         String saveStatement = "";
         boolean exists = false;

         // Looking up by OldID makes a rerun update rows migrated earlier instead of inserting
         // duplicates.
         String query = " select ID" +
                        " from   tblStockAuditTrail" +
                        " where  OldID = " + oldStockAuditTrailID;
         try
         {
            ResultSet resultSet = Params.db_statement.executeQuery(query);

            if (resultSet.next())
            {
               stockAuditTrailID = resultSet.getLong(1);
               exists = true;
            }

            resultSet.close();

            if (exists)
            {
               // SalesOrderItemID and TransferOrderItemID are written as read from the source,
               // without an OldID lookup, unlike the three mapped IDs. The date value and
               // description go in as already-formatted SQL literals.
               saveStatement = " update tblStockAuditTrail" +
                               " set    EntryDateTime = " + entryDateTime.getDBDateTime() +
                               "," + "        Description = " + description +
                               "," + "        StockItemID = " + stockItemID +
                               "," + "        SalesOrderID = " + salesOrderID +
                               "," + "        SalesOrderItemID = " + salesOrderItemID +
                               "," + "        TransferOrderID = " + transferOrderID +
                               "," + "        TransferOrderItemID = " + transferOrderItemID +
                               "," + "        StockItemCasesOld = " + stockItemCasesOld +
                               "," + "        StockItemLooseBottlesOld = " + stockItemLooseBottlesOld +
                               "," + "        StockItemTotalBottlesOld = " + stockItemTotalBottlesOld +
                               "," + "        StockCasesOld = " + stockCasesOld +
                               "," + "        StockLooseBottlesOld = " + stockLooseBottlesOld +
                               "," + "        StockTotalBottlesOld = " + stockTotalBottlesOld +
                               "," + "        StockItemCasesNew = " + stockItemCasesNew +
                               "," + "        StockItemLooseBottlesNew = " + stockItemLooseBottlesNew +
                               "," + "        StockItemTotalBottlesNew = " + stockItemTotalBottlesNew +
                               "," + "        StockCasesNew = " + stockCasesNew +
                               "," + "        StockLooseBottlesNew = " + stockLooseBottlesNew +
                               "," + "        StockTotalBottlesNew = " + stockTotalBottlesNew +
                               " where  ID = " + stockAuditTrailID;

               Params.db_statement.executeUpdate(saveStatement);
            }
            else
            {
               // The new row gets its ID from IDGenerator for the table's ID column. It also
               // stores the source ID in OldID, so later runs find it at the lookup above.
               stockAuditTrailID = IDGenerator.getID("tblStockAuditTrail", "ID");

               saveStatement = " insert into tblStockAuditTrail" +
                               "   (ID," +
                               "    OldID," +
                               "    EntryDateTime," +
                               "    Description," +
                               "    StockItemID," +
                               "    SalesOrderID," +
                               "    SalesOrderItemID," +
                               "    TransferOrderID," +
                               "    TransferOrderItemID," +
                               "    StockItemCasesOld," +
                               "    StockItemLooseBottlesOld," +
                               "    StockItemTotalBottlesOld," +
                               "    StockCasesOld," +
                               "    StockLooseBottlesOld," +
                               "    StockTotalBottlesOld," +
                               "    StockItemCasesNew," +
                               "    StockItemLooseBottlesNew," +
                               "    StockItemTotalBottlesNew," +
                               "    StockCasesNew," +
                               "    StockLooseBottlesNew," +
                               "    StockTotalBottlesNew) values (" +
                               stockAuditTrailID + "," +
                               oldStockAuditTrailID + "," +
                               entryDateTime.getDBDateTime() + "," +
                               description + "," +
                               stockItemID + "," +
                               salesOrderID + "," +
                               salesOrderItemID + "," +
                               transferOrderID + "," +
                               transferOrderItemID + "," +
                               stockItemCasesOld + "," +
                               stockItemLooseBottlesOld + "," +
                               stockItemTotalBottlesOld + "," +
                               stockCasesOld + "," +
                               stockLooseBottlesOld + "," +
                               stockTotalBottlesOld + "," +
                               stockItemCasesNew + "," +
                               stockItemLooseBottlesNew + "," +
                               stockItemTotalBottlesNew + "," +
                               stockCasesNew + "," +
                               stockLooseBottlesNew + "," +
                               stockTotalBottlesNew + ")";

               Params.db_statement.executeUpdate(saveStatement);
            }
         }
         catch (SQLException ex)
         {
            try
            {
               Params.db.rollback();
            }
            catch (SQLException ex2) {}

            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
         }
         catch (Exception ex)
         {
            try
            {
               Params.db.rollback();
            }
            catch (SQLException ex2) {}

            throw ex;
         }
      }
   }
}

//------------------------------------------------------------------------------
