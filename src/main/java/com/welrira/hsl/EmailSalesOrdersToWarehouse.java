/*
 * Emails pending sales orders as PDF attachments and records that they were sent, while showing
 * progress in a dialog. The constructor builds and shows the dialog. Start launches the inner
 * worker thread, which counts the orders flagged for warehouse email that have no sent date-time,
 * then walks them one by one. For each order it mails a delivery-note PDF to the warehouse
 * addresses and a sales-order PDF to the customer and sales rep, then stamps the order. The worker
 * shares recordCount and numberOfRecords with setProgress, and Cancel or closing the window clears
 * a flag the worker checks after each order.
 */
package com.welrira.hsl;

import com.moyosoft.connector.ms.outlook.Outlook;
import com.welrira.textfields.LightDateTimeField;
import com.welrira.utils.EscapeDialog;
import com.welrira.utils.StringManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Desktop;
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
import java.io.File;
import java.net.URI;
import java.net.URLEncoder;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.NumberFormat;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.border.EmptyBorder;

import org.jdesktop.jdic.desktop.Message;

/**
 * Owns the dialog, its controls and the progress counters, all of which the inner worker thread
 * reads and writes directly.
 */
public class EmailSalesOrdersToWarehouse
{
  /**
   * Total pending orders counted by the worker's init before any mail is sent; used as the
   * progress denominator.
   */
  private int numberOfRecords = 0;
  /**
   * Orders mailed and stamped so far in this run, incremented by the worker just before each
   * setProgress call.
   */
  private int recordCount = 0;

  private EscapeDialog dialog;
  private JProgressBar progressBar;
  private JLabel progressLabel;
  private JButton start = new JButton("Start");
  private JButton cancel = new JButton("Cancel");

  // interface variables
  private EmailSalesOrdersThread emailSalesOrdersThread = null;

  /**
   * Builds the whole dialog and makes it visible; nothing happens until the user presses Start.
   */
  public EmailSalesOrdersToWarehouse()
  {
    createDialog();
  } // constructor

  // create dialog
  private void createDialog()
  {
    // Params.frame is the shared owner window; it is also the parent of every message box this
    // class shows.
    dialog = new EscapeDialog(Params.frame,"Email Sales Orders To Warehouse",true);
    dialog.addWindowListener(new WindowAdapter()
    {
      @Override
      public void windowOpened(WindowEvent e)
      {
      }
      // Closing the window asks a running worker to stop; the worker still finishes and commits
      // the order it is on.
      @Override
      public void windowClosing(WindowEvent e)
      {
        // The null check covers a window closed before Start was ever pressed, when no worker
        // exists yet.
        if (emailSalesOrdersThread != null) emailSalesOrdersThread.cancel();
      }
      @Override
      public void windowClosed(WindowEvent e)
      {
        // Calling cancel again after windowClosing is harmless, since it only sets a flag to
        // false.
        if (emailSalesOrdersThread != null) emailSalesOrdersThread.cancel();
      }
    }); // add window listener

    progressBar = new JProgressBar(JProgressBar.HORIZONTAL,0,100);
    progressBar.setPreferredSize(new Dimension(400,25));
    progressBar.setStringPainted(true);

    progressLabel = new JLabel(" ");
    progressLabel.setFont(progressLabel.getFont().deriveFont(Font.PLAIN));
    progressLabel.setForeground(Color.black);

    // Start disables itself and enables Cancel before the worker runs, so only one worker is
    // started per press. If anything throws, both buttons are put back and the message is shown.
    start.addActionListener(new ActionListener()
    {
      @Override
      public void actionPerformed(ActionEvent ae)
      {
        try
        {
          // Any exception thrown here skips the thread creation below and lands in the catch
          // block.
          checkMand();

          start.setEnabled(false);
          cancel.setEnabled(true);

          emailSalesOrdersThread = new EmailSalesOrdersThread();
          emailSalesOrdersThread.start();
        } // try

        catch (Exception ex)
        {
          start.setEnabled(true);
          cancel.setEnabled(false);
          JOptionPane.showMessageDialog(Params.frame,ex.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
        } // catch
      } // actionPerformed
    }); // add action listener

    // Cancel stays disabled until Start has created a worker, which keeps the cancel call below
    // from reaching a null thread.
    cancel.setEnabled(false);
    cancel.addActionListener(new ActionListener()
        {
          @Override
          public void actionPerformed(ActionEvent ae)
          {
            // Only raises the stop flag; the worker notices it after finishing the current order.
            emailSalesOrdersThread.cancel();
          } // actionPerformed
        }); // add action listener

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
    // Two rows with a 10-pixel vertical gap stack Start above Cancel on the right side of the
    // dialog.
    controlPanel.setLayout(new GridLayout(2,0,0,10));
    controlPanel.add(start);
    controlPanel.add(cancel);
    controlPanel.setBorder(new EmptyBorder(20,0,35,5));

    dialog.getContentPane().add(detailBox,BorderLayout.CENTER);
    dialog.getContentPane().add(controlPanel,BorderLayout.EAST);
    dialog.pack();

    // if the dimension is larger than the screen, reset the dialog to the screensize
    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    // getSize returns a copy, so the clamping below changes only the values used for centering,
    // not the dialog itself. For example, a dialog 1200 high on a 1080 screen is treated as 540
    // high and placed at y = (1080 - 540) / 2 = 270.
    Dimension dialogSize = dialog.getSize();
    if (dialogSize.height > screenSize.height) dialogSize.height = screenSize.height / 2;
    if (dialogSize.width > screenSize.width) dialogSize.width = screenSize.width;

    // set the start up location of the dialog to the center of the screen
    dialog.setLocation((screenSize.width - dialogSize.width) / 2, (screenSize.height - dialogSize.height) / 2);

    dialog.setVisible(true);
  } //  createDialog

  // check mandatory entry fields
  private void checkMand()
  throws Exception
  {
  }

  // set progress bar
  private void setProgress()
  {
    // Percentage of orders done, rounded to the nearest whole number. For example, 3 of 8 gives
    // 37.5, which rounds to 38 and shows as "38%".
    Double progressPct = new Double(Math.round((((double) recordCount / (double) numberOfRecords) * 100)));
    int progress = progressPct.intValue();
    progressBar.setValue(progress);
    progressBar.setString(progress + "%");
    NumberFormat numberFormat = NumberFormat.getInstance();
    // The counts are formatted for the default locale, so a total such as 1200 can show with a
    // grouping separator.
    progressLabel.setText("    " + (numberFormat.format(recordCount) + " records exported [out of " + numberFormat.format(numberOfRecords) + "]"));
  } // setProgress

  // export complete
  private void exportComplete()
  {
  } // exportComplete

  // shows an error raised by the worker thread
  public void threadException(final String exceptionMessage,final String exceptionTitle)
  {
    // schedule a call on the event queue
    EventQueue.invokeLater(new Runnable()
    {
      // invokeLater only queues the message box, so the calling worker thread returns at once
      // instead of waiting for the user to dismiss it.
      @Override
      public void run()
      {
        JOptionPane.showMessageDialog(Params.frame,exceptionMessage,exceptionTitle,JOptionPane.ERROR_MESSAGE);
      } // run
    }); // Runnable
  } // threadException

  /**
   * Worker that does the database reads, report exports, mailing and stamping off the event
   * thread. It reports back through the outer class's counters, setProgress and threadException.
   */
  class EmailSalesOrdersThread extends Thread
  {
    /**
     * Cleared by cancel and read in the order loop after each order; once false it also stops
     * exportComplete from being called.
     */
    private boolean keepRunning = true;
    /**
     * Passed as the nanosecond argument to sleep, giving a 0 ms plus 1 ns pause between orders.
     */
    private int sleepTime = 1;    // (ns) yields to other threads

    private int rowId = 0;

    // run
    @Override
    public void run()
    {
      // init must run first so numberOfRecords is known before the first setProgress call in the
      // loop.
      try
      {
        init();
        emailSalesOrders();
        // On success, including after a cancel, the dialog is closed for the user.
        dialog.dispose();
      } // try

      catch (Exception e)
      {
        // On failure the dialog stays open with Start enabled again, so the user can retry; orders
        // stamped and committed earlier are not picked up again.
        start.setEnabled(true);
        cancel.setEnabled(false);
        threadException(e.getMessage(),"Error");
      } // catch
    } // run

    // Cancel
    public void cancel()
    {
      keepRunning = false;
    } // cancel

    // init
    private void init()
    throws Exception
    {
      // Uses the same filter as the main query in emailSalesOrders, so the count matches the rows
      // the loop will walk unless data changes in between.
      String countQuery = " select count(*)"
                        + " from   tblSalesOrder"
                        + " where  EmailToWarehouse = 'T' and"
                        + "        EmailedToWarehouseDateTime is null"
                        ;
      try
      {
        ResultSet resultSet = Params.db_statement2.executeQuery(countQuery);
        // count(*) always returns one row; the if only guards against an empty result set.
        if (resultSet.next()) numberOfRecords = resultSet.getInt(1);
        resultSet.close();
      } // try

      catch (SQLException ex)
      {
        // SQL errors are rewrapped with the SQL state and vendor error code so the message box
        // shows them.
        throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
      } // catch
    } // init

    // emailSalesOrders
    private void emailSalesOrders()
    throws Exception
    {
      // Probes Outlook once per run. If it cannot be opened or its current user read, useOutlook
      // becomes false and every order in this run uses one of the other two sending paths.
      Outlook outlookApplication = null;
      boolean useOutlook = true;
      String emailFromName = "";
      String emailFromList = "";

      try
      {
        // Instantiate Outlook instance
        outlookApplication = new Outlook();
        // Reading the current user is part of the probe: a failure here also switches off Outlook
        // for the run.
        emailFromName = outlookApplication.getCurrentUser().getName();
        emailFromList = outlookApplication.getCurrentUser().getName();
        // The probe instance is released straight away; sending later goes through
        // SendEmail.sendOutlookMsg rather than this object.
        outlookApplication.dispose();
      } // try

      catch (Exception ex)
      {
        ex.printStackTrace();
        useOutlook = false;
      } // catch

      // The stamp value is taken once, before the loop, so every order mailed in this run gets the
      // same EmailedToWarehouseDateTime.
      LightDateTimeField emailedToWarehouseDateTime = new LightDateTimeField();
      emailedToWarehouseDateTime.setDisplayFormat(Params.dateTimeFormat,Params.dateDelimiter,Params.timeDelimiter,Params.dateTimeDBFormat);
      emailedToWarehouseDateTime.setDateTime(Params.getCurrentTime());

      // Left joins keep orders whose warehouse, customer or sales rep row is missing. Those
      // columns then come back as SQL NULL, read as 0 by getLong or null by getString.
      String query = " select tblSalesOrder.ID,"

                   + "        tblSalesOrder.SalesOrderNumber,"
                   + "        tblSalesOrder.WarehouseID,"
                   + "        tblWarehouse.EmailSalesOrderTo,"
                   + "        tblWarehouse.EmailSalesOrderCC,"
                   + "        tblWarehouse.EmailedSalesOrderDirectory,"

                   + "        tblSalesOrder.CustomerID,"
                   + "        tblCustomer.EmailAddress,"
                   + "        tblUser.EmailAddress"

                   + " from   ((tblSalesOrder left join tblWarehouse on"
                   + "     tblWarehouse.ID = tblSalesOrder.WarehouseID)"
                   + " left join tblCustomer on"
                   + "     tblCustomer.ID = tblSalesOrder.CustomerID)"
                   + " left join tblUser on"
                   + "     tblUser.UserID = tblCustomer.SalesRep"
                   + " where  tblSalesOrder.EmailToWarehouse = 'T' and"
                   + "    tblSalesOrder.EmailedToWarehouseDateTime is null"
                   ;

      try
      {
        ResultSet resultSet = Params.db_statement2.executeQuery(query);

        // Each row is one unsent order. Both address lookups, both possible mails and the stamp
        // happen before the next row is read.
        while (resultSet.next())
        {
          long salesOrderID = resultSet.getLong(1);
          String salesOrderNumber = resultSet.getString(2);
          long warehouseID = resultSet.getLong(3);
          String warehouseEmailSalesOrderTo = resultSet.getString(4);
          String warehouseEmailSalesOrderCC = resultSet.getString(5);
          String warehouseEmailedSalesOrderDirectory = resultSet.getString(6);

          long customerID = resultSet.getLong(7);
          String customerEmailAddress = resultSet.getString(8);
          String salesRepEmailAddress = resultSet.getString(9);

          // Null text columns are turned into empty strings below, so the address checks only need
          // to test for "". The order number is trimmed but left null if absent.
          if (salesOrderNumber != null) salesOrderNumber = salesOrderNumber.trim();

          if (warehouseEmailSalesOrderTo != null) warehouseEmailSalesOrderTo = warehouseEmailSalesOrderTo.trim();
          else warehouseEmailSalesOrderTo = "";
          if (warehouseEmailSalesOrderCC != null) warehouseEmailSalesOrderCC = warehouseEmailSalesOrderCC.trim();
          else warehouseEmailSalesOrderCC = "";
          if (warehouseEmailedSalesOrderDirectory != null) warehouseEmailedSalesOrderDirectory = warehouseEmailedSalesOrderDirectory.trim();
          else warehouseEmailedSalesOrderDirectory = "";

          if (customerEmailAddress != null) customerEmailAddress = customerEmailAddress.trim();
          else customerEmailAddress = "";
          if (salesRepEmailAddress != null) salesRepEmailAddress = salesRepEmailAddress.trim();
          else salesRepEmailAddress = "";

          // Zero means no matching address row was found; that value is passed on to the report
          // runs as it is.
          long warehouseAddressID = 0;
          long customerAddressID = 0;

          // get the warehouse address
          String query2 = " select AddressID"
                        + " from   tblWarehouseAddress"
                        + " where  WarehouseID = " + warehouseID + " and"
                        + "    AddressTypeID = (select WarehouseSalesOrderAddressTypeID from tblParameters where ID = 1)"
                        ;
          // A separate statement is needed because running another query on db_statement2 would
          // close the outer result set that the loop is still reading.
          ResultSet resultSet2 = Params.db_statement3.executeQuery(query2);
          // Only the first matching address row is used when a warehouse has several of the
          // configured address type.
          if (resultSet2.next()) warehouseAddressID = resultSet2.getLong(1);
          resultSet2.close();

          // get the customer address
          query2 = " select AddressID"
                 + " from   tblCustomerAddress"
                 + " where  CustomerID = " + customerID + " and"
                 + "    AddressTypeID = (select CustomerSalesOrderAddressTypeID from tblParameters where ID = 1)"
                 ;
          resultSet2 = Params.db_statement3.executeQuery(query2);
          if (resultSet2.next()) customerAddressID = resultSet2.getLong(1);
          resultSet2.close();

          // The warehouse mail is sent when either a To or a CC address is set. An order with
          // neither gets no delivery note but is still stamped below.
          if ((warehouseEmailSalesOrderTo != null && !warehouseEmailSalesOrderTo.equals("")) ||
              (warehouseEmailSalesOrderCC != null && !warehouseEmailSalesOrderCC.equals("")))
          {
            // build the attachments
            String filename = "SO" + salesOrderNumber + ".pdf";
            // The PDF goes to the JVM temp directory. For example, order number " 1234 " becomes
            // SO1234.pdf after the earlier trim.
            File exportFile = new File(System.getProperty("java.io.tmpdir"),filename);
            // The file is registered in the shared Params.tempFiles list and is not deleted here.
            Params.tempFiles.addElement(exportFile);
            Params.crystalReport.runIrelandDeliveryNoteReport(salesOrderID,
                                                              warehouseAddressID,
                                                              customerAddressID,
                                                              4,
                                                              exportFile.getPath());
  
            String emailToList = "";
            String emailCCList = "";
            String emailSubject = "Sales Order " + salesOrderNumber;
            String emailMessage = "";
            int importanceType = 0;
  
            if (warehouseEmailSalesOrderTo != null && !warehouseEmailSalesOrderTo.equals("")) emailToList = warehouseEmailSalesOrderTo;
            if (warehouseEmailSalesOrderCC != null && !warehouseEmailSalesOrderCC.equals("")) emailCCList = warehouseEmailSalesOrderCC;
  
            // The sending path is picked per mail in this order: Outlook if the probe succeeded,
            // then the JDK desktop mailto when Params.useDesktopEmail allows it, otherwise a JDIC
            // Message.
            if (useOutlook)
            {
              SendEmail.sendOutlookMsg(emailToList,emailCCList,null,emailSubject,emailMessage,exportFile.getPath(),importanceType,null,false);
            } // if
  
            else if (Desktop.isDesktopSupported() && Params.useDesktopEmail)
            {
              // URLEncoder encodes spaces as '+', which mailto readers do not turn back into
              // spaces, so each '+' becomes %20. For example, "Sales Order 1234" becomes
              // "Sales+Order+1234" and then "Sales%20Order%201234".
              emailSubject = URLEncoder.encode(emailSubject,"UTF-8");
              emailMessage = URLEncoder.encode(emailMessage,"UTF-8");
              emailSubject = StringManager.replaceChar(emailSubject,'+',"%20");
              emailMessage = StringManager.replaceChar(emailMessage,'+',"%20");
              URI mailURI = new URI("mailto:" + emailToList + "?SUBJECT=" + emailSubject + "&BODY=" + emailMessage);
              Desktop.getDesktop().mail(mailURI);
            } // else if
  
            else
            {
              Vector<String> toAddr = new Vector<String>();
              StringTokenizer t = new StringTokenizer(emailToList,",;");
              while (t.hasMoreTokens())
              {
                String emailAddr = t.nextToken();
                toAddr.addElement(emailAddr);
              } // while
  
              Vector<String> attachmentList = new Vector<String>();
              attachmentList.addElement(exportFile.getPath());
  
              Message msg = new Message();
              msg.setToAddrs(toAddr);
              msg.setSubject(emailSubject);
              msg.setBody(emailMessage);
              msg.setAttachments(attachmentList);
              org.jdesktop.jdic.desktop.Desktop.mail(msg);
            } // else
          } // if

          // The customer mail carries the sales-order PDF and is sent when either the customer or
          // the sales rep has an address.
          if ((customerEmailAddress != null && !customerEmailAddress.equals("")) ||
              (salesRepEmailAddress != null && !salesRepEmailAddress.equals("")))
          {
            // build the attachments
            String filename = "SO" + salesOrderNumber + ".pdf";
            File exportFile = new File(System.getProperty("java.io.tmpdir"),filename);
            Params.tempFiles.addElement(exportFile);
            Params.crystalReport.runSalesOrderReport(salesOrderID,
                                                     warehouseAddressID,
                                                     customerAddressID,
                                                     false,
                                                     4,
                                                     exportFile.getPath());
  
            String emailToList = "";
            String emailCCList = "";
            String emailSubject = "Sales Order " + salesOrderNumber;
            String emailMessage = "";
            int importanceType = 0;
  
            // The customer is the main recipient with the rep copied. If the customer has no
            // address, the rep becomes the sole To recipient with no CC.
            if (customerEmailAddress != null && !customerEmailAddress.equals(""))
            {
              emailToList = customerEmailAddress;
              if (salesRepEmailAddress != null && !salesRepEmailAddress.equals("")) emailCCList = salesRepEmailAddress;
            } // if

            else if (salesRepEmailAddress != null && !salesRepEmailAddress.equals("")) emailToList = salesRepEmailAddress;
  
            // Same three-way choice of sending path as for the warehouse mail above.
            if (useOutlook)
            {
              SendEmail.sendOutlookMsg(emailToList,emailCCList,null,emailSubject,emailMessage,exportFile.getPath(),importanceType,null,false);
            } // if
  
            else if (Desktop.isDesktopSupported() && Params.useDesktopEmail)
            {
              emailSubject = URLEncoder.encode(emailSubject,"UTF-8");
              emailMessage = URLEncoder.encode(emailMessage,"UTF-8");
              emailSubject = StringManager.replaceChar(emailSubject,'+',"%20");
              emailMessage = StringManager.replaceChar(emailMessage,'+',"%20");
              URI mailURI = new URI("mailto:" + emailToList + "?SUBJECT=" + emailSubject + "&BODY=" + emailMessage);
              Desktop.getDesktop().mail(mailURI);
            } // else if
  
            else
            {
              Vector<String> toAddr = new Vector<String>();
              StringTokenizer t = new StringTokenizer(emailToList,",;");
              while (t.hasMoreTokens())
              {
                String emailAddr = t.nextToken();
                toAddr.addElement(emailAddr);
              } // while
  
              Vector<String> attachmentList = new Vector<String>();
              attachmentList.addElement(exportFile.getPath());
  
              Message msg = new Message();
              msg.setToAddrs(toAddr);
              msg.setSubject(emailSubject);
              msg.setBody(emailMessage);
              msg.setAttachments(attachmentList);
              org.jdesktop.jdic.desktop.Desktop.mail(msg);
            } // else
          } // if

          // update the emailed to warehouse date in the sales order record
          String saveStatement = " update tblSalesOrder"
                               + " set    EmailedToWarehouseDateTime = " + emailedToWarehouseDateTime.getDBDateTime()
                               + " where  ID = " + salesOrderID
                               ;
          // Every row read is stamped, whether or not any mail was sent for it, so it drops out of
          // the next run's query. The update goes through the main db_statement, while the reads
          // use db_statement2 and db_statement3.
          Params.db_statement.executeUpdate(saveStatement);

          // progress bar
          recordCount++;
          // Progress reflects completed orders only; the counter is raised after the stamp is
          // written.
          setProgress();

          // Cancel is only checked once an order has been fully mailed and stamped, so the order
          // in progress always finishes. Breaking out leaves keepRunning false, which sends
          // control to the cancel branch below.
          if (!keepRunning) break;
          // Small pause between orders so the loop gives other threads a chance to run.
          sleep(0,sleepTime);
        } // while
        resultSet.close();
      } // try

      catch (SQLException ex)
      {
        // Rollback failures are swallowed so the original database error is the one reported.
        try
        {
          Params.db.rollback();
        } // try

        catch (SQLException e)
        {
        } // catch

        // The rollback discards stamps written earlier in this run even though their mails have
        // already gone, so those orders match the query again next time.
        throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
      } // catch

      catch (Exception e)
      {
        // Non-SQL failures, such as a report export or mail error, also roll back and are rethrown
        // unchanged.
        try
        {
          Params.db.rollback();
        } // try

        catch (SQLException exp)
        {
        } // catch

        throw e;
      } // catch

      // The dated updates are committed both when the loop ran to the end and after a cancel, so
      // every order already mailed in this run keeps its stamp and is not selected again.
      try
      {
        // Reached only when the loop ends without an exception.
        Params.db.commit();
      } // try

      catch (SQLException ex)
      {
        try
        {
          Params.db.rollback();
        } // try

        catch (SQLException e)
        {
        } // catch

        throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
      } // catch

      // Runs only when the loop was not cancelled.
      if (keepRunning) exportComplete();
    } // emailSalesOrders
  } // EmailSalesOrdersThread
} // EmailSalesOrdersToWarehouse
