/*
 * Opens a modal dialog that takes a date range and an optional product, then recalculates the
 * stored cost figures on item rows of sales orders, porterage sales orders, credit notes and
 * porterage credit notes whose dates fall in that range. Pressing Start checks the dates and
 * builds a worker thread. The worker's constructor counts the matching rows up front; its run
 * method then handles the four kinds of document in that order, reading reference data for each
 * row and writing the computed costs back with an update. The dialog and the worker share the item
 * counters and progress widgets, commit in batches of commitRate rows, and stop after the current
 * row when cancelled. Any failure rolls back the uncommitted rows, shows the message and closes
 * the dialog.
 */
package com.welrira.hsl;

import com.welrira.textfields.AutoCompleteComboBox;
import com.welrira.textfields.LightDateField;
import com.welrira.utils.EscapeDialog;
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

/**
 * Holds the dialog widgets, the product lookup lists and the progress counters that the inner
 * worker thread reads and updates. All database work goes through the connection and statements
 * held in Params.
 */
class UpdateProductReportCosts {

    /**
     * Total rows to process, summed by the worker's init from four count queries. It is the
     * denominator of the progress percentage.
     */
    private int                             numberOfItems                       = 0;
    /**
     * Rows written so far. It rises once per updated row in all four phases and is never reset, so
     * the percentage keeps rising from one phase to the next instead of restarting.
     */
    private int                             itemCount                            = 0;
    /**
     * Rows written between interim commits, and each commit also refreshes the progress bar. With
     * 250 sales order rows, the first phase commits after rows 100 and 200 and commits the other
     * 50 when its loop ends.
     */
    private int                             commitRate                          = 100;
    private JDatePicker                     dateFromParam;
    private JDatePicker                     dateToParam;
    /**
     * Product chooser filled from productNames. Its index 0 is the blank entry, so every filter
     * check treats a selected index above 0 as a request to limit the run to one product.
     */
    private AutoCompleteComboBox            productParam                        = new AutoCompleteComboBox(new Vector<String>());
    private JButton                         start                               = new JButton("Start");
    private JButton                         cancel                              = new JButton("Cancel");

    /**
     * Worker for the current run. It stays null until Start passes validation, which is why the
     * window listener tests for null before cancelling.
     */
    private UpdateProductReportCostsThread updateProductReportCostsThread   = null;

    private EscapeDialog                    dialog;
    private JProgressBar                    progressBar;
    private JLabel                          progressLabel;
    private JLabel                          progressMessageLabel;

    /**
     * Parallel to productNames: the ID at position i belongs to the name at position i, with ID 0
     * paired with the blank name at position 0.
     */
    private Vector<Integer>                 productIDs                          = new Vector<Integer>();
    private Vector<String>                  productNames                        = new Vector<String>();

    /** Creates a new instance of UpdateProductReportCosts */
    UpdateProductReportCosts() throws Exception {
        // A failed product load is reported but does not stop the dialog from opening. The chooser
        // then keeps its initial empty list, because getProducts throws before it reaches
        // setDataList.
        try  {
            getProducts();
        } catch (Exception ex)  {
            JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }
        // The dialog is modal and createDialog ends by showing it, so construction only returns
        // once the dialog has been closed or disposed.
        createDialog();
    }

    /**
     * Builds the widgets, wires the Start and Cancel buttons and the window listener, lays
     * everything out, centres the dialog on the screen and shows it modally.
     */
    private void createDialog() {
        dialog            = new EscapeDialog(Params.frame, "Update Product Report Costs", true);
        // Closing the window only sets the worker's stop flag. The worker still finishes its
        // current row and commits what it wrote before it stops. Both events are handled because
        // disposing the dialog from code fires windowClosed but not windowClosing.
        dialog.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                if (updateProductReportCostsThread != null) updateProductReportCostsThread.cancel();
            }
            public void windowClosed(WindowEvent e) {
                if (updateProductReportCostsThread != null) updateProductReportCostsThread.cancel();
            }
        });
        // Before the normal commit, this override fills in any month or year that the typed text
        // left unset, using Params.getCurrentDate(). A partly typed date is therefore completed
        // with the current month and year. A failure while filling is ignored and the commit still
        // runs.
        dateFromParam           = new JDatePicker() {
            public void commitEdit() {
                if (!dateModel.isSet(Calendar.MONTH)) {
                        try  {
                        dateModel.set(Calendar.MONTH, Params.getCurrentDate().get(Calendar.MONTH));
                        } catch (Exception e) {}
                
                }
                      if (!dateModel.isSet(Calendar.YEAR)) {
                        try  {
                        dateModel.set(Calendar.YEAR, Params.getCurrentDate().get(Calendar.YEAR));
                        } catch (Exception e) {}
                
                      }
                super.commitEdit();
            }
        };
        dateFromParam.setPreferredSize(new Dimension(110, 20));
        dateFromParam.setEditable(true);
        // Both pickers start empty, so checkMand makes the user choose each date explicitly before
        // a run can start.
        dateFromParam.setSelectedDate(null);
        // The to-date picker completes a partly typed date with the current month and year in the
        // same way as the from-date picker.
        dateToParam           = new JDatePicker() {
            public void commitEdit() {
                if (!dateModel.isSet(Calendar.MONTH)) {
                        try  {
                        dateModel.set(Calendar.MONTH, Params.getCurrentDate().get(Calendar.MONTH));
                        } catch (Exception e) {}
                
                }
                      if (!dateModel.isSet(Calendar.YEAR)) {
                        try  {
                        dateModel.set(Calendar.YEAR, Params.getCurrentDate().get(Calendar.YEAR));
                        } catch (Exception e) {}
                
                      }
                super.commitEdit();
            }
        };
        dateToParam.setPreferredSize(new Dimension(110, 20));
        dateToParam.setEditable(true);
        dateToParam.setSelectedDate(null);
        productParam.setEditable(true);
        productParam.setBackground(Color.white);
        productParam.setStrict(true);
        
        // The bar runs from 0 to 100 because setProgress gives it a whole percentage, not a raw
        // row count.
        progressBar     = new JProgressBar(JProgressBar.HORIZONTAL, 0, 100);
        progressBar.setPreferredSize(new Dimension(800, 25));
        progressBar.setStringPainted(true);
        // Both labels start as a single space, not as empty text, so pack already reserves a line
        // of height for the text set later.
        progressLabel   = new JLabel(" ");
        progressLabel.setFont(progressLabel.getFont().deriveFont(Font.PLAIN));
        progressLabel.setForeground(Color.black);
        progressMessageLabel    = new JLabel(" ");
        progressMessageLabel.setFont(progressMessageLabel.getFont().deriveFont(Font.PLAIN));
        progressMessageLabel.setForeground(Color.black);
        // Start validates first. On success it swaps the button states and creates the worker; the
        // worker's constructor runs the count queries on the event thread, and only then does
        // start() hand the row loops to the background thread.
        start.addActionListener( new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                try  {
                    checkMand();
                    // Start is disabled before the worker is created, so a second click cannot
                    // launch a second run while this one is going.
                    start.setEnabled(false);
                    cancel.setEnabled(true);
                    updateProductReportCostsThread     = new UpdateProductReportCostsThread();
                    updateProductReportCostsThread.start();                    
                } catch (Exception ex)  {
                    // Reached when checkMand rejects a missing date. The buttons return to their
                    // initial state and the message names the date that is missing.
                    start.setEnabled(true);
                    cancel.setEnabled(false);
                    JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                }
            }
        });
        // Cancel stays disabled until a run begins, because until then there is no worker for it
        // to stop.
        cancel.setEnabled(false);
        cancel.addActionListener( new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                // Cancel is enabled only inside the Start handler, just before the worker is
                // assigned, and both run on the event thread. The reference is therefore set by
                // the time this runs. The worker stops after the row it is working on.
                updateProductReportCostsThread.cancel();
            }
        });
        // The from and to pickers share one row, which lines up with the "Date from" label in the
        // left-hand grid.
        JPanel  datePanel   = new JPanel();
        datePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
        datePanel.add(dateFromParam);
        datePanel.add(new JLabel("    To: "));
        datePanel.add(dateToParam);
        JPanel  productPanel   = new JPanel();
        productPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
        productPanel.add(productParam);
        JPanel  labelsPanel   = new JPanel();
        // The label grid and the field grid both have two rows, so each label stays level with its
        // field row.
        labelsPanel.setLayout(new GridLayout(2, 0, 0, 7));
        labelsPanel.add(new JLabel("Date from: "));
        labelsPanel.add(new JLabel("Product: "));
        JPanel  fieldsPanel = new JPanel();
        fieldsPanel.setLayout(new GridLayout(2, 0, 0, 3));
        fieldsPanel.add(datePanel);
        fieldsPanel.add(productPanel);
        JPanel  paramPanel    = new JPanel();
        paramPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        paramPanel.add(labelsPanel);
        paramPanel.add(fieldsPanel);
        JPanel  progressPanel    = new JPanel();
        progressPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 5));
        progressPanel.add(progressBar);
        JPanel  labelPanel    = new JPanel();
        labelPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        labelPanel.add(progressLabel);
        JPanel  messageLabelPanel    = new JPanel();
        messageLabelPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        messageLabelPanel.add(progressMessageLabel);
        // The parameters, the progress bar, the count line and the phase message are stacked
        // vertically with 10-pixel gaps between them.
        Box        detailBox = Box.createVerticalBox();
        Box        paramBox = Box.createHorizontalBox();
        Box        progressBox = Box.createHorizontalBox();
        Box        labelBox = Box.createHorizontalBox();
        Box        messageLabelBox = Box.createHorizontalBox();
        paramBox.add(paramPanel);
        progressBox.add(progressPanel);
        labelBox.add(labelPanel);
        messageLabelBox.add(messageLabelPanel);
        detailBox.add(Box.createVerticalStrut(10));
        detailBox.add(paramBox);
        detailBox.add(Box.createVerticalStrut(10));
        detailBox.add(progressBox);
        detailBox.add(Box.createVerticalStrut(10));
        detailBox.add(labelBox);
        detailBox.add(Box.createVerticalStrut(10));
        detailBox.add(messageLabelBox);
        detailBox.setBorder(new EmptyBorder(5, 5, 0, 5));
        JPanel       controlPanel = new JPanel();
        controlPanel.setLayout(new GridLayout(2, 0, 0, 10));
        controlPanel.add(start);
        controlPanel.add(cancel);
        // The insets set the vertical position of the button column on the east side of the
        // dialog.
        controlPanel.setBorder(new EmptyBorder(75, 0, 35, 5));
        dialog.getContentPane().add(detailBox, BorderLayout.CENTER);
        dialog.getContentPane().add(controlPanel, BorderLayout.EAST);
        dialog.pack();
        // getSize returns a new Dimension, so the caps below only change the centre position that
        // is computed, not the dialog's real size. A dialog taller than the screen is placed as if
        // it were half the screen height tall.
        Dimension   screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension   dialogSize = dialog.getSize();
        if (dialogSize.height > screenSize.height)  {
            dialogSize.height = screenSize.height / 2;
        }
        if (dialogSize.width > screenSize.width)  {
            dialogSize.width = screenSize.width;
        }
        dialog.setLocation((screenSize.width - dialogSize.width) / 2, (screenSize.height - dialogSize.height) / 2);
        // Blocks here until the modal dialog is closed or disposed. The Start handler and the
        // worker's progress updates all happen during this wait.
        dialog.setVisible(true);
    }
    
    /**
     * Maps a product description back to its ID. It finds the name's position in productNames and
     * reads productIDs at the same position. Callers only use it when the chooser's selected index
     * is above 0. With duplicate descriptions, indexOf returns the first match, so the ID of the
     * earliest such product in description order is used.
     */
    private int getProductID(String productName) {
        Integer productID  = null;
        int i   = productNames.indexOf(productName);
        if (i >= 0) {
            productID   = productIDs.elementAt(i);
        }
        return productID;
    }
    
    /**
     * Rebuilds the two parallel product lists from tblProduct, sorted by description, after a
     * leading blank entry with ID 0. An SQL failure is rethrown as a plain Exception that carries
     * the message, the SQL state and the vendor error code. In that case the chooser's list is
     * left unchanged.
     */
    private void getProducts() throws Exception {
        productIDs.removeAllElements();
        productNames.removeAllElements();
        // Index 0 is kept for the blank choice, and each filter check tests selectedIndex > 0 to
        // skip it.
        productIDs.addElement(new Integer(0));
        productNames.addElement("");
        String  query = " select ID," +
                        "\t Description" +
                        " from" +
                        "\t tblProduct" +
                        " order by Description";
        try {
            ResultSet   resultSet   = Params.db_statement.executeQuery(query);
            while (resultSet.next()) {
                int     productID   = resultSet.getInt(1);
                String  productDescription    = resultSet.getString(2);
                // Trimmed names are stored. A null description is added as null, so the two
                // vectors keep equal lengths and their positions stay paired.
                if (productDescription != null) productDescription   = productDescription.trim();
                productIDs.addElement(new Integer(productID));
                productNames.addElement(productDescription);
            }
            resultSet.close();
        } catch (SQLException ex)   {
          throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
        }
        // The chooser is given productNames, whose positions line up with productIDs. getProductID
        // depends on that pairing.
        productParam.setDataList(productNames);
        productParam.setPreferredSize(new Dimension(700, 20));
    }

    /**
     * Only checks that each date is present. A missing date moves focus to its picker and throws a
     * message that the Start handler displays.
     */
    private void checkMand() throws Exception {
        if (dateFromParam.getSelectedDate() == null)  {
            dateFromParam.requestFocus();
            throw new Exception("Enter a from date");
        }
        if (dateToParam.getSelectedDate() == null)  {
            dateToParam.requestFocus();
            throw new Exception("Enter a to date");
        }
    }

    /**
     * Turns itemCount and numberOfItems into a whole percentage for the bar and writes both counts
     * below it, grouped by the default locale. For example, 250 of 1000 gives 0.25 × 100 = 25,
     * shown as "25%" beside the processed count. With no rows at all, 0/0 is NaN and Math.round
     * returns 0, so the bar shows 0%.
     */
    private void setProgress() {
        Double  progressPct = new Double(Math.round(((double)itemCount / (double)numberOfItems) * 100));
        int     progress = progressPct.intValue();
        progressBar.setValue(progress);
        progressBar.setString(progress + "%");
        NumberFormat    numberFormat    = NumberFormat.getInstance();
        progressLabel.setText("    " + numberFormat.format(itemCount) + " items processed [out of " + numberFormat.format(numberOfItems) + "]");
    }
    
    private void setProgressMessage(String text) {
        progressMessageLabel.setText(text);
    }

    /**
     * Queues the error box and the dialog's disposal on the event dispatch thread, so the worker
     * thread can call it. When the user dismisses the message, the dialog is disposed, which ends
     * the modal wait in createDialog.
     */
    private void updateProductReportCostsException(final String exceptionMessage, final String exceptionTitle) {
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                JOptionPane.showMessageDialog(Params.frame, exceptionMessage, exceptionTitle, JOptionPane.ERROR_MESSAGE);
                dialog.dispose();
            }
        });
    }
    
    /**
     * Background worker that recomputes and stores the cost columns row by row. Its constructor
     * counts the work, run() processes the four kinds of document in turn, and cancel() lets the
     * event thread ask it to stop between rows.
     */
    class UpdateProductReportCostsThread extends Thread {

        /**
         * Cleared by cancel on the event thread. Each row loop checks it after writing a row, and
         * run() checks it before starting each later phase.
         */
        private boolean     keepRunning = true;
        /**
         * Rows written since the last commit. It carries over between phases, so rows left over
         * from one phase shorten the next phase's first batch. For example, 250 rows in the first
         * phase leave it at 50, so the second phase first commits after 50 more rows.
         */
        private int     	commitCount                = 0;
        
        /**
         * Runs on the event thread inside the Start handler, so the count queries finish before
         * the worker starts. A failure is reported through updateProductReportCostsException
         * instead of reaching the handler.
         */
        UpdateProductReportCostsThread() {
            try {
                init();
            } catch (Exception e) {
                updateProductReportCostsException(e.getMessage(), "Error");
            }
        }

        /**
         * The phases run in a fixed order, and each later phase is skipped once cancel has been
         * called. The dialog is disposed whether the run finished or was cancelled. Any exception
         * goes through updateProductReportCostsException, which also closes the dialog after
         * showing the message.
         */
        public void run() {
            try {
                updateSalesOrderReportCosts();
                if (keepRunning) updatePorterageSalesOrderReportCosts();
                if (keepRunning) updateCreditNoteReportCosts();
                if (keepRunning) updatePorterageCreditNoteReportCosts();
                dialog.dispose();
            } catch (Exception e)   {
                updateProductReportCostsException(e.getMessage(), "Error");
            }
        }

        /**
         * Only sets the flag. The running phase sees it after its current row, commits what it
         * wrote and returns, and run() then skips the remaining phases.
         */
        public void cancel() {
            keepRunning = false;
        }

        /**
         * Sets numberOfItems to the sum of four count(*) queries, which use the same date range
         * and optional product filter as the four update phases. The total serves as the progress
         * denominator. The picker dates go through LightDateField to produce database date
         * literals. Any SQL failure is rethrown with its message, SQL state and error code, and it
         * stops the counting.
         */
        private void init()throws Exception     {
            numberOfItems = 0;
            LightDateField  dateFrom = new LightDateField();
            dateFrom.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
            dateFrom.setDate(dateFromParam.getSelectedDate());
            LightDateField  dateTo = new LightDateField();
            dateTo.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
            dateTo.setDate(dateToParam.getSelectedDate());
            // Counts sales order items by the order's placed date. It uses the same joins as the
            // sales order update, except the supplier and warehouse ones.
            String  query =
                    " select count(*) " +
                    "from" +
                    "   ((((((tblSalesOrderItem left join tblSalesOrder on" +
                    "     tblSalesOrder.ID = tblSalesOrderItem.SalesOrderID)" +
                    " left join tblCustomer on" +
                    "     tblCustomer.ID = tblSalesOrder.CustomerID)" +
                    " left join tblCurrency on" +
                    "     tblCurrency.ID = tblCustomer.SalesOrderCurrencyID)" +
                    " left join tblStockItem on" +
                    "     tblStockItem.ID = tblSalesOrderItem.StockItemID)" +
                    " left join tblPurchaseOrderItem on" +
                    "     tblPurchaseOrderItem.PurchaseOrderID = tblStockItem.PurchaseOrderID and" +
                    "    tblPurchaseOrderItem.ItemID = tblStockItem.PurchaseOrderItemID)" +
                    " left join tblPurchaseOrder on" +
                    "     tblPurchaseOrder.ID = tblPurchaseOrderItem.PurchaseOrderID)" +
                    " left join tblProduct on" +
                    "     tblProduct.ID = tblSalesOrderItem.ProductID " +
                    "where " +
                    " tblSalesOrder.OrderPlacedDate between " + dateFrom.getDBQueryDate() +
                    " and " + dateTo.getDBQueryDate();
            // The product filter is appended only when a real product is chosen, because index 0
            // is the blank entry.
            if (productParam.getSelectedIndex() > 0)    {
                query   += " and tblProduct.ID = " + getProductID((String)productParam.getSelectedItem());
            }
            try {
                ResultSet   resultSet   = Params.db_statement.executeQuery(query);
                // count(*) returns one row, and its value is added to the running total.
                if (resultSet.next())  {
                    int     numItems  = resultSet.getInt(1);
                    numberOfItems += numItems;
                }
                resultSet.close();
            } catch (SQLException ex)   {
              throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
            }
            // Counts porterage sales order items by their order's placed date.
            query =
                " select count(*)" +
                " from" +
                "   (((tblPorterageSalesOrderItem left join tblPorterageSalesOrder on" +
                "     tblPorterageSalesOrder.ID = tblPorterageSalesOrderItem.PorterageSalesOrderID)" +
                " left join tblCustomer on" +
                "     tblCustomer.ID = tblPorterageSalesOrder.CustomerID)" +
                " left join tblCurrency on" +
                "     tblCurrency.ID = tblCustomer.SalesOrderCurrencyID)" +
                " left join tblProduct on" +
                "     tblProduct.ID = tblPorterageSalesOrderItem.ProductID" +
                " where" +
                "  tblPorterageSalesOrder.OrderPlacedDate between " + dateFrom.getDBQueryDate() +
                " and " + dateTo.getDBQueryDate();
            if (productParam.getSelectedIndex() > 0)    {
                query   += " and tblProduct.ID = " + getProductID((String)productParam.getSelectedItem());
            }
            try {
                ResultSet   resultSet   = Params.db_statement.executeQuery(query);
                if (resultSet.next())  {
                    int     numItems  = resultSet.getInt(1);
                    numberOfItems += numItems;
                }
                resultSet.close();
            } catch (SQLException ex)   {
              throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
            }
            // Counts credit note items by raised date. Items whose credit reason category is 3 are
            // excluded, the same as in the credit note update phase.
            query   =
                " select count(*)" +
                " from" +
                "   (((((((tblCreditNoteItem left join tblCreditNote on" +
                "     tblCreditNote.ID = tblCreditNoteItem.CreditNoteID)" +
                " left join tblCustomer on" +
                "     tblCustomer.ID = tblCreditNote.CustomerID)" +
                " left join tblCurrency on" +
                "     tblCurrency.ID = tblCustomer.SalesOrderCurrencyID)" +
                " left join tblStockItem on" +
                "     tblStockItem.ID = tblCreditNoteItem.StockItemID)" +
                " left join tblPurchaseOrderItem on" +
                "     tblPurchaseOrderItem.PurchaseOrderID = tblStockItem.PurchaseOrderID and" +
                "    tblPurchaseOrderItem.ItemID = tblStockItem.PurchaseOrderItemID)" +
                " left join tblPurchaseOrder on" +
                "     tblPurchaseOrder.ID = tblPurchaseOrderItem.PurchaseOrderID)" +
                " left join tblProduct on" +
                "     tblProduct.ID = tblCreditNoteItem.ProductID)" +
                " left join tblCreditReason on" +
                "     tblCreditReason.ID = tblCreditNoteItem.CreditReasonID" +
                " where" +
                "  tblCreditReason.CreditReasonCategoryID != 3 and" +
                "    tblCreditNote.RaisedDate between " +                             dateFrom.getDBQueryDate() +
                " and " + dateTo.getDBQueryDate();
            if (productParam.getSelectedIndex() > 0)    {
                query   += " and tblProduct.ID = " + getProductID((String)productParam.getSelectedItem());
            }
            try {
                ResultSet   resultSet   = Params.db_statement.executeQuery(query);
                if (resultSet.next())  {
                    int     numItems  = resultSet.getInt(1);
                    numberOfItems += numItems;
                }
                resultSet.close();
            } catch (SQLException ex)   {
              throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
            }
            // Counts porterage credit note items by raised date, using the same joins as the
            // porterage credit note update.
            query   =
                " select count(*)" +
                " from" +
                "   ((((tblPorterageCreditNoteItem left join tblPorterageCreditNote on" +
                "     tblPorterageCreditNote.ID = tblPorterageCreditNoteItem.PorterageCreditNoteID)" +
                " left join tblCustomer on" +
                "     tblCustomer.ID = tblPorterageCreditNote.CustomerID)" +
                " left join tblCurrency on" +
                "     tblCurrency.ID = tblCustomer.SalesOrderCurrencyID)" +
                " left join tblProduct on" +
                "     tblProduct.ID = tblPorterageCreditNoteItem.ProductID)" +
                " left join tblPorterageSalesOrder on" +
                "     tblPorterageSalesOrder.ID = tblPorterageCreditNoteItem.PorterageSalesOrderID" +
                " where" +
                "  tblPorterageCreditNote.RaisedDate between " + dateFrom.getDBQueryDate() +
                " and " + dateTo.getDBQueryDate();
            if (productParam.getSelectedIndex() > 0)    {
                query   += " and tblProduct.ID = " + getProductID((String)productParam.getSelectedItem());
            }
            try {
                ResultSet   resultSet   = Params.db_statement.executeQuery(query);
                if (resultSet.next())  {
                    int     numItems  = resultSet.getInt(1);
                    numberOfItems += numItems;
                }
                resultSet.close();
            } catch (SQLException ex)   {
              throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
            }
        }

        /**
         * First phase. For each sales order item in range, it reads the order, product, stock,
         * purchase order and supplier data in one joined query on db_statement2. It looks up
         * further figures with db_statement3 and writes twelve cost columns back with
         * db_statement. Three statements are needed because running a new query on a JDBC
         * Statement closes the result set that statement had open, so the outer loop's rows must
         * stay on a statement of their own.
         */
        private void updateSalesOrderReportCosts() 
                throws Exception {
            setProgressMessage("Updating sales orders ...");
            long    salesOrderID = 0;
            long    warehouseID     = 0;
            long    shippingCompanyID    = 0;
            float   distributionCharge  = 0;
            int     itemID  = 0;
            long    productID   = 0;
            float   totalNumCases   = 0;
            LightDateField  dateFrom = new LightDateField();
            dateFrom.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
            dateFrom.setDate(dateFromParam.getSelectedDate());
            LightDateField  dateTo = new LightDateField();
            dateTo.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
            dateTo.setDate(dateToParam.getSelectedDate());
            // Reused for every row. setDate replaces the previous row's value before any lookup
            // uses it.
            LightDateField  orderPlacedDate = new LightDateField();
            orderPlacedDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
            LightDateField  deliveryReportDate = new LightDateField();
            deliveryReportDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
            String  query2  =
                "" +
                        " select tblSalesOrder.ID," +
                        "        tblSalesOrder.OrderPlacedDate," +
                        "        tblSalesOrder.DeliveryReportDate," +
                        "        tblSalesOrder.WarehouseID," +
                        "        tblPurchaseOrder.ID," +
                        "        tblPurchaseOrder.ShippingCompanyID," +
                        "        tblSalesOrder.DistributionCharge," +
                        "        tblSalesOrderItem.ItemID," +
                        "        tblSalesOrderItem.ProductID," +
                        "        tblProduct.BottlesPerCase," +
                        "        tblProduct.VolumeOfLiquid," +
                        "        tblSalesOrderItem.CasesOrdered," +
                        "        tblSalesOrderItem.BottlesOrdered," +
                        "        tblCustomer.SalesOrderCurrencyID," +
                        "        tblCurrency.Code," +
                        "        tblCurrency.Symbol," +
                        "        tblSupplier.ID," +
                        "        tblSupplier.CurrencyID," +
                        "        tblWarehouse.HalfRateVolume," +
                        "        tblStockItem.ID," +
                        "        tblStockItem.RHAndDCost," +
                        "        tblStockItem.TotalBottlesLanded," +
                        "        tblPurchaseOrderItem.UnitCost," +
                        "        tblPurchaseOrder.TransportCostGBP" +
                        " from" +
                        "   ((((((((tblSalesOrderItem left join tblSalesOrder on" +
                        "     tblSalesOrder.ID = tblSalesOrderItem.SalesOrderID)" +
                        " left join tblCustomer on" +
                        "     tblCustomer.ID = tblSalesOrder.CustomerID)" +
                        " left join tblCurrency on" +
                        "     tblCurrency.ID = tblCustomer.SalesOrderCurrencyID)" +
                        " left join tblStockItem on" +
                        "     tblStockItem.ID = tblSalesOrderItem.StockItemID)" +
                        " left join tblPurchaseOrderItem on" +
                        "     tblPurchaseOrderItem.PurchaseOrderID = tblStockItem.PurchaseOrderID and" +
                        "    tblPurchaseOrderItem.ItemID = tblStockItem.PurchaseOrderItemID)" +
                        " left join tblPurchaseOrder on" +
                        "     tblPurchaseOrder.ID = tblPurchaseOrderItem.PurchaseOrderID)" +
                        " left join tblProduct on" +
                        "     tblProduct.ID = tblSalesOrderItem.ProductID)" +
                        " left join tblSupplier on" +
                        "     tblSupplier.ID = tblPurchaseOrder.SupplierID)" +
                        " left join tblWarehouse on" +
                        "     tblWarehouse.ID = tblPurchaseOrder.WarehouseID " +
                        "where "+ "" +
                        " tblSalesOrder.OrderPlacedDate between " + dateFrom.getDBQueryDate() +
                        " and " + dateTo.getDBQueryDate();
            // The product filter goes after the date range and before the ordering clause.
            if (productParam.getSelectedIndex() > 0)    {
            	query2   += " and tblProduct.ID = " + getProductID((String)productParam.getSelectedItem());
        	}
            // Rows arrive grouped by sales order and then by item number, which fixes the order of
            // the updates and of the interim commits.
            query2   += " order by tblSalesOrderItem.SalesOrderID," +
                        "          tblSalesOrderItem.ItemID";
            try {
                ResultSet		resultSet2          = Params.db_statement2.executeQuery(query2);
                while (resultSet2.next()) {
                    salesOrderID				= resultSet2.getLong(1);
                    orderPlacedDate.setDate(resultSet2.getDate(2));
                    deliveryReportDate.setDate(resultSet2.getDate(3));
                    warehouseID     			= resultSet2.getLong(4);
                    // The purchase order behind this item's stock item. Its total cases are used
                    // below to spread the transport cost.
                    long	purchaseOrderID			= resultSet2.getLong(5);
                    shippingCompanyID              = resultSet2.getLong(6);
                    distributionCharge          = resultSet2.getFloat(7);
                    itemID  = resultSet2.getInt(8);
                    productID   = resultSet2.getLong(9);
                    int    productBottlesPerCase           = resultSet2.getInt(10);
                    float    productVolumeOfLiquid           = resultSet2.getFloat(11);
                    int		wholeCasesOrdered = resultSet2.getInt(12);
                    int		bottlesOrdered = resultSet2.getInt(13);
                    int     currencyID           = resultSet2.getInt(14);
                    String  currencyCode           = resultSet2.getString(15);
                    String  currencySymbol           = resultSet2.getString(16);
                    long	supplierID			= resultSet2.getLong(17);
                    int     supplierCurrencyID           = resultSet2.getInt(18);
                    // Comes from the warehouse joined through the purchase order, and is used
                    // below to decide on the half storage rate.
                    float   halfRateVolume      = resultSet2.getFloat(19);
                    long	stockItemID			= resultSet2.getLong(20);
                    float	stockItemRHAndDCost	= resultSet2.getFloat(21);
                    int	stockItemTotalBottlesLanded	= resultSet2.getInt(22);
                    float	purchaseOrderItemUnitCost	= resultSet2.getFloat(23);
                    float	purchaseOrderTransportCost	= resultSet2.getFloat(24);
                    // Cases as a fraction: 3 cases and 6 bottles at 12 bottles per case give 3 +
                    // 6/12 = 3.5.
                    totalNumCases   = wholeCasesOrdered + ((float)bottlesOrdered / (float)productBottlesPerCase);
                    float   totalSalesOrderCases   = 0;
                    // Totals the cases on every item of this sales order, with no product filter,
                    // so the order's DistributionCharge can be spread across all its items. The
                    // sum is recomputed for each item of the same order.
                    String  query3  =
                        " select tblProduct.BottlesPerCase," +
                        "        tblSalesOrderItem.CasesOrdered," +
                        "        tblSalesOrderItem.BottlesOrdered," +
                        "        tblSalesOrderItem.NetTotalBottlesOrdered" +
                        " from" +
                        "   tblSalesOrderItem left join tblProduct on" +
                        "     tblProduct.ID = tblSalesOrderItem.ProductID" +
                        " where " +
                        " tblSalesOrderItem.SalesOrderID = " + salesOrderID;
                    ResultSet       resultSet3     = Params.db_statement3.executeQuery(query3);
                    while (resultSet3.next()) {
                        int             itemBottlesPerCase          = resultSet3.getInt(1);
                        int             itemCasesOrdered          = resultSet3.getInt(2);
                        int             itemBottlesOrdered          = resultSet3.getInt(3);
                        int             itemNetTotalBottlesOrdered           = resultSet3.getInt(4);
                        totalSalesOrderCases    += itemCasesOrdered + ((float)itemBottlesOrdered / (float)itemBottlesPerCase);
                    }
                    resultSet3.close();
                    float standardCaseCost  = 0;
                    // The standard cost is priced on the delivery report date when the row has
                    // one, and otherwise on the order placed date. Both use the sales order's
                    // warehouse.
                    if (!deliveryReportDate.getText().equals("")) {
                        standardCaseCost  = (float)Params.round(Params.getStandardCaseCost(productID, deliveryReportDate, warehouseID), 2);
                    }
                    else {
                        standardCaseCost  = (float)Params.round(Params.getStandardCaseCost(productID, orderPlacedDate, warehouseID), 2);
                    }
                    // Each per-case figure is rounded to 2 places before it is multiplied by the
                    // cases, and the total is rounded again.
                    float standardTotalCost  = (float)Params.round(standardCaseCost * totalNumCases, 2);
                    float    averageCaseDistributionCharge = 0;
                    // The charge is spread evenly per case. A charge of 70.00 on an order of 14
                    // cases gives 5.00 per case, so an item of 3.5 cases gets 17.50. When the
                    // order has zero cases, the per-case charge stays 0.
                    if (totalSalesOrderCases != 0) {
                        averageCaseDistributionCharge  = (float)Params.round(distributionCharge / totalSalesOrderCases, 2);
                    }
                    float    averageTotalDistributionCharge  = (float)Params.round(averageCaseDistributionCharge * totalNumCases, 2);
                    // The margin adjustment is priced on the order placed date, in the currency of
                    // the customer's sales orders.
                    float    marginAdjustmentCaseCost  = (float)Params.round(Params.getMarginAdjustmentCaseCost(productID, orderPlacedDate, currencyID, currencyCode), 2);
                    float    marginAdjustmentTotalCost  = (float)Params.round(marginAdjustmentCaseCost * totalNumCases, 2);
                    float   productCost = 0;
                    float   shippingCost = 0;
                    float   rhdCost = 0;
                    float   rentCost = 0;
                    float   additionalCost = 0;
                    float   marketingAccrualTotal = 0;
                    // Defaults to 1, so the unit cost is used as is when no exchange rate row is
                    // found.
                    float   supplierExchangeRate = 1;
                    float   warehouseWeeklyStorageCost = 0;
                    // Takes the newest rate for the supplier's currency that took effect on or
                    // before the order placed date. Only the first row is read.
                    query3  =
                        " select ExchangeRate" +
                        " from" +
                        "   tblExchangeRate" +
                        " where " +
                        " CurrencyID = " + supplierCurrencyID +
                        " and" +
                        "    EffectiveDate <= " + orderPlacedDate.getDBQueryDate() +
                        " order by EffectiveDate desc";
                    resultSet3     = Params.db_statement3.executeQuery(query3);
                    if (resultSet3.next()) supplierExchangeRate   = resultSet3.getFloat(1);
                    resultSet3.close();
                    // Among the warehouse's storage rates that are effective by the order date,
                    // both general rows (SupplierID null or 0) and rows for this supplier qualify.
                    // Sorting SupplierID in descending order puts this supplier's own row, when
                    // its ID is positive, ahead of rows with 0. Within that, the newest effective
                    // date comes first.
                    query3  =
                        " select Cost" +
                        " from" +
                        "   tblWarehouseWeeklyStorage" +
                        " where " +
                        " WarehouseID = " + warehouseID +
                        " and" +
                        "    (SupplierID is null or SupplierID = 0 or SupplierID = " + supplierID + ")" +
                        " and" +
                        "    EffectiveDate <= " + orderPlacedDate.getDBQueryDate() +
                        " order by SupplierID desc, EffectiveDate desc";
                    resultSet3     = Params.db_statement3.executeQuery(query3);
                    if (resultSet3.next()) {
                        warehouseWeeklyStorageCost   = resultSet3.getFloat(1);
                        // The half rate applies when the warehouse has a threshold and a full
                        // case's volume, bottles per case times volume per bottle, is within it.
                        // For example, 12 × 0.75 = 9 against a threshold of 10 halves the weekly
                        // cost.
                        if (halfRateVolume != 0) {
                            if ((productBottlesPerCase * productVolumeOfLiquid) <= halfRateVolume) {
                                warehouseWeeklyStorageCost   = 0.5f * warehouseWeeklyStorageCost;
                            }
                        }
                    }
                    resultSet3.close();
                    // Sums every per-bottle extra cost on the stock item that is effective by the
                    // order date, and multiplies it by the bottles in this item. At 0.10 per
                    // bottle, 3 cases of 12 plus 6 bottles make 42 bottles and give 4.20. With no
                    // matching rows, SUM returns SQL NULL, which getFloat reads as 0.
                    query3  =
                        " select SUM(CostPerBottle)" +
                        " from" +
                        "   tblStockItemAdditionalCost" +
                        " where " +
                        " StockItemID = " + stockItemID +
                        " and" +
                        "    EffectiveDate <= " + orderPlacedDate.getDBQueryDate();
                    resultSet3     = Params.db_statement3.executeQuery(query3);
                    if (resultSet3.next()) {
                        float   additionalCostPerBottle = resultSet3.getFloat(1);
                        additionalCost   = (float)Params.round(additionalCostPerBottle * (bottlesOrdered + ((float)wholeCasesOrdered * productBottlesPerCase)), 2);
                    }
                    resultSet3.close();
                    // Total cases on the whole purchase order. It is the divisor that spreads the
                    // order's transport cost evenly over each case.
                    int     purchaseOrderTotalNumCases  = 0;
                    query3  =
                        " select SUM(CasesOrdered)" +
                        " from" +
                        "   tblPurchaseOrderItem" +
                        " where " +
                        " PurchaseOrderID = " + purchaseOrderID;
                    resultSet3     = Params.db_statement3.executeQuery(query3);
                    if (resultSet3.next()) {
                        purchaseOrderTotalNumCases   = resultSet3.getInt(1);
                    }
                    resultSet3.close();
                    
                    // calc this before update...
                    int     stockItemWeeksInWarehouse  = Params.getWeeksInWarehouse(stockItemID, deliveryReportDate);
                    // The unit cost is converted with the supplier's exchange rate but not rounded
                    // here. Rounding happens once, on the product cost below.
                    float     purchaseOrderUnitCostGBP  = purchaseOrderItemUnitCost * supplierExchangeRate;
                    // Transport cost per case across the purchase order: 500.00 over 200 cases
                    // gives 2.50.
                    float   shippingCostPerCase  = (float)Params.round(purchaseOrderTransportCost / purchaseOrderTotalNumCases, 2);

                    // The bottle part is a fraction of a case, priced at the case cost. At 20.00
                    // per case, 3 cases and 6 bottles at 12 per case give 60.00 + 10.00 = 70.00.
                    // Multiplying by the bottle count before dividing keeps the division in float
                    // arithmetic. Shipping below follows the same shape.
                    productCost  = (float)Params.round((purchaseOrderUnitCostGBP * wholeCasesOrdered) + (purchaseOrderUnitCostGBP * bottlesOrdered / productBottlesPerCase), 2);
                    shippingCost  = (float)Params.round((shippingCostPerCase * wholeCasesOrdered) + (shippingCostPerCase * bottlesOrdered / productBottlesPerCase), 2);
                    // The stock item's RHAndD cost is divided by its landed bottles and multiplied
                    // by the bottles in this item. For example, 60.00 over 600 bottles is 0.10
                    // each, so 42 bottles give 4.20.
                    rhdCost   = (float)Params.round((stockItemRHAndDCost / stockItemTotalBottlesLanded) * (bottlesOrdered + ((float)wholeCasesOrdered * productBottlesPerCase)), 2);
                    // Weekly storage rate times weeks in the warehouse times cases: 0.05 × 4 weeks
                    // × 3.5 cases gives 0.70.
                    rentCost   = (float)Params.round((warehouseWeeklyStorageCost * stockItemWeeksInWarehouse) * totalNumCases, 2);
                    // The newest per-case marketing accrual that is effective by the order date,
                    // applied to this item's cases. Unlike the other figures, the result is stored
                    // without rounding.
                    query3  =
                        " select AccrualPerCase" +
                        " from" +
                        "   tblProductMarketingAccrual" +
                        " where " +
                        " ProductID = " + productID +
                        " and" +
                        "    EffectiveDate <= " + orderPlacedDate.getDBQueryDate() +
                        " order by EffectiveDate desc";
                    resultSet3     = Params.db_statement3.executeQuery(query3);
                    if (resultSet3.next()) {
                        float   amountPerCase = resultSet3.getFloat(1);
                        float caseOrdered = wholeCasesOrdered + ((float)bottlesOrdered / productBottlesPerCase);
                        marketingAccrualTotal   = amountPerCase * caseOrdered;
                    }
                    resultSet3.close();
                    // The row is found by sales order and item number. The float values are
                    // written straight into the SQL text in Java's string form.
                    String  update =
                            " update tblSalesOrderItem" +
                            " set" +
                            "    StandardCaseCost = " + standardCaseCost +
                            ",        StandardTotalCost = " + standardTotalCost +
                            ",        AverageCaseDistributionCharge = " + averageCaseDistributionCharge +
                            ",        AverageTotalDistributionCharge = " + averageTotalDistributionCharge +
                            ",        MarginAdjustmentCaseCost = " + marginAdjustmentCaseCost +
                            ",        MarginAdjustmentTotalCost = " + marginAdjustmentTotalCost +
                            ",        ProductCost = " + productCost +
                            ",        ShippingCost = " + shippingCost +
                            ",        RHDCost = " + rhdCost +
                            ",        RentCost = " + rentCost +
                            ",        AdditionalCost = " + additionalCost +
                            ",        MarketingAccrualTotal = " + marketingAccrualTotal +
                            " where " +
                            " SalesOrderID = " + salesOrderID +
                            " and" +
                            "    ItemID = " + itemID;
                    // Runs on db_statement, so the result sets still open on db_statement2 and
                    // db_statement3 are not closed by it.
                    Params.db_statement.executeUpdate(update);
                    itemCount ++;
                    commitCount   ++;
                    // Every commitRate rows, the work so far is committed and the bar is
                    // refreshed. Rows written after the last interim commit wait for the commit
                    // after the loop.
                    if (commitCount == commitRate) {
                        Params.db.commit();
                        setProgress();
                        commitCount   = 0;
                    }
                    // Checked after the row is written, so a cancel still leaves the current row
                    // updated, and the commit after the loop saves it.
                    if (!keepRunning) break;
                     // A very short sleep after each row yields the processor between rows.
                     sleep(0, 1);
                 }
                 resultSet2.close();
                 // Commits the rows written since the last interim commit, including the row that
                 // was in progress when the cancel was seen.
                 Params.db.commit();
            } catch (SQLException ex)   {
              try {
                    // The rollback only undoes rows written since the last interim commit, so
                    // earlier batches stay saved. The SQL error is then rethrown with its state
                    // and vendor code appended.
                    Params.db.rollback();
              } catch (SQLException e) {}
              throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
            } catch (Exception e)   {
              try {
                    Params.db.rollback();
              } catch (SQLException e1) {}
              throw e;
            } 
            // A final refresh, so the count includes the rows written after the last full batch.
            setProgress();
        }

        /**
         * Second phase. Porterage sales order items in range get standard and margin costs priced
         * on the order placed date at the originating warehouse. Their product, shipping, RHD and
         * rent costs come from the newest product cost price row effective by that date, each
         * per-case value multiplied by the item's cases. AdditionalCost is always written as 0,
         * and this table has no distribution charge columns.
         */
        private void updatePorterageSalesOrderReportCosts() 
                throws Exception {
            setProgressMessage("Updating porterage sales orders ...");
            long    salesOrderID = 0;
            long    warehouseID     = 0;
            int     itemID  = 0;
            long    productID   = 0;
            float   totalNumCases   = 0;
            LightDateField  dateFrom = new LightDateField();
            dateFrom.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
            dateFrom.setDate(dateFromParam.getSelectedDate());
            LightDateField  dateTo = new LightDateField();
            dateTo.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
            dateTo.setDate(dateToParam.getSelectedDate());
            LightDateField  orderPlacedDate = new LightDateField();
            orderPlacedDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
            String  query2  =
                " select tblPorterageSalesOrder.ID," +
                "        tblPorterageSalesOrder.OrderPlacedDate," +
                "        tblPorterageSalesOrder.OriginatingWarehouseID," +
                "        tblPorterageSalesOrderItem.ItemID," +
                "        tblPorterageSalesOrderItem.ProductID," +
                "        tblProduct.BottlesPerCase," +
                "        tblPorterageSalesOrderItem.CasesOrdered," +
                "        tblPorterageSalesOrderItem.BottlesOrdered," +
                "        tblCustomer.SalesOrderCurrencyID," +
                "        tblCurrency.Code," +
                "        tblCurrency.Symbol" +
                " from" +
                "   (((tblPorterageSalesOrderItem left join tblPorterageSalesOrder on" +
                "     tblPorterageSalesOrder.ID = tblPorterageSalesOrderItem.PorterageSalesOrderID)" +
                " left join tblCustomer on" +
                "     tblCustomer.ID = tblPorterageSalesOrder.CustomerID)" +
                " left join tblCurrency on" +
                "     tblCurrency.ID = tblCustomer.SalesOrderCurrencyID)" +
                " left join tblProduct on" +
                "     tblProduct.ID = tblPorterageSalesOrderItem.ProductID" +
                " where "+ "" +
                " tblPorterageSalesOrder.OrderPlacedDate between " + dateFrom.getDBQueryDate() +
                " and " + dateTo.getDBQueryDate();
            if (productParam.getSelectedIndex() > 0)    {
            	query2   += " and tblProduct.ID = " + getProductID((String)productParam.getSelectedItem());
        	}
            query2   += " order by tblPorterageSalesOrderItem.PorterageSalesOrderID," +
                        "          tblPorterageSalesOrderItem.ItemID";
            try {
                ResultSet		resultSet2          = Params.db_statement2.executeQuery(query2);
                while (resultSet2.next()) {
                    salesOrderID				= resultSet2.getLong(1);
                    orderPlacedDate.setDate(resultSet2.getDate(2));
                    warehouseID     			= resultSet2.getLong(3);
                    itemID  = resultSet2.getInt(4);
                    productID   = resultSet2.getLong(5);
                    int    productBottlesPerCase           = resultSet2.getInt(6);
                    int		wholeCasesOrdered = resultSet2.getInt(7);
                    int		bottlesOrdered = resultSet2.getInt(8);
                    int     currencyID           = resultSet2.getInt(9);
                    String  currencyCode           = resultSet2.getString(10);
                    String  currencySymbol           = resultSet2.getString(11);
                    // The same cases-as-fraction sum as in the sales order phase: 3 cases and 6
                    // bottles at 12 per case give 3.5.
                    totalNumCases   = wholeCasesOrdered + ((float)bottlesOrdered / (float)productBottlesPerCase);
                    float standardCaseCost  = (float)Params.round(Params.getStandardCaseCost(productID, orderPlacedDate, warehouseID), 2);
                    float standardTotalCost  = (float)Params.round(standardCaseCost * totalNumCases, 2);
                    float    marginAdjustmentCaseCost  = (float)Params.round(Params.getMarginAdjustmentCaseCost(productID, orderPlacedDate, currencyID, currencyCode), 2);
                    float    marginAdjustmentTotalCost  = (float)Params.round(marginAdjustmentCaseCost * totalNumCases, 2);
                    float   productCost = 0;
                    float   shippingCost = 0;
                    float   rhdCost = 0;
                    float   rentCost = 0;
                    float   additionalCost = 0;
                    float   marketingAccrualTotal = 0;
                    // Reads the newest cost price row for the product that is effective by the
                    // order date. When no row exists, the four figures stay 0. For example, 20.00
                    // per case on 3.5 cases gives a product cost of 70.00.
                    String  query3  =
                        " select PurchasePricePerCase," +
                        "        ShippingCost," +
                        "        RHDCost," +
                        "        RentCost" +
                        " from" +
                        "   tblProductCostPrice" +
                        " where " +
                        " ProductID = " + productID +
                        " and" +
                        "    EffectiveDate <= " + orderPlacedDate.getDBQueryDate() +
                        " order by EffectiveDate desc";
                    ResultSet       resultSet3     = Params.db_statement3.executeQuery(query3);
                    if (resultSet3.next()) {
                        float   productPricePerCase             = resultSet3.getFloat(1);
                        float   productShippingCost             = resultSet3.getFloat(2);
                        float   productRHDCost             = resultSet3.getFloat(3);
                        float   productRentCost             = resultSet3.getFloat(4);
                        productCost     = (float)Params.round(productPricePerCase * totalNumCases, 2);
                        shippingCost  = (float)Params.round(productShippingCost * totalNumCases, 2);
                        rhdCost     = (float)Params.round(productRHDCost * totalNumCases, 2);
                        rentCost     = (float)Params.round(productRentCost * totalNumCases, 2);
                    }
                    resultSet3.close();
                    // The same accrual lookup as in the sales order phase. The total is stored
                    // without rounding.
                    query3  =
                        " select AccrualPerCase" +
                        " from" +
                        "   tblProductMarketingAccrual" +
                        " where " +
                        " ProductID = " + productID +
                        " and" +
                        "    EffectiveDate <= " + orderPlacedDate.getDBQueryDate() +
                        " order by EffectiveDate desc";
                    resultSet3     = Params.db_statement3.executeQuery(query3);
                    if (resultSet3.next()) {
                        float   amountPerCase = resultSet3.getFloat(1);
                        float caseOrdered = wholeCasesOrdered + ((float)bottlesOrdered / productBottlesPerCase);
                        marketingAccrualTotal   = amountPerCase * caseOrdered;
                    }
                    resultSet3.close();
                    // The row is found by PorterageSalesOrderID and ItemID. It holds the same
                    // columns as the sales order update, without the distribution charges.
                    String  update =
                            " update tblPorterageSalesOrderItem" +
                            " set" +
                            "    StandardCaseCost = " + standardCaseCost +
                            ",        StandardTotalCost = " + standardTotalCost +
                            ",        MarginAdjustmentCaseCost = " + marginAdjustmentCaseCost +
                            ",        MarginAdjustmentTotalCost = " + marginAdjustmentTotalCost +
                            ",        ProductCost = " + productCost +
                            ",        ShippingCost = " + shippingCost +
                            ",        RHDCost = " + rhdCost +
                            ",        RentCost = " + rentCost +
                            ",        AdditionalCost = " + additionalCost +
                            ",        MarketingAccrualTotal = " + marketingAccrualTotal +
                            " where " +
                            " PorterageSalesOrderID = " + salesOrderID +
                            " and" +
                            "    ItemID = " + itemID;
                    // Written through db_statement, so the open lookup and outer result sets stay
                    // valid.
                    Params.db_statement.executeUpdate(update);
                    itemCount ++;
                    commitCount   ++;
                    // This phase shares commitCount with the earlier phase, so its first batch may
                    // be shorter than commitRate.
                    if (commitCount == commitRate) {
                        Params.db.commit();
                        setProgress();
                        commitCount   = 0;
                    }
                    // A cancel leaves this row written, and the commit below saves it.
                    if (!keepRunning) break;
                     sleep(0, 1);
                 }
                 resultSet2.close();
                 // Saves the rows left after the last interim commit.
                 Params.db.commit();
            } catch (SQLException ex)   {
              try {
                    // Undoes only the rows written since the last commit, and rethrows with the
                    // SQL state and error code.
                    Params.db.rollback();
              } catch (SQLException e) {}
              throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
            } catch (Exception e)   {
              try {
                    Params.db.rollback();
              } catch (SQLException e1) {}
              throw e;
            } 
            // A final refresh, so the count shows every row written in this phase.
            setProgress();
        }

        /**
         * Third phase. Credit note items in range, except those whose credit reason category is 3,
         * get standard and margin costs priced on the raised date. Their product, shipping, RHD,
         * rent, additional and accrual figures are taken from the linked original sales order item
         * and scaled by the share of its cases being credited.
         */
        private void updateCreditNoteReportCosts() 
                throws Exception {
            setProgressMessage("Updating credit notes ...");
            long    creditNoteID = 0;
            long    creditNoteWarehouseID     = 0;
            long	shippingCompanyID				= 0;
            int     itemID  = 0;
            long    productID   = 0;
            float   totalNumCases   = 0;
            long    warehouseID    = 0;
            LightDateField  dateFrom = new LightDateField();
            dateFrom.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
            dateFrom.setDate(dateFromParam.getSelectedDate());
            LightDateField  dateTo = new LightDateField();
            dateTo.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
            dateTo.setDate(dateToParam.getSelectedDate());
            LightDateField  raisedDate = new LightDateField();
            raisedDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
            String  query2  =
                " select tblCreditNote.ID," +
                "        tblCreditNote.RaisedDate," +
                "        tblCreditNote.WarehouseID," +
                "        tblPurchaseOrder.ShippingCompanyID," +
                "        tblCreditNoteItem.ItemID," +
                "        tblCreditNoteItem.ProductID," +
                "        tblProduct.BottlesPerCase," +
                "        tblCreditNoteItem.CasesCredited," +
                "        tblCreditNoteItem.BottlesCredited," +
                "        tblCreditNoteItem.WarehouseID," +
                "        tblCustomer.SalesOrderCurrencyID," +
                "        tblCurrency.Code," +
                "        tblCurrency.Symbol," +
                "        tblCreditNoteItem.SalesOrderID," +
                "        tblCreditNoteItem.SalesOrderItemID" +
                " from" +
                "   (((((((tblCreditNoteItem left join tblCreditNote on" +
                "     tblCreditNote.ID = tblCreditNoteItem.CreditNoteID)" +
                " left join tblCustomer on" +
                "     tblCustomer.ID = tblCreditNote.CustomerID)" +
                " left join tblCurrency on" +
                "     tblCurrency.ID = tblCustomer.SalesOrderCurrencyID)" +
                " left join tblStockItem on" +
                "     tblStockItem.ID = tblCreditNoteItem.StockItemID)" +
                " left join tblPurchaseOrderItem on" +
                "     tblPurchaseOrderItem.PurchaseOrderID = tblStockItem.PurchaseOrderID and" +
                "    tblPurchaseOrderItem.ItemID = tblStockItem.PurchaseOrderItemID)" +
                " left join tblPurchaseOrder on" +
                "     tblPurchaseOrder.ID = tblPurchaseOrderItem.PurchaseOrderID)" +
                " left join tblProduct on" +
                "     tblProduct.ID = tblCreditNoteItem.ProductID)" +
                " left join tblCreditReason on" +
                "     tblCreditReason.ID = tblCreditNoteItem.CreditReasonID" +
                " where"+
                "  tblCreditReason.CreditReasonCategoryID != 3 and" +
                "    tblCreditNote.RaisedDate between " + dateFrom.getDBQueryDate() +
                " and " + dateTo.getDBQueryDate();
            if (productParam.getSelectedIndex() > 0)    {
            	query2   += " and tblProduct.ID = " + getProductID((String)productParam.getSelectedItem());
        	}
            query2   += " order by tblCreditNoteItem.CreditNoteID," +
                        "          tblCreditNoteItem.ItemID";
            try {
                ResultSet		resultSet2          = Params.db_statement2.executeQuery(query2);
                while (resultSet2.next()) {
                    creditNoteID				= resultSet2.getLong(1);
                    raisedDate.setDate(resultSet2.getDate(2));
                    // The credit note's own warehouse, used as the fallback when the item has
                    // none.
                    creditNoteWarehouseID     	    = resultSet2.getLong(3);
                    shippingCompanyID              = resultSet2.getLong(4);
                    itemID  = resultSet2.getInt(5);
                    productID   = resultSet2.getLong(6);
                    int    productBottlesPerCase           = resultSet2.getInt(7);
                    int		wholeCasesCredited = resultSet2.getInt(8);
                    int		bottlesCredited = resultSet2.getInt(9);
                    // The warehouse recorded on the credit note item itself, which is preferred
                    // below when it is not 0.
                    warehouseID      = resultSet2.getLong(10);
                    int     currencyID           = resultSet2.getInt(11);
                    String  currencyCode           = resultSet2.getString(12);
                    String  currencySymbol           = resultSet2.getString(13);
                    // The link to the original sales order line whose stored costs are shared out
                    // below.
                    long    salesOrderID    = resultSet2.getLong(14);
                    int     salesOrderItemID   = resultSet2.getInt(15);
                    // Credited cases as a fraction: 1 case and 6 bottles at 12 per case give 1.5.
                    totalNumCases   = wholeCasesCredited + ((float)bottlesCredited / (float)productBottlesPerCase);
                    float   standardCaseCost  = 0;
                    // The item's own warehouse is used when it is set, and a value of 0 falls back
                    // to the credit note's warehouse.
                    if (warehouseID != 0) {
                        standardCaseCost  = (float)Params.round(Params.getStandardCaseCost(productID, raisedDate, warehouseID), 2);
                    }
                    else {
                        standardCaseCost  = (float)Params.round(Params.getStandardCaseCost(productID, raisedDate, creditNoteWarehouseID), 2);
                    }
                    float   standardTotalCost  = (float)Params.round(standardCaseCost * totalNumCases, 2);
                    float    marginAdjustmentCaseCost  = (float)Params.round(Params.getMarginAdjustmentCaseCost(productID, raisedDate, currencyID, currencyCode), 2);
                    float    marginAdjustmentTotalCost  = (float)Params.round(marginAdjustmentCaseCost * totalNumCases, 2);
                    float   productCost = 0;
                    float   shippingCost = 0;
                    float   rhdCost = 0;
                    float   rentCost = 0;
                    float   additionalCost = 0;
                    float   marketingAccrualTotal = 0;
                    // Reads the costs already stored on the original sales order item. If no such
                    // item exists, all six figures stay 0. Because run() updates sales orders
                    // first, these values have been refreshed when the original order also falls
                    // in the date range and matches the product filter.
                    String  query3  =
                        " select ProductCost," +
                        "        ShippingCost," +
                        "        RHDCost," +
                        "        RentCost," +
                        "        AdditionalCost," +
                        "        MarketingAccrualTotal," +
                        "        CasesOrdered," +
                        "        BottlesOrdered" +
                        " from" +
                        "   tblSalesOrderItem" +
                        " where " +
                        " SalesOrderID = " + salesOrderID +
                        " and" +
                        "    ItemID = " + salesOrderItemID;
                    ResultSet       resultSet3     = Params.db_statement3.executeQuery(query3);
                    if (resultSet3.next()) {
                        float   salesOrderItemProductCost           = resultSet3.getFloat(1);
                        float   salesOrderItemShippingCost           = resultSet3.getFloat(2);
                        float   salesOrderItemRHDCost           = resultSet3.getFloat(3);
                        float   salesOrderItemRentCost           = resultSet3.getFloat(4);
                        float   salesOrderItemAdditionalCost           = resultSet3.getFloat(5);
                        float   salesOrderItemMarketingAccrualTotal           = resultSet3.getFloat(6);
                        int     salesOrderItemCases                       = resultSet3.getInt(7);
                        int     salesOrderItemBottles                       = resultSet3.getInt(8);
                        // The original item's cases use this credit line's bottles per case.
                        // Crediting 1 case of an item ordered as 3.5 cases with a ProductCost of
                        // 70.00 gives 70.00 × 1/3.5 = 20.00, and each of the six figures is scaled
                        // the same way.
                        float   salesOrderItemTotalCases = salesOrderItemCases + ((float)salesOrderItemBottles / productBottlesPerCase);
                        productCost     = (float)Params.round(salesOrderItemProductCost * (totalNumCases / salesOrderItemTotalCases), 2);
                        shippingCost     = (float)Params.round(salesOrderItemShippingCost * (totalNumCases / salesOrderItemTotalCases), 2);
                        rhdCost     = (float)Params.round(salesOrderItemRHDCost * (totalNumCases / salesOrderItemTotalCases), 2);
                        rentCost     = (float)Params.round(salesOrderItemRentCost * (totalNumCases / salesOrderItemTotalCases), 2);
                        additionalCost     = (float)Params.round(salesOrderItemAdditionalCost * (totalNumCases / salesOrderItemTotalCases), 2);
                        marketingAccrualTotal     = (float)Params.round(salesOrderItemMarketingAccrualTotal * (totalNumCases / salesOrderItemTotalCases), 2);
                    }
                    resultSet3.close();
                    // The row is found by CreditNoteID and ItemID, and the same ten columns as the
                    // porterage update are written.
                    String  update =
                            " update tblCreditNoteItem" +
                            " set" +
                            "    StandardCaseCost = " + standardCaseCost +
                            ",        StandardTotalCost = " + standardTotalCost +
                            ",        MarginAdjustmentCaseCost = " + marginAdjustmentCaseCost +
                            ",        MarginAdjustmentTotalCost = " + marginAdjustmentTotalCost +
                            ",        ProductCost = " + productCost +
                            ",        ShippingCost = " + shippingCost +
                            ",        RHDCost = " + rhdCost +
                            ",        RentCost = " + rentCost +
                            ",        AdditionalCost = " + additionalCost +
                            ",        MarketingAccrualTotal = " + marketingAccrualTotal +
                            " where " +
                            " CreditNoteID = " + creditNoteID +
                            " and" +
                            "    ItemID = " + itemID;
                    Params.db_statement.executeUpdate(update);
                    itemCount ++;
                    commitCount   ++;
                    // A batch commit and progress refresh, on the counter carried over from the
                    // earlier phases.
                    if (commitCount == commitRate) {
                        Params.db.commit();
                        setProgress();
                        commitCount   = 0;
                    }
                    // The current row is already written when the cancel is seen, and the commit
                    // below saves it.
                    if (!keepRunning) break;
                     sleep(0, 1);
                 }
                 resultSet2.close();
                 // Commits the rows left after the last interim commit.
                 Params.db.commit();
            } catch (SQLException ex)   {
              try {
                    // Undoes only the rows since the last commit, so the earlier batches of this
                    // phase stay saved.
                    Params.db.rollback();
              } catch (SQLException e) {}
              throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
            } catch (Exception e)   {
              try {
                    Params.db.rollback();
              } catch (SQLException e1) {}
              throw e;
            } 
            // A final refresh, so the count shows every row written in this phase.
            setProgress();
        }

        /**
         * Fourth phase. Porterage credit note items in range get standard and margin costs priced
         * on the raised date, at the originating warehouse of the linked porterage sales order.
         * The cost price and accrual lookups use that sales order's placed date, so they reflect
         * the rates effective when the linked order was placed.
         */
        private void updatePorterageCreditNoteReportCosts() 
                throws Exception {
            setProgressMessage("Updating porterage credit notes ...");
            long    creditNoteID = 0;
            long    warehouseID     = 0;
            int     itemID  = 0;
            long    productID   = 0;
            float   totalNumCases   = 0;
            LightDateField  dateFrom = new LightDateField();
            dateFrom.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
            dateFrom.setDate(dateFromParam.getSelectedDate());
            LightDateField  dateTo = new LightDateField();
            dateTo.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
            dateTo.setDate(dateToParam.getSelectedDate());
            LightDateField  raisedDate = new LightDateField();
            raisedDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
            LightDateField  salesOrderPlacedDate = new LightDateField();
            salesOrderPlacedDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
            String  query2  =
                " select tblPorterageCreditNote.ID," +
                "        tblPorterageCreditNote.RaisedDate," +
                "        tblPorterageSalesOrder.OrderPlacedDate," +
                "        tblPorterageSalesOrder.OriginatingWarehouseID," +
                "        tblPorterageCreditNoteItem.ItemID," +
                "        tblPorterageCreditNoteItem.ProductID," +
                "        tblProduct.BottlesPerCase," +
                "        tblPorterageCreditNoteItem.CasesCredited," +
                "        tblPorterageCreditNoteItem.BottlesCredited," +
                "        tblCustomer.SalesOrderCurrencyID," +
                "        tblCurrency.Code," +
                "        tblCurrency.Symbol" +
                " from" +
                "   ((((tblPorterageCreditNoteItem left join tblPorterageCreditNote on" +
                "     tblPorterageCreditNote.ID = tblPorterageCreditNoteItem.PorterageCreditNoteID)" +
                " left join tblCustomer on" +
                "     tblCustomer.ID = tblPorterageCreditNote.CustomerID)" +
                " left join tblCurrency on" +
                "     tblCurrency.ID = tblCustomer.SalesOrderCurrencyID)" +
                " left join tblProduct on" +
                "     tblProduct.ID = tblPorterageCreditNoteItem.ProductID)" +
                " left join tblPorterageSalesOrder on" +
                "     tblPorterageSalesOrder.ID = tblPorterageCreditNoteItem.PorterageSalesOrderID" +
                " where"+
                "  tblPorterageCreditNote.RaisedDate between " + dateFrom.getDBQueryDate() +
                " and " + dateTo.getDBQueryDate();
            if (productParam.getSelectedIndex() > 0)    {
            	query2   += " and tblProduct.ID = " + getProductID((String)productParam.getSelectedItem());
        	}
            query2   += " order by tblPorterageCreditNoteItem.PorterageCreditNoteID," +
                        "          tblPorterageCreditNoteItem.ItemID";
            try {
                ResultSet		resultSet2          = Params.db_statement2.executeQuery(query2);
                while (resultSet2.next()) {
                    creditNoteID				= resultSet2.getLong(1);
                    raisedDate.setDate(resultSet2.getDate(2));
                    // The placed date of the linked porterage sales order, used for the cost price
                    // and accrual lookups below.
                    salesOrderPlacedDate.setDate(resultSet2.getDate(3));
                    // The warehouse also comes from the linked porterage sales order, not from the
                    // credit note.
                    warehouseID     	    = resultSet2.getLong(4);
                    itemID  = resultSet2.getInt(5);
                    productID   = resultSet2.getLong(6);
                    int    productBottlesPerCase           = resultSet2.getInt(7);
                    int		wholeCasesCredited = resultSet2.getInt(8);
                    int		bottlesCredited = resultSet2.getInt(9);
                    int     currencyID           = resultSet2.getInt(10);
                    String  currencyCode           = resultSet2.getString(11);
                    String  currencySymbol           = resultSet2.getString(12);
                    totalNumCases   = wholeCasesCredited + ((float)bottlesCredited / (float)productBottlesPerCase);
                    // Standard and margin costs use the raised date, while the cost price and
                    // accrual below use the linked order's date.
                    float standardCaseCost  = (float)Params.round(Params.getStandardCaseCost(productID, raisedDate, warehouseID), 2);
                    float standardTotalCost  = (float)Params.round(standardCaseCost * totalNumCases, 2);
                    float    marginAdjustmentCaseCost  = (float)Params.round(Params.getMarginAdjustmentCaseCost(productID, raisedDate, currencyID, currencyCode), 2);
                    float    marginAdjustmentTotalCost  = (float)Params.round(marginAdjustmentCaseCost * totalNumCases, 2);
                    float   productCost = 0;
                    float   shippingCost = 0;
                    float   rhdCost = 0;
                    float   rentCost = 0;
                    float   additionalCost = 0;
                    float   marketingAccrualTotal = 0;
                    // When no cost price row exists, the four figures stay 0. AdditionalCost is
                    // never set in this phase and is written as 0.
                    String  query3  =
                        " select PurchasePricePerCase," +
                        "        ShippingCost," +
                        "        RHDCost," +
                        "        RentCost" +
                        " from" +
                        "   tblProductCostPrice" +
                        " where " +
                        " ProductID = " + productID +
                        " and" +
                        "    EffectiveDate <= " + salesOrderPlacedDate.getDBQueryDate() +
                        " order by EffectiveDate desc";
                    ResultSet       resultSet3     = Params.db_statement3.executeQuery(query3);
                    if (resultSet3.next()) {
                        float   productPricePerCase             = resultSet3.getFloat(1);
                        float   productShippingCost             = resultSet3.getFloat(2);
                        float   productRHDCost             = resultSet3.getFloat(3);
                        float   productRentCost             = resultSet3.getFloat(4);
                        productCost     = (float)Params.round(productPricePerCase * totalNumCases, 2);
                        shippingCost     = (float)Params.round(productShippingCost * totalNumCases, 2);
                        rhdCost     = (float)Params.round(productRHDCost * totalNumCases, 2);
                        rentCost     = (float)Params.round(productRentCost * totalNumCases, 2);
                    }
                    resultSet3.close();
                    // The newest accrual effective by the linked order's placed date.
                    query3  =
                        " select AccrualPerCase" +
                        " from" +
                        "   tblProductMarketingAccrual" +
                        " where " +
                        " ProductID = " + productID +
                        " and" +
                        "    EffectiveDate <= " + salesOrderPlacedDate.getDBQueryDate() +
                        " order by EffectiveDate desc";
                    resultSet3     = Params.db_statement3.executeQuery(query3);
                    if (resultSet3.next()) {
                        float   amountPerCase = resultSet3.getFloat(1);
                        // The accrual is multiplied by the credited cases and stored without
                        // rounding.
                        marketingAccrualTotal   = amountPerCase * totalNumCases;
                    }
                    resultSet3.close();
                    // The row is found by PorterageCreditNoteID and ItemID.
                    String  update =
                            " update tblPorterageCreditNoteItem" +
                            " set" +
                            "    StandardCaseCost = " + standardCaseCost +
                            ",        StandardTotalCost = " + standardTotalCost +
                            ",        MarginAdjustmentCaseCost = " + marginAdjustmentCaseCost +
                            ",        MarginAdjustmentTotalCost = " + marginAdjustmentTotalCost +
                            ",        ProductCost = " + productCost +
                            ",        ShippingCost = " + shippingCost +
                            ",        RHDCost = " + rhdCost +
                            ",        RentCost = " + rentCost +
                            ",        AdditionalCost = " + additionalCost +
                            ",        MarketingAccrualTotal = " + marketingAccrualTotal +
                            " where " +
                            " PorterageCreditNoteID = " + creditNoteID +
                            " and" +
                            "    ItemID = " + itemID;
                    Params.db_statement.executeUpdate(update);
                    itemCount ++;
                    commitCount   ++;
                    // A batch commit and progress refresh, on the counter carried over from the
                    // three earlier phases.
                    if (commitCount == commitRate) {
                        Params.db.commit();
                        setProgress();
                        commitCount   = 0;
                    }
                    // The current row is already written when the cancel is seen, and the commit
                    // below saves it.
                    if (!keepRunning) break;
                     sleep(0, 1);
                 }
                 resultSet2.close();
                 // Commits the rows left after the last interim commit. This is the last commit of
                 // the run before run() disposes the dialog.
                 Params.db.commit();
            } catch (SQLException ex)   {
              try {
                    // Undoes only the rows since the last commit, then rethrows with the SQL state
                    // and error code.
                    Params.db.rollback();
              } catch (SQLException e) {}
              throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
            } catch (Exception e)   {
              try {
                    Params.db.rollback();
              } catch (SQLException e1) {}
              throw e;
            } 
            // The last progress refresh of the run, showing the final count of written rows.
            setProgress();
        }
    }
}
