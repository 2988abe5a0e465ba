package com.welrira.hsl;
import com.welrira.textfields.AmountFieldFormat;
import com.welrira.textfields.LightAmountField;
import com.welrira.textfields.LightDateField;
import com.welrira.textfields.LightNumberField;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.table.AbstractTableModel;

/**
 * Panel holding the item lines of one sales order, identified by salesOrderID, with the warehouse
 * and customer used when costing and moving stock.
 */
class SalesOrderItems extends JPanel {

    private static JFrame parentFrame;
    private long salesOrderID;
    private long warehouseID;
    private long customerID;
    private boolean addDutyToOrder = false;

    /**
     * Shared by every amount field built in save(). Its currency symbol is replaced there before
     * any amount is parsed or written.
     */
    private AmountFieldFormat amountFormat = new AmountFieldFormat("###,##0.00", '.', ',', '-', true, "", false, false);

    /**
     * Table model for the order lines. modifiedRows holds the row indexes edited since the last
     * successful save.
     */
    class SalesOrderItemModel extends AbstractTableModel {

        String query;
        ResultSet resultSet;
        Vector<Integer> modifiedRows = new Vector<>();

        /**
         * Writes each modified row to tblSalesOrderItem, updating existing items and inserting new
         * ones, and stores the derived cost figures with it. When updateStock is true it also
         * moves stock by the change in quantity. Rows are validated and written one at a time, so
         * an exception on a later row leaves earlier rows already written.
         */
        public void save(boolean updateStock) throws Exception {

            // A failure to get the currency symbol is ignored, and the format keeps whatever
            // symbol it had before.
            try {
                amountFormat.setCurrencySymbol(getCurrencySymbol());
            } catch (Exception currEx) {
            }

            LightAmountField unitCost = new LightAmountField();
            unitCost.setAmountFormat(amountFormat);
            LightAmountField unitPrice = new LightAmountField();
            unitPrice.setAmountFormat(amountFormat);
            LightAmountField unitProductDuty = new LightAmountField();
            unitProductDuty.setAmountFormat(amountFormat);
            LightAmountField unitDuty = new LightAmountField();
            unitDuty.setAmountFormat(amountFormat);
            LightNumberField origCasesOrdered = new LightNumberField();
            LightNumberField origBottlesOrdered = new LightNumberField();
            LightNumberField casesOrdered = new LightNumberField();
            LightNumberField bottlesOrdered = new LightNumberField();
            LightAmountField totalCost = new LightAmountField();
            totalCost.setAmountFormat(amountFormat);
            LightAmountField totalPrice = new LightAmountField();
            totalPrice.setAmountFormat(amountFormat);
            LightAmountField totalProductDuty = new LightAmountField();
            totalProductDuty.setAmountFormat(amountFormat);
            LightAmountField totalDuty = new LightAmountField();
            totalDuty.setAmountFormat(amountFormat);
            LightAmountField totalNetOfDuty = new LightAmountField();
            totalNetOfDuty.setAmountFormat(amountFormat);
            LightNumberField casesRemaining = new LightNumberField();
            LightDateField deliveryReportDate = new LightDateField();
            deliveryReportDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
            // Costs are priced as at the delivery report date, or the order placed date when no
            // delivery date has been entered.
            if (getDeliveryReportDate() != null && !getDeliveryReportDate().equals("")) {
                deliveryReportDate.setDate(getDeliveryReportDate());
            } else {
                deliveryReportDate.setDate(getOrderPlacedDate());
            }

            String saveStatement = "";
            long stockItemID, productID;
            int totalBottlesReLanded, netTotalBottlesOrdered;;
            float reLandedDutyAmount;
            int i, rowID;
            // Each entry is a model row index. Indexes are read as stored, so the list must be
            // kept in step with any row insertions or deletions.
            for (i = 0; i < modifiedRows.size(); i++) {
                rowID = ((Integer) (modifiedRows.elementAt(i))).intValue();
// Sanity checks
                if (((String) (getValueAt(rowID, 0))) == null || ((String) (getValueAt(rowID, 0))).equals("")) {
                    throw new Exception("Please select a product");
                }
                if (((String) (getValueAt(rowID, 5))) == null || ((String) (getValueAt(rowID, 5))).equals("")) {
                    throw new Exception("Please enter a case unit price");
                }
                if (addDutyToOrder) {
                    if (((String) (getValueAt(rowID, 7))) == null || ((String) (getValueAt(rowID, 7))).equals("")) {
                        throw new Exception("Please enter a case duty price");
                    }
                }
                if ((((String) (getValueAt(rowID, 3))) == null || ((String) (getValueAt(rowID, 3))).equals("")) && (((String) (getValueAt(rowID, 4))) == null || ((String) (getValueAt(rowID, 4))).equals(""))) {
                    throw new Exception("Please enter a number of cases and/or bottles ordered");
                }
                if (((String) (getValueAt(rowID, 8))) == null || ((String) (getValueAt(rowID, 8))).equals("")) {
                    throw new Exception("Please enter a total item price");
                }
                if (addDutyToOrder) {
                    if (((String) (getValueAt(rowID, 10))) == null || ((String) (getValueAt(rowID, 10))).equals("")) {
                        throw new Exception("Please enter a total item duty");
                    }
                }
                // Key columns 1 and 2 must hold non-null Long values, or the cast fails and the
                // save stops at this row.
                productID = ((Long) (getKeyValueAt(rowID, 1))).longValue();
                stockItemID = ((Long) (getKeyValueAt(rowID, 2))).longValue();
                // A null key value counts as zero for the re-landed figures and for the net
                // bottles ordered.
                if (getKeyValueAt(rowID, 3) != null) { //totalBottlesReLanded
                    totalBottlesReLanded = ((Integer) getKeyValueAt(rowID, 3)).intValue();
                } else {
                    totalBottlesReLanded = 0;
                }
                if (getKeyValueAt(rowID, 4) != null) { //reLandedDutyAmount
                    reLandedDutyAmount = ((Float) getKeyValueAt(rowID, 4)).floatValue();
                } else {
                    reLandedDutyAmount = 0;
                }
                if (getKeyValueAt(rowID, 9) != null) { //netTotalBottlesOrdered
                    netTotalBottlesOrdered = ((Integer) getKeyValueAt(rowID, 9)).intValue();
                } else {
                    netTotalBottlesOrdered = 0;
                }
// Initialise some values
                casesRemaining.setNumber(0);
                unitPrice.setAmount(0.0);
                unitProductDuty.setAmount(0.0);
                unitDuty.setAmount(0.0);
                casesOrdered.setNumber(0);
                bottlesOrdered.setNumber(0);
                totalPrice.setAmount(0.0);
                totalProductDuty.setAmount(0.0);
                totalDuty.setAmount(0.0);
                totalNetOfDuty.setAmount(0.0);
// Get the values entered
                try {
                    casesRemaining.setNumber((String) (getValueAt(rowID, 12)));
                } catch (Exception ex) {
                }
                try {
                    unitCost.setAmount((String) (getKeyValueAt(rowID, 5)));
                } catch (Exception ex) {
                }
                try {
                    unitPrice.setAmount((String) (getKeyValueAt(rowID, 6)));
                } catch (Exception ex) {
                }
                try {
                    unitProductDuty.setAmount((String) (getValueAt(rowID, 6)));
                } catch (Exception ex) {
                }
                try {
                    unitDuty.setAmount((String) (getValueAt(rowID, 7)));
                } catch (Exception ex) {
                }
                try {
                    casesOrdered.setNumber((String) (getValueAt(rowID, 3)));
                } catch (Exception ex) {
                }
                try {
                    bottlesOrdered.setNumber((String) (getValueAt(rowID, 4)));
                } catch (Exception ex) {
                }
                try {
                    totalCost.setAmount((String) (getKeyValueAt(rowID, 7)));
                } catch (Exception ex) {
                }
                try {
                    totalPrice.setAmount((String) (getKeyValueAt(rowID, 8)));
                } catch (Exception ex) {
                }
                try {
                    totalProductDuty.setAmount((String) (getValueAt(rowID, 9)));
                } catch (Exception ex) {
                }
                try {
                    totalDuty.setAmount((String) (getValueAt(rowID, 10)));
                } catch (Exception ex) {
                }
                try {
                    totalNetOfDuty.setAmount((String) (getValueAt(rowID, 11)));
                } catch (Exception ex) {
                }
// Get the HSL standard costs
                int supplierCurrencyID = 0;
                long supplierID = 0;
                long purchaseOrderID = 0;
                long shippingCompanyID = 0;
                float purchaseOrderTransportCost = 0.0f;
                float stockItemRHAndDCost = 0.0f;
                float purchaseOrderItemUnitCost = 0.0f;
                float volumeOfLiquid = 0.0f;
                float halfRateVolume = 0.0f;
                int bottlesPerCase = 0;
                int stockItemTotalBottlesLanded = 0;
                int purchaseOrderTotalNumCases = 0; // total cases on purchase order
                float supplierExchangeRate = 1.0f;
// Get bottles per case, volume of liquid and supplier ID from the product record
                String query = " select BottlesPerCase, "
                        + "       VolumeOfLiquid,"
                        + "\t SupplierID from   tblProduct where  ID = " + productID;
                try {
                    ResultSet resultSet = Params.db_statement.executeQuery(query);
                    // When the product row is missing, bottlesPerCase stays 0 and every per-bottle
                    // division further down divides by zero.
                    if (resultSet.next()) {
                        bottlesPerCase = resultSet.getInt(1);
                        volumeOfLiquid = resultSet.getFloat(2);
                        supplierID = resultSet.getLong(3);
                    }
                    resultSet.close();
                } catch (SQLException SQLErr) {
                    throw new Exception(SQLErr.getMessage() + ' ' + "[" + SQLErr.getSQLState() + "]" + " Database error code:" + SQLErr.getErrorCode());
                }
// Get various details from the purchase order and stock item records
                query = " select tblPurchaseOrder.ID, "
                        + "       tblPurchaseOrder.ShippingCompanyID, "
                        + "       tblPurchaseOrderItem.UnitCost,"
                        + "\t tblSupplier.CurrencyID,"
                        + "\t tblPurchaseOrder.TransportCostGBP,"
                        + "\t tblStockItem.RHAndDCost,"
                        + "\t tblStockItem.TotalBottlesLanded,"
                        + "        tblWarehouse.HalfRateVolume"
                        + " from   (((tblStockItem left join tblPurchaseOrderItem on "
                        + "    tblPurchaseOrderItem.PurchaseOrderID = tblStockItem.PurchaseOrderID and"
                        + "    tblPurchaseOrderItem.ItemID = tblStockItem.PurchaseOrderItemID) left join tblPurchaseOrder on "
                        + "    tblPurchaseOrder.ID = tblPurchaseOrderItem.PurchaseOrderID) left join "
                        + "tblSupplier on "
                        + "    tblSupplier.ID = tblPurchaseOrder.SupplierID) left join tblWarehouse on "
                        + "    tblWarehouse.ID = tblPurchaseOrder.WarehouseID"
                        + " where  tblStockItem.ID = " + stockItemID;
                try {
                    ResultSet resultSet = Params.db_statement.executeQuery(query);
                    // The left joins still return a row for a stock item with no purchase order.
                    // The missing columns then come back as 0 from the getters.
                    if (resultSet.next()) {
                        purchaseOrderID = resultSet.getLong(1);
                        shippingCompanyID = resultSet.getLong(2);
                        purchaseOrderItemUnitCost = resultSet.getFloat(3);
                        supplierCurrencyID = resultSet.getInt(4);
                        purchaseOrderTransportCost = resultSet.getFloat(5);
                        stockItemRHAndDCost = resultSet.getFloat(6);
                        stockItemTotalBottlesLanded = resultSet.getInt(7);
                        halfRateVolume = resultSet.getFloat(8);
                    }
                    resultSet.close();
                } catch (SQLException SQLErr) {
                    throw new Exception(SQLErr.getMessage() + ' ' + "[" + SQLErr.getSQLState() + "]" + " Database error code:" + SQLErr.getErrorCode());
                }
// Get the purchase order total number of cases
                query = " select SUM(CasesOrdered) from   tblPurchaseOrderItem where  PurchaseOrderID = " + purchaseOrderID;
                try {
                    ResultSet resultSet = Params.db_statement.executeQuery(query);
                    if (resultSet.next()) {
                        purchaseOrderTotalNumCases = resultSet.getInt(1);
                    }
                    resultSet.close();
                } catch (SQLException SQLErr) {
                    throw new Exception(SQLErr.getMessage() + ' ' + "[" + SQLErr.getSQLState() + "]" + " Database error code:" + SQLErr.getErrorCode());
                }
                // Bottles are counted as a fraction of a case. For example, 2 cases plus 3 bottles
                // at 12 bottles per case gives 2.25 cases.
                float totalNumCases = casesOrdered.getNumber() + (float) (bottlesOrdered.getNumber()) / bottlesPerCase;
// Get the standard case cost
                float standardCaseCost = (float) (Params.round(Params.getStandardCaseCost(productID, deliveryReportDate, warehouseID), 2));
                float standardTotalCost = (float) (Params.round(standardCaseCost * totalNumCases, 2));
                float averageCaseDistributionCharge = 0;
                // The zero check keeps an order with no cases from dividing by zero. The charge
                // then stays 0.
                if (getSOTotalNumberOfCases() != 0) {
                    averageCaseDistributionCharge = (float) (Params.round(getDistributionCharge() / getSOTotalNumberOfCases(), 2));
                }
                float averageTotalDistributionCharge = (float) (Params.round(averageCaseDistributionCharge * totalNumCases, 2));
// Get the margin adjustment cost
                float marginAdjustmentCaseCost = (float) (Params.round(Params.getMarginAdjustmentCaseCost(productID, deliveryReportDate, getCurrencyID(), getCurrencyCode()), 2));
                float marginAdjustmentTotalCost = (float) (Params.round(marginAdjustmentCaseCost * totalNumCases, 2));
                float productCost = 0.0f;
                float shippingCost = 0.0f;
                float rhdCost = 0.0f;
                float rentCost = 0.0f;
                float additionalCost = 0.0f;
// Get the exchange rate from the tblExchangeRate table
                float warehouseWeeklyStorageCost = 0.0f;
                float additionalCostPerBottle = 0.0f;
                LightDateField effectiveDate = new LightDateField();
                effectiveDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
                // Exchange rate, storage and additional costs are all priced as at the order
                // placed date, or today when that date is blank.
                if (getOrderPlacedDate() != null && !getOrderPlacedDate().equals("")) {
                    effectiveDate.setDate(getOrderPlacedDate());
                } else {
                    effectiveDate.setDate(Params.getCurrentDate());
                }
                // With descending order, the first row is the latest rate in force on or before
                // the effective date. If no rate is found, the rate stays 1.0 and the supplier
                // cost is used unconverted.
                query = " select ExchangeRate from   tblExchangeRate where  CurrencyID = " + supplierCurrencyID + " and    EffectiveDate <= " + effectiveDate.getDBQueryDate() + " order by EffectiveDate desc";
                try {
                    ResultSet resultSet = Params.db_statement.executeQuery(query);
                    if (resultSet.next()) {
                        supplierExchangeRate = resultSet.getFloat(1);
                    }
                    resultSet.close();
                } catch (SQLException SQLErr) {
                    throw new Exception(SQLErr.getMessage() + ' ' + "[" + SQLErr.getSQLState() + "]" + " Database error code:" + SQLErr.getErrorCode());
                }
// Get the warehouse weekly storage cost
                query = " select Cost from   tblWarehouseWeeklyStorage where  WarehouseID = " + warehouseID + " and    (SupplierID is null or SupplierID = 0 or SupplierID = " + supplierID + ") and    EffectiveDate <= " + effectiveDate.getDBQueryDate() + " order by SupplierID desc, EffectiveDate desc";
                try {
                    ResultSet resultSet = Params.db_statement.executeQuery(query);
                    if (resultSet.next()) {
                        warehouseWeeklyStorageCost = resultSet.getFloat(1);
                        // Check for half storage rate
                        if (halfRateVolume != 0.0f && bottlesPerCase * volumeOfLiquid <= halfRateVolume) {
                            warehouseWeeklyStorageCost = 0.5f * warehouseWeeklyStorageCost; 
                        }
                    }
                    resultSet.close();
                } catch (SQLException SQLErr) {
                    throw new Exception(SQLErr.getMessage() + ' ' + "[" + SQLErr.getSQLState() + "]" + " Database error code:" + SQLErr.getErrorCode());
                }
// Get the additional cost per bottle
                query = " select SUM(CostPerBottle) from   tblStockItemAdditionalCost where  StockItemID = " + stockItemID + " and    EffectiveDate <= " + effectiveDate.getDBQueryDate();
                try {
                    ResultSet resultSet = Params.db_statement.executeQuery(query);
                    if (resultSet.next()) {
                        additionalCostPerBottle = resultSet.getFloat(1);
                        // Multiply the additional cost per bottle by the number of bottles ordered
                        additionalCost = (float) (Params.round(additionalCostPerBottle * (bottlesOrdered.getNumber() + ((float) casesOrdered.getNumber()) * bottlesPerCase), 2));
                    }
                    resultSet.close();
                } catch (SQLException SQLErr) {
                    throw new Exception(SQLErr.getMessage() + ' ' + "[" + SQLErr.getSQLState() + "]" + " Database error code:" + SQLErr.getErrorCode());
                }
// Get the number of weeks in warehouse that this cost will be applied to
                int stockItemWeeksInWarehouse = Params.getWeeksInWarehouse(stockItemID, deliveryReportDate);
                // Converts the supplier's unit cost into sterling with the rate found above.
                float purchaseOrderUnitCostGBP = purchaseOrderItemUnitCost * supplierExchangeRate;
                // Transport for the whole purchase order is spread evenly over all its cases. For
                // example, 120.00 over 40 cases gives 3.00 a case.
                float shippingCostPerCase = (float) (Params.round(purchaseOrderTransportCost / purchaseOrderTotalNumCases, 2));
                // Loose bottles are costed as a fraction of a case. For example, a case cost of
                // 60.00 with 2 cases and 6 of 12 bottles gives 150.00.
                productCost = (float) (Params.round(purchaseOrderUnitCostGBP * casesOrdered.getNumber() + purchaseOrderUnitCostGBP * bottlesOrdered.getNumber() / bottlesPerCase, 2));
                shippingCost = (float) (Params.round(shippingCostPerCase * casesOrdered.getNumber() + shippingCostPerCase * bottlesOrdered.getNumber() / bottlesPerCase, 2));
                // RH&D cost is spread per bottle landed on the stock item, then multiplied by the
                // bottles ordered.
                rhdCost = (float) (Params.round(stockItemRHAndDCost / stockItemTotalBottlesLanded * (bottlesOrdered.getNumber() + ((float) casesOrdered.getNumber()) * bottlesPerCase), 2));
                // Rent is the weekly storage cost times the weeks held times the cases ordered,
                // with loose bottles counted as part cases.
                rentCost = (float) (Params.round(warehouseWeeklyStorageCost * stockItemWeeksInWarehouse * totalNumCases, 2));
                int itemID = 0;
                try {
                    if (checkDBRow(rowID)) { // update existing record
                        itemID = ((Integer) (getKeyValueAt(rowID, 0))).intValue();
// Get the original order quantities
                        query = " select CasesOrdered,\t BottlesOrdered from\t tblSalesOrderItem where\t SalesOrderID = "
                                + salesOrderID + " and\t ItemID = " + itemID;
                        // The original quantities must be read before the update below overwrites
                        // them, because the stock movement is the difference between new and old.
                        try {
                            ResultSet resultSet = Params.db_statement.executeQuery(query);
                            if (resultSet.next()) {
                                origCasesOrdered.setNumber(resultSet.getInt(1));
                                origBottlesOrdered.setNumber(resultSet.getInt(2));
                            }
                            resultSet.close();
                        } catch (SQLException SQLErr) {
                            throw new Exception(SQLErr.getMessage() + ' ' + "[" + SQLErr.getSQLState() + "]" + " Database error code:" + SQLErr.getErrorCode());
                        }

                        saveStatement = (" update tblSalesOrderItem set "
                                + "   UnitCost = "
                                + unitCost.getAmount() + ","
                                + "        UnitPrice = "
                                + unitPrice.getAmount() + ","
                                + "\t UnitProductDuty = "
                                + unitProductDuty.getAmount() + ","
                                + "\t UnitDuty = "
                                + unitDuty.getAmount() + ","
                                + "\t CasesOrdered = "
                                + casesOrdered.getNumber() + ","
                                + "\t BottlesOrdered = "
                                + bottlesOrdered.getNumber() + ","
                                + "\t TotalCost = "
                                + totalCost.getAmount() + ","
                                + "\t TotalPrice = "
                                + totalPrice.getAmount() + ","
                                + "\t TotalProductDuty = "
                                + totalProductDuty.getAmount() + ","
                                + "\t TotalDuty = "
                                + totalDuty.getAmount() + ","
                                + "\t TotalNetOfDuty = "
                                + totalNetOfDuty.getAmount() + ","
                                + "\t CasesRemaining = "
                                + casesRemaining.getNumber() + ","
                                + "\t TotalBottlesReLanded = "
                                + totalBottlesReLanded + ","
                                + "\t ReLandedDutyAmount = "
                                + reLandedDutyAmount + ","
                                + "\t NetTotalBottlesOrdered = "
                                + netTotalBottlesOrdered
                                + ",        StandardCaseCost = "
                                + standardCaseCost
                                + ",        StandardTotalCost = "
                                + standardTotalCost
                                + ",        AverageCaseDistributionCharge = "
                                + averageCaseDistributionCharge
                                + ",        AverageTotalDistributionCharge = "
                                + averageTotalDistributionCharge
                                + ",        MarginAdjustmentCaseCost = "
                                + marginAdjustmentCaseCost
                                + ",        MarginAdjustmentTotalCost = "
                                + marginAdjustmentTotalCost
                                + ",        ProductCost = "
                                + productCost
                                + ",        ShippingCost = "
                                + shippingCost
                                + ",        RHDCost = "
                                + rhdCost
                                + ",        RentCost = "
                                + rentCost
                                + ",        AdditionalCost = "
                                + additionalCost
                                + " where\t SalesOrderID = "
                                + salesOrderID + " and\t ItemID = " + itemID);

                        try {
                            Params.db_statement.executeUpdate(saveStatement);
                            if (updateStock) {
                                // Only the change in quantity is moved. Raising 5 cases to 7 moves
                                // 2 cases, and a reduction gives a negative figure.
                                updateStock(parentFrame, stockItemID, productID, salesOrderID, itemID,
                                        casesOrdered.getNumber() - origCasesOrdered.getNumber(), bottlesOrdered.getNumber() - origBottlesOrdered.getNumber(), "Sales order item updated");
                                if (getPorterage()) {
                                    updatePorterageStock(productID, customerID, casesOrdered.getNumber() - origCasesOrdered.getNumber(), bottlesOrdered.getNumber() - origBottlesOrdered.getNumber());
                                }
                            }
                        } catch (SQLException SQLErr) {
                            throw new Exception(SQLErr.getMessage() + ' ' + "[" + SQLErr.getSQLState() + "]" + " Database error code:" + SQLErr.getErrorCode());
                        } catch (Exception ex) {
                            throw ex;
                        }
                    } else { // insert new record
// Get the next ID
                        itemID = getItemID();
                        // The new ItemID is stored in key column 0 of the row. Key column 3 is set
                        // to 0 to match the re-landed bottles inserted as 0.
                        setKeyValueAt(new Integer(itemID), rowID, 0);
                        setKeyValueAt(new Integer(0), rowID, 3);

                        saveStatement = (" insert into tblSalesOrderItem   ("
                                + "SalesOrderID, "
                                + "   ItemID, "
                                + "   ProductID, "
                                + "   StockItemID, "
                                + "   UnitCost, "
                                + "   UnitPrice, "
                                + "   UnitProductDuty, "
                                + "   UnitDuty, "
                                + "   CasesOrdered, "
                                + "   BottlesOrdered, "
                                + "   TotalCost, "
                                + "   TotalPrice, "
                                + "   TotalProductDuty, "
                                + "   TotalDuty, "
                                + "   TotalNetOfDuty, "
                                + "   CasesRemaining, "
                                + "   TotalBottlesReLanded, "
                                + "   ReLandedDutyAmount, "
                                + "   NetTotalBottlesOrdered, "
                                + "   StandardCaseCost, "
                                + "   StandardTotalCost, "
                                + "   AverageCaseDistributionCharge, "
                                + "   AverageTotalDistributionCharge, "
                                + "   MarginAdjustmentCaseCost, "
                                + "   MarginAdjustmentTotalCost, "
                                + "   ProductCost, "
                                + "   ShippingCost, "
                                + "   RHDCost, "
                                + "   RentCost, "
                                + "   AdditionalCost"
                                + ") values ("
                                + salesOrderID + ","
                                + itemID + ","
                                + productID + ","
                                + stockItemID + ","
                                + unitCost.getAmount() + ","
                                + unitPrice.getAmount() + ","
                                + unitProductDuty.getAmount() + ","
                                + unitDuty.getAmount() + ","
                                + casesOrdered.getNumber() + ","
                                + bottlesOrdered.getNumber() + ","
                                + totalCost.getAmount() + ","
                                + totalPrice.getAmount() + ","
                                + totalProductDuty.getAmount() + ","
                                + totalDuty.getAmount() + ","
                                + totalNetOfDuty.getAmount() + ","
                                + casesRemaining.getNumber() + ","
                                + 0 + "," //totalBottlesReLanded
                                + 0 + "," //reLandedDutyAmount
                                + netTotalBottlesOrdered + ","
                                + standardCaseCost + ","
                                + standardTotalCost + ","
                                + averageCaseDistributionCharge + ","
                                + averageTotalDistributionCharge + ","
                                + marginAdjustmentCaseCost + ","
                                + marginAdjustmentTotalCost + ","
                                + productCost + ","
                                + shippingCost + ","
                                + rhdCost + ","
                                + rentCost + ","
                                + additionalCost
                                + ")");

                        try {
                            Params.db_statement.executeUpdate(saveStatement);
                            // A new item moves its whole quantity, because there is no earlier
                            // quantity to subtract.
                            if (updateStock) {
                                updateStock(parentFrame, stockItemID, productID, salesOrderID, itemID,
                                        casesOrdered.getNumber(), bottlesOrdered.getNumber(), "Sales order item added");
                                if (getPorterage()) {
                                    updatePorterageStock(productID, customerID, casesOrdered.getNumber(), bottlesOrdered.getNumber());
                                }
                            }
                        } catch (SQLException SQLErr) {
                            throw new Exception(SQLErr.getMessage() + ' ' + "[" + SQLErr.getSQLState() + "]" + " Database error code:" + SQLErr.getErrorCode());
                        } catch (Exception ex) {
                            throw ex;
                        }
                    } //if (checkDBRow(rowID)) else ... if

                    // Update the accruals for this sales order item
                    Accrual.updateSalesOrderItemAccruals(salesOrderID, itemID);

                } catch (Exception ex) {
                    throw ex;
                }
            } // loop over modified rows
            // The list is cleared only after every row has been written. If an exception is
            // thrown, the list is kept, and the next save goes over all listed rows again,
            // including any already written.
            modifiedRows = new Vector<>();
        } //public void save(boolean updateStock) throws Exception

    } //class SalesOrderItemModel extends AbstractTableModel

}
