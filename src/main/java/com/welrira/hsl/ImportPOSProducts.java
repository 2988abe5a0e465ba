/*
 * Imports POS products from a chosen Excel worksheet into tblPOSProduct through a Swing dialog
 * that collects a file, a worksheet and a one-based row range. Choosing a file or leaving the
 * filename field reloads the worksheet list from the workbook, and Start checks the file before
 * running ImportDataThread. The thread turns each row's cells into text, resolves supplier, brand,
 * category, colour and size names to IDs and the gender to an index, then updates the product with
 * the same code or inserts a new one with a generated ID. Rows are committed in batches of
 * commitRate and once more at the end. The dialog and the thread share the counters, the log area
 * and the progress widgets.
 */
package com.welrira.hsl;

import com.welrira.textfields.LightAmountField;
import com.welrira.textfields.LightNumberField;
import com.welrira.textfields.TextArea;
import com.welrira.utils.EscapeDialog;
import com.welrira.utils.ExcelFileFilter;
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
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.NumberFormat;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.jdesktop.jdic.desktop.Desktop;

/**
 * Dialog for importing POS products from a worksheet, one product per row, into tblPOSProduct.
 * The first columns are those of the POS products export, the rest follow the POS product
 * screen: A code, B description, C supplier (a POS supplier), D brand, E category, F colour,
 * G size, H gender ("Men's" or "Women's"), I slogan text, J weight, K purchase price, L inactive
 * (Yes/No). A product whose code is already on file is updated from the whole row; any other
 * row is added. Rows that fail a check are logged and skipped. The constructor builds and shows
 * the modal dialog.
 */
public class ImportPOSProducts {

    /**
     * Title of the error boxes shown by startImport and by the import thread; the dialog's title
     * bar text is set separately in createDialog.
     */
    private static final String title = "HSL - Import POS Products";

    /**
     * Zero-based column positions in the import sheet.
     */
    private short productCodeColumn = 0;
    private short descriptionColumn = 1;
    private short supplierColumn = 2;
    private short brandColumn = 3;
    private short productCategoryColumn = 4;
    private short productColourColumn = 5;
    private short productSizeColumn = 6;
    private short genderColumn = 7;
    private short sloganTextColumn = 8;
    private short productWeightColumn = 9;
    private short purchasePriceColumn = 10;
    private short inactiveColumn = 11;

    /**
     * Read trimmed each time it is used, so stray spaces around a pasted path are harmless once it
     * is non-empty.
     */
    private JTextField filename = new JTextField(30);
    private JButton getFilename = new JButton(Images.moreIcon);
    private JButton viewFile = new JButton(Images.openIcon);
    /**
     * Not editable, so only names that getWorksheets read from the workbook, or the blank entry at
     * index 0, can be chosen.
     */
    private JComboBox<String> applicableWorksheet = new JComboBox<String>();
    private LightNumberField firstRow = new LightNumberField(5);
    private LightNumberField lastRow = new LightNumberField(5);
    private TextArea importLog = new TextArea(10, 65);

    /**
     * Set by importData to the size of the row range and used by setProgress as the 100% mark.
     */
    private int numberOfRecords = 0;
    /**
     * Counts every row position read, blank or missing rows included, while recordsImported counts
     * only rows actually written.
     */
    private int recordCount = 0;
    private int recordsImported = 0;
    /**
     * Rows between commits; with 250 rows in range, commits follow rows 100 and 200, and the final
     * commit takes the last 50.
     */
    private int commitRate = 100;

    private EscapeDialog dialog;
    private JProgressBar progressBar;
    private JLabel progressLabel;
    private JButton start = new JButton("Start");
    private JButton cancel = new JButton("Cancel");

    /**
     * Null until the first Start; each Start replaces it, and the window listener and Cancel ask
     * the current one to stop.
     */
    private ImportDataThread importDataThread = null;

    public ImportPOSProducts() {
        createDialog();
    }

    /**
     * Wires the listeners, lays out the form above the log, centres the dialog and shows it as the
     * very last step, so every component is ready before it becomes visible.
     */
    private void createDialog() {
        dialog = new EscapeDialog(Params.frame, "Import POS Products", true);

        // Closing the window only asks a running import to stop; importData still commits the rows
        // read so far once its loop ends.
        dialog.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                if (importDataThread != null) {
                    importDataThread.cancel();
                }
            }

            public void windowClosed(WindowEvent e) {
                if (importDataThread != null) {
                    importDataThread.cancel();
                }
            }
        });

        // Leaving the field re-reads the workbook so a typed path gets its worksheet list; an
        // unreadable path leaves only the blank entry.
        filename.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent fe) {
                getWorksheets();
            }
        });

        getFilename.setPreferredSize(new Dimension(25, 22));
        getFilename.setToolTipText("Select a file to import");
        getFilename.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                chooseFilename();
            }
        });

        viewFile.setPreferredSize(new Dimension(25, 22));
        viewFile.setToolTipText("Open the file");
        viewFile.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // An empty field does nothing; any error from opening the file, such as a missing
                // path, is shown in a message box.
                if (!filename.getText().equals("")) {
                    try {
                        Desktop.open(new File(filename.getText().trim()));
                    }
                    catch (Exception ex) {
                        JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                    }
                }
            }
        });

        applicableWorksheet.setEditable(false);
        applicableWorksheet.setPreferredSize(new Dimension(150, 22));
        applicableWorksheet.setBackground(Color.white);
        applicableWorksheet.setFont(applicableWorksheet.getFont().deriveFont(Font.PLAIN));

        // Data starts on row 4, below the title, blank and heading rows the exports write.
        firstRow.setNumber(4);

        // Runs from 0 to 100 with its percentage text painted, as filled in by setProgress.
        progressBar = new JProgressBar(JProgressBar.HORIZONTAL, 0, 100);
        progressBar.setPreferredSize(new Dimension(650, 25));
        progressBar.setStringPainted(true);
        progressLabel = new JLabel(" ");
        progressLabel.setFont(progressLabel.getFont().deriveFont(Font.PLAIN));
        progressLabel.setForeground(Color.black);

        importLog.setEditable(false);
        importLog.setBackground(Params.noEditColour);
        importLog.setLineWrap(true);
        importLog.setWrapStyleWord(true);

        start.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                startImport();
            }
        });

        // Cancel stays disabled until startImport has created a thread, so its handler always
        // finds one to stop.
        cancel.setEnabled(false);
        cancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                importDataThread.cancel();
            }
        });

        JPanel filenamePanel = new JPanel();
        filenamePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        filenamePanel.add(filename);
        filenamePanel.add(new JLabel("  "));
        filenamePanel.add(getFilename);
        filenamePanel.add(new JLabel("  "));
        filenamePanel.add(viewFile);

        JPanel applicableWorksheetPanel = new JPanel();
        applicableWorksheetPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        applicableWorksheetPanel.add(applicableWorksheet);

        JPanel dataRowPanel = new JPanel();
        dataRowPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        dataRowPanel.add(firstRow);
        dataRowPanel.add(new JLabel("      Last data row: "));
        dataRowPanel.add(lastRow);

        JPanel labelsPanel = new JPanel();
        labelsPanel.setLayout(new GridLayout(3, 0, 0, 8));
        labelsPanel.add(new JLabel("Filename: "));
        labelsPanel.add(new JLabel("Worksheet: "));
        labelsPanel.add(new JLabel("First data row: "));

        JPanel fieldsPanel = new JPanel();
        fieldsPanel.setLayout(new GridLayout(3, 0, 0, 2));
        fieldsPanel.add(filenamePanel);
        fieldsPanel.add(applicableWorksheetPanel);
        fieldsPanel.add(dataRowPanel);

        JPanel filterPanel = new JPanel();
        filterPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        filterPanel.add(labelsPanel);
        filterPanel.add(fieldsPanel);
        filterPanel.setBorder(new EmptyBorder(5, 5, 0, 0));

        JPanel progressPanel = new JPanel();
        progressPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 5));
        progressPanel.add(progressBar);

        JPanel labelPanel = new JPanel();
        labelPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        labelPanel.add(progressLabel);

        JScrollPane logPane = new JScrollPane(importLog);
        logPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);

        Box detailBox = Box.createVerticalBox();
        detailBox.add(filterPanel);
        detailBox.add(Box.createVerticalStrut(10));
        detailBox.add(progressPanel);
        detailBox.add(Box.createVerticalStrut(10));
        detailBox.add(labelPanel);
        detailBox.setBorder(new EmptyBorder(5, 5, 0, 5));

        JPanel controlPanel = new JPanel();
        controlPanel.setLayout(new GridLayout(2, 0, 0, 5));
        controlPanel.add(start);
        controlPanel.add(cancel);
        controlPanel.setBorder(new EmptyBorder(100, 0, 30, 5));

        JPanel detailPanel = new JPanel();
        detailPanel.setLayout(new BorderLayout());
        detailPanel.add(detailBox, BorderLayout.CENTER);
        detailPanel.add(controlPanel, BorderLayout.EAST);

        JPanel logPanel = new JPanel();
        logPanel.setLayout(new BorderLayout(0, 0));
        logPanel.add(logPane, BorderLayout.CENTER);
        logPanel.setBorder(new TitledBorder("Import Log"));

        dialog.getContentPane().add(detailPanel, BorderLayout.NORTH);
        dialog.getContentPane().add(logPanel, BorderLayout.CENTER);

        dialog.pack();

        // Centres the dialog; a dialog taller than the screen is placed as if half the screen high
        // and one wider as if screen wide, without resizing it. For example, a 700 by 500 dialog
        // on a 1920 by 1080 screen lands at (610, 290).
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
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

    /**
     * Starts in the working directory with the Excel filter; Ok replaces the filename and
     * refreshes the worksheet list, while cancelling leaves both unchanged.
     */
    private void chooseFilename() {
        JFileChooser fc = new JFileChooser();
        fc.setDialogTitle("Choose An Excel File");
        fc.setApproveButtonMnemonic('O');
        fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
        fc.setMultiSelectionEnabled(false);
        fc.setFileFilter(new ExcelFileFilter());
        fc.setCurrentDirectory(new File(System.getProperty("user.dir")));

        if (fc.showDialog(dialog, "Ok") == JFileChooser.APPROVE_OPTION) {
            filename.setText(fc.getSelectedFile().getPath());
            getWorksheets();
        }
    }

    /**
     * Rebuilds the choices from the workbook at the filename, closing the stream whether or not
     * the workbook could be read. The earlier selection is lost, so after each refresh the blank
     * entry, meaning the first sheet, is selected.
     */
    private void getWorksheets() {
        // The blank first entry stands for the first sheet.
        applicableWorksheet.removeAllItems();
        applicableWorksheet.addItem("");
        try {
            FileInputStream in = new FileInputStream(new File(filename.getText().trim()));
            try {
                Workbook workBook = WorkbookFactory.create(in);
                for (int sheetIndex = 0; sheetIndex < workBook.getNumberOfSheets(); sheetIndex++) {
                    applicableWorksheet.addItem(workBook.getSheetName(sheetIndex));
                }
            }
            finally {
                in.close();
            }
        }
        catch (Exception ex) {
            // an unreadable file simply leaves the worksheet list empty
        }
    }

    /**
     * Checks in order that the field is not empty, that the path names an existing regular file
     * and that it is readable. The first failure puts focus back on the field and throws the
     * message that startImport shows.
     */
    private void checkMand() throws Exception {
        if (filename.getText().equals("")) {
            filename.requestFocus();
            throw new Exception("Please enter a filename");
        }
        File dataFile = new File(filename.getText().trim());
        if (!(dataFile.exists() && dataFile.isFile())) {
            filename.requestFocus();
            throw new Exception("Please enter a valid filename");
        }
        if (!dataFile.canRead()) {
            filename.requestFocus();
            throw new Exception("The file cannot be read");
        }
    }

    /**
     * A failed check shows its message and leaves the buttons as they are. Otherwise Start is
     * disabled, Cancel enabled, the log and counters cleared, and the import runs on a new thread
     * whose run re-enables Start when it ends.
     */
    private void startImport() {
        try {
            checkMand();
        }
        catch (Exception ex) {
            JOptionPane.showMessageDialog(dialog, ex.getMessage(), title, JOptionPane.ERROR_MESSAGE);
            return;
        }
        start.setEnabled(false);
        cancel.setEnabled(true);
        importLog.setText("");
        recordCount = 0;
        recordsImported = 0;
        importDataThread = new ImportDataThread();
        importDataThread.start();
    }

    private void setProgress() {
        // The share of rows read, rounded to a whole percent: 37 of 250 gives 14.8, shown as 15%.
        // An empty range shows 100% instead of dividing by zero.
        int progress = (numberOfRecords == 0) ? 100 : (int) Math.round((double) recordCount / numberOfRecords * 100);
        progressBar.setValue(progress);
        progressBar.setString(progress + "%");
        NumberFormat numberFormat = NumberFormat.getInstance();
        progressLabel.setText("    " + numberFormat.format(recordCount) + " records read [out of " + numberFormat.format(numberOfRecords) + "]");
    }

    private void addLogEntry(String text) {
        importLog.append(text + "\n");
    }

    /**
     * Lets the import thread report an error by queuing the message box onto the event dispatch
     * thread rather than showing it from the worker.
     */
    public void threadException(final String exceptionMessage, final String exceptionTitle) {
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                JOptionPane.showMessageDialog(dialog, exceptionMessage, exceptionTitle, JOptionPane.ERROR_MESSAGE);
            }
        });
    }

    class ImportDataThread extends Thread {

        /**
         * Cleared by cancel; the row loop checks it before each row, and importData checks it
         * afterwards to tell a cancelled run from a complete one.
         */
        private boolean keepRunning = true;

        /**
         * Any exception escaping importData, such as an unreadable workbook, an unknown worksheet
         * or a failing commit, rolls back the uncommitted rows and is reported through
         * threadException. Batches committed earlier stay. Either way Start is enabled and Cancel
         * disabled again afterwards.
         */
        public void run() {
            try {
                importData();
            }
            catch (Exception ex) {
                try {
                    // A failure of the rollback itself is ignored so that the original error is
                    // the one shown.
                    Params.db.rollback();
                }
                catch (SQLException e) {
                }
                threadException(ex.getMessage(), title);
            }
            start.setEnabled(true);
            cancel.setEnabled(false);
        }

        public void cancel() {
            keepRunning = false;
        }

        private void importData() throws Exception {
            Workbook workBook;
            FileInputStream in = new FileInputStream(new File(filename.getText().trim()));
            try {
                workBook = WorkbookFactory.create(in);
            }
            finally {
                // The stream is closed as soon as the workbook has been built, before any row is
                // read.
                in.close();
            }
            Sheet workSheet;
            // Only a named choice is looked up by name; getSheet gives null for a name the
            // workbook lacks, which is turned into an error just below.
            if (applicableWorksheet.getSelectedIndex() > 0) {
                workSheet = workBook.getSheet((String) applicableWorksheet.getSelectedItem());
            }
            else {
                workSheet = workBook.getSheetAt(0);
            }
            if (workSheet == null) {
                throw new Exception("Worksheet not found: " + applicableWorksheet.getSelectedItem());
            }

            // Row numbers are entered one-based and inclusive; 0 means the first or last row of
            // the sheet. lastRowNumber is an exclusive bound.
            int firstRowNumber = (firstRow.getNumber() == 0) ? workSheet.getFirstRowNum() : firstRow.getNumber() - 1;
            int lastRowNumber = (lastRow.getNumber() == 0) ? workSheet.getLastRowNum() + 1 : lastRow.getNumber();
            // For example, first row 4 and last row 0 on a sheet whose last row index is 53 gives
            // indexes 3 to 54, so 51 rows, sheet rows 4 to 54.
            numberOfRecords = lastRowNumber - firstRowNumber;

            int commitCount = 0;
            // Missing rows still count towards the commit batch and the progress, so recordCount
            // equals numberOfRecords after a full run.
            for (int rowNumber = firstRowNumber; rowNumber < lastRowNumber && keepRunning; rowNumber++) {
                Row row = workSheet.getRow(rowNumber);
                if (row != null) {
                    try {
                        // A blank row returns false, so it is neither counted nor logged.
                        if (importPOSProduct(row)) {
                            recordsImported++;
                        }
                    }
                    catch (SQLException ex) {
                        // Each failing row is logged with its one-based sheet row, and the loop
                        // moves on; database failures also log the SQL state and the vendor error
                        // code.
                        addLogEntry("Error on line " + (rowNumber + 1) + ": " + ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
                    }
                    catch (Exception ex) {
                        addLogEntry("Error on line " + (rowNumber + 1) + ": " + ex.getMessage());
                    }
                }
                commitCount++;
                if (commitCount == commitRate) {
                    Params.db.commit();
                    commitCount = 0;
                }
                recordCount++;
                setProgress();
            }
            // A cancelled run keeps the rows read so far.
            Params.db.commit();

            // The summary goes to the log for both complete and cancelled runs, but the completion
            // box appears only when the run was not cancelled.
            addLogEntry(recordsImported + " POS products added or updated" + (keepRunning ? "" : " before the import was cancelled"));
            if (keepRunning) {
                EventQueue.invokeLater(new Runnable() {
                    public void run() {
                        JOptionPane.showMessageDialog(dialog, recordsImported + " POS products added or updated", "Import Completed", JOptionPane.INFORMATION_MESSAGE);
                    }
                });
            }
        }

        /**
         * Writes one POS product. Returns false for a blank row; throws when a check fails.
         */
        private boolean importPOSProduct(Row row) throws Exception {
            String productCode = getCellContents(row, productCodeColumn);
            String description = getCellContents(row, descriptionColumn);
            String sloganText = getCellContents(row, sloganTextColumn);
            String gender = getCellContents(row, genderColumn);
            String inactiveText = getCellContents(row, inactiveColumn);

            // A row with neither code nor description counts as blank, while a description without
            // a code is an error.
            if (productCode.equals("") && description.equals("")) {
                return false;
            }
            if (productCode.equals("")) {
                throw new Exception("No product code");
            }
            // Only suppliers with SupplierType 2 match. All lookups run before anything is
            // written, so a bad name stops the row with the table unchanged.
            long supplierID = findID(getCellContents(row, supplierColumn), " select ID from tblSupplier where SupplierType = 2 and Name = ?", "POS supplier");
            long brandID = findID(getCellContents(row, brandColumn), " select ID from tblBrand where Name = ?", "brand");
            long productCategoryID = findID(getCellContents(row, productCategoryColumn), " select ID from tblPOSProductCategory where Name = ?", "product category");
            long productColourID = findID(getCellContents(row, productColourColumn), " select ID from tblPOSProductColour where Name = ?", "product colour");
            long productSizeID = findID(getCellContents(row, productSizeColumn), " select ID from tblPOSProductSize where Name = ?", "product size");
            // The gender is stored as its position in POSProduct.genders.
            int genderID = 0;
            if (!gender.equals("")) {
                // Entry 0 is skipped, so 0 still means no gender; matching ignores case, and if
                // two entries match, the later one wins.
                for (int i = 1; i < POSProduct.genders.length; i++) {
                    if (POSProduct.genders[i].equalsIgnoreCase(gender)) {
                        genderID = i;
                    }
                }
                if (genderID == 0) {
                    throw new Exception("No matching gender found for: " + gender);
                }
            }
            // Blank cells give 0, so on an update a blank weight or price replaces the stored
            // value with 0.
            double productWeight = getAmount(getCellContents(row, productWeightColumn), "weight");
            double purchasePrice = getAmount(getCellContents(row, purchasePriceColumn), "purchase price");
            String inactive = "F";
            // Only T, True, Y or Yes, in any case, mark the product inactive; blank, No or
            // anything else gives F.
            if (inactiveText.equalsIgnoreCase("T") || inactiveText.equalsIgnoreCase("True") || inactiveText.equalsIgnoreCase("Y")
                    || inactiveText.equalsIgnoreCase("Yes")) {
                inactive = "T";
            }
            // Blank texts are stored as null, whereas blank lookups are stored as 0.
            if (description.equals("")) {
                description = null;
            }
            if (sloganText.equals("")) {
                sloganText = null;
            }

            // A code not on file gives 0 from getID, which selects the insert path.
            long productID = getID(" select ID from tblPOSProduct where ProductCode = ?", productCode);
            boolean insert = (productID == 0);
            PreparedStatement statement;
            if (insert) {
                // Only an insert takes a new ID from IDGenerator; an update keeps the product's
                // existing ID.
                productID = IDGenerator.getID("tblPOSProduct", "ID");
                statement = Params.db.prepareStatement(" insert into tblPOSProduct (ID, ProductCode, Description," +
                                                       "   SupplierID, Inactive, BrandID, ProductCategoryID, ProductColourID, SloganText," +
                                                       "   ProductSizeID, GenderID, ProductWeight, PurchasePrice) values (?,?,?,?,?,?,?,?,?,?,?,?,?)");
            }
            else {
                statement = Params.db.prepareStatement(" update tblPOSProduct" +
                                                       " set    ProductCode = ?," +
                                                       "        Description = ?," +
                                                       "        SupplierID = ?," +
                                                       "        Inactive = ?," +
                                                       "        BrandID = ?," +
                                                       "        ProductCategoryID = ?," +
                                                       "        ProductColourID = ?," +
                                                       "        SloganText = ?," +
                                                       "        ProductSizeID = ?," +
                                                       "        GenderID = ?," +
                                                       "        ProductWeight = ?," +
                                                       "        PurchasePrice = ?" +
                                                       " where  ID = ?");
            }
            try {
                // Both statements list the columns in the same order; the insert puts ID first and
                // the update puts it last, as in POSProduct.save.
                int index = 1;
                if (insert) {
                    statement.setLong(index++, productID);
                }
                statement.setString(index++, productCode);
                statement.setString(index++, description);
                statement.setLong(index++, supplierID);
                statement.setString(index++, inactive);
                statement.setLong(index++, brandID);
                statement.setLong(index++, productCategoryID);
                statement.setLong(index++, productColourID);
                statement.setString(index++, sloganText);
                statement.setLong(index++, productSizeID);
                statement.setInt(index++, genderID);
                statement.setDouble(index++, productWeight);
                statement.setDouble(index++, purchasePrice);
                if (!insert) {
                    statement.setLong(index++, productID);
                }
                // The write joins the current transaction and becomes permanent at the next commit
                // in importData.
                statement.executeUpdate();
            }
            finally {
                statement.close();
            }
            return true;
        }

        /**
         * The ID of a named item; 0 for a blank name, an error when the name is not on file.
         */
        private long findID(String name, String query, String what) throws Exception {
            // A blank brand cell gives 0, while a brand name with no tblBrand row throws "No
            // matching brand found for: " followed by the name, which importData logs against the
            // row.
            if (name.equals("")) {
                return 0;
            }
            long ID = getID(query, name);
            if (ID == 0) {
                throw new Exception("No matching " + what + " found for: " + name);
            }
            return ID;
        }

        /**
         * Parses an amount cell; a blank cell gives 0.
         */
        private double getAmount(String text, String what) throws Exception {
            // Parsing is handed to a LightAmountField with Params.noCurrencyAmountFormat, so the
            // text it accepts follows that field. Any parse failure becomes a message naming the
            // column and quoting the cell text.
            LightAmountField amount = new LightAmountField();
            amount.setAmountFormat(Params.noCurrencyAmountFormat);
            try {
                amount.setAmount(text);
            }
            catch (Exception ex) {
                throw new Exception("Invalid " + what + ": " + text);
            }
            return amount.getAmount();
        }

        /**
         * The first column of the first row the query finds for the value, 0 when there is none
         * (or when it is null).
         */
        private long getID(String query, Object value) throws SQLException {
            long ID = 0;
            // The statement is closed even when the query throws. When several rows match, only
            // the first one the database returns is used.
            PreparedStatement statement = Params.db.prepareStatement(query);
            try {
                statement.setObject(1, value);
                ResultSet resultSet = statement.executeQuery();
                if (resultSet.next()) {
                    ID = resultSet.getLong(1);
                }
                resultSet.close();
            }
            finally {
                statement.close();
            }
            return ID;
        }

        /**
         * The trimmed text of a cell, "" for a missing cell. Formula cells give their last
         * calculated value, numbers come as plain digits, e.g. 12.5 as "12.5".
         */
        private String getCellContents(Row row, int column) {
            Cell cell = row.getCell(column);
            if (cell == null) {
                return "";
            }
            int cellType = cell.getCellType();
            // A formula cell is judged by the type of its cached result, so a formula that shows
            // text is read as text.
            if (cellType == Cell.CELL_TYPE_FORMULA) {
                cellType = cell.getCachedFormulaResultType();
            }
            if (cellType == Cell.CELL_TYPE_STRING) {
                return cell.getRichStringCellValue().getString().trim();
            }
            if (cellType == Cell.CELL_TYPE_NUMERIC) {
                // toPlainString avoids exponent form after stripping zeros: 1250.0 becomes "1250"
                // rather than "1.25E+3", and a numeric code 1001 becomes "1001".
                return BigDecimal.valueOf(cell.getNumericCellValue()).stripTrailingZeros().toPlainString();
            }
            // Boolean, error and blank cells all give "", so an inactive column holding real TRUE
            // values reads as blank and gives F.
            return "";
        }
    }
}
