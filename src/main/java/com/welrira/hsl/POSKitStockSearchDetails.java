/*
 * A "Find POS Kit Stock" window wraps the search panel and adds Ok, Cancel and Clear buttons. Ok,
 * or Enter in any filter field, checks for criteria and asks for confirmation when there are none.
 * It then calls the parent's public posKitStockSearch(String) through reflection, passing the
 * where clause, and closes the window. Any failure is shown in an error dialog and the window
 * stays open.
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

public class POSKitStockSearchDetails {

    public POSKitStockSearchDetails(Object parent) {
        this.parent = parent;
        // dialog is still null at this point, so the panel's error messages are shown without an
        // owner window.
        posKitStockSearchDetails = new POSKitStockSearch(this, dialog);

        // Enter is consumed so that only this handler reacts to it, and it runs the same action as
        // the Ok button.
        posKitStockSearchDetails.addKeyListener(new KeyAdapter() {

            @Override
            public void keyTyped(KeyEvent ke) {
                if (ke.getKeyChar() == KeyEvent.VK_ENTER) {
                    ke.consume();
                    okayAction();
                }
            }
        });
        // init loads the dropdowns before createDialog, so pack sees the preferred sizes that the
        // loaders set on the combo boxes.
        init();
        createDialog();
        posKitStockSearchDetails.clear();
    }

    /**
     * Reloads the lists every time the window is shown, so it picks up new rows while the loaders
     * keep the current choices.
     */
    public void show() {
        posKitStockSearchDetails.loadDropdowns();
        dialog.setVisible(true);
    }

    private void createDialog() {
        dialog = new JFrame("Find POS Kit Stock");
        dialog.setIconImage(Images.iconImage);
        dialog.addWindowListener(new WindowAdapter() {

            @Override
            public void windowOpened(WindowEvent e) {
                posKitStockSearchDetails.requestFocus();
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

            @Override
            public void actionPerformed(
                    ActionEvent ae) {
                okayAction();
            }
        });

        cancel.setMnemonic('C');
        cancel.setPreferredSize(new Dimension(80, 25));
        cancel.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(
                    ActionEvent ae) {
                // Cancel closes the window without calling the parent.
                dialog.dispose();
            }
        });

        clear.setMnemonic('L');
        clear.setPreferredSize(new Dimension(80, 25));
        clear.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(
                    ActionEvent ae) {
                posKitStockSearchDetails.clear();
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

        dialog.getContentPane().add(posKitStockSearchDetails, BorderLayout.CENTER);
        dialog.getContentPane().add(controlPanel, BorderLayout.EAST);
        dialog.pack();

        // Centres the window over Params.frame. Example: a frame at (100,50) that is 800x600, with
        // a 400x200 window, gives a translate of (200,200) and a location of (300,250).
        Point point = Params.frame.getLocation();
        int frameHeight = Params.frame.getHeight(),
                frameWidth = Params.frame.getWidth(),
                dialogHeight = dialog.getHeight(),
                dialogWidth = dialog.getWidth(),
                translateX = (frameWidth / 2) - (dialogWidth / 2),
                translateY = (frameHeight / 2) - (dialogHeight / 2);
        point.translate(translateX, translateY);
        dialog.setLocation(point);
    }

    private void init() {
        posKitStockSearchDetails.init();
    }

    /**
     * The window is disposed only after a search succeeds, so errors leave it open for the user to
     * correct.
     */
    private void okayAction() {
        try {
            // check if there is a search criteria
            if (posKitStockSearchDetails.getWhereClause() == null) {
                int option = JOptionPane.showConfirmDialog(dialog, "No search criteria has been specified, all POS kit stock records will be found.\nDo you want to continue?", "No Search Criteria", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
                if (option != JOptionPane.YES_OPTION) {
                    return;
                }
            }
            posKitStockSearch();
            dialog.dispose();
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(dialog, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * The parent must have a public posKitStockSearch(String) method, because getMethod finds only
     * public methods. The argument is null when no criteria are set. An exception thrown inside
     * that method is unwrapped and rethrown to okayAction.
     */
    public void posKitStockSearch() throws Exception {
        Class[] parameterTypes = new Class[]{String.class};
        Object[] arguments = new Object[]{posKitStockSearchDetails.getWhereClause()};
        try {
            Method posKitStockSearchMethod = parent.getClass().getMethod("posKitStockSearch", parameterTypes);
            posKitStockSearchMethod.invoke(parent, arguments);
        } catch (NoSuchMethodException e) {
            throw new Exception("No posKitStockSearch method found");
        } catch (IllegalAccessException e) {
            throw new Exception("The posKitStockSearch method could not be accessed");
        } catch (InvocationTargetException e) {
            throw (Exception) e.getCause();
        }
    }
    private Object parent;
    private JFrame dialog;
    private JButton okay = new JButton("Ok");
    private JButton cancel = new JButton("Cancel");
    private JButton clear = new JButton("Clear");
    /**
     * This is the search panel, despite its name; it supplies the where clause.
     */
    private POSKitStockSearch posKitStockSearchDetails;
}
