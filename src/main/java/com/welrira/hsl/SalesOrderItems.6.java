package com.welrira.hsl;
import com.welrira.textfields.AmountFieldFormat;
import com.welrira.textfields.DateField;
import com.welrira.textfields.LightAmountField;
import com.welrira.textfields.LightDateField;
import com.welrira.textfields.LightDateTimeField;
import com.welrira.textfields.LightNumberField;
import com.welrira.utils.StringManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

class SalesOrderItems extends JPanel
{
	private long salesOrderID;
	private long warehouseID;
	private long customerID;
	private boolean addDutyToOrder = false;

	private SalesOrderItemModel salesOrderItemModel = new SalesOrderItemModel();
	private JTable salesOrderItemTable = new JTable (salesOrderItemModel);

	private boolean relandStock = false;
	private int selectedRow;
	private AmountFieldFormat amountFormat = new AmountFieldFormat ("###,##0.00", '.', ',', '-', true, "", false, false);
	

	private void reLandStock (int salesOrderItemID, long origStockItemID,
							long productID, String rotationNumber,
							DateField landedAtWarehouseDate,
							int wholeCases, int looseBottles,
							String dutyPaid, float reLandedDutyAmount,
							boolean createCreditNote, boolean exportToSage)
	throws Exception
	{
		long stockID = 0L;
		long purchaseOrderID = 0L;
		int purchaseOrderItemID = 0;
		int bottlesPerCase = 0;
		int casesPerPallet = 0;
		float volumeOfLiquid = 0F;
		int totalBottles = 0;
		long supplierID = 0L;
		float caseVolume = 0F;
		float warehouseRHAndDCost = 0F;
		int warehouseRHAndDPerCaseOrPallette = 0;
		float halfRateVolume = 0F;

		LightAmountField RHAndDCost = new LightAmountField ();
		RHAndDCost.setAmountFormat (Params.amountFormat);
		String cmd;
		ResultSet rs;
		
		rotationNumber = "'" + StringManager.SQLStringFormat (rotationNumber) + "'";
	
		LightDateField today = new LightDateField ();
		today.setDisplayFormat (Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
		today.setDate (Params.getCurrentDate());

		try
		{
			cmd = " select BottlesPerCase," +
				  "\t     CasesPerPalletOutbound," +
				  "        VolumeOfLiquid," +
				  "        SupplierID" +
				  " from   tblProduct" +
				  " where  ID = " + productID;

			rs = Params.db_statement.executeQuery (cmd);

			if (rs.next())
			{
				bottlesPerCase = rs.getInt (1);
				casesPerPallet = rs.getInt (2);
				volumeOfLiquid = rs.getFloat (3);
				supplierID = rs.getLong (4);
			}
			
			rs.close ();
			
			// Bottles are counted per case: 3 cases of 12 plus 5 loose gives 41. If the product
			// row is missing, bottlesPerCase stays 0 and only the loose bottles count.
			totalBottles = wholeCases * bottlesPerCase + looseBottles;
			caseVolume = volumeOfLiquid * bottlesPerCase;

			cmd = " select StockID," +
				  "\t     PurchaseOrderID," +
				  "\t     PurchaseOrderItemID" +
				  " from   tblStockItem" +
				  " where  ID = " + origStockItemID;

			rs = Params.db_statement.executeQuery (cmd);

			if (rs.next())
			{
				stockID = rs.getLong (1);
				purchaseOrderID = rs.getLong (2);
				purchaseOrderItemID = rs.getInt (3);
			}
			
			rs.close();
		
			// Rows for this supplier sort ahead of the general rows, which have a null or 0
			// supplier, and the newest effective date wins within each group. Only the first row
			// is read.
			cmd = " select tblWarehouseRHD.Cost," +
				  "        tblWarehouseRHD.CostPer," +
				  "        tblWarehouse.HalfRateVolume" +
				  " from   tblWarehouseRHD," +
				  "        tblWarehouse" +
				  " where  tblWarehouse.ID = tblWarehouseRHD.WarehouseID and" +
				  "    tblWarehouse.ID = " + warehouseID + " and" +
				  "    (tblWarehouseRHD.SupplierID is null or tblWarehouseRHD.SupplierID = 0 or tblWarehouseRHD.SupplierID = " + supplierID + ") and" +
				  "    tblWarehouseRHD.EffectiveDate <= " +  today.getDBQueryDate()  +
				  " order by tblWarehouseRHD.SupplierID desc, tblWarehouseRHD.EffectiveDate desc";

			rs  = Params.db_statement.executeQuery (cmd);

			if (rs.next())
			{
				warehouseRHAndDCost = rs.getFloat (1);
				warehouseRHAndDPerCaseOrPallette = rs.getInt (2);
				halfRateVolume = rs.getFloat (3);

				// Half-rate applies only when the warehouse sets a non-zero threshold and one case
				// holds no more liquid than it. For example, 12 bottles of 0.75 gives 9.0, so a
				// threshold of 9.0 halves a cost of 4.00 to 2.00.
				if (halfRateVolume != 0F && caseVolume <= halfRateVolume)
					warehouseRHAndDCost = warehouseRHAndDCost * 0.5F;
			}

			rs.close();
		
			// get the stock information.
		
			int stockCases = 0;
			int stockLooseBottles = 0;
			int stockTotalBottles = 0;
		
			cmd = " select WholeCases," +
				  "\t     LooseBottles," +
				  "\t     TotalBottles" +
				  " from   tblStock" +
				  " where  ID = " + stockID;
		
			// The stock totals are read through db_statement3, so the before-values are taken
			// before tblStock is updated below. They become the "old" columns of the audit trail.
			ResultSet rs3 = Params.db_statement3.executeQuery (cmd);
		
			if (rs3.next())
			{
				stockCases = rs3.getInt (1);
				stockLooseBottles = rs3.getInt (2);
				stockTotalBottles = rs3.getInt (3);
			}

			rs3.close();
		
			// create the stock item.
		
			long stockItemID = IDGenerator.getID ("tblStockItem", "ID");
		
			// handling charge per case.
			if (warehouseRHAndDPerCaseOrPallette == 1)
				RHAndDCost.setAmount (warehouseRHAndDCost * wholeCases);
		
			// handling charge per pallette.
			if (warehouseRHAndDPerCaseOrPallette == 2)
				RHAndDCost.setAmount (warehouseRHAndDCost * ((float)wholeCases/(float)casesPerPallet));
		
			String saveStatement =
			  " insert into tblStockItem" +
			  "\t(ID," +
			  "\t StockID," +
			  "\t PurchaseOrderID," +
			  "\t PurchaseOrderItemID," +
			  "\t RotationNumber," +
			  "\t LandedAtWarehouseDate," +
			  "\t TotalBottlesLanded," +
			  "\t WholeCases," +
			  "\t LooseBottles," +
			  "\t TotalBottles," +
			  "\t RHAndDCost," +
			  "\t DutyPaid," +
			  "    WholeCasesHeld," +
			  "    LooseBottlesHeld," +
			  "    TotalBottlesHeld," +
			  "\t Frozen) values (" +
		
			  stockItemID + "," +
			  stockID + "," +			// FK
			  purchaseOrderID + "," +	// FK
			  purchaseOrderItemID + "," +	// FK
			  rotationNumber + "," +
			  landedAtWarehouseDate.getDBDate() + "," +
			  totalBottles + "," +
			  wholeCases + "," +
			  looseBottles + "," +
			  totalBottles + "," +
			  RHAndDCost.getAmount() + "," +
			  dutyPaid + "," +
			  0 + "," +
			  0 + "," +
			  0 + "," +
			  "'F')";
			
			// The new stock item starts with nothing held and is not frozen. Its landed count and
			// its current count are both the re-landed total.
			Params.db_statement.executeUpdate (saveStatement);

			// The parent stock is increased by the same amounts, so stock item and stock stay in
			// step.
			saveStatement =
			  " update tblStock" +
			  " set    WholeCases = WholeCases + " + wholeCases + "," +
			  "\t     LooseBottles = LooseBottles + " + looseBottles + "," +
			  "\t     TotalBottles = TotalBottles + " + totalBottles +
			  " where  ID = " + stockID;
		
			Params.db_statement.executeUpdate (saveStatement);
		
			saveStatement =
			  " insert into tblReLandedHistory" +
			  "   (SalesOrderID," +
			  "    SalesOrderItemID," +
			  "    ReLandedStockItemID," +
			  "    CasesReLanded," +
			  "    BottlesReLanded)" +
			  " values" +
			  " (" +
			  salesOrderID + "," +
			  salesOrderItemID + "," +
			  stockItemID + "," +
			  wholeCases + "," +
			  looseBottles +
			  ")";
		
			Params.db_statement.executeUpdate (saveStatement);

			// get the new stock values.

			int stockItemCasesNew = 0;
			int stockItemLooseBottlesNew = 0;
			int stockItemTotalBottlesNew = 0;

			int stockCasesNew = 0;
			int stockLooseBottlesNew = 0;
			int stockTotalBottlesNew = 0;

			// The new values are read back from the database, not computed, so the audit row shows
			// what was actually stored after the update.
			cmd = " select tblStockItem.WholeCases," +
				  "\t     tblStockItem.LooseBottles," +
				  "\t     tblStockItem.TotalBottles," +
				  "\t     tblStock.WholeCases," +
				  "\t     tblStock.LooseBottles," +
				  "\t     tblStock.TotalBottles" +
				  " from   tblStockItem," +
				  "\t     tblStock" +
				  " where  tblStock.ID = tblStockItem.StockID and" +
				  "    tblStockItem.ID = " + stockItemID;

			rs3 = Params.db_statement3.executeQuery (cmd);

			if (rs3.next())
			{
				stockItemCasesNew = rs3.getInt (1);
				stockItemLooseBottlesNew = rs3.getInt (2);
				stockItemTotalBottlesNew = rs3.getInt (3);

				stockCasesNew = rs3.getInt (4);
				stockLooseBottlesNew = rs3.getInt (5);
				stockTotalBottlesNew = rs3.getInt (6);
			}

			rs3.close();

			// create the stock audit trail entry.

			long stockAuditTrailID = IDGenerator.getID ("tblStockAuditTrail", "ID");
			LightDateTimeField entryDateTime = new LightDateTimeField();
			entryDateTime.setDisplayFormat (Params.dateTimeFormat, Params.dateDelimiter, Params.timeDelimiter, Params.dateTimeDBFormat);
			entryDateTime.setDateTime (Params.getCurrentTime());

			// The old stock item columns are written as 0 because the stock item did not exist
			// before this re-landing.
			saveStatement =
			  " insert into tblStockAuditTrail" +
			  "\t(ID," +
			  "\t EntryDateTime," +
			  "\t Description," +
			  "\t StockItemID," +
			  "\t SalesOrderID," +
			  "\t SalesOrderItemID," +
			  "\t StockItemCasesOld," +
			  "\t StockItemLooseBottlesOld," +
			  "\t StockItemTotalBottlesOld," +
			  "\t StockCasesOld," +
			  "\t StockLooseBottlesOld," +
			  "\t StockTotalBottlesOld," +
			  "\t StockItemCasesNew," +
			  "\t StockItemLooseBottlesNew," +
			  "\t StockItemTotalBottlesNew," +
			  "\t StockCasesNew," +
			  "\t StockLooseBottlesNew," +
			  "\t StockTotalBottlesNew) values (" +
			  stockAuditTrailID + "," +
			  entryDateTime.getDBDateTime() + "," +
			  "'Sales order item re-landed'," +
			  stockItemID + "," +
			  0 + "," +
			  0 + "," +
			  0 + "," +
			  0 + "," +
			  0 + "," +
			  stockCases + "," +
			  stockLooseBottles + "," +
			  stockTotalBottles + "," +
			  stockItemCasesNew + "," +
			  stockItemLooseBottlesNew + "," +
			  stockItemTotalBottlesNew + "," +
			  stockCasesNew + "," +
			  stockLooseBottlesNew + "," +
			  stockTotalBottlesNew + ")";

			Params.db_statement.executeUpdate (saveStatement);

			// A zero total here means a re-landing of nothing, and the new stock item is closed at
			// once.
			if (stockItemTotalBottlesNew == 0)
			{
				LightDateField finishedDate = new LightDateField();
				finishedDate.setDisplayFormat (Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
				finishedDate.setDate (Params.getCurrentDate());

				saveStatement =
				  " update tblStockItem" +
				  " set    FinishedDate = " + finishedDate.getDBDate() +
				  " where  ID = " + stockItemID;

				Params.db_statement.executeUpdate (saveStatement);
			}

			// create the credit note if required.

			if (createCreditNote)
			{
				long creditNoteID = IDGenerator.getID ("tblCreditNote", "ID");
				// The credit note number is the sales order number with "CN" put in front.
				String creditNoteNumber = "CN" + getSalesOrderNumber(); // credit notes have the same number as the sales order with CN appended at the start.

				// Concatenation never yields null, so this quoting always runs. customerReference
				// below, however, is written unquoted as SQL NULL when it is null.
				if ( creditNoteNumber != null)
				creditNoteNumber =
					"'" + StringManager.SQLStringFormat (creditNoteNumber) + "'";

				LightDateField creditNoteRaisedDate = new LightDateField ();
				creditNoteRaisedDate.setDisplayFormat (Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);

				try
				{	creditNoteRaisedDate.setDate (Params.getCurrentDate());	}
				catch (Exception e)
				{}

				String customerReference = getCustomerReference();
				
				if (customerReference != null)
				customerReference = "'" + StringManager.SQLStringFormat (customerReference) + "'";
				
				try
				{	amountFormat.setCurrencySymbol (getCurrencySymbol());	}
				catch (Exception e)
				{}

				LightAmountField unitPrice = new LightAmountField();
				unitPrice.setAmountFormat (amountFormat);

				LightAmountField unitDuty = new LightAmountField();
				unitDuty.setAmountFormat (amountFormat);
				
				unitPrice.setAmount (0.0);
				unitDuty.setAmount (0.0);

				// Column 5 is the case price and column 7 the duty element. If a value can't be
				// parsed, the amount stays at the 0.0 set above.
				try
				{	unitPrice.setAmount ((String) salesOrderItemModel.getValueAt (selectedRow, 5));	}
				catch (Exception e)
				{}

				try
				{  unitDuty.setAmount ((String) salesOrderItemModel.getValueAt (selectedRow, 7));  }
				catch (Exception e)
				{}

				int casesCredited = wholeCases;
				int bottlesCredited = looseBottles;

				// Loose bottles are priced pro rata per bottle: 2 cases and 6 bottles at 12.00 per
				// case of 12 gives 24.00 + 6.00 = 30.00.
				float totalPrice = (float) (casesCredited * unitPrice.getAmount()) +
								   (float) (bottlesCredited * (unitPrice.getAmount() / (float) bottlesPerCase));

				float totalDuty = 0F;

				// Duty is credited only when the order carries duty. Otherwise the credit note
				// duty stays 0.
				if (addDutyToOrder)
				totalDuty = (float) (casesCredited * unitDuty.getAmount()) +
							(float) (bottlesCredited * (unitDuty.getAmount() / (float) bottlesPerCase));

				float distributionCharge = 0F;

				String expToSage = "'F'";
				if (exportToSage)
					expToSage = "'T'";
				
				saveStatement =
					" insert into tblCreditNote" +
					"   (ID," +
					"    CreditNoteNumber," +
					"    RaisedDate," +
					"    WarehouseID," +
					"    CustomerID," +
					"    CustomerReference," +
					"    TotalCreditNotePrice," +
					"    TotalCreditNoteDuty," +
					"    DistributionCharge," +
					"    ExportToSage," +
					"    ExportedToSageFileID)" +
					" values (" +
					creditNoteID + "," +
					creditNoteNumber + "," +
					creditNoteRaisedDate.getDBDate() + "," +
					warehouseID + "," +
					customerID + "," +
					customerReference + "," +
					totalPrice + "," +
					totalDuty + "," +
					distributionCharge + "," +
					expToSage + "," +
					"0" +
					")";

				Params.db_statement.executeUpdate (saveStatement);

				// Each credit note made here holds exactly one item, so the item number is fixed
				// at 1.
				int creditNoteItemID = 1;

				saveStatement =
					" insert into tblCreditNoteItem" +
					"   (CreditNoteID," +
					"    ItemID," +
					"    ProductID," +
					"    StockItemID," +
					"    UnitPrice," +
					"    UnitDuty," +
					"    CasesCredited," +
					"    BottlesCredited," +
					"    TotalPrice," +
					"    TotalDuty)" +
					" values (" +
					creditNoteID + "," +
					creditNoteItemID + "," +
					productID + "," +
					origStockItemID + "," +
					unitPrice.getAmount() + "," +
					unitDuty.getAmount() + "," +
					casesCredited + "," +
					bottlesCredited + "," +
					totalPrice + "," +
					totalDuty + ")";
				
				Params.db_statement.executeUpdate (saveStatement);

				// update the customer last transaction date.

				if (!creditNoteRaisedDate.getText().equals (""))
				{
					LightDateField lastTransactionDate = new LightDateField ();
					lastTransactionDate.setDisplayFormat (Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
	
					cmd = " select LastTransactionDate" +
						  " from   tblCustomer" +
						  " where  ID = " + customerID;
					
					rs = Params.db_statement.executeQuery (cmd);
					
					if (rs.next())
						lastTransactionDate.setDate (rs.getDate (1));
					
					rs.close ();
	
					// The customer's last transaction date only moves forward. It is set when it
					// is empty or earlier than the credit note date.
					if (lastTransactionDate.getText().equals ("") ||
						lastTransactionDate.getDate().before (creditNoteRaisedDate.getDate()))
					{
						saveStatement =
							" update tblCustomer" +
							" set    LastTransactionDate = " + creditNoteRaisedDate.getDBDate() +
							" where  ID = " + customerID;
						
						Params.db_statement.executeUpdate (saveStatement);		 
					}
				}
			}
				
			// update the sales order item.

			LightNumberField casesOrdered = new LightNumberField ();
			LightNumberField bottlesOrdered  = new LightNumberField ();
            LightAmountField totalCasesReLanded = new LightAmountField ();

			try
			{	casesOrdered.setNumber ((String) salesOrderItemModel.getValueAt (selectedRow, 3));	}
			catch (Exception e)
			{}

			try
			{	bottlesOrdered.setNumber ((String) salesOrderItemModel.getValueAt (selectedRow, 4));	}
			catch (Exception e)
			{}

			// calculate the net amount ordered.
			casesOrdered.setNumber (casesOrdered.getNumber() - wholeCases);
		    bottlesOrdered.setNumber (bottlesOrdered.getNumber() - looseBottles);

			// check the bottles ordered value.
			if (bottlesOrdered.getNumber() < 0)
			{
				// Bottles are borrowed from cases until they are not negative: 2 cases and -3
				// bottles at 12 per case becomes 1 case and 9 bottles. This loops forever if
				// bottlesPerCase is 0 and bottles are negative.
				while (bottlesOrdered.getNumber() < 0)
				{
					// add on a full case of bottles and minus
					// 1 from the cases ordered value.
					// this is to ensure that the number of bottles is never negative.
					bottlesOrdered.setNumber (bottlesOrdered.getNumber() + bottlesPerCase);
					casesOrdered.setNumber (casesOrdered.getNumber() - 1);
				}
			}

			// set the re-landed values on the model (sales order item).
			// total bottles.
			int totalBottlesReLanded = ((Integer) salesOrderItemModel.getKeyValueAt (selectedRow, 3)).intValue();
			totalBottlesReLanded += totalBottles;
			salesOrderItemModel.setKeyValueAt (new Integer (totalBottlesReLanded), selectedRow, 3);
			// total re-landed amount.
			float totalReLandedDutyAmount = ((Float) salesOrderItemModel.getKeyValueAt (selectedRow, 4)).floatValue();
			totalReLandedDutyAmount += reLandedDutyAmount;
			salesOrderItemModel.setKeyValueAt (new Float (totalReLandedDutyAmount), selectedRow, 4);
			// total re-landed cases.
			totalCasesReLanded.setAmount ((float) totalBottlesReLanded / (float) bottlesPerCase);
			
			// update the main GUI to reflect the re-landing.
            relandStock = true;

			// subtract the re-landed values from cases and bottles ordered if required.
			if (Params.removeReLandedStockFromSalesOrder == true)
			{
			salesOrderItemModel.setValueAt (casesOrdered.getText(), selectedRow, 3);
			salesOrderItemModel.setValueAt (bottlesOrdered.getText(), selectedRow, 4);
			}

			// set the re-landed values on the GUI.
			// total re-landed cases.
			salesOrderItemModel.setValueAt (totalCasesReLanded.getText(), selectedRow, 13);
            relandStock = false;

			// save the sales order item details.
			salesOrderItemModel.save (false);

			// save the sales order details (total values et.) and the order itself.
			saveSalesOrder();
			Params.db.commit();
		}
		catch (SQLException ex)
		{
			try
			{	Params.db.rollback();	}
			catch (SQLException sql)
			{}
			
			throw new Exception (ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}
		catch (Exception e)
		{
			try
			{Params.db.rollback();}
			catch(SQLException sql)
			{}
			
			throw e;
		}
	}


	/**
	 * Builds one row per selected table row, from the last selected to the first. Each row holds
	 * 12 elements: currency symbol, product, stock item, order and item IDs, code, description,
	 * rotation, unit price, unit duty, cases and bottles. It throws when nothing is selected.
	 */
	public Vector <Vector <Object > > getRowsToCredit()
	throws Exception
	{
		Vector <Vector <Object > > rowsToCredit = new Vector<Vector<Object>>();
		Vector <Object> rowToCredit;

		int rowID = 0;
		int salesOrderItemID;
		long productID;
		long stockItemID;
		String productCode;
		String productDescription;
		String rotationNumber;
		LightAmountField unitPrice;
		LightAmountField unitDuty;
		LightNumberField casesOrdered;
		LightNumberField bottlesOrdered;

		if (salesOrderItemTable.getSelectedRowCount() > 0)
		{
			rowID = salesOrderItemTable.getSelectedRow();

			int [] selectRows = salesOrderItemTable.getSelectedRows();

			// The fields are reused across rows. A value that fails to parse keeps the previous
			// row's amount, not zero.
			unitPrice = new LightAmountField();
			unitPrice.setAmountFormat (amountFormat);

			unitDuty = new LightAmountField();
			unitDuty.setAmountFormat (amountFormat);

			casesOrdered = new LightNumberField();
			bottlesOrdered = new LightNumberField();

			for (int i = salesOrderItemTable.getSelectedRowCount() - 1; i >= 0; i--)
			{
				rowID = selectRows [i];

				salesOrderItemID = ((Integer) salesOrderItemModel.getKeyValueAt (rowID, 0)).intValue();
				productID = ((Long) salesOrderItemModel.getKeyValueAt (rowID, 1)).longValue();
				stockItemID = ((Long) salesOrderItemModel.getKeyValueAt (rowID, 2)).longValue();
				productCode = (String) salesOrderItemModel.getValueAt (rowID, 0);
				productDescription	= (String) salesOrderItemModel.getValueAt (rowID, 1);
				rotationNumber = (String) salesOrderItemModel.getValueAt (rowID, 2);

				// The unit price comes from key column 6, whereas reLandStock reads it from
				// display column 5.
				try
				{	unitPrice.setAmount ((String) salesOrderItemModel.getKeyValueAt (rowID, 6));	}
				catch (Exception e)
				{}

				try
				{	unitDuty.setAmount ((String) salesOrderItemModel.getValueAt (rowID, 7));	}
				catch (Exception e)
				{}

				try
				{	casesOrdered.setNumber ((String) salesOrderItemModel.getValueAt (rowID, 3));	}
				catch (Exception e)
				{}

				try
				{	bottlesOrdered.setNumber ((String) salesOrderItemModel.getValueAt (rowID, 4));	}
				catch (Exception e)
				{}

                rowToCredit = new Vector <Object>();
                rowToCredit.addElement (getCurrencySymbol());
				rowToCredit.addElement (new Long (productID));
				rowToCredit.addElement (new Long (stockItemID));
				rowToCredit.addElement (new Long (salesOrderID));
				rowToCredit.addElement (new Integer (salesOrderItemID));
				rowToCredit.addElement (productCode);
				rowToCredit.addElement (productDescription);
				rowToCredit.addElement (rotationNumber);
				rowToCredit.addElement (new Float (unitPrice.getAmount()));
				rowToCredit.addElement (new Float (unitDuty.getAmount()));
				rowToCredit.addElement (new Integer (casesOrdered.getNumber()));
				rowToCredit.addElement (new Integer (bottlesOrdered.getNumber()));

				rowsToCredit.addElement (rowToCredit);
			}

			return rowsToCredit;
		}
		else
		{
			throw new Exception ("No Row Selected");
		}
	}
	

	class SalesOrderItemModel extends AbstractTableModel
	{
		String query;
		String countQuery;
		ResultSet resultSet;
	
		String [] columnNames =
		{
			"<html><div align=center><small>Product<br>Code</small></div></html>",
			"<html><div align=center><small>Description</small></div></html>",
			"<html><div align=center><small>Rotation</small></div></html>",
			"<html><div align=center><small>Cases<br>Ordered</small></div></html>",
			"<html><div align=center><small>Bottles<br>Ordered</small></div></html>",
			"<html><div align=center><small>Case<br>Price</small></div></html>",
            "<html><div align=center><small>Case<br>Duty</small></div></html>",
            "<html><div align=center><small>Duty<br>Element</small></div></html>",
            "<html><div align=center><small>Total<br>Price</small></div></html>",
            "<html><div align=center><small>Total<br>Duty</small></div></html>",
            "<html><div align=center><small>Duty<br>Element</small></div></html>",
            "<html><div align=center><small>Total Net<br>of Duty</small></div></html>",
            "<html><div align=center><small>Cases<br>Remaining</small></div></html>",
            "<html><div align=center><small>Cases<br>Re-Landed</small></div></html>",
            "<html><div align=center><small>Net Cases<br>Ordered</small></div></html>"
		};

		Vector <Vector <Object> > rows = new Vector <Vector <Object> >();

		Vector <Vector <Object> > keys = new Vector <Vector <Object> >();

		Vector <Integer> modifiedRows = new Vector <Integer>();

		boolean endOfRecords = false;

		/**
		 * These fields support paging through the query results in record sets of up to 500 rows.
		 */
		int firstRecordSetRow = 1;
		int lastRecordSetRow = 0;
		int numRecords = 0;
		int numCurrentSetRows = 0;
		int numRecordSetRows = 500;

		public SalesOrderItemModel()
		{
		}
		
	}
}
