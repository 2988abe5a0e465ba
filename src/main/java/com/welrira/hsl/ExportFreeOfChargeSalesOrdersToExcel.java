/*
 * Collects filter choices in a modal dialog and exports the matching free-of-charge sales orders
 * to an XSSF (Office Open XML) workbook, one sheet row per order item, which is then opened on the
 * desktop. The constructor fills six lookup combo boxes from the database through parallel ID and
 * name vectors, then builds and shows the dialog. Start launches a WriteFileThread, which first
 * counts the matching orders in init and then writes styles, filter heading rows, column headers
 * and item rows in createFile and createSheet while moving the shared progress bar. init and
 * createSheet build the same where clause, so the count behind the percentage matches the orders
 * written. Cancelling only clears a flag that the worker checks between orders and before opening
 * the file.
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
import java.util.Calendar;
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

/**
 * Holds the filter widgets, the lookup lists behind them and the progress state that the worker
 * thread reads and updates, so the dialog and the export share one instance.
 */
public class ExportFreeOfChargeSalesOrdersToExcel {
    /**
     * Used as the dialog title, as the name handed to Params.getReportFile and as the text of the
     * merged title cell at the top of the sheet.
     */
    private String reportTitle="Free Of Charge Sales Order Report";
    /**
     * Set by init from the count query and used as the divisor in setProgress; init throws before
     * any rows are written when it is zero, so setProgress never divides by zero.
     */
    private int numberOfRecords=0;
    /**
     * Counts sales orders, not item rows, so it climbs towards numberOfRecords, which also counts
     * orders.
     */
    private int recordCount=0;
    /**
     * Created in createDialog; the worker disposes it once the file has been written.
     */
    private EscapeDialog dialog;
    private JProgressBar progressBar;
    private JLabel progressLabel;
	private JDatePicker dateFromParam;
	private JDatePicker dateToParam;
	/**
	 * Each combo box starts with an empty list; the loaders replace it through setDataList with a
	 * name vector whose entry 0 is a blank placeholder.
	 */
	private AutoCompleteComboBox warehouseParam=new AutoCompleteComboBox(new Vector<String>());
	private AutoCompleteComboBox requestedByParam=new AutoCompleteComboBox(new Vector<String>());
	private AutoCompleteComboBox authorisedByParam=new AutoCompleteComboBox(new Vector<String>());
	private AutoCompleteComboBox freeOfChargeReasonParam=new AutoCompleteComboBox(new Vector<String>());
	private AutoCompleteComboBox costCentreParam=new AutoCompleteComboBox(new Vector<String>());
	private AutoCompleteComboBox customerParam=new AutoCompleteComboBox(new Vector<String>());
	/**
	 * Sales order number bounds as free text, eight columns wide; their values are quoted as text
	 * in the where clause, not converted to numbers.
	 */
	private TextField salesOrderNumberFromParam=new TextField(8);
	private TextField salesOrderNumberToParam=new TextField(8);
	/**
	 * Each ID vector runs parallel to its name vector: the name at index i belongs to the ID at
	 * index i, and index 0 holds the blank entry with ID 0 (or an empty user ID).
	 */
	private Vector<Integer> warehouseIDs=new Vector<Integer>();
    private Vector<String> warehouseNames=new Vector<String>();
    /**
     * User IDs are strings because they are compared with RequestedBy and AuthorisedBy inside
     * quotes in the where clause.
     */
    private Vector<String> userIDs=new Vector<String>();
    private Vector<String> userNames=new Vector<String>();
	private Vector<Integer> freeOfChargeReasonIDs=new Vector<Integer>();
    private Vector<String> freeOfChargeReasonNames=new Vector<String>();
    private Vector<Integer> costCentreIDs=new Vector<Integer>();
    private Vector<String> costCentreNames=new Vector<String>();
	private Vector<Integer> customerIDs=new Vector<Integer>();
    private Vector<String> customerNames=new Vector<String>();
    /**
     * Start and Cancel are toggled as a pair, so at most one of them is enabled while the dialog
     * is idle or exporting.
     */
    private JButton start=new JButton("Start");
    private JButton cancel=new JButton("Cancel");
    /**
     * Set by createFile through Params.getReportFile and read later by exportComplete to open the
     * written workbook.
     */
    private File exportFile=null;
    /**
     * Stays null until Start is first pressed, which is why the window listener tests it before
     * calling cancel.
     */
    private WriteFileThread writeFileThread=null;

    /**
     * Loads every lookup list first and then builds the dialog, so the combo boxes already have
     * their lists when the dialog is laid out and packed.
     */
    public ExportFreeOfChargeSalesOrdersToExcel() {
    	try {
			// All five loaders share one try block: the first to throw skips the rest, the error
			// is shown, and the dialog is still built with those remaining combo boxes holding no
			// loaded names.
			getWarehouses();
			getUsers();
			getFreeOfChargeReasons();
			getCostCentres();
			getCustomers();	    		
    	}catch(Exception ex) {
    		JOptionPane.showMessageDialog(Params.frame,ex.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
    	}
        // Because the dialog is modal and made visible at the end of createDialog, this call does
        // not return until the dialog is closed or disposed.
        createDialog();
    }

    /**
     * Builds the dialog, wires the Start and Cancel buttons and the window listener, lays out the
     * filter rows, progress bar and label, then centres and shows it.
     */
    private void createDialog() {
        // The third argument makes the dialog modal over Params.frame, which blocks input to the
        // main frame while the filters are set and the export runs.
        dialog=new EscapeDialog(Params.frame,reportTitle,true);
        // Closing the window during an export stops the worker after its current order by clearing
        // its run flag.
        dialog.addWindowListener(new WindowAdapter(){
            public void windowOpened(WindowEvent e){
            }
            // Closing from the title bar and disposal both route to cancel, so either way of
            // shutting the dialog stops a running export.
            public void windowClosing(WindowEvent e){
                if(writeFileThread!=null)
                    writeFileThread.cancel();
            }
            // The worker's own dialog.dispose() on success also reaches here, after exportComplete
            // has already run, so the cleared flag then has no effect.
            public void windowClosed(WindowEvent e){
                if(writeFileThread!=null)
                    writeFileThread.cancel();
            }
        });

        // The same three settings are applied to all six combo boxes, so typed text is taken in
        // and the boxes keep a white background.
        warehouseParam.setEditable(true);
        warehouseParam.setBackground(Color.white);
        warehouseParam.setStrict(true);

        requestedByParam.setEditable(true);
        requestedByParam.setBackground(Color.white);
        requestedByParam.setStrict(true);

        authorisedByParam.setEditable(true);
        authorisedByParam.setBackground(Color.white);
        authorisedByParam.setStrict(true);

        freeOfChargeReasonParam.setEditable(true);
        freeOfChargeReasonParam.setBackground(Color.white);
        freeOfChargeReasonParam.setStrict(true);

        costCentreParam.setEditable(true);
        costCentreParam.setBackground(Color.white);
        costCentreParam.setStrict(true);

        customerParam.setEditable(true);
        customerParam.setBackground(Color.white);
        customerParam.setStrict(true);
        
		// Overrides commitEdit so a partly typed date is completed before it is committed: a
		// missing month or year is taken from Params.getCurrentDate.
		dateFromParam=new JDatePicker(){
			public void commitEdit(){
				// Example: if only the day 14 is entered and the current date is in March of some
				// year, the month is filled with March and the year with that year before
				// super.commitEdit runs.
				if(!dateModel.isSet(Calendar.MONTH)){
					try{
						dateModel.set(Calendar.MONTH,Params.getCurrentDate().get(Calendar.MONTH));						
					}catch(Exception e){}
				}
				if(!dateModel.isSet(Calendar.YEAR)){
					try{
						dateModel.set(Calendar.YEAR,Params.getCurrentDate().get(Calendar.YEAR));						
					}catch(Exception e){}
				}
				// Called after the gaps are filled so the committed date carries the defaulted
				// month and year.
				super.commitEdit();
			}
		};
		dateFromParam.setPreferredSize(new Dimension(110,20));
		dateFromParam.setEditable(true);
		// Starting with no date leaves the from bound empty, so init adds no lower date limit
		// unless the user picks one.
		dateFromParam.setSelectedDate(null);
		
		// Same completion of month and year as the from picker, applied to the upper date bound.
		dateToParam=new JDatePicker(){
			public void commitEdit(){
				if(!dateModel.isSet(Calendar.MONTH)){
					try{
						dateModel.set(Calendar.MONTH,Params.getCurrentDate().get(Calendar.MONTH));						
					}catch(Exception e){}
				}
				if(!dateModel.isSet(Calendar.YEAR)){
					try{
						dateModel.set(Calendar.YEAR,Params.getCurrentDate().get(Calendar.YEAR));						
					}catch(Exception e){}
				}
				super.commitEdit();
			}
		};
		dateToParam.setPreferredSize(new Dimension(110,20));
		dateToParam.setEditable(true);
		dateToParam.setSelectedDate(null);
				
        // The range 0 to 100 matches the whole percentage that setProgress computes.
        progressBar=new JProgressBar(JProgressBar.HORIZONTAL,0,100);
        progressBar.setPreferredSize(new Dimension(800,25));
        progressBar.setStringPainted(true);

        progressLabel=new JLabel(" ");
        progressLabel.setFont(progressLabel.getFont().deriveFont(Font.PLAIN));
        progressLabel.setForeground(Color.black);

        // Validates via checkMand, swaps the button states and starts a fresh worker; a thrown
        // validation error puts the buttons back and shows the message instead.
        start.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent ae){
            	try {
            		checkMand();
            		start.setEnabled(false);
            		cancel.setEnabled(true);
            		// A new thread is created on each start because a Java Thread cannot be
            		// started twice.
            		writeFileThread=new WriteFileThread();
            		writeFileThread.start();
            	}catch(Exception ex){
            		start.setEnabled(true);
            		cancel.setEnabled(false);
            		JOptionPane.showMessageDialog(Params.frame,ex.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);                    
            	}
            }
        });

        // Cancel stays disabled until an export starts, since there is no worker to stop before
        // then.
        cancel.setEnabled(false);
        cancel.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent ae){
            	// Only clears the worker's run flag; the worker stops at its next check between
            	// orders.
            	writeFileThread.cancel();
            }
        });
        
		// Each field row is wrapped in a left-aligned FlowLayout panel with no gaps, so the fields
		// keep their preferred widths inside the grid cell.
		JPanel datePanel=new JPanel();
		datePanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
		datePanel.add(dateFromParam);
		datePanel.add(new JLabel("  To: "));
		datePanel.add(dateToParam);

		JPanel warehousePanel=new JPanel();
		warehousePanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
		warehousePanel.add(warehouseParam);

		JPanel requestedByPanel=new JPanel();
		requestedByPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
		requestedByPanel.add(requestedByParam);

		JPanel authorisedByPanel=new JPanel();
		authorisedByPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
		authorisedByPanel.add(authorisedByParam);

		JPanel freeOfChargeReasonPanel=new JPanel();
		freeOfChargeReasonPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
		freeOfChargeReasonPanel.add(freeOfChargeReasonParam);

		JPanel costCentrePanel=new JPanel();
		costCentrePanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
		costCentrePanel.add(costCentreParam);

		JPanel customerPanel=new JPanel();
		customerPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
		customerPanel.add(customerParam);
				
		JPanel salesOrderNumberPanel=new JPanel();
		salesOrderNumberPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
		salesOrderNumberPanel.add(salesOrderNumberFromParam);
		salesOrderNumberPanel.add(new JLabel("  To: "));
		salesOrderNumberPanel.add(salesOrderNumberToParam);

        JPanel progressPanel=new JPanel();
        progressPanel.setLayout(new FlowLayout(FlowLayout.LEFT,5,5));
        progressPanel.add(progressBar);

        JPanel labelPanel=new JPanel();
        labelPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
        labelPanel.add(progressLabel);

        // The eight labels must stay in the same order as the eight panels added to fieldsPanel,
        // because the two grids are matched row by row.
        JPanel labelsPanel=new JPanel();
        // The label grid uses a vertical gap of 7 and the field grid a gap of 3, which offsets the
        // taller field rows so each label lines up with its field.
        labelsPanel.setLayout(new GridLayout(8,0,0,7));
        labelsPanel.add(new JLabel("Date from: "));
        labelsPanel.add(new JLabel("Requested by: "));
        labelsPanel.add(new JLabel("Authorised by: "));
        labelsPanel.add(new JLabel("Reason: "));
        labelsPanel.add(new JLabel("Cost centre: "));
        labelsPanel.add(new JLabel("Warehouse: "));
        labelsPanel.add(new JLabel("Customer: "));
        labelsPanel.add(new JLabel("SO number from: "));

        JPanel fieldsPanel=new JPanel();
        // Rows here: date range, requested by, authorised by, reason, cost centre, warehouse,
        // customer, sales order range, mirroring labelsPanel.
        fieldsPanel.setLayout(new GridLayout(8,0,0,3));
        fieldsPanel.add(datePanel);
        fieldsPanel.add(requestedByPanel);
        fieldsPanel.add(authorisedByPanel);
        fieldsPanel.add(freeOfChargeReasonPanel);
        fieldsPanel.add(costCentrePanel);
        fieldsPanel.add(warehousePanel);
        fieldsPanel.add(customerPanel);
        fieldsPanel.add(salesOrderNumberPanel);

        JPanel paramsPanel=new JPanel();
        paramsPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
        paramsPanel.add(labelsPanel);
        paramsPanel.add(fieldsPanel);

        Box detailBox=Box.createVerticalBox();
        Box paramBox=Box.createHorizontalBox();
        Box progressBox=Box.createHorizontalBox();
        Box labelBox=Box.createHorizontalBox();

        paramBox.add(paramsPanel);
        progressBox.add(progressPanel);
        labelBox.add(labelPanel);

        detailBox.add(Box.createVerticalStrut(10));
        detailBox.add(paramBox);
        detailBox.add(Box.createVerticalStrut(10));
        detailBox.add(progressBox);
        detailBox.add(Box.createVerticalStrut(10));
        detailBox.add(labelBox);
        detailBox.setBorder(new EmptyBorder(5,5,0,5));

        JPanel controlPanel=new JPanel();
        // Start sits above Cancel in a two-row grid on the east side of the dialog.
        controlPanel.setLayout(new GridLayout(2,0,0,10));
        controlPanel.add(start);
        controlPanel.add(cancel);        
        // The 180 pixel top border pushes the two buttons down beside the lower part of the filter
        // area.
        controlPanel.setBorder(new EmptyBorder(180,0,35,5));

        dialog.getContentPane().add(detailBox,BorderLayout.CENTER);
        dialog.getContentPane().add(controlPanel,BorderLayout.EAST);

        // pack sizes the dialog from its contents before the screen centring is worked out.
        dialog.pack();
        Dimension screenSize=Toolkit.getDefaultToolkit().getScreenSize();
        Dimension dialogSize=dialog.getSize();
        // The clamped size only changes the computed centring position; the dialog itself is not
        // resized here.
        if(dialogSize.height>screenSize.height)
            dialogSize.height=screenSize.height/2;
        if(dialogSize.width>screenSize.width)
            dialogSize.width=screenSize.width;
        // Example: a 1000 by 400 dialog on a 1920 by 1080 screen is placed at (460, 340).
        dialog.setLocation((screenSize.width-dialogSize.width)/2,(screenSize.height-dialogSize.height)/2);
        // Showing a modal dialog blocks here until it is closed or disposed.
        dialog.setVisible(true);
    }
    
    /**
     * Fills the warehouse ID and name vectors from tblWarehouse sorted by name, after a blank
     * placeholder with ID 0, and hands the names to warehouseParam.
     */
    private void getWarehouses() throws Exception {
        // Clearing first means the vectors hold one placeholder plus one entry per database row.
        warehouseIDs.removeAllElements();
        warehouseNames.removeAllElements();
        warehouseIDs.addElement(new Integer(0));
        warehouseNames.addElement("");
        String query=
        	" select ID,"+
        	"\t Name"+
        	" from"+
        	"\t tblWarehouse"+
        	" order by Name";
        try{
        	// A SQLException is rethrown as a plain Exception whose message carries the SQL state
        	// and database error code.
        	ResultSet resultSet=Params.db_statement.executeQuery(query);
        	while(resultSet.next()){
        		int warehouseID=resultSet.getInt(1);
        		String warehouseName=resultSet.getString(2);
        		// Names are trimmed so the value shown in the box equals the stored entry used by
        		// getWarehouseID.
        		if(warehouseName!=null)
        			warehouseName=warehouseName.trim();
        		warehouseIDs.addElement(new Integer(warehouseID));
        		warehouseNames.addElement(warehouseName);
        	}
        	resultSet.close();
        }catch(SQLException ex){
        	throw new Exception(ex.getMessage()+
        			" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
        }
        // The combo box is given the name vector itself, so index i in the box maps to
        // warehouseIDs at index i.
        warehouseParam.setDataList(warehouseNames);
        warehouseParam.setPreferredSize(new Dimension(300,20));        
	}

	/**
	 * Finds the ID of a warehouse name by a linear scan; the first equal name wins. Example: names
	 * "", North, South with IDs 0, 4, 9 give 9 for South and 0 for a name not in the list.
	 */
	private int getWarehouseID(String warehouseName) {
		int warehouseID=0;
		for(int i=0;i<warehouseNames.size();i++)
			if(warehouseName.equals(warehouseNames.elementAt(i))){
				warehouseID=warehouseIDs.elementAt(i).intValue();
				break;
			}
		return warehouseID;
	}

	/**
	 * Maps a display name back to its user ID through the parallel vectors; indexOf returns the
	 * first match, so two users sharing a name both map to the first one's ID.
	 */
	private String getUserID(String userName) {
		String userID="";
		// A null name is treated as the blank placeholder, which returns the empty user ID.
		if(userName==null) userName="";
		int i=userNames.indexOf((Object)userName);
		if(i>=0)
			userID=userIDs.elementAt(i);
		return userID;
	}

	/**
	 * Fills the user vectors from tblUser sorted by user name, after a blank placeholder, and
	 * shares the names with both the requested-by and authorised-by boxes.
	 */
	private void getUsers() throws Exception {
        userIDs.removeAllElements();
        userNames.removeAllElements();
        userIDs.addElement("");
        userNames.addElement("");
        String query=
        	" select UserID,"+
        	"\t UserName"+
        	" from"+
        	"\t tblUser"+
        	" order by UserName";
        try{
        	ResultSet resultSet=Params.db_statement.executeQuery(query);
        	while(resultSet.next()){
        		String userID=resultSet.getString(1);
        		String userName=resultSet.getString(2);
        		// Both values are trimmed so padded database text compares equal to the text shown
        		// in the boxes.
        		if(userID!=null) userID=userID.trim();
        		if(userName!=null) userName=userName.trim();
        		// A user with no name is listed by ID instead. Example: UserID " U7 " with a null
        		// UserName becomes ID U7 shown as U7, and getUserID(U7) returns U7.
        		if((userName==null || userName.equals("")) && userID!=null)
        			userName=userID;
        		userIDs.addElement(userID);
        		userNames.addElement(userName);
        	}
        	resultSet.close();
        }catch(SQLException ex){
        	throw new Exception(ex.getMessage()+
        			" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
        }
        // Both boxes take the same name vector, so one index works against userIDs for either box.
        requestedByParam.setDataList(userNames);
        authorisedByParam.setDataList(userNames);
        requestedByParam.setPreferredSize(new Dimension(120,20));
        authorisedByParam.setPreferredSize(new Dimension(120,20));
	}

	/**
	 * Looks up the reason ID by name position in the parallel vectors, returning 0 when the name
	 * is not listed.
	 */
	private int getFreeOfChargeReasonID(String freeOfChargeReasonName) {
		Integer freeOfChargeReasonID=new Integer(0);
		int i=freeOfChargeReasonNames.indexOf(freeOfChargeReasonName);
		if(i>=0)
			freeOfChargeReasonID=freeOfChargeReasonIDs.elementAt(i);
		return freeOfChargeReasonID.intValue();
	}

	/**
	 * Fills the reason vectors from tblFOCReason sorted by name after a blank placeholder with ID
	 * 0, then gives the names to freeOfChargeReasonParam.
	 */
	private void getFreeOfChargeReasons() throws Exception {
        freeOfChargeReasonIDs.removeAllElements();
        freeOfChargeReasonNames.removeAllElements();
        freeOfChargeReasonIDs.addElement(new Integer(0));
        freeOfChargeReasonNames.addElement("");
        String query=
        	" select ID,"+
        	"\t Name"+
        	" from"+
        	"\t tblFOCReason"+
        	" order by Name";
        try{
        	ResultSet resultSet=Params.db_statement.executeQuery(query);
        	while(resultSet.next()){
        		int freeOfChargeReasonID=resultSet.getInt(1);
        		String freeOfChargeReasonName=resultSet.getString(2);
        		if(freeOfChargeReasonName!=null)
        			freeOfChargeReasonName=freeOfChargeReasonName.trim();
        		freeOfChargeReasonIDs.addElement(new Integer(freeOfChargeReasonID));
        		freeOfChargeReasonNames.addElement(freeOfChargeReasonName);
        	}
        	resultSet.close();
        }catch(SQLException ex){
        	throw new Exception(ex.getMessage()+
        			" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
        }
        freeOfChargeReasonParam.setDataList(freeOfChargeReasonNames);
        freeOfChargeReasonParam.setPreferredSize(new Dimension(200,20));        
	}

	/**
	 * Looks up the cost centre ID by name position in the parallel vectors, returning 0 when the
	 * name is not listed.
	 */
	private int getCostCentreID(String costCentreName) {
		Integer costCentreID=new Integer(0);
		int i=costCentreNames.indexOf(costCentreName);
		if(i>=0)
			costCentreID=costCentreIDs.elementAt(i);
		return costCentreID.intValue();
	}

	/**
	 * Fills the cost centre vectors from tblCostCentre sorted by name after a blank placeholder
	 * with ID 0, then gives the names to costCentreParam.
	 */
	private void getCostCentres() throws Exception {
        costCentreIDs.removeAllElements();
        costCentreNames.removeAllElements();
        costCentreIDs.addElement(new Integer(0));
        costCentreNames.addElement("");
        String query=
        	" select ID,"+
        	"\t Name"+
        	" from"+
        	"\t tblCostCentre"+
        	" order by Name";
        try{
        	ResultSet resultSet=Params.db_statement.executeQuery(query);
        	while(resultSet.next()){
        		int costCentreID=resultSet.getInt(1);
        		String costCentreName=resultSet.getString(2);
        		if(costCentreName!=null)
        			costCentreName=costCentreName.trim();
        		costCentreIDs.addElement(new Integer(costCentreID));
        		costCentreNames.addElement(costCentreName);
        	}
        	resultSet.close();
        }catch(SQLException ex){
        	throw new Exception(ex.getMessage()+
        			" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
        }
        costCentreParam.setDataList(costCentreNames);
        costCentreParam.setPreferredSize(new Dimension(200,20));        
	}

	/**
	 * Returns the customer ID stored at the same position as the given display name in
	 * customerNames.
	 */
	private int getCustomerID(String customerName) {
		Integer customerID=null;
		int i=customerNames.indexOf(customerName);
		if(i>=0)
			customerID=customerIDs.elementAt(i);
		return customerID.intValue();
	}

	/**
	 * Fills the customer vectors from tblCustomer sorted by trading name after a blank placeholder
	 * with ID 0; each display name is built from the trading name and parts of the customer's
	 * address.
	 */
	private void getCustomers() throws Exception {
        customerIDs.removeAllElements();
        customerNames.removeAllElements();
        customerIDs.addElement(new Integer(0));
        customerNames.addElement("");
        // The left join keeps customers that have no address row; their address columns then come
        // back as null.
        String query=
        	" select tblCustomer.ID,"+
        	"\t tblCustomer.TradingName,"+
        	"        tblAddress.Line1,"+
        	"        tblAddress.Line2,"+
        	"        tblAddress.Line3,"+
        	"        tblAddress.Town,"+
        	"        tblAddress.County,"+
        	"        tblAddress.Postcode,"+
        	"        tblAddress.Country"+
        	" from"+ 
        	"   tblCustomer left join tblAddress on"+
        	"     tblAddress.ID = tblCustomer.AddressID"+
        	" order by tblCustomer.TradingName";
        try{
        	ResultSet resultSet=Params.db_statement.executeQuery(query);
        	while(resultSet.next()){
        		int customerID=resultSet.getInt(1);
        		String customerName=resultSet.getString(2);
        		String addressLine1=resultSet.getString(3);
        		resultSet.getString(4);
        		resultSet.getString(5);
        		String addressTown=resultSet.getString(6);
        		resultSet.getString(7);
        		String addressPostcode=resultSet.getString(8);
        		resultSet.getString(9);
        		// Rows with a null trading name are left out of both vectors together, which keeps
        		// the ID and name vectors aligned.
        		if(customerName!=null){
        			customerName=Params.getCustomerName(customerName.trim(),
        					addressLine1,addressTown,addressPostcode);
        			customerIDs.addElement(new Integer(customerID));
        			customerNames.addElement(customerName);
        		}
        	}
        	resultSet.close();
        }catch(SQLException ex){
        	throw new Exception(ex.getMessage()+
        			" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
        }
        customerParam.setDataList(customerNames);
        customerParam.setPreferredSize(new Dimension(700,20));        
	}
	
	/**
	 * Runs on the event thread before the worker starts; an exception thrown here is shown by the
	 * Start listener and keeps the export from starting.
	 */
	private void checkMand() throws Exception {
	} 

	// Doubles single quotes so typed text can sit inside a SQL string literal
	private String escapeQuotes(String value){
		// Example: A'1 becomes A''1, which the database reads back as A'1 inside the quotes.
		return value.replace("'","''");
	}
	
    /**
     * Turns recordCount and numberOfRecords into a rounded percentage for the bar and an order
     * count for the label. Example: 37 of 150 gives 24.67, rounded to 25, shown as 25% and "37
     * records exported [out of 150]".
     */
    private void setProgress(){
        Double progressPct=new Double(Math.round((double)recordCount/(double)numberOfRecords*100.));
        int progress=progressPct.intValue();
        progressBar.setValue(progress);
        progressBar.setString(progress+"%");
        // The default-locale NumberFormat adds grouping, so 1500 orders read as 1,500 in a locale
        // that groups with commas.
        NumberFormat numberFormat=NumberFormat.getInstance();
        progressLabel.setText("    "+numberFormat.format(recordCount)+" records exported [out of "+
                              numberFormat.format(numberOfRecords)+"]");
    }

    /**
     * Asks the desktop to open the written workbook; any failure is reported in a dialog and does
     * not undo the export.
     */
    private void exportComplete(){
        try{
    		Desktop.open(exportFile);
        }catch(Exception ex){
    		JOptionPane.showMessageDialog(Params.frame,ex.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Shows an error from the worker thread by queuing the message dialog onto the event dispatch
     * thread with invokeLater.
     */
    public void threadException(final String exceptionMessage,final String exceptionTitle){
        EventQueue.invokeLater(new Runnable(){
            public void run(){
                JOptionPane.showMessageDialog(Params.frame,exceptionMessage,exceptionTitle,JOptionPane.ERROR_MESSAGE);
            }
        });
    }

    /**
     * Worker that runs the count and the workbook write off the event thread; its fields hold the
     * workbook, the current row, the fonts and the cell styles shared by the writing methods.
     */
    class WriteFileThread extends Thread {
        /**
         * Cleared by cancel and checked between orders and before the finished file is opened.
         */
        private boolean keepRunning=true;
        /**
         * The fonts must exist before setCellStyles runs, because each style takes one of them;
         * createFile keeps that order.
         */
        private XSSFWorkbook workBook=null;
        private XSSFSheet workSheet=null;
        /**
         * Shared current row: createSheet reassigns it for each heading and data row before the
         * setCell calls that follow.
         */
        private XSSFRow row=null;        
        private XSSFFont titleFont=null;
        private XSSFFont normalFont=null;
        private XSSFFont boldFont=null;
        private XSSFCellStyle titleStyle=null;
        private XSSFCellStyle titleCenterStyle=null;
        private XSSFCellStyle normalStyle=null;
        private XSSFCellStyle normalCenterStyle=null;
        private XSSFCellStyle normalRightStyle=null;
        private XSSFCellStyle boldRightStyle=null;
        private XSSFCellStyle wrapStyle=null;
        private XSSFCellStyle amountStyle=null;
        private XSSFCellStyle currencyStyle=null;
        private XSSFCellStyle numberStyle=null;
        private XSSFCellStyle boldAmountStyle=null;
        private XSSFCellStyle boldCurrencyStyle=null;
        private XSSFCellStyle percentStyle=null;

        /**
         * Counts first so an empty result stops with "No matching records found" before any file
         * is created; on success the dialog is disposed, on failure the buttons are reset and the
         * message is queued for display.
         */
        public void run(){
            try{
                init();
                createFile();
                // Disposal ends the modal dialog, letting the constructor return.
                dialog.dispose();
            }catch(Exception e){
                // Re-enabling Start lets the user change the filters and run the export again
                // after an error.
                start.setEnabled(true);
                cancel.setEnabled(false);
                threadException(e.getMessage(),"Error");
            }
        }

        /**
         * Only sets the flag; the loop in createSheet checks it after writing an order's items.
         */
        public void cancel(){
            keepRunning=false;
        }

        /**
         * Writes text as a rich text value and applies the style; a null value is passed straight
         * to XSSFRichTextString.
         */
        private XSSFCell setCell(XSSFRow row,short column,XSSFCellStyle style,String value){
            XSSFCell cell=row.createCell(column);
            cell.setCellValue(new XSSFRichTextString(value));
            cell.setCellStyle(style);
            return cell;
        }

        /**
         * Numeric overload; the int case and bottle counts also land here through widening from
         * int to float.
         */
        private XSSFCell setCell(XSSFRow row,short column,XSSFCellStyle style,float value){
        	XSSFCell cell=row.createCell(column);
            cell.setCellValue(value);
            cell.setCellStyle(style);
            return cell;
        }

        /**
         * Boolean overload with the same create-set-style steps.
         */
        private XSSFCell setCell(XSSFRow row,short column,XSSFCellStyle style,boolean value){
        	XSSFCell cell=row.createCell(column);
            cell.setCellValue(value);
            cell.setCellStyle(style);
            return cell;
        }

		/**
		 * Stores a formula instead of a value, with the given style.
		 */
		private XSSFCell setCellFormula(XSSFRow row, short column, XSSFCellStyle style, String formula) {
        	XSSFCell cell=row.createCell(column);
            cell.setCellFormula(formula);
            cell.setCellStyle(style);
            return cell;
		}
		
        /**
         * Builds every cell style on the current workbook from the fonts made in createFile; all
         * of them have thin borders on all four sides, and the amount and currency styles use the
         * given number format.
         */
        private void setCellStyles(String amountFormat){
        	// Two data format objects are taken from the same workbook; both look up or add
        	// formats in that workbook's format table.
        	XSSFDataFormat amntFormat=workBook.createDataFormat();
        	XSSFDataFormat pctFormat=workBook.createDataFormat();

        	titleStyle=workBook.createCellStyle();
        	titleStyle.setFont(titleFont);
        	titleStyle.setWrapText(true);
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
        	// Centred bold text, used for the column header row.
        	titleCenterStyle.setAlignment(XSSFCellStyle.ALIGN_CENTER);

			normalStyle=workBook.createCellStyle();
			normalStyle.setFont(normalFont);
        	normalStyle.setBorderTop(XSSFCellStyle.BORDER_THIN);
        	normalStyle.setBorderBottom(XSSFCellStyle.BORDER_THIN);
        	normalStyle.setBorderLeft(XSSFCellStyle.BORDER_THIN);
        	normalStyle.setBorderRight(XSSFCellStyle.BORDER_THIN);
        	normalStyle.setVerticalAlignment(XSSFCellStyle.ALIGN_GENERAL);

        	normalCenterStyle=workBook.createCellStyle();
        	normalCenterStyle.setFont(normalFont);
        	normalCenterStyle.setBorderTop(XSSFCellStyle.BORDER_THIN);
        	normalCenterStyle.setBorderBottom(XSSFCellStyle.BORDER_THIN);
        	normalCenterStyle.setBorderLeft(XSSFCellStyle.BORDER_THIN);
        	normalCenterStyle.setBorderRight(XSSFCellStyle.BORDER_THIN);
        	normalCenterStyle.setAlignment(XSSFCellStyle.ALIGN_CENTER);
        	normalCenterStyle.setVerticalAlignment(XSSFCellStyle.ALIGN_GENERAL);

        	normalRightStyle=workBook.createCellStyle();
			normalRightStyle.setFont(normalFont);
        	normalRightStyle.setBorderTop(XSSFCellStyle.BORDER_THIN);
        	normalRightStyle.setBorderBottom(XSSFCellStyle.BORDER_THIN);
        	normalRightStyle.setBorderLeft(XSSFCellStyle.BORDER_THIN);
        	normalRightStyle.setBorderRight(XSSFCellStyle.BORDER_THIN);
        	normalRightStyle.setAlignment(XSSFCellStyle.ALIGN_RIGHT);
        	normalRightStyle.setVerticalAlignment(XSSFCellStyle.ALIGN_GENERAL);

        	boldRightStyle=workBook.createCellStyle();
			boldRightStyle.setFont(boldFont);
        	boldRightStyle.setBorderTop(XSSFCellStyle.BORDER_THIN);
        	boldRightStyle.setBorderBottom(XSSFCellStyle.BORDER_THIN);
        	boldRightStyle.setBorderLeft(XSSFCellStyle.BORDER_THIN);
        	boldRightStyle.setBorderRight(XSSFCellStyle.BORDER_THIN);
        	boldRightStyle.setAlignment(XSSFCellStyle.ALIGN_RIGHT);
        	boldRightStyle.setVerticalAlignment(XSSFCellStyle.ALIGN_GENERAL);

			wrapStyle=workBook.createCellStyle();
			wrapStyle.setFont(normalFont);
			wrapStyle.setWrapText(true);
        	wrapStyle.setBorderTop(XSSFCellStyle.BORDER_THIN);
        	wrapStyle.setBorderBottom(XSSFCellStyle.BORDER_THIN);
        	wrapStyle.setBorderLeft(XSSFCellStyle.BORDER_THIN);
        	wrapStyle.setBorderRight(XSSFCellStyle.BORDER_THIN);
        	wrapStyle.setVerticalAlignment(XSSFCellStyle.ALIGN_GENERAL);

        	amountStyle=workBook.createCellStyle();
        	amountStyle.setFont(normalFont);
        	// With the #,##0.00 format that createFile passes in, 1234.5 displays as 1,234.50.
        	amountStyle.setDataFormat(amntFormat.getFormat(amountFormat));
        	amountStyle.setBorderTop(XSSFCellStyle.BORDER_THIN);
        	amountStyle.setBorderBottom(XSSFCellStyle.BORDER_THIN);
        	amountStyle.setBorderLeft(XSSFCellStyle.BORDER_THIN);
        	amountStyle.setBorderRight(XSSFCellStyle.BORDER_THIN);
        	amountStyle.setVerticalAlignment(XSSFCellStyle.ALIGN_GENERAL);

        	boldAmountStyle=workBook.createCellStyle();
        	boldAmountStyle.setFont(boldFont);
        	boldAmountStyle.setDataFormat(amntFormat.getFormat(amountFormat));
        	boldAmountStyle.setBorderTop(XSSFCellStyle.BORDER_THIN);
        	boldAmountStyle.setBorderBottom(XSSFCellStyle.BORDER_THIN);
        	boldAmountStyle.setBorderLeft(XSSFCellStyle.BORDER_THIN);
        	boldAmountStyle.setBorderRight(XSSFCellStyle.BORDER_THIN);
        	boldAmountStyle.setVerticalAlignment(XSSFCellStyle.ALIGN_GENERAL);

        	currencyStyle=workBook.createCellStyle();
        	currencyStyle.setFont(normalFont);
        	// Prefixes a currency symbol to the amount format, so 1234.5 shows as that symbol
        	// followed by 1,234.50; the cost column uses this style.
        	currencyStyle.setDataFormat(amntFormat.getFormat("\u00a3"+amountFormat));
        	currencyStyle.setBorderTop(XSSFCellStyle.BORDER_THIN);
        	currencyStyle.setBorderBottom(XSSFCellStyle.BORDER_THIN);
        	currencyStyle.setBorderLeft(XSSFCellStyle.BORDER_THIN);
        	currencyStyle.setBorderRight(XSSFCellStyle.BORDER_THIN);
        	currencyStyle.setVerticalAlignment(XSSFCellStyle.ALIGN_GENERAL);

        	boldCurrencyStyle=workBook.createCellStyle();
        	boldCurrencyStyle.setFont(boldFont);
        	boldCurrencyStyle.setDataFormat(amntFormat.getFormat("\u00a3"+amountFormat));
        	boldCurrencyStyle.setBorderTop(XSSFCellStyle.BORDER_THIN);
        	boldCurrencyStyle.setBorderBottom(XSSFCellStyle.BORDER_THIN);
        	boldCurrencyStyle.setBorderLeft(XSSFCellStyle.BORDER_THIN);
        	boldCurrencyStyle.setBorderRight(XSSFCellStyle.BORDER_THIN);
        	boldCurrencyStyle.setVerticalAlignment(XSSFCellStyle.ALIGN_GENERAL);

        	numberStyle=workBook.createCellStyle();
        	numberStyle.setFont(normalFont);
        	// Whole numbers with grouping, so 1234 shows as 1,234; used for the cases and bottles
        	// columns.
        	numberStyle.setDataFormat(amntFormat.getFormat("#,##0"));
        	numberStyle.setBorderTop(XSSFCellStyle.BORDER_THIN);
        	numberStyle.setBorderBottom(XSSFCellStyle.BORDER_THIN);
        	numberStyle.setBorderLeft(XSSFCellStyle.BORDER_THIN);
        	numberStyle.setBorderRight(XSSFCellStyle.BORDER_THIN);
        	numberStyle.setVerticalAlignment(XSSFCellStyle.ALIGN_GENERAL);

        	percentStyle=workBook.createCellStyle();
        	percentStyle.setFont(normalFont);
        	// Percent format, so 0.25 shows as 25%.
        	percentStyle.setDataFormat(pctFormat.getFormat("0%"));
        	percentStyle.setBorderTop(XSSFCellStyle.BORDER_THIN);
        	percentStyle.setBorderBottom(XSSFCellStyle.BORDER_THIN);
        	percentStyle.setBorderLeft(XSSFCellStyle.BORDER_THIN);
        	percentStyle.setBorderRight(XSSFCellStyle.BORDER_THIN);
        	percentStyle.setVerticalAlignment(XSSFCellStyle.ALIGN_GENERAL);
        }

        /**
         * Builds the filtered count query and stores its result in numberOfRecords, throwing when
         * no order matches so the worker stops before creating a file.
         */
        private void init() throws Exception{
        	int numSalesOrders=0;
        	// LightDateField converts the picker dates into display text and into the value used
        	// in the query; an empty text is taken to mean that bound was not set.
        	LightDateField dateFrom=new LightDateField();
        	dateFrom.setDisplayFormat(Params.dateFormat,Params.dateDelimiter,Params.dateDBFormat);
        	dateFrom.setDate(dateFromParam.getSelectedDate());
        	LightDateField dateTo=new LightDateField();
        	dateTo.setDisplayFormat(Params.dateFormat,Params.dateDelimiter,Params.dateDBFormat);
        	dateTo.setDate(dateToParam.getSelectedDate());
        	String countQuery=
        		" select count(*)"+
        		" from"+
        		"   ((((tblSalesOrder left join tblCustomer on"+
        		"     tblCustomer.ID = tblSalesOrder.CustomerID) left join tblFOCReason on"+
        		"     tblFOCReason.ID = tblSalesOrder.FreeOfChargeReasonID) left join tblCostCentre on"+
        		"     tblCostCentre.ID = tblSalesOrder.CostCentreID) left join tblUser as Requested on"+
        		"     Requested.UserID = tblSalesOrder.RequestedBy) left join tblUser as Authorised on"+
        		"     Authorised.UserID = tblSalesOrder.AuthorisedBy";
        	// The base condition restricts to free-of-charge orders, and every filter below is
        	// appended to it with and.
        	String whereClause=" where     tblSalesOrder.FreeOfCharge = 'T'";
        	// Both bounds give a between test, only the from date gives >=, and only the to date
        	// gives <=.
        	if(!dateFrom.getText().equals("")){
        		if(!dateTo.getText().equals(""))
        			if(whereClause==null)
        				whereClause=" where  tblSalesOrder.OrderPlacedDate between "+
        				dateFrom.getDBQueryDate()+
        				"\t\t\t\t\t   and "+
        				dateTo.getDBQueryDate();
        			else
        				whereClause+=" and  tblSalesOrder.OrderPlacedDate between "+
        				dateFrom.getDBQueryDate()+
        				"\t\t\t\t     and "+
        				dateTo.getDBQueryDate();
        		else
        			if(whereClause==null)
        				whereClause=" where  tblSalesOrder.OrderPlacedDate >= "+
        				dateFrom.getDBQueryDate();
        			else
        				whereClause+=" and  tblSalesOrder.OrderPlacedDate >= "+
        				dateFrom.getDBQueryDate();
        	}else
        		if(!dateTo.getText().equals(""))
        			if(whereClause==null)
        				whereClause=" where  tblSalesOrder.OrderPlacedDate <= "+dateTo.getDBQueryDate();
        			else
        				whereClause+=" and  tblSalesOrder.OrderPlacedDate <= "+dateTo.getDBQueryDate();
            // Index 0 is the blank placeholder, so any other selection adds a filter on the
            // matching user ID, quoted as text.
            if(requestedByParam.getSelectedIndex()!=0){
            	if(whereClause==null)
            		whereClause=" where tblSalesOrder.RequestedBy = '"+
            			getUserID((String)requestedByParam.getSelectedItem())+"'";
            	else
            		whereClause+=" and tblSalesOrder.RequestedBy = '"+
            			getUserID((String)requestedByParam.getSelectedItem())+"'";
            }
            if(authorisedByParam.getSelectedIndex()!=0){
            	if(whereClause==null)
            		whereClause=" where tblSalesOrder.AuthorisedBy = '"+
            			getUserID((String)authorisedByParam.getSelectedItem())+"'";
            	else
            		whereClause+=" and tblSalesOrder.AuthorisedBy = '"+
            			getUserID((String)authorisedByParam.getSelectedItem())+"'";
            }
            // Reason and cost centre filters compare numeric IDs, so their values are not quoted.
            if(freeOfChargeReasonParam.getSelectedIndex()!=0){
            	if(whereClause==null)
            		whereClause=" where tblSalesOrder.FreeOfChargeReasonID = "+
            			getFreeOfChargeReasonID((String)freeOfChargeReasonParam.getSelectedItem());
            	else
            		whereClause+=" and tblSalesOrder.FreeOfChargeReasonID = "+
            			getFreeOfChargeReasonID((String)freeOfChargeReasonParam.getSelectedItem());
            }
            if(costCentreParam.getSelectedIndex()!=0){
            	if(whereClause==null)
            		whereClause=" where tblSalesOrder.CostCentreID = "+
            			getCostCentreID((String)costCentreParam.getSelectedItem());
            	else
            		whereClause+=" and tblSalesOrder.CostCentreID = "+
            			getCostCentreID((String)costCentreParam.getSelectedItem());
            }
            // Warehouse and customer filters are added only for a selection past the blank
            // placeholder at index 0.
            if(warehouseParam.getSelectedIndex()>0)
            	if(whereClause==null)
            		whereClause=" where"+
            		"\t tblSalesOrder.WarehouseID = "+
            		getWarehouseID((String)warehouseParam.getSelectedItem());
            	else
            		whereClause+=" and"+
            		"    tblSalesOrder.WarehouseID = "+
            		getWarehouseID((String)warehouseParam.getSelectedItem());
            if(customerParam.getSelectedIndex()>0)
            	if(whereClause==null)
            		whereClause=" where"+
            		"\t tblCustomer.ID = "+
            		getCustomerID((String)customerParam.getSelectedItem());
            	else
            		whereClause+=" and"+
            		"    tblCustomer.ID = "+
            		getCustomerID((String)customerParam.getSelectedItem());
			// Both sales order bounds give a text between test; one bound alone gives an exact
			// match. Example: SO100 and SO200 give between 'SO100' and 'SO200', while only SO150
			// in the To field gives = 'SO150'.
			if(!salesOrderNumberFromParam.getText().equals("")){
				if(!salesOrderNumberToParam.getText().equals(""))
					if(whereClause==null)
						whereClause=" where"+
							"   tblSalesOrder.SalesOrderNumber between '"+
							escapeQuotes(salesOrderNumberFromParam.getText())+
							"'"+
							"\t\t\t\t\t"+
							"     and '"+
							escapeQuotes(salesOrderNumberToParam.getText())+
							"'";
					else
						whereClause+=" and"+
							"    tblSalesOrder.SalesOrderNumber between '"+
							escapeQuotes(salesOrderNumberFromParam.getText())+
							"'"+
							"\t\t\t\t\t"+
							"and '"+
							escapeQuotes(salesOrderNumberToParam.getText())+
							"'";
				else
					if(whereClause==null)
						whereClause=" where"+
							"   tblSalesOrder.SalesOrderNumber = '"+
							escapeQuotes(salesOrderNumberFromParam.getText())+
							"'";
					else
						whereClause+=" and"+
							"    tblSalesOrder.SalesOrderNumber = '"+
							escapeQuotes(salesOrderNumberFromParam.getText())+
							"'";
			}else
				if(!salesOrderNumberToParam.getText().equals(""))
					if(whereClause==null)
						whereClause=" where"+
							"   tblSalesOrder.SalesOrderNumber = '"+
							escapeQuotes(salesOrderNumberToParam.getText())+
							"'";
					else
						whereClause+=" and"+
							"    tblSalesOrder.SalesOrderNumber = '"+
							escapeQuotes(salesOrderNumberToParam.getText())+
							"'";
        	// The filters here must stay identical to those built in createSheet, or the progress
        	// total will not match the orders written.
        	if(whereClause!=null)
        		countQuery+=whereClause;
        	// Reads the single count(*) value; a result with no row leaves the count at 0.
        	try{
        		ResultSet resultSet=Params.db_statement.executeQuery(countQuery);
        		if(resultSet.next())
        			numSalesOrders=resultSet.getInt(1);
        		resultSet.close();
        	}catch(SQLException ex){
        		throw new Exception(ex.getMessage()+
        				" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
        	}
        	numberOfRecords=numSalesOrders;
        	// Zero matches throws, and run turns the message into an error dialog with the buttons
        	// reset.
        	if(numberOfRecords==0)
        		throw new Exception("No matching records found");
        }

        /**
         * Creates the target file reference, the workbook, its three fonts and the styles, writes
         * the sheet, saves the workbook and opens it unless cancelled.
         */
        private void createFile() throws Exception{
            // The file location comes from Params.getReportFile for the report title and is kept
            // in the outer exportFile field for exportComplete.
            exportFile=Params.getReportFile(reportTitle);
            workBook=new XSSFWorkbook();            
            // Three 8 point Tahoma fonts: bold for titles, plain for normal cells and bold for
            // bold cells.
            titleFont=workBook.createFont();
            titleFont.setFontName("Tahoma");
            titleFont.setFontHeightInPoints((short)8);
            titleFont.setBoldweight(XSSFFont.BOLDWEIGHT_BOLD);
            normalFont=workBook.createFont();
            normalFont.setFontName("Tahoma");
            normalFont.setFontHeightInPoints((short)8);
            boldFont=workBook.createFont();
            boldFont.setFontName("Tahoma");
            boldFont.setFontHeightInPoints((short)8);
            boldFont.setBoldweight(XSSFFont.BOLDWEIGHT_BOLD);
            String amountFormat="#,##0.00";
            // Styles depend on the fonts above, and createSheet depends on the styles, so this
            // order cannot change.
            setCellStyles(amountFormat);
            createSheet();
            // The workbook is saved even when the export was cancelled, holding the orders written
            // before the flag was seen.
            FileOutputStream fileOut=new FileOutputStream(exportFile.getPath());
            workBook.write(fileOut);
            fileOut.close();
            // Opening is skipped after a cancel, so a partial file is not shown.
            if(keepRunning)
            	exportComplete();
        }

        /**
         * Lays out the sheet top to bottom: merged title in row 0, a blank row, one heading row
         * per active filter, a blank row, column headers, then one row per order item, and finally
         * column widths and print settings.
         */
        private void createSheet() throws Exception{
        	int rowId=0;
	        workSheet=workBook.createSheet();
            row=workSheet.createRow(rowId);
        	// The title spans columns 0 to 2 of row 0.
        	workSheet.addMergedRegion(new CellRangeAddress(rowId,rowId,0,2));
            setCell(row,(short)0,titleStyle,reportTitle);
            // Empty cells with the title style are written into the merged columns so the borders
            // cover the whole merged area.
            setCell(row,(short)1,titleStyle,"");
            setCell(row,(short)2,titleStyle,"");
            // Two increments leave row 1 blank; the filter heading rows start at row 2.
            rowId++;
            rowId++;
            LightDateField dateFrom=new LightDateField();
        	dateFrom.setDisplayFormat(Params.dateFormat,Params.dateDelimiter,Params.dateDBFormat);
        	dateFrom.setDate(dateFromParam.getSelectedDate());
            LightDateField dateTo=new LightDateField();
        	dateTo.setDisplayFormat(Params.dateFormat,Params.dateDelimiter,Params.dateDBFormat);
        	dateTo.setDate(dateToParam.getSelectedDate());
            // A date heading row is written only when both dates are set; a single date bound
            // still filters the query but gets no heading row.
            if(dateFromParam.getSelectedDate()!=null && dateToParam.getSelectedDate()!=null) {
            	row=workSheet.createRow(rowId);
            	workSheet.addMergedRegion(new CellRangeAddress(rowId,rowId,1,2));
            	setCell(row,(short)0,titleStyle,"Date:");
            	setCell(row,(short)1,titleStyle,dateFrom.getText()+" to "+dateTo.getText());
            	setCell(row,(short)2,titleStyle,"");
            	rowId++;
            }
            // Each active filter adds one heading row with its label in column 0 and its value
            // merged across columns 1 and 2.
            if(warehouseParam.getSelectedIndex()>0) {
            	row=workSheet.createRow(rowId);
            	workSheet.addMergedRegion(new CellRangeAddress(rowId,rowId,1,2));
            	setCell(row,(short)0,titleStyle,"Warehouse:");
            	setCell(row,(short)1,titleStyle,(String)warehouseParam.getSelectedItem());
            	setCell(row,(short)2,titleStyle,"");
            	rowId++;
            }
            if(requestedByParam.getSelectedIndex()>0) {
            	row=workSheet.createRow(rowId);
            	workSheet.addMergedRegion(new CellRangeAddress(rowId,rowId,1,2));
            	setCell(row,(short)0,titleStyle,"Requested by:");
            	setCell(row,(short)1,titleStyle,(String)requestedByParam.getSelectedItem());
            	setCell(row,(short)2,titleStyle,"");
            	rowId++;
            }
            if(authorisedByParam.getSelectedIndex()>0) {
            	row=workSheet.createRow(rowId);
            	workSheet.addMergedRegion(new CellRangeAddress(rowId,rowId,1,2));
            	setCell(row,(short)0,titleStyle,"Authorised by:");
            	setCell(row,(short)1,titleStyle,(String)authorisedByParam.getSelectedItem());
            	setCell(row,(short)2,titleStyle,"");
            	rowId++;
            }
            if(freeOfChargeReasonParam.getSelectedIndex()>0) {
            	row=workSheet.createRow(rowId);
            	workSheet.addMergedRegion(new CellRangeAddress(rowId,rowId,1,2));
            	setCell(row,(short)0,titleStyle,"Reason:");
            	setCell(row,(short)1,titleStyle,(String)freeOfChargeReasonParam.getSelectedItem());
            	setCell(row,(short)2,titleStyle,"");
            	rowId++;
            }
            if(costCentreParam.getSelectedIndex()>0) {
            	row=workSheet.createRow(rowId);
            	workSheet.addMergedRegion(new CellRangeAddress(rowId,rowId,1,2));
            	setCell(row,(short)0,titleStyle,"Cost centre:");
            	setCell(row,(short)1,titleStyle,(String)costCentreParam.getSelectedItem());
            	setCell(row,(short)2,titleStyle,"");
            	rowId++;
            }
            if(customerParam.getSelectedIndex()>0) {
            	row=workSheet.createRow(rowId);
            	workSheet.addMergedRegion(new CellRangeAddress(rowId,rowId,1,2));
            	setCell(row,(short)0,titleStyle,"Customer:");
            	setCell(row,(short)1,titleStyle,(String)customerParam.getSelectedItem());
            	setCell(row,(short)2,titleStyle,"");
            	rowId++;
            }
            // The sales order heading row needs both bounds; a single bound is not shown here.
            if(!salesOrderNumberFromParam.getText().equals("") &&
                    !salesOrderNumberToParam.getText().equals("")) {
            	row=workSheet.createRow(rowId);
            	workSheet.addMergedRegion(new CellRangeAddress(rowId,rowId,1,2));
            	setCell(row,(short)0,titleStyle,"Sales order:");
            	setCell(row,(short)1,titleStyle,
            			salesOrderNumberFromParam.getText()+" to "+salesOrderNumberToParam.getText());
            	setCell(row,(short)2,titleStyle,"");
            	rowId++;
            }
        	// One blank row before the headers. Example: with a date range and a warehouse chosen,
        	// the filters take rows 2 and 3, row 4 is blank, headers go in row 5 and data starts
        	// at row 6.
        	rowId++;
            // Thirteen columns, 0 to 12; the data cells below must use the same column numbers.
            row=workSheet.createRow(rowId);
            setCell(row,(short)0,titleCenterStyle,"Order Number");
            setCell(row,(short)1,titleCenterStyle,"Date");
            setCell(row,(short)2,titleCenterStyle,"Customer");
            setCell(row,(short)3,titleCenterStyle,"Supplier");
            setCell(row,(short)4,titleCenterStyle,"Category");
            setCell(row,(short)5,titleCenterStyle,"Description");
            setCell(row,(short)6,titleCenterStyle,"Cases Ordered");
            setCell(row,(short)7,titleCenterStyle,"Bottles Ordered");
            setCell(row,(short)8,titleCenterStyle,"Cost");
            setCell(row,(short)9,titleCenterStyle,"Reason");
            setCell(row,(short)10,titleCenterStyle,"Cost Center");
            setCell(row,(short)11,titleCenterStyle,"Requested By");
            setCell(row,(short)12,titleCenterStyle,"Authorised By");
            rowId++;
        	// One date field is reused for every order; its text is read for each row straight
        	// after setDate.
        	LightDateField orderPlacedDate=new LightDateField();
    		orderPlacedDate.setDisplayFormat(Params.dateFormat,Params.dateDelimiter,Params.dateDBFormat);
            String query=
                " select tblSalesOrder.ID,"+
                "        tblSalesOrder.SalesOrderNumber,"+
                "        tblSalesOrder.OrderPlacedDate,"+
                "        tblCustomer.TradingName,"+
                "        tblFOCReason.Name,"+
                "        tblCostCentre.Name,"+
                "        Requested.UserName,"+
                "        Authorised.UserName"+
                " from"+
                "   ((((tblSalesOrder left join tblCustomer on"+
                "     tblCustomer.ID = tblSalesOrder.CustomerID) left join tblFOCReason on"+
                "     tblFOCReason.ID = tblSalesOrder.FreeOfChargeReasonID) left join tblCostCentre on"+
                "     tblCostCentre.ID = tblSalesOrder.CostCentreID) left join tblUser as Requested on"+
                "     Requested.UserID = tblSalesOrder.RequestedBy) left join tblUser as Authorised on"+
                "     Authorised.UserID = tblSalesOrder.AuthorisedBy";
            // Same base condition and filters as init, so the orders listed here are the ones that
            // were counted.
            String whereClause=" where     tblSalesOrder.FreeOfCharge = 'T'";
        	if(!dateFrom.getText().equals("")){
        		if(!dateTo.getText().equals(""))
        			if(whereClause==null)
        				whereClause=" where  tblSalesOrder.OrderPlacedDate between "+
        				dateFrom.getDBQueryDate()+
        				"                                      and "+
        				dateTo.getDBQueryDate();
        			else
        				whereClause+=" and  tblSalesOrder.OrderPlacedDate between "+
        				dateFrom.getDBQueryDate()+
        				"\t\t\t\t     and "+
        				dateTo.getDBQueryDate();
        		else
        			if(whereClause==null)
        				whereClause=" where  tblSalesOrder.OrderPlacedDate >= "+
        				dateFrom.getDBQueryDate();
        			else
        				whereClause+=" and  tblSalesOrder.OrderPlacedDate >= "+
        				dateFrom.getDBQueryDate();
        	}else
        		if(!dateTo.getText().equals(""))
        			if(whereClause==null)
        				whereClause=" where  tblSalesOrder.OrderPlacedDate <= "+dateTo.getDBQueryDate();
        			else
        				whereClause+=" and  tblSalesOrder.OrderPlacedDate <= "+dateTo.getDBQueryDate();
            if(requestedByParam.getSelectedIndex()!=0){
            	if(whereClause==null)
            		whereClause=" where tblSalesOrder.RequestedBy = '"+
            			getUserID((String)requestedByParam.getSelectedItem())+"'";
            	else
            		whereClause+=" and tblSalesOrder.RequestedBy = '"+
            			getUserID((String)requestedByParam.getSelectedItem())+"'";
            }
            if(authorisedByParam.getSelectedIndex()!=0){
            	if(whereClause==null)
            		whereClause=" where tblSalesOrder.AuthorisedBy = '"+
            			getUserID((String)authorisedByParam.getSelectedItem())+"'";
            	else
            		whereClause+=" and tblSalesOrder.AuthorisedBy = '"+
                			getUserID((String)authorisedByParam.getSelectedItem())+"'";
            }
            if(freeOfChargeReasonParam.getSelectedIndex()!=0){
            	if(whereClause==null)
            		whereClause=" where tblSalesOrder.FreeOfChargeReasonID = "+
            			getFreeOfChargeReasonID((String)freeOfChargeReasonParam.getSelectedItem());
            	else
            		whereClause+=" and tblSalesOrder.FreeOfChargeReasonID = "+
            			getFreeOfChargeReasonID((String)freeOfChargeReasonParam.getSelectedItem());
            }
            if(costCentreParam.getSelectedIndex()!=0){
            	if(whereClause==null)
            		whereClause=" where tblSalesOrder.CostCentreID = "+
            			getCostCentreID((String)costCentreParam.getSelectedItem());
            	else
            		whereClause+=" and tblSalesOrder.CostCentreID = "+
            			getCostCentreID((String)costCentreParam.getSelectedItem());
            }
            if(warehouseParam.getSelectedIndex()>0)
            	if(whereClause==null)
            		whereClause=" where"+
            					"\t tblSalesOrder.WarehouseID = "+
            					getWarehouseID((String)warehouseParam.getSelectedItem());
            	else
            		whereClause+=" and"+
            					"    tblSalesOrder.WarehouseID = "+
            					getWarehouseID((String)warehouseParam.getSelectedItem());
            if(customerParam.getSelectedIndex()>0)
            	if(whereClause==null)
            		whereClause=" where"+
            					"\t tblCustomer.ID = "+
            					getCustomerID((String)customerParam.getSelectedItem());
            	else
            		whereClause+=" and"+
            					"    tblCustomer.ID = "+
            					getCustomerID((String)customerParam.getSelectedItem());
			if(!salesOrderNumberFromParam.getText().equals("")){
				if(!salesOrderNumberToParam.getText().equals(""))
					if(whereClause==null)
						whereClause=" where"+
						"   tblSalesOrder.SalesOrderNumber between '"+
						escapeQuotes(salesOrderNumberFromParam.getText())+
						"'"+
						"\t\t\t\t\t"+
						"     and '"+
						escapeQuotes(salesOrderNumberToParam.getText())+
						"'";
					else
						whereClause+=" and"+
						"    tblSalesOrder.SalesOrderNumber between '"+
						escapeQuotes(salesOrderNumberFromParam.getText())+
						"'"+
						"\t\t\t\t\t"+
						"and '"+
						escapeQuotes(salesOrderNumberToParam.getText())+
						"'";
				else
					if(whereClause==null)
						whereClause=" where"+
						"   tblSalesOrder.SalesOrderNumber = '"+
						escapeQuotes(salesOrderNumberFromParam.getText())+
						"'";
					else
						whereClause+=" and"+
						"    tblSalesOrder.SalesOrderNumber = '"+
						escapeQuotes(salesOrderNumberFromParam.getText())+
						"'";
			}else
				if(!salesOrderNumberToParam.getText().equals(""))
					if(whereClause==null)
						whereClause=" where"+
						"   tblSalesOrder.SalesOrderNumber = '"+
						escapeQuotes(salesOrderNumberToParam.getText())+
						"'";
					else
						whereClause+=" and"+
						"    tblSalesOrder.SalesOrderNumber = '"+
						escapeQuotes(salesOrderNumberToParam.getText())+
						"'";
            if(whereClause!=null)
                query+=whereClause;
        	// Orders come out sorted by sales order number, compared as the database sorts that
        	// column.
        	query+=" order by"+
        		"\ttblSalesOrder.SalesOrderNumber";
            try{
            	// The outer loop walks orders on db_statement; items are fetched per order on a
            	// second statement.
            	ResultSet resultSet=Params.db_statement.executeQuery(query);
            	while(resultSet.next()){
                    long salesOrderID=resultSet.getLong(1);
                    String salesOrderNumber=resultSet.getString(2);
                    orderPlacedDate.setDate(resultSet.getDate(3));
					String customerName=resultSet.getString(4);
					String reason=resultSet.getString(5);
					String costCentre=resultSet.getString(6);
					String requestedBy=resultSet.getString(7);
					String authorisedBy=resultSet.getString(8);
					// Fetches the items of one order by its numeric ID, left joining product,
					// supplier and category so items missing any of them still appear with null
					// text.
					String query2=
						" select tblSupplier.Name,"+
						"        tblProductCategory.Name,"+
						"        tblProduct.Description,"+
						"        tblSalesOrderItem.CasesOrdered,"+
						"        tblSalesOrderItem.BottlesOrdered,"+
						"        tblSalesOrderItem.TotalCost"+
						" from"+ 
						"   ((tblSalesOrderItem left join tblProduct on"+
						"     tblProduct.ID = tblSalesOrderItem.ProductID) left join tblSupplier on"+
						"     tblSupplier.ID = tblProduct.SupplierID) left join tblProductCategory on"+
						"     tblProductCategory.ID = tblProduct.ProductCategoryID"+
						" where"+
						"  tblSalesOrderItem.SalesOrderID = "+salesOrderID;
					// A separate statement is needed because re-executing a JDBC Statement closes
					// its open ResultSet, which would end the outer order loop.
					ResultSet resultSet2=Params.db_statement2.executeQuery(query2);
					while(resultSet2.next()){
						String supplierName=resultSet2.getString(1);
						String productCategory=resultSet2.getString(2);
						String productDescription=resultSet2.getString(3);
						int casesOrdered=resultSet2.getInt(4);
						int bottlesOrdered=resultSet2.getInt(5);
						float totalCost=resultSet2.getFloat(6);
				        // Each item gets its own row repeating the order's number, date, customer,
				        // reason, cost centre and users; an order with no items writes no row but
				        // is still counted.
				        row=workSheet.createRow(rowId);
		            	setCell(row,(short)0,normalCenterStyle,salesOrderNumber);
		            	setCell(row,(short)1,normalCenterStyle,orderPlacedDate.getText());
		            	setCell(row,(short)2,wrapStyle,customerName);
		            	setCell(row,(short)3,wrapStyle,supplierName);
		            	setCell(row,(short)4,wrapStyle,productCategory);
		            	setCell(row,(short)5,wrapStyle,productDescription);
		            	// The int counts widen to float and go through the numeric setCell
		            	// overload.
		            	setCell(row,(short)6,numberStyle,casesOrdered);
		            	setCell(row,(short)7,numberStyle,bottlesOrdered);
		            	// Total cost is read as a float and shown with the currency style.
		            	setCell(row,(short)8,currencyStyle,totalCost);
		            	setCell(row,(short)9,wrapStyle,reason);
		            	setCell(row,(short)10,wrapStyle,costCentre);
		            	setCell(row,(short)11,wrapStyle,requestedBy);
		            	setCell(row,(short)12,wrapStyle,authorisedBy);
				        rowId++;
					}
					resultSet2.close();
					// Checked after the current order's items are written, so a cancel keeps that
					// order in the sheet but leaves it out of recordCount.
					if(!keepRunning)
						break;
					// Progress advances once per order, matching the order count taken in init.
					recordCount++;
					setProgress();
					// Pauses the worker for a minimal time between orders.
					sleep(0,1);
            	}
            	resultSet.close();
            }catch(SQLException ex){
            	throw new Exception(ex.getMessage()+
            			" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
            }catch(Exception e){
            	// Other exceptions, including interruption of the sleep, pass up to run unchanged.
            	throw e;
            }
            // Widths are in 1/256ths of a character: 3072 gives 12 characters, 12800 gives 50,
            // 10240 gives 40, 7680 gives 30, 2560 gives 10, 5120 gives 20 and 3840 gives 15.
            workSheet.setColumnWidth(0,3072);
            workSheet.setColumnWidth(1,3072);
            workSheet.setColumnWidth(2,12800);
            workSheet.setColumnWidth(3,10240);
            workSheet.setColumnWidth(4,7680);
            workSheet.setColumnWidth(5,12800);
            workSheet.setColumnWidth(6,2560);
            workSheet.setColumnWidth(7,2560);
            workSheet.setColumnWidth(8,2560);
            workSheet.setColumnWidth(9,5120);
            workSheet.setColumnWidth(10,5120);
            workSheet.setColumnWidth(11,3840);
            workSheet.setColumnWidth(12,3840);
            int currentYear=Params.getCurrentDate().get(Calendar.YEAR);
            workSheet.getFooter().setLeft("Copyright Acme Trading Co "+currentYear);
            // Gridlines are hidden on screen, leaving the thin cell borders to mark the cells.
            workSheet.setDisplayGridlines(false);
            // Prints portrait on A4 paper.
            workSheet.getPrintSetup().setLandscape(false);
            workSheet.getPrintSetup().setPaperSize(XSSFPrintSetup.A4_PAPERSIZE);
        }
    }
}
