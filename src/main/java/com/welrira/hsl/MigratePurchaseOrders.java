/*
 * Copies purchase orders from the source database (reached through Params.old_db_statement and its
 * two siblings) into the target database (Params.db and Params.db_statement), with a progress
 * dialog that has Start and Cancel buttons. Pressing Start launches a background
 * MigrateDataThread. The thread counts the source orders, then walks each order and, through
 * nested queries, its items, its incidents and each incident's items, writing each row into the
 * matching target table. Each target row is found by its OldID, or by its parent ID plus ItemID,
 * and is updated if present or inserted otherwise, so a rerun refreshes rows rather than
 * duplicating them. The thread and setProgress share the record counters, writes are committed
 * every commitRate orders, and any failure rolls back the uncommitted batch and reports its
 * message through threadException.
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

/**
 * Constructing an instance builds and shows the dialog. All migration work belongs to the inner
 * thread class, which reads and updates this instance's counters and widgets.
 */
public class MigratePurchaseOrders
{
  /**
   * Total source purchase orders, counted by init before any row is migrated. setProgress divides
   * by it, so init refuses to continue when it is zero.
   */
  private int        numberOfRecords = 0;
  /**
   * Purchase orders fully processed so far. It is incremented after each order's children are
   * written and before the progress display is refreshed.
   */
  private int        recordCount     = 0;
  /**
   * Orders written since the last commit. It is reset to zero at each batch commit.
   */
  private int        commitCount     = 0;
  /**
   * Batch size. With 100, a run of 250 orders commits after the 100th and the 200th order, and
   * once more for the last 50 when the loop ends.
   */
  private int        commitRate      = 100;
  private EscapeDialog dialog;
  private JProgressBar progressBar;
  private JLabel       progressLabel;
  private JButton start = new JButton("Start");
  private JButton cancel = new JButton("Cancel");
  /**
   * Null until Start is first pressed. The window listener checks for null because the dialog can
   * be closed before any thread exists.
   */
  private MigrateDataThread migrateDataThread = null;

  /**
   * Building the dialog also makes it visible, so the whole user interaction starts from this
   * constructor.
   */
  public MigratePurchaseOrders()
  {
    createDialog();
    return;
  }

  /**
   * Puts the progress bar and count label in a vertical box on the left and the Start and Cancel
   * buttons in a two-row grid on the right. It then sizes the dialog with pack, centres it on
   * screen and shows it.
   */
  private void createDialog()
  {
    // Params.frame is the owner window; the third argument, true, is passed straight to
    // EscapeDialog.
    dialog = new EscapeDialog(Params.frame,
        "Migrate Purchase Orders",true);

    // add window listener
    dialog.addWindowListener(new WindowAdapter()
    {
      public void windowOpened(WindowEvent e)
      {
      }
      // Closing the window only clears the thread's keepRunning flag. The thread stops after
      // finishing its current purchase order and then commits what it has written.
      public void windowClosing(WindowEvent e)
      { 
        if (migrateDataThread != null)
          migrateDataThread.cancel();
      }
      // windowClosed also fires after a dispose, so closing the dialog by any route sets the stop
      // flag of a running thread.
      public void windowClosed(WindowEvent e)
      { 
        if (migrateDataThread != null)
          migrateDataThread.cancel();
      }
    });

    // The range is 0 to 100, so setProgress can pass a whole percentage directly as the value.
    progressBar = new JProgressBar(JProgressBar.HORIZONTAL,0,100);
    progressBar.setPreferredSize(new Dimension(450,25));
    progressBar.setStringPainted(true);

    progressLabel = new JLabel(" ");
    progressLabel.setFont(progressLabel.getFont().deriveFont(Font.PLAIN));
    progressLabel.setForeground(Color.black);

    // setup "start" button
    start.addActionListener(new ActionListener ()
    {
      public void actionPerformed (ActionEvent ae)
      {

        try
        {
          // The buttons are switched before the thread starts, so a second press cannot launch a
          // second migration thread over the same counters.
          start.setEnabled(false);
          cancel.setEnabled(true);
          startExport();
        }
        catch (Exception ex)
        {
          // Only an exception raised while creating or starting the thread reaches this handler.
          // Errors inside the migration are reported by the thread through threadException
          // instead.
          start.setEnabled(true);
          cancel.setEnabled(false);
          JOptionPane.showMessageDialog(dialog,ex.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
        }
      }
    });

    // setup "cancel" button
    cancel.setMnemonic('S');
    cancel.setEnabled(false);
    cancel.addActionListener(new ActionListener ()
    {
      public void actionPerformed (ActionEvent ae)
      {
        // The only place that enables this button is the Start handler, in the same event that
        // creates the thread, so by the time it can be pressed migrateDataThread refers to a
        // thread.
        migrateDataThread.cancel();
      }
    });

    JPanel progressPanel = new JPanel();
    progressPanel.setLayout(new FlowLayout(FlowLayout.LEFT,5,5));
    progressPanel.add(progressBar);

    JPanel labelPanel = new JPanel();
    labelPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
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
    detailBox.setBorder(new EmptyBorder(5,5,0,5));

    JPanel controlPanel = new JPanel();
    // Two rows and any number of columns, so Start sits above Cancel with 5 pixels between them.
    controlPanel.setLayout(new GridLayout(2,0,0,5));

    controlPanel.add(start);
    controlPanel.add(cancel);
    controlPanel.setBorder(new EmptyBorder(20,0,5,5));

    // build dialog window
    dialog.getContentPane().add(detailBox, BorderLayout.CENTER);
    dialog.getContentPane().add(controlPanel, BorderLayout.EAST);
    // pack sizes the dialog to its contents first, so the size read below is the preferred size of
    // the laid-out panels.
    dialog.pack();

    // check if dialog is too small/large for screen and adjust if necessary
    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    // The adjusted dimensions feed only the centring arithmetic below; the dialog itself is not
    // resized. For example, a 600-pixel-wide dialog on a 1920-pixel screen is placed at x =
    // (1920-600)/2 = 660.
    Dimension dialogSize = dialog.getSize();
    // A dialog taller than the screen is treated as half the screen height, so its top edge lands
    // a quarter of the way down the screen.
    if (dialogSize.height > screenSize.height)
      dialogSize.height = screenSize.height/2;
    if (dialogSize.width > screenSize.width)
      dialogSize.width = screenSize.width;

    // position dialog in centre of screen
    dialog.setLocation(
        (screenSize.width-dialogSize.width)/2,
        (screenSize.height-dialogSize.height)/2);
 
    dialog.setVisible(true);

    return;
  }

  /**
   * Only creates and starts the thread. The method returns at once and the migration continues in
   * the background.
   */
  private void startExport() throws Exception
  {
    migrateDataThread = new MigrateDataThread();
    migrateDataThread.start();

    return;
  }

  /**
   * Called by the migration thread after each purchase order to refresh the bar and the count
   * label from recordCount and numberOfRecords.
   */
  private void setProgress()
  {
    // Gives the percentage of orders done, rounded to the nearest whole number: 37 of 250 gives
    // 0.148 * 100 = 14.8, which rounds to 15. The cast makes the division run in double, so it
    // does not truncate to zero, and init guarantees numberOfRecords is not zero.
    Double progressPct = new Double(Math.round((double)recordCount/numberOfRecords*100));
    int progress = progressPct.intValue();
    progressBar.setValue(progress);
    progressBar.setString(progress+"%");

    // The default-locale number format adds grouping separators, so 12345 shows as 12,345 in an
    // English locale.
    NumberFormat numberFormat = NumberFormat.getInstance(); 
    progressLabel.setText("    " + numberFormat.format(recordCount) + " records exported [out of " + numberFormat.format(numberOfRecords) + "]");

    return;
  }

  private void exportComplete()
  {
    return;
  }

  /**
   * Lets the migration thread report an error. The message dialog is queued on the Swing event
   * thread with invokeLater rather than shown from the worker thread, and it is parented to
   * Params.frame.
   */
  public void threadException(final String exceptionMessage,final String exceptionTitle)
  {
    EventQueue.invokeLater(new Runnable()
    {
      public void run()
      {
        JOptionPane.showMessageDialog(Params.frame,exceptionMessage,exceptionTitle,JOptionPane.ERROR_MESSAGE);
      }
    });

    return;
  }

  /**
   * Background worker that runs the whole migration. It shares the outer instance's counters and
   * widgets and checks keepRunning once per purchase order.
   */
  class MigrateDataThread extends Thread
  {
    /**
     * Cleared by cancel, which the Swing thread calls. migrateData reads it after each purchase
     * order is finished.
     */
    private boolean keepRunning = true;

    /**
     * init must run before migrateData, because setProgress divides by the count that init loads.
     * On success the dialog is disposed; on any exception it stays open and the message is shown.
     */
    public void run()
    {
      try
      {
        init();
        migrateData();
        // This line is also reached after a cancelled run, since migrateData returns normally when
        // its loop breaks, so cancelling also closes the dialog.
        dialog.dispose();
      }
      catch (Exception e)
      {
        // The thread has ended, so Cancel has nothing left to stop.
        cancel.setEnabled(false);
        threadException(e.getMessage(),"Error");
      }
    }

    /**
     * Only requests a stop; the current order runs to completion first.
     */
    public void cancel()
    {
      keepRunning = false;
    }

    /**
     * Loads numberOfRecords from an unfiltered count of the source purchase orders, which matches
     * the unfiltered select that migrateData walks.
     */
    private void init() throws Exception
    {
      String countQuery = " select count(*)"
           + " from   tblPurchaseOrder";
     
      try
      {
        // count(*) yields a single row, so the if below reads at most one value.
        ResultSet resultSet = Params.old_db_statement.executeQuery(countQuery);
        
        if (resultSet.next())
          numberOfRecords = resultSet.getInt(1);

        resultSet.close();
      }
      catch (SQLException ex)
      {
        // The SQL error becomes a plain exception whose message carries the SQL state and the
        // vendor error code. run passes that message to threadException for display.
        throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
      }

      // An empty source table stops the run here, before any write, with a message shown to the
      // user.
      if (numberOfRecords == 0)
        throw new Exception("No matching records found");

      return;
    }

    /**
     * Walks every source purchase order and copies the order, its items, its incidents and each
     * incident's items. It uses three separate source statements because re-executing a JDBC
     * statement closes its open result set. Writes are committed every commitRate orders and once
     * at the end; any failure rolls back the uncommitted part and rethrows.
     */
    private void migrateData() throws Exception 
    {
      // Each date field is created once and reused for every row. Each row calls setDate on it
      // before the field is passed to a migrate method.
      LightDateField placedWithSupplierDate = new LightDateField();
      LightDateField collectedByShippingCoDate = new LightDateField();
      LightDateField expectedDeliveryDate = new LightDateField();
      LightDateField deliveredToWarehouseDate = new LightDateField();
      LightDateField landedAtWarehouseDate = new LightDateField();
      LightDateField orderDate = new LightDateField();
      LightDateField transportDate = new LightDateField();
      LightDateField goodsInDate = new LightDateField();
      LightDateField incidentDate = new LightDateField(); 
      LightDateField incidentItemDate = new LightDateField();
      
      // set current date formats for date field
      placedWithSupplierDate.setDisplayFormat(Params.dateFormat,Params.dateDelimiter,Params.dateDBFormat);
      collectedByShippingCoDate.setDisplayFormat(Params.dateFormat,Params.dateDelimiter,Params.dateDBFormat);
      expectedDeliveryDate.setDisplayFormat(Params.dateFormat,Params.dateDelimiter,Params.dateDBFormat);
      deliveredToWarehouseDate.setDisplayFormat(Params.dateFormat,Params.dateDelimiter,Params.dateDBFormat);
      landedAtWarehouseDate.setDisplayFormat(Params.dateFormat,Params.dateDelimiter,Params.dateDBFormat);
      orderDate.setDisplayFormat(Params.dateFormat,Params.dateDelimiter,Params.dateDBFormat);
      transportDate.setDisplayFormat(Params.dateFormat,Params.dateDelimiter,Params.dateDBFormat);
      goodsInDate.setDisplayFormat(Params.dateFormat,Params.dateDelimiter,Params.dateDBFormat);
      incidentDate.setDisplayFormat(Params.dateFormat,Params.dateDelimiter,Params.dateDBFormat);
      incidentItemDate.setDisplayFormat(Params.dateFormat,Params.dateDelimiter,Params.dateDBFormat);
      
      //************************ PURCHASE ORDER
      
      String query = " select tblPurchaseOrder.ID,"
        + "        tblPurchaseOrder.PurchaseOrderNumber,"
        + "	     tblSupplier.ID,"
        + "	     tblSupplier.Name,"
        + "	     tblWarehouse.ID,"
        + "	     tblWarehouse.Name,"
        + "	     tblShippingCompany.ID,"
        + "	     tblShippingCompany.Name,"
        + "	     tblPurchaseOrder.WarehouseReference,"
        + "	     tblPurchaseOrder.AADNumber,"
        + "	     tblPurchaseOrder.PlacedWithSupplierDate,"
        + "	     tblPurchaseOrder.CollectedByShippingCoDate,"
        + "	     tblPurchaseOrder.ExpectedDeliveryDate,"
        + "	     tblPurchaseOrder.DeliveredToWarehouseDate,"
        + "	     tblPurchaseOrder.LandedAtWarehouseDate,"
        + "	     tblPurchaseOrder.SupplierTotalItemCost,"
        + "	     tblPurchaseOrder.SupplierPalletCost,"
        + "	     tblPurchaseOrder.TransportCost,"
        + "	     tblPurchaseOrder.SupplierCurrencyExchangeRate,"
        + "	     tblPurchaseOrder.ShippingCoCurrencyExchangeRate,"
        + "	     tblPurchaseOrder.OrderDate,"
        + "	     tblPurchaseOrder.TransportDate,"
        + "	     tblPurchaseOrder.GoodsInDate,"
        + "	     tblPurchaseOrder.Anomaly,"
        + "	     tblPurchaseOrder.ContainerType,"
        + "	     tblPurchaseOrder.Notes"
        + " from   ((tblPurchaseOrder left join tblSupplier on"
        + "     tblSupplier.ID = tblPurchaseOrder.SupplierID) left join tblWarehouse on"
        + "     tblWarehouse.ID = tblPurchaseOrder.WarehouseID) left join tblShippingCompany on"
        + "     tblShippingCompany.ID = tblPurchaseOrder.ShippingCompanyID";
      
      try
      {
        // The outer result set stays open on old_db_statement for the whole loop, so the child
        // queries below must use old_db_statement2 and old_db_statement3.
        ResultSet resultSet = Params.old_db_statement.executeQuery(query);
        
        while (resultSet.next())
        {
          // Columns are read by position, so these numbers must match the order of the select list
          // above: 1 is the order ID and 26 is Notes.
          long   oldPurchaseOrderID                       = resultSet.getLong(1);
          String purchaseOrderNumber                      = resultSet.getString(2);
          // Supplier, warehouse and shipping company come from left joins, and getInt returns 0
          // for SQL NULL. An order with no matching supplier therefore arrives with 0, and
          // migratePurchaseOrder skips the lookup.
          long   oldSupplierID                            = resultSet.getInt(3);
          String supplierName                             = resultSet.getString(4);
          long   oldWarehouseID                           = resultSet.getInt(5);
          String warehouseName                            = resultSet.getString(6);
          long   oldShippingCompanyID                     = resultSet.getInt(7);
          String shippingCompanyName                      = resultSet.getString(8);
          String warehouseReference                       = resultSet.getString(9);
          String AADNumber                                = resultSet.getString(10);
          placedWithSupplierDate.setDate(resultSet.getDate(11));
          collectedByShippingCoDate.setDate(resultSet.getDate(12));
          expectedDeliveryDate.setDate(resultSet.getDate(13));
          deliveredToWarehouseDate.setDate(resultSet.getDate(14));
          landedAtWarehouseDate.setDate(resultSet.getDate(15));
          float totalItemCost                             = resultSet.getFloat(16);
          float palletCost                                = resultSet.getFloat(17);
          float transportCost                             = resultSet.getFloat(18);
          float supplierCurrencyExchangeRate              = resultSet.getFloat(19);
          float shippingCoCurrencyExchangeRate            = resultSet.getFloat(20);
          orderDate.setDate(resultSet.getDate(21));
          transportDate.setDate(resultSet.getDate(22));
          goodsInDate.setDate(resultSet.getDate(23));
          String anomaly                                  = resultSet.getString(24);
          int    containerType                            = resultSet.getInt(25);
          String notes                                    = resultSet.getString(26);
              
          // The target ID returned here, not the old one, becomes the parent key for the items and
          // incidents written below.
          long purchaseOrderID = migratePurchaseOrder(oldPurchaseOrderID,purchaseOrderNumber,oldSupplierID,supplierName,
            oldWarehouseID,warehouseName,oldShippingCompanyID,shippingCompanyName,warehouseReference,AADNumber,
            placedWithSupplierDate,collectedByShippingCoDate,expectedDeliveryDate,deliveredToWarehouseDate,
            landedAtWarehouseDate,totalItemCost,palletCost,transportCost,supplierCurrencyExchangeRate,
            shippingCoCurrencyExchangeRate,orderDate,transportDate,goodsInDate,anomaly,containerType,
            notes);
            
          //************************ PURCHASE ORDER ITEM

          String query2 = " select tblPurchaseOrderItem.ItemID,"
            + "        tblProduct.ID,"
            + "        tblProduct.Name,"
            + "        tblPurchaseOrderItem.UnitCost,"
            + "        tblPurchaseOrderItem.CasesOrdered,"
            + "        tblPurchaseOrderItem.BottlesOrdered,"
            + "        tblPurchaseOrderItem.TotalCost,"
            + "        tblPurchaseOrderItem.WholeCasesReceived,"
            + "        tblPurchaseOrderItem.LooseBottlesReceived,"
            + "        tblPurchaseOrderItem.TotalBottlesReceived"
            + " from   tblPurchaseOrderItem left join tblProduct on"
            + "     tblProduct.ID = tblPurchaseOrderItem.ProductID"
            + " where  tblPurchaseOrderItem.PurchaseOrderID = " + oldPurchaseOrderID;

          // Items are selected by the old order ID, because they are read from the source
          // database.
          ResultSet resultSet2 = Params.old_db_statement2.executeQuery(query2);
        
          while (resultSet2.next())
          {
            int    itemID                                   = resultSet2.getInt(1);
            long   oldProductID                             = resultSet2.getLong(2);
            String productDescription                       = resultSet2.getString(3);
            float  unitCost                                 = resultSet2.getFloat(4);
            int    casesOrdered                             = resultSet2.getInt(5);
            int    bottlesOrdered                           = resultSet2.getInt(6);
            float  totalCost                                = resultSet2.getFloat(7);
            int    wholeCasesReceived                       = resultSet2.getInt(8);
            int    looseBottlesReceived                     = resultSet2.getInt(9);
            int    totalBottlesReceived                     = resultSet2.getInt(10);

            // Each item is written under the new purchaseOrderID with its source ItemID; together
            // the two identify the target row.
            migratePurchaseOrderItem(purchaseOrderID,itemID,oldProductID,productDescription,
              unitCost,casesOrdered,bottlesOrdered,totalCost,wholeCasesReceived,
              looseBottlesReceived,totalBottlesReceived);
          }

          // Closed before old_db_statement2 is reused for the incident query.
          resultSet2.close();

          //************************ ORDER INCIDENT

          query2 = " select ID,"
            + "        IncidentDate,"
            + "        IncidentSummary,"
            + "        IncidentClosedLogistics,"
            + "        IncidentClosedAccounts"
            + " from   tblOrderIncident"
            + " where  PurchaseOrderID = " + oldPurchaseOrderID;

          // old_db_statement2 can be reused now that the item result set is closed. This result
          // set stays open across the loop, which is why the incident items need
          // old_db_statement3.
          resultSet2 = Params.old_db_statement2.executeQuery(query2);
        
          while (resultSet2.next())
          {
            long oldOrderIncidentID                         = resultSet2.getLong(1);
            incidentDate.setDate(resultSet2.getDate(2));
            String incidentSummary                          = resultSet2.getString(3);
            String incidentClosedLogistics                  = resultSet2.getString(4);
            String incidentClosedAccounts                   = resultSet2.getString(5);

            // The target incident ID returned here links the incident items written in the inner
            // loop.
            long orderIncidentID = migrateOrderIncident(purchaseOrderID,oldOrderIncidentID,incidentDate,
              incidentSummary,incidentClosedLogistics,incidentClosedAccounts);
              
            //************************ ORDER INCIDENT ITEM
            
            String query3 = " select tblOrderIncidentItem.ItemID,"
              + "        tblOrderIncidentItem.ItemDate,"
              + "        tblOrderIncidentItem.UserID,"
              + "        tblActionRequired.ID,"
              + "        tblActionRequired.Description,"
              + "        tblOrderIncidentItem.ActionRequiredByUserID,"
              + "        tblOrderIncidentItem.Actioned,"
              + "        tblOrderIncidentItem.Notes"
              + " from   tblOrderIncidentItem left join tblActionRequired on"
              + "     tblActionRequired.ID = tblOrderIncidentItem.ActionRequiredID"
              + " where  tblOrderIncidentItem.OrderIncidentID = " + oldOrderIncidentID;

            // A third statement is needed because the incident result set on old_db_statement2 is
            // still being read.
            ResultSet resultSet3 = Params.old_db_statement3.executeQuery(query3);
        
            while (resultSet3.next())
            {
              int    itemID                                   = resultSet3.getInt(1);
              incidentItemDate.setDate(resultSet3.getDate(2));
              String userID                                   = resultSet3.getString(3);
              int    actionRequiredID                         = resultSet3.getInt(4);
              String actionRequired                           = resultSet3.getString(5);
              String actionRequiredByUserID                   = resultSet3.getString(6);
              String actioned                                 = resultSet3.getString(7);
              String incidentItemNotes                        = resultSet3.getString(8);

              migrateOrderIncidentItem(orderIncidentID,itemID,incidentItemDate,userID,
                actionRequiredID,actionRequired,actionRequiredByUserID,actioned,incidentItemNotes);
            }

            resultSet3.close();    
          }

          resultSet2.close();          
          
          //************************ PURCHASE ORDER

          // test whether thread has been cancelled
          if (!keepRunning)
            break;

          // check if we have reached batch commit point
          commitCount++;
          // commitCount was just incremented, so with commitRate 100 the 100th, 200th and later
          // orders trigger a commit, and the counter restarts at zero. A cancel detected just
          // above skips this, but the break still reaches the commit after the loop, so orders
          // written up to the cancel are kept.
          if (commitCount == commitRate)
          {
            Params.db.commit();
            commitCount = 0;
          }

          // increment record count
          recordCount++;

          // update progress bar
          {
            // Refreshes the display after each order, using the record counter just incremented.
            setProgress();
            // Thread.sleep with 0 milliseconds and 1 nanosecond pauses the worker as briefly as
            // possible once per order.
            sleep(0,1);
          }
        }        

        // Reached after the last row or after a cancel break.
        resultSet.close();

        // Commits the final partial batch: for example, the last 50 of 250 orders when commitRate
        // is 100, or everything since the last batch when the run was cancelled.
        Params.db.commit();
      }
      catch (SQLException ex)
      {
        try
        {
          // Rollback discards only the writes since the last commit. Batches already committed
          // stay in the target database, and a rerun updates them rather than duplicating them.
          Params.db.rollback();
        }
        catch (SQLException se)
        {
        }

        // Uses the same message format as init, so the dialog shows the SQL state and error code.
        throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
      }
      catch (Exception ex)
      {
        try
        {
          Params.db.rollback();
        }
        catch (SQLException se)
        {
        }
        
        // Exceptions from the migrate methods, including their not-found errors, arrive here after
        // those methods have already called rollback. The original exception is passed up
        // unchanged to run.
        throw ex;
      }

      // if thread wasn't cancelled then migration was completed
      if (keepRunning)
        exportComplete();

      return;
    }

    /**
     * Writes one purchase order into tblPurchaseOrder and returns its target ID. The three old
     * foreign keys are first mapped to target IDs through their OldID columns: an old ID of 0
     * stays 0, and a nonzero ID with no match aborts the run with the related name. The order is
     * then updated in place if a row with its OldID exists, or inserted under a fresh ID from
     * IDGenerator.
     */
    private long migratePurchaseOrder(long oldPurchaseOrderID,String purchaseOrderNumber,long oldSupplierID,
      String supplierName,long oldWarehouseID,String warehouseName,long oldShippingCompanyID,
      String shippingCompanyName,String warehouseReference,String AADNumber,
      LightDateField placedWithSupplierDate,LightDateField collectedByShippingCoDate,
      LightDateField expectedDeliveryDate,LightDateField deliveredToWarehouseDate,
      LightDateField landedAtWarehouseDate,float totalItemCost,float palletCost,float transportCost,
      float supplierCurrencyExchangeRate,float shippingCoCurrencyExchangeRate,LightDateField orderDate,
      LightDateField transportDate,LightDateField goodsInDate,String anomaly, int containerType, String notes) throws Exception
    {
      // All four IDs start at 0, and 0 is what gets written for a link the source order does not
      // have.
      long purchaseOrderID = 0;
      long supplierID = 0;
      long warehouseID = 0;
      long shippingCompanyID = 0;

      // get supplier ID
      if (oldSupplierID != 0)
      {
        boolean exists = false;

        String query = " select ID"
                     + " from   tblSupplier"
                     + " where  OldID = " + oldSupplierID;

        try
        {
          // Target-side lookups use Params.db_statement, which also runs the writes below. Each
          // result set is closed before that statement is executed again.
          ResultSet resultSet = Params.db_statement.executeQuery(query);
          
          if (resultSet.next())
          {
            supplierID = resultSet.getLong(1);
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
          catch (SQLException se)
          {
          }
  
          throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
        }
  
        // A supplier that exists in the source but has no target row with its OldID fails the
        // whole run here. Suppliers must therefore be in the target before this migration runs.
        if (!exists)
          throw new Exception("No supplier record found for " + supplierName);
      }

      // get warehouse ID
      if (oldWarehouseID != 0)
      {
        boolean exists = false;

        String query = " select ID"
                     + " from   tblWarehouse"
                     + " where  OldID = " + oldWarehouseID;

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
          catch (SQLException se)
          {
          }
  
          throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
        }
  
        if (!exists)
          throw new Exception("No warehouse record found for " + warehouseName);
      }

      // get shipping company ID
      if (oldShippingCompanyID != 0)
      {
        boolean exists = false;

        String query = " select ID"
                     + " from   tblShippingCompany"
                     + " where  OldID = " + oldShippingCompanyID;

        try
        {
          ResultSet resultSet = Params.db_statement.executeQuery(query);
          
          if (resultSet.next())
          {
            shippingCompanyID = resultSet.getLong(1);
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
          catch (SQLException se)
          {
          }
  
          throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
        }
  
        if (!exists)
          throw new Exception("No shipping company record found for " + shippingCompanyName);
      }

      // Non-null text is trimmed, passed through StringManager.SQLStringFormat and wrapped in
      // single quotes, so it can be concatenated into the SQL. A null stays null and concatenates
      // as the word null, which the database reads as SQL NULL: a missing warehouse reference is
      // written as WarehouseReference = null.
      if (purchaseOrderNumber != null)
        purchaseOrderNumber = "'" + StringManager.SQLStringFormat(purchaseOrderNumber.trim()) + "'";       

      if (warehouseReference != null)
        warehouseReference = "'" + StringManager.SQLStringFormat(warehouseReference.trim()) + "'";       

      if (AADNumber != null)
        AADNumber = "'" + StringManager.SQLStringFormat(AADNumber.trim()) + "'";       

      if (anomaly != null)
        anomaly = "'" + StringManager.SQLStringFormat(anomaly.trim()) + "'";       

      if (notes != null)
        notes = "'" + StringManager.SQLStringFormat(notes.trim()) + "'";       

      String saveStatement = "";
      boolean exists = false;
      
      String query = " select ID"
                   + " from   tblPurchaseOrder"
                   + " where  OldID = " + oldPurchaseOrderID;

      try
      {
        // The OldID lookup chooses between update and insert, which lets the migration run again
        // over orders already copied.
        ResultSet resultSet = Params.db_statement.executeQuery(query);
        
        if (resultSet.next())
        {
          purchaseOrderID = resultSet.getLong(1);
          exists = true;
        }

        resultSet.close();
        
        if (exists)
        {
          // Rewrites every migrated column but leaves ID and OldID untouched, so the returned ID
          // stays the one found above.
          saveStatement = " update tblPurchaseOrder set"
            + "    PurchaseOrderNumber = " + purchaseOrderNumber
            + ",	     SupplierID = " + supplierID
            + ",	     WarehouseID = " + warehouseID
            + ",	     ShippingCompanyID = " + shippingCompanyID
            + ",	     WarehouseReference = " + warehouseReference
            + ",	     AADNumber = " + AADNumber
            + ",	     PlacedWithSupplierDate = " + placedWithSupplierDate.getDBDate()
            + ",	     CollectedByShippingCoDate = " + collectedByShippingCoDate.getDBDate()
            + ",	     ExpectedDeliveryDate = " + expectedDeliveryDate.getDBDate()
            + ",	     DeliveredToWarehouseDate = " + deliveredToWarehouseDate.getDBDate()
            + ",	     LandedAtWarehouseDate = " + landedAtWarehouseDate.getDBDate()
            + ",	     SupplierTotalItemCost = " + totalItemCost
            + ",	     SupplierPalletCost = " + palletCost
            + ",	     TransportCost = " + transportCost
            + ",	     SupplierCurrencyExchangeRate = " + supplierCurrencyExchangeRate
            + ",	     ShippingCoCurrencyExchangeRate = " + shippingCoCurrencyExchangeRate
            + ",	     OrderDate = " + orderDate.getDBDate()
            + ",	     TransportDate = " + transportDate.getDBDate()
            + ",	     GoodsInDate = " + goodsInDate.getDBDate()
            + ",        Anomaly = " + anomaly
            + ",        ContainerType = " + containerType
            + ",	     Notes = " + notes
            + " where  ID = " + purchaseOrderID;
          
          Params.db_statement.executeUpdate(saveStatement);
        }
        else
        {
          // A new ID is drawn only when no row carries this OldID. It becomes both the inserted ID
          // and the method's return value.
          purchaseOrderID = (int)IDGenerator.getID("tblPurchaseOrder","ID");
          
          // OldID is stored on insert so that the lookup above finds this row on later runs. The
          // values list must keep the same order as the column list.
          saveStatement = " insert into tblPurchaseOrder"
            + "   (ID,"
            + "    OldID,"
            + "    PurchaseOrderNumber,"
            + "	 SupplierID,"
            + "	 WarehouseID,"
            + "	 ShippingCompanyID,"
            + "	 WarehouseReference,"
            + "	 AADNumber,"
            + "	 PlacedWithSupplierDate,"
            + "	 CollectedByShippingCoDate,"
            + "	 ExpectedDeliveryDate,"
            + "	 DeliveredToWarehouseDate,"
            + "	 LandedAtWarehouseDate,"
            + "	 SupplierTotalItemCost,"
            + "	 SupplierPalletCost,"
            + "	 TransportCost,"
            + "	 SupplierCurrencyExchangeRate,"
            + "	 ShippingCoCurrencyExchangeRate,"
            + "	 OrderDate,"
            + "	 TransportDate,"
            + "	 GoodsInDate,"
            + "    Anomaly,"
            + "    ContainerType,"
            + "	 Notes)"
            + " values ("
            + purchaseOrderID + ","
            + oldPurchaseOrderID + ","
            + purchaseOrderNumber + ","
            + supplierID + ","
            + warehouseID + ","
            + shippingCompanyID + ","
            + warehouseReference + ","
            + AADNumber + ","
            + placedWithSupplierDate.getDBDate() + ","
            + collectedByShippingCoDate.getDBDate() + ","
            + expectedDeliveryDate.getDBDate() + ","
            + deliveredToWarehouseDate.getDBDate() + ","
            + landedAtWarehouseDate.getDBDate() + ","
            + totalItemCost + ","
            + palletCost + ","
            + transportCost + ","
            + supplierCurrencyExchangeRate + ","
            + shippingCoCurrencyExchangeRate + ","
            + orderDate.getDBDate() + ","
            + transportDate.getDBDate() + ","
            + goodsInDate.getDBDate() + ","
            + anomaly + ","
            + containerType + ","
            + notes + ")";
            
          Params.db_statement.executeUpdate(saveStatement);
        }
      }
      catch (SQLException ex)
      {
        try
        {
          Params.db.rollback();
        }
        catch (SQLException se)
        {
        }

        throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
      }
      catch (Exception ex)
      {
        try
        {
          Params.db.rollback();
        }
        catch (SQLException se)
        {
        }
        
        throw ex;
      }

      // Returns either the existing ID found by OldID or the freshly generated one.
      return purchaseOrderID;
    }

    /**
     * Writes one order item under the target order ID. Items carry no OldID; the pair of
     * PurchaseOrderID and ItemID identifies them, so the source ItemID is kept as is.
     */
    private void migratePurchaseOrderItem(long purchaseOrderID,int itemID,long oldProductID,String productDescription,
      float unitCost,int casesOrdered,int bottlesOrdered,float totalCost,int wholeCasesReceived,
      int looseBottlesReceived,int totalBottlesReceived) throws Exception
    {
      // Stays 0 when the source item has no product, and 0 is then written as the ProductID.
      long productID = 0;

      // get product ID
      if (oldProductID != 0)
      {
        String query = " select ID"
                     + " from   tblProduct"
                     + " where  OldID = " + oldProductID;

        try
        {
          ResultSet resultSet = Params.db_statement.executeQuery(query);
          
          // With no match, productID stays 0, and the check below treats that as not found.
          if (resultSet.next())
            productID = resultSet.getLong(1);
  
          resultSet.close();
        }
        catch (SQLException ex)
        {
          try
          {
            Params.db.rollback();
          }
          catch (SQLException se)
          {
          }
  
          throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
        }
  
        // A product not yet in the target fails the run with the product name, so no item is
        // written with a dangling product link.
        if (productID == 0)
          throw new Exception("No product record found for " + productDescription);
      }

      String saveStatement = "";
      boolean exists = false;

      // Selects the constant 0 because only the existence of a row matters, not its values.
      String query = " select 0"
                   + " from   tblPurchaseOrderItem"
                   + " where  PurchaseOrderID = " + purchaseOrderID
                   + " and    ItemID = " + itemID;

      try
      {
        ResultSet resultSet = Params.db_statement.executeQuery(query);
        
        if (resultSet.next())
          exists = true;

        resultSet.close();

        // An existing item has its product, quantities and costs overwritten; its key columns stay
        // as they were.
        if (exists)
        {
          saveStatement = " update tblPurchaseOrderItem set"
            + "    ProductID = " + productID
            + ",        CasesOrdered = " + casesOrdered
            + ",        BottlesOrdered = " + bottlesOrdered
            + ",        UnitCost = " + unitCost
            + ",        TotalCost = " + totalCost
            + ",        WholeCasesReceived = " + wholeCasesReceived
            + ",        LooseBottlesReceived = " + looseBottlesReceived
            + ",        TotalBottlesReceived = " + totalBottlesReceived
            + " where  PurchaseOrderID = " + purchaseOrderID
            + " and    ItemID = " + itemID;

          Params.db_statement.executeUpdate(saveStatement);
        }
        else
        {
          saveStatement = " insert into tblPurchaseOrderItem"
            + "   (PurchaseOrderID,"
            + "    ItemID,"
            + "    ProductID,"
            + "    CasesOrdered,"
            + "    BottlesOrdered,"
            + "    UnitCost,"
            + "    TotalCost,"
            + "    WholeCasesReceived,"
            + "    LooseBottlesReceived,"
            + "    TotalBottlesReceived)"
            + " values ("
            + purchaseOrderID + ","
            + itemID + ","
            + productID + ","
            + casesOrdered + ","
            + bottlesOrdered + ","
            + unitCost + ","
            + totalCost + ","
            + wholeCasesReceived + ","
            + looseBottlesReceived + ","
            + totalBottlesReceived + ")";
            
          Params.db_statement.executeUpdate(saveStatement);
        }
      }
      catch (SQLException ex)
      {
        try
        {
          Params.db.rollback();
        }
        catch (SQLException se)
        {
        }

        throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
      }
      catch (Exception ex)
      {
        try
        {
          Params.db.rollback();
        }
        catch (SQLException se)
        {
        }
        
        throw ex;
      }

      return;
    }

    /**
     * Writes one incident under the target order ID and returns the target ID that its items are
     * stored under. Later runs find the incident again by its OldID.
     */
    private long migrateOrderIncident(long purchaseOrderID,long oldOrderIncidentID,LightDateField incidentDate,
      String incidentSummary,String incidentClosedLogistics,String incidentClosedAccounts) throws Exception
    {
      long orderIncidentID = 0;

      // Uses the same quoting rule as for orders: trimmed, quoted text, or the bare word null when
      // the source value is null.
      if (incidentSummary != null)
        incidentSummary = "'" + StringManager.SQLStringFormat(incidentSummary.trim()) + "'";       

      if (incidentClosedLogistics != null)
        incidentClosedLogistics = "'" + StringManager.SQLStringFormat(incidentClosedLogistics.trim()) + "'";       

      if (incidentClosedAccounts != null)
        incidentClosedAccounts = "'" + StringManager.SQLStringFormat(incidentClosedAccounts.trim()) + "'";       

      String saveStatement = "";
      boolean exists = false;
      
      String query = " select ID"
                   + " from   tblOrderIncident"
                   + " where  OldID = " + oldOrderIncidentID;

      try
      {
        ResultSet resultSet = Params.db_statement.executeQuery(query);
        
        if (resultSet.next())
        {
          orderIncidentID = resultSet.getLong(1);
          exists = true;
        }

        resultSet.close();
        
        // The update also sets PurchaseOrderID, so the incident points at the order ID returned by
        // migratePurchaseOrder.
        if (exists)
        {
          saveStatement = " update tblOrderIncident set"
            + "    PurchaseOrderID = " + purchaseOrderID
            + ",        IncidentDate = " + incidentDate.getDBDate()
            + ",        IncidentSummary = " + incidentSummary
            + ",        IncidentClosedLogistics = " + incidentClosedLogistics
            + ",        IncidentClosedAccounts = " + incidentClosedAccounts
            + " where  ID = " + orderIncidentID;
          
          Params.db_statement.executeUpdate(saveStatement);
        }
        else
        {
          // New incidents get a fresh ID, and OldID is stored alongside it so that reruns take the
          // update branch.
          orderIncidentID = (int)IDGenerator.getID("tblOrderIncident","ID");
          
          // SalesOrderID is written as 0 because every incident migrated here hangs off a purchase
          // order. The update branch does not touch this column.
          saveStatement = " insert into tblOrderIncident"
            + "   (ID,"
            + "    OldID,"
            + "    PurchaseOrderID,"
            + "    SalesOrderID,"
            + "    IncidentDate,"
            + "    IncidentSummary,"
            + "    IncidentClosedLogistics,"
            + "    IncidentClosedAccounts)"
            + " values ("
            + orderIncidentID + ","
            + oldOrderIncidentID + ","
            + purchaseOrderID + ","
            + 0 + ","
            + incidentDate.getDBDate() + ","
            + incidentSummary + ","
            + incidentClosedLogistics + ","
            + incidentClosedAccounts + ")";
            
          Params.db_statement.executeUpdate(saveStatement);
        }
      }
      catch (SQLException ex)
      {
        try
        {
          Params.db.rollback();
        }
        catch (SQLException se)
        {
        }

        throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
      }
      catch (Exception ex)
      {
        try
        {
          Params.db.rollback();
        }
        catch (SQLException se)
        {
        }
        
        throw ex;
      }

      return orderIncidentID;
    }

    /**
     * Writes one incident item keyed by OrderIncidentID and ItemID. Its action link is resolved
     * from the action's description text by migrateActionRequired, which may create the action
     * row.
     */
    private void migrateOrderIncidentItem(long orderIncidentID,int itemID,LightDateField incidentItemDate,
      String userID,int oldActionRequiredID,String actionRequired,String actionRequiredByUserID,String actioned,
      String notes) throws Exception
    {
      // Text columns get the same trim-and-quote treatment as elsewhere, and null passes through
      // as SQL NULL.
      if (userID != null)
        userID = "'" + StringManager.SQLStringFormat(userID.trim()) + "'";       

      if (actionRequiredByUserID != null)
        actionRequiredByUserID = "'" + StringManager.SQLStringFormat(actionRequiredByUserID.trim()) + "'";       

      if (actioned != null)
        actioned = "'" + StringManager.SQLStringFormat(actioned.trim()) + "'";       

      if (notes != null)
        notes = "'" + StringManager.SQLStringFormat(notes.trim()) + "'";       

      // Resolved before the existence check, so the ID is available to both the update and the
      // insert.
      int actionRequiredID = migrateActionRequired(actionRequired);

      String saveStatement = "";
      boolean exists = false;

      // Only the existence of a row matters, as in migratePurchaseOrderItem.
      String query = " select 0"
                   + " from   tblOrderIncidentItem"
                   + " where  OrderIncidentID = " + orderIncidentID
                   + " and    ItemID = " + itemID;

      try
      {
        ResultSet resultSet = Params.db_statement.executeQuery(query);
        
        if (resultSet.next())
          exists = true;

        resultSet.close();

        if (exists)
        {
          saveStatement = " update tblOrderIncidentItem set"
            + "    ItemDate = " + incidentItemDate.getDBDate()
            + ",        UserID = " + userID
            + ",        ActionRequiredID = " + actionRequiredID
            + ",        ActionRequiredByUserID = " + actionRequiredByUserID
            + ",        Actioned = " + actioned
            + ",        Notes = " + notes
            + " where  OrderIncidentID = " + orderIncidentID
            + " and    ItemID = " + itemID;

          Params.db_statement.executeUpdate(saveStatement);
        }
        else
        {
          saveStatement = " insert into tblOrderIncidentItem"
            + "   (OrderIncidentID,"
            + "    ItemID,"
            + "    ItemDate,"
            + "    UserID,"
            + "    ActionRequiredID,"
            + "    ActionRequiredByUserID,"
            + "    Actioned,"
            + "    Notes)"
            + " values ("
            + orderIncidentID + ","
            + itemID + ","
            + incidentItemDate.getDBDate() + ","
            + userID + ","
            + actionRequiredID + ","
            + actionRequiredByUserID + ","
            + actioned + ","
            + notes + ")";
            
          Params.db_statement.executeUpdate(saveStatement);
        }
      }
      catch (SQLException ex)
      {
        try
        {
          Params.db.rollback();
        }
        catch (SQLException se)
        {
        }

        throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
      }
      catch (Exception ex)
      {
        try
        {
          Params.db.rollback();
        }
        catch (SQLException se)
        {
        }
        
        throw ex;
      }

      return;
    }
    
    /**
     * Returns the target ID of the action whose Name equals the given description, inserting a new
     * action under a fresh ID when none matches. Null or empty text means no action, and 0 is
     * returned without a query.
     */
    private int migrateActionRequired(String actionRequired) throws Exception
    {
      int actionRequiredID = 0;

      if ((actionRequired == null) || actionRequired.equals(""))
        return actionRequiredID;

      // The same trimmed, quoted text is used for the search by Name and as the inserted Name.
      // Once a description such as "Return goods" has been inserted, later items with that text
      // find it and share one action row.
      actionRequired = "'" + StringManager.SQLStringFormat(actionRequired.trim()) + "'";       

      boolean exists = false;
      
      String query = " select ID"
                   + " from   tblActionRequired"
                   + " where  Name = " + actionRequired;

      try
      {
        ResultSet resultSet = Params.db_statement.executeQuery(query);
        
        if (resultSet.next())
        {
          actionRequiredID = resultSet.getInt(1);
          exists = true;
        }

        resultSet.close();
        
        // Only an unmatched name reaches the insert, so each distinct description gets one row
        // here.
        if (!exists)
        {
          // Action IDs are drawn from IDGenerator against tblActionRequired.ID, just as order and
          // incident IDs are drawn against their own tables.
          actionRequiredID = (int)IDGenerator.getID("tblActionRequired","ID");
                          
          String saveStatement = " insert into tblActionRequired"
            + "   (ID,"
            + "    Name)"
            + " values ("
            + actionRequiredID + ","
            + actionRequired + ")";
            
          Params.db_statement.executeUpdate(saveStatement);
        }
      }
      catch (SQLException ex)
      {
        try
        {
          Params.db.rollback();
        }
        catch (SQLException se)
        {
        }

        throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
      }
      catch (Exception ex)
      {
        try
        {
          Params.db.rollback();
        }
        catch (SQLException se)
        {
        }
        
        throw ex;
      }

      return actionRequiredID;
    }    
  }
}
