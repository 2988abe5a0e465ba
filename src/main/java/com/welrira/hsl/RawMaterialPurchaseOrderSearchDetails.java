/*
 * Shows a frame with a RawMaterialPurchaseOrderSearch panel on the left and a column of Ok, Cancel
 * and Clear buttons on the right, centred over Params.frame. The constructor builds the panel,
 * makes Enter in the panel do the same as Ok, lays out the frame and clears the criteria. show
 * then reloads the panel's dropdowns and makes the frame visible. On Ok the panel's where clause
 * is read, and a null clause (no criteria) must be confirmed by the user. The clause is then
 * passed to the parent's public purchaseOrderSearch(String) method, found by reflection, and the
 * frame is disposed; any failure appears in an error box and the frame stays open.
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

public class RawMaterialPurchaseOrderSearchDetails
{
    /**
     * Receiver of the search; it needs only a public purchaseOrderSearch(String) method, which is
     * looked up each time a search runs.
     */
    private Object parent;

    private JFrame dialog;
    
    private JButton okay = new JButton("Ok");
    private JButton cancel = new JButton("Cancel");
    private JButton clear = new JButton("Clear");

    
    private RawMaterialPurchaseOrderSearch purchaseOrderSearchDetails;
    
    public RawMaterialPurchaseOrderSearchDetails(Object parent)
    {
        this.parent = parent;
        
        this.purchaseOrderSearchDetails = new RawMaterialPurchaseOrderSearch(this, this.dialog);
        
        purchaseOrderSearchDetails.addKeyListener(new KeyAdapter() 
        {
            public void keyTyped(KeyEvent ke) 
            {
                // keyTyped reports the character, so Enter is matched by comparing it with the
                // VK_ENTER code; consuming it marks the event as used before the search starts.
                if (ke.getKeyChar() == KeyEvent.VK_ENTER) 
                {
                    ke.consume();
                    okayAction();
                }
            }
        });
        
        // The panel is initialised, placed in the frame, and then cleared so the frame first opens
        // with no criteria.
        init();
        createDialog();
        this.purchaseOrderSearchDetails.clear();
    }

    public void show()
    {
        // The dropdowns are reloaded on every show, so a frame that is shown again offers current
        // choices.
        this.purchaseOrderSearchDetails.loadDropdowns();
        this.dialog.setVisible(true);
    }
    
    private void createDialog()
    {
        this.dialog = new JFrame("Find Raw Material Purchase Order(s)");
        this.dialog.setIconImage(Images.iconImage);

        this.dialog.addWindowListener(new WindowAdapter()
        {
            public void windowOpened(WindowEvent e)
            {
                // Focus starts in the criteria panel so the user can type, and press Enter,
                // straight away.
                purchaseOrderSearchDetails.requestFocus();
            }
            
            // Nothing extra runs on close; a JFrame hides by default, so show can display it
            // again.
            public void windowClosing(WindowEvent e)
            {
            }

            public void windowClosed(WindowEvent e)
            {
            }
        });
        
        this.okay.setMnemonic('O');
        this.okay.setPreferredSize(new Dimension(80, 25));
        this.okay.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent ae)
            {
                okayAction();
            }
        });

        this.cancel.setMnemonic('C');
        this.cancel.setPreferredSize(new Dimension(80, 25));
        this.cancel.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent ae)
            {
                // Cancel disposes of the frame without searching; a later show makes it
                // displayable again.
                dialog.dispose();
            }
        });
        
        this.clear.setMnemonic('L');
        this.clear.setPreferredSize(new Dimension(80, 25));
        this.clear.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent ae)
            {
                // Clear only resets the criteria; the frame stays open.
                purchaseOrderSearchDetails.clear();
            }
        });

        JPanel okayPanel = new JPanel();
        okayPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
        okayPanel.add(this.okay);
        
        JPanel cancelPanel = new JPanel();
        cancelPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
        cancelPanel.add(this.cancel);
        
        JPanel clearPanel = new JPanel();
        clearPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
        clearPanel.add(this.clear);
        
        // The buttons are stacked with a 2 pixel gap before Cancel and a 5 pixel gap before Clear;
        // placing the box at NORTH keeps them at the top at their preferred height.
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
        
        this.dialog.getContentPane().add(this.purchaseOrderSearchDetails, BorderLayout.CENTER);
        this.dialog.getContentPane().add(controlPanel, BorderLayout.EAST);
        
        this.dialog.pack();
        
        // Centring example: a parent frame at (100,50) sized 800x600 and a packed frame of 400x300
        // give a translation of (200,150), so the frame is placed at (300,200).
        Point point = Params.frame.getLocation();
        int frameHeight = Params.frame.getHeight();
        int frameWidth = Params.frame.getWidth();
        
        int dialogHeight = this.dialog.getHeight();
        int dialogWidth = this.dialog.getWidth();
        
        int translateX = (frameWidth / 2) - (dialogWidth / 2);
        int translateY = (frameHeight / 2) - (dialogHeight / 2);
        
        point.translate(translateX, translateY);
        this.dialog.setLocation(point);
    }
    
    private void init()
    {
        this.purchaseOrderSearchDetails.init();
    }
    
    private void okayAction()
    {
        try
        {
            // A null where clause means no criteria were entered, so the search would return every
            // record.
            if(this.purchaseOrderSearchDetails.getWhereClause() == null)
            {
                int option = JOptionPane.showConfirmDialog(this.dialog, "No search criteria has been specified, all raw material purchase order records will be found.\nDo you want to continue?", "No Search Criteria", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
                
                // Any answer but Yes, including closing the confirm box, cancels and leaves the
                // frame open.
                if(option != JOptionPane.YES_OPTION)
                {
                    return;
                }
            }
            
            purchaseOrderSearch();
            // The frame is disposed only if the parent's search returned without throwing.
            this.dialog.dispose();
        }
        catch(Exception ex)
        {
            JOptionPane.showMessageDialog(this.dialog, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }
    }

    public void purchaseOrderSearch() throws Exception
    {
        try
        {
            Class[] parameterTypes = {String.class};
            // The clause is read again here and may be null when the user confirmed an empty
            // search.
            Object[] arguments = {this.purchaseOrderSearchDetails.getWhereClause()};
            // getMethod finds only public methods, inherited ones included, whose single parameter
            // is exactly String.
            Method purchaseOrderSearchMethod = this.parent.getClass().getMethod("purchaseOrderSearch", parameterTypes);
            purchaseOrderSearchMethod.invoke(parent, arguments);
        }
        catch(NoSuchMethodException e)
        {
            throw new Exception("No purchaseOrderSearch method found");
        }
        catch(IllegalAccessException e)
        {
            throw new Exception("The purchaseOrderSearch method could not be accessed");
        }
        catch(InvocationTargetException e)
        {
            // The parent's own exception is unwrapped so its message reaches the error box in
            // okayAction.
            throw (Exception) e.getCause();
        }
    }
}
