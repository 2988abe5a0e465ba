/*
 * Copies customer records and their related data from an older database, read through
 * Params.old_db_statement to old_db_statement5, into the current one, written through
 * Params.db_statement and committed on Params.db. A small dialog shows a progress bar and Start
 * and Cancel buttons; Start launches a MigrateDataThread that counts the old customers and then
 * makes two passes over them in ID order. The first pass writes each customer with its addresses,
 * contacts, contact history, emails, letters, tasks, groups, order authorities and marketing
 * invoices. The second pass fills in the links between customers once every customer has a new ID.
 * Most rows are first looked up by their old ID or a natural key and then updated or inserted,
 * work is committed in batches of commitRate records, and a failure rolls back uncommitted work
 * and is reported in an error box.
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
 * Builds and shows the progress dialog from its constructor; the inner worker thread reads and
 * writes the counters, buttons and progress widgets held in the fields below, so they form the
 * shared state between the event thread and the migration.
 */
public class MigrateCustomers
{
  /**
   * numberOfRecords is set once by init to twice the old customer count, because each customer is
   * counted once per pass; recordCount rises by one per processed customer in either pass;
   * commitCount counts records since the last batch commit and is reset to zero when it reaches
   * commitRate. With 250 customers numberOfRecords is 500 and the bar reaches 50% when the first
   * pass ends.
   */
  private int
    numberOfRecords = 0,
    recordCount     = 0,
    commitCount     = 0,
    commitRate      = 100;

  private   EscapeDialog dialog;
  private   JProgressBar progressBar;
  private   JLabel       progressLabel;
  /**
   * Start and Cancel are created here rather than in createDialog so the listeners and the worker
   * thread can enable and disable them later.
   */
  private   JButton      start  = new JButton("Start");
  private   JButton      cancel = new JButton("Cancel");
  /**
   * Stays null until Start is pressed; the window listeners test for null so closing the dialog
   * before any migration began does nothing to a thread, and each Start replaces it with a fresh
   * thread.
   */
  private   MigrateDataThread migrateDataThread = null;

  /**
   * Building the dialog also shows it, so constructing this object is all a caller does to open
   * the migration window.
   */
  public MigrateCustomers()
  {
    createDialog();
  }

  private void createDialog()
  {
    dialog = new EscapeDialog(Params.frame, "Migrate Customers", true);
    // windowClosing fires when the user asks to close the window and windowClosed fires after
    // dispose, including the dispose done by the worker when it finishes; both ask a running
    // worker to stop, and calling cancel on a thread that has already ended only sets its flag.
    dialog.addWindowListener(
      new WindowAdapter() 
      {
        @Override
        public void windowOpened(WindowEvent e) {}

        @Override
        public void windowClosing(WindowEvent e) 
        {
          if(migrateDataThread != null)
            migrateDataThread.cancel();
        }

        @Override
        public void windowClosed(WindowEvent e) 
        {
          if(migrateDataThread != null)
            migrateDataThread.cancel();
        }
      });

    // The bar runs from 0 to 100 so setProgress can pass a whole percentage straight in; painting
    // the string lets setProgress show the same value as text such as 42%.
    progressBar = new JProgressBar(JProgressBar.HORIZONTAL,0,100);
    progressBar.setPreferredSize(new Dimension(450,25));
    progressBar.setStringPainted(true);

    // A single space rather than empty text gives the label a height, so pack reserves a row for
    // the record count that setProgress writes later.
    progressLabel = new JLabel(" ");
    progressLabel.setFont(progressLabel.getFont().deriveFont(Font.PLAIN));
    progressLabel.setForeground(Color.black);

    start.addActionListener(
      new ActionListener()
      {
        @Override
        public void actionPerformed(ActionEvent ae) 
        {
          try
          {
            // Start is disabled before the thread is launched so a second click cannot start a
            // second worker over the same tables, and Cancel is enabled only now that
            // migrateDataThread is about to exist.
            start.setEnabled(false);
            cancel.setEnabled(true);
            // Only a failure to create or start the thread reaches the catch below, which restores
            // the buttons; errors during the migration itself are raised inside the worker and
            // reported through threadException instead.
            startExport();
          }
          catch(Exception ex)
          {
            start.setEnabled(true);
            cancel.setEnabled(false);
            JOptionPane.showMessageDialog(dialog, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
          }//end catch
        }
      });

    cancel.setMnemonic('S');
    // Cancel begins disabled and is enabled only by the Start handler, so its listener below runs
    // only after migrateDataThread has been assigned.
    cancel.setEnabled(false);
    cancel.addActionListener(
      new ActionListener()
      {
        @Override
        public void actionPerformed(ActionEvent ae) 
        {
          // Only sets the worker's flag; the worker finishes the customer it is writing, commits
          // what it has done and then returns, after which run disposes the dialog.
          migrateDataThread.cancel();
        }
      });

    JPanel progressPanel = new JPanel();
    progressPanel.setLayout(new FlowLayout(FlowLayout.LEFT,5,5));
    progressPanel.add(progressBar);
    
    JPanel labelPanel = new JPanel();
    labelPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
    labelPanel.add(progressLabel);
    
    // Stacks the progress bar above the record-count label with 10-pixel gaps; the empty border
    // adds 5 pixels on the top, left and right.
    Box detailBox    = Box.createVerticalBox();
    Box progressBox  = Box.createHorizontalBox();
    Box labelBox     = Box.createHorizontalBox();
    progressBox.add(progressPanel);
    labelBox.add(labelPanel);
    detailBox.add(Box.createVerticalStrut(10));
    detailBox.add(progressBox);
    detailBox.add(Box.createVerticalStrut(10));
    detailBox.add(labelBox);
    detailBox.setBorder(new EmptyBorder(5,5,0,5));

    JPanel controlPanel = new JPanel();
    // Two rows and any number of columns stacks Start above Cancel with a 5-pixel vertical gap,
    // and the 20-pixel top border lines the buttons up with the progress bar.
    controlPanel.setLayout(new GridLayout(2,0,0,5));
    controlPanel.add(start);
    controlPanel.add(cancel);
    controlPanel.setBorder(new EmptyBorder(20,0,5,5));

    dialog.getContentPane().add(detailBox, BorderLayout.CENTER);
    dialog.getContentPane().add(controlPanel, BorderLayout.EAST);
    // pack sizes the dialog to its contents, mainly the 450 by 25 progress bar plus the stacked
    // buttons, before the centring below reads that size.
    dialog.pack();

    // getSize returns a new Dimension, so clamping it changes only the numbers used for the
    // position, never the dialog itself. For a 1920 by 1080 screen and a 560 by 120 dialog the
    // location is ((1920-560)/2, (1080-120)/2), that is (680, 480); a dialog taller than the
    // screen is placed as if it were half the screen height.
    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    Dimension dialogSize = dialog.getSize();
    if(dialogSize.height > screenSize.height)
      dialogSize.height = screenSize.height/2;
    if(dialogSize.width > screenSize.width)
      dialogSize.width = screenSize.width;
    dialog.setLocation((screenSize.width - dialogSize.width)/2, (screenSize.height - dialogSize.height)/2);
    dialog.setVisible(true);
  }

  /**
   * Each call builds a new MigrateDataThread, since a Thread can be started only once, and stores
   * it in the field that the Cancel button and the window listeners use.
   */
  private void startExport()
    throws Exception
  {
    migrateDataThread = new MigrateDataThread();
    migrateDataThread.start();
  }

  /**
   * Turns the shared counters into a whole percentage for the bar and a record count for the
   * label. With recordCount 37 and numberOfRecords 500 the ratio is 0.074, times 100 gives 7.4,
   * and Math.round yields 7, so the bar shows 7%. init guarantees numberOfRecords is at least 2
   * before the worker calls this.
   */
  private void setProgress()
  {
    Double progressPct = new Double(Math.round((((double)recordCount/(double)numberOfRecords)*100)));
    int progress = progressPct.intValue();
    progressBar.setValue(progress);
    progressBar.setString(progress+"%");
    // NumberFormat.getInstance uses the default locale, so in an English locale 1234 records are
    // shown as 1,234.
    NumberFormat numberFormat = NumberFormat.getInstance();
    progressLabel.setText("    " + numberFormat.format(recordCount)+" records exported [out of "+numberFormat.format(numberOfRecords)+"]");
  }

  private void exportComplete()
  {

  }

  /**
   * Called from the worker thread; the message box is posted to the AWT event queue with
   * invokeLater because Swing components are meant to be used on the event dispatch thread. The
   * box is parented on Params.frame, so it still has an owner after the dialog is disposed.
   */
  public void threadException(final String exceptionMessage, final String exceptionTitle)
  {
    EventQueue.invokeLater(
      new Runnable()
      {
        @Override
        public void run()
        {
          JOptionPane.showMessageDialog(Params.frame, exceptionMessage, exceptionTitle, JOptionPane.ERROR_MESSAGE);
        }//end run
      });
  }//end threadException

  /**
   * Runs the migration off the event thread: init sets the total, migrateData makes the two
   * passes, and every migrate method below writes one kind of row and returns the new ID its
   * caller needs for child rows. Each method rolls back and rethrows on failure, so an error
   * anywhere unwinds to run with only committed batches left in place.
   */
  class MigrateDataThread extends Thread
  {
    /**
     * Cleared by cancel from the event thread; the two loops in migrateData read it after each
     * customer and stop when it is false.
     */
    private boolean keepRunning = true;

    /**
     * The order matters: init must set numberOfRecords before migrateData calls setProgress, and
     * dispose runs only when migrateData returns normally, whether it finished or was cancelled.
     */
    @Override
    public void run()
    {
      try
      {
        init();
        migrateData();
        dialog.dispose();
      }// try
      catch(Exception e)
      {
        // On failure the dialog stays open with Cancel disabled and Start still disabled from the
        // Start handler, and the error text, already carrying the SQL state and error code for
        // database errors, is shown through threadException.
        cancel.setEnabled(false);
        threadException(e.getMessage(), "Error");
      }// catch
    }// run

    /**
     * Sets the flag only; the thread is not interrupted, so a long database call in progress runs
     * to its end before the loop sees the flag.
     */
    public void cancel()
    {
      keepRunning = false;
    }// cancel

    /**
     * Counts the old customers to size the progress bar and refuses to start when there are none.
     */
    private void init()
      throws Exception
    {
      String countQuery = " select count(*)"+
                          " from   tblCustomer";
      try
      {
        ResultSet resultSet = Params.old_db_statement.executeQuery(countQuery);
        // count(*) returns one row even for an empty table, so the guard only keeps
        // numberOfRecords at zero if no row comes back at all.
        if(resultSet.next())
          numberOfRecords = resultSet.getInt(1);
        resultSet.close();
      }
      catch(SQLException ex)
      {
        // SQLException is rewrapped as a plain Exception whose message carries the SQL state and
        // vendor error code, the same pattern every method below uses, so run can show one message
        // for any failure.
        throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
      }

      // An empty table raises an error here, which run reports, before any writes or progress
      // updates happen.
      if(numberOfRecords == 0)
        throw new Exception("No matching records found");
      // Doubled because the details pass and the links pass each advance recordCount once per
      // customer: 250 customers give 500, and recordCount reaches 500 only after both passes
      // complete.
      numberOfRecords = numberOfRecords*2;  // customer & links
    }// init

    /**
     * First pass writes every customer and its child rows; second pass resolves the head-office
     * and parent customer links. The links wait for the second pass because they are found by the
     * new tblCustomer.OldID, and a parent with a larger old ID would not yet exist while walking
     * the list in ID order.
     */
    private void migrateData()
      throws Exception
    {
      // Only the IDs are read here; migrateCustomerDetails reads each customer's full row itself
      // through a different statement.
      String query = " select ID"+
                     " from   tblCustomer"+
                     " order by ID";  

      try
      {
        // The outer loop uses its own statement because a JDBC Statement closes its open ResultSet
        // when it executes another query; the details code runs queries on old_db_statement,
        // old_db_statement2, 3 and 4 while this result set must stay open.
        ResultSet resultSet = Params.old_db_statement5.executeQuery(query);
        while(resultSet.next())
        {
          long oldCustomerID = resultSet.getLong(1);

          migrateCustomerDetails(oldCustomerID);

          // Checked after the customer is fully written, so a cancel never leaves a customer half
          // copied; breaking here skips the counters, so the cancelled customer is not counted in
          // the progress.
          if(!keepRunning)
            break;

          // Commits every commitRate customers so a failure later rolls back at most the batch in
          // progress; with commitRate 100 and 250 customers the loop commits after the 100th and
          // 200th, and the final commit below covers the last 50.
          commitCount++;
          if(commitCount == commitRate)
          {
            Params.db.commit();
            commitCount = 0;
          }// if
          recordCount++;
          setProgress();
          // Thread.sleep with 0 milliseconds and 1 nanosecond is the shortest pause the method
          // accepts; the actual delay depends on the platform and gives other threads a turn
          // between records.
          sleep(0,1);
        }// while
        resultSet.close();

        // Commits the remainder of the first pass, and after a cancel commits the customers
        // written before the flag was seen.
        Params.db.commit();

        // The second pass needs only the customer's ID and name, for error messages, and its three
        // old link IDs.
        query = " select ID,"+
                "        Name,"+
                "        ParentOutletHO,"+
                "        ParentCustomer,"+
                "        SecondaryParentCustomer"+
                " from   tblCustomer"+
                " order by ID";

      }// try
      catch(SQLException ex)
      {
        // Rollback failures are ignored so the original error, not the rollback error, is the one
        // reported; the inner methods have usually rolled back already.
        try{Params.db.rollback();}catch(SQLException e){}
        throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
      }// catch
      catch(Exception ex)
      {
        try{Params.db.rollback();}catch(SQLException e){}
        throw ex;
      }// catch

      try
      {
        // The same statement is reused safely because the first pass's result set was closed
        // above.
        ResultSet resultSet = Params.old_db_statement5.executeQuery(query);
        while(resultSet.next())
        {
          // JDBC getLong returns 0 for SQL NULL, so an absent link arrives as 0, which
          // migrateCustomerLinks treats as no link.
          long oldCustomerID                    = resultSet.getLong(1);
          String customerName                   = resultSet.getString(2);
          long oldHeadOfficeCustomerID          = resultSet.getLong(3);
          long oldPrimaryRTMCustomerID          = resultSet.getLong(4);
          long oldSecondaryRTMCustomerID        = resultSet.getLong(5);

          migrateCustomerLinks(oldCustomerID,
                               customerName,
                               oldHeadOfficeCustomerID,
                               oldPrimaryRTMCustomerID,
                               oldSecondaryRTMCustomerID);

          if(!keepRunning)
            break;

          // commitCount is not reset by the commit that ends the first pass, so batches continue
          // from its remainder: with 250 customers it holds 50 here, and the first commit of this
          // pass comes after 50 more customers.
          commitCount++;
          if(commitCount == commitRate)
          {
            Params.db.commit();
            commitCount = 0;
          }// if
          recordCount++;
          setProgress();
          sleep(0,1);
        }// while
        resultSet.close();

        // The last commit of the run; after it every customer's links are saved.
        Params.db.commit();
      }// try
      catch(SQLException ex)
      {
        try{Params.db.rollback();}catch(SQLException e){}
        throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
      }// catch
      catch(Exception ex)
      {
        try{Params.db.rollback();}catch(SQLException e){}
        throw ex;
      }// catch

      if(keepRunning)
        exportComplete();
    }// migrateData

    /**
     * Reads one old customer by ID and writes it and all of its dependants, passing the new
     * customer ID returned by migrateCustomer down as the parent key. Child lists are read through
     * old_db_statement2, contact history through old_db_statement3 and email, letter and task rows
     * through old_db_statement4, so each nested result set has its own statement while the outer
     * ones stay open.
     */
    private void migrateCustomerDetails(long oldCustomerID)
      throws Exception
    {
      // The three date fields are built once per customer and reused for every row, each setDate
      // or setDateTime call replacing the previous value before the field is passed on.
      LightDateField createdDate = new LightDateField();
      createdDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
      LightDateTimeField contactDateTime = new LightDateTimeField();
      contactDateTime.setDisplayFormat(Params.dateTimeFormat, Params.dateDelimiter, Params.timeDelimiter, Params.dateTimeDBFormat);
      LightDateField marketingInvoiceDate = new LightDateField();
      marketingInvoiceDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);

      String
        query = " select Name,"+
                "        Customer,"+
                "        OutletHO,"+
                "        Outlet,"+
                "        NationalCustomer,"+
                "        SalesRep,"+
                "        NationalAccountManager,"+
                "        ParentOutletHO,"+
                "        ParentCustomer,"+
                "        SecondaryParentCustomer,"+
                "        AccountOnHold,"+
                "        CollectOrders,"+
                "        LCBCustomerCode,"+
                "        LCBCustomsDutyAccount,"+
                "        AddDutyToOrders,"+
                "        DeferDuty,"+
                "        UnderBondType,"+
                "        PalletServiceZone,"+
                "        SageAccountNumber,"+
                "        SageDeliveryAddressCode,"+
                "        CreatedDate,"+
                "        DeliveryNotes"+
                " from   tblCustomer"+
                " where  ID = " + oldCustomerID;

      try
      {
        // This result set stays open until the end of the method while the child queries run,
        // which is why none of them use old_db_statement.
        ResultSet resultSet = Params.old_db_statement.executeQuery(query);
        // If the ID no longer has a row nothing is written, but migrateData still counts the
        // customer in its progress.
        if(resultSet.next())
        {
          String customerName                   = resultSet.getString(1);
          String customer                       = resultSet.getString(2);
          String outletHO                       = resultSet.getString(3);
          String outlet                         = resultSet.getString(4);
          String nationalAccount                = resultSet.getString(5);
          String salesRep                       = resultSet.getString(6);
          String nationalAccountManager         = resultSet.getString(7);
          long   oldHeadOfficeCustomerID        = resultSet.getLong(8);
          long   oldPrimaryRTMCustomerID        = resultSet.getLong(9);
          long   oldSecondaryRTMCustomerID      = resultSet.getLong(10);
          String accountOnHold                  = resultSet.getString(11);
          String collectOrders                  = resultSet.getString(12);
          String LCBExciseDutyAccount           = resultSet.getString(13);
          String LCBCustomsDutyAccount          = resultSet.getString(14);
          String addDutyToOrders                = resultSet.getString(15);
          String deferDuty                      = resultSet.getString(16);
          String underBondType                  = resultSet.getString(17);
          String palletServiceZone              = resultSet.getString(18);
          String sageAccountNumber              = resultSet.getString(19);
          String sageDeliveryAddressCode        = resultSet.getString(20);
          createdDate.setDate(resultSet.getDate(21));
          String deliveryNotes                  = resultSet.getString(22);

          // A customer counts as an RTM customer when at least one other old customer names it as
          // ParentCustomer or SecondaryParentCustomer; the flag decides between customer types 1
          // and 2 in migrateCustomer.
          boolean rtmCustomer = false;
          String query2 = " select ID"+
                          " from   tblCustomer"+
                          " where  ParentCustomer = "+oldCustomerID+
                          " or     SecondaryParentCustomer = "+oldCustomerID;
          ResultSet resultSet2 = Params.old_db_statement2.executeQuery(query2);
          if(resultSet2.next())
            rtmCustomer = true;
          resultSet2.close();

          // The returned ID is the new tblCustomer.ID, either the existing one found by OldID or a
          // newly generated one, and every child row below is keyed on it.
          long customerID = migrateCustomer(oldCustomerID,
                                            customerName,
                                            customer,
                                            outletHO,
                                            outlet,
                                            nationalAccount,
                                            salesRep,
                                            nationalAccountManager,
                                            oldHeadOfficeCustomerID,
                                            oldPrimaryRTMCustomerID,
                                            oldSecondaryRTMCustomerID,
                                            accountOnHold,
                                            collectOrders,
                                            LCBExciseDutyAccount,
                                            LCBCustomsDutyAccount,
                                            addDutyToOrders,
                                            deferDuty,
                                            underBondType,
                                            palletServiceZone,
                                            sageAccountNumber,
                                            sageDeliveryAddressCode,
                                            createdDate,
                                            deliveryNotes,
                                            rtmCustomer);

          // Addresses are ordered by MandatoryAddress descending, so 'T' rows come before 'F' rows
          // and the customer's main address is written onto tblCustomer before any additional
          // addresses are linked.
          query2 = " select tblAddressType.Description,"+
                   "        tblAddressType.MandatoryAddress,"+
                   "        tblAddressDetails.ID,"+
                   "        tblAddressDetails.Line1,"+
                   "        tblAddressDetails.Line2,"+
                   "        tblAddressDetails.Line3,"+
                   "        tblAddressDetails.Town,"+
                   "        tblAddressDetails.County,"+
                   "        tblAddressDetails.Postcode,"+
                   "        tblAddressDetails.Country,"+
                   "        tblAddressDetails.Telephone,"+
                   "        tblAddressDetails.Fax,"+
                   "        tblAddressDetails.EmailAddress"+
                   " from   (tblAddress left join tblAddressDetails on"+
                   "     tblAddressDetails.ID = tblAddress.AddressID) left join tblAddressType on"+
                   "     tblAddressType.ID = tblAddress.AddressTypeID"+
                   " where  tblAddress.ParentID = "+oldCustomerID+
                   " and    tblAddress.ParentType = "+4+
                   " order by tblAddressType.MandatoryAddress desc";
          resultSet2 = Params.old_db_statement2.executeQuery(query2);
          while(resultSet2.next())
          {
            String addressType       = resultSet2.getString(1);
            String mandatoryStr      = resultSet2.getString(2);
            long oldAddressID        = resultSet2.getLong(3);
            String line1             = resultSet2.getString(4);
            String line2             = resultSet2.getString(5);
            String line3             = resultSet2.getString(6);
            String town              = resultSet2.getString(7);
            String county            = resultSet2.getString(8);
            String postcode          = resultSet2.getString(9);
            String country           = resultSet2.getString(10);
            String telephone         = resultSet2.getString(11);
            String fax               = resultSet2.getString(12);
            String emailAddress      = resultSet2.getString(13);

            // Only the exact string T sets the flag; null, F or any other value count as not
            // mandatory.
            boolean mandatory = false;
            if(mandatoryStr != null && mandatoryStr.equals("T"))
              mandatory = true;

            migrateCustomerAddress(customerID,
                                   oldAddressID,
                                   addressType,
                                   mandatory,
                                   line1,
                                   line2,
                                   line3,
                                   town,
                                   county,
                                   postcode,
                                   country,
                                   telephone,
                                   fax,
                                   emailAddress);
          }// while
          resultSet2.close();

          // Selects the contacts whose ParentType is 4, the same value migrateCustomerContact
          // writes into ParentType for contacts it inserts.
          query2 = " select tblContact.ID,"+
                   "\t tblContact.Salutation,"+
                   "\t tblContact.Forenames,"+
                   "\t tblContact.Surname,"+
                   "\t tblContact.Telephone,"+
                   "\t tblContact.Fax,"+
                   "\t tblContact.Mobile,"+
                   "\t tblContact.EmailAddress,"+
                   "\t tblContactType.Description"+
                   " from   tblContact left join tblContactType on"+
                   "\t tblContactType.ID = tblContact.ContactType"+
                   " where\t tblContact.ParentID = "+oldCustomerID+
                   " and\t tblContact.ParentType = "+4;
          resultSet2 = Params.old_db_statement2.executeQuery(query2);
          while(resultSet2.next())
          {
            long oldContactID        = resultSet2.getLong(1);
            String salutation        = resultSet2.getString(2);
            String forenames         = resultSet2.getString(3);
            String surname           = resultSet2.getString(4);
            String telephone         = resultSet2.getString(5);
            String fax               = resultSet2.getString(6);
            String mobile            = resultSet2.getString(7);
            String emailAddress      = resultSet2.getString(8);
            String contactType       = resultSet2.getString(9);

            // The new contact ID is needed before the contact's history, because each history row
            // and any task it refers to are keyed on it.
            long contactID = migrateCustomerContact(customerID,
                                                    oldContactID,
                                                    salutation,
                                                    forenames,
                                                    surname,
                                                    telephone,
                                                    fax,
                                                    mobile,
                                                    emailAddress,
                                                    contactType);

            String query3 = " select tblContactHistory.ContactDateTime,"+
                            "        tblContactHistory.ContactType,"+
                            "        tblContactHistory.MadeOrReceived,"+
                            "        tblUser.UserID,"+
                            "        tblUser.UserName,"+
                            "        tblContactHistory.ContactNotes,"+
                            "        tblContactHistory.Filename,"+
                            "        tblContactHistory.EmailID,"+
                            "        tblContactHistory.LetterID,"+
                            "        tblContactHistory.TaskID"+
                            " from   tblContactHistory left join tblUser on"+
                            "     tblUser.UserID = tblContactHistory.UserID"+
                            " where  tblContactHistory.ContactID = " + oldContactID;
            // History rows use old_db_statement3 because old_db_statement2 still holds the open
            // contact list, and migrateEmail, migrateLetter and migrateTask in turn use
            // old_db_statement4.
            ResultSet resultSet3 = Params.old_db_statement3.executeQuery(query3);
            while(resultSet3.next())
            {
              contactDateTime.setDateTime(resultSet3.getTimestamp(1));
              int type             = resultSet3.getInt(2);
              int madeOrReceived   = resultSet3.getInt(3);
              String userID        = resultSet3.getString(4);
              String userName      = resultSet3.getString(5);
              String contactNotes  = resultSet3.getString(6);
              String filename      = resultSet3.getString(7);
              // A NULL email, letter or task reference arrives as 0, and migrateContactHistory
              // then writes 0 without copying any linked row.
              long oldEmailID      = resultSet3.getLong(8);
              long oldLetterID     = resultSet3.getLong(9);
              long oldTaskID       = resultSet3.getLong(10);

              migrateContactHistory(contactID,
                                    contactDateTime,
                                    type,
                                    madeOrReceived,
                                    userID,
                                    userName,
                                    contactNotes,
                                    filename,
                                    oldEmailID,
                                    oldLetterID,
                                    oldTaskID);
            }// while
            resultSet3.close();
          }// while
          resultSet2.close();

          // Groups are joined to their names because the new database's groups are matched by
          // name; a link whose group row is missing yields a null name and is skipped by
          // migrateCustomerGroup.
          query2 = " select tblCustomerGroup.Name,"+
                   "        tblCustomerGroups.MainGroup"+
                   " from   tblCustomerGroups left join tblCustomerGroup on"+
                   "     tblCustomerGroup.ID = tblCustomerGroups.CustomerGroupID"+
                   " where  tblCustomerGroups.CustomerID = "+oldCustomerID;
          resultSet2 = Params.old_db_statement2.executeQuery(query2);
          while(resultSet2.next())
          {
            String customerGroupName = resultSet2.getString(1);
            String mainGroupStr      = resultSet2.getString(2);

            boolean mainGroup = false;
            // Only the exact string T marks the customer's main group.
            if(mainGroupStr != null && mainGroupStr.equals("T"))
              mainGroup = true;

            migrateCustomerGroup(customerID, customerGroupName, mainGroup);
          }// while
          resultSet2.close();

          // Each authorised name is copied separately; migrateCustomerSOAuthority skips blank
          // names and names already on the new customer.
          query2 = " select AuthorisedName"+
                   " from   tblCustomerSOAuthority"+
                   " where  CustomerID = "+oldCustomerID;
          resultSet2 = Params.old_db_statement2.executeQuery(query2);
          while(resultSet2.next())
          {
            String authorisedName = resultSet2.getString(1);
            migrateCustomerSOAuthority(customerID, authorisedName);
          }// while
          resultSet2.close();

          // The old invoice ID is read so migrateCustomerMarketingInvoice can find an invoice
          // copied by an earlier run through its OldID.
          query2 = " select ID,"+
                   "        InvoiceDate,"+
                   "        InvoiceNumber,"+
                   "        InvoiceAmount,"+
                   "        Notes"+
                   " from   tblMarketingInvoice"+
                   " where  CustomerID = "+oldCustomerID;
          resultSet2 = Params.old_db_statement2.executeQuery(query2);
          while(resultSet2.next())
          {
            long oldMarketingInvoiceID    = resultSet2.getLong(1);
            marketingInvoiceDate.setDate(resultSet2.getDate(2));
            String invoiceNumber          = resultSet2.getString(3);
            float invoiceAmount           = resultSet2.getFloat(4);
            String notes                  = resultSet2.getString(5);

            migrateCustomerMarketingInvoice(customerID, oldMarketingInvoiceID, marketingInvoiceDate, invoiceNumber, invoiceAmount, notes);
          }// while
          resultSet2.close();
        }// if
        resultSet.close();
      }// try
      catch(SQLException ex)
      {
        try{Params.db.rollback();}catch(SQLException e){}
        throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
      }// catch
      catch(Exception ex)
      {
        // Any failure below, including a non-SQL one from a helper, rolls back the uncommitted
        // batch before it propagates to migrateData.
        try{Params.db.rollback();}catch(SQLException e){}
        throw ex;
      }// catch
    }// migrateCustomerDetails

    /**
     * Builds the new tblCustomer row from the old fields and inserts it or updates the row whose
     * OldID matches, returning the new ID. Several parameters arrive raw and are turned into SQL
     * literals here; for a head-office customer flagged as a national account it also makes sure a
     * tblNationalAccount row exists.
     */
    private long migrateCustomer(long oldCustomerID,
                                 String customerName,
                                 String customerStr,
                                 String outletHOStr,
                                 String outletStr,
                                 String nationalAccountStr,
                                 String salesRep,
                                 String nationalAccountManager,
                                 long oldHeadOfficeCustomerID,
                                 long oldPrimaryRTMCustomerID,
                                 long oldSecondaryRTMCustomerID,
                                 String accountOnHold,
                                 String collectOrders,
                                 String LCBExciseDutyAccount,
                                 String LCBCustomsDutyAccount,
                                 String addDutyToOrdersStr,
                                 String deferDutyStr,
                                 String underBondType,
                                 String palletServiceZone,
                                 String sageAccountNumber,
                                 String sageDeliveryAddressCode,
                                 LightDateField createdDate,
                                 String deliveryNotes,
                                 boolean rtmCustomer)
      throws Exception
    {
      long customerID      = 0;
      String tradingName   = null;
      String legalName     = null;
      String saveStatement = "";
      boolean exists       = false;

      // The old name may hold both names joined by " t/a " or " T/A ". For "Foo Ltd t/a Bar" the
      // marker starts at index 7, the legal name is "Foo Ltd" and the trading name starts 5
      // characters later, giving "Bar". The index must be above 0, so a name that starts with the
      // marker, or uses another mix of cases, is kept whole as the trading name with no legal
      // name.
      if(customerName != null)
      {
        if(customerName.indexOf(" t/a ") > 0)
        {
          int idx = customerName.indexOf(" t/a ");
          legalName = customerName.substring(0, idx).trim();
          tradingName = customerName.substring(idx+5).trim();
        }// if
        else if(customerName.indexOf(" T/A ") > 0)
        {
          int idx = customerName.indexOf(" T/A ");
          legalName = customerName.substring(0, idx).trim();
          tradingName = customerName.substring(idx+5).trim();
        }// if
        else
        {
          tradingName = customerName.trim();
        }// else
      }// if

      // Each text value is trimmed, passed through StringManager.SQLStringFormat and wrapped in
      // single quotes to form a SQL literal; a null value stays null and, when concatenated into
      // the statement, Java writes it as the word null, which the database reads as SQL NULL.
      if(tradingName != null)
        tradingName = "'"+StringManager.SQLStringFormat(tradingName.trim())+"'";
      if(legalName != null)
        legalName = "'"+StringManager.SQLStringFormat(legalName.trim())+"'";
      if(accountOnHold != null)
        accountOnHold = "'"+StringManager.SQLStringFormat(accountOnHold.trim())+"'";
      if(collectOrders != null)
        collectOrders = "'"+StringManager.SQLStringFormat(collectOrders.trim())+"'";
      if(LCBExciseDutyAccount != null)
        LCBExciseDutyAccount = "'"+StringManager.SQLStringFormat(LCBExciseDutyAccount.trim())+"'";
      if(LCBCustomsDutyAccount != null)
        LCBCustomsDutyAccount = "'"+StringManager.SQLStringFormat(LCBCustomsDutyAccount.trim())+"'";
      if(palletServiceZone != null)
        palletServiceZone = "'"+StringManager.SQLStringFormat(palletServiceZone.trim())+"'";
      if(sageAccountNumber != null)
        sageAccountNumber = "'"+StringManager.SQLStringFormat(sageAccountNumber.trim())+"'";
      if(sageDeliveryAddressCode != null)
        sageDeliveryAddressCode = "'"+StringManager.SQLStringFormat(sageDeliveryAddressCode.trim())+"'";
      if(deliveryNotes != null)
        deliveryNotes = "'"+StringManager.SQLStringFormat(deliveryNotes.trim())+"'";
      // Empty user IDs are turned into null so the tblUser checks below are skipped and the column
      // is written as NULL.
      if(salesRep != null && salesRep.equals(""))
        salesRep = null;
      if(nationalAccountManager != null && nationalAccountManager.equals(""))
        nationalAccountManager = null;

      String proForma = "'F'";

      // Each flag column from the old table is true only for the exact string T; null and every
      // other value give false.
      boolean customer = false;
      if(customerStr != null && customerStr.equals("T"))
        customer = true;

      boolean outletHO = false;
      if(outletHOStr != null && outletHOStr.equals("T"))
        outletHO = true;

      boolean outlet = false;
      if(outletStr != null && outletStr.equals("T"))
        outlet = true;

      boolean natAccount = false;
      if(nationalAccountStr != null && nationalAccountStr.equals("T"))
        natAccount = true;

      boolean addDutyToOrders = false;
      if(addDutyToOrdersStr != null && addDutyToOrdersStr.equals("T"))
        addDutyToOrders = true;

      boolean deferDuty = false;
      if(deferDutyStr != null && deferDutyStr.equals("T"))
        deferDuty = true;

      // An absent bond type becomes empty text so the equals comparison in the loop cannot be
      // called on null.
      if(underBondType == null)
        underBondType = "";
      // A customer that adds or defers duty always gets DutyStatusID 1; otherwise the ID is the
      // position of the old bond type in Params.underBondType. With a hypothetical array
      // {"A","B","C"} and bond type "C" the loop stops at i = 2; a value not in the array leaves
      // 0.
      int dutyStatusID = 0;
      if(addDutyToOrders || deferDuty)
      {
        dutyStatusID = 1;
      }// if
      else
      {
        for(int i=0; i<Params.underBondType.length; i++)
        {
          if(underBondType.equals(Params.underBondType[i]))
          {
            dutyStatusID = i;
            break;
          }// if
        }// for i
      }// else

      String repVisitAllowed = "'F'";

      // A sales rep that has no tblUser row in the new database is dropped and written as NULL
      // rather than stopping the migration; one that exists is quoted for the statement.
      if(salesRep != null)
      {
        exists = false;
        String query = " select 0"+
                       " from   tblUser"+
                       " where  UserID = '"+StringManager.SQLStringFormat(salesRep.trim())+"'";
        try
        {
          ResultSet resultSet = Params.db_statement.executeQuery(query);
          if(resultSet.next())
            exists = true;
          resultSet.close();
        }
        catch(SQLException ex)
        {
          try{Params.db.rollback();}catch(SQLException e){}
          throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
        }

        if(!exists)
          salesRep = null;
        else
          salesRep = "'"+StringManager.SQLStringFormat(salesRep.trim())+"'";
      }// if

      // Unlike the sales rep, a national account manager missing from tblUser raises an error that
      // stops the whole migration, since it is also written as the AccountManager of any
      // tblNationalAccount row created below.
      if(nationalAccountManager != null)
      {
        exists = false;
        String query = " select 0"+
                       " from   tblUser"+
                       " where  UserID = '"+StringManager.SQLStringFormat(nationalAccountManager.trim())+"'";
        try
        {
          ResultSet resultSet = Params.db_statement.executeQuery(query);
          if(resultSet.next())
            exists = true;
          resultSet.close();
        }
        catch(SQLException ex)
        {
          try{Params.db.rollback();}catch(SQLException e){}
          throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
        }

        if(!exists)
          throw new Exception("No user record found for national account manager: " + nationalAccountManager);
        nationalAccountManager = "'"+StringManager.SQLStringFormat(nationalAccountManager.trim())+"'";
      }// if

      // The link columns are written as 0 in this pass; migrateCustomerLinks sets them in the
      // second pass once the linked customers have new IDs.
      long headOfficeCustomerID = 0;
      long primaryRTMCustomerID = 0;
      long secondaryRTMCustomerID = 0;
      // The type is chosen in this order: an outlet head office gives 4 even when the customer
      // flag is also set; otherwise a customer gives 1 when it is an RTM customer and 2 when not;
      // anything else gives 3.
      int customerTypeID = 0;
      if(outletHO)
        customerTypeID = 4;
      else if(customer)
      {
        if(rtmCustomer)
          customerTypeID = 1;
        else
          customerTypeID = 2;
      }// else if
      else
        customerTypeID = 3;

      // A type 4 customer is a national account exactly when its old NationalCustomer flag is T;
      // other types start as 'F' here and may be set to 'T' by migrateCustomerLinks.
      String nationalAccount = "'F'";
      if(customerTypeID == 4)
      {
        if(natAccount)
          nationalAccount = "'T'";
      }// if
      else if(headOfficeCustomerID != 0)
      {
        String query = " select ID"+
                       " from   tblNationalAccount"+
                       " where  HOCustomerID = "+headOfficeCustomerID;
        try
        {
          ResultSet resultSet = Params.db_statement.executeQuery(query);
          if(resultSet.next())
            nationalAccount = "'T'";
          resultSet.close();
        }
        catch(SQLException ex)
        {
          try{Params.db.rollback();}catch(SQLException e){}
          throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
        }// catch
      }// else

      // Status, channel and price list are the same fixed values for every migrated customer.
      int customerStatusID = 5;
      int customerChannelID = 0;
      int priceListID = 0;

      // Looking the customer up by OldID lets a repeated run update the row copied before instead
      // of inserting a second one.
      exists = false;
      String query = " select ID"+
                     " from   tblCustomer"+
                     " where  OldID = "+oldCustomerID;
      try
      {
        ResultSet resultSet = Params.db_statement.executeQuery(query);
        if(resultSet.next())
        {
          customerID = resultSet.getLong(1);
          exists = true;
        }
        resultSet.close();

        if(exists)
        {
          // The update rewrites every migrated column, including the zero link IDs, which the
          // second pass then overwrites again.
          saveStatement = " update tblCustomer set"+
                          "    TradingName = "+tradingName+","+
                          "        LegalName = "+legalName+","+
                          "\t     CustomerTypeID = "+customerTypeID+","+
                          "\t     CustomerStatusID = "+customerStatusID+","+
                          "\t     CustomerChannelID = "+customerChannelID+","+
                          "\t     NationalAccount = "+nationalAccount+","+
                          "\t     SalesRep = "+salesRep+","+
                          "\t     HOCustomerID = "+headOfficeCustomerID+","+
                          "\t     PrimaryRTMCustomerID = "+primaryRTMCustomerID+","+
                          "\t     SecondaryRTMCustomerID = "+secondaryRTMCustomerID+","+
                          "\t     AccountOnHold = "+accountOnHold+","+
                          "\t     ProForma = "+proForma+","+
                          "\t     CollectOrders = "+collectOrders+","+
                          "        RepVisitAllowed = "+repVisitAllowed+","+
                          "\t     DutyStatusID = "+dutyStatusID+","+
                          "\t     LCBExciseDutyAccount = "+LCBExciseDutyAccount+","+
                          "\t     LCBCustomsDutyAccount = "+LCBCustomsDutyAccount+","+
                          "\t     PalletServiceZone = "+palletServiceZone+","+
                          "\t     SageAccountNumber = "+sageAccountNumber+","+
                          "\t     SageDeliveryAddressCode = "+sageDeliveryAddressCode+","+
                          "\t     PriceListID = "+priceListID+","+
                          "\t     DeliveryNotes = "+deliveryNotes+
                          " where  ID = " + customerID;
          Params.db_statement.executeUpdate(saveStatement);
        }// if
        else
        {
          // IDGenerator.getID supplies the new key for tblCustomer.ID, and the old ID is stored in
          // OldID so later lookups and repeat runs can find this row.
          customerID = IDGenerator.getID("tblCustomer", "ID");
          saveStatement = " insert into tblCustomer"+
                          "   (ID,"+
                          "    OldID,"+
                          "    TradingName,"+
                          "    LegalName,"+
                          "\t CustomerTypeID,"+
                          "\t CustomerStatusID,"+
                          "\t CustomerChannelID,"+
                          "\t NationalAccount,"+
                          "\t SalesRep,"+
                          "\t HOCustomerID,"+
                          "\t PrimaryRTMCustomerID,"+
                          "\t SecondaryRTMCustomerID,"+
                          "\t AccountOnHold,"+
                          "\t ProForma,"+
                          "\t CollectOrders,"+
                          "    RepVisitAllowed,"+
                          "\t DutyStatusID,"+
                          "\t LCBExciseDutyAccount,"+
                          "\t LCBCustomsDutyAccount,"+
                          "\t PalletServiceZone,"+
                          "\t SageAccountNumber,"+
                          "\t SageDeliveryAddressCode,"+
                          "\t PriceListID,"+
                          "\t DeliveryNotes)"+
                          " values ("+
                          customerID+","+
                          oldCustomerID+","+
                          tradingName+","+
                          legalName+","+
                          customerTypeID+","+
                          customerStatusID+","+
                          customerChannelID+","+
                          nationalAccount+","+
                          salesRep+","+
                          headOfficeCustomerID+","+
                          primaryRTMCustomerID+","+
                          secondaryRTMCustomerID+","+
                          accountOnHold+","+
                          proForma+","+
                          collectOrders+","+
                          repVisitAllowed+","+
                          dutyStatusID+","+
                          LCBExciseDutyAccount+","+
                          LCBCustomsDutyAccount+","+
                          palletServiceZone+","+
                          sageAccountNumber+","+
                          sageDeliveryAddressCode+","+
                          priceListID+","+
                          deliveryNotes+")";
          Params.db_statement.executeUpdate(saveStatement);
        }
      }// try
      catch(SQLException ex)
      {
        // The failing statement is printed to standard output before the rollback so the offending
        // SQL can be read from the console.
        System.out.println(saveStatement);
        try{Params.db.rollback();}catch(SQLException e){}
        throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
      }// catch
      catch(Exception ex)
      {
        try{Params.db.rollback();}catch(SQLException e){}
        throw ex;
      }// catch

      // Only a head-office customer flagged as a national account gets a tblNationalAccount row,
      // keyed by its new customer ID; if one already exists, for example from an earlier run, it
      // is left unchanged.
      if(customerTypeID == 4 && natAccount)
      {
        long nationalAccountID = 0;
        exists = false;
        query = " select ID"+
                " from   tblNationalAccount"+
                " where  HOCustomerID = "+customerID;
        try
        {
          ResultSet resultSet = Params.db_statement.executeQuery(query);
          if(resultSet.next())
          {
            nationalAccountID = resultSet.getLong(1);
            exists = true;
          }// if
          resultSet.close();

          if(!exists)
          {
            // tradingName is already a quoted literal at this point, or null when the old name was
            // null, so it can be placed straight into the statement; the account starts as Active
            // 'T' with CallAllowed and POSAvailable 'F'.
            String nationalAccountName = tradingName;
            nationalAccountID = IDGenerator.getID("tblNationalAccount", "ID");
            saveStatement = " insert into tblNationalAccount"+
                            "   (ID,"+
                            "    Name,"+
                            "    HOCustomerID,"+
                            "    AccountManager,"+
                            "    Active,"+
                            "    CallAllowed,"+
                            "    POSAvailable)"+
                            " values ("+
                            nationalAccountID+","+
                            nationalAccountName+","+
                            customerID+","+
                            nationalAccountManager+",'T','F','F')";
            Params.db_statement.executeUpdate(saveStatement);
          }// if
        }// try
        catch(SQLException ex)
        {
          try{Params.db.rollback();}catch(SQLException e){}
          throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
        }// catch
        catch(Exception ex)
        {
          try{Params.db.rollback();}catch(SQLException e){}
          throw ex;
        }// catch
      }// if

      // Returned for every path that does not throw, whether the row was updated or inserted.
      return(customerID);
    }// migrateCustomer

    /**
     * Copies one old address into tblAddress, matched by OldID, and attaches it to the new
     * customer. A mandatory address becomes the customer's own address fields on tblCustomer; any
     * other address is linked through tblCustomerAddress, which also holds that address's
     * telephone, fax and email.
     */
    private void migrateCustomerAddress(long customerID,
                                        long oldAddressID,
                                        String addressType,
                                        boolean mandatory,
                                        String line1,
                                        String line2,
                                        String line3,
                                        String town,
                                        String county,
                                        String postcode,
                                        String country,
                                        String telephone,
                                        String fax,
                                        String emailAddress)
      throws Exception
    {
      long addressID = 0;
      if(line1 != null)
        line1 = "'"+StringManager.SQLStringFormat(line1.trim())+"'";
      if(line2 != null)
        line2 = "'"+StringManager.SQLStringFormat(line2.trim())+"'";
      if(line3 != null)
        line3 = "'"+StringManager.SQLStringFormat(line3.trim())+"'";
      if(town != null)
        town = "'"+StringManager.SQLStringFormat(town.trim())+"'";
      if(county != null)
        county = "'"+StringManager.SQLStringFormat(county.trim())+"'";
      if(postcode != null)
        postcode = "'"+StringManager.SQLStringFormat(postcode.trim())+"'";
      if(country != null)
        country = "'"+StringManager.SQLStringFormat(country.trim())+"'";
      if(telephone != null)
        telephone = "'"+StringManager.SQLStringFormat(telephone.trim())+"'";
      if(fax != null)
        fax = "'"+StringManager.SQLStringFormat(fax.trim())+"'";
      if(emailAddress != null)
        emailAddress = "'"+StringManager.SQLStringFormat(emailAddress.trim())+"'";

      // The address type is resolved to a new ID before writing, creating the type by name if
      // needed; a blank type gives 0.
      int addressTypeID = migrateAddressType(addressType);

      String saveStatement = "";
      boolean exists = false;

      try
      {
        // The lookup uses the old address ID, so an address shared by several customers is stored
        // once and linked to each of them.
        String query = " select ID"+
                       " from   tblAddress"+
                       " where  OldID = "+oldAddressID;
        ResultSet resultSet = Params.db_statement.executeQuery(query);
        if(resultSet.next())
        {
          addressID = resultSet.getLong(1);
          exists = true;
        }
        resultSet.close();

        if(exists)
        {
          // Telephone, fax and email are not columns of tblAddress here; they are written onto the
          // customer or the link row below.
          saveStatement = " update tblAddress set"+
                          "    Line1 = "+line1+","+
                          "        Line2 = "+line2+","+
                          "        Line3 = "+line3+","+
                          "        Town = "+town+","+
                          "        County = "+county+","+
                          "        Postcode = "+postcode+","+
                          "        Country = "+country+
                          " where  ID = "+addressID;
          Params.db_statement.executeUpdate(saveStatement);
        }// if
        else
        {
          addressID = IDGenerator.getID("tblAddress", "ID");
          saveStatement = " insert into tblAddress"+
                          "   (ID,"+
                          "    OldID,"+
                          "    Line1,"+
                          "    Line2,"+
                          "    Line3,"+
                          "    Town,"+
                          "    County,"+
                          "    Postcode,"+
                          "    Country)"+
                          " values ("+
                          addressID+","+
                          oldAddressID+","+
                          line1+","+
                          line2+","+
                          line3+","+
                          town+","+
                          county+","+
                          postcode+","+
                          country+")";
          Params.db_statement.executeUpdate(saveStatement);
        }// else

        // Each mandatory address overwrites the customer's AddressTypeID, AddressID and contact
        // numbers, so if an old customer has several mandatory addresses the last one read wins.
        if(mandatory)
        {
          saveStatement = " update tblCustomer set"+
                          "    AddressTypeID = "+addressTypeID+","+
                          "\t     AddressID = "+addressID+","+
                          "\t     Telephone = "+telephone+","+
                          "\t     Fax = "+fax+","+
                          "\t     EmailAddress = "+emailAddress+
                          " where  ID = "+customerID;
          Params.db_statement.executeUpdate(saveStatement);
        }// if
        else
        {
          // The link is keyed on the customer and address pair: an existing link has its type and
          // contact numbers refreshed, otherwise a new link is inserted.
          exists = false;
          query = " select 0"+
                  " from   tblCustomerAddress"+
                  " where  CustomerID = "+customerID+
                  " and    AddressID = "+addressID;
          resultSet = Params.db_statement.executeQuery(query);
          if(resultSet.next())
            exists = true;
          resultSet.close();

          if(exists)
          {
            saveStatement = " update tblCustomerAddress set"+
                            "    AddressTypeID = "+addressTypeID+","+
                            "        Telephone = "+telephone+","+
                            "        Fax = "+fax+","+
                            "        EmailAddress = "+emailAddress+
                            " where\t CustomerID = "+customerID+
                            " and    AddressID = "+addressID;
            Params.db_statement.executeUpdate(saveStatement);
          }// if
          else
          {
            saveStatement = " insert into tblCustomerAddress"+
                            "   (CustomerID,"+
                            "    AddressID,"+
                            "    AddressTypeID,"+
                            "    Telephone,"+
                            "    Fax,"+
                            "    EmailAddress)"+
                            " values ("+
                            customerID+","+
                            addressID+","+
                            addressTypeID+","+
                            telephone+","+
                            fax+","+
                            emailAddress+")";
            Params.db_statement.executeUpdate(saveStatement);
          }// else
        }// else
      }// try
      catch(SQLException ex)
      {
        System.out.println(saveStatement);
        try{Params.db.rollback();}catch(SQLException e){}
        throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
      }// catch
      catch(Exception ex)
      {
        try{Params.db.rollback();}catch(SQLException e){}
        throw ex;
      }// catch
    }// migrateCustomerAddress

    /**
     * Copies one old contact into tblContact, matched by OldID, and links it to the new customer
     * in tblCustomerContact with a position resolved by name, returning the new contact ID.
     */
    private long migrateCustomerContact(long customerID,
                                        long oldContactID,
                                        String salutation,
                                        String forenames,
                                        String surname,
                                        String telephone,
                                        String fax,
                                        String mobile,
                                        String emailAddress,
                                        String contactPosition)
      throws Exception
    {
      long contactID = 0;

      if(salutation != null)
        salutation = "'"+StringManager.SQLStringFormat(salutation.trim())+"'";
      if(forenames != null)
        forenames = "'"+StringManager.SQLStringFormat(forenames.trim())+"'";
      if(surname != null)
        surname = "'"+StringManager.SQLStringFormat(surname.trim())+"'";
      if(telephone != null)
        telephone = "'"+StringManager.SQLStringFormat(telephone.trim())+"'";
      if(fax != null)
        fax = "'"+StringManager.SQLStringFormat(fax.trim())+"'";
      if(mobile != null)
        mobile = "'"+StringManager.SQLStringFormat(mobile.trim())+"'";
      if(emailAddress != null)
        emailAddress = "'"+StringManager.SQLStringFormat(emailAddress.trim())+"'";

      // The old contact type description becomes a tblContactPosition ID, created by name when
      // missing; a blank description gives 0.
      int contactPositionID = migrateContactPosition(contactPosition);

      String saveStatement = "";
      boolean exists = false;

      try
      {
        String query = " select ID"+
                       " from   tblContact"+
                       " where  OldID = "+oldContactID;
        ResultSet resultSet = Params.db_statement.executeQuery(query);
        if(resultSet.next())
        {
          contactID = resultSet.getLong(1);
          exists = true;
        }
        resultSet.close();

        if(exists)
        {
          // An existing contact keeps its ParentID and ParentType; only the name and contact
          // numbers are refreshed.
          saveStatement = " update tblContact set"+
                          "    Salutation = "+salutation+","+
                          "        Forenames = "+forenames+","+
                          "        Surname = "+surname+","+
                          "        Telephone = "+telephone+","+
                          "        Fax = "+fax+","+
                          "        Mobile = "+mobile+","+
                          "        EmailAddress = "+emailAddress+
                          " where  ID = "+contactID;
          Params.db_statement.executeUpdate(saveStatement);
        }// if
        else
        {
          contactID = IDGenerator.getID("tblContact", "ID");
          // New contacts are parented on the new customer with ParentType 4, the same value the
          // old contact query filters on.
          saveStatement = " insert into tblContact"+
                          "   (ID,"+
                          "    OldID,"+
                          "    ParentID,"+
                          "    ParentType,"+
                          "    Salutation,"+
                          "    Forenames,"+
                          "    Surname, "+
                          "    Telephone,"+
                          "    Fax,"+
                          "    Mobile,"+
                          "    EmailAddress)"+
                          " values ("+
                          contactID+","+
                          oldContactID+","+
                          customerID+","+
                          4+","+
                          salutation+","+
                          forenames+","+
                          surname+","+
                          telephone+","+
                          fax+","+
                          mobile+","+
                          emailAddress+")";
          Params.db_statement.executeUpdate(saveStatement);
        }// else

        // The customer-contact link is upserted separately so a contact found from an earlier run
        // still gets its link and current position.
        exists = false;
        query = " select 0"+
                " from   tblCustomerContact"+
                " where  CustomerID = "+customerID+
                " and    ContactID = "+contactID;
        resultSet = Params.db_statement.executeQuery(query);
        if(resultSet.next())
          exists = true;
        resultSet.close();

        if(exists)
        {
          saveStatement = " update tblCustomerContact set"+
                          "    ContactPositionID = "+contactPositionID+
                          " where  CustomerID = "+customerID+
                          " and    ContactID = "+contactID;
          Params.db_statement.executeUpdate(saveStatement);
        }// if
        else
        {
          saveStatement = " insert into tblCustomerContact"+
                          "   (CustomerID,"+
                          "    ContactID,"+
                          "    ContactPositionID)"+
                          " values ("+
                          customerID+","+
                          contactID+","+
                          contactPositionID+")";
          Params.db_statement.executeUpdate(saveStatement);
        }// else
      }// try
      catch(SQLException ex)
      {
        System.out.println(saveStatement);
        try{Params.db.rollback();}catch(SQLException e){}
        throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
      }// catch
      catch(Exception ex)
      {
        try{Params.db.rollback();}catch(SQLException e){}
        throw ex;
      }// catch

      return(contactID);
    }// migrateCustomerContact

    /**
     * Writes one contact-history entry for a new contact, first making sure its user exists and
     * copying any email, letter or task it refers to, so the entry's foreign keys point at rows in
     * the new database.
     */
    private void migrateContactHistory(long contactID,
                                       LightDateTimeField contactDateTime,
                                       int type,
                                       int madeOrReceived,
                                       String userID,
                                       String userName,
                                       String contactNotes,
                                       String filename,
                                       long oldEmailID,
                                       long oldLetterID,
                                       long oldTaskID)
      throws Exception
    {
      int contactHistoryID = 0;

      // Called with the raw user ID and name, before the quoting below, because migrateUser does
      // its own quoting and would otherwise quote the value twice.
      migrateUser(userID, userName);

      if(userID != null)
        userID = "'"+StringManager.SQLStringFormat(userID.trim())+"'";
      if(contactNotes != null)
        contactNotes = "'"+StringManager.SQLStringFormat(contactNotes.trim())+"'";
      if(filename != null)
        filename = "'"+StringManager.SQLStringFormat(filename.trim())+"'";

      // The linked email, letter and task are copied only when the old reference is non-zero;
      // otherwise 0 is stored in the history row.
      long emailID = 0;
      if(oldEmailID != 0)
        emailID = migrateEmail(oldEmailID);

      long letterID = 0;
      if(oldLetterID != 0)
        letterID = migrateLetter(oldLetterID);

      long taskID = 0;
      if(oldTaskID != 0)
        taskID = migrateTask(oldTaskID, contactID);

      String saveStatement = "";
      boolean exists = false;

      try
      {
        // History has no OldID, so an existing entry is recognised by the same contact, date-time,
        // type and made-or-received values; two old entries that share all four map onto one new
        // row.
        String query = " select ID"+
                       " from   tblContactHistory"+
                       " where  ContactID = "+contactID+
                       " and    ContactDateTime = "+contactDateTime.getDBQueryDateTime()+
                       " and    ContactType = "+type+
                       " and    MadeOrReceived = "+madeOrReceived;
        ResultSet resultSet = Params.db_statement.executeQuery(query);
        if(resultSet.next())
        {
          contactHistoryID = resultSet.getInt(1);
          exists = true;
        }// if
        resultSet.close();

        if(exists)
        {
          saveStatement = " update tblContactHistory set"+
                          "    ContactDateTime = "+contactDateTime.getDBDateTime()+","+
                          "        ContactType = "+type+","+
                          "        MadeOrReceived = "+madeOrReceived+","+
                          "        UserID = "+userID+","+
                          "        ContactNotes = "+contactNotes+","+
                          "        Filename = "+filename+","+
                          "        EmailID = "+emailID+","+
                          "        LetterID = "+letterID+","+
                          "        TaskID = "+taskID+
                          " where  ContactID = "+contactID+
                          " and    ID = "+contactHistoryID;
          Params.db_statement.executeUpdate(saveStatement);
        }// if
        else
        {
          // New history IDs are numbered per contact, one above the current highest, rather than
          // from IDGenerator.
          contactHistoryID = getContactHistoryID(contactID);
          saveStatement = " insert into tblContactHistory"+
                          "   (ContactID,"+
                          "    ID,"+
                          "    ContactDateTime,"+
                          "    ContactType,"+
                          "    MadeOrReceived,"+
                          "    UserID,"+
                          "    ContactNotes,"+
                          "    Filename,"+
                          "    EmailID,"+
                          "    LetterID,"+
                          "    TaskID)"+
                          " values ("+
                          contactID+","+
                          contactHistoryID+","+
                          contactDateTime.getDBDateTime()+","+
                          type+","+
                          madeOrReceived+","+
                          userID+","+
                          contactNotes+","+
                          filename+","+
                          emailID+","+
                          letterID+","+
                          taskID+")";
          Params.db_statement.executeUpdate(saveStatement);
        }// else
      }// try
      catch(SQLException ex)
      {
        System.out.println(saveStatement);
        try{Params.db.rollback();}catch(SQLException e){}
        throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
      }// catch
      catch(Exception ex)
      {
        try{Params.db.rollback();}catch(SQLException e){}
        throw ex;
      }// catch
    }// migrateContactHistory

    /**
     * Returns one more than the highest history ID for the contact. With IDs 1, 2 and 3 present
     * the result is 4; with none, max returns NULL, getInt reads it as 0 and the first entry gets
     * 1.
     */
    private int getContactHistoryID(long contactID)
      throws Exception
    {
      int contactHistoryID = 0;

      String query = " select max(ID)"+
                     " from   tblContactHistory"+
                     " where  ContactID = "+contactID;
      try
      {
        ResultSet resultSet = Params.db_statement.executeQuery(query);
        if(resultSet.next())
          contactHistoryID = resultSet.getInt(1);
        resultSet.close();
      }// try
      catch(SQLException ex)
      {
        throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
      }// catch

      contactHistoryID++;
      return(contactHistoryID);
    }// getContactHistoryID

    /**
     * Copies one old email, its fields and attachment list, into tblEmail, matched by OldID, and
     * returns the new email ID. If the old email row is missing the new row is still written, with
     * null text fields and the default attachments value.
     */
    private long migrateEmail(long oldEmailID)
      throws Exception
    {
      long emailID            = 0;
      String fromList         = null;
      String toList           = null;
      String ccList           = null;
      String bccList          = null;
      String subject          = null;
      LightDateTimeField dateSent = new LightDateTimeField();
      dateSent.setDisplayFormat(Params.dateTimeFormat, Params.dateDelimiter, Params.timeDelimiter, Params.dateTimeDBFormat);
      String messageContentType = null;
      String messageText = null;
      // Starts as the quoted literal 'F' so a missing old row still writes F; when the row exists
      // the old value replaces it and is quoted below.
      String attachments = "'F'";
      int importanceType = 0;
      String saveStatement = "";
      boolean exists = false;

      try
      {
        String query4 = " select FromList,"+
                        "        ToList,"+
                        "        CCList,"+
                        "        BCCList,"+
                        "        Subject,"+
                        "        SentReceivedDate,"+
                        "        MessageContentType,"+
                        "        MessageText,"+
                        "        Attachments,"+
                        "        Importance"+
                        " from   tblEmail"+
                        " where  ID = "+oldEmailID;

        // old_db_statement4 is used because old_db_statement3 still holds the open contact-history
        // result set in migrateCustomerDetails.
        ResultSet resultSet4 = Params.old_db_statement4.executeQuery(query4);
        if(resultSet4.next())
        {
          fromList                           = resultSet4.getString(1);
          toList                             = resultSet4.getString(2);
          ccList                             = resultSet4.getString(3);
          bccList                            = resultSet4.getString(4);
          subject                            = resultSet4.getString(5);
          dateSent.setDateTime(resultSet4.getTimestamp(6));
          messageContentType                 = resultSet4.getString(7);
          messageText                        = resultSet4.getString(8);
          attachments                        = resultSet4.getString(9);
          importanceType                     = resultSet4.getInt(10);
          // Email values are quoted as they are, without the trimming used for customer fields, so
          // the message text keeps its leading and trailing whitespace.
          if(fromList != null)
            fromList = "'"+StringManager.SQLStringFormat(fromList)+"'";
          if(toList != null)
            toList = "'"+StringManager.SQLStringFormat(toList)+"'";
          if(ccList != null)
            ccList = "'"+StringManager.SQLStringFormat(ccList)+"'";
          if(bccList != null)
            bccList = "'"+StringManager.SQLStringFormat(bccList)+"'";
          if(subject != null)
            subject = "'"+StringManager.SQLStringFormat(subject)+"'";
          if(messageContentType != null)
            messageContentType = "'"+StringManager.SQLStringFormat(messageContentType)+"'";
          if(messageText != null)
            messageText = "'"+StringManager.SQLStringFormat(messageText)+"'";
          if(attachments != null)
            attachments = "'"+StringManager.SQLStringFormat(attachments)+"'";
        }// if
        resultSet4.close();

        String query = " select ID"+
                       " from   tblEmail"+
                       " where  OldID = "+oldEmailID;
        ResultSet resultSet = Params.db_statement.executeQuery(query);
        if(resultSet.next())
        {
          emailID = resultSet.getLong(1);
          exists = true;
        }// if
        resultSet.close();

        if(exists)
        {
          saveStatement = " update tblEmail set"+
                          "    FromList = "+fromList+","+
                          "        ToList = "+toList+","+
                          "        CCList = "+ccList+","+
                          "        BCCList = "+bccList+","+
                          "        Subject = "+subject+","+
                          "        SentReceivedDate = "+dateSent.getDBDateTime()+","+
                          "        MessageContentType = "+messageContentType+","+
                          "        Attachments = "+attachments+","+
                          "        Importance = "+importanceType+","+
                          "        MessageText = "+messageText+
                          " where  ID = "+emailID;
          Params.db_statement.executeUpdate(saveStatement);
        }// if
        else
        {
          emailID = IDGenerator.getID("tblEmail", "ID");
          saveStatement = " insert into tblEmail"+
                          "\t(ID,"+
                          "    OldID,"+
                          "\t FromList,"+
                          "\t ToList,"+
                          "\t CCList,"+
                          "\t BCCList,"+
                          "\t Subject,"+
                          "\t SentReceivedDate,"+
                          "\t MessageContentType,"+
                          "\t Attachments,"+
                          "\t Importance,"+
                          "\t MessageText)"+
                          " values ("+
                          emailID+","+
                          oldEmailID+","+
                          fromList+","+
                          toList+","+
                          ccList+","+
                          bccList+","+
                          subject+","+
                          dateSent.getDBDateTime()+","+
                          messageContentType+","+
                          attachments+","+
                          importanceType+","+
                          messageText+")";
          Params.db_statement.executeUpdate(saveStatement);
        }// else

        // Attachments are keyed by the new email ID and the old attachment number; only missing
        // pairs are inserted, so existing attachment rows are never updated.
        query4 = " select AttachmentID,"+
                 "        Filename"+
                 " from   tblEmailAttachment"+
                 " where  EmailID = "+oldEmailID;
        resultSet4 = Params.old_db_statement4.executeQuery(query4);
        while(resultSet4.next())
        {
          int emailAttachmentID = resultSet4.getInt(1);
          String filename = resultSet4.getString(2);
          if(filename != null)
            filename = "'"+StringManager.SQLStringFormat(filename)+"'";

          exists = false;
          query = " select 0"+
                  " from   tblEmailAttachment"+
                  " where  EmailID = "+emailID+
                  " and    AttachmentID = "+emailAttachmentID;
          resultSet = Params.db_statement.executeQuery(query);
          if(resultSet.next())
            exists = true;
          resultSet.close();

          if(!exists)
          {
            saveStatement = " insert into tblEmailAttachment"+
                            "   (EmailID,"+
                            "    AttachmentID,"+
                            "    Filename)"+
                            " values ("+
                            emailID+","+
                            emailAttachmentID+","+
                            filename+")";
            Params.db_statement.executeUpdate(saveStatement);
          }// if
        }// while
        resultSet4.close();
      }// try
      catch(SQLException ex)
      {
        System.out.println(saveStatement);
        try{Params.db.rollback();}catch(SQLException e){}
        throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
      }// catch
      catch(Exception ex)
      {
        try{Params.db.rollback();}catch(SQLException e){}
        throw ex;
      }// catch

      return(emailID);
    }// migrateEmail

    /**
     * Copies one old letter's text into tblLetter, updating the row found by OldID or inserting a
     * new one, and returns the new letter ID; a missing old row writes NULL text.
     */
    private long migrateLetter(long oldLetterID)
      throws Exception
    {
      long letterID = 0;
      String letterText = null;
      String saveStatement = "";
      boolean exists = false;

      try
      {
        String query4 = " select LetterText"+
                        " from   tblLetter"+
                        " where  ID = "+oldLetterID;

        ResultSet resultSet4 = Params.old_db_statement4.executeQuery(query4);
        if(resultSet4.next())
        {
          letterText = resultSet4.getString(1);
          if(letterText != null)
            letterText = "'"+StringManager.SQLStringFormat(letterText)+"'";
        }// if
        resultSet4.close();

        String query = " select ID"+
                       " from   tblLetter"+
                       " where  OldID = "+oldLetterID;
        ResultSet resultSet = Params.db_statement.executeQuery(query);
        if(resultSet.next())
        {
          letterID = resultSet.getLong(1);
          exists = true;
        }// if
        resultSet.close();

        if(exists)
        {
          saveStatement = " update tblLetter set"+
                          "    LetterText = "+letterText+
                          " where  ID = "+letterID;
          Params.db_statement.executeUpdate(saveStatement);
        }// if
        else
        {
          letterID = IDGenerator.getID("tblLetter", "ID");
          saveStatement = " insert into tblLetter"+
                          "\t(ID,"+
                          "    OldID,"+
                          "\t LetterText)"+
                          " values ("+
                          letterID+","+
                          oldLetterID+","+
                          letterText+")";
          Params.db_statement.executeUpdate(saveStatement);
        }// else
      }// try
      catch(SQLException ex)
      {
        System.out.println(saveStatement);
        try{Params.db.rollback();}catch(SQLException e){}
        throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
      }// catch
      catch(Exception ex)
      {
        try{Params.db.rollback();}catch(SQLException e){}
        throw ex;
      }// catch

      return(letterID);
    }// migrateLetter

    /**
     * Copies one old task into tblTask, matched by OldID, ties it to the given new contact ID and
     * returns the new task ID.
     */
    private long migrateTask(long oldTaskID, long contactID)
      throws Exception
    {
      long taskID = 0;
      int taskType = 0;
      LightDateField taskDate = new LightDateField();
      LightDateTimeField taskTime = new LightDateTimeField();
      int taskDuration = 0;
      String userID = null;
      String userName = null;
      // These defaults are written when the old task row is missing: Reminder, ReminderDismissed
      // and Closed become 'F' after quoting and the numeric fields stay 0.
      String reminder = "F";
      int reminderValue = 0;
      LightDateTimeField reminderDateTime = new LightDateTimeField();
      String reminderDismissed = "F";
      String closed = "F";
      String taskNotes = null;
      String postTaskNotes = null;
      taskDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
      taskTime.setDisplayFormat(Params.dateTimeFormat, Params.dateDelimiter, Params.timeDelimiter, Params.dateTimeDBFormat);
      reminderDateTime.setDisplayFormat(Params.dateTimeFormat, Params.dateDelimiter, Params.timeDelimiter, Params.dateTimeDBFormat);
      String saveStatement = "";
      boolean exists = false;

      try
      {
        String query4 = " select tblTask.TaskType,"+
                        "\t tblTask.TaskDate,"+
                        "\t tblTask.TaskTime,"+
                        "\t tblTask.TaskDuration,"+
                        "\t tblTask.UserID,"+
                        "\t tblUser.UserName,"+
                        "\t tblTask.Reminder,"+
                        "\t tblTask.ReminderValue,"+
                        "\t tblTask.ReminderDateTime,"+
                        "\t tblTask.ReminderDismissed,"+
                        "\t tblTask.Closed,"+
                        "\t tblTask.Notes,"+
                        "\t tblTask.PostTaskNotes"+
                        " from   tblTask left join tblUser on"+
                        "     tblUser.UserID = tblTask.UserID"+
                        " where  ID = "+oldTaskID;

        // The old task is read through old_db_statement4, whose earlier result sets in this call
        // have been closed.
        ResultSet resultSet4 = Params.old_db_statement4.executeQuery(query4);
        if(resultSet4.next())
        {
          taskType               = resultSet4.getInt(1);
          taskDate.setDate(resultSet4.getDate(2));
          taskTime.setDateTime(resultSet4.getTimestamp(3));
          taskDuration           = resultSet4.getInt(4);
          userID                 = resultSet4.getString(5);
          userName               = resultSet4.getString(6);
          reminder               = resultSet4.getString(7);
          reminderValue          = resultSet4.getInt(8);
          reminderDateTime.setDateTime(resultSet4.getTimestamp(9));
          reminderDismissed      = resultSet4.getString(10);
          closed                 = resultSet4.getString(11);
          taskNotes              = resultSet4.getString(12);
          postTaskNotes          = resultSet4.getString(13);
        }// if
        resultSet4.close();

        // Called before the user ID is quoted, as in migrateContactHistory, so the task's user
        // exists in tblUser before UserID is written.
        migrateUser(userID, userName);

        if(userID != null)
          userID = "'"+StringManager.SQLStringFormat(userID)+"'";
        if(reminder != null)
          reminder = "'"+StringManager.SQLStringFormat(reminder)+"'";
        if(reminderDismissed != null)
          reminderDismissed = "'"+StringManager.SQLStringFormat(reminderDismissed)+"'";
        if(closed != null)
          closed = "'"+StringManager.SQLStringFormat(closed)+"'";
        if(taskNotes != null)
          taskNotes = "'"+StringManager.SQLStringFormat(taskNotes)+"'";
        if(postTaskNotes != null)
          postTaskNotes = "'"+StringManager.SQLStringFormat(postTaskNotes)+"'";

        String query = " select ID"+
                       " from   tblTask"+
                       " where  OldID = "+oldTaskID;
        ResultSet resultSet = Params.db_statement.executeQuery(query);
        if(resultSet.next())
        {
          taskID = resultSet.getLong(1);
          exists = true;
        }// if
        resultSet.close();

        if(exists)
        {
          // An existing task is re-pointed at the contact passed in, so a task referenced from
          // several history rows ends up on the contact processed last.
          saveStatement = " update tblTask set"+
                          "    ContactID = "+contactID+","+
                          "        TaskType = "+taskType+","+
                          "        TaskDate = "+taskDate.getDBDate()+","+
                          "        TaskTime = "+taskTime.getDBDateTime()+","+
                          "        TaskDuration = "+taskDuration+","+
                          "        UserID = "+userID+","+
                          "        Reminder = "+reminder+","+
                          "        ReminderValue = "+reminderValue+","+
                          "        ReminderDateTime = "+reminderDateTime.getDBDateTime()+","+
                          "        ReminderDismissed = "+reminderDismissed+","+
                          "        Closed = "+closed+","+
                          "        Notes = "+taskNotes+","+
                          "        PostTaskNotes = "+postTaskNotes+
                          " where  ID = "+taskID;
          Params.db_statement.executeUpdate(saveStatement);
        }// if
        else
        {
          taskID = IDGenerator.getID("tblTask", "ID");
          saveStatement = " insert into tblTask"+
                          "   (ID,"+
                          "    OldID,"+
                          "    ContactID,"+
                          "    TaskType,"+
                          "    TaskDate,"+
                          "    TaskTime,"+
                          "    TaskDuration,"+
                          "    UserID,"+
                          "    Reminder,"+
                          "    ReminderValue,"+
                          "    ReminderDateTime,"+
                          "    ReminderDismissed,"+
                          "    Closed,"+
                          "    Notes,"+
                          "    PostTaskNotes)"+
                          " values ("+
                          taskID+","+
                          oldTaskID+","+
                          contactID+","+
                          taskType+","+
                          taskDate.getDBDate()+","+
                          taskTime.getDBDateTime()+","+
                          taskDuration+","+
                          userID+","+
                          reminder+","+
                          reminderValue+","+
                          reminderDateTime.getDBDateTime()+","+
                          reminderDismissed+","+
                          closed+","+
                          taskNotes+","+
                          postTaskNotes+")";
          Params.db_statement.executeUpdate(saveStatement);
        }// else
      }// try
      catch(SQLException ex)
      {
        System.out.println(saveStatement);
        try{Params.db.rollback();}catch(SQLException e){}
        throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
      }// catch
      catch(Exception ex)
      {
        try{Params.db.rollback();}catch(SQLException e){}
        throw ex;
      }// catch

      return(taskID);
    }// migrateTask

    /**
     * Maps an address type name to its ID in the new tblAddressType, inserting the name with a
     * generated ID when it is not found; null or empty text returns 0 without touching the
     * database.
     */
    private int migrateAddressType(String addressType)
      throws Exception
    {
      int addressTypeID    = 0;

      if((addressType != null) && (!addressType.equals("")))
      {
        addressType = "'"+StringManager.SQLStringFormat(addressType.trim())+"'";

        boolean exists = false;
        String query = " select ID"+
                       " from   tblAddressType"+
                       " where  Name = "+addressType;
        try
        {
          ResultSet resultSet = Params.db_statement.executeQuery(query);
          if(resultSet.next())
          {
            addressTypeID = resultSet.getInt(1);
            exists = true;
          }// if
          resultSet.close();

          if(!exists)
          {
            // The generated ID is narrowed to int because the caller and tblCustomer.AddressTypeID
            // are handled as int here.
            addressTypeID = (int)IDGenerator.getID("tblAddressType", "ID");
            String saveStatement = " insert into tblAddressType"+
                                   "   (ID,"+
                                   "    Name)"+
                                   " values ("+
                                   addressTypeID+","+
                                   addressType+")";
            Params.db_statement.executeUpdate(saveStatement);
          }// if
        }// try
        catch(SQLException ex)
        {
          try{Params.db.rollback();}catch(SQLException e){}
          throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
        }// catch
        catch(Exception ex)
        {
          try{Params.db.rollback();}catch(SQLException e){}
          throw ex;
        }// catch
      }// if

      return(addressTypeID);
    }// migrateAddressType

    /**
     * Maps a contact position name to its ID in tblContactPosition, inserting it when missing;
     * null or empty text returns 0.
     */
    private int migrateContactPosition(String contactPosition)
      throws Exception
    {
      int contactPositionID    = 0;

      if((contactPosition != null) && (!contactPosition.equals("")))
      {
        contactPosition = "'"+StringManager.SQLStringFormat(contactPosition.trim())+"'";

        boolean exists = false;
        String query = " select ID"+
                       " from   tblContactPosition"+
                       " where  Name = "+contactPosition;
        try
        {
          ResultSet resultSet = Params.db_statement.executeQuery(query);
          if(resultSet.next())
          {
            contactPositionID = resultSet.getInt(1);
            exists = true;
          }// if
          resultSet.close();

          if(!exists)
          {
            contactPositionID = (int)IDGenerator.getID("tblContactPosition", "ID");
            String saveStatement = " insert into tblContactPosition"+
                                   "   (ID,"+
                                   "    Name)"+
                                   " values ("+
                                   contactPositionID+","+
                                   contactPosition+")";
            Params.db_statement.executeUpdate(saveStatement);
          }// if
        }// try
        catch(SQLException ex)
        {
          try{Params.db.rollback();}catch(SQLException e){}
          throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
        }// catch
        catch(Exception ex)
        {
          try{Params.db.rollback();}catch(SQLException e){}
          throw ex;
        }// catch
      }// if

      return(contactPositionID);
    }// migrateContactPosition

    /**
     * Makes sure the new tblUser has a row for the given user ID, inserting it with the given name
     * when missing; a null or empty ID does nothing.
     */
    private void migrateUser(String userID, String userName)
      throws Exception
    {
      if((userID != null) && (!userID.equals("")))
      {
        userID = "'"+StringManager.SQLStringFormat(userID.trim())+"'";
        if(userName != null)
          userName = "'"+StringManager.SQLStringFormat(userName.trim())+"'";

        boolean exists = false;
        String query = " select 0"+
                       " from   tblUser"+
                       " where  UserID = "+userID;
        try
        {
          ResultSet resultSet = Params.db_statement.executeQuery(query);
          if(resultSet.next())
            exists = true;
          resultSet.close();

          // Existing users are left as they are, so a name that differs between the two databases
          // is not updated.
          if(!exists)
          {
            String saveStatement = " insert into tblUser"+
                                   "   (UserID,"+
                                   "    UserName)"+
                                   " values ("+
                                   userID+","+
                                   userName+")";
            Params.db_statement.executeUpdate(saveStatement);
          }// if
        }// try
        catch(SQLException ex)
        {
          try{Params.db.rollback();}catch(SQLException e){}
          throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
        }// catch
        catch(Exception ex)
        {
          try{Params.db.rollback();}catch(SQLException e){}
          throw ex;
        }// catch
      }// if
    }// migrateUser

    /**
     * Maps an old customer ID to the new tblCustomer ID through OldID; used by the second pass,
     * when every existing old customer has been copied.
     */
    private long getCustomerID(long oldCustomerID)
      throws Exception
    {
      long customerID = 0;
      boolean exists = false;

      String query = " select ID"+
                     " from   tblCustomer"+
                     " where  OldID = "+oldCustomerID;
      try
      {
        ResultSet resultSet = Params.db_statement.executeQuery(query);
        if(resultSet.next())
        {
          customerID = resultSet.getLong(1);
          exists = true;
        }// if
        resultSet.close();
      }// try
      catch(SQLException ex)
      {
        throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
      }// catch

      // When no copied customer matches, the old name is fetched only to print a console message
      // and 0 is returned, so the link is stored as 0 instead of stopping the migration.
      if(!exists)
      {
        String customerName = "";
        String query2 = " select Name"+
                        " from   tblCustomer"+
                        " where  ID = "+oldCustomerID;
        try
        {
          ResultSet resultSet2 = Params.old_db_statement2.executeQuery(query2);
          if(resultSet2.next())
            customerName = resultSet2.getString(1);
          resultSet2.close();
        }// try
        catch(SQLException ex)
        {
          throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
        }// catch
        System.out.println("No customer record found for customer: " + customerName + " (ID:"+oldCustomerID+")");
      }// if

      return(customerID);
    }// getCustomerID

    /**
     * Resolves the group name to a tblCustomerGroup ID, creating the group when missing, and then
     * links the customer to it; null or empty names are skipped.
     */
    private void migrateCustomerGroup(long customerID, String customerGroupName, boolean mainGrp)
      throws Exception
    {
      if((customerGroupName != null) && (!customerGroupName.equals("")))
      {
        customerGroupName = "'"+StringManager.SQLStringFormat(customerGroupName.trim())+"'";
        String mainGroup = "'F'";
        if(mainGrp)
          mainGroup = "'T'";

        int customerGroupID = 0;
        boolean exists = false;
        String saveStatement = "";

        String query = " select ID"+
                       " from   tblCustomerGroup"+
                       " where  Name = "+customerGroupName;
        try
        {
          ResultSet resultSet = Params.db_statement.executeQuery(query);
          if(resultSet.next())
          {
            customerGroupID = resultSet.getInt(1);
            exists = true;
          }// if
          resultSet.close();

          if(!exists)
          {
            customerGroupID = (int)IDGenerator.getID("tblCustomerGroup", "ID");
            saveStatement = " insert into tblCustomerGroup"+
                            "   (ID,"+
                            "    Name)"+
                            " values ("+
                            customerGroupID+","+
                            customerGroupName+")";
            Params.db_statement.executeUpdate(saveStatement);
          }// if
        }// try
        catch(SQLException ex)
        {
          try{Params.db.rollback();}catch(SQLException e){}
          throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
        }// catch
        catch(Exception ex)
        {
          try{Params.db.rollback();}catch(SQLException e){}
          throw ex;
        }// catch

        // An existing customer-group link is kept as it is, so its MainGroup value is not
        // refreshed on a repeat run.
        exists = false;
        query = " select 0"+
                " from   tblCustomerGroups"+
                " where  CustomerID = "+customerID+
                " and    CustomerGroupID = "+customerGroupID;
        try
        {
          ResultSet resultSet = Params.db_statement.executeQuery(query);
          if(resultSet.next())
            exists = true;
          resultSet.close();

          if(!exists)
          {
            saveStatement = " insert into tblCustomerGroups"+
                            "   (CustomerID,"+
                            "    CustomerGroupID,"+
                            "    MainGroup)"+
                            " values ("+
                            customerID+","+
                            customerGroupID+","+
                            mainGroup+")";
            Params.db_statement.executeUpdate(saveStatement);
          }// if
        }// try
        catch(SQLException ex)
        {
          try{Params.db.rollback();}catch(SQLException e){}
          throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
        }// catch
        catch(Exception ex)
        {
          try{Params.db.rollback();}catch(SQLException e){}
          throw ex;
        }// catch
      }// if
    }// migrateCustomerGroup

    /**
     * Adds one authorised name for sales orders to the new customer unless the same name is
     * already recorded for it; null or empty names are skipped.
     */
    private void migrateCustomerSOAuthority(long customerID, String authorisedName)
      throws Exception
    {
      if((authorisedName != null) && (!authorisedName.equals("")))
      {
        authorisedName = "'"+StringManager.SQLStringFormat(authorisedName.trim())+"'";

        boolean exists = false;
        String saveStatement = "";

        String query = " select 0"+
                       " from   tblCustomerSOAuthority"+
                       " where  CustomerID = "+customerID+
                       " and    AuthorisedName = "+authorisedName;
        try
        {
          ResultSet resultSet = Params.db_statement.executeQuery(query);
          if(resultSet.next())
            exists = true;
          resultSet.close();

          if(!exists)
          {
            // IDs are numbered per customer, one above that customer's current highest.
            int ID = getCustomerSOAuthorityID(customerID);
            saveStatement = " insert into tblCustomerSOAuthority"+
                            "   (CustomerID,"+
                            "    ID,"+
                            "    AuthorisedName)"+
                            " values ("+
                            customerID+","+
                            ID+","+
                            authorisedName+")";
            Params.db_statement.executeUpdate(saveStatement);
          }// if
        }// try
        catch(SQLException ex)
        {
          try{Params.db.rollback();}catch(SQLException e){}
          throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
        }// catch
        catch(Exception ex)
        {
          try{Params.db.rollback();}catch(SQLException e){}
          throw ex;
        }// catch
      }// if
    }// migrateCustomerSOAuthority

    /**
     * Returns one more than the highest authority ID for the customer: with 1 and 2 present the
     * result is 3; with none, NULL reads as 0 and the result is 1.
     */
    private int getCustomerSOAuthorityID(long customerID)
      throws Exception
    {
      int ID = 0;

      String query = " select max(ID)"+
                     " from   tblCustomerSOAuthority"+
                     " where  CustomerID = "+customerID;
      try
      {
        ResultSet resultSet = Params.db_statement.executeQuery(query);
        if(resultSet.next())
          ID = resultSet.getInt(1);
        resultSet.close();
      }// try
      catch(SQLException ex)
      {
        throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
      }// catch

      ID++;
      return(ID);
    }// getCustomerSOAuthorityID

    /**
     * Copies one marketing invoice for the new customer, inserting a new row with a generated ID
     * or updating the row found by OldID; the amount is written as Java prints the float, such as
     * 12.5.
     */
    private void migrateCustomerMarketingInvoice(long customerID,
                                                 long oldMarketingInvoiceID,
                                                 LightDateField invoiceDate,
                                                 String invoiceNumber,
                                                 float invoiceAmount,
                                                 String notes)
      throws Exception
    {
      long marketingInvoiceID = 0;
      String saveStatement = "";
      boolean exists = false;

      if(invoiceNumber != null)
        invoiceNumber = "'"+StringManager.SQLStringFormat(invoiceNumber.trim())+"'";
      if(notes != null)
        notes = "'"+StringManager.SQLStringFormat(notes.trim())+"'";

      String query = " select ID"+
                     " from   tblMarketingInvoice"+
                     " where  OldID = "+oldMarketingInvoiceID;
      try
      {
        ResultSet resultSet = Params.db_statement.executeQuery(query);
        if(resultSet.next())
        {
          marketingInvoiceID = resultSet.getLong(1);
          exists = true;
        }// if
        resultSet.close();

        // An existing invoice keeps its CustomerID; only date, number, amount and notes are
        // refreshed.
        if(!exists)
        {
          marketingInvoiceID = IDGenerator.getID("tblMarketingInvoice", "ID");
          saveStatement = " insert into tblMarketingInvoice"+
                          "   (ID,"+
                          "    OldID,"+
                          "    CustomerID,"+
                          "    InvoiceDate,"+
                          "    InvoiceNumber,"+
                          "    InvoiceAmount,"+
                          "    Notes)"+
                          " values ("+
                          marketingInvoiceID+","+
                          oldMarketingInvoiceID+","+
                          customerID+","+
                          invoiceDate.getDBDate()+","+
                          invoiceNumber+","+
                          invoiceAmount+","+
                          notes+")";
          Params.db_statement.executeUpdate(saveStatement);
        }// if
        else
        {
          saveStatement = " update tblMarketingInvoice set"+
                          "    InvoiceDate = "+invoiceDate.getDBDate()+","+
                          "        InvoiceNumber = "+invoiceNumber+","+
                          "        InvoiceAmount = "+invoiceAmount+","+
                          "        Notes = "+notes+
                          " where  ID = "+marketingInvoiceID;
          Params.db_statement.executeUpdate(saveStatement);
        }// else
      }// try
      catch(SQLException ex)
      {
        try{Params.db.rollback();}catch(SQLException e){}
        throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
      }// catch
      catch(Exception ex)
      {
        try{Params.db.rollback();}catch(SQLException e){}
        throw ex;
      }// catch
    }// migrateCustomerMarketingInvoice

    /**
     * Second-pass step for one customer: converts the three old link IDs to new customer IDs and
     * writes them, with a recomputed national account flag, onto the customer copied in the first
     * pass.
     */
    private void migrateCustomerLinks(long oldCustomerID,
                                      String customerName,
                                      long oldHeadOfficeCustomerID,
                                      long oldPrimaryRTMCustomerID,
                                      long oldSecondaryRTMCustomerID)
      throws Exception
    {
      long customerID = 0;
      boolean exists = false;

      // A link that is 0 or points at the customer itself is stored as 0; any other old ID is
      // mapped through getCustomerID, which also returns 0 when the target was never copied.
      long headOfficeCustomerID = 0;
      if((oldHeadOfficeCustomerID != 0) && (oldHeadOfficeCustomerID != oldCustomerID))
        headOfficeCustomerID = getCustomerID(oldHeadOfficeCustomerID);
      long primaryRTMCustomerID = 0;
      if((oldPrimaryRTMCustomerID != 0) && (oldPrimaryRTMCustomerID != oldCustomerID))
        primaryRTMCustomerID = getCustomerID(oldPrimaryRTMCustomerID);
      long secondaryRTMCustomerID = 0;
      if((oldSecondaryRTMCustomerID != 0) && (oldSecondaryRTMCustomerID != oldCustomerID))
        secondaryRTMCustomerID = getCustomerID(oldSecondaryRTMCustomerID);

      int customerTypeID = 0;
      String nationalAccount = "'F'";
      // CustomerTypeID and NationalAccount are read back from the row written in the first pass,
      // so the flag set for head offices there is kept.
      String query = " select ID,"+
                     "        CustomerTypeID,"+
                     "        NationalAccount"+
                     " from   tblCustomer"+
                     " where  OldID = "+oldCustomerID;
      try
      {
        ResultSet resultSet = Params.db_statement.executeQuery(query);
        if(resultSet.next())
        {
          customerID = resultSet.getLong(1);
          customerTypeID = resultSet.getInt(2);
          // The stored value comes back unquoted, such as T, and is wrapped in quotes so it can be
          // written back; a NULL value stays null and is written as NULL.
          nationalAccount = resultSet.getString(3);
          if(nationalAccount != null)
            nationalAccount = "'"+nationalAccount+"'";
          exists = true;
        }// if
        resultSet.close();

        // A customer missing here means its first-pass copy failed or was skipped, and the whole
        // migration stops with its name in the message.
        if(!exists)
          throw new Exception("Could not find customer record for: " + customerName);

        // A customer that is not itself a head office becomes a national account when its head
        // office has a tblNationalAccount row; otherwise it keeps the value read above.
        if((customerTypeID != 4) && (headOfficeCustomerID != 0))
        {
          query = " select ID"+
                  " from   tblNationalAccount"+
                  " where  HOCustomerID = "+headOfficeCustomerID;
          resultSet = Params.db_statement.executeQuery(query);
          if(resultSet.next())
            nationalAccount = "'T'";
          resultSet.close();
        }// if

        String saveStatement = " update tblCustomer set"+
                               "    HOCustomerID = "+headOfficeCustomerID+","+
                               "\t     PrimaryRTMCustomerID = "+primaryRTMCustomerID+","+
                               "\t     SecondaryRTMCustomerID = "+secondaryRTMCustomerID+","+
                               "\t     NationalAccount = "+nationalAccount+
                               " where  ID = "+customerID;
        Params.db_statement.executeUpdate(saveStatement);
      }// try
      catch(SQLException ex)
      {
        try{Params.db.rollback();}catch(SQLException e){}
        throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
      }// catch
      catch(Exception ex)
      {
        try{Params.db.rollback();}catch(SQLException e){}
        throw ex;
      }// catch
    }// migrateCustomerLinks
  }// class MigrateDataThread
}// class MigrateCustomers
