package com.welrira.hsl;
import com.welrira.textfields.LightDateField;
import com.standbysoft.component.date.swing.JDatePicker;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;

public class ExportCustomerPLToExcel {
                                     
    private JDatePicker dateFromParam;
    private JDatePicker dateToParam;
    
    /**
     * Kit line holder with ID, name, quantity and amount. Only quantity and amount can change
     * after construction; unset fields default to 0 and null.
     */
    private class POSKit {
        
        private long kitID = 0L;
        private String kitName;
        private int quantity = 0;
        private float totalAmount = 0.0f;
        
        POSKit() {
            
        }
        POSKit(long kitID, String kitName, int quantity, float totalAmount) {
            this.kitID = kitID;
            this.kitName = kitName;
            this.quantity = quantity;
            this.totalAmount = totalAmount;
        }
        public long getKitID() {return kitID;}
        public String getKitName() {return kitName;}
        public int getQuantity() {return quantity;}
        public float getTotalAmount() {return totalAmount;}
        
        public void setQuantity(int quantity) {this.quantity = quantity;}
        public void setTotalAmount(float totalAmount) {this.totalAmount = totalAmount;}
    }
    
    /**
     * Background writer for the customer P&L sheet. The sheet, styles and row must be set before
     * supplyingWholesalerOrders runs, and clearing keepRunning ends the row loop early.
     */
    class WriteFileThread extends Thread {

        private boolean keepRunning = true;
        private XSSFSheet workSheet = null;
        private XSSFRow row = null;
        private XSSFCellStyle titleStyle = null;
        private XSSFCellStyle titleCenterStyle = null;
        private XSSFCellStyle normalStyle = null;
        private XSSFCellStyle amountStyle = null;
        private XSSFCellStyle boldAmountStyle = null;

        private Vector<Integer> supplyingWholesalerOrderTotalLines = new Vector();

        /**
         * Writes one block per customer under the given RTM customer for sales orders placed in
         * the selected date range, starting at 0-based row rowId. Each block has a title, column
         * headings, category headings, product rows and a SUM total in column J. Priced lines are
         * averaged per product and zero-priced lines are listed one by one. Returns the next free
         * row.
         */
        private int supplyingWholesalerOrders(long rtmCustomerID, int rowId) throws Exception {
            String query = "";
            String query2 = "";
            ResultSet resultSet = null;
            ResultSet resultSet2 = null;
            supplyingWholesalerOrderTotalLines = new Vector();
            // These date fields only turn the picker dates and the order date into the database's
            // literal date format for the queries below.
            LightDateField dateFrom = new LightDateField();
            dateFrom.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
            dateFrom.setDate(dateFromParam.getSelectedDate());
            LightDateField dateTo = new LightDateField();
            dateTo.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
            dateTo.setDate(dateToParam.getSelectedDate());
            LightDateField orderPlacedDate = new LightDateField();
            orderPlacedDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
            LightDateField currentOrderPlacedDate = new LightDateField();
            currentOrderPlacedDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
            long currentCustomerGroupID = 0;
            String currentCustomerGroupName = "";
            long currentCustomerID = 0;
            String currentCustomerName = "";
            int currentCustomerCurrencyID = 0;

            long productCategoryID = 0;
            String productCategory = "";
            long productID = 0;
            String productDescription = "";
            float volumeOfLiquid = 0;
            float alcoholByVolume = 0;
            int bottlesPerCase = 0;
            float productCaseDuty = 0;
            long purchaseOrderID = 0;
            String purchaseOrderNumber = "";
            float purchaseOrderPalletCost = 0;
            float purchaseOrderTransportCost = 0;
            float supplierExchangeRate = 0;
            float shippingCoExchangeRate = 0;
            String rotationNumber = "";
            float RHAndDCost = 0.0f;
            String dutyPaid = "";
            float purchaseOrderUnitCost = 0.0f;
            int purchaseOrderBottlesReceived = 0;
            int customerDutyStatusID = 0;
            boolean addDutyToOrders = false;
            int supplierCurrencyID = 0;
            int shippingCompanyCurrencyID = 0;
            float purchaseOrderBottleCost = 0.0f;
            long salesOrderID = 0;
            String salesOrderNumber = "";
            float salesOrderDistributionCharge = 0;
            int wholeCasesOrdered = 0;
            int bottlesOrdered = 0;
            int netTotalBottlesOrdered = 0;
            float salesOrderUnitPrice = 0.0f;
            float salesOrderUnitDuty = 0.0f;
            int customerID = 0;
            String customerName = "";
            int primaryRTMCustomerID = 0;
            int headOfficeCustomerID = 0;
            int customerCurrencyID = 0;

            long currentProductCategoryID = 0;
            String currentProductCategoryName = "";
            long currentProductID = 0;
            String currentProductDescription = "";
            float currentInBondPricePerCase = 0.0f;
            float currentDutyPaidPricePerBottle = 0.0f;
            float currentDutyPaidPricePerCase = 0.0f;
            float currentDistributionCostPerCase = 0.0f;
            float currentTotalCostPerCase = 0.0f;
            float currentCustomerSalePricePerCase = 0.0f;
            float currentProfitPerCase = 0.0f;
            float currentSalesOrderCases = 0.0f;
            float customerSalePricePerCase = 0.0f;
            float distributionCostPerCase = 0.0f;
            int totalPurchaseOrderBottles = 0;
            int totalSalesOrderBottles = 0;
            float totalSalesOrderCases = 0.0f;
            int totalNetSalesOrderBottles = 0;
            float totalNetSalesOrderCases = 0.0f;
            float palletCostPerBottle = 0.0f;
            float transportPerBottle = 0.0f;
            float RHAndDPerBottle = 0.0f;
            float dutyPerBottle = 0.0f;
            float inBondPricePerBottle = 0.0f;
            float inBondPricePerCase = 0.0f;
            float dutyPaidPricePerBottle = 0.0f;
            float dutyPaidPricePerCase = 0.0f;
            float totalCostPerCase = 0.0f;
            float profitPerCase = 0.0f;

            float productInBondPricePerCase = 0.0f;
            float productDutyPerBottle = 0.0f;
            float productDutyPaidPricePerCase = 0.0f;
            float productDistributionCostPerCase = 0.0f;
            float productTotalCostPerCase = 0.0f;
            float productCustomerSalePricePerCase = 0.0f;
            float productProfitPerCase = 0.0f;
            float averageInBondPricePerCase = 0.0f;
            float averageDutyPerBottle = 0.0f;
            float averageDutyPaidPricePerCase = 0.0f;
            float averageDistributionCostPerCase = 0.0f;
            float averageTotalCostPerCase = 0.0f;
            float averageCustomerSalePricePerCase = 0.0f;
            float averageProfitPerCase = 0.0f;
            int productCount = 0;
            int firstCustomerDataRow = 0;

            boolean prevRowZeroSalePrice = false;
            String customerGroupTotals = "";
            boolean newCustomerGroup = false;


            String totalCell = "";
            int customerTotalsLine = 0;

            try {
                // Rows are ordered by customer trading name, category name, product description
                // and unit price, and the grouping below relies on it: a customer's lines, and
                // each product's lines within a category, arrive together, so a change in
                // customer, category or product ID means the previous group is finished. The
                // primary RTM customer itself is left out, and so are lines with neither cases nor
                // bottles ordered.
                query = " select tblCustomer.ID,"+
                        "\t tblCustomer.TradingName,"+
                        "        tblCustomer.PrimaryRTMCustomerID,"+
                        "        tblCustomer.HOCustomerID,"+
                        "        tblCustomer.SalesOrderCurrencyID,"+
                        "\t tblProductCategory.ID,"+
                        "\t tblProductCategory.Name,"+
                        "\t tblProduct.ID,"+
                        "\t tblProduct.Description,"+
                        "\t tblProduct.VolumeOfLiquid,"+
                        "\t tblProduct.AlcoholByVolume,"+
                        "\t tblProduct.BottlesPerCase,"+
                        "\t tblProduct.CaseDuty,"+
                        "\t tblPurchaseOrder.ID,"+
                        "\t tblPurchaseOrder.PurchaseOrderNumber,"+
                        "\t tblPurchaseOrder.SupplierPalletCost,"+
                        "\t tblPurchaseOrder.TransportCost,"+
                        "\t tblPurchaseOrder.SupplierCurrencyExchangeRate,"+
                        "\t tblPurchaseOrder.ShippingCoCurrencyExchangeRate,"+
                        "\t tblStockItem.RotationNumber,"+
                        "\t tblStockItem.RHAndDCost,"+
                        "\t tblStockItem.DutyPaid,"+
                        "\t tblPurchaseOrderItem.UnitCost,"+
                        "\t tblPurchaseOrderItem.TotalBottlesReceived,"+
                        "\t tblSupplier.CurrencyID,"+
                        "\t tblShippingCompany.CurrencyID,"+
                        "\t tblSalesOrder.ID,"+
                        "\t tblSalesOrder.SalesOrderNumber,"+
                        "\t tblSalesOrder.OrderPlacedDate,"+
                        "\t tblSalesOrder.DistributionCharge,"+
                        "\t tblSalesOrderItem.CasesOrdered,"+
                        "\t tblSalesOrderItem.BottlesOrdered,"+
                        "\t tblSalesOrderItem.NetTotalBottlesOrdered,"+
                        "\t tblSalesOrderItem.UnitPrice,"+
                        "\t tblSalesOrderItem.UnitDuty,"+
                        "        tblCustomer.DutyStatusID"+
                        " from   ((((((((tblSalesOrderItem left join tblSalesOrder on"+
                        "     tblSalesOrder.ID = tblSalesOrderItem.SalesOrderID) left join tblProduct on"+
                        "     tblProduct.ID = tblSalesOrderItem.ProductID) left join tblProductCategory on"+
                        "     tblProductCategory.ID = tblProduct.ProductCategoryID) left join tblCustomer on"+
                        "     tblCustomer.ID = tblSalesOrder.CustomerID) left join tblStockItem on"+
                        "     tblStockItem.ID = tblSalesOrderItem.StockItemID) left join tblPurchaseOrderItem on"+
                        "     tblPurchaseOrderItem.PurchaseOrderID = tblStockItem.PurchaseOrderID and"+
                        "    tblPurchaseOrderItem.ItemID = tblStockItem.PurchaseOrderItemID) left join tblPurchaseOrder on"+
                        "     tblPurchaseOrder.ID = tblPurchaseOrderItem.PurchaseOrderID) left join tblSupplier on"+
                        "     tblSupplier.ID = tblPurchaseOrder.SupplierID) left join tblShippingCompany on"+
                        "     tblShippingCompany.ID = tblPurchaseOrder.ShippingCompanyID"+
                        " where  tblCustomer.PrimaryRTMCustomerID = "+rtmCustomerID+
                        " and    tblCustomer.ID != "+rtmCustomerID+
                        " and    tblSalesOrder.OrderPlacedDate between "+dateFrom.getDBQueryDate()+
                        "\t\t\t\t\t   and "+dateTo.getDBQueryDate()+
                        " and \t (tblSalesOrderItem.CasesOrdered > 0 or"+
                        "\t  tblSalesOrderItem.BottlesOrdered > 0)"+
                        " order by  tblCustomer.TradingName,"+
                        "           tblProductCategory.Name,"+
                        "           tblProduct.Description,"+
                        "           tblSalesOrderItem.UnitPrice";

                // The main query runs on db_statement2 and every lookup inside the loop runs on
                // db_statement3. Under JDBC, running a new query on a Statement closes that
                // Statement's open ResultSet, so the lookups must never use db_statement2 or this
                // loop would lose its rows.
                resultSet = Params.db_statement2.executeQuery(query);
                while (resultSet.next()) {

                    customerID = resultSet.getInt(1);
                    customerName = resultSet.getString(2);
                    primaryRTMCustomerID = resultSet.getInt(3);
                    headOfficeCustomerID = resultSet.getInt(4);
                    customerCurrencyID = resultSet.getInt(5);

                    productCategoryID = resultSet.getLong(6);
                    productCategory = resultSet.getString(7);

                    productID = resultSet.getLong(8);
                    productDescription = resultSet.getString(9);

                    volumeOfLiquid = resultSet.getFloat(10);
                    alcoholByVolume = resultSet.getFloat(11);
                    bottlesPerCase = resultSet.getInt(12);
                    productCaseDuty = resultSet.getFloat(13);

                    purchaseOrderID = resultSet.getLong(14);
                    purchaseOrderNumber = resultSet.getString(15);
                    purchaseOrderPalletCost = resultSet.getFloat(16);
                    purchaseOrderTransportCost = resultSet.getFloat(17);
                    supplierExchangeRate = resultSet.getFloat(18);
                    shippingCoExchangeRate = resultSet.getFloat(19);
                    rotationNumber = resultSet.getString(20);
                    RHAndDCost = resultSet.getFloat(21);
                    dutyPaid = resultSet.getString(22);
                    purchaseOrderUnitCost = resultSet.getFloat(23);
                    purchaseOrderBottlesReceived = resultSet.getInt(24);

                    supplierCurrencyID = resultSet.getInt(25);
                    shippingCompanyCurrencyID = resultSet.getInt(26);

                    salesOrderID = resultSet.getLong(27);
                    salesOrderNumber = resultSet.getString(28);
                    orderPlacedDate.setDate(resultSet.getDate(29));
                    salesOrderDistributionCharge = resultSet.getFloat(30);
                    wholeCasesOrdered = resultSet.getInt(31);
                    bottlesOrdered = resultSet.getInt(32);
                    netTotalBottlesOrdered = resultSet.getInt(33);
                    salesOrderUnitPrice = resultSet.getFloat(34);
                    salesOrderUnitDuty = resultSet.getFloat(35);
                    customerDutyStatusID = resultSet.getInt(36);

                    // A zero supplier rate means the purchase order holds no rate of its own. The
                    // newest rate effective on or before the sales order date is used, and 1 is
                    // kept when no rate row exists, so costs are never multiplied by zero.
                    if (supplierExchangeRate == 0) {
                        supplierExchangeRate = 1;
                        query2 = " select ExchangeRate"+
                                 " from   tblExchangeRate"+
                                 " where  CurrencyID = "+supplierCurrencyID+
                                 " and    EffectiveDate <= "+orderPlacedDate.getDBQueryDate()+
                                 " order by EffectiveDate desc";
                        resultSet2 = Params.db_statement3.executeQuery(query2);
                        if (resultSet2.next())
                            supplierExchangeRate = resultSet2.getFloat(1);
                        resultSet2.close();
                    }
                    // Same fallback for the shipping company's currency: the newest rate on or
                    // before the order date, otherwise 1.
                    if (shippingCoExchangeRate == 0) {
                        shippingCoExchangeRate = 1;
                        query2 = " select ExchangeRate"+
                                 " from   tblExchangeRate"+
                                 " where  CurrencyID = "+shippingCompanyCurrencyID+
                                 " and    EffectiveDate <= "+orderPlacedDate.getDBQueryDate()+
                                 " order by EffectiveDate desc";
                        resultSet2 = Params.db_statement3.executeQuery(query2);
                        if (resultSet2.next())
                            shippingCoExchangeRate = resultSet2.getFloat(1);
                        resultSet2.close();
                    }
                    addDutyToOrders = false;
                    // The duty rule comes from a per-location table indexed by the customer's
                    // DutyStatusID: location 0 reads the UK table, location 1 the IRE table, and
                    // any other location leaves duty off. A DutyStatusID outside the table's
                    // length throws ArrayIndexOutOfBoundsException.
                    if (Params.location == 0)
                        addDutyToOrders = Params.addDutyToOrders_UK[customerDutyStatusID];
                    else if (Params.location == 1)
                        addDutyToOrders = Params.addDutyToOrders_IRE[customerDutyStatusID];

                    // fall back to the product's case duty when the order line carries none
                    if (salesOrderUnitDuty == 0 && addDutyToOrders)
                        salesOrderUnitDuty = productCaseDuty;

                    // Bottle cost in the supplier's currency, rounded to 2 places; the
                    // sterling-side figures below use pricePerCase instead.
                    purchaseOrderBottleCost = (float)Params.round(purchaseOrderUnitCost / bottlesPerCase, 2);

                    // Case cost converted with the supplier rate and rounded to 2 places, then
                    // split per bottle. Example: 60.00 at rate 1.10 gives 66.00 a case, and 66.00
                    // / 12 bottles gives 5.50 a bottle.
                    float pricePerCase = (float)Params.round(purchaseOrderUnitCost * supplierExchangeRate, 2);
                    float pricePerBottle = (float)Params.round(pricePerCase / bottlesPerCase, 2);

                    // get total quantities for this purchase order
                    totalPurchaseOrderBottles = 0;
                    totalSalesOrderBottles = 0;
                    totalSalesOrderCases = 0.0f;
                    totalNetSalesOrderBottles = 0;
                    totalNetSalesOrderCases = 0.0f;
                    query2 = " select tblProduct.BottlesPerCase,"+
                            "\t tblPurchaseOrderItem.CasesOrdered,"+
                            "\t tblPurchaseOrderItem.BottlesOrdered"+
                            " from   tblPurchaseOrderItem left join tblProduct on"+
                            "     tblProduct.ID = tblPurchaseOrderItem.ProductID"+
                            " where  tblPurchaseOrderItem.PurchaseOrderID = "+purchaseOrderID;
                    resultSet2 = Params.db_statement3.executeQuery(query2);
                    while (resultSet2.next()) {
                        int itemBottlesPerCase = resultSet2.getInt(1);
                        int itemCasesOrdered = resultSet2.getInt(2);
                        int itemBottlesOrdered = resultSet2.getInt(3);

                        totalPurchaseOrderBottles += itemBottlesOrdered;
                    }
                    resultSet2.close();

                    // get total quantities for this sales order
                    query2 = " select tblProduct.BottlesPerCase,"+
                            "\t tblSalesOrderItem.CasesOrdered,"+
                            "\t tblSalesOrderItem.BottlesOrdered,"+
                            "\t tblSalesOrderItem.NetTotalBottlesOrdered"+
                            " from   tblSalesOrderItem left join tblProduct on"+
                            "     tblProduct.ID = tblSalesOrderItem.ProductID"+
                            " where  tblSalesOrderItem.SalesOrderID = "+salesOrderID;
                    resultSet2 = Params.db_statement3.executeQuery(query2);
                    while (resultSet2.next()) {
                        int itemBottlesPerCase = resultSet2.getInt(1);
                        int itemCasesOrdered = resultSet2.getInt(2);
                        int itemBottlesOrdered = resultSet2.getInt(3);
                        int itemNetTotalBottlesOrdered = resultSet2.getInt(4);

                        totalSalesOrderBottles += itemCasesOrdered*itemBottlesPerCase +
                             itemBottlesOrdered;
                        // A product with BottlesPerCase of 0 makes this float division yield
                        // Infinity or NaN, not an exception.
                        totalSalesOrderCases += (float)((float)itemCasesOrdered +
                              (float)itemBottlesOrdered/(float)itemBottlesPerCase);
                        totalNetSalesOrderBottles += netTotalBottlesOrdered;
                        totalNetSalesOrderCases += ((float)netTotalBottlesOrdered/
                              (float)itemBottlesPerCase);
                    }
                    resultSet2.close();

                    // Pallet and transport costs are converted with their own rates and shared
                    // evenly per bottle on the purchase order, rounded to 2 places. Example: a
                    // pallet cost of 120.00 at rate 1.00 over 480 bottles gives 0.25 a bottle.
                    // With a total of 0, the float division gives Infinity or NaN.
                    palletCostPerBottle = (float)Params.round((float)purchaseOrderPalletCost*
                          supplierExchangeRate/(float)totalPurchaseOrderBottles, 2);
                    transportPerBottle = (float)Params.round((float)purchaseOrderTransportCost*
                          shippingCoExchangeRate/(float)totalPurchaseOrderBottles, 2);
                    // RH and D cost is shared over the bottles actually received on this purchase
                    // order item, not over the order's total.
                    RHAndDPerBottle = (float)Params.round((float)RHAndDCost/
                          (float)purchaseOrderBottlesReceived, 2);
                    // Duty per bottle is not rounded, unlike the cost shares above.
                    dutyPerBottle = (float)salesOrderUnitDuty/(float)bottlesPerCase;

                    // In-bond cost per bottle is the converted bottle price plus its overhead
                    // shares. Example: 5.50 + 0.25 + 0.10 + 0.05 = 5.90 a bottle, times 12 gives
                    // 70.80 a case. Case duty is then added to give the duty-paid case price.
                    inBondPricePerBottle = (float)pricePerBottle + (float)palletCostPerBottle +
                          (float)transportPerBottle+(float)RHAndDPerBottle;
                    inBondPricePerCase = (float)inBondPricePerBottle*bottlesPerCase;
                    dutyPaidPricePerCase = (float)inBondPricePerCase + salesOrderUnitDuty;
                    dutyPaidPricePerBottle = (float)dutyPaidPricePerCase/(float)bottlesPerCase;

                    // Reset on every line so a sales order with no cases does not inherit the
                    // previous line's figure. Example: a distribution charge of 45.00 over 9 cases
                    // gives 5.00 a case.
                    distributionCostPerCase = 0;
                    if (totalSalesOrderCases > 0)
                        distributionCostPerCase = (float)Params.round((float)salesOrderDistributionCharge/
                              (float)totalSalesOrderCases, 2);

                    totalCostPerCase = (float)dutyPaidPricePerCase + distributionCostPerCase;
                    customerSalePricePerCase = salesOrderUnitPrice;
                    // Profit per case is the line's unit price less the duty-paid case cost and
                    // the distribution share. A zero-priced line therefore shows a loss equal to
                    // its full cost.
                    profitPerCase = customerSalePricePerCase -
                          totalCostPerCase;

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

                    // Customer change. In order, this writes out the product still pending for the
                    // previous customer, then that customer's SUM total row, then the new
                    // customer's title row and column headings. Swapping these steps would put
                    // rows under the wrong customer.
                    if (customerID != currentCustomerID) {
                        if (currentProductID != 0) {
                            // Averages are taken over the priced lines counted in productCount.
                            // With a count of 0 the float division gives NaN, which Params.round
                            // receives as is.
                            averageInBondPricePerCase = (float)Params.round(productInBondPricePerCase/productCount, 2);
                            averageDutyPerBottle = (float)Params.round(productDutyPerBottle/productCount, 2);
                            averageDutyPaidPricePerCase = (float)Params.round(productDutyPaidPricePerCase/productCount, 2);
                            averageDistributionCostPerCase = (float)Params.round(productDistributionCostPerCase/productCount, 2);
                            averageTotalCostPerCase = (float)Params.round(productTotalCostPerCase/productCount, 2);
                            averageCustomerSalePricePerCase = (float)Params.round(productCustomerSalePricePerCase/productCount, 2);
                            averageProfitPerCase = (float)Params.round(productProfitPerCase/productCount, 2);

                            // Cases sold come from the database, not from this loop: net bottles
                            // for the previous customer and product in the date range, divided by
                            // bottles per case. Example: 30 net bottles at 12 a case gives 2.5
                            // cases. With no matching row, cases stay 0 and so does the total
                            // profit.
                            float totalCasesSold = 0;
                            query2 = " select tblProduct.BottlesPerCase,"+
                                    "\t sum(tblSalesOrderItem.CasesOrdered),"+
                                    "\t sum(tblSalesOrderItem.BottlesOrdered),"+
                                    "\t sum(tblSalesOrderItem.NetTotalBottlesOrdered)"+
                                    " from\t (tblSalesOrderItem left join tblSalesOrder on"+
                                    "     tblSalesOrder.ID = tblSalesOrderItem.SalesOrderID) left join tblProduct on"+
                                    "     tblProduct.ID = tblSalesOrderItem.ProductID"+
                                    " where\t tblSalesOrder.CustomerID = "+currentCustomerID+
                                    " and\t tblSalesOrderItem.ProductID = "+currentProductID+
                                    " and\t tblSalesOrder.OrderPlacedDate between "+dateFrom.getDBQueryDate()+
                                    "\t\t\t\t       and "+dateTo.getDBQueryDate();
                            // The price filter here depends on the incoming line's price, not on
                            // the product being written out.
                            if (salesOrderUnitPrice == 0)
                                query2 += " and    tblSalesOrderItem.UnitPrice = 0";
                            else
                                query2 += " and    tblSalesOrderItem.UnitPrice > 0";
                            query2 += " group by tblProduct.BottlesPerCase";
                            resultSet2 = Params.db_statement3.executeQuery(query2);
                            if (resultSet2.next()) {
                                int prodBottlesPerCase = resultSet2.getInt(1);
                                float totalCasesOrdered = resultSet2.getFloat(2);
                                float totalBottlesOrdered = resultSet2.getFloat(3);
                                int totalNetTotalBottlesOrdered = resultSet2.getInt(4);
                                totalCasesSold = (float)totalNetTotalBottlesOrdered/(float)prodBottlesPerCase;
                            }
                            resultSet2.close();
                            // Total profit is the rounded average profit per case times cases
                            // sold. Example: 4.20 × 2.5 = 10.50.
                            float totalProfit = averageProfitPerCase*totalCasesSold;

                            row = workSheet.createRow(rowId);
                            setCell(
                                    row,
                                    (short)0,
                                    normalStyle,
                                    currentProductDescription);
                            setCell(
                                    row,
                                    (short)1,
                                    amountStyle,
                                    averageInBondPricePerCase);
                            setCell(
                                    row,
                                    (short)2,
                                    amountStyle,
                                    averageDutyPerBottle);
                            setCell(
                                    row,
                                    (short)3,
                                    amountStyle,
                                    averageDutyPaidPricePerCase);
                            setCell(
                                    row,
                                    (short)4,
                                    amountStyle,
                                    averageDistributionCostPerCase);
                            setCell(
                                    row,
                                    (short)5,
                                    amountStyle,
                                    averageTotalCostPerCase);
                            setCell(
                                    row,
                                    (short)6,
                                    amountStyle,
                                    averageCustomerSalePricePerCase);
                            setCell(
                                    row,
                                    (short)7,
                                    amountStyle,
                                    averageProfitPerCase);
                            setCell(
                                    row,
                                    (short)8,
                                    amountStyle,
                                    totalCasesSold);
                            setCell(
                                    row,
                                    (short)9,
                                    amountStyle,
                                    totalProfit);

                            rowId++;
                        }
                        // Clearing the category forces a category heading to be written under the
                        // new customer's column headings.
                        currentProductCategoryID = 0;
                        // Skipped for the first customer, since no earlier customer exists to
                        // total.
                        if (currentCustomerID != 0) {
                            // add total line for previous customer
                            totalCell = "J"+(rowId+1);
                            // Records the 1-based row of each customer's total row. The list is
                            // rebuilt on every call of this method, so it only holds rows written
                            // by the latest call.
                            supplyingWholesalerOrderTotalLines.addElement(new Integer(rowId+1));
                            customerTotalsLine = rowId;
                            row = workSheet.createRow(rowId);
                            // The SUM runs from the 1-based row just after the customer's column
                            // headings to rowId. As 1-based, rowId is the last row before the
                            // total row. The range also covers category heading and spacer rows,
                            // whose J cells hold empty text that SUM ignores.
                            setCellFormula(
                                    row,
                                    (short)9,
                                    boldAmountStyle,
                                    "SUM(J"+firstCustomerDataRow+":J"+rowId+")");
                            rowId++;
                            // One blank row separates customers.
                            rowId++;  // skip row

                            // Builds a chain such as "J20+J41" that adds up the customers' total
                            // cells.
                            if (customerGroupTotals.equals(""))
                                customerGroupTotals = totalCell;
                            else
                                customerGroupTotals += "+"+totalCell;
                        }

                        // The customer title spans columns A to J (0 to 9). The other cells in the
                        // row get styled empty values so the merged row has cells in every column.
                        row = workSheet.createRow(rowId);
                        workSheet.addMergedRegion(new CellRangeAddress(
                                rowId, //first row (0-based)
                                rowId, //last row (0-based)
                                0, //first column (0-based)
                                9  //last column  (0-based)
                                ));
                        setCell(
                                row,
                                (short)0,
                                titleStyle,
                                customerName);
                        setCell(
                                row,
                                (short)1,
                                normalStyle,
                                "");
                        setCell(
                                row,
                                (short)2,
                                normalStyle,
                                "");
                        setCell(
                                row,
                                (short)3,
                                normalStyle,
                                "");
                        setCell(
                                row,
                                (short)4,
                                normalStyle,
                                "");
                        setCell(
                                row,
                                (short)5,
                                normalStyle,
                                "");
                        setCell(
                                row,
                                (short)6,
                                normalStyle,
                                "");
                        setCell(
                                row,
                                (short)7,
                                normalStyle,
                                "");
                        setCell(
                                row,
                                (short)8,
                                normalStyle,
                                "");
                        setCell(
                                row,
                                (short)9,
                                normalStyle,
                                "");
                        rowId++;


                        row = workSheet.createRow(rowId);
                        setCell(
                                row,
                                (short)0,
                                titleCenterStyle,
                                "Product");
                        setCell(
                                row,
                                (short)1,
                                titleCenterStyle,
                                "IB Case Price");
                        setCell(
                                row,
                                (short)2,
                                titleCenterStyle,
                                "Bottle Duty");
                        setCell(
                                row,
                                (short)3,
                                titleCenterStyle,
                                "DP Case Price");
                        setCell(
                                row,
                                (short)4,
                                titleCenterStyle,
                                "Transport Per Case");
                        setCell(
                                row,
                                (short)5,
                                titleCenterStyle,
                                "Total Case Cost");
                        setCell(
                                row,
                                (short)6,
                                titleCenterStyle,
                                "Sale Price");
                        setCell(
                                row,
                                (short)7,
                                titleCenterStyle,
                                "Profit Per Case");
                        setCell(
                                row,
                                (short)8,
                                titleCenterStyle,
                                "Cases");
                        setCell(
                                row,
                                (short)9,
                                titleCenterStyle,
                                "Total Profit");
                        rowId++;
                        currentProductCategoryID = 0;
                        currentProductCategoryName = "";

                        // Starts the new customer's first product from this line. The running sums
                        // are cleared just below, so this line is counted only once, at the end of
                        // the loop.
                        currentProductID = productID;
                        currentProductDescription = productDescription;
                        currentInBondPricePerCase = inBondPricePerCase;
                        currentDutyPaidPricePerBottle = dutyPaidPricePerBottle;
                        currentDutyPaidPricePerCase = dutyPaidPricePerCase;
                        currentDistributionCostPerCase = distributionCostPerCase;
                        currentTotalCostPerCase = totalCostPerCase;
                        currentCustomerSalePricePerCase = customerSalePricePerCase;
                        currentProfitPerCase = profitPerCase;

                        currentSalesOrderCases = totalNetSalesOrderCases;
                        currentOrderPlacedDate.setDate(orderPlacedDate.getText());

                        productCount = 0;
                        productInBondPricePerCase = 0.0f;
                        productDutyPerBottle = 0.0f;
                        productDutyPaidPricePerCase = 0.0f;
                        productDistributionCostPerCase = 0.0f;
                        productTotalCostPerCase = 0.0f;
                        productCustomerSalePricePerCase = 0.0f;
                        productProfitPerCase = 0.0f;

                        // rowId now points at the first row after the headings (0-based), so
                        // rowId+1 is that row's 1-based number, the start of this customer's SUM
                        // range.
                        firstCustomerDataRow = rowId+1;
                    }

                    currentCustomerID = customerID;
                    currentCustomerName = customerName;
                    currentCustomerCurrencyID = customerCurrencyID;

                    // True right after a customer change, so each customer's first category always
                    // gets a heading.
                    if (currentProductCategoryID == 0) {

                        row = workSheet.createRow(rowId);
                        setCell(
                                row,
                                (short)0,
                                titleStyle,
                                productCategory);
                        setCell(
                                row,
                                (short)1,
                                normalStyle,
                                "");
                        setCell(
                                row,
                                (short)2,
                                normalStyle,
                                "");
                        setCell(
                                row,
                                (short)3,
                                normalStyle,
                                "");
                        setCell(
                                row,
                                (short)4,
                                normalStyle,
                                "");
                        setCell(
                                row,
                                (short)5,
                                normalStyle,
                                "");
                        setCell(
                                row,
                                (short)6,
                                normalStyle,
                                "");
                        setCell(
                                row,
                                (short)7,
                                normalStyle,
                                "");
                        setCell(
                                row,
                                (short)8,
                                normalStyle,
                                "");
                        setCell(
                                row,
                                (short)9,
                                normalStyle,
                                "");
                        rowId++;
                        currentProductCategoryID = productCategoryID;
                        currentProductCategoryName = productCategory;
                    }

                    // Product change within the same customer: the previous product's averaged row
                    // is written before this line is counted. The currentProductID != 0 test skips
                    // the case where no product is pending yet.
                    if (productID != currentProductID && currentProductID != 0) {
                        float totalProfit = 0;
                        float currentSalePrice = 0;
                        float totalCasesSold = 0;
                        // Averages cover only the priced lines counted in productCount. With every
                        // line at price 0, the count is 0 and the averages come out NaN.
                        averageInBondPricePerCase = (float)Params.round(productInBondPricePerCase/productCount, 2);
                        averageDutyPerBottle = (float)Params.round(productDutyPerBottle/productCount, 2);
                        averageDutyPaidPricePerCase = (float)Params.round(productDutyPaidPricePerCase/productCount, 2);
                        averageDistributionCostPerCase = (float)Params.round(productDistributionCostPerCase/productCount, 2);
                        averageTotalCostPerCase = (float)Params.round(productTotalCostPerCase/productCount, 2);
                        averageCustomerSalePricePerCase = (float)Params.round(productCustomerSalePricePerCase/productCount, 2);
                        averageProfitPerCase = (float)Params.round(productProfitPerCase/productCount, 2);

                        // Cases sold here count only items with a unit price above 0, to match the
                        // averages, which also leave out zero-priced lines.
                        query2 = " select tblProduct.BottlesPerCase,"+
                                "        sum(tblSalesOrderItem.CasesOrdered),"+
                                "        sum(tblSalesOrderItem.BottlesOrdered),"+
                                "        sum(tblSalesOrderItem.NetTotalBottlesOrdered)"+
                                " from   (tblSalesOrderItem left join tblSalesOrder on"+
                                "     tblSalesOrder.ID = tblSalesOrderItem.SalesOrderID) left join tblProduct on"+
                                "     tblProduct.ID = tblSalesOrderItem.ProductID"+
                                " where  tblSalesOrder.CustomerID = "+currentCustomerID+
                                " and    tblSalesOrderItem.ProductID = "+currentProductID+
                                " and    tblSalesOrder.OrderPlacedDate between "+dateFrom.getDBQueryDate()+
                                "\t\t\t\t\t   and "+dateTo.getDBQueryDate()+
                                " and    tblSalesOrderItem.UnitPrice > 0 group by tblProduct.BottlesPerCase";
                        resultSet2 = Params.db_statement3.executeQuery(query2);
                        if (resultSet2.next()) {
                            int prodBottlesPerCase = resultSet2.getInt(1);
                            float totalCasesOrdered = resultSet2.getFloat(2);
                            float totalBottlesOrdered = resultSet2.getFloat(3);
                            int totalNetTotalBottlesOrdered = resultSet2.getInt(4);
                            totalCasesSold = (float)totalNetTotalBottlesOrdered/(float)prodBottlesPerCase;
                        }
                        resultSet2.close();
                        totalProfit = averageProfitPerCase*totalCasesSold;

                        row = workSheet.createRow(rowId);
                        setCell(
                                row,
                                (short)0,
                                normalStyle,
                                currentProductDescription);
                        setCell(
                                row,
                                (short)1,
                                amountStyle,
                                averageInBondPricePerCase);
                        setCell(
                                row,
                                (short)2,
                                amountStyle,
                                averageDutyPerBottle);
                        setCell(
                                row,
                                (short)3,
                                amountStyle,
                                averageDutyPaidPricePerCase);
                        setCell(
                                row,
                                (short)4,
                                amountStyle,
                                averageDistributionCostPerCase);
                        setCell(
                                row,
                                (short)5,
                                amountStyle,
                                averageTotalCostPerCase);
                        setCell(
                                row,
                                (short)6,
                                amountStyle,
                                averageCustomerSalePricePerCase);
                        setCell(
                                row,
                                (short)7,
                                amountStyle,
                                averageProfitPerCase);
                        setCell(
                                row,
                                (short)8,
                                amountStyle,
                                totalCasesSold);
                        setCell(
                                row,
                                (short)9,
                                amountStyle,
                                totalProfit);

                        rowId++;

                        // Clears the sums so the next product's average starts empty.
                        productCount = 0;
                        productInBondPricePerCase = 0.0f;
                        productDutyPerBottle = 0.0f;
                        productDutyPaidPricePerCase = 0.0f;
                        productDistributionCostPerCase = 0.0f;
                        productTotalCostPerCase = 0.0f;
                        productCustomerSalePricePerCase = 0.0f;
                        productProfitPerCase = 0.0f;
                    }

                    // Zero-priced lines are not averaged. Each one gets its own row straight away
                    // with this line's own figures, and cases come from this line's whole cases
                    // plus loose bottles: 1 case and 6 bottles at 12 a case gives 1.5 cases.
                    if (customerSalePricePerCase == 0) {
                        // A zero-priced line in a new category gets a blank spacer and a category
                        // heading first. The category is then marked current, so the check below
                        // does not repeat the heading.
                        if (productCategoryID != currentProductCategoryID) {
                            if (currentProductCategoryID != 0) {
                                row = workSheet.createRow(rowId);
                                setCell(
                                        row,
                                        (short)0,
                                        normalStyle,
                                        "");
                                setCell(
                                        row,
                                        (short)1,
                                        normalStyle,
                                        "");
                                setCell(
                                        row,
                                        (short)2,
                                        normalStyle,
                                        "");
                                setCell(
                                        row,
                                        (short)3,
                                        normalStyle,
                                        "");
                                setCell(
                                        row,
                                        (short)4,
                                        normalStyle,
                                        "");
                                setCell(
                                        row,
                                        (short)5,
                                        normalStyle,
                                        "");
                                setCell(
                                        row,
                                        (short)6,
                                        normalStyle,
                                        "");
                                setCell(
                                        row,
                                        (short)7,
                                        normalStyle,
                                        "");
                                setCell(
                                        row,
                                        (short)8,
                                        normalStyle,
                                        "");
                                setCell(
                                        row,
                                        (short)9,
                                        normalStyle,
                                        "");
                                rowId++;
                            }

                            row = workSheet.createRow(rowId);
                            setCell(
                                    row,
                                    (short)0,
                                    titleStyle,
                                    productCategory);
                            setCell(
                                    row,
                                    (short)1,
                                    normalStyle,
                                    "");
                            setCell(
                                    row,
                                    (short)2,
                                    normalStyle,
                                    "");
                            setCell(
                                    row,
                                    (short)3,
                                    normalStyle,
                                    "");
                            setCell(
                                    row,
                                    (short)4,
                                    normalStyle,
                                    "");
                            setCell(
                                    row,
                                    (short)5,
                                    normalStyle,
                                    "");
                            setCell(
                                    row,
                                    (short)6,
                                    normalStyle,
                                    "");
                            setCell(
                                    row,
                                    (short)7,
                                    normalStyle,
                                    "");
                            setCell(
                                    row,
                                    (short)8,
                                    normalStyle,
                                    "");
                            setCell(
                                    row,
                                    (short)9,
                                    normalStyle,
                                    "");
                            rowId++;
                            currentProductCategoryID = productCategoryID;
                            currentProductCategoryName = productCategory;
                        }

                        float totalProfit = 0;
                        float currentSalePrice = 0;
                        float totalCasesSold = 0;
                        averageInBondPricePerCase = inBondPricePerCase;
                        averageDutyPerBottle = dutyPerBottle;
                        averageDutyPaidPricePerCase = dutyPaidPricePerCase;
                        averageDistributionCostPerCase = distributionCostPerCase;
                        averageTotalCostPerCase = totalCostPerCase;
                        averageCustomerSalePricePerCase = customerSalePricePerCase;
                        averageProfitPerCase = profitPerCase;
                        // With bottlesPerCase of 0 and loose bottles ordered, this float division
                        // gives Infinity.
                        totalCasesSold = (float)wholeCasesOrdered+(((float)bottlesOrdered/(float)bottlesPerCase));
                        totalProfit = averageProfitPerCase*totalCasesSold;

                        row = workSheet.createRow(rowId);
                        setCell(
                                row,
                                (short)0,
                                normalStyle,
                                productDescription);
                        setCell(
                                row,
                                (short)1,
                                amountStyle,
                                averageInBondPricePerCase);
                        setCell(
                                row,
                                (short)2,
                                amountStyle,
                                averageDutyPerBottle);
                        setCell(
                                row,
                                (short)3,
                                amountStyle,
                                averageDutyPaidPricePerCase);
                        setCell(
                                row,
                                (short)4,
                                amountStyle,
                                averageDistributionCostPerCase);
                        setCell(
                                row,
                                (short)5,
                                amountStyle,
                                averageTotalCostPerCase);
                        setCell(
                                row,
                                (short)6,
                                amountStyle,
                                averageCustomerSalePricePerCase);
                        setCell(
                                row,
                                (short)7,
                                amountStyle,
                                averageProfitPerCase);
                        setCell(
                                row,
                                (short)8,
                                amountStyle,
                                totalCasesSold);
                        setCell(
                                row,
                                (short)9,
                                amountStyle,
                                totalProfit);

                        rowId++;
                    }
                    // Category change for priced lines and for zero-priced lines whose category
                    // was already current. A blank row is written before the new heading. The
                    // inner test repeats a condition already required by the outer one, so it
                    // always holds here.
                    if (currentProductCategoryID != 0 && productCategoryID != currentProductCategoryID) {

                        if (currentProductCategoryID != 0) {
                            row = workSheet.createRow(rowId);
                            setCell(
                                    row,
                                    (short)0,
                                    normalStyle,
                                    "");
                            setCell(
                                    row,
                                    (short)1,
                                    normalStyle,
                                    "");
                            setCell(
                                    row,
                                    (short)2,
                                    normalStyle,
                                    "");
                            setCell(
                                    row,
                                    (short)3,
                                    normalStyle,
                                    "");
                            setCell(
                                    row,
                                    (short)4,
                                    normalStyle,
                                    "");
                            setCell(
                                    row,
                                    (short)5,
                                    normalStyle,
                                    "");
                            setCell(
                                    row,
                                    (short)6,
                                    normalStyle,
                                    "");
                            setCell(
                                    row,
                                    (short)7,
                                    normalStyle,
                                    "");
                            setCell(
                                    row,
                                    (short)8,
                                    normalStyle,
                                    "");
                            setCell(
                                    row,
                                    (short)9,
                                    normalStyle,
                                    "");
                            rowId++;
                        }

                        row = workSheet.createRow(rowId);
                        setCell(
                                row,
                                (short)0,
                                titleStyle,
                                productCategory);
                        setCell(
                                row,
                                (short)1,
                                normalStyle,
                                "");
                        setCell(
                                row,
                                (short)2,
                                normalStyle,
                                "");
                        setCell(
                                row,
                                (short)3,
                                normalStyle,
                                "");
                        setCell(
                                row,
                                (short)4,
                                normalStyle,
                                "");
                        setCell(
                                row,
                                (short)5,
                                normalStyle,
                                "");
                        setCell(
                                row,
                                (short)6,
                                normalStyle,
                                "");
                        setCell(
                                row,
                                (short)7,
                                normalStyle,
                                "");
                        setCell(
                                row,
                                (short)8,
                                normalStyle,
                                "");
                        setCell(
                                row,
                                (short)9,
                                normalStyle,
                                "");
                        rowId++;
                        currentProductCategoryID = productCategoryID;
                        currentProductCategoryName = productCategory;
                    }
                    // Remembers this line's product so the next line can detect a product change
                    // and so the last product can be written out after the loop.
                    currentProductID = productID;
                    currentProductDescription = productDescription;
                    currentInBondPricePerCase = inBondPricePerCase;

                    currentDutyPaidPricePerBottle = dutyPaidPricePerBottle;
                    currentDutyPaidPricePerCase = dutyPaidPricePerCase;
                    currentDistributionCostPerCase = distributionCostPerCase;
                    currentTotalCostPerCase = totalCostPerCase;
                    currentCustomerSalePricePerCase = customerSalePricePerCase;
                    currentProfitPerCase = profitPerCase;
                    currentOrderPlacedDate.setDate(orderPlacedDate.getText());

                    // Only priced lines feed the running sums that are averaged per product.
                    // Zero-priced lines were already written as rows of their own above.
                    if (customerSalePricePerCase > 0) {

                        productCount++;

                        productInBondPricePerCase += inBondPricePerCase;
                        productDutyPerBottle += dutyPerBottle;
                        productDutyPaidPricePerCase += dutyPaidPricePerCase;
                        productDistributionCostPerCase += distributionCostPerCase;
                        productTotalCostPerCase += totalCostPerCase;
                        productCustomerSalePricePerCase += customerSalePricePerCase;
                        productProfitPerCase += profitPerCase;
                        prevRowZeroSalePrice = false;
                    }
                    else
                        prevRowZeroSalePrice = true;

                    // The stop flag is checked only after a line has been fully processed.
                    // Breaking out still runs the final product and customer output below, so the
                    // sheet ends with complete totals.
                    if (!keepRunning)
                        break;
                }
                resultSet.close();
            }
            catch (SQLException ex) {
                // Database errors are rethrown as plain Exceptions carrying the SQL state and
                // vendor error code in the message. When this happens, the result sets opened here
                // are not closed by this method.
                throw new Exception(
                        ex.getMessage()+
                        " [" + ex.getSQLState() + "]"+
                        " Database error code:" + ex.getErrorCode());
            }
            catch (Exception e) {
                throw e;
            }

            // Writes out the last pending product after the loop, because no later line arrives to
            // trigger a product change. Unlike the in-loop output, this cases-sold lookup applies
            // no unit price filter.
            if (currentProductID != 0) {
                averageInBondPricePerCase = (float)Params.round(productInBondPricePerCase/productCount, 2);
                averageDutyPerBottle = (float)Params.round(productDutyPerBottle/productCount, 2);
                averageDutyPaidPricePerCase = (float)Params.round(productDutyPaidPricePerCase/productCount, 2);
                averageDistributionCostPerCase = (float)Params.round(productDistributionCostPerCase/productCount, 2);
                averageTotalCostPerCase = (float)Params.round(productTotalCostPerCase/productCount, 2);
                averageCustomerSalePricePerCase = (float)Params.round(productCustomerSalePricePerCase/productCount, 2);
                averageProfitPerCase = (float)Params.round(productProfitPerCase/productCount, 2);
                float totalCasesSold = 0;
                query2 = " select tblProduct.BottlesPerCase,"+
                        "        sum(tblSalesOrderItem.CasesOrdered),"+
                        "        sum(tblSalesOrderItem.BottlesOrdered),"+
                        "        sum(tblSalesOrderItem.NetTotalBottlesOrdered)"+
                        " from   (tblSalesOrderItem left join tblSalesOrder on"+
                        "     tblSalesOrder.ID = tblSalesOrderItem.SalesOrderID) left join tblProduct on"+
                        "     tblProduct.ID = tblSalesOrderItem.ProductID"+
                        " where  tblSalesOrder.CustomerID = "+currentCustomerID+
                        " and    tblSalesOrderItem.ProductID = "+currentProductID+
                        " and    tblSalesOrder.OrderPlacedDate between "+dateFrom.getDBQueryDate()+
                        "                                          and "+dateTo.getDBQueryDate()+
                        " group by tblProduct.BottlesPerCase";
                resultSet2 = Params.db_statement3.executeQuery(query2);
                if (resultSet2.next()) {
                    int prodBottlesPerCase = resultSet2.getInt(1);
                    float totalCasesOrdered = resultSet2.getFloat(2);
                    float totalBottlesOrdered = resultSet2.getFloat(3);
                    int totalNetTotalBottlesOrdered = resultSet2.getInt(4);
                    totalCasesSold = (float)totalNetTotalBottlesOrdered/(float)prodBottlesPerCase;
                }
                resultSet2.close();
                float totalProfit = averageProfitPerCase*totalCasesSold;

                row = workSheet.createRow(rowId);
                setCell(
                        row,
                        (short)0,
                        normalStyle,
                        currentProductDescription);
                setCell(
                        row,
                        (short)1,
                        amountStyle,
                        averageInBondPricePerCase);
                setCell(
                        row,
                        (short)2,
                        amountStyle,
                        averageDutyPerBottle);
                setCell(
                        row,
                        (short)3,
                        amountStyle,
                        averageDutyPaidPricePerCase);
                setCell(
                        row,
                        (short)4,
                        amountStyle,
                        averageDistributionCostPerCase);
                setCell(
                        row,
                        (short)5,
                        amountStyle,
                        averageTotalCostPerCase);
                setCell(
                        row,
                        (short)6,
                        amountStyle,
                        averageCustomerSalePricePerCase);
                setCell(
                        row,
                        (short)7,
                        amountStyle,
                        averageProfitPerCase);
                setCell(
                        row,
                        (short)8,
                        amountStyle,
                        totalCasesSold);
                setCell(
                        row,
                        (short)9,
                        amountStyle,
                        totalProfit);

                rowId++;
            }
            // Total row for the last customer, built the same way as on a customer change. It is
            // skipped when the query returned no rows.
            if (currentCustomerID != 0) {
                // add total line for previous customer
                totalCell = "J"+(rowId+1);
                supplyingWholesalerOrderTotalLines.addElement(new Integer(rowId+1));
                customerTotalsLine = rowId;
                row = workSheet.createRow(rowId);
                setCellFormula(
                        row,
                        (short)9,
                        boldAmountStyle,
                        "SUM(J"+firstCustomerDataRow+":J"+rowId+")");
                rowId++;
                rowId++;  // skip row

                if (customerGroupTotals.equals(""))
                    customerGroupTotals = totalCell;
                else
                    customerGroupTotals += "+"+totalCell;
            }
            // Returns the next free 0-based row, which is past the blank row after the last total,
            // so the caller can keep writing below.
            return rowId;
        }
    }
    
}
