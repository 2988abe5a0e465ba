/*
 * Shows a modal dialog that collects optional filters (warehouse, order-placed date range,
 * customer, sales order number range) and exports the matching sales orders flagged Breaker = 'T'
 * to an XLSX workbook built with Apache POI, then opens the file. The constructor loads the
 * warehouse and customer pick lists from the database into parallel ID and name vectors, then
 * builds and shows the dialog. Start launches a WriteFileThread, which first counts the matching
 * orders so progress can be shown as a percentage. It then runs the detail query and writes one
 * row per order, with the duty topped up by the summed re-landed duty of that order's items. It
 * saves the workbook and opens it. Cancel, or closing the dialog, clears the thread's run flag,
 * which the row loop checks after each row.
 */
package com.welrira.hsl;

import com.welrira.textfields.AutoCompleteComboBox;
import com.welrira.textfields.LightDateField;
import com.welrira.textfields.TextField;
import com.welrira.utils.EscapeDialog;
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
import org.jdesktop.jdic.desktop.Desktop;

public class ExportBreakerSalesOrdersToExcel
    {
    /**
     * Used as the dialog title and the sheet's title cell, and passed to Params.getReportFile to
     * choose the export file.
     */
    private String reportTitle = "Breaker Sales Order Report";
    /**
     * numberOfRecords is set from the count query in init and is never zero once rows are written,
     * because init throws on zero; recordCount is advanced by the row loop, and the two together
     * drive setProgress.
     */
    private int numberOfRecords = 0, recordCount = 0;
    /**
     * Built in createDialog; the worker thread disposes it after a successful export.
     */
    private EscapeDialog dialog;

    private JProgressBar progressBar;
    private JLabel progressLabel;

    /**
     * Index 0 of this list is the blank entry, and selecting it means no warehouse filter.
     */
    private AutoCompleteComboBox warehouseParam = new AutoCompleteComboBox(new Vector());
    /**
     * Both pickers are created in createDialog as anonymous subclasses, so they are not
     * initialised here.
     */
    private JDatePicker dateFromParam;
    private JDatePicker dateToParam;
    private AutoCompleteComboBox customerParam = new AutoCompleteComboBox(new Vector());
    /**
     * Free-text order-number bounds; their contents go into the SQL as quoted literals after
     * escapeSql.
     */
    private TextField salesOrderNumberFromParam = new TextField(8);
    private TextField salesOrderNumberToParam = new TextField(8);

    /**
     * Parallel to warehouseNames: element i of one pairs with element i of the other, and index 0
     * holds ID 0 with an empty name.
     */
    private Vector<Integer> warehouseIDs = new Vector();
    private Vector<String> warehouseNames = new Vector();

    /**
     * Same pairing for customers; the names are the display strings built by
     * Params.getCustomerName, so ID lookup matches on that combined text.
     */
    private Vector<Integer> customerIDs = new Vector();
    private Vector<String> customerNames = new Vector();

    /**
     * While idle, Start is enabled and Cancel disabled; the states swap while a thread runs and
     * swap back if it fails.
     */
    private JButton start = new JButton("Start");
    private JButton cancel = new JButton("Cancel");

    /**
     * Set by createFile before the workbook is written and read by exportComplete to open it.
     */
    private File exportFile = null;

    // export to file thread
    private WriteFileThread writeFileThread = null;

    /**
     * Loads the pick lists before building the dialog so the combo boxes have data. If a query
     * fails the error is shown, but the dialog still opens; the list whose load failed, and any
     * list loaded after it, is left unpopulated.
     */
    public ExportBreakerSalesOrdersToExcel()
        {
        try
            {
            getWarehouses();
            getCustomers();
            }
        catch (Exception ex)
            {
            JOptionPane.showMessageDialog(Params.frame, ex.getMessage(),"Error", JOptionPane.ERROR_MESSAGE);
            }
        // The dialog is modal, so this call does not return until the dialog is closed or
        // disposed.
        createDialog();
        }

    private void createDialog()
        {
        // The third argument makes the dialog modal over Params.frame.
        dialog = new EscapeDialog(Params.frame, reportTitle, true);
        // Closing the dialog stops any running export by clearing its run flag; the null checks
        // cover a dialog closed before Start was ever pressed.
        dialog.addWindowListener(new WindowAdapter()
            {
            public void windowOpened(WindowEvent e)
                {
                }

            public void windowClosing(WindowEvent e)
                {
                if (writeFileThread != null)
                    writeFileThread.cancel();
                }
            
            // Also fires when the worker disposes the dialog after finishing, where cancelling the
            // finished thread has no further effect.
            public void windowClosed(WindowEvent e)
                {
                if (writeFileThread != null)
                    writeFileThread.cancel();
                }
            });

        warehouseParam.setEditable(true);
        warehouseParam.setBackground(Color.white);
        warehouseParam.setStrict(true);

        customerParam.setEditable(true);
        customerParam.setBackground(Color.white);
        customerParam.setStrict(true);

        // Overrides commitEdit so a date entered without a month or year takes the missing part
        // from Params.getCurrentDate() before the picker commits; for example, entering only day
        // 14 yields the 14th of the current month and year. Failures while filling in are ignored
        // and the commit still runs.
        dateFromParam = new JDatePicker()
            {
            public void commitEdit()
                {
                if (!dateModel.isSet(Calendar.MONTH))
                    {
                    try
                        {
                        dateModel.set(Calendar.MONTH,
                                      Params.getCurrentDate().get(Calendar.MONTH));
                        }
                    catch (Exception e)
                        {
                        }
                    }

                if (!dateModel.isSet(Calendar.YEAR))
                    {
                    try
                        {
                        dateModel.set(Calendar.YEAR,
                                      Params.getCurrentDate().get(Calendar.YEAR));
                        }
                    catch (Exception e)
                        {
                        }
                    }
                super.commitEdit();
                }
            };
        dateFromParam.setPreferredSize(new Dimension(110, 20));
        dateFromParam.setEditable(true);
        // Starting with no date leaves the date filter off until the user picks one.
        dateFromParam.setSelectedDate(null);

        // Same fill-in override as dateFromParam, applied to the upper bound.
        dateToParam = new JDatePicker()
            {
            public void commitEdit()
                {
                if (!dateModel.isSet(Calendar.MONTH))
                    {
                    try
                        {
                        dateModel.set(Calendar.MONTH,
                                      Params.getCurrentDate().get(Calendar.MONTH));
                        }
                    catch (Exception e)
                        {
                        }
                    }

                if (!dateModel.isSet(Calendar.YEAR))
                    {
                    try
                        {
                        dateModel.set(Calendar.YEAR,
                                      Params.getCurrentDate().get(Calendar.YEAR));
                        }
                    catch (Exception e)
                        {
                        }
                    }
                super.commitEdit();
                }
            };
        dateToParam.setPreferredSize(new Dimension(110, 20));
        dateToParam.setEditable(true);
        dateToParam.setSelectedDate(null);

        // The 0 to 100 range matches the rounded percentage that setProgress writes.
        progressBar = new JProgressBar(JProgressBar.HORIZONTAL, 0, 100);
        progressBar.setPreferredSize(new Dimension(800,25));
        progressBar.setStringPainted(true);

        progressLabel = new JLabel(" ");
        progressLabel.setFont(progressLabel.getFont().deriveFont(Font.PLAIN));
        progressLabel.setForeground(Color.black);

        // checkMand runs first, so an exception it throws is shown and no thread starts. Start is
        // disabled before the thread is created, so a second click cannot launch a second export
        // while one is running.
        start.addActionListener(new java.awt.event.ActionListener()
            {
            public void actionPerformed(ActionEvent ae)
                {
                try
                    {
                    checkMand();
                    start.setEnabled(false);
                    cancel.setEnabled(true);
                    writeFileThread = new WriteFileThread();
                    writeFileThread.start();
                    }
                catch (Exception ex)
                    {
                    start.setEnabled(true);
                    cancel.setEnabled(false);
                    JOptionPane.showMessageDialog(Params.frame, ex.getMessage(),"Error", JOptionPane.ERROR_MESSAGE);
                    }
                }
            });

        // Cancel is only enabled by the Start handler, in the same event as writeFileThread is
        // assigned, so its listener always has a thread to cancel.
        cancel.setEnabled(false);

        cancel.addActionListener(new java.awt.event.ActionListener()
            {
            public void actionPerformed(ActionEvent ae)
                {
                // Only clears the flag: the thread stops after its current row, still writes the
                // workbook, but does not open it.
                writeFileThread.cancel();
                }
            });

        JPanel warehousePanel = new JPanel();
        warehousePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        warehousePanel.add(warehouseParam);

        JPanel datePanel = new JPanel();
        datePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        datePanel.add(dateFromParam);
        datePanel.add(new JLabel("  To: "));
        datePanel.add(dateToParam);

        JPanel customerPanel = new JPanel();
        customerPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        customerPanel.add(customerParam);

        JPanel salesOrderNumberPanel = new JPanel();
        salesOrderNumberPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        salesOrderNumberPanel.add(salesOrderNumberFromParam);
        salesOrderNumberPanel.add(new JLabel("  To: "));
        salesOrderNumberPanel.add(salesOrderNumberToParam);

        JPanel progressPanel = new JPanel();
        progressPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 5));
        progressPanel.add(progressBar);

        JPanel labelPanel = new JPanel();
        labelPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        labelPanel.add(progressLabel);

        // Labels and fields sit in two four-row grids placed side by side, so row i of each grid
        // lines up.
        JPanel labelsPanel = new JPanel();
        labelsPanel.setLayout(new GridLayout(4, 0, 0, 7));
        labelsPanel.add(new JLabel("Warehouse: "));
        labelsPanel.add(new JLabel("Date from: "));
        labelsPanel.add(new JLabel("Customer: "));
        labelsPanel.add(new JLabel("SO number from: "));

        JPanel fieldsPanel = new JPanel();
        fieldsPanel.setLayout(new GridLayout(4, 0, 0, 3));
        fieldsPanel.add(warehousePanel);
        fieldsPanel.add(datePanel);
        fieldsPanel.add(customerPanel);
        fieldsPanel.add(salesOrderNumberPanel);

        JPanel paramsPanel = new JPanel();
        paramsPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        paramsPanel.add(labelsPanel);
        paramsPanel.add(fieldsPanel);

        Box detailBox = Box.createVerticalBox();
        Box paramBox = Box.createHorizontalBox();
        Box progressBox = Box.createHorizontalBox();
        Box labelBox = Box.createHorizontalBox();
        paramBox.add(paramsPanel);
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
        controlPanel.setBorder(new EmptyBorder(90, 0, 35, 5));

        dialog.getContentPane().add(detailBox, BorderLayout.CENTER);
        dialog.getContentPane().add(controlPanel, BorderLayout.EAST);
        // pack sizes the dialog to its contents so its size can be read for centring below.
        dialog.pack();

        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension dialogSize = dialog.getSize();

        // The clamped size feeds the centring arithmetic; for example, a 900 by 600 dialog on a
        // 1920 by 1080 screen is placed at (510, 240).
        if (dialogSize.height > screenSize.height)
            dialogSize.height = screenSize.height / 2;
        if (dialogSize.width > screenSize.width)
            dialogSize.width = screenSize.width;

        dialog.setLocation((screenSize.width - dialogSize.width) / 2, (screenSize.height - dialogSize.height) / 2);
        // Blocks here until the modal dialog goes away.
        dialog.setVisible(true);
        }

    /**
     * Reloads the warehouse list, ordered by name, into the parallel vectors and hands the names
     * to the combo box.
     */
    private void getWarehouses() throws Exception
        {
        // Clearing both vectors and re-seeding the blank entry keeps index 0 meaning any
        // warehouse, even on a reload.
        warehouseIDs.removeAllElements();
        warehouseNames.removeAllElements();
        warehouseIDs.addElement(new Integer(0));
        warehouseNames.addElement("");

        int warehouseID;
        String query = " select ID,\t Name from\t tblWarehouse order by Name";

        try
            {
            ResultSet resultSet = Params.db_statement.executeQuery(query);
            while (resultSet.next())
                {
                warehouseID = resultSet.getInt(1);
                String warehouseName = resultSet.getString(2);
                // Trimming means the combo shows names without padding, and getWarehouseID's exact
                // match compares against the same trimmed text; a null name is stored as null.
                if (warehouseName != null)
                    warehouseName = warehouseName.trim();

                warehouseIDs.addElement(new Integer(warehouseID));
                warehouseNames.addElement(warehouseName);
                }
            resultSet.close();
            }
        catch (SQLException ex)
            {
            // SQL errors are rethrown as a plain Exception whose message carries the SQL state and
            // vendor error code, and the constructor shows that message unchanged.
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
            }
        // The data list is set only after the loop, so a failed query leaves the combo without
        // entries.
        warehouseParam.setDataList(warehouseNames);
        warehouseParam.setPreferredSize(new Dimension(300, 20));
        }

    /**
     * Scans the names in order and returns the ID paired with the first exact match, or 0 when
     * nothing matches, the same ID as the blank entry. The argument must not be null, since equals
     * is called on it.
     */
    private int getWarehouseID(String warehouseName)
        {
        int warehouseID = 0;
        for (int i = 0; i < warehouseNames.size(); i++)
            {
            if (warehouseName.equals(warehouseNames.elementAt(i)))
                {
                warehouseID = warehouseIDs.elementAt(i).intValue();
                break;
                }
            }
        return warehouseID;
        }

    /**
     * Finds the name with indexOf and returns the paired ID, so when two customers share a display
     * string the first one's ID wins.
     */
    private int getCustomerID(String customerName)
        {
        Integer customerID = null;
        int i = customerNames.indexOf(customerName);
        if (i >= 0)
            customerID = customerIDs.elementAt(i);
        return customerID;
        }

    /**
     * Reloads the customer list ordered by trading name; the left join keeps customers that have
     * no address, with null address columns.
     */
    private void getCustomers() throws Exception
        {
        customerIDs.removeAllElements();
        customerNames.removeAllElements();
        customerIDs.addElement(new Integer(0));
        customerNames.addElement("");

        String query = " select tblCustomer.ID,\t tblCustomer.TradingName,        tblAddress.Line1,        tblAddress.Line2,        tblAddress.Line3,        tblAddress.Town,        tblAddress.County,        tblAddress.Postcode,        tblAddress.Country from   tblCustomer left join tblAddress on     tblAddress.ID = tblCustomer.AddressID order by tblCustomer.TradingName";

        try
            {
            ResultSet resultSet = Params.db_statement.executeQuery(query);
            while (resultSet.next())
                {
                int customerID = resultSet.getInt(1);
                String customerName = resultSet.getString(2);
                String addressLine1 = resultSet.getString(3);
                resultSet.getString(4);
                resultSet.getString(5);
                String addressTown = resultSet.getString(6);
                resultSet.getString(7);
                String addressPostcode = resultSet.getString(8);
                resultSet.getString(9);

                // Rows with a null trading name are skipped entirely, so those customers cannot be
                // chosen, and the ID and name vectors stay the same length.
                if (customerName != null)
                    {
                    customerName = Params.getCustomerName(customerName.trim(),addressLine1, addressTown, addressPostcode);
                    customerIDs.addElement(new Integer(customerID));
                    customerNames.addElement(customerName);
                    }
                }
            resultSet.close();
            }
        catch (SQLException ex)
            {
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
            }
        // The customer combo is made wider than the warehouse one (700 against 300) to fit the
        // combined name and address text.
        customerParam.setDataList(customerNames);
        customerParam.setPreferredSize(new Dimension(700, 20));
        }

    /**
     * Called by the Start handler before the thread is launched; any exception thrown here is
     * shown and stops the export. With its empty body, every combination of filters, including
     * none, is accepted.
     */
    private void checkMand() throws Exception
        {
        }

    // doubles single quotes so the text can sit safely inside a SQL string literal
    private String escapeSql(String text)
        {
        // Each single quote becomes two, so an entry such as O'Neil is written as O''Neil inside
        // the quoted literal.
        return text.replace("'", "''");
        }

    /**
     * Rounds the done fraction to a whole percentage; for example, 3 of 8 records gives 37.5,
     * which rounds to 38 and shows as 38%.
     */
    private void setProgress()
        {
        Double progressPct = new Double(Math.round(((double)recordCount / (double)this.numberOfRecords) * 100));
        int progress = progressPct.intValue();
        progressBar.setValue(progress);
        progressBar.setString(progress + "%");
        // NumberFormat uses the default locale, so counts show with its grouping, such as 1,234 in
        // an English locale.
        NumberFormat numberFormat = NumberFormat.getInstance();
        progressLabel.setText("    " + numberFormat.format(recordCount) + " records exported [out of " + numberFormat.format(this.numberOfRecords) + "]");
        }

    /**
     * Opens the written workbook through JDIC's Desktop.open; if that fails the file remains on
     * disk and only the error is shown.
     */
    private void exportComplete()
        {
        try
            {
            Desktop.open(exportFile);
            }
        catch (Exception ex)
            {
            JOptionPane.showMessageDialog(Params.frame, ex.getMessage(),"Error", JOptionPane.ERROR_MESSAGE);
            }
        }

    /**
     * Lets the worker thread report an error: invokeLater posts the message box to the event
     * dispatch thread, and the caller returns without waiting for it.
     */
    public void threadException(final String exceptionMessage, final String exceptionTitle)
        {
        EventQueue.invokeLater(new Runnable()
            {
            public void run()
                {
                JOptionPane.showMessageDialog(Params.frame, exceptionMessage, exceptionTitle, JOptionPane.ERROR_MESSAGE);
                }
            });
        }

        /**
         * Background worker that runs the export: init counts the rows, then createFile creates
         * the fonts, the styles (setCellStyles), the sheet (createSheet), and writes the file. It
         * owns the workbook, fonts and styles, which are filled in that order.
         */
        class WriteFileThread extends Thread
    {
    /**
     * Cleared by cancel from the event thread; checked after each data row and again after the
     * workbook is saved.
     */
    private boolean keepRunning = true;

    /**
     * A new workbook is made on each createFile call; row holds the row currently being filled.
     */
    private XSSFWorkbook workBook = null;
    private XSSFSheet workSheet = null;
    private XSSFRow row = null;
    private XSSFFont titleFont = null, normalFont = null, boldFont = null;
    private XSSFCellStyle titleStyle = null, titleCenterStyle = null, normalStyle = null, normalCenterStyle = null, normalRightStyle = null, boldRightStyle = null, wrapStyle = null, amountStyle = null, numberStyle = null;
    private XSSFCellStyle boldAmountStyle = null, percentStyle = null;

    /**
     * init runs first, so when no orders match it throws before any file is created. On success
     * the dialog is disposed, even after a cancel; on any exception the buttons are reset so the
     * user can change the filters and retry.
     */
    public void run()
        {
        try
            {
            init();
            createFile();

            ExportBreakerSalesOrdersToExcel.this.dialog.dispose();
            }
        catch (Exception e)
            {
            start.setEnabled(true);
            cancel.setEnabled(false);
            threadException(e.getMessage(),"Error");
            }
        }

    public void cancel()
        {
        keepRunning = false;
        }

    /**
     * Wraps the text in an XSSFRichTextString, applies the style and returns the cell so a caller
     * can adjust it further.
     */
    private XSSFCell setCell(XSSFRow row, short column, XSSFCellStyle style, String value)
        {
        XSSFCell cell = row.createCell(column);
        cell.setCellValue(new XSSFRichTextString(value));
        cell.setCellStyle(style);
        return cell;
        }

    /**
     * Used for price and duty; the value is stored as a number, so the style's number format
     * controls how it displays.
     */
    private XSSFCell setCell(XSSFRow row, short column, XSSFCellStyle style, float value)
        {
        XSSFCell cell = row.createCell(column);
        cell.setCellValue(value);
        cell.setCellStyle(style);
        return cell;
        }

    private XSSFCell setCell(XSSFRow row, short column, XSSFCellStyle style, boolean value)
        {
        XSSFCell cell = row.createCell(column);
        cell.setCellValue(value);
        cell.setCellStyle(style);
        return cell;
        }

    private XSSFCell setCellFormula(XSSFRow row, short column, XSSFCellStyle style, String formula)
        {
        XSSFCell cell = row.createCell(column);
        cell.setCellFormula(formula);
        cell.setCellStyle(style);
        return cell;
        }

    /**
     * Must run after createFile has made the fonts, because each style takes the current font
     * field when it is built. Every style has thin borders on all four sides; the styles differ
     * only in font, alignment, wrapping and number format, and amountFormat goes to the two amount
     * styles.
     */
    private void setCellStyles(String amountFormat)
        {
        // getFormat returns the workbook's index for a format string, adding the string if it is
        // new, so both handles give consistent indexes.
        XSSFDataFormat amntFormat = this.workBook.createDataFormat();
        XSSFDataFormat pctFormat = this.workBook.createDataFormat();

        // The title styles wrap text; titleCenterStyle also centres and is used for the column
        // headers.
        this.titleStyle = this.workBook.createCellStyle();
        this.titleStyle.setFont(titleFont);
        this.titleStyle.setWrapText(true);
        this.titleStyle.setBorderTop(CellStyle.BORDER_THIN);
        this.titleStyle.setBorderBottom(CellStyle.BORDER_THIN);
        this.titleStyle.setBorderLeft(CellStyle.BORDER_THIN);
        this.titleStyle.setBorderRight(CellStyle.BORDER_THIN);

        this.titleCenterStyle = this.workBook.createCellStyle();
        this.titleCenterStyle.setFont(titleFont);
        this.titleCenterStyle.setWrapText(true);
        this.titleCenterStyle.setBorderTop(CellStyle.BORDER_THIN);
        this.titleCenterStyle.setBorderBottom(CellStyle.BORDER_THIN);
        this.titleCenterStyle.setBorderLeft(CellStyle.BORDER_THIN);
        this.titleCenterStyle.setBorderRight(CellStyle.BORDER_THIN);
        this.titleCenterStyle.setAlignment(CellStyle.ALIGN_CENTER);

        this.normalStyle = this.workBook.createCellStyle();
        this.normalStyle.setFont(normalFont);
        this.normalStyle.setBorderTop(CellStyle.BORDER_THIN);
        this.normalStyle.setBorderBottom(CellStyle.BORDER_THIN);
        this.normalStyle.setBorderLeft(CellStyle.BORDER_THIN);
        this.normalStyle.setBorderRight(CellStyle.BORDER_THIN);
        this.normalStyle.setVerticalAlignment(CellStyle.VERTICAL_TOP);

        this.normalCenterStyle = this.workBook.createCellStyle();
        this.normalCenterStyle.setFont(normalFont);
        this.normalCenterStyle.setBorderTop(CellStyle.BORDER_THIN);
        this.normalCenterStyle.setBorderBottom(CellStyle.BORDER_THIN);
        this.normalCenterStyle.setBorderLeft(CellStyle.BORDER_THIN);
        this.normalCenterStyle.setBorderRight(CellStyle.BORDER_THIN);
        this.normalCenterStyle.setAlignment(CellStyle.ALIGN_CENTER);
        this.normalCenterStyle.setVerticalAlignment(CellStyle.VERTICAL_TOP);

        this.normalRightStyle = this.workBook.createCellStyle();
        this.normalRightStyle.setFont(normalFont);
        this.normalRightStyle.setBorderTop(CellStyle.BORDER_THIN);
        this.normalRightStyle.setBorderBottom(CellStyle.BORDER_THIN);
        this.normalRightStyle.setBorderLeft(CellStyle.BORDER_THIN);
        this.normalRightStyle.setBorderRight(CellStyle.BORDER_THIN);
        this.normalRightStyle.setAlignment(CellStyle.ALIGN_RIGHT);
        this.normalRightStyle.setVerticalAlignment(CellStyle.VERTICAL_TOP);

        this.boldRightStyle = this.workBook.createCellStyle();
        this.boldRightStyle.setFont(boldFont);
        this.boldRightStyle.setBorderTop(CellStyle.BORDER_THIN);
        this.boldRightStyle.setBorderBottom(CellStyle.BORDER_THIN);
        this.boldRightStyle.setBorderLeft(CellStyle.BORDER_THIN);
        this.boldRightStyle.setBorderRight(CellStyle.BORDER_THIN);
        this.boldRightStyle.setAlignment(CellStyle.ALIGN_RIGHT);
        this.boldRightStyle.setVerticalAlignment(CellStyle.VERTICAL_TOP);

        // Used for customer names, so long names wrap inside column C instead of spilling into the
        // price column.
        this.wrapStyle = this.workBook.createCellStyle();
        this.wrapStyle.setFont(normalFont);
        this.wrapStyle.setWrapText(true);
        this.wrapStyle.setBorderTop(CellStyle.BORDER_THIN);
        this.wrapStyle.setBorderBottom(CellStyle.BORDER_THIN);
        this.wrapStyle.setBorderLeft(CellStyle.BORDER_THIN);
        this.wrapStyle.setBorderRight(CellStyle.BORDER_THIN);
        this.wrapStyle.setVerticalAlignment(CellStyle.VERTICAL_TOP);

        // With the "#,##0.00" pattern passed in by createFile, a value of 1234.5 displays as
        // 1,234.50.
        this.amountStyle = this.workBook.createCellStyle();
        this.amountStyle.setFont(normalFont);
        this.amountStyle.setDataFormat(amntFormat.getFormat(amountFormat));
        this.amountStyle.setBorderTop(CellStyle.BORDER_THIN);
        this.amountStyle.setBorderBottom(CellStyle.BORDER_THIN);
        this.amountStyle.setBorderLeft(CellStyle.BORDER_THIN);
        this.amountStyle.setBorderRight(CellStyle.BORDER_THIN);
        this.amountStyle.setVerticalAlignment(CellStyle.VERTICAL_TOP);

        this.boldAmountStyle = this.workBook.createCellStyle();
        this.boldAmountStyle.setFont(boldFont);
        this.boldAmountStyle.setDataFormat(amntFormat.getFormat(amountFormat));
        this.boldAmountStyle.setBorderTop(CellStyle.BORDER_THIN);
        this.boldAmountStyle.setBorderBottom(CellStyle.BORDER_THIN);
        this.boldAmountStyle.setBorderLeft(CellStyle.BORDER_THIN);
        this.boldAmountStyle.setBorderRight(CellStyle.BORDER_THIN);
        this.boldAmountStyle.setVerticalAlignment(CellStyle.VERTICAL_TOP);

        // Whole-number pattern: 1234.4 displays as 1,234.
        this.numberStyle = this.workBook.createCellStyle();
        this.numberStyle.setFont(normalFont);
        this.numberStyle.setDataFormat(amntFormat.getFormat("#,##0"));
        this.numberStyle.setBorderTop(CellStyle.BORDER_THIN);
        this.numberStyle.setBorderBottom(CellStyle.BORDER_THIN);
        this.numberStyle.setBorderLeft(CellStyle.BORDER_THIN);
        this.numberStyle.setBorderRight(CellStyle.BORDER_THIN);
        this.numberStyle.setVerticalAlignment(CellStyle.VERTICAL_TOP);

        // The 0% pattern scales by 100 when displayed, so 0.375 shows as 38%.
        this.percentStyle = this.workBook.createCellStyle();
        this.percentStyle.setFont(normalFont);
        this.percentStyle.setDataFormat(pctFormat.getFormat("0%"));
        this.percentStyle.setBorderTop(CellStyle.BORDER_THIN);
        this.percentStyle.setBorderBottom(CellStyle.BORDER_THIN);
        this.percentStyle.setBorderLeft(CellStyle.BORDER_THIN);
        this.percentStyle.setBorderRight(CellStyle.BORDER_THIN);
        this.percentStyle.setVerticalAlignment(CellStyle.VERTICAL_TOP);

        }

    /**
     * Builds the same filter clause as createSheet onto a count(*) query and stores the result for
     * the progress display; the two clauses have to stay in step, or the percentage stops matching
     * the rows written. Throws "No matching records found" on zero, which ends run before any file
     * work.
     */
    private void init() throws Exception
        {
        int numSalesOrders = 0;

        // Each picker's date is passed through a LightDateField: its text shows whether a date was
        // chosen, and its getDBQueryDate output is placed directly into the SQL.
        LightDateField dateFrom = new LightDateField();
        dateFrom.setDisplayFormat(Params.dateFormat, Params.dateDelimiter,Params.dateDBFormat);
        dateFrom.setDate(ExportBreakerSalesOrdersToExcel.this.dateFromParam.getSelectedDate());

        LightDateField dateTo = new LightDateField();
        dateTo.setDisplayFormat(Params.dateFormat, Params.dateDelimiter,Params.dateDBFormat);
        dateTo.setDate(ExportBreakerSalesOrdersToExcel.this.dateToParam.getSelectedDate());

        // The left join makes the customer columns available for the customer filter without
        // dropping orders that have no customer row.
        String countQuery = " select count(*) from   tblSalesOrder left join tblCustomer on     tblCustomer.ID = tblSalesOrder.CustomerID";

        // Seeded with the breaker condition, so each further filter is appended with and.
        String whereClause = " where     tblSalesOrder.Breaker = 'T'";

        // Index 0 is the blank entry, so only a real warehouse adds a WarehouseID condition.
        if (warehouseParam.getSelectedIndex() > 0)
            {
            if (whereClause == null)
                whereClause = " where\t tblSalesOrder.WarehouseID = " + getWarehouseID((String)warehouseParam.getSelectedItem());
            else
                whereClause = whereClause + " and    tblSalesOrder.WarehouseID = " + getWarehouseID((String)warehouseParam.getSelectedItem());
            }
        // Both dates give an inclusive between; only From gives >=; only To gives <=; neither adds
        // no date condition.
        if (!dateFrom.getText().equals(""))
            {
            if (!dateTo.getText().equals(""))
                {
                if (whereClause == null)
                    whereClause = " where  tblSalesOrder.OrderPlacedDate between " + dateFrom.getDBQueryDate() + "\t\t\t\t\t   and " + dateTo.getDBQueryDate();
                else
                    whereClause = whereClause + " and  tblSalesOrder.OrderPlacedDate between " + dateFrom.getDBQueryDate() + "\t\t\t\t     and " + dateTo.getDBQueryDate();
                }
            else
                {
                if (whereClause == null)
                    whereClause = " where  tblSalesOrder.OrderPlacedDate >= " + dateFrom.getDBQueryDate();
                else
                    whereClause = whereClause + " and  tblSalesOrder.OrderPlacedDate >= " + dateFrom.getDBQueryDate();
                }
            }
        else
            {
            if (!dateTo.getText().equals(""))
                {
                if (whereClause == null)
                    whereClause = " where  tblSalesOrder.OrderPlacedDate <= " + dateTo.getDBQueryDate();
                else
                    whereClause = whereClause + " and  tblSalesOrder.OrderPlacedDate <= " + dateTo.getDBQueryDate();
                }
            }
        // Filters on tblCustomer.ID, which the join matches to the order's CustomerID.
        if (customerParam.getSelectedIndex() > 0)
            {
            if (whereClause == null)
                whereClause = " where\t tblCustomer.ID = " + getCustomerID((String)customerParam.getSelectedItem());
            else
                whereClause = whereClause + " and    tblCustomer.ID = " + getCustomerID((String)customerParam.getSelectedItem());
            }
        // Both bounds give a between on the order number; a single bound, whichever box it is in,
        // gives an equality, so entering only the To number finds that one order.
        if (!salesOrderNumberFromParam.getText().equals(""))
            {
            if (!salesOrderNumberToParam.getText().equals(""))
                {
                if (whereClause == null)
                    whereClause = " where   tblSalesOrder.SalesOrderNumber between '" + escapeSql(salesOrderNumberFromParam.getText()) + "'\t\t\t\t\t     and '" + escapeSql(salesOrderNumberToParam.getText()) + "'";
                else
                    whereClause = whereClause + " and    tblSalesOrder.SalesOrderNumber between '" + escapeSql(salesOrderNumberFromParam.getText()) + "'\t\t\t\t\tand '" + escapeSql(salesOrderNumberToParam.getText()) + "'";
                }
            else
                {
                if (whereClause == null)
                    whereClause = " where   tblSalesOrder.SalesOrderNumber = '" + escapeSql(salesOrderNumberFromParam.getText()) + "'";
                else
                    whereClause = whereClause + " and    tblSalesOrder.SalesOrderNumber = '" + escapeSql(salesOrderNumberFromParam.getText()) + "'";
                }
            }
        else
            {
            if (!salesOrderNumberToParam.getText().equals(""))
                {
                if (whereClause == null)
                    whereClause = " where   tblSalesOrder.SalesOrderNumber = '" + escapeSql(salesOrderNumberToParam.getText()) + "'";
                else
                    whereClause = whereClause + " and    tblSalesOrder.SalesOrderNumber = '" + escapeSql(salesOrderNumberToParam.getText()) + "'";
                }
            }
        if (whereClause != null)
            countQuery += whereClause;

        try
            {
            // The count comes from the first column of the single result row; if no row comes
            // back, the count stays 0.
            ResultSet resultSet = Params.db_statement.executeQuery(countQuery);
            if (resultSet.next())
                numSalesOrders = resultSet.getInt(1);
            resultSet.close();
            }
        catch (SQLException ex)
            {
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
            }
        // Stored on the outer object, where setProgress reads it.
        ExportBreakerSalesOrdersToExcel.this.numberOfRecords = numSalesOrders;

        if (ExportBreakerSalesOrdersToExcel.this.numberOfRecords == 0)
            throw new Exception("No matching records found");

        }

    /**
     * Builds the workbook in memory, writes it to the report file, and opens the file unless the
     * run was cancelled.
     */
    private void createFile() throws Exception
        {
        // Params.getReportFile chooses the destination from the report title; the same file is
        // later opened by exportComplete.
        ExportBreakerSalesOrdersToExcel.this.exportFile = Params.getReportFile(ExportBreakerSalesOrdersToExcel.this.reportTitle);

        // All three fonts are 8-point Tahoma; the title and bold fonts are also bold.
        this.workBook = new XSSFWorkbook();
        this.titleFont = this.workBook.createFont();
        this.titleFont.setFontName("Tahoma");
        this.titleFont.setFontHeightInPoints((short) 8);
        this.titleFont.setBoldweight(XSSFFont.BOLDWEIGHT_BOLD);
        this.normalFont = this.workBook.createFont();
        this.normalFont.setFontName("Tahoma");
        this.normalFont.setFontHeightInPoints((short) 8);
        this.boldFont = this.workBook.createFont();
        this.boldFont.setFontName("Tahoma");
        this.boldFont.setFontHeightInPoints((short) 8);
        this.boldFont.setBoldweight(XSSFFont.BOLDWEIGHT_BOLD);
        String amountFormat = "#,##0.00";

        // Runs after the fonts exist so each style picks up the intended font.
        setCellStyles(amountFormat);

        // create the main sheet
        createSheet();

        // write the workbook out to the report file
        FileOutputStream fileOut = new FileOutputStream(ExportBreakerSalesOrdersToExcel.this.exportFile.getPath());
        // The workbook is written even after a cancel, containing the rows written up to that
        // point.
        this.workBook.write(fileOut);
        fileOut.close();

        // Only an uncancelled run opens the file.
        if (this.keepRunning)
            exportComplete();
        }

    /**
     * Lays out the single sheet: a merged title in row 0, headers in row 2, then one row per
     * matching order sorted by order number, followed by column widths, footer and print setup.
     */
    private void createSheet() throws Exception
        {
        int rowId = 0;
        this.workSheet = this.workBook.createSheet();

        // title row
        this.row = this.workSheet.createRow(rowId);
        // Merges A1:E1 for the title; the blank cells given titleStyle below let the border run
        // around the whole merged area.
        this.workSheet.addMergedRegion(new CellRangeAddress(rowId, rowId, 0, 4));
        setCell(this.row, (short)0, this.titleStyle, ExportBreakerSalesOrdersToExcel.this.reportTitle);
        setCell(this.row, (short)1, this.titleStyle, "");
        setCell(this.row, (short)2, this.titleStyle, "");
        setCell(this.row, (short)3, this.titleStyle, "");
        setCell(this.row, (short)4, this.titleStyle, "");
        // The second increment leaves row index 1 empty as a gap, so headers go in index 2 and
        // data starts at index 3.
        rowId++;
        rowId++;

        // column header row
        this.row = this.workSheet.createRow(rowId);
        setCell(this.row, (short)0, this.titleCenterStyle, "Order Number");
        setCell(this.row, (short)1, this.titleCenterStyle, "Date");
        setCell(this.row, (short)2, this.titleCenterStyle, "Customer");
        setCell(this.row, (short)3, this.titleCenterStyle, "Price");
        setCell(this.row, (short)4, this.titleCenterStyle, "Duty");
        rowId++;

        // Reused for every row to turn each placed date into display text in Params.dateFormat.
        LightDateField orderPlacedDate = new LightDateField();
        orderPlacedDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter,Params.dateDBFormat);

        // Rebuilds the same filter as init from the same widgets, so the rows written should match
        // numberOfRecords.
        LightDateField dateFrom = new LightDateField();
        dateFrom.setDisplayFormat(Params.dateFormat, Params.dateDelimiter,Params.dateDBFormat);
        dateFrom.setDate(ExportBreakerSalesOrdersToExcel.this.dateFromParam.getSelectedDate());

        LightDateField dateTo = new LightDateField();
        dateTo.setDisplayFormat(Params.dateFormat, Params.dateDelimiter,Params.dateDBFormat);
        dateTo.setDate(ExportBreakerSalesOrdersToExcel.this.dateToParam.getSelectedDate());

        String query = " select tblSalesOrder.ID,  " +
                "      tblSalesOrder.SalesOrderNumber,  " +
                "      tblCustomer.TradingName,  " +
                "      tblSalesOrder.TotalOrderPrice,  " +
                "      tblSalesOrder.TotalOrderDuty,  " +
                "      tblSalesOrder.OrderPlacedDate " +
                "from   tblSalesOrder left join tblCustomer on   " +
                "  tblCustomer.ID = tblSalesOrder.CustomerID";

        String whereClause = " where     tblSalesOrder.Breaker = 'T'";

        if (warehouseParam.getSelectedIndex() > 0)
            {
            if (whereClause == null)
                whereClause = " where\t tblSalesOrder.WarehouseID = " + getWarehouseID((String)warehouseParam.getSelectedItem());
            else
                whereClause = whereClause + " and    tblSalesOrder.WarehouseID = " + getWarehouseID((String)warehouseParam.getSelectedItem());
            }
        if (!dateFrom.getText().equals(""))
            {
            if (!dateTo.getText().equals(""))
                {
                if (whereClause == null)
                    whereClause = " where  tblSalesOrder.OrderPlacedDate between " + dateFrom.getDBQueryDate() + "                                      and " + dateTo.getDBQueryDate();
                else
                    whereClause = whereClause + " and  tblSalesOrder.OrderPlacedDate between " + dateFrom.getDBQueryDate() + "\t\t\t\t     and " + dateTo.getDBQueryDate();
                }
            else
                {
                if (whereClause == null)
                    whereClause = " where  tblSalesOrder.OrderPlacedDate >= " + dateFrom.getDBQueryDate();
                else
                    whereClause = whereClause + " and  tblSalesOrder.OrderPlacedDate >= " + dateFrom.getDBQueryDate();
                }
            }
        else
            {
            if (!dateTo.getText().equals(""))
                {
                if (whereClause == null)
                    whereClause = " where  tblSalesOrder.OrderPlacedDate <= " + dateTo.getDBQueryDate();
                else
                    whereClause = whereClause + " and  tblSalesOrder.OrderPlacedDate <= " + dateTo.getDBQueryDate();
                }
            }
        if (customerParam.getSelectedIndex() > 0)
            {
            if (whereClause == null)
                whereClause = " where\t tblCustomer.ID = " + getCustomerID((String)customerParam.getSelectedItem());
            else
                whereClause = whereClause + " and    tblCustomer.ID = " + getCustomerID((String)customerParam.getSelectedItem());
            }
        if (!salesOrderNumberFromParam.getText().equals(""))
            {
            if (!salesOrderNumberToParam.getText().equals(""))
                {
                if (whereClause == null)
                    whereClause = " where   tblSalesOrder.SalesOrderNumber between '" + escapeSql(salesOrderNumberFromParam.getText()) + "'\t\t\t\t\t     and '" + escapeSql(salesOrderNumberToParam.getText()) + "'";
                else
                    whereClause = whereClause + " and    tblSalesOrder.SalesOrderNumber between '" + escapeSql(salesOrderNumberFromParam.getText()) + "'\t\t\t\t\tand '" + escapeSql(salesOrderNumberToParam.getText()) + "'";
                }
            else
                {
                if (whereClause == null)
                    whereClause = " where   tblSalesOrder.SalesOrderNumber = '" + escapeSql(salesOrderNumberFromParam.getText()) + "'";
                else
                    whereClause = whereClause + " and    tblSalesOrder.SalesOrderNumber = '" + escapeSql(salesOrderNumberFromParam.getText()) + "'";
                }
            }
        else
            {
            if (!salesOrderNumberToParam.getText().equals(""))
                {
                if (whereClause == null)
                    whereClause = " where   tblSalesOrder.SalesOrderNumber = '" + escapeSql(salesOrderNumberToParam.getText()) + "'";
                else
                    whereClause = whereClause + " and    tblSalesOrder.SalesOrderNumber = '" + escapeSql(salesOrderNumberToParam.getText()) + "'";
                }
            }
        if (whereClause != null)
            query += whereClause;

        // Rows are written in order-number order.
        query += " order by\ttblSalesOrder.SalesOrderNumber";

        try
            {
            // This result set stays open during the loop, so the per-order sum runs on
            // db_statement2; under JDBC, re-executing a Statement closes the ResultSet it
            // currently has open.
            ResultSet resultSet = Params.db_statement.executeQuery(query);

            while (resultSet.next())
                {
                // The numeric ID is only used to select this order's items for the re-landed duty
                // sum.
                long salesOrderID = resultSet.getLong(1);
                String salesOrderNumber = resultSet.getString(2);
                String customerName = resultSet.getString(3);
                float totalOrderPrice = resultSet.getFloat(4);
                float totalOrderDuty = resultSet.getFloat(5);
                // Passing the date through LightDateField means column B holds display text rather
                // than an Excel date value.
                orderPlacedDate.setDate(resultSet.getDate(6));

                // check for re-landed duty
                float totalReLandedDuty = 0;
                // When an order has no items or only null amounts, SUM gives SQL NULL, which
                // getFloat reads as 0, so the duty is left unchanged.
                String query2 = " select SUM(ReLandedDutyAmount) from   tblSalesOrderItem where  SalesOrderID = " + salesOrderID;
                ResultSet resultSet2 = Params.db_statement2.executeQuery(query2);
                if (resultSet2.next())
                    totalReLandedDuty = resultSet2.getFloat(1);
                resultSet2.close();

                this.row = this.workSheet.createRow(rowId);
                setCell(this.row, (short)0, this.normalCenterStyle, salesOrderNumber);
                setCell(this.row, (short)1, this.normalCenterStyle, orderPlacedDate.getText());
                setCell(this.row, (short)2, this.wrapStyle, customerName);
                setCell(this.row, (short)3, this.amountStyle, totalOrderPrice);
                // Column E is the order duty plus the re-landed duty; for example, 12.50 plus 3.25
                // gives 15.75.
                setCell(this.row, (short)4, this.amountStyle, totalOrderDuty + totalReLandedDuty);
                rowId++;

                // this is where we check if we've been cancelled
                if (!this.keepRunning)
                    break;

                // update the progress display and yield briefly
                ExportBreakerSalesOrdersToExcel.this.recordCount++;
                // Because the cancel check comes first, the row written just before a cancel is
                // not counted in the progress display.
                ExportBreakerSalesOrdersToExcel.this.setProgress();
                sleep(0, 1);
                }
            resultSet.close();
            }
        catch (SQLException ex)
            {
            // Wraps SQL errors the same way as the other queries; the catch below rethrows any
            // other exception unchanged, so run shows its message.
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
            }
        catch (Exception e)
            {
            throw e;
            }

        // data field column widths
        this.workSheet.setColumnWidth(0, 3072);
        // Widths are in 1/256ths of a character: 3072 gives columns A and B about 12 characters,
        // 12800 gives C 50, and 2560 gives D and E 10.
        this.workSheet.setColumnWidth(1, 3072);
        this.workSheet.setColumnWidth(2, 51200 / 4);
        this.workSheet.setColumnWidth(3, 2560);
        this.workSheet.setColumnWidth(4, 2560);

        // set the footer
        int currentYear = Params.getCurrentDate().get(Calendar.YEAR);
        this.workSheet.getFooter().setLeft("Copyright Sample Company " + currentYear);

        // set paper type and layout
        this.workSheet.setDisplayGridlines(false);
        // The sheet prints portrait on A4, and gridlines are hidden on screen, so only the cell
        // borders from the styles show.
        this.workSheet.getPrintSetup().setLandscape(false);
        this.workSheet.getPrintSetup().setPaperSize(PrintSetup.A4_PAPERSIZE);
        }
    }
    }
