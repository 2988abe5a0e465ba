/*
 * Fills in the cost columns of every porterage sales order item whose standard or margin
 * adjustment case cost is still null, and shows a modal progress dialog while a background thread
 * does the work. The constructor first counts the pending items in init(), which gives setProgress
 * its denominator, then creates the worker and opens the dialog, whose windowOpened event starts
 * the worker. The worker reads the pending rows through Params.db_statement2, looks up each
 * product's prices and accruals through db_statement3, writes each item through db_statement, and
 * commits on Params.db every commitRate items. Closing the window sets a flag that the worker
 * checks after each item, and errors roll back the open batch and report in a message box before
 * the dialog is disposed.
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

class UpdatePorterageSalesOrderReportCosts
{
	/**
	 * Set once by init() from the count query and used as the denominator in setProgress; when it
	 * is 0, (double)0/0 is NaN, Math.round(NaN) is 0, and the bar shows 0%.
	 */
	private int numberOfItems = 0;
	/**
	 * Items written so far. The worker thread increments it and setProgress reads it.
	 */
	private int itemCount     = 0;
	/**
	 * Number of item updates between commits and progress refreshes; with 250 items there are
	 * commits after items 100 and 200, and the final commit covers the last 50.
	 */
	private int commitRate    = 100;

	private EscapeDialog dialog = null;
	private JProgressBar progressBar = null;
	private JLabel progressLabel = null;

	/**
	 * Created before progressDialog() runs, so the windowOpened and windowClosing handlers find it
	 * non-null.
	 */
	private UpdatePorterageSalesOrderReportCostsThread updateSalesOrderReportCostsThread = null;

	/**
	 * If the count query fails, this throws before any dialog is built; otherwise it returns only
	 * once the progress dialog has been disposed.
	 */
	UpdatePorterageSalesOrderReportCosts() throws Exception
	{
		// initialise
		try
		{
			init();
		}
		catch (Exception e)
		{
			throw e;
		}
		//
		// create and start thread
		//
		updateSalesOrderReportCostsThread = new UpdatePorterageSalesOrderReportCostsThread();
		// The thread is started from the dialog's windowOpened event, because setVisible(true) on a
		// modal dialog blocks this constructor until the dialog is disposed.

		// show progress dialog
		progressDialog();
	}

	/**
	 * The count uses the same joins and where clause as the worker's row query, so numberOfItems
	 * matches the number of rows the loop visits as long as the tables don't change in between.
	 * SQLExceptions are rewrapped with their SQLState and vendor error code.
	 */
	private void init() throws Exception
	{
		// get the number of items
		String query = " select count(*)"
					 + " from   (((tblPorterageSalesOrderItem left join tblPorterageSalesOrder on"
					 + "     tblPorterageSalesOrder.ID = tblPorterageSalesOrderItem.PorterageSalesOrderID) left join tblCustomer on"
					 + "     tblCustomer.ID = tblPorterageSalesOrder.CustomerID) left join tblCurrency on"
					 + "     tblCurrency.ID = tblCustomer.SalesOrderCurrencyID) left join tblProduct on"
					 + "     tblProduct.ID = tblPorterageSalesOrderItem.ProductID"
					 + " where  (tblPorterageSalesOrderItem.StandardCaseCost is null or tblPorterageSalesOrderItem.MarginAdjustmentCaseCost is null)";
		try
		{
			ResultSet s = Params.db_statement.executeQuery(query);
			// A count query returns a single row; if none came back, numberOfItems would stay 0.
			if (s.next())
			{
				this.numberOfItems = s.getInt(1);
			}
			s.close();
		}
		catch(SQLException e)
		{
			throw new Exception(e.getMessage() + " [" +
			                         e.getSQLState() + "] Database error code:" +
			                         e.getErrorCode());

		}
	}

	private void progressDialog()
	{
		dialog = new EscapeDialog(Params.frame, "Update Porterage Sales Orders", true);
		dialog.addWindowListener(new WindowAdapter()
		{
			// Starting the worker here rather than in the constructor means it runs only once the
			// dialog is showing.
			public void windowOpened(WindowEvent e)
			{
				updateSalesOrderReportCostsThread.start();
			}

			// Only clears the worker's flag; the worker finishes its current item, commits what it
			// has written and then disposes the dialog itself.
			public void windowClosing(WindowEvent e)
			{
				if (updateSalesOrderReportCostsThread != null)
					updateSalesOrderReportCostsThread.cancel();
			}
		});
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

		progressBox.add (progressPanel);
		labelBox.add (labelPanel);

		detailBox.add (progressBox);
		detailBox.add (Box.createVerticalStrut(10));
		detailBox.add (labelBox);

		dialog.getContentPane().setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
		dialog.getContentPane().add (detailBox);
		dialog.pack();

		// The dialog is centred on the screen; an oversize height is halved only in the local
		// Dimension used for positioning, and the dialog's real size is left as packed.
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension dialogSize = dialog.getSize();
		if (dialogSize.height > screenSize.height)
			dialogSize.height = screenSize.height / 2;
		if (dialogSize.width > screenSize.width)
			dialogSize.width = screenSize.width;
		dialog.setLocation((screenSize.width - dialogSize.width) / 2, (screenSize.height - dialogSize.height) / 2);

		dialog.setVisible(true);
	}

	/**
	 * Called by the worker after each commit and once at the end. For example 250 of 1000 items
	 * gives 0.25 * 100 = 25 and "25%", and the label formats both counts with the default locale's
	 * grouping.
	 */
	private void setProgress()
	{
		Double progressPct = new Double(Math.round((double)itemCount / this.numberOfItems * 100));
		int progress = progressPct.intValue();
		progressBar.setValue(progress);
		progressBar.setString(progress + "%");

		NumberFormat numberFormat = NumberFormat.getInstance();
		progressLabel.setText("    " + numberFormat.format(itemCount) + " items processed" +
		                              " [out of " +
		                              numberFormat.format(this.numberOfItems) + "]");
	}

	/**
	 * The message box is queued on the event thread; disposing the dialog after it ends the modal
	 * setVisible call and so lets the constructor return.
	 */
	private void updatePorterageSalesOrderReportCostsException(final String exceptionMessage, final String exceptionTitle)
	{
		EventQueue.invokeLater(new Runnable()
		{
			public void run()
			{
				JOptionPane.showMessageDialog(Params.frame, exceptionMessage, exceptionTitle, JOptionPane.ERROR_MESSAGE);
				dialog.dispose();
			}
		});
	}

	class UpdatePorterageSalesOrderReportCostsThread extends Thread
	{
		/**
		 * Cleared by cancel() from the event thread and read once per item, after the commit
		 * check.
		 */
		private boolean keepRunning = true;

		/**
		 * On success it disposes the dialog directly; on failure the error path shows the message
		 * and then disposes it.
		 */
		public void run()
		{
			// update the sales order report costs
			try
			{
				updateSalesOrderReportCosts();
				dialog.dispose();
			}
			catch (Exception e)
			{
				updatePorterageSalesOrderReportCostsException(e.getMessage(), "Error");
			}
		}

		public void cancel()
		{
			keepRunning = false;
		}

		/**
		 * The rows come back ordered by order ID then item ID. For each row the totals are derived
		 * from the case costs and quantities, written back, and committed in batches of
		 * commitRate.
		 */
		private void updateSalesOrderReportCosts() throws Exception
		{
			int 	commitCount                  = 0;
			long 	salesOrderID                 = 0L;
			long 	warehouseID                  = 0L;
			int  	itemID                       = 0;
			long 	productID                    = 0L;

			float 	totalNumCases		 = 0F;
			float 	standardCaseCost         = 0F;
			float 	standardTotalCost        = 0F;
			float 	marginAdjustmentCaseCost = 0F;
			float 	marginAdjustmentTotalCost= 0F;
			float 	productCost              = 0F;
			float 	shippingCost	         = 0F;
			float 	rhdCost			 = 0F;
			float 	rentCost		 = 0F;
			float 	additionalCost	         = 0F;
			float  	marketingAccrualTotal    = 0F;

			// One date field is reused for every row; its DB query date form is put into the price
			// and accrual lookups.
			LightDateField orderPlacedDate    = new LightDateField();

			orderPlacedDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);

			// read through the sales orders
			String query2 = " select tblPorterageSalesOrder.ID,"
					        + "        tblPorterageSalesOrder.OrderPlacedDate,"
					        + "        tblPorterageSalesOrder.OriginatingWarehouseID,"
					        + "        tblPorterageSalesOrderItem.ItemID,"
					        + "        tblPorterageSalesOrderItem.ProductID,"
					        + "        tblProduct.BottlesPerCase,"
					        + "        tblPorterageSalesOrderItem.CasesOrdered,"
					        + "        tblPorterageSalesOrderItem.BottlesOrdered,"
					        + "        tblCustomer.SalesOrderCurrencyID,"
					        + "        tblCurrency.Code,"
					        + "        tblCurrency.Symbol"
					        + " from   (((tblPorterageSalesOrderItem left join tblPorterageSalesOrder on"
					        + "     tblPorterageSalesOrder.ID = tblPorterageSalesOrderItem.PorterageSalesOrderID) left join tblCustomer on"
					        + "     tblCustomer.ID = tblPorterageSalesOrder.CustomerID) left join tblCurrency on"
					        + "     tblCurrency.ID = tblCustomer.SalesOrderCurrencyID) left join tblProduct on"
					        + "     tblProduct.ID = tblPorterageSalesOrderItem.ProductID"
					        + " where  (tblPorterageSalesOrderItem.StandardCaseCost is null or tblPorterageSalesOrderItem.MarginAdjustmentCaseCost is null)"
							+ " order by tblPorterageSalesOrderItem.PorterageSalesOrderID,"
							+ "          tblPorterageSalesOrderItem.ItemID";
			try
			{
				// A separate statement keeps this result set open, because under JDBC running
				// another query on the same Statement closes its current ResultSet, and
				// db_statement and db_statement3 run the lookups and updates inside the loop.
				ResultSet s2 = Params.db_statement2.executeQuery(query2);
				while (s2.next())
				{
					// get the sales order item
					salesOrderID                = s2.getLong(1);
					orderPlacedDate.setDate(s2.getDate(2));
					warehouseID                  = s2.getLong(3);
					itemID                      = s2.getInt(4);
					productID              		= s2.getLong(5);

					// getInt returns 0 for SQL NULL. So a missing product row, where the left join
					// matches nothing, gives 0 bottles per case, and loose bottles then add no
					// part cases below.
					int         productBottlesPerCase			= s2.getInt(6);
					int         wholeCasesOrdered				= s2.getInt(7);
					int         bottlesOrdered					= s2.getInt(8);
					int         currencyID						= s2.getInt(9);
					String      currencyCode					= s2.getString(10);
					String      currencySymbol					= s2.getString(11);
					
					// whole cases plus part cases from loose bottles
					totalNumCases = wholeCasesOrdered + (productBottlesPerCase == 0 ? 0F : (float)bottlesOrdered/productBottlesPerCase);
					
					//
					// get the standard and margin adjustment case costs
					//
					standardCaseCost = (float)Params.round(Params.getStandardCaseCost(productID,
					                                                                  orderPlacedDate,
					                                                                  warehouseID), 2);
					// Each total is the rounded case cost times totalNumCases, rounded again; for
					// example 10.00 per case over 3.5 cases (3 whole cases plus 6 bottles at 12
					// per case) gives 35.00.
					standardTotalCost = (float)Params.round(standardCaseCost * totalNumCases, 2);
					
					// The margin adjustment lookup is keyed by the customer's sales order currency
					// ID and code as well as product and order date.
					marginAdjustmentCaseCost = (float)Params.round(Params.getMarginAdjustmentCaseCost(productID,
							                                                          orderPlacedDate,
							                                                          currencyID,
							                                                          currencyCode), 2);
					marginAdjustmentTotalCost = (float)Params.round(marginAdjustmentCaseCost * totalNumCases, 2);
					
					//
					//  get the costs from the tblProductCostPrice table
					//
					productCost              = 0F;
					// These costs are reset for every item, so an item with no matching price or
					// accrual row is written with zeros rather than the previous item's values.
					shippingCost	         = 0F;
					rhdCost			         = 0F;
					rentCost		         = 0F;
					additionalCost	         = 0F;
					marketingAccrualTotal    = 0F;
					
					
					// price
					String query3 = " select PurchasePricePerCase,"
						+ "        ShippingCost,"
						+ "        RHDCost,"
						+ "        RentCost"
						+ " from   tblProductCostPrice"
						+ " where  ProductID = " + productID
						+ " and    EffectiveDate <= " + orderPlacedDate.getDBQueryDate()
						+ " order by EffectiveDate desc";
					// The rows are sorted newest first and only the first is read, so this is the
					// latest price effective on or before the order date; with no such row the
					// costs stay 0.
					ResultSet s3 = Params.db_statement3.executeQuery(query3);
					if(s3.next())
					{
						float tempCost = 0.00F;
						tempCost = s3.getFloat(1);
						// Each per-case price column is multiplied by the total case count,
						// including part cases, before rounding.
						productCost = (float)Params.round(tempCost * totalNumCases, 2);
						tempCost = s3.getFloat(2);
						shippingCost = (float)Params.round(tempCost * totalNumCases, 2);
						tempCost = s3.getFloat(3);
						rhdCost = (float)Params.round(tempCost * totalNumCases, 2);
						tempCost = s3.getFloat(4);
						rentCost = (float)Params.round(tempCost * totalNumCases, 2);
					}
					s3.close();

					//
					//  Get marketing accrual total
					//
					float amountPerCase = 0.00F;

					// s3 is reused for the accrual lookup; the price result set was closed just
					// above.
					query3 = " select AccrualPerCase" +
				             " from   tblProductMarketingAccrual" +
				             " where  ProductID = " + productID +
				             " and    EffectiveDate <= " + orderPlacedDate.getDBQueryDate() +
				             " order by EffectiveDate desc";
					s3 = Params.db_statement3.executeQuery(query3);
					if(s3.next())
					{
						amountPerCase = s3.getFloat(1);
						// Gives the same value as totalNumCases. The accrual total is not passed
						// through Params.round.
						float casesOrdered = wholeCasesOrdered + (productBottlesPerCase == 0 ? 0F : (float)bottlesOrdered/productBottlesPerCase);

						marketingAccrualTotal = casesOrdered * amountPerCase;
					}
					s3.close();

					//  update the tblPorterageSalesOrderItem
					String update = " update tblPorterageSalesOrderItem set" +
					                "    StandardCaseCost = " + standardCaseCost + "," +
					                "        StandardTotalCost = " + standardTotalCost + "," +
					                "        MarginAdjustmentCaseCost = " + marginAdjustmentCaseCost + "," +
					                "        MarginAdjustmentTotalCost = " + marginAdjustmentTotalCost + "," +
					                "        ProductCost = " + productCost + "," +
					                "        ShippingCost = " + shippingCost + "," +
					                "        RHDCost = " + rhdCost + "," +
					                "        RentCost = " + rentCost + "," +
					                "        AdditionalCost = " + additionalCost + "," +
					                "        MarketingAccrualTotal = " + marketingAccrualTotal +
					                " where  PorterageSalesOrderID = " + salesOrderID +
					                " and    ItemID = " + itemID;
					// The row is identified by order ID and item ID; the float values go into the
					// SQL text in Java's Float.toString form.
					Params.db_statement.executeUpdate(update);

					// update progress
					itemCount++;

					// check if it is time to commit
					commitCount++;
					// Progress is shown only at commit points, so the bar moves in steps of
					// commitRate items.
					if (commitCount == commitRate)
					{
						Params.db.commit();
						setProgress();
						commitCount = 0;
					}

					// check if user cancel the update
					if (!keepRunning)
						break;

					// Sleeps for 0 ms and 1 ns between items, which gives other threads such as
					// the event thread a chance to run.
					sleep(0,1);
				}
				s2.close();

				// This final commit covers the last partial batch, and after a cancel it also
				// covers the items written before the break.
				Params.db.commit();
			}
			catch(SQLException e)
			{
				// The rollback discards only the items since the last commit, and earlier batches
				// stay committed. A failing rollback is ignored so that the original error is the
				// one reported.
				try
				{
					Params.db.rollback();
				}
				catch(SQLException ee)
				{
				}
				throw new Exception(e.getMessage() + " [" +
				                         e.getSQLState() + "] Database error code:" +
				                         e.getErrorCode());
			}
			catch(Exception e)
			{
				// Other failures, such as those from the Params lookups or an interrupted sleep,
				// are rolled back the same way and rethrown unchanged.
				try
				{
					Params.db.rollback();
				}
				catch(SQLException ee)
				{
				}
				throw e;
			}

			// update progress
			setProgress();
		}
	}
}
