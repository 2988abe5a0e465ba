package com.welrira.hsl;

import com.welrira.textfields.AutoCompleteComboBox;
import com.welrira.textfields.LightDateField;
import com.welrira.utils.EscapeDialog;
import com.standbysoft.component.date.swing.JDatePicker;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;
import javax.swing.JButton;
import org.apache.poi.xssf.usermodel.XSSFCell;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFDataFormat;
import org.apache.poi.xssf.usermodel.XSSFFont;
import org.apache.poi.xssf.usermodel.XSSFRichTextString;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * Exports customer profit and loss data to an Excel file.
 */
public class ExportCustomerPLToExcel {
    private int numberOfRecords = 0;
    private EscapeDialog dialog;
    private JDatePicker dateFromParam;
    private JDatePicker dateToParam;
    private AutoCompleteComboBox customerGroupParam = new AutoCompleteComboBox(new Vector<>());
    private AutoCompleteComboBox customerParam = new AutoCompleteComboBox(new Vector<>());
    private JButton start = new JButton("Start");
    private JButton cancel = new JButton("Cancel");
    private boolean restrictCustomerPLReportBySalesRep = false;

    /**
     * Creates the file in a separate thread.
     */
    class WriteFileThread extends Thread {
        // Stop work
        private boolean keepRunning = true;

        // Excel file data writing objects
        private XSSFWorkbook workBook = null;
        private XSSFSheet workSheet = null;
        private XSSFRow row = null;

        // Style objects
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
        private XSSFCellStyle boldAmountStyle = null;
        private XSSFCellStyle percentStyle = null;

        @SuppressWarnings("unused")
		private Vector<Long> includedCustomerIDs = new Vector<>();
        @SuppressWarnings("unused")
		private Vector<Long> relatedCustomerIDs = new Vector<>();
        @SuppressWarnings("unused")
		private Vector<Integer> supplyingWholesalerOrderTotalLines = new Vector<>();

        @Override
		public void run() {
            // Order matters: init counts the records and throws when there are none, so createFile
            // runs only for a non-empty selection.
            try {
                init();
                createFile();
                dialog.dispose();
            } catch (Exception ex) {
                start.setEnabled(true);
                cancel.setEnabled(false);
                threadException(ex.getMessage(), "Error");
            }
        }

        /**
         * Stop the thread
         */
        public void cancel() {
            // Only sets the flag; the work stops only where the writing code checks keepRunning.
            // The field is not volatile, so this is called from another thread with no guarantee
            // of when the change is seen.
            keepRunning = false;
        }

        /**
         * Create a string value cell on the given row and with
         * the given style.
         * @param row Row for the new cell
         * @param column Column for the new cell
         * @param style Style for the new cell
         * @param value String value for the new cell
         * @return Cell
         */
        private XSSFCell setCell(XSSFRow row,short column,XSSFCellStyle style,String value) {
            // createCell replaces any cell already present at this column, so writing the same
            // position twice keeps only the last value and style.
            XSSFCell cel=row.createCell(column);
            cel.setCellValue(new XSSFRichTextString(value));
            cel.setCellStyle(style);
            return cel;
        }

        /**
         * Create a numerical value cell on the given row and with
         * the given style.
         * @param row Row for the new cell
         * @param column Column for the new cell
         * @param style Style for the new cell
         * @param value Numerical value for the new cell
         * @return Cell
         */
        private XSSFCell setCell(XSSFRow row,short column,XSSFCellStyle style,float value) {
            XSSFCell cel=row.createCell(column);
            // The float widens to double when stored, so a value such as 0.1f is kept as
            // 0.100000001490116 rather than exactly 0.1.
            cel.setCellValue(value);
            cel.setCellStyle(style);
            return cel;
        }

        /**
         * Create a boolean value cell on the given row and with
         * the given style.
         * @param row Row for the new cell
         * @param column Column for the new cell
         * @param style Style for the new cell
         * @param value Boolean value for the new cell
         * @return Cell
         */
        private XSSFCell setCell(XSSFRow row,short column,XSSFCellStyle style,boolean value) {
            XSSFCell cel=row.createCell(column);
            cel.setCellValue(value);
            cel.setCellStyle(style);
            return cel;
        }

        /**
         * Create a formula cell on the given row and with
         * the given style.
         * @param row Row for the new cell
         * @param column Column for the new cell
         * @param style Style for the new cell
         * @param formula Formula for the new cell
         * @return Cell
         */
        private XSSFCell setCellFormula(XSSFRow row,short column,XSSFCellStyle style,String formula) {
            XSSFCell cel=row.createCell(column);
            cel.setCellFormula(formula);
            cel.setCellStyle(style);
            return cel;
        }

        /**
         * Set the various cell styles to different fonts, borders, formats and
         * alignments.
         */
        private void setCellStyles(String amountFormat) {
            // Both format objects come from the same workbook and so share one format table; the
            // separate percent object only keeps the two kinds of format apart in the code.
            XSSFDataFormat amntFormat=workBook.createDataFormat();
            XSSFDataFormat pctFormat=workBook.createDataFormat();

            titleStyle=workBook.createCellStyle();
            titleStyle.setFont(titleFont);
            titleStyle.setWrapText(true);
            // Border value 1 is the thin single line; every style below has all four sides set the
            // same way so adjacent cells show a full grid.
            titleStyle.setBorderTop((short)1);
            titleStyle.setBorderBottom((short)1);
            titleStyle.setBorderLeft((short)1);
            titleStyle.setBorderRight((short)1);
            titleCenterStyle=workBook.createCellStyle();
            titleCenterStyle.setFont(titleFont);
            titleCenterStyle.setWrapText(true);
            titleCenterStyle.setBorderTop((short)1);
            titleCenterStyle.setBorderBottom((short)1);
            titleCenterStyle.setBorderLeft((short)1);
            titleCenterStyle.setBorderRight((short)1);
            titleCenterStyle.setAlignment((short)2); // Center alignment
            normalStyle=workBook.createCellStyle();
            normalStyle.setFont(normalFont);
            normalStyle.setBorderTop((short)1);
            normalStyle.setBorderBottom((short)1);
            normalStyle.setBorderLeft((short)1);
            normalStyle.setBorderRight((short)1);
            normalStyle.setVerticalAlignment((short)0); // Top alignment
            normalCenterStyle=workBook.createCellStyle();
            normalCenterStyle.setFont(normalFont);
            normalCenterStyle.setBorderTop((short)1);
            normalCenterStyle.setBorderBottom((short)1);
            normalCenterStyle.setBorderLeft((short)1);
            normalCenterStyle.setBorderRight((short)1);
            normalCenterStyle.setAlignment((short)2); // Center alignment
            normalCenterStyle.setVerticalAlignment((short)0); // Top alignment
            normalRightStyle=workBook.createCellStyle();
            normalRightStyle.setFont(normalFont);
            normalRightStyle.setBorderTop((short)1);
            normalRightStyle.setBorderBottom((short)1);
            normalRightStyle.setBorderLeft((short)1);
            normalRightStyle.setBorderRight((short)1);
            normalRightStyle.setAlignment((short)3); // Right alignment
            normalRightStyle.setVerticalAlignment((short)0); // Top alignment
            boldRightStyle=workBook.createCellStyle();
            boldRightStyle.setFont(boldFont);
            boldRightStyle.setBorderTop((short)1);
            boldRightStyle.setBorderBottom((short)1);
            boldRightStyle.setBorderLeft((short)1);
            boldRightStyle.setBorderRight((short)1);
            boldRightStyle.setAlignment((short)3); // Right alignment
            boldRightStyle.setVerticalAlignment((short)0); // Top alignment
            wrapStyle=workBook.createCellStyle();
            wrapStyle.setFont(normalFont);
            wrapStyle.setWrapText(true);
            wrapStyle.setBorderTop((short)1);
            wrapStyle.setBorderBottom((short)1);
            wrapStyle.setBorderLeft((short)1);
            wrapStyle.setBorderRight((short)1);
            wrapStyle.setVerticalAlignment((short)0); // Top alignment
            amountStyle=workBook.createCellStyle();
            amountStyle.setFont(normalFont);
            // Amount styles use the caller's format string, while numberStyle below always uses
            // whole numbers with thousands separators, for example 12345.6 displays as 12,346.
            amountStyle.setDataFormat(amntFormat.getFormat(amountFormat));
            amountStyle.setBorderTop((short)1);
            amountStyle.setBorderBottom((short)1);
            amountStyle.setBorderLeft((short)1);
            amountStyle.setBorderRight((short)1);
            amountStyle.setVerticalAlignment((short)0); // Top alignment
            boldAmountStyle=workBook.createCellStyle();
            boldAmountStyle.setFont(boldFont);
            boldAmountStyle.setDataFormat(amntFormat.getFormat(amountFormat));
            boldAmountStyle.setBorderTop((short)1);
            boldAmountStyle.setBorderBottom((short)1);
            boldAmountStyle.setBorderLeft((short)1);
            boldAmountStyle.setBorderRight((short)1);
            boldAmountStyle.setVerticalAlignment((short)0); // Top alignment
            numberStyle=workBook.createCellStyle();
            numberStyle.setFont(normalFont);
            numberStyle.setDataFormat(amntFormat.getFormat("#,##0"));
            numberStyle.setBorderTop((short)1);
            numberStyle.setBorderBottom((short)1);
            numberStyle.setBorderLeft((short)1);
            numberStyle.setBorderRight((short)1);
            numberStyle.setVerticalAlignment((short)0); // Top alignment
            percentStyle=workBook.createCellStyle();
            percentStyle.setFont(normalFont);
            // A fraction is shown as a whole percentage, for example 0.256 displays as 26%.
            percentStyle.setDataFormat(pctFormat.getFormat("0%"));
            percentStyle.setBorderTop((short)1);
            percentStyle.setBorderBottom((short)1);
            percentStyle.setBorderLeft((short)1);
            percentStyle.setBorderRight((short)1);
            percentStyle.setVerticalAlignment((short)0); // Top alignment
        }

        /**
         * Initialise the thread
         * @throws Exception
         */
        private void init() throws Exception {
            // Get the report dates
            LightDateField dateFrom=new LightDateField();
            // Both dates use the same display and database formats from Params, so the between
            // clause compares values in one consistent form.
            dateFrom.setDisplayFormat(Params.dateFormat,Params.dateDelimiter,Params.dateDBFormat);
            dateFrom.setDate(dateFromParam.getSelectedDate());
            LightDateField dateTo=new LightDateField();
            dateTo.setDisplayFormat(Params.dateFormat,Params.dateDelimiter,Params.dateDBFormat);
            dateTo.setDate(dateToParam.getSelectedDate());

            // Count the matching records
            String countQuery=
                " select count(*) from" +
                "\t (((((((tblSalesOrderItem" +
                " left join tblSalesOrder on" +
                "     tblSalesOrder.ID = tblSalesOrderItem.SalesOrderID)" +
                " left join tblProduct on" +
                "     tblProduct.ID = tblSalesOrderItem.ProductID)" +
                " left join tblProductCategory on" +
                "     tblProductCategory.ID = tblProduct.ProductCategoryID)" +
                " left join tblCustomer on" +
                "     tblCustomer.ID = tblSalesOrder.CustomerID)" +
                " left join tblStockItem on" +
                "\t tblStockItem.ID = tblSalesOrderItem.StockItemID)" +
                " left join tblPurchaseOrderItem on" +
                "\t tblPurchaseOrderItem.PurchaseOrderID = tblStockItem.PurchaseOrderID and" +
                "\t tblPurchaseOrderItem.ItemID = tblStockItem.PurchaseOrderItemID)" +
                " left join tblPurchaseOrder on" +
                "\t tblPurchaseOrder.ID = tblPurchaseOrderItem.PurchaseOrderID)" +
                " left join tblSupplier on" +
                "\t tblSupplier.ID = tblPurchaseOrder.SupplierID" +
                " where  tblSalesOrder.OrderPlacedDate between " + dateFrom.getDBQueryDate() +
                "\t\t\t\t       and " + dateTo.getDBQueryDate();
            // Index 0 is taken as the "all" entry, so a filter is added only for a real selection
            // after it.
            if (customerGroupParam.getSelectedIndex() > 0) {
                countQuery =countQuery +
                    " and\t tblCustomer.ID in (select CustomerID from tblCustomerGroups where CustomerGroupID = " +
                        getCustomerGroupID((String)customerGroupParam.getSelectedItem()) + ")";
            }
            // Same rule as the group filter: index 0 leaves all customers in.
            if (customerParam.getSelectedIndex() > 0) {
                countQuery =countQuery +
                    " and    tblCustomer.ID = " +
                        getCustomerID((String)customerParam.getSelectedItem());
            }
            // Bound as a parameter rather than joined into the text; the user ID is passed as a
            // string to match SalesRep.
            if (restrictCustomerPLReportBySalesRep) {
                countQuery =countQuery +
                    " and    tblCustomer.SalesRep = ?";
            }
            // The statement is closed by try-with-resources even when the query fails; the
            // SQLException is rewrapped with its state and vendor code for the error dialog.
            try (PreparedStatement ps=Params.db_statement.getConnection().prepareStatement(countQuery)) {
                // The sales rep clause is the only placeholder in the query, so its index is
                // always 1 and it must be bound only when that clause was appended.
                if (restrictCustomerPLReportBySalesRep) {
                    ps.setString(1,String.valueOf(Params.userID));
                }
                ResultSet rs1=ps.executeQuery();
                // count(*) always returns one row, so numberOfRecords is left unchanged only when
                // the query fails.
                if (rs1.next()) {
                    numberOfRecords=rs1.getInt(1);
                }
                rs1.close();
            } catch (SQLException ex) {
                throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
            }
            // An empty result stops the export here, before any file is created; run() catches
            // this and shows the message.
            if (numberOfRecords == 0) {
                throw new Exception("No matching records found");
            }
        }

        /**
         * Get the case price of the given product for the given customer
         * and date, falling back to the default price list
         * @param productID ID of the product
         * @param customerID ID of the customer
         * @param customerCurrencyID Currency of the customer (0 or less for any currency)
         * @param effectiveDate Date for which price is required
         * @return Price of the product (0 if none found)
         * @throws Exception
         */
        private float getCasePrice(
            long productID,
            long customerID,
            int customerCurrencyID,
            LightDateField effectiveDate
            ) throws Exception
        {
            // Stays 0 when neither the customer's list nor the default list has a matching row.
            float casePrice=0;
            // A price entry applies when it started on or before the effective date and has either
            // no end date or ends on or after it, so both boundary days count.
            String query=
                " select tblPriceListProduct.CasePrice" +
                " from   tblPriceListProduct," +
                "        tblPriceList," +
                "        tblCustomer" +
                " where  tblPriceListProduct.PriceListID = tblPriceList.ID" +
                " and    tblCustomer.PriceListID = tblPriceList.ID" +
                " and    tblCustomer.ID = " + customerID +
                " and    tblPriceListProduct.ProductID = " + productID +
                " and    tblPriceListProduct.StartDate <= " + effectiveDate.getDBQueryDate() +
                " and    (tblPriceListProduct.EndDate is null or tblPriceListProduct.EndDate >= " + effectiveDate.getDBQueryDate() + ")";
            // A currency ID of 0 or less leaves the currency unfiltered, so a price from a list in
            // any currency may be returned.
            if (customerCurrencyID > 0) {
                query +=
                    " and    tblPriceList.CurrencyID = " + customerCurrencyID;
            }
            // Newest start date first, so when several price entries overlap the effective date
            // only the most recently started one is read.
            query +=
                " order by tblPriceListProduct.StartDate desc";
            try {
                // Runs on the shared statement in Params, so any result set still open on that
                // statement is closed by this call.
                ResultSet rs1=Params.db_statement.executeQuery(query);
                if (rs1.next()) {
                    casePrice=rs1.getFloat(1);
                }
                rs1.close();
            } catch (SQLException ex) {
                throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
            }
            // A zero price means the customer's own list gave nothing for this product and date,
            // so the default price list held in the single parameters row with ID 1 is tried next
            // under the same date and currency filters.
            if (casePrice == 0) {
                query=
                    " select tblPriceListProduct.CasePrice" +
                    " from   tblPriceListProduct," +
                    "        tblPriceList," +
                    "        tblParameters" +
                    " where  tblPriceListProduct.PriceListID = tblPriceList.ID" +
                    " and    tblParameters.DefaultPriceListID = tblPriceList.ID" +
                    " and    tblParameters.ID = 1" +
                    " and    tblPriceListProduct.ProductID = " + productID +
                    " and    tblPriceListProduct.StartDate <= " + effectiveDate.getDBQueryDate() +
                    " and    (tblPriceListProduct.EndDate is null or tblPriceListProduct.EndDate >= " + effectiveDate.getDBQueryDate() + ")";
                if (customerCurrencyID > 0) {
                    query +=
                        " and    tblPriceList.CurrencyID = " + customerCurrencyID;
                }
                query +=
                    " order by tblPriceListProduct.StartDate desc";
                try {
                    ResultSet rs1=Params.db_statement.executeQuery(query);
                    if (rs1.next()) {
                        casePrice=rs1.getFloat(1);
                    }
                    rs1.close();
                } catch (SQLException ex) {
                    throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
                }
            }
            // The branches run only when a non-zero price is found either way, so a zero price
            // from a matching row and no matching row both return 0; callers cannot tell them
            // apart.
            if (casePrice == 0) {
            } else {
            }
            return casePrice;
        }
    }
}
