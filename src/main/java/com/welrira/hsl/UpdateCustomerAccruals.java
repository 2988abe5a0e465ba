/*
 * Rebuilds the accrued totals of every accrual's tblCustomerAccrual rows on a worker thread,
 * behind a modal progress dialog. The constructor counts the accruals and opens the dialog, whose
 * windowOpened handler starts the thread. For each accrual the thread clears the accrued totals,
 * prices each matching indirect sales row, adds the result through addCustomerAccrual, drops rows
 * left all zero and commits. The thread and the Swing code share itemCount and the dialog, and
 * closing the dialog only sets a flag that the thread reads after each commit. addCustomerAccrual
 * and deleteEmptyCustomerAccruals are static, so UpdateSalesOrderAccrualSummary uses them for the
 * forecast and invoiced totals.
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
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.NumberFormat;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

/**
 * Recalculates every accrual's indirect totals in tblCustomerAccrual (retro per case, free stock,
 * supplier support and fixed fee) from the indirect sales (tblIndirectSales) that its indirect
 * accrual items cover, one row per accrual, customer, product and sales period end date. A modal
 * dialog shows progress.
 */
class UpdateCustomerAccruals {
	/** Index of the accrued, forecast and invoiced sets of four totals in tblCustomerAccrual. */
	static final int TOTALS_ACCRUED = 0;
	static final int TOTALS_FORECAST = 1;
	static final int TOTALS_INVOICED = 2;
	/**
	 * Column suffix for each TOTALS_ index, so index 1 names columns such as
	 * RetroPerCaseTotalForecast; the order must match the three constants and the insert's column
	 * order.
	 */
	private static final String[] totalsSuffixes = {"", "Forecast", "Invoiced"};

	/**
	 * Accrual count from init and the 100% mark of the progress bar; itemCount counts the accruals
	 * the thread has committed.
	 */
	private int numberOfItems = 0;
	private int itemCount = 0;

	/**
	 * Stays null until the dialog has opened, which is why windowClosing checks it.
	 */
	private UpdateCustomerAccrualsThread updateCustomerAccrualsThread = null;

	private EscapeDialog dialog;
	private JProgressBar progressBar;
	private JLabel progressLabel;

	/**
	 * Because the dialog is modal, this constructor does not return until the thread or the error
	 * handler disposes the dialog. If counting fails, the error is shown and neither the dialog
	 * nor the update runs.
	 */
	UpdateCustomerAccruals() {
		// get the number of records to be processed.
		try {
			init();
		} catch (Exception e) {
			JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
			return;
		}

		progressDialog();
	}

	/**
	 * Sets numberOfItems to the number of tblAccrual rows, leaving it 0 when the query returns no
	 * row; SQL errors are rethrown as one Exception whose message carries the SQL state and vendor
	 * error code.
	 */
	private void init() throws Exception {
		String query = " select count(*)"
			+ " from   tblAccrual";

		try {
			ResultSet resultSet = Params.db_statement.executeQuery(query);
			if (resultSet.next()) {
				numberOfItems =	resultSet.getInt(1);
			}
			resultSet.close();
		} catch (SQLException ex) {
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}
	}

	private void progressDialog() {
		dialog = new EscapeDialog(Params.frame, "Update Customer Accruals", true);
		dialog.addWindowListener(
				new WindowAdapter() {
					// The thread is fired off once the modal dialog is showing, so it can close it.
					public void windowOpened(WindowEvent e) {
						updateCustomerAccrualsThread = new UpdateCustomerAccrualsThread();
						updateCustomerAccrualsThread.start();
					}
					// Only sets the cancel flag; the thread stops after it commits the accrual in
					// hand.
					public void windowClosing(WindowEvent e) {
						if (updateCustomerAccrualsThread != null) {
							updateCustomerAccrualsThread.cancel();
						}
					}
				}
		);

		// The bar runs from 0 to 100, and setProgress feeds it a percentage rather than an item
		// count.
		progressBar = new JProgressBar(JProgressBar.HORIZONTAL, 0, 100);
		progressBar.setPreferredSize(new Dimension(400, 25));
		progressBar.setStringPainted(true);

		progressLabel = new JLabel(" ");
		progressLabel.setFont(progressLabel.getFont().deriveFont(Font.PLAIN));
		progressLabel.setForeground(Color.black);

		JPanel progressPanel = new JPanel();
		progressPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 5));
		progressPanel.add(progressBar);

		JPanel labelPanel = new JPanel();
		labelPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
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

		// keep the whole window inside the screen
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension dialogSize = dialog.getSize();

		// A dialog taller than the screen is centred as if it were half the screen high: with an
		// 800-pixel screen and a 1000-pixel dialog the top goes at (800 - 400) / 2 = 200. Only the
		// centring uses the adjusted size, because getSize returns a copy and the dialog keeps its
		// packed size.
		if (dialogSize.height > screenSize.height) {
			dialogSize.height = screenSize.height / 2;
		}
		if (dialogSize.width > screenSize.width) {
			dialogSize.width = screenSize.width;
		}

		dialog.setLocation((screenSize.width - dialogSize.width)/2, (screenSize.height - dialogSize.height) / 2);

		// Being modal, this call blocks while the thread runs; windowOpened fires during it.
		dialog.setVisible(true);
	}

	/**
	 * Shows the share of accruals done, rounded to a whole percent: 3 of 8 gives 37.5, shown as
	 * 38%. It is called from the worker thread after each committed accrual.
	 */
	private void setProgress() {
		Double progressPct = new Double(Math.round((((double) itemCount / (double) numberOfItems * 100.0))));
		int progress = progressPct.intValue();
		progressBar.setValue(progress);
		progressBar.setString(progress + "%");

		NumberFormat numberFormat = NumberFormat.getInstance();
		// NumberFormat.getInstance uses the default locale, so the counts get its grouping
		// separators, such as 1,234.
		progressLabel.setText("    " + numberFormat.format(itemCount) + " accruals processed [out of " + numberFormat.format(numberOfItems) + "]");
	}

	/**
	 * Reports a failure on the event thread, then disposes the dialog, which also lets the blocked
	 * constructor return.
	 */
	private void updateCustomerAccrualsException(final String exceptionMessage, final String exceptionTitle) {
		EventQueue.invokeLater(
				new Runnable() {
					public void run() {
						JOptionPane.showMessageDialog(Params.frame, exceptionMessage, exceptionTitle, JOptionPane.ERROR_MESSAGE);
						dialog.dispose();
					}
				}
		);
	}

	/**
	 * Adds the four amounts to one set of totals (TOTALS_...) of the accrual's row for the
	 * customer, product and date, creating the row, with the other totals 0, when there is none.
	 */
	static void addCustomerAccrual(int totals, long accrualID, long customerID, long productID, java.sql.Date accrualDate,
			float retroPerCaseTotal, float freeStockTotal, float supplierSupportTotal, float fixedFeeTotal) throws SQLException {
		// All-zero amounts would change nothing, so no row is created for them, and a sale that
		// earns nothing leaves no tblCustomerAccrual row.
		if (retroPerCaseTotal == 0 && freeStockTotal == 0 && supplierSupportTotal == 0 && fixedFeeTotal == 0) {
			return;
		}
		// totals picks the column set: TOTALS_INVOICED gives the suffix Invoiced, so the update
		// adds to RetroPerCaseTotalInvoiced and the other three Invoiced columns.
		String suffix = totalsSuffixes[totals];

		// Tries to add to an existing row first, so amounts for the same accrual, customer,
		// product and date accumulate, as when two accrual items match the same sale: 3.00 and
		// then 1.50 leaves 4.50.
		PreparedStatement statement = Params.db.prepareStatement(" update tblCustomerAccrual set"
			+ "    RetroPerCaseTotal" + suffix + " = RetroPerCaseTotal" + suffix + " + ?"
			+ ",        FreeStockTotal" + suffix + " = FreeStockTotal" + suffix + " + ?"
			+ ",        SupplierSupportTotal" + suffix + " = SupplierSupportTotal" + suffix + " + ?"
			+ ",        FixedFeeTotal" + suffix + " = FixedFeeTotal" + suffix + " + ?"
			+ " where  AccrualID = ? and CustomerID = ? and ProductID = ? and AccrualDate = ?");
		try {
			statement.setFloat(1, retroPerCaseTotal);
			statement.setFloat(2, freeStockTotal);
			statement.setFloat(3, supplierSupportTotal);
			statement.setFloat(4, fixedFeeTotal);
			statement.setLong(5, accrualID);
			statement.setLong(6, customerID);
			statement.setLong(7, productID);
			statement.setDate(8, accrualDate);
			// A matched row ends the call; the finally block still closes the statement.
			if (statement.executeUpdate() > 0) {
				return;
			}
		} finally {
			statement.close();
		}

		// With no row yet, the amounts go in slots totals * 4 to totals * 4 + 3 of the twelve
		// insert values, which follow the insert's column order, and the rest stay 0; for
		// TOTALS_FORECAST they fill slots 4 to 7.
		float[] amounts = new float[12];
		amounts[totals * 4] = retroPerCaseTotal;
		amounts[totals * 4 + 1] = freeStockTotal;
		amounts[totals * 4 + 2] = supplierSupportTotal;
		amounts[totals * 4 + 3] = fixedFeeTotal;

		statement = Params.db.prepareStatement(" insert into tblCustomerAccrual"
			+ " (AccrualID, CustomerID, ProductID, AccrualDate,"
			+ "  RetroPerCaseTotal, FreeStockTotal, SupplierSupportTotal, FixedFeeTotal,"
			+ "  RetroPerCaseTotalForecast, FreeStockTotalForecast, SupplierSupportTotalForecast, FixedFeeTotalForecast,"
			+ "  RetroPerCaseTotalInvoiced, FreeStockTotalInvoiced, SupplierSupportTotalInvoiced, FixedFeeTotalInvoiced)"
			+ " values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
		try {
			statement.setLong(1, accrualID);
			statement.setLong(2, customerID);
			statement.setLong(3, productID);
			statement.setDate(4, accrualDate);
			for (int i = 0; i < amounts.length; i++) {
				statement.setFloat(5 + i, amounts[i]);
			}
			statement.executeUpdate();
		} finally {
			statement.close();
		}
	}

	/**
	 * Deletes the accrual's rows whose twelve totals are all 0, such as rows of sales that no
	 * longer qualify once their totals have been cleared and recalculated.
	 */
	static void deleteEmptyCustomerAccruals(long accrualID) throws SQLException {
		// The accrued, forecast and invoiced totals must all be 0, so a row that one rebuild
		// cleared survives while another set still holds an amount.
		PreparedStatement statement = Params.db.prepareStatement(" delete from tblCustomerAccrual"
			+ " where  AccrualID = ?"
			+ " and    RetroPerCaseTotal = 0 and FreeStockTotal = 0 and SupplierSupportTotal = 0 and FixedFeeTotal = 0"
			+ " and    RetroPerCaseTotalForecast = 0 and FreeStockTotalForecast = 0 and SupplierSupportTotalForecast = 0 and FixedFeeTotalForecast = 0"
			+ " and    RetroPerCaseTotalInvoiced = 0 and FreeStockTotalInvoiced = 0 and SupplierSupportTotalInvoiced = 0 and FixedFeeTotalInvoiced = 0");
		try {
			statement.setLong(1, accrualID);
			statement.executeUpdate();
		} finally {
			statement.close();
		}
	}

	class UpdateCustomerAccrualsThread extends Thread {
		/**
		 * Set false by cancel from the event thread, and read by the loop after each commit.
		 */
		private boolean keepRunning = true;

		/**
		 * Disposes the dialog on success; any failure, already rolled back, is reported through
		 * updateCustomerAccrualsException.
		 */
		public void run() {
			try {
				updateCustomerAccruals();
				dialog.dispose();
			} catch (Exception e) {
				updateCustomerAccrualsException(e.getMessage(), "Error");
			}
		}

		public void cancel() {
			keepRunning = false;
		}

		/**
		 * For each accrual the accrued totals are cleared and then rebuilt from the indirect sales
		 * its indirect items cover, and the work is committed, so a cancel or failure keeps every
		 * accrual done so far. Matching follows Accrual.updateSalesOrderItemAccruals: a Live or
		 * Expired accrual whose dates overlap the sales period and whose customer (all, the
		 * customer, its group, parent or the parent's commission company at the period end) and
		 * product (all, the product, its brand or brand owner, no exception) cover the sale.
		 */
		private void updateCustomerAccruals() throws Exception {
			// One date field is reused for every free stock row to pass the period end date to
			// getStandardCaseCost.
			LightDateField accrualDate = new LightDateField();
			accrualDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);

			PreparedStatement indirectSales = null;
			try {
				// Prepared once and rerun for each accrual, with only parameter 1, the accrual ID,
				// changing; parameters 2 to 13 are set below. Each result row is one indirect
				// sales row paired with one accrual item that covers it, so a sale appears once
				// per matching item. The left join to tblBrand keeps products with no brand, which
				// can still match the all-products and product item types.
				indirectSales = Params.db.prepareStatement(" select tblIndirectSales.CustomerID,"
					+ "        tblIndirectSales.ProductID,"
					+ "        tblIndirectSales.ToDate,"
					+ "        tblIndirectSales.NumberOfBottles,"
					+ "        tblProduct.BottlesPerCase,"
					+ "        tblAccrualItem.AccrualType,"
					+ "        tblAccrualItem.RetroPerCase,"
					+ "        tblAccrualItem.SupplierSupportPerCase,"
					+ "        tblAccrualItem.FreeStockPurchase,"
					+ "        tblAccrualItem.FreeStockReceive,"
					+ "        tblAccrualItem.FixedFee,"
					+ "        tblAccrualItem.ContractedAnnualVolume"
					+ " from   ((((tblAccrualItem join tblAccrual on"
					+ "     tblAccrual.ID = tblAccrualItem.AccrualID) join tblIndirectSales on"
					+ "     tblAccrual.StartDate <= tblIndirectSales.ToDate and"
					+ "     (tblAccrual.EndDate is null or tblAccrual.EndDate >= tblIndirectSales.FromDate)) join tblCustomer on"
					+ "     tblCustomer.ID = tblIndirectSales.CustomerID) join tblProduct on"
					+ "     tblProduct.ID = tblIndirectSales.ProductID) left join tblBrand on"
					+ "     tblBrand.ID = tblProduct.BrandID"
					+ " where  tblAccrualItem.AccrualID = ?"
					+ " and    tblAccrualItem.SalesTypeID = ?"
					+ " and    (tblAccrual.Status = ? or tblAccrual.Status = ?)"
					+ " and    (tblAccrual.CustomerType = ?"
					+ " or      (tblAccrual.CustomerType = ? and tblAccrual.CustomerID = tblIndirectSales.CustomerID)"
					+ " or      (tblAccrual.CustomerType = ? and tblAccrual.CustomerGroupID in"
					+ "            (select CustomerGroupID from tblCustomerGroups where CustomerID = tblIndirectSales.CustomerID))"
					+ " or      (tblAccrual.CustomerType = ? and tblAccrual.ParentCustomerID = tblCustomer.ParentCustomerID)"
					+ " or      (tblAccrual.CustomerType = ? and tblAccrual.CommissionCompanyID in"
					+ "            (select CommissionCompanyID"
					+ "            from   tblParentCustomerCommission"
					+ "            where  ParentCustomerID = tblCustomer.ParentCustomerID"
					+ "            and    StartDate <= tblIndirectSales.ToDate"
					+ "            and    (EndDate is null or EndDate >= tblIndirectSales.ToDate))))"
					+ " and    (tblAccrualItem.ProductType = ?"
					+ " or      (tblAccrualItem.ProductType = ? and tblAccrualItem.ProductID = tblIndirectSales.ProductID)"
					+ " or      (tblAccrualItem.ProductType = ? and tblAccrualItem.BrandID = tblProduct.BrandID)"
					+ " or      (tblAccrualItem.ProductType = ? and tblAccrualItem.BrandOwnerID = tblBrand.BrandOwnerID))"
					+ " and    not exists"
					+ " (select * from tblAccrualItemException"
					+ " where AccrualID = tblAccrualItem.AccrualID"
					+ " and ItemID = tblAccrualItem.ItemID"
					+ " and ProductID = tblIndirectSales.ProductID)");
				// These must follow the placeholder order: sales type, the two statuses, the five
				// customer types, then the four product types.
				indirectSales.setInt(2, AccrualItem.salesType_INDIRECT);
				indirectSales.setInt(3, Accrual.accrualStatus_LIVE);
				indirectSales.setInt(4, Accrual.accrualStatus_EXPIRED);
				indirectSales.setInt(5, Accrual.customerType_ALL_CUSTOMERS);
				indirectSales.setInt(6, Accrual.customerType_CUSTOMER);
				indirectSales.setInt(7, Accrual.customerType_CUSTOMER_GROUP);
				indirectSales.setInt(8, Accrual.customerType_PARENT_CUSTOMER);
				indirectSales.setInt(9, Accrual.customerType_COMMISSION_COMPANY);
				indirectSales.setInt(10, AccrualItem.productType_ALL);
				indirectSales.setInt(11, AccrualItem.productType_PRODUCT);
				indirectSales.setInt(12, AccrualItem.productType_BRAND);
				indirectSales.setInt(13, AccrualItem.productType_BRAND_OWNER);

				// Walks every accrual, including those the sales query's status filter excludes,
				// so their accrued totals are still cleared and their empty rows removed.
				ResultSet resultSet = Params.db_statement2.executeQuery(" select ID from tblAccrual");

				while (resultSet.next()) {
					long accrualID = resultSet.getLong(1);

					// Only the accrued totals are zeroed and the forecast and invoiced totals
					// remain. The recalculation below adds onto the cleared rows, so a second run
					// gives the same totals instead of doubling them.
					PreparedStatement clear = Params.db.prepareStatement(" update tblCustomerAccrual set"
						+ "    RetroPerCaseTotal = 0"
						+ ",        FreeStockTotal = 0"
						+ ",        SupplierSupportTotal = 0"
						+ ",        FixedFeeTotal = 0"
						+ " where  AccrualID = ?");
					try {
						clear.setLong(1, accrualID);
						clear.executeUpdate();
					} finally {
						clear.close();
					}

					indirectSales.setLong(1, accrualID);
					ResultSet resultSet2 = indirectSales.executeQuery();
					while (resultSet2.next()) {
						long customerID = resultSet2.getLong(1);
						long productID = resultSet2.getLong(2);
						java.sql.Date toDate = resultSet2.getDate(3);
						int numberOfBottles = resultSet2.getInt(4);
						int bottlesPerCase = resultSet2.getInt(5);
						int accrualType = resultSet2.getInt(6);
						float retroPerCase = resultSet2.getFloat(7);
						float supplierSupportPerCase = resultSet2.getFloat(8);
						int freeStockPurchase = resultSet2.getInt(9);
						int freeStockReceive = resultSet2.getInt(10);
						float fixedFee = resultSet2.getFloat(11);
						int contractedVolume = resultSet2.getInt(12);

						// Cases include part cases: 30 bottles at 12 a case is 2.5 cases.
						float cases = bottlesPerCase == 0 ? 0f : (float) numberOfBottles / (float) bottlesPerCase;

						// Only the total for the item's accrual type is set and the others stay 0.
						// A product with 0 bottles per case, an unhandled type, or a free stock or
						// fixed fee item with a zero purchase or contracted volume leaves all four
						// at 0, so nothing is written.
						float retroPerCaseTotal = 0f;
						float freeStockTotal = 0f;
						float supplierSupportTotal = 0f;
						float fixedFeeTotal = 0f;

						if (accrualType == Accrual.accrualType_RETRO_PER_CASE) {
							// Example: 2.5 cases at a retro of 1.20 a case gives 3.00.
							retroPerCaseTotal = cases * retroPerCase;
						} else if (accrualType == Accrual.accrualType_SUPPLIER_SUPPORT_PER_CASE) {
							supplierSupportTotal = cases * supplierSupportPerCase;
						} else if (accrualType == Accrual.accrualType_FREE_STOCK && freeStockPurchase > 0) {
							// The free cases earned so far (receive for every purchase cases), at
							// the product's standard case cost at the period end.
							accrualDate.setDate(toDate);
							// Example: 24 cases on a buy-10-get-1 deal at a case cost of 5.00
							// gives 24 / 10 * 1 * 5.00 = 12.00; cases is a float, so part deals
							// count.
							freeStockTotal = cases / freeStockPurchase * freeStockReceive
								* (float) Params.getStandardCaseCost(productID, accrualDate, 0);
						} else if (accrualType == Accrual.accrualType_FIXED_FEE && contractedVolume > 0) {
							// The fee accrues with the cases sold against the contracted volume.
							fixedFeeTotal = fixedFee * cases / contractedVolume;
						}

						// Rows are keyed by the sales period end date, so sales of the same
						// customer and product in different periods stay in separate rows.
						addCustomerAccrual(TOTALS_ACCRUED, accrualID, customerID, productID, toDate,
								retroPerCaseTotal, freeStockTotal, supplierSupportTotal, fixedFeeTotal);
					}
					resultSet2.close();

					// Removes rows that the clear left at zero in every set, such as rows for
					// sales that no longer match.
					deleteEmptyCustomerAccruals(accrualID);

					Params.db.commit();

					// Counted only after the commit, so the label shows accruals actually saved.
					itemCount++;
					setProgress();

					// Cancel is checked only here, after a commit, so no accrual is left half
					// rebuilt.
					if (!keepRunning) {
						break;
					}

					// Sleeps for the shortest time Thread.sleep allows, giving other threads a
					// turn between accruals.
					sleep(0,1);
				}
				resultSet.close();
			} catch (SQLException ex) {
				try {
					Params.db.rollback();
				} catch (SQLException ex2) {
				}
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			} catch (Exception ex) {
				try {
					Params.db.rollback();
				} catch (SQLException ex2) {
				}
				throw ex;
			} finally {
				// The prepared sales query is closed on every path, and a failure to close it is
				// ignored.
				if (indirectSales != null) {
					try {
						indirectSales.close();
					} catch (SQLException ex) {
					}
				}
			}
		}
	}
}
