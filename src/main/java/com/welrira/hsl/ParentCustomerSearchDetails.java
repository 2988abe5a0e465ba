/*
 * Builds a frame for entering parent customer search criteria around a ParentCustomerSearch panel,
 * with Ok, Cancel and Clear buttons beside it. Ok, or Enter typed in the panel, reads the panel's
 * where clause and asks for confirmation when it is null. It then calls the parent object's public
 * parentCustomerSearch(String) method by reflection and disposes of the frame. The constructor
 * creates the panel before createDialog, which adds it to the frame, and show reloads the panel's
 * dropdowns each time before the frame is made visible.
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

public class ParentCustomerSearchDetails
{
    /**
     * Receiver of the search, reached only by reflection, so it may be any object whose class has
     * a public parentCustomerSearch(String) method.
     */
    private Object parent;
    private JFrame dialog;
    private JButton okay = new JButton("Ok");
    private JButton cancel = new JButton("Cancel");
    private JButton clear = new JButton("Clear");

    /**
     * Panel that holds the criteria and produces the where clause that is handed to the parent.
     */
    private ParentCustomerSearch parentCustomerSearchDetails;

    public ParentCustomerSearchDetails(Object parent)
    {
        this.parent = parent;

        // The dialog field is still null here, because createDialog assigns it only after this
        // call.
        parentCustomerSearchDetails = new ParentCustomerSearch(this, dialog);
        parentCustomerSearchDetails.addKeyListener
        (
            new KeyAdapter()
            {
                public void keyTyped(KeyEvent ke)
                {
                    if (ke.getKeyChar() == '\n')
                    {
                        // Consuming the Enter keystroke stops it from being processed any further
                        // once it has triggered the search.
                        ke.consume();
                        okayAction();
                    }
                }
            }
        );

        // init runs before createDialog and clear after it, so the panel is set up before it is
        // laid out and starts with empty criteria.
        init();

        createDialog();
        parentCustomerSearchDetails.clear();
    }

    public void show()
    {
        // Dropdowns are reloaded on every show, not once in the constructor, so reopening the
        // frame refreshes their contents.
        parentCustomerSearchDetails.loadDropdowns();
        dialog.setVisible(true);
    }

    private void createDialog()
    {
        dialog = new JFrame("Find Parent Customers");
        dialog.setIconImage(Images.iconImage);
        dialog.addWindowListener
        (
            new WindowAdapter()
            {
                public void windowOpened(WindowEvent e)
                {
                    // Once the frame is first shown, focus goes to the panel, so a typed Enter
                    // reaches its key listener.
                    parentCustomerSearchDetails.requestFocus();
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
        okay.setPreferredSize(new Dimension(80, 25));

        okay.addActionListener
        (
            new ActionListener()
            {
                public void actionPerformed(ActionEvent ae)
                {
                    okayAction();
                }
            }
        );

        cancel.setMnemonic('C');
        cancel.setPreferredSize(new Dimension(80, 25));

        cancel.addActionListener
        (
            new ActionListener()
            {
                public void actionPerformed(ActionEvent ae)
                {
                    dialog.dispose();
                }
            }
        );

        // Clear is reached with Alt+L because Alt+C already belongs to Cancel.
        clear.setMnemonic('L');
        clear.setPreferredSize(new Dimension(80, 25));

        clear.addActionListener
        (
            new ActionListener()
            {
                public void actionPerformed(ActionEvent ae)
                {
                    parentCustomerSearchDetails.clear();
                }
            }
        );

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
        // Placing the box in NORTH gives it only its preferred height, which keeps the buttons at
        // the top when the frame grows.
        buttonPanel.add(buttonBox, BorderLayout.NORTH);
            
        JPanel controlPanel = new JPanel();
        controlPanel.setLayout(new BorderLayout(5, 5));
        controlPanel.add(buttonPanel, BorderLayout.NORTH);
        controlPanel.setBorder(new EmptyBorder(5, 5, 5, 5));

        dialog.getContentPane().add(parentCustomerSearchDetails, BorderLayout.CENTER);
        dialog.getContentPane().add(controlPanel, BorderLayout.EAST);

        // pack must run before the size is read below, since the centring uses the packed width
        // and height.
        dialog.pack();

        // Centre the dialog over the main application frame
        Point point = Params.frame.getLocation();
        int frameHeight = Params.frame.getHeight();
        int frameWidth = Params.frame.getWidth();
        int dialogHeight = dialog.getHeight();
        int dialogWidth = dialog.getWidth();
        int translateX = frameWidth / 2 - dialogWidth / 2;
        int translateY = frameHeight / 2 - dialogHeight / 2;
        // Example: a frame at (100, 50) sized 800x600 with a dialog of 400x300 gives offsets of
        // 200 and 150, so the dialog lands at (300, 200).
        point.translate(translateX, translateY);
        dialog.setLocation(point);
    }

    private void init()
    {
        parentCustomerSearchDetails.init();
    }

    private void okayAction()
    {
        try
        {
            // A null where clause means no criteria were entered; the search then finds every
            // record unless the user chooses No or closes the prompt.
            if (parentCustomerSearchDetails.getWhereClause() == null)
            {
                int option = JOptionPane.showConfirmDialog
                (
                    dialog,
                    "No search criteria has been specified, all parent customer records will be found.\nDo you want to continue?",
                    "No Search Criteria",
                    JOptionPane.YES_NO_OPTION,
                    JOptionPane.WARNING_MESSAGE
                );

                if (option != JOptionPane.YES_OPTION)
                    return;
            }

            parentCustomerSearch();
            // The frame is disposed only after a successful search; a thrown exception skips this
            // line, shows its message, and leaves the frame open.
            dialog.dispose();
        }
        catch (Exception ex)
        {
            JOptionPane.showMessageDialog(dialog, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }
    }
    
    /**
     * Calls the parent's parentCustomerSearch(String) method by reflection,
     * passing the current where clause.
     */
    public void parentCustomerSearch() throws Exception
    {
        try
        {
            Class[] parameterTypes = {String.class};
            Object[] arguments = {parentCustomerSearchDetails.getWhereClause()};
            // getMethod finds only public methods, including inherited ones, and needs the single
            // parameter to be declared exactly as String.
            Method parentCustomerSearchMethod = parent.getClass().getMethod("parentCustomerSearch", parameterTypes);
            parentCustomerSearchMethod.invoke(parent, arguments);
        }
        catch (NoSuchMethodException e)
        {
            throw new Exception("No parentCustomerSearch method found");
        }
        catch (IllegalAccessException e)
        {
            throw new Exception("The parentCustomerSearch method could not be accessed");
        }
        catch (InvocationTargetException e)
        {
            // Exceptions raised inside the parent's method are unwrapped, so the caller sees the
            // original exception and its message instead of the reflection wrapper.
            throw (Exception) e.getCause();
        }
    }
}
