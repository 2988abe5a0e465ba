/*
 * Shows a modal progress dialog while a background thread prints a report for each purchase order
 * ID in a given list. Opening the dialog starts the worker thread. For each ID, the worker reads
 * the order's supplier, shipping company and warehouse, looks up each one's purchase order
 * address, and passes those address IDs to the report runner. Progress counters live in the outer
 * object, are written by the worker, and are shown through updates posted to the event thread.
 * Closing the dialog clears a flag that the worker checks between orders.
 */
package com.welrira.hsl;

import com.welrira.utils.EscapeDialog;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.NumberFormat;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.border.EmptyBorder;

public class PrintSelectedPurchaseOrders {
    /**
     * Order IDs to print; the worker walks them from index 0 upward in list order.
     */
    private Vector<Long> selectedPurchaseOrderIDs;
    /**
     * Passed unchanged to the report runner for every order.
     */
    private int reportType;
    /**
     * Set by init to the list size before printing starts; it is both the progress denominator and
     * the count shown in the completion message.
     */
    private int numberOfRecords = 0;
    /**
     * Orders printed so far. Only orders that finish before a cancellation is seen are counted.
     */
    private int recordCount = 0;
    /**
     * Counts printed orders and is reset to zero each time it reaches commitRate, so it cycles
     * through 0 to 99.
     */
    private int commitCount = 0;
    private int commitRate = 100;
    private EscapeDialog dialog;
    private JProgressBar progressBar;
    private JLabel progressLabel;
    private JButton cancel = new JButton ("Cancel");

    /**
     * Stays null until the window-opened event starts the worker, which is why the window
     * listeners test for null.
     */
    private PrintSelectedPurchaseOrdersThread printSelectedPurchaseOrdersThread = null;

    
    
    /**
     * The constructor returns only after the dialog is disposed, because createDialog ends by
     * showing a modal dialog and that call blocks.
     */
    public PrintSelectedPurchaseOrders(Vector<Long> selectedPurchaseOrderIDs, int reportType)
    {
        this.selectedPurchaseOrderIDs = selectedPurchaseOrderIDs;
        this.reportType = reportType;
        
        createDialog();
    }

    
    
    private void createDialog() {
        dialog = new EscapeDialog (Params.frame, "Print Selected Purchase Orders", true);
        dialog.addWindowListener(new WindowAdapter() {
            @Override
            public void windowOpened(WindowEvent e) {
                // The caller is blocked inside setVisible, so the worker is started here, once the
                // modal dialog is on screen.
                try {
                    startPrint();
                } catch (Exception ex) {
                    JOptionPane.showMessageDialog(dialog, ex.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
                }
            }
            @Override
            public void windowClosing(WindowEvent e) {
                // The worker reads the flag only after each order, so the order being printed
                // still finishes before the loop stops.
                if (printSelectedPurchaseOrdersThread != null)
                    printSelectedPurchaseOrdersThread.cancel();
            }
            @Override
            public void windowClosed(WindowEvent e) {
                if (printSelectedPurchaseOrdersThread != null)
                    printSelectedPurchaseOrdersThread.cancel();
            }
        });

        // The 0 to 100 range matches the whole-number percentage computed in setProgress.
        progressBar = new JProgressBar(JProgressBar.HORIZONTAL,0,100);
        progressBar.setPreferredSize(new Dimension(450,25));
        progressBar.setStringPainted(true);

        progressLabel = new JLabel(" ");
        progressLabel.setFont(progressLabel.getFont().deriveFont(java.awt.Font.PLAIN));
        progressLabel.setForeground(Color.black);

        cancel.setMnemonic('S');
        // Starts disabled; the worker's exception path also sets it disabled.
        cancel.setEnabled(false);
        cancel.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent ae) {
                printSelectedPurchaseOrdersThread.cancel();
            }
        });

        JPanel progressPanel = new JPanel();
        progressPanel.setLayout (new FlowLayout(FlowLayout.LEFT,5,5));
        progressPanel.add (progressBar);
        
        JPanel labelPanel = new JPanel();
        labelPanel.setLayout (new FlowLayout(FlowLayout.LEFT,0,0));
        labelPanel.add (progressLabel);

        Box detailBox = Box.createVerticalBox();
        Box progressBox = Box.createHorizontalBox();
        Box labelBox = Box.createHorizontalBox();
        progressBox.add (progressPanel);
        labelBox.add (labelPanel);
        detailBox.add (Box.createVerticalStrut (10));
        detailBox.add (progressBox);
        detailBox.add (Box.createVerticalStrut (10));
        detailBox.add (labelBox);
        detailBox.setBorder(new EmptyBorder(5,5,0,5));

        JPanel controlPanel = new JPanel();
        controlPanel.setLayout (new FlowLayout(FlowLayout.LEFT,0,0));
        controlPanel.add(cancel);
        controlPanel.setBorder(new EmptyBorder(0,0,5,5));

        dialog.getContentPane().add(detailBox,"Center");
        dialog.getContentPane().add(controlPanel,"East");
        dialog.pack();

        // translate the dialog to the middle of the screen
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        // getSize returns a copy, so the clamping below changes only the centering arithmetic, not
        // the dialog. For example, on a 1080-high screen a 1200-high dialog is treated as 540
        // high, which gives y = (1080 - 540) / 2 = 270.
        Dimension dialogSize = dialog.getSize();
        if (dialogSize.height > screenSize.height)
            dialogSize.height = screenSize.height / 2;
        if (dialogSize.width > screenSize.width)
            dialogSize.width = screenSize.width;
        dialog.setLocation((screenSize.width - dialogSize.width) / 2, (screenSize.height - dialogSize.height) / 2);

        dialog.setVisible (true);
    }


    
    /**
     * Called from the window-opened handler. It creates a fresh worker and stores it in the field
     * that the window listeners use to cancel it.
     */
    private void startPrint() throws Exception {

        printSelectedPurchaseOrdersThread = new PrintSelectedPurchaseOrdersThread();
        printSelectedPurchaseOrdersThread.start();
    }


    
    /**
     * Runs on the worker thread. For example, with 1 of 3 orders printed, 1/3*100 = 33.33 rounds
     * to 33, so the bar shows "33%" and the label reads "    1 records printed [out of 3]", with
     * locale digit grouping applied by NumberFormat.
     */
    private void setProgress() {
        Double progressPct = new Double(Math.round(((double) recordCount / numberOfRecords) * 100));
        final int progress = progressPct.intValue();
        // The counters are copied into finals here, so the posted task shows the values as of this
        // call even if the worker has already moved on.
        final int printed = recordCount;
        final int total = numberOfRecords;
        // Swing components are changed only on the event thread. invokeLater queues the update and
        // returns without waiting.
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                progressBar.setValue(progress);
                progressBar.setString(progress+"%");
                java.text.NumberFormat numberFormat = java.text.NumberFormat.getInstance();
                progressLabel.setText("    " + numberFormat.format(printed) + " records printed [out of " + numberFormat.format(total) + "]");
            }
        });
    }

    
    
    /**
     * Runs on the event thread through invokeAndWait. Exactly one order gets the singular wording,
     * and any other count is shown as a number.
     */
    private void printComplete() {

        if (numberOfRecords == 1)
            JOptionPane.showMessageDialog(dialog,"The purchase order has been printed", "Print Selected Purchase Orders", JOptionPane.INFORMATION_MESSAGE);
        else
            JOptionPane.showMessageDialog(dialog,numberOfRecords + " purchase orders have been printed", "Print Selected Purchase Orders", JOptionPane.INFORMATION_MESSAGE);
    }


    
    /**
     * Queues an error box on the event thread, parented to the main frame rather than to the
     * progress dialog.
     */
    public void threadException(final String exceptionMessage, final String exceptionTitle) {

        EventQueue.invokeLater(new Runnable() {
            public void run() {
                JOptionPane.showMessageDialog(Params.frame,exceptionMessage,exceptionTitle,JOptionPane.ERROR_MESSAGE);
            }
        });
    }


    
    class PrintSelectedPurchaseOrdersThread extends Thread {
        /**
         * Cleared by cancel from the event thread and read by the loop after each order.
         */
        private boolean keepRunning = true;

        
        public void run() {
            try {
                init();
                printSelectedPurchaseOrders();
                // Reached after a full run, once the completion message is dismissed, or after a
                // cancelled run. The dialog is disposed from this worker thread.
                dialog.dispose();
            }
            catch (Exception e) {
                // An exception from init or from any order stops the loop at that order. The error
                // is shown, and the dialog is not disposed on this path.
                cancel.setEnabled(false);
                threadException(e.getMessage(),"Error");
            }
        }

        
        public void cancel() {
            keepRunning = false;
        }

        
        private void init() throws Exception {

            // An empty list throws here, before any query runs, and run reports "No matching
            // records found".
            numberOfRecords = selectedPurchaseOrderIDs.size();
            if (numberOfRecords == 0)
                throw new Exception("No matching records found");
        }


        
        private void printSelectedPurchaseOrders() throws Exception {

            for (int i = 0; i < selectedPurchaseOrderIDs.size(); i++) {
                long purchaseOrderID = selectedPurchaseOrderIDs.elementAt(i);

                // Printing comes before the cancel check, so a cancellation seen here leaves the
                // order printed but not counted in recordCount.
                printPurchaseOrder(purchaseOrderID);

                if (!keepRunning) {
                    break;
                }

                commitCount++;
                if (commitCount == commitRate) {
                    commitCount=0;
                }

                recordCount++;
                setProgress();

                // A brief pause that lets other threads, such as the event thread, run between
                // orders.
                sleep(0,1);
            }

            // After a cancellation no message is shown. invokeAndWait holds the worker until the
            // user dismisses the box, so disposal comes after that acknowledgement.
            if (keepRunning)
                EventQueue.invokeAndWait(new Runnable() {
                    public void run() {
                        printComplete();
                    }
                });
        }


        
        private void printPurchaseOrder (long purchaseOrderID) throws Exception {

            // Zero means none found. Each address lookup below is skipped when its owner ID is 0,
            // and an address ID that is not found reaches the report as 0.
            long supplierID = 0;
            long shippingCompanyID = 0;
            long warehouseID = 0;
            
            long supplierAddressID = 0;
            long shippingCompanyAddressID = 0;
            long warehouseAddressID = 0;

            try {
                String query = " select SupplierID,        "+
                               "ShippingCompanyID,        "+
                               "WarehouseID "+
                               "from   tblPurchaseOrder "+
                               "where  ID = "+purchaseOrderID;
                ResultSet resultSet = Params.db_statement.executeQuery(query);
                // Only the first row is read. If no order row exists, all three owner IDs stay 0
                // and the report still runs.
                if (resultSet.next()) {
                    supplierID = resultSet.getLong(1);
                    shippingCompanyID = resultSet.getLong(2);
                    warehouseID = resultSet.getLong(3);
                }
                resultSet.close();

                if (supplierID != 0) {
                    // The address type to use is read from the parameters row with ID 1. If the
                    // supplier has no address of that type, the address ID stays 0.
                    query = " select AddressID "+
                               "from   tblSupplierAddress "+
                               "where  SupplierID = "+supplierID+" "+
                               "and    AddressTypeID = (select SupplierPurchaseOrderAddressTypeID from tblParameters where ID = 1)";
                    resultSet = Params.db_statement.executeQuery(query);
                    if (resultSet.next()) {
                        supplierAddressID = resultSet.getLong(1);
                    }
                    resultSet.close();
                }                

                if (shippingCompanyID != 0) {
                    query = " select AddressID "+
                               "from   tblShippingCompanyAddress "+
                               "where  ShippingCompanyID = "+shippingCompanyID+" "+
                               "and    AddressTypeID = (select ShippingCoPurchaseOrderAddressTypeID from tblParameters where ID = 1)";
                    resultSet = Params.db_statement.executeQuery(query);
                    if (resultSet.next()) {
                        shippingCompanyAddressID = resultSet.getLong(1);
                    }
                    resultSet.close();
                }                

                if (warehouseID != 0) {
                    query = " select AddressID "+
                               "from   tblWarehouseAddress "+
                               "where  WarehouseID = "+warehouseID+" "+
                               "and    AddressTypeID = (select WarehousePurchaseOrderAddressTypeID from tblParameters where ID = 1)";
                    resultSet = Params.db_statement.executeQuery(query);
                    if (resultSet.next()) {
                        warehouseAddressID = resultSet.getLong(1);
                    }
                    resultSet.close();
                }                
            }
            catch (SQLException ex) {
                // A database failure is rethrown as a plain Exception whose message carries the
                // SQL state in brackets and the vendor error code, and run shows that message.
                throw new Exception (ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex. getErrorCode());
            }

            // Runs outside the SQL catch, so a report failure reaches run unchanged and stops the
            // remaining orders.
            Params.crystalReport.runPurchaseOrderReport(purchaseOrderID,supplierAddressID,shippingCompanyAddressID,warehouseAddressID,reportType,2,"");
        }
    }
}
