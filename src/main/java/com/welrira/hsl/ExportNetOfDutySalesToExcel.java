/*
 * Shows a modal dialog that asks for a date range and, on Start, runs a background thread that
 * writes a one-sheet xlsx report of sales orders, porterage sales orders, credit notes and
 * porterage credit notes, then opens the saved file with the desktop's default application. The
 * dialog and the thread share the date pickers, the progress widgets and the two record counters.
 * Each of the four write methods first counts its rows, resets the progress, and then appends one
 * spreadsheet row per record at the thread's shared row cursor. Cancelling, from the button or by
 * closing the window, clears a flag that the row loops check; the workbook is still saved but not
 * opened. A finished export disposes the dialog, while a failure re-enables Start and shows the
 * error on the event thread.
 */
package com.welrira.hsl;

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
 * Dialog to export net of duty sales details to an excel xlsx file.
 */
public class ExportNetOfDutySalesToExcel
{
    /**
     * Used in three places: as the dialog title, as the text of the merged title cell in row 0,
     * and as the name passed to Params.getReportFile.
     */
    private String reportTitle = "Net Of Duty Sales Report";
    /**
     * Row total of the section currently being written, set by that section's count query. It is
     * overwritten four times per export, so the percentage always describes one section rather
     * than the whole report.
     */
    private int numberOfRecords = 0;
    /**
     * Rows counted so far in the current section. It is reset to zero before each data query and
     * raised only after a row that was not cancelled.
     */
    private int recordCount = 0;

    /**
     * Modal dialog owned by Params.frame. The export thread disposes it once createFile returns.
     */
    private EscapeDialog dialog;
    private JProgressBar progressBar;
    /**
     * Names the section in progress, while progressLabel carries the record counts.
     */
    private JLabel statusLabel;
    private JLabel progressLabel;
    /**
     * Both pickers are read afresh at the start of each write method, not when Start is pressed.
     */
    private JDatePicker dateFromParam;
    private JDatePicker dateToParam;
    /**
     * Start is disabled while an export runs and is enabled again only when checkMand or the
     * thread throws.
     */
    private JButton start = new JButton("Start");
    /**
     * Cancel is enabled only after Start has assigned writeFileThread, so its listener always has
     * a thread to signal.
     */
    private JButton cancel = new JButton("Cancel");

    // Export File
    private File exportFile = null;

    // Write File Thread
    private WriteFileThread writeFileThread = null;

    /**
     * Builds and shows the dialog. Because the dialog is modal, this constructor returns only
     * after the dialog has been closed or disposed.
     */
    public ExportNetOfDutySalesToExcel()
    {
        // Create the dialog
        createDialog();
    }

    /**
     * Create and display the dialog.
     */
    private void createDialog()
    {
        // Create the dialog
        dialog = new EscapeDialog(Params.frame, (reportTitle), true);
        // Both closing and closed stop a running export through the thread's flag. windowClosed
        // also fires when run disposes the dialog, but by then createFile has already opened the
        // file, so that late cancel changes nothing.
        dialog.addWindowListener(new WindowAdapter()
        {
            @Override
            public void windowOpened(WindowEvent e)
            {
            }

            // Fires when the user asks to close the window. Clearing the flag makes the row loops
            // stop at their next check.
            @Override
            public void windowClosing(WindowEvent e)
            {
                // No thread exists until Start is pressed, so closing an idle dialog skips the
                // cancel.
                if (writeFileThread != null)
                {
                    writeFileThread.cancel();
                }
            }

            // Repeats the cancel for closes that do not pass through windowClosing, such as a
            // dispose.
            @Override
            public void windowClosed(WindowEvent e)
            {
                if (writeFileThread != null)
                {
                    writeFileThread.cancel();
                }
            }
        });

        // Define the date from param
        dateFromParam = new JDatePicker()
        {
            // When the model reports the month or the year as unset, that field is taken from
            // Params.getCurrentDate() before the normal commit. An entry that gives only a day
            // therefore lands in the current month and year.
            @Override
            public void commitEdit()
            {
                if (!dateModel.isSet(Calendar.MONTH))
                {
                    // A failure to set the field is swallowed, so the commit below still runs with
                    // whatever the model holds.
                    try
                    {
                        dateModel.set(Calendar.MONTH,
                                      Params.getCurrentDate().get(Calendar.MONTH));
                    }
                    catch (Exception ex)
                    {
                    }
                }
                // The year is handled independently of the month, so an entry can be missing
                // either one or both.
                if (!dateModel.isSet(Calendar.YEAR))
                {
                    try
                    {
                        dateModel.set(Calendar.YEAR,
                                      Params.getCurrentDate().get(Calendar.YEAR));
                    }
                    catch (Exception ex)
                    {
                    }
                }
                // The base commit runs last so that it sees the filled-in fields.
                super.commitEdit();
            }
        };
        // 110 by 20 pixels, editable, and starting with no date, so the user can either type a
        // date or pick one.
        dateFromParam.setPreferredSize(new Dimension(110, 20));
        dateFromParam.setEditable(true);
        dateFromParam.setSelectedDate(null);
        // Define the date to param
        dateToParam = new JDatePicker()
        {
            // Same month and year defaulting as the from picker, applied to the upper bound of the
            // range.
            @Override
            public void commitEdit()
            {
                if (!dateModel.isSet(Calendar.MONTH))
                {
                    try
                    {
                        dateModel.set(Calendar.MONTH,
                                      Params.getCurrentDate().get(Calendar.MONTH));
                    }
                    catch (Exception ex)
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
                    catch (Exception ex)
                    {
                    }
                }
                super.commitEdit();
            }
        };
        // Sized and set up like the from picker, so the two fields line up on the parameter row.
        dateToParam.setPreferredSize(new Dimension(110, 20));
        dateToParam.setEditable(true);
        dateToParam.setSelectedDate(null);

        // Progress Bar
        progressBar = new JProgressBar(JProgressBar.HORIZONTAL,
                                       0,
                                       100);
        // The range is 0 to 100, and setProgress supplies the painted text itself instead of the
        // bar's default string.
        progressBar.setPreferredSize(new Dimension(400, 25));
        progressBar.setStringPainted(true);
        // Status Label
        statusLabel = new JLabel(" ");
        // Plain weight text. The label starts as a single space so that it keeps a line of height
        // before any status is set.
        statusLabel.setFont(statusLabel.getFont().deriveFont(Font.PLAIN));
        statusLabel.setForeground(Color.black);
        // Progress Label
        progressLabel = new JLabel(" ");
        // Same plain black style as the status label. This label shows the "n records exported"
        // line.
        progressLabel.setFont(progressLabel.getFont().deriveFont(Font.PLAIN));
        progressLabel.setForeground(Color.black);

        // Start button
        start.addActionListener(new ActionListener()
        {
            // checkMand runs before any control changes, so a thrown message leaves the dialog
            // idle and is shown to the user. It currently never throws, so each press starts an
            // export.
            @Override
            public void actionPerformed(ActionEvent ae)
            {
                try
                {
                    // Check the mandatory fields
                    checkMand();
                    // Disable controls
                    start.setEnabled(false);
                    // Cancel becomes usable only from here on, once a thread is about to exist.
                    cancel.setEnabled(true);
                    // Start the writeFileThread
                    writeFileThread = new WriteFileThread();
                    // A new thread is made on each press, since a Thread can be started only once.
                    // Replacing the field points Cancel and the window listener at the newest run.
                    writeFileThread.start();
                }
                catch (Exception ex)
                {
                    // Restores the idle state: Start usable, Cancel off.
                    start.setEnabled(true);
                    cancel.setEnabled(false);
                    // Error
                    JOptionPane.showMessageDialog(Params.frame,
                                                  ex.getMessage(),
                                                  "Error",
                                                  JOptionPane.ERROR_MESSAGE);
                }
            }
        });
        // Cancel button
        cancel.setEnabled(false);
        // Only signals the running thread. That thread finishes its current row, saves the
        // workbook and disposes the dialog without opening the file.
        cancel.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent ae)
            {
                writeFileThread.cancel();
            }
        });

        // Param panel
        JPanel paramPanel = new JPanel();
        // Labels and pickers sit left-aligned on one line, with 5 pixel horizontal gaps and no
        // vertical gap.
        paramPanel.setLayout(new FlowLayout(FlowLayout.LEFT,
                                            5,
                                            0));
        paramPanel.add(new JLabel("Date from: "));
        paramPanel.add(dateFromParam);
        paramPanel.add(new JLabel("  To: "));
        paramPanel.add(dateToParam);
        // Progress Panel
        JPanel progressPanel = new JPanel();
        // The progress bar gets 5 pixel gaps all round inside its own left-aligned row.
        progressPanel.setLayout(new FlowLayout(FlowLayout.LEFT,
                                               5,
                                               5));
        progressPanel.add(progressBar);
        // Status Panel
        JPanel statusPanel = new JPanel();
        // The status label row uses the same 5 pixel left-aligned flow as the progress row.
        statusPanel.setLayout(new FlowLayout(FlowLayout.LEFT,
                                             5,
                                             5));
        statusPanel.add(statusLabel);
        // Label Panel
        JPanel labelPanel = new JPanel();
        // The count label row has no gaps; its text starts with four spaces instead to indent it.
        labelPanel.setLayout(new FlowLayout(FlowLayout.LEFT,
                                            0,
                                            0));
        labelPanel.add(progressLabel);

        // Combine the panels
        Box detailBox = Box.createVerticalBox();
        // Set up the panel boxes for alignment
        Box paramBox = Box.createHorizontalBox();
        // Each panel sits in its own horizontal box, so the vertical box stacks them as separate
        // full-width rows.
        Box progressBox = Box.createHorizontalBox();
        Box statusBox = Box.createHorizontalBox();
        Box labelBox = Box.createHorizontalBox();
        // Add the panels to the boxes
        paramBox.add(paramPanel);
        progressBox.add(progressPanel);
        statusBox.add(statusPanel);
        labelBox.add(labelPanel);
        // Struts give 10, 10, 5 and 10 pixels of space above the parameter, progress, status and
        // count rows.
        detailBox.add(Box.createVerticalStrut(10));
        detailBox.add(paramBox);
        detailBox.add(Box.createVerticalStrut(10));
        detailBox.add(progressBox);
        detailBox.add(Box.createVerticalStrut(5));
        detailBox.add(statusBox);
        detailBox.add(Box.createVerticalStrut(10));
        detailBox.add(labelBox);
        // A 5 pixel margin on top, left and right, and none at the bottom.
        detailBox.setBorder(new EmptyBorder(5,
                                            5,
                                            0,
                                            5));

        // Control panel
        JPanel controlPanel = new JPanel();
        // Two rows, as many columns as needed and a 10 pixel vertical gap, so Start sits directly
        // above Cancel.
        controlPanel.setLayout(new GridLayout(2,
                                              0,
                                              0,
                                              (10)));
        controlPanel.add(start);
        controlPanel.add(cancel);
        // The 55 and 60 pixel top and bottom margins push the two buttons toward the middle of the
        // dialog's right edge.
        controlPanel.setBorder(new EmptyBorder(55,
                                               0,
                                               60,
                                               5));

        // The details go in the centre and the buttons along the east side.
        dialog.getContentPane().add(detailBox,
                                    BorderLayout.CENTER);
        dialog.getContentPane().add(controlPanel,
                                    BorderLayout.EAST);

        // Finally show the dialog in the center of the screen
        dialog.pack();
        // pack has already sized the dialog to its content, so the size read next is the real one.
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        // getSize returns a copy, so the clamping below changes only the numbers used for
        // positioning, not the dialog's actual size.
        Dimension dialogSize = dialog.getSize();
        // For example, a dialog 1200 pixels tall on a 1080 pixel screen is treated as 540 high,
        // which puts its top edge at (1080 - 540) / 2 = 270.
        if (dialogSize.height > screenSize.height)
        {
            dialogSize.height = screenSize.height / 2;
        }
        // A dialog wider than the screen is treated as screen-wide, so its x position works out to
        // 0.
        if (dialogSize.width > screenSize.width)
        {
            dialogSize.width = screenSize.width;
        }
        dialog.setLocation((screenSize.width - dialogSize.width) / 2,
                           (screenSize.height - dialogSize.height) / 2);
        // For a modal dialog this call blocks, so the whole export thread runs while it waits.
        dialog.setVisible(true);
    }

    /**
     * Checks the mandatory fields; currently none are checked.
     */
    private void checkMand()
    throws Exception
    {
    }

    /**
     * Updates the progress gauge and the records exported label.
     */
    private void setProgress()
    {
        // Example: 37 of 150 records gives 37 / 150 = 0.2467, times 100 is 24.67, which rounds to
        // 25 and shows as 25%. When a section has no rows, 0.0 / 0.0 is NaN and Math.round(NaN) is
        // 0, so the bar shows 0%.
        Double progressPct = new Double(Math.round(((
                                                             (double) recordCount /
                                                             (double) numberOfRecords)) * 100));
        // The rounded long was boxed in a Double, so intValue recovers the whole percentage.
        int progress = progressPct.intValue();
        progressBar.setValue(progress);
        // The bar shows this text instead of its own percentage string.
        progressBar.setString(progress + "%");
        // Default-locale formatting groups the digits, for example 12345 becomes 12,345 in an
        // English locale.
        NumberFormat numberFormat = NumberFormat.getInstance();
        progressLabel.setText("    " +
                              numberFormat.format(recordCount) +
                              " records exported [out of " +
                              numberFormat.format(numberOfRecords) +
                              "]");
    }

    /**
     * Export writeFileThread has completed so open the export file.
     */
    private void exportComplete()
    {
        // Call the default desktop to open the exported file
        try
        {
            // Uses the JDIC desktop integration to open the saved workbook in the application the
            // system associates with it. This runs on the export thread, and only when no cancel
            // occurred.
            Desktop.open(exportFile);
        }
        catch (Exception ex)
        {
            // A failure to launch the file is reported, but the workbook stays saved on disk.
            JOptionPane.showMessageDialog(Params.frame,
                                          ex.getMessage(),
                                          "Error",
                                          JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Called by threads on an exception.
     *
     * @param exceptionMessage String
     * @param exceptionTitle String
     */
    public void threadException(final String exceptionMessage,
                                final String exceptionTitle)
    {
        // Callers run on the export thread, so the message box is posted to the event queue and
        // shown from the event dispatch thread.
        EventQueue.invokeLater(new Runnable()
        {
            public void run()
            {
                JOptionPane.showMessageDialog(Params.frame,
                                              exceptionMessage,
                                              exceptionTitle,
                                              JOptionPane.ERROR_MESSAGE);
            }
        });
    }

    /**
     * Class to process the export file as a separate thread.
     */
    class WriteFileThread
    extends Thread
    {

        // Keep running flag ;)
        private boolean keepRunning = true;

        // POI Excel objects
        private XSSFWorkbook workBook = null;
        /**
         * createFile builds the workbook, sheet, fonts and styles once per export, and every write
         * method reuses them. row always holds the row most recently created at the rowId cursor.
         */
        private XSSFSheet workSheet = null;
        private XSSFRow row = null;
        /**
         * Three separate workbook fonts, all 8 point Tahoma; the title and bold fonts also carry
         * bold weight.
         */
        private XSSFFont titleFont = null;
        private XSSFFont normalFont = null;
        private XSSFFont boldFont = null;
        /**
         * Every style below has thin borders on all four sides, so written cells form a visible
         * grid even with the sheet's gridlines turned off.
         */
        private XSSFCellStyle titleStyle = null;
        private XSSFCellStyle titleCenterStyle = null;
        private XSSFCellStyle normalStyle = null;
        private XSSFCellStyle normalCenterStyle = null;
        private XSSFCellStyle normalRightStyle = null;
        private XSSFCellStyle boldRightStyle = null;
        private XSSFCellStyle wrapStyle = null;
        /**
         * The amount styles use the format string handed to setCellStyles, so changing that one
         * argument changes every money column.
         */
        private XSSFCellStyle amountStyle = null;
        private XSSFCellStyle numberStyle = null;
        private XSSFCellStyle boldAmountStyle = null;
        private XSSFCellStyle percentStyle = null;
        private XSSFCellStyle exchangeRateStyle = null;
        // Row Id
        private int rowId = 0;

        /**
         * Thread run method which creates the export file and closes the dialog.
         */
        public void run()
        {
            // Process the file
            try
            {
                //  Create the export file
                createFile();

                // Close the dialog
                dialog.dispose();
            }
            catch (Exception e)
            {
                // Enable the controls
                start.setEnabled(true);
                // On any exception, including a wrapped database error or an interrupted sleep,
                // the controls return to idle and the message is shown on the event thread. The
                // dialog stays open so the user can run the export again. When createFile returns
                // normally, even after a cancel, the dialog is disposed instead.
                cancel.setEnabled(false);
                // Normal exception
                threadException(e.getMessage(),
                                "Error");
            }
        }

        /**
         * Stop the thread.
         */
        public void cancel()
        {
            // Only clears the flag. The loops test it after each row is written, so the thread
            // stops at that point rather than at once, and createFile still saves the workbook.
            // Any later section still writes its first row before its own check breaks out.
            keepRunning = false;
        }

        /**
         * Sets a Cell value and style.
         * @param row XSSFRow
         * @param column short
         * @param style XSSFCellStyle
         * @param value String
         * @return XSSFCell
         */
        private XSSFCell setCell(XSSFRow row,
                                 short column,
                                 XSSFCellStyle style,
                                 String value)
        {

            // Text cell: the string is wrapped as rich text and the shared style is applied.
            // Callers pass an empty string to get a bordered blank cell.
            XSSFCell cell = row.createCell(column);
            cell.setCellValue(new XSSFRichTextString(value));
            cell.setCellStyle(style);
            return cell;
        }

        /**
         * Sets a Cell value and style.
         * @param row XSSFRow
         * @param column short
         * @param style XSSFCellStyle
         * @param value float
         * @return XSSFCell
         */
        private XSSFCell setCell(XSSFRow row,
                                 short column,
                                 XSSFCellStyle style,
                                 float value)
        {
            // Numeric cell: the float is widened to double when stored, so 0.1f is held as
            // 0.10000000149011612, which the two-decimal amount format displays as 0.10.
            XSSFCell cell = row.createCell(column);
            cell.setCellValue(value);
            cell.setCellStyle(style);
            return cell;
        }

        /**
         * Sets a Cell value and style.
         * @param row XSSFRow
         * @param column short
         * @param style XSSFCellStyle
         * @param value boolean
         * @return XSSFCell
         */
        private XSSFCell setCell(XSSFRow row,
                                 short column,
                                 XSSFCellStyle style,
                                 boolean value)
        {
            // Boolean cell with the given shared style.
            XSSFCell cell = row.createCell(column);
            cell.setCellValue(value);
            cell.setCellStyle(style);
            return cell;
        }

        /**
         * Sets a Cell formula and style.
         * @param row XSSFRow
         * @param column short
         * @param style XSSFCellStyle
         * @param formula String
         * @return XSSFCell
         */
        private XSSFCell setCellFormula(XSSFRow row,
                                        short column,
                                        XSSFCellStyle style,
                                        String formula)
        {
            // Formula cell: the text is passed to POI, whose convention is a formula without a
            // leading equals sign, and then the style is applied.
            XSSFCell cell = row.createCell(column);
            cell.setCellFormula(formula);
            cell.setCellStyle(style);
            return cell;
        }

        /**
         * Set up the cell styles for the workbook.
         * @param amountFormat String
         */
        private void setCellStyles(String amountFormat)
        {
            // Both format objects come from the same workbook. getFormat returns the index of a
            // format string, adding the string if it is new, and setDataFormat stores that index.
            XSSFDataFormat amntFormat = workBook.createDataFormat();
            XSSFDataFormat pctFormat = workBook.createDataFormat();

            // Cell style - title
            titleStyle = workBook.createCellStyle();
            // Each style reads the font fields as they are at this moment, so createFile must
            // create the fonts before calling this method.
            titleStyle.setFont(titleFont);
            // Wrapping lets long header labels break onto a second line. For example, the 20
            // characters of "Delivery Report Date" would not fit the 15 character column on one
            // line.
            titleStyle.setWrapText(true);
            titleStyle.setBorderTop(CellStyle.BORDER_THIN);
            titleStyle.setBorderBottom(CellStyle.BORDER_THIN);
            titleStyle.setBorderLeft(CellStyle.BORDER_THIN);
            titleStyle.setBorderRight(CellStyle.BORDER_THIN);
            // Cell style - title - centered
            titleCenterStyle = workBook.createCellStyle();
            titleCenterStyle.setFont(titleFont);
            titleCenterStyle.setWrapText(true);
            titleCenterStyle.setBorderTop(CellStyle.BORDER_THIN);
            titleCenterStyle.setBorderBottom(CellStyle.BORDER_THIN);
            titleCenterStyle.setBorderLeft(CellStyle.BORDER_THIN);
            titleCenterStyle.setBorderRight(CellStyle.BORDER_THIN);
            // This centred variant is the one used for the column header row.
            titleCenterStyle.setAlignment(CellStyle.ALIGN_CENTER);
            // Cell style - normal
            normalStyle = workBook.createCellStyle();
            normalStyle.setFont(normalFont);
            normalStyle.setBorderTop(CellStyle.BORDER_THIN);
            normalStyle.setBorderBottom(CellStyle.BORDER_THIN);
            normalStyle.setBorderLeft(CellStyle.BORDER_THIN);
            normalStyle.setBorderRight(CellStyle.BORDER_THIN);
            // Top alignment keeps short values level with the first line of a wrapped customer
            // name in the same row.
            normalStyle.setVerticalAlignment(CellStyle.VERTICAL_TOP);
            // Cell style - normal - centered
            normalCenterStyle = workBook.createCellStyle();
            normalCenterStyle.setFont(normalFont);
            normalCenterStyle.setBorderTop(CellStyle.BORDER_THIN);
            normalCenterStyle.setBorderBottom(CellStyle.BORDER_THIN);
            normalCenterStyle.setBorderLeft(CellStyle.BORDER_THIN);
            normalCenterStyle.setBorderRight(CellStyle.BORDER_THIN);
            normalCenterStyle.setAlignment(CellStyle.ALIGN_CENTER);
            normalCenterStyle.setVerticalAlignment(CellStyle.VERTICAL_TOP);
            // Cell style - normal - right
            normalRightStyle = workBook.createCellStyle();
            normalRightStyle.setFont(normalFont);
            normalRightStyle.setBorderTop(CellStyle.BORDER_THIN);
            normalRightStyle.setBorderBottom(CellStyle.BORDER_THIN);
            normalRightStyle.setBorderLeft(CellStyle.BORDER_THIN);
            normalRightStyle.setBorderRight(CellStyle.BORDER_THIN);
            normalRightStyle.setAlignment(CellStyle.ALIGN_RIGHT);
            normalRightStyle.setVerticalAlignment(CellStyle.VERTICAL_TOP);
            // Cell style - bold - right
            boldRightStyle = workBook.createCellStyle();
            boldRightStyle.setFont(boldFont);
            boldRightStyle.setBorderTop(CellStyle.BORDER_THIN);
            boldRightStyle.setBorderBottom(CellStyle.BORDER_THIN);
            boldRightStyle.setBorderLeft(CellStyle.BORDER_THIN);
            boldRightStyle.setBorderRight(CellStyle.BORDER_THIN);
            boldRightStyle.setAlignment(CellStyle.ALIGN_RIGHT);
            boldRightStyle.setVerticalAlignment(CellStyle.VERTICAL_TOP);
            // Cell style - normal - wrap
            wrapStyle = workBook.createCellStyle();
            wrapStyle.setFont(normalFont);
            // Wrapping lets a long customer name in the 40 character column make its row taller
            // instead of spilling into the next cells.
            wrapStyle.setWrapText(true);
            wrapStyle.setBorderTop(CellStyle.BORDER_THIN);
            wrapStyle.setBorderBottom(CellStyle.BORDER_THIN);
            wrapStyle.setBorderLeft(CellStyle.BORDER_THIN);
            wrapStyle.setBorderRight(CellStyle.BORDER_THIN);
            wrapStyle.setVerticalAlignment(CellStyle.VERTICAL_TOP);
            // Cell style - normal - amount
            amountStyle = workBook.createCellStyle();
            amountStyle.setFont(normalFont);
            // With the #,##0.00 string that createFile passes, 1234.5 shows as 1,234.50 and 0 as
            // 0.00.
            amountStyle.setDataFormat(amntFormat.getFormat(amountFormat));
            amountStyle.setBorderTop(CellStyle.BORDER_THIN);
            amountStyle.setBorderBottom(CellStyle.BORDER_THIN);
            amountStyle.setBorderLeft(CellStyle.BORDER_THIN);
            amountStyle.setBorderRight(CellStyle.BORDER_THIN);
            amountStyle.setVerticalAlignment(CellStyle.VERTICAL_TOP);
            // Cell style - bold - amount
            boldAmountStyle = workBook.createCellStyle();
            boldAmountStyle.setFont(boldFont);
            // Same amount format as above, but with the bold font.
            boldAmountStyle.setDataFormat(amntFormat.getFormat(amountFormat));
            boldAmountStyle.setBorderTop(CellStyle.BORDER_THIN);
            boldAmountStyle.setBorderBottom(CellStyle.BORDER_THIN);
            boldAmountStyle.setBorderLeft(CellStyle.BORDER_THIN);
            boldAmountStyle.setBorderRight(CellStyle.BORDER_THIN);
            boldAmountStyle.setVerticalAlignment(CellStyle.VERTICAL_TOP);
            // Cell style - normal - number
            numberStyle = workBook.createCellStyle();
            numberStyle.setFont(normalFont);
            // Whole numbers with grouping, for example 1234.6 shows as 1,235.
            numberStyle.setDataFormat(amntFormat.getFormat("#,##0"));
            numberStyle.setBorderTop(CellStyle.BORDER_THIN);
            numberStyle.setBorderBottom(CellStyle.BORDER_THIN);
            numberStyle.setBorderLeft(CellStyle.BORDER_THIN);
            numberStyle.setBorderRight(CellStyle.BORDER_THIN);
            numberStyle.setVerticalAlignment(CellStyle.VERTICAL_TOP);
            // Cell style - normal - percent
            percentStyle = workBook.createCellStyle();
            percentStyle.setFont(normalFont);
            // The 0% format multiplies by 100 and shows no decimals, so 0.256 shows as 26%.
            percentStyle.setDataFormat(pctFormat.getFormat("0%"));
            percentStyle.setBorderTop(CellStyle.BORDER_THIN);
            percentStyle.setBorderBottom(CellStyle.BORDER_THIN);
            percentStyle.setBorderLeft(CellStyle.BORDER_THIN);
            percentStyle.setBorderRight(CellStyle.BORDER_THIN);
            percentStyle.setVerticalAlignment(CellStyle.VERTICAL_TOP);
            // Cell style - normal - exchange rate
            exchangeRateStyle = workBook.createCellStyle();
            exchangeRateStyle.setFont(normalFont);
            // Four decimals with grouping, for example 1.23456 shows as 1.2346.
            exchangeRateStyle.setDataFormat(amntFormat.getFormat("#,##0.0000"));
            exchangeRateStyle.setBorderTop(CellStyle.BORDER_THIN);
            exchangeRateStyle.setBorderBottom(CellStyle.BORDER_THIN);
            exchangeRateStyle.setBorderLeft(CellStyle.BORDER_THIN);
            exchangeRateStyle.setBorderRight(CellStyle.BORDER_THIN);
            exchangeRateStyle.setVerticalAlignment(CellStyle.VERTICAL_TOP);
        }

        /**
         * Writes the detail salesOrderData to the report file.
         */
        private void writeSalesOrderData()
        throws Exception
        {
            // Set the feedback
            statusLabel.setText("Processing sales orders...");

            // Set up the parameters of the query :)
            // Date from
            LightDateField dateFrom = new LightDateField();
            // The from and to fields turn the pickers' dates into query text through
            // getDBQueryDate, using the date formats configured in Params.
            dateFrom.setDisplayFormat(Params.dateFormat,
                                      Params.dateDelimiter,
                                      Params.dateDBFormat);
            // The picker is read when this section starts, so both bounds come from the pickers'
            // state at that moment.
            dateFrom.setDate(dateFromParam.getSelectedDate());
            // Date to
            LightDateField dateTo = new LightDateField();
            dateTo.setDisplayFormat(Params.dateFormat,
                                    Params.dateDelimiter,
                                    Params.dateDBFormat);
            dateTo.setDate(dateToParam.getSelectedDate());

            // Reused on every row only to turn that row's dates into display text in the
            // configured format.
            LightDateField orderPlacedDate = new LightDateField();
            orderPlacedDate.setDisplayFormat(Params.dateFormat,
                                             Params.dateDelimiter,
                                             Params.dateDBFormat);
            LightDateField deliveryReportDate = new LightDateField();
            deliveryReportDate.setDisplayFormat(Params.dateFormat,
                                                Params.dateDelimiter,
                                                Params.dateDBFormat);

            // Base Query
            String baseQuery = " from   tblSalesOrder " +
                               "left join tblCustomer on " +
                               "    tblCustomer.ID = tblSalesOrder.CustomerID " +
                               "where  tblSalesOrder.DeliveryReportDate between " +
                               dateFrom.getDBQueryDate() +
                               "                                         and " +
                               dateTo.getDBQueryDate() +
                               " and    tblCustomer.IncludeInReports = 'T' " +
                               "and    (tblSalesOrder.Breaker is null or tblSalesOrder.Breaker = 'F') " +
                               "and    (tblSalesOrder.Anomaly is null or tblSalesOrder.Anomaly = 'F') " +
                               "and    (tblSalesOrder.StockTransfer is null or tblSalesOrder.StockTransfer = 'F')";

            // Build the query that calculates the number of records
            String query = " select count(*)" +
                           baseQuery;
            // Execute the query :)))
            try
            {
                // The count and the data query share the same from/where text, so the total
                // matches the filter applied to the written rows. Rows pass when the delivery
                // report date is inside the inclusive range, the customer's IncludeInReports is
                // 'T', and the breaker, anomaly and stock transfer flags are null or 'F'. An order
                // with no matching customer gets a null IncludeInReports from the left join and is
                // excluded.
                ResultSet resultSet = Params.db_statement2.executeQuery(query);
                // count(*) yields a single row, so this loop assigns numberOfRecords once.
                while (resultSet.next())
                {
                    // Get the number of records
                    numberOfRecords = resultSet.getInt(1);
                }
                // Close the result set
                resultSet.close();
            }
            catch (SQLException ex)
            {
                // Database exception
                throw new Exception(ex.getMessage() +
                                    " [" +
                                    ex.getSQLState() +
                                    "] Database error code:" +
                                    ex.getErrorCode());
            }

            // Reset the progress bar
            recordCount = 0;
            // Shows 0% and "0 records exported" against the new total before any row is written.
            setProgress();

            // Now process the data... get the data :)
            query = " select tblSalesOrder.SalesOrderNumber, " +
                    "       tblCustomer.TradingName, " +
                    "       tblSalesOrder.OrderPlacedDate, " +
                    "       tblSalesOrder.DeliveryReportDate, " +
                    "       tblSalesOrder.TotalOrderPrice, " +
                    "       tblSalesOrder.TotalProductDuty, " +
                    "       tblSalesOrder.TotalNetOfDuty" +
                    baseQuery +
                    " order by tblSalesOrder.SalesOrderNumber";
            try
            {
                // Reuses Params.db_statement2. Running another query on a JDBC Statement closes
                // any result set it still had open, which is why the count's set was read fully
                // first.
                ResultSet resultSet = Params.db_statement2.executeQuery(query);
                // Rows come in order of order number within this section only; each later section
                // is appended below with its own ordering.
                while (resultSet.next())
                {
                    String salesOrderNumber = resultSet.getString(1);
                    String customerName = resultSet.getString(2);
                    // The date is set into the helper field and read back as text for column 1.
                    orderPlacedDate.setDate(resultSet.getDate(3));
                    deliveryReportDate.setDate(resultSet.getDate(4));
                    // getFloat returns 0 for an SQL NULL, so a missing amount is written as 0.00.
                    float totalOrderPrice = resultSet.getFloat(5);
                    float totalProductDuty = resultSet.getFloat(6);
                    // Net of duty is read from the stored column here, unlike the two credit note
                    // sections, which compute it.
                    float totalNetOfDuty = resultSet.getFloat(7);

                    // Start at a new spreadsheet row
                    row = workSheet.createRow(rowId);
                    // Output the details on the row
                    // Number
                    setCell(row,
                            (short) 0,
                            normalCenterStyle,
                            salesOrderNumber);
                    // Placed Date
                    setCell(row,
                            (short) 1,
                            normalCenterStyle,
                            orderPlacedDate.getText());
                    // Customer
                    setCell(row,
                            (short) 2,
                            wrapStyle,
                            customerName);
                    // Delivery Report Date
                    setCell(row,
                            (short) 3,
                            normalCenterStyle,
                            deliveryReportDate.getText());
                    // Turnover
                    setCell(row,
                            (short) 4,
                            amountStyle,
                            totalOrderPrice);
                    // Total Product Duty
                    setCell(row,
                            (short) 5,
                            amountStyle,
                            totalProductDuty);
                    // Total Net Of Duty
                    setCell(row,
                            (short) 6,
                            amountStyle,
                            totalNetOfDuty);

                    // New spreadsheet row
                    rowId++;

                    // Check if current thread should stop
                    if (!keepRunning)
                    {
                        // The row just written stays in the sheet but is not counted. Breaking out
                        // still closes the result set and returns normally, so createFile moves on
                        // to the next section.
                        break;
                    }

                    // Update the progress gauge
                    recordCount++;
                    // Progress advances per row, so the 10th row of 40 shows 25%. A sleep of 0 ms
                    // and 1 ns then lets other threads run, and an interrupt there surfaces as an
                    // exception that run reports.
                    setProgress();

                    // Yield briefly to other threads
                    sleep(0,
                          1);
                }

                // Close the result set
                resultSet.close();
            }
            catch (SQLException ex)
            {
                // Database exception
                throw new Exception(ex.getMessage() +
                                    " [" +
                                    ex.getSQLState() +
                                    "] Database error code:" +
                                    ex.getErrorCode());
            }
        }

        /**
         * Writes the detail porterageSalesOrderData to the report file.
         */
        private void writePorterageSalesOrderData()
        throws Exception
        {
            // Set the feedback
            statusLabel.setText("Processing porterage sales orders...");

            // Set up the parameters of the query :)
            // Date from
            LightDateField dateFrom = new LightDateField();
            // The bounds are rebuilt from the same pickers as in the sales order section.
            dateFrom.setDisplayFormat(Params.dateFormat,
                                      Params.dateDelimiter,
                                      Params.dateDBFormat);
            dateFrom.setDate(dateFromParam.getSelectedDate());
            // Date to
            LightDateField dateTo = new LightDateField();
            dateTo.setDisplayFormat(Params.dateFormat,
                                    Params.dateDelimiter,
                                    Params.dateDBFormat);
            dateTo.setDate(dateToParam.getSelectedDate());

            // Only the placed date is selected for this section, so column 3 is written empty.
            LightDateField orderPlacedDate = new LightDateField();
            orderPlacedDate.setDisplayFormat(Params.dateFormat,
                                             Params.dateDelimiter,
                                             Params.dateDBFormat);

            // Base Query
            String baseQuery = " from   tblPorterageSalesOrder " +
                               "left join tblCustomer on " +
                               "    tblCustomer.ID = tblPorterageSalesOrder.CustomerID " +
                               "where  tblPorterageSalesOrder.OrderPlacedDate between " +
                               dateFrom.getDBQueryDate() +
                               "                                               and " +
                               dateTo.getDBQueryDate() +
                               " and    tblCustomer.IncludeInReports = 'T'";

            // Build the query that calculates the number of records
            String query = " select count(*)" +
                           baseQuery;
            // Execute the query :)))
            try
            {
                // The filter here is the placed date within the inclusive range plus the
                // customer's report flag. The breaker, anomaly and stock transfer conditions of
                // the sales order section do not apply.
                ResultSet resultSet = Params.db_statement2.executeQuery(query);
                while (resultSet.next())
                {
                    // Get the number of records
                    numberOfRecords = resultSet.getInt(1);
                }
                // Close the result set
                resultSet.close();
            }
            catch (SQLException ex)
            {
                // Database exception
                throw new Exception(ex.getMessage() +
                                    " [" +
                                    ex.getSQLState() +
                                    "] Database error code:" +
                                    ex.getErrorCode());
            }

            // Reset the progress bar
            recordCount = 0;
            // numberOfRecords now holds this section's total, so the bar starts again from 0%.
            setProgress();

            // Now process the data... get the data :)
            query = " select tblPorterageSalesOrder.SalesOrderNumber, " +
                    "       tblCustomer.TradingName, " +
                    "       tblPorterageSalesOrder.OrderPlacedDate, " +
                    "       tblPorterageSalesOrder.TotalOrderPrice, " +
                    "       tblPorterageSalesOrder.TotalProductDuty, " +
                    "       tblPorterageSalesOrder.TotalNetOfDuty" +
                    baseQuery +
                    " order by tblPorterageSalesOrder.SalesOrderNumber";
            try
            {
                // Column indexes are one lower than in the sales order query after the dates,
                // because no delivery report date is selected.
                ResultSet resultSet = Params.db_statement2.executeQuery(query);
                while (resultSet.next())
                {
                    String salesOrderNumber = resultSet.getString(1);
                    String customerName = resultSet.getString(2);
                    orderPlacedDate.setDate(resultSet.getDate(3));
                    // Indexes 4 to 6 follow the select list as price, duty and net. Any change to
                    // that list must be mirrored here.
                    float totalOrderPrice = resultSet.getFloat(4);
                    float totalProductDuty = resultSet.getFloat(5);
                    float totalNetOfDuty = resultSet.getFloat(6);

                    // Start at a new spreadsheet row
                    row = workSheet.createRow(rowId);
                    // Output the details on the row
                    // Number
                    setCell(row,
                            (short) 0,
                            normalCenterStyle,
                            salesOrderNumber);
                    // Placed Date
                    setCell(row,
                            (short) 1,
                            normalCenterStyle,
                            orderPlacedDate.getText());
                    // Customer
                    setCell(row,
                            (short) 2,
                            wrapStyle,
                            customerName);
                    // Delivery Report Date
                    setCell(row,
                            (short) 3,
                            normalCenterStyle,
                            "");
                    // Turnover
                    setCell(row,
                            (short) 4,
                            amountStyle,
                            totalOrderPrice);
                    // Total Product Duty
                    setCell(row,
                            (short) 5,
                            amountStyle,
                            totalProductDuty);
                    // Total Net Of Duty
                    setCell(row,
                            (short) 6,
                            amountStyle,
                            totalNetOfDuty);

                    // New spreadsheet row
                    rowId++;

                    // Check if current thread should stop
                    if (!keepRunning)
                    {
                        // The same stop rule as the sales order loop: the written row remains and
                        // is not counted.
                        break;
                    }

                    // Update the progress gauge
                    recordCount++;
                    // Per-row progress against this section's own total.
                    setProgress();

                    // Yield briefly to other threads
                    sleep(0,
                          1);
                }

                // Close the result set
                resultSet.close();
            }
            catch (SQLException ex)
            {
                // Database exception
                throw new Exception(ex.getMessage() +
                                    " [" +
                                    ex.getSQLState() +
                                    "] Database error code:" +
                                    ex.getErrorCode());
            }
        }

        /**
         * Writes the detail creditNoteData to the report file.
         */
        private void writeCreditNoteData()
        throws Exception
        {
            // Set the feedback
            statusLabel.setText("Processing credit notes...");

            // Set up the parameters of the query :)
            // Date from
            LightDateField dateFrom = new LightDateField();
            // The range bounds are again taken from the pickers at the moment this section starts.
            dateFrom.setDisplayFormat(Params.dateFormat,
                                      Params.dateDelimiter,
                                      Params.dateDBFormat);
            dateFrom.setDate(dateFromParam.getSelectedDate());
            // Date to
            LightDateField dateTo = new LightDateField();
            dateTo.setDisplayFormat(Params.dateFormat,
                                    Params.dateDelimiter,
                                    Params.dateDBFormat);
            dateTo.setDate(dateToParam.getSelectedDate());

            // The raised date fills the placed date column, and column 3 is left empty.
            LightDateField raisedDate = new LightDateField();
            raisedDate.setDisplayFormat(Params.dateFormat,
                                        Params.dateDelimiter,
                                        Params.dateDBFormat);

            // Base Query
            String baseQuery = " from   tblCreditNote " +
                               "left join tblCustomer on " +
                               "    tblCustomer.ID = tblCreditNote.CustomerID " +
                               "where  tblCreditNote.RaisedDate between " +
                               dateFrom.getDBQueryDate() +
                               "                                 and " +
                               dateTo.getDBQueryDate() +
                               " and    tblCustomer.IncludeInReports = 'T'";

            // Build the query that calculates the number of records
            String query = " select count(*)" +
                           baseQuery;
            // Execute the query :)))
            try
            {
                // Credit notes are filtered on raised date within the inclusive range and on the
                // customer's report flag.
                ResultSet resultSet = Params.db_statement2.executeQuery(query);
                while (resultSet.next())
                {
                    // Get the number of records
                    numberOfRecords = resultSet.getInt(1);
                }
                // Close the result set
                resultSet.close();
            }
            catch (SQLException ex)
            {
                // Database exception
                throw new Exception(ex.getMessage() +
                                    " [" +
                                    ex.getSQLState() +
                                    "] Database error code:" +
                                    ex.getErrorCode());
            }

            // Reset the progress bar
            recordCount = 0;
            setProgress();

            // Now process the data... get the data :)
            query = " select tblCreditNote.CreditNoteNumber, " +
                    "       tblCustomer.TradingName, " +
                    "       tblCreditNote.RaisedDate, " +
                    "       tblCreditNote.TotalCreditNotePrice, " +
                    "       tblCreditNote.TotalCreditNoteDuty" +
                    baseQuery +
                    " order by tblCreditNote.CreditNoteNumber";
            try
            {
                // Ordered by credit note number, and appended below the porterage sales orders
                // written before.
                ResultSet resultSet = Params.db_statement2.executeQuery(query);
                while (resultSet.next())
                {
                    String creditNoteNumber = resultSet.getString(1);
                    String customerName = resultSet.getString(2);
                    raisedDate.setDate(resultSet.getDate(3));
                    // As with the other sections, a NULL price or duty reads as 0.
                    float totalCreditNotePrice = resultSet.getFloat(4);
                    float totalCreditNoteDuty = resultSet.getFloat(5);
                    // Net is computed here rather than read from the database. For example, a note
                    // of 120.00 with 20.00 duty gives 100.00 in column 6.
                    float totalNetOfDuty = totalCreditNotePrice - totalCreditNoteDuty;

                    // Start at a new spreadsheet row
                    row = workSheet.createRow(rowId);
                    // Output the details on the row
                    // Number
                    setCell(row,
                            (short) 0,
                            normalCenterStyle,
                            creditNoteNumber);
                    // Placed Date
                    setCell(row,
                            (short) 1,
                            normalCenterStyle,
                            raisedDate.getText());
                    // Customer
                    setCell(row,
                            (short) 2,
                            wrapStyle,
                            customerName);
                    // Delivery Report Date
                    setCell(row,
                            (short) 3,
                            normalCenterStyle,
                            "");
                    // Turnover
                    setCell(row,
                            (short) 4,
                            amountStyle,
                            totalCreditNotePrice);
                    // Total Product Duty
                    setCell(row,
                            (short) 5,
                            amountStyle,
                            totalCreditNoteDuty);
                    // Total Net Of Duty
                    setCell(row,
                            (short) 6,
                            amountStyle,
                            totalNetOfDuty);

                    // New spreadsheet row
                    rowId++;

                    // Check if current thread should stop
                    if (!keepRunning)
                    {
                        // Stop check after the row is written, matching the other three loops.
                        break;
                    }

                    // Update the progress gauge
                    recordCount++;
                    // Progress for credit notes restarts from the count taken above.
                    setProgress();

                    // Yield briefly to other threads
                    sleep(0,
                          1);
                }

                // Close the result set
                resultSet.close();
            }
            catch (SQLException ex)
            {
                // Database exception
                throw new Exception(ex.getMessage() +
                                    " [" +
                                    ex.getSQLState() +
                                    "] Database error code:" +
                                    ex.getErrorCode());
            }
        }

        /**
         * Writes the detail porterageCreditNoteData to the report file.
         */
        private void writePorterageCreditNoteData()
        throws Exception
        {
            // Set the feedback
            statusLabel.setText("Processing porterage credit notes...");

            // Set up the parameters of the query :)
            // Date from
            LightDateField dateFrom = new LightDateField();
            // The bounds are built the same way as in the other three sections.
            dateFrom.setDisplayFormat(Params.dateFormat,
                                      Params.dateDelimiter,
                                      Params.dateDBFormat);
            dateFrom.setDate(dateFromParam.getSelectedDate());
            // Date to
            LightDateField dateTo = new LightDateField();
            dateTo.setDisplayFormat(Params.dateFormat,
                                    Params.dateDelimiter,
                                    Params.dateDBFormat);
            dateTo.setDate(dateToParam.getSelectedDate());

            // The raised date again goes in column 1, with the delivery report date column written
            // empty.
            LightDateField raisedDate = new LightDateField();
            raisedDate.setDisplayFormat(Params.dateFormat,
                                        Params.dateDelimiter,
                                        Params.dateDBFormat);

            // Base Query
            String baseQuery = " from   tblPorterageCreditNote " +
                               "left join tblCustomer on " +
                               "    tblCustomer.ID = tblPorterageCreditNote.CustomerID " +
                               "where  tblPorterageCreditNote.RaisedDate between " +
                               dateFrom.getDBQueryDate() +
                               "                                          and " +
                               dateTo.getDBQueryDate() +
                               " and    tblCustomer.IncludeInReports = 'T'";

            // Build the query that calculates the number of records
            String query = " select count(*)" +
                           baseQuery;
            // Execute the query :)))
            try
            {
                // Porterage credit notes use the same raised date range and customer report filter
                // as ordinary credit notes.
                ResultSet resultSet = Params.db_statement2.executeQuery(query);
                while (resultSet.next())
                {
                    // Get the number of records
                    numberOfRecords = resultSet.getInt(1);
                }
                // Close the result set
                resultSet.close();
            }
            catch (SQLException ex)
            {
                // Database exception
                throw new Exception(ex.getMessage() +
                                    " [" +
                                    ex.getSQLState() +
                                    "] Database error code:" +
                                    ex.getErrorCode());
            }

            // Reset the progress bar
            recordCount = 0;
            setProgress();

            // Now process the data... get the data :)
            query = " select tblPorterageCreditNote.CreditNoteNumber, " +
                    "       tblCustomer.TradingName, " +
                    "       tblPorterageCreditNote.RaisedDate, " +
                    "       tblPorterageCreditNote.TotalCreditNotePrice, " +
                    "       tblPorterageCreditNote.TotalCreditNoteDuty" +
                    baseQuery +
                    " order by tblPorterageCreditNote.CreditNoteNumber";
            try
            {
                // Ordered by credit note number and appended last, below the ordinary credit
                // notes.
                ResultSet resultSet = Params.db_statement2.executeQuery(query);
                while (resultSet.next())
                {
                    String creditNoteNumber = resultSet.getString(1);
                    String customerName = resultSet.getString(2);
                    raisedDate.setDate(resultSet.getDate(3));
                    float totalCreditNotePrice = resultSet.getFloat(4);
                    float totalCreditNoteDuty = resultSet.getFloat(5);
                    // Net is computed as price minus duty. For example, 50.00 with 8.00 duty gives
                    // 42.00.
                    float totalNetOfDuty = totalCreditNotePrice - totalCreditNoteDuty;

                    // Start at a new spreadsheet row
                    row = workSheet.createRow(rowId);
                    // Output the details on the row
                    // Number
                    setCell(row,
                            (short) 0,
                            normalCenterStyle,
                            creditNoteNumber);
                    // Placed Date
                    setCell(row,
                            (short) 1,
                            normalCenterStyle,
                            raisedDate.getText());
                    // Customer
                    setCell(row,
                            (short) 2,
                            wrapStyle,
                            customerName);
                    // Delivery Report Date
                    setCell(row,
                            (short) 3,
                            normalCenterStyle,
                            "");
                    // Turnover
                    setCell(row,
                            (short) 4,
                            amountStyle,
                            totalCreditNotePrice);
                    // Total Product Duty
                    setCell(row,
                            (short) 5,
                            amountStyle,
                            totalCreditNoteDuty);
                    // Total Net Of Duty
                    setCell(row,
                            (short) 6,
                            amountStyle,
                            totalNetOfDuty);

                    // New spreadsheet row
                    rowId++;

                    // Check if current thread should stop
                    if (!keepRunning)
                    {
                        // Leaving the loop here ends the last section, so control returns to
                        // createFile to set widths and save.
                        break;
                    }

                    // Update the progress gauge
                    recordCount++;
                    // Progress reflects only this final section's total.
                    setProgress();

                    // Yield briefly to other threads
                    sleep(0,
                          1);
                }

                // Close the result set
                resultSet.close();
            }
            catch (SQLException ex)
            {
                // Database exception
                throw new Exception(ex.getMessage() +
                                    " [" +
                                    ex.getSQLState() +
                                    "] Database error code:" +
                                    ex.getErrorCode());
            }
        }

        /**
         * Creates the spreadsheet object and populates it.
         */
        private void createFile()
        throws Exception
        {
            // Get the name of the final file :)
            exportFile = Params.getReportFile(reportTitle);

            // Create workbook and worksheets :)
            workBook = new XSSFWorkbook();
            // One sheet holds everything. Row 0 is the title, row 1 is left blank, row 2 holds the
            // headers, and the four sections follow one after another from row 3 through the
            // shared rowId cursor.
            workSheet = workBook.createSheet("Details");

            // Setup the fonts used in the report
            titleFont = workBook.createFont();
            // Each createFont call adds a separate font to the workbook; the three fonts differ
            // only in weight.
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

            // Setup the data formats used in the report
            String amountFormat = "#,##0.00";
            // Styles are built only after all three fonts exist, because setCellStyles reads the
            // font fields.
            setCellStyles(amountFormat);

            // Padding
            row = workSheet.createRow(rowId);
            // Merged title
            workSheet.addMergedRegion(new CellRangeAddress(rowId,
                    rowId,
                    0,
                    2));
            // The merged region joins columns 0 to 2 of row 0. The title goes in the first cell,
            // and the other two get empty cells with the same style so the border runs along the
            // whole merged span.
            setCell(row,
                    (short) 0,
                    titleStyle,
                    reportTitle);
            setCell(row,
                    (short) 1,
                    titleStyle,
                    "");
            setCell(row,
                    (short) 2,
                    titleStyle,
                    "");
            // Increment the row
            rowId++;

            // Padding
            rowId++;

            // Create the report headers :)
            row = workSheet.createRow(rowId);
            // Title cells
            // Number
            setCell(row,
                    (short) 0,
                    titleCenterStyle,
                    "Number");
            // Placed Date
            setCell(row,
                    (short) 1,
                    titleCenterStyle,
                    "Placed Date");
            // Customer
            setCell(row,
                    (short) 2,
                    titleCenterStyle,
                    "Customer");
            // Delivered Date
            setCell(row,
                    (short) 3,
                    titleCenterStyle,
                    "Delivery Report Date");
            // Turnover
            setCell(row,
                    (short) 4,
                    titleCenterStyle,
                    "Turnover");
            // Total Product Duty
            setCell(row,
                    (short) 5,
                    titleCenterStyle,
                    "Total Product Duty");
            // Total Net Of Duty
            setCell(row,
                    (short) 6,
                    titleCenterStyle,
                    "Total Net Of Duty");

            // Increment the row
            rowId++;

            // Write the salesOrderData
            writeSalesOrderData();
            // Write the porterageSalesOrderData
            writePorterageSalesOrderData();
            // Write the creditNoteData
            writeCreditNoteData();
            // Write the porterageCreditNoteData
            writePorterageCreditNoteData();

            // Set up the column widths
            workSheet.setColumnWidth(0,
                                     (10) * 256);
            workSheet.setColumnWidth(1,
                                     (15) * 256);
            // Widths are given in 1/256 of a character, so 40 * 256 = 10240 makes the customer
            // column about 40 characters wide. They are fixed values set after the data, not
            // fitted to it.
            workSheet.setColumnWidth(2,
                                     (40) * 256);
            workSheet.setColumnWidth(3,
                                     (15) * 256);
            workSheet.setColumnWidth(4,
                                     (12) * 256);
            workSheet.setColumnWidth(5,
                                     (12) * 256);
            workSheet.setColumnWidth(6,
                                     (12) * 256);
            // Setup the footers
            int currentYear = Params.getCurrentDate().get(Calendar.YEAR);
            workSheet.getFooter().setLeft("Copyright Acme Widgets Company " +
                                          currentYear);

            // Turn off gridlines
            workSheet.setDisplayGridlines(false);
            // Set print setup and orientation of the workSheet
            workSheet.getPrintSetup().setLandscape(false);
            // A4 paper
            workSheet.getPrintSetup().setPaperSize(XSSFPrintSetup.A4_PAPERSIZE);

            // Write the output stream to the report
            FileOutputStream fileOut =
                    new FileOutputStream(exportFile.getPath());
            // The whole workbook is written in one call, and the file is saved whether or not the
            // export was cancelled. exportComplete follows only while the flag is still set, and
            // it runs before run disposes the dialog, whose windowClosed handler would otherwise
            // clear the flag first.
            workBook.write(fileOut);
            // Close the output stream
            fileOut.close();

            // Open the report
            if (keepRunning)
            {
                // Export completed without stopping
                exportComplete();
            }
        }
    }
}
