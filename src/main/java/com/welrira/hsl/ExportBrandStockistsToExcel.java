/*
 * Shows a modal dialog that collects optional filters (brand, customer type, customer group,
 * customer, listing type, user who added the record and a date range) and exports the matching
 * brand-stockist records to an .xlsx workbook. The constructor loads each lookup table into a pair
 * of parallel ID and name vectors, gives the names to the combo boxes, and then builds and shows
 * the dialog. Start launches a WriteFileThread. That thread first counts the matching rows to size
 * the progress bar (init). It then runs the same joins and filters again, writes one sheet row per
 * record, saves the file and opens it (createFile). The worker and the dialog share recordCount,
 * numberOfRecords, exportFile and the filter widgets through the outer instance, and Cancel or
 * closing the window clears a flag that the write loop checks after each row.
 */
package com.welrira.hsl;

import com.welrira.textfields.AutoCompleteComboBox;
import com.welrira.textfields.LightDateField;
import com.welrira.utils.EscapeDialog;
import com.welrira.utils.StringManager;
import com.standbysoft.component.date.swing.JDatePicker;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.NumberFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.border.EmptyBorder;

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
import org.jdesktop.jdic.desktop.Desktop;

public class ExportBrandStockistsToExcel {
	/**
	 * Used in three places: as the dialog title, as the text of the merged title cell on the
	 * sheet, and as the argument that Params.getReportFile turns into the output file.
	 */
	private String reportTitle =		"Brand Stockists Report";
	/**
	 * Set by the count query in init. It is the denominator in setProgress, and a value of zero
	 * stops the export before any file is created.
	 */
	private int numberOfRecords =		0;
	/**
	 * Incremented once for each sheet row written in createFile, and shown by setProgress against
	 * numberOfRecords.
	 */
	private int recordCount =			0;
	private EscapeDialog dialog;
	private JProgressBar progressBar;
	private JLabel progressLabel;
	/**
	 * Starts empty and is filled by getBrands through setDataList. Entry 0 is the blank
	 * placeholder, and the queries treat selected index 0 as no brand filter.
	 */
	private AutoCompleteComboBox brandParam =			new AutoCompleteComboBox(new Vector<String>());
	/**
	 * Lists Params.customerTypes directly. The selected index is written into the query as
	 * CustomerTypeID, and each output row shows Params.customerTypes[CustomerTypeID], so a type's
	 * position in that array is its database ID, and index 0 means no filter.
	 */
	private AutoCompleteComboBox customerTypeParam =	new AutoCompleteComboBox(Arrays.asList(Params.customerTypes));
	private AutoCompleteComboBox customerGroupParam =	new AutoCompleteComboBox(new Vector<String>());
	private AutoCompleteComboBox customerParam =		new AutoCompleteComboBox(new Vector<String>());
	private AutoCompleteComboBox listingTypeParam =		new AutoCompleteComboBox(new Vector<String>());
	private AutoCompleteComboBox addedByParam =			new AutoCompleteComboBox(new Vector<String>());
	/**
	 * Both pickers are built in createDialog as anonymous subclasses. They start with no date, and
	 * an empty date means no bound on CreatedDate.
	 */
	private JDatePicker addedDateFromParam;
	private JDatePicker addedDateToParam;
	/**
	 * Each ID/name pair of vectors stays aligned by index: element i of the names belongs to
	 * element i of the IDs. Element 0 is always the placeholder pair (0 or "" with "") that
	 * matches the blank first combo entry, so a combo index can be used directly with these
	 * vectors.
	 */
	private Vector<Integer> brandIDs =				new Vector<Integer>();
	private Vector<String> brandNames =				new Vector<String>();
	private Vector<Integer> customerGroupIDs =		new Vector<Integer>();
	private Vector<String> customerGroupNames =		new Vector<String>();
	private Vector<Integer> customerIDs =			new Vector<Integer>();
	private Vector<String> customerNames =			new Vector<String>();
	private Vector<Integer> listingTypeIDs =		new Vector<Integer>();
	private Vector<String> listingTypeNames =		new Vector<String>();
	/**
	 * User IDs are strings, unlike the other lookup IDs, so their placeholder is "" rather than 0,
	 * and the ID is quoted when it goes into SQL.
	 */
	private Vector<String> userIDs =				new Vector<String>();
	private Vector<String> userNames =				new Vector<String>();
	private JButton start =		new JButton("Start");
	private JButton cancel =	new JButton("Cancel");
	/**
	 * Set by createFile before the workbook is built, and read by exportComplete to open the
	 * written file.
	 */
	private File exportFile =	null;
	/**
	 * Null until Start is first pressed. Each Start replaces it with a new thread, and the window
	 * listener and Cancel call cancel on whichever thread is current.
	 */
	private WriteFileThread writeFileThread =		null;
	
	/**
	 * Loads every lookup list before the dialog is built, so the combo boxes already hold data
	 * when they are laid out. A failure in any loader stops the loaders after it, shows the
	 * message, and still builds the dialog.
	 */
	public ExportBrandStockistsToExcel() {
		try {
			getBrands();
			getCustomerGroups();
			getCustomers();
			getListingTypes();
			getUsers();
		}
		catch (Exception ex) {
			JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}		
		
		// createDialog ends with setVisible(true) on a modal dialog, so the constructor does not
		// return until the dialog is closed or disposed, which happens when an export succeeds.
		createDialog();
	}
	
	private void createDialog() {
		dialog = new EscapeDialog(Params.frame, reportTitle, true);
		// Closing the window and the window being closed both ask any running export to stop.
		// cancel only clears a flag, so the worker ends after finishing its current row.
		dialog.addWindowListener(new WindowAdapter() {
			public void windowOpened(WindowEvent we) {
				
			}
			public void windowClosing(WindowEvent we) {
				if (writeFileThread != null) {
					writeFileThread.cancel();
				}
			}
			public void windowClosed(WindowEvent we) {
				if (writeFileThread != null) {
					writeFileThread.cancel();
				}
			}
		});		
		
		// Overrides commitEdit so that a partly typed date is completed before the picker commits
		// it: if the month or the year was not entered, the current month or year from
		// Params.getCurrentDate is filled in. For example, typing only a day gives that day of
		// this month and this year. If getCurrentDate throws, the field is left unset and the
		// parent commit still runs.
		addedDateFromParam = new JDatePicker()
		{  
			public void commitEdit()
			{
				if (!dateModel.isSet(Calendar.MONTH))
				{
					try
					{
						//get current
						dateModel.set(Calendar.MONTH, Params.getCurrentDate().get(GregorianCalendar.MONTH));
					}
					catch (Exception e)
					{
						
					}
				}
				
				if (!dateModel.isSet(Calendar.YEAR))
				{
					try
					{
						//get current
						dateModel.set(Calendar.YEAR, Params.getCurrentDate().get(GregorianCalendar.YEAR));
					}
					catch (Exception e)
					{
						
					}
				}
				
				super.commitEdit();
			}
		} ;
		addedDateFromParam.setPreferredSize(new Dimension(110, 20));
		addedDateFromParam.setEditable(true);
		// Starting with no date makes the picker's text empty when read in init and createDialog,
		// which turns off that side of the date filter.
		addedDateFromParam.setSelectedDate(null);
		// Same completion rule as the from-date picker: a missing month or year is taken from the
		// current date before the parent commit.
		addedDateToParam = new JDatePicker() {
			public void commitEdit()
			{
				if (!dateModel.isSet(Calendar.MONTH))
				{
					try
					{
						//get current
						dateModel.set(Calendar.MONTH, Params.getCurrentDate().get(GregorianCalendar.MONTH));
					}
					catch (Exception e)
					{
						
					}
				}
				
				if (!dateModel.isSet(Calendar.YEAR))
				{
					try
					{
						//get current
						dateModel.set(Calendar.YEAR, Params.getCurrentDate().get(GregorianCalendar.YEAR));
					}
					catch (Exception e)
					{
						
					}
				}
				
				super.commitEdit();
			}
		};  
		addedDateToParam.setPreferredSize(new Dimension(110, 20));
		addedDateToParam.setEditable(true);
		addedDateToParam.setSelectedDate(null);
		brandParam.setEditable(true);
		brandParam.setBackground(Color.white);
		brandParam.setStrict(true);
		customerTypeParam.setEditable(true);
		customerTypeParam.setBackground(Color.white);
		customerTypeParam.setStrict(true);
		customerTypeParam.setPreferredSize(new Dimension(100, 20));
		customerGroupParam.setEditable(true);
		customerGroupParam.setBackground(Color.white);
		customerGroupParam.setStrict(true);
		customerParam.setEditable(true);
		customerParam.setBackground(Color.white);
		customerParam.setStrict(true);
		listingTypeParam.setEditable(true);
		listingTypeParam.setBackground(Color.white);
		listingTypeParam.setStrict(true);
		listingTypeParam.setPreferredSize(new Dimension(100, 20));
		addedByParam.setEditable(true);
		addedByParam.setBackground(Color.white);
		addedByParam.setStrict(true);
				
		// The range 0 to 100 matches the rounded percentage that setProgress writes into the bar.
		progressBar = new JProgressBar(JProgressBar.HORIZONTAL, 0, 100);
		progressBar.setPreferredSize(new Dimension(800, 25));
		progressBar.setStringPainted(true);
		progressLabel = new JLabel(" ");
		progressLabel.setFont(progressLabel.getFont().deriveFont(Font.PLAIN));
		progressLabel.setForeground(Color.black);
		
		// checkMand runs before any state changes, and an exception from it leaves Start enabled
		// and is shown as an error. Otherwise the buttons swap state and a new worker thread runs
		// the export, so the dialog keeps handling events while rows are written.
		start.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				try {
					checkMand();
					
					start.setEnabled(false);
					cancel.setEnabled(true);
					
					writeFileThread = new WriteFileThread();
					writeFileThread.start();					
				}
				catch (Exception ex) {
					start.setEnabled(true);
					cancel.setEnabled(false);
					JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
				}
			}
		});
		
		// Cancel stays disabled until Start has created a worker, so writeFileThread is set by the
		// time this listener can run.
		cancel.setEnabled(false);
		cancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				// Only clears the worker's flag. The loop stops after the row in progress, the
				// workbook is still saved with the rows written so far, and the file is not
				// opened.
				writeFileThread.cancel();
			}
		});
		
		JPanel brandPanel = new JPanel();
		brandPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
		brandPanel.add(brandParam);
		
		JPanel customerTypePanel = new JPanel();
		customerTypePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
		customerTypePanel.add(customerTypeParam);
		
		JPanel customerGroupPanel = new JPanel();
		customerGroupPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
		customerGroupPanel.add(customerGroupParam);
		
		JPanel customerPanel = new JPanel();
		customerPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
		customerPanel.add(customerParam);
		
		JPanel listingTypePanel = new JPanel();
		listingTypePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
		listingTypePanel.add(listingTypeParam);
		
		JPanel addedByPanel = new JPanel();
		addedByPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
		addedByPanel.add(addedByParam);
		
		// The from and to pickers share one grid row, with their own "To:" label between them.
		JPanel addedDatePanel = new JPanel();
		addedDatePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
		addedDatePanel.add(addedDateFromParam);
		addedDatePanel.add(new JLabel("    To: "));
		addedDatePanel.add(addedDateToParam);
		
		// Labels and fields sit in two seven-row grids placed side by side, so row i of
		// labelsPanel captions row i of fieldsPanel. Adding or removing a filter means changing
		// both grids and their row counts.
		JPanel labelsPanel = new JPanel();
		labelsPanel.setLayout(new GridLayout(7, 0, 0, 7));
		labelsPanel.add(new JLabel("Brand: "));
		labelsPanel.add(new JLabel("Customer type: "));
		labelsPanel.add(new JLabel("Customer group: "));
		labelsPanel.add(new JLabel("Customer: "));
		labelsPanel.add(new JLabel("Listing type: "));
		labelsPanel.add(new JLabel("Added by: "));
		labelsPanel.add(new JLabel("Date from: "));
		
		JPanel fieldsPanel = new JPanel();
		fieldsPanel.setLayout(new GridLayout(7, 0, 0, 3));
		fieldsPanel.add(brandPanel);
		fieldsPanel.add(customerTypePanel);
		fieldsPanel.add(customerGroupPanel);
		fieldsPanel.add(customerPanel);
		fieldsPanel.add(listingTypePanel);
		fieldsPanel.add(addedByPanel);
		fieldsPanel.add(addedDatePanel);
		
		JPanel paramPanel = new JPanel();
		paramPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		paramPanel.add(labelsPanel);
		paramPanel.add(fieldsPanel);
		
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
		
		paramBox.add(paramPanel);
		progressBox.add(progressPanel);
		labelBox.add(labelPanel);
		
		detailBox.add(Box.createVerticalStrut(10));
		detailBox.add(paramBox);
		detailBox.add(Box.createVerticalStrut(10));
		detailBox.add(progressBox);
		detailBox.add(Box.createVerticalStrut(10));
		detailBox.add(labelBox);
		detailBox.setBorder(new EmptyBorder(5, 5, 0, 5));
		
		JPanel controlPanel = new JPanel();
		controlPanel.setLayout(new GridLayout(2, 0, 0, 10));
		controlPanel.add(start);
		controlPanel.add(cancel);
		controlPanel.setBorder(new EmptyBorder(155, 0, 35, 5));
		
		dialog.getContentPane().add(detailBox, BorderLayout.CENTER);
		dialog.getContentPane().add(controlPanel, BorderLayout.EAST);
		
		// pack sizes the dialog to its contents first, and the screen size is used only to centre
		// it. getSize returns a copy, so the clamped height and width change the position, not the
		// dialog. For example, a 1200-pixel-tall dialog on a 1080-pixel screen is treated as 540
		// tall, giving a top of (1080 - 540) / 2 = 270.
		dialog.pack();
		
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
	    
		Dimension dialogSize = dialog.getSize();
		if (dialogSize.height > screenSize.height)
		{
			dialogSize.height = screenSize.height / 2;
		}
		if (dialogSize.width > screenSize.width)
		{
			dialogSize.width = screenSize.width;
		}
		
		dialog.setLocation((screenSize.width - dialogSize.width) / 2, (screenSize.height - dialogSize.height) / 2);
		dialog.setVisible(true);
	}
	
	/**
	 * Rebuilds the brand vectors from scratch, with the placeholder first and then every brand in
	 * name order, so a combo index maps straight to an ID. An SQLException is rethrown as a plain
	 * Exception carrying the message, SQL state and vendor error code, and in that case the combo
	 * list is not replaced.
	 */
	private void getBrands() throws Exception {
		brandIDs.removeAllElements();
		brandNames.removeAllElements();
		
		brandIDs.addElement(new Integer(0));
		brandNames.addElement("");
		
		String query =	" select ID," + 
						"        Name" +
						" from   tblBrand" +
						" order by Name";			
		try {
			ResultSet resultSet = Params.db_statement.executeQuery(query);
			while(resultSet.next()) {
				int brandID = 		resultSet.getInt(1);
				String brandName = 	resultSet.getString(2);
				
				brandIDs.addElement(new Integer(brandID));
				brandNames.addElement(brandName);
			}
			resultSet.close();
		}
		catch(SQLException ex) {
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}	
		
		brandParam.setDataList(brandNames);
		brandParam.setPreferredSize(new Dimension(500, 20));
	}
	
	/**
	 * Finds the first brand whose name equals the argument and returns its ID. An unknown name
	 * gives 0, and if two brands share a name, the first one's ID is returned.
	 */
	private int getBrandID(String brandName) {
		Integer brandID = new Integer(0);
		int i = brandNames.indexOf(brandName);
		if (i >= 0) {
			brandID = brandIDs.elementAt(i);
		}
		return brandID.intValue();
	}
	
	/**
	 * Maps a group name back to its ID through the aligned vectors. init calls this only when a
	 * non-blank entry is selected, so the name comes from the same list.
	 */
	private int getCustomerGroupID(String customerGroupName) {
		Integer customerGroupID =	null;
		int i = customerGroupNames.indexOf(customerGroupName);
		if (i >= 0) {
			customerGroupID = customerGroupIDs.elementAt(i);
		}
		return customerGroupID.intValue();
	}
	
	/**
	 * Group names are trimmed before they are stored, so the text shown in the combo and the text
	 * looked up by getCustomerGroupID are identical. Null names are stored as null, which keeps
	 * the two vectors the same length.
	 */
	private void getCustomerGroups() throws Exception {
		customerGroupIDs.removeAllElements();
		customerGroupNames.removeAllElements();
		
		customerGroupIDs.addElement(new Integer(0));
		customerGroupNames.addElement("");
		
		// The \t sequences in these fragments are tab characters inside the SQL text and act as
		// whitespace.
		String query =	" select ID," +
					"\t Name" +
					" from\t tblCustomerGroup" +
					" order by Name";			
		try {
			ResultSet resultSet = Params.db_statement.executeQuery(query);
			while(resultSet.next()) {
				int customerGroupID = 		resultSet.getInt(1);
				String customerGroupName = 	resultSet.getString(2);
				
				if (customerGroupName != null) {
					customerGroupName = customerGroupName.trim();
				}
				
				customerGroupIDs.addElement(new Integer(customerGroupID));
				customerGroupNames.addElement(customerGroupName);
			}
			resultSet.close();
		}
		catch(SQLException ex) {
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}
		
		customerGroupParam.setDataList(customerGroupNames);
		customerGroupParam.setPreferredSize(new Dimension(200, 20));
	}
	
	/**
	 * Maps a displayed customer name back to its ID through the aligned vectors. The name it
	 * receives is the formatted display string built in getCustomers, not the raw trading name.
	 */
	private int getCustomerID(String customerName) {
		Integer customerID = null;
		int i = customerNames.indexOf(customerName);
		if (i >= 0) {
			customerID = customerIDs.elementAt(i);
		}
		return customerID.intValue();
	}
	
	private void getCustomers() throws Exception {
		customerIDs.removeAllElements();
		customerNames.removeAllElements();
		
		customerIDs.addElement(new Integer(0));
		customerNames.addElement("");
		
		String query = 	" select tblCustomer.ID," +
						"\t tblCustomer.TradingName," +
						"        tblAddress.Line1," +
						"        tblAddress.Line2," +
						"        tblAddress.Line3," +
						"        tblAddress.Town," +
						"        tblAddress.County," +
						"        tblAddress.Postcode," +
						"        tblAddress.Country" +
						" from   tblCustomer left join tblAddress on" +
						"     tblAddress.ID = tblCustomer.AddressID" +
						" order by tblCustomer.TradingName";			
		try {
			ResultSet resultSet = Params.db_statement.executeQuery(query);
			while (resultSet.next()) {
				int customerID = 			resultSet.getInt(1);
				String customerName =		resultSet.getString(2);
				String addressLine1 =		resultSet.getString(3);
				resultSet.getString(4);
				resultSet.getString(5);
				String addressTown =		resultSet.getString(6);
				resultSet.getString(7);
				String addressPostcode = 	resultSet.getString(8);
				resultSet.getString(9);
				
				if (customerName != null) {
					customerName = Params.getCustomerName(customerName.trim(), addressLine1, addressTown, addressPostcode);
					
					customerIDs.addElement(new Integer(customerID));
					customerNames.addElement(customerName);
				}
			}
			resultSet.close();
		}
		catch (SQLException ex) {
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}
		
		customerParam.setDataList(customerNames);
		customerParam.setPreferredSize(new Dimension(700, 20));
	}
	
	/**
	 * Builds the listing-type vectors in the same way as the groups: placeholder first, then
	 * trimmed names in name order. The combo's preferred size is set afterwards in createDialog
	 * rather than here.
	 */
	private void getListingTypes() throws Exception {
		listingTypeIDs.removeAllElements();
		listingTypeNames.removeAllElements();
		
		listingTypeIDs.addElement(new Integer(0));
		listingTypeNames.addElement("");
		
		String query =	" select ID," +
						"\t Name" +
						" from\t tblListingType" +
						" order by Name";			
		try {
			ResultSet resultSet = Params.db_statement.executeQuery(query);
			while (resultSet.next()) {
				int listingTypeID =			resultSet.getInt(1);
				String listingTypeName =	resultSet.getString(2);
				
				if (listingTypeName != null) {
					listingTypeName = listingTypeName.trim();
				}
				
				listingTypeIDs.addElement(new Integer(listingTypeID));
				listingTypeNames.addElement(listingTypeName);
			}
			resultSet.close();
		}
		catch (SQLException ex) {
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}
		
		listingTypeParam.setDataList(listingTypeNames);
	}
	
	/**
	 * Scans the names for the first match using equals and returns the matching ID, or 0 when no
	 * name matches.
	 */
	private int getListingTypeID(String listingTypeName) {
		int listingTypeID = 0;
		for (int i = 0; i < listingTypeNames.size(); i++) {
			if (listingTypeName.equals(listingTypeNames.elementAt(i))) {
				listingTypeID = listingTypeIDs.elementAt(i).intValue();
				break;
			}
		}
		return listingTypeID;
	}
	
	/**
	 * User IDs and names are both trimmed. A user with no name is listed under their ID, so every
	 * user with an ID has a visible, selectable entry. The placeholder pair is ("", "").
	 */
	private void getUsers() throws Exception {
		userIDs.removeAllElements();
		userNames.removeAllElements();
		
		userIDs.addElement("");
		userNames.addElement("");
		
		String query =	" select UserID," +
						"\t UserName" +
						" from\t tblUser" +
						" order by UserName";
		
		try {
			ResultSet resultSet = Params.db_statement.executeQuery(query);
			while(resultSet.next()) {
				String userID = 	resultSet.getString(1);
				String userName = 	resultSet.getString(2);
				
				if (userID != null) {
					userID = userID.trim();
				}
				
				if (userName != null) {
					userName = userName.trim();
				}
				
				if ((userName == null || userName.equals("")) && userID != null) {
					userName = userID;
				}
				
				userIDs.addElement(userID);
				userNames.addElement(userName);
			}
			resultSet.close();	
		}
		catch(SQLException ex) {
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}
		
		addedByParam.setDataList(userNames);
		addedByParam.setPreferredSize(new Dimension(170, 20));
	}
	
	/**
	 * Reverses the name list back to the user ID at the same index. It returns null when the name
	 * is not found, and the first match when names repeat.
	 */
	private String getUserID(String userName) {
		String userID = null;
		int i = userNames.indexOf(userName);
		if (i >= 0) {
			userID = userIDs.elementAt(i);
		}
		return userID;
	}
	
	private void checkMand() throws Exception {
	}
	
	/**
	 * Percent is recordCount / numberOfRecords * 100, rounded to the nearest whole number. For
	 * example, 37 of 120 gives 30.83, which rounds to 31, so the bar shows "31%" and the label
	 * reads "37 records exported [out of 120]", with the counts grouped by the default locale.
	 * init guarantees numberOfRecords is above zero before this is first called.
	 */
	private void setProgress() 
	{
		Double progressPct = new Double(Math.round((double) recordCount / (double) numberOfRecords * 100));
		int progress = progressPct.intValue();
		
		progressBar.setValue(progress);
		progressBar.setString(progress + "%");
		
		NumberFormat numberFormat = NumberFormat.getInstance();
		progressLabel.setText("    " + numberFormat.format(recordCount) + " records exported [out of "
					+ numberFormat.format(numberOfRecords) + "]");
	}
	
	/**
	 * Hands the saved workbook to the desktop to open with its associated application. If that
	 * fails, the error is shown and the file stays on disk.
	 */
	private void exportComplete() {
		try {
			Desktop.open(exportFile);				
		}
		catch (Exception ex) {
			JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}		
	}
	
	/**
	 * Posts the error dialog to the event queue instead of showing it on the calling thread, so
	 * the worker's failures are displayed on the Swing thread. Both parameters are final so the
	 * anonymous Runnable can capture them.
	 */
	public void threadException(final String exceptionMessage, final String exceptionTitle) {
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				JOptionPane.showMessageDialog(Params.frame, exceptionMessage, exceptionTitle, JOptionPane.ERROR_MESSAGE);
			}
		});
	}
	
	/**
	 * Runs one export from start to finish on its own thread. The workbook, fonts and styles live
	 * in these fields so the cell helpers and setCellStyles can share them without passing them
	 * around.
	 */
	class WriteFileThread extends Thread
	{
		/**
		 * Cleared by cancel, which is called from the event thread, and read by the write loop
		 * after each row.
		 */
		private boolean keepRunning =		true;
		
		private XSSFWorkbook workBook =				null;
		private XSSFSheet workSheet =				null;
		private XSSFRow row =						null;		
		private XSSFFont titleFont =				null;
		private XSSFFont normalFont =				null;
		private XSSFFont boldFont =					null;
		private XSSFCellStyle titleStyle =			null;
		private XSSFCellStyle titleCenterStyle =	null;
		private XSSFCellStyle normalStyle =			null;
		private XSSFCellStyle normalCenterStyle =	null;
		private XSSFCellStyle normalRightStyle =	null;
		private XSSFCellStyle boldRightStyle =		null;
		private XSSFCellStyle wrapStyle =			null;
		private XSSFCellStyle amountStyle =			null;
		private XSSFCellStyle weeksStyle =			null;
		private XSSFCellStyle numberStyle =			null;
		private XSSFCellStyle boldAmountStyle =		null;
		private XSSFCellStyle percentStyle =		null;		
		
		/**
		 * init must run before createFile: it sets numberOfRecords, which setProgress divides by,
		 * and it throws on no matches so that no file is created. On success the dialog is
		 * disposed, which ends the modal wait in the constructor. On any exception, including "No
		 * matching records found", Start is enabled again and the message is reported through
		 * threadException.
		 */
		public void run()
		{
			try
			{
				init();				
				createFile();
				
				dialog.dispose();
			}
			catch (Exception e)
			{
				start.setEnabled(true);
				cancel.setEnabled(false);
				
				threadException(e.getMessage(), "Error");
			}
		}
		
		public void cancel()
		{
			keepRunning = false;
		}
		
		/**
		 * The cell helpers all create the cell at the given column of the row, then set the value
		 * and then the style. They return the cell so a caller can adjust it further. Text values
		 * are wrapped as rich text strings.
		 */
		private XSSFCell setCell(XSSFRow row, short column, XSSFCellStyle style, String value)
		{
			XSSFCell cell;
			
			cell = row.createCell(column);
			cell.setCellValue(new XSSFRichTextString(value));
			cell.setCellStyle(style);

			return cell;
		}		
		
		private XSSFCell setCell(XSSFRow row, short column, XSSFCellStyle style, float value)
		{
			XSSFCell cell;
			
			cell = row.createCell(column);
			cell.setCellValue(value);
			cell.setCellStyle(style);

			return cell;
		}
		
		private XSSFCell setCell(XSSFRow row, short column, XSSFCellStyle style, boolean value)
		{
			XSSFCell cell;
			
			cell = row.createCell(column);
			cell.setCellValue(value);
			cell.setCellStyle(style);

			return cell;
		}
		
		private XSSFCell setCellFormula(XSSFRow row, short column, XSSFCellStyle style, String formula)
		{
			XSSFCell cell;
			
			cell = row.createCell(column);
			cell.setCellFormula(formula);
			cell.setCellStyle(style);

			return cell;
		}
		
		/**
		 * Every style here has thin borders on all four sides. The styles differ only in font,
		 * alignment, wrapping and number format. The fonts must already exist, so createFile
		 * creates all three fonts before calling this.
		 */
		private void setCellStyles(String amountFormat)
		{
			// getFormat returns the workbook's index for a format string and registers the string
			// if it is new. amountFormat ("#,##0.00" as passed by createFile) supplies both amount
			// styles.
			XSSFDataFormat amntFormat = workBook.createDataFormat();
			XSSFDataFormat pctFormat = workBook.createDataFormat();
			
			titleStyle = workBook.createCellStyle();
			titleStyle.setFont(titleFont);
			titleStyle.setWrapText(true);
			titleStyle.setBorderTop(XSSFCellStyle.BORDER_THIN);
			titleStyle.setBorderBottom(XSSFCellStyle.BORDER_THIN);
			titleStyle.setBorderLeft(XSSFCellStyle.BORDER_THIN);
			titleStyle.setBorderRight(XSSFCellStyle.BORDER_THIN);
			
			titleCenterStyle = workBook.createCellStyle();
			titleCenterStyle.setFont(titleFont);
			titleCenterStyle.setWrapText(true);
			titleCenterStyle.setBorderTop(XSSFCellStyle.BORDER_THIN);
			titleCenterStyle.setBorderBottom(XSSFCellStyle.BORDER_THIN);
			titleCenterStyle.setBorderLeft(XSSFCellStyle.BORDER_THIN);
			titleCenterStyle.setBorderRight(XSSFCellStyle.BORDER_THIN);
			titleCenterStyle.setAlignment(XSSFCellStyle.ALIGN_CENTER);
			
			normalStyle = workBook.createCellStyle();
			normalStyle.setFont(normalFont);
			normalStyle.setBorderTop(XSSFCellStyle.BORDER_THIN);
			normalStyle.setBorderBottom(XSSFCellStyle.BORDER_THIN);
			normalStyle.setBorderLeft(XSSFCellStyle.BORDER_THIN);
			normalStyle.setBorderRight(XSSFCellStyle.BORDER_THIN);
			normalStyle.setVerticalAlignment(XSSFCellStyle.VERTICAL_TOP);
			
			normalCenterStyle = workBook.createCellStyle();
			normalCenterStyle.setFont(normalFont);
			normalCenterStyle.setBorderTop(XSSFCellStyle.BORDER_THIN);
			normalCenterStyle.setBorderBottom(XSSFCellStyle.BORDER_THIN);
			normalCenterStyle.setBorderLeft(XSSFCellStyle.BORDER_THIN);
			normalCenterStyle.setBorderRight(XSSFCellStyle.BORDER_THIN);
			normalCenterStyle.setAlignment(XSSFCellStyle.ALIGN_CENTER);
			normalCenterStyle.setVerticalAlignment(XSSFCellStyle.VERTICAL_TOP);
			
			normalRightStyle = workBook.createCellStyle();
			normalRightStyle.setFont(normalFont);
			normalRightStyle.setBorderTop(XSSFCellStyle.BORDER_THIN);
			normalRightStyle.setBorderBottom(XSSFCellStyle.BORDER_THIN);
			normalRightStyle.setBorderLeft(XSSFCellStyle.BORDER_THIN);
			normalRightStyle.setBorderRight(XSSFCellStyle.BORDER_THIN);
			normalRightStyle.setAlignment(XSSFCellStyle.ALIGN_RIGHT);
			normalRightStyle.setVerticalAlignment(XSSFCellStyle.VERTICAL_TOP);
			
			boldRightStyle = workBook.createCellStyle();
			boldRightStyle.setFont(boldFont);
			boldRightStyle.setBorderTop(XSSFCellStyle.BORDER_THIN);
			boldRightStyle.setBorderBottom(XSSFCellStyle.BORDER_THIN);
			boldRightStyle.setBorderLeft(XSSFCellStyle.BORDER_THIN);
			boldRightStyle.setBorderRight(XSSFCellStyle.BORDER_THIN);
			boldRightStyle.setAlignment(XSSFCellStyle.ALIGN_RIGHT);
			boldRightStyle.setVerticalAlignment(XSSFCellStyle.VERTICAL_TOP);
			
			wrapStyle = workBook.createCellStyle();
			wrapStyle.setFont(normalFont);
			wrapStyle.setWrapText(true);
			wrapStyle.setBorderTop(XSSFCellStyle.BORDER_THIN);
			wrapStyle.setBorderBottom(XSSFCellStyle.BORDER_THIN);
			wrapStyle.setBorderLeft(XSSFCellStyle.BORDER_THIN);
			wrapStyle.setBorderRight(XSSFCellStyle.BORDER_THIN);
			wrapStyle.setVerticalAlignment(XSSFCellStyle.VERTICAL_TOP);
			
			amountStyle = workBook.createCellStyle();
			amountStyle.setFont(normalFont);
			amountStyle.setDataFormat(amntFormat.getFormat(amountFormat));
			amountStyle.setBorderTop(XSSFCellStyle.BORDER_THIN);
			amountStyle.setBorderBottom(XSSFCellStyle.BORDER_THIN);
			amountStyle.setBorderLeft(XSSFCellStyle.BORDER_THIN);
			amountStyle.setBorderRight(XSSFCellStyle.BORDER_THIN);
			amountStyle.setVerticalAlignment(XSSFCellStyle.VERTICAL_TOP);
			
			boldAmountStyle = workBook.createCellStyle();
			boldAmountStyle.setFont(boldFont);
			boldAmountStyle.setDataFormat(amntFormat.getFormat(amountFormat));
			boldAmountStyle.setBorderTop(XSSFCellStyle.BORDER_THIN);
			boldAmountStyle.setBorderBottom(XSSFCellStyle.BORDER_THIN);
			boldAmountStyle.setBorderLeft(XSSFCellStyle.BORDER_THIN);
			boldAmountStyle.setBorderRight(XSSFCellStyle.BORDER_THIN);
			boldAmountStyle.setVerticalAlignment(XSSFCellStyle.VERTICAL_TOP);
			
			numberStyle = workBook.createCellStyle();
			numberStyle.setFont(normalFont);
			numberStyle.setDataFormat(amntFormat.getFormat("#,##0"));
			numberStyle.setBorderTop(XSSFCellStyle.BORDER_THIN);
			numberStyle.setBorderBottom(XSSFCellStyle.BORDER_THIN);
			numberStyle.setBorderLeft(XSSFCellStyle.BORDER_THIN);
			numberStyle.setBorderRight(XSSFCellStyle.BORDER_THIN);
			numberStyle.setVerticalAlignment(XSSFCellStyle.VERTICAL_TOP);
			
			percentStyle = workBook.createCellStyle();
			percentStyle.setFont(normalFont);
			percentStyle.setDataFormat(pctFormat.getFormat("0%"));
			percentStyle.setBorderTop(XSSFCellStyle.BORDER_THIN);
			percentStyle.setBorderBottom(XSSFCellStyle.BORDER_THIN);
			percentStyle.setBorderLeft(XSSFCellStyle.BORDER_THIN);
			percentStyle.setBorderRight(XSSFCellStyle.BORDER_THIN);
			percentStyle.setVerticalAlignment(XSSFCellStyle.VERTICAL_TOP);
		}		
		
		/**
		 * Builds the same WHERE clause as createFile and runs a count over the same six left
		 * joins, so numberOfRecords matches the number of rows the export loop will read and the
		 * progress bar ends at 100%. Any change to the filters or joins has to be made in both
		 * methods.
		 */
		private void init() throws Exception
		{	
			// LightDateField turns each picker's date into display text and a database literal.
			// Empty text means no date was chosen on that side.
			LightDateField addedDateFrom = new LightDateField();
			addedDateFrom.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
			addedDateFrom.setDate(addedDateFromParam.getSelectedDate());
					
			LightDateField addedDateTo = new LightDateField();
			addedDateTo.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
			addedDateTo.setDate(addedDateToParam.getSelectedDate());
			
			// Left joins keep every tblCustomerBrandStocked row even when a linked customer,
			// address, rep, brand, listing type or user is missing. tblUser is joined twice, once
			// aliased as SalesRep for the customer's rep and once for the user who created the
			// record.
			String countQuery =	" select count(*) from" +
							"   (((((tblCustomerBrandStocked left join tblCustomer on" +
							"     tblCustomer.ID = tblCustomerBrandStocked.CustomerID) left join tblAddress on" +
							"     tblAddress.ID = tblCustomer.AddressID) left join tblUser as SalesRep on" +
							"     SalesRep.UserID = tblCustomer.SalesRep) left join tblBrand on" +
							"     tblBrand.ID = tblCustomerBrandStocked.BrandID) left join tblListingType on" +
							"     tblListingType.ID = tblCustomerBrandStocked.ListingTypeID) left join tblUser on" +
							"     tblUser.UserID = tblCustomerBrandStocked.CreatedByUserID";
			
			// Each selected filter starts the clause with " where" if it is the first one and
			// appends " and" otherwise. For example, brand ID 7 plus listing type 3 gives " where
			// tblBrand.ID = 7 and tblCustomerBrandStocked.ListingTypeID = 3". If nothing is
			// selected, whereClause stays null and no clause is added.
			String whereClause = null;
			if (brandParam.getSelectedIndex() > 0) {
				if (whereClause == null) {
					whereClause = " where   tblBrand.ID = " + getBrandID((String) brandParam.getSelectedItem());
				}
				else {
					whereClause = whereClause + " and tblBrand.ID = " + getBrandID((String) brandParam.getSelectedItem());
				}
			}
			// The combo index itself is the type ID, so the second entry of Params.customerTypes
			// filters on CustomerTypeID = 1.
			if (customerTypeParam.getSelectedIndex() > 0) {
				if (whereClause == null) {
					whereClause = " where   tblCustomer.CustomerTypeID = " + customerTypeParam.getSelectedIndex();
				}
				else {
					whereClause = whereClause + " and tblCustomer.CustomerTypeID = " + customerTypeParam.getSelectedIndex();
				}
			}
			// Group membership is tested with an IN subquery on tblCustomerGroups instead of a
			// join, so a customer in several groups still yields one row per stocked brand.
			if (customerGroupParam.getSelectedIndex() > 0) {
				if (whereClause == null) {
					whereClause = " where   tblCustomer.ID in (select CustomerID from tblCustomerGroups where CustomerGroupID = "
									+ getCustomerGroupID((String) customerGroupParam.getSelectedItem()) + ")";
				}
				else {
					whereClause = whereClause + " and    tblCustomer.ID in (select CustomerID from tblCustomerGroups where CustomerGroupID = "
									+ getCustomerGroupID((String) customerGroupParam.getSelectedItem()) + ")";
				}
			}
			if (customerParam.getSelectedIndex() > 0) {
				if (whereClause == null) {
					whereClause = " where   tblCustomer.ID = " + getCustomerID((String) customerParam.getSelectedItem());
				}
				else {
					whereClause = whereClause + " and    tblCustomer.ID = " + getCustomerID((String) customerParam.getSelectedItem());
				}
			}
			if (listingTypeParam.getSelectedIndex() > 0) {
				if (whereClause == null) {
					whereClause = " where   tblCustomerBrandStocked.ListingTypeID = " + getListingTypeID((String) listingTypeParam.getSelectedItem());
				}
				else {
					whereClause = whereClause + " and  tblCustomerBrandStocked.ListingTypeID = " + getListingTypeID((String) listingTypeParam.getSelectedItem());
				}
			}
			// The user ID is text, so it goes through StringManager.SQLStringFormat and is wrapped
			// in single quotes. The numeric filters above are inserted without quotes.
			if (addedByParam.getSelectedIndex() > 0) {
				if (whereClause == null) {
					whereClause = " where   tblCustomerBrandStocked.CreatedByUserID = '" + StringManager.SQLStringFormat(getUserID((String) addedByParam.getSelectedItem())) + "'";
				}
				else {
					whereClause = whereClause + " and tblCustomerBrandStocked.CreatedByUserID = '" + StringManager.SQLStringFormat(getUserID((String) addedByParam.getSelectedItem())) + "'";
				}
			}

			// Four date cases: both dates give an inclusive BETWEEN; only a from-date gives >=;
			// only a to-date gives <=; neither adds nothing. The value from getDBQueryDate is
			// inserted as returned, with no quoting added here.
			if (!addedDateFrom.getText().equals("")) {
				if (!addedDateTo.getText().equals("")) {
					if (whereClause == null) {
						whereClause = " where  tblCustomerBrandStocked.CreatedDate between " + addedDateFrom.getDBQueryDate() +
								"\t\t\t\t                 and " + addedDateTo.getDBQueryDate();
					}
					else {
						whereClause = whereClause + " and  tblCustomerBrandStocked.CreatedDate between " + addedDateFrom.getDBQueryDate() +
								"\t\t\t\t           and " + addedDateTo.getDBQueryDate();
					}
				}
				else {
					if (whereClause == null) {
						whereClause =" where   tblCustomerBrandStocked.CreatedDate >= " + addedDateFrom.getDBQueryDate();
					}
					else {
						whereClause =whereClause + " and  tblCustomerBrandStocked.CreatedDate >= " + addedDateFrom.getDBQueryDate();
					}
				}
			}
			else {
				if (!addedDateTo.getText().equals("")) {
					if (whereClause == null) {
						whereClause =" where   tblCustomerBrandStocked.CreatedDate <= " + addedDateTo.getDBQueryDate();
					}
					else {
						whereClause =whereClause + " and  tblCustomerBrandStocked.CreatedDate <= " + addedDateTo.getDBQueryDate();
					}
				}
			}
			
			if (whereClause != null) {
				countQuery = countQuery + whereClause;
			}
			
			// Only the first row of the count result is read. If there is no row, numberOfRecords
			// keeps its previous value.
			try	{
				ResultSet resultSet = Params.db_statement.executeQuery(countQuery);
				if (resultSet.next()) {
					numberOfRecords = 			resultSet.getInt(1);
				}
				resultSet.close();
			}
			catch (SQLException ex)	{
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}
			
			// Throwing here stops the export before any file is created. run then reports the
			// message and enables Start again.
			if (numberOfRecords == 0) {
				throw new Exception("No matching records found");
			}
		}

		/**
		 * Works in a fixed order: report file, workbook, fonts, styles, title and header rows, the
		 * filtered query, one row per record, column widths, print setup, write to disk, and
		 * finally open the file only if the export was not cancelled.
		 */
		private void createFile() throws Exception {
			exportFile = Params.getReportFile(reportTitle);
			
			workBook = new XSSFWorkbook();			
			workSheet = workBook.createSheet();
			
			titleFont = workBook.createFont();
			titleFont.setFontName("Tahoma");
			titleFont.setFontHeightInPoints((short) 8);
			titleFont.setBoldweight(XSSFFont.BOLDWEIGHT_BOLD);
			
			normalFont = workBook.createFont();
			normalFont.setFontName("Tahoma");
			normalFont.setFontHeightInPoints((short) 8);
			
			boldFont = workBook.createFont();
			boldFont.setFontName("Tahoma");
			boldFont.setFontHeightInPoints((short) 8);
			boldFont.setBoldweight(XSSFFont.BOLDWEIGHT_BOLD);			

			String amountFormat = "#,##0.00";
            
            setCellStyles(amountFormat);
			
			int rowId = 0;
			
			// Row 0 holds the report title merged across columns 0 and 1. Column 1 gets an empty
			// cell with the same style so the border covers the whole merged area. Row 1 is left
			// blank, the headers go in row 2 and the data starts at row 3.
			row = workSheet.createRow(rowId);
			workSheet.addMergedRegion(new CellRangeAddress(rowId, rowId, 0, 1));
			setCell(row, (short) 0, titleStyle, reportTitle);
			setCell(row, (short) 1, titleStyle, "");
			rowId++;
			rowId++;
			
			// The header order here must match the column numbers used for the data cells and for
			// the widths below.
			row = workSheet.createRow(rowId);
			setCell(row, (short) 0, titleCenterStyle, "Brand");
			setCell(row, (short) 1, titleCenterStyle, "Type");
			setCell(row, (short) 2, titleCenterStyle, "Rep");
			setCell(row, (short) 3, titleCenterStyle, "Stockist Name");
			setCell(row, (short) 4, titleCenterStyle, "Address 1");
			setCell(row, (short) 5, titleCenterStyle, "Address 2");
			setCell(row, (short) 6, titleCenterStyle, "Address 3");
			setCell(row, (short) 7, titleCenterStyle, "Town");
			setCell(row, (short) 8, titleCenterStyle, "County");
			setCell(row, (short) 9, titleCenterStyle, "Postcode");
			setCell(row, (short) 10, titleCenterStyle, "Telephone");
			setCell(row, (short) 11, titleCenterStyle, "Email");
			setCell(row, (short) 12, titleCenterStyle, "Listing");
			setCell(row, (short) 13, titleCenterStyle, "Added By");
			setCell(row, (short) 14, titleCenterStyle, "Date Added");
			
			rowId++;
			
			// The date fields are rebuilt from the pickers exactly as in init, so both queries see
			// the same bounds.
			LightDateField addedDateFrom = new LightDateField();
			addedDateFrom.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
			addedDateFrom.setDate(addedDateFromParam.getSelectedDate());
					
			LightDateField addedDateTo = new LightDateField();
			addedDateTo.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
			addedDateTo.setDate(addedDateToParam.getSelectedDate());
			
			// One formatter is reused for every row. setDate replaces its value before each row's
			// date text is read.
			LightDateField createdDate = new LightDateField();
			createdDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);			
			
			// Selects 17 columns, and the loop below reads them by position, so adding or
			// reordering a column means renumbering every getString and getInt call. The FROM
			// clause and joins match the count query in init.
			String query =	" select tblBrand.Name," +
							"        tblCustomer.CustomerTypeID," +
							"        tblCustomer.TradingName," +
							"        tblCustomer.LegalName," +
							"        tblAddress.Line1," +
							"        tblAddress.Line2," +
							"        tblAddress.Line3," +
							"        tblAddress.Town," +
							"        tblAddress.County," +
							"        tblAddress.Postcode," +
							"        tblAddress.Country," +
							"        tblCustomer.Telephone," +
							"        tblCustomer.EmailAddress," +
							"        SalesRep.UserName," +
							"\t     tblListingType.Name," +
							"        tblUser.UserName," +
							"\t     tblCustomerBrandStocked.CreatedDate" +
							" from   (((((tblCustomerBrandStocked left join tblCustomer on" +
							"     tblCustomer.ID = tblCustomerBrandStocked.CustomerID) left join tblAddress on" +
							"     tblAddress.ID = tblCustomer.AddressID) left join tblUser as SalesRep on" +
							"     SalesRep.UserID = tblCustomer.SalesRep) left join tblBrand on" +
							"     tblBrand.ID = tblCustomerBrandStocked.BrandID) left join tblListingType on" +
							"     tblListingType.ID = tblCustomerBrandStocked.ListingTypeID) left join tblUser on" +
							"     tblUser.UserID = tblCustomerBrandStocked.CreatedByUserID";
			
			// Must stay identical to the clause built in init. Otherwise the row count and the
			// progress total no longer agree.
			String whereClause = null;
			if (brandParam.getSelectedIndex() > 0) {
				if (whereClause == null) {
					whereClause = " where   tblBrand.ID = " + getBrandID((String) brandParam.getSelectedItem());
				}
				else {
					whereClause = whereClause + " and tblBrand.ID = " + getBrandID((String) brandParam.getSelectedItem());
				}
			}
			if (customerTypeParam.getSelectedIndex() > 0) {
				if (whereClause == null) {
					whereClause = " where   tblCustomer.CustomerTypeID = " + customerTypeParam.getSelectedIndex();
				}
				else {
					whereClause = whereClause + " and tblCustomer.CustomerTypeID = " + customerTypeParam.getSelectedIndex();
				}
			}
			if (customerGroupParam.getSelectedIndex() > 0) {
				if (whereClause == null) {
					whereClause = " where   tblCustomer.ID in (select CustomerID from tblCustomerGroups where CustomerGroupID = "
									+ getCustomerGroupID((String) customerGroupParam.getSelectedItem()) + ")";
				}
				else {
					whereClause = whereClause + " and    tblCustomer.ID in (select CustomerID from tblCustomerGroups where CustomerGroupID = "
									+ getCustomerGroupID((String) customerGroupParam.getSelectedItem()) + ")";
				}
			}
			if (customerParam.getSelectedIndex() > 0) {
				if (whereClause == null) {
					whereClause = " where   tblCustomer.ID = " + getCustomerID((String) customerParam.getSelectedItem());
				}
				else {
					whereClause = whereClause + " and    tblCustomer.ID = " + getCustomerID((String) customerParam.getSelectedItem());
				}
			}
			if (listingTypeParam.getSelectedIndex() > 0) {
				if (whereClause == null) {
					whereClause = " where   tblCustomerBrandStocked.ListingTypeID = " + getListingTypeID((String) listingTypeParam.getSelectedItem());
				}
				else {
					whereClause = whereClause + " and  tblCustomerBrandStocked.ListingTypeID = " + getListingTypeID((String) listingTypeParam.getSelectedItem());
				}
			}
			if (addedByParam.getSelectedIndex() > 0) {
				if (whereClause == null) {
					whereClause = " where   tblCustomerBrandStocked.CreatedByUserID = '" + StringManager.SQLStringFormat(getUserID((String) addedByParam.getSelectedItem())) + "'";
				}
				else {
					whereClause = whereClause + " and tblCustomerBrandStocked.CreatedByUserID = '" + StringManager.SQLStringFormat(getUserID((String) addedByParam.getSelectedItem())) + "'";
				}
			}
			if (!addedDateFrom.getText().equals("")) {
				if (!addedDateTo.getText().equals("")) {
					if (whereClause == null) {
						whereClause = " where  tblCustomerBrandStocked.CreatedDate between " + addedDateFrom.getDBQueryDate() +
								"\t\t\t\t                 and " + addedDateTo.getDBQueryDate();
					}
					else {
						whereClause = whereClause + " and  tblCustomerBrandStocked.CreatedDate between " + addedDateFrom.getDBQueryDate() +
								"\t\t\t\t           and " + addedDateTo.getDBQueryDate();
					}
				}
				else {
					if (whereClause == null) {
						whereClause =" where   tblCustomerBrandStocked.CreatedDate >= " + addedDateFrom.getDBQueryDate();
					}
					else {
						whereClause =whereClause + " and  tblCustomerBrandStocked.CreatedDate >= " + addedDateFrom.getDBQueryDate();
					}
				}
			}
			else {
				if (!addedDateTo.getText().equals("")) {
					if (whereClause == null) {
						whereClause =" where   tblCustomerBrandStocked.CreatedDate <= " + addedDateTo.getDBQueryDate();
					}
					else {
						whereClause =whereClause + " and  tblCustomerBrandStocked.CreatedDate <= " + addedDateTo.getDBQueryDate();
					}
				}
			}
			
			if (whereClause != null) {
				query = query + whereClause;
			}
			
			// Rows are grouped by brand name only. Order within a brand is whatever the database
			// returns.
			query = query + " order by\ttblBrand.Name";
			
			try {
				String brandName = "";
				String tradingName = "";
				String legalName = "";
				String customerName = "";
				String addressLine1 = "";
				String addressLine2 = "";
				String addressLine3 = "";
				String addressTown	= "";
				String addressCounty = "";
				String addressPostcode = "";
				int customerTypeID =	0;
				String telephone = "";
				String emailAddress = "";
				String salesRep = "";
				String listingType = "";
				String createdBy = "";
				ResultSet resultSet = Params.db_statement.executeQuery(query);
				
				// Each record becomes one sheet row. Address, contact, listing and user text is
				// trimmed, and null values become "" before writing. Trading and legal names are
				// trimmed but keep null, which the name rule below relies on.
				while(resultSet.next()) {
					brandName =				resultSet.getString(1);
					customerTypeID =		resultSet.getInt(2);
					tradingName =			resultSet.getString(3);
					legalName =				resultSet.getString(4);
					addressLine1 =			resultSet.getString(5);
					addressLine2 =			resultSet.getString(6);
					addressLine3 =			resultSet.getString(7);
					addressTown =			resultSet.getString(8);
					addressCounty =			resultSet.getString(9);
					addressPostcode =		resultSet.getString(10);
					// Country is read but not written to the sheet.
					resultSet.getString(11);
					telephone =				resultSet.getString(12);
					emailAddress =			resultSet.getString(13);
					salesRep =				resultSet.getString(14);
					listingType =			resultSet.getString(15);
					createdBy =				resultSet.getString(16);
					createdDate.setDate(resultSet.getDate(17));
					
					if (tradingName != null) {
						tradingName = tradingName.trim();
					}
					if (legalName != null) {
						legalName = legalName.trim();
					}
					if (addressLine1 != null) {
						addressLine1 = addressLine1.trim();
					}
					else {
						addressLine1 = "";						
					}
					if (addressLine2 != null) {
						addressLine2 = addressLine2.trim();
					}
					else {
						addressLine2 = "";
					}
					if (addressLine3 != null) {
						addressLine3 = addressLine3.trim();
					}
					else {
						addressLine3 = "";
					}					
					if (addressTown != null) {
						addressTown = addressTown.trim();
					}
					else {
						addressTown = "";
					}
					if (addressCounty != null) {
						addressCounty = addressCounty.trim();
					}
					else {
						addressCounty = "";
					}
					if (addressPostcode != null) {
						addressPostcode = addressPostcode.trim();
					}
					else {
						addressPostcode = "";
					}
					if (telephone != null) {
						telephone = telephone.trim();
					}
					else {
						telephone = "";
					}
					if (emailAddress != null) {
						emailAddress = emailAddress.trim();
					}
					else {
						emailAddress = "";
					}

					if (listingType != null) {
						listingType = listingType.trim();
					}
					else {
						listingType = "";
					}

					if (createdBy != null) {
						createdBy = createdBy.trim();
					}
					else {
						createdBy = "";
					}

					// A blank or missing legal name shows just the trading name. Otherwise the
					// cell reads "legal T/A trading", for example "Alpha Ltd T/A Beta Bar".
					customerName = "";
					if (legalName == null || legalName.equals("")) {
						customerName = tradingName;
					}
					else {
						customerName = legalName + " T/A " + tradingName;
					}
					
					Params.formatAddress(addressLine1, addressLine2, addressLine3, addressTown, addressCounty, "", "");
					
					row = workSheet.createRow(rowId);
					setCell(row, (short) 0, wrapStyle, brandName);
					// The type text comes from the same array the filter combo uses. A missing
					// customer reads as 0 from getInt, which selects the array's first entry.
					setCell(row, (short) 1, normalCenterStyle, Params.customerTypes[customerTypeID]);
					setCell(row, (short) 2, wrapStyle, salesRep);
					setCell(row, (short) 3, wrapStyle, customerName);
					setCell(row, (short) 4, wrapStyle, addressLine1);
					setCell(row, (short) 5, wrapStyle, addressLine2);
					setCell(row, (short) 6, wrapStyle, addressLine3);
					setCell(row, (short) 7, wrapStyle, addressTown);
					setCell(row, (short) 8, wrapStyle, addressCounty);
					setCell(row, (short) 9, normalCenterStyle, addressPostcode);
					setCell(row, (short) 10, normalCenterStyle, telephone);
					setCell(row, (short) 11, normalCenterStyle, emailAddress);
					setCell(row, (short) 12, normalCenterStyle, listingType);
					setCell(row, (short) 13, normalCenterStyle, createdBy);
					setCell(row, (short) 14, normalCenterStyle, createdDate.getText());
					
					// rowId advances before the cancel check, so the row just written stays in the
					// file. recordCount and the progress display update only when the loop carries
					// on.
					rowId++;
					
					if (!keepRunning) {
						break;
					}
					
					recordCount++;
					
					setProgress();
					
					// Pauses the worker for a minimal sleep after each row, giving other threads a
					// chance to run. An interruption throws out of the loop and reaches run's
					// error handler.
					sleep(0, 1);
				}
				
				resultSet.close();
			}
			catch(SQLException ex)
			{
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}
			catch(Exception e)
			{
				throw e;
			}
			
			// Column widths are in units of 1/256 of a character, so 256 * 15 makes the column
			// about 15 characters wide.
			workSheet.setColumnWidth(0, 256 * 15);			//brand name
			workSheet.setColumnWidth(1, 256 * 10);			//customer type
			workSheet.setColumnWidth(2, 256 * 20);			//rep
			workSheet.setColumnWidth(3, 256 * 40);			//stockist name
			workSheet.setColumnWidth(4, 256 * 20);			//address 1
			workSheet.setColumnWidth(5, 256 * 20);			//address 2
			workSheet.setColumnWidth(6, 256 * 20);			//address 3
			workSheet.setColumnWidth(7, 256 * 20);			//town
			workSheet.setColumnWidth(8, 256 * 20);			//county
			workSheet.setColumnWidth(9, 256 * 12);			//postcode
			workSheet.setColumnWidth(10, 256 * 15);			//telephone
			workSheet.setColumnWidth(11, 256 * 25);			//email
			workSheet.setColumnWidth(12, 256 * 15);			//listing type
			workSheet.setColumnWidth(13, 256 * 15);			//added by
			workSheet.setColumnWidth(14, 256 * 12);			//date added
			
			// The footer year comes from Params.getCurrentDate, the same source the date pickers
			// use to fill in a missing year.
			int currentYear = Params.getCurrentDate().get(GregorianCalendar.YEAR);
			
			workSheet.getFooter().setLeft("Copyright Acme Drinks Company " + currentYear);
			// Hides gridlines on screen, since each data cell has its own thin borders. The print
			// setup is landscape A4, one page wide and up to 200 pages tall.
			workSheet.setDisplayGridlines(false);
			workSheet.setAutobreaks(true);
			workSheet.setFitToPage(false);			
			workSheet.getPrintSetup().setFitWidth((short) 1);
			workSheet.getPrintSetup().setFitHeight((short) 200);
			workSheet.getPrintSetup().setLandscape(true);
			workSheet.getPrintSetup().setPaperSize(XSSFPrintSetup.A4_PAPERSIZE);
			
			// The workbook is written even after a cancel, so the file holds the rows written up
			// to that point. It replaces any existing file at the path from Params.getReportFile.
			FileOutputStream fileOut = new FileOutputStream(exportFile.getPath());
			workBook.write(fileOut);
			fileOut.close();
			
			// A cancelled export is saved but not opened. run still disposes the dialog
			// afterwards.
			if (keepRunning) {
				exportComplete();
			}
		}
	}
}
