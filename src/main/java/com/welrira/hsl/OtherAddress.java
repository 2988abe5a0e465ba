package com.welrira.hsl;

import com.welrira.textfields.AutoCompleteComboBox;
import com.welrira.textfields.TextField;
import com.welrira.utils.EscapeDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

/**
 * The class which defines the use an other address.
 */
class OtherAddress 
{
    /**
     * Mode passed to nothing here directly; the OK button dispatches on it, so mode_ADD calls the
     * parent's addressAdded and mode_VIEW its addressSaved.
     */
    public static final int mode_ADD = 1; 
    public static final int mode_VIEW = 2; 
    
    // The same row ID.
    private int rowID = 0;

    // The mode.
    private int mode;
    
    // The parent calling object.
    private Object parent;

    // The parent JFrame.
    private JFrame parentFrame;
    
    // The dialog for entering the address.
    private EscapeDialog dialog;

    // The Address Details control.
    private AddressDetails address;
    
    // The various types of addresses.
    private AutoCompleteComboBox addressType = new AutoCompleteComboBox(new Vector<>());
    
    // The telephone number.
    private TextField phoneNumber = new TextField(15);
    
    // The fax number.
    private TextField faxNumber = new TextField(15);
    
    // The email address.
    private TextField emailAddress = new TextField(25);
    
    // The okay/cancel buttons.
    private JButton okay;
    private JButton cancel;

    /**
     * Parallel lookups: the ID at index i belongs to the name at index i, and index 0 holds the
     * blank entry with ID 0. Both must be cleared and filled together or the two lookups drift
     * apart.
     */
    private Vector<Integer> addressTypeIDs = new Vector<Integer>();
    private Vector<String> addressTypeNames = new Vector<String>();
    
    /**
     * The constructor.
     * 
     * @param parent the parent calling object.
     * @param parentFrame the parent JFrame.
     */
    OtherAddress(Object parent, JFrame parentFrame)
    {
        this.parent = parent;
        this.parentFrame = parentFrame;

        // A failed lookup load is only reported, so the dialog is still built, with an address
        // type list that holds at most the blank entry.
        try
        {
            getAddressTypes();
        }
        catch(Exception ex)
        {
            JOptionPane.showMessageDialog(Params.frame, ex.getMessage(),"Error", JOptionPane.ERROR_MESSAGE);
        }
        
        // Built once per instance and reused; addAddress and viewAddress only reset the fields and
        // show the same dialog.
        createDialog();
    }

    /**
     * Create the dialog to handle the address details.
     */
    private void createDialog()
    {
        // Create the dialog.
        dialog = new EscapeDialog(parentFrame, "Address Details", false);
        
        // The address control.
        address = new AddressDetails(this, dialog, 19);
        address.init();
        
        // Focus goes to the address type first each time the dialog opens.
        dialog.addWindowListener(new WindowAdapter() 
        {
            public void windowOpened(WindowEvent e)
            {
                addressType.requestFocus();
            }

            public void windowClosed(WindowEvent e)
            {
            }
        });

        // Create the various controls.
        addressType.setEditable(true);
        addressType.setBackground(Color.white);
        addressType.setFont(addressType.getFont().deriveFont(Font.PLAIN));
        // Strict, so typed text is held to the names in the data list, which keeps
        // getAddressTypeID able to map the selection back to an ID.
        addressType.setStrict(true);
        
        JPanel phoneNumberPanel = new JPanel();
        phoneNumberPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        phoneNumberPanel.add(phoneNumber);

        JPanel faxNumberPanel = new JPanel();
        faxNumberPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        faxNumberPanel.add(faxNumber);
        
        JPanel emailAddressPanel = new JPanel();
        emailAddressPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        emailAddressPanel.add(emailAddress);

        JPanel labelsPanel = new JPanel();
        labelsPanel.setLayout(new GridLayout(3, 0, 0, 7));
        labelsPanel.add(new JLabel("Telephone:     "));
        labelsPanel.add(new JLabel("Fax: "));
        labelsPanel.add(new JLabel("Email: "));

        JPanel fieldsPanel = new JPanel();
        fieldsPanel.setLayout(new GridLayout(3, 0, 0, 3));
        fieldsPanel.add(phoneNumberPanel);
        fieldsPanel.add(faxNumberPanel);
        fieldsPanel.add(emailAddressPanel);
        
        JPanel contactDetailsPanel = new JPanel();
        contactDetailsPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        contactDetailsPanel.add(labelsPanel);
        contactDetailsPanel.add(fieldsPanel);
        
        JPanel addressTypePanel = new JPanel();
        addressTypePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        addressTypePanel.add(new JLabel("Address type: "));
        addressTypePanel.add(addressType);
        
        // The dialog panel.
        JPanel dialogPanel = new JPanel();
        dialogPanel.setLayout(new BorderLayout(10,5));
        dialogPanel.add(addressTypePanel, BorderLayout.NORTH);        
        dialogPanel.add(address, BorderLayout.CENTER);        
        dialogPanel.add(contactDetailsPanel, BorderLayout.SOUTH);
        dialogPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
        
        // Add the controls to the dialog.
        dialog.getContentPane().add(setupControlPanel(), BorderLayout.EAST);        
        dialog.getContentPane().add(dialogPanel, BorderLayout.CENTER);       
        dialog.pack();
        
        // Position the dialog in the centre of the screen.
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension dialogSize = dialog.getSize();

        // Only the size used for centring is clamped; the dialog itself keeps its packed size. An
        // oversized height is halved, for example a 900 pixel screen centres as if the dialog were
        // 450 high.
        if (dialogSize.height > screenSize.height)
            dialogSize.height = screenSize.height / 2;
    
        if (dialogSize.width > screenSize.width)
            dialogSize.width = screenSize.width;
    
        dialog.setLocation((screenSize.width - dialogSize.width) / 2, (screenSize.height - dialogSize.height) / 2);
    }
        
    /**
     * Create the okay/cancel buttons panel.
     */
    private JPanel setupControlPanel()
    {
        // Create them.
        okay = new JButton("Ok");
        okay.setPreferredSize(new Dimension(80,25));
        okay.setMaximumSize(new Dimension(80,25));
        okay.setMnemonic('O');
        
        // The okay action listener.
        okay.addActionListener(new ActionListener() 
        {
            public void actionPerformed(ActionEvent ae)
            {
                try
                {
                    // Any other mode value skips the parent call but still closes the dialog.
                    if (mode == mode_ADD)
                        addressAdded();
                    else if (mode == mode_VIEW)
                        addressSaved();

                    // Disposed only after the parent call returns; if it throws, the error is
                    // shown and the dialog stays open with the entered data.
                    dialog.dispose();
                }
                catch(Exception ex)
                {
                    JOptionPane.showMessageDialog(dialog, ex.getMessage(),"Error", JOptionPane.ERROR_MESSAGE);
                }
            }
        });

        cancel = new JButton("Cancel");
        cancel.setPreferredSize(new Dimension(80,25));
        cancel.setMaximumSize(new Dimension(80,25));
        cancel.setMnemonic('C');

        // The cancel action listener.
        cancel.addActionListener(new ActionListener() 
        {
            public void actionPerformed(ActionEvent ae)
            {
                dialog.dispose();
            }
        });

        // The button panel.
        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new GridLayout(2,0,0,5));
        buttonPanel.add(okay);
        buttonPanel.add(cancel);
        buttonPanel.setBorder(new EmptyBorder(5,5,0,5));
        
        // The control panel.
        JPanel controlPanel = new JPanel();
        controlPanel.setLayout(new BorderLayout());
        controlPanel.add(buttonPanel, BorderLayout.NORTH);
        
        return controlPanel;
    }

    /**
     * Get the address type using the address type ID.
     * 
     * @param addressTypeID the address type ID.
     */
    private String getAddressTypeName(int addressTypeID)
    {
        String addressTypeName = null;
        
        // Get the name, using the lookups.
        int i = addressTypeIDs.indexOf(addressTypeID);
    
        // An ID not in the lookups gives null, which viewAddress passes on as the selected item.
        if (i >= 0)
            addressTypeName = addressTypeNames.elementAt(i);

        return addressTypeName;
    }

    /**
     * Get the address type using the address type name.
     * 
     * @param addressTypeName the address type name.
     */
    private int getAddressTypeID(String addressTypeName)
    {
        // Boxed so an unknown name gives null, and unboxing that null for the int return throws
        // NullPointerException; callers must only pass names taken from the lookups.
        Integer addressTypeID = null;
        
        // Get the ID, using the lookups.
        int i = addressTypeNames.indexOf(addressTypeName);
    
        if (i >= 0)
            addressTypeID = addressTypeIDs.elementAt(i);

        return addressTypeID;
    }
    
    /**
     * Get a list of address types. 
     */
    private void getAddressTypes() throws Exception
    {
        addressTypeIDs.removeAllElements();
        addressTypeNames.removeAllElements();

        // Set up the lookups with a null value.
        addressTypeIDs.addElement(new Integer(0));
        addressTypeNames.addElement("");
            
        String query = " select ID," +
                       "\t Name" +
                       " from" +
                       "\t tblAddressType" +
                       " order by" +
                       " Name"; 

        try
        {
            ResultSet resultSet =  Params.db_statement.executeQuery(query);           

            while (resultSet.next())
            {
                // Get the columns of data.
                int addressTypeID = resultSet.getInt(1);
                String addressTypeName = resultSet.getString(2);

                // Trim any padding from the name.
                if (addressTypeName != null)
                    addressTypeName = addressTypeName.trim();
                
                // Add them to the address type lookups.
                addressTypeIDs.addElement(new Integer(addressTypeID));
                addressTypeNames.addElement(addressTypeName);
            }

            resultSet.close();
        }
        catch(SQLException ex)
        {
            throw new Exception(ex.getMessage() + " ["+ex.getSQLState()+"] Database error code:" + ex.getErrorCode());
        }
        
        // Assign the list of address types to the address type combobox.
        addressType.setDataList(addressTypeNames);
        
        // Make the combobox the preferred size or a minimum of 100 pixels 
        // so that it is wide enough to view the address type properly on screen.
        int width = (int)addressType.getPreferredSize().getWidth();
            
        // The combo box is given at least 100 pixels, with its height fixed at 20.
        if (width < 100)
            width = 100;
            
        addressType.setPreferredSize(new Dimension(width,20));
    }

    /**
     * To pass a new address being added back to the parent.
     */
    private void addressAdded() throws Exception
    {
        try
        {
            // getMethod matches parameter types exactly, so the parent must declare a public
            // addressAdded with these boxed types in this order; primitive int parameters would
            // not be found.
            Class[] parameterTypes = {Integer.class, String.class, Address.class, String.class, String.class, String.class};
            Object[] arguments = {getAddressTypeID(), getAddressTypeName(), getAddress(), phoneNumber.getText(), faxNumber.getText(), emailAddress.getText()};
            Method addressAddedMethod = parent.getClass().getMethod("addressAdded", parameterTypes);
            addressAddedMethod.invoke(parent, arguments);
        }
        catch(NoSuchMethodException e)
        {
            throw new Exception("No addressAdded method found");
        }
        catch(IllegalAccessException e)
        {
            throw new Exception("The addressAdded method could not be accessed");
        }
        catch(InvocationTargetException e)
        {
            // The parent's own exception is rethrown unwrapped so its message reaches the error
            // dialog. A cause that is an Error, not an Exception, would fail this cast.
            throw (Exception)e.getCause();
        }
    }

    /**
     * To pass a saved address back to the parent.
     */
    private void addressSaved() throws Exception
    {
        try
        {
            // Same as addressAdded but with the row ID first, so the parent can tell which
            // existing row was edited.
            Class[] parameterTypes = {Integer.class, Integer.class, String.class, Address.class, String.class, String.class, String.class};
            Object[] arguments = {new Integer(rowID), getAddressTypeID(), getAddressTypeName(), getAddress(), phoneNumber.getText(), faxNumber.getText(), emailAddress.getText()};
            Method addressSavedMethod = parent.getClass().getMethod("addressSaved", parameterTypes);
            addressSavedMethod.invoke(parent, arguments);
        }
        catch(NoSuchMethodException e)
        {
            throw new Exception("No addressSaved method found");
        }
        catch(IllegalAccessException e)
        {
            throw new Exception("The addressSaved method could not be accessed");
        }
        catch(InvocationTargetException e)
        {
            throw (Exception)e.getCause();
        }
    }

    /**
     * Get the address type ID.
     */
    private int getAddressTypeID()
    {
        int addressTypeID = 0;
        
        // Index 0 is the blank entry, and -1 means nothing selected; both give type ID 0.
        if (addressType.getSelectedIndex() > 0)
            addressTypeID = getAddressTypeID((String)addressType.getSelectedItem());
        
        return addressTypeID;
    }
    
    /**
     * Get the address type name.
     */
    private String getAddressTypeName()
    {
        // May be the blank entry or, after viewAddress with an unknown ID, null.
        return (String)addressType.getSelectedItem();
    }

    /**
     * Get the address from the address object.
     */
    private Address getAddress()
    {
        return address.getAddress();
    }

    /**
     * Open the dialog to add an address.
     */
    public void addAddress()
    {
        // Set the mode.
        mode = mode_ADD;

        // Set the various fields.
        addressType.setSelectedIndex(0);
        address.clear();
        phoneNumber.setText("");
        faxNumber.setText("");
        emailAddress.setText("");
        
        // Display the dialog.
        dialog.setVisible(true);
    }

    /**
     * Open the dialog to view/edit an address.
     * 
     * @param rowID the row ID of the address.
     * @param addressTypeID the address type ID.
     * @param address the address.
     * @param phoneNumber the telephone number.
     * @param faxNumber the fax number.
     * @param emailAddress the email address.
     */
    public void viewAddress(int rowID, int addressTypeID, Address address, String phoneNumber, String faxNumber, String emailAddress)
    {
        // The row ID.
        this.rowID = rowID;
        
        // Set the mode.
        mode = mode_VIEW;

        // Set the various fields.
        addressType.setSelectedItem(getAddressTypeName(addressTypeID));
        this.address.setAddress(address);
        this.phoneNumber.setText(phoneNumber);
        this.faxNumber.setText(faxNumber);
        this.emailAddress.setText(emailAddress);
        
        // Display the dialog.
        dialog.setVisible(true);
    }
}
