/*
 * Shows a window holding the office purchase order search panel and passes the where clause built
 * from it to the parent object's public officePurchaseOrderSearch(String) method, found by
 * reflection. The window and panel are built once in the constructor and reused by each show(),
 * which reloads the panel's dropdowns before displaying it. Ok, or Enter in the panel, runs the
 * search and disposes the window; Cancel disposes it without searching, and Clear resets the
 * criteria.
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
 * A class to take care of displaying the office purchase order search criteria
 * in a dialog box and passing the search to the parent.
 */

public class OfficePurchaseOrderSearchDetails
{
  private Object parent;  
  private JFrame dialog;
  private JButton okay=new JButton("Ok");
  private JButton cancel=new JButton("Cancel");
  private JButton clear=new JButton("Clear");
  private OfficePurchaseOrderSearch officePurchaseOrderSearchDetails;
    
  public OfficePurchaseOrderSearchDetails(Object parent)
  {
    this.parent=parent;
    officePurchaseOrderSearchDetails=new OfficePurchaseOrderSearch(this,dialog);
    // Enter typed in the panel is consumed and treated as Ok, so it goes through the same
    // empty-criteria check.
    officePurchaseOrderSearchDetails.addKeyListener(new KeyAdapter()
      {
        public void keyTyped(KeyEvent ke)
        {
          if(ke.getKeyChar()=='\n')
          {  
            ke.consume();
            okayAction();
          }  
        }
      }
    );
    // The panel is initialised before createDialog adds it to the window, and cleared last so the
    // first show starts with empty criteria.
    init(); 
    createDialog();
    officePurchaseOrderSearchDetails.clear();
  }

  public void show()
  {
    // Dropdowns are reloaded each time before the reused window is shown.
    officePurchaseOrderSearchDetails.loadDropdowns();
    dialog.setVisible(true);
  }
  
  private void createDialog()
  {
    dialog=new JFrame("Find Office Purchase Order(s)");
    dialog.setIconImage(Images.iconImage);
    // No default close operation is set, so the close box hides the window under JFrame's default,
    // and the closing and closed handlers add nothing to that.
    dialog.addWindowListener(new WindowAdapter()
    {
      public void windowOpened(WindowEvent e)
      {
        officePurchaseOrderSearchDetails.requestFocus();
      }
      
      public void windowClosing(WindowEvent e)
      {
      }  

      public void windowClosed(WindowEvent e)
      {
      }  
    }
    );  

    okay.setMnemonic('O');
    okay.setPreferredSize(new Dimension(80,25));
    okay.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent ae)
        {
          okayAction();
        }  
      }
    );  

    cancel.setMnemonic('C');
    cancel.setPreferredSize(new Dimension(80,25));
    cancel.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent ae)
        {
          // Disposes without searching; the window and panel remain for the next show().
          dialog.dispose();
        }  
      }
    );  

    clear.setMnemonic('L');
    clear.setPreferredSize(new Dimension(80,25));
    clear.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent ae)
        {
          officePurchaseOrderSearchDetails.clear();
        }  
      }
    );  

    JPanel okayPanel=new JPanel();
    okayPanel.setLayout(new FlowLayout(FlowLayout.CENTER,0,0));
    okayPanel.add(okay);

    JPanel cancelPanel=new JPanel();
    cancelPanel.setLayout(new FlowLayout(FlowLayout.CENTER,0,0));
    cancelPanel.add(cancel);

    JPanel clearPanel=new JPanel();
    clearPanel.setLayout(new FlowLayout(FlowLayout.CENTER,0,0));
    clearPanel.add(clear);

    // Ok and Cancel are 2 pixels apart, and Clear sits 5 pixels lower to set it apart.
    Box buttonBox=Box.createVerticalBox();
    buttonBox.add(okayPanel);
    buttonBox.add(Box.createVerticalStrut(2));
    buttonBox.add(cancelPanel);
    buttonBox.add(Box.createVerticalStrut(5));
    buttonBox.add(clearPanel);

    JPanel buttonPanel=new JPanel();
    buttonPanel.setLayout(new BorderLayout());
    buttonPanel.add(buttonBox,BorderLayout.NORTH);

    JPanel controlPanel=new JPanel();
    controlPanel.setLayout(new BorderLayout(5,5));
    controlPanel.add(buttonPanel,BorderLayout.NORTH);
    controlPanel.setBorder(new EmptyBorder(5,5,5,5));

    dialog.getContentPane().add(officePurchaseOrderSearchDetails,BorderLayout.CENTER);
    dialog.getContentPane().add(controlPanel,BorderLayout.EAST);
    dialog.pack();

    // Centres over the main frame by moving the top-left corner by half the size difference: a
    // frame 800 wide and a window 300 wide give 400-150=250 pixels right of the frame's left edge.
    Point point=Params.frame.getLocation();
    int frameHeight=Params.frame.getHeight();
    int frameWidth=Params.frame.getWidth();
    int dialogHeight=dialog.getHeight();
    int dialogWidth=dialog.getWidth();
    int translateX=(frameWidth/2)-(dialogWidth/2);
    int translateY=(frameHeight/2)-(dialogHeight/2);
    
    point.translate(translateX,translateY);
    dialog.setLocation(point);
  }  

  private void init()
  {
    officePurchaseOrderSearchDetails.init();
  }  

  private void okayAction()
  {
    try
    {
      // A null where clause means no criteria were entered. Only Yes runs the search;
      // closing the prompt cancels it as No does.
      if(officePurchaseOrderSearchDetails.getWhereClause()==null)
      {
        int option=JOptionPane.showConfirmDialog(dialog,"No search criteria has been specified, all office purchase order records will be found.\nDo you want to continue?","No Search Criteria",JOptionPane.YES_NO_OPTION,JOptionPane.WARNING_MESSAGE);
        if(option!=JOptionPane.YES_OPTION)
          return;
      }
      // The window closes only after the parent's search returns without an exception; errors are
      // shown, and the criteria stay in place for another attempt.
      officePurchaseOrderSearch();
      dialog.dispose();
    }
    catch(Exception ex)
    {
      JOptionPane.showMessageDialog(dialog,ex.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
    }  
  }  
  
  /**
   * The where clause is read from the panel again here and may be null when no criteria were
   * entered. The parent must declare a public officePurchaseOrderSearch taking a String; an
   * exception inside it is rethrown as itself, while lookup failures become plain messages.
   */
  public void officePurchaseOrderSearch() throws Exception
  {
    try
    {
      Class[] parameterTypes={String.class};
      Object[] arguments={officePurchaseOrderSearchDetails.getWhereClause()};
      Method officePurchaseOrderSearchMethod=parent.getClass().getMethod("officePurchaseOrderSearch",parameterTypes);
      officePurchaseOrderSearchMethod.invoke(parent,arguments);
    }
    catch(NoSuchMethodException nsme)
    {
      throw new Exception("No officePurchaseOrderSearch method found");      
    }
    catch(IllegalAccessException iae)
    {
      throw new Exception("The officePurchaseOrderSearch method could not be accessed");
    }
    catch(InvocationTargetException ite)
    {
      throw (Exception)ite.getCause();
    }  
  }
}
