/*
 * Exports each selected purchase order to a PDF in the temporary directory and then prepares one
 * email carrying them, while a dialog shows progress. The constructor probes for Outlook, then
 * builds and shows the dialog, and opening the dialog starts a worker thread. The worker checks
 * that the list is not empty, then for each ID looks up the order's supplier, shipping company and
 * warehouse address IDs, runs the report export and updates the progress bar. Closing the dialog
 * sets a flag that the worker reads after each export. If the loop finishes without that flag set,
 * mail goes out through Outlook, a desktop mailto URI or a JDIC message, in that order of
 * preference.
 */
package com.welrira.hsl;

import com.moyosoft.connector.ms.outlook.Outlook;
import com.welrira.utils.EscapeDialog;
import com.welrira.utils.StringManager;

import java.awt.Color;
import java.awt.Desktop;
import java.awt.Dimension;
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

public class EmailSelectedPurchaseOrders { 
	/**
	 * Purchase order IDs in the order they are exported and attached; its size sets
	 * numberOfRecords.
	 */
	private Vector<Long> selectedPurchaseOrderIDs;
	/**
	 * Passed unchanged to the report run for every order.
	 */
	private int reportType;

	/**
	 * Total to export and number done so far; the worker thread writes both, and setProgress reads
	 * them for the bar and label.
	 */
	private int numberOfRecords = 0;
	private int recordCount = 0;
	private int commitCount = 0;		
	private int commitRate = 100;	

	private EscapeDialog dialog;
	private JProgressBar progressBar;
	private JLabel progressLabel;
	private JButton cancel = new JButton("Cancel");		

	private EmailSelectedPurchaseOrdersThread emailSelectedPurchaseOrdersThread = null;

	private Outlook outlookApplication = null;
	/**
	 * Cleared when creating or querying Outlook throws, which makes the worker use one of the
	 * non-Outlook mail paths.
	 */
	private boolean useOutlook = true;	

	private String emailPurchaseOrderFromName = "";
	private String emailPurchaseOrderFromList = "";
	
	public EmailSelectedPurchaseOrders(Vector<Long> selectedPurchaseOrderIDs, int reportType) {
		this.selectedPurchaseOrderIDs = selectedPurchaseOrderIDs;
		this.reportType = reportType;
		
    	// initialise outlook
    	try {
    		// Outlook is created only to see whether it can be reached and to read the current
    		// user's name; it is disposed straight away, and any exception leaves useOutlook
    		// false.
    		outlookApplication = new Outlook();
    	
    		emailPurchaseOrderFromName = outlookApplication.getCurrentUser().getName();
    		emailPurchaseOrderFromList = outlookApplication.getCurrentUser().getName();
    	
    		outlookApplication.dispose();
    	}
    	catch (Exception ex) {
    		ex.printStackTrace();	
    		useOutlook = false;
    	}		

		createDialog();
	}


	private void createDialog() {
        dialog = new EscapeDialog(Params.frame,"Email Selected Purchase Orders", true);

		// Opening the window starts the worker; closing or disposing it sets the worker's stop
		// flag, which takes effect only after the current order's export finishes.
		dialog.addWindowListener(new WindowAdapter() {
    		public void windowOpened(WindowEvent e) {
    			try {
    				startEmail();
    			}
    			catch(Exception ex) {
    				JOptionPane.showMessageDialog(dialog,ex.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
    			}
    		}	
    		
            public void windowClosing(WindowEvent e) {
            	if (emailSelectedPurchaseOrdersThread != null)
            		emailSelectedPurchaseOrdersThread.cancel();
            }

    		public void windowClosed(WindowEvent e) {
            	if (emailSelectedPurchaseOrdersThread != null)
            		emailSelectedPurchaseOrdersThread.cancel();
    		}    		
        });		

		// The 0 to 100 range matches the whole-number percentage that setProgress computes.
		progressBar = new JProgressBar(JProgressBar.HORIZONTAL,0,100);
		progressBar.setPreferredSize(new Dimension(450,25));
		progressBar.setStringPainted(true);

		progressLabel = new JLabel(" ");
		progressLabel.setFont(progressLabel.getFont().deriveFont(Font.PLAIN));
		progressLabel.setForeground(Color.black);
		
		cancel.setMnemonic('S');
		cancel.setEnabled(false);
		cancel.addActionListener(
	   			new ActionListener() { 
	   				public void actionPerformed(ActionEvent ae) {
	   	            	emailSelectedPurchaseOrdersThread.cancel();
	   				} 
	   			} 
	   	);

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
		controlPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
		controlPanel.add(cancel);
		controlPanel.setBorder(new EmptyBorder(0,0,5,5));

		dialog.getContentPane().add(detailBox,"Center");
		dialog.getContentPane().add(controlPanel,"East");

	    dialog.pack();			
                
        // Centres the dialog: a 1920x1080 screen and a 540x80 dialog give location (690, 500). A
        // dialog taller than the screen is placed as if it were half the screen height.
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension dialogSize = dialog.getSize();
        if (dialogSize.height > screenSize.height)
        	dialogSize.height = screenSize.height / 2;
        if (dialogSize.width > screenSize.width)
            dialogSize.width = screenSize.width;
        
        dialog.setLocation((screenSize.width - dialogSize.width) / 2, (screenSize.height - dialogSize.height) / 2);
        
        // Shown only after layout and listeners are in place, because the windowOpened event is
        // what starts the emailing.
        dialog.setVisible(true);	
	}


	private void startEmail() throws Exception {
		// A new thread on each call; this field stays null until the window opens and is what the
		// close handlers and the cancel button use to stop the work.
		emailSelectedPurchaseOrdersThread = new EmailSelectedPurchaseOrdersThread();
		emailSelectedPurchaseOrdersThread.start();
	} 
	
	
	private void setProgress() {
		// Percentage rounded to the nearest whole number: 1 of 3 records gives 33.33, which rounds
		// to 33, and 2 of 3 gives 67. numberOfRecords is non-zero here because init rejects an
		// empty list before the first call.
		Double progressPct = new Double(Math.round((double)recordCount/(double)numberOfRecords * 100));
		int progress = progressPct.intValue();
		progressBar.setValue(progress);
		progressBar.setString(progress + "%");
		NumberFormat numberFormat = NumberFormat.getInstance();
		progressLabel.setText("    " + numberFormat.format(recordCount) +  " records emailed [out of " + numberFormat.format(numberOfRecords) +  "]");
	}	


	private void emailComplete() {
		if (numberOfRecords == 1)
			JOptionPane.showMessageDialog(dialog,"The purchase order has been emailed","Email Selected Purchase Orders",JOptionPane.INFORMATION_MESSAGE);
		else			
			JOptionPane.showMessageDialog(dialog,numberOfRecords + " purchase orders have been emailed","Email Selected Purchase Orders",JOptionPane.INFORMATION_MESSAGE);
	}
	
	
	public void threadException(final String exceptionMessage, final String exceptionTitle) {
		// The message box is shown on the event thread and parented to the main frame, not to the
		// progress dialog.
		java.awt.EventQueue.invokeLater(new Runnable() {
			public void run() {
				JOptionPane.showMessageDialog(Params.frame,exceptionMessage,exceptionTitle,JOptionPane.ERROR_MESSAGE);
			}
		});
	}	


	class EmailSelectedPurchaseOrdersThread extends Thread {
		/**
		 * Set false by cancel(); the loop reads it once per order, after that order's file has
		 * been exported.
		 */
		private boolean keepRunning = true;
		
		public EmailSelectedPurchaseOrdersThread() {
		}

		public void run() {
			try {
				init();
				emailSelectedPurchaseOrders();
				// Reached only when no exception occurred, including after a cancel; on failure
				// the dialog stays open until the user closes it.
				dialog.dispose();				
			}
			catch(Exception e) {
				cancel.setEnabled(false);
				threadException(e.getMessage(),"Error");
			}
		}
		
		public void cancel() {
			keepRunning = false;			
		}
		
		private void init() throws Exception {
			// An empty selection is treated as an error, so no mail is prepared and run reports
			// the message.
			numberOfRecords = selectedPurchaseOrderIDs.size();
			if (numberOfRecords == 0)
				throw new Exception("No matching records found");
		}
		
		private void emailSelectedPurchaseOrders() throws Exception {
			long purchaseOrderID;
			Vector<String> purchaseOrderFiles = new Vector<String>();
			
			for (int i=0; i < selectedPurchaseOrderIDs.size(); i++) {
				purchaseOrderID = selectedPurchaseOrderIDs.elementAt(i).longValue();
				// The export runs before the stop flag is read, so a cancel during an export still
				// produces that file but leaves it out of recordCount.
				purchaseOrderFiles.addElement(getPurchaseOrder(purchaseOrderID));
		        
				if (!keepRunning)
					break;
				
				commitCount++;
				if (commitCount == commitRate)
					commitCount = 0;
					
				recordCount++;
				setProgress();
				// Pauses for 0 ms and 1 ns between orders.
				sleep(0,1);
			}
			
			// Mail goes out only when every order was exported; a cancelled run sends nothing, but
			// the files already written stay listed in Params.tempFiles.
			if (keepRunning) {
				String emailPurchaseOrderTo = "";
				String emailPurchaseOrderCC = "";
				String emailedPurchaseOrderDirectory = "";
				
				String emailPurchaseOrderToList = "";
				String emailPurchaseOrderCCList = "";
				String emailPurchaseOrderSubject = "Purchase Orders";
				String emailPurchaseOrderMessage = "";
				int importanceType = 0;	
				
				// get the user entered addresses
				if (emailPurchaseOrderTo != null && !emailPurchaseOrderTo.equals(""))
					emailPurchaseOrderToList = emailPurchaseOrderTo;
				if (emailPurchaseOrderCC != null && !emailPurchaseOrderCC.equals(""))
					emailPurchaseOrderCCList = emailPurchaseOrderCC;
				
				if (useOutlook) {
					// Outlook receives the exported file paths together with the recipients,
					// subject, body and importance.
					SendEmail.sendOutlookMsg(emailPurchaseOrderToList, emailPurchaseOrderCCList, null, emailPurchaseOrderSubject, emailPurchaseOrderMessage, purchaseOrderFiles, importanceType, null, true);
				}
				else if ((Desktop.isDesktopSupported()) && (Params.useDesktopEmail)) {
					// URLEncoder writes spaces as '+', which a mailto URI does not read as a
					// space, so each '+' is changed to %20. For example, 'Purchase Orders' becomes
					// 'Purchase+Orders' and then 'Purchase%20Orders'. Only the recipients, subject
					// and body go into the URI.
					emailPurchaseOrderSubject = URLEncoder.encode(emailPurchaseOrderSubject, "UTF-8");
					emailPurchaseOrderMessage = URLEncoder.encode(emailPurchaseOrderMessage, "UTF-8");
					emailPurchaseOrderSubject = StringManager.replaceChar(emailPurchaseOrderSubject, '+', "%20");
					emailPurchaseOrderMessage = StringManager.replaceChar(emailPurchaseOrderMessage, '+', "%20");

					URI mailURI = new URI("mailto:" + emailPurchaseOrderToList + "?SUBJECT=" + emailPurchaseOrderSubject + "&BODY=" + emailPurchaseOrderMessage);							
                    Desktop.getDesktop().mail(mailURI);
				}
				else {
					Vector toAddr = new Vector();
						
					// Recipients may be separated by commas or semicolons, so a list such as
					// 'a,b;c' gives three addresses.
					StringTokenizer t = new StringTokenizer(emailPurchaseOrderToList,",;");
					while (t.hasMoreTokens()) {
						String emailPurchaseOrderAddr = t.nextToken();
						toAddr.addElement(emailPurchaseOrderAddr);
					}

					Message msg = new Message();
					msg.setToAddrs(toAddr);
					msg.setSubject(emailPurchaseOrderSubject);
					msg.setBody(emailPurchaseOrderMessage);
					// Attachments are the full paths returned by getPurchaseOrder, one per order,
					// in selection order.
					msg.setAttachments(purchaseOrderFiles);
									
					org.jdesktop.jdic.desktop.Desktop.mail(msg);
				}
			}						
		}
		
		private String getPurchaseOrder(long purchaseOrderID) throws Exception {
			String purchaseOrderNumber = "";
			long supplierID = 0;
			long shippingCompanyID = 0;
			long warehouseID = 0;

			long supplierAddressID = 0;
			long shippingCompanyAddressID = 0;
			long warehouseAddressID = 0;

			String query;
			ResultSet resultSet;
			
			try {
				// get the purchase orders details
				query = " select PurchaseOrderNumber, " +
				        "       SupplierID, " +
				        "       ShippingCompanyID, " +
				        "       WarehouseID " +				        
				        "from   tblPurchaseOrder " +
				        "where  ID = " + purchaseOrderID;
	
				// The ID is joined straight into the SQL and only the first row is read. If no row
				// matches, the number stays empty and all three related IDs stay 0, so the address
				// lookups below are skipped.
				resultSet = Params.db_statement.executeQuery(query);
				
				if (resultSet.next()) {
					purchaseOrderNumber = resultSet.getString(1);
					supplierID = resultSet.getLong(2);
					shippingCompanyID = resultSet.getLong(3);
					warehouseID = resultSet.getLong(4);
				}
				
				resultSet.close();
				
				// get the supplier address
				if (supplierID != 0) {
					// The address type comes from the parameters row with ID 1; if the supplier
					// has no address of that type, supplierAddressID stays 0.
					query = " select AddressID " + 
					        "from   tblSupplierAddress " +
					        "where  SupplierID = " + supplierID + " " +
					        "and    AddressTypeID = (select SupplierPurchaseOrderAddressTypeID from tblParameters where ID = 1)";
		
					resultSet = Params.db_statement.executeQuery(query); 
					if (resultSet.next()) {
						supplierAddressID = resultSet.getLong(1);
					}

					resultSet.close();
				}
				
				// get the shipping company address
				if (shippingCompanyID != 0) {					
					// Same lookup for the shipping company, using its own address type parameter.
					query = " select AddressID " +  
					        "from   tblShippingCompanyAddress " +
					        "where  ShippingCompanyID = " + shippingCompanyID + " " +
					        "and    AddressTypeID = (select ShippingCoPurchaseOrderAddressTypeID from tblParameters where ID = 1)";
		
					resultSet = Params.db_statement.executeQuery(query); 
					if (resultSet.next()) {
						shippingCompanyAddressID = resultSet.getLong(1);
					}

					resultSet.close();
				}			

				// get the warehouse address
				if (warehouseID != 0) {					
					// Same lookup for the warehouse, again leaving 0 when no address matches.
					query = " select AddressID " + 
					        "from   tblWarehouseAddress " +
					        "where  WarehouseID = " + warehouseID + " " +
					        "and    AddressTypeID = (select WarehousePurchaseOrderAddressTypeID from tblParameters where ID = 1)";
		
					resultSet = Params.db_statement.executeQuery(query); 
					if (resultSet.next()) {
						warehouseAddressID = resultSet.getLong(1);
					}

					resultSet.close();
				}							
			}
			catch (SQLException ex) { 
				// SQL failures are rethrown as plain exceptions that carry the SQL state and
				// vendor error code; run shows the message in an error box, and the failure stops
				// the whole batch.
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode()); 
			} 

			// The file name follows the order number, so number 1234 gives PO1234.pdf. An order
			// with no row gives PO.pdf, and two orders with the same number share one path.
			String filename = "PO" + purchaseOrderNumber + ".pdf";

			File exportFile = new File(System.getProperty("java.io.tmpdir"), filename);
			// Added to the shared temporary file list before the report writes to it.
			Params.tempFiles.addElement(exportFile);										

			// export type 4 writes the report to the given file
			Params.crystalReport.runPurchaseOrderReport(purchaseOrderID, supplierAddressID, shippingCompanyAddressID, warehouseAddressID, reportType, 4, exportFile.getPath());

	        // The returned path becomes one attachment of the email.
	        return exportFile.getPath();
		}
	}
}
