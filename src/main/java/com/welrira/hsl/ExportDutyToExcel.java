/*
 * Builds a modal dialog of filters for sales and transfer orders, and on Start runs a background
 * thread that writes the matching orders to a two-sheet spreadsheet and then opens it. The
 * constructor loads warehouses and customers into parallel ID and name vectors that back the two
 * auto-complete boxes, then builds and shows the dialog, which blocks until it is closed. The
 * worker first counts rows with the same filters the export uses, to size the progress bar. It
 * then creates fonts and styles, fills a Sales Orders sheet and a Transfer Orders sheet, writes
 * the workbook to the file from Params.getReportFile, and opens it unless the run was cancelled.
 * Cancel, or closing the window, clears a flag that the row loops check after each row.
 */
package com.welrira.hsl;

import com.welrira.textfields.AutoCompleteComboBox;
import com.welrira.textfields.LightDateField;
import com.welrira.textfields.TextField;
import com.welrira.utils.EscapeDialog;
import com.standbysoft.component.date.swing.JDatePicker;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.FlowLayout;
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
 * Export duty to Excel class
 * 
 */
public class ExportDutyToExcel {
	
	 /**
	  * Sheet selectors passed to createSheet; createFile passes SALES and then TRANSFER, so the
	  * sheets appear in that order in the workbook.
	  */
	 private static final byte orderType_SALES = (byte) 0;
	 private static final byte orderType_TRANSFER = (byte) 1;
	
	 /**
	  * Shared by the dialog title, the report file lookup in createFile and the merged title cell
	  * at the top of each sheet.
	  */
	 private String reportTitle = "Duty Report";
	 
	 /**
	  * numberOfRecords is the sum of both counts from init and is the denominator in setProgress;
	  * recordCount rises by one per exported row across both sheets, so after a full run the two
	  * are equal only while init and createSheet apply the same filters.
	  */
	 private int numberOfRecords = 0;
	 private int recordCount     = 0;
	 
	 /**
	  * Built once in createDialog; the worker thread disposes it after an export finishes or is
	  * cancelled.
	  */
	 private EscapeDialog dialog;
     /**
      * The bar and label are updated by setProgress after each exported row.
      */
     private JProgressBar progressBar;
     private JLabel progressLabel;
     
	 /**
	  * Filled from warehouseNames in getWarehouses; index 0 is a blank entry, so a selected index
	  * above 0 means a warehouse filter is in force.
	  */
	 private AutoCompleteComboBox warehouseParam = new AutoCompleteComboBox(new Vector<String>());
	 /**
	  * The four date pickers are created in createDialog with a commitEdit override; a picker left
	  * empty yields empty LightDateField text in the worker, which the query builders treat as no
	  * bound.
	  */
	 private JDatePicker dateFromParam;
	 private JDatePicker dateToParam;
	 private JDatePicker deliveryReportDateFromParam;
	 private JDatePicker deliveryReportDateToParam;
	 /**
	  * Filled from customerNames in getCustomers, with the same blank entry at index 0 meaning no
	  * customer filter.
	  */
	 private AutoCompleteComboBox customerParam = new AutoCompleteComboBox(new Vector<String>());
	 /**
	  * Order-number range fields: both blank adds no filter, one filled is matched exactly, and
	  * both filled become a between on the quoted text.
	  */
	 private TextField salesOrderNumberFromParam = new TextField(8);
	 private TextField salesOrderNumberToParam = new TextField(8);
	 private TextField transferOrderNumberFromParam = new TextField(8);
	 private TextField transferOrderNumberToParam = new TextField(8);
	 
	 /**
	  * Parallel to warehouseNames: the ID at index i belongs to the name at index i, including the
	  * placeholder pair 0 and blank at index 0.
	  */
	 private Vector<Integer> warehouseIDs = new Vector<Integer>();
	 private Vector<String> warehouseNames = new Vector<String>();
	 
	 /**
	  * Parallel to customerNames; a customer is added to both vectors or to neither, which keeps
	  * the indexes aligned for getCustomerID.
	  */
	 private Vector<Integer> customerIDs = new Vector<Integer>();
	 private Vector<String> customerNames = new Vector<String>();
	 
	 /**
	  * Start is disabled and Cancel enabled while a worker runs; the worker's failure path swaps
	  * them back.
	  */
	 private JButton start  = new JButton("Start");
	 private JButton cancel = new JButton("Cancel");
	 
	 /**
	  * Assigned in createFile from Params.getReportFile and read by exportComplete to open the
	  * finished workbook.
	  */
	 private File exportFile = null;
	 
     /**
      * Null until the first Start; each Start replaces it with a new thread, and the window
      * listeners check for null before cancelling.
      */
     private WriteFileThread writeFileThread = null;
     
     /**
      * Loads both lookup lists before building the dialog. If a query fails, the error is shown
      * and the dialog is still built; a failure in getWarehouses also skips getCustomers, leaving
      * the customer list empty. Because the dialog is modal, createDialog does not return until
      * the dialog is closed.
      */
     public ExportDutyToExcel() {
		 try {
			 getWarehouses();
			 getCustomers();
		 }
		 catch (Exception ex) {
			 JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		 }
     	createDialog();
     }
     
     /**
      * Builds the modal dialog in this order: window listeners, the four date pickers, the
      * progress widgets and button handlers, then a label column beside a field column, the
      * progress bar and label below them, and Start and Cancel to the east; finally it centres the
      * dialog and shows it.
      */
     private void createDialog() {

    	dialog = new EscapeDialog(Params.frame, reportTitle, true);
       	// Both closing and closed cancel the worker, so a run in progress stops after its current
       	// row however the dialog goes away; disposing the dialog at the end of a run also fires
       	// windowClosed, which at that point only clears a flag the finished loops no longer read.
       	dialog.addWindowListener(new WindowAdapter()
	      	{   
		        	public void windowOpened(WindowEvent e) {
	           }
		        	public void windowClosing(WindowEvent e) {
		        		if (writeFileThread != null) {
		        			writeFileThread.cancel();
		        		}
	           }
	        	public void windowClosed(WindowEvent e) {
	        		if (writeFileThread != null) {
	        			writeFileThread.cancel();
	        		}
	           }
	        });

      	 warehouseParam.setEditable(true);
      	 warehouseParam.setBackground(Color.white);
      	 warehouseParam.setStrict(true);
   	 
      	 customerParam.setEditable(true);
      	 customerParam.setBackground(Color.white);
      	 customerParam.setStrict(true);
      	 
      	 // The override fills any month or year the user left unset with the current month or year
      	 // from Params.getCurrentDate before the picker commits, so typing only a day, say 15,
      	 // commits the 15th of the current month and year. An exception while reading the current
      	 // date is swallowed and that part stays unset. The other three pickers repeat this
      	 // override.
      	 dateFromParam = new JDatePicker() {
      		 public void commitEdit() {
  	          if (!dateModel.isSet(Calendar.MONTH)) {
  	            try {dateModel.set(Calendar.MONTH,Params.getCurrentDate().get(Calendar.MONTH));} catch(Exception e) {}
  	          }
  	          if (!dateModel.isSet(Calendar.YEAR)) {
  	            try {dateModel.set(Calendar.YEAR,Params.getCurrentDate().get(Calendar.YEAR));} catch(Exception e) {}
  	          }
  	          super.commitEdit();
  	        }
      	 };
      	 dateFromParam.setPreferredSize(new Dimension(110, 20));
      	 dateFromParam.setEditable(true);
      	 // Starts blank, meaning no bound on this date until the user picks one.
      	 dateFromParam.setSelectedDate(null);
      	
      	 dateToParam = new JDatePicker() {
      		 public void commitEdit() {
  	          if (!dateModel.isSet(Calendar.MONTH)) {
  	            try {dateModel.set(Calendar.MONTH,Params.getCurrentDate().get(Calendar.MONTH));} catch(Exception e) {}
  	          }
  	          if (!dateModel.isSet(Calendar.YEAR)) {
  	            try {dateModel.set(Calendar.YEAR,Params.getCurrentDate().get(Calendar.YEAR));} catch(Exception e) {}
  	          }
  	          super.commitEdit();
  	        }
      	 };
      	 dateToParam.setPreferredSize(new Dimension(110, 20));
      	 dateToParam.setEditable(true);
      	 dateToParam.setSelectedDate(null);

      	 deliveryReportDateFromParam = new JDatePicker() {
      		 public void commitEdit() {
  	          if (!dateModel.isSet(Calendar.MONTH)) {
  	            try {dateModel.set(Calendar.MONTH,Params.getCurrentDate().get(Calendar.MONTH));} catch(Exception e) {}
  	          }
  	          if (!dateModel.isSet(Calendar.YEAR)) {
  	            try {dateModel.set(Calendar.YEAR,Params.getCurrentDate().get(Calendar.YEAR));} catch(Exception e) {}
  	          }
  	          super.commitEdit();
  	        }
      	 };
      	 deliveryReportDateFromParam.setPreferredSize(new Dimension(110, 20));
      	 deliveryReportDateFromParam.setEditable(true);
      	 deliveryReportDateFromParam.setSelectedDate(null);
      	
      	 deliveryReportDateToParam = new JDatePicker() {
      		 public void commitEdit() {
  	          if (!dateModel.isSet(Calendar.MONTH)) {
  	            try {dateModel.set(Calendar.MONTH,Params.getCurrentDate().get(Calendar.MONTH));} catch(Exception e) {}
  	          }
  	          if (!dateModel.isSet(Calendar.YEAR)) {
  	            try {dateModel.set(Calendar.YEAR,Params.getCurrentDate().get(Calendar.YEAR));} catch(Exception e) {}
  	          }
  	          super.commitEdit();
  	        }
      	 };
      	 deliveryReportDateToParam.setPreferredSize(new Dimension(110, 20));
      	 deliveryReportDateToParam.setEditable(true);
      	 deliveryReportDateToParam.setSelectedDate(null);
      	
		// The 0 to 100 range matches the whole-number percentage that setProgress computes; the
		// painted string is the text setProgress supplies.
		progressBar = new JProgressBar(JProgressBar.HORIZONTAL, 0, 100);
		progressBar.setPreferredSize(new Dimension(800, 25));
		progressBar.setStringPainted(true);

		// A single space gives the label a line of height in the layout before any progress text
		// arrives.
		progressLabel = new JLabel(" ");
		progressLabel.setFont(progressLabel.getFont().deriveFont(Font.PLAIN));
		progressLabel.setForeground(Color.black);
 
	    // checkMand runs first. Any exception from it, or from creating and starting the thread,
	    // leaves Start enabled and Cancel disabled and shows the message. Otherwise the buttons
	    // swap and a fresh WriteFileThread starts, so the event thread returns at once and can
	    // repaint the progress bar while the export runs.
	    start.addActionListener(new ActionListener() {public void actionPerformed(ActionEvent ae) {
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
	            JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error",JOptionPane.ERROR_MESSAGE);
	        }
	    }});
	    cancel.setEnabled(false);
	    // Cancel becomes enabled only inside the Start handler that also assigns writeFileThread,
	    // so the field is set when this runs; cancelling only clears the flag and does not wait
	    // for the thread to end.
	    cancel.addActionListener(new ActionListener() {public void actionPerformed(ActionEvent ae) {
	        writeFileThread.cancel();
	    }});

	    JPanel warehousePanel = new JPanel();
	    warehousePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
	    warehousePanel.add(warehouseParam);
	    
	    JPanel datePanel = new JPanel();
	    datePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
	    datePanel.add(dateFromParam);
	    datePanel.add(new JLabel("  To: "));
	    datePanel.add(dateToParam);
	    
	    JPanel deliveryReportDatePanel = new JPanel();
	    deliveryReportDatePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
	    deliveryReportDatePanel.add(deliveryReportDateFromParam);
	    deliveryReportDatePanel.add(new JLabel("  To: "));
	    deliveryReportDatePanel.add(deliveryReportDateToParam);
	    
	    JPanel customerPanel = new JPanel();
	    customerPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
	    customerPanel.add(customerParam);
	    
		JPanel salesOrderNumberPanel = new JPanel();
		salesOrderNumberPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		salesOrderNumberPanel.add(salesOrderNumberFromParam);
		salesOrderNumberPanel.add(new JLabel("  To: "));
		salesOrderNumberPanel.add(salesOrderNumberToParam);
		
		JPanel transferOrderNumberPanel = new JPanel();
		transferOrderNumberPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		transferOrderNumberPanel.add(transferOrderNumberFromParam);
		transferOrderNumberPanel.add(new JLabel("  To: "));
		transferOrderNumberPanel.add(transferOrderNumberToParam);
		
	    JPanel progressPanel = new JPanel();
	    progressPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 5));
	    progressPanel.add(progressBar);
	    
	    JPanel labelPanel = new JPanel();
	    labelPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
	    labelPanel.add(progressLabel);
	    
	    // The label grid and the field grid both have six rows, filled in the same order, so row n
	    // of one sits beside row n of the other; adding or removing a filter needs a matching
	    // change in both grids and their row counts.
	    JPanel labelsPanel = new JPanel();
	    labelsPanel.setLayout(new GridLayout(6, 0, 0, 7));
	    labelsPanel.add(new JLabel("Warehouse: "));
	    labelsPanel.add(new JLabel("Date from: "));
	    labelsPanel.add(new JLabel("Delivery / report date from: "));
	    labelsPanel.add(new JLabel("Customer: "));
	    labelsPanel.add(new JLabel("SO number from: "));
	    labelsPanel.add(new JLabel("TO number from: "));
	    
	    JPanel fieldsPanel = new JPanel();
	    fieldsPanel.setLayout(new GridLayout(6, 0, 0, 3));
	    fieldsPanel.add(warehousePanel);
	    fieldsPanel.add(datePanel);
	    fieldsPanel.add(deliveryReportDatePanel);
	    fieldsPanel.add(customerPanel);
	    fieldsPanel.add(salesOrderNumberPanel);
	    fieldsPanel.add(transferOrderNumberPanel);

	    JPanel paramsPanel = new JPanel();
	    paramsPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
	    paramsPanel.add(labelsPanel);
	    paramsPanel.add(fieldsPanel);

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
	    
	    detailBox.setBorder(new EmptyBorder(5, 5, 0, 5));
	    
	    JPanel controlPanel = new JPanel();
	    controlPanel.setLayout(new GridLayout(2, 0, 0, 10));
	    controlPanel.add(start);
	    controlPanel.add(cancel);
	    // The large top inset pushes the two buttons down the east edge of the dialog.
	    controlPanel.setBorder(new EmptyBorder(130, 0, 35, 5));
	    
	    dialog.getContentPane().add(detailBox, BorderLayout.CENTER);
	    dialog.getContentPane().add(controlPanel, BorderLayout.EAST);

	    // pack sizes the dialog from the preferred sizes set earlier, including the 800-pixel
	    // progress bar and the 700-pixel customer box.
	    dialog.pack();

	    // getSize returns a copy, so the clamping below changes only the size used to compute the
	    // centred location, not the dialog itself. Example: a 900 by 600 dialog on a 1280 by 1024
	    // screen is placed at (190, 212).
	    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
	    Dimension dialogSize = dialog.getSize();
	    if (dialogSize.height > screenSize.height) {dialogSize.height = screenSize.height / 2;}
	    if (dialogSize.width > screenSize.width) {dialogSize.width = screenSize.width;}

	    dialog.setLocation((screenSize.width - dialogSize.width) / 2,(screenSize.height - dialogSize.height) / 2);

	    // The dialog is modal, so this call blocks until the dialog is disposed, and the
	    // constructor returns only then.
	    dialog.setVisible(true);
     }
     
     
 	/**
 	 * Rebuilds warehouseIDs and warehouseNames from tblWarehouse in name order, with a blank entry
 	 * of ID 0 at the front so the combo box can express no selection. Names are trimmed, and a
 	 * null name is stored as null. SQL errors are rethrown as a plain Exception carrying the
 	 * message, SQL state and vendor code, which the constructor shows.
 	 */
 	private void getWarehouses() throws Exception
   	{
		warehouseIDs.removeAllElements();
		warehouseNames.removeAllElements();
		
		warehouseIDs.addElement(new Integer(0));
		warehouseNames.addElement("");
        
		String query

		= " select ID," +
		
		  "\t Name" +
		
		  " from" +
		
		  "\t tblWarehouse" +
		
		  " order by" +
		
		  " Name";
		
		try {
			ResultSet resultSet = Params.db_statement.executeQuery(query);
			while (resultSet.next()) {
				//
				// Get the warehouse data
				//
				int warehouseID = resultSet.getInt(1);
				String warehouseName = resultSet.getString(2);
				if (warehouseName != null) {
					warehouseName = warehouseName.trim();
				}
				warehouseIDs.addElement(new Integer(warehouseID));
				warehouseNames.addElement(warehouseName);
			}
			resultSet.close();
		}
		catch (SQLException ex) {
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() +  "] Database error code:" + ex.getErrorCode());
		}
		
		// The combo box gets the names vector; the matching ID is found later by position through
		// getWarehouseID.
		warehouseParam.setDataList(warehouseNames);
		warehouseParam.setPreferredSize(new Dimension(300, 20));
   	}
 	
 	/**
 	 * Scans the names from the start and returns the ID at the first equal position. A name not in
 	 * the list, or the blank placeholder, yields 0, and duplicate names resolve to the first one
 	 * in name order.
 	 */
 	private int getWarehouseID(String warehouseName) {
 		int warehouseID = 0;
 		for (int i = 0; i < warehouseNames.size(); i++) {
 			if (warehouseName.equals(warehouseNames.elementAt(i))) {
 				warehouseID = warehouseIDs.elementAt(i).intValue();
 				break;
 			}
 		}
 		return warehouseID;
 	}

 	/**
 	 * Looks up the customer by display name through indexOf, so the first of any duplicate names
 	 * wins; both callers use it only when an entry beyond the blank placeholder is selected.
 	 */
 	private int getCustomerID(String customerName) {
 		Integer customerID = null;
 		int i = customerNames.indexOf(customerName);
 		if (i >= 0) {
 			customerID = customerIDs.elementAt(i);
 		}
 		return customerID;
 	}

 	/**
 	 * Rebuilds the customer vectors from customers left-joined to their address, ordered by
 	 * trading name, again with a blank entry of ID 0 at the front. The display name comes from
 	 * Params.getCustomerName, given the trimmed trading name, first address line, town and
 	 * postcode. Customers with no trading name are skipped in both vectors, so the indexes stay
 	 * aligned.
 	 */
 	private void getCustomers() throws Exception
   	{
		customerIDs.removeAllElements();
		customerNames.removeAllElements();
		
		customerIDs.addElement(new Integer(0));
		customerNames.addElement("");
        
		String query

		= " select tblCustomer.ID,\t" +
		
		  " tblCustomer.TradingName," +
		  "        tblAddress.Line1," +
          "        tblAddress.Line2," +
          "        tblAddress.Line3," +
          "        tblAddress.Town," +
          "        tblAddress.County," +
          "        tblAddress.Postcode," +
          "        tblAddress.Country" +
		
		  " from" +
		  "   tblCustomer left join tblAddress on" +
          "     tblAddress.ID = tblCustomer.AddressID" +
		
		  " order by" +
          " tblCustomer.TradingName";
		
		try {
			ResultSet resultSet = Params.db_statement.executeQuery(query);
			while (resultSet.next()) {
				//
				// Get the customer data
				//
				int customerID = resultSet.getInt(1);
				String customerName = resultSet.getString(2);
				
				// Only columns 3, 6 and 8 feed the display name; the other address columns are
				// read and discarded.
				String addressLine1 = resultSet.getString(3);
				resultSet.getString(4);
				resultSet.getString(5);
				String addressTown = resultSet.getString(6);
				resultSet.getString(7);
				String addressPostcode = resultSet.getString(8);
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
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() +  "] Database error code:" + ex.getErrorCode());
		}
		
		// As with warehouses, the names vector backs the combo box and getCustomerID maps a chosen
		// name back to its ID by position.
		customerParam.setDataList(customerNames);
		customerParam.setPreferredSize(new Dimension(700, 20));
   	}
     
     /**
      * Called by the Start handler before the buttons change; anything it throws is shown as an
      * error, and the export does not start.
      */
     private void checkMand() throws Exception
     {
     }
     
     //
     // Doubles single quotes so the text can be used inside an SQL string literal
     //
     private String escapeSql(String text) {
    	 // Example: O'Brien becomes O''Brien, which the database reads back as O'Brien inside the
    	 // quoted literal.
    	 return text.replace("'", "''");
     }
     
     /**
      * Computes the whole percentage of records written. For example, 37 of 150 gives 24.67, which
      * rounds to 25 and shows as 25%, while the label reads 37 records exported [out of 150] with
      * locale digit grouping. init throws when the total is zero, so this division never runs with
      * a zero denominator.
      */
     private void setProgress() {
		Double progressPct = new Double(Math.round((((double) recordCount / (double) numberOfRecords) * 100)));
		int progress = progressPct.intValue();
		progressBar.setValue(progress);
		progressBar.setString(progress + "%");
		
		NumberFormat numberFormat = NumberFormat.getInstance();
		progressLabel.setText("    " + numberFormat.format(recordCount) +  " records exported [out of " + numberFormat.format(numberOfRecords) + "]");
     }
     
	/**
	 * Asks the desktop to open the workbook in its associated application; a failure is shown as
	 * an error, but the file stays written. Called only from createFile, after the stream is
	 * closed and only when the run was not cancelled.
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
 	 * The worker thread calls this rather than showing a message box itself; invokeLater queues
 	 * the box on the event thread and returns at once.
 	 */
 	public void threadException(final String exceptionMessage, final String exceptionTitle) {
 		EventQueue.invokeLater(new Runnable() { public void run() {
	 			JOptionPane.showMessageDialog(Params.frame, exceptionMessage, exceptionTitle, JOptionPane.ERROR_MESSAGE);
	 		}   
		});
 	}
 	
    /**
     * One run of the export. It holds the workbook, the current sheet and row, three fonts and the
     * cell styles. The fonts must exist before setCellStyles, and the styles before createSheet,
     * which createFile arranges. keepRunning is written by cancel from the event thread and read
     * by the row loops.
     */
    class WriteFileThread extends Thread {
    	
    	/**
    	 * Read by the row loops in createSheet and by createFile before opening the file; once
    	 * cleared, it is never set back for this thread.
    	 */
    	private boolean keepRunning = true;
    	
    	private XSSFWorkbook workBook = null;
    	private XSSFSheet workSheet = null;
    	private XSSFRow row = null;
    	
    	private XSSFFont titleFont = null;
    	private XSSFFont normalFont = null;
    	private XSSFFont boldFont = null;
    	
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
		 * Counting comes first, so an empty result aborts before any file is created; after a
		 * complete or cancelled export the dialog is closed. Any exception, including No matching
		 * records found, re-enables Start and shows the message on the event thread, leaving the
		 * dialog open for another try.
		 */
		public void run() {
	         try {
	        	init();
	    		createFile();
	    		dialog.dispose();
	         }
	         catch(Exception e) {
	        	start.setEnabled(true);
	        	cancel.setEnabled(false);
	        	threadException(e.getMessage(), "Error");
	         }
	    }
		
		/**
		 * Only clears the flag. Each row loop checks it after writing a row, so the sales loop
		 * stops after its current row and the transfer loop still writes at most one row before
		 * stopping. The workbook is then still written to disk, but it is not opened.
		 */
		public void cancel() {
			keepRunning = false;
		}
		
		/**
		 * Each overload creates the cell, stores the value, then applies the style and returns the
		 * cell; this one wraps the text in a rich text string first.
		 */
		private XSSFCell setCell(XSSFRow row, short column, XSSFCellStyle style, String value) {
			
			XSSFCell cell = row.createCell(column);
			
			cell.setCellValue(new XSSFRichTextString(value));
			
			cell.setCellStyle(style);
			
			return cell;
		}
		
		/**
		 * Stores a numeric cell; an int argument such as the 0 in the transfer rows widens to this
		 * overload.
		 */
		private XSSFCell setCell(XSSFRow row, short column, XSSFCellStyle style, float value) {
			
			XSSFCell cell = row.createCell(column);
			
			cell.setCellValue(value);
			
			cell.setCellStyle(style);
			
			return cell;
		}
		
		private XSSFCell setCell(XSSFRow row, short column, XSSFCellStyle style, boolean value) {
			
			XSSFCell cell = row.createCell(column);
			
			cell.setCellValue(value);
			
			cell.setCellStyle(style);
			
			return cell;
		}
		
		private XSSFCell setCellFormula(XSSFRow row, short column, XSSFCellStyle style, String formula) {
			
			XSSFCell cell = row.createCell(column);
			
			cell.setCellFormula(formula);
			
			cell.setCellStyle(style);
			
			return cell;
		}
		
		/**
		 * Builds every style from the workbook, so it must run after the fonts are created and
		 * before any sheet rows are written. Each style draws a thin border on all four sides, and
		 * the body styles align to the top, in line with wrapStyle cells where a long name spans
		 * several lines. amountFormat becomes the number format of the two amount styles; with
		 * #,##0.00, 1234.5 displays as 1,234.50.
		 */
		private void setCellStyles(String amountFormat) {
			
			// Both objects come from the same workbook; getFormat returns the index of an existing
			// format string or registers it.
			XSSFDataFormat
				amntFormat = workBook.createDataFormat(),
				pctFormat = workBook.createDataFormat();
			
			titleStyle = workBook.createCellStyle();
			
			titleStyle.setFont(titleFont);
			titleStyle.setWrapText(true);
			
			titleStyle.setBorderTop(CellStyle.BORDER_THIN);
			titleStyle.setBorderBottom(CellStyle.BORDER_THIN);
			titleStyle.setBorderLeft(CellStyle.BORDER_THIN);
			titleStyle.setBorderRight(CellStyle.BORDER_THIN);
			
			titleCenterStyle = workBook.createCellStyle();
			
			titleCenterStyle.setFont(titleFont);
			titleCenterStyle.setWrapText(true);
			
			titleCenterStyle.setBorderTop(CellStyle.BORDER_THIN);
			titleCenterStyle.setBorderBottom(CellStyle.BORDER_THIN);
			titleCenterStyle.setBorderLeft(CellStyle.BORDER_THIN);
			titleCenterStyle.setBorderRight(CellStyle.BORDER_THIN);
			titleCenterStyle.setAlignment(CellStyle.ALIGN_CENTER);
			
			normalStyle = workBook.createCellStyle();
			normalStyle.setFont(normalFont);
			
			normalStyle.setBorderTop(CellStyle.BORDER_THIN);
			normalStyle.setBorderBottom(CellStyle.BORDER_THIN);
			normalStyle.setBorderLeft(CellStyle.BORDER_THIN);
			normalStyle.setBorderRight(CellStyle.BORDER_THIN);
			normalStyle.setVerticalAlignment(CellStyle.VERTICAL_TOP);
			
			normalCenterStyle = workBook.createCellStyle();
			normalCenterStyle.setFont(normalFont);
			
			normalCenterStyle.setBorderTop(CellStyle.BORDER_THIN);
			normalCenterStyle.setBorderBottom(CellStyle.BORDER_THIN);
			normalCenterStyle.setBorderLeft(CellStyle.BORDER_THIN);
			normalCenterStyle.setBorderRight(CellStyle.BORDER_THIN);
			normalCenterStyle.setAlignment(CellStyle.ALIGN_CENTER);
			normalCenterStyle.setVerticalAlignment(CellStyle.VERTICAL_TOP);
			
			normalRightStyle = workBook.createCellStyle();
			normalRightStyle.setFont(normalFont);
			
			normalRightStyle.setBorderTop(CellStyle.BORDER_THIN);
			normalRightStyle.setBorderBottom(CellStyle.BORDER_THIN);
			normalRightStyle.setBorderLeft(CellStyle.BORDER_THIN);
			normalRightStyle.setBorderRight(CellStyle.BORDER_THIN);
			normalRightStyle.setAlignment(CellStyle.ALIGN_RIGHT);
			normalRightStyle.setVerticalAlignment(CellStyle.VERTICAL_TOP);
			
			boldRightStyle = workBook.createCellStyle();
			boldRightStyle.setFont(boldFont);
			
			boldRightStyle.setBorderTop(CellStyle.BORDER_THIN);
			boldRightStyle.setBorderBottom(CellStyle.BORDER_THIN);
			boldRightStyle.setBorderLeft(CellStyle.BORDER_THIN);
			boldRightStyle.setBorderRight(CellStyle.BORDER_THIN);
			boldRightStyle.setAlignment(CellStyle.ALIGN_RIGHT);
			boldRightStyle.setVerticalAlignment(CellStyle.VERTICAL_TOP);
			
			wrapStyle = workBook.createCellStyle();
			wrapStyle.setFont(normalFont);
			wrapStyle.setWrapText(true);
			
			wrapStyle.setBorderTop(CellStyle.BORDER_THIN);
			wrapStyle.setBorderBottom(CellStyle.BORDER_THIN);
			wrapStyle.setBorderLeft(CellStyle.BORDER_THIN);
			wrapStyle.setBorderRight(CellStyle.BORDER_THIN);
			wrapStyle.setVerticalAlignment(CellStyle.VERTICAL_TOP);
			
			amountStyle = workBook.createCellStyle();
			amountStyle.setFont(normalFont);
			
			amountStyle.setDataFormat(amntFormat.getFormat(amountFormat));
			
			amountStyle.setBorderTop(CellStyle.BORDER_THIN);
			amountStyle.setBorderBottom(CellStyle.BORDER_THIN);
			amountStyle.setBorderLeft(CellStyle.BORDER_THIN);
			amountStyle.setBorderRight(CellStyle.BORDER_THIN);
			amountStyle.setVerticalAlignment(CellStyle.VERTICAL_TOP);
			
			boldAmountStyle = workBook.createCellStyle();
			boldAmountStyle.setFont(boldFont);
			
			boldAmountStyle.setDataFormat(amntFormat.getFormat(amountFormat));
			
			boldAmountStyle.setBorderTop(CellStyle.BORDER_THIN);
			boldAmountStyle.setBorderBottom(CellStyle.BORDER_THIN);
			boldAmountStyle.setBorderLeft(CellStyle.BORDER_THIN);
			boldAmountStyle.setBorderRight(CellStyle.BORDER_THIN);
			boldAmountStyle.setVerticalAlignment(CellStyle.VERTICAL_TOP);
			
			numberStyle = workBook.createCellStyle();
			numberStyle.setFont(normalFont);
			
			// Whole numbers with grouping; for example, 12345 shows as 12,345.
			numberStyle.setDataFormat(amntFormat.getFormat("#,##0"));
			
			numberStyle.setBorderTop(CellStyle.BORDER_THIN);
			numberStyle.setBorderBottom(CellStyle.BORDER_THIN);
			numberStyle.setBorderLeft(CellStyle.BORDER_THIN);
			numberStyle.setBorderRight(CellStyle.BORDER_THIN);
			numberStyle.setVerticalAlignment(CellStyle.VERTICAL_TOP);
			
			percentStyle = workBook.createCellStyle();
			percentStyle.setFont(normalFont);
			
			// A fraction shown as a percentage; for example, 0.25 shows as 25%.
			percentStyle.setDataFormat(pctFormat.getFormat("0%"));
			
			percentStyle.setBorderTop(CellStyle.BORDER_THIN);
			percentStyle.setBorderBottom(CellStyle.BORDER_THIN);
			percentStyle.setBorderLeft(CellStyle.BORDER_THIN);
			percentStyle.setBorderRight(CellStyle.BORDER_THIN);
			percentStyle.setVerticalAlignment(CellStyle.VERTICAL_TOP);
		}
		
		/**
		 * Counts sales orders and transfer orders with the same filters that createSheet applies
		 * and sums them into numberOfRecords. When the sum is zero it throws No matching records
		 * found, which stops the run before any file is made. The where-clause rules below must
		 * stay identical to those in createSheet, or the progress total will not match the rows
		 * written.
		 */
		private void init() throws Exception {
			//
			// Get the number of sales and transfer orders
			//
			int
				numSalesOrders = 0,
				numTransferOrders = 0;
			
			// Each LightDateField turns a picker's selected date into display text and a query
			// date using the Params formats; the code below treats empty text as no bound.
			LightDateField dateFrom = new LightDateField();
			dateFrom.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
			dateFrom.setDate(dateFromParam.getSelectedDate());
			
			LightDateField dateTo = new LightDateField();
			dateTo.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
			dateTo.setDate(dateToParam.getSelectedDate());
			
			LightDateField deliveryReportDateFrom = new LightDateField();
			deliveryReportDateFrom.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
			deliveryReportDateFrom.setDate(deliveryReportDateFromParam.getSelectedDate());
			
			LightDateField deliveryReportDateTo = new LightDateField();
			deliveryReportDateTo.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
			deliveryReportDateTo.setDate(deliveryReportDateToParam.getSelectedDate());
			
			String countQuery
			
			= " select count(*)" +
			
			  " from" +
			  "   tblSalesOrder left join tblCustomer on" +
			  "     tblCustomer.ID = tblSalesOrder.CustomerID";
			
			// Starts null; each active filter either starts it with where or appends with and, so
			// any mix of conditions combines. Example: warehouse ID 3 plus a from-date only gives
			// where tblSalesOrder.WarehouseID = 3 and tblSalesOrder.OrderPlacedDate >= followed by
			// the from date.
			String whereClause = null;
			
			// Index 0 is the blank placeholder, so only a real selection adds the warehouse
			// condition.
			if (warehouseParam.getSelectedIndex() > 0) {
				if (whereClause == null) {
					whereClause = " where" +
				               "\t tblSalesOrder.WarehouseID = " + getWarehouseID((String) warehouseParam.getSelectedItem());
				}
				else {
					whereClause += " and" +
				               "    tblSalesOrder.WarehouseID = " + getWarehouseID((String) warehouseParam.getSelectedItem());
				}
			}
			
			// Both dates give an inclusive between, a from date alone gives >=, a to date alone
			// gives <=, and neither adds nothing.
			if (!dateFrom.getText().equals("")) {
				if (!dateTo.getText().equals("")) {
					if (whereClause == null) {
						whereClause = " where" +
				               "  tblSalesOrder.OrderPlacedDate between " + dateFrom.getDBQueryDate() +
				               "\t\t\t\t\t   and " + dateTo.getDBQueryDate();
					}
					else {
						whereClause += " and" +
				               "  tblSalesOrder.OrderPlacedDate between " + dateFrom.getDBQueryDate() +
				               "\t\t\t\t     and " + dateTo.getDBQueryDate();
					}
				}
				else {
					if (whereClause == null) {
						whereClause = " where" +
				               "  tblSalesOrder.OrderPlacedDate >= " + dateFrom.getDBQueryDate();
					}
					else {
						whereClause += " and" +
				               "  tblSalesOrder.OrderPlacedDate >= " + dateFrom.getDBQueryDate();
					}
				}
			}
			else {
				if (!dateTo.getText().equals("")) {
					if (whereClause == null) {
						whereClause = " where" +
				               "  tblSalesOrder.OrderPlacedDate <= " + dateTo.getDBQueryDate();
					}
					else {
						whereClause += " and" +
				               "  tblSalesOrder.OrderPlacedDate <= " + dateTo.getDBQueryDate();
					}
				}
			}
			
			// The same three cases for the delivery or report date, which filters sales orders
			// only.
			if (!deliveryReportDateFrom.getText().equals("")) {
				if (!deliveryReportDateTo.getText().equals("")) {
					if (whereClause == null) {
						whereClause = " where" +
				               "  tblSalesOrder.DeliveryReportDate between " + deliveryReportDateFrom.getDBQueryDate() +
				               "\t\t\t\t\t      and " + deliveryReportDateTo.getDBQueryDate();
					}
					else {
						whereClause += " and" +
				               "  tblSalesOrder.DeliveryReportDate between " + deliveryReportDateFrom.getDBQueryDate() +
				               "\t\t\t\t        and " + deliveryReportDateTo.getDBQueryDate();
					}
				}
				else {
					if (whereClause == null) {
						whereClause = " where" +
				               "  tblSalesOrder.DeliveryReportDate >= " + deliveryReportDateFrom.getDBQueryDate();
					}
					else {
						whereClause += " and" +
				               "  tblSalesOrder.DeliveryReportDate >= " + deliveryReportDateFrom.getDBQueryDate();
					}
				}
			}
			else {
				if (!deliveryReportDateTo.getText().equals("")) {
					if (whereClause == null) {
						whereClause = " where" +
				               "  tblSalesOrder.DeliveryReportDate <= " + deliveryReportDateTo.getDBQueryDate();
					}
					else {
						whereClause += " and" +
				               "  tblSalesOrder.DeliveryReportDate <= " + deliveryReportDateTo.getDBQueryDate();
					}
				}
			}
			
			// Compares against the customer's ID through the left join, so orders with no matching
			// customer drop out once this filter is set.
			if (customerParam.getSelectedIndex() > 0) {
				if (whereClause == null) {
					whereClause = " where" +
				               "\t tblCustomer.ID = " + getCustomerID((String) customerParam.getSelectedItem());
				}
				else {
					whereClause += " and" +
				               "    tblCustomer.ID = " + getCustomerID((String) customerParam.getSelectedItem());
				}
			}
			
			// Both numbers give a between on the quoted text; one number alone is matched exactly,
			// whether it was typed in the From field or the To field.
			if (!salesOrderNumberFromParam.getText().equals("")) {
				if (!salesOrderNumberToParam.getText().equals("")) {
					if (whereClause == null) {
						whereClause = " where" +
		        		       "   tblSalesOrder.SalesOrderNumber between '" + escapeSql(salesOrderNumberFromParam.getText()) + "'" +
		        		       "\t\t\t\t\t     and '" + escapeSql(salesOrderNumberToParam.getText()) + "'";
					}
					else {
					   whereClause += " and" +
		        		       "    tblSalesOrder.SalesOrderNumber between '" + escapeSql(salesOrderNumberFromParam.getText()) + "'" +
		        		       "\t\t\t\t\tand '" + escapeSql(salesOrderNumberToParam.getText()) + "'";
					}
				}
				else {
					if (whereClause == null) {
						whereClause = " where" +
		        		       "   tblSalesOrder.SalesOrderNumber = '" + escapeSql(salesOrderNumberFromParam.getText()) + "'";
					}
					else {
					   whereClause += " and" +
		        		       "    tblSalesOrder.SalesOrderNumber = '" + escapeSql(salesOrderNumberFromParam.getText()) + "'";
					}
				}
			}
			else {
				if (!salesOrderNumberToParam.getText().equals("")) {
					if (whereClause == null) {
						whereClause = " where" +
		        		       "   tblSalesOrder.SalesOrderNumber = '" + escapeSql(salesOrderNumberToParam.getText()) + "'";
					}
					else {
					   whereClause += " and" +
		        		       "    tblSalesOrder.SalesOrderNumber = '" + escapeSql(salesOrderNumberToParam.getText()) + "'";
					}
				}
			}
			
        	if (whereClause != null) {
        		countQuery += whereClause;
        	}
        	
			// Runs on db_statement; if no row comes back, the count stays 0.
			try {
				ResultSet resultSet = Params.db_statement.executeQuery(countQuery);
				if (resultSet.next()) {
					numSalesOrders = resultSet.getInt(1);
				}
				resultSet.close();
	        }
	        catch (SQLException ex) {
	            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() +  "] Database error code:" + ex.getErrorCode());
	        }
			
			// Transfer counting matches the warehouse against OldWarehouseID, applies no delivery
			// date or customer filter, and uses the transfer number fields instead of the sales
			// ones.
			countQuery = " select count(*)" +
                         " from" +
                         "   tblTransferOrder";

            // Reset so the transfer conditions do not inherit the sales clause built above.
            whereClause = null;

            if (warehouseParam.getSelectedIndex() > 0) {
                if (whereClause == null) {
                    whereClause = " where" +
                               "\t tblTransferOrder.OldWarehouseID = " + getWarehouseID((String) warehouseParam.getSelectedItem());
                }
                else {
                    whereClause += " and" +
                               "    tblTransferOrder.OldWarehouseID = " + getWarehouseID((String) warehouseParam.getSelectedItem());
                }
            }

            if (!dateFrom.getText().equals("")) {
                if (!dateTo.getText().equals("")) {
                    if (whereClause == null) {
                        whereClause = " where" +
                               "  tblTransferOrder.OrderPlacedDate between " + dateFrom.getDBQueryDate() +
                               "\t\t\t\t\t      and " + dateTo.getDBQueryDate();
                    }
                    else {
                        whereClause += " and" +
                               "  tblTransferOrder.OrderPlacedDate between " + dateFrom.getDBQueryDate() +
                               "\t\t\t\t        and " + dateTo.getDBQueryDate();
                    }
                }
                else {
                    if (whereClause == null) {
                        whereClause = " where" +
                               "  tblTransferOrder.OrderPlacedDate >= " + dateFrom.getDBQueryDate();
                    }
                    else {
                        whereClause += " and" +
                               "  tblTransferOrder.OrderPlacedDate >= " + dateFrom.getDBQueryDate();
                    }
                }
            }
            else {
                if (!dateTo.getText().equals("")) {
                    if (whereClause == null) {
                        whereClause = " where" +
                               "  tblTransferOrder.OrderPlacedDate <= " + dateTo.getDBQueryDate();
                    }
                    else {
                        whereClause += " and" +
                               "  tblTransferOrder.OrderPlacedDate <= " + dateTo.getDBQueryDate();
                    }
                }
            }

            if (!transferOrderNumberFromParam.getText().equals("")) {
                if (!transferOrderNumberToParam.getText().equals("")) {
                    if (whereClause == null) {
                        whereClause = " where" +
                		       "   tblTransferOrder.TransferOrderNumber between '" + escapeSql(transferOrderNumberFromParam.getText()) + "'" +
                		       "\t\t\t\t\t           and '" + escapeSql(transferOrderNumberToParam.getText()) + "'";
                    }
                    else {
                       whereClause += " and" +
                		       "    tblTransferOrder.TransferOrderNumber between '" + escapeSql(transferOrderNumberFromParam.getText()) + "'" +
                		       "\t\t\t\t\t      and '" + escapeSql(transferOrderNumberToParam.getText()) + "'";
                    }
                }
                else {
                    if (whereClause == null) {
                        whereClause = " where" +
                		       "   tblTransferOrder.TransferOrderNumber = '" + escapeSql(transferOrderNumberFromParam.getText()) + "'";
                    }
                    else {
                       whereClause += " and" +
                		       "    tblTransferOrder.TransferOrderNumber = '" + escapeSql(transferOrderNumberFromParam.getText()) + "'";
                    }
                }
            }
            else {
                if (!transferOrderNumberToParam.getText().equals("")) {
                    if (whereClause == null) {
                        whereClause = " where" +
                		       "   tblTransferOrder.TransferOrderNumber = '" + escapeSql(transferOrderNumberToParam.getText()) + "'";
                    }
                    else {
                       whereClause += " and" +
                		       "    tblTransferOrder.TransferOrderNumber = '" + escapeSql(transferOrderNumberToParam.getText()) + "'";
                    }
                }
            }

            if (whereClause != null) {
                countQuery += whereClause;
            }

            try {
                ResultSet resultSet = Params.db_statement.executeQuery(countQuery);
                if (resultSet.next()) {
                	numTransferOrders = resultSet.getInt(1);
                }
                resultSet.close();
            }
            catch (SQLException ex) {
                throw new Exception(ex.getMessage() + " [" + ex.getSQLState() +  "] Database error code:" + ex.getErrorCode());
            }
			
			// Example: 120 sales orders and 30 transfer orders give 150, the denominator used by
			// setProgress.
			numberOfRecords = numSalesOrders + numTransferOrders;
			if (numberOfRecords == 0) {
				throw new Exception("No matching records found");
				
			}
		}
		
		/**
		 * Runs in this order: get the report file, create the fonts and styles, build the sales
		 * sheet and then the transfer sheet, write and close the file, then open it. The file is
		 * written even after a cancel; only the opening is skipped.
		 */
		private void createFile() throws Exception {
            //
            // Get the report file name
            //
			exportFile = Params.getReportFile(reportTitle);
			
			workBook = new XSSFWorkbook();
			
			// All three fonts are 8-point Tahoma; the title and bold fonts differ from the normal
			// font only in weight.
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
			
			// Two decimals with thousands grouping, passed to setCellStyles for the amount
			// columns.
			String amountFormat = "#,##0.00";
			
			setCellStyles(amountFormat);
			
			createSheet(orderType_SALES);
			createSheet(orderType_TRANSFER);
            //
            // Write the workbook
            //
            FileOutputStream fileOut = new FileOutputStream(exportFile.getPath());
            workBook.write(fileOut);
            fileOut.close();
            //
            // Open the exported workbook
            //
            if (keepRunning) {
            	exportComplete();
            }
		}
		
		/**
		 * Makes one sheet for the given order type: a merged title row, a blank row, a heading
		 * row, then one row per order from the filtered query in order-number order, followed by
		 * column widths, footer and print setup. rowId tracks the next free row, while workSheet
		 * and row are fields reused across both calls.
		 */
		private void createSheet(byte orderType) throws Exception {
			int rowId = 0;
            //
            // Create a new sheet
            //
			if (orderType == orderType_SALES) {
				workSheet = workBook.createSheet("Sales Orders");
			}
			if (orderType == orderType_TRANSFER) {
				workSheet = workBook.createSheet("Transfer Orders");
			}
			
			//
			// Add the title row
			//
			
			row = workSheet.createRow(rowId);
			
			// Merges the first five cells of row 0 so the title spans the data columns; cells 1 to
			// 4 also get the title style, so the merged area shows a border all round.
			workSheet.addMergedRegion(new CellRangeAddress(rowId, rowId, 0, 4));
			
			setCell(row,(short)0,titleStyle,reportTitle);
			setCell(row,(short)1,titleStyle,"");
			setCell(row,(short)2,titleStyle,"");
			setCell(row,(short)3,titleStyle,"");
			setCell(row,(short)4,titleStyle,"");
			
			// Skips row 1 to leave a blank line; the headings go in row 2 and data starts in row
			// 3.
			rowId += 2;

			if (orderType == orderType_SALES) {
				//
				// Add the column heading rows
				//
				row = workSheet.createRow(rowId);
				
				setCell(row,(short)0,titleCenterStyle,"Order Number");
				setCell(row,(short)1,titleCenterStyle,"Date");
				setCell(row,(short)2,titleCenterStyle,"Customer");
				setCell(row,(short)3,titleCenterStyle, "Price");
				setCell(row,(short)4,titleCenterStyle, "Duty");
				
				rowId++;
			}
			// Transfer sheets show the warehouse in column 2 where sales sheets show the customer;
			// columns 3 and 4 keep the same headings.
			if (orderType == orderType_TRANSFER) {
				//
				// Add the column heading rows
				//
				row = workSheet.createRow(rowId);
				
				setCell(row,(short)0,titleCenterStyle,"Order Number");
				setCell(row,(short)1,titleCenterStyle,"Date");
				setCell(row,(short)2,titleCenterStyle,"Warehouse");
				setCell(row,(short)3,titleCenterStyle, "Price");
				setCell(row,(short)4,titleCenterStyle, "Duty");
				
				rowId++;
			}
			
			// Reused for each row to turn that order's placed date into display text.
			LightDateField orderPlacedDate = new LightDateField();
			orderPlacedDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
			
			// The same four date fields and filter rules as in init; a change here needs the same
			// change there.
			LightDateField dateFrom = new LightDateField();
			dateFrom.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
			dateFrom.setDate(dateFromParam.getSelectedDate());
			
			LightDateField dateTo = new LightDateField();
			dateTo.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
			dateTo.setDate(dateToParam.getSelectedDate());
			
			LightDateField deliveryReportDateFrom = new LightDateField();
			deliveryReportDateFrom.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
			deliveryReportDateFrom.setDate(deliveryReportDateFromParam.getSelectedDate());
			
			LightDateField deliveryReportDateTo = new LightDateField();
			deliveryReportDateTo.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
			deliveryReportDateTo.setDate(deliveryReportDateToParam.getSelectedDate());
			
			// Selects the order ID for the item lookup, the order number, trading name, stored
			// price and duty totals, and the placed date.
			if (orderType == orderType_SALES) {
				String query
				
				= " select tblSalesOrder.ID,\t" +
				
				  " tblSalesOrder.SalesOrderNumber,\t" +
				  " tblCustomer.TradingName,\t" +
				  " tblSalesOrder.TotalOrderPrice,\t" +
				  " tblSalesOrder.TotalOrderDuty,\t" +
				  " tblSalesOrder.OrderPlacedDate" +
				
				  " from" +
				  "   tblSalesOrder left join tblCustomer on" +
				  "     tblCustomer.ID = tblSalesOrder.CustomerID";
				
				String whereClause = null;
				
				if (warehouseParam.getSelectedIndex() > 0) {
					if (whereClause == null) {
						whereClause = " where" +
					               "\t tblSalesOrder.WarehouseID = " + getWarehouseID((String) warehouseParam.getSelectedItem());
					}
					else {
						whereClause += " and" +
					               "    tblSalesOrder.WarehouseID = " + getWarehouseID((String) warehouseParam.getSelectedItem());
					}
				}
				
				if (!dateFrom.getText().equals("")) {
					if (!dateTo.getText().equals("")) {
						if (whereClause == null) {
							whereClause = " where" +
				               "  tblSalesOrder.OrderPlacedDate between " + dateFrom.getDBQueryDate() +
				               "                                      and " + dateTo.getDBQueryDate();
						}
						else {
							whereClause += " and" +
				               "  tblSalesOrder.OrderPlacedDate between " + dateFrom.getDBQueryDate() +
				               "\t\t\t\t         and " + dateTo.getDBQueryDate();
						}
					}
					else {
						if (whereClause == null) {
							whereClause = " where" +
				               "  tblSalesOrder.OrderPlacedDate >= " + dateFrom.getDBQueryDate();
						}
						else {
							whereClause += " and" +
				               "  tblSalesOrder.OrderPlacedDate >= " + dateFrom.getDBQueryDate();
						}
					}
				}
				else {
					if (!dateTo.getText().equals("")) {
						if (whereClause == null) {
							whereClause = " where" +
				               "  tblSalesOrder.OrderPlacedDate <= " + dateTo.getDBQueryDate();
						}
						else {
							whereClause += " and" +
				               "  tblSalesOrder.OrderPlacedDate <= " + dateTo.getDBQueryDate();
						}
					}
				}
				
				if (!deliveryReportDateFrom.getText().equals("")) {
					if (!deliveryReportDateTo.getText().equals("")) {
						if (whereClause == null) {
							whereClause = " where" +
				               "  tblSalesOrder.DeliveryReportDate between " + deliveryReportDateFrom.getDBQueryDate() +
				               "\t\t\t\t\t  and " + deliveryReportDateTo.getDBQueryDate();
						}
						else {
							whereClause += " and" +
				               "  tblSalesOrder.DeliveryReportDate between " + deliveryReportDateFrom.getDBQueryDate() +
				               "\t\t\t\t            and " + deliveryReportDateTo.getDBQueryDate();
						}
					}
					else {
						if (whereClause == null) {
							whereClause = " where" +
				               "  tblSalesOrder.DeliveryReportDate >= " + deliveryReportDateFrom.getDBQueryDate();
						}
						else {
							whereClause += " and" +
				               "  tblSalesOrder.DeliveryReportDate >= " + deliveryReportDateFrom.getDBQueryDate();
						}
					}
				}
				else {
					if (!deliveryReportDateTo.getText().equals("")) {
						if (whereClause == null) {
							whereClause = " where" +
				               "  tblSalesOrder.DeliveryReportDate <= " + deliveryReportDateTo.getDBQueryDate();
						}
						else {
							whereClause += " and" +
				               "  tblSalesOrder.DeliveryReportDate <= " + deliveryReportDateTo.getDBQueryDate();
						}
					}
				}
				
				if (customerParam.getSelectedIndex() > 0) {
					if (whereClause == null) {
						whereClause = " where" +
					               "\t tblCustomer.ID = " + getCustomerID((String) customerParam.getSelectedItem());
					}
					else {
						whereClause += " and" +
					               "    tblCustomer.ID = " + getCustomerID((String) customerParam.getSelectedItem());
					}
				}
				
				if (!salesOrderNumberFromParam.getText().equals("")) {
					if (!salesOrderNumberToParam.getText().equals("")) {
						if (whereClause == null) {
							whereClause = " where" +
			        		       "   tblSalesOrder.SalesOrderNumber between '" + escapeSql(salesOrderNumberFromParam.getText()) + "'" +
			        		       "\t\t\t\t\t and '" + escapeSql(salesOrderNumberToParam.getText()) + "'";
						}
						else {
						   whereClause += " and" +
			        		       "    tblSalesOrder.SalesOrderNumber between '" + escapeSql(salesOrderNumberFromParam.getText()) + "'" +
			        		       "\t\t\t\t\t    and '" + escapeSql(salesOrderNumberToParam.getText()) + "'";
						}
					}
					else {
						if (whereClause == null) {
							whereClause = " where" +
			        		       "   tblSalesOrder.SalesOrderNumber = '" + escapeSql(salesOrderNumberFromParam.getText()) + "'";
						}
						else {
						   whereClause += " and" +
			        		       "    tblSalesOrder.SalesOrderNumber = '" + escapeSql(salesOrderNumberFromParam.getText()) + "'";
						}
					}
				}
				else {
					if (!salesOrderNumberToParam.getText().equals("")) {
						if (whereClause == null) {
							whereClause = " where" +
			        		       "   tblSalesOrder.SalesOrderNumber = '" + escapeSql(salesOrderNumberToParam.getText()) + "'";
						}
						else {
						   whereClause += " and" +
			        		       "    tblSalesOrder.SalesOrderNumber = '" + escapeSql(salesOrderNumberToParam.getText()) + "'";
						}
					}
				}
				
	        	if (whereClause != null) {
	        		query += whereClause;
	        	}
	        	
	        	// Rows come out in order-number order, which is the order they are written to the
	        	// sheet.
	        	query += " order by" +
  		           "\ttblSalesOrder.SalesOrderNumber";
	           
				try {
				   // This result set stays open while the per-order item query runs, which is why
				   // that query uses a second statement.
				   ResultSet resultSet = Params.db_statement.executeQuery(query);
				   while (resultSet.next()) {
					   long salesOrderID = resultSet.getLong(1);
					   String
					       salesOrderNumber = resultSet.getString(2),
					       customerName = resultSet.getString(3);
					   float
					       totalOrderPrice = resultSet.getFloat(4),
					       totalOrderDuty = resultSet.getFloat(5);
					   orderPlacedDate.setDate(resultSet.getDate(6));
					   //
					   // Get the relanded duty value
					   //
					   float totalReLandedDuty = 0;
					   // Sums the re-landed duty over the order's items. SUM over no items returns
					   // SQL NULL, which getFloat reads as 0, so such an order adds nothing.
					   String query2

					   = " select SUM(ReLandedDutyAmount)" +
			
					     " from" +
					     "   tblSalesOrderItem" +
			
					     " where" +
					     "  SalesOrderID = " + salesOrderID;
					   
					   // Executing another query on db_statement would close the outer result set
					   // under JDBC rules, so the nested query goes through db_statement2.
					   ResultSet resultSet2 = Params.db_statement2.executeQuery(query2);
					   if (resultSet2.next()) {
					       totalReLandedDuty = resultSet2.getFloat(1);
					   }
					   resultSet2.close();
					   //
					   // Write the sales order summary row
					   //
					   row = workSheet.createRow(rowId);
					   
					   setCell(row,(short)0,normalCenterStyle,salesOrderNumber);
					   setCell(row,(short)1,normalCenterStyle,orderPlacedDate.getText());
					   setCell(row,(short)2,wrapStyle,customerName);
					   setCell(row,(short)3,amountStyle,totalOrderPrice);
					   // The duty cell adds re-landed duty to the stored order duty; for example,
					   // 150.00 plus 12.50 shows as 162.50.
					   setCell(row,(short)4,amountStyle,totalOrderDuty + totalReLandedDuty);
					   
					   rowId++;
					   
					   // The flag is checked after the row is written and before it is counted, so
					   // on cancel that last row stays on the sheet but is left out of recordCount
					   // and the progress display.
					   if (!keepRunning) {
						   break;
					   }
					   
					   recordCount++;
					   setProgress();
					   // Pauses for zero milliseconds and one nanosecond between rows, giving
					   // other threads a turn; an interrupt here throws, and the exception reaches
					   // the handler in run.
					   sleep(0,1);
				   }
				   resultSet.close();
				}
				catch (SQLException ex) {
				   // SQL errors become a plain Exception carrying the state and code; the second
				   // catch passes every other exception through unchanged.
				   throw new Exception(ex.getMessage() + " [" + ex.getSQLState() +  "] Database error code:" + ex.getErrorCode());
				}
				catch (Exception e) {
					throw e;
				}
			}
			
			if (orderType == orderType_TRANSFER) {
				// The left join on WarehouseID supplies the warehouse name and its duty status,
				// while the warehouse filter below matches OldWarehouseID.
				String query
				
				= " select tblTransferOrder.ID,\t" +
				
				  " tblTransferOrder.TransferOrderNumber,\t" +
				  " tblWarehouse.Name,\t" +
				  " tblWarehouse.DutyStatusID,\t" +
				  " tblTransferOrder.OrderPlacedDate" +
				
				  " from" +
				  "   tblTransferOrder left join tblWarehouse on" +
				  "     tblWarehouse.ID = tblTransferOrder.WarehouseID";
				
				String whereClause = null;
				
				if (warehouseParam.getSelectedIndex() > 0) {
					if (whereClause == null) {
						whereClause = " where" +
		                           "\t tblTransferOrder.OldWarehouseID = " + getWarehouseID((String) warehouseParam.getSelectedItem());
					}
					else {
						whereClause += " and" +
		                           "    tblTransferOrder.OldWarehouseID = " + getWarehouseID((String) warehouseParam.getSelectedItem());
					}
				}
					
				if (!dateFrom.getText().equals("")) {
					if (!dateTo.getText().equals("")) {
						if (whereClause == null) {
							whereClause = " where" +
		                       "  tblTransferOrder.OrderPlacedDate between " + dateFrom.getDBQueryDate() +
		                       "                                         and " + dateTo.getDBQueryDate();
						}
						else {
							whereClause += " and" +
		                       "  tblTransferOrder.OrderPlacedDate between " + dateFrom.getDBQueryDate() +
		                       "\t\t\t\t            and " + dateTo.getDBQueryDate();
						}
					}
					else {
						if (whereClause == null) {
							whereClause = " where" +
		                       "  tblTransferOrder.OrderPlacedDate >= " + dateFrom.getDBQueryDate();
						}
						else {
							whereClause += " and" +
		                       "  tblTransferOrder.OrderPlacedDate >= " + dateFrom.getDBQueryDate();
						}
					}
				}
				else {
					if (!dateTo.getText().equals("")) {
						if (whereClause == null) {
							whereClause = " where" +
		                       "  tblTransferOrder.OrderPlacedDate <= " + dateTo.getDBQueryDate();
						}
						else {
							whereClause += " and" +
		                       "  tblTransferOrder.OrderPlacedDate <= " + dateTo.getDBQueryDate();
						}
					}
				}

				if (!transferOrderNumberFromParam.getText().equals("")) {
					if (!transferOrderNumberToParam.getText().equals("")) {
						if (whereClause == null) {
							whereClause = " where" +
		        		       "   tblTransferOrder.TransferOrderNumber between '" + escapeSql(transferOrderNumberFromParam.getText()) + "'" +
		        		       "\t\t\t\t\t       and '" + escapeSql(transferOrderNumberToParam.getText()) + "'";
						}
						else {
						   whereClause += " and" +
		        		       "    tblTransferOrder.TransferOrderNumber between '" + escapeSql(transferOrderNumberFromParam.getText()) + "'" +
		        		       "\t\t\t\t\t          and '" + escapeSql(transferOrderNumberToParam.getText()) + "'";
						}
					}
					else {
						if (whereClause == null) {
							whereClause = " where" +
		        		       "   tblTransferOrder.TransferOrderNumber = '" + escapeSql(transferOrderNumberFromParam.getText()) + "'";
						}
						else {
						   whereClause += " and" +
		        		       "    tblTransferOrder.TransferOrderNumber = '" + escapeSql(transferOrderNumberFromParam.getText()) + "'";
						}
					}
				}
				else {
					if (!transferOrderNumberToParam.getText().equals("")) {
						if (whereClause == null) {
							whereClause = " where" +
		        		       "   tblTransferOrder.TransferOrderNumber = '" + escapeSql(transferOrderNumberToParam.getText()) + "'";
						}
						else {
						   whereClause += " and" +
		        		       "    tblTransferOrder.TransferOrderNumber = '" + escapeSql(transferOrderNumberToParam.getText()) + "'";
						}
					}
				}

	            if (whereClause != null) {
	            	query += whereClause;
	            }

	            query += " order by" +
	            "\ttblTransferOrder.TransferOrderNumber";
	            
	            try {
	            	ResultSet resultSet = Params.db_statement.executeQuery(query);
	            	while (resultSet.next()) {
	            		long transferOrderID = resultSet.getLong(1);
	            		String
	            			transferOrderNumber = resultSet.getString(2),
	            			newWarehouseName = resultSet.getString(3);
	            		// A SQL NULL status reads as 0 through getInt and so indexes element 0 of
	            		// the chosen table.
	            		int dutyStatusID = resultSet.getInt(4);
	            		orderPlacedDate.setDate(resultSet.getDate(5));
	            		//
	            		// Get the total order duty value
	            		//
	            		float totalOrderDuty = 0;
	            		boolean addDutyToOrders = false;
	            		// Params.location picks which duty table is indexed by the status; any
	            		// location other than 0 or 1 leaves addDutyToOrders false, so the order's
	            		// duty stays 0.
	            		if (Params.location == 0) {
	            			addDutyToOrders = Params.addDutyToOrders_UK[dutyStatusID];
	            		}
	            		else if (Params.location == 1) {
	            			addDutyToOrders = Params.addDutyToOrders_IRE[dutyStatusID];
	            		}
	            		// Only when the status calls for duty are the items read; otherwise the
	            		// row shows 0 duty.
	            		if (addDutyToOrders) {
	            			// Joins each transferred item to its source stock item, for the
	            			// duty-paid marker, and to its product, for bottles per case and case
	            			// duty.
	            			String query2
	            			
	            			= " select tblTransferOrderItem.ItemID," +
	            			  "        tblProduct.BottlesPerCase," +
                              "        tblProduct.CaseDuty," +
                              "        tblStockItem.DutyPaid," +
	            			  "        tblTransferOrderItem.CasesTransferred," +
	            			  "        tblTransferOrderItem.BottlesTransferred" +
	            			  
	            			  " from" +
	            			  "   tblTransferOrderItem left join tblStockItem on" +
                              "     tblStockItem.ID = tblTransferOrderItem.OldStockItemID left join tblProduct on" +
                              "     tblProduct.ID = tblTransferOrderItem.ProductID" +
                              
                              " where" +
                              "  tblTransferOrderItem.TransferOrderID = " + transferOrderID;
                              
	                        ResultSet resultSet2 = Params.db_statement2.executeQuery(query2);
	                        while (resultSet2.next()) {
	                            resultSet2.getInt(1);
	                            int bottlesPerCase = resultSet2.getInt(2);
	                            float caseDuty = resultSet2.getFloat(3);
	                            String dutyPd = resultSet2.getString(4);
	                            float 
	                                casesTransferred = resultSet2.getFloat(5),
	                                bottlesTransferred = resultSet2.getFloat(6);
	                            //
	                            // Check that the item hasn't been duty paid
	                            //
	                            boolean dutyPaid = false;
	                            // Only the exact text T marks an item as duty paid; null or any
	                            // other value counts as unpaid, and its duty is added.
	                            if (dutyPd != null && dutyPd.equals("T")) {dutyPaid = true;}
	                            if (!dutyPaid) {
	                                // Example: a case duty of 24.00 with 12 bottles per case gives
	                                // 2.00 a bottle, so 3 cases and 5 bottles give 72.00 + 10.00 =
	                                // 82.00. A bottlesPerCase of 0, which is also what getInt
	                                // returns for SQL NULL, makes the float division yield
	                                // Infinity, or NaN when the case duty is also 0, and that
	                                // value carries into the order total.
	                                float 
	                                    bottleDuty = caseDuty / (float) bottlesPerCase,
	                                    totalDuty = (casesTransferred * caseDuty) + (bottlesTransferred * bottleDuty);
	                                totalOrderDuty += totalDuty;
	                            }
	                        }
	                        resultSet2.close();
	            		}
	            		//
	            		// Write the transfer order summary row
	            		//
	            		row = workSheet.createRow(rowId);
                        
                        setCell(row,(short)0,normalCenterStyle,transferOrderNumber);
					    setCell(row,(short)1,normalCenterStyle,orderPlacedDate.getText());
					    setCell(row,(short)2,wrapStyle,newWarehouseName);
                        // Transfers carry no price, so column 3 is written as 0 through the float
                        // overload.
                        setCell(row,(short)3,amountStyle,0);
                        setCell(row,(short)4,amountStyle,totalOrderDuty);

                        rowId++;

	                    if (!keepRunning) {
	                    	break;
	                    }

	                    recordCount++;
	                    setProgress();
	                    sleep(0,1);
	            	}
		            resultSet.close();
	            }
	            catch (SQLException ex) {
	            	throw new Exception(ex.getMessage() + " [" + ex.getSQLState() +  "] Database error code:" + ex.getErrorCode());
	            }
	            catch (Exception e) {
	            	throw e;
	            }
			}
			
			// setColumnWidth counts in 1/256 of a character, so 3072 is 12 characters, 12800 is 50
			// and 2560 is 10.
			workSheet.setColumnWidth(0, 3072);
			workSheet.setColumnWidth(1, 3072);
			workSheet.setColumnWidth(2, 12800);
			workSheet.setColumnWidth(3, 2560);
			workSheet.setColumnWidth(4, 2560);
            //
            // Set page footer
            //
            int currentYear = Params.getCurrentDate().get(Calendar.YEAR);
            workSheet.getFooter().setLeft("Copyright Sample Traders Co " + currentYear);
            //
            // Set gridlines off
            //
            workSheet.setDisplayGridlines(false);
            //
            // Set portrait printing
            //
            workSheet.getPrintSetup().setLandscape(false);
            //
            // Set the paper size to A4
            //
            workSheet.getPrintSetup().setPaperSize(PrintSetup.A4_PAPERSIZE);
		}
    }
}
