/*
 * Shows a modal progress dialog while each selected sales order is looked up in the database,
 * rendered by the report engine to a PDF in the temp directory, and collected as an attachment;
 * the whole set is then sent as one email. The constructor asks Outlook for the current user to
 * choose the send path, then builds and shows the dialog, which blocks until it is disposed.
 * Opening the window starts the worker thread, which advances the shared counters and progress
 * display per order and disposes the dialog when done; closing the window clears the worker's run
 * flag. Email goes through Outlook when it was reachable, else through the desktop mail client via
 * a mailto URI, else through a JDIC message with attachments.
 */
package com.welrira.hsl;

import com.moyosoft.connector.ms.outlook.Outlook;
import com.welrira.utils.EscapeDialog;
import com.welrira.utils.StringManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Font;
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

public class EmailSelectedSalesOrders {
   /**
    * Orders are exported in vector order; the vector's size becomes numberOfRecords when the
    * worker starts.
    */
   private Vector<Long> selectedSalesOrderIDs;
   private boolean                showPrices;
   /**
    * numberOfRecords is the total and recordCount the orders processed so far; setProgress derives
    * the percentage from the two.
    */
   private int                    numberOfRecords     = 0;
   private int                    recordCount         = 0;
   private int                    commitCount         = 0;
   private int                    commitRate          = 100;
   private EscapeDialog           dialog;
   private JProgressBar           progressBar;
   private JLabel                 progressLabel;
   private JButton                cancel              = new JButton ("Cancel");
   private EmailSelectedSalesOrdersThread emailSelectedSalesOrdersThread = null;
   private Outlook                outlookApplication  = null;
   /**
    * Cleared when creating Outlook or reading its current user throws, which routes sending to the
    * desktop or JDIC paths.
    */
   private boolean                useOutlook          = true;
   private String                 emailSalesOrderFromName;
   private String                 emailSalesOrderFromList;
   
/** 
 * EmailSelectedSalesOrders
 * @param Vector<Long> selectedSalesOrderIDs
 * @param boolean showPrices
 */
   public EmailSelectedSalesOrders (Vector<Long> selectedSalesOrderIDs, boolean showPrices) {
   	  emailSalesOrderFromName = "";
   	  emailSalesOrderFromList = "";
   	  
   	  this.selectedSalesOrderIDs = selectedSalesOrderIDs;
   	  this.showPrices            = showPrices;
   	  
      try {
      	 // The Outlook instance is used only to read the current user's name and is disposed
      	 // straight after; any exception in this block falls through to the catch.
      	 outlookApplication = new Outlook ();
      	 
      	 emailSalesOrderFromName = outlookApplication.getCurrentUser ().getName ();
      	 emailSalesOrderFromList = outlookApplication.getCurrentUser ().getName ();
      	     	 
      	 outlookApplication.dispose ();
      }
      catch (Exception ex) {
         ex.printStackTrace();
         useOutlook = false;
      }
      
      // createDialog ends with setVisible on a modal dialog, so this constructor does not return
      // until the dialog is closed or disposed.
      createDialog ();
   }
   
/** 
 * createDialog
 * @return void 
 */
   private void createDialog () {
      // Modal and owned by the application frame; modality is what makes setVisible block the
      // caller.
      dialog = new EscapeDialog (Params.frame, "Email Selected Sales Orders", true);
      
      dialog.addWindowListener (new WindowAdapter() {
         // windowOpened fires once the dialog is shown, so the worker starts only after the
         // progress widgets exist; startEmail's errors appear over the dialog.
         public void windowOpened(WindowEvent e) {
            try {
               startEmail ();
            }
            catch ( Exception ex ) {
               JOptionPane.showMessageDialog (dialog, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
            }
         }
         
         // Both closing and closed only request a stop; the worker notices at its next check,
         // after the order it is exporting.
         public void windowClosing (WindowEvent e) {
            if (emailSelectedSalesOrdersThread != null)
               emailSelectedSalesOrdersThread.cancel ();
         }
         
         public void windowClosed (WindowEvent e) {
            if (emailSelectedSalesOrdersThread != null)
               emailSelectedSalesOrdersThread.cancel ();
         }
      });
      
      progressBar = new JProgressBar (JProgressBar.HORIZONTAL, 0, 100);
      progressBar.setPreferredSize (new Dimension (450, 25));
      progressBar.setStringPainted (true);
      
      progressLabel = new JLabel (" ");
      progressLabel.setFont (progressLabel.getFont().deriveFont (Font.PLAIN));
      progressLabel.setForeground (Color.black);
      
      cancel.setMnemonic ('S');
      cancel.setEnabled (false);
      cancel.addActionListener (new ActionListener () {
         public void actionPerformed (ActionEvent ae) {
            // Clears the same flag the window listeners clear.
            emailSelectedSalesOrdersThread.cancel ();
         }
      });
      
      // Progress Bar Panel and Label
      JPanel progressPanel = new JPanel ();
      progressPanel.setLayout (new FlowLayout (FlowLayout.LEFT, 5, 5));
      progressPanel.add (progressBar);
      
      JPanel labelPanel = new JPanel ();
      labelPanel.setLayout (new FlowLayout (FlowLayout.LEFT, 0, 0));
      labelPanel.add (progressLabel);
      
      Box detailBox    = Box.createVerticalBox();
      Box progressBox  = Box.createHorizontalBox ();
      Box labelBox     = Box.createHorizontalBox ();
      
      progressBox.add (progressPanel);
      labelBox.add (labelPanel);
      
      detailBox.add (Box.createVerticalStrut (10));
      detailBox.add (progressBox);
      detailBox.add (Box.createVerticalStrut (10));
      detailBox.add (labelBox);
      detailBox.setBorder (new EmptyBorder (5,5,0,5));
      
      JPanel controlPanel = new JPanel ();
      controlPanel.setLayout (new FlowLayout (FlowLayout.LEFT, 0, 0));
      controlPanel.add (cancel);
      controlPanel.setBorder (new EmptyBorder (0,0,5,5));

      dialog.getContentPane().add (detailBox, BorderLayout.CENTER);
      dialog.getContentPane ().add (controlPanel, BorderLayout.EAST);

      dialog.pack();
      
      Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize ();
      Dimension dialogSize = dialog.getSize ();

      // Clamps only the size used for centering, not the dialog itself: a 1200-pixel-high dialog
      // on a 1080 screen is treated as 540, giving y = (1080 - 540) / 2 = 270.
      if (dialogSize.height > screenSize.height) {
         dialogSize.height = screenSize.height / 2;
      }

      if (dialogSize.width > screenSize.width) {
         dialogSize.width = screenSize.width;
      }

      dialog.setLocation ((screenSize.width - dialogSize.width) / 2, (screenSize.height - dialogSize.height) / 2);
      // Blocks here until the worker disposes the dialog or the user closes it.
      dialog.setVisible (true);
   }
   
/** 
 * startEmail
 * @return void 
 * @throws Exception 
 */
   private void startEmail () throws Exception {
      // The field is set before start so the window and button listeners can cancel this thread.
      emailSelectedSalesOrdersThread = new EmailSelectedSalesOrdersThread ();
      emailSelectedSalesOrdersThread.start ();      
   }
   
/** Set the progress display */
   private void setProgress () {
      // Rounds to the nearest whole percent: 1 of 3 gives 33.33, shown as 33%; 2 of 3 gives 66.67,
      // shown as 67%.
      Double progressPct = new Double (Math.round(((double)recordCount / (double)numberOfRecords) * 100));
      int progress       = progressPct.intValue();
      
      progressBar.setValue (progress);
      progressBar.setString (progress + "%");
      NumberFormat numberFormat = NumberFormat.getInstance ();
      progressLabel.setText ("    " + numberFormat.format (recordCount) 
            + " records emailed [out of " + numberFormat.format (numberOfRecords) + "]");
   }
   
   /**
    * Picks the singular wording when exactly one order was selected, otherwise states the count.
    */
   private void emailComplete () {
      // Display final statistics
      if (numberOfRecords == 1)
         JOptionPane.showMessageDialog (dialog, "The sales order has been emailed", "Email Selected Sales Orders", JOptionPane.INFORMATION_MESSAGE);
      else
         JOptionPane.showMessageDialog (dialog, numberOfRecords + " sales orders have been emailed", "Email Selected Sales Orders", JOptionPane.INFORMATION_MESSAGE);
   }
   
/** 
 * threadException
 * @param final String exceptionMessage
 * @param final String exceptionTitle
 * @return void 
 */
   public void threadException (final String exceptionMessage, final String exceptionTitle) {
      // Callers run on the worker thread, so the message box is posted to the Swing event thread;
      // it is parented to the main frame, not this dialog.
      EventQueue.invokeLater (new Runnable() {
         public void run() {
            JOptionPane.showMessageDialog (Params.frame, exceptionMessage, exceptionTitle, JOptionPane.ERROR_MESSAGE);
         }
      });
   }
      
   class EmailSelectedSalesOrdersThread extends Thread {
      /**
       * Set false by cancel from the Swing thread and read by the worker after each order.
       */
      private boolean keepRunning = true;
      
      public void run () {
         try {
            init ();
            emailSelectedSalesOrders ();
            // Disposing ends the modal wait in the constructor and fires windowClosed, which only
            // clears the flag of this finished thread.
            dialog.dispose ();
         }
         catch (Exception e) {
            // On any failure the dialog is left open and the message is shown through the event
            // queue.
            cancel.setEnabled (false);
            threadException (e.getMessage (), "Error");
         }
      }
      
      public void cancel () {
         keepRunning = false;
      }
      
  /** Initialize the thread */
      private void init () throws Exception {
         numberOfRecords = selectedSalesOrderIDs.size();
         
         // An empty selection is reported as an error by run, and no email is attempted.
         if (numberOfRecords == 0)
            throw new Exception ("No matching records found");
         
      }
      
      private void emailSelectedSalesOrders () throws Exception {
         Vector<String> salesOrderFiles = new Vector<String>();
         
         for (int i=0; i<selectedSalesOrderIDs.size(); i++) {
            long salesOrderID = selectedSalesOrderIDs.elementAt(i).longValue();
            // The order is exported before the cancel check, so a cancelled run still writes the
            // current PDF but sends nothing.
            salesOrderFiles.addElement(getSalesOrder(salesOrderID));
            
            if (keepRunning == false)
               break;
            
            commitCount++;
            
            if (commitCount == commitRate) {
               commitCount = 0;
            }
            
            recordCount++;
            setProgress ();
            // Pauses for one nanosecond so other threads, including the Swing thread repainting
            // progress, get a turn.
            sleep (0, 1); // yield cpu to other processes...
         }
         
         // Sending happens only if the loop finished without cancellation; exported files stay
         // listed in Params.tempFiles either way.
         if (keepRunning) {
            String emailSalesOrderTo       = "";
            String emailSalesOrderCC       = "";
            String emailedSalesOrderDirectory  = "";
            String emailSalesOrderToList   = "";
            String emailSalesOrderCCList   = "";
            String emailSalesOrderSubject  = "Sales Orders";
            String emailSalesOrderMessage  = "";
            int importanceType     = 0;
            
            if (emailSalesOrderTo != null && emailSalesOrderTo.equals("") == false)
               emailSalesOrderToList = emailSalesOrderTo;
            
            if (emailSalesOrderCC != null && emailSalesOrderCC.equals("") == false)
               emailSalesOrderCCList = emailSalesOrderCC;
            
            // Send the email messages ...
            if (useOutlook == true)
               SendEmail.sendOutlookMsg(emailSalesOrderToList, emailSalesOrderCCList, null, emailSalesOrderSubject, 
                     emailSalesOrderMessage, salesOrderFiles, importanceType, null, true);
            else if (Desktop.isDesktopSupported () && Params.useDesktopEmail) {
               // URLEncoder turns spaces into '+', which mail clients read literally in a mailto
               // URI, so each '+' is then swapped for %20: "Sales Orders" becomes "Sales+Orders"
               // and then "Sales%20Orders"; a literal '+' was already encoded as %2B and is
               // untouched.
               emailSalesOrderSubject = URLEncoder.encode (emailSalesOrderSubject, "UTF-8");
               emailSalesOrderMessage = URLEncoder.encode (emailSalesOrderMessage, "UTF-8");
               
               emailSalesOrderSubject = StringManager.replaceChar (emailSalesOrderSubject, '+', "%20");
               emailSalesOrderMessage = StringManager.replaceChar (emailSalesOrderMessage, '+', "%20");
               
               // This path carries only recipients, subject and body; the exported PDFs are not
               // attached.
               URI mailURI = new URI ("mailto:" + emailSalesOrderToList + "?SUBJECT=" + emailSalesOrderSubject + "&BODY=" + emailSalesOrderMessage);
               Desktop.getDesktop().mail(mailURI);
            }
            else {
               Vector toAddr = new Vector ();
               
               // Recipients are split on commas or semicolons; an empty list yields no addresses.
               for (StringTokenizer t = new StringTokenizer (emailSalesOrderToList, ",;"); t.hasMoreTokens();) {
                  String emailSalesOrderAddr = t.nextToken ();
                  toAddr.addElement (emailSalesOrderAddr);
               }
               
               Message msg = new Message();
               msg.setToAddrs (toAddr);
               msg.setSubject(emailSalesOrderSubject);
               msg.setBody(emailSalesOrderMessage);
               // The JDIC message carries the exported PDF paths as attachments.
               msg.setAttachments(salesOrderFiles);
               
               org.jdesktop.jdic.desktop.Desktop.mail(msg);
            }
         }
      }
      
/** 
 * getSalesOrder 
 * @param long  salesOrderID
 * @return String  path of the exported sales order file
 * @throws Exception 
 */
      private String getSalesOrder (long salesOrderID) throws Exception {
         ResultSet      resultSet;
         String         query;
         String         salesOrderNumber     = "";
         long           warehouseID          = 0;
         long           customerID           = 0;
         long           warehouseAddressID   = 0;
         long           customerAddressID    = 0;
         File           exportFile;
         String         filename             = "";
         
         // Look up the sales order and its warehouse and customer address IDs ...
         try {
            // When no order has this ID, the number stays "" and both warehouse and customer IDs
            // stay 0.
            query = "                                           "
                  + " select SalesOrderNumber,                  "
                  + "        WarehouseID,                       "
                  + "        CustomerID                         "
                  + " from   tblSalesOrder                      "
                  + " where  ID = " + salesOrderID              ;
            
            resultSet = Params.db_statement.executeQuery (query);
            
            if (resultSet.next ()) {
               salesOrderNumber        = resultSet.getString (1);
   
               warehouseID          = resultSet.getLong (2);
               customerID           = resultSet.getLong (3);
            }
            
            resultSet.close ();
      
            // A zero warehouse ID skips the lookup and leaves warehouseAddressID at 0; the
            // customer branch below follows the same rule.
            if (warehouseID != 0) {
               query = "                                           "
                     + " select AddressID                          "
                     + " from   tblWarehouseAddress                "
                     + " where  WarehouseID = " + warehouseID      
                     + " and    AddressTypeID = (select WarehouseSalesOrderAddressTypeID from tblParameters where ID = 1)";
               resultSet = Params.db_statement.executeQuery (query);
               
               if (resultSet.next ()) {
                  warehouseAddressID = resultSet.getLong (1);
               }
               
               resultSet.close ();
            }
            
            if (customerID != 0) {
               query = "                                           "
                     + " select AddressID                          "
                     + " from   tblCustomerAddress                 "
                     + " where  CustomerID = " + customerID      
                     + " and    AddressTypeID = (select CustomerSalesOrderAddressTypeID from tblParameters where ID = 1)";
               
               resultSet = Params.db_statement.executeQuery (query);
               
               if (resultSet.next ()) {
                  customerAddressID = resultSet.getLong (1);
               }
               
               resultSet.close ();
            }
            
         } catch (SQLException ex) {
            // Wraps the database error with its SQL state and vendor code; run shows this message
            // to the user.
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
         }
         
         // Order number 1234 gives SO1234.pdf, and a missing order gives SO.pdf; orders sharing a
         // number share one path, so the later export replaces the earlier file.
         filename = "SO" + salesOrderNumber + ".pdf";
         
         exportFile = new File (System.getProperty("java.io.tmpdir"), filename);
         
         // Registered before the report runs, so the file is tracked even if rendering fails.
         Params.tempFiles.addElement(exportFile);
         
         // Writes the PDF for this order and its looked-up addresses to exportFile's path, with
         // prices included as requested.
         Params.crystalReport.runSalesOrderReport(salesOrderID, warehouseAddressID, customerAddressID, showPrices, 4,
               exportFile.getPath());
         
         return exportFile.getPath();
      }
      
   }
}
