/*
 * Shows a modal progress dialog while a background thread prints a sales order report for each ID
 * in a given list. For each order, the worker reads its warehouse and customer, finds each one's
 * sales order address, and hands the address IDs and the show-prices choice to the report runner.
 * Counters in the outer object are written by the worker, and each progress update runs on the
 * event thread while the worker waits for it. Closing the dialog sets a flag that stops the loop
 * after the order in progress, and disposal is queued to the event thread.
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

public class PrintSelectedSalesOrders {
    /**
     * IDs printed in list order; an empty list ends the run with an error in init.
     */
    private Vector<Long> selectedSalesOrderIDs;
    /**
     * Forwarded to the report runner for every order.
     */
    private boolean showPrices;
    /**
     * Filled from the list size by init; used for the percentage and for the completion message.
     */
    private int numberOfRecords = 0;
    private int recordCount = 0;
    /**
     * Incremented per printed order and reset to zero on reaching commitRate.
     */
    private int commitCount = 0;
    private int commitRate = 100;
    private EscapeDialog dialog;
    private JProgressBar progressBar;
    private JLabel progressLabel;
    private JButton cancel = new JButton ("Cancel");

    /**
     * Null until the window-opened handler runs startPrint.
     */
    private PrintSelectedSalesOrdersThread printSelectedSalesOrdersThread = null;

    
    
    public PrintSelectedSalesOrders(Vector<Long> selectedSalesOrderIDs, boolean showPrices)
    {
        this.selectedSalesOrderIDs = selectedSalesOrderIDs;
        this.showPrices = showPrices;
        
        // Because the dialog is modal, the setVisible call inside createDialog blocks, so the
        // constructor returns only after the dialog is disposed.
        createDialog();
    }

    
    
    private void createDialog() {
        dialog = new EscapeDialog (Params.frame, "Print Selected Sales Orders", true);
        dialog.addWindowListener(new WindowAdapter() {
            @Override
            public void windowOpened(WindowEvent e) {
                try {
                    // Starting here, rather than in the constructor, is needed because the
                    // constructor is blocked in setVisible until the dialog closes.
                    startPrint();
                } catch (Exception ex) {
                    JOptionPane.showMessageDialog(dialog, ex.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
                }
            }
            @Override
            public void windowClosing(WindowEvent e) {
                // Cancellation is only a request: the current order still prints, and the loop
                // exits at its next check.
                if (printSelectedSalesOrdersThread != null)
                    printSelectedSalesOrdersThread.cancel();
            }
            @Override
            public void windowClosed(WindowEvent e) {
                if (printSelectedSalesOrdersThread != null)
                    printSelectedSalesOrdersThread.cancel();
            }
        });

        progressBar = new JProgressBar(JProgressBar.HORIZONTAL,0,100);
        progressBar.setPreferredSize(new Dimension(450,25));
        progressBar.setStringPainted(true);

        progressLabel = new JLabel(" ");
        progressLabel.setFont(progressLabel.getFont().deriveFont(java.awt.Font.PLAIN));
        progressLabel.setForeground(Color.black);

        cancel.setMnemonic('S');
        cancel.setEnabled(false);
        cancel.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent ae) {
                printSelectedSalesOrdersThread.cancel();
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
        Dimension dialogSize = dialog.getSize();
        // The dialog size is a copy, so this clamp affects only where the dialog is placed. A
        // dialog wider than the screen is placed at x = 0.
        if (dialogSize.height > screenSize.height)
            dialogSize.height = screenSize.height / 2;
        if (dialogSize.width > screenSize.width)
            dialogSize.width = screenSize.width;
        dialog.setLocation((screenSize.width - dialogSize.width) / 2, (screenSize.height - dialogSize.height) / 2);

        dialog.setVisible (true);
    }


    
    private void startPrint() throws Exception {

        printSelectedSalesOrdersThread = new PrintSelectedSalesOrdersThread();
        printSelectedSalesOrdersThread.start();
    }


    
    /**
     * Must run on the event thread, since it updates the components directly; the worker calls it
     * through invokeAndWait. For example, 2 of 8 printed gives round(25.0) = 25, shown as "25%".
     */
    private void setProgress() {
        Double progressPct = new Double(Math.round(((double) recordCount / numberOfRecords) * 100));
        int progress = progressPct.intValue();
        progressBar.setValue(progress);
        progressBar.setString(progress+"%");
        java.text.NumberFormat numberFormat = java.text.NumberFormat.getInstance();
        progressLabel.setText("    " + numberFormat.format(recordCount) + " records printed [out of " + numberFormat.format(numberOfRecords) + "]");
    }

    
    
    /**
     * Called only when the loop was not cancelled. A single order gets its own wording.
     */
    private void printComplete() {

        if (numberOfRecords == 1)
            JOptionPane.showMessageDialog(dialog,"The sales order has been printed", "Print Selected Sales Orders", JOptionPane.INFORMATION_MESSAGE);
        else
            JOptionPane.showMessageDialog(dialog,numberOfRecords + " sales orders have been printed", "Print Selected Sales Orders", JOptionPane.INFORMATION_MESSAGE);
    }


    
    /**
     * Usable from any thread, because the dialog is queued onto the event thread.
     */
    public void threadException(final String exceptionMessage, final String exceptionTitle) {

        EventQueue.invokeLater(new Runnable() {
            public void run() {
                JOptionPane.showMessageDialog(Params.frame,exceptionMessage,exceptionTitle,JOptionPane.ERROR_MESSAGE);
            }
        });
    }


    
    class PrintSelectedSalesOrdersThread extends Thread {
        /**
         * Written from the event thread by cancel and read by the worker after each order.
         */
        private boolean keepRunning = true;

        
        public void run() {
            try {
                init();
                printSelectedSalesOrders();
                // Disposal is queued to the event thread and follows the completion message, which
                // the worker has already waited for.
                EventQueue.invokeLater(new Runnable() {
                    public void run() {
                        dialog.dispose();
                    }
                });
            }
            catch (Exception e) {
                // On failure the dialog is left open. The error box is parented to the main frame
                // and queued.
                cancel.setEnabled(false);
                threadException(e.getMessage(),"Error");
            }
        }

        
        public void cancel() {
            keepRunning = false;
        }

        
        private void init() throws Exception {

            // A count of 0 throws, so setProgress never divides by zero.
            numberOfRecords = selectedSalesOrderIDs.size();
            if (numberOfRecords == 0)
                throw new Exception("No matching records found");
        }


        
        private void printSelectedSalesOrders() throws Exception {

            for (int i = 0; i < selectedSalesOrderIDs.size(); i++) {
                long salesOrderID = selectedSalesOrderIDs.elementAt(i);

                // The order prints before the flag is checked, so a cancel seen afterwards skips
                // only the counting and all later orders.
                printSalesOrder(salesOrderID);

                if (!keepRunning) {
                    break;
                }

                commitCount++;
                if (commitCount == commitRate) {
                    commitCount=0;
                }

                recordCount++;
                // The worker waits here until the bar and label show the new count, so updates
                // never lag behind the loop.
                EventQueue.invokeAndWait(new Runnable() {
                    public void run() {
                        setProgress();
                    }
                });

                // Yields briefly between orders.
                sleep(0,1);
            }

            // invokeAndWait blocks until the user closes the message, delaying disposal until
            // then.
            if (keepRunning)
                EventQueue.invokeAndWait(new Runnable() {
                    public void run() {
                        printComplete();
                    }
                });
        }


        
        /**
         * Looks up two address IDs and then runs the report. An owner with no ID, or with no
         * address of the configured type, yields address ID 0.
         */
        private void printSalesOrder (long salesOrderID) throws Exception {

            long warehouseID = 0;
            long customerID = 0;
            
            long warehouseAddressID = 0;
            long customerAddressID = 0;

            try {
                String query = " select WarehouseID,        "+
                               "CustomerID "+
                               "from   tblSalesOrder "+
                               "where  ID = "+salesOrderID;
                ResultSet resultSet = Params.db_statement.executeQuery(query);
                // A missing order row leaves both IDs at 0, so both lookups are skipped.
                if (resultSet.next()) {
                    warehouseID = resultSet.getLong(1);
                    customerID = resultSet.getLong(2);
                }
                resultSet.close();

                if (warehouseID != 0) {
                    // The warehouse address type comes from the parameters row with ID 1; the
                    // first matching row wins.
                    query = " select AddressID "+
                               "from   tblWarehouseAddress "+
                               "where  WarehouseID = "+warehouseID+" "+
                               "and    AddressTypeID = (select WarehouseSalesOrderAddressTypeID from tblParameters where ID = 1)";
                    resultSet = Params.db_statement.executeQuery(query);
                    if (resultSet.next()) {
                        warehouseAddressID = resultSet.getLong(1);
                    }
                    resultSet.close();
                }                

                if (customerID != 0) {
                    // The customer address uses the same rule, with the customer sales order type
                    // from the same parameters row.
                    query = " select AddressID "+
                               "from   tblCustomerAddress "+
                               "where  CustomerID = "+customerID+" "+
                               "and    AddressTypeID = (select CustomerSalesOrderAddressTypeID from tblParameters where ID = 1)";
                    resultSet = Params.db_statement.executeQuery(query);
                    if (resultSet.next()) {
                        customerAddressID = resultSet.getLong(1);
                    }
                    resultSet.close();
                }                
            }
            catch (SQLException ex) {
                // Rewraps database errors so the message shows the SQL state and the vendor code.
                throw new Exception (ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex. getErrorCode());
            }

            // Report errors are not caught here; they propagate to run and stop the batch.
            Params.crystalReport.runSalesOrderReport(salesOrderID,warehouseAddressID,customerAddressID,showPrices,2,"");
        }
    }
}
