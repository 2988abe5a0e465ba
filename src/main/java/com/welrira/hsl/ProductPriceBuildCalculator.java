package com.welrira.hsl;

import com.welrira.textfields.LightDateField;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;

/**
 * Works out per-case cost figures for price building; every query uses Params.db_statement5, so a
 * caller must not be reading another result set from it.
 */
public class ProductPriceBuildCalculator {

	/******************
	 *   GET RHD COST   *
	 ******************/

	public static float getRHDCost(long warehouseID,long supplierID,float caseVolume,float casesPerPallet) throws Exception {
		
		float rhdCost = 0;
		
		LightDateField today = new LightDateField();
		today.setDisplayFormat(Params.dateFormat,Params.dateDelimiter,Params.dateDBFormat);
		today.setDate(Params.getCurrentDate());
		
		boolean foundRHD = false;
		float cost = 0;
		int   costPer = 0;
		float halfRateVolume = 0;

		String query = " " +
		"select tblWarehouseRHD.Cost, " +
		"       tblWarehouseRHD.CostPer, " +
		"       tblWarehouse.HalfRateVolume " +
		"from   tblWarehouseRHD, " +
		"       tblWarehouse " +
		"where  tblWarehouse.ID = tblWarehouseRHD.WarehouseID " +
		"and    tblWarehouseRHD.WarehouseID = " + warehouseID + " " +
		"and    (tblWarehouseRHD.SupplierID is null or tblWarehouseRHD.SupplierID = 0 or tblWarehouseRHD.SupplierID = " + supplierID + ") " +
		"and    tblWarehouseRHD.EffectiveDate <= " + today.getDBQueryDate() + " " +
		"order by tblWarehouseRHD.SupplierID desc, tblWarehouseRHD.EffectiveDate desc"
		;

		try {

			ResultSet resultSet = Params.db_statement5.executeQuery(query);
			
			if (resultSet.next()) {
				
				cost = resultSet.getFloat(1);
				costPer = resultSet.getInt(2);
				halfRateVolume = resultSet.getFloat(3);

				foundRHD = true;

			}
			
			resultSet.close();
			
		} catch (SQLException ex) {

			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());

		}

		if (foundRHD) {
		
			// See if we qualify for the half rate volume
			
			if (halfRateVolume != 0 && caseVolume <= halfRateVolume) cost = cost * 0.5F;
		
			// The cost per can be per case (1) or per pallet (2)
		
			if (costPer == 1) {
			
				rhdCost = (float)Params.round(cost,2);
		
			} else if (costPer == 2) {
		
				// Per pallet.  We'll reduce this to a cost per case by dividing by cases per pallet
		
				if (casesPerPallet == 0) throw new Exception("No cases per pallet defined for the product");
		
				// A pallet rate of 30.00 over 40 cases per pallet gives 0.75 per case.
				rhdCost = (float)Params.round(cost / casesPerPallet,2);
		
			}
		}
		
		return rhdCost;

	}

	
	/******************
	 *   GET RENT COST   *
	 ******************/

	public static float getRentCost(long warehouseID,long supplierID,float caseVolume,float casesPerPallet,float rentWeeks) throws Exception {
		
		float rentCost = 0;
		
		// Rent can be charged either per case (1) or per pallet (2)
		
		LightDateField today = new LightDateField();
		today.setDisplayFormat(Params.dateFormat,Params.dateDelimiter,Params.dateDBFormat);
		today.setDate(Params.getCurrentDate());
		
		boolean foundRent = false;
		float cost = 0;
		int   costPer = 0;
		float halfRateVolume = 0;

		String query = " " +
		"select tblWarehouseWeeklyStorage.Cost, " +
		"       tblWarehouseWeeklyStorage.CostPer, " +
		"       tblWarehouse.HalfRateVolume " +
		"from   tblWarehouseWeeklyStorage, " +
		"       tblWarehouse " +
		"where  tblWarehouse.ID = tblWarehouseWeeklyStorage.WarehouseID " +
		"and    tblWarehouseWeeklyStorage.WarehouseID = " + warehouseID + " " +
		"and    (tblWarehouseWeeklyStorage.SupplierID is null or tblWarehouseWeeklyStorage.SupplierID = 0 or tblWarehouseWeeklyStorage.SupplierID = " + supplierID + ") " +
		"and    tblWarehouseWeeklyStorage.EffectiveDate <= " + today.getDBQueryDate() + " " +
		"order by tblWarehouseWeeklyStorage.SupplierID desc, tblWarehouseWeeklyStorage.EffectiveDate desc"
		;
		
		try {

			ResultSet resultSet = Params.db_statement5.executeQuery(query);
			
			if (resultSet.next()) {
				
				cost = resultSet.getFloat(1);
				costPer = resultSet.getInt(2);
				halfRateVolume = resultSet.getFloat(3);

				foundRent = true;

			}
			
			resultSet.close();
			
		} catch (SQLException ex) {

			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());

		}

		if (foundRent) {
		
			// See if we qualify for the half rate volume
			
			if (halfRateVolume != 0 && caseVolume <= halfRateVolume) cost = cost * 0.5F;
		
			// The cost per can be per case (1) or per pallet (2)
		
			if (costPer == 1) {
			
				rentCost = (float)Params.round(cost,2);
		
			} else if (costPer == 2) {
		
				// Per pallet.  We'll reduce this to a cost per case by dividing by cases per pallet
		
				if (casesPerPallet == 0) throw new Exception("No cases per pallet defined for the product");
		
				rentCost = (float)Params.round(cost / casesPerPallet,2);
		
			}
		
		}
		
		// Multiply by the number of weeks
		
		rentCost = (float)Params.round(rentCost * rentWeeks,2);
		
		return rentCost;

	}

	
	/****************************
	 *   GET SHIPPING COST   *
	 ****************************/

	public static float getShippingCost(long warehouseID,long supplierID,float caseVolume) throws Exception {
		
		float shippingCost = 0;
		
		LightDateField today = new LightDateField();
		today.setDisplayFormat(Params.dateFormat,Params.dateDelimiter,Params.dateDBFormat);
		today.setDate(Params.getCurrentDate());
		
		boolean foundShipping = false;
		float   cost = 0;
		float   halfRateVolume = 0;

		String query = " " +
		"select tblSupplierShipping.CaseShippingCost, " +
		"       tblWarehouse.HalfRateVolume " +
		"from   tblSupplierShipping, " +
		"       tblWarehouse " +
		"where  tblWarehouse.ID = tblSupplierShipping.WarehouseID " +
		"and    tblSupplierShipping.WarehouseID = " + warehouseID + " " +
		"and    tblSupplierShipping.SupplierID = " + supplierID + " " +
		"and    tblSupplierShipping.EffectiveDate <= " + today.getDBQueryDate() + " " +
		"order by tblSupplierShipping.EffectiveDate desc"
		;
		
		try {

			ResultSet resultSet = Params.db_statement5.executeQuery(query);
			
			if (resultSet.next()) {
				
				cost = resultSet.getFloat(1);
				halfRateVolume = resultSet.getFloat(2);

				foundShipping = true;

			}
			
			resultSet.close();
			
		} catch (SQLException ex) {

			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());

		}

		if (foundShipping) {
		
			// See if we qualify for the half rate volume
			
			if (halfRateVolume != 0 && caseVolume <= halfRateVolume) cost = cost * 0.5F;
		
			shippingCost = (float)Params.round(cost,2);

		}
		
		return shippingCost;

	}

	
	/****************************
	 *   GET AVERAGE DELIVERY COST   *
	 ****************************/

	public static float getAverageDeliveryCost(long warehouseID) throws Exception {
		
		float averageDeliveryCost = 0; 
		
		Calendar fromDt = Params.getCurrentDate();
		fromDt.add(Calendar.WEEK_OF_YEAR,-12);
		LightDateField fromDate = new LightDateField();
		fromDate.setDisplayFormat(Params.dateFormat,Params.dateDelimiter,Params.dateDBFormat);
		fromDate.setDate(fromDt);
		
		float totalDeliveryCost = 0;
		int totalNumCases = 0;

		String query = " " +
		"select tblSalesOrder.ID, " +
		"       tblSalesOrder.DistributionCharge " +
		"from   tblSalesOrder, " +
		"       tblWarehouse " +
		"where  tblWarehouse.ID = tblSalesOrder.WarehouseID " +
		"and    tblSalesOrder.WarehouseID = " + warehouseID + " " +
		"and    tblSalesOrder.OrderPlacedDate >= " + fromDate.getDBQueryDate()
		;
		
		try {

			ResultSet resultSet = Params.db_statement5.executeQuery(query);
			
			while (resultSet.next()) {
				
				long  salesOrderID = resultSet.getLong(1);
				float distributionCharge = resultSet.getFloat(2);
				
				totalDeliveryCost += distributionCharge;
				
				// Now work out the number of cases
				
				String query2 = " " +
				"select SUM(CasesOrdered) " +
				"from   tblSalesOrderItem " +
				"where  SalesOrderID = " + salesOrderID
				;
				
				// Uses a second statement because statement5's result set is still open in the
				// outer loop; reusing statement5 would close it.
				ResultSet resultSet2 = Params.db_statement6.executeQuery(query2);
				
				if (resultSet2.next()) {
					
					// SUM over no items gives SQL null, which getInt reads as 0, so such orders
					// add their charge but no cases.
					int numCases = resultSet2.getInt(1);
					
					totalNumCases += numCases;
					
				}

				resultSet2.close();

			}
			
			resultSet.close();
			
		} catch (SQLException ex) {

			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());

		}

		// A total charge of 120.00 over 80 cases gives 1.50 per case; this value is not rounded.
		if (totalNumCases > 0) averageDeliveryCost = totalDeliveryCost / totalNumCases;
		
		return averageDeliveryCost;

	}

	
	/****************************
	 *   GET STANDARD UB WHOLESALE PRICE   *
	 ****************************/

	public static float getStandardUBWolesalePrice(long productID) throws Exception {
		
		float standardUBWolesalePrice = 0; 
		
		LightDateField today = new LightDateField();
		today.setDisplayFormat(Params.dateFormat,Params.dateDelimiter,Params.dateDBFormat);
		today.setDate(Params.getCurrentDate());
		
		String query = " " +
		"select tblPriceListProduct.CasePrice " +
		"from   tblPriceListProduct, " +
		"       tblPriceList, " +
		"       tblParameters " +
		"where  tblPriceListProduct.PriceListID = tblPriceList.ID " +
		"and    tblPriceList.ID = tblParameters.DefaultPriceListID " +
		"and    tblPriceListProduct.ProductID = " + productID + " " +
		"and    tblParameters.ID = 1 " +
		"and    tblPriceListProduct.StartDate <= " + today.getDBQueryDate() + " " +
		"and    (tblPriceListProduct.EndDate is null or tblPriceListProduct.EndDate >= " + today.getDBQueryDate() + ") " +
		"order by tblPriceListProduct.StartDate desc"
		;
		
		try {

			ResultSet resultSet = Params.db_statement5.executeQuery(query);
			
			if (resultSet.next()) {
				
				standardUBWolesalePrice = resultSet.getFloat(1);
				
			}
			
			resultSet.close();
			
		} catch (SQLException ex) {

			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());

		}

		return standardUBWolesalePrice;

	}

	
}
