/*
 * Builds a modal dialog where the user picks an optional brand, wholesaler and listing type, then
 * exports the matching stocked-brand rows of type 1 customers to an .xlsx workbook and opens it
 * with the desktop's default application. The constructor fills three parallel ID and name lists
 * from the database, then shows the dialog, which blocks the caller until it is closed. Start
 * launches a WriteFileThread that builds one where clause and parameter list, counts the matching
 * rows with it, then runs the report query with the same filters, writing one sheet row per record
 * and updating the progress bar. Cancel or closing the dialog clears the thread's running flag,
 * which stops the loop; the partly filled workbook is still saved but not opened.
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
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.sql.PreparedStatement;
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

import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFPrintSetup;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.xssf.usermodel.XSSFCell;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFFont;
import org.apache.poi.xssf.usermodel.XSSFRichTextString;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.jdesktop.jdic.desktop.Desktop;

/**
 * Reports > Customer > Wholesale listings. The brands listed by the wholesalers, that is the brands
 * stocked (tblCustomerBrandStocked) of the RTM customers (customer type 1), with the variety and
 * listing type their brands stocked tab shows, filtered like the brand stockists report by brand,
 * wholesaler and listing type.
 */
public class ExportWholesaleListingsToExcel
{
	/**
	 * Used as the dialog title, as the text of the sheet's first row and as the argument to
	 * Params.getReportFile.
	 */
	private String reportTitle = "Wholesale Listings Report";
	/**
	 * Set by init from the count query and used as the progress denominator; init rejects zero
	 * before setProgress can run, so no division by zero happens there.
	 */
	private int numberOfRecords = 0;
	private int recordCount = 0;

	private EscapeDialog dialog;
	private JProgressBar progressBar;
	private JLabel progressLabel;
	/**
	 * The combo boxes start empty; getBrands, getCustomers and getListingTypes fill them with
	 * setDataList, so each box's positions match its ID list.
	 */
	private AutoCompleteComboBox brandParam = new AutoCompleteComboBox(new Vector());
	private AutoCompleteComboBox customerParam = new AutoCompleteComboBox(new Vector());
	private AutoCompleteComboBox listingTypeParam = new AutoCompleteComboBox(new Vector());
	/**
	 * Each ID vector runs parallel to the name vector below it: the name at position i belongs to
	 * the ID at position i.
	 */
	private Vector<Integer> brandIDs = new Vector<Integer>();
	private Vector<String> brandNames = new Vector<String>();
	private Vector<Integer> customerIDs = new Vector<Integer>();
	private Vector<String> customerNames = new Vector<String>();
	private Vector<Integer> listingTypeIDs = new Vector<Integer>();
	private Vector<String> listingTypeNames = new Vector<String>();
	private JButton start = new JButton("Start");
	private JButton cancel = new JButton("Cancel");
	private File exportFile = null;
	/**
	 * Null until Start is first pressed; each press creates a fresh thread, so its where clause
	 * and parameters start empty every run.
	 */
	private WriteFileThread writeFileThread = null;

	public ExportWholesaleListingsToExcel()
	{
		try
		{
			// A failure in any loader shows its message, but the dialog is still built, with
			// whatever lists loaded before the failure.
			getBrands();
			getCustomers();
			getListingTypes();
		}
		catch (Exception ex)
		{
			JOptionPane.showMessageDialog(Params.frame, ex.getMessage(),
					"Error", JOptionPane.ERROR_MESSAGE);
		}
		// The dialog is modal, so this call returns only after the dialog closes.
		createDialog();
	}

	private void createDialog()
	{
		dialog = new EscapeDialog(Params.frame, reportTitle, true); // true = modal
		// Both events cancel the worker, so closing the dialog by the window button or by dispose
		// stops an export still in progress.
		dialog.addWindowListener(new java.awt.event.WindowAdapter()
		{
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

		brandParam.setEditable(true);
		brandParam.setBackground(Color.white);
		brandParam.setStrict(true);

		customerParam.setEditable(true);
		customerParam.setBackground(Color.white);
		customerParam.setStrict(true);

		listingTypeParam.setEditable(true);
		listingTypeParam.setBackground(Color.white);
		listingTypeParam.setStrict(true);

		// The bar is scaled 0 to 100 so setProgress can pass a whole percentage straight in.
		progressBar = new JProgressBar(JProgressBar.HORIZONTAL, 0, 100); // min-max
		progressBar.setPreferredSize(new Dimension(800, 25));
		progressBar.setStringPainted(true);
		progressLabel = new JLabel(" ");
		progressLabel.setFont(progressLabel.getFont().deriveFont(Font.PLAIN));
		progressLabel.setForeground(Color.black);

		start.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				try
				{
					// Start stays disabled while the export runs; the worker's run re-enables it
					// if init or createFile throws.
					start.setEnabled(false);
					cancel.setEnabled(true);
					writeFileThread = new WriteFileThread();
					writeFileThread.start();
				}
				catch (Exception ex)
				{
					start.setEnabled(true);
					cancel.setEnabled(false);
					JOptionPane.showMessageDialog(Params.frame, ex.getMessage(),
							"Error", JOptionPane.ERROR_MESSAGE);
				}
			}
		});

		// Cancel is enabled only once Start has created writeFileThread, so its handler never sees
		// a null thread.
		cancel.setEnabled(false);
		cancel.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				writeFileThread.cancel();
			}
		});

		JPanel brandPanel = new JPanel();
		brandPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		brandPanel.add(brandParam);

		JPanel customerPanel = new JPanel();
		customerPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		customerPanel.add(customerParam);

		JPanel listingTypePanel = new JPanel();
		listingTypePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		listingTypePanel.add(listingTypeParam);

		JPanel labelsPanel = new JPanel();
		// The labels and the fields are stacked in separate grids with different vertical gaps;
		// they are laid side by side by paramPanel.
		labelsPanel.setLayout(new GridLayout(3, 0, 0, 7));
		labelsPanel.add(new JLabel("Brand: "));
		labelsPanel.add(new JLabel("Wholesaler: "));
		labelsPanel.add(new JLabel("Listing type: "));

		JPanel fieldsPanel = new JPanel();
		fieldsPanel.setLayout(new GridLayout(3, 0, 0, 3));
		fieldsPanel.add(brandPanel);
		fieldsPanel.add(customerPanel);
		fieldsPanel.add(listingTypePanel);

		JPanel paramPanel = new JPanel();
		paramPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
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
		controlPanel.setBorder(new EmptyBorder(60, 0, 33, 5));

		dialog.getContentPane().add(detailBox, BorderLayout.CENTER);
		dialog.getContentPane().add(controlPanel, BorderLayout.EAST);
		dialog.pack();
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension dialogSize = dialog.getSize();
		// getSize returns a separate Dimension, so these clamps change only the values used for
		// centring, not the dialog's actual size; an oversized dialog is placed as if it were half
		// the screen height.
		if (dialogSize.height > screenSize.height)
			dialogSize.height = screenSize.height / 2;
		if (dialogSize.width > screenSize.width)
			dialogSize.width = screenSize.width;
		dialog.setLocation((screenSize.width - dialogSize.width) / 2,
				(screenSize.height - dialogSize.height) / 2);
		// Blocks here until the dialog is disposed, because the dialog is modal.
		dialog.setVisible(true);
	}

	/**
	 * Entry 0 of each list is a blank name paired with ID 0, meaning no filter. The ID and name
	 * lists are kept at the same positions.
	 */
	private void getBrands() throws Exception
	{
		// Clearing first keeps position 0 as the blank entry even if the lists were filled before.
		brandIDs.removeAllElements();
		brandNames.removeAllElements();
		brandIDs.addElement(new Integer(0));
		brandNames.addElement("");

		String query = " select ID,"
				+ "        Name"
				+ " from   tblBrand"
				+ " order by Name";
		try
		{
			// Runs on the shared Params statement; an SQLException is rethrown with its message,
			// SQL state and vendor error code in one text.
			ResultSet resultSet = Params.db_statement.executeQuery(query);
			while (resultSet.next())
			{
				int brandID = resultSet.getInt(1);
				String brandName = resultSet.getString(2);
				// A null name is still added, so the ID and name vectors keep the same length.
				if (brandName != null)
					brandName = brandName.trim();
				brandIDs.addElement(new Integer(brandID));
				brandNames.addElement(brandName);
			}
			resultSet.close();
		}
		catch (SQLException ex)
		{
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState()
					+ "] Database error code:" + ex.getErrorCode());
		}
		brandParam.setDataList(brandNames);
		brandParam.setPreferredSize(new Dimension(500, 20));
	}

	/**
	 * Only the RTM customers (type 1), the wholesalers. The name shown includes the address, so
	 * customers sharing a trading name can be told apart.
	 */
	private void getCustomers() throws Exception
	{
		customerIDs.removeAllElements();
		customerNames.removeAllElements();
		customerIDs.addElement(new Integer(0));
		customerNames.addElement("");

		String query = " select tblCustomer.ID,"
				+ "\t tblCustomer.TradingName,"
				+ "        tblAddress.Line1,"
				+ "        tblAddress.Town,"
				+ "        tblAddress.Postcode"
				+ " from   tblCustomer left join tblAddress on"
				+ "     tblAddress.ID = tblCustomer.AddressID"
				+ " where  tblCustomer.CustomerTypeID = 1"
				+ " order by tblCustomer.TradingName";
		try
		{
			ResultSet resultSet = Params.db_statement.executeQuery(query);
			while (resultSet.next())
			{
				int customerID = resultSet.getInt(1);
				String customerName = resultSet.getString(2);
				// Rows with a null trading name are skipped entirely, adding neither ID nor name,
				// which keeps the two lists aligned.
				if (customerName != null)
				{
					customerName = Params.getCustomerName(customerName.trim(), resultSet.getString(3),
							resultSet.getString(4), resultSet.getString(5));
					customerIDs.addElement(new Integer(customerID));
					customerNames.addElement(customerName);
				}
			}
			resultSet.close();
		}
		catch (SQLException ex)
		{
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState()
					+ "] Database error code:" + ex.getErrorCode());
		}
		customerParam.setDataList(customerNames);
		customerParam.setPreferredSize(new Dimension(700, 20));
	}

	/**
	 * Fills the listing type lists in the same way as getBrands: a blank ID 0 entry first, then
	 * every row ordered by name, with null names kept so positions stay aligned.
	 */
	private void getListingTypes() throws Exception
	{
		listingTypeIDs.removeAllElements();
		listingTypeNames.removeAllElements();
		listingTypeIDs.addElement(new Integer(0));
		listingTypeNames.addElement("");

		String query = " select ID,"
				+ "\t Name"
				+ " from\t tblListingType"
				+ " order by Name";
		try
		{
			ResultSet resultSet = Params.db_statement.executeQuery(query);
			while (resultSet.next())
			{
				int listingTypeID = resultSet.getInt(1);
				String listingTypeName = resultSet.getString(2);
				if (listingTypeName != null)
					listingTypeName = listingTypeName.trim();
				listingTypeIDs.addElement(new Integer(listingTypeID));
				listingTypeNames.addElement(listingTypeName);
			}
			resultSet.close();
		}
		catch (SQLException ex)
		{
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState()
					+ "] Database error code:" + ex.getErrorCode());
		}
		listingTypeParam.setDataList(listingTypeNames);
		listingTypeParam.setPreferredSize(new Dimension(200, 20));
	}

	/**
	 * The ID at the position of the name in the list, or 0 when it is not there.
	 */
	private int getID(Vector<Integer> ids, Vector<String> names, String name)
	{
		int id = 0;
		// indexOf compares with equals, so the first matching name wins; two identical display
		// names would both map to the earlier ID.
		int i = names.indexOf(name);
		if (i >= 0)
			id = ids.elementAt(i).intValue();
		return id;
	}

	private void setProgress()
	{
		// Worked example: 37 of 150 records gives 0.2467 × 100 = 24.67, rounded to 25, shown as
		// "25%" with the label "    37 records exported [out of 150]".
		Double progressPct = new Double(Math
				.round(((double) recordCount / (double) numberOfRecords) * 100));
		int progress = progressPct.intValue();
		progressBar.setValue(progress);
		progressBar.setString(progress + "%");
		NumberFormat numberFormat = NumberFormat.getInstance();
		progressLabel.setText("    " + numberFormat.format(recordCount)
				+ " records exported [out of "
				+ numberFormat.format(numberOfRecords) + "]");
	}

	private void exportComplete()
	{
		try
		{
			// Opens the saved workbook with the application the desktop associates with the file
			// type; a failure is only reported.
			Desktop.open(exportFile);
		}
		catch (Exception ex)
		{
			JOptionPane.showMessageDialog(Params.frame, ex.getMessage(),
					"Error", JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Called from the worker thread, so the message box is queued onto the event dispatch thread
	 * instead of shown directly.
	 */
	public void threadException(final String exceptionMessage,
			final String exceptionTitle)
	{
		EventQueue.invokeLater(new Runnable()
		{
			public void run()
			{
				JOptionPane.showMessageDialog(Params.frame, exceptionMessage,
						exceptionTitle, JOptionPane.ERROR_MESSAGE);
			}
		});
	}

	/**
	 * Runs the export off the event thread so the modal dialog can repaint the progress bar and
	 * accept Cancel while rows are written.
	 */
	class WriteFileThread extends Thread
	{
		/**
		 * Cleared by cancel; createFile checks it after each row and before opening the finished
		 * file.
		 */
		private boolean keepRunning = true;

		// The filters in the order of their ? markers, filled by init for both queries.
		private String whereClause = "";
		/**
		 * Holds one Integer per ? added to whereClause, in the same order, so both the count and
		 * the report query bind them identically.
		 */
		private Vector<Object> parameters = new Vector<Object>();

		/**
		 * The workbook, sheet, fonts and styles are created by createFile and shared by
		 * setCellStyles and setCell for the rest of the run.
		 */
		private XSSFWorkbook workBook = null;
		private XSSFSheet workSheet = null;
		private XSSFRow row = null;

		private XSSFFont titleFont = null;
		private XSSFFont normalFont = null;

		private XSSFCellStyle titleStyle = null;
		private XSSFCellStyle titleCenterStyle = null;
		private XSSFCellStyle normalCenterStyle = null;
		private XSSFCellStyle wrapStyle = null;

		public void run()
		{
			try
			{
				init();
				createFile();
				// Disposing here closes the dialog after both a finished and a cancelled export;
				// windowClosed then calls cancel again, which only clears the flag once more.
				dialog.dispose();
			}
			catch (Exception e)
			{
				// Any failure, including the "No matching records found" raised by init, leaves
				// the dialog open with Start usable again.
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
		 * Writes text as a rich-text value; passing null stores a null string in the new cell.
		 */
		private XSSFCell setCell(XSSFRow row, short column,
				XSSFCellStyle style, String value)
		{
			XSSFCell cell = row.createCell(column);
			cell.setCellValue(new XSSFRichTextString(value));
			cell.setCellStyle(style);
			return cell;
		}

		/**
		 * Numeric overload: the float is stored as a number so the spreadsheet can compute with
		 * it.
		 */
		private XSSFCell setCell(XSSFRow row, short column,
				XSSFCellStyle style, float value)
		{
			XSSFCell cell = row.createCell(column);
			cell.setCellValue(value);
			cell.setCellStyle(style);
			return cell;
		}

		/**
		 * Every style gets thin borders on all four sides and top vertical alignment, so wrapped
		 * cells in one row line up at the top.
		 */
		private XSSFCellStyle createStyle(XSSFFont font)
		{
			XSSFCellStyle style = workBook.createCellStyle();
			style.setFont(font);
			style.setBorderTop(HSSFCellStyle.BORDER_THIN);
			style.setBorderBottom(HSSFCellStyle.BORDER_THIN);
			style.setBorderLeft(HSSFCellStyle.BORDER_THIN);
			style.setBorderRight(HSSFCellStyle.BORDER_THIN);
			style.setVerticalAlignment(CellStyle.VERTICAL_TOP);
			return style;
		}

		/**
		 * Must run after createFile has made both fonts, since every style is built from one of
		 * them.
		 */
		private void setCellStyles()
		{
			titleStyle = createStyle(titleFont);
			titleStyle.setWrapText(true);

			titleCenterStyle = createStyle(titleFont);
			titleCenterStyle.setWrapText(true);
			titleCenterStyle.setAlignment(HSSFCellStyle.ALIGN_CENTER);

			normalCenterStyle = createStyle(normalFont);
			normalCenterStyle.setAlignment(HSSFCellStyle.ALIGN_CENTER);

			wrapStyle = createStyle(normalFont);
			wrapStyle.setWrapText(true);
		}

		/**
		 * Builds the filters and counts the matching rows; it must run before createFile, which
		 * reuses whereClause and parameters.
		 */
		private void init() throws Exception
		{
			// Index 0 of each list is the blank entry, meaning no filter.
			if (brandParam.getSelectedIndex() > 0)
			{
				// Each filter narrows on a column of tblCustomerBrandStocked and adds one marker,
				// so the marker order is brand, wholesaler, listing type.
				whereClause += " and    tblCustomerBrandStocked.BrandID = ?";
				// The selected display text is mapped back to its ID through the parallel lists; a
				// text not in the list would give ID 0.
				parameters.addElement(new Integer(getID(brandIDs, brandNames, (String) brandParam.getSelectedItem())));
			}
			if (customerParam.getSelectedIndex() > 0)
			{
				whereClause += " and    tblCustomerBrandStocked.CustomerID = ?";
				parameters.addElement(new Integer(getID(customerIDs, customerNames, (String) customerParam.getSelectedItem())));
			}
			if (listingTypeParam.getSelectedIndex() > 0)
			{
				whereClause += " and    tblCustomerBrandStocked.ListingTypeID = ?";
				parameters.addElement(new Integer(getID(listingTypeIDs, listingTypeNames, (String) listingTypeParam.getSelectedItem())));
			}

			// Uses the same inner join and customer type 1 condition as the report query, so the
			// count matches the rows later written.
			String countQuery = " select count(*)"
					+ " from   tblCustomerBrandStocked inner join tblCustomer on"
					+ "     tblCustomer.ID = tblCustomerBrandStocked.CustomerID"
					+ " where  tblCustomer.CustomerTypeID = 1" + whereClause;

			try
			{
				PreparedStatement statement = Params.db.prepareStatement(countQuery);
				// JDBC parameters are numbered from 1, hence i + 1.
				for (int i = 0; i < parameters.size(); i++)
					statement.setObject(i + 1, parameters.elementAt(i));
				ResultSet resultSet = statement.executeQuery();
				if (resultSet.next())
					numberOfRecords = resultSet.getInt(1);
				resultSet.close();
				statement.close();
			}
			catch (SQLException ex)
			{
				throw new Exception(ex.getMessage() + " ["
						+ ex.getSQLState() + "] Database error code:"
						+ ex.getErrorCode());
			}

			// Throwing here stops run before createFile, so no empty file is created or opened.
			if (numberOfRecords == 0)
				throw new Exception("No matching records found");
		}

		private void createFile() throws Exception
		{
			int rowId = 0;

			// Used only to turn each row's date into text in the configured display format.
			LightDateField createdDate = new LightDateField();
			createdDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter,
					Params.dateDBFormat);

			// The file location comes from Params.getReportFile for this report title; it is
			// written once all rows are added.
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

			// The fonts above must exist before this call.
			setCellStyles();

			row = workSheet.createRow(rowId);
			// The title is merged across the eight report columns; the empty cells in columns 1 to
			// 7 get the same style so the border is drawn around the whole merged area.
			workSheet.addMergedRegion(new CellRangeAddress(rowId, rowId, 0, 7));
			setCell(row, (short) 0, titleStyle, reportTitle);
			for (short col = 1; col <= 7; col++)
				setCell(row, col, titleStyle, "");
			rowId++;

			// The second increment leaves row 1 empty between the title and the column headings,
			// which go in row 2.
			rowId++;
			row = workSheet.createRow(rowId);
			setCell(row, (short) 0, titleCenterStyle, "Wholesaler");
			setCell(row, (short) 1, titleCenterStyle, "Town");
			setCell(row, (short) 2, titleCenterStyle, "Postcode");
			setCell(row, (short) 3, titleCenterStyle, "Rep");
			setCell(row, (short) 4, titleCenterStyle, "Brand");
			setCell(row, (short) 5, titleCenterStyle, "Variety");
			setCell(row, (short) 6, titleCenterStyle, "Listing");
			setCell(row, (short) 7, titleCenterStyle, "Date Added");
			rowId++;

			// Ordering by trading name and then customer ID keeps each wholesaler's rows together,
			// even when two wholesalers share a trading name, which the blanking of repeated
			// details below depends on.
			String query = " select tblCustomer.ID,"
					+ "\t tblCustomer.TradingName,"
					+ "        tblAddress.Town,"
					+ "        tblAddress.Postcode,"
					+ "        SalesRep.UserName,"
					+ "        tblBrand.Name,"
					+ "        tblCustomerBrandStocked.Variety,"
					+ "\t tblListingType.Name,"
					+ "\t tblCustomerBrandStocked.CreatedDate"
					+ " from   ((((tblCustomerBrandStocked inner join tblCustomer on"
					+ "     tblCustomer.ID = tblCustomerBrandStocked.CustomerID) left join tblAddress on"
					+ "     tblAddress.ID = tblCustomer.AddressID) left join tblUser as SalesRep on"
					+ "     SalesRep.UserID = tblCustomer.SalesRep) left join tblBrand on"
					+ "     tblBrand.ID = tblCustomerBrandStocked.BrandID) left join tblListingType on"
					+ "     tblListingType.ID = tblCustomerBrandStocked.ListingTypeID"
					+ " where  tblCustomer.CustomerTypeID = 1" + whereClause
					+ " order by tblCustomer.TradingName,"
					+ "\t   tblCustomer.ID,"
					+ "\t   tblBrand.Name,"
					+ "\t   tblCustomerBrandStocked.Variety";

			// Starts at 0, so the first row's customer ID differs and its details are written.
			long currentCustomerID = 0;

			try
			{
				PreparedStatement statement = Params.db.prepareStatement(query);
				for (int i = 0; i < parameters.size(); i++)
					statement.setObject(i + 1, parameters.elementAt(i));

				ResultSet resultSet = statement.executeQuery();
				while (resultSet.next())
				{
					// The brand, listing type, address and rep joins are left joins, so those
					// columns can be null when the link is missing; the inner join to tblCustomer
					// keeps only stocked rows with a customer.
					long customerID = resultSet.getLong(1);
					String customerName = resultSet.getString(2);
					String town = resultSet.getString(3);
					String postcode = resultSet.getString(4);
					String salesRep = resultSet.getString(5);
					String brandName = resultSet.getString(6);
					String variety = resultSet.getString(7);
					String listingType = resultSet.getString(8);
					// getDate keeps only the date part of the stored value.
					createdDate.setDate(resultSet.getDate(9));

					if (customerName != null)
						customerName = customerName.trim();
					if (town != null)
						town = town.trim();
					if (postcode != null)
						postcode = postcode.trim();
					if (salesRep != null)
						salesRep = salesRep.trim();
					if (brandName != null)
						brandName = brandName.trim();
					if (variety != null)
						variety = variety.trim();
					if (listingType != null)
						listingType = listingType.trim();

					// The wholesaler's details are written on its first row only.
					row = workSheet.createRow(rowId);
					// Example: rows for customer 12, 12, 40 write full details on the first 12 row
					// and on the 40 row, and blank cells on the second 12 row.
					if (customerID != currentCustomerID)
					{
						setCell(row, (short) 0, wrapStyle, customerName);
						setCell(row, (short) 1, wrapStyle, town);
						setCell(row, (short) 2, normalCenterStyle, postcode);
						setCell(row, (short) 3, wrapStyle, salesRep);
					}
					else
					{
						// Blank cells are still created so their borders continue down the column.
						setCell(row, (short) 0, wrapStyle, "");
						setCell(row, (short) 1, wrapStyle, "");
						setCell(row, (short) 2, normalCenterStyle, "");
						setCell(row, (short) 3, wrapStyle, "");
					}
					setCell(row, (short) 4, wrapStyle, brandName);
					setCell(row, (short) 5, wrapStyle, variety);
					setCell(row, (short) 6, normalCenterStyle, listingType);
					setCell(row, (short) 7, normalCenterStyle, createdDate.getText());
					rowId++;
					currentCustomerID = customerID;

					// The row just written stays in the sheet but is not counted; after the break
					// the workbook is still saved.
					if (!keepRunning)
						break;
					recordCount++;
					setProgress();
					// Gives up the processor briefly after each row so the event thread can
					// repaint the progress and handle Cancel.
					sleep(0, 1);
				}
				resultSet.close();
				statement.close();
			}
			catch (SQLException ex)
			{
				throw new Exception(ex.getMessage() + " ["
						+ ex.getSQLState() + "] Database error code:"
						+ ex.getErrorCode());
			}

			// Widths are in 1/256ths of a character width, so 256 * 40 makes column 0 about 40
			// characters wide.
			workSheet.setColumnWidth(0, 256 * 40); // wholesaler
			workSheet.setColumnWidth(1, 256 * 20); // town
			workSheet.setColumnWidth(2, 256 * 12); // postcode
			workSheet.setColumnWidth(3, 256 * 20); // rep
			workSheet.setColumnWidth(4, 256 * 20); // brand
			workSheet.setColumnWidth(5, 256 * 20); // variety
			workSheet.setColumnWidth(6, 256 * 15); // listing
			workSheet.setColumnWidth(7, 256 * 12); // date added

			// The footer year comes from Params.getCurrentDate, not the system clock directly.
			int currentYear = Params.getCurrentDate().get(Calendar.YEAR);
			workSheet.getFooter().setLeft(
					"Copyright Example Company " + currentYear);

			// Gridlines are hidden because every written cell already has its own borders.
			workSheet.setDisplayGridlines(false);
			workSheet.setAutobreaks(true);
			workSheet.getPrintSetup().setLandscape(true);
			workSheet.getPrintSetup().setPaperSize(
					HSSFPrintSetup.A4_PAPERSIZE);

			// The stream is closed only after a successful write; an exception here goes to run,
			// which reports it and re-enables Start.
			FileOutputStream fileOut = new FileOutputStream(exportFile
					.getPath());
			workBook.write(fileOut);
			fileOut.close();

			// A cancelled export has saved its partial file but does not open it.
			if (keepRunning)
				exportComplete();
		}
	}
}
