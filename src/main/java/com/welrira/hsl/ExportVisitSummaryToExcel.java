/*
 * Builds a visit summary workbook for a chosen date range and an optional set of sales reps,
 * driven from a Swing dialog that collects the parameters and shows progress. Pressing Start
 * validates both dates and launches a WriteFileThread. Its init counts the matching tasks and
 * loads the key brand list, then its createFile streams the task rows into one sheet per rep and
 * into a Summary sheet grouped by rep and date, before saving and opening the file. The worker
 * shares recordCount, numberOfRecords, the progress widgets and the Start and Cancel buttons with
 * the dialog. The rep filter string comes back from ChooseSalesRep through showSalesRep, and
 * cancelling stops the row loop early but still saves what was written.
 */
package com.welrira.hsl;

import com.welrira.textfields.LightDateField;
import com.welrira.textfields.TextField;
import com.welrira.utils.EscapeDialog;
import com.welrira.utils.StringManager;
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
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.border.EmptyBorder;

import org.apache.poi.ss.usermodel.CellStyle;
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
 * Constructing an instance builds and shows the dialog at once; there is no separate method to
 * show it.
 */
public class ExportVisitSummaryToExcel {
    /**
     * Used as the dialog title, as the name passed to Params.getReportFile and as the merged
     * heading in the first row of the Summary sheet.
     */
    private String reportTitle="Visit Summary Report";
    /**
     * Total of matching tasks from the count query in init, and the divisor in setProgress, which
     * only runs after init has rejected a zero total.
     */
    private int numberOfRecords=0;
    /**
     * Tasks handled so far, including rows skipped for having no user, and the numerator in
     * setProgress.
     */
    private int recordCount=0;

    private EscapeDialog dialog;

    private JProgressBar progressBar;
    private JLabel progressLabel;

    /**
     * Display-only list of chosen rep names, filled by showSalesRep; createFile reads it only to
     * decide whether to print the Sales rep heading row.
     */
    private TextField salesRepParam=new TextField(25);
    private JButton chooseSalesRepButton=new JButton("Choose");
    private JDatePicker dateFromParam;
    private JDatePicker dateToParam;

    /**
     * Comma-separated, single-quoted user IDs pasted into the SQL IN clause of both task queries;
     * an empty string means no rep filter is applied.
     */
    private String salesRepListParam="";

    private ChooseSalesRep chooseSalesRep;

    private JButton start=new JButton("Start");
    private JButton cancel=new JButton("Cancel");

    /**
     * Set by createFile from Params.getReportFile and later handed to Desktop.open by
     * exportComplete.
     */
    private File exportFile=null;

    /**
     * Latest worker started by Start; the window listener and the Cancel button signal it through
     * cancel().
     */
    private WriteFileThread writeFileThread=null;

    /**
     * One key brand: its database ID, its trimmed name and, in the per-rep copies, how many of
     * that rep's tasks discussed it. The master list and each rep's copy hold the brands in the
     * same order, so one index picks the same brand in both.
     */
    class Brand {
        private long ID;
        private String name;
        private int count;

        /**
         * Counts start at zero, so each fresh copy made for a new rep tallies only that rep's
         * tasks.
         */
        Brand(long ID,String name) {
            this.ID=ID;
            this.name=name;
            this.count=0;
        }

        public long getID() {
            return ID;
        }

        public String getName() {
            return name;
        }

        public int getCount() {
            return count;
        }

        /**
         * Called by createFile to add one each time a task's brand list contains this brand.
         */
        public void setCount(int count) {
            this.count=count;
        }
    }

    // Thread methods.
    class WriteFileThread extends Thread {
        /**
         * Cleared by cancel() from the dialog side; createFile tests it once per written task row,
         * and when it is false it stops reading rows and skips opening the saved file.
         */
        private boolean keepRunning=true;

        /**
         * Workbook, sheets and current rows are created in createFile; userWorkSheet is replaced
         * each time the rep changes, so it always points at the sheet of the rep being written.
         */
        private XSSFWorkbook workBook=null;
        private XSSFSheet summaryWorkSheet=null;
        private XSSFRow summaryRow=null;
        private XSSFSheet userWorkSheet=null;
        private XSSFRow userRow=null;

        /**
         * The fonts must exist before setCellStyles runs, since every style is built from one of
         * them.
         */
        private XSSFFont titleFont=null;
        private XSSFFont normalFont=null;
        private XSSFFont boldFont=null;

        /**
         * Each style is created once per workbook by setCellStyles and reused by every cell that
         * needs it, because each createCellStyle call adds an entry to the workbook's style table.
         */
        private XSSFCellStyle titleStyle=null;
        private XSSFCellStyle titleCenterStyle=null;
        private XSSFCellStyle normalStyle=null;
        private XSSFCellStyle normalCenterStyle=null;
        private XSSFCellStyle normalRightStyle=null;
        private XSSFCellStyle boldRightStyle=null;
        private XSSFCellStyle wrapStyle=null;
        private XSSFCellStyle amountStyle=null;
        private XSSFCellStyle numberStyle=null;
        private XSSFCellStyle boldNumberStyle=null;
        private XSSFCellStyle boldAmountStyle=null;
        private XSSFCellStyle percentStyle=null;
        private XSSFCellStyle brandStyle=null;

        /**
         * Master list of key brands, loaded by init in name order; that order fixes the brand
         * columns on every rep sheet.
         */
        private Vector<Brand> brands=new Vector<Brand>();

        /**
         * Runs the two stages in order. init must succeed first, because createFile relies on
         * numberOfRecords being non-zero and on the brand list. Any exception, including the
         * no-records case, re-enables Start, disables Cancel and shows the message while leaving
         * the dialog open; only a completed createFile disposes the dialog.
         */
        public void run() {
            try {
                // Set the initial variables.
                init();

                // Create the file.
                createFile();

                // Also reached after a cancel, since createFile returns normally once its loop
                // breaks.
                dialog.dispose();
            }
            catch (Exception e) {
                start.setEnabled(true);
                cancel.setEnabled(false);
                // threadException queues the message box onto the event thread, because this catch
                // runs on the worker thread.
                threadException(e.getMessage(),"Error");
            }
        }

        /**
         * Only sets the flag; the worker finishes the row in hand, writes the totals and saves the
         * file before it stops.
         */
        public void cancel() {
            keepRunning=false;
        }

        /**
         * Stores the string as rich text in a newly created cell at the given column and applies
         * the shared style.
         */
        private XSSFCell setCell(XSSFRow row,short column,XSSFCellStyle style,String value) {
            XSSFCell cell=row.createCell(column);
            cell.setCellValue(new XSSFRichTextString(value));
            cell.setCellStyle(style);
            return cell;
        }

        /**
         * Numeric overload; int arguments such as visit counts and brand tallies resolve here by
         * widening to float, so they are stored as numbers that the number styles can format.
         */
        private XSSFCell setCell(XSSFRow row,short column,XSSFCellStyle style,float value) {
            XSSFCell cell=row.createCell(column);
            cell.setCellValue(value);
            cell.setCellStyle(style);
            return cell;
        }

        private XSSFCell setCell(XSSFRow row,short column,XSSFCellStyle style,boolean value) {
            XSSFCell cell=row.createCell(column);
            cell.setCellValue(value);
            cell.setCellStyle(style);
            return cell;
        }

        /**
         * The formula is passed without a leading equals sign, as in the SUM totals that
         * createFile builds.
         */
        private XSSFCell setCellFormula(XSSFRow row,short column,XSSFCellStyle style,String formula) {
            XSSFCell cell=row.createCell(column);
            cell.setCellFormula(formula);
            cell.setCellStyle(style);
            return cell;
        }

        /**
         * Builds every style from the fonts made in createFile, so it must be called after them.
         * Every style has thin borders on all four sides; they differ in font, alignment, wrapping
         * and number format. amountFormat feeds the two amount styles, the count styles use a
         * fixed thousands-separated integer format, and percentStyle shows a fraction as a whole
         * percentage, e.g. 0.25 as 25%.
         */
        private void setCellStyles(String amountFormat) {
            // getFormat returns the index for a format string, registering the string in the
            // workbook if it is not already there.
            XSSFDataFormat amntFormat=workBook.createDataFormat();
            XSSFDataFormat pctFormat=workBook.createDataFormat();

            titleStyle=workBook.createCellStyle();
            titleStyle.setFont(titleFont);
            titleStyle.setWrapText(true);
            titleStyle.setBorderTop(CellStyle.BORDER_THIN);
            titleStyle.setBorderBottom(CellStyle.BORDER_THIN);
            titleStyle.setBorderLeft(CellStyle.BORDER_THIN);
            titleStyle.setBorderRight(CellStyle.BORDER_THIN);

            titleCenterStyle=workBook.createCellStyle();
            titleCenterStyle.setFont(titleFont);
            titleCenterStyle.setWrapText(true);
            titleCenterStyle.setBorderTop(CellStyle.BORDER_THIN);
            titleCenterStyle.setBorderBottom(CellStyle.BORDER_THIN);
            titleCenterStyle.setBorderLeft(CellStyle.BORDER_THIN);
            titleCenterStyle.setBorderRight(CellStyle.BORDER_THIN);
            titleCenterStyle.setAlignment(CellStyle.ALIGN_CENTER);

            normalStyle=workBook.createCellStyle();
            normalStyle.setFont(normalFont);
            normalStyle.setBorderTop(CellStyle.BORDER_THIN);
            normalStyle.setBorderBottom(CellStyle.BORDER_THIN);
            normalStyle.setBorderLeft(CellStyle.BORDER_THIN);
            normalStyle.setBorderRight(CellStyle.BORDER_THIN);
            normalStyle.setVerticalAlignment(CellStyle.VERTICAL_TOP);

            normalCenterStyle=workBook.createCellStyle();
            normalCenterStyle.setFont(normalFont);
            normalCenterStyle.setBorderTop(CellStyle.BORDER_THIN);
            normalCenterStyle.setBorderBottom(CellStyle.BORDER_THIN);
            normalCenterStyle.setBorderLeft(CellStyle.BORDER_THIN);
            normalCenterStyle.setBorderRight(CellStyle.BORDER_THIN);
            normalCenterStyle.setAlignment(CellStyle.ALIGN_CENTER);
            normalCenterStyle.setVerticalAlignment(CellStyle.VERTICAL_TOP);

            normalRightStyle=workBook.createCellStyle();
            normalRightStyle.setFont(normalFont);
            normalRightStyle.setBorderTop(CellStyle.BORDER_THIN);
            normalRightStyle.setBorderBottom(CellStyle.BORDER_THIN);
            normalRightStyle.setBorderLeft(CellStyle.BORDER_THIN);
            normalRightStyle.setBorderRight(CellStyle.BORDER_THIN);
            normalRightStyle.setAlignment(CellStyle.ALIGN_RIGHT);
            normalRightStyle.setVerticalAlignment(CellStyle.VERTICAL_TOP);

            boldRightStyle=workBook.createCellStyle();
            boldRightStyle.setFont(boldFont);
            boldRightStyle.setBorderTop(CellStyle.BORDER_THIN);
            boldRightStyle.setBorderBottom(CellStyle.BORDER_THIN);
            boldRightStyle.setBorderLeft(CellStyle.BORDER_THIN);
            boldRightStyle.setBorderRight(CellStyle.BORDER_THIN);
            boldRightStyle.setAlignment(CellStyle.ALIGN_RIGHT);
            boldRightStyle.setVerticalAlignment(CellStyle.VERTICAL_TOP);

            wrapStyle=workBook.createCellStyle();
            wrapStyle.setFont(normalFont);
            wrapStyle.setWrapText(true);
            wrapStyle.setBorderTop(CellStyle.BORDER_THIN);
            wrapStyle.setBorderBottom(CellStyle.BORDER_THIN);
            wrapStyle.setBorderLeft(CellStyle.BORDER_THIN);
            wrapStyle.setBorderRight(CellStyle.BORDER_THIN);
            wrapStyle.setVerticalAlignment(CellStyle.VERTICAL_TOP);

            amountStyle=workBook.createCellStyle();
            amountStyle.setFont(normalFont);
            amountStyle.setDataFormat(amntFormat.getFormat(amountFormat));
            amountStyle.setBorderTop(CellStyle.BORDER_THIN);
            amountStyle.setBorderBottom(CellStyle.BORDER_THIN);
            amountStyle.setBorderLeft(CellStyle.BORDER_THIN);
            amountStyle.setBorderRight(CellStyle.BORDER_THIN);
            amountStyle.setVerticalAlignment(CellStyle.VERTICAL_TOP);

            boldAmountStyle=workBook.createCellStyle();
            boldAmountStyle.setFont(boldFont);
            boldAmountStyle.setDataFormat(amntFormat.getFormat(amountFormat));
            boldAmountStyle.setBorderTop(CellStyle.BORDER_THIN);
            boldAmountStyle.setBorderBottom(CellStyle.BORDER_THIN);
            boldAmountStyle.setBorderLeft(CellStyle.BORDER_THIN);
            boldAmountStyle.setBorderRight(CellStyle.BORDER_THIN);
            boldAmountStyle.setVerticalAlignment(CellStyle.VERTICAL_TOP);

            numberStyle=workBook.createCellStyle();
            numberStyle.setFont(normalFont);
            numberStyle.setDataFormat(amntFormat.getFormat("#,##0"));
            numberStyle.setBorderTop(CellStyle.BORDER_THIN);
            numberStyle.setBorderBottom(CellStyle.BORDER_THIN);
            numberStyle.setBorderLeft(CellStyle.BORDER_THIN);
            numberStyle.setBorderRight(CellStyle.BORDER_THIN);
            numberStyle.setVerticalAlignment(CellStyle.VERTICAL_TOP);

            boldNumberStyle=workBook.createCellStyle();
            boldNumberStyle.setFont(boldFont);
            boldNumberStyle.setDataFormat(amntFormat.getFormat("#,##0"));
            boldNumberStyle.setBorderTop(CellStyle.BORDER_THIN);
            boldNumberStyle.setBorderBottom(CellStyle.BORDER_THIN);
            boldNumberStyle.setBorderLeft(CellStyle.BORDER_THIN);
            boldNumberStyle.setBorderRight(CellStyle.BORDER_THIN);
            boldNumberStyle.setVerticalAlignment(CellStyle.VERTICAL_TOP);

            percentStyle=workBook.createCellStyle();
            percentStyle.setFont(normalFont);
            percentStyle.setDataFormat(pctFormat.getFormat("0%"));
            percentStyle.setBorderTop(CellStyle.BORDER_THIN);
            percentStyle.setBorderBottom(CellStyle.BORDER_THIN);
            percentStyle.setBorderLeft(CellStyle.BORDER_THIN);
            percentStyle.setBorderRight(CellStyle.BORDER_THIN);
            percentStyle.setVerticalAlignment(CellStyle.VERTICAL_TOP);

            // Centred both ways so the tick sits in the middle of each brand cell, even when the
            // notes columns make the row tall.
            brandStyle=workBook.createCellStyle();
            brandStyle.setFont(normalFont);
            brandStyle.setBorderTop(CellStyle.BORDER_THIN);
            brandStyle.setBorderBottom(CellStyle.BORDER_THIN);
            brandStyle.setBorderLeft(CellStyle.BORDER_THIN);
            brandStyle.setBorderRight(CellStyle.BORDER_THIN);
            brandStyle.setAlignment(CellStyle.ALIGN_CENTER);
            brandStyle.setVerticalAlignment(CellStyle.VERTICAL_CENTER);
        }

        /**
         * Resets numberOfRecords and fills the brand list; it throws when nothing matches, so no
         * empty workbook is created.
         */
        private void init() throws Exception {
            ResultSet resultSet;

            numberOfRecords=0;

            // Set the from date into the light date field.
            LightDateField dateFrom=new LightDateField();
            // The picker's date goes through LightDateField to get the database literal used in
            // the between clause.
            dateFrom.setDisplayFormat(Params.dateFormat,Params.dateDelimiter,Params.dateDBFormat);
            dateFrom.setDate(dateFromParam.getSelectedDate());

            // Set the to date into the light date field.
            LightDateField dateTo=new LightDateField();
            dateTo.setDisplayFormat(Params.dateFormat,Params.dateDelimiter,Params.dateDBFormat);
            dateTo.setDate(dateToParam.getSelectedDate());

            // Build the count query based on selection criteria.
            String countQuery=
                " select count(*)"+
                " from   ((tblTask left join tblUser on"+
                "             tblUser.UserID = tblTask.UserID) left join tblContact on"+
                "             tblContact.ID = tblTask.ContactID) left join tblCustomer on"+
                "             tblCustomer.ID = tblContact.ParentID"+
                " where  tblContact.ParentType = 4 and"+
                "    tblTask.TaskType in (5,6,8,9,10,13,14) and"+
                "    tblTask.TaskDate between "+dateFrom.getDBQueryDate()+""+
                "                         and "+dateTo.getDBQueryDate();
            // Same joins and filters as the main select in createFile, so the count matches the
            // rows that the createFile loop will read.
            if(!salesRepListParam.equals("")) countQuery+=
                " and"+
                "    tblTask.UserID in ("+salesRepListParam+")";

            try {
                // Shares Params.db_statement with the later queries; running another query on the
                // same statement closes its open result set, so this one is read and closed first.
                resultSet=Params.db_statement.executeQuery(countQuery);
                if (resultSet.next()) {
                    numberOfRecords=resultSet.getInt(1);
                }
                resultSet.close();
            }
            catch(SQLException ex) {
                // Folds the SQL state and vendor error code into the message, which run then shows
                // in the error box.
                throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
            }

            // If there are no records then advise the user and exit.
            if(numberOfRecords==0)
                throw new Exception("No matching records found");

            // Get a list of brands.
            String query=
                " select DISTINCT ID,"+
                "        Name"+
                " from   tblBrand"+
                " where  KeyBrand = 'T'"+
                " order by Name";

            try {
                resultSet=Params.db_statement.executeQuery(query);
                while(resultSet.next()) {
                    long brandID = resultSet.getLong(1);
                    String brandName = resultSet.getString(2);
                    // Names are trimmed because they become column headings; a null name stays
                    // null.
                    if (brandName!=null) brandName=brandName.trim();

                    // Two rows with the same name but different IDs give two separate columns,
                    // since DISTINCT applies to the ID and name pair.
                    brands.addElement(new Brand(brandID,brandName));
                }
                resultSet.close();
            }
            catch(SQLException ex) {
                throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
            }
        }

        /**
         * Writes the whole workbook in one pass over tasks sorted by user name and then date. A
         * change of rep or date closes the previous group as one Summary row; a change of rep also
         * finishes the previous rep's sheet (brand counts, widths, footer, print setup), adds a
         * SUM total for that rep's summary rows and opens a new sheet named after the new rep.
         * Every task becomes one row on its rep's sheet. After the loop the last group, rep total
         * and sheet are finished the same way, and the file is written and opened unless the run
         * was cancelled.
         */
        private void createFile() throws Exception {
            int i,j,col;
            // Zero-based indexes of the next row to create on each sheet.
            int summaryRowId = 0;
            int userRowId = 0;

            // Get a file to save the report.
            exportFile=Params.getReportFile(reportTitle);

            // Create the workbook and worksheets.
            workBook=new XSSFWorkbook();
            // Per-rep sheets are created later, in the order reps appear in the sorted rows, so
            // Summary stays the first sheet.
            summaryWorkSheet=workBook.createSheet("Summary");

            // Initialize the font variables and create the fonts.
            titleFont=workBook.createFont();
            titleFont.setFontName("Tahoma");
            titleFont.setFontHeightInPoints((short)8);
            titleFont.setBoldweight(XSSFFont.BOLDWEIGHT_BOLD);

            normalFont=workBook.createFont();
            normalFont.setFontName("Tahoma");
            normalFont.setFontHeightInPoints((short)8);
            boldFont=workBook.createFont();
            boldFont.setFontName("Tahoma");
            boldFont.setFontHeightInPoints((short)8);
            boldFont.setBoldweight(XSSFFont.BOLDWEIGHT_BOLD);

            LightDateField date;
            LightDateField customerCreatedDate;

            // Passed to setCellStyles for the two amount styles: two decimal places with thousands
            // separators.
            String amountFormat="#,##0.00";

            // Initialize the cell style variables and create the styles.
            setCellStyles(amountFormat);

            // Rebuilt here because the LightDateFields in init are local to it; these supply the
            // heading text and the bounds for the new account test.
            LightDateField dateFrom=new LightDateField();
            dateFrom.setDisplayFormat(Params.dateFormat,Params.dateDelimiter,Params.dateDBFormat);
            dateFrom.setDate(dateFromParam.getSelectedDate());

            // Set the to date into the light date field.
            LightDateField dateTo=new LightDateField();
            dateTo.setDisplayFormat(Params.dateFormat,Params.dateDelimiter,Params.dateDBFormat);
            dateTo.setDate(dateToParam.getSelectedDate());

            // Print the headings for the parameters.
            summaryRow=summaryWorkSheet.createRow(summaryRowId);
            // Merges columns A to C of the title row; the two empty cells written after the title
            // put the title style, borders included, on every cell under the merge.
            summaryWorkSheet.addMergedRegion(new CellRangeAddress(summaryRowId,summaryRowId,(short)0,(short)2));
            col=0;
            setCell(summaryRow,(short)col++,titleStyle,reportTitle);
            setCell(summaryRow,(short)col++,titleStyle,"");
            setCell(summaryRow,(short)col++,titleStyle,"");
            summaryRowId++;
            // The second increment leaves row 1 blank below the title.
            summaryRowId++;

            // checkMand requires both dates before Start launches the worker, so this row is
            // present for any run it allows.
            if(dateFromParam.getSelectedDate()!=null &&
               dateToParam.getSelectedDate()!=null) {
                summaryRow=summaryWorkSheet.createRow(summaryRowId);
                summaryWorkSheet.addMergedRegion(new CellRangeAddress(summaryRowId,summaryRowId,(short)1,(short)4));
                col=0;
                setCell(summaryRow,(short)col++,titleStyle,"Date:");
                setCell(summaryRow,(short)col++,titleStyle,dateFrom.getText()+" to "+dateTo.getText());
                setCell(summaryRow,(short)col++,titleStyle,"");
                setCell(summaryRow,(short)col++,titleStyle,"");
                setCell(summaryRow,(short)col++,titleStyle,"");
                summaryRowId++;
            }

            // Printed only when reps were chosen; an empty field means the report covers every
            // rep.
            if(!salesRepParam.getText().equals("")) {
                summaryRow=summaryWorkSheet.createRow(summaryRowId);
                summaryWorkSheet.addMergedRegion(new CellRangeAddress(summaryRowId,summaryRowId,(short)1,(short)4));
                col=0;
                setCell(summaryRow,(short)col++,titleStyle,"Sales rep:");
                setCell(summaryRow,(short)col++,titleStyle,salesRepParam.getText());
                setCell(summaryRow,(short)col++,titleStyle,"");
                setCell(summaryRow,(short)col++,titleStyle,"");
                setCell(summaryRow,(short)col++,titleStyle,"");
                summaryRowId++;
            }
            // Leaves a blank row before the column headings.
            summaryRowId++;

            // Set the column headings.
            summaryRow=summaryWorkSheet.createRow(summaryRowId);
            col=0;
            setCell(summaryRow,(short)col++,titleCenterStyle,"Sales Rep");
            setCell(summaryRow,(short)col++,titleCenterStyle,"Date");
            setCell(summaryRow,(short)col++,titleCenterStyle,"Number of Visits");
            setCell(summaryRow,(short)col++,titleCenterStyle,"New Account Visits");
            summaryRowId++;

            // One-based Excel row number of the first summary data row for the current rep, used
            // in its SUM formula. Example: with both parameter rows, the headings sit at index 5,
            // summaryRowId becomes 6 and this is 7, which is the Excel row at index 6.
            int firstUserRowId=summaryRowId+1;

            // Create separate date fields for the task date and the customer
            // created date.
            date=new LightDateField();
            date.setDisplayFormat(Params.dateFormat,Params.dateDelimiter,Params.dateDBFormat);
            // Two separate fields, since each task row needs both its task date text and the
            // customer's created date.
            customerCreatedDate=new LightDateField();
            customerCreatedDate.setDisplayFormat(Params.dateFormat,Params.dateDelimiter,Params.dateDBFormat);

            // State of the group being built: the rep and date text whose visits are being
            // counted, plus that rep's running brand tallies. Empty strings mean no usable row has
            // been seen yet.
            String currUserName="";
            String currVisitDate="";
            Vector<Brand> currBrands=new Vector<Brand>();
            // Copies the master Brand objects instead of sharing them, so the tallies restart for
            // each rep while IDs and names stay aligned by index.
            for(i=0;i<brands.size();i++) {
                currBrands.addElement(new Brand(brands.elementAt(i).getID(),brands.elementAt(i).getName()));
            }
            int numVisits=0;
            int numNewAccountVisits=0;

            // Execute the select statement to get the data.
            String query=
                " select tblTask.ID,"+
                "        tblUser.UserName,"+
                "        tblUser.UserID,"+
                "        tblCustomer.TradingName,"+
                "        tblCustomer.CreatedDate,"+
                "        tblContact.Salutation,"+
                "        tblContact.Forenames,"+
                "        tblContact.Surname,"+
                "        tblTask.TaskDate,"+
                "        tblTask.TaskType,"+
                "        tblTask.Notes,"+
                "        tblTask.PostTaskNotes"+
                " from   ((tblTask left join tblUser on"+
                "             tblUser.UserID = tblTask.UserID) left join tblContact on"+
                "             tblContact.ID = tblTask.ContactID) left join tblCustomer on"+
                "             tblCustomer.ID = tblContact.ParentID"+
                " where  tblContact.ParentType = 4 and"+
                "    tblTask.TaskType in (5,6,8,9,10,13,14) and"+
                "    tblTask.TaskDate between "+dateFrom.getDBQueryDate()+
                "                         and "+dateTo.getDBQueryDate();
            // The rep filter is inserted as the ready-quoted list that showSalesRep builds.
            if(!salesRepListParam.equals("")) query+=
                " and"+
                "    tblTask.UserID in ("+salesRepListParam+")";
            // Sorting keeps each rep's tasks together and in date order, which the change
            // detection below relies on to emit one group per rep and date.
            query+=
                " order by tblUser.UserName,"+
                "          tblTask.TaskDate";

            try {
                // Execute the query.
                ResultSet resultSet = Params.db_statement.executeQuery(query);
                // One pass over the sorted tasks; each iteration first decides whether the
                // previous group ends, then adds this task to the current group and sheet.
                while (resultSet.next()) {
                    long taskID = resultSet.getLong(1);
                    String userName = resultSet.getString(2);
                    String userID = resultSet.getString(3);
                    String customerName = resultSet.getString(4);
                    customerCreatedDate.setDate(resultSet.getDate(5));
                    String contactSalutation = resultSet.getString(6);
                    String contactForenames = resultSet.getString(7);
                    String contactSurname = resultSet.getString(8);
                    date.setDate(resultSet.getDate(9));
                    int taskType = resultSet.getInt(10);
                    String preTaskNotes = resultSet.getString(11);
                    String postTaskNotes = resultSet.getString(12);

                    // Remove any leading or trailing spaces.
                    if (userName != null) userName = userName.trim();
                    if (userID != null) userID = userID.trim();
                    if (customerName != null) customerName = customerName.trim();
                    if (contactSalutation != null) contactSalutation = contactSalutation.trim();
                    if (contactForenames != null) contactForenames = contactForenames.trim();
                    if (contactSurname != null) contactSurname = contactSurname.trim();
                    if (preTaskNotes != null) preTaskNotes = preTaskNotes.trim();
                    if (postTaskNotes != null) postTaskNotes = postTaskNotes.trim();

                    // Params.formatName joins the trimmed salutation, forenames and surname into
                    // the Contact column text.
                    String contactName=Params.formatName(contactSalutation,contactForenames,contactSurname);

                    // Get the brands discussed for the task.
                    Vector<Long> taskBrands=new Vector<Long>();

                    // Brand IDs for this task are fetched for each row through db_statement2,
                    // because running a second query on db_statement would close the result set
                    // still being read.
                    String query2=
                        " select BrandID"+
                        " from   tblTaskBrand"+
                        " where  TaskID = "+taskID;

                    ResultSet resultSet2=Params.db_statement2.executeQuery(query2);
                    while(resultSet2.next()) {
                        long brandID=resultSet2.getLong(1);

                        taskBrands.addElement(new Long(brandID));
                    }
                    resultSet2.close();

                    // If there is neither a user name nor a user id
                    // then disregard the record.
                    if(userName==null || userName.equals("")) {
                        // Rows with neither a name nor an ID still count toward progress, so the
                        // bar can reach the total, but they add nothing to any sheet; when there
                        // is only an ID, the ID is used as the rep name.
                        if(userID==null || userID.equals("")) {
                            recordCount++;
                            setProgress();

                            // Go to the next record in the result set.
                            continue;
                        }
                        else {
                            userName=userID;
                        }
                    }

                    // A new group starts when either the rep or the date text changes. Example:
                    // rows (rep A, day 1), (rep A, day 1), (rep A, day 2), (rep B, day 2) give
                    // Summary rows A day 1 with 2 visits and A day 2 with 1 visit, then an A
                    // total, before B's rows begin.
                    if(!userName.equals(currUserName) ||
                       !date.getText().equals(currVisitDate)) {
                        // Both being non-empty means a group is open and must be written out;
                        // otherwise this is the first usable row.
                        if(!currUserName.equals("") && !currVisitDate.equals("")) {
                            col=0;
                            summaryRow=summaryWorkSheet.createRow(summaryRowId);
                            setCell(summaryRow,(short)col++,wrapStyle,currUserName);
                            setCell(summaryRow,(short)col++,normalCenterStyle,currVisitDate);
                            // numVisits counts every task in the group, and numNewAccountVisits
                            // only those whose customer was created within the report's date
                            // range.
                            setCell(summaryRow,(short)col++,numberStyle,numVisits);
                            setCell(summaryRow,(short)col++,numberStyle,numNewAccountVisits);
                            summaryRowId++;

                            // If the new user is different from the current user,
                            // then add a total for the current user and create
                            // a worksheet for the new user with column headings.
                            if (!userName.equals(currUserName)) {
                                // Print the count of brands discussed.
                                userRowId++;
                                userRow=userWorkSheet.createRow(userRowId);
                                col=7;
                                setCell(userRow,(short)col++,boldRightStyle,"Brand count:");
                                for(i=0;i<currBrands.size();i++) {
                                    setCell(userRow,(short)col++,boldNumberStyle,currBrands.elementAt(i).getCount());
                                }
                                userRowId++;

                                // Reinitialise the brand discussed counts
                                // for the new user.
                                currBrands=new Vector<Brand>();
                                for(i=0;i<brands.size();i++) {
                                    currBrands.addElement(new Brand(brands.elementAt(i).getID(),brands.elementAt(i).getName()));
                                }

                                // Set the column widths.
                                col=0;
                                // Widths are in 1/256 of a character, so 256 * 15 is fifteen
                                // characters; they still apply to the old rep's sheet because
                                // userWorkSheet is reassigned only after this block.
                                userWorkSheet.setColumnWidth((short)col++, (short)(256 * 15) );
                                userWorkSheet.setColumnWidth((short)col++, (short)(256 * 30) );
                                userWorkSheet.setColumnWidth((short)col++, (short)(256 * 10) );
                                userWorkSheet.setColumnWidth((short)col++, (short)(256 * 15) );
                                userWorkSheet.setColumnWidth((short)col++, (short)(256 * 10) );
                                userWorkSheet.setColumnWidth((short)col++, (short)(256 * 10) );
                                userWorkSheet.setColumnWidth((short)col++, (short)(256 * 50) );
                                userWorkSheet.setColumnWidth((short)col++, (short)(256 * 50) );
                                for(i=0;i<brands.size();i++) {
                                    userWorkSheet.setColumnWidth((short)col++,(short)(256 * 10));
                                }

                                // Set the report footer.
                                int currentYear=Params.getCurrentDate().get(Calendar.YEAR);
                                // Footer and print setup finish the old sheet before it is
                                // replaced.
                                userWorkSheet.getFooter().setLeft("Copyright Acme Beverages Co "+currentYear);
                                userWorkSheet.setDisplayGridlines(false);
                                userWorkSheet.getPrintSetup().setLandscape(false);
                                userWorkSheet.getPrintSetup().setPaperSize(XSSFPrintSetup.A4_PAPERSIZE);

                                // Create a worksheet named after the user.
                                userWorkSheet=workBook.createSheet(userName);
                                // Row 0 of the new sheet holds the headings, so task rows start at
                                // 1.
                                userRowId=0;

                                // Set the column headings.
                                userRow=userWorkSheet.createRow(userRowId);
                                col=0;
                                setCell(userRow,(short)col++,titleCenterStyle,"Sales Rep");
                                setCell(userRow,(short)col++,titleCenterStyle,"Customer");
                                setCell(userRow,(short)col++,titleCenterStyle,"Added");
                                setCell(userRow,(short)col++,titleCenterStyle,"Contact");
                                setCell(userRow,(short)col++,titleCenterStyle,"Date");
                                setCell(userRow,(short)col++,titleCenterStyle,"Task Type");
                                setCell(userRow,(short)col++,titleCenterStyle,"Pre Task Notes");
                                setCell(userRow,(short)col++,titleCenterStyle,"Post Task Notes");
                                // Brand headings follow the eight fixed columns in master list
                                // order, matching the tick columns written for each task.
                                for(i=0;i<brands.size();i++) {
                                    setCell(userRow,(short)col++,titleCenterStyle,brands.elementAt(i).getName());
                                }
                                userRowId++;

                                // Print the column totals for the previous user
                                // followed by a blank line.
                                summaryRow=summaryWorkSheet.createRow(summaryRowId);
                                // The Total label goes in column B and the sums in C and D.
                                // Example: firstUserRowId 7 and summaryRowId 9 give SUM(C7:C9),
                                // the Excel rows at indexes 6 to 8, because the one-based number
                                // of the last data row equals the zero-based index of this total
                                // row.
                                col=1;
                                setCell(summaryRow,(short)col++,boldRightStyle,"Total");
                                setCellFormula(summaryRow,(short)col++,boldNumberStyle,"SUM(C"+firstUserRowId+":C"+summaryRowId+")");
                                setCellFormula(summaryRow,(short)col++,boldNumberStyle,"SUM(D"+firstUserRowId+":D"+summaryRowId+")");
                                summaryRowId++;
                                // The second increment leaves a blank row; firstUserRowId then
                                // points, one-based, at the next rep's first summary row.
                                summaryRowId++;
                                firstUserRowId=summaryRowId+1;
                            }

                            // The counters reset only when a group has been written out; on the
                            // first usable row they are still zero.
                            numVisits=0;
                            numNewAccountVisits=0;
                        }
                        else {
                            // First usable row: create the first rep's sheet. A non-empty rep with
                            // an empty date text also reaches this branch but creates nothing.
                            if(currUserName.equals("")) {
                                // Create a worksheet named after the user.
                                userWorkSheet=workBook.createSheet(userName);
                                userRowId=0;

                                // Set the column headings.
                                userRow=userWorkSheet.createRow(userRowId);
                                col=0;
                                setCell(userRow,(short)col++,titleCenterStyle,"Sales Rep");
                                setCell(userRow,(short)col++,titleCenterStyle,"Customer");
                                setCell(userRow,(short)col++,titleCenterStyle,"Added");
                                setCell(userRow,(short)col++,titleCenterStyle,"Contact");
                                setCell(userRow,(short)col++,titleCenterStyle,"Date");
                                setCell(userRow,(short)col++,titleCenterStyle,"Task Type");
                                setCell(userRow,(short)col++,titleCenterStyle,"Pre Task Notes");
                                setCell(userRow,(short)col++,titleCenterStyle,"Post Task Notes");
                                for(i=0;i<brands.size();i++) {
                                    setCell(userRow,(short)col++,titleCenterStyle,brands.elementAt(i).getName());
                                }
                                userRowId++;
                            }
                        }
                    }

                    // The current row joins the group only after any write-out above, so a group
                    // that has been written never includes it.
                    currUserName=userName;
                    currVisitDate=date.getText();
                    numVisits++;
                    // Inclusive test: a customer created on either boundary day counts. Example:
                    // for a range of day 1 to day 31, a customer created on day 31 is counted, and
                    // one created the day before day 1 is not.
                    if(customerCreatedDate.getDate()!=null &&
                       !customerCreatedDate.getDate().before(dateFrom.getDate()) &&
                       !customerCreatedDate.getDate().after(dateTo.getDate()))
                       numNewAccountVisits++;

                    // Write the row to the file.
                    col=0;
                    // userRowId points at the next free row of the current rep's sheet, as left by
                    // whichever branch above created or finished it.
                    userRow=userWorkSheet.createRow(userRowId);

                    // Write the task details into the excel file.
                    setCell(userRow,(short)col++,wrapStyle,userName);
                    setCell(userRow,(short)col++,wrapStyle,customerName);
                    setCell(userRow,(short)col++,normalCenterStyle,customerCreatedDate.getText());
                    setCell(userRow,(short)col++,wrapStyle,contactName);
                    setCell(userRow,(short)col++,normalCenterStyle,date.getText());
                    // The numeric task type indexes TaskDetails.taskTypes to get the text shown.
                    setCell(userRow,(short)col++,normalCenterStyle,TaskDetails.taskTypes[taskType]);
                    setCell(userRow,(short)col++,wrapStyle,preTaskNotes);
                    setCell(userRow,(short)col++,wrapStyle,postTaskNotes);

                    // Write a tick beside the brands discussed.
                    for(i=0;i<brands.size();i++) {
                        // For each master brand, scans this task's brand IDs; a match marks the
                        // cell and adds one to the rep's tally for that brand, and break stops a
                        // repeated ID from counting twice for one task.
                        String discussed="";
                        for(j=0;j<taskBrands.size();j++) {
                            if(taskBrands.elementAt(j).longValue()==brands.elementAt(i).getID()) {
                                currBrands.elementAt(i).setCount(currBrands.elementAt(i).getCount()+1);
                                discussed="\u2714";
                                break;
                            }
                        }
                        // An empty string is still written, so every brand cell gets brandStyle's
                        // borders.
                        setCell(userRow,(short)col++,brandStyle,discussed);
                    }
                    userRowId++;

                    // Checked after the row is written and before progress is updated, so a cancel
                    // keeps the row in hand but not its progress step.
                    if(!keepRunning) break;

                    recordCount++;
                    // setProgress updates the bar and label from this worker thread.
                    setProgress();

                    // Pause briefly.
                    sleep(0,1);
                }
                resultSet.close();
            }
            catch(SQLException ex) {
                throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
            }
            catch(Exception e) {
                throw e;
            }

            // Writes out the last open group and its rep total, since the loop only writes a group
            // out when a later row differs.
            if(!currUserName.equals("") && !currVisitDate.equals("")) {
                col=0;
                summaryRow=summaryWorkSheet.createRow(summaryRowId);
                setCell(summaryRow,(short)col++,wrapStyle,currUserName);
                setCell(summaryRow,(short)col++,normalCenterStyle,currVisitDate);
                setCell(summaryRow,(short)col++,numberStyle,numVisits);
                setCell(summaryRow,(short)col++,numberStyle,numNewAccountVisits);
                summaryRowId++;

                // Print the column totals for the last user.
                summaryRow=summaryWorkSheet.createRow(summaryRowId);
                col=1;
                setCell(summaryRow,(short)col++,boldRightStyle,"Total");
                // Same formula shape as inside the loop; no blank row follows because nothing
                // comes after it.
                setCellFormula(summaryRow,(short)col++,boldNumberStyle,"SUM(C"+firstUserRowId+":C"+summaryRowId+")");
                setCellFormula(summaryRow,(short)col++,boldNumberStyle,"SUM(D"+firstUserRowId+":D"+summaryRowId+")");
                summaryRowId++;
            }

            // Print the count of brands discussed.
            userRowId++;
            // Finishes the last rep's sheet exactly as a rep change does inside the loop.
            userRow=userWorkSheet.createRow(userRowId);
            col=7;
            setCell(userRow,(short)col++,boldRightStyle,"Brand count:");
            for(i=0;i<currBrands.size();i++) {
                setCell(userRow,(short)col++,boldNumberStyle,currBrands.elementAt(i).getCount());
            }
            userRowId++;

            // Set the column widths.
            col=0;
            userWorkSheet.setColumnWidth((short)col++,(short)(256*15));
            userWorkSheet.setColumnWidth((short)col++,(short)(256*30));
            userWorkSheet.setColumnWidth((short)col++,(short)(256*10));
            userWorkSheet.setColumnWidth((short)col++,(short)(256*15));
            userWorkSheet.setColumnWidth((short)col++,(short)(256*10));
            userWorkSheet.setColumnWidth((short)col++,(short)(256*10));
            userWorkSheet.setColumnWidth((short)col++,(short)(256*50));
            userWorkSheet.setColumnWidth((short)col++,(short)(256*50));
            for(i=0;i<brands.size();i++) {
                userWorkSheet.setColumnWidth((short)col++,(short)(256*10));
            }

            // Set the report footer.
            int currentYear=Params.getCurrentDate().get(Calendar.YEAR);
            userWorkSheet.getFooter().setLeft("Copyright Acme Beverages Co "+currentYear);
            userWorkSheet.setDisplayGridlines(false);
            userWorkSheet.getPrintSetup().setLandscape(false);
            userWorkSheet.getPrintSetup().setPaperSize(XSSFPrintSetup.A4_PAPERSIZE);

            // Set the column widths.
            summaryWorkSheet.setColumnWidth((short)0,(short)(256 * 20) );
            // Summary widths are 20 characters for rep names in column A and 10 each for columns B
            // to D.
            summaryWorkSheet.setColumnWidth((short)1,(short)(256 * 10) );
            summaryWorkSheet.setColumnWidth((short)2,(short)(256 * 10) );
            summaryWorkSheet.setColumnWidth((short)3,(short)(256 * 10) );

            // Set the report footer.
            summaryWorkSheet.getFooter().setLeft("Copyright Acme Beverages Co "+currentYear);
            summaryWorkSheet.setDisplayGridlines(false);
            summaryWorkSheet.getPrintSetup().setLandscape(false);
            summaryWorkSheet.getPrintSetup().setPaperSize(XSSFPrintSetup.A4_PAPERSIZE);

            // Write the workbook to a file.
            FileOutputStream fileOut=new FileOutputStream(exportFile.getPath());
            // The file is written even after a cancel, holding the rows processed up to the break.
            workBook.write(fileOut);

            // Close the file.
            fileOut.close();

            // The saved file is opened only when the run was not cancelled.
            if(keepRunning) {
                // Open the exported file.
                exportComplete();
            }
        }
    }

    /**
     * All setup happens in createDialog, which ends by showing the dialog.
     */
    public ExportVisitSummaryToExcel() {
        createDialog();
    }

    /**
     * Builds the parameter, progress and button layout, wires the listeners, and shows the dialog
     * centred on the screen.
     */
    private void createDialog() {
        // Create the dialog.
        dialog=new EscapeDialog(Params.frame,reportTitle,true);
        // Closing the dialog by any route tells a running worker to stop; the null checks cover
        // closing before Start has been pressed.
        dialog.addWindowListener(new WindowAdapter() {
            public void windowOpened(WindowEvent e) {
            }

            public void windowClosing(WindowEvent e) {
                if(writeFileThread!=null) writeFileThread.cancel();
            }

            public void windowClosed(WindowEvent e) {
                if(writeFileThread!=null) writeFileThread.cancel();
            }
        });

        // Parameters
        salesRepParam.setEditable(false);
        chooseSalesRepButton.setFont(chooseSalesRepButton.getFont().deriveFont(11.0f));
        chooseSalesRepButton.setPreferredSize(new Dimension(60,20));
        // Opens the rep chooser, which passes the picked reps back through showSalesRep.
        chooseSalesRepButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                chooseSalesRep();
            }
        });

        // Before committing typed text, fills in any month or year the user left out from the
        // current date, so typing only a day selects that day in the current month and year;
        // failures to set a field are ignored and the commit still runs.
        dateFromParam=new JDatePicker() {
            public void commitEdit() {
                if(!dateModel.isSet(Calendar.MONTH)) {
                    try {
                        dateModel.set(Calendar.MONTH, Params.getCurrentDate().get(Calendar.MONTH));
                    }
                    catch(Exception e) {}
                }
                if(!dateModel.isSet(Calendar.YEAR)) {
                    try {
                        dateModel.set(Calendar.YEAR, Params.getCurrentDate().get(Calendar.YEAR));
                    }
                    catch(Exception e) {}
                }
                super.commitEdit();
            }
        };
        dateFromParam.setPreferredSize(new Dimension(110,20));
        dateFromParam.setEditable(true);
        // Starts empty, so checkMand forces the user to choose a date.
        dateFromParam.setSelectedDate(null);

        // Same completion rule as the from picker.
        dateToParam=new JDatePicker() {
            public void commitEdit() {
                if(!dateModel.isSet(Calendar.MONTH)) {
                    try {
                        dateModel.set(Calendar.MONTH, Params.getCurrentDate().get(Calendar.MONTH));
                    }
                    catch(Exception e) {}
                }
                if(!dateModel.isSet(Calendar.YEAR)) {
                    try {
                        dateModel.set(Calendar.YEAR, Params.getCurrentDate().get(Calendar.YEAR));
                    }
                    catch(Exception e) {}
                }
                super.commitEdit();
            }
        };
        dateToParam.setPreferredSize(new Dimension(110,20));
        dateToParam.setEditable(true);
        dateToParam.setSelectedDate(null);

        // Add the progress bar.
        progressBar=new JProgressBar(JProgressBar.HORIZONTAL,0,100);
        progressBar.setPreferredSize(new Dimension(400,25));
        progressBar.setStringPainted(true);

        // Add a field to show the number of records exported out of the total.
        progressLabel=new JLabel(" ");
        progressLabel.setFont(progressLabel.getFont().deriveFont(Font.PLAIN));
        progressLabel.setForeground(Color.black);

        // Set the control buttons.
        start.addActionListener(new ActionListener() {
            // Validates first; when a date is missing, the message is shown and Start stays
            // enabled with Cancel disabled. Each Start creates a new worker with its own fresh
            // brand list.
            public void actionPerformed(ActionEvent ae) {
                try {
                    // Check the mandatory fields were entered.
                    checkMand();

                    // Disabling Start prevents a second worker while one runs; the worker
                    // re-enables it only on failure.
                    start.setEnabled(false);
                    cancel.setEnabled(true);

                    writeFileThread=new WriteFileThread();
                    writeFileThread.start();
                }
                catch(Exception ex) {
                    start.setEnabled(true);
                    cancel.setEnabled(false);
                    JOptionPane.showMessageDialog(Params.frame,ex.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
                }
            }
        });
        // Cancel stays disabled until a worker exists, so writeFileThread is set by the time its
        // listener runs.
        cancel.setEnabled(false);
        cancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                writeFileThread.cancel();
            }
        });

        //////////////////// Create the parameter panels. ////////////////////
        JPanel salesRepPanel=new JPanel();
        salesRepPanel.setLayout(new FlowLayout(FlowLayout.LEFT,5,5));
        salesRepPanel.add(new JLabel("Sales rep: "));
        salesRepPanel.add(salesRepParam);
        salesRepPanel.add(new JLabel("  "));
        salesRepPanel.add(chooseSalesRepButton);

        JPanel paramPanel=new JPanel();
        paramPanel.setLayout(new FlowLayout(FlowLayout.LEFT,5,0));
        paramPanel.add(new JLabel("Date from: "));
        paramPanel.add(dateFromParam);
        paramPanel.add(new JLabel("  To: "));
        paramPanel.add(dateToParam);

        JPanel progressPanel=new JPanel();
        progressPanel.setLayout(new FlowLayout(FlowLayout.LEFT,5,5));
        progressPanel.add(progressBar);

        JPanel labelPanel=new JPanel();
        labelPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
        labelPanel.add(progressLabel);

        //////////////////// Assemble the component boxes. ////////////////////
        // Assemble the input parameters and progress bar.
        Box detailBox=Box.createVerticalBox();
        Box salesRepBox=Box.createHorizontalBox();
        Box paramBox=Box.createHorizontalBox();
        Box progressBox=Box.createHorizontalBox();
        Box labelBox=Box.createHorizontalBox();
        salesRepBox.add(salesRepPanel);
        paramBox.add(paramPanel);
        progressBox.add(progressPanel);
        labelBox.add(labelPanel);

        detailBox.add(Box.createVerticalStrut(10));
        detailBox.add(salesRepBox);
        detailBox.add(Box.createVerticalStrut(5));
        detailBox.add(paramBox);
        detailBox.add(Box.createVerticalStrut(10));
        detailBox.add(progressBox);
        detailBox.add(Box.createVerticalStrut(10));
        detailBox.add(labelBox);
        detailBox.setBorder(new EmptyBorder(5,5,0,5));

        // Assemble the main control buttons.
        JPanel controlPanel=new JPanel();
        // Two rows, one per button, with 10 pixels between them.
        controlPanel.setLayout(new GridLayout(2,0,0,10));
        controlPanel.add(start);
        controlPanel.add(cancel);
        controlPanel.setBorder(new EmptyBorder(50,0,35,5));

        //////////////////// Add the boxes to the dialog. ////////////////////
        // Add the components in boxes to the panel.
        dialog.getContentPane().add(detailBox,BorderLayout.CENTER);
        dialog.getContentPane().add(controlPanel,BorderLayout.EAST);

        // Centre the dialog on the screen.
        dialog.pack();
        Dimension screenSize=Toolkit.getDefaultToolkit().getScreenSize();
        Dimension dialogSize=dialog.getSize();
        // An oversized height is cut to half the screen height and an oversized width to the
        // screen width before centring.
        if(dialogSize.height>screenSize.height) dialogSize.height=screenSize.height/2;
        if(dialogSize.width>screenSize.width) dialogSize.width=screenSize.width;
        // Example: a 600 by 300 dialog on a 1920 by 1080 screen is placed at 660, 390.
        dialog.setLocation((screenSize.width-dialogSize.width)/2,(screenSize.height-dialogSize.height)/2);

        // Display the dialog.
        dialog.setVisible(true);
    }

    private void checkMand() throws Exception {
        // Check that a valid from date was entered.
        if(dateFromParam.getSelectedDate()==null) {
            dateFromParam.requestFocus();
            throw new Exception("Enter a from date");
        }

        // Check that a valid to date was entered.
        if(dateToParam.getSelectedDate()==null) {
            dateToParam.requestFocus();
            throw new Exception("Enter a to date");
        }
    }

    /**
     * The percentage is rounded to the nearest whole number. Example: 37 of 120 records gives
     * 30.83, shown as 31%. numberOfRecords is non-zero here because init throws before any row is
     * read when it is zero.
     */
    private void setProgress() {
        Double progressPct=new Double(Math.round((double)(recordCount)/(double)(numberOfRecords)*100.0));
        int progress=progressPct.intValue();
        progressBar.setValue(progress);
        progressBar.setString(progress+"%");

        // Show the number of records exported out of the total.
        NumberFormat numberFormat=NumberFormat.getInstance();
        // NumberFormat applies locale grouping, e.g. 1234 shows as 1,234 in an English locale.
        progressLabel.setText("    "+numberFormat.format(recordCount)+" records exported [out of "+numberFormat.format(numberOfRecords)+"]");
    }

    /**
     * Opens the saved workbook through JDIC's desktop integration; any failure is reported in a
     * message box instead of being thrown back into the worker.
     */
    private void exportComplete() {
        try {
            Desktop.open(exportFile);
        }
        catch(Exception ex) {
            JOptionPane.showMessageDialog(Params.frame,ex.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * The chooser receives this object and the dialog, and the reps chosen there come back through
     * showSalesRep.
     */
    private void chooseSalesRep() {
        chooseSalesRep=new ChooseSalesRep(this,dialog);
    }

    /**
     * Appends each chosen rep, where element 0 is the user ID and element 1 the name. Each ID is
     * passed through StringManager.SQLStringFormat and wrapped in single quotes for the IN clause,
     * and each name is added to the display field; both lists are comma-separated. Earlier picks
     * are kept, not replaced.
     */
    public void showSalesRep(Vector<Vector<String>> salesReps) {
        for(int i=0;i<salesReps.size();i++) {
            Vector<String> salesRep=salesReps.elementAt(i);
            String userID=salesRep.elementAt(0);
            String userName=salesRep.elementAt(1);

            // The comma is added only when the list already has an entry, so there is never a
            // leading separator.
            if(!salesRepListParam.equals("")) salesRepListParam+=",";
            salesRepListParam+="'"+StringManager.SQLStringFormat(userID)+"'";

            if(!salesRepParam.getText().equals("")) salesRepParam.setText(salesRepParam.getText()+", ");
            salesRepParam.setText(salesRepParam.getText()+userName);
        }
    }

    /**
     * Shows the message box through EventQueue.invokeLater so it runs on the Swing event thread
     * even when called from the worker.
     */
    public void threadException(final String exceptionMessage,final String exceptionTitle) {
        EventQueue.invokeLater(new Runnable() {
            @Override
            public void run() {
                JOptionPane.showMessageDialog(Params.frame,exceptionMessage,exceptionTitle,JOptionPane.ERROR_MESSAGE);
            }
        });
    }
}
