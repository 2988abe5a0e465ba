package com.welrira.hsl;
import com.welrira.textfields.AutoCompleteComboBox;
import com.welrira.textfields.NumberField;
import com.welrira.textfields.TextArea;
import com.welrira.textfields.TextField;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.border.EmptyBorder;

/**
 * Customer record editor panel: a header with names, type, status, channel and flags, a tab pane
 * of sub-panels, and a contacts panel along the bottom edge. Navigation buttons appear only when
 * showNavigation is true.
 */
class Customer extends JPanel {

    
    private Object parent;
    private JFrame parentFrame;
    private boolean showNavigation;
    private long customerID;
    
    private JButton previous = new JButton(Images.upIcon);
    private JButton next = new JButton(Images.downIcon);
    
    private TextField customerTradingName = new TextField(60);
    private AutoCompleteComboBox customerType = new AutoCompleteComboBox(Arrays.asList(Params.customerTypes));
    private TextField customerLegalName = new TextField(60);
    private TextField accountNumber = new TextField(9);
    private AutoCompleteComboBox customerStatus = new AutoCompleteComboBox(Arrays.asList(Params.customerStatus));
    private AutoCompleteComboBox customerChannel = new AutoCompleteComboBox(new Vector<String>());
    private JCheckBox nationalAccount = new JCheckBox("National Account", false);
    private JCheckBox repVisitAllowed = new JCheckBox("Rep visits allowed", false);
    private JCheckBox porterage = new JCheckBox("Porterage", false);
    private JCheckBox chepAccount = new JCheckBox("CHEP", false);
    private JCheckBox archived = new JCheckBox("Archived", false);
    
    private AutoCompleteComboBox salesRep = new AutoCompleteComboBox(new Vector<String>());
    private TextField salesRepManager = new TextField(15);
    private TextField nationalAccountManager = new TextField(15);
    private AutoCompleteComboBox headOfficeCustomer = new AutoCompleteComboBox(new Vector<String>());
    
    private AutoCompleteComboBox primaryRTMCustomer = new AutoCompleteComboBox(new Vector<String>());
    private AutoCompleteComboBox secondaryRTMCustomer = new AutoCompleteComboBox(new Vector<String>());
    
    private AutoCompleteComboBox addressType = new AutoCompleteComboBox(new Vector<String>());
    private long addressID;
    private AddressDetails address;
    
    private TextField phoneNumber = new TextField(15);
    private TextField faxNumber = new TextField(15);
    private TextField emailAddress = new TextField(25);
    
    private JButton sendEmail = new JButton(Images.emailIcon);
    
    private JCheckBox accountOnHold = new JCheckBox("", false);
    private JCheckBox proForma = new JCheckBox("", false);
    private JCheckBox collectOrders = new JCheckBox("", false);
    private JCheckBox includeInReports = new JCheckBox("", false);
    /**
     * Not created inline because its item list depends on Params.location; it stays null for any
     * location other than 0 or 1.
     */
    private AutoCompleteComboBox dutyStatus ;
    
    private TextField LCBExciseDutyAccount = new TextField(6);
    private TextField LCBCustomsDutyAccount = new TextField(6);
    private AutoCompleteComboBox palletServiceZone = new AutoCompleteComboBox(new Vector<String>());
    private TextField sageAccountNumber = new TextField(10);
    private TextField sageDeliveryAddressCode = new TextField(10);
    private AutoCompleteComboBox priceList = new AutoCompleteComboBox(new Vector<String>());
    private AutoCompleteComboBox parentCustomer = new AutoCompleteComboBox(new Vector<String>());
    private NumberField minSalesOrderCases = new NumberField(4);
    
    private TextField warehouseNumber = new TextField(15);
    private TextField exciseNumber = new TextField(15);
    private TextField WOWGRNumber = new TextField(15);
    private JCheckBox HMRCWOWGRApproved = new JCheckBox("HMRC WOWGR approved", false);
    private JCheckBox HMRCSEEDApproved = new JCheckBox("HMRC SEED approved", false);
    private TextField AWRSNumber = new TextField(15);
    private AutoCompleteComboBox salesOrderCurrency = new AutoCompleteComboBox(new Vector<String>());
    private TextField salesOrderCurrencyName = new TextField(20);
    private TextArea deliveryNotes = new TextArea(5,5);
    private TextArea notes = new TextArea(5,5);       
    
    private JTabbedPane customerPane = new JTabbedPane();
    
    private JPanel accountAdminPanel;
    private CustomerAddresses otherAddresses;
    private CustomerContacts contacts;
    private ContactHistory contactHistory;
    private CustomerGroups customerGroups;
    private CustomerBrandStocked brandsStocked;
    private CustomerMarketingInvoices marketingInvoices;
    private CustomerPOSOrders posOrders;
    
    private CustomerSOAuthority soAuthority;
    
    private ContactHistoryDetails manualContactDetails;
    
    private TaskDetails taskDetails;    
    
    private boolean finding = false;
    private boolean foundCustomer = false; 
    
    private JButton deleteAddressButton = new JButton(Images.deleteIcon);
    private JButton deleteContactButton = new JButton(Images.deleteIcon);
    
    /**
     * Each ID vector pairs index-for-index with the matching names or codes vector, so both must
     * be filled and cleared together or lookups by selected index return the wrong ID.
     */
    private Vector<Integer> addressTypeIDs = new Vector<Integer>();
    private Vector<String> addressTypeNames = new Vector<String>();    
    
    private Vector<Integer> customerChannelIDs = new Vector<Integer>();
    private Vector<String> customerChannelNames = new Vector<String>();
    
    private Vector<String> userIDs = new Vector<String>();
    private Vector<String> userNames = new Vector<String>();    
    
    private Vector<Integer> headOfficeCustomerIDs = new Vector<Integer>();
    private Vector<String> headOfficeCustomerNames = new Vector<String>();
    
    private Vector<Integer> rtmCustomerIDs = new Vector<Integer>();
    private Vector<String> rtmCustomerNames = new Vector<String>();    
    
    private Vector<Integer> priceListIDs = new Vector<Integer>();
    private Vector<String> priceListCodes = new Vector<String>();   
    
    private Vector<Integer> parentCustomerIDs = new Vector<Integer>();
    private Vector<String> parentCustomerNames = new Vector<String>();    
    
    /**
     * Three parallel vectors: currencyIDs, currencyCodes and currencyNames share one index per
     * currency.
     */
    private Vector<Integer> currencyIDs = new Vector<Integer>();
    private Vector<String> currencyCodes = new Vector<String>();
    private Vector<String> currencyNames = new Vector<String>();
    
    /**
     * The sub-panels are built before setupPanel() because setupPanel adds several of them
     * straight into the tab pane; reversing the order would add null components.
     */
    Customer(Object parent, JFrame parentFrame, boolean showNavigation) {
        
        this.parent = parent;
        this.parentFrame = parentFrame;
        this.showNavigation = showNavigation;
        
        // Location 0 takes the UK duty status list and location 1 the IRE list; no other value
        // creates the combo.
        if(Params.location == 0)
            dutyStatus = new AutoCompleteComboBox(Arrays.asList(Params.dutyStatus_UK));
        else if(Params.location == 1)
            dutyStatus = new AutoCompleteComboBox(Arrays.asList(Params.dutyStatus_IRE));
        
        address = new AddressDetails(this, this.parentFrame, 19);
        otherAddresses = new CustomerAddresses(this, this.parentFrame);
        contacts = new CustomerContacts(this, this.parentFrame);
        contactHistory = new ContactHistory(this, this.parentFrame);
        customerGroups = new CustomerGroups(this, this.parentFrame, false);
        brandsStocked = new CustomerBrandStocked(this, this.parentFrame, 0, true);
        marketingInvoices = new CustomerMarketingInvoices(this, this.parentFrame);
        posOrders = new CustomerPOSOrders(this, this.parentFrame);
        soAuthority = new CustomerSOAuthority(this, this.parentFrame);
        
        setupPanel();
    }       
    
    /**
     * Builds all listeners and the layout. Runs once, from the constructor.
     */
    private void setupPanel() {
        
        previous.setPreferredSize(new Dimension(22, 22));
        previous.setMaximumSize(new Dimension(22, 22));
        previous.setToolTipText("Previous record");
        // Offers to save pending edits before moving. Choosing No or Cancel still moves on and
        // drops the edits, because only YES triggers actionSave.
        previous.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                try {
                    
                    if(modified()) {
                        
                        int option = JOptionPane.showConfirmDialog(parentFrame, "Do you want to save the changes made",
                        "Save Changes", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
                        if (option==JOptionPane.YES_OPTION) actionSave();
                    }
                    // Reached also when the user cancels the dialog, so Cancel does not stop
                    // navigation.
                    previousRecord();
                } catch(Exception ex) { JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE); }
            }
        });
        
        next.setPreferredSize(new Dimension(22, 22));
        next.setMaximumSize(new Dimension(22, 22));
        next.setToolTipText("Next record");
        // Same save prompt and Cancel behaviour as the previous button.
        next.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                try {
                    if(modified()) {
                        
                        int option = JOptionPane.showConfirmDialog(parentFrame, "Do you want to save the changes made",
                        "Save Changes", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
                        if (option==JOptionPane.YES_OPTION) actionSave();
                    }
                    nextRecord();
                } catch(Exception ex) { JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE); }
            }
        });
        
        // Customer types at index 1 and 2 keep names in upper case; every other type gets initial
        // capitals. Empty text is left untouched.
        customerTradingName.addFocusListener(new FocusAdapter() {
           public void focusLost(FocusEvent fe) {               
               if(customerType.getSelectedIndex()==1 || customerType.getSelectedIndex()==2) {
                    if(!customerTradingName.getText().equals("")) customerTradingName.setText(customerTradingName.getText().toUpperCase());
                } else {
                   if(!customerTradingName.getText().equals(""))
                       customerTradingName.setText(Params.initCap(customerTradingName.getText()));
                }
           }
        });

        customerLegalName.addFocusListener(new FocusAdapter() {
           public void focusLost(FocusEvent fe) {
               // Same casing rule as the trading name, applied to the legal name.
               if(customerType.getSelectedIndex()==1 || customerType.getSelectedIndex()==2) {
                    if(!customerLegalName.getText().equals(""))
                        customerLegalName.setText(customerLegalName.getText().toUpperCase());
                } else {
                   if(!customerLegalName.getText().equals(""))
                       customerLegalName.setText(Params.initCap(customerLegalName.getText()));
                }
           }
        });
        
        customerType.setEditable(true);
        customerType.setBackground(Color.white);
        customerType.setStrict(true);
        customerType.setPreferredSize(new Dimension(100, 20));
        // Re-applies the casing rule to both names whenever the type changes, so switching between
        // index 1/2 and another type converts existing text.
        customerType.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                if(customerType.getSelectedIndex()==1 || customerType.getSelectedIndex()==2) {
                    if(!customerTradingName.getText().equals(""))
                        customerTradingName.setText(customerTradingName.getText().toUpperCase());
                    if(!customerLegalName.getText().equals(""))
                        customerLegalName.setText(customerLegalName.getText().toUpperCase());
                } else {
                   if(!customerTradingName.getText().equals(""))
                       customerTradingName.setText(Params.initCap(customerTradingName.getText()));
                   if(!customerLegalName.getText().equals(""))
                       customerLegalName.setText(Params.initCap(customerLegalName.getText()));
                }
            }
        });
        
        customerStatus.setEditable(true);
        customerStatus.setBackground(Color.white);
        customerStatus.setStrict(true);
        customerStatus.setPreferredSize(new Dimension(150, 20));
        
        customerChannel.setEditable(true);
        customerChannel.setBackground(Color.white);
        customerChannel.setStrict(true);
        
        // Ticking is only accepted for customer type 4; any other click is undone.
        nationalAccount.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                if(customerType.getSelectedIndex()==4 && nationalAccount.isSelected()) {
                    try {
                        actionSave();
                        setNationalAccount();
                    } catch(Exception ex) { JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE); }
                }
                else nationalAccount.setSelected(!nationalAccount.isSelected());
            }
        });
        
        repVisitAllowed.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                // The rep-visit tick can change only while the customer is type 4 and a national
                // account; otherwise each click is reversed.
                if(!(customerType.getSelectedIndex()==4 && nationalAccount.isSelected()))
                    repVisitAllowed.setSelected(!repVisitAllowed.isSelected());
            }
        });
        deliveryNotes.setWrapStyleWord(true);
        deliveryNotes.setLineWrap(true);
        notes.setWrapStyleWord(true);
        notes.setLineWrap(true);        
        
        // Read-only here, so the account number is never typed by the user on this panel.
        accountNumber.setEditable(false);
        
        JPanel navigationPanel = new JPanel();
        navigationPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 0));
        navigationPanel.add(previous);
        navigationPanel.add(next);
        navigationPanel.setBorder(new EmptyBorder(0, 10, 0, 0));
        
        JPanel row0Panel = new JPanel();
        row0Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        row0Panel.add(new JLabel("Trading Name:"));
        // A run of spaces used as a spacer so that "Type:" lines up over the type combo after the
        // 60-column name field in FlowLayout.
        row0Panel.add(new JLabel("                                                                                                                                                                                                    "));
        row0Panel.add(new JLabel("Type:"));
        row0Panel.setBorder(new EmptyBorder(0, 5, 0, 5));
        
        JPanel row1Panel = new JPanel();
        row1Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
        row1Panel.add(customerTradingName);
        row1Panel.add(customerType);
        if(showNavigation) row1Panel.add(navigationPanel);
        
        JPanel row2Panel = new JPanel();
        row2Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        row2Panel.add(new JLabel("Legal Name:"));
        // Spacer of the same kind, aligning "Account number:" over the account number field.
        row2Panel.add(new JLabel("                                                                                                                                                                                                        "));
        row2Panel.add(new JLabel("Account number:"));
        row2Panel.setBorder(new EmptyBorder(0, 5, 0, 5));
        
        JPanel row3Panel = new JPanel();
        row3Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
        row3Panel.add(customerLegalName);
        row3Panel.add(accountNumber);
        
        JPanel row4Panel = new JPanel();
        row4Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        row4Panel.add(new JLabel("Status:"));
        // Shorter spacer matching the status combo's 150-pixel width.
        row4Panel.add(new JLabel("                                              "));
        row4Panel.add(new JLabel("Channel:"));
        row4Panel.setBorder(new EmptyBorder(0, 5, 0, 5));
        
        JPanel row5Panel = new JPanel();
        row5Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
        row5Panel.add(customerStatus);
        row5Panel.add(new JLabel("     "));
        row5Panel.add(customerChannel);
        row5Panel.add(new JLabel("     "));
        row5Panel.add(nationalAccount);
        row5Panel.add(new JLabel("     "));
        row5Panel.add(repVisitAllowed);
        row5Panel.add(new JLabel("     "));
        row5Panel.add(porterage);
        row5Panel.add(new JLabel("     "));
        // The CHEP box is shown only for location 1; at other locations it exists but never
        // appears.
        if(Params.location == 1) {
            row5Panel.add(chepAccount);
            row5Panel.add(new JLabel("     "));
        }
        row5Panel.add(archived);
        
        Box titleBox1 = Box.createVerticalBox();
        titleBox1.add(row0Panel);
        titleBox1.add(Box.createVerticalStrut(2));
        titleBox1.add(row1Panel);
        titleBox1.add(Box.createVerticalStrut(5));
        titleBox1.add(row2Panel);
        titleBox1.add(Box.createVerticalStrut(2));
        titleBox1.add(row3Panel);
        titleBox1.add(Box.createVerticalStrut(5));
        titleBox1.add(row4Panel);
        titleBox1.add(Box.createVerticalStrut(2));
        titleBox1.add(row5Panel);
        titleBox1.add(Box.createVerticalStrut(5));
        
        JPanel titlePanel = new JPanel();
        titlePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        titlePanel.add(titleBox1);
        
        JPanel detailsPanel = new JPanel();
        detailsPanel.setLayout(new BorderLayout());
        detailsPanel.add(titlePanel, "North");
        
        JPanel deliveryNotesPanel = new JPanel();
        deliveryNotesPanel.setLayout(new BorderLayout(0, 0));
        deliveryNotesPanel.add(new JScrollPane(deliveryNotes), "Center");
        deliveryNotesPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
        
        JPanel notesPanel = new JPanel();
        notesPanel.setLayout(new BorderLayout(0, 0));
        notesPanel.add(new JScrollPane(notes), "Center");
        notesPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
        
        // Kept in a field as well as added as a tab, so it can be reached after setup.
        accountAdminPanel = setupAccountAdminPanel();

        // Tab order here sets tab indexes; code that selects tabs by index depends on it.
        customerPane.add("Details", setupCustomerDetailsPanel());
        customerPane.add("Main Address", setupDetailsPanel());

        customerPane.add("Other Addresses", setupOtherAddressesPanel());
        customerPane.add("Marketing Invoices", marketingInvoices);
        customerPane.add("POS Orders", posOrders);
        customerPane.add("Account Admin", accountAdminPanel);
        customerPane.add("Delivery Notes", deliveryNotesPanel);
        customerPane.add("Notes", notesPanel);

        JPanel topPanel = new JPanel();
        topPanel.setLayout(new BorderLayout());
        topPanel.add(detailsPanel, "North");
        topPanel.add(customerPane, "Center");
        
        setLayout(new BorderLayout(0, 10));
        add(topPanel, "Center");
        // Contacts sit below the tabs and stay visible whatever tab is chosen.
        add(setupContactsPanel(), "South");
        setBorder(new EmptyBorder(5, 5, 5, 5));
    }        
}
