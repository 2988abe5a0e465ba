/*
 * Runs a non-modal, four-card dialog that gathers a new customer's details, stores them and hands
 * the new customer to whichever object opened it. The constructor builds the cards and buttons,
 * moves to step 1 through setStep and shows the dialog. From then on the Back, Next and
 * Cancel/Finish buttons drive setStep, cancel and finish. The address comes from a separate
 * AddCustomerWizardAddress dialog, which calls addressAdded or addressSaved to fill the address
 * field that createCustomer later reads. After committing, createCustomer calls customerAdded and
 * customerDetails on the parent by reflection, so the parent needs only those two public methods.
 */
package com.welrira.hsl;

import com.welrira.textfields.TextArea;
import com.welrira.textfields.TextField;
import com.welrira.utils.EscapeDialog;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.WindowConstants;
import javax.swing.border.EmptyBorder;

/**
 * Four-step wizard that collects a new customer's trading name and type, address and contact
 * details, then inserts one tblAddress and one tblCustomer row and reports the customer back to
 * the owning window. Steps are numbered 1 to 4 and match the card names in setupPanel.
 */
class AddCustomerWizard {

    /**
     * Direction codes for setStep, where any value other than NEXT moves back one step.
     */
    private static final int NEXT = 0;
    private static final int PREVIOUS = 1;
    /**
     * Held as Object because it is only ever reached by reflection, in customerAdded and
     * showCustomerDetails.
     */
    private Object parent;
    private JFrame parentFrame;
    private EscapeDialog dialog;
    private CardLayout setupPanelLayout = new CardLayout();
    private JPanel setupPanel = new JPanel();
    private TextField tradingName = new TextField(30);
    /**
     * setStep treats index 0 as "nothing chosen", and createCustomer writes the selected index
     * itself as CustomerTypeID, so the array order ties each entry to a stored ID.
     */
    private JComboBox customerType = new JComboBox(Params.customerTypes);
    private TextArea addressText = new TextArea(7, 30);
    private JButton addressButton = new JButton("Address...");
    private TextField phoneNumber = new TextField(20);
    private TextField faxNumber = new TextField(20);
    private TextField emailAddress = new TextField(30);
    private JButton next = new JButton("Next >");
    private JButton back = new JButton("< Back");
    private JButton cancel = new JButton("Cancel");
    /**
     * Starts at 0 so that the constructor's setStep(NEXT) lands on step 1; the value also serves
     * as the card name that setupPanelLayout shows.
     */
    private byte step = 0;
    private static final byte FINAL_STEP = 4;
    private AddCustomerWizardAddress wizardAddress;
    /**
     * Null until an address has been entered through the address dialog.
     */
    private Address address = null;

    AddCustomerWizard(Object parent, JFrame parentFrame) {
        this.parent = parent;
        this.parentFrame = parentFrame;
        // Non-modal, so the constructor returns as soon as setVisible is called instead of waiting
        // for the wizard to close.
        dialog = new EscapeDialog(this.parentFrame, "Add Customer", false);
        // Closing from the window controls goes through cancel(false), so the user is asked to
        // confirm, just as with the Cancel button.
        dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        dialog.addWindowListener(new WindowAdapter() {

            @Override
            public void windowClosing(WindowEvent e) {
                cancel(false);
            }
        });
        // Created before the cards are built because the step 2 address button calls into it.
        wizardAddress = new AddCustomerWizardAddress(this, parentFrame);
        // The cards must exist before setStep(NEXT), which shows card "1" by name.
        setupPanel();
        setStep(NEXT);
        JPanel detailsPanel = new JPanel();
        detailsPanel.setLayout(new BorderLayout());
        detailsPanel.add(setupPanel, BorderLayout.CENTER);
        detailsPanel.add(navigationPanel(), BorderLayout.SOUTH);
        detailsPanel.setBorder(new EmptyBorder(0, 0, 5, 0));
        dialog.setLayout(new BorderLayout());
        dialog.add(detailsPanel, BorderLayout.CENTER);
        dialog.pack();
        // Set after pack, so the packed size is kept whenever it is larger than 550x195.
        dialog.setMinimumSize(new Dimension(550, 195));
        // Centres the dialog over the parent frame.
        Point point = parentFrame.getLocation();
        // For example, a 1000x800 frame at (100,50) and a 550x200 dialog give an offset of
        // (225,300), so the dialog is placed at (325,350).
        point.translate(parentFrame.getWidth() / 2 - dialog.getWidth() / 2, parentFrame.getHeight() / 2 - dialog.getHeight() / 2);
        dialog.setLocation(point);
        dialog.setVisible(true);
    }

    /**
     * The card names "1" to "4" are the strings setStep builds from step, so adding a step needs a
     * new card here and a higher FINAL_STEP.
     */
    private void setupPanel() {
        setupPanel.setLayout(setupPanelLayout);
        setupPanel.add(step1Panel(), "1");
        setupPanel.add(step2Panel(), "2");
        setupPanel.add(step3Panel(), "3");
        setupPanel.add(step4Panel(), "4");
    }

    /**
     * Wraps a step's fields under its instruction line, in the layout the other wizards use.
     */
    private JPanel stepPanel(String instruction, String[] labels, JPanel[] fields) {
        JPanel labelsPanel = new JPanel();
        // Labels and fields sit in two grids with the same row count, so the i-th label lines up
        // with the i-th field; fields needs at least as many entries as labels.
        labelsPanel.setLayout(new GridLayout(labels.length, 0, 0, 7));
        JPanel fieldsPanel = new JPanel();
        fieldsPanel.setLayout(new GridLayout(labels.length, 0, 0, 3));
        for (int i = 0; i < labels.length; i++) {
            labelsPanel.add(new JLabel(labels[i]));
            fieldsPanel.add(fields[i]);
        }
        JPanel detailsPanel = new JPanel();
        detailsPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        detailsPanel.add(labelsPanel);
        detailsPanel.add(fieldsPanel);
        JPanel stepLabelPanel = new JPanel();
        stepLabelPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
        stepLabelPanel.add(new JLabel(instruction));
        JPanel stepDetailsPanel = new JPanel();
        stepDetailsPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
        stepDetailsPanel.add(detailsPanel);
        stepDetailsPanel.setBorder(new EmptyBorder(20, 0, 0, 0));
        JPanel stepPanel = new JPanel();
        stepPanel.setLayout(new BorderLayout());
        stepPanel.add(stepLabelPanel, BorderLayout.NORTH);
        stepPanel.add(stepDetailsPanel, BorderLayout.CENTER);
        stepPanel.setBorder(new EmptyBorder(10, 0, 0, 0));
        return stepPanel;
    }

    /**
     * The left-aligned FlowLayout keeps the component at its preferred width instead of stretching
     * it to fill the grid cell.
     */
    private JPanel fieldPanel(java.awt.Component field) {
        JPanel fieldPanel = new JPanel();
        fieldPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        fieldPanel.add(field);
        return fieldPanel;
    }

    private JPanel step1Panel() {
        // Not editable, so only the listed types can be chosen.
        customerType.setEditable(false);
        customerType.setBackground(Color.white);
        customerType.setFont(customerType.getFont().deriveFont(Font.PLAIN));
        return stepPanel("Enter the customer name and type:",
                new String[] {"Trading name: ", "Customer type: "},
                new JPanel[] {fieldPanel(tradingName), fieldPanel(customerType)});
    }

    private JPanel step2Panel() {
        // Read-only, so the text changes only through addressAdded and always matches the stored
        // address field.
        addressText.setEditable(false);
        addressText.setBackground(Params.noEditColour);
        addressButton.setFont(addressButton.getFont().deriveFont(11f));
        addressButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent ae) {
                // The address dialog hands the address back through addressAdded or addressSaved.
                if (address == null) {
                    wizardAddress.addAddress();
                } else {
                    wizardAddress.viewAddress(address);
                }
            }
        });
        JPanel addressPanel = new JPanel();
        addressPanel.setLayout(new BorderLayout(5, 0));
        addressPanel.add(addressText, BorderLayout.CENTER);
        addressPanel.add(fieldPanel(addressButton), BorderLayout.EAST);
        JPanel step2Panel = new JPanel();
        step2Panel.setLayout(new BorderLayout());
        JPanel step2LabelPanel = new JPanel();
        step2LabelPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
        step2LabelPanel.add(new JLabel("Enter the customer address:"));
        JPanel step2DetailsPanel = new JPanel();
        step2DetailsPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
        step2DetailsPanel.add(addressPanel);
        step2DetailsPanel.setBorder(new EmptyBorder(10, 0, 0, 0));
        step2Panel.add(step2LabelPanel, BorderLayout.NORTH);
        step2Panel.add(step2DetailsPanel, BorderLayout.CENTER);
        step2Panel.setBorder(new EmptyBorder(10, 0, 0, 0));
        return step2Panel;
    }

    private JPanel step3Panel() {
        return stepPanel("Enter the customer contact details:",
                new String[] {"Phone: ", "Fax: ", "Email: "},
                new JPanel[] {fieldPanel(phoneNumber), fieldPanel(faxNumber), fieldPanel(emailAddress)});
    }

    private JPanel step4Panel() {
        JPanel step4LabelPanel = new JPanel();
        step4LabelPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
        step4LabelPanel.add(new JLabel("Click Finish to add the customer"));
        JPanel step4Panel = new JPanel();
        step4Panel.setLayout(new BorderLayout());
        step4Panel.add(step4LabelPanel, BorderLayout.NORTH);
        // The empty centre panel takes up the spare space, which keeps the label at the top of the
        // card.
        step4Panel.add(new JPanel(), BorderLayout.CENTER);
        step4Panel.setBorder(new EmptyBorder(10, 0, 0, 0));
        return step4Panel;
    }

    private JPanel navigationPanel() {
        back.setFont(back.getFont().deriveFont(11f));
        back.setPreferredSize(new Dimension(60, 20));
        back.setMnemonic('B');
        back.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                setStep(PREVIOUS);
            }
        });
        next.setFont(next.getFont().deriveFont(11f));
        next.setPreferredSize(new Dimension(60, 20));
        next.setMnemonic('N');
        next.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                setStep(NEXT);
            }
        });
        cancel.setFont(cancel.getFont().deriveFont(11f));
        cancel.setPreferredSize(new Dimension(60, 20));
        cancel.setMnemonic('C');
        // setStep renames this button to Finish on the last step, so one listener handles both
        // roles.
        cancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                // On the last step this button reads "Finish"
                if (step == FINAL_STEP) {
                    finish();
                } else {
                    cancel(false);
                }
            }
        });
        JPanel navigationPanel = new JPanel();
        navigationPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 10, 0));
        navigationPanel.add(back);
        navigationPanel.add(next);
        navigationPanel.add(cancel);
        return navigationPanel;
    }

    /**
     * Moves one step forward or back. Moving forward from step 1 first checks the trading name
     * (required, at most 40 characters in the UK and 50 in Ireland, as on the customer screen) and
     * the customer type. The address and contact details are optional.
     */
    private void setStep(int direction) {
        // Validation runs only when leaving step 1 forwards; moving back, and leaving steps 2 and
        // 3, are not checked.
        if (direction == NEXT && step == 1) {
            // For example, a 45-character name is rejected when Params.location is not 1 and
            // accepted when it is.
            int maxLength = (Params.location == 1) ? 50 : 40;
            // Both checks use the trimmed text, which is what createCustomer stores, so a name of
            // only spaces counts as empty.
            if (tradingName.getText().trim().equals("")) {
                JOptionPane.showMessageDialog(dialog, "Please enter a trading name", "Error", JOptionPane.ERROR_MESSAGE);
                tradingName.requestFocus();
                return;
            }
            if (tradingName.getText().trim().length() > maxLength) {
                JOptionPane.showMessageDialog(dialog, "A maximum of " + maxLength + " characters is allowed for the trading name", "Error", JOptionPane.ERROR_MESSAGE);
                tradingName.requestFocus();
                return;
            }
            // Rejecting index 0 makes the first entry of Params.customerTypes act as a
            // placeholder.
            if (customerType.getSelectedIndex() == 0) {
                JOptionPane.showMessageDialog(dialog, "Please select a customer type", "Error", JOptionPane.ERROR_MESSAGE);
                customerType.requestFocus();
                return;
            }
        }
        if (direction == NEXT) {
            // Back is hidden on step 1 and Next on step 4, so button presses keep step between 1
            // and 4.
            step++;
        } else {
            step--;
        }
        // Turns step into its card name, for example 3 into "3".
        setupPanelLayout.show(setupPanel, "" + (step));
        if (step == 1) {
            tradingName.requestFocus();
            dialog.setTitle("Add Customer - Name");
        }
        if (step == 2) {
            addressButton.requestFocus();
            dialog.setTitle("Add Customer - Address");
        }
        if (step == 3) {
            phoneNumber.requestFocus();
            dialog.setTitle("Add Customer - Contact Details");
        }
        if (step == 4) {
            dialog.setTitle("Add Customer");
        }
        back.setVisible(step != 1);
        next.setVisible(step != FINAL_STEP);
        if (step == FINAL_STEP) {
            cancel.setText("Finish");
            cancel.setMnemonic('F');
        } else {
            cancel.setText("Cancel");
            cancel.setMnemonic('C');
        }
    }

    /**
     * Passing true skips the confirmation; every call in this class passes false.
     */
    private void cancel(boolean error) {
        if (!error) {
            int option = JOptionPane.showConfirmDialog(dialog, "Are you sure you want to exit", "Cancel", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
            if (option != JOptionPane.YES_OPTION) {
                return;
            }
        }
        dialog.dispose();
    }

    private void finish() {
        // Any failure is shown as a message, and the dialog is then disposed whether or not
        // createCustomer threw.
        try {
            createCustomer();
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(dialog, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }
        dialog.dispose();
    }

    /**
     * Called by AddCustomerWizardAddress when a new address is entered.
     */
    public void addressAdded(Address address) {
        this.address = address;
        addressText.setText(Params.formatAddress(address));
        // Lists the customers already at this postcode, which may be the one being added.
        if (address.getPostcode() != null) {
            new DuplicateCustomer(this, dialog, tradingName.getText().trim(), address.getPostcode());
        }
    }

    /**
     * Called by AddCustomerWizardAddress when the entered address is changed.
     */
    public void addressSaved(Address address) {
        // Runs the same path as a new address, so changing the address refreshes the text and
        // repeats the duplicate check against the new postcode.
        addressAdded(address);
    }

    /**
     * Stores a blank optional field as NULL: "  " gives null and " 0123 " gives "0123".
     */
    private String nullIfBlank(String text) {
        if (text == null || text.trim().equals("")) {
            return null;
        }
        return text.trim();
    }

    /**
     * Inserts the address and the customer in one transaction, then tells the owning window about
     * the new row and opens its details.
     */
    private void createCustomer() throws Exception {
        // With no address entered, an all-null tblAddress row is still inserted, so the customer
        // always gets an AddressID.
        Address address = this.address;
        if (address == null) {
            address = new Address(null, null, null, null, null, null, null);
        }
        // Both IDs are taken before either insert so that the customer row can reference
        // addressID.
        long addressID = IDGenerator.getID("tblAddress", "ID");
        long customerID = IDGenerator.getID("tblCustomer", "ID");
        // One try covers both inserts and the commit, so an SQLException from either insert rolls
        // back both and no address is left without its customer.
        try {
            PreparedStatement saveStatement = Params.db.prepareStatement(" insert into tblAddress"
                    + "   (ID,"
                    + "    Line1,"
                    + "    Line2,"
                    + "    Line3,"
                    + "    Town,"
                    + "    County,"
                    + "    Postcode,"
                    + "    Country)"
                    + " values (?,?,?,?,?,?,?,?)");
            try {
                saveStatement.setLong(1, addressID);
                saveStatement.setString(2, address.getLine1());
                saveStatement.setString(3, address.getLine2());
                saveStatement.setString(4, address.getLine3());
                saveStatement.setString(5, address.getTown());
                saveStatement.setString(6, address.getCounty());
                saveStatement.setString(7, address.getPostcode());
                saveStatement.setString(8, address.getCountry());
                saveStatement.executeUpdate();
            } finally {
                saveStatement.close();
            }
            saveStatement = Params.db.prepareStatement(" insert into tblCustomer"
                    + "   (ID,"
                    + "    TradingName,"
                    + "    CustomerTypeID,"
                    + "    AddressID,"
                    + "    Telephone,"
                    + "    Fax,"
                    + "    EmailAddress,"
                    + "    CreatedDate)"
                    + " values (?,?,?,?,?,?,?,?)");
            try {
                saveStatement.setLong(1, customerID);
                saveStatement.setString(2, tradingName.getText().trim());
                // The combo index is stored as the type ID; see the customerType field.
                saveStatement.setInt(3, customerType.getSelectedIndex());
                saveStatement.setLong(4, addressID);
                saveStatement.setString(5, nullIfBlank(phoneNumber.getText()));
                saveStatement.setString(6, nullIfBlank(faxNumber.getText()));
                saveStatement.setString(7, nullIfBlank(emailAddress.getText()));
                // Converts the current date through milliseconds into a java.sql.Date for
                // CreatedDate.
                saveStatement.setDate(8, new java.sql.Date(Params.getCurrentDate().getTimeInMillis()));
                saveStatement.executeUpdate();
            } finally {
                saveStatement.close();
            }
            // The commit is reached only after both inserts succeed.
            Params.db.commit();
        } catch (SQLException ex) {
            try {
                Params.db.rollback();
            } catch (SQLException e) {
            }
            // Rewraps the error as a plain Exception carrying the message, SQL state and vendor
            // code, which finish shows to the user.
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
        }
        // The contact details are shown in the list the same way Customers loads them.
        String contactDetails = "";
        // For example, phone "0123", no fax and email "a@b" give "Phone: 0123\nEmail:   a@b",
        // because a newline is added only between parts that are present.
        if (nullIfBlank(phoneNumber.getText()) != null) {
            contactDetails += "Phone: " + phoneNumber.getText().trim();
        }
        if (nullIfBlank(faxNumber.getText()) != null) {
            if (!contactDetails.equals("")) contactDetails += "\n";
            contactDetails += "Fax:       " + faxNumber.getText().trim();
        }
        if (nullIfBlank(emailAddress.getText()) != null) {
            if (!contactDetails.equals("")) contactDetails += "\n";
            contactDetails += "Email:   " + emailAddress.getText().trim();
        }
        // These calls run after the commit, so if either fails the customer stays saved while the
        // exception still reaches finish.
        int rowID = customerAdded(customerID, tradingName.getText().trim(), Params.formatAddress(address), contactDetails, (String) customerType.getSelectedItem());
        showCustomerDetails(rowID);
    }

    /**
     * The parent must declare a public customerAdded(Long, String, String, String, String) that
     * returns the Integer row ID.
     */
    private int customerAdded(long customerID, String customerName, String address, String contactDetails, String customerType) throws Exception {
        try {
            // getMethod matches the declared types exactly and finds only public methods, so the
            // parent must take a boxed Long, not a long.
            Class<?>[] parameterTypes = {Long.class, String.class, String.class, String.class, String.class};
            Object[] arguments = {new Long(customerID), customerName, address, contactDetails, customerType};
            Method customerAddedMethod = parent.getClass().getMethod("customerAdded", parameterTypes);
            // The result is cast to Integer and then unboxed for the int return, so a null return
            // throws NullPointerException here.
            Integer rowId = (Integer) customerAddedMethod.invoke(parent, arguments);
            return rowId;
        } catch (NoSuchMethodException e) {
            throw new Exception("No customerAdded method found");
        } catch (IllegalAccessException e) {
            throw new Exception("The customerAdded method could not be accessed");
        } catch (InvocationTargetException e) {
            // Unwraps the target exception so that the parent's own error, not the reflection
            // wrapper, reaches finish.
            throw (Exception) e.getCause();
        }
    }

    /**
     * The parent must declare a public customerDetails(Integer).
     */
    private void showCustomerDetails(int rowID) throws Exception {
        try {
            Class<?>[] parameterTypes = {Integer.class};
            // As in customerAdded, the parameter must be declared as Integer for getMethod to
            // match it.
            Object[] arguments = {new Integer(rowID)};
            Method customerDetailsMethod = parent.getClass().getMethod("customerDetails", parameterTypes);
            customerDetailsMethod.invoke(parent, arguments);
        } catch (NoSuchMethodException e) {
            throw new Exception("No customerDetails method found");
        } catch (IllegalAccessException e) {
            throw new Exception("The customerDetails method could not be accessed");
        } catch (InvocationTargetException e) {
            throw (Exception) e.getCause();
        }
    }
}
