/*
 * Exports one sales order to an .xlsx workbook while a modal progress dialog shows how many item
 * rows have been written. The constructor counts the order's items so that progress can be shown
 * as a percentage. writeToFile opens the dialog, and the dialog's windowOpened handler starts a
 * WriteFileThread. That thread reads the order header and both addresses, lays out the header
 * blocks side by side by reusing rows, writes the item rows, totals and print settings, saves the
 * file and disposes the dialog. Results pass between the two threads through exportFile and the
 * volatile fileWritten and exportError fields; closing the dialog sets a flag that stops the item
 * loop, and then no file is written.
 */
package com.welrira.hsl;

import com.welrira.textfields.AmountFieldFormat;
import com.welrira.textfields.LightAmountField;
import com.welrira.textfields.LightDateField;
import com.welrira.textfields.LightDateTimeField;
import com.welrira.textfields.LightNumberField;
import com.welrira.utils.EscapeDialog;
import com.welrira.utils.StringManager;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.text.NumberFormat;
import java.util.Calendar;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.imageio.ImageIO;

import org.apache.poi.ss.usermodel.ClientAnchor;
import org.apache.poi.ss.usermodel.Drawing;
import org.apache.poi.ss.usermodel.Footer;
import org.apache.poi.ss.usermodel.Picture;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.util.IOUtils;
import org.apache.poi.xssf.usermodel.XSSFCell;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFCreationHelper;
import org.apache.poi.xssf.usermodel.XSSFFont;
import org.apache.poi.xssf.usermodel.XSSFPrintSetup;
import org.apache.poi.xssf.usermodel.XSSFRichTextString;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * Holds the order and address IDs chosen by the caller, plus the state shared between the calling
 * thread, which waits on the modal dialog, and the worker thread, which builds the workbook and
 * reports progress.
 */
public class ExportSalesOrderToExcel {
	private javax.swing.JFrame parentFrame;
	/**
	 * Key of the sales order; every query in this class filters on it.
	 */
	private long salesOrderID;
	/**
	 * Zero means "use the warehouse's own address"; any other value picks that address from
	 * tblWarehouseAddress, and the query also checks that the address belongs to the order's
	 * warehouse.
	 */
	private long warehouseAddressID;
	/**
	 * Zero means "use the customer's own address"; any other value picks that address from
	 * tblCustomerAddress, and the query also checks that the address belongs to the order's
	 * customer.
	 */
	private long customerAddressID;
	/**
	 * When true, the sheet uses the 11-column layout with Price and Total Price; when false, those
	 * columns are dropped, the duty columns move left, and columns 9 and 10 stay blank.
	 */
	private boolean printPrices;
	/**
	 * Item count from init(). It is the denominator of the progress percentage and stays 0 if the
	 * count query returns no row.
	 */
	private int numberOfRecords = 0;
	/**
	 * Incremented by the worker after each item row is written; it is the numerator of the
	 * progress percentage.
	 */
	private int recordCount = 0;
	private WriteFileThread writeFileThread = null;
	private EscapeDialog dialog;
	private javax.swing.JProgressBar progressBar;
	private javax.swing.JLabel progressLabel;
	/**
	 * Set by createFile from Params.getReportFile, reset to null when the export is cancelled, and
	 * read by writeToFile only after the dialog has closed.
	 */
	private File exportFile = null;
	/**
	 * Becomes true only when createFile returns a file. If it stays false, writeToFile returns
	 * null instead of a half-built exportFile.
	 */
	private volatile boolean fileWritten = false;
	/**
	 * The exception that ended the worker, if any. writeToFile rethrows it on the calling thread
	 * once the dialog has closed.
	 */
	private volatile Exception exportError = null;
	
	/**
	 * Counts the order's items at once, so a database failure reaches the caller before any dialog
	 * is shown.
	 */
	public ExportSalesOrderToExcel(javax.swing.JFrame parent, long salesOrderID, long warehouseAddressID, long customerAddressID, boolean printPrices) throws Exception {
		this.parentFrame = parent;
		this.salesOrderID = salesOrderID;
		this.warehouseAddressID = warehouseAddressID;
		this.customerAddressID = customerAddressID;
		this.printPrices = printPrices;
		
		// An exception from init() is rethrown unchanged.
		try {
			init();
		}
		catch(Exception e) {
			throw e;
		}
	}
	
	private void init() throws Exception {
		// count(*) over the order's item rows; it gives the total shown as "out of N" in the
		// progress label.
		String query = " select count(*)" +
			" from   tblSalesOrderItem" +
			" where  SalesOrderID = " + salesOrderID;
			
		try {
			// Every query in this class runs on the shared Params.db_statement3. Under JDBC,
			// running a statement again closes its open ResultSet, so each result set here is read
			// in full before the next query.
			java.sql.ResultSet resultSet = Params.db_statement3.executeQuery(query);
			
			if (resultSet.next()) {
				numberOfRecords = resultSet.getInt(1);
			}
			resultSet.close();
		}
		catch(java.sql.SQLException ex) {
			// Wraps the SQLException into a plain Exception whose message carries the driver
			// message, the SQL state in brackets and the vendor error code.
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}
	}
	
	/**
	 * Opens the modal progress dialog, which starts the export on a background thread. setVisible
	 * on a modal dialog blocks until the dialog is disposed, so exportFile is read only after the
	 * thread's run() has disposed it or the user has closed it.
	 */
	public File writeToFile() throws Exception {
		writeFileThread = new WriteFileThread();
		// The worker is started once the modal dialog has opened; the dialog blocks this thread.
		progressDialog();
		if (exportError != null) {
			throw exportError;
		}
		return fileWritten ? exportFile : null;
	}
	
	/**
	 * Builds the modal progress dialog, centres it on the screen and shows it. The call to
	 * setVisible at the end blocks the calling thread until the worker or the user closes the
	 * dialog.
	 */
	private void progressDialog() {
		dialog = new EscapeDialog(parentFrame, "Export Sales Order", true);
		dialog.addWindowListener(new java.awt.event.WindowAdapter() {
			// Starting the worker here, and not before setVisible, means run() cannot dispose the
			// dialog before it is on screen. A dispose that came first would leave setVisible
			// showing a dialog that nothing closes.
			public void windowOpened(java.awt.event.WindowEvent e) {
				writeFileThread.start();
			}
			
			// When the user closes the window, the worker is asked to stop. It notices at its next
			// item row, returns null, and no file is written.
			public void windowClosing(java.awt.event.WindowEvent e) {
				if (writeFileThread != null) {
					writeFileThread.cancel();
				}
			}
			
			// This also fires after run() disposes the dialog. At that point cancel() only sets a
			// flag that the finished thread no longer reads.
			public void windowClosed(java.awt.event.WindowEvent e) {
				if (writeFileThread != null) {
					writeFileThread.cancel();
				}
			}
		});
		
		// The first argument is the orientation (0 is horizontal), and the range runs from 0 to
		// 100, matching the whole-number percentage computed in setProgress.
		progressBar = new javax.swing.JProgressBar(0, 0, 100);
		progressBar.setPreferredSize(new Dimension(400, 25));
		// Makes the bar paint the "NN%" text that setProgress sets, instead of its default text.
		progressBar.setStringPainted(true);
		progressLabel = new javax.swing.JLabel(" ");
		// Plain weight so the label text is not shown in bold.
		progressLabel.setFont(progressLabel.getFont().deriveFont(java.awt.Font.PLAIN));
		progressLabel.setForeground(Color.black);
		
		javax.swing.JPanel progressPanel = new javax.swing.JPanel();
		progressPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT, 5, 5));
		progressPanel.add(progressBar);
		javax.swing.JPanel labelPanel = new javax.swing.JPanel();
		labelPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT, 0, 0));
		labelPanel.add(progressLabel);
		
		javax.swing.Box detailBox = javax.swing.Box.createVerticalBox();
		javax.swing.Box progressBox = javax.swing.Box.createHorizontalBox();
		javax.swing.Box labelBox = javax.swing.Box.createHorizontalBox();
		
		progressBox.add(progressPanel);
		labelBox.add(labelPanel);
		
		detailBox.add(progressBox);
		detailBox.add(javax.swing.Box.createVerticalStrut(10));
		detailBox.add(labelBox);
        
		// A centred FlowLayout with no gaps lets the dialog take the preferred size of detailBox
		// when it is packed.
		dialog.getContentPane().setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.CENTER, 0, 0));
		dialog.getContentPane().add(detailBox);
		dialog.pack();
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension dialogSize = dialog.getSize();
		
		// A dialog taller than the screen is sized to half the screen height, and a dialog wider
		// than the screen to the full screen width, but only for working out the position.
		// dialogSize is a copy, so the dialog itself is not resized.
		if (dialogSize.height > screenSize.height) {
			dialogSize.height = screenSize.height/2;
		}
		if (dialogSize.width > screenSize.width) {
			dialogSize.width = screenSize.width;
		}
		// Centres the dialog. For example, a 1920x1080 screen and a 420x80 dialog give a position
		// of (750, 500).
		dialog.setLocation((screenSize.width - dialogSize.width) / 2, (screenSize.height - dialogSize.height) / 2);
		dialog.setVisible(true);
	}
	
	/**
	 * Called by the worker after each item row. It turns recordCount/numberOfRecords into a
	 * rounded whole percentage for the bar and writes both counts, with digit grouping, into the
	 * label.
	 */
	private void setProgress() {
		// Example: 3 of 8 items gives 0.375 * 100 = 37.5, which Math.round turns into 38 and the
		// bar shows as "38%".
		Double progressPct = new Double(Math.round((double)recordCount/numberOfRecords * 100));
		int progress = progressPct.intValue();
		progressBar.setValue(progress);
		progressBar.setString(progress + "%");
		// Default-locale number format, so counts show grouping separators, for example 1234 as
		// "1,234" in an English locale.
		NumberFormat numberFormat = NumberFormat.getInstance();
		progressLabel.setText("    " + numberFormat.format(recordCount) +
			" records exported" +
			" [out of " + numberFormat.format(numberOfRecords) + "]");
	}
	
	/**
	 * Builds the whole workbook off the event thread. It disposes the dialog once it has
	 * finished, which releases writeToFile().
	 */
	class WriteFileThread extends Thread {
		/**
		 * Written by cancel() from the dialog's event thread and read by the item loop on this
		 * thread. volatile makes the change visible across the two threads.
		 */
		private volatile boolean keepRunning = true;
		/**
		 * The workbook, sheet and current row are created by createFile and shared with
		 * setCellStyles and writeLogoImage, so those helpers work only after createFile has built
		 * the workbook and sheet.
		 */
		private XSSFWorkbook workBook = null;
		private XSSFSheet workSheet = null;
		private XSSFRow row = null;
		/**
		 * Three fonts are created in createFile before setCellStyles runs; every style below
		 * refers to one of them.
		 */
		private XSSFFont titleFont = null;
		private XSSFFont normalFont = null;
		private XSSFFont boldFont = null;
		/**
		 * The title* and address* styles have wrap and top alignment but no borders, and are used
		 * in the header blocks. The styles from headingCenterStyle onward also have thin borders
		 * on all four sides, and are used in the item table and the totals.
		 */
		private XSSFCellStyle titleLeftStyle = null;
		private XSSFCellStyle titleLeftNormalStyle = null;
		private XSSFCellStyle addressStyle = null;
		private XSSFCellStyle addressTitleStyle = null;
		private XSSFCellStyle titleRightStyle = null;
		private XSSFCellStyle titleRightNormalStyle = null;
		private XSSFCellStyle headingCenterStyle = null;
		private XSSFCellStyle normalStyle = null;
		private XSSFCellStyle centerStyle = null;
		private XSSFCellStyle rightStyle = null;
		private XSSFCellStyle boldRightStyle = null;
		private XSSFCellStyle wrapStyle = null;
		/**
		 * The sheet's drawing patriarch, created on the first logo write and reused afterwards.
		 */
		private Drawing drawing;
		/**
		 * Guards both loading the logo resource and creating the drawing patriarch, so both happen
		 * only the first time writeLogoImage runs on this object.
		 */
		private Boolean drawingBegun = false;
		
		// Company details
		private String companyName = "Example Trading Ltd";
		private String companyAddress = "1 Example Road,\n" + "Exampleton,\n" + "AB1 2CD." + 
			"\n" + "United Kingdom";
		private String companyTelephone = "01632 960000";
		private String companyFax = "01632 960001";
		private String companyEmail = "orders@trading.example";
        
        // Sales Order details
		private String salesOrderNumber = "";
		private LightDateField orderPlacedDate = new LightDateField();
		private long warehouseID = 0;
		private String warehouseName = "";
		private String warehouseAddress = "";
		private String warehouseTelephone = "";
		private String warehouseFax = "";
		private String warehouseEmail = "";
		private long customerID = 0;
		private String customerName = "";
		private String customerAddress = "";
		private String customerTelephone = "";
		private String customerFax = "";
		private String customerEmail = "";
		private String customerReference = "";
		private String deliveryInstructions = "";
		private LightDateField bookedDeliveryDate = new LightDateField();
		/**
		 * Only the hour and minute of these two timestamps are used; they are formatted into
		 * earliestDelivery and latestDelivery.
		 */
		private LightDateTimeField earliestDeliveryTime = new LightDateTimeField();
		private LightDateTimeField latestDeliveryTime = new LightDateTimeField();
		/**
		 * Hold "HH:MM", or stay empty when the time is missing or exactly midnight.
		 */
		private String earliestDelivery = "";
		private String latestDelivery = "";
		/**
		 * These amounts come from the order header rather than from the item rows, except
		 * totalOrderCost, which the item loop adds up.
		 */
		private LightAmountField totalOrderPrice = new LightAmountField();
		private LightAmountField totalOrderCost = new LightAmountField();
		private LightAmountField totalOrderDuty = new LightAmountField();
		private LightAmountField customerDistributionCharge = new LightAmountField();
		private LightAmountField timedDeliveryCharge = new LightAmountField();
		/**
		 * Set only when the order's FreeOfCharge column holds "T".
		 */
		private boolean freeOfCharge = false;
		
		/**
		 * One format object shared by every amount field. Its "###,##0.00" pattern gives two
		 * decimals with digit grouping, and readSalesOrderData adds the order currency's symbol to
		 * it before any amount is written.
		 */
		private AmountFieldFormat amountFormat = new AmountFieldFormat("###,##0.00", '.',
			',', '-', true, "", false, false);
		
		/**
		 * Runs on the calling thread inside writeToFile, before the dialog opens. It applies the
		 * program-wide display formats from Params to the order-date field and the two
		 * delivery-time fields.
		 */
		WriteFileThread() {
			orderPlacedDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
			earliestDeliveryTime.setDisplayFormat(Params.dateTimeFormat, Params.dateDelimiter, Params.timeDelimiter, Params.dateTimeDBFormat);
			latestDeliveryTime.setDisplayFormat(Params.dateTimeFormat, Params.dateDelimiter, Params.timeDelimiter, Params.dateTimeDBFormat);
		}
		
		/**
		 * The dialog is disposed when createFile() finishes, whether or not it succeeds.
		 * Exceptions are printed and passed back to writeToFile().
		 */
		public void run() {
			try {
				// createFile returns null when the export was cancelled, so in that case
				// fileWritten stays false.
				if (createFile() != null) {
					fileWritten = true;
				}
				dialog.dispose();
			}
			catch(Exception e) {
				// The message is printed to standard output, and the exception is kept for
				// writeToFile to rethrow. The dialog is disposed on both paths so the blocked
				// caller always resumes.
				System.out.println(e.getMessage());
				exportError = e;
				dialog.dispose();
			}
		}
		
		/**
		 * Only sets a flag. The worker checks it before each item row and after the item loop, so
		 * a cancel during the header reads takes effect when the item loop is reached.
		 */
		public void cancel() {
			keepRunning = false;
		}
		
		/**
		 * Every cell written by this class is a text cell. Amounts, counts and dates are stored as
		 * formatted strings such as "1,234.50", not as numeric values. Filler calls with "" give
		 * every cell of a merged range the same style, so that range's borders are drawn across
		 * all of its cells.
		 */
		private XSSFCell setCell(XSSFRow row, short column, XSSFCellStyle style, String value) {
			XSSFCell cell = row.createCell(column);
			
			cell.setCellValue(new XSSFRichTextString(value));
			cell.setCellStyle(style);
			return cell;
		}
		
		/**
		 * Must run after the three fonts exist and before the first setCell. It creates each style
		 * once, and every cell in the sheet shares one of these objects.
		 */
		private void setCellStyles() {
			titleLeftStyle =  workBook.createCellStyle();
			titleLeftStyle.setFont(titleFont);
			titleLeftStyle.setWrapText(true);
			titleLeftStyle.setAlignment(XSSFCellStyle.ALIGN_LEFT);
			titleLeftStyle.setVerticalAlignment(XSSFCellStyle.VERTICAL_TOP);
				
			titleLeftNormalStyle =  workBook.createCellStyle();
			titleLeftNormalStyle.setFont(normalFont);
			titleLeftNormalStyle.setWrapText(true);
			titleLeftNormalStyle.setAlignment(XSSFCellStyle.ALIGN_LEFT);
			titleLeftNormalStyle.setVerticalAlignment(XSSFCellStyle.VERTICAL_TOP);
				
			addressTitleStyle =  workBook.createCellStyle();
			addressTitleStyle.setFont(titleFont);
			addressTitleStyle.setWrapText(true);
			addressTitleStyle.setAlignment(XSSFCellStyle.ALIGN_LEFT);
			addressTitleStyle.setVerticalAlignment(XSSFCellStyle.VERTICAL_TOP);
			
			addressStyle =  workBook.createCellStyle();
			addressStyle.setFont(normalFont);
			addressStyle.setWrapText(true);
			addressStyle.setAlignment(XSSFCellStyle.ALIGN_LEFT);
			addressStyle.setVerticalAlignment(XSSFCellStyle.VERTICAL_TOP);
				
			titleRightStyle =  workBook.createCellStyle();
			titleRightStyle.setFont(titleFont);
			titleRightStyle.setWrapText(true);
			titleRightStyle.setAlignment(XSSFCellStyle.ALIGN_RIGHT);
			titleRightStyle.setVerticalAlignment(XSSFCellStyle.VERTICAL_TOP);
				
			titleRightNormalStyle =  workBook.createCellStyle();
			titleRightNormalStyle.setFont(normalFont);
			titleRightNormalStyle.setWrapText(true);
			titleRightNormalStyle.setAlignment(XSSFCellStyle.ALIGN_RIGHT);
			titleRightNormalStyle.setVerticalAlignment(XSSFCellStyle.VERTICAL_TOP);
				
			// Bordered, bold and centred; used for the column heading row.
			headingCenterStyle = workBook.createCellStyle();
			headingCenterStyle.setFont(titleFont);
			headingCenterStyle.setWrapText(true);
			headingCenterStyle.setBorderTop(XSSFCellStyle.BORDER_THIN);
			headingCenterStyle.setBorderBottom(XSSFCellStyle.BORDER_THIN);
			headingCenterStyle.setBorderLeft(XSSFCellStyle.BORDER_THIN);
			headingCenterStyle.setBorderRight(XSSFCellStyle.BORDER_THIN);
			headingCenterStyle.setAlignment(XSSFCellStyle.ALIGN_CENTER);
			headingCenterStyle.setVerticalAlignment(XSSFCellStyle.VERTICAL_TOP);
				
			// Bordered, normal weight, with default horizontal alignment.
			normalStyle = workBook.createCellStyle();
			normalStyle.setFont(normalFont);
			normalStyle.setBorderTop(XSSFCellStyle.BORDER_THIN);
			normalStyle.setBorderBottom(XSSFCellStyle.BORDER_THIN);
			normalStyle.setBorderLeft(XSSFCellStyle.BORDER_THIN);
			normalStyle.setBorderRight(XSSFCellStyle.BORDER_THIN);
			normalStyle.setVerticalAlignment(XSSFCellStyle.VERTICAL_TOP);
				
			centerStyle = workBook.createCellStyle();
			centerStyle.setFont(normalFont);
			centerStyle.setBorderTop(XSSFCellStyle.BORDER_THIN);
			centerStyle.setBorderBottom(XSSFCellStyle.BORDER_THIN);
			centerStyle.setBorderLeft(XSSFCellStyle.BORDER_THIN);
			centerStyle.setBorderRight(XSSFCellStyle.BORDER_THIN);
			centerStyle.setAlignment(XSSFCellStyle.ALIGN_CENTER);
			centerStyle.setVerticalAlignment(XSSFCellStyle.VERTICAL_TOP);
				
			rightStyle = workBook.createCellStyle();
			rightStyle.setFont(normalFont);
			rightStyle.setBorderTop(XSSFCellStyle.BORDER_THIN);
			rightStyle.setBorderBottom(XSSFCellStyle.BORDER_THIN);
			rightStyle.setBorderLeft(XSSFCellStyle.BORDER_THIN);
			rightStyle.setBorderRight(XSSFCellStyle.BORDER_THIN);
			rightStyle.setAlignment(XSSFCellStyle.ALIGN_RIGHT);
			rightStyle.setVerticalAlignment(XSSFCellStyle.VERTICAL_TOP);
				
			// Bordered, bold and right-aligned; used for the labels and values in the totals rows.
			boldRightStyle = workBook.createCellStyle();
			boldRightStyle.setFont(boldFont);
			boldRightStyle.setBorderTop(XSSFCellStyle.BORDER_THIN);
			boldRightStyle.setBorderBottom(XSSFCellStyle.BORDER_THIN);
			boldRightStyle.setBorderLeft(XSSFCellStyle.BORDER_THIN);
			boldRightStyle.setBorderRight(XSSFCellStyle.BORDER_THIN);
			boldRightStyle.setAlignment(XSSFCellStyle.ALIGN_RIGHT);
			boldRightStyle.setVerticalAlignment(XSSFCellStyle.VERTICAL_TOP);
			
			// Bordered and wrapping, so long product descriptions in the merged Name columns break
			// over several lines.
			wrapStyle = workBook.createCellStyle();
			wrapStyle.setFont(normalFont);
			wrapStyle.setWrapText(true);
			wrapStyle.setBorderTop(XSSFCellStyle.BORDER_THIN);
			wrapStyle.setBorderBottom(XSSFCellStyle.BORDER_THIN);
			wrapStyle.setBorderLeft(XSSFCellStyle.BORDER_THIN);
			wrapStyle.setBorderRight(XSSFCellStyle.BORDER_THIN);
			wrapStyle.setVerticalAlignment(XSSFCellStyle.VERTICAL_TOP);
		}
		
		/**
		 * Copies a w-by-h area of an AWT Image into an RGB BufferedImage, pixel by pixel, and
		 * saves it as a JPEG file at absoluteFileName. It returns without writing anything if the
		 * pixel grab is interrupted or aborted.
		 */
		private void encode(Image img, int x, int y, int w, int h, String absoluteFileName) throws Exception {
			// The pixels are stored in row-major order with scan width w, so pixel (i, j) is at
			// index j * w + i. For example, in a 100-pixel-wide image, pixel (3, 2) is at index
			// 203.
			int[] pixels = new int[w * h];
			java.awt.image.PixelGrabber pg = new java.awt.image.PixelGrabber(img, x, y, w, h, pixels, 0, w);
			
			try {
				// Blocks until the image producer has delivered all of the requested pixels.
				pg.grabPixels();
			}
			catch(InterruptedException e) {
				System.err.println("interrupted waiting for pixels!");
				return;
			}
			// The ABORT bit means the pixels were not delivered, so nothing usable can be written.
			if ((pg.getStatus() & java.awt.image.ImageObserver.ABORT) != 0) {
				System.err.println("image fetch aborted or errored");
				return;
			}
			// TYPE_INT_RGB has no alpha channel, which suits the JPEG format written below.
			java.awt.image.BufferedImage bimg = new java.awt.image.BufferedImage(w, h, java.awt.image.BufferedImage.TYPE_INT_RGB);
			for (int j = 0; j < h; j++) {
				for (int i = 0; i < w; i++) {
					bimg.setRGB(x + i, y + j, pixels[j * w + i]);
				}
			}
			File file = new File(absoluteFileName);
			// ImageIO writes the JPEG to the temporary logo file, which writeLogoImage reads back
			// into the workbook.
			ImageIO.write(bimg, "jpg", file);
		}
		
		/**
		 * Places the logo picture near the top left of the sheet. The first time it runs, it loads
		 * the image resource, re-encodes it to a temporary JPEG, and creates the drawing
		 * patriarch. It then adds the bytes to the workbook and anchors a picture scaled to 30%.
		 */
		private void writeLogoImage() {
			try{
				// A new temporary file is created on every call and added to Params.tempFiles,
				// along with the program's other temporary files.
				File companyLogoFile = File.createTempFile("companyLogo", ".jpg");
				Params.tempFiles.addElement(companyLogoFile);

				if (!drawingBegun){
					URL companyLogoURL = Images.class.getResource("Images/companyLogo.jpg");
					
					// A different logo resource is used when Params.location is 1.
					if (Params.location == 1) {
						companyLogoURL = Images.class.getResource("Images/companyLogoIRE.jpg");
					}
					Image companyLogoImage = Toolkit.getDefaultToolkit().getImage(companyLogoURL);
					// Waits until the image is fully loaded. Until then, Image.getWidth(null) and
					// getHeight(null) return -1, which would give encode a negative size.
					MediaTracker mt = new MediaTracker(Params.frame);
					mt.addImage(companyLogoImage, 0);
					
					try { 
						mt.waitForID(0);
					} 
					catch(InterruptedException ie) { 
						ie.printStackTrace(); 
					}
					encode(companyLogoImage, 0, 0, companyLogoImage.getWidth(null),
						companyLogoImage.getHeight(null), companyLogoFile.getPath());
				}
				InputStream is = new FileInputStream(companyLogoFile);
				byte[] bytes = IOUtils.toByteArray(is);
				// addPicture stores the JPEG bytes in the workbook and returns the index that
				// createPicture needs.
				int pictureIdx = workBook.addPicture(bytes, XSSFWorkbook.PICTURE_TYPE_JPEG);
				is.close();

				XSSFCreationHelper creationHelper = workBook.getCreationHelper();
				
				// The patriarch is created only once, and later pictures reuse it.
				if (!drawingBegun) {
					drawing = workSheet.createDrawingPatriarch();
					drawingBegun = true;
				}
				// With only the top-left corner set, the anchor's column is 0 and its row is 2,
				// the first company-details row, to the left of the company name in column 2.
				ClientAnchor anchor = creationHelper.createClientAnchor();
				anchor.setCol1(0);
				anchor.setRow1(2);
				Picture pict = drawing.createPicture(anchor, pictureIdx);
				
				// Scales the picture to 30% of its natural size. In POI, resize needs the picture
				// to be anchored first.
				pict.resize(0.3);
			}
			catch(Exception e) {
				e.printStackTrace();
			}
		}
		
		/**
		 * Loads the order header, then the warehouse address, then the customer address into the
		 * thread's fields, in three sequential queries. The address queries use warehouseID and
		 * customerID from the first query, so that query must come first.
		 */
		private void readSalesOrderData() throws Exception {
			// The left joins keep the order row even when its warehouse, customer or currency is
			// missing; the columns from the missing table then come back null or 0.
			String query = " select tblSalesOrder.SalesOrderNumber," +
				"        tblSalesOrder.OrderPlacedDate," +
				"        tblWarehouse.ID," +
				"        tblWarehouse.Name," +
				"        tblCustomer.ID," +
				"        tblCustomer.TradingName," +
				"        tblSalesOrder.CustomerReference," +
				"        tblSalesOrder.DeliveryInstructions," +
				"        tblSalesOrder.BookedDeliveryDate," +
				"        tblSalesOrder.EarliestDeliveryTime," +
				"        tblSalesOrder.LatestDeliveryTime," +
				"        tblSalesOrder.TotalOrderPrice," +
				"        tblSalesOrder.TotalOrderDuty," +
				"        tblSalesOrder.CustomerDistributionCharge," +
				"        tblSalesOrder.TimedDeliveryCharge," +
				"        tblCurrency.Symbol," +
				"        tblSalesOrder.FreeOfCharge" +
				" from   ((tblSalesOrder left join tblWarehouse on" +
				"     tblWarehouse.ID = tblSalesOrder.WarehouseID) left join tblCustomer on" +
				"     tblCustomer.ID = tblSalesOrder.CustomerID) left join tblCurrency on" +
				"     tblCurrency.ID = tblCustomer.SalesOrderCurrencyID" +
				" where  tblSalesOrder.ID = " + salesOrderID;
				
			try {
				java.sql.ResultSet resultSet = Params.db_statement3.executeQuery(query);
				
				// At most one row is read. If the ID has no order, every field keeps its default.
				if (resultSet.next()) {
					salesOrderNumber						= resultSet.getString(1);
					orderPlacedDate.setDate(resultSet.getDate(2));
					warehouseID								= resultSet.getLong(3);
					warehouseName							= resultSet.getString(4);
					customerID								= resultSet.getLong(5);
					customerName							= resultSet.getString(6);
					customerReference						= resultSet.getString(7);
					deliveryInstructions					= resultSet.getString(8);
					bookedDeliveryDate.setDate(resultSet.getDate(9));
					earliestDeliveryTime.setDateTime(resultSet.getTimestamp(10));
					latestDeliveryTime.setDateTime(resultSet.getTimestamp(11));
					// getFloat reads these header amounts in single precision, while the item loop
					// reads its amounts with getDouble.
					totalOrderPrice.setAmount(resultSet.getFloat(12));
					totalOrderDuty.setAmount(resultSet.getFloat(13));
					customerDistributionCharge.setAmount(resultSet.getFloat(14));
					timedDeliveryCharge.setAmount(resultSet.getFloat(15));
					String currencySymbol = resultSet.getString(16);
					String freeOfChargeStr = resultSet.getString(17);
					
					if (salesOrderNumber != null) {
						salesOrderNumber = salesOrderNumber.trim();
					}
					if (warehouseName != null) {
						warehouseName = warehouseName.trim();
					}
					if (customerName != null) {
						customerName = customerName.trim();
					}
					if (customerReference != null) {
						customerReference = customerReference.trim();
					}
					// deliveryInstructions must not be null, because createFile passes it to a
					// StringTokenizer, which throws on a null string.
					if (deliveryInstructions != null) {
						deliveryInstructions = deliveryInstructions.trim();
					}
					else {
						deliveryInstructions = "";
					}
					// The time is built from the hour and minute with zero padding. For example,
					// 9:05 gives "09" + ":" + "05", which is "09:05".
					if (earliestDeliveryTime.getDateTime() != null) {
						earliestDelivery = StringManager.padStringLeft("" + earliestDeliveryTime.getDateTime().get(Calendar.HOUR_OF_DAY), 2, '0') + 
							":" + StringManager.padStringLeft("" + earliestDeliveryTime.getDateTime().get(Calendar.MINUTE), 2, '0');
							
						// A time of exactly midnight is treated as "no time given" and shown as a
						// blank cell.
						if (earliestDelivery.equals("00:00")) {
							earliestDelivery = "";
						}
					}
					if (latestDeliveryTime.getDateTime() != null) {
						latestDelivery = StringManager.padStringLeft("" + latestDeliveryTime.getDateTime().get(Calendar.HOUR_OF_DAY), 2, '0') + 
							":" + StringManager.padStringLeft("" + latestDeliveryTime.getDateTime().get(Calendar.MINUTE), 2, '0');
							
						if (latestDelivery.equals("00:00")) {
							latestDelivery = "";
						}
					}
					// A null symbol becomes "", so the shared format gets an empty symbol rather
					// than null.
					if (currencySymbol != null) {
						currencySymbol = currencySymbol.trim();
					}
					else {
						currencySymbol = "";
					}
					// Every amount field holds this same format object, so the symbol set here
					// applies to all amounts written later, the item amounts included.
					amountFormat.setCurrencySymbol(currencySymbol);
					amountFormat.setShowCurrencySymbol(true);
					totalOrderPrice.setAmountFormat(amountFormat);
					totalOrderCost.setAmountFormat(amountFormat);
					totalOrderDuty.setAmountFormat(amountFormat);
					customerDistributionCharge.setAmountFormat(amountFormat);
					timedDeliveryCharge.setAmountFormat(amountFormat);
					
					// Only the exact string "T" sets freeOfCharge; any other value, or null,
					// leaves it false.
					if (freeOfChargeStr != null && freeOfChargeStr.equals("T")) {
						freeOfCharge = true;
					}
				}
				resultSet.close();
			}
			catch(java.sql.SQLException ex) {
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}
			// A chosen address must both exist and be linked to the order's warehouse. If it is
			// not linked, the query returns no row and warehouseAddress stays "".
			if (warehouseAddressID != 0) {
				query = " select tblAddress.Line1," +
					"        tblAddress.Line2," +
					"        tblAddress.Line3," +
					"        tblAddress.Town," +
					"        tblAddress.County," +
					"        tblAddress.Postcode," +
					"        tblAddress.Country," +
					"        tblWarehouseAddress.Telephone," +
					"        tblWarehouseAddress.Fax," +
					"        tblWarehouseAddress.EmailAddress" +
					" from   tblAddress left join tblWarehouseAddress on" +
					"     tblWarehouseAddress.AddressID = tblAddress.ID" +
					" where  tblWarehouseAddress.WarehouseID = " + warehouseID +
					" and    tblAddress.ID = " + warehouseAddressID;
			}
			else {
				// Uses the single address stored on the warehouse itself, along with the
				// warehouse's own telephone, fax and email.
				query = " select tblAddress.Line1," +
					"        tblAddress.Line2," +
					"        tblAddress.Line3," +
					"        tblAddress.Town," +
					"        tblAddress.County," +
					"        tblAddress.Postcode," +
					"        tblAddress.Country," +
					"        tblWarehouse.Telephone," +
					"        tblWarehouse.Fax," +
					"        tblWarehouse.EmailAddress" +
					" from   tblAddress left join tblWarehouse on" +
					"     tblWarehouse.AddressID = tblAddress.ID" +
					" where  tblWarehouse.ID = " + warehouseID;
			}
			try {
				java.sql.ResultSet resultSet = Params.db_statement3.executeQuery(query);
				
				// With no row, the address and contact fields keep their defaults, and blank cells
				// are written in their place.
				if (resultSet.next()) {
					String line1			= resultSet.getString(1);
					String line2			= resultSet.getString(2);
					String line3			= resultSet.getString(3);
					String town				= resultSet.getString(4);
					String county			= resultSet.getString(5);
					String postcode			= resultSet.getString(6);
					String country			= resultSet.getString(7);
					warehouseTelephone		= resultSet.getString(8);
					warehouseFax			= resultSet.getString(9);
					warehouseEmail			= resultSet.getString(10);
					
					if (line1 != null) {
						line1 = line1.trim();
					}
					if (line2 != null) {
						line2 = line2.trim();
					}
					if (line3 != null) {
						line3 = line3.trim();
					}
					if (town != null) {
						town = town.trim();
					}
					if (county != null) {
						county = county.trim();
					}
					if (postcode != null) {
						postcode = postcode.trim();
					}
					if (country != null) {
						country = country.trim();
					}
					if (warehouseTelephone != null) {
						warehouseTelephone = warehouseTelephone.trim();
					}
					if (warehouseFax != null) {
						warehouseFax = warehouseFax.trim();
					}
					if (warehouseEmail != null) {
						warehouseEmail = warehouseEmail.trim();
					}
					// The address parts are joined into one multi-line string by
					// Params.formatMultilineAddress. createFile splits it on "\n" to set the
					// height of the row it goes in.
					warehouseAddress = Params.formatMultilineAddress(line1, line2, line3, town,
						county, postcode, country);
				}
				resultSet.close();
			}
			catch(java.sql.SQLException ex) {
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}
			// Same choice as for the warehouse. A chosen address must belong to the order's
			// customer, or the query returns no row.
			if (customerAddressID != 0) {
				query = " select tblAddress.Line1," +
					"        tblAddress.Line2," +
					"        tblAddress.Line3," +
					"        tblAddress.Town," +
					"        tblAddress.County," +
					"        tblAddress.Postcode," +
					"        tblAddress.Country," +
					"        tblCustomerAddress.Telephone," +
					"        tblCustomerAddress.Fax," +
					"        tblCustomerAddress.EmailAddress" +
					" from   tblAddress left join tblCustomerAddress on" +
					"     tblCustomerAddress.AddressID = tblAddress.ID" +
					" where  tblCustomerAddress.CustomerID = " + customerID +
					" and    tblAddress.ID = " + customerAddressID;
			}
			else {
				query = " select tblAddress.Line1," +
					"        tblAddress.Line2," +
					"        tblAddress.Line3," +
					"        tblAddress.Town," +
					"        tblAddress.County," +
					"        tblAddress.Postcode," +
					"        tblAddress.Country," +
					"        tblCustomer.Telephone," +
					"        tblCustomer.Fax," +
					"        tblCustomer.EmailAddress" +
					" from   tblAddress left join tblCustomer on" +
					"     tblCustomer.AddressID = tblAddress.ID" +
					" where  tblCustomer.ID = " + customerID;
			}
			try {
				java.sql.ResultSet resultSet = Params.db_statement3.executeQuery(query);
				
				if (resultSet.next()) {
					String line1			= resultSet.getString(1);
					String line2			= resultSet.getString(2);
					String line3			= resultSet.getString(3);
					String town				= resultSet.getString(4);
					String county			= resultSet.getString(5);
					String postcode			= resultSet.getString(6);
					String country			= resultSet.getString(7);
					customerTelephone		= resultSet.getString(8);
					customerFax				= resultSet.getString(9);
					customerEmail			= resultSet.getString(10);
					
					if (line1 != null) {
						line1 = line1.trim();
					}
					if (line2 != null) {
						line2 = line2.trim();
					}
					if (line3 != null) {
						line3 = line3.trim();
					}
					if (town != null) {
						town = town.trim();
					}
					if (county != null) {
						county = county.trim();
					}
					if (postcode != null) {
						postcode = postcode.trim();
					}
					if (country != null) {
						country = country.trim();
					}
					if (customerTelephone != null) {
						customerTelephone = customerTelephone.trim();
					}
					if (customerFax != null) {
						customerFax = customerFax.trim();
					}
					if (customerEmail != null) {
						customerEmail = customerEmail.trim();
					}
					// Becomes the text of the "Address:" cell in the customer block, and its line
					// count sets that row's height.
					customerAddress = Params.formatMultilineAddress(line1, line2, line3, town,
						county, postcode, country);
				}
				resultSet.close();
			}
			catch(java.sql.SQLException ex) {
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}
		}
		
		/**
		 * Builds the whole sheet from top to bottom, with rowId as the next free row. Row 0 holds
		 * the title; rows 2–6 hold the company block on the left and the warehouse block on the
		 * right; after a blank row come the customer block and, on the same rows, the delivery
		 * block; then come the column headings, the item rows and the totals. It returns null if
		 * cancelled, and otherwise the written file.
		 */
		private File createFile() throws Exception {
			// Read Sales Order data and set header details and variables
			readSalesOrderData();
			
			// Initialise and write to file
			int rowId = 0;
			int noColumns = 0;
			// The report file's name is derived from the order number, so the order header must be
			// read before this line.
			exportFile = Params.getReportFile("Sales Order " + salesOrderNumber);
			workBook = new XSSFWorkbook();
			workSheet = workBook.createSheet();
			titleFont = workBook.createFont();
			normalFont = workBook.createFont();
			boldFont = workBook.createFont();
			
			// Three 8-point fonts in the same face, two of them bold: titleFont for labels and
			// headings, normalFont for values, and boldFont for totals.
			titleFont.setFontName("Tahoma");
			titleFont.setFontHeightInPoints((short)8);
			titleFont.setBoldweight(XSSFFont.BOLDWEIGHT_BOLD);
			normalFont.setFontName("Tahoma");
			normalFont.setFontHeightInPoints((short)8);
			boldFont.setFontName("Tahoma");
			boldFont.setFontHeightInPoints((short)8);
			boldFont.setBoldweight(XSSFFont.BOLDWEIGHT_BOLD);
			// The styles refer to the three fonts, so they can only be built now that the fonts
			// are set up.
			setCellStyles();
			
			//====================== HEADER ======================
			row = workSheet.createRow(rowId);
			// Three merged areas: the order number spans columns 0–3, columns 4–5 are empty, and
			// the date spans columns 6–10 and is right-aligned.
			workSheet.addMergedRegion(new CellRangeAddress(rowId, rowId, 0, 3));
			workSheet.addMergedRegion(new CellRangeAddress(rowId, rowId, 4, 5));
			workSheet.addMergedRegion(new CellRangeAddress(rowId, rowId, 6, 10));
			setCell(row, (short)0, titleLeftStyle, "Sales Order No.: " + salesOrderNumber);
			// Filler cells give every cell in the merged areas a style.
			setCell(row, (short)4, titleLeftStyle, "");
			setCell(row, (short)1, titleLeftStyle, "");
			setCell(row, (short)2, titleLeftStyle, "");
			setCell(row, (short)3, titleLeftStyle, "");
			setCell(row, (short)5, titleLeftStyle, "");
			setCell(row, (short)6, titleRightStyle, "Date: " + orderPlacedDate.getText());
			setCell(row, (short)7, titleLeftStyle, "");
			setCell(row, (short)8, titleLeftStyle, "");
			setCell(row, (short)9, titleLeftStyle, "");
			setCell(row, (short)10, titleLeftStyle, "");
			rowId++;
			// Skipping a row leaves row 1 empty between the title and the company block.
			rowId++;
			
			// The logo anchors at row 2, column 0, which the company block below leaves empty for
			// it.
			writeLogoImage();
			
			//====================== COMPANY DETAILS ======================
			Vector<XSSFRow> rows = new Vector<XSSFRow>();
			// Each block sets lastHeaderRowId to the row after its own last row. The block placed
			// on its rows moves rowId on to at least that row, so the next section never overlaps
			// whichever of the two blocks is taller.
			int lastHeaderRowId = rowId;
			int addressLines = 0;
			
			row = workSheet.createRow(rowId);
			// The company value spans columns 2–3, and the warehouse value that will be written in
			// column 8 spans columns 8–10.
			workSheet.addMergedRegion(new CellRangeAddress(rowId, rowId, 2, 3));
			workSheet.addMergedRegion(new CellRangeAddress(rowId, rowId, 8, 10));
			setCell(row, (short)0, titleLeftNormalStyle, "");
			setCell(row, (short)1, titleLeftStyle, "");
			setCell(row, (short)2, titleLeftNormalStyle, companyName);
			setCell(row, (short)3, titleLeftNormalStyle, "");
			rows.addElement(row);
			rowId++;
			
			// StringTokenizer skips empty tokens, so "a\n\nb" counts as 2 lines, not 3.
			int addressLine = 0;
			StringTokenizer t = new StringTokenizer(companyAddress, "\n");
				
			while (t.hasMoreTokens()) {
				t.nextToken();
				addressLine++;
			}
			addressLines = addressLine;
			row = workSheet.createRow(rowId);
			// Row heights are in twips, 1/20 of a point, so each address line gets 255 twips,
			// about 12.75 points. The four-line company address gives a height of 1020.
			row.setHeight((short)(addressLines*255));
			workSheet.addMergedRegion(new CellRangeAddress(rowId, rowId, 2, 3));
			workSheet.addMergedRegion(new CellRangeAddress(rowId, rowId, 8, 10));
			setCell(row, (short)0, titleLeftNormalStyle, "");
			setCell(row, (short)1, titleLeftStyle, "");
			setCell(row, (short)2, titleLeftNormalStyle, companyAddress);
			setCell(row, (short)3, titleLeftNormalStyle, "");
			rows.addElement(row);
			rowId++;
			row = workSheet.createRow(rowId);
			workSheet.addMergedRegion(new CellRangeAddress(rowId, rowId, 2, 3));
			workSheet.addMergedRegion(new CellRangeAddress(rowId, rowId, 8, 10));
			setCell(row, (short)0, titleLeftStyle, "Telephone:");
			setCell(row, (short)1, titleLeftStyle, "");
			setCell(row, (short)2, titleLeftNormalStyle, companyTelephone);
			setCell(row, (short)3, titleLeftNormalStyle, "");
			rows.addElement(row);
			rowId++;
			row = workSheet.createRow(rowId);
			workSheet.addMergedRegion(new CellRangeAddress(rowId, rowId, 2, 3));
			workSheet.addMergedRegion(new CellRangeAddress(rowId, rowId, 8, 10));
			setCell(row, (short)0, titleLeftStyle, "Fax:");
			setCell(row, (short)1, titleLeftStyle, "");
			setCell(row, (short)2, titleLeftNormalStyle, companyFax);
			setCell(row, (short)3, titleLeftNormalStyle, "");
			rows.addElement(row);
			rowId++;
			row = workSheet.createRow(rowId);
			workSheet.addMergedRegion(new CellRangeAddress(rowId, rowId, 2, 3));
			workSheet.addMergedRegion(new CellRangeAddress(rowId, rowId, 8, 10));
			setCell(row, (short)0, titleLeftStyle, "Email:");
			setCell(row, (short)1, titleLeftStyle, "");
			setCell(row, (short)2, titleLeftNormalStyle, companyEmail);
			setCell(row, (short)3, titleLeftNormalStyle, "");
			rows.addElement(row);
			rowId++;
			// Five company rows were written from row 2, so the row after the block is 7.
			lastHeaderRowId = rowId;
			int rowsIndex = 0;
			
			//====================== WAREHOUSE DETAILS ======================
			noColumns = 7;
			
			// The same pattern repeats for each block line: reuse the next row of the block on the
			// left if there is one, or else create a new row below. Each block here has five
			// lines, so every warehouse line lands on a company row.
			if (rowsIndex >= rows.size()) {
			
				row = workSheet.createRow(rowId);
				rowId++;
			}
			else {
				row = rows.elementAt(rowsIndex);
				rowsIndex++;
			}
			setCell(row, (short)noColumns++, titleLeftStyle, "To:");
			setCell(row, (short)noColumns++, titleLeftNormalStyle, warehouseName);
			setCell(row, (short)noColumns++, titleLeftNormalStyle, "");
			setCell(row, (short)noColumns++, titleLeftNormalStyle, "");
			addressLine = 0;
			t = new StringTokenizer(warehouseAddress, "\n");
				
			while (t.hasMoreTokens()) {
				t.nextToken();
				addressLine++;
			}
			// The shared address row must fit the longer of the two addresses. For example, a
			// 4-line company address and a 6-line warehouse address give 6 * 255 = 1530.
			if (addressLine > addressLines) {
				addressLines = addressLine;
			}
			if (rowsIndex >= rows.size()) {
				row = workSheet.createRow(rowId);
				rowId++;
			}
			else {
				row = rows.elementAt(rowsIndex);
				rowsIndex++;
			}
			// The row object is the company address row, so this height replaces the one set
			// earlier on that row.
			row.setHeight((short)(addressLines*255));
			noColumns = 7;
			setCell(row, (short)noColumns++, titleLeftStyle, "Address:");
			setCell(row, (short)noColumns++, titleLeftNormalStyle, warehouseAddress);
			setCell(row, (short)noColumns++, titleLeftNormalStyle, "");
			setCell(row, (short)noColumns++, titleLeftNormalStyle, "");
			if (rowsIndex >= rows.size()) {
				row = workSheet.createRow(rowId);
				rowId++;
			}
			else {
				row = rows.elementAt(rowsIndex);
				rowsIndex++;
			}
			noColumns = 7;
			setCell(row, (short)noColumns++, titleLeftStyle, "Telephone:");
			setCell(row, (short)noColumns++, titleLeftNormalStyle, warehouseTelephone);
			setCell(row, (short)noColumns++, titleLeftNormalStyle, "");
			setCell(row, (short)noColumns++, titleLeftNormalStyle, "");
			if (rowsIndex >= rows.size()) {
				row = workSheet.createRow(rowId);
				rowId++;
			}
			else {
				row = rows.elementAt(rowsIndex);
				rowsIndex++;
			}
			noColumns = 7;
			setCell(row, (short)noColumns++, titleLeftStyle, "Fax:");
			setCell(row, (short)noColumns++, titleLeftNormalStyle, warehouseFax);
			setCell(row, (short)noColumns++, titleLeftNormalStyle, "");
			setCell(row, (short)noColumns++, titleLeftNormalStyle, "");
			if (rowsIndex >= rows.size()) {
				row = workSheet.createRow(rowId);
				rowId++;
			}
			else {
				row = rows.elementAt(rowsIndex);
				rowsIndex++;
			}
			noColumns = 7;
			setCell(row, (short)noColumns++, titleLeftStyle, "Email:");
			setCell(row, (short)noColumns++, titleLeftNormalStyle, warehouseEmail);
			setCell(row, (short)noColumns++, titleLeftNormalStyle, "");
			setCell(row, (short)noColumns++, titleLeftNormalStyle, "");
			// If the block on the right had ended above the left block's end, rowId moves down to
			// the left block's end. The increment after it leaves one blank row.
			if (rowId < lastHeaderRowId) {
				rowId = lastHeaderRowId;
			}
			rowId++;
			
			//====================== CUSTOMER DETAILS ======================
			rows = new Vector<XSSFRow>();
			lastHeaderRowId = rowId;
			addressLines = 0;
			row = workSheet.createRow(rowId);
			workSheet.addMergedRegion(new CellRangeAddress(rowId, rowId, 1, 3));
			// Columns 5–7 are merged for the delivery labels and columns 8–10 for the delivery
			// values written later in these rows.
			workSheet.addMergedRegion(new CellRangeAddress(rowId, rowId, 5, 7));
			workSheet.addMergedRegion(new CellRangeAddress(rowId, rowId, 8, 10));
			setCell(row, (short)0, titleLeftStyle, "Deliver To:");
			setCell(row, (short)1, titleLeftNormalStyle, customerName);
			setCell(row, (short)2, titleLeftNormalStyle, "");
			setCell(row, (short)3, titleLeftNormalStyle, "");
			rowId++;
			rows.addElement(row);
			addressLine = 0;
			t = new StringTokenizer(customerAddress, "\n");
				
			while (t.hasMoreTokens()) {
				t.nextToken();
				addressLine++;
			}
			if (addressLine > addressLines) {
				addressLines = addressLine;
			}
			row = workSheet.createRow(rowId);
			row.setHeight((short)(addressLines*255));
			workSheet.addMergedRegion(new CellRangeAddress(rowId, rowId, 1, 3));
			workSheet.addMergedRegion(new CellRangeAddress(rowId, rowId, 5, 7));
			workSheet.addMergedRegion(new CellRangeAddress(rowId, rowId, 8, 10));
			setCell(row, (short)0, titleLeftStyle, "Address:");
			setCell(row, (short)1, titleLeftNormalStyle, customerAddress);
			setCell(row, (short)2, titleLeftNormalStyle, "");
			setCell(row, (short)3, titleLeftNormalStyle, "");
			rowId++;
			rows.addElement(row);
			
			// The account-number row appears only when Params.location is 1. It makes the customer
			// block one row longer, and the delivery block still fits within it.
			if (Params.location == 1) {
				row = workSheet.createRow(rowId);
				workSheet.addMergedRegion(new CellRangeAddress(rowId, rowId, 1, 3));
				workSheet.addMergedRegion(new CellRangeAddress(rowId, rowId, 5, 7));
				workSheet.addMergedRegion(new CellRangeAddress(rowId, rowId, 8, 10));
				setCell(row, (short)0, titleLeftStyle, "Account no.:");
				// Zero-pads the customer ID to 8 digits. For example, ID 42 becomes "00000042".
				setCell(row, (short)1, titleLeftNormalStyle, StringManager.padStringLeft("" + customerID, 8, '0'));
				setCell(row, (short)2, titleLeftNormalStyle, "");
				setCell(row, (short)3, titleLeftNormalStyle, "");
				rowId++;
				rows.addElement(row);
			}
			row = workSheet.createRow(rowId);
			workSheet.addMergedRegion(new CellRangeAddress(rowId, rowId, 1, 3));
			workSheet.addMergedRegion(new CellRangeAddress(rowId, rowId, 5, 7));
			workSheet.addMergedRegion(new CellRangeAddress(rowId, rowId, 8, 10));
			setCell(row, (short)0, titleLeftStyle, "Telephone:");
			setCell(row, (short)1, titleLeftNormalStyle, customerTelephone);
			setCell(row, (short)2, titleLeftNormalStyle, "");
			setCell(row, (short)3, titleLeftNormalStyle, "");
			rowId++;
			rows.addElement(row);
			row = workSheet.createRow(rowId);
			workSheet.addMergedRegion(new CellRangeAddress(rowId, rowId, 1, 3));
			workSheet.addMergedRegion(new CellRangeAddress(rowId, rowId, 5, 7));
			workSheet.addMergedRegion(new CellRangeAddress(rowId, rowId, 8, 10));
			setCell(row, (short)0, titleLeftStyle, "Fax:");
			setCell(row, (short)1, titleLeftNormalStyle, customerFax);
			setCell(row, (short)2, titleLeftNormalStyle, "");
			setCell(row, (short)3, titleLeftNormalStyle, "");
			rowId++;
			rows.addElement(row);
			row = workSheet.createRow(rowId);
			workSheet.addMergedRegion(new CellRangeAddress(rowId, rowId, 1, 3));
			workSheet.addMergedRegion(new CellRangeAddress(rowId, rowId, 5, 7));
			workSheet.addMergedRegion(new CellRangeAddress(rowId, rowId, 8, 10));
			setCell(row, (short)0, titleLeftStyle, "Email:");
			setCell(row, (short)1, titleLeftNormalStyle, customerEmail);
			setCell(row, (short)2, titleLeftNormalStyle, "");
			setCell(row, (short)3, titleLeftNormalStyle, "");
			rowId++;
			rows.addElement(row);
			row = workSheet.createRow(rowId);
			workSheet.addMergedRegion(new CellRangeAddress(rowId, rowId, 1, 3));
			workSheet.addMergedRegion(new CellRangeAddress(rowId, rowId, 5, 7));
			workSheet.addMergedRegion(new CellRangeAddress(rowId, rowId, 8, 10));
			setCell(row, (short)0, titleLeftStyle, "Reference:");
			setCell(row, (short)1, titleLeftNormalStyle, customerReference);
			setCell(row, (short)2, titleLeftNormalStyle, "");
			setCell(row, (short)3, titleLeftNormalStyle, "");
			rowId++;
			rows.addElement(row);
			// Marks the row after "Reference:"; the delivery block has fewer rows than the
			// customer block, so rowId ends at this row.
			lastHeaderRowId = rowId;
			rowsIndex = 0;
			
			//====================== DELIVERY DETAILS ======================
			noColumns = 4;
			if (rowsIndex >= rows.size()) {
				row = workSheet.createRow(rowId);
				rowId++;
			}
			else {
				row = rows.elementAt(rowsIndex);
				rowsIndex++;
			}
			// The first delivery row, beside "Deliver To:", holds only styled empty cells.
			setCell(row, (short)noColumns++, titleLeftStyle, "");
			setCell(row, (short)noColumns++, titleLeftStyle, "");
			setCell(row, (short)noColumns++, titleLeftStyle, "");
			setCell(row, (short)noColumns++, titleLeftStyle, "");
			setCell(row, (short)noColumns++, titleLeftStyle, "");
			setCell(row, (short)noColumns++, titleLeftStyle, "");
			setCell(row, (short)noColumns++, titleLeftStyle, "");
			int deliveryInstructionLine = 0;
			t = new StringTokenizer(deliveryInstructions, "\n");
				
			while (t.hasMoreTokens()) {
				t.nextToken();
				deliveryInstructionLine++;
			}
			// Delivery instructions share the customer address row, so that row gets the height of
			// whichever text has more lines.
			if (deliveryInstructionLine > addressLines) {
				addressLines = deliveryInstructionLine;
			}
			if (rowsIndex >= rows.size()) {
				row = workSheet.createRow(rowId);
				rowId++;
			}
			else {
				row = rows.elementAt(rowsIndex);
				rowsIndex++;
			}
			// This is the customer "Address:" row, so its height is set again here, now covering
			// both texts.
			row.setHeight((short)(addressLines*255));
			noColumns = 4;
			setCell(row, (short)noColumns++, titleLeftStyle, "");
			setCell(row, (short)noColumns++, titleLeftStyle, "Delivery instructions:");
			setCell(row, (short)noColumns++, titleLeftStyle, "");
			setCell(row, (short)noColumns++, titleLeftStyle, "");
			setCell(row, (short)noColumns++, titleLeftNormalStyle, deliveryInstructions);
			setCell(row, (short)noColumns++, titleLeftStyle, "");
			setCell(row, (short)noColumns++, titleLeftStyle, "");
			if (rowsIndex >= rows.size()) {
				row = workSheet.createRow(rowId);
				rowId++;
			}
			else {
				row = rows.elementAt(rowsIndex);
				rowsIndex++;
			}
			noColumns = 4;
			setCell(row, (short)noColumns++, titleLeftStyle, "");
			setCell(row, (short)noColumns++, titleLeftStyle, "Booked date:");
			setCell(row, (short)noColumns++, titleLeftStyle, "");
			setCell(row, (short)noColumns++, titleLeftStyle, "");
			setCell(row, (short)noColumns++, titleLeftNormalStyle, bookedDeliveryDate.getText());
			setCell(row, (short)noColumns++, titleLeftStyle, "");
			setCell(row, (short)noColumns++, titleLeftStyle, "");
			if (rowsIndex >= rows.size()) {
				row = workSheet.createRow(rowId);
				rowId++;
			}
			else {
				row = rows.elementAt(rowsIndex);
				rowsIndex++;
			}
			noColumns = 4;
			setCell(row, (short)noColumns++, titleLeftStyle, "");
			setCell(row, (short)noColumns++, titleLeftStyle, "Earliest delivery:");
			setCell(row, (short)noColumns++, titleLeftStyle, "");
			setCell(row, (short)noColumns++, titleLeftStyle, "");
			setCell(row, (short)noColumns++, titleLeftNormalStyle, earliestDelivery);
			setCell(row, (short)noColumns++, titleLeftStyle, "");
			setCell(row, (short)noColumns++, titleLeftStyle, "");
			if (rowsIndex >= rows.size()) {
				row = workSheet.createRow(rowId);
				rowId++;
			}
			else {
				row = rows.elementAt(rowsIndex);
				rowsIndex++;
			}
			noColumns = 4;
			setCell(row, (short)noColumns++, titleLeftStyle, "");
			setCell(row, (short)noColumns++, titleLeftStyle, "Latest delivery:");
			setCell(row, (short)noColumns++, titleLeftStyle, "");
			setCell(row, (short)noColumns++, titleLeftStyle, "");
			setCell(row, (short)noColumns++, titleLeftNormalStyle, latestDelivery);
			setCell(row, (short)noColumns++, titleLeftStyle, "");
			setCell(row, (short)noColumns++, titleLeftStyle, "");
			// Same catch-up as after the warehouse block. The customer block is the longer one
			// here, so rowId moves to its end, and the increment leaves a blank row.
			if (rowId < lastHeaderRowId) {
				rowId = lastHeaderRowId;
			}
			rowId++;
			
			//====================== COLUMN HEADINGS ======================
			row = workSheet.createRow(rowId);
			workSheet.addMergedRegion(new CellRangeAddress(rowId, rowId, 1, 3));
			
			// With prices there are eleven headed columns. Without them, Price and Total Price are
			// dropped, the other columns move left, and columns 9 and 10 get empty bordered
			// headings.
			if (printPrices) {
				setCell(row, (short)0, headingCenterStyle, "Code");
				setCell(row, (short)1, headingCenterStyle, "Name");
				setCell(row, (short)2, headingCenterStyle, "");
				setCell(row, (short)3, headingCenterStyle, "");
				setCell(row, (short)4, headingCenterStyle, "Rotation");
				setCell(row, (short)5, headingCenterStyle, "Price");
				setCell(row, (short)6, headingCenterStyle, "Duty");
				setCell(row, (short)7, headingCenterStyle, "Cases");
				setCell(row, (short)8, headingCenterStyle, "Bottles");
				setCell(row, (short)9, headingCenterStyle, "Total Price");
				setCell(row, (short)10, headingCenterStyle, "Duty Element");
			}
			else {
				setCell(row, (short)0, headingCenterStyle, "Code");
				setCell(row, (short)1, headingCenterStyle, "Name");
				setCell(row, (short)2, headingCenterStyle, "");
				setCell(row, (short)3, headingCenterStyle, "");
				setCell(row, (short)4, headingCenterStyle, "Rotation");
				setCell(row, (short)5, headingCenterStyle, "Duty");
				setCell(row, (short)6, headingCenterStyle, "Cases");
				setCell(row, (short)7, headingCenterStyle, "Bottles");
				setCell(row, (short)8, headingCenterStyle, "Duty Element");
				setCell(row, (short)9, headingCenterStyle, "");
				setCell(row, (short)10, headingCenterStyle, "");
			}
			// Kept so this row can be repeated at the top of each printed page.
			int columnHeadingRowId = rowId;
			rowId++;
			
			//====================== SALES ORDER ITEMS ======================
			LightAmountField unitPrice = new LightAmountField();
			unitPrice.setAmountFormat(amountFormat);
			LightAmountField unitCost = new LightAmountField();
			unitCost.setAmountFormat(amountFormat);
			LightAmountField unitDuty = new LightAmountField();
			unitDuty.setAmountFormat(amountFormat);
			LightNumberField casesOrdered = new LightNumberField();
			LightNumberField bottlesOrdered = new LightNumberField();
			LightAmountField totalPrice = new LightAmountField();
			totalPrice.setAmountFormat(amountFormat);
			LightAmountField totalCost = new LightAmountField();
			totalCost.setAmountFormat(amountFormat);
			LightAmountField totalDuty = new LightAmountField();
			totalDuty.setAmountFormat(amountFormat);
			// One row per order item. The left joins keep items whose product or stock item is
			// missing, and for those the code, name and rotation cells come out blank.
			String query = " select tblProduct.ProductCode," +
				"        tblProduct.Description," +
				"        tblStockItem.RotationNumber," +
				"        tblSalesOrderItem.UnitPrice," +
				"        tblSalesOrderItem.UnitCost," +
				"        tblSalesOrderItem.UnitDuty," +
				"        tblSalesOrderItem.CasesOrdered," +
				"        tblSalesOrderItem.BottlesOrdered," +
				"        tblSalesOrderItem.TotalPrice," +
				"        tblSalesOrderItem.TotalCost," +
				"        tblSalesOrderItem.TotalDuty" +
				" from   (tblSalesOrderItem left join tblProduct on" +
				"     tblProduct.ID = tblSalesOrderItem.ProductID) left join tblStockItem on" +
				"     tblStockItem.ID = tblSalesOrderItem.StockItemID" +
				" where  tblSalesOrderItem.SalesOrderID = " + salesOrderID;
			try {
				java.sql.ResultSet resultSet = Params.db_statement3.executeQuery(query);
				
				// keepRunning is checked before each fetch, so a cancel stops the loop before the
				// next row. The rows already written are then discarded with the workbook.
				while (keepRunning && resultSet.next()) {
					String productCode = resultSet.getString(1);
					String productDescription = resultSet.getString(2);
					String rotationNumber = resultSet.getString(3);
					unitPrice.setAmount(resultSet.getDouble(4));
					unitCost.setAmount(resultSet.getDouble(5));
					unitDuty.setAmount(resultSet.getDouble(6));
					casesOrdered.setNumber(resultSet.getInt(7));
					bottlesOrdered.setNumber(resultSet.getInt(8));
					totalPrice.setAmount(resultSet.getDouble(9));
					totalCost.setAmount(resultSet.getDouble(10));
					totalDuty.setAmount(resultSet.getDouble(11));
					
					if (productCode != null) {
						productCode = productCode.trim();
					}
					if (productDescription != null) {
						productDescription = productDescription.trim();
					}
					if (rotationNumber != null) {
						rotationNumber = rotationNumber.trim();
					}
					// Running sum of the item TotalCost values, added to the header's
					// totalOrderCost, which starts at 0.
					totalOrderCost.setAmount(totalOrderCost.getAmount() + totalCost.getAmount());
					
					row = workSheet.createRow(rowId);
					workSheet.addMergedRegion(new CellRangeAddress(rowId, rowId, 1, 3));
					
					if (printPrices) {
						setCell(row, (short)0, centerStyle, productCode);
						// Description, the first cell of the Name merge (columns 1–3); the two
						// filler cells carry the same style.
						setCell(row, (short)1, wrapStyle, productDescription);
						setCell(row, (short)2, wrapStyle, "");
						setCell(row, (short)3, wrapStyle, "");
						setCell(row, (short)4, wrapStyle, rotationNumber);
						setCell(row, (short)5, rightStyle, unitPrice.getText());
						setCell(row, (short)6, rightStyle, unitDuty.getText());
						setCell(row, (short)7, rightStyle, casesOrdered.getText());
						setCell(row, (short)8, rightStyle, bottlesOrdered.getText());
						setCell(row, (short)9, rightStyle, totalPrice.getText());
						setCell(row, (short)10, rightStyle, totalDuty.getText());
					}
					else {
						setCell(row, (short)0, centerStyle, productCode);
						setCell(row, (short)1, wrapStyle, productDescription);
						setCell(row, (short)2, wrapStyle, "");
						setCell(row, (short)3, wrapStyle, "");
						setCell(row, (short)4, wrapStyle, rotationNumber);
						setCell(row, (short)5, rightStyle, unitDuty.getText());
						setCell(row, (short)6, rightStyle, casesOrdered.getText());
						setCell(row, (short)7, rightStyle, bottlesOrdered.getText());
						setCell(row, (short)8, rightStyle, totalDuty.getText());
						setCell(row, (short)9, wrapStyle, "");
						setCell(row, (short)10, wrapStyle, "");
					}
					// rowId is bumped before the count and the progress update, so the next item
					// goes on a new row.
					rowId++;
					recordCount++;
					// Updates the bar and the label from this worker thread after each row.
					setProgress();
					// A very short pause after each row. An InterruptedException from it leaves
					// createFile and is stored by run() as the export error.
					sleep(0, 1);
				}
				resultSet.close();
			}
			catch(java.sql.SQLException ex) {
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}
			
			// A cancel leaves the workbook unwritten and returns null. run() then leaves
			// fileWritten false, and writeToFile returns null.
			if (!keepRunning) {
				exportFile = null;
				return exportFile;
			}
			//====================== TOTALS ======================
			row = workSheet.createRow(rowId);
			workSheet.addMergedRegion(new CellRangeAddress(rowId, rowId, 1, 3));
			workSheet.addMergedRegion(new CellRangeAddress(rowId, rowId, 8, 9));
			setCell(row, (short)0, centerStyle, "");
			setCell(row, (short)1, wrapStyle, "");
			setCell(row, (short)2, wrapStyle, "");
			setCell(row, (short)3, wrapStyle, "");
			setCell(row, (short)4, wrapStyle, "");
			setCell(row, (short)5, wrapStyle, "");
			setCell(row, (short)6, wrapStyle, "");
			setCell(row, (short)7, rightStyle, "");
			setCell(row, (short)8, boldRightStyle, "");
			setCell(row, (short)9, rightStyle, "");
			setCell(row, (short)10, boldRightStyle, "");
			rowId++;
			
			// Total Price comes from the order header, not from adding up the item rows.
			if (printPrices) {
				row = workSheet.createRow(rowId);
				workSheet.addMergedRegion(new CellRangeAddress(rowId, rowId, 1, 3));
				workSheet.addMergedRegion(new CellRangeAddress(rowId, rowId, 8, 9));
				setCell(row, (short)0, centerStyle, "");
				setCell(row, (short)1, wrapStyle, "");
				setCell(row, (short)2, wrapStyle, "");
				setCell(row, (short)3, wrapStyle, "");
				setCell(row, (short)4, wrapStyle, "");
				setCell(row, (short)5, wrapStyle, "");
				setCell(row, (short)6, wrapStyle, "");
				setCell(row, (short)7, rightStyle, "");
				setCell(row, (short)8, boldRightStyle, "Total Price:");
				setCell(row, (short)9, rightStyle, "");
				setCell(row, (short)10, boldRightStyle, totalOrderPrice.getText());
				rowId++;
			}
			// In the priced layout, labels go in columns 8–9 (merged) and values in column 10. In
			// the other layout, labels go in columns 6–7 (merged) and values in column 8, below
			// the Duty Element column.
			if (printPrices) {
				row = workSheet.createRow(rowId);
				workSheet.addMergedRegion(new CellRangeAddress(rowId, rowId, 1, 3));
				workSheet.addMergedRegion(new CellRangeAddress(rowId, rowId, 8, 9));
				setCell(row, (short)0, centerStyle, "");
				setCell(row, (short)1, wrapStyle, "");
				setCell(row, (short)2, wrapStyle, "");
				setCell(row, (short)3, wrapStyle, "");
				setCell(row, (short)4, wrapStyle, "");
				setCell(row, (short)5, wrapStyle, "");
				setCell(row, (short)6, wrapStyle, "");
				setCell(row, (short)7, rightStyle, "");
				setCell(row, (short)8, boldRightStyle, "Duty Element:");
				setCell(row, (short)9, rightStyle, "");
				setCell(row, (short)10, boldRightStyle, totalOrderDuty.getText());
				rowId++;
			}
			else {
				row = workSheet.createRow(rowId);
				workSheet.addMergedRegion(new CellRangeAddress(rowId, rowId, 1, 3));
				workSheet.addMergedRegion(new CellRangeAddress(rowId, rowId, 6, 7));
				setCell(row, (short)0, centerStyle, "");
				setCell(row, (short)1, wrapStyle, "");
				setCell(row, (short)2, wrapStyle, "");
				setCell(row, (short)3, wrapStyle, "");
				setCell(row, (short)4, wrapStyle, "");
				setCell(row, (short)5, wrapStyle, "");
				setCell(row, (short)6, boldRightStyle, "Duty Element:");
				setCell(row, (short)7, rightStyle, "");
				setCell(row, (short)8, boldRightStyle, totalOrderDuty.getText());
				setCell(row, (short)9, wrapStyle, "");
				setCell(row, (short)10, rightStyle, "");
				rowId++;
			}
			// The distribution row appears only when the charge is positive; a zero or negative
			// charge adds no row.
			if (customerDistributionCharge.getAmount() > 0) {
				if (printPrices) {
					row = workSheet.createRow(rowId);
					workSheet.addMergedRegion(new CellRangeAddress(rowId, rowId, 1, 3));
					workSheet.addMergedRegion(new CellRangeAddress(rowId, rowId, 8, 9));
					setCell(row, (short)0, centerStyle, "");
					setCell(row, (short)1, wrapStyle, "");
					setCell(row, (short)2, wrapStyle, "");
					setCell(row, (short)3, wrapStyle, "");
					setCell(row, (short)4, wrapStyle, "");
					setCell(row, (short)5, wrapStyle, "");
					setCell(row, (short)6, wrapStyle, "");
					setCell(row, (short)7, rightStyle, "");
					setCell(row, (short)8, boldRightStyle, "Distribution:");
					setCell(row, (short)9, rightStyle, "");
					setCell(row, (short)10, boldRightStyle, customerDistributionCharge.getText());
					rowId++;
				}
				else {
					row = workSheet.createRow(rowId);
					workSheet.addMergedRegion(new CellRangeAddress(rowId, rowId, 1, 3));
					workSheet.addMergedRegion(new CellRangeAddress(rowId, rowId, 6, 7));
					setCell(row, (short)0, centerStyle, "");
					setCell(row, (short)1, wrapStyle, "");
					setCell(row, (short)2, wrapStyle, "");
					setCell(row, (short)3, wrapStyle, "");
					setCell(row, (short)4, wrapStyle, "");
					setCell(row, (short)5, wrapStyle, "");
					setCell(row, (short)6, boldRightStyle, "Distribution:");
					setCell(row, (short)7, rightStyle, "");
					setCell(row, (short)8, boldRightStyle, customerDistributionCharge.getText());
					setCell(row, (short)9, wrapStyle, "");
					setCell(row, (short)10, rightStyle, "");
					rowId++;
				}
			}
			// The timed-delivery row likewise appears only for a positive charge.
			if (timedDeliveryCharge.getAmount() > 0) {
				if (printPrices) {
					row = workSheet.createRow(rowId);
					workSheet.addMergedRegion(new CellRangeAddress(rowId, rowId, 1, 3));
					workSheet.addMergedRegion(new CellRangeAddress(rowId, rowId, 8, 9));
					setCell(row, (short)0, centerStyle, "");
					setCell(row, (short)1, wrapStyle, "");
					setCell(row, (short)2, wrapStyle, "");
					setCell(row, (short)3, wrapStyle, "");
					setCell(row, (short)4, wrapStyle, "");
					setCell(row, (short)5, wrapStyle, "");
					setCell(row, (short)6, wrapStyle, "");
					setCell(row, (short)7, rightStyle, "");
					setCell(row, (short)8, boldRightStyle, "Timed delivery:");
					setCell(row, (short)9, rightStyle, "");
					setCell(row, (short)10, boldRightStyle, timedDeliveryCharge.getText());
					rowId++;
				}
				else {
					row = workSheet.createRow(rowId);
					workSheet.addMergedRegion(new CellRangeAddress(rowId, rowId, 1, 3));
					workSheet.addMergedRegion(new CellRangeAddress(rowId, rowId, 6, 7));
					setCell(row, (short)0, centerStyle, "");
					setCell(row, (short)1, wrapStyle, "");
					setCell(row, (short)2, wrapStyle, "");
					setCell(row, (short)3, wrapStyle, "");
					setCell(row, (short)4, wrapStyle, "");
					setCell(row, (short)5, wrapStyle, "");
					setCell(row, (short)6, boldRightStyle, "Timed delivery:");
					setCell(row, (short)7, rightStyle, "");
					setCell(row, (short)8, boldRightStyle, timedDeliveryCharge.getText());
					setCell(row, (short)9, wrapStyle, "");
					setCell(row, (short)10, rightStyle, "");
					rowId++;
				}
			}
			// Column widths are in 1/256 of a character width, so 3072 is 12 characters, 2048 is
			// 8, 2560 is 10, 2816 is 11 and 1280 is 5. Columns not set here keep the sheet's
			// default width.
			if (printPrices) {
				workSheet.setColumnWidth((short)0, (short)3072);
				workSheet.setColumnWidth((short)1, (short)1280);
				workSheet.setColumnWidth((short)2, (short)3072);
				workSheet.setColumnWidth((short)3, (short)3072);
				workSheet.setColumnWidth((short)4, (short)3072);
				workSheet.setColumnWidth((short)5, (short)2048);
				workSheet.setColumnWidth((short)6, (short)2048);
				workSheet.setColumnWidth((short)7, (short)2560);
				workSheet.setColumnWidth((short)8, (short)2560);
				workSheet.setColumnWidth((short)9, (short)2816);
			}
			else {
				workSheet.setColumnWidth((short)0, (short)3072);
				workSheet.setColumnWidth((short)1, (short)1280);
				workSheet.setColumnWidth((short)2, (short)3072);
				workSheet.setColumnWidth((short)3, (short)3072);
				workSheet.setColumnWidth((short)4, (short)3072);
				workSheet.setColumnWidth((short)5, (short)2048);
				workSheet.setColumnWidth((short)6, (short)2560);
				workSheet.setColumnWidth((short)7, (short)2560);
			}
			// The left footer text is printed at the bottom of every page.
			Footer footer = workSheet.getFooter();
			footer.setLeft("Registered office: 1 Example Road, Exampleton AB1 2CD. Registered in England no. 00000000.");
			// The sheet prints without gridlines, scaled to one page wide and up to 200 pages
			// tall, in portrait on A4.
			workSheet.setDisplayGridlines(false);
			workSheet.setAutobreaks(true);
			workSheet.setFitToPage(true);
			workSheet.getPrintSetup().setFitWidth((short)1);
			workSheet.getPrintSetup().setFitHeight((short)200);
			workSheet.getPrintSetup().setLandscape(false);
			workSheet.getPrintSetup().setPaperSize(XSSFPrintSetup.A4_PAPERSIZE);
			// Arguments: sheet 0, columns 0 to 0, and the heading row as both the first and the
			// last repeated row. The printout repeats that row at the top of every page.
			workBook.setRepeatingRowsAndColumns(0, 0, 0, columnHeadingRowId, columnHeadingRowId);
			// The whole workbook is written in one pass to the report file's path, and the stream
			// is closed before the file is returned.
			FileOutputStream fileOut = new FileOutputStream(exportFile.getPath());
			workBook.write(fileOut);
			fileOut.close();
			return exportFile;
		}
	}
}
