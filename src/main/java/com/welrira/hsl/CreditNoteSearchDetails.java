/*
 * Collects credit note search criteria in a frame and passes them to the creating object. The
 * constructor builds the CreditNoteSearch panel and the frame once, and later show calls reuse
 * that same frame. Ok, or Enter typed in the panel, reads the where clause, asks for confirmation
 * when it is null, then calls the parent's public creditNoteSearch(String) through reflection and
 * disposes the frame. Cancel only disposes the frame, and Clear resets the panel's criteria.
 */
package com.welrira.hsl;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

/**
 * Allows search criteria for a credit note to be specified.
 */

public class CreditNoteSearchDetails {
  private Object parent;
  private JFrame dialog;
  private JButton okay = new JButton("Ok");
  private JButton cancel = new JButton("Cancel");
  private JButton clear = new JButton("Clear");
  private CreditNoteSearch creditNoteSearchDetails;

  /**
   * Constructor.
   *
   * @param parent the class that created this object
   */
  public CreditNoteSearchDetails(Object parent) {
    this.parent = parent;
    creditNoteSearchDetails = new CreditNoteSearch(this, dialog);
    // Enter runs the same path as the Ok button; consuming the key first stops the panel from also
    // handling the newline.
    creditNoteSearchDetails.addKeyListener(new KeyAdapter() {
      public void keyTyped(KeyEvent ke) {
        if (ke.getKeyChar() == '\n') {
          ke.consume();
          okayAction();
        }
      }
    });
    // The panel is initialised before createDialog adds it to the frame and packs it, so pack
    // sizes the frame from the finished panel.
    init();
    createDialog();
    creditNoteSearchDetails.clear();
  }

  /**
   * Loads the dropdowns and displays the dialog.
   */
  public void show() {
    // Dropdowns are reloaded on every show, so each reuse of the same frame lists current data.
    creditNoteSearchDetails.loadDropdowns();
    dialog.setVisible(true);
  }

  /**
   * Creates the dialog.
   */
  private void createDialog() {
    // Create details dialog
    // =====================
    dialog = new JFrame("Find Credit Note(s)");
    dialog.setIconImage(Images.iconImage);
    // No default close operation is set, so JFrame's default applies and closing only hides the
    // frame; the empty close handlers add no save or cleanup step.
    dialog.addWindowListener(new WindowAdapter() {
      public void windowOpened(WindowEvent e) {
        creditNoteSearchDetails.requestFocus();
      }

      public void windowClosing(WindowEvent e) {
      }

      public void windowClosed(WindowEvent e) {
      }

    });
    okay.setMnemonic('O');
    okay.setPreferredSize(new Dimension(80, 25));
    okay.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        okayAction();
      }
    });
    cancel.setMnemonic('C');
    cancel.setPreferredSize(new Dimension(80, 25));
    cancel.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        dialog.dispose();
      }
    });
    // The mnemonic is L because C already belongs to Cancel.
    clear.setMnemonic('L');
    clear.setPreferredSize(new Dimension(80, 25));
    clear.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        creditNoteSearchDetails.clear();
      }
    });
    JPanel okayPanel = new JPanel();
    okayPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
    okayPanel.add(okay);
    JPanel cancelPanel = new JPanel();
    cancelPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
    cancelPanel.add(cancel);
    JPanel clearPanel = new JPanel();
    clearPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
    clearPanel.add(clear);
    Box buttonBox = Box.createVerticalBox();
    buttonBox.add(okayPanel);
    buttonBox.add(Box.createVerticalStrut(2));
    buttonBox.add(cancelPanel);
    buttonBox.add(Box.createVerticalStrut(5));
    buttonBox.add(clearPanel);
    JPanel buttonPanel = new JPanel();
    buttonPanel.setLayout(new BorderLayout());
    buttonPanel.add(buttonBox, BorderLayout.NORTH);
    JPanel controlPanel = new JPanel();
    controlPanel.setLayout(new BorderLayout(5, 5));
    controlPanel.add(buttonPanel, BorderLayout.NORTH);
    controlPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
    dialog.getContentPane().add(creditNoteSearchDetails, BorderLayout.CENTER);
    dialog.getContentPane().add(controlPanel, BorderLayout.EAST);
    dialog.pack();
    // Center dialog over parent frame
    Point point = Params.frame.getLocation();
    int frameHeight = Params.frame.getHeight();
    int frameWidth = Params.frame.getWidth();
    int dialogHeight = dialog.getHeight();
    int dialogWidth = dialog.getWidth();
    // Half the size difference centres the dialog on the frame; for example, a frame at (100, 50)
    // sized 800x600 and a dialog sized 400x300 give a shift of (200, 150), placing the dialog at
    // (300, 200).
    int translateX = (frameWidth / 2) - (dialogWidth / 2);
    int translateY = (frameHeight / 2) - (dialogHeight / 2);
    point.translate(translateX, translateY);
    dialog.setLocation(point);
  }

  /**
   * Initialises the panels.
   */
  private void init() {
    creditNoteSearchDetails.init();
  }

  /**
   * Get search criteria.
   */
  private void okayAction() {
    // Get search criteria
    try {
      // A null where clause means no criteria were entered, and the search would then match every
      // credit note.
      if (creditNoteSearchDetails.getWhereClause() == null) {
        // If no search criteria returned, ask
        int option = JOptionPane.showConfirmDialog(dialog, "No search criteria has been specified, all credit note records will be found.\nDo you want to continue?", "No Search Criteria", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
        if (option != JOptionPane.YES_OPTION) {
          // Any answer other than Yes, including closing the prompt, returns with the frame still
          // open so the user can add criteria.
          return;
        }
      }
      creditNoteSearch();
      dialog.dispose();
    }
    catch (Exception ex) {
      // Any failure, including one thrown by the parent's search, is shown here and the frame
      // stays open.
      JOptionPane.showMessageDialog(dialog, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
    }
  }

  /**
   * Finds the credit note(s) meeting the provided criteria.
   *
   * @exception Exception thrown by various methods
   */
  public void creditNoteSearch() throws Exception {
    try {
      // The parent must declare a public method named creditNoteSearch that takes exactly one
      // String parameter, or getMethod fails.
      Class<?>[] parameterTypes = {String.class};
      // The where clause is read again here, so it may be null when the user confirmed a search
      // with no criteria.
      Object[] arguments = {creditNoteSearchDetails.getWhereClause()};
      Method creditNoteSearchMethod = parent.getClass().getMethod("creditNoteSearch", parameterTypes);
      creditNoteSearchMethod.invoke(parent, arguments);
    }
    catch (NoSuchMethodException e) {
      throw new Exception("No creditNoteSearch method found");
    }
    catch (IllegalAccessException e) {
      throw new Exception("The creditNoteSearch method could not be accessed");
    }
    catch (InvocationTargetException e) {
      // Unwrapping passes on the exception thrown inside the parent's method, not the reflection
      // wrapper, so okayAction shows that exception's message.
      throw (Exception)e.getCause();
    }
  }

}
