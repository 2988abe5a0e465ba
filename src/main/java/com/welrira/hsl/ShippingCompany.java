/*
 * Edits one shipping company record in a Swing panel: its name, currency, main address, phone and
 * fax numbers, purchase-order email settings and notes. Other addresses, costs, contacts and
 * contact history each live in their own sub-panel. init loads the currency and address-type
 * lookup lists, then clears the form; clear, find, save and modified translate IDs through those
 * lists, and only init fills them. find(id, ...) clears the form, reads the tblShippingCompany row
 * and tells each sub-panel to load for the same ID; save checks the name, saves the main address,
 * inserts or updates the row, has each sub-panel save and commits once, rolling back on failure.
 * The contact buttons always call the host object's actionSave by reflection first; navigation
 * calls it only when modified() reports changes and the user picks Yes. The email, letter,
 * manual-contact and task callbacks write tblContactHistory rows, numbered per contact, and then
 * reload the history tab.
 */
package com.welrira.hsl;

import com.moyosoft.connector.ms.outlook.Outlook;
import com.moyosoft.connector.ms.outlook.contact.OutlookContact;
import com.moyosoft.connector.ms.outlook.folder.FolderType;
import com.moyosoft.connector.ms.outlook.folder.OutlookFolder;
import com.moyosoft.connector.ms.outlook.item.ItemType;
import com.welrira.textfields.AutoCompleteComboBox;
import com.welrira.textfields.LightDateField;
import com.welrira.textfields.LightDateTimeField;
import com.welrira.textfields.TextArea;
import com.welrira.textfields.TextField;
import com.welrira.utils.FileManager;
import com.welrira.utils.StringManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyListener;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

import org.jdesktop.jdic.desktop.Desktop;
import org.jdesktop.jdic.desktop.Message;

class ShippingCompany extends JPanel 
{
    // --------------------------------------------------------------------------------//

    private                 Object parent;
    /**
     * Owner window for every dialog shown here and for the sub-panels and dialogs created from
     * this panel; error messages appear over it.
     */
    private                 JFrame parentFrame;
    /**
     * Read only while the layout is built. When false, the previous and next buttons are never
     * added to the name row, although clear and find still enable or disable them.
     */
    private                 boolean showNavigation;
    /**
     * Key of the record on screen. clear resets it to 0 and find(long, ...) sets it after
     * clearing. save replaces it with a generated ID when no row exists yet, so later saves update
     * that row instead of inserting again.
     */
    private                 long shippingCompanyID;
    /**
     * The previous and next buttons are disabled by every clear; only the flags passed to
     * find(long, boolean, boolean) turn them on, so the host decides whether a neighbouring record
     * exists.
     */
    private                 JButton previous = new JButton(Images.upIcon); 
    private                 JButton next = new JButton(Images.downIcon);
    private                 TextField shippingCompanyName = new TextField(50);
    /**
     * Strict, editable combo whose entries come from the currencyCodes list set by getCurrencies.
     * save and modified turn the selected code back into an ID through getCurrencyID.
     */
    private                 AutoCompleteComboBox currency = new AutoCompleteComboBox(new Vector<String>());
    /**
     * Shows the name that matches the chosen currency code. setupPanel makes it read-only because
     * the currency listeners overwrite it on every selection.
     */
    private                 TextField currencyName = new TextField(20);
    /**
     * Combo of address type names loaded by getAddressTypes. save and modified map the selected
     * name to an ID with getAddressTypeID, and find maps the stored ID back to a name.
     */
    private                 AutoCompleteComboBox addressType = new AutoCompleteComboBox(new Vector<String>());
    /**
     * ID of the main address row. find reads it from tblShippingCompany and hands it to
     * address.find. save overwrites it with the value address.save returns, before it builds the
     * company statement, so the written row refers to the address just saved.
     */
    private                 long addressID;
    /**
     * Panel for the main address. Its getAddress result feeds mailshots, letters, labels and the
     * contacts created through the Outlook connector.
     */
    private                 AddressDetails address;
    private                 TextField phoneNumber = new TextField(15);
    private                 TextField faxNumber = new TextField(15);
    private                 TextField emailAddress = new TextField(25);
    private                 JButton sendEmail = new JButton(Images.emailIcon);
    private                 TextField emailPurchaseOrderTo = new TextField(30);
    private                 TextField emailPurchaseOrderCC = new TextField(30);
    /**
     * Directory path, typed in or picked with the button beside it. Only the text is stored.
     */
    private                 TextField emailedPurchaseOrderDirectory = new TextField(30);
    private                 JButton chooseEmailedPurchaseOrderDirectory = new JButton(Images.moreIcon);
    private                 TextArea notes = new TextArea(5,5);
    private                 ShippingCompanyAddresses otherAddresses;
    private                 ShippingCompanyContacts contacts;
    private                 ContactHistory contactHistory;
    private                 ShippingCompanyCosts shippingCompanyCosts;
    /**
     * Manual contact dialog opened by manualContact. saveDetails(Byte, Integer, Long) reads the
     * entered values from whichever dialog this field holds, and manualContact closes the earlier
     * dialog before replacing it.
     */
    private                 ContactHistoryDetails manualContactDetails;
    /**
     * Task dialog opened by addTask. saveTaskDetails reads every task value from it,
     * dialogClosed(Byte, Integer) sets it back to null, and addTask closes a still-open dialog
     * before creating the next.
     */
    private                 TaskDetails taskDetails;
    /**
     * True once find has loaded a row or save has committed one; false after clear or after a find
     * that matched nothing. modified re-reads the stored values only while this is true; otherwise
     * it compares the fields against blanks and zeros.
     */
    private                 boolean foundShippingCompany = false;
    /**
     * These three vectors run in parallel: the same index holds one currency's ID, trimmed code
     * and trimmed name. After getCurrencies, index 0 holds the placeholder ID 0 with a blank code
     * and name, ahead of the query rows.
     */
    private                 Vector<Integer>  currencyIDs = new Vector<Integer>();
    private                 Vector<String>  currencyCodes = new Vector<String>();
    private                 Vector<String>  currencyNames = new Vector<String>();
    /**
     * Parallel ID and name lists for address types. After getAddressTypes, index 0 holds the
     * placeholder ID 0 with a blank name; getAddressTypeID and getAddressTypeName both search them
     * and read the matching index in the other list.
     */
    private                 Vector<Integer> addressTypeIDs = new Vector<Integer>();
    private                 Vector<String> addressTypeNames = new Vector<String>();
    /**
     * The three delete buttons are fields rather than locals because init enables or disables them
     * together, from Params.deleteRecordsEnabled, after the layout has been built.
     */
    private                 JButton deleteAddressButton = new JButton(Images.deleteIcon);
    private                 JButton deleteContactButton = new JButton(Images.deleteIcon);
    private                 JButton deleteCostsButton = new JButton(Images.deleteIcon);

    // --------------------------------------------------------------------------------//

    ShippingCompany(Object parentParam, JFrame parentFrameParam, boolean showNavigationParam)
    {
          parent = parentParam;
        parentFrame = parentFrameParam;
        showNavigation = showNavigationParam;
        address = new AddressDetails(this, parentFrame, 19);
        otherAddresses = new ShippingCompanyAddresses(this, parentFrame);
        contacts = new ShippingCompanyContacts(this, parentFrame);
    	contactHistory = new ContactHistory(this, parentFrame);
    	shippingCompanyCosts = new ShippingCompanyCosts(this, parentFrame);
        // The sub-panels are created first because setupPanel and its helpers place these objects
        // into the layout. Each one receives this panel as its owner and the parent frame for its
        // own dialogs.
        setupPanel();
    }

    // --------------------------------------------------------------------------------//

    private void setupPanel()
    {
        // Builds the whole panel: the name and currency block at the top, a tabbed pane for
        // details, other addresses and notes in the centre, and the contacts and history tabs at
        // the bottom. It only wires components and listeners; no data is read until init or find.
        JPanel detailsPanel,topPanel,titlePanel,navigationPanel,notesPanel;
        JPanel row0Panel,row1Panel,row2Panel,row3Panel;
        Box titleBox1;
        JTabbedPane shippingCompanyPane;
        
        previous.setPreferredSize(new Dimension(22,22));
        previous.setMaximumSize(new Dimension(22,22));
        previous.setToolTipText("Previous record");
        previous.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent ae)
            {
                try
                {
                    // Unsaved edits are offered for saving before moving to another record.
                    // Choosing No still moves on and discards the edits; Cancel stays. Only Yes saves
                    // first.
                    if ( modified() )
                    {
                        int option = JOptionPane.showConfirmDialog(parentFrame, "Do you want to save the changes made", "Save Changes", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
                        if (option == JOptionPane.YES_OPTION) actionSave();
                        else if (option == JOptionPane.CANCEL_OPTION || option == JOptionPane.CLOSED_OPTION) return;
                    }
                    // If actionSave throws, control jumps to the catch below and the move never
                    // happens, so a failed save keeps the user on the current record, with its
                    // edits and an error dialog. Otherwise the host's previousRecord runs by
                    // reflection.
                    previousRecord();
                }
                catch(Exception ex)
                {
                    JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                }
            }
        });

        next.setPreferredSize(new Dimension(22,22));
        next.setMaximumSize(new Dimension(22,22));
        next.setToolTipText("Next record");
        next.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent ae)
            {
                try
                {
                    // This follows the same save-before-moving rule as the previous button.
                    // Choosing No moves on without saving; Cancel stays.
                    if ( modified() )
                    {
                        int option = JOptionPane.showConfirmDialog(parentFrame, "Do you want to save the changes made", "Save Changes", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
                        if (option == JOptionPane.YES_OPTION) actionSave();
                        else if (option == JOptionPane.CANCEL_OPTION || option == JOptionPane.CLOSED_OPTION) return;
                    }
                    // As with the previous button, a save error stops the move. nextRecord is the
                    // host's method reached by reflection, and any exception it throws is
                    // unwrapped and shown here.
                    nextRecord();
                }
                catch(Exception ex)
                {
                    JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                }
            }
        });

        currency.setEditable(true);
        currency.setBackground(Color.white);
        currency.setStrict(true);
        // Both an action listener and an item listener refresh the currency name, so the name
        // follows the code whether the user picks from the list or commits typed text. The lookup
        // goes from code to ID to name. For example, the code at index 3 of currencyCodes gives
        // currencyIDs[3], whose index is again 3, so currencyNames[3] is shown. Text that matches
        // no code gives ID 0, which maps to the blank placeholder name.
        currency.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent ae)
            {
                 int currencyID = getCurrencyID((String)currency.getSelectedItem());
                 currencyName.setText(getCurrencyName(currencyID));
            }
        });
        currency.addItemListener(new ItemListener()
        {
            public void itemStateChanged(ItemEvent ie)
            {
                // Only SELECTED events update the name. The DESELECTED event that comes with each
                // change is ignored, so each change does a single lookup.
                if ( ie.getStateChange() == ItemEvent.SELECTED )
                {
                    int currencyID = getCurrencyID((String)currency.getSelectedItem());
                    currencyName.setText(getCurrencyName(currencyID));
                }
            }
        });
        // The currency name is derived from the selected code, never typed, so the field is
        // read-only and uses the shared no-edit colour.
        currencyName.setEditable(false);
        currencyName.setBackground(Params.noEditColour);

        // Notes wrap at word boundaries inside the scroll pane, so long notes grow downwards
        // instead of needing a horizontal scrollbar.
        notes.setWrapStyleWord(true);
        notes.setLineWrap(true);

        // The navigation buttons sit right-aligned in their own panel, with a 10-pixel left border
        // that keeps them clear of the name field when they are added beside it.
        navigationPanel = new JPanel();
        navigationPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 0));
        navigationPanel.add(previous);
        navigationPanel.add(next);
        navigationPanel.setBorder(new EmptyBorder(0,10,0,0));
        
        // Each label sits on its own row above its field row. The label rows get a 5-pixel side
        // border because the field rows' FlowLayout puts a 5-pixel horizontal gap before the first
        // component, so labels and fields start at the same x position.
        row0Panel = new JPanel();
        row0Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        row0Panel.add(new JLabel("Name:"));
        row0Panel.setBorder(new EmptyBorder(0,5,0,5));
        
        row1Panel = new JPanel();
        row1Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
        row1Panel.add(shippingCompanyName);
        if ( showNavigation )   row1Panel.add(navigationPanel);
        
        row2Panel = new JPanel();
        row2Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        row2Panel.add(new JLabel("Currency:"));
        row2Panel.setBorder(new EmptyBorder(0,5,0,5));

        row3Panel = new JPanel();
        row3Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
        row3Panel.add(currency);
        row3Panel.add(currencyName);

        // Stacks the four rows with 2-pixel struts between them and 5 pixels below. The box is
        // then wrapped in a left-aligned FlowLayout panel, so it keeps its preferred width instead
        // of stretching across the window.
        titleBox1 = Box.createVerticalBox();
        titleBox1.add(row0Panel);
        titleBox1.add(Box.createVerticalStrut(2));
        titleBox1.add(row1Panel);
        titleBox1.add(Box.createVerticalStrut(2));
        titleBox1.add(row2Panel);
        titleBox1.add(Box.createVerticalStrut(2));
        titleBox1.add(row3Panel);
        titleBox1.add(Box.createVerticalStrut(5));
        
        titlePanel = new JPanel();
        titlePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        titlePanel.add(titleBox1);

        detailsPanel = new JPanel();
	detailsPanel.setLayout(new BorderLayout());
        detailsPanel.add(titlePanel, BorderLayout.NORTH);

        notesPanel = new JPanel();
        notesPanel.setLayout(new BorderLayout(0,0));
        notesPanel.add(new JScrollPane(notes), BorderLayout.CENTER);
        notesPanel.setBorder(new EmptyBorder(5,5,5,5));
        
        // Shipping company pane
        shippingCompanyPane = new JTabbedPane();
        // Tab order is Details, Other Addresses, Notes. setupDetailsPanel and
        // setupOtherAddressesPanel build their content and wire their buttons at this point.
        shippingCompanyPane.add("Details", setupDetailsPanel());
        shippingCompanyPane.add("Other Addresses", setupOtherAddressesPanel());
        shippingCompanyPane.add("Notes", notesPanel);

        topPanel = new JPanel();
        topPanel.setLayout(new BorderLayout());
        topPanel.add(detailsPanel, BorderLayout.NORTH);
        topPanel.add(shippingCompanyPane, BorderLayout.CENTER);
        
        // The record area takes the centre and the contacts section the south edge, with a
        // 10-pixel vertical gap. Extra window height therefore goes to the record tabs, while the
        // contacts section keeps its preferred height.
        setLayout(new BorderLayout(0,10));
        add(topPanel, BorderLayout.CENTER);
        add(setupContactsPanel(), BorderLayout.SOUTH);
        setBorder(new EmptyBorder(5,5,5,5));
    }

    // --------------------------------------------------------------------------------//

    private JPanel setupDetailsPanel()
    {
        // Builds the Details tab. The left column holds the address type, the main address and the
        // phone, fax and email rows; the right side holds the shipping costs table above the
        // purchase-order email settings.
        JPanel detailsPanel,leftPanel,rightPanel,addressTypePanel;
        Box addressBox;        
        JPanel emailPurchaseOrderPanel,emailPurchaseOrderLabelsPanel,emailPurchaseOrderFieldsPanel;
        JPanel emailPurchaseOrderToPanel,emailPurchaseOrderCCPanel,emailedPurchaseOrderDirectoryPanel;
        JPanel shippingCompanyPanel,shippingCompanyLabelsPanel,shippingCompanyFieldsPanel,phoneNumberPanel,faxNumberPanel,emailAddressPanel;
        TitledBorder emailPurchaseOrderBorder;

        addressType.setEditable(true);
        addressType.setBackground(Color.white);        
	    addressType.setFont(addressType.getFont().deriveFont(Font.PLAIN));
        addressType.setStrict(true);
        
        sendEmail.setPreferredSize(new Dimension(22,22));
        sendEmail.setToolTipText("Send an email to the shipping company");
        // The email button passes the text of the email field, unchanged, to emailShippingCompany;
        // the wait cursor covers the time spent opening the mail client, and any exception is
        // shown as an error dialog.
        sendEmail.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent ae)
            {
                try
                {
                    sendEmail.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                    emailShippingCompany(emailAddress.getText());
                    sendEmail.setCursor(Cursor.getDefaultCursor());                    
                }
                catch(Exception ex)
                {
                    JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                }
            }            
        });

        chooseEmailedPurchaseOrderDirectory.setPreferredSize(new Dimension(22,22));
        chooseEmailedPurchaseOrderDirectory.setToolTipText("Select a directory");
        chooseEmailedPurchaseOrderDirectory.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // Set up file chooser
                JFileChooser fc = new JFileChooser();
                fc.setDialogTitle("Choose Directory");
                fc.setApproveButtonMnemonic('O');
                
                // Set current directory
                fc.setCurrentDirectory(new File(System.getProperty("user.dir")));
                
                // Set selection mode - directories only
                fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);

                // Single selection
                fc.setMultiSelectionEnabled(false);

                // The path is copied into the field only when the user approves. Cancelling or
                // closing the chooser leaves the existing text untouched. With DIRECTORIES_ONLY,
                // the selected file is the chosen directory itself.
                if (fc.showDialog(parentFrame, "Ok") == JFileChooser.APPROVE_OPTION)
                    emailedPurchaseOrderDirectory.setText(fc.getSelectedFile().getPath());
            }
        });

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
        emailAddressPanel.add(new JLabel("  "));
        emailAddressPanel.add(sendEmail);
        
        shippingCompanyLabelsPanel = new JPanel();
        // The labels grid spaces its three rows 7 pixels apart, while the fields grid uses 3. The
        // two grids sit side by side, so changing one gap shifts the labels away from their
        // fields.
        shippingCompanyLabelsPanel.setLayout(new GridLayout(3,0,0,7));
        shippingCompanyLabelsPanel.add(new JLabel("Telephone:     "));        
        shippingCompanyLabelsPanel.add(new JLabel("Fax: "));        
        shippingCompanyLabelsPanel.add(new JLabel("Email: "));        
        shippingCompanyFieldsPanel = new JPanel();
        shippingCompanyFieldsPanel.setLayout(new GridLayout(3,0,0,3));
        shippingCompanyFieldsPanel.add(phoneNumberPanel);
        shippingCompanyFieldsPanel.add(faxNumberPanel);
        shippingCompanyFieldsPanel.add(emailAddressPanel);
        shippingCompanyPanel = new JPanel();
        shippingCompanyPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        shippingCompanyPanel.add(shippingCompanyLabelsPanel);
        shippingCompanyPanel.add(shippingCompanyFieldsPanel);

        // The address column stacks the type selector, the address sub-panel and the phone block
        // with 5-pixel struts. It is added to the north of leftPanel so it keeps its preferred
        // height when the tab is taller.
        addressBox = Box.createVerticalBox();
        addressBox.add(addressTypePanel);
        addressBox.add(Box.createVerticalStrut(5));
        addressBox.add(address);
        addressBox.add(Box.createVerticalStrut(5));
        addressBox.add(shippingCompanyPanel);
        addressBox.add(Box.createVerticalStrut(5));
        
        // Email purchase order details
        emailPurchaseOrderLabelsPanel = new JPanel();
        emailPurchaseOrderLabelsPanel.setLayout(new GridLayout(3,0,0,7));
        emailPurchaseOrderLabelsPanel.add(new JLabel("Email to: "));        
        emailPurchaseOrderLabelsPanel.add(new JLabel("Email cc: "));        
        emailPurchaseOrderLabelsPanel.add(new JLabel("Save attachments in: "));        
        emailPurchaseOrderFieldsPanel = new JPanel();
        emailPurchaseOrderFieldsPanel.setLayout(new GridLayout(3,0,0,3));
        emailPurchaseOrderToPanel = new JPanel();
        emailPurchaseOrderToPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        emailPurchaseOrderToPanel.add(emailPurchaseOrderTo);
        emailPurchaseOrderFieldsPanel.add(emailPurchaseOrderToPanel);
        emailPurchaseOrderCCPanel = new JPanel();
        emailPurchaseOrderCCPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        emailPurchaseOrderCCPanel.add(emailPurchaseOrderCC);
        emailPurchaseOrderFieldsPanel.add(emailPurchaseOrderCCPanel);
        emailedPurchaseOrderDirectoryPanel = new JPanel();
        emailedPurchaseOrderDirectoryPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        emailedPurchaseOrderDirectoryPanel.add(emailedPurchaseOrderDirectory);
        emailedPurchaseOrderDirectoryPanel.add(new JLabel(" "));
        emailedPurchaseOrderDirectoryPanel.add(chooseEmailedPurchaseOrderDirectory);
        emailPurchaseOrderFieldsPanel.add(emailedPurchaseOrderDirectoryPanel);
        emailPurchaseOrderPanel = new JPanel();
        emailPurchaseOrderPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        emailPurchaseOrderPanel.add(emailPurchaseOrderLabelsPanel);
        emailPurchaseOrderPanel.add(emailPurchaseOrderFieldsPanel);
        // The purchase-order block gets a titled border in the shared Params title colour and
        // font, plus a 5-pixel inner margin, matching the Shipping Costs border built in
        // setupCostsPanel.
        emailPurchaseOrderBorder = new TitledBorder(" Purchase Orders ");
        emailPurchaseOrderBorder.setTitleColor(Params.titleColour);
        emailPurchaseOrderBorder.setTitleFont(Params.titleFont);
        emailPurchaseOrderPanel.setBorder(new CompoundBorder(emailPurchaseOrderBorder, new EmptyBorder(5,5,5,5)));

        leftPanel = new JPanel();
        leftPanel.setLayout(new BorderLayout(0,0));
        leftPanel.add(addressBox, BorderLayout.NORTH);
        leftPanel.setBorder(new EmptyBorder(0,0,0,5));
        // On the right, the costs panel takes the centre and so absorbs any extra height, while
        // the purchase-order block keeps its preferred height at the bottom, 10 pixels below.
        rightPanel = new JPanel();
        rightPanel.setLayout(new BorderLayout(0,10));
        rightPanel.add(setupCostsPanel(), BorderLayout.CENTER);
        rightPanel.add(emailPurchaseOrderPanel, BorderLayout.SOUTH);
        
        detailsPanel = new JPanel();
        // The left column keeps its preferred width in the west slot, and the right side fills the
        // remaining width, with a 10-pixel gap between them.
        detailsPanel.setLayout(new BorderLayout(10,0));
        detailsPanel.add(leftPanel, BorderLayout.WEST);
        detailsPanel.add(rightPanel, BorderLayout.CENTER);
        detailsPanel.setBorder(new EmptyBorder(5,5,5,5));

        return detailsPanel;
    }

    // --------------------------------------------------------------------------------//

    private JPanel setupOtherAddressesPanel()
    {
        // Builds the Other Addresses tab: add and delete buttons above the otherAddresses table,
        // which does the actual adding and deleting. Delete errors are shown in a dialog. The add
        // listener has no catch because ShippingCompanyAddresses.add throws no checked exception
        // that needs catching here.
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
                otherAddresses.add();
            }
        });
        // This delete button is a field so that init can enable it according to
        // Params.deleteRecordsEnabled.
        deleteAddressButton.setMaximumSize(new Dimension(22,22));
        deleteAddressButton.setPreferredSize(new Dimension(22,22));
        deleteAddressButton.setToolTipText("Delete record");
        deleteAddressButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                try
                {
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
        // Builds the contacts section. Every text button follows one pattern: show a wait cursor,
        // call the private method of the matching name, restore the cursor, and on any exception
        // restore the cursor and show the message. Each of those methods first saves through the
        // host, so any button can stop on a save error before doing its own work.
        JPanel buttonPanel,contactDetailsPanel,contactsPanel;
        JTabbedPane contactsPane;
        JButton addContactButton,emailContact,contactLetter,addressLabel,manualContact,addTask,addToOutlookContacts,importEmails;
        
        addContactButton = new JButton(Images.addIcon);
        addContactButton.setMaximumSize(new Dimension(22,22));
        addContactButton.setPreferredSize(new Dimension(22,22));
        addContactButton.setToolTipText("Add record");
        addContactButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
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

        emailContact = new JButton("Email");
        // The text buttons use an 11-point font and fixed preferred sizes so the whole row stays
        // on one line: Contact gets 62 pixels, Import Emails 90 and the others 60.
        emailContact.setFont(emailContact.getFont().deriveFont(11f));
        emailContact.setPreferredSize(new Dimension(60,20));
        emailContact.setToolTipText("Email the contact");
        emailContact.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                try
                {
                    emailContact.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                    emailContact();
                    emailContact.setCursor(Cursor.getDefaultCursor());                    
                }
                catch(Exception ex)
                {
                    // The cursor is reset in the catch as well, so a failed action does not leave
                    // the button showing the wait cursor.
                    emailContact.setCursor(Cursor.getDefaultCursor());                    
                    JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                }
            }
        });

        contactLetter = new JButton("Letter");
        contactLetter.setFont(contactLetter.getFont().deriveFont(11f));
        contactLetter.setPreferredSize(new Dimension(60,20));
        contactLetter.setToolTipText("Write a letter to the contact");
        contactLetter.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                try
                {
                    contactLetter.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));                    
                    contactLetter();
                    contactLetter.setCursor(Cursor.getDefaultCursor());                    
                }
                catch(Exception ex)
                {
                    contactLetter.setCursor(Cursor.getDefaultCursor());                    
                    JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                }
            }
        });

        addressLabel = new JButton("Label");
        addressLabel.setFont(addressLabel.getFont().deriveFont(11f));
        addressLabel.setPreferredSize(new Dimension(60,20));
        addressLabel.setToolTipText("Create an address label for the contact");
        addressLabel.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                try
                {
                    addressLabel.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));                    
                    contactAddressLabel();
                    addressLabel.setCursor(Cursor.getDefaultCursor());                    
                }
                catch(Exception ex)
                {
                    addressLabel.setCursor(Cursor.getDefaultCursor());                    
                    JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                }
            }
        });

        manualContact = new JButton("Contact");
        manualContact.setFont(manualContact.getFont().deriveFont(11f));
        manualContact.setPreferredSize(new Dimension(62,20));
        manualContact.setToolTipText("Record a manual contact");
        manualContact.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                try
                {
                    manualContact.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                    manualContact();
                    manualContact.setCursor(Cursor.getDefaultCursor());                    
                }
                catch(Exception ex)
                {
                    manualContact.setCursor(Cursor.getDefaultCursor());                    
                    JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                }
            }
        });

        importEmails = new JButton("Import Emails ...");
        importEmails.setFont(importEmails.getFont().deriveFont(11f));
        importEmails.setMaximumSize(new Dimension(90,20));
        importEmails.setPreferredSize(new Dimension(90,20));
        importEmails.setToolTipText("Import emails");
        importEmails.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                try
                {
                    importEmails.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                    importEmails();
                    importEmails.setCursor(Cursor.getDefaultCursor());                    
                }
                catch(Exception ex)
                {
                    importEmails.setCursor(Cursor.getDefaultCursor());                    
                    JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                }
            }
        });

        addTask = new JButton("Task");
        addTask.setFont(addTask.getFont().deriveFont(11f));
        addTask.setPreferredSize(new Dimension(60,20));
        addTask.setToolTipText("Create a new task for the contact");
        addTask.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                try
                {
                    addTask.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));                    
                    addTask();
                    addTask.setCursor(Cursor.getDefaultCursor());                    
                }
                catch(Exception ex)
                {
                    addTask.setCursor(Cursor.getDefaultCursor());                    
                    JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                }
            }
        });

        addToOutlookContacts = new JButton("Outlook");
        addToOutlookContacts.setFont(addToOutlookContacts.getFont().deriveFont(11f));
        addToOutlookContacts.setPreferredSize(new Dimension(60,20));
        addToOutlookContacts.setToolTipText("Create an Outlook contact for the contact");
        addToOutlookContacts.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                try
                {
                    addToOutlookContacts.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));                    
                    addToOutlookContacts();
                    addToOutlookContacts.setCursor(Cursor.getDefaultCursor());                    
                }
                catch(Exception ex)
                {
                    addToOutlookContacts.setCursor(Cursor.getDefaultCursor());                    
                    JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                }
            }
        });

        // The buttons appear in the order they are added, with a blank label separating the
        // add/delete pair from the action buttons.
        buttonPanel = new JPanel();
        buttonPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 3, 0));
        buttonPanel.add(addContactButton);
        buttonPanel.add(deleteContactButton);
        buttonPanel.add(new JLabel("  "));
        buttonPanel.add(emailContact);
        buttonPanel.add(contactLetter);
        buttonPanel.add(addressLabel);
        buttonPanel.add(manualContact);
        buttonPanel.add(importEmails);
        buttonPanel.add(addTask);
        buttonPanel.add(addToOutlookContacts);
        buttonPanel.setBorder(new EmptyBorder(5,5,0,0));

        contactDetailsPanel = new JPanel();
        contactDetailsPanel.setLayout(new BorderLayout());
        contactDetailsPanel.add(buttonPanel, BorderLayout.NORTH);
        contactDetailsPanel.add(contacts, BorderLayout.CENTER);

        // Contact pane
        contactsPane = new JTabbedPane();
        // The Contacts tab holds the button row and the contacts table. The History tab shows
        // contactHistory, which the email, letter, manual contact and task callbacks reload after
        // writing.
        contactsPane.add("Contacts", contactDetailsPanel);
        contactsPane.add("History", contactHistory);

        contactsPanel = new JPanel();
        contactsPanel.setLayout(new BorderLayout());
        // Placing the tabs in the west slot, with an empty panel in the centre, keeps the tabs at
        // their preferred width; the empty panel takes the remaining width.
        contactsPanel.add(contactsPane, BorderLayout.WEST);
        contactsPanel.add(new JPanel(), BorderLayout.CENTER);
        
        return contactsPanel;
    }

    // --------------------------------------------------------------------------------//

    private JPanel setupCostsPanel()
    {
        // Builds the Shipping Costs block shown on the Details tab: add and delete buttons over
        // the shippingCompanyCosts table, framed by a titled border. As in the other tabs, only
        // delete is wrapped in an error dialog.
        JPanel buttonPanel,costsPanel;
        TitledBorder costsBorder;
        JButton addCostsButton;

        addCostsButton = new JButton(Images.addIcon);
        addCostsButton.setMaximumSize(new Dimension(22,22));
        addCostsButton.setPreferredSize(new Dimension(22,22));
        addCostsButton.setToolTipText("Add record");
        addCostsButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                shippingCompanyCosts.add();
            }
        });
        deleteCostsButton.setMaximumSize(new Dimension(22,22));
        deleteCostsButton.setPreferredSize(new Dimension(22,22));
        deleteCostsButton.setToolTipText("Delete record");
        deleteCostsButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                try
                {
                    shippingCompanyCosts.delete();
                }
                catch(Exception ex)
                {
                    JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                }
            }
        });

        buttonPanel = new JPanel();
        buttonPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 3, 0));
        buttonPanel.add(addCostsButton);
        buttonPanel.add(deleteCostsButton);
        buttonPanel.setBorder(new EmptyBorder(5,0,5,0));

        costsPanel = new JPanel();
        costsPanel.setLayout(new BorderLayout());
        costsPanel.add(buttonPanel, BorderLayout.NORTH);
        costsPanel.add(shippingCompanyCosts, BorderLayout.CENTER);
        costsBorder = new TitledBorder(" Shipping Costs ");
        costsBorder.setTitleColor(Params.titleColour);
        costsBorder.setTitleFont(Params.titleFont);
        costsPanel.setBorder(new CompoundBorder(costsBorder, new EmptyBorder(5,5,5,5)));
        return costsPanel;
    }

    // --------------------------------------------------------------------------------//

    private String getCurrencyCode(int currencyID)
    {
        // Finds the position of the ID in currencyIDs and returns the code at the same position,
        // or null when the ID is absent. ID 0 maps to the blank placeholder, so a stored
        // CurrencyID of 0 (or a NULL, which getInt reads as 0) selects the blank entry in find.
        String currencyCode = null;
        int i = currencyIDs.indexOf(Integer.valueOf(currencyID));
        if ( i >= 0 )   currencyCode = currencyCodes.elementAt(i);
        return currencyCode;
    }

    // --------------------------------------------------------------------------------//

    private String getCurrencyName(int currencyID)
    {
        // Same index lookup as getCurrencyCode, but returning the name. The currency listeners
        // call it with the ID derived from the selected code; an absent ID gives null.
        String currencyName = null;
        int i = currencyIDs.indexOf(Integer.valueOf(currencyID));
        if ( i >= 0 )   currencyName = currencyNames.elementAt(i);
        return currencyName;
    }

    // --------------------------------------------------------------------------------//

    private int getCurrencyID(String currencyCode)
    {
        // Reverse lookup from code to ID; a code not in the list gives 0. For example, with codes
        // ["", "AAA", "BBB"] and IDs [0, 7, 3], "BBB" gives 3, and an unknown code gives 0, which
        // save then writes as the CurrencyID.
        Integer currencyID = new Integer(0);
        int i = currencyCodes.indexOf(currencyCode);
        if ( i >= 0 )   currencyID = currencyIDs.elementAt(i);
        return currencyID;
    }

    // --------------------------------------------------------------------------------//

    private void getCurrencies() throws Exception
    {
        // Rebuilds the currency lists from tblCurrency, ordered by code. The vectors are emptied
        // first so that a second init does not duplicate entries. The blank placeholder then goes
        // in at index 0, which clear selects with setSelectedIndex(0).
        ResultSet resultSet;
        int currencyID;
        String currencyCode,currencyName;

        currencyIDs.removeAllElements();
        currencyCodes.removeAllElements();
        currencyNames.removeAllElements();
        currencyIDs.addElement(new Integer(0));
        currencyCodes.addElement("");
        currencyNames.addElement("");

        String query = " select ID,        Code,\t Name from\t tblCurrency order by Code";
        try
        {
            resultSet = Params.db_statement.executeQuery(query);
            while(resultSet.next())
            {
                currencyID = resultSet.getInt(1);
                currencyCode = resultSet.getString(2);
                currencyName = resultSet.getString(3);
                // Codes and names are trimmed so that the values shown in the combo, which
                // getCurrencyID matches against the selected text, carry no surrounding spaces. A
                // null value is kept as null.
                if ( currencyCode != null ) currencyCode = currencyCode.trim();
                if ( currencyName != null ) currencyName = currencyName.trim();
                currencyIDs.addElement(new Integer(currencyID));
                currencyCodes.addElement(currencyCode);
                currencyNames.addElement(currencyName);
            }
            resultSet.close();
        }
        catch(SQLException ex)
        {
            // Database errors are rethrown as a plain Exception whose message adds the SQL state
            // and vendor error code; init catches it and shows it. Most database methods of this
            // class wrap errors the same way.
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
        }
        // The combo's list is set only after the loop, once the placeholder and every row are in
        // place, and its size is then fixed at 60 by 20 pixels.
        currency.setDataList(currencyCodes);
        currency.setPreferredSize(new Dimension(60,20));
    }

    // --------------------------------------------------------------------------------//

    private String getAddressTypeName(int addressTypeID)
    {
        // Returns the name for an address type ID, or null if that ID is not loaded. find uses it
        // to select the stored type; ID 0 selects the blank entry.
        String addressTypeName = null;
        int i = addressTypeIDs.indexOf(Integer.valueOf(addressTypeID));
        if ( i >= 0 )   addressTypeName = addressTypeNames.elementAt(i);
        return addressTypeName;
    }

    // --------------------------------------------------------------------------------//

    private int getAddressTypeID(String addressTypeName)
    {
        Integer addressTypeID = 0;
        // This is a lookup by name in the parallel vectors. A name that is not listed gives 0,
        // the blank placeholder.
        int i = addressTypeNames.indexOf(addressTypeName);
        if ( i >= 0 )   addressTypeID = addressTypeIDs.elementAt(i);
        return addressTypeID;
    }

    // --------------------------------------------------------------------------------//

    private void getAddressTypes() throws Exception
    {
        // Rebuilds the address type lists from tblAddressType, ordered by name, with the same
        // empty-then-placeholder order as getCurrencies.
        ResultSet resultSet;
        int addressTypeID,width;
        String addressTypeName;

        addressTypeIDs.removeAllElements();
        addressTypeNames.removeAllElements();
        addressTypeIDs.addElement(new Integer(0));
        addressTypeNames.addElement("");

        String query = " select ID,\t Name from\t tblAddressType order by Name";
        try
        {
            resultSet = Params.db_statement.executeQuery(query);
            while(resultSet.next())
            {
                addressTypeID = resultSet.getInt(1);
                addressTypeName = resultSet.getString(2);
                if ( addressTypeName != null ) addressTypeName = addressTypeName.trim();
                addressTypeIDs.addElement(new Integer(addressTypeID));
                addressTypeNames.addElement(addressTypeName);
            }
            resultSet.close();
        }
        catch(SQLException ex)
        {
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
        }
        addressType.setDataList(addressTypeNames);
        // The width comes from the combo's preferred size after the new names are set, with a
        // floor of 100 pixels; the height is fixed at 20. For example, a preferred width of 84
        // becomes 100, while 140 stays 140.
        width =  (int)addressType.getPreferredSize().getWidth();
        if ( width < 100 )  width = 100;
        addressType.setPreferredSize(new Dimension(width,20));
    }

    // --------------------------------------------------------------------------------//
    
    private void emailShippingCompany(String emailToList) throws Exception
    {
        // Opens a blank email to the given recipients, with an empty subject and body. It first
        // tries the Outlook connector; if that path fails, it falls back to the desktop mail
        // client through JDIC.
        Outlook outlookApplication = null;
        String emailFromName = "";
        String emailFromList = "";
        String emailSubject = "";
        String emailMessage = "";
        int importanceType = 0;

        try
        {
            // Get Outlook application (if available)
            boolean useOutlook = true;
            try
            {
                outlookApplication = new Outlook();
                emailFromName = outlookApplication.getCurrentUser().getName();
                emailFromList = outlookApplication.getCurrentUser().getName();
            }
            catch(Exception ex)
            {
                // Any exception from creating the connector or reading its current user selects
                // the desktop fallback; the error itself is discarded.
                useOutlook = false;
            }
            
            if ( useOutlook )
            {
                // The Outlook path passes the whole recipient string as one value, with no CC, BCC
                // or attachments, and a final argument of true, where sendEmail passes false.
                SendEmail.sendOutlookMsg(emailToList,
                                 null,
                                 null,
                                 emailSubject,
                                 emailMessage,
                                 importanceType,
                                 null,
                                 true);
            }
            else
            {
                // The fallback splits the recipients on commas and semicolons only and keeps
                // spaces. For example, "first;second, third" gives "first", "second" and " third"
                // with its leading space. An empty string gives an empty recipient list.
                Vector toAddr = new Vector();
                StringTokenizer t = new StringTokenizer(emailToList,",;");
                while (t.hasMoreTokens())
                {
                    String emailAddr = t.nextToken();
                    toAddr.addElement(emailAddr);
                }
                Message msg = new Message();
                msg.setToAddrs(toAddr);
                msg.setSubject(emailSubject);
                msg.setBody(emailMessage);
                Desktop.mail(msg);
            }
        }
        catch(Exception e)
        {
            throw e;
        }
    }

    // --------------------------------------------------------------------------------//

    private void emailContact() throws Exception
    {
        // Emails the selected contacts. The record is saved through the host first, so a failed
        // save stops here. With no contacts nothing happens; with more than one selected, a
        // Mailshot is opened instead of a single email.
        actionSave();
        if ( contacts.getNumberOfContacts() == 0 ) return;
        if ( contacts.getNumberOfSelectedContacts() > 1 )
        {
            // For a mailshot, the shared address is the formatted main address, preceded by the
            // company name on its own line when a name is entered; every selected contact gets the
            // same address. The first byte given to getSelectedContactDetails and to Mailshot is 0
            // here and 1 in contactLetter.
            String address = Params.formatAddress(this.address.getAddress());
            String contactAddress = "";
            if ( ! shippingCompanyName.getText().equals("") )
                contactAddress = shippingCompanyName.getText()+"\n"+address;
            else
                contactAddress = address;
            Vector<Vector<Object>> contactDetails = contacts.getSelectedContactDetails((byte)0, contactAddress);
            new Mailshot(this, parentFrame, (byte)0, (byte)2, shippingCompanyID, addressID, contactDetails);
        }
        else
        {
            // Get details of selected Contact (if any)
            long contactID = contacts.getSelectedContactID();
            // A selected contact ID of 0 ends the method, after the save, with nothing opened.
            if ( contactID == 0 ) return;
            String emailName = "";
            String emailAddress = "";

            // Get name and email address from Outlook
            Outlook outlookApplication = new Outlook();
            // The Outlook connector is used here with no fallback. If it cannot be created, the
            // exception reaches the button handler and is shown as an error.
            emailName = outlookApplication.getCurrentUser().getName();
            emailAddress = outlookApplication.getCurrentUser().getName();

            // Create default message for email
            String emailMessage = "";
            // The default message greets by forenames only when they are present and non-empty,
            // giving "Hi " followed by the forenames; otherwise the body starts blank.
            if ( contacts.getSelectedContactForenames() != null && ! contacts.getSelectedContactForenames().equals("") )
                emailMessage = "Hi " + contacts.getSelectedContactForenames();

            // The dialog receives the parent type 2, this record's ID, the contact ID, the main
            // address ID, the sender values and the contact's email address; getParameters then
            // runs it.
            EmailParameterDialog emailParameterDialog = new EmailParameterDialog(this);
            emailParameterDialog.setParentType((byte)2);
            emailParameterDialog.setParentID(shippingCompanyID);
            emailParameterDialog.setContactID(contactID);
            emailParameterDialog.setAddressID(addressID);
            emailParameterDialog.setFromName(emailName);
            emailParameterDialog.setFromList(emailAddress);
            emailParameterDialog.setToList(contacts.getSelectedContactEmailAddress());
            emailParameterDialog.setMessage(emailMessage);
            emailParameterDialog.getParameters();
        }
    }
    
    // --------------------------------------------------------------------------------//

    private void contactLetter() throws Exception
    {
        // Writes a letter to the selected contacts. It follows the same rules as emailContact for
        // saving first, no contacts, several contacts and one contact, but passes 1 instead of 0
        // to getSelectedContactDetails and Mailshot.
        actionSave();
        if ( contacts.getNumberOfContacts() == 0 ) return;
        if ( contacts.getNumberOfSelectedContacts() > 1 )
        {
            String address = Params.formatAddress(this.address.getAddress());
            String contactAddress = "";
            if ( ! shippingCompanyName.getText().equals("") )
                contactAddress = shippingCompanyName.getText()+"\n"+address;
            else
                contactAddress = address;
            Vector<Vector<Object>> contactDetails = contacts.getSelectedContactDetails((byte)1, contactAddress);
            new Mailshot(this, parentFrame, (byte)1, (byte)2, shippingCompanyID, addressID, contactDetails);
        }
        else
        {
            // Get selected contact
            long contactID = contacts.getSelectedContactID();
            if ( contactID == 0 ) return;

            // Get address details
            Address add = this.address.getAddress();
            String line1 = add.getLine1();
            String line2 = add.getLine2();
            String line3 = add.getLine3();
            String town = add.getTown();
            String county = add.getCounty();
            String postcode = add.getPostcode();
            String country = add.getCountry();
            if ( line1 != null && ! line1.trim().equals("") ) line1 = line1.trim();
            if ( line2 != null && ! line2.trim().equals("") ) line2 = "<br>" + line2.trim();
            if ( line3 != null && ! line3.trim().equals("") ) line3 = "<br>" + line3.trim();
            if ( town != null && ! town.trim().equals("") ) town = "<br>" + town.trim();
            if ( county != null && ! county.trim().equals("") ) county = "<br>" + county.trim();
            if ( postcode != null && ! postcode.trim().equals("") ) postcode = "<br>" + postcode.trim();
            if ( country != null && ! country.trim().equals("") ) country = "<br>" + country.trim();

            // The contact name is formatted from salutation, forenames and surname, and is the
            // same name line used on single address labels.
            String contactName = Params.formatName(contacts.getSelectedContactSalutation(), contacts.getSelectedContactForenames(), contacts.getSelectedContactSurname());
            String contactAddress = Params.formatAddress(line1, line2, line3, town, county, postcode, country);
            // The company name follows the contact name after a "<br>". When the contact name is
            // empty, the company name stands alone, so no leading blank line appears.
            if ( ! shippingCompanyName.getText().equals("") )
            {
                if ( ! contactName.equals("") ) contactName = contactName + "<br>";
                contactName = contactName + shippingCompanyName.getText();
            }
            String today="";
            // Today's date, from Params.getCurrentDate, is printed as a two-digit day, the full
            // month name and a four-digit year.
            SimpleDateFormat todayFormat = new SimpleDateFormat("dd MMMM yyyy");
            today = todayFormat.format(Params.getCurrentDate().getTime());
            String salutation = "";
            // The salutation prefers "Dear " + salutation + " " + surname when both are non-empty.
            // It falls back to "Dear " + forenames when either is missing, and is left out when
            // the forenames are empty too.
            if (contacts.getSelectedContactSalutation() != null && ! contacts.getSelectedContactSalutation().equals("") && contacts.getSelectedContactSurname() != null && ! contacts.getSelectedContactSurname().equals("") )
                salutation = "Dear " + contacts.getSelectedContactSalutation() + " " + contacts.getSelectedContactSurname();
            else if (contacts.getSelectedContactForenames() != null && ! contacts.getSelectedContactForenames().equals("") )
                salutation = "Dear " + contacts.getSelectedContactForenames();

            // Construct default text for letter
            String letterText = "<p>" + contactName + "<br>" + contactAddress + "</p>" +
                                "<p>" + today + "</p>";
            // The letter so far holds a paragraph with name, company and address, then a paragraph
            // with the date. The salutation paragraph is added only when one was built, and an
            // empty paragraph always follows.
            if ( ! salutation.equals("") ) letterText = letterText + "<p>" + salutation + "</p>";
            letterText = letterText + "<p></p>";

            // Create letter
            LetterDialog letter = new LetterDialog(this);
            // The letter dialog carries the same parent type 2, record ID, contact ID and address
            // ID as the email dialog; createLetter opens it with the prepared text.
            letter.setParentType((byte)2);
            letter.setParentID(shippingCompanyID);
            letter.setContactID(contactID);
            letter.setAddressID(addressID);
            letter.setMessage(letterText);
            letter.createLetter();
        }
    }

    // --------------------------------------------------------------------------------//

    private void contactAddressLabel() throws Exception
    {
        // Prints address labels as plain text with newline-separated lines. It returns when there
        // are no contacts, or when the main address object is null.
        actionSave();
        String contactName,address;
        if ( contacts.getNumberOfContacts() == 0 ) return;
        Address add = this.address.getAddress();
        if ( add == null ) return;
        
        contactName = "";
        address = "";
        String line1 = add.getLine1();
        String line2 = add.getLine2();
        String line3 = add.getLine3();
        String town = add.getTown();
        String county = add.getCounty();
        String postcode = add.getPostcode();
        String country = add.getCountry();
        // These tests compare the untrimmed part with the empty string. A part made only of spaces
        // is therefore trimmed to empty but still gets its leading newline, which adds an empty
        // line to the label.
        if ( line1 != null && ! line1.equals("") ) line1 = line1.trim();
        if ( line2 != null && ! line2.equals("") ) line2 = "\n" + line2.trim();
        if ( line3 != null && ! line3.equals("") ) line3 = "\n" + line3.trim();
        if ( town != null && ! town.equals("") ) town = "\n" + town.trim();
        if ( county != null && ! county.equals("") ) county = "\n" + county.trim();
        if ( postcode != null && ! postcode.equals("") ) postcode = "\n" + postcode.trim();
        if ( country != null && ! country.equals("") ) country = "\n" + country.trim();
        address = Params.formatAddress(line1, line2, line3, town, county, postcode, country);
                    
        // With several contacts selected, one label text is built per selected name: the name, the
        // company name on the next line when one is entered, then the shared address. For example,
        // names [N1, N2] with company C give "N1\nC\n<address>" and "N2\nC\n<address>".
        if ( contacts.getNumberOfSelectedContacts() > 1 )
        {
            Vector<String> contactNames = contacts.getSelectedContactNames();
            Vector<String> labelDetails = new Vector<String>();
            for (int i=0; i<contactNames.size(); i++)
            {
                contactName = contactNames.elementAt(i);
                if ( ! shippingCompanyName.getText().equals("") )
                {
                    if ( ! contactName.equals("") ) contactName = contactName + "\n";
                    contactName = contactName + shippingCompanyName.getText();
                }
                labelDetails.addElement(contactName + "\n" + address);
            }
            try
            {
                new AddressLabel(parentFrame, labelDetails);
            }
            catch(Exception ex)
            {
                throw ex;
            }
        }
        else
        {
            // A single label uses the selected contact's formatted name, which may be empty; in
            // that case the company name appears alone on the first line.
            contactName = Params.formatName(contacts.getSelectedContactSalutation(), contacts.getSelectedContactForenames(), contacts.getSelectedContactSurname());
            if ( ! shippingCompanyName.getText().equals("") )
            {
                if ( ! contactName.equals("") ) contactName = contactName + "\n";
                contactName = contactName + shippingCompanyName.getText();
            }
            try
            {
                new AddressLabel(parentFrame, contactName + "\n" + address);
            }
            catch(Exception ex)
            {
                throw ex;
            }
        }
    }

    // --------------------------------------------------------------------------------//

    private void manualContact() throws Exception
    {
        // Records a manual contact for the selected contact. It saves first, returns when the
        // contact ID is 0, and otherwise opens a new ContactHistoryDetails dialog;
        // saveDetails(Byte, Integer, Long) later reads the entered values from it.
        actionSave();
        long contactID = contacts.getSelectedContactID();
        String contactEmailAddress = contacts.getSelectedContactEmailAddress();
        if ( contactID == 0 ) return;
        // Closing the previous dialog before replacing the field keeps this field pointing at the
        // only manual contact dialog that is open, which is the one saveDetails reads from.
        if ( manualContactDetails != null ) manualContactDetails.close();
        manualContactDetails = new ContactHistoryDetails(this, parentFrame, contactID, (byte)1, 0, contactEmailAddress);
        manualContactDetails.addDetails();
    }

    // --------------------------------------------------------------------------------//

    private void importEmails() throws Exception
    {
        // After saving, passes the selected contact's ID and email address to the history panel's
        // importEmails; a contact ID of 0 stops it before that call.
        actionSave();
        long contactID = contacts.getSelectedContactID();
        String contactEmailAddress = contacts.getSelectedContactEmailAddress();
        if ( contactID == 0 ) return;
        contactHistory.importEmails(contactID,contactEmailAddress);
    }
    
    // --------------------------------------------------------------------------------//

    private void addTask() throws Exception
    {
        // Opens a new task dialog and fills in the selected contact's ID and formatted name.
        // saveDetails(Byte, Integer) writes the task from taskDetails, and dialogClosed(Byte,
        // Integer) clears the field.
        actionSave();
        long contactID = contacts.getSelectedContactID();
        if ( contactID == 0 ) return;
        String contactName = Params.formatName(contacts.getSelectedContactSalutation(), contacts.getSelectedContactForenames(), contacts.getSelectedContactSurname());
        if ( taskDetails != null ) taskDetails.close();
        taskDetails = new TaskDetails(this,(byte)1,0,parentFrame,true);
        taskDetails.addDetails();
        taskDetails.showContact(contactID,contactName,"");
    }

    // --------------------------------------------------------------------------------//

    private void addToOutlookContacts() throws Exception
    {
        OutlookContact contact;
        
        // Creates one contact through the Outlook connector for each row returned by
        // getSelectedContactDetails; every one gets the same company name and main address.
        actionSave();
        if ( contacts.getNumberOfContacts() == 0 ) return;
        
        // Get Outlook application
        Outlook outlookApplication = new Outlook();

        // Address
        Address add = this.address.getAddress();
        String line1 = add.getLine1();
        String line2 = add.getLine2();
        String line3 = add.getLine3();
        String town = add.getTown();
        String county = add.getCounty();
        String postcode = add.getPostcode();
        String country = add.getCountry();
        // The address lines are built with newline prefixes, as for labels. The separate city,
        // state, postcode and country values below strip those newlines again.
        if ( line1 != null && ! line1.equals("") ) line1 = line1.trim();
        if ( line2 != null && ! line2.equals("") ) line2 = "\n" + line2.trim();
        if ( line3 != null && ! line3.equals("") ) line3 = "\n" + line3.trim();
        if ( town != null && ! town.equals("") ) town = "\n" + town.trim();
        if ( county != null && ! county.equals("") ) county = "\n" + county.trim();
        if ( postcode != null && ! postcode.equals("") ) postcode = "\n" + postcode.trim();
        if ( country != null && ! country.equals("") ) country = "\n" + country.trim();
        String address = Params.formatAddress(line1, line2, line3, town, county, postcode, country);

        // Add the selected contacts (if any)
        Vector<Vector<Object>> contactDetails = contacts.getSelectedContactDetails();
        for (int i=0; i<contactDetails.size(); i++)
        {
            Vector<Object> contactDetail = contactDetails.elementAt(i);
            // Each detail row is read by position: 0 the ID as a Long, 1 salutation, 2 forenames,
            // 3 surname, 4 telephone, 5 fax, 6 mobile, 7 email, 8 contact type. A row with another
            // layout fails on these casts.
            long contactID = ((Long)contactDetail.elementAt(0)).longValue();
            String salutation = (String)contactDetail.elementAt(1);
            String forenames = (String)contactDetail.elementAt(2);
            String surname = (String)contactDetail.elementAt(3);
            String telephone = (String)contactDetail.elementAt(4);
            String fax = (String)contactDetail.elementAt(5);
            String mobile = (String)contactDetail.elementAt(6);
            String emailAddress = (String)contactDetail.elementAt(7);
            String contactType = (String)contactDetail.elementAt(8);
            
            // The default contacts folder is fetched again for each row, and each new item is
            // saved before the next is made, so contacts created before a failure remain created.
            OutlookFolder folder = outlookApplication.getDefaultFolder(FolderType.CONTACTS);
            contact = (OutlookContact)folder.createItem(ItemType.CONTACT);
            contact.setFirstName(forenames);
            contact.setLastName(surname);
            contact.setBusinessTelephoneNumber(telephone);
            contact.setBusinessFaxNumber(fax);
            contact.setMobileTelephoneNumber(mobile);
            contact.setEmail1Address(emailAddress);
            contact.setCompanyName(shippingCompanyName.getText());
            // The contact type goes into the job title, and the full newline-separated address
            // goes into the business address.
            contact.setJobTitle(contactType);
            contact.setBusinessAddress(address);
            // The separate address fields drop the newline added above. For example, a town of
            // "\nX" becomes "X".
            contact.setBusinessAddressCity(StringManager.replaceChar(town,'\n',""));
            contact.setBusinessAddressState(StringManager.replaceChar(county,'\n',""));
            contact.setBusinessAddressPostalCode(StringManager.replaceChar(postcode,'\n',""));
            contact.setBusinessAddressCountry(StringManager.replaceChar(country,'\n',""));
            contact.save();
        }
        // The confirmation appears after the loop whatever the number of rows processed, including
        // none.
        JOptionPane.showMessageDialog(parentFrame, "The contact(s) have been created", "Outlook Contacts", JOptionPane.INFORMATION_MESSAGE);
    }

    // --------------------------------------------------------------------------------//

    public void sendEmail(SendEmailParameters parameters) throws Exception
    {
        // Validate
        if ( parameters == null ) return;

        // Get email data
        String emailFromName = null;
        String emailFromList = null;
        String emailToList = null;
        String emailCCList = null;
        String emailBCList = null;
        String emailSubject = null;
        String emailMessage = null;
        Vector emailAttachments = null;
        int importanceType = 0;
        String standardLetterName = "";
        String outlookAccount = null;
        
        // Public entry that sends an email described by a SendEmailParameters object through
        // SendEmail.sendOutlookMsg, then records it and confirms. A null argument does nothing.
        emailFromName = parameters.getFromName();
        emailFromList = parameters.getFromList();
        emailToList = parameters.getToList();
        emailCCList = parameters.getCCList();
        emailBCList = parameters.getBCCList();
        emailSubject = parameters.getSubject();
        emailMessage = parameters.getMessage();
        emailAttachments = parameters.getAttachments();
        importanceType = parameters.getImportanceType();
        standardLetterName = parameters.getStandardLetterName();
        outlookAccount = parameters.getOutlookAccount();
        
		// Null texts become empty strings, so the SQL built in contactEmailSent stores quoted
		// empty values for these columns rather than NULL.
		if ( emailFromName == null ) emailFromName = "";
		if ( emailFromList == null ) emailFromList = "";
		if ( emailToList == null ) emailToList = "";
		if ( emailCCList == null ) emailCCList = "";
		if ( emailBCList == null ) emailBCList = "";
		if ( emailSubject == null ) emailSubject = "";
		// Below, the attachment overload is used only for a non-empty vector. The email is
		// recorded only after sendOutlookMsg returns, so if sending throws, no email or history
		// row is written and no confirmation is shown.
		if ( emailMessage == null ) emailMessage = "";

        // Send message
        if ( emailAttachments != null && ! emailAttachments.isEmpty() )
            SendEmail.sendOutlookMsg(emailToList, emailCCList, emailBCList, emailSubject, emailMessage, emailAttachments, importanceType, outlookAccount, false);
        else
			SendEmail.sendOutlookMsg(emailToList, emailCCList, emailBCList, emailSubject, emailMessage, importanceType, outlookAccount, false);

        // Record sent email
        contactEmailSent(emailToList, emailCCList, emailBCList, emailFromList, emailSubject, emailMessage, emailAttachments, importanceType, standardLetterName);

        // Show confirmation message
        JOptionPane.showMessageDialog(parentFrame, "The email has been sent", "Email", JOptionPane.INFORMATION_MESSAGE);
    }
    
    // --------------------------------------------------------------------------------//

    private void contactEmailSent(String emailToList, String emailCCList, String emailBCList, String emailFromList, String emailSubject, String emailMessage,
        Vector emailAttachments, int emailImportance, String standardLetterName) throws Exception
    {
        // Stores a sent email, its attachments and a history row for the contact selected at the
        // time of the call, then commits them together.
        String saveStatement = null;
        long contactID = contacts.getSelectedContactID();
        // Each non-null text is escaped with SQLStringFormat and wrapped in single quotes, so the
        // insert below concatenates ready-made SQL literals. A null would appear as the word null,
        // which SQL reads as NULL.
        if ( emailFromList != null ) emailFromList = "'" + StringManager.SQLStringFormat(emailFromList) + "'";
        if ( emailToList != null ) emailToList = "'" + StringManager.SQLStringFormat(emailToList) + "'";
        if ( emailCCList != null ) emailCCList = "'" + StringManager.SQLStringFormat(emailCCList) + "'";
        if ( emailBCList != null ) emailBCList = "'" + StringManager.SQLStringFormat(emailBCList) + "'";
        if ( emailSubject != null ) emailSubject = "'" + StringManager.SQLStringFormat(emailSubject) + "'";
        if ( emailMessage != null ) emailMessage = "'" + StringManager.SQLStringFormat(emailMessage) + "'";
        // The Attachments column gets 'T' only for a non-empty vector, otherwise 'F'.
        String attachments = "'F'";
        if ( emailAttachments != null && ! emailAttachments.isEmpty() ) attachments = "'T'";
        // The send time is taken once, and is used both for SentReceivedDate and for the history
        // row's ContactDateTime, formatted for the database by getDBDateTime.
        LightDateTimeField emailSentDate = new LightDateTimeField();
        emailSentDate.setDisplayFormat(Params.dateTimeFormat,Params.dateDelimiter,Params.timeDelimiter,Params.dateTimeDBFormat);
        emailSentDate.setDateTime(Params.getCurrentTime());

        try
        {
            // Save email
            long emailID = IDGenerator.getID("tblEmail", "ID");
            // The new email ID keys the tblEmail row, names the attachment directory and is stored
            // in the history row's EmailID. MessageContentType is always written as 'text/html'.
            saveStatement =	" insert into tblEmail" +
                        "\t(ID," +
                        "\t FromList," +
                        "\t ToList," +
                        "\t CCList," +
                        "\t BCCList," +
                        "\t Subject," +
                        "\t SentReceivedDate," +
                        "\t MessageContentType," +
                        "\t Attachments," +
                        "\t Importance," +
                        "\t MessageText) values (" +
                            emailID + "," +
                            emailFromList + "," +
                            emailToList + "," +
                            emailCCList + "," +
                            emailBCList + "," +
                            emailSubject + "," +
                            emailSentDate.getDBDateTime() + "," +
                            "'text/html',"+
                            attachments+","+
                            emailImportance+","+
                            emailMessage + ")";
            Params.db_statement.executeUpdate(saveStatement);

            // Save attachments
            if ( emailAttachments != null && ! emailAttachments.isEmpty() )
            {
                // Attachments are copied into a directory named after the email ID, under
                // Params.attachmentDirectory. For example, email ID 42 with a file named a.pdf
                // gives <attachmentDirectory>/42/a.pdf.
                File directory = new File(Params.attachmentDirectory, "" + emailID);
                // Create directory
                FileManager.createDirectory(directory);
                // Copy files
                for (int i=0; i<emailAttachments.size(); i++)
                {
                    File emailAttachment = (File)emailAttachments.elementAt(i);
                    // The copy runs on a separately started thread that this method does not wait
                    // for; the attachment row records the destination path, not the source.
                    File attachmentFile = new File(directory, emailAttachment.getName());
                    // Copy the file
                    new CopyFileThread(emailAttachment, attachmentFile).start();
                    // Attachment numbers start at 1 within each email: the first file gets 1, the
                    // second 2.
                    int attachmentID = (i+1);
                    saveStatement =	" insert into tblEmailAttachment" +
                                    "\t(EmailID,"+
                                    "\t AttachmentID,"+
                                    "\t Filename) values ("+
                                        emailID+","+
                                        attachmentID+","+
                                        "'" + StringManager.SQLStringFormat(StringManager.slashStringFormat(attachmentFile.getPath())) + "')";
                    Params.db_statement.executeUpdate(saveStatement);
                }
            }

            // Save contact history
            int ID = getContactHistoryID(contactID);
            // The notes name the standard letter when one was given, for example "<name> email
            // sent to the contact", and are built as an already quoted literal.
            String notes = "";
            if (standardLetterName != null && ! standardLetterName.equals("") ) notes = "'" + StringManager.SQLStringFormat(standardLetterName) + " email sent to the contact'";
            else                                                          notes = "'Email sent to the contact'";
            // The history row has ContactType 1 and MadeOrReceived 1 and links to the email
            // through EmailID; the letter and task rows use types 2 and 7.
            saveStatement =	" insert into tblContactHistory" +
                            "\t(ContactID," +
                            "\t ID," +
                            "\t ContactDateTime," +
                            "\t ContactType," +
                            "\t MadeOrReceived," +
                            "\t UserID," +
                            "\t ContactNotes," +
                            "\t EmailID) values (" +
                                    contactID + "," +
                                    ID+ ","+
                                    emailSentDate.getDBDateTime() + "," +
                                    1 + "," +
                                    1 + "," +
                                    "'" + Params.userID + "'," +
                                    notes + ","+
                                    emailID + ")";
            // One commit covers the email, attachment and history inserts, so a failure in any of
            // them rolls all of them back in the handlers below. The history tab is then reloaded
            // with parent type 2.
            Params.db_statement.executeUpdate(saveStatement);
            
            // Commit changes to database
            Params.db.commit();

            // Refresh contact history
            contactHistory.find(shippingCompanyID, 2);
        }
        catch(SQLException ex)
        {
            // A failure in the rollback itself is ignored, so the original error reaches the
            // caller with its own message.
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
    
    public void letterCreated(String standardLetterName, String letterText) throws Exception
    {
        // Public callback for a created letter; it records the letter through
        // contactLetterCreated.
        contactLetterCreated(standardLetterName, letterText);
    }

     // --------------------------------------------------------------------------------//

    private void contactLetterCreated(String standardLetterName, String letterText) throws Exception
    {
        // Inserts the letter text into tblLetter and a ContactType 2 history row pointing at it
        // through LetterID, for the contact selected at call time, and commits both together.
        String saveStatement = null;
        long contactID = contacts.getSelectedContactID();
        if ( letterText != null ) letterText = "'" + StringManager.SQLStringFormat(letterText) + "'";
        LightDateTimeField contactDateTime = new LightDateTimeField();
        contactDateTime.setDisplayFormat(Params.dateTimeFormat,Params.dateDelimiter,Params.timeDelimiter,Params.dateTimeDBFormat);
        contactDateTime.setDateTime(Params.getCurrentTime());

        try
        {
            // Save letter
            long letterID = IDGenerator.getID("tblLetter", "ID");
            saveStatement =	" insert into tblLetter" +
                        "\t(ID," +
                        "\t LetterText) values (" +
                            letterID + "," +
                            letterText + ")";
            Params.db_statement.executeUpdate(saveStatement);

            // Save contact history
            int ID = getContactHistoryID(contactID);
            String notes = "";
            if (standardLetterName != null && ! standardLetterName.equals("") ) notes = "'" + StringManager.SQLStringFormat(standardLetterName) + " letter sent to the contact'";
            else                                                          notes = "'Letter sent to the contact'";
            saveStatement =	" insert into tblContactHistory" +
                            "\t(ContactID," +
                            "\t ID," +
                            "\t ContactDateTime," +
                            "\t ContactType," +
                            "\t MadeOrReceived," +
                            "\t UserID," +
                            "\t ContactNotes," +
                            "\t LetterID) values (" +
                                    contactID + "," +
                                    ID+ ","+
                                    contactDateTime.getDBDateTime() + "," +
                                    2 + "," +
                                    1 + "," +
                                    "'" + Params.userID + "'," +
                                    notes + ","+
                                    letterID + ")";
            Params.db_statement.executeUpdate(saveStatement);
            
            // Commit changes to database
            Params.db.commit();

            // Refresh contact history
            contactHistory.find(shippingCompanyID, 2);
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

    private int getContactHistoryID(long contactID) throws Exception
    {
        // Returns the next history ID for one contact: the current maximum plus one. For example,
        // stored IDs 1, 2 and 4 give 5. A contact with no history gets a NULL maximum, which
        // getInt reads as 0, so the result is 1.
        ResultSet resultSet;
        int contactHistoryID = 0;

        String query = " select max(ID) from\t tblContactHistory" +
                       " where\t ContactID = " + contactID;

        try
        {
            // Get the highest contact history ID for the contact
            resultSet = Params.db_statement.executeQuery(query);
            if ( resultSet.next() ) contactHistoryID = resultSet.getInt(1);
            resultSet.close();
        }
        catch(SQLException ex)
        {
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
        }

        contactHistoryID++;

        return contactHistoryID;
    }
    
    // --------------------------------------------------------------------------------//

    public void saveDetails(Byte modeParam, Integer rowParam, Long contactIDParam)
    {
        // Writes the manual contact entered in manualContactDetails as a history row for the given
        // contact ID. Errors are rolled back and shown in a dialog rather than thrown.
        byte mode = modeParam.byteValue();
        int row = rowParam.intValue();
        long contactID = contactIDParam;

        try
        {
            LightDateTimeField contactDateTime = new LightDateTimeField();
            contactDateTime.setDisplayFormat(Params.dateTimeFormat,Params.dateDelimiter,Params.timeDelimiter,Params.dateTimeDBFormat);
            contactDateTime.setDateTime(manualContactDetails.getContactDateTime());
            int contactType = manualContactDetails.getContactType();
            int madeOrReceived = manualContactDetails.getMadeOrReceived();
            String userID = manualContactDetails.getUserID();
            String contactNotes = manualContactDetails.getContactNotes();
            String filename =  manualContactDetails.getCorrespondenceFilename();
            long emailID = manualContactDetails.getEmailID();
            long letterID = manualContactDetails.getLetterID();
            // The user ID, notes and filename are trimmed, escaped and quoted when present. A null
            // stays null and reaches the SQL as NULL through string concatenation. The email and
            // letter IDs are written exactly as the dialog returns them.
            if ( userID != null ) userID = "'" + StringManager.SQLStringFormat(userID.trim()) + "'";
            if ( contactNotes != null ) contactNotes = "'" + StringManager.SQLStringFormat(contactNotes.trim()) + "'";
            if ( filename != null ) filename = "'" + StringManager.SQLStringFormat(filename.trim()) + "'";

            // Save contact history
            int ID = getContactHistoryID(contactID);
            String saveStatement =	" insert into tblContactHistory" +
                        "   (ContactID," +
                        "    ID," +
                        "    ContactDateTime," +
                        "    ContactType," +
                        "    MadeOrReceived," +
                        "    UserID," +
                        "    ContactNotes," +
                        "    Filename," +
                        "    EmailID," +
                        "    LetterID) values (" +
                            contactID + "," +
                            ID+ ","+
                            contactDateTime.getDBDateTime() + "," +
                            contactType + "," +
                            madeOrReceived + "," +
                            userID + "," +
                            contactNotes + "," +
                            filename + ","+
                            emailID + ","+
                            letterID + ")";
            // This insert is committed on its own, and the history tab is then reloaded with
            // parent type 2.
            Params.db_statement.executeUpdate(saveStatement);
            
            // Commit changes to database
            Params.db.commit();

            // Refresh contact history
            contactHistory.find(shippingCompanyID, 2);
        }
        catch(SQLException ex)
        {
            try { Params.db.rollback(); }
            catch(SQLException e) {}
            JOptionPane.showMessageDialog(parentFrame, ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode(), "Error", JOptionPane.ERROR_MESSAGE);
        }
        catch(Exception ex)
        {
            try { Params.db.rollback(); }
            catch(SQLException e) {}
            JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }
    }

    // --------------------------------------------------------------------------------//

    public void dialogClosed(Byte taskModeParam, Integer rowParam)
    {
        // Forgets the task dialog, so the next addTask does not try to close it.
        taskDetails = null;
    }

    // --------------------------------------------------------------------------------//

    public void saveDetails(Byte modeParam, Integer rowParam)
    {
        // Task save callback. saveTaskDetails writes without committing, so the commit, and the
        // rollback on any failure, happen here. The shared task list is refreshed only when
        // Params.myTasks exists.
        try
        {
            saveTaskDetails();
            Params.db.commit();
            if ( Params.myTasks != null ) Params.myTasks.refresh(true);
        }
        catch(Exception ex)
        {
            try { Params.db.rollback(); }
            catch(SQLException e) {}
            JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }
    }

    // --------------------------------------------------------------------------------//
    
    private void saveTaskDetails() throws Exception
    {
        // Reads every value from taskDetails, which must still be set, and writes a tblTask row,
        // one tblTaskBrand row per discussed brand and a history row, without committing.
        LightDateField taskDate = new LightDateField();
        LightDateTimeField taskTime = new LightDateTimeField();
        LightDateTimeField reminderDateTime = new LightDateTimeField();
        taskDate.setDisplayFormat(Params.dateFormat,Params.dateDelimiter,Params.dateDBFormat);
        taskTime.setDisplayFormat(Params.dateTimeFormat,Params.dateDelimiter,Params.timeDelimiter,Params.dateTimeDBFormat);
        reminderDateTime.setDisplayFormat(Params.dateTimeFormat,Params.dateDelimiter,Params.timeDelimiter,Params.dateTimeDBFormat);
        long contactID = taskDetails.getContactID();
        int taskType = taskDetails.getTaskType();
        taskDate.setDate(taskDetails.getTaskDate());
        taskTime.setDateTime(taskDetails.getTaskTime());
        int taskDuration = taskDetails.getTaskDuration();
        String userID = taskDetails.getUserID();
        String taskNotes = taskDetails.getTaskNotes();
        String postTaskNotes = taskDetails.getPostTaskNotes();
        boolean rem = taskDetails.getReminder();
        int reminderValue = taskDetails.getReminderValue();
        boolean dismissed = taskDetails.getReminderDismissed();
        boolean taskClosed = taskDetails.getClosed();
        Vector<Long> brandsDiscussedIDs = taskDetails.getBrandsDiscussedIDs();
        String brandsDiscussed = taskDetails.getBrandsDiscussed();
        
        if ( userID != null ) userID = "'" + StringManager.SQLStringFormat(userID.trim()) + "'";
        if ( taskNotes != null ) taskNotes = "'" + StringManager.SQLStringFormat(taskNotes.trim()) + "'";
        if ( postTaskNotes != null ) postTaskNotes = "'" + StringManager.SQLStringFormat(postTaskNotes.trim()) + "'";
        // Boolean flags are written as the literals 'T' and 'F'.
        String closed = "'F'";
        if ( taskClosed ) closed = "'T'";
        String reminder = "'F'";
        if ( rem ) reminder = "'T'";
        String reminderDismissed = "'F'";
        if ( dismissed ) reminderDismissed = "'T'";
        // The reminder time is the task time minus the reminder value in minutes, applied to the
        // Calendar that getDateTime returns. For example, a task at 10:30 with a value of 15 gives
        // a reminder at 10:15; a value of 0 gives the task time itself.
        reminderDateTime.setDateTime(taskTime.getText());
        reminderDateTime.getDateTime().add(Calendar.MINUTE,reminderValue*-1);
        
        try
        {
            // The new task ID keys the task row and is reused in each tblTaskBrand row and in the
            // history row's TaskID.
            long ID = IDGenerator.getID("tblTask", "ID");

            // Add the task
            String saveStatement =	" insert into tblTask" +
                        "   (ID," +
                        "    ContactID," +
                        "    TaskType," +
                        "    TaskDate," +
                        "    TaskTime," +
                        "    TaskDuration," +
                        "    UserID," +
                        "    Reminder," +
                        "    ReminderValue," +
                        "    ReminderDateTime," +
                        "    ReminderDismissed," +
                        "    Closed," +
                        "    Notes," +
                        "    PostTaskNotes) values (" +
                            ID + "," +
                            contactID + "," +
                            taskType + "," +
                            taskDate.getDBDate() + "," +
                            taskTime.getDBDateTime() + "," +
                            taskDuration+ "," +
                            userID + ","+
                            reminder + "," +
                            reminderValue+ "," +
                            reminderDateTime.getDBDateTime() + "," +
                            reminderDismissed + "," +
                            closed + "," +
                            taskNotes + ","+
                            postTaskNotes + ")";
            Params.db_statement.executeUpdate(saveStatement);

            // Add the brands discussed (if any)
            if ( ! brandsDiscussedIDs.isEmpty() )
            {
                // Each brand ID becomes one row pairing it with the new task; an empty list writes
                // none.
                for (int i=0; i<brandsDiscussedIDs.size(); i++)
                {
                    long brandID = brandsDiscussedIDs.elementAt(i).longValue();
                    saveStatement =	" insert into tblTaskBrand" +
                                    "   (TaskID," +
                                    "    BrandID) values (" +
                                        ID + "," +
                                        brandID + ")";
                    Params.db_statement.executeUpdate(saveStatement);
                }
            }
            
            // Save contact history
            int contactHistoryID = getContactHistoryID(contactID);
            // TaskDetails.taskTypes is indexed by the task type, so the type must be a valid
            // index. The doubled quotes are escapes inside the SQL literal, so the stored notes
            // read 'X' task created for the contact, with the type name X in single quotes.
            String notes = "'''" + TaskDetails.taskTypes[taskType] + "'' task created for the contact'";
            // The history row uses the task's own time as ContactDateTime rather than the current
            // time, ContactType 7 and MadeOrReceived 1, and links to the task through TaskID.
            saveStatement =	" insert into tblContactHistory" +
                        "\t(ContactID," +
                        "\t ID," +
                        "\t ContactDateTime," +
                        "\t ContactType," +
                        "\t MadeOrReceived," +
                        "\t UserID," +
                        "    TaskID," +
                        "\t ContactNotes) values (" +
                            contactID + "," +
                            contactHistoryID+ ","+
                            taskTime.getDBDateTime() + "," +
                            7 + "," +
                            1 + "," +
                            "'" + Params.userID + "'," +
                            ID+ "," +
                            notes + ")";
            Params.db_statement.executeUpdate(saveStatement);

            // Refresh contact history
            contactHistory.find(shippingCompanyID, 2);
        }
        catch(SQLException ex)
        {
            // No rollback happens here; saveDetails(Byte, Integer) rolls back any exception that
            // leaves this method.
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
        }
        catch(Exception ex)
        {
            throw ex;
        }
    }

    // --------------------------------------------------------------------------------//
    
    public void actionSave() throws Exception
    {
        // Saves by calling the host's public no-argument actionSave through reflection. An
        // exception thrown inside that method arrives wrapped in InvocationTargetException and is
        // unwrapped, so callers see the host's own message.
        try
        {
            Class[] parameterTypes = null;
            Object[] arguments = null;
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
            throw (Exception)e.getCause();
        }
    }

    // --------------------------------------------------------------------------------//

    private void previousRecord() throws Exception
    {
        // Moves to the previous record through the host's public previousRecord, using the same
        // reflection and unwrapping as actionSave.
        try
        {
            Class[] parameterTypes = null;
            Object[] arguments = null;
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
        // Moves to the next record through the host's public nextRecord, using the same reflection
        // and unwrapping as actionSave.
        try
        {
            Class[] parameterTypes = null;
            Object[] arguments = null;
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

    public void checkMand() throws Exception
    {
        // Check shipping company name
        if ( shippingCompanyName.getText().equals("") )
        {
            // An empty name moves focus to the field and throws, which stops save before anything
            // is written; the message is what the user sees in the error dialog.
            shippingCompanyName.requestFocus();
            throw new Exception("Enter a shipping company name");
        }

        // Check address details
        Address address = this.address.getAddress();
        if ( address.getLine1() == null &&
             address.getLine2() == null &&
             address.getLine3() == null &&
             address.getTown() == null &&
             address.getCounty() == null &&
             address.getPostcode() == null &&
             address.getCountry() == null)
        {
        }
    }

    // --------------------------------------------------------------------------------//

    public void init()
    {
        // Prepares the panel for use: each sub-panel's init, then the currency and address type
        // lists, then the delete buttons, then clear. A failure in either try block is shown and
        // init carries on, so clear still runs.
        address.init();
        otherAddresses.init();
        contacts.init();
		contactHistory.init();
        shippingCompanyCosts.init();
        try
        {
            getCurrencies();
            getAddressTypes();
        }
        catch(Exception ex)
        {
            JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }
        try
        {
            // All three delete buttons follow the single setting from Params.deleteRecordsEnabled.
            boolean deleteEnabled = Params.deleteRecordsEnabled();
            deleteAddressButton.setEnabled(deleteEnabled);
            deleteContactButton.setEnabled(deleteEnabled);
            deleteCostsButton.setEnabled(deleteEnabled);
        }
        catch(Exception ex)
        {
            JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }
        clear();
        shippingCompanyName.requestFocus();
    }

    // --------------------------------------------------------------------------------//

    public void clear()
    {
        // Clear shipping company details
        shippingCompanyID = 0;
        // The ID is back at 0 and, by the end, foundShippingCompany is false, so modified compares
        // against blanks and the next save checks ID 0 to choose between insert and update.
        previous.setEnabled(false);
        next.setEnabled(false);
        shippingCompanyName.setText("");
        // Index 0 is the blank placeholder added by getCurrencies and getAddressTypes, so both
        // combos show no selection.
        currency.setSelectedIndex(0);
        addressType.setSelectedIndex(0);
        addressID = 0;
        address.clear();
        phoneNumber.setText("");
        faxNumber.setText("");
        emailAddress.setText("");
        emailPurchaseOrderTo.setText("");
        emailPurchaseOrderCC.setText("");
        emailedPurchaseOrderDirectory.setText("");
        notes.setText("");
        otherAddresses.clear();
        contacts.clear();
    	contactHistory.clear();
        shippingCompanyCosts.clear();
        foundShippingCompany = false;
        shippingCompanyName.requestFocus();
    }

    // --------------------------------------------------------------------------------//

    public void find(long shippingCompanyID, boolean enablePrevious, boolean enableNext) throws Exception
    {
        // clear must run before the ID is set, because it resets shippingCompanyID to 0; the flags
        // then re-enable navigation only after clear has disabled it.
        clear();
        this.shippingCompanyID = shippingCompanyID;
        previous.setEnabled(enablePrevious);
        next.setEnabled(enableNext);
        find();
    }

    // --------------------------------------------------------------------------------//

    public void find() throws Exception
    {
        ResultSet resultSet;
        int currencyID,addressTypeID;
        // Loads the row for shippingCompanyID into the fields, then has each sub-panel load for
        // the same ID. The found flag is reset first, so a missing row leaves it false.
        foundShippingCompany = false;

        String query = " select Name,\t AddressTypeID,\t AddressID,\t Telephone,\t Fax,\t EmailAddress,        CurrencyID,        EmailPurchaseOrderTo,        EmailPurchaseOrderCC,        EmailedPurchaseOrderDirectory,\t Notes from\t tblShippingCompany" +
                       " where\t ID = " + shippingCompanyID;
        try
        {
            // Read the shipping company record
            resultSet = Params.db_statement.executeQuery(query);
            if(resultSet.next())
            {
                // Columns are read by their position in the select list: 1 name, 2 address type, 3
                // address ID, 4 phone, 5 fax, 6 email, 7 currency, 8 to, 9 cc, 10 directory, 11
                // notes. The query and these reads must stay in step.
                shippingCompanyName.setText(resultSet.getString(1));
                addressTypeID = resultSet.getInt(2);
                addressID = resultSet.getLong(3);
                phoneNumber.setText(resultSet.getString(4));
                faxNumber.setText(resultSet.getString(5));
                emailAddress.setText(resultSet.getString(6));
                currencyID = resultSet.getInt(7);
                emailPurchaseOrderTo.setText(resultSet.getString(8));
                emailPurchaseOrderCC.setText(resultSet.getString(9));
                emailedPurchaseOrderDirectory.setText(resultSet.getString(10));
                notes.setText(resultSet.getString(11));

                // Non-empty values are trimmed after loading; modified trims the stored values the
                // same way before comparing, so an unchanged record is not reported as modified.
                if ( ! shippingCompanyName.getText().equals("") ) shippingCompanyName.setText(shippingCompanyName.getText().trim());
                if ( ! phoneNumber.getText().equals("") ) phoneNumber.setText(phoneNumber.getText().trim());
                if ( ! faxNumber.getText().equals("") ) faxNumber.setText(faxNumber.getText().trim());
                if ( ! emailAddress.getText().equals("") ) emailAddress.setText(emailAddress.getText().trim());
                if ( ! emailPurchaseOrderTo.getText().equals("") ) emailPurchaseOrderTo.setText(emailPurchaseOrderTo.getText().trim());
                if ( ! emailPurchaseOrderCC.getText().equals("") ) emailPurchaseOrderCC.setText(emailPurchaseOrderCC.getText().trim());
                if ( ! emailedPurchaseOrderDirectory.getText().equals("") ) emailedPurchaseOrderDirectory.setText(emailedPurchaseOrderDirectory.getText().trim());
                if ( ! notes.getText().equals("") ) notes.setText(notes.getText().trim());
                
                // The stored IDs select the combo entries through the lookup lists; an ID that is
                // not loaded gives null to setSelectedItem.
                currency.setSelectedItem(getCurrencyCode(currencyID));
                addressType.setSelectedItem(getAddressTypeName(addressTypeID));
                // Moving the caret to 0 shows the start of long texts in these fields.
                emailPurchaseOrderTo.setCaretPosition(0);
                emailPurchaseOrderCC.setCaretPosition(0);
                emailedPurchaseOrderDirectory.setCaretPosition(0);
                foundShippingCompany = true;
            }
            resultSet.close();
        }
        catch(SQLException ex)
        {
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
        }
        // Sub-panels load only when the row was found; otherwise they keep their earlier state,
        // which after find(long, ...) is the cleared state.
        if ( foundShippingCompany )
        {
            try 
            {
                address.find(addressID);
                otherAddresses.find(shippingCompanyID);
                contacts.find(shippingCompanyID);
        		// The history panel receives the same parent type 2 used in every history call in
        		// this class.
        		contactHistory.find(shippingCompanyID, 2);
                shippingCompanyCosts.find(shippingCompanyID);
            }
            catch(Exception ex)
            {
                throw ex;
            }
        }
        shippingCompanyName.requestFocus();
    }

    // --------------------------------------------------------------------------------//

    public void add()
    {
    }

    // --------------------------------------------------------------------------------//

    public long save() throws Exception
    {
        // Saves the record and returns its ID, in this order: checkMand, existence check, main
        // address save, company insert or update, sub-panel saves, one commit. The locals shadow
        // the fields of the same names; "this." marks each read of a field.
        ResultSet resultSet;
        String select,saveStatement;
        boolean insert = true;
        String shippingCompanyName = null;
        long addressID = 0;
        String phoneNumber = null;
        String faxNumber = null;
        String emailAddress = null;
        String emailPurchaseOrderTo = null;
        String emailPurchaseOrderCC = null;
        String emailedPurchaseOrderDirectory = null;
        String notes = null;

        try { checkMand(); } catch(Exception me) { throw me; }

        // Determine save type
        select = "select 0 from tblShippingCompany where ID = " + shippingCompanyID;
        // The existence query decides between insert and update: any row for the current ID means
        // update.
        try
        {
            resultSet = Params.db_statement.executeQuery(select);
            if ( resultSet.next() ) insert = false;
            resultSet.close();
        }
        catch(SQLException ex)
        {
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
        }
          
        // A field left empty stays null and is written as SQL NULL; a filled one becomes a quoted
        // literal escaped by SQLStringFormat. For example, an empty fax gives Fax = null. Text is
        // written untrimmed here.
        if ( !this.shippingCompanyName.getText().equals("") ) shippingCompanyName = "'" + StringManager.SQLStringFormat(this.shippingCompanyName.getText()) + "'";
        if ( !this.phoneNumber.getText().equals("") ) phoneNumber = "'" + StringManager.SQLStringFormat(this.phoneNumber.getText()) + "'";
        if ( !this.faxNumber.getText().equals("") ) faxNumber = "'" + StringManager.SQLStringFormat(this.faxNumber.getText()) + "'";
        if ( !this.emailAddress.getText().equals("") ) emailAddress = "'" + StringManager.SQLStringFormat(this.emailAddress.getText()) + "'";
        if ( !this.emailPurchaseOrderTo.getText().equals("") ) emailPurchaseOrderTo = "'" + StringManager.SQLStringFormat(this.emailPurchaseOrderTo.getText()) + "'";
        if ( !this.emailPurchaseOrderCC.getText().equals("") ) emailPurchaseOrderCC = "'" + StringManager.SQLStringFormat(this.emailPurchaseOrderCC.getText()) + "'";
        if ( !this.emailedPurchaseOrderDirectory.getText().equals("") ) emailedPurchaseOrderDirectory = "'" + StringManager.SQLStringFormat(this.emailedPurchaseOrderDirectory.getText()) + "'";
        if ( !this.notes.getText().equals("") ) notes = "'"+StringManager.SQLStringFormat(this.notes.getText())+"'";
        saveStatement = "";

          try
          {
              // The main address is saved before the company row, so the row can store the address
              // ID it returns. This happens outside the commit block below.
              this.addressID = address.save();
          }
          catch(Exception ex)
          {
              throw ex;
          }

          if ( insert )
          {
              try
              {
                  // A new ID is generated only for an insert. It replaces the field, so the
                  // sub-panel saves and later saves use it.
                  shippingCompanyID = IDGenerator.getID("tblShippingCompany", "ID");
              }
              catch(Exception ex)
              {
                  throw ex;
              }
              // The selected address type and currency are mapped to IDs while the statement is
              // built; the blank entry or unknown text gives 0.
              saveStatement =	" insert into tblShippingCompany" +
                            "\t(ID," +
                            "\t Name," +
                            "\t AddressTypeID," +
                            "\t AddressID," +
                            "\t Telephone," +
                            "\t Fax," +
                            "\t EmailAddress," +
                            "\t CurrencyID," +
                            "    EmailPurchaseOrderTo," +
                            "    EmailPurchaseOrderCC," +
                            "    EmailedPurchaseOrderDirectory," +
                            "\t Notes) values (" +
                            shippingCompanyID + "," +
                            shippingCompanyName + "," +
                            getAddressTypeID((String)addressType.getSelectedItem()) + "," +
                            this.addressID + "," +
                            phoneNumber + "," +
                            faxNumber + "," +
                            emailAddress + "," +
                            getCurrencyID((String)currency.getSelectedItem()) + "," +
                            emailPurchaseOrderTo + "," +
                            emailPurchaseOrderCC + "," +
                            emailedPurchaseOrderDirectory + "," +
                            notes + ")";
          }
          else
          {
              saveStatement = " update tblShippingCompany set" +
                            "    Name = " + shippingCompanyName + "," +
                            "\t     AddressTypeID = " + getAddressTypeID((String)addressType.getSelectedItem()) + "," +
                            "\t     AddressID = " + this.addressID + "," +
                            "\t     Telephone = " + phoneNumber + "," +
                            "\t     Fax = " + faxNumber + "," +
                            "\t     EmailAddress = " + emailAddress + "," +
                            "\t     CurrencyID = " + getCurrencyID((String)currency.getSelectedItem()) + "," +
                            "        EmailPurchaseOrderTo = " + emailPurchaseOrderTo + "," +
                            "        EmailPurchaseOrderCC = " + emailPurchaseOrderCC + "," +
                            "        EmailedPurchaseOrderDirectory = " + emailedPurchaseOrderDirectory + "," +
                            "\t     Notes = " + notes + 
                            " where  ID = " + shippingCompanyID;
          }

          try
          {
                // The company row and each sub-panel save for the same ID share one commit. Any
                // exception is rolled back and rethrown, which leaves foundShippingCompany
                // unchanged.
                Params.db_statement.executeUpdate(saveStatement);
                otherAddresses.save(shippingCompanyID);
                contacts.save(shippingCompanyID);
        		contactHistory.save(shippingCompanyID, 2);
                shippingCompanyCosts.save(shippingCompanyID);
                Params.db.commit();
            }
            catch(SQLException ex)
            {
                try { Params.db.rollback(); } catch(SQLException e) {}
                throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
            }
            catch(Exception ex)
            {
                try { Params.db.rollback(); } catch(SQLException e) {}
                throw ex;
            }
            // Only after a successful commit is the record marked as found, so modified compares
            // against the stored row from then on.
            foundShippingCompany = true;
      return shippingCompanyID;
    }

    // --------------------------------------------------------------------------------//

    public boolean modified()
    {
        ResultSet resultSet;

        // Reports whether the fields or any sub-panel differ from what is stored. For a loaded
        // record the stored values are read again; otherwise they stay blank and 0, so typing a
        // name into an empty form counts as a change.
        boolean modifiedFlag = false;
        String shippingCompanyName = "";
        int addressTypeID = 0;
        String phoneNumber = "";
        String faxNumber = "";
        String emailAddress = "";
        int currencyID = 0;
        String emailPurchaseOrderTo = "";
        String emailPurchaseOrderCC = "";
        String emailedPurchaseOrderDirectory = "";
        String notes = "";

        if ( foundShippingCompany )
        {
            String query = " select Name,\t     AddressTypeID,\t     Telephone,\t     Fax,\t     EmailAddress,        CurrencyID,        EmailPurchaseOrderTo,        EmailPurchaseOrderCC,        EmailedPurchaseOrderDirectory,\t     Notes from   tblShippingCompany" +
                           " where  ID = " + shippingCompanyID;
            try
            {
                // Read the stored shipping company record
                resultSet = Params.db_statement.executeQuery(query);
                // If the row has vanished, the defaults remain and the fields are compared with
                // blanks.
                if(resultSet.next())
                {
                    shippingCompanyName = resultSet.getString(1);
                    addressTypeID = resultSet.getInt(2);
                    phoneNumber = resultSet.getString(3);
                    faxNumber = resultSet.getString(4);
                    emailAddress = resultSet.getString(5);
                    currencyID = resultSet.getInt(6);
                    emailPurchaseOrderTo = resultSet.getString(7);
                    emailPurchaseOrderCC = resultSet.getString(8);
                    emailedPurchaseOrderDirectory = resultSet.getString(9);
                    notes = resultSet.getString(10);

                    // Stored nulls become empty strings and values are trimmed, matching the
                    // trimmed field text compared below.
                    if (shippingCompanyName != null) shippingCompanyName = shippingCompanyName.trim(); else shippingCompanyName = "";
                    if (phoneNumber != null) phoneNumber = phoneNumber.trim(); else phoneNumber = "";
                    if (faxNumber != null) faxNumber = faxNumber.trim(); else faxNumber = "";
                    if (emailAddress != null) emailAddress = emailAddress.trim(); else emailAddress = "";
                    if (emailPurchaseOrderTo != null) emailPurchaseOrderTo = emailPurchaseOrderTo.trim(); else emailPurchaseOrderTo = "";
                    if (emailPurchaseOrderCC != null) emailPurchaseOrderCC = emailPurchaseOrderCC.trim(); else emailPurchaseOrderCC = "";
                    if (emailedPurchaseOrderDirectory != null) emailedPurchaseOrderDirectory = emailedPurchaseOrderDirectory.trim(); else emailedPurchaseOrderDirectory = "";
                    if (notes != null) notes = notes.trim(); else notes = "";
                }
                resultSet.close();
            }
            catch(Exception ex)
            {
                // A failure reading the row returns false at once, without checking the fields or
                // sub-panels, so the navigation buttons then move on without the save prompt.
                return false;
            }
        }

        // Every comparison runs even after a difference is found, so each sub-panel's modified is
        // still called.
        if ( ! shippingCompanyName.equals(this.shippingCompanyName.getText().trim()) ) modifiedFlag = true;
        // Type and currency are compared as IDs derived from the selected text. A blank selection
        // gives 0, which equals a stored NULL read through getInt.
        if ( addressTypeID != getAddressTypeID((String)addressType.getSelectedItem()) ) modifiedFlag = true;
        if ( ! phoneNumber.equals(this.phoneNumber.getText().trim()) ) modifiedFlag = true;
        if ( ! faxNumber.equals(this.faxNumber.getText().trim()) ) modifiedFlag = true;
        if ( ! emailAddress.equals(this.emailAddress.getText().trim()) ) modifiedFlag = true;
        if ( currencyID != getCurrencyID((String)currency.getSelectedItem()) ) modifiedFlag = true;
        if ( ! emailPurchaseOrderTo.equals(this.emailPurchaseOrderTo.getText().trim()) ) modifiedFlag = true;
        if ( ! emailPurchaseOrderCC.equals(this.emailPurchaseOrderCC.getText().trim()) ) modifiedFlag = true;
        if ( ! emailedPurchaseOrderDirectory.equals(this.emailedPurchaseOrderDirectory.getText().trim()) ) modifiedFlag = true;
        if ( ! notes.equals(this.notes.getText().trim()) ) modifiedFlag = true;
        if ( address.modified() ) modifiedFlag = true;
        if ( otherAddresses.modified() ) modifiedFlag = true;
        if ( contacts.modified() ) modifiedFlag = true;
       	if ( contactHistory.modified() ) modifiedFlag = true;
        if ( shippingCompanyCosts.modified() ) modifiedFlag = true;
        
        return modifiedFlag;
    }

    // --------------------------------------------------------------------------------//

    public void addKeyListener(KeyListener l)
    {
        // Overrides JPanel.addKeyListener to attach the listener to every editable field and each
        // sub-panel instead of this panel, so keystrokes typed in any of them reach it. The panel
        // itself gets no listener.
        shippingCompanyName.addKeyListener(l);
        addressType.addKeyListener(l);
        phoneNumber.addKeyListener(l);
        faxNumber.addKeyListener(l);
        emailAddress.addKeyListener(l);
        currency.addKeyListener(l);
        emailPurchaseOrderTo.addKeyListener(l);
        emailPurchaseOrderCC.addKeyListener(l);
        emailedPurchaseOrderDirectory.addKeyListener(l);
        notes.addKeyListener(l);
        address.addKeyListener(l);
        otherAddresses.addKeyListener(l);
        contacts.addKeyListener(l);
		contactHistory.addKeyListener(l);
        shippingCompanyCosts.addKeyListener(l);
    }

    // --------------------------------------------------------------------------------//
    
    public static void deleteShippingCompany(long shippingCompanyID) throws Exception
    {
        // Deletes a shipping company with its addresses, contacts and costs in one transaction.
        // Before deleting anything, it refuses when a purchase order refers to the company, naming
        // the company in the message.
        ResultSet resultSet;
        long addressID;
        long contactID;
        Vector<Long> addressIDs = new Vector<Long>();
        Vector<Long> contactIDs = new Vector<Long>();
        String query = "";
        String delete = "";
        String shippingCompanyName = "";
        
        try
        {
            // Get IDs of addresses and contacts associated with the shipping company
            query = " select Name,        AddressID from   tblShippingCompany" +
                    " where  ID = " + shippingCompanyID;
            resultSet = Params.db_statement.executeQuery(query);
            if ( resultSet.next() )
            {
                shippingCompanyName = resultSet.getString(1);
                addressID = resultSet.getLong(2);
                if ( shippingCompanyName != null ) shippingCompanyName = shippingCompanyName.trim();
                // The main address joins the same list as the other addresses, so the loop below
                // deletes it too. If the company row is missing, the name stays blank and no main
                // address is added, but the remaining steps still run.
                addressIDs.addElement(new Long(addressID));
            }
            resultSet.close();
        
            // Don't delete if assigned to a purchase order
            boolean assigned = false;
            query = " select 0 from   tblPurchaseOrder" +
                    " where  ShippingCompanyID = " + shippingCompanyID;
            try
            {
                resultSet = Params.db_statement.executeQuery(query);                                            
                if(resultSet.next()) assigned = true;
                resultSet.close();
            }
            catch(SQLException ex)
            {
                throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
            }
            // This check comes before every delete, so a refusal leaves the data untouched.
            if ( assigned ) throw new Exception("Shipping company '"+shippingCompanyName+"' has been assigned to one or more purchase order(s)");

            query = " select AddressID from   tblShippingCompanyAddress" +
                    " where  ShippingCompanyID = " + shippingCompanyID;
            resultSet = Params.db_statement.executeQuery(query);
            while ( resultSet.next() )
            {
                addressID = resultSet.getLong(1);
                addressIDs.addElement(new Long(addressID));
            }
            resultSet.close();

            query = " select ContactID from   tblShippingCompanyContact" +
                    " where  ShippingCompanyID = " + shippingCompanyID;
            resultSet = Params.db_statement.executeQuery(query);
            while ( resultSet.next() )
            {
                contactID = resultSet.getLong(1);
                contactIDs.addElement(new Long(contactID));
            }
            resultSet.close();

            // Delete addresses
            for (int i=0; i<addressIDs.size(); i++)
            {
                // For each address, the tblAddress row and its tblShippingCompanyAddress link row
                // are deleted; the link delete also runs for the main address.
                addressID = addressIDs.elementAt(i).longValue();
                delete = " delete from tblAddress" +
                         " where  ID = " + addressID;
                Params.db_statement.executeUpdate(delete);
                delete = " delete from tblShippingCompanyAddress" +
                         " where  ShippingCompanyID = " + shippingCompanyID +
                         " and    AddressID = " + addressID;
                Params.db_statement.executeUpdate(delete);
            }
            
            // Delete contacts
            for (int i=0; i<contactIDs.size(); i++)
            {
                contactID = contactIDs.elementAt(i).longValue();
                // Each contact is removed through ShippingCompanyContacts.deleteContact before its
                // link row is deleted.
                ShippingCompanyContacts.deleteContact(contactID);
                delete = " delete from tblShippingCompanyContact" +
                         " where  ShippingCompanyID = " + shippingCompanyID +
                         " and    ContactID = " + contactID;
                Params.db_statement.executeUpdate(delete);
            }
            
            // Delete shipping company costs
            delete = " delete from tblShippingCompanyCost" +
                     " where  ShippingCompanyID = " + shippingCompanyID;
            Params.db_statement.executeUpdate(delete);
            
            // Delete shipping company
            delete = " delete from tblShippingCompany" +
                     " where  ID = " + shippingCompanyID;
            // The company row goes last, after the rows that refer to it, and one commit covers
            // all the deletes.
            Params.db_statement.executeUpdate(delete);
            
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

    public void dialogClosed()
    {
        // Puts keyboard focus back on this panel.
        requestFocus();
    }

    // --------------------------------------------------------------------------------//

    public String getShippingCompanyName()
    {
        // The getters return the live, untrimmed field text, so callers see unsaved edits as well.
        return shippingCompanyName.getText();
    }
        
    // --------------------------------------------------------------------------------//

    public Address getAddress()
    {
        // Delegates to the address panel and returns its current Address.
        return address.getAddress();
    }

    // --------------------------------------------------------------------------------//
    
    public String getPhoneNumber()
    {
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
