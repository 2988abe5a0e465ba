/*
 * Builds and runs a Swing form for one courier record: it reads the row from tblCourier, saves it,
 * and deletes it together with its dependent rows. The parent screen calls init first and then
 * either clear or find to fill the fields. The navigation buttons and save requests go back to the
 * parent through methods looked up by reflection. save writes the main address, the courier row,
 * the other addresses and the contacts in one transaction on Params.db, and either commits it or
 * rolls it back. modified compares the screen with the stored row (or with empty values for a new
 * courier) and also asks the three child panels, while the static deleteCourier refuses to remove
 * a courier that POS orders or regions still reference.
 */
package com.welrira.hsl;

import com.welrira.textfields.AmountField;
import com.welrira.textfields.AutoCompleteComboBox;
import com.welrira.textfields.TextField;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyListener;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.border.EmptyBorder;

/**
 * Form panel for one courier: name, main address, telephone, fax, email, parcel cost and default
 * weights, with the other addresses and the contacts in their own tables. The parent is reached
 * by reflection and must have public no-argument actionSave, previousRecord and nextRecord
 * methods.
 */
class Courier extends JPanel 
{
    // --------------------------------------------------------------------------------//

    private                 Object parent;
    /**
     * Owner window for every dialog this form shows, and also passed on to the child panels.
     */
    private                 JFrame parentFrame;
    /**
     * When false, the previous and next buttons are never added to the layout, but clear and find
     * still enable and disable them.
     */
    private                 boolean showNavigation;
    /**
     * Set to 0 by clear, set by find, and replaced with a generated ID when save inserts. It is
     * the key for the update, for the child saves and for modified's lookup.
     */
    private                 long courierID;
    private                 JButton previous = new JButton(Images.upIcon); 
    private                 JButton next = new JButton(Images.downIcon);
    private                 TextField courierName = new TextField(50);
    private                 AutoCompleteComboBox addressType = new AutoCompleteComboBox(new Vector<String>());
    /**
     * ID of the courier's main address. find reads it from the courier row and save replaces it
     * with whatever address.save returns.
     */
    private                 long addressID;
    private                 AddressDetails address;
    private                 TextField phoneNumber = new TextField(15);
    private                 TextField faxNumber = new TextField(15);
    private                 TextField emailAddress = new TextField(25);
    private                 AmountField parcelCost = new AmountField(6);
    private                 AmountField defaultWeightFrom = new AmountField(6);
    private                 AmountField defaultWeightTo = new AmountField(6);
    private                 CourierAddresses otherAddresses;
    private                 CourierContacts contacts;
    /**
     * Becomes true once a row has been loaded or saved, and back to false in clear; modified uses
     * it to choose what to compare against.
     */
    private                 boolean foundCourier = false;
    /**
     * Parallel to addressTypeNames: the ID at index i belongs to the name at index i. Index 0
     * always holds ID 0 with a blank name, as added by getAddressTypes.
     */
    private                 Vector<Integer> addressTypeIDs = new Vector<Integer>();
    private                 Vector<String> addressTypeNames = new Vector<String>();
    /**
     * Kept as a field, unlike the add buttons, because init sets its enabled state from
     * Params.deleteRecordsEnabled.
     */
    private                 JButton deleteAddressButton = new JButton(Images.deleteIcon);
    private                 JButton deleteContactButton = new JButton(Images.deleteIcon);

    // --------------------------------------------------------------------------------//

    Courier(Object parentParam, JFrame parentFrameParam, boolean showNavigationParam)
    {
        parent = parentParam;
        parentFrame = parentFrameParam;
        showNavigation = showNavigationParam;
        // The three child panels must exist before setupPanel runs, because setupPanel places
        // address, otherAddresses and contacts into the layout.
        address = new AddressDetails(this, parentFrame, 19);
        otherAddresses = new CourierAddresses(this, parentFrame);
        contacts = new CourierContacts(this, parentFrame);
        setupPanel();
    }

    // --------------------------------------------------------------------------------//

    private void setupPanel()
    {
        JPanel detailsPanel,topPanel,titlePanel,navigationPanel;
        JPanel row0Panel,row1Panel;
        Box titleBox1;
        JTabbedPane courierPane;
        
        previous.setPreferredSize(new Dimension(22,22));
        previous.setMaximumSize(new Dimension(22,22));
        previous.setToolTipText("Previous record");
        previous.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent ae)
            {
                try
                {
                    // Only Yes saves before moving on; a failed save keeps the record on screen.
                    if ( modified() )
                    {
                        int option = JOptionPane.showConfirmDialog(parentFrame, "Do you want to save the changes made", "Save Changes", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
                        // Cancel or closing the dialog leaves the current record on screen with
                        // its edits and skips the move.
                        if (option == JOptionPane.CANCEL_OPTION || option == JOptionPane.CLOSED_OPTION) return;
                        // Choosing No falls through without saving, so the edits are dropped when
                        // the parent loads the previous record.
                        if (option == JOptionPane.YES_OPTION) actionSave();
                    }
                    previousRecord();
                }
                catch(Exception ex)
                {
                    // Exceptions from the parent's save or navigation reach this handler unwrapped
                    // by the reflective helpers, so their own message is shown.
                    JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                }
            }
        });

        next.setPreferredSize(new Dimension(22,22));
        next.setMaximumSize(new Dimension(22,22));
        next.setToolTipText("Next record");
        // Same save prompt and error handling as the previous button, but it ends by asking the
        // parent for the next record.
        next.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent ae)
            {
                try
                {
                    if ( modified() )
                    {
                        int option = JOptionPane.showConfirmDialog(parentFrame, "Do you want to save the changes made", "Save Changes", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
                        if (option == JOptionPane.CANCEL_OPTION || option == JOptionPane.CLOSED_OPTION) return;
                        if (option == JOptionPane.YES_OPTION) actionSave();
                    }
                    nextRecord();
                }
                catch(Exception ex)
                {
                    JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                }
            }
        });

        navigationPanel = new JPanel();
        navigationPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 0));
        navigationPanel.add(previous);
        navigationPanel.add(next);
        navigationPanel.setBorder(new EmptyBorder(0,10,0,0));
        
        row0Panel = new JPanel();
        row0Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        row0Panel.add(new JLabel("Name:"));
        row0Panel.setBorder(new EmptyBorder(0,5,0,5));
        
        row1Panel = new JPanel();
        row1Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
        row1Panel.add(courierName);
        // The navigation buttons sit beside the name field only when the constructor asked for
        // navigation.
        if ( showNavigation )   row1Panel.add(navigationPanel);
        
        titleBox1 = Box.createVerticalBox();
        titleBox1.add(row0Panel);
        titleBox1.add(Box.createVerticalStrut(2));
        titleBox1.add(row1Panel);
        titleBox1.add(Box.createVerticalStrut(5));
        
        titlePanel = new JPanel();
        titlePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        titlePanel.add(titleBox1);

        detailsPanel = new JPanel();
        detailsPanel.setLayout(new BorderLayout());
        detailsPanel.add(titlePanel, BorderLayout.NORTH);

        // Courier pane
        courierPane = new JTabbedPane();
        // Both tabs are built once here; the Details tab holds the main address, the contact
        // numbers and the cost fields.
        courierPane.add("Details", setupDetailsPanel());
        courierPane.add("Other Addresses", setupOtherAddressesPanel());

        topPanel = new JPanel();
        topPanel.setLayout(new BorderLayout());
        topPanel.add(detailsPanel, BorderLayout.NORTH);
        topPanel.add(courierPane, BorderLayout.CENTER);
        
        setLayout(new BorderLayout(0,10));
        add(topPanel, BorderLayout.CENTER);
        // The contacts table goes below the tabs rather than in them, so it stays visible
        // whichever tab is selected.
        add(setupContactsPanel(), BorderLayout.SOUTH);
        setBorder(new EmptyBorder(5,5,5,5));
    }

    // --------------------------------------------------------------------------------//

    private JPanel setupDetailsPanel()
    {
        JPanel detailsPanel,leftPanel,rightPanel,addressTypePanel;
        Box addressBox;        
        JPanel courierPanel,courierLabelsPanel,courierFieldsPanel,phoneNumberPanel,faxNumberPanel,emailAddressPanel;
        JPanel costsPanel,costsLabelsPanel,costsFieldsPanel,parcelCostPanel,defaultWeightFromPanel,defaultWeightToPanel;

        // The combo box is editable so the user can type into it; its list comes from
        // getAddressTypes through setDataList.
        addressType.setEditable(true);
        addressType.setBackground(Color.white);        
        addressType.setFont(addressType.getFont().deriveFont(Font.PLAIN));
        addressType.setStrict(true);
        
        addressTypePanel = new JPanel();
        addressTypePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        addressTypePanel.add(new JLabel("Address type: "));        
        addressTypePanel.add(addressType);

        phoneNumberPanel = new JPanel();
        phoneNumberPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        phoneNumberPanel.add(phoneNumber);
        faxNumberPanel = new JPanel();
        faxNumberPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        faxNumberPanel.add(faxNumber);
        emailAddressPanel = new JPanel();
        emailAddressPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        emailAddressPanel.add(emailAddress);
        
        courierLabelsPanel = new JPanel();
        // The labels grid and the fields grid each have three rows in the same order, so row n of
        // one lines up with row n of the other; a new field has to go into both grids.
        courierLabelsPanel.setLayout(new GridLayout(3,0,0,7));
        courierLabelsPanel.add(new JLabel("Telephone:     "));        
        courierLabelsPanel.add(new JLabel("Fax: "));        
        courierLabelsPanel.add(new JLabel("Email: "));        
        courierFieldsPanel = new JPanel();
        courierFieldsPanel.setLayout(new GridLayout(3,0,0,3));
        courierFieldsPanel.add(phoneNumberPanel);
        courierFieldsPanel.add(faxNumberPanel);
        courierFieldsPanel.add(emailAddressPanel);
        courierPanel = new JPanel();
        courierPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        courierPanel.add(courierLabelsPanel);
        courierPanel.add(courierFieldsPanel);

        addressBox = Box.createVerticalBox();
        addressBox.add(addressTypePanel);
        addressBox.add(Box.createVerticalStrut(5));
        addressBox.add(address);
        addressBox.add(Box.createVerticalStrut(5));
        addressBox.add(courierPanel);
        addressBox.add(Box.createVerticalStrut(5));

        // Parcel cost and default weight band
        parcelCostPanel = new JPanel();
        parcelCostPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        parcelCostPanel.add(parcelCost);
        defaultWeightFromPanel = new JPanel();
        defaultWeightFromPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        defaultWeightFromPanel.add(defaultWeightFrom);
        defaultWeightToPanel = new JPanel();
        defaultWeightToPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        defaultWeightToPanel.add(defaultWeightTo);

        costsLabelsPanel = new JPanel();
        // Same pairing as the contact fields: the three labels here line up with the three field
        // panels in costsFieldsPanel, in the same order.
        costsLabelsPanel.setLayout(new GridLayout(3,0,0,7));
        costsLabelsPanel.add(new JLabel("Parcel cost: "));        
        costsLabelsPanel.add(new JLabel("Default weight from: "));        
        costsLabelsPanel.add(new JLabel("Default weight to: "));        
        costsFieldsPanel = new JPanel();
        costsFieldsPanel.setLayout(new GridLayout(3,0,0,3));
        costsFieldsPanel.add(parcelCostPanel);
        costsFieldsPanel.add(defaultWeightFromPanel);
        costsFieldsPanel.add(defaultWeightToPanel);
        costsPanel = new JPanel();
        costsPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        costsPanel.add(costsLabelsPanel);
        costsPanel.add(costsFieldsPanel);

        // Placing the address box at NORTH keeps it at its preferred height instead of stretching
        // it to fill the column.
        leftPanel = new JPanel();
        leftPanel.setLayout(new BorderLayout(0,0));
        leftPanel.add(addressBox, BorderLayout.NORTH);
        leftPanel.setBorder(new EmptyBorder(0,0,0,5));
        rightPanel = new JPanel();
        rightPanel.setLayout(new BorderLayout(0,10));
        rightPanel.add(costsPanel, BorderLayout.NORTH);
        
        detailsPanel = new JPanel();
        detailsPanel.setLayout(new BorderLayout(10,0));
        detailsPanel.add(leftPanel, BorderLayout.WEST);
        detailsPanel.add(rightPanel, BorderLayout.CENTER);
        detailsPanel.setBorder(new EmptyBorder(5,5,5,5));

        return detailsPanel;
    }

    // --------------------------------------------------------------------------------//

    private JPanel setupOtherAddressesPanel()
    {
        JPanel addressDetailsPanel,buttonPanel;
        JButton addAddressButton;
        
        addAddressButton = new JButton(Images.addIcon);
        addAddressButton.setMaximumSize(new Dimension(22,22));
        addAddressButton.setPreferredSize(new Dimension(22,22));
        addAddressButton.setToolTipText("Add record");
        addAddressButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // Add and delete act only on the CourierAddresses panel; its rows reach the
                // database when this form's save calls otherAddresses.save.
                otherAddresses.add();
            }
        });
        // Its enabled state is set later by init, not here.
        deleteAddressButton.setMaximumSize(new Dimension(22,22));
        deleteAddressButton.setPreferredSize(new Dimension(22,22));
        deleteAddressButton.setToolTipText("Delete record");
        deleteAddressButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                try
                {
                    // Any exception from the delete is shown as an error message rather than
                    // passed up to Swing.
                    otherAddresses.delete();
                }
                catch(Exception ex)
                {
                    JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                }
            }
        });

        buttonPanel = new JPanel();
        buttonPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 3, 0));
        buttonPanel.add(addAddressButton);
        buttonPanel.add(deleteAddressButton);
        buttonPanel.setBorder(new EmptyBorder(5,5,0,0));

        addressDetailsPanel = new JPanel();
        addressDetailsPanel.setLayout(new BorderLayout());
        addressDetailsPanel.add(buttonPanel, BorderLayout.NORTH);
        addressDetailsPanel.add(otherAddresses, BorderLayout.CENTER);
        
        return addressDetailsPanel;
    }
    
    // --------------------------------------------------------------------------------//

    private JPanel setupContactsPanel()
    {
        JPanel buttonPanel,contactDetailsPanel,contactsPanel;
        JTabbedPane contactsPane;
        JButton addContactButton;
        
        addContactButton = new JButton(Images.addIcon);
        addContactButton.setMaximumSize(new Dimension(22,22));
        addContactButton.setPreferredSize(new Dimension(22,22));
        addContactButton.setToolTipText("Add record");
        addContactButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // Adds a contact row to the CourierContacts panel; contacts.save writes the rows
                // during this form's save.
                contacts.add();
            }
        });
        deleteContactButton.setMaximumSize(new Dimension(22,22));
        deleteContactButton.setPreferredSize(new Dimension(22,22));
        deleteContactButton.setToolTipText("Delete record");
        deleteContactButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                try
                {
                    contacts.delete();
                }
                catch(Exception ex)
                {
                    JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                }
            }
        });

        buttonPanel = new JPanel();
        buttonPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 3, 0));
        buttonPanel.add(addContactButton);
        buttonPanel.add(deleteContactButton);
        buttonPanel.setBorder(new EmptyBorder(5,5,0,0));

        contactDetailsPanel = new JPanel();
        contactDetailsPanel.setLayout(new BorderLayout());
        contactDetailsPanel.add(buttonPanel, BorderLayout.NORTH);
        contactDetailsPanel.add(contacts, BorderLayout.CENTER);

        // Contact pane
        contactsPane = new JTabbedPane();
        contactsPane.add("Contacts", contactDetailsPanel);

        contactsPanel = new JPanel();
        contactsPanel.setLayout(new BorderLayout());
        // With the tabs at WEST and an empty panel at CENTER, the contacts tab keeps its preferred
        // width while the filler takes the remaining space.
        contactsPanel.add(contactsPane, BorderLayout.WEST);
        contactsPanel.add(new JPanel(), BorderLayout.CENTER);
        
        return contactsPanel;
    }

    // --------------------------------------------------------------------------------//

    private String getAddressTypeName(int addressTypeID)
    {
        String addressTypeName = null;
        // Looks up the ID in the ID list and returns the name at the same index, or null if the ID
        // was not loaded. For example, with IDs [0,3,5] and names ["","A","B"], ID 5 is at index 2
        // and gives "B".
        int i = addressTypeIDs.indexOf(Integer.valueOf(addressTypeID));
        if ( i >= 0 )   addressTypeName = addressTypeNames.elementAt(i);
        return addressTypeName;
    }

    // --------------------------------------------------------------------------------//

    private int getAddressTypeID(String addressTypeName)
    {
        // An unknown or blank name gives 0, the placeholder ID.
        Integer addressTypeID = Integer.valueOf(0);
        // indexOf uses equals, so the name must match a loaded entry exactly, including case. With
        // names ["","A","B"] and IDs [0,3,5], "B" gives 5 and "b" gives 0.
        int i = addressTypeNames.indexOf(addressTypeName);
        if ( i >= 0 )   addressTypeID = addressTypeIDs.elementAt(i);
        return addressTypeID.intValue();
    }

    // --------------------------------------------------------------------------------//

    private void getAddressTypes() throws Exception
    {
        ResultSet resultSet;
        int addressTypeID,width;
        String addressTypeName;

        // Both lists are emptied first, so calling init again rebuilds them instead of adding
        // duplicates.
        addressTypeIDs.removeAllElements();
        addressTypeNames.removeAllElements();
        // Index 0 is a blank address type with ID 0, and clear() selects it.
        addressTypeIDs.addElement(Integer.valueOf(0));
        addressTypeNames.addElement("");

        // The query sorts by name, so the names after the blank entry at index 0 appear
        // alphabetically.
        String query = " select ID,\t Name from\t tblAddressType order by Name";
        try
        {
            resultSet = Params.db_statement.executeQuery(query);
            while(resultSet.next())
            {
                addressTypeID = resultSet.getInt(1);
                addressTypeName = resultSet.getString(2);
                // Names are trimmed so the combo box entries match the trimmed text used
                // elsewhere; a null name is stored as null.
                if ( addressTypeName != null ) addressTypeName = addressTypeName.trim();
                addressTypeIDs.addElement(Integer.valueOf(addressTypeID));
                addressTypeNames.addElement(addressTypeName);
            }
            resultSet.close();
        }
        catch(SQLException ex)
        {
            // The SQLException becomes a plain Exception whose message carries the SQL state and
            // vendor error code. Every database call in this class reports errors the same way.
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
        }
        addressType.setDataList(addressTypeNames);
        // The width is taken after the data list is set, so it follows the longest entry, but it
        // is never less than 100. A preferred width of 80 becomes 100, and 140 stays 140; the
        // height is always 20.
        width =  (int)addressType.getPreferredSize().getWidth();
        if ( width < 100 )  width = 100;
        addressType.setPreferredSize(new Dimension(width,20));
    }

    // --------------------------------------------------------------------------------//
    
    public void actionSave() throws Exception
    {
        try
        {
            // The parent's public no-argument actionSave is found by reflection.
            Class[] parameterTypes = null;
            Object[] arguments = null;
            // A null parameter-type array means the lookup is for a no-argument method. getMethod
            // finds only public methods, inherited ones included, and throws NoSuchMethodException
            // if there is none.
            Method actionSaveMethod = parent.getClass().getMethod("actionSave", parameterTypes);
            actionSaveMethod.invoke(parent, arguments);
        }
        catch (NoSuchMethodException e)
        {
            throw e;
        }
        catch (IllegalAccessException e)
        {
            throw e;
        }
        catch (InvocationTargetException e)
        {
            // The target's own exception is rethrown, so callers see the parent's message rather
            // than the reflection wrapper.
            throw (Exception)e.getCause();
        }
    }

    // --------------------------------------------------------------------------------//

    private void previousRecord() throws Exception
    {
        try
        {
            Class[] parameterTypes = null;
            Object[] arguments = null;
            // Same reflective lookup as actionSave, for the parent's public no-argument
            // previousRecord.
            Method previousRecordMethod = parent.getClass().getMethod("previousRecord", parameterTypes);
            previousRecordMethod.invoke(parent, arguments);
        }
        catch (NoSuchMethodException e)
        {
            throw e;
        }
        catch (IllegalAccessException e)
        {
            throw e;
        }
        catch (InvocationTargetException e)
        {
            throw (Exception)e.getCause();
        }
    }

    // --------------------------------------------------------------------------------//

    private void nextRecord() throws Exception
    {
        try
        {
            Class[] parameterTypes = null;
            Object[] arguments = null;
            // Same reflective lookup as actionSave, for the parent's public no-argument
            // nextRecord.
            Method nextRecordMethod = parent.getClass().getMethod("nextRecord", parameterTypes);
            nextRecordMethod.invoke(parent, arguments);
        }
        catch (NoSuchMethodException e)
        {
            throw e;
        }
        catch (IllegalAccessException e)
        {
            throw e;
        }
        catch (InvocationTargetException e)
        {
            throw (Exception)e.getCause();
        }
    }

    // --------------------------------------------------------------------------------//

    private void checkMand() throws Exception
    {
        // Check courier name
        if ( courierName.getText().trim().equals("") )
        {
            // Focus moves to the empty field before the throw, so the user is already on it when
            // the error message appears.
            courierName.requestFocus();
            throw new Exception("Enter a courier name");
        }
    }

    // --------------------------------------------------------------------------------//

    public void init()
    {
        // The lookup list is loaded before clear() selects its index 0.
        address.init();
        // Each child panel is initialised before this form is cleared, since clear calls their
        // clear methods too.
        otherAddresses.init();
        contacts.init();
        // The parcel cost uses the currency format, while both weights use the format without a
        // currency sign.
        parcelCost.setAmountFormat(Params.amountFormat);
        defaultWeightFrom.setAmountFormat(Params.noCurrencyAmountFormat);
        defaultWeightTo.setAmountFormat(Params.noCurrencyAmountFormat);
        try
        {
            // A failure here is shown but does not stop init, so the delete buttons are still set
            // and the form is still cleared.
            getAddressTypes();
        }
        catch(Exception ex)
        {
            JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }
        try
        {
            // Both delete buttons follow the same setting; if reading it throws, they keep
            // whatever state they had.
            boolean deleteEnabled = Params.deleteRecordsEnabled();
            deleteAddressButton.setEnabled(deleteEnabled);
            deleteContactButton.setEnabled(deleteEnabled);
        }
        catch(Exception ex)
        {
            JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }
        // clear resets the record to an unsaved state with courier ID 0.
        clear();
        courierName.requestFocus();
    }

    // --------------------------------------------------------------------------------//

    public void clear()
    {
        // With ID 0, save's existence check takes the insert path unless a courier row with ID 0
        // exists.
        courierID = 0;
        // Navigation is disabled until find sets it from the flags its caller passes.
        previous.setEnabled(false);
        next.setEnabled(false);
        courierName.setText("");
        // Index 0 is the blank entry added by getAddressTypes.
        addressType.setSelectedIndex(0);
        addressID = 0;
        address.clear();
        phoneNumber.setText("");
        faxNumber.setText("");
        emailAddress.setText("");
        // Any exception from clearing an amount is ignored, so the remaining fields are still
        // cleared.
        try { parcelCost.setAmount(""); } catch (Exception e) {}
        try { defaultWeightFrom.setAmount(""); } catch (Exception e) {}
        try { defaultWeightTo.setAmount(""); } catch (Exception e) {}
        otherAddresses.clear();
        contacts.clear();
        // With the flag false, modified() compares the screen with empty values.
        foundCourier = false;
        courierName.requestFocus();
    }

    // --------------------------------------------------------------------------------//

    public void find(long courierID, boolean enablePrevious, boolean enableNext) throws Exception
    {
        // clear runs first because it resets courierID to 0, so the ID has to be assigned after
        // it; if no row is found, the form is left blank.
        clear();
        this.courierID = courierID;
        previous.setEnabled(enablePrevious);
        next.setEnabled(enableNext);
        find();
    }

    // --------------------------------------------------------------------------------//

    private void find() throws Exception
    {
        // Reset before the query, so an ID with no row leaves the flag false even when this is
        // called on its own.
        foundCourier = false;

        String query = " select Name,\t AddressTypeID,\t AddressID,\t Telephone,\t Fax,\t EmailAddress,\t ParcelCost,\t DefaultWeightFrom,\t DefaultWeightTo" +
                       " from\t tblCourier" +
                       " where\t ID = ?";
        try
        {
            PreparedStatement statement = Params.db.prepareStatement(query);
            // The ID is bound as a parameter rather than built into the SQL text.
            statement.setLong(1, courierID);
            ResultSet resultSet = statement.executeQuery();
            // If no row matches, the form stays cleared and the child panels are not loaded.
            if(resultSet.next())
            {
                courierName.setText(resultSet.getString(1));
                int addressTypeID = resultSet.getInt(2);
                addressID = resultSet.getLong(3);
                phoneNumber.setText(resultSet.getString(4));
                faxNumber.setText(resultSet.getString(5));
                emailAddress.setText(resultSet.getString(6));
                // getDouble returns 0 for an SQL NULL, so a missing amount is shown as zero.
                parcelCost.setAmount(resultSet.getDouble(7));
                defaultWeightFrom.setAmount(resultSet.getDouble(8));
                defaultWeightTo.setAmount(resultSet.getDouble(9));

                // Trimmed so that modified() sees the same text as the trimmed stored values.
                if ( ! courierName.getText().equals("") ) courierName.setText(courierName.getText().trim());
                // Each check skips trimming when the text is already empty.
                if ( ! phoneNumber.getText().equals("") ) phoneNumber.setText(phoneNumber.getText().trim());
                if ( ! faxNumber.getText().equals("") ) faxNumber.setText(faxNumber.getText().trim());
                if ( ! emailAddress.getText().equals("") ) emailAddress.setText(emailAddress.getText().trim());
                
                // The stored ID is turned back into its name, because the combo box holds names
                // only.
                addressType.setSelectedItem(getAddressTypeName(addressTypeID));
                foundCourier = true;
            }
            resultSet.close();
            statement.close();
        }
        catch(SQLException ex)
        {
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
        }
        // The children are loaded outside the try, so their exceptions pass through unwrapped;
        // they are not loaded when no courier row matched.
        if ( foundCourier )
        {
            address.find(addressID);
            otherAddresses.find(courierID);
            contacts.find(courierID);
        }
        courierName.requestFocus();
    }

    // --------------------------------------------------------------------------------//

    public void add()
    {
    }

    // --------------------------------------------------------------------------------//

    public long save() throws Exception
    {
        // Starts out as an insert; it changes to an update only if a row with the current ID is
        // found.
        boolean insert = true;

        // Validation comes before any database work, so a blank name throws without touching the
        // database.
        checkMand();

        try
        {
            // Determine save type
            PreparedStatement statement = Params.db.prepareStatement("select 0 from tblCourier where ID = ?");
            statement.setLong(1, courierID);
            ResultSet resultSet = statement.executeQuery();
            // For example, after clear the ID is 0 and no row matches, so the courier is inserted;
            // after find(12) the row is found and updated.
            if ( resultSet.next() ) insert = false;
            resultSet.close();
            statement.close();
        }
        catch(SQLException ex)
        {
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
        }

        try
        {
            // The main address is saved first so its ID can go into the courier row.
            this.addressID = address.save();

            String saveStatement;
            if ( insert )
            {
                // A new ID is taken only on insert, so the next save updates this same row.
                courierID = IDGenerator.getID("tblCourier", "ID");
                // ID is the last column in both statements, so the same ten bindings below serve
                // insert and update, with ID always at index 10.
                saveStatement = " insert into tblCourier" +
                                "\t(Name," +
                                "\t AddressTypeID," +
                                "\t AddressID," +
                                "\t Telephone," +
                                "\t Fax," +
                                "\t EmailAddress," +
                                "\t ParcelCost," +
                                "\t DefaultWeightFrom," +
                                "\t DefaultWeightTo," +
                                "\t ID)" +
                                " values (?,?,?,?,?,?,?,?,?,?)";
            }
            else
            {
                // The SET columns keep the insert order and the WHERE ID is parameter 10.
                saveStatement = " update tblCourier set" +
                                "    Name = ?," +
                                "\t     AddressTypeID = ?," +
                                "\t     AddressID = ?," +
                                "\t     Telephone = ?," +
                                "\t     Fax = ?," +
                                "\t     EmailAddress = ?," +
                                "\t     ParcelCost = ?," +
                                "\t     DefaultWeightFrom = ?," +
                                "\t     DefaultWeightTo = ?" +
                                " where  ID = ?";
            }

            // An empty text field is stored as SQL NULL.
            PreparedStatement statement = Params.db.prepareStatement(saveStatement);
            setString(statement, 1, courierName.getText());
            // The selected name is mapped back to its ID; a blank or unmatched name is stored as
            // 0.
            statement.setInt(2, getAddressTypeID((String)addressType.getSelectedItem()));
            statement.setLong(3, this.addressID);
            setString(statement, 4, phoneNumber.getText());
            setString(statement, 5, faxNumber.getText());
            setString(statement, 6, emailAddress.getText());
            // Amounts are narrowed to float here, the same conversion that modified applies when
            // it compares.
            statement.setFloat(7, (float)parcelCost.getAmount());
            statement.setFloat(8, (float)defaultWeightFrom.getAmount());
            statement.setFloat(9, (float)defaultWeightTo.getAmount());
            statement.setLong(10, courierID);
            statement.executeUpdate();
            statement.close();

            // The courier row and the child panels are committed together.
            otherAddresses.save(courierID);
            contacts.save(courierID);
            // The commit comes only after the child saves, so the courier row, its address and its
            // child rows are committed together.
            Params.db.commit();
        }
        catch(SQLException ex)
        {
            // A failure during rollback is swallowed, so the original database error is the one
            // reported.
            try { Params.db.rollback(); } catch(SQLException e) {}
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
        }
        catch(Exception ex)
        {
            // Non-SQL failures, including those from the child saves, also roll back before being
            // rethrown as they are.
            try { Params.db.rollback(); } catch(SQLException e) {}
            throw ex;
        }
        // From now on, modified compares the screen with the saved row instead of with empty
        // values.
        foundCourier = true;
        // Returns the ID, which on insert is new, so the caller can locate the record.
        return courierID;
    }

    // --------------------------------------------------------------------------------//

    private static void setString(PreparedStatement statement, int index, String value) throws SQLException
    {
        // An empty or whitespace-only value is stored as NULL; any other value is stored as typed,
        // without trimming. For example, "  " becomes NULL and " ab" is stored with its leading
        // space.
        if ( value == null || value.trim().equals("") ) statement.setNull(index, Types.VARCHAR);
        else statement.setString(index, value);
    }

    // --------------------------------------------------------------------------------//

    public boolean modified()
    {
        // The defaults match a cleared form, so a new courier with untouched fields counts as
        // unmodified.
        boolean modifiedFlag = false;
        String courierName = "";
        int addressTypeID = 0;
        String phoneNumber = "";
        String faxNumber = "";
        String emailAddress = "";
        float parcelCost = 0;
        float defaultWeightFrom = 0;
        float defaultWeightTo = 0;

        // A stored courier is compared with the database; a new one with empty values.
        if ( foundCourier )
        {
            String query = " select Name,\t AddressTypeID,\t Telephone,\t Fax,\t EmailAddress,\t ParcelCost,\t DefaultWeightFrom,\t DefaultWeightTo" +
                           " from   tblCourier" +
                           " where  ID = ?";
            try
            {
                PreparedStatement statement = Params.db.prepareStatement(query);
                statement.setLong(1, courierID);
                ResultSet resultSet = statement.executeQuery();
                // If the row is gone, the defaults stay empty and the comparison runs as for a new
                // courier.
                if(resultSet.next())
                {
                    courierName = resultSet.getString(1);
                    addressTypeID = resultSet.getInt(2);
                    phoneNumber = resultSet.getString(3);
                    faxNumber = resultSet.getString(4);
                    emailAddress = resultSet.getString(5);
                    parcelCost = resultSet.getFloat(6);
                    defaultWeightFrom = resultSet.getFloat(7);
                    defaultWeightTo = resultSet.getFloat(8);

                    // Null columns become "" so they compare equal to an empty, trimmed field.
                    if (courierName != null) courierName = courierName.trim(); else courierName = "";
                    if (phoneNumber != null) phoneNumber = phoneNumber.trim(); else phoneNumber = "";
                    if (faxNumber != null) faxNumber = faxNumber.trim(); else faxNumber = "";
                    if (emailAddress != null) emailAddress = emailAddress.trim(); else emailAddress = "";
                }
                resultSet.close();
                statement.close();
            }
            catch(Exception ex)
            {
                // If the stored record cannot be read, it is treated as unmodified.
                return false;
            }
        }

        // Both sides are compared trimmed, so leading or trailing spaces alone do not count as a
        // change.
        if ( ! courierName.equals(this.courierName.getText().trim()) ) modifiedFlag = true;
        // The selection is compared as an ID, so any unmatched selection counts the same as the
        // blank entry.
        if ( addressTypeID != getAddressTypeID((String)addressType.getSelectedItem()) ) modifiedFlag = true;
        if ( ! phoneNumber.equals(this.phoneNumber.getText().trim()) ) modifiedFlag = true;
        if ( ! faxNumber.equals(this.faxNumber.getText().trim()) ) modifiedFlag = true;
        if ( ! emailAddress.equals(this.emailAddress.getText().trim()) ) modifiedFlag = true;
        // Both sides are float, so the screen value is narrowed the same way save stores it before
        // an exact comparison.
        if ( parcelCost != (float)this.parcelCost.getAmount() ) modifiedFlag = true;
        if ( defaultWeightFrom != (float)this.defaultWeightFrom.getAmount() ) modifiedFlag = true;
        if ( defaultWeightTo != (float)this.defaultWeightTo.getAmount() ) modifiedFlag = true;
        // The child panels are asked even when a main field already differs; the result is true if
        // any part reports a change.
        if ( address.modified() ) modifiedFlag = true;
        if ( otherAddresses.modified() ) modifiedFlag = true;
        if ( contacts.modified() ) modifiedFlag = true;
        
        return modifiedFlag;
    }

    // --------------------------------------------------------------------------------//

    public void addKeyListener(KeyListener l)
    {
        // This overrides the JPanel method and does not call it, so the listener goes to each
        // input field and the child panels rather than to this panel.
        courierName.addKeyListener(l);
        addressType.addKeyListener(l);
        phoneNumber.addKeyListener(l);
        faxNumber.addKeyListener(l);
        emailAddress.addKeyListener(l);
        parcelCost.addKeyListener(l);
        defaultWeightFrom.addKeyListener(l);
        defaultWeightTo.addKeyListener(l);
        address.addKeyListener(l);
        otherAddresses.addKeyListener(l);
        contacts.addKeyListener(l);
    }

    // --------------------------------------------------------------------------------//
    
    public static void deleteCourier(long courierID) throws Exception
    {
        // The main address and the other addresses are collected in one list so the same loop
        // deletes them all.
        Vector<Long> addressIDs = new Vector<Long>();
        Vector<Long> contactIDs = new Vector<Long>();
        String courierName = "";
        PreparedStatement statement;
        ResultSet resultSet;
        
        try
        {
            // Get the main address of the courier
            statement = Params.db.prepareStatement(" select Name,        AddressID from   tblCourier where  ID = ?");
            statement.setLong(1, courierID);
            resultSet = statement.executeQuery();
            // If no courier row exists, the name stays "" and no main address is queued; the
            // remaining steps run against rows that do not match.
            if ( resultSet.next() )
            {
                courierName = resultSet.getString(1);
                if ( courierName != null ) courierName = courierName.trim();
                // The main address is deleted along with the other addresses.
                addressIDs.addElement(Long.valueOf(resultSet.getLong(2)));
            }
            resultSet.close();
            statement.close();
        
            // Don't delete if assigned to a POS order or a region; the exception rolls back and
            // nothing is removed.
            boolean assigned = false;
            // Any POS order or region row naming this courier blocks the delete.
            statement = Params.db.prepareStatement(" select 0 from   tblPOSOrder where  CourierID = ?");
            statement.setLong(1, courierID);
            resultSet = statement.executeQuery();
            if (resultSet.next()) assigned = true;
            resultSet.close();
            statement.close();
            statement = Params.db.prepareStatement(" select 0 from   tblRegion where  CourierID = ?");
            statement.setLong(1, courierID);
            resultSet = statement.executeQuery();
            if (resultSet.next()) assigned = true;
            resultSet.close();
            statement.close();
            // The message includes the courier's name; the catch below rolls back before
            // rethrowing, and nothing has been deleted at this point.
            if ( assigned ) throw new Exception("Courier '"+courierName+"' has been assigned to one or more POS order(s) or region(s)");

            // The other addresses are appended after the main address.
            statement = Params.db.prepareStatement(" select AddressID from   tblCourierAddress where  CourierID = ?");
            statement.setLong(1, courierID);
            resultSet = statement.executeQuery();
            while ( resultSet.next() ) addressIDs.addElement(Long.valueOf(resultSet.getLong(1)));
            resultSet.close();
            statement.close();

            statement = Params.db.prepareStatement(" select ContactID from   tblCourierContact where  CourierID = ?");
            statement.setLong(1, courierID);
            resultSet = statement.executeQuery();
            while ( resultSet.next() ) contactIDs.addElement(Long.valueOf(resultSet.getLong(1)));
            resultSet.close();
            statement.close();

            // Delete addresses, each with its link row
            for (int i=0; i<addressIDs.size(); i++)
            {
                long addressID = addressIDs.elementAt(i).longValue();
                // For example, with a main address 40 and other addresses 41 and 42, each of the
                // three is deleted from tblAddress, followed by its link row; for 40 the link
                // delete may match no row.
                statement = Params.db.prepareStatement(" delete from tblAddress where  ID = ?");
                statement.setLong(1, addressID);
                statement.executeUpdate();
                statement.close();
                statement = Params.db.prepareStatement(" delete from tblCourierAddress where  CourierID = ? and    AddressID = ?");
                statement.setLong(1, courierID);
                statement.setLong(2, addressID);
                statement.executeUpdate();
                statement.close();
            }
            
            // Delete contacts: the contact's own data through CourierContacts, then the link row
            for (int i=0; i<contactIDs.size(); i++)
            {
                long contactID = contactIDs.elementAt(i).longValue();
                // The contact's own data is removed by CourierContacts before its link row is
                // deleted here.
                CourierContacts.deleteContact(contactID);
                statement = Params.db.prepareStatement(" delete from tblCourierContact where  CourierID = ? and    ContactID = ?");
                statement.setLong(1, courierID);
                statement.setLong(2, contactID);
                statement.executeUpdate();
                statement.close();
            }
            
            // Delete courier
            statement = Params.db.prepareStatement(" delete from tblCourier where  ID = ?");
            statement.setLong(1, courierID);
            statement.executeUpdate();
            statement.close();
            
            // All the deletes become permanent together here; any failure before this point is
            // rolled back by the catch blocks.
            Params.db.commit();
        }
        catch(SQLException ex)
        {
            try { Params.db.rollback(); }
            catch(SQLException e) {}
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
        }
        catch(Exception ex)
        {
            try { Params.db.rollback(); }
            catch(SQLException e) {}
            throw ex;
        }
    }
    
    // --------------------------------------------------------------------------------//

    public String getCourierName()
    {
        // Returns the raw field text, untrimmed.
        return courierName.getText();
    }
        
    // --------------------------------------------------------------------------------//

    public Address getAddress()
    {
        // The address comes from the AddressDetails panel rather than from a field of this form.
        return address.getAddress();
    }

    // --------------------------------------------------------------------------------//
    
    public String getPhoneNumber()
    {
        // Like the other contact getters, returns the field text exactly as typed.
        return phoneNumber.getText();
    }

    // --------------------------------------------------------------------------------//

    public String getFaxNumber()
    {
        return faxNumber.getText();
    }
    
    // --------------------------------------------------------------------------------//

    public String getEmailAddress()
    {
        return emailAddress.getText();
    }
}
