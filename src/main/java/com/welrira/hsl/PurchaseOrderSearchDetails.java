/*
 * Runs a search frame around a PurchaseOrderSearch panel, built once in the constructor and reused
 * by show. Ok, or Enter typed in the panel, takes the panel's where clause, asks for confirmation
 * when it is null, and passes it to the parent's purchaseOrderSearch(String) by reflection before
 * disposing. Cancel disposes and Clear resets the panel. show repeats the panel's loadDropdowns
 * each time, and setVisible makes a disposed frame displayable again.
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

public class PurchaseOrderSearchDetails
 {
   private Object parent;
   private JFrame dialog;
   private JButton okay= new JButton("Ok");
   private JButton cancel= new JButton("Cancel");
   private JButton clear= new JButton("Clear");
   private PurchaseOrderSearch purchaseOrderSearchDetails;

   public PurchaseOrderSearchDetails(Object parent)
    {
      // Order matters: the panel exists before init and createDialog use it, and clear runs last
      // so the frame opens with empty criteria.
      this.parent = parent;
            
      // Create a PurchaseOrderSearch component
      purchaseOrderSearchDetails = new PurchaseOrderSearch(this, dialog);
      // Enter typed in the panel is consumed and runs the same path as Ok.
      purchaseOrderSearchDetails.addKeyListener(new KeyAdapter()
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

      init();
      createDialog();
      purchaseOrderSearchDetails.clear();
    }

   /**
    * Each showing repeats the panel's loadDropdowns before the frame appears.
    */
   public void show()
    {
      purchaseOrderSearchDetails.loadDropdowns();
      dialog.setVisible(true);
    }

   private void createDialog()
    {
      dialog = new JFrame("Find Purchase Order(s)");
      dialog.setIconImage(Images.iconImage);
      // No default close operation is set, so closing the window uses JFrame's default of hiding
      // it; both close handlers are empty.
      dialog.addWindowListener(new WindowAdapter()
       {
         public void windowOpened(WindowEvent e)
          {
            purchaseOrderSearchDetails.requestFocus();
          }
            
         public void windowClosing(WindowEvent e)
          {
          }
            
         public void windowClosed(WindowEvent e)
          {
          }
       });
            
      okay.setMnemonic('O');
      okay.setPreferredSize(new Dimension(80, 25));
      okay.addActionListener(new ActionListener()
       {
         public void actionPerformed(ActionEvent ae)
          {
            okayAction();
          }
       });
            
      cancel.setMnemonic('C');
      cancel.setPreferredSize(new Dimension(80, 25));
      cancel.addActionListener(new ActionListener()
       {
         public void actionPerformed(ActionEvent ae)
          {
            dialog.dispose();
          }
       });

      // L because C is already Cancel's mnemonic.
      clear.setMnemonic('L');
      clear.setPreferredSize(new Dimension(80, 25));
      clear.addActionListener(new ActionListener()
       {
         public void actionPerformed(ActionEvent ae)
          {
            purchaseOrderSearchDetails.clear();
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

      // 2 pixels separate Ok from Cancel, and 5 set Clear apart from them.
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
            
      // Centers on Params.frame the same way: half the width and height difference is added to the
      // main frame's location.
      Point point = Params.frame.getLocation();
      int frameHeight = Params.frame.getHeight();
      int frameWidth = Params.frame.getWidth();
      int dialogHeight = dialog.getHeight();
      int dialogWidth = dialog.getWidth();
      int translateX = (frameWidth / 2) - (dialogWidth / 2);
      int translateY = (frameHeight / 2) - (dialogHeight / 2);
      point.translate(translateX, translateY);
      dialog.setLocation(point);
    }

   private void init()
    {
      purchaseOrderSearchDetails.init();
    }

   /**
    * A null where clause means no criteria were entered, so the user confirms a search of every
    * record; No returns with the frame still open. Any error from the parent's search is shown and
    * also leaves the frame open.
    */
   private void okayAction()
    {
      try
       {
         if (purchaseOrderSearchDetails.getWhereClause() == null)
          {
            int option = JOptionPane.showConfirmDialog(dialog, "No search criteria has been specified, all purchase order records will be found.\nDo you want to continue?", "No Search Criteria", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);

            if (option != JOptionPane.YES_OPTION)
             {
               return;
             }
          }

         purchaseOrderSearch();
         dialog.dispose();
       }
      catch (Exception ex)
       {
         JOptionPane.showMessageDialog(dialog, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
       }
    }

   /**
    * Calls the parent's public purchaseOrderSearch(String) with the panel's where clause, which
    * may be null; getWhereClause is called again here, apart from the check in okayAction.
    * Exceptions thrown by the parent are unwrapped and rethrown.
    */
   public void purchaseOrderSearch() throws Exception
    {
      try
       {
         Class[] parameterTypes = {String.class};
         Object[] arguments = {purchaseOrderSearchDetails.getWhereClause()};

         Method purchaseOrderSearchMethod = parent.getClass().getMethod("purchaseOrderSearch", parameterTypes);
         purchaseOrderSearchMethod.invoke(parent, arguments);
       }
      catch (NoSuchMethodException ex)
       {
         throw new Exception("No purchaseOrderSearch method found");
       }
      catch (IllegalAccessException ex)
       {
         throw new Exception("The purchaseOrderSearch method could not be accessed");
       }
      catch (InvocationTargetException ex)
       {
         throw (Exception)ex.getCause();
       }
    }
 }
