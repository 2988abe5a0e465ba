/*
 * Shows a modal Swing dialog where the user picks a file type and whether to send the file, then
 * starts a TransmitSalesOrdersToLCB object and shows its progress. Start builds a timestamped
 * export file in the transmissions directory under the working directory and passes it, the
 * customer code, the chosen type index and the transmit flag to that object with this dialog. The
 * public methods update the bar and label, report completion, abort or errors, and dispose the
 * dialog. Stop or closing the window cancels the object if one was created.
 */
package com.welrira.hsl;

import com.welrira.utils.EscapeDialog;
import com.welrira.utils.StringManager;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.Calendar;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

/**
 * The TransmitSalesOrdersToLCBDialog class defines the transmit sales orders
 * progress dialog
 */
class TransmitSalesOrdersToLCBDialog {
    /**
     * The transmit dialog box
     */
    private EscapeDialog transmitDialog;

    /**
     * The file type
     */
    private JComboBox fileType = new JComboBox (TransmitSalesOrdersToLCB.fileTypes);

    /**
     * The transmit file indicator
     */
    private JCheckBox transmitFile = new JCheckBox (" Transmit the file", true);

    /**
     * The LCB customer code
     */
    private String companyLCBCustomerCode = "HSLRR";

    /**
     * The start transmission button
     */
    private JButton startProcess;

    /**
     * The cancel transmission button
     */
    private JButton cancelProcess;

    /**
     * The progress bar - % completed
     */
    private JProgressBar progressBar;

    /**
     * The progress label - item being processed
     */
    private JLabel progressLabel;

    /**
     * The TransmitSalesOrdersToLCB object
     */
    private TransmitSalesOrdersToLCB transmitSalesOrdersToLCB = null;

/**
 * Create a TransmitSalesOrdersToLCBDialog object
 */
    TransmitSalesOrdersToLCBDialog () {
        // The dialog must be built first because init sets the progress bar that setupPanel
        // creates.
        this.createDialog ();

        this.init ();

        // The dialog is modal, so this call blocks the constructor until the dialog is disposed.
        this.transmitDialog.setVisible (true);
    }

/**
 * Create the dialog
 */
    private void createDialog () {
        // Modal and owned by the application frame, so the frame can't be used while a
        // transmission runs.
        this.transmitDialog = new EscapeDialog (Params.frame, "HSL - Transmit Sales Orders", true);

        this.transmitDialog.addWindowListener (new WindowAdapter () {
            public void windowOpened (WindowEvent e) {
            }

            // Closing the window cancels a running transmission; nothing happens if Start was
            // never accepted.
            public void windowClosing (WindowEvent e) {
                if (TransmitSalesOrdersToLCBDialog.this.transmitSalesOrdersToLCB != null) {
                    TransmitSalesOrdersToLCBDialog.this.transmitSalesOrdersToLCB.cancel ();
                }
            }

            // Disposal after completion, abort or an error also arrives here, so cancel is called
            // on the object then too.
            public void windowClosed (WindowEvent e) {
                if (TransmitSalesOrdersToLCBDialog.this.transmitSalesOrdersToLCB != null) {
                    TransmitSalesOrdersToLCBDialog.this.transmitSalesOrdersToLCB.cancel ();
                }
            }
        });

        this.transmitDialog.getContentPane ().setLayout (new FlowLayout (FlowLayout.CENTER, 0, 0) );

        this.transmitDialog.getContentPane ().add (this.setupPanel () );

        this.transmitDialog.pack ();

        // Center the dialog
        Dimension screenSize = Toolkit.getDefaultToolkit ().getScreenSize ();
        Dimension dialogSize = this.transmitDialog.getSize ();

        // Only the size used to centre is changed, not the dialog itself: with a 800-pixel screen
        // and a 900-pixel dialog, 400 is used and the top edge lands at 200.
        if (dialogSize.height > screenSize.height) dialogSize.height = screenSize.height / 2;
        if (dialogSize.width > screenSize.width) dialogSize.width = screenSize.width;

        this.transmitDialog.setLocation ( (screenSize.width - dialogSize.width) / 2,
            (screenSize.height - dialogSize.height) / 2);
    }

/**
 * Setup the panel
 * @return JPanel
 */
    private JPanel setupPanel () {
        // Index 0 of the file types is treated as no selection by startProcess.
        this.fileType.setEditable (false);
        this.fileType.setBackground (Color.white);
        this.fileType.setFont (this.fileType.getFont ().deriveFont (Font.PLAIN) );

        this.startProcess = new JButton ("Start");
        this.startProcess.setPreferredSize (new Dimension (75, 25) );
        this.startProcess.setToolTipText ("Transmit sales orders");
        this.startProcess.setMnemonic ('A');

        // Any exception from startProcess, such as a failure to create the transmitter, is shown
        // as an error box and the dialog stays open.
        this.startProcess.addActionListener (new ActionListener () {
            public void actionPerformed (ActionEvent e) {
                try {
                    TransmitSalesOrdersToLCBDialog.this.startProcess ();
                }
                catch (Exception ex) {
                    JOptionPane.showMessageDialog (Params.frame, ex.getMessage (), "HSL - Transmit Sales Orders", JOptionPane.ERROR_MESSAGE);
                }
            }
        });

        this.cancelProcess = new JButton ("Stop");
        this.cancelProcess.setPreferredSize (new Dimension (75, 25) );
        this.cancelProcess.setToolTipText ("Cancel the transmission of sales orders");
        this.cancelProcess.setMnemonic ('O');
        // Stop stays disabled until startProcess has created the transmitter, so stopProcess
        // always has an object to cancel.
        this.cancelProcess.setEnabled (false);

        this.cancelProcess.addActionListener (new ActionListener () {
            public void actionPerformed (ActionEvent e) {
                TransmitSalesOrdersToLCBDialog.this.stopProcess ();
            }
        });

        // The 0 to 100 range matches the rounded percentage that setProgress computes.
        this.progressBar = new JProgressBar (JProgressBar.HORIZONTAL, 0, 100);
        this.progressBar.setPreferredSize (new Dimension (500, 25) );
        this.progressBar.setStringPainted (true);

        this.progressLabel = new JLabel (" ");
        this.progressLabel.setFont (this.progressLabel.getFont ().deriveFont (Font.PLAIN) );
        this.progressLabel.setForeground (Color.black);

        JPanel fileTypePanel = new JPanel ();
        fileTypePanel.setLayout (new FlowLayout (FlowLayout.LEFT, 5, 0) );
        fileTypePanel.add (new JLabel ("File type: ") );
        fileTypePanel.add (this.fileType);
        fileTypePanel.add (new JLabel ("    ") );
        fileTypePanel.add (this.transmitFile);

        JPanel progressPanel = new JPanel ();
        progressPanel.setLayout (new FlowLayout (FlowLayout.LEFT, 5, 5) );
        progressPanel.add (this.progressBar);

        JPanel labelPanel = new JPanel ();
        labelPanel.setLayout (new FlowLayout (FlowLayout.LEFT, 0, 0) );
        labelPanel.add (this.progressLabel);

        // Left column holds file type, progress bar and label stacked with struts; right column
        // holds the two buttons.
        Box panelBox = Box.createHorizontalBox ();
        Box buttonBox = Box.createVerticalBox ();
        Box detailBox = Box.createVerticalBox ();
        Box fileTypeBox = Box.createHorizontalBox ();
        Box progressBox = Box.createHorizontalBox ();
        Box labelBox = Box.createHorizontalBox ();

        fileTypeBox.add (fileTypePanel);
        progressBox.add (progressPanel);
        labelBox.add (labelPanel);

        detailBox.add (Box.createVerticalStrut (10) );
        detailBox.add (fileTypeBox);
        detailBox.add (Box.createVerticalStrut (5) );
        detailBox.add (progressBox);
        detailBox.add (Box.createVerticalStrut (10) );
        detailBox.add (labelBox);

        buttonBox.add (this.startProcess);
        buttonBox.add (Box.createVerticalStrut (9) );
        buttonBox.add (this.cancelProcess);
        buttonBox.add (Box.createVerticalStrut (12) );

        panelBox.add (detailBox);
        panelBox.add (Box.createHorizontalStrut (10) );
        panelBox.add (buttonBox);

        JPanel detailPanel = new JPanel ();
        detailPanel.add (panelBox);

        return detailPanel;
    }

/**
 * Initialize the dialog
 */
    private void init () {
        this.progressBar.setValue (0);
    }

/**
 * Start the process
 */
    private void startProcess ()
                        throws Exception {
        // Rejects the placeholder entry and returns without disabling Start, so the user can
        // choose again.
        if (this.fileType.getSelectedIndex () == 0) {
            JOptionPane.showMessageDialog (Params.frame, "Please select a file type", "HSL - Transmit Sales Orders", JOptionPane.ERROR_MESSAGE);
            this.fileType.requestFocus ();
            return;
        }

        // Get the current system date and time
        File transmissionDirectory = new File (System.getProperty ("user.dir"), Params.ediTransmissionsDirectory);

        Calendar now = Params.getCurrentTime ();
        // Calendar months start at 0, hence the +1; month field 2 becomes "03" and day 5 becomes
        // "05", giving year then month then day.
        String date = now.get (Calendar.YEAR) + StringManager.padStringLeft ("" + (now.get (Calendar.MONTH) + 1), 2, '0') + StringManager.padStringLeft ("" + now.get (Calendar.DATE), 2, '0');
        // Uses the 24-hour field, so 9:07:03 in the evening gives "210703".
        String time = StringManager.padStringLeft ("" + now.get (Calendar.HOUR_OF_DAY), 2, '0') + StringManager.padStringLeft ("" + now.get (Calendar.MINUTE), 2, '0') + StringManager.padStringLeft ("" + now.get (Calendar.SECOND), 2, '0');

        String filenamePrefix = "";
        // Only the type at index 2 gets the "SO" prefix; every other type has none.
        if (this.fileType.getSelectedIndex () == 2) filenamePrefix = "SO";

        // Names the file as prefix, date, underscore, time, then the customer code as extension,
        // such as "SO" + date + "_210703.HSLRR".
        File exportFile = new File (transmissionDirectory, filenamePrefix + date + "_" + time + "." + this.companyLCBCustomerCode);

        // Start is never re-enabled; each run ends by disposing the dialog, so one dialog handles
        // one transmission.
        this.startProcess.setEnabled (false);
        this.cancelProcess.setEnabled (true);

        // The selected index is passed as it stands, so its meaning must line up with the order of
        // TransmitSalesOrdersToLCB.fileTypes.
        this.transmitSalesOrdersToLCB = new TransmitSalesOrdersToLCB (this, this.companyLCBCustomerCode, this.fileType.getSelectedIndex (), exportFile, this.transmitFile.isSelected () );
        this.transmitSalesOrdersToLCB.start ();
    }

/**
 * Stop the process
 */
    private void stopProcess () {
        this.transmitSalesOrdersToLCB.cancel ();
    }

/**
 * Set the progress label
 * @param text the text
 */
    public void setProgressLabel (String text) {
        this.progressLabel.setText (text);
    }

/**
 * Set the progress percentage
 * @param itemCount the number of current orders
 * @param numberOfItems the total number of orders
 */
    public void setProgress (Long itemCount, Long numberOfItems) {
        // The Long arguments are unboxed, so a null throws NullPointerException; 1 of 3 gives 33.3
        // rounded to 33%, and 2 of 3 gives 67%.
        Double progressPct = new Double (Math.round ( (double) itemCount / numberOfItems * 100) );
        int progress = progressPct.intValue ();
        this.progressBar.setValue (progress);
        this.progressBar.setString (progress + "%");
    }

/**
 * Process aborted
 */
    public void processAborted () {
        // The message is queued on the event thread while dispose runs at once, so the box appears
        // after the dialog has gone.
        this.transmitSalesOrdersToLCBMessage ("Process aborted", "HSL - Transmit Sales Orders");
        this.transmitDialog.dispose ();
    }

/**
 * Process completed
 */
    public void processCompleted () {
        // The checkbox stays enabled during a run, so the wording follows its state at completion,
        // not at start.
        if (this.transmitFile.isSelected () ) {
            this.transmitSalesOrdersToLCBMessage ("The sales orders have been transmitted", "HSL - Transmit Sales Orders");
        }
        else {
            this.transmitSalesOrdersToLCBMessage ("The sales orders have been extracted", "HSL - Transmit Sales Orders");
        }
        this.transmitDialog.dispose ();
    }

/**
 * The transmit sales orders to LCB exception listener
 * @param exceptionMessage String - the exception message
 * @param exceptionTitle String - the exception message box title
 */
    public void transmitSalesOrdersToLCBException (final String exceptionMessage, final String exceptionTitle) {
        // Both steps run on the event dispatch thread; the error box is modal, so the dialog is
        // disposed only after the user dismisses it.
        EventQueue.invokeLater (new Runnable () {
            public void run () {
                JOptionPane.showMessageDialog (Params.frame, exceptionMessage, exceptionTitle, JOptionPane.ERROR_MESSAGE);
                TransmitSalesOrdersToLCBDialog.this.transmitDialog.dispose ();
            }
        });
    }

/**
 * The transmit sales orders to LCB message listener
 * @param messageText String - the message text
 * @param messageTitle String - the message box title
 */
    public void transmitSalesOrdersToLCBMessage (final String messageText, final String messageTitle) {
        // Only shows the message and leaves disposal to the caller, as processAborted and
        // processCompleted do.
        EventQueue.invokeLater (new Runnable () {
            public void run () {
                JOptionPane.showMessageDialog (Params.frame, messageText, messageTitle, JOptionPane.INFORMATION_MESSAGE);
            }
        });
    }
}
