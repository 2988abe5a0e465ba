/*
 * Shows a modal dialog where the user picks the export path and whether to zip it. After checking
 * that choice, it hands the export to an ExportDatabaseIreland worker set to the whole database
 * and starts it. The worker reports back through the public methods. Progress and label updates
 * change the bar and text. processAborted, processCompleted and exportDatabaseIrelandException end
 * by disposing the dialog. Closing the window or pressing Stop asks the worker to cancel. The
 * constructor does not return until the dialog has closed, because it calls setVisible(true) last.
 */
package com.welrira.hsl;

import com.welrira.utils.EscapeDialog;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTextField;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * Modal progress dialog for writing the whole database to an XML file (optionally zipped), read
 * back by ImportDatabaseDialog; the ExportDatabaseIreland worker calls its public methods back by
 * name.
 */
class ExportDatabaseDialog {

/**
 * Built in createDialog; the window listeners and the worker callbacks dispose it.
 */
private EscapeDialog exportDialog;

/**
 * Defaults to HSLDatabase.xml in the working directory; the user may type over it or pick a file
 * with the button beside it.
 */
private JTextField filename = new JTextField(new File(System.getProperty("user.dir"), "HSLDatabase.xml").getPath(), 30);
private JButton getFilename = new JButton(Images.moreIcon);
private JCheckBox compressFile = new JCheckBox("Compress the export file (zip)", false);

private JButton startExport;
private JButton cancelExport;

private JProgressBar progressBar; 
private JLabel progressLabel;

/**
 * Stays null until Start passes validation, which is why both window listeners check it before
 * cancelling.
 */
private ExportDatabaseIreland exportDatabase = null;

/**
 * The file the export ends in: the XML file, or the zip file holding it.
 */
private File exportedFile = null;

/**
 * createDialog must run before init, because init sets the progress bar that setupPanel creates.
 */
ExportDatabaseDialog() {

  createDialog();
  init();
  
  exportDialog.setVisible(true);

}

private void createDialog() {

  exportDialog =
      new EscapeDialog(Params.frame, "HSL - Export Database", true);
  
  // A close from the title bar fires windowClosing, while dispose fires only windowClosed, so
  // cancelling in both reaches the worker whichever way the dialog ends.
  exportDialog.addWindowListener(new WindowAdapter() {
    @Override
      public void windowOpened(WindowEvent e) {
          startExport.requestFocus();
      }
      @Override
      public void windowClosing(WindowEvent e) {
          if (exportDatabase != null) {
              exportDatabase.cancel();
          }
      }
      @Override
      public void windowClosed(WindowEvent e) {
          if (exportDatabase != null) {
              exportDatabase.cancel();
          }
      }
  });

  exportDialog.getContentPane().setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
  exportDialog.getContentPane().add(setupPanel());
  exportDialog.pack();
  
  // Centre the dialog over the screen
  Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
  Dimension dialogSize = exportDialog.getSize();
  // The clamped size is used only to place the window, not to resize it: a 1200-high dialog on a
  // 1080 screen counts as 540, giving y = (1080 - 540) / 2 = 270.
  if (dialogSize.height > screenSize.height) {
      dialogSize.height = screenSize.height / 2;
  }
  if (dialogSize.width > screenSize.width) {
      dialogSize.width = screenSize.width;
  }
  exportDialog.setLocation((screenSize.width - dialogSize.width) / 2,
          (screenSize.height - dialogSize.height) / 2);

}
  
private JPanel setupPanel() {
    
    getFilename.setPreferredSize(new Dimension(25, 22));
    getFilename.setToolTipText("Select the file to export to");
    getFilename.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            chooseFilename();
        }
    });

    compressFile.setFont(compressFile.getFont().deriveFont(Font.PLAIN));

    startExport = new JButton("Start");
    startExport.setPreferredSize(new Dimension(75, 25));
    startExport.setToolTipText("Export the database");
    startExport.setMnemonic(KeyEvent.VK_A);
    startExport.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            startProcess();
        }
    });
    
    cancelExport = new JButton("Stop");
    cancelExport.setPreferredSize(new Dimension(75, 25));
    cancelExport.setToolTipText("Cancel the export of the database");
    cancelExport.setMnemonic(KeyEvent.VK_O);
    // Stop starts disabled because stopProcess dereferences exportDatabase, which is only set once
    // Start succeeds.
    cancelExport.setEnabled(false);
    cancelExport.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            stopProcess();
        }
    });

    // Range 0 to 100 matches the whole percentage that setProgress computes.
    progressBar = new JProgressBar(JProgressBar.HORIZONTAL, 0, 100);
    progressBar.setPreferredSize(new Dimension(422, 25));
    progressBar.setStringPainted(true);
    
    // A single space, not an empty string, gives the label a line height, so pack leaves room for
    // later progress text.
    progressLabel = new JLabel(" ");
    progressLabel.setFont(progressLabel.getFont().deriveFont(Font.PLAIN));
    progressLabel.setForeground(Color.black);

    JPanel filenamePanel = new JPanel();
    filenamePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
    filenamePanel.add(new JLabel("Filename: "));
    filenamePanel.add(filename);
    filenamePanel.add(getFilename);

    JPanel compressPanel = new JPanel();
    compressPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
    compressPanel.add(compressFile);

    JPanel progressPanel = new JPanel();
    progressPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 5));
    progressPanel.add(progressBar);

    JPanel labelPanel = new JPanel();
    labelPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    labelPanel.add(progressLabel);

    Box panelBox = Box.createHorizontalBox();

    Box buttonBox = Box.createVerticalBox();
    Box detailBox = Box.createVerticalBox();

    Box filenameBox = Box.createHorizontalBox();
    Box compressBox = Box.createHorizontalBox();
    Box progressBox = Box.createHorizontalBox();
    Box labelBox = Box.createHorizontalBox();
    
    filenameBox.add(filenamePanel);
    compressBox.add(compressPanel);
    progressBox.add(progressPanel);
    labelBox.add(labelPanel);
    
    detailBox.add(Box.createVerticalStrut(15));
    detailBox.add(filenameBox);
    detailBox.add(Box.createVerticalStrut(5));
    detailBox.add(compressBox);
    detailBox.add(Box.createVerticalStrut(5));
    detailBox.add(progressBox);
    detailBox.add(Box.createVerticalStrut(10));
    detailBox.add(labelBox);

    buttonBox.add(startExport);
    buttonBox.add(Box.createVerticalStrut(10));
    buttonBox.add(cancelExport);
    buttonBox.add(Box.createVerticalStrut(22));

    panelBox.add(detailBox);
    panelBox.add(Box.createHorizontalStrut(10));
    panelBox.add(buttonBox);
    
    JPanel detailPanel = new JPanel();

    detailPanel.add(panelBox);
    
    return detailPanel;
    
}

private void init() {

  progressBar.setValue(0);

}

/**
 * The chooser opens on the current text and writes back only on approval. The xml filter limits
 * what is listed but adds no extension to a typed name.
 */
private void chooseFilename() {

  JFileChooser fc = new JFileChooser();
  fc.setDialogTitle("Choose The Export File");
  fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
  fc.setMultiSelectionEnabled(false);
  fc.setFileFilter(new FileNameExtensionFilter("XML files", "xml"));
  fc.setSelectedFile(new File(filename.getText().trim()));

  if (fc.showSaveDialog(exportDialog) == JFileChooser.APPROVE_OPTION) {
      filename.setText(fc.getSelectedFile().getPath());
  }

}

private void startProcess() {

  if (filename.getText().trim().equals("")) {
      filename.requestFocus();
      JOptionPane.showMessageDialog(Params.frame, "Please enter a filename", "HSL - Export Database",
                                    JOptionPane.ERROR_MESSAGE);
      return;
  }

  // Making the path absolute resolves a bare name against the working directory, so it has a
  // parent folder to check.
  File exportFile = new File(filename.getText().trim()).getAbsoluteFile();

  // A null parent means the path is a filesystem root.
  if (exportFile.getParentFile() == null || !exportFile.getParentFile().isDirectory()) {
      filename.requestFocus();
      JOptionPane.showMessageDialog(Params.frame, "The folder " + exportFile.getParent() + " does not exist",
                                    "HSL - Export Database", JOptionPane.ERROR_MESSAGE);
      return;
  }

  // With compression the XML file is written first and then packed into the zip beside it.
  exportedFile = compressFile.isSelected() ? new File(exportFile.getPath() + ".zip") : exportFile;

  // Only the file the export ends in is checked, so with compression an existing XML file of the
  // same name is not asked about. Answering No leaves every control enabled for another try.
  if (exportedFile.exists()
      && JOptionPane.showConfirmDialog(Params.frame, "The file " + exportedFile.getPath() + " exists.\nReplace it?",
                                       "HSL - Export Database", JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
      return;
  }

  // The inputs are frozen for the rest of the run; nothing re-enables them, since every way the
  // export ends disposes the dialog.
  startExport.setEnabled(false);
  cancelExport.setEnabled(true);
  filename.setEnabled(false);
  getFilename.setEnabled(false);
  compressFile.setEnabled(false);

  // The dialog passes itself as parent, so its public method names and signatures must match those
  // looked up by reflection in ExportDatabaseIreland.
  if (compressFile.isSelected()) {
      // With compression the worker gets both the XML path to write and the zip path to pack it
      // into.
      exportDatabase = new ExportDatabaseIreland(this, exportFile, exportedFile);
  }
  else {
      exportDatabase = new ExportDatabaseIreland(this, exportFile);
  }
  exportDatabase.setWholeDatabase(true);
  exportDatabase.start();
  
}    
    
/**
 * Reachable only after Start has enabled Stop, so exportDatabase is set by then.
 */
private void stopProcess() {
  
  exportDatabase.cancel();
  
}    

/**
 * Called by the worker by name, with status text for the line under the bar.
 */
public void setProgressLabel(String text) {
  
  progressLabel.setText(text);
  
}
        
/**
 * Called from the worker thread with Long arguments matching the reflective lookup; the progress
 * is that of the table being exported.
 */
public void setProgress(Long itemCountParam, Long numberOfItemsParam) {

  long itemCount = itemCountParam;
  long numberOfItems = numberOfItemsParam;
  
  // The percentage is rounded to a whole number: 37 of 120 items gives 0.3083 * 100 = 30.83, which
  // rounds to 31 and shows as "31%".
  Double progressPct = new Double(Math.round((Double.valueOf(itemCount) / Double.valueOf(numberOfItems)) * 100));
  int progress = progressPct.intValue();
  
  progressBar.setValue (progress);
  progressBar.setString(progress + "%");
  
}

/**
 * The message is queued on the event thread, so it shows after the dispose on the next line has
 * already run.
 */
public void processAborted() {

    exportDatabaseMessage("Process aborted", "HSL - Export Database");
    exportDialog.dispose();
    
}

public void processCompleted() {

    // exportedFile is the zip when compression was chosen, so the message names the file the user
    // will actually find.
    exportDatabaseMessage("The database has been exported to " + exportedFile.getPath(), "HSL - Export Database");
    exportDialog.dispose();
    
}

/**
 * The error box and the dispose both run on the event thread, so the dialog closes only after the
 * user dismisses the message.
 */
public void exportDatabaseIrelandException(String exceptionMessage, String exceptionTitle) {

  EventQueue.invokeLater(new Runnable() {
    public void run() {
      JOptionPane.showMessageDialog(Params.frame, exceptionMessage, exceptionTitle,
                                    JOptionPane.ERROR_MESSAGE);
      exportDialog.dispose();
    }
  });

}

/**
 * This only queues an information box on the event thread and does not close anything; the abort
 * and completion callbacks dispose after calling it.
 */
public void exportDatabaseMessage(String messageText, String messageTitle) {

  EventQueue.invokeLater(new Runnable() {
    public void run() {
      JOptionPane.showMessageDialog(Params.frame, messageText, messageTitle,
                                    JOptionPane.INFORMATION_MESSAGE);
    }
  });

}

}
