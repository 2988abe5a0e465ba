/*
 * Finds stock items that have zero bottles and no finished date, and gives each one a finished
 * date. The date is taken from the most recently placed sales order for that item, or otherwise
 * from another item with the same rotation number and purchase order line. The constructor counts
 * the candidates in init, creates the worker thread and then shows a modal progress dialog whose
 * windowOpened handler starts the thread. The constructor returns once the dialog is disposed,
 * either after success or after an error message. The thread shares itemCount and numberOfItems
 * with setProgress, commits in batches and rolls back on error.
 */
package com.welrira.hsl;

import com.welrira.textfields.LightDateField;
import com.welrira.utils.EscapeDialog;
import com.welrira.utils.StringManager;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.NumberFormat;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

/*****************************************************************************
 *
 * Update Zero Bottle Stock Items process
 *
 * Sets the finished date of zero bottle stock items that have none.
 *
 *****************************************************************************/
class UpdateZeroBottleStockItems 
{
	/**
	 * Set once by init; it is not checked for zero, so with no candidates the final setProgress
	 * computes 0/0, which is NaN, and Math.round turns that into 0%.
	 */
	private int numberOfItems = 0;
	private int itemCount = 0;
	/**
	 * Number of items between commits and progress updates; for example, 250 items are committed
	 * at 100 and 200, and the last 50 at the final commit.
	 */
	private int commitRate = 100;

	private UpdateZeroBottleStockItemsThread updateZeroBottleStockItemsThread = null;

	private EscapeDialog dialog;

	private JProgressBar progressBar;
	private JLabel progressLabel;


	/**    
	 * Constructor
	 * @param none
	 * @return none
	 * @exception Exception
	 */
	UpdateZeroBottleStockItems()  throws Exception 
	{
		// An init failure propagates to the caller, so no dialog is shown.
		try {
			init();

		} catch (Exception ex) {
			throw ex;
		}

		// The thread is started once the modal dialog has opened, so dialog.dispose always
		// finds a shown dialog.
		updateZeroBottleStockItemsThread = new UpdateZeroBottleStockItemsThread();

		progressDialog();
	}

	/**    
	 * init method
	 * @param none
	 * @return none
	 * @exception Exception
	 */
	private void init()  throws Exception 
	{
		String query = " select count(*)"+
				" from "+
				"  tblStockItem where "+
				" TotalBottles = 0"+
				" and"+
				"    FinishedDate is null";

		try {
			ResultSet rs = Params.db_statement.executeQuery(query);

			if (rs.next())
				numberOfItems = rs.getInt(1);

			rs.close();	

		} catch (SQLException ex) {
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}
	}

	/**    
	 * progressDialog method
	 * @param none
	 * @return none
	 * @exception none
	 */
	private void progressDialog() 
	{
		dialog = new EscapeDialog(Params.frame,
				"Update Zero Bottle Stock Items",
				true);

		dialog.addWindowListener(
				new WindowAdapter()
				{
					public void windowOpened(WindowEvent e) 
					{
						updateZeroBottleStockItemsThread.start();
					}

					// Only closing the window cancels the thread; the thread itself disposes the
					// dialog when it finishes.
					public void windowClosing(WindowEvent e) 
					{
						if (updateZeroBottleStockItemsThread != null)
							updateZeroBottleStockItemsThread.cancel();
					}
				});

		progressBar = new JProgressBar(JProgressBar.HORIZONTAL, 0, 100);
		progressBar.setPreferredSize(new Dimension(400, 25));
		progressBar.setStringPainted(true);

		progressLabel = new JLabel(" ");
		progressLabel.setFont(progressLabel.getFont().deriveFont(Font.PLAIN));
		progressLabel.setForeground(Color.black);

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

		detailBox.add(progressBox);
		detailBox.add(Box.createVerticalStrut(10));
		detailBox.add(labelBox);

		dialog.getContentPane().setLayout(new FlowLayout(FlowLayout.CENTER,0,0));
		dialog.getContentPane().add(detailBox);
		dialog.pack();

		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension dialogSize = dialog.getSize();

		if (dialogSize.height > screenSize.height )
			dialogSize.height = screenSize.height /2;

		if (dialogSize.width > screenSize.width )
			dialogSize.width = screenSize.width;

		dialog.setLocation((screenSize.width - dialogSize.width) / 2,
				(screenSize.height - dialogSize.height) / 2);

		dialog.setVisible(true);
	}

	/**    
	 * setProgress
	 * @param none
	 * @return none
	 * @exception none
	 */
	private void setProgress() 
	{
		// For example, 300 of 1,234 gives 24.31, which rounds to 24%; it is only called at batch
		// commits and at the end, so the bar moves in steps of commitRate.
		Double progressPct = new Double(Math.round((((double)itemCount / numberOfItems) * 100)));
		int progress = progressPct.intValue();

		progressBar.setValue(progress);
		progressBar.setString(progress + "%");

		NumberFormat numberFormat = NumberFormat.getInstance();
		progressLabel.setText("    " +
				numberFormat.format(itemCount) +
				" items processed [out of " +
				numberFormat.format(numberOfItems) +
				"]");
	}

	/**    
	 * updateZeroBottleStockItemsException method
	 * @param String exceptionMessage
	 * @param String exceptionTitle - exception message title
	 * @return none
	 * @exception none
	 */
	private void updateZeroBottleStockItemsException(final String exceptionMessage, final String exceptionTitle)
	{
		// Runs on the event thread, showing the error and then disposing the dialog so the blocked
		// constructor can return.
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				JOptionPane.showMessageDialog(Params.frame,
						exceptionMessage,
						exceptionTitle,
						JOptionPane.ERROR_MESSAGE);
				dialog.dispose();
			}
		});
	}

	/*********************************************************************
	 * 
	 * Update Zero Bottle Stock Items Thread
	 * 
	 *********************************************************************/
	class UpdateZeroBottleStockItemsThread extends Thread
	{
		private boolean keepRunning = true;

		/**    
		 * run method
		 * @param none
		 * @return none
		 * @exception none
		 */
		public void run() 
		{
			try {
				updateZeroBottleStockItems();

				// Disposing the modal dialog lets the constructor return.
				dialog.dispose();

			} catch (Exception e) {
				updateZeroBottleStockItemsException(e.getMessage(), "Error");
			}
		}

		/**    
		 * cancel method
		 * @param none
		 * @return none
		 * @exception none
		 */
		public void cancel() 
		{
			keepRunning = false;
		}

		/**    
		 * updateZeroBottleStockItems method
		 * @param none
		 * @return none
		 * @exception Exception
		 */
		private void updateZeroBottleStockItems() 
		throws Exception 
		{
			String query = "";
			String query2 = "";
			// Counts the items since the last commit and is reset to 0 at each batch commit.
			int count = 0;
			
			// Used only to turn the database dates it reads into SQL literals through getDBDate.
			LightDateField orderPlacedDate = new LightDateField();
			orderPlacedDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);

			// The left join means an item with no stock row reads its WarehouseID as 0.
			query = " select tblStockItem.ID,"+
					"	     tblStockItem.RotationNumber,"+
					"        tblStockItem.PurchaseOrderID,"+
					"        tblStockItem.PurchaseOrderItemID,"+
							"        tblStock.WarehouseID"+
					" from"+
					"   tblStockItem"+
					" left join tblStock on"+
					"     tblStock.ID = tblStockItem.StockID"+
					" where"+
					"  tblStockItem.TotalBottles = 0"+
					" and"+
					"    tblStockItem.FinishedDate is null";

			try {

				ResultSet rs = Params.db_statement2.executeQuery(query);

				while (rs.next()) {

					long stockItemID = rs.getLong(1);
					String rotationNumber = rs.getString(2);
					long purchaseOrderID = rs.getLong(3);
					int purchaseOrderItemID = rs.getInt(4);
					long warehouseID = rs.getLong(5);

					// The rotation number is trimmed, escaped and quoted here so it can be spliced
					// directly into the fallback query.
					if (rotationNumber != null)
						rotationNumber = "'" + StringManager.SQLStringFormat(rotationNumber.trim()) + "'";

                    //
					// First check for a sales order item
					//
					boolean found = false;
					
					// Sorting by placed date, newest first, means the first row is the latest
					// sales order for this item.
					query2 = " select tblSalesOrder.SalesOrderNumber,"+
							"        tblSalesOrder.OrderPlacedDate"+
							" from"+
							"   tblSalesOrderItem,"+
							"	 tblSalesOrder,"+
							"	 tblStockItem"+
							" where"+
							"  tblSalesOrder.ID = tblSalesOrderItem.SalesOrderID"+
							" and"+
							"	 tblSalesOrderItem.StockItemID = tblStockItem.ID"+
							" and"+
							"    tblSalesOrderItem.StockItemID = " + stockItemID +
							" order by"+
							" tblSalesOrder.OrderPlacedDate desc";
					
					ResultSet rs2 = Params.db_statement3.executeQuery(query2);
						
					// Only the first row is used, so the item's finished date becomes that order's
					// placed date.
					if (rs2.next()) {
						
						String salesOrderNumber = rs2.getString(1);
						orderPlacedDate.setDate(rs2.getDate(2));
							
						query2 = " update tblStockItem set"+
								"    FinishedDate = " + orderPlacedDate.getDBDate()+
								" where"+
								"  ID = " + stockItemID;
							
						Params.db_statement.executeUpdate(query2);
						
						found = true;
					}
						
					rs2.close();
					
					
					if (!found) {

						//
						// Check for goods in item
						//

						query2 = " select FinishedDate"+
								" from"+
								"   tblStockItem"+
								" where"+
								"  RotationNumber = " + rotationNumber +
								" and"+
								"    ID <> " + stockItemID +
								" and"+
								"    PurchaseOrderID = " + purchaseOrderID +
								" and"+
								"    PurchaseOrderItemID = " + purchaseOrderItemID;

						// This fallback runs only when no sales order was found; it copies the
						// finished date from the first other item that shares the rotation number,
						// purchase order and purchase order item, and the result set has no
						// ordering.
						rs2 = Params.db_statement3.executeQuery(query2);
					
						if (rs2.next()) {

							orderPlacedDate.setDate(rs2.getDate(1));

							query2 = " update tblStockItem set"+
									"    FinishedDate = " + orderPlacedDate.getDBDate()+
									" where"+
									"  ID = " + stockItemID;
								
							Params.db_statement.executeUpdate(query2);
							
							found = true;
						}

						rs2.close();
						
						if (!found && warehouseID == 25) {

							System.out.println("Rotation number: " + rotationNumber);
						}
					}
					
					// Every item visited is counted, whether or not a date was found for it.
					itemCount++;

					count++;
					// A commit at each batch keeps completed work if a later item fails, because a
					// rollback only reaches back to the last commit.
					if (count == commitRate) {
						Params.db.commit();

						setProgress();

						count = 0;
					}

					// The flag is checked after the item is counted; breaking out still reaches
					// the final commit.
					if (!keepRunning)
						break;

					// A brief sleep between items lets other threads run.
					sleep(0, 1);		// relinquish control											
				}

				rs.close();

				Params.db.commit();

			} catch (SQLException ex) {
				// Only the work since the last batch commit is undone, and a failed rollback is
				// ignored so the original error is the one reported.
				try {
					Params.db.rollback();
				} catch (SQLException ex2) {}

				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());

			} catch (Exception ex) {
				try {
					Params.db.rollback();
				} catch (SQLException ex2) {}

				throw ex;
			}

			// Shows the final count, since the loop only updates the progress display at each
			// batch commit.
			setProgress();

			return;
		}
	}
}
