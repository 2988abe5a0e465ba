package com.welrira.hsl;

import com.welrira.textfields.AutoCompleteComboBox;
import com.welrira.utils.EscapeDialog;
import com.welrira.utils.StringManager;
import com.standbysoft.component.date.swing.JDatePicker;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.border.EmptyBorder;
import org.jdesktop.jdic.desktop.Desktop;

public class ExportCustomerPLToExcel {
	private String reportTitle = "Customer P&L Report";
	private int numberOfRecords = 0, recordCount = 0;
	private EscapeDialog dialog;
	private JProgressBar progressBar;
	private JLabel progressLabel;
	private JDatePicker dateFromParam, dateToParam;
	private AutoCompleteComboBox customerGroupParam = new AutoCompleteComboBox(new Vector());
	private AutoCompleteComboBox customerParam = new AutoCompleteComboBox(new Vector());

	private Vector<Integer> customerGroupIDs = new Vector<Integer>();
	private Vector<String> customerGroupNames = new Vector<String>();
	private Vector<Integer> customerIDs = new Vector<Integer>();
	private Vector<String> customerNames = new Vector<String>();

	private JButton start = new JButton("Start"),
			cancel = new JButton("Cancel");

	private File exportFile = null;
	private WriteFileThread writeFileThread = null;
	private boolean restrictCustomerPLReportBySalesRep = false;

	public ExportCustomerPLToExcel() {
		// get relevant user's access rights
		// ---------------------------------
		try {
			checkAccessRights();
			// checkAccessRights must run before getCustomers, because the customer query reads
			// restrictCustomerPLReportBySalesRep to decide whether to filter by sales rep.
			getCustomerGroups();
			getCustomers();
		} catch (Exception ex) {
			// A load failure is only reported; the dialog is still built and shown with whatever
			// lists were filled.
			JOptionPane.showMessageDialog(Params.frame, ex.getMessage(),
					"Error", JOptionPane.ERROR_MESSAGE);
		}
		// The dialog is modal, so this call blocks the constructor until the dialog is closed.
		createDialog();
	}

	private void createDialog() {
		dialog = new EscapeDialog(Params.frame, reportTitle, true);
		dialog.addWindowListener(new java.awt.event.WindowAdapter() {
			@Override
			public void windowOpened(java.awt.event.WindowEvent event) {
			}

			@Override
			public void windowClosing(WindowEvent e) {
				// Closing the window stops a running export; both closing and closed call cancel,
				// so cancel may run twice.
				if (writeFileThread != null)
					writeFileThread.cancel();
			}

			@Override
			public void windowClosed(WindowEvent e) {
				if (writeFileThread != null)
					writeFileThread.cancel();
			}
		});

		dateFromParam = new JDatePicker() {
			@Override
			public void commitEdit() {
				if (!dateModel.isSet(Calendar.MONTH))
					try {
						// If only the day was typed, fill month and year from the current date
						// before super.commitEdit() so the partial entry still parses; a failed
						// set is ignored and the entry is left as typed.
						dateModel.set(Calendar.MONTH,
								(Params.getCurrentDate()
										.get(Calendar.MONTH)));
					} catch (Exception ex) {
					}
				if (!dateModel.isSet(Calendar.YEAR))
					try {
						dateModel.set(Calendar.YEAR,
								(Params.getCurrentDate()
										.get(Calendar.YEAR)));
					} catch (Exception ex) {
					}
				super.commitEdit();
			}
		};
		dateFromParam.setPreferredSize(new Dimension(110, 20));
		dateFromParam.setEditable(true);
		dateFromParam.setSelectedDate(null);

		dateToParam = new JDatePicker() {
			@Override
			public void commitEdit() {
				if (!dateModel.isSet(Calendar.MONTH))
					try {
						dateModel.set(Calendar.MONTH,
								(Params.getCurrentDate()
										.get(Calendar.MONTH)));
					} catch (Exception ex) {
					}
				if (!dateModel.isSet(Calendar.YEAR))
					try {
						dateModel.set(Calendar.YEAR,
								(Params.getCurrentDate()
										.get(Calendar.YEAR)));
					} catch (Exception ex) {
					}
				super.commitEdit();
			}
		};
		dateToParam.setPreferredSize(new Dimension(110, 20));
		dateToParam.setEditable(true);
		dateToParam.setSelectedDate(null);

		customerGroupParam.setEditable(true);
		customerGroupParam.setBackground(Color.white);
		customerGroupParam.setFont(customerGroupParam.getFont().deriveFont(
				Font.PLAIN));
		customerGroupParam.setStrict(true);

		customerParam.setEditable(true);
		customerParam.setBackground(Color.white);
		customerParam.setFont(customerParam.getFont()
				.deriveFont(Font.PLAIN));
		customerParam.setStrict(true);

		progressBar = new JProgressBar(JProgressBar.HORIZONTAL, 0, 100);
		progressBar.setPreferredSize(new Dimension(800, 25));
		progressBar.setStringPainted(true);

		progressLabel = new JLabel(" ");
		progressLabel.setFont(progressLabel.getFont().deriveFont(Font.PLAIN));
		progressLabel.setForeground(Color.black);

		start.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				try {
					// Buttons are switched before the export starts; if validation throws, the
					// catch switches them back.
					start.setEnabled(false);
					cancel.setEnabled(true);
					startExport();
				} catch (Exception ex) {
					start.setEnabled(true);
					cancel.setEnabled(false);
					JOptionPane.showMessageDialog(Params.frame, ex
							.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
				}
			}
		});

		cancel.setEnabled(false);
		cancel.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				// Cancel is enabled only after Start has created writeFileThread, so the field is
				// set when this runs.
				writeFileThread.cancel();
			}
		});

		JPanel datePanel = new JPanel();
		datePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		datePanel.add(dateFromParam);
		datePanel.add(new JLabel("    To: "));
		datePanel.add(dateToParam);

		JPanel customerGroupPanel = new JPanel();
		customerGroupPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		customerGroupPanel.add(customerGroupParam);

		JPanel customerPanel = new JPanel();
		customerPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		customerPanel.add(customerParam);

		JPanel labelsPanel = new JPanel();
		labelsPanel.setLayout(new GridLayout(3, 0, 0, 7));
		labelsPanel.add(new JLabel("Date from: "));
		labelsPanel.add(new JLabel("Customer group: "));
		labelsPanel.add(new JLabel("Customer: "));

		JPanel fieldsPanel = new JPanel();
		fieldsPanel.setLayout(new GridLayout(3, 0, 0, 3));
		fieldsPanel.add(datePanel);
		fieldsPanel.add(customerGroupPanel);
		fieldsPanel.add(customerPanel);

		JPanel paramsPanel = new JPanel();
		paramsPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		paramsPanel.add(labelsPanel);
		paramsPanel.add(fieldsPanel);

		JPanel progressPanel = new JPanel();
		progressPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 5));
		progressPanel.add(progressBar);

		JPanel labelPanel = new JPanel();
		labelPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		labelPanel.add(progressLabel);

		Box detailBox = Box.createVerticalBox();

		Box paramBox = Box.createHorizontalBox();
		Box progressBox = Box.createHorizontalBox();
		Box labelBox = Box.createHorizontalBox();

		paramBox.add(paramsPanel);
		progressBox.add(progressPanel);
		labelBox.add(labelPanel);

		detailBox.add(Box.createVerticalStrut(10));
		detailBox.add(paramBox);
		detailBox.add(Box.createVerticalStrut(10));
		detailBox.add(progressBox);
		detailBox.add(Box.createVerticalStrut(10));
		detailBox.add(labelBox);

		detailBox.setBorder(
				new EmptyBorder(5, 5, 0, 5));

		JPanel controlPanel = new JPanel();
		controlPanel.setLayout(new GridLayout(2, 0, 0, 10));
		controlPanel.add(start);
		controlPanel.add(cancel);
		controlPanel.setBorder(
				new EmptyBorder(65, 0, 35, 5));

		dialog.getContentPane().add(detailBox, BorderLayout.CENTER);
		dialog.getContentPane().add(controlPanel, BorderLayout.EAST);
		dialog.pack();
		java.awt.Dimension screenSize =
				java.awt.Toolkit.getDefaultToolkit().getScreenSize();
		java.awt.Dimension dialogSize = dialog.getSize();
		// A dialog taller than the screen is centred as if half the screen height; a wider one as
		// if full width. Only the position uses this, the size is not changed.
		if (dialogSize.height > screenSize.height)
			dialogSize.height = screenSize.height / 2;
		if (dialogSize.width > screenSize.width)
			dialogSize.width = screenSize.width;
		dialog.setLocation((screenSize.width - dialogSize.width) / 2,
				(screenSize.height - dialogSize.height) / 2);
		dialog.setVisible(true);
	}

	private void checkAccessRights() throws Exception {
		try {
			// With security off, or for the SYSTEM user, the restriction flag keeps its default of
			// false.
			if (Params.securityEnabled) {
				/*
				 * This subroutine retrieves the given user's rights relevant for
				 * this screen
				 */
				if (!Params.userID.equals("SYSTEM")) {
					// SQL select data files and columns
					// ---------------------------------
					String query =
							" select RestrictCustomerPLReportBySalesRep" +
									" from   tblAccessRights" +
									" where  UserID = '" + StringManager.SQLStringFormat(Params.userID) + "'";

					ResultSet resultSet = Params.db_statement.executeQuery(query);
					// If the user has no access rights row, the flag is left unchanged.
					if (resultSet.next()) {
						String restCustomerPLReportBySalesRep = resultSet.getString(1);
						// Only the exact value "T" turns the restriction on; null or any other
						// value turns it off.
						if (restCustomerPLReportBySalesRep != null &&
								restCustomerPLReportBySalesRep.equals("T"))
							restrictCustomerPLReportBySalesRep = true;
						else
							restrictCustomerPLReportBySalesRep = false;
					}
					resultSet.close();
				}
			}
		} catch (SQLException ex) {
			throw new Exception(ex.getMessage() + " [" +
					ex.getSQLState() + "] Database error code:" +
					ex.getErrorCode());
		}
	}

	/**
	 * Returns the ID at the same index as the name; if the name is not in the list the Integer
	 * stays null and unboxing it to int throws NullPointerException.
	 */
	private int getCustomerGroupID(String customerGroupName) {
		Integer customerGroupID = null;
		int i = customerGroupNames.indexOf(customerGroupName);
		if (i >= 0)
			customerGroupID = customerGroupIDs.elementAt(i);
		return customerGroupID;
	}

	private void getCustomerGroups() throws Exception {
		customerGroupIDs.removeAllElements();
		customerGroupNames.removeAllElements();

		// Index 0 is a blank entry mapped to ID 0, so an empty combo box selection resolves to ID
		// 0 rather than to no match.
		customerGroupIDs.addElement(new Integer(0));
		customerGroupNames.addElement("");

		String query =
				" select ID,\t" +
						" Name from\t" +
						" tblCustomerGroup order by Name";

		try {
			// get existing details
			// --------------------
			ResultSet resultSet = Params.db_statement.executeQuery(query);
			while (resultSet.next()) {
				int customerGroupID = resultSet.getInt(1);
				String customerGroupName = resultSet.getString(2);
				// A null name is kept as null in the list, still paired with its ID.
				if (customerGroupName != null)
					customerGroupName = customerGroupName.trim();
				customerGroupIDs.addElement(new Integer(customerGroupID));
				customerGroupNames.addElement(customerGroupName);
			}
			resultSet.close();
		} catch (SQLException ex) {
			throw new Exception(ex.getMessage() + " [" +
					ex.getSQLState() + "] Database error code:" +
					ex.getErrorCode());
		}

		customerGroupParam.setDataList(customerGroupNames);
		customerGroupParam.setPreferredSize(new Dimension(200, 20));
	}

	/**
	 * Same index lookup as for groups: an unknown name leaves the Integer null, and the unboxing
	 * return throws NullPointerException.
	 */
	private int getCustomerID(String customerName) {
		Integer customerID = null;
		int i = customerNames.indexOf(customerName);
		if (i >= 0)
			customerID = customerIDs.elementAt(i);
		return customerID;
	}

	private void getCustomers() throws Exception {
		customerIDs.removeAllElements();
		customerNames.removeAllElements();

		// Index 0 is a blank entry mapped to ID 0, so an empty selection resolves to ID 0; the
		// names and IDs vectors must stay in step by index.
		customerIDs.addElement(new Integer(0));
		customerNames.addElement("");

		String query =
				" select tblCustomer.ID," +
						"\t tblCustomer.TradingName," +
						"        tblAddress.Line1," +
						"        tblAddress.Line2," +
						"        tblAddress.Line3," +
						"        tblAddress.Town," +
						"        tblAddress.County," +
						"        tblAddress.Postcode," +
						"        tblAddress.Country" +
						" from   tblCustomer left join tblAddress on" +
						"     tblAddress.ID = tblCustomer.AddressID";

		// When restricted, only customers whose SalesRep equals the current user ID are listed.
		if (restrictCustomerPLReportBySalesRep)
			query +=
					" where  tblCustomer.SalesRep = '" + StringManager.SQLStringFormat(Params.userID) + "'";

		query +=
				" order by tblCustomer.TradingName";

		try {
			ResultSet resultSet = Params.db_statement.executeQuery(query);
			while (resultSet.next()) {
				int customerID = resultSet.getInt(1);
				// construct customer name
				// -----------------------
				String customerName = resultSet.getString(2);
				String addressLine1 = resultSet.getString(3);
				// Columns 4, 5, 7 and 9 are read but not used in the displayed name.
				resultSet.getString(4);
				resultSet.getString(5);
				String addressTown = resultSet.getString(6);
				resultSet.getString(7);
				String addressPostcode = resultSet.getString(8);
				resultSet.getString(9);

				// Rows with a null trading name are skipped, so no ID is stored without a matching
				// name.
				if (customerName != null) {
					customerName = Params.getCustomerName(
							customerName.trim(), addressLine1, addressTown, addressPostcode);

					customerIDs.addElement(new Integer(customerID));
					customerNames.addElement(customerName);
				}
			}
			resultSet.close();
		} catch (SQLException ex) {
			throw new Exception(ex.getMessage() + " [" +
					ex.getSQLState() + "] Database error code:" +
					ex.getErrorCode());
		}

		customerParam.setDataList(customerNames);
		customerParam.setPreferredSize(new Dimension(700, 20));
	}

	private void startExport() throws Exception {
		// Both dates are required; the first missing one gets focus and its message is shown by
		// the Start handler.
		if (dateFromParam.getSelectedDate() == null) {
			dateFromParam.requestFocus();
			throw new Exception("Enter a from date");
		} else if (dateToParam.getSelectedDate() == null) {
			dateToParam.requestFocus();
			throw new Exception("Enter a to date");
		}

		// The export runs on its own thread so the dialog stays responsive; a new thread is made
		// per start.
		writeFileThread = new WriteFileThread();
		writeFileThread.start();
	}

	private void setProgress() {
		// Percent is rounded to a whole number, e.g. 37 of 120 records gives 30.8, shown as 31%.
		// With numberOfRecords at zero the division gives NaN, which intValue turns into 0.
		Double progressPct =
				new Double(Math.round(
						((double) recordCount / (double) numberOfRecords) * 100D));
		int progress = progressPct.intValue();
		progressBar.setValue(progress);
		progressBar.setString(progress + "%");
		java.text.NumberFormat numberFormat = java.text.NumberFormat.getInstance();
		progressLabel.setText(
				"    " + numberFormat.format(recordCount) + " records exported" +
						" [out of " + numberFormat.format(numberOfRecords) + "]");
	}

	private void exportComplete() {
		try {
			Desktop.open(exportFile);
		} catch (Exception ex) {
			JOptionPane.showMessageDialog(Params.frame, ex.getMessage(),
					"Error", JOptionPane.ERROR_MESSAGE);
		}
	}

	public void threadException(final String exceptionMessage,
								final String exceptionTitle) {
		// Called from the worker thread, so the message box is posted to the Swing event thread.
		java.awt.EventQueue.invokeLater(new Runnable() {
			public void run() {
				JOptionPane.showMessageDialog(Params.frame, exceptionMessage,
						exceptionTitle, JOptionPane.ERROR_MESSAGE);
			}
		});
	}

	class WriteFileThread extends Thread {
		private boolean keepRunning = true;

	}

}
