package com.welrira.hsl;

import com.welrira.textfields.AmountFieldFormat;
import com.welrira.textfields.LightAmountField;
import com.welrira.textfields.LightDateField;
import com.welrira.textfields.LightNumberField;
import com.welrira.textfields.TextArea;
import com.welrira.utils.EscapeDialog;
import com.welrira.utils.ExcelFileFilter;
import com.welrira.utils.StringManager;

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
import java.io.FileNotFoundException;
import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Savepoint;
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

import org.apache.poi.openxml4j.exceptions.InvalidFormatException;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellValue;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ss.usermodel.FormulaEvaluator;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.jdesktop.jdic.desktop.Desktop;

/**
 * The purpose of this dialog is to import updated sage invoice details for sales orders
 * 
 */

public class ImportSalesOrderInvoiceDetails
{
  // spreadsheet column letters
  private static final String[] columns =
  {
      "", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "'Y'", "Z"
  };
  // SalesOrder number
  private short salesOrderNumberColumn = (short) 0;
  // Sales order total price
  private short salesOrderTotalPriceColumn = (short) 1;
  // Sage invoice number
  private short sageInvoiceNumberColumn = (short) 2;
  // Sage invoice date
  private short sageInvoiceDateColumn = (short) 3;
  // filename
  private JTextField filename = new JTextField(30);
  // get filename
  private JButton getFilename = new JButton(Images.moreIcon);
  // view file
  private JButton viewFile = new JButton(Images.openIcon);
  // worksheet name
  private JComboBox applicableWorksheet = new JComboBox();
  // first row containing data
  private LightNumberField firstRow = new LightNumberField(5);
  /**
   * Last data row, 1-based and inclusive; 0 means the sheet's last row. It is used as an exclusive
   * 0-based bound, so first 2 and last 10 give indexes 1 to 9, which is nine rows.
   */
  private LightNumberField lastRow = new LightNumberField(5);
  // total number of records for import
  private int numberOfRecords = 0;
  // number of rows imported
  private int recordCount = 0;
  // number of records imported since the last commit
  private int commitCount = 0;
  // commit rate
  private int commitRate = 100;
  /**
   * Created modal, so setVisible in createDialog blocks until the dialog is closed.
   */
  private EscapeDialog dialog;
  // progress bar
  private JProgressBar progressBar;
  // progress label
  private JLabel progressLabel;
  // log
  private TextArea importLog = new TextArea(8,8);
  // start button
  private JButton start = new JButton("Start");
  // cancel button
  private JButton cancel = new JButton("Cancel");
  // thread for importing the data
  private ImportDataThread importDataThread = null;

/**
 * Create dialog
 */
  public ImportSalesOrderInvoiceDetails()
  {
    // Because the dialog is modal, the constructor returns only after the user has closed it.
    createDialog();
  }

/**
 * Generate GUI interface
 */
  private void createDialog()
  {
    // dialog box
    dialog = new EscapeDialog(Params.frame, "Import Sales Order Invoice Details", true);
    // add window listener
    dialog.addWindowListener(new WindowAdapter()
    {
      public void windowOpened(WindowEvent e)
      {
      }

      // window closing operations
      public void windowClosing(WindowEvent e)
      {
        // if import thread is still running cancel it
        if (importDataThread != null)
        {
          // This only sets the thread's flag. The current row finishes, and the rows already
          // processed are still committed.
          importDataThread.cancel();
        } // if has been initialised
      }

      public void windowClosed(WindowEvent e)
      {
        // if import thread is still running cancel it
        if (importDataThread != null)
        {
          // Cancelling twice is harmless because cancel only sets a boolean.
          importDataThread.cancel();
        } // if has been initialised
      }
    });
    // detect focus lost on the filename field
    filename.addFocusListener(new FocusAdapter()
    {
      // detected focus lost on the filename field
      public void focusLost(FocusEvent fe)
      {
        // The sheet list is rebuilt whenever the field loses focus, so any earlier worksheet
        // choice is cleared.
        getWorksheets();
      }
    });
    // add button
    getFilename.setPreferredSize(new Dimension(25, 22));
    getFilename.setToolTipText("Select a file to import");
    // add action listener
    getFilename.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        // get the filename
        chooseFilename();
      }
    });
    // add view file button
    viewFile.setPreferredSize(new Dimension(25, 22));
    viewFile.setToolTipText("Open the file");
    // add action listener
    viewFile.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        // Only an exactly empty field is skipped. Text made of spaces still reaches Desktop.open,
        // and the failure is shown as a message.
        if (!filename.getText().equals(""))
        {
          try
          {
            // create a File instance for the specified file
            File dataFile = new File(filename.getText().trim());
            // open the file
            Desktop.open(dataFile);
          }
          catch (Exception ex)
          {
            // can't open the data file - display exception message to user
            JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
          }
        }
      }
    });
    // worksheet combo box not editable
    applicableWorksheet.setEditable(false);
    // set width
    applicableWorksheet.setPreferredSize(new Dimension(150, 22));
    // set colour
    applicableWorksheet.setBackground(Color.white);
    // set font
    applicableWorksheet.setFont(applicableWorksheet.getFont().deriveFont(Font.PLAIN));
    // progress bar
    progressBar = new JProgressBar(JProgressBar.HORIZONTAL, 0, 100);
    // set size
    progressBar.setPreferredSize(new Dimension(600, 25));
    // set paint string
    progressBar.setStringPainted(true);
    // progress label
    progressLabel = new JLabel(" ");
    // set font
    progressLabel.setFont(progressLabel.getFont().deriveFont(Font.PLAIN));
    // set colour
    progressLabel.setForeground(Color.black);
    // add action listener
    start.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent ae)
      {
        // Exceptions from startExport put the buttons back, so another start can be tried.
        try
        {
          // start button disabled
          start.setEnabled(false);
          // cancel button enabled
          cancel.setEnabled(true);
          // start import
          startExport();
        }
        catch (Exception ex)
        {
          // start button enabled
          start.setEnabled(true);
          // cancel button disabled
          cancel.setEnabled(false);
          // popup error message
          JOptionPane.showMessageDialog(dialog, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }
      }
    });
    // cancel button
    cancel.setMnemonic('S');
    // Cancel stays disabled until an import starts, because importDataThread is null before that
    // and the cancel handler uses it directly.
    cancel.setEnabled(false);
    cancel.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent ae)
      {
        // cancel import
        importDataThread.cancel();
      }
    });
    // filename panel
    JPanel filenamePanel = new JPanel();
    // set layout
    filenamePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    // add filename
    filenamePanel.add(filename);
    // spacer
    filenamePanel.add(new JLabel("  "));
    // add getFilename button
    filenamePanel.add(getFilename);
    // spacer
    filenamePanel.add(new JLabel("  "));
    // add view file button
    filenamePanel.add(viewFile);
    // create panel
    // applicable worksheet
    JPanel applicableWorksheetPanel = new JPanel();
    // set layout
    applicableWorksheetPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    // add applicable worksheet
    applicableWorksheetPanel.add(applicableWorksheet);
    // data row panel
    JPanel dataRowPanel = new JPanel();
    // set layout
    dataRowPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    // add first row
    dataRowPanel.add(firstRow);
    dataRowPanel.add(new JLabel("      Last data row: "));
    dataRowPanel.add(lastRow);
    // labels
    JPanel labelsPanel = new JPanel();
    // The three rows here must match the three rows of fieldsPanel, so each label sits beside its
    // field.
    labelsPanel.setLayout(new GridLayout(3, 0, 0, 8));
    labelsPanel.add(new JLabel("Filename: "));
    labelsPanel.add(new JLabel("Worksheet: "));
    labelsPanel.add(new JLabel("First data row: "));
    // fields
    JPanel fieldsPanel = new JPanel();
    fieldsPanel.setLayout(new GridLayout(3, 0, 0, 2));
    fieldsPanel.add(filenamePanel);
    fieldsPanel.add(applicableWorksheetPanel);
    fieldsPanel.add(dataRowPanel);
    // filter panel
    JPanel filterPanel = new JPanel();
    filterPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    filterPanel.add(labelsPanel);
    filterPanel.add(fieldsPanel);
    filterPanel.setBorder(new EmptyBorder(5, 5, 0, 0));
    // progress panel
    JPanel progressPanel = new JPanel();
    // set layout
    progressPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 5));
    // add progress bar
    progressPanel.add(progressBar);
    // label panel
    JPanel labelPanel = new JPanel();
    // set layout
    labelPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    // add progress label
    labelPanel.add(progressLabel);
    // detail box
    Box detailBox = Box.createVerticalBox();
    Box filterBox = Box.createHorizontalBox();
    Box progressBox = Box.createHorizontalBox();
    Box labelBox = Box.createHorizontalBox();
    // add filter
    filterBox.add(filterPanel);
    // add progress bar
    progressBox.add(progressPanel);
    // add label
    labelBox.add(labelPanel);
    // add components
    detailBox.add(filterBox);
    detailBox.add(Box.createVerticalStrut(10));
    detailBox.add(progressBox);
    detailBox.add(Box.createVerticalStrut(10));
    detailBox.add(labelBox);
    detailBox.setBorder(new EmptyBorder(5, 5, 0, 5));
    // panel for log
    JPanel importLogPanel = new JPanel();
    importLogPanel.setLayout(new BorderLayout());
    importLogPanel.add(new JScrollPane(importLog), BorderLayout.CENTER);
    importLogPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
    // main panel
    JPanel detailPanel = new JPanel();
    detailPanel.setLayout(new BorderLayout());
    detailPanel.add(detailBox, BorderLayout.NORTH);
    detailPanel.add(importLogPanel, BorderLayout.CENTER);
    // panel for start button
    JPanel controlPanel = new JPanel();
    // set layout
    controlPanel.setLayout(new GridLayout(2, 0, 0, 5));
    // add start / cancel button
    controlPanel.add(start);
    controlPanel.add(cancel);
    controlPanel.setBorder(new EmptyBorder(95, 0, 150, 5));
    // add contents to dialog
    dialog.getContentPane().add(detailPanel, BorderLayout.CENTER);
    dialog.getContentPane().add(controlPanel, BorderLayout.EAST);
    // set size
    dialog.pack();
    // get size of desktop
    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    // get size of dialog
    Dimension dialogSize = dialog.getSize();
    // if can't fit dialog onto screen
    if (dialogSize.height > screenSize.height)
    {
      // only occupy half screen
      dialogSize.height = screenSize.height / 2;
    }
    // if can't fit dialog onto screen width
    if (dialogSize.width > screenSize.width)
    {
      // width at full size
      dialogSize.width = screenSize.width;
    }
    // centre dialog on desktop
    dialog.setLocation((screenSize.width - dialogSize.width) / 2, (screenSize.height - dialogSize.height) / 2);
    // show dialog
    dialog.setVisible(true);
  }

/**
 * Get the filename to import
 */
  private void chooseFilename()
  {
    // file chooser
    JFileChooser fc = new JFileChooser();
    // set title
    fc.setDialogTitle("Choose An Excel File");
    // approve button mnemonic
    fc.setApproveButtonMnemonic('O');
    // set mode
    fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
    // single file
    fc.setMultiSelectionEnabled(false);
    // filter to show excel files
    fc.setFileFilter(new ExcelFileFilter());
    // set directory to users current directory
    fc.setCurrentDirectory(new File(System.getProperty("user.dir")));
    // show the file dialog
    if (fc.showDialog(dialog, "Ok") == JFileChooser.APPROVE_OPTION)
    {
      // if a file was selected
      filename.setText(fc.getSelectedFile().getPath());
      // Reload the sheet names so the list matches the newly chosen file.
      getWorksheets();
    } // if a file is selected
  }

/**
 * Populate worksheet list
 */
  private void getWorksheets()
  {
    // reset worksheet list
    applicableWorksheet.removeAllItems();
    // add empty
    applicableWorksheet.addItem("");
    // Any failure, such as a missing file or one that is not a workbook, leaves only the blank
    // entry. At import, the blank entry at index 0 means the first sheet.
    try
    {
      // create a File instance for the specified file
      File dataFile = new File(filename.getText().trim());
      // create workbook
      Workbook workBook = WorkbookFactory.create(new FileInputStream(dataFile));
      // loop through worksheets and add the names to the applicable worksheets combo box
      // cycle round all worksheets
      for (int i = 0; i < workBook.getNumberOfSheets(); i++)
      {
        // get worksheet name
        String sheetName = workBook.getSheetName(i);
        // add to list
        applicableWorksheet.addItem(sheetName);
      } // for each worksheet
    }
    catch (Exception ex)
    {
      // do nothing - leave the worksheet list empty

    } // catch exception
  }

/*
 * Check mandatory data has been entered
 */
  private void checkMand() throws Exception
  {
    // if no filename
    if (filename.getText().equals(""))
    {
      // Focus goes back to the field so the user can correct it.
      filename.requestFocus();
      throw new Exception("Please enter a filename");
    } // if no filename entered
    // create a File instance for the specified file
    File dataFile = new File(filename.getText().trim());
    // if not a file
    if ((dataFile.exists() == false) || (dataFile.isFile() == false))
    {
      filename.requestFocus();
      throw new Exception("Please enter a valid filename");
    } // if not a file
    // should be able to read from this file
    if (dataFile.canRead() == false)
    {
      filename.requestFocus();
      throw new Exception("The file cannot be read");
    } // if cannot read from file
  }

/*
 * Start export
 */
  private void startExport() throws Exception
  {
    // check mandatory data has been entered
    try
    {
      // Validation failures are shown here and the method returns normally. The start button's
      // catch therefore only sees failures from creating or starting the thread.
      checkMand();
    }
    catch (Exception ex)
    {
      // error message
      JOptionPane.showMessageDialog(dialog, ex.getMessage(), "HSL - Import Sales Order Invoice Details", JOptionPane.ERROR_MESSAGE);
      // enable start button
      start.setEnabled(true);
      // disable cancel button
      cancel.setEnabled(false);
      // don't get any further
      return;
    } // catch any exceptions
    // start the thread to import the data
    importDataThread = new ImportDataThread();
    // The import runs on its own thread, so the dialog stays responsive and Cancel can be pressed.
    importDataThread.start();
  }

/**
 * Control progress bar
 */
  private void setProgress()
  {
    // amount completed as a percentage
    Double progressPct = new Double(Math.round(((recordCount / (double) numberOfRecords) * 100)));
    // convert to int
    int progress = progressPct.intValue();
    // set percentage
    progressBar.setValue(progress);
    // set progress label
    progressBar.setString(progress + "%");
    // number format
    NumberFormat numberFormat = NumberFormat.getInstance();
    // set text
    progressLabel.setText("    " + numberFormat.format(recordCount) + " records exported [out of " + numberFormat.format(numberOfRecords) + "]");
  }

/**
 * Export is complete
 */
  private void exportComplete()
  {
  }

/*
 * Display an exception
 */
  public void threadException(final String exceptionMessage, final String exceptionTitle)
  {
    // update swing elements using the event dispatch thread
    EventQueue.invokeLater(new Runnable()
    {
      // Runs on the event dispatch thread, because the message can come from the import thread.
      public void run()
      {
        // diplay exception message
        JOptionPane.showMessageDialog(Params.frame, exceptionMessage, exceptionTitle, JOptionPane.ERROR_MESSAGE);
      }
    });
  }

/**
 * Thread to import the invoice data
 */

  class ImportDataThread extends Thread
  {
    // work book
    private Workbook workBook = null;
    // worksheet
    private Sheet workSheet = null;
    // formula evaluator
    private FormulaEvaluator evaluator = null;
    // the import thread will continue to run until the flag is set to false or all records have been processed
    private boolean keepRunning = true;
    // first row number
    private int firstRowNumber;
    // last row number
    private int lastRowNumber;

    /**
     * Handle the thread
     */
    public void run()
    {
      // Any exception from init or importData ends the run. Cancel is disabled and the message is
      // shown.
      try
      {
        // populate fields
        init();
        // import the data
        importData();
      }
      catch (Exception e)
      {
        // disable cancel button
        cancel.setEnabled(false);
        // update swing elements using the event dispatch thread
        threadException(e.getMessage(), "Error");
      } // catch any exceptions
    }

    /**
     * Cancel the import
     */
    public void cancel()
    {
      // cancel import
      keepRunning = false;
    }

    /**
     * Populate fields for import
     * 
     * @throws Exception
     */
    private void init() throws Exception
    {
      // The workbook is opened again here, separately from the copy read for the sheet list. A
      // selected index above 0 picks the named sheet; the blank entry picks sheet 0.
      try
      {
        // create a File instance for the specified file
        File dataFile = new File(filename.getText().trim());
        // create work book
        workBook = WorkbookFactory.create(new FileInputStream(dataFile));
        // if worksheet specified
        if (applicableWorksheet.getSelectedIndex() > 0)
        {
          // get applicable worksheet
          workSheet = workBook.getSheet((String) applicableWorksheet.getSelectedItem());
        }
        else
        {
          // get the first worksheet
          workSheet = workBook.getSheetAt(0);
        } // if worksheet not specified
        // create a formula evaluator (these are used to process formula cells)
        evaluator = workBook.getCreationHelper().createFormulaEvaluator();
      }
      catch (FileNotFoundException fe)
      {
        // update swing elements using the event dispatch thread
        threadException(fe.getMessage(), "HSL - Import Sales Order Invoice Details");
        // Returning early leaves firstRowNumber and lastRowNumber at zero, so importData loops
        // over no rows.
        return;
      }
      catch (IOException ioe)
      {
        // update swing elements using the event dispatch thread
        threadException(ioe.getMessage(), "HSL - Import Sales Order Invoice Details");
        return;
      }
      catch (InvalidFormatException ife)
      {
        // update swing elements using the event dispatch thread
        threadException(ife.getMessage(), "HSL - Import Sales Order Invoice Details");
        return;
      }
      catch (Exception ex)
      {
        // update swing elements using the event dispatch thread
        threadException(ex.getMessage(), "HSL - Import Sales Order Invoice Details");
        // When the first row is 0, the sheet's first row is used. Otherwise one is subtracted, so
        // row 2 becomes index 1.
        return;
      }
      // if first row not specified
      if (firstRow.getNumber() == 0)
      {
        // first row
        firstRowNumber = workSheet.getFirstRowNum();
      }
      else
      {
        // get first row
        firstRowNumber = firstRow.getNumber() - 1; // adjust for zero based array
      } // if first row not specified
      // if last row not specified
      if (lastRow.getNumber() == 0)
      {
        // last row number
        lastRowNumber = workSheet.getLastRowNum() + 1;
      }
      else
      {
        // get last row
        lastRowNumber = lastRow.getNumber();
      } // if last row supplied
      // total number of records
      numberOfRecords = lastRowNumber - firstRowNumber;
    }

    /**
     * Import the invoice data
     * 
     * @throws Exception
     */
    private void importData() throws Exception
    {
      // data row
      Row productDetails = null;
      // cycle round for each required row
      for (int row = firstRowNumber; row < lastRowNumber; row++)
      {
        // get the row
        productDetails = workSheet.getRow(row);
        // try importing the row
        try
        {
          // import invoice details
          importProductDetails(productDetails);
        }
        catch (Exception e)
        {
          // catch exceptions
          try
          {
            // This undoes every row since the last commit, up to 99 earlier rows. Rows from
            // earlier commits stay. Only format errors for price or date reach here; database
            // errors are logged by importProductDetails instead.
            Params.db.rollback();
          }
          catch (Exception e1)
          {
          }
          // update swing elements using the event dispatch thread
          threadException("Error on line " + (recordCount + firstRowNumber + 1) + " - " + e.getMessage(), "HSL - Import Sales Order Invoice Details");
          return;
        } // if can't import the data
        // if cancel flag set
        if (keepRunning == false)
        {
          // stop the import
          break;
        } // if cancel flag set
        // count number of records imported that haven't been committed
        commitCount++;
        // if record count has reached the commit rate
        if (commitCount == commitRate)
        {
          // Commits every 100 rows. Blank rows and rows without an order number also count toward
          // the 100.
          Params.db.commit();
          // reset commit count
          commitCount = 0;
        } // if reached the commit rate
        // increment record count
        recordCount++;
        // set progress
        setProgress();
        // yield briefly
        sleep(0, 1);
      } // for each record
      // commit changes
      try
      {
        // This also runs after a cancel, so the row processed just before the break is committed
        // even though it is not counted.
        Params.db.commit();
      }
      catch (SQLException ex)
      {
        try
        {
          Params.db.rollback();
        }
        catch (java.lang.Exception ex2)
        {
        }
        // autocommit or can't commit
        // update swing elements using the event dispatch thread
        threadException("Could not commit\n" + ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode(), "HSL - Import Price List Data");
        return;
      } // catch any exceptions
      // if no cancel requested
      if (keepRunning == true)
      {
        // export complete
        exportComplete();
      } // if not cancelled
    }

    /**
     * Import invoice details from a row
     * 
     * @throws Exception
     */
    private void importProductDetails(Row productDetails) throws Exception
    {
      // if no row
      if (productDetails == null)
      {
        // A row missing from the sheet is skipped without error but still counts toward progress
        // and the commit rate.
        return;
      } // if no row
      // current cell
      Cell cell = null;
      // SalesOrder reference
      String salesOrderNumber = null;
      // total order price
      float salesOrderTotalPrice = 0;
      // invoice number
      String sageInvoiceNumber = null;
      // invoice date
      LightDateField sageInvoiceDate = new LightDateField();
      // Same formats as getCellContents, so date text produced there parses back here.
      sageInvoiceDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
      // for each column
      for (short column = productDetails.getFirstCellNum(); column < productDetails.getLastCellNum(); column++)
      {
        // get the specified cell
        cell = productDetails.getCell(column);
        // if cell is not null
        if (cell != null)
        {
          // if SalesOrder number column
          if (column == salesOrderNumberColumn)
          {
            // get SalesOrder number
            salesOrderNumber = getCellContents(cell, (column + 1));
            // if empty
            if (salesOrderNumber.trim().equals(""))
            {
              // set to null
              salesOrderNumber = null;
            } // if empty
          } // if SalesOrder number column
          // if total order price column
          if (column == salesOrderTotalPriceColumn)
          {
            // An empty price cell makes parsing fail and leaves the price at 0. Any other
            // unparsable text stops the import.
            try
            {
              // get details
              salesOrderTotalPrice = Float.parseFloat(getCellContents(cell, (column + 1)));
            }
            catch (Exception ex)
            {
              // invalid price unless the cell is empty
              if ((getCellContents(cell, (column + 1)) != null) && (getCellContents(cell, (column + 1)).trim().equals("") == false))
              {
                // getRowNum() + 1 turns the 0-based index into the row number shown in the
                // spreadsheet.
                throw new Exception("Row " + (productDetails.getRowNum() + 1) + ": Invalid format for total order price:" + getCellContents(cell, (column + 1)));
              } // if non empty string
            } // catch exceptions
          } // if total order price column
          // if sage invoice number column
          if (column == sageInvoiceNumberColumn)
          {
            // get sage invoice number
            sageInvoiceNumber = getCellContents(cell, (column + 1));
            // if empty
            if (sageInvoiceNumber.trim().equals(""))
            {
              // set to null
              sageInvoiceNumber = null;
            } // if empty
          } // if sage invoice number column
          // if sage invoice date column
          if (column == sageInvoiceDateColumn)
          {
            // parse date
            try
            {
              // get invoice date
              sageInvoiceDate.setDate(getCellContents(cell, (column + 1)));
            }
            catch (Exception ex)
            {
              // An empty date cell is allowed and leaves the date blank. That blank date keeps the
              // order marked 'F' in loadInvoiceData.
              if ((getCellContents(cell, (column + 1)) != null) && (getCellContents(cell, (column + 1)).trim().equals("") == false))
              {
                throw new Exception("Row " + (productDetails.getRowNum() + 1) + ": Invalid format for sage invoice date:" + getCellContents(cell, (column + 1)));
              } // if non empty string
            } // catch exceptions
          } // if invoiced date column
        } // if non empty cell
      } // cycle round each column
      // if no sales order number
      if (salesOrderNumber == null)
      {
        // Rows without a sales order number are skipped silently.
        return;
      } // if no sales order number
      // populate fields
      try
      {
        loadInvoiceData(productDetails.getRowNum() + 1, salesOrderNumber, salesOrderTotalPrice, sageInvoiceNumber, sageInvoiceDate);
      }
      catch (Exception ex)
      {
        // if log not empty
        if (importLog.getText().equals("") == false)
        {
          // new line
          importLog.setText(importLog.getText() + "\n");
        } // if log not empty
        // Lookup, price and update failures are logged one per line and the import moves on to the
        // next row.
        importLog.setText(importLog.getText() + ex.getMessage());
      } // catch exceptions
    }

    /**
     * Get the string contents of a cell
     * 
     * @return String contents
     */
    private String getCellContents(Cell cell, int column)
    {
      // cell contents
      String cellContents = "";
      // light date
      LightDateField date = new LightDateField();
      date.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
      // amounts
      LightAmountField amount = new LightAmountField();
      // Formula and plain numeric results both use the "#.##" pattern, so they give the same text
      // for the same number.
      AmountFieldFormat format = new AmountFieldFormat();
      // if data is a formula
      if (cell.getCellType() == Cell.CELL_TYPE_FORMULA)
      {
        // get the cell value evaluation
        CellValue cellValue = evaluator.evaluate(cell);
        // if numeric value
        if (cellValue.getCellType() == Cell.CELL_TYPE_NUMERIC)
        {
          amount.setAmount(cellValue.getNumberValue());
          format.setFormatPattern("#.##");
          amount.setAmountFormat(format);
          cellContents = amount.getText();
        } // if numeric value
        // if string value
        if (cellValue.getCellType() == Cell.CELL_TYPE_STRING)
        {
          cellContents = cell.getRichStringCellValue().getString();
        } // if string value
      } // if formula
      // if string
      if (cell.getCellType() == Cell.CELL_TYPE_STRING)
      {
        cellContents = cell.getRichStringCellValue().getString();
      } // if string
      // if numeric
      if (cell.getCellType() == Cell.CELL_TYPE_NUMERIC)
      {
        // A number is read as a date only if the cell has a date format and the value is within
        // Excel's valid date range. Any other number becomes amount text, which the date parse in
        // importProductDetails rejects.
        if (DateUtil.isCellDateFormatted(cell) && DateUtil.isValidExcelDate(cell.getNumericCellValue()))
        {
          date.setDate(DateUtil.getJavaDate(cell.getNumericCellValue()));
          cellContents = date.getText();
        }
        else
        {
          amount.setAmount(cell.getNumericCellValue());
          format.setFormatPattern("#.##");
          amount.setAmountFormat(format);
          cellContents = amount.getText();
        } // if a date
      } // if numeric
      // Blank, boolean and error cells fall through to the empty string.
      return cellContents;
    }

    /**
     * Load invoice details
     */
    private void loadInvoiceData(int rowNumber, String salesOrderNumber, float salesOrderTotalPrice, String sageInvoiceNumber, LightDateField sageInvoiceDate)
        throws Exception
    {
      // invoiced flag
      String invoiced = "'F'";
      // if invoice number and invoice date
      if ((sageInvoiceNumber != null) && (sageInvoiceNumber.equals("") == false) && (sageInvoiceDate.getText().equals("") == false))
      {
        // Marked invoiced only when there is both a non-empty invoice number and a date.
        invoiced = "'T'";
      } // if invoiced
      // if SalesOrder number supplied
      if (salesOrderNumber != null)
      {
        // Values are escaped and quoted here before being concatenated into SQL. This method is
        // only called with a non-null order number.
        salesOrderNumber = "'" + StringManager.SQLStringFormat(salesOrderNumber.trim()) + "'";
      } // if SalesOrder number supplied
      // if invoice number supplied
      if (sageInvoiceNumber != null)
      {
        // A null invoice number is left as is and concatenates as the text null, which sets the
        // column to SQL NULL.
        sageInvoiceNumber = "'" + StringManager.SQLStringFormat(sageInvoiceNumber.trim()) + "'";
      } // if invoice number supplied
      // exists flag
      boolean exists = false;
      // SalesOrder ID
      long salesOrderID = 0;
      // SalesOrder price
      float totalOrderPrice = 0;
      // check whether the SalesOrder already exists
      String query = " select ID," + "        TotalOrderPrice " + "from   tblSalesOrder " + "where  SalesOrderNumber = " + salesOrderNumber;
      try
      {
        // If several orders share this number, only the first row returned is used.
        ResultSet resultSet = Params.db_statement.executeQuery(query);
        // if the record exists
        if (resultSet.next())
        {
          // SalesOrder ID
          salesOrderID = resultSet.getLong(1);
          // SalesOrder price
          totalOrderPrice = resultSet.getFloat(2);
          // record exists
          exists = true;
        } // if the SalesOrder exists
      }
      catch (SQLException ex)
      {
        // database exception
        throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
      } // catch any exceptions
      // SQL statement to save SalesOrder header
      String saveStatement = "";
      // if SalesOrder doesn't exist
      if (exists == false)
      {
        // The number shown here includes the quotes added above.
        throw new Exception("No sales order record found for number:" + salesOrderNumber);
      } // if SalesOrder doesn't exist
      // Both prices are rounded the same way and cast to float before the exact comparison below,
      // so they are compared at the same precision.
      totalOrderPrice = (float) Params.round(totalOrderPrice, 2);
      salesOrderTotalPrice = (float) Params.round(salesOrderTotalPrice, 2);
      // if order price doesn't match
      if (totalOrderPrice != salesOrderTotalPrice)
      {
        // A price mismatch leaves the order unchanged. The caller logs the message and continues.
        throw new Exception("Sales order:" + salesOrderNumber + " the total order price:" + totalOrderPrice + " does not match the invoice amount:"
            + salesOrderTotalPrice);
      } // if order price doesn't match
      saveStatement = " update tblSalesOrder " + "set    SageInvoiceNumber = " + sageInvoiceNumber + "," + "        SageInvoiceDate = "
          + sageInvoiceDate.getDBDate() + "," + "        Invoiced = " + invoiced + " " + "where  ID = " + salesOrderID;
      Savepoint savepoint = null;
      try
      {
        savepoint = Params.db_statement.getConnection().setSavepoint();
        Params.db_statement.executeUpdate(saveStatement);
      }
      catch (java.sql.SQLException ex)
      {
        // reverse this row's changes only, so the rows not yet committed are kept
        try
        {
          // The savepoint is null if setSavepoint itself failed, and then there is nothing to roll
          // back to.
          if (savepoint != null) Params.db_statement.getConnection().rollback(savepoint);
        }
        catch (java.sql.SQLException ex2)
        {
        }
        // SQL exception
        throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
      }
      catch (Exception ex)
      {
        // reverse any changes
        try
        {
          // Unlike the SQL case above, this rolls back every row since the last commit. The
          // exception is then logged by the caller and the import continues.
          Params.db.rollback();
        }
        catch (java.sql.SQLException ex2)
        {
        }
        throw ex;
      }
    }
  } // thread to import the data
}
