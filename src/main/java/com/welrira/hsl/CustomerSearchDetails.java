/*
 * Builds and runs a "Find Customer(s)" window, with a CustomerSearch panel in the centre and a
 * column of Ok, Cancel and Clear buttons on the right. Pressing Ok, or typing Enter in the search
 * panel, reads the panel's where clause and asks for confirmation if it is null. It then passes
 * the clause by reflection to the parent's public customerSearch(String) method and closes the
 * window. The constructor builds the panel and the frame once, and show() reloads the panel's
 * dropdowns each time before making the frame visible.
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

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

public class CustomerSearchDetails {

/**
 * Any object with a public customerSearch(String) method; it is reached only through reflection in
 * customerSearch().
 */
private Object parent;

private JFrame dialog;

private JButton okay = new JButton("Ok");

private JButton cancel = new JButton("Cancel");

private JButton clear = new JButton("Clear");

private CustomerSearch customerSearchDetails; 

public CustomerSearchDetails(Object parent) {

    // Setup the reference to the parent of the dialog.
    this.parent = parent;

  customerSearchDetails = new CustomerSearch(this, dialog);
  // Enter typed while the search panel has focus acts the same as the Ok button.
  customerSearchDetails.addKeyListener(new KeyAdapter() {
    @Override
    public void keyTyped(KeyEvent ke) {
      // Consuming Enter stops the search panel from
      // also handling the key before the search runs.
      if (ke.getKeyChar() == KeyEvent.VK_ENTER) {
        ke.consume();
        okayAction();
      }
    }
  });
  // init() runs before createDialog(), so the panel is initialised before it is added to the frame
  // and packed.
  init();
  createDialog();
}

public void show() {

  customerSearchDetails.loadDropdowns();

  dialog.setVisible(true);
}

private void createDialog() {

  dialog =
    new JFrame("Find Customer(s)");
    dialog.setIconImage(Images.iconImage);
  dialog.addWindowListener(new WindowAdapter() {
    @Override
    public void windowOpened(WindowEvent e) {
      // Focus goes to the search panel on opening so that the Enter key listener added in the
      // constructor receives keystrokes.
      customerSearchDetails.requestFocus();
    }
    @Override
    public void windowClosing(WindowEvent e) {
    }
    @Override
    public void windowClosed(WindowEvent e) {
    }
  });
  okay.setMnemonic(KeyEvent.VK_O);
  okay.setPreferredSize(new Dimension(80, 25));
  okay.addActionListener(new ActionListener() {
    @Override
    public void actionPerformed(ActionEvent ae) {
      okayAction();
    }
  });
  cancel.setMnemonic(KeyEvent.VK_C);
  cancel.setPreferredSize(new Dimension(80, 25));
  cancel.addActionListener(new ActionListener() {
    @Override
    public void actionPerformed(ActionEvent ae) {
      // Cancel closes the window without running a search.
      dialog.dispose();
    }
  });
  clear.setMnemonic(KeyEvent.VK_L);
  clear.setPreferredSize(new Dimension(80, 25));
  clear.addActionListener(new ActionListener() {
    @Override
    public void actionPerformed(ActionEvent ae) {
        customerSearchDetails.clear();
    }
  });

  // Each button sits in its own centred FlowLayout panel inside the vertical box, with a 2 pixel
  // gap after Ok and a 5 pixel gap before Clear.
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
  // NORTH keeps the buttons together at the top of the east column instead of spreading them over
  // its height.
  buttonPanel.add(buttonBox, BorderLayout.NORTH);


  JPanel controlPanel = new JPanel();
  controlPanel.setLayout(new BorderLayout(5, 5));
  controlPanel.add(buttonPanel, BorderLayout.NORTH);
  controlPanel.setBorder(new EmptyBorder(5, 5, 5, 5));

  
  dialog.getContentPane().add(customerSearchDetails, BorderLayout.CENTER);
  dialog.getContentPane().add(controlPanel, BorderLayout.EAST);

  // Center the dialog over the middle of the main frame
  dialog.pack();

  // The dialog's top left corner is the frame's corner moved by half the size difference, e.g.
  // frame at (100,50) sized 800x600 and dialog 400x300 give translateX 400-200=200, translateY
  // 300-150=150, so the dialog lands at (300,200).
  Point point = Params.frame.getLocation();
  int frameHeight = Params.frame.getHeight();
  int frameWidth = Params.frame.getWidth();
  int dialogHeight = dialog.getHeight();
  int dialogWidth = dialog.getWidth();

  int translateX = frameWidth / 2;
  translateX -= dialogWidth / 2;

  int translateY = frameHeight / 2;
  translateY -= dialogHeight / 2;
  point.translate(translateX, translateY);

  dialog.setLocation(point);
  
}

private void init() {

    customerSearchDetails.init();

}

private void okayAction() {
  try {
    // A null where clause means no criteria were entered; the search then goes ahead only if the
    // user answers Yes.
    if (customerSearchDetails.getWhereClause() == null) {
      int option =
        JOptionPane.showConfirmDialog(dialog,
                                      "No search criteria has been specified, all customer records will be found." + 
                                      "\nDo you want to continue?",
                                      "No Search Criteria",
                                      JOptionPane.YES_NO_OPTION,
                                      JOptionPane.WARNING_MESSAGE);
      if (option != JOptionPane.YES_OPTION) {
        return;
      }
    }
    // The window closes only after the search returns; any exception skips dispose() and is shown
    // in an error box while the window stays open.
    customerSearch();
    dialog.dispose();
  } catch (Exception ex) {
    JOptionPane.showMessageDialog(dialog, ex.getMessage(),
                                  "Error", JOptionPane.ERROR_MESSAGE);
  }
}

/**
 * Looks up customerSearch(String) on the parent's class with getMethod, which finds only public
 * methods, and calls it with the current where clause, which may be null.
 */
public void customerSearch() throws Exception {

  try {
    // Use reflection to call the "customerSearch" method of the parent.
      
    // Setup the the class parameter types, beware of the type of the object 
    Class<?>[] parameterTypes = { String.class };
    
    // Setup the argument, note that this array should be the same length as the parameterTypes array.
    Object[] arguments = { customerSearchDetails.getWhereClause() };
    
    // Get the customerSearch method.
    java.lang.reflect.Method customerSearchMethod = parent.getClass().getMethod("customerSearch", parameterTypes);
    
    // Run the customerSearch method. 
    customerSearchMethod.invoke(parent, arguments);
  
  }
  catch (java.lang.NoSuchMethodException e) {
    throw new Exception("No customerSearch method found");
  }
  catch (java.lang.IllegalAccessException e) {
    throw new Exception("The customerSearch method could not be accessed");
  }
  catch (java.lang.reflect.InvocationTargetException e) {
    // Unwraps the exception thrown inside the parent's method so that its own message reaches the
    // error box in okayAction.
    throw (Exception) e.getCause();
  }
  
}

}
