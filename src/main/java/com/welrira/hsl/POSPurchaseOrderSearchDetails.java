/*
 * Shows a frame of search criteria for POS purchase orders and hands the resulting where clause to
 * the parent object through reflection. The constructor builds the search panel, makes Enter run
 * the search, initialises the panel, builds the frame and clears the criteria. show() then reloads
 * the dropdowns and displays the same frame each time. Ok or Enter calls okayAction, which asks
 * for confirmation when no criteria are given, invokes the parent's purchaseOrderSearch(String)
 * and disposes the frame only when that call succeeds.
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

public class POSPurchaseOrderSearchDetails {
  /**
   * Any object, but at search time its class must have a public purchaseOrderSearch method taking
   * one String, looked up by name on every search.
   */
  private Object                     parent;
  private JFrame                         dialog;
  private JButton                    okay;
  private JButton                    cancel;
  private JButton                    clear;

  private POSPurchaseOrderSearch purchaseOrderSearchDetails;

  public POSPurchaseOrderSearchDetails(Object parent) {
    this.okay                     = new JButton("Ok");
    this.cancel                   = new JButton("Cancel");
    this.clear                    = new JButton("Clear");
    this.parent                   = parent;
    this.purchaseOrderSearchDetails = new POSPurchaseOrderSearch(this, dialog);
    // Enter typed in the search panel is consumed and runs the same search as the Ok button.
    purchaseOrderSearchDetails.addKeyListener(new KeyAdapter() {
                                        public void keyTyped(KeyEvent ke) {
                                          if (ke.getKeyChar() == '\n') {
                                            ke.consume();
                                            okayAction();
                                          }
                                        }
                                      });
    init();
    createDialog();
    purchaseOrderSearchDetails.clear();
  }

  /**
   * Criteria are cleared only in the constructor and by the Clear button, so values entered for
   * one search remain when the frame is shown again.
   */
  public void show() {
    // Dropdowns are reloaded on every show, so their choices reflect the data at that moment
    // rather than when the frame was built.
    purchaseOrderSearchDetails.loadDropdowns();
    dialog.setVisible(true);
  }

  private void createDialog() {
    dialog = new JFrame("Find POS Purchase Order(s)");
    dialog.setIconImage(Images.iconImage);

    dialog.addWindowListener(new WindowAdapter() {
                               public void windowOpened(WindowEvent e) {
                                 purchaseOrderSearchDetails.requestFocus();
                               }

                               // No close operation is set, so the JFrame default hides the frame
                               // on close and keeps its criteria for the next show().
                               public void windowClosing(WindowEvent e) {}

                               public void windowClosed(WindowEvent e) {}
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
                                 // Cancel disposes without searching; a later show() makes the
                                 // same frame visible again with its criteria intact.
                                 dialog.dispose();
                               }
                             });

    clear.setMnemonic('L');
    clear.setPreferredSize(new Dimension(80, 25));
    clear.addActionListener(new ActionListener() {
                               public void actionPerformed(ActionEvent ae) {
                                 purchaseOrderSearchDetails.clear();
                               }
                            });

    JPanel okayPanel   = new JPanel();
    okayPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
    okayPanel.add(okay);
    JPanel cancelPanel = new JPanel();
    cancelPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
    cancelPanel.add(cancel);
    JPanel clearPanel  = new JPanel();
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

    dialog.getContentPane().add(purchaseOrderSearchDetails, BorderLayout.CENTER);
    dialog.getContentPane().add(controlPanel, BorderLayout.EAST);
    dialog.pack();

    // Centres the frame on the main frame using integer halves: a main frame of 800x600 at
    // (100,50) and a frame of 400x300 give offsets 200 and 150, so it is placed at (300,200).
    Point point = Params.frame.getLocation();
    int frameHeight  = Params.frame.getHeight();
    int frameWidth = Params.frame.getWidth();
    int dialogHeight = dialog.getHeight();
    int dialogWidth  = dialog.getWidth();
    int translateX = frameWidth / 2 - dialogWidth / 2;
    int translateY = frameHeight / 2 - dialogHeight / 2;
    point.translate(translateX, translateY);
    dialog.setLocation(point);
  }

  private void init() {
    // Initialise POSPurchaseOrderSearch class
    purchaseOrderSearchDetails.init();
  }

  private void okayAction() {
    // Search POS Purchase Order records
    try {
      // A null where clause means no criteria were entered; the search over all records runs only
      // if the user answers Yes.
      if (purchaseOrderSearchDetails.getWhereClause() == null) {
        int option = JOptionPane.showConfirmDialog(dialog, "No search criteria has been specified, all POS purchase order records will be found.\nDo you want to continue?", "No Search Criteria", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
        if (option != JOptionPane.YES_OPTION) {
          return;
        }
      }
      // The frame is disposed only after the parent's search returns; any exception skips the
      // dispose, leaving the frame open with the error message shown.
      purchaseOrderSearch();
      dialog.dispose();
    }
    // Catch any errors
    catch (Exception ex) {
      JOptionPane.showMessageDialog(dialog, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
    }
  }

  public void purchaseOrderSearch()
         throws Exception {
    // Invoke the purchase order search method to inform the calling class that the search
    // criteria should be used to filter POS Purchase Order records
    try {
      // The lookup matches the parameter type exactly, and the where clause is read again here, so
      // a confirmed empty search passes null to the parent.
      Class[] parameterTypes = new Class[] {String.class};
      Object[] arguments     = new Object[] {purchaseOrderSearchDetails.getWhereClause()};
      Method purchaseOrderSearchMethod = parent.getClass().getMethod("purchaseOrderSearch", parameterTypes);
      purchaseOrderSearchMethod.invoke(parent, arguments);
    }
    catch (NoSuchMethodException e) {
      throw new Exception("No purchaseOrderSearch method found");
    }
    catch (IllegalAccessException e) {
      throw new Exception("The purchaseOrderSearch method could not be accessed");
    }
    catch (InvocationTargetException e) {
      // Exceptions thrown inside the parent's method are unwrapped, so okayAction shows the
      // parent's own message rather than a reflection wrapper.
      throw (Exception) e.getCause();
    }
  }
}
