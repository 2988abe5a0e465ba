/*
 * Shows the postcodes of one region in a frame built on first use, with add and delete buttons,
 * and saves them through the embedded RegionPostCode panel. find stores the region ID, builds the
 * frame if needed, sets the title, loads the panel and shows it. Ok saves with that ID and commits
 * the shared Params.db connection, rolling back and showing the error on failure. Cancel and the
 * close box ask whether to save pending changes, and the checkModified flag stops the close
 * handlers asking again once the user has chosen to discard. The delete button is enabled only
 * when Params.deleteRecordsEnabled() returns true.
 */
package com.welrira.hsl;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.sql.SQLException;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.WindowConstants;
import javax.swing.border.EmptyBorder;

//****************************************************************************************************
//Class RegionPostcodeDetails
//****************************************************************************************************
public class RegionPostcodeDetails {

  private Object parent;
  private JFrame dialog;
  private JButton okay = new JButton("Ok");
  private JButton cancel = new JButton("Cancel");

  private RegionPostCode regionPostCodeDetails;

  /**
   * Set by find and read by save, so a save writes to the region most recently loaded.
   */
  private int regionID;
  /**
   * Kept as a field, unlike the local add button, because init enables or disables it from the
   * constructor before the frame is built.
   */
  private JButton deleteButton = new JButton(Images.deleteIcon);
  /**
   * Starts true, and the close handlers prompt only while it is true; it is set false whenever the
   * user closes without saving, so the windowClosed raised by that dispose() does not prompt a
   * second time.
   */
  private boolean checkModified = true;

// ---------------------------------------------------------------------------------------------------------------------

  public RegionPostcodeDetails(Object parent) {

    this.parent = parent;

    regionPostCodeDetails = new RegionPostCode(this, dialog);

    // init runs from the constructor, before any frame exists; createDialog waits for the first
    // find.
    init();
  }

// ---------------------------------------------------------------------------------------------------------------------

  public void find(int regionID, String salesRep) throws Exception {

    this.regionID = regionID;

    // The frame is built once and reused: dispose() does not clear this field, so later calls only
    // retitle, reload and reshow it.
    if (dialog == null) {
      createDialog();
    }

    // The region's sales rep, if it has one, is shown in the title.
    if (salesRep != null && !salesRep.equals("")) {
      dialog.setTitle("Region Postcodes - " + salesRep);
    }
    else {
      dialog.setTitle("Region Postcodes");
    }

    // The panel is loaded before setVisible, so the frame opens already showing this region's
    // postcodes.
    regionPostCodeDetails.find(this.regionID);

    dialog.setVisible(true);
  }

// ---------------------------------------------------------------------------------------------------------------------

  private void createDialog() {

    dialog = new JFrame("Region Postcodes");
    dialog.setIconImage(Images.iconImage);
    // With DO_NOTHING_ON_CLOSE the close box only fires windowClosing, and the frame closes only
    // when a handler or button calls dispose().
    dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);

    dialog.addWindowListener(new WindowAdapter() {

      public void windowOpened(WindowEvent e) {
        // Request focus on the table
        regionPostCodeDetails.requestFocus();
      }

      public void windowClosing(WindowEvent e) {

        if (checkModified) {

          if (modified()) {

            int option = JOptionPane.showConfirmDialog(dialog, "Do you want to save the changes made", "Save Changes", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);

            // Yes saves through okayAction, which disposes the frame only if save and commit
            // succeed; otherwise the frame stays open with the changes still in the panel.
            if (option == JOptionPane.YES_OPTION) {
              okayAction();
            }
            else {
              // No discards: the panel is cleared and checkModified turned off before dispose(),
              // so the windowClosed event that dispose() raises returns without prompting.
              regionPostCodeDetails.clear();
              checkModified = false;
              dialog.dispose();
            }
          }
          else {
            checkModified = false;
            dialog.dispose();
          }
        }
      }

      public void windowClosed(WindowEvent e) {

        // Runs after every dispose(). okayAction leaves checkModified true, so after Ok the
        // panel's modified() decides whether this prompt appears.
        if (checkModified) {

          if (modified()) {

            int option = JOptionPane.showConfirmDialog(dialog, "Do you want to save the changes made", "Save Changes", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);

            if (option == JOptionPane.YES_OPTION) {
              okayAction();
            }
            else {
              regionPostCodeDetails.clear();
              checkModified = false;
              dialog.dispose();
            }
          }
          else {
            checkModified = false;
             dialog.dispose();
          }
        }
      }
    });

    // Set up the okay button
    okay.setMnemonic('O');
    okay.setPreferredSize(new Dimension(80, 25));
    okay.addActionListener(new ActionListener() {

      public void actionPerformed(ActionEvent ae) {
        okayAction();
      }
    });

    // Set up the cancel button
    cancel.setMnemonic('C');
    cancel.setPreferredSize(new Dimension(80, 25));
    cancel.addActionListener(new ActionListener() {

      public void actionPerformed(ActionEvent ae) {

        // Unlike the close handlers, Cancel does not consult checkModified; it asks the panel
        // directly each time.
        if (modified()) {

          int option = JOptionPane.showConfirmDialog(dialog, "Do you want to save the changes made", "Save Changes", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);

          if (option == JOptionPane.YES_OPTION) {
            okayAction();
          }
          else {
            regionPostCodeDetails.clear();
            checkModified = false;
            dialog.dispose();
          }
        }
        else {
          checkModified = false;
          dialog.dispose();
        }
      }
    });

    JPanel okayPanel = new JPanel();
    okayPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
    okayPanel.add(okay);

    JPanel cancelPanel = new JPanel();
    cancelPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
    cancelPanel.add(cancel);

    Box buttonBox = Box.createVerticalBox();
    buttonBox.add(okayPanel);
    buttonBox.add(Box.createVerticalStrut(2));
    buttonBox.add(cancelPanel);

    JPanel buttonPanel = new JPanel();
    buttonPanel.setLayout(new BorderLayout());
    buttonPanel.add(buttonBox, BorderLayout.NORTH);

    // Set up the control panel, added this to the east of the dialog
    JPanel controlPanel = new JPanel();
    controlPanel.setLayout(new BorderLayout(5, 5));
    controlPanel.add(buttonPanel, BorderLayout.NORTH);
    controlPanel.setBorder(new EmptyBorder(5, 5, 5, 5));

    // Set up the add record button
    JButton addButton = new JButton(Images.addIcon);
    // Maximum and preferred sizes are both 22 by 22 so the icon buttons stay square in the
    // left-aligned row above the panel.
    addButton.setMaximumSize(new Dimension(22, 22));
    addButton.setPreferredSize(new Dimension(22, 22));
    addButton.setToolTipText("Add record");
    addButton.addActionListener(new ActionListener() {

      public void actionPerformed(ActionEvent e) {
        regionPostCodeDetails.add();
      }
    });

    // Set up the delete record button
    deleteButton.setMaximumSize(new Dimension(22, 22));
    deleteButton.setPreferredSize(new Dimension(22, 22));
    deleteButton.setToolTipText("Delete record");
    deleteButton.addActionListener(new ActionListener() {

      public void actionPerformed(ActionEvent e) {

        try {
          // Nothing is committed here; commit and rollback happen only in okayAction, when Ok is
          // pressed or a save is accepted on close.
          regionPostCodeDetails.delete();
        }
        catch (Exception ex) {
          JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }
      }
    });

    JPanel addDelPanel = new JPanel();
    addDelPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 3, 0));
    addDelPanel.add(addButton);
    addDelPanel.add(deleteButton);

    JPanel postcodesPanel = new JPanel();
    postcodesPanel.setLayout(new BorderLayout(0, 5));
    postcodesPanel.add(addDelPanel, BorderLayout.NORTH);
    postcodesPanel.add(regionPostCodeDetails, BorderLayout.CENTER);
    postcodesPanel.setBorder(new EmptyBorder(5, 5, 5, 5));

    dialog.getContentPane().add(postcodesPanel, BorderLayout.CENTER);
    dialog.getContentPane().add(controlPanel, BorderLayout.EAST);

    dialog.pack();

    // Get the location and dimensions of the parents frame
    Point point = Params.frame.getLocation();
    int frameHeight = Params.frame.getHeight();
    int frameWidth = Params.frame.getWidth();

    // Get the dimensions of the dialog
    int dialogHeight = dialog.getHeight();
    int dialogWidth = dialog.getWidth();

    // Calculate the relative location of the dialog
    int translateX = (frameWidth / 2) - (dialogWidth / 2);
    int translateY = (frameHeight / 2) - (dialogHeight / 2);
    point.translate(translateX, translateY);
    dialog.setLocation(point);
  }

// ---------------------------------------------------------------------------------------------------------------------

  private void init() {

    // Defaults to false, so if Params.deleteRecordsEnabled() throws, the error is shown and the
    // delete button stays disabled.
    boolean deleteRecords = false;

    try {
      deleteRecords = Params.deleteRecordsEnabled();
    }
    catch (Exception ex) {
      JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
    }

    deleteButton.setEnabled(deleteRecords);

    regionPostCodeDetails.init();
  }

// ---------------------------------------------------------------------------------------------------------------------

  private boolean modified() {

    // Reports the panel's modified() state unchanged; this is the only check the close and cancel
    // handlers make before prompting.
    boolean modifiedFlag = false;

    if (regionPostCodeDetails.modified()) {
      modifiedFlag = true;
    }
    return modifiedFlag;
  }

// ---------------------------------------------------------------------------------------------------------------------

  private void okayAction() {

    try {
      // save, commit and dispose run in this order, so the frame closes only after the commit has
      // succeeded.
      save();
      Params.db.commit();
      dialog.dispose();
    }
    catch (SQLException ex) {
      // Rollback undoes the uncommitted work on the shared connection; if the rollback itself
      // fails, that failure is ignored so the original error is still shown.
      try {Params.db.rollback();} catch (SQLException e) { }
      JOptionPane.showMessageDialog(dialog, ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode(), "Error", JOptionPane.ERROR_MESSAGE);
    }
    catch (Exception ex) {
      try {Params.db.rollback();} catch (SQLException e) { }
      JOptionPane.showMessageDialog(dialog, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
    }
  }

// ---------------------------------------------------------------------------------------------------------------------

  private void save() throws Exception {

    try {
      regionPostCodeDetails.save(regionID);
    }
    catch (SQLException ex) {
      // The SQL state and vendor error code are folded into the message, so okayAction's generic
      // error box still shows them after the SQLException type is lost.
      throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
    }
    catch (Exception ex) {
      throw ex;
    }
  }
}
