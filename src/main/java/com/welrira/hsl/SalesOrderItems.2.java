package com.welrira.hsl;

import com.welrira.textfields.LightDateField;
import com.welrira.utils.StringManager;
import java.awt.EventQueue;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.ResultSet;
import java.sql.SQLException;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;

class SalesOrderItems extends JPanel
{
	private Object parent;
	private static JFrame parentFrame;
	
	private long salesOrderID;
	private long warehouseID;
    private long customerID;
    private boolean addDutyToOrder = false;
    
	private SalesOrderItemModel salesOrderItemModel = new SalesOrderItemModel();
	private JTable salesOrderItemTable = new JTable(salesOrderItemModel);
	
	private JButton navigateBack;
	private JButton navigateForward;
	private JLabel navigateLabel = new JLabel();
	
	private ChooseStockItem chooseStockItem;
	
    /**
     * Selection, editing and focus are queued on the event thread, so they run after pending table
     * updates. This ensures the row and column exist when the editor opens.
     */
    private void editCell(final int row, final int column){
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                salesOrderItemTable.clearSelection();
                salesOrderItemTable.addRowSelectionInterval(row, row);
                salesOrderItemTable.editCellAt(row, column);
                salesOrderItemTable.requestFocus();
                ((DefaultCellEditor)salesOrderItemTable.getCellEditor(row,column)).getComponent().requestFocus();
            }
        });
    }

    /**
     * Each accessor below calls a public, no-argument method by name on the parent, so any parent
     * that declares that method can host this panel. A missing method raises
     * NoSuchMethodException. An exception thrown inside the parent's method is unwrapped and
     * rethrown as its cause.
     */
    private int getCurrencyID() throws Exception{
        try{
            Class[] parameterTypes = {};
            Object[] arguments = {};
            Method accessMethod = parent.getClass().getMethod("getCurrencyID", parameterTypes);
            // The parent's method must return an Integer. A null return or a different type makes
            // this line throw.
            return ((Integer)accessMethod.invoke(parent,arguments)).intValue();
        }catch (NoSuchMethodException ex){
            throw ex;
        }catch (IllegalAccessException ex){
            throw ex;
        }catch (InvocationTargetException ex){
            throw (Exception)ex.getCause();
        }
    }

    private String getCurrencyCode() throws Exception{
        try{
            Class[] parameterTypes = {};
            Object[] arguments = {};
            Method accessMethod = parent.getClass().getMethod("getCurrencyCode", parameterTypes);
            return ((String)accessMethod.invoke(parent,arguments));
        }catch (NoSuchMethodException ex){
            throw ex;
        }catch (IllegalAccessException ex){
            throw ex;
        }catch (InvocationTargetException ex){
            throw (Exception)ex.getCause();
        }
    }

    private String getCurrencySymbol() throws Exception{
        try{
            Class[] parameterTypes = {};
            Object[] arguments = {};
            Method accessMethod = parent.getClass().getMethod("getCurrencySymbol", parameterTypes);
            return ((String)accessMethod.invoke(parent,arguments));
        }catch (NoSuchMethodException ex){
            throw ex;
        }catch (IllegalAccessException ex){
            throw ex;
        }catch (InvocationTargetException ex){
            throw (Exception)ex.getCause();
        }
    }
    
        
    private boolean getFreeOfCharge() throws Exception{
        try{
            Class[] parameterTypes = {};
            Object[] arguments = {};
            Method accessMethod = parent.getClass().getMethod("getFreeOfCharge", parameterTypes);
            // The parent must return a non-null Boolean, or unboxing fails.
            return ((Boolean)accessMethod.invoke(parent,arguments)).booleanValue();
        }catch (NoSuchMethodException ex){
            throw ex;
        }catch (IllegalAccessException ex){
            throw ex;
        }catch (InvocationTargetException ex){
            throw (Exception)ex.getCause();
        }
    }

	private String getFreeOfChargeReason() throws Exception{
        try{
            Class[] parameterTypes = {};
            Object[] arguments = {};
            Method accessMethod = parent.getClass().getMethod("getFreeOfChargeReason", parameterTypes);
            return ((String)accessMethod.invoke(parent,arguments));
        }catch (NoSuchMethodException ex){
            throw ex;
        }catch (IllegalAccessException ex){
            throw ex;
        }catch (InvocationTargetException ex){
            throw (Exception)ex.getCause();
        }
    }

    private boolean getPorterage() throws Exception{
        try{
            Class[] parameterTypes = {};
            Object[] arguments = {};
            Method accessMethod = parent.getClass().getMethod("getPorterage", parameterTypes);
            return ((Boolean)accessMethod.invoke(parent,arguments)).booleanValue();
        }catch (NoSuchMethodException ex){
            throw ex;
        }catch (IllegalAccessException ex){
            throw ex;
        }catch (InvocationTargetException ex){
            throw (Exception)ex.getCause();
        }
    }
    
    private String getDeliveryReportDate() throws Exception{
        try{
            Class[] parameterTypes = {};
            Object[] arguments = {};
            Method accessMethod = parent.getClass().getMethod("getDeliveryReportDate", parameterTypes);
            return ((String)accessMethod.invoke(parent,arguments));
        }catch (NoSuchMethodException ex){
            throw ex;
        }catch (IllegalAccessException ex){
            throw ex;
        }catch (InvocationTargetException ex){
            throw (Exception)ex.getCause();
        }
    }
    
    private float getSOTotalNumberOfCases() throws Exception{
        try{
            Class[] parameterTypes = {};
            Object[] arguments = {};
            // The parent's method is named getTotalNumberOfCases, not getSOTotalNumberOfCases.
            Method accessMethod = parent.getClass().getMethod("getTotalNumberOfCases", parameterTypes);
            return ((Float)accessMethod.invoke(parent,arguments)).floatValue();
        }catch (NoSuchMethodException ex){
            throw ex;
        }catch (IllegalAccessException ex){
            throw ex;
        }catch (InvocationTargetException ex){
            throw (Exception)ex.getCause();
        }
    }
    
    private float getDistributionCharge() throws Exception{
        try{
            Class[] parameterTypes = {};
            Object[] arguments = {};
            Method accessMethod = parent.getClass().getMethod("getDistributionCharge", parameterTypes);
            return ((Float)accessMethod.invoke(parent,arguments)).floatValue();
        }catch (NoSuchMethodException ex){
            throw ex;
        }catch (IllegalAccessException ex){
            throw ex;
        }catch (InvocationTargetException ex){
            throw (Exception)ex.getCause();
        }
    }
    
    /**
     * Delegates saving to the parent's own actionSave.
     */
    private void actionSave() throws Exception{
        try{
            Class[] parameterTypes = {};
            Object[] arguments = {};
            Method accessMethod = parent.getClass().getMethod("actionSave", parameterTypes);
            accessMethod.invoke(parent,arguments);
        }catch (NoSuchMethodException ex){
            throw ex;
        }catch (IllegalAccessException ex){
            throw ex;
        }catch (InvocationTargetException ex){
            throw (Exception)ex.getCause();
        }
    }
    
	public void init()
	{
	}

	/**
	 * Clear the order items.
	 */	
	public void clear()
	{
		// An ID of zero means no order is loaded.
		salesOrderID = 0;	
		salesOrderItemModel.clear();
		setColumnSizes();
		setColumnCells();
		// Totals are refreshed on a best-effort basis, and a failure leaves the previous totals
		// shown.
		try{
			setTotalNumberOfCases(salesOrderItemModel.getTotalNumberOfCases());
	        setTotalOrderWeight(salesOrderItemModel.getTotalOrderWeight());
	    }catch(Exception e){
	    }
	    
		navigateBack.setVisible(false);
		navigateForward.setVisible(false);
		navigateLabel.setVisible(false);
	}
	
    /**
	 * Find an order
	 */	
	public void find(long salesOrderID)
	{
		this.salesOrderID = salesOrderID;
		
		find();
	}
	
	/**
	 * Find an order
	 */	
	private void find()
	{
		try{
			salesOrderItemModel.executeQuery();
	    }catch(Exception e){
			JOptionPane.showMessageDialog(parentFrame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
	    }
	    
		setColumnSizes();
		setColumnCells();
		
		// An empty result hides navigation completely, and the model and column setup are reset as
		// if cleared.
		if (salesOrderItemModel.getRowCount() < 1){
			salesOrderItemModel.clear();
			salesOrderItemModel.clear();
		    setColumnSizes();
			setColumnCells();

			navigateBack.setVisible(false);
			navigateForward.setVisible(false);
			navigateLabel.setVisible(false);
		}else{
			// The first row is selected so that row-based actions have a target immediately.
			salesOrderItemTable.addRowSelectionInterval(0, 0);
			salesOrderItemTable.requestFocus();

			navigateBack.setVisible(true);
			navigateForward.setVisible(true);
			navigateLabel.setVisible(true);
			
			// The first page cannot go back. Forward is enabled only when the model reports more
			// records.
			navigateBack.setEnabled(false);
			if (!salesOrderItemModel.getEndOfRecords()){
				navigateForward.setEnabled(true);
			}
	    }
		
		try{
			setTotalNumberOfCases(salesOrderItemModel.getTotalNumberOfCases());
	        setTotalOrderWeight(salesOrderItemModel.getTotalOrderWeight());
	    }catch(Exception e){
	    }
	}
	
	
	/**
	 * Open the stock item chooser to add an item
	 */	
	public void add(){
        // Only one chooser is kept open; a previous one is closed before a new one is created.
        if (chooseStockItem != null){
            chooseStockItem.close();
        }

        // Any edit in progress is committed before the chooser opens, so a half-typed value is not
        // lost when rows change.
        if (salesOrderItemTable.isEditing()) {
            ((DefaultCellEditor)salesOrderItemTable.getCellEditor()).stopCellEditing();
        }
    
		chooseStockItem = new ChooseStockItem(this, parentFrame, customerID, warehouseID, 3);
	}

	
	/**
	 * Set the free of charge flag
	 */	
	public void setFreeOfCharge(){
		int row;
		
		// The selected row is captured before the model refires, because a full table-changed
		// event clears the selection.
		row = salesOrderItemTable.getSelectedRow();
		
		try{
			// A failure here is ignored, and the table keeps its previous values.
			salesOrderItemModel.setFreeOfCharge();
			salesOrderItemModel.fireTableChanged(null);
		}catch(Exception e){
		}
		
	    setColumnSizes();
		setColumnCells();
		
		// The selection is restored only if a row was selected before.
		if (row >= 0){
			salesOrderItemTable.clearSelection();
			salesOrderItemTable.addRowSelectionInterval(row, row);
		}	
	}

	
    /**
     * Get the cost of a case
     */
    private float getCaseCost(long productID) throws Exception{
        float caseCost = 0, percentageReduction, priceReduction;
        String query, variety = null;
		ResultSet resultSet;
        int brandID = 0, productCategoryID = 0;
        float volumeOfLiquid = 0, alcoholByVolume = 0;
        LightDateField effectiveDate = new LightDateField();
        effectiveDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);

        try{
            // Prices and discounts are looked up as of the order-placed date. If that date is
            // empty or cannot be read, today's date is used.
            if (getOrderPlacedDate() == null || getOrderPlacedDate().equals("")){
                effectiveDate.setDate(Params.getCurrentDate());
            }else{
                effectiveDate.setDate(getOrderPlacedDate());
            }
		}catch(Exception ex){
            effectiveDate.setDate(Params.getCurrentDate());
		}
		
        // Get the price from the default price list
        query = " select tblPriceListProduct.CasePrice" +
                " from   tblPriceListProduct," +
                "        tblPriceList," +
                "        tblParameters" +
                " where	 tblPriceListProduct.PriceListID = tblPriceList.ID" +
                " and    tblParameters.DefaultPriceListID = tblPriceList.ID" +
                " and    tblParameters.ID = 1" + 
                " and    tblPriceListProduct.ProductID = " + productID + 
                " and    tblPriceListProduct.StartDate <= " + effectiveDate.getDBQueryDate() +
                " and    (tblPriceListProduct.EndDate is null or tblPriceListProduct.EndDate >= " + effectiveDate.getDBQueryDate() + ")";
        // A currency ID of zero or less leaves the currency unfiltered, so price lists in any
        // currency can match.
        if (getCurrencyID() > 0){
            query = query + 
                " and    tblPriceList.CurrencyID = " + getCurrencyID();
        }
        // The newest StartDate comes first, so the most recently started price wins when several
        // price-list entries overlap the date.
        query = query +
                " order by tblPriceListProduct.StartDate desc";
                
        try{
           	resultSet = Params.db_statement.executeQuery(query);
           	
            if (resultSet.next()){
            	// Get the price
            	caseCost = resultSet.getFloat(1);
            }

           	resultSet.close();        	
        }catch(SQLException ex){
        	// SQL errors are rethrown with their state and vendor code appended to the message.
        	throw new Exception (ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
        }   
        
        // If the price hasn't been set then return without doing anything
        if (caseCost == 0){
    		return caseCost;
        }
        
        // Get the attributes required to determine the applicable discount, if any 
        query = " select BrandID," +
                "        ProductCategoryID," +
                "        Variety," +
                "        VolumeOfLiquid," +
                "        AlcoholByVolume" +
                " from   tblProduct" +
                " where  ID = " + productID;
                        
        try{
           	resultSet = Params.db_statement.executeQuery(query);
           	
            if (resultSet.next()){
               	brandID = resultSet.getInt(1);
               	productCategoryID = resultSet.getInt(2);
               	variety = resultSet.getString(3);
               	volumeOfLiquid = resultSet.getFloat(4);
               	alcoholByVolume = resultSet.getFloat(5);
            
               	// An empty variety is treated like null, so only the discount rows that apply to
               	// every variety will match.
               	if (variety == null || variety.equals(""))
               		variety = null;
               	else
                	variety = "'" + StringManager.SQLStringFormat(variety.trim()) + "'";			
            }

           	resultSet.close();        	
        }catch(SQLException ex){
        	throw new Exception (ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
        }   
        
        // Determine if a discount/reduction is applicable and then adjust the price accordingly 
        query = " select PriceReduction," +
                "        PercentageReduction" +
                " from   tblSalesDiscount" +
                " where  (CustomerID = " + customerID + 
                " or     CustomerGroupID in (select CustomerGroupID from tblCustomerGroups where CustomerID = " + customerID + ")) and" +
                "	 BrandID = " + brandID; 
        // A product with category 0 matches only the discount rows that apply to every category.
        // Otherwise it matches either those rows or rows for its own category.
        if (productCategoryID != 0)                
        	query = query + " and    (ProductCategoryID  = 0 or ProductCategoryID = " + productCategoryID + ")";
        else
        	query = query + " and    (ProductCategoryID  = 0)";

        // The variety arrives here already quoted and escaped for SQL, so it is appended without
        // adding quotes.
        if (variety != null)	
           	query = query + " and    (Variety is null or Variety = '' or Variety = " + variety + ")";
        else
        	query = query + " and    (Variety is null or Variety = '')";
        
        // A zero volume or strength adds no filter, so rules with any value in that column can
        // match.
        if (volumeOfLiquid != 0)
           	query = query + " and    (VolumeOfLiquid = 0 or VolumeOfLiquid = " + volumeOfLiquid + ")";
            	            
        if (alcoholByVolume != 0)
           	query = query + " and    (AlcoholByVolume = 0 or AlcoholByVolume = " + alcoholByVolume + ")";
        
        query = query + " and    FromDate <= " + effectiveDate.getDBQueryDate() +
                " and    ToDate >= " + effectiveDate.getDBQueryDate() +
                " order by ProductCategoryID desc, Variety desc, VolumeOfLiquid desc, AlcoholByVolume desc, FromDate desc";

        try{
           	// Only the first row is applied. The sort puts rules tied to a specific category,
           	// variety, volume and strength ahead of the wildcard rows (0, null or empty), and
           	// among equals the latest FromDate wins.
           	resultSet = Params.db_statement.executeQuery(query);
           	
            if (resultSet.next()){
            	priceReduction = resultSet.getFloat(1);
            	percentageReduction = resultSet.getFloat(2);
            	
            	// Adjust the price
            	if (priceReduction > 0)
            		caseCost -= priceReduction;
            	else if (percentageReduction > 0)
            		caseCost -= Params.round((caseCost * percentageReduction / 100), 2);
            }
            
           	resultSet.close();
        }catch(SQLException ex){
        	throw new Exception (ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
        }   
        
		return caseCost;
	}    

    /**
     * Get the price of a case
     */
    private float getCasePrice(long productID) throws Exception{
        float casePrice = 0, percentageReduction, priceReduction;
        String query, variety = null;
		ResultSet resultSet;
        int brandID = 0;
        float volumeOfLiquid = 0;
        LightDateField effectiveDate = new LightDateField();
        effectiveDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);

        try{
            if (getOrderPlacedDate() == null || getOrderPlacedDate().equals("")){
                effectiveDate.setDate(Params.getCurrentDate());
            }else{
                effectiveDate.setDate(getOrderPlacedDate());
            }
		}catch(Exception ex){
            effectiveDate.setDate(Params.getCurrentDate());
		}
		
        // Try getting the price from the Price List contracted for this customer 
        query = " select tblPriceListProduct.CasePrice" +
                " from	 tblPriceListProduct," +
                "        tblPriceList," +
                "        tblCustomer" +
                " where	 tblPriceListProduct.PriceListID = tblPriceList.ID" +
				" and    tblCustomer.PriceListID = tblPriceList.ID" +
				" and    tblCustomer.ID = " + customerID + 
				" and	 tblPriceListProduct.ProductID = " + productID +
                " and    tblPriceListProduct.StartDate <= " + effectiveDate.getDBQueryDate() +
                " and    (tblPriceListProduct.EndDate is null or tblPriceListProduct.EndDate >= " + effectiveDate.getDBQueryDate() + ")";
        if (getCurrencyID() > 0){
            query = query + 
                " and    tblPriceList.CurrencyID = " + getCurrencyID();
        }
        query = query +
                " order by tblPriceListProduct.StartDate desc";
                
        try{
           	resultSet = Params.db_statement.executeQuery(query);
           	
            if (resultSet.next()){
            	// Get the price
            	casePrice = resultSet.getFloat(1);
            }

           	resultSet.close();        	
        }catch(SQLException ex){
        	throw new Exception (ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
        }   
        
        // If the price hasn't been set then use the default price list
        if (casePrice == 0){
	        query = " select tblPriceListProduct.CasePrice" +
	                " from   tblPriceListProduct," +
	                "        tblPriceList," +
	                "        tblParameters" +
	                " where	 tblPriceListProduct.PriceListID = tblPriceList.ID" +
	                " and    tblParameters.DefaultPriceListID = tblPriceList.ID" +
	                " and    tblParameters.ID = 1" + 
	                " and    tblPriceListProduct.ProductID = " + productID + 
	                " and    tblPriceListProduct.StartDate <= " + effectiveDate.getDBQueryDate() +
	                " and    (tblPriceListProduct.EndDate is null or tblPriceListProduct.EndDate >= " + effectiveDate.getDBQueryDate() + ")";
	        if (getCurrencyID() > 0){
	            query = query + 
	                " and    tblPriceList.CurrencyID = " + getCurrencyID();
	        }
	        query = query +
	                " order by tblPriceListProduct.StartDate desc";
	                
	        try{
	           	resultSet = Params.db_statement.executeQuery(query);
		       	
		        if (resultSet.next()){
		           	// Get the price
		           	casePrice = resultSet.getFloat(1);
		        }
	
		       	resultSet.close();        	
	        }catch(SQLException ex){
	        	throw new Exception (ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
	        }   
        }
    
        // If the price hasn't been set then return without doing anything
        if (casePrice == 0){
    		return casePrice;
        }
        
        // Get the attributes required to determine the applicable discount, if any 
        query = " select BrandID," +
                "        Variety," +
                "        VolumeOfLiquid" +
                " from   tblProduct" +
                " where  ID = " + productID;
                        
        try{
           	resultSet = Params.db_statement.executeQuery(query);
           	
            if (resultSet.next()){
               	brandID = resultSet.getInt(1);
               	variety = resultSet.getString(2);
               	volumeOfLiquid = resultSet.getFloat(3);
            
               	if (variety == null || variety.equals(""))
               		variety = null;
               	else
                	variety = "'" + StringManager.SQLStringFormat(variety.trim()) + "'";			
            }

           	resultSet.close();        	
        }catch(SQLException ex){
        	throw new Exception (ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
        }   
        
        // Determine if a discount/reduction is applicable and then adjust the price accordingly 
        query = " select PriceReduction," +
                "        PercentageReduction" +
                " from   tblSalesDiscount" +
                " where  (CustomerID = " + customerID + 
                " or     CustomerGroupID in (select CustomerGroupID from tblCustomerGroups where CustomerID = " + customerID + ")) and" +
                "	 BrandID = " + brandID; 
                
        if (variety != null)	
           	query = query + " and    (Variety is null or Variety = '' or Variety = " + variety + ")";
        else
        	query = query + " and    (Variety is null or Variety = '')";
        
        if (volumeOfLiquid != 0)
           	query = query + " and    (VolumeOfLiquid = 0 or VolumeOfLiquid = " + volumeOfLiquid + ")";
            	            
        query = query + " and    FromDate <= " + effectiveDate.getDBQueryDate() +
                " and    ToDate >= " + effectiveDate.getDBQueryDate() +
                " order by Variety desc, VolumeOfLiquid desc, FromDate desc";

        try{
           	// Only the first row is applied. Rules that name the product's variety or volume sort
           	// ahead of the wildcard rows, and then the latest FromDate wins.
           	resultSet = Params.db_statement.executeQuery(query);
           	
            if (resultSet.next()){
            	priceReduction = resultSet.getFloat(1);
            	percentageReduction = resultSet.getFloat(2);
            	
            	// Adjust the price
            	if (priceReduction > 0)
            		casePrice -= priceReduction;
            	else if (percentageReduction > 0)
            		casePrice -= Params.round((casePrice * percentageReduction / 100), 2);
            }
            
           	resultSet.close();
        }catch(SQLException ex){
        	throw new Exception (ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
        }   
        
		return casePrice;
	}    

    /**
     * Get the product's case duty
     */
    private float getProductCaseDuty(long productID) throws Exception{
        float caseDuty = 0;
        String query;
		ResultSet resultSet;
		boolean localCcy = false;
		
		// Duty is looked up only when the order currency matches the local currency for this
		// location: GBP for location 0 and EUR for location 1. Any other location never counts as
		// local currency, so the duty stays 0.
		if (Params.location == 0){
    		if (getCurrencyCode() != null && getCurrencyCode().equalsIgnoreCase("GBP")){
    			localCcy = true;				
    		}
		}else if (Params.location == 1){
    		if (getCurrencyCode() != null && getCurrencyCode().equalsIgnoreCase("EUR")){
    			localCcy = true;				
    		}
		}
        
        // Both the order-level duty flag and the local-currency check must hold. In every other
        // case the result is 0.
        if (addDutyToOrder && localCcy){
            query = " select CaseDuty" +
                    " from   tblProduct" +
                    " where  ID = " + productID;
                            
            try{
               	resultSet = Params.db_statement.executeQuery(query);
               	
                if (resultSet.next()){
                	caseDuty = resultSet.getFloat(1);
                }
    			resultSet.close();	            	
            }catch(SQLException ex){
            	throw new Exception (ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
            }
        }
        
        return caseDuty;
	}    

    /**
     * Get the stock item's case duty
     */
    private float getCaseDuty(long stockItemID, long productID, float productCaseDuty) throws Exception{
        float caseDuty = 0;
        String query, dutyPd;
		ResultSet resultSet;
        boolean dutyPaid = false;

        query = " select DutyPaid" +
                " from	 tblStockItem" +
                " where	 ID = " + stockItemID;
                        
        try{
           	resultSet = Params.db_statement.executeQuery(query);
           	
            if (resultSet.next()){
            	dutyPd = resultSet.getString(1);
            	
            	// Only the exact value "T" counts as duty paid. Null, a missing stock item or any
            	// other value leaves the item treated as in bond.
            	if (dutyPd != null && dutyPd.equals("T")){
            		dutyPaid = true;
            	}
            }
	       	resultSet.close();        
	       	
        }catch(SQLException ex){
        	throw new Exception (ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
        }   

        // Duty is charged only for stock that has not already had duty paid.
        if (addDutyToOrder && !dutyPaid){
        	caseDuty = productCaseDuty;
        }else{	
        	caseDuty = 0;
        }
        
        // If sending duty paid goods to an under-bond customer, let the user know
        if (!addDutyToOrder && dutyPaid){
            JOptionPane.showMessageDialog(parentFrame, "The customer is under-bond and the selected rotation is duty paid", "Warning", JOptionPane.WARNING_MESSAGE);
        }

        return caseDuty;
	}    

}
