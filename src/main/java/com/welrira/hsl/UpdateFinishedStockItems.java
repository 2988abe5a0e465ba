/*
 * Fills in a finished date for each stock item that has none by replaying its sales orders against
 * the quantities received on its purchase order. The constructor counts rows for the progress
 * display and then shows a modal dialog, whose open event starts the worker thread and whose close
 * event asks that thread to stop. The worker reads the stock items ordered by product code and
 * rotation number and, for each one, walks its sales order lines oldest first. The order placed
 * date of the sale that first takes the bottle total to zero or below is written as FinishedDate.
 * Work is committed every 100 items and again at the end, and on failure it is rolled back and the
 * error is shown on the event thread.
 */
package com.welrira.hsl;

import com.welrira.textfields.LightDateField;
import com.welrira.utils.EscapeDialog;

import java.awt.EventQueue;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.swing.Box;

/**
 * Update Finished Stock Items
 *
 **/

class UpdateFinishedStockItems {


	//	Number of items [StockItems]
	private int numberOfItems = 0;
	//	Current item count
	private int itemCount = 0;
	//	Commit rate
	private int commitRate = 100;
	//	Update Finished Stock Items thread
	private UpdateFinishedStockItemsThread  updateFinishedStockItemsThread  = null; 
	//	Progress bar dialog
    private com.welrira.utils.EscapeDialog dialog;	
	//	Progress bar
    private javax.swing.JProgressBar progressBar;
    //	Progress Label
    private javax.swing.JLabel progressLabel;


	//	Creates new instance
	UpdateFinishedStockItems() throws Exception {
		//	Define
		try {
			//	Initialise
			init();
		}
		catch(Exception e) {
			// Passing the error on means the constructor fails before the worker thread or the
			// dialog exists, so nothing is left running.
			throw e;
		}
		//	Now start updates in a seperate thread
		updateFinishedStockItemsThread  = new UpdateFinishedStockItemsThread();
		// The worker is started once the modal dialog below has opened; the dialog blocks until it is disposed.
		//	Display dialog
        progressDialog();
	}

	/**
	 * Runs the count over the same joins the worker uses and stores it in numberOfItems, the
	 * divisor in setProgress; if no row comes back the count stays 0.
	 */
	private void init() throws Exception {
		String		query = "";
	    ResultSet	resultSet;

		//	SQL : count records
		query = " select count(*)" +
				" from   ((((tblStock inner join tblProduct on" +
				"     tblStock.ProductID = tblProduct.ID) inner join tblWarehouse on" +
				"     tblStock.WarehouseID = tblWarehouse.ID) left join tblStockItem on" +
				"     tblStockItem.StockID = tblStock.ID) left join tblPurchaseOrder on" +
				"     tblPurchaseOrder.ID = tblStockItem.PurchaseOrderID) left join tblPurchaseOrderItem on" +
				"     tblPurchaseOrderItem.PurchaseOrderID = tblStockItem.PurchaseOrderID and" +
				"    tblPurchaseOrderItem.ItemID = tblStockItem.PurchaseOrderItemID";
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
	    dialog = new com.welrira.utils.EscapeDialog(Params.frame,"Update Finished Stock Items",true);		
	    //	!!	Window listener
	    dialog.addWindowListener(
	    	new java.awt.event.WindowAdapter() {
	            // windowOpened fires on the event thread once the modal dialog is showing, so the
	            // worker never touches progressBar or progressLabel before they are built.
	            public void windowOpened(java.awt.event.WindowEvent e) {
	            	updateFinishedStockItemsThread.start();
	            }
	            // Closing only clears the worker's flag; the worker finishes its current stock
	            // item, leaves the loop and still commits what it has done.
	            public void windowClosing(java.awt.event.WindowEvent e) {
	            	//	Cancel update
	            	if(updateFinishedStockItemsThread != null) {
	            		//	Cancel
	            		updateFinishedStockItemsThread.cancel();
	            	}
	            }
	        }
	    );
		//	Define progress bar
		progressBar = new javax.swing.JProgressBar(0,0,100);	    
		// FlowLayout keeps the preferred size, so the bar stays 400 by 25 pixels whatever the
		// label's width.
		progressBar.setPreferredSize(new java.awt.Dimension(400,25));
		progressBar.setStringPainted(true);			
		//	Progress detail
		progressLabel = new javax.swing.JLabel(" ");
		// deriveFont with a style keeps the label's point size and changes only the style to
		// plain.
		progressLabel.setFont(progressLabel.getFont().deriveFont(java.awt.Font.PLAIN));
		progressLabel.setForeground(java.awt.Color.black);
		//	Build panel
		javax.swing.JPanel progressPanel = new javax.swing.JPanel();
		progressPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEADING,5,5));
		progressPanel.add(progressBar);
		javax.swing.JPanel labelPanel = new javax.swing.JPanel();
		labelPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEADING, 0 ,0));
		labelPanel.add(progressLabel);
	    // The vertical box stacks the bar above the label with a 10 pixel gap between them.
	    Box detailBox = Box.createVerticalBox();
		Box progressBox = Box.createHorizontalBox();		
		Box labelBox = Box.createHorizontalBox();
		progressBox.add(progressPanel);
		labelBox.add(labelPanel);
		detailBox.add(progressBox);
		detailBox.add(Box.createVerticalStrut(10));
		detailBox.add(labelBox);
		// A centred FlowLayout with no gaps lets pack() size the dialog to fit the box exactly.
		dialog.getContentPane().setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.CENTER,0,0));
		dialog.getContentPane().add(detailBox);
		//
		dialog.pack();
		//	Centre the dialog
		java.awt.Dimension screenSize = java.awt.Toolkit.getDefaultToolkit().getScreenSize();
		// getSize returns a copy, so the clamping below changes only the centring maths, not the
		// dialog; for example a 430 by 90 dialog on a 1920 by 1080 screen is placed at 745, 495.
		java.awt.Dimension dialogSize = dialog.getSize();
		if(dialogSize.height > screenSize.height) {
		    dialogSize.height = screenSize.height/2;
		}
		if(dialogSize.width > screenSize.width) {
		    dialogSize.width = screenSize.width;
		}
		//	Show Dialog
		dialog.setLocation((screenSize.width - dialogSize.width)/2, (screenSize.height -
		    dialogSize.height)/2); 	
		// Because the dialog is modal this call blocks the constructor until the worker or the
		// error handler disposes the dialog.
		dialog.setVisible(true);
		//
	}
	

	/**
	 *	Set Progress.
	 */

    private void setProgress() {

		//
		java.lang.Double		progressPct = new java.lang.Double(Math.round((((double)itemCount/(double)numberOfItems)*100D)));
		// The percentage is rounded to a whole number, so 250 of 1000 items gives 25 and the bar
		// reads "25%".
		int						progress = progressPct.intValue();
		
		//	Set value
		progressBar.setValue(progress);
		progressBar.setString(progress + "%");
		// The default locale's grouping is used, so 1234 shows as "1,234" in English locales.
		java.text.NumberFormat numberFormat = java.text.NumberFormat.getInstance();
		progressLabel.setText("    " + numberFormat.format(itemCount) + " items processed [out of " + 
			numberFormat.format(numberOfItems) + "]");		

    }
	
	
    /**
     *	Exception thrown while updating Finished Stock Items.
     */

    private void updateFinishedStockItemsException(String exceptionMessage, String exceptionTitle) {
   		
   		// Queuing on the event thread keeps the worker from building Swing dialogs itself;
   		// disposing the progress dialog here also releases the constructor's blocked setVisible
   		// call.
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
	 *	Update Finished Stock Items Thread.
	 */

	class UpdateFinishedStockItemsThread extends Thread {
		
		//	Keep Running !
		private boolean keepRunning = true;	

		
    	//	Run
		public void run() {
	    
	    	// On success the worker disposes the dialog itself; any exception goes instead to the
	    	// helper, which shows the message and then disposes the dialog.
	    	try {
	    		//	Update Finished Stock Items
		    	updateFinishedStockItems();
	    		//	Dispose
	    		dialog.dispose();
	    	}
	    	catch(Exception e) {
	    		updateFinishedStockItemsException(e.getMessage(),"Error");
	    	}
	    
	    }

	    /**
	     * Called from the event thread; the flag is checked once after each stock item, never in
	     * the middle of one.
	     */
	    public void cancel() {
	    	keepRunning = false;
	    }
	     
		/**
		 * Reads the stock item query on db_statement2 and each item's sales lines on
		 * db_statement3, and writes updates on db_statement. Executing a new query on a JDBC
		 * Statement closes that Statement's open ResultSet, so the two open result sets need
		 * separate statements.
		 */
		private void updateFinishedStockItems() throws Exception {
			
			//	Declare
			java.sql.ResultSet			resultSet;
			java.sql.ResultSet			resultSet2;

			//	SQL query
			String						query = "";			
			String						query2 = "";			
	     	
	     	//
	     	int				commitCount = 0;
	     	
			//	Order Placed Date
			LightDateField	orderPlacedDate = new LightDateField();
			// Set with the display and database formats so that getDBDate can render the order
			// date as the SQL value in the update.
			orderPlacedDate.setDisplayFormat(Params.dateFormat,Params.dateDelimiter,Params.dateDBFormat);	     	
	     
			//	Try for updates
			try {
				//	Stock ..
				//
				query = " select tblStockItem.ID," +
						"\t     tblStockItem.RotationNumber," +
						"\t     tblProduct.ProductCode," +
						"\t     tblProduct.BottlesPerCase," +
						"\t     tblPurchaseOrderItem.WholeCasesReceived," +
						"\t     tblPurchaseOrderItem.LooseBottlesReceived," +
						"\t     tblPurchaseOrderItem.TotalBottlesReceived" +
						" from   ((((tblStock inner join tblProduct on" +
						"     tblStock.ProductID = tblProduct.ID) inner join tblWarehouse on" +
						"     tblStock.WarehouseID = tblWarehouse.ID) left join tblStockItem on" +
						"     tblStockItem.StockID = tblStock.ID) left join tblPurchaseOrder on" +
						"     tblPurchaseOrder.ID = tblStockItem.PurchaseOrderID) left join tblPurchaseOrderItem on" +
						"     tblPurchaseOrderItem.PurchaseOrderID = tblStockItem.PurchaseOrderID and" +
						"    tblPurchaseOrderItem.ItemID = tblStockItem.PurchaseOrderItemID" +
						" where  tblStockItem.FinishedDate is null" +
						" order by tblProduct.ProductCode," +
						"\t       tblStockItem.RotationNumber";
				//	Define	
				resultSet = Params.db_statement2.executeQuery(query);
				//	Get Stock Item details
				while(resultSet.next()) {

					//
					long	stockItemID = 0;
					String	rotationNumber = "";
					int		numberOfBottlesPerCase = 0;
					int		wholeCasesInStock = 0;
					int		looseBottlesInStock = 0;
					int		totalBottlesInStock = 0;
					// Reset for each stock item so that only the first sale that empties the item
					// writes a date.
					boolean	finishedDateSet = false;
					
		     		//
		     		stockItemID = resultSet.getLong(1);
					//
					rotationNumber = resultSet.getString(2);
					// Column 3, the product code, is used only for ordering; the value read here
					// is not kept.
					resultSet.getString(3);
					numberOfBottlesPerCase = resultSet.getInt(4);
					// JDBC getInt returns 0 for SQL NULL, so an item with no matching purchase
					// order item starts with zero cases and bottles.
					wholeCasesInStock = resultSet.getInt(5);
					looseBottlesInStock = resultSet.getInt(6);
					totalBottlesInStock = resultSet.getInt(7);
					//	Trim
					if(rotationNumber != null) rotationNumber = rotationNumber.trim();
					
					//
					//
					query2 = " select tblSalesOrder.SalesOrderNumber," +
							"        tblSalesOrder.OrderPlacedDate," +
							"\t tblSalesOrderItem.CasesOrdered," +
							"\t tblSalesOrderItem.BottlesOrdered," +
							"\t tblSalesOrderItem.TotalBottlesReLanded" +
							" from   tblSalesOrderItem," +
							"\t tblSalesOrder," +
							"\t tblStockItem" +
							" where  tblSalesOrder.ID = tblSalesOrderItem.SalesOrderID and" +
							"\t tblSalesOrderItem.StockItemID = tblStockItem.ID and" + 
							"    tblSalesOrderItem.StockItemID = " + stockItemID + 
							" order by tblSalesOrder.OrderPlacedDate";
							
					//
					resultSet2 = Params.db_statement3.executeQuery(query2);
					//
					while(resultSet2.next()) {

						//	Item Variables
						float	numberOfCases = 0;
						float	numberOfBottles = 0;
						float	numberOfBottlesReLanded = 0;

			     		//
			     		resultSet2.getString(1);
			     		//
			     		orderPlacedDate.setDate(resultSet2.getDate(2));
			     		//			     		
			     		numberOfCases = resultSet2.getFloat(3);
			     		// getFloat likewise gives 0 for a null quantity, so a missing column
			     		// subtracts nothing.
			     		numberOfBottles = resultSet2.getFloat(4);
			     		numberOfBottlesReLanded = resultSet2.getFloat(5);

						//	Adjust Quantities	
						//	Whole cases
						wholeCasesInStock = (int)(wholeCasesInStock - numberOfCases);
						//	Loose bottles
						looseBottlesInStock = (int)(looseBottlesInStock - numberOfBottles);
						//	Now test
						if(looseBottlesInStock < 0) {
							// Borrows whole cases to cover a loose bottle shortfall; with 10
							// cases, 3 loose and 12 per case, selling 5 bottles leaves -2 loose,
							// which becomes 9 cases and 10 loose.
							while(looseBottlesInStock < 0) {
								
								//
								wholeCasesInStock = wholeCasesInStock - 1;
								//
								looseBottlesInStock = looseBottlesInStock + numberOfBottlesPerCase;
							
							}
						}
							
						//	Use restocked bottles to adjust stock ?
						if(Params.removeReLandedStockFromSalesOrder) {
			
							//
							looseBottlesInStock = (int)(looseBottlesInStock + numberOfBottlesReLanded);
							//
							if(looseBottlesInStock >= numberOfBottlesPerCase) {
								// Folds full cases back out of the loose count; 10 loose plus 5
								// relanded at 12 per case gives 15, which becomes one more case
								// and 3 loose. Only the bottle total below decides the finished
								// date.
								while(looseBottlesInStock >= numberOfBottlesPerCase) {
			
									wholeCasesInStock = wholeCasesInStock + 1;
									looseBottlesInStock = (looseBottlesInStock - numberOfBottlesPerCase);
								
								}
							}
						}

						//	Total Bottles Qty
						totalBottlesInStock = (int)(totalBottlesInStock - numberOfCases * numberOfBottlesPerCase);
						//	Loose bottles
						totalBottlesInStock = (int)(totalBottlesInStock - numberOfBottles);
						//	Include restocked bottles ?
						if(Params.removeReLandedStockFromSalesOrder) {
							//	Set
							totalBottlesInStock = (int)(totalBottlesInStock + numberOfBottlesReLanded);
						}
						
						//	Check quantities -- set finished date or not ??
						if(totalBottlesInStock <= 0 && !finishedDateSet) {
							// With 120 bottles received, a sale of 9 cases at 12 plus 6 bottles
							// leaves 6, and a later sale of 1 case takes the total to -6, so that
							// later order's date is written. The flag stops any later sales from
							// writing the date again.
							finishedDateSet = true;
								
							//	SQL save string
					 		String	saveStatement = " update tblStockItem set" +
									   	"    FinishedDate = " + orderPlacedDate.getDBDate() + 
									   	" where  ID = " + stockItemID;									   	
					 		//	Execute
							Params.db_statement.executeUpdate(saveStatement);
							
						}
									
					}
					//	Close
					resultSet2.close();
					
					//	Next ...
					//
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
						//	Break
						break;
					}
					//	Sleep
					sleep(0,1);
				}		   	
				//	Close
				resultSet.close();
				//	Commit
				Params.db.commit();				
			}		
			catch(SQLException ex) {
				//	Rollback
				try {
					// A rollback undoes only the work since the last commit; batches of 100 items
					// that were already committed stay. A failed rollback is ignored so that the
					// original database error is the one reported.
					Params.db.rollback();
				}
				catch(SQLException e) {
				}
				//	Throw exception
	    		throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}
	    	catch(Exception e) {
				//	Rollback
				try {
					// Other exceptions, such as an InterruptedException from sleep, also roll back
					// the open batch and are passed on unchanged.
					Params.db.rollback();
				}
				catch(SQLException ex) {
				}
	    		//	Rethrow
	    		throw e;
	    	}
	     	
			//	Set
			setProgress();	     	
	     
		}
		
	}
	
}
