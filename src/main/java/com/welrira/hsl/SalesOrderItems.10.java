package com.welrira.hsl;

import com.welrira.textfields.AmountFieldFormat;
import com.welrira.textfields.LightAmountField;
import com.welrira.textfields.LightNumberField;
import java.awt.Color;
import java.awt.Component;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Panel listing the items of one sales order, with the warehouse and customer that the
 * distribution and pallet charges are looked up against.
 */
class SalesOrderItems extends JPanel {
	private long salesOrderID;
	private long warehouseID;
	private long customerID;
	private AmountFieldFormat amountFormat = new AmountFieldFormat("###,##0.00", '.', ',', '-', true, "", false, false);

	/**
	 * Table model for the order lines: rows holds the displayed values, keys holds the ID columns
	 * for the same row index, and modifiedRows holds the indices of edited lines.
	 */
	class SalesOrderItemModel extends AbstractTableModel {
		String query;
		ResultSet resultSet;
		Vector<Vector<Object>> rows = new Vector<Vector<Object>>();
		Vector<Vector<Object>> keys = new Vector<Vector<Object>>();
		Vector<Integer> modifiedRows = new Vector<Integer>();

		/**
		 * Recomputes price, duty, distribution, pallet, case and weight totals from every row and
		 * pushes them to the totals display. Database failures come back as a plain Exception
		 * carrying the SQL state and error code.
		 */
		public void calculateTotalAmounts() throws java.lang.Exception {
			double totalPriceValue = 0;
			double totalProductDutyValue = 0;
			double totalDutyValue = 0;
			double totalNetOfDutyValue = 0;
			double totalDistributionCharge = 0;
			float minimumDistributionCharge = 0;
			double totalNumberOfCases = 0;
			double totalNumberOfCases6pack = 0;
			double totalNumberOfCases12pack = 0;
			double totalNumberOfLitres = 0;
			int distributionBandRateID = 0;
			int litresOrCases = 0;
			double totalPalletServiceCharge = 0;
			try {
				// If the currency symbol cannot be read, the format keeps whatever symbol it
				// already had.
				amountFormat.setCurrencySymbol(getCurrencySymbol());
			}
			catch (Exception ex1) {
			}
			LightAmountField totalPrice = new LightAmountField();
			totalPrice.setAmountFormat(amountFormat);
			LightAmountField totalProductDuty = new LightAmountField();
			totalProductDuty.setAmountFormat(amountFormat);
			LightAmountField totalDuty = new LightAmountField();
			totalDuty.setAmountFormat(amountFormat);
			String customerPostcode = getCustomerPostcode();
			try {
				// With no customer postcode there is no band, so distribution falls back to the
				// minimum charge, which is then 0.
				if (customerPostcode != null && !customerPostcode.equals("")) {
					String query = " select Postcode,\t" +
							"     BandRateID " +
							"from   tblDistributionTariff " +
							"where  WarehouseID = "+warehouseID+" " +
							"and    Postcode like ? " +
							"order by Postcode desc";
					PreparedStatement statement = Params.db_statement.getConnection().prepareStatement(query);
					// The LIKE only narrows candidates to the same first character. The real
					// prefix test is done on each row in the loop below.
					statement.setString(1, customerPostcode.substring(0, 1) + "%");
					ResultSet resultSet = statement.executeQuery();
					// the longest tariff postcode that prefixes the customer's postcode wins
					while (resultSet.next()) {
						String postcode = resultSet.getString(1);
						int rateID = resultSet.getInt(2);
						if (postcode != null &&
								customerPostcode.indexOf(postcode.trim()) == 0) {
							distributionBandRateID = rateID;
							break;
						}
					}
					resultSet.close();
					statement.close();
					// The band's minimum cost and its litres-or-cases mode (1 = litres, 2 = cases)
					// are read only when a matching tariff postcode was found.
					if (distributionBandRateID > 0) {
						query = " select MinimumCost " +
								"from   tblDistributionBandRate " +
								"where  ID = "+distributionBandRateID;
						resultSet = Params.db_statement.executeQuery(query);
						if (resultSet.next())
							minimumDistributionCharge = resultSet.getFloat(1);
						resultSet.close();
						query = " select LitresOrCases " +
								"from   tblDistributionBandRateCost " +
								"where  BandRateID = "+distributionBandRateID;
						resultSet = Params.db_statement.executeQuery(query);
						if (resultSet.next())
							litresOrCases = resultSet.getInt(1);
						resultSet.close();
					}
				}
				for (int row = 0; row < this.getRowCount(); row++) {
					// A row whose price or duty text does not parse is skipped and adds nothing to
					// the totals, because the additions come after all three parses.
					try {
						totalPrice.setAmount((String)getValueAt(row, 8));
						totalProductDuty.setAmount((String)getValueAt(row, 9));
						totalDuty.setAmount((String)getValueAt(row, 10));
						totalPriceValue += totalPrice.getAmount();
						totalProductDutyValue += totalProductDuty.getAmount();
						totalDutyValue += totalDuty.getAmount();
						// Net of duty subtracts only product duty, not the total duty column.
						totalNetOfDutyValue += totalPrice.getAmount() - totalProductDuty.getAmount();
					}
					catch (Exception ex) {
					}
					if (litresOrCases == 2) {
						long productID = ((Long)getKeyValueAt(row, 1)).longValue();
						int bottlesPerCase = 0;
						float volumeOfLiquid = 0;
						if (productID > 0) {
							String query = " select BottlesPerCase, " +
									"       VolumeOfLiquid " +
									"from   tblProduct " +
									"where  ID = " + productID;
							try {
								ResultSet resultSet = Params.db_statement.executeQuery(query);
								if (resultSet.next()) {
									bottlesPerCase = resultSet.getInt(1);
									volumeOfLiquid = resultSet.getFloat(2);
								}
								resultSet.close();
							}
							catch (SQLException ex) {
								throw new Exception(ex.getMessage()+" ["+
										ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
							}
						}
						// A case holding 6 litres or less counts as small. For example, 6 x 0.75 =
						// 4.5 is small, while 12 x 0.75 = 9 is large. An unknown product (ID 0)
						// gives 0 and so counts as small.
						if ((bottlesPerCase * volumeOfLiquid) <= 6)
							totalNumberOfCases6pack += getNumberOfCasesForDistribution(row);
						else
							totalNumberOfCases12pack += getNumberOfCasesForDistribution(row);
					}
					if (litresOrCases == 1)
						totalNumberOfLitres += getNumberOfLitresForDistribution(row);
				}
				// The per-litre rate comes from the band row whose ValueFrom..ValueTo range
				// contains the total. It is multiplied by the total, so 120 litres at 0.10 gives
				// 12.00. If no range matches, the charge stays 0 and the minimum below applies.
				if (litresOrCases == 1 && totalNumberOfLitres > 0 && distributionBandRateID > 0) {
					query = " select DistributionCost " +
							"from   tblDistributionBandRateCost " +
							"where  BandRateID = "+distributionBandRateID+" " +
							"and    LitresOrCases = "+1+" " +
							"and    ValueFrom <= "+totalNumberOfLitres+" " +
							"and    ValueTo >= "+totalNumberOfLitres;
					resultSet = Params.db_statement.executeQuery(query);
					if (resultSet.next()) {
						float charge = resultSet.getFloat(1);
						totalDistributionCharge = charge * totalNumberOfLitres;
					}
					resultSet.close();
				}
				if (litresOrCases == 2) {
					// two small cases are charged as one large case
					totalNumberOfCases = totalNumberOfCases12pack + 
							(float)Math.ceil(totalNumberOfCases6pack / 2.0);
					if (totalNumberOfCases > 0 && distributionBandRateID > 0) {
						query = " select DistributionCost " +
								"from   tblDistributionBandRateCost " +
								"where  BandRateID = "+distributionBandRateID+" " +
								"and    LitresOrCases = "+2+" " +
								"and    ValueFrom <= "+totalNumberOfCases+" " +
								"and    ValueTo >= "+totalNumberOfCases;
						resultSet = Params.db_statement.executeQuery(query);
						if (resultSet.next()) {
							float charge = resultSet.getFloat(1);
							totalDistributionCharge = charge * totalNumberOfCases;
						}
						resultSet.close();
					}
				}
			}
			catch (SQLException ex) {
				throw new Exception(ex.getMessage()+" ["+
						ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
			}
			catch (Exception ex) {
				// Non-SQL failures, including those from the per-row helpers, pass through
				// unchanged.
				throw ex;
			}
			// The minimum is applied last, after the rate lookup, so a band with a small order is
			// still charged at least MinimumCost.
			if (totalDistributionCharge < minimumDistributionCharge)
				totalDistributionCharge = minimumDistributionCharge;
			// The pallet charge is computed separately and handed alongside the distribution
			// charge rather than added into it.
			totalPalletServiceCharge = getTotalPalletServiceCharge();
			setTotalPrice(Params.round(totalPriceValue, 2));
			setTotalProductDuty(Params.round(totalProductDutyValue, 2));
			setTotalDuty(Params.round(totalDutyValue, 2));
			setTotalNetOfDuty(Params.round(totalNetOfDutyValue, 2));
			setDistributionCharge(totalDistributionCharge, totalPalletServiceCharge);
			setTotalNumberOfCases(getTotalNumberOfCases());
			setTotalOrderWeight(getTotalOrderWeight());
		}

		/**
		 * Cases for one row as a fraction: whole cases plus loose bottles over bottles per case.
		 * For example, 2 cases + 3 bottles at 12 per case gives 27 / 12 = 2.25. It returns 0 for
		 * an unknown product or a product with no bottles per case. Unparsable quantity cells
		 * leave the field at its default.
		 */
		private float getNumberOfCasesForDistribution(int row)
				throws java.lang.Exception {
			float numberOfCases = 0;
			int bottlesPerCase = 0;
			LightNumberField casesOrdered = new LightNumberField();
			LightNumberField bottlesOrdered = new LightNumberField();
			try {
				casesOrdered.setNumber((String)getValueAt(row, 3));
			}
			catch (Exception ex1) {
			}
			try {
				bottlesOrdered.setNumber((String)getValueAt(row, 4));
			}
			catch (Exception ex1) {
			}
			long productID = ((Long)getKeyValueAt(row, 1)).longValue();
			if (productID > 0) {
				String query = " select BottlesPerCase " +
						"from   tblProduct " +
						"where  ID = " + productID;
				try {
					ResultSet resultSet = Params.db_statement.executeQuery(query);
					if (resultSet.next()) {
						bottlesPerCase = resultSet.getInt(1);
						if (bottlesPerCase > 0) {
							int totalBottles =
									casesOrdered.getNumber() * bottlesPerCase +
									bottlesOrdered.getNumber();
							numberOfCases = (float)totalBottles /
									(float)bottlesPerCase;
						}
					}
					resultSet.close();
				}
				catch (SQLException ex) {
					throw new Exception(ex.getMessage()+" ["+
							ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
				}
			}
			return numberOfCases;
		}

		/**
		 * Litres for one row: total bottles times VolumeOfLiquid per bottle. For example, 1 case
		 * of 6 plus 2 bottles at 0.75 gives 8 x 0.75 = 6.0.
		 */
		private float getNumberOfLitresForDistribution(int row)
				throws java.lang.Exception {
			float numberOfLitres = 0;
			int bottlesPerCase = 0;
			LightNumberField casesOrdered = new LightNumberField();
			LightNumberField bottlesOrdered = new LightNumberField();
			try {
				casesOrdered.setNumber((String)getValueAt(row, 3));
			}
			catch (Exception ex1) {
			}
			try {
				bottlesOrdered.setNumber((String)getValueAt(row, 4));
			}
			catch (Exception ex1) {
			}
			long productID = ((Long)getKeyValueAt(row, 1)).longValue();
			if (productID > 0) {
				String query = " select BottlesPerCase,\t" +
						" VolumeOfLiquid " +
						"from   tblProduct " +
						"where  ID = " + productID;
				try {
					ResultSet resultSet = Params.db_statement.executeQuery(query);
					if (resultSet.next()) {
						bottlesPerCase = resultSet.getInt(1);
						float litresPerBottle = resultSet.getFloat(2);
						if (bottlesPerCase > 0) {
							int totalBottles =
									casesOrdered.getNumber() * bottlesPerCase +
									bottlesOrdered.getNumber();
							numberOfLitres = totalBottles * litresPerBottle;
						}
					}
					resultSet.close();
				}
				catch (SQLException ex) {
					throw new Exception(ex.getMessage()+" ["+
							ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
				}
			}
			return numberOfLitres;
		}

		/**
		 * The pallet charge applies only when the warehouse flag is exactly "T" and the customer
		 * has a non-blank pallet zone. Otherwise it returns 0.
		 */
		private float getTotalPalletServiceCharge()
				throws java.lang.Exception {
			float totalPalletServiceCharge = 0;
			String palletServiceAvail, query;
			boolean palletServiceAvailable = false;
			String palletServiceZone = "";
			query = " select PalletServiceAvailable " +
					"from   tblWarehouse " +
					"where  ID = "+warehouseID;
			try {
				ResultSet resultSet = Params.db_statement.executeQuery(query);
				if (resultSet.next()) {
					palletServiceAvail = resultSet.getString(1);
					if (palletServiceAvail != null &&
							palletServiceAvail.equals("T"))
						palletServiceAvailable = true;
				}
				resultSet.close();
			}
			catch (SQLException ex) {
				throw new Exception(ex.getMessage()+" ["+
						ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
			}
			query = " select PalletServiceZone " +
					"from   tblCustomer " +
					"where  ID = "+customerID;
				try {
					ResultSet resultSet = Params.db_statement.executeQuery(query);
					if (resultSet.next()) {
						palletServiceZone = resultSet.getString(1);
						if (palletServiceZone != null)
							palletServiceZone = palletServiceZone.trim();
						else
							palletServiceZone = "";
					}
					resultSet.close();
				}
				catch (SQLException ex) {
					throw new Exception(ex.getMessage()+" ["+
							ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
				}
			if (palletServiceAvailable &&
					palletServiceZone != null &&
					!palletServiceZone.equals("")) {
				int row, numWholePallets, num6PackItemsPerPallet = 0, num12PackItemsPerPallet = 0;
				float quarterPalletCharge = 0, halfPalletCharge = 0, fullPalletCharge = 0;
				float num6PackCases, num12PackCases, numberOfPallets;
				query = " select tblPalletServiceCompany.Num6PackItemsPerPallet,\t" +
						" tblPalletServiceCompany.Num12PackItemsPerPallet,\t" +
						" tblPalletServiceCompanyTariff.QuarterPalletCharge,\t" +
						" tblPalletServiceCompanyTariff.HalfPalletCharge,\t" +
						" tblPalletServiceCompanyTariff.FullPalletCharge " +
						"from   tblPalletServiceCompanyTariff,\t" +
						" tblPalletServiceCompany " +
						"where  tblPalletServiceCompany.ID = tblPalletServiceCompanyTariff.PalletServiceCompanyID and\t" +
						" tblPalletServiceCompanyTariff.Zone = ?";
				try {
					PreparedStatement statement = Params.db_statement.getConnection().prepareStatement(query);
					statement.setString(1, palletServiceZone);
					ResultSet resultSet = statement.executeQuery();
					// Only the first tariff row for the zone is used. With no row, all charges
					// stay 0.
					if (resultSet.next()) {
						num6PackItemsPerPallet = resultSet.getInt(1);
						num12PackItemsPerPallet = resultSet.getInt(2);
						quarterPalletCharge = resultSet.getFloat(3);
						halfPalletCharge = resultSet.getFloat(4);
						fullPalletCharge = resultSet.getFloat(5);
					}
					resultSet.close();
					statement.close();
					num6PackCases = 0;
					num12PackCases = 0;
					for (row = 0; row < this.getRowCount(); row++) {
						long productID = ((Long)getKeyValueAt(row, 1)).longValue();
						int bottlesPerCase = 0;
						float volumeOfLiquid = 0;
						if (productID > 0) {
							query = " select BottlesPerCase, " +
									"       VolumeOfLiquid " +
									"from   tblProduct " +
									"where  ID = " + productID;
							try {
								resultSet = Params.db_statement.executeQuery(query);
								if (resultSet.next()) {
									bottlesPerCase = resultSet.getInt(1);
									volumeOfLiquid = resultSet.getFloat(2);
								}
								resultSet.close();
							}
							catch (SQLException ex) {
								throw new Exception(ex.getMessage()+" ["+
										ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
							}
						}
						// This uses the same 6-litre split into small and large cases as the
						// distribution charge.
						if ((bottlesPerCase * volumeOfLiquid) <= 6)
							num6PackCases += getNumberOfCasesForDistribution(row);
						else
							num12PackCases += getNumberOfCasesForDistribution(row);
					}
					// Pallet fractions from small and large cases add into one pallet count.
					numberOfPallets = 0;
					if (num6PackCases > 0)
						numberOfPallets += num6PackCases / num6PackItemsPerPallet;
					if (num12PackCases > 0)
						numberOfPallets += num12PackCases / num12PackItemsPerPallet;
					// whole pallets at full rate, the remainder as one full, half or quarter pallet
					numWholePallets = (int)Math.floor(numberOfPallets);
					if (numWholePallets > 0) {
						totalPalletServiceCharge += numWholePallets * fullPalletCharge;
						numberOfPallets -= numWholePallets;
					}
					if (numberOfPallets > 0.5) {
						totalPalletServiceCharge += 1 * fullPalletCharge;
						numberOfPallets = 0;
					}
					if (numberOfPallets > 0.25) {
						totalPalletServiceCharge += 1 * halfPalletCharge;
						numberOfPallets = 0;
					}
					if (numberOfPallets > 0) {
						totalPalletServiceCharge += 1 * quarterPalletCharge;
						numberOfPallets = 0;
					}
				}
				catch (SQLException ex) {
					throw new Exception(ex.getMessage()+" ["+
							ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
				}
			}
			return totalPalletServiceCharge;
		}

		/**
		 * Stores the row's net bottles (ordered minus relanded, from key column 3) in key column
		 * 9. It shows the net as cases in column 14. For example, 2 cases of 12 + 0 bottles with 6
		 * relanded gives 18 bottles, shown as 1.50 cases.
		 */
		private void calculateNetCasesOrdered(int rowId) throws Exception{
			LightNumberField casesOrdered = new LightNumberField();
			LightNumberField bottlesOrdered = new LightNumberField();
			try {
				casesOrdered.setNumber((String)getValueAt(rowId, 3));
			}
			catch (Exception ex1) {
			}
			try {
				bottlesOrdered.setNumber((String)getValueAt(rowId, 4));
			}
			catch (Exception ex1) {
			}
			int totalBottlesReLanded = 0;
			// A row with no relanded count is treated as 0.
			if (getKeyValueAt(rowId, 3)!= null) {
				totalBottlesReLanded = ((Integer)getKeyValueAt(rowId, 3)).intValue();
			}			
			long productID = ((Long)getKeyValueAt(rowId, 1)).longValue();
			int bottlesPerCase = 0;
			String query = " select BottlesPerCase " +
						   "from   tblProduct " +
					       "where  ID = " + productID;
			try {
				ResultSet resultSet = Params.db_statement.executeQuery(query);
				if (resultSet.next()) {
					bottlesPerCase = resultSet.getInt(1);
				}
				resultSet.close();
			}
			catch (SQLException ex) {
				throw new Exception(ex.getMessage()+" ["+
						   ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
			}
			int totalBottlesOrdered =(casesOrdered.getNumber() * bottlesPerCase) + 
				                     bottlesOrdered.getNumber();
			int netTotalBottlesOrdered = totalBottlesOrdered - totalBottlesReLanded;
			LightAmountField netCasesOrdered = new LightAmountField();
			netCasesOrdered.setAmount((float)netTotalBottlesOrdered / bottlesPerCase);
			setKeyValueAt(new Integer(netTotalBottlesOrdered), rowId, 9);
			setValueAt(netCasesOrdered.getText(), rowId, 14);
		}
		
		/**
		 * Writes into the hidden key row. The row must already exist in keys.
		 */
		public void setKeyValueAt(Object value, int row, int column) {
			Vector<Object> keyRow = (Vector<Object>) keys.elementAt(row);
			keyRow.setElementAt(value, column);
		}

		/**
		 * True once any row index has been recorded as edited.
		 */
		public boolean modified() {
			if (modifiedRows.isEmpty())
				return false;
			else
				return true;
		}

		/**
		 * Sum of fractional cases over all rows, computed the same way as
		 * getNumberOfCasesForDistribution.
		 */
		public float getTotalNumberOfCases() throws Exception {
			float totalNumberOfCases = 0;
			LightNumberField casesOrdered = new LightNumberField();
			LightNumberField bottlesOrdered = new LightNumberField();
			for (int rowId = 0; rowId < rows.size(); rowId++) {
				try {
					casesOrdered.setNumber((String)getValueAt(rowId, 3));
				}
				catch (Exception ex1) {
				}
				try {
					bottlesOrdered.setNumber((String)getValueAt(rowId, 4));
				}
				catch (Exception ex1) {
				}
				long productID = ((Long)getKeyValueAt(rowId, 1)).longValue();
				if (productID > 0) {
					String query = " select BottlesPerCase " +
							"from   tblProduct " +
							"where  ID = " + productID;
					try {
						ResultSet resultSet = Params.db_statement.executeQuery(query);
						if (resultSet.next()) {
							int bottlesPerCase = resultSet.getInt(1);
							if (bottlesPerCase > 0) {
								int totalBottles =
										casesOrdered.getNumber() * bottlesPerCase +
										bottlesOrdered.getNumber();
								float numberOfCases = (float)totalBottles /
										(float)bottlesPerCase;
								totalNumberOfCases += numberOfCases;
							}
						}
						resultSet.close();
					}
					catch (SQLException ex) {
						throw new Exception(ex.getMessage()+" ["+
								ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
					}
				}
			}
			return totalNumberOfCases;
		}

		/**
		 * Total bottles times BottleWeight per row. Rows whose product has no bottles per case add
		 * nothing.
		 */
		public float getTotalOrderWeight() throws Exception {
			float totalOrderWeight = 0;
			LightNumberField casesOrdered = new LightNumberField();
			LightNumberField bottlesOrdered = new LightNumberField();
			for (int rowId = 0; rowId < rows.size(); rowId++) {
				try {
					casesOrdered.setNumber((String)getValueAt(rowId, 3));
				}
				catch (Exception ex1) {
				}
				try {
					bottlesOrdered.setNumber((String)getValueAt(rowId, 4));
				}
				catch (Exception ex1) {
				}
				long productID = ((Long)getKeyValueAt(rowId, 1)).longValue();
				if (productID > 0) {
					String query = " select BottlesPerCase, " +
							"       BottleWeight " +
							"from   tblProduct " +
							"where  ID = " + productID;
					try {
						ResultSet resultSet = Params.db_statement.executeQuery(query);
						if (resultSet.next()) {
							int bottlesPerCase = resultSet.getInt(1);
							float bottleWeight = resultSet.getFloat(2);
							if (bottlesPerCase > 0) {
								int totalBottles =
										casesOrdered.getNumber() * bottlesPerCase +
										bottlesOrdered.getNumber();
								totalOrderWeight += totalBottles * bottleWeight;
							}
						}
						resultSet.close();
					}
					catch (SQLException ex) {
						throw new Exception(ex.getMessage()+" ["+
								ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
					}
				}
			}
			return totalOrderWeight;
		}

		/**
		 * Whole cases left in stock after this row's order. For a row already saved, only the
		 * change from the stored CasesOrdered counts. For example, stored 5, now 8, stock 10 gives
		 * 10 - 3 = 7. It returns 0 if the stock item is not found.
		 */
		private int getCasesRemaining(int row, int casesOrdered)
				throws java.lang.Exception {
			int casesRemaining = 0;
			long stockItemID = ((Long)getKeyValueAt(row, 2)).longValue();
			if (checkDBRow(row)) {
				int itemID = ((Integer)getKeyValueAt(row, 0)).intValue();
				String query = " select CasesOrdered " +
						"from   tblSalesOrderItem " +
						"where  SalesOrderID = "+salesOrderID+" " +
						"and    ItemID = "+itemID;
				try {
					ResultSet resultSet = Params.db_statement.executeQuery(query);
					if (resultSet.next()) {
						int origCasesOrdered = resultSet.getInt(1);
						casesOrdered -= origCasesOrdered;
					}
					resultSet.close();
				}
				catch (SQLException ex) {
					throw new Exception(ex.getMessage()+" ["+
							ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
				}
			}
			String query = " select WholeCases " +
					"from   tblStockItem " +
					"where  ID = " + stockItemID;
			try {
				ResultSet resultSet = Params.db_statement.executeQuery(query);
				if (resultSet.next()) {
					int wholeCases = resultSet.getInt(1);
					casesRemaining = wholeCases - casesOrdered;
				}
				resultSet.close();
			}
			catch (SQLException ex) {
				throw new Exception(ex.getMessage()+" ["+
						ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
			}
			return casesRemaining;
		}

	}

	/**
	 * Renders the cases-remaining cell in grey, top-aligned, with a white background unless the
	 * row is selected.
	 */
	class CasesRemainingTableCellRenderer
    extends DefaultTableCellRenderer {

		public Component getTableCellRendererComponent(JTable table, 
         Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			setVerticalAlignment(SwingConstants.TOP);
			setForeground(Color.GRAY);
			if (!isSelected)
				setBackground(Color.WHITE);
			else
				setBackground(table.getSelectionBackground());
			setValue(value);
			return this;
		}
	}

}
