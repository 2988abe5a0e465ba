/*
 * Shows a window in which the user enters supplier search criteria and hands the resulting where
 * clause to the parent object. The constructor builds the SupplierSearch panel, wires Enter in
 * that panel to the Ok action, initialises the panel, builds and centres the frame once, and then
 * clears the criteria. show() reloads the dropdowns before each display. Ok asks for confirmation
 * when no criteria are set, calls the parent's public supplierSearch(String) by reflection and
 * then disposes the frame. Cancel disposes the frame, Clear resets the criteria, and any failure
 * in the search is shown in an error box while the window stays open.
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

public class SupplierSearchDetails
{
   /********
    * Data *
    ********/
   private Object parent;                     // Parent object
   private JFrame dialog;                     // Supplier search dialog
   private JButton okay = new JButton("Ok"); // Okay button
   private JButton cancel = new JButton("Cancel"); // Cancel button
   private JButton clear = new JButton("Clear"); // Clear button
   /**
    * Criteria panel: it builds the where clause, supplies the dropdown data and is the frame's
    * centre component.
    */
   private SupplierSearch supplierSearchDetails;

   /*************
    * Construct *
    *************/
   public SupplierSearchDetails(Object parent)
   {
      this.parent = parent;

      // Create supplier search details
      supplierSearchDetails = new SupplierSearch(this, dialog);
      // Typing Enter where the panel receives key events runs the same path as the Ok button; the
      // event is consumed first so the keystroke goes no further.
      supplierSearchDetails.addKeyListener(new KeyAdapter()
      {
         public void keyTyped(KeyEvent ke)
         {
            if (ke.getKeyChar() == '\n')
            {
               ke.consume();
               okayAction();
            }
         }
      });

      // Initialise this object
      init();

      // Create supplier search properties dialog
      createDialog();
      // Clearing after the frame is built means the first show() starts with empty criteria; the
      // Clear button does the same later.
      supplierSearchDetails.clear();
   }

   /*************************
    * Show dialog - show it *
    *************************/
   public void show()
   {
      // Dropdowns are reloaded on every show, so reopening the same instance picks up data changed
      // since the frame was built.
      supplierSearchDetails.loadDropdowns();
      dialog.setVisible(true);
   }

   /*****************************************************
    * Create dialog - create the supplier search dialog *
    *****************************************************/
   private void createDialog()
   {
      // Create and define dialog
      dialog = new JFrame("Find Supplier(s)");
      dialog.setIconImage(Images.iconImage);
      dialog.addWindowListener(new WindowAdapter()
      {
         // Focus goes to the criteria panel when the frame first opens, so Enter typed there
         // reaches the key listener set in the constructor.
         public void windowOpened(WindowEvent e) {supplierSearchDetails.requestFocus();}
         // No close handling is added here; the JFrame default close operation, which hides the
         // frame, still applies.
         public void windowClosing (WindowEvent e) {} // Do nothing on default close
         public void windowClosed (WindowEvent e) {}
      });

      // Define okay button
      okay.setMnemonic('O');
      okay.setPreferredSize(new Dimension(80, 25));
      okay.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent ae) {okayAction();}
      });

      // Define cancel button
      cancel.setMnemonic('C');
      cancel.setPreferredSize(new Dimension(80, 25));
      cancel.addActionListener(new ActionListener()
      {
         // The frame is disposed rather than dropped, so a later show() on this object can display
         // it again.
         public void actionPerformed(ActionEvent ae) {dialog.dispose();}
      });

      // Define clear button
      clear.setMnemonic('L');
      clear.setPreferredSize(new Dimension(80, 25));
      clear.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent ae) {supplierSearchDetails.clear();}
      });

      // Okay button panel
      JPanel okayPanel = new JPanel();
      okayPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
      okayPanel.add(okay);

      // Cancel button panel
      JPanel cancelPanel = new JPanel();
      cancelPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
      cancelPanel.add(cancel);

      // Clear button panel
      JPanel clearPanel = new JPanel();
      clearPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
      clearPanel.add(clear);

      // Add spacing around buttons
      Box buttonBox = Box.createVerticalBox();
      buttonBox.add(okayPanel);
      buttonBox.add(Box.createVerticalStrut(2));
      buttonBox.add(cancelPanel);
      buttonBox.add(Box.createVerticalStrut(5));
      buttonBox.add(clearPanel);

      // Button panel
      JPanel buttonPanel = new JPanel();
      buttonPanel.setLayout(new BorderLayout());
      // Placing the box in the North of a BorderLayout keeps the buttons at their preferred height
      // at the top instead of stretching them to the frame height.
      buttonPanel.add(buttonBox, "North");

      // Control panel
      JPanel controlPanel = new JPanel();
      controlPanel.setLayout(new BorderLayout(5, 5));
      controlPanel.add(buttonPanel, "North");
      controlPanel.setBorder(new EmptyBorder(5, 5, 5, 5));

      // Add panels to dialog and size it
      dialog.getContentPane().add(supplierSearchDetails, "Center");
      dialog.getContentPane().add(controlPanel, "East");
      // pack sizes the frame from the panel and the button column, and the centring below depends
      // on that size.
      dialog.pack();

      // Position dialog centrally
      Point point = Params.frame.getLocation();
      int frameHeight = Params.frame.getHeight();
      int frameWidth = Params.frame.getWidth();
      int dialogHeight = dialog.getHeight();
      int dialogWidth = dialog.getWidth();
      // The main frame's top-left is shifted by half the size difference: an 800x600 main frame at
      // (100,50) and a 400x300 dialog give a shift of (200,150) and a location of (300,200). A
      // dialog larger than the frame gets a negative shift.
      int translateX = (frameWidth / 2) - (dialogWidth / 2);
      int translateY = (frameHeight / 2) - (dialogHeight / 2);
      point.translate(translateX, translateY);
      dialog.setLocation(point);
   }

   /****************************
    * Initialise this instance *
    ****************************/
   private void init()
   {
      supplierSearchDetails.init();
   }

   /***************************************
    * Okay action - run search and dispose *
    ***************************************/
   private void okayAction()
   {
      try
      {
         // A null where clause means no criteria were entered, so the search would match every
         // supplier.
         if (supplierSearchDetails.getWhereClause() == null)
         {
            int option = JOptionPane.showConfirmDialog(dialog,
               "No search criteria has been specified, all supplier records will be found.\nDo you want to continue?",
               "No Search Criteria", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);

            // Any answer other than Yes, including closing the confirm box, leaves the search
            // window open without searching.
            if (option != JOptionPane.YES_OPTION) return;
         }

         supplierSearch();
         // Disposal happens only after the parent's search returns without error; on failure the
         // catch below shows the message and the criteria stay for correction.
         dialog.dispose();
      }
      catch (Exception ex)
      {
         JOptionPane.showMessageDialog(dialog, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
      }
   }

   /**
    * Supplier search - search for supplier records
    */
   public void supplierSearch() throws Exception
   {
      try
      {
         // Get details to be passed to specified method of parent
         Class[] parameterTypes;
         Object[] arguments;
         parameterTypes = new Class[] {String.class};
         // The where clause is fetched again here, so a null clause reaches the parent unchanged
         // when the user has confirmed an open search.
         arguments = new Object[] {supplierSearchDetails.getWhereClause()};

         // Invoke method in calling object
         Method supplierSearchMethod = parent.getClass().getMethod("supplierSearch", parameterTypes);
         // getMethod finds only a public supplierSearch taking exactly one String on the parent's
         // runtime class or its supertypes. Lookup and access errors become plain exceptions with
         // readable messages, while an exception thrown inside the parent's method is unwrapped
         // and rethrown as is.
         supplierSearchMethod.invoke(parent, arguments);
      }
      catch (NoSuchMethodException e) {throw new Exception("No supplierSearch method found");}
      catch (IllegalAccessException e) {throw new Exception("The supplierSearch method could not be accessed");}
      catch (InvocationTargetException e) {throw (Exception)e.getCause();}
   }
}
