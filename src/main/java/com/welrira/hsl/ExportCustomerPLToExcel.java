/*
 * Builds a customer profit-and-loss workbook from the sales order lines in a chosen date range,
 * optionally narrowed to one customer group or one customer, and opens it unless the run is
 * cancelled. The constructor reads the user's sales-rep restriction, then loads the group and
 * customer lists, and then shows a dialog whose Start button checks both dates and launches
 * WriteFileThread. That thread counts the matching lines for the progress bar and then walks the
 * ordered sales lines as a control-break report. It writes per-product average rows, customer SUM
 * formulas, supplying-wholesaler sections, marketing invoices, POS orders and group totals as
 * Excel formula strings. The dialog widgets, the parallel ID/name vectors and the progress
 * counters are shared between the event thread and the worker.
 */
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
import com.welrira.textfields.LightDateField;
import java.io.FileOutputStream;
import java.sql.PreparedStatement;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.xssf.usermodel.XSSFCell;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFDataFormat;
import org.apache.poi.xssf.usermodel.XSSFFont;
import org.apache.poi.xssf.usermodel.XSSFPrintSetup;
import org.apache.poi.xssf.usermodel.XSSFRichTextString;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * Exports the customer P&L report to an Excel workbook. The background writer thread builds the
 * sheet row by row from the sales, purchase, marketing invoice and POS order data, and writes the file.
 */
public class ExportCustomerPLToExcel {
	/**
	 * Serves three purposes: the dialog title, the first text of the workbook's title row, and the
	 * argument Params.getReportFile uses to choose the export file.
	 */
	private String reportTitle = "Customer P&L Report";
	/**
	 * numberOfRecords is filled by init's count query and is the divisor in setProgress.
	 * recordCount grows by one for each main-query line that createFile handles.
	 */
	private int numberOfRecords = 0, recordCount = 0;
	private EscapeDialog dialog;
	private JProgressBar progressBar;
	private JLabel progressLabel;
	/**
	 * Read again by init, createFile and supplyingWholesalerOrders each time they build query date
	 * bounds. getText on these pickers also supplies the dates shown in the sheet's title row.
	 */
	private JDatePicker dateFromParam, dateToParam;
	/**
	 * Both combo boxes start with empty lists and are filled by getCustomerGroups and
	 * getCustomers. Their index 0 is the blank placeholder, and the report queries add a filter
	 * only when the selected index is above 0.
	 */
	private AutoCompleteComboBox customerGroupParam = new AutoCompleteComboBox(new Vector());
	private AutoCompleteComboBox customerParam = new AutoCompleteComboBox(new Vector());

	/**
	 * Parallel vectors: the ID at position i belongs to the name at position i. Position 0 holds 0
	 * and "" so that the combo's blank first entry maps to "no group". getCustomerGroupID maps a
	 * selected name back to its ID through indexOf.
	 */
	private Vector<Integer> customerGroupIDs = new Vector<Integer>();
	private Vector<String> customerGroupNames = new Vector<String>();
	/**
	 * Same parallel layout for customers, with display names built by Params.getCustomerName. When
	 * two customers share a display name, indexOf finds the first, so both names map to the first
	 * ID.
	 */
	private Vector<Integer> customerIDs = new Vector<Integer>();
	private Vector<String> customerNames = new Vector<String>();

	/**
	 * Start is disabled and Cancel enabled while an export runs. The Start listener and
	 * WriteFileThread.run switch them back when starting or running fails.
	 */
	private JButton start = new JButton("Start"),
			cancel = new JButton("Cancel");

	/**
	 * Set by createFile from Params.getReportFile before any rows are built. exportComplete later
	 * opens the same file.
	 */
	private File exportFile = null;
	/**
	 * Holds the most recent worker, or null before the first Start. The window listener and the
	 * Cancel button reach the running export only through this field.
	 */
	private WriteFileThread writeFileThread = null;
	/**
	 * Set by checkAccessRights. When true, the customer list, the count query and the main report
	 * query are limited to customers whose SalesRep equals Params.userID.
	 */
	private boolean restrictCustomerPLReportBySalesRep = false;

	/**
	 * checkAccessRights must run before getCustomers, because the restriction flag it sets changes
	 * the customer query. Any failure is shown, and the dialog is still built with whatever lists
	 * were loaded so far.
	 */
	public ExportCustomerPLToExcel() {
		// get relevant user's access rights
		// ---------------------------------
		try {
			checkAccessRights();
			getCustomerGroups();
			getCustomers();
		} catch (Exception ex) {
			JOptionPane.showMessageDialog(Params.frame, ex.getMessage(),
					"Error", JOptionPane.ERROR_MESSAGE);
		}
		createDialog();
	}

	/**
	 * Builds the parameter, progress and button panels, centres the dialog on screen and makes it
	 * visible. Building the dialog is part of constructing this object.
	 */
	private void createDialog() {
		dialog = new EscapeDialog(Params.frame, reportTitle, true);
		// Closing or closed events only set the worker's stop flag. The worker tests that flag
		// after each main-query line, so the work already in progress finishes its current step.
		dialog.addWindowListener(new java.awt.event.WindowAdapter() {
			@Override
			public void windowOpened(java.awt.event.WindowEvent event) {
			}

			@Override
			public void windowClosing(WindowEvent e) {
				if (writeFileThread != null)
					writeFileThread.cancel();
			}

			@Override
			public void windowClosed(WindowEvent e) {
				if (writeFileThread != null)
					writeFileThread.cancel();
			}
		});

		// When the typed date has no month or year set, commitEdit takes them from
		// Params.getCurrentDate before committing, so a partly typed date lands in the current
		// month and year. A failure while setting a field is ignored and the commit still goes
		// ahead.
		dateFromParam = new JDatePicker() {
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
		dateFromParam.setPreferredSize(new Dimension(110, 20));
		dateFromParam.setEditable(true);
		// The picker starts with no date. startExport refuses to run while either picker is still
		// null.
		dateFromParam.setSelectedDate(null);

		// Same completion of a missing month or year as the from-date picker, using
		// Params.getCurrentDate.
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

		// The range 0 to 100 matches the whole-number percentage that setProgress computes.
		progressBar = new JProgressBar(JProgressBar.HORIZONTAL, 0, 100);
		progressBar.setPreferredSize(new Dimension(800, 25));
		progressBar.setStringPainted(true);

		progressLabel = new JLabel(" ");
		progressLabel.setFont(progressLabel.getFont().deriveFont(Font.PLAIN));
		progressLabel.setForeground(Color.black);

		// The buttons are switched before startExport runs, so a missing-date exception is the
		// only path that has to restore them. The exception's message ("Enter a from date" or
		// "Enter a to date") is what the user sees.
		start.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				try {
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
		// Cancel only clears the worker's keepRunning flag. The loop stops at its next check, the
		// rows written so far are still totalled and saved, and only the automatic opening of the
		// file is skipped.
		cancel.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent ae) {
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
		// The labels grid and the fields grid both have three rows, so each label lines up with
		// its field row when the two sit side by side in paramsPanel.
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
		// Start and Cancel are stacked in a two-row grid on the east side. The top and bottom
		// padding place them level with the parameter area.
		controlPanel.setLayout(new GridLayout(2, 0, 0, 10));
		controlPanel.add(start);
		controlPanel.add(cancel);
		controlPanel.setBorder(
				new EmptyBorder(65, 0, 35, 5));

		dialog.getContentPane().add(detailBox, BorderLayout.CENTER);
		dialog.getContentPane().add(controlPanel, BorderLayout.EAST);
		dialog.pack();
		// A packed size taller than the screen is cut to half the screen height, and a size wider
		// than the screen is cut to the screen width. The dialog is then centred: for example, a
		// 600-pixel-high dialog on a 1080-pixel screen gets its top at 240.
		java.awt.Dimension screenSize =
				java.awt.Toolkit.getDefaultToolkit().getScreenSize();
		java.awt.Dimension dialogSize = dialog.getSize();
		if (dialogSize.height > screenSize.height)
			dialogSize.height = screenSize.height / 2;
		if (dialogSize.width > screenSize.width)
			dialogSize.width = screenSize.width;
		dialog.setLocation((screenSize.width - dialogSize.width) / 2,
				(screenSize.height - dialogSize.height) / 2);
		dialog.setVisible(true);
	}

	/**
	 * The flag is looked up only when Params.securityEnabled is true and the user is not "SYSTEM".
	 * In every other case, and when the user has no tblAccessRights row,
	 * restrictCustomerPLReportBySalesRep stays false.
	 */
	private void checkAccessRights() throws Exception {
		try {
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

					// The user ID passes through StringManager.SQLStringFormat before it is placed
					// inside the quoted literal. Only the first returned row is read.
					ResultSet resultSet = Params.db_statement.executeQuery(query);
					if (resultSet.next()) {
						// Only the exact value "T" turns the restriction on. Null or any other
						// text turns it off.
						String restCustomerPLReportBySalesRep = resultSet.getString(1);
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
			// The SQLException is wrapped in a plain Exception with its SQL state and vendor error
			// code added. The constructor shows that message in an error dialog.
			throw new Exception(ex.getMessage() + " [" +
					ex.getSQLState() + "] Database error code:" +
					ex.getErrorCode());
		}
	}

	/**
	 * Finds the name's position in customerGroupNames and returns the ID at the same position in
	 * customerGroupIDs. It relies on the name being one loaded by getCustomerGroups.
	 */
	private int getCustomerGroupID(String customerGroupName) {
		Integer customerGroupID = null;
		int i = customerGroupNames.indexOf(customerGroupName);
		if (i >= 0)
			customerGroupID = customerGroupIDs.elementAt(i);
		return customerGroupID;
	}

	/**
	 * Rebuilds the group vectors from scratch: first the placeholder, then every tblCustomerGroup
	 * row ordered by name. It then hands the names to the combo box and sizes it.
	 */
	private void getCustomerGroups() throws Exception {
		customerGroupIDs.removeAllElements();
		customerGroupNames.removeAllElements();

		// The placeholder pair keeps combo index 0 for "all groups", so real groups start at index
		// 1, which is what the getSelectedIndex() > 0 checks rely on.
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
				// Names are trimmed before they are stored. indexOf later compares against these
				// stored strings, so the trimmed text is what a selection must match.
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
	 * Works like getCustomerGroupID, over customerNames and customerIDs.
	 */
	private int getCustomerID(String customerName) {
		Integer customerID = null;
		int i = customerNames.indexOf(customerName);
		if (i >= 0)
			customerID = customerIDs.elementAt(i);
		return customerID;
	}

	/**
	 * Rebuilds the customer vectors with a placeholder at index 0, then customers ordered by
	 * trading name, restricted to the user's own customers when the sales-rep flag is set.
	 */
	private void getCustomers() throws Exception {
		customerIDs.removeAllElements();
		customerNames.removeAllElements();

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

		// The sales-rep condition is added before "order by", which must stay last in the query
		// text.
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
				resultSet.getString(4);
				resultSet.getString(5);
				String addressTown = resultSet.getString(6);
				resultSet.getString(7);
				String addressPostcode = resultSet.getString(8);
				resultSet.getString(9);

				// Customers with a null trading name are left out of both vectors, so they cannot
				// be picked as a filter.
				if (customerName != null) {
					// The display name comes from Params.getCustomerName, given the trimmed
					// trading name and three address parts. This display name is the string that
					// getCustomerID later matches with indexOf.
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

	/**
	 * Checks that both pickers hold a date, moving focus to the first empty one and throwing its
	 * message for the Start listener to show. Every successful call creates and starts a new
	 * WriteFileThread and stores it in writeFileThread.
	 */
	private void startExport() throws Exception {
		if (dateFromParam.getSelectedDate() == null) {
			dateFromParam.requestFocus();
			throw new Exception("Enter a from date");
		} else if (dateToParam.getSelectedDate() == null) {
			dateToParam.requestFocus();
			throw new Exception("Enter a to date");
		}

		writeFileThread = new WriteFileThread();
		writeFileThread.start();
	}

	/**
	 * Turns the counters into a rounded whole percentage for the bar and a text summary for the
	 * label. For example, 37 of 120 gives 0.3083 × 100 = 30.83, which rounds to 31, so the bar
	 * shows "31%" and the label shows "37 records exported [out of 120]". It is called from the
	 * worker thread after each line.
	 */
	private void setProgress() {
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

	/**
	 * Opens the finished file through JDIC's Desktop. createFile calls this only when the export
	 * was not cancelled, and any failure is shown in an error dialog.
	 */
	private void exportComplete() {
		try {
			Desktop.open(exportFile);
		} catch (Exception ex) {
			JOptionPane.showMessageDialog(Params.frame, ex.getMessage(),
					"Error", JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Posts the error dialog to the AWT event thread with invokeLater, so the worker can report a
	 * failure without building Swing components itself. The parameters are final so that the
	 * anonymous Runnable can read them.
	 */
	public void threadException(final String exceptionMessage,
								final String exceptionTitle) {
		java.awt.EventQueue.invokeLater(new Runnable() {
			public void run() {
				JOptionPane.showMessageDialog(Params.frame, exceptionMessage,
						exceptionTitle, JOptionPane.ERROR_MESSAGE);
			}
		});
	}

	/**
	 * Running total for one POS kit, used when the POS orders of related customers are merged per
	 * kit for a group summary. kitID is the merge key, and quantity and totalAmount grow through
	 * the setters each time the same kit appears again.
	 */
	private class POSKit
	{
		private long kitID;
		private String kitName;
		private int quantity;
		private float totalAmount;
	
		/**
		 * Leaves every field at its default of zero or null.
		 */
		POSKit()
		{
		}

		POSKit(long kitID, String kitName, int quantity, float totalAmount)
		{
			this.kitID=kitID;
			this.kitName=kitName;
			this.quantity=quantity;
			this.totalAmount=totalAmount;
		}
		public long getKitID()
		{
			return kitID;
		}
		public String getKitName()
		{
			return kitName;
		}
		public int getQuantity()
		{
			return quantity;
		}
		public float getTotalAmount()
		{
			return totalAmount;
		}
		public void setQuantity(int quantity)
		{
			this.quantity=quantity;
		}
		public void setTotalAmount(float totalAmount)
		{
			this.totalAmount=totalAmount;
		}
	}

    /**
     * Creates the file in a separate thread.
     */
	class WriteFileThread extends Thread {
		/**
		 * Cleared by cancel() from the event thread. createFile and supplyingWholesalerOrders test
		 * it after each main-query line, and createFile opens the finished file only while it is
		 * still true.
		 */
		private boolean keepRunning = true;

        // Excel file data writing objects
        private XSSFWorkbook workBook = null;
        /**
         * A single sheet is used for the whole report. row is the row being written, and every
         * writing step in createFile and supplyingWholesalerOrders reassigns it through createRow.
         */
        private XSSFSheet workSheet = null;
        private XSSFRow row = null;

        // Style objects
        private XSSFFont titleFont = null;
        private XSSFFont normalFont = null;
        private XSSFFont boldFont = null;
        /**
         * The styles are created once per run by setCellStyles, after createFile has made the
         * three fonts they refer to.
         */
        private XSSFCellStyle titleStyle = null;
        private XSSFCellStyle titleCenterStyle = null;
        private XSSFCellStyle normalStyle = null;
        private XSSFCellStyle normalCenterStyle = null;
        private XSSFCellStyle normalRightStyle = null;
        private XSSFCellStyle boldRightStyle = null;
        private XSSFCellStyle wrapStyle = null;
        private XSSFCellStyle amountStyle = null;
        private XSSFCellStyle numberStyle = null;
        private XSSFCellStyle boldAmountStyle = null;
        private XSSFCellStyle percentStyle = null;
			/**
			 * IDs of customers that already got their own section in this run. The list is never
			 * cleared, so the related-customer blocks at group breaks skip every customer listed
			 * here.
			 */
			private Vector<Long> includedCustomerIDs=new Vector();
			/**
			 * IDs collected from each line's PrimaryRTM and HO links and from its child customers.
			 * It is replaced with an empty vector at each group change, so it covers the current
			 * group only.
			 */
			private Vector<Long> relatedCustomerIDs=new Vector();
			/**
			 * One-based Excel row numbers of the total rows written by the most recent
			 * supplyingWholesalerOrders call. createFile joins them into a "+" formula after that
			 * customer's own total.
			 */
			private Vector<Integer> supplyingWholesalerOrderTotalLines=new Vector();

        @Override
		public void run() {
            // init runs first so that a count of zero throws "No matching records found" before
            // any file is created. The dialog is disposed only after createFile returns, which
            // includes a cancelled run.
            try {
                init();
                createFile();
                dialog.dispose();
            } catch (Exception ex) {
                // On any failure the buttons are reset so the user can change the parameters and
                // start again. The message reaches the screen through threadException.
                start.setEnabled(true);
                cancel.setEnabled(false);
                threadException(ex.getMessage(), "Error");
            }
        }

        /**
         * Stop the thread
         */
        public void cancel() {
            // Only sets the flag. The worker sees it at its next per-line check.
            keepRunning = false;
        }

        /**
         * Create a string value cell on the given row and with
         * the given style.
         * @param row Row for the new cell
         * @param column Column for the new cell
         * @param style Style for the new cell
         * @param value String value for the new cell
         * @return Cell
         */
        private XSSFCell setCell(XSSFRow row,short column,XSSFCellStyle style,String value) {
            // Wraps the string in an XSSFRichTextString, sets it as the cell value and applies the
            // style. Every header, title and padding cell of the report goes through this
            // overload.
            XSSFCell cel=row.createCell(column);
            cel.setCellValue(new XSSFRichTextString(value));
            cel.setCellStyle(style);
            return cel;
        }

        /**
         * Create a numerical value cell on the given row and with
         * the given style.
         * @param row Row for the new cell
         * @param column Column for the new cell
         * @param style Style for the new cell
         * @param value Numerical value for the new cell
         * @return Cell
         */
        private XSSFCell setCell(XSSFRow row,short column,XSSFCellStyle style,float value) {
            // The float is widened to double by setCellValue. Every amount, average and case count
            // in column B through J is written this way.
            XSSFCell cel=row.createCell(column);
            cel.setCellValue(value);
            cel.setCellStyle(style);
            return cel;
        }

        /**
         * Create a boolean value cell on the given row and with
         * the given style.
         * @param row Row for the new cell
         * @param column Column for the new cell
         * @param style Style for the new cell
         * @param value Boolean value for the new cell
         * @return Cell
         */
        private XSSFCell setCell(XSSFRow row,short column,XSSFCellStyle style,boolean value) {
            // Stores a boolean value with the given style.
            XSSFCell cel=row.createCell(column);
            cel.setCellValue(value);
            cel.setCellStyle(style);
            return cel;
        }

        /**
         * Create a formula cell on the given row and with
         * the given style.
         * @param row Row for the new cell
         * @param column Column for the new cell
         * @param style Style for the new cell
         * @param formula Formula for the new cell
         * @return Cell
         */
        private XSSFCell setCellFormula(XSSFRow row,short column,XSSFCellStyle style,String formula) {
            // The formula text is given without a leading "=", for example "SUM(J7:J11)". The code
            // computes no result for it; the spreadsheet application evaluates it when the file is
            // opened.
            XSSFCell cel=row.createCell(column);
            cel.setCellFormula(formula);
            cel.setCellStyle(style);
            return cel;
        }

        /**
         * Set the various cell styles to different fonts, borders, formats and
         * alignments.
         */
        private void setCellStyles(String amountFormat) {
            // Both formats come from the same workbook. getFormat returns the index for a pattern
            // string, so repeated calls with "#,##0.00" share one format entry.
            XSSFDataFormat amntFormat=workBook.createDataFormat();
            XSSFDataFormat pctFormat=workBook.createDataFormat();

            titleStyle=workBook.createCellStyle();
            titleStyle.setFont(titleFont);
            titleStyle.setWrapText(true);
            // Every style below has all four sides set the
            // same way so adjacent cells show a full grid.
            titleStyle.setBorderTop(XSSFCellStyle.BORDER_THIN);
            titleStyle.setBorderBottom(XSSFCellStyle.BORDER_THIN);
            titleStyle.setBorderLeft(XSSFCellStyle.BORDER_THIN);
            titleStyle.setBorderRight(XSSFCellStyle.BORDER_THIN);
            titleCenterStyle=workBook.createCellStyle();
            titleCenterStyle.setFont(titleFont);
            titleCenterStyle.setWrapText(true);
            titleCenterStyle.setBorderTop(XSSFCellStyle.BORDER_THIN);
            titleCenterStyle.setBorderBottom(XSSFCellStyle.BORDER_THIN);
            titleCenterStyle.setBorderLeft(XSSFCellStyle.BORDER_THIN);
            titleCenterStyle.setBorderRight(XSSFCellStyle.BORDER_THIN);
            titleCenterStyle.setAlignment(XSSFCellStyle.ALIGN_CENTER);
            normalStyle=workBook.createCellStyle();
            normalStyle.setFont(normalFont);
            normalStyle.setBorderTop(XSSFCellStyle.BORDER_THIN);
            normalStyle.setBorderBottom(XSSFCellStyle.BORDER_THIN);
            normalStyle.setBorderLeft(XSSFCellStyle.BORDER_THIN);
            normalStyle.setBorderRight(XSSFCellStyle.BORDER_THIN);
            normalStyle.setVerticalAlignment(XSSFCellStyle.VERTICAL_TOP);
            normalCenterStyle=workBook.createCellStyle();
            normalCenterStyle.setFont(normalFont);
            normalCenterStyle.setBorderTop(XSSFCellStyle.BORDER_THIN);
            normalCenterStyle.setBorderBottom(XSSFCellStyle.BORDER_THIN);
            normalCenterStyle.setBorderLeft(XSSFCellStyle.BORDER_THIN);
            normalCenterStyle.setBorderRight(XSSFCellStyle.BORDER_THIN);
            normalCenterStyle.setAlignment(XSSFCellStyle.ALIGN_CENTER);
            normalCenterStyle.setVerticalAlignment(XSSFCellStyle.VERTICAL_TOP);
            normalRightStyle=workBook.createCellStyle();
            normalRightStyle.setFont(normalFont);
            normalRightStyle.setBorderTop(XSSFCellStyle.BORDER_THIN);
            normalRightStyle.setBorderBottom(XSSFCellStyle.BORDER_THIN);
            normalRightStyle.setBorderLeft(XSSFCellStyle.BORDER_THIN);
            normalRightStyle.setBorderRight(XSSFCellStyle.BORDER_THIN);
            normalRightStyle.setAlignment(XSSFCellStyle.ALIGN_RIGHT);
            normalRightStyle.setVerticalAlignment(XSSFCellStyle.VERTICAL_TOP);
            boldRightStyle=workBook.createCellStyle();
            boldRightStyle.setFont(boldFont);
            boldRightStyle.setBorderTop(XSSFCellStyle.BORDER_THIN);
            boldRightStyle.setBorderBottom(XSSFCellStyle.BORDER_THIN);
            boldRightStyle.setBorderLeft(XSSFCellStyle.BORDER_THIN);
            boldRightStyle.setBorderRight(XSSFCellStyle.BORDER_THIN);
            boldRightStyle.setAlignment(XSSFCellStyle.ALIGN_RIGHT);
            boldRightStyle.setVerticalAlignment(XSSFCellStyle.VERTICAL_TOP);
            wrapStyle=workBook.createCellStyle();
            wrapStyle.setFont(normalFont);
            wrapStyle.setWrapText(true);
            wrapStyle.setBorderTop(XSSFCellStyle.BORDER_THIN);
            wrapStyle.setBorderBottom(XSSFCellStyle.BORDER_THIN);
            wrapStyle.setBorderLeft(XSSFCellStyle.BORDER_THIN);
            wrapStyle.setBorderRight(XSSFCellStyle.BORDER_THIN);
            wrapStyle.setVerticalAlignment(XSSFCellStyle.VERTICAL_TOP);
            amountStyle=workBook.createCellStyle();
            amountStyle.setFont(normalFont);
            // With "#,##0.00", a value of 1234.5 shows as 1,234.50. amountStyle is used for every
            // money and case-count cell.
            amountStyle.setDataFormat(amntFormat.getFormat(amountFormat));
            amountStyle.setBorderTop(XSSFCellStyle.BORDER_THIN);
            amountStyle.setBorderBottom(XSSFCellStyle.BORDER_THIN);
            amountStyle.setBorderLeft(XSSFCellStyle.BORDER_THIN);
            amountStyle.setBorderRight(XSSFCellStyle.BORDER_THIN);
            amountStyle.setVerticalAlignment(XSSFCellStyle.VERTICAL_TOP);
            boldAmountStyle=workBook.createCellStyle();
            boldAmountStyle.setFont(boldFont);
            boldAmountStyle.setDataFormat(amntFormat.getFormat(amountFormat));
            boldAmountStyle.setBorderTop(XSSFCellStyle.BORDER_THIN);
            boldAmountStyle.setBorderBottom(XSSFCellStyle.BORDER_THIN);
            boldAmountStyle.setBorderLeft(XSSFCellStyle.BORDER_THIN);
            boldAmountStyle.setBorderRight(XSSFCellStyle.BORDER_THIN);
            boldAmountStyle.setVerticalAlignment(XSSFCellStyle.VERTICAL_TOP);
            numberStyle=workBook.createCellStyle();
            numberStyle.setFont(normalFont);
            // numberStyle shows whole numbers with grouping, for example 1234 as 1,234. It is used
            // for the merged POS kit quantities.
            numberStyle.setDataFormat(amntFormat.getFormat("#,##0"));
            numberStyle.setBorderTop(XSSFCellStyle.BORDER_THIN);
            numberStyle.setBorderBottom(XSSFCellStyle.BORDER_THIN);
            numberStyle.setBorderLeft(XSSFCellStyle.BORDER_THIN);
            numberStyle.setBorderRight(XSSFCellStyle.BORDER_THIN);
            numberStyle.setVerticalAlignment(XSSFCellStyle.VERTICAL_TOP);
            percentStyle=workBook.createCellStyle();
            percentStyle.setFont(normalFont);
            // percentStyle shows 0.25 as 25%.
            percentStyle.setDataFormat(pctFormat.getFormat("0%"));
            percentStyle.setBorderTop(XSSFCellStyle.BORDER_THIN);
            percentStyle.setBorderBottom(XSSFCellStyle.BORDER_THIN);
            percentStyle.setBorderLeft(XSSFCellStyle.BORDER_THIN);
            percentStyle.setBorderRight(XSSFCellStyle.BORDER_THIN);
            percentStyle.setVerticalAlignment(XSSFCellStyle.VERTICAL_TOP);
        }

        /**
         * Initialise the thread
         * @throws Exception
         */
        private void init() throws Exception {
            // Get the report dates
            LightDateField dateFrom=new LightDateField();
            // LightDateField turns each picker's date into the literal that getDBQueryDate places
            // into the SQL. The same setup is repeated in createFile and
            // supplyingWholesalerOrders.
            dateFrom.setDisplayFormat(Params.dateFormat,Params.dateDelimiter,Params.dateDBFormat);
            dateFrom.setDate(dateFromParam.getSelectedDate());
            LightDateField dateTo=new LightDateField();
            dateTo.setDisplayFormat(Params.dateFormat,Params.dateDelimiter,Params.dateDBFormat);
            dateTo.setDate(dateToParam.getSelectedDate());

            // Count the matching records
            String countQuery=
                " select count(*) from" +
                "\t (((((((tblSalesOrderItem" +
                " left join tblSalesOrder on" +
                "     tblSalesOrder.ID = tblSalesOrderItem.SalesOrderID)" +
                " left join tblProduct on" +
                "     tblProduct.ID = tblSalesOrderItem.ProductID)" +
                " left join tblProductCategory on" +
                "     tblProductCategory.ID = tblProduct.ProductCategoryID)" +
                " left join tblCustomer on" +
                "     tblCustomer.ID = tblSalesOrder.CustomerID)" +
                " left join tblStockItem on" +
                "\t tblStockItem.ID = tblSalesOrderItem.StockItemID)" +
                " left join tblPurchaseOrderItem on" +
                "\t tblPurchaseOrderItem.PurchaseOrderID = tblStockItem.PurchaseOrderID and" +
                "\t tblPurchaseOrderItem.ItemID = tblStockItem.PurchaseOrderItemID)" +
                " left join tblPurchaseOrder on" +
                "\t tblPurchaseOrder.ID = tblPurchaseOrderItem.PurchaseOrderID)" +
                " left join tblSupplier on" +
                "\t tblSupplier.ID = tblPurchaseOrder.SupplierID" +
                " where  tblSalesOrder.OrderPlacedDate between " + dateFrom.getDBQueryDate() +
                "\t\t\t\t       and " + dateTo.getDBQueryDate();
            // The group and customer filters match those added to createFile's main query, so the
            // count follows the same combo selections. The group ID comes from mapping the
            // selected name through getCustomerGroupID.
            if (customerGroupParam.getSelectedIndex() > 0) {
                countQuery =countQuery +
                    " and\t tblCustomer.ID in (select CustomerID from tblCustomerGroups where CustomerGroupID = " +
                        getCustomerGroupID((String)customerGroupParam.getSelectedItem()) + ")";
            }
            if (customerParam.getSelectedIndex() > 0) {
                countQuery =countQuery +
                    " and    tblCustomer.ID = " +
                        getCustomerID((String)customerParam.getSelectedItem());
            }
            // In this query the sales rep is bound through the "?" placeholder, which is set on
            // the prepared statement below.
            if (restrictCustomerPLReportBySalesRep) {
                countQuery =countQuery +
                    " and    tblCustomer.SalesRep = ?";
            }
            // The PreparedStatement is built on the connection behind Params.db_statement and is
            // closed by try-with-resources. The placeholder is set only when the condition above
            // was added.
            try (PreparedStatement ps=Params.db_statement.getConnection().prepareStatement(countQuery)) {
                if (restrictCustomerPLReportBySalesRep) {
                    ps.setString(1,String.valueOf(Params.userID));
                }
                ResultSet rs1=ps.executeQuery();
                if (rs1.next()) {
                    numberOfRecords=rs1.getInt(1);
                }
                rs1.close();
            } catch (SQLException ex) {
                throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
            }
            // A count of zero stops the run here. run then reports the message and re-enables the
            // buttons, and no workbook is created.
            if (numberOfRecords == 0) {
                throw new Exception("No matching records found");
            }
        }

        /**
         * Get the case price of the given product for the given customer
         * and date, falling back to the default price list
         * @param productID ID of the product
         * @param customerID ID of the customer
         * @param customerCurrencyID Currency of the customer (0 or less for any currency)
         * @param effectiveDate Date for which price is required
         * @return Price of the product (0 if none found)
         * @throws Exception
         */
        private float getCasePrice(
            long productID,
            long customerID,
            int customerCurrencyID,
            LightDateField effectiveDate
            ) throws Exception
        {
            // Tries the customer's own price list first and takes the entry with the latest
            // StartDate on or before the date whose EndDate is open or not yet passed. When
            // customerCurrencyID is above 0, only price lists in that currency count.
            float casePrice=0;
            String query=
                " select tblPriceListProduct.CasePrice" +
                " from   tblPriceListProduct," +
                "        tblPriceList," +
                "        tblCustomer" +
                " where  tblPriceListProduct.PriceListID = tblPriceList.ID" +
                " and    tblCustomer.PriceListID = tblPriceList.ID" +
                " and    tblCustomer.ID = " + customerID +
                " and    tblPriceListProduct.ProductID = " + productID +
                " and    tblPriceListProduct.StartDate <= " + effectiveDate.getDBQueryDate() +
                " and    (tblPriceListProduct.EndDate is null or tblPriceListProduct.EndDate >= " + effectiveDate.getDBQueryDate() + ")";
            if (customerCurrencyID > 0) {
                query +=
                    " and    tblPriceList.CurrencyID = " + customerCurrencyID;
            }
            query +=
                " order by tblPriceListProduct.StartDate desc";
            try {
                ResultSet rs1=Params.db_statement.executeQuery(query);
                if (rs1.next()) {
                    casePrice=rs1.getFloat(1);
                }
                rs1.close();
            } catch (SQLException ex) {
                throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
            }
            // A result of 0 (no row, or a stored price of 0) triggers a second lookup in the
            // default price list named by tblParameters row 1, with the same date and currency
            // conditions. If that also finds nothing, 0 is returned.
            if (casePrice == 0) {
                query=
                    " select tblPriceListProduct.CasePrice" +
                    " from   tblPriceListProduct," +
                    "        tblPriceList," +
                    "        tblParameters" +
                    " where  tblPriceListProduct.PriceListID = tblPriceList.ID" +
                    " and    tblParameters.DefaultPriceListID = tblPriceList.ID" +
                    " and    tblParameters.ID = 1" +
                    " and    tblPriceListProduct.ProductID = " + productID +
                    " and    tblPriceListProduct.StartDate <= " + effectiveDate.getDBQueryDate() +
                    " and    (tblPriceListProduct.EndDate is null or tblPriceListProduct.EndDate >= " + effectiveDate.getDBQueryDate() + ")";
                if (customerCurrencyID > 0) {
                    query +=
                        " and    tblPriceList.CurrencyID = " + customerCurrencyID;
                }
                query +=
                    " order by tblPriceListProduct.StartDate desc";
                try {
                    ResultSet rs1=Params.db_statement.executeQuery(query);
                    if (rs1.next()) {
                        casePrice=rs1.getFloat(1);
                    }
                    rs1.close();
                } catch (SQLException ex) {
                    throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
                }
            }
            if (casePrice == 0) {
            } else {
            }
            return casePrice;
        }

			/**
			 * Writes the report as a control-break walk over sales lines ordered by customer,
			 * category, product and unit price. Each line's costs are derived first. A customer
			 * change flushes the previous customer: its last product row, SUM total, supplying
			 * wholesalers, marketing invoices and POS orders. A group change then writes the
			 * related customers' costs and the group total, followed by page breaks and new
			 * headings. Zero-priced lines are written on their own. Priced lines are averaged per
			 * product and written when the product changes. After the loop the last customer and
			 * group are flushed the same way, and the workbook is saved.
			 */
			private void createFile() throws Exception
			{
				// rowId is POI's 0-based row index and always points at the next row to write.
				// Formula references add 1, so 0-based row 11 is written as J12.
				int rowId=0;
				LightDateField dateFrom=new LightDateField();		
				dateFrom.setDisplayFormat(Params.dateFormat,Params.dateDelimiter,Params.dateDBFormat);
				dateFrom.setDate(dateFromParam.getSelectedDate());
				LightDateField dateTo=new LightDateField();		
				dateTo.setDisplayFormat(Params.dateFormat,Params.dateDelimiter,Params.dateDBFormat);
				dateTo.setDate(dateToParam.getSelectedDate());
				// These date fields are reused for each line's order date, invoice date and POS
				// order date so that their text can be written into cells.
				LightDateField orderPlacedDate=new LightDateField();		
				orderPlacedDate.setDisplayFormat(Params.dateFormat,Params.dateDelimiter,Params.dateDBFormat);
				LightDateField currentOrderPlacedDate=new LightDateField();		
				currentOrderPlacedDate.setDisplayFormat(Params.dateFormat,Params.dateDelimiter,Params.dateDBFormat);
				LightDateField invoiceDate=new LightDateField();		
				invoiceDate.setDisplayFormat(Params.dateFormat,Params.dateDelimiter,Params.dateDBFormat);
				LightDateField posOrderPlacedDate=new LightDateField();		
				posOrderPlacedDate.setDisplayFormat(Params.dateFormat,Params.dateDelimiter,Params.dateDBFormat);

				// The file location is fixed before building starts. exportComplete opens this
				// same path after it is written.
				exportFile = Params.getReportFile(reportTitle);
				workBook = new XSSFWorkbook();
				workSheet = workBook.createSheet();
		
				// Fonts are created before setCellStyles because each style is built from one of
				// these three fonts. All three use Tahoma at 8 points, and title and bold also set
				// the bold weight.
				titleFont = workBook.createFont();
				titleFont.setFontName("Tahoma");
				titleFont.setFontHeightInPoints((short)8);
				titleFont.setBoldweight(XSSFFont.BOLDWEIGHT_BOLD);
				normalFont = workBook.createFont();
				normalFont.setFontName("Tahoma");
				normalFont.setFontHeightInPoints((short)8);
				boldFont = workBook.createFont();
				boldFont.setFontName("Tahoma");
				boldFont.setFontHeightInPoints((short)8);
				boldFont.setBoldweight(XSSFFont.BOLDWEIGHT_BOLD);
				String amountFormat="#,##0.00";

				setCellStyles(amountFormat);
	
				// The title row spans A to J through a merged region.
				row = workSheet.createRow(rowId);
				workSheet.addMergedRegion(new CellRangeAddress(rowId,rowId,0,9));
				setCell(row,(short)0,titleStyle,reportTitle + " From " + dateFromParam.getText() + " To " + dateToParam.getText());
				// Columns B to J of the merged title still get styled empty cells, so the border
				// of every cell under the merge is drawn.
				setCell(row,(short)1,titleStyle,"");
				setCell(row,(short)2,titleStyle,"");
				setCell(row,(short)3,titleStyle,"");
				setCell(row,(short)4,titleStyle,"");
				setCell(row,(short)5,titleStyle,"");
				setCell(row,(short)6,titleStyle,"");
				setCell(row,(short)7,titleStyle,"");
				setCell(row,(short)8,titleStyle,"");
				setCell(row,(short)9,titleStyle,"");
				// Two increments leave one empty row under the title.
				rowId++;
				rowId++;

				// The current* values describe the line handled before, so each new line can be
				// compared with them to detect a customer, group, product or category change. Zero
				// means "nothing yet".
				long currentCustomerGroupID=0;
				String currentCustomerGroupName="";
				long currentCustomerID=0;
				String currentCustomerName="";
				int currentCustomerCurrencyID=0;
				long currentProductCategoryID=0;
				String currentProductCategoryName="";
				long currentProductID=0;
				String currentProductDescription="";
				float currentInBondPricePerCase=0;
				float currentDutyPaidPricePerBottle=0;
				float currentDutyPaidPricePerCase=0;
				float currentDistributionCostPerCase=0;
				float currentTotalCostPerCase=0;
				float currentCustomerSalePricePerCase=0;
				float currentProfitPerCase=0;
				float currentSalesOrderCases=0;
				int firstCustomerDataRow=0;
				String customerGroupTotals="";
				boolean newCustomerGroup=false;

				// Sums over the priced lines of the current product, with productCount as the
				// divisor for the averages. They are cleared each time a product row is written or
				// a new customer starts.
				int productCount=0;
				float productInBondPricePerCase=0;
				float productDutyPerBottle=0;
				float productDutyPaidPricePerCase=0;
				float productDistributionCostPerCase=0;
				float productTotalCostPerCase=0;
				float productCustomerSalePricePerCase=0;
				float productProfitPerCase=0;

				float averageInBondPricePerCase=0;
				float averageDutyPerBottle=0;
				float averageDutyPaidPricePerCase=0;
				float averageDistributionCostPerCase=0;
				float averageTotalCostPerCase=0;
				float averageCustomerSalePricePerCase=0;
				float averageProfitPerCase=0;
	
				boolean prevRowZeroSalePrice=false;

				try
				{
					// Reads 36 columns per sales line, joining product, category, customer, stock
					// item, purchase order item, purchase order, supplier and shipping company.
					// Only lines in the date range with a positive case or bottle quantity are
					// included.
					String query=" select tblCustomer.ID,\t tblCustomer.TradingName,        tblCustomer.PrimaryRTMCustomerID,        tblCustomer.HOCustomerID,        tblCustomer.SalesOrderCurrencyID,\t tblProductCategory.ID,\t tblProductCategory.Name,\t tblProduct.ID,\t tblProduct.Description,\t tblProduct.VolumeOfLiquid,\t tblProduct.AlcoholByVolume,\t tblProduct.BottlesPerCase,\t tblProduct.CaseDuty,\t tblPurchaseOrder.ID,\t tblPurchaseOrder.PurchaseOrderNumber,\t tblPurchaseOrder.SupplierPalletCost,\t tblPurchaseOrder.TransportCost,\t tblPurchaseOrder.SupplierCurrencyExchangeRate,\t tblPurchaseOrder.ShippingCoCurrencyExchangeRate,\t tblStockItem.RotationNumber,\t tblStockItem.RHAndDCost,\t tblStockItem.DutyPaid,\t tblPurchaseOrderItem.UnitCost,\t tblPurchaseOrderItem.TotalBottlesReceived,\t tblSupplier.CurrencyID,\t tblShippingCompany.CurrencyID,\t tblSalesOrder.ID,\t tblSalesOrder.SalesOrderNumber,\t tblSalesOrder.OrderPlacedDate,\t tblSalesOrder.DistributionCharge,\t tblSalesOrderItem.CasesOrdered,\t tblSalesOrderItem.BottlesOrdered,\t tblSalesOrderItem.NetTotalBottlesOrdered,\t tblSalesOrderItem.UnitPrice,\t tblSalesOrderItem.UnitDuty,        tblCustomer.DutyStatusID from   ((((((((tblSalesOrderItem left join tblSalesOrder on     tblSalesOrder.ID = tblSalesOrderItem.SalesOrderID) left join tblProduct on     tblProduct.ID = tblSalesOrderItem.ProductID) left join tblProductCategory on     tblProductCategory.ID = tblProduct.ProductCategoryID) left join tblCustomer on     tblCustomer.ID = tblSalesOrder.CustomerID) left join tblStockItem on     tblStockItem.ID = tblSalesOrderItem.StockItemID) left join tblPurchaseOrderItem on     tblPurchaseOrderItem.PurchaseOrderID = tblStockItem.PurchaseOrderID and    tblPurchaseOrderItem.ItemID = tblStockItem.PurchaseOrderItemID) left join tblPurchaseOrder on     tblPurchaseOrder.ID = tblPurchaseOrderItem.PurchaseOrderID) left join tblSupplier on     tblSupplier.ID = tblPurchaseOrder.SupplierID) left join tblShippingCompany on     tblShippingCompany.ID = tblPurchaseOrder.ShippingCompanyID where  tblSalesOrder.OrderPlacedDate between " + dateFrom.getDBQueryDate() + "\t\t\t\t\t   and " + dateTo.getDBQueryDate() + " and \t (tblSalesOrderItem.CasesOrdered > 0 or\t  tblSalesOrderItem.BottlesOrdered > 0)";
					// The optional group and customer filters are added only when a real
					// (non-placeholder) combo entry is selected.
					if (customerGroupParam.getSelectedIndex()>0)
						query=query+" and\t tblCustomer.ID in (select CustomerID from tblCustomerGroups where CustomerGroupID = " + getCustomerGroupID((String)customerGroupParam.getSelectedItem()) + ")";
					if (customerParam.getSelectedIndex()>0)
						query=query+" and    tblCustomer.ID = " + getCustomerID((String)customerParam.getSelectedItem());
					if (restrictCustomerPLReportBySalesRep)
						query=query+" and    tblCustomer.SalesRep = '" + Params.userID + "'";
					// The sort order is what makes the control breaks work. Sorting by unit price
					// last puts a product's lower prices first, so its zero-priced lines come
					// before its priced ones when no price is negative.
					query=query+" order by\ttblCustomer.TradingName,\t\ttblProductCategory.Name,\t\ttblProduct.Description,           tblSalesOrderItem.UnitPrice";
					// The main result stays open on db_statement for the whole loop. Nested
					// lookups go to db_statement2 and db_statement3 because each JDBC Statement
					// keeps only one open ResultSet.
					ResultSet resultSet=Params.db_statement.executeQuery(query);
					while(resultSet.next())
					{
						long customerID=resultSet.getInt(1);
						String customerName=resultSet.getString(2);
						long primaryRTMCustomerID=resultSet.getInt(3);
						long headOfficeCustomerID=resultSet.getInt(4);
						int customerCurrencyID=resultSet.getInt(5);
						long productCategoryID=resultSet.getLong(6);
						String productCategory=resultSet.getString(7);
						long productID=resultSet.getLong(8);
						String productDescription=resultSet.getString(9);
						// Columns 10, 11, 20 and 22 are read and discarded.
						resultSet.getFloat(10);
						resultSet.getFloat(11);
						int bottlesPerCase=resultSet.getInt(12);
						float productCaseDuty=resultSet.getFloat(13);
						long purchaseOrderID=resultSet.getLong(14);
						String purchaseOrderNumber=resultSet.getString(15);
						float purchaseOrderPalletCost=resultSet.getFloat(16);
						float purchaseOrderTransportCost=resultSet.getFloat(17);
						float supplierExchangeRate=resultSet.getFloat(18);
						float shippingCoExchangeRate=resultSet.getFloat(19);
						resultSet.getString(20);
						float RHAndDCost=resultSet.getFloat(21);
						resultSet.getString(22);
						float purchaseOrderUnitCost=resultSet.getFloat(23);
						int purchaseOrderBottlesReceived=resultSet.getInt(24);
						int supplierCurrencyID=resultSet.getInt(25);
						int shippingCompanyCurrencyID=resultSet.getInt(26);
						long salesOrderID=resultSet.getLong(27);
						String salesOrderNumber=resultSet.getString(28);
						orderPlacedDate.setDate(resultSet.getDate(29));
						float salesOrderDistributionCharge=resultSet.getFloat(30);
						int wholeCasesOrdered=resultSet.getInt(31);
						int bottlesOrdered=resultSet.getInt(32);
						int netTotalBottlesOrdered=resultSet.getInt(33);
						float salesOrderUnitPrice=resultSet.getFloat(34);
						float salesOrderUnitDuty=resultSet.getFloat(35);
						int customerDutyStatusID=resultSet.getInt(36);

						long customerGroupID=0;
						String customerGroupName="";
		
						// Looks up the customer's group row flagged MainGroup = 'T'. When there is
						// none, the customer is treated as having group 0, which writes no group
						// heading and no group total.
						String query2=" select tblCustomerGroup.ID,\t     tblCustomerGroup.Name from   tblCustomerGroup left join tblCustomerGroups on     tblCustomerGroups.CustomerGroupID = tblCustomerGroup.ID where  tblCustomerGroups.CustomerID = " + customerID + " and    tblCustomerGroups.MainGroup = 'T'";
						ResultSet resultSet2=Params.db_statement2.executeQuery(query2);
						if (resultSet2.next())
						{
							customerGroupID=resultSet2.getInt(1);
							customerGroupName=resultSet2.getString(2);
						}
						resultSet2.close();
					
						// A stored supplier rate of 0 is replaced first by 1 and then by the
						// latest tblExchangeRate for the supplier's currency with an EffectiveDate
						// on or before the order date. Only the first row of the descending list
						// is read.
						if (supplierExchangeRate==0)
						{
							supplierExchangeRate=1;
							query2=" select ExchangeRate from   tblExchangeRate where  CurrencyID = " + supplierCurrencyID + " and    EffectiveDate <= " + orderPlacedDate.getDBQueryDate() + " order by EffectiveDate desc";
							resultSet2=Params.db_statement2.executeQuery(query2);
							if (resultSet2.next())
							{
								supplierExchangeRate=resultSet2.getFloat(1);
							}
							resultSet2.close();
						}
						
						// The shipping company's rate falls back in the same way, using the
						// shipping company's currency.
						if (shippingCoExchangeRate==0)
						{
							shippingCoExchangeRate=1;
							query2=" select ExchangeRate from   tblExchangeRate where  CurrencyID = " + shippingCompanyCurrencyID + " and    EffectiveDate <= " + orderPlacedDate.getDBQueryDate() + " order by EffectiveDate desc";
							resultSet2=Params.db_statement2.executeQuery(query2);
							if (resultSet2.next())
							{
								shippingCoExchangeRate=resultSet2.getFloat(1);
							}
							resultSet2.close();
						}
					
						// Params.location 0 reads the UK table and 1 reads the IRE table, both
						// indexed by the customer's duty status. For any other location the flag
						// stays false.
						boolean addDutyToOrders=false;
						if (Params.location==0)
							addDutyToOrders=Params.addDutyToOrders_UK[customerDutyStatusID];
						else if (Params.location==1)
							addDutyToOrders=Params.addDutyToOrders_IRE[customerDutyStatusID];
					
						// When the order line carries no duty and the flag is set, the product's
						// case duty is used instead. For example, a line duty of 0 with a case
						// duty of 15.80 makes the duty 15.80.
						if (salesOrderUnitDuty==0 && addDutyToOrders)
							salesOrderUnitDuty=productCaseDuty;
				
						// pricePerCase converts the purchase unit cost at the supplier rate, and
						// pricePerBottle divides that by the bottles per case. For example, 30.00
						// × 1.2 = 36.00 per case, and 36.00 / 6 = 6.00 per bottle, before
						// Params.round with 2.
						float purchaseOrderBottleCost=(float)Params.round(purchaseOrderUnitCost/bottlesPerCase,2);
						float pricePerCase=(float)Params.round(purchaseOrderUnitCost*supplierExchangeRate,2);
						float pricePerBottle=(float)Params.round(pricePerCase/bottlesPerCase,2);

						int totalPurchaseOrderBottles=0;
						int totalSalesOrderBottles=0;
						float totalSalesOrderCases=0;
						int totalNetSalesOrderBottles=0;
						float totalNetSalesOrderCases=0;

						// Adds up the BottlesOrdered column over every item of the purchase order.
						// This total is the divisor that spreads pallet and transport cost per
						// bottle.
						query2=" select tblProduct.BottlesPerCase,\t tblPurchaseOrderItem.CasesOrdered,\t tblPurchaseOrderItem.BottlesOrdered from   tblPurchaseOrderItem left join tblProduct on     tblProduct.ID = tblPurchaseOrderItem.ProductID where  tblPurchaseOrderItem.PurchaseOrderID = " + purchaseOrderID;					
						resultSet2=Params.db_statement2.executeQuery(query2);
						while(resultSet2.next())
						{							
							resultSet2.getInt(1);
							resultSet2.getInt(2);
							int itemBottlesOrdered=resultSet2.getInt(3);
							
							totalPurchaseOrderBottles=totalPurchaseOrderBottles+itemBottlesOrdered;
						}
						resultSet2.close();

						// Adds up every item of the sales order in cases, counting loose bottles
						// as fractions. For example, 2 cases plus 3 bottles at 6 per case count as
						// 2.5 cases. totalSalesOrderCases spreads the order's distribution charge.
						query2=" select tblProduct.BottlesPerCase,\t tblSalesOrderItem.CasesOrdered,\t tblSalesOrderItem.BottlesOrdered,\t tblSalesOrderItem.NetTotalBottlesOrdered from   tblSalesOrderItem left join tblProduct on     tblProduct.ID = tblSalesOrderItem.ProductID where  tblSalesOrderItem.SalesOrderID = " + salesOrderID;					
						resultSet2=Params.db_statement2.executeQuery(query2);
						while(resultSet2.next())
						{							
							int itemBottlesPerCase=resultSet2.getInt(1);
							int itemCasesOrdered=resultSet2.getInt(2);
							int itemBottlesOrdered=resultSet2.getInt(3);
							int itemNetTotalBottlesOrdered=resultSet2.getInt(4);
							
							totalSalesOrderBottles=totalSalesOrderBottles+(itemCasesOrdered*itemBottlesPerCase)+itemBottlesOrdered;
							totalSalesOrderCases=totalSalesOrderCases+(itemCasesOrdered+((float)itemBottlesOrdered/(float)itemBottlesPerCase));

							totalNetSalesOrderBottles=totalNetSalesOrderBottles+itemNetTotalBottlesOrdered;
							totalNetSalesOrderCases=totalNetSalesOrderCases+((float)itemNetTotalBottlesOrdered/(float)itemBottlesPerCase);
						}
						resultSet2.close();
					
						// Pallet and transport costs are converted at their own rates and spread
						// over the purchase order's bottles. For example, 120.00 × 1.2 / 480 =
						// 0.30 per bottle. RH&D cost is spread over this item's received bottles:
						// 12.00 / 120 = 0.10.
						float palletCostPerBottle=(float)Params.round((purchaseOrderPalletCost*supplierExchangeRate)/totalPurchaseOrderBottles,2);
						float transportPerBottle=(float)Params.round((purchaseOrderTransportCost*shippingCoExchangeRate)/totalPurchaseOrderBottles,2);
						float RHAndDPerBottle=(float)Params.round(RHAndDCost/purchaseOrderBottlesReceived,2);
						float dutyPerBottle=salesOrderUnitDuty/bottlesPerCase;
						float inBondPricePerBottle=pricePerBottle+palletCostPerBottle+transportPerBottle+RHAndDPerBottle;
						float inBondPricePerCase=inBondPricePerBottle*bottlesPerCase;
						float dutyPaidPricePerCase=inBondPricePerCase+salesOrderUnitDuty;
						float dutyPaidPricePerBottle=dutyPaidPricePerCase/bottlesPerCase;
						float distributionCostPerCase=0;
						// With no cases in the sales order, the distribution cost per case stays
						// 0.
						if (totalSalesOrderCases>0)
							distributionCostPerCase=(float)Params.round(salesOrderDistributionCharge/totalSalesOrderCases,2);
						// The costs build up in this chain: in-bond bottle 6.00 + 0.30 + 0.20 +
						// 0.10 = 6.60, in-bond case 6.60 × 6 = 39.60, duty-paid case 39.60 + 15.00
						// = 54.60, plus distribution 25.00 / 10 cases = 2.50, giving 57.10. The
						// sale price comes from the line's unit price, so 65.00 − 57.10 = 7.90
						// profit per case.
						float totalCostPerCase=dutyPaidPricePerCase+distributionCostPerCase;
						float customerSalePricePerCase=salesOrderUnitPrice;
						float profitPerCase=customerSalePricePerCase-totalCostPerCase;

						// Writes each line's cost steps to standard output.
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
					
						//Sub total cells
						if (customerID!=currentCustomerID)
						{
							// At a customer change, the previous customer's last product row is
							// written first, because it is still held only in the accumulators.
							if (currentProductID!=0)
							{
								// Each average is the accumulated sum divided by the number of
								// priced lines. For example, in-bond case prices of 39.60 and
								// 40.40 over two lines give 40.00.
								averageInBondPricePerCase=(float)Params.round(productInBondPricePerCase/productCount,2);
								averageDutyPerBottle=(float)Params.round(productDutyPerBottle/productCount,2);
								averageDutyPaidPricePerCase=(float)Params.round(productDutyPaidPricePerCase/productCount,2);
								averageDistributionCostPerCase=(float)Params.round(productDistributionCostPerCase/productCount,2);
								averageTotalCostPerCase=(float)Params.round(productTotalCostPerCase/productCount,2);
								averageCustomerSalePricePerCase=(float)Params.round(productCustomerSalePricePerCase/productCount,2);
								averageProfitPerCase=(float)Params.round(productProfitPerCase/productCount,2);
							
								int prodBottlesPerCase=0;
								int totalNetTotalBottlesOrdered=0;
								float totalCasesSold=0;
								// Re-reads the previous customer's priced lines for the previous
								// product over the whole date range, so the case count covers
								// every such order and not only the lines seen in the loop.
								query2=" select tblProduct.BottlesPerCase,\t sum(tblSalesOrderItem.CasesOrdered),\t sum(tblSalesOrderItem.BottlesOrdered),\t sum(tblSalesOrderItem.NetTotalBottlesOrdered) from\t (tblSalesOrderItem left join tblSalesOrder on     tblSalesOrder.ID = tblSalesOrderItem.SalesOrderID) left join tblProduct on     tblProduct.ID = tblSalesOrderItem.ProductID where\t tblSalesOrder.CustomerID = " + currentCustomerID + " and\t tblSalesOrderItem.ProductID = " + currentProductID + " and\t tblSalesOrder.OrderPlacedDate between " + dateFrom.getDBQueryDate() + "\t\t\t\t       and " + dateTo.getDBQueryDate();
								query2=query2+" and    tblSalesOrderItem.UnitPrice > 0";
								query2=query2+" group by tblProduct.BottlesPerCase";
								resultSet2=Params.db_statement2.executeQuery(query2);
								if (resultSet2.next())
								{							
									prodBottlesPerCase=resultSet2.getInt(1);
									resultSet2.getFloat(2);
									resultSet2.getFloat(3);
									totalNetTotalBottlesOrdered=resultSet2.getInt(4);
									
									// The case count is net bottles divided by bottles per case,
									// for example 27 / 6 = 4.5 cases. Only the first group of the
									// bottles-per-case grouping is read.
									totalCasesSold=(float)totalNetTotalBottlesOrdered/(float)prodBottlesPerCase;
								}
								resultSet2.close();

								// Total profit is the average profit per case times the cases
								// sold, for example 7.90 × 4.5 = 35.55.
								float totalProfit=averageProfitPerCase*totalCasesSold;
										
								row = workSheet.createRow(rowId);
								setCell(row,(short)0,normalStyle,currentProductDescription);
								setCell(row,(short)1,amountStyle,averageInBondPricePerCase);
								setCell(row,(short)2,amountStyle,averageDutyPerBottle);
								setCell(row,(short)3,amountStyle,averageDutyPaidPricePerCase);
								setCell(row,(short)4,amountStyle,averageDistributionCostPerCase);
								setCell(row,(short)5,amountStyle,averageTotalCostPerCase);
								setCell(row,(short)6,amountStyle,averageCustomerSalePricePerCase);
								setCell(row,(short)7,amountStyle,averageProfitPerCase);
								setCell(row,(short)8,amountStyle,totalCasesSold);
								setCell(row,(short)9,amountStyle,totalProfit);
								rowId++;
							}
							// Clearing the category makes the next line write a category title
							// under the new customer's heading.
							currentProductCategoryID=0;
							if (currentCustomerID!=0)
							{
								// For example, with the total row at 0-based 11, totalCell is
								// "J12" and customerTotalsLine is 11.
								String totalCell="J"+(rowId+1);
								int customerTotalsLine=rowId;
								row = workSheet.createRow(rowId);
								// firstCustomerDataRow is already 1-based, and the 0-based rowId
								// works as the 1-based number of the row above. So SUM(J7:J11)
								// covers 0-based rows 6 to 10, the category titles and product
								// rows. Title cells hold text, which SUM ignores.
								setCellFormula(row,(short)9,boldAmountStyle,"SUM(J"+firstCustomerDataRow+":J"+rowId+")");
								rowId++;
								rowId++;

								// Marks the customer as having its own section, so the group-level
								// related-customer blocks skip it.
								includedCustomerIDs.addElement(new Long(currentCustomerID));
								// Writes sections for customers whose PrimaryRTMCustomerID is this
								// customer and returns the next free row. The 1-based rows of
								// their totals are left in supplyingWholesalerOrderTotalLines.
								rowId=supplyingWholesalerOrders(currentCustomerID,rowId);
								// When supplying customers were written, a combined row adds them
								// to the customer's own total. For example, own total J12 plus
								// supplier totals J21 and J30 gives "J12+(J21+J30)".
								if (!supplyingWholesalerOrderTotalLines.isEmpty())
								{
									String totalLinesFormula="";
									for (int i=0;i<supplyingWholesalerOrderTotalLines.size();i++)
									{
										int row=supplyingWholesalerOrderTotalLines.elementAt(i);
										if (!totalLinesFormula.equals(""))
											totalLinesFormula=totalLinesFormula+"+";
										totalLinesFormula=totalLinesFormula+"J"+row;
									}

									// prevCustomerTotalsLine is the 1-based number of the
									// customer's own SUM row. customerTotalsLine then moves to the
									// combined row, so the marketing and POS "After" rows subtract
									// from the combined figure.
									int prevCustomerTotalsLine=customerTotalsLine+1;
									customerTotalsLine=rowId;;
									row = workSheet.createRow(rowId);
									setCellFormula(row,(short)9,boldAmountStyle,"J"+prevCustomerTotalsLine+"+("+totalLinesFormula+")");
									rowId++;
									rowId++;
								}
							
								//Marketing Costs
								int invoiceLine=0;
								int firstInvoiceLine=0;
								// Lists this customer's marketing invoices dated within the report
								// range, in date order. db_statement2 is free here because its
								// previous result was closed.
								query2=" select tblCustomer.ID,        tblMarketingInvoice.InvoiceDate,        tblMarketingInvoice.InvoiceNumber,        tblMarketingInvoice.InvoiceAmount,        tblMarketingInvoice.Notes from   tblMarketingInvoice left join tblCustomer on     tblCustomer.ID = tblMarketingInvoice.CustomerID where  tblMarketingInvoice.CustomerID = " + currentCustomerID + " and    tblMarketingInvoice.InvoiceDate between " + dateFrom.getDBQueryDate() + "                                        and " + dateTo.getDBQueryDate() + " order by tblMarketingInvoice.InvoiceDate";
								resultSet2=Params.db_statement2.executeQuery(query2);
								while(resultSet2.next())
								{							
									resultSet2.getLong(1);
									invoiceDate.setDate(resultSet2.getDate(2));
									String invoiceNumber=resultSet2.getString(3);
									float invoiceAmount=resultSet2.getFloat(4);
									String invoiceNotes=resultSet2.getString(5);
								
									if (invoiceNumber!=null)
										invoiceNumber=invoiceNumber.trim();
									if (invoiceNotes!=null)
										invoiceNotes=invoiceNotes.trim();
							
									// The section title and the column headings are written only
									// before the first invoice, so a customer with no invoices
									// gets no marketing block at all.
									if (invoiceLine==0)
									{
										row = workSheet.createRow(rowId);
										setCell(row,(short)0,titleStyle,"Marketing & Support");
										rowId++;
										row = workSheet.createRow(rowId);
										// Notes take merged columns C to I, leaving J for the
										// amount.
										workSheet.addMergedRegion(new CellRangeAddress(rowId,rowId,2,8));
										setCell(row,(short)0,titleStyle,"Invoice No");
										setCell(row,(short)1,titleStyle,"Date");
										setCell(row,(short)2,titleStyle,"Notes");
										setCell(row,(short)3,titleStyle,"");
										setCell(row,(short)4,titleStyle,"");
										setCell(row,(short)5,titleStyle,"");
										setCell(row,(short)6,titleStyle,"");
										setCell(row,(short)7,titleStyle,"");
										setCell(row,(short)8,titleStyle,"");
										setCell(row,(short)9,titleStyle,"Amount");
										rowId++;
										firstInvoiceLine=rowId;
									}
									
									invoiceLine++;
										
									row = workSheet.createRow(rowId);
									workSheet.addMergedRegion(new CellRangeAddress(rowId,rowId,2,8));
									setCell(row,(short)0,normalStyle,invoiceNumber);
									setCell(row,(short)1,normalCenterStyle,invoiceDate.getText());
									setCell(row,(short)2,wrapStyle,invoiceNotes);
									setCell(row,(short)3,wrapStyle,"");
									setCell(row,(short)4,wrapStyle,"");
									setCell(row,(short)5,wrapStyle,"");
									setCell(row,(short)6,wrapStyle,"");
									setCell(row,(short)7,wrapStyle,"");
									setCell(row,(short)8,wrapStyle,"");
									setCell(row,(short)9,amountStyle,invoiceAmount);
									rowId++;
								}
								resultSet2.close();							
								// For example, with invoices in 0-based rows 26 and 27 and
								// firstInvoiceLine 26, the total row 28 gets SUM(J27:J28).
								if (invoiceLine>0)
								{
									int marketingInvoiceTotalLine=rowId;
									row = workSheet.createRow(rowId);
									setCellFormula(row,(short)9,boldAmountStyle,"SUM(J"+(firstInvoiceLine+1)+":J"+rowId+")");
									rowId++;
									rowId++;

									// From here on totalCell names this "After" row, so the group
									// total takes the figure after marketing costs.
									totalCell="J"+(rowId+1);
									row = workSheet.createRow(rowId);
									setCell(row,(short)0,titleStyle,currentCustomerName + " After Marketing & Support");
									workSheet.addMergedRegion(new CellRangeAddress(rowId,rowId,0,8));
									setCell(row,(short)1,normalStyle,"");
									setCell(row,(short)2,normalStyle,"");
									setCell(row,(short)3,normalStyle,"");
									setCell(row,(short)4,normalStyle,"");
									setCell(row,(short)5,normalStyle,"");
									setCell(row,(short)6,normalStyle,"");
									setCell(row,(short)7,normalStyle,"");
									setCell(row,(short)8,normalStyle,"");
									// For example, customerTotalsLine 22 and invoice total row 28
									// give "J23-J29".
									setCellFormula(row,(short)9,boldAmountStyle,"J"+(customerTotalsLine+1)+"-J"+(marketingInvoiceTotalLine+1));
									// Moving customerTotalsLine makes a following POS "After" row
									// subtract from this after-marketing row.
									customerTotalsLine=rowId;
									rowId++;
									rowId++;
								}

								//POS Orders
								int posOrderLine=0;
								int firstPOSOrderLine=0;
								// Adds up the postage of every POS order of the customer in the
								// range, shown as one line after the orders.
								float totalPOSPostage=0;

								// Lists this customer's POS orders in the date range. Each order's
								// kits are read in the nested loop on db_statement3, because
								// resultSet2 is still open on db_statement2.
								query2=" select tblCustomer.ID,        tblPOSOrder.ID,        tblPOSOrder.OrderPlacedDate,        tblPOSOrder.POSOrderNumber,        tblPOSOrder.Postage from   tblPOSOrder left join tblCustomer on     tblCustomer.ID = tblPOSOrder.CustomerID where  tblPOSOrder.CustomerID = " + currentCustomerID + " and    tblPOSOrder.OrderPlacedDate between " + dateFrom.getDBQueryDate() + "                                        and " + dateTo.getDBQueryDate() + " order by tblPOSOrder.OrderPlacedDate";
								resultSet2=Params.db_statement2.executeQuery(query2);
								while(resultSet2.next())
								{							
									resultSet2.getLong(1);
									long posOrderID=resultSet2.getLong(2);
									posOrderPlacedDate.setDate(resultSet2.getDate(3));
									String posOrderNumber=resultSet2.getString(4);
									float posOrderPostage=resultSet2.getFloat(5);

									totalPOSPostage=totalPOSPostage+posOrderPostage;
									
									if (posOrderNumber!=null)
										posOrderNumber=posOrderNumber.trim();
							
									String posKitsOrdered="";
									float totalPOSKitPrice=0;
									
									String query3=" select tblPOSOrderItem.POSKitID,        tblPOSKit.Name,\t tblPOSOrderItem.QuantityOrdered,        tblPOSKit.TotalPrice from   tblPOSOrderItem left join tblPOSKit on     tblPOSKit.ID = tblPOSOrderItem.POSKitID where\t tblPOSOrderItem.POSOrderID = " + posOrderID;
									ResultSet resultSet3=Params.db_statement3.executeQuery(query3);
									while(resultSet3.next())
									{
										resultSet3.getLong(1);
										String posKitName=resultSet3.getString(2);
										int quantityPOSKitOrdered=resultSet3.getInt(3);
										float totPOSKitPrice=resultSet3.getFloat(4);
										
										if (!posKitsOrdered.equals(""))
											posKitsOrdered=posKitsOrdered+", ";
										// Builds the kit text as "quantity X name" entries joined
										// by ", ", for example "2 X <kit>, 1 X <kit>".
										posKitsOrdered=posKitsOrdered+quantityPOSKitOrdered+" X "+posKitName;
										// An order's amount is each kit's quantity times its
										// stored TotalPrice, for example 2 × 15.00 + 1 × 40.00 =
										// 70.00.
										totalPOSKitPrice=totalPOSKitPrice+(quantityPOSKitOrdered*totPOSKitPrice);
									}
									resultSet3.close();
								
									if (posOrderLine==0)
									{
										row = workSheet.createRow(rowId);
										setCell(row,(short)0,titleStyle,"POS Orders");
										rowId++;
										row = workSheet.createRow(rowId);
										workSheet.addMergedRegion(new CellRangeAddress(rowId,rowId,2,8));
										setCell(row,(short)0,titleStyle,"Order No");
										setCell(row,(short)1,titleStyle,"Date");
										setCell(row,(short)2,titleStyle,"Kit(s)");
										setCell(row,(short)3,titleStyle,"");
										setCell(row,(short)4,titleStyle,"");
										setCell(row,(short)5,titleStyle,"");
										setCell(row,(short)6,titleStyle,"");
										setCell(row,(short)7,titleStyle,"");
										setCell(row,(short)8,titleStyle,"");
										setCell(row,(short)9,titleStyle,"Amount");
										rowId++;
										firstPOSOrderLine=rowId;
									}
									
									posOrderLine++;
										
									row = workSheet.createRow(rowId);
									workSheet.addMergedRegion(new CellRangeAddress(rowId,rowId,2,8));
									setCell(row,(short)0,normalStyle,posOrderNumber);
									setCell(row,(short)1,normalCenterStyle,posOrderPlacedDate.getText());
									setCell(row,(short)2,wrapStyle,posKitsOrdered);
									setCell(row,(short)3,wrapStyle,"");
									setCell(row,(short)4,wrapStyle,"");
									setCell(row,(short)5,wrapStyle,"");
									setCell(row,(short)6,wrapStyle,"");
									setCell(row,(short)7,wrapStyle,"");
									setCell(row,(short)8,wrapStyle,"");
									setCell(row,(short)9,amountStyle,totalPOSKitPrice);
									rowId++;
								}
								resultSet2.close();							
								// The postage row is written before the SUM, so the SUM range
								// covers every order line plus postage.
								if (posOrderLine>0)
								{
									row = workSheet.createRow(rowId);
									workSheet.addMergedRegion(new CellRangeAddress(rowId,rowId,2,8));
									setCell(row,(short)0,normalStyle,"");
									setCell(row,(short)1,normalCenterStyle,"");
									setCell(row,(short)2,wrapStyle,"Total POS Order Postage");
									setCell(row,(short)3,wrapStyle,"");
									setCell(row,(short)4,wrapStyle,"");
									setCell(row,(short)5,wrapStyle,"");
									setCell(row,(short)6,wrapStyle,"");
									setCell(row,(short)7,wrapStyle,"");
									setCell(row,(short)8,wrapStyle,"");
									setCell(row,(short)9,amountStyle,totalPOSPostage);
									rowId++;

									int posOrderTotalLine=rowId;
									row = workSheet.createRow(rowId);
									setCellFormula(row,(short)9,boldAmountStyle,"SUM(J"+(firstPOSOrderLine+1)+":J"+rowId+")");
									rowId++;
									rowId++;

									totalCell="J"+(rowId+1);
									row = workSheet.createRow(rowId);
									setCell(row,(short)0,titleStyle,currentCustomerName + " After POS Orders");
									workSheet.addMergedRegion(new CellRangeAddress(rowId,rowId,0,8));
									setCell(row,(short)1,normalStyle,"");
									setCell(row,(short)2,normalStyle,"");
									setCell(row,(short)3,normalStyle,"");
									setCell(row,(short)4,normalStyle,"");
									setCell(row,(short)5,normalStyle,"");
									setCell(row,(short)6,normalStyle,"");
									setCell(row,(short)7,normalStyle,"");
									setCell(row,(short)8,normalStyle,"");
									// The after-POS row subtracts the POS total from whichever row
									// customerTotalsLine names: the own total, the combined row or
									// the after-marketing row.
									setCellFormula(row,(short)9,boldAmountStyle,"J"+(customerTotalsLine+1)+"-J"+(posOrderTotalLine+1));
									customerTotalsLine=rowId;
									rowId++;
									rowId++;
								}
								
								// Builds the group formula from the customers' final rows, for
								// example "J31+J60".
								if (customerGroupTotals.equals(""))
									customerGroupTotals=totalCell;
								else
									customerGroupTotals=customerGroupTotals+"+"+totalCell;
							}							
						
							//New customer group
							if (customerGroupID!=currentCustomerGroupID)
							{						
								//Customer group totals
								if (currentCustomerGroupID!=0)
								{
									// At a group change, the previous group is closed. For each
									// related customer that has no section of its own, its
									// marketing invoices are written and its POS kits are merged
									// into posKits. The merged kits are then listed once, followed
									// by the group total row.
									Vector<POSKit> posKits=new Vector<POSKit>();

									float totalPOSPostage=0;
									for (int i=0;i<relatedCustomerIDs.size();i++)
									{
										long custID=relatedCustomerIDs.elementAt(i);
										// Customers already given a section are skipped, so their
										// costs are not counted twice against the group.
										if (includedCustomerIDs.indexOf(new Long(custID))<0)
										{
											String custName="";
					
											// The trading name is fetched only to head this
											// related customer's invoice block. It stays "" when
											// no row is found.
											query2=" select TradingName from   tblCustomer where  ID = " + custID;
											resultSet2=Params.db_statement2.executeQuery(query2);
											if (resultSet2.next())
											{
												custName=resultSet2.getString(1);
											}
											resultSet2.close();
											
											//Marketing Costs
											int invoiceLine=0;
											int firstInvoiceLine=0;
											// Invoices run on db_statement3, so db_statement2
											// stays free for the POS query that follows.
											String query3=" select tblCustomer.ID,        tblMarketingInvoice.InvoiceDate,        tblMarketingInvoice.InvoiceNumber,        tblMarketingInvoice.InvoiceAmount,        tblMarketingInvoice.Notes from   tblMarketingInvoice left join tblCustomer on     tblCustomer.ID = tblMarketingInvoice.CustomerID where  tblMarketingInvoice.CustomerID = " + custID + " and    tblMarketingInvoice.InvoiceDate between " + dateFrom.getDBQueryDate() + "                                        and " + dateTo.getDBQueryDate() + " order by\ttblMarketingInvoice.InvoiceDate";
											ResultSet resultSet3=Params.db_statement3.executeQuery(query3);
											while(resultSet3.next())
											{							
												resultSet3.getLong(1);
												invoiceDate.setDate(resultSet3.getDate(2));
												String invoiceNumber=resultSet3.getString(3);
												float invoiceAmount=resultSet3.getFloat(4);
												String invoiceNotes=resultSet3.getString(5);
											
												if (invoiceNumber!=null)
													invoiceNumber=invoiceNumber.trim();
												if (invoiceNotes!=null)
													invoiceNotes=invoiceNotes.trim();

												// A related customer's name row is written only when
												// it has at least one invoice.
												if (invoiceLine==0)
												{
													row = workSheet.createRow(rowId);
													workSheet.addMergedRegion(new CellRangeAddress(rowId,rowId,0,9));
													setCell(row,(short)0,titleStyle,custName);
													setCell(row,(short)1,normalStyle,"");
													setCell(row,(short)2,normalStyle,"");
													setCell(row,(short)3,normalStyle,"");
													setCell(row,(short)4,normalStyle,"");
													setCell(row,(short)5,normalStyle,"");
													setCell(row,(short)6,normalStyle,"");
													setCell(row,(short)7,normalStyle,"");
													setCell(row,(short)8,normalStyle,"");
													setCell(row,(short)9,normalStyle,"");
													rowId++;

													row = workSheet.createRow(rowId);
													setCell(row,(short)0,titleStyle,"Marketing & Support");
													rowId++;
													row = workSheet.createRow(rowId);
													workSheet.addMergedRegion(new CellRangeAddress(rowId,rowId,2,8));
													setCell(row,(short)0,titleStyle,"Invoice No");
													setCell(row,(short)1,titleStyle,"Date");
													setCell(row,(short)2,titleStyle,"Notes");
													setCell(row,(short)3,titleStyle,"");
													setCell(row,(short)4,titleStyle,"");
													setCell(row,(short)5,titleStyle,"");
													setCell(row,(short)6,titleStyle,"");
													setCell(row,(short)7,titleStyle,"");
													setCell(row,(short)8,titleStyle,"");
													setCell(row,(short)9,titleStyle,"Amount");
													rowId++;
													firstInvoiceLine=rowId;
												}
												
												invoiceLine++;
													
												row = workSheet.createRow(rowId);
												workSheet.addMergedRegion(new CellRangeAddress(rowId,rowId,2,8));
												setCell(row,(short)0,normalStyle,invoiceNumber);
												setCell(row,(short)1,normalCenterStyle,invoiceDate.getText());
												setCell(row,(short)2,wrapStyle,invoiceNotes);
												setCell(row,(short)3,wrapStyle,"");
												setCell(row,(short)4,wrapStyle,"");
												setCell(row,(short)5,wrapStyle,"");
												setCell(row,(short)6,wrapStyle,"");
												setCell(row,(short)7,wrapStyle,"");
												setCell(row,(short)8,wrapStyle,"");
												setCell(row,(short)9,amountStyle,invoiceAmount);
												rowId++;
											}
											resultSet3.close();							
											if (invoiceLine>0)
											{
												int marketingInvoiceTotalLine=rowId;
												// The invoice total is subtracted in the group
												// formula. When it comes first, the formula starts
												// with "-J", for example "-J48" or "J31-J48".
												if (customerGroupTotals.equals(""))
													customerGroupTotals="-J"+(rowId+1);
												else
													customerGroupTotals=customerGroupTotals+"-J"+(rowId+1);
												row = workSheet.createRow(rowId);
												setCellFormula(row,(short)9,boldAmountStyle,"SUM(J"+(firstInvoiceLine+1)+":J"+rowId+")");
												rowId++;
												rowId++;
											}

											//POS Orders
											query2=" select tblCustomer.ID,        tblPOSOrder.ID,        tblPOSOrder.OrderPlacedDate,        tblPOSOrder.POSOrderNumber,        tblPOSOrder.Postage from   tblPOSOrder left join tblCustomer on     tblCustomer.ID = tblPOSOrder.CustomerID where  tblPOSOrder.CustomerID = " + custID + " and    tblPOSOrder.OrderPlacedDate between " + dateFrom.getDBQueryDate() + "                                        and " + dateTo.getDBQueryDate() + " order by tblPOSOrder.OrderPlacedDate";
											// Reads the related customer's POS orders. Only
											// postage and kit lines are kept, because the orders
											// are not listed one by one.
											resultSet2=Params.db_statement2.executeQuery(query2);
											while(resultSet2.next())
											{							
												resultSet2.getLong(1);
												long posOrderID=resultSet2.getLong(2);
												posOrderPlacedDate.setDate(resultSet2.getDate(3));
												resultSet2.getString(4);
												float posOrderPostage=resultSet2.getFloat(5);
											
												totalPOSPostage=totalPOSPostage+posOrderPostage;

												//Get list of POS kits
												query3=" select tblPOSOrderItem.POSKitID,        tblPOSKit.Name,\t tblPOSOrderItem.QuantityOrdered,        tblPOSKit.TotalPrice from   tblPOSOrderItem left join tblPOSKit on     tblPOSKit.ID = tblPOSOrderItem.POSKitID where\t tblPOSOrderItem.POSOrderID = " + posOrderID;
												resultSet3=Params.db_statement3.executeQuery(query3);
												while(resultSet3.next())
												{
													long posKitID=resultSet3.getLong(1);
													String posKitName=resultSet3.getString(2);
													int quantityPOSKitOrdered=resultSet3.getInt(3);
													float totPOSKitPrice=resultSet3.getFloat(4);

													// Merges by kit ID. For example, 2 of a kit at 15.00
													// and then 3 more give quantity 5 and amount 75.00.
													boolean exists=false;
													for (int k=0;k<posKits.size();k++)
													{
														POSKit kit=posKits.elementAt(k);
														if (kit.getKitID()==posKitID)
														{
															kit.setQuantity(kit.getQuantity()+quantityPOSKitOrdered);
															kit.setTotalAmount(kit.getTotalAmount()+(quantityPOSKitOrdered*totPOSKitPrice));
															exists=true;
															break;
														}
													}
													if (!exists)
														posKits.addElement(new POSKit(posKitID,posKitName,quantityPOSKitOrdered,quantityPOSKitOrdered*totPOSKitPrice));
												}
												resultSet3.close();
											}
											resultSet2.close();							

										}
									}
		
									// The merged kits of every related customer in the group are
									// listed together under one heading.
									if (!posKits.isEmpty())
									{
										int posOrderLine=0;
										int firstPOSOrderLine=0;

										for (int k=0;k<posKits.size();k++)
										{
											POSKit kit=posKits.elementAt(k);

											if (posOrderLine==0)
											{
												row = workSheet.createRow(rowId);
												setCell(row,(short)0,titleStyle,"POS Orders");
												rowId++;
												row = workSheet.createRow(rowId);
												workSheet.addMergedRegion(new CellRangeAddress(rowId,rowId,0,7));
												setCell(row,(short)0,titleStyle,"POS Kit");
												setCell(row,(short)1,titleStyle,"");
												setCell(row,(short)2,titleStyle,"");
												setCell(row,(short)3,titleStyle,"");
												setCell(row,(short)4,titleStyle,"");
												setCell(row,(short)5,titleStyle,"");
												setCell(row,(short)6,titleStyle,"");
												setCell(row,(short)7,titleStyle,"");
												setCell(row,(short)8,titleStyle,"Quantity");
												setCell(row,(short)9,titleStyle,"Amount");
												rowId++;
												firstPOSOrderLine=rowId;
											}
											
											posOrderLine++;
												
											row = workSheet.createRow(rowId);
											workSheet.addMergedRegion(new CellRangeAddress(rowId,rowId,0,7));
											setCell(row,(short)0,normalStyle,kit.getKitName());
											setCell(row,(short)1,normalStyle,"");
											setCell(row,(short)2,wrapStyle,"");
											setCell(row,(short)3,wrapStyle,"");
											setCell(row,(short)4,wrapStyle,"");
											setCell(row,(short)5,wrapStyle,"");
											setCell(row,(short)6,wrapStyle,"");
											setCell(row,(short)7,wrapStyle,"");
											setCell(row,(short)8,numberStyle,kit.getQuantity());
											setCell(row,(short)9,amountStyle,kit.getTotalAmount());
											rowId++;
										}
										
										if (posOrderLine>0)
										{
											row = workSheet.createRow(rowId);
											workSheet.addMergedRegion(new CellRangeAddress(rowId,rowId,2,8));
											setCell(row,(short)0,normalStyle,"");
											setCell(row,(short)1,normalCenterStyle,"");
											setCell(row,(short)2,wrapStyle,"Total POS Order Postage");
											setCell(row,(short)3,wrapStyle,"");
											setCell(row,(short)4,wrapStyle,"");
											setCell(row,(short)5,wrapStyle,"");
											setCell(row,(short)6,wrapStyle,"");
											setCell(row,(short)7,wrapStyle,"");
											setCell(row,(short)8,wrapStyle,"");
											setCell(row,(short)9,amountStyle,totalPOSPostage);
											rowId++;

											int posOrderTotalLine=rowId;
											// The merged POS total, postage included, is
											// subtracted from the group formula in the same way as
											// the invoice totals.
											if (customerGroupTotals.equals(""))
												customerGroupTotals="-J"+(rowId+1);
											else
												customerGroupTotals=customerGroupTotals+"-J"+(rowId+1);
											row = workSheet.createRow(rowId);
											setCellFormula(row,(short)9,boldAmountStyle,"SUM(J"+(firstPOSOrderLine+1)+":J"+rowId+")");
											rowId++;
											rowId++;
										}
									}
									
									// The group total row shows the previous group's name, with
									// customerGroupTotals as its formula in J.
									int customerGroupTotalsLine=rowId;
									row = workSheet.createRow(rowId);
									setCell(row,(short)0,titleStyle,currentCustomerGroupName);
									workSheet.addMergedRegion(new CellRangeAddress(rowId,rowId,0,8));
									setCell(row,(short)1,normalStyle,"");
									setCell(row,(short)2,normalStyle,"");
									setCell(row,(short)3,normalStyle,"");
									setCell(row,(short)4,normalStyle,"");
									setCell(row,(short)5,normalStyle,"");
									setCell(row,(short)6,normalStyle,"");
									setCell(row,(short)7,normalStyle,"");
									setCell(row,(short)8,normalStyle,"");
									setCellFormula(row,(short)9,boldAmountStyle,customerGroupTotals);
									rowId++;
									rowId++;
								}
							
								// The heading for the new group is written only for a real group
								// ID.
								if (customerGroupID!=0)
								{	
									if (currentCustomerID>0)
									{
										// A page break is added before the new group unless the
										// current row or one of the two rows above already has
										// one. The row that carries the break is left empty.
										if (!workSheet.isRowBroken(rowId) && !workSheet.isRowBroken(rowId-1) && !workSheet.isRowBroken(rowId-2))
										{
											workSheet.setRowBreak(rowId);
											rowId++;
										}
									}
									
									row = workSheet.createRow(rowId);
									workSheet.addMergedRegion(new CellRangeAddress(rowId,rowId,0,9));
									setCell(row,(short)0,titleStyle,customerGroupName);
									setCell(row,(short)1,normalStyle,"");
									setCell(row,(short)2,normalStyle,"");
									setCell(row,(short)3,normalStyle,"");
									setCell(row,(short)4,normalStyle,"");
									setCell(row,(short)5,normalStyle,"");
									setCell(row,(short)6,normalStyle,"");
									setCell(row,(short)7,normalStyle,"");
									setCell(row,(short)8,normalStyle,"");
									setCell(row,(short)9,normalStyle,"");
									rowId++;
									rowId++;
									// newCustomerGroup stops the customer check below from adding
									// a second page break right after the group heading.
									newCustomerGroup=true;
								}
								
								// The group formula and the related-customer list start empty for
								// the new group.
								customerGroupTotals="";
								relatedCustomerIDs=new Vector();
							}

							// A customer that is not the first of a new group gets its own page
							// break, checked the same way.
							if (currentCustomerID>0)
							{
								if(!newCustomerGroup)
								{
									if (!workSheet.isRowBroken(rowId) && !workSheet.isRowBroken(rowId-1) && !workSheet.isRowBroken(rowId-2))
									{
										workSheet.setRowBreak(rowId);
										rowId++;
									}
								}
							}
							
							newCustomerGroup=false;
							
							// The customer name row spans A to J, with styled empty cells behind
							// the merge.
							row = workSheet.createRow(rowId);
							workSheet.addMergedRegion(new CellRangeAddress(rowId,rowId,0,9));
							setCell(row,(short)0,titleStyle,customerName);
							setCell(row,(short)1,normalStyle,"");
							setCell(row,(short)2,normalStyle,"");
							setCell(row,(short)3,normalStyle,"");
							setCell(row,(short)4,normalStyle,"");
							setCell(row,(short)5,normalStyle,"");
							setCell(row,(short)6,normalStyle,"");
							setCell(row,(short)7,normalStyle,"");
							setCell(row,(short)8,normalStyle,"");
							setCell(row,(short)9,normalStyle,"");
							rowId++;

							// Column headings, one per metric in the order that the product rows
							// fill columns A to J.
							row = workSheet.createRow(rowId);
							setCell(row,(short)0,titleCenterStyle,"Product");
							setCell(row,(short)1,titleCenterStyle,"IB Case Price");
							setCell(row,(short)2,titleCenterStyle,"Bottle Duty");
							setCell(row,(short)3,titleCenterStyle,"DP Case Price");
							setCell(row,(short)4,titleCenterStyle,"Transport Per Case");
							setCell(row,(short)5,titleCenterStyle,"Total Case Cost");
							setCell(row,(short)6,titleCenterStyle,"Sale Price");
							setCell(row,(short)7,titleCenterStyle,"Profit Per Case");
							setCell(row,(short)8,titleCenterStyle,"Cases");
							setCell(row,(short)9,titleCenterStyle,"Total Profit");
							rowId++;

							// The new customer's first line becomes the current product, and the
							// accumulators are cleared so that only this line and later ones are
							// averaged.
							currentProductCategoryID=0;
							currentProductCategoryName="";
							currentProductID=productID;
							currentProductDescription=productDescription;
							currentInBondPricePerCase=inBondPricePerCase;
							currentDutyPaidPricePerBottle=dutyPaidPricePerBottle;
							currentDutyPaidPricePerCase=dutyPaidPricePerCase;
							currentDistributionCostPerCase=distributionCostPerCase;
							currentTotalCostPerCase=totalCostPerCase;
							currentCustomerSalePricePerCase=customerSalePricePerCase;
							currentProfitPerCase=profitPerCase;
							currentSalesOrderCases=totalNetSalesOrderCases;
							currentOrderPlacedDate.setDate(orderPlacedDate.getText());
							
							productCount=0;
							productInBondPricePerCase=0;
							productDutyPerBottle=0;
							productDutyPaidPricePerCase=0;
							productDistributionCostPerCase=0;
							productTotalCostPerCase=0;
							productCustomerSalePricePerCase=0;
							productProfitPerCase=0;
							
							// For example, with the heading row at 0-based 5, rowId is now 6 and
							// firstCustomerDataRow is 7, which is the 1-based number of the row
							// that comes next.
							firstCustomerDataRow=rowId+1;							
						}
						
						// The group and customer trackers are updated on every line, and on the
						// first line of a customer they now take the new values.
						currentCustomerGroupID=customerGroupID;
						currentCustomerGroupName=customerGroupName;
						currentCustomerID=customerID;
						currentCustomerName=customerName;
						currentCustomerCurrencyID=customerCurrencyID;

						// The line's PrimaryRTM and HO IDs are added once each. The indexOf check
						// keeps out duplicates.
						if (relatedCustomerIDs.indexOf(new Long(primaryRTMCustomerID))<0)
							relatedCustomerIDs.addElement(new Long(primaryRTMCustomerID));
						if (relatedCustomerIDs.indexOf(new Long(headOfficeCustomerID))<0)
							relatedCustomerIDs.addElement(new Long(headOfficeCustomerID));
						// Also adds every customer whose PrimaryRTM or HO is this customer. When
						// those links are set, it adds customers that share them too.
						query2=" select ID from   tblCustomer where  PrimaryRTMCustomerID = " + customerID + " or     HOCustomerID = " + customerID;
						if (primaryRTMCustomerID>0)
							query2=query2+" or     PrimaryRTMCustomerID = " + primaryRTMCustomerID;
						if (headOfficeCustomerID>0)
							query2=query2+" or     HOCustomerID = " + headOfficeCustomerID;
						resultSet2=Params.db_statement2.executeQuery(query2);
						while(resultSet2.next())
						{
							long childCustomerID=resultSet2.getLong(1);
							if (relatedCustomerIDs.indexOf(new Long(childCustomerID))<0)
								relatedCustomerIDs.addElement(new Long(childCustomerID));
						}
						resultSet2.close();
					
						// A category title is due when the category was cleared by a customer
						// change.
						if (currentProductCategoryID==0)
						{
							row = workSheet.createRow(rowId);
							setCell(row,(short)0,titleStyle,productCategory);
							setCell(row,(short)1,normalStyle,"");
							setCell(row,(short)2,normalStyle,"");
							setCell(row,(short)3,normalStyle,"");
							setCell(row,(short)4,normalStyle,"");
							setCell(row,(short)5,normalStyle,"");
							setCell(row,(short)6,normalStyle,"");
							setCell(row,(short)7,normalStyle,"");
							setCell(row,(short)8,normalStyle,"");
							setCell(row,(short)9,normalStyle,"");
							rowId++;
							
							currentProductCategoryID=productCategoryID;
							currentProductCategoryName=productCategory;
						}

						//Sub total cells
						if (productID!=currentProductID && currentProductID!=0)
						{
							// At a product change, the previous product's averaged row is written
							// before any category heading for the new line, so the row stays under
							// its own category.
							float totalProfit=0;
							float currentSalePrice=0;
							float totalCasesSold=0;
							averageInBondPricePerCase=(float)Params.round(productInBondPricePerCase/productCount,2);
							averageDutyPerBottle=(float)Params.round(productDutyPerBottle/productCount,2);
							averageDutyPaidPricePerCase=(float)Params.round(productDutyPaidPricePerCase/productCount,2);
							averageDistributionCostPerCase=(float)Params.round(productDistributionCostPerCase/productCount,2);
							averageTotalCostPerCase=(float)Params.round(productTotalCostPerCase/productCount,2);
							averageCustomerSalePricePerCase=(float)Params.round(productCustomerSalePricePerCase/productCount,2);
							averageProfitPerCase=(float)Params.round(productProfitPerCase/productCount,2);

							int prodBottlesPerCase=0;
							int totalNetTotalBottlesOrdered=0;
							// This case-count query matches the one used at a customer break,
							// restricted to lines with UnitPrice > 0.
							query2=" select tblProduct.BottlesPerCase,        sum(tblSalesOrderItem.CasesOrdered),        sum(tblSalesOrderItem.BottlesOrdered),        sum(tblSalesOrderItem.NetTotalBottlesOrdered) from   (tblSalesOrderItem left join tblSalesOrder on     tblSalesOrder.ID = tblSalesOrderItem.SalesOrderID) left join tblProduct on     tblProduct.ID = tblSalesOrderItem.ProductID where  tblSalesOrder.CustomerID = " + currentCustomerID + " and    tblSalesOrderItem.ProductID = " + currentProductID + " and    tblSalesOrder.OrderPlacedDate between " + dateFrom.getDBQueryDate() + "\t\t\t\t\t   and " + dateTo.getDBQueryDate() + " and    tblSalesOrderItem.UnitPrice > 0 group by tblProduct.BottlesPerCase";
							resultSet2=Params.db_statement2.executeQuery(query2);
							if (resultSet2.next())
							{							
								prodBottlesPerCase=resultSet2.getInt(1);
								resultSet2.getFloat(2);
								resultSet2.getFloat(3);
								totalNetTotalBottlesOrdered=resultSet2.getInt(4);
								
								totalCasesSold=(float)totalNetTotalBottlesOrdered/(float)prodBottlesPerCase;
							}
							resultSet2.close();

							totalProfit=averageProfitPerCase*totalCasesSold;
									
							row = workSheet.createRow(rowId);
							setCell(row,(short)0,normalStyle,currentProductDescription);
							setCell(row,(short)1,amountStyle,averageInBondPricePerCase);
							setCell(row,(short)2,amountStyle,averageDutyPerBottle);
							setCell(row,(short)3,amountStyle,averageDutyPaidPricePerCase);
							setCell(row,(short)4,amountStyle,averageDistributionCostPerCase);
							setCell(row,(short)5,amountStyle,averageTotalCostPerCase);
							setCell(row,(short)6,amountStyle,averageCustomerSalePricePerCase);
							setCell(row,(short)7,amountStyle,averageProfitPerCase);
							setCell(row,(short)8,amountStyle,totalCasesSold);
							setCell(row,(short)9,amountStyle,totalProfit);
							rowId++;
							
							// The accumulators are cleared after the product row is written.
							productCount=0;
							productInBondPricePerCase=0;
							productDutyPerBottle=0;
							productDutyPaidPricePerCase=0;
							productDistributionCostPerCase=0;
							productTotalCostPerCase=0;
							productCustomerSalePricePerCase=0;
							productProfitPerCase=0;
						}
					
						// A zero-priced line is written as its own row straight away and is left
						// out of the product average.
						if (salesOrderUnitPrice==0)
						{
							// If the category changes on a zero-priced line, the blank line and
							// title are written first so the row appears under its category. The
							// later category check then finds nothing new.
							if (productCategoryID!=currentProductCategoryID)
							{
								if (currentProductCategoryID!=0)
								{
									//Blank line
									row = workSheet.createRow(rowId);
									setCell(row,(short)0,normalStyle,"");
									setCell(row,(short)1,normalStyle,"");
									setCell(row,(short)2,normalStyle,"");
									setCell(row,(short)3,normalStyle,"");
									setCell(row,(short)4,normalStyle,"");
									setCell(row,(short)5,normalStyle,"");
									setCell(row,(short)6,normalStyle,"");
									setCell(row,(short)7,normalStyle,"");
									setCell(row,(short)8,normalStyle,"");
									setCell(row,(short)9,normalStyle,"");
									rowId++;
								}
							
								//New product category title
								row = workSheet.createRow(rowId);
								setCell(row,(short)0,titleStyle,productCategory);
								setCell(row,(short)1,normalStyle,"");
								setCell(row,(short)2,normalStyle,"");
								setCell(row,(short)3,normalStyle,"");
								setCell(row,(short)4,normalStyle,"");
								setCell(row,(short)5,normalStyle,"");
								setCell(row,(short)6,normalStyle,"");
								setCell(row,(short)7,normalStyle,"");
								setCell(row,(short)8,normalStyle,"");
								setCell(row,(short)9,normalStyle,"");
								rowId++;
								
								currentProductCategoryID=productCategoryID;							
								currentProductCategoryName=productCategory;
							}
							
							float totalProfit=0;
							float currentSalePrice=0;
							float totalCasesSold=0;
							// The line's own values are used in place of averages.
							averageInBondPricePerCase=inBondPricePerCase;
							averageDutyPerBottle=dutyPerBottle;
							averageDutyPaidPricePerCase=dutyPaidPricePerCase;
							averageDistributionCostPerCase=distributionCostPerCase;
							averageTotalCostPerCase=totalCostPerCase;
							averageCustomerSalePricePerCase=customerSalePricePerCase;
							averageProfitPerCase=profitPerCase;
							// The case count comes from this line alone, for example 2 whole cases
							// + 3 / 6 bottles = 2.5. The profit is usually negative, because the
							// sale price is 0.
							totalCasesSold=wholeCasesOrdered+((float)bottlesOrdered/(float)bottlesPerCase);
							totalProfit=averageProfitPerCase*totalCasesSold;
									
							row = workSheet.createRow(rowId);
							setCell(row,(short)0,normalStyle,productDescription);
							setCell(row,(short)1,amountStyle,averageInBondPricePerCase);
							setCell(row,(short)2,amountStyle,averageDutyPerBottle);
							setCell(row,(short)3,amountStyle,averageDutyPaidPricePerCase);
							setCell(row,(short)4,amountStyle,averageDistributionCostPerCase);
							setCell(row,(short)5,amountStyle,averageTotalCostPerCase);
							setCell(row,(short)6,amountStyle,averageCustomerSalePricePerCase);
							setCell(row,(short)7,amountStyle,averageProfitPerCase);
							setCell(row,(short)8,amountStyle,totalCasesSold);
							setCell(row,(short)9,amountStyle,totalProfit);
							rowId++;
						}

						//New product category
						if (currentProductCategoryID!=0 && productCategoryID!=currentProductCategoryID)
						{
							// At a category change, a blank row and then the new category title
							// are written. The check is only reached when a category was already
							// set, so the inner test always holds.
							if (currentProductCategoryID!=0)
							{
								//Blank line
								row = workSheet.createRow(rowId);
								setCell(row,(short)0,normalStyle,"");
								setCell(row,(short)1,normalStyle,"");
								setCell(row,(short)2,normalStyle,"");
								setCell(row,(short)3,normalStyle,"");
								setCell(row,(short)4,normalStyle,"");
								setCell(row,(short)5,normalStyle,"");
								setCell(row,(short)6,normalStyle,"");
								setCell(row,(short)7,normalStyle,"");
								setCell(row,(short)8,normalStyle,"");
								setCell(row,(short)9,normalStyle,"");
								rowId++;
							}
							
							//New product category title
							row = workSheet.createRow(rowId);
							setCell(row,(short)0,titleStyle,productCategory);
							setCell(row,(short)1,normalStyle,"");
							setCell(row,(short)2,normalStyle,"");
							setCell(row,(short)3,normalStyle,"");
							setCell(row,(short)4,normalStyle,"");
							setCell(row,(short)5,normalStyle,"");
							setCell(row,(short)6,normalStyle,"");
							setCell(row,(short)7,normalStyle,"");
							setCell(row,(short)8,normalStyle,"");
							setCell(row,(short)9,normalStyle,"");
							rowId++;
							
							currentProductCategoryID=productCategoryID;							
							currentProductCategoryName=productCategory;
						}

						// The current product trackers take this line's values for the next
						// comparison.
						currentProductID=productID;
						currentProductDescription=productDescription;
						currentInBondPricePerCase=inBondPricePerCase;
						currentDutyPaidPricePerBottle=dutyPaidPricePerBottle;
						currentDutyPaidPricePerCase=dutyPaidPricePerCase;
						currentDistributionCostPerCase=distributionCostPerCase;
						currentTotalCostPerCase=totalCostPerCase;
						currentCustomerSalePricePerCase=customerSalePricePerCase;
						currentProfitPerCase=profitPerCase;
						currentOrderPlacedDate.setDate(orderPlacedDate.getText());
						
						// Only lines with a positive sale price add to the product sums and the
						// count used for averages.
						if (customerSalePricePerCase>0)
						{
							productCount++;
							productInBondPricePerCase=productInBondPricePerCase+inBondPricePerCase;
							productDutyPerBottle=productDutyPerBottle+dutyPerBottle;
							productDutyPaidPricePerCase=productDutyPaidPricePerCase+dutyPaidPricePerCase;
							productDistributionCostPerCase=productDistributionCostPerCase+distributionCostPerCase;
							productTotalCostPerCase=productTotalCostPerCase+totalCostPerCase;
							productCustomerSalePricePerCase=productCustomerSalePricePerCase+customerSalePricePerCase;
							productProfitPerCase=productProfitPerCase+profitPerCase;
							prevRowZeroSalePrice=false;
						}
						else
						{
							prevRowZeroSalePrice=true;
						}
						
						// Checking the flag before counting means a cancelled line is not reported
						// as exported. Breaking out still leads to the final flush and the file
						// write below.
						if (!keepRunning)
							break;

						recordCount++;
						setProgress();
						// Pauses for one nanosecond of nominal time, yielding briefly between
						// lines.
						sleep(0,1);
					}
					resultSet.close();
				}
				catch(SQLException ex)
				{
					// Wraps database errors with their SQL state and vendor code. run shows the
					// message.
					throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
				}
				catch(Exception e)
				{
					// Other exceptions pass through unchanged.
					throw e;
				}

				//Get average for previous product
				if (currentProductID!=0)
				{
					// The last product is flushed with the same averaging as a product change,
					// because no later line comes to trigger one.
					averageInBondPricePerCase=(float)Params.round(productInBondPricePerCase/productCount,2);
					averageDutyPerBottle=(float)Params.round(productDutyPerBottle/productCount,2);
					averageDutyPaidPricePerCase=(float)Params.round(productDutyPaidPricePerCase/productCount,2);
					averageDistributionCostPerCase=(float)Params.round(productDistributionCostPerCase/productCount,2);
					averageTotalCostPerCase=(float)Params.round(productTotalCostPerCase/productCount,2);
					averageCustomerSalePricePerCase=(float)Params.round(productCustomerSalePricePerCase/productCount,2);
					averageProfitPerCase=(float)Params.round(productProfitPerCase/productCount,2);
				
					int prodBottlesPerCase=0;
					int totalNetTotalBottlesOrdered=0;
					float totalCasesSold=0;					
					// This final flush for the last product sums its priced items, as the flush on a
					// product change does.
					String query2=" select tblProduct.BottlesPerCase,\t sum(tblSalesOrderItem.CasesOrdered),\t sum(tblSalesOrderItem.BottlesOrdered),\t sum(tblSalesOrderItem.NetTotalBottlesOrdered) from   (tblSalesOrderItem left join tblSalesOrder on     tblSalesOrder.ID = tblSalesOrderItem.SalesOrderID) left join tblProduct on     tblProduct.ID = tblSalesOrderItem.ProductID where  tblSalesOrder.CustomerID = " + currentCustomerID + " and    tblSalesOrderItem.ProductID = " + currentProductID + " and    tblSalesOrder.OrderPlacedDate between " + dateFrom.getDBQueryDate() + "\t\t\t\t       and " + dateTo.getDBQueryDate() + " and    tblSalesOrderItem.UnitPrice > 0 group by tblProduct.BottlesPerCase";
					ResultSet resultSet2=Params.db_statement2.executeQuery(query2);
					if (resultSet2.next())
					{							
						prodBottlesPerCase=resultSet2.getInt(1);
						resultSet2.getFloat(2);
						resultSet2.getFloat(3);
						totalNetTotalBottlesOrdered=resultSet2.getInt(4);
						
						totalCasesSold=(float)totalNetTotalBottlesOrdered/(float)prodBottlesPerCase;
					}
					resultSet2.close();

					// Total profit is again the average profit per case times the cases from the
					// summed query.
					float totalProfit=averageProfitPerCase*totalCasesSold;
							
					row = workSheet.createRow(rowId);
					setCell(row,(short)0,normalStyle,currentProductDescription);
					setCell(row,(short)1,amountStyle,averageInBondPricePerCase);
					setCell(row,(short)2,amountStyle,averageDutyPerBottle);
					setCell(row,(short)3,amountStyle,averageDutyPaidPricePerCase);
					setCell(row,(short)4,amountStyle,averageDistributionCostPerCase);
					setCell(row,(short)5,amountStyle,averageTotalCostPerCase);
					setCell(row,(short)6,amountStyle,averageCustomerSalePricePerCase);
					setCell(row,(short)7,amountStyle,averageProfitPerCase);
					setCell(row,(short)8,amountStyle,totalCasesSold);
					setCell(row,(short)9,amountStyle,totalProfit);
					rowId++;
				}
					
				//Customer totals
				if (currentCustomerID!=0)
				{
					// The last customer is closed with the same sequence as a customer break: SUM
					// total, supplying wholesalers, combined row, marketing, POS and the group
					// formula entry.
					String totalCell="J"+(rowId+1);
					int customerTotalsLine=rowId;
					row = workSheet.createRow(rowId);
					// The range runs from the first data row through the row just above the total,
					// as at a customer break.
					setCellFormula(row,(short)9,boldAmountStyle,"SUM(J"+firstCustomerDataRow+":J"+rowId+")");
					rowId++;
					rowId++;
					
					includedCustomerIDs.addElement(new Long(currentCustomerID));
					// Supplying-wholesaler sections for the last customer are written below its
					// own total.
					rowId=supplyingWholesalerOrders(currentCustomerID,rowId);
					if (!supplyingWholesalerOrderTotalLines.isEmpty())
					{
						String totalLinesFormula="";
						for (int i=0;i<supplyingWholesalerOrderTotalLines.size();i++)
						{
							int row=supplyingWholesalerOrderTotalLines.elementAt(i);
							if (!totalLinesFormula.equals(""))
								totalLinesFormula=totalLinesFormula+"+";
							totalLinesFormula=totalLinesFormula+"J"+row;
						}

						int prevCustomerTotalsLine=customerTotalsLine+1;
						customerTotalsLine=rowId;;
						row = workSheet.createRow(rowId);
						setCellFormula(row,(short)9,boldAmountStyle,"J"+prevCustomerTotalsLine+"+("+totalLinesFormula+")");
						rowId++;
						rowId++;
					}
					
					//Marketing Costs
					int invoiceLine=0;
					int firstInvoiceLine=0;
					// This lists the last customer's marketing invoices, as at a customer break.
					String query2=" select tblCustomer.ID,        tblMarketingInvoice.InvoiceDate,        tblMarketingInvoice.InvoiceNumber,        tblMarketingInvoice.InvoiceAmount,        tblMarketingInvoice.Notes from   tblMarketingInvoice left join tblCustomer on     tblCustomer.ID = tblMarketingInvoice.CustomerID where  tblMarketingInvoice.CustomerID = " + currentCustomerID + " and    tblMarketingInvoice.InvoiceDate between " + dateFrom.getDBQueryDate() + "                                        and " + dateTo.getDBQueryDate() + " order by\ttblMarketingInvoice.InvoiceDate";
					ResultSet resultSet2=Params.db_statement2.executeQuery(query2);
					while(resultSet2.next())
					{							
						resultSet2.getLong(1);
						invoiceDate.setDate(resultSet2.getDate(2));
						String invoiceNumber=resultSet2.getString(3);
						float invoiceAmount=resultSet2.getFloat(4);
						String invoiceNotes=resultSet2.getString(5);
					
						if (invoiceNumber!=null)
							invoiceNumber=invoiceNumber.trim();
						if (invoiceNotes!=null)
							invoiceNotes=invoiceNotes.trim();
				
						if (invoiceLine==0)
						{
							row = workSheet.createRow(rowId);
							setCell(row,(short)0,titleStyle,"Marketing & Support");
							rowId++;
							row = workSheet.createRow(rowId);
							workSheet.addMergedRegion(new CellRangeAddress(rowId,rowId,2,8));
							setCell(row,(short)0,titleStyle,"Invoice No");
							setCell(row,(short)1,titleStyle,"Date");
							setCell(row,(short)2,titleStyle,"Notes");
							setCell(row,(short)3,titleStyle,"");
							setCell(row,(short)4,titleStyle,"");
							setCell(row,(short)5,titleStyle,"");
							setCell(row,(short)6,titleStyle,"");
							setCell(row,(short)7,titleStyle,"");
							setCell(row,(short)8,titleStyle,"");
							setCell(row,(short)9,titleStyle,"Amount");
							rowId++;
							firstInvoiceLine=rowId;
						}
						
						invoiceLine++;
							
						row = workSheet.createRow(rowId);
						workSheet.addMergedRegion(new CellRangeAddress(rowId,rowId,2,8));
						setCell(row,(short)0,normalStyle,invoiceNumber);
						setCell(row,(short)1,normalCenterStyle,invoiceDate.getText());
						setCell(row,(short)2,wrapStyle,invoiceNotes);
						setCell(row,(short)3,wrapStyle,"");
						setCell(row,(short)4,wrapStyle,"");
						setCell(row,(short)5,wrapStyle,"");
						setCell(row,(short)6,wrapStyle,"");
						setCell(row,(short)7,wrapStyle,"");
						setCell(row,(short)8,wrapStyle,"");
						setCell(row,(short)9,amountStyle,invoiceAmount);
						rowId++;
					}
					resultSet2.close();							
					if (invoiceLine>0)
					{
						int marketingInvoiceTotalLine=rowId;
						row = workSheet.createRow(rowId);
						setCellFormula(row,(short)9,boldAmountStyle,"SUM(J"+(firstInvoiceLine+1)+":J"+rowId+")");
						rowId++;
						rowId++;

						// totalCell moves to the after-marketing row, so the group formula uses
						// the net figure.
						totalCell="J"+(rowId+1);
						row = workSheet.createRow(rowId);
						setCell(row,(short)0,titleStyle,currentCustomerName + " After Marketing & Support");
						workSheet.addMergedRegion(new CellRangeAddress(rowId,rowId,0,8));
						setCell(row,(short)1,normalStyle,"");
						setCell(row,(short)2,normalStyle,"");
						setCell(row,(short)3,normalStyle,"");
						setCell(row,(short)4,normalStyle,"");
						setCell(row,(short)5,normalStyle,"");
						setCell(row,(short)6,normalStyle,"");
						setCell(row,(short)7,normalStyle,"");
						setCell(row,(short)8,normalStyle,"");
						// Subtracts the invoice total row from the customer's current total row.
						setCellFormula(row,(short)9,boldAmountStyle,"J"+(customerTotalsLine+1)+"-J"+(marketingInvoiceTotalLine+1));
						customerTotalsLine=rowId;
						rowId++;
						rowId++;
					}

					//POS Orders
					int posOrderLine=0;
					int firstPOSOrderLine=0;
					float totalPOSPostage=0;

					// This lists the last customer's POS orders, with kits read through
					// db_statement3.
					query2=" select tblCustomer.ID,        tblPOSOrder.ID,        tblPOSOrder.OrderPlacedDate,        tblPOSOrder.POSOrderNumber,        tblPOSOrder.Postage from   tblPOSOrder left join tblCustomer on     tblCustomer.ID = tblPOSOrder.CustomerID where  tblPOSOrder.CustomerID = " + currentCustomerID + " and    tblPOSOrder.OrderPlacedDate between " + dateFrom.getDBQueryDate() + "                                        and " + dateTo.getDBQueryDate() + " order by tblPOSOrder.OrderPlacedDate";
					resultSet2=Params.db_statement2.executeQuery(query2);
					while(resultSet2.next())
					{							
						resultSet2.getLong(1);
						long posOrderID=resultSet2.getLong(2);
						posOrderPlacedDate.setDate(resultSet2.getDate(3));
						String posOrderNumber=resultSet2.getString(4);
						float posOrderPostage=resultSet2.getFloat(5);
						
						totalPOSPostage=totalPOSPostage+posOrderPostage;
						
						if (posOrderNumber!=null)
							posOrderNumber=posOrderNumber.trim();
				
						String posKitsOrdered="";
						float totalPOSKitPrice=0;
						
						String query3=" select tblPOSOrderItem.POSKitID,        tblPOSKit.Name,        tblPOSOrderItem.QuantityOrdered,        tblPOSKit.TotalPrice from   tblPOSOrderItem left join tblPOSKit on     tblPOSKit.ID = tblPOSOrderItem.POSKitID where  tblPOSOrderItem.POSOrderID = " + posOrderID;
						ResultSet resultSet3=Params.db_statement3.executeQuery(query3);
						while(resultSet3.next())
						{
							resultSet3.getLong(1);
							String posKitName=resultSet3.getString(2);
							int quantityPOSKitOrdered=resultSet3.getInt(3);
							float totPOSKitPrice=resultSet3.getFloat(4);
							
							if (!posKitsOrdered.equals(""))
								posKitsOrdered=posKitsOrdered+", ";
							posKitsOrdered=posKitsOrdered+quantityPOSKitOrdered+" X "+posKitName;
							totalPOSKitPrice=totalPOSKitPrice+(quantityPOSKitOrdered*totPOSKitPrice);
						}
						resultSet3.close();
					
						if (posOrderLine==0)
						{
							row = workSheet.createRow(rowId);
							setCell(row,(short)0,titleStyle,"POS Orders");
							rowId++;
							row = workSheet.createRow(rowId);
							workSheet.addMergedRegion(new CellRangeAddress(rowId,rowId,2,8));
							setCell(row,(short)0,titleStyle,"Order No");
							setCell(row,(short)1,titleStyle,"Date");
							setCell(row,(short)2,titleStyle,"Kit(s)");
							setCell(row,(short)3,titleStyle,"");
							setCell(row,(short)4,titleStyle,"");
							setCell(row,(short)5,titleStyle,"");
							setCell(row,(short)6,titleStyle,"");
							setCell(row,(short)7,titleStyle,"");
							setCell(row,(short)8,titleStyle,"");
							setCell(row,(short)9,titleStyle,"Amount");
							rowId++;
							firstPOSOrderLine=rowId;
						}
						
						posOrderLine++;
							
						row = workSheet.createRow(rowId);
						workSheet.addMergedRegion(new CellRangeAddress(rowId,rowId,2,8));
						setCell(row,(short)0,normalStyle,posOrderNumber);
						setCell(row,(short)1,normalCenterStyle,posOrderPlacedDate.getText());
						setCell(row,(short)2,wrapStyle,posKitsOrdered);
						setCell(row,(short)3,wrapStyle,"");
						setCell(row,(short)4,wrapStyle,"");
						setCell(row,(short)5,wrapStyle,"");
						setCell(row,(short)6,wrapStyle,"");
						setCell(row,(short)7,wrapStyle,"");
						setCell(row,(short)8,wrapStyle,"");
						setCell(row,(short)9,amountStyle,totalPOSKitPrice);
						rowId++;
					}
					resultSet2.close();							
					// The postage row falls inside the SUM range, as at a customer break.
					if (posOrderLine>0)
					{
						row = workSheet.createRow(rowId);
						workSheet.addMergedRegion(new CellRangeAddress(rowId,rowId,2,8));
						setCell(row,(short)0,normalStyle,"");
						setCell(row,(short)1,normalCenterStyle,"");
						setCell(row,(short)2,wrapStyle,"Total POS Order Postage");
						setCell(row,(short)3,wrapStyle,"");
						setCell(row,(short)4,wrapStyle,"");
						setCell(row,(short)5,wrapStyle,"");
						setCell(row,(short)6,wrapStyle,"");
						setCell(row,(short)7,wrapStyle,"");
						setCell(row,(short)8,wrapStyle,"");
						setCell(row,(short)9,amountStyle,totalPOSPostage);
						rowId++;

						int posOrderTotalLine=rowId;
						row = workSheet.createRow(rowId);
						setCellFormula(row,(short)9,boldAmountStyle,"SUM(J"+(firstPOSOrderLine+1)+":J"+rowId+")");
						rowId++;
						rowId++;

						// totalCell moves to the after-POS row.
						totalCell="J"+(rowId+1);
						row = workSheet.createRow(rowId);
						setCell(row,(short)0,titleStyle,currentCustomerName + " After POS Orders");
						workSheet.addMergedRegion(new CellRangeAddress(rowId,rowId,0,8));
						setCell(row,(short)1,normalStyle,"");
						setCell(row,(short)2,normalStyle,"");
						setCell(row,(short)3,normalStyle,"");
						setCell(row,(short)4,normalStyle,"");
						setCell(row,(short)5,normalStyle,"");
						setCell(row,(short)6,normalStyle,"");
						setCell(row,(short)7,normalStyle,"");
						setCell(row,(short)8,normalStyle,"");
						setCellFormula(row,(short)9,boldAmountStyle,"J"+(customerTotalsLine+1)+"-J"+(posOrderTotalLine+1));
						customerTotalsLine=rowId;
						rowId++;
						rowId++;
					}
					
					// The last customer's final row is added to the group formula.
					if (customerGroupTotals.equals(""))
						customerGroupTotals=totalCell;
					else
						customerGroupTotals=customerGroupTotals+"+"+totalCell;
					
					// The last group is closed only when it is a real group. Related customers
					// without their own section are handled as at a group break.
					if (currentCustomerGroupID!=0)
					{
						Vector<POSKit> posKits=new Vector<POSKit>();

						// The postage total is reset here so the related customers' postage is
						// summed separately from the last customer's own.
						totalPOSPostage=0;
						for (int i=0;i<relatedCustomerIDs.size();i++)
						{
							long custID=relatedCustomerIDs.elementAt(i);
							// Customers listed in includedCustomerIDs are skipped, as at a group
							// break.
							if (includedCustomerIDs.indexOf(new Long(custID))<0)
							{
								String custName="";
		
								query2=" select TradingName from   tblCustomer where  ID = " + custID;
								resultSet2=Params.db_statement2.executeQuery(query2);
								if (resultSet2.next())
								{
									custName=resultSet2.getString(1);
								}
								resultSet2.close();
								
								//Marketing Costs
								invoiceLine=0;
								firstInvoiceLine=0;
								String query3=" select tblCustomer.ID,        tblMarketingInvoice.InvoiceDate,        tblMarketingInvoice.InvoiceNumber,        tblMarketingInvoice.InvoiceAmount,        tblMarketingInvoice.Notes from   tblMarketingInvoice left join tblCustomer on     tblCustomer.ID = tblMarketingInvoice.CustomerID where  tblMarketingInvoice.CustomerID = " + custID + " and    tblMarketingInvoice.InvoiceDate between " + dateFrom.getDBQueryDate() + "                                        and " + dateTo.getDBQueryDate() + " order by\ttblMarketingInvoice.InvoiceDate";
								ResultSet resultSet3=Params.db_statement3.executeQuery(query3);
								while(resultSet3.next())
								{							
									resultSet3.getLong(1);
									invoiceDate.setDate(resultSet3.getDate(2));
									String invoiceNumber=resultSet3.getString(3);
									float invoiceAmount=resultSet3.getFloat(4);
									String invoiceNotes=resultSet3.getString(5);
								
									if (invoiceNumber!=null)
										invoiceNumber=invoiceNumber.trim();
									if (invoiceNotes!=null)
										invoiceNotes=invoiceNotes.trim();

									if (invoiceLine==0)
									{
										row = workSheet.createRow(rowId);
										workSheet.addMergedRegion(new CellRangeAddress(rowId,rowId,0,9));
										setCell(row,(short)0,titleStyle,custName);
										setCell(row,(short)1,normalStyle,"");
										setCell(row,(short)2,normalStyle,"");
										setCell(row,(short)3,normalStyle,"");
										setCell(row,(short)4,normalStyle,"");
										setCell(row,(short)5,normalStyle,"");
										setCell(row,(short)6,normalStyle,"");
										setCell(row,(short)7,normalStyle,"");
										setCell(row,(short)8,normalStyle,"");
										setCell(row,(short)9,normalStyle,"");
										rowId++;

										row = workSheet.createRow(rowId);
										setCell(row,(short)0,titleStyle,"Marketing & Support");
										rowId++;
										row = workSheet.createRow(rowId);
										workSheet.addMergedRegion(new CellRangeAddress(rowId,rowId,2,8));
										setCell(row,(short)0,titleStyle,"Invoice No");
										setCell(row,(short)1,titleStyle,"Date");
										setCell(row,(short)2,titleStyle,"Notes");
										setCell(row,(short)3,titleStyle,"");
										setCell(row,(short)4,titleStyle,"");
										setCell(row,(short)5,titleStyle,"");
										setCell(row,(short)6,titleStyle,"");
										setCell(row,(short)7,titleStyle,"");
										setCell(row,(short)8,titleStyle,"");
										setCell(row,(short)9,titleStyle,"Amount");
										rowId++;
										firstInvoiceLine=rowId;
									}
									
									invoiceLine++;
										
									row = workSheet.createRow(rowId);
									workSheet.addMergedRegion(new CellRangeAddress(rowId,rowId,2,8));
									setCell(row,(short)0,normalStyle,invoiceNumber);
									setCell(row,(short)1,normalCenterStyle,invoiceDate.getText());
									setCell(row,(short)2,wrapStyle,invoiceNotes);
									setCell(row,(short)3,wrapStyle,"");
									setCell(row,(short)4,wrapStyle,"");
									setCell(row,(short)5,wrapStyle,"");
									setCell(row,(short)6,wrapStyle,"");
									setCell(row,(short)7,wrapStyle,"");
									setCell(row,(short)8,wrapStyle,"");
									setCell(row,(short)9,amountStyle,invoiceAmount);
									rowId++;
								}
								resultSet3.close();							
								if (invoiceLine>0)
								{
									int marketingInvoiceTotalLine=rowId;
									
									// Each related customer's invoice total is subtracted in the
									// group formula.
									if (customerGroupTotals.equals(""))
										customerGroupTotals="-J"+(rowId+1);
									else
										customerGroupTotals=customerGroupTotals+"-J"+(rowId+1);
									row = workSheet.createRow(rowId);
									setCellFormula(row,(short)9,boldAmountStyle,"SUM(J"+(firstInvoiceLine+1)+":J"+rowId+")");
									rowId++;
									rowId++;
								}

								//POS Orders
								query2=" select tblCustomer.ID,        tblPOSOrder.ID,        tblPOSOrder.OrderPlacedDate,        tblPOSOrder.POSOrderNumber,        tblPOSOrder.Postage from   tblPOSOrder left join tblCustomer on     tblCustomer.ID = tblPOSOrder.CustomerID where  tblPOSOrder.CustomerID = " + custID + " and    tblPOSOrder.OrderPlacedDate between " + dateFrom.getDBQueryDate() + "                                        and " + dateTo.getDBQueryDate() + " order by tblPOSOrder.OrderPlacedDate";
								resultSet2=Params.db_statement2.executeQuery(query2);
								while(resultSet2.next())
								{							
									resultSet2.getLong(1);
									long posOrderID=resultSet2.getLong(2);
									posOrderPlacedDate.setDate(resultSet2.getDate(3));
									resultSet2.getString(4);
									float posOrderPostage=resultSet2.getFloat(5);
								
									totalPOSPostage=totalPOSPostage+posOrderPostage;

									//Get list of POS kits
									query3=" select tblPOSOrderItem.POSKitID,        tblPOSKit.Name,        tblPOSOrderItem.QuantityOrdered,        tblPOSKit.TotalPrice from   tblPOSOrderItem left join tblPOSKit on     tblPOSKit.ID = tblPOSOrderItem.POSKitID where\t tblPOSOrderItem.POSOrderID = " + posOrderID;
									resultSet3=Params.db_statement3.executeQuery(query3);
									while(resultSet3.next())
									{
										long posKitID=resultSet3.getLong(1);
										String posKitName=resultSet3.getString(2);
										int quantityPOSKitOrdered=resultSet3.getInt(3);
										float totPOSKitPrice=resultSet3.getFloat(4);

										// Kits are merged by ID across every related customer's
										// POS orders.
										boolean exists=false;
										for (int k=0;k<posKits.size();k++)
										{
											POSKit kit=posKits.elementAt(k);
											if (kit.getKitID()==posKitID)
											{
												kit.setQuantity(kit.getQuantity()+quantityPOSKitOrdered);
												kit.setTotalAmount(kit.getTotalAmount()+(quantityPOSKitOrdered*totPOSKitPrice));
												exists=true;
												break;
											}
										}
										if (!exists)
											posKits.addElement(new POSKit(posKitID,posKitName,quantityPOSKitOrdered,quantityPOSKitOrdered*totPOSKitPrice));
									}
									resultSet3.close();
								}
								resultSet2.close();							

							}
						}

						if (!posKits.isEmpty())
						{
							posOrderLine=0;
							firstPOSOrderLine=0;

							for (int k=0;k<posKits.size();k++)
							{
								POSKit kit=posKits.elementAt(k);

								if (posOrderLine==0)
								{
									row = workSheet.createRow(rowId);
									// This heading reads "POS Orders (Related Customers)", where
									// the group-break block writes only "POS Orders".
									setCell(row,(short)0,titleStyle,"POS Orders (Related Customers)");
									rowId++;
									row = workSheet.createRow(rowId);
									workSheet.addMergedRegion(new CellRangeAddress(rowId,rowId,0,7));
									setCell(row,(short)0,titleStyle,"POS Kit");
									setCell(row,(short)1,titleStyle,"");
									setCell(row,(short)2,titleStyle,"");
									setCell(row,(short)3,titleStyle,"");
									setCell(row,(short)4,titleStyle,"");
									setCell(row,(short)5,titleStyle,"");
									setCell(row,(short)6,titleStyle,"");
									setCell(row,(short)7,titleStyle,"");
									setCell(row,(short)8,titleStyle,"Quantity");
									setCell(row,(short)9,titleStyle,"Amount");
									rowId++;
									firstPOSOrderLine=rowId;
								}
								
								posOrderLine++;
									
								row = workSheet.createRow(rowId);
								workSheet.addMergedRegion(new CellRangeAddress(rowId,rowId,0,7));
								setCell(row,(short)0,normalStyle,kit.getKitName());
								setCell(row,(short)1,normalStyle,"");
								setCell(row,(short)2,wrapStyle,"");
								setCell(row,(short)3,wrapStyle,"");
								setCell(row,(short)4,wrapStyle,"");
								setCell(row,(short)5,wrapStyle,"");
								setCell(row,(short)6,wrapStyle,"");
								setCell(row,(short)7,wrapStyle,"");
								setCell(row,(short)8,numberStyle,kit.getQuantity());
								setCell(row,(short)9,amountStyle,kit.getTotalAmount());
								rowId++;
							}
							
							if (posOrderLine>0)
							{
								row = workSheet.createRow(rowId);
								// Here the postage label spans merged columns A to I.
								workSheet.addMergedRegion(new CellRangeAddress(rowId,rowId,0,8));
								setCell(row,(short)0,normalStyle,"Total POS Order Postage");
								setCell(row,(short)1,normalStyle,"");
								setCell(row,(short)2,wrapStyle,"");
								setCell(row,(short)3,wrapStyle,"");
								setCell(row,(short)4,wrapStyle,"");
								setCell(row,(short)5,wrapStyle,"");
								setCell(row,(short)6,wrapStyle,"");
								setCell(row,(short)7,wrapStyle,"");
								setCell(row,(short)8,wrapStyle,"");
								setCell(row,(short)9,amountStyle,totalPOSPostage);
								rowId++;

								int posOrderTotalLine=rowId;
								// The related customers' POS total is subtracted in the group
								// formula.
								if (customerGroupTotals.equals(""))
									customerGroupTotals="-J"+(rowId+1);
								else
									customerGroupTotals=customerGroupTotals+"-J"+(rowId+1);
								row = workSheet.createRow(rowId);
								setCellFormula(row,(short)9,boldAmountStyle,"SUM(J"+(firstPOSOrderLine+1)+":J"+rowId+")");
								rowId++;
								rowId++;
							}
						}
					
						// Writes the last group's name and its combined formula.
						int customerGroupTotalsLine=rowId;
						row = workSheet.createRow(rowId);
						workSheet.addMergedRegion(new CellRangeAddress(rowId,rowId,0,8));
						setCell(row,(short)0,titleStyle,currentCustomerGroupName);
						setCell(row,(short)1,normalStyle,"");
						setCell(row,(short)2,normalStyle,"");
						setCell(row,(short)3,normalStyle,"");
						setCell(row,(short)4,normalStyle,"");
						setCell(row,(short)5,normalStyle,"");
						setCell(row,(short)6,normalStyle,"");
						setCell(row,(short)7,normalStyle,"");
						setCell(row,(short)8,normalStyle,"");
						setCellFormula(row,(short)9,boldAmountStyle,customerGroupTotals);
						rowId++;
						rowId++;
					}
				}

				// Widths are in 1/256ths of a character: 7680 is 30 characters for the product
				// column, 2560 is 10, 1536 is 6, 2304 is 9 and 1792 is 7.
				workSheet.setColumnWidth(0,7680);
				workSheet.setColumnWidth(1,2560);
				workSheet.setColumnWidth(2,1536);
				workSheet.setColumnWidth(3,2304);
				workSheet.setColumnWidth(4,2304);
				workSheet.setColumnWidth(5,2304);
				workSheet.setColumnWidth(6,1792);
				workSheet.setColumnWidth(7,2304);
				workSheet.setColumnWidth(8,2304);
				workSheet.setColumnWidth(9,2304);

				// The current year from Params.getCurrentDate goes into the left footer text.
				int currentYear = Params.getCurrentDate().get(Calendar.YEAR);
			
				workSheet.getFooter().setLeft("Copyright Example Merchants Co "+currentYear);
				// Gridlines are hidden because every used cell draws its own thin borders.
				workSheet.setDisplayGridlines(false);
				// Pages print landscape on A4, which fits the ten columns.
				workSheet.getPrintSetup().setLandscape(true);
				workSheet.getPrintSetup().setPaperSize(XSSFPrintSetup.A4_PAPERSIZE);

				// The workbook is written to exportFile's path, including after a cancel, and the
				// stream is then closed.
				FileOutputStream fileOut = new FileOutputStream(exportFile.getPath());
				workBook.write(fileOut);
				fileOut.close();

				// The file is opened only when the run was not cancelled.
				if (keepRunning)
					exportComplete();
			}

        /**
         * Writes a section for each customer whose PrimaryRTMCustomerID is rtmCustomerID, starting
         * at rowId. Each section has a title, column headings, category titles, product rows and a
         * SUM total. The method returns the next free row. The 1-based number of each section's
         * total row goes into supplyingWholesalerOrderTotalLines for createFile's combined
         * formula. No page breaks, groups, marketing or POS blocks are written here.
         */
        private int supplyingWholesalerOrders(long rtmCustomerID, int rowId) throws Exception {
            String query = "";
            String query2 = "";
            ResultSet resultSet = null;
            ResultSet resultSet2 = null;
            // A fresh list on every call means createFile sees only this call's totals. An empty
            // list means no supplying customers had lines.
            supplyingWholesalerOrderTotalLines = new Vector();
            // The date bounds come from the pickers again, so they match createFile's range.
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
            // The locals mirror createFile's trackers and accumulators. They start at zero, so the
            // first line always counts as a customer change.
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

            // These are the per-product sums and averages, used as in createFile.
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


            // totalCell and customerTotalsLine hold the last section total written.
            String totalCell = "";
            int customerTotalsLine = 0;

            try {
                // The same 36 columns as createFile's main query, limited to this RTM customer's
                // supplying customers and leaving out the RTM customer itself, whose lines are
                // already in its own section. The combo and sales-rep filters are not applied, and
                // the sort order matches createFile.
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

                // The outer loop runs on db_statement2 and the nested lookups use db_statement3.
                // This works because createFile has closed its db_statement2 result before calling
                // in.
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

                    // Every column is copied into a local, including several that are read and not
                    // used afterwards.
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

                    // The exchange rate falls back as in createFile: first 1, then the latest rate
                    // on or before the order date.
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
                    // The duty flag is reset on each line before the location-specific lookup.
                    addDutyToOrders = false;
                    if (Params.location == 0)
                        addDutyToOrders = Params.addDutyToOrders_UK[customerDutyStatusID];
                    else if (Params.location == 1)
                        addDutyToOrders = Params.addDutyToOrders_IRE[customerDutyStatusID];

                    // fall back to the product's case duty when the order line carries none
                    if (salesOrderUnitDuty == 0 && addDutyToOrders)
                        salesOrderUnitDuty = productCaseDuty;

                    // This per-bottle cost at the purchase currency is computed and kept in a
                    // local.
                    purchaseOrderBottleCost = (float)Params.round(purchaseOrderUnitCost / bottlesPerCase, 2);

                    // The purchase cost is converted at the supplier rate, then spread per bottle,
                    // as in createFile.
                    float pricePerCase = (float)Params.round(purchaseOrderUnitCost * supplierExchangeRate, 2);
                    float pricePerBottle = (float)Params.round(pricePerCase / bottlesPerCase, 2);

                    // get total quantities for this purchase order
                    totalPurchaseOrderBottles = 0;
                    totalSalesOrderBottles = 0;
                    totalSalesOrderCases = 0.0f;
                    totalNetSalesOrderBottles = 0;
                    totalNetSalesOrderCases = 0.0f;
                    // Adds up BottlesOrdered over every item of the purchase order.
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
                    // Adds up the sales order's items in bottles and in fractional cases. The
                    // fractional-case total spreads the distribution charge.
                    resultSet2 = Params.db_statement3.executeQuery(query2);
                    while (resultSet2.next()) {
                        int itemBottlesPerCase = resultSet2.getInt(1);
                        int itemCasesOrdered = resultSet2.getInt(2);
                        int itemBottlesOrdered = resultSet2.getInt(3);
                        int itemNetTotalBottlesOrdered = resultSet2.getInt(4);

                        totalSalesOrderBottles += itemCasesOrdered*itemBottlesPerCase +
                             itemBottlesOrdered;
                        totalSalesOrderCases += (float)itemCasesOrdered +
                              (float)itemBottlesOrdered/(float)itemBottlesPerCase;
                        totalNetSalesOrderBottles += netTotalBottlesOrdered;
                        totalNetSalesOrderCases += ((float)netTotalBottlesOrdered/
                              (float)itemBottlesPerCase);
                    }
                    resultSet2.close();

                    // Pallet and transport costs per bottle use the purchase order's bottle total
                    // as divisor. RH&D uses this item's received bottles.
                    palletCostPerBottle = (float)Params.round(purchaseOrderPalletCost*
                          supplierExchangeRate/(float)totalPurchaseOrderBottles, 2);
                    transportPerBottle = (float)Params.round(purchaseOrderTransportCost*
                          shippingCoExchangeRate/(float)totalPurchaseOrderBottles, 2);
                    RHAndDPerBottle = (float)Params.round(RHAndDCost/
                          (float)purchaseOrderBottlesReceived, 2);
                    dutyPerBottle = salesOrderUnitDuty/(float)bottlesPerCase;

                    // The in-bond, duty-paid, total cost and profit chain matches createFile. For
                    // example, 6.60 per bottle × 6 = 39.60, plus 15.00 duty = 54.60.
                    inBondPricePerBottle = pricePerBottle + palletCostPerBottle +
                          transportPerBottle+RHAndDPerBottle;
                    inBondPricePerCase = inBondPricePerBottle*bottlesPerCase;
                    dutyPaidPricePerCase = inBondPricePerCase + salesOrderUnitDuty;
                    dutyPaidPricePerBottle = dutyPaidPricePerCase/(float)bottlesPerCase;

                    // Distribution cost stays 0 when the sales order has no cases.
                    distributionCostPerCase = 0;
                    if (totalSalesOrderCases > 0)
                        distributionCostPerCase = (float)Params.round(salesOrderDistributionCharge/
                              totalSalesOrderCases, 2);

                    totalCostPerCase = dutyPaidPricePerCase + distributionCostPerCase;
                    customerSalePricePerCase = salesOrderUnitPrice;
                    profitPerCase = customerSalePricePerCase -
                          totalCostPerCase;

                    // Writes each line's cost steps to standard output.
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

                    if (customerID != currentCustomerID) {
                        // At a customer change, the previous supplying customer's last product row
                        // is written first.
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
                            query2 += " and    tblSalesOrderItem.UnitPrice > 0";
                            query2 += " group by tblProduct.BottlesPerCase";
                            // The case count covers every priced line of that customer and product
                            // in the range, as in createFile.
                            resultSet2 = Params.db_statement3.executeQuery(query2);
                            if (resultSet2.next()) {
                                int prodBottlesPerCase = resultSet2.getInt(1);
                                float totalCasesOrdered = resultSet2.getFloat(2);
                                float totalBottlesOrdered = resultSet2.getFloat(3);
                                int totalNetTotalBottlesOrdered = resultSet2.getInt(4);
                                totalCasesSold = (float)totalNetTotalBottlesOrdered/(float)prodBottlesPerCase;
                            }
                            resultSet2.close();
                            // For example, 7.90 × 4.5 = 35.55.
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
                        // Clearing the category makes the next line write a category title under
                        // the new customer.
                        currentProductCategoryID = 0;
                        if (currentCustomerID != 0) {
                            // add total line for previous customer
                            totalCell = "J"+(rowId+1);
                            // The total row's 1-based number is stored here. createFile joins
                            // these into "J21+J30" after the RTM customer's own total.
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

                            // The section totals are chained here as a local formula string.
                            if (customerGroupTotals.equals(""))
                                customerGroupTotals = totalCell;
                            else
                                customerGroupTotals += "+"+totalCell;
                        }

                        // The customer name row spans A to J and is styled across the merge.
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


                        // The column headings match createFile's, so the supplying sections line
                        // up with the main report.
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

                        // The first line of the new customer becomes the current product, with the
                        // accumulators cleared.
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

                        // For example, with the heading at 0-based 5, rowId is 6 and
                        // firstCustomerDataRow is 7, the 1-based number of the next row.
                        firstCustomerDataRow = rowId+1;
                    }

                    // The customer trackers are updated on every line.
                    currentCustomerID = customerID;
                    currentCustomerName = customerName;
                    currentCustomerCurrencyID = customerCurrencyID;

                    // A category title is due after a customer change cleared the category.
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

                    // At a product change, the previous product's averaged row is written before
                    // any new category heading.
                    if (productID != currentProductID && currentProductID != 0) {
                        float totalProfit = 0;
                        float currentSalePrice = 0;
                        float totalCasesSold = 0;
                        averageInBondPricePerCase = (float)Params.round(productInBondPricePerCase/productCount, 2);
                        averageDutyPerBottle = (float)Params.round(productDutyPerBottle/productCount, 2);
                        averageDutyPaidPricePerCase = (float)Params.round(productDutyPaidPricePerCase/productCount, 2);
                        averageDistributionCostPerCase = (float)Params.round(productDistributionCostPerCase/productCount, 2);
                        averageTotalCostPerCase = (float)Params.round(productTotalCostPerCase/productCount, 2);
                        averageCustomerSalePricePerCase = (float)Params.round(productCustomerSalePricePerCase/productCount, 2);
                        averageProfitPerCase = (float)Params.round(productProfitPerCase/productCount, 2);

                        // The case-count query again sums only lines with UnitPrice > 0.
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

                        // The accumulators are cleared after the product row is written.
                        productCount = 0;
                        productInBondPricePerCase = 0.0f;
                        productDutyPerBottle = 0.0f;
                        productDutyPaidPricePerCase = 0.0f;
                        productDistributionCostPerCase = 0.0f;
                        productTotalCostPerCase = 0.0f;
                        productCustomerSalePricePerCase = 0.0f;
                        productProfitPerCase = 0.0f;
                    }

                    // Zero-priced lines are written individually and left out of the averages,
                    // with any category heading written first.
                    if (customerSalePricePerCase == 0) {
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
                        // The case count comes from this line alone, for example 2 + 3 / 6 = 2.5
                        // cases.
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
                    // At a category change, a blank row is written and then the new category
                    // title.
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
                    // The current trackers take this line's values.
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

                    // Only priced lines add to the product averages.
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

                    // A cancel stops this loop as well. The pending product and total below are
                    // still written.
                    if (!keepRunning)
                        break;
                }
                resultSet.close();
            }
            catch (SQLException ex) {
                // Database errors are wrapped with their SQL state and vendor code, as in
                // createFile.
                throw new Exception(
                        ex.getMessage()+
                        " [" + ex.getSQLState() + "]"+
                        " Database error code:" + ex.getErrorCode());
            }
            catch (Exception e) {
                throw e;
            }

            // Writes out the last pending product after the loop, because no later line arrives to
            // trigger a product change.
            if (currentProductID != 0) {
                averageInBondPricePerCase = (float)Params.round(productInBondPricePerCase/productCount, 2);
                averageDutyPerBottle = (float)Params.round(productDutyPerBottle/productCount, 2);
                averageDutyPaidPricePerCase = (float)Params.round(productDutyPaidPricePerCase/productCount, 2);
                averageDistributionCostPerCase = (float)Params.round(productDistributionCostPerCase/productCount, 2);
                averageTotalCostPerCase = (float)Params.round(productTotalCostPerCase/productCount, 2);
                averageCustomerSalePricePerCase = (float)Params.round(productCustomerSalePricePerCase/productCount, 2);
                averageProfitPerCase = (float)Params.round(productProfitPerCase/productCount, 2);
                // The case count for the last product comes from the same summed query as a
                // product change.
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
                        " and    tblSalesOrderItem.UnitPrice > 0"+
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
            if (currentCustomerID != 0) {
                // add total line for previous customer
                totalCell = "J"+(rowId+1);
                // The last section's total row is recorded as a 1-based number, as at a customer
                // change.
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
            // Returns the row after the blank spacer, where createFile continues writing.
            return rowId;
        }

	}

}
