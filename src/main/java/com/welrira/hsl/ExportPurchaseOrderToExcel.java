/*
 * Exports one purchase order to an .xlsx workbook while a modal progress dialog is on screen. The
 * constructor counts the order's item rows so that progress can be shown as a percentage.
 * writeToFile then creates WriteFileThread and opens the dialog; the dialog's windowOpened handler
 * starts the thread, and setVisible blocks the caller until the thread disposes the dialog. The
 * thread reads the order header and the shipping company, supplier and warehouse addresses, lays
 * out a letterhead with a logo in two side-by-side blocks, writes one row per item with running
 * weight and cost totals, then adds notes and page setup and saves the file. Any exception the
 * thread raises is kept in writeError and rethrown by writeToFile once the dialog has closed.
 */
package com.welrira.hsl;

import com.welrira.textfields.AmountFieldFormat;
import com.welrira.textfields.LightAmountField;
import com.welrira.textfields.LightDateField;
import com.welrira.textfields.LightNumberField;
import com.welrira.utils.EscapeDialog;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.awt.image.PixelGrabber;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.NumberFormat;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.swing.Box;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.ClientAnchor;
import org.apache.poi.ss.usermodel.CreationHelper;
import org.apache.poi.ss.usermodel.Drawing;
import org.apache.poi.ss.usermodel.Picture;
import org.apache.poi.ss.usermodel.PrintSetup;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.util.IOUtils;
import org.apache.poi.xssf.usermodel.XSSFCell;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFCreationHelper;
import org.apache.poi.xssf.usermodel.XSSFFont;
import org.apache.poi.xssf.usermodel.XSSFRichTextString;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * Holds the order and address IDs given at construction, plus the progress state shared between
 * the calling thread, the dialog's listener and the worker thread. An instance is meant to be
 * built and then used for a single writeToFile call, because the thread it creates can be started
 * only once.
 */
public class ExportPurchaseOrderToExcel
{
	private JFrame parentFrame;
	/**
	 * Selects the layout. 3 titles the sheet as a goods-in advice and shows the AAD number. 2
	 * appends "T" to the order number and leaves out the price and total columns. 1 shows the full
	 * priced layout. Any other value gets the plain title but no column headings, item rows or
	 * totals row.
	 */
	private int reportType;
    /**
     * Key of the order. It is concatenated directly into every query built here: the item count,
     * the order header and the item list.
     */
    private long purchaseOrderID;
    /**
     * When this is 0 the supplier's own address and contact columns are read; otherwise this
     * specific address row is read, and only if it belongs to the order's supplier. The shipping
     * company and warehouse IDs on the next two lines follow the same rule.
     */
    private long supplierAddressID;
    private long shippingCompanyAddressID;
    private long warehouseAddressID;
    
    // Progress.
    private int numberOfRecords = 0;
    /**
     * Incremented by the worker once per item row read. Together with numberOfRecords from init it
     * drives setProgress.
     */
    private int recordCount     = 0;
    /**
     * Created in writeToFile before the dialog is shown, so the dialog's listeners can always find
     * it when they call start or cancel.
     */
    private WriteFileThread writeFileThread = null;
    /**
     * Modal, so setVisible in progressDialog does not return until the worker calls dispose.
     */
    private EscapeDialog dialog;
    private JProgressBar progressBar;
    private JLabel progressLabel;
        
	// Export file
	private File exportFile = null;
	/**
	 * Set by the worker thread and read by the calling thread after the modal dialog returns.
	 * Declaring it volatile makes the worker's write visible to that read.
	 */
	private volatile Exception writeError = null;

    /**
     * Only stores the IDs and counts the items. Any database failure from init reaches the caller
     * as an Exception, in which case no exporter is returned.
     */
    public ExportPurchaseOrderToExcel(JFrame         parentFrame,
    		                          int            reportType,
                                      long           purchaseOrderID,
                                      long           supplierAddressID,
                                      long           shippingCompanyAddressID,
                                      long           warehouseAddressID) throws Exception
    {
        this.parentFrame              = parentFrame;
        this.reportType               = reportType;
        this.purchaseOrderID          = purchaseOrderID;
        this.supplierAddressID        = supplierAddressID;
        this.shippingCompanyAddressID = shippingCompanyAddressID;
        this.warehouseAddressID       = warehouseAddressID;

        // The catch below only rethrows, so a failure from init propagates unchanged.
        try
        {
        	init();
        }
        catch (Exception e)
        {
            throw e;
        }
    }
    
    /**
     * Fills numberOfRecords with the number of item rows for the order. This count is the
     * denominator of the progress percentage. If the query returns no row, the count stays 0.
     */
    private void init() throws Exception
    {
        // Count the purchase order items.
        String query = " select count(*)" +
                       " from   tblPurchaseOrderItem" +
                       " where  PurchaseOrderID = " + purchaseOrderID;

        try
        {
            // Runs on the shared statement Params.db_statement3. The worker thread later reuses
            // the same statement, so each result set is closed before the next query is issued.
            ResultSet resultSet = Params.db_statement3.executeQuery(query);

            // A count query returns exactly one row, and its single column is read by position.
            if(resultSet.next())
                numberOfRecords = resultSet.getInt(1);

            resultSet.close();
        }
        catch (SQLException ex)
        {
            // Every SQLException in this class is rewrapped the same way, as message, then SQL
            // state in brackets, then vendor error code. For example: "Table not found [42S02]
            // Database error code:1146".
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
        }
    }

    /**
     * Returns the written file, or throws whatever the worker recorded. The result is only ready
     * once the modal dialog has been disposed, because the dialog blocks this call until the
     * worker finishes.
     */
    public File writeToFile() throws Exception
    {
        // Start the thread to write the report.
        writeFileThread = new WriteFileThread();
        // The thread is started once the modal dialog has opened; setVisible(true) blocks this
        // thread until the dialog is disposed.

        // Display the progress dialog.
        progressDialog();

        // The worker has finished by this point, because run disposes the dialog only after
        // createFile returns or fails. writeError therefore reflects the whole run.
        if(writeError != null)
            throw writeError;

        return exportFile;
    }

    /**
     * Builds the progress bar and the record-count label, centres the dialog on screen, and shows
     * it modally. The listener ties the dialog's life to the worker: opening the window starts the
     * thread, and closing the window or disposing it calls cancel.
     */
    private void progressDialog()
    {
        // Create the dialog.
        dialog = new EscapeDialog(parentFrame, "Export Purchase Order", true);
        dialog.addWindowListener
        (
            new WindowAdapter()
            {
                // Starting the thread here, rather than before setVisible, keeps dispose from
                // being called by the worker before the dialog has actually opened. An earlier
                // dispose could leave the modal dialog showing with nothing left to close it.
                public void windowOpened(WindowEvent e)
                {
                    writeFileThread.start();
                }

                // Fires when the user closes the dialog. cancel only clears the worker's
                // keepRunning flag.
                public void windowClosing(WindowEvent e)
                {
                    if(writeFileThread != null)
                        writeFileThread.cancel();
                }

                // Also fires after the worker's own dispose call, so cancel is invoked on normal
                // completion too. By then it has no effect.
                public void windowClosed(WindowEvent e)
                {
                    if(writeFileThread != null)
                        writeFileThread.cancel();
                }
            }
        );

        // Define components within the dialog.
        progressBar = new JProgressBar(JProgressBar.HORIZONTAL, 0, 100);
        // With a 0 to 100 range the bar takes the whole-number percentage computed in setProgress
        // directly.
        progressBar.setPreferredSize(new Dimension(400, 25));
        progressBar.setStringPainted(true);

        progressLabel = new JLabel(" ");
        progressLabel.setFont(progressLabel.getFont().deriveFont(Font.PLAIN));
        progressLabel.setForeground(Color.black);

        JPanel progressPanel = new JPanel();
        progressPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 5));
        progressPanel.add(progressBar);

        JPanel labelPanel = new JPanel();
        labelPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        labelPanel.add(progressLabel);

        // Place components within the dialog.
        Box detailBox = Box.createVerticalBox();

        Box progressBox = Box.createHorizontalBox();
        Box labelBox = Box.createHorizontalBox();

        progressBox.add(progressPanel);
        labelBox.add(labelPanel);

        detailBox.add(progressBox);
        detailBox.add(Box.createVerticalStrut(10));
        detailBox.add(labelBox);

        // A centred FlowLayout around the vertical box keeps the bar and the label at their
        // preferred sizes.
        dialog.getContentPane().setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
        dialog.getContentPane().add(detailBox);
        // Sizes the dialog to its contents. This must happen before the size is read below to
        // compute the centred position.
        dialog.pack();

        // Display the dialog.
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        // The clamped values below are used only to compute the position; the dialog itself keeps
        // its packed size.
        Dimension dialogSize = dialog.getSize();

        // A dialog taller than the screen is positioned as if it were half the screen's height.
        // For example, on a 1080-pixel-high screen it is placed as if it were 540 pixels high, so
        // its top edge sits at (1080-540)/2 = 270.
        if(dialogSize.height > screenSize.height)
            dialogSize.height = screenSize.height / 2;

        if(dialogSize.width > screenSize.width)
            dialogSize.width = screenSize.width;

        // Centres the dialog. For example, a 410x80 dialog on a 1920x1080 screen is placed at
        // (755, 500).
        dialog.setLocation((screenSize.width - dialogSize.width) / 2, (screenSize.height - dialogSize.height) / 2);
        // Blocks here until the worker's dispose call, because the dialog is modal.
        dialog.setVisible(true);
    }

    /**
     * Called from the worker after each item row. It rounds recordCount/numberOfRecords to a whole
     * percentage: 3 of 8 gives 0.375*100 = 37.5, which rounds to 38 and is shown as "38%" with the
     * label "3 records exported [out of 8]". It runs only inside the item loop, so it is never
     * reached when numberOfRecords is 0.
     */
    private void setProgress()
    {
        // Math.round of a double returns a long. Wrapping it in a Double and taking intValue
        // yields the int that setValue needs.
        Double progressPct = new Double(Math.round(((double)recordCount / (double)numberOfRecords) * 100));
        int progress = progressPct.intValue();
        progressBar.setValue(progress);
        progressBar.setString(progress + "%");

        NumberFormat numberFormat = NumberFormat.getInstance();
        // NumberFormat.getInstance uses the default locale, so large counts get grouping
        // separators, for example "1,234".
        progressLabel.setText("    " + numberFormat.format(recordCount) + " records exported [out of " + numberFormat.format(numberOfRecords) + "]");
    }
    
	/**
	 * Builds the whole workbook off the event thread. createFile reads all data first, then fills
	 * the sheet from top to bottom while advancing a row index. The style, font and drawing fields
	 * are shared between setCellStyles, writeLogoImage and createFile, so the workbook and the
	 * fonts must be created before setCellStyles, and the sheet before writeLogoImage.
	 */
	class WriteFileThread extends Thread
    {
        // Thread control.
        private boolean keepRunning = true;
        
        // Excel classes.
        private XSSFWorkbook workBook = null;
        /**
         * The single sheet of the workbook. The logo drawing, all rows and the page setup are
         * attached to it.
         */
        private XSSFSheet workSheet = null;
        /**
         * The row currently being filled. It is reassigned constantly in createFile, including to
         * rows already created earlier in the letterhead.
         */
        private XSSFRow row = null;

        // Styles.
        private XSSFFont titleFont       = null;
        private XSSFFont normalFont      = null;
        private XSSFFont boldFont        = null;
        private XSSFCellStyle titleLeftStyle        = null;
        private XSSFCellStyle titleLeftNormalStyle  = null;
        private XSSFCellStyle addressStyle          = null;
        private XSSFCellStyle addressTitleStyle     = null;
        private XSSFCellStyle titleRightStyle       = null;
        private XSSFCellStyle titleRightNormalStyle = null;
        private XSSFCellStyle headingCenterStyle    = null;
        private XSSFCellStyle normalStyle           = null;
        private XSSFCellStyle centerStyle           = null;
        private XSSFCellStyle rightStyle            = null;
        private XSSFCellStyle boldRightStyle            = null;
        private XSSFCellStyle wrapStyle             = null;
        
        // Graphic.
        private Drawing drawing;
        /**
         * Guards two steps in writeLogoImage: decoding and encoding the logo, and creating the
         * drawing patriarch. Both happen only while this is false, and it is set to true once the
         * drawing exists.
         */
        private Boolean drawingBegun = false;
        
        // Company details.
    	private String      companyName      = "Example Beverages Company"; 
    	/**
    	 * Lines are separated by "\n". createFile counts these separators to size the address row,
    	 * and the wrap-text style shows each part on its own line.
    	 */
    	private String      companyAddress   = "1 Sample Street,\nSample Town,\nAB1 2CD.\nExample Country";
    	private String      companyTelephone = "01632 960000";
    	private String      companyFax       = "01632 960001";
    	private String      companyEmail     = "orders@company.example";

    	// Purchase order details.
    	private String purchaseOrderNumber   = "";
    	private String aadNumber             = "";
		/**
		 * The date fields are used only as formatters. setDate stores the database date and
		 * getText returns it in the display format configured in the constructor.
		 */
		private LightDateField placedWithSupplierDate = new LightDateField();

    	// Shipping company details.
    	private String shippingCompanyName      = "";
    	private String shippingCompanyAddress   = "";
    	private String shippingCompanyTelephone = "";
    	private String shippingCompanyFax       = "";
    	private String shippingCompanyEmail     = "";

    	// Supplier details.
    	private String supplierName      = "";
    	private String supplierAddress   = "";
    	private String supplierTelephone = "";
    	private String supplierFax       = "";
    	private String supplierEmail     = "";
    	private String supplierCurrencySymbol     = "";

    	// Warehouse details.
    	private String      warehouseName      = "";
    	private String      warehouseAddress   = "";
    	private String      warehouseTelephone = "";
    	private String      warehouseFax       = "";
    	private String      warehouseEmail     = "";
    	private String      warehouseReference = "";
		private LightDateField collectedByShippingCoDate = new LightDateField();
		private LightDateField expectedDeliveryDate = new LightDateField();

    	// Other details.
    	private String      notes = "";

    	/**
    	 * Gives all three date fields the same display and database formats from Params, so the
    	 * dates on the sheet share one format.
    	 */
    	WriteFileThread()
    	{
    		placedWithSupplierDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
    		collectedByShippingCoDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
    		expectedDeliveryDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
    	}
    	
        /**
         * The dialog is disposed when writing ends; on an exception the message is printed and
         * kept for writeToFile to throw.
         */
        public void run()
        {
        	try
        	{
        		createFile();
        	    dialog.dispose();
        	}
            catch (Exception e)
            {
                // Only the message is printed here. The full exception is kept for writeToFile to
                // rethrow on the calling thread.
                System.out.println(e.getMessage());
                // Assigned before dispose, so the value is already in place when the blocked
                // setVisible call returns and writeToFile checks it.
                writeError = e;
                dialog.dispose();
            }
        }
        
        /**
         * Only clears keepRunning. It is called from both the closing and the closed listeners of
         * the dialog.
         */
        public void cancel()
        {
            keepRunning = false;
        }

        /**
         * Creates the cell at the given column of the row and gives it rich text and a style.
         * Text-only cells keep the sheet's layout uniform: every number, date and amount is
         * written as preformatted text. In rows reused from the left-hand letterhead block, the
         * right-hand block writes only to columns 6 and 8 to 10, so it does not recreate the cells
         * at columns 0 to 3.
         */
        private XSSFCell setCell(XSSFRow row, short column, XSSFCellStyle style, String value)
        {
        	XSSFCell cell = row.createCell(column);
        	cell.setCellValue(new XSSFRichTextString(value));
        	cell.setCellStyle(style);
        	return cell;
        }
        
        /**
         * Creates the shared styles once per workbook from titleFont, normalFont and boldFont. It
         * must run after those fonts exist. The title and address styles have no borders and wrap
         * their text. The table styles have thin borders on all four sides, and only wrapStyle and
         * headingCenterStyle among them wrap text.
         */
        private void setCellStyles()
        {
            // Title Left Style.
        	titleLeftStyle = workBook.createCellStyle();
        	titleLeftStyle.setFont(titleFont);
        	titleLeftStyle.setWrapText(true);
        	titleLeftStyle.setAlignment(CellStyle.ALIGN_LEFT);
        	titleLeftStyle.setVerticalAlignment(CellStyle.VERTICAL_TOP);
    		
        	// Title Left Normal.
        	titleLeftNormalStyle = workBook.createCellStyle();
        	titleLeftNormalStyle.setFont(normalFont);
        	titleLeftNormalStyle.setWrapText(true);
        	titleLeftNormalStyle.setAlignment(CellStyle.ALIGN_LEFT);
        	titleLeftNormalStyle.setVerticalAlignment(CellStyle.VERTICAL_TOP);

        	// Address Title Style.
        	addressTitleStyle = workBook.createCellStyle();
        	addressTitleStyle.setFont(titleFont);
        	addressTitleStyle.setWrapText(true);
        	addressTitleStyle.setAlignment(CellStyle.ALIGN_LEFT);
        	addressTitleStyle.setVerticalAlignment(CellStyle.VERTICAL_TOP);

        	// Address Style.
        	addressStyle = workBook.createCellStyle();
        	addressStyle.setFont(normalFont);
        	addressStyle.setWrapText(true);
        	addressStyle.setAlignment(CellStyle.ALIGN_LEFT);
        	addressStyle.setVerticalAlignment(CellStyle.VERTICAL_TOP);

        	// Title Right Style.
        	titleRightStyle = workBook.createCellStyle();
        	titleRightStyle.setFont(titleFont);
        	titleRightStyle.setWrapText(true);
        	titleRightStyle.setAlignment(CellStyle.ALIGN_RIGHT);
        	titleRightStyle.setVerticalAlignment(CellStyle.VERTICAL_TOP);
    		
        	// Title Right Normal.
        	titleRightNormalStyle = workBook.createCellStyle();
        	titleRightNormalStyle.setFont(normalFont);
        	titleRightNormalStyle.setWrapText(true);
        	titleRightNormalStyle.setAlignment(CellStyle.ALIGN_RIGHT);
        	titleRightNormalStyle.setVerticalAlignment(CellStyle.VERTICAL_TOP);

        	// Heading Center Style.
        	headingCenterStyle = workBook.createCellStyle();
        	// Used for the column-heading row. Wrapping lets a heading such as "Weight (Kg)" break
        	// onto two lines in a narrow column.
        	headingCenterStyle.setFont(titleFont);
        	headingCenterStyle.setWrapText(true);
        	headingCenterStyle.setBorderTop(CellStyle.BORDER_THIN);
        	headingCenterStyle.setBorderBottom(CellStyle.BORDER_THIN);
        	headingCenterStyle.setBorderLeft(CellStyle.BORDER_THIN);
        	headingCenterStyle.setBorderRight(CellStyle.BORDER_THIN);
        	headingCenterStyle.setAlignment(CellStyle.ALIGN_CENTER);
        	headingCenterStyle.setVerticalAlignment(CellStyle.VERTICAL_TOP);

        	// Normal Style.
        	normalStyle = workBook.createCellStyle();
        	normalStyle.setFont(normalFont);
        	normalStyle.setBorderTop(CellStyle.BORDER_THIN);
        	normalStyle.setBorderBottom(CellStyle.BORDER_THIN);
        	normalStyle.setBorderLeft(CellStyle.BORDER_THIN);
        	normalStyle.setBorderRight(CellStyle.BORDER_THIN);
        	normalStyle.setVerticalAlignment(CellStyle.VERTICAL_TOP);

        	// Center Style.
        	centerStyle = workBook.createCellStyle();
        	centerStyle.setFont(normalFont);
        	centerStyle.setBorderTop(CellStyle.BORDER_THIN);
        	centerStyle.setBorderBottom(CellStyle.BORDER_THIN);
        	centerStyle.setBorderLeft(CellStyle.BORDER_THIN);
        	centerStyle.setBorderRight(CellStyle.BORDER_THIN);
        	centerStyle.setAlignment(CellStyle.ALIGN_CENTER);
        	centerStyle.setVerticalAlignment(CellStyle.VERTICAL_TOP);

        	// Right Style.
        	rightStyle = workBook.createCellStyle();
        	rightStyle.setFont(normalFont);
        	rightStyle.setBorderTop(CellStyle.BORDER_THIN);
        	rightStyle.setBorderBottom(CellStyle.BORDER_THIN);
        	rightStyle.setBorderLeft(CellStyle.BORDER_THIN);
        	rightStyle.setBorderRight(CellStyle.BORDER_THIN);
        	rightStyle.setAlignment(CellStyle.ALIGN_RIGHT);
        	rightStyle.setVerticalAlignment(CellStyle.VERTICAL_TOP);

        	// Bold Right Style.
        	boldRightStyle = workBook.createCellStyle();
        	boldRightStyle.setFont(boldFont);
        	boldRightStyle.setBorderTop(CellStyle.BORDER_THIN);
        	boldRightStyle.setBorderBottom(CellStyle.BORDER_THIN);
        	boldRightStyle.setBorderLeft(CellStyle.BORDER_THIN);
        	boldRightStyle.setBorderRight(CellStyle.BORDER_THIN);
        	boldRightStyle.setAlignment(CellStyle.ALIGN_RIGHT);
        	boldRightStyle.setVerticalAlignment(CellStyle.VERTICAL_TOP);

        	// Wrap Style.
        	wrapStyle = workBook.createCellStyle();
        	wrapStyle.setFont(normalFont);
        	wrapStyle.setWrapText(true);
        	wrapStyle.setBorderTop(CellStyle.BORDER_THIN);
        	wrapStyle.setBorderBottom(CellStyle.BORDER_THIN);
        	wrapStyle.setBorderLeft(CellStyle.BORDER_THIN);
        	wrapStyle.setBorderRight(CellStyle.BORDER_THIN);
        	wrapStyle.setVerticalAlignment(CellStyle.VERTICAL_TOP);
        }
        
        /**
         * Copies a w-by-h region of an AWT Image into an RGB BufferedImage and saves it as a JPEG
         * at the given path. Any alpha channel is dropped by TYPE_INT_RGB, which JPEG cannot store
         * anyway. On an interrupt or an aborted fetch it returns without writing, so the target
         * file keeps whatever it already held.
         */
        private void encode(Image img, int x, int y, int w, int h, String absoluteFileName) throws Exception
        {
          // One int per pixel in row-major order. For example, a 200x100 logo needs 20,000 ints.
          int[] pixels = new int[w * h];
          // The scan width w matches the region width, so pixel (i, j) of the region lands at
          // index j*w + i.
          PixelGrabber pg = new PixelGrabber(img, x, y, w, h, pixels, 0, w);

          try
          {
              // Blocks until the image's pixels have been delivered into the array, or until the
              // fetch fails.
              pg.grabPixels();
          }
          catch (InterruptedException e)
          {
              System.err.println("interrupted waiting for pixels!");
              return;
          }
          
          // ABORT in the status bits means the pixels in the array cannot be relied on.
          if ((pg.getStatus() & ImageObserver.ABORT) != 0)
          {
              System.err.println("image fetch aborted or errored");
              return;
          }
          
          // The buffer has exactly the region's size, w by h.
          BufferedImage bimg = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
          
          for(int j = 0; j < h; j++)
          {
              for(int i = 0; i < w; i++)
              {
                  // Reads the grabbed pixel at j*w + i. For example, with w = 200 the pixel at
                  // column 5 of row 2 is element 405.
                  bimg.setRGB(x + i, y + j, pixels[j * w + i]);
              }
          }

          File file = new File(absoluteFileName);
          // ImageIO picks a writer for the "jpg" format name. The result is read back in
          // writeLogoImage.
          ImageIO.write(bimg, "jpg", file);
        }
        
        /**
         * Places the company logo on the sheet. It loads the image resource, waits for it to load,
         * re-encodes it as a JPEG in a temporary file, adds those bytes to the workbook, and
         * anchors a picture at column 0, row 2, scaled to 30%. Every failure is printed and
         * swallowed, so the export continues without the logo.
         */
        private void writeLogoImage()
        {
            try
            {
                // Create a temporary jpeg file of the company logo.
            	File companyLogoFile = File.createTempFile("companyLogo", ".jpg");
        	    // The temp file is registered in Params.tempFiles. Deleting it is left to the code
        	    // that owns that list.
        	    Params.tempFiles.addElement(companyLogoFile);

        	    // On the first call the drawing has not begun, so the logo is fetched and encoded
        	    // into the new temp file.
        	    if(! drawingBegun)
        	    {
                    URL companyLogoURL = Images.class.getResource("Images/companyLogo.jpg");
                	// When Params.location is 1, a different logo resource from the Images class
                	// is used.
                	if (Params.location == 1)
                	{
                		companyLogoURL = Images.class.getResource("Images/companyLogoIRE.jpg");
                	}
                    java.awt.Image companyLogoImage = Toolkit.getDefaultToolkit().getImage(companyLogoURL);

                    // Wait for image to load.
                    MediaTracker mt = new MediaTracker(Params.frame);
                    // Tracker ID 0 is waited on in the next step, so that getWidth and getHeight
                    // return real sizes rather than -1 for an image that has not loaded yet.
                    mt.addImage(companyLogoImage, 0);

                    try
                    {
                        // An interrupt is printed and the method carries on to encode, even if
                        // loading has not finished.
                        mt.waitForID(0);
                    }
                    catch(InterruptedException ie)
                    {
                        ie.printStackTrace();
                    }

            	    // Encodes the whole image, from the origin to its full width and height, into
            	    // the temp file.
            	    encode(companyLogoImage, 0, 0, companyLogoImage.getWidth(null), companyLogoImage.getHeight(null), companyLogoFile.getPath());
        	    }

        	    // Add image.
        	    InputStream is = new FileInputStream(companyLogoFile);
                // Reads the JPEG bytes fully before the stream is closed on the next lines.
                byte[] bytes = IOUtils.toByteArray(is);
                // Returns the index that createPicture uses below to refer to these bytes.
                int pictureIdx = workBook.addPicture(bytes, Workbook.PICTURE_TYPE_JPEG);
                is.close();

                XSSFCreationHelper creationHelper = workBook.getCreationHelper();
                
                // A sheet has one drawing patriarch. It is created here once and then kept in the
                // drawing field.
                if(! drawingBegun)
                {            
                    drawing = workSheet.createDrawingPatriarch();
                    drawingBegun = true;
                }
                
                // Only the top-left corner is set. resize below computes the bottom-right corner
                // from the image's own size.
                ClientAnchor anchor = ((CreationHelper) creationHelper).createClientAnchor();
                
                // Set top-left corner of the image.
                anchor.setCol1(0);
                // Row 2 is the first letterhead row, the company-name row, because rows 0 and 1
                // are the title row and the blank row.
                anchor.setRow1(2);
                Picture pict = drawing.createPicture(anchor, pictureIdx);
                // Scales the picture to 30% of its native size. For example, a 600x300 pixel logo
                // covers about 180x90 pixels of the sheet.
                pict.resize(0.3);
            }
            catch(Exception e)
            {
                // Printing the exception here stops a missing or unreadable logo from aborting the
                // whole export.
                e.printStackTrace();
            }
        }
        
    	/**
    	 * Fills the purchase order, shipping company, supplier and warehouse fields with four
    	 * queries run in sequence. The first query yields the shipping company, supplier and
    	 * warehouse IDs that the three address queries need. If no order row is found, those IDs
    	 * stay 0 and the text fields keep their empty defaults.
    	 */
    	private void readPurchaseOrderData() throws Exception
    	{
    	    // Read the Purchase Order. 
    		long shippingCompanyID = 0;
    		long supplierID = 0;
            long warehouseID = 0;
            
	        // Left joins keep the order row even when it has no shipping company, supplier,
	        // currency or warehouse. In that case the joined name columns come back null and their
	        // IDs read as 0.
	        String query = " select tblPurchaseOrder.PurchaseOrderNumber," +
	                       "        tblPurchaseOrder.AADNumber," +
	                       "        tblPurchaseOrder.PlacedWithSupplierDate," +
	                       "        tblShippingCompany.ID," +
	                       "        tblShippingCompany.Name," +
	                       "        tblSupplier.ID," +
	                       "        tblSupplier.Name," +
	                       "        tblCurrency.Symbol," +
	                       "        tblWarehouse.ID," +
	                       "        tblWarehouse.Name," +
	                       "        tblPurchaseOrder.WarehouseReference," +
	                       "        tblPurchaseOrder.CollectedByShippingCoDate," +
	                       "        tblPurchaseOrder.ExpectedDeliveryDate," +
	                       "        tblPurchaseOrder.Notes " +
	                       "from   (((tblPurchaseOrder left join tblShippingCompany on" +
	                       "     tblShippingCompany.ID = tblPurchaseOrder.ShippingCompanyID) left join tblSupplier on" +
	                       "     tblSupplier.ID = tblPurchaseOrder.SupplierID) left join tblCurrency on" +
	                       "     tblCurrency.ID = tblSupplier.CurrencyID) left join tblWarehouse on" +
	                       "     tblWarehouse.ID = tblPurchaseOrder.WarehouseID " +
	                       "where  tblPurchaseOrder.ID = " + purchaseOrderID;

	        try
	        {
	            ResultSet resultSet = Params.db_statement3.executeQuery(query);

	            // At most one order row is expected, because the query filters on the order's
	            // primary key.
	            if(resultSet.next())
	            {
	            	purchaseOrderNumber = resultSet.getString(1);
	                aadNumber           = resultSet.getString(2);
			    	placedWithSupplierDate.setDate(resultSet.getDate(3));
	            	// Per JDBC, getLong returns 0 for SQL NULL. An order with no shipping company
	            	// therefore uses ID 0 in the address query below.
	            	shippingCompanyID   = resultSet.getLong(4);
	                shippingCompanyName = resultSet.getString(5);
	            	supplierID          = resultSet.getLong(6);
	                supplierName        = resultSet.getString(7);
	                supplierCurrencySymbol        = resultSet.getString(8);
	            	warehouseID         = resultSet.getLong(9);
	            	warehouseName       = resultSet.getString(10);
	            	warehouseReference  = resultSet.getString(11);
			    	collectedByShippingCoDate.setDate(resultSet.getDate(12));
			    	expectedDeliveryDate.setDate(resultSet.getDate(13));
	            	notes               = resultSet.getString(14);
	            	
	            	// Trimming drops padding from fixed-width text columns. Only aadNumber and
	            	// supplierCurrencySymbol are replaced with "" when null; the other fields stay
	            	// null.
	            	if(purchaseOrderNumber != null)  purchaseOrderNumber  = purchaseOrderNumber.trim();
	            	// aadNumber is concatenated into the title of report type 3, and an empty
	            	// string there yields "AAD No.: " rather than "AAD No.: null".
	            	if(aadNumber != null)            aadNumber            = aadNumber.trim(); else aadNumber = "";
	            	if(shippingCompanyName != null)  shippingCompanyName  = shippingCompanyName.trim();
	            	if(supplierName != null)         supplierName         = supplierName.trim();
	            	if(supplierCurrencySymbol != null) supplierCurrencySymbol = supplierCurrencySymbol.trim(); else supplierCurrencySymbol = "";
	            	if(warehouseName != null)        warehouseName        = warehouseName.trim();
	            	if(warehouseReference != null)   warehouseReference   = warehouseReference.trim();
	            	if(notes != null)                notes                = notes.trim();
	            }

	            resultSet.close();
	        }
	        catch (SQLException ex)
	        {
	            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
	        }
	        
		    // Read the shipping company address.
            if(shippingCompanyAddressID != 0)
            {
    	        // A specific address was chosen. The filter on ShippingCompanyID ensures the
    	        // address belongs to the order's shipping company, and the contact details come
    	        // from the address link row rather than from the company row.
    	        query = " select tblAddress.Line1," +
                		"        tblAddress.Line2," +
                		"        tblAddress.Line3," +
                		"        tblAddress.Town," +
                		"        tblAddress.County," +
                		"        tblAddress.Postcode," +
                		"        tblAddress.Country," +
                		"        tblShippingCompanyAddress.Telephone," +
                		"        tblShippingCompanyAddress.Fax," +
                		"        tblShippingCompanyAddress.EmailAddress " +
                		"from   tblAddress left join tblShippingCompanyAddress on" +
                		"     tblShippingCompanyAddress.AddressID = tblAddress.ID " +
                		"where  tblShippingCompanyAddress.ShippingCompanyID = " + shippingCompanyID + " and" +
                		"    tblAddress.ID = " + shippingCompanyAddressID;
            }
            else
            {
    	        // No specific address was chosen, so the shipping company's main address and its
    	        // own contact columns are read.
    	        query = " select tblAddress.Line1," +
                		"        tblAddress.Line2," +
                		"        tblAddress.Line3," +
                		"        tblAddress.Town," +
                		"        tblAddress.County," +
                		"        tblAddress.Postcode," +
                		"        tblAddress.Country," +
                		"        tblShippingCompany.Telephone," +
                		"        tblShippingCompany.Fax," +
                		"        tblShippingCompany.EmailAddress " +
                		"from   tblAddress left join tblShippingCompany on" +
                		"     tblShippingCompany.AddressID = tblAddress.ID " +
                		"where  tblShippingCompany.ID = " + shippingCompanyID;
            }

	        try
	        {
	            ResultSet resultSet = Params.db_statement3.executeQuery(query);

	            // With no matching row, the address and contact fields keep their empty defaults.
	            if(resultSet.next())
	            {
	    			String line1  = resultSet.getString(1);
	    			String line2  = resultSet.getString(2);
	    			String line3  = resultSet.getString(3);
	    			String town   = resultSet.getString(4);
	    			String county = resultSet.getString(5);
	    			String postcode    = resultSet.getString(6);
	    			String country     = resultSet.getString(7);
	                shippingCompanyTelephone = resultSet.getString(8);
	            	shippingCompanyFax  = resultSet.getString(9);
	            	shippingCompanyEmail = resultSet.getString(10);

	            	if(line1 != null) line1 = line1.trim();
	            	if(line2 != null) line2 = line2.trim();
	            	if(line3 != null) line3 = line3.trim();
	            	if(town != null) town = town.trim();
	            	if(county != null) county = county.trim();
	            	if(postcode != null) postcode = postcode.trim();
	            	if(country != null) country = country.trim();
	            	if(shippingCompanyTelephone != null) shippingCompanyTelephone = shippingCompanyTelephone.trim();
	            	if(shippingCompanyFax != null) shippingCompanyFax = shippingCompanyFax.trim();
	            	if(shippingCompanyEmail != null) shippingCompanyEmail = shippingCompanyEmail.trim();
	    			
	                // The seven parts are combined by Params.formatMultilineAddress. createFile
	                // later splits the result on "\n" to size the address row.
	                shippingCompanyAddress = Params.formatMultilineAddress(line1, line2, line3, town, county, postcode, country);
	            }

	            resultSet.close();
	        }
	        catch (SQLException ex)
	        {
	            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
	        }

		    // Read the supplier address.
            if(supplierAddressID != 0)
            {
    	        // Same choice as for the shipping company. A nonzero supplierAddressID selects
    	        // that address, but only if it is linked to the order's supplier.
    	        query = " select tblAddress.Line1," +
                		"        tblAddress.Line2," +
                		"        tblAddress.Line3," +
                		"        tblAddress.Town," +
                		"        tblAddress.County," +
                		"        tblAddress.Postcode," +
                		"        tblAddress.Country," +
                		"        tblSupplierAddress.Telephone," +
                		"        tblSupplierAddress.Fax," +
                		"        tblSupplierAddress.EmailAddress " +
                		"from   tblAddress left join tblSupplierAddress on" +
                		"     tblSupplierAddress.AddressID = tblAddress.ID " +
                		"where  tblSupplierAddress.SupplierID = " + supplierID + " and" +
                		"    tblAddress.ID = " + supplierAddressID;

            }
            else
            {
    	        // Falls back to the supplier's main address and to the contact columns on the
    	        // supplier row.
    	        query = " select tblAddress.Line1," +
                		"        tblAddress.Line2," +
                		"        tblAddress.Line3," +
                		"        tblAddress.Town," +
                		"        tblAddress.County," +
                		"        tblAddress.Postcode," +
                		"        tblAddress.Country," +
                		"        tblSupplier.Telephone," +
                		"        tblSupplier.Fax," +
                		"        tblSupplier.EmailAddress " +
                		"from   tblAddress left join tblSupplier on" +
                		"     tblSupplier.AddressID = tblAddress.ID " +
                		"where  tblSupplier.ID = " + supplierID;
            }

	        try
	        {
	            ResultSet resultSet = Params.db_statement3.executeQuery(query);

	            if(resultSet.next())
	            {
	    			String line1  = resultSet.getString(1);
	    			String line2  = resultSet.getString(2);
	    			String line3  = resultSet.getString(3);
	    			String town   = resultSet.getString(4);
	    			String county = resultSet.getString(5);
	    			String postcode    = resultSet.getString(6);
	    			String country     = resultSet.getString(7);
	                supplierTelephone = resultSet.getString(8);
	                supplierFax  = resultSet.getString(9);
	                supplierEmail = resultSet.getString(10);

	            	if(line1 != null) line1 = line1.trim();
	            	if(line2 != null) line2 = line2.trim();
	            	if(line3 != null) line3 = line3.trim();
	            	if(town != null) town = town.trim();
	            	if(county != null) county = county.trim();
	            	if(postcode != null) postcode = postcode.trim();
	            	if(country != null) country = country.trim();
	            	if(supplierTelephone != null) supplierTelephone = supplierTelephone.trim();
	            	if(supplierFax != null) supplierFax = supplierFax.trim();
	            	if(supplierEmail != null) supplierEmail = supplierEmail.trim();
	    			
	            	supplierAddress = Params.formatMultilineAddress(line1, line2, line3, town, county, postcode, country);
	            }

	            resultSet.close();
	        }
	        catch (SQLException ex)
	        {
	            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
	        }

		    // Read the warehouse address.
            if(warehouseAddressID != 0)
            {
    	        // Same choice again. A nonzero warehouseAddressID selects that address, but only
    	        // if it is linked to the order's warehouse.
    	        query = " select tblAddress.Line1," +
                		"        tblAddress.Line2," +
                		"        tblAddress.Line3," +
                		"        tblAddress.Town," +
                		"        tblAddress.County," +
                		"        tblAddress.Postcode," +
                		"        tblAddress.Country," +
                		"        tblWarehouseAddress.Telephone," +
                		"        tblWarehouseAddress.Fax," +
                		"        tblWarehouseAddress.EmailAddress " +
                		"from   tblAddress left join tblWarehouseAddress on" +
                		"     tblWarehouseAddress.AddressID = tblAddress.ID " +
                		"where  tblWarehouseAddress.WarehouseID = " + warehouseID + " and" +
                		"    tblAddress.ID = " + warehouseAddressID;

            }
            else
            {
    	        // Falls back to the warehouse's main address and to the contact columns on the
    	        // warehouse row.
    	        query = " select tblAddress.Line1," +
                		"        tblAddress.Line2," +
                		"        tblAddress.Line3," +
                		"        tblAddress.Town," +
                		"        tblAddress.County," +
                		"        tblAddress.Postcode," +
                		"        tblAddress.Country," +
                		"        tblWarehouse.Telephone," +
                		"        tblWarehouse.Fax," +
                		"        tblWarehouse.EmailAddress " +
                		"from   tblAddress left join tblWarehouse on" +
                		"     tblWarehouse.AddressID = tblAddress.ID " +
                		"where  tblWarehouse.ID = " + warehouseID;
            }

	        try
	        {
	            ResultSet resultSet = Params.db_statement3.executeQuery(query);

	            if(resultSet.next())
	            {
	    			String line1  = resultSet.getString(1);
	    			String line2  = resultSet.getString(2);
	    			String line3  = resultSet.getString(3);
	    			String town   = resultSet.getString(4);
	    			String county = resultSet.getString(5);
	    			String postcode    = resultSet.getString(6);
	    			String country     = resultSet.getString(7);
	                warehouseTelephone = resultSet.getString(8);
	                warehouseFax  = resultSet.getString(9);
	                warehouseEmail = resultSet.getString(10);

	            	if(line1 != null) line1 = line1.trim();
	            	if(line2 != null) line2 = line2.trim();
	            	if(line3 != null) line3 = line3.trim();
	            	if(town != null) town = town.trim();
	            	if(county != null) county = county.trim();
	            	if(postcode != null) postcode = postcode.trim();
	            	if(country != null) country = country.trim();
	            	if(warehouseTelephone != null) warehouseTelephone = warehouseTelephone.trim();
	            	if(warehouseFax != null) warehouseFax = warehouseFax.trim();
	            	if(warehouseEmail != null) warehouseEmail = warehouseEmail.trim();
	    			
	            	// Stored for the "Deliver To" block. Its line count can make the shared
	            	// address row taller.
	            	warehouseAddress = Params.formatMultilineAddress(line1, line2, line3, town, county, postcode, country);
	            }

	            resultSet.close();
	        }
	        catch (SQLException ex)
	        {
	            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
	        }
    	}
    	
    	/**
    	 * Builds and saves the workbook. The sheet is filled in this order: title row, blank row,
    	 * logo, company/shipping block, supplier/warehouse block, column headings, item rows,
    	 * blank row, totals, blank row, and notes. rowId is the next free row index throughout.
    	 * For report types 1 to 3 the letterhead bands occupy rows 2 to 6 and 8 to 14, and the
    	 * column headings sit at row 16. The file path is also stored in the outer exportFile so
    	 * that writeToFile can return it.
    	 */
    	private File createFile() throws Exception
    	{
    	    // Read the Purchase Order.
    		readPurchaseOrderData();
    		
	    	// Zero-based sheet row index. After each section it points at the next row to create.
	    	int rowId = 0;

		    // Create the export file.
			exportFile = Params.getReportFile("Purchase Order " + purchaseOrderNumber);

		    // Create a new Excel workbook and sheet.
		    workBook = new XSSFWorkbook();
		    // createSheet with no name lets POI choose the default sheet name.
		    workSheet = workBook.createSheet();
		    
		    // Create the formatting options.
		    // Define the title font.
		    titleFont = workBook.createFont();
		    // All three fonts are 8-point Tahoma; titleFont and boldFont are both bold, and
		    // normalFont is not. Cells look the same whichever of those two bold fonts their style
		    // uses.
		    titleFont.setFontName("Tahoma");
		    titleFont.setFontHeightInPoints((short)8);
		    titleFont.setBoldweight(XSSFFont.BOLDWEIGHT_BOLD);

		    // Define the normal font.
		    normalFont = workBook.createFont();
		    normalFont.setFontName("Tahoma");
		    normalFont.setFontHeightInPoints((short)8);

		    // Define the bold font.
		    boldFont = workBook.createFont();
		    boldFont.setFontName("Tahoma");
		    boldFont.setFontHeightInPoints((short)8);
		    boldFont.setBoldweight(XSSFFont.BOLDWEIGHT_BOLD);

		    // Set cell styles.
		    setCellStyles();
		    
		    // Create Header row.
		    row = workSheet.createRow(rowId);
        	// The title row is split into three merged bands: columns 0 to 3 for the order number,
        	// 4 to 5 for the AAD number, and 6 to 9 for the date. Values go in the first cell of
        	// each band; the other cells are created empty so that the merged ranges are styled
        	// consistently.
        	workSheet.addMergedRegion(new CellRangeAddress(rowId, rowId, (short)0, (short)3));
        	workSheet.addMergedRegion(new CellRangeAddress(rowId, rowId, (short)4, (short)5));
        	workSheet.addMergedRegion(new CellRangeAddress(rowId, rowId, (short)6, (short)9));
		    
            // Only report type 3 shows the AAD number, in columns 4 to 5. The other types leave
            // that band empty.
            if(reportType == 3)
            {
		     	setCell(row,(short)0, titleLeftStyle,      "Goods In Advice No.: " + purchaseOrderNumber);
		     	setCell(row,(short)4, titleLeftStyle,      "AAD No.: " + aadNumber);
            }
            else if(reportType == 2)
            {
		     	// Report type 2 appends "T" to the order number. For example, order 1234 is titled
		     	// "Purchase Order No.: 1234T".
		     	setCell(row,(short)0, titleLeftStyle,      "Purchase Order No.: " + purchaseOrderNumber + "T");
		     	setCell(row,(short)4, titleLeftStyle,      "");
            }
            else
            {
		     	setCell(row,(short)0, titleLeftStyle,      "Purchase Order No.: " + purchaseOrderNumber);
		     	setCell(row,(short)4, titleLeftStyle,      "");
            }
         	// Fills the remaining cells of the merged bands with the same style. Cell 6 is the
         	// only right-aligned one, so the date sits at the right of its band.
         	setCell(row,(short)1, titleLeftStyle,      "");
	     	setCell(row,(short)2, titleLeftStyle,      "");
         	setCell(row,(short)3, titleLeftStyle,      "");
	     	setCell(row,(short)5, titleLeftStyle,      "");
	     	// The date is the date the order was placed with the supplier, shown in the display
	     	// format set in the thread's constructor.
	     	setCell(row,(short)6, titleRightStyle,     "Date: " + placedWithSupplierDate.getText());
	     	setCell(row,(short)7, titleLeftStyle,      "");
         	setCell(row,(short)8, titleLeftStyle,      "");
		    setCell(row,(short)9, titleLeftStyle,      "");
		    // The first increment moves past the title row; the second, on the following lines,
		    // leaves row 1 blank.
		    rowId++;
		    
		    // Add a blank row.
		    rowId++;
		    
		    // Write Logo and Address to the left.  Insert the company logo image.
            writeLogoImage();

			// Collects the rows of the left-hand letterhead block in order, so that the right-hand
			// block can write into the same rows beside it.
			Vector<XSSFRow> rows = new Vector<XSSFRow>();
			// Overwritten after the left block is built. It then marks the first row below that
			// block.
			int lastHeaderRowId = rowId;
		    // The largest address line count seen in the current band. It sets the height of that
		    // band's shared address row.
		    int addressLines = 0;
		    
		    // Company name.
		    row = workSheet.createRow(rowId);
        	// Every left-block row merges columns 2 to 3 for the value and 8 to 10 for the
        	// right-hand value. The right block later writes its values into column 8.
        	workSheet.addMergedRegion(new CellRangeAddress(rowId, rowId, (short)2, (short)3));
        	workSheet.addMergedRegion(new CellRangeAddress(rowId, rowId, (short)8, (short)10));
		    setCell(row,(short)0, titleLeftNormalStyle, "");
		    setCell(row,(short)1, titleLeftStyle,       "");
		    setCell(row,(short)2, titleLeftNormalStyle, companyName);
		    setCell(row,(short)3, titleLeftNormalStyle, "");
		    rows.addElement(row);
		    rowId++;
		    
		    // Company Address.
		    int addressLine = 0;
		    // Counts the "\n"-separated parts of the address. StringTokenizer skips empty parts,
		    // so "a\n\nb" counts as 2.
		    StringTokenizer t = new StringTokenizer(companyAddress, "\n");
		    while(t.hasMoreTokens())
		    {
		    	t.nextToken();
		    	addressLine++;
		    }
		    // The company address has four "\n"-separated parts, so addressLines becomes 4 here.
		    addressLines = addressLine;

		    row = workSheet.createRow(rowId);
		    // Each address line is given 255 twips, which is 12.75 points. A four-line address
		    // gets a row height of 1020 twips, or 51 points.
		    row.setHeight((short)(addressLines * 255));
        	workSheet.addMergedRegion(new CellRangeAddress(rowId, rowId, (short)2, (short)3));
        	workSheet.addMergedRegion(new CellRangeAddress(rowId, rowId, (short)8, (short)10));
		    setCell(row,(short)0, titleLeftNormalStyle, "");
		    setCell(row,(short)1, titleLeftStyle,       "");
		    setCell(row,(short)2, titleLeftNormalStyle, companyAddress);
		    setCell(row,(short)3, titleLeftNormalStyle, "");
		    rows.addElement(row);
		    rowId++;
		    
		    // Company Telephone.
		    row = workSheet.createRow(rowId);
        	workSheet.addMergedRegion(new CellRangeAddress(rowId, rowId, (short)2, (short)3));
        	workSheet.addMergedRegion(new CellRangeAddress(rowId, rowId, (short)8, (short)10));
		    setCell(row,(short)0, titleLeftStyle, "Telephone:");
		    setCell(row,(short)1, titleLeftStyle,       "");
		    setCell(row,(short)2, titleLeftNormalStyle, companyTelephone);
		    setCell(row,(short)3, titleLeftNormalStyle, "");
		    rows.addElement(row);
		    rowId++;
		    
		    // Company Fax.
		    row = workSheet.createRow(rowId);
        	workSheet.addMergedRegion(new CellRangeAddress(rowId, rowId, (short)2, (short)3));
        	workSheet.addMergedRegion(new CellRangeAddress(rowId, rowId, (short)8, (short)10));
		    setCell(row,(short)0, titleLeftStyle, "Fax:");
		    setCell(row,(short)1, titleLeftStyle,       "");
		    setCell(row,(short)2, titleLeftNormalStyle, companyFax);
		    setCell(row,(short)3, titleLeftNormalStyle, "");
		    rows.addElement(row);
		    rowId++;
		    
		    // Company Email.
		    row = workSheet.createRow(rowId);
        	workSheet.addMergedRegion(new CellRangeAddress(rowId, rowId, (short)2, (short)3));
        	workSheet.addMergedRegion(new CellRangeAddress(rowId, rowId, (short)8, (short)10));
		    setCell(row,(short)0, titleLeftStyle, "Email:");
		    setCell(row,(short)1, titleLeftStyle,       "");
		    setCell(row,(short)2, titleLeftNormalStyle, companyEmail);
		    setCell(row,(short)3, titleLeftNormalStyle, "");
		    rows.addElement(row);
		    rowId++;

            // Marks the row below the company block, row 7 in the normal layout. The right-hand
            // block must not end above it.
            lastHeaderRowId = rowId;

            // Index of the next left-block row available for reuse. When the right block has more
            // lines than the left, new rows are created at rowId instead.
            int rowsIndex = 0;
           
            // Shipping company name.
		    if(rowsIndex >= rows.size())
            {
			    row = workSheet.createRow(rowId);
        	    rowId++;
            }
            else
            {
    			row = rows.elementAt(rowsIndex);
    		    rowsIndex++;
            }
            // Right-hand entries are written into columns 6 and 8, beside the left block. Column 8
            // begins the merged value range 8 to 10, which exists only on rows from the left
            // block.
            setCell(row,(short)6, titleLeftStyle,       "To:");
            setCell(row,(short)8, titleLeftNormalStyle, shippingCompanyName);
            setCell(row,(short)9, titleLeftNormalStyle, "");
            setCell(row,(short)10, titleLeftNormalStyle, "");
            
            // Shipping company address.
		    addressLine = 0;
		    t = new StringTokenizer(shippingCompanyAddress, "\n");
		    while(t.hasMoreTokens())
		    {
		    	t.nextToken();
		    	addressLine++;
		    }
		    // The shared address row takes the taller of the two addresses. For example, with a
		    // 4-line company address and a 6-line shipping address, addressLines becomes 6 and the
		    // row height 1530.
		    if(addressLine > addressLines)
		    	addressLines = addressLine;

            if(rowsIndex >= rows.size())
            {
			    row = workSheet.createRow(rowId);
        	    rowId++;
            }
            else
            {
            	row = rows.elementAt(rowsIndex);
    		    rowsIndex++;
            }

		    // The height is set again on the reused row, replacing the company-address height set
		    // earlier with the maximum of both addresses.
		    row.setHeight((short)(addressLines * 255));
            setCell(row,(short)6, titleLeftStyle,       "Address:");
            setCell(row,(short)8, titleLeftNormalStyle, shippingCompanyAddress);
            setCell(row,(short)9, titleLeftNormalStyle, "");
            setCell(row,(short)10, titleLeftNormalStyle, "");

            // Shipping company telephone.
            if(rowsIndex >= rows.size())
            {
			    row = workSheet.createRow(rowId);
        	    rowId++;
            }
            else
            {
            	row = rows.elementAt(rowsIndex);
    		    rowsIndex++;
            }
            setCell(row,(short)6, titleLeftStyle, "Telephone:");
            setCell(row,(short)8, titleLeftNormalStyle, shippingCompanyTelephone);
            setCell(row,(short)9, titleLeftNormalStyle, "");
            setCell(row,(short)10, titleLeftNormalStyle, "");

            // Shipping company fax.
            if(rowsIndex >= rows.size())
            {
			    row = workSheet.createRow(rowId);
        	    rowId++;
            }
            else
            {
            	row = rows.elementAt(rowsIndex);
    		    rowsIndex++;
            }
            setCell(row,(short)6, titleLeftStyle, "Fax:");
            setCell(row,(short)8, titleLeftNormalStyle, shippingCompanyFax);
            setCell(row,(short)9, titleLeftNormalStyle, "");
            setCell(row,(short)10, titleLeftNormalStyle, "");

            // Shipping company email.
            if(rowsIndex >= rows.size())
            {
			    row = workSheet.createRow(rowId);
        	    rowId++;
            }
            else
            {
            	row = rows.elementAt(rowsIndex);
    		    rowsIndex++;
            }
            setCell(row,(short)6, titleLeftStyle, "Email:");
            setCell(row,(short)8, titleLeftNormalStyle, shippingCompanyEmail);
            setCell(row,(short)9, titleLeftNormalStyle, "");
            setCell(row,(short)10, titleLeftNormalStyle, "");

            // If the right block used fewer rows than the left, rowId is moved down to the row
            // below the longer block.
            if(rowId < lastHeaderRowId)
                rowId = lastHeaderRowId;
            // Leaves one blank row before the next band. In the normal layout rowId goes from 7 to
            // 8.
            rowId++;
            
		    // Starts a fresh list for the supplier/warehouse band. The shipping band's rows must
		    // not be reused.
		    rows = new Vector<XSSFRow>();
			lastHeaderRowId = rowId;
            
		    // Resets the line count, so the supplier/warehouse address row is sized only by those
		    // two addresses.
		    addressLines = 0;
		    
            // Collect from.
		    row = workSheet.createRow(rowId);
        	// This band's left rows merge columns 1 to 3 for the supplier values, 6 to 7 for the
        	// right-hand label, and 8 to 10 for the right-hand value.
        	workSheet.addMergedRegion(new CellRangeAddress(rowId, rowId, (short)1, (short)3));
        	workSheet.addMergedRegion(new CellRangeAddress(rowId, rowId, (short)6, (short)7));
        	workSheet.addMergedRegion(new CellRangeAddress(rowId, rowId, (short)8, (short)10));
		    setCell(row,(short)0, titleLeftStyle,       "Collect From:");
		    setCell(row,(short)1, titleLeftNormalStyle, supplierName);
		    setCell(row,(short)2, titleLeftNormalStyle, "");
		    setCell(row,(short)3, titleLeftNormalStyle, "");
		    rowId++;
		    rows.addElement(row);
		    
            // Supplier address.
		    addressLine = 0;
		    t = new StringTokenizer(supplierAddress, "\n");
		    while(t.hasMoreTokens())
		    {
		    	t.nextToken();
		    	addressLine++;
		    }
		    if(addressLine > addressLines)
		    	addressLines = addressLine;

		    row = workSheet.createRow(rowId);
		    // Sized here by the supplier address only. The warehouse step below can set this row's
		    // height again, to a larger value.
		    row.setHeight((short)(addressLines * 255));
        	workSheet.addMergedRegion(new CellRangeAddress(rowId, rowId, (short)1, (short)3));
        	workSheet.addMergedRegion(new CellRangeAddress(rowId, rowId, (short)6, (short)7));
        	workSheet.addMergedRegion(new CellRangeAddress(rowId, rowId, (short)8, (short)10));
		    setCell(row,(short)0, titleLeftStyle,       "Address:");
		    setCell(row,(short)1, titleLeftNormalStyle, supplierAddress);
		    setCell(row,(short)2, titleLeftNormalStyle, "");
		    setCell(row,(short)3, titleLeftNormalStyle, "");
		    rowId++;
		    rows.addElement(row);
		    
		    // Supplier Telephone.
		    row = workSheet.createRow(rowId);
        	workSheet.addMergedRegion(new CellRangeAddress(rowId, rowId, (short)1, (short)3));
        	workSheet.addMergedRegion(new CellRangeAddress(rowId, rowId, (short)6, (short)7));
        	workSheet.addMergedRegion(new CellRangeAddress(rowId, rowId, (short)8, (short)10));
		    setCell(row,(short)0, titleLeftStyle,       "Telephone:");
		    setCell(row,(short)1, titleLeftNormalStyle, supplierTelephone);
		    setCell(row,(short)2, titleLeftNormalStyle, "");
		    setCell(row,(short)3, titleLeftNormalStyle, "");
		    rowId++;
		    rows.addElement(row);
		    
		    // Supplier Fax.
		    row = workSheet.createRow(rowId);
        	workSheet.addMergedRegion(new CellRangeAddress(rowId, rowId, (short)1, (short)3));
        	workSheet.addMergedRegion(new CellRangeAddress(rowId, rowId, (short)6, (short)7));
        	workSheet.addMergedRegion(new CellRangeAddress(rowId, rowId, (short)8, (short)10));
		    setCell(row,(short)0, titleLeftStyle,       "Fax:");
		    setCell(row,(short)1, titleLeftNormalStyle, supplierFax);
		    setCell(row,(short)2, titleLeftNormalStyle, "");
		    setCell(row,(short)3, titleLeftNormalStyle, "");
		    rowId++;
		    rows.addElement(row);
		    
		    // Supplier Email.
		    row = workSheet.createRow(rowId);
        	workSheet.addMergedRegion(new CellRangeAddress(rowId, rowId, (short)1, (short)3));
        	workSheet.addMergedRegion(new CellRangeAddress(rowId, rowId, (short)6, (short)7));
        	workSheet.addMergedRegion(new CellRangeAddress(rowId, rowId, (short)8, (short)10));
		    setCell(row,(short)0, titleLeftStyle,       "Email:");
		    setCell(row,(short)1, titleLeftNormalStyle, supplierEmail);
		    setCell(row,(short)2, titleLeftNormalStyle, "");
		    setCell(row,(short)3, titleLeftNormalStyle, "");
		    rowId++;
		    rows.addElement(row);
		    
		    // Collection date.
		    row = workSheet.createRow(rowId);
        	workSheet.addMergedRegion(new CellRangeAddress(rowId, rowId, (short)1, (short)3));
        	workSheet.addMergedRegion(new CellRangeAddress(rowId, rowId, (short)6, (short)7));
        	workSheet.addMergedRegion(new CellRangeAddress(rowId, rowId, (short)8, (short)10));
		    setCell(row,(short)0, titleLeftStyle,       "Collection:");
		    setCell(row,(short)1, titleLeftNormalStyle, collectedByShippingCoDate.getText());
		    setCell(row,(short)2, titleLeftNormalStyle, "");
		    setCell(row,(short)3, titleLeftNormalStyle, "");
		    rowId++;
		    rows.addElement(row);

            // In the normal layout the left block fills rows 8 to 13, so this is 14.
            lastHeaderRowId = rowId;

            // Reuse restarts at the first supplier row, so "Deliver To" sits beside "Collect
            // From".
            rowsIndex = 0;
           
            // Deliver To.
		    if(rowsIndex >= rows.size())
            {
			    row = workSheet.createRow(rowId);
        	    rowId++;
            }
            else
            {
    			row = rows.elementAt(rowsIndex);
    		    rowsIndex++;
            }
            setCell(row,(short)6, titleLeftStyle,       "Deliver To:");
            setCell(row,(short)8, titleLeftNormalStyle, warehouseName);
            setCell(row,(short)9, titleLeftNormalStyle, "");
            setCell(row,(short)10, titleLeftNormalStyle, "");
            
		    addressLine = 0;
		    t = new StringTokenizer(warehouseAddress, "\n");
		    while(t.hasMoreTokens())
		    {
		    	t.nextToken();
		    	addressLine++;
		    }
		    if(addressLine > addressLines)
		    	addressLines = addressLine;

            // The second reused row is the supplier address row, so both addresses share one row
            // height.
            if(rowsIndex >= rows.size())
            {
			    row = workSheet.createRow(rowId);
        	    rowId++;
            }
            else
            {
            	row = rows.elementAt(rowsIndex);
    		    rowsIndex++;
            }
            // Replaces the height set from the supplier address with the larger of the supplier
            // and warehouse line counts.
            row.setHeight((short)(addressLines * 255));
            setCell(row,(short)6, titleLeftStyle,       "Address:");
            setCell(row,(short)8, titleLeftNormalStyle, warehouseAddress);
            setCell(row,(short)9, titleLeftNormalStyle, "");
            setCell(row,(short)10, titleLeftNormalStyle, "");
           
            if(rowsIndex >= rows.size())
            {
			    row = workSheet.createRow(rowId);
        	    rowId++;
            }
            else
            {
            	row = rows.elementAt(rowsIndex);
    		    rowsIndex++;
            }
            setCell(row,(short)6, titleLeftStyle, "Telephone:");
            setCell(row,(short)8, titleLeftNormalStyle, warehouseTelephone);
            setCell(row,(short)9, titleLeftNormalStyle, "");
            setCell(row,(short)10, titleLeftNormalStyle, "");
           
            if(rowsIndex >= rows.size())
            {
			    row = workSheet.createRow(rowId);
        	    rowId++;
            }
            else
            {
            	row = rows.elementAt(rowsIndex);
    		    rowsIndex++;
            }
            setCell(row,(short)6, titleLeftStyle, "Fax:");
            setCell(row,(short)8, titleLeftNormalStyle, warehouseFax);
            setCell(row,(short)9, titleLeftNormalStyle, "");
            setCell(row,(short)10, titleLeftNormalStyle, "");
           
            if(rowsIndex >= rows.size())
            {
			    row = workSheet.createRow(rowId);
        	    rowId++;
            }
            else
            {
            	row = rows.elementAt(rowsIndex);
    		    rowsIndex++;
            }
            setCell(row,(short)6, titleLeftStyle, "Email:");
            setCell(row,(short)8, titleLeftNormalStyle, warehouseEmail);
            setCell(row,(short)9, titleLeftNormalStyle, "");
            setCell(row,(short)10, titleLeftNormalStyle, "");
         
            if(rowsIndex >= rows.size())
            {
			    row = workSheet.createRow(rowId);
        	    rowId++;
            }
            else
            {
            	row = rows.elementAt(rowsIndex);
    		    rowsIndex++;
            }
            setCell(row,(short)6, titleLeftStyle, "Delivery:");
            setCell(row,(short)8, titleLeftNormalStyle, expectedDeliveryDate.getText());
            setCell(row,(short)9, titleLeftNormalStyle, "");
            setCell(row,(short)10, titleLeftNormalStyle, "");
          
            // The right block has seven entries and the left block six. This last one therefore
            // finds no row to reuse, so it creates row 14 and advances rowId to 15.
            if(rowsIndex >= rows.size())
            {
			    row = workSheet.createRow(rowId);
        	    rowId++;
            }
            else
            {
            	row = rows.elementAt(rowsIndex);
    		    rowsIndex++;
            }
            setCell(row,(short)6, titleLeftStyle, "Reference:");
            setCell(row,(short)8, titleLeftNormalStyle, warehouseReference);
            setCell(row,(short)9, titleLeftNormalStyle, "");
            setCell(row,(short)10, titleLeftNormalStyle, "");

            // After the reference row rowId is 15, not below lastHeaderRowId of 14. The increment
            // below leaves row 15 blank and puts the headings at row 16.
            if(rowId < lastHeaderRowId)
                rowId = lastHeaderRowId;
            rowId++;

            // Column headings.
		    if((reportType == 1) ||
		       (reportType == 3))
		    {
			    // The priced layout, used by types 1 and 3. Columns 1 to 4 are merged for the
			    // name, and there are ten heading cells through column 9.
			    row = workSheet.createRow(rowId);
	        	workSheet.addMergedRegion(new CellRangeAddress(rowId, rowId, (short)1, (short)4));
        	    setCell(row, (short)0, headingCenterStyle, "Code");
               	setCell(row, (short)1, headingCenterStyle, "Name");
               	setCell(row, (short)2, headingCenterStyle, "");
               	setCell(row, (short)3, headingCenterStyle, "");
               	setCell(row, (short)4, headingCenterStyle, "");
           		setCell(row, (short)5, headingCenterStyle, "Weight (Kg)");
               	setCell(row, (short)6, headingCenterStyle, "Price");
               	setCell(row, (short)7, headingCenterStyle, "Cases");
               	setCell(row, (short)8, headingCenterStyle, "Bottles");
               	setCell(row, (short)9, headingCenterStyle, "Total");
        	}
        	else if(reportType == 2)
        	{
			    // The unpriced layout of type 2 puts Cases and Bottles in columns 6 and 7 and
			    // leaves columns 8 to 9 as a merged, empty, bordered band.
			    row = workSheet.createRow(rowId);
	        	workSheet.addMergedRegion(new CellRangeAddress(rowId, rowId, (short)1, (short)4));
	        	workSheet.addMergedRegion(new CellRangeAddress(rowId, rowId, (short)8, (short)9));
        	    setCell(row, (short)0, headingCenterStyle, "Code");
               	setCell(row, (short)1, headingCenterStyle, "Name");
               	setCell(row, (short)2, headingCenterStyle, "");
               	setCell(row, (short)3, headingCenterStyle, "");
               	setCell(row, (short)4, headingCenterStyle, "");
           		setCell(row, (short)5, headingCenterStyle, "Weight (Kg)");
               	setCell(row, (short)6, headingCenterStyle, "Cases");
               	setCell(row, (short)7, headingCenterStyle, "Bottles");
                setCell(row, (short)8, headingCenterStyle, "");
        	    setCell(row, (short)9, headingCenterStyle, "");
        	}
           	
		    // Kept for setRepeatingRowsAndColumns, so that this row is printed at the top of every
		    // page.
		    int columnHeadingRowId = rowId;
        	
		    rowId++;
        	
			// Item amounts and running totals.
		    LightAmountField productBottleWeight = new LightAmountField();
		    LightAmountField casePrice            = new LightAmountField();
		    // Amounts are displayed with the pattern "###,##0.00" and the supplier's currency
		    // symbol. For example, 1234.5 shows as 1,234.50 with that symbol.
		    casePrice.setAmountFormat(new AmountFieldFormat("###,##0.00", '.', ',', '-', true, "", false, false));
		    casePrice.getAmountFormat().setCurrencySymbol(supplierCurrencySymbol);
		    LightNumberField     casesOrdered       = new LightNumberField();
		    LightNumberField     bottlesOrdered     = new LightNumberField();
		    // Holds each item's TotalCost as read from the database. totalOrderCost is the sum of
		    // these values, not a recalculation from price and quantity.
		    LightAmountField totalCost = new LightAmountField();
		    totalCost.setAmountFormat(new AmountFieldFormat("###,##0.00", '.', ',', '-', true, "", false, false));
		    totalCost.getAmountFormat().setCurrencySymbol(supplierCurrencySymbol);

		    // Running total of TotalCost over all items, shown in the totals row of types 1 and 3.
		    LightAmountField totalOrderCost = new LightAmountField();
		    totalOrderCost.setAmountFormat(new AmountFieldFormat("###,##0.00", '.', ',', '-', true, "", false, false));
		    totalOrderCost.getAmountFormat().setCurrencySymbol(supplierCurrencySymbol);
		    LightAmountField totalWeight = new LightAmountField();
		    LightAmountField totalOrderWeight = new LightAmountField();

	        // One row per order item. The left join keeps items whose product row is missing, in
	        // which case the code and description come back null.
	        String query = " select tblProduct.ProductCode, " +
	                       "       tblProduct.OldProductCode, " +
	                       "       tblProduct.Description, " +
	                       "       tblProduct.BottleWeight, " +
	                       "       tblPurchaseOrderItem.UnitCost, " +
	                       "       tblPurchaseOrderItem.CasesOrdered, " +
	                       "       tblPurchaseOrderItem.BottlesOrdered, " +
	                       "       tblPurchaseOrderItem.TotalCost " +
	                       "from   tblPurchaseOrderItem left join tblProduct on" +
	                       "     tblProduct.ID = tblPurchaseOrderItem.ProductID " +
	                       "where  tblPurchaseOrderItem.PurchaseOrderID = " + purchaseOrderID;

	        try
	        {
	            ResultSet resultSet = Params.db_statement3.executeQuery(query);

	            // Each item updates the running totals and writes one sheet row, then advances the
	            // progress bar.
	            while(resultSet.next())
	            {
	            	String productCode = resultSet.getString(1);
	            	String oldProductCode = resultSet.getString(2);
	            	String productDescription = resultSet.getString(3);
		            // Per JDBC, getFloat and getInt return 0 for SQL NULL, so a missing weight,
		            // price or quantity counts as 0 in the totals.
		            productBottleWeight.setAmount(resultSet.getFloat(4));
		            casePrice.setAmount(resultSet.getFloat(5));
		            casesOrdered.setNumber(resultSet.getInt(6));
		            bottlesOrdered.setNumber(resultSet.getInt(7));
			        totalCost.setAmount(resultSet.getFloat(8));

			        if(productCode != null) productCode =  productCode.trim();
			        // When the product has an old product code, that trimmed code replaces the
			        // current code in the Code column.
			        if(oldProductCode != null) productCode =  oldProductCode.trim();
	            	if(productDescription != null)  productDescription = productDescription.trim();

	            	// The weight is bottle weight times bottles ordered; cases are not included.
	            	// For example, 1.25 kg per bottle times 12 bottles gives 15.00.
	            	totalWeight.setAmount(productBottleWeight.getAmount() * bottlesOrdered.getNumber());
			        // Accumulates item weights. In the example, two items of 15.00 and 9.50 give
			        // 24.50 in the totals row.
			        totalOrderWeight.setAmount(totalOrderWeight.getAmount() + totalWeight.getAmount());
			        // Accumulates the item costs as they were read, for the totals row.
			        totalOrderCost.setAmount(totalOrderCost.getAmount() + totalCost.getAmount());

			        // Types 1 and 3 show price, cases, bottles and total. Other types write no
			        // item row but still count the item for progress.
			        if((reportType == 1) ||
			           (reportType == 3))
			        {
					    row = workSheet.createRow(rowId);
				        workSheet.addMergedRegion(new CellRangeAddress(rowId, rowId, (short)1, (short)4));
		            	setCell(row, (short)0, centerStyle, productCode);
		            	setCell(row, (short)1, wrapStyle, productDescription);
		            	setCell(row, (short)2, wrapStyle, "");
		            	setCell(row, (short)3, wrapStyle, "");
		            	setCell(row, (short)4, wrapStyle, "");
		       			setCell(row, (short)5, rightStyle, totalWeight.getText());
		            	setCell(row, (short)6, rightStyle, casePrice.getText());
		            	setCell(row, (short)7, rightStyle, casesOrdered.getText());
		            	setCell(row, (short)8, rightStyle, bottlesOrdered.getText());
		            	setCell(row, (short)9, rightStyle, totalCost.getText());
				        rowId++;
				    }
			        else if(reportType == 2)
			        {
					    // Type 2 mirrors the heading layout, with quantities in columns 6 and 7
					    // and empty bordered cells in 8 and 9.
					    row = workSheet.createRow(rowId);
				        workSheet.addMergedRegion(new CellRangeAddress(rowId, rowId, (short)1, (short)4));
		            	setCell(row, (short)0, centerStyle, productCode);
		            	setCell(row, (short)1, wrapStyle, productDescription);
		            	setCell(row, (short)2, wrapStyle, "");
		            	setCell(row, (short)3, wrapStyle, "");
		            	setCell(row, (short)4, wrapStyle, "");
		       			setCell(row, (short)5, rightStyle, totalWeight.getText());
		            	setCell(row, (short)6, rightStyle, casesOrdered.getText());
		            	setCell(row, (short)7, rightStyle, bottlesOrdered.getText());
		            	setCell(row, (short)8, wrapStyle, "");
		            	setCell(row, (short)9, wrapStyle, "");
				        rowId++;
			        }
			        
				    // Increment the record count.
		            recordCount++;
		            // Updates the bar and the label after every item. The percentage reaches 100
		            // when recordCount equals the count taken in init.
		            setProgress();

		            // Sleeps for one nanosecond between items, briefly yielding to other threads.
		            sleep(0,1);
	            }

	            resultSet.close();
	        }
	        catch (SQLException ex)
	        {
	            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
	        }

	        // Add an empty row.
		     row = workSheet.createRow(rowId);
		     // A bordered blank row separating the items from the totals. It is written for every
		     // report type.
		     workSheet.addMergedRegion(new CellRangeAddress(rowId, rowId, (short)1, (short)4));
        	 setCell(row, (short)0, centerStyle, "");
        	 setCell(row, (short)1, wrapStyle, "");
        	 setCell(row, (short)2, wrapStyle, "");
        	 setCell(row, (short)3, wrapStyle, "");
        	 setCell(row, (short)4, wrapStyle, "");
			 setCell(row, (short)5, rightStyle, "");
        	 setCell(row, (short)6, rightStyle, "");
        	 setCell(row, (short)7, rightStyle, "");
        	 setCell(row, (short)8, rightStyle, "");
        	 setCell(row, (short)9, rightStyle, "");
        	 rowId++;
	        
	        // Write out the totals.
		    if((reportType == 1) ||
			   (reportType == 3))
	        {
			     // Types 1 and 3 show the total weight under Weight and the total cost under
			     // Total, each labelled "Total:".
			     row = workSheet.createRow(rowId);
			     workSheet.addMergedRegion(new CellRangeAddress(rowId, rowId, (short)1, (short)4));

            	 setCell(row, (short)0, centerStyle, "");
            	 setCell(row, (short)1, boldRightStyle, "Total:");
            	 setCell(row, (short)2, wrapStyle, "");
            	 setCell(row, (short)3, wrapStyle, "");
            	 setCell(row, (short)4, wrapStyle, "");
            	 setCell(row, (short)5, rightStyle, totalOrderWeight.getText());
            	 setCell(row, (short)6, rightStyle, "");
            	 setCell(row, (short)7, rightStyle, "");
            	 setCell(row, (short)8, boldRightStyle, "Total:");
            	 setCell(row, (short)9, rightStyle, totalOrderCost.getText());
	        	 rowId++;
	        }
	        else if(reportType == 2)
	        {
			     // Type 2 shows only the total weight; the cost columns stay empty.
			     row = workSheet.createRow(rowId);
			     workSheet.addMergedRegion(new CellRangeAddress(rowId, rowId, (short)1, (short)4));

            	 setCell(row, (short)0, centerStyle, "");
            	 setCell(row, (short)1, boldRightStyle, "Total:");
            	 setCell(row, (short)2, wrapStyle, "");
            	 setCell(row, (short)3, wrapStyle, "");
            	 setCell(row, (short)4, wrapStyle, "");
            	 setCell(row, (short)5, rightStyle, totalOrderWeight.getText());
            	 setCell(row, (short)6, rightStyle, "");
            	 setCell(row, (short)7, rightStyle, "");
            	 setCell(row, (short)8, wrapStyle, "");
            	 setCell(row, (short)9, wrapStyle, "");
              	 rowId++;
	        }
	        
        	// Add an empty row.
        	rowId++;
        	
	        // Notes.
	        row = workSheet.createRow(rowId);
		    // The notes label sits alone, on the row after the blank row that follows the totals.
		    setCell(row,(short)0, titleLeftStyle,      "Notes:");
	       	rowId++;

	        row = workSheet.createRow(rowId);
		    // The notes row is made five lines high: 5 × 255 = 1275 twips, or 63.75 points.
		    row.setHeight((short)(255 * 5));
	        
	     	// Merges the full table width, columns 0 to 9, so that wrapped notes span the page.
	     	// The value goes in cell 0, and the empty bordered cells give the merged box its
	     	// outline.
	     	workSheet.addMergedRegion(new CellRangeAddress(rowId, rowId, (short)0, (short)9));
	     	 setCell(row, (short)0, wrapStyle, notes);
         	 setCell(row, (short)1, wrapStyle, "");
         	 setCell(row, (short)2, wrapStyle, "");
         	 setCell(row, (short)3, wrapStyle, "");
         	 setCell(row, (short)4, wrapStyle, "");
         	 setCell(row, (short)5, wrapStyle, "");
         	 setCell(row, (short)6, wrapStyle, "");
         	 setCell(row, (short)7, wrapStyle, "");
         	 setCell(row, (short)8, wrapStyle, "");
         	 setCell(row, (short)9, wrapStyle, "");
         	 
            // Adjust the column widths.
		    workSheet.setColumnWidth(0, 3072);
		    // Widths are in 1/256ths of a character: 3072 is 12 characters, 2560 is 10, 2048 is 8
		    // and 1280 is 5. Column 7 keeps the default width.
		    workSheet.setColumnWidth(1, 1280);
		    workSheet.setColumnWidth(2, 3072);
		    workSheet.setColumnWidth(3, 2560);
		    workSheet.setColumnWidth(4, 2048);
		    workSheet.setColumnWidth(5, 2560);
		    workSheet.setColumnWidth(6, 3072);
		    workSheet.setColumnWidth(8, 2560);
		    workSheet.setColumnWidth(9, 2560);

            // Set the document footer.
            workSheet.getFooter().setLeft("Registered office: 1 Sample Street, Sample Town AB1 2CD. Registered in England no. 00000000.");

		    // Page setup.
		    workSheet.setDisplayGridlines(false);
		    // Lets pages break automatically across the long item list.
		    workSheet.setAutobreaks(true);
		    // Fit-to-page with width 1 makes every printed page exactly one page wide.
		    workSheet.setFitToPage(true);
		    workSheet.getPrintSetup().setFitWidth((short)1);
		    // 200 is the most pages allowed down the sheet. It is high enough that only the width
		    // scaling applies in practice.
		    workSheet.getPrintSetup().setFitHeight((short)200);
		    workSheet.getPrintSetup().setLandscape(false);
		    workSheet.getPrintSetup().setPaperSize(PrintSetup.A4_PAPERSIZE);
			// Repeats the column-heading row at the top of each printed page of sheet 0. The
			// column range 0 to 0 is passed as well, so column 0 also repeats at the left.
			workBook.setRepeatingRowsAndColumns(0, 0, 0, columnHeadingRowId, columnHeadingRowId);
			
		    // Write the output to a file.
		    FileOutputStream fileOut = new FileOutputStream(exportFile.getPath());
		    workBook.write(fileOut);
		    // The stream is closed only when write succeeds. An exception from write goes on to
		    // run, which records it.
		    fileOut.close();

		    // Returns the same file that was already stored in the outer exportFile field.
		    return exportFile;
    	}
    }
}
