/*
 * Exports one warehouse transfer order to an .xlsx workbook while a modal progress dialog is
 * showing. The constructor counts the order's item rows. writeToFile builds the dialog, whose
 * windowOpened listener starts the WriteFileThread worker, and then blocks until the worker or the
 * user disposes the dialog. The worker reads the order header and both warehouses' addresses, lays
 * out a letter-style header block, then streams the item rows into a 17-column table, advancing
 * the shared recordCount and the progress bar after each row. Closing the dialog clears the
 * worker's run flag so no file is saved, and a failure is stored by the worker and rethrown by
 * writeToFile.
 */
package com.welrira.hsl;

import com.welrira.textfields.LightAmountField;
import com.welrira.textfields.LightDateField;
import com.welrira.textfields.LightDateTimeField;
import com.welrira.textfields.LightNumberField;
import com.welrira.utils.EscapeDialog;
import com.welrira.utils.StringManager;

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
import java.util.Calendar;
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
 * Holds the settings for one export and the state shared by three threads: the caller, the Swing
 * event thread and the worker. That state is the item count and running count for the progress
 * display, the target file, and the two volatile result fields that writeToFile reads after the
 * modal dialog returns.
 */
public class ExportTransferOrderToExcel {
    
    private JFrame parentFrame;    
    private long transferOrderID;
    /**
     * Either address ID may be 0; readTransferOrderData then takes the address and contacts from
     * the warehouse record itself instead of from a specific warehouse-address link row.
     */
    private long oldWarehouseAddressID;
    private long newWarehouseAddressID;
    /**
     * numberOfRecords is read once by init and is the denominator in setProgress; recordCount is
     * the numerator, advanced by the worker after each item row it writes.
     */
    private int numberOfRecords = 0;
    private int recordCount = 0;
    private WriteFileThread writeFileThread = null;
    private EscapeDialog dialog;
    private JProgressBar progressBar;
    private JLabel progressLabel;
    /**
     * Assigned by the worker in createFile once the order header has been read, and read by
     * writeToFile, which returns it only together with a true fileWritten.
     */
    private File exportFile = null;
    /**
     * Both result fields are written on the worker thread and read on the caller's thread after
     * the modal dialog returns, hence volatile: fileWritten is set only after createFile returned
     * a file, and writeError only when createFile threw.
     */
    private volatile boolean fileWritten = false;
    private volatile Exception writeError = null;
    
    /**
     * Counting the items here, before any dialog exists, makes a database failure reach the caller
     * from the constructor rather than from the worker. The catch block rethrows the same
     * exception object, so whatever init throws arrives unchanged.
     */
    public ExportTransferOrderToExcel(JFrame parentFrame, long transferOrderID, long oldWarehouseAddressID, long newWarehouseAddressID) throws Exception {
        super();
        
        this.parentFrame = parentFrame;
        this.transferOrderID = transferOrderID;
        this.oldWarehouseAddressID = oldWarehouseAddressID;
        this.newWarehouseAddressID = newWarehouseAddressID;
        
        try {
            init();
        }
        catch (Exception e) {
            throw e;
        }
        
    }
    
    /**
     * Runs the count query and keeps the first column as numberOfRecords; with no row it stays 0.
     * An SQLException is rewrapped as a plain Exception whose message carries the driver message,
     * the SQLState in brackets and the vendor error code, the same format used by every query in
     * the class.
     */
    private void init() throws Exception {
        String query = " select count(*)"
                     + " from   tblTransferOrderItem"
                     + " where  TransferOrderID = "+transferOrderID;
        
        try {
            // All queries in the class go through the one Params.db_statement3. Executing a new
            // query on a Statement closes any ResultSet still open on it, so each result here is
            // read completely before the next query is issued.
            ResultSet resultSet = Params.db_statement3.executeQuery(query);
            if (resultSet.next()) {
                numberOfRecords = resultSet.getInt(1);
            }
            resultSet.close();
        }
        catch(SQLException ex) {
            throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
        }            
    }
    
    public File writeToFile() throws Exception {
        
        // The worker is started from the dialog's windowOpened listener, so progressBar and
        // progressLabel exist and the dialog is showing before setProgress can touch them.
        writeFileThread = new WriteFileThread();
        
        // The dialog is modal, so this call blocks until it is disposed, either by the worker when
        // createFile returns or fails, or by the user closing it. The file is returned only if the
        // worker finished writing it, otherwise null.
        progressDialog();
        
        // The worker assigns writeError before it disposes the dialog, and the field is volatile,
        // so once the modal call returns a failure from createFile is visible here and is rethrown
        // as the original exception object.
        if (writeError != null) {
            throw writeError;
        }
        return fileWritten ? exportFile : null;

    }
    
    /**
     * Builds and shows the modal progress window; the setVisible call at the end does not return
     * until the dialog is disposed. The listener ties the worker to the window's lifetime: opening
     * starts it, and closing or disposal cancels it. A cancel that arrives after the worker has
     * finished, as happens when run itself disposes the dialog, only clears a flag nothing reads
     * any more.
     */
    private void progressDialog() {
        dialog = new EscapeDialog(parentFrame, "Export Warehouse Stock Transfer", true);
        dialog.addWindowListener( new WindowAdapter() {
           public void windowOpened( WindowEvent evt ) {
                 writeFileThread.start();
              }
           // Both events cancel: windowClosing covers the user closing the window, windowClosed
           // covers any disposal. Cancelling twice does no harm because cancel only clears a
           // boolean.
           public void windowClosing( WindowEvent evt ) {
                 if (writeFileThread != null) {                     
                    writeFileThread.cancel();
                 }
              }
           public void windowClosed( WindowEvent evt ) {
                 if (writeFileThread != null) {                     
                    writeFileThread.cancel();
                 }
              }
        });
        
        // The bar runs from 0 to 100 and paints its string, which setProgress replaces with a
        // percentage such as 23%.
        progressBar = new JProgressBar(JProgressBar.HORIZONTAL,0,100);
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
        
        Box detailBox = Box.createVerticalBox();
        Box progressBox = Box.createHorizontalBox();
        Box labelBox = Box.createHorizontalBox();
        
        progressBox.add(progressPanel);
        labelBox.add(labelPanel);
        detailBox.add(progressBox);
        detailBox.add(Box.createVerticalStrut(10));
        detailBox.add(labelBox);

        // The content pane centres the one vertical box holding the bar row, a 10-pixel strut and
        // the label row.
        dialog.getContentPane().setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
        dialog.getContentPane().add(detailBox);
        
        // pack sizes the dialog from the preferred sizes of those parts, mainly the 400 by 25 bar
        // plus the flow-layout gaps and the label line, before the position is worked out from
        // that size.
        dialog.pack();
        
        // center on screen
        Toolkit tk = Toolkit.getDefaultToolkit();
        Dimension screenSize = tk.getScreenSize();
        Dimension dialogSize = dialog.getSize();
        // getSize returns a copy, so these clamps only change the numbers used for positioning,
        // not the dialog. A dialog taller than the screen is placed as if it were half the
        // screen's height. For a 1920 by 1080 screen and a 420 by 80 dialog the top-left corner
        // goes to (750, 500).
        if (dialogSize.height > screenSize.height) {
            dialogSize.height = screenSize.height/2;
        }
        if (dialogSize.width > screenSize.width) {
            dialogSize.width = screenSize.width;
        }
        dialog.setLocation((screenSize.width - dialogSize.width) / 2, (screenSize.height - dialogSize.height) / 2);
        dialog.setVisible(true);
    }
    
    /**
     * Called by the worker after each written row. The percentage is recordCount over
     * numberOfRecords, rounded to the nearest whole number: 7 of 30 gives 0.2333 times 100,
     * rounded to 23, shown as 23% on the bar and as "7 records exported [out of 30]" in the label.
     * Both counts go through the default locale's NumberFormat, so 1234 prints as 1,234 in an
     * English locale.
     */
    private void setProgress() {
        Double progressPct = new Double(Math.round(((double) recordCount / numberOfRecords) * 100.0));
        int progress = progressPct.intValue();
        progressBar.setValue(progress);
        progressBar.setString(progress+"%");        
        NumberFormat numberFormat = NumberFormat.getInstance();
        progressLabel.setText("    "+numberFormat.format(recordCount) + 
                              " records exported [out of "+numberFormat.format(numberOfRecords)+"]");
        
    }

    /**
     * Does the database reads and workbook layout off the event thread. run disposes the dialog
     * once createFile returns. An exception is printed, kept for writeToFile, and the dialog closed.
     */
    class WriteFileThread extends Thread {

        /**
         * Cleared by cancel on the event thread and tested by the item loop before each row;
         * volatile so the worker sees the change without locking.
         */
        private volatile boolean keepRunning = true;
        /**
         * Workbook, sheet and row are created by createFile; row is then reused as a cursor,
         * pointing at whichever sheet row the layout code is currently filling.
         */
        private XSSFWorkbook workBook = null;
        private XSSFSheet workSheet = null;
        private XSSFRow row = null;
        // fonts
        private XSSFFont titleFont = null;
        /**
         * All three fonts are 8-point Tahoma; titleFont and boldFont are both bold and normalFont
         * is regular. They must exist before setCellStyles runs, because every style takes one of
         * them.
         */
        private XSSFFont normalFont = null;
        private XSSFFont boldFont = null;
        
        /**
         * The styles without borders lay out the header block, and the bordered ones draw the item
         * table. Wrapping is switched on wherever a value can hold newline characters, because a
         * cell only shows its embedded line breaks when wrap text is set.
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
        private XSSFCellStyle centerWrapStyle = null;
                
        // Company
        private Drawing drawing;
        /**
         * The drawing is created from the sheet the first time a logo is placed. drawingBegun
         * records that, and it also makes writeLogoImage skip loading and encoding the logo on any
         * later call.
         */
        private Boolean drawingBegun = false;
        /**
         * Fixed sender details printed in the header. The address lines are separated by newlines,
         * and createFile counts them (four here) to set the height of the address row.
         */
        private String companyName = "Example Trading Ltd";
        private String companyAddress = "1 Example Street,\nExampletown,\nEX1 1AA.\nUnited Kingdom";
        private String companyTelephone = "01000 000000";
        private String companyFax = "01000 000001";
        private String companyEmail = "orders@company.example";
        
        // Transfer Order Details
        private String transferOrderNumber = "";
        /**
         * Order values filled by readTransferOrderData. They keep these initial values when the
         * matching query returns no row. A NULL column replaces a string with null, except notes,
         * which is reset to an empty string.
         */
        private LightDateField orderPlacedDate = new LightDateField();
        private String oldWarehouseName = "";
        private String oldWarehouseAddress = "";
        private String oldWarehouseTelephone = "";
        private String oldWarehouseFax = "";
        private String oldWarehouseEmail = "";
        private String newWarehouseName = "";
        private String newWarehouseAddress = "";
        private String newWarehouseTelephone = "";
        private String newWarehouseFax = "";
        private String newWarehouseEmail = "";
        private String warehouseReference = "";
        private String notes = "";
        private LightDateField bookedDeliveryDate = new LightDateField();
        /**
         * The raw delivery timestamps; readTransferOrderData reduces their clock times to the
         * earliestDelivery and latestDelivery strings that are actually printed.
         */
        private LightDateTimeField earliestDeliveryTime = new LightDateTimeField();
        private LightDateTimeField latestDeliveryTime = new LightDateTimeField();
        private String earliestDelivery = "";
        private String latestDelivery = "";
        private LightAmountField totalDuty = new LightAmountField();
        private LightAmountField totalMiscCost = new LightAmountField();
        
        /**
         * Applies the application's date, date-time and amount formats from Params to the order
         * date, delivery times and totals before readTransferOrderData stores values in them, so
         * their getText later renders in those formats.
         */
        WriteFileThread() {
            orderPlacedDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
            earliestDeliveryTime.setDisplayFormat(Params.dateTimeFormat, Params.dateDelimiter, Params.timeDelimiter, Params.dateTimeDBFormat);
            latestDeliveryTime.setDisplayFormat(Params.dateTimeFormat, Params.dateDelimiter, Params.timeDelimiter, Params.dateTimeDBFormat);
            totalDuty.setAmountFormat(Params.amountFormat);
            totalMiscCost.setAmountFormat(Params.amountFormat);
        }
        
        /**
         * Turns createFile's outcome into the outer fields. A returned file sets fileWritten, a
         * null return after a cancel sets nothing, and an exception (an InterruptedException from
         * the per-row sleep included) is printed and stored in writeError. The dialog is disposed
         * in every path, which releases the modal setVisible in writeToFile. The field is assigned
         * first, so the caller sees it when it resumes.
         */
        public void run() {            
            try {
                if (createFile() != null) {
                    fileWritten = true;
                }
                dialog.dispose();
            }
            catch (Exception e) {
                System.out.println(e.getMessage());
                writeError = e;
                dialog.dispose();
            }
        }
        
        /**
         * Only clears the flag. The worker notices it before the next item row; rows already added
         * stay in a workbook that is never saved.
         */
        public void cancel() {
            keepRunning = false;
        }
        
        /**
         * Creates the cell at the given column and stores the value as rich text with the style.
         * Every value, including counts and amounts already formatted by the number and amount
         * fields, therefore lands in the sheet as a text cell, not a number.
         */
        private XSSFCell setCell(XSSFRow row, short column, XSSFCellStyle style, String value) {
            XSSFCell cell = row.createCell(column);
            cell.setCellValue(new XSSFRichTextString(value));
            cell.setCellStyle(style);            
            return cell;
        }
        
        /**
         * Must run after createFile has created the workbook and the three fonts, since each style
         * is created from workBook and points at one of them. Some styles have identical settings,
         * such as titleLeftStyle and addressTitleStyle, yet each is a separate style object in the
         * workbook.
         */
        private void setCellStyles() {
            
            // titleLeftStyle
            titleLeftStyle = workBook.createCellStyle();
            titleLeftStyle.setFont(titleFont);
            titleLeftStyle.setWrapText(true);
            titleLeftStyle.setAlignment(CellStyle.ALIGN_LEFT);
            titleLeftStyle.setVerticalAlignment(CellStyle.VERTICAL_TOP);
            
            // titleLeftNormalStyle
            titleLeftNormalStyle = workBook.createCellStyle();
            titleLeftNormalStyle.setFont(normalFont);
            titleLeftNormalStyle.setWrapText(true);
            titleLeftNormalStyle.setAlignment(CellStyle.ALIGN_LEFT);
            titleLeftNormalStyle.setVerticalAlignment(CellStyle.VERTICAL_TOP);
            
            // addressTitleStyle
            addressTitleStyle = workBook.createCellStyle();
            addressTitleStyle.setFont(titleFont);
            addressTitleStyle.setWrapText(true);
            addressTitleStyle.setAlignment(CellStyle.ALIGN_LEFT);
            addressTitleStyle.setVerticalAlignment(CellStyle.VERTICAL_TOP);

            // addressStyle
            addressStyle = workBook.createCellStyle();
            addressStyle.setFont(normalFont);
            addressStyle.setWrapText(true);
            addressStyle.setAlignment(CellStyle.ALIGN_LEFT);
            addressStyle.setVerticalAlignment(CellStyle.VERTICAL_TOP);

            // titleRightStyle
            titleRightStyle = workBook.createCellStyle();
            titleRightStyle.setFont(titleFont);
            titleRightStyle.setWrapText(true);
            titleRightStyle.setAlignment(CellStyle.ALIGN_RIGHT);
            titleRightStyle.setVerticalAlignment(CellStyle.VERTICAL_TOP);
            
            // titleRightNormalStyle
            titleRightNormalStyle = workBook.createCellStyle();
            titleRightNormalStyle.setFont(normalFont);
            titleRightNormalStyle.setWrapText(true);
            titleRightNormalStyle.setAlignment(CellStyle.ALIGN_RIGHT);
            titleRightNormalStyle.setVerticalAlignment(CellStyle.VERTICAL_TOP);

            // headingCenterStyle
            headingCenterStyle = workBook.createCellStyle();
            headingCenterStyle.setFont(titleFont);
            headingCenterStyle.setWrapText(true);
            // headingCenterStyle and the six styles after it are the only ones with thin borders
            // on all four sides; together they outline every cell of the item table, including the
            // empty cells inside merged ranges.
            headingCenterStyle.setBorderTop(CellStyle.BORDER_THIN);
            headingCenterStyle.setBorderBottom(CellStyle.BORDER_THIN);
            headingCenterStyle.setBorderLeft(CellStyle.BORDER_THIN);
            headingCenterStyle.setBorderRight(CellStyle.BORDER_THIN);
            headingCenterStyle.setAlignment(CellStyle.ALIGN_CENTER);
            headingCenterStyle.setVerticalAlignment(CellStyle.VERTICAL_TOP);
            
            // normalStyle
            normalStyle = workBook.createCellStyle();
            normalStyle.setFont(normalFont);
            normalStyle.setBorderTop(CellStyle.BORDER_THIN);
            normalStyle.setBorderBottom(CellStyle.BORDER_THIN);
            normalStyle.setBorderLeft(CellStyle.BORDER_THIN);
            normalStyle.setBorderRight(CellStyle.BORDER_THIN);
            normalStyle.setVerticalAlignment(CellStyle.VERTICAL_TOP);            

            // centerStyle
            centerStyle = workBook.createCellStyle();
            centerStyle.setFont(normalFont);
            centerStyle.setBorderTop(CellStyle.BORDER_THIN);
            centerStyle.setBorderBottom(CellStyle.BORDER_THIN);
            centerStyle.setBorderLeft(CellStyle.BORDER_THIN);
            centerStyle.setBorderRight(CellStyle.BORDER_THIN);
            centerStyle.setAlignment(CellStyle.ALIGN_CENTER);
            centerStyle.setVerticalAlignment(CellStyle.VERTICAL_TOP);
            
            // rightStyle
            rightStyle = workBook.createCellStyle();
            rightStyle.setFont(normalFont);
            rightStyle.setBorderTop(CellStyle.BORDER_THIN);
            rightStyle.setBorderBottom(CellStyle.BORDER_THIN);
            rightStyle.setBorderLeft(CellStyle.BORDER_THIN);
            rightStyle.setBorderRight(CellStyle.BORDER_THIN);
            rightStyle.setAlignment(CellStyle.ALIGN_RIGHT);
            rightStyle.setVerticalAlignment(CellStyle.VERTICAL_TOP);

            // boldRightStyle
            boldRightStyle = workBook.createCellStyle();
            boldRightStyle.setFont(boldFont);
            boldRightStyle.setBorderTop(CellStyle.BORDER_THIN);
            boldRightStyle.setBorderBottom(CellStyle.BORDER_THIN);
            boldRightStyle.setBorderLeft(CellStyle.BORDER_THIN);
            boldRightStyle.setBorderRight(CellStyle.BORDER_THIN);
            boldRightStyle.setAlignment(CellStyle.ALIGN_RIGHT);
            boldRightStyle.setVerticalAlignment(CellStyle.VERTICAL_TOP);
            
            // wrapStyle
            wrapStyle = workBook.createCellStyle();
            wrapStyle.setFont(normalFont);
            wrapStyle.setWrapText(true);
            wrapStyle.setBorderTop(CellStyle.BORDER_THIN);
            wrapStyle.setBorderBottom(CellStyle.BORDER_THIN);
            wrapStyle.setBorderLeft(CellStyle.BORDER_THIN);
            wrapStyle.setBorderRight(CellStyle.BORDER_THIN);
            wrapStyle.setVerticalAlignment(CellStyle.VERTICAL_TOP);            
            
            // centerWrapStyle
            centerWrapStyle = workBook.createCellStyle();
            centerWrapStyle.setFont(normalFont);
            centerWrapStyle.setWrapText(true);
            centerWrapStyle.setBorderTop(CellStyle.BORDER_THIN);
            centerWrapStyle.setBorderBottom(CellStyle.BORDER_THIN);
            centerWrapStyle.setBorderLeft(CellStyle.BORDER_THIN);
            centerWrapStyle.setBorderRight(CellStyle.BORDER_THIN);
            centerWrapStyle.setAlignment(CellStyle.ALIGN_CENTER);            
            centerWrapStyle.setVerticalAlignment(CellStyle.VERTICAL_TOP);            
        }
        
        /**
         * Copies the w by h pixel block starting at (x, y) out of an AWT Image and saves it as a
         * JPEG at absoluteFileName. PixelGrabber fills pixels row by row, so column i of row j
         * sits at index j * w + i. If grabbing is interrupted or the status has the ABORT bit, a
         * message is printed and the method returns without writing the file.
         */
        private void encode(Image img, int x, int y, int w, int h, String absoluteFileName) throws Exception    {
        	 int[] pixels = new int[w * h];
        	 PixelGrabber pg = new PixelGrabber(img, x, y, w, h, pixels, 0, w);
        	 try {	pg.grabPixels(); }
        	 catch (InterruptedException e) { System.err.println("interrupted waiting for pixels!"); return; }
        	 if ((pg.getStatus() & ImageObserver.ABORT) != 0) { System.err.println("image fetch aborted or errored"); return; }
        	 BufferedImage bimg = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        	 for (int j = 0; j < h; j++)
        	 {
        		 for (int i = 0; i < w; i++)
        		 {
        			 bimg.setRGB(x + i, y + j, pixels[j * w + i]);
        		 }
        	 }
        	// Write generated image to a file
        	File file = new File(absoluteFileName);
        	ImageIO.write(bimg, "jpg", file);
        }
        
        /**
         * Places the company logo on the sheet with its top-left corner at column A, row index 2,
         * scaled to 30 percent of its natural size. On the first call it loads the bundled logo
         * resource, waits for it, and re-encodes it as a JPEG temp file whose bytes are then added
         * to the workbook. Every exception is caught and printed, so a missing or unreadable logo
         * leaves the sheet without a picture and the export carries on.
         */
        private void writeLogoImage() {
            try {
                File companyLogoFile = File.createTempFile("companyLogo",".jpg");
                Params.tempFiles.addElement(companyLogoFile);
                if (!drawingBegun) {
                    URL companyLogoURL = Images.class.getResource("Images/companyLogo.jpg");
                    // Params.location equal to 1 selects the companyLogoIRE.jpg resource in place
                    // of companyLogo.jpg.
                    if (Params.location == 1) {
                        companyLogoURL = Images.class.getResource("Images/companyLogoIRE.jpg");
                    }
                    Image companyLogoImage = Toolkit.getDefaultToolkit().getImage(companyLogoURL);
                    // Toolkit.getImage loads asynchronously, so the MediaTracker wait is what lets
                    // getWidth and getHeight below report the real size rather than -1 for an
                    // image still loading. An interruption is printed and the code goes on with
                    // whatever has loaded.
                    MediaTracker mt = new MediaTracker(Params.frame);
                    mt.addImage(companyLogoImage, 0);
                    try {
                     mt.waitForID(0);
                    }
                    catch (InterruptedException ie) {
                     ie.printStackTrace();
                    }
                    encode(companyLogoImage,0,0, companyLogoImage.getWidth(null), companyLogoImage.getHeight(null), companyLogoFile.getPath());
                }
                InputStream is = new FileInputStream(companyLogoFile);
                byte[] bytes = IOUtils.toByteArray(is);
                // addPicture stores the JPEG bytes in the workbook and returns the index that
                // createPicture uses to refer to them. The input stream is closed once the bytes
                // have been read.
                int pictureIdx = workBook.addPicture(bytes, Workbook.PICTURE_TYPE_JPEG);
                
                is.close();
                
                // anchor the picture at its upper left cell
                XSSFCreationHelper creationHelper = workBook.getCreationHelper();
                // The drawing is created once and kept in the drawing field for any later picture.
                if (!drawingBegun) {
                    drawing = workSheet.createDrawingPatriarch();
                    drawingBegun = true;
                }
        
                // Only the top-left corner is set here; resize then derives the bottom-right
                // corner from the picture's own size times the scale factor.
                ClientAnchor anchor = creationHelper.createClientAnchor();
                anchor.setCol1(0); //Column A
                anchor.setRow1(2); //Row 3
        
                Picture pict = drawing.createPicture(anchor, pictureIdx);

                //scale image
                pict.resize(0.3);
            }
            catch (Exception e) {
               e.printStackTrace();
            }
        }
        
        /**
         * Loads everything the header needs with three queries run in order: the order row with
         * both warehouses' IDs and names, then the old warehouse's address and contacts, then the
         * new warehouse's. The warehouse IDs from the first query drive the other two. If the
         * order row is missing they stay 0, and the address queries are run for warehouse 0.
         */
        private void readTransferOrderData() throws Exception {
            
            long oldWarehouseID = 0;
            long newWarehouseID = 0;
            
            String query = " select tblTransferOrder.TransferOrderNumber,"
                         + "        tblTransferOrder.OrderPlacedDate,"
                         + "        OldWarehouse.ID,"
                         + "        OldWarehouse.Name,"
                         + "        NewWarehouse.ID,"
                         + "        NewWarehouse.Name,"
                         + "        tblTransferOrder.WarehouseReference,"
                         + "        tblTransferOrder.Notes,"
                         + "        tblTransferOrder.BookedDeliveryDate,"
                         + "        tblTransferOrder.EarliestDeliveryTime,"
                         + "        tblTransferOrder.LatestDeliveryTime,"
                         + "        tblTransferOrder.TotalDuty,"
                         + "        tblTransferOrder.TotalMiscCost"
                         + " from   (tblTransferOrder left join tblWarehouse as OldWarehouse on"
                         + "     OldWarehouse.ID = tblTransferOrder.OldWarehouseID)"
                         + " left join tblWarehouse as NewWarehouse on"
                         + "     NewWarehouse.ID = tblTransferOrder.WarehouseID"
                         + " where  tblTransferOrder.ID = "+transferOrderID;
            
            try {
                ResultSet resultSet = Params.db_statement3.executeQuery(query);
                // Only the first row is read. String columns are trimmed where they are not null.
                if (resultSet.next()) {
                    transferOrderNumber = resultSet.getString(1);
                    orderPlacedDate.setDate(resultSet.getDate(2));
                    oldWarehouseID = resultSet.getLong(3);
                    oldWarehouseName = resultSet.getString(4);
                    newWarehouseID = resultSet.getLong(5);
                    newWarehouseName = resultSet.getString(6);
                    warehouseReference = resultSet.getString(7);
                    notes = resultSet.getString(8);
                    bookedDeliveryDate.setDate(resultSet.getDate(9));
                    earliestDeliveryTime.setDateTime(resultSet.getTimestamp(10));
                    latestDeliveryTime.setDateTime(resultSet.getTimestamp(11));
                    totalDuty.setAmount(resultSet.getFloat(12));
                    totalMiscCost.setAmount(resultSet.getFloat(13));
                    
                    if (transferOrderNumber != null) {
                        transferOrderNumber = transferOrderNumber.trim();
                    }
                    if (oldWarehouseName != null) {
                        oldWarehouseName = oldWarehouseName.trim();
                    }
                    if (newWarehouseName != null) {
                        newWarehouseName = newWarehouseName.trim();
                    }
                    if (warehouseReference != null) {
                        warehouseReference = warehouseReference.trim();
                    }
                    // notes alone is forced to an empty string when NULL, because createFile
                    // passes it straight to a StringTokenizer, which cannot take null.
                    if (notes != null) {
                        notes = notes.trim();
                    }
                    else {
                        notes = "";
                    }           
                    // Only the clock part of each delivery timestamp is kept, as zero-padded
                    // HH:MM, so 9 hours 5 minutes becomes 09:05. Exactly 00:00 is treated as no
                    // time given and blanked, so a time stored as midnight also prints empty.
                    if (earliestDeliveryTime.getDateTime() != null) {
                        earliestDelivery = StringManager.padStringLeft(""+earliestDeliveryTime.getDateTime().get(Calendar.HOUR_OF_DAY),2,'0')+":"+
                                           StringManager.padStringLeft(""+earliestDeliveryTime.getDateTime().get(Calendar.MINUTE),2,'0');
                        if (earliestDelivery.equals("00:00")) {
                            earliestDelivery = "";
                        }
                    }
                    if (latestDeliveryTime.getDateTime() != null) {
                        latestDelivery = StringManager.padStringLeft(""+latestDeliveryTime.getDateTime().get(Calendar.HOUR_OF_DAY),2,'0')+":"+
                                         StringManager.padStringLeft(""+latestDeliveryTime.getDateTime().get(Calendar.MINUTE),2,'0');
                        if (latestDelivery.equals("00:00")) {
                            latestDelivery = "";
                        }
                    }
                }
                resultSet.close();
            }
            catch(SQLException ex) {
                throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
            }                        

            // A non-zero oldWarehouseAddressID selects that specific address through its
            // tblWarehouseAddress link, with telephone, fax and email taken from the link row.
            // With 0 the warehouse's own AddressID and the contact columns of tblWarehouse are
            // used instead.
            if (oldWarehouseAddressID != 0) {
                query = " select tblAddress.Line1,"
                      + "        tblAddress.Line2,"
                      + "        tblAddress.Line3,"
                      + "        tblAddress.Town,"
                      + "        tblAddress.County,"
                      + "        tblAddress.Postcode,"
                      + "        tblAddress.Country,"
                      + "        tblWarehouseAddress.Telephone,"
                      + "        tblWarehouseAddress.Fax,"
                      + "        tblWarehouseAddress.EmailAddress"
                      + " from   tblAddress left join tblWarehouseAddress on"
                      + "     tblWarehouseAddress.AddressID = tblAddress.ID"
                      + " where  tblWarehouseAddress.WarehouseID = "+oldWarehouseID
                      + " and    tblAddress.ID = "+oldWarehouseAddressID;
            }
            else {
                query = " select tblAddress.Line1,"
                      + "        tblAddress.Line2,"
                      + "        tblAddress.Line3,"
                      + "        tblAddress.Town,"
                      + "        tblAddress.County,"
                      + "        tblAddress.Postcode,"
                      + "        tblAddress.Country,"
                      + "        tblWarehouse.Telephone,"
                      + "        tblWarehouse.Fax,"
                      + "        tblWarehouse.EmailAddress"
                      + " from   tblAddress left join tblWarehouse on"
                      + "     tblWarehouse.AddressID = tblAddress.ID"
                      + " where  tblWarehouse.ID = "+oldWarehouseID;
            }

            try {
                ResultSet resultSet = Params.db_statement3.executeQuery(query);
                // The seven address parts are trimmed and handed to Params.formatMultilineAddress.
                // createFile counts the newline-separated lines of the result to size the address
                // row. Contacts are trimmed but may stay null.
                if (resultSet.next()) {
                    String line1 = resultSet.getString(1);
                    String line2 = resultSet.getString(2);
                    String line3 = resultSet.getString(3);
                    String town = resultSet.getString(4);
                    String county = resultSet.getString(5);
                    String postcode = resultSet.getString(6);
                    String country = resultSet.getString(7);
                    oldWarehouseTelephone = resultSet.getString(8);
                    oldWarehouseFax = resultSet.getString(9);
                    oldWarehouseEmail = resultSet.getString(10);

                    // trim string fields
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
                    if (oldWarehouseTelephone != null) {
                        oldWarehouseTelephone = oldWarehouseTelephone.trim();
                    }
                    if (oldWarehouseFax != null) {
                        oldWarehouseFax = oldWarehouseFax.trim();
                    }
                    if (oldWarehouseEmail != null) {
                        oldWarehouseEmail = oldWarehouseEmail.trim();
                    }
                    
                    // construct address string
                    oldWarehouseAddress = Params.formatMultilineAddress(line1, line2, line3, town, county, postcode, country);

                }
                resultSet.close();
            }
            catch(SQLException ex) {
                throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
            }
                        
            // Same choice as for the old warehouse, keyed on newWarehouseAddressID and the new
            // warehouse's ID from the order row.
            if (newWarehouseAddressID != 0) {
                query = " select tblAddress.Line1,"
                      + "        tblAddress.Line2,"
                      + "        tblAddress.Line3,"
                      + "        tblAddress.Town,"
                      + "        tblAddress.County,"
                      + "        tblAddress.Postcode,"
                      + "        tblAddress.Country,"
                      + "        tblWarehouseAddress.Telephone,"
                      + "        tblWarehouseAddress.Fax,"
                      + "        tblWarehouseAddress.EmailAddress"
                      + " from   tblAddress left join tblWarehouseAddress on"
                      + "     tblWarehouseAddress.AddressID = tblAddress.ID"
                      + " where  tblWarehouseAddress.WarehouseID = "+newWarehouseID
                      + " and    tblAddress.ID = "+newWarehouseAddressID;
            }
            else {
                query = " select tblAddress.Line1,"
                      + "        tblAddress.Line2,"
                      + "        tblAddress.Line3,"
                      + "        tblAddress.Town,"
                      + "        tblAddress.County,"
                      + "        tblAddress.Postcode,"
                      + "        tblAddress.Country,"
                      + "        tblWarehouse.Telephone,"
                      + "        tblWarehouse.Fax,"
                      + "        tblWarehouse.EmailAddress"
                      + " from   tblAddress left join tblWarehouse on"
                      + "     tblWarehouse.AddressID = tblAddress.ID"
                      + " where  tblWarehouse.ID = "+newWarehouseID;
            }

            try {
                ResultSet resultSet = Params.db_statement3.executeQuery(query);
                // Mirrors the old-warehouse block, filling the new-warehouse fields that the
                // Deliver To section prints.
                if (resultSet.next()) {
                    String line1 = resultSet.getString(1);
                    String line2 = resultSet.getString(2);
                    String line3 = resultSet.getString(3);
                    String town = resultSet.getString(4);
                    String county = resultSet.getString(5);
                    String postcode = resultSet.getString(6);
                    String country = resultSet.getString(7);
                    newWarehouseTelephone = resultSet.getString(8);
                    newWarehouseFax = resultSet.getString(9);
                    newWarehouseEmail = resultSet.getString(10);

                    // trim string fields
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
                    if (newWarehouseTelephone != null) {
                        newWarehouseTelephone = newWarehouseTelephone.trim();
                    }
                    if (newWarehouseFax != null) {
                        newWarehouseFax = newWarehouseFax.trim();
                    }
                    if (newWarehouseEmail != null) {
                        newWarehouseEmail = newWarehouseEmail.trim();
                    }
                    
                    // construct address string
                    newWarehouseAddress = Params.formatMultilineAddress(line1, line2, line3, town, county, postcode, country);

                }
                resultSet.close();
            }
            catch(SQLException ex) {
                throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
            }            
        }

        /**
         * Builds the sheet top to bottom with rowId as the next free row index, then writes it to
         * exportFile. The header is laid out in column bands: logo and company details in columns
         * 0 to 3 with the old warehouse block in 7 to 10 beside them, then Deliver To in 0 to 3
         * beside the notes and booking block in 4 to 10. The 17-column item table and a totals row
         * follow. Returns null without writing anything when a cancel stopped the item loop.
         */
        private File createFile() throws Exception {

            readTransferOrderData();
            
            int rowId = 0;
            
            // The file name is built from the trimmed order number, which is why
            // readTransferOrderData has to run first.
            exportFile = Params.getReportFile("Warehouse Transfer "+transferOrderNumber);
            
            workBook = new XSSFWorkbook();            
            workSheet = workBook.createSheet();
            
            titleFont = workBook.createFont();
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

            setCellStyles();
            
            // Auto Populated Details
            row = workSheet.createRow(rowId);
            
            // Row 0 is the title line: order number over merged columns 0 to 3, an empty band over
            // 4 to 5, and the date, right-aligned, over 6 to 10. Each column of each merged range
            // gets a cell with a style, so formatting covers the whole band and not only its first
            // cell.
            workSheet.addMergedRegion(new CellRangeAddress(rowId, rowId, 0, 3));
            workSheet.addMergedRegion(new CellRangeAddress(rowId, rowId, 4, 5));
            workSheet.addMergedRegion(new CellRangeAddress(rowId, rowId, 6, 10));
            
            setCell(row, (short)0, titleLeftStyle, "Warehouse Transfer No.: "+transferOrderNumber);
            setCell(row, (short)4, titleLeftStyle, "");
            setCell(row, (short)1, titleLeftStyle, "");
            setCell(row, (short)2, titleLeftStyle, "");
            setCell(row, (short)3, titleLeftStyle, "");
            setCell(row, (short)5, titleLeftStyle, "");
            setCell(row, (short)6, titleRightStyle, "Date: "+orderPlacedDate.getText());
            setCell(row, (short)7, titleLeftStyle, "");
            setCell(row, (short)8, titleLeftStyle, "");
            setCell(row, (short)9, titleLeftStyle, "");
            setCell(row, (short)10, titleLeftStyle, "");
            
            // The two increments move rowId to 2 and leave row 1 empty. The logo is anchored at
            // row index 2, the same row as the company name, and covers columns 0 and 1, which
            // stay blank in the company rows.
            rowId++;
            
            // Company Name, Logo and Address Block
            rowId++;    // leave a blank row

            // include image
            writeLogoImage();
           
            // Company Address        
            Vector<XSSFRow> rows = new Vector<XSSFRow>();
            
            // rows collects each company row made below (indices 2 to 6) so the To block can later
            // fill columns 7 to 10 of those same rows. lastHeaderRowId marks where a block ends,
            // and addressLines holds the line count its address row must show.
            int lastHeaderRowId = rowId;
            int addressLines = 0; 

            // Name
            row = workSheet.createRow(rowId);
            
            // Each company row merges columns 2 to 3 for its value and 8 to 10 for the To block
            // value that is written into the same row later.
            workSheet.addMergedRegion(new CellRangeAddress(rowId, rowId, 2, 3));
            workSheet.addMergedRegion(new CellRangeAddress(rowId, rowId, 8, 10));
            
            setCell(row, (short)0, titleLeftNormalStyle, "");
            setCell(row, (short)1, titleLeftStyle, "");
            setCell(row, (short)2, titleLeftNormalStyle, companyName);
            setCell(row, (short)3, titleLeftNormalStyle, "");
            rows.addElement(row);
            rowId++;

            // size the address row to its number of lines
            int addressLine = 0;
            // Counting newline-separated tokens gives the number of address lines, four for the
            // fixed company address. StringTokenizer skips empty tokens, so a blank line between
            // two newlines is not counted.
            StringTokenizer t = new StringTokenizer(companyAddress,"\n");
            while (t.hasMoreTokens()) {
                t.nextToken();
                addressLine++;
            }
            
            addressLines = addressLine;
            
            row = workSheet.createRow(rowId);
            // Row height is in twentieths of a point at 255 per line, so four lines give 1020,
            // which is 51 points. The To block can raise this height again on the same row.
            row.setHeight((short)(addressLines*255));
            workSheet.addMergedRegion(new CellRangeAddress(rowId, rowId, 2, 3));
            workSheet.addMergedRegion(new CellRangeAddress(rowId, rowId, 8, 10));
            setCell(row, (short)0, titleLeftNormalStyle, "");
            setCell(row, (short)1, titleLeftStyle, "");
            setCell(row, (short)2, titleLeftNormalStyle, companyAddress);
            setCell(row, (short)3, titleLeftNormalStyle, "");
            rows.addElement(row);
            rowId++;

            // Telephone
            row = workSheet.createRow(rowId);
            workSheet.addMergedRegion(new CellRangeAddress(rowId, rowId, 2, 3));
            workSheet.addMergedRegion(new CellRangeAddress(rowId, rowId, 8, 10));
            setCell(row, (short)0, titleLeftStyle, "Telephone:");
            setCell(row, (short)1, titleLeftStyle, "");
            setCell(row, (short)2, titleLeftNormalStyle, companyTelephone);
            setCell(row, (short)3, titleLeftNormalStyle, "");
            rows.addElement(row);
            rowId++;

            // Fax
            row = workSheet.createRow(rowId);
            workSheet.addMergedRegion(new CellRangeAddress(rowId, rowId, 2, 3));
            workSheet.addMergedRegion(new CellRangeAddress(rowId, rowId, 8, 10));
            setCell(row, (short)0, titleLeftStyle, "Fax:");
            setCell(row, (short)1, titleLeftStyle, "");
            setCell(row, (short)2, titleLeftNormalStyle, companyFax);
            setCell(row, (short)3, titleLeftNormalStyle, "");
            rows.addElement(row);
            rowId++;

            // Email Address
            row = workSheet.createRow(rowId);
            workSheet.addMergedRegion(new CellRangeAddress(rowId, rowId, 2, 3));
            workSheet.addMergedRegion(new CellRangeAddress(rowId, rowId, 8, 10));
            setCell(row, (short)0, titleLeftStyle, "Email:");
            setCell(row, (short)1, titleLeftStyle, "");
            setCell(row, (short)2, titleLeftNormalStyle, companyEmail);
            setCell(row, (short)3, titleLeftNormalStyle, "");
            rows.addElement(row);
            rowId++;
            
            // To Address
            lastHeaderRowId = rowId;
            
            // The To block pairs each of its five lines with the next stored company row. A new
            // row at rowId is made only when the stored rows run out, and with five lines and five
            // rows that never happens here. So the old warehouse's name, address, telephone, fax
            // and email fill columns 7 to 10 of rows 2 to 6.
            int rowsIndex = 0;
            if (rowsIndex >= rows.size()) {
                row = workSheet.createRow(rowId);
                rowId++;
            }
            else {
                row = rows.elementAt(rowsIndex);
                rowsIndex++;
            }
            setCell(row, (short)7, titleLeftStyle, "To:");
            setCell(row, (short)8, titleLeftNormalStyle, oldWarehouseName);
            setCell(row, (short)9, titleLeftNormalStyle, "");
            setCell(row, (short)10, titleLeftNormalStyle, "");

            addressLine = 0;
            t = new StringTokenizer(oldWarehouseAddress,"\n");
            while (t.hasMoreTokens()) {
                t.nextToken();
                addressLine++;
            }

            // The shared address row takes the larger of the company and old warehouse line
            // counts. A six-line warehouse address raises it from four lines to six, 1530
            // twentieths of a point, applied by the setHeight call on that reused row.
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
            row.setHeight((short)(addressLines*255));
            setCell(row, (short)7, titleLeftStyle, "Address:");
            setCell(row, (short)8, titleLeftNormalStyle, oldWarehouseAddress);
            setCell(row, (short)9, titleLeftNormalStyle, "");
            setCell(row, (short)10, titleLeftNormalStyle, "");

            if (rowsIndex >= rows.size()) {
                row = workSheet.createRow(rowId);
                rowId++;
            }
            else {
                row = rows.elementAt(rowsIndex);
                rowsIndex++;
            }
            setCell(row, (short)7, titleLeftStyle, "Telephone:");
            setCell(row, (short)8, titleLeftNormalStyle, oldWarehouseTelephone);
            setCell(row, (short)9, titleLeftNormalStyle, "");
            setCell(row, (short)10, titleLeftNormalStyle, "");

            if (rowsIndex >= rows.size()) {
                row = workSheet.createRow(rowId);
                rowId++;
            }
            else {
                row = rows.elementAt(rowsIndex);
                rowsIndex++;
            }
            setCell(row, (short)7, titleLeftStyle, "Fax:");
            setCell(row, (short)8, titleLeftNormalStyle, oldWarehouseFax);
            setCell(row, (short)9, titleLeftNormalStyle, "");
            setCell(row, (short)10, titleLeftNormalStyle, "");

            if (rowsIndex >= rows.size()) {
                row = workSheet.createRow(rowId);
                rowId++;
            }
            else {
                row = rows.elementAt(rowsIndex);
                rowsIndex++;
            }
            setCell(row, (short)7, titleLeftStyle, "Email:");
            setCell(row, (short)8, titleLeftNormalStyle, oldWarehouseEmail);
            setCell(row, (short)9, titleLeftNormalStyle, "");
            setCell(row, (short)10, titleLeftNormalStyle, "");
            
            // Complete rows for To address
            if (rowId < lastHeaderRowId) {
                rowId = lastHeaderRowId;
            }
            // No extra rows were made, so rowId already equals lastHeaderRowId (7); this increment
            // leaves row 7 empty and Deliver To starts at row 8.
            rowId++;

            // A fresh rows list collects the six Deliver To rows (8 to 13) for the notes block to
            // reuse. addressLines is reset, so their address row height depends only on the new
            // warehouse address and the notes.
            rows = new Vector<XSSFRow>();
            lastHeaderRowId = rowId;
            
            addressLines = 0;
            
            // Deliver To
            row = workSheet.createRow(rowId);
            // Each Deliver To row merges 1 to 3 for its value plus 5 to 7 and 8 to 10, the label
            // and value bands that the notes block writes into the same row.
            workSheet.addMergedRegion(new CellRangeAddress(rowId, rowId, 1, 3));
            workSheet.addMergedRegion(new CellRangeAddress(rowId, rowId, 5, 7));
            workSheet.addMergedRegion(new CellRangeAddress(rowId, rowId, 8, 10));
            setCell(row, (short)0, titleLeftStyle, "Deliver To:");
            setCell(row, (short)1, titleLeftNormalStyle, newWarehouseName);
            setCell(row, (short)2, titleLeftNormalStyle, "");
            setCell(row, (short)3, titleLeftNormalStyle, "");
            rowId++;
            rows.addElement(row);

            addressLine = 0;
            t = new StringTokenizer(newWarehouseAddress,"\n");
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
            setCell(row, (short)1, titleLeftNormalStyle, newWarehouseAddress);
            setCell(row, (short)2, titleLeftNormalStyle, "");
            setCell(row, (short)3, titleLeftNormalStyle, "");
            rowId++;
            rows.addElement(row);
            
            row = workSheet.createRow(rowId);
            workSheet.addMergedRegion(new CellRangeAddress(rowId, rowId, 1, 3));
            workSheet.addMergedRegion(new CellRangeAddress(rowId, rowId, 5, 7));
            workSheet.addMergedRegion(new CellRangeAddress(rowId, rowId, 8, 10));
            setCell(row, (short)0, titleLeftStyle, "Telephone:");
            setCell(row, (short)1, titleLeftNormalStyle, newWarehouseTelephone);
            setCell(row, (short)2, titleLeftNormalStyle, "");
            setCell(row, (short)3, titleLeftNormalStyle, "");
            rowId++;
            rows.addElement(row);
            
            row = workSheet.createRow(rowId);
            workSheet.addMergedRegion(new CellRangeAddress(rowId, rowId, 1, 3));
            workSheet.addMergedRegion(new CellRangeAddress(rowId, rowId, 5, 7));
            workSheet.addMergedRegion(new CellRangeAddress(rowId, rowId, 8, 10));
            setCell(row, (short)0, titleLeftStyle, "Fax:");
            setCell(row, (short)1, titleLeftNormalStyle, newWarehouseFax);
            setCell(row, (short)2, titleLeftNormalStyle, "");
            setCell(row, (short)3, titleLeftNormalStyle, "");
            rowId++;
            rows.addElement(row);
            
            row = workSheet.createRow(rowId);
            workSheet.addMergedRegion(new CellRangeAddress(rowId, rowId, 1, 3));
            workSheet.addMergedRegion(new CellRangeAddress(rowId, rowId, 5, 7));
            workSheet.addMergedRegion(new CellRangeAddress(rowId, rowId, 8, 10));
            setCell(row, (short)0, titleLeftStyle, "Email:");
            setCell(row, (short)1, titleLeftNormalStyle, newWarehouseEmail);
            setCell(row, (short)2, titleLeftNormalStyle, "");
            setCell(row, (short)3, titleLeftNormalStyle, "");
            rowId++;            
            rows.addElement(row);
            
            row = workSheet.createRow(rowId);
            workSheet.addMergedRegion(new CellRangeAddress(rowId, rowId, 1, 3));
            workSheet.addMergedRegion(new CellRangeAddress(rowId, rowId, 5, 7));
            workSheet.addMergedRegion(new CellRangeAddress(rowId, rowId, 8, 10));
            setCell(row, (short)0, titleLeftStyle, "Reference:");
            setCell(row, (short)1, titleLeftNormalStyle, warehouseReference);
            setCell(row, (short)2, titleLeftNormalStyle, "");
            setCell(row, (short)3, titleLeftNormalStyle, "");
            rowId++;
            rows.addElement(row);
                        
            // Complete rows for deliver to
            lastHeaderRowId = rowId;
            
            // Notes & Bookings
            rowsIndex = 0;
            // The notes block takes the first five of the six Deliver To rows in order, so here
            // too no row is created. Row 8 only gets empty styled cells in columns 4 to 10, and
            // rows 9 to 12 carry notes, booked date, earliest and latest delivery. Row 13, the
            // Reference row, gets nothing on its right.
            if (rowsIndex >= rows.size()) {
                row = workSheet.createRow(rowId);
                rowId++;
            }
            else {
                row = rows.elementAt(rowsIndex);
                rowsIndex++;
            }
            setCell(row, (short)4, titleLeftStyle, "");
            setCell(row, (short)5, titleLeftStyle, "");
            setCell(row, (short)6, titleLeftStyle, "");
            setCell(row, (short)7, titleLeftStyle, "");
            setCell(row, (short)8, titleLeftStyle, "");
            setCell(row, (short)9, titleLeftStyle, "");
            setCell(row, (short)10, titleLeftStyle, "");

            int noteLine = 0;
            t = new StringTokenizer(notes,"\n");
            while (t.hasMoreTokens()) {
                t.nextToken();
                noteLine++;
            }
            
            // The address row, which also carries the notes, gets the larger of the two line
            // counts. Three address lines and five note lines give 5 times 255, 1275.
            if (noteLine > addressLines) {
                addressLines = noteLine;
            }
            
            if (rowsIndex >= rows.size()) {
                row = workSheet.createRow(rowId);
                rowId++;
            }
            else {
                row = rows.elementAt(rowsIndex);
                rowsIndex++;
            }
            row.setHeight((short)(addressLines*255));
            setCell(row, (short)4, titleLeftStyle, "");
            setCell(row, (short)5, titleLeftStyle, "Notes:");
            setCell(row, (short)6, titleLeftStyle, "");
            setCell(row, (short)7, titleLeftStyle, "");
            setCell(row, (short)8, titleLeftNormalStyle, notes);
            setCell(row, (short)9, titleLeftStyle, "");
            setCell(row, (short)10, titleLeftStyle, "");

            if (rowsIndex >= rows.size()) {
                row = workSheet.createRow(rowId);
                rowId++;
            }
            else {
                row = rows.elementAt(rowsIndex);
                rowsIndex++;
            }
            setCell(row, (short)4, titleLeftStyle, "");
            setCell(row, (short)5, titleLeftStyle, "Booked date:");
            setCell(row, (short)6, titleLeftStyle, "");
            setCell(row, (short)7, titleLeftStyle, "");
            setCell(row, (short)8, titleLeftNormalStyle, bookedDeliveryDate.getText());
            setCell(row, (short)9, titleLeftStyle, "");
            setCell(row, (short)10, titleLeftStyle, "");

            if (rowsIndex >= rows.size()) {
                row = workSheet.createRow(rowId);
                rowId++;
            }
            else {
                row = rows.elementAt(rowsIndex);
                rowsIndex++;
            }
            setCell(row, (short)4, titleLeftStyle, "");
            setCell(row, (short)5, titleLeftStyle, "Earliest delivery:");
            setCell(row, (short)6, titleLeftStyle, "");
            setCell(row, (short)7, titleLeftStyle, "");
            setCell(row, (short)8, titleLeftNormalStyle, earliestDelivery);
            setCell(row, (short)9, titleLeftStyle, "");
            setCell(row, (short)10, titleLeftStyle, "");

            if (rowsIndex >= rows.size()) {
                row = workSheet.createRow(rowId);
                rowId++;
            }
            else {
                row = rows.elementAt(rowsIndex);
                rowsIndex++;
            }
            setCell(row, (short)4, titleLeftStyle, "");
            setCell(row, (short)5, titleLeftStyle, "Latest delivery:");
            setCell(row, (short)6, titleLeftStyle, "");
            setCell(row, (short)7, titleLeftStyle, "");
            setCell(row, (short)8, titleLeftNormalStyle, latestDelivery);
            setCell(row, (short)9, titleLeftStyle, "");
            setCell(row, (short)10, titleLeftStyle, "");
            
            // Complete rows for Notes & Bookings
            if (rowId < lastHeaderRowId) {
                rowId = lastHeaderRowId;
            }
            // rowId is still 14, one past the Reference row, so this increment leaves row 14 empty
            // and puts the column headings on row 15.
            rowId++;

            // Column Headings
            row = workSheet.createRow(rowId);

            // The heading row defines 17 table columns, 0 to 16. Description spans 1 to 3 and New
            // Product Description spans 8 to 10, matching the merges made on every item row.
            workSheet.addMergedRegion(new CellRangeAddress(rowId, rowId, 1, 3));
            workSheet.addMergedRegion(new CellRangeAddress(rowId, rowId, 8, 10));
            
            setCell(row, (short)0, headingCenterStyle, "Code");
            setCell(row, (short)1, headingCenterStyle, "Description");
            setCell(row, (short)2, headingCenterStyle, "");
            setCell(row, (short)3, headingCenterStyle, "");
            setCell(row, (short)4, headingCenterStyle, "Old Rotation");
            setCell(row, (short)5, headingCenterStyle, "Cases Req");
            setCell(row, (short)6, headingCenterStyle, "Bottles Req");
            setCell(row, (short)7, headingCenterStyle, "New Product Code");
            setCell(row, (short)8, headingCenterStyle, "New Product Description");
            setCell(row, (short)9, headingCenterStyle, "");
            setCell(row, (short)10, headingCenterStyle, "");
            setCell(row, (short)11, headingCenterStyle, "New Rotation");
            setCell(row, (short)12, headingCenterStyle, "Cases Trans");
            setCell(row, (short)13, headingCenterStyle, "Bottles Trans");
            setCell(row, (short)14, headingCenterStyle, "Case Duty");
            setCell(row, (short)15, headingCenterStyle, "Duty Element");
            setCell(row, (short)16, headingCenterStyle, "Misc Cost");
            
            // Kept for the print setup, which repeats this row at the top of each printed page.
            int columnHeadingRowId = rowId;

            rowId++;
                        
            // Report Items
            LightNumberField casesRequested = new LightNumberField();
            // One formatting field per numeric column is reused for every item row; the three
            // amount fields share the application's amount format.
            LightNumberField bottlesRequested = new LightNumberField();
            LightNumberField casesTransferred = new LightNumberField();
            LightNumberField bottlesTransferred = new LightNumberField();
            LightAmountField caseDuty = new LightAmountField();
            caseDuty.setAmountFormat(Params.amountFormat);
            LightAmountField dutyElement = new LightAmountField();
            dutyElement.setAmountFormat(Params.amountFormat);
            LightAmountField miscCost = new LightAmountField();
            miscCost.setAmountFormat(Params.amountFormat);
                 
            // One row per transfer item. Left joins keep an item even when its product, old stock
            // item, new product or new stock item has no match, and the text columns for the
            // missing side then come back null.
            String query = " select tblProduct.ProductCode,"
                         + "        tblProduct.Description,"
                         + "        OldStockItem.RotationNumber,"
                         + "        NewProduct.ProductCode,"
                         + "        NewProduct.Description,"
                         + "        NewStockItem.RotationNumber,"
                         + "        tblTransferOrderItem.CasesRequested,"
                         + "        tblTransferOrderItem.BottlesRequested,"
                         + "        tblTransferOrderItem.CasesTransferred,"
                         + "        tblTransferOrderItem.BottlesTransferred,"
                         + "        tblTransferOrderItem.CaseDuty,"
                         + "        tblTransferOrderItem.DutyElement,"
                         + "        tblTransferOrderItem.MiscCost"
                         + " from   (((tblTransferOrderItem left join tblProduct on"
                         + "     tblProduct.ID = tblTransferOrderItem.ProductID) left join tblStockItem as OldStockItem on"
                         + "     OldStockItem.ID = tblTransferOrderItem.OldStockItemID) left join tblProduct as NewProduct on"
                         + "     NewProduct.ID = tblTransferOrderItem.NewProductID) left join tblStockItem as NewStockItem on"
                         + "     NewStockItem.ID = tblTransferOrderItem.StockItemID"
                         + " where  tblTransferOrderItem.TransferOrderID = "+transferOrderID;
            
            try {
                ResultSet resultSet = Params.db_statement3.executeQuery(query);
                // keepRunning is tested before each next(), so a cancel stops the export between
                // two rows. NULL counts and amounts arrive as 0, since getInt and getDouble return
                // 0 for SQL NULL.
                while (keepRunning && resultSet.next()) {
                    String productCode = resultSet.getString(1);
                    String productDescription = resultSet.getString(2);                    
                    String rotationNumber = resultSet.getString(3);
                    String newProductCode = resultSet.getString(4);
                    String newProductDescription = resultSet.getString(5);                    
                    String newRotationNumber = resultSet.getString(6);
                    casesRequested.setNumber(resultSet.getInt(7));
                    bottlesRequested.setNumber(resultSet.getInt(8));
                    casesTransferred.setNumber(resultSet.getInt(9));
                    bottlesTransferred.setNumber(resultSet.getInt(10));
                    caseDuty.setAmount(resultSet.getDouble(11));
                    dutyElement.setAmount(resultSet.getDouble(12));
                    miscCost.setAmount(resultSet.getDouble(13));

                    if (productCode != null) {
                        productCode = productCode.trim();
                    }
                    if (productDescription != null) {
                        productDescription = productDescription.trim();
                    }
                    if (rotationNumber != null) {
                        rotationNumber = rotationNumber.trim();
                    }
                    if (newProductCode != null) {
                        newProductCode = newProductCode.trim();
                    }                    
                    if (newProductDescription != null) {
                        newProductDescription = newProductDescription.trim();
                    }                    
                    if (newRotationNumber != null) {
                        newRotationNumber = newRotationNumber.trim();
                    }
                    
                    // Item rows follow the heading's layout: merged 1 to 3 and 8 to 10, codes and
                    // rotation numbers centred and wrapped, descriptions wrapped, counts and
                    // amounts right-aligned.
                    row = workSheet.createRow(rowId);
                    
                    workSheet.addMergedRegion(new CellRangeAddress(rowId, rowId, 1, 3));
                    workSheet.addMergedRegion(new CellRangeAddress(rowId, rowId, 8, 10));
                    
                    setCell(row, (short)0, centerWrapStyle, productCode);
                    setCell(row, (short)1, wrapStyle, productDescription);
                    setCell(row, (short)2, wrapStyle, "");
                    setCell(row, (short)3, wrapStyle, "");
                    setCell(row, (short)4, centerWrapStyle, rotationNumber);
                    setCell(row, (short)5, rightStyle, casesRequested.getText());
                    setCell(row, (short)6, rightStyle, bottlesRequested.getText());
                    setCell(row, (short)7, centerWrapStyle, newProductCode);
                    setCell(row, (short)8, wrapStyle, newProductDescription);
                    setCell(row, (short)9, wrapStyle, "");
                    setCell(row, (short)10, wrapStyle, "");
                    setCell(row, (short)11, centerWrapStyle, newRotationNumber);
                    setCell(row, (short)12, rightStyle, casesTransferred.getText());
                    setCell(row, (short)13, rightStyle, bottlesTransferred.getText());
                    setCell(row, (short)14, rightStyle, caseDuty.getText());
                    setCell(row, (short)15, rightStyle, dutyElement.getText());
                    setCell(row, (short)16, rightStyle, miscCost.getText());

                    rowId++;
                    // Each written row bumps the shared recordCount and refreshes the progress
                    // display. sleep(0, 1) asks for a pause of 0 milliseconds and 1 nanosecond; an
                    // interruption during it ends the export with an InterruptedException that run
                    // stores.
                    recordCount++;
                    setProgress();
                    sleep(0, 1);
               }
                resultSet.close();
            }
            catch(SQLException ex) {
                throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
            }                        
            
            // A cancelled run stops here, after the result set has been closed, and returns null,
            // so run leaves fileWritten false and the part-built workbook is never saved.
            if (!keepRunning) {
                return null;
            }
            
            // One empty row separates the last item from the totals, whose label and two amounts
            // sit under the Case Duty, Duty Element and Misc Cost columns. With three items on
            // rows 16 to 18 the totals land on row 20.
            rowId++;

            // Totals
            row = workSheet.createRow(rowId);
            setCell(row, (short)14, boldRightStyle, "Total:");            
            setCell(row, (short)15, rightStyle, totalDuty.getText());            
            setCell(row, (short)16, rightStyle, totalMiscCost.getText());
            
            rowId++;
            
            // set column widths
            workSheet.setColumnWidth(0, 3072);
            // Widths are in 1/256ths of a character width: 3072 is 12 characters, 2560 is 10 and
            // 2048 is 8.
            workSheet.setColumnWidth(1, 2560);
            workSheet.setColumnWidth(2, 2560);
            workSheet.setColumnWidth(3, 2560);
            workSheet.setColumnWidth(4, 3072);
            workSheet.setColumnWidth(5, 2048);
            workSheet.setColumnWidth(6, 2048);
            workSheet.setColumnWidth(7, 3072);
            workSheet.setColumnWidth(8, 2560);
            workSheet.setColumnWidth(9, 2560);
            workSheet.setColumnWidth(10, 2560);
            workSheet.setColumnWidth(11, 3072);
            workSheet.setColumnWidth(12, 2560);
            workSheet.setColumnWidth(13, 2048);
            workSheet.setColumnWidth(14, 2048);
            workSheet.setColumnWidth(15, 2560);
            workSheet.setColumnWidth(16, 2560);
            
            // set footer text
            workSheet.getFooter().setLeft("Registered office: 2 Example Road, Exampleton EX2 2BB. Registered in England no. 00000000.");
            
            // Printing fits the sheet to one A4 portrait page wide and up to 200 pages tall.
            // Gridlines are hidden, so only the styled borders show.
            workSheet.setDisplayGridlines(false);
            workSheet.setAutobreaks(true);
            workSheet.setFitToPage(true);
            workSheet.getPrintSetup().setFitWidth((short)1);
            workSheet.getPrintSetup().setFitHeight((short)200);
            workSheet.getPrintSetup().setLandscape(false);
            workSheet.getPrintSetup().setPaperSize(PrintSetup.A4_PAPERSIZE);
            // The arguments are sheet 0, columns 0 to 0 and rows columnHeadingRowId to
            // columnHeadingRowId. This sets the heading row, together with column A, as print
            // titles repeated on each printed page.
            workBook.setRepeatingRowsAndColumns(0,0,0,columnHeadingRowId,columnHeadingRowId);
            
            // Export the file
            FileOutputStream fileOut = new FileOutputStream(exportFile.getPath());
            // The workbook is written to the report path in one call and the stream closed. An
            // IOException here propagates to run and is rethrown by writeToFile.
            workBook.write(fileOut);
            fileOut.close();
            
            return exportFile;
        }
    }
}
