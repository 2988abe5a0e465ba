package com.welrira.hsl;

import com.welrira.textfields.AmountFieldFormat;
import com.welrira.textfields.LightAmountField;
import com.welrira.textfields.LightDateField;
import com.welrira.textfields.LightNumberField;
import com.welrira.utils.EscapeDialog;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Vector;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.border.EmptyBorder;

/**
 * Panel holding the line items of a sales order. Order values are read from
 * and pushed to the parent object by reflection.
 */
class SalesOrderItems extends JPanel
{
	private Object parent;
	/**
	 * Static, so every instance shares one frame for dialogs and for placing the re-land history
	 * dialog.
	 */
	private static JFrame parentFrame;

	private long salesOrderID;
	private long warehouseID;
	private long customerID;
	private boolean addDutyToOrder = false;

	private SalesOrderItemModel salesOrderItemModel = new SalesOrderItemModel();
	private JTable salesOrderItemTable = new JTable(salesOrderItemModel);

	private int selectedRow;

	private SalesOrderItemReLandedHistory reLandHistory;

	private AmountFieldFormat amountFormat = new AmountFieldFormat("###,##0.00",'.',',','-',true,"",false,false);

	
	/**
	 * Appends one product as a new row and fills in its cost, price and duty. Any cost, price,
	 * duty or currency-symbol lookup that throws is ignored and leaves that value at 0.00 or the
	 * previous symbol, so a row is still added.
	 */
	public void selectProduct(Long stockItemID, 
			  				  Long productID,
			  				  String productCode,
			  				  String productDescription,
			  				  String rotationNumber) throws Exception
	{
		// The new row always goes after the last one, whose index equals the current row count; an
		// empty table gives row 0.
		int rowId = 0;

		if (salesOrderItemModel.getRowCount() > 0)
			rowId = salesOrderItemModel.getRowCount();
			
		salesOrderItemModel.addRow(rowId);
		setColumnSizes();
		setColumnCells();

		// The new row is added to the selection rather than replacing it, so rows selected earlier
		// stay selected.
		salesOrderItemTable.addRowSelectionInterval(rowId,rowId);
		scrollRowToVisible(rowId);

		float caseCost = (float)0.00;
		float casePrice = (float)0.00;
		float prodCaseDuty = (float)0.00;

		try
		{
			caseCost = getCaseCost(productID.longValue());
		}
		catch (Exception e)
		{
		}

		try
		{
			casePrice = getCasePrice(productID.longValue());
		}
		catch (Exception e)
		{
		}		
		
		try
		{
			prodCaseDuty = getProductCaseDuty(productID.longValue());
		}
		catch (Exception e)
		{}
		
		try
		{
			amountFormat.setCurrencySymbol(getCurrencySymbol());
		}
		catch (Exception e)
		{}
		
		LightAmountField unitCost = new LightAmountField();
		unitCost.setAmountFormat(amountFormat);
				
		// With duty added to the order, cost and price include the product case duty. For example,
		// cost 40.00 with duty 8.50 shows as 48.50.
		if (addDutyToOrder)
			unitCost.setAmount(caseCost + prodCaseDuty);
		else
			unitCost.setAmount(caseCost);
			
		LightAmountField unitPrice = new LightAmountField();
		unitPrice.setAmountFormat(amountFormat);
					
		if (addDutyToOrder)
			unitPrice.setAmount(casePrice + prodCaseDuty);
		else
			unitPrice.setAmount(casePrice);		

		LightAmountField productCaseDuty = new LightAmountField();
		productCaseDuty.setAmountFormat(amountFormat);
		productCaseDuty.setAmount(prodCaseDuty);
		
		LightAmountField caseDuty = new LightAmountField();
		caseDuty.setAmountFormat(amountFormat);
		// Case duty is worked out from the product duty after it has been rounded through the
		// amount field, not from the raw float.
		caseDuty.setAmount(getCaseDuty(stockItemID.longValue(),productID.longValue(),(float)productCaseDuty.getAmount()));
		
		LightNumberField casesOrdered = new LightNumberField();
		LightNumberField bottlesOrdered = new LightNumberField();
		
		casesOrdered.setNumber(0);
		bottlesOrdered.setNumber(0);
			
		// Key columns hold values the table does not show. Key 5 and 6 keep cost and the price
		// before any free-of-charge zeroing.
		salesOrderItemModel.setKeyValueAt(productID,rowId,1);
		salesOrderItemModel.setKeyValueAt(stockItemID,rowId,2);
		salesOrderItemModel.setKeyValueAt(unitCost.getText(),rowId,5);
		salesOrderItemModel.setKeyValueAt(unitPrice.getText(),rowId,6);
				
		salesOrderItemModel.setValueAt(productCode,rowId,0);
		salesOrderItemModel.setValueAt(productDescription,rowId,1);
		salesOrderItemModel.setValueAt(rotationNumber,rowId,2);
		salesOrderItemModel.setValueAt(casesOrdered.getText(),rowId,3);
		salesOrderItemModel.setValueAt(bottlesOrdered.getText(),rowId,4);

		// A free-of-charge order, or one whose reason begins with "Event", shows a price of zero
		// in display column 5. The key price in column 6 still holds the looked-up price.
		if (getFreeOfCharge() || getFreeOfChargeReason().startsWith("Event"))		
		{
			unitPrice.setAmount(0.00);
			salesOrderItemModel.setValueAt(unitPrice.getText(),rowId,5);	
		}
		else
		{
			salesOrderItemModel.setValueAt(unitPrice.getText(),rowId,5);
		}
		
		// Display columns 6 and 7 hold product case duty and case duty. Unit cost is kept only in
		// key column 5.
		salesOrderItemModel.setValueAt(productCaseDuty.getText(),rowId,6);
		salesOrderItemModel.setValueAt(caseDuty.getText(),rowId,7);
	}

	
	/**
	 * Adds several products at once. Each element must be a Vector of stock item ID (Long),
	 * product ID (Long), code, description and rotation number, in that order; any other type
	 * fails the cast. An empty Vector adds nothing.
	 */
	public void selectProducts(Vector products) throws Exception
	{
		try
		{
			amountFormat.setCurrencySymbol(getCurrencySymbol());
		}
		catch (Exception e)
		{}
		
		// These fields are created once and reused for every product. Each iteration overwrites
		// their amounts before reading the text back.
		LightAmountField unitCost = new LightAmountField();
		unitCost.setAmountFormat(amountFormat);
					
		LightAmountField unitPrice = new LightAmountField();
		unitPrice.setAmountFormat(amountFormat);
		
		LightAmountField productCaseDuty = new LightAmountField();
		productCaseDuty.setAmountFormat(amountFormat);
		
		LightAmountField caseDuty = new LightAmountField();
		caseDuty.setAmountFormat(amountFormat);
		
		LightNumberField casesOrdered = new LightNumberField();
		LightNumberField bottlesOrdered = new LightNumberField();

		
		for (int i = 0; i < products.size(); i++)
		{
			Vector product = (Vector)products.elementAt(i);

			Long stockItemID = (Long)product.elementAt(0);
			Long productID = (Long)product.elementAt(1);
			String productCode = (String)product.elementAt(2);
			String productDescription = (String)product.elementAt(3);
			String rotationNumber = (String)product.elementAt(4);

			int rowId = 0;

			if (salesOrderItemModel.getRowCount() > 0)
				rowId = salesOrderItemModel.getRowCount();
			
			salesOrderItemModel.addRow(rowId);
			setColumnSizes();
			setColumnCells();

			salesOrderItemTable.addRowSelectionInterval(rowId,rowId);
			scrollRowToVisible(rowId);

			float caseCost = (float)0.00;
			float casePrice = (float)0.00;
			float prodCaseDuty = (float)0.00;
			
			try
			{
				caseCost = getCaseCost(productID.longValue());
			}
			catch (Exception e)
			{}
	
			try
			{
				casePrice = getCasePrice(productID.longValue());
			}
			catch (Exception e)
			{}
			
			try
			{
				prodCaseDuty = getProductCaseDuty(productID.longValue());
			}
			catch (Exception e)
			{}
			
			if (addDutyToOrder)
				unitCost.setAmount(caseCost + prodCaseDuty);
			else
				unitCost.setAmount(caseCost);		
			
			if (addDutyToOrder)
				unitPrice.setAmount(casePrice + prodCaseDuty);
			else
				unitPrice.setAmount(casePrice);
			
			productCaseDuty.setAmount(prodCaseDuty);
			caseDuty.setAmount(getCaseDuty(stockItemID.longValue(),productID.longValue(),(float)productCaseDuty.getAmount()));
			
			casesOrdered.setNumber(0);
			bottlesOrdered.setNumber(0);
			
			salesOrderItemModel.setKeyValueAt(productID,rowId,1);
			salesOrderItemModel.setKeyValueAt(stockItemID,rowId,2);
			salesOrderItemModel.setKeyValueAt(unitCost.getText(),rowId,5);
			salesOrderItemModel.setKeyValueAt(unitPrice.getText(),rowId,6);
			
			salesOrderItemModel.setValueAt(productCode,rowId,0);
			salesOrderItemModel.setValueAt(productDescription,rowId,1);
			salesOrderItemModel.setValueAt(rotationNumber,rowId,2);
			salesOrderItemModel.setValueAt(casesOrdered.getText(),rowId,3);
			salesOrderItemModel.setValueAt(bottlesOrdered.getText(),rowId,4);
	
			// This test matches a reason equal to "Event" in any case, whereas the single-product
			// path checks for a reason beginning with "Event".
			if (getFreeOfCharge() || getFreeOfChargeReason().equalsIgnoreCase("Event"))		
			{
				unitPrice.setAmount(0.00);
				salesOrderItemModel.setValueAt(unitPrice.getText(),rowId,5);	
			}
			else
			{
				salesOrderItemModel.setValueAt(unitPrice.getText(),rowId,5);
			}
			
			salesOrderItemModel.setValueAt(productCaseDuty.getText(),rowId,6);
			salesOrderItemModel.setValueAt(caseDuty.getText(),rowId,7);

		}
	}
	
	
	/**
	 * Only records the customer and duty setting for products added later; rows already in the
	 * table keep their amounts.
	 */
	public void setCustomer(long customerID, boolean addDutyToOrder)
	{
		this.customerID = customerID;
		this.addDutyToOrder = addDutyToOrder;
		
		try
		{
			amountFormat.setCurrencySymbol(getCurrencySymbol());
			amountFormat.setShowCurrencySymbol(true);
		}
		catch (Exception e)
		{}
	}
	

	public void setWarehouse(long warehouseID)
	{
		this.warehouseID = warehouseID;	
	}

	
	/**
	 * Records the order ID for later use by the re-land history before saving the rows.
	 */
	public void save(long salesOrderID) throws Exception
	{
		this.salesOrderID = salesOrderID;
		save();
	}

	
	private void save() throws Exception
	{
		// Stops any cell edit in progress so the value being typed reaches the model before it is
		// saved.
		if (salesOrderItemTable.isEditing())
		{
			((DefaultCellEditor)salesOrderItemTable.getCellEditor()).stopCellEditing();
		}
		
		// Save failures go to the caller; the table layout is only refreshed after a successful
		// save.
		try
		{
			salesOrderItemModel.save(true);
		}
		catch (Exception e)
		{
			throw e;
		}
		
		setColumnSizes();
		setColumnCells();
	}


	/**
	 * Deletes every selected row after confirmation, then commits. Choosing No or closing the
	 * dialog returns with nothing deleted.
	 */
	public void delete() throws Exception
	{
		if (salesOrderItemTable.isEditing())
		{
			((DefaultCellEditor)salesOrderItemTable.getCellEditor()).stopCellEditing();
		}

		int option = JOptionPane.showConfirmDialog(parentFrame,"Delete the selected record(s)","Delete",JOptionPane.YES_NO_OPTION,JOptionPane.QUESTION_MESSAGE);

		if (option != JOptionPane.YES_OPTION)
		{
			return;
		}

		int rowId = 0;
		
		if (salesOrderItemTable.getSelectedRowCount() > 0)
		{
			rowId = salesOrderItemTable.getSelectedRow();
			
			int[] selectRows = salesOrderItemTable.getSelectedRows();
			
			// Walks the selection from the highest index down, so deleting a row does not shift
			// the indexes of rows still to be deleted.
			for (int i = salesOrderItemTable.getSelectedRowCount() - 1; i >= 0; i--)
			{
				rowId = selectRows[i];
	
				try
				{
					salesOrderItemModel.deleteRow(rowId);
				}
				catch (Exception e)
				{
					throw e;
				}
	
				// After each delete the selection moves to the row above, or stays on row 0, so a
				// row remains selected while any exist.
				if (salesOrderItemModel.getRowCount() > 0)
				{
					salesOrderItemTable.clearSelection();
					
					if (rowId == 0)
					{
						salesOrderItemTable.addRowSelectionInterval(rowId,rowId);
					}
					else
					{
						salesOrderItemTable.addRowSelectionInterval(rowId - 1,rowId - 1);
					}
				}
			}
			
			// All deletions are committed together. A failed commit is rolled back and reported in
			// a dialog rather than thrown, so the caller sees success.
			try
			{
				Params.db.commit();
			}
			catch (Exception ce)
			{
				try
				{
					Params.db.rollback();
				}
				catch (SQLException e)
				{}
				
				JOptionPane.showMessageDialog(parentFrame,"Could not commit the transaction\n" + ce.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);			
			}
		}
		else
		{
			// Reached when nothing is selected, after the user has already confirmed.
			throw new Exception("No Row Selected");
		}
	}
	

	public boolean modified()
	{
		return salesOrderItemModel.modified();
	}


	/**
	 * The parent getters below pass every reflection failure, including an exception thrown by the
	 * parent method, on to the caller.
	 */
	private String getSalesOrderNumber() throws Exception
	{
		String salesOrderNumber = null;
		
		try
		{
			Class []parameterTypes = null;
			Object []arguments = null;
	
			Method getSalesOrderNumberMethod = parent.getClass().getMethod("getSalesOrderNumber",parameterTypes);
			salesOrderNumber = (String)getSalesOrderNumberMethod.invoke(parent,arguments);
			
			return salesOrderNumber;
		}
		catch (NoSuchMethodException e)
		{
			throw e;
		}
		catch (IllegalAccessException e)
		{
			throw e;
		}
		catch (InvocationTargetException e)
		{
			throw e;
		}
	}

	
	private String getOrderPlacedDate() throws Exception
	{
		String orderPlacedDate = "";
		
		try
		{
			Class []parameterTypes = null;
			Object []arguments = null;
	
			Method getOrderPlacedDateMethod = parent.getClass().getMethod("getOrderPlacedDate",parameterTypes);
			orderPlacedDate = (String)getOrderPlacedDateMethod.invoke(parent,arguments);
			
			return orderPlacedDate;
		}
		catch (NoSuchMethodException e)
		{
			throw e;
		}
		catch (IllegalAccessException e)
		{
			throw e;
		}
		catch (InvocationTargetException e)
		{
			throw e;
		}
	}

	
	private String getCustomerPostcode() throws Exception
	{
		String customerPostcode = null;
		
		try
		{
			Class []parameterTypes = null;
			Object []arguments = null;
	
			Method getCustomerPostcodeMethod = parent.getClass().getMethod("getCustomerPostcode",parameterTypes);
			customerPostcode = (String)getCustomerPostcodeMethod.invoke(parent,arguments);
			
			return customerPostcode;
		}
		catch (NoSuchMethodException e)
		{
			throw e;
		}
		catch (IllegalAccessException e)
		{
			throw e;
		}
		catch (InvocationTargetException e)
		{
			throw e;
		}
	}


	private String getCustomerReference() throws Exception
	{
		String customerReference = null;
		
		try
		{
			Class []parameterTypes = null;
			Object []arguments = null;
	
			Method getCustomerReferenceMethod = parent.getClass().getMethod("getCustomerReference",parameterTypes);
			customerReference = (String)getCustomerReferenceMethod.invoke(parent,arguments);
			
			return customerReference;
		}
		catch (NoSuchMethodException e)
		{
			throw e;
		}
		catch (IllegalAccessException e)
		{
			throw e;
		}
		catch (InvocationTargetException e)
		{
			throw e;
		}
	}
	
	
	/**
	 * The setters below look the parent method up with boxed parameter types, so the parent must
	 * declare Double or Float parameters; a method taking a primitive is not found. Any failure is
	 * printed and ignored.
	 */
	private void setTotalPrice(double amount)
	{
		try
		{
			Class []parameterTypes = new Class[] {Double.class};
			Object []arguments = new Object[] {new Double(amount)};
	
			Method setTotalPriceMethod = parent.getClass().getMethod("setTotalPrice",parameterTypes);
			setTotalPriceMethod.invoke(parent,arguments);
		}
		catch (NoSuchMethodException e)
		{
			e.printStackTrace();
		}
		catch (IllegalAccessException e)
		{
			e.printStackTrace();
		}
		catch (InvocationTargetException e)
		{
			e.printStackTrace();
		}	
	}
	
	
	private void setTotalProductDuty(double amount)
	{
		try
		{
			Class []parameterTypes = new Class[] {Double.class};
			Object []arguments = new Object[] {new Double(amount)};
	
			Method setTotalProductDutyMethod = parent.getClass().getMethod("setTotalProductDuty",parameterTypes);
			setTotalProductDutyMethod.invoke(parent,arguments);
		}
		catch (NoSuchMethodException e)
		{
			e.printStackTrace();
		}
		catch (IllegalAccessException e)
		{
			e.printStackTrace();
		}
		catch (InvocationTargetException e)
		{
			e.printStackTrace();
		}	
	}

	
	private void setTotalDuty(double amount)
	{
		try
		{
			Class []parameterTypes = new Class[] {Double.class};
			Object []arguments = new Object[] {new Double(amount)};
	
			Method setTotalDutyMethod = parent.getClass().getMethod("setTotalDuty",parameterTypes);
			setTotalDutyMethod.invoke(parent,arguments);
		}
		catch (NoSuchMethodException e)
		{
			e.printStackTrace();
		}
		catch (IllegalAccessException e)
		{
			e.printStackTrace();
		}
		catch (InvocationTargetException e)
		{
			e.printStackTrace();
		}	
	}
	
	
	private void setTotalNetOfDuty(double amount)
	{
		try
		{
			Class []parameterTypes = new Class[] {Double.class};
			Object []arguments = new Object[] {new Double(amount)};
	
			Method setTotalNetOfDutyMethod = parent.getClass().getMethod("setTotalNetOfDuty",parameterTypes);
			setTotalNetOfDutyMethod.invoke(parent,arguments);
		}
		catch (NoSuchMethodException e)
		{
			e.printStackTrace();
		}
		catch (IllegalAccessException e)
		{
			e.printStackTrace();
		}
		catch (InvocationTargetException e)
		{
			e.printStackTrace();
		}	
	}	
	

	private void setDistributionCharge(double warehouseDistributionCharge, double palletServiceCharge)
	{
		try
		{
			Class []parameterTypes = new Class[] {Double.class,Double.class};
			Object []arguments = new Object[] {new Double(warehouseDistributionCharge),new Double(palletServiceCharge)};
	
			Method setDistributionChargeMethod = parent.getClass().getMethod("setDistributionCharge",parameterTypes);
			setDistributionChargeMethod.invoke(parent,arguments);
		}
		catch (NoSuchMethodException e)
		{
			e.printStackTrace();
		}
		catch (IllegalAccessException e)
		{
			e.printStackTrace();
		}
		catch (InvocationTargetException e)
		{
			e.printStackTrace();
		}	
	}
	

	private void setTotalNumberOfCases(float totalNumberOfCases)
	{
		try
		{
			Class []parameterTypes = new Class[] {Float.class};
			Object []arguments = new Object[] {new Float(totalNumberOfCases)};
	
			Method setTotalNumberOfCasesMethod = parent.getClass().getMethod("setTotalNumberOfCases",parameterTypes);
			setTotalNumberOfCasesMethod.invoke(parent,arguments);
		}
		catch (NoSuchMethodException e)
		{
			e.printStackTrace();
		}
		catch (IllegalAccessException e)
		{
			e.printStackTrace();
		}
		catch (InvocationTargetException e)
		{
			e.printStackTrace();
		}	
	}


	private void setTotalOrderWeight(float totalOrderWeight)
	{
		try
		{
			Class []parameterTypes = new Class[] {Float.class};
			Object []arguments = new Object[] {new Float(totalOrderWeight)};
	
			Method setTotalOrderWeightMethod = parent.getClass().getMethod("setTotalOrderWeight",parameterTypes);
			setTotalOrderWeightMethod.invoke(parent,arguments);
		}
		catch (NoSuchMethodException e)
		{
			e.printStackTrace();
		}
		catch (IllegalAccessException e)
		{
			e.printStackTrace();
		}
		catch (InvocationTargetException e)
		{
			e.printStackTrace();
		}	
	}	
	

	/**
	 * A missing or inaccessible save method on the parent is only printed. An exception thrown
	 * inside the parent's save is passed on, wrapped in InvocationTargetException.
	 */
	private void saveSalesOrder() throws Exception
	{
		try
		{
			Class []parameterTypes = null;
			Object []arguments = null;
	
			Method saveMethod = parent.getClass().getMethod("save",parameterTypes);
			saveMethod.invoke(parent,arguments);
		}
		catch (NoSuchMethodException e)
		{
			e.printStackTrace();
		}
		catch (IllegalAccessException e)
		{
			e.printStackTrace();
		}
		catch (InvocationTargetException e)
		{
			throw e;
		}
	}

	
	/**
	 * Average weekly sales of a product over the last 13 weeks, counting loose bottles as
	 * fractions of a case. For example, 26 cases and 12 bottles at 12 bottles per case give 27
	 * cases, or about 2.08 per week.
	 */
	private static float getAvgCasesSoldPerWeek(long productID, int bottlesPerCase) throws Exception
	{
		float avgCasesSoldPerWeek = 0;
		// Used both for the date window and as the divisor, so the two stay in step.
		int numWeeks = 13;
		
		LightDateField fromDate = new LightDateField();
		LightDateField toDate = new LightDateField();
		fromDate.setDisplayFormat(Params.dateFormat,Params.dateDelimiter,Params.dateDBFormat);
		toDate.setDisplayFormat(Params.dateFormat,Params.dateDelimiter,Params.dateDBFormat);
		
		Calendar cal = Params.getCurrentDate();
		cal.add(Calendar.WEEK_OF_YEAR, numWeeks * -1);
		fromDate.setDate(cal);
		toDate.setDate(Params.getCurrentDate());
		
		String query =  " select SUM(tblSalesOrderItem.CasesOrdered),\t " + 
						"SUM(tblSalesOrderItem.BottlesOrdered) " +
						"from   tblSalesOrderItem " +
						"left join tblSalesOrder on " +
						"    tblSalesOrder.ID = tblSalesOrderItem.SalesOrderID " +
						"where  tblSalesOrderItem.ProductID = " + productID + " " +
						"and    tblSalesOrder.OrderPlacedDate between " + fromDate.getDBQueryDate() + "\t\t\t\t       and " + toDate.getDBQueryDate();
		
		try
		{
			ResultSet resultSet = Params.db_statement.executeQuery(query);

			// With no matching rows the sums are SQL NULL, which getInt reads as 0, giving an
			// average of 0.
			if (resultSet.next())
			{
				int wholeCasesOrdered = resultSet.getInt(1);
				int bottlesOrdered = resultSet.getInt(2);
				
				// The division is done in float, so a bottlesPerCase of zero gives an infinite or
				// NaN result instead of throwing.
				float casesOrdered = wholeCasesOrdered + ((float)bottlesOrdered / bottlesPerCase); 
				avgCasesSoldPerWeek = casesOrdered / numWeeks;
			}

			resultSet.close();
		}
		catch (SQLException ex)
		{
			// Folds the SQL state and vendor error code into the message, since the caller gets a
			// plain Exception.
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}
		catch (Exception e)
		{
			throw e;
		}
		
		return avgCasesSoldPerWeek;
	}	

	
	/**
	 * Shows the re-land history of the item at selectedRow. Key column 0 of that row must hold an
	 * Integer item ID.
	 */
	public void reLandHistory()
	{
		int salesOrderItemID = ((Integer)salesOrderItemModel.getKeyValueAt(selectedRow,0)).intValue();
		
    	// The dialog is not modal, so this method returns as soon as it is shown.
    	final EscapeDialog dialog = new EscapeDialog(parentFrame,"Re-Land History",false);

    	dialog.addWindowListener(new WindowAdapter () 
		{
			public void windowOpened(WindowEvent e)
			{
				// The lookup runs once the dialog opens, so the dialog appears before the history
				// has been loaded.
				reLandHistory.find(salesOrderID,salesOrderItemID);
			}

			public void windowClosing(WindowEvent e) {}
			public void windowClosed(WindowEvent e) {}
		});

		JButton okay = new JButton("Ok");
		okay.setPreferredSize(new Dimension(75,25));
		okay.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				dialog.dispose();
			}
		});
		
		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
		buttonPanel.add(okay);
		
		JPanel controlPanel = new JPanel();
		controlPanel.setLayout(new BorderLayout(5,5));
		controlPanel.add(buttonPanel,BorderLayout.NORTH);
		controlPanel.setBorder(new EmptyBorder(5,5,5,5));
		
		JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout(0,0));
		panel.add(reLandHistory,BorderLayout.CENTER);
		panel.add(controlPanel,BorderLayout.EAST);
		panel.setBorder(new EmptyBorder(10,10,10,10));
		
		dialog.getContentPane().add(panel,BorderLayout.CENTER);
		
		dialog.pack();

		// Centres the dialog over the frame. For example, a frame 800 wide at x 100 and a dialog
		// 300 wide put the dialog at x 350.
		Point point = parentFrame.getLocation();
		
		int frameHeight = parentFrame.getHeight();
		int frameWidth = parentFrame.getWidth();
		int dialogHeight = dialog.getHeight();
		int dialogWidth = dialog.getWidth();
		
		int translateX = (frameWidth / 2) - (dialogWidth / 2);
		int translateY = (frameHeight / 2) - (dialogHeight / 2);
		
		point.translate(translateX,translateY);
		dialog.setLocation(point);
		dialog.setVisible(true);		
	}
	
	
	public int getNumberOfItems()
	{
		return salesOrderItemModel.getRowCount();
	}
}
