package com.welrira.hsl;

import com.welrira.textfields.AutoCompleteComboBox;
import com.welrira.textfields.LightDateField;
import com.standbysoft.component.date.swing.JDatePicker;
import java.io.File;
import java.io.FileOutputStream;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Vector;

import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFFont;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * Exports the customer P&L report to an Excel workbook. The background writer thread builds the
 * sheet row by row from the sales, purchase, marketing invoice and POS order data, and writes the file.
 */
public class ExportCustomerPLToExcel
{

	private String reportTitle = "Customer P&L Report";
	private int recordCount = 0;

	private JDatePicker dateFromParam;
	private JDatePicker dateToParam;
	private AutoCompleteComboBox customerGroupParam = new AutoCompleteComboBox(new Vector<>());
	private AutoCompleteComboBox customerParam = new AutoCompleteComboBox(new Vector<>());
	private File exportFile = null;

	private boolean restrictCustomerPLReportBySalesRep = false;

	/**
	 * A kit total merged across POS orders. Quantity and amount grow as more orders of the same
	 * kit ID are found.
	 */
	private class POSKit
	{
		private long kitID;
		private String kitName;
		private int quantity;
		private float totalAmount;
	
		POSKit()
		{
		}

		POSKit(long kitID, String kitName, int quantity, float totalAmount)
		{
			this.kitID=kitID;
			this.kitName=kitName;
			this.quantity=quantity;
			this.totalAmount=totalAmount;
		}
		public long getKitID()
		{
			return kitID;
		}
		public String getKitName()
		{
			return kitName;
		}
		public int getQuantity()
		{
			return quantity;
		}
		public float getTotalAmount()
		{
			return totalAmount;
		}
		public void setQuantity(int quantity)
		{
			this.quantity=quantity;
		}
		public void setTotalAmount(float totalAmount)
		{
			this.totalAmount=totalAmount;
		}
	}
	
	/**************************************************************************/
	/* Write Excel file class													  */
	/**************************************************************************/
	class WriteFileThread extends Thread 
		{
			/**
			 * Cleared from outside to stop the export. It is checked once per sales row.
			 */
			private boolean keepRunning=true;
			private XSSFWorkbook workBook=null;
			private XSSFSheet workSheet=null;
			private XSSFRow row=null;
			private XSSFFont titleFont=null;
			private XSSFFont normalFont=null;
			private XSSFFont boldFont=null;
			private XSSFCellStyle titleStyle=null;
			private XSSFCellStyle titleCenterStyle=null;
			private XSSFCellStyle normalStyle=null;
			private XSSFCellStyle normalCenterStyle=null;
			private XSSFCellStyle wrapStyle=null;
			private XSSFCellStyle amountStyle=null;
			private XSSFCellStyle numberStyle=null;
			private XSSFCellStyle boldAmountStyle=null;
			/**
			 * Customers already printed with their own sales section. They are never deducted
			 * again as related customers.
			 */
			private Vector<Long> includedCustomerIDs=new Vector();
			/**
			 * Customers linked to the current group through primary RTM or head-office IDs.
			 */
			private Vector<Long> relatedCustomerIDs=new Vector();
			/**
			 * 1-based Excel rows of wholesaler total lines, filled by supplyingWholesalerOrders.
			 */
			private Vector<Integer> supplyingWholesalerOrderTotalLines=new Vector();

			/**
			 * Builds the whole customer P&L sheet in one pass over sales order items, then writes
			 * it to exportFile. It throws Exception carrying SQL details on database errors.
			 */
			private void createFile() throws Exception
			{
				int rowId=0;
				LightDateField dateFrom=new LightDateField();		
				dateFrom.setDisplayFormat(Params.dateFormat,Params.dateDelimiter,Params.dateDBFormat);
				dateFrom.setDate(dateFromParam.getSelectedDate());
				LightDateField dateTo=new LightDateField();		
				dateTo.setDisplayFormat(Params.dateFormat,Params.dateDelimiter,Params.dateDBFormat);
				dateTo.setDate(dateToParam.getSelectedDate());
				LightDateField orderPlacedDate=new LightDateField();		
				orderPlacedDate.setDisplayFormat(Params.dateFormat,Params.dateDelimiter,Params.dateDBFormat);
				LightDateField currentOrderPlacedDate=new LightDateField();		
				currentOrderPlacedDate.setDisplayFormat(Params.dateFormat,Params.dateDelimiter,Params.dateDBFormat);
				LightDateField invoiceDate=new LightDateField();		
				invoiceDate.setDisplayFormat(Params.dateFormat,Params.dateDelimiter,Params.dateDBFormat);
				LightDateField posOrderPlacedDate=new LightDateField();		
				posOrderPlacedDate.setDisplayFormat(Params.dateFormat,Params.dateDelimiter,Params.dateDBFormat);

				// The export path is taken from Params from the report title, before any data is
				// read.
				exportFile = Params.getReportFile(reportTitle);
				workBook = new XSSFWorkbook();
				workSheet = workBook.createSheet();
		
				titleFont = workBook.createFont();
				titleFont.setFontName("Tahoma");
				titleFont.setFontHeightInPoints((short)8);
				titleFont.setBoldweight(Font.BOLDWEIGHT_BOLD);
				normalFont = workBook.createFont();
				normalFont.setFontName("Tahoma");
				normalFont.setFontHeightInPoints((short)8);
				boldFont = workBook.createFont();
				boldFont.setFontName("Tahoma");
				boldFont.setFontHeightInPoints((short)8);
				boldFont.setBoldweight(Font.BOLDWEIGHT_BOLD);
				String amountFormat="#,##0.00";

				// Styles must exist before any setCell call, since every cell refers to one of
				// them.
				setCellStyles(amountFormat);
	
				row = workSheet.createRow(rowId);
				// The title is merged across columns A..J. Each cell in the range gets the title
				// style so the merged area is styled throughout.
				workSheet.addMergedRegion(new CellRangeAddress(rowId,rowId,0,9));
				setCell(row,(short)0,titleStyle,reportTitle + " From " + dateFromParam.getText() + " To " + dateToParam.getText());
				setCell(row,(short)1,titleStyle,"");
				setCell(row,(short)2,titleStyle,"");
				setCell(row,(short)3,titleStyle,"");
				setCell(row,(short)4,titleStyle,"");
				setCell(row,(short)5,titleStyle,"");
				setCell(row,(short)6,titleStyle,"");
				setCell(row,(short)7,titleStyle,"");
				setCell(row,(short)8,titleStyle,"");
				setCell(row,(short)9,titleStyle,"");
				rowId++;
				rowId++;

				long currentCustomerGroupID=0;
				String currentCustomerGroupName="";
				long currentCustomerID=0;
				String currentCustomerName="";
				int currentCustomerCurrencyID=0;
				long currentProductCategoryID=0;
				String currentProductCategoryName="";
				long currentProductID=0;
				String currentProductDescription="";
				float currentInBondPricePerCase=0;
				float currentDutyPaidPricePerBottle=0;
				float currentDutyPaidPricePerCase=0;
				float currentDistributionCostPerCase=0;
				float currentTotalCostPerCase=0;
				float currentCustomerSalePricePerCase=0;
				float currentProfitPerCase=0;
				float currentSalesOrderCases=0;
				int firstCustomerDataRow=0;
				String customerGroupTotals="";
				boolean newCustomerGroup=false;

				int productCount=0;
				float productInBondPricePerCase=0;
				float productDutyPerBottle=0;
				float productDutyPaidPricePerCase=0;
				float productDistributionCostPerCase=0;
				float productTotalCostPerCase=0;
				float productCustomerSalePricePerCase=0;
				float productProfitPerCase=0;

				float averageInBondPricePerCase=0;
				float averageDutyPerBottle=0;
				float averageDutyPaidPricePerCase=0;
				float averageDistributionCostPerCase=0;
				float averageTotalCostPerCase=0;
				float averageCustomerSalePricePerCase=0;
				float averageProfitPerCase=0;
	
				boolean prevRowZeroSalePrice=false;

				try
				{
					String query=" select tblCustomer.ID,\t tblCustomer.TradingName,        tblCustomer.PrimaryRTMCustomerID,        tblCustomer.HOCustomerID,        tblCustomer.SalesOrderCurrencyID,\t tblProductCategory.ID,\t tblProductCategory.Name,\t tblProduct.ID,\t tblProduct.Description,\t tblProduct.VolumeOfLiquid,\t tblProduct.AlcoholByVolume,\t tblProduct.BottlesPerCase,\t tblProduct.CaseDuty,\t tblPurchaseOrder.ID,\t tblPurchaseOrder.PurchaseOrderNumber,\t tblPurchaseOrder.SupplierPalletCost,\t tblPurchaseOrder.TransportCost,\t tblPurchaseOrder.SupplierCurrencyExchangeRate,\t tblPurchaseOrder.ShippingCoCurrencyExchangeRate,\t tblStockItem.RotationNumber,\t tblStockItem.RHAndDCost,\t tblStockItem.DutyPaid,\t tblPurchaseOrderItem.UnitCost,\t tblPurchaseOrderItem.TotalBottlesReceived,\t tblSupplier.CurrencyID,\t tblShippingCompany.CurrencyID,\t tblSalesOrder.ID,\t tblSalesOrder.SalesOrderNumber,\t tblSalesOrder.OrderPlacedDate,\t tblSalesOrder.DistributionCharge,\t tblSalesOrderItem.CasesOrdered,\t tblSalesOrderItem.BottlesOrdered,\t tblSalesOrderItem.NetTotalBottlesOrdered,\t tblSalesOrderItem.UnitPrice,\t tblSalesOrderItem.UnitDuty,        tblCustomer.DutyStatusID from   ((((((((tblSalesOrderItem left join tblSalesOrder on     tblSalesOrder.ID = tblSalesOrderItem.SalesOrderID) left join tblProduct on     tblProduct.ID = tblSalesOrderItem.ProductID) left join tblProductCategory on     tblProductCategory.ID = tblProduct.ProductCategoryID) left join tblCustomer on     tblCustomer.ID = tblSalesOrder.CustomerID) left join tblStockItem on     tblStockItem.ID = tblSalesOrderItem.StockItemID) left join tblPurchaseOrderItem on     tblPurchaseOrderItem.PurchaseOrderID = tblStockItem.PurchaseOrderID and    tblPurchaseOrderItem.ItemID = tblStockItem.PurchaseOrderItemID) left join tblPurchaseOrder on     tblPurchaseOrder.ID = tblPurchaseOrderItem.PurchaseOrderID) left join tblSupplier on     tblSupplier.ID = tblPurchaseOrder.SupplierID) left join tblShippingCompany on     tblShippingCompany.ID = tblPurchaseOrder.ShippingCompanyID where  tblSalesOrder.OrderPlacedDate between " + dateFrom.getDBQueryDate() + "\t\t\t\t\t   and " + dateTo.getDBQueryDate() + " and \t (tblSalesOrderItem.CasesOrdered > 0 or\t  tblSalesOrderItem.BottlesOrdered > 0)";
					// Selection index 0 applies no group filter.
					if (customerGroupParam.getSelectedIndex()>0)
						query=query+" and\t tblCustomer.ID in (select CustomerID from tblCustomerGroups where CustomerGroupID = " + getCustomerGroupID((String)customerGroupParam.getSelectedItem()) + ")";
					// Selection index 0 applies no customer filter.
					if (customerParam.getSelectedIndex()>0)
						query=query+" and    tblCustomer.ID = " + getCustomerID((String)customerParam.getSelectedItem());
					// When restricted, only customers whose SalesRep is the logged-in user are
					// reported.
					if (restrictCustomerPLReportBySalesRep)
						query=query+" and    tblCustomer.SalesRep = '" + Params.userID + "'";
					// Every group, customer, product and category change detection below depends
					// on this sort order. Changing it splits subtotals across rows.
					query=query+" order by\ttblCustomer.TradingName,\t\ttblProductCategory.Name,\t\ttblProduct.Description,           tblSalesOrderItem.UnitPrice";
					ResultSet resultSet=Params.db_statement.executeQuery(query);
					while(resultSet.next())
					{
						// IDs are read with getInt and widened to long. 0 stands for "none"
						// throughout the change checks.
						long customerID=resultSet.getInt(1);
						String customerName=resultSet.getString(2);
						long primaryRTMCustomerID=resultSet.getInt(3);
						long headOfficeCustomerID=resultSet.getInt(4);
						int customerCurrencyID=resultSet.getInt(5);
						long productCategoryID=resultSet.getLong(6);
						String productCategory=resultSet.getString(7);
						long productID=resultSet.getLong(8);
						String productDescription=resultSet.getString(9);
						resultSet.getFloat(10);
						resultSet.getFloat(11);
						int bottlesPerCase=resultSet.getInt(12);
						float productCaseDuty=resultSet.getFloat(13);
						long purchaseOrderID=resultSet.getLong(14);
						String purchaseOrderNumber=resultSet.getString(15);
						float purchaseOrderPalletCost=resultSet.getFloat(16);
						float purchaseOrderTransportCost=resultSet.getFloat(17);
						float supplierExchangeRate=resultSet.getFloat(18);
						float shippingCoExchangeRate=resultSet.getFloat(19);
						resultSet.getString(20);
						float RHAndDCost=resultSet.getFloat(21);
						resultSet.getString(22);
						float purchaseOrderUnitCost=resultSet.getFloat(23);
						int purchaseOrderBottlesReceived=resultSet.getInt(24);
						int supplierCurrencyID=resultSet.getInt(25);
						int shippingCompanyCurrencyID=resultSet.getInt(26);
						long salesOrderID=resultSet.getLong(27);
						String salesOrderNumber=resultSet.getString(28);
						orderPlacedDate.setDate(resultSet.getDate(29));
						float salesOrderDistributionCharge=resultSet.getFloat(30);
						int wholeCasesOrdered=resultSet.getInt(31);
						int bottlesOrdered=resultSet.getInt(32);
						int netTotalBottlesOrdered=resultSet.getInt(33);
						float salesOrderUnitPrice=resultSet.getFloat(34);
						float salesOrderUnitDuty=resultSet.getFloat(35);
						int customerDutyStatusID=resultSet.getInt(36);

						long customerGroupID=0;
						String customerGroupName="";
		
						// Only the customer's main group (MainGroup = 'T') is used. With no main
						// group, ID 0 and an empty name mean no group heading or totals are
						// written.
						String query2=" select tblCustomerGroup.ID,\t     tblCustomerGroup.Name from   tblCustomerGroup left join tblCustomerGroups on     tblCustomerGroups.CustomerGroupID = tblCustomerGroup.ID where  tblCustomerGroups.CustomerID = " + customerID + " and    tblCustomerGroups.MainGroup = 'T'";
						ResultSet resultSet2=Params.db_statement2.executeQuery(query2);
						if (resultSet2.next())
						{
							customerGroupID=resultSet2.getInt(1);
							customerGroupName=resultSet2.getString(2);
						}
						resultSet2.close();
					
						// A stored rate of 0 means none was recorded on the purchase order. The
						// rate then defaults to 1, and is replaced by the latest exchange rate
						// effective on or before the sales order date when one exists.
						if (supplierExchangeRate==0)
						{
							supplierExchangeRate=1;
							query2=" select ExchangeRate from   tblExchangeRate where  CurrencyID = " + supplierCurrencyID + " and    EffectiveDate <= " + orderPlacedDate.getDBQueryDate() + " order by EffectiveDate desc";
							resultSet2=Params.db_statement2.executeQuery(query2);
							if (resultSet2.next())
							{
								supplierExchangeRate=resultSet2.getFloat(1);
							}
							resultSet2.close();
						}
						
						// Same fallback as the supplier rate, using the shipping company's
						// currency.
						if (shippingCoExchangeRate==0)
						{
							shippingCoExchangeRate=1;
							query2=" select ExchangeRate from   tblExchangeRate where  CurrencyID = " + shippingCompanyCurrencyID + " and    EffectiveDate <= " + orderPlacedDate.getDBQueryDate() + " order by EffectiveDate desc";
							resultSet2=Params.db_statement2.executeQuery(query2);
							if (resultSet2.next())
							{
								shippingCoExchangeRate=resultSet2.getFloat(1);
							}
							resultSet2.close();
						}
					
						boolean addDutyToOrders=false;
						// The duty-status ID indexes a per-location table. Location 0 uses the UK
						// table, location 1 the IRE table, and any other location leaves duty
						// unadded.
						if (Params.location==0)
							addDutyToOrders=Params.addDutyToOrders_UK[customerDutyStatusID];
						else if (Params.location==1)
							addDutyToOrders=Params.addDutyToOrders_IRE[customerDutyStatusID];
					
						// Product case duty is added only when the order line carries none and the
						// customer's duty status calls for it.
						if (salesOrderUnitDuty==0 && addDutyToOrders)
							salesOrderUnitDuty=productCaseDuty;
				
						float purchaseOrderBottleCost=(float)Params.round(purchaseOrderUnitCost/bottlesPerCase,2);
						// Worked example: unit cost 60.00 per case at rate 1.2 gives 72.00 per
						// case, and 6.00 per bottle at 12 per case.
						float pricePerCase=(float)Params.round(purchaseOrderUnitCost*supplierExchangeRate,2);
						float pricePerBottle=(float)Params.round(pricePerCase/bottlesPerCase,2);

						int totalPurchaseOrderBottles=0;
						int totalSalesOrderBottles=0;
						float totalSalesOrderCases=0;
						int totalNetSalesOrderBottles=0;
						float totalNetSalesOrderCases=0;

						query2=" select tblProduct.BottlesPerCase,\t tblPurchaseOrderItem.CasesOrdered,\t tblPurchaseOrderItem.BottlesOrdered from   tblPurchaseOrderItem left join tblProduct on     tblProduct.ID = tblPurchaseOrderItem.ProductID where  tblPurchaseOrderItem.PurchaseOrderID = " + purchaseOrderID;					
						resultSet2=Params.db_statement2.executeQuery(query2);
						while(resultSet2.next())
						{							
							resultSet2.getInt(1);
							resultSet2.getInt(2);
							int itemBottlesOrdered=resultSet2.getInt(3);
							
							totalPurchaseOrderBottles=totalPurchaseOrderBottles+itemBottlesOrdered;
						}
						resultSet2.close();

						query2=" select tblProduct.BottlesPerCase,\t tblSalesOrderItem.CasesOrdered,\t tblSalesOrderItem.BottlesOrdered,\t tblSalesOrderItem.NetTotalBottlesOrdered from   tblSalesOrderItem left join tblProduct on     tblProduct.ID = tblSalesOrderItem.ProductID where  tblSalesOrderItem.SalesOrderID = " + salesOrderID;					
						resultSet2=Params.db_statement2.executeQuery(query2);
						while(resultSet2.next())
						{							
							int itemBottlesPerCase=resultSet2.getInt(1);
							int itemCasesOrdered=resultSet2.getInt(2);
							int itemBottlesOrdered=resultSet2.getInt(3);
							int itemNetTotalBottlesOrdered=resultSet2.getInt(4);
							
							totalSalesOrderBottles=totalSalesOrderBottles+(itemCasesOrdered*itemBottlesPerCase)+itemBottlesOrdered;
							// Counts all items on the whole sales order, case and loose bottles
							// alike, so distribution is shared by every product. Example: 2 cases
							// + 6 bottles at 12 per case = 2.5.
							totalSalesOrderCases=totalSalesOrderCases+(itemCasesOrdered+((float)itemBottlesOrdered/(float)itemBottlesPerCase));

							totalNetSalesOrderBottles=totalNetSalesOrderBottles+itemNetTotalBottlesOrdered;
							totalNetSalesOrderCases=totalNetSalesOrderCases+((float)itemNetTotalBottlesOrdered/(float)itemBottlesPerCase);
						}
						resultSet2.close();
					
						// Pallet and transport costs of the whole purchase order are spread over
						// all bottles on it. Example: pallet 120 × 1.2 / 600 bottles = 0.24;
						// transport 60 × 1.0 / 600 = 0.10.
						float palletCostPerBottle=(float)Params.round((purchaseOrderPalletCost*supplierExchangeRate)/totalPurchaseOrderBottles,2);
						float transportPerBottle=(float)Params.round((purchaseOrderTransportCost*shippingCoExchangeRate)/totalPurchaseOrderBottles,2);
						// RH&D cost is spread over bottles received on this purchase-order item,
						// not over all bottles ordered. Example: 30 / 300 = 0.10.
						float RHAndDPerBottle=(float)Params.round(RHAndDCost/purchaseOrderBottlesReceived,2);
						float dutyPerBottle=salesOrderUnitDuty/bottlesPerCase;
						// Continuing the example: 6.00 + 0.24 + 0.10 + 0.10 = 6.44 per bottle, or
						// 77.28 per case.
						float inBondPricePerBottle=pricePerBottle+palletCostPerBottle+transportPerBottle+RHAndDPerBottle;
						float inBondPricePerCase=inBondPricePerBottle*bottlesPerCase;
						// Adding 30.00 case duty gives a duty-paid case price of 107.28.
						float dutyPaidPricePerCase=inBondPricePerCase+salesOrderUnitDuty;
						float dutyPaidPricePerBottle=dutyPaidPricePerCase/bottlesPerCase;
						float distributionCostPerCase=0;
						// Guards the division when the order has no cases at all. Example: a
						// charge of 20.00 over 10 cases gives 2.00.
						if (totalSalesOrderCases>0)
							distributionCostPerCase=(float)Params.round(salesOrderDistributionCharge/totalSalesOrderCases,2);
						float totalCostPerCase=dutyPaidPricePerCase+distributionCostPerCase;
						float customerSalePricePerCase=salesOrderUnitPrice;
						// Continuing: total cost 109.28 against a sale price of 130.00 gives a
						// profit of 20.72 per case.
						float profitPerCase=customerSalePricePerCase-totalCostPerCase;

						System.out.println("\nproductDescription:"+productDescription);
						System.out.println("salesOrderNumber:"+salesOrderNumber);
						System.out.println("customerSalePricePerCase:"+customerSalePricePerCase);
						System.out.println("\tPO number:"+purchaseOrderNumber);
						System.out.println("\tBottle price:"+pricePerBottle);
						System.out.println("\tBottle pallet cost:"+palletCostPerBottle);
						System.out.println("\tBottle transport cost:"+transportPerBottle);
						System.out.println("\tBottle RH&D cost:"+RHAndDPerBottle);
						System.out.println("\tIB bottle price:"+inBondPricePerBottle);
						System.out.println("IB case price:"+inBondPricePerCase);
						System.out.println("costPerCase:"+totalCostPerCase);
						System.out.println("profitPerCase:"+profitPerCase);

						System.out.println("netCasesOrdered:"+((float)netTotalBottlesOrdered/(float)bottlesPerCase));
					
						//Sub total cells
						if (customerID!=currentCustomerID)
						{
							// Closes the previous customer's last product before its totals.
							// currentProductID 0 means no product has been seen yet.
							if (currentProductID!=0)
							{
								averageInBondPricePerCase=(float)Params.round((float)productInBondPricePerCase/productCount,2);
								averageDutyPerBottle=(float)Params.round((float)productDutyPerBottle/productCount,2);
								averageDutyPaidPricePerCase=(float)Params.round((float)productDutyPaidPricePerCase/productCount,2);
								averageDistributionCostPerCase=(float)Params.round((float)productDistributionCostPerCase/productCount,2);
								averageTotalCostPerCase=(float)Params.round((float)productTotalCostPerCase/productCount,2);
								averageCustomerSalePricePerCase=(float)Params.round((float)productCustomerSalePricePerCase/productCount,2);
								averageProfitPerCase=(float)Params.round((float)productProfitPerCase/productCount,2);
							
								int prodBottlesPerCase=0;
								int totalNetTotalBottlesOrdered=0;
								float totalCasesSold=0;
								query2=" select tblProduct.BottlesPerCase,\t sum(tblSalesOrderItem.CasesOrdered),\t sum(tblSalesOrderItem.BottlesOrdered),\t sum(tblSalesOrderItem.NetTotalBottlesOrdered) from\t (tblSalesOrderItem left join tblSalesOrder on     tblSalesOrder.ID = tblSalesOrderItem.SalesOrderID) left join tblProduct on     tblProduct.ID = tblSalesOrderItem.ProductID where\t tblSalesOrder.CustomerID = " + currentCustomerID + " and\t tblSalesOrderItem.ProductID = " + currentProductID + " and\t tblSalesOrder.OrderPlacedDate between " + dateFrom.getDBQueryDate() + "\t\t\t\t       and " + dateTo.getDBQueryDate();
								// The price filter here follows the unit price of the row that
								// triggered the customer change, not the product being closed.
								if (salesOrderUnitPrice==0)
									query2=query2+" and    tblSalesOrderItem.UnitPrice = 0";
								else
									query2=query2+" and    tblSalesOrderItem.UnitPrice > 0";
								query2=query2+" group by tblProduct.BottlesPerCase";
								resultSet2=Params.db_statement2.executeQuery(query2);
								if (resultSet2.next())
								{							
									prodBottlesPerCase=resultSet2.getInt(1);
									resultSet2.getFloat(2);
									resultSet2.getFloat(3);
									totalNetTotalBottlesOrdered=resultSet2.getInt(4);
									
									totalCasesSold=(float)totalNetTotalBottlesOrdered/(float)prodBottlesPerCase;
								}
								resultSet2.close();

								float totalProfit=averageProfitPerCase*totalCasesSold;
										
								row = workSheet.createRow(rowId);
								setCell(row,(short)0,normalStyle,currentProductDescription);
								setCell(row,(short)1,amountStyle,averageInBondPricePerCase);
								setCell(row,(short)2,amountStyle,averageDutyPerBottle);
								setCell(row,(short)3,amountStyle,averageDutyPaidPricePerCase);
								setCell(row,(short)4,amountStyle,averageDistributionCostPerCase);
								setCell(row,(short)5,amountStyle,averageTotalCostPerCase);
								setCell(row,(short)6,amountStyle,averageCustomerSalePricePerCase);
								setCell(row,(short)7,amountStyle,averageProfitPerCase);
								setCell(row,(short)8,amountStyle,(float)totalCasesSold);
								setCell(row,(short)9,amountStyle,(float)totalProfit);
								rowId++;
							}
							currentProductCategoryID=0;
							// Skipped for the very first row, when no customer has been started.
							if (currentCustomerID!=0)
							{
								// This is the 1-based Excel address of the totals row about to be
								// written at index rowId. A later "After Marketing" or "After POS"
								// row replaces it, so the group total always picks up the
								// customer's last running total.
								String totalCell="J"+(rowId+1);
								int customerTotalsLine=rowId;
								row = workSheet.createRow(rowId);
								// The range starts at firstCustomerDataRow, which is already a
								// 1-based Excel row number. It ends at J+rowId: rowId is the
								// 0-based index of this totals row, which is also the 1-based
								// number of the row above it. Example: product rows at indexes
								// 6..8 give SUM(J7:J9) on index 9.
								setCellFormula(row,(short)9,boldAmountStyle,"SUM(J"+firstCustomerDataRow+":J"+rowId+")");
								rowId++;
								rowId++;

								// Marks this customer as printed so group totals do not deduct its
								// costs again.
								includedCustomerIDs.addElement(new Long(currentCustomerID));
								// Writes the supplying wholesaler order sections and returns the
								// next free row index.
								rowId=supplyingWholesalerOrders(currentCustomerID,rowId);
								if (!supplyingWholesalerOrderTotalLines.isEmpty())
								{
									String totalLinesFormula="";
									for (int i=0;i<supplyingWholesalerOrderTotalLines.size();i++)
									{
										int row=supplyingWholesalerOrderTotalLines.elementAt(i);
										if (!totalLinesFormula.equals(""))
											totalLinesFormula=totalLinesFormula+"+";
										totalLinesFormula=totalLinesFormula+"J"+row;
									}

									// This converts the 0-based index of the customer totals row
									// into its Excel row number. The new row then adds the
									// wholesaler total rows to it, e.g. J10+(J15+J22).
									int prevCustomerTotalsLine=customerTotalsLine+1;
									customerTotalsLine=rowId;;
									row = workSheet.createRow(rowId);
									// supplyingWholesalerOrders has already filled
									// supplyingWholesalerOrderTotalLines with 1-based row numbers,
									// so they are used here without adding 1.
									setCellFormula(row,(short)9,boldAmountStyle,"J"+prevCustomerTotalsLine+"+("+totalLinesFormula+")");
									rowId++;
									rowId++;
								}
							
								//Marketing Costs
								int invoiceLine=0;
								int firstInvoiceLine=0;
								query2=" select tblCustomer.ID,        tblMarketingInvoice.InvoiceDate,        tblMarketingInvoice.InvoiceNumber,        tblMarketingInvoice.InvoiceAmount,        tblMarketingInvoice.Notes from   tblMarketingInvoice left join tblCustomer on     tblCustomer.ID = tblMarketingInvoice.CustomerID where  tblMarketingInvoice.CustomerID = " + currentCustomerID + " and    tblMarketingInvoice.InvoiceDate between " + dateFrom.getDBQueryDate() + "                                        and " + dateTo.getDBQueryDate() + " order by tblMarketingInvoice.InvoiceDate";
								resultSet2=Params.db_statement2.executeQuery(query2);
								while(resultSet2.next())
								{							
									resultSet2.getLong(1);
									invoiceDate.setDate(resultSet2.getDate(2));
									String invoiceNumber=resultSet2.getString(3);
									float invoiceAmount=resultSet2.getFloat(4);
									String invoiceNotes=resultSet2.getString(5);
								
									if (invoiceNumber!=null)
										invoiceNumber=invoiceNumber.trim();
									if (invoiceNotes!=null)
										invoiceNotes=invoiceNotes.trim();
							
									// The section and column headings are written only before the
									// first invoice. With no invoices, no section appears.
									if (invoiceLine==0)
									{
										row = workSheet.createRow(rowId);
										setCell(row,(short)0,titleStyle,"Marketing & Support");
										rowId++;
										row = workSheet.createRow(rowId);
										// Notes span columns C..I. Amounts always stay in column
										// J, so every SUM formula on the sheet uses column J.
										workSheet.addMergedRegion(new CellRangeAddress(rowId,rowId,2,8));
										setCell(row,(short)0,titleStyle,"Invoice No");
										setCell(row,(short)1,titleStyle,"Date");
										setCell(row,(short)2,titleStyle,"Notes");
										setCell(row,(short)3,titleStyle,"");
										setCell(row,(short)4,titleStyle,"");
										setCell(row,(short)5,titleStyle,"");
										setCell(row,(short)6,titleStyle,"");
										setCell(row,(short)7,titleStyle,"");
										setCell(row,(short)8,titleStyle,"");
										setCell(row,(short)9,titleStyle,"Amount");
										rowId++;
										// firstInvoiceLine is the 0-based index of the first
										// invoice row. The SUM adds 1 to make it an Excel row.
										firstInvoiceLine=rowId;
									}
									
									invoiceLine++;
										
									row = workSheet.createRow(rowId);
									workSheet.addMergedRegion(new CellRangeAddress(rowId,rowId,2,8));
									setCell(row,(short)0,normalStyle,invoiceNumber);
									setCell(row,(short)1,normalCenterStyle,invoiceDate.getText());
									setCell(row,(short)2,wrapStyle,invoiceNotes);
									setCell(row,(short)3,wrapStyle,"");
									setCell(row,(short)4,wrapStyle,"");
									setCell(row,(short)5,wrapStyle,"");
									setCell(row,(short)6,wrapStyle,"");
									setCell(row,(short)7,wrapStyle,"");
									setCell(row,(short)8,wrapStyle,"");
									setCell(row,(short)9,amountStyle,invoiceAmount);
									rowId++;
								}
								resultSet2.close();							
								if (invoiceLine>0)
								{
									int marketingInvoiceTotalLine=rowId;
									row = workSheet.createRow(rowId);
									// SUM runs from the first invoice row to the row above this
									// one. Example: invoices at indexes 30..32 give SUM(J31:J33)
									// on index 33.
									setCellFormula(row,(short)9,boldAmountStyle,"SUM(J"+(firstInvoiceLine+1)+":J"+rowId+")");
									rowId++;
									rowId++;

									// The customer's final total now moves to the after-marketing
									// row.
									totalCell="J"+(rowId+1);
									row = workSheet.createRow(rowId);
									setCell(row,(short)0,titleStyle,currentCustomerName + " After Marketing & Support");
									workSheet.addMergedRegion(new CellRangeAddress(rowId,rowId,0,8));
									setCell(row,(short)1,normalStyle,"");
									setCell(row,(short)2,normalStyle,"");
									setCell(row,(short)3,normalStyle,"");
									setCell(row,(short)4,normalStyle,"");
									setCell(row,(short)5,normalStyle,"");
									setCell(row,(short)6,normalStyle,"");
									setCell(row,(short)7,normalStyle,"");
									setCell(row,(short)8,normalStyle,"");
									// Running total minus the marketing invoices total. Both
									// indexes are 0-based, so 1 is added to each to make Excel
									// references.
									setCellFormula(row,(short)9,boldAmountStyle,"J"+(customerTotalsLine+1)+"-J"+(marketingInvoiceTotalLine+1));
									// The next deduction, for POS orders, subtracts from this row
									// rather than from the original customer total.
									customerTotalsLine=rowId;
									rowId++;
									rowId++;
								}

								//POS Orders
								int posOrderLine=0;
								int firstPOSOrderLine=0;
								float totalPOSPostage=0;

								query2=" select tblCustomer.ID,        tblPOSOrder.ID,        tblPOSOrder.OrderPlacedDate,        tblPOSOrder.POSOrderNumber,        tblPOSOrder.Postage from   tblPOSOrder left join tblCustomer on     tblCustomer.ID = tblPOSOrder.CustomerID where  tblPOSOrder.CustomerID = " + currentCustomerID + " and    tblPOSOrder.OrderPlacedDate between " + dateFrom.getDBQueryDate() + "                                        and " + dateTo.getDBQueryDate() + " order by tblPOSOrder.OrderPlacedDate";
								resultSet2=Params.db_statement2.executeQuery(query2);
								while(resultSet2.next())
								{							
									resultSet2.getLong(1);
									long posOrderID=resultSet2.getLong(2);
									posOrderPlacedDate.setDate(resultSet2.getDate(3));
									String posOrderNumber=resultSet2.getString(4);
									float posOrderPostage=resultSet2.getFloat(5);

									// Postage is summed separately and shown on its own row inside
									// the POS SUM range, so it is counted in the POS deduction.
									totalPOSPostage=totalPOSPostage+posOrderPostage;
									
									if (posOrderNumber!=null)
										posOrderNumber=posOrderNumber.trim();
							
									String posKitsOrdered="";
									float totalPOSKitPrice=0;
									
									String query3=" select tblPOSOrderItem.POSKitID,        tblPOSKit.Name,\t tblPOSOrderItem.QuantityOrdered,        tblPOSKit.TotalPrice from   tblPOSOrderItem left join tblPOSKit on     tblPOSKit.ID = tblPOSOrderItem.POSKitID where\t tblPOSOrderItem.POSOrderID = " + posOrderID;
									ResultSet resultSet3=Params.db_statement3.executeQuery(query3);
									while(resultSet3.next())
									{
										resultSet3.getLong(1);
										String posKitName=resultSet3.getString(2);
										int quantityPOSKitOrdered=resultSet3.getInt(3);
										float totPOSKitPrice=resultSet3.getFloat(4);
										
										if (!posKitsOrdered.equals(""))
											posKitsOrdered=posKitsOrdered+", ";
										posKitsOrdered=posKitsOrdered+quantityPOSKitOrdered+" X "+posKitName;
										// The kit price is per kit and multiplied by the quantity
										// ordered. The order row shows the list, e.g. "2 X KitA, 1
										// X KitB".
										totalPOSKitPrice=totalPOSKitPrice+(quantityPOSKitOrdered*totPOSKitPrice);
									}
									resultSet3.close();
								
									// The headings are written only before the first POS order.
									if (posOrderLine==0)
									{
										row = workSheet.createRow(rowId);
										setCell(row,(short)0,titleStyle,"POS Orders");
										rowId++;
										row = workSheet.createRow(rowId);
										workSheet.addMergedRegion(new CellRangeAddress(rowId,rowId,2,8));
										setCell(row,(short)0,titleStyle,"Order No");
										setCell(row,(short)1,titleStyle,"Date");
										setCell(row,(short)2,titleStyle,"Kit(s)");
										setCell(row,(short)3,titleStyle,"");
										setCell(row,(short)4,titleStyle,"");
										setCell(row,(short)5,titleStyle,"");
										setCell(row,(short)6,titleStyle,"");
										setCell(row,(short)7,titleStyle,"");
										setCell(row,(short)8,titleStyle,"");
										setCell(row,(short)9,titleStyle,"Amount");
										rowId++;
										firstPOSOrderLine=rowId;
									}
									
									posOrderLine++;
										
									row = workSheet.createRow(rowId);
									workSheet.addMergedRegion(new CellRangeAddress(rowId,rowId,2,8));
									setCell(row,(short)0,normalStyle,posOrderNumber);
									setCell(row,(short)1,normalCenterStyle,posOrderPlacedDate.getText());
									setCell(row,(short)2,wrapStyle,posKitsOrdered);
									setCell(row,(short)3,wrapStyle,"");
									setCell(row,(short)4,wrapStyle,"");
									setCell(row,(short)5,wrapStyle,"");
									setCell(row,(short)6,wrapStyle,"");
									setCell(row,(short)7,wrapStyle,"");
									setCell(row,(short)8,wrapStyle,"");
									setCell(row,(short)9,amountStyle,totalPOSKitPrice);
									rowId++;
								}
								resultSet2.close();							
								if (posOrderLine>0)
								{
									row = workSheet.createRow(rowId);
									workSheet.addMergedRegion(new CellRangeAddress(rowId,rowId,2,8));
									setCell(row,(short)0,normalStyle,"");
									setCell(row,(short)1,normalCenterStyle,"");
									setCell(row,(short)2,wrapStyle,"Total POS Order Postage");
									setCell(row,(short)3,wrapStyle,"");
									setCell(row,(short)4,wrapStyle,"");
									setCell(row,(short)5,wrapStyle,"");
									setCell(row,(short)6,wrapStyle,"");
									setCell(row,(short)7,wrapStyle,"");
									setCell(row,(short)8,wrapStyle,"");
									setCell(row,(short)9,amountStyle,totalPOSPostage);
									rowId++;

									int posOrderTotalLine=rowId;
									row = workSheet.createRow(rowId);
									// The range covers order rows and the postage row.
									setCellFormula(row,(short)9,boldAmountStyle,"SUM(J"+(firstPOSOrderLine+1)+":J"+rowId+")");
									rowId++;
									rowId++;

									// The final total now moves to the after-POS row.
									totalCell="J"+(rowId+1);
									row = workSheet.createRow(rowId);
									setCell(row,(short)0,titleStyle,currentCustomerName + " After POS Orders");
									workSheet.addMergedRegion(new CellRangeAddress(rowId,rowId,0,8));
									setCell(row,(short)1,normalStyle,"");
									setCell(row,(short)2,normalStyle,"");
									setCell(row,(short)3,normalStyle,"");
									setCell(row,(short)4,normalStyle,"");
									setCell(row,(short)5,normalStyle,"");
									setCell(row,(short)6,normalStyle,"");
									setCell(row,(short)7,normalStyle,"");
									setCell(row,(short)8,normalStyle,"");
									// Subtracts the POS orders sum from the latest running total,
									// which may be the after-marketing row.
									setCellFormula(row,(short)9,boldAmountStyle,"J"+(customerTotalsLine+1)+"-J"+(posOrderTotalLine+1));
									customerTotalsLine=rowId;
									rowId++;
									rowId++;
								}
								
								// customerGroupTotals builds a formula string: "+" joins each
								// customer's final total, and "-" terms deduct related customers'
								// costs. Example: J20+J45-J52-J60.
								if (customerGroupTotals.equals(""))
									customerGroupTotals=totalCell;
								else
									customerGroupTotals=customerGroupTotals+"+"+totalCell;
							}							
						
							//New customer group
							if (customerGroupID!=currentCustomerGroupID)
							{						
								//Customer group totals
								if (currentCustomerGroupID!=0)
								{
									Vector<POSKit> posKits=new Vector<POSKit>();

									float totalPOSPostage=0;
									for (int i=0;i<relatedCustomerIDs.size();i++)
									{
										long custID=relatedCustomerIDs.elementAt(i);
										// A related customer already printed with its own sales
										// section is skipped, so its marketing and POS costs are
										// not deducted twice.
										if (includedCustomerIDs.indexOf(new Long(custID))<0)
										{
											String custName="";
					
											query2=" select TradingName from   tblCustomer where  ID = " + custID;
											resultSet2=Params.db_statement2.executeQuery(query2);
											if (resultSet2.next())
											{
												custName=resultSet2.getString(1);
											}
											resultSet2.close();
											
											//Marketing Costs
											int invoiceLine=0;
											int firstInvoiceLine=0;
											String query3=" select tblCustomer.ID,        tblMarketingInvoice.InvoiceDate,        tblMarketingInvoice.InvoiceNumber,        tblMarketingInvoice.InvoiceAmount,        tblMarketingInvoice.Notes from   tblMarketingInvoice left join tblCustomer on     tblCustomer.ID = tblMarketingInvoice.CustomerID where  tblMarketingInvoice.CustomerID = " + custID + " and    tblMarketingInvoice.InvoiceDate between " + dateFrom.getDBQueryDate() + "                                        and " + dateTo.getDBQueryDate() + " order by\ttblMarketingInvoice.InvoiceDate";
											ResultSet resultSet3=Params.db_statement3.executeQuery(query3);
											while(resultSet3.next())
											{							
												resultSet3.getLong(1);
												invoiceDate.setDate(resultSet3.getDate(2));
												String invoiceNumber=resultSet3.getString(3);
												float invoiceAmount=resultSet3.getFloat(4);
												String invoiceNotes=resultSet3.getString(5);
											
												if (invoiceNumber!=null)
													invoiceNumber=invoiceNumber.trim();
												if (invoiceNotes!=null)
													invoiceNotes=invoiceNotes.trim();

												if (invoiceLine==0)
												{
													// The related customer's name heading is written
													// only when they have invoices, so customers with no
													// costs leave no trace.
													row = workSheet.createRow(rowId);
													workSheet.addMergedRegion(new CellRangeAddress(rowId,rowId,0,9));
													setCell(row,(short)0,titleStyle,custName);
													setCell(row,(short)1,normalStyle,"");
													setCell(row,(short)2,normalStyle,"");
													setCell(row,(short)3,normalStyle,"");
													setCell(row,(short)4,normalStyle,"");
													setCell(row,(short)5,normalStyle,"");
													setCell(row,(short)6,normalStyle,"");
													setCell(row,(short)7,normalStyle,"");
													setCell(row,(short)8,normalStyle,"");
													setCell(row,(short)9,normalStyle,"");
													rowId++;

													row = workSheet.createRow(rowId);
													setCell(row,(short)0,titleStyle,"Marketing & Support");
													rowId++;
													row = workSheet.createRow(rowId);
													workSheet.addMergedRegion(new CellRangeAddress(rowId,rowId,2,8));
													setCell(row,(short)0,titleStyle,"Invoice No");
													setCell(row,(short)1,titleStyle,"Date");
													setCell(row,(short)2,titleStyle,"Notes");
													setCell(row,(short)3,titleStyle,"");
													setCell(row,(short)4,titleStyle,"");
													setCell(row,(short)5,titleStyle,"");
													setCell(row,(short)6,titleStyle,"");
													setCell(row,(short)7,titleStyle,"");
													setCell(row,(short)8,titleStyle,"");
													setCell(row,(short)9,titleStyle,"Amount");
													rowId++;
													firstInvoiceLine=rowId;
												}
												
												invoiceLine++;
													
												row = workSheet.createRow(rowId);
												workSheet.addMergedRegion(new CellRangeAddress(rowId,rowId,2,8));
												setCell(row,(short)0,normalStyle,invoiceNumber);
												setCell(row,(short)1,normalCenterStyle,invoiceDate.getText());
												setCell(row,(short)2,wrapStyle,invoiceNotes);
												setCell(row,(short)3,wrapStyle,"");
												setCell(row,(short)4,wrapStyle,"");
												setCell(row,(short)5,wrapStyle,"");
												setCell(row,(short)6,wrapStyle,"");
												setCell(row,(short)7,wrapStyle,"");
												setCell(row,(short)8,wrapStyle,"");
												setCell(row,(short)9,amountStyle,invoiceAmount);
												rowId++;
											}
											resultSet3.close();							
											if (invoiceLine>0)
											{
												int marketingInvoiceTotalLine=rowId;
												// Marketing costs of related customers who never
												// appear in the sales data are deducted from the
												// group total, not from any one customer. When the
												// group has no customer total yet, the string starts
												// with a minus sign, e.g. -J52.
												if (customerGroupTotals.equals(""))
													customerGroupTotals="-J"+(rowId+1);
												else
													customerGroupTotals=customerGroupTotals+"-J"+(rowId+1);
												row = workSheet.createRow(rowId);
												setCellFormula(row,(short)9,boldAmountStyle,"SUM(J"+(firstInvoiceLine+1)+":J"+rowId+")");
												rowId++;
												rowId++;
											}

											//POS Orders
											query2=" select tblCustomer.ID,        tblPOSOrder.ID,        tblPOSOrder.OrderPlacedDate,        tblPOSOrder.POSOrderNumber,        tblPOSOrder.Postage from   tblPOSOrder left join tblCustomer on     tblCustomer.ID = tblPOSOrder.CustomerID where  tblPOSOrder.CustomerID = " + custID + " and    tblPOSOrder.OrderPlacedDate between " + dateFrom.getDBQueryDate() + "                                        and " + dateTo.getDBQueryDate() + " order by tblPOSOrder.OrderPlacedDate";
											resultSet2=Params.db_statement2.executeQuery(query2);
											while(resultSet2.next())
											{							
												resultSet2.getLong(1);
												long posOrderID=resultSet2.getLong(2);
												posOrderPlacedDate.setDate(resultSet2.getDate(3));
												resultSet2.getString(4);
												float posOrderPostage=resultSet2.getFloat(5);
											
												totalPOSPostage=totalPOSPostage+posOrderPostage;

												//Get list of POS kits
												query3=" select tblPOSOrderItem.POSKitID,        tblPOSKit.Name,\t tblPOSOrderItem.QuantityOrdered,        tblPOSKit.TotalPrice from   tblPOSOrderItem left join tblPOSKit on     tblPOSKit.ID = tblPOSOrderItem.POSKitID where\t tblPOSOrderItem.POSOrderID = " + posOrderID;
												resultSet3=Params.db_statement3.executeQuery(query3);
												while(resultSet3.next())
												{
													long posKitID=resultSet3.getLong(1);
													String posKitName=resultSet3.getString(2);
													int quantityPOSKitOrdered=resultSet3.getInt(3);
													float totPOSKitPrice=resultSet3.getFloat(4);

													// Kits are merged by kit ID across all related
													// customers' POS orders, adding quantity and amount.
													// Example: 2 × 15.00 and then 1 × 15.00 give
													// quantity 3 and amount 45.00.
													boolean exists=false;
													for (int k=0;k<posKits.size();k++)
													{
														POSKit kit=posKits.elementAt(k);
														if (kit.getKitID()==posKitID)
														{
															kit.setQuantity(kit.getQuantity()+quantityPOSKitOrdered);
															kit.setTotalAmount(kit.getTotalAmount()+(quantityPOSKitOrdered*totPOSKitPrice));
															exists=true;
															break;
														}
													}
													if (!exists)
														posKits.addElement(new POSKit(posKitID,posKitName,quantityPOSKitOrdered,quantityPOSKitOrdered*totPOSKitPrice));
												}
												resultSet3.close();
											}
											resultSet2.close();							

										}
									}
		
									if (!posKits.isEmpty())
									{
										int posOrderLine=0;
										int firstPOSOrderLine=0;

										for (int k=0;k<posKits.size();k++)
										{
											POSKit kit=posKits.elementAt(k);

											// A single POS section lists the merged kits of all
											// related customers.
											if (posOrderLine==0)
											{
												row = workSheet.createRow(rowId);
												setCell(row,(short)0,titleStyle,"POS Orders");
												rowId++;
												row = workSheet.createRow(rowId);
												workSheet.addMergedRegion(new CellRangeAddress(rowId,rowId,0,7));
												setCell(row,(short)0,titleStyle,"POS Kit");
												setCell(row,(short)1,titleStyle,"");
												setCell(row,(short)2,titleStyle,"");
												setCell(row,(short)3,titleStyle,"");
												setCell(row,(short)4,titleStyle,"");
												setCell(row,(short)5,titleStyle,"");
												setCell(row,(short)6,titleStyle,"");
												setCell(row,(short)7,titleStyle,"");
												setCell(row,(short)8,titleStyle,"Quantity");
												setCell(row,(short)9,titleStyle,"Amount");
												rowId++;
												firstPOSOrderLine=rowId;
											}
											
											posOrderLine++;
												
											row = workSheet.createRow(rowId);
											workSheet.addMergedRegion(new CellRangeAddress(rowId,rowId,0,7));
											setCell(row,(short)0,normalStyle,kit.getKitName());
											setCell(row,(short)1,normalStyle,"");
											setCell(row,(short)2,wrapStyle,"");
											setCell(row,(short)3,wrapStyle,"");
											setCell(row,(short)4,wrapStyle,"");
											setCell(row,(short)5,wrapStyle,"");
											setCell(row,(short)6,wrapStyle,"");
											setCell(row,(short)7,wrapStyle,"");
											setCell(row,(short)8,numberStyle,kit.getQuantity());
											setCell(row,(short)9,amountStyle,kit.getTotalAmount());
											rowId++;
										}
										
										if (posOrderLine>0)
										{
											row = workSheet.createRow(rowId);
											workSheet.addMergedRegion(new CellRangeAddress(rowId,rowId,2,8));
											setCell(row,(short)0,normalStyle,"");
											setCell(row,(short)1,normalCenterStyle,"");
											setCell(row,(short)2,wrapStyle,"Total POS Order Postage");
											setCell(row,(short)3,wrapStyle,"");
											setCell(row,(short)4,wrapStyle,"");
											setCell(row,(short)5,wrapStyle,"");
											setCell(row,(short)6,wrapStyle,"");
											setCell(row,(short)7,wrapStyle,"");
											setCell(row,(short)8,wrapStyle,"");
											setCell(row,(short)9,amountStyle,totalPOSPostage);
											rowId++;

											int posOrderTotalLine=rowId;
											// Only the combined POS kit sum of all such related
											// customers is deducted. The postage row sits inside
											// the summed range, so postage is deducted too.
											if (customerGroupTotals.equals(""))
												customerGroupTotals="-J"+(rowId+1);
											else
												customerGroupTotals=customerGroupTotals+"-J"+(rowId+1);
											row = workSheet.createRow(rowId);
											setCellFormula(row,(short)9,boldAmountStyle,"SUM(J"+(firstPOSOrderLine+1)+":J"+rowId+")");
											rowId++;
											rowId++;
										}
									}
									
									int customerGroupTotalsLine=rowId;
									row = workSheet.createRow(rowId);
									setCell(row,(short)0,titleStyle,currentCustomerGroupName);
									workSheet.addMergedRegion(new CellRangeAddress(rowId,rowId,0,8));
									setCell(row,(short)1,normalStyle,"");
									setCell(row,(short)2,normalStyle,"");
									setCell(row,(short)3,normalStyle,"");
									setCell(row,(short)4,normalStyle,"");
									setCell(row,(short)5,normalStyle,"");
									setCell(row,(short)6,normalStyle,"");
									setCell(row,(short)7,normalStyle,"");
									setCell(row,(short)8,normalStyle,"");
									// The formula is the accumulated string, which combines
									// customers' final totals with deductions for related
									// customers.
									setCellFormula(row,(short)9,boldAmountStyle,customerGroupTotals);
									rowId++;
									rowId++;
								}
							
								// Group 0 gets no heading.
								if (customerGroupID!=0)
								{	
									if (currentCustomerID>0)
									{
										// A page break is set only if none of the last three rows
										// already has one. Back-to-back breaks would print empty
										// pages when a section produced no rows.
										if (!workSheet.isRowBroken(rowId) && !workSheet.isRowBroken(rowId-1) && !workSheet.isRowBroken(rowId-2))
										{
											workSheet.setRowBreak(rowId);
											rowId++;
										}
									}
									
									row = workSheet.createRow(rowId);
									workSheet.addMergedRegion(new CellRangeAddress(rowId,rowId,0,9));
									setCell(row,(short)0,titleStyle,customerGroupName);
									setCell(row,(short)1,normalStyle,"");
									setCell(row,(short)2,normalStyle,"");
									setCell(row,(short)3,normalStyle,"");
									setCell(row,(short)4,normalStyle,"");
									setCell(row,(short)5,normalStyle,"");
									setCell(row,(short)6,normalStyle,"");
									setCell(row,(short)7,normalStyle,"");
									setCell(row,(short)8,normalStyle,"");
									setCell(row,(short)9,normalStyle,"");
									rowId++;
									rowId++;
									newCustomerGroup=true;
								}
								
								// Reset so the next group's formula starts empty.
								customerGroupTotals="";
								// The related list is restarted per customer group.
								// includedCustomerIDs is never cleared, so a customer printed in
								// any earlier group is also skipped.
								relatedCustomerIDs=new Vector();
							}

							// Each new customer starts on a new page, unless a group heading was
							// just written. That heading already started the page.
							if (currentCustomerID>0)
							{
								if(!newCustomerGroup)
								{
									if (!workSheet.isRowBroken(rowId) && !workSheet.isRowBroken(rowId-1) && !workSheet.isRowBroken(rowId-2))
									{
										workSheet.setRowBreak(rowId);
										rowId++;
									}
								}
							}
							
							// Cleared here so that only the first customer under a new group
							// heading skips the page break.
							newCustomerGroup=false;
							
							row = workSheet.createRow(rowId);
							workSheet.addMergedRegion(new CellRangeAddress(rowId,rowId,0,9));
							setCell(row,(short)0,titleStyle,customerName);
							setCell(row,(short)1,normalStyle,"");
							setCell(row,(short)2,normalStyle,"");
							setCell(row,(short)3,normalStyle,"");
							setCell(row,(short)4,normalStyle,"");
							setCell(row,(short)5,normalStyle,"");
							setCell(row,(short)6,normalStyle,"");
							setCell(row,(short)7,normalStyle,"");
							setCell(row,(short)8,normalStyle,"");
							setCell(row,(short)9,normalStyle,"");
							rowId++;

							row = workSheet.createRow(rowId);
							setCell(row,(short)0,titleCenterStyle,"Product");
							setCell(row,(short)1,titleCenterStyle,"IB Case Price");
							setCell(row,(short)2,titleCenterStyle,"Bottle Duty");
							setCell(row,(short)3,titleCenterStyle,"DP Case Price");
							setCell(row,(short)4,titleCenterStyle,"Transport Per Case");
							setCell(row,(short)5,titleCenterStyle,"Total Case Cost");
							setCell(row,(short)6,titleCenterStyle,"Sale Price");
							setCell(row,(short)7,titleCenterStyle,"Profit Per Case");
							setCell(row,(short)8,titleCenterStyle,"Cases");
							setCell(row,(short)9,titleCenterStyle,"Total Profit");
							rowId++;

							// Resetting the category to 0 makes the next category check print a
							// category heading for the first product of this customer.
							currentProductCategoryID=0;
							currentProductCategoryName="";
							currentProductID=productID;
							currentProductDescription=productDescription;
							currentInBondPricePerCase=inBondPricePerCase;
							currentDutyPaidPricePerBottle=dutyPaidPricePerBottle;
							currentDutyPaidPricePerCase=dutyPaidPricePerCase;
							currentDistributionCostPerCase=distributionCostPerCase;
							currentTotalCostPerCase=totalCostPerCase;
							currentCustomerSalePricePerCase=customerSalePricePerCase;
							currentProfitPerCase=profitPerCase;
							currentSalesOrderCases=totalNetSalesOrderCases;
							currentOrderPlacedDate.setDate(orderPlacedDate.getText());
							
							productCount=0;
							productInBondPricePerCase=0;
							productDutyPerBottle=0;
							productDutyPaidPricePerCase=0;
							productDistributionCostPerCase=0;
							productTotalCostPerCase=0;
							productCustomerSalePricePerCase=0;
							productProfitPerCase=0;
							
							// rowId now points at the first product row, so rowId+1 is its Excel
							// row number for the customer SUM.
							firstCustomerDataRow=rowId+1;							
						}
						
						currentCustomerGroupID=customerGroupID;
						currentCustomerGroupName=customerGroupName;
						currentCustomerID=customerID;
						currentCustomerName=customerName;
						currentCustomerCurrencyID=customerCurrencyID;

						// Parent IDs are added to the related list exactly as read from the row.
						if (relatedCustomerIDs.indexOf(new Long(primaryRTMCustomerID))<0)
							relatedCustomerIDs.addElement(new Long(primaryRTMCustomerID));
						if (relatedCustomerIDs.indexOf(new Long(headOfficeCustomerID))<0)
							relatedCustomerIDs.addElement(new Long(headOfficeCustomerID));
						// Collects customers whose primary RTM or head-office link points at this
						// customer. When this customer itself has such links, siblings sharing the
						// same parent are collected too. The list is used when the group totals
						// are written.
						query2=" select ID from   tblCustomer where  PrimaryRTMCustomerID = " + customerID + " or     HOCustomerID = " + customerID;
						if (primaryRTMCustomerID>0)
							query2=query2+" or     PrimaryRTMCustomerID = " + primaryRTMCustomerID;
						if (headOfficeCustomerID>0)
							query2=query2+" or     HOCustomerID = " + headOfficeCustomerID;
						resultSet2=Params.db_statement2.executeQuery(query2);
						while(resultSet2.next())
						{
							long childCustomerID=resultSet2.getLong(1);
							if (relatedCustomerIDs.indexOf(new Long(childCustomerID))<0)
								relatedCustomerIDs.addElement(new Long(childCustomerID));
						}
						resultSet2.close();
					
						// Prints the category heading once per customer, before the first product.
						// A later category change is handled further down.
						if (currentProductCategoryID==0)
						{
							row = workSheet.createRow(rowId);
							setCell(row,(short)0,titleStyle,productCategory);
							setCell(row,(short)1,normalStyle,"");
							setCell(row,(short)2,normalStyle,"");
							setCell(row,(short)3,normalStyle,"");
							setCell(row,(short)4,normalStyle,"");
							setCell(row,(short)5,normalStyle,"");
							setCell(row,(short)6,normalStyle,"");
							setCell(row,(short)7,normalStyle,"");
							setCell(row,(short)8,normalStyle,"");
							setCell(row,(short)9,normalStyle,"");
							rowId++;
							
							currentProductCategoryID=productCategoryID;
							currentProductCategoryName=productCategory;
						}

						//Sub total cells
						if (productID!=currentProductID && currentProductID!=0)
						{
							float totalProfit=0;
							float currentSalePrice=0;
							float totalCasesSold=0;
							// Averages are rounded to 2 places through Params.round. Example: sums
							// 154.56 over 2 rows give 77.28.
							averageInBondPricePerCase=(float)Params.round((float)productInBondPricePerCase/productCount,2);
							averageDutyPerBottle=(float)Params.round((float)productDutyPerBottle/productCount,2);
							averageDutyPaidPricePerCase=(float)Params.round((float)productDutyPaidPricePerCase/productCount,2);
							averageDistributionCostPerCase=(float)Params.round((float)productDistributionCostPerCase/productCount,2);
							averageTotalCostPerCase=(float)Params.round((float)productTotalCostPerCase/productCount,2);
							averageCustomerSalePricePerCase=(float)Params.round((float)productCustomerSalePricePerCase/productCount,2);
							averageProfitPerCase=(float)Params.round((float)productProfitPerCase/productCount,2);

							int prodBottlesPerCase=0;
							int totalNetTotalBottlesOrdered=0;
							// Cases sold are taken from net bottles of all priced items of this
							// product for the customer in the date range. They do not come from
							// the rows read in this loop.
							query2=" select tblProduct.BottlesPerCase,        sum(tblSalesOrderItem.CasesOrdered),        sum(tblSalesOrderItem.BottlesOrdered),        sum(tblSalesOrderItem.NetTotalBottlesOrdered) from   (tblSalesOrderItem left join tblSalesOrder on     tblSalesOrder.ID = tblSalesOrderItem.SalesOrderID) left join tblProduct on     tblProduct.ID = tblSalesOrderItem.ProductID where  tblSalesOrder.CustomerID = " + currentCustomerID + " and    tblSalesOrderItem.ProductID = " + currentProductID + " and    tblSalesOrder.OrderPlacedDate between " + dateFrom.getDBQueryDate() + "\t\t\t\t\t   and " + dateTo.getDBQueryDate() + " and    tblSalesOrderItem.UnitPrice > 0 group by tblProduct.BottlesPerCase";
							resultSet2=Params.db_statement2.executeQuery(query2);
							if (resultSet2.next())
							{							
								prodBottlesPerCase=resultSet2.getInt(1);
								resultSet2.getFloat(2);
								resultSet2.getFloat(3);
								totalNetTotalBottlesOrdered=resultSet2.getInt(4);
								
								// Net bottles over bottles per case. Example: 30 net bottles at 12
								// per case give 2.5 cases.
								totalCasesSold=(float)totalNetTotalBottlesOrdered/(float)prodBottlesPerCase;
							}
							resultSet2.close();

							// Total profit is the rounded average profit per case times cases
							// sold. Example: 20.72 × 2.5 = 51.80.
							totalProfit=averageProfitPerCase*totalCasesSold;
									
							row = workSheet.createRow(rowId);
							setCell(row,(short)0,normalStyle,currentProductDescription);
							setCell(row,(short)1,amountStyle,averageInBondPricePerCase);
							setCell(row,(short)2,amountStyle,averageDutyPerBottle);
							setCell(row,(short)3,amountStyle,averageDutyPaidPricePerCase);
							setCell(row,(short)4,amountStyle,averageDistributionCostPerCase);
							setCell(row,(short)5,amountStyle,averageTotalCostPerCase);
							setCell(row,(short)6,amountStyle,averageCustomerSalePricePerCase);
							setCell(row,(short)7,amountStyle,averageProfitPerCase);
							setCell(row,(short)8,amountStyle,(float)totalCasesSold);
							setCell(row,(short)9,amountStyle,(float)totalProfit);
							rowId++;
							
							productCount=0;
							productInBondPricePerCase=0;
							productDutyPerBottle=0;
							productDutyPaidPricePerCase=0;
							productDistributionCostPerCase=0;
							productTotalCostPerCase=0;
							productCustomerSalePricePerCase=0;
							productProfitPerCase=0;
						}
					
						// Zero-priced items are printed one row per order item, with the row's own
						// figures. They are kept out of the product averages.
						if (salesOrderUnitPrice==0)
						{
							if (productCategoryID!=currentProductCategoryID)
							{
								// Blank separator only between categories, not before the first.
								if (currentProductCategoryID!=0)
								{
									//Blank line
									row = workSheet.createRow(rowId);
									setCell(row,(short)0,normalStyle,"");
									setCell(row,(short)1,normalStyle,"");
									setCell(row,(short)2,normalStyle,"");
									setCell(row,(short)3,normalStyle,"");
									setCell(row,(short)4,normalStyle,"");
									setCell(row,(short)5,normalStyle,"");
									setCell(row,(short)6,normalStyle,"");
									setCell(row,(short)7,normalStyle,"");
									setCell(row,(short)8,normalStyle,"");
									setCell(row,(short)9,normalStyle,"");
									rowId++;
								}
							
								//New product category title
								row = workSheet.createRow(rowId);
								setCell(row,(short)0,titleStyle,productCategory);
								setCell(row,(short)1,normalStyle,"");
								setCell(row,(short)2,normalStyle,"");
								setCell(row,(short)3,normalStyle,"");
								setCell(row,(short)4,normalStyle,"");
								setCell(row,(short)5,normalStyle,"");
								setCell(row,(short)6,normalStyle,"");
								setCell(row,(short)7,normalStyle,"");
								setCell(row,(short)8,normalStyle,"");
								setCell(row,(short)9,normalStyle,"");
								rowId++;
								
								currentProductCategoryID=productCategoryID;							
								currentProductCategoryName=productCategory;
							}
							
							float totalProfit=0;
							float currentSalePrice=0;
							float totalCasesSold=0;
							averageInBondPricePerCase=inBondPricePerCase;
							averageDutyPerBottle=dutyPerBottle;
							averageDutyPaidPricePerCase=dutyPaidPricePerCase;
							averageDistributionCostPerCase=distributionCostPerCase;
							averageTotalCostPerCase=totalCostPerCase;
							averageCustomerSalePricePerCase=customerSalePricePerCase;
							averageProfitPerCase=profitPerCase;
							// Cases for a zero-priced row come from ordered cases plus loose
							// bottles, not net bottles. Example: 3 cases and 6 bottles at 12 per
							// case give 3.5.
							totalCasesSold=wholeCasesOrdered+((float)bottlesOrdered/(float)bottlesPerCase);
							totalProfit=averageProfitPerCase*totalCasesSold;
									
							row = workSheet.createRow(rowId);
							setCell(row,(short)0,normalStyle,productDescription);
							setCell(row,(short)1,amountStyle,averageInBondPricePerCase);
							setCell(row,(short)2,amountStyle,averageDutyPerBottle);
							setCell(row,(short)3,amountStyle,averageDutyPaidPricePerCase);
							setCell(row,(short)4,amountStyle,averageDistributionCostPerCase);
							setCell(row,(short)5,amountStyle,averageTotalCostPerCase);
							setCell(row,(short)6,amountStyle,averageCustomerSalePricePerCase);
							setCell(row,(short)7,amountStyle,averageProfitPerCase);
							setCell(row,(short)8,amountStyle,(float)totalCasesSold);
							setCell(row,(short)9,amountStyle,(float)totalProfit);
							rowId++;
						}

						//New product category
						if (currentProductCategoryID!=0 && productCategoryID!=currentProductCategoryID)
						{
							if (currentProductCategoryID!=0)
							{
								//Blank line
								row = workSheet.createRow(rowId);
								setCell(row,(short)0,normalStyle,"");
								setCell(row,(short)1,normalStyle,"");
								setCell(row,(short)2,normalStyle,"");
								setCell(row,(short)3,normalStyle,"");
								setCell(row,(short)4,normalStyle,"");
								setCell(row,(short)5,normalStyle,"");
								setCell(row,(short)6,normalStyle,"");
								setCell(row,(short)7,normalStyle,"");
								setCell(row,(short)8,normalStyle,"");
								setCell(row,(short)9,normalStyle,"");
								rowId++;
							}
							
							//New product category title
							row = workSheet.createRow(rowId);
							setCell(row,(short)0,titleStyle,productCategory);
							setCell(row,(short)1,normalStyle,"");
							setCell(row,(short)2,normalStyle,"");
							setCell(row,(short)3,normalStyle,"");
							setCell(row,(short)4,normalStyle,"");
							setCell(row,(short)5,normalStyle,"");
							setCell(row,(short)6,normalStyle,"");
							setCell(row,(short)7,normalStyle,"");
							setCell(row,(short)8,normalStyle,"");
							setCell(row,(short)9,normalStyle,"");
							rowId++;
							
							currentProductCategoryID=productCategoryID;							
							currentProductCategoryName=productCategory;
						}

						// The current product values are updated for every row, so a change is
						// detected on the next row.
						currentProductID=productID;
						currentProductDescription=productDescription;
						currentInBondPricePerCase=inBondPricePerCase;
						currentDutyPaidPricePerBottle=dutyPaidPricePerBottle;
						currentDutyPaidPricePerCase=dutyPaidPricePerCase;
						currentDistributionCostPerCase=distributionCostPerCase;
						currentTotalCostPerCase=totalCostPerCase;
						currentCustomerSalePricePerCase=customerSalePricePerCase;
						currentProfitPerCase=profitPerCase;
						currentOrderPlacedDate.setDate(orderPlacedDate.getText());
						
						// Only priced rows enter the running sums, so productCount counts priced
						// rows only. The averages are sum / productCount.
						if (customerSalePricePerCase>0)
						{
							productCount++;
							productInBondPricePerCase=productInBondPricePerCase+inBondPricePerCase;
							productDutyPerBottle=productDutyPerBottle+dutyPerBottle;
							productDutyPaidPricePerCase=productDutyPaidPricePerCase+dutyPaidPricePerCase;
							productDistributionCostPerCase=productDistributionCostPerCase+distributionCostPerCase;
							productTotalCostPerCase=productTotalCostPerCase+totalCostPerCase;
							productCustomerSalePricePerCase=productCustomerSalePricePerCase+customerSalePricePerCase;
							productProfitPerCase=productProfitPerCase+profitPerCase;
							prevRowZeroSalePrice=false;
						}
						else
						{
							prevRowZeroSalePrice=true;
						}
						
						// A stop request ends the loop after the current row. The pending product
						// and customer totals below still run and the file is still written, but
						// exportComplete is skipped.
						if (!keepRunning)
							break;

						recordCount++;
						setProgress();
						// A nanosecond sleep per row yields to other threads so progress updates
						// can be shown during long exports.
						sleep(0,1);
					}
					resultSet.close();
				}
				catch(SQLException ex)
				{
					// SQL errors are rethrown with SQL state and vendor code appended, so callers
					// see a single Exception type.
					throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
				}
				catch(Exception e)
				{
					throw e;
				}

				//Get average for previous product
				if (currentProductID!=0)
				{
					averageInBondPricePerCase=(float)Params.round((float)productInBondPricePerCase/productCount,2);
					averageDutyPerBottle=(float)Params.round((float)productDutyPerBottle/productCount,2);
					averageDutyPaidPricePerCase=(float)Params.round((float)productDutyPaidPricePerCase/productCount,2);
					averageDistributionCostPerCase=(float)Params.round((float)productDistributionCostPerCase/productCount,2);
					averageTotalCostPerCase=(float)Params.round((float)productTotalCostPerCase/productCount,2);
					averageCustomerSalePricePerCase=(float)Params.round((float)productCustomerSalePricePerCase/productCount,2);
					averageProfitPerCase=(float)Params.round((float)productProfitPerCase/productCount,2);
				
					int prodBottlesPerCase=0;
					int totalNetTotalBottlesOrdered=0;
					float totalCasesSold=0;					
					// This final flush for the last product sums all items of the product, with no
					// unit price filter.
					String query2=" select tblProduct.BottlesPerCase,\t sum(tblSalesOrderItem.CasesOrdered),\t sum(tblSalesOrderItem.BottlesOrdered),\t sum(tblSalesOrderItem.NetTotalBottlesOrdered) from   (tblSalesOrderItem left join tblSalesOrder on     tblSalesOrder.ID = tblSalesOrderItem.SalesOrderID) left join tblProduct on     tblProduct.ID = tblSalesOrderItem.ProductID where  tblSalesOrder.CustomerID = " + currentCustomerID + " and    tblSalesOrderItem.ProductID = " + currentProductID + " and    tblSalesOrder.OrderPlacedDate between " + dateFrom.getDBQueryDate() + "\t\t\t\t       and " + dateTo.getDBQueryDate() + " group by tblProduct.BottlesPerCase";
					ResultSet resultSet2=Params.db_statement2.executeQuery(query2);
					if (resultSet2.next())
					{							
						prodBottlesPerCase=resultSet2.getInt(1);
						resultSet2.getFloat(2);
						resultSet2.getFloat(3);
						totalNetTotalBottlesOrdered=resultSet2.getInt(4);
						
						totalCasesSold=(float)totalNetTotalBottlesOrdered/(float)prodBottlesPerCase;
					}
					resultSet2.close();

					float totalProfit=averageProfitPerCase*totalCasesSold;
							
					row = workSheet.createRow(rowId);
					setCell(row,(short)0,normalStyle,currentProductDescription);
					setCell(row,(short)1,amountStyle,averageInBondPricePerCase);
					setCell(row,(short)2,amountStyle,averageDutyPerBottle);
					setCell(row,(short)3,amountStyle,averageDutyPaidPricePerCase);
					setCell(row,(short)4,amountStyle,averageDistributionCostPerCase);
					setCell(row,(short)5,amountStyle,averageTotalCostPerCase);
					setCell(row,(short)6,amountStyle,averageCustomerSalePricePerCase);
					setCell(row,(short)7,amountStyle,averageProfitPerCase);
					setCell(row,(short)8,amountStyle,(float)totalCasesSold);
					setCell(row,(short)9,amountStyle,(float)totalProfit);
					rowId++;
				}
					
				//Customer totals
				if (currentCustomerID!=0)
				{
					String totalCell="J"+(rowId+1);
					int customerTotalsLine=rowId;
					row = workSheet.createRow(rowId);
					setCellFormula(row,(short)9,boldAmountStyle,"SUM(J"+firstCustomerDataRow+":J"+rowId+")");
					rowId++;
					rowId++;
					
					includedCustomerIDs.addElement(new Long(currentCustomerID));
					rowId=supplyingWholesalerOrders(currentCustomerID,rowId);
					if (!supplyingWholesalerOrderTotalLines.isEmpty())
					{
						String totalLinesFormula="";
						for (int i=0;i<supplyingWholesalerOrderTotalLines.size();i++)
						{
							int row=supplyingWholesalerOrderTotalLines.elementAt(i);
							if (!totalLinesFormula.equals(""))
								totalLinesFormula=totalLinesFormula+"+";
							totalLinesFormula=totalLinesFormula+"J"+row;
						}

						int prevCustomerTotalsLine=customerTotalsLine+1;
						// Mirrors the per-customer handling in the loop: running total plus the
						// wholesaler totals.
						customerTotalsLine=rowId;;
						row = workSheet.createRow(rowId);
						setCellFormula(row,(short)9,boldAmountStyle,"J"+prevCustomerTotalsLine+"+("+totalLinesFormula+")");
						rowId++;
						rowId++;
					}
					
					//Marketing Costs
					int invoiceLine=0;
					int firstInvoiceLine=0;
					String query2=" select tblCustomer.ID,        tblMarketingInvoice.InvoiceDate,        tblMarketingInvoice.InvoiceNumber,        tblMarketingInvoice.InvoiceAmount,        tblMarketingInvoice.Notes from   tblMarketingInvoice left join tblCustomer on     tblCustomer.ID = tblMarketingInvoice.CustomerID where  tblMarketingInvoice.CustomerID = " + currentCustomerID + " and    tblMarketingInvoice.InvoiceDate between " + dateFrom.getDBQueryDate() + "                                        and " + dateTo.getDBQueryDate() + " order by\ttblMarketingInvoice.InvoiceDate";
					ResultSet resultSet2=Params.db_statement2.executeQuery(query2);
					while(resultSet2.next())
					{							
						resultSet2.getLong(1);
						invoiceDate.setDate(resultSet2.getDate(2));
						String invoiceNumber=resultSet2.getString(3);
						float invoiceAmount=resultSet2.getFloat(4);
						String invoiceNotes=resultSet2.getString(5);
					
						if (invoiceNumber!=null)
							invoiceNumber=invoiceNumber.trim();
						if (invoiceNotes!=null)
							invoiceNotes=invoiceNotes.trim();
				
						if (invoiceLine==0)
						{
							row = workSheet.createRow(rowId);
							setCell(row,(short)0,titleStyle,"Marketing & Support");
							rowId++;
							row = workSheet.createRow(rowId);
							workSheet.addMergedRegion(new CellRangeAddress(rowId,rowId,2,8));
							setCell(row,(short)0,titleStyle,"Invoice No");
							setCell(row,(short)1,titleStyle,"Date");
							setCell(row,(short)2,titleStyle,"Notes");
							setCell(row,(short)3,titleStyle,"");
							setCell(row,(short)4,titleStyle,"");
							setCell(row,(short)5,titleStyle,"");
							setCell(row,(short)6,titleStyle,"");
							setCell(row,(short)7,titleStyle,"");
							setCell(row,(short)8,titleStyle,"");
							setCell(row,(short)9,titleStyle,"Amount");
							rowId++;
							firstInvoiceLine=rowId;
						}
						
						invoiceLine++;
							
						row = workSheet.createRow(rowId);
						workSheet.addMergedRegion(new CellRangeAddress(rowId,rowId,2,8));
						setCell(row,(short)0,normalStyle,invoiceNumber);
						setCell(row,(short)1,normalCenterStyle,invoiceDate.getText());
						setCell(row,(short)2,wrapStyle,invoiceNotes);
						setCell(row,(short)3,wrapStyle,"");
						setCell(row,(short)4,wrapStyle,"");
						setCell(row,(short)5,wrapStyle,"");
						setCell(row,(short)6,wrapStyle,"");
						setCell(row,(short)7,wrapStyle,"");
						setCell(row,(short)8,wrapStyle,"");
						setCell(row,(short)9,amountStyle,invoiceAmount);
						rowId++;
					}
					resultSet2.close();							
					if (invoiceLine>0)
					{
						int marketingInvoiceTotalLine=rowId;
						row = workSheet.createRow(rowId);
						setCellFormula(row,(short)9,boldAmountStyle,"SUM(J"+(firstInvoiceLine+1)+":J"+rowId+")");
						rowId++;
						rowId++;

						totalCell="J"+(rowId+1);
						row = workSheet.createRow(rowId);
						setCell(row,(short)0,titleStyle,currentCustomerName + " After Marketing & Support");
						workSheet.addMergedRegion(new CellRangeAddress(rowId,rowId,0,8));
						setCell(row,(short)1,normalStyle,"");
						setCell(row,(short)2,normalStyle,"");
						setCell(row,(short)3,normalStyle,"");
						setCell(row,(short)4,normalStyle,"");
						setCell(row,(short)5,normalStyle,"");
						setCell(row,(short)6,normalStyle,"");
						setCell(row,(short)7,normalStyle,"");
						setCell(row,(short)8,normalStyle,"");
						setCellFormula(row,(short)9,boldAmountStyle,"J"+(customerTotalsLine+1)+"-J"+(marketingInvoiceTotalLine+1));
						customerTotalsLine=rowId;
						rowId++;
						rowId++;
					}

					//POS Orders
					int posOrderLine=0;
					int firstPOSOrderLine=0;
					float totalPOSPostage=0;

					query2=" select tblCustomer.ID,        tblPOSOrder.ID,        tblPOSOrder.OrderPlacedDate,        tblPOSOrder.POSOrderNumber,        tblPOSOrder.Postage from   tblPOSOrder left join tblCustomer on     tblCustomer.ID = tblPOSOrder.CustomerID where  tblPOSOrder.CustomerID = " + currentCustomerID + " and    tblPOSOrder.OrderPlacedDate between " + dateFrom.getDBQueryDate() + "                                        and " + dateTo.getDBQueryDate() + " order by tblPOSOrder.OrderPlacedDate";
					resultSet2=Params.db_statement2.executeQuery(query2);
					while(resultSet2.next())
					{							
						resultSet2.getLong(1);
						long posOrderID=resultSet2.getLong(2);
						posOrderPlacedDate.setDate(resultSet2.getDate(3));
						String posOrderNumber=resultSet2.getString(4);
						float posOrderPostage=resultSet2.getFloat(5);
						
						totalPOSPostage=totalPOSPostage+posOrderPostage;
						
						if (posOrderNumber!=null)
							posOrderNumber=posOrderNumber.trim();
				
						String posKitsOrdered="";
						float totalPOSKitPrice=0;
						
						String query3=" select tblPOSOrderItem.POSKitID,        tblPOSKit.Name,        tblPOSOrderItem.QuantityOrdered,        tblPOSKit.TotalPrice from   tblPOSOrderItem left join tblPOSKit on     tblPOSKit.ID = tblPOSOrderItem.POSKitID where  tblPOSOrderItem.POSOrderID = " + posOrderID;
						ResultSet resultSet3=Params.db_statement3.executeQuery(query3);
						while(resultSet3.next())
						{
							resultSet3.getLong(1);
							String posKitName=resultSet3.getString(2);
							int quantityPOSKitOrdered=resultSet3.getInt(3);
							float totPOSKitPrice=resultSet3.getFloat(4);
							
							if (!posKitsOrdered.equals(""))
								posKitsOrdered=posKitsOrdered+", ";
							posKitsOrdered=posKitsOrdered+quantityPOSKitOrdered+" X "+posKitName;
							totalPOSKitPrice=totalPOSKitPrice+(quantityPOSKitOrdered*totPOSKitPrice);
						}
						resultSet3.close();
					
						if (posOrderLine==0)
						{
							row = workSheet.createRow(rowId);
							setCell(row,(short)0,titleStyle,"POS Orders");
							rowId++;
							row = workSheet.createRow(rowId);
							workSheet.addMergedRegion(new CellRangeAddress(rowId,rowId,2,8));
							setCell(row,(short)0,titleStyle,"Order No");
							setCell(row,(short)1,titleStyle,"Date");
							setCell(row,(short)2,titleStyle,"Kit(s)");
							setCell(row,(short)3,titleStyle,"");
							setCell(row,(short)4,titleStyle,"");
							setCell(row,(short)5,titleStyle,"");
							setCell(row,(short)6,titleStyle,"");
							setCell(row,(short)7,titleStyle,"");
							setCell(row,(short)8,titleStyle,"");
							setCell(row,(short)9,titleStyle,"Amount");
							rowId++;
							firstPOSOrderLine=rowId;
						}
						
						posOrderLine++;
							
						row = workSheet.createRow(rowId);
						workSheet.addMergedRegion(new CellRangeAddress(rowId,rowId,2,8));
						setCell(row,(short)0,normalStyle,posOrderNumber);
						setCell(row,(short)1,normalCenterStyle,posOrderPlacedDate.getText());
						setCell(row,(short)2,wrapStyle,posKitsOrdered);
						setCell(row,(short)3,wrapStyle,"");
						setCell(row,(short)4,wrapStyle,"");
						setCell(row,(short)5,wrapStyle,"");
						setCell(row,(short)6,wrapStyle,"");
						setCell(row,(short)7,wrapStyle,"");
						setCell(row,(short)8,wrapStyle,"");
						setCell(row,(short)9,amountStyle,totalPOSKitPrice);
						rowId++;
					}
					resultSet2.close();							
					if (posOrderLine>0)
					{
						row = workSheet.createRow(rowId);
						workSheet.addMergedRegion(new CellRangeAddress(rowId,rowId,2,8));
						setCell(row,(short)0,normalStyle,"");
						setCell(row,(short)1,normalCenterStyle,"");
						setCell(row,(short)2,wrapStyle,"Total POS Order Postage");
						setCell(row,(short)3,wrapStyle,"");
						setCell(row,(short)4,wrapStyle,"");
						setCell(row,(short)5,wrapStyle,"");
						setCell(row,(short)6,wrapStyle,"");
						setCell(row,(short)7,wrapStyle,"");
						setCell(row,(short)8,wrapStyle,"");
						setCell(row,(short)9,amountStyle,totalPOSPostage);
						rowId++;

						int posOrderTotalLine=rowId;
						row = workSheet.createRow(rowId);
						setCellFormula(row,(short)9,boldAmountStyle,"SUM(J"+(firstPOSOrderLine+1)+":J"+rowId+")");
						rowId++;
						rowId++;

						totalCell="J"+(rowId+1);
						row = workSheet.createRow(rowId);
						setCell(row,(short)0,titleStyle,currentCustomerName + " After POS Orders");
						workSheet.addMergedRegion(new CellRangeAddress(rowId,rowId,0,8));
						setCell(row,(short)1,normalStyle,"");
						setCell(row,(short)2,normalStyle,"");
						setCell(row,(short)3,normalStyle,"");
						setCell(row,(short)4,normalStyle,"");
						setCell(row,(short)5,normalStyle,"");
						setCell(row,(short)6,normalStyle,"");
						setCell(row,(short)7,normalStyle,"");
						setCell(row,(short)8,normalStyle,"");
						setCellFormula(row,(short)9,boldAmountStyle,"J"+(customerTotalsLine+1)+"-J"+(posOrderTotalLine+1));
						customerTotalsLine=rowId;
						rowId++;
						rowId++;
					}
					
					// Adds the last customer's final total to its group formula before the group
					// totals row.
					if (customerGroupTotals.equals(""))
						customerGroupTotals=totalCell;
					else
						customerGroupTotals=customerGroupTotals+"+"+totalCell;
					
					// After the loop ends, the last customer's group gets its totals here, because
					// no later row triggers the group change.
					if (currentCustomerGroupID!=0)
					{
						Vector<POSKit> posKits=new Vector<POSKit>();

						totalPOSPostage=0;
						for (int i=0;i<relatedCustomerIDs.size();i++)
						{
							long custID=relatedCustomerIDs.elementAt(i);
							if (includedCustomerIDs.indexOf(new Long(custID))<0)
							{
								String custName="";
		
								query2=" select TradingName from   tblCustomer where  ID = " + custID;
								resultSet2=Params.db_statement2.executeQuery(query2);
								if (resultSet2.next())
								{
									custName=resultSet2.getString(1);
								}
								resultSet2.close();
								
								//Marketing Costs
								invoiceLine=0;
								firstInvoiceLine=0;
								String query3=" select tblCustomer.ID,        tblMarketingInvoice.InvoiceDate,        tblMarketingInvoice.InvoiceNumber,        tblMarketingInvoice.InvoiceAmount,        tblMarketingInvoice.Notes from   tblMarketingInvoice left join tblCustomer on     tblCustomer.ID = tblMarketingInvoice.CustomerID where  tblMarketingInvoice.CustomerID = " + custID + " and    tblMarketingInvoice.InvoiceDate between " + dateFrom.getDBQueryDate() + "                                        and " + dateTo.getDBQueryDate() + " order by\ttblMarketingInvoice.InvoiceDate";
								ResultSet resultSet3=Params.db_statement3.executeQuery(query3);
								while(resultSet3.next())
								{							
									resultSet3.getLong(1);
									invoiceDate.setDate(resultSet3.getDate(2));
									String invoiceNumber=resultSet3.getString(3);
									float invoiceAmount=resultSet3.getFloat(4);
									String invoiceNotes=resultSet3.getString(5);
								
									if (invoiceNumber!=null)
										invoiceNumber=invoiceNumber.trim();
									if (invoiceNotes!=null)
										invoiceNotes=invoiceNotes.trim();

									if (invoiceLine==0)
									{
										row = workSheet.createRow(rowId);
										workSheet.addMergedRegion(new CellRangeAddress(rowId,rowId,0,9));
										setCell(row,(short)0,titleStyle,custName);
										setCell(row,(short)1,normalStyle,"");
										setCell(row,(short)2,normalStyle,"");
										setCell(row,(short)3,normalStyle,"");
										setCell(row,(short)4,normalStyle,"");
										setCell(row,(short)5,normalStyle,"");
										setCell(row,(short)6,normalStyle,"");
										setCell(row,(short)7,normalStyle,"");
										setCell(row,(short)8,normalStyle,"");
										setCell(row,(short)9,normalStyle,"");
										rowId++;

										row = workSheet.createRow(rowId);
										setCell(row,(short)0,titleStyle,"Marketing & Support");
										rowId++;
										row = workSheet.createRow(rowId);
										workSheet.addMergedRegion(new CellRangeAddress(rowId,rowId,2,8));
										setCell(row,(short)0,titleStyle,"Invoice No");
										setCell(row,(short)1,titleStyle,"Date");
										setCell(row,(short)2,titleStyle,"Notes");
										setCell(row,(short)3,titleStyle,"");
										setCell(row,(short)4,titleStyle,"");
										setCell(row,(short)5,titleStyle,"");
										setCell(row,(short)6,titleStyle,"");
										setCell(row,(short)7,titleStyle,"");
										setCell(row,(short)8,titleStyle,"");
										setCell(row,(short)9,titleStyle,"Amount");
										rowId++;
										firstInvoiceLine=rowId;
									}
									
									invoiceLine++;
										
									row = workSheet.createRow(rowId);
									workSheet.addMergedRegion(new CellRangeAddress(rowId,rowId,2,8));
									setCell(row,(short)0,normalStyle,invoiceNumber);
									setCell(row,(short)1,normalCenterStyle,invoiceDate.getText());
									setCell(row,(short)2,wrapStyle,invoiceNotes);
									setCell(row,(short)3,wrapStyle,"");
									setCell(row,(short)4,wrapStyle,"");
									setCell(row,(short)5,wrapStyle,"");
									setCell(row,(short)6,wrapStyle,"");
									setCell(row,(short)7,wrapStyle,"");
									setCell(row,(short)8,wrapStyle,"");
									setCell(row,(short)9,amountStyle,invoiceAmount);
									rowId++;
								}
								resultSet3.close();							
								if (invoiceLine>0)
								{
									int marketingInvoiceTotalLine=rowId;
									
									if (customerGroupTotals.equals(""))
										customerGroupTotals="-J"+(rowId+1);
									else
										customerGroupTotals=customerGroupTotals+"-J"+(rowId+1);
									row = workSheet.createRow(rowId);
									setCellFormula(row,(short)9,boldAmountStyle,"SUM(J"+(firstInvoiceLine+1)+":J"+rowId+")");
									rowId++;
									rowId++;
								}

								//POS Orders
								query2=" select tblCustomer.ID,        tblPOSOrder.ID,        tblPOSOrder.OrderPlacedDate,        tblPOSOrder.POSOrderNumber,        tblPOSOrder.Postage from   tblPOSOrder left join tblCustomer on     tblCustomer.ID = tblPOSOrder.CustomerID where  tblPOSOrder.CustomerID = " + custID + " and    tblPOSOrder.OrderPlacedDate between " + dateFrom.getDBQueryDate() + "                                        and " + dateTo.getDBQueryDate() + " order by tblPOSOrder.OrderPlacedDate";
								resultSet2=Params.db_statement2.executeQuery(query2);
								while(resultSet2.next())
								{							
									resultSet2.getLong(1);
									long posOrderID=resultSet2.getLong(2);
									posOrderPlacedDate.setDate(resultSet2.getDate(3));
									resultSet2.getString(4);
									float posOrderPostage=resultSet2.getFloat(5);
								
									totalPOSPostage=totalPOSPostage+posOrderPostage;

									//Get list of POS kits
									query3=" select tblPOSOrderItem.POSKitID,        tblPOSKit.Name,        tblPOSOrderItem.QuantityOrdered,        tblPOSKit.TotalPrice from   tblPOSOrderItem left join tblPOSKit on     tblPOSKit.ID = tblPOSOrderItem.POSKitID where\t tblPOSOrderItem.POSOrderID = " + posOrderID;
									resultSet3=Params.db_statement3.executeQuery(query3);
									while(resultSet3.next())
									{
										long posKitID=resultSet3.getLong(1);
										String posKitName=resultSet3.getString(2);
										int quantityPOSKitOrdered=resultSet3.getInt(3);
										float totPOSKitPrice=resultSet3.getFloat(4);

										boolean exists=false;
										for (int k=0;k<posKits.size();k++)
										{
											POSKit kit=posKits.elementAt(k);
											if (kit.getKitID()==posKitID)
											{
												kit.setQuantity(kit.getQuantity()+quantityPOSKitOrdered);
												kit.setTotalAmount(kit.getTotalAmount()+(quantityPOSKitOrdered*totPOSKitPrice));
												exists=true;
												break;
											}
										}
										if (!exists)
											posKits.addElement(new POSKit(posKitID,posKitName,quantityPOSKitOrdered,quantityPOSKitOrdered*totPOSKitPrice));
									}
									resultSet3.close();
								}
								resultSet2.close();							

							}
						}

						if (!posKits.isEmpty())
						{
							// Counters are reused from the customer section and reset for the
							// related customers' section.
							posOrderLine=0;
							firstPOSOrderLine=0;

							for (int k=0;k<posKits.size();k++)
							{
								POSKit kit=posKits.elementAt(k);

								if (posOrderLine==0)
								{
									row = workSheet.createRow(rowId);
									setCell(row,(short)0,titleStyle,"POS Orders (Related Customers)");
									rowId++;
									row = workSheet.createRow(rowId);
									workSheet.addMergedRegion(new CellRangeAddress(rowId,rowId,0,7));
									setCell(row,(short)0,titleStyle,"POS Kit");
									setCell(row,(short)1,titleStyle,"");
									setCell(row,(short)2,titleStyle,"");
									setCell(row,(short)3,titleStyle,"");
									setCell(row,(short)4,titleStyle,"");
									setCell(row,(short)5,titleStyle,"");
									setCell(row,(short)6,titleStyle,"");
									setCell(row,(short)7,titleStyle,"");
									setCell(row,(short)8,titleStyle,"Quantity");
									setCell(row,(short)9,titleStyle,"Amount");
									rowId++;
									firstPOSOrderLine=rowId;
								}
								
								posOrderLine++;
									
								row = workSheet.createRow(rowId);
								workSheet.addMergedRegion(new CellRangeAddress(rowId,rowId,0,7));
								setCell(row,(short)0,normalStyle,kit.getKitName());
								setCell(row,(short)1,normalStyle,"");
								setCell(row,(short)2,wrapStyle,"");
								setCell(row,(short)3,wrapStyle,"");
								setCell(row,(short)4,wrapStyle,"");
								setCell(row,(short)5,wrapStyle,"");
								setCell(row,(short)6,wrapStyle,"");
								setCell(row,(short)7,wrapStyle,"");
								setCell(row,(short)8,numberStyle,kit.getQuantity());
								setCell(row,(short)9,amountStyle,kit.getTotalAmount());
								rowId++;
							}
							
							if (posOrderLine>0)
							{
								row = workSheet.createRow(rowId);
								// Here the postage label spans A..I, unlike the in-loop version.
								workSheet.addMergedRegion(new CellRangeAddress(rowId,rowId,0,8));
								setCell(row,(short)0,normalStyle,"Total POS Order Postage");
								setCell(row,(short)1,normalStyle,"");
								setCell(row,(short)2,wrapStyle,"");
								setCell(row,(short)3,wrapStyle,"");
								setCell(row,(short)4,wrapStyle,"");
								setCell(row,(short)5,wrapStyle,"");
								setCell(row,(short)6,wrapStyle,"");
								setCell(row,(short)7,wrapStyle,"");
								setCell(row,(short)8,wrapStyle,"");
								setCell(row,(short)9,amountStyle,totalPOSPostage);
								rowId++;

								int posOrderTotalLine=rowId;
								if (customerGroupTotals.equals(""))
									customerGroupTotals="-J"+(rowId+1);
								else
									customerGroupTotals=customerGroupTotals+"-J"+(rowId+1);
								row = workSheet.createRow(rowId);
								setCellFormula(row,(short)9,boldAmountStyle,"SUM(J"+(firstPOSOrderLine+1)+":J"+rowId+")");
								rowId++;
								rowId++;
							}
						}
					
						int customerGroupTotalsLine=rowId;
						row = workSheet.createRow(rowId);
						// Group name across A..I, with the group formula in J.
						workSheet.addMergedRegion(new CellRangeAddress(rowId,rowId,0,8));
						setCell(row,(short)0,titleStyle,currentCustomerGroupName);
						setCell(row,(short)1,normalStyle,"");
						setCell(row,(short)2,normalStyle,"");
						setCell(row,(short)3,normalStyle,"");
						setCell(row,(short)4,normalStyle,"");
						setCell(row,(short)5,normalStyle,"");
						setCell(row,(short)6,normalStyle,"");
						setCell(row,(short)7,normalStyle,"");
						setCell(row,(short)8,normalStyle,"");
						setCellFormula(row,(short)9,boldAmountStyle,customerGroupTotals);
						rowId++;
						rowId++;
					}
				}

				// POI widths are in 1/256 of a character. 7680 is 30 characters, 2560 is 10, 2304
				// is 9, 1792 is 7 and 1536 is 6.
				workSheet.setColumnWidth(0,7680);
				workSheet.setColumnWidth(1,2560);
				workSheet.setColumnWidth(2,1536);
				workSheet.setColumnWidth(3,2304);
				workSheet.setColumnWidth(4,2304);
				workSheet.setColumnWidth(5,2304);
				workSheet.setColumnWidth(6,1792);
				workSheet.setColumnWidth(7,2304);
				workSheet.setColumnWidth(8,2304);
				workSheet.setColumnWidth(9,2304);

				// The footer year comes from the application date, not the system clock.
				int currentYear = Params.getCurrentDate().get(Calendar.YEAR);
			
				workSheet.getFooter().setLeft("Copyright Example Merchants Co "+currentYear);
				workSheet.setDisplayGridlines(false);
				workSheet.getPrintSetup().setLandscape(true);
				// 9 is POI's PrintSetup A4 paper-size code.
				workSheet.getPrintSetup().setPaperSize((short)9);

				FileOutputStream fileOut = new FileOutputStream(exportFile.getPath());
				// Nothing reaches disk until this point. The whole sheet is built in memory first,
				// so an exception anywhere above leaves no file behind.
				workBook.write(fileOut);
				fileOut.close();

				// exportComplete runs only when the export was not stopped. A stopped export still
				// leaves a partial file on disk.
				if (keepRunning)
					exportComplete();
			}
		}

}
