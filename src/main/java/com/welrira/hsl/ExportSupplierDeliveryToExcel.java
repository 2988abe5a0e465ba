/*
 * Shows a parameter dialog for a supplier delivery report and writes the matching purchase orders
 * to an Excel workbook on a background thread, then opens the file. The Start button creates a
 * WriteFileThread, which calls init to build a where clause from the supplier, date type and date
 * range and count the matching rows, then createFile to run the report query, write rows grouped
 * by supplier, save the workbook and open it. The two methods build the same where clause
 * separately, and the count from init sets the 100% point of the progress bar that createFile
 * advances row by row. Closing the window or pressing Cancel only clears a flag that the row loop
 * checks after each row.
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

public class ExportSupplierDeliveryToExcel
{
	/**
	 * Index order must match format_PO and format_SKU, because formatParam is built from this
	 * array and its selected index is compared against those constants.
	 */
	public static final String[] formats = { "By purchase order", "By SKU" };
	public static final int format_PO = 0;
	public static final int format_SKU = 1;
	
	/**
	 * Index order must match the dateType_ constants, because init and createFile use the selected
	 * index of dateTypeParam to choose which tblPurchaseOrder date column to filter on.
	 */
	private static final String[] dateTypes = { "Placed", "Collected", "Expected Delivery", "Delivered", "Landed" };
	private static final int dateType_PLACED= 0;
	private static final int dateType_COLLECTED = 1;
	private static final int dateType_EXPECTED_DELIVERY = 2;
	private static final int dateType_DELIVERED = 3;
	private static final int dateType_LANDED = 4;
	
	/**
	 * Used as the dialog title, as the text of the merged title row in the sheet, and as the
	 * argument to Params.getReportFile when choosing the output file.
	 */
	private String reportTitle = "Supplier Delivery Report";
	
	/**
	 * Set by init from the count query and used by setProgress as the divisor, so it is never zero
	 * once rows are written, because init throws on a zero count.
	 */
	private int numberOfRecords = 0;
	/**
	 * Incremented once per written row in either report format, after the cancel check, so a row
	 * written just before cancelling is not counted.
	 */
	private int recordCount = 0;

	private EscapeDialog dialog;
	private JProgressBar progressBar;
	private JLabel progressLabel;
	private JComboBox dateTypeParam = new JComboBox(dateTypes);
	private JDatePicker dateFromParam;
	private JDatePicker dateToParam;
	/**
	 * Starts with an empty list; getSuppliers later hands it the name list whose index 0 is a
	 * blank entry meaning all suppliers.
	 */
	private AutoCompleteComboBox supplierParam = new AutoCompleteComboBox(new Vector<String>());
	private JComboBox formatParam = new JComboBox(formats);

	
	/**
	 * Parallel to supplierNames: the ID at index i belongs to the name at index i, and index 0
	 * holds 0 for the blank entry.
	 */
	private Vector<Integer> supplierIDs = new Vector<Integer>();
	private Vector<String> supplierNames = new Vector<String>();
	
	private JButton start = new JButton("Start");
	private JButton cancel = new JButton("Cancel");
	
	/**
	 * Assigned in createFile before the workbook is built and read by exportComplete to open the
	 * saved file.
	 */
	private File exportFile = null;
	
	/**
	 * Null until Start is first pressed; each press replaces it with a new thread, and the window
	 * listener checks for null before cancelling.
	 */
	private WriteFileThread writeFileThread = null;

	//-----------------------------------------------------------------------
	public ExportSupplierDeliveryToExcel()
	{
		// If loading suppliers fails, the error is shown and the dialog is still built;
		// setDataList is skipped in that case, so the supplier box keeps the empty list it was
		// created with.
		try
		{
			getSuppliers();
		}
		catch (Exception ex)
		{
			JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}
		createDialog();
	}
	//-----------------------------------------------------------------------
	private void createDialog()
	{
		// The third argument is passed as true, and the dialog is shown at the end of createDialog
		// after its layout is complete.
		dialog = new EscapeDialog(Params.frame, reportTitle, true);
		// Both closing and closed call cancel, so whichever event arrives first stops the export
		// loop after its current row.
		dialog.addWindowListener(new WindowAdapter()
		{
			public void windowOpened(WindowEvent e)
			{
			}
			public void windowClosing(WindowEvent e)
			{
				if (writeFileThread != null)
				{
					writeFileThread.cancel();
				}
			}
			public void windowClosed(WindowEvent e)
			{
				if (writeFileThread != null)
				{
					writeFileThread.cancel();
				}
			}
		});
		//-------------------------------------------------------------------
		dateTypeParam.setEditable(false);
		// The date type box is fixed to the five choices in dateTypes; it defaults to Collected
		// below.
		dateTypeParam.setBackground(java.awt.Color.white);
		dateTypeParam.setPreferredSize(new Dimension((int)dateTypeParam.getPreferredSize().getWidth(), 20));
		// Collected is the initial filter column, so a date range with no date type change filters
		// on CollectedByShippingCoDate.
		dateTypeParam.setSelectedIndex(dateType_COLLECTED);
		//-------------------------------------------------------
		dateFromParam = new JDatePicker()
		{
			// Before the date is committed, any month or year the user left out is filled from
			// Params.getCurrentDate; for example, typing only a day gives that day in the current
			// month and year. A failure while filling a part is ignored, and the parent commit
			// still runs.
			public void commitEdit()
			{
				// Month is checked and filled before year, each in its own try, so a failure on
				// one does not stop the other from being filled.
				if (!dateModel.isSet(Calendar.MONTH))
				{
					try
					{
						dateModel.set(Calendar.MONTH, Params.getCurrentDate().get(Calendar.MONTH));
					}
					catch (Exception ex)
					{
					}
				}
				if (!dateModel.isSet(Calendar.YEAR))
				{
					try
					{
						dateModel.set(Calendar.YEAR, Params.getCurrentDate().get(Calendar.YEAR));
					}
					catch (Exception ex)
					{
					}
				}
				// The parent commit runs only after the missing parts are filled, so it sees a
				// complete date where filling succeeded.
				super.commitEdit();
			}
		};
		dateFromParam.setPreferredSize(new Dimension(110, 20));
		dateFromParam.setEditable(true);
		// Starts with no date, so the report has no lower bound unless the user picks one; init
		// and createFile treat empty text as no bound.
		dateFromParam.setSelectedDate(null);
		//-----------------------------------------------------------------------
		dateToParam = new JDatePicker()
		{
			// Same filling of missing month and year as the from picker, so a partial end date
			// also resolves to the current month and year.
			public void commitEdit()
			{
				if (!dateModel.isSet(Calendar.MONTH))
				{
					try
					{
						dateModel.set(Calendar.MONTH, Params.getCurrentDate().get(Calendar.MONTH));
					}
					catch (Exception ex)
					{
					}
				}
				if (!dateModel.isSet(Calendar.YEAR))
				{
					try
					{
						dateModel.set(Calendar.YEAR, Params.getCurrentDate().get(Calendar.YEAR));
					}
					catch (Exception ex)
					{
					}
				}
				super.commitEdit();
			}
		};
		dateToParam.setPreferredSize(new Dimension(110, 20));
		dateToParam.setEditable(true);
		// Starts empty, so the report has no upper bound until a date is chosen.
		dateToParam.setSelectedDate(null);
		//---------------------------------------------------------------------------
		supplierParam.setEditable(true);
		// The supplier box is editable so the user can type to search the loaded names.
		supplierParam.setBackground(java.awt.Color.white);
		supplierParam.setStrict(true);
		//---------------------------------------------------------------------------
		formatParam.setPreferredSize(new Dimension(200, 20));
		//----------------------------------------------------------------------------
		progressBar = new JProgressBar(JProgressBar.HORIZONTAL, 0, 100);
		// The bar runs from 0 to 100 and shows its value as text, matching the whole-number
		// percentage setProgress computes.
		progressBar.setPreferredSize(new Dimension(450, 25));
		progressBar.setStringPainted(true);
		// A single space rather than an empty string gives the label a line of height when the
		// dialog is packed, before any progress text arrives.
		progressLabel = new JLabel(" ");
		progressLabel.setFont(progressLabel.getFont().deriveFont(Font.PLAIN));
		progressLabel.setForeground(Color.black);
		//---------------------------------------------------------------------------
		start.addActionListener(new ActionListener()
		{
			// Start disables itself and enables Cancel before launching the thread, so a second
			// export cannot be started while one runs; the thread re-enables Start only when it
			// fails.
			public void actionPerformed(ActionEvent ae)
			{
				try
				{
					start.setEnabled(false);
					cancel.setEnabled(true);
					writeFileThread = new WriteFileThread();
					writeFileThread.start();
				}
				catch (Exception ex)
				{
					start.setEnabled(true);
					cancel.setEnabled(false);
					JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
				}
			}
		}); 
		cancel.setEnabled(false);
		cancel.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				// Cancel only clears the running thread's flag; the thread keeps going until it
				// next checks keepRunning after writing a row.
				writeFileThread.cancel();
			}
		}); 
		//-----------------------------------------------------------------------------
		JPanel dateTypePanel = new JPanel();
		// The date type box sits in the label column followed by the word from, so it acts as the
		// label for the date row.
		dateTypePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		dateTypePanel.add(dateTypeParam);
		dateTypePanel.add(new JLabel(" from: "));
		JPanel datePanel = new JPanel();
		datePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
		datePanel.add(dateFromParam);
		datePanel.add(new JLabel("  To: "));
		datePanel.add(dateToParam);
		JPanel supplierPanel = new JPanel();
		supplierPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
		supplierPanel.add(supplierParam);
		JPanel formatPanel = new JPanel();
		formatPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
		formatPanel.add(formatParam);
		//-----------------------------------------------------------------------------
		JPanel labelsPanel = new JPanel();
		// Labels and fields both use three-row grids with the same gap, so each label lines up
		// with its field row: dates, supplier, format.
		labelsPanel.setLayout(new GridLayout(3, 0, 0, 3));
		labelsPanel.add(dateTypePanel);
		labelsPanel.add(new JLabel("Supplier: "));
		labelsPanel.add(new JLabel("Format: "));
		JPanel fieldsPanel = new JPanel();
		fieldsPanel.setLayout(new GridLayout(3, 0, 0, 3));
		fieldsPanel.add(datePanel);
		fieldsPanel.add(supplierPanel);
		fieldsPanel.add(formatPanel);
		JPanel paramPanel = new JPanel();
		paramPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		paramPanel.add(labelsPanel);
		paramPanel.add(fieldsPanel);
		//-----------------------------------------------------------------------------
		JPanel progressPanel = new JPanel();
		// Progress bar and progress label get their own rows below the parameters, with 10-pixel
		// struts between the three rows.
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
		//--------------------------------------------------------------------------------
		JPanel controlPanel = new JPanel();
		// Start sits above Cancel in a two-row grid; the top and bottom border padding places them
		// beside the parameter rows.
		controlPanel.setLayout(new GridLayout(2, 0, 0, 10));
		controlPanel.add(start);
		controlPanel.add(cancel);
		controlPanel.setBorder(new EmptyBorder(60, 0, 35, 5));
		//-----------------------------------------------------------------------------
		dialog.getContentPane().add(detailBox, BorderLayout.CENTER);
		dialog.getContentPane().add(controlPanel, BorderLayout.EAST);
		dialog.pack();
		// Centres the dialog on screen. The size checks only adjust the dimensions used for the
		// position, not the dialog's own size; for example, on a 1080-pixel-high screen a
		// 1200-pixel dialog is placed as if 540 high, at y = (1080 - 540) / 2 = 270.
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
		// Shows the dialog once everything is laid out and centred.
		dialog.setVisible(true);
	}
	//---------------------------------------------------------------------------------
	private void getSuppliers() throws Exception
	{
		// Both lists are cleared and given a blank first entry with ID 0, so index 0 in the combo
		// box means no supplier filter; init and createFile only filter when the selected index is
		// above 0.
		supplierIDs.removeAllElements();
		supplierNames.removeAllElements();
		supplierIDs.addElement(new Integer(0));
		supplierNames.addElement("");
		// Loads only active suppliers whose SupplierType is 1, sorted by name so the drop-down is
		// alphabetical.
		String query = " select ID,"
			+ "	 Name"
			+ " from"
			+ "	 tblSupplier"
			+ " where "
			+ " SupplierType = 1 and"
			+ "    Inactive = 'F'"
			+ " order by Name";
		try
		{
			ResultSet resultSet = Params.db_statement.executeQuery(query);
			while (resultSet.next())
			{
				int supplierID = resultSet.getInt(1);
				String supplierName = resultSet.getString(2);
				if (supplierName != null)
				{
					// Names are trimmed before being stored, so the text shown and selected in the
					// combo box is the same text getSupplierID later compares against.
					supplierName = supplierName.trim();
				}
				supplierIDs.addElement(new Integer(supplierID));
				supplierNames.addElement(supplierName);
			}
			resultSet.close();
		}
		catch (SQLException ex)
		{
			// Database errors are rethrown as a plain Exception whose message carries the SQL
			// state and vendor error code; the constructor shows that message in an error box.
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}
		// The combo box gets the full name list including the blank first entry.
		supplierParam.setDataList(supplierNames);
		supplierParam.setPreferredSize(new Dimension(300, 20));
	}
	//---------------------------------------------------------------------------------------------
	private int getSupplierID(String supplierName)
	{
		// Finds the ID by a linear search of the names and returns the first match, so with
		// duplicate names the earlier one in name order wins; a name not in the list yields 0.
		// Callers only call it when a non-blank entry is selected.
		int supplierID = 0;
		for (int i=0; i<supplierNames.size(); i++)
		{
			if (supplierName.equals((String)supplierNames.elementAt(i)))
			{
				supplierID = supplierIDs.elementAt(i).intValue();
				break;
			}
		}
		return supplierID;
	}
	//-----------------------------------------------------
	private void setProgress()
	{
		// Percentage is rounded to the nearest whole number; for example, 37 of 150 records is
		// 24.67, which rounds to 25 and shows as 25%.
		Double progressPct = new Double(Math.round((double)recordCount / (double)numberOfRecords * 100));
		int progress = (progressPct).intValue();
		progressBar.setValue(progress);
		progressBar.setString(progress + "%");
		// Counts are formatted with the default locale's number format, so 1234 shows with
		// grouping, such as 1,234 in English locales.
		NumberFormat numberFormat = NumberFormat.getInstance();
		progressLabel.setText("    " + numberFormat.format(recordCount) + " records exported [out of " + numberFormat.format(numberOfRecords) + "]");
	}
	//---------------------------------------------------------------------------------------------
	private void exportComplete()
	{
		try
		{
			// Opens the saved workbook with the desktop's associated application; any failure is
			// reported in an error box rather than thrown.
			Desktop.open(exportFile);
		}
		catch (Exception ex)
		{
			JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}
	}
	//-------------------------------------------------------------------------------------------
	public void threadException(final String exceptionMessage, final String exceptionTitle)
	{
		// The error dialog is posted to the event queue because this is called from the worker
		// thread, and Swing dialogs belong on the event dispatch thread.
		EventQueue.invokeLater(new Runnable()
		{
			public void run()
			{
				JOptionPane.showMessageDialog(Params.frame, exceptionMessage, exceptionTitle, JOptionPane.ERROR_MESSAGE);
			}
		});
	}
	//----------------------------------------------------------------------------------------------
	
	// thread to create the file
	class WriteFileThread extends Thread
	{
		/**
		 * Cleared by cancel; the row loops in createFile check it after writing each row, and
		 * createFile opens the file only while it is still true.
		 */
		private boolean keepRunning = true;
		
		/**
		 * Workbook, sheet and current row are created in createFile; the fonts and styles below
		 * belong to this workbook and must be created from it before any cell uses them.
		 */
		private XSSFWorkbook workBook = null;
		private XSSFSheet workSheet = null;
		private XSSFRow row = null;
		
		/**
		 * Fonts are created in createFile before setCellStyles runs, since every style takes one
		 * of these fonts.
		 */
		private XSSFFont titleFont = null;
		private XSSFFont normalFont = null;
		private XSSFFont boldFont = null;
		
		/**
		 * Each style is built once per workbook by setCellStyles and shared by every cell that
		 * uses it.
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
		 * The order matters: init must succeed, including finding a non-zero count, before
		 * createFile writes anything, so an empty result never produces a file. On success the
		 * dialog is disposed; on any failure Start is re-enabled, Cancel disabled, and the message
		 * shown.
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
		/**
		 * Only clears the flag; the thread stops at its next check rather than being interrupted.
		 */
		public void cancel()
		{
			keepRunning = false;
		}
		//-----------------------------------------------------------------
		private XSSFCell setCell(XSSFRow row, short column, XSSFCellStyle style, String value)
		{
			// String values are wrapped in rich text before being stored; the new cell replaces
			// any cell already at that column of the row.
			XSSFCell cell = row.createCell(column);
			cell.setCellValue(new XSSFRichTextString(value));
			cell.setCellStyle(style);
			return cell;
		}
		//-----------------------------------------------------------------
		private XSSFCell setCell(XSSFRow row, short column, XSSFCellStyle style, float value)
		{
			// Numeric overload: an int argument such as casesOrdered also resolves here by
			// widening to float, since there is no int overload.
			XSSFCell cell = row.createCell(column);
			cell.setCellValue(value);
			cell.setCellStyle(style);
			return cell;
		}
		//-----------------------------------------------------------------
		private XSSFCell setCell(XSSFRow row, short column, XSSFCellStyle style, boolean value)
		{
			// Boolean overload, storing the value as an Excel boolean cell with the given style.
			XSSFCell cell = row.createCell(column);
			cell.setCellValue(value);
			cell.setCellStyle(style);
			return cell;
		}
		//-----------------------------------------------------------------
		private XSSFCell setCellFormula(XSSFRow row, short column, XSSFCellStyle style, String formula)
		{
			// Stores the text as an Excel formula rather than a value, so the spreadsheet
			// calculates the displayed result.
			XSSFCell cell = row.createCell(column);
			cell.setCellFormula(formula);
			cell.setCellStyle(style);
			return cell;
		}
		//------------------------------------------------------------------------
		private void setCellStyles(String amountFormat)
		{
			// Must run after titleFont, normalFont and boldFont exist, because each style is given
			// one of them; both data format objects come from the same workbook.
			XSSFDataFormat amntFormat = workBook.createDataFormat();
			XSSFDataFormat pctFormat = workBook.createDataFormat();
			
			// Every style gets thin borders on all four sides, so written cells form a grid even
			// though sheet gridlines are turned off later.
			titleStyle = workBook.createCellStyle();
			titleStyle.setFont(titleFont);
			titleStyle.setWrapText(true);
			titleStyle.setBorderTop(XSSFCellStyle.BORDER_THIN);
			titleStyle.setBorderBottom(XSSFCellStyle.BORDER_THIN);
			titleStyle.setBorderLeft(XSSFCellStyle.BORDER_THIN);
			titleStyle.setBorderRight(XSSFCellStyle.BORDER_THIN);
			//--------------------------------------------------------------------
			titleCenterStyle = workBook.createCellStyle();
			// Same as titleStyle but centred, used for the column heading rows.
			titleCenterStyle.setFont(titleFont);
			titleCenterStyle.setWrapText(true);
			titleCenterStyle.setBorderTop(XSSFCellStyle.BORDER_THIN);
			titleCenterStyle.setBorderBottom(XSSFCellStyle.BORDER_THIN);
			titleCenterStyle.setBorderLeft(XSSFCellStyle.BORDER_THIN);
			titleCenterStyle.setBorderRight(XSSFCellStyle.BORDER_THIN);
			titleCenterStyle.setAlignment(XSSFCellStyle.ALIGN_CENTER);
			//--------------------------------------------------------------------
			normalStyle = workBook.createCellStyle();
			normalStyle.setFont(normalFont);
			normalStyle.setBorderTop(XSSFCellStyle.BORDER_THIN);
			normalStyle.setBorderBottom(XSSFCellStyle.BORDER_THIN);
			normalStyle.setBorderLeft(XSSFCellStyle.BORDER_THIN);
			normalStyle.setBorderRight(XSSFCellStyle.BORDER_THIN);
			normalStyle.setVerticalAlignment(XSSFCellStyle.VERTICAL_TOP);
			//--------------------------------------------------------------------
			normalCenterStyle = workBook.createCellStyle();
			normalCenterStyle.setFont(normalFont);
			normalCenterStyle.setBorderTop(XSSFCellStyle.BORDER_THIN);
			normalCenterStyle.setBorderBottom(XSSFCellStyle.BORDER_THIN);
			normalCenterStyle.setBorderLeft(XSSFCellStyle.BORDER_THIN);
			normalCenterStyle.setBorderRight(XSSFCellStyle.BORDER_THIN);
			normalCenterStyle.setAlignment(XSSFCellStyle.ALIGN_CENTER);
			normalCenterStyle.setVerticalAlignment(XSSFCellStyle.VERTICAL_TOP);
			//--------------------------------------------------------------------
			normalRightStyle = workBook.createCellStyle();
			normalRightStyle.setFont(normalFont);
			normalRightStyle.setBorderTop(XSSFCellStyle.BORDER_THIN);
			normalRightStyle.setBorderBottom(XSSFCellStyle.BORDER_THIN);
			normalRightStyle.setBorderLeft(XSSFCellStyle.BORDER_THIN);
			normalRightStyle.setBorderRight(XSSFCellStyle.BORDER_THIN);
			normalRightStyle.setAlignment(XSSFCellStyle.ALIGN_RIGHT);
			normalRightStyle.setVerticalAlignment(XSSFCellStyle.VERTICAL_TOP);
			//------------------------------------------------------------------
			boldRightStyle = workBook.createCellStyle();
			boldRightStyle.setFont(boldFont);
			boldRightStyle.setBorderTop(XSSFCellStyle.BORDER_THIN);
			boldRightStyle.setBorderBottom(XSSFCellStyle.BORDER_THIN);
			boldRightStyle.setBorderLeft(XSSFCellStyle.BORDER_THIN);
			boldRightStyle.setBorderRight(XSSFCellStyle.BORDER_THIN);
			boldRightStyle.setAlignment(XSSFCellStyle.ALIGN_RIGHT);
			boldRightStyle.setVerticalAlignment(XSSFCellStyle.VERTICAL_TOP);
			//---------------------------------------------------------------------
			wrapStyle = workBook.createCellStyle();
			wrapStyle.setFont(normalFont);
			wrapStyle.setWrapText(true);
			wrapStyle.setBorderTop(XSSFCellStyle.BORDER_THIN);
			wrapStyle.setBorderBottom(XSSFCellStyle.BORDER_THIN);
			wrapStyle.setBorderLeft(XSSFCellStyle.BORDER_THIN);
			wrapStyle.setBorderRight(XSSFCellStyle.BORDER_THIN);
			wrapStyle.setVerticalAlignment(XSSFCellStyle.VERTICAL_TOP);
			//-------------------------------------------------------------------
			amountStyle = workBook.createCellStyle();
			// Uses the amount format passed in; with #,##0.00, for example, 1234.5 displays as
			// 1,234.50.
			amountStyle.setFont(normalFont);
			amountStyle.setDataFormat(amntFormat.getFormat(amountFormat));
			amountStyle.setBorderTop(XSSFCellStyle.BORDER_THIN);
			amountStyle.setBorderBottom(XSSFCellStyle.BORDER_THIN);
			amountStyle.setBorderLeft(XSSFCellStyle.BORDER_THIN);
			amountStyle.setBorderRight(XSSFCellStyle.BORDER_THIN);
			amountStyle.setVerticalAlignment(XSSFCellStyle.VERTICAL_TOP);
			//------------------------------------------------------------
			boldAmountStyle = workBook.createCellStyle();
			boldAmountStyle.setFont(boldFont);
			boldAmountStyle.setDataFormat(amntFormat.getFormat(amountFormat));
			boldAmountStyle.setBorderTop(XSSFCellStyle.BORDER_THIN);
			boldAmountStyle.setBorderBottom(XSSFCellStyle.BORDER_THIN);
			boldAmountStyle.setBorderLeft(XSSFCellStyle.BORDER_THIN);
			boldAmountStyle.setBorderRight(XSSFCellStyle.BORDER_THIN);
			boldAmountStyle.setVerticalAlignment(XSSFCellStyle.VERTICAL_TOP);
			//------------------------------------------------------------
			numberStyle = workBook.createCellStyle();
			// Whole-number format with grouping; for example, 1500 cases displays as 1,500.
			numberStyle.setFont(normalFont);
			numberStyle.setDataFormat(amntFormat.getFormat("#,##0"));
			numberStyle.setBorderTop(XSSFCellStyle.BORDER_THIN);
			numberStyle.setBorderBottom(XSSFCellStyle.BORDER_THIN);
			numberStyle.setBorderLeft(XSSFCellStyle.BORDER_THIN);
			numberStyle.setBorderRight(XSSFCellStyle.BORDER_THIN);
			numberStyle.setVerticalAlignment(XSSFCellStyle.VERTICAL_TOP);
			//------------------------------------------------------------
			percentStyle = workBook.createCellStyle();
			// Percent format multiplies by 100 and shows no decimals; for example, 0.25 displays
			// as 25%.
			percentStyle.setFont(normalFont);
			percentStyle.setDataFormat(pctFormat.getFormat("0%"));
			percentStyle.setBorderTop(XSSFCellStyle.BORDER_THIN);
			percentStyle.setBorderBottom(XSSFCellStyle.BORDER_THIN);
			percentStyle.setBorderLeft(XSSFCellStyle.BORDER_THIN);
			percentStyle.setBorderRight(XSSFCellStyle.BORDER_THIN);
			percentStyle.setVerticalAlignment(XSSFCellStyle.VERTICAL_TOP);
		}
		//--------------------------------------------------------------------------
		private void init() throws Exception
		{
			// The picker dates are copied into LightDateField objects to get both display text,
			// which is empty when no date is chosen, and the date literal that getDBQueryDate puts
			// into SQL.
			LightDateField dateFrom = new LightDateField();
			dateFrom.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
			dateFrom.setDate(dateFromParam.getSelectedDate());
			LightDateField dateTo = new LightDateField();
			dateTo.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
			dateTo.setDate(dateToParam.getSelectedDate());
			// Null means no condition yet; each condition is added with where when the clause is
			// still null and with and otherwise. This clause must stay identical to the one
			// createFile builds, or the progress count will not match the rows written.
			String whereClause = null;
			// Index 0 is the blank all-suppliers entry, so only a real selection adds a supplier
			// condition.
			if (supplierParam.getSelectedIndex() > 0)
			{
				if (whereClause == null)
				{
					whereClause = " where tblPurchaseOrder.SupplierID = " + getSupplierID((String)supplierParam.getSelectedItem());
				}
				else
				{
					whereClause += " and tblPurchaseOrder.SupplierID = " + getSupplierID((String)supplierParam.getSelectedItem());
				}
			}
			// With both dates set, the chosen column must fall between them, inclusive at both
			// ends as SQL between is; with only a from date it must be on or after it; with only a
			// to date, on or before it; with neither, no date condition is added.
			if (!dateFrom.getText().equals(""))
			{
				if (!dateTo.getText().equals(""))
				{
					// The date type index chooses the column: Placed uses PlacedWithSupplierDate,
					// Collected uses CollectedByShippingCoDate, Expected Delivery uses
					// ExpectedDeliveryDate, Delivered uses DeliveredToWarehouseDate and Landed
					// uses LandedAtWarehouseDate.
					if (dateTypeParam.getSelectedIndex() == dateType_PLACED)
					{
						if (whereClause == null)
						{
							whereClause = " where " + " tblPurchaseOrder.PlacedWithSupplierDate between " + dateFrom.getDBQueryDate() + "						 and " + dateTo.getDBQueryDate();
						}
						else
						{
							whereClause += " and" + "    tblPurchaseOrder.PlacedWithSupplierDate between " + dateFrom.getDBQueryDate() + "						     and " + dateTo.getDBQueryDate();
						}
					}
					else if (dateTypeParam.getSelectedIndex() == dateType_COLLECTED)
					{
						if (whereClause == null)
						{
							whereClause = " where " + " tblPurchaseOrder.CollectedByShippingCoDate between " + dateFrom.getDBQueryDate() + "					            and " + dateTo.getDBQueryDate();
						}
						else
						{
							whereClause += " and" + "    tblPurchaseOrder.CollectedByShippingCoDate between " + dateFrom.getDBQueryDate() + "						        and " + dateTo.getDBQueryDate();
						}
					}
					else if (dateTypeParam.getSelectedIndex() == dateType_EXPECTED_DELIVERY)
					{
						if (whereClause == null)
						{
							whereClause = " where " + " tblPurchaseOrder.ExpectedDeliveryDate between " + dateFrom.getDBQueryDate() + "					       and " + dateTo.getDBQueryDate();
						}
						else
						{
							whereClause += " and" + "    tblPurchaseOrder.ExpectedDeliveryDate between " + dateFrom.getDBQueryDate() + "						   and " + dateTo.getDBQueryDate();
						}
					}
					else if (dateTypeParam.getSelectedIndex() == dateType_DELIVERED)
					{
						if (whereClause == null)
						{
							whereClause = " where " + " tblPurchaseOrder.DeliveredToWarehouseDate between " + dateFrom.getDBQueryDate() + "					           and " + dateTo.getDBQueryDate();
						}
						else
						{
							whereClause += " and" + "    tblPurchaseOrder.DeliveredToWarehouseDate between " + dateFrom.getDBQueryDate() + "						       and " + dateTo.getDBQueryDate();
						}
					}
					else if (dateTypeParam.getSelectedIndex() == dateType_LANDED)
					{
						if (whereClause == null)
						{
							whereClause = " where " + " tblPurchaseOrder.LandedAtWarehouseDate between " + dateFrom.getDBQueryDate() + "					        and " + dateTo.getDBQueryDate();
						}
						else
						{
							whereClause += " and" + "    tblPurchaseOrder.LandedAtWarehouseDate between " + dateFrom.getDBQueryDate() + "						    and " + dateTo.getDBQueryDate();
						}
					}
				}
				else
				{
					// Only a from date is set, so the filter is open-ended upward; for example,
					// Delivered with a from date gives DeliveredToWarehouseDate on or after that
					// date.
					if (dateTypeParam.getSelectedIndex() == dateType_PLACED)
					{
						if (whereClause == null)
						{
							whereClause = " where " + " tblPurchaseOrder.PlacedWithSupplierDate >= " + dateFrom.getDBQueryDate();
						}
						else
						{
							whereClause += " and" + "    tblPurchaseOrder.PlacedWithSupplierDate >= " + dateFrom.getDBQueryDate();
						}
					}
					else if (dateTypeParam.getSelectedIndex() == dateType_COLLECTED)
					{
						if (whereClause == null)
						{
							whereClause = " where " + " tblPurchaseOrder.CollectedByShippingCoDate >= " + dateFrom.getDBQueryDate();
						}
						else
						{
							whereClause += " and" + "    tblPurchaseOrder.CollectedByShippingCoDate >= " + dateFrom.getDBQueryDate();
						}
					}
					else if (dateTypeParam.getSelectedIndex() == dateType_EXPECTED_DELIVERY)
					{
						if (whereClause == null)
						{
							whereClause = " where " + " tblPurchaseOrder.ExpectedDeliveryDate >= " + dateFrom.getDBQueryDate();
						}
						else
						{
							whereClause += " and" + "    tblPurchaseOrder.ExpectedDeliveryDate >= " + dateFrom.getDBQueryDate();
						}
					}
					else if (dateTypeParam.getSelectedIndex() == dateType_DELIVERED)
					{
						if (whereClause == null)
						{
							whereClause = " where " + " tblPurchaseOrder.DeliveredToWarehouseDate >= " + dateFrom.getDBQueryDate();
						}
						else
						{
							whereClause += " and" + "    tblPurchaseOrder.DeliveredToWarehouseDate >= " + dateFrom.getDBQueryDate();
						}
					}
					else if (dateTypeParam.getSelectedIndex() == dateType_LANDED)
					{
						if (whereClause == null)
						{
							whereClause = " where " + " tblPurchaseOrder.LandedAtWarehouseDate >= " + dateFrom.getDBQueryDate();
						}
						else
						{
							whereClause += " and" + "    tblPurchaseOrder.LandedAtWarehouseDate >= " + dateFrom.getDBQueryDate();
						}
					}
				}
			}
			else if (!dateTo.getText().equals(""))
			{
				// Only a to date is set, so the filter is open-ended downward on the chosen
				// column.
				if (dateTypeParam.getSelectedIndex() == dateType_PLACED)
				{
					if (whereClause == null)
					{
						whereClause = " where " + " tblPurchaseOrder.PlacedWithSupplierDate <= " + dateTo.getDBQueryDate();
					}
					else
					{
						whereClause += " and" + "    tblPurchaseOrder.PlacedWithSupplierDate <= " + dateTo.getDBQueryDate();
					}
				}
				else if (dateTypeParam.getSelectedIndex() == dateType_COLLECTED)
				{
					if (whereClause == null)
					{
						whereClause = " where " + " tblPurchaseOrder.CollectedByShippingCoDate <= " + dateTo.getDBQueryDate();
					}
					else
					{
						whereClause += " and" + "    tblPurchaseOrder.CollectedByShippingCoDate <= " + dateTo.getDBQueryDate();
					}
				}
				else if (dateTypeParam.getSelectedIndex() == dateType_EXPECTED_DELIVERY)
				{
					if (whereClause == null)
					{
						whereClause = " where " + " tblPurchaseOrder.ExpectedDeliveryDate <= " + dateTo.getDBQueryDate();
					}
					else
					{
						whereClause += " and" + "    tblPurchaseOrder.ExpectedDeliveryDate <= " + dateTo.getDBQueryDate();
					}
				}
				else if (dateTypeParam.getSelectedIndex() == dateType_DELIVERED)
				{
					if (whereClause == null)
					{
						whereClause = " where " + " tblPurchaseOrder.DeliveredToWarehouseDate <= " + dateTo.getDBQueryDate();
					}
					else
					{
						whereClause += " and" + "    tblPurchaseOrder.DeliveredToWarehouseDate <= " + dateTo.getDBQueryDate();
					}
				}
				else if (dateTypeParam.getSelectedIndex() == dateType_LANDED)
				{
					if (whereClause == null)
					{
						whereClause = " where " + " tblPurchaseOrder.LandedAtWarehouseDate <= " + dateTo.getDBQueryDate();
					}
					else
					{
						whereClause += " and" + "    tblPurchaseOrder.LandedAtWarehouseDate <= " + dateTo.getDBQueryDate();
					}
				}
			}
			// Each count query uses the same joins as the matching report query in createFile, so
			// the count equals the number of rows that loop will visit.
			String countQuery = "";
			if (formatParam.getSelectedIndex() == format_PO)
			{
				// Purchase order format: the left joins to supplier, shipping company and the two
				// currency aliases keep every order even when a joined row is missing, so the
				// count is per order.
				countQuery = " select count(*) from"
					+ "	 (((tblPurchaseOrder left join tblSupplier on"
					+ "	 tblSupplier.ID = tblPurchaseOrder.SupplierID) left join tblShippingCompany on"
					+ "     tblShippingCompany.ID = tblPurchaseOrder.ShippingCompanyID) left join tblCurrency as SupplierCurrency on"
					+ "     SupplierCurrency.ID = tblSupplier.CurrencyID) left join tblCurrency as ShippingCompanyCurrency on"
					+ "     ShippingCompanyCurrency.ID = tblShippingCompany.CurrencyID";
			}
			else if (formatParam.getSelectedIndex() == format_SKU)
			{
				// SKU format joins order items and products, so the count is per order item; an
				// order with no items still counts once through the left join.
				countQuery = " select count(*) from"
					+ "   ((((tblPurchaseOrder left join tblSupplier on"
					+ "     tblSupplier.ID = tblPurchaseOrder.SupplierID) left join tblShippingCompany on"
					+ "     tblShippingCompany.ID = tblPurchaseOrder.ShippingCompanyID) left join tblCurrency as SupplierCurrency on"
					+ "     SupplierCurrency.ID = tblSupplier.CurrencyID) left join tblPurchaseOrderItem on"
					+ "     tblPurchaseOrderItem.PurchaseOrderID = tblPurchaseOrder.ID) left join tblProduct on"
					+ "     tblProduct.ID = tblPurchaseOrderItem.ProductID";
			}
			// The where clause is appended after the joins, so its table-qualified column names
			// refer to the joined tables.
			if (whereClause != null)
			{
				countQuery += whereClause;
			}
			try
			{
				ResultSet resultSet = Params.db_statement.executeQuery(countQuery);
				// A count query returns one row; if none came back numberOfRecords keeps its
				// earlier value.
				if (resultSet.next())
				{
					numberOfRecords = resultSet.getInt(1);
				}
				resultSet.close();
			}
			catch (SQLException ex)
			{
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}
			// Throwing here stops run before createFile, so no workbook is written and the message
			// is shown to the user.
			if (numberOfRecords == 0)
			{
				throw new Exception("No matching records found");
			}
		}
		//-----------------------------------------------------------------
		private void createFile() throws Exception
		{
			// Index of the next sheet row to write; every row creation is followed by an
			// increment.
			int rowId = 0;
			//===========================
			int supplierFirstRow = 0;
			//===========================
			
			LightDateField dateFrom = new LightDateField();
			// Rebuilt from the pickers here so the where clause below matches the one init counted
			// with.
			dateFrom.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
			dateFrom.setDate(dateFromParam.getSelectedDate());
			LightDateField dateTo = new LightDateField();
			dateTo.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
			dateTo.setDate(dateToParam.getSelectedDate());
			//===========================
			LightDateField today = new LightDateField();
			today.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
			today.setDate(Params.getCurrentDate());
			// These fields are reused for every result row: each row's dates are loaded with
			// setDate, then getText supplies the cell text and getDBQueryDate the exchange rate
			// lookup date.
			LightDateField placedDate = new LightDateField();
			LightDateField collectedByShippingCoDate = new LightDateField();
			LightDateField expectedDeliveryDate = new LightDateField();
			LightDateField deliveredToWarehouseDate = new LightDateField();
			LightDateField landedAtWarehouseDate = new LightDateField();
			placedDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
			collectedByShippingCoDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
			expectedDeliveryDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
			deliveredToWarehouseDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
			landedAtWarehouseDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
			//============================
			exportFile = Params.getReportFile(reportTitle);
			// Output file is chosen from the report title before the workbook is built, so
			// exportComplete can open the same file.
			workBook = new XSSFWorkbook();
			workSheet = workBook.createSheet();
			// Three Tahoma 8-point fonts: a bold title font, a normal font and a bold font for
			// emphasised figures.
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
			// Two-decimal amount format with thousands grouping, handed to setCellStyles for
			// amountStyle and boldAmountStyle.
			String amountFormat = "#,##0.00";
			setCellStyles(amountFormat);
			//============================
			row = workSheet.createRow(rowId);
			// The title is merged across columns 0 to 7, and every cell in the range gets
			// titleStyle so the bordered title spans the whole merged width.
			workSheet.addMergedRegion(new CellRangeAddress(rowId, rowId, 0, 7));
			setCell(row, (short)0, titleStyle, reportTitle);
			setCell(row, (short)1, titleStyle, "");
			setCell(row, (short)2, titleStyle, "");
			setCell(row, (short)3, titleStyle, "");
			setCell(row, (short)4, titleStyle, "");
			setCell(row, (short)5, titleStyle, "");
			setCell(row, (short)6, titleStyle, "");
			setCell(row, (short)7, titleStyle, "");
			// Two increments leave row 1 blank, so the first supplier group begins on row 2.
			rowId++;
			rowId++;
			// Zero means no supplier group has been started yet; a change from it marks the first
			// group, and later changes start new groups.
			long currentSupplierID = 0;
			try
			{
				// Same where clause as init builds, rebuilt here so the report rows match the
				// counted rows.
				String whereClause = null;
				// Only a non-blank supplier selection adds a supplier condition.
				if (supplierParam.getSelectedIndex() > 0)
				{
					if (whereClause == null)
					{
						whereClause = " where tblPurchaseOrder.SupplierID = " + getSupplierID((String)supplierParam.getSelectedItem());
					}
					else
					{
						whereClause += " and tblPurchaseOrder.SupplierID = " + getSupplierID((String)supplierParam.getSelectedItem());
					}
				}
				// Same date rules as in init: both dates use between, only from uses on or after,
				// only to uses on or before.
				if (!dateFrom.getText().equals(""))
				{
					if (!dateTo.getText().equals(""))
					{
						if (dateTypeParam.getSelectedIndex() == dateType_PLACED)
						{
							if (whereClause == null)
							{
								whereClause = " where " + " tblPurchaseOrder.PlacedWithSupplierDate between " + dateFrom.getDBQueryDate() + "						 and " + dateTo.getDBQueryDate();
							}
							else
							{
								whereClause += " and" + "    tblPurchaseOrder.PlacedWithSupplierDate between " + dateFrom.getDBQueryDate() + "						     and " + dateTo.getDBQueryDate();
							}
						}
						else if (dateTypeParam.getSelectedIndex() == dateType_COLLECTED)
						{
							if (whereClause == null)
							{
								whereClause = " where " + " tblPurchaseOrder.CollectedByShippingCoDate between " + dateFrom.getDBQueryDate() + "					            and " + dateTo.getDBQueryDate();
							}
							else
							{
								whereClause += " and" + "    tblPurchaseOrder.CollectedByShippingCoDate between " + dateFrom.getDBQueryDate() + "						        and " + dateTo.getDBQueryDate();
							}
						}
						else if (dateTypeParam.getSelectedIndex() == dateType_EXPECTED_DELIVERY)
						{
							if (whereClause == null)
							{
								whereClause = " where " + " tblPurchaseOrder.ExpectedDeliveryDate between " + dateFrom.getDBQueryDate() + "					       and " + dateTo.getDBQueryDate();
							}
							else
							{
								whereClause += " and" + "    tblPurchaseOrder.ExpectedDeliveryDate between " + dateFrom.getDBQueryDate() + "						   and " + dateTo.getDBQueryDate();
							}
						}
						else if (dateTypeParam.getSelectedIndex() == dateType_DELIVERED)
						{
							if (whereClause == null)
							{
								whereClause = " where " + " tblPurchaseOrder.DeliveredToWarehouseDate between " + dateFrom.getDBQueryDate() + "					           and " + dateTo.getDBQueryDate();
							}
							else
							{
								whereClause += " and" + "    tblPurchaseOrder.DeliveredToWarehouseDate between " + dateFrom.getDBQueryDate() + "						       and " + dateTo.getDBQueryDate();
							}
						}
						else if (dateTypeParam.getSelectedIndex() == dateType_LANDED)
						{
							if (whereClause == null)
							{
								whereClause = " where " + " tblPurchaseOrder.LandedAtWarehouseDate between " + dateFrom.getDBQueryDate() + "					        and " + dateTo.getDBQueryDate();
							}
							else
							{
								whereClause += " and" + "    tblPurchaseOrder.LandedAtWarehouseDate between " + dateFrom.getDBQueryDate() + "						    and " + dateTo.getDBQueryDate();
							}
						}
					}
					else
					{
						if (dateTypeParam.getSelectedIndex() == dateType_PLACED)
						{
							if (whereClause == null)
							{
								whereClause = " where " + " tblPurchaseOrder.PlacedWithSupplierDate >= " + dateFrom.getDBQueryDate();
							}
							else
							{
								whereClause += " and" + "    tblPurchaseOrder.PlacedWithSupplierDate >= " + dateFrom.getDBQueryDate();
							}
						}
						else if (dateTypeParam.getSelectedIndex() == dateType_COLLECTED)
						{
							if (whereClause == null)
							{
								whereClause = " where " + " tblPurchaseOrder.CollectedByShippingCoDate >= " + dateFrom.getDBQueryDate();
							}
							else
							{
								whereClause += " and" + "    tblPurchaseOrder.CollectedByShippingCoDate >= " + dateFrom.getDBQueryDate();
							}
						}
						else if (dateTypeParam.getSelectedIndex() == dateType_EXPECTED_DELIVERY)
						{
							if (whereClause == null)
							{
								whereClause = " where " + " tblPurchaseOrder.ExpectedDeliveryDate >= " + dateFrom.getDBQueryDate();
							}
							else
							{
								whereClause += " and" + "    tblPurchaseOrder.ExpectedDeliveryDate >= " + dateFrom.getDBQueryDate();
							}
						}
						else if (dateTypeParam.getSelectedIndex() == dateType_DELIVERED)
						{
							if (whereClause == null)
							{
								whereClause = " where " + " tblPurchaseOrder.DeliveredToWarehouseDate >= " + dateFrom.getDBQueryDate();
							}
							else
							{
								whereClause += " and" + "    tblPurchaseOrder.DeliveredToWarehouseDate >= " + dateFrom.getDBQueryDate();
							}
						}
						else if (dateTypeParam.getSelectedIndex() == dateType_LANDED)
						{
							if (whereClause == null)
							{
								whereClause = " where " + " tblPurchaseOrder.LandedAtWarehouseDate >= " + dateFrom.getDBQueryDate();
							}
							else
							{
								whereClause += " and" + "    tblPurchaseOrder.LandedAtWarehouseDate >= " + dateFrom.getDBQueryDate();
							}
						}
					}
				}
				else if (!dateTo.getText().equals(""))
				{
					if (dateTypeParam.getSelectedIndex() == dateType_PLACED)
					{
						if (whereClause == null)
						{
							whereClause = " where " + " tblPurchaseOrder.PlacedWithSupplierDate <= " + dateTo.getDBQueryDate();
						}
						else
						{
							whereClause += " and" + "    tblPurchaseOrder.PlacedWithSupplierDate <= " + dateTo.getDBQueryDate();
						}
					}
					else if (dateTypeParam.getSelectedIndex() == dateType_COLLECTED)
					{
						if (whereClause == null)
						{
							whereClause = " where " + " tblPurchaseOrder.CollectedByShippingCoDate <= " + dateTo.getDBQueryDate();
						}
						else
						{
							whereClause += " and" + "    tblPurchaseOrder.CollectedByShippingCoDate <= " + dateTo.getDBQueryDate();
						}
					}
					else if (dateTypeParam.getSelectedIndex() == dateType_EXPECTED_DELIVERY)
					{
						if (whereClause == null)
						{
							whereClause = " where " + " tblPurchaseOrder.ExpectedDeliveryDate <= " + dateTo.getDBQueryDate();
						}
						else
						{
							whereClause += " and" + "    tblPurchaseOrder.ExpectedDeliveryDate <= " + dateTo.getDBQueryDate();
						}
					}
					else if (dateTypeParam.getSelectedIndex() == dateType_DELIVERED)
					{
						if (whereClause == null)
						{
							whereClause = " where " + " tblPurchaseOrder.DeliveredToWarehouseDate <= " + dateTo.getDBQueryDate();
						}
						else
						{
							whereClause += " and" + "    tblPurchaseOrder.DeliveredToWarehouseDate <= " + dateTo.getDBQueryDate();
						}
					}
					else if (dateTypeParam.getSelectedIndex() == dateType_LANDED)
					{
						if (whereClause == null)
						{
							whereClause = " where " + " tblPurchaseOrder.LandedAtWarehouseDate <= " + dateTo.getDBQueryDate();
						}
						else
						{
							whereClause += " and" + "    tblPurchaseOrder.LandedAtWarehouseDate <= " + dateTo.getDBQueryDate();
						}
					}
				}
				//------------------------------------------------------------------------------------
				if (formatParam.getSelectedIndex() == format_PO)
				{
					// Purchase order format reads one row per order with its five dates, costs in
					// the supplier and shipping company currencies, their stored exchange rates
					// and currency IDs and names, and the transport invoice number.
					String query = " select tblSupplier.ID,"
						+ "        tblSupplier.Name,"
						+ "        tblPurchaseOrder.ID,"
						+ "        tblPurchaseOrder.PurchaseOrderNumber,"
						+ "        tblPurchaseOrder.PlacedWithSupplierDate,"
						+ "        tblPurchaseOrder.CollectedByShippingCoDate,"
						+ "        tblPurchaseOrder.ExpectedDeliveryDate,"
						+ "        tblPurchaseOrder.DeliveredToWarehouseDate,"
						+ "        tblPurchaseOrder.LandedAtWarehouseDate,"
						+ "        tblPurchaseOrder.SupplierTotalItemCost,"
						+ "        tblPurchaseOrder.TransportCost,"
						+ "        tblPurchaseOrder.SupplierCurrencyExchangeRate,"
						+ "        tblPurchaseOrder.ShippingCoCurrencyExchangeRate,"
						+ "        tblSupplier.CurrencyID,"
						+ "        SupplierCurrency.Name,"
						+ "        tblShippingCompany.CurrencyID,"
						+ "        ShippingCompanyCurrency.Name,"
						+ "        tblPurchaseOrder.TransportInvoiceNumber" 
						+ " from   (((tblPurchaseOrder left join tblSupplier on"
						+ "     tblSupplier.ID = tblPurchaseOrder.SupplierID) left join tblShippingCompany on"
						+ "     tblShippingCompany.ID = tblPurchaseOrder.ShippingCompanyID) left join tblCurrency as SupplierCurrency on"
						+ "     SupplierCurrency.ID = tblSupplier.CurrencyID) left join tblCurrency as ShippingCompanyCurrency on"
						+ "     ShippingCompanyCurrency.ID = tblShippingCompany.CurrencyID";
						// The where clause must go before the order by clause appended next.
						if (whereClause != null)
						{
							query += whereClause;
						}
					// Sorting by supplier name keeps each supplier's orders together, which the
					// grouping below relies on, since it starts a new group whenever the supplier
					// ID changes.
					query += " order by tblSupplier.Name,"
						+ "          tblPurchaseOrder.PurchaseOrderNumber";
					// The report query runs on db_statement, which stays open through the loop;
					// the exchange rate lookups inside use db_statement2 because running another
					// query on the same JDBC statement would close this result set.
					ResultSet resultSet = Params.db_statement.executeQuery(query);
					while (resultSet.next())
					{
						long supplierID = resultSet.getLong(1);
						String supplierName = resultSet.getString(2);
						long purchaseOrderID = resultSet.getLong(3);
						String purchaseOrderNumber = resultSet.getString(4);
						placedDate.setDate(resultSet.getDate(5));
						collectedByShippingCoDate.setDate(resultSet.getDate(6));
						expectedDeliveryDate.setDate(resultSet.getDate(7));
						deliveredToWarehouseDate.setDate(resultSet.getDate(8));
						landedAtWarehouseDate.setDate(resultSet.getDate(9));
						float supplierTotalItemCost = resultSet.getFloat(10);
						float shippingCoTransportCost = resultSet.getFloat(11);
						float supplierExchangeRate = resultSet.getFloat(12);
						float shippingCoExchangeRate = resultSet.getFloat(13);
						int supplierCurrencyID = resultSet.getInt(14);
						String supplierCurrency = resultSet.getString(15);
						int shippingCompanyCurrencyID = resultSet.getInt(16);
						String shippingCompanyCurrency = resultSet.getString(17);
						String transportInvoiceNumber = resultSet.getString(18);
						if (supplierName != null)
						{
							supplierName = supplierName.trim();
						}
						if (purchaseOrderNumber != null)
						{
							purchaseOrderNumber = purchaseOrderNumber.trim();
						}
						// A missing transport invoice becomes an empty string, so the invoice cell
						// shows as blank.
						if (transportInvoiceNumber != null)
						{
							transportInvoiceNumber = transportInvoiceNumber.trim();
						}
						else
						{
							transportInvoiceNumber = "";
						}
						// A stored supplier rate of 0 falls back to the latest tblExchangeRate
						// entry for the supplier currency effective on or before the placed date,
						// since rows are ordered newest first and only the first is read; if none
						// exists the rate stays 1.
						if (supplierExchangeRate == 0f)
						{
							supplierExchangeRate = 1f;
							String query2 = " select ExchangeRate from"
									+ "   tblExchangeRate where"
									+ "  CurrencyID = " + supplierCurrencyID
									+ " and"
									+ "    EffectiveDate <= " + placedDate.getDBQueryDate()
									+ " order by EffectiveDate desc";
							ResultSet resultSet2 = Params.db_statement2.executeQuery(query2);
							if (resultSet2.next())
							{
								supplierExchangeRate = resultSet2.getFloat(1);
							}
							resultSet2.close();
						}
						// Same fallback for the shipping company rate, using the shipping
						// company's currency and the order's placed date.
						if (shippingCoExchangeRate == 0f)
						{
							shippingCoExchangeRate = 1f;
							String query2 = " select ExchangeRate from"
									+ "   tblExchangeRate where"
									+ "  CurrencyID = " + shippingCompanyCurrencyID
									+ " and"
									+ "    EffectiveDate <= " + placedDate.getDBQueryDate()
									+ " order by EffectiveDate desc";
							ResultSet resultSet2 = Params.db_statement2.executeQuery(query2);
							if (resultSet2.next())
							{
								shippingCoExchangeRate = resultSet2.getFloat(1);
							}
							resultSet2.close();
						}
						float totalItemCost = (float)Params.round(supplierTotalItemCost * supplierExchangeRate, 2);
						float transportCost = (float)Params.round(shippingCoTransportCost * shippingCoExchangeRate, 2);
						//---------------------------------------------------------------
						if (supplierID != currentSupplierID)
						{
							// new supplier
							if (currentSupplierID != 0)
							{
								// A blank row separates each supplier group from the previous one;
								// the first group skips it because currentSupplierID is still 0.
								rowId++;
							}
							// The supplier header row merges columns 0 to 10 to span the 11 data
							// columns of this format, followed by a centred heading row.
							row = workSheet.createRow(rowId);
							workSheet.addMergedRegion(new CellRangeAddress(rowId, rowId, 0, 10));
							setCell(row, (short)0, titleStyle, supplierName);
							setCell(row, (short)1, titleStyle, "");
							setCell(row, (short)2, normalStyle, "");
							setCell(row, (short)3, normalStyle, "");
							setCell(row, (short)4, normalStyle, "");
							setCell(row, (short)5, normalStyle, "");
							setCell(row, (short)6, normalStyle, "");
							setCell(row, (short)7, normalStyle, "");
							setCell(row, (short)8, normalStyle, "");
							setCell(row, (short)9, normalStyle, "");
							setCell(row, (short)10, normalStyle, "");
							rowId++;
							row = workSheet.createRow(rowId);
							setCell(row, (short)0, titleCenterStyle, "Purchase Order");
							setCell(row, (short)1, titleCenterStyle, "Placed");
							setCell(row, (short)2, titleCenterStyle, "Collected");
							setCell(row, (short)3, titleCenterStyle, "Expected Delivery");
							setCell(row, (short)4, titleCenterStyle, "Delivered");
							setCell(row, (short)5, titleCenterStyle, "Landed");
							setCell(row, (short)6, titleCenterStyle, "Supplier Ccy");
							setCell(row, (short)7, titleCenterStyle, "Total Item Cost");
							setCell(row, (short)8, titleCenterStyle, "Shipping Co. Ccy");
							setCell(row, (short)9, titleCenterStyle, "Transport Cost");
							setCell(row, (short)10, titleCenterStyle, "Transport Invoice");
							rowId++;
							//================================
							supplierFirstRow = rowId;
							//================================
						}
						//---------------------------------------------------------------------------
						row = workSheet.createRow(rowId);
						// Dates are written as display text, not Excel dates; the item cost and
						// transport cost are written as read, in the supplier's and the shipping
						// company's own currency, with those currency names in the columns beside
						// them.
						setCell(row, (short)0, normalCenterStyle, purchaseOrderNumber);
						setCell(row, (short)1, normalCenterStyle, placedDate.getText());
						setCell(row, (short)2, normalCenterStyle, collectedByShippingCoDate.getText());
						setCell(row, (short)3, normalCenterStyle, expectedDeliveryDate.getText());
						setCell(row, (short)4, normalCenterStyle, deliveredToWarehouseDate.getText());
						setCell(row, (short)5, normalCenterStyle, landedAtWarehouseDate.getText());
						setCell(row, (short)6, normalCenterStyle, supplierCurrency);
						setCell(row, (short)7, amountStyle, supplierTotalItemCost);
						setCell(row, (short)8, normalCenterStyle, shippingCompanyCurrency);
						setCell(row, (short)9, amountStyle, shippingCoTransportCost);
						setCell(row, (short)10, normalCenterStyle, transportInvoiceNumber);
						rowId++;
						//-------------------------------------------------------------------------------
						currentSupplierID = supplierID;
						// The current supplier is recorded before the cancel check; on cancel the
						// loop ends with the row already written but not counted, and the file is
						// still saved below.
						if (!keepRunning)
						{
							break;
						}
						// Progress updates after every row, then a very short pause between rows
						// gives the interface a chance to repaint the progress bar.
						recordCount++;
						setProgress();
						sleep(0, 1);
					}
					// The report result set is closed once the loop ends, whether it finished or
					// was cancelled.
					resultSet.close();
				}
				else if (formatParam.getSelectedIndex() == format_SKU)
				{
					// SKU format reads one row per order item, with the order's cost columns,
					// supplier currency and rate, shipping company name, invoice number, cases
					// ordered, unit cost and product description.
					String query = " select tblSupplier.ID,"
						+ "        tblSupplier.Name,"
						+ "        tblPurchaseOrder.ID,"
						+ "        tblPurchaseOrder.PurchaseOrderNumber,"
						+ "        tblPurchaseOrder.TotalItemCostGBP,"
						+ "        tblPurchaseOrder.TransportCostGBP,"
						+ "        tblPurchaseOrder.SupplierCurrencyExchangeRate,"
						+ "        tblSupplier.CurrencyID,"
						+ "        SupplierCurrency.Name,"
						+ "        tblShippingCompany.Name,"
						+ "        tblPurchaseOrder.TransportInvoiceNumber,"
						+ "        tblPurchaseOrderItem.CasesOrdered," 
						+ "        tblPurchaseOrderItem.UnitCost," 
						+ "        tblProduct.Description"
					 	+ " from   ((((tblPurchaseOrder left join tblSupplier on"
					 	+ "     tblSupplier.ID = tblPurchaseOrder.SupplierID) left join tblShippingCompany on"
					 	+ "     tblShippingCompany.ID = tblPurchaseOrder.ShippingCompanyID) left join tblCurrency as SupplierCurrency on"
					 	+ "     SupplierCurrency.ID = tblSupplier.CurrencyID) left join tblPurchaseOrderItem on"
					 	+ "     tblPurchaseOrderItem.PurchaseOrderID = tblPurchaseOrder.ID) left join tblProduct on"
					 	+ "     tblProduct.ID = tblPurchaseOrderItem.ProductID";
					 	// As in the purchase order branch, the where clause goes between the joins
					 	// and the order by.
					 	if (whereClause != null)
					 	{
					 		query += whereClause;
					 	}
					// Sorted by supplier name so groups are contiguous, then by product
					// description within each supplier.
					query += " order by tblSupplier.Name,"
						+ "          tblProduct.Description";
					ResultSet resultSet = Params.db_statement.executeQuery(query);
					while (resultSet.next())
					{
						// Columns are read in the select order: supplier, order, costs, supplier
						// rate and currency, shipping company name, invoice, cases, unit cost and
						// product.
						long supplierID = resultSet.getLong(1);
						String supplierName = resultSet.getString(2);
						long purchaseOrderID = resultSet.getLong(3);
						String purchaseOrderNumber = resultSet.getString(4);
						float totalItemCost = resultSet.getFloat(5);
						float totalTransportCost = resultSet.getFloat(6);
						float supplierExchangeRate = resultSet.getFloat(7);
						int supplierCurrencyID = resultSet.getInt(8);
						String supplierCurrency = resultSet.getString(9);
						String shippingCompanyName = resultSet.getString(10);
						String transportInvoiceNumber = resultSet.getString(11);
						int casesOrdered = resultSet.getInt(12);
						float supplierCaseCost = resultSet.getFloat(13);
						String productDescription = resultSet.getString(14);
						if (supplierName != null)
						{
							supplierName = supplierName.trim();
						}
						if (shippingCompanyName != null)
						{
							shippingCompanyName = shippingCompanyName.trim();
						}
						if (purchaseOrderNumber != null)
						{
							purchaseOrderNumber = purchaseOrderNumber.trim();
						}
						if (transportInvoiceNumber != null)
						{
							transportInvoiceNumber = transportInvoiceNumber.trim();
						}
						else
						{
							transportInvoiceNumber = "";
						}
						if (productDescription != null)
						{
							productDescription = productDescription.trim();
						}
						// A stored supplier rate of 0 is replaced by the latest matching
						// tblExchangeRate entry for the supplier currency, or stays 1 if none is
						// found.
						if (supplierExchangeRate == 0f)
						{
							supplierExchangeRate = 1f;
							String query2 = " select ExchangeRate from"
									+ "   tblExchangeRate where"
									+ "  CurrencyID = " + supplierCurrencyID
									+ " and"
									+ "    EffectiveDate <= " + placedDate.getDBQueryDate()
									+ " order by EffectiveDate desc";
							ResultSet resultSet2 = Params.db_statement2.executeQuery(query2);
							if (resultSet2.next())
							{
								supplierExchangeRate = resultSet2.getFloat(1);
							}
							resultSet2.close();
						}
						// The case cost is the item's unit cost converted at the supplier rate and
						// passed to Params.round with 2; for example, a unit cost of 10 at a rate
						// of 0.8 gives 8.
						float caseCost = (float)Params.round(supplierCaseCost * supplierExchangeRate, 2);
						// Total cases on the whole order are summed on db_statement2 so this
						// line's share of the transport cost can be worked out without disturbing
						// the open report result set.
						int totalPurchaseOrderCases = 0;
						String query2 = " select SUM(CasesOrdered)"
							+ " from   tblPurchaseOrderItem where"
							+ "  PurchaseOrderID = " + purchaseOrderID;
						ResultSet resultSet2 = Params.db_statement2.executeQuery(query2);
						if (resultSet2.next())
						{
							totalPurchaseOrderCases = resultSet2.getInt(1);
						}
						resultSet2.close();
						// The line total is cases times the converted case cost; for example, 10
						// cases at 8 each gives 80.
						float totalItemCostPerSKU = casesOrdered * caseCost;
						// Transport cost is split by this line's share of the order's cases; the
						// float cast keeps the fraction, so 10 of 50 cases is 0.2 rather than
						// integer 0, and 400 of transport gives 80 for the line.
						float transportChargePerSKU = totalTransportCost * ((float)casesOrdered / totalPurchaseOrderCases);
						//---------------------------------------------------------------
						if (supplierID != currentSupplierID)
						{
							// new supplier
							if (currentSupplierID != 0)
							{
								// A blank row separates each supplier group from the previous one,
								// except before the first.
								rowId++;
							}
							row = workSheet.createRow(rowId);
							// The supplier header row merges columns 0 to 7 to span the eight data
							// columns of this format.
							workSheet.addMergedRegion(new CellRangeAddress(rowId, rowId, 0, 7));
							setCell(row, (short)0, titleStyle, supplierName);
							setCell(row, (short)1, titleStyle, "");
							setCell(row, (short)2, normalStyle, "");
							setCell(row, (short)3, normalStyle, "");
							setCell(row, (short)4, normalStyle, "");
							setCell(row, (short)5, normalStyle, "");
							setCell(row, (short)6, normalStyle, "");
							setCell(row, (short)7, normalStyle, "");
							rowId++;
							row = workSheet.createRow(rowId);
							setCell(row, (short)0, titleCenterStyle, "Product");
							setCell(row, (short)1, titleCenterStyle, "Purchase Order");
							setCell(row, (short)2, titleCenterStyle, "Cases");
							setCell(row, (short)3, titleCenterStyle, "Price per Case \u00A3"); 
							setCell(row, (short)4, titleCenterStyle, "Total PO Amount \u00A3"); 
							setCell(row, (short)5, titleCenterStyle, "Transport Invoice");
							setCell(row, (short)6, titleCenterStyle, "Transport Company");
							setCell(row, (short)7, titleCenterStyle, "Transport Cost");
							rowId++;
							//================================
							supplierFirstRow = rowId;
							//===================================
						}
						//---------------------------------------------------------------------------
						row = workSheet.createRow(rowId);
						// Product description and shipping company name use wrapStyle so long text
						// wraps within the column instead of spilling over.
						setCell(row, (short)0, wrapStyle, productDescription);
						setCell(row, (short)1, normalCenterStyle, purchaseOrderNumber);
						// Cases go through the float overload and show with whole-number grouping
						// from numberStyle.
						setCell(row, (short)2, numberStyle, casesOrdered);
						setCell(row, (short)3, amountStyle, caseCost);
						setCell(row, (short)4, amountStyle, totalItemCostPerSKU);
						setCell(row, (short)5, normalCenterStyle, transportInvoiceNumber);
						setCell(row, (short)6, wrapStyle, shippingCompanyName);
						setCell(row, (short)7, amountStyle, transportChargePerSKU);
						rowId++;
						//-------------------------------------------------------------------------------
						currentSupplierID = supplierID;
						// On cancel the loop stops after this row; it is written but not counted,
						// and the workbook is still saved.
						if (!keepRunning)
						{
							break;
						}
						recordCount++;
						setProgress();
						sleep(0, 1);
					}
					// Closed after the loop, whichever way the loop ended.
					resultSet.close();
				}
			}
			catch (SQLException ex)
			{
				// Database errors are wrapped with SQL state and error code for the message shown
				// by run.
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}
			catch (Exception e)
			{
				// Any other failure, such as an interruption of the pause between rows, is
				// rethrown unchanged.
				throw e;
			}
			//--------------------------------------------------------------------------
			if (formatParam.getSelectedIndex() == format_PO)
			{
				// Column widths are in units of 1/256 of a character, so 2560 is about 10
				// characters, 3072 about 12 and 3840 about 15.
				workSheet.setColumnWidth(0, 3072);
				workSheet.setColumnWidth(1, 2560);
				workSheet.setColumnWidth(2, 2560);
				workSheet.setColumnWidth(3, 2560);
				workSheet.setColumnWidth(4, 2560);
				workSheet.setColumnWidth(5, 2560);
				workSheet.setColumnWidth(6, 3840);
				workSheet.setColumnWidth(7, 3072);
				workSheet.setColumnWidth(8, 3840);
				workSheet.setColumnWidth(9, 3072);
				workSheet.setColumnWidth(10, 3072);
			}
			else if (formatParam.getSelectedIndex() == format_SKU)
			{
				// The product column is widest at 8960, about 35 characters, with 5120, about 20,
				// for the transport company.
				workSheet.setColumnWidth(0, 8960);
				workSheet.setColumnWidth(1, 2560);
				workSheet.setColumnWidth(2, 2560);
				workSheet.setColumnWidth(3, 2560);
				workSheet.setColumnWidth(4, 3072);
				workSheet.setColumnWidth(5, 3072);
				workSheet.setColumnWidth(6, 5120);
				workSheet.setColumnWidth(7, 3072);
			}
			//============================
			int currentYear = Params.getCurrentDate().get(Calendar.YEAR);
			workSheet.getFooter().setLeft("Copyright Example Trading Co " + currentYear);
			// Gridlines are hidden because every written cell draws its own thin border.
			workSheet.setDisplayGridlines(false);
			// Page breaks are placed automatically when the sheet is printed.
			workSheet.setAutobreaks(true);
			workSheet.setFitToPage(false);
			// The print setup stores a fit of 1 page wide by up to 200 pages tall.
			workSheet.getPrintSetup().setFitWidth((short)1);
			workSheet.getPrintSetup().setFitHeight((short)200);
			workSheet.getPrintSetup().setLandscape(false);
			// Printing is set to A4 portrait.
			workSheet.getPrintSetup().setPaperSize(XSSFPrintSetup.A4_PAPERSIZE);
			// The workbook is saved even after a cancel, holding the rows written so far.
			FileOutputStream fileOut = new FileOutputStream(exportFile.getPath());
			workBook.write(fileOut);
			fileOut.close();
			// The file is opened only when the export was not cancelled.
			if (keepRunning)
			{
				exportComplete();
			}
		}
	}
	
}
