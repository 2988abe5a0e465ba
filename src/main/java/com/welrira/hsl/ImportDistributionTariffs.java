/*
 * Imports distribution tariffs from a chosen worksheet through a Swing dialog, with the row work
 * done on a background thread. The user picks a file, which fills the worksheet list, then a sheet
 * and a one-based row range. Start validates the file, resets the counters and starts
 * ImportDataThread. For each row the thread checks the three cells, looks up the warehouse and
 * band rate IDs, then updates or inserts one tblDistributionTariff row. It commits on the shared
 * Params.db connection every commitRate rows and once at the end; row failures are logged and
 * skipped, while a failure outside the rows rolls back uncommitted work and shows an error.
 */
package com.welrira.hsl;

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
 * Dialog for importing distribution tariffs from a worksheet, one tariff per row, into
 * tblDistributionTariff, laid out as the Distribution tariffs screen shows them:
 * A warehouse name, B postcode, C band rate code. A row for a warehouse and postcode already on
 * file gets the new band rate; any other row is added. Rows that fail a check are logged and
 * skipped. The constructor builds and shows the modal dialog.
 */
public class ImportDistributionTariffs {

    /**
     * Title of the error message boxes shown by startImport and by the import thread.
     */
    private static final String title = "HSL - Import Distribution Tariffs";

    /**
     * Zero-based column positions in the import sheet.
     */
    private short warehouseColumn = 0;
    private short postCodeColumn = 1;
    private short bandRateCodeColumn = 2;

    private JTextField filename = new JTextField(30);
    private JButton getFilename = new JButton(Images.moreIcon);
    private JButton viewFile = new JButton(Images.openIcon);
    private JComboBox<String> applicableWorksheet = new JComboBox<String>();
    private LightNumberField firstRow = new LightNumberField(5);
    private LightNumberField lastRow = new LightNumberField(5);
    private TextArea importLog = new TextArea(10, 65);

    /**
     * numberOfRecords is the size of the row range, recordCount the rows read so far (blank and
     * missing rows included), and recordsImported the rows written; setProgress turns the first
     * two into the percentage.
     */
    private int numberOfRecords = 0;
    private int recordCount = 0;
    private int recordsImported = 0;
    /**
     * Rows read between commits: for rows 4 to 253 (250 rows), commits happen after rows 100 and
     * 200, and the last 50 go in with the final commit.
     */
    private int commitRate = 100;

    private EscapeDialog dialog;
    private JProgressBar progressBar;
    private JLabel progressLabel;
    private JButton start = new JButton("Start");
    private JButton cancel = new JButton("Cancel");

    /**
     * The running import, or null before the first Start; the window listener and the Cancel
     * button call cancel on it.
     */
    private ImportDataThread importDataThread = null;

    public ImportDistributionTariffs() {
        createDialog();
    }

    private void createDialog() {
        dialog = new EscapeDialog(Params.frame, "Import Distribution Tariffs", true);

        // Closing the dialog stops a running import; the thread ends after the row it is on and
        // still commits the rows it has read.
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

        // Leaving the filename field reloads the worksheet list, so a typed path gets its sheets
        // as well as a chosen one.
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
                // Only a non-blank name is opened, with the desktop's default program for the
                // file; an error such as a missing file is reported in a message box.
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

        // Cancel is enabled only while an import runs (startImport enables it, the thread's run
        // disables it), so importDataThread is set whenever this fires.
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

        // Centres the packed dialog on the screen, with any size larger than the screen reduced
        // first for the position sum only; e.g. a 700-pixel-wide dialog on a 1920-pixel screen is
        // placed at x = 610.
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
     * Lets the user pick one file through ExcelFileFilter, starting in the working directory; Ok
     * copies the path into the filename field and loads its sheet names, and cancelling leaves
     * both as they were.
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

    private void getWorksheets() {
        // The blank first entry stands for the first sheet.
        applicableWorksheet.removeAllItems();
        applicableWorksheet.addItem("");
        try {
            // The workbook is opened here only to list its sheets; the stream is closed whether or
            // not reading succeeds.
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
     * Checks run in order: blank name, not an existing ordinary file, then unreadable file; the
     * first failure puts focus back on the filename and throws with the text startImport shows.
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
     * Runs on the event thread. A failed check shows its message and starts nothing. Otherwise
     * Start is disabled, so no second thread can begin until this one ends, and the log and
     * counters are cleared. numberOfRecords is set later by the thread, once it knows the range.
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
        // Rounds to the nearest whole percent, e.g. 37 of 250 rows gives 14.8, shown as 15%; an
        // empty range shows 100% instead of dividing by zero.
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
     * Called from the import thread; invokeLater puts the message box on the event thread and
     * returns without waiting for it.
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
         * Cleared by cancel; the row loop tests it before each row, and importData uses it to word
         * the final log line.
         */
        private boolean keepRunning = true;

        /**
         * Per-row problems are logged inside importData, so anything caught here fails the whole
         * run, such as an unreadable file, a missing sheet or a failed commit. The rollback drops
         * the rows written since the last commit. Start and Cancel are reset whether the run
         * finished, failed or was cancelled.
         */
        public void run() {
            try {
                importData();
            }
            catch (Exception ex) {
                try {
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
            // The whole workbook is read into memory, so the stream can be closed before any row
            // is processed.
            FileInputStream in = new FileInputStream(new File(filename.getText().trim()));
            try {
                workBook = WorkbookFactory.create(in);
            }
            finally {
                in.close();
            }
            Sheet workSheet;
            // Index 0 is the blank entry getWorksheets puts first and means the first sheet; a
            // named sheet can be missing if the file changed after the list was filled, and
            // getSheet then gives null.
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
            // E.g. rows 4 to 10 give indices 3 up to but not including 10, so 7 records; with both
            // fields 0, a sheet whose rows run from 0 to 99 gives 100.
            numberOfRecords = lastRowNumber - firstRowNumber;

            int commitCount = 0;
            // Missing rows (getRow gives null) are counted and committed like the others but not
            // processed. Each row error is caught and logged with its one-based line number, so
            // one bad row does not stop the rest.
            for (int rowNumber = firstRowNumber; rowNumber < lastRowNumber && keepRunning; rowNumber++) {
                Row row = workSheet.getRow(rowNumber);
                if (row != null) {
                    try {
                        if (importTariff(row)) {
                            recordsImported++;
                        }
                    }
                    catch (SQLException ex) {
                        // Database errors also log the SQL state and the vendor error code.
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

            // The count is logged in both cases; the completion box appears only when the run was
            // not cancelled.
            addLogEntry(recordsImported + " distribution tariffs added or updated" + (keepRunning ? "" : " before the import was cancelled"));
            if (keepRunning) {
                EventQueue.invokeLater(new Runnable() {
                    public void run() {
                        JOptionPane.showMessageDialog(dialog, recordsImported + " distribution tariffs added or updated", "Import Completed", JOptionPane.INFORMATION_MESSAGE);
                    }
                });
            }
        }

        /**
         * Writes one tariff. Returns false for a blank row; throws when a check fails.
         */
        private boolean importTariff(Row row) throws Exception {
            // Trimmed text of the three cells, "" when a cell is empty or missing.
            String warehouseName = getCellContents(row, warehouseColumn);
            String postCode = getCellContents(row, postCodeColumn);
            String bandRateCode = getCellContents(row, bandRateCodeColumn);

            // A row with all three cells empty is skipped silently and not counted. A partly
            // filled row is an error naming the first missing value, checked as warehouse,
            // postcode, then band rate.
            if (warehouseName.equals("") && postCode.equals("") && bandRateCode.equals("")) {
                return false;
            }
            if (warehouseName.equals("")) {
                throw new Exception("No warehouse");
            }
            if (postCode.equals("")) {
                throw new Exception("No postcode");
            }
            if (bandRateCode.equals("")) {
                throw new Exception("No band rate code");
            }
            // Both lookups need an exact match on name and code; 0 from getID means no row was
            // found.
            long warehouseID = getID(" select ID from tblWarehouse where Name = ?", warehouseName);
            if (warehouseID == 0) {
                throw new Exception("No matching warehouse found for: " + warehouseName);
            }
            long bandRateID = getID(" select ID from tblDistributionBandRate where BandRateCode = ?", bandRateCode);
            if (bandRateID == 0) {
                throw new Exception("No matching band rate found for: " + bandRateCode);
            }

            long ID = 0;
            // Looks for an existing tariff for this warehouse and postcode; the first ID found
            // decides between update and insert.
            PreparedStatement statement = Params.db.prepareStatement(" select ID from tblDistributionTariff where WarehouseID = ? and PostCode = ?");
            try {
                statement.setLong(1, warehouseID);
                statement.setString(2, postCode);
                ResultSet resultSet = statement.executeQuery();
                if (resultSet.next()) {
                    ID = resultSet.getLong(1);
                }
                resultSet.close();
            }
            finally {
                statement.close();
            }

            // An existing tariff gets only its band rate changed. A new one gets a fresh ID from
            // IDGenerator and is inserted with all four columns. Neither path commits; committing
            // is left to the row loop.
            if (ID != 0) {
                statement = Params.db.prepareStatement(" update tblDistributionTariff set BandRateID = ? where ID = ?");
                try {
                    statement.setLong(1, bandRateID);
                    statement.setLong(2, ID);
                    statement.executeUpdate();
                }
                finally {
                    statement.close();
                }
            }
            else {
                ID = IDGenerator.getID("tblDistributionTariff", "ID");
                statement = Params.db.prepareStatement(" insert into tblDistributionTariff (ID, WarehouseID, PostCode, BandRateID) values (?,?,?,?)");
                try {
                    statement.setLong(1, ID);
                    statement.setLong(2, warehouseID);
                    statement.setString(3, postCode);
                    statement.setLong(4, bandRateID);
                    statement.executeUpdate();
                }
                finally {
                    statement.close();
                }
            }
            return true;
        }

        /**
         * The first column of the first row the query finds for the value, 0 when there is none
         * (or when it is null).
         */
        private long getID(String query, Object value) throws SQLException {
            long ID = 0;
            // The query must have exactly one parameter; setObject binds the value with the JDBC
            // type that matches its Java class, a String for both callers.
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
            // A formula cell is read by the type of its last calculated result, so a formula
            // giving text or a number reads like a typed value.
            int cellType = cell.getCellType();
            if (cellType == Cell.CELL_TYPE_FORMULA) {
                cellType = cell.getCachedFormulaResultType();
            }
            if (cellType == Cell.CELL_TYPE_STRING) {
                return cell.getRichStringCellValue().getString().trim();
            }
            if (cellType == Cell.CELL_TYPE_NUMERIC) {
                // stripTrailingZeros drops the ".0" from whole numbers and toPlainString keeps
                // them free of exponents: 2000.0 gives "2000", not "2E+3". Boolean, error and
                // blank cells fall through to "".
                return BigDecimal.valueOf(cell.getNumericCellValue()).stripTrailingZeros().toPlainString();
            }
            return "";
        }
    }
}
