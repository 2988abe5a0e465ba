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
import java.io.FileNotFoundException;
import java.io.IOException;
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

import org.apache.poi.openxml4j.exceptions.InvalidFormatException;
import org.apache.poi.ss.usermodel.FormulaEvaluator;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.jdesktop.jdic.desktop.Desktop;

/**
 * Imports product details from a worksheet of an Excel file, reading the rows
 * in a background thread and committing them to the database.
 */
public class ImportFullProductDetails {

  // --------------------------------------------------------------------------

  private JTextField filename         		= new JTextField(30);
  private JButton    getFilename      		= new JButton(Images.moreIcon);
  private JButton    viewFile					      = new JButton(Images.openIcon);
  private JComboBox<String>  applicableWorksheet = new JComboBox<String>();
  private LightNumberField firstRow        = new LightNumberField(5);
  private LightNumberField lastRow        = new LightNumberField(5);
  private TextArea   importLog             = new TextArea(10,65);
  private int        numberOfRecords       = 0;
  private int        recordCount           = 0;
  private int        productsImported      = 0;
  private int        commitCount           = 0;
  private int        commitRate            = 100;

  private EscapeDialog dialog;
  private JProgressBar progressBar;
  private JLabel       progressLabel;
  private JButton      start = new JButton("Start");
  private JButton      cancel = new JButton("Cancel");
  private ImportDataThread importDataThread = null;
  
  /**
   * The dialog used to execute the import
   * 
   */
  private void createDialog() {
    dialog = new EscapeDialog (Params.frame,
                               "Import Product Details",
                               true);
    
    dialog.addWindowListener(new WindowAdapter() {
      public void windowOpened (WindowEvent e) {
      }  
      
      public void windowClosing(WindowEvent e) {
        // The window listener only asks the thread to stop. The thread ends after it finishes the
        // row it is on, so closing the dialog does not interrupt an import halfway through a row.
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
        if (!filename.getText().equals("")) {
          try {
            File dataFile = new File(filename.getText().trim());
            Desktop.open(dataFile);
          }
          catch (Exception ex) {
            JOptionPane.showMessageDialog(Params.frame,
                                          ex.getMessage(),
                                          "Error",
                                          JOptionPane.ERROR_MESSAGE);
          }
        }
      }
    });
    
    applicableWorksheet.setEditable(false);
    applicableWorksheet.setPreferredSize(new Dimension(150, 22));
    applicableWorksheet.setBackground(Color.white);
    applicableWorksheet.setFont(applicableWorksheet.getFont().deriveFont(Font.PLAIN));

    // The default first data row is 4, which skips the heading rows expected at the top of the
    // sheet.
    firstRow.setNumber(4);
    
    progressBar = new JProgressBar(0, 0, 100);
    progressBar.setPreferredSize(new Dimension(650,25));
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
        try {
          start.setEnabled(false);
          cancel.setEnabled(true);
          // When the file checks fail, startExport turns the buttons back on and shows its own
          // message, so this catch only deals with errors that are thrown.
          startExport();
        }
        catch (Exception ex) {
          start.setEnabled(true);
          cancel.setEnabled(false);
          JOptionPane.showMessageDialog(dialog,
                                        ex.getMessage(),
                                        "Error",
                                        JOptionPane.ERROR_MESSAGE);
        }
      }
    });

    cancel.setMnemonic('S');
    cancel.setEnabled(false);

    cancel.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        // importDataThread is only set once Start has passed checkMand. Until then this button
        // stays disabled, so the null field is never reached from here.
        importDataThread.cancel();
      }
    });
    
    JPanel filenamePanel = new JPanel();
    filenamePanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
    filenamePanel.add(filename);
    filenamePanel.add(new JLabel("  "));
    filenamePanel.add(getFilename);
    filenamePanel.add(new JLabel("  "));
    filenamePanel.add(viewFile);

    JPanel applicableWorksheetPanel = new JPanel();
    applicableWorksheetPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
    applicableWorksheetPanel.add(applicableWorksheet);

    JPanel dataRowPanel = new JPanel();
    dataRowPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
    dataRowPanel.add(firstRow);
    dataRowPanel.add(new JLabel("      Last data row: "));
    dataRowPanel.add(lastRow);

    JPanel labelsPanel = new JPanel();
    labelsPanel.setLayout(new GridLayout(3,0,0,8));
    labelsPanel.add(new JLabel("Filename: "));
    labelsPanel.add(new JLabel("Worksheet: "));
    labelsPanel.add(new JLabel("First data row: "));
    
    JPanel fieldsPanel = new JPanel();
    fieldsPanel.setLayout(new GridLayout(3,0,0,2));
    fieldsPanel.add(filenamePanel);
    fieldsPanel.add(applicableWorksheetPanel);
    fieldsPanel.add(dataRowPanel);
    
    JPanel filterPanel = new JPanel();
    filterPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
    filterPanel.add(labelsPanel);
    filterPanel.add(fieldsPanel);
    
    filterPanel.setBorder(new EmptyBorder(5, 5, 0, 0));

    JPanel progressPanel = new JPanel();
    progressPanel.setLayout(new FlowLayout(FlowLayout.LEFT,5,5));
    progressPanel.add(progressBar);
    
    JPanel labelPanel = new JPanel();
    labelPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
    labelPanel.add(progressLabel);
    
    JScrollPane logPane = new JScrollPane(importLog);
    logPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
    
    Box detailBox = Box.createVerticalBox();
    Box filterBox = Box.createHorizontalBox();
    Box progressBox = Box.createHorizontalBox();
    Box labelBox = Box.createHorizontalBox();

    filterBox.add(filterPanel);
    progressBox.add(progressPanel);
    labelBox.add(labelPanel);
    
    detailBox.add(filterBox);
    detailBox.add(Box.createVerticalStrut(10));
    detailBox.add(progressBox);
    detailBox.add(Box.createVerticalStrut(10));
    detailBox.add(labelBox);

    detailBox.setBorder(new EmptyBorder(5, 5, 0, 5));
    
    JPanel controlPanel = new JPanel();
    controlPanel.setLayout(new GridLayout(2,0,0,5));
    controlPanel.add(start);
    controlPanel.add(cancel);
    
    controlPanel.setBorder(new EmptyBorder(100, 0, 30, 5));
    
    JPanel detailPanel = new JPanel();
    detailPanel.setLayout(new BorderLayout());
    detailPanel.add(detailBox, BorderLayout.CENTER);
    detailPanel.add(controlPanel, BorderLayout.EAST);

    JPanel logPanel = new JPanel();
    logPanel.setLayout(new BorderLayout(0,0));
    logPanel.add(logPane, BorderLayout.CENTER);
    logPanel.setBorder(new TitledBorder("Import Log"));
    
    dialog.getContentPane().add(detailPanel, BorderLayout.NORTH);
    dialog.getContentPane().add(logPanel, BorderLayout.CENTER);
    
    dialog.pack();

		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension dialogSize = dialog.getSize();

    // A dialog taller than the screen is cut to half the screen height, but only for centring. The
    // packed size itself is not changed.
    if (dialogSize.height > screenSize.height) {
      dialogSize.height = screenSize.height / 2;
    }

    if (dialogSize.width > screenSize.width) {
      dialogSize.width = screenSize.width;
    }

    dialog.setLocation((screenSize.width - dialogSize.width) / 2,(screenSize.height - dialogSize.height) / 2);

    // The dialog is modal, so this call blocks until the dialog is closed.
    dialog.setVisible(true);
  }
  
  /**
   * Choose the name of the input file
   * 
   */
  private void chooseFilename() {

    JFileChooser fc = new JFileChooser();

    fc.setDialogTitle("Choose An Excel File");
    fc.setApproveButtonMnemonic('O');
    fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
    fc.setMultiSelectionEnabled(false);
    fc.setFileFilter(new ExcelFileFilter());

    fc.setCurrentDirectory(new File(System.getProperty("user.dir")));
    
    if (fc.showDialog(dialog,"Ok") == JFileChooser.APPROVE_OPTION) {
      filename.setText(fc.getSelectedFile().getPath());
      getWorksheets();
    }

  }

  // --------------------------------------------------------------------------

  private void getWorksheets() {
    // The list is rebuilt on every focus loss and after every file choice, so what the list offers
    // always follows the current filename.
    applicableWorksheet.removeAllItems();
    // The blank first entry stands for "first sheet" when init picks the sheet.
    applicableWorksheet.addItem("");
    Workbook workBook = null;
    String sheetName;
    try {
      File dataFile = new File(filename.getText().trim());
      workBook = WorkbookFactory.create(new FileInputStream(dataFile));
      for (int sheetIndex = 0; sheetIndex < workBook.getNumberOfSheets(); sheetIndex++) {
        sheetName = workBook.getSheetName(sheetIndex);
        applicableWorksheet.addItem(sheetName);
      }
    }
    catch (Exception ex) {
      // an unreadable file simply leaves the worksheet list empty
    }
  }
  
  // --------------------------------------------------------------------------

  private void checkMand() throws Exception {
    
    if (filename.getText().equals("")) {
      filename.requestFocus();
      throw new Exception("Please enter a filename");
    }
    
    File dataFile = new File(filename.getText().trim());
    // The file must exist and be a regular file, so a directory is rejected.
    if (!(dataFile.exists() && dataFile.isFile())) {
      filename.requestFocus();
      throw new Exception("Please enter a valid filename");
    }
   
	  if (!dataFile.canRead()) {
	    filename.requestFocus();
	    throw new Exception("The file cannot be read");
	  }
   
  }

  // --------------------------------------------------------------------------
  
  /**
   * Check the input and kick off the background thread to import the Excel file
   * 
   */
  private void startExport()  throws Exception {
    try {
      checkMand();
    }

    catch (Exception ex) {
      JOptionPane.showMessageDialog(dialog,
                                    ex.getMessage(),
                                    "HSL - Import Product Details",
                                    JOptionPane.ERROR_MESSAGE);
      
      start.setEnabled(true);
      cancel.setEnabled(false);
      
      return;
    }

    importDataThread = new ImportDataThread();
    importDataThread.start();
  }

  // --------------------------------------------------------------------------
  
  /**
   * Set the progress bar to the percentage complete.
   * 
   */
  private void setProgress() {

    // For example, 37 of 150 records gives 24.67, which rounds to 25%. The cast to double keeps
    // the integer division from truncating the result to 0.
    Double progressPct = new Double(Math.round((double)recordCount/numberOfRecords*100));
    int progress = progressPct.intValue();
    
    progressBar.setValue(progress);
    progressBar.setString(progress + "%");
    
    NumberFormat numberFormat = NumberFormat.getInstance();
    progressLabel.setText("    " + numberFormat.format(recordCount) + " records exported [out of " + numberFormat.format(numberOfRecords) + "]");
  }

  // --------------------------------------------------------------------------
  
  /**
   * Display a popup message to inform the user the import is complete
   * 
   */
  private void exportComplete() {
    JOptionPane.showMessageDialog(dialog,
                                  productsImported + " products added or updated",
                                  "Import Completed",
                                  JOptionPane.INFORMATION_MESSAGE);
  }

  // --------------------------------------------------------------------------

  /**
   * Add a message to the import log
   * 
   */
  private void addLogEntry(String text) {
    importLog.append(text + "\n");
  }

  // --------------------------------------------------------------------------

  /**
   * Display a popup message
   * 
   */
  public void threadException(String exceptionMessage, String exceptionTitle) {
    
    // The popup is posted to the event queue, because this method is called from the import
    // thread.
    EventQueue.invokeLater(new Runnable() {
      public void run() {
        JOptionPane.showMessageDialog(Params.frame,
                                      exceptionMessage,
                                      exceptionTitle,
                                      JOptionPane.ERROR_MESSAGE);

      }
    });
  }

  // --------------------------------------------------------------------------

  class ImportDataThread extends Thread {

    private Workbook      workBook = null;
    private Sheet         workSheet = null;
    private FormulaEvaluator evaluator = null;
    private boolean       keepRunning = true;
    private int           firstRowNumber;
    private int           lastRowNumber;

    public void run() {
      try {
        init();
        importData();
      }
      catch (Exception e) {
        // The Cancel button is disabled here off the event thread, and Start is never enabled
        // again afterwards, so a new import needs the dialog to be reopened.
        cancel.setEnabled(false);
        threadException(e.getMessage(),"Error");
      }
    }
    
    // ------------------------------------------------------------------------
    /**
     * Stop the import
     * 
     */
    public void cancel() {
      keepRunning = false;
    }

    // ------------------------------------------------------------------------
    
    /**
     * Open the selected Excel file and work out the range of rows to import
     * 
     */
    private void init() throws Exception {
      
      try {
        File dataFile = new File(filename.getText().trim());
        workBook = WorkbookFactory.create(new FileInputStream(dataFile));
        
        // Index 0 is the blank entry that getWorksheets always adds first. Choosing it, or having
        // no list at all, means the first sheet in the workbook is used.
        if (applicableWorksheet.getSelectedIndex() > 0) {
          // getSheet looks the sheet up by name and can return null if the file has changed since
          // the list was filled. In that case workSheet stays null.
          workSheet = workBook.getSheet((String)applicableWorksheet.getSelectedItem());
        }
        else {
          workSheet = workBook.getSheetAt(0);
        }
        
        evaluator = workBook.getCreationHelper().createFormulaEvaluator();
      }
      catch (FileNotFoundException fe) {
        threadException(fe.getMessage(),"HSL - Import Product Details");
        return;
      }
      catch (IOException ioe) {
        threadException(ioe.getMessage(),"HSL - Import Product Details");
        return;
      }
      catch (InvalidFormatException ife) {
        threadException(ife.getMessage(),"HSL - Import Product Details");
        return;
      }
      catch (Exception ex) {
        threadException(ex.getMessage(),"HSL - Import Product Details");
        return;
      }
      
      // This point is also reached after one of the catches above has returned early, so workSheet
      // may still be null here. The getNumber and getFirstRowNum calls come after the catches and
      // are not covered by them.
      if (firstRow.getNumber() == 0) {
        firstRowNumber = workSheet.getFirstRowNum(); 
       }
       else {
         // The field holds a one-based row number as the user sees it in Excel, while POI rows are
         // zero-based, so 4 becomes index 3. A value of 0 means the first row the sheet actually
         // has.
         firstRowNumber = firstRow.getNumber()-1;
       }

       if (lastRow.getNumber() == 0) {
         // getLastRowNum is the zero-based index of the last row, so adding one turns it into an
         // exclusive bound.
         lastRowNumber = workSheet.getLastRowNum() + 1;
       }
       else {
         // The last row entered is one-based and inclusive, which makes it equal to the zero-based
         // exclusive bound. For example, 10 stops the loop after index 9. A value of 0 reads
         // through the sheet's last row.
         lastRowNumber = lastRow.getNumber();
       }

       // This is the divisor setProgress uses for the percentage. If it is zero, the division
       // gives NaN, and Math.round turns that into 0.
       numberOfRecords = lastRowNumber - firstRowNumber;
    }

    // ------------------------------------------------------------------------
    /**
     * Read the product data from the worksheet, process it and update the database
     * 
     */
    private void importData() throws Exception {
      
      Row productDetails;
      
      // Rows are taken from firstRowNumber inclusive to lastRowNumber exclusive, so a typed first
      // row of 4 and last row of 10 reads zero-based rows 3 to 9, seven records. getRow can return
      // null for a row that has no cells, and that null goes straight to importProductDetails.
      for (int row = firstRowNumber; row < lastRowNumber; row++) {
        productDetails = workSheet.getRow(row);

        try {

          importProductDetails(productDetails);

        }
        catch (Exception e) {
          try {
            // The rollback discards everything since the last commit, which can be up to
            // commitRate - 1 rows. Rows already committed in earlier batches stay in the database.
            Params.db.rollback();
          }
          catch (Exception e1) {
          }
          // recordCount counts only the rows finished before this one, so recordCount +
          // firstRowNumber + 1 gives the one-based sheet row that failed. With a first row of 4
          // and two rows done, that is 2 + 3 + 1 = 6.
          threadException("Error on line " + (recordCount + firstRowNumber + 1) + " - " + e.getMessage(),
                          "HSL - Import Product Details");
          return;
        }

        // The cancel check comes after the current row has been imported, so that row is not
        // counted. It is still written by the final commit after the loop.
        if (!keepRunning) {
          break;
        }

        commitCount++;
        // The database is committed every commitRate rows (100), so a failure loses at most one
        // batch. The counter is reset after each commit.
        if (commitCount == commitRate) {
          Params.db.commit();
          commitCount = 0;
        }

        recordCount++;
        // setProgress updates Swing components directly from this background thread, once for
        // every row.
        setProgress();

        // The loop pauses for a single nanosecond after each row, which gives other threads, such
        // as the UI, a chance to run.
        sleep(0,1);
        
      }

      try {
        // This commits the last partial batch. It also runs when the import was cancelled, so a
        // cancel keeps the rows processed up to that point.
        Params.db.commit();
      }
      catch (SQLException ex) {
        try {
          Params.db.rollback();
        }
        catch (Exception e) {
        }
        threadException("Could not commit\n" + ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode(),
                        "HSL - Import Price List Data");
        return;
      }

      // The completion popup appears only for a run that was not cancelled. This call happens on
      // the import thread, not on the event queue.
      if (keepRunning) {
        exportComplete();
      }
    }
    
    // ------------------------------------------------------------------------

  }

  // --------------------------------------------------------------------------

}
