/*
 * Recomputes bottle counts and money totals for sales-order items whose NetTotalBottlesOrdered is
 * null or zero, while a modal dialog shows progress. The constructor counts the matching items,
 * creates the worker thread and opens the dialog; the dialog's windowOpened event starts the
 * worker, and closing the window asks it to stop. The worker reads items through one statement and
 * writes updates through another, committing in batches of commitRate items and rolling back the
 * current batch on failure. Items with no re-landed bottles only get their net bottle count set;
 * other items have re-landed bottles folded back into cases, line totals recalculated and their
 * order's totals re-summed. itemCount and numberOfItems are shared with setProgress to drive the
 * bar and the label.
 */
package com.welrira.hsl;

import com.welrira.utils.EscapeDialog;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.NumberFormat;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

// This class checks all the orders to see if any corrections are needed to the
// Re-Landed portion of the stock analysis.
class UpdateReLandedStock
{
   // Progress variables
   private int                         numberOfItems = 0;
   /**
    * Rows handled so far. The worker increments it and setProgress reads it.
    */
   private int                         itemCount = 0;
   /**
    * Items per commit and progress refresh. With 100, the bar updates at 100, 200 and so on, and
    * once more when the loop ends.
    */
   private int                         commitRate = 100;
   /**
    * Created before the dialog is built so that the dialog's window listener can start or cancel
    * it.
    */
   private UpdateReLandedStockThread   updateReLandedStockThread = null;

   private EscapeDialog     dialog;
   private JProgressBar     progressBar;
   private JLabel           progressLabel;

   /**
    * Returns only after the progress dialog is disposed. If the count query fails, it throws
    * before any dialog appears.
    */
   UpdateReLandedStock()
      throws Exception
   {
      try
      {
         // Must run first, because numberOfItems is the denominator used by setProgress.
         init();
      }
      catch(Exception e)
      {
         throw e; 
      }
      
      // The worker is started once the modal dialog has opened, because setVisible blocks this
      // constructor until the dialog is disposed.
      updateReLandedStockThread = new UpdateReLandedStockThread();
      
      // Show the progress dialog - this is a modal dialog, so it blocks here
      // while the thread created above does the work.
      progressDialog();
   } 

   // Get the information required to run the procedure
   private void init()
      throws Exception
   {
      // Uses the same joins and filter as the worker's query, so the count matches the rows the
      // worker will visit.
      String  query = " select count(*)" +
                      " from   tblSalesOrderItem," +
                      "        tblSalesOrder," +
                      "        tblCustomer," +
                      "        tblProduct" + 
                      " where  tblSalesOrderItem.SalesOrderID = tblSalesOrder.ID and" +
                      "    tblCustomer.ID = tblSalesOrder.CustomerID and" +
                      "    tblProduct.ID = tblSalesOrderItem.ProductID and" +
                      "    (tblSalesOrderItem.NetTotalBottlesOrdered is null or" +
                      " tblSalesOrderItem.NetTotalBottlesOrdered = 0)";
          
      try
      {
         // Runs on db_statement. The worker later reads rows through db_statement2, because
         // running the updates on db_statement would close a result set that was open on that
         // statement.
         ResultSet resultSet = Params.db_statement.executeQuery(query);
         // If the query returns no row, numberOfItems stays 0.
         if(resultSet.next())
         {
            // Progress values
            numberOfItems = resultSet.getInt(1);
         }
         resultSet.close();
      }
      catch(SQLException ex)
      {
         // Turns the SQLException into a plain Exception whose message carries the SQL state and
         // the vendor error code.
         throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
      }
   } 

   private void progressDialog()
   {
      // Modal and owned by Params.frame, so setVisible at the end of this method blocks the
      // caller.
      dialog = new EscapeDialog( Params.frame, "Update Re-Landed Stock", true );
      // Closing the window only clears a flag. The worker finishes its current row, leaves the
      // loop, and commits what it has done.
      dialog.addWindowListener(new WindowAdapter(){public void windowOpened(WindowEvent e){updateReLandedStockThread.start();} public void windowClosing(WindowEvent e){if(updateReLandedStockThread != null) updateReLandedStockThread.cancel();}});
      
      // Progress Bar
      progressBar = new JProgressBar(JProgressBar.HORIZONTAL, 0, 100);
      progressBar.setPreferredSize(new Dimension(400, 25));
      progressBar.setStringPainted(true);

      // Progress Label
      progressLabel = new JLabel(" ");
      progressLabel.setFont(progressLabel.getFont().deriveFont(Font.PLAIN));
      progressLabel.setForeground(Color.black);

      JPanel progressPanel  = new JPanel();
      progressPanel.setLayout(new java.awt.FlowLayout(FlowLayout.LEFT, 5, 5));
      progressPanel.add(progressBar);
        
      JPanel labelPanel  = new JPanel();
      labelPanel.setLayout(new java.awt.FlowLayout(FlowLayout.LEFT, 0, 0));
      labelPanel.add(progressLabel);

      Box    detailBox   = Box.createVerticalBox();
      Box    progressBox = Box.createHorizontalBox();
      Box    labelBox    = Box.createHorizontalBox();

      progressBox.add(progressPanel);
      labelBox.add(labelPanel);
      
      detailBox.add(progressBox);
      detailBox.add(Box.createVerticalStrut(10));
      detailBox.add(labelBox); 
      
      dialog.getContentPane().setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
      dialog.getContentPane().add(detailBox);
      dialog.pack();

      Dimension  screenSize = Toolkit.getDefaultToolkit().getScreenSize();
      Dimension  dialogSize = dialog.getSize();
      
      // Sizes are clamped only to work out the centred position; the dialog's real size is left
      // unchanged.
      if (dialogSize.height > screenSize.height) dialogSize.height = screenSize.height / 2;
      if (dialogSize.width > screenSize.width) dialogSize.width = screenSize.width;
      // Example: on a 1920x1080 screen, a 420x80 dialog is placed at (750, 500).
      dialog.setLocation((screenSize.width - dialogSize.width) / 2, (screenSize.height - dialogSize.height) / 2);
      // Blocks until the dialog is disposed, either by the worker when it finishes or by the error
      // handler.
      dialog.setVisible(true);      
   }

   private void setProgress()
   {
      // Rounds the share of items done to a whole percent. For example, 250 of 1000 gives 0.25 ×
      // 100 = 25.
      Double  progressPct = new Double(Math.round(((double)itemCount/(double)numberOfItems)*100)); 
      int     progress = progressPct.intValue();
      
      progressBar.setValue(progress);
      progressBar.setString(progress + "%");

      // Formats counts with the default locale's digit grouping, such as 1,234.
      NumberFormat numberFormat = NumberFormat.getInstance(); 
      progressLabel.setText("    " + numberFormat.format(itemCount) + " items processed [out of " + numberFormat.format(numberOfItems) + "]");
   }

   private void updateReLandedStockException(final String exceptionMessage, final String exceptionTitle)
   {
      // Posts the error to the event thread. showMessageDialog is modal, so the progress dialog is
      // disposed only after the user dismisses the error, which then releases the constructor.
      EventQueue.invokeLater(new Runnable() {public void run() {JOptionPane.showMessageDialog(Params.frame, exceptionMessage, exceptionTitle, JOptionPane.ERROR_MESSAGE); dialog.dispose();}});
   }

   class UpdateReLandedStockThread extends Thread 
   {
      /**
       * Cleared by cancel on the event thread. The loop checks it once per row, after the commit
       * step.
       */
      private boolean keepRunning = true;

      UpdateReLandedStockThread(){}

      /**
       * On success it disposes the dialog directly. On failure the error path shows the message
       * first and then disposes the dialog.
       */
      public void run()
      {
         try
         {
            updateReLandedStock();
            dialog.dispose();
         }
         catch(Exception e)
         {
            updateReLandedStockException(e.getMessage(), "Error");
         }
      } 

      public void cancel() 
      {
         keepRunning = false;
      } 

      /**
       * Walks every matching item in order and item sequence, writes corrections per row, and
       * commits every commitRate rows plus once at the end.
       */
      private void updateReLandedStock()
         throws Exception
      {
         int            commitCount = 0; 
         long           salesOrderID = 0;
         int            salesOrderItemID = 0;
         boolean        addDutyToOrder = false;
         boolean        freeOfCharge = false;
         int            casesOrdered = 0;
         int            bottlesOrdered = 0;
         float          casePrice = 0;
         float          caseDuty = 0;
         float          caseProductDuty = 0;
         float          caseCost = 0;
         int            totalBottlesReLanded = 0;
         float          reLandedDutyAmount = 0;
         int            bottlesPerCase = 0;
         
         String         query = " select tblSalesOrderItem.SalesOrderID," +
                                "        tblSalesOrderItem.ItemID," +
                                "        tblCustomer.DutyStatusID," +
                                "        tblSalesOrder.SalesOrderNumber," +
                                "        tblSalesOrder.FreeOfCharge," +
                                "        tblSalesOrderItem.CasesOrdered," +
                                "        tblSalesOrderItem.BottlesOrdered," +
                                "        tblSalesOrderItem.UnitPrice," +
                                "        tblSalesOrderItem.UnitDuty," +
                                "        tblSalesOrderItem.UnitProductDuty," +
                                "        tblSalesOrderItem.UnitCost," +
                                "        tblSalesOrderItem.TotalBottlesReLanded," +
                                "        tblSalesOrderItem.ReLandedDutyAmount," +
                                "        tblProduct.BottlesPerCase" +
                                " from   tblSalesOrderItem," +
                                "        tblSalesOrder," +
                                "        tblCustomer," +
                                "        tblProduct" + 
                                " where  tblSalesOrderItem.SalesOrderID = tblSalesOrder.ID and" +
                                "    tblCustomer.ID = tblSalesOrder.CustomerID and" +
                                "    tblProduct.ID = tblSalesOrderItem.ProductID and" +
                                "    (tblSalesOrderItem.NetTotalBottlesOrdered is null or" +
                                " tblSalesOrderItem.NetTotalBottlesOrdered = 0)" +
                                " order by tblSalesOrderItem.SalesOrderID," +
                                "          tblSalesOrderItem.ItemID";
                            
         try
         {
            // This cursor stays open on db_statement2 while db_statement runs every update and the
            // per-order sum query.
            ResultSet       resultSet = Params.db_statement2.executeQuery(query);
            while(resultSet.next())
            {
               salesOrderID = resultSet.getLong(1);
               salesOrderItemID = resultSet.getInt(2);
               int dutyStatusID = resultSet.getInt(3);
               // The order number is read but its value is not kept.
               resultSet.getString(4);
               String freeOfChargeStr = resultSet.getString(5);
               casesOrdered = resultSet.getInt(6);
               bottlesOrdered = resultSet.getInt(7);
               casePrice = resultSet.getFloat(8);
               caseDuty = resultSet.getFloat(9);
               caseProductDuty = resultSet.getFloat(10);
               caseCost = resultSet.getFloat(11);
               totalBottlesReLanded = resultSet.getInt(12);
               reLandedDutyAmount = resultSet.getFloat(13);
               bottlesPerCase = resultSet.getInt(14);
               
               // dutyStatusID indexes the flag array for the current location. For any other
               // location value, addDutyToOrder keeps the value from the previous row, starting at
               // false.
               if(Params.location == 0) // UK
               {
                  addDutyToOrder = Params.addDutyToOrders_UK[dutyStatusID];
               }
               else if(Params.location == 1) // Ireland
               {
                  addDutyToOrder = Params.addDutyToOrders_IRE[dutyStatusID];
               }               
               
               // Only the exact string "T" marks an order as free of charge. Null or any other
               // value counts as chargeable.
               if(freeOfChargeStr != null && freeOfChargeStr.equals("T"))
                  freeOfCharge = true;
               else
                  freeOfCharge = false;

               // Example: 2 cases of 12 plus 3 loose bottles gives a net of 27, since nothing is
               // subtracted.
               if(totalBottlesReLanded == 0) // Just set the NetTotalBottlesOrdered equal to the total order
               {
                  int   totalBottlesOrdered = (casesOrdered * bottlesPerCase) + bottlesOrdered;
                  int   netTotalBottlesOrdered = totalBottlesOrdered - totalBottlesReLanded;
                  String saveStatement = " update tblSalesOrderItem" +
                                         " set    NetTotalBottlesOrdered = " + netTotalBottlesOrdered +
                                         " where  SalesOrderID = " + salesOrderID +
                                         " and    ItemID = " + salesOrderItemID;
                  Params.db_statement.executeUpdate(saveStatement);
               }
               else
               {
                  // Example: 12 per case, 2 cases and 5 bottles, with 10 re-landed. That gives 15
                  // bottles, then 3 cases and 3 bottles, for a total of 39 and a net of 39 − 10 =
                  // 29.
                  bottlesOrdered += totalBottlesReLanded; // Add re-landed bottles
                  if(bottlesOrdered >= bottlesPerCase)
                  {
                     // Calc whole cases 
                     while(bottlesOrdered >= bottlesPerCase)
                     {
                        casesOrdered++;
                        bottlesOrdered -= bottlesPerCase;
                     }
                  }
                  int   totalBottlesOrdered = (casesOrdered * bottlesPerCase) + bottlesOrdered;
                  int   netTotalBottlesOrdered = totalBottlesOrdered - totalBottlesReLanded;
                  
                  float totalPrice = 0;
                  float totalDuty = 0;
                  float totalProductDuty = 0;
                  float totalCost = 0;
                  float totalNetOfDuty = 0;

                  // Calc case/bottle costs
                  float bottleCost = caseCost / (float)bottlesPerCase;
                  float bottlePrice = casePrice / (float)bottlesPerCase;
                  float bottleProductDuty = caseProductDuty / (float)bottlesPerCase;
                  float bottleDuty = 0f;
                  // Loose bottles carry duty only when the customer's duty status adds it. Whole
                  // cases still add caseDuty at the totals step either way.
                  if(addDutyToOrder) bottleDuty = caseDuty / (float)bottlesPerCase;

                  // Set Totals
                  if(freeOfCharge)
                  {
                     // A free-of-charge line carries its cost and leaves price at zero; a
                     // chargeable line carries its price and leaves cost at zero. Example: 3 cases
                     // at 120 plus 3 bottles at 10 gives 390.
                     totalCost = (casesOrdered * caseCost) + (bottlesOrdered * bottleCost);
                  }
                  else
                  {
                     totalPrice = (casesOrdered * casePrice) + (bottlesOrdered * bottlePrice);
                  }
                  
                  totalProductDuty = (casesOrdered * caseProductDuty) + (bottlesOrdered * bottleProductDuty);
                  totalDuty = (casesOrdered * caseDuty) + (bottlesOrdered * bottleDuty);
                  
                  // Net of duty subtracts product duty from whichever of cost or price was filled
                  // in above.
                  if(freeOfCharge)
                  {
                     totalNetOfDuty = totalCost - totalProductDuty;
                  }
                  else
                  {
                     totalNetOfDuty = totalPrice - totalProductDuty;
                  }
   
                  // Writes back the normalised case and bottle split with the new totals.
                  // TotalBottlesReLanded and ReLandedDutyAmount are written with the values that
                  // were read.
                  String saveStatement = " update tblSalesOrderItem" +
                                         " set    CasesOrdered = " + casesOrdered + "," + 
                                         "        BottlesOrdered = " + bottlesOrdered + "," + 
                                         "        TotalPrice = " + totalPrice + "," + 
                                         "        TotalDuty = " + totalDuty + "," + 
                                         "        TotalProductDuty = " + totalProductDuty + "," + 
                                         "        TotalCost = " + totalCost + "," + 
                                         "        TotalNetOfDuty = " + totalNetOfDuty + "," + 
                                         "        TotalBottlesReLanded = " + totalBottlesReLanded + "," + 
                                         "        NetTotalBottlesOrdered = " + netTotalBottlesOrdered + "," +
                                         "        ReLandedDutyAmount = " + reLandedDutyAmount + 
                                         " where  SalesOrderID = " + salesOrderID + 
                                         " and    ItemID = " + salesOrderItemID;
                  Params.db_statement.executeUpdate(saveStatement);                  

                  // -------------------------------------------------------------------------
                  // Now update the overall order amounts
                  // -------------------------------------------------------------------------
                  float salesOrderTotalOrderPrice = 0;
                  float salesOrderTotalOrderDuty = 0;
                  float salesOrderTotalProductDuty = 0;
                  float salesOrderTotalCost = 0;
                  float salesOrderTotalNetOfDuty = 0;

                  // Sums every item of the order, including the row just written through the same
                  // connection before any commit.
                  String    query2 = " select SUM(TotalPrice)," +
                                     "        SUM(TotalDuty)," +
                                     "        SUM(TotalProductDuty)," +
                                     "        SUM(TotalCost)," +
                                     "        SUM(TotalNetOfDuty)" +
                                     " from   tblSalesOrderItem" +
                                     " where  SalesOrderID = " + salesOrderID;
         
                  ResultSet resultSet2 = Params.db_statement.executeQuery(query2);
         
                  // getFloat returns 0 for an SQL NULL, so a sum over no values becomes 0.
                  if(resultSet2.next())
                  {
                     salesOrderTotalOrderPrice = resultSet2.getFloat(1);
                     salesOrderTotalOrderDuty = resultSet2.getFloat(2);
                     salesOrderTotalProductDuty = resultSet2.getFloat(3);
                     salesOrderTotalCost = resultSet2.getFloat(4);
                     salesOrderTotalNetOfDuty = resultSet2.getFloat(5);
                  }
                  resultSet2.close();

                  saveStatement = " update tblSalesOrder" +
                                  " set    TotalOrderPrice = " + salesOrderTotalOrderPrice + "," + 
                                  "        TotalOrderDuty = " + salesOrderTotalOrderDuty + "," + 
                                  "        TotalProductDuty = " + salesOrderTotalProductDuty + "," + 
                                  "        TotalNetOfDuty = " + salesOrderTotalNetOfDuty + 
                                  " where  ID = " + salesOrderID;
                  // Runs once for each re-landed item, so an order with several such items is
                  // re-summed each time. The last write includes all of that order's rows.
                  Params.db_statement.executeUpdate(saveStatement);                  
                  // -------------------------------------------------------------------------
               }

               itemCount++;
               // Commits the batch and refreshes progress together, so the bar moves only at batch
               // boundaries.
               if(++commitCount == commitRate) // Commit transactions every so often
               {
                  Params.db.commit();
                  setProgress();
                  commitCount = 0;
               }
               
               // Checked after the commit step. Rows processed since the last batch commit are
               // committed by the final commit after the break.
               if(keepRunning == false)
                  break;
               
               // Requests a one-nanosecond pause between rows.
               sleep(0,1);
            }
            resultSet.close();
            // Commits the last partial batch, or everything processed before a cancel.
            Params.db.commit();
         }
         catch(SQLException ex)
         {
            try
            {
               // Undoes only the work since the last periodic commit. Earlier batches stay saved.
               Params.db.rollback(); // roll back the transactions
            }
            catch(java.sql.SQLException e)
            {}
            // Wraps the error the same way init does, and run passes its message to the error
            // dialog.
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
         }
         catch(Exception e)
         {
            try
            {
               Params.db.rollback(); // roll back the transactions
            }
            catch(java.sql.SQLException e1)
            {}
            // Non-SQL failures are rethrown unchanged after the rollback.
            throw e;
         }
         
         // Makes the final counts show even when the total is not a multiple of commitRate.
         setProgress();
      } 
   } 
}
