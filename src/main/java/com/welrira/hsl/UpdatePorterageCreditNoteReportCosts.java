/*
 * Fills in the cost columns of porterage credit note items whose StandardCaseCost or
 * MarginAdjustmentCaseCost is still null, while a modal progress dialog shows how far it has got.
 * The constructor first counts the pending items, then opens the dialog, whose windowOpened event
 * starts a worker thread. The worker reads each pending item and works out its costs from the
 * Params helpers and the cost price and marketing accrual tables. It writes the item back,
 * committing in batches and refreshing the progress bar. The worker disposes the dialog when it
 * finishes, or passes any error to a handler that shows it and then disposes the dialog.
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

class UpdatePorterageCreditNoteReportCosts {

	/**
	 * Total set once by init() and used as the denominator in setProgress(); it stays 0 if the
	 * count query returns no row.
	 */
	private int numberOfItems = 0;
	/**
	 * Items written so far, raised by the worker after each update and shown by setProgress().
	 */
	private int itemCount = 0;
	/**
	 * Number of item updates between commits and progress refreshes.
	 */
	private int commitRate = 100;
	/**
	 * Stays null until the constructor creates it, which is why windowClosing checks it before
	 * cancelling.
	 */
	private UpdatePorterageCreditNoteReportCostsThread updatePorterageCreditNoteReportCostsThread = null;
	private EscapeDialog diaProgress;
	private JProgressBar barProgress;
	private JLabel progressLabel;

//**************************************************************************************************************************************


	UpdatePorterageCreditNoteReportCosts() throws Exception {

		// If the count fails, the exception leaves the constructor before any dialog or thread
		// exists.
		try {
			init();
		} catch(Exception ex) {
			throw ex;
		}

		// The worker starts once the dialog has opened; progressDialog() blocks here because the
		// dialog is modal, until the worker or the error handler disposes it.
		updatePorterageCreditNoteReportCostsThread = new UpdatePorterageCreditNoteReportCostsThread();
		// The worker is started from the dialog's windowOpened event, so its dispose() always
		// follows the dialog becoming visible.
		progressDialog();

	}

//**************************************************************************************************************************************
//
//	Count the credit note items that still have no standard or margin adjustment case cost
//
//**************************************************************************************************************************************



	private void init()
		throws Exception {

		// Uses the same joins and filter as the worker's query, so the total matches the rows the
		// worker will visit at this moment.
		String query =		" select count(*) " +
							" from " +
							" 		((((tblPorterageCreditNoteItem left join tblPorterageCreditNote " +
							" 	on 		tblPorterageCreditNote.ID = tblPorterageCreditNoteItem.PorterageCreditNoteID) left join tblCustomer " +
							" 	on 		tblCustomer.ID = tblPorterageCreditNote.CustomerID) left join tblCurrency " +
							" 	on 		tblCurrency.ID = tblCustomer.SalesOrderCurrencyID) left join tblProduct " +
							" 	on 		tblProduct.ID = tblPorterageCreditNoteItem.ProductID) left join tblPorterageSalesOrder " +
							" 	on 		tblPorterageSalesOrder.ID = tblPorterageCreditNoteItem.PorterageSalesOrderID " ;

		query +=			" where " +
							" 		(tblPorterageCreditNoteItem.StandardCaseCost is null " +
							" 	or 		tblPorterageCreditNoteItem.MarginAdjustmentCaseCost is null)";

		try {

			ResultSet rs = Params.db_statement.executeQuery(query);
			if (rs.next()) {
				numberOfItems = rs.getInt(1);
			}

			rs.close();

		} catch(SQLException ex) {
			// SQL errors are rewrapped as a plain Exception whose message carries the SQL state
			// and vendor error code.
			throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
		}

	}

//**************************************************************************************************************************************
//
//	Display the progress dialog
//
//**************************************************************************************************************************************



	private void progressDialog() {

		//
		//	Create the progress dialog
		//

		diaProgress = new EscapeDialog(Params.frame, "Update Porterage Credit Notes", true);
		// Ties the worker's life to the dialog: opening starts it, and closing the window asks it
		// to stop.
		diaProgress.addWindowListener(new WindowAdapter() {

			public void windowOpened(WindowEvent e) {

				// Runs when the modal dialog is first shown, so the worker cannot dispose the
				// dialog before it is visible.
				updatePorterageCreditNoteReportCostsThread.start();

			}

			public void windowClosing(WindowEvent e) {

				// Cancelling only sets a flag; the worker stops after the item it is currently
				// writing.
				if (updatePorterageCreditNoteReportCostsThread != null) {

					updatePorterageCreditNoteReportCostsThread.cancel();

				}

			}

		});

		// The bar runs from 0 to 100 and holds the percentage computed in setProgress().
		barProgress = new JProgressBar(JProgressBar.HORIZONTAL, 0, 100);
		barProgress.setPreferredSize(new Dimension(400,25));
		barProgress.setStringPainted(true);

		progressLabel = new JLabel(" ");
		progressLabel.setFont(progressLabel.getFont().deriveFont(Font.PLAIN));
		progressLabel.setForeground(Color.black);

		//
		//	Progress panel
		//

		JPanel panProgress = new JPanel();
		panProgress.setLayout(new FlowLayout(FlowLayout.LEFT,5,5));
		panProgress.add(barProgress);
		
		JPanel panLabel = new JPanel();
		panLabel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
		panLabel.add(progressLabel);

		Box vb = Box.createVerticalBox();
		Box hb = Box.createHorizontalBox();
		Box hb2 = Box.createHorizontalBox();
		
		hb.add(panProgress);
		hb2.add(panLabel);

		vb.add(hb);
		vb.add(Box.createVerticalStrut(10));
		vb.add(hb2);

		//
		//	Display the dialog
		//

		diaProgress.getContentPane().setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
		diaProgress.getContentPane().add(vb);
		diaProgress.pack();

		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension winSize = diaProgress.getSize();

		// The size is clamped to the screen only for the centring sum; the dialog itself keeps its
		// packed size.
		if (winSize.height > screenSize.height) {
			winSize.height = screenSize.height / 2;
		}

		if (winSize.width > screenSize.width) {
			winSize.width  = screenSize.width;
		}

		diaProgress.setLocation((screenSize.width - winSize.width) / 2, (screenSize.height - winSize.height) / 2);
		// Modal, so this call blocks the constructor until the worker or the error handler
		// disposes the dialog.
		diaProgress.setVisible(true);

	}

//**************************************************************************************************************************************
//
//	Update the progress bar
//
//**************************************************************************************************************************************



	private void setProgress() {
		// For example, 250 of 1000 items gives 0.25 × 100 = 25, shown as "25%"; with no pending
		// items 0/0 is NaN, which Math.round turns into 0.
		Double d = new Double(Math.round((double)itemCount / (double)numberOfItems * 100));
		int n = d.intValue();
		barProgress.setValue(n);
		barProgress.setString(n+"%");

		NumberFormat nf = NumberFormat.getInstance();

		// NumberFormat uses the default locale, so counts such as 1000 show with grouping, for
		// example "1,000" in English locales.
		progressLabel.setText("    " + nf.format(itemCount) + " items processed [out of " + nf.format(numberOfItems) + "]");
	}

//**************************************************************************************************************************************
//
//	We had an exception. Do something about it
//
//**************************************************************************************************************************************



	private void updatePorterageCreditNoteReportCostsException(final String exceptionMessage, final String exceptionTitle) {

		// Runs on the event dispatch thread; disposing the dialog after the message is dismissed
		// lets the blocked constructor return.
		EventQueue.invokeLater(new Runnable() {

			public void run() {

				JOptionPane.showMessageDialog(Params.frame, exceptionMessage, exceptionTitle, JOptionPane.ERROR_MESSAGE);
				diaProgress.dispose();

			}

		});

	}

//**************************************************************************************************************************************
//
//	Manage dialog thread
//
//**************************************************************************************************************************************



	class UpdatePorterageCreditNoteReportCostsThread extends Thread {

		/**
		 * Cleared by cancel() from the event thread and read by the worker after each item.
		 */
		private boolean keepRunning = true;

		public void run() {

			try {

				updatePorterageCreditNoteReportCosts();
				// Reached only when every pending item was written or the loop was cancelled;
				// either way the work done is already committed.
				diaProgress.dispose();

			} catch (Exception ex1) {

				updatePorterageCreditNoteReportCostsException(ex1.getMessage(), "Error");

			}

		}

//**************************************************************************************************************************************
//
//	Graceful cancel
//
//**************************************************************************************************************************************



		public void cancel() {

			// Items written before the stop are committed after the loop, and they no longer match
			// the null filter, so a later run picks up only the rest.
			keepRunning = false;

		}

//**************************************************************************************************************************************
//
//	Update the credit note report costs
//
//**************************************************************************************************************************************



		private void updatePorterageCreditNoteReportCosts() throws Exception {

			// Updates since the last commit, reset to 0 after each batch commit.
			int cc = 0;
			long creditNoteID=0, warehouseID=0;
			int intItemID=0;
			long productID=0;
			float fltNumCases=0;
			float standardCaseCost, standardTotalCost, marginAdjustmentCaseCost, marginAdjustmentTotalCost, productCost, shippingCost, rhdCost, rentCost, additionalCost, marketingAccrualTotal;

			LightDateField ldfCreditNoteDate = new LightDateField();
			ldfCreditNoteDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);

			LightDateField ldfSalesOrderOrderDate = new LightDateField();
			ldfSalesOrderOrderDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);

			// Selects every pending item with the credit note date, sales order date and
			// warehouse, the product's bottles per case, the quantity credited, and the customer's
			// currency.
			String query2 =	" select tblPorterageCreditNote.ID, " +
							"       tblPorterageCreditNote.RaisedDate, " +
							"       tblPorterageSalesOrder.OrderPlacedDate, " +
							"       tblPorterageSalesOrder.OriginatingWarehouseID, " +
							"       tblPorterageCreditNoteItem.ItemID, " +
							"       tblPorterageCreditNoteItem.ProductID, " +
							"       tblProduct.BottlesPerCase, " +
							"       tblPorterageCreditNoteItem.CasesCredited, " +
							"       tblPorterageCreditNoteItem.BottlesCredited, " +
							"       tblCustomer.SalesOrderCurrencyID, " +
							"       tblCurrency.Code, " +
							"       tblCurrency.Symbol " +
							" from " +
							" 		((((tblPorterageCreditNoteItem left join tblPorterageCreditNote " +
							" 	on 		tblPorterageCreditNote.ID = tblPorterageCreditNoteItem.PorterageCreditNoteID) left join tblCustomer " +
							" 	on 		tblCustomer.ID = tblPorterageCreditNote.CustomerID) left join tblCurrency " +
							" 	on 		tblCurrency.ID = tblCustomer.SalesOrderCurrencyID) left join tblProduct " +
							" 	on 		tblProduct.ID = tblPorterageCreditNoteItem.ProductID) left join tblPorterageSalesOrder " +
							" 	on 		tblPorterageSalesOrder.ID = tblPorterageCreditNoteItem.PorterageSalesOrderID " ;

			query2 +=		" where " +
							" 		(tblPorterageCreditNoteItem.StandardCaseCost is null " +
							" 	or 		tblPorterageCreditNoteItem.MarginAdjustmentCaseCost is null)";

			// Ordering by credit note and item keeps the walk and its batch commits in a stable
			// order.
			query2 +=		" order by tblPorterageCreditNoteItem.PorterageCreditNoteID, " +
							"          tblPorterageCreditNoteItem.ItemID";

			try {

				// Reading, costing and updating use three separate statements, because running a
				// new query on a JDBC Statement closes the result set it already has open.
				ResultSet rs2 = Params.db_statement2.executeQuery(query2);
				while (rs2.next()) {

					int col = 1;

					// Columns are read by a running index, so the reads must stay in the same
					// order as the select list.
					creditNoteID = rs2.getLong(col++);
					ldfCreditNoteDate.setDate(rs2.getDate(col++));

					ldfSalesOrderOrderDate.setDate(rs2.getDate(col++));
					// JDBC returns 0 for SQL NULL here, so an item with no matching sales order
					// gets warehouse 0.
					warehouseID = rs2.getLong(col++);
					intItemID = rs2.getInt(col++);
					productID = rs2.getLong(col++);
					int bottlesPerCase = rs2.getInt(col++);
					int casesCredited = rs2.getInt(col++);
					int bottlesCredited = rs2.getInt(col++);
					int currencyID = rs2.getInt(col++);
					String currencyCode = rs2.getString(col++);
					String currencySymbol = rs2.getString(col++);

					// Part cases count as a fraction of a case, e.g. 2 cases plus 3 bottles at 12
					// per case gives 2.25 cases. A null or zero BottlesPerCase reads as 0, and the
					// loose bottles are then not counted.
					fltNumCases = casesCredited + (bottlesPerCase > 0 ? (float)bottlesCredited / (float)bottlesPerCase : 0);

					// Standard and margin adjustment costs are looked up at the credit note date,
					// while the cost price and accrual below use the sales order date.
					standardCaseCost = (float)Params.round(Params.getStandardCaseCost(productID, ldfCreditNoteDate, warehouseID), 2);
					standardTotalCost = (float)Params.round(standardCaseCost * fltNumCases, 2);
					marginAdjustmentCaseCost = (float)Params.round(Params.getMarginAdjustmentCaseCost(productID, ldfCreditNoteDate, currencyID, currencyCode), 2);
					marginAdjustmentTotalCost = (float)Params.round(marginAdjustmentCaseCost * fltNumCases, 2);

					productCost = 0;
					shippingCost = 0;
					rhdCost = 0;
					rentCost = 0;
					additionalCost = 0;
					marketingAccrualTotal = 0;

					// Picks the cost price rows for the product that took effect on or before the
					// sales order date, newest first.
					String query3 = " select PurchasePricePerCase, " +
									"        ShippingCost, " +
									"        RHDCost, " +
									"        RentCost " +
									" from " +
									"        tblProductCostPrice "+
									" where " +
									"        ProductID = " + productID + " and " +
									"        EffectiveDate <= " + ldfSalesOrderOrderDate.getDBQueryDate() +
									" order by EffectiveDate desc";

					ResultSet rs3 = Params.db_statement3.executeQuery(query3);
					// Only the first, most recent row is used; if there is none, the four costs
					// stay 0.
					if (rs3.next()) {

						float purchasePricePerCase = rs3.getFloat(1);
						float shippingCostPerCase = rs3.getFloat(2);
						float rhdCostPerCase = rs3.getFloat(3);
						float rentCostPerCase = rs3.getFloat(4);

						productCost = (float)Params.round(purchasePricePerCase * fltNumCases, 2);
						shippingCost = (float)Params.round(shippingCostPerCase * fltNumCases, 2);
						rhdCost = (float)Params.round(rhdCostPerCase * fltNumCases, 2);
						rentCost = (float)Params.round(rentCostPerCase * fltNumCases, 2);

					}

					rs3.close();

					// Same newest-on-or-before lookup against the marketing accrual table, with
					// the total left at 0 when no row matches.
					query3 = " select AccrualPerCase " +
							" from " +
							"        tblProductMarketingAccrual " +
							" where " +
							"        ProductID = " + productID + " and " +
							"        EffectiveDate <= " + ldfSalesOrderOrderDate.getDBQueryDate() +
							" order by EffectiveDate desc";

					rs3 = Params.db_statement3.executeQuery(query3);
					if (rs3.next()) {
						float accrualPerCase = rs3.getFloat(1);
						// Unlike the other totals, this one is not passed through Params.round.
						marketingAccrualTotal = fltNumCases * accrualPerCase;
					}

					rs3.close();

					//
					//	Update this item
					//

					String update = " update tblPorterageCreditNoteItem " +
									" set    StandardCaseCost = " + standardCaseCost + ", " +
									"        StandardTotalCost = " + standardTotalCost + ", " +
									"        MarginAdjustmentCaseCost = " + marginAdjustmentCaseCost + ", " +
									"        MarginAdjustmentTotalCost = " + marginAdjustmentTotalCost + ", " +
									"        ProductCost = " + productCost + ", " +
									"        ShippingCost = " + shippingCost + ", " +
									"        RHDCost = " + rhdCost + ", " +
									"        RentCost = " + rentCost + ", " +
									"        AdditionalCost = " + additionalCost + ", " +
									"        MarketingAccrualTotal = " + marketingAccrualTotal + " " +
									" where " +
									"        PorterageCreditNoteID = " + creditNoteID + " and " +
									"        ItemID = " + intItemID;
	
					// The update is not committed here; it waits for the next batch commit or the
					// final one.
					Params.db_statement.executeUpdate(update);
					
					itemCount++;

					// With 250 pending items, commits and progress refreshes happen at 100 and
					// 200, and the last 50 are committed after the loop.
					if (++cc == commitRate) {

						Params.db.commit();
						setProgress();
						cc = 0;

					}

					// Checked only after the current item is written, so a cancel never leaves an
					// item half done.
					if (keepRunning == false) {
						break;
					}
	
					// Thread.sleep(0, 1) pauses the worker for at least a nanosecond between
					// items.
					sleep(0, 1);

				}

				rs2.close();
				// Commits the partial last batch, or what was done before a cancel.
				Params.db.commit();

			} catch(SQLException ex) {

				// Rolls back only the updates since the last batch commit; earlier batches stay
				// saved. A failing rollback is ignored so that the first error is the one
				// reported.
				try { Params.db.rollback(); }
				catch(SQLException ex2) { }

				throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());

			} catch(Exception ex) {

				try { Params.db.rollback(); }
				catch(SQLException ex2) { }

				throw ex;

			}

			// Final refresh, so the bar and label show the real count even when the last batch was
			// smaller than commitRate.
			setProgress();

		}

	}

}
