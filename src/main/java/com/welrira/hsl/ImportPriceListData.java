/*
 * Runs a spreadsheet-to-database price list import on its own thread and reports back to
 * ImportPriceListDataDialog. run calls importData, which opens the workbook and walks the chosen
 * row range. It hands each non-null row to importRow, which reads the cells through
 * getCellContents, validates them, resolves the price list and product IDs, and then updates or
 * inserts one tblPriceListProduct row. A failure inside a row is logged and that row is skipped; a
 * failure outside a row rolls back the work done since the last commit. The dialog can call cancel
 * at any time, and the created and updated counters belong to this thread.
 */
package com.welrira.hsl;

import com.welrira.textfields.LightAmountField;
import com.welrira.textfields.LightDateField;

import java.io.File;
import java.io.FileInputStream;
import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;

/**
 * Import job started by ImportPriceListDataDialog. It reads the chosen rows of an Excel worksheet
 * and writes one tblPriceListProduct row per spreadsheet row: the price list is found by its code
 * (and currency code, when that column is given), the product by its product code. A row for the
 * same price list, product and start date is updated, any other is added. Rows that cannot be
 * written are listed in the dialog's log and skipped.
 */
class ImportPriceListData extends Thread
{
    /**
     * Index 0 is blank, so a 1-based column number maps straight to its letter.
     */
    public static final String[] columns = {"", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J",
                                            "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T",
                                            "U", "V", "W", "X", "Y", "Z"};

    /**
     * Receives stage text, progress, log lines, errors and the final count; each of these calls is
     * made from this thread.
     */
    private ImportPriceListDataDialog dialog;
    private File dataFile;
    private String worksheetName;
    /**
     * One-based sheet row numbers as entered; 0 leaves that bound to the sheet itself, as
     * importData shows.
     */
    private int firstRow;
    private int lastRow;
    /**
     * Zero-based cell indexes; -1 when no column was chosen.
     */
    private int priceListCodeColumn;
    private int currencyCodeColumn;
    private int productCodeColumn;
    private int startDateColumn;
    private int endDateColumn;
    private int casePriceColumn;

    /**
     * Read by the loop condition in importData and cleared by cancel from another thread, so a
     * stop takes effect before the next row and not in the middle of one.
     */
    private boolean keepRunning = true;
    /**
     * Counts rows visited per commit, blank and missing rows included: a 250-row range commits
     * after rows 100 and 200, then once more at the end for the last 50.
     */
    private int commitRate = 100;
    /**
     * Counts only inserted rows; updates go to recordsUpdated, which is logged rather than passed
     * to loadCompleted.
     */
    private long recordsCreated = 0;
    private long recordsUpdated = 0;

    ImportPriceListData(ImportPriceListDataDialog dialog, File dataFile, String worksheetName, int firstRow, int lastRow,
                        int priceListCodeColumn, int currencyCodeColumn, int productCodeColumn,
                        int startDateColumn, int endDateColumn, int casePriceColumn)
    {
        this.dialog = dialog;
        this.dataFile = dataFile;
        this.worksheetName = worksheetName;
        this.firstRow = firstRow;
        this.lastRow = lastRow;
        // Subtracting one turns a 1-based column number into a POI cell index (3, column C,
        // becomes 2) and turns 0, meaning no column chosen, into -1, which getCellContents reads
        // as blank.
        this.priceListCodeColumn = priceListCodeColumn - 1;
        this.currencyCodeColumn = currencyCodeColumn - 1;
        this.productCodeColumn = productCodeColumn - 1;
        this.startDateColumn = startDateColumn - 1;
        this.endDateColumn = endDateColumn - 1;
        this.casePriceColumn = casePriceColumn - 1;
    }

    public void cancel()
    {
        // Only stops the loop; rows already written stay, and importData's final commit keeps
        // them.
        keepRunning = false;
    }

    public void run()
    {
        try
        {
            importData();
        }
        catch (Exception ex)
        {
            try
            {
                // Undoes only what was written since the last periodic commit, so earlier batches
                // stay in the database. A rollback failure is ignored so that the original error
                // is the one reported.
                Params.db.rollback();
            }
            catch (SQLException e)
            {
            }
            dialog.setStageLabel("Import failed");
            dialog.importPriceListDataException(ex.getMessage(), "HSL - Import Price List Data");
        }
        // Reached after success, cancellation and failure alike, so the dialog always receives the
        // insert count, even a partial one.
        dialog.loadCompleted(new Long(recordsCreated));
    }

    private void importData() throws Exception
    {
        dialog.setStageLabel("Reading " + dataFile.getName());
        Workbook workBook = WorkbookFactory.create(new FileInputStream(dataFile));
        Sheet workSheet;
        // A null or blank name means the first sheet; a name that matches no sheet makes getSheet
        // return null, and the check below stops the import.
        if (worksheetName != null && !worksheetName.equals(""))
            workSheet = workBook.getSheet(worksheetName);
        else
            workSheet = workBook.getSheetAt(0);
        if (workSheet == null)
            throw new Exception("Worksheet not found: " + worksheetName);

        // Row numbers are entered 1-based and inclusive; 0 means the first or last row of the
        // sheet. lastRowNumber is an exclusive bound.
        int firstRowNumber = (firstRow == 0) ? workSheet.getFirstRowNum() : firstRow - 1;
        // Example: first row 4 and last row 10 give indexes 3 to 9, which are sheet rows 4 to 10,
        // seven records; with last row 0 on a sheet whose last index is 99, the bound is 100.
        int lastRowNumber = (lastRow == 0) ? workSheet.getLastRowNum() + 1 : lastRow;
        // Used only as the progress total; when the first row lies past the last it is zero or
        // negative and the loop does not run.
        long numberOfRecords = lastRowNumber - firstRowNumber;

        dialog.setStageLabel("Importing price list data");
        long recordCount = 0;
        int commitCount = 0;
        for (int rowNumber = firstRowNumber; rowNumber < lastRowNumber && keepRunning; rowNumber++)
        {
            // getRow returns null for a row that holds nothing; such rows are skipped silently but
            // still count toward progress and the commit batch.
            Row row = workSheet.getRow(rowNumber);
            if (row != null)
            {
                try
                {
                    importRow(row);
                }
                catch (Exception ex)
                {
                    // The log shows the one-based sheet row, matching the numbers the user
                    // entered.
                    dialog.addLogEntry("Row " + (rowNumber + 1) + ": " + ex.getMessage() + "\n");
                }
            }
            commitCount++;
            if (commitCount == commitRate)
            {
                Params.db.commit();
                commitCount = 0;
            }
            recordCount++;
            // Progress counts rows visited, not rows imported.
            dialog.setProgress(new Long(recordCount), new Long(numberOfRecords), "read");
        }
        // Commits the final partial batch, including when the loop ended through cancel.
        Params.db.commit();

        if (recordsUpdated > 0)
            dialog.addLogEntry(recordsUpdated + " record(s) updated\n");
        dialog.setStageLabel(keepRunning ? "Import complete" : "Import cancelled");
    }

    private void importRow(Row row) throws Exception
    {
        String priceListCode = getCellContents(row, priceListCodeColumn);
        String currencyCode = getCellContents(row, currencyCodeColumn);
        String productCode = getCellContents(row, productCodeColumn);
        String startDateText = getCellContents(row, startDateColumn);
        String endDateText = getCellContents(row, endDateColumn);
        String casePriceText = getCellContents(row, casePriceColumn);

        // Empty rows are passed over without a log entry.
        if (priceListCode.equals("") && productCode.equals("") && casePriceText.equals(""))
            return;

        // The emptiness test above looks only at price list code, product code and case price, so
        // a row holding only dates or a currency code is skipped as well. The parsers use the
        // application's date and amount formats, so text cells must follow them; date-formatted
        // cells already arrive in that format from getCellContents.
        LightDateField startDate = new LightDateField();
        startDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
        LightDateField endDate = new LightDateField();
        endDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
        LightAmountField casePrice = new LightAmountField();
        casePrice.setAmountFormat(Params.noCurrencyAmountFormat);
        // Each parse failure is rethrown with the cell's text so the log line shows what was
        // wrong; the parser's own message is dropped.
        try
        {
            startDate.setDate(startDateText);
        }
        catch (Exception ex)
        {
            throw new Exception("Invalid start date: " + startDateText);
        }
        try
        {
            endDate.setDate(endDateText);
        }
        catch (Exception ex)
        {
            throw new Exception("Invalid end date: " + endDateText);
        }
        try
        {
            casePrice.setAmount(casePriceText);
        }
        catch (Exception ex)
        {
            throw new Exception("Invalid case price: " + casePriceText);
        }
        // Checked after parsing, so start date text that parses to no date is still rejected; an
        // end date that parses to no date is later stored as NULL.
        if (startDate.getDate() == null)
            throw new Exception("No start date");
        // Tested on the text, so an explicit 0 price is accepted while an empty cell is not.
        if (casePriceText.equals(""))
            throw new Exception("No case price");

        try
        {
            // 0 stands for no match. Only the first returned row is used, so without a currency
            // code, a code shared by several price lists resolves to whichever row the database
            // returns first.
            int priceListID = 0;
            // The left join keeps price lists without a currency when no currency code is given;
            // when one is given, the appended condition on tblCurrency.Code drops them.
            String query = " select tblPriceList.ID" +
                           " from   tblPriceList left join tblCurrency on" +
                           "     tblCurrency.ID = tblPriceList.CurrencyID" +
                           " where  tblPriceList.Code = ?";
            if (!currencyCode.equals(""))
                query += " and    tblCurrency.Code = ?";
            PreparedStatement statement = Params.db.prepareStatement(query);
            try
            {
                statement.setString(1, priceListCode);
                // Parameter 2 exists only when the currency condition was appended above; both
                // tests check the same value, so they stay in step.
                if (!currencyCode.equals(""))
                    statement.setString(2, currencyCode);
                ResultSet resultSet = statement.executeQuery();
                if (resultSet.next())
                    priceListID = resultSet.getInt(1);
                resultSet.close();
            }
            finally
            {
                statement.close();
            }
            if (priceListID == 0)
                throw new Exception("No price list found for code: " + priceListCode + (currencyCode.equals("") ? "" : " " + currencyCode));

            // Again, the first matching product is taken and 0 means none.
            long productID = 0;
            statement = Params.db.prepareStatement(" select ID from tblProduct where ProductCode = ?");
            try
            {
                statement.setString(1, productCode);
                ResultSet resultSet = statement.executeQuery();
                if (resultSet.next())
                    productID = resultSet.getLong(1);
                resultSet.close();
            }
            finally
            {
                statement.close();
            }
            if (productID == 0)
                throw new Exception("No product found for product code: " + productCode);

            // Looks for an entry keyed by price list, product and start date; finding one turns
            // this row into an update instead of an insert.
            int ID = 0;
            statement = Params.db.prepareStatement(" select ID from tblPriceListProduct" +
                                                   " where  PriceListID = ? and ProductID = ? and StartDate = ?");
            try
            {
                statement.setInt(1, priceListID);
                statement.setLong(2, productID);
                statement.setDate(3, startDate.getSQLDate());
                ResultSet resultSet = statement.executeQuery();
                if (resultSet.next())
                    ID = resultSet.getInt(1);
                resultSet.close();
            }
            finally
            {
                statement.close();
            }

            if (ID != 0)
            {
                // Only end date and case price change; product and start date form the lookup key
                // and stay as stored.
                statement = Params.db.prepareStatement(" update tblPriceListProduct" +
                                                       " set    EndDate = ?," +
                                                       "        CasePrice = ?" +
                                                       " where  PriceListID = ? and ID = ?");
                try
                {
                    statement.setDate(1, endDate.getDate() == null ? null : endDate.getSQLDate());
                    statement.setDouble(2, casePrice.getAmount());
                    statement.setInt(3, priceListID);
                    statement.setInt(4, ID);
                    statement.executeUpdate();
                }
                finally
                {
                    statement.close();
                }
                recordsUpdated++;
            }
            else
            {
                // The new ID is MAX(ID)+1 within the price list, as in PriceListProduct.
                statement = Params.db.prepareStatement(" select MAX(ID) from tblPriceListProduct where PriceListID = ?");
                try
                {
                    statement.setInt(1, priceListID);
                    ResultSet resultSet = statement.executeQuery();
                    // MAX over no rows is SQL NULL, which getInt reads as 0, so the first entry in
                    // a price list gets ID 1; with IDs 1 to 7 present, the new one is 8.
                    if (resultSet.next())
                        ID = resultSet.getInt(1);
                    resultSet.close();
                }
                finally
                {
                    statement.close();
                }
                ID++;
                statement = Params.db.prepareStatement(" insert into tblPriceListProduct" +
                                                       "   (PriceListID," +
                                                       "    ID," +
                                                       "    ProductID," +
                                                       "    StartDate," +
                                                       "    EndDate," +
                                                       "    CasePrice)" +
                                                       " values (?,?,?,?,?,?)");
                try
                {
                    statement.setInt(1, priceListID);
                    statement.setInt(2, ID);
                    statement.setLong(3, productID);
                    statement.setDate(4, startDate.getSQLDate());
                    statement.setDate(5, endDate.getDate() == null ? null : endDate.getSQLDate());
                    statement.setDouble(6, casePrice.getAmount());
                    statement.executeUpdate();
                }
                finally
                {
                    statement.close();
                }
                recordsCreated++;
            }
        }
        catch (SQLException ex)
        {
            // Wrapped so the row's log entry carries the SQL state and vendor error code after the
            // message.
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
        }
    }

    /**
     * Returns the trimmed text of a cell, "" for a missing cell or column. Formula cells give
     * their last calculated value. Date cells come back in the display date format, other numbers
     * as plain digits, e.g. 12.5 as "12.5".
     */
    private String getCellContents(Row row, int column)
    {
        // -1 marks a column left unchosen, such as the optional currency code.
        if (column < 0)
            return "";
        Cell cell = row.getCell(column);
        if (cell == null)
            return "";
        // Blank, boolean and error cells fall through to the "" at the end.
        int cellType = cell.getCellType();
        if (cellType == Cell.CELL_TYPE_FORMULA)
            cellType = cell.getCachedFormulaResultType();
        if (cellType == Cell.CELL_TYPE_STRING)
            return cell.getRichStringCellValue().getString().trim();
        if (cellType == Cell.CELL_TYPE_NUMERIC)
        {
            if (DateUtil.isCellDateFormatted(cell))
            {
                LightDateField date = new LightDateField();
                date.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
                date.setDate(cell.getDateCellValue());
                return date.getText();
            }
            // stripTrailingZeros alone would turn 100.0 into 1E+2; toPlainString prints that as
            // "100".
            return BigDecimal.valueOf(cell.getNumericCellValue()).stripTrailingZeros().toPlainString();
        }
        return "";
    }
}
