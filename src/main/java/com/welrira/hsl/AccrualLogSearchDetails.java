/*
 * Hosts the accrual log search form in its own frame with Ok, Cancel and Clear buttons, and hands
 * the resulting where clause back to the object that opened it. Ok, or Enter typed in any form
 * field, builds the clause and asks for confirmation when it is null. It then calls the parent's
 * public accrualLogSearch(String) by reflection and closes the frame. Any exception is shown in an
 * error box and the frame stays open; Cancel disposes the frame and Clear empties the form.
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

public class AccrualLogSearchDetails {

    private Object parent;
    private JFrame dialog;
    private JButton okay = new JButton("Ok");
    private JButton cancel = new JButton("Cancel");
    private JButton clear = new JButton("Clear");
    private AccrualLogSearch accrualLogSearchDetails;

    /**
     * The panel is built before createDialog because createDialog adds it to the frame's content
     * pane. The typed newline is consumed before okayAction runs, so the field does not also
     * handle it.
     */
    public AccrualLogSearchDetails(Object parent) {
        this.parent = parent;
        accrualLogSearchDetails = new AccrualLogSearch(this, dialog);
        accrualLogSearchDetails.addKeyListener(new KeyAdapter() {
            public void keyTyped(KeyEvent ke) {
                if (ke.getKeyChar() == '\n') {
                    ke.consume();
                    okayAction();
                }
            }
        });
        init();
        createDialog();
        accrualLogSearchDetails.clear();
    }

    public void show() {
        dialog.setVisible(true);
    }

    private void createDialog() {
        dialog = new JFrame("Find Accrual Log Item(s)");
        dialog.setIconImage(Images.iconImage);
        dialog.addWindowListener(new WindowAdapter() {
            // Focus moves to the invoice number field once the frame has actually opened.
            public void windowOpened(WindowEvent e) {
                accrualLogSearchDetails.requestFocus();
            }
            public void windowClosing(WindowEvent e) {
            }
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

        clear.setMnemonic('L');
        clear.setPreferredSize(new Dimension(80, 25));
        clear.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                accrualLogSearchDetails.clear();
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

        dialog.getContentPane().add(accrualLogSearchDetails, BorderLayout.CENTER);
        dialog.getContentPane().add(controlPanel, BorderLayout.EAST);
        dialog.pack();
        // Centers the frame over Params.frame, which needs pack to have run so the frame's size is
        // known. Example: a main frame 800 by 600 at (100, 50) and a 400 by 200 search frame give
        // a shift of (200, 200), which places it at (300, 250). getLocation returns a new Point,
        // so translating it leaves the main frame where it is.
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

    private void init() {
        accrualLogSearchDetails.init();
    }

    private void okayAction() {
        try {
            if (accrualLogSearchDetails.getWhereClause() == null) {
                int option = JOptionPane.showConfirmDialog(dialog, "No search criteria has been specified, " +
                    "all accrual log records will be found.\nDo you want to continue?", "No Search Criteria", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
                // Answering No, or closing the confirmation, returns early and leaves the search
                // frame open.
                if (option != JOptionPane.YES_OPTION) {
                    return;
                }
            }
            // The frame is disposed only after the parent's search returns without throwing.
            accrualLogSearch();
            dialog.dispose();
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(dialog, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * getMethod finds only a public method taking exactly one String, and the clause is built
     * again here instead of reusing okayAction's. An exception raised inside the parent's method
     * arrives wrapped in InvocationTargetException and is rethrown as its cause, so okayAction
     * shows the parent's own message.
     */
    public void accrualLogSearch() throws Exception {
        try {
            Class[] parameterTypes = {String.class};
            Object[] arguments = {accrualLogSearchDetails.getWhereClause()};
            Method accrualLogSearchMethod = parent.getClass().getMethod("accrualLogSearch", parameterTypes);
            accrualLogSearchMethod.invoke(parent, arguments);
        } catch (NoSuchMethodException e) {
            throw new Exception("No accrualLogSearch method found");
        } catch (IllegalAccessException e) {
            throw new Exception("The accrualLogSearch method could not be accessed");
        } catch (InvocationTargetException e) {
            throw (Exception)e.getCause();
        }
    }
}
