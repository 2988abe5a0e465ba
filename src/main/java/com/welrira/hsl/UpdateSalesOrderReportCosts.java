/*
 * Fills in cost columns on every sales order item whose StandardCaseCost or
 * MarginAdjustmentCaseCost is null, while a modal progress dialog shows how far the work has got.
 * The constructor counts the matching rows through init, creates the worker thread, then opens the
 * dialog; the dialog's windowOpened event starts the thread, and closing the window asks it to
 * stop. The worker reads each matching item, runs further queries for per-order,
 * per-purchase-order and per-stock figures, writes the computed costs back, and commits and
 * refreshes progress every commitRate rows. It shares numberOfItems, itemCount and the dialog with
 * the outer class; on failure it rolls back and reports the error from the event queue.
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

class UpdateSalesOrderReportCosts
{
private EscapeDialog dialog;
private JProgressBar progressBar;
private JLabel progressLabel;
/**
 * Total rows to process, set once by init from the count query and used as the denominator in
 * setProgress.
 */
private int numberOfItems = 0;
/**
 * Rows updated so far; only the worker thread increments it, once per item after its update
 * statement.
 */
private int itemCount = 0;
/**
 * Number of updated rows between commits and between progress bar refreshes.
 */
private int commitRate = 100;
/**
 * Created in the constructor before the dialog opens, so the dialog's windowOpened listener has a
 * thread to start.
 */
private UpdateSalesOrderReportCostsThread updateSalesOrderReportCostsThread = null;

/*
****************************************************************************
Constructor
**
**	Opens progress dialog.
**
****************************************************************************
*/
UpdateSalesOrderReportCosts() throws Exception
{
	// GET NUMBER OF ITEMS

	try
	{
		// The count must be known before the dialog opens, because setProgress divides by it.
		init();
	}
	catch (Exception e)
	{
		// Rethrown unchanged, so the dialog never opens when the count fails.
		throw e;
	}

	// START SEPARATE UPDATE THREAD

	updateSalesOrderReportCostsThread = new UpdateSalesOrderReportCostsThread();
	// The thread is started once the dialog has opened, since the modal dialog blocks this call
	// until it is disposed.

	// OPEN THE PROGRESS DIALOG BOX

	progressDialog();
}

/*
****************************************************************************
Get number of items to process
****************************************************************************
*/
private void init() throws Exception
{
	// The joins up to tblProduct and the where clause match the worker's main select, so this
	// count gives the denominator for the percentage shown.
	String query = " select count(*) from "
			+ "  (((((( tblSalesOrderItem "
			// GET CUSTOMER SALES ORDER CURRENCY
			+ "  left join tblSalesOrder "
			+ "    on     tblSalesOrder.ID = tblSalesOrderItem.SalesOrderID)" 
			+ "  left join tblCustomer "
			+ "    on     tblCustomer.ID = tblSalesOrder.CustomerID)" 
			+ "  left join tblCurrency "
			+ "    on     tblCurrency.ID = tblCustomer.SalesOrderCurrencyID)" 
			// GET STOCK ITEM
			+ "  left join tblStockItem "
			+ "    on     tblStockItem.ID = tblSalesOrderItem.StockItemID)" 
			// GET PURCHASE ORDER ITEM
			+ "  left join tblPurchaseOrderItem "
			+ "    on     tblPurchaseOrderItem.PurchaseOrderID = tblStockItem.PurchaseOrderID "
			+ "   and    tblPurchaseOrderItem.ItemID = tblStockItem.PurchaseOrderItemID)"
			// GET PURCHASE ORDER
			+ "  left join tblPurchaseOrder "
			+ "    on     tblPurchaseOrder.ID = tblPurchaseOrderItem.PurchaseOrderID)"
			// GET PRODUCT ITEM
			+ "  left join tblProduct "
			+ "    on     tblProduct.ID = tblSalesOrderItem.ProductID"
			+ " where  (tblSalesOrderItem.StandardCaseCost is null "
			+ "     or  tblSalesOrderItem.MarginAdjustmentCaseCost is null)";

	// EXECUTE QUERY TO GET NUMBER OF SALES ORDER ITEMS

	try
	{
		// Runs on Params.db_statement; the worker reads through db_statement2 and db_statement3
		// and writes through db_statement.
		ResultSet resultSet = Params.db_statement.executeQuery(query);
		// count(*) yields a single row; if none comes back, numberOfItems stays 0.
		if (resultSet.next())
		{
			numberOfItems = resultSet.getInt(1);
		}
		resultSet.close();
	}
	catch (SQLException ex)
	{
		// Folds the SQL state and vendor error code into the message, since callers only see a
		// plain Exception.
		throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
	}
}

/*
****************************************************************************
Display Progress Dialog Box
****************************************************************************
*/
private void progressDialog()
{
	// The dialog is modal, so setVisible at the end of progressDialog blocks the constructor until
	// something disposes it.
	dialog = new EscapeDialog(Params.frame, "Update Sales Orders", true);

	dialog.addWindowListener(new WindowAdapter()
	{
		public void windowOpened(WindowEvent e)
		{
			// The worker ends by disposing the dialog, so it is started only once the dialog is
			// showing.
			updateSalesOrderReportCostsThread.start();
		}

		// Cancelling only clears the worker's flag; the worker finishes its current row, stops,
		// and commits what it has done.
		public void windowClosing(WindowEvent e)
		{
			if (updateSalesOrderReportCostsThread != null)
			{
				// REQUEST CANCEL OF OPERATION
				updateSalesOrderReportCostsThread.cancel();
			}
		}
	});

	// The 0 to 100 range matches the whole-number percentage computed in setProgress.
	progressBar = new JProgressBar(JProgressBar.HORIZONTAL, 0, 100);

	progressBar.setPreferredSize(new Dimension(400,25));
	progressBar.setStringPainted(true);
	progressLabel = new JLabel(" ");
	progressLabel.setFont(progressLabel.getFont().deriveFont(Font.PLAIN));
	progressLabel.setForeground(Color.black);
	
	JPanel progressPanel = new JPanel();
	progressPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5,5));
	progressPanel.add(progressBar);
	
	JPanel labelPanel = new JPanel();
	labelPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0,0));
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

	// CENTER DIALOG

	Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
	// Used only to work out the dialog's position on screen.
	Dimension dialogSize = dialog.getSize();

	// If the dialog is taller than the screen, half the screen height is used instead; for a 900
	// pixel dialog on an 800 pixel screen the height becomes 400, giving a top edge at (800 - 400)
	// / 2 = 200.
	if (dialogSize.height > screenSize.height)
	{
		dialogSize.height = screenSize.height / 2;
	}
	if (dialogSize.width > screenSize.width)
	{
		dialogSize.width = screenSize.width;
	}

	// Centres the dialog with the possibly clamped size; the dialog itself is not resized.
	dialog.setLocation((screenSize.width - dialogSize.width)/2, (screenSize.height - dialogSize.height)/2);

	// Blocks here until the worker or the error handler disposes the dialog.
	dialog.setVisible(true);
}

/*
****************************************************************************
Update Progress Dialog Progress Bar
****************************************************************************
*/
private void setProgress()
{
	// For example, 250 of 1000 items gives 25.0, shown as 25%. With no items the division is 0 /
	// 0, which gives NaN, and Math.round of NaN is 0, so the bar shows 0%.
	Double progressPct = new Double(Math.round((double) itemCount / numberOfItems * 100.0));
	int progress = progressPct.intValue();

	// SET PROGRESS BAR
	progressBar.setValue(progress);
	progressBar.setString(progress + "%");

	// UPDATE ITEM COUNT LABEL.

	NumberFormat numberFormat = NumberFormat.getInstance();
	// NumberFormat uses the default locale, so counts such as 1000 appear with grouping, for
	// example 1,000.
	progressLabel.setText("    " + numberFormat.format(itemCount)
			+ " items processed [out of " + numberFormat.format(numberOfItems) + "]");
}

/*
****************************************************************************
Display Exception Message
****************************************************************************
*/
private void updateSalesOrderReportCostsException(
					final String exceptionMessage,
					final String exceptionTitle)
{
	// PRINT MESSAGE FROM EVENT QUEUE

	EventQueue.invokeLater(new Runnable()
	{
		public void run()
		{
			// Runs on the event queue because this is called from the worker thread; disposing the
			// dialog afterwards releases the blocked constructor.
			JOptionPane.showMessageDialog(
						Params.frame,
						exceptionMessage,
						exceptionTitle,
						JOptionPane.ERROR_MESSAGE);

			// DISPOSE OF THE DIALOG

			dialog.dispose();
		}
	});
}

/*
****************************************************************************
Thread to Update Sales Order Item Costs
****************************************************************************
*/
class UpdateSalesOrderReportCostsThread extends Thread
{
	/**
	 * Cleared by cancel when the window is closing; the worker reads it once per row.
	 */
	private boolean keepRunning = true;

	/*
	************************************************************************
	Main Thread Routine
	************************************************************************
	*/
	public void run()
	{
		// On success the dialog is disposed here; on failure it is disposed by the error handler
		// after the message has been shown.
		try
		{
			// UPDATE

			updateSalesOrderReportCosts();

			// DISPOSE OF THE DIALOG

			dialog.dispose();
		}
		catch (Exception e)
		{
			// The message already holds the SQL state and error code when the failure was an
			// SQLException.
			updateSalesOrderReportCostsException(e.getMessage(), "Error");
		}
	}

	/**
	**********************************************************************
	** CANCEL RUNNING THREAD
	**********************************************************************
	*/
	public void cancel()
	{
		keepRunning = false;
	}

	/*
	************************************************************************
	Update tblSalesOrderItem Cost Records
	************************************************************************
	*/
	private void updateSalesOrderReportCosts() throws Exception
	{
		// Rows updated since the last commit, reset to 0 each time it reaches commitRate.
		int commitCount = 0;
		long salesOrderID = 0;
		long warehouseID = 0;
		long shippingCompanyID = 0;
		float distributionCharge = 0;
		int itemID = 0;
		long productID = 0;
		float totalNumCases = 0;

		// CREATE DATE FIELD

		LightDateField orderPlacedDate = new LightDateField();
		// Both date fields use the application's date settings; getDBQueryDate from
		// orderPlacedDate supplies the date literal in the later queries.
		orderPlacedDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);

		LightDateField deliveryReportDate = new LightDateField();
		deliveryReportDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);

		// GET LINE Item RECORDS

		String query = " select tblSalesOrder.ID, "
			+ "       tblSalesOrder.OrderPlacedDate, "
			+ "       tblSalesOrder.DeliveryReportDate, "
			+ "       tblSalesOrder.WarehouseID, "
			+ "       tblPurchaseOrder.ID, "
			+ "       tblPurchaseOrder.ShippingCompanyID, "
			+ "       tblSalesOrder.DistributionCharge, "
			+ "       tblSalesOrderItem.ItemID, "
			+ "       tblSalesOrderItem.ProductID, "
			+ "       tblProduct.BottlesPerCase, "
			+ "       tblProduct.VolumeOfLiquid, "
			+ "       tblSalesOrderItem.CasesOrdered, "
			+ "       tblSalesOrderItem.BottlesOrdered, "
			+ "       tblCustomer.SalesOrderCurrencyID, "
			+ "       tblCurrency.Code, "
			+ "       tblCurrency.Symbol, "
			+ "       tblSupplier.ID, "
			+ "       tblSupplier.CurrencyID, "
			+ "       tblWarehouse.HalfRateVolume, "
			+ "       tblStockItem.ID, "
			+ "       tblStockItem.RHAndDCost, "
			+ "       tblStockItem.TotalBottlesLanded, "
			+ "       tblPurchaseOrderItem.UnitCost, "
			+ "       tblPurchaseOrder.TransportCostGBP "
			+ " from   (((((((( tblSalesOrderItem "
			// GET CUSTOMER SALES ORDER DATE AND CURRENCY
			+ "       left join tblSalesOrder "
			+ "         on     tblSalesOrder.ID = tblSalesOrderItem.SalesOrderID) "
			+ "       left join tblCustomer "
			+ "         on     tblCustomer.ID = tblSalesOrder.CustomerID) "
			+ "       left join tblCurrency "
			+ "         on     tblCurrency.ID = tblCustomer.SalesOrderCurrencyID) "
			// GET STOCK ITEM
			+ "       left join tblStockItem "
			+ "         on     tblStockItem.ID = tblSalesOrderItem.StockItemID) "
			// GET PURCHASE ORDER ITEM
			+ "       left join tblPurchaseOrderItem "
			+ "         on     tblPurchaseOrderItem.PurchaseOrderID = tblStockItem.PurchaseOrderID "
			+ "        and    tblPurchaseOrderItem.ItemID = tblStockItem.PurchaseOrderItemID) "
			// GET PURCHASE ORDER
			+ "       left join tblPurchaseOrder "
			+ "         on     tblPurchaseOrder.ID = tblPurchaseOrderItem.PurchaseOrderID) "
			// GET PRODUCT ITEM
			+ "       left join tblProduct "
			+ "         on     tblProduct.ID = tblSalesOrderItem.ProductID) "
			// GET SUPPLIER CURRENCY
			+ "       left join tblSupplier "
			+ "         on     tblSupplier.ID = tblPurchaseOrder.SupplierID) "
			// GET WAREHOUSE FROM PURCHASE ORDER
			+ "       left join tblWarehouse "
			+ "         on     tblWarehouse.ID = tblPurchaseOrder.WarehouseID "
			+ " where  (tblSalesOrderItem.StandardCaseCost is null "
			+ "    or   tblSalesOrderItem.MarginAdjustmentCaseCost is null) "
			+ " order by tblSalesOrderItem.SalesOrderID, "
			+ "          tblSalesOrderItem.ItemID";
		try
		{
			// Uses its own statement because a JDBC Statement closes its open ResultSet when it
			// runs another query, and db_statement3 and db_statement are reused inside this loop.
			ResultSet resultSet2 = Params.db_statement2.executeQuery(query);

			while (resultSet2.next())
			{
				// GET SALES ORDER FIELDS
				salesOrderID = resultSet2.getLong(1);
				orderPlacedDate.setDate(resultSet2.getDate(2));
				deliveryReportDate.setDate(resultSet2.getDate(3));
				warehouseID = resultSet2.getLong(4);
				// JDBC getLong and getInt return 0 for SQL NULL, so an item without a stock item
				// or purchase order reaches the later queries with IDs of 0.
				long purchaseOrderID = resultSet2.getLong(5);
				shippingCompanyID = resultSet2.getLong(6);
				distributionCharge = resultSet2.getFloat(7);
				itemID = resultSet2.getInt(8);
				productID = resultSet2.getLong(9);
				int productBottlesPerCase = resultSet2.getInt(10);
				float productVolumeOfLiquid = resultSet2.getFloat(11);
				int wholeCasesOrdered = resultSet2.getInt(12);
				int bottlesOrdered = resultSet2.getInt(13);
				int currencyID = resultSet2.getInt(14);
				String currencyCode = resultSet2.getString(15);
				String currencySymbol = resultSet2.getString(16);
				long supplierID = resultSet2.getLong(17);
				int supplierCurrencyID = resultSet2.getInt(18);
				float halfRateVolume = resultSet2.getFloat(19);
				long stockItemID = resultSet2.getLong(20);
				float stockItemRHAndDCost = resultSet2.getFloat(21);
				int stockItemTotalBottlesLanded = resultSet2.getInt(22);
				float purchaseOrderItemUnitCost = resultSet2.getFloat(23);
				float purchaseOrderTransportCost = resultSet2.getFloat(24);

				// Whole cases plus loose bottles as a fraction of a case; 3 cases and 6 bottles at
				// 12 per case gives 3.5. A product with 0 bottles per case counts whole cases
				// only.
				totalNumCases = wholeCasesOrdered + (productBottlesPerCase == 0 ? 0F : (float) bottlesOrdered/productBottlesPerCase);

				// GET TOTAL SALES ORDER NUMBER OF CASES

				float totalSalesOrderCases = 0;
				// Sums cases over every item on the same order, including items that already have
				// costs, so the order's distribution charge can be spread per case.
				String query3 = " select tblProduct.BottlesPerCase, "
					+ "       tblSalesOrderItem.CasesOrdered, "
					+ "       tblSalesOrderItem.BottlesOrdered, "
					+ "       tblSalesOrderItem.NetTotalBottlesOrdered "
					+ " from   tblSalesOrderItem "
					+ "       left join tblProduct "
					+ "         on     tblProduct.ID = tblSalesOrderItem.ProductID "
					+ " where  tblSalesOrderItem.SalesOrderID = " + salesOrderID ;

				ResultSet resultSet3 = Params.db_statement3.executeQuery(query3);

				while (resultSet3.next())
				{
					int itemBottlesPerCase = resultSet3.getInt(1);
					int itemCasesOrdered = resultSet3.getInt(2);
					int itemBottlesOrdered = resultSet3.getInt(3);
					int netTotalBottlesOrdered = resultSet3.getInt(4);

					// Uses the same case formula as totalNumCases, so each item's share below adds
					// up across the order.
					totalSalesOrderCases += itemCasesOrdered + (itemBottlesPerCase == 0 ? 0F : (float)itemBottlesOrdered/itemBottlesPerCase);
				}

				resultSet3.close();
				
				// GET STANDARD CASE COST

				float standardCaseCost = 0;
				
				// Prices by the delivery report date when one is set; an empty date text falls
				// back to the order placed date.
				if (!deliveryReportDate.getText().equals(""))
					standardCaseCost = (float)Params.round(
									Params.getStandardCaseCost(
											productID, 
											deliveryReportDate, 
											warehouseID),
										2);
				else
					standardCaseCost = (float)Params.round(
											Params.getStandardCaseCost(
													productID, 
													orderPlacedDate, 
													warehouseID),
												2);

				// GET STANDARD TOTAL COST

				float standardTotalCost = (float)Params.round(standardCaseCost * totalNumCases, 2);

				// GET AVERAGE CASE DISTRIBUTION CHARGE

				float averageCaseDistributionCharge = 0;
				// Guards the division; for example a charge of 70 over 35 order cases gives 2.00
				// per case, and an item of 3.5 cases then gets 7.00.
				if (totalSalesOrderCases != 0)
				{
					averageCaseDistributionCharge = (float)Params.round(distributionCharge/totalSalesOrderCases, 2);
				}

				// GET AVERAGE TOTAL DISTRIBUTION CHARGE

				float averageTotalDistributionCharge = (float)Params.round(averageCaseDistributionCharge * totalNumCases, 2);

				// GET MARGIN ADJUSTMENT CASE COST

				float marginAdjustmentCaseCost = (float)Params.round(Params.getMarginAdjustmentCaseCost(
									productID,
									orderPlacedDate,
									currencyID,
									currencyCode), 2);

				// GET MARGIN ADJUSTED TOTAL COST

				float marginAdjustmentTotalCost = (float)Params.round(marginAdjustmentCaseCost * totalNumCases, 2);

				float productCost = 0;
				float shippingCost = 0;
				float rhdCost = 0;
				float rentCost = 0;
				float additionalCost = 0;
				float marketingAccrualTotal = 0;

				// Stays at 1.0 when no exchange rate is found, so supplier costs are then used as
				// they are.
				float supplierExchangeRate = (float)1.0;
				float warehouseWeeklyStorageCost = 0;

				// CALCULATE COSTS

				// GET EXCHANGE RATE FROM SUPPLIER CURRENCY TO GBP

				query3 =
					" select ExchangeRate "
					+ " from   tblExchangeRate "
					+ " where  CurrencyID = " + supplierCurrencyID
					// GET EXCHANGE RATE THAT WAS EFFECTIVE ON THE ORDER PLACED DATE
					+ " and    EffectiveDate <= " + orderPlacedDate.getDBQueryDate()
					+ " order by EffectiveDate desc";
					
				// Ordered newest first, so the first row is the latest rate effective on or before
				// the order placed date.
				resultSet3 = Params.db_statement3.executeQuery(query3);

				// GET EXCHANGE RATE

				if (resultSet3.next())
				{
					supplierExchangeRate = resultSet3.getFloat(1);
				}
				resultSet3.close();

				// GET WAREHOUSE WEEKLY STORAGE COST

				query3 = 
					" select Cost "
					+ " from   tblWarehouseWeeklyStorage"
					+ " where  WarehouseID = " + warehouseID 
					+ " and    (SupplierID is null or SupplierID = 0 or SupplierID = " + supplierID + ")"
					+ " and    EffectiveDate <= " + orderPlacedDate.getDBQueryDate()
					// ORDER BY SupplierID TO GIVE PREFERENCE TO SUPPLIER RATE OVER DEFAULT
					+ " order by SupplierID desc, EffectiveDate desc";

				// Takes the first row only; the existing ordering puts supplier-specific rates
				// ahead of default rows, then the latest effective date first.
				resultSet3 = Params.db_statement3.executeQuery(query3);
				if (resultSet3.next())
				{
					warehouseWeeklyStorageCost = resultSet3.getFloat(1);
					// IF HALF RATE STORAGE COST APPLIES, DIVIDE WEEKLY STORAGE COST BY 2
					if (halfRateVolume != 0 && (productBottlesPerCase * productVolumeOfLiquid) <= halfRateVolume)
					{
						// Half rate applies when bottles per case times liquid volume does not
						// exceed the warehouse limit; for example 12 bottles of 0.75 give 9, so a
						// limit of 9 halves the cost. A limit of 0 turns this off.
						warehouseWeeklyStorageCost = warehouseWeeklyStorageCost * 0.5F;
					}
				}
				resultSet3.close();

				// GET ADDITIONAL COSTS
			
				query3 =
					" select SUM(CostPerBottle) "
					+ " from   tblStockItemAdditionalCost "
					+ " where  StockItemID = " + stockItemID 
					+ " and    EffectiveDate <= " + orderPlacedDate.getDBQueryDate();

				resultSet3 = Params.db_statement3.executeQuery(query3);

				if (resultSet3.next())
				{
					// SUM over no rows returns a single NULL, which getFloat reads as 0, so
					// additionalCost stays 0. For example 0.10 per bottle for 3 cases of 12 plus 6
					// bottles gives 0.10 x 42 = 4.20.
					float additionalCostPerBottle = resultSet3.getFloat(1);
					additionalCost = (float)Params.round(
								additionalCostPerBottle *
									(bottlesOrdered + (wholeCasesOrdered * (float)productBottlesPerCase)),
								2);
				}
				resultSet3.close();
			
				// GET TOTAL NUMBER OF CASES ON Purchase Order
				int purchaseOrderTotalNumCases = 0;

				query3 = 
					" select SUM(CasesOrdered) "
					+ " from   tblPurchaseOrderItem "
					+ " where  PurchaseOrderID = " + purchaseOrderID;
				
				resultSet3 = Params.db_statement3.executeQuery(query3);

				if (resultSet3.next())
				{
					// Total cases on the whole purchase order, used to spread its transport cost
					// per case; no items gives 0.
					purchaseOrderTotalNumCases = resultSet3.getInt(1);
				}
				resultSet3.close();

				// GET WEEKS IN WAREHOUSE 
				
				int stockItemWeeksInWarehouse = Params.getWeeksInWarehouse(stockItemID, deliveryReportDate);
					
				// CONVERT COSTS IN SUPPLIER CURRENCY INTO GBP
				float purchaseOrderUnitCostGBP = purchaseOrderItemUnitCost * supplierExchangeRate;

				// Float division; for example a transport cost of 500 over 200 purchase order
				// cases gives 2.50 per case.
				float shippingCostPerCase = (float)Params.round(purchaseOrderTransportCost/purchaseOrderTotalNumCases, 2);

				// PRODUCT COST IN GBP
				productCost = (float)Params.round(			
								(purchaseOrderUnitCostGBP * wholeCasesOrdered)
								+ (productBottlesPerCase == 0 ? 0F : purchaseOrderUnitCostGBP * bottlesOrdered/productBottlesPerCase), 2);
		
				// SHIPPING COST
				shippingCost = (float)Params.round(			
								(shippingCostPerCase * wholeCasesOrdered)
								+ (productBottlesPerCase == 0 ? 0F : shippingCostPerCase * bottlesOrdered/productBottlesPerCase), 2);

				// RHD COST
				rhdCost = (float)Params.round(
	    						(stockItemRHAndDCost / stockItemTotalBottlesLanded )
									* (bottlesOrdered 
									+ (wholeCasesOrdered * (float)productBottlesPerCase)),
								2);

				// RENT COST
				rentCost = (float)Params.round(
								warehouseWeeklyStorageCost
								* stockItemWeeksInWarehouse
								* totalNumCases,
							2);

				// GET MARKETING ACCRUAL

				query3 =
					" select AccrualPerCase "
					+ " from   tblProductMarketingAccrual"
					+ " where  ProductID = " + productID
					+ " and    EffectiveDate <= " + orderPlacedDate.getDBQueryDate()
					+ " order by EffectiveDate desc";

				// Newest accrual effective on or before the order placed date; when none is found
				// the total stays 0.
				resultSet3 = Params.db_statement3.executeQuery(query3);
				if (resultSet3.next())
				{
					float amountPerCase = resultSet3.getFloat(1);
					// Same case count as totalNumCases, worked out again here.
					float casesOrdered = wholeCasesOrdered + (productBottlesPerCase == 0 ? 0F : (float)bottlesOrdered/productBottlesPerCase);
					marketingAccrualTotal =  casesOrdered * amountPerCase;

				}
				resultSet3.close();
	
				// SAVE COSTS TO SALES ORDER ITEM

				String update = " update tblSalesOrderItem set "
						+ "    StandardCaseCost = " + standardCaseCost
						+ ",        StandardTotalCost = " + standardTotalCost
						+ ",        AverageCaseDistributionCharge = " + averageCaseDistributionCharge
						+ ",        AverageTotalDistributionCharge = " + averageTotalDistributionCharge 
						+ ",        MarginAdjustmentCaseCost = " + marginAdjustmentCaseCost
						+ ",        MarginAdjustmentTotalCost = " + marginAdjustmentTotalCost 
						+ ",        ProductCost = " + productCost
						+ ",        ShippingCost = " + shippingCost
						+ ",        RHDCost = " + rhdCost
						+ ",        RentCost = " + rentCost
						+ ",        AdditionalCost = " + additionalCost
						+ ",        MarketingAccrualTotal = " + marketingAccrualTotal
						+ " where  SalesOrderID = " + salesOrderID
						+ " and    ItemID = " + itemID;
				// Keyed by SalesOrderID and ItemID, so only this item's row changes; once both
				// cost columns are filled the row no longer matches the main query's filter.
				Params.db_statement.executeUpdate(update);

				// UPDATE ITEM COUNT

				itemCount++;

				// COMMIT AND UPDATE PROGRESS DISPLAY PERIODICALLY

				commitCount++;
				// Commits in batches of commitRate rows and refreshes progress only then, so the
				// bar moves in steps of 100 items plus a final refresh after the loop.
				if (commitCount == commitRate)
				{
					// COMMIT DATABASE UPDATES
					Params.db.commit();
					// UPDATE PROGRESS
					UpdateSalesOrderReportCosts.this.setProgress();
					// Restarts the batch count after each commit.
					commitCount = 0;
				}
			
				// CHECK WHETHER OPERATION CANCELLED

				if (!keepRunning)
				{
					// END ITEM PROCESSING LOOP 
					break;
				}

				// SLEEP AFTER UPDATING COSTS

				sleep(0, 1);
			}
			// Reached after the last row or after a cancel, so the commit below keeps every row
			// updated so far in either case.
			resultSet2.close();

			Params.db.commit();
		}
		catch (SQLException ex)
		{
			try
			{
				// Rolls back only the rows since the last commit; earlier batches stay committed.
				Params.db.rollback();
			}
			catch (SQLException sqlEx)
			{
			}
			// Any failure during rollback is ignored so that the original database error is the
			// one reported.
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}
		catch (Exception e)
		{
			try
			{
				Params.db.rollback();
			}
			catch (SQLException sqlEx)
			{
			}
			// Other exceptions, such as those from the Params cost helpers, are rethrown unchanged
			// after the same rollback.
			throw e;
		}
		// Final refresh so the last partial batch is counted; it is skipped when an exception has
		// been thrown.
		UpdateSalesOrderReportCosts.this.setProgress();
	}
}
}
