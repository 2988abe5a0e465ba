/*
 * Shows a dialog with a progress bar and Start and Cancel buttons, and on Start runs a worker
 * thread that copies office purchase orders from the old database into the new one. The worker
 * first counts tblOfficePO rows, then reads each order with its supplier, delivery location,
 * address, department, category and customer through left joins. For each order it maps or creates
 * the related rows on the new database, inserts or updates the order by its OldID, and copies its
 * line items. Progress counters on the outer object are written by the worker and read by
 * setProgress. Work is committed every commitRate orders and again at the end, and rolled back
 * when any step throws.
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

public class MigrateOfficePurchaseOrders
{
  //Member Variables
  private int numberOfRecords = 0;
  /**
   * Counts orders fully processed, including their items. setProgress divides it by
   * numberOfRecords, which init fills from the count query before any row is read.
   */
  private int recordCount = 0;
  /**
   * Counts orders written since the last commit. When it reaches commitRate the transaction is
   * committed and the count reset. With 250 orders, commits happen after the 100th and 200th
   * orders, and the remaining 50 go in the final commit after the loop.
   */
  private int commitCount = 0;
  private int commitRate = 100;
  private EscapeDialog dialog;
  private JProgressBar progressBar;
  private JLabel progressLabel;
  private JButton start = new JButton("Start");
  private JButton cancel = new JButton("Cancel");
  /**
   * Stays null until Start is pressed. The window listeners check for null, while the Cancel
   * handler relies on its button being disabled until a thread exists.
   */
  private MigrateDataThread migrateDataThread = null;
  
  /**
   * Building the dialog also displays it, so constructing this object is what opens the migration
   * window.
   */
  public MigrateOfficePurchaseOrders()
  {
     //Creates the dialog
     createDialog();
  }

  private void createDialog()
  {
    // The dialog is parented on Params.frame, and the third argument requests a modal dialog.
    dialog = new EscapeDialog(Params.frame, "Migrate Office Purchase Orders", true);
    // Closing the window either way only clears the worker's stop flag. The worker still finishes
    // the order it is on, commits, and then disposes the dialog itself.
    dialog.addWindowListener(new WindowAdapter()
    {
      public void windowOpened(WindowEvent e)
      {
      }
      public void windowClosing(WindowEvent e)
      {
        if(migrateDataThread != null)
          migrateDataThread.cancel();
      }
      public void windowClosed(WindowEvent e)
      {
        if(migrateDataThread != null)
          migrateDataThread.cancel();
      }
    });
    
    // The bar runs from 0 to 100, so setProgress passes it a percentage rather than a record
    // count.
    progressBar = new JProgressBar(JProgressBar.HORIZONTAL, 0, 100);
    progressBar.setPreferredSize(new Dimension(450, 25));
    progressBar.setStringPainted(true);

    progressLabel = new JLabel(" ");
    progressLabel.setFont(progressLabel.getFont().deriveFont(Font.PLAIN));
    progressLabel.setForeground(Color.black);

    //Start button
    start.addActionListener(new ActionListener()
    {
      // The buttons are switched before the thread starts, so Start cannot be pressed again while
      // a worker runs. The catch restores them only when creating or starting the thread fails;
      // errors raised inside the thread reach the user through threadException instead.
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
    
    //Cancel button
    cancel.setMnemonic('S');
    // Cancel starts disabled because its handler calls migrateDataThread.cancel(), which needs a
    // thread to exist.
    cancel.setEnabled(false);
    cancel.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent ae)
      {
        // Only clears the worker's keepRunning flag. The worker notices it after finishing the
        // current order and all of its items.
        migrateDataThread.cancel();
      }
    });
    
    //Create sub panels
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
    // Two rows and zero columns stack Start above Cancel, with 5 pixels between them.
    controlPanel.setLayout(new GridLayout(2, 0, 0, 5));
    controlPanel.add(start);
    controlPanel.add(cancel);
    controlPanel.setBorder(new EmptyBorder(20, 0, 5, 5));
    
    //Add panels to dialog
    dialog.getContentPane().add(detailBox, BorderLayout.CENTER);
    dialog.getContentPane().add(controlPanel, BorderLayout.EAST);
    dialog.pack();

    //Center dialog on screen
    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    Dimension dialogSize = dialog.getSize();
    
    // Only the size used for centering is clamped; the dialog keeps its packed size. For a
    // 768-pixel-high screen and a 900-pixel dialog, height 384 is used, giving y = (768 - 384) / 2
    // = 192.
    if(dialogSize.height > screenSize.height)
      dialogSize.height = screenSize.height / 2;

    // A dialog wider than the screen is treated as exactly screen width, which puts its left edge
    // at x = 0.
    if(dialogSize.width > screenSize.width)
      dialogSize.width = screenSize.width;

    dialog.setLocation((screenSize.width - dialogSize.width) / 2, (screenSize.height - dialogSize.height) / 2);

    //Display dialog
    dialog.setVisible(true);
  }
  
  /**
   * Only creates and starts the worker, so this returns at once and the Swing event thread stays
   * free while the migration runs on MigrateDataThread.
   */
  private void startExport() throws Exception
  {
    //Create thread to carry out migration
    migrateDataThread = new MigrateDataThread();
    migrateDataThread.start();
  }

  /**
   * The percentage is recordCount / numberOfRecords * 100, rounded to the nearest whole number: 37
   * of 250 records gives 14.8, shown as 15%. numberOfRecords cannot be zero here because init
   * throws before the loop when the count is zero. The label formats both counts with the default
   * locale's NumberFormat, so large counts may carry grouping separators.
   */
  private void setProgress()
  {
    //Sets the progress indicator
    Double progressPct = new Double(Math.round((double) recordCount / numberOfRecords * 100.0));
    int progress = progressPct.intValue();
    progressBar.setValue(progress);
    progressBar.setString(progress + "%");
    NumberFormat numberFormat = NumberFormat.getInstance();
    progressLabel.setText("    " + numberFormat.format(recordCount) + " records exported [out of " + numberFormat.format(numberOfRecords) + "]");
  }

  /**
   * migrateData invokes this only when its loop ended without keepRunning being cleared; the body
   * is empty.
   */
  private void exportComplete()
  {
    //Called once the migration has completed without being cancelled
  }
  
  /**
   * Called from the worker thread. The message box is queued onto the Swing event thread with
   * invokeLater and is parented on Params.frame rather than on this dialog.
   */
  public void threadException(String exceptionMessage, String exceptionTitle)
  {
    //Displays an exception generated by a separate thread in a modal dialog.
    EventQueue.invokeLater(new Runnable()
    {
      public void run()
      {
        JOptionPane.showMessageDialog(Params.frame, exceptionMessage, exceptionTitle, JOptionPane.ERROR_MESSAGE);
      }
    });
  }
  
  /**
   * Performs the whole migration on its own thread. keepRunning is its only own state; it reads
   * and writes the outer object's counters, buttons and dialog.
   */
  class MigrateDataThread extends Thread
  {
    //Member Variables
    private boolean keepRunning = true;
    
    /**
     * init must run before migrateData so numberOfRecords is set before any progress is computed.
     * After success or cancellation the dialog is disposed. On any exception Cancel is disabled
     * and the message is shown, while the dialog stays open with Start still disabled.
     */
    public void run()
    {
      try
      {
        //Perform initialisation
        init();
        
        //Perform the migration
        migrateData();
        
        //Close the dialog
        dialog.dispose();
      }
      catch(Exception e)
      {
        cancel.setEnabled(false);
        threadException(e.getMessage(), "Error");
      }
    }
    
    public void cancel()
    {
      // migrateData checks this flag once per order, after the order and its items are written. A
      // cancelled run therefore stops between orders, not partway through one order's items.
      keepRunning = false;
    }
    
    /**
     * Counts the orders to migrate. A count of zero becomes an error, which stops the run before
     * migrateData and keeps setProgress from dividing by zero. An SQLException is rethrown as a
     * plain Exception carrying its message, SQLState and vendor error code, the form used for
     * database errors throughout this class.
     */
    private void init() throws Exception
    {
      String countQuery = " select count(*) "
                        + " from   tblOfficePO";
                          
      try
      {
        ResultSet resultSet = Params.old_db_statement.executeQuery(countQuery);
        
        if(resultSet.next())
          numberOfRecords = resultSet.getInt(1);
        
        resultSet.close();
      }
      catch(SQLException ex)
      {
        throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
      }
      
      if(numberOfRecords == 0)
      throw new Exception("No matching records found");
    }
    
    /**
     * Reads every old order through one query and writes each order and its items through the
     * migrate methods on Params.db_statement. It also controls the transaction: a commit every
     * commitRate orders, a final commit after the loop (cancellation included), and a rollback
     * before rethrowing any error.
     */
    private void migrateData() throws Exception
    {
      //Create LightDateField objects
      LightDateField raisedDate = new LightDateField();
      // The five date fields are created once and reused for every row. setDate overwrites them
      // per row, and migratePurchaseOrder reads them before the next row is fetched.
      LightDateField placedDate = new LightDateField();
      LightDateField deliveryDate = new LightDateField();
      LightDateField reOrderDate = new LightDateField();
      LightDateField invoicedDate = new LightDateField();


      
      //Set display format for date fields
      raisedDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter , Params.dateDBFormat);
      placedDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter , Params.dateDBFormat);
      deliveryDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter , Params.dateDBFormat);
      reOrderDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter , Params.dateDBFormat);
      invoicedDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter , Params.dateDBFormat);


      //Build export query
      String query= " select tblOfficePO.ID,"
                  + "        tblOfficePO.PurchaseOrderNumber, "
                  + "        tblSupplier.ID, "
                  + "        tblSupplier.Name, "
                  + "        tblDeliveryLocation.Description, "
                  + "        tblAddressDetails.Line1, "
                  + "        tblAddressDetails.Line2, "
                  + "        tblAddressDetails.Line3, "
                  + "        tblAddressDetails.Town, "
                  + "        tblAddressDetails.County, "
                  + "        tblAddressDetails.Postcode, "
                  + "        tblAddressDetails.Country, "
                  + "        tblAddressDetails.Telephone, "
                  + "        tblAddressDetails.Fax, "
                  + "        tblAddressDetails.EmailAddress, "
                  + "        tblOfficePO.OrderedByUserID, "
                  + "        tblDepartment.Description, "
                  + "        tblOfficePOCategory.Description, "
                  + "        tblOfficePOCategory.NominalCode, "
                  + "        tblCustomer.ID, "
                  + "        tblCustomer.Name, "
                  + "        tblOfficePO.RaisedDate, "
                  + "        tblOfficePO.PlacedDate, "
                  + "        tblOfficePO.DeliveryDate, "
                  + "        tblOfficePO.ReOrderDate, "
                  + "        tblOfficePO.InvoicedDate, "
                  + "        tblOfficePO.InvoiceReference, "
                  + "        tblOfficePO.TotalOrderPrice, "
                  + "        tblOfficePO.DeliveryCost, "
                  + "        tblOfficePO.Approved, "
                  + "        tblOfficePO.ApprovedByUserID, "
                  + "        tblOfficePO.Notes "
                  + " from   (((((tblOfficePO left join tblSupplier on "
									+ "     tblSupplier.ID = tblOfficePO.SupplierID) left join tblDeliveryLocation on "
									+ "     tblDeliveryLocation.ID = tblOfficePO.DeliveryLocationID) left join tblAddressDetails on "
									+ "     tblAddressDetails.ID = tblDeliveryLocation.AddressID) left join tblDepartment on "
									+ "     tblDepartment.ID = tblOfficePO.DepartmentID) left join tblOfficePOCategory on "
									+ "     tblOfficePOCategory.ID = tblOfficePO.OfficePOCategoryID) left join tblCustomer on "
									+ "     tblCustomer.ID = tblOfficePO.CustomerID";
                  
        

        try
        {
          // The left joins mean an order whose supplier, delivery location, address, department,
          // category or customer row is missing still comes back, with nulls in those columns. The
          // column numbers read below follow the select list order, so adding or moving a select
          // column means renumbering the get calls.
          ResultSet resultSet = Params.old_db_statement.executeQuery(query);
    
          //Process results
          while(resultSet.next())
          {
            //Retrieve field values from old database
            long oldPurchaseOrderID = resultSet.getLong(1);
            String purchaseOrderNumber = resultSet.getString(2);
            // getInt returns 0 for a SQL NULL. An order with no supplier therefore yields
            // oldSupplierID 0, which migratePurchaseOrder treats as no supplier.
            long oldSupplierID = resultSet.getInt(3);
            String supplierName = resultSet.getString(4);
            String deliveryLocationName = resultSet.getString(5);
            String deliveryLocationLine1 = resultSet.getString(6);
            String deliveryLocationLine2 = resultSet.getString(7);
            String deliveryLocationLine3 = resultSet.getString(8);
            String deliveryLocationTown = resultSet.getString(9);
            String deliveryLocationCounty = resultSet.getString(10);
            String deliveryLocationPostcode = resultSet.getString(11);
            String deliveryLocationCountry = resultSet.getString(12);
            String deliveryLocationTelephone = resultSet.getString(13);
            String deliveryLocationFax = resultSet.getString(14);
            String deliveryLocationEmailAddress = resultSet.getString(15);
            String orderedByUserID = resultSet.getString(16);
            String departmentName = resultSet.getString(17);
            String officePOCategoryName = resultSet.getString(18);
            String officePOCategoryNominalCode = resultSet.getString(19);
            // Likewise, a null CustomerID gives 0, and the customer lookup is skipped.
            long oldCustomerID = resultSet.getInt(20);
            String customerName = resultSet.getString(21);
            raisedDate.setDate(resultSet.getDate(22));
            placedDate.setDate(resultSet.getDate(23));
            deliveryDate.setDate(resultSet.getDate(24));
            reOrderDate.setDate(resultSet.getDate(25));
            invoicedDate.setDate(resultSet.getDate(26));
            String invoiceReference = resultSet.getString(27);
            // getFloat returns 0 for a null price or delivery cost.
            float totalOrderPrice = resultSet.getFloat(28);
            float deliveryCost = resultSet.getFloat(29);
            String approved = resultSet.getString(30);
            String approvedByUserID = resultSet.getString(31);
            String notes = resultSet.getString(32);

            
            //Migrate data to new database
            long purchaseOrderID = migratePurchaseOrder  (oldPurchaseOrderID,
                                                              purchaseOrderNumber,
            																									oldSupplierID,
            																									supplierName,
            																									deliveryLocationName,
            																									deliveryLocationLine1,
            																									deliveryLocationLine2,
            																									deliveryLocationLine3,
            																									deliveryLocationTown,
            																									deliveryLocationCounty,
            																									deliveryLocationPostcode,
            																									deliveryLocationCountry,
            																									deliveryLocationTelephone,
            																									deliveryLocationFax,
            																									deliveryLocationEmailAddress,
            																									orderedByUserID,
            																									departmentName,
            																									officePOCategoryName,
            																									officePOCategoryNominalCode,
            																									oldCustomerID,
            																									customerName,
            																									raisedDate,
            																									placedDate,
            																									deliveryDate,
            																									reOrderDate,
            																									invoicedDate,
            																									invoiceReference,
            																									totalOrderPrice,
            																									deliveryCost,
            																									approved,
            																									approvedByUserID,
                                                              notes);
            
            //Migrate purchase order items
					  String query2 = " select ItemID, "
					                + "        Description, "
					                + "        UnitPrice, "
					                + "        Quantity, "
					                + "        TotalPrice "
					                + " from   tblOfficePOItem "
					                + " where  OfficePOID = " + oldPurchaseOrderID;
					                
					  // Items are read through old_db_statement2 because running another query on
					  // old_db_statement would close the outer result set the loop is still
					  // iterating. The old order ID selects the items, and each one is written
					  // under the new purchaseOrderID returned above.
					  ResultSet resultSet2 = Params.old_db_statement2.executeQuery(query2);
  			  
					  // An order with no items skips this loop and is still counted and committed
					  // as normal.
					  while(resultSet2.next())	
					  {
					    //Retrieve field values from old database
					    int itemID = resultSet2.getInt(1);
					    String description = resultSet2.getString(2);
					    float unitPrice = resultSet2.getFloat(3);
					    int quantity = resultSet2.getInt(4);
					    float totalPrice = resultSet2.getFloat(5);
					    
					    //Migrate purchase order item
					    migratePurchaseOrderItem(purchaseOrderID,
					                             itemID,
					                             description,
					                             unitPrice,
					                             quantity,
					                             totalPrice);
					  }
					
					  // The stop flag is tested after the items. A break skips the counters, so
					  // the order just written is committed by the final commit below but is not
					  // counted in recordCount.
					  resultSet2.close();
            
            //Has the migration been cancelled?
            if(!keepRunning)
              break;

            //Increment commit counter
            commitCount++;
  
            //Commit the transaction?
            if(commitCount == commitRate)
            {
              //Commit transaction and reset commit count
              Params.db.commit();
              // Each batch of commitRate orders becomes durable here, so a later failure rolls
              // back at most the orders written since this commit.
              commitCount = 0;
            }
          
            //Increment record count and set progress
            recordCount = recordCount + 1;
            // The label and bar are refreshed after every order. The sleep(0L, 1) that follows is
            // Thread.sleep with 0 milliseconds and 1 nanosecond, a minimal pause per order.
            setProgress();

            //Briefly yield to other threads
            sleep(0L, 1);
          }

          //Close result set
          resultSet.close();
          
          //Commit transaction
          Params.db.commit();
        }
        catch(SQLException ex)
        {
          //Rollback the transaction
          try
          {
            // The rollback undoes only the work since the last commit. A failure of the rollback
            // itself is swallowed, so the original database error is what reaches run.
            Params.db.rollback();
          }
          catch(SQLException exc)
          {
          }
  
          // SQLExceptions that come straight out of this block land here, for example from the
          // item query, a commit or the supplier type update. Errors from the migrate methods
          // arrive already wrapped as Exception and take the branch below.
          throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
        }
        catch(Exception ex)
        {
          //Rollback the transaction
          try
          {
            Params.db.rollback();
          }
          catch(SQLException exc)
          {
          }

          // Rethrown unchanged, so run shows the same message the failing step produced.
          throw ex;
        }
        
        //Call export complete?
        if(keepRunning)
          exportComplete();
    }

	  /**
	   * Resolves the related IDs for one order, then inserts or updates tblOfficePO by OldID.
	   * Running the migration again therefore updates orders already copied instead of duplicating
	   * them. It returns the new-database ID, which is used as the items' OfficePOID. A related ID
	   * whose source value is absent stays 0 in the saved row.
	   */
	  private long migratePurchaseOrder (long oldPurchaseOrderID,
                                   String  purchaseOrderNumber,
            																									long oldSupplierID, 
            																									String supplierName,
																																String deliveryLocationName,
            																									String deliveryLocationLine1,
            																									String deliveryLocationLine2,
            																									String deliveryLocationLine3,
            																									String deliveryLocationTown,
            																									String deliveryLocationCounty,
            																									String deliveryLocationPostcode,
            																									String deliveryLocationCountry,
            																									String deliveryLocationTelephone,
            																									String deliveryLocationFax,
            																									String deliveryLocationEmailAddress,
            																									String orderedByUserID,
            																									String departmentName,
            																									String officePOCategoryName,
            																									String officePOCategoryNominalCode,
            																									long   oldCustomerID,
            																									String customerName,
            																									LightDateField raisedDate,
            																									LightDateField placedDate,
            																									LightDateField deliveryDate,
            																									LightDateField reOrderDate,
            																									LightDateField invoicedDate,
            																									String invoiceReference,
            																									float totalOrderPrice,
            																									float deliveryCost,
            																									String approved,
            																									String approvedByUserID,
                                                              String notes) 
                                                                throws Exception
    {
      //Local variables
      long purchaseOrderID = 0;
      long supplierID = 0;
      int deliveryLocationID = 0;
      int departmentID = 0;
      int officePOCategoryID = 0;
      long customerID = 0;
      
      // The supplier must already exist on the new database with OldID equal to the old ID. A
      // missing supplier is an error that stops the whole run, and migrateData rolls back the
      // uncommitted batch.
      if (oldSupplierID != 0)
      {
        //Search for supplier on new database
        boolean exists = false;
        int supplierType = 0;
        String query = " select ID, "
                     + "        SupplierType "
                     + " from   tblSupplier "
                     + " where  OldID = " + oldSupplierID;
        
        try
        {
          ResultSet resultSet = Params.db_statement.executeQuery(query);
          
          if(resultSet.next())	
          {
            supplierID = resultSet.getLong(1);
            supplierType = resultSet.getInt(2);
            exists = true;
          }
          
          resultSet.close();
        }
        catch(SQLException ex)
        {
          //Rollback the transaction
          try
          {
            Params.db.rollback();
          }
          catch(SQLException exc)
          {
          }
          
          throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
        }
        
        //Has a matching supplier been found?
        if(!exists)
          throw new Exception("No supplier record found for " + supplierName);
        else if(supplierType != 3)
        {
          //Update supplier
          String saveStatement = " update tblSupplier "
                               + " set    SupplierType = 3"
                               + " where  ID = " + supplierID;
          // A found supplier whose SupplierType is not 3 is changed to 3 before the order
          // references it. This statement runs outside the try, so its SQLException reaches
          // migrateData unwrapped.
          Params.db_statement.executeUpdate(saveStatement);
        }
      }

      // The customer is looked up the same way but only mapped; its row is never changed, and a
      // missing customer also stops the run.
      if (oldCustomerID != 0)
      {
        //Search for customer on new database
        boolean exists = false;
        String query = " select ID "
                     + " from   tblCustomer "
                     + " where  OldID = " + oldCustomerID;
        
        try
        {
          ResultSet resultSet = Params.db_statement.executeQuery(query);
          
          if(resultSet.next())	
          {
            customerID = resultSet.getLong(1);
            exists = true;
          }
                                                                                                                                     
          resultSet.close();
        }
        catch(SQLException ex)
        {
          //Rollback the transaction
          try
          {
            Params.db.rollback();
          }
          catch(SQLException exc)
          {
          }
          
          throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
        }
        
        //Has a matching customer been found?
        if(!exists)
          throw new Exception("No customer record found for " + customerName);
      }
      
      // A null name skips the helper and leaves the ID at 0. The helpers themselves also return 0
      // for an empty name.
      if (deliveryLocationName != null)
      {
        //Migrate delivery location
        deliveryLocationID = migrateDeliveryLocation (deliveryLocationName,
            																							 deliveryLocationLine1,
            																							 deliveryLocationLine2,
            																							 deliveryLocationLine3,
            																							 deliveryLocationTown,
            																							 deliveryLocationCounty,
            																							 deliveryLocationPostcode,
            																							 deliveryLocationCountry,
            																							 deliveryLocationTelephone,
            																							 deliveryLocationFax,
            																							 deliveryLocationEmailAddress);
      }
      if (departmentName != null)
      {
        //Migrate department
        departmentID = migrateDepartment (departmentName);
      }
      if (officePOCategoryName != null)
      {
        //Migrate office PO category
        officePOCategoryID = migrateOfficePOCategory (officePOCategoryName,
                                                      officePOCategoryNominalCode);
      }

      //Format strings for database
		  if(purchaseOrderNumber != null)
	      purchaseOrderNumber = "'" + StringManager.SQLStringFormat(purchaseOrderNumber.trim()) + "'";

		  // Each non-null string is trimmed, passed through SQLStringFormat and wrapped in single
		  // quotes. A null one stays null, and Java concatenation turns it into the text null,
		  // which the database reads as SQL NULL.
		  if(orderedByUserID != null)
	      orderedByUserID = "'" + StringManager.SQLStringFormat(orderedByUserID.trim()) + "'";
	      
		  if(invoiceReference != null)
	      invoiceReference = "'" + StringManager.SQLStringFormat(invoiceReference.trim()) + "'";
	      
		  if(approved != null)
	      approved = "'" + StringManager.SQLStringFormat(approved.trim()) + "'";

		  if(approvedByUserID != null)
	      approvedByUserID = "'" + StringManager.SQLStringFormat(approvedByUserID.trim()) + "'";

		  if(notes != null)
	      notes = "'" + StringManager.SQLStringFormat(notes.trim()) + "'";
            
			//Search for Purchase Order on new database
	    String saveStatement = "";
	    // The existence check and the save share one try. A failure in either rolls back, and the
	    // error is rethrown.
	    boolean exists = false;
	    String query = " select ID "
	    						 + " from   tblOfficePO "
	    						 + " where  OldID = " + oldPurchaseOrderID;

	    try
	    {
	      ResultSet resultSet = Params.db_statement.executeQuery(query);
			  
	      // A row with this OldID is the earlier copy of this old order. Its new ID is reused both
	      // for the update and for the items.
	      if(resultSet.next())
	      {
					exists = true;
	        purchaseOrderID = resultSet.getLong(1);
	      }
			  
	      resultSet.close();
	
	      //Build the statement to insert or update the purchase order
	      if(exists)
	      {
	        //Update purchase order on new database
	        saveStatement = " update tblOfficePO "
				                  + " set    PurchaseOrderNumber = " + purchaseOrderNumber
				                  + ",	     SupplierID = " + supplierID
				                  + ",	     DeliveryLocationID = " + deliveryLocationID
				                  + ",	     OrderedByUserID = " + orderedByUserID
				                  + ",	     DepartmentID = " + departmentID
				                  + ",	     OfficePOCategoryID = " + officePOCategoryID
				                  + ",	     CustomerID = " + customerID
		                      + ",	     RaisedDate = " + raisedDate.getDBDate()      
		                      + ",	     PlacedDate = " + placedDate.getDBDate()       
		                      + ",	     DeliveryDate = " + deliveryDate.getDBDate()    
		                      + ",	     ReOrderDate = " + reOrderDate.getDBDate()     
		                      + ",	     InvoicedDate = " + invoicedDate.getDBDate()     
		                      + ",	     InvoiceReference = " + invoiceReference
		                      + ",	     TotalOrderPrice = " + totalOrderPrice 
		                      + ",	     DeliveryCost = " + deliveryCost	  
				                  + ",	     Approved = " + approved                   
				                  + ",	     ApprovedByUserID = " + approvedByUserID
				                  + ",	     Notes = " + notes
		                      + " where  ID = " + purchaseOrderID;

		      // The update rewrites every column, so values changed on the new database since a
		      // previous run are overwritten with the old data. The date values are concatenated
		      // unquoted, so whatever getDBDate returns goes into the SQL as is.
		      Params.db_statement.executeUpdate(saveStatement);
	      }
	      else
	      {
	        //Generate an id for the new record
	        purchaseOrderID = (int) IDGenerator.getID("tblOfficePO", "ID");
	        
	        //Insert purchase order on new database
	        saveStatement = " insert into tblOfficePO"
				                  + "   (ID, "
				                  + "    OldID, "
				                  + "    PurchaseOrderNumber,"
				                  + "	 SupplierID,"
				                  + "	 DeliveryLocationID,"
				                  + "	 OrderedByUserID,"
				                  + "	 DepartmentID,"
				                  + "	 OfficePOCategoryID,"
				                  + "	 CustomerID,"
		                      + "	 RaisedDate,"      
		                      + "	 PlacedDate,"       
		                      + "	 DeliveryDate,"    
		                      + "	 ReOrderDate,"     
		                      + "	 InvoicedDate,"     
		                      + "	 InvoiceReference,"
		                      + "	 TotalOrderPrice,"
		                      + "	 DeliveryCost,"
				                  + "	 Approved,"
				                  + "	 ApprovedByUserID,"               
				                  + "	 Notes) values ("
		                      + purchaseOrderID + ","
		                      + oldPurchaseOrderID + ","
		                      + purchaseOrderNumber + ","
		                      + supplierID + ","
		                      + deliveryLocationID + ","
		                      + orderedByUserID + ","
		                      + departmentID + ","
		                      + officePOCategoryID + ","
		                      + customerID + ","
		                      + raisedDate.getDBDate() + ","
		                      + placedDate.getDBDate() + ","
		                      + deliveryDate.getDBDate() + ","
		                      + reOrderDate.getDBDate() + ","
		                      + invoicedDate.getDBDate() + ","
		                      + invoiceReference + ","
		                      + totalOrderPrice + ","
  		                    + deliveryCost + ","
				                  + approved + ","
				                  + approvedByUserID + ","               
				                  + notes + ")";
                    
		      // For a new order the ID comes from IDGenerator. OldID is stored so that the next
		      // run finds this row and updates it.
		      Params.db_statement.executeUpdate(saveStatement);
	      }
	      
	      //Return the new order ID
        return purchaseOrderID;
			}
	    catch(SQLException ex)
	    {
	      //Rollback the transaction
	      try
	      {
	        Params.db.rollback();
	      }
	      catch(SQLException exc)
	      {
	      }
	
	      throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
	    }
	    catch(Exception ex)
	    {
	      //Rollback the transaction
	      try
	      {
	        Params.db.rollback();
	      }
	      catch(SQLException exc)
	      {
	      }
	
	      throw ex;
	    }
    }
    
    
    /**
     * Writes one item keyed by the new order ID and the old ItemID. An existing pair is updated
     * and any other is inserted, so re-running does not duplicate items. Only the description gets
     * quoting; the numbers are concatenated as Java prints them, so a float 12.5 appears as 12.5
     * in the SQL.
     */
    private void migratePurchaseOrderItem(long purchaseOrderID,
                                   int itemID,
                                   String description,
                                   float unitPrice,
                                   int quantity,
                                   float totalPrice) 
                                     throws Exception
    {
      //Format strings for database
      if(description != null)
	      description = "'" + StringManager.SQLStringFormat(description.trim()) + "'";
      
			//Search for Purchase Order Item on new database
	    String saveStatement = "";
	    boolean exists = false;
	    // Selecting the constant 0 fetches no data; only whether a row exists matters.
	    String query = " select 0 "
	    						 + " from   tblOfficePOItem "
	    						 + " where  OfficePOID = " + purchaseOrderID
	    						 + " and    ItemID = " + itemID;

	    try
	    {
	      ResultSet resultSet = Params.db_statement.executeQuery(query);
			  
	      if(resultSet.next())
	      {
					exists = true;
	      }
			  
	      resultSet.close();
	
	      //Build the statement to insert or update the purchase order item
	      if(exists)
	      {
	        //Update purchase order item on new database
	        saveStatement = " update tblOfficePOItem "
				                  + " set    Description = " + description
				                  + ",        UnitPrice = " + unitPrice
				                  + ",        Quantity = " + quantity
	                        + ",        TotalPrice = " + totalPrice
	                        + " where  OfficePOID = " + purchaseOrderID
                          + " and    ItemID = " + itemID;
	
	        Params.db_statement.executeUpdate(saveStatement);
	      }
	      else
	      {
	        //Insert purchase order item on new database
	        saveStatement = " insert into tblOfficePOItem"
				                  + "   (OfficePOID, "
				                  + "    ItemID, "
				                  + "    Description,"
				                  + "	 UnitPrice,"
				                  + "	 Quantity,"
		                      + "	 TotalPrice) values ("
		                      + purchaseOrderID + ","
		                      + itemID + ","
		                      + description + ","
		                      + unitPrice + ","
		                      + quantity + ","
		                      + totalPrice + ")";

		      Params.db_statement.executeUpdate(saveStatement);
	      }
			}
	    catch(SQLException ex)
	    {
	      //Rollback the transaction
	      try
	      {
	        Params.db.rollback();
	      }
	      catch(SQLException exc)
	      {
	      }
	
	      throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
	    }
	    catch(Exception ex)
	    {
	      //Rollback the transaction
	      try
	      {
	        Params.db.rollback();
	      }
	      catch(SQLException exc)
	      {
	      }
	
	      throw ex;
	    }
    }
    
    
	  /**
	   * Matches delivery locations by name only. When a location with that name exists, its ID is
	   * returned and the address, telephone, fax and email passed in are ignored. Otherwise a new
	   * address row is inserted first, because the location row stores its AddressID, and then the
	   * location itself. A null or empty name returns 0 without touching the database.
	   */
	  private int migrateDeliveryLocation (String deliveryLocationName,
	  																		 String deliveryLocationLine1,
	  																		 String deliveryLocationLine2,
	  																		 String deliveryLocationLine3,
	  																		 String deliveryLocationTown,
	  																		 String deliveryLocationCounty,
	  																		 String deliveryLocationPostcode,
	  																		 String deliveryLocationCountry,
	  																		 String deliveryLocationTelephone,
	  																		 String deliveryLocationFax,
	  																		 String deliveryLocationEmailAddress) 
	  																		   throws Exception
	  {
	    //Initialise returned ID
	    int deliveryLocationID = 0;
	    
	    //Check values
	    if(deliveryLocationName == null || deliveryLocationName.equals(""))
	      //Don't save the record
	      return deliveryLocationID;
	
	    //Format strings for database
	    deliveryLocationName = "'" + StringManager.SQLStringFormat(deliveryLocationName.trim()) + "'";
      
	    // The name was checked above and is quoted unconditionally. These optional fields follow
	    // the usual pattern, with null left as SQL NULL.
	    if(deliveryLocationTelephone != null)
	      deliveryLocationTelephone = "'" + StringManager.SQLStringFormat(deliveryLocationTelephone.trim()) + "'";
      
	    if(deliveryLocationFax != null)
	      deliveryLocationFax = "'" + StringManager.SQLStringFormat(deliveryLocationFax.trim()) + "'";
      
    	if(deliveryLocationEmailAddress != null)
	      deliveryLocationEmailAddress = "'" + StringManager.SQLStringFormat(deliveryLocationEmailAddress.trim()) + "'";
	
		  //Search for delivery location on new database
	    boolean exists = false;
	    // The name is compared after trimming, so trailing spaces in the old data do not lead to a
	    // second location.
	    String query = " select ID "
	    						 + " from   tblDeliveryLocation "
	    						 + " where  Name = " + deliveryLocationName;
	    
	    try
	    {
	      ResultSet resultSet = Params.db_statement.executeQuery(query);

	      if(resultSet.next())
	      {
	        //Get delivery location ID from result
	        deliveryLocationID = resultSet.getInt(1);
	        exists = true;
	      }
			  
	      resultSet.close();
	
	      //Delivery location not found?
	      if(!exists)
	      {
		      //Migrate address details
	        long addressID = migrateDeliveryLocationAddress (deliveryLocationLine1,
						  																			 deliveryLocationLine2,
						  																			 deliveryLocationLine3,
						  																			 deliveryLocationTown,
						  																			 deliveryLocationCounty,
						  																			 deliveryLocationPostcode,
						  																			 deliveryLocationCountry);
		  																			 	
		      //Generate an id for the new record
		      deliveryLocationID = (int) IDGenerator.getID("tblDeliveryLocation", "ID");
		
		      //Insert delivery location on new database
		      String saveStatement = " insert into tblDeliveryLocation"
		                           + "   (ID,"
		                           + "    Name,"
		                           + "    AddressID,"
		                           + "    Telephone,"
		                           + "    Fax,"
		                           + "    EmailAddress) values ("
		                           + deliveryLocationID + ","
		                           + deliveryLocationName + ","
		                           + addressID + ","
		                           + deliveryLocationTelephone + ","
		                           + deliveryLocationFax + ","
		                           + deliveryLocationEmailAddress + ")";
			  
		      // The new location takes its ID from IDGenerator and links to the address row
		      // created just before.
		      Params.db_statement.executeUpdate(saveStatement);
	      }
	
	      //Return the delivery location id
	      return deliveryLocationID;
	    }
	    catch(SQLException ex)
	    {
	      //Rollback the transaction
	      try
	      {
	        Params.db.rollback();
	      }
	      catch(SQLException exc)
	      {
	      }
	
	      throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
	    }
	    catch(Exception ex)
	    {
	      //Rollback the transaction
	      try
	      {
	        Params.db.rollback();
	      }
	      catch(SQLException exc)
	      {
	      }
	
	      throw ex;
	    }
	  }
	
	  /**
	   * Always inserts a new tblAddress row with a fresh ID, without looking for an existing
	   * address, and returns that ID. It is called only while a new delivery location is being
	   * created, so each new location gets its own address row.
	   */
	  private long migrateDeliveryLocationAddress (String line1,
	  																		    String line2,
	  																		    String line3,
	  																		    String town,
	  																		    String county,
	  																		    String postcode,
	  																		    String country) 
	  																		   throws Exception
	  {
	    //Initialise returned address ID
	    long addressID = 0;
	      
	    //Format strings for database
	    if(line1 != null)
	      line1 = "'" + StringManager.SQLStringFormat(line1.trim()) + "'";
	    
	    if(line2 != null)
	      line2 = "'" + StringManager.SQLStringFormat(line2.trim()) + "'";
	    
	    if(line3 != null)
	      line3 = "'" + StringManager.SQLStringFormat(line3.trim()) + "'";
	    
	    if(town != null)
	      town = "'" + StringManager.SQLStringFormat(town.trim()) + "'";
	    
	    if(county != null)
	      county = "'" + StringManager.SQLStringFormat(county.trim()) + "'";
	    
	    if(postcode != null)
	      postcode = "'" + StringManager.SQLStringFormat(postcode.trim()) + "'";
	    
	    if(country != null)
	      country = "'" + StringManager.SQLStringFormat(country.trim()) + "'";
      
	    //Migrate delivery location address
	    String saveStatement = "";
	    
	    //Insert the address
	    try
	    {
	      // The key is taken from IDGenerator before the insert. If the insert then fails, the
	      // error is rethrown after a rollback and no ID is returned.
	      addressID = IDGenerator.getID("tblAddress", "ID");

	      //Insert address on new database
	      saveStatement = " insert into tblAddress"
	                    + "   (ID,"
	                    + "    Line1," 
	                    + "    Line2,"
	                    + "    Line3,"
	                    + "    Town,"
	                    + "    County,"
	                    + "    Postcode,"
	                    + "    Country) values ("
	                    + addressID + ","
	                    + line1 + ","
	                    + line2 + ","
	                    + line3 + ","
	                    + town + ","
	                    + county + ","
	                    + postcode + ","
	                    + country + ")";
	
	      Params.db_statement.executeUpdate(saveStatement);
	    }
	    catch(SQLException ex)
	    {
	      //Rollback the transaction
	      try
	      {
	        Params.db.rollback();
	      }
	      catch(SQLException exc)
	      {
	      }
	
	      throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
	    }
	    catch(Exception ex)
	    {
	      //Rollback the transaction
	      try
	      {
	        Params.db.rollback();
	      }
	      catch(SQLException exc)
	      {
	      }
	
	      throw ex;
	    }

	    //Return the new address ID
	    return addressID;
	  }
            
	  /**
	   * Finds a department by its trimmed name or creates it, and returns its ID. A null or empty
	   * name returns 0 without a query.
	   */
	  private int migrateDepartment(String departmentName) throws Exception
	  {
	    //Initialise returned ID
	    int departmentID = 0;
	    
	    //Check values
	    if(departmentName == null || departmentName.equals(""))
        //Don't save the record
        return departmentID;
        
	    //Format strings for database
	    departmentName = "'" + StringManager.SQLStringFormat(departmentName.trim()) + "'";
      
			//Search for Department on new database
		  boolean exists = false;
      String saveStatement = "";
		  String query = " select ID "
		               + " from   tblDepartment "
		               + " where  Name = " + departmentName;
      
      try
      {
        ResultSet resultSet = Params.db_statement.executeQuery(query);
        
  			if(resultSet.next())
  	    {
  	      departmentID = resultSet.getInt(1);
  	      exists = true;
  	    }
      
        resultSet.close();
      
        //Insert the department if it was not found
        if(!exists)
        {
  	      //Generate an id for the Department
  	      departmentID = (int) IDGenerator.getID("tblDepartment", "ID");
  	
  	      //Insert the Department
  	      saveStatement = " insert into tblDepartment"
  	                    + "   (ID,"
  	                    + "	 Name) values ("
  	                    + departmentID + ","
  	                    + departmentName + ")";
  	
  	      // A new department is stored with only its generated ID and the name.
  	      Params.db_statement.executeUpdate(saveStatement);
        }
      }
      catch(SQLException ex)
      {
        //Rollback the transaction
        try
        {
          Params.db.rollback();
        }
        catch(SQLException exc)
        {
        }
        throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
      }
      catch(Exception ex)
      {
        //Rollback the transaction
        try
        {
          Params.db.rollback();
        }
        catch(SQLException exc)
        {
        }
        throw ex;
      }

      //Return the department ID
      return departmentID;
  	}
  	
     /**
      * Performs the same find-or-create by name for categories. The nominal code is written only
      * when a category is created, so a category found by name keeps its stored code even if this
      * order's category carried another one.
      */
     private int migrateOfficePOCategory(String officePOCategoryName,
                                         String nominalCode) throws Exception
  	{
  	    //Initialise returned ID
 	    int officePOCategoryID = 0;
	    
	    //Check values
	    if(officePOCategoryName == null || officePOCategoryName.equals(""))
        //Don't save the record
        return officePOCategoryID;
        
			//Format strings for database
			officePOCategoryName = "'" + StringManager.SQLStringFormat(officePOCategoryName.trim()) + "'";
      
			// The nominal code is passed to SQLStringFormat as read, without the trim applied to
			// the name. A null code stays SQL NULL.
			if(nominalCode != null)
				nominalCode = "'" + StringManager.SQLStringFormat(nominalCode) + "'";
			
			//Search for Office PO Category on new database
		  boolean exists = false;
      String saveStatement = "";
		  String query = " select ID "
		               + " from   tblOfficePOCategory "
		               + " where  Name = " + officePOCategoryName;
      
      try
      {
        ResultSet resultSet = Params.db_statement.executeQuery(query);
        
  			if(resultSet.next())
  	    {
  	      officePOCategoryID = resultSet.getInt(1);
  	      exists = true;
  	    }
      
        resultSet.close();
      
        //Insert the Office PO Category if it was not found
        if(!exists)
        {
  	      //Generate an id for the Office PO Category
  	      officePOCategoryID = (int) IDGenerator.getID("tblOfficePOCategory", "ID");
  	
  	      //Insert the Office PO Category
  	      saveStatement = " insert into tblOfficePOCategory"
  	                    + "   (ID,"
  	                    + "	 Name,"
  	                    + "	 NominalCode) values ("
  	                    + officePOCategoryID + ","
  	                    + officePOCategoryName + ","
  	                    + nominalCode + ")";

  	      // The category and its nominal code are inserted together under the generated ID, which
  	      // is then returned to migratePurchaseOrder.
  	      Params.db_statement.executeUpdate(saveStatement);
        }
      }
      catch(SQLException ex)
      {
        //Rollback the transaction
        try
        {
          Params.db.rollback();
        }
        catch(SQLException exc)
        {
        }
        throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
      }
      catch(Exception ex)
      {
        //Rollback the transaction
        try
        {
          Params.db.rollback();
        }
        catch(SQLException exc)
        {
        }
        throw ex;
      }
      
      //Return the Office PO Category ID
      return officePOCategoryID;
  	}
  }
}
