/*
 * Imports accrual item invoice rows from an Excel worksheet into tblAccrualItemInvoice for one
 * accrual item, through a dialog where the user picks a file, a worksheet and a row range. The
 * constructor fixes which zero-based spreadsheet column holds each field, chosen by product type
 * and accrual type, and then builds and shows the dialog. Start checks the file and launches
 * ImportDataThread, which opens the workbook with Apache POI and reads each row's cells into typed
 * values. The thread then looks up the product ID and inserts one row per spreadsheet row,
 * committing every hundred rows and once more at the end. The thread shares the record counters
 * and a cancel flag with the dialog and reports errors through threadException; after a completed
 * run it calls refreshInvoices on the parent object by reflection.
 */
package com.welrira.hsl;

import com.welrira.textfields.AmountFieldFormat;
import com.welrira.textfields.LightAmountField;
import com.welrira.textfields.LightDateField;
import com.welrira.textfields.LightNumberField;
import com.welrira.textfields.TextArea;
import com.welrira.utils.EscapeDialog;
import com.welrira.utils.ExcelFileFilter;
import com.welrira.utils.StringManager;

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
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Savepoint;
import java.text.NumberFormat;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

import org.apache.poi.openxml4j.exceptions.InvalidFormatException;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellValue;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ss.usermodel.FormulaEvaluator;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.jdesktop.jdic.desktop.Desktop;

/**
*
* ImportAccrualItemInvoiceDetails creates and displays a dialog allowing the user
*	to import accruals info within an Excel file
* 
*/

public class ImportAccrualItemInvoiceDetails 
{
	private static final String[] columns = {"" , "A" , "B" , "C" , "D" , "E" , "F" , "G" , "H" , "I" , "J" ,
										"K" , "L" , "M" , "N" , "O" , "P" , "Q" , "R" , "S" , "T" ,
										"U" , "V" , "W" , "X" , "'Y'" , "Z"};

	/**
	 * Zero-based cell index of each field in the worksheet, where 0 is spreadsheet column A. A
	 * value of -1 means the current layout has no such column; cell indexes are never negative, so
	 * no cell matches it and the field keeps its default.
	 */
	private short invoiceNumberColumn = -1;										
	private short invoiceDateColumn = -1;										
	private short fromDateColumn = -1;										
	private short toDateColumn = -1;										
	private short productCodeColumn = -1;										
	private short bottlesPurchasedColumn = -1;									
	private short bottlesSentColumn = -1;										
	private short salesAmountColumn = -1;										
	private short ratePerCaseColumn = -1;										
	private short percentageOnSalesColumn = -1;									
	private short numBasketsColumn = -1;											
	private short totalAmountColumn = -1;										
	private short sageDateColumn = -1;											
	private short nominalCodeColumn = -1;										
	private short invoiceRequiredColumn = -1;									
	private short statusColumn = -1;				

	/**
	 * parent receives the reflective refreshInvoices call after a completed import; parentFrame
	 * owns the dialog and the error boxes shown by threadException.
	 */
	private Object parent;
	private JFrame parentFrame;
	
	/**
	 * The two IDs are written into every inserted row and scope the MAX(InvoiceID) lookup;
	 * productType and accrualType only choose the column layout in the constructor.
	 */
	private long accrualID;
	private int accrualItemID;
	private int productType;
	private int accrualType;
	
	private JTextField filename = new JTextField(30);
	private JButton getFilename = new JButton(Images.moreIcon);
	private JButton viewFile = new JButton(Images.openIcon);
	
	/**
	 * The first entry is always blank, and leaving it selected makes the import read the
	 * workbook's first sheet.
	 */
	private JComboBox applicableWorksheet = new JComboBox();
	
	/**
	 * One-based spreadsheet row numbers; 0 leaves that end of the range open, as resolved in
	 * ImportDataThread.init.
	 */
	private LightNumberField firstRow = new LightNumberField(5);
	private LightNumberField lastRow = new LightNumberField(5);
	
	/**
	 * Counters shared by the import thread and setProgress: numberOfRecords is the size of the row
	 * range, recordCount is the rows passed so far, and commitCount is the rows since the last
	 * commit, compared against commitRate.
	 */
	private int numberOfRecords = 0;
	private int recordCount = 0;
	private int commitCount = 0;
	private int commitRate = 100;
	
	private EscapeDialog dialog;
	private JProgressBar progressBar;
	private JLabel progressLabel;
	private TextArea importLog = new TextArea(8 , 8);
	private JButton start = new JButton("Start");
	private JButton cancel = new JButton("Cancel");

	/**
	 * Stays null until Start is pressed and checkMand passes; each such Start creates a new
	 * thread.
	 */
	private ImportDataThread importDataThread = null;	
	
/**
* ImportAccrualItemInvoiceDetails creates and displays a dialog allowing the user
*	to import accruals info within an Excel file
*
* @param				Object parent - the calling object
*						JFrame parentFrame - the parent JFrame
* @param				long accrualID - the ID of the current accrual
* @param				int accrualItemID - the ID of the current accrual item
* @param				int productType - the product type
* @param				int accrualType - the accrual type
*
*/	

	public ImportAccrualItemInvoiceDetails(Object parent , JFrame parentFrame , long accrualID , int accrualItemID , 
																					int productType , int accrualType)
	{
		this.parent = parent;
		this.parentFrame = parentFrame;
		this.accrualID = accrualID;
		this.accrualItemID = accrualItemID;
		this.productType = productType;
		this.accrualType = accrualType;
		
		// Product type 3 is tested first, so its layout applies whatever the accrual type is. If
		// neither type matches any branch, every column stays -1 and no cell is read.
		if(this.productType == 3)
		{
			
			invoiceNumberColumn = 0;
			invoiceDateColumn = 1;
			fromDateColumn = 2;
			toDateColumn = 3;
			numBasketsColumn = 4;																										
			totalAmountColumn = 5;																										
			sageDateColumn = 6;																										
			nominalCodeColumn = 7;																										
			statusColumn = 8; 
		}
		else if(this.accrualType == 1)
		{
			
			invoiceNumberColumn = 0;																										
			invoiceDateColumn = 1;																										
			fromDateColumn = 2;																										
			toDateColumn = 3;																										
			productCodeColumn = 4;																										
			bottlesPurchasedColumn = 5;																										
			ratePerCaseColumn = 6;																										
			totalAmountColumn = 7;																										
			sageDateColumn = 8;																										
			nominalCodeColumn = 9;																										
			statusColumn = 10;																										
		}
		else if(this.accrualType == 2)
		{
			invoiceNumberColumn = 0;																										
			invoiceDateColumn = 1;																										
			fromDateColumn = 2;																										
			toDateColumn = 3;																										
			productCodeColumn = 4;																										
			salesAmountColumn = 5;																										
			percentageOnSalesColumn = 6;																										
			totalAmountColumn = 7;																										
			sageDateColumn = 8;																										
			nominalCodeColumn = 9;																										
			statusColumn = 10;																														
		}
		else if(this.accrualType == 3)
		{
			invoiceNumberColumn = 0;																										
			invoiceDateColumn = 1;																										
			fromDateColumn = 2;																										
			toDateColumn = 3;																										
			productCodeColumn = 4;																										
			totalAmountColumn = 5;																										
			sageDateColumn = 6;																										
			nominalCodeColumn = 7;																										
			statusColumn = 8;				
		}
		else if(this.accrualType == 4)
		{
			invoiceNumberColumn = 0;																										
			invoiceDateColumn = 1;																										
			fromDateColumn = 2;																										
			toDateColumn = 3;																										
			productCodeColumn = 4;																										
			bottlesPurchasedColumn = 5;																										
			bottlesSentColumn = 6;																										
			sageDateColumn = 7;																										
			nominalCodeColumn = 8;																										
			statusColumn = 9;																														
		}
		else if(this.accrualType == 5)
		{
			// Accrual type 5 has no invoice number column, so its rows are never dropped for
			// lacking one. It is the only layout with an invoice-required column.
			invoiceDateColumn = 0;																										
			fromDateColumn = 1;																										
			toDateColumn = 2;																										
			productCodeColumn = 3;																										
			bottlesPurchasedColumn = 4;																										
			ratePerCaseColumn = 5;																										
			totalAmountColumn = 6;																										
			sageDateColumn = 7;																										
			nominalCodeColumn = 8;																										
			invoiceRequiredColumn = 9;																										
		}
		
		// The dialog is built only after every column index has been set.
		createDialog();
	}

/**
* createDialog creates the top level components and displays them to the user
*
* @return			void
*
*/	
	
	private void createDialog()
	{
		//create the top level container and add contents to it
		dialog = new EscapeDialog(parentFrame , "Import Accrual Item Invoice Details" , true);

		// Both the closing and the closed event cancel a running import; cancel only clears a
		// flag, so calling it twice has no further effect.
		dialog.addWindowListener(new WindowAdapter(){
			public void windowOpened(WindowEvent e){
			}
			
			public void windowClosing(WindowEvent e){
				if(importDataThread != null)
					importDataThread.cancel();
			}
			
			public void windowClosed(WindowEvent e){
				if(importDataThread != null)
					importDataThread.cancel();
			}
		});
		
		// Leaving the field after typing a path reloads the worksheet list, just as choosing a
		// file through the chooser does.
		filename.addFocusListener(new FocusAdapter()
		{
			public void focusLost(FocusEvent fe)
			{
				getWorksheets();
			}
		});

		getFilename.setPreferredSize(new Dimension(25 , 22));
		getFilename.setToolTipText("Select a file to import");
		getFilename.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					chooseFilename();
				}
			}
		);	
				
		viewFile.setPreferredSize(new Dimension(25 , 22));
		viewFile.setToolTipText("Open the file");
		viewFile.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					// An empty field opens nothing, and any failure to open the file is shown to
					// the user instead of being thrown.
					if(!filename.getText().equals(""))
					{
						try
						{
							File dataFile = new File(filename.getText().trim());
							Desktop.open(dataFile);
						}
						catch(Exception ex)
						{
							JOptionPane.showMessageDialog(parentFrame , ex.getMessage() , "Error" , JOptionPane.ERROR_MESSAGE);  
						}
					}
				}
			}
		);
		
		applicableWorksheet.setEditable(false);
		applicableWorksheet.setPreferredSize(new Dimension(150 , 22));
		applicableWorksheet.setBackground(Color.white);
		applicableWorksheet.setFont(applicableWorksheet.getFont().deriveFont(Font.PLAIN));		
		
		// The range runs from 0 to 100 with the text painted, matching the whole-number percentage
		// that setProgress sets.
		progressBar = new JProgressBar(JProgressBar.HORIZONTAL , 0 , 100);
		progressBar.setPreferredSize(new Dimension(600 , 25));
		progressBar.setStringPainted(true);
		
		progressLabel = new JLabel(" ");
		progressLabel.setFont(progressLabel.getFont().deriveFont(Font.PLAIN));
		progressLabel.setForeground(Color.black);
		
		// The buttons are switched before startExport runs, so a second click cannot start another
		// thread. startExport re-enables Start itself when checkMand fails, and this catch covers
		// anything else it throws.
		start.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				try
				{
					start.setEnabled(false);
					cancel.setEnabled(true);
					startExport();
				}
				catch(Exception ex)
				{
					start.setEnabled(true);
					cancel.setEnabled(false);
					
					JOptionPane.showMessageDialog(dialog , ex.getMessage() , "Error" , JOptionPane.ERROR_MESSAGE);							
				}
			}
		});
		
		cancel.setMnemonic('S');
		cancel.setEnabled(false);
		cancel.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(java.awt.event.ActionEvent ae)
			{
				// Cancelling only asks the thread to stop: it finishes the current row, makes the
				// final commit and skips the parent refresh.
				importDataThread.cancel();					
			}
		});

		JPanel filenamePanel = new JPanel();
		filenamePanel.setLayout(new FlowLayout(FlowLayout.LEFT , 0 , 0));
		filenamePanel.add(filename);
		filenamePanel.add(new JLabel("  "));
		filenamePanel.add(getFilename);
		filenamePanel.add(new JLabel("  "));
		filenamePanel.add(viewFile);
		
		JPanel applicableWorksheetPanel = new JPanel();
		applicableWorksheetPanel.setLayout(new FlowLayout(FlowLayout.LEFT , 0 , 0));
		applicableWorksheetPanel.add(applicableWorksheet);	
				
		JPanel dataRowPanel = new JPanel();
		dataRowPanel.setLayout(new FlowLayout(FlowLayout.LEFT , 0 , 0));
		dataRowPanel.add(firstRow);
		dataRowPanel.add(new JLabel("      Last data row: "));
		dataRowPanel.add(lastRow);

		JPanel labelsPanel = new JPanel();
		// The labels and fields grids each have three rows, so each label lines up with the panel
		// in the same position of fieldsPanel.
		labelsPanel.setLayout(new GridLayout(3 , 0 , 0 , 8));
		labelsPanel.add(new JLabel("Filename: "));		
		labelsPanel.add(new JLabel("Worksheet: "));		
		labelsPanel.add(new JLabel("First data row: "));

		JPanel fieldsPanel = new JPanel();
		fieldsPanel.setLayout(new GridLayout(3 , 0 , 0 , 2));
		fieldsPanel.add(filenamePanel);		
		fieldsPanel.add(applicableWorksheetPanel);
		fieldsPanel.add(dataRowPanel);

		JPanel filterPanel = new JPanel();
		filterPanel.setLayout(new FlowLayout(FlowLayout.LEFT , 0 , 0));
		filterPanel.add(labelsPanel);
		filterPanel.add(fieldsPanel);
		filterPanel.setBorder(new EmptyBorder(5 , 5 , 0 , 0));
		
		JPanel progressPanel = new JPanel();
		progressPanel.setLayout(new FlowLayout(FlowLayout.LEFT , 5 , 5));
		progressPanel.add(progressBar);		
		
		JPanel labelPanel = new JPanel();
		labelPanel.setLayout(new FlowLayout(FlowLayout.LEFT , 0 , 0));
		labelPanel.add(progressLabel);
		
		Box detailBox = Box.createVerticalBox();
		
		Box filterBox = Box.createHorizontalBox();
		Box progressBox = Box.createHorizontalBox();
		Box labelBox = Box.createHorizontalBox();

		filterBox.add(filterPanel);
		progressBox.add(progressPanel);
		labelBox.add(labelPanel);
		
		detailBox.add(filterBox);
		detailBox.add(Box.createVerticalStrut(10));
		detailBox.add(progressBox);
		detailBox.add(Box.createVerticalStrut(10));
		detailBox.add(labelBox);

		detailBox.setBorder(new EmptyBorder(5 , 5 , 0 , 5));		
		
		JPanel importLogPanel = new JPanel();
		importLogPanel.setLayout(new BorderLayout());
		importLogPanel.add(new JScrollPane(importLog) , "Center");		
		importLogPanel.setBorder(new EmptyBorder(5 , 5 , 5 , 5));		
		
		JPanel detailPanel = new JPanel();
		detailPanel.setLayout(new BorderLayout());
		detailPanel.add(detailBox , "North");
		detailPanel.add(importLogPanel , "Center");

		JPanel controlPanel = new JPanel();
		controlPanel.setLayout(new GridLayout(2 , 0 , 0 , 5));
		controlPanel.add(start);		
		controlPanel.add(cancel);		
		controlPanel.setBorder(new EmptyBorder(95 , 0 , 150 , 5));
		
		dialog.getContentPane().add(detailPanel , "Center");
		dialog.getContentPane().add(controlPanel , "East");
		
		dialog.pack();
		
		//position the dialog and make it visible
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		// The size is capped only to work out a centred position; the dialog itself is not
		// resized. For a 1200-pixel-tall dialog on a 1080-pixel screen the height used is 540,
		// which puts the top edge at 270.
		Dimension dialogSize = dialog.getSize();
		
		if (dialogSize.height > screenSize.height) 
			dialogSize.height = screenSize.height/2;

		if (dialogSize.width > screenSize.width)
			dialogSize.width = screenSize.width;

		dialog.setLocation((screenSize.width - dialogSize.width)/2 , (screenSize.height - dialogSize.height)/2);
		
		dialog.setVisible(true);		
	}

/**
* chooseFilename retrieves a filename from the user
*
* @return			void
*
*/	

	private void chooseFilename()
	{
		JFileChooser fc = new JFileChooser();

		fc.setDialogTitle("Choose An Excel File");
		fc.setApproveButtonMnemonic('O');

		fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
		fc.setMultiSelectionEnabled(false);
		fc.setFileFilter(new ExcelFileFilter());

		// Browsing starts in the JVM's working directory.
		fc.setCurrentDirectory(new File(System.getProperty("user.dir")));

		// Only an approved choice replaces the path and reloads the worksheets; cancelling the
		// chooser leaves both as they were.
		if(fc.showDialog(dialog , "Ok") == JFileChooser.APPROVE_OPTION)
		{
			filename.setText(fc.getSelectedFile().getPath());
			getWorksheets();
		}
	}

/**
* getWorksheets retrieves a list of worksheets within the selected workbook
*
* @return			void
*
*/	

	private void getWorksheets()
	{
		// The list is cleared and the blank entry re-added first, so a file that cannot be opened
		// leaves only the blank entry, and the import then falls back to the first sheet.
		applicableWorksheet.removeAllItems();
		applicableWorksheet.addItem("");

		try
		{
			File dataFile = new File(filename.getText().trim());
			// WorkbookFactory.create detects the workbook format from the stream. Any failure
			// here, including a missing file, is ignored; checkMand and init report problems when
			// Start is pressed.
			Workbook workBook = WorkbookFactory.create(new FileInputStream(dataFile));

			for(int i = 0 ; i < workBook.getNumberOfSheets() ; i++)
			{
				String sheetName = workBook.getSheetName(i);
				
				applicableWorksheet.addItem(sheetName);
			}
		}
		catch(Exception ex)
		{
		}
	}

/**
* checkMand checks all the mandatory fields have been entered by the user
*
* @return			void
*
*/	

	private void checkMand() throws Exception
	{
		// The empty test uses the untrimmed text. A path made only of spaces passes it and then
		// fails the existence check below, because the path is trimmed there.
		if(filename.getText().equals(""))
		{
			filename.requestFocus();
			throw new Exception("Please enter a filename");
		}
		else
		{
			File dataFile = new File(filename.getText().trim());
			
			// A directory or a missing path fails here; an existing file that cannot be read fails
			// on the next test.
			if(!dataFile.exists() || !dataFile.isFile())
			{
				filename.requestFocus();
				throw new Exception("Please enter a valid filename");				
			}
			else if(!dataFile.canRead())
			{
				filename.requestFocus();
				throw new Exception("The file cannot be read");				
			}
		}
	}

/**
* startExport is executed when the user clicks the Start button
*
* @return			void
*
*/	

	private void startExport() throws Exception
	{
		try
		{
			// A failed check is shown and the buttons are reset here, so startExport returns
			// normally and the caller's catch does not run in these cases.
			checkMand();
		}
		catch(Exception ex)
		{
			JOptionPane.showMessageDialog(dialog , ex.getMessage() , "HSL - Import Accrual Item Invoice Details" , JOptionPane.ERROR_MESSAGE);
			
			start.setEnabled(true);
			cancel.setEnabled(false);
			
			return;
		}

		// Running on its own thread leaves the event thread free, so the dialog keeps repainting
		// and Cancel stays clickable during the import.
		importDataThread = new ImportDataThread();
		importDataThread.start();		
	}

/**
* setProgress sets the progress bar to be the appropriate percentage
*
* @return			void
*
*/	

	private void setProgress()
	{
		// The percentage is rounded to the nearest whole number: 45 of 200 records gives 22.5,
		// which rounds to 23. The import loop calls this only after at least one row, and the loop
		// runs only when numberOfRecords is positive.
		Double progressPct = new Double(Math.round(((double)recordCount / (double)numberOfRecords) * 100));
		int progress = progressPct.intValue();
	
		progressBar.setValue(progress);
		progressBar.setString(progress + "%");
		
		NumberFormat numberFormat = NumberFormat.getInstance();
		
		// Counts are formatted with the default locale's grouping, so in an English locale 1500
		// shows as 1,500.
		progressLabel.setText("    " + numberFormat.format(recordCount) + " records exported [out of " + numberFormat.format(numberOfRecords) + "]");				
	}

/**
* exportComplete is executed when the import is complete
*
* @return			void
*
*/	

	private void exportComplete() throws Exception
	{
		try
		{
			// This is called from the import thread after the final commit, and any exception
			// reaches ImportDataThread.run, which shows it as an error.
			refreshInvoices();
		}
		catch(Exception ex)
		{
			throw ex;
		}
	}
	
/**
* refreshInvoices calls the refreshInvoices() method of the object which instantiated
*	this class
* 
* @return			void
*
*/	
	
	private void refreshInvoices() throws Exception
	{
		try
		{
			// Null parameter and argument arrays are treated as empty, so this looks up a public
			// no-argument refreshInvoices, including one the parent's class inherits.
			Class[] parameterTypes = null;
			Object[] arguments = null;
			
			Method refreshInvoicesMethod = parent.getClass().getMethod("refreshInvoices" , parameterTypes);   
			refreshInvoicesMethod.invoke(parent , arguments);
		}
		catch(NoSuchMethodException e)
		{
			throw e;
		}
		catch (IllegalAccessException e)
		{ 
			throw e;
		}
		catch (InvocationTargetException e)
		{ 	
			// The reflective wrapper is removed, so the caller sees the exception that
			// refreshInvoices itself threw.
			throw (Exception)e.getCause();
		}
	}	
	
/**
* threadException is executed when an exception is thrown within the import thread
*
* @return			void
*
*/	

	public void threadException(final String exceptionMessage , final String exceptionTitle)
	{
		// The message box is queued on the event thread, so the import thread can call this and
		// carry on without waiting for the user to close the box.
		EventQueue.invokeLater(new Runnable()
		{
			public void run()
			{
				JOptionPane.showMessageDialog(parentFrame , exceptionMessage , exceptionTitle , JOptionPane.ERROR_MESSAGE);
			}
		});
	}
	
/*
* ImportDataThread imports the data within the Excel worksheet
* 
*/	
	
	class ImportDataThread extends Thread
	{

		/**
		 * init sets the workbook, sheet and evaluator once, and every row then reads them;
		 * getCellContents uses the evaluator to work out formula cells.
		 */
		private Workbook workBook = null;
		private Sheet workSheet = null;
		private FormulaEvaluator evaluator = null;
		
		/**
		 * Cleared by cancel from the event thread and checked after each row in importData.
		 */
		private boolean keepRunning = true;

		/**
		 * Zero-based row bounds set by init: firstRowNumber is inclusive and lastRowNumber is
		 * exclusive.
		 */
		private int firstRowNumber;
		private int lastRowNumber;
		
		public void run()
		{
			try
			{
				// init must run first, because it opens the workbook and sets the row range that
				// importData walks.
				init();
				importData();
			}
			catch(Exception e)
			{
				// Any exception from either step, including one rethrown from exportComplete, ends
				// the run here with an error box.
				cancel.setEnabled(false);
				threadException(e.getMessage() , "Error");
			}
		}
		
		public void cancel()
		{
			keepRunning = false;
		}
		
		private void init() throws Exception
		{
			try
			{
				File dataFile = new File(filename.getText().trim());
				workBook = WorkbookFactory.create(new FileInputStream(dataFile));
				
				// Index 0 is the blank entry, so only a real selection is looked up by name;
				// otherwise the first sheet is used.
				if(applicableWorksheet.getSelectedIndex() > 0)
				{
					workSheet = workBook.getSheet((String)applicableWorksheet.getSelectedItem());
				}
				else
				{
					workSheet = workBook.getSheetAt(0);
				}
				
				evaluator = workBook.getCreationHelper().createFormulaEvaluator();				
			}
	  	catch(FileNotFoundException fe)
			{
				threadException(fe.getMessage() , "HSL - Import Accrual Item Invoice Details");
				
				return;
			}
	  	catch(IOException ioe)
			{
				threadException(ioe.getMessage() , "HSL - Import Accrual Item Invoice Details");
				
				return;
			}
	  	catch(InvalidFormatException ife)
			{
				threadException(ife.getMessage() , "HSL - Import Accrual Item Invoice Details");
				
				return;
			}
	  	catch(Exception ex)
			{
				threadException(ex.getMessage() , "HSL - Import Accrual Item Invoice Details");
				
				return;
			}

			// A first row of 0 starts at the sheet's first physical row. Any other value is
			// one-based and becomes a zero-based index: entering 2 gives index 1, which skips a
			// header in row 1.
			if(firstRow.getNumber() == 0)
			{
				firstRowNumber = workSheet.getFirstRowNum();
			}
			else
			{
				firstRowNumber = firstRow.getNumber() - 1;					
			}

			// The last row is inclusive for the user but used as an exclusive bound. Entering 10
			// gives bound 10, so zero-based rows up to 9, which is spreadsheet row 10, are read. A
			// value of 0 uses getLastRowNum plus one, so the sheet's last row is included.
			if(lastRow.getNumber() == 0)
			{
				lastRowNumber = workSheet.getLastRowNum() + 1;
			}
			else
			{
				lastRowNumber = lastRow.getNumber();					
			}

			// With a first row of 2 and a last row of 10 this gives 9 rows, the total that
			// setProgress divides by.
			numberOfRecords = (lastRowNumber - firstRowNumber);
		}
		
		private void importData() throws Exception
		{
			for(int row = firstRowNumber ; row < lastRowNumber ; row++)
			{
				// getRow returns null for rows that were never written. importInvoiceDetails skips
				// those, but they still count toward recordCount.
				Row invoiceDetails = workSheet.getRow(row);

				try
				{
					importInvoiceDetails(invoiceDetails);
				}
				catch(Exception e)
				{
					// Only a bad cell value reaches here, because database errors from
					// loadInvoiceData are caught and logged inside importInvoiceDetails. The
					// rollback drops every row inserted since the last commit and the import
					// stops; rows committed in earlier batches stay.
					try
					{
						Params.db.rollback();
					}
					catch(Exception e1)
					{
					}
			
					threadException("Error on line " + (recordCount + firstRowNumber + 1) + " - " + e.getMessage() , "HSL - Import Accrual Item Invoice Details");
					
					return;
				}
				
				// The cancel check comes after the current row has been written, so that row is
				// included in the final commit below.
				if(!keepRunning)
					break;
				
				// Rows are committed in batches of commitRate. With 100, rows 1 to 100 are
				// committed when the hundredth is done, and the counter starts again.
				commitCount++;
				if(commitCount == commitRate)
				{
					Params.db.commit();
					
					commitCount = 0;
				}
				
				recordCount++;
				
				setProgress();
				// A one-nanosecond sleep between rows. If the thread is interrupted, the
				// InterruptedException ends the run through the catch in run().
				sleep(0 , 1);
			}

			try
			{
				// The final commit covers the partial batch, also after a cancel. If it fails,
				// that batch is rolled back and the run stops before the parent refresh.
				Params.db.commit();
			}			
			catch(SQLException ex)
			{
				try
				{
					Params.db.rollback();
				}
				catch(Exception e)
				{
				}
			
				threadException("Could not commit\n" + ex.getMessage() + " [" +  ex.getSQLState() + 
										"] Database error code:" + ex.getErrorCode() ,
								"HSL - Import Price List Data");

				return;
			}
			
			// The parent is refreshed only when the whole range ran without a cancel.
			if(keepRunning)
				exportComplete();
		}

		private void importInvoiceDetails(Row invoiceDetails) throws Exception
		{
			// Rows that do not exist in the sheet are skipped, and nothing is written for them.
			if(invoiceDetails == null)
				return;
			
			// Fields whose column is absent or whose cell is blank keep these defaults: 0 for
			// numbers, null for text, an unset LightDateField for dates, and "F" for
			// invoice-required.
			Cell cell = null;
			String invoiceNumber = null;
			LightDateField invoiceDate = new LightDateField();
			LightDateField fromDate = new LightDateField();
			LightDateField toDate = new LightDateField();
			String productCode = null;
			int bottlesPurchased = 0;
			int bottlesSent = 0;
			float salesAmount = 0;
			float ratePerCase = 0;
			float percentageOnSales = 0;
			int numBaskets = 0;
			float totalAmount = 0;
			LightDateField sageDate = new LightDateField();
			String nominalCode = null;
			String invoiceRequired = "F";
			int status = 0;
		
			// getCellContents formats date cells with this same display format before they are
			// passed to setDate below.
			invoiceDate.setDisplayFormat(Params.dateFormat , Params.dateDelimiter , Params.dateDBFormat);
			fromDate.setDisplayFormat(Params.dateFormat , Params.dateDelimiter , Params.dateDBFormat);
			toDate.setDisplayFormat(Params.dateFormat , Params.dateDelimiter , Params.dateDBFormat);
			sageDate.setDisplayFormat(Params.dateFormat , Params.dateDelimiter , Params.dateDBFormat);
			
			// getLastCellNum is one past the last cell index, so the loop stops before it. Each
			// cell is tested against every column index, and at most one field matches, because
			// each layout gives its fields distinct indexes.
			for(short column = invoiceDetails.getFirstCellNum() ; column < invoiceDetails.getLastCellNum() ; column++)
			{
				cell = invoiceDetails.getCell(column);
				if(cell != null)
				{
					if(column == invoiceNumberColumn)
					{
						// A blank invoice number becomes null, which later drops the row in
						// layouts that have an invoice number column.
						invoiceNumber = getCellContents(cell , column + 1);
						if(invoiceNumber.trim().equals(""))
							invoiceNumber = null;
					}
					
					if(column == invoiceDateColumn)
					{
						// Every typed field follows one rule: a value that fails to parse is an
						// error only when the cell text is not blank, so a blank cell keeps the
						// default. For example, "abc" in the bottles-purchased column of
						// spreadsheet row 5 throws "Row 5: Invalid format for bottles
						// purchased:abc", which stops the import in importData.
						try
						{
							invoiceDate.setDate(getCellContents(cell , column + 1));
						}
						catch(Exception ex)
						{
							if((getCellContents(cell , column + 1) != null) && 
																!(getCellContents(cell , column + 1).trim().equals("")))
								throw new Exception("Row " + (invoiceDetails.getRowNum() + 1) + 
																	": Invalid format for invoice date:" + 
																	getCellContents(cell , column + 1));
						}
					}

					if(column == fromDateColumn)
					{
						try
						{
							fromDate.setDate(getCellContents(cell , column + 1));
						}
						catch(Exception ex)
						{
							if((getCellContents(cell , column + 1) != null) && 
																!(getCellContents(cell , column + 1).trim().equals("")))
								throw new Exception("Row " + (invoiceDetails.getRowNum() + 1) + 
																	": Invalid format for from date:" + 
																	getCellContents(cell , column + 1));
						}
					}

					if(column == toDateColumn)
					{
						try
						{
							toDate.setDate(getCellContents(cell , column + 1));
						}
						catch(Exception ex)
						{
							if((getCellContents(cell , column + 1) != null) && 
																!(getCellContents(cell , column + 1).trim().equals("")))
								throw new Exception("Row " + (invoiceDetails.getRowNum() + 1) + 
																	": Invalid format for to date:" + 
																	getCellContents(cell , column + 1));
						}
					}

					if(column == productCodeColumn)
					{
						productCode = getCellContents(cell , column + 1);
						if(productCode.trim().equals(""))
							productCode = null;
					}

					if(column == bottlesPurchasedColumn)
					{
						try
						{
							// Integer.parseInt rejects text with a decimal point, so a value such
							// as 12.5 here is reported as an invalid format.
							bottlesPurchased = Integer.parseInt(getCellContents(cell , column + 1));
						}
						catch(Exception ex)
						{
							if((getCellContents(cell , column + 1) != null) && 
																!(getCellContents(cell , column + 1).trim().equals("")))
								throw new Exception("Row " + (invoiceDetails.getRowNum() + 1) + 
																	": Invalid format for bottles purchased:" + 
																	getCellContents(cell , column + 1));
						}
					}

					if(column == bottlesSentColumn)
					{
						try
						{
							bottlesSent = Integer.parseInt(getCellContents(cell , column + 1));
						}
						catch(Exception ex)
						{
							if((getCellContents(cell , column + 1) != null) && 
																!(getCellContents(cell , column + 1).trim().equals("")))
								throw new Exception("Row " + (invoiceDetails.getRowNum() + 1) + 
																	": Invalid format for bottles sent:" + 
																	getCellContents(cell , column + 1));
						}
					}

					if(column == salesAmountColumn)
					{
						try
						{
							salesAmount = Float.parseFloat(getCellContents(cell , column + 1));
						}
						catch(Exception ex)
						{
							if((getCellContents(cell , column + 1) != null) && 
																!(getCellContents(cell , column + 1).trim().equals("")))
								throw new Exception("Row " + (invoiceDetails.getRowNum() + 1) + 
																	": Invalid format for sales amount:" + 
																	getCellContents(cell , column + 1));
						}
					}

					if(column == ratePerCaseColumn)
					{
						try
						{
							ratePerCase = Float.parseFloat(getCellContents(cell , column + 1));
						}
						catch(Exception ex)
						{
							if((getCellContents(cell , column + 1) != null) && 
																!(getCellContents(cell , column + 1).trim().equals("")))
								throw new Exception("Row " + (invoiceDetails.getRowNum() + 1) + 
																	": Invalid format for rate per case:" + 
																	getCellContents(cell , column + 1));
						}
					}

					if(column == percentageOnSalesColumn)
					{
						try
						{
							percentageOnSales = Float.parseFloat(getCellContents(cell , column + 1));
						}
						catch(Exception ex)
						{
							if((getCellContents(cell , column + 1) != null) && 
																!(getCellContents(cell , column + 1).trim().equals("")))
								throw new Exception("Row " + (invoiceDetails.getRowNum() + 1) + 
																	": Invalid format for percentage on sales:" + 
																	getCellContents(cell , column + 1));
						}
					}

					if(column == numBasketsColumn)
					{
						try
						{
							numBaskets = Integer.parseInt(getCellContents(cell , column + 1));
						}
						catch(Exception ex)
						{
							if((getCellContents(cell , column + 1) != null) && 
																!(getCellContents(cell , column + 1).trim().equals("")))
								throw new Exception("Row " + (invoiceDetails.getRowNum() + 1) + 
																	": Invalid format for number of baskets:" + 
																	getCellContents(cell , column + 1));
						}
					}

					if(column == totalAmountColumn)
					{
						try
						{
							totalAmount = Float.parseFloat(getCellContents(cell , column + 1));
						}
						catch(Exception ex)
						{
							if((getCellContents(cell , column + 1) != null) && 
																!(getCellContents(cell , column + 1).trim().equals("")))
								throw new Exception("Row " + (invoiceDetails.getRowNum() + 1) + 
																	": Invalid format for total amount:" + 
																	getCellContents(cell , column + 1));
						}
					}

					if(column == sageDateColumn)
					{
						try
						{
							sageDate.setDate(getCellContents(cell , column + 1));
						}
						catch(Exception ex)
						{
							if((getCellContents(cell , column + 1) != null) && 
																!(getCellContents(cell , column + 1).trim().equals("")))
								throw new Exception("Row " + (invoiceDetails.getRowNum() + 1) + 
																	": Invalid format for Sage date:" + 
																	getCellContents(cell , column + 1));
						}
					}
					
					if(column == nominalCodeColumn)
					{
						nominalCode = getCellContents(cell , column + 1);
						if(nominalCode.trim().equals(""))
							nominalCode = null;
					}

					if(column == invoiceRequiredColumn)
					{
						String invoiceReq = getCellContents(cell , column + 1);
						// Only T, True, Y or Yes, in any case, set "T". The text is not trimmed,
						// so a value with surrounding spaces, or any other text, leaves "F".
						if(invoiceReq.equalsIgnoreCase("T") ||
						   invoiceReq.equalsIgnoreCase("True") ||
						   invoiceReq.equalsIgnoreCase("Y") ||
						   invoiceReq.equalsIgnoreCase("Yes"))
						{
							invoiceRequired = "T";
						}
					}
					
					if(column == statusColumn)
					{
						String statusStr = getCellContents(cell , column + 1);
						// A non-blank status is matched case-insensitively against
						// AccrualItemInvoices.statusValues and stored as the index of the first
						// match. Text with no match stores 0, and so does a blank cell.
						if(statusStr != null && !statusStr.equals(""))
						{
							status = 0;
							for(int i = 0 ; i < AccrualItemInvoices.statusValues.length ; i++)
							{
								if(statusStr.equalsIgnoreCase(AccrualItemInvoices.statusValues[i]))
								{
									status = i;
									break;
								}
							}					
						}
					}
				}
			}

			// Rows without an invoice number are dropped quietly, with nothing written to the log.
			// The supplier support per case layout has no invoice number column, so its rows are
			// kept.
			if(invoiceNumber == null && invoiceNumberColumn != -1)	
			{
				return;
			}
			
			try
			{
				// Product-lookup and database errors are not fatal. They are appended to the
				// import log, one message per line, and the loop in importData moves on to the
				// next row.
				loadInvoiceData(invoiceDetails.getRowNum() + 1 , 
									invoiceNumber , invoiceDate , fromDate , toDate , productCode ,
									bottlesPurchased , bottlesSent , salesAmount , ratePerCase ,
									percentageOnSales , numBaskets , totalAmount , sageDate , nominalCode ,
									invoiceRequired , status);
			}
			catch(Exception ex)
			{
				// A newline is added only when the log already has text, so the first message
				// starts on the first line.
				if(!importLog.getText().equals(""))
					importLog.setText(importLog.getText() + "\n");

				importLog.setText(importLog.getText() + ex.getMessage());
			}
		}
		
		private String getCellContents(Cell cell , int column)
		{
			String cellContents = "";
			// A new date field and a new amount field are made for each cell, so no formatting
			// state carries over from one call to the next.
			LightDateField date = new LightDateField();
			date.setDisplayFormat(Params.dateFormat , Params.dateDelimiter , Params.dateDBFormat);
			LightAmountField amount = new LightAmountField();
			AmountFieldFormat format = new AmountFieldFormat();
			
			// A formula cell is evaluated to its result. A numeric result is formatted like a
			// plain number, and a string result is read from the cell's cached string value.
			if(cell.getCellType() == Cell.CELL_TYPE_FORMULA)
			{
				CellValue cellValue = evaluator.evaluate(cell);

				if(cellValue.getCellType() == Cell.CELL_TYPE_NUMERIC)
				{
					amount.setAmount(cellValue.getNumberValue());
					// "#.##" keeps at most two decimals, the same as plain numeric cells below.
					format.setFormatPattern("#.##");
					amount.setAmountFormat(format);
				
					cellContents = amount.getText();
				}
				
				if(cellValue.getCellType() == Cell.CELL_TYPE_STRING)
				{
					cellContents = cell.getRichStringCellValue().getString();
				}
			}
			
			// A formula cell keeps its formula type, so the string and numeric tests below never
			// replace the result set above.
			if(cell.getCellType() == Cell.CELL_TYPE_STRING)
			{
				cellContents = cell.getRichStringCellValue().getString();
			}
			
			if(cell.getCellType() == Cell.CELL_TYPE_NUMERIC)
			{
				// A number in a date format that falls in Excel's valid date range is turned into
				// a date and shown in the Params date display format; other numbers are formatted
				// as amounts.
				if(DateUtil.isCellDateFormatted(cell) && DateUtil.isValidExcelDate(cell.getNumericCellValue()))
				{
					date.setDate(DateUtil.getJavaDate(cell.getNumericCellValue()));

					cellContents = date.getText();
				}
				else
				{
					amount.setAmount(cell.getNumericCellValue());
					format.setFormatPattern("#.##");
					amount.setAmountFormat(format);

					cellContents = amount.getText();
				}
			}
			
			// Any other cell type, such as boolean, blank or error, or a formula with a boolean or
			// error result, gives the empty string; the result is never null.
			return cellContents;
		}	
		
/**
* loadInvoiceData updates/adds records into the database
*
* @return			void
*
*/
		
private void loadInvoiceData(int rowNumber , String invoiceNumber , LightDateField invoiceDate ,
																LightDateField fromDate , 
																LightDateField toDate , 
																String productCode ,
																int bottlesPurchased , int bottlesSent , 
																float salesAmount , float ratePerCase ,
																float percentageOnSales , int numBaskets ,
																float totalAmount , LightDateField sageDate ,
																String nominalCode , String invoiceRequired , 
																int status)  throws Exception
{
	// Surrounding spaces are removed before the values are looked up or stored.
	if(invoiceNumber != null)
	{
		invoiceNumber = invoiceNumber.trim();		
	}
	
	if(productCode != null)
	{
		productCode = productCode.trim();
	}
	
	if(nominalCode != null)
	{
		nominalCode = nominalCode.trim();		
	}
	
	if(invoiceRequired != null)
	{
		invoiceRequired = invoiceRequired.trim();		
	}
	
	long productID = 0;
	boolean productFound = false;
	String query = " select ID from   tblProduct" + 
	               " where  ProductCode = ?";
	               
	try
	{
	  // The product code is required where the layout has one. A null code finds no product and
	  // fails the row below. The basket layout has no product code, and its rows keep product ID 0.
	  PreparedStatement productStatement = Params.db_statement.getConnection().prepareStatement(query);
	  try
	  {
		  productStatement.setString(1 , productCode);
		  ResultSet resultSet = productStatement.executeQuery();
		  // When several products share a code, only the first one returned is used.
		  if(resultSet.next())
		  {
				productID = resultSet.getLong(1);
				productFound = true;
		  }
	  }
	  finally
	  {
		  productStatement.close();
	  }
	}
	catch(SQLException ex)
	{
		// SQL failures are rethrown with the driver message, SQL state and error code in one text,
		// which importInvoiceDetails writes to the log.
		throw new Exception(ex.getMessage() + " [" +  ex.getSQLState() + 
							"] Database error code:" + ex.getErrorCode());
	}

	if(!productFound && productCodeColumn != -1)
	{
		throw new Exception("No product found for product code: " + productCode);		
	}
	
	boolean exists = false;
	
	int invoiceID = 0;

	// Today's date from Params is stored as the row's last-updated date.
	LightDateField lastUpdatedDate = new LightDateField();
	lastUpdatedDate.setDisplayFormat(Params.dateFormat , Params.dateDelimiter , Params.dateDBFormat);
	lastUpdatedDate.setDate(Params.getCurrentDate());

	String saveStatement = "";
	
	if(exists)
	{				
		saveStatement = " update tblAccrualItemInvoice " +
			"set" +
			"\t InvoiceNumber = ?," +
			"        InvoiceDate = " + invoiceDate.getDBDate() + "," +
			"        FromDate = " + fromDate.getDBDate() + "," +
			"        ToDate = " + toDate.getDBDate() + "," +
			"        ProductID = " + productID + "," +
			"        BottlesPurchased = " + bottlesPurchased + "," +
			"        BottlesSent = " + bottlesSent + "," +
			"        SalesAmount = " + salesAmount + "," +
			"        RatePerCase = " + ratePerCase + "," +
			"        PercentageOnSales = " + percentageOnSales + "," +
			"        NumBaskets = " + numBaskets + "," +
			"        TotalAmount = " + totalAmount + "," +
			"        SageDate = " + sageDate.getDBDate() + "," +
			"        NominalCode = ?," +
			"        InvoiceRequired = ?," +
			"        Status = " + status + "," +
			"        LastUpdatedDate = " + lastUpdatedDate.getDBDate() +
			" where\t" +
			" AccrualID = " + accrualID +
			" and\t" +
			" ItemID = " + accrualItemID +
			" and    InvoiceID = " + invoiceID;

		try
		{
			PreparedStatement updateStatement = Params.db_statement.getConnection().prepareStatement(saveStatement);
			try
			{
				updateStatement.setString(1 , invoiceNumber);
				updateStatement.setString(2 , nominalCode);
				updateStatement.setString(3 , invoiceRequired);
				updateStatement.executeUpdate();
			}
			finally
			{
				updateStatement.close();
			}
		}			
		catch(SQLException ex)
		{
			try
			{
				Params.db.rollback();
			}
			catch(SQLException e)
			{
			}
		
			throw new Exception(ex.getMessage() + " [" +  ex.getSQLState() + 
								"] Database error code:" + ex.getErrorCode());
		}
	}
	else
	{
			// The next free ID is fetched for each row just before its insert; see getInvoiceID.
			invoiceID = getInvoiceID();
			
			// Only the invoice number, nominal code and invoice-required go through bound
			// parameters, in that order. The numbers and the getDBDate results are written into
			// the SQL text.
			saveStatement = " insert into tblAccrualItemInvoice " +
								"  (AccrualID, " +
								"   ItemID, " +
								"   InvoiceID, " +
								"   InvoiceNumber, " +
								"   InvoiceDate, " +
								"   FromDate, " +
								"   ToDate, " +
								"   ProductID, " +
								"   BottlesPurchased, " +
								"   BottlesSent, " +
								"   SalesAmount, " +
								"   RatePerCase, " +
								"   PercentageOnSales, " +
								"   NumBaskets, " +
								"   TotalAmount, " +
								"   SageDate, " +
								"   NominalCode, " +
								"   InvoiceRequired, " +
								"   Status, " +
								"   LastUpdatedDate) " +
							"values" + 
							" (" +
								accrualID + "," +
								accrualItemID + "," + 
								invoiceID + "," +
								"?," +
								invoiceDate.getDBDate() + "," +
								fromDate.getDBDate() + "," +
								toDate.getDBDate() + "," +
								productID + "," +
								bottlesPurchased + "," +
								bottlesSent + "," +
								salesAmount + "," +
								ratePerCase + "," +
								percentageOnSales + "," +
								numBaskets + "," +
								totalAmount + "," +
								sageDate.getDBDate() + "," +
								"?," +
								"?," +
								status + "," +
								lastUpdatedDate.getDBDate() +
							")";

				Savepoint savepoint = null;

				try
				{
System.out.println(saveStatement);					
					// The savepoint is set on the same connection that runs the insert, before the
					// statement is prepared, so rolling back to it undoes only this row's insert.
					savepoint = Params.db_statement.getConnection().setSavepoint();
					PreparedStatement insertStatement = Params.db_statement.getConnection().prepareStatement(saveStatement);
					try
					{
						insertStatement.setString(1 , invoiceNumber);
						insertStatement.setString(2 , nominalCode);
						insertStatement.setString(3 , invoiceRequired);
						insertStatement.executeUpdate();
					}
					finally
					{
						insertStatement.close();
					}
				}			
				catch(SQLException ex)
				{
					try
					{
						// Only this row is rolled back, so the rows not yet committed are kept
						// while the import continues after the error is logged.
						if(savepoint != null)
							Params.db_statement.getConnection().rollback(savepoint);
					}
					catch(SQLException e)
					{
					}
					
					throw new Exception(ex.getMessage() + " [" +  ex.getSQLState() + 
										"] Database error code:" + ex.getErrorCode());
				}
		}
}		
		
/**
* getInvoiceID returns the next free invoice ID for the current accrual item
*
* @return			int
*
*/
		
private int getInvoiceID() throws Exception
{		
	// Stays 0 when the query returns no row.
	int invoiceID = 0;
	
	// MAX over an item with no invoices is SQL NULL, which getInt reads as 0, so the first invoice
	// gets ID 1; with IDs 1, 2 and 5 present, the next is 6. The query runs on the same connection
	// as the inserts, so rows inserted earlier in the uncommitted batch are counted.
	String query = " select MAX(InvoiceID) from   tblAccrualItemInvoice" + 
					" where  AccrualID = " + accrualID + 
					" and    ItemID = " + accrualItemID;
	                
	try
	{
	  ResultSet resultSet = Params.db_statement.executeQuery(query);
	  if(resultSet.next())
			invoiceID = resultSet.getInt(1);

	  resultSet.close();
	}
	catch(SQLException ex)
	{
		 throw new Exception(ex.getMessage() + " [" +  ex.getSQLState() + 
							"] Database error code:" + ex.getErrorCode());
	}	    

	invoiceID++;
	return invoiceID;
}	
	}
}
