/*
 * Collects warehouse search criteria in a frame and hands the resulting where clause to the
 * parent's public warehouseSearch(String) method, found by reflection on the parent's runtime
 * class. The constructor builds the panel and frame once; show calls loadDropdowns on the panel
 * each time before displaying it, so one instance can be shown repeatedly. Ok and Enter share
 * okayAction, which asks for confirmation when the panel returns no where clause and keeps the
 * frame open on refusal or error.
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

public class WarehouseSearchDetails
{
   private Object parent;
   private JFrame dialog;

   private JButton okay = new JButton("Ok");
   private JButton cancel = new JButton("Cancel");
   private JButton clear = new JButton("Clear");

   private WarehouseSearch warehouseSearchDetails;

   public WarehouseSearchDetails(Object parent)
   {
      this.parent = parent;

      warehouseSearchDetails = new WarehouseSearch(this,dialog);
      // Enter typed in the panel is consumed and acts like Ok.
      warehouseSearchDetails.addKeyListener(new KeyAdapter()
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
      // init runs before createDialog, whose pack sizes the frame from the panel as it stands
      // then; clear comes last.
      init();
      createDialog();
      warehouseSearchDetails.clear();
   }

   public void show()
   {
      // Runs on every show, before the frame becomes visible.
      warehouseSearchDetails.loadDropdowns();

      dialog.setVisible(true);
   }

   private void createDialog()
   {
      dialog = new JFrame("Find Warehouse(s)");
      dialog.setIconImage(Images.iconImage);

      // No close operation is set, so the JFrame default hides the frame on close; these empty
      // handlers add nothing.
      dialog.addWindowListener(new WindowAdapter()
      {
         public void windowOpened(WindowEvent e)
         {
            warehouseSearchDetails.requestFocus();
         }

         public void windowClosing(WindowEvent e)
         {
         }

         public void windowClosed(WindowEvent e)
         {
         }
      });

      okay.setMnemonic('O');
      okay.setPreferredSize(new Dimension(80,25));
      okay.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent ae)
         {
            okayAction();
         }
      });

      cancel.setMnemonic('C');
      cancel.setPreferredSize(new Dimension(80,25));
      cancel.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent ae)
         {
            // Closes without searching; show can display the frame again.
            dialog.dispose();
         }
      });

      // L is the mnemonic because O and C are taken by Ok and Cancel.
      clear.setMnemonic('L');
      clear.setPreferredSize(new Dimension(80,25));
      clear.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent ae)
         {
            warehouseSearchDetails.clear();
         }
      });

      JPanel okayPanel = new JPanel();
      okayPanel.setLayout(new FlowLayout(FlowLayout.CENTER,0,0));
      okayPanel.add(okay);

      JPanel cancelPanel = new JPanel();
      cancelPanel.setLayout(new FlowLayout(FlowLayout.CENTER,0,0));
      cancelPanel.add(cancel);

      JPanel clearPanel = new JPanel();
      clearPanel.setLayout(new FlowLayout(FlowLayout.CENTER,0,0));
      clearPanel.add(clear);

      // The larger strut sets Clear apart from Ok and Cancel, and placing the box NORTH keeps the
      // buttons at their preferred size.
      Box buttonBox = Box.createVerticalBox();
      buttonBox.add(okayPanel);
      buttonBox.add(Box.createVerticalStrut(2));
      buttonBox.add(cancelPanel);
      buttonBox.add(Box.createVerticalStrut(5));
      buttonBox.add(clearPanel);

      JPanel buttonPanel = new JPanel();
      buttonPanel.setLayout(new BorderLayout());
      buttonPanel.add(buttonBox,BorderLayout.NORTH);

      JPanel controlPanel = new JPanel();
      controlPanel.setLayout(new BorderLayout(5,5));
      controlPanel.add(buttonPanel,BorderLayout.NORTH);
      controlPanel.setBorder(new EmptyBorder(5,5,5,5));

      dialog.getContentPane().add(warehouseSearchDetails,BorderLayout.CENTER);
      dialog.getContentPane().add(controlPanel,BorderLayout.EAST);

      dialog.pack();

      // Set the location of the dialog
      Point point = Params.frame.getLocation();
      int frameHeight = Params.frame.getHeight();
      int frameWidth = Params.frame.getWidth();
      int dialogHeight = dialog.getHeight();
      int dialogWidth = dialog.getWidth();
      // Centres over the main frame; each offset is half the size difference, so a frame 400 wider
      // than the window shifts it 200 right.
      int translateX = frameWidth / 2 - dialogWidth / 2;
      int translateY = frameHeight / 2 - dialogHeight / 2;
      point.translate(translateX,translateY);

      dialog.setLocation(point);
   }

   private void init()
   {
      warehouseSearchDetails.init();
   }

   private void okayAction()
   {
      try
      {
         // A null clause means no criteria were entered; anything but Yes, including closing the
         // prompt, returns with the frame still open.
         if (warehouseSearchDetails.getWhereClause() == null)
         {
            int option = JOptionPane.showConfirmDialog(dialog,
                                                       "No search criteria has been specified, all warehouse records will be found.\nDo you want to continue?",
                                                       "No Search Criteria",
                                                       JOptionPane.YES_NO_OPTION,
                                                       JOptionPane.WARNING_MESSAGE);
            if (option != JOptionPane.YES_OPTION)
            {
               return;
            }
         }
         // The frame is disposed only after the parent's search returns without an exception;
         // otherwise the error is shown and the frame stays open.
         warehouseSearch();
         dialog.dispose();
      }
      catch (Exception ex)
      {
         JOptionPane.showMessageDialog(dialog,ex.getMessage(),
                                       "Error",JOptionPane.ERROR_MESSAGE);
      }
   }

   public void warehouseSearch()
      throws Exception
   {
      try
      {
         Class[] parameterTypes = {String.class};
         // getWhereClause is called again here, and its value, possibly null, is passed straight
         // to the parent.
         Object[] arguments = {warehouseSearchDetails.getWhereClause()};
         Method warehouseSearchMethod = parent.getClass().getMethod("warehouseSearch",parameterTypes);
         warehouseSearchMethod.invoke(parent,arguments);
      }
      catch (NoSuchMethodException ex)
      {
         throw new Exception("No warehouseSearch method found");
      }
      catch (IllegalAccessException ex)
      {
         throw new Exception("The warehouseSearch method could not be accessed");
      }
      catch (InvocationTargetException ex)
      {
         // Rethrows the parent's own exception so okayAction shows its message.
         throw (Exception) ex.getCause();
      }
   }
}
