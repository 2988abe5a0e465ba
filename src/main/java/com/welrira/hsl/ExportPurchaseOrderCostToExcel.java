/*
 * Shows a dialog that asks for a purchase order number and, on Start, runs a background thread
 * that writes that order's landed costs to an .xlsx sheet and then opens it. The worker first
 * counts the matching item rows in init, which stops the run when the count is zero and otherwise
 * gives both the progress total and the divisor for sharing transport and pallet cost. createFile
 * then reads the order header and converts supplier and shipping costs with a stored or looked-up
 * exchange rate. It writes one row per item, with formulas for the landed figures, and a totals
 * row. Cancel and closing the window only clear the worker's keepRunning flag, so the loop stops
 * after the current row, the partial workbook is still written but not opened, and the dialog is
 * then disposed.
 */
package com.welrira.hsl;

import com.welrira.textfields.LightDateField;
import com.welrira.textfields.TextField;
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

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.border.EmptyBorder;

import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFFont;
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

public class ExportPurchaseOrderCostToExcel {
	private String reportTitle = "Purchase Order Costs Report";
	/**
	 * Set by init from the count query; used as the 100% mark in setProgress and as the number of
	 * shares that transport and pallet cost are split into.
	 */
	private int numberOfRecords = 0;
	/**
	 * Incremented by the worker once per item row written and read by setProgress for the bar and
	 * label.
	 */
	private int recordCount = 0;
	private EscapeDialog dialog;
	private JProgressBar progressBar;
	private JLabel progressLabel;
	private TextField purchaseOrderNumberParam = new TextField(8);
	private JButton start = new JButton("Start");
	private JButton cancel = new JButton("Cancel");
	/**
	 * Assigned in createFile before the workbook is built, and read by exportComplete to open the
	 * written file.
	 */
	private File exportFile = null;
	/**
	 * Replaced by a new thread on every valid Start. Cancel is only enabled after this is
	 * assigned, which lets the Cancel handler call it without a null check.
	 */
	private WriteFileThread writeFileThread = null;
	
	/**
	 * Building the instance builds and shows the dialog; all further work is driven by its
	 * buttons.
	 */
	public ExportPurchaseOrderCostToExcel() {
		createDialog();
	}
		
	private void createDialog() {
		dialog = new EscapeDialog(Params.frame, reportTitle, true);
		
		// Cancel export if cross clicked
		dialog.addWindowListener(
			new WindowAdapter() {
				public void windowClosing(WindowEvent e) {
					if (writeFileThread != null )
						writeFileThread.cancel();
				}
				
				// Runs on disposal too, including the worker's own dispose after a finished
				// export; by then the file is written, so clearing the flag changes nothing.
				public void windowClosed(WindowEvent e) {
					if (writeFileThread != null )
						writeFileThread.cancel();
				}
			} 
		);
		
		// Set up the Progress Bar and Label
		progressBar = new JProgressBar (JProgressBar.HORIZONTAL,0,100);
		// The 0..100 range matches the whole percentage that setProgress computes.
		progressBar.setPreferredSize (new Dimension(400,25));
		progressBar.setStringPainted(true);
		// A single space rather than empty text gives the label a line of height when pack sizes
		// the dialog.
		progressLabel = new JLabel(" ");
		progressLabel.setFont(progressLabel.getFont().deriveFont(Font.PLAIN));
		progressLabel.setForeground(Color.black);
		
		// Action for Starting the Export
		start.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent ae) {
					try 	{
						// Throws on empty input, which skips the button changes and the thread
						// start below.
						checkMand();
						
						start.setEnabled(false);
						cancel.setEnabled (true);
						
						// Each run gets a fresh thread whose keepRunning starts true, so a cancel
						// from an earlier run does not carry over.
						writeFileThread  = new WriteFileThread();
						writeFileThread.start();
					}
					catch (Exception ex) 	{ 
						// A validation error occurred so re-enable Start and disable Cancel
						start.setEnabled(true);
						cancel.setEnabled (false);
							
						JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE); 
					} } } );
			
		// Action for Cancelling the run
		cancel.setEnabled (false);
		cancel.addActionListener(
			new ActionListener () {
				public void actionPerformed(ActionEvent ae) {
					// Only sets the worker's flag; the worker finishes the row it is on before it
					// checks the flag.
					writeFileThread.cancel();
				}});
		
		// Set up the Parameter Panel and add to the Detail Panel
		JPanel paramPanel = new JPanel();
		paramPanel.setLayout(new FlowLayout(FlowLayout.LEFT  , 5, 0));
		paramPanel.add(new JLabel("Purchase order number: "));
		paramPanel.add(purchaseOrderNumberParam);
		
		// Set up the Progress Panel and the Progress Labels Panel and add to the Detail Panel
		JPanel progressPanel = new JPanel();  
		progressPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 5) );
		progressPanel.add (progressBar);
		
		JPanel labelPanel = new JPanel();
		labelPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		labelPanel.add(progressLabel);
		
		// Create Detail 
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
		
		detailBox.setBorder(new EmptyBorder(5,5,0,5));
		
		// Create Exec Buttons
		JPanel controlPanel = new JPanel();
		// Two rows and a free column count stack Start above Cancel with a 10-pixel gap.
		controlPanel.setLayout(new GridLayout(2,0,0,10));
		controlPanel.add(start);
		controlPanel.add(cancel);
		
		controlPanel.setBorder(new EmptyBorder(12,0,30,5));
		
		// Add to Content Panel to Dialogue
		dialog.getContentPane().add(detailBox, BorderLayout.CENTER);
		dialog.getContentPane().add(controlPanel, BorderLayout.EAST);
		
		dialog.pack();
		
		// Set Dialogue Position
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension dialogSize = dialog.getSize();
		
		// The clamped size feeds only the centring below; the dialog itself is not resized. For
		// example, a 1200-pixel-high dialog on a 1080 screen is treated as 540, so it is placed at
		// y = (1080 - 540) / 2 = 270.
		if (dialogSize.height > screenSize.height)
			dialogSize.height = screenSize.height / 2;
		if (dialogSize.width > screenSize.width)
			dialogSize.width = screenSize.width;
		
		dialog.setLocation((screenSize.width - dialogSize.width) / 2, (screenSize.height - dialogSize.height) / 2);
		dialog.setVisible(true);
	}
	
	/**
	 * Only an exactly empty entry is refused; spaces pass. Focus goes back to the field so the
	 * user can type straight away.
	 */
	private void checkMand() throws Exception	{
		if (purchaseOrderNumberParam.getText().equals(""))
		{
			purchaseOrderNumberParam.requestFocus();
			throw new Exception ("Enter a purchase order number") ;
		}
	}
	
	/**
	 * Rounds the ratio to a whole percent. For example, 3 of 8 records gives 0.375 × 100 = 37.5,
	 * which rounds to 38 and shows "38%". The counts in the label use the default locale's
	 * grouping, such as 1,234.
	 */
	private void setProgress()
	{
		Double progressPct = new Double(Math.round(((double)recordCount / (double)numberOfRecords) * 100));
		int progress = progressPct.intValue();
		
		progressBar.setValue(progress);
		progressBar.setString(progress + "%");
		
		NumberFormat numberFormat = NumberFormat.getInstance();
		progressLabel.setText("    " + numberFormat.format(recordCount) + " records exported [out of " + numberFormat.format(numberOfRecords) + "]");	
	}

	/**
	 * Asks the desktop to open the file with its associated program; any failure is reported in a
	 * message box rather than thrown.
	 */
	private void exportComplete()	{
		try	{
			Desktop.open(exportFile);
		}
		catch(Exception ex)	{
			JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Lets the worker report errors by moving the message box onto the Swing event thread with
	 * invokeLater.
	 */
	public void threadException(String exceptionMessage, String exceptionTitle) {
		EventQueue.invokeLater (new Runnable() {
			public void run() {
				JOptionPane.showMessageDialog(Params.frame, exceptionMessage, exceptionTitle, JOptionPane.ERROR_MESSAGE);
	}});}
	
	//
	// The Action thread class -- to create / write to file.
    //	
	class WriteFileThread extends Thread {
		/**
		 * Cleared by cancel from the Swing side and tested by the row loop after each row is
		 * written.
		 */
		private boolean keepRunning = true;
		private XSSFWorkbook workBook = null;
		private XSSFSheet workSheet = null;
		private XSSFRow row = null;
		/**
		 * The fonts are built in createFile before setCellStyles runs, because every style takes
		 * one of them.
		 */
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
		private XSSFCellStyle boldNumberStyle = null;
		private XSSFCellStyle boldAmountStyle = null;
		private XSSFCellStyle percentStyle = null;
		
		/**
		 * init must come first: it sets numberOfRecords and throws on a zero count before any file
		 * is made. On failure the buttons are restored and the dialog stays open, so the user can
		 * change the number and start again.
		 */
		public void run() {
			try		{
				init();
				createFile();
				
				dialog.dispose();
			}
			catch (Exception e) {
				start.setEnabled(true);
				cancel.setEnabled (false);
				
				threadException(e.getMessage(), "Error");
			}
		}
		
		public void cancel() {
			keepRunning = false;
		}
		
		/**
		 * Wraps the text as a rich text string; an empty string is used for the padding cells that
		 * carry the border style across merged areas.
		 */
		private XSSFCell setCell(XSSFRow row, short column, XSSFCellStyle style, String value) {
			XSSFCell cell = row.createCell(column);
			cell.setCellValue(new XSSFRichTextString(value));
			cell.setCellStyle(style);
			return cell;
		}
		
		/**
		 * Calls that pass an int, such as the whole case and bottle counts, widen to float and
		 * land here, so those cells are stored as numbers.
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
		
		/**
		 * Takes the formula text without a leading equals sign, as built by createFile.
		 */
		private XSSFCell setCellFormula(XSSFRow row, short column, XSSFCellStyle style, String formula) {
			XSSFCell cell = row.createCell(column);
			cell.setCellFormula(formula);
			cell.setCellStyle(style);
			return cell;
		}
		
		/**
		 * Every style gets a thin border on all four sides; the styles differ only in font,
		 * alignment, wrapping and number format. amountFormat sets two decimals on the amount
		 * styles, while the number styles use whole numbers with grouping and percentStyle shows
		 * whole percents.
		 */
		private void setCellStyles(String amountFormat) {
			XSSFDataFormat amntFormat = workBook.createDataFormat();
			XSSFDataFormat pctFormat = workBook.createDataFormat();
		
			titleStyle = workBook.createCellStyle();
			titleStyle.setFont(titleFont);
			titleStyle.setWrapText(true);
			titleStyle.setBorderTop(HSSFCellStyle.BORDER_THIN);
			titleStyle.setBorderBottom(HSSFCellStyle.BORDER_THIN);
			titleStyle.setBorderLeft(HSSFCellStyle.BORDER_THIN);
			titleStyle.setBorderRight(HSSFCellStyle.BORDER_THIN);
		
			titleCenterStyle = workBook.createCellStyle();
			titleCenterStyle.setFont(titleFont);
			titleCenterStyle.setWrapText(true);
			titleCenterStyle.setBorderTop(HSSFCellStyle.BORDER_THIN);
			titleCenterStyle.setBorderBottom(HSSFCellStyle.BORDER_THIN);
			titleCenterStyle.setBorderLeft(HSSFCellStyle.BORDER_THIN);
			titleCenterStyle.setBorderRight(HSSFCellStyle.BORDER_THIN);
			titleCenterStyle.setAlignment(HSSFCellStyle.ALIGN_CENTER);
		
			normalStyle = workBook.createCellStyle();
			normalStyle.setFont(normalFont);
			normalStyle.setBorderTop(HSSFCellStyle.BORDER_THIN);
			normalStyle.setBorderBottom(HSSFCellStyle.BORDER_THIN);
			normalStyle.setBorderLeft(HSSFCellStyle.BORDER_THIN);
			normalStyle.setBorderRight(HSSFCellStyle.BORDER_THIN);
			normalStyle.setVerticalAlignment(HSSFCellStyle.VERTICAL_TOP);
		
			normalCenterStyle = workBook.createCellStyle();
			normalCenterStyle.setFont(normalFont);
			normalCenterStyle.setBorderTop(HSSFCellStyle.BORDER_THIN);
			normalCenterStyle.setBorderBottom(HSSFCellStyle.BORDER_THIN);
			normalCenterStyle.setBorderLeft(HSSFCellStyle.BORDER_THIN);
			normalCenterStyle.setBorderRight(HSSFCellStyle.BORDER_THIN);
			normalCenterStyle.setAlignment(HSSFCellStyle.ALIGN_CENTER);
			normalCenterStyle.setVerticalAlignment(HSSFCellStyle.VERTICAL_TOP);
		
			normalRightStyle = workBook.createCellStyle();
			normalRightStyle.setFont(normalFont);
			normalRightStyle.setBorderTop(HSSFCellStyle.BORDER_THIN);
			normalRightStyle.setBorderBottom(HSSFCellStyle.BORDER_THIN);
			normalRightStyle.setBorderLeft(HSSFCellStyle.BORDER_THIN);
			normalRightStyle.setBorderRight(HSSFCellStyle.BORDER_THIN);
			normalRightStyle.setAlignment(HSSFCellStyle.ALIGN_RIGHT);
			normalRightStyle.setVerticalAlignment(HSSFCellStyle.VERTICAL_TOP);
		
			boldRightStyle = workBook.createCellStyle();
			boldRightStyle.setFont(boldFont);	
			boldRightStyle.setBorderTop(HSSFCellStyle.BORDER_THIN);
			boldRightStyle.setBorderBottom(HSSFCellStyle.BORDER_THIN);
			boldRightStyle.setBorderLeft(HSSFCellStyle.BORDER_THIN);
			boldRightStyle.setBorderRight(HSSFCellStyle.BORDER_THIN);
			boldRightStyle.setAlignment(HSSFCellStyle.ALIGN_RIGHT);
			boldRightStyle.setVerticalAlignment(HSSFCellStyle.VERTICAL_TOP);
		
			wrapStyle = workBook.createCellStyle();
			wrapStyle.setFont(normalFont);
			wrapStyle.setWrapText(true);
			wrapStyle.setBorderTop(HSSFCellStyle.BORDER_THIN);
			wrapStyle.setBorderBottom(HSSFCellStyle.BORDER_THIN);
			wrapStyle.setBorderLeft(HSSFCellStyle.BORDER_THIN);
			wrapStyle.setBorderRight(HSSFCellStyle.BORDER_THIN);
			wrapStyle.setVerticalAlignment(HSSFCellStyle.VERTICAL_TOP);
		
			amountStyle = workBook.createCellStyle();
			amountStyle.setFont(normalFont);
			amountStyle.setDataFormat(amntFormat.getFormat(amountFormat));
			amountStyle.setBorderTop(HSSFCellStyle.BORDER_THIN);
			amountStyle.setBorderBottom(HSSFCellStyle.BORDER_THIN);
			amountStyle.setBorderLeft(HSSFCellStyle.BORDER_THIN);
			amountStyle.setBorderRight(HSSFCellStyle.BORDER_THIN);
			amountStyle.setVerticalAlignment(HSSFCellStyle.VERTICAL_TOP);
		
			boldAmountStyle = workBook.createCellStyle();
			boldAmountStyle.setFont(boldFont);
			boldAmountStyle.setDataFormat(amntFormat.getFormat(amountFormat));
			boldAmountStyle.setBorderTop(HSSFCellStyle.BORDER_THIN);
			boldAmountStyle.setBorderBottom(HSSFCellStyle.BORDER_THIN);
			boldAmountStyle.setBorderLeft(HSSFCellStyle.BORDER_THIN);
			boldAmountStyle.setBorderRight(HSSFCellStyle.BORDER_THIN);
			boldAmountStyle.setVerticalAlignment(HSSFCellStyle.VERTICAL_TOP);
		
			numberStyle = workBook.createCellStyle();
			numberStyle.setFont(normalFont);
			numberStyle.setDataFormat(amntFormat.getFormat("#,##0"));
			numberStyle.setBorderTop(HSSFCellStyle.BORDER_THIN);
			numberStyle.setBorderBottom(HSSFCellStyle.BORDER_THIN);
			numberStyle.setBorderLeft(HSSFCellStyle.BORDER_THIN);
			numberStyle.setBorderRight(HSSFCellStyle.BORDER_THIN);
			numberStyle.setVerticalAlignment(HSSFCellStyle.VERTICAL_TOP);
		
			boldNumberStyle = workBook.createCellStyle();
			boldNumberStyle.setFont(boldFont);
			boldNumberStyle.setDataFormat(amntFormat.getFormat("#,##0"));
			boldNumberStyle.setBorderTop(HSSFCellStyle.BORDER_THIN);
			boldNumberStyle.setBorderBottom(HSSFCellStyle.BORDER_THIN);
			boldNumberStyle.setBorderLeft(HSSFCellStyle.BORDER_THIN);
			boldNumberStyle.setBorderRight(HSSFCellStyle.BORDER_THIN);
			boldNumberStyle.setVerticalAlignment(HSSFCellStyle.VERTICAL_TOP);
		
			percentStyle = workBook.createCellStyle();
			percentStyle.setFont(normalFont);
			percentStyle.setDataFormat(pctFormat.getFormat("0%"));
			percentStyle.setBorderTop(HSSFCellStyle.BORDER_THIN);
			percentStyle.setBorderBottom(HSSFCellStyle.BORDER_THIN);
			percentStyle.setBorderLeft(HSSFCellStyle.BORDER_THIN);
			percentStyle.setBorderRight(HSSFCellStyle.BORDER_THIN);
			percentStyle.setVerticalAlignment(HSSFCellStyle.VERTICAL_TOP);
		}
		
		/**
		 * Counts the items of the purchase orders that match the entered number (a purchase order
		 * without items counts once), using the same joins as the header query. The transport and
		 * pallet costs are shared equally over this count. A count of zero aborts the export before
		 * any file is created.
		 */
		private void init() throws Exception {
			// Single quotes in the entered number are doubled so the text stays inside the SQL
			// string literal; for example, 12'A becomes '12''A'.
			String countQuery = 
				" select count(*)" +
				" from   ((((tblPurchaseOrder" +
				" left join tblSupplier on" +
				"     tblSupplier.ID = tblPurchaseOrder.SupplierID)" +
				" left join tblShippingCompany on" +
				"     tblShippingCompany.ID = tblPurchaseOrder.ShippingCompanyID)" +
				" left join tblCurrency as SupplierCurrency on" +
				"     SupplierCurrency.ID = tblSupplier.CurrencyID)" +
				" left join tblCurrency as ShippingCompanyCurrency on" +
				"     ShippingCompanyCurrency.ID = tblShippingCompany.CurrencyID)" +
				" left join tblPurchaseOrderItem on" +
				"     tblPurchaseOrderItem.PurchaseOrderID = tblPurchaseOrder.ID" +
				" where  tblPurchaseOrder.PurchaseOrderNumber = '" + purchaseOrderNumberParam.getText().replace("'", "''") + "'";
				
			try	{
				ResultSet resultSet = Params.db_statement.executeQuery(countQuery);

				if (resultSet.next()) {
					numberOfRecords = resultSet.getInt(1);
				}
					
				resultSet.close();
			}
			catch(SQLException ex)	{
				// SQL errors are rethrown with their SQL state and vendor code appended, so the
				// message box in run shows them.
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}
		
			if (numberOfRecords == 0) {
				throw new Exception("No matching records found");
			}
		}
		
		private void createFile() throws Exception {
			// POI row indexes start at 0 while sheet row numbers start at 1, which is why every
			// formula below adds 1 to a row index.
			int rowId = 0; 
			int firstRow = 0;
			
			// Params picks the file location from the report title.
			exportFile = Params.getReportFile(reportTitle);
             
            workBook = new XSSFWorkbook();
			
			workSheet = workBook.createSheet();
			
			titleFont = workBook.createFont();
			titleFont.setFontName("Tahoma");
			titleFont.setFontHeightInPoints((short)8);
			titleFont.setBoldweight(HSSFFont.BOLDWEIGHT_BOLD);
			
			normalFont = workBook.createFont();
			normalFont.setFontName("Tahoma");
			normalFont.setFontHeightInPoints((short)8);
			
			boldFont = workBook.createFont();
			boldFont.setFontName("Tahoma");
			boldFont.setFontHeightInPoints((short)8);
			boldFont.setBoldweight(HSSFFont.BOLDWEIGHT_BOLD);
		
			String amountFormat = "#,##0.00";
			setCellStyles(amountFormat);
			
			// Set up Report Title Header
			row = workSheet.createRow(rowId);
			
			// Merges A1:L1. Columns 1 to 11 still get empty cells in the title style so the border
			// is drawn along the whole merged area.
			workSheet.addMergedRegion(new CellRangeAddress(rowId, rowId, 0, 11));
			
			setCell(row, (short)0, titleStyle, reportTitle);
			setCell(row, (short)1, titleStyle, "");
			setCell(row, (short)2, titleStyle, "");
			setCell(row, (short)3, titleStyle, "");
			setCell(row, (short)4, titleStyle, "");
			setCell(row, (short)5, titleStyle, "");
			setCell(row, (short)6, titleStyle, "");
			setCell(row, (short)7, titleStyle, "");
			setCell(row, (short)8, titleStyle, "");
			setCell(row, (short)9, titleStyle, "");
			setCell(row, (short)10, titleStyle, "");
			setCell(row, (short)11, titleStyle, "");
			
			// Leaves one blank row, so the order details start at index 2, which is row 3 on the
			// sheet.
			rowId++; rowId++; 
			
			// Get Supplier Details
			long purchaseOrderID = 0;
			String supplierName = "";
			String supplierCurrency = "";
			float supplierExchangeRate = 0;
			float supplierPalletCost = 0;
			String shippingCompanyCurrency = "";
			float shippingCoExchangeRate = 0;
			float transportCost= 0;
			
			// Used only to format the order date, once for display through getText and once for
			// the SQL text through getDBQueryDate, following the Params date settings.
			LightDateField orderPlacedDate = new LightDateField();
			orderPlacedDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
			
			// Holds the fractional cases received over all items, which is the divisor for the
			// overall per-case figure in the totals row.
			float totalCasesReceived = 0;
			
			try {
				String query = 
					" select tblPurchaseOrder.ID," +
					"	 tblSupplier.Name," +
					"	 tblSupplier.CurrencyID," +
					"	 SupplierCurrency.Name," +
					"	 tblPurchaseOrder.SupplierCurrencyExchangeRate," +
					"	 tblPurchaseOrder.SupplierPalletCost," +
					"	 tblShippingCompany.CurrencyID," +
					"	 ShippingCompanyCurrency.Name," +
					"	 tblPurchaseOrder.ShippingCoCurrencyExchangeRate," +
					"	 tblPurchaseOrder.TransportCost," +
					"	 tblPurchaseOrder.PlacedWithSupplierDate" +
					" from   (((tblPurchaseOrder" +
					" left join tblSupplier on" +
					"     tblSupplier.ID = tblPurchaseOrder.SupplierID)" +
					" left join tblShippingCompany on" +
					"     tblShippingCompany.ID = tblPurchaseOrder.ShippingCompanyID)" +
					" left join tblCurrency as SupplierCurrency on" +
					"     SupplierCurrency.ID = tblSupplier.CurrencyID)" +
					" left join tblCurrency as ShippingCompanyCurrency on" +
					"     ShippingCompanyCurrency.ID = tblShippingCompany.CurrencyID" +
				    " where  tblPurchaseOrder.PurchaseOrderNumber = '" + purchaseOrderNumberParam.getText().replace("'", "''") + "'";
				
				ResultSet resultSet = Params.db_statement.executeQuery(query);
							
				// Only the first header row is read; the item query below uses that row's ID.
				if (resultSet.next()) {
					purchaseOrderID = resultSet.getLong(1);
					supplierName = resultSet.getString(2);
					int supplierCurrencyID = resultSet.getInt(3);
					supplierCurrency = resultSet.getString(4);
					supplierExchangeRate = resultSet.getFloat(5);
					supplierPalletCost = resultSet.getFloat(6);
					int shippingCompanyCurrencyID = resultSet.getInt(7);
					shippingCompanyCurrency = resultSet.getString(8);
					shippingCoExchangeRate = resultSet.getFloat(9);
					transportCost = resultSet.getFloat(10);
					orderPlacedDate.setDate(resultSet.getDate(11));
					
					if (supplierName != null) { supplierName = supplierName.trim(); }
					if (supplierCurrency != null) { supplierCurrency = supplierCurrency.trim(); }
					if (shippingCompanyCurrency != null) { shippingCompanyCurrency = shippingCompanyCurrency.trim(); }
				
					// If supplierExchangeRate is 0, then PO cost exch rate was not set when entered
					// so, we need to look up current exch rate for supplier currency for order placed date.
					if (supplierExchangeRate == 0) {
						// Starting from 1 means that when no rate is dated on or before the order
						// date, the amount is left unconverted.
						supplierExchangeRate = 1;
						String query2 =
							" select ExchangeRate" +
							" from   tblExchangeRate" +
							" where  CurrencyID = " + supplierCurrencyID +
							" and    EffectiveDate <= " + orderPlacedDate.getDBQueryDate() +
							" order by EffectiveDate desc";
							
						// Uses the second statement because re-running db_statement would close
						// the header ResultSet that is still open. The descending date order puts
						// the latest rate effective on or before the order date first.
						ResultSet resultSet2 = Params.db_statement2.executeQuery(query2);
							
						if (resultSet2.next()) {
							supplierExchangeRate = resultSet2.getFloat(1);
						}
						
						resultSet2.close();
					}
							
				// If shippingCoExchangeRate is 0, then PO cost exch rate was not set when entered
				// so, we need to look up current exch rate for shipping co currency for order placed date.
				if (shippingCoExchangeRate == 0) {
						shippingCoExchangeRate = 1;
						String query2 =
							" select ExchangeRate" +
							" from   tblExchangeRate" +
							" where  CurrencyID = " + shippingCompanyCurrencyID +
							" and    EffectiveDate <= " + orderPlacedDate.getDBQueryDate() +
							" order by EffectiveDate desc";
							
						ResultSet resultSet2 = Params.db_statement2.executeQuery(query2);
							
						if (resultSet2.next()) {
							shippingCoExchangeRate = resultSet2.getFloat(1);
						}
						
						resultSet2.close();
					}
				}
				
				resultSet.close();
				
				// Both costs are converted with their own rate and rounded to 2 places. For
				// example, a pallet cost of 120.00 at a rate of 0.85 becomes 102.00.
				supplierPalletCost = (float) Params.round(supplierPalletCost * supplierExchangeRate, 2);
				transportCost = (float) Params.round(transportCost * shippingCoExchangeRate, 2);
				
				// Order row at index 2: the number is merged over A:C and the date over E:F, with
				// padding cells inside each merged range.
				row = workSheet.createRow(rowId);
				
				workSheet.addMergedRegion(new CellRangeAddress(rowId, rowId, 0, 2));
				workSheet.addMergedRegion(new CellRangeAddress(rowId, rowId, 4, 5));
				
				setCell(row, (short)0, titleStyle, "Purchase Order:  " + purchaseOrderNumberParam.getText());
				setCell(row, (short)1, titleStyle, ""); setCell(row, (short)2, titleStyle, "");
				setCell(row, (short)4, titleStyle, "Date:  " + orderPlacedDate.getText());
				setCell(row, (short)5, titleStyle, "");
				
				rowId++;
				
				row = workSheet.createRow(rowId);
				
				workSheet.addMergedRegion(new CellRangeAddress(rowId, rowId, 0, 2));
				
				setCell(row, (short)0, titleStyle, "Supplier name:    " + supplierName);
				setCell(row, (short)1, titleStyle, ""); setCell(row, (short)2, titleStyle, "");
								
				// Leaves a blank row after the supplier row, so the headers sit at index 5 and the
				// first item at index 6, which is row 7 on the sheet.
				rowId++; rowId++;
				
				row = workSheet.createRow(rowId);

				setCell(row, (short)0, titleCenterStyle, "Code");
				setCell(row, (short)1, titleCenterStyle, "Name");
				setCell(row, (short)2, titleCenterStyle, "Price " + supplierCurrency);
				setCell(row, (short)3, titleCenterStyle, "Cases");
				setCell(row, (short)4, titleCenterStyle, "Bottles");
				setCell(row, (short)5, titleCenterStyle, "Total " + supplierCurrency);
				setCell(row, (short)6, titleCenterStyle, "Total £");
				setCell(row, (short)7, titleCenterStyle, "Transport £");
				setCell(row, (short)8, titleCenterStyle, "RH&D £");
				setCell(row, (short)9, titleCenterStyle, "Additional £");
				setCell(row, (short)10, titleCenterStyle, "Total Landed £");
				setCell(row, (short)11, titleCenterStyle, "Landed per Case £");
				
				rowId++;
				// Remembers the first item row so the totals formulas can start their ranges
				// there.
				firstRow = rowId;
				
				// Add data rows
				query = 
					" select tblProduct.ProductCode," +
					" 	  tblProduct.Description," +
					" 	  tblProduct.BottlesPerCase," +
					" 	  tblPurchaseOrderItem.UnitCost," +
					" 	  tblPurchaseOrderItem.CasesOrdered," +
					" 	  tblPurchaseOrderItem.BottlesOrdered," +
					" 	  tblPurchaseOrderItem.TotalCost," +
					" 	  tblPurchaseOrderItem.WholeCasesReceived," +
					" 	  tblPurchaseOrderItem.LooseBottlesReceived," +
					" 	  tblPurchaseOrderItem.TotalBottlesReceived," +
					" 	  tblStockItem.RHAndDCost" +
					" from   (tblPurchaseOrderItem" +
					" left join tblProduct on" +
					"     tblProduct.ID = tblPurchaseOrderItem.ProductID)" +
					" left join tblStockItem on" +
					"     tblStockItem.PurchaseOrderID = tblPurchaseOrderItem.PurchaseOrderID and" +
					"     tblStockItem.PurchaseOrderItemID = tblPurchaseOrderItem.ItemID" +
					" where  tblPurchaseOrderItem.PurchaseOrderID = " + purchaseOrderID +
					" order by tblProduct.ProductCode";
					
				resultSet = Params.db_statement.executeQuery(query);
			
				// One sheet row per item, ordered by product code; the stock item join supplies
				// the RH&D cost for each item.
				while (resultSet.next()) {
					String productCode = resultSet.getString(1);
					String productName = resultSet.getString(2);
					int bottlesPerCase = resultSet.getInt(3);
					float unitCost = resultSet.getFloat(4);
					resultSet.getInt(5);
					resultSet.getInt(6);
					float totalCost = resultSet.getFloat(7);
					int wholeCasesReceived = resultSet.getInt(8);
					int looseBottlesReceived = resultSet.getInt(9);
					resultSet.getInt(10);
					float RHAndDCost = resultSet.getFloat(11);
					
					if (productCode != null) { productCode = productCode.trim(); }
					if (productName != null) { productName = productName.trim(); }
					
					// Counts loose bottles as a fraction of a case. For example, 10 whole cases
					// plus 6 loose bottles at 12 per case gives 10.5. With bottlesPerCase at zero,
					// the float division gives Infinity or NaN instead of throwing.
					float casesReceived = wholeCasesReceived + ((float) looseBottlesReceived / (float) bottlesPerCase);
					
					totalCasesReceived += casesReceived;
					
					// The item total is converted with the supplier rate and rounded to 2 places;
					// for example, 1,250.00 × 0.85 gives 1,062.50.
					float totalCostGBP = (float) Params.round( (totalCost * supplierExchangeRate), 2);
					
					row = workSheet.createRow(rowId);
					
					setCell(row, (short)0, normalCenterStyle, productCode);
					setCell(row, (short)1, wrapStyle, productName);
					setCell(row, (short)2, amountStyle, unitCost);
					setCell(row, (short)3, numberStyle, wholeCasesReceived);
					setCell(row, (short)4, numberStyle, looseBottlesReceived);
					setCell(row, (short)5, amountStyle, totalCost);
					setCell(row, (short)6, amountStyle, totalCostGBP);
					// Transport and pallet costs are split evenly over the counted rows; for
					// example, 300.00 over 4 rows puts 75.00 on each row.
					setCell(row, (short)7, amountStyle, transportCost/numberOfRecords);
					setCell(row, (short)8, amountStyle, RHAndDCost);
					setCell(row, (short)9, amountStyle, supplierPalletCost/numberOfRecords);
					// Landed total is G to J on the same row; at row index 6 this gives
					// SUM(G7:J7).
					setCellFormula(row, (short)10, amountStyle, "SUM(G" + (rowId+1) + ":J" + (rowId+1) + ")");
					// The case count is written into the formula as a literal, for example
					// K7/10.5; a count of zero makes the cell show a division error.
					setCellFormula(row, (short)11, amountStyle, "K" + (rowId+1) + "/" + casesReceived);
					
					rowId++;
					recordCount ++;
					setProgress();
					
					// The flag is checked after the row is complete, so a cancelled sheet keeps
					// every row written so far.
					if(!keepRunning)
						break;
							
					// Pauses very briefly between rows. An interrupt would throw, pass through the
					// rethrow below and end up in run's error handling.
					sleep(0,1);
				}
					
				resultSet.close();
			}
			catch (SQLException ex) {
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}
			catch (Exception e) {
				throw e;
			}

			// After the loop, rowId is one past the last item. Two increments leave one blank row
			// before the totals and make each range end on a blank row. For example, with items at
			// indexes 6 to 9, the totals row is index 12 and the ranges are C7:C12, where rows 11
			// and 12 are empty and add nothing.
			rowId++; rowId++;
			
			row = workSheet.createRow(rowId);
			
			setCell(row, (short)1, boldRightStyle, "Total:");
			setCellFormula(row, (short)2, boldAmountStyle, "SUM(C" + (firstRow+1) + ":C" + rowId + ")");
			setCellFormula(row, (short)3, boldNumberStyle, "SUM(D" + (firstRow+1) + ":D" + rowId + ")");
			setCellFormula(row, (short)4, boldNumberStyle, "SUM(E" + (firstRow+1) + ":E" + rowId + ")");
			setCellFormula(row, (short)5, boldAmountStyle, "SUM(F" + (firstRow+1) + ":F" + rowId + ")");
			setCellFormula(row, (short)6, boldAmountStyle, "SUM(G" + (firstRow+1) + ":G" + rowId + ")");
			setCellFormula(row, (short)7, boldAmountStyle, "SUM(H" + (firstRow+1) + ":H" + rowId + ")");
			setCellFormula(row, (short)8, boldAmountStyle, "SUM(I" + (firstRow+1) + ":I" + rowId + ")");
			setCellFormula(row, (short)9, boldAmountStyle, "SUM(J" + (firstRow+1) + ":J" + rowId + ")");
			setCellFormula(row, (short)10, boldAmountStyle, "SUM(K" + (firstRow+1) + ":K" + rowId + ")");
			// Refers to the total landed cell on this same row, for example K13/42.5, which gives
			// the landed cost per case over all items.
			setCellFormula(row, (short)11, boldAmountStyle, "K" + (rowId+1) + "/" + totalCasesReceived);
			
			rowId ++;
			
			// POI widths are in 1/256 of a character, so 2560 is 10 characters, 7680 is 30 and
			// 2816 is 11.
			workSheet.setColumnWidth((short)0, (short)2560);
			workSheet.setColumnWidth(1, (short)7680);
			workSheet.setColumnWidth(2, (short)2560);
			workSheet.setColumnWidth(3, (short)2560);
			workSheet.setColumnWidth(4, (short)2560);
			workSheet.setColumnWidth(5, (short)2816);
			workSheet.setColumnWidth(6, (short)2816);
			workSheet.setColumnWidth(7, (short)2816);
			workSheet.setColumnWidth(8, (short)2816);
			workSheet.setColumnWidth(9, (short)2816);
			workSheet.setColumnWidth(10, (short)2816);
			workSheet.setColumnWidth(11, (short)2816);
			
			// The footer carries the current year taken from Params.
			int currentYear = Params.getCurrentDate().get(Calendar.YEAR);
			
			workSheet.getFooter().setLeft("Copyright Acme Corp " + currentYear);
			
			// Gridlines are hidden because every written cell has its own border. Printing is set
			// to landscape A4, with a fit of one page wide and up to 200 pages tall.
			workSheet.setDisplayGridlines(false);
			workSheet.setAutobreaks(true);
			workSheet.setFitToPage(false);
			workSheet.getPrintSetup().setFitWidth((short)1);
			workSheet.getPrintSetup().setFitHeight((short)200);
			workSheet.getPrintSetup().setLandscape(true);
			workSheet.getPrintSetup().setPaperSize(XSSFPrintSetup.A4_PAPERSIZE);
            
            // The workbook is written even after a cancel, so a partial sheet stays on disk.
            FileOutputStream fileOut = new FileOutputStream(exportFile.getPath());
			
			workBook.write(fileOut);
    		
    		fileOut.close();
			
			// The file is opened only when the run was not cancelled; run then disposes the dialog
			// either way.
			if(keepRunning)
				exportComplete();
		}
	}
}
