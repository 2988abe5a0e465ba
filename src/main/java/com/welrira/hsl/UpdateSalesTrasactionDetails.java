/*
 * Rebuilds sales transaction detail rows and monthly summary rows from sales orders, porterage
 * sales orders, credit notes and porterage credit notes in a chosen date range, optionally for a
 * single product. The constructor loads the product list, then opens a modal dialog. Start checks
 * both dates and launches the inner worker thread. The worker runs the four document passes in one
 * transaction and commits it, then builds month-by-month summaries and commits those separately.
 * The dialog and worker share the pickers, the product combo, the progress counters and the
 * labels, and Cancel clears the worker's run flag.
 */
package com.welrira.hsl;

import com.welrira.textfields.AutoCompleteComboBox;
import com.welrira.textfields.LightDateField;
import com.welrira.utils.EscapeDialog;
import com.welrira.utils.StringManager;
import com.standbysoft.component.date.swing.JDatePicker;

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
import java.util.Calendar;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.border.EmptyBorder;

//------------------------------------------------------------------------------
//------------------------------------------------------------------------------
public class UpdateSalesTrasactionDetails {
   
  /**
   * Range ends chosen by the user. The detail passes filter on them as given, and the summary pass
   * widens them to whole months. Each picker overrides commitEdit in createDialog so that a typed
   * date missing its month or year is completed before it is committed.
   */
  private JDatePicker                dateFromParam;
  private JDatePicker                dateToParam;
  /**
   * Product filter backed by productDescriptions. Index 0 is the blank entry that getProducts adds
   * first and stands for every product, so the passes add a product condition only when the
   * selected index is above 0.
   */
  private AutoCompleteComboBox       productParam = new AutoCompleteComboBox(new Vector<>());
  
  /**
   * Row total for the running step, set from that step's count query, or by counting distinct
   * pairs in the summary pass. setProgress divides recordCount by it, so the count must cover the
   * same rows the step's loop reads for the bar to reach 100%.
   */
  private int                        numberOfRecords = 0;
  /**
   * Rows finished in the running step. Each pass and each summary phase sets it back to 0 before
   * its loop, and it is incremented after each row is accumulated.
   */
  private int                        recordCount = 0;
  /**
   * Modal dialog built by createDialog. The worker disposes it at the end of a run that does not
   * throw, including a cancelled one, and leaves it open after a failure so Start can be pressed
   * again.
   */
  private EscapeDialog               dialog;
  private JProgressBar               progressBar;
  /**
   * Names the step in progress. The worker rewrites it at the start of each pass and for each
   * month of the summary.
   */
  private JLabel                     stepLabel;
  /**
   * Shows the formatted "n records processed [out of m]" text that setProgress writes after each
   * row.
   */
  private JLabel                     progressLabel;
  /**
   * Start and Cancel are toggled as a pair. Start is disabled and Cancel enabled while a worker
   * runs, and they are swapped back when validation fails or the run throws.
   */
  private JButton                    start = new JButton("Start");
  private JButton                    cancel = new JButton("Cancel");
  /**
   * Worker for the current run, null until Start first passes validation. Cancel and both
   * window-closing callbacks call its cancel method, which only clears its run flag.
   */
  private UpdateSalesTrasactionDetailsThread   updateSalesTrasactionDetailsThread = null;
  
  /**
   * Parallel lists in which position i of productIDs is the ID of position i of
   * productDescriptions. Position 0 is reserved for ID 0 with an empty description, and
   * getProductID and getProductDescription translate between the lists by that shared index.
   */
  private Vector<Integer>            productIDs = new Vector<>();
  private Vector<String>             productDescriptions = new Vector<>();

  //----------------------------------------------------------------------------
  public UpdateSalesTrasactionDetails() {
    
    // Products are loaded before the dialog is built so the combo has its entries. If the load
    // fails, the error is shown and the dialog still opens, because the combo only receives the
    // description list after the query completes without error.
    try {
      getProducts();
    } catch (Exception ex) {
      JOptionPane.showMessageDialog(Params.frame,
                                    ex.getMessage(),
                                    "Error",
                                    JOptionPane.ERROR_MESSAGE);
    }
    
    // createDialog ends by showing a modal dialog, and Swing's setVisible(true) on a modal dialog
    // blocks until it is closed, so this constructor returns only after the user has finished with
    // the dialog.
    createDialog();
    
  } // UpdateSalesTrasactionDetails

  //----------------------------------------------------------------------------
  private void createDialog() {
    
    JPanel controlPanel;
    JPanel datePanel;
    JPanel productPanel;
    JPanel labelsPanel;
    JPanel fieldsPanel;
    JPanel paramPanel;
    JPanel progressPanel;
    JPanel stepPanel;
    JPanel labelPanel;
    Box detailBox;
    Box paramBox;
    Box progressBox;
    Box stepBox;
    Box labelBox;

    // The owner is Params.frame and the third argument makes the dialog modal, which is why
    // showing it blocks the thread that built it.
    dialog = new EscapeDialog(Params.frame,
                              "Update Sales Transaction Details",
                              true);
    // Closing the window while a run is active clears the worker's flag. The loops then stop at
    // their next check and the open transaction is rolled back rather than committed. A null
    // worker means Start never launched one, so there is nothing to stop.
    dialog.addWindowListener(new WindowAdapter() {
      public void windowOpened(WindowEvent e) {
      } // windowOpened
      public void windowClosing(WindowEvent e) {
        if (updateSalesTrasactionDetailsThread != null)
          updateSalesTrasactionDetailsThread.cancel();
      } // windowClosing
      // windowClosed also fires after the worker itself disposes the dialog. Calling cancel then
      // on a finished thread only sets a flag that nothing reads any more.
      public void windowClosed(WindowEvent e) {
        // kill the update thread if the user didn't hit cancel
        if (updateSalesTrasactionDetailsThread != null)
          updateSalesTrasactionDetailsThread.cancel();
      } // windowClosed
    });

    // from date parameter
    dateFromParam = new JDatePicker() {
      // Runs when typed text is committed. A month or year left out is taken from
      // Params.getCurrentDate, so typing only a day commits that day in the current month and
      // year. If reading the current date throws, the field is left unset and the base commit
      // still runs.
      public void commitEdit() {
        if (!dateModel.isSet(Calendar.MONTH)) {
         /*
          * The month field has not been set,
          * so set it to the current month
          */
          try {
            dateModel.set(Calendar.MONTH, Params.getCurrentDate().get(Calendar.MONTH));
          } catch (Exception ex) {
           /* do nothing */
          }
        }
        if (!dateModel.isSet(Calendar.YEAR)) {
         /*
          * The year field has not been set,
          * so set it to the current year
          */
          try {
            dateModel.set(Calendar.YEAR, Params.getCurrentDate().get(Calendar.YEAR));
          } catch (Exception ex) {
           /* do nothing */
          }
        }
        super.commitEdit();
      }
    };
    // A fixed size keeps both pickers the same width in the date row. Being editable lets a date
    // be typed and completed by the commitEdit override as well as picked.
    dateFromParam.setPreferredSize(new Dimension(110, 20));
    dateFromParam.setEditable(true);
    // Both dates start empty; Start asks for them.
    dateFromParam.setSelectedDate(null);
    
    // to date parameter
    dateToParam = new JDatePicker() {
      // Same completion as the from picker: a missing month or year comes from the current date
      // before the base commitEdit runs.
      public void commitEdit() {
        if (!dateModel.isSet(Calendar.MONTH)) {
         /*
          * The month field has not been set,
          * so set it to the current month
          */
          try {
            dateModel.set(Calendar.MONTH, Params.getCurrentDate().get(Calendar.MONTH));
          } catch (Exception ex) {
           /* do nothing */
          }
        }
        if (!dateModel.isSet(Calendar.YEAR)) {
         /*
          * The year field has not been set,
          * so set it to the current year
          */
          try {
            dateModel.set(Calendar.YEAR, Params.getCurrentDate().get(Calendar.YEAR));
          } catch (Exception ex) {
           /* do nothing */
          }
        }
        super.commitEdit();
      }
    };
    dateToParam.setPreferredSize(new Dimension(110, 20));
    dateToParam.setEditable(true);
    // Starting empty forces the user to choose a to date, since Start refuses to run without one.
    dateToParam.setSelectedDate(null);
    
    productParam.setEditable(true);
    productParam.setBackground(java.awt.Color.white);
    productParam.setStrict(true);

    // The range 0 to 100 matches the whole-number percentage that setProgress computes. String
    // painting shows that percentage as text on the bar.
    progressBar = new JProgressBar(JProgressBar.HORIZONTAL, 0, 100);
    progressBar.setPreferredSize(new Dimension(800, 25));
    progressBar.setStringPainted(true);
    
    // A single space rather than an empty string keeps the label's height when it has no text, so
    // the layout does not jump when text first appears.
    stepLabel = new JLabel(" ");
    stepLabel.setFont(stepLabel.getFont().deriveFont(Font.PLAIN));
    stepLabel.setForeground(Color.black);
    
    progressLabel = new JLabel(" ");
    progressLabel.setFont(progressLabel.getFont().deriveFont(Font.PLAIN));
    progressLabel.setForeground(Color.black);
    
    // Missing dates are raised as exceptions so that one catch block both restores the buttons and
    // shows the message. requestFocus is called first so the cursor lands in the picker that needs
    // a value.
    start.addActionListener(new ActionListener() {
      public void actionPerformed (ActionEvent ae) {
        try {
          // Both dates are required, because the summary is built month by month between them.
          if (dateFromParam.getSelectedDate() == null) {
            dateFromParam.requestFocus();
            throw new Exception("Enter a from date");
          }
          if (dateToParam.getSelectedDate() == null) {
            dateToParam.requestFocus();
            throw new Exception("Enter a to date");
          }
          // The buttons are swapped before the thread starts, so a second press cannot launch a
          // parallel worker that would share the same statements and transaction.
          start.setEnabled(false);
          cancel.setEnabled(true);
          updateSalesTrasactionDetailsThread = new UpdateSalesTrasactionDetailsThread();
          updateSalesTrasactionDetailsThread.start();
        } catch (Exception ex) {
          start.setEnabled(true);
          cancel.setEnabled(false);
          JOptionPane.showMessageDialog(Params.frame,
                                        ex.getMessage(),
                                        "Error",
                                        JOptionPane.ERROR_MESSAGE);
        }
      } // actionPerformed
    });

    // Cancel is enabled only by Start, and only after it has assigned the worker, so the field is
    // set whenever this listener can run. cancel just clears a flag, and the worker sees it at its
    // next check, after finishing its current row.
    cancel.setEnabled(false);
    cancel.addActionListener(new ActionListener() {
      public void actionPerformed (ActionEvent ae) {
        updateSalesTrasactionDetailsThread.cancel();
      } // actionPerformed
    });

    // The date row holds both pickers with a "To" label between them, and the product row holds
    // the combo. labelsPanel and fieldsPanel are both two-row grids, so each caption sits level
    // with its row of fields.
    datePanel = new JPanel();
    datePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
    datePanel.add(dateFromParam);
    datePanel.add(new JLabel("    To: "));
    datePanel.add(dateToParam);

    productPanel = new JPanel();
    productPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
    productPanel.add(productParam);

    labelsPanel = new JPanel();
    labelsPanel.setLayout(new GridLayout(2, 0, 0, 7));
    labelsPanel.add(new JLabel("Date: "));
    labelsPanel.add(new JLabel("Product: "));
    
    fieldsPanel = new JPanel();
    fieldsPanel.setLayout(new GridLayout(2, 0, 0, 3));
    fieldsPanel.add(datePanel);
    fieldsPanel.add(productPanel);

    paramPanel = new JPanel();
    paramPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    paramPanel.add(labelsPanel);
    paramPanel.add(fieldsPanel);

    progressPanel = new JPanel();
    progressPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 5));
    progressPanel.add(progressBar);

    stepPanel = new JPanel();
    stepPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    stepPanel.add(stepLabel);

    labelPanel = new JPanel();
    labelPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    labelPanel.add(progressLabel);

    // The vertical stack holds, in order, the parameter rows, the progress bar, the record-count
    // label and the step label, separated by fixed struts.
    detailBox = Box.createVerticalBox();
    paramBox = Box.createHorizontalBox();
    progressBox = Box.createHorizontalBox();
    stepBox = Box.createHorizontalBox();
    labelBox = Box.createHorizontalBox();
    paramBox.add(paramPanel);
    progressBox.add(progressPanel);
    stepBox.add(stepPanel);
    labelBox.add(labelPanel);
    detailBox.add(Box.createVerticalStrut(10));
    detailBox.add(paramBox);
    detailBox.add(Box.createVerticalStrut(10));
    detailBox.add(progressBox);
    detailBox.add(Box.createVerticalStrut(5));
    detailBox.add(labelBox);
    detailBox.add(Box.createVerticalStrut(5));
    detailBox.add(stepBox);
    detailBox.setBorder(new EmptyBorder(5, 5, 0, 5));

    // Start sits above Cancel in a two-row grid on the east side of the dialog. The top and bottom
    // border padding sets where the pair sits beside the detail box.
    controlPanel = new JPanel();
    controlPanel.setLayout(new GridLayout(2, 0, 0, 10));
    controlPanel.add(start);
    controlPanel.add(cancel);
    controlPanel.setBorder(new EmptyBorder(40, 0, 55, 5));

    dialog.getContentPane().add(detailBox, BorderLayout.CENTER);
    dialog.getContentPane().add(controlPanel, BorderLayout.EAST);

    // Swing's getSize returns a new Dimension, so clamping dialogSize does not resize the dialog
    // and only feeds the position. For example, a 900 by 300 dialog on a 1920 by 1080 screen is
    // placed at (510, 390). A dialog taller than the screen is positioned as if it were half the
    // screen's height.
    dialog.pack();
    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    Dimension dialogSize = dialog.getSize();
    if (dialogSize.height > screenSize.height)
      dialogSize.height = screenSize.height / 2;
    if (dialogSize.width > screenSize.width)
      dialogSize.width = screenSize.width;
    dialog.setLocation((screenSize.width - dialogSize.width) / 2,
                       (screenSize.height - dialogSize.height) / 2);
    // This call blocks because the dialog is modal. The worker thread keeps running and updating
    // the labels and bar while the dialog is showing.
    dialog.setVisible(true);
    
  } // createDialog

  //----------------------------------------------------------------------------
  private String getProductDescription(int productID) {

    String productDescription = null;
    // Finds the ID's position in productIDs and returns the description at that same position. The
    // result is null when the ID was not loaded, and ID 0 gives the empty entry.
    int i = productIDs.indexOf(Integer.valueOf(productID));
    
    if (i >= 0)
      productDescription = productDescriptions.elementAt(i);
    return productDescription;
    
  } // getProductDescription

  //----------------------------------------------------------------------------
  private int getProductID(String productDescription) {

    // Returns 0, the ID of the blank entry, when the description is not in the list. If two
    // products share a description, indexOf finds the first one, so the first ID in description
    // order is returned.
    Integer productID = new Integer(0);
    int i = productDescriptions.indexOf(productDescription);
    
    if (i >= 0)
      productID = productIDs.elementAt(i);
    return productID.intValue();
    
  } // getProductID

  //----------------------------------------------------------------------------
  private void getProducts()
      throws Exception {
    
    // Both lists are cleared and refilled together to keep their positions paired. The blank entry
    // goes in first so that it becomes combo index 0.
    productIDs.removeAllElements();
    productDescriptions.removeAllElements();
    
    productIDs.addElement(new Integer(0));
    productDescriptions.addElement("");
    
    // Ordering by description makes the combo list products alphabetically in the database's
    // collation, and the parallel ID list follows the same order.
    String query = " select ID," +
                   "\t Description" +
                   " from\t tblProduct" +
                   " order by Description";

    // retrieve the data from the database
    try {

      // Uses Params.db_statement. Each description is trimmed when not null, so the stored
      // descriptions carry no surrounding spaces.
      ResultSet resultSet = Params.db_statement.executeQuery(query);
      while (resultSet.next()) {

        int productID = resultSet.getInt(1);
        String productDescription = resultSet.getString(2);
        if (productDescription != null)
          productDescription = productDescription.trim();

        productIDs.addElement(new Integer(productID));
        productDescriptions.addElement(productDescription);

      } // while
      resultSet.close();

    } catch (SQLException ex) {
      // The SQLException is rewrapped with its SQL state and vendor error code in the message. The
      // constructor shows that text in its error box, and the worker passes use the same wrapping.
      throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "]" +
                          " Database error code:" + ex.getErrorCode());
    } // try

    // The combo is given the description list itself, so its item indexes line up with positions
    // in productIDs. This is what lets index 0 mean every product.
    productParam.setDataList(productDescriptions);
    productParam.setPreferredSize(new Dimension(700, 20));
    
  } // getProducts

  //----------------------------------------------------------------------------
  private void setProgress() {
    
    // The percentage is recordCount over numberOfRecords, rounded to a whole number. For example,
    // 37 of 120 gives 30.83, shown as 31%. When numberOfRecords is 0, 0/0.0 is NaN and Math.round
    // returns 0, so an empty step shows 0%.
    Double progressPct = new Double(Math.round(recordCount / (double) numberOfRecords * 100.0));
    int    progress    = progressPct.intValue();
    
    progressBar.setValue(progress);
    progressBar.setString(progress + "%");
    // NumberFormat.getInstance uses the default locale, so both counts are shown with that
    // locale's grouping, for example 12,345 in an English locale.
    NumberFormat numberFormat = NumberFormat.getInstance();
    progressLabel.setText("    " + numberFormat.format(recordCount) +
                          " records processed [out of " +
                          numberFormat.format(numberOfRecords) + "]");
    
  } // setProgress

  //----------------------------------------------------------------------------
  private void updateComplete() {

  } // updateComplete

  //****************************************************************************
  
  //----------------------------------------------------------------------------
  public void threadException(final String exceptionMessage,
                              final String exceptionTitle) {
    // Called from the worker thread. invokeLater queues the message box for the event dispatch
    // thread and returns at once, so the worker finishes its catch block without waiting for the
    // user.
    EventQueue.invokeLater(new Runnable() {
      public void run() {
        JOptionPane.showMessageDialog(Params.frame,
                                      exceptionMessage,
                                      exceptionTitle,
                                      JOptionPane.ERROR_MESSAGE);
      }
    });
  } // threadException

  //****************************************************************************
  
  //----------------------------------------------------------------------------
  class UpdateSalesTrasactionDetailsThread extends Thread {

    /**
     * Run flag, cleared by cancel from the event thread. Every row loop and every step guard
     * checks it, and its value at the end of each phase decides whether that phase is committed or
     * rolled back.
     */
    private boolean keepRunning = true;
    
    //--------------------------------------------------------------------------
    public void run() {
      
      // The details are written and committed before the summary step runs, and the summary reads
      // tblSalesTransactionDetail, so it sees the rows just written. The dialog is disposed after
      // a normal or cancelled run; a thrown exception skips the dispose.
      try {
        
        init();
        updateSalesTrasactionDetails();
        // The summary step runs after the commit above and commits its own writes; if it fails,
        // they are rolled back below. A cancelled run skips it.
        if (keepRunning)
          updateSalesTrasactionSummary();
        dialog.dispose();
        
      } catch (Exception ex) {
        // Exceptions from either step end up here. Uncommitted work is rolled back, the buttons
        // are reset so the user can change the parameters and press Start again, and the message
        // is shown through threadException.
        try {
          Params.db.rollback();
        } catch (SQLException ex1) {};
        start.setEnabled(true);
        cancel.setEnabled(false);
        threadException(ex.getMessage(), "Error");
      } // try
      
    } // run

    //--------------------------------------------------------------------------
    public void cancel() {

      // Only clears the flag and returns. Running loops stop after finishing the row they are on,
      // and the enclosing phase then rolls back instead of committing.
      keepRunning = false;
      
    } // cancel
    
    //--------------------------------------------------------------------------
    private void init()
        throws Exception {

    } // init

    //--------------------------------------------------------------------------
    private void updateSalesTrasactionDetails()
        throws Exception {

      // All four passes write within one transaction. Each later pass runs only while the flag is
      // set, and the single commit comes after the fourth pass, so a cancel or failure in any pass
      // also discards the rows the earlier passes wrote.
      try {
        
        // process sales orders
        processSalesOrders();
        
        // process porterage sales orders
        if (keepRunning)
          processPorterageSalesOrders();
        
        // process credit notes
        if (keepRunning)
          processCreditNotes();
        
        // process porterage credit notes
        if (keepRunning)
          processPorterageCreditNotes();
        
        // commit changes, or undo them when cancelled
        if (keepRunning)
          Params.db.commit();
        else
          Params.db.rollback();

      } catch (Exception ex) {
        // Each pass has already rolled back before rethrowing. This rollback covers failures
        // raised at the commit itself, and the rethrow lets run reset the buttons and report the
        // error.
        try {
          Params.db.rollback();
        } catch (SQLException ex1) {};
        throw ex;
      } // try
      
      // A cancel breaks the current loop, skips the later steps and rolls back the details above.
      if (keepRunning)
        updateComplete();

      return;
    } // updateSalesTrasactionDetails

    //--------------------------------------------------------------------------
    private void processSalesOrders()
        throws Exception {

      // The four passes share this shape: count the matching item rows, read them in document and
      // product order, add up consecutive rows, then upsert one detail per document and product.
      stepLabel.setText("Processing sales orders...");
      
      try {

        // working dates
        LightDateField dateFrom = new LightDateField();
        // The picker dates are copied into LightDateFields set up with the application's display
        // and database formats. Their getText decides which range conditions apply, and
        // getDBQueryDate supplies the date text spliced into the SQL.
        dateFrom.setDisplayFormat(Params.dateFormat,
                                  Params.dateDelimiter,
                                  Params.dateDBFormat);
        dateFrom.setDate(dateFromParam.getSelectedDate());
        
        LightDateField dateTo = new LightDateField();
        dateTo.setDisplayFormat(Params.dateFormat,
                                Params.dateDelimiter,
                                Params.dateDBFormat);
        dateTo.setDate(dateToParam.getSelectedDate());

        // build the query:
        String whereClause = " where  tblSalesOrder.DeliveryReportDate IS NOT NULL" +
                             " and    tblSalesOrder.FreeOfCharge = 'F'" +
                             " and    tblCustomer.IncludeInReports = 'T'" +
                             " and    tblSalesOrder.Breaker = 'F'";

        // where dates
        if (!dateFrom.getText().equals("")) {
          // The base filter keeps orders that have a delivery report date, are not free of charge
          // and are not Breaker, for customers included in reports. With both dates the range is a
          // SQL between, which includes both end dates. One date gives an open-ended bound, and
          // neither adds no date condition.
          if (!dateTo.getText().equals("")) {
            if (whereClause == null)
              whereClause = " where  tblSalesOrder.DeliveryReportDate between " +
                            dateFrom.getDBQueryDate() +
                            "\t\t\t\t          and " +
                            dateTo.getDBQueryDate();
            else
              whereClause += " and  tblSalesOrder.DeliveryReportDate between " +
                             dateFrom.getDBQueryDate() +
                             "\t\t\t\t            and " +
                             dateTo.getDBQueryDate();
          } else {
            if (whereClause == null)
              whereClause = " where   tblSalesOrder.DeliveryReportDate >= " +
                            dateFrom.getDBQueryDate();
            else
              whereClause += " and  tblSalesOrder.DeliveryReportDate >= " +
                             dateFrom.getDBQueryDate();
          } // if
        } else {
          if (!dateTo.getText().equals("")) {
            if (whereClause == null)
              whereClause = " where   tblSalesOrder.DeliveryReportDate <= " +
                            dateTo.getDBQueryDate();
            else
              whereClause += " and  tblSalesOrder.DeliveryReportDate <= " +
                             dateTo.getDBQueryDate();
          } // if
        } // if

        // where product
        if (productParam.getSelectedIndex() > 0) {
          // The product ID is looked up from the selected description with getProductID and
          // compared against the item's product column, so only items of that product are counted
          // and read.
          if (whereClause == null)
            whereClause = " where   tblSalesOrderItem.ProductID = " +
                          getProductID((String) productParam.getSelectedItem());
          else
            whereClause += " and  tblSalesOrderItem.ProductID = " +
                           getProductID((String) productParam.getSelectedItem());
        } // if

        // build count query
        String countQuery = " select count(*)" +
                            " from   (((tblSalesOrderItem" +
                            " left join tblSalesOrder on" +
                            "     tblSalesOrder.ID = tblSalesOrderItem.SalesOrderID)" +
                            " left join tblCustomer on" +
                            "     tblCustomer.ID = tblSalesOrder.CustomerID)" +
                            " left join tblProduct on" +
                            "     tblProduct.ID = tblSalesOrderItem.ProductID)" +
                            " left join tblCurrency on" +
                            "     tblCurrency.ID = tblCustomer.SalesOrderCurrencyID";
        // The count query uses the same joins and where clause as the main query, so
        // numberOfRecords equals the number of rows the loop reads and the bar ends at 100% when
        // the pass completes.
        if (whereClause != null)
          countQuery += whereClause;
        
        // retrieve the number of records
        try {

          // The count runs on db_statement2 and its result set is closed before the main query
          // reuses the same statement.
          ResultSet resultSet = Params.db_statement2.executeQuery(countQuery);
          if (resultSet.next()) {
            int numRecords = resultSet.getInt(1);
            numberOfRecords = numRecords;
          } // if
          resultSet.close();

        } catch (SQLException ex) {
          throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "]" +
                              " Database error code:" + ex.getErrorCode());
        } // try

        // Resetting here starts the bar at 0% for this pass. Without it, the previous pass's
        // counters would still be showing.
        recordCount = 0;
        setProgress();
        
        // transactionDate holds the date of the row being read. currTransactionDate holds the date
        // of the group being accumulated, which is the date written when that group is flushed.
        LightDateField transactionDate = new LightDateField();
        transactionDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
        LightDateField currTransactionDate = new LightDateField();
        currTransactionDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);

        // Accumulators for the current group of consecutive rows that share an order and a
        // product. The zero IDs mark the state before the first row, when there is nothing to
        // flush yet.
        long    currSalesOrderID = 0;
        String  currSalesOrderNumber = null;
        long    currCustomerID = 0;
        long    currProductID = 0;
        int     currNumCases = 0;
        int     currNumBottles = 0;
        float   currTurnover = 0;
        float   currNetTurnover = 0;
        float   currGrossCostOfGoods = 0;
        float   currSupplierSupport = 0;
        float   currDelivery = 0;
        float   currMarginAdjustment = 0;
        float   currMarketing = 0;
        float   currDirectAccrual = 0;
        
        // build the sales order query
        String query = " select tblSalesOrder.ID," +
                       "        tblSalesOrder.SalesOrderNumber," +
                       "        tblSalesOrderItem.ItemID," +
                       "        tblSalesOrder.CustomerID," +
                       "        tblSalesOrderItem.ProductID," +
                       "        tblSalesOrder.DeliveryReportDate," +
                       "        tblSalesOrderItem.CasesOrdered," +
                       "        tblSalesOrderItem.BottlesOrdered," +
                       "        tblSalesOrderItem.TotalPrice," +
                       "        tblSalesOrderItem.TotalNetOfDuty," +
                       "        tblSalesOrderItem.StandardTotalCost," +
                       "        tblSalesOrderItem.MarginAdjustmentTotalCost," +
                       "        tblSalesOrderItem.AverageTotalDistributionCharge," +
                       "        tblSalesOrderItem.MarketingAccrualTotal," +
                       "        tblCustomer.SalesOrderCurrencyID," +
                       "        tblCurrency.Code" +
                       " from   (((tblSalesOrderItem" +
                       " left join tblSalesOrder on" +
                       "     tblSalesOrder.ID = tblSalesOrderItem.SalesOrderID)" +
                       " left join tblCustomer on" +
                       "     tblCustomer.ID = tblSalesOrder.CustomerID)" +
                       " left join tblProduct on" +
                       "     tblProduct.ID = tblSalesOrderItem.ProductID)" +
                       " left join tblCurrency on" +
                       "     tblCurrency.ID = tblCustomer.SalesOrderCurrencyID";
        if (whereClause != null)
          query += whereClause;
        // Ordering by order and then product puts all rows of one order and product next to each
        // other. The grouping below relies on this, flushing a group as soon as either key
        // changes.
        query += " order by tblSalesOrder.ID, tblSalesOrderItem.ProductID";

        // retrieve the sales orders
        ResultSet resultSet = Params.db_statement2.executeQuery(query);
        // The outer rows stay open on db_statement2 while the per-row lookups use db_statement3
        // and the writes use db_statement. JDBC closes a Statement's open ResultSet when that
        // Statement runs another query, so sharing one would end this loop.
        while (resultSet.next()) {

          long   salesOrderID = resultSet.getLong(1);
          String salesOrderNumber = resultSet.getString(2);
          int    salesOrderItemID = resultSet.getInt(3);
          long   customerID = resultSet.getLong(4);
          long   productID = resultSet.getLong(5);
          transactionDate.setDate(resultSet.getDate(6));
          int    numCases = resultSet.getInt(7);
          int    numBottles = resultSet.getInt(8);
          float turnover = resultSet.getFloat(9);
          float netTurnover = resultSet.getFloat(10);
          float standardCost = resultSet.getFloat(11);
          float marginAdjustmentCost = resultSet.getFloat(12);
          float delivery = resultSet.getFloat(13);
          float marketing = resultSet.getFloat(14);
          int    currencyID = resultSet.getInt(15);
          String currencyCode = resultSet.getString(16);
          
          // Take rows (order 7, product 3), (7, 3), (7, 5), (8, 5). The second row adds to the
          // first. The third flushes the (7, 3) total, the fourth flushes (7, 5), and (8, 5) is
          // written after the loop. The zero checks keep the first row from flushing an empty
          // group.
          if ((salesOrderID != currSalesOrderID &&
               currSalesOrderID != 0) ||
              (productID != currProductID &&
               currProductID != 0)) {
           /*
            * This is a different sales order or product from the cumulative
            * values being kept, so create a sales transaction detail for the
            * previous sales order and reset the cumulatives
            */
            createSalesTransactionDetail(currCustomerID,
                                         currProductID,
                                         currTransactionDate,
                                         "Sales Order",
                                         currSalesOrderNumber,
                                         currNumCases,
                                         currNumBottles,
                                         currTurnover,
                                         currNetTurnover,
                                         currGrossCostOfGoods,
                                         currSupplierSupport,
                                         currDelivery,
                                         currMarginAdjustment,
                                         currMarketing,
                                         currDirectAccrual);
            
            // Only the amounts are reset here. The IDs, order number and date are overwritten from
            // the current row when it is accumulated below.
            currNumCases = 0;
            currNumBottles = 0;
            currTurnover = 0;
            currNetTurnover = 0;
            currGrossCostOfGoods = 0;
            currSupplierSupport = 0;
            currDelivery = 0;
            currMarginAdjustment = 0;
            currMarketing = 0;
            currDirectAccrual = 0;
            
          } // if

         /*
          * Retrieve the direct accrual values
          * associated with this sales order item.
          */
          float directAccrual = 0;
          // Both default to 0, so an item with no accrual rows adds nothing. A SUM query without
          // group by returns one row even when no rows match, and getFloat reads its SQL NULL
          // results as 0.
          float directSupplierSupport = 0;
          
          query = " select SUM(RetroPerCaseTotal)," +
                  "        SUM(PctOnSalesInvoiceTotal)," +
                  "        SUM(PctOnSalesNetOfDutyTotal)," +
                  "        SUM(SupplierSupportTotal)" +
                  " from   tblSalesOrderItemAccrual" +
                  " where  SalesOrderID = " + salesOrderID +
                  " and    ItemID = " + salesOrderItemID;
          
          // Runs on db_statement3 so the outer result set stays open. The direct accrual is the
          // three retro and percentage totals added together, for example 4.00 + 2.50 + 1.25 =
          // 7.75. The supplier support total is kept apart and accumulated into its own column.
          ResultSet resultSet2 = Params.db_statement3.executeQuery(query);
          if (resultSet2.next()) {
            float retroPerCaseTotal         = resultSet2.getFloat(1);
            float pctOnSalesInvoiceTotal    = resultSet2.getFloat(2);
            float pctOnSalesNetOfDutyTotal  = resultSet2.getFloat(3);
            directSupplierSupport           = resultSet2.getFloat(4);
            
            directAccrual = retroPerCaseTotal +
                            pctOnSalesInvoiceTotal +
                            pctOnSalesNetOfDutyTotal;
          } // if
          resultSet2.close();
         
          // is the currency not GBP?
          if (currencyCode != null &&
              !currencyCode.equalsIgnoreCase("GBP")) {
                
             /*
              * Retrieve the exchange rate
              * at the time of the transaction
              */
              query = " select ExchangeRate" +
                      " from   tblExchangeRate" +
                      " where  CurrencyID = " + currencyID +
                      " and    EffectiveDate <= " + transactionDate.getDBQueryDate() +
                      " order by EffectiveDate desc";
               
              // The first row is the rate with the latest effective date on or before the
              // transaction date. Only turnover and net turnover are multiplied by it, so 100 at a
              // rate of 1.2 becomes 120, while costs and accruals are added as read. With no rate
              // on file the amounts stay unconverted, and a null currency code skips conversion
              // just as GBP does.
              resultSet2 = Params.db_statement3.executeQuery(query);
              if (resultSet2.next()) {
                float exchangeRate = resultSet2.getFloat(1);
                turnover = (float) Params.round(turnover * exchangeRate, 2);
                netTurnover = (float) Params.round(netTurnover * exchangeRate, 2);
              } // if
              resultSet2.close();
                
          } // if
                
          // increment the cumulative values for this sales order item
          currSalesOrderID = salesOrderID;
          currCustomerID = customerID;
          currProductID = productID;
          // The date is copied by its text so the group keeps this row's date after
          // transactionDate is overwritten by the next row. Rows of one order share the order's
          // date, so the group's date is that order's date.
          currTransactionDate.setDate(transactionDate.getText());
          currSalesOrderNumber = salesOrderNumber;
          currNumCases += numCases;
          currNumBottles += numBottles;
          currTurnover += turnover;
          currNetTurnover += netTurnover;
          currGrossCostOfGoods += standardCost;
          currSupplierSupport += directSupplierSupport;
          // In this pass, delivery comes from the item's average total distribution charge column.
          currDelivery += delivery;
          currMarginAdjustment += marginAdjustmentCost;
          currMarketing += marketing;
          currDirectAccrual += directAccrual;
          
          // interrupted?
          if (!keepRunning)
            break;

          // The flag is checked after the row has been added to the group. A cancelled pass
          // therefore leaves the row uncounted in the progress, but it is still included in the
          // group flushed after the loop.
          recordCount++;
          setProgress();
          // Thread.sleep(0, 1) asks for a one-nanosecond pause after each row, giving other
          // threads such as the event dispatch thread a chance to run and repaint the progress.
          sleep(0, 1);
          
        } // while
        // The last group is flushed whether the loop ended or was cancelled, provided at least one
        // row was read. After a cancel, updateSalesTrasactionDetails then rolls the write back
        // with the rest of the pass.
        resultSet.close();

        if (currSalesOrderID != 0) {
          createSalesTransactionDetail(currCustomerID,
                                       currProductID,
                                       currTransactionDate,
                                       "Sales Order",
                                       currSalesOrderNumber,
                                       currNumCases,
                                       currNumBottles,
                                       currTurnover,
                                       currNetTurnover,
                                       currGrossCostOfGoods,
                                       currSupplierSupport,
                                       currDelivery,
                                       currMarginAdjustment,
                                       currMarketing,
                                       currDirectAccrual);
        }
        
      } catch (SQLException ex) {
        // Both handlers roll back before rethrowing. The SQL case adds the state and vendor code
        // to the message that run finally shows.
        try {
          Params.db.rollback();
        } catch (SQLException ex1) {};
        throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "]" +
                            " Database error code:" + ex.getErrorCode());
      } catch (Exception ex) {
        try {
          Params.db.rollback();
        } catch (SQLException ex1) {};
        throw ex;
      } // try
      
      return;
    } // processSalesOrders

    //--------------------------------------------------------------------------
    private void processPorterageSalesOrders()
        throws Exception {

      // Processes porterage orders. Each group yields two details, one for the ordering customer
      // and a mirrored negative one for the porterage customer.
      stepLabel.setText("Processing porterage sales orders...");
      
      try {

        // working dates
        LightDateField dateFrom = new LightDateField();
        dateFrom.setDisplayFormat(Params.dateFormat,
                                  Params.dateDelimiter,
                                  Params.dateDBFormat);
        dateFrom.setDate(dateFromParam.getSelectedDate());
        
        LightDateField dateTo = new LightDateField();
        dateTo.setDisplayFormat(Params.dateFormat,
                                Params.dateDelimiter,
                                Params.dateDBFormat);
        dateTo.setDate(dateToParam.getSelectedDate());

        // build the query:
        String whereClause = " where  tblPorterageSalesOrder.OrderPlacedDate IS NOT NULL" +
                             " and    tblCustomer.IncludeInReports = 'T'";

        // where dates
        if (!dateFrom.getText().equals("")) {
          // Porterage orders are filtered on OrderPlacedDate rather than a delivery date, and the
          // base filter only needs that date to be set and the customer to be included in reports.
          // The range and product conditions follow the same pattern as the sales order pass.
          if (!dateTo.getText().equals("")) {
            if (whereClause == null)
              whereClause = " where  tblPorterageSalesOrder.OrderPlacedDate between " +
                            dateFrom.getDBQueryDate() +
                            "\t\t\t\t                and " +
                            dateTo.getDBQueryDate();
            else
              whereClause += " and  tblPorterageSalesOrder.OrderPlacedDate between " +
                             dateFrom.getDBQueryDate() +
                             "\t\t\t\t                  and " +
                             dateTo.getDBQueryDate();
          } else {
            if (whereClause == null)
              whereClause = " where   tblPorterageSalesOrder.OrderPlacedDate >= " +
                            dateFrom.getDBQueryDate();
            else
              whereClause += " and  tblPorterageSalesOrder.OrderPlacedDate >= " +
                             dateFrom.getDBQueryDate();
          } // if
        } else {
          if (!dateTo.getText().equals("")) {
            if (whereClause == null)
              whereClause = " where   tblPorterageSalesOrder.OrderPlacedDate <= " +
                            dateTo.getDBQueryDate();
            else
              whereClause += " and  tblPorterageSalesOrder.OrderPlacedDate <= " +
                             dateTo.getDBQueryDate();
          } // if
        } // if

        // where product
        if (productParam.getSelectedIndex() > 0) {
          if (whereClause == null)
            whereClause = " where   tblPorterageSalesOrderItem.ProductID = " +
                          getProductID((String) productParam.getSelectedItem());
          else
            whereClause += " and  tblPorterageSalesOrderItem.ProductID = " +
                           getProductID((String) productParam.getSelectedItem());
        } // if

        // build count query
        String countQuery = " select count(*)" +
                            " from   (((tblPorterageSalesOrderItem" +
                            " left join tblPorterageSalesOrder on" +
                            "     tblPorterageSalesOrder.ID = tblPorterageSalesOrderItem.PorterageSalesOrderID)" +
                            " left join tblCustomer on" +
                            "     tblCustomer.ID = tblPorterageSalesOrder.CustomerID)" +
                            " left join tblProduct on" +
                            "     tblProduct.ID = tblPorterageSalesOrderItem.ProductID)" +
                            " left join tblCurrency on" +
                            "     tblCurrency.ID = tblCustomer.SalesOrderCurrencyID";
        // The count shares the joins and where clause of the main query, so the progress total
        // matches the rows read.
        if (whereClause != null)
          countQuery += whereClause;
        
        // retrieve the number of records
        try {

          ResultSet resultSet = Params.db_statement2.executeQuery(countQuery);
          if (resultSet.next()) {
            int numRecords = resultSet.getInt(1);
            numberOfRecords = numRecords;
          } // if
          resultSet.close();

        } catch (SQLException ex) {
          throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "]" +
                              " Database error code:" + ex.getErrorCode());
        } // try

        // Restarts the bar at 0% for this pass with the new total.
        recordCount = 0;
        setProgress();
        
        LightDateField transactionDate = new LightDateField();
        transactionDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
        LightDateField currTransactionDate = new LightDateField();
        currTransactionDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);

        long    currPorterageSalesOrderID = 0;
        String  currPorterageSalesOrderNumber = null;
        long    currCustomerID = 0;
        // The porterage customer of the group is tracked alongside the ordering customer, because
        // each flush also writes a negated detail for that second customer.
        long    currPorterageCustomerID = 0;
        long    currProductID = 0;
        int     currNumCases = 0;
        int     currNumBottles = 0;
        float   currTurnover = 0;
        float   currNetTurnover = 0;
        float   currGrossCostOfGoods = 0;
        float   currSupplierSupport = 0;
        float   currDelivery = 0;
        float   currMarginAdjustment = 0;
        float   currMarketing = 0;
        float   currDirectAccrual = 0;
        
        // build the porterage sales order query
        String query = " select tblPorterageSalesOrder.ID," +
                       "        tblPorterageSalesOrder.SalesOrderNumber," +
                       "        tblPorterageSalesOrderItem.ItemID," +
                       "        tblPorterageSalesOrder.CustomerID," +
                       "        tblPorterageSalesOrder.PorterageCustomerID," +
                       "        tblPorterageSalesOrderItem.ProductID," +
                       "        tblPorterageSalesOrder.OrderPlacedDate," +
                       "        tblPorterageSalesOrderItem.CasesOrdered," +
                       "        tblPorterageSalesOrderItem.BottlesOrdered," +
                       "        tblPorterageSalesOrderItem.TotalPrice," +
                       "        tblPorterageSalesOrderItem.TotalNetOfDuty," +
                       "        tblPorterageSalesOrderItem.StandardTotalCost," +
                       "        tblPorterageSalesOrderItem.MarginAdjustmentTotalCost," +
                       "        tblPorterageSalesOrderItem.MarketingAccrualTotal," +
                       "        tblCustomer.SalesOrderCurrencyID," +
                       "        tblCurrency.Code" +
                       " from   (((tblPorterageSalesOrderItem" +
                       " left join tblPorterageSalesOrder on" +
                       "     tblPorterageSalesOrder.ID = tblPorterageSalesOrderItem.PorterageSalesOrderID)" +
                       " left join tblCustomer on" +
                       "     tblCustomer.ID = tblPorterageSalesOrder.CustomerID)" +
                       " left join tblProduct on" +
                       "     tblProduct.ID = tblPorterageSalesOrderItem.ProductID)" +
                       " left join tblCurrency on" +
                       "     tblCurrency.ID = tblCustomer.SalesOrderCurrencyID";
        if (whereClause != null)
          query += whereClause;
        // Ordering by porterage order and product keeps each group's rows adjacent, which the
        // flush test below relies on.
        query += " order by tblPorterageSalesOrder.ID, tblPorterageSalesOrderItem.ProductID";

        // retrieve the porterage sales orders
        ResultSet resultSet = Params.db_statement2.executeQuery(query);
        while (resultSet.next()) {

          long   porterageSalesOrderID = resultSet.getLong(1);
          String porterageSalesOrderNumber = resultSet.getString(2);
          int    porterageSalesOrderItemID = resultSet.getInt(3);
          // Both customer IDs come from the order header, so every row of one porterage order
          // carries the same pair.
          long   customerID = resultSet.getLong(4);
          long   porterageCustomerID = resultSet.getLong(5);
          long   productID = resultSet.getLong(6);
          transactionDate.setDate(resultSet.getDate(7));
          int    numCases = resultSet.getInt(8);
          int    numBottles = resultSet.getInt(9);
          float turnover = resultSet.getFloat(10);
          float netTurnover = resultSet.getFloat(11);
          float standardCost = resultSet.getFloat(12);
          float marginAdjustmentCost = resultSet.getFloat(13);
          float marketing = resultSet.getFloat(14);
          int    currencyID = resultSet.getInt(15);
          String currencyCode = resultSet.getString(16);
          
          // Each flush writes a pair of details with the same number, product and date. The
          // customer gets the amounts as read, and the porterage customer gets every amount
          // multiplied by -1. For example, 10 cases and 250.00 turnover become -10 and -250.00, so
          // the pair nets to zero across both customers.
          if ((porterageSalesOrderID != currPorterageSalesOrderID &&
               currPorterageSalesOrderID != 0) ||
              (productID != currProductID &&
               currProductID != 0)) {
           /*
            * This is a different porterage sales order or
            * product from the cumulative values being kept,
            * so create a '+ve' sales transaction detail for
            * the customer and a '-ve' sales transaction
            * detail for the porterage customer of the
            * previous porterage sales order, and reset the
            * cumulatives
            */
            createSalesTransactionDetail(currCustomerID,
                                         currProductID,
                                         currTransactionDate,
                                         "Porterage Order",
                                         currPorterageSalesOrderNumber,
                                         currNumCases,
                                         currNumBottles,
                                         currTurnover,
                                         currNetTurnover,
                                         currGrossCostOfGoods,
                                         currSupplierSupport,
                                         currDelivery,
                                         currMarginAdjustment,
                                         currMarketing,
                                         currDirectAccrual);
            
            // This upsert is keyed on the porterage customer's ID and so finds or creates a row
            // separate from the customer's. Its type, "Porterage Transfer Credit", is set only
            // when the row is first inserted.
            createSalesTransactionDetail(currPorterageCustomerID,
                                         currProductID,
                                         currTransactionDate,
                                         "Porterage Transfer Credit",
                                         currPorterageSalesOrderNumber,
                                         currNumCases * -1,
                                         currNumBottles * -1,
                                         currTurnover * -1.0F,
                                         currNetTurnover * -1.0F,
                                         currGrossCostOfGoods * -1.0F,
                                         currSupplierSupport * -1.0F,
                                         currDelivery * -1.0F,
                                         currMarginAdjustment * -1.0F,
                                         currMarketing * -1.0F,
                                         currDirectAccrual * -1.0F);
            
            // Only the amounts are reset. The order and customer IDs and the number are
            // overwritten when the current row is accumulated.
            currNumCases = 0;
            currNumBottles = 0;
            currTurnover = 0;
            currNetTurnover = 0;
            currGrossCostOfGoods = 0;
            currSupplierSupport = 0;
            currDelivery = 0;
            currMarginAdjustment = 0;
            currMarketing = 0;
            currDirectAccrual = 0;
            
          } // if

          float directAccrual = 0;
          // Both default to 0 for an item without accrual rows. The one-row SUM result gives 0
          // through getFloat when there is nothing to sum.
          float directSupplierSupport = 0;
          
         /*
          * Retrieve the direct accrual values
          * associated with this porterage sales order item.
          */
          query = " select SUM(RetroPerCaseTotal)," +
                  "        SUM(PctOnSalesInvoiceTotal)," +
                  "        SUM(PctOnSalesNetOfDutyTotal)," +
                  "        SUM(SupplierSupportTotal)" +
                  " from   tblPorterageSalesOrderItemAccrual" +
                  " where  PorterageSalesOrderID = " + porterageSalesOrderID +
                  " and    ItemID = " + porterageSalesOrderItemID;
          
          // Sums this item's accruals, matched on the porterage order ID and the item ID read from
          // the row. The three retro and percentage totals added together become the direct
          // accrual.
          ResultSet resultSet2 = Params.db_statement3.executeQuery(query);
          if (resultSet2.next()) {
            float retroPerCaseTotal         = resultSet2.getFloat(1);
            float pctOnSalesInvoiceTotal    = resultSet2.getFloat(2);
            float pctOnSalesNetOfDutyTotal  = resultSet2.getFloat(3);
            directSupplierSupport           = resultSet2.getFloat(4);
            
            directAccrual = retroPerCaseTotal +
                            pctOnSalesInvoiceTotal +
                            pctOnSalesNetOfDutyTotal;
          } // if
          resultSet2.close();
         
          // is the currency not GBP?
          if (currencyCode != null &&
              !currencyCode.equalsIgnoreCase("GBP")) {
                
             /*
              * Retrieve the exchange rate
              * at the time of the transaction
              */
              query = " select ExchangeRate" +
                      " from   tblExchangeRate" +
                      " where  CurrencyID = " + currencyID +
                      " and    EffectiveDate <= " + transactionDate.getDBQueryDate() +
                      " order by EffectiveDate desc";
               
              // Same conversion as the sales order pass. The latest rate effective on or before
              // the order placed date multiplies turnover and net turnover only.
              resultSet2 = Params.db_statement3.executeQuery(query);
              if (resultSet2.next()) {
                float exchangeRate = resultSet2.getFloat(1);
                turnover    = (float) Params.round(turnover * exchangeRate, 2);
                netTurnover = (float) Params.round(netTurnover * exchangeRate, 2);
              } // if
              resultSet2.close();
                
          } // if
                
          // increment the cumulative values for this porterage sales order item
          currPorterageSalesOrderID = porterageSalesOrderID;
          currCustomerID = customerID;
          currPorterageCustomerID = porterageCustomerID;
          currProductID = productID;
          // The group takes the current row's date by its text, which stays the same across one
          // order's rows.
          currTransactionDate.setDate(transactionDate.getText());
          currPorterageSalesOrderNumber = porterageSalesOrderNumber;
          currNumCases += numCases;
          currNumBottles += numBottles;
          currTurnover += turnover;
          currNetTurnover += netTurnover;
          currGrossCostOfGoods += standardCost;
          currSupplierSupport += directSupplierSupport;
          currMarginAdjustment += marginAdjustmentCost;
          currMarketing += marketing;
          currDirectAccrual += directAccrual;
          
          // interrupted?
          if (!keepRunning)
            break;

          // Counted only when the pass was not cancelled at the check above. Each counted row
          // moves the bar once.
          recordCount++;
          setProgress();
          sleep(0, 1);
          
        } // while
        resultSet.close();

        // The final group also produces the customer and porterage customer pair. A cancelled pass
        // still writes it, and it is then rolled back.
        if (currPorterageSalesOrderID != 0) {
          createSalesTransactionDetail(currCustomerID,
                                       currProductID,
                                       currTransactionDate,
                                       "Porterage Order",
                                       currPorterageSalesOrderNumber,
                                       currNumCases,
                                       currNumBottles,
                                       currTurnover,
                                       currNetTurnover,
                                       currGrossCostOfGoods,
                                       currSupplierSupport,
                                       currDelivery,
                                       currMarginAdjustment,
                                       currMarketing,
                                       currDirectAccrual);
          
          createSalesTransactionDetail(currPorterageCustomerID,
                                       currProductID,
                                       currTransactionDate,
                                       "Porterage Transfer Credit",
                                       currPorterageSalesOrderNumber,
                                       currNumCases * -1,
                                       currNumBottles * -1,
                                       currTurnover * -1.0F,
                                       currNetTurnover * -1.0F,
                                       currGrossCostOfGoods * -1.0F,
                                       currSupplierSupport * -1.0F,
                                       currDelivery * -1.0F,
                                       currMarginAdjustment * -1.0F,
                                       currMarketing * -1.0F,
                                       currDirectAccrual * -1.0F);
        }
        
      } catch (SQLException ex) {
        // Rolls back before rethrowing, with the same SQL wrapping as the other passes.
        try {
          Params.db.rollback();
        } catch (SQLException ex1) {};
        throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "]" +
                            " Database error code:" + ex.getErrorCode());
      } catch (Exception ex) {
        try {
          Params.db.rollback();
        } catch (SQLException ex1) {};
        throw ex;
      } // try
      
      return;
    } // processPorterageSalesOrders

    //--------------------------------------------------------------------------
    private void processCreditNotes()
        throws Exception {

      // Processes credit notes. Their totals are written negated so they reduce the customer's
      // figures in the summary.
      stepLabel.setText("Processing credit notes...");
      
      try {

        // working dates
        LightDateField dateFrom = new LightDateField();
        dateFrom.setDisplayFormat(Params.dateFormat,
                                  Params.dateDelimiter,
                                  Params.dateDBFormat);
        dateFrom.setDate(dateFromParam.getSelectedDate());
        
        LightDateField dateTo = new LightDateField();
        dateTo.setDisplayFormat(Params.dateFormat,
                                Params.dateDelimiter,
                                Params.dateDBFormat);
        dateTo.setDate(dateToParam.getSelectedDate());

        // build the query:
        String whereClause = " where  tblCreditNote.RaisedDate IS NOT NULL" +
                             " and    tblCustomer.IncludeInReports = 'T'";
        // where dates
        if (!dateFrom.getText().equals("")) {
          // Credit notes are filtered on RaisedDate. The joins add tblCreditReason so each item's
          // reason category is available to the loop, and the base filter needs a raised date and
          // a customer included in reports.
          if (!dateTo.getText().equals("")) {
            if (whereClause == null)
              whereClause = " where  tblCreditNote.RaisedDate between " +
                            dateFrom.getDBQueryDate() +
                            "\t\t\t\t  and " +
                            dateTo.getDBQueryDate();
            else
              whereClause += " and  tblCreditNote.RaisedDate between " +
                             dateFrom.getDBQueryDate() +
                             "\t\t\t\t    and " +
                             dateTo.getDBQueryDate();
          } else {
            if (whereClause == null)
              whereClause = " where   tblCreditNote.RaisedDate >= " +
                            dateFrom.getDBQueryDate();
            else
              whereClause += " and  tblCreditNote.RaisedDate >= " +
                             dateFrom.getDBQueryDate();
          } // if
        } else {
          if (!dateTo.getText().equals("")) {
            if (whereClause == null)
              whereClause = " where   tblCreditNote.RaisedDate <= " +
                            dateTo.getDBQueryDate();
            else
              whereClause += " and  tblCreditNote.RaisedDate <= " +
                             dateTo.getDBQueryDate();
          } // if
        } // if

        // where product
        if (productParam.getSelectedIndex() > 0) {
          // Uses the credit note item's product column, looked up from the selected description as
          // in the other passes.
          if (whereClause == null)
            whereClause = " where   tblCreditNoteItem.ProductID = " +
                          getProductID((String) productParam.getSelectedItem());
          else
            whereClause += " and  tblCreditNoteItem.ProductID = " +
                           getProductID((String) productParam.getSelectedItem());
        } // if

        // build count query
        String countQuery = " select count(*)" +
                            " from   ((((tblCreditNoteItem" +
                            " left join tblCreditNote on" +
                            "     tblCreditNote.ID = tblCreditNoteItem.CreditNoteID)" +
                            " left join tblCustomer on" +
                            "     tblCustomer.ID = tblCreditNote.CustomerID)" +
                            " left join tblProduct on" +
                            "     tblProduct.ID = tblCreditNoteItem.ProductID)" +
                            " left join tblCreditReason on" +
                            "     tblCreditReason.ID = tblCreditNoteItem.CreditReasonID)" +
                            " left join tblCurrency on" +
                            "     tblCurrency.ID = tblCustomer.SalesOrderCurrencyID";
        // The count includes the credit reason join, so it matches the main query's rows.
        if (whereClause != null)
          countQuery += whereClause;
        
        // retrieve the number of records
        try {

          ResultSet resultSet = Params.db_statement2.executeQuery(countQuery);
          if (resultSet.next()) {
            int numRecords = resultSet.getInt(1);
            numberOfRecords = numRecords;
          } // if
          resultSet.close();

        } catch (SQLException ex) {
          throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "]" +
                              " Database error code:" + ex.getErrorCode());
        } // try

        // Restarts progress for this pass with the credit note total.
        recordCount = 0;
        setProgress();
        
        LightDateField transactionDate = new LightDateField();
        transactionDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
        LightDateField currTransactionDate = new LightDateField();
        currTransactionDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);

        // Group accumulators, keyed by credit note and product. They start at zero so the first
        // row does not flush.
        long    currCreditNoteID = 0;
        String  currCreditNoteNumber = null;
        long    currCustomerID = 0;
        long    currProductID = 0;
        int     currNumCases = 0;
        int     currNumBottles = 0;
        float   currTurnover = 0;
        float   currNetTurnover = 0;
        float   currGrossCostOfGoods = 0;
        float   currSupplierSupport = 0;
        float   currDelivery = 0;
        float   currMarginAdjustment = 0;
        float   currMarketing = 0;
        float   currDirectAccrual = 0;
        
        // build the credit note query
        String query = " select tblCreditNote.ID," +
                       "        tblCreditNote.CreditNoteNumber," +
                       "        tblCreditNoteItem.ItemID," +
                       "        tblCreditNote.CustomerID," +
                       "        tblCreditNoteItem.ProductID," +
                       "        tblCreditNote.RaisedDate," +
                       "        tblCreditNoteItem.CasesCredited," +
                       "        tblCreditNoteItem.BottlesCredited," +
                       "        tblCreditNoteItem.TotalPrice," +
                       "        tblCreditNoteItem.TotalDuty," +
                       "        tblCreditNoteItem.StandardTotalCost," +
                       "        tblCreditNoteItem.MarginAdjustmentTotalCost," +
                       "        tblCreditNoteItem.MarketingAccrualTotal," +
                       "        tblCreditReason.CreditReasonCategoryID," +
                       "        tblCustomer.SalesOrderCurrencyID," +
                       "        tblCurrency.Code" +
                       " from   ((((tblCreditNoteItem" +
                       " left join tblCreditNote on" +
                       "     tblCreditNote.ID = tblCreditNoteItem.CreditNoteID)" +
                       " left join tblCustomer on" +
                       "     tblCustomer.ID = tblCreditNote.CustomerID)" +
                       " left join tblProduct on" +
                       "     tblProduct.ID = tblCreditNoteItem.ProductID)" +
                       " left join tblCreditReason on" +
                       "     tblCreditReason.ID = tblCreditNoteItem.CreditReasonID)" +
                       " left join tblCurrency on" +
                       "     tblCurrency.ID = tblCustomer.SalesOrderCurrencyID";
        if (whereClause != null)
          query += whereClause;
        // Ordering by credit note and product keeps each group's rows adjacent for the flush test.
        query += " order by tblCreditNote.ID, tblCreditNoteItem.ProductID";
        
        // retrieve the credit notes
        ResultSet resultSet = Params.db_statement2.executeQuery(query);
        while (resultSet.next()) {

          // The tenth column is the credited item's duty rather than a net-of-duty figure, so net
          // turnover is derived below.
          long   creditNoteID = resultSet.getLong(1);
          String creditNoteNumber = resultSet.getString(2);
          int    creditNoteItemID = resultSet.getInt(3);
          long   customerID = resultSet.getLong(4);
          long   productID = resultSet.getLong(5);
          transactionDate.setDate(resultSet.getDate(6));
          int    numCases = resultSet.getInt(7);
          int    numBottles = resultSet.getInt(8);
          float turnover = resultSet.getFloat(9);
          float totalDuty = resultSet.getFloat(10);
          float standardCost = resultSet.getFloat(11);
          float marginAdjustmentCost = resultSet.getFloat(12);
          float marketing = resultSet.getFloat(13);
          int    creditReasonCategoryID = resultSet.getInt(14);
          int    currencyID = resultSet.getInt(15);
          String currencyCode = resultSet.getString(16);

          // Net turnover is the credited price minus its duty, for example 120.00 with 20.00 of
          // duty gives 100.00. It is worked out before conversion, so both values are then
          // converted with the same rate.
          float netTurnover = turnover - totalDuty;
          // For category 3, turnover and net turnover are kept and the accrual lookup below is
          // skipped. Such an item therefore adds only its money values to the group.
          if (creditReasonCategoryID == 3) {
           /*
            * Credit reason category 3 carries
            * turnover only: quantities, costs
            * and direct accruals are not counted
            */
             numCases = 0;
             numBottles = 0;
             standardCost = 0;
             marginAdjustmentCost = 0;
             marketing = 0;
          } // if
          
          // Credit note groups are written negated. A group of 2 cases and 60.00 turnover is
          // stored as -2 cases and -60.00, so credits reduce the month's totals when the summary
          // sums the detail rows.
          if ((creditNoteID != currCreditNoteID &&
               currCreditNoteID != 0) ||
              (productID != currProductID &&
               currProductID != 0)) {
           /*
            * This is a different credit note or product from the cumulative
            * values being kept, so create a sales transaction detail for the
            * previous credit note and reset the cumulatives
            */
            createSalesTransactionDetail(currCustomerID,
                                         currProductID,
                                         currTransactionDate,
                                         "Credit Note",
                                         currCreditNoteNumber,
                                         currNumCases * -1,
                                         currNumBottles * -1,
                                         currTurnover * -1.0F,
                                         currNetTurnover * -1.0F,
                                         currGrossCostOfGoods * -1.0F,
                                         currSupplierSupport * -1.0F,
                                         currDelivery * -1.0F,
                                         currMarginAdjustment * -1.0F,
                                         currMarketing * -1.0F,
                                         currDirectAccrual * -1.0F);

            // Only the amounts are reset. The keys and the number are taken from the current row
            // when it is accumulated below.
            currNumCases = 0;
            currNumBottles = 0;
            currTurnover = 0;
            currNetTurnover = 0;
            currGrossCostOfGoods = 0;
            currSupplierSupport = 0;
            currDelivery = 0;
            currMarginAdjustment = 0;
            currMarketing = 0;
            currDirectAccrual = 0;
            
          } // if
          
          /*
           * Retrieve the direct accrual values
           * associated with this credit note item.
           */
            float directAccrual = 0;
            float directSupplierSupport = 0;
            // Category 3 items skip the query, so both accrual values stay 0 for them.
            if (creditReasonCategoryID != 3) {
             

                query = " select SUM(RetroPerCaseTotal),"
                        + "        SUM(PctOnSalesInvoiceTotal),"
                        + "        SUM(PctOnSalesNetOfDutyTotal),"
                        + "        SUM(SupplierSupportTotal)"
                        + " from   tblCreditNoteItemAccrual"
                        + " where  CreditNoteID = " + creditNoteID
                        + " and    ItemID = " + creditNoteItemID;

                // Runs on db_statement3 while the outer rows stay open on db_statement2. A SUM
                // with no matching rows still returns one row, whose NULL sums getFloat reads as
                // 0.
                ResultSet resultSet2 = Params.db_statement3.executeQuery(query);
                if (resultSet2.next()) {
                    float retroPerCaseTotal         = resultSet2.getFloat(1);
                    float pctOnSalesInvoiceTotal    = resultSet2.getFloat(2);
                    float pctOnSalesNetOfDutyTotal  = resultSet2.getFloat(3);
                    directSupplierSupport           = resultSet2.getFloat(4);

                    directAccrual = retroPerCaseTotal
                            + pctOnSalesInvoiceTotal
                            + pctOnSalesNetOfDutyTotal;
                } // if
                resultSet2.close();
            } // if
         
          // is the currency not GBP?
          if (currencyCode != null &&
              !currencyCode.equalsIgnoreCase("GBP")) {
                
             /*
              * Retrieve the exchange rate
              * at the time of the transaction
              */
              query = " select ExchangeRate" +
                      " from   tblExchangeRate" +
                      " where  CurrencyID = " + currencyID +
                      " and    EffectiveDate <= " + transactionDate.getDBQueryDate() +
                      " order by EffectiveDate desc";
               
              // The latest rate effective on or before the raised date converts turnover and net
              // turnover only.
              ResultSet resultSet2 = Params.db_statement3.executeQuery(query);
              if (resultSet2.next()) {
                float exchangeRate = resultSet2.getFloat(1);
                turnover    = (float) Params.round(turnover * exchangeRate, 2);
                netTurnover = (float) Params.round(netTurnover * exchangeRate, 2);
              } // if
              resultSet2.close();
                
          } // if
         
          // increment the cumulative values for this credit note item
          currCreditNoteID = creditNoteID;
          currCustomerID = customerID;
          currProductID = productID;
          // The group keeps the current row's raised date by its text.
          currTransactionDate.setDate(transactionDate.getText());
          currCreditNoteNumber = creditNoteNumber;
          currNumCases += numCases;
          currNumBottles += numBottles;
          currTurnover += turnover;
          currNetTurnover += netTurnover;
          currGrossCostOfGoods += standardCost;
          currSupplierSupport += directSupplierSupport;
          currMarginAdjustment += marginAdjustmentCost;
          currMarketing += marketing;
          currDirectAccrual += directAccrual;
          
          // interrupted?
          if (!keepRunning)
            break;

          // Counted only when the flag was still set. A cancel leaves this row in the group, which
          // is flushed after the loop.
          recordCount++;
          setProgress();
          sleep(0, 1);
          
        } // while
        resultSet.close();

        // The last group is written negated, like the groups flushed inside the loop.
        if (currCreditNoteID != 0) {
          createSalesTransactionDetail(currCustomerID,
                                       currProductID,
                                       currTransactionDate,
                                       "Credit Note",
                                       currCreditNoteNumber,
                                       currNumCases * -1,
                                       currNumBottles * -1,
                                       currTurnover * -1.0F,
                                       currNetTurnover * -1.0F,
                                       currGrossCostOfGoods * -1.0F,
                                       currSupplierSupport * -1.0F,
                                       currDelivery * -1.0F,
                                       currMarginAdjustment * -1.0F,
                                       currMarketing * -1.0F,
                                       currDirectAccrual * -1.0F);
        }
        
      } catch (SQLException ex) {
        // Rolls back before rethrowing, so run can reset the buttons and report the error.
        try {
          Params.db.rollback();
        } catch (SQLException ex1) {};
        throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "]" +
                            " Database error code:" + ex.getErrorCode());
      } catch (Exception ex) {
        try {
          Params.db.rollback();
        } catch (SQLException ex1) {};
        throw ex;
      } // try
      
      return;
    } // processCreditNotes

    //--------------------------------------------------------------------------
    private void processPorterageCreditNotes()
        throws Exception {

      // Processes porterage credit notes. Each group becomes one negated detail for the credit
      // note's customer, unlike porterage orders, which write a pair.
      stepLabel.setText("Processing porterage credit notes...");
      
      try {

        // working dates
        LightDateField dateFrom = new LightDateField();
        dateFrom.setDisplayFormat(Params.dateFormat,
                                  Params.dateDelimiter,
                                  Params.dateDBFormat);
        dateFrom.setDate(dateFromParam.getSelectedDate());
        
        LightDateField dateTo = new LightDateField();
        dateTo.setDisplayFormat(Params.dateFormat,
                                Params.dateDelimiter,
                                Params.dateDBFormat);
        dateTo.setDate(dateToParam.getSelectedDate());

        // build the query:
        String whereClause = " where  tblPorterageCreditNote.RaisedDate IS NOT NULL" +
                             " and    tblCustomer.IncludeInReports = 'T'";
        // where dates
        if (!dateFrom.getText().equals("")) {
          // Filtered on the porterage credit note's RaisedDate. The base filter needs a raised
          // date and a customer included in reports, with the same range and product pattern as
          // the other passes.
          if (!dateTo.getText().equals("")) {
            if (whereClause == null)
              whereClause = " where  tblPorterageCreditNote.RaisedDate between " +
                            dateFrom.getDBQueryDate() +
                            "\t\t\t\t           and " +
                            dateTo.getDBQueryDate();
            else
              whereClause += " and  tblPorterageCreditNote.RaisedDate between " +
                             dateFrom.getDBQueryDate() +
                             "\t\t\t\t             and " +
                             dateTo.getDBQueryDate();
          } else {
            if (whereClause == null)
              whereClause = " where   tblPorterageCreditNote.RaisedDate >= " +
                            dateFrom.getDBQueryDate();
            else
              whereClause += " and  tblPorterageCreditNote.RaisedDate >= " +
                             dateFrom.getDBQueryDate();
          } // if
        } else {
          if (!dateTo.getText().equals("")) {
            if (whereClause == null)
              whereClause = " where   tblPorterageCreditNote.RaisedDate <= " +
                            dateTo.getDBQueryDate();
            else
              whereClause += " and  tblPorterageCreditNote.RaisedDate <= " +
                             dateTo.getDBQueryDate();
          } // if
        } // if

        // where product
        if (productParam.getSelectedIndex() > 0) {
          // Uses the porterage credit note item's product column, looked up from the selected
          // description.
          if (whereClause == null)
            whereClause = " where   tblPorterageCreditNoteItem.ProductID = " +
                          getProductID((String) productParam.getSelectedItem());
          else
            whereClause += " and  tblPorterageCreditNoteItem.ProductID = " +
                           getProductID((String) productParam.getSelectedItem());
        } // if
        
        // build count query
        String countQuery = " select count(*)" +
                            " from   ((((tblPorterageCreditNoteItem" +
                            " left join tblPorterageCreditNote on" +
                            "     tblPorterageCreditNote.ID = tblPorterageCreditNoteItem.PorterageCreditNoteID)" +
                            " left join tblCustomer on" +
                            "     tblCustomer.ID = tblPorterageCreditNote.CustomerID)" +
                            " left join tblProduct on" +
                            "     tblProduct.ID = tblPorterageCreditNoteItem.ProductID)" +
                            " left join tblCreditReason on" +
                            "     tblCreditReason.ID = tblPorterageCreditNoteItem.CreditReasonID)" +
                            " left join tblCurrency on" +
                            "     tblCurrency.ID = tblCustomer.SalesOrderCurrencyID";
        // The count carries the same four joins and where clause as the main query, so the total
        // matches the rows read.
        if (whereClause != null)
          countQuery += whereClause;
        
        // retrieve the number of records
        try {

          ResultSet resultSet = Params.db_statement2.executeQuery(countQuery);
          if (resultSet.next()) {
            int numRecords = resultSet.getInt(1);
            numberOfRecords = numRecords;
          } // if
          resultSet.close();

        } catch (SQLException ex) {
          throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "]" +
                              " Database error code:" + ex.getErrorCode());
        } // try

        // Restarts progress for the last detail pass.
        recordCount = 0;
        setProgress();
        
        LightDateField transactionDate = new LightDateField();
        transactionDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
        LightDateField currTransactionDate = new LightDateField();
        currTransactionDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);

        // Group accumulators keyed by porterage credit note and product. Zero IDs mean no group is
        // open yet.
        long    currPorterageCreditNoteID = 0;
        String  currPorterageCreditNoteNumber = null;
        long    currCustomerID = 0;
        long    currProductID = 0;
        int     currNumCases = 0;
        int     currNumBottles = 0;
        float   currTurnover = 0;
        float   currNetTurnover = 0;
        float   currGrossCostOfGoods = 0;
        float   currSupplierSupport = 0;
        float   currDelivery = 0;
        float   currMarginAdjustment = 0;
        float   currMarketing = 0;
        float   currDirectAccrual = 0;
        
        // build the porterage credit note query
        String query = " select tblPorterageCreditNote.ID," +
                       "        tblPorterageCreditNote.CreditNoteNumber," +
                       "        tblPorterageCreditNoteItem.ItemID," +
                       "        tblPorterageCreditNote.CustomerID," +
                       "        tblPorterageCreditNoteItem.ProductID," +
                       "        tblPorterageCreditNote.RaisedDate," +
                       "        tblPorterageCreditNoteItem.CasesCredited," +
                       "        tblPorterageCreditNoteItem.BottlesCredited," +
                       "        tblPorterageCreditNoteItem.TotalPrice," +
                       "        tblPorterageCreditNoteItem.TotalDuty," +
                       "        tblPorterageCreditNoteItem.StandardTotalCost," +
                       "        tblPorterageCreditNoteItem.MarginAdjustmentTotalCost," +
                       "        tblPorterageCreditNoteItem.MarketingAccrualTotal," +
                       "        tblCreditReason.CreditReasonCategoryID," +
                       "        tblCustomer.SalesOrderCurrencyID," +
                       "        tblCurrency.Code" +
                       " from   ((((tblPorterageCreditNoteItem" +
                       " left join tblPorterageCreditNote on" +
                       "     tblPorterageCreditNote.ID = tblPorterageCreditNoteItem.PorterageCreditNoteID)" +
                       " left join tblCustomer on" +
                       "     tblCustomer.ID = tblPorterageCreditNote.CustomerID)" +
                       " left join tblProduct on" +
                       "     tblProduct.ID = tblPorterageCreditNoteItem.ProductID)" +
                       " left join tblCreditReason on" +
                       "     tblCreditReason.ID = tblPorterageCreditNoteItem.CreditReasonID)" +
                       " left join tblCurrency on" +
                       "     tblCurrency.ID = tblCustomer.SalesOrderCurrencyID";
        if (whereClause != null)
          query += whereClause;
        // Keeps each porterage credit note's rows for one product adjacent, so a change in either
        // key ends the group.
        query += " order by tblPorterageCreditNote.ID, tblPorterageCreditNoteItem.ProductID";
        
        // retrieve the porterage credit notes
        ResultSet resultSet = Params.db_statement2.executeQuery(query);
        while (resultSet.next()) {

          long   porterageCreditNoteID = resultSet.getLong(1);
          String porterageCreditNoteNumber = resultSet.getString(2);
          int    porterageCreditNoteItemID = resultSet.getInt(3);
          long   customerID = resultSet.getLong(4);
          long   productID = resultSet.getLong(5);
          transactionDate.setDate(resultSet.getDate(6));
          int    numCases = resultSet.getInt(7);
          int    numBottles = resultSet.getInt(8);
          float turnover = resultSet.getFloat(9);
          // As with credit notes, duty is read here and net turnover is derived from it.
          float totalDuty = resultSet.getFloat(10);
          float standardCost = resultSet.getFloat(11);
          float marginAdjustmentCost = resultSet.getFloat(12);
          float marketing = resultSet.getFloat(13);
          int    creditReasonCategoryID = resultSet.getInt(14);
          int    currencyID = resultSet.getInt(15);
          String currencyCode = resultSet.getString(16);

          // For example, a price of 90.00 with 15.00 of duty gives 75.00 net, before any currency
          // conversion.
          float netTurnover = turnover - totalDuty;
          // As in the credit note pass, category 3 keeps its turnover and skips the accrual
          // lookup.
          if (creditReasonCategoryID == 3) {
           /*
            * Credit reason category 3 carries
            * turnover only: quantities, costs
            * and direct accruals are not counted
            */
             numCases = 0;
             numBottles = 0;
             standardCost = 0;
             marginAdjustmentCost = 0;
             marketing = 0;
          } // if
          
          // The flushed group is negated and typed "Porterage Credit Note", so it lowers the
          // customer's totals when the month is summarised.
          if ((porterageCreditNoteID != currPorterageCreditNoteID &&
               currPorterageCreditNoteID != 0) ||
              (productID != currProductID &&
               currProductID != 0)) {
           /*
            * This is a different porterage credit note
            * or product from the cumulative values being
            * kept, so create a sales transaction detail
            * for the previous porterage credit note and
            * reset the cumulatives
            */
            createSalesTransactionDetail(currCustomerID,
                                         currProductID,
                                         currTransactionDate,
                                         "Porterage Credit Note",
                                         currPorterageCreditNoteNumber,
                                         currNumCases * -1,
                                         currNumBottles * -1,
                                         currTurnover * -1.0F,
                                         currNetTurnover * -1.0F,
                                         currGrossCostOfGoods * -1.0F,
                                         currSupplierSupport * -1.0F,
                                         currDelivery * -1.0F,
                                         currMarginAdjustment * -1.0F,
                                         currMarketing * -1.0F,
                                         currDirectAccrual * -1.0F);

            currNumCases = 0;
            currNumBottles = 0;
            currTurnover = 0;
            currNetTurnover = 0;
            currGrossCostOfGoods = 0;
            currSupplierSupport = 0;
            currDelivery = 0;
            currMarginAdjustment = 0;
            currMarketing = 0;
            currDirectAccrual = 0;
            
          } // if
          
          /*
           * Retrieve the direct accrual values
           * associated with this porterage credit note item.
           */
          float directAccrual = 0;
          float directSupplierSupport = 0;
          // Category 3 items skip the accrual lookup, and their accrual values remain 0.
          if (creditReasonCategoryID != 3) {

              query = " select SUM(RetroPerCaseTotal)," +
                      "        SUM(PctOnSalesInvoiceTotal)," +
                      "        SUM(PctOnSalesNetOfDutyTotal)," +
                      "        SUM(SupplierSupportTotal)" +
                      " from   tblPorterageCreditNoteItemAccrual" +
                      " where  PorterageCreditNoteID = " + porterageCreditNoteID +
                      " and    ItemID = " + porterageCreditNoteItemID;

              ResultSet resultSet2 = Params.db_statement3.executeQuery(query);
              if (resultSet2.next()) {
                  float retroPerCaseTotal         = resultSet2.getFloat(1);
                  float pctOnSalesInvoiceTotal    = resultSet2.getFloat(2);
                  float pctOnSalesNetOfDutyTotal  = resultSet2.getFloat(3);
                  directSupplierSupport           = resultSet2.getFloat(4);

                  directAccrual = retroPerCaseTotal
                          + pctOnSalesInvoiceTotal
                          + pctOnSalesNetOfDutyTotal;
              } // if
              resultSet2.close();
          } // if
         
          // is the currency not GBP?
          if (currencyCode != null &&
              !currencyCode.equalsIgnoreCase("GBP")) {
                
             /*
              * Retrieve the exchange rate
              * at the time of the transaction
              */
              query = " select ExchangeRate" +
                      " from   tblExchangeRate" +
                      " where  CurrencyID = " + currencyID +
                      " and    EffectiveDate <= " + transactionDate.getDBQueryDate() +
                      " order by EffectiveDate desc";
               
              // The latest rate effective on or before the raised date converts turnover and net
              // turnover only.
              ResultSet resultSet2 = Params.db_statement3.executeQuery(query);
              if (resultSet2.next()) {
                float exchangeRate = resultSet2.getFloat(1);
                turnover    = (float) Params.round(turnover * exchangeRate, 2);
                netTurnover = (float) Params.round(netTurnover * exchangeRate, 2);
              } // if
              resultSet2.close();
                
          } // if
         
          // increment the cumulative values for this porterage credit note item
          currPorterageCreditNoteID = porterageCreditNoteID;
          currCustomerID = customerID;
          currProductID = productID;
          // The group takes this row's raised date, shared by all rows of one credit note.
          currTransactionDate.setDate(transactionDate.getText());
          currPorterageCreditNoteNumber = porterageCreditNoteNumber;
          currNumCases += numCases;
          currNumBottles += numBottles;
          currTurnover += turnover;
          currNetTurnover += netTurnover;
          currGrossCostOfGoods += standardCost;
          currSupplierSupport += directSupplierSupport;
          currMarginAdjustment += marginAdjustmentCost;
          currMarketing += marketing;
          currDirectAccrual += directAccrual;
          
          // interrupted?
          if (!keepRunning)
            break;

          // Counted only while the flag is set, so a cancelled pass does not count its last row.
          recordCount++;
          setProgress();
          sleep(0, 1);

        } // while
        resultSet.close();

        // Writes the final negated group. After a cancel, updateSalesTrasactionDetails rolls it
        // back.
        if (currPorterageCreditNoteID != 0) {
          createSalesTransactionDetail(currCustomerID,
                                       currProductID,
                                       currTransactionDate,
                                       "Porterage Credit Note",
                                       currPorterageCreditNoteNumber,
                                       currNumCases * -1,
                                       currNumBottles * -1,
                                       currTurnover * -1.0F,
                                       currNetTurnover * -1.0F,
                                       currGrossCostOfGoods * -1.0F,
                                       currSupplierSupport * -1.0F,
                                       currDelivery * -1.0F,
                                       currMarginAdjustment * -1.0F,
                                       currMarketing * -1.0F,
                                       currDirectAccrual * -1.0F);
        }
        
      } catch (SQLException ex) {
        // Rolls back before rethrowing, with the same SQL wrapping as the other passes.
        try {
          Params.db.rollback();
        } catch (SQLException ex1) {};
        throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "]" +
                            " Database error code:" + ex.getErrorCode());
      } catch (Exception ex) {
        try {
          Params.db.rollback();
        } catch (SQLException ex1) {};
        throw ex;
      } // try
      
      return;
    } // processPorterageCreditNotes

    //--------------------------------------------------------------------------
    private void createSalesTransactionDetail(long customerID,
                                              long productID,
                                              LightDateField transactionDate,
                                              String transactionType,
                                              String transactionNumber,
                                              int numCases,
                                              int numBottles,
                                              float turnover,
                                              float netTurnover,
                                              float grossCostOfGoods,
                                              float supplierSupport,
                                              float delivery,
                                              float marginAdjustment,
                                              float marketing,
                                              float directAccrual)
        throws Exception {
      
      long transactionID = 0;
      
      // Type and number become quoted SQL literals after StringManager.SQLStringFormat formats
      // them, because both are spliced into the statements below.
      if (transactionType != null)
        transactionType = "'" + StringManager.SQLStringFormat(transactionType) + "'";
      if (transactionNumber != null)
        transactionNumber = "'" + StringManager.SQLStringFormat(transactionNumber) + "'";
      
      try {

        // A detail row is identified by customer, product, transaction date and transaction
        // number. An existing match has its amounts overwritten, and its stored type is left
        // unchanged.
        boolean exists = false;
        
        // does this transaction record already exist?
        String query2 = " select ID" +
                        " from   tblSalesTransactionDetail" +
                        " where  CustomerID = " + customerID +
                        " and    ProductID = " + productID +
                        " and    TransactionDate = " + transactionDate.getDBQueryDate() +
                        " and    TransactionNumber = " + transactionNumber;

        // Runs on db_statement3, whose previous result set the calling pass has already closed,
        // while the caller's outer rows stay open on db_statement2.
        ResultSet resultSet2 = Params.db_statement3.executeQuery(query2);
        if (resultSet2.next()) {
          transactionID = resultSet2.getLong(1);
          exists = true;
        } // if
        resultSet2.close();
        
        // Overwriting rather than adding means a rerun over the same range replaces each group's
        // figures instead of doubling them.
        if (exists) {
          
          // update the record
          String saveStatement = " update tblSalesTransactionDetail" +
                                 " set    NumCases = " + numCases +
                                 ",        NumBottles = " + numBottles +
                                 ",        Turnover = " + turnover +
                                 ",        NetTurnover = " + netTurnover +
                                 ",        GrossCostOfGoods = " + grossCostOfGoods +
                                 ",        SupplierSupport = " + supplierSupport +
                                 ",        Delivery = " + delivery +
                                 ",        MarginAdjustment = " + marginAdjustment +
                                 ",        Marketing = " + marketing +
                                 ",        DirectAccrual = " + directAccrual +
                                 " where  ID = " + transactionID;
          // The update and insert both go through db_statement, keeping the two read statements
          // free for the loops.
          Params.db_statement.executeUpdate(saveStatement);
          
        } else {
          
          // insert the record
          transactionID = IDGenerator.getID("tblSalesTransactionDetail", "ID");
          
          // build the sales transaction detail save statement
          String saveStatement = " insert into tblSalesTransactionDetail (ID, " +
                                 " CustomerID, " +
                                 " ProductID, " +
                                 " TransactionDate, " +
                                 " TransactionType, " +
                                 " TransactionNumber, " +
                                 " NumCases, " +
                                 " NumBottles, " +
                                 " Turnover, " +
                                 " NetTurnover, " +
                                 " GrossCostOfGoods, " +
                                 " SupplierSupport, " +
                                 " Delivery, " +
                                 " MarginAdjustment, " +
                                 " Marketing, " +
                                 " DirectAccrual) values (" +
                                 transactionID + "," +
                                 customerID + "," +
                                 productID + "," +
                                 transactionDate.getDBDate() + "," +
                                 transactionType + "," +
                                 transactionNumber + "," +
                                 numCases + "," +
                                 numBottles + "," +
                                 turnover + "," +
                                 netTurnover + "," +
                                 grossCostOfGoods + "," +
                                 supplierSupport + "," +
                                 delivery + "," +
                                 marginAdjustment + "," +
                                 marketing + "," +
                                 directAccrual + ")";
          // The new row takes its key from IDGenerator.getID. Its date is stored through
          // getDBDate, while the existence check above matched on getDBQueryDate from the same
          // field.
          Params.db_statement.executeUpdate(saveStatement);
        } // if
        
      } catch (SQLException ex) {
        // No rollback here. The exception reaches the calling pass, which rolls back before
        // rethrowing.
        throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "]" +
                            " Database error code:" + ex.getErrorCode());
      } catch (Exception ex) {
        throw ex;
      } // try

      return;
      
    }  // createSalesTransactionDetail

    //--------------------------------------------------------------------------
    private void updateSalesTrasactionSummary()
        throws Exception {

      // Runs after the details are committed. It covers every month from the from month to the to
      // month, summing the detail rows and customer accruals for each customer and product.
      stepLabel.setText("Updating sales transaction summary...");
      
      // get the date from day
      Calendar from = Calendar.getInstance();
      // Start has checked that both date pickers hold a date, because the summary needs a month
      // range. The from date is moved back to the first of its month.
      from.setTime(dateFromParam.getSelectedDate());
      // For example, a from date of 20 January becomes 1 January.
      from.set(Calendar.DAY_OF_MONTH, 1);
      
      // get the date to day
      Calendar to = Calendar.getInstance();
      // The to date becomes the last day of its month. For example, 17 March goes to 1 March, then
      // 1 April, then back one day to 31 March.
      to.setTime(dateToParam.getSelectedDate());
      to.set(Calendar.DAY_OF_MONTH, 1);
      to.add(Calendar.MONTH, 1);
      to.add(Calendar.DAY_OF_MONTH, -1);
        
      // working dates
      LightDateField dateFrom = new LightDateField();
      // These fields carry the widened range. dateTo's date bounds the month loop, and dateFrom's
      // text seeds the first month.
      dateFrom.setDisplayFormat(Params.dateFormat,
                                Params.dateDelimiter,
                                Params.dateDBFormat);
      dateFrom.setDate(from);
      
      LightDateField dateTo = new LightDateField();
      dateTo.setDisplayFormat(Params.dateFormat,
                              Params.dateDelimiter,
                              Params.dateDBFormat);
      dateTo.setDate(to);
      
      LightDateField month = new LightDateField();
      month.setDisplayFormat(Params.dateFormat,
                             Params.dateDelimiter,
                             Params.dateDBFormat);
      // month starts on the first of the from month, copied by its display text. It advances one
      // month per loop pass.
      month.setDate(dateFrom.getText());
      
      // Holds the last day of the month being summarised. It is refilled at the top of every loop
      // pass.
      LightDateField monthTo = new LightDateField();
      monthTo.setDisplayFormat(Params.dateFormat,
                               Params.dateDelimiter,
                               Params.dateDBFormat);

      // All summary writes for every month share one transaction, which is committed after the
      // loop only while the flag is set. A cancel therefore discards every month's summary but
      // leaves the committed details in place.
      Calendar cal = null;

     /*
      * Summarise by month and customer-product
      */
      while (keepRunning && month.getDate().before(dateTo.getDate())) {
        
        // monthTo is found the same way as the range end, so 1 February gives 28 February, or 29
        // in a leap year. The loop runs while a month's first day is before the range's last day:
        // 20 January to 17 March covers January, February and March and stops at 1 April.
        cal = Calendar.getInstance();
        cal.setTime(month.getDate().getTime());
        cal.add(Calendar.MONTH, 1);
        cal.add(Calendar.DAY_OF_MONTH, -1);
        monthTo.setDate(cal);
        
        // summarise the transactions for this month
        stepLabel.setText("Summarising sales transaction details for month commencing:" +
                          month.getText() + "...");
        
        // get number of records
        numberOfRecords = 0;
        // The distinct customer and product pairs in the month's details give the progress total.
        // The column values are read only to walk the rows, and the count matches the number of
        // groups the next query returns.
        String query = " select DISTINCT CustomerID," +
                       "        ProductID" +
                       " from   tblSalesTransactionDetail" +
                       " where  TransactionDate between " + month.getDBQueryDate() +
                       "                        and " + monthTo.getDBQueryDate();
          
        ResultSet resultSet = Params.db_statement2.executeQuery(query);
        while (resultSet.next()) {
          
          resultSet.getLong(1);
          resultSet.getLong(2);
          
          numberOfRecords++;
          
        } // while
        resultSet.close();
        
        // Each month restarts the bar for its detail phase.
        recordCount = 0;
        setProgress();
        
        // Each row is one customer's monthly total for one product, across every transaction type.
        // Credit notes were stored negated, so they subtract here.
        query = " select CustomerID," +
                "        ProductID," +
                "        SUM(NumCases)," +
                "        SUM(NumBottles)," +
                "        SUM(Turnover)," +
                "        SUM(NetTurnover)," +
                "        SUM(GrossCostOfGoods)," +
                "        SUM(SupplierSupport)," +
                "        SUM(Delivery)," +
                "        SUM(MarginAdjustment)," +
                "        SUM(Marketing)," +
                "        SUM(DirectAccrual)" +
                " from   tblSalesTransactionDetail" +
                " where  TransactionDate between " + month.getDBQueryDate() +
                "                        and " + monthTo.getDBQueryDate() +
                " group by CustomerID,          ProductID";
          
        resultSet = Params.db_statement2.executeQuery(query);
        // The grouped rows stay open on db_statement2 while the accrual lookup uses db_statement3
        // and the summary writes use db_statement.
        while (resultSet.next()) {
          
          long customerID = resultSet.getLong(1);
          long productID = resultSet.getLong(2);

          int numCases = resultSet.getInt(3);
          int numBottles = resultSet.getInt(4);
          float turnover = resultSet.getFloat(5);
          float netTurnover = resultSet.getFloat(6);
          float grossCostOfGoods = resultSet.getFloat(7);
          float supplierSupport = resultSet.getFloat(8);
          float delivery = resultSet.getFloat(9);
          float marginAdjustment = resultSet.getFloat(10);
          float marketing = resultSet.getFloat(11);
          float directAccrual = resultSet.getFloat(12);
          
          // The discount starts from the direct accrual carried in the details. The month's
          // customer-level retro and fixed fee totals are then added, for example 7.75 + 3.00 +
          // 1.50 = 12.25.
          float discount = directAccrual;
          // Free stock and indirect supplier support default to 0 and are then filled in from the
          // customer accrual sums for the month.
          float freeStockDiscount = 0;
          float indirectSupplierSupport = 0;
          
          /*
           * Retrieve the indirect accrual values
           * associated with this customer and product
           */
          query = " select SUM(RetroPerCaseTotal)," +
                  "        SUM(FreeStockTotal)," +
                  "        SUM(SupplierSupportTotal)," +
                  "        SUM(FixedFeeTotal)" + 
                  " from   tblCustomerAccrual" +
                  " where  CustomerID = " + customerID +
                  " and    ProductID = " + productID +
                  " and    AccrualDate between " + month.getDBQueryDate() +
                  "                    and " + monthTo.getDBQueryDate();
          
          // A SUM without group by returns one row. When the pair has no accruals in the month,
          // the sums are NULL and getFloat yields 0, leaving the discount equal to the direct
          // accrual.
          ResultSet resultSet2 = Params.db_statement3.executeQuery(query);
          if (resultSet2.next()) {
            
            float retroPerCaseTotal     = resultSet2.getFloat(1);
            freeStockDiscount           = resultSet2.getFloat(2);
            indirectSupplierSupport     = resultSet2.getFloat(3);
            float fixedFeeTotal         = resultSet2.getFloat(4);
            
            // Free stock and supplier support totals go to their own summary columns. Only the
            // retro and fixed fee totals are folded into the discount.
            discount += retroPerCaseTotal + fixedFeeTotal;

          } // if
          resultSet2.close();
         
          // create / update the summary
          createSalesTransactionSummary(customerID,
                                        productID,
                                        month,
                                        numCases,
                                        numBottles,
                                        turnover,
                                        netTurnover,
                                        grossCostOfGoods,
                                        supplierSupport,
                                        indirectSupplierSupport,
                                        delivery,
                                        marginAdjustment,
                                        marketing,
                                        discount,
                                        freeStockDiscount);

          // interrupted?
          if (!keepRunning)
            break;

          // Counted only while the flag is set. After a cancel, the break ends this month's detail
          // phase, and the outer loop condition stops further months.
          recordCount++;
          setProgress();
          sleep(0, 1);
          
        } // while
        resultSet.close();
        
       /*
        * Summarise the indirect accrual values
        * by month and customer-product
        */
        stepLabel.setText("Summarising customer accruals for month commencing:" +
                          month.getText() + "...");
        
        // get number of records
        numberOfRecords = 0;
        // The second phase covers customer and product pairs that have accruals in the month but
        // no detail rows. Pairs with details already had their accruals folded in during the phase
        // above.
        query = " select DISTINCT CustomerID," +
                "        ProductID" +
                " from   tblCustomerAccrual" +
                " where  AccrualDate between " + month.getDBQueryDate() +
                "                    and " + monthTo.getDBQueryDate();
          
        // The count of distinct accrual pairs becomes the progress total for this phase.
        resultSet = Params.db_statement2.executeQuery(query);
        while (resultSet.next()) {
          
          resultSet.getLong(1);
          resultSet.getLong(2);
          
          numberOfRecords++;
          
        } // while
        resultSet.close();
        
        // Restarts the bar for the accrual phase of the same month.
        recordCount = 0;
        setProgress();
        
        // One row per customer and product, with that pair's accrual totals for the month.
        query = " select CustomerID," +
                "        ProductID," +
                "        SUM(RetroPerCaseTotal)," +
                "        SUM(FreeStockTotal)," +
                "        SUM(SupplierSupportTotal)," +
                "        SUM(FixedFeeTotal)" +
                " from   tblCustomerAccrual" +
                " where  AccrualDate between " + month.getDBQueryDate() +
                "                    and " + monthTo.getDBQueryDate() +
                " group by CustomerID,          ProductID";
          
        resultSet = Params.db_statement2.executeQuery(query);
        while (resultSet.next()) {
          
          long customerID = resultSet.getLong(1);
          long productID = resultSet.getLong(2);
          
          float retroPerCaseTotal       = resultSet.getFloat(3);
          float freeStockDiscount       = resultSet.getFloat(4);
          float supplierSupportTotal    = resultSet.getFloat(5);
          float fixedFeeTotal           = resultSet.getFloat(6);
          
          // Set only when at least one detail row exists for the pair in the month. The select 0
          // tests for existence and reads no value.
          boolean exists = false;
          
         /*
          * Check for sales transaction details for this
          * customer and product in this month
          */
          query = " select 0" +
                  " from   tblSalesTransactionDetail" +
                  " where  CustomerID = " + customerID +
                  " and    ProductID = " + productID +
                  " and    TransactionDate between " + month.getDBQueryDate() +
                  "                        and " + monthTo.getDBQueryDate();
            
          // The test runs on db_statement3 and is closed before createSalesTransactionSummary
          // reuses that statement for its own lookup.
          ResultSet resultSet2 = Params.db_statement3.executeQuery(query);
          if (resultSet2.next())
            exists = true;
          resultSet2.close();
          
          if (!exists) {
            
           /*
            * There are no sales transaction details for this month, so
            * create a summary containing only the indirect accrual
            * (and indirect supplier support) values for this month
            */
            createSalesTransactionSummary(customerID,
                                          productID,
                                          month,
                                          0,                                // Num cases
                                          0,                                // Num bottles
                                          0,                                // Turnover
                                          0,                                // Net turnover
                                          0,                                // Gross cost of goods
                                          0,                                // Supplier support
                                          supplierSupportTotal,             // Indirect supplier support
                                          0,                                // Delivery
                                          0,                                // Margin adjustment
                                          0,                                // Marketing
                                          retroPerCaseTotal + fixedFeeTotal,// Discount
                                          freeStockDiscount);               // Free stock discount
          } // if

          // interrupted?
          if (!keepRunning)
            break;

          // Counted only while the flag is set, as in the detail phase.
          recordCount++;
          setProgress();
          sleep(0, 1);
          
        } // while
        // Closes the accrual rows so the next month can reuse db_statement2.
        resultSet.close();
        
        // advance the month
        cal = Calendar.getInstance();
        // The month advances from its own first day, so it stays on the first: 1 January, 1
        // February, 1 March. It is then compared with the range end in the loop condition.
        cal.setTime(month.getDate().getTime());
        cal.add(Calendar.MONTH, 1);
        month.setDate(cal);
        
      } // while
      
      // commit changes, or undo them when cancelled
      if (keepRunning)
        Params.db.commit();
      else
        Params.db.rollback();
      
      return;
      
    }  // updateSalesTrasactionSummary
    
    //--------------------------------------------------------------------------
    private void createSalesTransactionSummary(long customerID,
                                               long productID,
                                               LightDateField month,
                                               int numCases,
                                               int numBottles,
                                               float turnover,
                                               float netTurnover,
                                               float grossCostOfGoods,
                                               float supplierSupport,
                                               float indirectSupplierSupport,
                                               float delivery,
                                               float marginAdjustment,
                                               float marketing,
                                               float discount,
                                               float freeStockDiscount)
        throws Exception {
      
      // Identifies the row to update when a summary for the same key exists. Otherwise it is
      // replaced by a new key from IDGenerator.
      long summaryID = 0;
      
      // Every summary written here has Type 'Actual'. Type is part of the lookup key, so rows of
      // any other type for the same month, customer and product are neither found nor changed.
      String summaryType = "'Actual'";
      
      try {

        boolean exists = false;
        
       /*
        * Does the sales transaction summary record 
        * already exist for this month, customer 
        * and product?
        */
        String query2 = " select ID" +
                        " from   tblSalesTransactionSummary" +
                        " where  CustomerID = " + customerID +
                        " and    ProductID = " + productID +
                        " and    MonthCommencing = " + month.getDBQueryDate() +
                        " and    Type = " + summaryType;

        // Keyed on customer, product, month start and type. The lookup runs on db_statement3 while
        // the caller's grouped rows stay open on db_statement2.
        ResultSet resultSet2 = Params.db_statement3.executeQuery(query2);
        if (resultSet2.next()) {
          summaryID = resultSet2.getLong(1);
          exists = true;
        } // if
        resultSet2.close();
        
        // An existing summary has every amount overwritten. This is how a rerun for a month
        // replaces that month's earlier figures rather than adding to them.
        if (exists) {
          
          // update the record
          String saveStatement = " update tblSalesTransactionSummary" +
                                 " set    NumCases = " + numCases +
                                 ",        NumBottles = " + numBottles +
                                 ",        Turnover = " + turnover +
                                 ",        NetTurnover = " + netTurnover +
                                 ",        GrossCostOfGoods = " + grossCostOfGoods +
                                 ",        SupplierSupport = " + supplierSupport +
                                 ",        IndirectSupplierSupport = " + indirectSupplierSupport +
                                 ",        Delivery = " + delivery +
                                 ",        MarginAdjustment = " + marginAdjustment +
                                 ",        Marketing = " + marketing +
                                 ",        Discount = " + discount +
                                 ",        FreeStockDiscount = " + freeStockDiscount +
                                 " where  ID = " + summaryID;
          Params.db_statement.executeUpdate(saveStatement);
          
        } else {
          
          // insert the record
          summaryID = IDGenerator.getID("tblSalesTransactionSummary", "ID");
             
          // build the sales transaction summary save statement
          String saveStatement = " insert into tblSalesTransactionSummary (ID, " +
                                 " CustomerID, " +
                                 " ProductID, " +
                                 " MonthCommencing, " +
                                 " Type, " +
                                 " NumCases, " +
                                 " NumBottles, " +
                                 " Turnover, " +
                                 " NetTurnover, " +
                                 " GrossCostOfGoods, " +
                                 " SupplierSupport, " +
                                 " IndirectSupplierSupport, " +
                                 " Delivery, " +
                                 " MarginAdjustment, " +
                                 " Marketing, " +
                                 " Discount, " +
                                 " FreeStockDiscount) values (" +
                                 summaryID + "," +
                                 customerID + "," +
                                 productID + "," +
                                 month.getDBDate() + "," +
                                 summaryType + "," +
                                 numCases + "," +
                                 numBottles + "," +
                                 turnover + "," +
                                 netTurnover + "," +
                                 grossCostOfGoods + "," +
                                 supplierSupport + "," +
                                 indirectSupplierSupport + "," +
                                 delivery + "," +
                                 marginAdjustment + "," +
                                 marketing + "," +
                                 discount + "," +
                                 freeStockDiscount + ")";
          // The new row stores the month's first day through getDBDate, together with the 'Actual'
          // type and all amounts.
          Params.db_statement.executeUpdate(saveStatement);
        } // if
        
      } catch (SQLException ex) {
        // No rollback here. The exception passes up through updateSalesTrasactionSummary to run,
        // which rolls back the summary transaction and reports the message.
        throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "]" +
                            " Database error code:" + ex.getErrorCode());
      } catch (Exception ex) {
        throw ex;
      } // try

      return;
      
    }  // createSalesTransactionSummary
    
  } // class UpdateSalesTrasactionDetailsThread

} // UpdateSalesTrasactionDetails
//------------------------------------------------------------------------------
//------------------------------------------------------------------------------
