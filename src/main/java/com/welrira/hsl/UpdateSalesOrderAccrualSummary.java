/*
 * Rebuilds the forecast and invoiced totals of every accrual's tblCustomerAccrual rows on a worker
 * thread behind a modal progress dialog, using the same dialog, thread and cancel flag pattern as
 * UpdateCustomerAccruals. For each accrual the thread copies the accrued totals into the forecast
 * and zeroes the invoiced totals. It then adds each signed item accrual from the four tables in
 * sources and each item invoice through UpdateCustomerAccruals.addCustomerAccrual, deletes rows
 * left all zero and commits. The forecast starts from the accrued totals as they stand, so it
 * reflects the most recent UpdateCustomerAccruals run.
 */
package com.welrira.hsl;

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
 * Rebuilds every accrual's forecast and invoiced totals in tblCustomerAccrual, the summary the
 * accruals with outstanding invoices report reads. The forecast is the indirect accrued totals
 * (see UpdateCustomerAccruals) plus the sales order and porterage sales order accruals less the
 * credit note and porterage credit note accruals, by customer, product and order or raised date.
 * The invoiced totals are the accrual's item invoices by product and period end date. A modal
 * dialog shows progress.
 */
class UpdateSalesOrderAccrualSummary {
	/**
	 * Item accrual table, item table, header table, header key column in the item tables, date
	 * column and sign of each source of forecast accruals.
	 */
	private static final String[][] sources = {
		{"tblSalesOrderItemAccrual", "tblSalesOrderItem", "tblSalesOrder", "SalesOrderID", "OrderPlacedDate", "1"},
		{"tblPorterageSalesOrderItemAccrual", "tblPorterageSalesOrderItem", "tblPorterageSalesOrder", "PorterageSalesOrderID", "OrderPlacedDate", "1"},
		{"tblCreditNoteItemAccrual", "tblCreditNoteItem", "tblCreditNote", "CreditNoteID", "RaisedDate", "-1"},
		{"tblPorterageCreditNoteItemAccrual", "tblPorterageCreditNoteItem", "tblPorterageCreditNote", "PorterageCreditNoteID", "RaisedDate", "-1"}};

	/**
	 * numberOfItems is the accrual count from init and the 100% mark of the bar; itemCount counts
	 * the accruals the thread has committed.
	 */
	private int numberOfItems = 0;
	private int itemCount = 0;

	private UpdateSalesOrderAccrualSummaryThread updateSalesOrderAccrualSummaryThread = null;

	private EscapeDialog dialog;
	private JProgressBar progressBar;
	private JLabel progressLabel;

	/**
	 * Blocks until the modal dialog is disposed; if counting fails, the error is shown and nothing
	 * is rebuilt.
	 */
	UpdateSalesOrderAccrualSummary() {
		// get the number of records to be processed.
		try {
			init();
		} catch (Exception e) {
			JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
			return;
		}

		progressDialog();
	}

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
		dialog = new EscapeDialog(Params.frame, "Update Sales Order Accrual Summary", true);
		dialog.addWindowListener(
				new WindowAdapter() {
					// The thread is fired off once the modal dialog is showing, so it can close it.
					public void windowOpened(WindowEvent e) {
						updateSalesOrderAccrualSummaryThread = new UpdateSalesOrderAccrualSummaryThread();
						updateSalesOrderAccrualSummaryThread.start();
					}
					// Only sets the cancel flag; the thread stops after it commits the accrual in
					// hand.
					public void windowClosing(WindowEvent e) {
						if (updateSalesOrderAccrualSummaryThread != null) {
							updateSalesOrderAccrualSummaryThread.cancel();
						}
					}
				}
		);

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

		// A dialog taller than the screen is centred as if it were half the screen high, while the
		// dialog keeps its packed size.
		if (dialogSize.height > screenSize.height) {
			dialogSize.height = screenSize.height / 2;
		}
		if (dialogSize.width > screenSize.width) {
			dialogSize.width = screenSize.width;
		}

		dialog.setLocation((screenSize.width - dialogSize.width)/2, (screenSize.height - dialogSize.height) / 2);

		dialog.setVisible(true);
	}

	private void setProgress() {
		// Whole percent of accruals done: 5 of 40 gives 12.5, shown as 13%.
		Double progressPct = new Double(Math.round((((double) itemCount / (double) numberOfItems * 100.0))));
		int progress = progressPct.intValue();
		progressBar.setValue(progress);
		progressBar.setString(progress + "%");

		NumberFormat numberFormat = NumberFormat.getInstance();
		progressLabel.setText("    " + numberFormat.format(itemCount) + " accruals processed [out of " + numberFormat.format(numberOfItems) + "]");
	}

	/**
	 * Shows the failure on the event thread, then disposes the dialog so that the blocked
	 * constructor returns.
	 */
	private void updateSalesOrderAccrualSummaryException(final String exceptionMessage, final String exceptionTitle) {
		EventQueue.invokeLater(
				new Runnable() {
					public void run() {
						JOptionPane.showMessageDialog(Params.frame, exceptionMessage, exceptionTitle, JOptionPane.ERROR_MESSAGE);
						dialog.dispose();
					}
				}
		);
	}

	class UpdateSalesOrderAccrualSummaryThread extends Thread {
		/**
		 * Set false by cancel and read after each commit.
		 */
		private boolean keepRunning = true;

		/**
		 * Disposes the dialog on success; a failure, rolled back first if it is an SQL error, is
		 * reported through updateSalesOrderAccrualSummaryException.
		 */
		public void run() {
			try {
				updateSalesOrderAccrualSummary();
				dialog.dispose();
			} catch (Exception e) {
				updateSalesOrderAccrualSummaryException(e.getMessage(), "Error");
			}
		}

		public void cancel() {
			keepRunning = false;
		}

		/**
		 * Each accrual is rebuilt and committed on its own, so a cancel or failure keeps every
		 * accrual done so far.
		 */
		private void updateSalesOrderAccrualSummary() throws Exception {
			try {
				// Every accrual is visited, whatever its status, so stale forecast and invoiced
				// totals are always reset.
				ResultSet resultSet = Params.db_statement2.executeQuery(" select ID from tblAccrual");

				while (resultSet.next()) {
					long accrualID = resultSet.getLong(1);

					// The forecast starts from the indirect accrued totals, the invoiced from 0.
					PreparedStatement statement = Params.db.prepareStatement(" update tblCustomerAccrual set"
						+ "    RetroPerCaseTotalForecast = RetroPerCaseTotal"
						+ ",        FreeStockTotalForecast = FreeStockTotal"
						+ ",        SupplierSupportTotalForecast = SupplierSupportTotal"
						+ ",        FixedFeeTotalForecast = FixedFeeTotal"
						+ ",        RetroPerCaseTotalInvoiced = 0"
						+ ",        FreeStockTotalInvoiced = 0"
						+ ",        SupplierSupportTotalInvoiced = 0"
						+ ",        FixedFeeTotalInvoiced = 0"
						+ " where  AccrualID = ?");
					// Resetting before adding makes a rerun give the same totals instead of
					// doubling them. Rows with no indirect sales get nothing from this copy; their
					// forecast and invoiced amounts are added or inserted below.
					try {
						statement.setLong(1, accrualID);
						statement.executeUpdate();
					} finally {
						statement.close();
					}

					// Retro per case and both % retro on sales totals are retro.
					for (int s = 0; s < sources.length; s++) {
						String[] source = sources[s];
						// The sign is 1 for orders and -1 for credit notes: an order item accrual
						// with retro 10 and a credit note item accrual with retro 4 on the same
						// row key leave 6 added to the forecast retro.
						float sign = Float.parseFloat(source[5]);
						// Built from the fixed names in sources; for credit notes it joins
						// tblCreditNoteItemAccrual to tblCreditNoteItem on CreditNoteID and
						// ItemID, then joins tblCreditNote. Column 4 sums the three retro totals
						// into one retro amount, and the free stock and fixed fee forecasts get
						// nothing from these sources.
						statement = Params.db.prepareStatement(" select " + source[2] + ".CustomerID,"
							+ "        " + source[1] + ".ProductID,"
							+ "        " + source[2] + "." + source[4] + ","
							+ "        " + source[0] + ".RetroPerCaseTotal + " + source[0] + ".PctOnSalesInvoiceTotal + " + source[0] + ".PctOnSalesNetOfDutyTotal,"
							+ "        " + source[0] + ".SupplierSupportTotal"
							+ " from   (" + source[0] + " join " + source[1] + " on"
							+ "     " + source[1] + "." + source[3] + " = " + source[0] + "." + source[3] + " and"
							+ "     " + source[1] + ".ItemID = " + source[0] + ".ItemID) join " + source[2] + " on"
							+ "     " + source[2] + ".ID = " + source[1] + "." + source[3]
							+ " where  " + source[0] + ".AccrualID = ?");
						try {
							statement.setLong(1, accrualID);
							ResultSet resultSet2 = statement.executeQuery();
							while (resultSet2.next()) {
								java.sql.Date accrualDate = resultSet2.getDate(3);
								// Items whose header has no date are skipped, because rows are
								// keyed by date.
								if (accrualDate != null) {
									UpdateCustomerAccruals.addCustomerAccrual(UpdateCustomerAccruals.TOTALS_FORECAST, accrualID,
											resultSet2.getLong(1), resultSet2.getLong(2), accrualDate,
											sign * resultSet2.getFloat(4), 0f, sign * resultSet2.getFloat(5), 0f);
								}
							}
							resultSet2.close();
						} finally {
							statement.close();
						}
					}

					// Invoices count at the end of the period they cover (the invoice date when
					// that is blank), against the accrual's customer.
					statement = Params.db.prepareStatement(" select tblAccrual.CustomerID,"
						+ "        tblAccrualItemInvoice.ProductID,"
						+ "        coalesce(tblAccrualItemInvoice.ToDate, tblAccrualItemInvoice.InvoiceDate),"
						+ "        tblAccrualItem.AccrualType,"
						+ "        tblAccrualItemInvoice.TotalAmount"
						+ " from   (tblAccrualItemInvoice join tblAccrualItem on"
						+ "     tblAccrualItem.AccrualID = tblAccrualItemInvoice.AccrualID and"
						+ "     tblAccrualItem.ItemID = tblAccrualItemInvoice.ItemID) join tblAccrual on"
						+ "     tblAccrual.ID = tblAccrualItemInvoice.AccrualID"
						+ " where  tblAccrualItemInvoice.AccrualID = ?");
					// Each invoice's whole TotalAmount goes to exactly one of the four totals,
					// chosen by its item's accrual type. For a type that none of the tests below
					// names, all four are 0 and addCustomerAccrual writes nothing.
					try {
						statement.setLong(1, accrualID);
						ResultSet resultSet2 = statement.executeQuery();
						while (resultSet2.next()) {
							java.sql.Date accrualDate = resultSet2.getDate(3);
							int accrualType = resultSet2.getInt(4);
							float totalAmount = resultSet2.getFloat(5);
							// Invoices with neither a ToDate nor an InvoiceDate are skipped.
							if (accrualDate != null) {
								// Retro types are retro, POS and fixed fees are fixed fees.
								UpdateCustomerAccruals.addCustomerAccrual(UpdateCustomerAccruals.TOTALS_INVOICED, accrualID,
										resultSet2.getLong(1), resultSet2.getLong(2), accrualDate,
										accrualType == Accrual.accrualType_RETRO_PER_CASE || accrualType == Accrual.accrualType_PCT_RETRO_ON_SALES ? totalAmount : 0f,
										accrualType == Accrual.accrualType_FREE_STOCK ? totalAmount : 0f,
										accrualType == Accrual.accrualType_SUPPLIER_SUPPORT_PER_CASE ? totalAmount : 0f,
										accrualType == Accrual.accrualType_FIXED_FEE || accrualType == Accrual.accrualType_READY_MADE_POS
											|| accrualType == Accrual.accrualType_BESPOKE_POS ? totalAmount : 0f);
							}
						}
						resultSet2.close();
					} finally {
						statement.close();
					}

					// Drops rows whose twelve totals all ended at 0.
					UpdateCustomerAccruals.deleteEmptyCustomerAccruals(accrualID);

					// Committed per accrual, so the rollback in the catch undoes only the accrual
					// in hand.
					Params.db.commit();

					// Counted after the commit, so the label shows accruals actually saved.
					itemCount++;
					setProgress();

					// Cancel is honoured only between accruals.
					if (!keepRunning) {
						break;
					}

					// Sleeps for the shortest time Thread.sleep allows, giving other threads a
					// turn.
					sleep(0,1);
				}
				resultSet.close();
			} catch (SQLException ex) {
				try {
					Params.db.rollback();
				} catch (SQLException ex2) {
				}
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}
		}
	}
}
