/*
 * Builds a frame around a PorterageStockSearch criteria panel with Ok, Cancel and Clear buttons,
 * and hands the panel's where clause to the parent object by calling its public
 * porterageStockSearch(String) method through reflection. The constructor wires the panel,
 * initialises it, builds the frame and then clears the criteria, in that order. show reloads the
 * panel's dropdowns and displays the frame. Ok and a typed Enter share one path: it warns when no
 * criteria are set, forwards the search and closes the frame only on success.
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

public class PorterageStockSearchDetails {
  /**
   * Any object will do, but its runtime class must declare a public porterageStockSearch(String),
   * or each search reports an error.
   */
  private Object parent;
  private JFrame dialog;
  private JButton okay = new JButton("Ok");
  private JButton cancel = new JButton("Cancel");
  private JButton clear = new JButton("Clear");
  private PorterageStockSearch porterageStockSearchDetails;

  public PorterageStockSearchDetails(Object parent) {
    this.parent = parent;
    porterageStockSearchDetails = new PorterageStockSearch(this, dialog);
    // Enter typed in the criteria panel is consumed and handled exactly as if Ok had been pressed.
    porterageStockSearchDetails.addKeyListener(new KeyAdapter() {
        public void keyTyped(KeyEvent ke) {
          if (ke.getKeyChar() == '\n') {
            ke.consume();
            okayAction();
          }
        }
      });
    // The panel is initialised before createDialog places it in the frame, and its criteria are
    // cleared only once the frame is built, so a new instance starts empty.
    init();
    createDialog();
    porterageStockSearchDetails.clear();
  }

  /**
   * Can be called again after Ok or Cancel has disposed the frame, because the same frame and
   * panel are reused. Earlier criteria remain unless Clear is pressed, while the dropdowns are
   * reloaded on every call.
   */
  public void show() {
    porterageStockSearchDetails.loadDropdowns();
    dialog.setVisible(true);
  }

  private void createDialog() {
    dialog = new JFrame("Find Porterage Stock");
    dialog.setIconImage(Images.iconImage);
    dialog.addWindowListener(new WindowAdapter() {
        // Gives the criteria panel focus when the frame first appears, so typing and Enter go to
        // it.
        public void windowOpened(WindowEvent e) {
          porterageStockSearchDetails.requestFocus();
        }

        public void windowClosing(WindowEvent e) {

        }

        public void windowClosed(WindowEvent e) {
        }
      });
    okay.setMnemonic('O');
    okay.setPreferredSize(new Dimension(80,25));
    okay.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent ae) {
          okayAction();
        }
      });
    cancel.setMnemonic('C');
    cancel.setPreferredSize(new Dimension(80,25));
    cancel.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent ae) {
          // Closes the frame without calling the parent, so no search runs.
          dialog.dispose();
        }
      });
    clear.setMnemonic('L');
    clear.setPreferredSize(new Dimension(80,25));
    clear.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent ae) {
          porterageStockSearchDetails.clear();
        }
      });
    // OK panel
    JPanel okayPanel = new JPanel();
    okayPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
    okayPanel.add(okay);
    //CancelPanel
    JPanel cancelPanel = new JPanel();
    cancelPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
    cancelPanel.add(cancel);
    //clear panel
    JPanel clearPanel = new JPanel();
    clearPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
    clearPanel.add(clear);
    // button box
    Box buttonBox =  Box.createVerticalBox();
    buttonBox.add(okayPanel);
    buttonBox.add(Box.createVerticalStrut(2));
    buttonBox.add(cancelPanel);
    buttonBox.add(Box.createVerticalStrut(5));
    buttonBox.add(clearPanel);
    // button panel
    JPanel buttonPanel = new JPanel();
    buttonPanel.setLayout(new BorderLayout());
    buttonPanel.add(buttonBox, BorderLayout.NORTH);
    // control panel
    JPanel controlPanel = new JPanel();
    controlPanel.setLayout(new BorderLayout(5, 5));
    controlPanel.add(buttonPanel, BorderLayout.NORTH);
    controlPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
    // create dialog
    dialog.getContentPane().add(porterageStockSearchDetails,
                                BorderLayout.CENTER);
    dialog.getContentPane().add(controlPanel, BorderLayout.EAST);
    // pack sizes the frame from its contents, and the centering below relies on that to read the
    // dialog's width and height.
    dialog.pack();
    // location
    Point point = Params.frame.getLocation();
    int frameHeight = Params.frame.getHeight();
    int frameWidth = Params.frame.getWidth();
    int dialogHeight = dialog.getHeight();
    int dialogWidth = dialog.getWidth();
    int translateX = frameWidth / 2 - dialogWidth / 2;
    int translateY = frameHeight / 2 - dialogHeight / 2;
    point.translate(translateX, translateY);
    dialog.setLocation(point);
  }

  private void init() {
    porterageStockSearchDetails.init();
  }

  // ok button
  private void okayAction() {
    try {
      // A null where clause means no criteria, which would match every record, so the user must
      // answer Yes before the search goes ahead.
      if (porterageStockSearchDetails.getWhereClause() == null) {
        int option = JOptionPane.showConfirmDialog(dialog,
                                                   "No search criteria has been specified, all porterage stock records will be found." +
                                                   "\nDo you want to continue?",
                                                   "No Search Criteria",
                                                   JOptionPane.YES_NO_OPTION,
                                                   JOptionPane.WARNING_MESSAGE);
        if (option != JOptionPane.YES_OPTION) {
          return;
        }
      }
      // The frame is disposed only after the parent's search returns normally. Any failure,
      // including one thrown by the parent, is shown in an error box and the frame stays open.
      porterageStockSearch();
      dialog.dispose();
    }
    catch (Exception ex) {
      JOptionPane.showMessageDialog(dialog, ex.getMessage(), "Error",
                                    JOptionPane.ERROR_MESSAGE);
    }
  }
  // pass the search criteria to the parent's porterageStockSearch method
  public void porterageStockSearch() throws Exception {
    try {
      // getMethod finds only public methods and matches parameter types exactly, so the parent
      // must declare porterageStockSearch(String). The where clause is read again here rather than
      // reused from the check in okayAction.
      Class[] parameterTypes = new Class[] {
        String.class};
      Object[] arguments = new Object[] {
        porterageStockSearchDetails.getWhereClause()};
      Method porterageStockSearchMethod = parent.getClass().getMethod(
        "porterageStockSearch", parameterTypes);
      porterageStockSearchMethod.invoke(parent, arguments);
    }
    catch (NoSuchMethodException e) {
      throw new Exception("No porterageStockSearch method found");
    }
    catch (IllegalAccessException e) {
      throw new Exception("The porterageStockSearch method could not be accessed");
    }
    catch (InvocationTargetException e) {
      // Rethrows the parent's own exception unwrapped, so its message, not the reflection
      // wrapper's, reaches the error box.
      throw (Exception) e.getCause();
    }
  }

}
