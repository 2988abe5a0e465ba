/*
 * Collects criteria for finding warehouse stock transfers in a separate frame and passes the where
 * clause built by the TransferOrderSearch panel to the parent's public
 * transferOrderSearch(String). Construction does the setup once: the panel is created, Enter is
 * bound to the Ok action, the panel is initialised, the frame is built and centred over the main
 * frame, and the criteria are cleared. show() refreshes the dropdowns and makes the frame visible,
 * so the instance can be shown again and again. Ok warns before an unrestricted search, and the
 * frame is disposed only when the parent's search returns without error.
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

public class TransferOrderSearchDetails
{
   /********
    * Data *
    ********/
   private Object parent;                     // Parent object
   private JFrame dialog;                     // Transfer order search dialog
   private JButton okay = new JButton("Ok"); // Okay button
   private JButton cancel = new JButton("Cancel"); // Cancel button
   private JButton clear = new JButton("Clear"); // Clear button
   /**
    * Criteria panel: it supplies the where clause and the dropdown contents and fills the frame's
    * centre.
    */
   private TransferOrderSearch transferOrderSearchDetails;

   /*************
    * Construct *
    *************/
   public TransferOrderSearchDetails(Object parent)
   {
      this.parent = parent;

      // Create transfer order search details
      transferOrderSearchDetails = new TransferOrderSearch(this, dialog);
      // Enter in the panel is consumed and handled as Ok, so the keystroke goes no further.
      transferOrderSearchDetails.addKeyListener(new KeyAdapter()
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

      // Create transfer order search properties dialog
      createDialog();
      // Clearing after the frame is built means the first show() begins with empty criteria.
      transferOrderSearchDetails.clear();
   }

   /*************************
    * Show dialog - show it *
    *************************/
   public void show()
   {
      // Dropdown lists are reloaded on each show rather than only once at construction.
      transferOrderSearchDetails.loadDropdowns();
      dialog.setVisible(true);
   }

   /*******************************************
    * Create dialog - create the transfer order search dialog *
    *******************************************/
   private void createDialog()
   {
      // Create and define dialog
      dialog = new JFrame("Find Warehouse Stock Transfers");
      dialog.setIconImage(Images.iconImage);
      dialog.addWindowListener(new WindowAdapter()
      {
         // Focus is put on the panel when the frame opens, so Enter reaches the listener added in
         // the constructor.
         public void windowOpened(WindowEvent e) {transferOrderSearchDetails.requestFocus();}
         // No close handling is added; the JFrame default, which hides the frame, still applies.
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
         public void actionPerformed(ActionEvent ae) {dialog.dispose();}
      });

      // Define clear button
      clear.setMnemonic('L');
      clear.setPreferredSize(new Dimension(80, 25));
      clear.addActionListener(new ActionListener()
      {
         // Clear only resets the criteria; the frame stays open.
         public void actionPerformed(ActionEvent ae) {transferOrderSearchDetails.clear();}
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
      // The larger strut sets Clear a little apart from Ok and Cancel.
      buttonBox.add(clearPanel);

      // Button panel
      JPanel buttonPanel = new JPanel();
      buttonPanel.setLayout(new BorderLayout());
      buttonPanel.add(buttonBox, "North");

      // Control panel
      JPanel controlPanel = new JPanel();
      controlPanel.setLayout(new BorderLayout(5, 5));
      controlPanel.add(buttonPanel, "North");
      controlPanel.setBorder(new EmptyBorder(5, 5, 5, 5));

      // Add panels to dialog and size it
      dialog.getContentPane().add(transferOrderSearchDetails, "Center");
      dialog.getContentPane().add(controlPanel, "East");
      // pack must run before centring so the frame's own size is known.
      dialog.pack();

      // Position dialog centrally
      Point point = Params.frame.getLocation();
      int frameHeight = Params.frame.getHeight();
      int frameWidth = Params.frame.getWidth();
      int dialogHeight = dialog.getHeight();
      int dialogWidth = dialog.getWidth();
      // Integer halves of both sizes give the offset from the main frame's corner: a 900x600 main
      // frame and a 300x200 search frame give (300,200).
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
      transferOrderSearchDetails.init();
   }

   /***************************************
    * Okay action - run search and dispose *
    ***************************************/
   private void okayAction()
   {
      try
      {
         // A null clause means no criteria were entered, which would return every transfer, so the
         // user must confirm.
         if (transferOrderSearchDetails.getWhereClause() == null)
         {
            int option = JOptionPane.showConfirmDialog(dialog,
               "No search criteria has been specified, all warehouse stock transfer records will be found.\nDo you want to continue?",
               "No Search Criteria", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);

            // No, or closing the confirm box, returns without searching and keeps the frame open.
            if (option != JOptionPane.YES_OPTION) return;
         }

         transferOrderSearch();
         // Reached only when the parent's search completes; otherwise the catch shows the
         // exception message and the frame stays up.
         dialog.dispose();
      }
      catch (Exception ex)
      {
         JOptionPane.showMessageDialog(dialog, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
      }
   }

   /**
    * Transfer order search - search for warehouse stock transfer records
    */
   public void transferOrderSearch() throws Exception
   {
      try
      {
         // Get details to be passed to specified method of parent
         Class[] parameterTypes;
         Object[] arguments;
         parameterTypes = new Class[] {String.class};
         // The clause is requested again here and may be null after the user has confirmed an open
         // search.
         arguments = new Object[] {transferOrderSearchDetails.getWhereClause()};

         // Invoke method in calling object
         Method transferOrderSearchMethod = parent.getClass().getMethod("transferOrderSearch", parameterTypes);
         // Lookup needs a public transferOrderSearch taking exactly one String. Lookup and access
         // failures become readable messages, and an exception from inside the parent's method is
         // unwrapped and rethrown.
         transferOrderSearchMethod.invoke(parent, arguments);
      }
      catch (NoSuchMethodException e) { throw new Exception("No transferOrderSearch method found"); }
      catch (IllegalAccessException e) { throw new Exception("The transferOrderSearch method could not be accessed"); }
      catch (InvocationTargetException e) { throw (Exception)e.getCause(); }
   }
}
