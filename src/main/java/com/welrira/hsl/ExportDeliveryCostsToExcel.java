/*
 * Builds a modal dialog that collects a date type, a date range and optional supplier, product
 * category and product filters, then exports matching purchase orders with their delivery costs to
 * an Excel workbook and opens it. The constructor loads the three lookup lists into parallel ID
 * and name vectors, then builds and shows the dialog. Pressing Start validates the dates and
 * launches a WriteFileThread, which counts matching rows, writes one sheet row per order with its
 * transport cost converted by an exchange rate, and updates the shared progress bar and label as
 * it goes. The thread and the dialog share the filter components, the record counters and a cancel
 * flag that closing the window or pressing Cancel sets.
 */
package com.welrira.hsl;

import com.welrira.textfields.AutoCompleteComboBox;
import com.welrira.textfields.LightDateField;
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
import javax.swing.JComboBox;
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

/**
 * Holds the dialog components and the lookup vectors that both the Swing event handlers and the
 * background export thread read, so the filter values used by the export are whatever the
 * components show when the thread reads them.
 */
public class ExportDeliveryCostsToExcel {
    /**
     * Entry order must match the dateType_ constants below, because the export compares the combo
     * box's selected index against those constants to choose which purchase order date column to
     * filter on.
     */
    private static final String dateTypes[] = {
        "Placed",
        "Collected",
        "Expected Delivery",
        "Delivered",
        "Landed"
    };
    /**
     * Positions in dateTypes; for example index 3, "Delivered", selects the
     * DeliveredToWarehouseDate column in both the count query and the export query.
     */
    private static final int dateType_PLACED            = 0;
    private static final int dateType_COLLECTED         = 1;
    private static final int dateType_EXPECTED_DELIVERY = 2;
    private static final int dateType_DELIVERED         = 3;
    private static final int dateType_LANDED            = 4;
    
    /**
     * Used as the dialog title, passed to Params.getReportFile to get the output file, and written
     * as the first part of the sheet's title row.
     */
    private String  reportTitle     = "Purchase Order Delivery Costs Report";
    /**
     * Set by the count query in WriteFileThread.init and used as the denominator in setProgress; a
     * count of zero stops the export before any file is created.
     */
    private int     numberOfRecords = 0;
    /**
     * Incremented once for each data row written to the sheet and used as the numerator in
     * setProgress.
     */
    private int     recordCount     = 0;
 
    private EscapeDialog        dialog;
    private JProgressBar        progressBar;
    private JLabel              progressLabel;
    /**
     * Built from dateTypes, so its first entry is selected by default and its selected index
     * always maps to one of the dateType_ constants.
     */
    private JComboBox           dateTypeParam   = new JComboBox(dateTypes);
    private JDatePicker         dateFromParam;
    private JDatePicker         dateToParam;
    /**
     * Each of the three filter boxes starts empty and is filled by the matching get method through
     * setDataList with the names vector, whose entry 0 is a blank placeholder.
     */
    private AutoCompleteComboBox supplierParam  = new AutoCompleteComboBox(new Vector());
    private AutoCompleteComboBox productCategoryParam  = new AutoCompleteComboBox(new Vector());
    private AutoCompleteComboBox productParam  = new AutoCompleteComboBox(new Vector());
    /**
     * Each ID vector runs parallel to its names vector: the ID at index i belongs to the name at
     * index i, which is how the name selected in a combo box is turned back into a database ID.
     */
    private Vector              supplierIDs           = new Vector();
    private Vector              supplierNames         = new Vector();
    private Vector              productCategoryIDs    = new Vector();
    private Vector              productCategoryNames  = new Vector();
    private Vector              productIDs            = new Vector();
    private Vector              productNames          = new Vector();
    private JButton             start   = new JButton("Start");
    private JButton             cancel  = new JButton("Cancel");
    /**
     * Assigned by createFile before the workbook is written and read afterwards by exportComplete
     * to open the finished file.
     */
    private File                exportFile      = null;
    /**
     * Stays null until Start is first pressed; the window listener checks for null before
     * cancelling, and each Start press replaces it with a new thread.
     */
    private WriteFileThread     writeFileThread = null;
        
    /**
     * The three lookups run in order inside one try block, so a database error in the suppliers
     * query skips the category and product lookups; the error is shown, and the dialog is still
     * built with whatever lists did load.
     */
    public ExportDeliveryCostsToExcel() {
       try {
            getSuppliers();
            getProductCategories();
            getProducts();
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }
        
        createDialog();
    }
    
    /**
     * Wires the window and button handlers, sizes the filter fields, lays them out beside the
     * Start and Cancel buttons, then centres the dialog on screen and shows it.
     */
    private void createDialog() {
        dialog = new EscapeDialog(Params.frame, reportTitle, true);
        dialog.addWindowListener(new WindowAdapter() {
            @Override
            public void windowOpened(WindowEvent e) {
            }
            
            // Closing the window while an export runs sets the thread's stop flag, so the row loop
            // ends after the current row instead of writing the rest of the result set.
            @Override
            public void windowClosing(WindowEvent e) {
                if (writeFileThread != null) {
                    writeFileThread.cancel();
                }
            }
            
            @Override
            public void windowClosed(WindowEvent e) {
                if (writeFileThread != null) {
                    writeFileThread.cancel();
                }
            }
        });
        
        // The date type list is not editable, so the user can only pick one of the five fixed
        // entries and the index stays within the constant range.
        dateTypeParam.setEditable(false);
        dateTypeParam.setBackground(Color.white);
        dateTypeParam.setPreferredSize(new Dimension((int)dateTypeParam.getPreferredSize().getWidth(), 20));
        
        // When the typed text leaves the month or year unset, the current month and year from
        // Params.getCurrentDate are filled in before the edit is committed; for example typing
        // only a day of 15 commits the 15th of the current month and year. Any failure in filling
        // a field is ignored, leaving that field as it was.
        dateFromParam = new JDatePicker() {
            @Override
            public void commitEdit() {
                if (!dateModel.isSet(Calendar.MONTH)) {
                    try {
                        dateModel.set(Calendar.MONTH, Params.getCurrentDate().get(Calendar.MONTH));
                    } catch (Exception ex) { }
                }
                if (!dateModel.isSet(Calendar.YEAR)) {
                    try {
                        dateModel.set(Calendar.YEAR, Params.getCurrentDate().get(Calendar.YEAR));
                    } catch (Exception ex) { }
                }
                
                super.commitEdit();
            }
        };
        dateFromParam.setPreferredSize(new Dimension(110, 20));
        dateFromParam.setEditable(true);
        // Starting with no date means checkMand rejects a Start press until the user enters one.
        dateFromParam.setSelectedDate(null);
        
        // Same completion of missing month and year as the from-date picker, applied to the end of
        // the range.
        dateToParam = new JDatePicker() {
            @Override
            public void commitEdit() {
                if (!dateModel.isSet(Calendar.MONTH)) {
                    try {
                        dateModel.set(Calendar.MONTH, Params.getCurrentDate().get(Calendar.MONTH));
                    } catch (Exception ex) { }
                }
                if (!dateModel.isSet(Calendar.YEAR)) {
                    try {
                        dateModel.set(Calendar.YEAR, Params.getCurrentDate().get(Calendar.YEAR));
                    } catch (Exception ex) { }
                }
                
                super.commitEdit();
            }
        };
        dateToParam.setPreferredSize(new Dimension(110, 20));
        dateToParam.setEditable(true);
        dateToParam.setSelectedDate(null);
        
        supplierParam.setEditable(true);
        supplierParam.setBackground(Color.white);
        supplierParam.setStrict(true);
        
        productCategoryParam.setEditable(true);
        productCategoryParam.setBackground(Color.white);
        productCategoryParam.setStrict(true);
        
        productParam.setEditable(true);
        productParam.setBackground(Color.white);
        productParam.setStrict(true);
        
        // The range 0 to 100 matches the whole-number percentage that setProgress computes.
        progressBar = new JProgressBar(JProgressBar.HORIZONTAL, 0, 100);
        progressBar.setPreferredSize(new Dimension(800, 25));
        progressBar.setStringPainted(true);
            
        progressLabel = new JLabel(" ");
        progressLabel.setFont(progressLabel.getFont().deriveFont(Font.PLAIN));
        progressLabel.setForeground(Color.black);
        
        // Validation runs before the buttons change, so a missing date leaves Start enabled and
        // Cancel disabled and shows the message from checkMand instead of starting a thread.
        start.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent ae) {
                try {
                    ExportDeliveryCostsToExcel.this.checkMand();
                    
                    start.setEnabled(false);
                    cancel.setEnabled(true);
                    
                    // A new thread object is created on every Start press, so cancelling one
                    // export and starting again does not reuse the old stop flag.
                    writeFileThread = new WriteFileThread();
                    writeFileThread.start();
                } catch (Exception ex) {
                    start.setEnabled(true);
                    cancel.setEnabled(false);
                    JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                }
            }
        });
        
        // Cancel is only enabled once Start has created a thread, which keeps its handler from
        // dereferencing a null writeFileThread on a fresh dialog.
        cancel.setEnabled(false);
        cancel.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent ae) {
                writeFileThread.cancel();
            }
        });
        
        JPanel dateTypePanel = new JPanel();
        dateTypePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        dateTypePanel.add(dateTypeParam);
        dateTypePanel.add(new JLabel(" from: "));
        
        JPanel datePanel = new JPanel();
        datePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
        datePanel.add(dateFromParam);
        datePanel.add(new JLabel("  To: "));
        datePanel.add(dateToParam);
        
        JPanel supplierPanel = new JPanel();
        supplierPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
        supplierPanel.add(supplierParam);
        
        JPanel productTypePanel = new JPanel();
        productTypePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
        productTypePanel.add(productCategoryParam);
        
        JPanel productPanel = new JPanel();
        productPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
        productPanel.add(productParam);
        
        // The labels and the fields each use a four-row grid with the same vertical gap, so each
        // label lines up with the field panel at the same row index in fieldsPanel.
        JPanel labelsPanel = new JPanel();
        labelsPanel.setLayout(new GridLayout(4, 0, 0, 3));
        labelsPanel.add(dateTypePanel);
        labelsPanel.add(new JLabel("Supplier: "));
        labelsPanel.add(new JLabel("Product category: "));
        labelsPanel.add(new JLabel("Product: "));
        
        JPanel fieldsPanel = new JPanel();
        fieldsPanel.setLayout(new GridLayout(4, 0, 0, 3));
        fieldsPanel.add(datePanel);
        fieldsPanel.add(supplierPanel);
        fieldsPanel.add(productTypePanel);
        fieldsPanel.add(productPanel);
        
        JPanel paramPanel = new JPanel();
        paramPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        paramPanel.add(labelsPanel);
        paramPanel.add(fieldsPanel);
        
        JPanel progressPanel = new JPanel();
        progressPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 5));
        progressPanel.add(progressBar);
        
        JPanel labelPanel = new JPanel();
        labelPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        labelPanel.add(progressLabel);
        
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
        detailBox.setBorder(new EmptyBorder(5, 5, 0, 5));
        
        // The two buttons stack vertically on the east side of the dialog, with the top and bottom
        // border padding pushing them down beside the filter rows.
        JPanel controlPanel = new JPanel();
        controlPanel.setLayout(new GridLayout(2, 0, 0, 10));
        controlPanel.add(start);
        controlPanel.add(cancel);
        controlPanel.setBorder(new EmptyBorder(85, 0, 35, 5));
        
        dialog.getContentPane().add(detailBox, BorderLayout.CENTER);
        dialog.getContentPane().add(controlPanel, BorderLayout.EAST);
        // Packing first gives the dialog its preferred size, which the following lines clamp to
        // the screen and use to compute the centred position.
        dialog.pack();
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension dialogSize = dialog.getSize();
        // A dialog taller than the screen is cut to half the screen height, and one wider than the
        // screen is cut to the full width; only the local Dimension changes, and it is used for
        // positioning.
        if (dialogSize.height > screenSize.height) {
            dialogSize.height = screenSize.height/2;
        }
        if (dialogSize.width > screenSize.width) {
            dialogSize.width = screenSize.width;
        }
        // Centres the dialog: on a 1920 by 1080 screen a 1000 by 300 dialog is placed at x 460 and
        // y 390.
        dialog.setLocation((screenSize.width-dialogSize.width)/2, (screenSize.height-dialogSize.height)/2);
        dialog.setVisible(true);
    }
    
    /**
     * Rebuilds the supplier lookup from the database, clearing both vectors first so a repeated
     * call does not append duplicates.
     */
    private void getSuppliers() throws Exception {
        supplierIDs.removeAllElements();
        supplierNames.removeAllElements();
        
        // Index 0 holds a blank name with ID 0, which is why the filters treat a selected index
        // above 0 as a real supplier choice.
        supplierIDs.addElement(new Integer(0));
        supplierNames.addElement("");
        
        // Only suppliers with SupplierType 1 and Inactive 'F' are listed, sorted by name so the
        // combo box shows them alphabetically.
        String query =  " select ID,"                   +
                        "\t Name"                        +
                        " from"                         +
                        "\t tblSupplier"                 +
                        " where "                       +
                        " SupplierType = 1 and"         +
                        "    Inactive = 'F'"             +
                        " order by Name";
        
        try {
            ResultSet resultSet = Params.db_statement.executeQuery(query);

            while (resultSet.next()) {
                int supplierID      = resultSet.getInt(1);
                String supplierName = resultSet.getString(2);
                // Names are trimmed so the values matched later in getSupplierID compare equal to
                // the text shown in the combo box.
                if (supplierName != null) supplierName = supplierName.trim();
                                
                supplierIDs.addElement(new Integer(supplierID));
                supplierNames.addElement(supplierName);
            }
            resultSet.close();
        } catch(SQLException ex) {
            // Database errors are rethrown as a plain Exception whose message carries the SQL
            // state and vendor error code, which the constructor shows in an error dialog.
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
        }
                
        // The names vector itself is handed to the combo box after it has been filled, with a
        // fixed 300-pixel width.
        supplierParam.setDataList(supplierNames);
        supplierParam.setPreferredSize(new Dimension(300, 20));
    }
    
    /**
     * Scans the names in order and returns the ID at the first equal entry, so a duplicate name
     * maps to the first supplier with that name; an unmatched name returns 0, the ID of the blank
     * placeholder.
     */
    private int getSupplierID(String supplierName) {
        int supplierID = 0;
        
        for (int i=0; i<supplierNames.size(); i++) {
            if (supplierName.equals(supplierNames.elementAt(i))) {
                supplierID = ((Integer)supplierIDs.elementAt(i)).intValue();
                break;
            }
        }
        
        return supplierID;
    }
    
    /**
     * Uses indexOf, which compares with equals and returns the first match, then reads the ID at
     * the same position from the parallel productIDs vector.
     */
    private int getProductID(String productName) {
        Integer productID = null;
        
        int i = productNames.indexOf(productName);
        if (i >= 0) {
            productID = (Integer)productIDs.elementAt(i);
        }
        
        return productID;
    }
    
    /**
     * Same pattern as getSuppliers: a blank placeholder with ID 0 first, then every product sorted
     * by description, trimmed, and handed to the product combo box at 600 pixels wide.
     */
    private void getProducts() throws Exception {
        productIDs.removeAllElements();
        productNames.removeAllElements();
        
        productIDs.addElement(new Integer(0));
        productNames.addElement("");
        
        String query =  " select ID,"                   +
                        "\t Description"                 +
                        " from"                         +
                        "\t tblProduct"                  +
                        " order by Description";
        
        try {
            ResultSet resultSet = Params.db_statement.executeQuery(query);

            while (resultSet.next()) {
                int productID           = resultSet.getInt(1);
                String productDescription = resultSet.getString(2);
                if (productDescription != null) productDescription = productDescription.trim();
                                
                productIDs.addElement(new Integer(productID));
                productNames.addElement(productDescription);
            }
            resultSet.close();
        } catch(SQLException ex) {
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
        }
                
        productParam.setDataList(productNames);
        productParam.setPreferredSize(new Dimension(600, 20));
    }
    
    /**
     * Same lookup as getProductID, applied to the category vectors.
     */
    private int getProductCategoryID(String productCategoryName) {
        Integer productCategoryID = null;
        
        int i = productCategoryNames.indexOf(productCategoryName);
        if (i >= 0) {
            productCategoryID = (Integer)productCategoryIDs.elementAt(i);
        }
        
        return productCategoryID;
    }
    
    /**
     * Loads every product category sorted by name behind the blank placeholder, with no filter on
     * the rows, and gives the combo box a 200-pixel width.
     */
    private void getProductCategories() throws Exception {
        productCategoryIDs.removeAllElements();
        productCategoryNames.removeAllElements();
        
        productCategoryIDs.addElement(new Integer(0));
        productCategoryNames.addElement("");
        
        String query =  " select ID,"                   +
                        "\t Name"                        +
                        " from"                         +
                        "\t tblProductCategory"          +
                        " order by Name";
        
        try {
            ResultSet resultSet = Params.db_statement.executeQuery(query);

            while (resultSet.next()) {
                int productCategoryID           = resultSet.getInt(1);
                String productCategoryName = resultSet.getString(2);
                if (productCategoryName != null) productCategoryName = productCategoryName.trim();
                                
                productCategoryIDs.addElement(new Integer(productCategoryID));
                productCategoryNames.addElement(productCategoryName);
            }
            resultSet.close();
        } catch(SQLException ex) {
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
        }
                
        productCategoryParam.setDataList(productCategoryNames);
        productCategoryParam.setPreferredSize(new Dimension(200, 20));
    }
    
    /**
     * Only the two dates are mandatory; the supplier, category and product filters may be left
     * blank. The empty field gets focus before the exception is thrown so the user lands on it
     * when the message closes.
     */
    private void checkMand() throws Exception {
        if (dateFromParam.getSelectedDate() == null) {
            dateFromParam.requestFocus();
            throw new Exception("Enter a from date");
        }
        
        if (dateToParam.getSelectedDate() == null) {
            dateToParam.requestFocus();
            throw new Exception("Enter a to date");
        }
    }
    
    /**
     * Computes a rounded whole percentage; for example 37 records out of 150 gives 0.2467 times
     * 100, which is 24.67 and rounds to 25, shown as "25%".
     */
    private void setProgress() {
        Double progressPct = new Double(Math.round(((double)recordCount / (double)numberOfRecords) * 100));
        int progress = progressPct.intValue();
        progressBar.setValue(progress);
        progressBar.setString(progress + "%");
        
        // NumberFormat uses the default locale, so large counts are grouped, for example 1234
        // shown as "1,234" in an English locale.
        NumberFormat numberFormat = NumberFormat.getInstance();
        progressLabel.setText("    " + numberFormat.format(recordCount) + " records exported [out of " + numberFormat.format(numberOfRecords) + "]");
    }
    
    /**
     * Opens the written workbook with the desktop's associated application; a failure here only
     * shows an error, since the file has already been saved.
     */
    private void exportComplete() {
        try {
            Desktop.open(exportFile);
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }
    }
    
    /**
     * Posts the error dialog to the event dispatch thread through invokeLater, so the export
     * thread can report a failure without building Swing dialogs itself.
     */
    public void threadException(final String exceptionMessage, final String exceptionTitle) {
        EventQueue.invokeLater(new Runnable() {
            @Override
            public void run() {
                JOptionPane.showMessageDialog(Params.frame, exceptionMessage, exceptionTitle, JOptionPane.ERROR_MESSAGE);
            }
        });
    }
    
    /**
     * Runs the export off the event thread: init counts the matching records and throws if there
     * are none, then createFile writes the rows, saves the workbook and opens it unless cancelled.
     */
    class WriteFileThread extends Thread {
        /**
         * Cleared by cancel; the row loop checks it after each written row, and createFile checks
         * it again before opening the saved file.
         */
        private boolean             keepRunning = true;
        
        /**
         * The workbook, sheet and current row are created by createFile and reused by the setCell
         * helpers and setCellStyles.
         */
        private XSSFWorkbook              workBook = null;
        private XSSFSheet                 workSheet = null;
        private XSSFRow                   row = null;
        
        /**
         * The fonts must exist before setCellStyles runs, because each style takes one of them.
         */
        private XSSFFont                  titleFont = null;
        private XSSFFont                  normalFont = null;
        private XSSFFont                  boldFont = null;
        
        /**
         * Every style is built once per workbook by setCellStyles and then shared by all the cells
         * that use it.
         */
        private XSSFCellStyle             titleStyle = null;
        private XSSFCellStyle             titleCenterStyle = null;
        private XSSFCellStyle             normalStyle = null;
        private XSSFCellStyle             normalCenterStyle = null;
        private XSSFCellStyle             normalRightStyle = null;
        private XSSFCellStyle             boldRightStyle = null;
        private XSSFCellStyle             wrapStyle = null;
        private XSSFCellStyle             amountStyle = null;
        private XSSFCellStyle             numberStyle = null;
        private XSSFCellStyle             boldAmountStyle = null;
        private XSSFCellStyle             percentStyle = null;
        
        /**
         * On success the dialog is disposed, which also ends the dialog. On any failure, including
         * the "No matching records found" exception from init, Start is re-enabled and Cancel
         * disabled so the user can change the filters and retry.
         */
        @Override
        public void run() {
            try {
                init();
                createFile();
                
                dialog.dispose();
            } catch (Exception e) {
                start.setEnabled(true);
                cancel.setEnabled(false);
                
                threadException(e.getMessage(), "Error");
            }
        }
        
        /**
         * Only sets the flag; the export stops when the loop next reads it, not immediately.
         */
        public void cancel() {
            keepRunning = false;            
        }
        
        /**
         * Writes the text as a rich text string and applies the given style; the row and column
         * must refer to this sheet's current row.
         */
        private XSSFCell setCell(XSSFRow row, short column, XSSFCellStyle style, String value) {
            XSSFCell cell = row.createCell(column);
            cell.setCellValue(new XSSFRichTextString(value));
            cell.setCellStyle(style);

            return cell;
        }

        /**
         * Stores a numeric cell; an int argument such as the case count also resolves to this
         * overload through widening to float.
         */
        private XSSFCell setCell(XSSFRow row, short column, XSSFCellStyle style, float value) {
            XSSFCell cell = row.createCell(column);
            cell.setCellValue(value);
            cell.setCellStyle(style);

            return cell;
        }

        /**
         * Stores a boolean cell with the given style.
         */
        private XSSFCell setCell(XSSFRow row, short column, XSSFCellStyle style, boolean value) {
            XSSFCell cell = row.createCell(column);
            cell.setCellValue(value);
            cell.setCellStyle(style);

            return cell;
        }
        
        /**
         * Stores a formula instead of a value, keeping the same style handling as the value
         * setters.
         */
        private XSSFCell setCellFormula(XSSFRow row, short column, XSSFCellStyle style, String formula) {
            XSSFCell cell = row.createCell(column);
            cell.setCellFormula(formula);
            cell.setCellStyle(style);

            return cell;
        }
        
        /**
         * Every style has thin borders on all four sides, so the table prints as a fully ruled
         * grid; only the font, alignment, wrapping and number format differ.
         */
        private void setCellStyles(String amountFormat) {
            // Both data format objects belong to the same workbook, so each getFormat call looks
            // up or registers its pattern in that workbook's format table.
            XSSFDataFormat amntFormat = workBook.createDataFormat();
            XSSFDataFormat pctFormat = workBook.createDataFormat();
            
            // Title styles use the bold title font and wrap their text, so the long merged heading
            // can span lines.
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
            
            // Wrapping style for long text, otherwise matching the normal style.
            wrapStyle = workBook.createCellStyle();
            wrapStyle.setFont(normalFont);
            wrapStyle.setWrapText(true);
            wrapStyle.setBorderTop(CellStyle.BORDER_THIN);
            wrapStyle.setBorderBottom(CellStyle.BORDER_THIN);
            wrapStyle.setBorderLeft(CellStyle.BORDER_THIN);
            wrapStyle.setBorderRight(CellStyle.BORDER_THIN);
            wrapStyle.setVerticalAlignment(CellStyle.VERTICAL_TOP);
            
            // The pattern passed in, "#,##0.00" from createFile, shows 1234.5 as 1,234.50.
            amountStyle = workBook.createCellStyle();
            amountStyle.setFont(normalFont);
            amountStyle.setDataFormat(amntFormat.getFormat(amountFormat));
            amountStyle.setBorderTop(CellStyle.BORDER_THIN);
            amountStyle.setBorderBottom(CellStyle.BORDER_THIN);
            amountStyle.setBorderLeft(CellStyle.BORDER_THIN);
            amountStyle.setBorderRight(CellStyle.BORDER_THIN);
            amountStyle.setVerticalAlignment(CellStyle.VERTICAL_TOP);
            
            // Same number pattern as amountStyle but bold, used for the total cost cell.
            boldAmountStyle = workBook.createCellStyle();
            boldAmountStyle.setFont(boldFont);
            boldAmountStyle.setDataFormat(amntFormat.getFormat(amountFormat));
            boldAmountStyle.setBorderTop(CellStyle.BORDER_THIN);
            boldAmountStyle.setBorderBottom(CellStyle.BORDER_THIN);
            boldAmountStyle.setBorderLeft(CellStyle.BORDER_THIN);
            boldAmountStyle.setBorderRight(CellStyle.BORDER_THIN);
            boldAmountStyle.setVerticalAlignment(CellStyle.VERTICAL_TOP);
            
            // Groups thousands with no decimals, so 12345 shows as 12,345.
            numberStyle = workBook.createCellStyle();
            numberStyle.setFont(normalFont);
            numberStyle.setDataFormat(amntFormat.getFormat("#,##0"));
            numberStyle.setBorderTop(CellStyle.BORDER_THIN);
            numberStyle.setBorderBottom(CellStyle.BORDER_THIN);
            numberStyle.setBorderLeft(CellStyle.BORDER_THIN);
            numberStyle.setBorderRight(CellStyle.BORDER_THIN);
            numberStyle.setVerticalAlignment(CellStyle.VERTICAL_TOP);
            
            // The "0%" pattern multiplies by 100 for display, so a stored 0.25 shows as 25%.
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
         * Builds the same joins and filters as the export query and runs a count of them, so
         * numberOfRecords reflects the chosen dates and filters before any file is created.
         */
        private void init() throws Exception {
            // LightDateField converts each picker date into the text that getDBQueryDate inserts
            // into the query, using the formats held in Params.
            LightDateField dateFrom = new LightDateField();
            dateFrom.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
            dateFrom.setDate(dateFromParam.getSelectedDate());
            LightDateField dateTo = new LightDateField();
            dateTo.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
            dateTo.setDate(dateToParam.getSelectedDate());
            
            // Left joins keep purchase orders that have no supplier, warehouse, shipping company,
            // currency or items; the count runs over the joined rows before any grouping.
            String countQuery = " select count(*)"  +
                                " from "            +
                                "  (((((tblPurchaseOrder left join tblSupplier on"                 +
                                "     tblSupplier.ID = tblPurchaseOrder.SupplierID) left join tblWarehouse on"  +
                                "     tblWarehouse.ID = tblPurchaseOrder.WarehouseID) left join tblShippingCompany on"  +
                                "     tblShippingCompany.ID = tblPurchaseOrder.ShippingCompanyID) left join tblCurrency as ShippingCompanyCurrency on"  +
                                "     ShippingCompanyCurrency.ID = tblShippingCompany.CurrencyID) left join tblPurchaseOrderItem on"  +
                                "     tblPurchaseOrderItem.PurchaseOrderID = tblPurchaseOrder.ID) left join tblProduct on" +
                                "     tblProduct.ID = tblPurchaseOrderItem.ProductID";
            
            // Exactly one branch adds the where clause, because the selected index is always one
            // of the five constants; that clause must come first since every later filter starts
            // with "and". For example choosing "Landed" with 1 and 31 March filters
            // LandedAtWarehouseDate between those two dates, both ends included.
            if (dateTypeParam.getSelectedIndex() == dateType_PLACED) {
                countQuery += " where " +
                                " tblPurchaseOrder.PlacedWithSupplierDate between " + dateFrom.getDBQueryDate() + "\t\t\t\t\t\t and " + dateTo.getDBQueryDate();
            } else if (dateTypeParam.getSelectedIndex() == dateType_COLLECTED) {
                countQuery += " where " +
                                " tblPurchaseOrder.CollectedByShippingCoDate between " + dateFrom.getDBQueryDate() + "                                                   and " + dateTo.getDBQueryDate();
            } else if (dateTypeParam.getSelectedIndex() == dateType_EXPECTED_DELIVERY) {
                countQuery += " where " +
                                " tblPurchaseOrder.ExpectedDeliveryDate between " + dateFrom.getDBQueryDate() + "                                              and " + dateTo.getDBQueryDate();
            } else if (dateTypeParam.getSelectedIndex() == dateType_DELIVERED) {
                countQuery += " where " +
                                " tblPurchaseOrder.DeliveredToWarehouseDate between " + dateFrom.getDBQueryDate() + "                                                  and " + dateTo.getDBQueryDate();
            } else if (dateTypeParam.getSelectedIndex() == dateType_LANDED) {
                countQuery += " where " +
                                " tblPurchaseOrder.LandedAtWarehouseDate between " + dateFrom.getDBQueryDate() + "                                               and " + dateTo.getDBQueryDate();
            }
            
            // An index above 0 means a real entry rather than the blank placeholder; the selected
            // name is mapped back to its ID through the parallel vectors.
            if (supplierParam.getSelectedIndex() > 0)  {
                countQuery += " and tblPurchaseOrder.SupplierID = " + getSupplierID((String)supplierParam.getSelectedItem());
            }
            // The category and product filters test the joined tblProduct row, so only orders with
            // at least one item of that category or product match.
            if (productCategoryParam.getSelectedIndex() > 0)  {
                countQuery += " and tblProduct.ProductCategoryID = " + getProductCategoryID((String)productCategoryParam.getSelectedItem());
            }
            if (productParam.getSelectedIndex() > 0)  {
                countQuery += " and tblProduct.ID = " + getProductID((String)productParam.getSelectedItem());
            }
            
            try {
                ResultSet resultSet = Params.db_statement.executeQuery(countQuery);

                // A count query returns one row; if none came back numberOfRecords keeps its
                // earlier value.
                if (resultSet.next()) {
                    numberOfRecords = resultSet.getInt(1);
                }

                resultSet.close();
            } catch(SQLException ex) {
                throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
            }
            
            // Throwing here stops run before createFile, so no file is created or opened when
            // nothing matches.
            if (numberOfRecords == 0) {
                throw new Exception("No matching records found");
            }
        }
        
        /**
         * Creates the workbook, writes the title and header rows, one row per matching purchase
         * order with its converted and possibly prorated transport cost, then a total row, sets
         * the page layout, saves to exportFile and opens it unless cancelled.
         */
        private void createFile() throws Exception {
            int rowId = 0;
            
            // The output file comes from Params.getReportFile using the report title.
            exportFile = Params.getReportFile(reportTitle);
            
            workBook = new XSSFWorkbook();
            workSheet = workBook.createSheet();
            
            // Three 8-point fonts of the same family are created: bold for titles, plain for data
            // and bold for totals.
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
            
            // A two-decimal pattern with thousands grouping, used for the cost column and its
            // total.
            String amountFormat = "#,##0.00";

            setCellStyles(amountFormat);

            // Row 0 holds the report title and the chosen date range as the pickers display them.
            row = workSheet.createRow(rowId);

            // Merges columns 0 to 8 of the title row so the heading spans the nine table columns.
            workSheet.addMergedRegion(new CellRangeAddress(rowId, rowId, 0, 8));

            setCell(row, (short)0, titleStyle, reportTitle + 
                                    " From " + dateFromParam.getText() + 
                                    " To " + dateToParam.getText());
            // Blank cells with the title style fill the rest of the merged area so the thin
            // borders are drawn across all nine columns.
            setCell(row, (short)1, titleStyle, "");
            setCell(row, (short)2, titleStyle, "");
            setCell(row, (short)3, titleStyle, "");
            setCell(row, (short)4, titleStyle, "");
            setCell(row, (short)5, titleStyle, "");
            setCell(row, (short)6, titleStyle, "");
            setCell(row, (short)7, titleStyle, "");
            setCell(row, (short)8, titleStyle, "");
            // Two increments leave row 1 empty as a gap between the title and the column headings
            // on row 2.
            rowId++;
            rowId++;
            
            // The nine headings match the nine columns each data row writes, in the same order.
            row = workSheet.createRow(rowId);

            setCell(row, (short)0, titleCenterStyle, "Number");
            setCell(row, (short)1, titleCenterStyle, "Placed");
            setCell(row, (short)2, titleCenterStyle, "Supplier");
            setCell(row, (short)3, titleCenterStyle, "Warehouse");
            setCell(row, (short)4, titleCenterStyle, "Shipping Company");
            setCell(row, (short)5, titleCenterStyle, "Delivered");
            setCell(row, (short)6, titleCenterStyle, "Cases");
            setCell(row, (short)7, titleCenterStyle, "Delivery \u00a3");
            setCell(row, (short)8, titleCenterStyle, "Transport Invoice");
            rowId++;
            
            // Rebuilt here because init's date fields are local to init; the query below needs the
            // same database date text.
            LightDateField dateFrom = new LightDateField();
            dateFrom.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
            dateFrom.setDate(dateFromParam.getSelectedDate());
            LightDateField dateTo = new LightDateField();
            dateTo.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
            dateTo.setDate(dateToParam.getSelectedDate());
            // These two fields are reused for every row, each reset from the current result row
            // before use.
            LightDateField orderPlacedDate = new LightDateField();
            LightDateField deliveredDate = new LightDateField();
            orderPlacedDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
            deliveredDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
            // Sums the final per-row cost after conversion and any proration, and is written in
            // the total row.
            float totalTransportCost = (float)0;
            
            // Returns one row per purchase order with its fixed fields and the sum of CasesOrdered
            // over the joined items; an order with no items gives a null sum, which getInt reads
            // as 0.
            String query =   " select tblPurchaseOrder.ID,"                                                 + 
                             "\t     tblPurchaseOrder.PurchaseOrderNumber,"                                 + 
                             "\t     tblPurchaseOrder.PlacedWithSupplierDate,"                              + 
                             "\t     tblSupplier.Name,"                                                     + 
                             "\t     tblWarehouse.Name,"                                                    + 
                             "\t     tblShippingCompany.Name,"                                              + 
                             "        tblShippingCompany.CurrencyID,"                                       + 
                             "        ShippingCompanyCurrency.Name,"                                        + 
                             "\t     tblPurchaseOrder.DeliveredToWarehouseDate,"                            + 
                             "\t     tblPurchaseOrder.ShippingCoCurrencyExchangeRate,"                      + 
                             "\t     tblPurchaseOrder.TransportCost,"                                       +
                             "        tblPurchaseOrder.TransportInvoiceNumber,"                             + 
                             "\t     sum(tblPurchaseOrderItem.CasesOrdered)"                                + 
                             " from "                                                                       + 
                             "  (((((tblPurchaseOrder left join tblSupplier on"                             + 
                             "     tblSupplier.ID = tblPurchaseOrder.SupplierID) left join tblWarehouse on" + 
                             "     tblWarehouse.ID = tblPurchaseOrder.WarehouseID) left join tblShippingCompany on" + 
                             "     tblShippingCompany.ID = tblPurchaseOrder.ShippingCompanyID) left join tblCurrency as ShippingCompanyCurrency on" + 
                             "     ShippingCompanyCurrency.ID = tblShippingCompany.CurrencyID) left join tblPurchaseOrderItem on" + 
                             "     tblPurchaseOrderItem.PurchaseOrderID = tblPurchaseOrder.ID) left join tblProduct on" +
                             "     tblProduct.ID = tblPurchaseOrderItem.ProductID";                       

            // Same date column choice as in init; the where clause has to be appended before the
            // "and" filters below.
            if (dateTypeParam.getSelectedIndex() == dateType_PLACED) {
                query += " where "   + 
                            " tblPurchaseOrder.PlacedWithSupplierDate between " + dateFrom.getDBQueryDate() + "\t\t\t\t\t\t     and " + dateTo.getDBQueryDate();
            } else if (dateTypeParam.getSelectedIndex() == dateType_COLLECTED) {
                query += " where "   + 
                            " tblPurchaseOrder.CollectedByShippingCoDate between " + dateFrom.getDBQueryDate() + "                                                   and " + dateTo.getDBQueryDate();
            } else if (dateTypeParam.getSelectedIndex() == dateType_EXPECTED_DELIVERY) {
                query += " where "   + 
                            " tblPurchaseOrder.ExpectedDeliveryDate between " + dateFrom.getDBQueryDate() + "                                              and " + dateTo.getDBQueryDate();
            } else if (dateTypeParam.getSelectedIndex() == dateType_DELIVERED) {
                query += " where "   + 
                            " tblPurchaseOrder.DeliveredToWarehouseDate between " + dateFrom.getDBQueryDate() + "                                                  and " + dateTo.getDBQueryDate();
            } else if (dateTypeParam.getSelectedIndex() == dateType_LANDED) {
                query += " where "   + 
                            " tblPurchaseOrder.LandedAtWarehouseDate between " + dateFrom.getDBQueryDate() + "                                               and " + dateTo.getDBQueryDate();
            }

            if (supplierParam.getSelectedIndex() > 0)  {
                query += " and tblPurchaseOrder.SupplierID = " + getSupplierID((String)supplierParam.getSelectedItem());
            }
            if (productCategoryParam.getSelectedIndex() > 0)  {
                query += " and tblProduct.ProductCategoryID = " + getProductCategoryID((String)productCategoryParam.getSelectedItem());
            }
            if (productParam.getSelectedIndex() > 0)  {
                query += " and tblProduct.ID = " + getProductID((String)productParam.getSelectedItem());
            }
            
            // Groups by every non-aggregated column in the select list so each purchase order
            // forms one row, and orders by order number first.
            query += " group by "                                                                           + 
                     " tblPurchaseOrder.ID,"                                                                + 
                     "\t\ttblPurchaseOrder.PurchaseOrderNumber,"                                            + 
                     "\t\ttblPurchaseOrder.PlacedWithSupplierDate,"                                         + 
                     "\t\ttblSupplier.Name,"                                                                + 
                     "\t\ttblWarehouse.Name,"                                                               + 
                     "\t\ttblShippingCompany.Name,"                                                         + 
                     "           tblShippingCompany.CurrencyID,"                                             + 
                     "           ShippingCompanyCurrency.Name,"                                              + 
                     "\t\ttblPurchaseOrder.DeliveredToWarehouseDate,"                                       + 
                     "\t        tblPurchaseOrder.ShippingCoCurrencyExchangeRate,"                           + 
                     "\t\ttblPurchaseOrder.TransportCost,"                                                  +
                     "           tblPurchaseOrder.TransportInvoiceNumber"                                    +
                     " order by"                                                                            + 
                     "\ttblPurchaseOrder.PurchaseOrderNumber,"                                             + 
                     "\t\ttblPurchaseOrder.PlacedWithSupplierDate,"                                         + 
                     "\t        tblSupplier.Name,"                                                          + 
                     "\t        tblWarehouse.Name,"                                                         + 
                     "\t        tblShippingCompany.Name";    
            
            try {
                ResultSet resultSet = Params.db_statement.executeQuery(query);
                
                // Each pass reads one purchase order, converts and optionally prorates its
                // transport cost, writes one sheet row and updates the progress display.
                while (resultSet.next() ) {
                    long purchaseOrderID               = resultSet.getLong(1);
                    String purchaseOrderNumber              = resultSet.getString(2);
                    // getDate returns null for a missing date, which then sets an empty date in
                    // the field.
                    orderPlacedDate.setDate(resultSet.getDate(3));
                    String supplierName               = resultSet.getString(4);
                    String warehouseName                = resultSet.getString(5);
                    String shippingCompanyName                = resultSet.getString(6);
                    int shippingCompanyCurrencyID    = resultSet.getInt(7);
                    String shippingCompanyCurrency            = resultSet.getString(8);
                    deliveredDate.setDate(resultSet.getDate(9));
                    // getFloat returns 0 for a null rate, which sends the row down the exchange
                    // rate table lookup below.
                    float shippingCoExchangeRate = resultSet.getFloat(10);
                    float transportCost              = resultSet.getFloat(11);
                    String transportInvoiceNumber            = resultSet.getString(12);
                    // The order's total cases across all its items, from the sum in the grouped
                    // query.
                    int totalCasesOrdered                 = resultSet.getInt(13);
                    if (purchaseOrderNumber != null) purchaseOrderNumber = purchaseOrderNumber.trim();
                    if (supplierName != null) supplierName = supplierName.trim();
                    if (warehouseName != null) warehouseName = warehouseName.trim();
                    if (shippingCompanyName != null) shippingCompanyName = shippingCompanyName.trim();
                    if (shippingCompanyCurrency != null) shippingCompanyCurrency = shippingCompanyCurrency.trim();
                    // A missing invoice number is written as an empty cell rather than passing
                    // null to setCell.
                    if (transportInvoiceNumber != null) {
                        transportInvoiceNumber = transportInvoiceNumber.trim();
                    } else {
                        transportInvoiceNumber = "";
                    }
                    
                    // An order counts as delivered when its delivered-to-warehouse date gives
                    // non-empty text, whichever date type was used for filtering.
                    String delivered = "No";
                    if (!deliveredDate.getText().equals("")) {
                        delivered = "Yes";
                    }

                    // A rate stored on the order takes priority: a cost of 120.00 with a rate of
                    // 1.25 becomes 150.00 after rounding to two places.
                    if (shippingCoExchangeRate != 0) {
                        transportCost = (float)Params.round(transportCost * shippingCoExchangeRate, 2);
                    } else {
                        /* Get shipping company currency's exchange rate */
                        String query2 =  " select ExchangeRate"                         +
                                         " from"                                        +
                                         "   tblExchangeRate"                           +
                                         " where "                                      +
                                         " CurrencyID = " + shippingCompanyCurrencyID +
                                         " and    EffectiveDate <= " + orderPlacedDate.getDBQueryDate() +
                                         " order by EffectiveDate desc";

                        // A second statement is used because the outer result set is still open on
                        // the first one. Ordering by EffectiveDate descending with the placed date
                        // as upper bound makes the first row the latest rate in force when the
                        // order was placed.
                        ResultSet resultSet2 = Params.db_statement2.executeQuery(query2);

                        // When no rate exists for that currency on or before the placed date, the
                        // cost is left unconverted.
                        if (resultSet2.next()) {
                            float exchangeRate = resultSet2.getFloat(1);
                            
                            /* Convert to sterling */
                            transportCost = (float)Params.round(transportCost * exchangeRate, 2);
                        }
                        
                        resultSet2.close();
                    }
                    
                    /* If a product category or product is selected then adjust the transport cost depending on the number of cases of that category or product */
                    if (productCategoryParam.getSelectedIndex() > 0 || productParam.getSelectedIndex() > 0)  {
                        // Sums the cases of the selected category or product on this one order,
                        // using the same filter IDs as the main query.
                        String query2 =  " select sum(tblPurchaseOrderItem.CasesOrdered)"                                               +
                                         " from"                                                                                        +
                                         "   tblPurchaseOrderItem left join tblProduct on"                                              +
                                         "     tblProduct.ID = tblPurchaseOrderItem.ProductID"                                          +
                                         " where "                                                                                      +
                                         " tblPurchaseOrderItem.PurchaseOrderID = " + purchaseOrderID;
                        
                        if (productCategoryParam.getSelectedIndex() > 0) {
                            query2 += " and    tblProduct.ProductCategoryID = " + getProductCategoryID((String)productCategoryParam.getSelectedItem());
                        }
                        if (productParam.getSelectedIndex() > 0) {
                            query2 += " and    tblProduct.ID = " + getProductID((String)productParam.getSelectedItem());
                        }
                        
                        ResultSet resultSet2 = Params.db_statement2.executeQuery(query2);
                        
                        // A sum over no rows comes back as null, which getInt reads as 0.
                        if (resultSet2.next()) {
                            int casesOrdered = resultSet2.getInt(1);
                            
                            /* Factor it by the number of cases of that category/product on the order / total cases on the order */
                            transportCost *= (float)casesOrdered / totalCasesOrdered;
                            // Example: a cost of 150.00 on an order of 80 cases, 20 of them in the
                            // selected category, becomes 150.00 times 20 over 80, which is 37.50,
                            // and the Cases column then shows 20 instead of 80.
                            totalCasesOrdered = casesOrdered;
                        }
                        
                        resultSet2.close();
                        
                        // Orders with no cases of the selected category or product are skipped: no
                        // row is written, nothing is added to the total and recordCount does not
                        // advance.
                        if (totalCasesOrdered == 0) {
                            continue;
                        }
                    }

                    // Added after any proration, so the total matches the sum of the costs written
                    // in column 7.
                    totalTransportCost += transportCost;
                    
                    // Rows are numbered by rowId, which was left at 3 after the headings, so the
                    // first data row is sheet row 3.
                    row = workSheet.createRow(rowId);
                    
                    setCell(row, (short)0, normalCenterStyle, purchaseOrderNumber);
                    // The placed date is written as display text, not as a date value.
                    setCell(row, (short)1, normalCenterStyle, orderPlacedDate.getText());
                    setCell(row, (short)2, normalStyle, supplierName);
                    setCell(row, (short)3, normalStyle, warehouseName);
                    setCell(row, (short)4, normalStyle, shippingCompanyName);
                    setCell(row, (short)5, normalCenterStyle, delivered);
                    // The int case count widens to float and is stored as a numeric cell.
                    setCell(row, (short)6, normalRightStyle, totalCasesOrdered);
                    // Stored as a number with the two-decimal amount format, so the spreadsheet
                    // can still sum the column.
                    setCell(row, (short)7, amountStyle, transportCost);
                    setCell(row, (short)8, normalCenterStyle, transportInvoiceNumber);
                    
                    // The row is already written before the stop flag is checked, so a cancelled
                    // export keeps the row in progress.
                    rowId++;
                    // Breaking here skips the rest of the result set; the total row and the save
                    // still run below with the rows written so far.
                    if (keepRunning == false) {
                        break;
                    }
                    
                    // Updates the bar and label from this thread after each written row.
                    recordCount++;
                    setProgress();
                    // Sleeps for 0 milliseconds and 1 nanosecond, a very short pause between rows.
                    sleep(0,1);
                }
                
                // Closing the outer result set releases the first statement before the workbook is
                // finished.
                resultSet.close();
            } catch(SQLException ex) {
                throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
            } catch (Exception e) {
                throw e;
            }
            
            // Skipping a row leaves one blank row between the last data row and the total.
            rowId++;
            
            row = workSheet.createRow(rowId);
                    
            // The label sits in the cases column, right-aligned, next to the bold total in the
            // cost column.
            setCell(row, (short)6, boldRightStyle, "Total \u00a3:");
            setCell(row, (short)7, boldAmountStyle, totalTransportCost);
            
            rowId++;
            
            // Widths are in 1/256ths of a character, so 80 times 32 is 2560, about 10 characters;
            // 240 times 32 is about 30 characters and 96 times 32 about 12. Columns 5 and 6 keep
            // the default width.
            workSheet.setColumnWidth((short)0, (short)(80 * 32));
            workSheet.setColumnWidth((short)1, (short)(80 * 32));
            workSheet.setColumnWidth((short)2, (short)(240 * 32));
            workSheet.setColumnWidth((short)3, (short)(240 * 32));
            workSheet.setColumnWidth((short)4, (short)(240 * 32));
            workSheet.setColumnWidth((short)7, (short)(80 * 32));
            workSheet.setColumnWidth((short)8, (short)(96 * 32));

            // The footer year comes from Params.getCurrentDate, the same source the date pickers
            // use to fill in a missing year.
            int currentYear = Params.getCurrentDate().get(Calendar.YEAR);
            workSheet.getFooter().setLeft("Copyright Acme Beverage Company " + currentYear);
                    
            // Gridlines are hidden because every cell style draws its own thin borders.
            workSheet.setDisplayGridlines(false);
            workSheet.setAutobreaks(true);

            // The print setup asks for one page wide and up to 200 pages tall, in landscape on A4.
            workSheet.setFitToPage(false);
            workSheet.getPrintSetup().setFitWidth((short)1);
            workSheet.getPrintSetup().setFitHeight((short)200);

            workSheet.getPrintSetup().setLandscape(true);
            workSheet.getPrintSetup().setPaperSize(PrintSetup.A4_PAPERSIZE);

            // The workbook is written to the file even after a cancel, so a partial export with
            // its total row is still saved.
            FileOutputStream fileOut = new FileOutputStream(exportFile.getPath());
            workBook.write(fileOut);
            fileOut.close();
            
            // The saved file is opened only when the export ran to the end of the result set
            // without being cancelled.
            if (keepRunning == true) {
                exportComplete();
            }
        }
    }
}
