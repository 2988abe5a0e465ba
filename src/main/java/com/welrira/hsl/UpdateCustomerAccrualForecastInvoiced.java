/*
 * Zeroes the eight forecast and invoiced totals on the customer accrual rows of every accrual, one
 * accrual at a time, behind a modal progress dialog. The constructor counts all accruals, creates
 * the worker and opens the dialog; opening the dialog starts the worker and closing it asks the
 * worker to stop. The worker reads every accrual ID, clears the matching tblCustomerAccrual rows,
 * and commits and refreshes progress after each one. When it finishes it disposes the dialog, or
 * it first shows the error message.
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
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.NumberFormat;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

class UpdateCustomerAccrualForecastInvoiced {
	private int numberOfItems = 0;
	private int itemCount = 0;
	/**
	 * With 1, each accrual's update is committed and the progress refreshed right after it, so a
	 * cancel or failure leaves at most the current accrual uncommitted.
	 */
	private int commitRate = 1;
	
	private UpdateCustomerAccrualForecastInvoicedThread updateCustomerAccrualForecastInvoicedThread = null;
	
	private EscapeDialog dialog;
	private JProgressBar progressBar;
	private JLabel progressLabel;

	
	/**
	 * The thread is started once the modal dialog has opened, because setVisible blocks here
	 * until the worker disposes it.
	 */
	UpdateCustomerAccrualForecastInvoiced() throws Exception {
		// get the number of records to be processed.
		try {
			init();
		} catch (Exception e) {
			throw e;
		}
		
		// fire off thread
		updateCustomerAccrualForecastInvoicedThread = new UpdateCustomerAccrualForecastInvoicedThread();
		
		progressDialog();
	}
	
	private void init() throws Exception {
		// Counts every accrual with no filter, matching the worker's unfiltered select of IDs.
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
					public void windowOpened(WindowEvent e) {
						updateCustomerAccrualForecastInvoicedThread.start();
					}
					
					public void windowClosing(WindowEvent e) {
						if (updateCustomerAccrualForecastInvoicedThread != null) {
							// Only sets the flag; the worker finishes and commits the current
							// accrual before stopping.
							updateCustomerAccrualForecastInvoicedThread.cancel();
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
		
		// The clamped size is used only to centre the dialog, which keeps its packed size.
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
		// Example: 3 of 8 accruals gives 37.5, rounded to 38%. With no accruals, NaN rounds to 0.
		Double progressPct = new Double(Math.round((((double) itemCount / (double) numberOfItems * 100.0))));
		int progress = progressPct.intValue();
		progressBar.setValue(progress);
		progressBar.setString(progress + "%");
		
		NumberFormat numberFormat = NumberFormat.getInstance();
		progressLabel.setText("    " + numberFormat.format(itemCount) + " items processed [out of " + numberFormat.format(numberOfItems) + "]");
	}
	
	private void updateCustomerAccrualForecastInvoicedException(final String exceptionMessage, final String exceptionTitle) {
		EventQueue.invokeLater(
				new Runnable() {
					public void run() {
						JOptionPane.showMessageDialog(Params.frame, exceptionMessage, exceptionTitle, JOptionPane.ERROR_MESSAGE);
						// Disposing after the modal message is dismissed ends the constructor's
						// blocked setVisible.
						dialog.dispose();
					}
				}
		);
	}
	
	class UpdateCustomerAccrualForecastInvoicedThread extends Thread {
		private boolean keepRunning = true;
		
		public void run() {
			try {
				updateCustomerAccrualForecastInvoiced();
				dialog.dispose();
			} catch (Exception e) {
				updateCustomerAccrualForecastInvoicedException(e.getMessage(), "Error");
			}
		}
		
		public void cancel() {
			keepRunning = false;
		}
		
		private void updateCustomerAccrualForecastInvoiced() throws Exception {
			int commitCount = 0;
						
			String query = " select ID"
				+ " from   tblAccrual";
			
			try {
				// db_statement2 keeps this result set open while db_statement runs the updates,
				// because a new query on the same Statement would close it.
				ResultSet resultSet = Params.db_statement2.executeQuery(query);
								
				while (resultSet.next()) {
					long accrualID = resultSet.getLong(1);
																				
					// An accrual with no customer accrual rows updates nothing but is still
					// counted.
					String update = " update tblCustomerAccrual set"
						+ "    RetroPerCaseTotalForecast = 0"
						+ ",        FreeStockTotalForecast = 0"
						+ ",        SupplierSupportTotalForecast = 0"
						+ ",        FixedFeeTotalForecast = 0"
						+ ",        RetroPerCaseTotalInvoiced = 0"
						+ ",        FreeStockTotalInvoiced = 0"
						+ ",        SupplierSupportTotalInvoiced = 0"
						+ ",        FixedFeeTotalInvoiced = 0"
						+ " where  AccrualID = " + accrualID;
									
					Params.db_statement.executeUpdate(update);
					
					itemCount++;
					commitCount++;
					
					if (commitCount == commitRate) {
						Params.db.commit();
						
						setProgress();
						
						commitCount = 0;
					}
									
					if (!keepRunning) {
						break;
					}
					
					// An interrupt here throws InterruptedException, which is not a SQLException,
					// so it skips the rollback below and goes straight to run.
					sleep(0,1);
				}
				resultSet.close();
								
				// With a commit rate of 1 every row is already committed inside the loop, so this
				// final commit finds nothing pending.
				Params.db.commit();
			} catch (SQLException ex) {
				try {
					// A failed rollback is ignored so that the original SQL error is the one
					// reported.
					Params.db.rollback();
				} catch (SQLException ex2) {
				}
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}
			
			// The final refresh shows every accrual or the count reached when the run was
			// cancelled.
			setProgress();
		}
	}
}
