/*
 * Copies stock records and their stock items from an old database into the current one, showing
 * progress in a dialog. The constructor builds and shows the dialog; Start launches a
 * MigrateDataThread that counts the old tblStock rows, then upserts each stock row and its
 * tblStockItem children by OldID, committing in batches, and finally runs a second pass that
 * rewrites TransferStockItemID links to the new IDs. The worker thread and the dialog share the
 * record counters, the keepRunning flag (cleared by Cancel or by closing the window) and the
 * buttons. Database errors roll back the open transaction and are reported through
 * threadException.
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

public class MigrateStock
{
  /**
   * Total old stock rows, set by init; it is the progress denominator and is never zero once
   * migration starts.
   */
  private int numberOfRecords = 0;
  /**
   * Stock rows fully processed so far, including their items; raised once per outer loop pass.
   */
  private int recordCount = 0;
  /**
   * Stock rows written since the last commit; reset to zero each time it reaches commitRate.
   */
  private int commitCount = 0;
  /**
   * Batch size: one commit per this many stock rows, with any remainder committed after the loop.
   */
  private int commitRate = 100;

  private EscapeDialog dialog;
  private JProgressBar progressBar;
  private JLabel progressLabel;
  private JButton start = new JButton("Start");
  private JButton cancel = new JButton("Cancel");

  /**
   * Set by startExport; null until Start is pressed, which is why the window listener checks it
   * before cancelling.
   */
  private MigrateDataThread migrateDataThread = null;

//---------------------------------------------------------------------------------------------
  public MigrateStock()
  {
    // Builds, positions and shows the dialog in one step, so constructing the object is enough to
    // display it.
    createDialog();
  }

//---------------------------------------------------------------------------------------------
//---------------------------------------------------------------------------------------------
  private void createDialog()
  {
    // The dialog is owned by Params.frame so it is placed over the main window.
    dialog = new EscapeDialog(Params.frame, "Migrate Stock", true);
    dialog.addWindowListener(new WindowAdapter() {
      public void windowOpened(WindowEvent e) {
      }
      // Closing the window only asks the worker to stop; the thread checks keepRunning between
      // stock rows, so the row in progress is finished first.
      public void windowClosing(WindowEvent e) {
        if (migrateDataThread != null){
          migrateDataThread.cancel();
        }
      }
      // Also fires after the worker's own dispose on success, when clearing the flag has no
      // further effect.
      public void windowClosed(WindowEvent e) {
        if (migrateDataThread != null){
          migrateDataThread.cancel();
        }
      }
    });

    // The progress bar
    progressBar = new JProgressBar(JProgressBar.HORIZONTAL, 0, 100);
    progressBar.setPreferredSize(new Dimension(450, 25));
    progressBar.setStringPainted(true);

    // The progress label
    progressLabel = new JLabel(" ");
    progressLabel.setFont(progressLabel.getFont().deriveFont(Font.PLAIN));
    progressLabel.setForeground(Color.black);

    // The Start button
    start.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent ae){
        try{
          // Buttons are swapped before the thread is launched; the catch below restores them only
          // if launching fails, because errors inside the running thread are reported through
          // threadException instead.
          start.setEnabled(false);
          cancel.setEnabled(true);
          startExport();
        }
        catch (Exception ex){
          start.setEnabled(true);
          cancel.setEnabled(false);
          JOptionPane.showMessageDialog(dialog, ex.getMessage(), "Error",
            JOptionPane.ERROR_MESSAGE);
        }
      }
    });

    // The Cancel button
    cancel.setMnemonic('S');
    cancel.setEnabled(false);
    cancel.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent ae){
        // Cancel is enabled only by the Start handler, which also assigns migrateDataThread, so
        // the field is set whenever this runs.
        migrateDataThread.cancel();
      }
    });

    // Lay out the user interface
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
    controlPanel.setLayout(new GridLayout(2, 0, 0, 5));
    controlPanel.add(start);
    controlPanel.add(cancel);
    controlPanel.setBorder(new EmptyBorder(20, 0, 5, 5));

    dialog.getContentPane().add(detailBox, BorderLayout.CENTER);
    dialog.getContentPane().add(controlPanel, BorderLayout.EAST);

    dialog.pack();

    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    Dimension dialogSize = dialog.getSize();

    // The adjusted size is used only to compute the centring offsets, not to resize the dialog.
    // Example: screen height 1080 and dialog height 1200 gives 540, so the top edge is placed at
    // (1080 - 540) / 2 = 270.
    if (dialogSize.height > screenSize.height){
      dialogSize.height = screenSize.height / 2;
    }//endif

    if (dialogSize.width > screenSize.width){
      dialogSize.width = screenSize.width;
    }//endif

    dialog.setLocation((screenSize.width - dialogSize.width) / 2,
                       (screenSize.height - dialogSize.height) / 2);

    // Shown last so that layout, packing and position are settled before the dialog appears.
    dialog.setVisible(true);
  }

//---------------------------------------------------------------------------------------------
//---------------------------------------------------------------------------------------------
  private void startExport() throws Exception
  {
    // A new thread is created on each Start, so the cancel flag of an earlier run does not carry
    // over.
    migrateDataThread = new MigrateDataThread();
    migrateDataThread.start();  // starts the thread
  }

//---------------------------------------------------------------------------------------------
//---------------------------------------------------------------------------------------------
  private void setProgress()
  {
    // Rounds the share of processed rows to a whole percent. Example: 37 of 250 rows gives 0.148 *
    // 100 = 14.8, rounded to 15, shown as "15%". init guarantees numberOfRecords is not zero, so
    // there is no division by zero.
    Double progressPct = new Double(Math.round(((double)recordCount / numberOfRecords) * 100));
    int progress = progressPct.intValue();

    progressBar.setValue(progress);
    progressBar.setString(progress + "%");

    // The locale number format adds grouping separators, for example 12,345 records.
    NumberFormat numberFormat = NumberFormat.getInstance();
    progressLabel.setText("    " + numberFormat.format(recordCount) + " records exported [out of " +
                          numberFormat.format(numberOfRecords) + "]");
  }

//---------------------------------------------------------------------------------------------
//---------------------------------------------------------------------------------------------
  private void exportComplete()
  {
  }

//---------------------------------------------------------------------------------------------
//---------------------------------------------------------------------------------------------
  public void threadException(final String exceptionMessage, final String exceptionTitle)
  {
    // Called from the worker thread, so the message box is queued onto the event dispatch thread
    // rather than shown directly.
    EventQueue.invokeLater(new Runnable() {
      public void run() {
        JOptionPane.showMessageDialog(Params.frame, exceptionMessage, exceptionTitle,
          JOptionPane.ERROR_MESSAGE);
      }
    });
  }

//---------------------------------------------------------------------------------------------
//---------------------------------------------------------------------------------------------
  class MigrateDataThread extends Thread
  {
    /**
     * Cleared by cancel from the UI side and read by the migration loop after each stock row.
     */
    private boolean keepRunning = true;

    /**
     * Runs the count, then the migration, and closes the dialog only on success; on failure the
     * dialog stays open with Start still disabled.
     */
    public void run()
    {
      try{
        init();
        migrateData();
        dialog.dispose();
      }
      catch (Exception e){
        // Cancel is disabled because the thread has ended and there is nothing left to stop.
        cancel.setEnabled(false);
        threadException(e.getMessage(), "Error");
      }
    }

    public void cancel()
    {
      keepRunning = false;
    }

//---------------------------------------------------------------------------------------------
//---------------------------------------------------------------------------------------------
    private void init() throws Exception
    {
      // The count is taken first so progress can be shown as a percentage while the stock rows
      // stream in.
      String countQuery =
             " select count(*)" +
             " from   tblStock";

      try{
        ResultSet resultSet = Params.old_db_statement.executeQuery(countQuery);

        if (resultSet.next()){
          numberOfRecords = resultSet.getInt(1);
        }//endif

        resultSet.close();
      }

      catch (SQLException ex) {
        // SQL failures are rethrown as plain exceptions carrying the message, SQL state and vendor
        // error code, which run passes to threadException.
        throw new Exception(ex.getMessage() + " [" +
                            ex.getSQLState() + "] Database error code:" +
                            ex.getErrorCode());
      }


      // An empty source table stops the run before anything is written, and also keeps setProgress
      // from dividing by zero.
      if (numberOfRecords == 0) {
        throw new Exception("No matching records found");
      }

    }

//---------------------------------------------------------------------------------------------
//---------------------------------------------------------------------------------------------
    private void migrateData() throws Exception
    {
      // One date field is created and reused for every item row; setDate overwrites its value on
      // each pass.
      LightDateField landedAtWarehouseDate = new LightDateField();
      landedAtWarehouseDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter,
                                             Params.dateDBFormat);

      LightDateTimeField entryDateTime = new LightDateTimeField();
      entryDateTime.setDisplayFormat(Params.dateTimeFormat, Params.dateDelimiter,
                                     Params.timeDelimiter, Params.dateTimeDBFormat);

      // Left joins keep stock rows whose product or warehouse is missing; for those rows getLong
      // returns 0 on SQL NULL, which migrateStock treats as no link.
      String query =
             " select tblStock.ID," +
             "        tblProduct.ID," +
             "        tblProduct.Name," +
             "        tblWarehouse.ID," +
             "        tblWarehouse.Name," +
             "        tblStock.WholeCases," +
             "        tblStock.LooseBottles," +
             "        tblStock.TotalBottles" +
             " from   (tblStock left join tblProduct on" +
             "     tblProduct.ID = tblStock.ProductID) left join tblWarehouse on" +
             "     tblWarehouse.ID = tblStock.WarehouseID";

      try{
        ResultSet resultSet = Params.old_db_statement.executeQuery(query);

        while (resultSet.next()){
          long oldStockID = resultSet.getLong(1);
          long oldProductID = resultSet.getLong(2);
          String oldProductDescription = resultSet.getString(3);
          long oldWarehouseID = resultSet.getLong(4);
          String oldWarehouseName = resultSet.getString(5);
          int stockWholeCases = resultSet.getInt(6);
          int stockLooseBottles = resultSet.getInt(7);
          int stockTotalBottles = resultSet.getInt(8);

          // The stock row is upserted before its items because each item needs the new stock ID.
          long stockID = migrateStock(oldStockID, oldProductID, oldProductDescription,
                                      oldWarehouseID, oldWarehouseName, stockWholeCases,
                                      stockLooseBottles, stockTotalBottles);

          // Items are read in ID order for each old stock row, using that row's old ID.
          String query2 =
                 " select ID," +
                 "        PurchaseOrderID," +
                 "        PurchaseOrderItemID," +
                 "        RotationNumber," +
                 "        LandedAtWarehouseDate," +
                 "        TotalBottlesLanded," +
                 "        WholeCases," +
                 "        LooseBottles," +
                 "        TotalBottles," +
                 "        RHAndDCost," +
                 "        DutyPaid" +
                 " from   tblStockItem" +
                 " where  StockID = " + oldStockID +
                 " order by ID";

          // A second statement is used because running another query on old_db_statement would
          // close the outer result set that is still being iterated.
          ResultSet resultSet2 = Params.old_db_statement2.executeQuery(query2);

          while (resultSet2.next()){
            long oldStockItemID = resultSet2.getLong(1);
            long oldPurchaseOrderID = resultSet2.getLong(2);
            long oldPurchaseOrderItemID = resultSet2.getLong(3);
            String rotationNumber = resultSet2.getString(4);
            landedAtWarehouseDate.setDate(resultSet2.getDate(5));
            int totalBottlesLanded = resultSet2.getInt(6);
            int stockItemWholeCases = resultSet2.getInt(7);
            int stockItemLooseBottles = resultSet2.getInt(8);
            int stockItemTotalBottles = resultSet2.getInt(9);
            float RHAndDCost = resultSet2.getFloat(10);
            String dutyPaid = resultSet2.getString(11);

            // The returned item ID is not needed here; transfer links are resolved later by OldID
            // lookups.
            migrateStockItem(stockID, oldStockItemID, oldPurchaseOrderID,
                             oldPurchaseOrderItemID, rotationNumber,
                             landedAtWarehouseDate, totalBottlesLanded,
                             stockItemWholeCases, stockItemLooseBottles,
                             stockItemTotalBottles, RHAndDCost, dutyPaid);

          }//end while

          resultSet2.close();

          // The cancel check comes after the current row and all its items are written, so that
          // row is kept in the final commit but is not added to recordCount.
          if (keepRunning == false){break;}  // user cancelled

          // Example with commitRate 100 and 250 rows: commits happen after rows 100 and 200, and
          // rows 201 to 250 are committed after the loop.
          if (++commitCount == commitRate){  // commits the transaction
            Params.db.commit();
            commitCount = 0;
          }//endif

          recordCount++;
          setProgress();
          // Pauses for one nanosecond after each row, which briefly gives up the processor between
          // rows.
          this.sleep(0, 1);

        }//end while

        resultSet.close();
        // Commits the last partial batch. This also runs after a cancel, so rows written before
        // the cancel are kept and the transfer pass below still runs.
        Params.db.commit();

        // The query is reassigned here for the second pass. That pass can only run once every item
        // exists in the new table, because a transfer may point to any item.
        query =
              " select ID," +
              "        TransferStockItemID" +
              " from   tblStockItem" +
              " where  TransferStockItemID != 0";

      }//end try

      catch (SQLException ex){
        // Rollback failures are ignored so that the original error is the one rethrown.
        try{
          Params.db.rollback();
        }
        catch (SQLException ex1){
        }
        throw new Exception(ex.getMessage() + " [" +
                            ex.getSQLState() + "] Database error code:" +
                            ex.getErrorCode());
      }

      catch (Exception ex){
        try{
          Params.db.rollback();
        }
        catch (SQLException ex1){
        }
        throw ex;
      }

      // Second pass: for each old item that has a transfer, both old IDs are mapped to new IDs
      // through OldID and the new item is updated to point at the new target.
      try{
        ResultSet resultSet = Params.old_db_statement.executeQuery(query);

        while (resultSet.next()){
          long oldStockItemID = resultSet.getLong(1);
          long oldTransferStockItemID = resultSet.getLong(2);
          long stockItemID = 0;
          long transferStockItemID = 0;

          String query2 =
            " select ID" +
            " from   tblStockItem" +
            " where  OldID = " + oldStockItemID;

          // db_statement is reused for both lookups and the update; each result set is closed
          // before the next query runs on it.
          ResultSet resultSet2 = Params.db_statement.executeQuery(query2);

          if (resultSet2.next()) {
            stockItemID = resultSet2.getLong(1);
          }
          resultSet2.close();

          query2 =
            " select ID" +
            " from   tblStockItem" +
            " where  OldID = " + oldTransferStockItemID;

          resultSet2 = Params.db_statement.executeQuery(query2);

          if (resultSet2.next()) {
            transferStockItemID = resultSet2.getLong(1);
          }
          resultSet2.close();

          // A transfer target that was not migrated aborts the pass and rolls back its updates;
          // the stock rows committed earlier stay.
          if (transferStockItemID == 0){
            throw new Exception("No transfer stock item record found (" +
                                oldTransferStockItemID + ")");
          }

          String saveStatement =
                 " update tblStockItem" +
                 " set    TransferStockItemID = " + transferStockItemID +
                 " where  ID = " + stockItemID;

          Params.db_statement.executeUpdate(saveStatement);
        }

        resultSet.close();
        // All transfer updates are committed together as one transaction.
        Params.db.commit();
      }

      catch (SQLException ex){
        try{
          Params.db.rollback();
        }
        catch (SQLException ex1){
        }
        throw new Exception(ex.getMessage() + " [" +
                            ex.getSQLState() + "] Database error code:" +
                            ex.getErrorCode());
      }

      catch (Exception ex){
        try{
          Params.db.rollback();
        }
        catch (SQLException ex1){
        }
        throw ex;
      }

      // Completion handling is skipped when the user cancelled.
      if (keepRunning){
        exportComplete();
      }//endif

    }

  //---------------------------------------------------------------------------------------------
  //---------------------------------------------------------------------------------------------
    private long migrateStock(long oldStockID, long oldProductID, String oldProductDescription,
                              long oldWarehouseID, String oldWarehouseName, int wholeCases,
                              int looseBottles, int totalBottles) throws Exception
    {
      // Zero stands for no linked record. It stays zero when the old row has no product or
      // warehouse and is written as such.
      long stockID = 0;
      long productID = 0;
      long warehouseID = 0;

      // The product is matched through its OldID column, so products must already be in the new
      // database; a missing match aborts the run and names the product description.
      if (oldProductID != 0){
        String query =
               " select ID" +
               " from   tblProduct" +
               " where  OldID = " + oldProductID;

        try{
          ResultSet resultSet = Params.db_statement.executeQuery(query);

          if (resultSet.next()){
            productID = resultSet.getLong(1);
          }//endif

          resultSet.close();
        }

        catch (SQLException ex) {
          try{
            Params.db.rollback();
          }
          catch (SQLException ex1){
          }
          throw new Exception(ex.getMessage() + " [" +
                              ex.getSQLState() + "] Database error code:" +
                              ex.getErrorCode());
        }

        if (productID == 0) {
          throw new Exception("No product record found for " + oldProductDescription);
        }//endif

      }//endif
  
      // The warehouse lookup tracks an explicit found flag instead of testing the ID, and a
      // missing match aborts the run and names the warehouse.
      if (oldWarehouseID != 0) {
        boolean exists = false;
        
        String query =
               " select ID" +
               " from   tblWarehouse" +
               " where  OldID = " + oldWarehouseID;

        try {
          ResultSet resultSet = Params.db_statement.executeQuery(query);

          if (resultSet.next()){
            warehouseID = resultSet.getLong(1);
            exists = true;
          }//endif

          resultSet.close();
        }

        catch (SQLException ex) {
          try{
            Params.db.rollback();
          }
          catch (SQLException ex1){
          }
          throw new Exception(ex.getMessage() + " [" +
                              ex.getSQLState() + "] Database error code:" +
                              ex.getErrorCode());
        }

        if (!exists) {
          throw new Exception("No warehouse record found for " + oldWarehouseName);
        }//endif

      }//endif

      String saveStatement = "";
      boolean exists = false;

      // Matching on OldID makes a repeated migration update rows it already copied instead of
      // inserting duplicates.
      String query = " select ID" +
                     " from   tblStock" +
                     " where  OldID = " + oldStockID;

      try{
        ResultSet resultSet = Params.db_statement.executeQuery(query);

        if (resultSet.next()) {
          stockID = resultSet.getLong(1);
          exists = true;
        }//endif

        resultSet.close();

        // On a match, only the product, warehouse and quantities are overwritten; the existing new
        // ID is kept and returned.
        if (exists) {
          saveStatement = " update tblStock" +
                          " set    ProductID = " + productID + "," +
                          "        WarehouseID = " + warehouseID + "," +
                          "        WholeCases = " + wholeCases + "," +
                          "        LooseBottles = " + looseBottles + "," +
                          "        TotalBottles = " + totalBottles +
                          " where  ID = " + stockID;

          Params.db_statement.executeUpdate(saveStatement);

        }//endif

        else{
          // New rows get an ID from IDGenerator and keep the old ID in OldID so later lookups can
          // find them.
          stockID = (int)IDGenerator.getID("tblStock", "ID");

          saveStatement = " insert into tblStock" +
                          "   (ID,    OldID,    ProductID,    WarehouseID,    WholeCases,    LooseBottles," +
                          "    TotalBottles) values (" +
                          stockID + "," + oldStockID + "," + productID + "," + warehouseID +
                          "," + wholeCases + "," + looseBottles + "," + totalBottles + ")";

          Params.db_statement.executeUpdate(saveStatement);
        }//endelse

      }//end try

      catch (SQLException ex){
        // Rolling back here discards every uncommitted row in the current batch, not only this
        // stock row; migrateData's handler rolls back again before rethrowing.
        try{
          Params.db.rollback();
        }
        catch (SQLException ex1){
        }
        throw new Exception(ex.getMessage() + " [" +
                            ex.getSQLState() + "] Database error code:" +
                            ex.getErrorCode());
      }

      catch (Exception ex){
        try{
          Params.db.rollback();
        }
        catch (SQLException ex1){
        }
        throw ex;
      }

      return stockID;

    }

  //---------------------------------------------------------------------------------------------
  //---------------------------------------------------------------------------------------------
    private long migrateStockItem(long stockID, long oldStockItemID, long oldPurchaseOrderID,
                                  long purchaseOrderItemID, String rotationNumber,
                                  LightDateField landedAtWarehouseDate, int totalBottlesLanded,
                                  int wholeCases, int looseBottles, int totalBottles,
                                  float RHAndDCost, String dutyPaid) throws Exception
    {
      // Returns the new or existing item ID; purchaseOrderID stays zero when the old item has no
      // purchase order.
      long stockItemID = 0;
      long purchaseOrderID = 0;

      // Text values are trimmed, passed through StringManager.SQLStringFormat and wrapped in
      // single quotes here. A null value stays null, and string concatenation then writes the word
      // null, which the SQL reads as NULL.
      if (rotationNumber != null) {
        rotationNumber = "'" + StringManager.SQLStringFormat(rotationNumber.trim()) + "'";
      }
      if (dutyPaid != null) {
        dutyPaid = "'" + StringManager.SQLStringFormat(dutyPaid.trim()) + "'";
      }//endif

      // The purchase order is found through its OldID; a missing match aborts the run.
      // PurchaseOrderItemID is copied unchanged and is not remapped.
      if (oldPurchaseOrderID != 0){
        String query =
               " select ID" +
               " from   tblPurchaseOrder" +
               " where  OldID = " + oldPurchaseOrderID;

        try{
          ResultSet resultSet = Params.db_statement.executeQuery(query);

          if (resultSet.next()) {
            purchaseOrderID = resultSet.getLong(1);
          }

          resultSet.close();
        }

        catch (SQLException ex) {
          try{
            Params.db.rollback();
          }
          catch (SQLException ex1){
          }
          throw new Exception(ex.getMessage() + " [" +
                              ex.getSQLState() + "] Database error code:" +
                              ex.getErrorCode());
        }

        if (purchaseOrderID == 0) {
          throw new Exception("No purchase order record found");
        }//endif

      }//endif

      String saveStatement = "";
      boolean exists = false;

      String query = " select ID" +
                     " from   tblStockItem" +
                     " where  OldID = " + oldStockItemID;

      try {
        ResultSet resultSet = Params.db_statement.executeQuery(query);

        if (resultSet.next()) {
          stockItemID = resultSet.getLong(1);
          exists = true;
        }//endif

        resultSet.close();

        // Existing items have every column rewritten, including the parent stock ID, so a rerun
        // re-points them to the current stock row.
        if (exists) {
          saveStatement = " update tblStockItem" +
                          " set    StockID = " + stockID + "," +
                          "        PurchaseOrderID = " + purchaseOrderID + "," +
                          "        PurchaseOrderItemID = " + purchaseOrderItemID + "," +
                          "        RotationNumber = " + rotationNumber + "," +
                          "        LandedAtWarehouseDate = " + landedAtWarehouseDate.getDBDate() + "," +
                          "        TotalBottlesLanded = " + totalBottlesLanded + "," +
                          "        WholeCases = " + wholeCases + "," +
                          "        LooseBottles = " + looseBottles + "," +
                          "        TotalBottles = " + totalBottles + "," +
                          "        RHAndDCost = " + RHAndDCost + "," +
                          "        DutyPaid = " + dutyPaid +
                          " where  ID = " + stockItemID;

          Params.db_statement.executeUpdate(saveStatement);

        }//endif

        else{
          // New items are inserted with Frozen set to 'F' and the old ID kept in OldID for the
          // transfer pass.
          stockItemID = IDGenerator.getID("tblStockItem", "ID");

          saveStatement = " insert into tblStockItem" +
                          "   (ID,    OldID,    StockID,    PurchaseOrderID,    PurchaseOrderItemID," +
                          "    RotationNumber,    LandedAtWarehouseDate,    TotalBottlesLanded," +
                          "    WholeCases,    LooseBottles,    TotalBottles,    RHAndDCost,    DutyPaid," +
                          "    Frozen) values (" +
                          stockItemID + "," +
                          oldStockItemID + "," +
                          stockID + "," +
                          purchaseOrderID + "," +
                          purchaseOrderItemID + "," +
                          rotationNumber + "," +
                          landedAtWarehouseDate.getDBDate() + "," +
                          totalBottlesLanded + "," +
                          wholeCases + "," +
                          looseBottles + "," +
                          totalBottles + "," +
                          RHAndDCost + "," +
                          dutyPaid + "," +
                          "'F')";

          Params.db_statement.executeUpdate(saveStatement);
        }//endelse

        // Insert the StockID into the purchase order item
        if (purchaseOrderID != 0) {
          saveStatement = " update tblPurchaseOrderItem" +
                          " set    StockID = " + stockID +
                          " where  PurchaseOrderID = " + purchaseOrderID +
                          " and    ItemID = " + purchaseOrderItemID;

          Params.db_statement.executeUpdate(saveStatement);
        }

      }//end try

      catch (SQLException ex){
        try{
          Params.db.rollback();
        }
        catch (SQLException ex1){
        }
        throw new Exception(ex.getMessage() + " [" +
                            ex.getSQLState() + "] Database error code:" +
                            ex.getErrorCode());
      }

      catch (Exception ex) {
        try{
          Params.db.rollback();
        }
        catch (SQLException ex1){
        }
        throw ex;
      }

      return stockItemID;

    }
  }

}
