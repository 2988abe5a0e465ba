/*
 * Builds a dialog that collects purchase-order filters and, on Start, runs a worker thread that
 * writes one spreadsheet row per matching order into an Excel workbook through Apache POI. The
 * filters are which date column to test with its from/to range, a supplier, a shipping company,
 * two invoice-complete flags and a landed flag. The constructor loads supplier and
 * shipping-company names into parallel ID/name vectors before the dialog is built, and the worker
 * later uses those vectors to turn a chosen name back into the ID for its SQL filter. The worker
 * first counts the matching orders so progress can be shown as a percentage. It then runs the same
 * filtered query again, looking up each order's items and stock records to total cases, pallets
 * and RH&D cost. The cancel flag is checked once per written row; when the loop ends, finished or
 * cancelled, the workbook is saved, and it is opened with the desktop's associated application
 * only when the run was not cancelled.
 */
package com.welrira.hsl;

import com.welrira.textfields.AutoCompleteComboBox;
import com.welrira.textfields.LightDateField;
import com.welrira.utils.EscapeDialog;
import com.standbysoft.component.date.swing.JDatePicker;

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
import javax.swing.JComboBox;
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

public class ExportPurchaseOrderDetailToExcel
{
	/**
	 * Used in three places: as the dialog title, as the text of the merged heading cell at the top
	 * of the sheet, and as the name passed to Params.getReportFile to choose the output file.
	 */
	private String reportTitle = "Purchase Order Detail Report" ;
	/**
	 * Total of matching purchase orders, set by the count query in init() and used as the
	 * denominator in setProgress(). init() throws before any row is written when this stays 0, so
	 * setProgress() never divides by 0. It must come from the same filters as the row query, or
	 * the percentage will not track the rows written.
	 */
	private int numberOfRecords = 0 ;
	/**
	 * Rows written so far. It is incremented once per row, and only while the run has not been
	 * cancelled; setProgress() divides it by numberOfRecords.
	 */
	private int recordCount = 0 ;

	/**
	 * Built once by createDialog(). The worker thread disposes it at the end of a run that returns
	 * normally, and a cancelled run counts as returning normally.
	 */
	private EscapeDialog dialog ;
	private JProgressBar progressBar ;
	private JLabel progressLabel ;
	/**
	 * Choices for which purchase-order date column the from/to range is tested against. The
	 * dateValue_ constants below are indexes into this array, and the SQL builders compare them
	 * with the combo box's selected index rather than its text.
	 */
	public final static String[] dateValues = {"Placed" , "Collected" , "Expected delivery" , "Delivered" , "Landed"} ;
	/**
	 * Index 0 filters on PlacedWithSupplierDate, 1 on CollectedByShippingCoDate, 2 on
	 * ExpectedDeliveryDate, 3 on DeliveredToWarehouseDate and 4 on LandedAtWarehouseDate.
	 * Reordering dateValues without changing these constants would filter on a different column
	 * from the one the user picked.
	 */
	public final static int dateValue_PLACED= 0 ;
	public final static int dateValue_COLLECTED = 1 ;
	public final static int dateValue_EXPECTED = 2 ;
	public final static int dateValue_DELIVERED = 3 ;
	public final static int dateValue_LANDED = 4 ;
	/**
	 * Three-state choices for the flag filters. Index 0 is the blank entry and means no filter, so
	 * the SQL builders add a condition only when the selected index is above 0.
	 */
	public final static String[] booleanValues = {"" , "Yes" , "No"} ;
	/**
	 * Index 1 maps to 'T' for the two invoice-complete columns and to a non-null
	 * LandedAtWarehouseDate for the landed filter. Index 2 maps to 'F' and to a null date.
	 */
	public final static int booleanValue_YES = 1 ;
	public final static int booleanValue_NO = 2 ;
	public final static String booleanValue_YES_VAL = "Yes" ;
	public final static String booleanValue_NO_VAL = "No" ;
	/**
	 * Its selected index, not its text, picks the date column, so the order of its items must
	 * match the dateValue_ constants.
	 */
	private JComboBox dateValueParam = new JComboBox(dateValues) ;
	private JDatePicker dateFromParam ;
	private JDatePicker dateToParam ;
	/**
	 * Both company combo boxes receive their name lists in getSuppliers() and
	 * getShippingCompanies(). Their first entry is the blank name, and selecting index 0 means no
	 * filter on that company.
	 */
	private AutoCompleteComboBox supplierParam = new AutoCompleteComboBox(new Vector()) ;
	private AutoCompleteComboBox shippingCompanyParam = new AutoCompleteComboBox(new Vector()) ;
	/**
	 * Each flag filter starts on the blank entry at index 0, which adds no condition to either
	 * query.
	 */
	private JComboBox supplierInvoiceComplete = new JComboBox(booleanValues) ;
	private JComboBox transportInvoiceComplete = new JComboBox(booleanValues) ;
	private JComboBox landed = new JComboBox(booleanValues) ;
	private JButton start = new JButton("Start") ;
	private JButton cancel = new JButton("Cancel") ;
	/**
	 * Set by createFile() from Params.getReportFile before the workbook is written.
	 * exportComplete() reads it again to open the finished file.
	 */
	private File exportFile = null ;

	/**
	 * Null until Start passes validation. Each Start creates a new thread and stores it here
	 * before starting it, and both the Cancel button and the window listener call cancel() on
	 * whichever thread is stored.
	 */
	private WriteFileThread writeFileThread = null ;

	/**
	 * Parallel lists: supplierIDs.elementAt(i) is the ID of supplierNames.elementAt(i). Index 0 of
	 * both holds the blank entry (ID 0, name "") added before the database rows, which lines up
	 * with the combo box's blank first choice.
	 */
	private Vector<Integer> supplierIDs = new Vector<Integer>() ;
	private Vector<String> supplierNames = new Vector<String>() ;
	/**
	 * Same parallel layout as the supplier lists, with the blank entry at index 0 holding ID 0.
	 */
	private Vector<Integer> shippingCompanyIDs = new Vector<Integer>() ;
	private Vector<String> shippingCompanyNames = new Vector<String>() ;

	/**
	 *Constructor.
	 */
	public ExportPurchaseOrderDetailToExcel()
	{
		//Get the lists of suppliers and shipping companies
		try
		{
			// Both lists are loaded before createDialog() because each loader also hands its name
			// list to a combo box. If getSuppliers() throws, getShippingCompanies() is not
			// reached. In either case the error text is shown and the dialog is still built.
			this.getSuppliers() ;
			this.getShippingCompanies() ;
		}

		catch(Exception ex)
		{
			JOptionPane.showMessageDialog(Params.frame , ex.getMessage() , "Error" , JOptionPane.ERROR_MESSAGE) ;
		}

		//Build the dialog
		this.createDialog() ;
	}

	/**
	 *Build the dialog.
	 */
	private void createDialog()
	{
		//Create the dialog
		this.dialog = new EscapeDialog(Params.frame , this.reportTitle , true) ;
		// Closing the window while an export runs only clears the worker's flag. The worker then
		// finishes the row it is on, writes the partial workbook and disposes the dialog itself.
		// Both the closing and the closed events call cancel(), and calling it more than once only
		// sets the same flag again.
		this.dialog.addWindowListener
		(
			new WindowAdapter()
			{
				public void windowClosing(WindowEvent e)
				{
					if(ExportPurchaseOrderDetailToExcel.this.writeFileThread != null)
					{
						ExportPurchaseOrderDetailToExcel.this.writeFileThread.cancel() ;
					}
				}

				// This event also fires after the worker disposes the dialog at the end of a run;
				// cancel() then clears the flag of a thread that has already finished writing.
				public void windowClosed(WindowEvent e)
				{
					if(ExportPurchaseOrderDetailToExcel.this.writeFileThread != null)
					{
						ExportPurchaseOrderDetailToExcel.this.writeFileThread.cancel() ;
					}
				}
			}
		) ;

		//Create the parameters fields
		this.dateValueParam.setPreferredSize(new Dimension(120 , 20)) ;

		// Both pickers are subclassed so that a partly entered date is completed before the edit
		// is committed. When the model reports the month or the year as unset, that field is taken
		// from Params.getCurrentDate(). For example, an entry with only a day of 14 set commits as
		// the 14th of the current month and year. An exception from filling a field is swallowed,
		// leaving the value to super.commitEdit().
		this.dateFromParam =
			new JDatePicker()
			{
				public void commitEdit()
				{
					// Month and year are tested separately, so a year the user gave is kept when
					// only the month is missing.
					if(!this.dateModel.isSet(Calendar.MONTH)) try
					{
						this.dateModel.set(Calendar.MONTH , Params.getCurrentDate().get(Calendar.MONTH)) ;
					}

					catch(Exception ex)
					{
					}

					if(!this.dateModel.isSet(Calendar.YEAR)) try
					{
						this.dateModel.set(Calendar.YEAR , Params.getCurrentDate().get(Calendar.YEAR)) ;
					}

					catch(Exception ex)
					{
					}

					// Called after the defaults are filled so the committed date includes them.
					super.commitEdit() ;
				}
			} ;
		this.dateFromParam.setPreferredSize(new Dimension(110 , 20)) ;
		this.dateFromParam.setEditable(true) ;
		// Both pickers start with no date, and checkMand() refuses to start an export until each
		// has one.
		this.dateFromParam.setSelectedDate(null) ;

		// Same completion rule as the from-date picker, repeated for the to date.
		this.dateToParam =
			new JDatePicker()
			{
				public void commitEdit()
				{
					if(!this.dateModel.isSet(Calendar.MONTH)) try
					{
						this.dateModel.set(Calendar.MONTH , Params.getCurrentDate().get(Calendar.MONTH)) ;
					}

					catch(Exception ex)
					{
					}

					if(!this.dateModel.isSet(Calendar.YEAR)) try
					{
						this.dateModel.set(Calendar.YEAR , Params.getCurrentDate().get(Calendar.YEAR)) ;
					}

					catch(Exception ex)
					{
					}

					super.commitEdit() ;
				}
			} ;
		this.dateToParam.setPreferredSize(new Dimension(110 , 20)) ;
		this.dateToParam.setEditable(true) ;
		this.dateToParam.setSelectedDate(null) ;

		// The selected text is later matched against supplierNames to find the ID used in the
		// query. getSupplierID returns 0 for text that equals none of the loaded names.
		this.supplierParam.setEditable(true) ;
		this.supplierParam.setBackground(Color.white) ;
		this.supplierParam.setStrict(true) ;

		this.shippingCompanyParam.setEditable(true) ;
		this.shippingCompanyParam.setBackground(Color.white) ;
		this.shippingCompanyParam.setStrict(true) ;

		this.supplierInvoiceComplete.setPreferredSize(new Dimension(50 , 20)) ;
		this.transportInvoiceComplete.setPreferredSize(new Dimension(50 , 20)) ;
		this.landed.setPreferredSize(new Dimension(50 , 20)) ;

		//Create the progress bar
		this.progressBar = new JProgressBar(JProgressBar.HORIZONTAL , 0 , 100) ;
		// The bar runs from 0 to 100 and shows the rounded percentage text that setProgress()
		// sets.
		this.progressBar.setPreferredSize(new Dimension(450 , 25)) ;
		this.progressBar.setStringPainted(true) ;
		// A single space rather than empty text gives the label a text height when the dialog is
		// packed, before any progress text arrives.
		this.progressLabel = new JLabel(" ") ;
		this.progressLabel.setFont(this.progressLabel.getFont().deriveFont(Font.PLAIN)) ;
		this.progressLabel.setForeground(Color.black) ;

		//Add action listeners
		this.start.addActionListener
		(
			new ActionListener()
			{
				// Validation runs before the buttons change, so a missing date goes straight to
				// the catch block, which leaves Start enabled, Cancel disabled and shows the
				// message. On success, the new WriteFileThread is stored in writeFileThread before
				// it starts, so Cancel and the window listener reach the running thread.
				public void actionPerformed(ActionEvent ae)
				{
					try
					{
						//Check mandatory fields
						ExportPurchaseOrderDetailToExcel.this.checkMand() ;

						//Disable ourself
						ExportPurchaseOrderDetailToExcel.this.start.setEnabled(false) ;

						//Enable cancel button
						ExportPurchaseOrderDetailToExcel.this.cancel.setEnabled(true) ;

						//Start write file thread
						ExportPurchaseOrderDetailToExcel.this.writeFileThread = new WriteFileThread() ;
						ExportPurchaseOrderDetailToExcel.this.writeFileThread.start() ;
					}

					catch(Exception ex)
					{
						//Enable ourself
						ExportPurchaseOrderDetailToExcel.this.start.setEnabled(true) ;

						//Disable cancel button
						ExportPurchaseOrderDetailToExcel.this.cancel.setEnabled(false) ;

						//Advise the user
						JOptionPane.showMessageDialog(Params.frame , ex.getMessage() , "Error" , JOptionPane.ERROR_MESSAGE) ;
					}
				}
			}
		) ;
		// Cancel stays disabled until the Start handler has created a worker, so writeFileThread
		// is already set whenever this listener can fire.
		this.cancel.setEnabled(false) ;
		this.cancel.addActionListener
		(
			new ActionListener()
			{
				public void actionPerformed(ActionEvent ae)
				{
					// Only sets the worker's flag. The worker notices it after finishing the row
					// it is writing.
					ExportPurchaseOrderDetailToExcel.this.writeFileThread.cancel() ;
				}
			}
		) ;

		//Build the parameter panels
		JPanel dateValuePanel = new JPanel() ;
		// Each field sits in its own left-aligned FlowLayout panel. FlowLayout keeps the field at
		// its preferred size, whereas a component placed directly in a GridLayout cell is
		// stretched to fill the cell.
		dateValuePanel.setLayout(new FlowLayout(FlowLayout.LEFT , 5 , 0)) ;
		dateValuePanel.add(this.dateValueParam) ;
		JPanel datePanel = new JPanel() ;
		datePanel.setLayout(new FlowLayout(FlowLayout.LEFT , 5 , 0)) ;
		datePanel.add(this.dateFromParam) ;
		datePanel.add(new JLabel("  To: ")) ;
		datePanel.add(this.dateToParam) ;
		JPanel supplierPanel = new JPanel() ;
		supplierPanel.setLayout(new FlowLayout(FlowLayout.LEFT , 5 , 0)) ;
		supplierPanel.add(this.supplierParam) ;
		JPanel shippingCompanyPanel = new JPanel() ;
		shippingCompanyPanel.setLayout(new FlowLayout(FlowLayout.LEFT , 5 , 0)) ;
		shippingCompanyPanel.add(this.shippingCompanyParam) ;
		JPanel supplierInvoiceCompletePanel = new JPanel() ;
		supplierInvoiceCompletePanel.setLayout(new FlowLayout(FlowLayout.LEFT , 5 , 0)) ;
		supplierInvoiceCompletePanel.add(this.supplierInvoiceComplete) ;
		JPanel transportInvoiceCompletePanel = new JPanel() ;
		transportInvoiceCompletePanel.setLayout(new FlowLayout(FlowLayout.LEFT , 5 , 0)) ;
		transportInvoiceCompletePanel.add(this.transportInvoiceComplete) ;
		JPanel landedPanel = new JPanel() ;
		landedPanel.setLayout(new FlowLayout(FlowLayout.LEFT , 5 , 0)) ;
		landedPanel.add(this.landed) ;
		JPanel labelsPanel = new JPanel() ;
		// Labels and fields are two separate seven-row grids placed side by side, so the nth label
		// must stay in the same position as the nth panel added to fieldsPanel. The to-date picker
		// shares the second row with the from-date picker and has no label of its own.
		labelsPanel.setLayout(new GridLayout(7 , 0 , 0 , 7)) ;
		labelsPanel.add(new JLabel("Date value: ")) ;
		labelsPanel.add(new JLabel("Date from: ")) ;
		labelsPanel.add(new JLabel("Supplier: ")) ;
		labelsPanel.add(new JLabel("Shipping company: ")) ;
		labelsPanel.add(new JLabel("Supplier invoice complete: ")) ;
		labelsPanel.add(new JLabel("Transport invoice complete: ")) ;
		labelsPanel.add(new JLabel("Landed: ")) ;
		JPanel fieldsPanel = new JPanel() ;
		fieldsPanel.setLayout(new GridLayout(7 , 0 , 0 , 3)) ;
		fieldsPanel.add(dateValuePanel) ;
		fieldsPanel.add(datePanel) ;
		fieldsPanel.add(supplierPanel) ;
		fieldsPanel.add(shippingCompanyPanel) ;
		fieldsPanel.add(supplierInvoiceCompletePanel) ;
		fieldsPanel.add(transportInvoiceCompletePanel) ;
		fieldsPanel.add(landedPanel) ;
		JPanel paramPanel = new JPanel() ;
		paramPanel.setLayout(new FlowLayout(FlowLayout.LEFT , 0 , 0)) ;
		paramPanel.add(labelsPanel) ;
		paramPanel.add(fieldsPanel) ;

		//Build the progress panels
		JPanel progressPanel = new JPanel() ;
		progressPanel.setLayout(new FlowLayout(FlowLayout.LEFT , 5 , 5)) ;
		progressPanel.add(this.progressBar) ;
		JPanel labelPanel = new JPanel() ;
		labelPanel.setLayout(new FlowLayout(FlowLayout.LEFT , 0 , 0)) ;
		labelPanel.add(this.progressLabel) ;

		//Create everything box
		Box detailBox = Box.createVerticalBox() ;

		//Create horizontal boxes
		Box paramBox = Box.createHorizontalBox() ;
		Box progressBox = Box.createHorizontalBox() ;
		Box labelBox = Box.createHorizontalBox() ;

		//Add everything to the horizontal boxes
		paramBox.add(paramPanel) ;
		progressBox.add(progressPanel) ;
		labelBox.add(labelPanel) ;

		//Add the horizontal boxes to the everything box
		detailBox.add(Box.createVerticalStrut(10)) ;
		detailBox.add(paramBox) ;
		detailBox.add(Box.createVerticalStrut(10)) ;
		detailBox.add(progressBox) ;
		detailBox.add(Box.createVerticalStrut(10)) ;
		detailBox.add(labelBox) ;

		//Give the everything panel a bit of margin
		detailBox.setBorder(new EmptyBorder(5 , 5 , 0 , 5)) ;

		//Create control panel
		JPanel controlPanel = new JPanel() ;
		// GridLayout gives both cells the same size, so Start sits above Cancel at equal width.
		controlPanel.setLayout(new GridLayout(2 , 0 , 0 , 10)) ;
		controlPanel.add(this.start) ;
		controlPanel.add(this.cancel) ;
		// The large top inset pushes the two buttons down the east side, beside the lower part of
		// the form.
		controlPanel.setBorder(new EmptyBorder(155 , 0 , 40 , 5)) ;

		//Add detail and control panels to dialog
		this.dialog.getContentPane().add(detailBox , "Center") ;
		this.dialog.getContentPane().add(controlPanel , "East") ;

		//Now pack
		this.dialog.pack() ;

		//Check the dimensions do not exceed the screen size
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize() ;
		// If the packed dialog is taller than the screen, the height used for centring is halved.
		// For example, a 1200-pixel dialog on a 1080-pixel screen is placed as if it were 540
		// high, at y = (1080 - 540) / 2 = 270. The width is capped at the screen width. These
		// values only feed setLocation; the dialog is not resized from them.
		Dimension dialogSize = this.dialog.getSize() ;
		if(dialogSize.height > screenSize.height) dialogSize.height = screenSize.height / 2 ;
		if(dialogSize.width > screenSize.width) dialogSize.width = screenSize.width ;

		//Set its location centered on the screen
		this.dialog.setLocation((screenSize.width - dialogSize.width) / 2 , (screenSize.height - dialogSize.height) / 2) ;

		//Show it!
		this.dialog.setVisible(true) ;
	}

	/**
	 *Read out the suppliers from the supplier table and store them.
	 */
	private void getSuppliers() throws Exception
	{
		//Clear the current list of suppliers and add a blank entry
		this.supplierIDs.removeAllElements() ;
		// Both lists are cleared together so they stay parallel. The blank entry with ID 0 is
		// added ahead of the database rows so that index 0 lines up with the combo box's empty
		// choice. Only rows with SupplierType 1 and Inactive 'F' are loaded, ordered by name; each
		// name is trimmed, and a null name is stored as null.
		this.supplierNames.removeAllElements() ;
		this.supplierIDs.addElement(new Integer(0)) ;
		this.supplierNames.addElement("") ;
		int supplierID ;
		String supplierName ;

		//Create a query
		String query =
			" select ID,\t Name" +
			" from\t tblSupplier" +
			" where  SupplierType = 1 and" +
			"    Inactive = 'F'" +
			" order by Name" ;

		//Get all the suppliers
		try
		{
			ResultSet resultSet = Params.db_statement.executeQuery(query) ;

			//Collect all the supplier IDs & names
			while(resultSet.next())
			{
				supplierID = resultSet.getInt(1) ;
				supplierName = resultSet.getString(2) ;
				if(supplierName != null) supplierName = supplierName.trim() ;

				//Store the supplier details
				this.supplierIDs.addElement(new Integer(supplierID)) ;
				this.supplierNames.addElement(supplierName) ;
			}

			//Close the result set
			resultSet.close() ;
		}

		catch(SQLException ex)
		{
			// SQL errors are rethrown as plain Exceptions whose message joins the driver message,
			// the SQL state in brackets and the vendor error code. The constructor shows this text
			// to the user.
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode()) ;
		}

		//Set the data list into the combo box
		this.supplierParam.setDataList(this.supplierNames) ;

		//Set the default combo box size
		this.supplierParam.setPreferredSize(new Dimension(300 , 20)) ;
	}

	/**
	 *Return a supplier's ID given its name.
	 *@param supplierName Supplier name
	 *@return               Supplier ID
	 */
	private int getSupplierID(String supplierName)
	{
		// Linear scan for the first exact, case-sensitive name match. With duplicate names, the
		// first in list order wins, which is the first row returned by the name-ordered query. No
		// match returns 0, the same ID as the blank entry; the blank name itself matches "" at
		// index 0 and also gives 0.
		int supplierID = 0 ;
		for(int i = 0;i < this.supplierNames.size();++i)
		{
			if(supplierName.equals((String) this.supplierNames.elementAt(i)))
			{
				supplierID = this.supplierIDs.elementAt(i).intValue() ;
				break ;
			}
		}

		return(supplierID) ;
	}

	/**
	 *Get a shipping company's ID given its name.
	 *@param shippingCompanyName    Shipping company name
	 *@return                                         Shipping company ID
	 */
	private int getShippingCompanyID(String shippingCompanyName)
	{
		// Vector.indexOf compares with equals and returns the first matching index, or -1 when
		// nothing matches. A result of -1 leaves the default of 0. The Integer is unboxed to int
		// on return.
		Integer shippingCompanyID = new Integer(0) ;

		int i = this.shippingCompanyNames.indexOf(shippingCompanyName) ;
		if(i >= 0) shippingCompanyID = this.shippingCompanyIDs.elementAt(i) ;

		return(shippingCompanyID) ;
	}

	/**
	 *Read out the shippingCompanies from the shippingCompany table and store them.
	 */
	private void getShippingCompanies() throws Exception
	{
		//Clear the current list of shippingCompanies and add a blank entry
		this.shippingCompanyIDs.removeAllElements() ;
		// Same load pattern as getSuppliers(), but every row of tblShippingCompany is taken, with
		// no type or inactive filter.
		this.shippingCompanyNames.removeAllElements() ;
		this.shippingCompanyIDs.addElement(new Integer(0)) ;
		this.shippingCompanyNames.addElement("") ;
		int shippingCompanyID ;
		String shippingCompanyName ;

		//Create a query
		String query =
			" select ID,\t Name" +
			" from\t tblShippingCompany" +
			" order by Name" ;

		//Get all the shippingCompanies
		try
		{
			ResultSet resultSet = Params.db_statement.executeQuery(query) ;

			//Collect all the shippingCompany IDs & names
			while(resultSet.next())
			{
				shippingCompanyID = resultSet.getInt(1) ;
				shippingCompanyName = resultSet.getString(2) ;
				if(shippingCompanyName != null) shippingCompanyName = shippingCompanyName.trim() ;

				//Store the shippingCompany details
				this.shippingCompanyIDs.addElement(new Integer(shippingCompanyID)) ;
				this.shippingCompanyNames.addElement(shippingCompanyName) ;
			}

			//Close the result set
			resultSet.close() ;
		}

		catch(SQLException ex)
		{
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode()) ;
		}

		//Set the data list into the combo box
		this.shippingCompanyParam.setDataList(this.shippingCompanyNames) ;

		//Set the default combo box size
		this.shippingCompanyParam.setPreferredSize(new Dimension(300 , 20)) ;
	}

	/**
	 *Check all mandatory fields have been entered.
	 */
	private void checkMand() throws Exception
	{
		// Only the two dates are mandatory. Focus moves to the first empty picker, and the
		// exception message becomes the error that the Start handler shows. A from date later than
		// the to date passes this check; between then matches no rows, and init() reports that no
		// matching records were found.
		if(this.dateFromParam.getSelectedDate() == null)
		{
			this.dateFromParam.requestFocus() ;
			throw new Exception("Enter a from date") ;
		}

		if(this.dateToParam.getSelectedDate() == null)
		{
			this.dateToParam.requestFocus() ;
			throw new Exception("Enter a to date") ;
		}
	}

	/**
	 *Update and display the export progress.
	 */
	private void setProgress()
	{
		//Set progress bar value
		Double progressPct = new Double(Math.round(((double) this.recordCount / (double) this.numberOfRecords) * 100)) ;
		// Rounds the share done to a whole percentage. For example, 3 of 8 rows gives 0.375 × 100
		// = 37.5, rounded to 38 and shown as "38%". The label shows both counts in the default
		// locale's number format, such as 1,234 with a grouping separator. The worker thread calls
		// this after every counted row.
		int progress = progressPct.intValue() ;
		this.progressBar.setValue(progress) ;
		this.progressBar.setString(progress + "%") ;

		//Update the label
		NumberFormat numberFormat = NumberFormat.getInstance() ;
		this.progressLabel.setText("    " + numberFormat.format(this.recordCount) + " records exported [out of " + numberFormat.format(this.numberOfRecords) + "]") ;
	}

	/**
	 *Called when the export completes.
	 */
	private void exportComplete()
	{
		// The worker calls this only when the run was not cancelled, after the output stream is
		// closed. Desktop.open hands the file to the application the desktop associates with it,
		// and any failure is shown in an error dialog.
		try
		{
			//Open the file with its associated application
			Desktop.open(this.exportFile) ;
		}

		catch(Exception ex)
		{
			JOptionPane.showMessageDialog(Params.frame , ex.getMessage() , "Error" , JOptionPane.ERROR_MESSAGE) ;
		}
	}

	/**
	 *Called when the thread throws an exception.
	 *@param exceptionMessage Exception message
	 *@param exceptionTitle     Exception title
	 */
	public void threadException(String exceptionMessage , String exceptionTitle)
	{
		// The worker calls this from its own thread, so the message dialog is posted to the Swing
		// event queue with invokeLater instead of being shown directly. The two parameters are
		// captured by the anonymous Runnable.
		EventQueue.invokeLater
		(
			new Runnable()
			{
				public void run()
				{
					JOptionPane.showMessageDialog(Params.frame , exceptionMessage , exceptionTitle , JOptionPane.ERROR_MESSAGE) ;
				}
			}
		) ;
	}

	//*******************************************************************************************************************************
	//*                                                        W R I T E  F I L E  T H R E A D                                                        *
	//*******************************************************************************************************************************
	class WriteFileThread extends Thread
	{
		/**
		 * Cleared by cancel() from the Swing side and read once per row in createFile(). When it
		 * is false, the row loop breaks, the partial workbook is still written, and
		 * exportComplete() is skipped.
		 */
		private boolean keepRunning = true ;

		//XLS file variables
		private XSSFWorkbook workBook = null ;
		/**
		 * The workbook, sheet, current row, fonts and styles are all created per run in
		 * createFile() and setCellStyles(). They must exist before any setCell call, because every
		 * cell is given one of these styles.
		 */
		private XSSFSheet workSheet = null ;
		private XSSFRow row = null ;
		private XSSFFont titleFont = null ;
		private XSSFFont normalFont = null ;
		private XSSFFont boldFont = null ;
		private XSSFCellStyle titleStyle = null ;
		private XSSFCellStyle titleCenterStyle = null ;
		private XSSFCellStyle normalStyle = null ;
		private XSSFCellStyle normalCenterStyle = null ;
		private XSSFCellStyle normalRightStyle = null ;
		private XSSFCellStyle boldRightStyle = null ;
		private XSSFCellStyle wrapStyle = null ;
		private XSSFCellStyle amountStyle = null ;
		/**
		 * Amount styles with a currency symbol prefixed to the number format. Each row picks one
		 * by comparing the currency symbol read from the database with these three characters
		 * exactly.
		 */
		private XSSFCellStyle amountStyle£ = null ;
		private XSSFCellStyle amountStyle$ = null ;
		private XSSFCellStyle amountStyle€ = null ;
		private XSSFCellStyle numberStyle = null ;
		private XSSFCellStyle boldNumberStyle = null ;
		private XSSFCellStyle boldAmountStyle = null ;
		private XSSFCellStyle percentStyle = null ;

		/**
		 *Main thread routine.
		 */
		public void run()
		{
			// init() must run before createFile(). It counts the matching rows for the progress
			// bar and throws "No matching records found" when there are none, so no file is chosen
			// or written. Any exception re-enables Start, disables Cancel and reports the message
			// through threadException(). The dialog is disposed only when both steps return
			// normally, which includes a cancelled run.
			try
			{
				//Initialise the report
				this.init() ;

				//Create the transaction export file
				this.createFile() ;

				//Close the dialog
				ExportPurchaseOrderDetailToExcel.this.dialog.dispose() ;
			}

			catch(Exception e)
			{
				//Enable start button
				ExportPurchaseOrderDetailToExcel.this.start.setEnabled(true) ;

				//Disable cancel button
				ExportPurchaseOrderDetailToExcel.this.cancel.setEnabled(false) ;

				//Advise the user
				ExportPurchaseOrderDetailToExcel.this.threadException(e.getMessage() , "Error") ;
			}
		}

		/**
		 *Cancel ourself.
		 */
		public void cancel()
		{
			// Only clears the flag. The thread is not interrupted, and it stops at its next
			// per-row check.
			this.keepRunning = false ;
		}

		//*****************************
		//*              F I L E              *
		//*****************************

		/**
		 *Set a text cell value in the worksheet.
		 */
		private XSSFCell setCell(XSSFRow row , short column , XSSFCellStyle style , String value)
		{
			// Every writer creates the cell itself and applies the given style, so each column
			// written gets exactly that style, including the empty header cells under merged
			// spans.
			XSSFCell cell = row.createCell(column) ;
			cell.setCellValue(new XSSFRichTextString(value)) ;
			cell.setCellStyle(style) ;

			return(cell) ;
		}

		/**
		 *Set a numeric cell value in the worksheet.
		 */
		private XSSFCell setCell(XSSFRow row , short column , XSSFCellStyle style , float value)
		{
			// Numeric overload. Integer totals such as case counts also land here by widening to
			// float; a float holds whole numbers exactly up to 16,777,216. The float is widened to
			// double for POI, and the value is stored as a number, so the style's data format
			// decides how it is displayed.
			XSSFCell cell = row.createCell(column) ;
			cell.setCellValue((double) value) ;
			cell.setCellStyle(style) ;

			return(cell) ;
		}

		/**
		 *Set a boolean value in the worksheet.
		 */
		private XSSFCell setCell(XSSFRow row , short column , XSSFCellStyle style , boolean value)
		{
			XSSFCell cell = row.createCell(column) ;
			cell.setCellValue(value) ;
			cell.setCellStyle(style) ;

			return(cell) ;
		}

		/**
		 *Set a cell formula.
		 */
		private XSSFCell setCellFormula(XSSFRow row , short column , XSSFCellStyle style , String formula)
		{
			XSSFCell cell = row.createCell(column) ;
			cell.setCellFormula(formula) ;
			cell.setCellStyle(style) ;

			return(cell) ;
		}

		/**
		 *Set the worksheet cell styles.
		 *@param amountFormat Format to use for money amounts
		 */
		private void setCellStyles(String amountFormat)
		{
			// Builds every style from the fonts created in createFile(), so it must run after
			// them. All styles carry thin borders on four sides and differ only in font,
			// alignment, wrapping and number format. amountFormat is the base pattern, and the
			// currency styles put a symbol in front of it: with "#,##0.00", 1234.5 shows as
			// £1,234.50 in amountStyle£. getFormat returns the pattern's index in the workbook,
			// adding the pattern when it is new.
			XSSFDataFormat amntFormat = this.workBook.createDataFormat() ;
			XSSFDataFormat pctFormat = this.workBook.createDataFormat() ;

			//Title style
			this.titleStyle = this.workBook.createCellStyle() ;
			this.titleStyle.setFont(this.titleFont) ;
			this.titleStyle.setWrapText(true) ;
			this.titleStyle.setBorderTop(XSSFCellStyle.BORDER_THIN) ;
			this.titleStyle.setBorderBottom(XSSFCellStyle.BORDER_THIN) ;
			this.titleStyle.setBorderLeft(XSSFCellStyle.BORDER_THIN) ;
			this.titleStyle.setBorderRight(XSSFCellStyle.BORDER_THIN) ;

			//Title centered style
			this.titleCenterStyle = this.workBook.createCellStyle() ;
			this.titleCenterStyle.setFont(this.titleFont) ;
			this.titleCenterStyle.setWrapText(true) ;
			this.titleCenterStyle.setBorderTop(XSSFCellStyle.BORDER_THIN) ;
			this.titleCenterStyle.setBorderBottom(XSSFCellStyle.BORDER_THIN) ;
			this.titleCenterStyle.setBorderLeft(XSSFCellStyle.BORDER_THIN) ;
			this.titleCenterStyle.setBorderRight(XSSFCellStyle.BORDER_THIN) ;
			this.titleCenterStyle.setAlignment(XSSFCellStyle.ALIGN_CENTER) ;

			//Normal style
			this.normalStyle = this.workBook.createCellStyle() ;
			this.normalStyle.setFont(this.normalFont) ;
			this.normalStyle.setBorderTop(XSSFCellStyle.BORDER_THIN) ;
			this.normalStyle.setBorderBottom(XSSFCellStyle.BORDER_THIN) ;
			this.normalStyle.setBorderLeft(XSSFCellStyle.BORDER_THIN) ;
			this.normalStyle.setBorderRight(XSSFCellStyle.BORDER_THIN) ;
			this.normalStyle.setVerticalAlignment(XSSFCellStyle.VERTICAL_TOP) ;

			//Normal style (centered)
			this.normalCenterStyle = this.workBook.createCellStyle() ;
			this.normalCenterStyle.setFont(this.normalFont) ;
			this.normalCenterStyle.setBorderTop(XSSFCellStyle.BORDER_THIN) ;
			this.normalCenterStyle.setBorderBottom(XSSFCellStyle.BORDER_THIN) ;
			this.normalCenterStyle.setBorderLeft(XSSFCellStyle.BORDER_THIN) ;
			this.normalCenterStyle.setBorderRight(XSSFCellStyle.BORDER_THIN) ;
			this.normalCenterStyle.setAlignment(XSSFCellStyle.ALIGN_CENTER) ;
			this.normalCenterStyle.setVerticalAlignment(XSSFCellStyle.VERTICAL_TOP) ;

			//Normal style (right)
			this.normalRightStyle = this.workBook.createCellStyle() ;
			this.normalRightStyle.setFont(this.normalFont) ;
			this.normalRightStyle.setBorderTop(XSSFCellStyle.BORDER_THIN) ;
			this.normalRightStyle.setBorderBottom(XSSFCellStyle.BORDER_THIN) ;
			this.normalRightStyle.setBorderLeft(XSSFCellStyle.BORDER_THIN) ;
			this.normalRightStyle.setBorderRight(XSSFCellStyle.BORDER_THIN) ;
			this.normalRightStyle.setAlignment(XSSFCellStyle.ALIGN_RIGHT) ;
			this.normalRightStyle.setVerticalAlignment(XSSFCellStyle.VERTICAL_TOP) ;

			//Bold style (right)
			this.boldRightStyle = this.workBook.createCellStyle() ;
			this.boldRightStyle.setFont(this.boldFont) ;
			this.boldRightStyle.setBorderTop(XSSFCellStyle.BORDER_THIN) ;
			this.boldRightStyle.setBorderBottom(XSSFCellStyle.BORDER_THIN) ;
			this.boldRightStyle.setBorderLeft(XSSFCellStyle.BORDER_THIN) ;
			this.boldRightStyle.setBorderRight(XSSFCellStyle.BORDER_THIN) ;
			this.boldRightStyle.setAlignment(XSSFCellStyle.ALIGN_RIGHT) ;
			this.boldRightStyle.setVerticalAlignment(XSSFCellStyle.VERTICAL_TOP) ;

			//Wrapped style
			this.wrapStyle = this.workBook.createCellStyle() ;
			this.wrapStyle.setFont(this.normalFont) ;
			this.wrapStyle.setWrapText(true) ;
			this.wrapStyle.setBorderTop(XSSFCellStyle.BORDER_THIN) ;
			this.wrapStyle.setBorderBottom(XSSFCellStyle.BORDER_THIN) ;
			this.wrapStyle.setBorderLeft(XSSFCellStyle.BORDER_THIN) ;
			this.wrapStyle.setBorderRight(XSSFCellStyle.BORDER_THIN) ;
			this.wrapStyle.setVerticalAlignment(XSSFCellStyle.VERTICAL_TOP) ;

			//Amount style
			this.amountStyle = this.workBook.createCellStyle() ;
			this.amountStyle.setFont(this.normalFont) ;
			this.amountStyle.setDataFormat(amntFormat.getFormat(amountFormat)) ;
			this.amountStyle.setBorderTop(XSSFCellStyle.BORDER_THIN) ;
			this.amountStyle.setBorderBottom(XSSFCellStyle.BORDER_THIN) ;
			this.amountStyle.setBorderLeft(XSSFCellStyle.BORDER_THIN) ;
			this.amountStyle.setBorderRight(XSSFCellStyle.BORDER_THIN) ;
			this.amountStyle.setVerticalAlignment(XSSFCellStyle.VERTICAL_TOP) ;

			//Amount style (£)
			this.amountStyle£ = this.workBook.createCellStyle() ;
			this.amountStyle£.setFont(this.normalFont) ;
			this.amountStyle£.setDataFormat(amntFormat.getFormat("£" + amountFormat)) ;
			this.amountStyle£.setBorderTop(XSSFCellStyle.BORDER_THIN) ;
			this.amountStyle£.setBorderBottom(XSSFCellStyle.BORDER_THIN) ;
			this.amountStyle£.setBorderLeft(XSSFCellStyle.BORDER_THIN) ;
			this.amountStyle£.setBorderRight(XSSFCellStyle.BORDER_THIN) ;
			this.amountStyle£.setVerticalAlignment(XSSFCellStyle.VERTICAL_TOP) ;

			//Amount style ($)
			this.amountStyle$ = this.workBook.createCellStyle() ;
			this.amountStyle$.setFont(this.normalFont) ;
			this.amountStyle$.setDataFormat(amntFormat.getFormat("$" + amountFormat)) ;
			this.amountStyle$.setBorderTop(XSSFCellStyle.BORDER_THIN) ;
			this.amountStyle$.setBorderBottom(XSSFCellStyle.BORDER_THIN) ;
			this.amountStyle$.setBorderLeft(XSSFCellStyle.BORDER_THIN) ;
			this.amountStyle$.setBorderRight(XSSFCellStyle.BORDER_THIN) ;
			this.amountStyle$.setVerticalAlignment(XSSFCellStyle.VERTICAL_TOP) ;

			//Amount style (€)
			this.amountStyle€ = this.workBook.createCellStyle() ;
			this.amountStyle€.setFont(this.normalFont) ;
			this.amountStyle€.setDataFormat(amntFormat.getFormat("€" + amountFormat)) ;
			this.amountStyle€.setBorderTop(XSSFCellStyle.BORDER_THIN) ;
			this.amountStyle€.setBorderBottom(XSSFCellStyle.BORDER_THIN) ;
			this.amountStyle€.setBorderLeft(XSSFCellStyle.BORDER_THIN) ;
			this.amountStyle€.setBorderRight(XSSFCellStyle.BORDER_THIN) ;
			this.amountStyle€.setVerticalAlignment(XSSFCellStyle.VERTICAL_TOP) ;

			//Bold amount style
			this.boldAmountStyle = this.workBook.createCellStyle() ;
			this.boldAmountStyle.setFont(this.boldFont) ;
			this.boldAmountStyle.setDataFormat(amntFormat.getFormat(amountFormat)) ;
			this.boldAmountStyle.setBorderTop(XSSFCellStyle.BORDER_THIN) ;
			this.boldAmountStyle.setBorderBottom(XSSFCellStyle.BORDER_THIN) ;
			this.boldAmountStyle.setBorderLeft(XSSFCellStyle.BORDER_THIN) ;
			this.boldAmountStyle.setBorderRight(XSSFCellStyle.BORDER_THIN) ;
			this.boldAmountStyle.setVerticalAlignment(XSSFCellStyle.VERTICAL_TOP) ;

			//Number style
			this.numberStyle = this.workBook.createCellStyle() ;
			this.numberStyle.setFont(this.normalFont) ;
			// Whole-number pattern with grouping, used for the case and pallet totals: 12345 shows
			// as 12,345.
			this.numberStyle.setDataFormat(amntFormat.getFormat("#,##0")) ;
			this.numberStyle.setBorderTop(XSSFCellStyle.BORDER_THIN) ;
			this.numberStyle.setBorderBottom(XSSFCellStyle.BORDER_THIN) ;
			this.numberStyle.setBorderLeft(XSSFCellStyle.BORDER_THIN) ;
			this.numberStyle.setBorderRight(XSSFCellStyle.BORDER_THIN) ;
			this.numberStyle.setVerticalAlignment(XSSFCellStyle.VERTICAL_TOP) ;

			//Bold number style
			this.boldNumberStyle = this.workBook.createCellStyle() ;
			this.boldNumberStyle.setFont(this.boldFont) ;
			this.boldNumberStyle.setDataFormat(amntFormat.getFormat("#,##0")) ;
			this.boldNumberStyle.setBorderTop(XSSFCellStyle.BORDER_THIN) ;
			this.boldNumberStyle.setBorderBottom(XSSFCellStyle.BORDER_THIN) ;
			this.boldNumberStyle.setBorderLeft(XSSFCellStyle.BORDER_THIN) ;
			this.boldNumberStyle.setBorderRight(XSSFCellStyle.BORDER_THIN) ;
			this.boldNumberStyle.setVerticalAlignment(XSSFCellStyle.VERTICAL_TOP) ;

			//Percentage style
			this.percentStyle = this.workBook.createCellStyle() ;
			this.percentStyle.setFont(this.normalFont) ;
			// The percent pattern scales the stored value for display, so 0.25 shows as 25%.
			this.percentStyle.setDataFormat(pctFormat.getFormat("0%")) ;
			this.percentStyle.setBorderTop(XSSFCellStyle.BORDER_THIN) ;
			this.percentStyle.setBorderBottom(XSSFCellStyle.BORDER_THIN) ;
			this.percentStyle.setBorderLeft(XSSFCellStyle.BORDER_THIN) ;
			this.percentStyle.setBorderRight(XSSFCellStyle.BORDER_THIN) ;
			this.percentStyle.setVerticalAlignment(XSSFCellStyle.VERTICAL_TOP) ;
		}

		/**
		 *Initialise this report.
		 */
		private void init() throws Exception
		{
			//Set the from date parameter string
			LightDateField dateFrom = new LightDateField() ;
			// Builds the count query from the same joins and filters that createFile() uses for
			// the row query. The two must stay identical, or the percentage in setProgress() will
			// not match the rows written. The dates pass through LightDateField set up with
			// Params' display and database formats, and getDBQueryDate() supplies the literal
			// placed into the SQL.
			dateFrom.setDisplayFormat(Params.dateFormat , Params.dateDelimiter , Params.dateDBFormat) ;
			dateFrom.setDate(ExportPurchaseOrderDetailToExcel.this.dateFromParam.getSelectedDate()) ;

			//Set the to date parameter string
			LightDateField dateTo = new LightDateField() ;
			dateTo.setDisplayFormat(Params.dateFormat , Params.dateDelimiter , Params.dateDBFormat) ;
			dateTo.setDate(ExportPurchaseOrderDetailToExcel.this.dateToParam.getSelectedDate()) ;

			//Get the total number of records
			String countQuery =
				" select count(*)" +
				" from   ((((tblPurchaseOrder left join tblSupplier on" +
				"     tblSupplier.ID = tblPurchaseOrder.SupplierID) left join tblWarehouse on" +
				"     tblWarehouse.ID = tblPurchaseOrder.WarehouseID) left join tblShippingCompany on" +
				"     tblShippingCompany.ID = tblPurchaseOrder.ShippingCompanyID) left join tblCurrency as SupplierCurrency on" +
				"     SupplierCurrency.ID = tblSupplier.CurrencyID) left join tblCurrency as ShippingCompanyCurrency on" +
				"     ShippingCompanyCurrency.ID = tblShippingCompany.CurrencyID" ;
			// One where clause is added, chosen by the date-value combo's selected index, and
			// between includes both end dates. The later filters begin with and, so a clause from
			// this chain must come first.
			if(ExportPurchaseOrderDetailToExcel.this.dateValueParam.getSelectedIndex() == ExportPurchaseOrderDetailToExcel.dateValue_PLACED)
			{
				countQuery +=
					" where  tblPurchaseOrder.PlacedWithSupplierDate between " + dateFrom.getDBQueryDate() +
					"\t\t\t\t\t\t and " + dateTo.getDBQueryDate() ;
			}

			else if(ExportPurchaseOrderDetailToExcel.this.dateValueParam.getSelectedIndex() == ExportPurchaseOrderDetailToExcel.dateValue_COLLECTED)
			{
				countQuery +=
					" where  tblPurchaseOrder.CollectedByShippingCoDate between " + dateFrom.getDBQueryDate() +
					"\t\t\t\t\t\t    and " + dateTo.getDBQueryDate() ;
			}

			else if(ExportPurchaseOrderDetailToExcel.this.dateValueParam.getSelectedIndex() == ExportPurchaseOrderDetailToExcel.dateValue_EXPECTED)
			{
				countQuery +=
					" where  tblPurchaseOrder.ExpectedDeliveryDate between " + dateFrom.getDBQueryDate() +
					"\t\t\t\t\t       and " + dateTo.getDBQueryDate() ;
			}

			else if(ExportPurchaseOrderDetailToExcel.this.dateValueParam.getSelectedIndex() == ExportPurchaseOrderDetailToExcel.dateValue_DELIVERED)
			{
				countQuery +=
					" where  tblPurchaseOrder.DeliveredToWarehouseDate between " + dateFrom.getDBQueryDate() +
					"\t\t\t\t\t           and " + dateTo.getDBQueryDate() ;
			}

			else if(ExportPurchaseOrderDetailToExcel.this.dateValueParam.getSelectedIndex() == ExportPurchaseOrderDetailToExcel.dateValue_LANDED)
			{
				countQuery +=
					" where  tblPurchaseOrder.LandedAtWarehouseDate between " + dateFrom.getDBQueryDate() +
					"\t\t\t\t\t        and " + dateTo.getDBQueryDate() ;
			}

			// Index 0 is the blank entry and means all suppliers. Otherwise the selected name is
			// mapped back to its ID through the parallel lists, and that number is appended to the
			// SQL.
			if(ExportPurchaseOrderDetailToExcel.this.supplierParam.getSelectedIndex() > 0)
			{
				int supplierID = ExportPurchaseOrderDetailToExcel.this.getSupplierID((String) ExportPurchaseOrderDetailToExcel.this.supplierParam.getSelectedItem()) ;
				countQuery += " and tblPurchaseOrder.SupplierID = " + supplierID ;
			}

			if(ExportPurchaseOrderDetailToExcel.this.shippingCompanyParam.getSelectedIndex() > 0)
			{
				int shippingCompanyID = ExportPurchaseOrderDetailToExcel.this.getShippingCompanyID((String) ExportPurchaseOrderDetailToExcel.this.shippingCompanyParam.getSelectedItem()) ;
				countQuery += " and tblPurchaseOrder.ShippingCompanyID = " + shippingCompanyID ;
			}

			// Three states: index 0 adds nothing, 1 (Yes) requires 'T' and 2 (No) requires 'F'.
			if(ExportPurchaseOrderDetailToExcel.this.supplierInvoiceComplete.getSelectedIndex() > 0)
			{
				if(ExportPurchaseOrderDetailToExcel.this.supplierInvoiceComplete.getSelectedIndex() == ExportPurchaseOrderDetailToExcel.booleanValue_YES)
				{
					countQuery += " and tblPurchaseOrder.SupplierInvoiceComplete = 'T'" ;
				}

				else if(ExportPurchaseOrderDetailToExcel.this.supplierInvoiceComplete.getSelectedIndex() == ExportPurchaseOrderDetailToExcel.booleanValue_NO)
				{
					countQuery += " and tblPurchaseOrder.SupplierInvoiceComplete = 'F'" ;
				}
			}

			if(ExportPurchaseOrderDetailToExcel.this.transportInvoiceComplete.getSelectedIndex() > 0)
			{
				if(ExportPurchaseOrderDetailToExcel.this.transportInvoiceComplete.getSelectedIndex() == ExportPurchaseOrderDetailToExcel.booleanValue_YES)
				{
					countQuery += " and tblPurchaseOrder.TransportInvoiceComplete = 'T'" ;
				}

				else if(ExportPurchaseOrderDetailToExcel.this.transportInvoiceComplete.getSelectedIndex() == ExportPurchaseOrderDetailToExcel.booleanValue_NO)
				{
					countQuery += " and tblPurchaseOrder.TransportInvoiceComplete = 'F'" ;
				}
			}

			// The landed filter tests whether LandedAtWarehouseDate has a value; it does not use a
			// flag column.
			if(ExportPurchaseOrderDetailToExcel.this.landed.getSelectedIndex() > 0)
			{
				if(ExportPurchaseOrderDetailToExcel.this.landed.getSelectedIndex() == ExportPurchaseOrderDetailToExcel.booleanValue_YES)
				{
					countQuery += " and tblPurchaseOrder.LandedAtWarehouseDate is not null" ;
				}

				else if(ExportPurchaseOrderDetailToExcel.this.landed.getSelectedIndex() == ExportPurchaseOrderDetailToExcel.booleanValue_NO)
				{
					countQuery += " and tblPurchaseOrder.LandedAtWarehouseDate is null" ;
				}
			}

			try
			{
				// count(*) returns a single row, and its value becomes the progress denominator.
				ResultSet resultSet = Params.db_statement.executeQuery(countQuery) ;

				//Get the record count
				if(resultSet.next()) ExportPurchaseOrderDetailToExcel.this.numberOfRecords = resultSet.getInt(1) ;

				//Close the result set
				resultSet.close() ;
			}

			catch(SQLException ex)
			{
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode()) ;
			}

			//Exit if no records found
			if(ExportPurchaseOrderDetailToExcel.this.numberOfRecords == 0)
			{
				// Thrown before any file is chosen or written. run() shows it as an error and
				// leaves the dialog open so the filters can be changed.
				throw new Exception("No matching records found") ;
			}
		}

		/**
		 *Create the export file.
		 */
		private void createFile() throws Exception
		{
			// Lays out the sheet in a fixed order: title in row 0, a blank row 1, group headings
			// in row 2, column headings in row 3, then one row per purchase order from row 4,
			// advancing rowId after each. Everything is built in memory; the file on disk is
			// written only after the loop, the column widths and the print settings.
			int rowId = 0 ;
			int firstRow = 0 ;

			//Get the export file
			ExportPurchaseOrderDetailToExcel.this.exportFile = Params.getReportFile(ExportPurchaseOrderDetailToExcel.this.reportTitle) ;

			//Create the work book
			this.workBook = new XSSFWorkbook() ;
			this.workSheet = this.workBook.createSheet() ;

			//Create fonts
			this.titleFont = this.workBook.createFont() ;
			// All three fonts use the same face at 8 points, and the title and bold fonts differ
			// from the normal one only in weight. They must be created before setCellStyles(),
			// which reads them.
			this.titleFont.setFontName("Tahoma") ;
			this.titleFont.setFontHeightInPoints((short) 8) ;
			this.titleFont.setBoldweight(XSSFFont.BOLDWEIGHT_BOLD) ;

			this.normalFont = this.workBook.createFont() ;
			this.normalFont.setFontName("Tahoma") ;
			this.normalFont.setFontHeightInPoints((short) 8) ;

			this.boldFont = this.workBook.createFont() ;
			this.boldFont.setFontName("Tahoma") ;
			this.boldFont.setFontHeightInPoints((short) 8) ;
			this.boldFont.setBoldweight(XSSFFont.BOLDWEIGHT_BOLD) ;

			//Create styles
			String amountFormat = "#,##0.00" ;
			// Two decimal places with thousands separators is the base pattern for every amount
			// style.
			this.setCellStyles(amountFormat) ;

			//Report heading
			this.row = this.workSheet.createRow(rowId) ;
			// The title spans columns 0 to 2. Cells 1 and 2 are written empty with the same
			// bordered style so every cell in the merged span carries the title borders.
			this.workSheet.addMergedRegion(new CellRangeAddress(rowId , rowId , ((short) 0) , ((short) 2))) ;
			this.setCell(this.row , (short) 0 , this.titleStyle , ExportPurchaseOrderDetailToExcel.this.reportTitle) ;
			this.setCell(this.row , (short) 1 , this.titleStyle , "") ;
			this.setCell(this.row , (short) 2 , this.titleStyle , "") ;
			++rowId ;

			//Blank row
			++rowId ;

			//Top row headings
			this.row = this.workSheet.createRow(rowId) ;
			// Group headings sit above the detail headings: columns 9 to 11 for the supplier
			// invoice, 12 to 14 for the transport invoice, 15 to 17 for amounts in each party's
			// own currency and 18 to 20 for the pound amounts. Column 21 has a single heading over
			// the RH&D cost. The empty cells keep the borders across each merge.
			this.workSheet.addMergedRegion(new CellRangeAddress(rowId , rowId , ((short) 9) , ((short) 11))) ;
			this.workSheet.addMergedRegion(new CellRangeAddress(rowId , rowId , ((short) 12) , ((short) 14))) ;
			this.workSheet.addMergedRegion(new CellRangeAddress(rowId , rowId , ((short) 15) , ((short) 17))) ;
			this.workSheet.addMergedRegion(new CellRangeAddress(rowId , rowId , ((short) 18) , ((short) 20))) ;
			this.setCell(this.row , (short) 9 , this.titleCenterStyle , "Supplier") ;
			this.setCell(this.row , (short) 10 , this.titleStyle , "") ;
			this.setCell(this.row , (short) 11 , this.titleStyle , "") ;
			this.setCell(this.row , (short) 12 , this.titleCenterStyle , "Transport") ;
			this.setCell(this.row , (short) 13 , this.titleStyle , "") ;
			this.setCell(this.row , (short) 14 , this.titleStyle , "") ;
			this.setCell(this.row , (short) 15 , this.titleCenterStyle , "£/$/€") ;
			this.setCell(this.row , (short) 16 , this.titleStyle , "") ;
			this.setCell(this.row , (short) 17 , this.titleStyle , "") ;
			this.setCell(this.row , (short) 18 , this.titleCenterStyle , "£") ;
			this.setCell(this.row , (short) 19 , this.titleStyle , "") ;
			this.setCell(this.row , (short) 20 , this.titleStyle , "") ;
			this.setCell(this.row , (short) 21 , this.titleCenterStyle , "Warehouse") ;
			++rowId ;

			//Headings
			this.row = this.workSheet.createRow(rowId) ;
			// These 24 headings fix the column index of each value written in the row loop and of
			// each width set after it. Adding or moving a column means changing all three places
			// together.
			this.setCell(this.row , (short) 0 , this.titleCenterStyle , "PO Number") ;
			this.setCell(this.row , (short) 1 , this.titleCenterStyle , "Placed Date") ;
			this.setCell(this.row , (short) 2 , this.titleCenterStyle , "Supplier") ;
			this.setCell(this.row , (short) 3 , this.titleCenterStyle , "Warehouse") ;
			this.setCell(this.row , (short) 4 , this.titleCenterStyle , "Shipping Company") ;
			this.setCell(this.row , (short) 5 , this.titleCenterStyle , "Reference") ;
			this.setCell(this.row , (short) 6 , this.titleCenterStyle , "Landed Date") ;
			this.setCell(this.row , (short) 7 , this.titleCenterStyle , "Total Cases") ;
			this.setCell(this.row , (short) 8 , this.titleCenterStyle , "Total Pallets") ;
			this.setCell(this.row , (short) 9 , this.titleCenterStyle , "Invoice No.") ;
			this.setCell(this.row , (short) 10 , this.titleCenterStyle , "Invoice Date") ;
			this.setCell(this.row , (short) 11 , this.titleCenterStyle , "Sage Ref") ;
			this.setCell(this.row , (short) 12 , this.titleCenterStyle , "Invoice No.") ;
			this.setCell(this.row , (short) 13 , this.titleCenterStyle , "Invoice Date") ;
			this.setCell(this.row , (short) 14 , this.titleCenterStyle , "Sage Ref") ;
			this.setCell(this.row , (short) 15 , this.titleCenterStyle , "Total Item Cost") ;
			this.setCell(this.row , (short) 16 , this.titleCenterStyle , "Additional Cost") ;
			this.setCell(this.row , (short) 17 , this.titleCenterStyle , "Transport Cost") ;
			this.setCell(this.row , (short) 18 , this.titleCenterStyle , "Total Item Cost") ;
			this.setCell(this.row , (short) 19 , this.titleCenterStyle , "Additional Cost") ;
			this.setCell(this.row , (short) 20 , this.titleCenterStyle , "Transport Cost") ;
			this.setCell(this.row , (short) 21 , this.titleCenterStyle , "RH&D Cost") ;
			this.setCell(this.row , (short) 22 , this.titleCenterStyle , "Expected Delivery") ;
			this.setCell(this.row , (short) 23 , this.titleCenterStyle , "Logistic Notes") ;
			++rowId ;

			//Set the from date parameter string
			LightDateField dateFrom = new LightDateField() ;
			// The date range is converted again here because this query is rebuilt separately from
			// the one in init().
			dateFrom.setDisplayFormat(Params.dateFormat , Params.dateDelimiter , Params.dateDBFormat) ;
			dateFrom.setDate(ExportPurchaseOrderDetailToExcel.this.dateFromParam.getSelectedDate()) ;

			//Set the to date parameter string
			LightDateField dateTo = new LightDateField() ;
			dateTo.setDisplayFormat(Params.dateFormat , Params.dateDelimiter , Params.dateDBFormat) ;
			dateTo.setDate(ExportPurchaseOrderDetailToExcel.this.dateToParam.getSelectedDate()) ;

			// One LightDateField per date column is reused for every row. setDate is called for
			// each row, and getText() gives the display string written to the cell, so dates are
			// stored in the sheet as text, not as spreadsheet date values.
			LightDateField orderPlacedDate = new LightDateField() ;
			orderPlacedDate.setDisplayFormat(Params.dateFormat , Params.dateDelimiter , Params.dateDBFormat) ;

			LightDateField landedAtWarehouseDate = new LightDateField() ;
			landedAtWarehouseDate.setDisplayFormat(Params.dateFormat , Params.dateDelimiter , Params.dateDBFormat) ;

			LightDateField supplierInvoiceDate = new LightDateField() ;
			supplierInvoiceDate.setDisplayFormat(Params.dateFormat , Params.dateDelimiter , Params.dateDBFormat) ;

			LightDateField transportInvoiceDate = new LightDateField() ;
			transportInvoiceDate.setDisplayFormat(Params.dateFormat , Params.dateDelimiter , Params.dateDBFormat) ;

			LightDateField expectedDeliveryDate = new LightDateField() ;
			expectedDeliveryDate.setDisplayFormat(Params.dateFormat , Params.dateDelimiter , Params.dateDBFormat) ;

			//Create a query
			try
			{
				// Columns are read by position in the loop below, from 1 for the order ID to 24
				// for the notes, so the select list and the getXxx indexes must change together.
				// The left joins keep an order even when its supplier, warehouse, shipping company
				// or currency row is missing; those names and symbols then come back null.
				String query =
					" select tblPurchaseOrder.ID," +
					"\t tblPurchaseOrder.PurchaseOrderNumber," +
					"\t tblPurchaseOrder.PlacedWithSupplierDate," +
					"\t tblSupplier.Name," +
					"\t tblWarehouse.Name," +
					"\t tblShippingCompany.Name," +
					"        tblPurchaseOrder.WarehouseReference," +
					"        tblPurchaseOrder.LandedAtWarehouseDate," +
					"        tblPurchaseOrder.SupplierInvoiceNumber," +
					"        tblPurchaseOrder.SupplierInvoiceDate," +
					"        tblPurchaseOrder.SupplierSageReference," +
					"        tblPurchaseOrder.TransportInvoiceNumber," +
					"        tblPurchaseOrder.TransportInvoiceDate," +
					"        tblPurchaseOrder.TransportSageReference," +
					"\t SupplierCurrency.Symbol," +
					"\t ShippingCompanyCurrency.Symbol," +
					"\t tblPurchaseOrder.SupplierTotalItemCost," +
					"\t tblPurchaseOrder.SupplierPalletCost," +
					"\t tblPurchaseOrder.TransportCost," +
					"\t tblPurchaseOrder.TotalItemCostGBP," +
					"\t tblPurchaseOrder.PalletCostGBP," +
					"\t tblPurchaseOrder.TransportCostGBP," +
					"\t tblPurchaseOrder.ExpectedDeliveryDate," +
					"\t tblPurchaseOrder.Notes" +
					" from   ((((tblPurchaseOrder left join tblSupplier on" +
					"     tblSupplier.ID = tblPurchaseOrder.SupplierID) left join tblWarehouse on" +
					"     tblWarehouse.ID = tblPurchaseOrder.WarehouseID) left join tblShippingCompany on" +
					"     tblShippingCompany.ID = tblPurchaseOrder.ShippingCompanyID) left join tblCurrency as SupplierCurrency on" +
					"     SupplierCurrency.ID = tblSupplier.CurrencyID) left join tblCurrency as ShippingCompanyCurrency on" +
					"     ShippingCompanyCurrency.ID = tblShippingCompany.CurrencyID" ;
				// This where/and chain is a copy of the one in init() and must be kept the same.
				if(ExportPurchaseOrderDetailToExcel.this.dateValueParam.getSelectedIndex() == ExportPurchaseOrderDetailToExcel.dateValue_PLACED)
				{
					query +=
						" where  tblPurchaseOrder.PlacedWithSupplierDate between " + dateFrom.getDBQueryDate() +
						"\t\t\t\t\t\t and " + dateTo.getDBQueryDate() ;
				}

				else if(ExportPurchaseOrderDetailToExcel.this.dateValueParam.getSelectedIndex() == ExportPurchaseOrderDetailToExcel.dateValue_COLLECTED)
				{
					query +=
						" where  tblPurchaseOrder.CollectedByShippingCoDate between " + dateFrom.getDBQueryDate() +
						"\t\t\t\t\t\t    and " + dateTo.getDBQueryDate() ;
				}

				else if(ExportPurchaseOrderDetailToExcel.this.dateValueParam.getSelectedIndex() == ExportPurchaseOrderDetailToExcel.dateValue_EXPECTED)
				{
					query +=
						" where  tblPurchaseOrder.ExpectedDeliveryDate between " + dateFrom.getDBQueryDate() +
						"\t\t\t\t\t       and " + dateTo.getDBQueryDate() ;
				}

				else if(ExportPurchaseOrderDetailToExcel.this.dateValueParam.getSelectedIndex() == ExportPurchaseOrderDetailToExcel.dateValue_DELIVERED)
				{
					query +=
						" where  tblPurchaseOrder.DeliveredToWarehouseDate between " + dateFrom.getDBQueryDate() +
						"\t\t\t\t\t           and " + dateTo.getDBQueryDate() ;
				}

				else if(ExportPurchaseOrderDetailToExcel.this.dateValueParam.getSelectedIndex() == ExportPurchaseOrderDetailToExcel.dateValue_LANDED)
				{
					query +=
						" where  tblPurchaseOrder.LandedAtWarehouseDate between " + dateFrom.getDBQueryDate() +
						"\t\t\t\t\t        and " + dateTo.getDBQueryDate() ;
				}

				if(ExportPurchaseOrderDetailToExcel.this.supplierParam.getSelectedIndex() > 0)
				{
					int supplierID = ExportPurchaseOrderDetailToExcel.this.getSupplierID((String) ExportPurchaseOrderDetailToExcel.this.supplierParam.getSelectedItem()) ;
					query += " and tblPurchaseOrder.SupplierID = " + supplierID ;
				}

				if(ExportPurchaseOrderDetailToExcel.this.shippingCompanyParam.getSelectedIndex() > 0)
				{
					int shippingCompanyID = ExportPurchaseOrderDetailToExcel.this.getShippingCompanyID((String) ExportPurchaseOrderDetailToExcel.this.shippingCompanyParam.getSelectedItem()) ;
					query += " and tblPurchaseOrder.ShippingCompanyID = " + shippingCompanyID ;
				}

				if(ExportPurchaseOrderDetailToExcel.this.supplierInvoiceComplete.getSelectedIndex() > 0)
				{
					if(ExportPurchaseOrderDetailToExcel.this.supplierInvoiceComplete.getSelectedIndex() == ExportPurchaseOrderDetailToExcel.booleanValue_YES)
					{
						query += " and tblPurchaseOrder.SupplierInvoiceComplete = 'T'" ;
					}

					else if(ExportPurchaseOrderDetailToExcel.this.supplierInvoiceComplete.getSelectedIndex() == ExportPurchaseOrderDetailToExcel.booleanValue_NO)
					{
						query += " and tblPurchaseOrder.SupplierInvoiceComplete = 'F'" ;
					}
				}

				if(ExportPurchaseOrderDetailToExcel.this.transportInvoiceComplete.getSelectedIndex() > 0)
				{
					if(ExportPurchaseOrderDetailToExcel.this.transportInvoiceComplete.getSelectedIndex() == ExportPurchaseOrderDetailToExcel.booleanValue_YES)
					{
						query += " and tblPurchaseOrder.TransportInvoiceComplete = 'T'" ;
					}

					else if(ExportPurchaseOrderDetailToExcel.this.transportInvoiceComplete.getSelectedIndex() == ExportPurchaseOrderDetailToExcel.booleanValue_NO)
					{
						query += " and tblPurchaseOrder.TransportInvoiceComplete = 'F'" ;
					}
				}

				if(ExportPurchaseOrderDetailToExcel.this.landed.getSelectedIndex() > 0)
				{
					if(ExportPurchaseOrderDetailToExcel.this.landed.getSelectedIndex() == ExportPurchaseOrderDetailToExcel.booleanValue_YES)
					{
						query += " and tblPurchaseOrder.LandedAtWarehouseDate is not null" ;
					}

					else if(ExportPurchaseOrderDetailToExcel.this.landed.getSelectedIndex() == ExportPurchaseOrderDetailToExcel.booleanValue_NO)
					{
						query += " and tblPurchaseOrder.LandedAtWarehouseDate is null" ;
					}
				}

				// Runs on Params.db_statement, while the per-order lookups below use db_statement2
				// and db_statement3. Under JDBC, a statement that executes a new query closes its
				// previous result set, so running the lookups on this statement would end this
				// loop's result set.
				ResultSet resultSet = Params.db_statement.executeQuery(query) ;

				//Write a row per purchase order
				while(resultSet.next())
				{
					long purchaseOrderID = resultSet.getLong(1) ;
					String purchaseOrderNumber = resultSet.getString(2) ;
					orderPlacedDate.setDate(resultSet.getDate(3)) ;
					String supplierName = resultSet.getString(4) ;
					String warehouseName = resultSet.getString(5) ;
					String shippingCompanyName = resultSet.getString(6) ;
					String warehouseReference = resultSet.getString(7) ;
					landedAtWarehouseDate.setDate(resultSet.getDate(8)) ;
					String supplierInvoiceNumber = resultSet.getString(9) ;
					supplierInvoiceDate.setDate(resultSet.getDate(10)) ;
					String supplierSageReference = resultSet.getString(11) ;
					String transportInvoiceNumber = resultSet.getString(12) ;
					transportInvoiceDate.setDate(resultSet.getDate(13)) ;
					String transportSageReference = resultSet.getString(14) ;
					String supplierCurrencySymbol = resultSet.getString(15) ;
					String shippingCoCurrencySymbol = resultSet.getString(16) ;
					// JDBC getFloat returns 0 for SQL NULL, so a missing cost is written as 0.00.
					float totalItemCost = resultSet.getFloat(17) ;
					float palletCost = resultSet.getFloat(18) ;
					float transportCost = resultSet.getFloat(19) ;
					float totalItemCostGBP = resultSet.getFloat(20) ;
					float palletCostGBP = resultSet.getFloat(21) ;
					float transportCostGBP = resultSet.getFloat(22) ;
					expectedDeliveryDate.setDate(resultSet.getDate(23)) ;
					String notes = resultSet.getString(24) ;

					//Tidy up
					if(purchaseOrderNumber != null) purchaseOrderNumber = purchaseOrderNumber.trim() ;
					// Text values are trimmed of padding. Only the two currency symbols also turn
					// null into "", because they are compared with equals below; other nulls are
					// passed to setCell unchanged.
					if(supplierName != null) supplierName = supplierName.trim() ;
					if(warehouseName != null) warehouseName = warehouseName.trim() ;
					if(shippingCompanyName != null) shippingCompanyName = shippingCompanyName.trim() ;
					if(warehouseReference != null) warehouseReference = warehouseReference.trim() ;
					if(supplierInvoiceNumber != null) supplierInvoiceNumber = supplierInvoiceNumber.trim() ;
					if(supplierSageReference != null) supplierSageReference = supplierSageReference.trim() ;
					if(transportInvoiceNumber != null) transportInvoiceNumber = transportInvoiceNumber.trim() ;
					if(transportSageReference != null) transportSageReference = transportSageReference.trim() ;
					if(supplierCurrencySymbol != null) supplierCurrencySymbol = supplierCurrencySymbol.trim() ; else supplierCurrencySymbol = "" ;
					if(shippingCoCurrencySymbol != null) shippingCoCurrencySymbol = shippingCoCurrencySymbol.trim() ; else shippingCoCurrencySymbol = "" ;
					if(notes != null) notes = notes.trim() ;

					//Get the total number of cases and pallets on this order
					int totalNumCases = 0 ;
					// Totals are reset for each purchase order before its items are summed.
					int totalNumPallets = 0 ;
					float totalRHAndDCost = 0 ;
					// Item lookup for this order. Because of the left join to tblProduct, an item
					// whose product row is missing gets a null CasesPerPalletOutbound, which
					// getInt reads as 0.
					String query2 =
						" select tblPurchaseOrderItem.ItemID," +
						"        tblProduct.CasesPerPalletOutbound," +
						"        tblPurchaseOrderItem.CasesOrdered" +
						" from   tblPurchaseOrderItem left join tblProduct on" +
						"     tblProduct.ID = tblPurchaseOrderItem.ProductID" +
						" where  tblPurchaseOrderItem.PurchaseOrderID = " + purchaseOrderID ;
					ResultSet resultSet2 = Params.db_statement2.executeQuery(query2) ;
					while(resultSet2.next())
					{
						int purchaseOrderItemID = resultSet2.getInt(1) ;
						int casesPerPallet = resultSet2.getInt(2) ;
						int casesOrdered = resultSet2.getInt(3) ;
						// A cases-per-pallet of 0, which includes the null case, is treated as 1
						// to avoid dividing by zero, so each case then counts as one pallet.
						if(casesPerPallet == 0) casesPerPallet = 1 ;
						// Pallets are rounded up per item: 25 cases at 12 per pallet gives 25 / 12
						// ≈ 2.08, which rounds up to 3. The order's pallet total is the sum of
						// these per-item values, not its total cases divided once.
						int numPallets = (int) Math.ceil((float) casesOrdered / (float) casesPerPallet) ;
						totalNumCases += casesOrdered ;
						totalNumPallets += numPallets ;

						//Get any RH&D cost
						String query3 =
							" select RHAndDCost" +
							" from   tblStockItem" +
							" where  PurchaseOrderID = " + purchaseOrderID +
							" and    PurchaseOrderItemID = " + purchaseOrderItemID +
							" order by LandedAtWarehouseDate" ;
						// Only the first stock row for this order item, in landed-date order, adds
						// its RH&D cost; later rows for the same item are ignored. A null cost
						// reads as 0 through getFloat. The per-item costs add up to the order's
						// RH&D total.
						ResultSet resultSet3 = Params.db_statement3.executeQuery(query3) ;
						if(resultSet3.next())
						{
							float RHAndDCost = resultSet3.getFloat(1) ;
							totalRHAndDCost += RHAndDCost ;
						}

						//Close the resultSet
						resultSet3.close() ;
					}

					//Close the resultSet
					resultSet2.close() ;

					//Create cells
					this.row = this.workSheet.createRow(rowId) ;
					// Styles by column: centred text for the PO number and dates, wrapped text for
					// names, references and notes, numberStyle for the case and pallet totals, and
					// amount styles for the costs.
					this.setCell(this.row , (short) 0 , this.normalCenterStyle , purchaseOrderNumber) ;
					this.setCell(this.row , (short) 1 , this.normalCenterStyle , orderPlacedDate.getText()) ;
					this.setCell(this.row , (short) 2 , this.wrapStyle , supplierName) ;
					this.setCell(this.row , (short) 3 , this.wrapStyle , warehouseName) ;
					this.setCell(this.row , (short) 4 , this.wrapStyle , shippingCompanyName) ;
					this.setCell(this.row , (short) 5 , this.wrapStyle , warehouseReference) ;
					this.setCell(this.row , (short) 6 , this.normalCenterStyle , landedAtWarehouseDate.getText()) ;
					this.setCell(this.row , (short) 7 , this.numberStyle , totalNumCases) ;
					this.setCell(this.row , (short) 8 , this.numberStyle , totalNumPallets) ;
					this.setCell(this.row , (short) 9 , this.wrapStyle , supplierInvoiceNumber) ;
					this.setCell(this.row , (short) 10 , this.normalCenterStyle , supplierInvoiceDate.getText()) ;
					this.setCell(this.row , (short) 11 , this.wrapStyle , supplierSageReference) ;
					this.setCell(this.row , (short) 12 , this.wrapStyle , transportInvoiceNumber) ;
					this.setCell(this.row , (short) 13 , this.normalCenterStyle , transportInvoiceDate.getText()) ;
					this.setCell(this.row , (short) 14 , this.wrapStyle , transportSageReference) ;
					// The supplier's currency symbol chooses the style for the item cost and
					// pallet cost columns. Any symbol other than £, $ or €, including a missing
					// one turned into "" above, uses the plain amount format with no symbol.
					if(supplierCurrencySymbol.equals("£"))
					{
						this.setCell(this.row , (short) 15 , this.amountStyle£ , totalItemCost) ;
					}

					else if(supplierCurrencySymbol.equals("$"))
					{
						this.setCell(this.row , (short) 15 , this.amountStyle$ , totalItemCost) ;
					}

					else if(supplierCurrencySymbol.equals("€"))
					{
						this.setCell(this.row , (short) 15 , this.amountStyle€ , totalItemCost) ;
					}

					else
					{
						this.setCell(this.row , (short) 15 , this.amountStyle , totalItemCost) ;
					}

					if(supplierCurrencySymbol.equals("£"))
					{
						this.setCell(this.row , (short) 16 , this.amountStyle£ , palletCost) ;
					}

					else if(supplierCurrencySymbol.equals("$"))
					{
						this.setCell(this.row , (short) 16 , this.amountStyle$ , palletCost) ;
					}

					else if(supplierCurrencySymbol.equals("€"))
					{
						this.setCell(this.row , (short) 16 , this.amountStyle€ , palletCost) ;
					}

					else
					{
						this.setCell(this.row , (short) 16 , this.amountStyle , palletCost) ;
					}

					// Transport cost follows the shipping company's currency, not the supplier's.
					if(shippingCoCurrencySymbol.equals("£"))
					{
						this.setCell(this.row , (short) 17 , this.amountStyle£ , transportCost) ;
					}

					else if(shippingCoCurrencySymbol.equals("$"))
					{
						this.setCell(this.row , (short) 17 , this.amountStyle$ , transportCost) ;
					}

					else if(shippingCoCurrencySymbol.equals("€"))
					{
						this.setCell(this.row , (short) 17 , this.amountStyle€ , transportCost) ;
					}

					else
					{
						this.setCell(this.row , (short) 17 , this.amountStyle , transportCost) ;
					}

					// The GBP columns and the summed RH&D cost always use the pound style,
					// whatever either party's currency is.
					this.setCell(this.row , (short) 18 , this.amountStyle£ , totalItemCostGBP) ;
					this.setCell(this.row , (short) 19 , this.amountStyle£ , palletCostGBP) ;
					this.setCell(this.row , (short) 20 , this.amountStyle£ , transportCostGBP) ;
					this.setCell(this.row , (short) 21 , this.amountStyle£ , totalRHAndDCost) ;
					this.setCell(this.row , (short) 22 , this.normalCenterStyle , expectedDeliveryDate.getText()) ;
					this.setCell(this.row , (short) 23 , this.wrapStyle , notes) ;
					++rowId ;

					//Update progress
					if(this.keepRunning)
					{
						// The cancel check comes after the row is written, so the row in progress
						// when Cancel is pressed stays in the sheet but is not counted in
						// recordCount. After a counted row, the loop requests a one-nanosecond
						// sleep before reading the next order.
						++ExportPurchaseOrderDetailToExcel.this.recordCount ;
						ExportPurchaseOrderDetailToExcel.this.setProgress() ;
					}

					//Otherwise exit
					else
					{
						// Breaking here skips the remaining orders but not the rest of the method:
						// the column widths, print setup and file write still happen.
						break ;
					}

					//Sleep the thread
					sleep(0L , 1) ;
				}

				//Close the result set
				resultSet.close() ;
			}

			catch(SQLException ex)
			{
				// SQL errors from any of the three queries are rewrapped with their state and
				// vendor code, as in the list loaders. Other exceptions are rethrown unchanged.
				// Either way the exception reaches run()'s handler, and the workbook is not
				// written.
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode()) ;
			}

			catch(Exception e)
			{
				throw e ;
			}

			//Sort out the column widths
			this.workSheet.setColumnWidth(0 , (int) (10d * 256d)) ;
			// POI column widths are in units of 1/256 of a character width, so 10d * 256d = 2,560
			// gives about ten characters. The indexes match heading columns 0 to 23.
			this.workSheet.setColumnWidth(1 , (int) (10d * 256d)) ;
			this.workSheet.setColumnWidth(2 , (int) (30d * 256d)) ;
			this.workSheet.setColumnWidth(3 , (int) (30d * 256d)) ;
			this.workSheet.setColumnWidth(4 , (int) (30d * 256d)) ;
			this.workSheet.setColumnWidth(5 , (int) (10d * 256d)) ;
			this.workSheet.setColumnWidth(6 , (int) (10d * 256d)) ;
			this.workSheet.setColumnWidth(7 , (int) (8d * 256d)) ;
			this.workSheet.setColumnWidth(8 , (int) (8d * 256d)) ;
			this.workSheet.setColumnWidth(9 , (int) (15d * 256d)) ;
			this.workSheet.setColumnWidth(10 , (int) (10d * 256d)) ;
			this.workSheet.setColumnWidth(11 , (int) (15d * 256d)) ;
			this.workSheet.setColumnWidth(12 , (int) (15d * 256d)) ;
			this.workSheet.setColumnWidth(13 , (int) (10d * 256d)) ;
			this.workSheet.setColumnWidth(14 , (int) (15d * 256d)) ;
			this.workSheet.setColumnWidth(15 , (int) (11d * 256d)) ;
			this.workSheet.setColumnWidth(16 , (int) (11d * 256d)) ;
			this.workSheet.setColumnWidth(17 , (int) (11d * 256d)) ;
			this.workSheet.setColumnWidth(18 , (int) (11d * 256d)) ;
			this.workSheet.setColumnWidth(19 , (int) (11d * 256d)) ;
			this.workSheet.setColumnWidth(20 , (int) (11d * 256d)) ;
			this.workSheet.setColumnWidth(21 , (int) (11d * 256d)) ;
			this.workSheet.setColumnWidth(22 , (int) (10d * 256d)) ;
			this.workSheet.setColumnWidth(23 , (int) (40d * 256d)) ;

			//Create a footer
			int currentYear = Params.getCurrentDate().get(Calendar.YEAR) ;
			// The footer year comes from Params.getCurrentDate() at the time of export.
			this.workSheet.getFooter().setLeft("Copyright Example Trading Ltd " + currentYear) ;

			//Set display of gridlines
			this.workSheet.setDisplayGridlines(false) ;

			//Autobreak
			this.workSheet.setAutobreaks(true) ;

			//Page fitting
			this.workSheet.setFitToPage(false) ;
			// Fit counts of one page wide and up to 200 pages tall are stored in the print setup
			// next to the fit-to-page flag set just above.
			this.workSheet.getPrintSetup().setFitWidth((short) 1) ;
			this.workSheet.getPrintSetup().setFitHeight((short) 200) ;

			//Landscape
			this.workSheet.getPrintSetup().setLandscape(true) ;

			//A4 paper size
			this.workSheet.getPrintSetup().setPaperSize(XSSFPrintSetup.A4_PAPERSIZE) ;

			//Write the workbook to the file
			FileOutputStream fileOut = new FileOutputStream(ExportPurchaseOrderDetailToExcel.this.exportFile.getPath()) ;
			// The whole workbook goes from memory to exportFile's path in one write, and the
			// stream is closed before exportComplete() runs, so the file is complete when the
			// desktop application opens it. A cancelled run ends after this write, leaving the
			// partial file on disk unopened.
			this.workBook.write(fileOut) ;
			fileOut.close() ;

			//Advise the calling object of export completion
			if(this.keepRunning) ExportPurchaseOrderDetailToExcel.this.exportComplete() ;
		}
	}
}
