/*
 * Shows a modal dialog in which the user names an XML or zip export, starts an ImportDatabase
 * worker on it and watches its progress. Start validates the file, locks the inputs and hands the
 * dialog itself to the worker, which reports back through setProgressLabel, setProgress and the
 * message methods. Stop, closing the window or disposing it asks the worker to cancel. The
 * importDatabase field is the only link between the two and stays null until Start succeeds, so
 * the window listeners check it and Stop can only be pressed after it is set. processAborted,
 * processCompleted and importDatabaseException each show a message and then dispose the dialog.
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
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTextField;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * Modal progress dialog for adding the rows of a database export (XML or zip) to the database;
 * the ImportDatabase worker calls its public methods back by name.
 */
class ImportDatabaseDialog {

private EscapeDialog importDialog;

/**
 * Defaults to HSLDatabase.xml in the working directory, so an export saved there can be imported
 * without browsing.
 */
private JTextField filename = new JTextField(new File(System.getProperty("user.dir"), "HSLDatabase.xml").getPath(), 30);
private JButton getFilename = new JButton(Images.moreIcon);

private JButton startImport;
private JButton cancelImport;

private JProgressBar progressBar; 
private JLabel progressLabel;

/**
 * Null until startProcess creates the worker; a new worker replaces it on each successful Start.
 */
private ImportDatabase importDatabase = null;

/**
 * Because the dialog is modal, setVisible(true) blocks, so the constructor returns only after the
 * dialog has been closed or disposed.
 */
ImportDatabaseDialog() {

  createDialog();
  init();
  
  // Must come after createDialog and init, since showing a modal dialog does not return until it
  // closes.
  importDialog.setVisible(true);

}

private void createDialog() {

  importDialog =
      new EscapeDialog(Params.frame, "HSL - Import Database", true);
  
  importDialog.addWindowListener(new WindowAdapter() {
    @Override
      public void windowOpened(WindowEvent e) {
          // Gives Start the initial focus so the user can begin straight away.
          startImport.requestFocus();
      }
      @Override
      public void windowClosing(WindowEvent e) {
          // The worker stops after its current row and rolls back every row it added.
          if (importDatabase != null) {
              importDatabase.cancel();
          }
      }
      @Override
      public void windowClosed(WindowEvent e) {
          // Disposing the dialog from the process methods also lands here, so the worker is asked
          // to cancel once more after it has finished or failed.
          if (importDatabase != null) {
              importDatabase.cancel();
          }
      }
  });

  importDialog.getContentPane().setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
  importDialog.getContentPane().add(setupPanel());
  importDialog.pack();
  
  // Centre the dialog over the screen
  Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
  // getSize returns a copy, so capping these values changes only the computed position and not the
  // dialog's size. Example: a 600x200 dialog on a 1920x1080 screen is placed at (660, 440).
  Dimension dialogSize = importDialog.getSize();
  if (dialogSize.height > screenSize.height) {
      dialogSize.height = screenSize.height / 2;
  }
  if (dialogSize.width > screenSize.width) {
      dialogSize.width = screenSize.width;
  }
  importDialog.setLocation((screenSize.width - dialogSize.width) / 2,
          (screenSize.height - dialogSize.height) / 2);

}
  
private JPanel setupPanel() {
    
    getFilename.setPreferredSize(new Dimension(25, 22));
    getFilename.setToolTipText("Select the file to import");
    getFilename.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            chooseFilename();
        }
    });

    startImport = new JButton("Start");
    startImport.setPreferredSize(new Dimension(75, 25));
    startImport.setToolTipText("Import the database");
    startImport.setMnemonic(KeyEvent.VK_A);
    startImport.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            startProcess();
        }
    });
    
    cancelImport = new JButton("Stop");
    cancelImport.setPreferredSize(new Dimension(75, 25));
    cancelImport.setToolTipText("Cancel the import of the database");
    cancelImport.setMnemonic(KeyEvent.VK_O);
    // Stays disabled until a worker exists, so stopProcess never sees a null importDatabase.
    cancelImport.setEnabled(false);
    cancelImport.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            stopProcess();
        }
    });

    progressBar = new JProgressBar(JProgressBar.HORIZONTAL, 0, 100);
    progressBar.setPreferredSize(new Dimension(422, 25));
    progressBar.setStringPainted(true);
    
    progressLabel = new JLabel(" ");
    progressLabel.setFont(progressLabel.getFont().deriveFont(Font.PLAIN));
    progressLabel.setForeground(Color.black);

    JLabel warningLabel = new JLabel("WARNING: Clear down the database before importing.");
    warningLabel.setFont(warningLabel.getFont().deriveFont(Font.BOLD));
    warningLabel.setForeground(Color.red);

    JPanel warningPanel = new JPanel();
    warningPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
    warningPanel.add(warningLabel);

    JPanel filenamePanel = new JPanel();
    filenamePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
    filenamePanel.add(new JLabel("Filename: "));
    filenamePanel.add(filename);
    filenamePanel.add(getFilename);

    JPanel progressPanel = new JPanel();
    progressPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 5));
    progressPanel.add(progressBar);

    JPanel labelPanel = new JPanel();
    labelPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    labelPanel.add(progressLabel);

    Box panelBox = Box.createHorizontalBox();

    Box buttonBox = Box.createVerticalBox();
    Box detailBox = Box.createVerticalBox();

    Box warningBox = Box.createHorizontalBox();
    Box filenameBox = Box.createHorizontalBox();
    Box progressBox = Box.createHorizontalBox();
    Box labelBox = Box.createHorizontalBox();
    
    warningBox.add(warningPanel);
    filenameBox.add(filenamePanel);
    progressBox.add(progressPanel);
    labelBox.add(labelPanel);
    
    detailBox.add(Box.createVerticalStrut(15));
    detailBox.add(warningBox);
    detailBox.add(Box.createVerticalStrut(10));
    detailBox.add(filenameBox);
    detailBox.add(Box.createVerticalStrut(5));
    detailBox.add(progressBox);
    detailBox.add(Box.createVerticalStrut(10));
    detailBox.add(labelBox);

    buttonBox.add(startImport);
    buttonBox.add(Box.createVerticalStrut(10));
    buttonBox.add(cancelImport);
    buttonBox.add(Box.createVerticalStrut(22));

    panelBox.add(detailBox);
    panelBox.add(Box.createHorizontalStrut(10));
    panelBox.add(buttonBox);
    
    JPanel detailPanel = new JPanel();

    detailPanel.add(panelBox);
    
    return detailPanel;
    
}

private void init() {

  // Starts the bar at 0% before the dialog is shown.
  progressBar.setValue(0);

}

private void chooseFilename() {

  JFileChooser fc = new JFileChooser();
  fc.setDialogTitle("Choose The Import File");
  fc.setApproveButtonMnemonic(KeyEvent.VK_O);
  fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
  fc.setMultiSelectionEnabled(false);
  fc.setFileFilter(new FileNameExtensionFilter("Database exports (xml, zip)", "xml", "zip"));
  // Preselects the current field text, so the chooser opens on that file and its folder.
  fc.setSelectedFile(new File(filename.getText().trim()));

  if (fc.showDialog(importDialog, "Ok") == JFileChooser.APPROVE_OPTION) {
      filename.setText(fc.getSelectedFile().getPath());
  }

}

private void startProcess() {

  File importFile = new File(filename.getText().trim());

  // Rejects a blank name, a path that is not a regular file, and a file that cannot be read. Each
  // case refocuses the field and leaves the inputs enabled.
  if (filename.getText().trim().equals("") || !importFile.isFile() || !importFile.canRead()) {
      filename.requestFocus();
      JOptionPane.showMessageDialog(Params.frame, "Please enter the name of a file that can be read",
                                    "HSL - Import Database", JOptionPane.ERROR_MESSAGE);
      return;
  }

  // Locks the file field and chooser so the file cannot change during the run. Nothing here
  // re-enables them, because every ending path disposes the dialog.
  startImport.setEnabled(false);
  cancelImport.setEnabled(true);
  filename.setEnabled(false);
  getFilename.setEnabled(false);

  // The dialog passes itself as parent, so its public method names and signatures must match those
  // looked up by reflection in ImportDatabase.
  importDatabase = new ImportDatabase(this, importFile);
  importDatabase.start();
  
}    
    
private void stopProcess() {
  
  // Only reachable through the Stop button, which is enabled only after importDatabase has been
  // assigned.
  importDatabase.cancel();
  
}    

public void setProgressLabel(String text) {
  
  progressLabel.setText(text);
  
}
        
/**
 * Parameters are boxed Longs as part of the signature the worker looks up. Example: 37 of 120
 * items gives 30.83, which rounds to 31 and shows as "31%".
 */
public void setProgress(Long itemCountParam, Long numberOfItemsParam) {

  long itemCount = itemCountParam;
  long numberOfItems = numberOfItemsParam;
  
  Double progressPct = new Double(Math.round((Double.valueOf(itemCount) / Double.valueOf(numberOfItems)) * 100));
  int progress = progressPct.intValue();
  
  progressBar.setValue (progress);
  progressBar.setString(progress + "%");
  
}

public void processAborted() {

    // The message is queued on the event thread while the dialog is disposed straight away, and
    // that disposal fires the windowClosed handler.
    importDatabaseMessage("Process aborted, nothing has been imported", "HSL - Import Database");
    importDialog.dispose();
    
}

public void processCompleted() {

    importDatabaseMessage("The database has been imported", "HSL - Import Database");
    importDialog.dispose();
    
}

public void importDatabaseException(String exceptionMessage, String exceptionTitle) {

  // showMessageDialog blocks until dismissed, so the dialog is disposed only after the user closes
  // the error.
  EventQueue.invokeLater(new Runnable() {
    public void run() {
      JOptionPane.showMessageDialog(Params.frame, exceptionMessage, exceptionTitle,
                                    JOptionPane.ERROR_MESSAGE);
      importDialog.dispose();
    }
  });

}

public void importDatabaseMessage(String messageText, String messageTitle) {

  // Only shows the information message and leaves the dialog open; the callers decide whether to
  // dispose it.
  EventQueue.invokeLater(new Runnable() {
    public void run() {
      JOptionPane.showMessageDialog(Params.frame, messageText, messageTitle,
                                    JOptionPane.INFORMATION_MESSAGE);
    }
  });

}

}
