/*
 * Exports stock rows from the database to an .xlsx workbook while a modal progress dialog shows
 * how far the export has got. Construction runs a count query with the same joins and filter as
 * the export, and setProgress divides by that total. writeToFile builds the dialog, and opening it
 * starts WriteFileThread. The worker runs the detail query, writes one sheet row per result row
 * with consecutive rows of one stock grouped together, and saves the workbook to the file from
 * Params.getReportFile. The worker and the dialog share the cancel flag, exportException and
 * fileWritten, and the worker disposes the dialog when it ends, which lets writeToFile return.
 */
package com.welrira.hsl;

import com.welrira.textfields.LightAmountField;
import com.welrira.textfields.LightNumberField;
import com.welrira.utils.EscapeDialog;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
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
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.PrintSetup;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.xssf.usermodel.XSSFCell;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFDataFormat;
import org.apache.poi.xssf.usermodel.XSSFFont;
import org.apache.poi.xssf.usermodel.XSSFRichTextString;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class ExportStockToExcel {

    private JFrame parent;
    /**
     * SQL fragment appended straight after the joins, so when given it has to begin with its own "
     * where"; the finished-items filter is added to it with " and".
     */
    private String whereClause;
    /**
     * Values 0 to 4 choose the order by column in createFile; any other value adds no order by at
     * all.
     */
    private int sortColumn;
    /**
     * Placed right after the sort column, so it must be text the database accepts there, such as
     * asc or desc.
     */
    private String sortDirection;
    /**
     * When false, only rows whose stock item has TotalBottles > 0 are counted and exported.
     */
    private boolean showFinishedItems;
    /**
     * Total from the count query in init; stays 0 if that query returns no row.
     */
    private int numberOfRecords = 0;
    /**
     * Rows written so far, raised by the worker once per sheet row.
     */
    private int recordCount = 0;
    private WriteFileThread writeFileThread = null;
    private EscapeDialog dialog;
    private JProgressBar progressBar;
    private JLabel progressLabel;
    /**
     * Set by the worker at the start of createFile, and handed back by writeToFile only when
     * fileWritten is true.
     */
    private File exportFile = null;
    /**
     * Both flags are written on the worker thread and read on the caller's thread after the modal
     * dialog closes, hence volatile.
     */
    private volatile Exception exportException = null;
    private volatile boolean fileWritten = false;

    /**
     * The count query runs here, so a database error reaches the caller before any dialog is
     * built.
     */
    public ExportStockToExcel(JFrame parent, String whereClause, int sortColumn, String sortDirection, boolean showFinishedItems) throws Exception {
	this.parent = parent;
	this.whereClause = whereClause;
	this.sortColumn = sortColumn;
	this.sortDirection = sortDirection;
	this.showFinishedItems = showFinishedItems;

	try {
	    init();
	} catch (Exception e) {
	    throw e;
	}
    }

    private void init() throws Exception {

	ResultSet resultSet;

	String query = " select count(*) from\t ((((tblStock inner join tblProduct on\t tblStock.ProductID = tblProduct.ID) inner join tblProductCategory on " +
		"    tblProductCategory.ID = tblProduct.ProductCategoryID) inner join tblWarehouse on\t tblStock.WarehouseID = tblWarehouse.ID) " +
		"left join tblStockItem on\t tblStockItem.StockID = tblStock.ID) left join tblPurchaseOrder on\t tblPurchaseOrder.ID = tblStockItem.PurchaseOrderID";

	// A where condition on the left-joined stock item table also drops stocks with no stock item,
	// since NULL > 0 is not true.
	if (!showFinishedItems) {
	    if (whereClause == null) {
		whereClause = " where tblStockItem.TotalBottles > 0";
	    } else {
		whereClause = whereClause + " and tblStockItem.TotalBottles > 0";
	    }
	}

	if (whereClause != null) {
	    query = query + whereClause;
	}

	try {
	    // The single count(*) value becomes the denominator for the progress bar.
	    resultSet = Params.db_statement.executeQuery(query);
	    if (resultSet.next()) {
		numberOfRecords = resultSet.getInt(1);
	    }
	    resultSet.close();
	} catch (SQLException ex) {
	    // The SQLException is rewrapped with its SQL state and vendor code appended to the
	    // message.
	    throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
	}
    }

    /**
     * The worker thread starts once the modal dialog has opened. setVisible blocks until the
     * thread disposes the dialog or the user closes it, so this method returns only after the
     * export has finished, failed or been cancelled. The file is returned only once the worker has
     * written it, otherwise null.
     */
    public File writeToFile() throws Exception {

	// Created before the dialog because windowOpened starts it, and a Thread can only be started
	// once, so each call needs a new one.
	writeFileThread = new WriteFileThread();

	progressDialog();

	// A failure takes precedence; a cancelled run ends with no exception and a null result.
	if (exportException != null)
	    throw exportException;
	return fileWritten ? exportFile : null;

    }

    private void progressDialog() {

	// Modal, so setVisible at the end of this method blocks until the dialog is disposed.
	dialog = new EscapeDialog(parent, "Export Stock", true);

	dialog.addWindowListener(new WindowAdapter() {

	    @Override
	    public void windowOpened(WindowEvent e) {
		// Starting the worker here, not before setVisible, means the dialog is already showing
		// when the worker disposes it.
		writeFileThread.start();
	    }

	    @Override
	    public void windowClosing(WindowEvent e) {
		// A user close only clears the worker's flag; the worker stops at its next row and then
		// disposes the dialog itself.
		if (writeFileThread != null) {
		    writeFileThread.cancel();
		}
	    }

	    @Override
	    public void windowClosed(WindowEvent e) {
		// Also fires after the worker's own dispose, when cancel just sets a flag the finished
		// loop no longer reads.
		if (writeFileThread != null) {
		    writeFileThread.cancel();
		}
	    }
	});

	// Range 0 to 100 matches the whole percentage that setProgress computes.
	progressBar = new JProgressBar(JProgressBar.HORIZONTAL, 0, 100);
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

	dialog.getContentPane().setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
	dialog.getContentPane().add(detailBox);

	dialog.pack();
	Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
	// getSize returns a copy, so clamping it changes only where the dialog is placed, not its
	// size; a too-tall dialog is centred as if it were half the screen height.
	Dimension dialogSize = dialog.getSize();
	if (dialogSize.height > screenSize.height) {
	    dialogSize.height = screenSize.height / 2;
	}
	if (dialogSize.width > screenSize.width) {
	    dialogSize.width = screenSize.width;
	}
	dialog.setLocation((screenSize.width - dialogSize.width) / 2, (screenSize.height - dialogSize.height) / 2);
	dialog.setVisible(true);
    }

    private void setProgress() {

	int progress;
	Double progressPct;

	// Worked example: 37 of 150 records gives 24.67, which rounds to 25 and shows as "25%".
	progressPct = new Double(Math.round((double) recordCount / numberOfRecords * 100));
	progress = progressPct.intValue();
	progressBar.setValue(progress);
	progressBar.setString(progress + "%");

	// Locale-default number format, so 1234 appears as "1,234" under an English locale.
	NumberFormat numberFormat = NumberFormat.getInstance();
	progressLabel.setText("    " + numberFormat.format(recordCount) + " records exported [out of " + numberFormat.format(numberOfRecords) + "]");
    }

    /**
     * Inner class, so it reads the outer query settings and writes exportFile, recordCount and the
     * result flags directly.
     */
    class WriteFileThread extends Thread {

	/**
	 * Cleared by cancel from the dialog listener and checked once per result row in createFile.
	 */
	private boolean keepRunning = true;
	private XSSFWorkbook workBook = null;
	private XSSFSheet workSheet = null;
	private XSSFRow row = null;
	private XSSFFont titleFont = null, normalFont = null, boldFont = null;
	/**
	 * Built by setCellStyles against the current workBook, so they are valid only in that
	 * workbook.
	 */
	private XSSFCellStyle titleStyle = null, titleCenterStyle = null, normalStyle = null, normalCenterStyle = null, normalRightStyle = null, boldRightStyle = null, wrapStyle = null, amountStyle = null, numberStyle = null, boldAmountStyle = null, percentStyle = null;

	/**
	 * The dialog is disposed when createFile returns or fails. On an exception the message is
	 * printed and kept for writeToFile to throw.
	 */
	public void run() {
	    try {
		if (createFile() != null) {
		    fileWritten = true;
		}
		dialog.dispose();
	    } catch (Exception e) {
		System.out.println(e.getMessage());
		exportException = e;
		dialog.dispose();
	    }

	}

	public void cancel() {
	    // Only sets a flag; nothing is interrupted, and the loop stops at its next row check
	    // without writing the file.
	    this.keepRunning = false;
	}

	/**
	 * Each overload makes a new cell at the given column, stores the value and applies the style,
	 * returning the cell for further changes.
	 */
	private XSSFCell setCell(XSSFRow row, short column, XSSFCellStyle style, String value) {

	    XSSFCell cell;

	    cell = row.createCell(column);
	    cell.setCellValue(new XSSFRichTextString(value));
	    cell.setCellStyle(style);

	    return cell;

	}

	private XSSFCell setCell(XSSFRow row, short column, XSSFCellStyle style, float value) {

	    XSSFCell cell;

	    cell = row.createCell(column);
	    // Stored as a numeric cell, unlike the String overload, which stores text.
	    cell.setCellValue(value);
	    cell.setCellStyle(style);

	    return cell;

	}

	private XSSFCell setCell(XSSFRow row, short column, XSSFCellStyle style, boolean value) {

	    XSSFCell cell;

	    cell = row.createCell(column);
	    cell.setCellValue(value);
	    cell.setCellStyle(style);

	    return cell;

	}

	private XSSFCell setCellFormula(XSSFRow row, short column, XSSFCellStyle style, String formula) {

	    XSSFCell cell;

	    cell = row.createCell(column);
	    // The formula text is stored as given; it is not evaluated here.
	    cell.setCellFormula(formula);
	    cell.setCellStyle(style);

	    return cell;

	}

	/**
	 * Must run after the three fonts exist, because every style points at one of them; all styles
	 * share thin borders on each side. With "#,##0.00", 1234.5 shows as 1,234.50.
	 */
	private void setCellStyles(String amountFormat) {

	    XSSFDataFormat amntFormat, pctFormat;

	    amntFormat = workBook.createDataFormat();
	    pctFormat = workBook.createDataFormat();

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
	    percentStyle.setDataFormat(pctFormat.getFormat("0%"));
	    percentStyle.setBorderTop(CellStyle.BORDER_THIN);
	    percentStyle.setBorderBottom(CellStyle.BORDER_THIN);
	    percentStyle.setBorderLeft(CellStyle.BORDER_THIN);
	    percentStyle.setBorderRight(CellStyle.BORDER_THIN);
	    percentStyle.setVerticalAlignment(CellStyle.VERTICAL_TOP);

	}

	/**
	 * Returns the written file, or null when cancelled before the end of the result set.
	 */
	private File createFile() throws Exception {

	    int rowId;
	    long stockID, stockItemID, transferStockItemID, currentStockID;
	    int stockFirstRow;
	    String productCode, productDescription, productCategory, warehouseName, rotationNumber, purchaseOrderNumber, amountFormat, query;
	    float storeage;
	    ResultSet resultSet;
	    LightNumberField stockWholeCases, stockLooseBottles, stockTotalBottles, stockItemWholeCases, stockItemLooseBottles, stockItemTotalBottles;
	    LightAmountField RHAndDCost, storageCost;

	    rowId = 0;

	    // The output file is fixed before any sheet work, so exportFile is already set if the
	    // export later fails.
	    exportFile = Params.getReportFile("Stock");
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

	    amountFormat = "#,##0.00";
	    setCellStyles(amountFormat);

	    row = workSheet.createRow(rowId);
	    // Row 0 is the title merged across columns 0 to 13; the empty cells 1 to 13 give every
	    // cell under the merge the title style's borders.
	    workSheet.addMergedRegion(new CellRangeAddress(rowId, rowId, 0, 13));
	    setCell(row, (short) 0, titleStyle, "ETC - Stock");
	    setCell(row, (short) 1, titleStyle, "");
	    setCell(row, (short) 2, titleStyle, "");
	    setCell(row, (short) 3, titleStyle, "");
	    setCell(row, (short) 4, titleStyle, "");
	    setCell(row, (short) 5, titleStyle, "");
	    setCell(row, (short) 6, titleStyle, "");
	    setCell(row, (short) 7, titleStyle, "");
	    setCell(row, (short) 8, titleStyle, "");
	    setCell(row, (short) 9, titleStyle, "");
	    setCell(row, (short) 10, titleStyle, "");
	    setCell(row, (short) 11, titleStyle, "");
	    setCell(row, (short) 12, titleStyle, "");
	    setCell(row, (short) 13, titleStyle, "");
	    rowId++;

	    // The second increment leaves row 1 empty; headings go in row 2 and data starts at row 3.
	    rowId++;

	    // Columns 4 to 6 hold stock-level counts and columns 9 to 11 hold the counts of each stock
	    // item.
	    row = workSheet.createRow(rowId);
	    setCell(row, (short) 0, titleCenterStyle, "Code");
	    setCell(row, (short) 1, titleCenterStyle, "Description");
	    setCell(row, (short) 2, titleCenterStyle, "Category");
	    setCell(row, (short) 3, titleCenterStyle, "Warehouse");
	    setCell(row, (short) 4, titleCenterStyle, "Whole Cases");
	    setCell(row, (short) 5, titleCenterStyle, "Loose Bottles");
	    setCell(row, (short) 6, titleCenterStyle, "Total Bottles");
	    setCell(row, (short) 7, titleCenterStyle, "Rotation Number");
	    setCell(row, (short) 8, titleCenterStyle, "Purchase Order");
	    setCell(row, (short) 9, titleCenterStyle, "Whole Cases");
	    setCell(row, (short) 10, titleCenterStyle, "Loose Bottles");
	    setCell(row, (short) 11, titleCenterStyle, "Total Bottles");
	    setCell(row, (short) 12, titleCenterStyle, "RH&D Cost");
	    setCell(row, (short) 13, titleCenterStyle, "Storage Cost");

	    rowId++;
	    stockWholeCases = new LightNumberField();
	    stockLooseBottles = new LightNumberField();
	    stockTotalBottles = new LightNumberField();
	    stockItemWholeCases = new LightNumberField();
	    stockItemLooseBottles = new LightNumberField();
	    stockItemTotalBottles = new LightNumberField();
	    RHAndDCost = new LightAmountField();
	    storageCost = new LightAmountField();
	    RHAndDCost.setAmountFormat(Params.amountFormat);
	    storageCost.setAmountFormat(Params.amountFormat);
	    // -1 means no group yet, so the first result row starts a group unless its stock ID is -1.
	    currentStockID = -1;
	    stockFirstRow = 0;

	    // Same joins as the count in init, with the stock and stock item columns added.
	    query = " select tblStock.ID,\t     tblProduct.ProductCode,\t     tblProduct.Description,\t     tblProductCategory.Name,\t     tblWarehouse.Name,\t     tblStock.WholeCases,\t     tblStock.LooseBottles,\t     tblStock.TotalBottles,\t     tblStockItem.ID,\t     tblStockItem.RotationNumber,\t     tblPurchaseOrder.PurchaseOrderNumber,\t     tblStockItem.WholeCases,\t     tblStockItem.LooseBottles,\t     tblStockItem.TotalBottles,\t     tblStockItem.RHAndDCost,        tblStockItem.TransferStockItemID from   ((((tblStock inner join tblProduct on     tblStock.ProductID = tblProduct.ID) inner join tblProductCategory on     tblProductCategory.ID = tblProduct.ProductCategoryID) inner join tblWarehouse on     tblStock.WarehouseID = tblWarehouse.ID) left join tblStockItem on     tblStockItem.StockID = tblStock.ID) left join tblPurchaseOrder on     tblPurchaseOrder.ID = tblStockItem.PurchaseOrderID";

	    // Same filter as the count, so progress is measured against the same set of rows.
	    if (!showFinishedItems) {
		if (whereClause == null) {
		    whereClause = " where tblStockItem.TotalBottles > 0";
		} else {
		    whereClause = whereClause + " and tblStockItem.TotalBottles > 0";
		}
	    }

	    if (whereClause != null) {
		query = query + whereClause;
	    }

	    // Grouping below relies on rows of one stock arriving next to each other; a stock whose
	    // rows are split apart starts a new group each time its ID reappears.
	    if (sortColumn == 0) {
		query = query + " order by tblProduct.Description " + sortDirection;
	    }
	    if (sortColumn == 1) {
		query = query + " order by tblWarehouse.Name " + sortDirection;
	    }
	    if (sortColumn == 2) {
		query = query + " order by tblStock.WholeCases " + sortDirection;
	    }
	    if (sortColumn == 3) {
		query = query + " order by tblStock.LooseBottles " + sortDirection;
	    }
	    if (sortColumn == 4) {
		query = query + " order by tblStock.TotalBottles " + sortDirection;
	    }

	    try {
		resultSet = Params.db_statement.executeQuery(query);
		while (resultSet.next()) {
		    // JDBC getLong and getInt return 0 for SQL NULL, so a stock with no stock item reads
		    // item ID 0, zero counts and, through the > 0 test below, no transfer cost.
		    stockID = resultSet.getLong(1);
		    productCode = resultSet.getString(2);
		    productDescription = resultSet.getString(3);
		    productCategory = resultSet.getString(4);
		    warehouseName = resultSet.getString(5);
		    stockWholeCases.setNumber(resultSet.getInt(6));
		    stockLooseBottles.setNumber(resultSet.getInt(7));
		    stockTotalBottles.setNumber(resultSet.getInt(8));
		    stockItemID = resultSet.getLong(9);
		    rotationNumber = resultSet.getString(10);
		    purchaseOrderNumber = resultSet.getString(11);
		    stockItemWholeCases.setNumber(resultSet.getInt(12));
		    stockItemLooseBottles.setNumber(resultSet.getInt(13));
		    stockItemTotalBottles.setNumber(resultSet.getInt(14));
		    RHAndDCost.setAmount(resultSet.getDouble(15));
		    transferStockItemID = resultSet.getLong(16);

		    // Only non-null strings are trimmed; a null one is passed on to setCell as it is.
		    if (productCode != null) {
			productCode = productCode.trim();
		    }
		    if (productDescription != null) {
			productDescription = productDescription.trim();
		    }
		    if (productCategory != null) {
			productCategory = productCategory.trim();
		    }
		    if (warehouseName != null) {
			warehouseName = warehouseName.trim();
		    }
		    if (rotationNumber != null) {
			rotationNumber = rotationNumber.trim();
		    }
		    if (purchaseOrderNumber != null) {
			purchaseOrderNumber = purchaseOrderNumber.trim();
		    }
		    
		    // Storage cost of the item plus that of the item it was transferred from, e.g. 12.50 +
		    // 3.25 = 15.75.
		    storeage = (float) Params.getStorageCost(stockItemID);
		    if(transferStockItemID > 0){
			storeage += (float) Params.getStorageCost(transferStockItemID);
		    }
		    storageCost.setAmount(storeage);

		    // Cancelling is checked after the row has been read but before it is written, so the
		    // current row is left out. Returning here also skips the file write, so no file is
		    // handed back to the caller.
		    if (!keepRunning) {
			return null;
		    }

		    if (stockID != currentStockID) {

			// merge the stock columns over the rows of the previous stock, when it has more than one
			if (currentStockID != -1 && stockFirstRow < rowId - 1) {
			    // Example: a stock on rows 3 to 5 followed by a new stock at row 6 has
			    // stockFirstRow 3 < 5, so each of columns 0 to 6 is merged over rows 3 to 5.
			    workSheet.addMergedRegion(new CellRangeAddress(stockFirstRow, rowId - 1, 0, 0));
			    workSheet.addMergedRegion(new CellRangeAddress(stockFirstRow, rowId - 1, 1, 1));
			    workSheet.addMergedRegion(new CellRangeAddress(stockFirstRow, rowId - 1, 2, 2));
			    workSheet.addMergedRegion(new CellRangeAddress(stockFirstRow, rowId - 1, 3, 3));
			    workSheet.addMergedRegion(new CellRangeAddress(stockFirstRow, rowId - 1, 4, 4));
			    workSheet.addMergedRegion(new CellRangeAddress(stockFirstRow, rowId - 1, 5, 5));
			    workSheet.addMergedRegion(new CellRangeAddress(stockFirstRow, rowId - 1, 6, 6));
			}

			// The new group starts at the row about to be written.
			stockFirstRow = rowId;
		    }

		    row = workSheet.createRow(rowId);

		    // Only a group's first row carries the stock values; later rows get empty cells so the
		    // merged range keeps its styled borders.
		    if (stockID != currentStockID) {
			setCell(row, (short) 0, normalCenterStyle, productCode);
		    } else {
			setCell(row, (short) 0, normalCenterStyle, "");
		    }

		    if (stockID != currentStockID) {
			setCell(row, (short) 1, wrapStyle, productDescription);
		    } else {
			setCell(row, (short) 1, wrapStyle, "");
		    }

		    if (stockID != currentStockID) {
			setCell(row, (short) 2, wrapStyle, productCategory);
		    } else {
			setCell(row, (short) 2, wrapStyle, "");
		    }

		    if (stockID != currentStockID) {
			setCell(row, (short) 3, wrapStyle, warehouseName);
		    } else {
			setCell(row, (short) 3, wrapStyle, "");
		    }

		    if (stockID != currentStockID) {
			// The count and cost columns take the fields' display text, so they are stored as
			// right-aligned text cells, not numbers.
			setCell(row, (short) 4, normalRightStyle, stockWholeCases.getText());
		    } else {
			setCell(row, (short) 4, normalRightStyle, "");
		    }

		    if (stockID != currentStockID) {
			setCell(row, (short) 5, normalRightStyle, stockLooseBottles.getText());
		    } else {
			setCell(row, (short) 5, normalRightStyle, "");
		    }

		    if (stockID != currentStockID) {
			setCell(row, (short) 6, normalRightStyle, stockTotalBottles.getText());
		    } else {
			setCell(row, (short) 6, normalRightStyle, "");
		    }

		    // Stock item columns are filled on every row, one per stock item.
		    setCell(row, (short) 7, normalCenterStyle, rotationNumber);
		    setCell(row, (short) 8, normalCenterStyle, purchaseOrderNumber);
		    setCell(row, (short) 9, normalRightStyle, stockItemWholeCases.getText());
		    setCell(row, (short) 10, normalRightStyle, stockItemLooseBottles.getText());
		    setCell(row, (short) 11, normalRightStyle, stockItemTotalBottles.getText());
		    setCell(row, (short) 12, normalRightStyle, RHAndDCost.getText());
		    setCell(row, (short) 13, normalRightStyle, storageCost.getText());

		    rowId++;
		    // Updated only after the row is written, so the comparisons above look at the previous
		    // row's stock.
		    currentStockID = stockID;
		    recordCount++;
		    // Refreshes the bar and label after every row.
		    setProgress();
		    // Pauses the worker briefly on each row.
		    this.sleep(0, 1);

		}

		resultSet.close();

	    } catch (SQLException ex) {
		// Database errors get the same message format as in init; anything else is rethrown
		// unchanged.
		throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
	    } catch (Exception e) {
		throw e;
	    }

	    // Widths are in 1/256 of a character, so 2560 is 10 characters, 6400 is 25, 3840 is 15 and
	    // 3072 is 12; the other columns keep the default.
	    workSheet.setColumnWidth(0, 2560);
	    workSheet.setColumnWidth(1, 6400);
	    workSheet.setColumnWidth(2, 3840);
	    workSheet.setColumnWidth(3, 6400);
	    workSheet.setColumnWidth(7, 3072);

	    int currentYear = Params.getCurrentDate().get(Calendar.YEAR);
	    // The footer year comes from Params.getCurrentDate rather than the system clock.
	    workSheet.getFooter().setLeft("Copyright Example Trading Co " + currentYear);

	    workSheet.setDisplayGridlines(false);

	    workSheet.setAutobreaks(true);
	    // Prints one page wide and up to 200 pages tall, landscape on A4.
	    workSheet.setFitToPage(true);
	    workSheet.getPrintSetup().setFitWidth((short) 1);
	    workSheet.getPrintSetup().setFitHeight((short) 200);
	    workSheet.getPrintSetup().setLandscape(true);
	    workSheet.getPrintSetup().setPaperSize(PrintSetup.A4_PAPERSIZE);

	    // On the first sheet, column A and rows 0 to 2 (title, blank row and headings) repeat on
	    // every printed page.
	    workBook.setRepeatingRowsAndColumns(0, 0, 0, 0, 2);

	    // The workbook exists only in memory until this write; a cancelled run returns before
	    // reaching it.
	    FileOutputStream fileOut = new FileOutputStream(exportFile.getPath());
	    workBook.write(fileOut);
	    fileOut.close();

	    return exportFile;

	}

    }

}
