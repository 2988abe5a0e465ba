/*
 * Builds an Excel workbook that reports, for one customer, how often each product is ordered. The
 * no-argument constructor loads every customer into an autocomplete combo and shows a modal
 * dialog, where Start launches a WriteFileThread. The two-argument constructor fixes the customer,
 * runs the same thread and waits for it to finish. The thread counts the products (init), then
 * createFile writes the heading rows and calls getReportData. getReportData queries each product's
 * orders for the customer and builds ReportRow objects; createFile sorts these, writes and shades
 * them, and saves the workbook to exportFile. The mode field, the progress counters, exportFile
 * and the thread's keepRunning flag are the state shared between the dialog code and the worker.
 */
package com.welrira.hsl;

import com.welrira.textfields.AutoCompleteComboBox;
import com.welrira.textfields.LightDateField;
import com.welrira.utils.EscapeDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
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
import org.jdesktop.jdic.desktop.Desktop;

/**
 * Exports a customer order frequency report to excel.
 */
public class ExportCustomerOrderFrequencyToExcel
{
	/**
	 * Selected mode uses the dialog's combo as the customer source. Fixed mode uses
	 * customerIDParam and customerNameParam. The mode also decides whether progress is shown,
	 * whether the dialog is disposed and whether the finished file is opened.
	 */
	final static private int mode_SELECTED_CUSTOMER		= 0;
	final static private int mode_FIXED_CUSTOMER		= 1;
	private int mode;
	
	private String reportTitle = "Customer Order Frequency Report";

	/**
	 * Product count set by init and used as the divisor in setProgress; the Start handler resets
	 * it to 0 before each run.
	 */
	private int numberOfRecords = 0;

	/**
	 * Number of products processed so far; getReportData increments it only in selected mode,
	 * because that is the only mode with a progress bar.
	 */
	private int recordCount = 0;

	private EscapeDialog dialog;

	private javax.swing.JProgressBar progressBar;

	private javax.swing.JLabel progressLabel;

	private javax.swing.JButton start = new JButton("Start");

	private javax.swing.JButton cancel = new JButton("Cancel");

	/**
	 * Set by createFile from Params.getReportFile and read through getFile; it stays null if the
	 * thread fails before createFile reaches that call.
	 */
	private java.io.File exportFile = null;

	/**
	 * The current worker. It is null until Start is pressed or the fixed-customer constructor
	 * runs; the window listener and the Cancel button only ever call cancel on it.
	 */
	private WriteFileThread writeFileThread = null;

	/**
	 * Used only in fixed mode: the ID goes into each product's order query and the name into the
	 * "Customer:" heading row.
	 */
	private long customerIDParam;

	private String customerNameParam;
	
	private AutoCompleteComboBox customerParam = new AutoCompleteComboBox(new Vector());

	/**
	 * Parallel to customerNames: the ID at index i belongs to the name at index i. Index 0 holds
	 * the placeholder ID 0, which pairs with the blank name.
	 */
	private Vector<Integer> customerIDs = new Vector<Integer>();

	/**
	 * Display names in trading-name order, with a blank first entry; checkMand treats selected
	 * index 0 (that blank entry) as "no customer chosen".
	 */
	private Vector<String> customerNames = new Vector<String>();

	public ExportCustomerOrderFrequencyToExcel()
	{
		mode = mode_SELECTED_CUSTOMER;
		
		try
		{
			// If loading fails, the error is shown and the dialog is still built. The combo then
			// lacks the customer list, because setDataList runs only after the query succeeds.
			getCustomers();
		}
		catch (Exception ex)
		{
			JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}
		
		// The dialog is modal, so its setVisible call inside createDialog blocks; this constructor
		// returns only after the dialog closes.
		createDialog();
	}

	/**
	 * No dialog is built in this mode, so dialog, progressBar and progressLabel stay null. The
	 * code that touches them is guarded by mode == mode_SELECTED_CUSTOMER. Errors inside the
	 * thread are reported through threadException rather than thrown from here.
	 */
	public ExportCustomerOrderFrequencyToExcel(long customerID, String customerName)
		throws Exception
	{
		customerIDParam = customerID;
		customerNameParam = customerName;
		
		mode = mode_FIXED_CUSTOMER;
		
		writeFileThread = new WriteFileThread();
		writeFileThread.start();
		// join makes the caller wait until the workbook has been written, so getFile can be called
		// as soon as the constructor returns.
		writeFileThread.join();
	}
	
	/**
	 * Get the File object
	 */
	public java.io.File getFile()
	{
		// Returns null if no file was created, for example when init found no products.
		return exportFile;
	}

	private void createDialog()
	{
		dialog = new EscapeDialog(Params.frame, reportTitle, true);

		// Closing the window by either route clears the worker's keepRunning flag. getReportData
		// then stops after the current product, the rows gathered so far are still written, and
		// the file is not opened.
		dialog.addWindowListener(
		    new WindowAdapter()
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

		customerParam.setEditable(true);
		customerParam.setBackground(java.awt.Color.white);
		customerParam.setFont(customerParam.getFont().deriveFont(Font.PLAIN));
		customerParam.setStrict(true);
		
		// The range 0..100 matches the rounded percentage that setProgress passes to setValue.
		progressBar = new JProgressBar(JProgressBar.HORIZONTAL, 0, 100);
		progressBar.setPreferredSize(new java.awt.Dimension(800, 25));
		progressBar.setStringPainted(true);

		progressLabel = new javax.swing.JLabel(" ");
		progressLabel.setFont(progressLabel.getFont().deriveFont(Font.PLAIN));
		progressLabel.setForeground(Color.black);

		start.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				try
				{
					// Validation runs before the buttons change; if it throws, the catch block
					// restores Start and the error is shown.
					checkMand();

					// Disabling Start while the worker runs stops a second thread from being
					// launched on the same shared fields.
					start.setEnabled(false);
					cancel.setEnabled(true);

					// Reset so that a previous run's count is not used before the new thread's
					// init replaces it.
					numberOfRecords = 0;

					writeFileThread = new WriteFileThread();
					writeFileThread.start();
				}
				catch (Exception ex)
				{
					start.setEnabled(true);
					cancel.setEnabled(false);

					JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error",
					    JOptionPane.ERROR_MESSAGE);
				}
			}
		});

		cancel.setEnabled(false);
		cancel.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				// Cancel is enabled only after Start has assigned writeFileThread, so the field is
				// set whenever this listener can fire.
				writeFileThread.cancel();
			}
		});

		JPanel customerPanel = new javax.swing.JPanel();
		customerPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT, 0, 0));
		customerPanel.add(customerParam);

		JPanel labelsPanel = new javax.swing.JPanel();
		labelsPanel.setLayout(new java.awt.GridLayout(1, 0, 0, 7));
		labelsPanel.add(new JLabel("Customer: "));

		JPanel fieldsPanel = new javax.swing.JPanel();
		fieldsPanel.setLayout(new java.awt.GridLayout(1, 0, 0, 3));
		fieldsPanel.add(customerPanel);
		
		JPanel paramsPanel = new javax.swing.JPanel();
		paramsPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT, 0, 0));
		paramsPanel.add(labelsPanel);
		paramsPanel.add(fieldsPanel);
		
		JPanel progressPanel = new javax.swing.JPanel();
		progressPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT, 5, 5));
		progressPanel.add(progressBar);

		JPanel labelPanel = new javax.swing.JPanel();
		labelPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT, 0, 0));
		labelPanel.add(progressLabel);

		Box detailBox = Box.createVerticalBox();

		Box paramsBox = Box.createHorizontalBox();
		Box progressBox = Box.createHorizontalBox();
		Box labelBox = Box.createHorizontalBox();

		paramsBox.add(paramsPanel);
		progressBox.add(progressPanel);
		labelBox.add(labelPanel);

		detailBox.add(Box.createVerticalStrut(10));
		detailBox.add(paramsBox);
		detailBox.add(Box.createVerticalStrut(10));
		detailBox.add(progressBox);
		detailBox.add(Box.createVerticalStrut(10));
		detailBox.add(labelBox);

		detailBox.setBorder(new EmptyBorder(5, 5, 0, 5));
		
		JPanel controlPanel = new javax.swing.JPanel();
		controlPanel.setLayout(new java.awt.GridLayout(2, 0, 0, 10));
		controlPanel.add(start);
		controlPanel.add(cancel);

		controlPanel.setBorder(new EmptyBorder(20, 0, 35, 5));

		dialog.getContentPane().add(detailBox, BorderLayout.CENTER);
		dialog.getContentPane().add(controlPanel, BorderLayout.EAST);

		// pack sizes the dialog to its content, and the code below centres it. Example: a screen
		// 1080 high and a dialog 1200 high gives a height used for centring of 540, so y = (1080 -
		// 540) / 2 = 270.
		dialog.pack();
		
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension dialogSize = dialog.getSize();

		if (dialogSize.height > screenSize.height)
			dialogSize.height = screenSize.height / 2;
		if (dialogSize.width > screenSize.width)
			dialogSize.width = screenSize.width;

		dialog.setLocation((screenSize.width - dialogSize.width) / 2,
		    (screenSize.height - dialogSize.height) / 2);

		// Because the dialog is modal, this call blocks the calling thread until the dialog is
		// disposed (by the worker on success) or closed by the user.
		dialog.setVisible(true);
	}
	
	/**
	 * Finds the combo text with a linear indexOf over customerNames and returns the ID at the same
	 * index. When two customers share a display name, the first one in trading-name order wins.
	 */
	private int getCustomerID(String customerName)
	{
		Integer customerID = null;

		int i = customerNames.indexOf(customerName);

		if (i >= 0)
			customerID = customerIDs.elementAt(i);

		return customerID;
	}

	/**
	 * Rebuilds both parallel vectors from the database and then hands the names to the combo. Rows
	 * whose trading name is null are skipped, so indexes stay aligned only because both vectors
	 * are appended together.
	 */
	private void getCustomers()
		throws Exception
	{
		customerIDs.removeAllElements();
		customerNames.removeAllElements();

		// Placeholder pair at index 0, so the combo starts on a blank choice that checkMand
		// rejects.
		customerIDs.addElement(new Integer(0));
		customerNames.addElement("");

		String query = " select tblCustomer.ID," + "\t tblCustomer.TradingName,"
		    + "        tblAddress.Line1," + "        tblAddress.Line2,"
		    + "        tblAddress.Line3," + "        tblAddress.Town,"
		    + "        tblAddress.County," + "        tblAddress.Postcode,"
		    + "        tblAddress.Country" + " from   tblCustomer"
		    + " left join tblAddress on" + "     tblAddress.ID = tblCustomer.AddressID"
		    + " order by tblCustomer.TradingName";

		try
		{
			ResultSet resultSet = Params.db_statement.executeQuery(query);

			while (resultSet.next())
			{
				int customerID = resultSet.getInt(1);
				String customerName = resultSet.getString(2);
				// Build a customer name using the customer name and address

				String addressLine1 = resultSet.getString(3);
				String addressLine2 = resultSet.getString(4);
				String addressLine3 = resultSet.getString(5);
				String addressTown = resultSet.getString(6);
				String addressCounty = resultSet.getString(7);
				String addressPostcode = resultSet.getString(8);
				String addressCountry = resultSet.getString(9);

				if (customerName != null)
				{
					// The display name shown in the combo is built by Params.getCustomerName from
					// the trimmed trading name, the first address line, the town and the postcode.
					customerName = Params.getCustomerName(customerName.trim(),
					    addressLine1, addressTown, addressPostcode);

					customerIDs.addElement(new Integer(customerID));
					customerNames.addElement(customerName);
				}
			}

			resultSet.close();
		}
		catch (SQLException ex)
		{
			// SQL errors are rethrown as plain Exceptions whose message carries the SQL state and
			// vendor error code, so the caller can show them in one dialog.
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState()
			    + "] Database error code:" + ex.getErrorCode());
		}

		customerParam.setDataList(customerNames);
		customerParam.setPreferredSize(new Dimension(700, 20));
	}

	private void checkMand()
		throws Exception
	{
		// Only selected mode needs a check, because fixed mode gets its customer from the
		// constructor.
		if (mode == mode_SELECTED_CUSTOMER)
		{
			if (this.customerParam.getSelectedIndex() == 0)
			{
				customerParam.requestFocus();
				throw new Exception("Select a customer");
			}
		}
	}

	private void setProgress()
	{
		// Example: with 37 of 150 products done, 37 / 150 * 100 = 24.67, which rounds to 25; the
		// bar shows "25%" and the label "37 records exported [out of 150]", with locale digit
		// grouping for large counts.
		Double progressPct = new Double(
		    (Math.round(((double) recordCount / numberOfRecords) * 100)));
		int progress = progressPct.intValue();
		progressBar.setValue(progress);
		progressBar.setString(progress + "%");

		NumberFormat numberFormat = NumberFormat.getInstance();
		progressLabel.setText("    " + numberFormat.format(recordCount)
		    + " records exported [out of " + numberFormat.format(numberOfRecords) + "]");
	}

	private void exportComplete()
	{
		try
		{
			// Opens the finished workbook with the desktop's default handler for its file type;
			// any failure is shown as an error dialog.
			Desktop.open(exportFile);
		}
		catch (Exception ex)
		{
			JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error",
			    JOptionPane.ERROR_MESSAGE);
		}
	}

	public void threadException(final String exceptionMessage,
	    final String exceptionTitle)
	{
		// The message is queued on the AWT event thread because the worker thread calls this
		// method.
		java.awt.EventQueue.invokeLater(new Runnable()
		{
			public void run()
			{
				JOptionPane.showMessageDialog(Params.frame, exceptionMessage, exceptionTitle,
				    JOptionPane.ERROR_MESSAGE);

			}
		});
	}

	/**
	 * One run builds one workbook. The fonts are created in createFile before setCellStyles,
	 * because every style refers to one of them; the styles are then shared by the cells of every
	 * row.
	 */
	class WriteFileThread extends Thread
	{
		/**
		 * Cleared by cancel; getReportData checks it after each product and createFile checks it
		 * before opening the file.
		 */
		private boolean keepRunning = true;

		private org.apache.poi.xssf.usermodel.XSSFWorkbook workBook = null;

		private org.apache.poi.xssf.usermodel.XSSFSheet workSheet = null;

		private org.apache.poi.xssf.usermodel.XSSFRow row = null;

		private org.apache.poi.xssf.usermodel.XSSFFont titleFont = null;

		private org.apache.poi.xssf.usermodel.XSSFFont normalFont = null;

		private org.apache.poi.xssf.usermodel.XSSFFont boldFont = null;

		private org.apache.poi.xssf.usermodel.XSSFCellStyle titleStyle = null;

		private org.apache.poi.xssf.usermodel.XSSFCellStyle titleCenterStyle = null;

		private org.apache.poi.xssf.usermodel.XSSFCellStyle normalStyle = null;

		private org.apache.poi.xssf.usermodel.XSSFCellStyle normalCenterStyle = null;

		private org.apache.poi.xssf.usermodel.XSSFCellStyle normalCenterStyleRed = null;

		private org.apache.poi.xssf.usermodel.XSSFCellStyle normalCenterStyleGreen = null;

		private org.apache.poi.xssf.usermodel.XSSFCellStyle normalRightStyle = null;

		private org.apache.poi.xssf.usermodel.XSSFCellStyle boldRightStyle = null;

		private org.apache.poi.xssf.usermodel.XSSFCellStyle wrapStyle = null;

		private org.apache.poi.xssf.usermodel.XSSFCellStyle amountStyle = null;

		private org.apache.poi.xssf.usermodel.XSSFCellStyle numberStyle = null;

		private org.apache.poi.xssf.usermodel.XSSFCellStyle boldAmountStyle = null;

		private org.apache.poi.xssf.usermodel.XSSFCellStyle percentStyle = null;

		public void run()
		{
			try
			{
				// init must run first: it sets numberOfRecords, which is used as the progress
				// divisor, and it throws when there are no products, so no file is created.
				init();
				createFile();
				
				// Only selected mode has a dialog to dispose; disposing it releases the blocked
				// constructor.
				if (mode == mode_SELECTED_CUSTOMER)
					dialog.dispose();
			}
			catch (Exception e)
			{
				// Restoring the buttons after a failure lets the user change the customer and
				// press Start again.
				start.setEnabled(true);
				cancel.setEnabled(false);

				threadException(e.getMessage(), "Error");
			}
		}

		/**
		 * Stop the write file thread once the current record has been processed
		 */
		public void cancel()
		{
			keepRunning = false;
		}

		/**
		 * Text cells are stored as rich text strings; every overload creates a fresh cell at the
		 * column and applies the given style.
		 */
		private org.apache.poi.xssf.usermodel.XSSFCell setCell(
		    org.apache.poi.xssf.usermodel.XSSFRow row, short column,
		    org.apache.poi.xssf.usermodel.XSSFCellStyle style, String value)
		{
			org.apache.poi.xssf.usermodel.XSSFCell cell = row.createCell(column);
			cell.setCellValue(new org.apache.poi.xssf.usermodel.XSSFRichTextString(value));
			cell.setCellStyle(style);

			return cell;
		}

		/**
		 * Numeric overload; int arguments such as the order count widen to float and land here.
		 */
		private org.apache.poi.xssf.usermodel.XSSFCell setCell(
		    org.apache.poi.xssf.usermodel.XSSFRow row, short column,
		    org.apache.poi.xssf.usermodel.XSSFCellStyle style, float value)
		{
			org.apache.poi.xssf.usermodel.XSSFCell cell = row.createCell(column);
			cell.setCellValue(value);
			cell.setCellStyle(style);

			return cell;
		}

		private org.apache.poi.xssf.usermodel.XSSFCell setCell(
		    org.apache.poi.xssf.usermodel.XSSFRow row, short column,
		    org.apache.poi.xssf.usermodel.XSSFCellStyle style, boolean value)
		{
			org.apache.poi.xssf.usermodel.XSSFCell cell = row.createCell(column);
			cell.setCellValue(value);
			cell.setCellStyle(style);

			return cell;
		}
		
		/**
		 * Same pattern as setCell, but the cell holds a formula string that the spreadsheet
		 * evaluates.
		 */
		private org.apache.poi.xssf.usermodel.XSSFCell setCellFormula(
			    org.apache.poi.xssf.usermodel.XSSFRow row, short column,
			    org.apache.poi.xssf.usermodel.XSSFCellStyle style, String formula)
			{
				org.apache.poi.xssf.usermodel.XSSFCell cell = row.createCell(column);
				cell.setCellFormula(formula);
				cell.setCellStyle(style);

				return cell;
			}

		/**
		 * Creates every cell style used by createFile. All of them have thin borders on all four
		 * sides. They differ in font, alignment, wrapping, fill and number format.
		 */
		private void setCellStyles(String amountFormat)
		{
			org.apache.poi.xssf.usermodel.XSSFDataFormat amntFormat = workBook
			    .createDataFormat();
			org.apache.poi.xssf.usermodel.XSSFDataFormat pctFormat = workBook
		    .createDataFormat();

			titleStyle = workBook.createCellStyle();
			titleStyle.setFont(titleFont);
			titleStyle.setWrapText(true);
			titleStyle.setBorderTop(org.apache.poi.ss.usermodel.CellStyle.BORDER_THIN);
			titleStyle.setBorderBottom(org.apache.poi.ss.usermodel.CellStyle.BORDER_THIN);
			titleStyle.setBorderLeft(org.apache.poi.ss.usermodel.CellStyle.BORDER_THIN);
			titleStyle.setBorderRight(org.apache.poi.ss.usermodel.CellStyle.BORDER_THIN);

			titleCenterStyle = workBook.createCellStyle();
			titleCenterStyle.setFont(titleFont);
			titleCenterStyle.setWrapText(true);
			titleCenterStyle.setBorderTop(org.apache.poi.ss.usermodel.CellStyle.BORDER_THIN);
			titleCenterStyle
			    .setBorderBottom(org.apache.poi.ss.usermodel.CellStyle.BORDER_THIN);
			titleCenterStyle.setBorderLeft(org.apache.poi.ss.usermodel.CellStyle.BORDER_THIN);
			titleCenterStyle
			    .setBorderRight(org.apache.poi.ss.usermodel.CellStyle.BORDER_THIN);
			titleCenterStyle.setAlignment(org.apache.poi.ss.usermodel.CellStyle.ALIGN_CENTER);

			normalStyle = workBook.createCellStyle();
			normalStyle.setFont(normalFont);
			normalStyle.setBorderTop(org.apache.poi.ss.usermodel.CellStyle.BORDER_THIN);
			normalStyle.setBorderBottom(org.apache.poi.ss.usermodel.CellStyle.BORDER_THIN);
			normalStyle.setBorderLeft(org.apache.poi.ss.usermodel.CellStyle.BORDER_THIN);
			normalStyle.setBorderRight(org.apache.poi.ss.usermodel.CellStyle.BORDER_THIN);
			normalStyle.setVerticalAlignment(org.apache.poi.ss.usermodel.CellStyle.VERTICAL_TOP);

			normalCenterStyle = workBook.createCellStyle();
			normalCenterStyle.setFont(normalFont);
			normalCenterStyle
			    .setBorderTop(org.apache.poi.ss.usermodel.CellStyle.BORDER_THIN);
			normalCenterStyle
			    .setBorderBottom(org.apache.poi.ss.usermodel.CellStyle.BORDER_THIN);
			normalCenterStyle
			    .setBorderLeft(org.apache.poi.ss.usermodel.CellStyle.BORDER_THIN);
			normalCenterStyle
			    .setBorderRight(org.apache.poi.ss.usermodel.CellStyle.BORDER_THIN);
			normalCenterStyle
			    .setAlignment(org.apache.poi.ss.usermodel.CellStyle.ALIGN_CENTER);
			normalCenterStyle
			    .setVerticalAlignment(org.apache.poi.ss.usermodel.CellStyle.VERTICAL_TOP);

			normalCenterStyleRed = workBook.createCellStyle();
			normalCenterStyleRed.setFont(normalFont);
			normalCenterStyleRed.setBorderTop(org.apache.poi.ss.usermodel.CellStyle.BORDER_THIN);
			normalCenterStyleRed.setBorderBottom(org.apache.poi.ss.usermodel.CellStyle.BORDER_THIN);
			normalCenterStyleRed.setBorderLeft(org.apache.poi.ss.usermodel.CellStyle.BORDER_THIN);
			normalCenterStyleRed.setBorderRight(org.apache.poi.ss.usermodel.CellStyle.BORDER_THIN);
			normalCenterStyleRed.setAlignment(org.apache.poi.ss.usermodel.CellStyle.ALIGN_CENTER);
			normalCenterStyleRed.setVerticalAlignment(org.apache.poi.ss.usermodel.CellStyle.VERTICAL_TOP);
			// A custom RGB fill marks products ordered only once and not today; the solid pattern
			// on the next line is needed for the fill to show.
			normalCenterStyleRed.setFillForegroundColor(new org.apache.poi.xssf.usermodel.XSSFColor(new java.awt.Color(218,150,148)));
			normalCenterStyleRed.setFillPattern(org.apache.poi.ss.usermodel.CellStyle.SOLID_FOREGROUND);
			
			normalCenterStyleGreen = workBook.createCellStyle();
			normalCenterStyleGreen.setFont(normalFont);
			normalCenterStyleGreen.setBorderTop(org.apache.poi.ss.usermodel.CellStyle.BORDER_THIN);
			normalCenterStyleGreen.setBorderBottom(org.apache.poi.ss.usermodel.CellStyle.BORDER_THIN);
			normalCenterStyleGreen.setBorderLeft(org.apache.poi.ss.usermodel.CellStyle.BORDER_THIN);
			normalCenterStyleGreen.setBorderRight(org.apache.poi.ss.usermodel.CellStyle.BORDER_THIN);
			normalCenterStyleGreen.setAlignment(org.apache.poi.ss.usermodel.CellStyle.ALIGN_CENTER);
			normalCenterStyleGreen.setVerticalAlignment(org.apache.poi.ss.usermodel.CellStyle.VERTICAL_TOP);
			// The green fill uses an indexed palette colour and marks products whose last order
			// date is today.
			normalCenterStyleGreen.setFillForegroundColor(org.apache.poi.ss.usermodel.IndexedColors.LIGHT_GREEN.getIndex());
			normalCenterStyleGreen.setFillPattern(org.apache.poi.ss.usermodel.CellStyle.SOLID_FOREGROUND);
			
			normalRightStyle = workBook.createCellStyle();
			normalRightStyle.setFont(normalFont);
			normalRightStyle
			    .setBorderTop(org.apache.poi.ss.usermodel.CellStyle.BORDER_THIN);
			normalRightStyle
			    .setBorderBottom(org.apache.poi.ss.usermodel.CellStyle.BORDER_THIN);
			normalRightStyle
			    .setBorderLeft(org.apache.poi.ss.usermodel.CellStyle.BORDER_THIN);
			normalRightStyle
			    .setBorderRight(org.apache.poi.ss.usermodel.CellStyle.BORDER_THIN);
			normalRightStyle
			    .setAlignment(org.apache.poi.ss.usermodel.CellStyle.ALIGN_RIGHT);
			normalRightStyle
			    .setVerticalAlignment(org.apache.poi.ss.usermodel.CellStyle.VERTICAL_TOP);

			boldRightStyle = workBook.createCellStyle();
			boldRightStyle.setFont(boldFont);
			boldRightStyle.setBorderTop(org.apache.poi.ss.usermodel.CellStyle.BORDER_THIN);
			boldRightStyle
			    .setBorderBottom(org.apache.poi.ss.usermodel.CellStyle.BORDER_THIN);
			boldRightStyle.setBorderLeft(org.apache.poi.ss.usermodel.CellStyle.BORDER_THIN);
			boldRightStyle
			    .setBorderRight(org.apache.poi.ss.usermodel.CellStyle.BORDER_THIN);
			boldRightStyle.setAlignment(org.apache.poi.ss.usermodel.CellStyle.ALIGN_RIGHT);
			boldRightStyle
			    .setVerticalAlignment(org.apache.poi.ss.usermodel.CellStyle.VERTICAL_TOP);

			wrapStyle = workBook.createCellStyle();
			wrapStyle.setFont(normalFont);
			wrapStyle.setWrapText(true);
			wrapStyle.setBorderTop(org.apache.poi.ss.usermodel.CellStyle.BORDER_THIN);
			wrapStyle.setBorderBottom(org.apache.poi.ss.usermodel.CellStyle.BORDER_THIN);
			wrapStyle.setBorderLeft(org.apache.poi.ss.usermodel.CellStyle.BORDER_THIN);
			wrapStyle.setBorderRight(org.apache.poi.ss.usermodel.CellStyle.BORDER_THIN);
			wrapStyle.setVerticalAlignment(org.apache.poi.ss.usermodel.CellStyle.VERTICAL_TOP);

			amountStyle = workBook.createCellStyle();
			amountStyle.setFont(normalFont);
			// With the "#,##0.00" format passed in by createFile, 1234.5 is shown as 1,234.50.
			amountStyle.setDataFormat(amntFormat.getFormat(amountFormat));
			amountStyle.setBorderTop(org.apache.poi.ss.usermodel.CellStyle.BORDER_THIN);
			amountStyle.setBorderBottom(org.apache.poi.ss.usermodel.CellStyle.BORDER_THIN);
			amountStyle.setBorderLeft(org.apache.poi.ss.usermodel.CellStyle.BORDER_THIN);
			amountStyle.setBorderRight(org.apache.poi.ss.usermodel.CellStyle.BORDER_THIN);
			amountStyle
			    .setVerticalAlignment(org.apache.poi.ss.usermodel.CellStyle.VERTICAL_TOP);

			boldAmountStyle = workBook.createCellStyle();
			boldAmountStyle.setFont(boldFont);
			boldAmountStyle.setDataFormat(amntFormat.getFormat(amountFormat));
			boldAmountStyle.setBorderTop(org.apache.poi.ss.usermodel.CellStyle.BORDER_THIN);
			boldAmountStyle
			    .setBorderBottom(org.apache.poi.ss.usermodel.CellStyle.BORDER_THIN);
			boldAmountStyle.setBorderLeft(org.apache.poi.ss.usermodel.CellStyle.BORDER_THIN);
			boldAmountStyle
			    .setBorderRight(org.apache.poi.ss.usermodel.CellStyle.BORDER_THIN);
			boldAmountStyle
			    .setVerticalAlignment(org.apache.poi.ss.usermodel.CellStyle.VERTICAL_TOP);

			numberStyle = workBook.createCellStyle();
			numberStyle.setFont(normalFont);
			// Whole-number format, used for order counts and day counts: 1234 is shown as 1,234.
			numberStyle.setDataFormat(amntFormat.getFormat("#,##0"));
			numberStyle.setBorderTop(org.apache.poi.ss.usermodel.CellStyle.BORDER_THIN);
			numberStyle.setBorderBottom(org.apache.poi.ss.usermodel.CellStyle.BORDER_THIN);
			numberStyle.setBorderLeft(org.apache.poi.ss.usermodel.CellStyle.BORDER_THIN);
			numberStyle.setBorderRight(org.apache.poi.ss.usermodel.CellStyle.BORDER_THIN);
			numberStyle
			    .setVerticalAlignment(org.apache.poi.ss.usermodel.CellStyle.VERTICAL_TOP);

			percentStyle = workBook.createCellStyle();
			percentStyle.setFont(normalFont);
			// Percent format: the fraction 0.25 is shown as 25%.
			percentStyle.setDataFormat(pctFormat.getFormat("0%"));
			percentStyle.setBorderTop(org.apache.poi.ss.usermodel.CellStyle.BORDER_THIN);
			percentStyle.setBorderBottom(org.apache.poi.ss.usermodel.CellStyle.BORDER_THIN);
			percentStyle.setBorderLeft(org.apache.poi.ss.usermodel.CellStyle.BORDER_THIN);
			percentStyle.setBorderRight(org.apache.poi.ss.usermodel.CellStyle.BORDER_THIN);
			percentStyle.setVerticalAlignment(org.apache.poi.ss.usermodel.CellStyle.VERTICAL_TOP);
		}

		private void init()
			throws Exception
		{
			// Counts every product, not only those the customer ordered, because getReportData
			// loops over all products and reports progress once per product.
			String countQuery = " select count(*)" + " from   tblProduct";

			try
			{
				ResultSet resultSet = Params.db_statement.executeQuery(countQuery);

				if (resultSet.next())
				{
					numberOfRecords = resultSet.getInt(1);
				}

				resultSet.close();
			}
			catch (SQLException ex)
			{
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState()
				    + "] Database error code:" + ex.getErrorCode());
			}

			// An empty product table ends the run here with an error, before any file is created.
			if (numberOfRecords == 0)
			{
				throw new Exception("No matching records found");
			}
		}

		/**
		 * Loops over all products. For each one it queries the customer's order lines grouped by
		 * order date, accumulates first and last dates, quantities and the gaps between orders,
		 * and keeps a ReportRow only for products that have at least one order.
		 */
		private Vector<ReportRow> getReportData()
			throws Exception
		{
			Vector<ReportRow> reportRows = new Vector<ReportRow>();

			// Today's date is the reference for days since the last order; the other three fields
			// convert between Calendar values and display text.
			LightDateField today = new LightDateField();
			today.setDisplayFormat(Params.dateFormat, Params.dateDelimiter,Params.dateDBFormat);
			today.setDate(Params.getCurrentDate());

			LightDateField orderPlacedDate = new LightDateField();
			orderPlacedDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter,Params.dateDBFormat);

			LightDateField prevOrderPlacedDate = new LightDateField();
			prevOrderPlacedDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter,Params.dateDBFormat);

			LightDateField averageNextOrderDate = new LightDateField();
			averageNextOrderDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter,Params.dateDBFormat);
			
			// Get the report data

			String query = " select ID," + "        Description,"
			    + "        BottlesPerCase" + " from   tblProduct";

			try
			{
				// The outer product query uses db_statement while the per-product query uses
				// db_statement2. In JDBC, running a new query on a Statement closes that
				// Statement's open ResultSet, so the outer loop needs its own statement.
				ResultSet resultSet = Params.db_statement.executeQuery(query);

				while (resultSet.next())
				{
					long productID = resultSet.getLong(1);
					String productDescription = resultSet.getString(2);
					int bottlesPerCase = resultSet.getInt(3);
					int numOrders = 0;
					String firstOrderDate = "";
					String lastOrderDate = "";
					int daysSinceLastOrder = 0;
					float lastOrderQty = 0;
					float totalOrderQty = 0;
					int totalDaysSincePrevOrder = 0;
					int numPrevOrders = 0;
					String averageNextOrderDt = "";
					
					// Get the orders for the product for the customer
					
					String query2 = " select tblSalesOrder.OrderPlacedDate," + "        SUM(tblSalesOrderItem.CasesOrdered),"
				    + "        SUM(tblSalesOrderItem.BottlesOrdered),"
				    + "        SUM(tblSalesOrderItem.NetTotalBottlesOrdered)"
				    + " from   tblSalesOrder" + " left join tblSalesOrderItem on"
				    + "     tblSalesOrderItem.SalesOrderID = tblSalesOrder.ID";

					// The customer ID comes from the combo selection in selected mode and from the
					// constructor in fixed mode.
					if (mode == mode_SELECTED_CUSTOMER)
					{
						query2 = query2 + " where  tblSalesOrder.CustomerID = " + getCustomerID((String) customerParam.getSelectedItem());
					}
					else
					{
						query2 = query2 + " where  tblSalesOrder.CustomerID = " + customerIDParam;
					}

					// Grouping by OrderPlacedDate merges several orders placed on the same day
					// into one order, and ordering by date makes the last row the latest order.
					query2 = query2 + " and    tblSalesOrderItem.ProductID = " + productID
					    + " group by tblSalesOrder.OrderPlacedDate"
					    + " order by tblSalesOrder.OrderPlacedDate";

					ResultSet resultSet2 = Params.db_statement2.executeQuery(query2);

					while (resultSet2.next())
					{
						// Each row is one order date with its summed quantities; only the net
						// bottle total (column 4) is used.
						orderPlacedDate.setDate(resultSet2.getDate(1));
						resultSet2.getInt(2);
						resultSet2.getInt(3);
						int netTotalBottlesOrdered  = resultSet2.getInt(4);
						
						// Example: 30 net bottles with 12 bottles per case gives 2.5 cases.
						float totalCasesOrdered = (float)netTotalBottlesOrdered/bottlesPerCase; // Convert to case order qty
						
						numOrders++;
						
						// This is the first order date
						
						if (firstOrderDate.equals(""))
							firstOrderDate = orderPlacedDate.getText();
						
						// This is the current last order date and quantity
						
						lastOrderDate = orderPlacedDate.getText();
						// Overwritten on every row, so after the loop it holds the quantity of the
						// latest date.
						lastOrderQty = totalCasesOrdered;
						
						// Sum the quantity for the average order quantity
						
						totalOrderQty += totalCasesOrdered;
						
						// Calculate the number days since this order was placed
						
					    long timeInHours = (today.getDate().getTimeInMillis() - 
					    		orderPlacedDate.getDate().getTimeInMillis()) / 3600000;
					    
					    // Whole days by integer division. Example: an order 216 hours before today
					    // gives 9 days. It is overwritten each row, so the latest order's value
					    // remains.
					    daysSinceLastOrder = (int)timeInHours/24; 
					    
					    // A gap exists only from the second order date onward, measured back to
					    // the previous date.
					    if (numOrders > 1)
					    {
						    // Calculate the number days since the previous order was placed
						    
						    timeInHours = (orderPlacedDate.getDate().getTimeInMillis()- 
						    		prevOrderPlacedDate.getDate().getTimeInMillis()) / 3600000;
						    
						    // Example: orders on 1, 11 and 31 January give gaps of 10 and 20 days.
						    int daysSincePrevOrder = (int)timeInHours/24;
						    
						    // Sum the number days since the previous order was placed (to calculate the
						    // average order frequency period)
						    
						    numPrevOrders++;
						    totalDaysSincePrevOrder += daysSincePrevOrder;
					    }
					    
					    // Keeps this order's date for measuring the next row's gap.
					    prevOrderPlacedDate.setDate(orderPlacedDate.getText());
					}

					resultSet2.close();
					
					// Process the saved values and save the information in the report
					// (unless no orders have been placed)
					
				    if (numOrders > 0)
				    {
				    	// With only one order there is no gap, so the days since that order stand
				    	// in as the frequency and the next order date is reported as "Unknown".
				    	if (numOrders == 1)
				    	{
				    		// Assume the order frequency is equal to the current number of days 
				    		// since the last order
				    		
				    		totalDaysSincePrevOrder = daysSinceLastOrder;
				    		numPrevOrders = 1;
				    		averageNextOrderDt = "Unknown";
				    	}
				    	else
				    	{
				    		// Calculate the expected next order date by using the last order date and
				    		// adding on the average order frequency period (in days)

				    		// Set a date object to the last order date 
				    		
				    		averageNextOrderDate.setDate(lastOrderDate);
				    		
				    		// Add on the average order frequency period (in days) 
				    		
				    		Calendar cal = (Calendar)averageNextOrderDate.getDate().clone();
				    		// The date is advanced on a clone of the Calendar returned by getDate.
				    		// The average gap is rounded up: gaps of 10 and 20 give 15 days, so a
				    		// last order on 31 January predicts 15 February; gaps of 10 and 11
				    		// average 10.5, which becomes 11.
				    		cal.add(Calendar.DAY_OF_MONTH,(int)Math.ceil((float)totalDaysSincePrevOrder/numPrevOrders));

				    		// Set the averageNextOrderDate object to the new date
				    		
				    		averageNextOrderDate.setDate(cal);
				    		averageNextOrderDt = averageNextOrderDate.getText(); // expected next order date
			    		}
				    		
				    	// Average cases per order date. Example: 2.5 and 3.5 cases over 2 dates
				    	// give 3.0.
				    	float averageOrderQty = totalOrderQty / numOrders;
				    	// numPrevOrders is at least 1 here: it is set to 1 in the single-order
				    	// case, and otherwise there were at least two dates.
				    	float orderFrequency = (float)totalDaysSincePrevOrder / numPrevOrders;
				    	
				    	reportRows.addElement(new ReportRow(productDescription, firstOrderDate, lastOrderDate, 
				    			lastOrderQty, numOrders, averageOrderQty, orderFrequency, daysSinceLastOrder, averageNextOrderDt));
				    }

					// Checked after the product's row is added, so a cancel still keeps the
					// product that was being processed when it arrived.
					if (keepRunning == false)
						break;

				    // Update the progress bar if the dialog is visible
				    
				    if (mode == mode_SELECTED_CUSTOMER)
				    {
						// Progress is touched only in selected mode, because the bar and label
						// exist only when the dialog was built.
						recordCount++;
						setProgress();
						// A very short pause after each product, between progress updates.
						sleep(0, 1);
				    }
				}

				resultSet.close();
			}
			catch (SQLException ex)
			{
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState()
				    + "] Database error code:" + ex.getErrorCode());
			}

			return reportRows;
		}

		/**
		 * Lays out the sheet. Row 0 is the title, then a blank row. If a customer is known, row 2
		 * holds the customer line and row 3 is blank. The header row follows, then one data row
		 * per ReportRow. Finally it sets the footer, print setup and column widths and writes the
		 * file.
		 */
		private void createFile()
			throws Exception
		{
			int rowId = 0;
			// Assigned before anything is written, so getFile reports the target path even if a
			// later step fails.
			exportFile = Params.getReportFile(reportTitle);

			workBook = new org.apache.poi.xssf.usermodel.XSSFWorkbook();
			workSheet = workBook.createSheet();

			titleFont = workBook.createFont();
			titleFont.setFontName("Tahoma");
			titleFont.setFontHeightInPoints((short) 8);
			titleFont.setBoldweight(org.apache.poi.ss.usermodel.Font.BOLDWEIGHT_BOLD);

			normalFont = workBook.createFont();
			normalFont.setFontName("Tahoma");
			normalFont.setFontHeightInPoints((short) 8);

			boldFont = workBook.createFont();
			boldFont.setFontName("Tahoma");
			boldFont.setFontHeightInPoints((short) 8);
			boldFont.setBoldweight(org.apache.poi.ss.usermodel.Font.BOLDWEIGHT_BOLD);

			String amountFormat = "#,##0.00";

			setCellStyles(amountFormat);

			row = workSheet.createRow(rowId);
			setCell(row, (short) 0, titleStyle, reportTitle);

			// Process the parameters

			rowId++; // Blank line
			// Two increments leave one blank row between the title and the next content.
			rowId++;
			
			if (mode == mode_SELECTED_CUSTOMER)
			{
				// After checkMand this index is always above 0, so the customer line is written
				// whenever Start succeeded.
				if (customerParam.getSelectedIndex() > 0)
				{
					row = workSheet.createRow(rowId);

		            // The merge spans columns A to C so that a long customer name fits on one
		            // line.
		            workSheet.addMergedRegion(new CellRangeAddress(rowId
		    				,   rowId
		    				,   0
		    				,   2
		    				));
					
					setCell(row, (short) 0, titleStyle, "Customer: "
					    + (String) customerParam.getSelectedItem());
					
					// Empty cells with the title style give the merged area borders along its full
					// width.
					setCell(row, (short) 1, titleStyle, "");
					setCell(row, (short) 2, titleStyle, "");
					rowId++; // Blank line
					rowId++;
				}
			}
			else
			{
				row = workSheet.createRow(rowId);

	            workSheet.addMergedRegion(new CellRangeAddress(rowId
	    				,   rowId
	    				,   0
	    				,   2
	    				));
				
				setCell(row, (short) 0, titleStyle, "Customer: "
				    + customerNameParam);
				
				setCell(row, (short) 1, titleStyle, "");
				setCell(row, (short) 2, titleStyle, "");
				rowId++; // Blank line
				rowId++;
			}

			row = workSheet.createRow(rowId);
			setCell(row, (short) 0, titleCenterStyle, "Product");
			setCell(row, (short) 1, titleCenterStyle, "First Ordered");
			setCell(row, (short) 2, titleCenterStyle, "Last Ordered");
			setCell(row, (short) 3, titleCenterStyle, "Qty on Last Order");
			setCell(row, (short) 4, titleCenterStyle, "Orders Placed");
			setCell(row, (short) 5, titleCenterStyle, "Average Order Qty");
			setCell(row, (short) 6, titleCenterStyle, "Order Frequency");
			setCell(row, (short) 7, titleCenterStyle, "Days Since last Order");
			setCell(row, (short) 8, titleCenterStyle, "Average Next Order");

			rowId++;

			// Get today's date
			LightDateField today = new LightDateField();
			// Today's display text is compared with each row's last order date text to choose the
			// red or green highlight.
			today.setDisplayFormat(Params.dateFormat, Params.dateDelimiter,Params.dateDBFormat);
			today.setDate(Params.getCurrentDate());

			// Any rows gathered before a cancel are still written below.
			Vector<ReportRow> reportRows = getReportData();
			
			// Sort the report rows by last order date and then product description

			java.util.Collections.sort(reportRows, new java.util.Comparator()
			{
				// Most recent last order date first; rows with the same date are ordered by
				// product description.
				public int compare(final Object o1, final Object o2)
				{
					if (((ReportRow)o1).getLastOrderDt().after(((ReportRow)o2).getLastOrderDt()))
						return -1;
					else if (((ReportRow)o1).getLastOrderDt().before(((ReportRow)o2).getLastOrderDt()))
						return 1;
					else
						return ((ReportRow)o1).getProductDescription().compareTo(
								((ReportRow)o2).getProductDescription());
				}
			});
			
			// Write the report rows to the worksheet
			
			boolean highlightRow = true; // Used to alternate row shading
			
			// highlightRow starts true, so the first data row is shaded, the second is not, and so
			// on.
			for (int i = 0; i < reportRows.size(); i++)
			{
				ReportRow reportRow = reportRows.elementAt(i);
				
				row = workSheet.createRow(rowId);
				
				setCell(row, (short) 0, wrapStyle, reportRow.getProductDescription());
				setCell(row, (short) 1, normalCenterStyle, reportRow.getFirstOrderDate());
				
				// Highlight last order date (in red) if only one order has been placed 
				
				if (reportRow.getNumOrders() == 1 && 
					reportRow.getLastOrderDate().equals(today.getText()) == false)
					setCell(row, (short) 2, normalCenterStyleRed, reportRow.getLastOrderDate());
				
				// Highlight last order date (in green) if an order was placed today
				
				else if (reportRow.getLastOrderDate().equals(today.getText()))
					setCell(row, (short) 2, normalCenterStyleGreen, reportRow.getLastOrderDate());

				else
					setCell(row, (short) 2, normalCenterStyle, reportRow.getLastOrderDate());
				
				// Quantity, average quantity and frequency use two decimals; order count and days
				// are shown as whole numbers.
				setCell(row, (short) 3, amountStyle, reportRow.getLastOrderQty());
				setCell(row, (short) 4, numberStyle, reportRow.getNumOrders());
				setCell(row, (short) 5, amountStyle, reportRow.getAverageOrderQty());
				setCell(row, (short) 6, amountStyle, reportRow.getOrderFrequency());
				setCell(row, (short) 7, numberStyle, reportRow.getDaysSinceLastOrder());
				setCell(row, (short) 8, normalCenterStyle, reportRow.getAverageNextOrderDate());

				// Shade every other row (for readability)
				
				if (highlightRow == true)
				{
					org.apache.poi.xssf.usermodel.XSSFCellStyle style = null;
					
					// Columns 0 to 8 cover every cell written above.
					for (int c = 0; c <= 8; c++)
					{
						// Do not shade the last order date cell if it has been colored red or green (see above)
						
						if (c == 2 && ((reportRow.getNumOrders() == 1 && 
								reportRow.getLastOrderDate().equals(today.getText()) == false) || 
											reportRow.getLastOrderDate().equals(today.getText())))
							continue;
						
						// Column 2 is skipped when it already carries the red or green fill, so
						// the date highlight is not replaced by grey. The test repeats the
						// conditions used when that cell was written.
						org.apache.poi.xssf.usermodel.XSSFCell cell = row.getCell(c);

						// The grey fill is applied to a clone of the cell's style rather than to
						// the shared style object that other rows use.
						style = (org.apache.poi.xssf.usermodel.XSSFCellStyle)cell.getCellStyle().clone();
						
						style.setFillForegroundColor(org.apache.poi.ss.usermodel.IndexedColors.GREY_25_PERCENT.getIndex());
						style.setFillPattern(org.apache.poi.ss.usermodel.CellStyle.SOLID_FOREGROUND);
						cell.setCellStyle(style);
					}

					highlightRow = false;
				}
				else
				{
					highlightRow = true;
				}
				
				rowId++;
			}

			int currentYear = Params.getCurrentDate().get(java.util.Calendar.YEAR);
			workSheet.getFooter().setLeft("Copyright Acme Trading Co " + currentYear);
			workSheet.setDisplayGridlines(false);

			workSheet.getPrintSetup().setLandscape(false);
			workSheet.getPrintSetup().setPaperSize(org.apache.poi.ss.usermodel.PrintSetup.A4_PAPERSIZE);
      
			// Set the column widths

			int col = 0;
			// Widths are given in 1/256ths of a character, so 45 * 256 means about 45 characters.
			workSheet.setColumnWidth(col++, 45 * 256); // Description
			workSheet.setColumnWidth(col++, 12 * 256); // First ordered
			workSheet.setColumnWidth(col++, 12 * 256); // Last ordered
			workSheet.setColumnWidth(col++, 10 * 256); // Last Order Qty
			workSheet.setColumnWidth(col++, 10 * 256); // Orders Placed
			workSheet.setColumnWidth(col++, 10 * 256); // Average Order Qty
			workSheet.setColumnWidth(col++, 10 * 256); // Order Frequency
			workSheet.setColumnWidth(col++, 10 * 256);
			workSheet.setColumnWidth(col++, 10 * 256);

			// The whole workbook is written to the report path in one call once all rows are done.
			FileOutputStream fileOut = new FileOutputStream(exportFile.getPath());
			workBook.write(fileOut);
			fileOut.close();

			if (mode == mode_SELECTED_CUSTOMER)
			{
				// The file is opened only when the run was not cancelled and only in selected
				// mode; fixed mode leaves it to the caller through getFile.
				if (keepRunning == true)
					exportComplete();
			}
		}
	}
	
	/**
	 * Holds one product's results for sorting and writing; the dates are kept as display text in
	 * Params.dateFormat.
	 */
	class ReportRow
	{
		private String productDescription;
		private String firstOrderDate;
		private String lastOrderDate;
		private float lastOrderQty;
		private int numOrders;
		private float averageOrderQty;
		private float orderFrequency;
		private int daysSinceLastOrder;
		private String averageNextOrderDate;
		
		ReportRow(String productDescription, String firstOrderDate, String lastOrderDate, float lastOrderQty,
				int numOrders, float averageOrderQty, float orderFrequency, int daysSinceLastOrder, String averageNextOrderDate)
		{
			this.productDescription = productDescription;
			this.firstOrderDate = firstOrderDate;
			this.lastOrderDate = lastOrderDate;
			this.lastOrderQty = lastOrderQty;
			this.numOrders = numOrders;
			this.averageOrderQty = averageOrderQty;
			this.orderFrequency = orderFrequency;
			this.daysSinceLastOrder = daysSinceLastOrder;
			this.averageNextOrderDate = averageNextOrderDate;
		}
		
		public String getProductDescription()
		{
			return productDescription;
		}
		
		public String getFirstOrderDate()
		{
			return firstOrderDate;
		}
		
		public String getLastOrderDate()
		{
			return this.lastOrderDate;
		}
		
		/**
		 * Parses the stored last order text into a Calendar with the time set to midnight, so the
		 * sort compares calendar days only. A parse error is ignored, and whatever date the field
		 * then holds is returned.
		 */
		public java.util.Calendar getLastOrderDt()
		{
	        LightDateField lastOrderDt = new LightDateField();
	        lastOrderDt.setDisplayFormat(Params.dateFormat, Params.dateDelimiter,Params.dateDBFormat);
	        
	        try { lastOrderDt.setDate(lastOrderDate); } catch (Exception e) {};
	        
	        lastOrderDt.getDate().set(java.util.Calendar.HOUR_OF_DAY, 0);
	        lastOrderDt.getDate().set(java.util.Calendar.MINUTE, 0);
	        lastOrderDt.getDate().set(java.util.Calendar.SECOND, 0);
	        lastOrderDt.getDate().set(java.util.Calendar.MILLISECOND, 0);
	    
			return lastOrderDt.getDate();
		}
		
		public float getLastOrderQty()
		{
			return this.lastOrderQty;
		}
		
		public int getNumOrders()
		{
			return this.numOrders;
		}
		
		public float getAverageOrderQty()
		{
			return this.averageOrderQty;
		}
		
		public float getOrderFrequency()
		{
			return this.orderFrequency;
		}
		
		public int getDaysSinceLastOrder()
		{
			return this.daysSinceLastOrder;
		}
		
		public String getAverageNextOrderDate()
		{
			return this.averageNextOrderDate;
		}
	}
}
