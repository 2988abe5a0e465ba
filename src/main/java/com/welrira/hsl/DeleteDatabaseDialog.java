/*
 * Runs the "Clear Down Database" window: a warning, a progress bar with a status label, and Start
 * and Stop buttons. Start creates a DeleteDatabase worker thread with this dialog as its parent.
 * That thread calls back into the public setProgressLabel, setProgress, processAborted,
 * processCompleted and deleteDatabaseException methods by reflection, so their names and parameter
 * types must stay as they are. Stop and closing the window both call cancel() on the worker, which
 * only sets a flag checked after each table is deleted.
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

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

class DeleteDatabaseDialog {

private EscapeDialog deleteDialog;

private JButton startDelete;
private JButton cancelDelete;

private JProgressBar progressBar; 
private JLabel progressLabel;

/**
 * Null until Start is pressed; the window listeners check for null because the window can close
 * before any run.
 */
private DeleteDatabase deleteDatabase = null;

DeleteDatabaseDialog() {

    createDialog();
  init();
  
  deleteDialog.setVisible(true);

}

private void createDialog() {

  deleteDialog =
      new EscapeDialog(Params.frame, "HSL - Clear Down Database", true);
  
  deleteDialog.addWindowListener(new WindowAdapter() {
    @Override
      public void windowOpened(WindowEvent e) {
          // Focus starts on Start so that the keyboard acts on it first.
          startDelete.requestFocus();
      }
      @Override
      public void windowClosing(WindowEvent e) {
          // cancel() only sets the worker's flag, so the table being deleted still finishes before
          // the worker calls processAborted.
          if (deleteDatabase != null) {
              deleteDatabase.cancel();
          }
      }
      @Override
      public void windowClosed(WindowEvent e) {
          if (deleteDatabase != null) {
              deleteDatabase.cancel();
          }
      }
  });

  deleteDialog.getContentPane().setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
  deleteDialog.getContentPane().add(setupPanel());
  deleteDialog.pack();
  
  // Centre the dialog over the screen
  Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
  Dimension dialogSize = deleteDialog.getSize();
  // Centring example: a 1920x1080 screen and a 470x150 dialog give ((1920-470)/2, (1080-150)/2) =
  // (725,465); an oversized height is halved for this calculation only.
  if (dialogSize.height > screenSize.height) {
      dialogSize.height = screenSize.height / 2;
  }
  if (dialogSize.width > screenSize.width) {
      dialogSize.width = screenSize.width;
  }
  deleteDialog.setLocation((screenSize.width - dialogSize.width) / 2,
          (screenSize.height - dialogSize.height) / 2);

  
}
  
private JPanel setupPanel() {
    
    startDelete = new JButton("Start");
    startDelete.setPreferredSize(new Dimension(75, 25));
    startDelete.setToolTipText("Clear down the database");
    startDelete.setMnemonic(KeyEvent.VK_A);
    startDelete.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            startProcess();
        }
    });
    
    cancelDelete = new JButton("Stop");
    cancelDelete.setPreferredSize(new Dimension(75, 25));
    cancelDelete.setToolTipText("Cancel the clearing down of the database");
    cancelDelete.setMnemonic(KeyEvent.VK_O);
    // Stop stays disabled until a worker exists, so stopProcess never sees a null deleteDatabase.
    cancelDelete.setEnabled(false);
    cancelDelete.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            stopProcess();
        }
    });

    // The range 0 to 100 matches the whole percentage computed in setProgress.
    progressBar = new JProgressBar(JProgressBar.HORIZONTAL, 0, 100);
    progressBar.setPreferredSize(new Dimension(422, 25));
    progressBar.setStringPainted(true);
    
    progressLabel = new JLabel(" ");
    progressLabel.setFont(progressLabel.getFont().deriveFont(Font.PLAIN));
    progressLabel.setForeground(Color.black);

    JLabel warningLabel = new JLabel("WARNING: All data in the database will be deleted.");
    warningLabel.setFont(warningLabel.getFont().deriveFont(Font.BOLD));
    warningLabel.setForeground(Color.red);

    JPanel warningPanel = new JPanel();
    warningPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
    warningPanel.add(warningLabel);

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
    Box progressBox = Box.createHorizontalBox();
    Box labelBox = Box.createHorizontalBox();
    
    warningBox.add(warningPanel);
    progressBox.add(progressPanel);
    labelBox.add(labelPanel);
    
    detailBox.add(Box.createVerticalStrut(15));
    detailBox.add(warningBox);
    detailBox.add(Box.createVerticalStrut(5));
    detailBox.add(progressBox);
    detailBox.add(Box.createVerticalStrut(10));
    detailBox.add(labelBox);

    buttonBox.add(startDelete);
    buttonBox.add(Box.createVerticalStrut(10));
    buttonBox.add(cancelDelete);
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

private void startProcess() {

  // Nothing enables Start again, so each dialog creates at most one worker.
  startDelete.setEnabled(false);
  cancelDelete.setEnabled(true);

  deleteDatabase = new DeleteDatabase(this);
  deleteDatabase.start();
  
}    
    
private void stopProcess() {
  
  deleteDatabase.cancel();
  
}    

/**
 * Called from the worker thread through reflection, once before the deletes start and once per
 * table.
 */
public void setProgressLabel(String text) {
  
  progressLabel.setText(text);
  
}
        
/**
 * Takes Long rather than long because the worker looks this method up with Long.class types. For
 * example, after 3 of 8 tables, 3/8*100 = 37.5 rounds to 38, shown as "38%".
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

    // The message is queued with invokeLater, so it appears after dispose() has closed this
    // window.
    deleteDatabaseMessage("Process aborted", "HSL - Clear Down Database");
    deleteDialog.dispose();
    
}

public void processCompleted() {

    deleteDatabaseMessage("The database has been cleared down", "HSL - Clear Down Database");
    deleteDialog.dispose();
    
}

public void deleteDatabaseException(String exceptionMessage, String exceptionTitle) {

  // Both the error box and dispose() are queued onto the event dispatch thread, because this
  // method is called from the worker thread.
  EventQueue.invokeLater(new Runnable() {
    public void run() {
      JOptionPane.showMessageDialog(Params.frame, exceptionMessage, exceptionTitle,
                                    JOptionPane.ERROR_MESSAGE);
      deleteDialog.dispose();
    }
  });

}
/**
 * Shows an information box on the event dispatch thread, over the main frame rather than this
 * window, which may already be disposed.
 */
public void deleteDatabaseMessage(String messageText, String messageTitle) {

  EventQueue.invokeLater(new Runnable() {
    public void run() {
      JOptionPane.showMessageDialog(Params.frame, messageText, messageTitle,
                                    JOptionPane.INFORMATION_MESSAGE);
    }
  });

}

}
