/*
 * Exports every product with Inactive = 'F' from tblProduct to an .xlsx workbook, shows progress
 * in a non-modal dialog while it runs, and then opens the file. Constructing the object builds and
 * shows the dialog, and its windowOpened event starts a WriteFileThread. That thread's createFile
 * counts the rows, writes a title row and a header row, then writes one row per product, updating
 * the shared numberOfRecords and recordCount fields that setProgress turns into a percentage.
 * Closing the dialog calls cancel, which stops the row loop at the next product; the rows written
 * so far are still saved, but only an uncancelled export is opened through exportCompleted. Errors
 * end in run(), which disposes the dialog and shows the message.
 */
package com.welrira.hsl;

import com.welrira.textfields.LightDateTimeField;
import com.welrira.utils.EscapeDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.NumberFormat;
import java.util.Calendar;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.PrintSetup;
import org.apache.poi.ss.usermodel.Sheet;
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
 * Holds the dialog widgets and the counters shared between the dialog and the export thread; an
 * instance does all its work as a side effect of being constructed.
 */
public class ExportPrimelineProductsToExcel {
	
	private EscapeDialog 	dialog;
	private JProgressBar 	progressBar;		
	private JLabel 		progressLabel;		
	private int numberOfRecords = 0;			// total number of records
	private int recordCount = 0;				// number of records exported
	/**
	 * Null until the dialog's windowOpened event creates it, which is why both close handlers
	 * check for null before cancelling.
	 */
	private WriteFileThread writeFileThread = null;
	/**
	 * Set by Params.getReportFile at the start of createFile; exportCompleted opens it only when
	 * it is not null.
	 */
	private File exportFile = null;
		
	

	public ExportPrimelineProductsToExcel() {
		
		// Showing the dialog is what starts the export, so nothing else needs to be called after
		// new.
		createDialog();
	}		
	
	
	
	private void createDialog() {
		
		// The last argument false makes the dialog non-modal, so setVisible at the end returns at
		// once and the constructor finishes while the export thread keeps running.
		dialog = new EscapeDialog(Params.frame, "Export Primeline Products", false);
		dialog.addWindowListener(new WindowAdapter() {
										
			public void windowOpened(WindowEvent e) {
				
				// The thread starts only after the window is open, so the dialog that run()
				// disposes is already showing.
				try {
					writeFileThread = new WriteFileThread();
					writeFileThread.start();
				} 
				catch (Exception ex) {
					
					JOptionPane.showMessageDialog(dialog, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
				}						
			}
			
			// Both closing and closed call cancel; cancel only clears a flag, so calling it twice
			// does no harm.
			public void windowClosing(WindowEvent e) {
				
				if (writeFileThread != null)
					writeFileThread.cancel();
			}
			
			public void windowClosed(WindowEvent e) {
				
				if (writeFileThread != null)
				    writeFileThread.cancel();
			}
		});
		
		// The 0 to 100 range matches the whole-number percentage that setProgress computes.
		progressBar = new JProgressBar(SwingConstants.HORIZONTAL, 0, 100);
		progressBar.setPreferredSize(new Dimension(600, 25));
		progressBar.setStringPainted(true);
		
		// A single space rather than an empty string gives the label a text height when pack
		// measures the dialog.
		progressLabel = new JLabel(" ");
		progressLabel.setFont(progressLabel.getFont().deriveFont(Font.PLAIN));
		progressLabel.setForeground(Color.black);
		
		JPanel progressPanel = new JPanel();	
		progressPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 5));
		progressPanel.add(progressBar);
		
		JPanel labelPanel = new JPanel();	
		labelPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		labelPanel.add(progressLabel);
		
		Box detailBox = Box.createVerticalBox();
		Box progressBox = Box.createHorizontalBox();
		Box labelBox = Box.createHorizontalBox();
		
		progressBox.add(progressPanel);
		labelBox.add(labelPanel);
		
		detailBox.add(Box.createVerticalStrut(10));
		detailBox.add(progressBox);
		detailBox.add(Box.createVerticalStrut(10));
		detailBox.add(labelBox);
		
		detailBox.setBorder(new EmptyBorder(5, 5, 0, 5));
		
		dialog.getContentPane().add(detailBox, BorderLayout.CENTER);
		
		dialog.pack();
		
		// The clamped size is used only to work out the centred position, and the dialog keeps the
		// size pack gave it; for example, a 620x110 dialog on a 1920x1080 screen is placed at
		// (650, 485).
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension dialogSize = dialog.getSize();
				
		if (dialogSize.height > screenSize.height)
		    dialogSize.height = screenSize.height/2;
		
		if (dialogSize.width > screenSize.width)
		    dialogSize.width = screenSize.width;
		
		// position dialog in centre of screen
		dialog.setLocation((screenSize.width-dialogSize.width)/2, (screenSize.height-dialogSize.height)/2);
		
		// Making the dialog visible fires windowOpened, which starts the export thread.
		dialog.setVisible(true);
	}
	
	
	
	/**
	 * Called by the export thread after each written row. Example: 37 of 250 records gives
	 * 37/250*100 = 14.8, which rounds to 15, so the bar shows 15% and the label reads 37 records
	 * exported [out of 250] with locale grouping.
	 */
	private void setProgress() {
														
		Double progressPct = new Double(Math.round(((double)recordCount / (double)numberOfRecords) * 100));				
		int progress = progressPct.intValue();	
		
		// update progress bar and label
		progressBar.setValue(progress);
		progressBar.setString(progress+"%");
		
		NumberFormat numberFormat = NumberFormat.getInstance(); // thousands separator
		
		progressLabel.setText("    "+numberFormat.format(recordCount)+" records exported [out of "+numberFormat.format(numberOfRecords)+"]");
	}
	
	
	
	/**
	 * Hands the finished workbook to the desktop's default application for its file type through
	 * JDIC's Desktop.open; a failure there is shown in an error box rather than thrown.
	 */
	private void exportCompleted() {
		
		if (exportFile != null) {
		    try {
				Desktop.open(exportFile);	
			}
			catch (Exception ex) {
				JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
			}
		}
	}
	
	
	
	/**
	 * Builds the workbook away from the dialog. The fonts and styles are fields because
	 * setCellStyles creates styles that createFile later passes to the setCell helpers.
	 */
	class WriteFileThread extends Thread {
		
	    /**
	     * Cleared by cancel from the dialog's window events, and read by createFile before each
	     * product row and before opening the file.
	     */
	    private boolean keepRunning = true;
	    
	    /**
	     * The workbook, its single sheet, and the row currently being filled; row is reassigned
	     * for every new sheet row.
	     */
	    private XSSFWorkbook workBook = null;
	    private XSSFSheet workSheet = null;
	    private XSSFRow row = null;
		
	    private XSSFFont reportTitleFont = null;
	    private XSSFFont titleFont = null;
	    private XSSFFont normalFont = null;
	    private XSSFFont boldFont = null;
	    
	    private XSSFCellStyle reportTitleCenterStyle = null;
	    private XSSFCellStyle titleStyle = null;
	    private XSSFCellStyle titleCenterStyle = null;
	    private XSSFCellStyle normalStyle = null;
	    private XSSFCellStyle normalCenterStyle = null;
	    private XSSFCellStyle normalRightStyle = null;
	    private XSSFCellStyle boldRightStyle = null;
	    private XSSFCellStyle wrapStyle = null;
	    private XSSFCellStyle amountStyle = null;
	    private XSSFCellStyle volumeStyle = null;
	    private XSSFCellStyle numberStyle = null;
	    private XSSFCellStyle boldAmountStyle = null;
	    private XSSFCellStyle percentStyle = null;
	    
	    
		
		/**
		 * The dialog is disposed when createFile returns or fails. On any exception the
		 * message is also shown to the user in an error box.
		 */
		public void run() {
					    
		    try {
		        createFile();
		        dialog.dispose();
		    } 
		    catch (Exception e) {
			    System.out.println(e.getMessage());
			    dialog.dispose();
			    JOptionPane.showMessageDialog(Params.frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
			}
	    }
		
		
		
	    /**
	     * Only clears the flag: the loop notices it at the next product, and the workbook is still
	     * written to the file afterwards.
	     */
	    public void cancel() {
	    	
	    	keepRunning = false;
	    }
	    
	    
	    
	    /**
	     * Each setCell overload creates a new cell at the given column of the row, sets its value
	     * and style, and returns the cell. This one stores text as a rich-text string.
	     */
	    private XSSFCell setCell(XSSFRow row, short column, XSSFCellStyle style, String value) {
		    
		    XSSFCell cell = row.createCell(column);		    
	        cell.setCellValue(new XSSFRichTextString(value));
	        cell.setCellStyle(style);
		    
		    return cell;
	    }
	    
	    
	    
	    /**
	     * Int arguments such as bottles per case reach this overload by widening to float, so they
	     * are stored as numeric cells that numberStyle formats.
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
	     * Stores a formula instead of a plain value, so the cell shows the formula's result when
	     * the workbook is calculated.
	     */
	    private XSSFCell setCellFormula(XSSFRow row,  short column, XSSFCellStyle style, String formula) {
		    
		    XSSFCell cell = row.createCell(column);		    
		    cell.setCellFormula(formula);
	        cell.setCellStyle(style);
		    
		    return cell;
	    }
	    
		 
	    
	    /**
	     * Must run after the fonts are created, because each style takes one of the font fields.
	     * Every style has thin borders on all four sides; the styles differ in font, alignment,
	     * wrapping and number format. The amountFormat argument applies to amountStyle and
	     * boldAmountStyle, while the volume, number and percent patterns are fixed here.
	     */
	    private void setCellStyles(String amountFormat) {
	    	
	    	// Both objects come from the same workbook's format table; getFormat returns the index
	    	// of a pattern and adds the pattern if the table lacks it.
	    	XSSFDataFormat amntFormat = workBook.createDataFormat();
	    	XSSFDataFormat pctFormat = workBook.createDataFormat();
	    	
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
	    	
	    	volumeStyle = workBook.createCellStyle();
	    	volumeStyle.setFont(normalFont);
	    	// Four decimal places, so a bottle volume of 0.75 shows as 0.7500.
	    	volumeStyle.setDataFormat(amntFormat.getFormat("#,##0.0000"));
	    	volumeStyle.setBorderTop(CellStyle.BORDER_THIN);
	    	volumeStyle.setBorderBottom(CellStyle.BORDER_THIN);
	    	volumeStyle.setBorderLeft(CellStyle.BORDER_THIN);
	    	volumeStyle.setBorderRight(CellStyle.BORDER_THIN);
	    	volumeStyle.setVerticalAlignment(CellStyle.VERTICAL_TOP);
	    	
	    	numberStyle = workBook.createCellStyle();
	    	numberStyle.setFont(normalFont);
	    	numberStyle.setDataFormat(amntFormat.getFormat("#,##0"));
	    	numberStyle.setBorderTop(CellStyle.BORDER_THIN);
	    	numberStyle.setBorderBottom(CellStyle.BORDER_THIN);
	    	numberStyle.setBorderLeft(CellStyle.BORDER_THIN);
	    	numberStyle.setBorderRight(CellStyle.BORDER_THIN);
	    	numberStyle.setVerticalAlignment(CellStyle.VERTICAL_TOP);
	    	
	    	percentStyle = workBook.createCellStyle();
	    	percentStyle.setFont(normalFont);
	    	// The percent format multiplies by 100 for display, which is why createFile divides
	    	// ABV by 100 before writing it.
	    	percentStyle.setDataFormat(pctFormat.getFormat("0.00%"));
	    	percentStyle.setBorderTop(CellStyle.BORDER_THIN);
	    	percentStyle.setBorderBottom(CellStyle.BORDER_THIN);
	    	percentStyle.setBorderLeft(CellStyle.BORDER_THIN);
	    	percentStyle.setBorderRight(CellStyle.BORDER_THIN);
	    	percentStyle.setVerticalAlignment(CellStyle.VERTICAL_TOP);
	    }
	    
	    
	    
	    /**
	     * Runs the export in a fixed order: fonts, styles, a count query for the progress total,
	     * the title and header rows, one row per product, column widths, footer and print setup,
	     * and finally writing the file. Any SQLException is rethrown as a plain Exception with its
	     * state and code appended, which run() reports.
	     */
	    private void createFile() throws Exception {
		    
	    	// Nothing is written to this file until the end of the method; until then the workbook
	    	// exists only in memory.
	    	exportFile = Params.getReportFile("Primeline Products");			
		    workBook = new XSSFWorkbook();	   	
	    	workSheet = workBook.createSheet();
			    	    
			// Fonts must exist before setCellStyles runs, because each style takes one of these
			// font fields.
			reportTitleFont = workBook.createFont();
			reportTitleFont.setFontName("Calibri");
			reportTitleFont.setFontHeightInPoints((short)12);
			reportTitleFont.setBoldweight(XSSFFont.BOLDWEIGHT_BOLD);
			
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
			
			// Used for both amount styles: two decimals with thousands separators, so 1234.5 shows
			// as 1,234.50.
			String amountFormat = "#,##0.00";
			
			setCellStyles(amountFormat); 
						
			// count total number of records
			String query = " select count(*)"+
	                       " from   tblProduct"+
	                   	   " where  Inactive = 'F'";
			
			// The count fills numberOfRecords for setProgress; if the query returns no row, the
			// total stays at its starting value of 0.
			try {
			    ResultSet resultSet = Params.db_statement.executeQuery(query);
			    if (resultSet.next())
			    	numberOfRecords = resultSet.getInt(1);
			    
			    resultSet.close();
		    }
		    catch (SQLException ex) {
		    	// SQL errors are rethrown with the SQL state and the vendor error code appended.
		    	// run() closes the dialog and shows the message.
		    	throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());		
		    }
		    				
	    	// The report title goes in row 1, merged across columns 0 and 1, so row 0 stays blank;
	    	// the two increments leave row 2 blank and put the header in row 3.
	    	int rowId = 1;
			row = workSheet.createRow(rowId);
			workSheet.addMergedRegion(new CellRangeAddress(rowId, rowId, 0, 1));
		    setCell(row, (short)0, reportTitleCenterStyle, "Primeline Products");
			// The second cell of the merged region is also created and given the same style as the
			// first.
			setCell(row, (short)1, reportTitleCenterStyle, "");
	        rowId++;
		    rowId++;
			
		    row = workSheet.createRow(rowId);
		    
		    // The header labels must stay in the same column order as the setCell calls in the row
		    // loop below, since both write by column index.
		    setCell(row, (short)0, titleCenterStyle, "Description");		    
		    setCell(row, (short)1, titleCenterStyle, "Case Weight (Kg)");			
			setCell(row, (short)2, titleCenterStyle, "Code");
			setCell(row, (short)3, titleCenterStyle, "Bottles / Case");
			setCell(row, (short)4, titleCenterStyle, "Cases / Pallet");
			setCell(row, (short)5, titleCenterStyle, "Bottle Volume (Ltr)");
			setCell(row, (short)6, titleCenterStyle, "ABV (%)");
			setCell(row, (short)7, titleCenterStyle, "Case Barcode");
			setCell(row, (short)8, titleCenterStyle, "Bottle Barcode");
			setCell(row, (short)9, titleCenterStyle, "Commodity Code");
			setCell(row, (short)10, titleCenterStyle, "Case Height (cm)");
			setCell(row, (short)11, titleCenterStyle, "Case Width (cm)");
			setCell(row, (short)12, titleCenterStyle, "Case Depth (cm)");			
			setCell(row, (short)13, titleCenterStyle, "Bottle Height (cm)");
			setCell(row, (short)14, titleCenterStyle, "Bottle Width (cm)");
			setCell(row, (short)15, titleCenterStyle, "Bottle Depth (cm)");
			setCell(row, (short)16, titleCenterStyle, "Bottle Weight (Kg)");
			setCell(row, (short)17, titleCenterStyle, "Bottle Packaging Weight (g)");
			setCell(row, (short)18, titleCenterStyle, "Case Weight (Kg)");
			setCell(row, (short)19, titleCenterStyle, "Case Packaging Weight (g)");
			
			// Data rows start at row 4.
			rowId++;
		    			
			// Selects the same active products that the count query counted. Result columns are
			// read by position, so adding or reordering a selected column means renumbering the
			// getter calls below.
			query = " select tblProduct.ID,"+
		            "	     tblProduct.Description,"+			
		            "	     tblProduct.ProductCode,"+				
		            "	     tblProduct.BottlesPerCase,"+				
		            "	     tblProduct.CasesPerPalletOutbound,"+			
		            "	     tblProduct.VolumeOfLiquid,"+	
		            "	     tblProduct.AlcoholByVolume,"+					
		            "	     tblProduct.CaseBarcode,"+					
		            "	     tblProduct.BottleBarcode,"+					
		            "	     tblProduct.CommodityCode,"+
		            "	     tblProduct.CaseWeight,"+	
		            "	     tblProduct.CaseHeight,"+					
		            "	     tblProduct.CaseWidth,"+					
		            "	     tblProduct.CaseDepth,"+
		            "	     tblProduct.BottleWeight,"+
		            "	     tblProduct.BottleHeight,"+					
		            "	     tblProduct.BottleWidth,"+					
		            "	     tblProduct.BottleDepth,"+
		            "	     tblProduct.GlassWeightBottle,"+		             
				    "	     tblProduct.CardboardWeightBottle,"+		 
				    "	     tblProduct.MetalWeightBottle,"+		
				    "	     tblProduct.CorkWeightBottle,"+		
				    "	     tblProduct.PlasticWeightBottle,"+		
				    "	     tblProduct.WoodWeightBottle,"+		
				    "	     tblProduct.OtherWeightBottle,"+		
				    "	     tblProduct.OtherWeightBottle2,"+		             
				    "	     tblProduct.CardboardWeightCase,"+		
				    "	     tblProduct.PlasticWeightCase"+		             
	                " from   tblProduct"+
	                " where  Inactive = 'F'";
	                    
			try {
				ResultSet resultSet = Params.db_statement.executeQuery(query);
				
				while (resultSet.next()) {
				
					// getInt, getLong and getFloat return 0 for SQL NULL, so missing numbers
					// appear as 0 in the sheet, whereas getString keeps null.
					long productID = resultSet.getLong(1);
					String description = resultSet.getString(2);										
					String productCode = resultSet.getString(3);								
					int bottlesPerCase = resultSet.getInt(4);
					int casesPerPallet = resultSet.getInt(5);
					float volumeOfLiquid = resultSet.getFloat(6);
					float alcoholByVolume = resultSet.getFloat(7);					
					String caseBarcode = resultSet.getString(8);
					String bottleBarcode = resultSet.getString(9);					
					String commodityCode = resultSet.getString(10);
					float caseWeight = resultSet.getFloat(11);
					// Case and bottle dimensions are read as strings and written as centred text
					// cells, not as numbers.
					String caseHeight = resultSet.getString(12);					
					String caseWidth = resultSet.getString(13);								
					String caseDepth = resultSet.getString(14);
					float bottleWeight = resultSet.getFloat(15);
					String bottleHeight = resultSet.getString(16);					
					String bottleWidth = resultSet.getString(17);								
					String bottleDepth = resultSet.getString(18);
					float glassWeightBottle = resultSet.getFloat(19);
					float cardboardWeightBottle = resultSet.getFloat(20);					
					float metalWeightBottle = resultSet.getFloat(21);								
					float corkWeightBottle = resultSet.getFloat(22);
					float plasticWeightBottle = resultSet.getFloat(23);
					float woodWeightBottle = resultSet.getFloat(24);					
					float otherWeightBottle1 = resultSet.getFloat(25);								
					float otherWeightBottle2 = resultSet.getFloat(26);
					float cardboardWeightCase = resultSet.getFloat(27);
					float plasticWeightCase = resultSet.getFloat(28);					
					
					// remove leading and trailing spaces
					if (description != null)
						description = description.trim();
					if (productCode != null)
						productCode = productCode.trim();
					if (caseBarcode != null)
						caseBarcode = caseBarcode.trim();
					if (bottleBarcode != null)
						bottleBarcode = bottleBarcode.trim();
					if (commodityCode != null)
						commodityCode = commodityCode.trim();
				    if (caseHeight != null)
						caseHeight = caseHeight.trim();
					if (caseWidth != null)
						caseWidth = caseWidth.trim();
					if (caseDepth != null)
						caseDepth = caseDepth.trim();	
					if (bottleHeight != null)
						bottleHeight = bottleHeight.trim();
					if (bottleWidth != null)
						bottleWidth = bottleWidth.trim();
					if (bottleDepth != null)
						bottleDepth = bottleDepth.trim();	
					
					// The cancel flag is checked after a product is read but before it is written,
					// so a cancelled export ends without the current product.
					if (!keepRunning)
						break;
					
					row = workSheet.createRow(rowId);
					
					setCell(row, (short)0, wrapStyle, description);
					setCell(row, (short)1, amountStyle, caseWeight);
					setCell(row, (short)2, normalCenterStyle, productCode);
					setCell(row, (short)3, numberStyle, bottlesPerCase);
					setCell(row, (short)4, numberStyle, casesPerPallet);
					setCell(row, (short)5, volumeStyle, volumeOfLiquid);
					// ABV is stored as a fraction for the 0.00% format: a value of 40 becomes 0.4
					// and displays as 40.00%.
					setCell(row, (short)6, percentStyle, alcoholByVolume/100);
					setCell(row, (short)7, wrapStyle, caseBarcode);
					setCell(row, (short)8, wrapStyle, bottleBarcode);
					setCell(row, (short)9, wrapStyle, commodityCode);
					setCell(row, (short)10, normalCenterStyle, caseHeight);
					setCell(row, (short)11, normalCenterStyle, caseWidth);
					setCell(row, (short)12, normalCenterStyle, caseDepth);
					setCell(row, (short)13, normalCenterStyle, bottleHeight);
					setCell(row, (short)14, normalCenterStyle, bottleWidth);
					setCell(row, (short)15, normalCenterStyle, bottleDepth);
					setCell(row, (short)16, amountStyle, bottleWeight);
					// Bottle packaging weight is the sum of the eight material weights; for
					// example, 450 glass, 5 cork and 2 metal, with the rest 0, writes 457.
					setCell(row, (short)17, amountStyle, glassWeightBottle+cardboardWeightBottle+metalWeightBottle+
								                         corkWeightBottle+plasticWeightBottle+woodWeightBottle+
								                         otherWeightBottle1+otherWeightBottle2);
					setCell(row, (short)18, amountStyle, caseWeight);
					// Case packaging weight adds only cardboard and plastic, so 300 and 12 give
					// 312.
					setCell(row, (short)19, amountStyle, cardboardWeightCase+plasticWeightCase);
															
					rowId++;
					// recordCount counts only written rows, so after a cancel it stays below
					// numberOfRecords.
					recordCount++;
									
					setProgress();
					
					// Requests a 1 nanosecond pause after each row, which gives other threads,
					// such as the Swing event thread that repaints the progress bar, a chance to
					// run.
					sleep(0, 1);
				}
				
				// Also reached after a cancel, because break only leaves the loop.
				resultSet.close();		
		    }
		    catch (SQLException ex) {
		    	throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());		
		    }
		    catch (Exception e) {
		    	throw e;	
		    }
		    
		 // set column widths
			workSheet.setColumnWidth(0, 50*256);	
			workSheet.setColumnWidth(1, 10*256);	
			workSheet.setColumnWidth(2, 10*256);
			workSheet.setColumnWidth(3, 8*256);
			workSheet.setColumnWidth(4, 8*256);
			workSheet.setColumnWidth(5, 10*256);
			workSheet.setColumnWidth(6, 10*256);
			workSheet.setColumnWidth(7, 15*256);
			workSheet.setColumnWidth(8, 15*256);			
			workSheet.setColumnWidth(9, 15*256);
			workSheet.setColumnWidth(10, 10*256);
			workSheet.setColumnWidth(11, 10*256);
			workSheet.setColumnWidth(12, 10*256);
			workSheet.setColumnWidth(13, 10*256);
			workSheet.setColumnWidth(14, 10*256);	
			workSheet.setColumnWidth(15, 10*256);
			workSheet.setColumnWidth(16, 10*256);
			workSheet.setColumnWidth(17, 10*256);
			workSheet.setColumnWidth(18, 10*256);
			workSheet.setColumnWidth(19, 10*256);
		    				
			// The year comes from Params.getCurrentTime, read through a LightDateTimeField set up
			// with the application's date and time formats, and is placed in the left footer of
			// each printed page.
			LightDateTimeField now = new LightDateTimeField();
			
			now.setDisplayFormat(Params.dateTimeFormat, Params.dateDelimiter, Params.timeDelimiter, Params.dateTimeDBFormat);	
			now.setDateTime(Params.getCurrentTime());	
		
			int currentYear = now.getDateTime().get(Calendar.YEAR);
				
			workSheet.getFooter().setLeft("Copyright Acme Traders "+currentYear);
		    		
			// Gridlines are hidden on screen, and the thin borders of the cell styles draw the
			// grid instead.
			workSheet.setDisplayGridlines(false);
			workSheet.setMargin(Sheet.TopMargin, 0.1);
			workSheet.setMargin(Sheet.BottomMargin, 0.1);
			workSheet.setMargin(Sheet.LeftMargin, 0.1);
			workSheet.setMargin(Sheet.RightMargin, 0.1);
									
			// Printing fits the sheet to one page wide and up to 200 pages tall, landscape on A4,
			// so all 20 columns share one page width.
			workSheet.setAutobreaks(true);
			workSheet.setFitToPage(true);
			workSheet.getPrintSetup().setFitWidth((short)1);
			workSheet.getPrintSetup().setFitHeight((short)200);
			workSheet.getPrintSetup().setLandscape(true);	
			workSheet.getPrintSetup().setPaperSize(PrintSetup.A4_PAPERSIZE);
			// The arguments are sheet index, first and last column, and first and last row: column
			// 0 and rows 0 to 2 of sheet 0 repeat on every printed page.
			workBook.setRepeatingRowsAndColumns(0, 0, 0, 0, 2);
				    
			// This write also happens after a cancel, so a cancelled export still saves the rows
			// written so far.
			FileOutputStream fileOut = new FileOutputStream(exportFile.getPath());						
			workBook.write(fileOut);
			fileOut.close();
			
			// Only an export that was not cancelled is opened for the user.
			if (keepRunning)
				exportCompleted();
	    }	    
	}
}
