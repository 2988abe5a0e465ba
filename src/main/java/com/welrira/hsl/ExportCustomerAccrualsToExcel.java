/*
 * Exports customer accrual totals for a chosen date range, and optionally for one customer, to an
 * Excel workbook through a modal Swing dialog. The constructor loads the customer list, then
 * builds and shows the dialog. Start checks that both dates are set and launches a worker thread.
 * The worker counts the source rows, stages grouped totals from five accrual sources under a fresh
 * report ID in tblCustomerAccrualReport, with credit note figures negated, then reads them back
 * merged per month, customer and product and writes the sheet, opening it unless cancelled. The
 * dialog fields, progress counters and reportID are shared between the event thread and the
 * worker, and the staged rows are deleted by report ID when the worker ends or the dialog closes.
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
 * Holds both the dialog state and the export worker as an inner class, so the worker reads the
 * date pickers, the customer box and the shared counters directly rather than receiving them as
 * arguments.
 */
public class ExportCustomerAccrualsToExcel
{
    /**
     * Indexed by the value of Calendar.MONTH, which counts from 0, so a month of 0 gives "Jan" and
     * a month of 11 gives "Dec". createFile uses it to build the first column's label.
     */
    private static final String[] monthNames = { "Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};

    /**
     * Serves three purposes: the dialog title, the text of the merged title cell on row 0 of the
     * sheet, and the argument passed to Params.getReportFile to choose the output file.
     */
    private String reportTitle = "Customer Accruals Report";
    /**
     * Progress denominator for setProgress. init sets it to the sum of the five source counts, and
     * createFile then replaces it with the count of staged rows for this report ID before it
     * starts writing.
     */
    private int numberOfRecords = 0;
    /**
     * Progress numerator. It rises by one for each row inserted in getReportData and for each row
     * read in createFile, and createFile sets it back to 0 before it starts reading.
     */
    private int recordCount = 0;
    /**
     * Counts inserts since the last batch commit. It is not reset between the five passes, so a
     * batch can span two sources.
     */
    private int commitCount = 0;
    /**
     * Batch size for commits during staging. With 250 inserts, commits happen after the 100th and
     * the 200th, and the commit that follows each pass covers the remaining 50.
     */
    private int commitRate = 100;

    /**
     * Created as modal in createDialog. The worker disposes of it once the export finishes or is
     * cancelled.
     */
    private EscapeDialog dialog;

    /**
     * Its range of 0 to 100 matches the rounded percentage that setProgress computes.
     */
    private JProgressBar progressBar;
    /**
     * Set by the worker at the start of each phase: preparing, extracting and writing.
     */
    private JLabel statusLabel;
    /**
     * Shows the running record count against numberOfRecords, in the text that setProgress builds.
     */
    private JLabel progressLabel;

    /**
     * Disabled while a worker runs, and enabled again when the worker fails or when checkMand
     * rejects the input.
     */
    private JButton start = new JButton("Start");
    /**
     * Starts disabled so it cannot be clicked before writeFileThread exists, because its listener
     * calls cancel on that field without a null check.
     */
    private JButton cancel = new JButton("Cancel");

    /**
     * Assigned in createFile from Params.getReportFile. exportComplete reads it to open the
     * finished workbook.
     */
    private File exportFile = null;
    /**
     * Null until the first Start. Each Start replaces it with a new worker, and the window
     * listener checks it to decide whether the dialog or the worker deletes the staged rows.
     */
    private WriteFileThread writeFileThread = null;

    /**
     * Both pickers override commitEdit to fill in a missing month or year from the current date
     * before the edit is committed.
     */
    private JDatePicker dateFromParam;
    private JDatePicker dateToParam;
    /**
     * Filled by getCustomers with customerNames. Its item at index 0 is the blank entry, which
     * means no customer filter.
     */
    private AutoCompleteComboBox customerParam = new AutoCompleteComboBox(new Vector<String>());

    /**
     * Parallel to customerNames: the ID at index i belongs to the name at index i. Index 0 holds
     * the sentinel ID 0 that pairs with the blank name.
     */
    private Vector<Integer> customerIDs = new Vector<Integer>();
    private Vector<String> customerNames = new Vector<String>();

    /**
     * Shared key for the staged rows in tblCustomerAccrualReport. init assigns it, and the close
     * handlers, the worker's finally block and createFile all use it in their WHERE clauses.
     */
    private long reportID;

    /**
     * Loads customers first so the combo box has its list before the dialog is laid out. Because
     * createDialog shows a modal dialog, the constructor returns only after the dialog closes.
     */
    public ExportCustomerAccrualsToExcel()
    {
        try
        {
            // A database failure here is reported but does not stop the dialog from being built.
            // The customer list then holds only whatever was loaded before the failure, starting
            // with the blank entry.
            getCustomers();
        }
        catch (Exception ex)
        {
            JOptionPane.showMessageDialog(Params.frame,ex.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
        }

        // Builds, positions and shows the dialog. setVisible(true) on the modal dialog blocks this
        // call until the dialog is disposed or closed.
        createDialog();
    }

    private void createDialog()
    {
        // The third argument makes the dialog modal, which is why the constructor blocks until the
        // user or the worker closes it.
        dialog = new EscapeDialog(Params.frame,reportTitle,true);

        dialog.addWindowListener(new WindowAdapter()
        {
            public void windowOpened(WindowEvent e)
            {
            }

            // The temporary report rows for this dialog are deleted on closing and again on
            // closed, unless the export worker is still alive, in which case it deletes them
            // itself when it ends. Because the delete is idempotent, running it twice is harmless. Delete
            // errors are ignored so the close still proceeds. When reportID is still 0 the delete
            // targets ReportID 0.
            public void windowClosing(WindowEvent e)
            {
                if (writeFileThread == null || !writeFileThread.isAlive())
                {
                    try
                    {
                        String delete = " delete from tblCustomerAccrualReport"
                                      + " where  ReportID = " + reportID;

                        Params.db_statement.executeUpdate(delete);

                        Params.db.commit();
                    }
                    catch (SQLException e1)
                    {
                    }
                }

                // The flag is cleared whether or not the delete above ran, so a live worker stops
                // at its next check and then deletes its own rows in its finally block.
                if (writeFileThread != null) writeFileThread.cancel();
            }

            public void windowClosed(WindowEvent e)
            {
                if (writeFileThread == null || !writeFileThread.isAlive())
                {
                    try
                    {
                        String delete = " delete from tblCustomerAccrualReport"
                                      + " where  ReportID = " + reportID;

                        Params.db_statement.executeUpdate(delete);

                        Params.db.commit();
                    }
                    catch (SQLException e1)
                    {
                    }
                }

                // A dispose call from the worker reaches windowClosed without going through
                // windowClosing, so the cancel and the guarded delete are repeated here to cover
                // that path as well.
                if (writeFileThread != null) writeFileThread.cancel();
            }
        });

        // The subclass fills in only the parts the user left unset. When just a day is typed, the
        // month and year come from Params.getCurrentDate before the edit is committed.
        dateFromParam = new JDatePicker()
        {
            public void commitEdit()
            {
                // Any failure while reading the current date is swallowed, so the commit still
                // runs with the month left unset.
                if (!dateModel.isSet(Calendar.MONTH))
                {
                    try
                    {
                        dateModel.set(Calendar.MONTH,Params.getCurrentDate().get(Calendar.MONTH));
                    }
                    catch (Exception e) {}
                }

                if (!dateModel.isSet(Calendar.YEAR))
                {
                    try
                    {
                        dateModel.set(Calendar.YEAR,Params.getCurrentDate().get(Calendar.YEAR));
                    }
                    catch (Exception e) {}
                }

                // Runs after the defaults are applied, so the value committed already includes the
                // filled month and year.
                super.commitEdit();
            }
        };

        dateFromParam.setPreferredSize(new Dimension(110,20));
        dateFromParam.setEditable(true);
        // Starts empty so that checkMand makes the user enter a from date before an export can
        // start.
        dateFromParam.setSelectedDate(null);

        // Same completion rule as the from picker, so a partial to date takes its missing month
        // and year from the current date.
        dateToParam = new JDatePicker()
        {
            public void commitEdit()
            {
                if (!dateModel.isSet(Calendar.MONTH))
                {
                    try
                    {
                        dateModel.set(Calendar.MONTH,Params.getCurrentDate().get(Calendar.MONTH));
                    }
                    catch (Exception e) {}
                }

                if (!dateModel.isSet(Calendar.YEAR))
                {
                    try
                    {
                        dateModel.set(Calendar.YEAR,Params.getCurrentDate().get(Calendar.YEAR));
                    }
                    catch (Exception e) {}
                }

                super.commitEdit();
            }
        };

        dateToParam.setPreferredSize(new Dimension(110,20));
        dateToParam.setEditable(true);
        // Starts empty for the same reason as the from picker: checkMand rejects a null to date.
        dateToParam.setSelectedDate(null);

        customerParam.setEditable(true);
        customerParam.setBackground(Color.white);
        customerParam.setFont(customerParam.getFont().deriveFont(Font.PLAIN));
        // Configures the box that getCustomers later fills through setDataList.
        customerParam.setStrict(true);

        // Horizontal bar from 0 to 100 with its text painted, so the percentage string from
        // setProgress appears inside it.
        progressBar = new JProgressBar(JProgressBar.HORIZONTAL,0,100);
        progressBar.setPreferredSize(new Dimension(800,25));
        progressBar.setStringPainted(true);

        statusLabel = new JLabel(" ");
        statusLabel.setFont(statusLabel.getFont().deriveFont(Font.PLAIN));
        statusLabel.setForeground(Color.black);

        progressLabel = new JLabel(" ");
        progressLabel.setFont(progressLabel.getFont().deriveFont(Font.PLAIN));
        progressLabel.setForeground(Color.black);

        // checkMand runs before either button changes, so missing input only shows a message and
        // leaves Start enabled.
        start.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent ae)
            {
                try
                {
                    checkMand();

                    start.setEnabled(false);
                    cancel.setEnabled(true);

                    // A new thread is made on each Start because a Thread object cannot be started
                    // twice. The field is replaced so that Cancel and the window listener act on
                    // the current run.
                    writeFileThread = new WriteFileThread();
                    writeFileThread.start();
                }
                catch (Exception ex)
                {
                    // Restores the idle button state. Only exceptions thrown before or during
                    // thread start reach here; failures inside the worker are handled in its run
                    // method.
                    start.setEnabled(true);
                    cancel.setEnabled(false);
                    JOptionPane.showMessageDialog(Params.frame,ex.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
                }
            }
        });

        cancel.setEnabled(false);
        cancel.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent ae)
            {
                // Only clears the worker's flag. The worker stops at its next check rather than at
                // once.
                writeFileThread.cancel();
            }
        });

        // Both pickers sit on one row, so the "Date from: " label on the left also covers the "To:
        // " picker.
        JPanel datePanel = new JPanel();
        datePanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
        datePanel.add(dateFromParam);
        datePanel.add(new JLabel("    To: "));
        datePanel.add(dateToParam);

        JPanel customerPanel = new JPanel();
        customerPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
        customerPanel.add(customerParam);

        JPanel labelsPanel = new JPanel();
        // The labels grid and the fields grid both have two rows, which lines each label up with
        // its fields.
        labelsPanel.setLayout(new GridLayout(2,0,0,7));

        labelsPanel.add(new JLabel("Date from: "));
        labelsPanel.add(new JLabel("Customer: "));

        JPanel fieldsPanel = new JPanel();
        fieldsPanel.setLayout(new GridLayout(2,0,0,3));
        fieldsPanel.add(datePanel);
        fieldsPanel.add(customerPanel);

        JPanel paramsPanel = new JPanel();
        paramsPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
        paramsPanel.add(labelsPanel);
        paramsPanel.add(fieldsPanel);

        JPanel progressPanel = new JPanel();
        progressPanel.setLayout(new FlowLayout(FlowLayout.LEFT,5,5));
        progressPanel.add(progressBar);

        JPanel statusPanel = new JPanel();
        statusPanel.setLayout(new FlowLayout(FlowLayout.LEFT,5,5));
        statusPanel.add(statusLabel);

        JPanel labelPanel = new JPanel();
        labelPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
        labelPanel.add(progressLabel);

        // Stacks, from top to bottom, the parameters, the progress bar, the status line and the
        // record count label, with vertical struts between them.
        Box detailBox = Box.createVerticalBox();

        Box paramsBox = Box.createHorizontalBox();
        Box progressBox = Box.createHorizontalBox();
        Box statusBox = Box.createHorizontalBox();
        Box labelBox = Box.createHorizontalBox();

        paramsBox.add(paramsPanel);
        progressBox.add(progressPanel);
        statusBox.add(statusPanel);
        labelBox.add(labelPanel);

        detailBox.add(Box.createVerticalStrut(10));
        detailBox.add(paramsBox);
        detailBox.add(Box.createVerticalStrut(10));
        detailBox.add(progressBox);
        detailBox.add(Box.createVerticalStrut(5));
        detailBox.add(statusBox);
        detailBox.add(Box.createVerticalStrut(10));
        detailBox.add(labelBox);
        detailBox.setBorder(new EmptyBorder(5,5,0,5));

        JPanel controlPanel = new JPanel();
        controlPanel.setLayout(new GridLayout(2,0,0,10));
        controlPanel.add(start);
        controlPanel.add(cancel);
        // The 80-pixel top inset moves the Start and Cancel buttons down toward the progress area
        // instead of the top edge.
        controlPanel.setBorder(new EmptyBorder(80,0,35,5));

        dialog.getContentPane().add(detailBox,BorderLayout.CENTER);
        dialog.getContentPane().add(controlPanel,BorderLayout.EAST);
        dialog.pack();

        //set panel position
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize ();
        // getSize returns a new Dimension, so the limits below change only the numbers used to
        // compute the position, not the dialog's real size.
        Dimension dialogSize = dialog.getSize();

        // When the dialog is taller than the screen, half the screen height is used for placement.
        // On a 1080-pixel screen that gives 540, and the top edge lands at (1080 - 540) / 2 = 270.
        if (dialogSize.height > screenSize.height) dialogSize.height = screenSize.height / 2;
        if (dialogSize.width > screenSize.width) dialogSize.width = screenSize.width;

        // Centers the dialog by subtracting the possibly limited size from the screen size and
        // halving each difference.
        dialog.setLocation ((screenSize.width - dialogSize.width) / 2,(screenSize.height - dialogSize.height) / 2);
        // Blocks until the dialog is closed, because the dialog is modal.
        dialog.setVisible(true);
    }

    /**
     * Looks up the name's position in customerNames and returns the ID at the same position.
     * indexOf returns the first match, so two customers with the same display name resolve to the
     * first one's ID, and the blank name resolves to 0.
     */
    private int getCustomerID(String customerName)
    {
        Integer customerID = null;

        int i = customerNames.indexOf(customerName);

        if (i >= 0) customerID = customerIDs.elementAt(i);

        return customerID;
    }

    /**
     * Rebuilds both vectors from scratch, puts the blank sentinel first, and adds one entry per
     * customer in TradingName order. The combo box list and the ID vector therefore share their
     * indexes.
     */
    private void getCustomers() throws Exception
    {
        customerIDs.removeAllElements();
        customerNames.removeAllElements();

        // Sentinel pair. Selecting index 0 makes every query skip the CustomerID filter, because
        // the filters apply only when the selected index is greater than 0.
        customerIDs.addElement(new Integer(0));
        customerNames.addElement("");

        String query = " select tblCustomer.ID,"
                     + "\t tblCustomer.TradingName,"
                     + "        tblAddress.Line1,"
                     + "        tblAddress.Line2,"
                     + "        tblAddress.Line3,"
                     + "        tblAddress.Town,"
                     + "        tblAddress.County,"
                     + "        tblAddress.Postcode,"
                     + "        tblAddress.Country"
                     + " from   tblCustomer left join tblAddress"
                     + " on     tblAddress.ID = tblCustomer.AddressID"
                     + " order by tblCustomer.TradingName";

        try
        {
            ResultSet resultSet = Params.db_statement.executeQuery(query);

            while (resultSet.next())
            {
                int customerID = resultSet.getInt(1);
                String customerName = resultSet.getString(2);
                String addressLine1 = resultSet.getString(3);
                String addressLine2 = resultSet.getString(4);
                String addressLine3 = resultSet.getString(5);
                String addressTown = resultSet.getString(6);
                String addressCounty = resultSet.getString(7);
                String addressPostcode = resultSet.getString(8);
                String addressCountry = resultSet.getString(9);

                // Customers with no trading name are skipped, so they never appear in the list and
                // cannot be chosen as a filter.
                if (customerName != null)
                {
                    customerName = Params.getCustomerName(customerName.trim(),addressLine1,addressTown,addressPostcode);

                    customerIDs.addElement(new Integer(customerID));
                    customerNames.addElement(customerName);
                }
            }

            resultSet.close();
        }
        catch (SQLException ex)
        {
            // Converts the SQL error into a plain Exception that carries the message, the SQL
            // state and the vendor error code. The constructor then shows that text. The same
            // wrapping is used throughout this class.
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
        }

        // The box receives the same vector that the lookups use, so the selected index and
        // getCustomerID agree on which customer is meant.
        customerParam.setDataList(customerNames);
        customerParam.setPreferredSize(new Dimension(700,20));
    }

    /**
     * Checks only that both dates are present, not that the from date comes before the to date.
     * The first missing field gets the focus, and its message becomes the exception text that the
     * Start handler shows.
     */
    private void checkMand() throws Exception
    {
        if (dateFromParam.getSelectedDate() == null)
        {
            dateFromParam.requestFocus();
            throw new Exception("Enter a from date");
        }
        
        if (dateToParam.getSelectedDate() == null)
        {
            dateToParam.requestFocus();
            throw new Exception("Enter a to date");
        }
    }

    /**
     * Computes the percentage as round(recordCount / numberOfRecords * 100). For 37 of 150 records
     * that is 24.67, which rounds to 25. It runs on the worker thread for each row.
     */
    private void setProgress()
    {
        Double progressPct = new Double(Math.round(((double) recordCount / (double) numberOfRecords) * 100));
        int progress = progressPct.intValue();

        progressBar.setValue(progress);
        progressBar.setString(progress + "%");

        // Uses the default locale's grouping, so 1234 records appear as "1,234" in locales that
        // group with commas.
        NumberFormat numberFormat = NumberFormat.getInstance();
        progressLabel.setText("    " + numberFormat.format(recordCount) + " records exported [out of "
                                     + numberFormat.format(numberOfRecords) + "]");
    }

    /**
     * Opens the written workbook with the desktop's associated application through JDIC. If that
     * fails, the error is shown but the file stays on disk.
     */
    private void exportComplete()
    {
        try
        {
            Desktop.open(exportFile);
        }
        catch (Exception ex)
        {
            JOptionPane.showMessageDialog(Params.frame,ex.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Runs on the worker thread. invokeLater moves the message box onto the event thread, so the
     * worker does not wait for the user and does not create Swing components itself.
     */
    public void threadException(final String exceptionMessage, final String exceptionTitle)
    {
        EventQueue.invokeLater(new Runnable()
        {
            public void run()
            {
                JOptionPane.showMessageDialog(Params.frame,exceptionMessage,exceptionTitle,JOptionPane.ERROR_MESSAGE);
            }
        });
    }

    /**
     * Does the whole export off the event thread: init counts the source rows and allocates an ID,
     * getReportData stages the totals, and createFile builds and saves the workbook.
     */
    class WriteFileThread extends Thread
    {
        /**
         * Cleared only by cancel. getReportData checks it after each insert and createFile checks
         * it after each row it reads, and run checks it before writing the file.
         */
        private boolean keepRunning = true;

        /**
         * The workbook, sheet and current row exist only during createFile, which assigns all
         * three.
         */
        private XSSFWorkbook workBook = null;
        private XSSFSheet workSheet = null;
        private XSSFRow row = null;

        /**
         * All three fonts are created in createFile before setCellStyles runs, because every style
         * references one of them.
         */
        private XSSFFont titleFont = null;
        private XSSFFont normalFont = null;
        private XSSFFont boldFont = null;

        /**
         * Each style is built by setCellStyles and shared by every cell that uses it, instead of
         * creating a new style per cell.
         */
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

        /**
         * The run order is init, then getReportData, then createFile. The file is written only if
         * cancel was not requested. The dialog is disposed whether or not the run was cancelled,
         * and the worker then deletes the report rows itself. On error the dialog stays open
         * with Start re-enabled.
         */
        public void run()
        {
            try
            {
                init();
                getReportData();

                if (keepRunning) createFile();

                // dispose is called off the event thread. It triggers windowClosed, which leaves
                // this ReportID's rows to the worker while it is alive.
                dialog.dispose();
            }
            catch (Exception e)
            {
                // Failures such as "No matching records found" from init land here. Start is
                // enabled again so the user can change the parameters and retry while the dialog
                // stays open.
                start.setEnabled(true);
                cancel.setEnabled(false);
                threadException(e.getMessage(),"Error");
            }
            finally
            {
                // The delete runs after success, cancellation or failure, because the staged rows
                // serve only this one export. A delete error is ignored so the thread can still
                // end.
                try
                {
                    String delete = " delete from tblCustomerAccrualReport"
                                  + " where  ReportID = " + reportID;

                    Params.db_statement.executeUpdate(delete);
                    Params.db.commit();
                }
                catch (SQLException e1)
                {
                }
            }
        }

        /**
         * Sets the flag only. A query or file write already in progress is not interrupted.
         */
        public void cancel()
        {
            keepRunning = false;
        }

        /**
         * Wraps the text in an XSSFRichTextString so the cell holds a string, then applies the
         * given style. Each setCell overload creates a fresh cell at the column and returns it.
         */
        private XSSFCell setCell(XSSFRow row, short column, XSSFCellStyle style, String value)
        {
            XSSFCell cell = row.createCell(column);
            cell.setCellValue(new XSSFRichTextString(value));
            cell.setCellStyle(style);

            return cell;
        }

        /**
         * The float is widened to double when stored, so a value such as 0.1f is held as about
         * 0.10000000149. The two-decimal amount format still displays it as 0.10.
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
         * Every style has thin borders on all four sides. amountFormat applies to both amount
         * styles, numberStyle uses "#,##0" and percentStyle uses "0%". It must run after the fonts
         * are created.
         */
        private void setCellStyles(String amountFormat)
        {
            // Both format objects come from the same workbook. getFormat returns the index for a
            // format string and adds the string to the workbook when it is not already there.
            XSSFDataFormat amntFormat = workBook.createDataFormat();
            XSSFDataFormat pctFormat = workBook.createDataFormat();

            // Bold with wrapping, used for the title cells on row 0.
            titleStyle = workBook.createCellStyle();
            titleStyle.setFont(titleFont);
            titleStyle.setWrapText(true);
            titleStyle.setBorderTop(CellStyle.BORDER_THIN);
            titleStyle.setBorderBottom(CellStyle.BORDER_THIN);
            titleStyle.setBorderLeft(CellStyle.BORDER_THIN);
            titleStyle.setBorderRight(CellStyle.BORDER_THIN);

            // Same as titleStyle but centered, used for the column headings on row 2.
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

            // Centered normal text, used for the "Mon Year" label in column 0.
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

            // Wraps long customer and product names inside their columns instead of letting them
            // spill into the next cell.
            wrapStyle = workBook.createCellStyle();
            wrapStyle.setFont(normalFont);
            wrapStyle.setWrapText(true);
            wrapStyle.setBorderTop(CellStyle.BORDER_THIN);
            wrapStyle.setBorderBottom(CellStyle.BORDER_THIN);
            wrapStyle.setBorderLeft(CellStyle.BORDER_THIN);
            wrapStyle.setBorderRight(CellStyle.BORDER_THIN);
            wrapStyle.setVerticalAlignment(CellStyle.VERTICAL_TOP);

            // With "#,##0.00", a value of 1234.5 displays as 1,234.50 and -12.5 displays as
            // -12.50.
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

            // "#,##0" rounds for display, so 1234.5 shows as 1,235.
            numberStyle = workBook.createCellStyle();
            numberStyle.setFont(normalFont);
            numberStyle.setDataFormat(amntFormat.getFormat("#,##0"));
            numberStyle.setBorderTop(CellStyle.BORDER_THIN);
            numberStyle.setBorderBottom(CellStyle.BORDER_THIN);
            numberStyle.setBorderLeft(CellStyle.BORDER_THIN);
            numberStyle.setBorderRight(CellStyle.BORDER_THIN);
            numberStyle.setVerticalAlignment(CellStyle.VERTICAL_TOP);

            // "0%" multiplies by 100 for display, so 0.256 shows as 26%.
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
         * Counts the source rows in all five sources, using the same date and customer filters as
         * getReportData, and adds the counts into numberOfRecords. It then clears any rows from an
         * earlier run of this dialog and takes a new report ID.
         */
        private void init() throws Exception
        {
            statusLabel.setText("Preparing...");

            // LightDateField converts each picker's date into the database literal that
            // getDBQueryDate puts into the queries.
            LightDateField dateFrom = new LightDateField();
            dateFrom.setDisplayFormat(Params.dateFormat,Params.dateDelimiter,Params.dateDBFormat);
            dateFrom.setDate(dateFromParam.getSelectedDate());

            LightDateField dateTo = new LightDateField();
            dateTo.setDisplayFormat(Params.dateFormat,Params.dateDelimiter,Params.dateDBFormat);
            dateTo.setDate(dateToParam.getSelectedDate());

            // Reset before the additions below, so a second Start does not add on top of the
            // previous run's total.
            numberOfRecords = 0;

            // SQL BETWEEN includes both ends, so rows dated on the from date or the to date are
            // counted. These counts are of the source rows before any grouping.
            String countQuery = " select count(*)"
                              + " from   tblCustomerAccrual"
                              + " where  AccrualDate between " + dateFrom.getDBQueryDate()
                              + new String("                    and " + dateTo.getDBQueryDate());

            // A customer filter is added only for a real selection, because index 0 is the blank
            // "all customers" entry.
            if (customerParam.getSelectedIndex() > 0)
            {
                countQuery = countQuery + " and    CustomerID = "
                                        + getCustomerID((String) customerParam.getSelectedItem());
            }

            try
            {
                ResultSet resultSet = Params.db_statement.executeQuery(countQuery);

                if (resultSet.next())
                {
                    numberOfRecords += resultSet.getInt(1);
                }

                resultSet.close();
            }
            catch (SQLException ex)
            {
                throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
            }

            // Sales order accruals reach their order through the item row, which is matched on
            // both SalesOrderID and ItemID. They are filtered on the order's placed date.
            countQuery = " select count(*)"
                       + " from   (((tblSalesOrderItemAccrual left join tblSalesOrderItem"
                       + " on     tblSalesOrderItem.SalesOrderID = tblSalesOrderItemAccrual.SalesOrderID"
                       + " and    tblSalesOrderItem.ItemID = tblSalesOrderItemAccrual.ItemID) left join tblSalesOrder"
                       + " on     tblSalesOrder.ID = tblSalesOrderItem.SalesOrderID) left join tblCustomer"
                       + " on     tblCustomer.ID = tblSalesOrder.CustomerID) left join tblProduct"
                       + " on     tblProduct.ID = tblSalesOrderItem.ProductID"
                       + " where  tblSalesOrder.OrderPlacedDate between " + dateFrom.getDBQueryDate()
                       + new String("                                      and " + dateTo.getDBQueryDate());

            if (customerParam.getSelectedIndex() > 0)
            {
                countQuery = countQuery + " and    tblSalesOrder.CustomerID = "
                                        + getCustomerID((String) customerParam.getSelectedItem());
            }

            try
            {
                ResultSet resultSet = Params.db_statement.executeQuery(countQuery);

                if (resultSet.next())
                {
                    numberOfRecords += resultSet.getInt(1);
                }

                resultSet.close();
            }
            catch (SQLException ex)
            {
                throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
            }

            // Same join shape as the sales order count, applied to the porterage order tables.
            countQuery = " select count(*)"
                       + " from   (((tblPorterageSalesOrderItemAccrual left join tblPorterageSalesOrderItem"
                       + " on     tblPorterageSalesOrderItem.PorterageSalesOrderID = tblPorterageSalesOrderItemAccrual.PorterageSalesOrderID"
                       + " and    tblPorterageSalesOrderItem.ItemID = tblPorterageSalesOrderItemAccrual.ItemID) left join tblPorterageSalesOrder"
                       + " on     tblPorterageSalesOrder.ID = tblPorterageSalesOrderItem.PorterageSalesOrderID) left join tblCustomer"
                       + " on     tblCustomer.ID = tblPorterageSalesOrder.CustomerID) left join tblProduct"
                       + " on     tblProduct.ID = tblPorterageSalesOrderItem.ProductID"
                       + " where  tblPorterageSalesOrder.OrderPlacedDate between " + dateFrom.getDBQueryDate()
                       + new String("                                               and " + dateTo.getDBQueryDate());

            if (customerParam.getSelectedIndex() > 0)
            {
                countQuery = countQuery + " and    tblPorterageSalesOrder.CustomerID = "
                                        + getCustomerID((String) customerParam.getSelectedItem());
            }

            try
            {
                ResultSet resultSet = Params.db_statement.executeQuery(countQuery);

                if (resultSet.next())
                {
                    numberOfRecords += resultSet.getInt(1);
                }

                resultSet.close();
            }
            catch (SQLException ex)
            {
                throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
            }

            // Credit note accruals are filtered on the note's raised date instead of an order
            // date.
            countQuery = " select count(*)"
                       + " from   (((tblCreditNoteItemAccrual left join tblCreditNoteItem"
                       + " on     tblCreditNoteItem.CreditNoteID = tblCreditNoteItemAccrual.CreditNoteID"
                       + " and    tblCreditNoteItem.ItemID = tblCreditNoteItemAccrual.ItemID) left join tblCreditNote"
                       + " on     tblCreditNote.ID = tblCreditNoteItem.CreditNoteID) left join tblCustomer"
                       + " on     tblCustomer.ID = tblCreditNote.CustomerID) left join tblProduct"
                       + " on     tblProduct.ID = tblCreditNoteItem.ProductID"
                       + " where  tblCreditNote.RaisedDate between " + dateFrom.getDBQueryDate()
                       + new String("                                 and " + dateTo.getDBQueryDate());

            if (customerParam.getSelectedIndex() > 0)
            {
                countQuery = countQuery + " and    tblCreditNote.CustomerID = "
                                        + getCustomerID((String) customerParam.getSelectedItem());
            }

            try
            {
                ResultSet resultSet = Params.db_statement.executeQuery(countQuery);

                if (resultSet.next())
                {
                    numberOfRecords += resultSet.getInt(1);
                }

                resultSet.close();
            }
            catch (SQLException ex)
            {
                throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
            }

            // Porterage credit notes use the same join shape and raised-date filter as ordinary
            // credit notes.
            countQuery = " select count(*)"
                       + " from   (((tblPorterageCreditNoteItemAccrual left join tblPorterageCreditNoteItem"
                       + " on     tblPorterageCreditNoteItem.PorterageCreditNoteID = tblPorterageCreditNoteItemAccrual.PorterageCreditNoteID"
                       + " and    tblPorterageCreditNoteItem.ItemID = tblPorterageCreditNoteItemAccrual.ItemID) left join tblPorterageCreditNote"
                       + " on     tblPorterageCreditNote.ID = tblPorterageCreditNoteItem.PorterageCreditNoteID) left join tblCustomer"
                       + " on     tblCustomer.ID = tblPorterageCreditNote.CustomerID) left join tblProduct"
                       + " on     tblProduct.ID = tblPorterageCreditNoteItem.ProductID"
                       + " where  tblPorterageCreditNote.RaisedDate between " + dateFrom.getDBQueryDate()
                       + new String("                                 and " + dateTo.getDBQueryDate());

            if (customerParam.getSelectedIndex() > 0)
            {
                countQuery = countQuery + " and    tblPorterageCreditNote.CustomerID = "
                                        + getCustomerID((String) customerParam.getSelectedItem());
            }

            try
            {
                ResultSet resultSet = Params.db_statement.executeQuery(countQuery);

                if (resultSet.next())
                {
                    numberOfRecords += resultSet.getInt(1);
                }

                resultSet.close();
            }
            catch (SQLException ex)
            {
                throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
            }

            // Failing here means no report ID is taken and nothing is staged. run catches the
            // exception, shows the message and enables Start again.
            if (numberOfRecords == 0) throw new Exception("No matching records found");

            // A non-zero ID means an earlier Start in this dialog already took one. Its rows are
            // deleted before the ID is replaced, so they cannot be left behind under an ID that is
            // no longer tracked.
            if (reportID != 0)
            {
                try
                {
                    String delete = " delete from tblCustomerAccrualReport"
                                  + " where  ReportID = " + reportID;

                    Params.db_statement.executeUpdate(delete);
                    Params.db.commit();
                }
                catch (SQLException ex)
                {
                    throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
                }
            }

            // The new ID comes from IDGenerator for this table and column, and every insert in
            // getReportData uses it.
            reportID = IDGenerator.getID("tblCustomerAccrualReport","ReportID");
        }

        /**
         * Runs five passes, one per source. Each pass reads grouped totals through db_statement2
         * and inserts them through db_statement, because running a new statement on a JDBC
         * Statement closes that Statement's open ResultSet.
         */
        private void getReportData() throws Exception
        {
            statusLabel.setText("Extracting data...");

            LightDateField dateFrom = new LightDateField();
            dateFrom.setDisplayFormat(Params.dateFormat,Params.dateDelimiter,Params.dateDBFormat);
            dateFrom.setDate(dateFromParam.getSelectedDate());

            LightDateField dateTo = new LightDateField();
            dateTo.setDisplayFormat(Params.dateFormat,Params.dateDelimiter,Params.dateDBFormat);
            dateTo.setDate(dateToParam.getSelectedDate());

            // One holder is reused for every row's date. getDBDate turns the current value into
            // the literal used in each insert.
            LightDateField accrualDate = new LightDateField();
            accrualDate.setDisplayFormat(Params.dateFormat,Params.dateDelimiter,Params.dateDBFormat);

            // A single counter across all five passes, so each staged row has a distinct ItemID
            // within its report ID.
            int itemID = 0;

            // The first source supplies retro per case, free stock, supplier support and fixed fee
            // totals. Its insert writes 0 for the three percentage and marketing columns.
            String query2 = " select AccrualDate,"
                          + "        CustomerID,"
                          + "        ProductID,"
                          + "        SUM(RetroPerCaseTotal),"
                          + "        SUM(FreeStockTotal),"
                          + "        SUM(SupplierSupportTotal),"
                          + "        SUM(FixedFeeTotal)"
                          + " from   tblCustomerAccrual"
                          + " where  AccrualDate between " + dateFrom.getDBQueryDate()
                          + new String("                    and " + dateTo.getDBQueryDate());

            if (customerParam.getSelectedIndex() > 0)
            {
                query2 = query2 + " and    CustomerID = "
                                + getCustomerID((String) customerParam.getSelectedItem());
            }

            // Grouping by the exact date, customer and product gives one insert per combination
            // per day. createFile later merges the days of a month.
            query2 = query2 + " group by AccrualDate,"
                            + "          CustomerID,"
                            + "          ProductID";

            try
            {
                ResultSet resultSet2 = Params.db_statement2.executeQuery(query2);

                while (resultSet2.next())
                {
                    // The first column may hold a date and time, but only the part that
                    // LightDateField keeps goes into the insert.
                    accrualDate.setDate(resultSet2.getDate(1));
                    long customerID = resultSet2.getLong(2);
                    long productID = resultSet2.getLong(3);
                    float retroPerCaseTotal = resultSet2.getFloat(4);
                    float freeStockTotal = resultSet2.getFloat(5);
                    float supplierSupportTotal = resultSet2.getFloat(6);
                    float fixedFeeTotal = resultSet2.getFloat(7);

                    itemID++;

                    String saveStatement = " insert into tblCustomerAccrualReport"
                                         + " (ReportID,"
                                         + "  ItemID,"
                                         + "  AccrualDate,"
                                         + "  CustomerID,"
                                         + "  ProductID,"
                                         + "  RetroPerCaseTotal,"
                                         + "  FreeStockTotal,"
                                         + "  SupplierSupportTotal,"
                                         + "  FixedFeeTotal,"
                                         + "  PctOnSalesInvoiceTotal,"
                                         + "  PctOnSalesNetOfDutyTotal,"
                                         + "  MarketingAccrualTotal)"
                                         + " values ("
                                         + reportID + ","
                                         + itemID + ","
                                         + accrualDate.getDBDate() + ","
                                         + customerID + ","
                                         + productID + ","
                                         + retroPerCaseTotal + ","
                                         + freeStockTotal + ","
                                         + supplierSupportTotal + ","
                                         + fixedFeeTotal + ","
                                         + 0 + ","
                                         + 0 + ","
                                         + 0 + ")";

                    Params.db_statement.executeUpdate(saveStatement);

                    // Checked after the insert. The break skips the batch count and the progress
                    // update, and the commit after the loop still runs.
                    if (!keepRunning) break;

                    commitCount++;

                    // Commits every commitRate inserts, which keeps each transaction to at most
                    // 100 uncommitted rows.
                    if (commitCount == commitRate)
                    {
                        Params.db.commit();
                        commitCount = 0;
                    }

                    recordCount++;
                    setProgress();
                    // Pauses the worker briefly between rows while the progress bar and label
                    // change.
                    sleep(0,1);
                }

                resultSet2.close();

                // Commits the rows left over after the last full batch of 100.
                Params.db.commit();
            }
            catch (SQLException ex)
            {
                // Rolls back only the inserts since the last batch commit. Earlier batches stay
                // committed until the finally delete in run removes them.
                try
                {
                    Params.db.rollback();
                }
                catch (SQLException e)
                {
                }

                throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
            }

            // After a cancel during the first pass, returning here skips the other four passes.
            if (!keepRunning) return;

            // Sales order pass. Free stock and fixed fee are written as 0, and marketing accrual
            // is summed from the order item table rather than the accrual table.
            query2 = " select tblSalesOrder.OrderPlacedDate,"
                   + "        tblCustomer.ID,"
                   + "        tblProduct.ID,"
                   + "        SUM(tblSalesOrderItemAccrual.RetroPerCaseTotal),"
                   + "        SUM(tblSalesOrderItemAccrual.PctOnSalesInvoiceTotal),"
                   + "        SUM(tblSalesOrderItemAccrual.PctOnSalesNetOfDutyTotal),"
                   + "        SUM(tblSalesOrderItem.MarketingAccrualTotal),"
                   + "        SUM(tblSalesOrderItemAccrual.SupplierSupportTotal)"
                   + " from   (((tblSalesOrderItemAccrual left join tblSalesOrderItem"
                   + " on     tblSalesOrderItem.SalesOrderID = tblSalesOrderItemAccrual.SalesOrderID"
                   + " and    tblSalesOrderItem.ItemID = tblSalesOrderItemAccrual.ItemID) left join tblSalesOrder"
                   + " on     tblSalesOrder.ID = tblSalesOrderItem.SalesOrderID) left join tblCustomer"
                   + " on     tblCustomer.ID = tblSalesOrder.CustomerID) left join tblProduct"
                   + " on     tblProduct.ID = tblSalesOrderItem.ProductID"
                   + " where  tblSalesOrder.OrderPlacedDate between " + dateFrom.getDBQueryDate()
                   + new String("                                      and " + dateTo.getDBQueryDate());

            if (customerParam.getSelectedIndex() > 0)
            {
                query2 = query2 + " and    tblSalesOrder.CustomerID = " + getCustomerID((String) customerParam.getSelectedItem());
            }

            // Groups on the customer and product IDs reached through the joins, so these keys come
            // from the order header and the item.
            query2 = query2 + " group by tblSalesOrder.OrderPlacedDate,"
                            + "          tblCustomer.ID,"
                            + "          tblProduct.ID";

            try
            {
                ResultSet resultSet2 = Params.db_statement2.executeQuery(query2);

                while (resultSet2.next())
                {
                    accrualDate.setDate(resultSet2.getDate(1));
                    long customerID = resultSet2.getLong(2);
                    long productID = resultSet2.getLong(3);
                    float retroPerCaseTotal = resultSet2.getFloat(4);
                    float pctOnSalesInvoiceTotal = resultSet2.getFloat(5);
                    float pctOnSalesNetOfDutyTotal = resultSet2.getFloat(6);
                    float marketingAccrualTotal = resultSet2.getFloat(7);
                    float supplierSupportTotal = resultSet2.getFloat(8);

                    itemID++;

                    String saveStatement = " insert into tblCustomerAccrualReport"
                                         + " (ReportID,"
                                         + "  ItemID,"
                                         + "  AccrualDate,"
                                         + "  CustomerID,"
                                         + "  ProductID,"
                                         + "  RetroPerCaseTotal,"
                                         + "  FreeStockTotal,"
                                         + "  SupplierSupportTotal,"
                                         + "  FixedFeeTotal,"
                                         + "  PctOnSalesInvoiceTotal,"
                                         + "  PctOnSalesNetOfDutyTotal,"
                                         + "  MarketingAccrualTotal)"
                                         + " values ("
                                         + reportID + ","
                                         + itemID + ","
                                         + accrualDate.getDBDate() + ","
                                         + customerID + ","
                                         + productID + ","
                                         + retroPerCaseTotal + ","
                                         + 0 + ","
                                         + supplierSupportTotal + ","
                                         + 0 + ","
                                         + pctOnSalesInvoiceTotal + ","
                                         + pctOnSalesNetOfDutyTotal + ","
                                         + marketingAccrualTotal + ")";

                    Params.db_statement.executeUpdate(saveStatement);

                    if (!keepRunning) break;

                    commitCount++;

                    if (commitCount == commitRate)
                    {
                        Params.db.commit();
                        commitCount = 0;
                    }

                    recordCount++;
                    setProgress();
                    sleep(0,1);
                }

                resultSet2.close();

                Params.db.commit();
            }
            catch (SQLException ex)
            {
                try
                {
                    Params.db.rollback();
                }
                catch (SQLException e)
                {
                }

                throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
            }

            // Porterage sales order pass, with the same column mapping as the sales order pass.
            query2 = " select tblPorterageSalesOrder.OrderPlacedDate,"
                   + "        tblCustomer.ID,"
                   + "        tblProduct.ID,"
                   + "        SUM(tblPorterageSalesOrderItemAccrual.RetroPerCaseTotal),"
                   + "        SUM(tblPorterageSalesOrderItemAccrual.PctOnSalesInvoiceTotal),"
                   + "        SUM(tblPorterageSalesOrderItemAccrual.PctOnSalesNetOfDutyTotal),"
                   + "        SUM(tblPorterageSalesOrderItem.MarketingAccrualTotal),"
                   + "        SUM(tblPorterageSalesOrderItemAccrual.SupplierSupportTotal)"
                   + " from   (((tblPorterageSalesOrderItemAccrual left join tblPorterageSalesOrderItem"
                   + " on     tblPorterageSalesOrderItem.PorterageSalesOrderID = tblPorterageSalesOrderItemAccrual.PorterageSalesOrderID"
                   + " and    tblPorterageSalesOrderItem.ItemID = tblPorterageSalesOrderItemAccrual.ItemID) left join tblPorterageSalesOrder"
                   + " on     tblPorterageSalesOrder.ID = tblPorterageSalesOrderItem.PorterageSalesOrderID) left join tblCustomer"
                   + " on     tblCustomer.ID = tblPorterageSalesOrder.CustomerID) left join tblProduct"
                   + " on     tblProduct.ID = tblPorterageSalesOrderItem.ProductID"
                   + " where  tblPorterageSalesOrder.OrderPlacedDate between " + dateFrom.getDBQueryDate()
                   + new String("                                               and " + dateTo.getDBQueryDate());

            if (customerParam.getSelectedIndex() > 0)
            {
                query2 = query2 + " and    tblPorterageSalesOrder.CustomerID = " + getCustomerID((String) customerParam.getSelectedItem());
            }

            query2 = query2 + " group by tblPorterageSalesOrder.OrderPlacedDate,"
                            + "          tblCustomer.ID,"
                            + "          tblProduct.ID";

            try
            {
                ResultSet resultSet2 = Params.db_statement2.executeQuery(query2);

                while (resultSet2.next())
                {
                    accrualDate.setDate(resultSet2.getDate(1));
                    long customerID = resultSet2.getLong(2);
                    long productID = resultSet2.getLong(3);
                    float retroPerCaseTotal = resultSet2.getFloat(4);
                    float pctOnSalesInvoiceTotal = resultSet2.getFloat(5);
                    float pctOnSalesNetOfDutyTotal = resultSet2.getFloat(6);
                    float marketingAccrualTotal = resultSet2.getFloat(7);
                    float supplierSupportTotal = resultSet2.getFloat(8);

                    itemID++;

                    String saveStatement = " insert into tblCustomerAccrualReport"
                                         + " (ReportID,"
                                         + "  ItemID,"
                                         + "  AccrualDate,"
                                         + "  CustomerID,"
                                         + "  ProductID,"
                                         + "  RetroPerCaseTotal,"
                                         + "  FreeStockTotal,"
                                         + "  SupplierSupportTotal,"
                                         + "  FixedFeeTotal,"
                                         + "  PctOnSalesInvoiceTotal,"
                                         + "  PctOnSalesNetOfDutyTotal,"
                                         + "  MarketingAccrualTotal)"
                                         + " values ("
                                         + reportID + ","
                                         + itemID + ","
                                         + accrualDate.getDBDate() + ","
                                         + customerID + ","
                                         + productID + ","
                                         + retroPerCaseTotal + ","
                                         + 0 + ","
                                         + supplierSupportTotal + ","
                                         + 0 + ","
                                         + pctOnSalesInvoiceTotal + ","
                                         + pctOnSalesNetOfDutyTotal + ","
                                         + marketingAccrualTotal + ")";

                    Params.db_statement.executeUpdate(saveStatement);

                    if (!keepRunning) break;

                    commitCount++;

                    if (commitCount == commitRate)
                    {
                        Params.db.commit();
                        commitCount = 0;
                    }

                    recordCount++;
                    setProgress();
                    sleep(0,1);
                }

                resultSet2.close();

                Params.db.commit();
            }
            catch (SQLException ex)
            {
                try
                {
                    Params.db.rollback();
                }
                catch (SQLException e)
                {
                }

                throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
            }

            // Credit note pass, grouped by raised date, customer and product. Its figures are
            // negated before the insert.
            query2 = " select tblCreditNote.RaisedDate,"
                   + "        tblCustomer.ID,"
                   + "        tblProduct.ID,"
                   + "        SUM(tblCreditNoteItemAccrual.RetroPerCaseTotal),"
                   + "        SUM(tblCreditNoteItemAccrual.PctOnSalesInvoiceTotal),"
                   + "        SUM(tblCreditNoteItemAccrual.PctOnSalesNetOfDutyTotal),"
                   + "        SUM(tblCreditNoteItem.MarketingAccrualTotal),"
                   + "        SUM(tblCreditNoteItemAccrual.SupplierSupportTotal)"
                   + " from   (((tblCreditNoteItemAccrual left join tblCreditNoteItem"
                   + " on     tblCreditNoteItem.CreditNoteID = tblCreditNoteItemAccrual.CreditNoteID"
                   + " and    tblCreditNoteItem.ItemID = tblCreditNoteItemAccrual.ItemID) left join tblCreditNote"
                   + " on     tblCreditNote.ID = tblCreditNoteItem.CreditNoteID) left join tblCustomer"
                   + " on     tblCustomer.ID = tblCreditNote.CustomerID) left join tblProduct"
                   + " on     tblProduct.ID = tblCreditNoteItem.ProductID"
                   + " where  tblCreditNote.RaisedDate between " + dateFrom.getDBQueryDate()
                   + new String("                                 and " + dateTo.getDBQueryDate());

            if (customerParam.getSelectedIndex() > 0)
            {
                query2 = query2 + " and    tblCreditNote.CustomerID = " + getCustomerID((String) customerParam.getSelectedItem());
            }

            query2 = query2 + " group by tblCreditNote.RaisedDate,"
                            + "          tblCustomer.ID,"
                            + "          tblProduct.ID";

            try
            {
                ResultSet resultSet2 = Params.db_statement2.executeQuery(query2);

                while (resultSet2.next())
                {
                    accrualDate.setDate(resultSet2.getDate(1));
                    long customerID = resultSet2.getLong(2);
                    long productID = resultSet2.getLong(3);
                    float retroPerCaseTotal = resultSet2.getFloat(4);
                    float pctOnSalesInvoiceTotal = resultSet2.getFloat(5);
                    float pctOnSalesNetOfDutyTotal = resultSet2.getFloat(6);
                    float marketingAccrualTotal = resultSet2.getFloat(7);
                    float supplierSupportTotal = resultSet2.getFloat(8);

                    // Negating makes credit notes reduce the sums. A credit note retro total of
                    // 12.50 is stored as -12.50, so it cancels 12.50 of sales retro for the same
                    // customer, product and month.
                    retroPerCaseTotal = retroPerCaseTotal * -1;
                    pctOnSalesInvoiceTotal = pctOnSalesInvoiceTotal * -1;
                    pctOnSalesNetOfDutyTotal = pctOnSalesNetOfDutyTotal * -1;
                    marketingAccrualTotal = marketingAccrualTotal * -1;
                    supplierSupportTotal = supplierSupportTotal * -1;

                    itemID++;

                    String saveStatement = " insert into tblCustomerAccrualReport"
                                         + " (ReportID,"
                                         + "  ItemID,"
                                         + "  AccrualDate,"
                                         + "  CustomerID,"
                                         + "  ProductID,"
                                         + "  RetroPerCaseTotal,"
                                         + "  FreeStockTotal,"
                                         + "  SupplierSupportTotal,"
                                         + "  FixedFeeTotal,"
                                         + "  PctOnSalesInvoiceTotal,"
                                         + "  PctOnSalesNetOfDutyTotal,"
                                         + "  MarketingAccrualTotal)"
                                         + " values ("
                                         + reportID + ","
                                         + itemID + ","
                                         + accrualDate.getDBDate() + ","
                                         + customerID + ","
                                         + productID + ","
                                         + retroPerCaseTotal + ","
                                         + 0 + ","
                                         + supplierSupportTotal + ","
                                         + 0 + ","
                                         + pctOnSalesInvoiceTotal + ","
                                         + pctOnSalesNetOfDutyTotal + ","
                                         + marketingAccrualTotal + ")";

                    Params.db_statement.executeUpdate(saveStatement);

                    if (!keepRunning) break;

                    commitCount++;

                    if (commitCount == commitRate)
                    {
                        Params.db.commit();
                        commitCount = 0;
                    }

                    recordCount++;
                    setProgress();
                    sleep(0,1);
                }

                resultSet2.close();

                Params.db.commit();
            }
            catch (SQLException ex)
            {
                try
                {
                    Params.db.rollback();
                }
                catch (SQLException e)
                {
                }

                throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
            }

            // Porterage credit note pass, with the same negation as the ordinary credit note pass.
            query2 = " select tblPorterageCreditNote.RaisedDate,"
                   + "        tblCustomer.ID,"
                   + "        tblProduct.ID,"
                   + "        SUM(tblPorterageCreditNoteItemAccrual.RetroPerCaseTotal),"
                   + "        SUM(tblPorterageCreditNoteItemAccrual.PctOnSalesInvoiceTotal),"
                   + "        SUM(tblPorterageCreditNoteItemAccrual.PctOnSalesNetOfDutyTotal),"
                   + "        SUM(tblPorterageCreditNoteItem.MarketingAccrualTotal),"
                   + "        SUM(tblPorterageCreditNoteItemAccrual.SupplierSupportTotal)"
                   + " from   (((tblPorterageCreditNoteItemAccrual left join tblPorterageCreditNoteItem"
                   + " on     tblPorterageCreditNoteItem.PorterageCreditNoteID = tblPorterageCreditNoteItemAccrual.PorterageCreditNoteID"
                   + " and    tblPorterageCreditNoteItem.ItemID = tblPorterageCreditNoteItemAccrual.ItemID) left join tblPorterageCreditNote"
                   + " on     tblPorterageCreditNote.ID = tblPorterageCreditNoteItem.PorterageCreditNoteID) left join tblCustomer"
                   + " on     tblCustomer.ID = tblPorterageCreditNote.CustomerID) left join tblProduct"
                   + " on     tblProduct.ID = tblPorterageCreditNoteItem.ProductID"
                   + " where  tblPorterageCreditNote.RaisedDate between " + dateFrom.getDBQueryDate()
                   + new String("                                          and " + dateTo.getDBQueryDate());

            if (customerParam.getSelectedIndex() > 0)
            {
                query2 = query2 + " and    tblPorterageCreditNote.CustomerID = " + getCustomerID((String) customerParam.getSelectedItem());
            }

            query2 = query2 + " group by tblPorterageCreditNote.RaisedDate,"
                            + "          tblCustomer.ID,"
                            + "          tblProduct.ID";

            try
            {
                ResultSet resultSet2 = Params.db_statement2.executeQuery(query2);

                while (resultSet2.next())
                {
                    accrualDate.setDate(resultSet2.getDate(1));
                    long customerID = resultSet2.getLong(2);
                    long productID = resultSet2.getLong(3);
                    float retroPerCaseTotal = resultSet2.getFloat(4);
                    float pctOnSalesInvoiceTotal = resultSet2.getFloat(5);
                    float pctOnSalesNetOfDutyTotal = resultSet2.getFloat(6);
                    float marketingAccrualTotal = resultSet2.getFloat(7);
                    float supplierSupportTotal = resultSet2.getFloat(8);

                    // Same sign reversal, so porterage credits offset porterage sales in the
                    // report's sums.
                    retroPerCaseTotal = retroPerCaseTotal * -1;
                    pctOnSalesInvoiceTotal = pctOnSalesInvoiceTotal * -1;
                    pctOnSalesNetOfDutyTotal = pctOnSalesNetOfDutyTotal * -1;
                    marketingAccrualTotal = marketingAccrualTotal * -1;
                    supplierSupportTotal = supplierSupportTotal * -1;

                    itemID++;

                    String saveStatement = " insert into tblCustomerAccrualReport"
                                         + " (ReportID,"
                                         + "  ItemID,"
                                         + "  AccrualDate,"
                                         + "  CustomerID,"
                                         + "  ProductID,"
                                         + "  RetroPerCaseTotal,"
                                         + "  FreeStockTotal,"
                                         + "  SupplierSupportTotal,"
                                         + "  FixedFeeTotal,"
                                         + "  PctOnSalesInvoiceTotal,"
                                         + "  PctOnSalesNetOfDutyTotal,"
                                         + "  MarketingAccrualTotal)"
                                         + " values ("
                                         + reportID + ","
                                         + itemID + ","
                                         + accrualDate.getDBDate() + ","
                                         + customerID + ","
                                         + productID + ","
                                         + retroPerCaseTotal + ","
                                         + 0 + ","
                                         + supplierSupportTotal + ","
                                         + 0 + ","
                                         + pctOnSalesInvoiceTotal + ","
                                         + pctOnSalesNetOfDutyTotal + ","
                                         + marketingAccrualTotal + ")";

                    Params.db_statement.executeUpdate(saveStatement);

                    if (!keepRunning) break;

                    commitCount++;

                    if (commitCount == commitRate)
                    {
                        Params.db.commit();
                        commitCount = 0;
                    }

                    recordCount++;
                    setProgress();
                    sleep(0,1);
                }

                resultSet2.close();

                Params.db.commit();
            }
            catch (SQLException ex)
            {
                try
                {
                    Params.db.rollback();
                }
                catch (SQLException e)
                {
                }

                throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
            }

            // A last commit after all five passes. It has effect only if something is still
            // uncommitted at this point.
            try
            {
                Params.db.commit();
            }
            catch (SQLException ex)
            {
                try
                {
                    Params.db.rollback();
                }
                catch (SQLException e)
                {
                }

                throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
            }
        }

        /**
         * Rebuilds numberOfRecords from the staged rows, creates the fonts and styles, and writes
         * a title row and a heading row. It then reads the staged rows in order, merges them into
         * one sheet row per month, customer and product, and saves the workbook to exportFile.
         */
        private void createFile() throws Exception
        {
            statusLabel.setText("Writing data...");

            LightDateField accrualDate = new LightDateField();
            accrualDate.setDisplayFormat(Params.dateFormat,Params.dateDelimiter,Params.dateDBFormat);

            // Row 0 holds the title, row 1 stays blank, row 2 holds the headings, and data starts
            // on row 3.
            int rowId = 0;
            recordCount = 0;

            String query = " select count(*)"
                         + " from (tblCustomerAccrualReport left join tblCustomer on tblCustomer.ID = tblCustomerAccrualReport.CustomerID)"
                         +       " left join tblProduct on tblProduct.ID = tblCustomerAccrualReport.ProductID"
                         + " where  tblCustomerAccrualReport.ReportID = " + reportID;

            try
            {
                ResultSet resultSet = Params.db_statement.executeQuery(query);

                if (resultSet.next())
                {
                    // From here on, progress is measured against the staged row count, not the
                    // source counts from init.
                    numberOfRecords = resultSet.getInt(1);
                }

                resultSet.close();
            }
            catch (SQLException ex)
            {
                throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
            }

            // Params.getReportFile chooses the output file from the report title. It is assigned
            // before the workbook is built so that exportComplete can open it later.
            exportFile = Params.getReportFile(reportTitle);
            workBook = new XSSFWorkbook();
            workSheet = workBook.createSheet();

            // All three fonts are Tahoma at 8 points. The title font and the bold font are both
            // bold.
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

            String amountFormat = "#,##0.00";

            // Must follow the font setup, because the styles keep references to titleFont,
            // normalFont and boldFont.
            setCellStyles(amountFormat);

            row = workSheet.createRow(rowId);

            // Merges columns 0 to 2 of row 0 so the title spans them. Cells 1 and 2 get the title
            // style as well, so the border is drawn around the whole merged area.
            workSheet.addMergedRegion(new CellRangeAddress(rowId,rowId,0,2));

            setCell(row,(short)0,titleStyle,reportTitle);
            setCell(row,(short)1,titleStyle,"");
            setCell(row,(short)2,titleStyle,"");

            // The two increments leave row 1 empty between the title and the headings.
            rowId = rowId + 1;
            rowId = rowId + 1;
            row = workSheet.createRow(rowId);

            // The heading order from column 0 to column 9 must match the setCell order used for
            // each data row below.
            setCell(row,(short)0,titleCenterStyle,"Month/Year");
            setCell(row,(short)1,titleCenterStyle,"Customer");
            setCell(row,(short)2,titleCenterStyle,"Product");
            setCell(row,(short)3,titleCenterStyle,"Retro per Case");
            setCell(row,(short)4,titleCenterStyle,"Free Stock");
            setCell(row,(short)5,titleCenterStyle,"Supplier Support");
            setCell(row,(short)6,titleCenterStyle,"Fixed Fee");
            setCell(row,(short)7,titleCenterStyle,"% On Sales Invoice");
            setCell(row,(short)8,titleCenterStyle,"% On Sales Net Of Duty");
            setCell(row,(short)9,titleCenterStyle,"Marketing Accrual");

            rowId = rowId + 1;

            // A value of -1 marks that no group has started yet. Calendar months and years, and
            // the IDs, are never -1 here, so the first row cannot look like a change.
            int currMonth = -1;
            int currYear = -1;
            long currCustomerID = -1;
            String currCustomerName = "";
            long currProductID = -1;
            String currProduct = "";

            // Running totals for the current month, customer and product group. They are cleared
            // each time a group is closed.
            float currRetroPerCaseTotal = 0;
            float currFreeStockTotal = 0;
            float currSupplierSupportTotal = 0;
            float currFixedFeeTotal = 0;
            float currPctOnSalesInvoiceTotal = 0;
            float currPctOnSalesNetOfDutyTotal = 0;
            float currMarketingAccrualTotal = 0;

            // The report rows are grouped by the exact date, which can give several rows per
            // month. Ordering by year and month, then by name and ID, places those rows next to
            // each other for the merge below.
            query = " select tblCustomerAccrualReport.AccrualDate,"
                  + "        tblCustomer.ID,"
                  + "        tblCustomer.TradingName,"
                  + "        tblProduct.ID,"
                  + "        tblProduct.Description,"
                  + "        SUM(tblCustomerAccrualReport.RetroPerCaseTotal),"
                  + "        SUM(tblCustomerAccrualReport.FreeStockTotal),"
                  + "        SUM(tblCustomerAccrualReport.SupplierSupportTotal),"
                  + "        SUM(tblCustomerAccrualReport.FixedFeeTotal),"
                  + "        SUM(tblCustomerAccrualReport.PctOnSalesInvoiceTotal),"
                  + "        SUM(tblCustomerAccrualReport.PctOnSalesNetOfDutyTotal),"
                  + "        SUM(tblCustomerAccrualReport.MarketingAccrualTotal)"
                  + " from (tblCustomerAccrualReport left join tblCustomer on tblCustomer.ID = tblCustomerAccrualReport.CustomerID)"
                  +       " left join tblProduct on tblProduct.ID = tblCustomerAccrualReport.ProductID"
                  + " where  tblCustomerAccrualReport.ReportID = " + reportID
                  + " group by tblCustomerAccrualReport.AccrualDate,"
                  + "          tblCustomer.ID,"
                  + "          tblCustomer.TradingName,"
                  + "          tblProduct.ID,"
                  + "          tblProduct.Description"
                  + " order by YEAR(tblCustomerAccrualReport.AccrualDate),"
                  + "          MONTH(tblCustomerAccrualReport.AccrualDate),"
                  + "          tblCustomer.TradingName,"
                  + "          tblCustomer.ID,"
                  + "          tblProduct.Description,"
                  + "          tblProduct.ID";

            try
            {
                ResultSet resultSet = Params.db_statement.executeQuery(query);

                while (resultSet.next())
                {
                    accrualDate.setDate(resultSet.getDate(1));
                    long customerID = resultSet.getLong(2);
                    String customerName = resultSet.getString(3);
                    long productID = resultSet.getLong(4);
                    String product = resultSet.getString(5);
                    float retroPerCaseTotal = resultSet.getFloat(6);
                    float freeStockTotal = resultSet.getFloat(7);
                    float supplierSupportTotal = resultSet.getFloat(8);
                    float fixedFeeTotal = resultSet.getFloat(9);
                    float pctOnSalesInvoiceTotal = resultSet.getFloat(10);
                    float pctOnSalesNetOfDutyTotal = resultSet.getFloat(11);
                    float marketingAccrualTotal = resultSet.getFloat(12);

                    // The month is 0-based and is used directly as the index into monthNames.
                    int month = accrualDate.getDate().get(Calendar.MONTH);
                    int year = accrualDate.getDate().get(Calendar.YEAR);

                    // A group ends when month, year, customer or product changes from the previous
                    // row. The "> -1" guards stop the first row from closing an empty group.
                    // Rows from one month can reach here split by day. They are ordered by month,
                    // customer and product, so equal customer and product rows of the same month
                    // are adjacent and merge into one spreadsheet row.
                    if ((currMonth > -1 && month != currMonth)
                        || (currYear > -1 && year != currYear)
                        || (currCustomerID > -1 && customerID != currCustomerID)
                        || (currProductID > -1 && productID != currProductID))
                    {
                        // A group whose seven totals are all zero is not written. For example,
                        // sales retro of 10 and a credit note retro of -10 in the same group net
                        // to 0, and no row is produced.
                        if (currRetroPerCaseTotal != 0
                            || currFreeStockTotal != 0
                            || currSupplierSupportTotal != 0
                            || currFixedFeeTotal != 0
                            || currPctOnSalesInvoiceTotal != 0
                            || currPctOnSalesNetOfDutyTotal != 0
                            || currMarketingAccrualTotal != 0)
                        {
                            row = workSheet.createRow(rowId);

                            // currMonth 2 gives a label of "Mar" followed by a space and the year.
                            setCell(row,(short)0,normalCenterStyle,monthNames[currMonth] + " " + currYear);
                            setCell(row,(short)1,wrapStyle,currCustomerName);
                            setCell(row,(short)2,wrapStyle,currProduct);
                            setCell(row,(short)3,amountStyle,currRetroPerCaseTotal);
                            setCell(row,(short)4,amountStyle,currFreeStockTotal);
                            setCell(row,(short)5,amountStyle,currSupplierSupportTotal);
                            setCell(row,(short)6,amountStyle,currFixedFeeTotal);
                            setCell(row,(short)7,amountStyle,currPctOnSalesInvoiceTotal);
                            setCell(row,(short)8,amountStyle,currPctOnSalesNetOfDutyTotal);
                            setCell(row,(short)9,amountStyle,currMarketingAccrualTotal);

                            rowId = rowId + 1;
                        }

                        // The totals are cleared whether or not the row was written, so a skipped
                        // all-zero group does not carry into the next group.
                        currRetroPerCaseTotal = 0;
                        currFreeStockTotal = 0;
                        currSupplierSupportTotal = 0;
                        currFixedFeeTotal = 0;
                        currPctOnSalesInvoiceTotal = 0;
                        currPctOnSalesNetOfDutyTotal = 0;
                        currMarketingAccrualTotal = 0;
                    }

                    // The keys move on to the current row, so the next comparison is against this
                    // row. The name and product text are taken from the latest row of the group.
                    currMonth = month;
                    currYear = year;
                    currCustomerID = customerID;
                    currCustomerName = customerName;
                    currProductID = productID;
                    currProduct = product;

                    // The current row is added after any flush, so it becomes the first
                    // contribution to a new group or adds to the group still open.
                    currRetroPerCaseTotal = currRetroPerCaseTotal + retroPerCaseTotal;
                    currFreeStockTotal = currFreeStockTotal + freeStockTotal;
                    currSupplierSupportTotal = currSupplierSupportTotal + supplierSupportTotal;
                    currFixedFeeTotal = currFixedFeeTotal + fixedFeeTotal;
                    currPctOnSalesInvoiceTotal = currPctOnSalesInvoiceTotal + pctOnSalesInvoiceTotal;
                    currPctOnSalesNetOfDutyTotal = currPctOnSalesNetOfDutyTotal + pctOnSalesNetOfDutyTotal;
                    currMarketingAccrualTotal = currMarketingAccrualTotal + marketingAccrualTotal;

                    // Checked after the row is added to the totals. The break skips the progress
                    // update, and the last group is still written below.
                    if (!keepRunning) break;

                    recordCount++;
                    setProgress();
                    sleep(0,1);
                }

                resultSet.close();
            }
            catch (SQLException ex)
            {
                throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
            }

            // Writes the group still open after the loop ends, because the loop writes a group
            // only when the next row differs. This write is made without the all-zero check used
            // inside the loop.
            row = workSheet.createRow(rowId);
            setCell(row,(short)0,normalCenterStyle,monthNames[currMonth] + " " + currYear);
            setCell(row,(short)1,wrapStyle,currCustomerName);
            setCell(row,(short)2,wrapStyle,currProduct);
            setCell(row,(short)3,amountStyle,currRetroPerCaseTotal);
            setCell(row,(short)4,amountStyle,currFreeStockTotal);
            setCell(row,(short)5,amountStyle,currSupplierSupportTotal);
            setCell(row,(short)6,amountStyle,currFixedFeeTotal);
            setCell(row,(short)7,amountStyle,currPctOnSalesInvoiceTotal);
            setCell(row,(short)8,amountStyle,currPctOnSalesNetOfDutyTotal);
            setCell(row,(short)9,amountStyle,currMarketingAccrualTotal);

            rowId = rowId + 1;

            // Widths are in units of 1/256 of a character, so 3072 is 12 characters, 8960 is 35,
            // 10240 is 40 and 2560 is 10.
            workSheet.setColumnWidth((short)0,3072);
            workSheet.setColumnWidth((short)1,8960);
            workSheet.setColumnWidth((short)2,10240);
            workSheet.setColumnWidth((short)3,2560);
            workSheet.setColumnWidth((short)4,2560);
            workSheet.setColumnWidth((short)5,2560);
            workSheet.setColumnWidth((short)6,2560);
            workSheet.setColumnWidth((short)7,2560);
            workSheet.setColumnWidth((short)8,2560);
            workSheet.setColumnWidth((short)9,2560);

            int currentYear = Params.getCurrentTime().get(Calendar.YEAR);

            workSheet.getFooter().setLeft("Copyright Acme Corp " + currentYear);

            // Gridlines are hidden because every written cell carries its own thin borders.
            // Printing is set to portrait on A4.
            workSheet.setDisplayGridlines(false);
            workSheet.getPrintSetup().setLandscape(false);
            workSheet.getPrintSetup().setPaperSize(XSSFPrintSetup.A4_PAPERSIZE);

            // The workbook is written to the path of exportFile and the stream is closed once the
            // write returns.
            FileOutputStream fileOut = new FileOutputStream(exportFile.getPath());
            workBook.write(fileOut);
            fileOut.close();

            // A cancel that arrives while the file is being written still produces the file, but
            // it is opened only when no cancel was requested.
            if (keepRunning) exportComplete();
        }
    }
}
