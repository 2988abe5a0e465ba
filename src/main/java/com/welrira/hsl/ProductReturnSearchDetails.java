/*
 * Shows a search form for product returns in its own window with Ok, Cancel and Clear buttons, and
 * passes the form's where clause to an owner object's public productReturnSearch(String), found by
 * reflection. The constructor builds the window once, and later calls reuse it: show reloads the
 * form's dropdowns and makes the window visible again, while Ok and Cancel only dispose it.
 * Pressing Enter while the form has key focus acts like Ok.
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

public class ProductReturnSearchDetails {

    private Object parent;
    private JFrame dialog;
    private JButton okay = new JButton("Ok");
    private JButton cancel = new JButton("Cancel");
    private JButton clear = new JButton("Clear");

    private ProductReturnSearch productReturnSearchDetails;

    public ProductReturnSearchDetails(Object parent) {
        this.parent = parent;
        productReturnSearchDetails = new ProductReturnSearch(this, dialog);

        // Consumes the Enter key so that it is not processed further, then runs the search as if
        // Ok had been pressed.
        productReturnSearchDetails.addKeyListener(new KeyAdapter() {

            @Override
            public void keyTyped(KeyEvent ke) {
                if (ke.getKeyChar() == '\n') {
                    ke.consume();
                    okayAction();
                }
            }
        });

        // The form is initialised before createDialog adds it and packs the window, then cleared
        // so the first search starts without criteria.
        init();
        createDialog();
        productReturnSearchDetails.clear();
    }

    /**
     * Reloads the dropdowns on every show, not just once at construction; a disposed window can be
     * made visible again, which is how the same window is reused.
     */
    public void show() {
        productReturnSearchDetails.loadDropdowns();
        dialog.setVisible(true);
    }

    private void createDialog() {
        dialog = new JFrame("Find Return(s)");
        dialog.setIconImage(Images.iconImage);

        // The closing and closed handlers are empty, so the frame keeps JFrame's default close
        // operation, which hides the window.
        dialog.addWindowListener(new WindowAdapter() {

            @Override
            public void windowOpened(WindowEvent e) {
                productReturnSearchDetails.requestFocus();
            }

            @Override
            public void windowClosing(WindowEvent e) {
            }

            @Override
            public void windowClosed(WindowEvent e) {
            }
        });

        okay.setMnemonic('O');
        okay.setPreferredSize(new Dimension(80, 25));
        okay.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent ae) {
                okayAction();
            }
        });

        cancel.setMnemonic('C');
        cancel.setPreferredSize(new Dimension(80, 25));
        cancel.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent ae) {
                dialog.dispose();
            }
        });

        // Alt+L, since C is already Cancel's mnemonic.
        clear.setMnemonic('L');
        clear.setPreferredSize(new Dimension(80, 25));
        clear.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent ae) {
                productReturnSearchDetails.clear();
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
        buttonBox.add(Box.createVerticalStrut(5));
        buttonBox.add(clearPanel);

        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new BorderLayout());
        buttonPanel.add(buttonBox, BorderLayout.NORTH);

        JPanel controlPanel = new JPanel();
        controlPanel.setLayout(new BorderLayout(5, 5));
        controlPanel.add(buttonPanel, BorderLayout.NORTH);
        controlPanel.setBorder(new EmptyBorder(5, 5, 5, 5));

        dialog.getContentPane().add(productReturnSearchDetails, BorderLayout.CENTER);
        dialog.getContentPane().add(controlPanel, BorderLayout.EAST);

        dialog.pack();

        // Same centring as the return details window: half the frame size minus half the window
        // size, added to the frame's location.
        Point point = Params.frame.getLocation();
        int frameHeight = Params.frame.getHeight();
        int frameWidth = Params.frame.getWidth();
        int dialogHeight = dialog.getHeight();
        int dialogWidth = dialog.getWidth();
        int translateX = (frameWidth/2) - (dialogWidth/2);
        int translateY = (frameHeight/2) - (dialogHeight/2);

        point.translate(translateX, translateY);
        dialog.setLocation(point);
    }

    private void init() {
        productReturnSearchDetails.init();
    }

    /**
     * A null where clause means no criteria were entered, and declining the warning keeps the
     * window open. The clause is fetched again inside productReturnSearch, and the window closes
     * only if the owner's method returns without an exception.
     */
    private void okayAction() {
        try {
            if (productReturnSearchDetails.getWhereClause() == null) {
                int option = JOptionPane.showConfirmDialog(dialog, "No search criteria has been specified, all return records will be found.\nDo you want to continue?",
                        "No Search Criteria", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
                if (option != JOptionPane.YES_OPTION) {
                    return;
                }
            }
            productReturnSearch();
            dialog.dispose();
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(dialog, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Passes the where clause, which may be null, to the owner's public
     * productReturnSearch(String). Exceptions thrown inside that method are unwrapped, while
     * lookup and access failures become messages that okayAction shows.
     */
    public void productReturnSearch() throws Exception {
        try {
            Class[] parameterTypes = new Class[]{String.class};
            Object[] arguments = new Object[]{productReturnSearchDetails.getWhereClause()};
            Method productReturnSearchMethod = parent.getClass().getMethod("productReturnSearch", parameterTypes);
            productReturnSearchMethod.invoke(parent, arguments);
        } catch (NoSuchMethodException nsme) {
            throw new Exception("No productReturnSearch method found");
        } catch (IllegalAccessException iae) {
            throw new Exception("The productReturnSearch method could not be accessed");
        } catch (InvocationTargetException ite) {
            throw (Exception) ite.getCause();
        }
    }
}
