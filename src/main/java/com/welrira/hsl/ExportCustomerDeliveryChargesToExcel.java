/*
 * Builds a dialog that collects a date range and optional customer group and customer filters,
 * then exports each customer's average delivery charge per case to a two-sheet Excel workbook and
 * opens it. The constructor loads the two lookup lists from the database into parallel ID and name
 * vectors, and createDialog builds and shows the form. Pressing Start checks both dates and
 * launches a WriteFileThread, which runs init to count matching sales orders for the progress bar,
 * getTotals to read each order, derive its case count and add it to per-customer monthly totals,
 * and createFile to write the Averages and Sales Orders sheets and save them. Cancel and closing
 * the window just set a stop flag, which getTotals checks after each order and createFile checks
 * before opening the saved file.
 */
package com.welrira.hsl;

import com.welrira.textfields.AutoCompleteComboBox;
import com.welrira.textfields.LightDateField;
import com.welrira.utils.EscapeDialog;
import com.standbysoft.component.date.swing.JDatePicker;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.border.EmptyBorder;

import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.PrintSetup;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.xssf.usermodel.XSSFCell;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFDataFormat;
import org.apache.poi.xssf.usermodel.XSSFFont;
import org.apache.poi.xssf.usermodel.XSSFRichTextString;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.jdesktop.jdic.desktop.Desktop;

/**
 * Holds the state shared between the dialog and its worker thread: the form controls, the lookup
 * vectors, the progress counters and the target file are all fields here, and the inner
 * WriteFileThread reads them through the enclosing instance.
 */
public class ExportCustomerDeliveryChargesToExcel
	{
	/**
	 * Indexed directly by Calendar.MONTH, which is zero-based, so month 0 maps to the first entry
	 * and 11 to the last; createFile uses it for the month column headers.
	 */
	private static final String[] monthNames = {"Jan","Feb","Mar","Apr","May","Jun","Jul","Aug","Sep","Oct","Nov","Dec"};
    /**
     * Used as the dialog title, as the merged title cell on the first sheet, and as the argument
     * to Params.getReportFile that chooses the export file.
     */
    private String reportTitle = "Customer Avg Delivery Charges Per Case Report";
    /**
     * numberOfRecords is the order count from init and recordCount the number of orders processed
     * so far in getTotals; setProgress divides one by the other, and init throws before getTotals
     * runs when the count is zero, so the divisor is never zero there.
     */
    private int  numberOfRecords = 0;
    private int  recordCount     = 0;

    private EscapeDialog   dialog;
    private JProgressBar   progressBar;
    private JLabel         progressLabel;
    /**
     * Start and Cancel are toggled so that one of them is enabled at a time: Start disables itself
     * and enables Cancel when the thread is launched, and the thread's error path restores them.
     */
    private JButton        start    = new JButton("Start");
    private JButton        cancel   = new JButton("Cancel");
	/**
	 * Assigned by createFile from Params.getReportFile and read by exportComplete, which
	 * createFile calls only after the assignment and the write.
	 */
	private File           exportFile = null;

	/**
	 * Null until Start is first pressed; the window listener checks for null before cancelling,
	 * while the Cancel button relies on staying disabled until a thread exists.
	 */
	private WriteFileThread writeFileThread = null;

    /**
     * Both pickers start empty; after checkMand accepts them, init, getTotals and createFile each
     * read the selection again and convert it through a fresh LightDateField.
     */
    private JDatePicker              dateFromParam;
    private JDatePicker              dateToParam;
    /**
     * Both combo boxes start with empty vectors here and get their real lists from
     * getCustomerGroups and getCustomers through setDataList.
     */
    private AutoCompleteComboBox     customerGroupParam  = new AutoCompleteComboBox(new Vector());
    private AutoCompleteComboBox     customerParam  = new AutoCompleteComboBox(new Vector());

	/**
	 * Parallel vectors: element i of an ID vector belongs to element i of the matching name
	 * vector, and index 0 is a blank name with ID 0, so the combo's first entry means no filter.
	 */
	private Vector   customerGroupIDs      = new Vector();
	private Vector   customerGroupNames    = new Vector();
	private Vector   customerIDs           = new Vector();
	private Vector   customerNames         = new Vector();

	//---------------------------------------------------------------------------------------------------------------------
	// Class to contain customers
	//---------------------------------------------------------------------------------------------------------------------
	class Customer
		{
        /**
         * Row key for the Averages sheet. getTotals adds one the first time a customer ID appears,
         * so the sheet lists customers in the order their first order appears when sorted by sales
         * order number.
         */
        private long	customerID;
        private String  customerName;

		Customer()
			{
			}

		Customer(long customerID, String customerName)
			{
			this.customerID   = customerID;
			this.customerName = customerName;
			}

        public void setCustomerID(long customerID)       { this.customerID = customerID; }
        public void setCustomerName(String customerName) { this.customerName = customerName; }

        public long   getCustomerID()   { return this.customerID; }
        public String getCustomerName() { return this.customerName;}
		}

	//---------------------------------------------------------------------------------------------------------------------
	// Class to contain monthly totals
	//---------------------------------------------------------------------------------------------------------------------
	class MonthlyTotals
		{
        /**
         * One accumulator per customer, month and year. getTotals adds each order's delivery
         * charge and case count to the entry that matches all three, and createFile divides the
         * sums to get the per-case averages.
         */
        private long	customerID;
		/**
		 * Zero-based Calendar.MONTH value, matching the monthNames index and the month values
		 * createFile compares against.
		 */
		private int		month;
		private int		year;
		private float   deliveryCharge;
		/**
		 * Cases are fractional because getTotals converts bottles to cases by division; for
		 * example, 30 bottles at 12 per case gives 2.5.
		 */
		private float	numCases;

		MonthlyTotals()
			{
			}

		MonthlyTotals(long customerID, int month, int year, float deliveryCharge, float numCases)
			{
			this.customerID     = customerID;
			this.month          = month;
			this.year           = year;
			this.deliveryCharge = deliveryCharge;
			this.numCases       = numCases;
			}

        public void setCustomerID(long customerID)     { this.customerID = customerID; }
		public void setMonth(int month)                { this.month = month; }
		public void setYear(int year)                  { this.year  = year; }
		public void setDeliveryCharge(float deliveryCharge) { this.deliveryCharge  = deliveryCharge; }
		public void setNumCases(float numCases)        { this.numCases  = numCases; }

        public long  getCustomerID()     { return this.customerID; }
		public int   getMonth()          { return this.month; }
		public int   getYear()           { return this.year; }
		public float getDeliveryCharge() { return this.deliveryCharge; }
		public float getNumCases()       { return this.numCases; }
		}

	//---------------------------------------------------------------------------------------------------------------------
	// Class to contain sales order details
	//---------------------------------------------------------------------------------------------------------------------
	class SalesOrder
		{
        /**
         * One row of the Sales Orders sheet, appended in the order getTotals reads the orders.
         */
        private String	salesOrderNumber;
        /**
         * Holds the date already formatted as display text by LightDateField, so the second sheet
         * writes it as a string cell rather than an Excel date.
         */
        private String  salesOrderDate;
        private float	numberOfCases;
        private float   deliveryCharge;

		SalesOrder()
			{
			}

		SalesOrder(String salesOrderNumber, String salesOrderDate, float numberOfCases, float deliveryCharge)
			{
			this.salesOrderNumber   = salesOrderNumber;
			this.salesOrderDate     = salesOrderDate;
			this.numberOfCases      = numberOfCases;
			this.deliveryCharge     = deliveryCharge;
			}

        public String getSalesOrderNumber() { return this.salesOrderNumber; }
        public String getSalesOrderDate() { return this.salesOrderDate;}
        public float  getNumberOfCases() { return this.numberOfCases;}
        public float  getDeliveryCharge() { return this.deliveryCharge;}
		}

	//--------------------------------------------------------------------------------------------------------
    // Constructor
	//--------------------------------------------------------------------------------------------------------
    public ExportCustomerDeliveryChargesToExcel()
    	{
    	// Get data for combo boxes
	   	try
	   		{
	   		// Customer Group
	   		getCustomerGroups();

	   		// Customer
	   		getCustomers();
	   		}
	   	catch(Exception ex)
	   		{
        	// If getCustomerGroups throws, getCustomers is skipped. The error is shown and the
        	// dialog is still built, so the affected combo boxes are left without their loaded
        	// lists.
        	JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
	   		}

  		// Create dialog
        createDialog();
	    }

	//--------------------------------------------------------------------------------------------------------
	// Setup dialog
	//--------------------------------------------------------------------------------------------------------
	private void createDialog()
		{
   		// Create and initialise dialog
        dialog = new EscapeDialog(Params.frame, reportTitle, true);
        // Closing the window asks a running export to stop. The worker checks the flag between
        // orders, so it finishes the current order first.
        dialog.addWindowListener(new WindowAdapter()
            {
            public void windowOpened(WindowEvent e)
            	{
                }
            public void windowClosing(WindowEvent e)
            	{
				if (writeFileThread != null) writeFileThread.cancel();
            	}
            public void windowClosed(WindowEvent e)
            	{
  				if (writeFileThread != null) writeFileThread.cancel();
            	}
            });

        // Date From
        dateFromParam = new JDatePicker()
			{
			// Before committing typed text, fills in a missing month or year from
			// Params.getCurrentDate, so an entry with only a day resolves to that day in the
			// current month and year. A failure while filling a field is ignored and the commit
			// still goes ahead.
			public void commitEdit()
				{
				if (!dateModel.isSet(Calendar.MONTH))
					{
					try {dateModel.set(Calendar.MONTH, Params.getCurrentDate().get(Calendar.MONTH)); } catch (Exception ex) {}
	            	}
				if (!dateModel.isSet(Calendar.YEAR))
					{
					try {dateModel.set(Calendar.YEAR, Params.getCurrentDate().get(Calendar.YEAR)); } catch (Exception ex) {}
	            	}
				super.commitEdit();
	        	}
			};
        dateFromParam.setPreferredSize(new Dimension(110,20));
        dateFromParam.setEditable(true);
		// Because the picker starts empty, checkMand rejects Start until the user picks a date.
		dateFromParam.setSelectedDate(null);

        // Date To
        dateToParam = new JDatePicker()
			{
			// Uses the same month and year completion rule as the from-date picker.
			public void commitEdit()
				{
				if (!dateModel.isSet(Calendar.MONTH))
					{
					try {dateModel.set(Calendar.MONTH, Params.getCurrentDate().get(Calendar.MONTH)); } catch (Exception ex) {}
	            	}
				if (!dateModel.isSet(Calendar.YEAR))
					{
					try {dateModel.set(Calendar.YEAR, Params.getCurrentDate().get(Calendar.YEAR)); } catch (Exception ex) {}
	            	}
				super.commitEdit();
	        	}
			};
        dateToParam.setPreferredSize(new Dimension(110,20));
        dateToParam.setEditable(true);
		dateToParam.setSelectedDate(null);

        // Customer Group
        customerGroupParam.setEditable(true);
        customerGroupParam.setBackground(Color.white);
        customerGroupParam.setFont(customerGroupParam.getFont().deriveFont(Font.PLAIN));
        customerGroupParam.setStrict(true);

        // Customer
        customerParam.setEditable(true);
        customerParam.setBackground(Color.white);
        customerParam.setFont(customerParam.getFont().deriveFont(Font.PLAIN));
        customerParam.setStrict(true);

		// Progress bar
		progressBar = new JProgressBar(JProgressBar.HORIZONTAL,0,100);
        // The 0 to 100 range set above matches the rounded percentage that setProgress computes,
        // and the bar paints that percentage as text.
        progressBar.setPreferredSize(new Dimension(800,25));
		progressBar.setStringPainted(true);
		progressLabel = new JLabel(" ");
		progressLabel.setFont(progressLabel.getFont().deriveFont(Font.PLAIN));
        progressLabel.setForeground(Color.black);

   		// Build Excel spreadsheet
        start.addActionListener(new ActionListener()
            {
            // Runs on the event thread. A validation error from checkMand lands in the catch
            // below, which restores the buttons and shows the message. On success a new
            // WriteFileThread is created for each press, so its customer, totals and order lists
            // start empty.
            public void actionPerformed(ActionEvent ae)
                {
				try
					{
		    	    // Check Mandatory fields
					checkMand();

					// Make GUI ready for user
					start.setEnabled(false);
					// Cancel is enabled only once a thread is about to be assigned, which keeps
					// its listener from calling cancel on a null writeFileThread.
					cancel.setEnabled(true);

					// Export records
					writeFileThread = new WriteFileThread();
					// The export runs on its own thread so the event thread stays free to handle
					// Cancel and window events while orders are read.
					writeFileThread.start();
					}
				catch(Exception ex)
					{
					start.setEnabled(true);
					cancel.setEnabled(false);
		        	JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
					}
                }
            });

        // Cancel
        cancel.setEnabled(false);
        cancel.addActionListener(new ActionListener()
            {
            public void actionPerformed(ActionEvent ae)
                {
				// Sets the stop flag only; the thread decides where to stop, and the dialog stays
				// open.
				writeFileThread.cancel();
                }
            });

		//---------------------------------
   		// Now layout the form on the dialog
   		//---------------------------------

   		// Date
		JPanel datePanel = new JPanel();
   		datePanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
		datePanel.add(dateFromParam);
   		datePanel.add(new JLabel("    To: "));
		datePanel.add(dateToParam);

   		// Customer Group
		JPanel customerGroupPanel = new JPanel();
   		customerGroupPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
		customerGroupPanel.add(customerGroupParam);

   		// Customer
		JPanel customerPanel = new JPanel();
   		customerPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
		customerPanel.add(customerParam);

		// Labels
   		JPanel labelsPanel = new JPanel();
   		// Labels and fields sit in two parallel three-row grids. Adding a parameter means adding a
   		// row to both grids and raising both row counts together, or the labels and fields drift
   		// apart.
   		labelsPanel.setLayout(new GridLayout(3/*rows*/, 0/*cols*/, 0/*hgap*/, 7/*vgap*/));
   		labelsPanel.add(new JLabel("Date from: "));
   		labelsPanel.add(new JLabel("Customer group: "));
   		labelsPanel.add(new JLabel("Customer: "));

   		// Fields
   		JPanel fieldsPanel = new JPanel();
   		fieldsPanel.setLayout(new GridLayout(3/*rows*/, 0/*cols*/, 0/*hgap*/, 3/*vgap*/));
   		fieldsPanel.add(datePanel);
   		fieldsPanel.add(customerGroupPanel);
   		fieldsPanel.add(customerPanel);

   		// Parameters panel
   		JPanel paramsPanel = new JPanel();
   		paramsPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
   		paramsPanel.add(labelsPanel);
   		paramsPanel.add(fieldsPanel);

   		// Progress bar panel
   		JPanel progressPanel = new JPanel();
   		progressPanel.setLayout(new FlowLayout(FlowLayout.LEFT,5,5));
   		progressPanel.add(progressBar);

   		// Progress label panel
   		JPanel labelPanel = new JPanel();
   		labelPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
   		labelPanel.add(progressLabel);

   		// Create some boxes to put components in
	   	Box detailBox   = Box.createVerticalBox();
	   	Box paramsBox   = Box.createHorizontalBox();
	   	Box progressBox = Box.createHorizontalBox();
	   	Box labelBox    = Box.createHorizontalBox();

	   	// Add parameter and progress panels to main detail box
	   	paramsBox.add(paramsPanel);
	   	progressBox.add(progressPanel);
	   	labelBox.add(labelPanel);

	   	// Add main boxes to detail box
	   	detailBox.add(Box.createVerticalStrut(10));
	   	detailBox.add(paramsBox);
	   	detailBox.add(Box.createVerticalStrut(10));
	   	detailBox.add(progressBox);
	   	detailBox.add(Box.createVerticalStrut(10));
	   	detailBox.add(labelBox);

	   	detailBox.setBorder(new EmptyBorder(5,5,0,5));

   		// Export buttons panel
		JPanel controlPanel = new JPanel();
		// Stacks Start above Cancel in the dialog's east region, beside the parameter and progress
		// boxes.
		controlPanel.setLayout(new GridLayout(2, 0, 0, 10));
		controlPanel.add(start);
		controlPanel.add(cancel);
		controlPanel.setBorder(new EmptyBorder(60,0,35,5));

   		// Add detail box to dialog
		dialog.getContentPane().add(detailBox, BorderLayout.CENTER);
		dialog.getContentPane().add(controlPanel, BorderLayout.EAST);

   		// Size and display the dialog
        dialog.pack();

        // Centres the packed dialog on screen, with its size clamped to the screen first; for
        // example, a 1000x300 dialog on a 1920x1080 screen lands at (460, 390). The clamped size
        // is used only to compute the position.
        Dimension screenSize = java.awt.Toolkit.getDefaultToolkit().getScreenSize();
        Dimension dialogSize = dialog.getSize();
        if (dialogSize.height > screenSize.height) dialogSize.height = screenSize.height / 2;
        if (dialogSize.width > screenSize.width)   dialogSize.width = screenSize.width;
        dialog.setLocation((screenSize.width - dialogSize.width) / 2, (screenSize.height - dialogSize.height) / 2);
        dialog.setVisible(true);
		}

	//--------------------------------------------------------------------------------------------------------
	// Get customer group ID for customer group name
	//--------------------------------------------------------------------------------------------------------
	private int getCustomerGroupID(String customerGroupName)
		{
		// Finds the name's position in the name vector and returns the ID at the same index. With
		// duplicate names, indexOf picks the first match, so the ID of the first such row is
		// returned.
		Integer customerGroupID = null;

		// Search customer group array...
		int i = customerGroupNames.indexOf(customerGroupName);
		if (i >= 0) customerGroupID = (Integer)customerGroupIDs.elementAt(i);

		// Return customer group ID
		return customerGroupID;
		}

	//--------------------------------------------------------------------------------------------------------
	// Setup customer group paramter
	//--------------------------------------------------------------------------------------------------------
	private void getCustomerGroups() throws Exception
		{
   		// Clear our arrays
   		customerGroupIDs.removeAllElements();
   		customerGroupNames.removeAllElements();
   		// The blank entry with ID 0 is added before the query so that it is index 0 in both
   		// vectors; init and getTotals treat a selected index above 0 as a group filter.
   		customerGroupIDs.addElement(new Integer(0));
   		customerGroupNames.addElement("");

        // Select query string
        String query = " select ID," +
        			   "\t Name" +
        			   " from\t tblCustomerGroup" +
        			   " order by Name";

        // The query runs on the shared Params.db_statement. Running another query on that
        // statement while this loop is reading would close this result set.
        try
        	{
            // Call the database...
    		ResultSet resultSet = Params.db_statement.executeQuery(query);

            // Load customer group list
    		while(resultSet.next())
                {
    			// get all records from the resultset...
    			int customerGroupID     = resultSet.getInt(1);
    			String customerGroupName = resultSet.getString(2);
    			// Names are trimmed so the combo text matches the vector entry that
    			// getCustomerGroupID searches for. A null name is still added, so the indices stay
    			// paired with the IDs.
    			if (customerGroupName != null) customerGroupName = customerGroupName.trim();

                // Add to Customer Group ID and Name array
    			Integer myID = new Integer(customerGroupID);
    			customerGroupIDs.addElement(myID);
    			customerGroupNames.addElement(customerGroupName);
                }
            resultSet.close();
          	}
        catch(SQLException ex)
        	{
        	// SQL errors are rewrapped as plain exceptions whose message carries the SQL state and
        	// vendor error code; the constructor shows that message in its error dialog.
        	throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] " + "Database error code:" + ex.getErrorCode());
        	}

        // Setup customer group list
        customerGroupParam.setDataList(customerGroupNames);
        customerGroupParam.setPreferredSize(new Dimension(200,20));
		}

	//--------------------------------------------------------------------------------------------------------
	// Get customer ID for customer name
	//--------------------------------------------------------------------------------------------------------
	private int getCustomerID(String customerName)
		{
		// Uses the same index lookup as getCustomerGroupID, over the customer vectors. The name
		// searched for is the composed display name, not the trading name alone.
		Integer customerID = null;

		// Search customer array...
		int i = customerNames.indexOf(customerName);
		if (i >= 0) customerID = (Integer)customerIDs.elementAt(i);

		// Return customer ID
		return customerID;
		}

	//--------------------------------------------------------------------------------------------------------
	// Setup customer paramter
	//--------------------------------------------------------------------------------------------------------
	private void getCustomers() throws Exception
		{
   		// Clear our arrays
   		customerIDs.removeAllElements();
   		customerNames.removeAllElements();
   		// The blank entry at index 0 with ID 0 means no customer filter.
   		customerIDs.addElement(new Integer(0));
   		customerNames.addElement("");

        // Select query string
        String query = " select tblCustomer.ID," +
        			   "\t tblCustomer.TradingName," +
        			   "        tblAddress.Line1," +
        			   "        tblAddress.Line2," +
        			   "        tblAddress.Line3," +
        			   "        tblAddress.Town," +
        			   "        tblAddress.County," +
        			   "        tblAddress.Postcode," +
        			   "        tblAddress.Country" +
        			   " from   tblCustomer" +
        			   " left join tblAddress on" +
        			   "     tblAddress.ID = tblCustomer.AddressID" +
        			   " order by tblCustomer.TradingName";

        // The left join keeps customers that have no address row; their address columns come back
        // null and are passed on as null.
        try
        	{
            // Call the database...
    		ResultSet resultSet = Params.db_statement.executeQuery(query);

            // Load customer list
    		while(resultSet.next())
                {
    			// get all records from the resultset...
    			int     customerID      = resultSet.getInt(1);
    			String  customerName    = resultSet.getString(2);
    			String  addressLine1    = resultSet.getString(3);
    			String  addressLine2    = resultSet.getString(4);
    			String  addressLine3    = resultSet.getString(5);
    			String  addressTown     = resultSet.getString(6);
    			String  addressCounty   = resultSet.getString(7);
    			String  addressPostcode = resultSet.getString(8);
    			String  country         = resultSet.getString(9);
    			// A customer with a null trading name is left out of both vectors together, so the
    			// ID and name at each index still belong to the same customer.
    			if (customerName != null)
    				{
    				customerName = Params.getCustomerName(customerName.trim(),addressLine1,addressTown,addressPostcode);

    				// Add to Customer ID and Name array
    				customerIDs.addElement(new Integer(customerID));
    				customerNames.addElement(customerName);
    				}
                }
            resultSet.close();
          	}
        catch(SQLException ex)
        	{
        	throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] " + "Database error code:" + ex.getErrorCode());
        	}

        // Setup customer list
        customerParam.setDataList(customerNames);
        customerParam.setPreferredSize(new Dimension(700,20));
		}

	//---------------------------------------------------------------------
	// Check Mandatory fields
	//---------------------------------------------------------------------
	private void checkMand() throws Exception
		{
		// Check date from
		if (dateFromParam.getSelectedDate() == null)
			{
			// Focus moves to the empty field before the throw, so the user lands on it when the
			// error dialog closes. The from-date is checked first, so with both dates empty only
			// its message appears.
			dateFromParam.requestFocus();
        	throw new Exception("Enter a from date");
			}

		// Check date to
		if (dateToParam.getSelectedDate() == null)
			{
			dateToParam.requestFocus();
        	throw new Exception("Enter a to date");
			}
		}

	//---------------------------------------------------------------------
	// Progress bars and panels
	//---------------------------------------------------------------------
	private void setProgress()
		{
		// Rounded percentage of orders processed; for example, 37 of 150 gives 24.67, which rounds
		// to 25 and shows as 25%.
		Double progressPct = new Double(Math.round(((double)recordCount / (double)numberOfRecords) * 100));
		int progress = progressPct.intValue();
		progressBar.setValue(progress);
		progressBar.setString(progress + "%");

	    // The counts use the default locale's number grouping; for example, 1234 prints as 1,234
	    // in an English locale.
	    NumberFormat numberFormat = NumberFormat.getInstance();
		progressLabel.setText("    " + numberFormat.format(recordCount) + " records exported [out of " + numberFormat.format(numberOfRecords) + "]");
		}

	//---------------------------------------------------------------------
	// Open the exported file
	//---------------------------------------------------------------------
	private void exportComplete()
		{
        try
       		{
            // Opens the saved workbook with the desktop's associated application. A failure here
            // is shown as an error, but the file has already been written.
            Desktop.open(exportFile);
        	}
        catch(Exception ex)
        	{
 			JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
          	}
		}

	//---------------------------------------------------------------------
	// Called from a thread if any exception is thrown
	//---------------------------------------------------------------------
	public void threadException(final String exceptionMessage, final String exceptionTitle)
		{
		// Show message on the event dispatch thread
		EventQueue.invokeLater(new Runnable()
			{
			public void run()
				{
				// Queued onto the event dispatch thread because the caller is the worker thread,
				// and Swing dialogs are shown from the event thread.
				JOptionPane.showMessageDialog(Params.frame, exceptionMessage, exceptionTitle, JOptionPane.ERROR_MESSAGE);
				}
		    });
		}

	//---------------------------------------------------------------------
	// Class controlling write Excel file thread
	//---------------------------------------------------------------------
	class WriteFileThread extends Thread
		{
		// Variables
		private boolean keepRunning    = true;

		/**
		 * The workbook, current sheet and current row are reused across createFile's steps; row is
		 * reassigned for each new sheet row before cells are set on it.
		 */
		private XSSFWorkbook workBook      = null;
        private XSSFSheet    workSheet     = null;
        private XSSFRow      row           = null;

        /**
         * createFile creates the fonts before setCellStyles runs, because each style takes its
         * font when it is built.
         */
        private XSSFFont       titleFont        = null;
        private XSSFFont       normalFont       = null;
        private XSSFFont       boldFont         = null;

        /**
         * setCellStyles builds each style once per workbook, and every cell that uses it shares
         * it.
         */
        private XSSFCellStyle  titleStyle       = null;
        private XSSFCellStyle  titleCenterStyle = null;
        private XSSFCellStyle  normalStyle      = null;
        private XSSFCellStyle  normalCenterStyle=null;
        private XSSFCellStyle  normalRightStyle =null;
        private XSSFCellStyle  boldRightStyle   =null;
        private XSSFCellStyle  wrapStyle        =null;
        private XSSFCellStyle  amountStyle      =null;
        private XSSFCellStyle  numberStyle      =null;
        private XSSFCellStyle  boldAmountStyle  =null;
        private XSSFCellStyle  percentStyle     =null;

        /**
         * Per-export collections: getTotals fills them and createFile reads them. They live on the
         * thread object, so each Start press begins with empty lists.
         */
        private Vector customers     = new Vector();
        private Vector monthlyTotals = new Vector();
        private Vector salesOrders   = new Vector();

		//---------------------------------------------------------------------
		// Thread run code
		//---------------------------------------------------------------------
		public void run()
			{
			// The three steps must run in this order: init sets numberOfRecords, which setProgress
			// divides by; getTotals fills the collections; createFile renders them. The dialog is
			// disposed only when all three succeed.
			try
				{
				// Count matching records
		        init();

				// Get totals
		        getTotals();

				// Create file
		        createFile();

				// Destroy dialog
                dialog.dispose();

				} catch(Exception e)
					{
					// On any failure the dialog stays open, Start is re-enabled for another
					// attempt, and threadException shows the message.
					start.setEnabled(true);
					cancel.setEnabled(false);
					threadException(e.getMessage(), "Error");
					}
	      	}

		//---------------------------------------------------------------------
		// Cancel export
		//---------------------------------------------------------------------
	    public void cancel()
	    	{
	    	// getTotals reads this flag after each order, and createFile reads it before opening
	    	// the file. A cancel during getTotals ends its loop early, but the thread still goes
	    	// on to createFile, which writes the partial results to disk without opening them.
	    	keepRunning = false;
	    	}

		//---------------------------------------------------------------------
		// Set text into cell
		//---------------------------------------------------------------------
		private XSSFCell setCell(XSSFRow row, short column, XSSFCellStyle style, String value)
			{
			// Creating a cell on a column that already has one replaces it. createFile relies on
			// this when it writes a 0 placeholder and later overwrites it with the average.
			XSSFCell cell = row.createCell(column);
			// Even an empty string produces a styled cell, which the merged title row uses to draw
			// its borders.
			cell.setCellValue(new XSSFRichTextString(value));
		    cell.setCellStyle(style);

		    return cell;
			}

		//---------------------------------------------------------------------
		// Set float into cell
		//---------------------------------------------------------------------
		private XSSFCell setCell(XSSFRow row, short column, XSSFCellStyle style, float value)
			{
			// Also receives int literals such as 0, which Java widens to float when choosing this
			// overload.
			XSSFCell cell = row.createCell(column);
		    cell.setCellValue(value);
		    cell.setCellStyle(style);

		    return cell;
			}

		//---------------------------------------------------------------------
		// Set boolean into cell
		//---------------------------------------------------------------------
		private XSSFCell setCell(XSSFRow row, short column, XSSFCellStyle style, boolean value)
			{
			XSSFCell cell = row.createCell(column);
		    cell.setCellValue(value);
		    cell.setCellStyle(style);

		    return cell;
			}

		//---------------------------------------------------------------------
		// Set formula into cell
		//---------------------------------------------------------------------
		private XSSFCell setCellFormula(XSSFRow row, short column, XSSFCellStyle style, String formula)
			{
			// The formula text is passed without a leading equals sign, as POI expects.
			XSSFCell cell = row.createCell(column);
		    cell.setCellFormula(formula);
		    cell.setCellStyle(style);

		    return cell;
			}

        //---------------------------------------------------------------------
		// Set cell styles
        //---------------------------------------------------------------------
        private void setCellStyles(String amountFormat)
        	{
        	// Get data format
        	XSSFDataFormat amntFormat = workBook.createDataFormat();
        	// amountFormat is a number format pattern; createFile passes "#,##0.00", which shows
        	// 1234.5 as 1,234.50. getFormat returns the workbook's index for a pattern and adds
        	// the pattern if it is new.
        	XSSFDataFormat pctFormat  = workBook.createDataFormat();

        	//--------------------------------------------------
    	    // Title style - thin border, left justified
    	    //--------------------------------------------------
    	    titleStyle = workBook.createCellStyle();
    	    // Every style gets thin borders on all four sides; the styles differ only in font,
    	    // alignment, wrapping and number format.
    	    titleStyle.setFont(titleFont);
    	    titleStyle.setWrapText(true);
    	    titleStyle.setBorderTop(CellStyle.BORDER_THIN);
    	    titleStyle.setBorderBottom(CellStyle.BORDER_THIN);
    	    titleStyle.setBorderLeft(CellStyle.BORDER_THIN);
    	    titleStyle.setBorderRight(CellStyle.BORDER_THIN);

    	    //--------------------------------------------------
    	    // Title Center style - thin border, center justified
    	    //--------------------------------------------------
    	    titleCenterStyle = workBook.createCellStyle();
    	    titleCenterStyle.setFont(titleFont);
    	    titleCenterStyle.setWrapText(true);
    	    titleCenterStyle.setBorderTop(CellStyle.BORDER_THIN);
    	    titleCenterStyle.setBorderBottom(CellStyle.BORDER_THIN);
    	    titleCenterStyle.setBorderLeft(CellStyle.BORDER_THIN);
    	    titleCenterStyle.setBorderRight(CellStyle.BORDER_THIN);
    	    titleCenterStyle.setAlignment(CellStyle.ALIGN_CENTER);

    	    //--------------------------------------------------
    	    // Normal style - thin border, left justified
    	    //--------------------------------------------------
    	    normalStyle = workBook.createCellStyle();
    	    normalStyle.setFont(normalFont);
    	    normalStyle.setBorderTop(CellStyle.BORDER_THIN);
    	    normalStyle.setBorderBottom(CellStyle.BORDER_THIN);
    	    normalStyle.setBorderLeft(CellStyle.BORDER_THIN);
    	    normalStyle.setBorderRight(CellStyle.BORDER_THIN);
    	    normalStyle.setVerticalAlignment(CellStyle.VERTICAL_TOP);

    	    //--------------------------------------------------
    	    // Normal style - thin border, centre justified
    	    //--------------------------------------------------
    	    normalCenterStyle = workBook.createCellStyle();
    	    normalCenterStyle.setFont(normalFont);
    	    normalCenterStyle.setBorderTop(CellStyle.BORDER_THIN);
    	    normalCenterStyle.setBorderBottom(CellStyle.BORDER_THIN);
    	    normalCenterStyle.setBorderLeft(CellStyle.BORDER_THIN);
    	    normalCenterStyle.setBorderRight(CellStyle.BORDER_THIN);
    	    normalCenterStyle.setAlignment(CellStyle.ALIGN_CENTER);
    	    normalCenterStyle.setVerticalAlignment(CellStyle.VERTICAL_TOP);

    	    //--------------------------------------------------
    	    // Normal style - thin border, right justified
    	    //--------------------------------------------------
    	    normalRightStyle = workBook.createCellStyle();
    	    normalRightStyle.setFont(normalFont);
    	    normalRightStyle.setBorderTop(CellStyle.BORDER_THIN);
    	    normalRightStyle.setBorderBottom(CellStyle.BORDER_THIN);
    	    normalRightStyle.setBorderLeft(CellStyle.BORDER_THIN);
    	    normalRightStyle.setBorderRight(CellStyle.BORDER_THIN);
    	    normalRightStyle.setAlignment(CellStyle.ALIGN_RIGHT);
    	    normalRightStyle.setVerticalAlignment(CellStyle.VERTICAL_TOP);

    	    //--------------------------------------------------
    	    // Bold style - thin border, right justified
    	    //--------------------------------------------------
    	    boldRightStyle = workBook.createCellStyle();
    	    boldRightStyle.setFont(boldFont);
    	    boldRightStyle.setBorderTop(CellStyle.BORDER_THIN);
    	    boldRightStyle.setBorderBottom(CellStyle.BORDER_THIN);
    	    boldRightStyle.setBorderLeft(CellStyle.BORDER_THIN);
    	    boldRightStyle.setBorderRight(CellStyle.BORDER_THIN);
    	    boldRightStyle.setAlignment(CellStyle.ALIGN_RIGHT);
    	    boldRightStyle.setVerticalAlignment(CellStyle.VERTICAL_TOP);

    	    //--------------------------------------------------
    	    // Wrapped normal text style - thin border, left justified
    	    //--------------------------------------------------
    	    wrapStyle = workBook.createCellStyle();
    	    wrapStyle.setFont(normalFont);
    	    wrapStyle.setWrapText(true);
    	    wrapStyle.setBorderTop(CellStyle.BORDER_THIN);
    	    wrapStyle.setBorderBottom(CellStyle.BORDER_THIN);
    	    wrapStyle.setBorderLeft(CellStyle.BORDER_THIN);
    	    wrapStyle.setBorderRight(CellStyle.BORDER_THIN);
    	    wrapStyle.setVerticalAlignment(CellStyle.VERTICAL_TOP);

    	    //--------------------------------------------------
    	    // Amount style - thin border
    	    //--------------------------------------------------
    	    amountStyle = workBook.createCellStyle();
    	    amountStyle.setFont(normalFont);
    	    // Amount cells show two decimals with thousands grouping; the bold variant below uses
    	    // the same pattern for the total row.
    	    amountStyle.setDataFormat(amntFormat.getFormat(amountFormat));
    	    amountStyle.setBorderTop(CellStyle.BORDER_THIN);
    	    amountStyle.setBorderBottom(CellStyle.BORDER_THIN);
    	    amountStyle.setBorderLeft(CellStyle.BORDER_THIN);
    	    amountStyle.setBorderRight(CellStyle.BORDER_THIN);
    	    amountStyle.setVerticalAlignment(CellStyle.VERTICAL_TOP);

    	    //--------------------------------------------------
    	    // Bold amount style - thin border
    	    //--------------------------------------------------
    	    boldAmountStyle = workBook.createCellStyle();
    	    boldAmountStyle.setFont(boldFont);
    	    boldAmountStyle.setDataFormat(amntFormat.getFormat(amountFormat));
    	    boldAmountStyle.setBorderTop(CellStyle.BORDER_THIN);
    	    boldAmountStyle.setBorderBottom(CellStyle.BORDER_THIN);
    	    boldAmountStyle.setBorderLeft(CellStyle.BORDER_THIN);
    	    boldAmountStyle.setBorderRight(CellStyle.BORDER_THIN);
    	    boldAmountStyle.setVerticalAlignment(CellStyle.VERTICAL_TOP);

    	    //--------------------------------------------------
    	    // Number style - thin border
    	    //--------------------------------------------------
    	    numberStyle = workBook.createCellStyle();
    	    numberStyle.setFont(normalFont);
    	    // Whole-number pattern with grouping; for example, 1234.6 displays as 1,235.
    	    numberStyle.setDataFormat(amntFormat.getFormat("#,##0"));
    	    numberStyle.setBorderTop(CellStyle.BORDER_THIN);
    	    numberStyle.setBorderBottom(CellStyle.BORDER_THIN);
    	    numberStyle.setBorderLeft(CellStyle.BORDER_THIN);
    	    numberStyle.setBorderRight(CellStyle.BORDER_THIN);
    	    numberStyle.setVerticalAlignment(CellStyle.VERTICAL_TOP);

    	    //--------------------------------------------------
    	    // Percent style - thin border
    	    //--------------------------------------------------
    	    percentStyle = workBook.createCellStyle();
    	    percentStyle.setFont(normalFont);
    	    // The 0% pattern multiplies by 100 for display, so a cell value of 0.25 shows as 25%.
    	    percentStyle.setDataFormat(pctFormat.getFormat("0%"));
    	    percentStyle.setBorderTop(CellStyle.BORDER_THIN);
    	    percentStyle.setBorderBottom(CellStyle.BORDER_THIN);
    	    percentStyle.setBorderLeft(CellStyle.BORDER_THIN);
    	    percentStyle.setBorderRight(CellStyle.BORDER_THIN);
    	    percentStyle.setVerticalAlignment(CellStyle.VERTICAL_TOP);
        	}

		//---------------------------------------------------------------------
		// Initialise export - count matching sales orders
		//---------------------------------------------------------------------
		private void init() throws Exception
			{
			// Convert from and to dates
	        LightDateField dateFrom = new LightDateField();
	        // The picker's date is wrapped in a LightDateField set up from Params, so that its
	        // getDBQueryDate text can be inserted into the between clause.
	        dateFrom.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
	        dateFrom.setDate(dateFromParam.getSelectedDate());

	        LightDateField dateTo = new LightDateField();
	        dateTo.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
	        dateTo.setDate(dateToParam.getSelectedDate());

			// Select query string
	        String countQuery = " select count(*)" +
	        	                " from   tblSalesOrder" +
	        	                " left join tblCustomer on" +
	        	                "     tblCustomer.ID = tblSalesOrder.CustomerID";

	        // Where Clause string
	        String whereClause = " where  tblSalesOrder.OrderPlacedDate between " + dateFrom.getDBQueryDate() +
	                             "                                      and " + dateTo.getDBQueryDate();

	        // The date range is always present, so each selected filter is appended with and;
	        // choosing both a group and a customer requires an order to match both. Index 0 is the
	        // blank entry and adds no filter.
	        if (customerGroupParam.getSelectedIndex() > 0)
	        	{
	        	if (whereClause == null)
	        		whereClause = " where   tblSalesOrder.CustomerID in (select CustomerID from tblCustomerGroups where CustomerGroupID = " + getCustomerGroupID((String)customerGroupParam.getSelectedItem()) + ")";
	        	else
	        		whereClause = whereClause + " and    tblSalesOrder.CustomerID in (select CustomerID from tblCustomerGroups where CustomerGroupID = " + getCustomerGroupID((String)customerGroupParam.getSelectedItem()) + ")";
	        	}

	        // The selected customer is turned back into its ID through the display name, and the
	        // ID is written into the SQL text as a number.
	        if (customerParam.getSelectedIndex() > 0)
	        	{
	        	if (whereClause == null)
	        		whereClause = " where   tblSalesOrder.CustomerID = " + getCustomerID((String)customerParam.getSelectedItem());
	        	else
	        		whereClause = whereClause + " and    tblSalesOrder.CustomerID = " + getCustomerID((String)customerParam.getSelectedItem());
	        	}

	        // Append where clause
	        if (whereClause != null) countQuery = countQuery + whereClause;

	        // Now count the number of sales orders
	        try
	        	{
	            // Call the database...
	    		ResultSet resultSet = Params.db_statement.executeQuery(countQuery);

	    		// count(*) returns a single row, which sets the total that progress is measured
	    		// against.
	    		if (resultSet.next()) numberOfRecords = resultSet.getInt(1);
                resultSet.close();
              	}
	        catch(SQLException ex)
	        	{
	        	throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] " + "Database error code:" + ex.getErrorCode());
	        	}

	        // Check count
	        if (numberOfRecords == 0)
	        	{
	        	// Ends the export before any file is created when nothing matches; run then shows
	        	// this message and re-enables Start.
	        	throw new Exception("No matching records found");
	        	}
			}

		//---------------------------------------------------------------------
		// Get totals
		//---------------------------------------------------------------------
		private void getTotals() throws Exception
			{
			// Convert from and to dates
	        LightDateField dateFrom = new LightDateField();
	        dateFrom.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
	        dateFrom.setDate(dateFromParam.getSelectedDate());

	        LightDateField dateTo = new LightDateField();
	        dateTo.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
	        dateTo.setDate(dateToParam.getSelectedDate());

	        // One LightDateField is reused for every row. Its text is captured into each
	        // SalesOrder before the next row overwrites the date.
	        LightDateField orderPlacedDate = new LightDateField();
	        orderPlacedDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);

			// Select query string
			String query = " select tblSalesOrder.ID," +
                	       "        tblSalesOrder.SalesOrderNumber," +
                	       "        tblCustomer.ID," +
                	       "        tblCustomer.TradingName," +
                	       "        tblSalesOrder.OrderPlacedDate," +
                	       "        tblSalesOrder.DistributionCharge" +
                	       " from   tblSalesOrder" +
                	       " left join tblCustomer on" +
                	       "     tblCustomer.ID = tblSalesOrder.CustomerID";

	        // Where Clause string
	        String whereClause = " where  tblSalesOrder.OrderPlacedDate between " + dateFrom.getDBQueryDate() +
	        	                 "                                      and " + dateTo.getDBQueryDate();

	        // This where clause must match the one built in init, because init's count is the
	        // denominator for progress over the rows read here; if they differ, the bar no longer
	        // ends at 100.
	        if (customerGroupParam.getSelectedIndex() > 0)
	        	{
	        	if (whereClause == null)
	        		whereClause = " where   tblSalesOrder.CustomerID in (select CustomerID from tblCustomerGroups where CustomerGroupID = " + getCustomerGroupID((String)customerGroupParam.getSelectedItem()) + ")";
	        	else
	        		whereClause = whereClause + " and    tblSalesOrder.CustomerID in (select CustomerID from tblCustomerGroups where CustomerGroupID = " + getCustomerGroupID((String)customerGroupParam.getSelectedItem()) + ")";
	        	}

	        if (customerParam.getSelectedIndex() > 0)
	        	{
	        	if (whereClause == null)
	        		whereClause = " where   tblSalesOrder.CustomerID = " + getCustomerID((String)customerParam.getSelectedItem());
	        	else
	        		whereClause = whereClause + " and    tblSalesOrder.CustomerID = " + getCustomerID((String)customerParam.getSelectedItem());
	        	}

	        // Append where clause and order by
	        if (whereClause != null) query = query + whereClause;
	        // Sorting by sales order number fixes the row order of the Sales Orders sheet and the
	        // order of the customer rows, which follow each customer's first order.
	        query = query + " order by tblSalesOrder.SalesOrderNumber";

			// The outer rows are read from Params.db_statement while the per-order item query runs
			// on db_statement2. Running the inner query on the same Statement would close this
			// result set.
			try
				{
		        // Execute select query
				ResultSet resultSet = Params.db_statement.executeQuery(query);

				// Now process the resultset...
				while (resultSet.next())
					{
		        	// Get values
					long  salesOrderID           = resultSet.getLong(1);
        	        String salesOrderNumber      = resultSet.getString(2);
        	        // With the left join, an order whose customer row is missing reads ID 0 and a
        	        // null name, and all such orders are grouped under ID 0.
        	        long  customerID             = resultSet.getLong(3);
        	        String customerName          = resultSet.getString(4);
        	        orderPlacedDate.setDate(resultSet.getDate(5));
			        float distributionCharge     = resultSet.getFloat(6);

			        // Clean strings
			        if (salesOrderNumber != null) salesOrderNumber = salesOrderNumber.trim();
			        if (customerName != null) customerName = customerName.trim();

					// Get month and year from order placed date
					int month = orderPlacedDate.getDate().get(Calendar.MONTH);
					// The zero-based month from Calendar matches the monthNames index used by
					// createFile.
					int year  = orderPlacedDate.getDate().get(Calendar.YEAR);

					// Have we got this customer yet?
					boolean exists = false;
					// Linear search by customer ID. A customer is added only the first time,
					// keeping the name from that first order.
					for(int i = 0; i < customers.size(); i++)
						{
						Customer customer = (Customer)customers.elementAt(i);
						if (customer.getCustomerID() == customerID)
							{
							exists = true;
							break;
							}
						}
					if (!exists) customers.addElement(new Customer(customerID,customerName));

					// Get cases ordered for this sales order; query for each product on sales order
 					float totalCasesOrdered = 0;
					// Groups the order's items by product case size, so each group's bottles are
					// converted to cases with its own divisor.
					String query2 = " select tblProduct.BottlesPerCase," +
				                    "        sum(tblSalesOrderItem.CasesOrdered)," +
                	                "        sum(tblSalesOrderItem.BottlesOrdered)," +
                	                "        sum(tblSalesOrderItem.NetTotalBottlesOrdered)" +
				                    " from   tblSalesOrderItem" +
				                    " left join tblProduct on" +
				                    "     tblProduct.ID = tblSalesOrderItem.ProductID" +
				                    " where  tblSalesOrderItem.SalesOrderID = " + salesOrderID +
				                    " group by tblProduct.BottlesPerCase";

					// Each order issues its own item query, so the export makes one extra database
					// round trip per matching order.
					ResultSet resultSet2 = Params.db_statement2.executeQuery(query2);
					while (resultSet2.next())
						{
						// Get values
						int     bottlesPerCase           = resultSet2.getInt(1);
						int     casesOrdered             = resultSet2.getInt(2);
						int     bottlesOrdered           = resultSet2.getInt(3);
						// Cases come from net total bottles divided by case size; for example, 30
						// bottles at 12 per case plus 12 bottles at 6 per case gives 2.5 + 2 = 4.5
						// cases.
						int     netTotalBottlesOrdered   = resultSet2.getInt(4);

						// Calculate cases ordered
						if (bottlesPerCase > 0) totalCasesOrdered += ((float)netTotalBottlesOrdered / bottlesPerCase);
						}
					// Closed before the next outer row, so db_statement2 is free for the next
					// order's item query.
					resultSet2.close();

					// Find month totals - check if month and year exists
					boolean updated = false;
					// Finds the accumulator for this customer, month and year. A match adds this
					// order's charge and cases; otherwise a new entry starts with them.
					for(int i = 0; i < monthlyTotals.size(); i++)
						{
						MonthlyTotals totals = (MonthlyTotals)monthlyTotals.elementAt(i);
						if ((totals.getCustomerID() == customerID) && (totals.getMonth() == month) && (totals.getYear() == year))
							{
							totals.setDeliveryCharge(totals.getDeliveryCharge() + distributionCharge);
							totals.setNumCases(totals.getNumCases() + totalCasesOrdered);
							updated = true;
							break;
							}
						}

					// If totals not updated then add total for customer, month and year
					if (!updated)
						{
						// Add totals
						monthlyTotals.addElement(new MonthlyTotals(customerID,
		                                                           month,
		                                                           year,
		                                                           distributionCharge,
		                                                           totalCasesOrdered));
						}

					// Add sales order totals for customer
					salesOrders.addElement(new SalesOrder(salesOrderNumber,orderPlacedDate.getText(),totalCasesOrdered, distributionCharge));

					// Progress advances only while the export is running. After a cancel, the loop
					// breaks before counting, but the current order has already been recorded in
					// all three collections.
					if (keepRunning)
						{
						// sleep(0,1) pauses the worker briefly after each order, giving other
						// threads such as the event thread a chance to run.
						recordCount++; setProgress(); sleep(0,1);
						}
					else
						{
						break;
						}
					}
	            resultSet.close();
	          	}
	        catch(SQLException ex)
	        	{
	        	// Rewrapped the same way as the lookup queries, and run shows the message.
	        	throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] " + "Database error code:" + ex.getErrorCode());
	        	}
			}

		//---------------------------------------------------------------------
		// Create Excel file
		//---------------------------------------------------------------------
		private void createFile() throws Exception
			{
			// Convert from and to dates
	        LightDateField dateFrom = new LightDateField();
	        dateFrom.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
	        dateFrom.setDate(dateFromParam.getSelectedDate());

	        LightDateField dateTo = new LightDateField();
	        dateTo.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
	        dateTo.setDate(dateToParam.getSelectedDate());

			// rowId is the zero-based sheet row and col the zero-based column; col is a short
			// because setCell takes short columns.
			int    rowId       = 0;
			short  col         = 0;
			float  totalDeliveryCharge;
			float  totalNumCases;
			// Grand totals for the report's last cell. They are summed over every month column of
			// the total row rather than averaged from the monthly averages.
			float  reportTotalDeliveryCharge = 0;
			float  reportTotalNumCases       = 0;

			// Create an export file
			exportFile = Params.getReportFile(reportTitle);

			// Create new xml spreadsheet workbook
            workBook = new XSSFWorkbook();

			// Create work sheet
            workSheet = workBook.createSheet("Averages");

	        //-------------------------------
	        // Create fonts
	        //-------------------------------
            titleFont = workBook.createFont();
            // All three fonts are 8 point Tahoma; the title and bold fonts differ from the normal
            // font only by weight.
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

            // Passed to setCellStyles as the pattern for both amount styles.
            String amountFormat = "#,##0.00";

            //-------------------------------
			// Create cell styles
            //-------------------------------
            setCellStyles(amountFormat);

            // Title descriptions
	        row = workSheet.createRow(rowId);
            // Merges the title across columns A to D. Cells 1 to 3 are still created with the
            // title style so the merged range carries its borders across every column.
            workSheet.addMergedRegion(new CellRangeAddress(rowId,rowId,0,3));
	        setCell(row, (short) 0, titleStyle, reportTitle);
	        setCell(row, (short) 1, titleStyle, "");
	        setCell(row, (short) 2, titleStyle, "");
	        setCell(row, (short) 3, titleStyle, "");

	        // Skipping a row leaves row 1 blank; the headers go on row 2 and customer rows start
	        // at row 3.
	        rowId++; rowId++;
	        row = workSheet.createRow(rowId);
	        col = 0;
	        setCell(row, col, titleCenterStyle, "Customer");
	        col++;

	        // Add month columns
	        Calendar dt = Calendar.getInstance();
	        // Copies only the calendar date of the from-date into a fresh Calendar, then clears
	        // the time of day below.
	        dt.set(Calendar.DAY_OF_MONTH, dateFrom.getDate().get(Calendar.DAY_OF_MONTH));
	        dt.set(Calendar.MONTH, dateFrom.getDate().get(Calendar.MONTH));
	        dt.set(Calendar.YEAR, dateFrom.getDate().get(Calendar.YEAR));
	        // Calendar.HOUR_OF_DAY is the 24-hour field, so every visited instant is midnight when
	        // compared with dateTo.
	        dt.set(Calendar.HOUR_OF_DAY, 0);
	        dt.set(Calendar.MINUTE, 0);
	        dt.set(Calendar.SECOND, 0);
	        dt.set(Calendar.MILLISECOND, 0);

            // -1 marks that no day has been seen yet, so the first day walked never emits a
            // column.
            int currentMonth = -1;
            int currentYear  = -1;
	        // Walks day by day, emitting the previous month's header whenever the month or year
	        // changes, then emits the final month after the loop. For example, 15 Jan to 3 Mar:
	        // the change on 1 Feb emits Jan, 1 Mar emits Feb, and the tail emits Mar, giving three
	        // columns. When the from-date is after the to-date, no month columns are written.
	        while (!dt.after(dateTo.getDate()))
	        	{
	        	// Have we moved to a new month of year
	        	if (((dt.get(Calendar.MONTH) != currentMonth) && (currentMonth != -1)) ||
	        	    ((dt.get(Calendar.YEAR)  != currentYear) && (currentYear != -1)))
	        		{
	        		// currentMonth still holds the month of the previous day, which is the month
	        		// being closed.
	        		setCell(row, col, titleCenterStyle, monthNames[currentMonth]);
	        		col++;
	        		}

	        	// Save current month and year
	        	currentMonth = dt.get(Calendar.MONTH);
	        	currentYear  = dt.get(Calendar.YEAR);

	        	// Move to next day
	        	dt.add(Calendar.DAY_OF_MONTH,1);
	        	}

	        // Last month
	        if ((currentMonth != -1) && (currentYear != -1))
	        	{
	        	// Emits the month of the last day walked, which the loop itself never closes.
	        	setCell(row, col, titleCenterStyle, monthNames[currentMonth]);
	        	col++;
	        	}

	        // Total average column
	        setCell(row, col, titleCenterStyle, "Total Avg");
	        col++;

	        rowId++;

	        // Go thru customers and output totals
	        for(int i = 0; i < customers.size(); i++)
	        	{
	        	// Each customer row repeats the same day walk so its month cells land under the
	        	// matching headers. The four walks in this method must stay identical, or the
	        	// columns misalign.
	        	Customer customer = (Customer)customers.elementAt(i);
	        	long currentCustomerID = customer.getCustomerID();
	        	// Per-customer sums across all months, reset for each customer, used for the Total
	        	// Avg cell.
	        	totalDeliveryCharge = 0;
	        	totalNumCases       = 0;

	            // Customer row
		        row = workSheet.createRow(rowId);
		        col = 0;
		        // The customer name uses the wrapping style, so long names wrap within the
		        // 40-character first column.
		        setCell(row, col, wrapStyle, customer.getCustomerName());
		        col++;

		        // Totals for each month
	            dt = Calendar.getInstance();
	            dt.set(Calendar.DAY_OF_MONTH, dateFrom.getDate().get(Calendar.DAY_OF_MONTH));
	            dt.set(Calendar.MONTH, dateFrom.getDate().get(Calendar.MONTH));
	            dt.set(Calendar.YEAR, dateFrom.getDate().get(Calendar.YEAR));
	            dt.set(Calendar.HOUR_OF_DAY, 0);
	            dt.set(Calendar.MINUTE, 0);
	            dt.set(Calendar.SECOND, 0);
	            dt.set(Calendar.MILLISECOND, 0);

	            currentMonth = -1;
	            currentYear  = -1;
	            while (!dt.after(dateTo.getDate()))
	            	{
	            	// Have we moved to a new month of year?
	            	if (((dt.get(Calendar.MONTH) != currentMonth) && (currentMonth != -1)) ||
	            	    ((dt.get(Calendar.YEAR)  != currentYear) && (currentYear != -1)))
	            		{
	            		// Total for month
	        	        setCell(row, col, amountStyle, 0);

	        	        // Find total in our array
	        	        for(int j = 0; j < monthlyTotals.size(); j++)
	        	        	{
	        	        	// Looks up this customer's accumulator for the month just closed; a
	        	        	// month with no orders keeps the 0 placeholder written above.
	        	        	MonthlyTotals mnthTotals = (MonthlyTotals)monthlyTotals.elementAt(j);

	        	        	if ((mnthTotals.getCustomerID() == currentCustomerID) && (mnthTotals.getMonth() == currentMonth) && (mnthTotals.getYear() == currentYear))
	        	        		{
	        	        		float deliveryChgPerCase = 0;

	        	        		// Average per case for the month; for example, a 120.00 charge
	        	        		// over 48 cases gives 2.50. A month with zero cases shows 0
	        	        		// instead of dividing.
	        	        		if (mnthTotals.getNumCases() > 0) deliveryChgPerCase = mnthTotals.getDeliveryCharge() / mnthTotals.getNumCases();
	        	        		totalDeliveryCharge += mnthTotals.getDeliveryCharge();
	        	        		totalNumCases       += mnthTotals.getNumCases();

	        	        		// Overwrites the 0 placeholder in the same column.
	        	        		setCell(row, col, amountStyle, deliveryChgPerCase);
	        	        		break;
	        	        		}
	        	        	}
	            		// The column advances whether or not a total was found, keeping this row
	            		// aligned with the header row.
	            		col++;
	            		}

	            	// Save current month and year
	            	currentMonth = dt.get(Calendar.MONTH);
	            	currentYear  = dt.get(Calendar.YEAR);

	            	// Move to next day
	            	dt.add(Calendar.DAY_OF_MONTH,1);
	            	}

	            // Last month
	            if ((currentMonth != -1) && (currentYear != -1))
	            	{
	        	    // Handles the customer's last month the same way as the months closed inside
	        	    // the loop.
	        	    setCell(row, col, amountStyle, 0);

	        	    // Find total in our array
	        	    for(int j = 0; j < monthlyTotals.size(); j++)
	        	        {
	        	        MonthlyTotals mnthTotals = (MonthlyTotals)monthlyTotals.elementAt(j);

	        	        if ((mnthTotals.getCustomerID() == currentCustomerID) && (mnthTotals.getMonth() == currentMonth) && (mnthTotals.getYear() == currentYear))
	        	        	{
	        	        	float deliveryChgPerCase = 0;

	        	        	if (mnthTotals.getNumCases() > 0) deliveryChgPerCase = mnthTotals.getDeliveryCharge() / mnthTotals.getNumCases();
	        	        	totalDeliveryCharge += mnthTotals.getDeliveryCharge();
	        	        	totalNumCases       += mnthTotals.getNumCases();

	        	        	setCell(row, col, amountStyle, deliveryChgPerCase);
	        	        	break;
	        	        	}
	        	        }
	        	    col++;
	            	}

	            // Average for customer
	            float deliveryChgPerCase = 0;
	        	// Weighted average over all of the customer's months; for example, 100.00 over 50
	        	// cases and 30.00 over 10 cases gives 130/60 = 2.17, not the mean of 2.00 and
	        	// 3.00.
	        	if (totalNumCases > 0) deliveryChgPerCase = totalDeliveryCharge / totalNumCases;
	        	setCell(row, col, amountStyle, deliveryChgPerCase);
	        	col++;

		        rowId++;
	        	}

            // Leaves one blank row between the last customer and the total row.
            rowId++;
            row = workSheet.createRow(rowId);
            col = 0;
	        // The total row's label sits in column A, right-aligned against the month totals that
	        // follow.
	        setCell(row, col, boldRightStyle, "Total:");
	        col++;

	        // Totals for each month
            dt = Calendar.getInstance();
            dt.set(Calendar.DAY_OF_MONTH, dateFrom.getDate().get(Calendar.DAY_OF_MONTH));
            dt.set(Calendar.MONTH, dateFrom.getDate().get(Calendar.MONTH));
            dt.set(Calendar.YEAR, dateFrom.getDate().get(Calendar.YEAR));
            dt.set(Calendar.HOUR_OF_DAY, 0);
            dt.set(Calendar.MINUTE, 0);
            dt.set(Calendar.SECOND, 0);
            dt.set(Calendar.MILLISECOND, 0);

            currentMonth = -1;
            currentYear  = -1;
            // The same day walk a third time, so each month's total sits under its header.
            while (!dt.after(dateTo.getDate()))
            	{
            	// Have we moved to a new month of year?
            	if (((dt.get(Calendar.MONTH) != currentMonth) && (currentMonth != -1)) ||
            	    ((dt.get(Calendar.YEAR)  != currentYear) && (currentYear != -1)))
            		{
            		// Total for month
        	        setCell(row, col, amountStyle, 0);

        	        // The month totals restart from zero for each month column.
        	        totalDeliveryCharge = 0;
        	        totalNumCases       = 0;

        	        // Now add totals
        	        for(int j = 0; j < monthlyTotals.size(); j++)
        	        	{
        	        	MonthlyTotals mnthTotals = (MonthlyTotals)monthlyTotals.elementAt(j);

        	        	// Matches on month and year only, so every customer's accumulator for that
        	        	// month is pooled into one weighted average.
        	        	if ((mnthTotals.getMonth() == currentMonth) && (mnthTotals.getYear() == currentYear))
        	        		{
        	        		totalDeliveryCharge += mnthTotals.getDeliveryCharge();
        	        		totalNumCases       += mnthTotals.getNumCases();
        	        		// Each accumulator adds to the grand totals once, because each month
        	        		// and year is closed exactly once per walk.
        	        		reportTotalDeliveryCharge += mnthTotals.getDeliveryCharge();
        	        		reportTotalNumCases       += mnthTotals.getNumCases();
        	        		}
        	        	}

        	        float deliveryChgPerCase = 0;
        	        if (totalNumCases > 0) deliveryChgPerCase = totalDeliveryCharge / totalNumCases;
        	        setCell(row, col, boldAmountStyle, deliveryChgPerCase);
		            col++;
            		}

            	// Save current month and year
            	currentMonth = dt.get(Calendar.MONTH);
            	currentYear  = dt.get(Calendar.YEAR);

            	// Move to next day
            	dt.add(Calendar.DAY_OF_MONTH,1);
            	}

            // Last month
            if ((currentMonth != -1) && (currentYear != -1))
            	{
        	    // The placeholder uses the plain amount style, but the bold average below
        	    // overwrites it.
        	    setCell(row, col, amountStyle, 0);

        	    totalDeliveryCharge = 0;
        	    totalNumCases       = 0;

        	    // Now add totals
        	    for(int j = 0; j < monthlyTotals.size(); j++)
    	        	{
    	        	MonthlyTotals mnthTotals = (MonthlyTotals)monthlyTotals.elementAt(j);

    	        	if ((mnthTotals.getMonth() == currentMonth) && (mnthTotals.getYear() == currentYear))
    	        		{
    	        		totalDeliveryCharge += mnthTotals.getDeliveryCharge();
    	        		totalNumCases       += mnthTotals.getNumCases();
    	        		reportTotalDeliveryCharge += mnthTotals.getDeliveryCharge();
    	        		reportTotalNumCases       += mnthTotals.getNumCases();
    	        		}
    	        	}

        	    float deliveryChgPerCase = 0;
        	    if (totalNumCases > 0) deliveryChgPerCase = totalDeliveryCharge / totalNumCases;
        	    setCell(row, col, boldAmountStyle, deliveryChgPerCase);
		        col++;
            	}

            // Report Total average
            float deliveryChgPerCase = 0;
        	// Report-wide weighted average: all delivery charges divided by all cases across the
        	// month columns.
        	if (reportTotalNumCases > 0) deliveryChgPerCase = reportTotalDeliveryCharge / reportTotalNumCases;
        	setCell(row, col, boldAmountStyle, deliveryChgPerCase);
        	col++;

	        rowId++;

	        //-------------------------------
	        // Column Widths
	        //-------------------------------
	        workSheet.setColumnWidth(0, (short)(40*256));
	        col = 1;

	        // Widths for each month
            dt = Calendar.getInstance();
            dt.set(Calendar.DAY_OF_MONTH, dateFrom.getDate().get(Calendar.DAY_OF_MONTH));
            dt.set(Calendar.MONTH, dateFrom.getDate().get(Calendar.MONTH));
            dt.set(Calendar.YEAR, dateFrom.getDate().get(Calendar.YEAR));
            dt.set(Calendar.HOUR_OF_DAY, 0);
            dt.set(Calendar.MINUTE, 0);
            dt.set(Calendar.SECOND, 0);
            dt.set(Calendar.MILLISECOND, 0);

            currentMonth = -1;
            currentYear  = -1;
            // A fourth copy of the day walk, giving each month column a width of 10 characters.
            while (!dt.after(dateTo.getDate()))
            	{
            	// Have we moved to a new month of year?
            	if (((dt.get(Calendar.MONTH) != currentMonth) && (currentMonth != -1)) ||
            	    ((dt.get(Calendar.YEAR)  != currentYear) && (currentYear != -1)))
            		{
            		// Width for month
        	        workSheet.setColumnWidth(col, (short)(10*256));
            		col++;
            		}

            	// Save current month and year
            	currentMonth = dt.get(Calendar.MONTH);
            	currentYear  = dt.get(Calendar.YEAR);

            	// Move to next day
            	dt.add(Calendar.DAY_OF_MONTH,1);
            	}

            // Last month
            if ((currentMonth != -1) && (currentYear != -1))
            	{
        	    workSheet.setColumnWidth(col, (short)(10*256));
        	    col++;
            	}

            // Totals column
	        workSheet.setColumnWidth(col, (short)(10*256));
            // Moves past the Total Avg column that follows the last month.
            col++;

		    //-------------------------------
		    // Page footers
		    //-------------------------------
            int currentYear1 = Params.getCurrentDate().get(Calendar.YEAR);
            workSheet.getFooter().setLeft("Copyright Acme Beverages Company " + currentYear1);

			// Setup print options
			workSheet.setDisplayGridlines(false);
        	// Portrait A4 with on-screen gridlines hidden, so the cell borders form the visible
        	// grid.
        	workSheet.getPrintSetup().setLandscape(false);
        	workSheet.getPrintSetup().setPaperSize(PrintSetup.A4_PAPERSIZE);

		    //---------------------------------------------
			// Second worksheet for sales order details
		    //---------------------------------------------

			// Create work sheet
            workSheet = workBook.createSheet("Sales Orders");
            // The second sheet restarts at row 0 and reuses the shared styles. workSheet and row
            // now point at it, so nothing more is written to the Averages sheet.
            rowId = 0;
            row = workSheet.createRow(rowId);
	        col = 0;
	        // Header row 0; the double increment below leaves row 1 empty, so orders start at row
	        // 2.
	        setCell(row, col, titleCenterStyle, "Order Number");
	        col++;
	        setCell(row, col, titleCenterStyle, "Date");
	        col++;
	        setCell(row, col, titleCenterStyle, "No. Cases");
	        col++;
	        setCell(row, col, titleCenterStyle, "Delivery Charge");
	        col++;
	        setCell(row, col, titleCenterStyle, "Ave Delivery Charge");
	        col++;

	        rowId++; rowId++;

	        // Go thru sales orders and output details
	        for(int i = 0; i < salesOrders.size(); i++)
	        	{
	        	// One row per order in the order getTotals read them, including orders read before
	        	// a cancel.
	        	SalesOrder order = (SalesOrder)salesOrders.elementAt(i);
	        	col = 0;

	            row = workSheet.createRow(rowId);
	            setCell(row, col, normalCenterStyle, order.getSalesOrderNumber());
	            col++;

	            setCell(row, col, normalCenterStyle, order.getSalesOrderDate());
	            col++;

	            // Cases and charge both use the two-decimal amount style because cases can be
	            // fractional.
	            setCell(row, col, amountStyle, order.getNumberOfCases());
	            col++;

	            setCell(row, col, amountStyle, order.getDeliveryCharge());
	            col++;

	            // Per-order average with the same zero-case guard as the monthly cells; the 0f
	            // literal selects the float overload.
	            if (order.getNumberOfCases() > 0)
	            	setCell(row, col, amountStyle, order.getDeliveryCharge() / order.getNumberOfCases());
	            else
	            	setCell(row, col, amountStyle, 0f);
	            col++;

	        	rowId++;
	        	}

	        //-------------------------------
	        // Column Widths
	        //-------------------------------
	        workSheet.setColumnWidth(0, (short)(12*256));  // order number
	        // Date and order number get 12 characters; the numeric columns get 10.
	        workSheet.setColumnWidth(1, (short)(12*256));  // date
	        workSheet.setColumnWidth(2, (short)(10*256));  // no cases
	        workSheet.setColumnWidth(3, (short)(10*256));  // delivery charge
	        workSheet.setColumnWidth(4, (short)(10*256));  // ave delivery charge

		    //-------------------------------
		    // Page footers
		    //-------------------------------
            workSheet.getFooter().setLeft("Copyright Acme Beverages Company " + currentYear1);

			// Setup print options
			workSheet.setDisplayGridlines(false);
        	// The print setup matches the Averages sheet.
        	workSheet.getPrintSetup().setLandscape(false);
        	workSheet.getPrintSetup().setPaperSize(PrintSetup.A4_PAPERSIZE);

	        //-------------------------------
		    // Write out to file
	        //-------------------------------
	        FileOutputStream fileOut = new FileOutputStream(exportFile.getPath());
	        // The whole workbook is built in memory and written in one call. The output stream
	        // replaces any existing file even after a cancel; only opening the file depends on
	        // keepRunning.
	        workBook.write(fileOut);
	        fileOut.close();

			// Open the exported file
	        if (keepRunning) exportComplete();
			}
        }
	}
