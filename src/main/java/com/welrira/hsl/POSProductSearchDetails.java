/*
 * Shows a POSProductSearch form in a frame with Ok, Cancel and Clear buttons and passes the form's
 * where clause to the owning object. The form, its Enter-key handler and the frame are built once
 * in the constructor. show then only reloads the form's dropdowns and makes the frame visible
 * again. Ok or Enter runs okayAction, which warns when there are no criteria and then calls the
 * parent's productSearch(String) by reflection before disposing the frame.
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

public class POSProductSearchDetails {

   private Object           parent;
   private JFrame      dialog;
   private JButton          okay   = new JButton("Ok");
   private JButton          cancel = new JButton("Cancel");
   private JButton          clear  = new JButton("Clear");
   private POSProductSearch productSearchDetails;

   public POSProductSearchDetails(Object frame) {
      this.parent = frame;
      productSearchDetails = new POSProductSearch(this, dialog);
      productSearchDetails.addKeyListener(new KeyAdapter() {
         @Override
		public void keyTyped(KeyEvent ke) {
            // Enter typed into the form acts like Ok; consuming the event stops it being processed
            // further.
            if(ke.getKeyChar() == (char) KeyEvent.VK_ENTER) {
               ke.consume();
               okayAction();
            }
         }
      });
      // init runs before createDialog adds and packs the form, and clear then empties the fields.
      init();
      createDialog();
      productSearchDetails.clear();
   }


   /**
    * Dropdowns are reloaded on every show rather than once at construction; a frame disposed by Ok
    * or Cancel can be shown again with setVisible.
    */
   public void show() {
      productSearchDetails.loadDropdowns();
      dialog.setVisible(true);
   }


   private void createDialog() {
      // create the dialog
      dialog = new JFrame("Find POS Product(s)");
      // No close operation is set, so JFrame's default of hiding on close applies; the window
      // handlers below only set focus.
      dialog.setIconImage(Images.iconImage);

      dialog.addWindowListener(new WindowAdapter() {
         @Override
		public void windowOpened(WindowEvent e) {
            productSearchDetails.requestFocus();
         }
         @Override
		public void windowClosing(WindowEvent e) {
         }
         @Override
		public void windowClosed(WindowEvent e) {
         }
      });

      okay.setMnemonic(KeyEvent.VK_O);
      okay.setPreferredSize(new Dimension(80,25));
      okay.addActionListener(new ActionListener() {
         @Override
		public void actionPerformed(ActionEvent ae) {
            okayAction();
         }
      });

      cancel.setMnemonic(KeyEvent.VK_C);
      cancel.setPreferredSize(new Dimension(80,25));
      cancel.addActionListener(new ActionListener() {
         @Override
		public void actionPerformed(ActionEvent ae) {
            dialog.dispose();
         }
      });

      // L is used because C is already the Cancel mnemonic.
      clear.setMnemonic(KeyEvent.VK_L);
      clear.setPreferredSize(new Dimension(80,25));
      clear.addActionListener(new ActionListener() {
         @Override
		public void actionPerformed(ActionEvent ae) {
            productSearchDetails.clear();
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
      // The larger 5-pixel strut sets Clear apart from Ok and Cancel.
      buttonBox.add(Box.createVerticalStrut(5));
      buttonBox.add(clearPanel);

      JPanel buttonPanel = new JPanel();
      buttonPanel.setLayout(new BorderLayout());
      buttonPanel.add(buttonBox, BorderLayout.NORTH);

      JPanel controlPanel = new JPanel();
      controlPanel.setLayout(new BorderLayout(5, 5));
      controlPanel.add(buttonPanel, BorderLayout.NORTH);
      controlPanel.setBorder(new EmptyBorder(5, 5, 5, 5));

      // add controls to the dialog
      dialog.getContentPane().add(productSearchDetails, BorderLayout.CENTER);
      dialog.getContentPane().add(controlPanel, BorderLayout.EAST);

      dialog.pack();

      // centre the dialog on the parent frame
      Point point = Params.frame.getLocation();
      int fh = Params.frame.getHeight();
      int fw = Params.frame.getWidth();
      int dh = dialog.getHeight();
      int dw = dialog.getWidth();

      // Centres the frame on Params.frame in the same way as the product details frame, using half
      // the difference of their sizes.
      int x = (fw / 2) - (dw / 2);
      int y = (fh / 2) - (dh / 2);

      point.translate(x, y);
      dialog.setLocation(point);
   }


   private void init() {
      productSearchDetails.init();
   }


   /**
    * A null where clause means no criteria were entered. Declining the warning returns with the
    * frame still open, and an error from the search is shown while the frame stays open.
    */
   private void okayAction() {
      try {
         if (productSearchDetails.getWhereClause() == null) {
            int option = JOptionPane.showConfirmDialog(dialog, "No search criteria has been specified, all POS product records will be found.\nDo you want to continue?", "No Search Criteria", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
            if (option != JOptionPane.YES_OPTION)
               return;
         }
         productSearch();
         dialog.dispose();
      }
      catch (Exception ex) {
         JOptionPane.showMessageDialog(dialog, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
      }
   }


   /**
    * getWhereClause is read again here, so the parent receives the clause as it stands at this
    * moment, possibly null. The parent must declare a public productSearch(String).
    */
   public void productSearch() throws Exception {
      try {
         Class[] parameterTypes = { java.lang.String.class };
         Object[] arguments = new Object[] {productSearchDetails.getWhereClause()};

         Method productSearchMethod = parent.getClass().getMethod("productSearch", parameterTypes);
         productSearchMethod.invoke(parent, arguments);
      } catch (NoSuchMethodException ex) {
        throw new Exception("No productSearch method found");
      } catch (IllegalAccessException ex) {
        throw new Exception("The productSearch method could not be accessed");
      } catch (InvocationTargetException ex) {
        throw (Exception)ex.getCause();
      }
   }
}
