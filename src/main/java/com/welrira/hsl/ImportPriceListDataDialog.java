/*
 * Collects the settings for loading price list rows from a spreadsheet file and hands them to an
 * ImportPriceListData run. The constructor builds the window, clears the progress bar and log,
 * then shows it. The user picks a file, which fills the worksheet list, and maps each field to a
 * column. Import validates these in checkMand, then creates and starts a new ImportPriceListData
 * with this dialog as its first argument. The public setters, loadCompleted and addLogEntry feed
 * stage text, progress, log lines and the final count back into the window, and both Cancel and
 * closing the window call cancel on the current run.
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
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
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
import javax.swing.ScrollPaneConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.jdesktop.jdic.desktop.Desktop;

class ImportPriceListDataDialog
{    
    /**
     * Built in createDialog; the constructor needs it to exist before setVisible is called.
     */
    private EscapeDialog importDialog;

    private JTextField              filename               = new JTextField(30);
    private JButton                 getFilename            = new JButton(Images.moreIcon);
    private JButton                 viewFile               = new JButton(Images.openIcon);
    /**
     * Filled by getWorksheets with a blank first entry followed by every sheet name of the chosen
     * workbook, in workbook order.
     */
    private JComboBox               applicableWorksheet    = new JComboBox();
    private LightNumberField        firstRow               = new LightNumberField(5);
    private LightNumberField        lastRow                = new LightNumberField(5);
    /**
     * Every column list shares ImportPriceListData.columns. Index 0 is treated as no column
     * chosen, and the selected index itself, not the text, is what the import receives.
     */
    private JComboBox               priceListCodeColumn    = new JComboBox(ImportPriceListData.columns);
    private JComboBox               currencyCodeColumn     = new JComboBox(ImportPriceListData.columns);
    private JComboBox               productCodeColumn      = new JComboBox(ImportPriceListData.columns);
    private JComboBox               startDateColumn        = new JComboBox(ImportPriceListData.columns);
    private JComboBox               endDateColumn          = new JComboBox(ImportPriceListData.columns);
    private JComboBox               casePriceColumn         = new JComboBox(ImportPriceListData.columns);
    /**
     * Read-only and word-wrapped; it is cleared by init and grows through addLogEntry.
     */
    private TextArea                importLog              = new TextArea(8, 54);
    private JButton                 startImport;
    private JButton                 cancelImport;
    private JLabel                  stageLabel;
    private JProgressBar            progressBar;
    private JLabel                  progressLabel;

    /**
     * Stays null until the first Import and is replaced by a new instance on each later one, so
     * cancel always reaches the most recent run.
     */
    private ImportPriceListData      importPriceListData         = null;

    /**
     * createDialog must run before init, because init touches the progress bar and log that
     * setupPanel configures.
     */
    ImportPriceListDataDialog()
    {            
        createDialog();

        init();

        importDialog.setVisible(true);
    }

    private void createDialog()
    {
        importDialog = new EscapeDialog(Params.frame, "HSL - Import Price List Data", true);
        importDialog.addWindowListener(new WindowAdapter()
        {
            public void windowOpened(WindowEvent e)
            {
                filename.requestFocus();
            }
            
            // Closing the window asks any import created so far to cancel, the same call the
            // Cancel button makes; before the first Import there is nothing to cancel.
            public void windowClosing(WindowEvent e) 
            {
                if (importPriceListData != null)
                    importPriceListData.cancel();
            }
        });
            
        importDialog.getContentPane().setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
        importDialog.getContentPane().add(setupPanel());
        importDialog.pack();
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        // getSize hands back a separate Dimension, so the clamped values below only steer the
        // placement and the packed size of the dialog is left as it is.
        java.awt.Dimension dialogSize = importDialog.getSize();
        // A dialog taller than the screen is centred as if it were half the screen high. Example:
        // on a 1920x1080 screen a 700x1200 dialog is treated as 700x540 and placed at (610, 270).
        if (dialogSize.height > screenSize.height)
            dialogSize.height = screenSize.height / 2;
        if (dialogSize.width > screenSize.width)
            dialogSize.width = screenSize.width;          
        importDialog.setLocation((screenSize.width - dialogSize.width) / 2, 
                                 (screenSize.height - dialogSize.height) / 2);        
    }
    
    private JPanel setupPanel()
    {
        // Leaving the filename field rereads the workbook so a typed path fills the worksheet
        // list; each time this happens any worksheet already chosen is discarded.
        filename.addFocusListener(new FocusAdapter()
        {
            public void focusLost(FocusEvent fe)
            {
                getWorksheets();
            }
        });
        getFilename.setPreferredSize(new Dimension(25, 22));
        getFilename.setToolTipText("Select a file to import");
        getFilename.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                chooseFilename();
            }
        });
        viewFile.setPreferredSize(new Dimension(25, 22));
        viewFile.setToolTipText("Open the file");
        viewFile.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // An empty field does nothing. The path is trimmed before use, and any failure to
                // open it is shown in a dialog carrying the exception's message.
                if (!filename.getText().equals(""))
                {
                    try
                    {
                        File dataFile = new File(filename.getText().trim());
                        Desktop.open(dataFile);
                    }
                    catch (Exception ex)
                    {
                        JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                    }
                }                
            }
        });
        applicableWorksheet.setEditable(false);
        applicableWorksheet.setPreferredSize(new Dimension(150, 22));
        applicableWorksheet.setBackground(Color.white);
        applicableWorksheet.setFont(applicableWorksheet.getFont().deriveFont(Font.PLAIN));
        
        startImport = new JButton("Import");
        startImport.setPreferredSize(new Dimension(75, 25));
        startImport.setToolTipText("Import the selected file");
        startImport.setMnemonic(KeyEvent.VK_I);
        startImport.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                startImport();
            }
        });

        cancelImport = new JButton("Cancel");
        cancelImport.setPreferredSize(new Dimension(75, 25));
        cancelImport.setToolTipText("Cancel the import of the selected file");
        cancelImport.setMnemonic(KeyEvent.VK_C);
        // Cancel stays disabled until startImport has created an import, which is what lets
        // stopLoad call cancel without a null check.
        cancelImport.setEnabled(false);
        cancelImport.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                stopLoad();
            }
        });
        
        stageLabel = new JLabel(" ");
        stageLabel.setFont(stageLabel.getFont().deriveFont(Font.PLAIN));
        stageLabel.setForeground(Color.black);
        // All six column lists get the same narrow fixed width, white background and plain font.
        priceListCodeColumn.setEditable(false);
        priceListCodeColumn.setPreferredSize(new Dimension(42, 22));
        priceListCodeColumn.setBackground(Color.white);
        priceListCodeColumn.setFont(priceListCodeColumn.getFont().deriveFont(Font.PLAIN));
        currencyCodeColumn.setEditable(false);
        currencyCodeColumn.setPreferredSize(new Dimension(42, 22));
        currencyCodeColumn.setBackground(Color.white);
        currencyCodeColumn.setFont(currencyCodeColumn.getFont().deriveFont(Font.PLAIN));
        productCodeColumn.setEditable(false);
        productCodeColumn.setPreferredSize(new Dimension(42, 22));
        productCodeColumn.setBackground(Color.white);
        productCodeColumn.setFont(productCodeColumn.getFont().deriveFont(Font.PLAIN));
        startDateColumn.setEditable(false);
        startDateColumn.setPreferredSize(new Dimension(42, 22));
        startDateColumn.setBackground(Color.white);
        startDateColumn.setFont(startDateColumn.getFont().deriveFont(Font.PLAIN));
        endDateColumn.setEditable(false);
        endDateColumn.setPreferredSize(new Dimension(42, 22));
        endDateColumn.setBackground(Color.white);
        endDateColumn.setFont(endDateColumn.getFont().deriveFont(Font.PLAIN));
        casePriceColumn.setEditable(false);
        casePriceColumn.setPreferredSize(new Dimension(42, 22));
        casePriceColumn.setBackground(Color.white);
        casePriceColumn.setFont(casePriceColumn.getFont().deriveFont(Font.PLAIN));
        // The bar runs from 0 to 100 so setProgress can pass its rounded percentage straight in,
        // with the percentage text drawn on the bar.
        progressBar = new JProgressBar(JProgressBar.HORIZONTAL, 0, 100);
        progressBar.setPreferredSize(new Dimension(520, 25));
        progressBar.setStringPainted(true);
        progressLabel = new JLabel(" ");
        progressLabel.setFont(progressLabel.getFont().deriveFont(Font.PLAIN));
        progressLabel.setForeground(Color.black);
        importLog.setEditable(false);
        importLog.setBackground(Params.noEditColour);
        importLog.setLineWrap(true);
        importLog.setWrapStyleWord(true);

        JScrollPane logPane = new JScrollPane(importLog);
        // The vertical scroll bar is always shown, so the log area keeps the same width whether or
        // not the text overflows.
        logPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
                        
        JPanel labelPanel1 = new JPanel();
        // The 3-row label grid pairs row for row with the 3-row fieldPanel1 built below, just as
        // the 6-row labelPanel2 pairs with fieldPanel2.
        labelPanel1.setLayout(new GridLayout(3, 0, 0, 8));
        labelPanel1.add(new JLabel("Filename: "));
        labelPanel1.add(new JLabel("Worksheet: "));
        labelPanel1.add(new JLabel("First data row: "));
        labelPanel1.setBorder(new EmptyBorder(0, 0, 0, 28));
        JPanel labelPanel2 = new JPanel();
        labelPanel2.setLayout(new GridLayout(6, 0, 0, 9));
        labelPanel2.add(new JLabel("Price list code: "));
        labelPanel2.add(new JLabel("Currency code: "));
        labelPanel2.add(new JLabel("Product code: "));
        labelPanel2.add(new JLabel("Start date: "));
        labelPanel2.add(new JLabel("End date: "));
        labelPanel2.add(new JLabel("Case price: "));
        labelPanel2.setBorder(new EmptyBorder(0, 0, 0, 20));
        
        JPanel fieldPanel1 = new JPanel();
        fieldPanel1.setLayout(new GridLayout(3, 0, 0, 2));
        JPanel filenamePanel = new JPanel();
        filenamePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        filenamePanel.add(filename);
        filenamePanel.add(new JLabel("  "));
        filenamePanel.add(getFilename);
        filenamePanel.add(new JLabel("  "));
        filenamePanel.add(viewFile);
        fieldPanel1.add(filenamePanel);
        JPanel applicableWorksheetPanel = new JPanel();
        applicableWorksheetPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        applicableWorksheetPanel.add(applicableWorksheet);
        fieldPanel1.add(applicableWorksheetPanel);
        JPanel dataRowPanel = new JPanel();
        dataRowPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        dataRowPanel.add(firstRow);
        dataRowPanel.add(new JLabel("      Last data row: "));
        dataRowPanel.add(lastRow);
        fieldPanel1.add(dataRowPanel);

        JPanel fieldPanel2 = new JPanel();
        fieldPanel2.setLayout(new GridLayout(6, 0, 0, 3));
        JPanel priceListCodeColumnPanel = new JPanel();
        priceListCodeColumnPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        priceListCodeColumnPanel.add(priceListCodeColumn);
        fieldPanel2.add(priceListCodeColumnPanel);
        JPanel currencyCodeColumnPanel = new JPanel();
        currencyCodeColumnPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        currencyCodeColumnPanel.add(currencyCodeColumn);
        fieldPanel2.add(currencyCodeColumnPanel);
        JPanel productCodeColumnPanel = new JPanel();
        productCodeColumnPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        productCodeColumnPanel.add(productCodeColumn);
        fieldPanel2.add(productCodeColumnPanel);
        JPanel startDateColumnPanel = new JPanel();
        startDateColumnPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        startDateColumnPanel.add(startDateColumn);
        fieldPanel2.add(startDateColumnPanel);
        JPanel endDateColumnPanel = new JPanel();
        endDateColumnPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        endDateColumnPanel.add(endDateColumn);
        fieldPanel2.add(endDateColumnPanel);
        JPanel casePriceColumnPanel = new JPanel();
        casePriceColumnPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        casePriceColumnPanel.add(casePriceColumn);
        fieldPanel2.add(casePriceColumnPanel);
        
        JPanel topPanel = new JPanel();
        topPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        topPanel.add(labelPanel1);
        topPanel.add(fieldPanel1);
        topPanel.setBorder(new EmptyBorder(0, 10, 5, 0));
        JPanel bottomPanel = new JPanel();
        bottomPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
        bottomPanel.add(labelPanel2);
        bottomPanel.add(fieldPanel2);
        bottomPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
        JPanel filterPanel = new JPanel();
        filterPanel.setLayout(new BorderLayout());
        filterPanel.add(topPanel, BorderLayout.NORTH);
        filterPanel.add(bottomPanel, BorderLayout.CENTER);
        filterPanel.setBorder(new EmptyBorder(5, 5, 0, 0));

        JPanel stageLabelPanel = new JPanel();
        stageLabelPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 10, 0));
        stageLabelPanel.add(stageLabel);
        JPanel progressPanel = new JPanel();
        progressPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 10, 5));
        progressPanel.add(progressBar);
        JPanel progressLabelPanel = new JPanel();
        progressLabelPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 10, 0));
        progressLabelPanel.add(progressLabel);
        
        Box detailBox = Box.createVerticalBox();
        Box filterBox = Box.createHorizontalBox();
        Box stageBox = Box.createHorizontalBox();
        Box progressBox = Box.createHorizontalBox();
        Box labelBox = Box.createHorizontalBox();
        stageBox.add(stageLabelPanel);
        filterBox.add(filterPanel);
        progressBox.add(progressPanel);
        labelBox.add(progressLabelPanel);
        detailBox.add(filterBox);
        detailBox.add(Box.createVerticalStrut(10));
        detailBox.add(stageBox);
        detailBox.add(Box.createVerticalStrut(5));
        detailBox.add(progressBox);
        detailBox.add(Box.createVerticalStrut(3));
        detailBox.add(labelBox);
        detailBox.add(Box.createVerticalStrut(7));

        JPanel buttonPanel = new JPanel();

        buttonPanel.setLayout(new GridLayout(2, 0, 0, 5));
        buttonPanel.add(startImport);
        buttonPanel.add(cancelImport);
        
        JPanel controlPanel = new JPanel();
        controlPanel.setLayout(new BorderLayout());
        controlPanel.add(buttonPanel, BorderLayout.NORTH);
        // The 210-pixel top border pushes the Import and Cancel buttons that far below the top of
        // the control panel, which sits to the right of the detail box.
        controlPanel.setBorder(new EmptyBorder(210, 0, 0, 0));

        JPanel detailPanel = new JPanel();
        detailPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        detailPanel.add(detailBox);
        detailPanel.add(controlPanel);

        JPanel logPanel = new JPanel();
        logPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        logPanel.add(logPane);
        logPanel.setBorder(new TitledBorder("Import Log"));
        
        // The detail area with its buttons is stacked above the titled log panel, and this outer
        // panel is what createDialog adds to the content pane.
        JPanel dialogPanel = new JPanel();
        dialogPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        Box dialogBox = Box.createVerticalBox();
        dialogBox.add(detailPanel);
        dialogBox.add(logPanel);
        dialogPanel.add(dialogBox);
        
        return dialogPanel;
    }

    /**
     * Runs before the first display and again before each import. Only the bar and the log are
     * reset; the stage and progress labels keep their last text until the new run changes them.
     */
    private void init()
    {
        progressBar.setValue(0);
        importLog.setText("");
    }

    /**
     * Browses from the working directory (user.dir) through ExcelFileFilter, one file at a time.
     * On approval it calls getWorksheets itself, because setting the text in code fires no focus
     * event.
     */
    private void chooseFilename()
    {
        JFileChooser fc = new JFileChooser();    
            fc.setDialogTitle("Choose An Excel File");
            fc.setApproveButtonMnemonic(KeyEvent.VK_O);
            fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
            fc.setMultiSelectionEnabled(false);
            fc.setFileFilter(new ExcelFileFilter());
            fc.setCurrentDirectory(new File(System.getProperty("user.dir")));
    
        if(fc.showDialog(importDialog, "Ok") == JFileChooser.APPROVE_OPTION)
        {
            filename.setText(fc.getSelectedFile().getPath());
            getWorksheets();
        }            
    }

    private void getWorksheets()
    {
        // The list is emptied and refilled on every call, so the blank entry is always at index 0
        // and a previous choice is dropped.
        applicableWorksheet.removeAllItems();
        applicableWorksheet.addItem("");
        try
        {
            File dataFile = new File(filename.getText().trim());
            // Any failure here, whether a missing file or one WorkbookFactory cannot parse, skips
            // the rest of the loop and falls into the catch below.
            Workbook workBook = WorkbookFactory.create(new FileInputStream(dataFile));
            for (int i = 0; i < workBook.getNumberOfSheets(); i++)
            {
                String sheetName = workBook.getSheetName(i);
                applicableWorksheet.addItem(sheetName);    
            }            
        }
        catch (Exception ex)
        {
            // An unreadable file leaves only the blank worksheet entry
        }
    }
        
    /**
     * Checks run in order and stop at the first problem; focus moves to the field at fault and the
     * thrown message becomes the error dialog text in startImport. The empty test uses the
     * untrimmed text, so a name of only spaces passes it and then fails the existence check once
     * trimmed. The worksheet and the currency column are not checked, so index 0 or a blank sheet
     * passes through.
     */
    private void checkMand() throws Exception
    {
        if (filename.getText().equals(""))
        {
            filename.requestFocus();
            throw new Exception("Please enter a filename");            
        }
        File dataFile = new File(filename.getText().trim());
        if (!dataFile.exists() || !dataFile.isFile())
        {
            filename.requestFocus();
            throw new Exception("Please enter a valid filename");
        }
        if (!dataFile.canRead())
        {
            filename.requestFocus();
            throw new Exception("The file cannot be read");
        }                
        if (priceListCodeColumn.getSelectedIndex() == 0)
        {
            priceListCodeColumn.requestFocus();
            throw new Exception("Select a price list code column");
        }
        if (productCodeColumn.getSelectedIndex() == 0)
        {
            productCodeColumn.requestFocus();
            throw new Exception("Select a product code column");
        }
        if (startDateColumn.getSelectedIndex() == 0)
        {
            startDateColumn.requestFocus();
            throw new Exception("Select a start date column");
        }
        if (endDateColumn.getSelectedIndex() == 0)
        {
            endDateColumn.requestFocus();
            throw new Exception("Select an end date column");
        }
        if (casePriceColumn.getSelectedIndex() == 0)
        {
            casePriceColumn.requestFocus();
            throw new Exception("Select a sale price column");
        }
    }
    
    /**
     * A failed check leaves every control as it was. On success the buttons swap so only Cancel is
     * live until loadCompleted swaps them back, and a fresh ImportPriceListData receives the
     * trimmed file, the selected sheet name, both row bounds and the six column indices, in that
     * order.
     */
    private void startImport()
    {
        try
        {
            checkMand();
        }
        catch (Exception ex)
        {
            JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "HSL - Import Price List Data", JOptionPane.ERROR_MESSAGE);
            return;
        }

        init();

        startImport.setEnabled(false);
        cancelImport.setEnabled(true);

        File dataFile = new File(filename.getText().trim());
        importPriceListData = new ImportPriceListData(this, 
                                                      dataFile, 
                                                      (String) applicableWorksheet.getSelectedItem(),
                                                      firstRow.getNumber(),
                                                      lastRow.getNumber(),
                                                      priceListCodeColumn.getSelectedIndex(),
                                                      currencyCodeColumn.getSelectedIndex(),
                                                      productCodeColumn.getSelectedIndex(),
                                                      startDateColumn.getSelectedIndex(), 
                                                      endDateColumn.getSelectedIndex(), 
                                                      casePriceColumn.getSelectedIndex());
        importPriceListData.start();        
    }
    
    private void stopLoad()
    {
        importPriceListData.cancel();
    }
    
    /**
     * These two setters change the labels directly, unlike the message methods below, which queue
     * their dialogs through invokeLater.
     */
    public void setStageLabel(String text)
    {
        stageLabel.setText(text);        
    }

    public void setProgressLabel(String text)
    {
        progressLabel.setText(text);        
    }

    /**
     * Turns a count and a total into a whole percentage for the bar and a formatted count line,
     * with the caller's label naming what was counted.
     */
    public void setProgress(Long recordCountParam, Long numberOfRecordsParam, String label)
    {
        long recordCount = recordCountParam.longValue();
        long numberOfRecords = numberOfRecordsParam.longValue();
        // Example: 250 of 1000 gives 0.25 * 100 = 25, shown as 25% and, with label read, as "250
        // records read [out of 1,000]" in a locale that groups thousands with commas.
        Double progressPct = new Double(Math.round(((double)recordCount/(double)numberOfRecords) * 100));
        int progress = progressPct.intValue();
        progressBar.setValue(progress);
        progressBar.setString(progress + "%");
        NumberFormat numberFormat = NumberFormat.getInstance();
        progressLabel.setText(numberFormat.format(recordCount) + " records " + label + " [out of " + numberFormat.format(numberOfRecords) + "]");
    }
    
    /**
     * Re-enables Import so another file can be loaded, then reports the count; for example 12
     * gives "12 record(s) created".
     */
    public void loadCompleted(Long recordsCreated)
    {
        startImport.setEnabled(true);
        cancelImport.setEnabled(false);

        importPriceListDataMessage(recordsCreated.longValue() + " record(s) created", "Import Price List Data");        
    }

    /**
     * The error dialog is queued on the AWT event queue rather than shown at once, so a caller
     * outside the event thread can use it and return without waiting for the user.
     */
    public void importPriceListDataException(final String exceptionMessage, final String exceptionTitle)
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
     * Same queuing as importPriceListDataException but with an information icon; loadCompleted
     * uses it for the final record count.
     */
    public void importPriceListDataMessage(final String messageText, final String messageTitle)
    {
        EventQueue.invokeLater(new Runnable()
        {
           public void run() 
           {
               JOptionPane.showMessageDialog(Params.frame, messageText, messageTitle, JOptionPane.INFORMATION_MESSAGE);
           }
        });        
    }
    
    /**
     * Text is appended exactly as given with no newline added, so callers must supply their own
     * line breaks.
     */
    public void addLogEntry(String text)
    {
        importLog.append(text);
    }
}
