/*
 * Builds a Swing dialog where the user can narrow a customer price-list export by customer group,
 * customer, product category and product, then writes the matching current prices to an .xlsx
 * workbook on a background thread. The constructor fills four parallel ID and name lists from the
 * database, each headed by a blank "no filter" entry, and gives the names to the combo boxes.
 * Start launches WriteFileThread, which first counts the matching rows in init() so setProgress()
 * has a divisor, then streams the rows into cells in createFile(). The file is written to disk
 * even when the export is cancelled, but it is opened with the desktop handler only when the run
 * was not cancelled.
 */
package com.welrira.hsl;

import com.welrira.textfields.AutoCompleteComboBox;
import com.welrira.textfields.LightDateField;
import com.welrira.utils.EscapeDialog;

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
 * The outer class holds the dialog widgets, the lookup lists and the progress counters. The inner
 * thread reads the combo selections and updates the counters, so both sides share these fields
 * instead of passing values.
 */
public class ExportCustomerSalePriceSummaryToExcel
{
	/**
	 * The title is used three times: as the dialog caption, as the text of the merged first row,
	 * and as the name passed to Params.getReportFile to pick the export file.
	 */
	private String               reportTitle          = "Customer Sale Price Summary Report";

	/**
	 * Set by init() from the count query before any row is processed. setProgress divides by it,
	 * and init throws when it is zero, so the division only runs with a nonzero divisor.
	 */
	private int                  numberOfRecords      = 0;
	/**
	 * Counts every row the export loop visits, including rows skipped as not current, so it
	 * reaches numberOfRecords when the loop ends normally. It starts at zero and is only ever
	 * incremented.
	 */
	private int                  recordCount          = 0;

	private EscapeDialog         dialog;
	private JProgressBar         progressBar;
	private JLabel               progressLabel;

	/**
	 * Each combo shows only names; the matching IDs live in the Vector pairs below at the same
	 * index.
	 */
	private AutoCompleteComboBox customerGroupParam   = new AutoCompleteComboBox(new Vector<String>());
	private AutoCompleteComboBox customerParam        = new AutoCompleteComboBox(new Vector<String>());
	private AutoCompleteComboBox productCategoryParam = new AutoCompleteComboBox(new Vector<String>());
	private AutoCompleteComboBox productParam         = new AutoCompleteComboBox(new Vector<String>());

	/**
	 * Kept index-aligned with customerGroupNames: element i of one belongs to element i of the
	 * other, and index 0 is ID 0 paired with an empty name. The other three pairs follow the same
	 * rule.
	 */
	private Vector<Integer>      customerGroupIDs     = new Vector<Integer>();
	private Vector<String>       customerGroupNames   = new Vector<String>();

	private Vector<Integer>      customerIDs          = new Vector<Integer>();
	private Vector<String>       customerNames        = new Vector<String>();

	private Vector<Integer>      productCategoryIDs   = new Vector<Integer>();
	private Vector<String>       productCategoryNames = new Vector<String>();

	private Vector<Integer>      productIDs           = new Vector<Integer>();
	private Vector<String>       productNames         = new Vector<String>();

	private JButton              start                = new JButton("Start");
	private JButton              cancel               = new JButton("Cancel");

	/**
	 * Assigned by createFile from Params.getReportFile and read by exportComplete when the
	 * finished workbook is handed to the desktop.
	 */
	private File                 exportFile           = null;
	/**
	 * Null until Start is first pressed. Each press replaces it with a new thread, and the window
	 * listener and Cancel button signal whichever thread it currently holds.
	 */
	private WriteFileThread      writeFileThread      = null;

	//--------------------------
	//	constructor
	//--------------------------
	public ExportCustomerSalePriceSummaryToExcel()
	{
		// The four loads run in sequence, so a failure stops the loads after it. Those lists and
		// their combos stay empty, but the error is shown and the dialog is still built.
		try
		{
			getCustomerGroups();
			getCustomers();
			getProductCategories();
			getProducts();
		}
		catch (Exception ex)
		{
			JOptionPane.showMessageDialog(Params.frame,
										  ex.getMessage(),
										  "Error",
										  JOptionPane.ERROR_MESSAGE);
		}
		createDialog();
	}

	//--------------------------
	//	set up dialog
	//--------------------------
	private void createDialog()
	{
		JPanel paramsPanel;
		JPanel fieldsPanel;
		JPanel labelsPanel;
		Box paramBox;

		JPanel progressPanel;
		Box progressBox;
		JPanel labelPanel;
		Box labelBox;

		Box detailBox;

		JPanel controlPanel;

		JPanel customerGroupPanel;
		JPanel customerPanel;
		JPanel productCategoryPanel;
		JPanel productPanel;

		dialog = new EscapeDialog(Params.frame,
								  reportTitle,
								  true);
		// Closing the window, through either event, asks the running export to stop after its
		// current row. Before Start is pressed the field is still null and nothing happens.
		dialog.addWindowListener(new WindowAdapter()
		{
			public void windowOpened(WindowEvent e)
			{
				//	empty
			}
			public void windowClosing(WindowEvent e)
			{
				if (writeFileThread != null)
					writeFileThread.cancel();
			}
			public void windowClosed(WindowEvent e)
			{
				if (writeFileThread != null)
					writeFileThread.cancel();
			}
		});

		// The four combos get the same setup: editable, white background, plain font and strict
		// mode. Their widths are set where each list is loaded.
		customerParam.setEditable(true);
		customerParam.setBackground(Color.white);
		customerParam.setFont(customerParam.getFont().deriveFont(Font.PLAIN));
		customerParam.setStrict(true);

		customerGroupParam.setEditable(true);
		customerGroupParam.setBackground(Color.white);
		customerGroupParam.setFont(customerGroupParam.getFont().deriveFont(Font.PLAIN));
		customerGroupParam.setStrict(true);

		productCategoryParam.setEditable(true);
		productCategoryParam.setBackground(Color.white);
		productCategoryParam.setFont(productCategoryParam.getFont().deriveFont(Font.PLAIN));
		productCategoryParam.setStrict(true);

		productParam.setEditable(true);
		productParam.setBackground(Color.white);
		productParam.setFont(productParam.getFont().deriveFont(Font.PLAIN));
		productParam.setStrict(true);

		// The 0 to 100 range matches the whole-number percentage that setProgress computes.
		progressBar = new JProgressBar(JProgressBar.HORIZONTAL,
									   0,
									   100);
		progressBar.setPreferredSize(new Dimension(800,
												   25));
		progressBar.setStringPainted(true);

		progressLabel = new JLabel(" ");
		progressLabel.setFont(progressLabel.getFont().deriveFont(Font.PLAIN));
		progressLabel.setForeground(Color.black);

		// Start is disabled and Cancel enabled while an export runs. The catch only sees errors
		// from creating and starting the thread; failures inside the export are reported by
		// WriteFileThread.run, which restores both buttons itself.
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
				catch (Exception ex)
				{
					start.setEnabled(true);
					cancel.setEnabled(false);
					JOptionPane.showMessageDialog(Params.frame,
												  ex.getMessage(),
												  "Error",
												  JOptionPane.ERROR_MESSAGE);
				}
			}
		});
		cancel.setEnabled(false);
		// Cancel only clears the worker's keepRunning flag. The loop notices it after writing the
		// current row, and the partial workbook is still saved but not opened.
		cancel.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				writeFileThread.cancel();
			}
		});

		customerGroupPanel = new JPanel();
		customerGroupPanel.setLayout(new FlowLayout(FlowLayout.LEFT,
													0,
													0));
		customerGroupPanel.add(customerGroupParam);

		customerPanel = new JPanel();
		customerPanel.setLayout(new FlowLayout(FlowLayout.LEFT,
											   0,
											   0));
		customerPanel.add(customerParam);

		productCategoryPanel = new JPanel();
		productCategoryPanel.setLayout(new FlowLayout(FlowLayout.LEFT,
													  0,
													  0));
		productCategoryPanel.add(productCategoryParam);

		productPanel = new JPanel();
		productPanel.setLayout(new FlowLayout(FlowLayout.LEFT,
											  0,
											  0));
		productPanel.add(productParam);

		labelsPanel = new JPanel();
		// Labels and fields sit in two side-by-side four-row grids, so each label is placed on the
		// same row as its combo box; the two grids use different vertical gaps, 7 and 3.
		labelsPanel.setLayout(new GridLayout(4,
											 0,
											 0,
											 7));
		labelsPanel.add(new JLabel("Customer group: "));
		labelsPanel.add(new JLabel("Customer: "));
		labelsPanel.add(new JLabel("Product category: "));
		labelsPanel.add(new JLabel("Product: "));

		fieldsPanel = new JPanel();
		fieldsPanel.setLayout(new GridLayout(4,
											 0,
											 0,
											 3));
		fieldsPanel.add(customerGroupPanel);
		fieldsPanel.add(customerPanel);
		fieldsPanel.add(productCategoryPanel);
		fieldsPanel.add(productPanel);

		paramsPanel = new JPanel();
		paramsPanel.setLayout(new FlowLayout(FlowLayout.LEFT,
											 0,
											 0));
		paramsPanel.add(labelsPanel);
		paramsPanel.add(fieldsPanel);

		progressPanel = new JPanel();
		progressPanel.setLayout(new FlowLayout(FlowLayout.LEFT,
											   5,
											   5));
		progressPanel.add(progressBar);

		labelPanel = new JPanel();
		labelPanel.setLayout(new FlowLayout(FlowLayout.LEFT,
											0,
											0));
		labelPanel.add(progressLabel);

		detailBox = Box.createVerticalBox();
		paramBox = Box.createHorizontalBox();
		progressBox = Box.createHorizontalBox();
		labelBox = Box.createHorizontalBox();

		paramBox.add(paramsPanel);

		progressBox.add(progressPanel);
		labelBox.add(labelPanel);

		detailBox.add(Box.createVerticalStrut(10));
		detailBox.add(paramBox);
		detailBox.add(Box.createVerticalStrut(10));
		detailBox.add(progressBox);
		detailBox.add(Box.createVerticalStrut(10));
		detailBox.add(labelBox);

		detailBox.setBorder(new EmptyBorder(5,
											5,
											0,
											5));

		controlPanel = new JPanel();
		controlPanel.setLayout(new GridLayout(2,
											  0,
											  0,
											  10));
		controlPanel.add(start);
		controlPanel.add(cancel);

		// The 90 top and 40 bottom insets push the two stacked buttons down the right edge, beside
		// the parameter and progress area.
		controlPanel.setBorder(new EmptyBorder(90,
											   0,
											   40,
											   5));

		dialog.getContentPane().add(detailBox,
									BorderLayout.CENTER);
		dialog.getContentPane().add(controlPanel,
									BorderLayout.EAST);

		dialog.pack();

		// The size clamps only feed the centring arithmetic, because getSize returns a separate
		// Dimension. For a 1920x1080 screen and a 1000x400 dialog, the top-left corner goes to
		// (460, 340).
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension dialogSize = dialog.getSize();

		if (dialogSize.height > screenSize.height)
			dialogSize.height = screenSize.height / 2;
		if (dialogSize.width > screenSize.width)
			dialogSize.width = screenSize.width;
		dialog.setLocation((screenSize.width - dialogSize.width) / 2,
						   (screenSize.height - dialogSize.height) / 2);

		// Showing the dialog is the last step, so everything it contains must be laid out and
		// positioned first.
		dialog.setVisible(true);
	}

	//--------------------------
	//	get customerGroupID from name
	//--------------------------
	private int getCustomerGroupID(String customerGroupName)
	{
		Integer customerGroupID = null;
		// Returns the ID that shares the name's position in the parallel list. indexOf takes the
		// first match, so two groups with the same name both resolve to the lower index. Callers
		// only pass the selected item after checking its index is above 0.
		int i = customerGroupNames.indexOf(customerGroupName);
		if (i >= 0)
			customerGroupID = customerGroupIDs.elementAt(i);
		return customerGroupID.intValue();
	}

	//--------------------------
	//	get customerGroups
	//--------------------------
	private void getCustomerGroups()throws Exception
	{
		customerGroupIDs.removeAllElements();
		customerGroupNames.removeAllElements();
		// Index 0 is an empty name with ID 0, which the combo shows as "no filter". init and
		// createFile add a condition only when the selected index is above 0.
		customerGroupIDs.addElement(new Integer(0));
		customerGroupNames.addElement("");

		String query = " select ID," +
			"	 Name" +
			" from" +
			"	 tblCustomerGroup" +
			" order by" +
			" Name";

		try
		{
			ResultSet resultSet = Params.db_statement.executeQuery(query);
			while (resultSet.next())
			{
				int customerGroupID = resultSet.getInt(1);
				String customerGroupName = resultSet.getString(2);
				// Names are trimmed before they are stored and shown. A null name is still added,
				// which keeps both vectors the same length.
				if (customerGroupName != null)
					customerGroupName = customerGroupName.trim();

				customerGroupIDs.addElement(new Integer(customerGroupID));
				customerGroupNames.addElement(customerGroupName);
			}
			resultSet.close();
		}
		catch (SQLException ex)
		{
			throw new Exception(ex.getMessage() +
								" [" +
								ex.getSQLState() +
								"] Database error code:" +
								ex.getErrorCode());
		}
		// The name list is handed to the combo only after the loop, so a query failure leaves the
		// combo without this list.
		customerGroupParam.setDataList(customerGroupNames);
		customerGroupParam.setPreferredSize(new Dimension(200,
														  20));
	}

	//--------------------------
	//	get customerID from name
	//--------------------------
	private int getCustomerID(String customerName)
	{
		Integer customerID = null;
		int i = customerNames.indexOf(customerName);
		if (i >= 0)
			customerID = customerIDs.elementAt(i);
		return customerID.intValue();
	}

	//--------------------------
	//	get customers
	//--------------------------
	private void getCustomers()throws Exception
	{
		customerIDs.removeAllElements();
		customerNames.removeAllElements();
		// Uses the same blank-first layout as the group list. Here the display name is built by
		// Params.getCustomerName from the trading name plus the first address line, town and
		// postcode.
		customerIDs.addElement(new Integer(0));
		customerNames.addElement("");

		String query = " select tblCustomer.ID," +
			"	 tblCustomer.TradingName," +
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
			" order by tblCustomer.TradingName";

		try
		{
			ResultSet resultSet = Params.db_statement.executeQuery(query);
			while (resultSet.next())
			{
				int customerID = resultSet.getInt(1);

				String customerName = resultSet.getString(2);
				String addressLine1 = resultSet.getString(3);
				resultSet.getString(4);
				resultSet.getString(5);
				String addressTown = resultSet.getString(6);
				resultSet.getString(7);
				String addressPostcode = resultSet.getString(8);
				resultSet.getString(9);

				// Unlike the other lookups, a customer with a null trading name is left out of
				// both vectors, so IDs and names stay aligned.
				if (customerName != null)
				{
					customerName = Params.getCustomerName(customerName.trim(),
														  addressLine1,
														  addressTown,
														  addressPostcode);
					customerIDs.addElement(new Integer(customerID));
					customerNames.addElement(customerName);
				}
			}
			resultSet.close();
		}
		catch (SQLException ex)
		{
			throw new Exception(ex.getMessage() +
								" [" +
								ex.getSQLState() +
								"] Database error code:" +
								ex.getErrorCode());
		}
		customerParam.setDataList(customerNames);
		customerParam.setPreferredSize(new Dimension(700,
													 20));
	}

	//--------------------------
	//	get productID from name
	//--------------------------
	private int getProductID(String productName)
	{
		Integer productID = null;
		int i = productNames.indexOf(productName);
		if (i >= 0)
			productID = productIDs.elementAt(i);
		return productID.intValue();
	}

	//--------------------------
	//	get products
	//--------------------------
	private void getProducts()throws Exception
	{
		productIDs.removeAllElements();
		productNames.removeAllElements();
		// Built like the group list, but ordered and named by product description. The combo is
		// 700 wide, like the customer combo, against 200 for group and category.
		productIDs.addElement(new Integer(0));
		productNames.addElement("");

		String query = " select ID," +
			"	 Description" +
			" from" +
			"	 tblProduct" +
			" order by" +
			" Description";

		try
		{
			ResultSet resultSet = Params.db_statement.executeQuery(query);
			while (resultSet.next())
			{
				int productID = resultSet.getInt(1);
				String productDescription = resultSet.getString(2);
				if (productDescription != null)
					productDescription = productDescription.trim();

				productIDs.addElement(new Integer(productID));
				productNames.addElement(productDescription);
			}
			resultSet.close();
		}
		catch (SQLException ex)
		{
			throw new Exception(ex.getMessage() +
								" [" +
								ex.getSQLState() +
								"] Database error code:" +
								ex.getErrorCode());
		}
		productParam.setDataList(productNames);
		productParam.setPreferredSize(new Dimension(700,
													20));
	}

	//--------------------------
	//	get productCategoryID from name
	//--------------------------
	private int getProductCategoryID(String productCategoryName)
	{
		Integer productCategoryID = null;
		// Same positional lookup as getCustomerGroupID, over the category lists.
		int i = productCategoryNames.indexOf(productCategoryName);
		if (i >= 0)
			productCategoryID = productCategoryIDs.elementAt(i);
		return productCategoryID.intValue();
	}

	//--------------------------
	//	get productCategories
	//--------------------------
	private void getProductCategories()throws Exception
	{
		productCategoryIDs.removeAllElements();
		productCategoryNames.removeAllElements();
		productCategoryIDs.addElement(new Integer(0));
		productCategoryNames.addElement("");

		String query = " select ID," +
			"	 Name" +
			" from" +
			"	 tblProductCategory" +
			" order by" +
			" Name";

		try
		{
			ResultSet resultSet = Params.db_statement.executeQuery(query);
			while (resultSet.next())
			{
				int productCategoryID = resultSet.getInt(1);
				String productCategoryName = resultSet.getString(2);
				if (productCategoryName != null)
					productCategoryName = productCategoryName.trim();

				productCategoryIDs.addElement(new Integer(productCategoryID));
				productCategoryNames.addElement(productCategoryName);
			}
			resultSet.close();
		}
		catch (SQLException ex)
		{
			throw new Exception(ex.getMessage() +
								" [" +
								ex.getSQLState() +
								"] Database error code:" +
								ex.getErrorCode());
		}
		productCategoryParam.setDataList(productCategoryNames);
		productCategoryParam.setPreferredSize(new Dimension(200,
															20));
	}

	//--------------------------
	//	write records to disk
	//--------------------------
	private void startExport()throws Exception
	{
		// The thread does the querying and file writing. This call returns as soon as the thread
		// is started, so the button handler finishes at once.
		writeFileThread = new WriteFileThread();
		writeFileThread.start();							//  this will return immediately
	}

	//--------------------------
	//	write progress
	//--------------------------
	private void setProgress()
	{
		// Gives the percentage of visited rows, rounded to a whole number. With 37 of 120 rows
		// done, 37 / 120 * 100 is 30.83, which rounds to 31 and shows on the bar as "31%".
		Double progressPct = new Double(Math.round(((double) recordCount / numberOfRecords) * 100.0));
		int progress = progressPct.intValue();

		progressBar.setValue(progress);
		progressBar.setString(progress + "%");

		// The counts use the default locale's grouping, so 1234 of 5000 reads "1,234 records
		// exported [out of 5,000]" in an English locale.
		NumberFormat numberFormat = NumberFormat.getInstance();
		progressLabel.setText("    " +
							  numberFormat.format(recordCount) +
							  " records exported [out of " +
							  numberFormat.format(numberOfRecords) +
							  "]");
	}

	//--------------------------
	//	open the file
	//--------------------------
	private void exportComplete()
	{
		try
		{
			// Hands the saved workbook to the desktop's default handler for its file type. A
			// failure here is reported, but the file stays on disk.
			Desktop.open(exportFile);
		}
		catch (Exception ex)
		{
			JOptionPane.showMessageDialog(Params.frame,
										  ex.getMessage(),
										  "Error",
										  JOptionPane.ERROR_MESSAGE);
		}
	}

	//--------------------------
	//	report thread exception box
	//--------------------------
	public void threadException(final String exceptionMessage,
								final String exceptionTitle)
	{
		// Called from the worker thread. The message box is queued on the event dispatch thread,
		// so the worker is not held up while it is shown.
		EventQueue.invokeLater(new Runnable()
		{
			public void run()
			{
				JOptionPane.showMessageDialog(Params.frame,
											  exceptionMessage,
											  exceptionTitle,
											  JOptionPane.ERROR_MESSAGE);
			}
		});
	}

	//--------------------------
	// thread writes the export file
	//--------------------------
	class WriteFileThread extends Thread
	{
		/**
		 * Stop flag: cancel() clears it from the UI side, and createFile checks it after each
		 * written row and again before opening the file.
		 */
		private boolean                   keepRunning     = true;
		/**
		 * The workbook, sheet and current row are created inside createFile and held as fields so
		 * the helper methods below can reach them.
		 */
		private XSSFWorkbook              workBook        = null;
		private XSSFSheet                 workSheet       = null;
		private XSSFRow                   row             = null;

		/**
		 * The fonts are created in createFile before setCellStyles runs, because setCellStyles
		 * attaches these fonts to the styles it creates.
		 */
		private XSSFFont                  titleFont       = null;
		private XSSFFont                  normalFont      = null;
		private XSSFFont                  boldFont        = null;

		/**
		 * Every style has thin borders on all four sides; the styles differ in font, alignment,
		 * wrapping and number format.
		 */
		private XSSFCellStyle             titleStyle      = null;
		private XSSFCellStyle             titleCenterStyle = null;
		private XSSFCellStyle             normalStyle     = null;
		private XSSFCellStyle             normalCenterStyle = null;
		private XSSFCellStyle             normalRightStyle = null;
		private XSSFCellStyle             boldRightStyle  = null;
		private XSSFCellStyle             wrapStyle       = null;
		private XSSFCellStyle             amountStyle     = null;
		private XSSFCellStyle             numberStyle     = null;
		private XSSFCellStyle             boldAmountStyle = null;
		private XSSFCellStyle             percentStyle    = null;

		public void run()
		{
			try
			{
				// init must come first. It sets numberOfRecords, which the progress updates in
				// createFile divide by, and it throws when nothing matches, so no empty file is
				// created. The dialog is disposed only after createFile returns, including when
				// the run was cancelled.
				init();							//	initialise query
				createFile();					//	create the file
				dialog.dispose();
			}
			catch (Exception e)
			{
				start.setEnabled(true);
				cancel.setEnabled(false);
				threadException(e.getMessage(),
								"Error");
			}
		}

		//--------------------------
		//	cancel process
		//--------------------------
		public void cancel()
		{
			// Only clears the flag; the export ends at its next check, not at once.
			keepRunning = false;
		}

		//--------------------------
		//	set a cell - with a String value
		//--------------------------
		private XSSFCell setCell(XSSFRow row,
			short column,
			XSSFCellStyle style,
			String value)
		{
			// Each call creates a new cell at the given column of the given row, sets its value,
			// then sets its style. The String overload wraps the text in a rich text string.
			XSSFCell cell = row.createCell(column);
			cell.setCellValue(new XSSFRichTextString(value));
			cell.setCellStyle(style);
			return cell;
		}

		//--------------------------
		//	set a cell - with a float value
		//--------------------------
		private XSSFCell setCell(XSSFRow row,
			short column,
			XSSFCellStyle style,
			float value)
		{
			XSSFCell cell = row.createCell(column);
			cell.setCellValue(value);
			cell.setCellStyle(style);
			return cell;
		}

		//--------------------------
		//	set a cell - with a boolean value
		//--------------------------
		private XSSFCell setCell(XSSFRow row,
			short column,
			XSSFCellStyle style,
			boolean value)
		{
			XSSFCell cell = row.createCell(column);
			cell.setCellValue(value);
			cell.setCellStyle(style);
			return cell;
		}

		//--------------------------
		//	set a cell - with a formula
		//--------------------------
		private XSSFCell setCellFormula(XSSFRow row,
			short column,
			XSSFCellStyle style,
			String formula)
		{
			XSSFCell cell = row.createCell(column);
			cell.setCellFormula(formula);
			cell.setCellStyle(style);

			return cell;
		}

		//--------------------------
		//	set styles for file
		//--------------------------
		private void setCellStyles(String amountFormat)
		{
			// Both handles come from the same workbook. getFormat turns a pattern string such as
			// "0%" into the workbook's format index for it.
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

			// The amount pattern passed in gives two decimals with thousands grouping, so 1234.5
			// appears as 1,234.50.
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

			// Uses a whole-number pattern, so 1234.6 is shown as 1,235.
			numberStyle = workBook.createCellStyle();
			numberStyle.setFont(normalFont);
			numberStyle.setDataFormat(amntFormat.getFormat("#,##0"));
			numberStyle.setBorderTop(XSSFCellStyle.BORDER_THIN);
			numberStyle.setBorderBottom(XSSFCellStyle.BORDER_THIN);
			numberStyle.setBorderLeft(XSSFCellStyle.BORDER_THIN);
			numberStyle.setBorderRight(XSSFCellStyle.BORDER_THIN);
			numberStyle.setVerticalAlignment(XSSFCellStyle.VERTICAL_TOP);

			// The percent pattern multiplies by 100 for display, so 0.25 shows as 25%.
			percentStyle = workBook.createCellStyle();
			percentStyle.setFont(normalFont);
			percentStyle.setDataFormat(pctFormat.getFormat("0%"));
			percentStyle.setBorderTop(XSSFCellStyle.BORDER_THIN);
			percentStyle.setBorderBottom(XSSFCellStyle.BORDER_THIN);
			percentStyle.setBorderLeft(XSSFCellStyle.BORDER_THIN);
			percentStyle.setBorderRight(XSSFCellStyle.BORDER_THIN);
			percentStyle.setVerticalAlignment(XSSFCellStyle.VERTICAL_TOP);
		}

		//--------------------------
		//	initialise
		//--------------------------
		private void init()throws Exception
		{
			// Counts rows over the same join chain and filters that createFile later uses, so the
			// count matches the rows the export loop walks, skipped rows included.
			String countQuery = " select count(*)" +
				" from" +
				"   (((tblCustomer left join tblAddress on" +
				"     tblAddress.ID = tblCustomer.AddressID) left join tblPriceList on" +
				"     tblPriceList.ID = tblCustomer.PriceListID) left join tblPriceListProduct on" +
				"     tblPriceListProduct.PriceListID = tblPriceList.ID) left join tblProduct on" +
				"     tblProduct.ID = tblPriceListProduct.ProductID";

			// The where clause always starts with the active-product test, so each filter below is
			// appended with "and". Because tblProduct is left joined, a customer with no price
			// list products gets a null in this column, which is not 'F', so such customers never
			// appear.
			String whereClause = " where" +
				"     tblProduct.Inactive = 'F'";

			// Each filter applies only when an entry other than the blank first one is picked, and
			// its ID is taken from the parallel list by the selected name. The group filter keeps
			// only customers listed in tblCustomerGroups for that group.
			if (customerGroupParam.getSelectedIndex() > 0)
			{
				if (whereClause == null)
					whereClause = " where tblCustomer.ID in (select CustomerID from tblCustomerGroups where CustomerGroupID = " +
						getCustomerGroupID((String) customerGroupParam.getSelectedItem()) +
						")";
				else
					whereClause += " and tblCustomer.ID in (select CustomerID from tblCustomerGroups where CustomerGroupID = " +
						getCustomerGroupID((String) customerGroupParam.getSelectedItem()) +
						")";
			}

			if (customerParam.getSelectedIndex() > 0)
			{
				if (whereClause == null)
					whereClause = " where  tblCustomer.ID = " +
						getCustomerID((String) customerParam.getSelectedItem());
				else
					whereClause += " and    tblCustomer.ID = " +
						getCustomerID((String) customerParam.getSelectedItem());
			}

			if (productCategoryParam.getSelectedIndex() > 0)
			{
				if (whereClause == null)
					whereClause = " where  tblProduct.ProductCategoryID = " +
						getProductCategoryID((String) productCategoryParam.getSelectedItem());
				else
					whereClause += " and    tblProduct.ProductCategoryID = " +
						getProductCategoryID((String) productCategoryParam.getSelectedItem());
			}

			if (productParam.getSelectedIndex() > 0)
			{
				if (whereClause == null)
					whereClause = " where  tblProduct.ID = " +
						getProductID((String) productParam.getSelectedItem());
				else
					whereClause += " and    tblProduct.ID = " +
						getProductID((String) productParam.getSelectedItem());
			}

			if (whereClause != null)
				countQuery += whereClause;

			//	OK - see how many records match the query
			try
			{
				// Only the first row is read; count(*) returns exactly one.
				ResultSet resultSet = Params.db_statement.executeQuery(countQuery);
				if (resultSet.next())
					numberOfRecords = resultSet.getInt(1);

				resultSet.close();
			}
			catch (SQLException ex)
			{
				throw new Exception(ex.getMessage() +
									" [" +
									ex.getSQLState() +
									"] Database error code:" +
									ex.getErrorCode());
			}
			// An empty result stops the export here, and run() reports the message and re-enables
			// Start.
			if (numberOfRecords == 0)
				throw new Exception("No matching records found");
		}

		//--------------------------
		//	create the file containing the relevant data
		//--------------------------
		private void createFile()throws Exception
		{
			int rowId = 0;
			String query;
			String whereClause;
			int currentYear;

			// startDate is reused for every row to format that row's price start date in the
			// configured display format. today supplies the cutoff in database query form.
			LightDateField startDate = new LightDateField();
			startDate.setDisplayFormat(Params.dateFormat,
									   Params.dateDelimiter,
									   Params.dateDBFormat);
			LightDateField today = new LightDateField();
			today.setDisplayFormat(Params.dateFormat,
								   Params.dateDelimiter,
								   Params.dateDBFormat);
			today.setDate(Params.getCurrentDate());

			// The report file is chosen before any data is read, but it is only written after the
			// loop.
			exportFile = Params.getReportFile(reportTitle);
			workBook = new XSSFWorkbook();
			workSheet = workBook.createSheet();

			//	set up fonts
			titleFont = workBook.createFont();
			// All three fonts share the same face and are eight-point. titleFont and boldFont are
			// both bold, but each is used by its own styles.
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

			//	set amount format
			String amountFormat = "#,##0.00";

			//	set up the styles
			setCellStyles(amountFormat);

			// Row 0 holds the title, merged across columns 0 to 8 so it spans all nine data
			// columns.
			row = workSheet.createRow(rowId);
			workSheet.addMergedRegion(new CellRangeAddress(rowId,	//	first row (0-based)
				rowId,			//	last row (0-based)
				0,				//	first column (0-based)
				8				//	last column (0-based)
				));

			setCell(row,
					(short) 0,				//	column
					titleStyle,
					reportTitle);
			// Cells 1 to 8 are filled with empty text so each cell under the merged span carries
			// the bordered title style.
			setCell(row,
					(short) 1,
					titleStyle,
					"");
			setCell(row,
					(short) 2,
					titleStyle,
					"");
			setCell(row,
					(short) 3,
					titleStyle,
					"");
			setCell(row,
					(short) 4,
					titleStyle,
					"");
			setCell(row,
					(short) 5,
					titleStyle,
					"");
			setCell(row,
					(short) 6,
					titleStyle,
					"");
			setCell(row,
					(short) 7,
					titleStyle,
					"");
			setCell(row,
					(short) 8,
					titleStyle,
					"");

			// The two increments leave row 1 blank. The headings go on row 2 and the data starts
			// on row 3.
			rowId++;
			rowId++;

			row = workSheet.createRow(rowId);
			setCell(row,
					(short) 0,				//	column
					titleCenterStyle,
					"Customer");
			setCell(row,
					(short) 1,				//	column
					titleCenterStyle,
					"Postcode");
			setCell(row,
					(short) 2,				//	column
					titleCenterStyle,
					"Duty Status");
			setCell(row,
					(short) 3,				//	column
					titleCenterStyle,
					"Product Code");
			setCell(row,
					(short) 4,				//	column
					titleCenterStyle,
					"Product Description");
			setCell(row,
					(short) 5,				//	column
					titleCenterStyle,
					"Start Date");
			setCell(row,
					(short) 6,				//	column
					titleCenterStyle,
					"UB Case Price");
			setCell(row,
					(short) 7,				//	column
					titleCenterStyle,
					"Case Duty");
			setCell(row,
					(short) 8,				//	column
					titleCenterStyle,
					"DP Case Price");
			// rowId now points at the first data row. It only moves when a data row is written, so
			// skipped rows leave no gaps.
			rowId++;

			try
			{
				// The sales order address type comes from the tblParameters row with ID 1. If that
				// row is absent or holds 0, every customer's postcode comes from its main address.
				int customerSalesOrderAddressTypeID = 0;
				query = " select" +
					" CustomerSalesOrderAddressTypeID" +
					" from" +
					"   tblParameters" +
					" where" +
					"  ID = 1";
				ResultSet resultSet = Params.db_statement.executeQuery(query);
				if (resultSet.next())
					customerSalesOrderAddressTypeID = resultSet.getInt(1);
				resultSet.close();

				// Each result row pairs one customer with one price list entry, carrying its
				// product, start date, case price and case duty. A product with several dated
				// entries gives several rows, which the loop filters down to the current one.
				query = " select tblCustomer.ID," +
					"	 tblCustomer.TradingName," +
					"        tblCustomer.AddressTypeID," +
					"        tblAddress.Postcode," +
					"	 tblCustomer.DutyStatusID," +
					"        tblPriceList.ID," +
					"        tblPriceListProduct.ID," +
					"        tblPriceListProduct.ProductID," +
					"	 tblProduct.ProductCode," +
					"	 tblProduct.Description," +
					"	 tblPriceListProduct.StartDate," +
					"	 tblPriceListProduct.CasePrice," +
					"	 tblProduct.CaseDuty" +
					" from" +
					"   (((tblCustomer left join tblAddress on" +
					"     tblAddress.ID = tblCustomer.AddressID) left join tblPriceList on" +
					"     tblPriceList.ID = tblCustomer.PriceListID) left join tblPriceListProduct on" +
					"     tblPriceListProduct.PriceListID = tblPriceList.ID) left join tblProduct on" +
					"     tblProduct.ID = tblPriceListProduct.ProductID";

				// This filter building repeats init() line for line. Both must stay identical, or
				// the progress count drifts from the rows actually visited.
				whereClause = " where" +
					"     tblProduct.Inactive = 'F'";

				if (customerGroupParam.getSelectedIndex() > 0)
				{
					if (whereClause == null)
						whereClause = " where tblCustomer.ID in (select CustomerID from tblCustomerGroups where CustomerGroupID = " +
							getCustomerGroupID((String) customerGroupParam.getSelectedItem()) +
							")";
					else
						whereClause += " and tblCustomer.ID in (select CustomerID from tblCustomerGroups where CustomerGroupID = " +
							getCustomerGroupID((String) customerGroupParam.getSelectedItem()) +
							")";
				}

				if (customerParam.getSelectedIndex() > 0)
				{
					if (whereClause == null)
						whereClause = " where  tblCustomer.ID = " +
							getCustomerID((String) customerParam.getSelectedItem());
					else
						whereClause += " and    tblCustomer.ID = " +
							getCustomerID((String) customerParam.getSelectedItem());
				}

				if (productCategoryParam.getSelectedIndex() > 0)
				{
					if (whereClause == null)
						whereClause = " where  tblProduct.ProductCategoryID = " +
							getProductCategoryID((String) productCategoryParam.getSelectedItem());
					else
						whereClause += " and    tblProduct.ProductCategoryID = " +
							getProductCategoryID((String) productCategoryParam.getSelectedItem());
				}

				if (productParam.getSelectedIndex() > 0)
				{
					if (whereClause == null)
						whereClause = " where  tblProduct.ID = " +
							getProductID((String) productParam.getSelectedItem());
					else
						whereClause += " and    tblProduct.ID = " +
							getProductID((String) productParam.getSelectedItem());
				}

				if (whereClause != null)
					query += whereClause;

				// Ordering by trading name and then product code keeps each customer's lines
				// together in the sheet.
				query += " order by" +
					"	tblCustomer.TradingName," +
					"		tblProduct.ProductCode";

				// This result set stays open for the whole loop, so the per-row lookups below run
				// on Params.db_statement2. Under JDBC, executing again on the same Statement would
				// close this result set.
				resultSet = Params.db_statement.executeQuery(query);
				while (resultSet.next())
				{
					// The customer ID is read with getInt into a long, and the product ID is read
					// with getLong; both are then concatenated into the lookup queries.
					long customerID = resultSet.getInt(1);
					String customerName = resultSet.getString(2);
					int customerAddressTypeID = resultSet.getInt(3);
					String customerAddressPostcode = resultSet.getString(4);
					int dutyStatusID = resultSet.getInt(5);
					int priceListID = resultSet.getInt(6);
					int priceListProductID = resultSet.getInt(7);
					long productID = resultSet.getLong(8);
					String productCode = resultSet.getString(9);
					String productDescription = resultSet.getString(10);
					startDate.setDate(resultSet.getDate(11));
					float casePrice = resultSet.getFloat(12);
					float caseDuty = resultSet.getFloat(13);

					// Text columns are trimmed only when present, so nulls pass through to the
					// cells.
					if (customerName != null)
						customerName = customerName.trim();
					if (customerAddressPostcode != null)
						customerAddressPostcode = customerAddressPostcode.trim();
					if (productCode != null)
						productCode = productCode.trim();
					if (productDescription != null)
						productDescription = productDescription.trim();

					// When a sales order type is configured and differs from the type of the
					// customer's main address, the postcode is looked up from an address of the
					// configured type for this customer. Otherwise, or when that lookup finds
					// nothing, the main address postcode is used.
					String customerPostcode = "";

					//	get the postcode of the customer's sales order address
					if (customerAddressTypeID != customerSalesOrderAddressTypeID &&
						customerSalesOrderAddressTypeID != 0)
					{
						// exists records whether the lookup returned a row. A found address with a
						// null postcode therefore still counts as found and is not replaced by the
						// main postcode.
						boolean exists = false;
						query = " select" +
							" Postcode" +
							" from" +
							"   tblAddress" +
							" where" +
							"  (ID in (select AddressID from tblCustomerAddress where CustomerID = " +
							customerID +
							" and AddressTypeID = " +
							customerSalesOrderAddressTypeID +
							")" +
							" or" +
							"      ID = (select AddressID from tblCustomer where ID = " +
							customerID +
							" and AddressTypeID = " +
							customerSalesOrderAddressTypeID +
							"))";

						ResultSet resultSet2 = Params.db_statement2.executeQuery(query);
						if (resultSet2.next())
						{
							customerPostcode = resultSet2.getString(1);
							if (customerPostcode != null)
								customerPostcode = customerPostcode.trim();
							exists = true;
						}
						resultSet2.close();

						if (!exists)
							customerPostcode = customerAddressPostcode;
					}
					else
						customerPostcode = customerAddressPostcode;

					//	check if this is the current entry for price list and product
					int currentID = 0;

					// Finds the entry in force today for this price list and product: the latest
					// start date on or before today sorts first. With entries 5 (older), 9 (newest
					// already started) and 12 (starting after today), currentID becomes 9, so the
					// rows for 5 and 12 are skipped. If no entry has started, currentID stays 0.
					query = " select ID" +
						" from" +
						"   tblPriceListProduct" +
						" where" +
						"  PriceListID = " +
						priceListID +
						" and" +
						"    ProductID = " +
						productID +
						" and" +
						"    StartDate <= " +
						today.getDBQueryDate() +
						" order by StartDate desc";
					ResultSet resultSet2 = Params.db_statement2.executeQuery(query);
					if (resultSet2.next())
						currentID = resultSet2.getInt(1);
					resultSet2.close();

					// A skipped row still counts toward progress, because numberOfRecords counted
					// it too, but it gets no sheet row.
					if (priceListProductID != currentID)
					{
						recordCount++;
						setProgress();
						continue;
					}

					// Cells are written in heading order. Column 2 takes the duty status text from
					// the UK or Ireland table, indexed by dutyStatusID and chosen by
					// Params.location; any other location leaves that cell uncreated. Column 5
					// holds the start date as formatted text, not as a date value. Column 8 is
					// computed here as casePrice plus caseDuty, so 60.00 + 12.50 stores 72.50 as a
					// number, not a formula.
					row = workSheet.createRow(rowId);

					//	customer
					setCell(row,
							(short) 0,
							wrapStyle,
							customerName);

					//	postcode
					setCell(row,
							(short) 1,
							normalCenterStyle,
							customerPostcode);

					//	duty status (location 0 = UK, 1 = Ireland)
					if (Params.location == 0)
						setCell(row,
								(short) 2,
								normalCenterStyle,
								Params.dutyStatus_UK[dutyStatusID]);
					else if (Params.location == 1)
						setCell(row,
								(short) 2,
								normalCenterStyle,
								Params.dutyStatus_IRE[dutyStatusID]);

					//	product
					setCell(row,
							(short) 3,
							normalCenterStyle,
							productCode);

					//	product description
					setCell(row,
							(short) 4,
							wrapStyle,
							productDescription);

					//	start date
					setCell(row,
							(short) 5,
							normalCenterStyle,
							startDate.getText());

					//	UB case price
					setCell(row,
							(short) 6,
							amountStyle,
							casePrice);

					//	case duty
					setCell(row,
							(short) 7,
							amountStyle,
							caseDuty);

					//	DP case price
					setCell(row,
							(short) 8,
							amountStyle,
							(casePrice + caseDuty));

					// The row index advances before the cancel check, so a cancelled run keeps the
					// row it just wrote.
					rowId++;

					// On cancel, the loop breaks before counting this row, and the workbook with
					// the rows written so far is still saved below.
					if (!keepRunning)
						break;

					recordCount++;
					setProgress();

					// Pauses for zero milliseconds and one nanosecond after every written row. An
					// interruption here leaves through the generic catch below.
					sleep(0,
						  1);
				}
				resultSet.close();
			}
			catch (SQLException ex)
			{
				// SQL errors are rethrown with their SQL state and vendor code appended, as
				// "message [state] Database error code:N". Other exceptions pass through
				// unchanged.
				throw new Exception(ex.getMessage() +
									" [" +
									ex.getSQLState() +
									"] Database error code:" +
									ex.getErrorCode());
			}
			catch (Exception e)
			{
				throw e;
			}

			// POI column widths are in 1/256ths of a character, so 80 * 128 gives 40 characters
			// for the two wide text columns and 20 * 128 gives 10 for the narrow ones.
			workSheet.setColumnWidth(0,
									 (short) (80 * 128));	//	customerName
			workSheet.setColumnWidth(1,
									 (short) (20 * 128));	//	postcode
			workSheet.setColumnWidth(2,
									 (short) (40 * 128));	//	duty status
			workSheet.setColumnWidth(3,
									 (short) (30 * 128));	//	productCode
			workSheet.setColumnWidth(4,
									 (short) (80 * 128));	//	productDescription
			workSheet.setColumnWidth(5,
									 (short) (20 * 128));	//	start date
			workSheet.setColumnWidth(6,
									 (short) (20 * 128));	//	amount
			workSheet.setColumnWidth(7,
									 (short) (20 * 128));	//	amount
			workSheet.setColumnWidth(8,
									 (short) (20 * 128));	//	amount

			//	add footer
			currentYear = Params.getCurrentDate().get(Calendar.YEAR);
			// The footer's left section carries a fixed notice followed by the current year from
			// Params.getCurrentDate.
			workSheet.getFooter().setLeft("Copyright Northwind Trading Co " + currentYear);
			// Sheet settings: no gridlines on screen, automatic page breaks, and portrait A4
			// paper.
			workSheet.setDisplayGridlines(false);
			workSheet.setAutobreaks(true);
			workSheet.setFitToPage(false);
			// A fit width of 1 and a fit height of 200 are stored in the print setup, while
			// fit-to-page is left off.
			workSheet.getPrintSetup().setFitWidth((short) 1);
			workSheet.getPrintSetup().setFitHeight((short) 200);
			workSheet.getPrintSetup().setLandscape(false);
			workSheet.getPrintSetup().setPaperSize(XSSFPrintSetup.A4_PAPERSIZE);

			// The whole workbook is written in one call after all rows are built, so nothing
			// reaches disk until the loop ends.
			FileOutputStream fileOut = new FileOutputStream(exportFile.getPath());
			workBook.write(fileOut);
			fileOut.close();

			// Only an export that was not cancelled is opened; a cancelled one is saved but not
			// opened.
			if (keepRunning)
				exportComplete();
		}
	}
}
