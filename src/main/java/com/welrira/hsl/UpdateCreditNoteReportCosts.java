/*
 * Fills in missing cost figures on credit note items whose standard or margin-adjustment case cost
 * is null, skipping items whose credit reason category is 3, while a modal progress dialog shows
 * how far the work has got. The constructor counts the matching rows, builds the worker thread,
 * then opens the dialog. The dialog's open event starts the worker, and its close event asks the
 * worker to stop. The worker walks the same rows in credit note and item order and looks up
 * standard and margin-adjustment case costs through Params. It prorates the linked sales order
 * item's costs by the credited cases, writes the results back, commits in batches and updates the
 * counters it shares with the outer class. When it finishes, or after it reports an error, it
 * disposes the dialog, which lets the blocked constructor return.
 */
package com.welrira.hsl;

import com.welrira.textfields.LightDateField;
import com.welrira.utils.EscapeDialog;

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

class UpdateCreditNoteReportCosts {
	/**
	 * Row total from init and the denominator for progress; it stays 0 if the count query returns
	 * no row.
	 */
	private int numberOfItems = 0;
	/**
	 * Rows updated so far by the worker, read by setProgress.
	 */
	private int itemCount = 0;
	/**
	 * With 100, commits and progress refreshes happen after rows 100, 200 and so on, and once more
	 * after the loop.
	 */
	private int commitRate = 100;
	
	private UpdateCreditNoteReportCostsThread updateCreditNoteReportCostsThread = null;
	
	private EscapeDialog dialog;
	private JProgressBar progressBar;
	private JLabel progressLabel;

	
	/**
	 * Order matters here. The count must be known before the thread can report progress. The
	 * thread is started once the dialog has opened, because setVisible on a modal dialog blocks
	 * this constructor until the worker disposes it.
	 */
	UpdateCreditNoteReportCosts() throws Exception {
		// get the number of records to be processed.
		try {
			// init already folds the SQL state and error code into its message, and rethrowing
			// here makes the constructor fail before any dialog is built.
			init();
		} catch (Exception e) {
			throw e;
		}
		
		// create the thread; it is started when the dialog opens
		updateCreditNoteReportCostsThread = new UpdateCreditNoteReportCostsThread();
		
		progressDialog();
	}
	
	private void init() throws Exception {
		// Uses the same joins and where clause as the worker's query, so the count matches the
		// rows the worker will visit. Because NULL != 3 is not true in SQL, items with no credit
		// reason are left out of both queries.
		String query = " select count(*)"
			+ " from   (((((((tblCreditNoteItem left join tblCreditNote on"
			+ "     tblCreditNote.ID = tblCreditNoteItem.CreditNoteID) left join tblCustomer on"
			+ "     tblCustomer.ID = tblCreditNote.CustomerID) left join tblCurrency on"
			+ "     tblCurrency.ID = tblCustomer.SalesOrderCurrencyID) left join tblStockItem on"
			+ "     tblStockItem.ID = tblCreditNoteItem.StockItemID) left join tblPurchaseOrderItem on"
			+ "     tblPurchaseOrderItem.PurchaseOrderID = tblStockItem.PurchaseOrderID and"
			+ "    tblPurchaseOrderItem.ItemID = tblStockItem.PurchaseOrderItemID) left join tblPurchaseOrder on"
			+ "     tblPurchaseOrder.ID = tblPurchaseOrderItem.PurchaseOrderID) left join tblProduct on"
			+ "     tblProduct.ID = tblCreditNoteItem.ProductID) left join tblCreditReason on"
			+ "     tblCreditReason.ID = tblCreditNoteItem.CreditReasonID"
			+ " where  tblCreditReason.CreditReasonCategoryID != 3 and"
			+ "    (tblCreditNoteItem.StandardCaseCost is null or tblCreditNoteItem.MarginAdjustmentCaseCost is null)";
		
		try {
			ResultSet resultSet = Params.db_statement.executeQuery(query);
			if (resultSet.next()) {
				numberOfItems =	resultSet.getInt(1);
			}
			resultSet.close();
		} catch (SQLException ex) {
			// Flattens the SQLException into a plain Exception that carries the message, SQL state
			// and vendor error code.
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}
	}
	
	private void progressDialog() {
		dialog = new EscapeDialog(Params.frame, "Update Credit Notes", true);
		dialog.addWindowListener(
				new WindowAdapter() {
					public void windowOpened(WindowEvent e) {
						// The worker never disposes a dialog that has not yet been shown, which
						// would leave setVisible blocking.
						updateCreditNoteReportCostsThread.start();
					}
					
					public void windowClosing(WindowEvent e) {
						if (updateCreditNoteReportCostsThread != null) {
							// Only sets a flag; the worker stops after finishing its current row
							// and still commits what it has done.
							updateCreditNoteReportCostsThread.cancel();
						}
					}
				}
		);

		// The range 0 to 100 matches the whole-number percentage that setProgress computes.
		progressBar = new JProgressBar(JProgressBar.HORIZONTAL, 0, 100);
		progressBar.setPreferredSize(new Dimension(400, 25));
		progressBar.setStringPainted(true);
		
		progressLabel = new JLabel(" ");
		progressLabel.setFont(progressLabel.getFont().deriveFont(Font.PLAIN));
		progressLabel.setForeground(Color.black);
		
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
		
		detailBox.add(progressBox);
		detailBox.add(Box.createVerticalStrut(10));
		detailBox.add(labelBox);
		
		dialog.getContentPane().setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
		dialog.getContentPane().add(detailBox);
		dialog.pack();
		
		// keep the whole window inside the screen
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension dialogSize = dialog.getSize();
		
		// The clamped size is used only to work out a centred position; the dialog keeps its
		// packed size.
		if (dialogSize.height > screenSize.height) {
			dialogSize.height = screenSize.height / 2;
		}
		if (dialogSize.width > screenSize.width) {
			dialogSize.width = screenSize.width;
		}
				
		dialog.setLocation((screenSize.width - dialogSize.width)/2, (screenSize.height - dialogSize.height) / 2);
		
		// Blocks until the worker disposes the dialog, either on success or after the error
		// message.
		dialog.setVisible(true);
	}
		
	private void setProgress() {
		// Example: 250 of 1,000 rows gives 25.0, shown as 25%. With no rows, 0.0/0.0 is NaN and
		// Math.round turns it into 0, so the bar reads 0%.
		Double progressPct = new Double(Math.round((((double) itemCount / (double) numberOfItems * 100.0))));
		int progress = progressPct.intValue();
		progressBar.setValue(progress);
		progressBar.setString(progress + "%");
		
		// Uses the default locale's digit grouping, e.g. 1,000 in an English locale.
		NumberFormat numberFormat = NumberFormat.getInstance();
		progressLabel.setText("    " + numberFormat.format(itemCount) + " items processed [out of " + numberFormat.format(numberOfItems) + "]");
	}
	
	private void updateCreditNoteReportCostsException(final String exceptionMessage, final String exceptionTitle) {
		// Queued on the event thread. Because the message box is modal, dispose runs only after
		// the user dismisses it, and that dispose ends the constructor's blocked setVisible.
		EventQueue.invokeLater(
				new Runnable() {
					public void run() {
						JOptionPane.showMessageDialog(Params.frame, exceptionMessage, exceptionTitle, JOptionPane.ERROR_MESSAGE);
						dialog.dispose();
					}
				}
		);
	}
	
	class UpdateCreditNoteReportCostsThread extends Thread {
		/**
		 * Set false by cancel from the window listener and checked once per row.
		 */
		private boolean keepRunning = true;
		
		public void run() {
			try {
				updateCreditNoteReportCosts();
				// Disposing the dialog releases the constructor blocked in setVisible.
				dialog.dispose();
			} catch (Exception e) {
				updateCreditNoteReportCostsException(e.getMessage(), "Error");
			}
		}
		
		public void cancel() {
			keepRunning = false;
		}
		
		private void updateCreditNoteReportCosts() throws Exception {
			int commitCount = 0;

			long creditNoteID = 0;
			long creditNoteWarehouseID = 0;
			long shippingCompanyID = 0;
			int itemID = 0;
			long productID = 0;
			float totalNumCases = 0;
			long warehouseID = 0;
			
			// A single date field is reused for every row to carry the raised date into the cost
			// lookups.
			LightDateField raisedDate = new LightDateField();
			raisedDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
			
			String query2 = " select tblCreditNote.ID,"
				+ "        tblCreditNote.RaisedDate,"
				+ "        tblCreditNote.WarehouseID,"
				+ "        tblPurchaseOrder.ShippingCompanyID,"
				+ "        tblCreditNoteItem.ItemID,"
				+ "        tblCreditNoteItem.ProductID,"
				+ "        tblProduct.BottlesPerCase,"
				+ "        tblCreditNoteItem.CasesCredited,"
				+ "        tblCreditNoteItem.BottlesCredited,"
				+ "        tblCreditNoteItem.WarehouseID,"
				+ "        tblCustomer.SalesOrderCurrencyID,"
				+ "        tblCurrency.Code,"
				+ "        tblCurrency.Symbol,"
				+ "        tblCreditNoteItem.SalesOrderID,"
				+ "        tblCreditNoteItem.SalesOrderItemID"
				+ " from   (((((((tblCreditNoteItem left join tblCreditNote on"
				+ "     tblCreditNote.ID = tblCreditNoteItem.CreditNoteID) left join tblCustomer on"
				+ "     tblCustomer.ID = tblCreditNote.CustomerID) left join tblCurrency on"
				+ "     tblCurrency.ID = tblCustomer.SalesOrderCurrencyID) left join tblStockItem on"
				+ "     tblStockItem.ID = tblCreditNoteItem.StockItemID) left join tblPurchaseOrderItem on"
				+ "     tblPurchaseOrderItem.PurchaseOrderID = tblStockItem.PurchaseOrderID and"
				+ "    tblPurchaseOrderItem.ItemID = tblStockItem.PurchaseOrderItemID) left join tblPurchaseOrder on"
				+ "     tblPurchaseOrder.ID = tblPurchaseOrderItem.PurchaseOrderID) left join tblProduct on"
				+ "     tblProduct.ID = tblCreditNoteItem.ProductID) left join tblCreditReason on"
				+ "     tblCreditReason.ID = tblCreditNoteItem.CreditReasonID"
				+ " where  tblCreditReason.CreditReasonCategoryID != 3 and"
				+ "    (tblCreditNoteItem.StandardCaseCost is null or tblCreditNoteItem.MarginAdjustmentCaseCost is null)"
				+ " order by tblCreditNoteItem.CreditNoteID,"
				+ "          tblCreditNoteItem.ItemID";
			
			try {
				// Three statements are in use: db_statement2 holds this open result set,
				// db_statement3 runs the per-row lookup and db_statement runs the updates. They
				// are kept apart because running a new query on a JDBC Statement closes its
				// current ResultSet.
				ResultSet resultSet2 = Params.db_statement2.executeQuery(query2);
				
				while (resultSet2.next()) {
					creditNoteID = resultSet2.getLong(1);
					raisedDate.setDate(resultSet2.getDate(2));
					creditNoteWarehouseID = resultSet2.getLong(3);
					shippingCompanyID = resultSet2.getLong(4);
					itemID = resultSet2.getInt(5);
					productID = resultSet2.getLong(6);
					int productBottlesPerCase = resultSet2.getInt(7);
					int wholeCasesCredited = resultSet2.getInt(8);
					int bottlesCredited = resultSet2.getInt(9);
					// getLong returns 0 for SQL NULL, so a zero here means the item has no
					// warehouse of its own.
					warehouseID = resultSet2.getLong(10);
					int currencyID = resultSet2.getInt(11);
					String currencyCode = resultSet2.getString(12);
					// The currency symbol is read and discarded.
					resultSet2.getString(13);
					long salesOrderID = resultSet2.getLong(14);
					int salesOrderItemID = resultSet2.getInt(15);
					
					// Credited quantity in cases is whole cases plus loose bottles as a fraction;
					// e.g. 3 cases and 6 bottles at 12 per case give 3.5. When bottles per case is
					// 0 or NULL, loose bottles count for nothing.
					totalNumCases = ((float) wholeCasesCredited + (productBottlesPerCase == 0 ? 0F : (float) bottlesCredited / (float) productBottlesPerCase));
					
					float standardCaseCost = 0;
					// Prefers the item's warehouse and falls back to the credit note's warehouse
					// when the item has none.
					if (warehouseID != 0) {
						standardCaseCost = (float) Params.round(Params.getStandardCaseCost(productID, raisedDate, warehouseID), 2);
					} else {
						standardCaseCost = (float) Params.round(Params.getStandardCaseCost(productID, raisedDate, creditNoteWarehouseID), 2);
					}
					
					// Multiplies the rounded case cost by the credited cases and rounds again;
					// e.g. 12.40 × 3.5 = 43.40.
					float standardTotalCost = (float) Params.round(standardCaseCost * totalNumCases, 2);
					
					float marginAdjustmentCaseCost = (float) Params.round(Params.getMarginAdjustmentCaseCost(productID, raisedDate, currencyID, currencyCode), 2);
					
					float marginAdjustmentTotalCost = (float) Params.round(marginAdjustmentCaseCost * totalNumCases, 2);
					
					// get cases and bottles from sales order item
					float productCost = 0;
					float shippingCost = 0;
					float rhdCost = 0;
					float rentCost = 0;
					float additionalCost = 0;
					float marketingAccrualTotal = 0;
					
					// Looks up one sales order item by order ID and item ID, with the numbers
					// concatenated into the SQL.
					String query3 = " select ProductCost,"
						+ "        ShippingCost,"
						+ "        RHDCost,"
						+ "        RentCost,"
						+ "        AdditionalCost,"
						+ "        MarketingAccrualTotal,"
						+ "        CasesOrdered,"
						+ "        BottlesOrdered"
						+ " from   tblSalesOrderItem"
						+ " where  SalesOrderID = " + salesOrderID
						+ " and    ItemID = " + salesOrderItemID;
					
					ResultSet resultSet3 = Params.db_statement3.executeQuery(query3);
					if (resultSet3.next()) {
						float salesOrderItemProductCost = resultSet3.getFloat(1);
						float salesOrderItemShippingCost = resultSet3.getFloat(2);
						float salesOrderItemRHDCost = resultSet3.getFloat(3);
						float salesOrderItemRentCost = resultSet3.getFloat(4);
						float salesOrderItemAdditionalCost = resultSet3.getFloat(5);
						float salesOrderItemMarketingAccrualTotal = resultSet3.getFloat(6);
						int salesOrderItemCases = resultSet3.getInt(7);
						int salesOrderItemBottles = resultSet3.getInt(8);
						
						float salesOrderItemTotalCases = ((float) (salesOrderItemCases) + (productBottlesPerCase == 0 ? 0F : (float) salesOrderItemBottles / (float) productBottlesPerCase));
						
						// Each sales order item cost is scaled by the share of the ordered cases
						// that was credited; e.g. a product cost of 100.00 on 10 cases with 3.5
						// credited gives 35.00.
						productCost = (float) Params.round(salesOrderItemProductCost * (totalNumCases / salesOrderItemTotalCases), 2);
						shippingCost = (float) Params.round(salesOrderItemShippingCost * (totalNumCases / salesOrderItemTotalCases), 2);
						rhdCost = (float) Params.round(salesOrderItemRHDCost * (totalNumCases / salesOrderItemTotalCases), 2);
						rentCost = (float) Params.round(salesOrderItemRentCost * (totalNumCases / salesOrderItemTotalCases), 2);
						additionalCost = (float) Params.round(salesOrderItemAdditionalCost * (totalNumCases / salesOrderItemTotalCases), 2);
						marketingAccrualTotal = (float) Params.round(salesOrderItemMarketingAccrualTotal * (totalNumCases / salesOrderItemTotalCases), 2);
					}
					resultSet3.close();
									
					// Both case costs receive numbers here, so the row no longer matches the null
					// test in the where clause. A rerun after a cancel or a failure therefore
					// visits only rows still lacking costs.
					String update = " update tblCreditNoteItem set"
						+ "    StandardCaseCost = " + standardCaseCost
						+ ",        StandardTotalCost = " + standardTotalCost
						+ ",        MarginAdjustmentCaseCost = " + marginAdjustmentCaseCost
						+ ",        MarginAdjustmentTotalCost = " + marginAdjustmentTotalCost
						+ ",        ProductCost = " + productCost
						+ ",        ShippingCost = " + shippingCost
						+ ",        RHDCost = " + rhdCost
						+ ",        RentCost = " + rentCost
						+ ",        AdditionalCost = " + additionalCost
						+ ",        MarketingAccrualTotal = " + marketingAccrualTotal
						+ " where  CreditNoteID = " + creditNoteID
						+ " and    ItemID = " + itemID;
									
					Params.db_statement.executeUpdate(update);
					
					itemCount++;
					commitCount++;
					
					// Each batch is committed before progress is shown, so the bar reflects only
					// rows already written.
					if (commitCount == commitRate) {
						Params.db.commit();
						
						setProgress();
						
						commitCount = 0;
					}
									
					// Checked after the row is written and counted, so a cancel still keeps the
					// current row.
					if (!keepRunning) {
						break;
					}
					
					// Pauses briefly between rows; an interrupt here throws InterruptedException,
					// which takes the generic rollback path below.
					sleep(0,1);
				}
				resultSet2.close();
								
				// Commits the last partial batch, e.g. rows 1,001 to 1,050 when 1,050 rows
				// matched; this also runs after a cancel.
				Params.db.commit();
			} catch (SQLException ex) {
				// Rollback undoes only the rows since the last batch commit, and earlier batches
				// stay written. A failed rollback is ignored so that the original error is the one
				// reported.
				try {
					Params.db.rollback();
				} catch (SQLException ex2) {
				}
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			} catch (Exception e) {
				try {
					Params.db.rollback();
				} catch (SQLException ex2) {
				}
				throw e;
			}
			
			// The final refresh shows either every row or the count reached when the run was
			// cancelled.
			setProgress();
		}
	}
}
