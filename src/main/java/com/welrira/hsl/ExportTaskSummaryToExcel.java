/*
 * Shows a dialog that takes an optional sales rep and a required date range, then exports the
 * matching tasks to an .xlsx workbook on a background thread and opens the file when it is
 * written. The constructor loads the user list, then builds and shows the dialog. Start checks the
 * dates and launches WriteFileThread, which runs init to count the matching tasks and load the key
 * brands, then createFile to write the sheet. The sheet holds a header row, one row per task with
 * a check mark under each brand linked to it, and a per-brand totals row. The shared
 * numberOfRecords and recordCount fields drive setProgress, and the keepRunning flag lets Cancel
 * or closing the window end the row loop early.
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

import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFPrintSetup;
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
 * Fields here are shared between the Swing callbacks and the worker thread: the picker and combo
 * values are read by the worker, and the progress widgets are written by it.
 */
public class ExportTaskSummaryToExcel{
   private String reportTitle = "Task Summary Report";

   /**
    * Total rows expected, set by init from the count query; it is the divisor in setProgress.
    */
   private int numberOfRecords = 0;
   /**
    * Rows written so far by createFile; it is the numerator in setProgress.
    */
   private int recordCount     = 0;

   private EscapeDialog dialog;

   private JProgressBar progressBar;
   private JLabel progressLabel;
   /**
    * Starts empty; getUsers fills it with userNames, whose index 0 is the blank "all reps" entry.
    */
   private AutoCompleteComboBox salesRepParam = new AutoCompleteComboBox(new Vector<String>());
   private JDatePicker dateFromParam;
   private JDatePicker dateToParam;
   /**
    * Kept index-aligned with userNames so getUserID can map a chosen name back to its ID by
    * position.
    */
   private Vector<String> userIDs = new Vector<String>();
   private Vector<String> userNames = new Vector<String>();

   private JButton start  = new JButton("Start");
   private JButton cancel = new JButton("Cancel");

   /**
    * Set by createFile before the workbook is written, and then opened by exportComplete.
    */
   private File exportFile = null;

   /**
    * Stays null until Start is pressed, so the window listener checks for null before cancelling.
    */
   private WriteFileThread writeFileThread = null;

   /**
    * A failure loading users is reported but does not stop the dialog from being built, so the rep
    * list may just hold the blank entry.
    */
   public ExportTaskSummaryToExcel()
   {
      try
      {
         getUsers();
      }
      catch(Exception ex){JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error",  JOptionPane.ERROR_MESSAGE);}

      createDialog();
   }

   /**
    * Builds the parameter, progress and button layout, then centres the dialog on screen and shows
    * it as its last step.
    */
   private void createDialog()
   {
      dialog = new EscapeDialog(Params.frame, reportTitle, true);

      // Both closing and closed clear the worker's keepRunning flag, so dismissing the dialog
      // stops the export loop after the current row.
      dialog.addWindowListener(new WindowAdapter()
                                     {
                                        public void windowOpened (WindowEvent e){}
                                        public void windowClosing(WindowEvent e)
                                        {
                                           if(writeFileThread != null)
                                              writeFileThread.cancel();
                                        }
                                        public void windowClosed (WindowEvent e)
                                        {
                                           if(writeFileThread != null)
                                              writeFileThread.cancel();
                                        }
                                     }
                               );

      // Strict mode is set on the rep combo, so the chosen text is expected to match an entry in
      // the list that getUserID searches.
      salesRepParam.setEditable(true);
      salesRepParam.setBackground(Color.white);
      salesRepParam.setStrict(true);

      // When the typed date leaves month or year unset, commitEdit fills them from
      // Params.getCurrentDate() before committing, so typing only a day means that day in the
      // current month and year; any failure while filling them is ignored.
      dateFromParam = new JDatePicker()
                          {
                             public void commitEdit()
                             {
                                if(!dateModel.isSet(Calendar.MONTH))
                                {
                                   try{dateModel.set(Calendar.MONTH, Params.getCurrentDate().get(Calendar.MONTH));}catch(Exception ex){}
                                }
                                if(!dateModel.isSet(Calendar.YEAR))
                                {
                                   try{dateModel.set(Calendar.YEAR, Params.getCurrentDate().get(Calendar.YEAR));}catch(Exception ex){}
                                }

                                super.commitEdit();
                             }
                          };
      dateFromParam.setPreferredSize(new Dimension(110, 20));
      dateFromParam.setEditable(true);
      // Both pickers start empty, so checkMand forces the user to pick both dates before an export
      // can start.
      dateFromParam.setSelectedDate(null);
      // Same month and year defaulting as the from-date picker.
      dateToParam = new JDatePicker()
                       {
                          public void commitEdit()
                          {
                             if(!dateModel.isSet(Calendar.MONTH))
                             {
                                try{dateModel.set(Calendar.MONTH, Params.getCurrentDate().get(Calendar.MONTH));}catch(Exception ex){}
                             }
                             if(!dateModel.isSet(Calendar.YEAR))
                             {
                                try{dateModel.set(Calendar.YEAR, Params.getCurrentDate().get(Calendar.YEAR));}catch(Exception ex){}
                             }

                             super.commitEdit();
                          }
                       };
      dateToParam.setPreferredSize(new Dimension(110, 20));
      dateToParam.setEditable(true);
      dateToParam.setSelectedDate(null);

      // The range is 0 to 100 so that the
      // value is a percentage.
      progressBar = new JProgressBar(JProgressBar.HORIZONTAL, 0, 100);
      progressBar.setPreferredSize(new Dimension(400, 25));
      progressBar.setStringPainted(true);

      progressLabel = new JLabel(" ");

      progressLabel.setFont(progressLabel.getFont().deriveFont(Font.PLAIN));
      progressLabel.setForeground(Color.black);

      // checkMand throws when a date is missing; the catch then restores the button states and
      // shows the message, so no thread is started.
      start.addActionListener(new ActionListener()
                                    {
                                       public void actionPerformed(ActionEvent ae)
                                       {
                                          try
                                          {
                                             checkMand();

                                             start.setEnabled(false);
                                             cancel.setEnabled(true);

                                             // A new thread object is made on each Start, so its
                                             // brand list, counts and keepRunning flag start fresh
                                             // each run.
                                             writeFileThread = new WriteFileThread();
                                             writeFileThread.start();
                                          }
                                          catch(Exception ex)
                                          {
                                             start.setEnabled(true);
                                             cancel.setEnabled(false);

                                             JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                                          }
                                       }
                                    }
                             );

      // Cancel stays disabled until Start creates writeFileThread, so its listener never runs
      // while the field is still null.
      cancel.setEnabled(false);

      cancel.addActionListener(new ActionListener()
                                       {
                                          public void actionPerformed(ActionEvent ae)
                                          {
                                             writeFileThread.cancel();
                                          }
                                       }
                               );

      JPanel salesRepPanel = new JPanel();

      salesRepPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 5));

      salesRepPanel.add(new JLabel("Sales rep:  "));
      salesRepPanel.add(salesRepParam);

      JPanel paramPanel = new JPanel();

      paramPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));

      paramPanel.add(new JLabel("Date from: "));
      paramPanel.add(dateFromParam);
      paramPanel.add(new JLabel("  To: "));
      paramPanel.add(dateToParam);

      JPanel progressPanel = new JPanel();

      progressPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 5));

      progressPanel.add(progressBar);

      JPanel labelPanel = new JPanel();

      labelPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));

      labelPanel.add(progressLabel);

      // Stacks the rep row, date row, progress bar and count label vertically, with struts of 5 or
      // 10 pixels between them.
      Box detailBox = Box.createVerticalBox();

      Box salesRepBox = Box.createHorizontalBox();
      Box paramBox = Box.createHorizontalBox();
      Box progressBox = Box.createHorizontalBox();
      Box labelBox = Box.createHorizontalBox();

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

      detailBox.setBorder(new EmptyBorder(5, 5, 0, 5));

      JPanel controlPanel = new JPanel();

      // Two rows with a 10-pixel gap put Start above Cancel on the right-hand side of the dialog.
      controlPanel.setLayout(new GridLayout(2, 0, 0, 10));

      controlPanel.add(start);
      controlPanel.add(cancel);
      controlPanel.setBorder(new EmptyBorder(50, 0, 35, 5));

      dialog.getContentPane().add(detailBox,     BorderLayout.CENTER);
      dialog.getContentPane().add(controlPanel,  BorderLayout.EAST);

      dialog.pack();

      // Centring example: on a 1920x1080 screen, a 600x200 dialog is placed at ((1920-600)/2,
      // (1080-200)/2) = (660, 440).
      Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
      Dimension dialogSize = dialog.getSize();

      // A dialog taller than the screen is centred as if it were half the screen's height; a
      // too-wide one is centred as if it were full width.
      if(dialogSize.height > screenSize.height)
         dialogSize.height = screenSize.height / 2;
      if(dialogSize.width > screenSize.width)
         dialogSize.width = screenSize.width;

      dialog.setLocation((screenSize.width - dialogSize.width) / 2, (screenSize.height - dialogSize.height) / 2);

      // This comes after packing and positioning, so the dialog appears at its final size and
      // place.
      dialog.setVisible(true);
   }

   /**
    * Fills userIDs and userNames from tblUser, sorted by name, and gives the name list to the rep
    * combo; database errors are rethrown with the SQL state and vendor code added to the message.
    */
   private void getUsers() throws Exception
   {
      userIDs.removeAllElements();
      userNames.removeAllElements();

      // The blank entry at index 0 of both lists stands for "any rep"; init and createFile add the
      // rep filter only when the selected index is above 0.
      userIDs.addElement("");
      userNames.addElement("");

      String query = " select UserID,"
                    +                  "\t UserName"
                    + " from"
		              +                  "\t tblUser"
                    + " order by"
                    +                  " UserName";  // from tblUser 

      try
      {
         ResultSet resultSet = Params.db_statement.executeQuery(query);   // from tblUser 

         while(resultSet.next())
         {
            String userID   = resultSet.getString(1);
            String userName = resultSet.getString(2);

            if(userID != null)
               userID = userID.trim();
            if(userName != null)
               userName = userName.trim();

            // A user with no name is listed under their ID, so every row with an ID gives a
            // non-empty choice.
            if(userName == null || userName.equals(""))
            {
               if(userID != null)
                  userName = userID;
            }

            userIDs.addElement(userID);
            userNames.addElement(userName);
         }

         resultSet.close();
      }
      catch(SQLException ex){throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());}

      salesRepParam.setDataList(userNames);

      salesRepParam.setPreferredSize(new Dimension(120, 20));
   }

   /**
    * Maps a display name to its user ID by position; it returns null when the name is not in the
    * list. If names repeat, indexOf finds the first, so the first such user's ID is used.
    */
   private String getUserID(String userName)
   {
      String userID = null;

      int i = userNames.indexOf(userName);

      if(i >= 0)
         userID = userIDs.elementAt(i);

      return userID;
   }

   /**
    * Focuses the first empty date picker and throws its message; the rep is optional and is not
    * checked.
    */
   private void checkMand() throws Exception
   {
      if(dateFromParam.getSelectedDate() == null)
      {
         dateFromParam.requestFocus();
         throw new Exception("Enter a from date");
      }
      if(dateToParam.getSelectedDate() == null)
      {
         dateToParam.requestFocus();
         throw new Exception("Enter a to date");
      }
   }

   /**
    * Runs on the worker thread after each row and updates the bar and the label from recordCount
    * and numberOfRecords.
    */
   private void setProgress()
   {
      // Example: 37 of 120 rows gives 0.3083 * 100 = 30.83, which rounds to 31, shown as "31%".
      Double progressPct = new Double(Math.round(((double)recordCount / (double)numberOfRecords) * 100));

      int progress = progressPct.intValue();

      progressBar.setValue(progress);
      progressBar.setString(progress + "%");

      NumberFormat numberFormat = NumberFormat.getInstance();

      // NumberFormat adds locale grouping, for example 1234 shown as "1,234" in an English locale.
      progressLabel.setText("    " + numberFormat.format(recordCount) + " records exported [out of " + numberFormat.format(numberOfRecords) + "]");
   }

   /**
    * Opens the written file with the desktop's default handler for its type, and reports any
    * failure in a dialog.
    */
   private void exportComplete()
   {
      try
      {
         Desktop.open(exportFile);
      }
      catch(Exception ex){JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error",  JOptionPane.ERROR_MESSAGE);}
   }

   /**
    * Called from the worker thread; the message dialog is queued onto the event dispatch thread
    * with invokeLater.
    */
   public void threadException(final String exceptionMessage, final String exceptionTitle)
   {
      EventQueue.invokeLater(new Runnable()
                                   {
                                      public void run()
                                      {
                                         JOptionPane.showMessageDialog(Params.frame, exceptionMessage, exceptionTitle,  JOptionPane.ERROR_MESSAGE);
                                      }
                                   }
                            );
   }

   /**
    * Runs the export off the event thread so the dialog and progress bar stay responsive; each
    * instance is used for a single run.
    */
   class WriteFileThread extends Thread
   {
      /**
       * Cleared by cancel(); createFile reads it after each row and again before opening the file.
       */
      private boolean keepRunning = true;

      private XSSFWorkbook workBook = null;
      private XSSFSheet workSheet = null;
      private XSSFRow row = null;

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
      private XSSFCellStyle boldNumberStyle = null;
      private XSSFCellStyle boldAmountStyle = null;
      private XSSFCellStyle percentStyle = null;
      private XSSFCellStyle brandStyle = null;

      /**
       * Key brands in name order; their position gives each brand's column, starting at column 7,
       * and each Brand's count totals the tasks that mention it.
       */
      private Vector<Brand> brands = new Vector<Brand>();

      /**
       * The dialog is disposed only after the file is fully written; on any failure, such as no
       * matching records, the buttons are re-enabled and the message is shown instead.
       */
      public void run()
      {
         try
         {
            init();

            createFile();

            dialog.dispose();
         }
         catch(Exception e)
         {
            start.setEnabled(true);
            cancel.setEnabled(false);

            threadException(e.getMessage(), "Error");
         }
      }

      /**
       * Only sets a flag; the export stops at the next check in createFile, not at once.
       */
      public void cancel()
      {
         keepRunning = false;
      }

      /**
       * Writes a text cell at the given column with the given style; a null value is passed
       * straight to the rich-text constructor.
       */
      private XSSFCell setCell(XSSFRow row, short column, XSSFCellStyle style, String value)
      {
         XSSFCell cell = row.createCell(column);

         cell.setCellValue(new XSSFRichTextString(value));
         cell.setCellStyle(style);

         return cell;
      }

      /**
       * Writes a numeric cell; the int brand counts in the totals row reach this overload by
       * widening to float.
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
       * Builds every cell style from the fonts made in createFile, so it must run after those
       * fonts exist. Each style has thin borders on all four sides.
       */
      private void setCellStyles(String amountFormat)
      {
         // getFormat registers a format string and returns the index that setDataFormat needs.
         XSSFDataFormat amntFormat = workBook.createDataFormat();
         XSSFDataFormat pctFormat  = workBook.createDataFormat();

         // The title styles wrap text, and the centred variant is used for the column headings.
         titleStyle = workBook.createCellStyle();
         titleStyle.setFont(titleFont);
         titleStyle.setWrapText(true);

         titleStyle.setBorderTop(HSSFCellStyle.BORDER_THIN);
         titleStyle.setBorderBottom(HSSFCellStyle.BORDER_THIN);
         titleStyle.setBorderLeft(HSSFCellStyle.BORDER_THIN);
         titleStyle.setBorderRight(HSSFCellStyle.BORDER_THIN);

         titleCenterStyle = workBook.createCellStyle();
         titleCenterStyle.setFont(titleFont);
         titleCenterStyle.setWrapText(true);

         titleCenterStyle.setBorderTop(HSSFCellStyle.BORDER_THIN);
         titleCenterStyle.setBorderBottom(HSSFCellStyle.BORDER_THIN);
         titleCenterStyle.setBorderLeft(HSSFCellStyle.BORDER_THIN);
         titleCenterStyle.setBorderRight(HSSFCellStyle.BORDER_THIN);
         titleCenterStyle.setAlignment(HSSFCellStyle.ALIGN_CENTER);

         normalStyle = workBook.createCellStyle();
         normalStyle.setFont(normalFont);

         normalStyle.setBorderTop(HSSFCellStyle.BORDER_THIN);
         normalStyle.setBorderBottom(HSSFCellStyle.BORDER_THIN);
         normalStyle.setBorderLeft(HSSFCellStyle.BORDER_THIN);
         normalStyle.setBorderRight(HSSFCellStyle.BORDER_THIN);
		   normalStyle.setVerticalAlignment(HSSFCellStyle.VERTICAL_TOP);

         normalCenterStyle = workBook.createCellStyle();
         normalCenterStyle.setFont(normalFont);

         normalCenterStyle.setBorderTop(HSSFCellStyle.BORDER_THIN);
         normalCenterStyle.setBorderBottom(HSSFCellStyle.BORDER_THIN);
         normalCenterStyle.setBorderLeft(HSSFCellStyle.BORDER_THIN);
         normalCenterStyle.setBorderRight(HSSFCellStyle.BORDER_THIN);
		   normalCenterStyle.setAlignment(HSSFCellStyle.ALIGN_CENTER);
		   normalCenterStyle.setVerticalAlignment(HSSFCellStyle.VERTICAL_TOP);

         normalRightStyle = workBook.createCellStyle();
         normalRightStyle.setFont(normalFont);

         normalRightStyle.setBorderTop(HSSFCellStyle.BORDER_THIN);
         normalRightStyle.setBorderBottom(HSSFCellStyle.BORDER_THIN);
         normalRightStyle.setBorderLeft(HSSFCellStyle.BORDER_THIN);
         normalRightStyle.setBorderRight(HSSFCellStyle.BORDER_THIN);
		   normalRightStyle.setAlignment(HSSFCellStyle.ALIGN_RIGHT);
		   normalRightStyle.setVerticalAlignment(HSSFCellStyle.VERTICAL_TOP);

         boldRightStyle = workBook.createCellStyle();
         boldRightStyle.setFont(boldFont);

         boldRightStyle.setBorderTop(HSSFCellStyle.BORDER_THIN);
         boldRightStyle.setBorderBottom(HSSFCellStyle.BORDER_THIN);
         boldRightStyle.setBorderLeft(HSSFCellStyle.BORDER_THIN);
         boldRightStyle.setBorderRight(HSSFCellStyle.BORDER_THIN);
		   boldRightStyle.setAlignment(HSSFCellStyle.ALIGN_RIGHT);
		   boldRightStyle.setVerticalAlignment(HSSFCellStyle.VERTICAL_TOP);

         wrapStyle = workBook.createCellStyle();
         wrapStyle.setFont(normalFont);
         wrapStyle.setWrapText(true);

         wrapStyle.setBorderTop(HSSFCellStyle.BORDER_THIN);
         wrapStyle.setBorderBottom(HSSFCellStyle.BORDER_THIN);
         wrapStyle.setBorderLeft(HSSFCellStyle.BORDER_THIN);
         wrapStyle.setBorderRight(HSSFCellStyle.BORDER_THIN);
		   wrapStyle.setVerticalAlignment(HSSFCellStyle.VERTICAL_TOP);

         // amountStyle and boldAmountStyle use the amountFormat argument ("#,##0.00" from
         // createFile, so 1234.5 shows as 1,234.50).
         amountStyle = workBook.createCellStyle();
         amountStyle.setFont(normalFont);
         amountStyle.setDataFormat(amntFormat.getFormat(amountFormat));

         amountStyle.setBorderTop(HSSFCellStyle.BORDER_THIN);
         amountStyle.setBorderBottom(HSSFCellStyle.BORDER_THIN);
         amountStyle.setBorderLeft(HSSFCellStyle.BORDER_THIN);
         amountStyle.setBorderRight(HSSFCellStyle.BORDER_THIN);
		   amountStyle.setVerticalAlignment(HSSFCellStyle.VERTICAL_TOP);

         boldAmountStyle = workBook.createCellStyle();
         boldAmountStyle.setFont(boldFont);
         boldAmountStyle.setDataFormat(amntFormat.getFormat(amountFormat));
    
         boldAmountStyle.setBorderTop(HSSFCellStyle.BORDER_THIN);
         boldAmountStyle.setBorderBottom(HSSFCellStyle.BORDER_THIN);
         boldAmountStyle.setBorderLeft(HSSFCellStyle.BORDER_THIN);
         boldAmountStyle.setBorderRight(HSSFCellStyle.BORDER_THIN);
		   boldAmountStyle.setVerticalAlignment(HSSFCellStyle.VERTICAL_TOP);

         // Whole-number format with grouping, for example 12 shows as 12 and 1500 as 1,500;
         // boldNumberStyle uses it for the brand totals.
         numberStyle = workBook.createCellStyle();
         numberStyle.setFont(normalFont);
         numberStyle.setDataFormat(amntFormat.getFormat("#,##0"));

         numberStyle.setBorderTop(HSSFCellStyle.BORDER_THIN);
         numberStyle.setBorderBottom(HSSFCellStyle.BORDER_THIN);
         numberStyle.setBorderLeft(HSSFCellStyle.BORDER_THIN);
         numberStyle.setBorderRight(HSSFCellStyle.BORDER_THIN);
		   numberStyle.setVerticalAlignment(HSSFCellStyle.VERTICAL_TOP);

         boldNumberStyle = workBook.createCellStyle();
         boldNumberStyle.setFont(boldFont);
         boldNumberStyle.setDataFormat(amntFormat.getFormat("#,##0"));
    
         boldNumberStyle.setBorderTop(HSSFCellStyle.BORDER_THIN);
         boldNumberStyle.setBorderBottom(HSSFCellStyle.BORDER_THIN);
         boldNumberStyle.setBorderLeft(HSSFCellStyle.BORDER_THIN);
         boldNumberStyle.setBorderRight(HSSFCellStyle.BORDER_THIN);
		   boldNumberStyle.setVerticalAlignment(HSSFCellStyle.VERTICAL_TOP);

		   // "0%" scales by 100, so a value of 0.25 shows as 25%.
		   percentStyle = workBook.createCellStyle();
         percentStyle.setFont(normalFont);
         percentStyle.setDataFormat(pctFormat.getFormat("0%"));

         percentStyle.setBorderTop(HSSFCellStyle.BORDER_THIN);
         percentStyle.setBorderBottom(HSSFCellStyle.BORDER_THIN);
         percentStyle.setBorderLeft(HSSFCellStyle.BORDER_THIN);
         percentStyle.setBorderRight(HSSFCellStyle.BORDER_THIN);
		   percentStyle.setVerticalAlignment(HSSFCellStyle.VERTICAL_TOP);

         // Centred both ways, so the check mark sits in the middle of each brand cell.
         brandStyle = workBook.createCellStyle();
         brandStyle.setFont(normalFont);

         brandStyle.setBorderTop(HSSFCellStyle.BORDER_THIN);
         brandStyle.setBorderBottom(HSSFCellStyle.BORDER_THIN);
         brandStyle.setBorderLeft(HSSFCellStyle.BORDER_THIN);
         brandStyle.setBorderRight(HSSFCellStyle.BORDER_THIN);
		   brandStyle.setAlignment(HSSFCellStyle.ALIGN_CENTER);
		   brandStyle.setVerticalAlignment(HSSFCellStyle.VERTICAL_CENTER);
      }

      /**
       * Must run before createFile: it sets numberOfRecords and fills brands, which createFile
       * uses for progress and for the brand columns.
       */
      private void init() throws Exception
      {
         // Reset so that a failed count query leaves zero, which then gives the "No matching
         // records found" error.
         numberOfRecords = 0;

         // LightDateField converts the picked date into the database literal returned by
         // getDBQueryDate for the between clause.
         LightDateField dateFrom = new LightDateField();

         dateFrom.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);

         dateFrom.setDate(dateFromParam.getSelectedDate());

         LightDateField dateTo = new LightDateField();

         dateTo.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);

         dateTo.setDate(dateToParam.getSelectedDate());

         // Uses the same joins and filters as the row query in createFile, so the count matches
         // the rows that are later written.
         String countQuery = " select count(*)"
                            + " from   ((tblTask left join tblUser on"         // from tblTask 
                            +            "     tblUser.UserID = tblTask.UserID) left join tblContact on"
                            +            "     tblContact.ID = tblTask.ContactID) left join tblCustomer on"
                            +            "     tblCustomer.ID = tblContact.ParentID"
                            + " where"
                            +          "  tblContact.ParentType = 4 and"
                            +          "    tblTask.TaskDate between " + dateFrom.getDBQueryDate()
                            +                  "\t\t\t  and " + dateTo.getDBQueryDate();

         // Index 0 is the blank "any rep" entry, so the filter applies only when a real rep is
         // selected.
         if(salesRepParam.getSelectedIndex() > 0)
             countQuery += " and"
                        +  "\t tblTask.UserID = '" + getUserID((String)salesRepParam.getSelectedItem()) + "'";

         try
         {
            ResultSet resultSet = Params.db_statement.executeQuery(countQuery);

            if(resultSet.next())
               numberOfRecords = resultSet.getInt(1);

            resultSet.close();
         }
         catch(SQLException ex){throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());}

         // The exception stops the run before any file is created; run shows its message.
         if(numberOfRecords == 0)
            throw new Exception("No matching records found");

         // Only brands flagged KeyBrand = 'T' become columns, and their name order sets the order
         // of those columns.
         String query = " select"
                       + " DISTINCT ID,"
                       +        "        Name"
                       + " from"
                       +        "   tblBrand"  // from tblBrand 
                       + " where"
                       +        "  KeyBrand = 'T'"
                       + " order by"
                       +        " Name";

         try
         {
            ResultSet resultSet = Params.db_statement.executeQuery(query);   // from tblBrand 

            while(resultSet.next())
            {
               long   brandID   = resultSet.getLong(1);
               String brandName = resultSet.getString(2);

               if(brandName != null)
                  brandName = brandName.trim();

               // Each brand starts with a count of 0, which createFile increases.
               brands.addElement(new Brand(brandID, brandName));
            }

            resultSet.close();
         }
         catch(SQLException ex){throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());}
      }

      /**
       * Writes the workbook in row order: title in row 0, a blank row 1, headings in row 2, tasks
       * from row 3, one blank row, then the totals row. It saves the file even when cancelled, but
       * opens it only when not cancelled.
       */
      private void createFile() throws Exception
      {
         short col;
         int rowId = 0;

         // Params.getReportFile decides the output path from the title.
         exportFile = Params.getReportFile(reportTitle);

         workBook = new XSSFWorkbook();
         workSheet = workBook.createSheet();

         // The fonts must exist before setCellStyles, which attaches them to the styles.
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

         // Passed to setCellStyles for the two amount styles.
         String amountFormat = "#,##0.00";

         setCellStyles(amountFormat);

         row = workSheet.createRow(rowId);

         // The title is merged across columns 0 to 2, and cells 1 and 2 are also given titleStyle
         // so the border covers the whole merged area.
         workSheet.addMergedRegion(new CellRangeAddress(rowId, rowId, 0, 2));
         setCell(row, (short)0, titleStyle, reportTitle);
         setCell(row, (short)1, titleStyle, "");
         setCell(row, (short)2, titleStyle, "");

         // Two increments leave row 1 empty between the title and the headings.
         rowId++;

         rowId++;

         row = workSheet.createRow(rowId);

         setCell(row, (short)0, titleCenterStyle, "Sales Rep");
         setCell(row, (short)1, titleCenterStyle, "Customer");
         setCell(row, (short)2, titleCenterStyle, "Contact");
         setCell(row, (short)3, titleCenterStyle, "Date");
         setCell(row, (short)4, titleCenterStyle, "Task Type");
         setCell(row, (short)5, titleCenterStyle, "Pre Task Notes");
         setCell(row, (short)6, titleCenterStyle, "Post Task Notes");

         // Brand heading columns follow the seven fixed columns; with 3 brands they fill columns
         // 7, 8 and 9.
         col = 7;

         for(int i = 0; i < brands.size(); i++)
         {
            setCell(row, col, titleCenterStyle, brands.elementAt(i).getName());
            col++;
         }

         // Data rows start at row 3.
         rowId++;

         LightDateField dateFrom = new LightDateField();

         dateFrom.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);

         dateFrom.setDate(dateFromParam.getSelectedDate());

         LightDateField dateTo = new LightDateField();

         dateTo.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);

         dateTo.setDate(dateToParam.getSelectedDate());

         // Reused for each row to format the task date as display text.
         LightDateField date = new LightDateField();

         date.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);

         String query = " select"
                      + " tblTask.ID,"
                      +      "        tblUser.UserName,"
                      +      "        tblCustomer.TradingName,"
                      +      "        tblContact.Salutation,"
                      +      "        tblContact.Forenames,"
                      +      "        tblContact.Surname,"
                      +      "        tblTask.TaskDate,"
                      +      "        tblTask.TaskType,"
                      +      "        tblTask.Notes,"
                      +      "        tblTask.PostTaskNotes"
                      + " from"
                      +      "   ((tblTask left join tblUser on"                          // from tblTask 
                      +                "     tblUser.UserID = tblTask.UserID) left join tblContact on"
                      +                "     tblContact.ID = tblTask.ContactID) left join tblCustomer on"
		                +                "     tblCustomer.ID = tblContact.ParentID"
                      + " where"
                      +      "  tblContact.ParentType = 4 and"
                      +      "    tblTask.TaskDate between " + dateFrom.getDBQueryDate()
                      +                     "\t\t\t      and " + dateTo.getDBQueryDate();

         // Same rep filter as the count query, so both queries match the same rows.
         if(salesRepParam.getSelectedIndex() > 0)
              query += " and"
                    +  "    tblTask.UserID = '" + getUserID((String)salesRepParam.getSelectedItem()) + "'";

         // Rows are grouped by rep, then customer, then date.
         query +=      " order by"
                      + " tblUser.UserName,"
                      +        "          tblCustomer.TradingName,"
                      +        "          tblTask.TaskDate";

         try
         {
            ResultSet resultSet = Params.db_statement.executeQuery(query);

            while(resultSet.next())
            {
               long   taskID               = resultSet.getLong(1);
               String userName             = resultSet.getString(2);
               String customerName         = resultSet.getString(3);
               String contactSalutation    = resultSet.getString(4);
               String contactForenames     = resultSet.getString(5);
               String contactSurname       = resultSet.getString(6);
                                           // getDate keeps only the date part for display.
                                           date.setDate(resultSet.getDate(7));
               int    taskType             = resultSet.getInt(8);
               String preTaskNotes         = resultSet.getString(9);
               String postTaskNotes        = resultSet.getString(10);

               if(userName != null)
                  userName = userName.trim();
               if(customerName != null)
                  customerName = customerName.trim();
               if(contactSalutation != null)
                  contactSalutation = contactSalutation.trim();
               if(contactForenames != null)
                  contactForenames = contactForenames.trim();
               if(contactSurname != null)
                  contactSurname = contactSurname.trim();
               if(preTaskNotes != null)
                  preTaskNotes = preTaskNotes.trim();
               if(postTaskNotes != null)
                  postTaskNotes = postTaskNotes.trim();

               // Params.formatName builds the contact's display name from salutation, forenames
               // and surname.
               String contactName = Params.formatName(contactSalutation, contactForenames, contactSurname);

               // Brand IDs linked to this task, read with a second statement.
               Vector<Long> taskBrands = new Vector<Long>();

               String query2 = " select BrandID"
                             + " from   tblTaskBrand"
                             + " where  TaskID = " + taskID;

               // db_statement2 is used because db_statement still has the outer result set open,
               // and running a new query on a Statement closes its current ResultSet under JDBC
               // rules.
               ResultSet resultSet2 = Params.db_statement2.executeQuery(query2);

               while(resultSet2.next())
               {
                  long brandID = resultSet2.getLong(1);

                  taskBrands.addElement(new Long(brandID));
               }

               resultSet2.close();

               row = workSheet.createRow(rowId);

               setCell(row, (short)0, wrapStyle, userName);
               setCell(row, (short)1, wrapStyle, customerName);
               setCell(row, (short)2, wrapStyle, contactName);
               setCell(row, (short)3, normalCenterStyle, date.getText());
               // The stored task type is used as an index into TaskDetails.taskTypes to get the
               // label shown in the cell.
               setCell(row, (short)4, normalCenterStyle, TaskDetails.taskTypes[taskType]);
               setCell(row, (short)5, wrapStyle, preTaskNotes);
               setCell(row, (short)6, wrapStyle, postTaskNotes);

               col = 7;

               // For each key brand, a check mark is written if the task links to it, otherwise an
               // empty bordered cell, so every brand column gets a cell.
               for(int i = 0; i < brands.size(); i++)
               {
                  String discussed = "";

                  for(int j = 0; j < taskBrands.size(); j++)
                  {
                     if(taskBrands.elementAt(j).longValue() == brands.elementAt(i).getID())
                     {
                        // The tally counts tasks, not links: the break stops after the first
                        // match, so a BrandID listed twice for one task still adds 1.
                        brands.elementAt(i).setCount(brands.elementAt(i).getCount() + 1);
                        discussed = "\u2714";

                        break;
                     }
                  }

                  setCell(row, col, brandStyle, discussed);
                  col++;
               }

               rowId++;

               // The row has already been written when this check runs, so a cancelled export
               // keeps it but does not count it in recordCount.
               if(!keepRunning)
                  break;

               recordCount++;

               // Progress is updated straight from this worker thread.
               setProgress();

               // A brief sleep after each row gives other threads time to run.
               sleep(0, 1);
            }

            resultSet.close();
         }
         catch(SQLException ex){throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());}
         catch(Exception e){throw e;}

         // Leaves one blank row between the last task and the totals row.
         rowId++;

         row = workSheet.createRow(rowId);

         // Columns 0 to 5 get empty bordered cells so the totals row has borders across its full
         // width.
         setCell(row, (short)0, wrapStyle, "");
         setCell(row, (short)1, wrapStyle, "");
         setCell(row, (short)2, wrapStyle, "");
         setCell(row, (short)3, wrapStyle, "");
         setCell(row, (short)4, wrapStyle, "");
         setCell(row, (short)5, wrapStyle, "");

         setCell(row, (short)6, boldRightStyle, "Brand count:");

         col = 7;

         for(int i = 0; i < brands.size(); i++)
         {
            // Each brand's count of tasks that mention it is written under its heading with
            // boldNumberStyle.
            setCell(row, col, boldNumberStyle, brands.elementAt(i).getCount());
            col++;
         }

         rowId++;

         // Widths are in 1/256ths of a character: 3840 is 15 characters, 7680 is 30, 2560 is 10
         // and 12800 is 50.
         workSheet.setColumnWidth((short)0, (short)3840);   // Sales Rep.
         workSheet.setColumnWidth((short)1, (short)7680);   // Customer
         workSheet.setColumnWidth((short)2, (short)3840);   // Contact
         workSheet.setColumnWidth((short)3, (short)2560);   // Date
         workSheet.setColumnWidth((short)4, (short)2560);   // Task Type
         workSheet.setColumnWidth((short)5, (short)12800);  // Pre Notes
         workSheet.setColumnWidth((short)6, (short)12800);  // Post Notes

         col = 7;

         for(int i = 0; i < brands.size(); i++)
         {
            // Each brand column is 2560, which is 10 characters wide.
            workSheet.setColumnWidth(col, (short)2560);  // Brand
            col++;
         }

         int currentYear = Params.getCurrentDate().get(Calendar.YEAR);

         // The left footer ends with the current year from Params.getCurrentDate().
         workSheet.getFooter().setLeft("Copyright Acme Wholesale " + currentYear);

         // Gridlines are hidden because every written cell draws its own border; pages print in
         // portrait on A4.
         workSheet.setDisplayGridlines(false);
         workSheet.getPrintSetup().setLandscape(false);
         workSheet.getPrintSetup().setPaperSize(HSSFPrintSetup.A4_PAPERSIZE);

         // The file is written after all rows and formatting are done; an exception here goes up
         // to run, which reports it.
         FileOutputStream fileOut = new FileOutputStream(exportFile.getPath());

         workBook.write(fileOut);
         fileOut.close();

         // A cancelled run still writes the file, but it is not opened.
         if(keepRunning)
            exportComplete();
      }
   }

   /**
    * Holds one key brand's ID and heading name, plus a per-run count of the tasks that mention it.
    */
   class Brand
   {
      private long ID;
      private String name;
      /**
       * Starts at 0 and is increased only through setCount during createFile's row loop.
       */
      private int count;

      Brand(long ID, String name)
      {
         this.ID    = ID;
         this.name  = name;
         this.count = 0;
      }

      public long getID()
      {
         return ID;
      }

      public String getName()
      {
         return name;
      }

      public int getCount()
      {
         return count;
      }

      /**
       * createFile calls this with getCount() + 1 to add one task to the brand's total.
       */
      public void setCount(int count)
      {
         this.count = count;
      }
   }
}
