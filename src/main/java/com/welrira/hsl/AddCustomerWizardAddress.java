/*
 * Wraps an address form in a non-modal dialog with Ok and Cancel buttons and reports the result to
 * the owning object by reflection. The constructor builds the dialog once. addAddress or
 * viewAddress then sets the mode, clears or fills the form and shows it. On Ok, the mode decides
 * whether the parent's public addressAdded or addressSaved method is called with the form's
 * Address. The dialog closes only if that call returns normally; otherwise the error message is
 * shown and the dialog stays open.
 */
package com.welrira.hsl;

import com.welrira.utils.EscapeDialog;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

class AddCustomerWizardAddress {

    /**
     * Values for mode. The field is 0 until addAddress or viewAddress sets one of these, and with
     * 0 the Ok handler calls neither callback and only disposes.
     */
    public static final int mode_ADD = 1;
    public static final int mode_VIEW = 2;
    /**
     * Typed as Object because the callbacks are found by name at run time, so the parent's class
     * must declare public addressAdded(Address) and/or addressSaved(Address).
     */
    private Object parent;
    private JFrame parentFrame;
    private int mode;
    private EscapeDialog dialog;
    private AddressDetails address;
    private JButton okay;
    private JButton cancel;

    AddCustomerWizardAddress(Object parent, JFrame parentFrame) {

        this.parent = parent;
        this.parentFrame = parentFrame;

        createDialog();
    }

    private void createDialog() {

        // false makes the dialog non-modal, so addAddress and viewAddress return as soon as it is
        // shown rather than waiting for Ok or Cancel.
        dialog = new EscapeDialog(parentFrame, "Address Details", false);

        // One AddressDetails panel is created and initialised here and reused for every later add
        // or view.
        address = new AddressDetails(this, dialog, 19);
        address.init();

        // Detect when the Window has been Opened or Closed.
        dialog.addWindowListener(new WindowAdapter() {

            @Override
            public void windowOpened(WindowEvent e) {

                address.requestFocus();
            }

            @Override
            public void windowClosed(WindowEvent e) {
            }
        });

        JPanel dialogPanel = new JPanel();
        dialogPanel.setLayout(new BorderLayout(10, 5));
        dialogPanel.add(address, BorderLayout.CENTER);
        dialogPanel.setBorder(new EmptyBorder(5, 5, 5, 5));

        dialog.getContentPane().add(setupControlPanel(), BorderLayout.EAST);
        dialog.getContentPane().add(dialogPanel, BorderLayout.CENTER);

        // pack sizes the dialog from its contents, so the centring below works on the real size.
        dialog.pack();

        // Centre the Dialog
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension dialogSize = dialog.getSize();

        // Only the numbers used for placement are clamped; the dialog itself is not resized. For
        // example, on a 768-high screen an over-tall dialog is placed as if 384 high, with its top
        // at 192.
        if (dialogSize.height > screenSize.height) {
            dialogSize.height = screenSize.height / 2;
        }

        if (dialogSize.width > screenSize.width) {
            dialogSize.width = screenSize.width;
        }

        // For example, a 400x300 dialog on a 1024x768 screen lands at (312, 234).
        dialog.setLocation((screenSize.width - dialogSize.width) / 2, (screenSize.height - dialogSize.height) / 2);
    }

    private JPanel setupControlPanel() {

        okay = new JButton("Ok");
        okay.setPreferredSize(new Dimension(80, 25));
        okay.setMaximumSize(new Dimension(80, 25));
        okay.setMnemonic('O');
        okay.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent ae) {

                // Any exception from the callback, including one the parent throws, reaches the
                // catch below before dispose, so the form stays open for correction.
                try {

                    if (mode == mode_ADD) {
                        addressAdded();
                    } else if (mode == mode_VIEW) {
                        addressSaved();
                    }

                    dialog.dispose();
                } catch (Exception ex) {
                    JOptionPane.showMessageDialog(dialog, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                }
            }
        });

        cancel = new JButton("Cancel");
        cancel.setPreferredSize(new Dimension(80, 25));
        cancel.setMaximumSize(new Dimension(80, 25));
        cancel.setMnemonic('C');
        cancel.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent ae) {

                dialog.dispose();
            }
        });

        JPanel buttonPanel = new JPanel();
        // Two rows with a 5-pixel vertical gap stack Ok above Cancel.
        buttonPanel.setLayout(new GridLayout(2, 0, 0, 5));
        buttonPanel.add(okay);
        buttonPanel.add(cancel);
        buttonPanel.setBorder(new EmptyBorder(5, 5, 0, 5));

        JPanel controlPanel = new JPanel();
        controlPanel.setLayout(new BorderLayout());
        // NORTH keeps the buttons at the top at their preferred height instead of stretching them
        // down the dialog's east side.
        controlPanel.add(buttonPanel, BorderLayout.NORTH);

        return controlPanel;
    }

    /**
     * Calls the parent's public addressAdded(Address) with the form's current Address. Lookup and
     * access failures become plain Exceptions whose messages the Ok handler shows.
     */
    private void addressAdded() throws Exception {

        try {

            Class[] parameterTypes = {Address.class};
            Object[] arguments = {getAddress()};

            Method addressAddedMethod = parent.getClass().getMethod("addressAdded", parameterTypes);
            addressAddedMethod.invoke(parent, arguments);

        } catch (NoSuchMethodException e) {

            throw new Exception("No addressAdded method found");
        } catch (IllegalAccessException e) {

            throw new Exception("The addressAdded method could not be accessed");
        } catch (InvocationTargetException e) {

            // Rethrows the exception the parent method itself threw, unwrapped, so the user sees
            // its own message.
            throw (Exception) e.getCause();
        }

        return;
    }

    /**
     * Same reflective call as addressAdded, but targets addressSaved(Address) and is used in view
     * mode.
     */
    private void addressSaved() throws Exception {

        try {

            Class[] parameterTypes = {Address.class};
            Object[] arguments = {getAddress()};

            Method addressSavedMethod = parent.getClass().getMethod("addressSaved", parameterTypes);
            addressSavedMethod.invoke(parent, arguments);

        } catch (NoSuchMethodException e) {

            throw new Exception("No addressSaved method found");
        } catch (IllegalAccessException e) {

            throw new Exception("The addressSaved method could not be accessed");
        } catch (InvocationTargetException e) {

            throw (Exception) e.getCause();
        }

        return;
    }

    private Address getAddress() {

        return address.getAddress();
    }

    /**
     * The form is cleared before showing, so an earlier entry does not carry over into a new one.
     */
    public void addAddress() {

        mode = mode_ADD;
        address.clear();
        dialog.setVisible(true);
    }

    /**
     * The shared form is filled with the given address, and Ok later passes the form's possibly
     * edited contents to addressSaved.
     */
    public void viewAddress(Address address) {

        mode = mode_VIEW;
        this.address.setAddress(address);
        dialog.setVisible(true);
    }
}
