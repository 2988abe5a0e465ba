package com.welrira.hsl;

import com.welrira.textfields.LightDateField;
import com.welrira.utils.EscapeDialog;

import java.awt.EventQueue;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.swing.Box;

/**
 * Update Customer Last Transaction Date program.
 * <br><br>
 * This program will update the Customer Last Transaction Date's for all Customer records.
 *
 **/

class UpdateCustomerLastTransactionDate {


	//	Number of items [Customers]
	private int numberOfItems = 0;
	//	Current item count
	private int itemCount = 0;
	//	Commit rate
	private int commitRate = 100;
	//	Update Customer Last Transaction Date
	private UpdateCustomerLastTransactionDateThread  updateCustomerLastTransactionDateThread  = null; 
	//	Progress bar dialog
    private com.welrira.utils.EscapeDialog dialog;	
	//	Progress bar
    private javax.swing.JProgressBar progressBar;
    //	Progress Label
    private javax.swing.JLabel progressLabel;


	//	Creates new instance
	UpdateCustomerLastTransactionDate() throws Exception {
		//	Define
		try {
			//	Initialise
			init();
		}
		catch(Exception e) {
			// If counting fails the exception propagates here, so no worker thread is started and
			// no dialog is shown.
			throw e;
		}
		//	Now start updates in a seperate thread
		updateCustomerLastTransactionDateThread  = new UpdateCustomerLastTransactionDateThread();
		// The worker is started once the dialog has opened, because the dialog is modal and
		// setVisible(true) does not return until the dialog is disposed.
		//	Display dialog
        progressDialog();
	}

	private void init() throws Exception {
		String		query = "";
	    ResultSet	resultSet;

		//	SQL : count records
		query = " select count(*) from   tblCustomer" +
				" where  LastTransactionDate is null";
		//	Count records
	    try {
		    //	Define
			resultSet = Params.db_statement.executeQuery(query);
		    //	Get count
		    if(resultSet.next()) {
			    //	Set number of items to update
			    numberOfItems = resultSet.getInt(1);
	 	    }
		    //	Close
		    resultSet.close();
	    }
	    catch(SQLException ex) {
	    	//	Raise exception
	 	    throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
	    }

	}

	/**
	 *	Display progress dialog.
	 */

    private void progressDialog() {

		//	Progress dialog
	    //	Define
	    dialog = new com.welrira.utils.EscapeDialog(Params.frame,"Update Customers",true);		
	    //	!!	Window listener
	    dialog.addWindowListener(
	    	new java.awt.event.WindowAdapter() {
	            //	Start update once the dialog and progress bar exist
	            public void windowOpened(java.awt.event.WindowEvent e) {
	            	updateCustomerLastTransactionDateThread.start();
	            }
	            // Closing the window only clears the worker's flag. The worker checks it after
	            // finishing the current customer, commits the work done so far, and then stops.
	            public void windowClosing(java.awt.event.WindowEvent e) {
	            	//	Cancel update
	            	if(updateCustomerLastTransactionDateThread != null) {
	            		//	Cancel
	            		updateCustomerLastTransactionDateThread.cancel();
	            	}
	            }
	        }
	    );
		//	Define progress bar
		progressBar = new javax.swing.JProgressBar(0,0,100);	    
		progressBar.setPreferredSize(new java.awt.Dimension(400,25));
		progressBar.setStringPainted(true);			
		//	Progress detail
		progressLabel = new javax.swing.JLabel(" ");
		progressLabel.setFont(progressLabel.getFont().deriveFont(java.awt.Font.PLAIN));
		progressLabel.setForeground(java.awt.Color.black);
		//	Build panel
		javax.swing.JPanel progressPanel = new javax.swing.JPanel();
		progressPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEADING,5,5));
		progressPanel.add(progressBar);
		javax.swing.JPanel labelPanel = new javax.swing.JPanel();
		labelPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEADING, 0 ,0));
		labelPanel.add(progressLabel);
	    Box detailBox = Box.createVerticalBox();
		Box progressBox = Box.createHorizontalBox();		
		Box labelBox = Box.createHorizontalBox();
		progressBox.add(progressPanel);
		labelBox.add(labelPanel);
		detailBox.add(progressBox);
		detailBox.add(Box.createVerticalStrut(10));
		detailBox.add(labelBox);
		dialog.getContentPane().setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.CENTER,0,0));
		dialog.getContentPane().add(detailBox);
		//
		dialog.pack();
		//	Centre the dialog
		java.awt.Dimension screenSize = java.awt.Toolkit.getDefaultToolkit().getScreenSize();
		java.awt.Dimension dialogSize = dialog.getSize();
		// A dialog taller than the screen is centred as if it were half the screen height; its
		// real size is not changed.
		if(dialogSize.height > screenSize.height) {
		    dialogSize.height = screenSize.height/2;
		}
		if(dialogSize.width > screenSize.width) {
		    dialogSize.width = screenSize.width;
		}
		//	Show Dialog
		dialog.setLocation((screenSize.width - dialogSize.width)/2, (screenSize.height -
		    dialogSize.height)/2); 	
		// This call blocks the constructor until the worker or the error handler disposes the
		// dialog.
		dialog.setVisible(true);
		//
	}
	

	/**
	 *	Set Progress.
	 */

    private void setProgress() {

		//
		java.lang.Double		progressPct = new java.lang.Double(Math.round((((double)itemCount/(double)numberOfItems)*100D)));
		// The value is a rounded percentage, for example 250 of 1000 gives 25. When numberOfItems
		// is 0 the double division yields NaN, and Math.round gives 0.
		int						progress = progressPct.intValue();
		
		//	Set value
		progressBar.setValue(progress);
		// The bar shows the same rounded value as text, so it can read 100% while a few items
		// still remain.
		progressBar.setString(progress + "%");
		java.text.NumberFormat numberFormat = java.text.NumberFormat.getInstance();
		progressLabel.setText("    " + numberFormat.format(itemCount) + " items processed [out of " + 
			numberFormat.format(numberOfItems) + "]");		

    }
	
	
    /**
     *	Exception thrown while updating Customer Last Transaction Date.
     */

    private void updateCustomerLastTransactionDateException(String exceptionMessage, String exceptionTitle) {
   		
   		// This method is called from the worker thread, so the message box and the dispose are
   		// passed to the event dispatch thread.
   		EventQueue.invokeLater(new Runnable() {
            public void run() {
		        //	Show message
		        javax.swing.JOptionPane.showMessageDialog(Params.frame, exceptionMessage, exceptionTitle, javax.swing.JOptionPane.ERROR_MESSAGE);
		        //	Dispose
		        dialog.dispose();
            }
        });
		
    }

    
	/**
	 *	Update Customer Last Transaction Date Thread.
	 */

	class UpdateCustomerLastTransactionDateThread extends Thread {
		
		//	Keep Running !
		private boolean keepRunning = true;	

		
    	//	Run
		public void run() {
	    
	    	try {
	    		//	Update Customer Last Transaction Date's
		    	updateCustomerLastTransactionDate();
	    		//	Dispose
	    		dialog.dispose();
	    	}
	    	catch(Exception e) {
	    		// On failure the dialog is disposed only after the user dismisses the error
	    		// message, and the constructor returns at that point.
	    		updateCustomerLastTransactionDateException(e.getMessage(),"Error");
	    	}
	    
	    }

	    public void cancel() {
	    	keepRunning = false;
	    }
	     
		/**
		 * Customers are walked one at a time by ascending ID. Each query fetches the first ID
		 * above the last one seen that still has a null date. A customer that gets no date keeps
		 * its null value and is never revisited, so the loop always ends.
		 */
		private void updateCustomerLastTransactionDate() throws Exception {
	     	
	     	//
	     	int				commitCount = 0;
	     	//	Last transaction date
			LightDateField	lastTransactionDate = new LightDateField();
			// Both date fields use the same formats from Params, so the text comparisons and
			// getDBDate() agree.
			lastTransactionDate.setDisplayFormat(Params.dateFormat,Params.dateDelimiter,Params.dateDBFormat);	     	
			//	Max item date
			LightDateField	maxItemDate = new LightDateField();
			maxItemDate.setDisplayFormat(Params.dateFormat,Params.dateDelimiter,Params.dateDBFormat);	     	
	     
			//	Current ID
			long	customerID = 0;
	     	
			//	Try for updates
			try {
				//	Process all Customers
				for(;;) {
					//	
					boolean moreRecords = false;
					//	Query
					String						query = "";
					java.sql.ResultSet			resultSet;
					java.sql.ResultSet			resultSet2;
					
					//	SQL select :
					query = " select ID" +
							" from   tblCustomer" +
							" where  ID > " + customerID + 
							" and    LastTransactionDate is null" +
							" order by ID";
					//
					resultSet = Params.db_statement2.executeQuery(query);
					//
					if(resultSet.next()) {
						//	More records
						moreRecords = true;
						//	[ID]
						customerID = resultSet.getLong(1);
					}
					//	Close
					resultSet.close();
					//	More records
					if(moreRecords) {
						//	Reset ...
						lastTransactionDate.setDate("");						
						//	Sales Order ...
						query = " select MAX(OrderPlacedDate)" +
								" from   tblSalesOrder" +
								" where  CustomerID = " + customerID;
						// MAX over no rows still returns one row holding null. That yields an
						// empty date, so a source with no orders never replaces an earlier result.
						resultSet2 = Params.db_statement2.executeQuery(query);
						//	
						if(resultSet2.next()) {
							//	Max date
							maxItemDate.setDate(resultSet2.getDate(1));
							//	Check
							if(!maxItemDate.getText().equals("")) {
								//	Is max greater ?
								if(lastTransactionDate.getText().equals("") || maxItemDate.getDate().after(lastTransactionDate.getDate())) {
									//	Set
									lastTransactionDate.setDate(maxItemDate.getText());								
								}
							}
						}
						//	Close
						resultSet2.close();
						//	Porterage Sales Order
						query = " select MAX(OrderPlacedDate)" +
								" from   tblPorterageSalesOrder" +
								" where  CustomerID = " + customerID;
						// Each of the four sources only replaces the running value when its
						// maximum is strictly later, so the result is the latest date across all
						// of them.
						resultSet2 = Params.db_statement2.executeQuery(query);
						//	
						if(resultSet2.next()) {
							//	Max date
							maxItemDate.setDate(resultSet2.getDate(1));
							//	Check
							if(!maxItemDate.getText().equals("")) {
								//	Is max greater ?
								if(lastTransactionDate.getText().equals("") || maxItemDate.getDate().after(lastTransactionDate.getDate())) {
									//	Set
									lastTransactionDate.setDate(maxItemDate.getText());								
								}
							}
						}
						//	Close
						resultSet2.close();
						//	Credit Note ...
						query = " select MAX(RaisedDate)" +
								" from   tblCreditNote" +
								" where  CustomerID = " + customerID;						
						// Credit notes are compared on RaisedDate, not OrderPlacedDate.
						resultSet2 = Params.db_statement2.executeQuery(query);
						//	
						if(resultSet2.next()) {
							//	Max date
							maxItemDate.setDate(resultSet2.getDate(1));
							//	Check
							if(!maxItemDate.getText().equals("")) {
								//	Is max greater ?
								if(lastTransactionDate.getText().equals("") || maxItemDate.getDate().after(lastTransactionDate.getDate())) {
									//	Set
									lastTransactionDate.setDate(maxItemDate.getText());								
								}
							}
						}
						//	Close
						resultSet2.close();
						//	Porterage Credit Note
						query = " select MAX(RaisedDate)" +
								" from   tblPorterageCreditNote" +
								" where  CustomerID = " + customerID;						
						// The Porterage credit notes are the last source. After this,
						// lastTransactionDate holds the overall maximum, or is empty if there were
						// no transactions.
						resultSet2 = Params.db_statement2.executeQuery(query);
						//	
						if(resultSet2.next()) {
							//	Max date
							maxItemDate.setDate(resultSet2.getDate(1));
							//	Check
							if(!maxItemDate.getText().equals("")) {
								//	Is max greater ?
								if(lastTransactionDate.getText().equals("") || maxItemDate.getDate().after(lastTransactionDate.getDate())) {
									//	Set
									lastTransactionDate.setDate(maxItemDate.getText());								
								}
							}
						}
						//	Close
						resultSet2.close();
						//	Should we update ?
						if(!lastTransactionDate.getText().equals("")) {
							//	Update string
							//
							String update = " update tblCustomer set" +
										   	"    LastTransactionDate = " + lastTransactionDate.getDBDate() + 
										   	" where  ID = " + customerID;
							//	Process
							Params.db_statement.executeUpdate(update);
						}	//	End of update
						//	Increment item count
						itemCount++;
						//	Increment commit count
						commitCount++;
						//	Commit ?
						if(commitCount == commitRate) {
							//	Commit
							Params.db.commit();
							//	Display
							setProgress();
							//	Reset
							commitCount = 0;
						}
						//	Cancel ?
						if(!keepRunning) {
							//	Commit
							Params.db.commit();
							//	Break
							break;
						}
						//	Sleep
						sleep(0,1);
					}	//	End of more records
					else {
						//	Commit
						Params.db.commit();
						//	End of items
						break;
					}
				}	//	End of items
			}
			catch(SQLException ex) {
				//	Rollback
				try {
					// The rollback discards only the updates since the last commit. Earlier
					// batches of 100 stay written.
					Params.db.rollback();
				}
				catch(SQLException e) {
				}
				//	Throw exception
	    		throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
	    	}
	     	
			//	Set
			setProgress();	     	
	     
		}
		
	}
	
}
