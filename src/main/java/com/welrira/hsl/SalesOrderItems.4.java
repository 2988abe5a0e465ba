package com.welrira.hsl;

import com.welrira.textfields.AmountFieldFormat;
import com.welrira.textfields.LightAmountField;
import com.welrira.textfields.LightDateField;
import com.welrira.textfields.LightDateTimeField;
import com.welrira.textfields.LightNumberField;
import com.welrira.utils.StringManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;
import javax.swing.DefaultCellEditor;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;

class SalesOrderItems extends JPanel {

	private static JFrame parentFrame;

	private long customerID;

	private SalesOrderItemModel salesOrderItemModel = new SalesOrderItemModel();

	private JTable salesOrderItemTable = new JTable(salesOrderItemModel);

	private int selectedRow;

	private AmountFieldFormat amountFormat = new AmountFieldFormat(
			"###,##0.00", '.', ',', '-', true, "", false, false);

	public static void updateStock(JFrame parentFrame, long stockItemID,
			long productID, long salesOrderID, long salesOrderItemID,
			int wholeCases, int looseBottles, String description)
			throws Exception {
		try {

			int totalBottles = 0;
			String productDescription = "";
			int bottlesPerCase = 0;
			int leadTimeInWeeks = 0;

			// Get the details from the product for the current item.
			String query = " select Description,"
					+ "        BottlesPerCase," + "        LeadTimeInWeeks"
					+ " from   tblProduct" + " where  ID = " + productID;
			ResultSet resultSet = Params.db_statement3.executeQuery(query);
			if (resultSet.next()) {
				productDescription = resultSet.getString(1);
				bottlesPerCase = resultSet.getInt(2);
				leadTimeInWeeks = resultSet.getInt(3);
				if (productDescription != null)
					productDescription = productDescription.trim();
			}
			resultSet.close();

			// Convert any loose bottles into cases.
			if (Math.abs(looseBottles) >= bottlesPerCase) {
				// Both operands are int, so the division truncates toward zero before Math.floor
				// runs. Example: 14 bottles at 12 per case gives 1 case and 2 loose; -14 gives -1
				// case and -2 loose.
				int cases = (int) Math.floor(looseBottles / bottlesPerCase);
				wholeCases += cases;
				looseBottles -= (cases * bottlesPerCase);
			}

			// Get the old stock details.
			String rotationNumber = "";
			int stockItemCases = 0;
			int stockItemLooseBottles = 0;
			int stockItemTotalBottles = 0;
			int stockCases = 0;
			int stockLooseBottles = 0;
			int stockTotalBottles = 0;
			query = " select tblStockItem.RotationNumber,"
					+ "\t     tblStockItem.WholeCases,"
					+ "\t     tblStockItem.LooseBottles,"
					+ "\t     tblStockItem.TotalBottles,"
					+ "\t     tblStock.WholeCases,"
					+ "\t     tblStock.LooseBottles,"
					+ "\t     tblStock.TotalBottles" + " from   tblStockItem,"
					+ "\t     tblStock" + " where  tblStock.ID = "
					+ "tblStockItem.StockID" + " and    "
					+ "tblStockItem.ID = " + stockItemID;
			resultSet = Params.db_statement3.executeQuery(query);
			if (resultSet.next()) {
				rotationNumber = resultSet.getString(1);
				stockItemCases = resultSet.getInt(2);
				stockItemLooseBottles = resultSet.getInt(3);
				stockItemTotalBottles = resultSet.getInt(4);
				stockCases = resultSet.getInt(5);
				stockLooseBottles = resultSet.getInt(6);
				stockTotalBottles = resultSet.getInt(7);
			}
			resultSet.close();

			// Work out how many cases have to be removed from stock to give
			// loose bottles.
			if (looseBottles > 0) {
				// Repeats while the stock item has fewer loose bottles than needed and takes one
				// extra whole case each time. Leftover bottles from that case go back as a
				// negative loose count. Example: 12 per case, 5 wanted, 3 on hand gives wholeCases
				// + 1 and looseBottles = -(12 - 5) = -7, so 7 bottles are added back to the loose
				// stock.
				while (stockItemLooseBottles < looseBottles) {
					wholeCases++;
					looseBottles = (bottlesPerCase - looseBottles) * -1;
				}
			}
			// Total is derived after the case adjustment, so it matches the case and bottle
			// deltas. Example: 2 cases, -7 loose at 12 per case gives 17 bottles.
			totalBottles = (wholeCases * bottlesPerCase) + looseBottles;

			// Remove the cases and bottles from the specified stock item.
			String saveStatement = " update tblStockItem" + " set"
					+ "    WholeCases = WholeCases - " + wholeCases + ","
					+ "\t     LooseBottles = LooseBottles - " + looseBottles + ","
					+ "\t     TotalBottles = TotalBottles - " + totalBottles
					+ " where  ID = " + stockItemID;
			Params.db_statement.executeUpdate(saveStatement);

			// Remove the cases and bottles from the master stock item.
			saveStatement = " update tblStock" + " set"
					+ "    WholeCases = WholeCases - " + wholeCases + ","
					+ "\t     LooseBottles = LooseBottles - " + looseBottles + ","
					+ "\t     TotalBottles = TotalBottles - " + totalBottles
					+ " where  ID = " + "(   select StockID" + "   from   "
					+ "tblStockItem" + "   where  ID = " + stockItemID + ")";
			Params.db_statement.executeUpdate(saveStatement);

			// Get the new stock details.
			int stockItemCasesNew = 0;
			int stockItemLooseBottlesNew = 0;
			int stockItemTotalBottlesNew = 0;
			int stockCasesNew = 0;
			int stockLooseBottlesNew = 0;
			int stockTotalBottlesNew = 0;
			query = " select tblStockItem.WholeCases,"
					+ "\t     tblStockItem.LooseBottles,"
					+ "\t     tblStockItem.TotalBottles,"
					+ "\t     tblStock.WholeCases," + "\t     tblStock.LooseBottles,"
					+ "\t     tblStock.TotalBottles" + " from   tblStockItem,"
					+ "\t     tblStock" + " where  tblStock.ID = "
					+ "tblStockItem.StockID" + " and    "
					+ "tblStockItem.ID = " + stockItemID;
			resultSet = Params.db_statement3.executeQuery(query);
			if (resultSet.next()) {
				stockItemCasesNew = resultSet.getInt(1);
				stockItemLooseBottlesNew = resultSet.getInt(2);
				stockItemTotalBottlesNew = resultSet.getInt(3);
				stockCasesNew = resultSet.getInt(4);
				stockLooseBottlesNew = resultSet.getInt(5);
				stockTotalBottlesNew = resultSet.getInt(6);
			}
			resultSet.close();

			// Add an entry to the stock audit trail.
			long stockAuditTrailID = IDGenerator.getID("tblStockAuditTrail",
					"ID");
			LightDateTimeField entryDateTime = new LightDateTimeField();
			entryDateTime.setDisplayFormat(Params.dateTimeFormat,
					Params.dateDelimiter, Params.timeDelimiter,
					Params.dateTimeDBFormat);
			entryDateTime.setDateTime(Params.getCurrentTime());

			// A null description is concatenated as the bare word null and is stored as SQL NULL.
			// Any other text is escaped and quoted.
			if (description != null)
				description = "'" + StringManager.SQLStringFormat(description)
						+ "'";
			saveStatement = " insert into tblStockAuditTrail"
					+ "\t(ID,"
					+ "\t EntryDateTime,"
					+ "\t Description,"
					+ "\t StockItemID,"
					+ "\t SalesOrderID,"
					+ "\t SalesOrderItemID,"
					+ "\t StockItemCasesOld,"
					+ "\t StockItemLooseBottlesOld,"
					+ "\t StockItemTotalBottlesOld,"
					+ "\t StockCasesOld,"
					+ "\t StockLooseBottlesOld,"
					+ "\t StockTotalBottlesOld,"
					+ "\t StockItemCasesNew,"
					+ "\t StockItemLooseBottlesNew,"
					+ "\t StockItemTotalBottlesNew,"
					+ "\t StockCasesNew,"
					+ "\t StockLooseBottlesNew,"
					+ "\t StockTotalBottlesNew) values ("
					+ stockAuditTrailID
					+ ","
					+ entryDateTime.getDBDateTime()
					+ ","
					+ description
					+ ","
					+ stockItemID
					+ ","
					+ salesOrderID
					+ ","
					+ salesOrderItemID
					+ ","
					+ stockItemCases
					+ ","
					+ stockItemLooseBottles
					+ ","
					+ stockItemTotalBottles
					+ ","
					+ stockCases
					+ ","
					+ stockLooseBottles
					+ ","
					+ stockTotalBottles
					+ ","
					+ stockItemCasesNew
					+ ","
					+ stockItemLooseBottlesNew
					+ ","
					+ stockItemTotalBottlesNew
					+ ","
					+ stockCasesNew
					+ ","
					+ stockLooseBottlesNew
					+ "," + stockTotalBottlesNew + ")";
			Params.db_statement.executeUpdate(saveStatement);

			// Mark the stock item as finished once it is empty.
			if (stockItemTotalBottlesNew == 0) {
				LightDateField finishedDate = new LightDateField();
				finishedDate.setDisplayFormat(Params.dateFormat,
						Params.dateDelimiter, Params.dateDBFormat);
				finishedDate.setDate(Params.getCurrentDate());
				saveStatement = " update tblStockItem" + " set"
						+ "    FinishedDate = "
						+ finishedDate.getDBDate() + " where  ID = "
						+ stockItemID;
				Params.db_statement.executeUpdate(saveStatement);
			}

			// Runs after the updates so the warning sees the reduced stock level.
			checkStockLevel(stockItemID, productID, productDescription,
					bottlesPerCase, leadTimeInWeeks);

		} catch (SQLException ex) {
			// The SQLException is rethrown as a plain Exception whose message carries the SQL
			// state and vendor error code.
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState()
					+ "] Database error code:" + ex.getErrorCode());
		} catch (Exception e) {
			throw e;
		}
	}

	public static void updatePorterageStock(long productID, long customerID,
			int wholeCases, int looseBottles) throws Exception {
		try {

			boolean stockFound = false;
			long stockID = 0;
			int bottlesPerCase = 0;
			int totalBottles = 0;

			// Get the bottles per case from the product for the current item.
			String query = " select BottlesPerCase" + " from   tblProduct"
					+ " where  ID = " + productID;
			ResultSet resultSet = Params.db_statement3.executeQuery(query);
			if (resultSet.next()) {
				bottlesPerCase = resultSet.getInt(1);
			}
			resultSet.close();

			// Convert any loose bottles into cases.
			if (Math.abs(looseBottles) >= bottlesPerCase) {
				int cases = (int) Math.floor(looseBottles / bottlesPerCase);
				wholeCases += cases;
				looseBottles -= (cases * bottlesPerCase);
			}
			totalBottles = (wholeCases * bottlesPerCase) + looseBottles;

			// Get the porterage stock details.
			query = " select ID" + " from   tblPorterageStock"
					+ " where  CustomerID = " + customerID + " and    "
					+ "ProductID = " + productID;
			resultSet = Params.db_statement3.executeQuery(query);
			if (resultSet.next()) {
				stockID = resultSet.getLong(1);
				stockFound = true;
			}
			resultSet.close();

			// Updates the existing row for this customer and product if there is one, and inserts
			// a new row otherwise.
			if (stockFound) {
				// Update the porterage stock with the cases/bottles.
				String saveStatement = " update tblPorterageStock" + " set"
						+ "    WholeCases = WholeCases + " + wholeCases + ","
						+ "\t LooseBottles = LooseBottles + " + looseBottles + ","
						+ "\t TotalBottles = TotalBottles + " + totalBottles
						+ " where  ID = " + stockID;
				Params.db_statement.executeUpdate(saveStatement);

			} else {
				// Add the cases/bottles to stock.
				stockID = IDGenerator.getID("tblPorterageStock", "ID");

				String saveStatement = " insert into tblPorterageStock"
						+ " (ID," + "  CustomerID," + "  ProductID,"
						+ "  WholeCases," + "  LooseBottles,"
						+ "  TotalBottles)" + " values" + " ("
						+ stockID + "," + customerID + "," + productID + ","
						+ wholeCases + "," + looseBottles + "," + totalBottles
						+ ")";
				Params.db_statement.executeUpdate(saveStatement);
			}

		} catch (SQLException ex) {
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState()
					+ "] Database error code:" + ex.getErrorCode());
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * With porterage false the counts are negated, so the same quantities are taken back out of
	 * porterage stock.
	 */
	public void updatePorterage(boolean porterage) throws Exception {
		LightNumberField casesOrdered = new LightNumberField();
		LightNumberField bottlesOrdered = new LightNumberField();
		for (int rowId = 0; rowId < salesOrderItemModel.getRowCount(); rowId++) {
			long productID = (Long) salesOrderItemModel.getKeyValueAt(rowId, 1);
			// An unparsable cell is ignored, and the field keeps whatever number it already held.
			try {
				casesOrdered.setNumber((String) salesOrderItemModel.getValueAt(
						rowId, 3));
			} catch (Exception e) {
			}
			try {
				bottlesOrdered.setNumber((String) salesOrderItemModel
						.getValueAt(rowId, 4));
			} catch (Exception e) {
			}
			if (porterage)
				updatePorterageStock(productID, customerID,
						casesOrdered.getNumber(), bottlesOrdered.getNumber());
			else
				updatePorterageStock(productID, customerID,
						casesOrdered.getNumber() * -1,
						bottlesOrdered.getNumber() * -1);
		}
	}

	private static void checkStockLevel(long stockItemID, long productID,
			String productDescription, int bottlesPerCase, int leadTimeInWeeks)
			throws Exception {

		// Get the total stock of the product.
		float casesInStock = 0;
		String query = " select tblStock.TotalBottles"
				+ " from   tblStockItem," + "        tblStock"
				+ " where  tblStock.ID = " + "tblStockItem.StockID"
				+ " and    " + "tblStockItem.ID = " + stockItemID;

		try {
			ResultSet resultSet = Params.db_statement3.executeQuery(query);
			// The ID filter limits this to the master stock row of one stock item. Bottles are
			// converted to fractional cases.
			while (resultSet.next()) {
				int bottles = resultSet.getInt(1);
				float cases = (float) bottles / bottlesPerCase;
				casesInStock += cases;
			}
			resultSet.close();

		} catch (SQLException ex) {
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState()
					+ "] Database error code:" + ex.getErrorCode());
		}

		// Add any outstanding purchase orders of the product that are
		// expected within the lead time.
		Calendar cal = Params.getCurrentDate();
		// Only purchase orders due within the lead time and not yet landed count toward available
		// stock.
		cal.add(Calendar.WEEK_OF_YEAR, leadTimeInWeeks);
		LightDateField expectedDeliveryDate = new LightDateField();
		expectedDeliveryDate.setDisplayFormat(Params.dateFormat,
				Params.dateDelimiter, Params.dateDBFormat);
		expectedDeliveryDate.setDate(cal);
		query = " select tblPurchaseOrderItem.CasesOrdered,"
				+ "        tblPurchaseOrderItem.BottlesOrdered"
				+ " from   tblPurchaseOrderItem," + "        tblPurchaseOrder"
				+ " where  tblPurchaseOrder.ID = "
				+ "tblPurchaseOrderItem.PurchaseOrderID" + " and    "
				+ "tblPurchaseOrder.LandedAtWarehouseDate is null"
				+ " and    "
				+ "tblPurchaseOrder.ExpectedDeliveryDate <= "
				+ expectedDeliveryDate.getDBQueryDate() + " and    "
				+ "tblPurchaseOrderItem.ProductID = " + productID;

		try {
			ResultSet resultSet = Params.db_statement3.executeQuery(query);
			while (resultSet.next()) {
				int cases = resultSet.getInt(1);
				int bottles = resultSet.getInt(2);
				casesInStock += cases;
				// Bottles on an order are added as a fraction of a case.
				if (bottles > 0) {
					float bottleCases = (float) bottles / bottlesPerCase;
					casesInStock += bottleCases;
				}
			}
			resultSet.close();

		} catch (SQLException ex) {
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState()
					+ "] Database error code:" + ex.getErrorCode());
		}

		// Get the avg number of cases sold per week of the product.
		float avgCasesSoldPerWeek = getAvgCasesSoldPerWeek(productID,
				bottlesPerCase);
		// Adds 10% to the average as a margin. Example: 10 cases a week becomes 11.
		float adjustedAvgCasesSoldPerWeek = avgCasesSoldPerWeek + (avgCasesSoldPerWeek * 0.1f);

		// Calc the number of weeks worth of stock left.
		float numWeeksStock = (float) Params.round(casesInStock
				/ adjustedAvgCasesSoldPerWeek, 1);
		// Warns when cover falls to two weeks under the lead time or lower. Example: a lead time
		// of 6 gives a minimum of 4, so 3.0 weeks triggers the warning.
		if (numWeeksStock <= leadTimeInWeeks - 2) {
			JOptionPane
					.showMessageDialog(
							parentFrame,
							"Product:"
									+ productDescription
									+ ": Number of weeks of stock("
									+ numWeeksStock
									+ ") is below the minimum ("
									+ (leadTimeInWeeks - 2) + ")", "Warning",
							JOptionPane.WARNING_MESSAGE);
		}
	}

	public void reLandStock() throws Exception {

		// Ends any edit in progress so the model holds the value the user typed before it is read.
		if (salesOrderItemTable.isEditing())
			((DefaultCellEditor) salesOrderItemTable.getCellEditor())
					.stopCellEditing();

		// Confirm a row is selected.
		if (salesOrderItemTable.getSelectedRowCount() <= 0)
			return;

		int itemID = (Integer) salesOrderItemModel.getKeyValueAt(selectedRow, 0);
		long productID = (Long) salesOrderItemModel.getKeyValueAt(selectedRow,
				1);
		long stockItemID = (Long) salesOrderItemModel.getKeyValueAt(
				selectedRow, 2);

		String rotationNumber = (String) salesOrderItemModel.getValueAt(
				selectedRow, 2);

		LightAmountField caseDuty = new LightAmountField();
		caseDuty.setAmountFormat(amountFormat);
		// A failure to set the currency symbol or parse the duty leaves the field at its existing
		// amount.
		try {
			caseDuty.getAmountFormat().setCurrencySymbol(getCurrencySymbol());
		} catch (Exception e) {
		}
		try {
			caseDuty.setAmount((String) salesOrderItemModel.getValueAt(
					selectedRow, 7));
		} catch (Exception e) {
		}

		// The item is duty paid when it carries a case duty amount.
		boolean dutyPaid = false;
		// Any positive case duty marks the item as duty paid.
		if (caseDuty.getAmount() > 0)
			dutyPaid = true;

		try {
			reLandStock(itemID, stockItemID, productID, rotationNumber,
					dutyPaid, (float) caseDuty.getAmount());

		} catch (Exception ex) {
			throw ex;
		}
	}
}
