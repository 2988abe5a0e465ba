/*
 * Builds and runs a search window for sales discounts: a SalesDiscountSearch panel sits in the
 * centre, with Ok, Cancel and Clear stacked on the right, and the frame is centred over
 * Params.frame. show() reloads the panel's dropdowns before each display, and the same frame is
 * reused after it is disposed. Ok, or Enter typed in the panel, reads the panel's where clause and
 * asks for confirmation when it is null. It then calls a public salesDiscountSearch(String) method
 * on the parent object by reflection and disposes the frame. Any error is shown in a message box,
 * and the window stays open.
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

public class SalesDiscountSearchDetails {
	private Object parent;
    private JFrame dialog;
    private JButton okay = new JButton("Ok");
    private JButton cancel = new JButton("Cancel");
    private JButton clear = new JButton("Clear");
    private SalesDiscountSearch salesDiscountSearchDetails;

    /**
     * The panel is built first so the listeners below can refer to it. init() runs before
     * createDialog() packs the frame around the panel, and clear() runs last, once the panel is
     * placed.
     */
    public SalesDiscountSearchDetails(Object parent) {
        this.parent = parent;
        salesDiscountSearchDetails = new SalesDiscountSearch(this,dialog);
        salesDiscountSearchDetails.addKeyListener(new KeyAdapter() {
                public void keyTyped(KeyEvent ke) {
                    // In keyTyped the key char for Enter is '\n', which has the same value as
                    // VK_ENTER. Consuming the event stops other listeners from handling it, so
                    // Enter acts exactly like pressing Ok.
                    if (ke.getKeyChar() == KeyEvent.VK_ENTER) {
                        ke.consume();
                        okayAction();
                        }
                    }
                }
            );
        init();
        createDialog();
        salesDiscountSearchDetails.clear();
    }

    /**
     * The dropdowns are reloaded on every call, so lists changed since the last search appear.
     * setVisible(true) also brings back a frame that Ok or Cancel has disposed.
     */
    public void show() {
        salesDiscountSearchDetails.loadDropdowns();
        dialog.setVisible(true);
    }

    private void createDialog() {
        dialog = new JFrame("Find Sales Discount(s)");
        dialog.setIconImage(Images.iconImage);
        dialog.addWindowListener(new WindowAdapter() {
                public void windowOpened(WindowEvent e) {
                    // Gives the panel focus when the frame first opens, so its Enter listener can
                    // take keys typed straight away.
                    salesDiscountSearchDetails.requestFocus();
                    }
                public void windowClosing(WindowEvent e) {
                    }
                public void windowClosed(WindowEvent e) {
                    }
                }
            );
        
        okay.setMnemonic('O');
        okay.setPreferredSize(new Dimension(80,25));
        okay.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent ae) {
                    okayAction();
                    }
                }
            );
        cancel.setMnemonic('C');
        cancel.setPreferredSize(new Dimension(80,25));
        cancel.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent ae) {
                    dialog.dispose();
                    }
                }
            );
        clear.setMnemonic('L');
        clear.setPreferredSize(new Dimension(80,25));
        clear.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent ae) {
                    salesDiscountSearchDetails.clear();
                    }
                }
            );

        JPanel okayPanel = new JPanel();
        okayPanel.setLayout(new FlowLayout(FlowLayout.CENTER,0,0));
        okayPanel.add(okay);
        JPanel cancelPanel = new JPanel();
        cancelPanel.setLayout(new FlowLayout(FlowLayout.CENTER,0,0));
        cancelPanel.add(cancel);
        JPanel clearPanel = new JPanel();
        clearPanel.setLayout(new FlowLayout(FlowLayout.CENTER,0,0));
        clearPanel.add(clear);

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
        controlPanel.setLayout(new BorderLayout(5,5));
        controlPanel.add(buttonPanel, BorderLayout.NORTH);
        controlPanel.setBorder(new EmptyBorder(5,5,5,5));
            
        dialog.getContentPane().add(salesDiscountSearchDetails, BorderLayout.CENTER);
        dialog.getContentPane().add(controlPanel, BorderLayout.EAST);
        dialog.pack();
        
        Point point = Params.frame.getLocation();
        
        int frameHeight = Params.frame.getHeight();
        int frameWidth = Params.frame.getWidth();
        int dialogHeight = dialog.getHeight();
        int dialogWidth = dialog.getWidth();
        
        // Centres the frame over Params.frame. For example, a 800x600 main frame and a 400x300
        // search frame give translate(200,150) from the main frame's top-left corner.
        int translateX = (frameWidth/2)-(dialogWidth/2);
        int translateY = (frameHeight/2)-(dialogHeight/2);
        
        point.translate(translateX,translateY);
        dialog.setLocation(point);
        }

    private void init() {
        salesDiscountSearchDetails.init();
        }

    private void okayAction() {
        try {
            // A null where clause means no criteria were entered. If the user answers No or closes
            // the prompt, the method returns and the search frame stays open.
            if (salesDiscountSearchDetails.getWhereClause() == null) {
                int option = JOptionPane.showConfirmDialog(dialog,"No search criteria has been specified, all sales discount records will be found.\nDo you want to continue?","No Search Criteria",JOptionPane.YES_NO_OPTION,JOptionPane.WARNING_MESSAGE);
                if (option != JOptionPane.YES_OPTION)
                    return;
                }
            salesDiscountSearch();
            dialog.dispose();
            }
        catch (Exception ex) {
            JOptionPane.showMessageDialog(dialog,ex.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
            }
        }

    /**
     * getMethod only finds a public method taking exactly one String, which may be inherited. The
     * where clause is read again here and may be null when the user chose to find all records.
     */
    public void salesDiscountSearch() throws Exception {
        try {
            Class[] parameterTypes = new Class[] {String.class};
            Object[] arguments = new Object[] {salesDiscountSearchDetails.getWhereClause()};
            Method salesDiscountSearchMethod = parent.getClass().getMethod("salesDiscountSearch",parameterTypes);
            salesDiscountSearchMethod.invoke(parent,arguments);
            }
        catch (NoSuchMethodException e) {
            throw new Exception("No salesDiscountSearch method found");
            }        
        catch (IllegalAccessException e) {
            throw new Exception("The salesDiscountSearch method could not be accessed");
            }        
        catch (InvocationTargetException e) {
            // Unwraps the exception thrown inside the parent's method, so okayAction shows its own
            // message instead of the reflection wrapper's.
            throw (Exception)e.getCause();
            }        
        }
    }
