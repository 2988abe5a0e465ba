/*
 * Sends each sales order that is flagged for the warehouse but not yet stamped to an FTP server as
 * one PDF per order, with a progress dialog. Clicking Start launches the inner worker thread. The
 * worker counts the pending orders and reads the FTP host, user and password from the parameters
 * row. For each order it then looks up the warehouse and customer addresses, renders the report to
 * a temp file, uploads it and stamps the order with one shared timestamp. The worker updates the
 * outer counters that setProgress shows, and Cancel or closing the window clears its keepRunning
 * flag.
 */
package com.welrira.hsl;

import com.jscape.inet.ftp.FtpException;
import com.welrira.textfields.LightDateTimeField;
import com.welrira.utils.EscapeDialog;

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
import java.io.File;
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

public class FTPSalesOrdersToWarehouse {

  /**
   * Total of pending orders from the worker's count query, used as the denominator in setProgress.
   */
  private int numberOfRecords = 0;
  /**
   * Orders uploaded and stamped so far, incremented by the worker after each update.
   */
  private int recordCount = 0;

  private EscapeDialog dialog;

  private JProgressBar progressBar;
  private JLabel progressLabel;

  private JButton start = new JButton("Start");
  private JButton cancel = new JButton("Cancel");

  /**
   * Worker from the latest Start click. It stays null until then, which is why the window listener
   * checks it before cancelling.
   */
  private FTPSalesOrdersThread ftpSalesOrdersThread = null;

  public FTPSalesOrdersToWarehouse() {

    createDialog();

  }

  private void createDialog() {

    dialog = new EscapeDialog(Params.frame, "FTP Sales Orders To Warehouse", true);

    dialog.addWindowListener(new WindowAdapter() {
      public void windowOpened(WindowEvent e) {
      }

      // windowClosing covers the user closing the dialog, and windowClosed covers dispose,
      // including the worker's own dispose after success. Either way a running worker stops after
      // the order it is handling.
      public void windowClosing(WindowEvent e) {
        if (ftpSalesOrdersThread != null) {
          ftpSalesOrdersThread.cancel();
        }
      }

      public void windowClosed(WindowEvent e) {
        if (ftpSalesOrdersThread != null) {
          ftpSalesOrdersThread.cancel();
        }
      }

    });

    progressBar = new JProgressBar(JProgressBar.HORIZONTAL, 0, 100);
    progressBar.setPreferredSize(new Dimension(400, 25));
    progressBar.setStringPainted(true);
    progressLabel = new JLabel(" ");
    progressLabel.setFont(progressLabel.getFont().deriveFont(Font.PLAIN));
    progressLabel.setForeground(Color.black);

    start.addActionListener(new ActionListener() {

      public void actionPerformed(ActionEvent ae) {

        try {
          // A failure here skips the thread start and is shown below with the buttons reset.
          checkMand();

          start.setEnabled(false);
          cancel.setEnabled(true);

          // A new thread is built on each click because a Thread cannot be started twice. Any
          // earlier worker is replaced in the field.
          ftpSalesOrdersThread = new FTPSalesOrdersThread();
          ftpSalesOrdersThread.start();
        } catch (Exception ex) {
          start.setEnabled(true);
          cancel.setEnabled(false);

          JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }

      }
    });

    // Cancel stays disabled until Start has created a worker, so its listener has a thread to
    // cancel.
    cancel.setEnabled(false);

    cancel.addActionListener(new ActionListener() {

      public void actionPerformed(ActionEvent ae) {
        ftpSalesOrdersThread.cancel();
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
    controlPanel.setLayout(new GridLayout(2, 0, 0, 10));
    controlPanel.add(start);
    controlPanel.add(cancel);
    controlPanel.setBorder(new EmptyBorder(20, 0, 35, 5));

    dialog.getContentPane().add(detailBox, BorderLayout.CENTER);
    dialog.getContentPane().add(controlPanel, BorderLayout.EAST);

    dialog.pack();

    // Centres the dialog: a 1920x1080 screen and a 500x150 dialog give a location of (710, 465).
    // The clamped sizes only feed this calculation, and the dialog keeps its packed size.
    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    Dimension dialogSize = dialog.getSize();

    if (dialogSize.height > screenSize.height) {
      dialogSize.height = screenSize.height / 2;
    }
    if (dialogSize.width > screenSize.width) {
      dialogSize.width = screenSize.width;
    }

    dialog.setLocation((screenSize.width - dialogSize.width) / 2, (screenSize.height - dialogSize.height) / 2);

    dialog.setVisible(true);

  }

  private void checkMand() throws Exception {
  }

  private void setProgress() {

    // Share of orders done, rounded to a whole percent. For example, 3 of 8 gives 37.5, which
    // rounds to 38 and shows as 38% on the bar.
    Double progressPct = new Double(Math.round((recordCount / (double) numberOfRecords) * 100));

    int progress = progressPct.intValue();

    progressBar.setValue(progress);
    progressBar.setString(progress + "%");

    // Uses the default locale's grouping, so the counts in the label may show separators such as
    // 12,345.
    NumberFormat numberFormat = NumberFormat.getInstance();

    progressLabel.setText("    " + numberFormat.format(recordCount) + " records exported [out of " + numberFormat.format(numberOfRecords)
            + "]");
  }

  private void exportComplete() {

  }

  /**
   * Called from the worker thread, so the message box is queued onto the Swing event thread
   * instead of being shown directly.
   */
  public void threadException(final String exceptionMessage, final String exceptionTitle) {

    EventQueue.invokeLater(new Runnable() {

      public void run() {
        JOptionPane.showMessageDialog(Params.frame, exceptionMessage, exceptionTitle, JOptionPane.ERROR_MESSAGE);
      }

    });
  }

  /**
   * Runs the export off the event thread so the dialog can repaint. The order is init, then
   * ftpSalesOrders, then dispose.
   */
  class FTPSalesOrdersThread extends Thread {

    /**
     * Cleared by cancel(). It is checked after each order is stamped, and again to choose the
     * commit branch.
     */
    private boolean keepRunning = true;
    /**
     * Nanoseconds passed to sleep between orders, which gives a pause of 0 ms plus 1 ns.
     */
    private int sleepTime = 1;

    private int rowId = 0;

    public void run() {

      try {
        init();

        ftpSalesOrders();

        // Disposing fires windowClosed, which calls cancel on this worker after it has already
        // finished.
        dialog.dispose();
      } catch (Exception e) {
        // A failure in either step leaves the dialog open with Start enabled again, so the user
        // can retry.
        start.setEnabled(true);
        cancel.setEnabled(false);

        threadException(e.getMessage(), "Error");
      }

    }

    public void cancel() {
      keepRunning = false;
    }

    private void init() throws Exception {

      // Uses the same filter as the main query in ftpSalesOrders, so the total counts the orders
      // the loop selects.
      String countQuery = " select count(*)"
              + " from   tblSalesOrder"
              + " where  EmailToWarehouse = 'T' and"
              + "    EmailedToWarehouseDateTime is null";

      try {

        ResultSet resultSet = Params.db_statement2.executeQuery(countQuery);

        if (resultSet.next()) {
          numberOfRecords = resultSet.getInt(1);
        }

        resultSet.close();

      } catch (SQLException ex) {
        // The SQL state and vendor code go into the message because only the message reaches the
        // error box.
        throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
      }

    }

    private void ftpSalesOrders() throws Exception {

      // Taken once before the loop, so every order stamped in this run gets the same date and
      // time.
      LightDateTimeField emailedToWarehouseDateTime = new LightDateTimeField();
      emailedToWarehouseDateTime.setDisplayFormat(Params.dateTimeFormat, Params.dateDelimiter, Params.timeDelimiter,
              Params.dateTimeDBFormat);
      emailedToWarehouseDateTime.setDateTime(Params.getCurrentTime());

      String ftpHostname = "";
      String ftpUsername = "";
      String ftpPassword = "";

      try {

        String query = " select LCBFTPHostname," + "        LCBFTPUsername," + "\t LCBFTPPassword from   tblParameters" + " where  ID = 1";

        ResultSet resultSet = Params.db_statement.executeQuery(query);

        if (resultSet.next()) {
          ftpHostname = resultSet.getString(1);
          ftpUsername = resultSet.getString(2);
          ftpPassword = resultSet.getString(3);

          // Null columns become empty strings so the checks below report them as not defined.
          if (ftpHostname != null) {
            ftpHostname = ftpHostname.trim();
          } else {
            ftpHostname = "";
          }

          if (ftpUsername != null) {
            ftpUsername = ftpUsername.trim();
          } else {
            ftpUsername = "";
          }

          if (ftpPassword != null) {
            ftpPassword = ftpPassword.trim();
          } else {
            ftpPassword = "";
          }
        }

        resultSet.close();

        // A missing setting stops the run before the FTP object is built or any order is read.
        if (ftpHostname == null || ftpHostname.equals("")) {
          throw new Exception("No FTP hostname has been defined");
        }

        if (ftpUsername == null || ftpUsername.equals("")) {
          throw new Exception("No FTP username has been defined");
        }

        if (ftpPassword == null || ftpPassword.equals("")) {
          throw new Exception("No FTP password has been defined");
        }

        // Built once and used for every upload in the loop, with disconnect called after the loop
        // ends.
        FTP ftp = new FTP(ftpHostname, ftpUsername, ftpPassword);

        // get the sales orders still to be sent to the warehouse

        query = " select ID,"
                + "        SalesOrderNumber,"
                + "        WarehouseID,"
                + "        CustomerID"
                + " from   tblSalesOrder"
                + " where  EmailToWarehouse = 'T' and"
                + "    EmailedToWarehouseDateTime is null";

        // Runs on db_statement2, while the lookups use db_statement3 and the update uses
        // db_statement. Re-executing a JDBC Statement closes its open ResultSet, so sharing one
        // statement would end this loop early.
        resultSet = Params.db_statement2.executeQuery(query);

        while (resultSet.next()) {

          long salesOrderID = resultSet.getLong(1);

          String salesOrderNumber = resultSet.getString(2);

          long warehouseID = resultSet.getLong(3);

          long customerID = resultSet.getLong(4);

          if (salesOrderNumber != null) {
            salesOrderNumber = salesOrderNumber.trim();
          }

          // These stay 0, and 0 is passed to the report, when no matching address row exists.
          long warehouseAddressID = 0;
          long customerAddressID = 0;

          // get the default warehouse's sales order address

          String query2 = " select AddressID"
                  + " from   tblWarehouseAddress"
                  + " where  WarehouseID = " + warehouseID + " and"
                  + "    AddressTypeID = (select WarehouseSalesOrderAddressTypeID from tblParameters where ID = 1)";

          ResultSet resultSet2 = Params.db_statement3.executeQuery(query2);

          if (resultSet2.next()) {
            warehouseAddressID = resultSet2.getLong(1);
          }

          resultSet2.close();

          // get the default customer's sales order address

          query2 = " select AddressID"
                  + " from   tblCustomerAddress"
                  + " where  CustomerID = " + customerID + " and"
                  + "    AddressTypeID = (select CustomerSalesOrderAddressTypeID from tblParameters where ID = 1)";

          resultSet2 = Params.db_statement3.executeQuery(query2);

          if (resultSet2.next()) {
            customerAddressID = resultSet2.getLong(1);
          }

          resultSet2.close();

          // set up name for export and register as a temporary file

          String filename = "SO" + salesOrderNumber + ".pdf";

          // Order number 1234 gives SO1234.pdf in the JVM temp directory, and the same name is
          // reused if that order is exported again.
          File exportFile = new File(System.getProperty("java.io.tmpdir"), filename);

          Params.tempFiles.addElement(exportFile);

          // export the sales order to PDF file
          Params.crystalReport.runIrelandDeliveryNoteReport(salesOrderID, warehouseAddressID, customerAddressID, 4,
                  exportFile.getPath());

          // The upload comes before the stamp, so a failed upload leaves the order unstamped and
          // selectable on the next run.
          ftp.upload(exportFile);

          // everything is fine - record the emailed date / time for the sales order

          String saveStatement = " update tblSalesOrder set" + "    EmailedToWarehouseDateTime = "
                  + emailedToWarehouseDateTime.getDBDateTime() + " where  ID = " + salesOrderID;

          // Not committed here. The stamp waits for the commit after the loop, and the rollbacks
          // in the catch blocks discard it.
          Params.db_statement.executeUpdate(saveStatement);

          recordCount++;

          setProgress();

          // The check comes after the update, so on cancel the current order is already uploaded
          // and its stamp is committed below.
          if (!keepRunning) {
            break;
          }

          sleep(0, sleepTime);

        }

        resultSet.close();

        ftp.disconnect();
      } catch (SQLException ex) {

        // Discards the uncommitted stamps of orders already uploaded in this run. A failing
        // rollback is ignored so the original error is the one reported.
        try {
          Params.db.rollback();
        } catch (SQLException e) {

        }

        throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
      } catch (FtpException ex) {

        try {
          Params.db.rollback();
        } catch (SQLException e) {

        }

        // FTP errors are rethrown unchanged after the same rollback.
        throw ex;

      } catch (Exception e) {

        try {
          Params.db.rollback();
        } catch (SQLException e1) {
        }

        throw e;

      }

      // Stamps are committed both when the run ends and after a cancel.
      if (keepRunning) {

        try {
          // If the commit fails, the stamps are rolled back and the SQL state and code are
          // reported. exportComplete runs only after a successful commit.
          Params.db.commit();
        } catch (SQLException ex) {

          try {
            Params.db.rollback();
          } catch (SQLException e) {
          }

          throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
        }

        exportComplete();
      } else {

        // On cancel, the stamps of the orders already uploaded are kept, so they are not sent
        // again on the next run.
        try {
          // Commit errors on this path are ignored, and the method returns normally, so run goes
          // on to dispose the dialog.
          Params.db.commit();
        } catch (SQLException e) {
        }

      }

    }

  }

}
