/*
 * Shows one customer record in a Swing panel and keeps it in step with the database. init() fills
 * parallel ID/name vectors that back each lookup combo box, then clears the form. find() loads a
 * tblCustomer row into the controls and passes customerID on to each child panel. save() writes
 * the row and every child panel in one transaction, and modified() compares the controls with a
 * fresh read of the row. The owner object supplies saving and record navigation through
 * reflection. The contact buttons send email, letters, labels, tasks and Outlook contacts, then
 * log each one in tblContactHistory.
 */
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
import java.awt.Cursor;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import javax.swing.SwingConstants;
import javax.swing.border.CompoundBorder;
import javax.swing.border.TitledBorder;
import java.sql.ResultSet;
import java.sql.SQLException;
import com.moyosoft.connector.ms.outlook.Outlook;
import com.welrira.utils.EscapeDialog;
import com.welrira.utils.StringManager;
import java.awt.Point;
import java.util.StringTokenizer;
import org.jdesktop.jdic.desktop.Desktop;
import org.jdesktop.jdic.desktop.Message;
import com.moyosoft.connector.ms.outlook.contact.OutlookContact;
import com.moyosoft.connector.ms.outlook.folder.FolderType;
import com.moyosoft.connector.ms.outlook.folder.OutlookFolder;
import com.moyosoft.connector.ms.outlook.item.ItemType;
import com.welrira.textfields.LightDateTimeField;
import com.welrira.utils.FileManager;
import java.io.File;
import java.sql.PreparedStatement;
import java.text.SimpleDateFormat;
import com.welrira.textfields.LightDateField;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Calendar;
import java.sql.Types;
import java.awt.event.KeyListener;

/**
 * Package-private panel for a single customer at a time; its state is held in the Swing controls
 * plus customerID, addressID, the lookup vectors and the two loading flags.
 */
class Customer extends JPanel {

    
    /**
     * Owner object whose actionSave, previousRecord and nextRecord are looked up by reflection; it
     * must declare them as public no-argument methods or those calls throw NoSuchMethodException.
     */
    private Object parent;
    /**
     * Frame used as the parent of every error, confirm and information dialog raised here, and
     * handed to each child panel at construction.
     */
    private JFrame parentFrame;
    /**
     * When false the up/down buttons are never placed in the header row, although clear and find
     * still set their enabled state.
     */
    private boolean showNavigation;
    /**
     * Key of the shown tblCustomer row: 0 after clear, set by find(long, ...) or by save when it
     * inserts, and used in every child find/save and in the national account queries.
     */
    private long customerID;
    
    /**
     * Navigation buttons: clear disables both, and find(long, boolean, boolean) enables each one
     * only when the caller says a neighbouring record exists.
     */
    private JButton previous = new JButton(Images.upIcon);
    private JButton next = new JButton(Images.downIcon);
    
    /**
     * Trading name; its focus listener and the type listener recase it, and checkMand requires it
     * and caps its length by location.
     */
    private TextField customerTradingName = new TextField(60);
    /**
     * The selected index is written directly as CustomerTypeID and find sets the index from that
     * column, so the order of Params.customerTypes must match the stored type IDs; indexes 1, 2
     * and 4 also drive name casing and the national account rules.
     */
    private AutoCompleteComboBox customerType = new AutoCompleteComboBox(Arrays.asList(Params.customerTypes));
    private TextField customerLegalName = new TextField(60);
    /**
     * Read-only; find fills it with the customer ID padded to eight digits, and save never writes
     * it.
     */
    private TextField accountNumber = new TextField(9);
    /**
     * As with the type, the selected index is stored as CustomerStatusID and restored by index in
     * find.
     */
    private AutoCompleteComboBox customerStatus = new AutoCompleteComboBox(Arrays.asList(Params.customerStatus));
    /**
     * Starts empty; getCustomerChannels loads the names, and save and modified turn the chosen
     * name back into an ID.
     */
    private AutoCompleteComboBox customerChannel = new AutoCompleteComboBox(new Vector<String>());
    /**
     * Ticked by find from the stored 'T', by setNationalAccountManager when a national account row
     * exists, and by setNationalAccount/createNationalAccount; its own click listener reverses
     * most user clicks.
     */
    private JCheckBox nationalAccount = new JCheckBox("National Account", false);
    /**
     * User clicks stick only while the customer is type 4 with the national account box ticked;
     * save then copies its value to the branch customers.
     */
    private JCheckBox repVisitAllowed = new JCheckBox("Rep visits allowed", false);
    private JCheckBox porterage = new JCheckBox("Porterage", false);
    private JCheckBox chepAccount = new JCheckBox("CHEP", false);
    private JCheckBox archived = new JCheckBox("Archived", false);
    
    /**
     * Holds user names from getUsers; save stores the matching UserID, and a change looks up that
     * user's line manager.
     */
    private AutoCompleteComboBox salesRep = new AutoCompleteComboBox(new Vector<String>());
    /**
     * Display-only fields filled by setSalesRepLineManager and setNationalAccountManager; neither
     * is saved.
     */
    private TextField salesRepManager = new TextField(15);
    private TextField nationalAccountManager = new TextField(15);
    /**
     * Lists type-4 customers from getHeadOfficeCustomers; choosing one reloads the national
     * account manager and may tick or untick nationalAccount.
     */
    private AutoCompleteComboBox headOfficeCustomer = new AutoCompleteComboBox(new Vector<String>());
    
    /**
     * Primary and secondary RTM boxes share one name list from getRTMCustomers and are saved as
     * separate IDs.
     */
    private AutoCompleteComboBox primaryRTMCustomer = new AutoCompleteComboBox(new Vector<String>());
    private AutoCompleteComboBox secondaryRTMCustomer = new AutoCompleteComboBox(new Vector<String>());
    
    /**
     * Type of the main address; saved as AddressTypeID through the addressTypeIDs/addressTypeNames
     * vectors.
     */
    private AutoCompleteComboBox addressType = new AutoCompleteComboBox(new Vector<String>());
    /**
     * ID of the main address row; find loads it from tblCustomer and save replaces it with the
     * value address.save returns before writing the customer row.
     */
    private long addressID;
    /**
     * Main address editor; its contents feed the letter, label, mailshot and Outlook actions as
     * well as save and modified.
     */
    private AddressDetails address;
    
    private TextField phoneNumber = new TextField(15);
    private TextField faxNumber = new TextField(15);
    private TextField emailAddress = new TextField(25);
    
    /**
     * Opens an email to the address in emailAddress through emailCustomer.
     */
    private JButton sendEmail = new JButton(Images.emailIcon);
    
    /**
     * Four unlabelled boxes; their captions are the JLabels placed between them on the account
     * admin row, with the row label in the grid beside it.
     */
    private JCheckBox accountOnHold = new JCheckBox("", false);
    private JCheckBox proForma = new JCheckBox("", false);
    private JCheckBox collectOrders = new JCheckBox("", false);
    private JCheckBox includeInReports = new JCheckBox("", false);
    /**
     * Created only when Params.location is 0 or 1; the account admin setup calls methods on it, so
     * those are the only locations this panel supports.
     */
    private AutoCompleteComboBox dutyStatus ;
    
    /**
     * Excise and customs accounts are shown on one row separated by " / "; getAccessRights locks
     * both for read-only users.
     */
    private TextField LCBExciseDutyAccount = new TextField(6);
    private TextField LCBCustomsDutyAccount = new TextField(6);
    /**
     * Stored as the zone text itself, not an ID; index 0 is the blank entry, which save and
     * modified treat as no zone.
     */
    private AutoCompleteComboBox palletServiceZone = new AutoCompleteComboBox(new Vector<String>());
    /**
     * Sage account number and delivery address code are saved as text and share one row on the
     * account admin tab.
     */
    private TextField sageAccountNumber = new TextField(10);
    private TextField sageDeliveryAddressCode = new TextField(10);
    /**
     * Price list codes, filtered by the chosen sales order currency whenever getPriceLists runs.
     */
    private AutoCompleteComboBox priceList = new AutoCompleteComboBox(new Vector<String>());
    /**
     * checkMand refuses a save while this is left at the blank first entry.
     */
    private AutoCompleteComboBox parentCustomer = new AutoCompleteComboBox(new Vector<String>());
    /**
     * Right-aligned number field; save writes getNumber() straight into the SQL text, and clear
     * empties it by setting "".
     */
    private NumberField minSalesOrderCases = new NumberField(4);
    
    private TextField warehouseNumber = new TextField(15);
    private TextField exciseNumber = new TextField(15);
    private TextField WOWGRNumber = new TextField(15);
    /**
     * WOWGR approval flags sit on the WOWGR number row and are saved as 'T' or 'F'.
     */
    private JCheckBox HMRCWOWGRApproved = new JCheckBox("HMRC WOWGR approved", false);
    private JCheckBox HMRCSEEDApproved = new JCheckBox("HMRC SEED approved", false);
    private TextField AWRSNumber = new TextField(15);
    /**
     * Lists currency codes; a selection fills salesOrderCurrencyName and reloads priceList for
     * that currency.
     */
    private AutoCompleteComboBox salesOrderCurrency = new AutoCompleteComboBox(new Vector<String>());
    /**
     * Read-only name of the chosen currency, shown in the no-edit colour.
     */
    private TextField salesOrderCurrencyName = new TextField(20);
    /**
     * Wrapped text; checkMand rejects more than 120 characters.
     */
    private TextArea deliveryNotes = new TextArea(5,5);
    private TextArea notes = new TextArea(5,5);       
    
    /**
     * Main tab set; getAccessRights may remove the account admin tab from it.
     */
    private JTabbedPane customerPane = new JTabbedPane();
    
    /**
     * Kept as a field so getAccessRights can remove this exact panel from customerPane.
     */
    private JPanel accountAdminPanel;
    /**
     * Child panels each take this panel and the frame; init, clear, find, save, modified and
     * addKeyListener are passed on to every one of them.
     */
    private CustomerAddresses otherAddresses;
    private CustomerContacts contacts;
    private ContactHistory contactHistory;
    private CustomerGroups customerGroups;
    private CustomerBrandStocked brandsStocked;
    private CustomerMarketingInvoices marketingInvoices;
    private CustomerPOSOrders posOrders;
    
    /**
     * Authorised names panel; getAccessRights switches its updateable state with the account admin
     * rights.
     */
    private CustomerSOAuthority soAuthority;
    
    /**
     * Dialog for the latest manual contact; manualContact closes any earlier one first, and
     * saveDetails(Byte, Integer, Long) reads its values back from here.
     */
    private ContactHistoryDetails manualContactDetails;
    
    /**
     * Dialog for the latest new task; addTask replaces it, saveTaskDetails reads from it, and
     * dialogClosed(Byte, Integer) sets it back to null.
     */
    private TaskDetails taskDetails;    
    
    /**
     * True while find loads a record, so the currency item listener updates the currency name
     * without reloading price lists; find sets it false when loading ends.
     */
    private boolean finding = false;
    /**
     * True once the fields mirror a stored row (after a successful find or save); modified reads
     * the row back only when this is set, and otherwise compares against empty defaults.
     */
    private boolean foundCustomer = false; 
    
    /**
     * Held as fields so init can enable or disable them from Params.deleteRecordsEnabled.
     */
    private JButton deleteAddressButton = new JButton(Images.deleteIcon);
    private JButton deleteContactButton = new JButton(Images.deleteIcon);
    
    /**
     * Parallel vectors: position i in the ID vector belongs to position i in the name vector, and
     * position 0 is always the blank (0, "") entry added by getAddressTypes.
     */
    private Vector<Integer> addressTypeIDs = new Vector<Integer>();
    private Vector<String> addressTypeNames = new Vector<String>();    
    
    /**
     * Same paired layout as the address types; index 0 is the blank channel with ID 0.
     */
    private Vector<Integer> customerChannelIDs = new Vector<Integer>();
    private Vector<String> customerChannelNames = new Vector<String>();
    
    /**
     * User IDs are strings; index 0 pairs "" with "", so a blank sales rep maps to an empty
     * UserID.
     */
    private Vector<String> userIDs = new Vector<String>();
    private Vector<String> userNames = new Vector<String>();    
    
    /**
     * Head office display names come from Params.getCustomerName with address parts, so they are
     * not plain trading names; lookups by name must use this same text.
     */
    private Vector<Integer> headOfficeCustomerIDs = new Vector<Integer>();
    private Vector<String> headOfficeCustomerNames = new Vector<String>();
    
    /**
     * One list shared by the primary and secondary RTM boxes.
     */
    private Vector<Integer> rtmCustomerIDs = new Vector<Integer>();
    private Vector<String> rtmCustomerNames = new Vector<String>();    
    
    /**
     * Rebuilt by getPriceLists each time the sales order currency changes.
     */
    private Vector<Integer> priceListIDs = new Vector<Integer>();
    private Vector<String> priceListCodes = new Vector<String>();   
    
    /**
     * Parent customer IDs and names from tblParentCustomer, blank entry first.
     */
    private Vector<Integer> parentCustomerIDs = new Vector<Integer>();
    private Vector<String> parentCustomerNames = new Vector<String>();    
    
    /**
     * Three parallel vectors indexed together; the combo shows codes, and the name vector feeds
     * salesOrderCurrencyName.
     */
    private Vector<Integer> currencyIDs = new Vector<Integer>();
    private Vector<String> currencyCodes = new Vector<String>();
    private Vector<String> currencyNames = new Vector<String>();
    
    /**
     * Builds the child panels before setupPanel, because setupPanel places them in tabs and gives
     * them borders; no data is loaded until init is called.
     */
    Customer(Object parent, JFrame parentFrame, boolean showNavigation) {
        
        this.parent = parent;
        this.parentFrame = parentFrame;
        this.showNavigation = showNavigation;
        
        // Picks the duty status list for the location; find and save use the index directly as
        // DutyStatusID.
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
        
        // Must come after the child panels and dutyStatus exist, since the layout methods call
        // methods on them.
        setupPanel();
    }       
    
    /**
     * Wires listeners and builds the layout: the header rows, the eight tabs and the contacts area
     * at the bottom.
     */
    private void setupPanel() {
        
        previous.setPreferredSize(new Dimension(22, 22));
        previous.setMaximumSize(new Dimension(22, 22));
        previous.setToolTipText("Previous record");
        // Offers to save pending edits before moving. Choosing No moves on and drops the edits,
        // Cancel stays on the record, and only YES triggers actionSave.
        previous.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                try {
                    
                    if(modified()) {
                        
                        int option = JOptionPane.showConfirmDialog(parentFrame, "Do you want to save the changes made",
                        "Save Changes", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
                        // CLOSED_OPTION, from closing the dialog window, is handled the same as
                        // Cancel.
                        if (option==JOptionPane.CANCEL_OPTION || option==JOptionPane.CLOSED_OPTION) return;
                        // If actionSave throws, the catch shows its message and previousRecord is
                        // skipped, so the user stays on the unsaved record.
                        if (option==JOptionPane.YES_OPTION) actionSave();
                    }
                    // Not reached when the user cancels the dialog, so Cancel stops navigation.
                    previousRecord();
                } catch(Exception ex) { JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE); }
            }
        });
        
        next.setPreferredSize(new Dimension(22, 22));
        next.setMaximumSize(new Dimension(22, 22));
        next.setToolTipText("Next record");
        // Same save prompt as the previous button, ending in nextRecord; an exception from either
        // call is shown and leaves the record in place.
        next.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                try {
                    if(modified()) {
                        
                        int option = JOptionPane.showConfirmDialog(parentFrame, "Do you want to save the changes made",
                        "Save Changes", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
                        if (option==JOptionPane.CANCEL_OPTION || option==JOptionPane.CLOSED_OPTION) return;
                        if (option==JOptionPane.YES_OPTION) actionSave();
                    }
                    nextRecord();
                } catch(Exception ex) { JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE); }
            }
        });
        
        // On leaving the field, type index 1 or 2 upper-cases the name and any other type passes
        // it through Params.initCap; with type 1, "acme ltd" becomes "ACME LTD". Empty text is
        // left as is.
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

        // Same casing rule as the trading name, applied to the legal name when focus leaves it.
        customerLegalName.addFocusListener(new FocusAdapter() {
           public void focusLost(FocusEvent fe) {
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
        // Changing the type recases both names at once, so names typed before the type was chosen
        // follow the new type's rule.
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
                // For a type-4 customer a tick saves through the owner first, so customerID is set
                // before setNationalAccount queries on it. An untick on a type-4 customer also
                // falls to the else branch and is reversed, so only code clears this box.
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
                // Any click is reversed unless the customer is type 4 with national account
                // ticked; for example, on a type 3 customer the box simply flips back.
                if(!(customerType.getSelectedIndex()==4 && nationalAccount.isSelected()))
                    repVisitAllowed.setSelected(!repVisitAllowed.isSelected());
            }
        });
        deliveryNotes.setWrapStyleWord(true);
        deliveryNotes.setLineWrap(true);
        notes.setWrapStyleWord(true);
        notes.setLineWrap(true);        
        
        // Filled only by find, from the record ID.
        accountNumber.setEditable(false);
        
        // Right-aligned holder for the up/down buttons, added to the trading name row only when
        // showNavigation is set.
        JPanel navigationPanel = new JPanel();
        navigationPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 0));
        navigationPanel.add(previous);
        navigationPanel.add(next);
        navigationPanel.setBorder(new EmptyBorder(0, 10, 0, 0));
        
        JPanel row0Panel = new JPanel();
        row0Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        row0Panel.add(new JLabel("Trading Name:"));
        // A long run of spaces pushes the "Type:" label right so it roughly sits over the type
        // box; its width depends on the label font.
        row0Panel.add(new JLabel("                                                                                                                                                                                                    "));
        row0Panel.add(new JLabel("Type:"));
        row0Panel.setBorder(new EmptyBorder(0, 5, 0, 5));
        
        JPanel row1Panel = new JPanel();
        row1Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
        row1Panel.add(customerTradingName);
        row1Panel.add(customerType);
        // The navigation buttons appear only when the owner asked for them at construction.
        if(showNavigation) row1Panel.add(navigationPanel);
        
        JPanel row2Panel = new JPanel();
        row2Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        row2Panel.add(new JLabel("Legal Name:"));
        // Spacer for the account number label, in the same way as the type label above.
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
        // The CHEP box is only shown for location 1, but clear, find, save and modified still
        // handle its value at every location.
        if(Params.location == 1) {
            row5Panel.add(chepAccount);
            row5Panel.add(new JLabel("     "));
        }
        row5Panel.add(archived);
        
        // Header rows are stacked label row over field row, with 2-pixel struts inside a pair and
        // 5-pixel struts between pairs.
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
        
        // Built before the tabs and kept in the field so getAccessRights can later remove this
        // same panel.
        accountAdminPanel = setupAccountAdminPanel();

        // Tab order: Details, Main Address, Other Addresses, Marketing Invoices, POS Orders,
        // Account Admin, Delivery Notes, Notes.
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
        
        // The header and tabs fill the centre; the contacts and history tabs sit below with a
        // 10-pixel gap.
        setLayout(new BorderLayout(0, 10));
        add(topPanel, "Center");
        add(setupContactsPanel(), "South");
        setBorder(new EmptyBorder(5, 5, 5, 5));
    }        

  /**
   * Create and initialise the customer details panel
   */
  private JPanel setupCustomerDetailsPanel() {

    salesRep.setEditable(true);
    salesRep.setBackground(Color.white);
    salesRep.setFont(salesRep.getFont().deriveFont(Font.PLAIN));
    salesRep.setStrict(true);
    // Any selection in the sales rep box reloads the manager field from tblUser; database errors
    // are shown, not thrown.
    salesRep.addActionListener(new ActionListener() {

      public void actionPerformed(ActionEvent ae) {
        try {
          setSalesRepLineManager();
        } catch (Exception ex) {
          JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }
      }
    });
    headOfficeCustomer.setEditable(true);
    headOfficeCustomer.setBackground(Color.white);
    headOfficeCustomer.setFont(headOfficeCustomer.getFont().deriveFont(Font.PLAIN));
    headOfficeCustomer.setStrict(true);
    // The head office box has an action listener and an item listener, and both call
    // setNationalAccountManager, so one change can run the lookup twice.
    headOfficeCustomer.addActionListener(new ActionListener() {

      public void actionPerformed(ActionEvent ae) {
        try {
          setNationalAccountManager();
        } catch (Exception ex) {
          JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }
      }
    });
    headOfficeCustomer.addItemListener(new ItemListener() {

      public void itemStateChanged(ItemEvent ie) {
        // Only the SELECTED half of an item change runs the lookup, which skips the matching
        // DESELECTED event.
        if (ie.getStateChange() == ItemEvent.SELECTED) {
          try {
            setNationalAccountManager();
          } catch (Exception ex) {
            JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
          }
        }
      }
    });
    primaryRTMCustomer.setEditable(true);
    primaryRTMCustomer.setBackground(Color.white);
    primaryRTMCustomer.setFont(primaryRTMCustomer.getFont().deriveFont(Font.PLAIN));
    primaryRTMCustomer.setStrict(true);
    secondaryRTMCustomer.setEditable(true);
    secondaryRTMCustomer.setBackground(Color.white);
    secondaryRTMCustomer.setFont(secondaryRTMCustomer.getFont().deriveFont(Font.PLAIN));
    secondaryRTMCustomer.setStrict(true);
    // Both manager fields are filled by queries, not typed in.
    salesRepManager.setEditable(false);
    nationalAccountManager.setEditable(false);
    JPanel salesRepPanel = new JPanel();
    salesRepPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    salesRepPanel.add(salesRep);
    JPanel salesRepManagerPanel = new JPanel();
    salesRepManagerPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    salesRepManagerPanel.add(salesRepManager);
    JPanel nationalAccountManagerPanel = new JPanel();
    nationalAccountManagerPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    nationalAccountManagerPanel.add(nationalAccountManager);
    JPanel headOfficePanel = new JPanel();
    headOfficePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    headOfficePanel.add(headOfficeCustomer);
    JPanel primaryRTMPanel = new JPanel();
    primaryRTMPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    primaryRTMPanel.add(primaryRTMCustomer);
    JPanel secondaryRTMPanel = new JPanel();
    secondaryRTMPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    secondaryRTMPanel.add(secondaryRTMCustomer);
    JPanel labelsPanel = new JPanel();
    // Six labels and six field rows sit in side-by-side grids; adding a field means adding to both
    // grids in the same position.
    labelsPanel.setLayout(new GridLayout(6, 0, 0, 7));
    labelsPanel.add(new JLabel("Sales rep: "));
    labelsPanel.add(new JLabel("Sales rep manager: "));
    labelsPanel.add(new JLabel("National account manager: "));
    labelsPanel.add(new JLabel("Head office: "));
    labelsPanel.add(new JLabel("Primary RTM: "));
    labelsPanel.add(new JLabel("Secondary RTM: "));
    JPanel fieldsPanel = new JPanel();
    fieldsPanel.setLayout(new GridLayout(6, 0, 0, 3));
    fieldsPanel.add(salesRepPanel);
    fieldsPanel.add(salesRepManagerPanel);
    fieldsPanel.add(nationalAccountManagerPanel);
    fieldsPanel.add(headOfficePanel);
    fieldsPanel.add(primaryRTMPanel);
    fieldsPanel.add(secondaryRTMPanel);
    JPanel topLeftPanel = new JPanel();
    topLeftPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    topLeftPanel.add(labelsPanel);
    topLeftPanel.add(fieldsPanel);
    TitledBorder customerGroupsBorder;
    // Titled borders take their colour and font from Params, with 5-pixel padding inside.
    customerGroupsBorder = new TitledBorder(" Group(s) ");
    customerGroupsBorder.setTitleColor(Params.titleColour);
    customerGroupsBorder.setTitleFont(Params.titleFont);
    customerGroups.setBorder(new CompoundBorder(customerGroupsBorder, new EmptyBorder(5, 5, 5, 5)));
    JPanel leftPanel = new JPanel();
    leftPanel.setLayout(new BorderLayout(0, 10));
    leftPanel.add(topLeftPanel, BorderLayout.NORTH);
    leftPanel.add(customerGroups, BorderLayout.CENTER);
    TitledBorder brandsStockedBorder;
    brandsStockedBorder = new TitledBorder(" Brands Stocked ");
    brandsStockedBorder.setTitleColor(Params.titleColour);
    brandsStockedBorder.setTitleFont(Params.titleFont);
    brandsStocked.setBorder(new CompoundBorder(brandsStockedBorder, new EmptyBorder(5, 5, 5, 5)));
    JPanel detailsPanel = new JPanel();
    detailsPanel.setLayout(new BorderLayout(10, 0));
    // Sales and grouping fields plus the group list sit on the left; the brands stocked panel
    // takes the remaining width.
    detailsPanel.add(leftPanel, BorderLayout.WEST);
    detailsPanel.add(brandsStocked, BorderLayout.CENTER);
    detailsPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
    return detailsPanel;
  }

  /**
   * Create and initialise the details panel
   */
  private JPanel setupDetailsPanel() {

    addressType.setEditable(true);
    addressType.setBackground(Color.white);
    addressType.setFont(addressType.getFont().deriveFont(Font.PLAIN));
    addressType.setStrict(true);
    sendEmail.setPreferredSize(new Dimension(22, 22));
    sendEmail.setToolTipText("Send an email to the customer");
    // The wait cursor is reset in finally, so it is restored whether emailCustomer succeeds or
    // throws.
    sendEmail.addActionListener(new ActionListener() {

      public void actionPerformed(ActionEvent ae) {
        try {
          sendEmail.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
          // Sends the field's current text, which may list several addresses separated by commas
          // or semicolons.
          emailCustomer(emailAddress.getText());
        } catch (Exception ex) {
          JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        } finally {
          sendEmail.setCursor(Cursor.getDefaultCursor());
        }
      }
    });
    JPanel addressTypePanel = new JPanel();
    addressTypePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    addressTypePanel.add(new JLabel("Address type: "));
    addressTypePanel.add(addressType);
    JPanel phoneNumberPanel = new JPanel();
    phoneNumberPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    phoneNumberPanel.add(phoneNumber);
    JPanel faxNumberPanel = new JPanel();
    faxNumberPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    faxNumberPanel.add(faxNumber);
    JPanel emailAddressPanel = new JPanel();
    emailAddressPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    emailAddressPanel.add(emailAddress);
    emailAddressPanel.add(new JLabel("  "));
    emailAddressPanel.add(sendEmail);
    JPanel customerLabelsPanel = new JPanel();
    // Three label rows matching the telephone, fax and email rows beside them.
    customerLabelsPanel.setLayout(new GridLayout(3, 0, 0, 7));
    customerLabelsPanel.add(new JLabel("Telephone:     "));
    customerLabelsPanel.add(new JLabel("Fax: "));
    customerLabelsPanel.add(new JLabel("Email: "));
    JPanel customerFieldsPanel = new JPanel();
    customerFieldsPanel.setLayout(new GridLayout(3, 0, 0, 3));
    customerFieldsPanel.add(phoneNumberPanel);
    customerFieldsPanel.add(faxNumberPanel);
    customerFieldsPanel.add(emailAddressPanel);
    JPanel customerPanel = new JPanel();
    customerPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    customerPanel.add(customerLabelsPanel);
    customerPanel.add(customerFieldsPanel);
    // Vertical stack: address type, address editor, then the phone/fax/email block.
    Box addressBox = Box.createVerticalBox();
    addressBox.add(addressTypePanel);
    addressBox.add(Box.createVerticalStrut(5));
    addressBox.add(address);
    addressBox.add(Box.createVerticalStrut(5));
    addressBox.add(customerPanel);
    addressBox.add(Box.createVerticalStrut(5));
    JPanel leftPanel = new JPanel();
    leftPanel.setLayout(new BorderLayout(0, 0));
    leftPanel.add(addressBox, BorderLayout.NORTH);
    leftPanel.setBorder(new EmptyBorder(0, 0, 0, 5));
    JPanel detailsPanel = new JPanel();
    detailsPanel.setLayout(new BorderLayout(10, 0));
    detailsPanel.add(leftPanel, BorderLayout.WEST);
    detailsPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
    return detailsPanel;
  }

  /**
   * Create and initialise the account admin panel
   */
  private JPanel setupAccountAdminPanel() {

    dutyStatus.setEditable(true);
    dutyStatus.setBackground(Color.white);
    dutyStatus.setFont(dutyStatus.getFont().deriveFont(Font.PLAIN));
    dutyStatus.setStrict(true);
    // Keeps the list's natural width but fixes the height at 20 pixels to match the other rows.
    dutyStatus.setPreferredSize(new Dimension((int) dutyStatus.getPreferredSize().getWidth(), 20));
    palletServiceZone.setEditable(true);
    palletServiceZone.setBackground(Color.white);
    palletServiceZone.setFont(palletServiceZone.getFont().deriveFont(Font.PLAIN));
    palletServiceZone.setStrict(true);
    priceList.setEditable(true);
    priceList.setBackground(Color.white);
    priceList.setFont(priceList.getFont().deriveFont(Font.PLAIN));
    priceList.setStrict(true);
    parentCustomer.setEditable(true);
    parentCustomer.setBackground(Color.white);
    parentCustomer.setFont(parentCustomer.getFont().deriveFont(Font.PLAIN));
    parentCustomer.setStrict(true);
    minSalesOrderCases.setHorizontalAlignment(SwingConstants.RIGHT);
    salesOrderCurrency.setEditable(true);
    salesOrderCurrency.setBackground(Color.white);
    salesOrderCurrency.setStrict(true);
    // A currency change shows its name, reloads priceList filtered to that currency, then tries to
    // reselect the price list code that was chosen before.
    salesOrderCurrency.addActionListener(new ActionListener() {

      public void actionPerformed(ActionEvent ae) {
        int currencyID = getCurrencyID((String)salesOrderCurrency.getSelectedItem());
        salesOrderCurrencyName.setText(getCurrencyName(currencyID));
        // Read before getPriceLists resets the list, so the user's choice can be put back when the
        // same code exists for the new currency.
        String currPriceList = (String)priceList.getSelectedItem();
        // Update the price list to reflect a change in currency
        try {
          getPriceLists();
        } catch (Exception ex) {
          JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }
        // A blank or null previous choice is not restored, so the list keeps whatever setDataList
        // left selected.
        if (currPriceList != null && !currPriceList.equals("")) priceList.setSelectedItem(currPriceList);
      }
    });
    // Same work as the action listener, but the price list reload is skipped while find is loading
    // a record.
    salesOrderCurrency.addItemListener(new ItemListener() {

      public void itemStateChanged(ItemEvent ie) {
        if (ie.getStateChange() == ItemEvent.SELECTED) {
          int currencyID = getCurrencyID((String)salesOrderCurrency.getSelectedItem());
          salesOrderCurrencyName.setText(getCurrencyName(currencyID));
          // During find, priceList is set from the stored ID right after the currency, so a reload
          // here is skipped.
          if (!finding) {
            String currPriceList = (String)priceList.getSelectedItem();
            // Update the price list to reflect a change in currency
            try {
              getPriceLists();
            } catch (Exception ex) {
              JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
            }
            if (currPriceList != null && !currPriceList.equals("")) priceList.setSelectedItem(currPriceList);
          }
        }
      }
    });
    salesOrderCurrencyName.setEditable(false);
    salesOrderCurrencyName.setBackground(Params.noEditColour);
    JPanel accountOnHoldPanel = new JPanel();
    accountOnHoldPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    accountOnHoldPanel.add(accountOnHold);
    accountOnHoldPanel.add(new JLabel("     Pro forma: "));
    accountOnHoldPanel.add(proForma);
    accountOnHoldPanel.add(new JLabel("     Collect orders: "));
    accountOnHoldPanel.add(collectOrders);
    accountOnHoldPanel.add(new JLabel("     Include in reports: "));
    accountOnHoldPanel.add(includeInReports);
    JPanel dutyStatusPanel = new JPanel();
    dutyStatusPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 4, 0));
    dutyStatusPanel.add(dutyStatus);
    JPanel LCBExciseDutyAccountPanel = new JPanel();
    LCBExciseDutyAccountPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 4, 0));
    LCBExciseDutyAccountPanel.add(LCBExciseDutyAccount);
    LCBExciseDutyAccountPanel.add(new JLabel(" / "));
    LCBExciseDutyAccountPanel.add(LCBCustomsDutyAccount);
    JPanel palletServiceZonePanel = new JPanel();
    palletServiceZonePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 4, 0));
    palletServiceZonePanel.add(palletServiceZone);
    JPanel sageAccountNumberPanel = new JPanel();
    sageAccountNumberPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 4, 0));
    sageAccountNumberPanel.add(sageAccountNumber);
    sageAccountNumberPanel.add(new JLabel("    Sage delivery address code: "));
    sageAccountNumberPanel.add(sageDeliveryAddressCode);
    JPanel salesOrderCurrencyPanel = new JPanel();
    salesOrderCurrencyPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 4, 0));
    salesOrderCurrencyPanel.add(salesOrderCurrency);
    salesOrderCurrencyPanel.add(new JLabel(" "));
    salesOrderCurrencyPanel.add(salesOrderCurrencyName);
    JPanel priceListPanel = new JPanel();
    priceListPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 4, 0));
    priceListPanel.add(priceList);
    JPanel parentCustomerPanel = new JPanel();
    parentCustomerPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 4, 0));
    parentCustomerPanel.add(parentCustomer);
    JPanel minSalesOrderCasesPanel = new JPanel();
    minSalesOrderCasesPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 4, 0));
    minSalesOrderCasesPanel.add(minSalesOrderCases);
    minSalesOrderCasesPanel.add(new JLabel("cases"));
    JPanel warehouseNumberPanel = new JPanel();
    warehouseNumberPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 4, 0));
    warehouseNumberPanel.add(warehouseNumber);
    JPanel exciseNumberPanel = new JPanel();
    exciseNumberPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 4, 0));
    exciseNumberPanel.add(exciseNumber);
    JPanel WOWGRNumberPanel = new JPanel();
    WOWGRNumberPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 4, 0));
    WOWGRNumberPanel.add(WOWGRNumber);
    WOWGRNumberPanel.add(HMRCWOWGRApproved);
    WOWGRNumberPanel.add(HMRCSEEDApproved);
    JPanel AWRSNumberPanel = new JPanel();
    AWRSNumberPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 4, 0));
    AWRSNumberPanel.add(AWRSNumber);
    JPanel labelsPanel = new JPanel();
    // Thirteen labels face thirteen field rows; both grids must keep the same count and order.
    labelsPanel.setLayout(new GridLayout(13, 0, 0, 7));
    labelsPanel.add(new JLabel("Account on hold: "));
    labelsPanel.add(new JLabel("Duty status: "));
    labelsPanel.add(new JLabel("EDI excise / customs duty account: "));
    labelsPanel.add(new JLabel("Pallet service zone: "));
    labelsPanel.add(new JLabel("Sage account number: "));
    labelsPanel.add(new JLabel("Sales order currency: "));
    labelsPanel.add(new JLabel("Price list: "));
    labelsPanel.add(new JLabel("Parent customer: "));
    labelsPanel.add(new JLabel("Min sales order size: "));
    labelsPanel.add(new JLabel("Warehouse keeper number: "));
    labelsPanel.add(new JLabel("Excise number: "));
    labelsPanel.add(new JLabel("WOWGR number: "));
    labelsPanel.add(new JLabel("AWRS number: "));
    JPanel fieldsPanel = new JPanel();
    // The field grid has no vertical gap, unlike the label grid's 7 pixels, because each field row
    // is its own FlowLayout panel.
    fieldsPanel.setLayout(new GridLayout(13, 0, 0, 0));
    fieldsPanel.add(accountOnHoldPanel);
    fieldsPanel.add(dutyStatusPanel);
    fieldsPanel.add(LCBExciseDutyAccountPanel);
    fieldsPanel.add(palletServiceZonePanel);
    fieldsPanel.add(sageAccountNumberPanel);
    fieldsPanel.add(salesOrderCurrencyPanel);
    fieldsPanel.add(priceListPanel);
    fieldsPanel.add(parentCustomerPanel);
    fieldsPanel.add(minSalesOrderCasesPanel);
    fieldsPanel.add(warehouseNumberPanel);
    fieldsPanel.add(exciseNumberPanel);
    fieldsPanel.add(WOWGRNumberPanel);
    fieldsPanel.add(AWRSNumberPanel);
    JPanel detailsPanel = new JPanel();
    detailsPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    detailsPanel.add(labelsPanel);
    detailsPanel.add(fieldsPanel);
    TitledBorder soAuthorityBorder;
    // The authorised names panel fills the space to the right of the admin fields.
    soAuthorityBorder = new TitledBorder(" Authorised Names ");
    soAuthorityBorder.setTitleColor(Params.titleColour);
    soAuthorityBorder.setTitleFont(Params.titleFont);
    soAuthority.setBorder(new CompoundBorder(soAuthorityBorder, new EmptyBorder(5, 5, 5, 5)));
    JPanel accountAdminPanel = new JPanel();
    accountAdminPanel.setLayout(new BorderLayout(10, 0));
    accountAdminPanel.add(detailsPanel, BorderLayout.WEST);
    accountAdminPanel.add(soAuthority, BorderLayout.CENTER);
    accountAdminPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
    return accountAdminPanel;
  }

	


	/**
	 * Builds the Other Addresses tab: add/delete buttons above the otherAddresses list.
	 */
	private JPanel setupOtherAddressesPanel() {
		JButton addAddressButton = new JButton(Images.addIcon);
		addAddressButton.setMaximumSize(new Dimension(22,22));
		addAddressButton.setPreferredSize(new Dimension(22,22));
		addAddressButton.setToolTipText("Add record");
		addAddressButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Adding needs no database work here; the new row is written when save calls
				// otherAddresses.save.
				otherAddresses.add();
			}
		});
		
		deleteAddressButton.setMaximumSize(new Dimension(22,22));
		deleteAddressButton.setPreferredSize(new Dimension(22,22));
		deleteAddressButton.setToolTipText("Delete record");
		deleteAddressButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					// Delete errors come back as exceptions and are shown in an error dialog.
					otherAddresses.delete();
				} catch (Exception ex) {
					JOptionPane.showMessageDialog(parentFrame,ex.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
				}
			}
		});
		
		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new FlowLayout(FlowLayout.LEFT,3,0));
		buttonPanel.add(addAddressButton);
		buttonPanel.add(deleteAddressButton);
		buttonPanel.setBorder(new EmptyBorder(5,5,0,0)); 
		
		JPanel addressDetailsPanel = new JPanel();
		addressDetailsPanel.setLayout(new BorderLayout());
		addressDetailsPanel.add(buttonPanel,BorderLayout.NORTH);
		addressDetailsPanel.add(otherAddresses,BorderLayout.CENTER);

		return addressDetailsPanel;
	}

	/**
	 * Builds the contact tools and two tabs, Contacts and History, for the bottom of the panel.
	 */
	private JPanel setupContactsPanel() {
		JButton addContactButton = new JButton(Images.addIcon);
		addContactButton.setMaximumSize(new Dimension(22,22));
		addContactButton.setPreferredSize(new Dimension(22,22));
		addContactButton.setToolTipText("Add record");
		addContactButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// New contacts are kept by the contacts panel until save passes customerID to
				// contacts.save.
				contacts.add();
			}
		});
		
		deleteContactButton.setMaximumSize(new Dimension(22,22));
		deleteContactButton.setPreferredSize(new Dimension(22,22));
		deleteContactButton.setToolTipText("Delete record");
		deleteContactButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					contacts.delete();
				} catch (Exception ex) {
					JOptionPane.showMessageDialog(parentFrame,ex.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
				}
			}
		});
		
		// Each contact action button sets a wait cursor, runs its method, and resets the cursor on
		// both the success and the error path.
		final JButton emailContact = new JButton("Email");
		emailContact.setFont(emailContact.getFont().deriveFont(11f));
		emailContact.setPreferredSize(new Dimension(60,20));
		emailContact.setToolTipText("Email the contact");
		emailContact.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					emailContact.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					// emailContact saves through the owner first, so a failed save shows its error
					// and sends nothing.
					emailContact();
					emailContact.setCursor(Cursor.getDefaultCursor());
				} catch (Exception ex) {
					emailContact.setCursor(Cursor.getDefaultCursor());
					JOptionPane.showMessageDialog(parentFrame,ex.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
				}
			}
		});

		final JButton contactLetter = new JButton("Letter");
		contactLetter.setFont(contactLetter.getFont().deriveFont(11f));
		contactLetter.setPreferredSize(new Dimension(60,20));
		contactLetter.setToolTipText("Write a letter to the contact");
		contactLetter.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					contactLetter.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					contactLetter();
					contactLetter.setCursor(Cursor.getDefaultCursor());
				} catch (Exception ex) {
					contactLetter.setCursor(Cursor.getDefaultCursor());
					JOptionPane.showMessageDialog(parentFrame,ex.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
				}
			}
		});
		
		final JButton addressLabel = new JButton("Label");
		addressLabel.setFont(addressLabel.getFont().deriveFont(11f));
		addressLabel.setPreferredSize(new Dimension(60,20));
		addressLabel.setToolTipText("Create an address label for the contact");
		addressLabel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					addressLabel.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					contactAddressLabel();
					addressLabel.setCursor(Cursor.getDefaultCursor());
				} catch (Exception ex) {
					addressLabel.setCursor(Cursor.getDefaultCursor());
					JOptionPane.showMessageDialog(parentFrame,ex.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
				}
			}
		});
		
		final JButton manualContact = new JButton("Contact");
		manualContact.setFont(manualContact.getFont().deriveFont(11f));
		manualContact.setPreferredSize(new Dimension(62,20));
		manualContact.setToolTipText("Record a manual contact");
		manualContact.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					manualContact.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					manualContact();
					manualContact.setCursor(Cursor.getDefaultCursor());
				} catch (Exception ex) {
					manualContact.setCursor(Cursor.getDefaultCursor());
					JOptionPane.showMessageDialog(parentFrame,ex.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
				}
			}
		});

		// Pulls matching emails for the selected contact into its history.
		final JButton importEmails = new JButton("Import Emails ...");
		importEmails.setFont(importEmails.getFont().deriveFont(11f));
		importEmails.setMaximumSize(new Dimension(90,20));
		importEmails.setPreferredSize(new Dimension(90,20));
		importEmails.setToolTipText("Import emails");
		importEmails.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					importEmails.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					importEmails();
					importEmails.setCursor(Cursor.getDefaultCursor());
				} catch (Exception ex) {
					importEmails.setCursor(Cursor.getDefaultCursor());
					JOptionPane.showMessageDialog(parentFrame,ex.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
				}
			}
		});
		
		// Opens a new task for the selected contact; unlike the other actions, this one reports
		// "No contact selected" as an error.
		final JButton addTask = new JButton("Task");
		addTask.setFont(addTask.getFont().deriveFont(11f));
		addTask.setPreferredSize(new Dimension(60,20));
		addTask.setToolTipText("Create a new task for the contact");
		addTask.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					addTask.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					addTask();
					addTask.setCursor(Cursor.getDefaultCursor());
				} catch (Exception ex) {
					addTask.setCursor(Cursor.getDefaultCursor());
					JOptionPane.showMessageDialog(parentFrame,ex.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
				}
			}
		});
		
		// Creates one Outlook contact per selected contact, using the main address.
		final JButton addToOutlookContacts = new JButton("Outlook");
		addToOutlookContacts.setFont(addToOutlookContacts.getFont().deriveFont(11f));
		addToOutlookContacts.setPreferredSize(new Dimension(60,20));
		addToOutlookContacts.setToolTipText("Create an Outlook contact for the contact");
		addToOutlookContacts.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					addToOutlookContacts.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					addToOutlookContacts();
					addToOutlookContacts.setCursor(Cursor.getDefaultCursor());
				} catch (Exception ex) {
					addToOutlookContacts.setCursor(Cursor.getDefaultCursor());
					JOptionPane.showMessageDialog(parentFrame,ex.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
				}
			}
		});
		
		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new FlowLayout(FlowLayout.LEFT,3,0));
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
		
		JPanel contactDetailsPanel = new JPanel();
		contactDetailsPanel.setLayout(new BorderLayout());
		contactDetailsPanel.add(buttonPanel,BorderLayout.NORTH);
		contactDetailsPanel.add(contacts,BorderLayout.CENTER);

		JTabbedPane contactsPane = new JTabbedPane();
		// History tab shows the contact history panel, which find loads with customerID and parent
		// type 4.
		contactsPane.add("Contacts",contactDetailsPanel);
		contactsPane.add("History",contactHistory);
		
		JPanel contactsPanel = new JPanel();
		contactsPanel.setLayout(new BorderLayout());
		// Tabs sit on the west edge at their preferred width; the empty centre panel takes up the
		// spare room.
		contactsPanel.add(contactsPane,BorderLayout.WEST);
		contactsPanel.add(new JPanel(),BorderLayout.CENTER);

		return contactsPanel;
	}


	
	/**
	 * Maps an ID back to its name by shared position; returns null when the ID is not listed, for
	 * example for a stored type that no longer exists.
	 */
	private String getAddressTypeName(int addressTypeID) {
		String addressTypeName = null;
		int index = addressTypeIDs.indexOf(new Integer(addressTypeID));
		if (index >= 0) {
			addressTypeName = addressTypeNames.elementAt(index);
		}
		return addressTypeName;
	}
	
	/**
	 * Returns the ID at the name's position, or 0 when the name is absent, which is also what the
	 * blank entry maps to; a null name matches nothing and gives 0.
	 */
	private int getAddressTypeID(String addressTypeName) {
		Integer addressTypeID = new Integer(0);
		int index = addressTypeNames.indexOf(addressTypeName);
		if (index >= 0) {
			addressTypeID = addressTypeIDs.elementAt(index);
		}
		return addressTypeID;
	}
	
	/**
	 * Rebuilds both address type vectors from tblAddressType sorted by name, with the blank entry
	 * first, then loads the combo and sets its width to at least 100 pixels.
	 */
	private void getAddressTypes() throws Exception {
		String query;
		// Both vectors are emptied together so positions stay paired; repeated calls from init do
		// not add duplicates.
		addressTypeIDs.removeAllElements();
		addressTypeNames.removeAllElements();
		addressTypeIDs.addElement(new Integer(0));
		addressTypeNames.addElement("");
		
		query = 
			" select ID," +
			"	 Name" +
			" from" +
			"	 tblAddressType" +
			" order by Name";
		
		try {
			ResultSet resultSet = Params.db_statement.executeQuery(query);
			while (resultSet.next()) {
				int addressTypeID = resultSet.getInt(1);
				String addressTypeName = resultSet.getString(2);
				// Names are trimmed so later exact-match lookups against the combo text succeed.
				if (addressTypeName != null) addressTypeName = addressTypeName.trim();
				addressTypeIDs.addElement(new Integer(addressTypeID));
				addressTypeNames.addElement(addressTypeName);
			}
			resultSet.close();
		} catch (SQLException ex) {
			// SQL errors are rethrown as plain exceptions carrying the SQL state and vendor code;
			// init shows the message.
			throw(new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode()));
		}
		
		addressType.setDataList(addressTypeNames);
		int width = (int)addressType.getPreferredSize().getWidth();
		// A list of short names still gets at least 100 pixels; for example, a natural width of 80
		// becomes 100.
		if (width < 100) width = 100;
		addressType.setPreferredSize(new Dimension(width,20));
	}
	
	/**
	 * Name-to-ID lookup for channels; an unknown or null name gives 0, which save stores as no
	 * channel.
	 */
	private int getCustomerChannelID(String customerChannelName) {
		Integer customerChannelID = new Integer(0);
		int index = customerChannelNames.indexOf(customerChannelName);
		if (index >= 0) customerChannelID = customerChannelIDs.elementAt(index);
		return customerChannelID;
	}
	
	/**
	 * Returns "" for an unknown ID, unlike the address type and head office lookups, which return
	 * null.
	 */
	private String getCustomerChannelName(int customerChannelID) {
		String customerChannelName = "";
		int index = customerChannelIDs.indexOf(new Integer(customerChannelID));
		if (index >= 0) customerChannelName = customerChannelNames.elementAt(index);
		return customerChannelName;
	}
	
	/**
	 * Rebuilds the channel vectors from tblCustomerChannel sorted by name, blank first, and fixes
	 * the combo at 300 by 20.
	 */
	private void getCustomerChannels() throws Exception {
		String query;
		customerChannelIDs.removeAllElements();
		customerChannelNames.removeAllElements();
		customerChannelIDs.addElement(new Integer(0));
		customerChannelNames.addElement("");
		
		query = 
			" select ID," +
			"	 Name" +
			" from" +
			"	 tblCustomerChannel" +
			" order by Name";
		
		try {
			ResultSet resultSet = Params.db_statement.executeQuery(query);
			while (resultSet.next()) {
				int customerChannelID = resultSet.getInt(1);
				String customerChannelName = resultSet.getString(2);
				if (customerChannelName != null) customerChannelName = customerChannelName.trim();
				customerChannelIDs.addElement(new Integer(customerChannelID));
				customerChannelNames.addElement(customerChannelName);
			}
			resultSet.close();
		} catch (SQLException ex) {
			throw(new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode()));
		}
		
		customerChannel.setDataList(customerChannelNames);
		customerChannel.setPreferredSize(new Dimension(300,20));
	}
	
	/**
	 * A null ID is treated as "", which matches the blank first entry and so returns "".
	 */
	private String getUserName(String userID) {
		String userName = "";
		if (userID == null) userID = "";
		int index = userIDs.indexOf(userID);
		if (index >= 0) userName = userNames.elementAt(index);
		return userName;
	}
	
	/**
	 * A null name is treated as ""; the blank entry then gives "" as the UserID, which save avoids
	 * by storing NULL when index 0 is chosen.
	 */
	private String getUserID(String userName) {
		String userID = "";
		if (userName == null) userName = "";
		int index = userNames.indexOf(userName);
		if (index >= 0) userID = userIDs.elementAt(index);
		return userID;
	}
	
	/**
	 * Loads user IDs and names from tblUser sorted by name, blank pair first, and sets the sales
	 * rep combo list.
	 */
	private void getUsers() throws Exception {
		String query;
		userIDs.removeAllElements();
		userNames.removeAllElements();
		userIDs.addElement("");
		userNames.addElement("");
		
		query = 
			" select UserID," +
			"	 UserName" +
			" from" +
			"	 tblUser" +
			" order by UserName";
		
		try {
			ResultSet resultSet = Params.db_statement.executeQuery(query);
			while (resultSet.next()) {
				String userID = resultSet.getString(1);
				String userName = resultSet.getString(2);
				if (userID != null) userID = userID.trim();
				if (userName != null) userName = userName.trim();
				// A user with no name is listed under the ID, so a user "JS" with a blank name
				// shows as "JS" and still maps back to "JS".
				if ((userName == null || userName.equals("")) && userID != null) userName = userID;
				userIDs.addElement(userID);
				userNames.addElement(userName);
			}
			resultSet.close();
		} catch (SQLException ex) {
			throw(new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode()));
		}
		
		salesRep.setDataList(userNames);
		salesRep.setPreferredSize(new Dimension(170,20));
	}
	
	private String getHeadOfficeCustomerName(int headOfficeCustomerID) {
		String headOfficeCustomerName = null;
		int index = headOfficeCustomerIDs.indexOf(new Integer(headOfficeCustomerID));
		if (index >= 0) {
			headOfficeCustomerName = headOfficeCustomerNames.elementAt(index);
		}
		return headOfficeCustomerName;
	}
	
	private int getHeadOfficeCustomerID(String headOfficeCustomerName) {
		Integer headOfficeCustomerID = new Integer(0);
		int index = headOfficeCustomerNames.indexOf(headOfficeCustomerName);
		if (index >= 0) headOfficeCustomerID = headOfficeCustomerIDs.elementAt(index);
		return headOfficeCustomerID;
	}
	
	/**
	 * Loads customers whose CustomerTypeID is 4, sorted by trading name, into the head office
	 * vectors.
	 */
	private void getHeadOfficeCustomers() throws Exception {
		String query;
		headOfficeCustomerIDs.removeAllElements();
		headOfficeCustomerNames.removeAllElements();
		headOfficeCustomerIDs.addElement(new Integer(0));
		headOfficeCustomerNames.addElement("");
		
		query = 
			" select tblCustomer.ID," +
			"	 tblCustomer.TradingName," +
			"        tblAddress.Line1," +
			"        tblAddress.Line2," +
			"        tblAddress.Line3," +
			"        tblAddress.Town," +
			"        tblAddress.County," +
			"        tblAddress.Postcode," +
			"        tblAddress.Country" +
			" from" +
			"   tblCustomer left join tblAddress on" +
			"     tblAddress.ID = tblCustomer.AddressID" +
			" where" +
			"  tblCustomer.CustomerTypeID = 4" +    // 4 = Head Office
			" order by tblCustomer.TradingName";
		
		try {
			ResultSet resultSet = Params.db_statement.executeQuery(query);
			while (resultSet.next()) {
				int headOfficeCustomerID = resultSet.getInt(1);
				String headOfficeCustomerName = resultSet.getString(2);
				String addressLine1 = resultSet.getString(3);
				String addressLine2 = resultSet.getString(4);
				String addressLine3 = resultSet.getString(5);
				String addressTown = resultSet.getString(6);
				String addressCounty = resultSet.getString(7);
				String addressPostcode = resultSet.getString(8);
				String addressCountry = resultSet.getString(9);
				// Rows with a null trading name are skipped. The others are listed under the text
				// Params.getCustomerName builds from the name, first address line, town and
				// postcode.
				if (headOfficeCustomerName != null) {
					headOfficeCustomerName = Params.getCustomerName(headOfficeCustomerName.trim(),addressLine1,addressTown,addressPostcode);
					headOfficeCustomerIDs.addElement(new Integer(headOfficeCustomerID));
					headOfficeCustomerNames.addElement(headOfficeCustomerName);
				}
			}
			resultSet.close();
		} catch (SQLException ex) {
			throw(new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode()));
		}
		
		// The combo shows the same combined text, so the name-to-ID lookup in save matches
		// exactly; indexOf returns the first match if two entries format alike.
		headOfficeCustomer.setDataList(headOfficeCustomerNames);
		headOfficeCustomer.setPreferredSize(new Dimension(400,20));
	}
	
	private String getRTMCustomerName(int rtmCustomerID) {
		String rtmCustomerName = null;
		int index = rtmCustomerIDs.indexOf(new Integer(rtmCustomerID));
		if (index >= 0) {
			rtmCustomerName = rtmCustomerNames.elementAt(index);
		}
		return rtmCustomerName;
	}
	
	private int getRTMCustomerID(String rtmCustomerName) {
		Integer rtmCustomerID = new Integer(0);
		int index = rtmCustomerNames.indexOf(rtmCustomerName);
		if (index >= 0) rtmCustomerID = rtmCustomerIDs.elementAt(index);
		return rtmCustomerID;
	}
	
	/**
	 * Same query as the head office loader, but for CustomerTypeID 1; one list serves both RTM
	 * combos.
	 */
	private void getRTMCustomers() throws Exception {
		String query;
		rtmCustomerIDs.removeAllElements();
		rtmCustomerNames.removeAllElements();
		rtmCustomerIDs.addElement(new Integer(0));
		rtmCustomerNames.addElement("");
		
		query = 
			" select tblCustomer.ID," +
			"	 tblCustomer.TradingName," +
			"        tblAddress.Line1," +
			"        tblAddress.Line2," +
			"        tblAddress.Line3," +
			"        tblAddress.Town," +
			"        tblAddress.County," +
			"        tblAddress.Postcode," +
			"        tblAddress.Country" +
			" from" +
			"   tblCustomer left join tblAddress on" +
			"     tblAddress.ID = tblCustomer.AddressID" +
			" where" +
			"  tblCustomer.CustomerTypeID = 1" +    // 1 = RTM
			" order by tblCustomer.TradingName";
		
		try {
			ResultSet resultSet = Params.db_statement.executeQuery(query);
			while (resultSet.next()) {
				int rtmCustomerID = resultSet.getInt(1);
				String rtmCustomerName = resultSet.getString(2);
				String addressLine1 = resultSet.getString(3);
				String addressLine2 = resultSet.getString(4);
				String addressLine3 = resultSet.getString(5);
				String addressTown = resultSet.getString(6);
				String addressCounty = resultSet.getString(7);
				String addressPostcode = resultSet.getString(8);
				String addressCountry = resultSet.getString(9);
				if (rtmCustomerName != null) {
					rtmCustomerName = Params.getCustomerName(rtmCustomerName.trim(),addressLine1,addressTown,addressPostcode);
					rtmCustomerIDs.addElement(new Integer(rtmCustomerID));
					rtmCustomerNames.addElement(rtmCustomerName);
				}
			}
			resultSet.close();
		} catch (SQLException ex) {
			throw(new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode()));
		}
		
		// The same vector object is handed to both combos.
		primaryRTMCustomer.setDataList(rtmCustomerNames);
		secondaryRTMCustomer.setDataList(rtmCustomerNames);
		primaryRTMCustomer.setPreferredSize(new Dimension(400,20));
		secondaryRTMCustomer.setPreferredSize(new Dimension(400,20));
	}
	


  /**
   * Loads pallet zone names from tblPalletServiceCompanyTariff into an untyped vector with a blank
   * first; no ID list is kept because the zone text itself is stored.
   */
  private void getPalletServiceZones()
    throws Exception
  {
    Vector palletServiceZones = new Vector();
    palletServiceZones.addElement("");

    ResultSet result = null;

    String query = " select Zone" +
                   " from\t tblPalletServiceCompanyTariff" +
                   " order by Zone";

    try
    {
      result = Params.db_statement.executeQuery(query);

      while (result.next())
      {
        String zone = result.getString(1);

        // Trimmed so the zone read back in find can be selected by equal text.
        if (zone != null) zone = zone.trim();

        palletServiceZones.addElement(zone);
      }

      result.close();
    }

    catch (SQLException e)
    {
      throw new Exception(e.getMessage() + " [" + e.getSQLState() + "] Database error code:" + e.getErrorCode());
    }

    palletServiceZone.setDataList(palletServiceZones);
    // Keeps the combo's own width and only fixes its height at 20.
    palletServiceZone.setPreferredSize(new Dimension((int)palletServiceZone.getPreferredSize().getWidth(), 20));
  }

  /**
   * Returns the currency code at the ID's position, or null when the ID is not listed.
   */
  private String getCurrencyCode(int currencyID)
  {
    String currencyCode = null;

    int i = currencyIDs.indexOf(new Integer(currencyID));

    if (i >= 0)
    {
      currencyCode = currencyCodes.elementAt(i);
    }

    return currencyCode;
  }

  /**
   * Returns null for an unknown ID, so the name field is cleared when a currency is missing from
   * the list.
   */
  private String getCurrencyName(int currencyID)
  {
    String currencyName = null;

    int i = currencyIDs.indexOf(new Integer(currencyID));

    if (i >= 0)
    {
      currencyName = currencyNames.elementAt(i);
    }

    return currencyName;
  }

  /**
   * Code-to-ID lookup; an unknown or null code gives 0, the blank entry's ID.
   */
  private int getCurrencyID(String currencyCode)
  {
    Integer currencyID = new Integer(0);

    int i = currencyCodes.indexOf(currencyCode);

    if (i >= 0)
    {
      currencyID = currencyIDs.elementAt(i);
    }

    return currencyID.intValue();
  }

  /**
   * Rebuilds the three currency vectors from tblCurrency ordered by code, blank row first; the
   * combo shows codes only.
   */
  private void getCurrencies()
    throws Exception
  {
    currencyIDs.removeAllElements();
    currencyCodes.removeAllElements();
    currencyNames.removeAllElements();

    currencyIDs.addElement(new Integer(0));
    currencyCodes.addElement("");
    currencyNames.addElement("");

    ResultSet result = null;

    String query = " select ID," +
                   "        Code," +
                   "\t Name" +
                   " from\t tblCurrency" +
                   " order by Code";

    try
    {
      result = Params.db_statement.executeQuery(query);

      while (result.next())
      {
        int currencyID = result.getInt(1);
        String currencyCode = result.getString(2);
        String currencyName = result.getString(3);

        if (currencyCode != null) currencyCode = currencyCode.trim();
        if (currencyName != null) currencyName = currencyName.trim();

        currencyIDs.addElement(new Integer(currencyID));
        currencyCodes.addElement(currencyCode);
        currencyNames.addElement(currencyName);
      }

      result.close();
    }

    catch (SQLException e)
    {
      throw new Exception(e.getMessage() + " [" + e.getSQLState() + "] Database error code:" + e.getErrorCode());
    }

    salesOrderCurrency.setDataList(currencyCodes);
    salesOrderCurrency.setPreferredSize(new Dimension(60, 20));
  }

  /**
   * Code-to-ID lookup for price lists; an unknown code gives 0.
   */
  private int getPriceListID(String priceListCode)
  {
    Integer priceListID = new Integer(0);

    int i = priceListCodes.indexOf(priceListCode);

    if (i >= 0)
    {
      priceListID = priceListIDs.elementAt(i);
    }

    return priceListID.intValue();
  }

  /**
   * Returns "" for an unknown ID, so find then selects the blank entry.
   */
  private String getPriceListCode(int priceListID)
  {
    String priceListCode = "";

    int i = priceListIDs.indexOf(new Integer(priceListID));

    if (i >= 0)
    {
      priceListCode = priceListCodes.elementAt(i);
    }

    return priceListCode;
  }

  /**
   * Rebuilds the price list vectors, limited to the chosen currency when one is selected; with
   * nothing chosen every price list is loaded.
   */
  private void getPriceLists()
    throws Exception
  {
    priceListIDs.removeAllElements();
    priceListCodes.removeAllElements();

    priceListIDs.addElement(new Integer(0));
    priceListCodes.addElement("");

    ResultSet result = null;

    String query = " select ID," +
                   "\t Code" +
                   " from\t tblPriceList";

    // Index 0 is the blank currency, so only a real choice filters. For example, a code mapped to
    // ID 3 adds " where  CurrencyID = 3".
    if (salesOrderCurrency.getSelectedIndex() > 0) query += " where  CurrencyID = " + getCurrencyID((String)salesOrderCurrency.getSelectedItem());

    query += " order by Code";

    try
    {
      // Runs on Params.db_statement2 rather than db_statement, so the result sets of those two
      // shared statements stay independent.
      result = Params.db_statement2.executeQuery(query);

      while (result.next())
      {
        int priceListID = result.getInt(1);
        String priceListCode = result.getString(2);

        if (priceListCode != null) priceListCode = priceListCode.trim();

        priceListIDs.addElement(new Integer(priceListID));
        priceListCodes.addElement(priceListCode);
      }

      result.close();
    }

    catch (SQLException e)
    {
      throw new Exception(e.getMessage() + " [" + e.getSQLState() + "] Database error code:" + e.getErrorCode());
    }

    priceList.setDataList(priceListCodes);

    int width = (int)priceList.getPreferredSize().getWidth();
    // Widths under 150 pixels are raised to 150.
    if (width < 150) width = 150;
    priceList.setPreferredSize(new Dimension(width, 20));
  }

  /**
   * Name-to-ID lookup for parent customers; blank or unknown gives 0, which checkMand refuses
   * through index 0.
   */
  private int getParentCustomerID(String parentCustomerName)
  {
    Integer parentCustomerID = new Integer(0);

    int i = parentCustomerNames.indexOf(parentCustomerName);

    if (i >= 0)
    {
      parentCustomerID = parentCustomerIDs.elementAt(i);
    }

    return parentCustomerID.intValue();
  }

  /**
   * Returns "" when the ID is not listed.
   */
  private String getParentCustomerName(int parentCustomerID)
  {
    String parentCustomerName = "";

    int i = parentCustomerIDs.indexOf(new Integer(parentCustomerID));

    if (i >= 0)
    {
      parentCustomerName = parentCustomerNames.elementAt(i);
    }

    return parentCustomerName;
  }

  /**
   * Rebuilds the parent customer vectors from tblParentCustomer sorted by name, blank first, with
   * a 150-pixel minimum width.
   */
  private void getParentCustomers()
    throws Exception
  {
    parentCustomerIDs.removeAllElements();
    parentCustomerNames.removeAllElements();

    parentCustomerIDs.addElement(new Integer(0));
    parentCustomerNames.addElement("");

    ResultSet result = null;

    String query = " select ID," +
                   "\t Name" +
                   " from\t tblParentCustomer" +
                   " order by Name";

    try
    {
      result = Params.db_statement2.executeQuery(query);

      while (result.next())
      {
        int parentCustomerID = result.getInt(1);
        String parentCustomerName = result.getString(2);

        if (parentCustomerName != null) parentCustomerName = parentCustomerName.trim();

        parentCustomerIDs.addElement(new Integer(parentCustomerID));
        parentCustomerNames.addElement(parentCustomerName);
      }

      result.close();
    }

    catch (SQLException e)
    {
      throw new Exception(e.getMessage() + " [" + e.getSQLState() + "] Database error code:" + e.getErrorCode());
    }

    parentCustomer.setDataList(parentCustomerNames);

    int width = (int)parentCustomer.getPreferredSize().getWidth();
    if (width < 150) width = 150;
    parentCustomer.setPreferredSize(new Dimension(width, 20));
  }

  /**
   * Shows the line manager of the chosen sales rep; the blank entry clears the field.
   */
  private void setSalesRepLineManager()
    throws Exception
  {
    if (salesRep.getSelectedIndex() > 0)
    {
      ResultSet result2 = null;

      String query2 = " select LineManager" +
                      " from   tblUser" +
                      " where  UserID = '" + StringManager.SQLStringFormat(getUserID((String)salesRep.getSelectedItem())) + "'";

      try
      {
        result2 = Params.db_statement2.executeQuery(query2);

        // With no matching user row the field keeps its previous text; a null LineManager shows as
        // "".
        if (result2.next())
        {
          String lineManager = result2.getString(1);

          if (lineManager != null)
          {
            lineManager = lineManager.trim();
          }
          else
          {
            lineManager = "";
          }

          salesRepManager.setText(lineManager);
        }

        result2.close();
      }

      catch (SQLException e)
      {
        throw new Exception(e.getMessage() + " [" + e.getSQLState() + "] Database error code:" + e.getErrorCode());
      }
    }
    else
    {
      salesRepManager.setText("");
    }
  }

  /**
   * Works out the account manager name and the national account flag together. A type-4 customer
   * is looked up by its own ID; otherwise the chosen head office is used. With no row, or neither
   * case, both are reset.
   */
  private void setNationalAccountManager()
    throws Exception
  {
    boolean nationalAccount = false;
    String nationalAccountManager = "";

    // For a new type-4 customer customerID is 0, so no row is found and the box is unticked.
    if (customerType.getSelectedIndex() == 4)
    {
      ResultSet result2 = null;

      String query2 = " select tblUser.UserName" +
                      " from   tblUser," +
                      "        tblNationalAccount" +
                      " where  tblUser.UserID = tblNationalAccount.AccountManager and" +
                      "    tblNationalAccount.HOCustomerID = " + customerID;

      try
      {
        result2 = Params.db_statement2.executeQuery(query2);

        if (result2.next())
        {
          nationalAccountManager = result2.getString(1);

          if (nationalAccountManager != null)
          {
            nationalAccountManager = nationalAccountManager.trim();
          }
          else
          {
            nationalAccountManager = "";
          }

          // A national account row for this customer or its head office ticks the box even if the
          // stored flag was 'F'.
          nationalAccount = true;
        }

        result2.close();
      }

      catch (SQLException e)
      {
        throw new Exception(e.getMessage() + " [" + e.getSQLState() + "] Database error code:" + e.getErrorCode());
      }
    }
    else if (headOfficeCustomer.getSelectedIndex() > 0)
    {
      ResultSet result2 = null;

      String query2 = " select tblUser.UserName" +
                      " from   tblUser," +
                      "        tblNationalAccount" +
                      " where  tblUser.UserID = tblNationalAccount.AccountManager and" +
                      "    tblNationalAccount.HOCustomerID = " + getHeadOfficeCustomerID((String)headOfficeCustomer.getSelectedItem());

      try
      {
        result2 = Params.db_statement2.executeQuery(query2);

        if (result2.next())
        {
          nationalAccountManager = result2.getString(1);

          if (nationalAccountManager != null)
          {
            nationalAccountManager = nationalAccountManager.trim();
          }
          else
          {
            nationalAccountManager = "";
          }

          nationalAccount = true;
        }

        result2.close();
      }

      catch (SQLException e)
      {
        throw new Exception(e.getMessage() + " [" + e.getSQLState() + "] Database error code:" + e.getErrorCode());
      }
    }

    // Runs on every head office change, including the selection find makes; find applies a stored
    // 'T' afterwards, so that value is not lost.
    this.nationalAccountManager.setText(nationalAccountManager);
    this.nationalAccount.setSelected(nationalAccount);
  }

  /**
   * Ticks the box if a national account already exists for this customer. Otherwise opens a modal
   * dialog to name it and pick a manager, and creates it on Okay.
   */
  private void setNationalAccount()
    throws Exception
  {
    long nationalAccountID = 0;

    ResultSet result = null;

    String query = " select ID" +
                   " from   tblNationalAccount" +
                   " where  HOCustomerID = " + customerID;

    try
    {
      result = Params.db_statement.executeQuery(query);

      if (result.next()) nationalAccountID = result.getLong(1);

      result.close();
    }

    catch (SQLException e)
    {
      throw new Exception(e.getMessage() + " [" + e.getSQLState() + "] Database error code:" + e.getErrorCode());
    }

    // An existing tblNationalAccount row with this customer as head office means nothing new is
    // created.
    if (nationalAccountID != 0)
    {
      nationalAccount.setSelected(true);

      return;
    }

    EscapeDialog dialog = new EscapeDialog(parentFrame, "National Account", true);

    TextField nationalAccountNameParam = new TextField(25);
    AutoCompleteComboBox nationalAccountManagerParam = new AutoCompleteComboBox(new Vector());

    // The proposed account name starts as the trading name and may be edited.
    nationalAccountNameParam.setText(customerTradingName.getText());

    nationalAccountManagerParam.setEditable(true);
    nationalAccountManagerParam.setBackground(Color.white);
    nationalAccountManagerParam.setFont(nationalAccountManagerParam.getFont().deriveFont(Font.PLAIN));
    nationalAccountManagerParam.setStrict(true);
    // The manager list reuses userNames, so getUserID maps the chosen name back to a UserID.
    nationalAccountManagerParam.setDataList(userNames);
    nationalAccountManagerParam.setPreferredSize(new Dimension(110, 20));

    JPanel nationalAccountNamePanel = new JPanel();
    nationalAccountNamePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 4, 0));
    nationalAccountNamePanel.add(nationalAccountNameParam);

    JPanel nationalAccountManagerPanel = new JPanel();
    nationalAccountManagerPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 4, 0));
    nationalAccountManagerPanel.add(nationalAccountManagerParam);

    JPanel headOfficeCustomerLabelsPanel = new JPanel();
    headOfficeCustomerLabelsPanel.setLayout(new GridLayout(2, 0, 0, 7));
    headOfficeCustomerLabelsPanel.add(new JLabel("Name: "));
    headOfficeCustomerLabelsPanel.add(new JLabel("Account manager: "));

    JPanel headOfficeCustomerFieldsPanel = new JPanel();
    headOfficeCustomerFieldsPanel.setLayout(new GridLayout(2, 0, 0, 3));
    headOfficeCustomerFieldsPanel.add(nationalAccountNamePanel);
    headOfficeCustomerFieldsPanel.add(nationalAccountManagerPanel);

    JPanel hoCustomerDetailsPanel = new JPanel();
    hoCustomerDetailsPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    hoCustomerDetailsPanel.add(headOfficeCustomerLabelsPanel);
    hoCustomerDetailsPanel.add(headOfficeCustomerFieldsPanel);

    JButton okay = new JButton("Okay");
    okay.setMnemonic('O');
    okay.setPreferredSize(new Dimension(80, 25));

    okay.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent ae)
      {
        // An empty name unticks the box, focuses the field and keeps the dialog open for another
        // try.
        if (nationalAccountNameParam.getText().equals(""))
        {
          nationalAccount.setSelected(false);

          nationalAccountNameParam.requestFocus();

          JOptionPane.showMessageDialog(dialog, "Please enter a national account name", "Error", JOptionPane.ERROR_MESSAGE);

          return;
        }

        // Index 0 is the blank user, so an account cannot be created without a manager.
        if (nationalAccountManagerParam.getSelectedIndex() == 0)
        {
          nationalAccount.setSelected(false);

          nationalAccountManagerParam.requestFocus();

          JOptionPane.showMessageDialog(dialog, "Please select a national account manager", "Error", JOptionPane.ERROR_MESSAGE);

          return;
        }

        try
        {
          // The dialog only closes after the insert commits; on an error the message is shown and
          // the dialog stays open.
          createNationalAccount(nationalAccountNameParam.getText(), getUserID((String)nationalAccountManagerParam.getSelectedItem()));

          dialog.dispose();
        }

        catch (Exception ex)
        {
          JOptionPane.showMessageDialog(dialog, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }
      }
    });

    JButton cancel = new JButton("Cancel");
    cancel.setMnemonic('C');
    cancel.setPreferredSize(new Dimension(80, 25));

    cancel.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent ae)
      {
        // Cancelling leaves no national account, so the tick added by the click is removed.
        nationalAccount.setSelected(false);

        dialog.dispose();
      }
    });

    JPanel buttonPanel = new JPanel();
    buttonPanel.setLayout(new GridLayout(2, 0, 0, 5));
    buttonPanel.add(okay);
    buttonPanel.add(cancel);

    JPanel controlPanel = new JPanel();
    controlPanel.setLayout(new BorderLayout(0, 0));
    controlPanel.add(buttonPanel, BorderLayout.NORTH);
    controlPanel.setBorder(new EmptyBorder(5, 5, 5, 5));

    JPanel detailPanel = new JPanel();
    detailPanel.setLayout(new BorderLayout(0, 0));
    detailPanel.add(hoCustomerDetailsPanel, BorderLayout.NORTH);
    detailPanel.setBorder(new EmptyBorder(5, 5, 5, 5));

    dialog.getContentPane().add(detailPanel, BorderLayout.CENTER);
    dialog.getContentPane().add(controlPanel, BorderLayout.EAST);
    dialog.pack();

    Point point = Params.frame.getLocation();

    int frameHeight = Params.frame.getHeight();
    int frameWidth = Params.frame.getWidth();

    int dialogHeight = dialog.getHeight();
    int dialogWidth = dialog.getWidth();

    // Centres the dialog on the main frame: for a 1000x800 frame at (100, 50) and a 300x120
    // dialog, the offset is (350, 340) and the dialog lands at (450, 390).
    int translateX = frameWidth / 2 - dialogWidth / 2;
    int translateY = frameHeight / 2 - dialogHeight / 2;

    point.translate(translateX, translateY);

    dialog.setLocation(point);
    // The dialog is modal, so this call blocks until Okay or Cancel disposes it.
    dialog.setVisible(true);
  }

  /**
   * Inserts a tblNationalAccount row with this customer as head office, flags the customer and its
   * branches, then commits; any SQL error rolls both statements back.
   */
  private void createNationalAccount(String name, String accountManager)
    throws Exception
  {
    // Name and manager are escaped with StringManager.SQLStringFormat and wrapped in quotes before
    // being joined into the SQL.
    String nationalAccountName = "'" + StringManager.SQLStringFormat(name) + "'";
    String nationalAccountManager = "'" + StringManager.SQLStringFormat(accountManager) + "'";

    // A new key is taken from IDGenerator before the insert.
    long nationalAccountID = IDGenerator.getID("tblNationalAccount", "ID");

    try
    {
      String saveStatement = " insert into tblNationalAccount" +
                             "   (ID," +
                             "    Name," +
                             "    HOCustomerID," +
                             "    AccountManager," +
                             "    Active," +
                             "    CallAllowed," +
                             "    POSAvailable)" +
                             " values (" +
                             nationalAccountID + "," +
                             nationalAccountName + "," +
                             customerID + "," +
                             nationalAccountManager + "," +
                             "'T'," +
                             "'F'," +
                             "'F')";

      // New accounts start Active 'T' with CallAllowed and POSAvailable 'F'.
      Params.db_statement.executeUpdate(saveStatement);

      // Sets NationalAccount to 'T' on this customer and on every customer whose HOCustomerID
      // points to it, in one statement.
      saveStatement = " update tblCustomer" +
                      " set    NationalAccount = 'T'" +
                      " where  ID = " + customerID + " or" +
                      "     ID in (select ID from tblCustomer where HOCustomerID = " + customerID + ")";

      Params.db_statement.executeUpdate(saveStatement);

      // The box is ticked before the commit; if the commit throws, the tick stays while the rows
      // are rolled back.
      nationalAccount.setSelected(true);

      Params.db.commit();
    }

    catch (SQLException e)
    {
      try
      {
        // A failing rollback is ignored so the original SQL error is the one reported.
        Params.db.rollback();
      }

      catch (SQLException e2)
      {
      }

      throw new Exception(e.getMessage() + " [" + e.getSQLState() + "] Database error code:" + e.getErrorCode());
    }
  }

  /**
   * Opens a new message to the given addresses with empty subject and body. It goes through
   * Outlook when an Outlook session and its current user can be reached, and through the desktop
   * mail client otherwise.
   */
  private void emailCustomer(String emailToList)
    throws Exception
  {
    Outlook outlookApplication = null;

    String emailFromName = "";
    String emailFromList = "";
    String emailSubject = "";
    String emailMessage = "";

    int importanceType = 0;

    try
    {
      boolean useOutlook = true;

      // Any failure creating Outlook or reading the current user switches to the desktop mail
      // route instead of raising an error.
      try
      {
        outlookApplication = new Outlook();
        emailFromName = outlookApplication.getCurrentUser().getName();

        emailFromList = outlookApplication.getCurrentUser().getName();
      }

      catch (Exception ex)
      {
        useOutlook = false;
      }

      if (useOutlook)
      {
        SendEmail.sendOutlookMsg(emailToList, null, null, emailSubject, emailMessage, importanceType, null, true);
      }
      else
      {
        Vector toAddr = new Vector();

        // Splits on commas and semicolons: "a@x;b@y" gives two recipients, "a@x" and "b@y"; spaces
        // next to a separator stay in the address.
        StringTokenizer t = new StringTokenizer(emailToList, ",;");

        while (t.hasMoreTokens())
        {
          String emailAddr = t.nextToken();
          toAddr.addElement(emailAddr);
        }

        Message msg = new Message();
        msg.setToAddrs(toAddr);
        msg.setSubject(emailSubject);
        msg.setBody(emailMessage);

        // Hands the message to the default mail client through the JDIC Desktop API.
        Desktop.mail(msg);
      }
    }

    catch (Exception e)
    {
      throw e;
    }
  }
	
	// Email contact
	private void emailContact() throws Exception {
		// Saves through the owner before doing anything, so a save error stops the email.
		actionSave();
		if (contacts.getNumberOfContacts() == 0)
			return;
		// More than one selected contact becomes an email mailshot; the envelope address is the
		// trading name on its own line above the formatted main address.
		if (contacts.getNumberOfSelectedContacts() > 1) {
			// Mailshot to multiple contacts
			// Create address to be printed on envelope
			String address = Params.formatAddress(this.address.getAddress());
			String contactAddress = "";
			if (!customerTradingName.getText().equals(""))
				contactAddress = customerTradingName.getText() + "\n" + address;
			else
				contactAddress = address;
			// Get the contact details in a vector ready for addressing the envelopes
			Vector<Vector<Object>> contactDetails = contacts.getSelectedContactDetails((byte) 0, contactAddress);
			// Create the mailshot (type 0 = email, parent type 4 = customer)
			new Mailshot(this,parentFrame,(byte) 0, (byte) 4, customerID, addressID, contactDetails);
		}
		else {
			// Email one contact only
			long contactID = contacts.getSelectedContactID();
			// A selected-contact ID of 0 means nothing is selected, so the method just returns.
			if (contactID == 0)
				return;
			
			// Get email address and other mail attributes
			String emailName = "";
			String emailAddress = "";

			Outlook outlookApplication = new Outlook();
			// Both the sender name and the sender list come from the Outlook current user's name.
			emailName = outlookApplication.getCurrentUser().getName();
			emailAddress = outlookApplication.getCurrentUser().getName();
			
			// Create salutation
			String emailMessage = "";
			// The message opens with "Hi " and the forenames only when forenames are present;
			// otherwise it starts empty.
			if (contacts.getSelectedContactForenames() != null && !contacts.getSelectedContactForenames().equals(""))
				emailMessage = "Hi " + contacts.getSelectedContactForenames();
			// Create email dialog
			EmailParameterDialog emailParameterDialog = new EmailParameterDialog(this);
			emailParameterDialog.setParentType((byte) 4);
			emailParameterDialog.setParentID(customerID);
			emailParameterDialog.setContactID(contactID);
			emailParameterDialog.setAddressID(addressID);
			// Fill in the fields
			emailParameterDialog.setFromName(emailName);
			emailParameterDialog.setFromList(emailAddress);
			emailParameterDialog.setToList(contacts.getSelectedContactEmailAddress());
			emailParameterDialog.setMessage(emailMessage);
			// Show the dialog to get the email parameters
			emailParameterDialog.getParameters();
		}
	}

	// Send a letter to the contact
	private void contactLetter() throws Exception {
		// Saves through the owner first; with no contacts the letter is not created.
		actionSave();
		if (contacts.getNumberOfContacts() == 0)
			return;
		// Several selected contacts become a letter mailshot, addressed the same way as the email
		// mailshot.
		if (contacts.getNumberOfSelectedContacts() > 1) {
			// Mailshot to multiple contacts
			// Create address to be printed on envelope
			String address = Params.formatAddress(this.address.getAddress());
			String contactAddress = "";
			if (!customerTradingName.getText().equals(""))
				contactAddress = customerTradingName.getText() + "\n" + address;
			else
				contactAddress = address;
			// Get the contact details in a vector ready for addressing the envelopes
			Vector<Vector<Object>> contactDetails = contacts.getSelectedContactDetails((byte) 1, contactAddress);
			// Create the mailshot (type 1 = letter, parent type 4 = customer)
			new Mailshot(this,parentFrame,(byte) 1, (byte) 4, customerID, addressID, contactDetails);
		}
		else {
			// Letter for one contact only
			long contactID = contacts.getSelectedContactID();
			if (contactID == 0)
				return;

			// Get the address elements
			Address add = this.address.getAddress();
			String line1 = add.getLine1();
			String line2 = add.getLine2();
			String line3 = add.getLine3();
			String town = add.getTown();
			String county = add.getCounty();
			String postcode = add.getPostcode();
			String country = add.getCountry();
			// Separate the lines
			if (line1 != null && !line1.trim().equals(""))
				line1 = line1.trim();
			if (line2 != null && !line2.trim().equals(""))
				line2 = "<br>" + line2.trim();
			if (line3 != null && !line3.trim().equals(""))
				line3 = "<br>" + line3.trim();
			if (town != null && !town.trim().equals(""))
				town = "<br>" + town.trim();
			if (county != null && !county.trim().equals(""))
				county = "<br>" + county.trim();
			if (postcode != null && !postcode.trim().equals(""))
				postcode = "<br>" + postcode.trim();
			if (country != null && !country.trim().equals(""))
				country = "<br>" + country.trim();
			String contactName = Params.formatName(
					contacts.getSelectedContactSalutation(),
					contacts.getSelectedContactForenames(),
					contacts.getSelectedContactSurname());
			String contactAddress = Params.formatAddress(line1, line2, line3, town, county, postcode, country);
			// The trading name follows the contact name on a new HTML line; with no contact name
			// it stands alone.
			if (!customerTradingName.getText().equals("")) {
				if (!contactName.equals(""))
					contactName += "<br>";
				contactName += customerTradingName.getText();
			}
			
			// Get the current date
			String today = "";
			// The letter date is written as the day, the full month name and a four-digit year,
			// taken from Params.getCurrentDate.
			SimpleDateFormat todayFormat = new SimpleDateFormat("dd MMMM yyyy");
			today = todayFormat.format(Params.getCurrentDate().getTime());
			
			String salutation = "";
			// "Dear" plus the salutation and surname when both exist, otherwise "Dear" plus the
			// forenames, otherwise no greeting paragraph at all.
			if (contacts.getSelectedContactSalutation() != null && !contacts.getSelectedContactSalutation().equals("")
					&& contacts.getSelectedContactSurname() != null && !contacts.getSelectedContactSurname().equals(""))
				salutation = "Dear " + contacts.getSelectedContactSalutation() + " " + contacts.getSelectedContactSurname();
			else if (contacts.getSelectedContactForenames() != null && !contacts.getSelectedContactForenames().equals(""))
				salutation = "Dear " + contacts.getSelectedContactForenames();

			// Layout: the name and address in one paragraph, the date in the next, an optional
			// greeting, then an empty paragraph for the body.
			String letterText = "<p>" + contactName +
								"<br>" + contactAddress + "</p>" +
								"<p>" + today + "</p>";
			if (!salutation.equals(""))
				letterText += "<p>" + salutation + "</p>";
			letterText += "<p></p>";
					
			// Create letter dialog
			LetterDialog letter = new LetterDialog(this);
			letter.setParentType((byte) 4);
			letter.setParentID(customerID);
			letter.setContactID(contactID);
			letter.setAddressID(addressID);
			letter.setMessage(letterText);
			// LetterDialog takes it from here; letterCreated is the public entry that logs a
			// letter in the contact history.
			letter.createLetter();
		}
	}
	
	// Print an address label for the contact
	private void contactAddressLabel() throws Exception {
		// Saves through the owner first; returns without printing when there are no contacts or no
		// main address.
		actionSave();
		if (contacts.getNumberOfContacts() == 0)
			return;
		Address add = this.address.getAddress();
		if (add == null)
			return;
			
		String contactName = "";
		String address = "";
		
		// Get the address elements
		String line1 = add.getLine1();
		String line2 = add.getLine2();
		String line3 = add.getLine3();
		String town = add.getTown();
		String county = add.getCounty();
		String postcode = add.getPostcode();
		String country = add.getCountry();
		// Separate the lines
		if (line1 != null && !line1.equals(""))
			line1 = line1.trim();
		if (line2 != null && !line2.equals(""))
			line2 = "\n" + line2.trim();
		if (line3 != null && !line3.equals(""))
			line3 = "\n" + line3.trim();
		if (town != null && !town.equals(""))
			town = "\n" + town.trim();
		if (county != null && !county.equals(""))
			county = "\n" + county.trim();
		if (postcode != null && !postcode.equals(""))
			postcode = "\n" + postcode.trim();
		if (country != null && !country.equals(""))
			country = "\n" + country.trim();
		address = Params.formatAddress(line1, line2, line3, town, county, postcode, country);
		
		// Check whether to print one label or several
		if (contacts.getNumberOfSelectedContacts() > 1) {
			// Get the contact names
			Vector<String> contactNames = contacts.getSelectedContactNames();
			Vector<String> labelDetails = new Vector<String>();
			for (int i=0; i<contactNames.size(); i++) {
				contactName = contactNames.elementAt(i);
				// Add the trading name if present
				if (!customerTradingName.getText().equals("")) {
					if (!contactName.equals(""))
						contactName += "\n";
					contactName += customerTradingName.getText();
				}
				labelDetails.addElement(contactName + "\n" + address);
			}
			// Print the labels
			try {
				// The label text is handed to AddressLabel along with the frame; errors are
				// rethrown unchanged.
				new AddressLabel(parentFrame,labelDetails);
			}
			catch (Exception ex) {
				throw ex;
			}
		}
		else {
			// Get the contact name
			contactName = Params.formatName(
					contacts.getSelectedContactSalutation(),
					contacts.getSelectedContactForenames(),
					contacts.getSelectedContactSurname());
			// Add the trading name if present
			if (!customerTradingName.getText().equals("")) {
				if (!contactName.equals(""))
					contactName += "\n";
				contactName += customerTradingName.getText();
			}
			// Print the label
			try {
				// A single label uses the name built by Params.formatName from salutation,
				// forenames and surname.
				new AddressLabel(parentFrame,contactName + "\n" + address);
			}
			catch (Exception ex) {
				throw ex;
			}
		}
	}
	
	// Add details of a contact history
	private void manualContact() throws Exception {
		// Saves through the owner, then opens a new manual contact dialog for the selected
		// contact, if any.
		actionSave();
		long contactID = contacts.getSelectedContactID();
		String contactEmailAddress = contacts.getSelectedContactEmailAddress();
		if (contactID == 0)
			return;
		// Create contact details panel
		if (manualContactDetails != null)
			manualContactDetails.close();
		// Passes the contact, mode 1, row 0 and the contact's email address; saveDetails(Byte,
		// Integer, Long) later reads the entered values back from this dialog.
		manualContactDetails = new ContactHistoryDetails(this,parentFrame,contactID, (byte) 1, 0, contactEmailAddress);
		manualContactDetails.addDetails();
	}
	
	// Import relevant emails into the contact history
	private void importEmails() throws Exception {
		// Saves through the owner, then asks the history panel to import emails for the selected
		// contact's address.
		actionSave();
		long contactID = contacts.getSelectedContactID();
		String contactEmailAddress = contacts.getSelectedContactEmailAddress();
		if (contactID == 0)
			return;
		// Import the emails for the contact
		contactHistory.importEmails(contactID, contactEmailAddress);
	}

	// Add a task for the selected contact
	private void addTask() throws Exception {
		// Saves through the owner; a missing selection is an error here rather than a silent
		// return.
		actionSave();
		long contactID = contacts.getSelectedContactID();
		if (contactID == 0)
			throw new Exception("No contact selected");
		
		// Get the name of the selected contact
		String contactName = Params.formatName(
				contacts.getSelectedContactSalutation(),
				contacts.getSelectedContactForenames(),
				contacts.getSelectedContactSurname());

		// Add a new task
		if (taskDetails != null)
			taskDetails.close();
		// A new TaskDetails with mode 1 and row 0; saveDetails(Byte, Integer) later reads its
		// values through saveTaskDetails.
		taskDetails = new TaskDetails(this, (byte) 1, 0, parentFrame, true);
		taskDetails.addDetails();
		// Fills the contact shown on the task with the selected contact's ID and formatted name.
		taskDetails.showContact(new Long(contactID), contactName, "");
	}

	// Add customer contacts to Outlook
	private void addToOutlookContacts() throws Exception {
		// Saves through the owner; with no contacts no Outlook session is started.
		actionSave();
		if (contacts.getNumberOfContacts() == 0)
			return;

		// Get outlook
		Outlook outlookApplication = new Outlook();
		
		// Get the contact names and address
		Address add = this.address.getAddress();
		String line1 = add.getLine1();
		String line2 = add.getLine2();
		String line3 = add.getLine3();
		String town = add.getTown();
		String county = add.getCounty();
		String postcode = add.getPostcode();
		String country = add.getCountry();
		// Separate the lines
		if (line1 != null && !line1.equals(""))
			line1 = line1.trim();
		if (line2 != null && !line2.equals(""))
			line2 = "\n" + line2.trim();
		if (line3 != null && !line3.equals(""))
			line3 = "\n" + line3.trim();
		if (town != null && !town.equals(""))
			town = "\n" + town.trim();
		if (county != null && !county.equals(""))
			county = "\n" + county.trim();
		if (postcode != null && !postcode.equals(""))
			postcode = "\n" + postcode.trim();
		if (country != null && !country.equals(""))
			country = "\n" + country.trim();
		String address = Params.formatAddress(line1, line2, line3, town, county, postcode, country);
		
		// Get the selected customer contacts
		Vector<Vector<Object>> contactDetails = contacts.getSelectedContactDetails();
		for (int i=0; i<contactDetails.size(); i++) {
			Vector<Object> contactDetail = contactDetails.elementAt(i);
			// Each detail vector holds, in order: contact ID (Long), salutation, forenames,
			// surname, telephone, fax, mobile, email and contact type.
			long contactID = 						 ((Long)contactDetail.elementAt(0)).longValue();
			String salutation = 					 (String)contactDetail.elementAt(1);
			String forenames = 						 (String)contactDetail.elementAt(2);
			String surname = 						 (String)contactDetail.elementAt(3);
			String telephone = 						 (String)contactDetail.elementAt(4);
			String fax = 							 (String)contactDetail.elementAt(5);
			String mobile = 						 (String)contactDetail.elementAt(6);
			String emailAddress = 					 (String)contactDetail.elementAt(7);
			String contactType = 					 (String)contactDetail.elementAt(8);
			
			// Each selected contact becomes a new item in the default Contacts folder, with the
			// trading name as company and the contact type as job title.
			OutlookFolder folder = outlookApplication.getDefaultFolder(FolderType.CONTACTS);
			OutlookContact contact = (OutlookContact) folder.createItem(ItemType.CONTACT);
			contact.setFirstName(forenames);
			contact.setLastName(surname);
			// Business telephone
			contact.setBusinessTelephoneNumber(telephone);
			// Fax
			contact.setBusinessFaxNumber(fax);
			// Mobile telephone
			contact.setMobileTelephoneNumber(mobile);
			// Email address
			contact.setEmail1Address(emailAddress);
			// Organisation
			contact.setCompanyName(customerTradingName.getText());
			// Job title
			contact.setJobTitle(contactType);
			// Address
			contact.setBusinessAddress(address);
			// Town
			contact.setBusinessAddressCity(StringManager.replaceChar(town,'\n',""));
			// County
			contact.setBusinessAddressState(StringManager.replaceChar(county,'\n',""));
			// Postcode
			contact.setBusinessAddressPostalCode(StringManager.replaceChar(postcode,'\n',""));
			// Country
			contact.setBusinessAddressCountry(StringManager.replaceChar(country,'\n',""));

			// Each contact is saved before the next one is built, so an error part way leaves the
			// earlier ones in Outlook.
			contact.save();
		}
		JOptionPane.showMessageDialog(parentFrame, "The contact(s) have been created",
				"Outlook Contacts", JOptionPane.INFORMATION_MESSAGE);
	}

	// Send an email for the contact
	public void sendEmail(SendEmailParameters parameters) throws Exception {
		// No parameters so return
		if (parameters == null)
			return;
		
		// Get the email parameters
		String emailFromName = null;
		String emailFromList = null;
		String emailToList = null;
		String emailCCList = null;
		String emailBCCList = null;
		String emailSubject = null;
		String emailMessage = null;
		Vector emailAttachments = null;
		int importanceType = 0;
		String standardLetterName = "";
		String outlookAccount = null;

		emailFromName = parameters.getFromName();
		emailFromList = parameters.getFromList();
		emailToList = parameters.getToList();
		emailCCList = parameters.getCCList();
		emailBCCList = parameters.getBCCList();
		emailSubject = parameters.getSubject();
		emailMessage = parameters.getMessage();
		emailAttachments = parameters.getAttachments();
		importanceType = parameters.getImportanceType();
		standardLetterName = parameters.getStandardLetterName();
		outlookAccount = parameters.getOutlookAccount();

		// Check for null text fields
		if (emailFromName == null)
			emailFromName = "";
		if (emailFromList == null)
			emailFromList = "";
		if (emailToList == null)
			emailToList = "";
		if (emailCCList == null)
			emailCCList = "";
		if (emailBCCList == null)
			emailBCCList = "";
		if (emailSubject == null)
			emailSubject = "";
		if (emailMessage == null)
			emailMessage = "";
		
		// Send the email
		if (emailAttachments != null && !emailAttachments.isEmpty())
			SendEmail.sendOutlookMsg(emailToList, emailCCList, emailBCCList, emailSubject, emailMessage, emailAttachments, importanceType, outlookAccount, false);
		else
			SendEmail.sendOutlookMsg(emailToList, emailCCList, emailBCCList, emailSubject, emailMessage, importanceType, outlookAccount, false);

		// Add a message in contact history in database
		contactEmailSent(emailToList, emailCCList, emailBCCList, emailFromList, emailSubject, emailMessage, emailAttachments, importanceType, standardLetterName);

		// Display a message confirming send
		JOptionPane.showMessageDialog(parentFrame, "The email has been sent",
				"Email", JOptionPane.INFORMATION_MESSAGE);
	}		


	// Email has been sent to a contact, add message to contact history
	private void contactEmailSent(String emailToList, String emailCCList, String emailBCCList, String emailFromList, String emailSubject, String emailMessage, Vector emailAttachments, int emailImportance, String standardLetterName) throws Exception {
		String saveStatement = null;
	
		// The contact is read from the current selection, so it must still be the one the email
		// was written for.
		long contactID = contacts.getSelectedContactID();
		
		// Flag whether the email has attachments
		String attachments = "F";
		// Attachments is stored as 'T' or 'F' from whether the vector has any files.
		if (emailAttachments != null && !emailAttachments.isEmpty())
			attachments = "T";
		
		// Create a date formatter for the email sent date
		LightDateTimeField emailSentDate = new LightDateTimeField();
		emailSentDate.setDisplayFormat(Params.dateTimeFormat, Params.dateDelimiter, Params.timeDelimiter, Params.dateTimeDBFormat);

		// Set the current date and time
		emailSentDate.setDateTime(Params.getCurrentTime());
		
		try {
			// Get a unique ID for the email
			long emailID = IDGenerator.getID("tblEmail", "ID");
	
			// Add email to emails table in database
			saveStatement = " insert into tblEmail\t" +
							"(ID,\t" +
							" FromList,\t" +
							" ToList,\t" +
							" CCList,\t" +
							" BCCList,\t" +
							" Subject,\t" +
							" SentReceivedDate,\t" +
							" MessageContentType,\t" +
							" Attachments,\t" +
							" Importance,\t" +
							" MessageText) values (?,?,?,?,?,?," +
							emailSentDate.getDBDateTime() + "," +
							"'text/html'" + "," +
							"?,?,?)";
			PreparedStatement emailStatement = Params.db.prepareStatement(saveStatement);
			try {
				emailStatement.setLong(1, emailID);
				emailStatement.setString(2, emailFromList);
				emailStatement.setString(3, emailToList);
				emailStatement.setString(4, emailCCList);
				emailStatement.setString(5, emailBCCList);
				emailStatement.setString(6, emailSubject);
				emailStatement.setString(7, attachments);
				emailStatement.setInt(8, emailImportance);
				emailStatement.setString(9, emailMessage);
				emailStatement.executeUpdate();
			}
			finally {
				emailStatement.close();
			}
			
			// Save the attachments to an attachment directory and add filename to database
			if (emailAttachments != null && !emailAttachments.isEmpty()) {
				// Create a directory for the attachments using the email ID
				File directory = new File(Params.attachmentDirectory,"" + emailID);
				FileManager.createDirectory(directory);
				
				// Copy all the email attachments to the attachment directory and save in database
				for (int i=0; i<emailAttachments.size(); i++) {
					// Get the attachment file name
					File emailAttachment = (File)emailAttachments.elementAt(i);
					// Create a new file in the directory with the same name
					File attachmentFile = new File(directory,emailAttachment.getName());
					// Copy attachment to new file - copying done on separate thread
					new CopyFileThread(emailAttachment,attachmentFile).start();
					// Create a unique ID for the attachment
					int attachmentID = i + 1;
					// Store the filename in the database
					saveStatement = " insert into tblEmailAttachment\t" +
									"(EmailID,\t" +
									" AttachmentID,\t" +
									" Filename) values (?,?,?)";
					PreparedStatement attachmentStatement = Params.db.prepareStatement(saveStatement);
					try {
						attachmentStatement.setLong(1, emailID);
						attachmentStatement.setInt(2, attachmentID);
						// The stored filename is the copy's path passed through
						// StringManager.slashStringFormat.
						attachmentStatement.setString(3, StringManager.slashStringFormat(attachmentFile.getPath()));
						attachmentStatement.executeUpdate();
					}
					finally {
						attachmentStatement.close();
					}
				}
			}
	
			// Get the next unique ID for the contact history table
			int ID = getContactHistoryID(contactID);
			
			// Create a note to indicate an email was sent to the contact
			String notes = "";
			// The note names the standard letter when one was used, for example "X email sent to
			// the contact"; otherwise it is the generic text.
			if (standardLetterName != null && !standardLetterName.equals(""))
				notes = standardLetterName + " email sent to the contact";
			else
				notes = "Email sent to the contact";

			// Save the email as a contact made by the user in contact history
			saveStatement = " insert into tblContactHistory\t" +
							"(ContactID,\t" +
							" ID,\t" +
							" ContactDateTime,\t" +
							" ContactType,\t" +
							" MadeOrReceived,\t" +
							" UserID,\t" +
							" ContactNotes,\t" +
							" EmailID) values (" +
							contactID + "," +
							ID + "," +
							emailSentDate.getDBDateTime() + "," +
							1 + "," +
							1 + "," +
							"'" + Params.userID + "'," +
							"?," +
							emailID + ")";
			PreparedStatement historyStatement = Params.db.prepareStatement(saveStatement);
			try {
				historyStatement.setString(1, notes);
				historyStatement.executeUpdate();
			}
			finally {
				historyStatement.close();
			}
	
			Params.db.commit();
			
			// Refresh the contact history
			contactHistory.find(customerID, 4);
		}
		catch (SQLException ex) {
			// SQL errors roll back and are rethrown with state and code; any other error also
			// rolls back and is rethrown unchanged.
			try {
				Params.db.rollback();
			}
			catch (SQLException ex2) {
			}
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}
		catch (Exception ex) {
			try {
				Params.db.rollback();
			}
			catch (SQLException ex2) {
			}
			throw ex;
		}
	}
	
	/**
	 * Public entry for logging a created letter; it passes straight to contactLetterCreated.
	 */
	public void letterCreated(String standardLetterName, String letterText) throws Exception { 
		contactLetterCreated(standardLetterName, letterText);
	}		

	// A letter has been created for the contact, add message to contact history
	private void contactLetterCreated(String standardLetterName, String letterText) throws Exception {
		String saveStatement = null;
	
		long contactID = contacts.getSelectedContactID();
		

		// Create a date formatter for the contact date
		LightDateTimeField contactDateTime = new LightDateTimeField();
		contactDateTime.setDisplayFormat(Params.dateTimeFormat, Params.dateDelimiter, Params.timeDelimiter, Params.dateTimeDBFormat);

		// Set the current date and time
		contactDateTime.setDateTime(Params.getCurrentTime());
		
		try {
			// Get a unique ID for the letter
			long letterID = IDGenerator.getID("tblLetter", "ID");
	
			// Add letter to letter table in database
			saveStatement = " insert into tblLetter\t" +
							"(ID,\t" +
							" LetterText) values (?,?)";
			PreparedStatement letterStatement = Params.db.prepareStatement(saveStatement);
			try {
				letterStatement.setLong(1, letterID);
				letterStatement.setString(2, letterText);
				letterStatement.executeUpdate();
			}
			finally {
				letterStatement.close();
			}
			
			// Get the next unique ID for the contact history table
			int ID = getContactHistoryID(contactID);
			
			// Create a note to indicate a letter was sent to the contact
			String notes = "";
			// With a standard letter name the note becomes "<name> letter sent to the contact".
			if (standardLetterName != null && !standardLetterName.equals(""))
				notes = standardLetterName + " letter sent to the contact";
			else
				notes = "Letter sent to the contact";

			// Save the letter as a contact made by the user in contact history
			saveStatement = " insert into tblContactHistory\t" +
							"(ContactID,\t" +
							" ID,\t" +
							" ContactDateTime,\t" +
							" ContactType,\t" +
							" MadeOrReceived,\t" +
							" UserID,\t" +
							" ContactNotes,\t" +
							" LetterID) values (" +
							contactID + "," +
							ID + "," +
							contactDateTime.getDBDateTime() + "," +
							2 + "," +
							1 + "," +
							"'" + Params.userID + "'," +
							"?," +
							letterID + ")";
			PreparedStatement historyStatement = Params.db.prepareStatement(saveStatement);
			try {
				historyStatement.setString(1, notes);
				historyStatement.executeUpdate();
			}
			finally {
				historyStatement.close();
			}
	
			Params.db.commit();
			
			// Refresh the contact history
			contactHistory.find(customerID, 4);
		}
		catch (SQLException ex) {
			try {
				Params.db.rollback();
			}
			catch (SQLException ex2) {
			}
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}
		catch (Exception ex) {
			try {
				Params.db.rollback();
			}
			catch (SQLException ex2) {
			}
			throw ex;
		}
	}
 
  /**
   * Obtains the next contact history ID for a contact
   * @param contactID the contact
   * @return the highest existing ID plus one
   * @throws Exception on a database error
   */
  private int getContactHistoryID(long contactID) throws Exception
  {
    // Returns the contact's highest history ID plus one; with no rows max(ID) is NULL, getInt
    // gives 0, and the result is 1. IDs 1 to 5 give 6.
    int contactHistoryID = 0;
    String query = " select max(ID) from\t" +
                   " tblContactHistory where\t ContactID = " + contactID;
    try
    {
      ResultSet resultSet = Params.db_statement.executeQuery(query);
      if (resultSet.next())
        contactHistoryID = resultSet.getInt(1);
      
      resultSet.close();
    }
    catch(SQLException ex)
    {
      throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
    }
    
    contactHistoryID++;
    return contactHistoryID;
  }
  
  /**
   * Saves details concerning manually entered contact history detail
   * @param modeParam 
   * @param rowParam 
   * @param contactIDParam 
   */
  public void saveDetails(Byte modeParam, Integer rowParam, Long contactIDParam)
  {
    modeParam.byteValue();
    rowParam.intValue();
    long contactID = contactIDParam.longValue();
    
    try
    {
      LightDateTimeField contactDateTime = new LightDateTimeField();
      contactDateTime.setDisplayFormat(Params.dateTimeFormat, 
                                       Params.dateDelimiter,
                                       Params.timeDelimiter,
                                       Params.dateTimeDBFormat);
      contactDateTime.setDateTime(manualContactDetails.getContactDateTime());
      
      int contactType = manualContactDetails.getContactType();
      int madeOrReceived = manualContactDetails.getMadeOrReceived();
      
      String userID = manualContactDetails.getUserID();
      String contactNotes = manualContactDetails.getContactNotes();
      String filename = manualContactDetails.getCorrespondenceFilename();
      long emailID = manualContactDetails.getEmailID();
      long letterID = manualContactDetails.getLetterID();
     
      // Text values are escaped and quoted; a null stays null, and joining it into the SQL writes
      // the literal null, which the database reads as NULL.
      if (userID != null)
        userID = "'" + StringManager.SQLStringFormat(userID.trim()) + "'";
      
      if (contactNotes != null)
        contactNotes = "'" + StringManager.SQLStringFormat(contactNotes.trim()) + "'";
      
      if (filename != null)
        filename = "'" + StringManager.SQLStringFormat(filename.trim()) + "'";
      
      // The next ID is taken in the same transaction as the insert.
      int ID = getContactHistoryID(contactID);
       
      String saveStatement = " insert into tblContactHistory  " +
                             " (ContactID,   " +
                             " ID,   " +
                             " ContactDateTime,   " +
                             " ContactType,   " +
                             " MadeOrReceived,   " + 
                             " UserID,   " +
                             " ContactNotes,   " +
                             " Filename,   " +
                             " EmailID,   " +
                             " LetterID) values (" +
                             contactID + "," +
                             ID + "," +
                             contactDateTime.getDBDateTime() + "," +
                             contactType + "," +
                             madeOrReceived + "," +
                             userID + "," +
                             contactNotes + "," +
                             filename + "," +
                             emailID + "," +
                             letterID + ")"; 
                             
      // Everything is joined into one string and run on db_statement, then committed here.
      Params.db_statement.executeUpdate(saveStatement);
      Params.db.commit();
      
      contactHistory.find(customerID, 4);
    }
    catch(SQLException ex)
    {
      try
      {
        Params.db.rollback();
      }
      catch(SQLException e)
      {}
      JOptionPane.showMessageDialog(parentFrame,
                                    ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode(), 
                                    "Error",
                                    JOptionPane.ERROR_MESSAGE);
    }
    catch(Exception ex)
    {
      try
      {
        Params.db.rollback();
      }
      catch(SQLException e)
      {}
      JOptionPane.showMessageDialog(parentFrame, 
                                    ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
    }
  }
  
  /**
   * Sets taskDetails to null when the dialogue is closed
   * @param taskModeParam
   * @param rowParam 
   */
  public void dialogClosed(Byte taskModeParam, Integer rowParam)
  {
    taskDetails = null;
  }
  
  /**
   * Saves details concerning a new task
   * @param modeParam
   * @param rowParam 
   */
  public void saveDetails(Byte modeParam, Integer rowParam)
  {
    try
    {
      saveTaskDetails();
      Params.db.commit();
      
      if (Params.myTasks != null)
        Params.myTasks.refresh(true);
    }
    catch(Exception ex)
    {
      try
      {
        Params.db.rollback();
      }
      catch(SQLException e)
      {}
      
      JOptionPane.showMessageDialog(parentFrame, 
                                    ex.getMessage(), 
                                    "Error", 
                                    JOptionPane.ERROR_MESSAGE);
    }
  }
  
  /**
   * Saves task details
   * @throws Exception on a database error
   */
  private void saveTaskDetails() throws Exception
  {
    LightDateField taskDate = new LightDateField();
    LightDateTimeField taskTime = new LightDateTimeField();
    LightDateTimeField reminderDateTime = new LightDateTimeField();
    
    taskDate.setDisplayFormat(Params.dateFormat,
                              Params.dateDelimiter,
                              Params.dateDBFormat);
    
    taskTime.setDisplayFormat(Params.dateTimeFormat,
                              Params.dateDelimiter,
                              Params.timeDelimiter,
                              Params.dateTimeDBFormat);
    
    reminderDateTime.setDisplayFormat(Params.dateTimeFormat,
                              Params.dateDelimiter,
                              Params.timeDelimiter,
                              Params.dateTimeDBFormat);
    
    // All values come from the taskDetails dialog opened by addTask, so that field must still be
    // set.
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
    taskDetails.getBrandsDiscussed();
    
    // Text values are escaped and quoted; nulls go into the SQL as the literal null.
    if (userID != null)
      userID = "'" + StringManager.SQLStringFormat(userID.trim()) + "'";
      
    if (taskNotes != null)
      taskNotes = "'" + StringManager.SQLStringFormat(taskNotes.trim()) + "'";
      
    if (postTaskNotes != null)
      postTaskNotes = "'" + StringManager.SQLStringFormat(postTaskNotes.trim()) + "'";
    
    // Booleans are stored as the quoted literals 'T' and 'F'.
    String closed = "'F'";
    if (taskClosed)
      closed = "'T'";
    
    String reminder = "'F'";
    if (rem)
      reminder = "'T'";
    
    String reminderDismissed = "'F'";
    if (dismissed)
      reminderDismissed = "'T'";
    
    // the reminder falls reminderValue minutes before the task time
    reminderDateTime.setDateTime(taskTime.getText());
    reminderDateTime.getDateTime().add(Calendar.MINUTE, reminderValue * -1);
    
    try
    {
      long ID = IDGenerator.getID("tblTask", "ID");
      
      String saveStatement = " insert into tblTask  " +
                             " (ID,   " +
                             " ContactID,   " +
                             " TaskType,   " +
                             " TaskDate,   " +
                             " TaskTime,   " +
                             " TaskDuration,   " + 
                             " UserID,   " +
                             " Reminder,   " +
                             " ReminderValue,   " +
                             " ReminderDateTime,   " +
                             " ReminderDismissed,   " +
                             " Closed,   " +
                             " Notes,   " +
                             " PostTaskNotes) values (" +
                             ID + "," +
                             contactID + "," +
                             taskType + "," +
                             taskDate.getDBDate() + "," +
                             taskTime.getDBDateTime() + "," +
                             taskDuration + "," +
                             userID + "," +
                             reminder + "," +
                             reminderValue + "," +
                             reminderDateTime.getDBDateTime() + "," +
                             reminderDismissed + "," +
                             closed + "," +
                             taskNotes + "," +
                             postTaskNotes + ")"; 
                             
      Params.db_statement.executeUpdate(saveStatement);
      
      // install brands discussed at task meeting
      if (!brandsDiscussedIDs.isEmpty())
      {
       for (int i = 0; i < brandsDiscussedIDs.size(); i++)
       {
          long brandID = brandsDiscussedIDs.elementAt(i).longValue();
          
          saveStatement = " insert into tblTaskBrand  " +
                          " (TaskID,    " +
                          "BrandID) values (" +
                          ID + "," +
                          brandID + ")"; 
                             
          Params.db_statement.executeUpdate(saveStatement);
        }
      }
                             
    
      // insert a record in contact history for the new task
      int contactHistoryID = getContactHistoryID(contactID);
      // The task type name is wrapped in doubled quotes inside a quoted literal, so type "Call" is
      // stored as the text 'Call' task created for the contact.
      String notes = "'''" + TaskDetails.taskTypes[taskType] + "'' task created for the contact'";
      
      saveStatement = " insert into tblContactHistory\t" +
                      "(ContactID,\t " +
                      "ID,\t " +
                      "ContactDateTime,\t " +
                      "ContactType,\t " +
                      "MadeOrReceived,\t " +
                      "UserID,    " +
                      "TaskID,\t " +
                      "ContactNotes) values (" + 
                      contactID + "," +
                      contactHistoryID + "," +
                      taskTime.getDBDateTime() + "," +
                      7 + "," +
                      1 + ",'" +
                      StringManager.SQLStringFormat(Params.userID) + "'," +
                      ID + "," +
                      notes + ")";
      
      Params.db_statement.executeUpdate(saveStatement);
      
      // refresh the contact history
      contactHistory.find(customerID, 4);
    }
    catch(SQLException ex)
    {
      throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
    }
    catch(Exception ex)
    {
      throw ex;
    }
  }
  
  
  /**
   * Calls the owner's public no-argument actionSave by reflection; when that method throws, its
   * own exception is rethrown instead of the reflection wrapper.
   */
  public void actionSave() throws Exception
  {
		try
		{
			Class[] parameterTypes = null;
			Object[] arguments = null;
			
			// Null parameter types and arguments ask for, and call, the no-argument overload.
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
			// The cause is cast to Exception, so the caller sees the message the owner threw.
			throw (Exception) e.getCause ();
		}
	}
  
  /**
   * Calls the owner's previousRecord by reflection, unwrapping the owner's own exception the same
   * way as actionSave.
   */
  private void previousRecord() throws Exception
  {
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
			throw (Exception) e.getCause();
		}
	}

  
  /**
   * Calls the owner's nextRecord by reflection, with the same error handling as actionSave.
   */
  private void nextRecord() throws Exception
  {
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
			throw (Exception) e.getCause ();
		}
	}
  
  /**
	 * Get the access rights of the current user
	 * @throws Exception on a database error
	 */
	private void getAccessRights() throws Exception
	{
		int customerAccountAdminAccess = 0;
    boolean updateParentCustomer = false;
		
		// With security off, or as user SYSTEM, the user gets full level 2 and may change the
		// parent customer.
		if (Params.securityEnabled && !Params.userID.equals("SYSTEM"))
		{
			String query = " select CustomerAccountAdminAccess, " +
                     "       UpdateParentCustomer from " +
                     "  tblAccessRights where " +
										 " UserID = '" + StringManager.SQLStringFormat(Params.userID) + "'";
      
			try
			{
        ResultSet resultSet = Params.db_statement.executeQuery(query);

        // A user with no tblAccessRights row keeps level 0, so the account admin tab is removed.
        if (resultSet.next())
        {
          customerAccountAdminAccess = resultSet.getInt(1);
          String updateParentCustomerStr = resultSet.getString(2);
          
          // Only the exact text "T" grants the parent customer right.
          if (updateParentCustomerStr != null && updateParentCustomerStr.equals("T"))
            updateParentCustomer = true;
        }
				
				resultSet.close();
			}
			catch(SQLException ex)
			{
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}
		}
		else
    {
			customerAccountAdminAccess = 2;
      updateParentCustomer = true;
    }
		
    if (customerAccountAdminAccess == 0)
    {
      // Removes the tab object stored in accountAdminPanel; init runs this on every call.
      customerPane.remove(accountAdminPanel);
    }
    else if (customerAccountAdminAccess == 1)
    {
      accountOnHold.setEnabled(false);
      proForma.setEnabled(false);
      collectOrders.setEnabled(false);
      includeInReports.setEnabled(false);
      dutyStatus.setEnabled(false);
      LCBExciseDutyAccount.setEditable(false);
      LCBCustomsDutyAccount.setEditable(false);
      palletServiceZone.setEnabled(false);
      
      sageAccountNumber.setEditable(false);
      sageDeliveryAddressCode.setEditable(false);
      salesOrderCurrency.setEnabled(false);
      priceList.setEnabled(false);
      parentCustomer.setEnabled(false);
      minSalesOrderCases.setEditable(false);
      soAuthority.setUpdateable(false);
      
      warehouseNumber.setEditable(false);
      exciseNumber.setEditable(false);
    }
    else if (customerAccountAdminAccess == 2)
    {
      accountOnHold.setEnabled(true);
      proForma.setEnabled(true);
      collectOrders.setEnabled(true);
      includeInReports.setEnabled(true);
      dutyStatus.setEnabled(true);
      LCBExciseDutyAccount.setEditable(true);
      LCBCustomsDutyAccount.setEditable(true);
      palletServiceZone.setEnabled(true);
      
      sageAccountNumber.setEditable(true);
      sageDeliveryAddressCode.setEditable(true);
      salesOrderCurrency.setEnabled(true);
      priceList.setEnabled(true);
      // At level 2 the parent customer box still follows the separate UpdateParentCustomer right.
      parentCustomer.setEnabled(updateParentCustomer);
      minSalesOrderCases.setEditable(true);
      soAuthority.setUpdateable(true);
      
      warehouseNumber.setEditable(true);
      exciseNumber.setEditable(true);
    }
  }
  
  /**
   * Sets the rep visit flag on every customer whose head office is this customer
   */
  private void updateNationalAccountRepVisits(String repVisitAllowed) throws Exception
  {
    String query = " select ID from   " +
                   "tblCustomer where  " +
                   "HOCustomerID = " + this.customerID;
    
    try
    {
      // The IDs are read through db_statement2 while updates run on db_statement, because a new
      // statement on a JDBC Statement closes that statement's open result set.
      ResultSet resultSet = Params.db_statement2.executeQuery(query);
      
      while (resultSet.next())
      {
        long customerID = resultSet.getLong(1);
        
        String saveStatement = " update tblCustomer set    " +
                               "RepVisitAllowed = " + repVisitAllowed +
                               " where  ID = " + customerID;
                               
        Params.db_statement.executeUpdate(saveStatement);
      }
      
      resultSet.close();
    }
    catch(SQLException ex)
    {
      throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
    }
  }
  
   /**
    * Check if any mandatory fields have been missed.
    * <BR>Handle the result accordingly
    */
  public void checkMand() throws Exception
  {
    if (customerTradingName.getText().equals(""))
		{
      customerTradingName.requestFocus();
      throw new Exception("Enter a trading name");
    }
    
    // The trading name limit depends on location: 40 characters at location 0 and 50 at location
    // 1, so a 45-character name fails only at location 0.
    if (Params.location == 0)
    {
      if (customerTradingName.getText().length() > 40)
      {
        customerTradingName.requestFocus();
        throw new Exception("A maximum of 40 characters is allowed for the trading name");
      }
    }
    else if (Params.location == 1)
    {
      if (customerTradingName.getText().length() > 50)
      {
        customerTradingName.requestFocus();
        throw new Exception("A maximum of 50 characters is allowed for the trading name");
      }
    }
    
    Address address = this.address.getAddress();
    
    if ((address.getLine1() == null) &&
        (address.getLine2() == null) &&
        (address.getLine3() == null) &&
        (address.getTown() == null) &&
        (address.getCounty() == null) &&
        (address.getPostcode() == null) &&
        (address.getCountry() == null))
    {
    }
    
    // Index 0 is the blank entry, so a parent customer must be chosen before saving.
    if (parentCustomer .getSelectedIndex() == 0)
    {
      parentCustomer.requestFocus();
      throw new Exception("Select a parent customer");
    }
    
    // Delivery notes may be empty; otherwise 121 characters or more are refused.
    if (!deliveryNotes.getText().equals(""))
    {
      if (deliveryNotes.getText().length() > 120)
      {
        deliveryNotes.requestFocus();
        throw new Exception("A maximum of 120 characters is allowed for the delivery notes");
      }
    }
  }
	
  
  /**
	 * Empty the form's contents and enable/disable the form's components where needed
	 */
	public void init()
	{
    address.init();
    
    otherAddresses.init();
    contacts.init();
    contactHistory.init();
    
    customerGroups.init();
    brandsStocked.init();
    marketingInvoices.init();
    posOrders.init();
    soAuthority.init();
      
    try
    {
      // Delete buttons follow the global delete setting; a failure here is shown but the lookups
      // still load.
      boolean deleteEnabled = Params.deleteRecordsEnabled();
      deleteAddressButton.setEnabled(deleteEnabled);
      deleteContactButton.setEnabled(deleteEnabled);
      
      getAccessRights();
    }
    catch(Exception ex)
    {
      JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
    }
		
		try
    {
      // The loaders run in order and stop at the first failure, so later lists can stay empty
      // after a database error.
      getAddressTypes();
      getCustomerChannels();
      getUsers();
      
      getHeadOfficeCustomers();
      
      getRTMCustomers();
      getPalletServiceZones();
			// Currencies load before price lists because getPriceLists reads the current currency
			// choice to build its filter.
			getCurrencies();
      getPriceLists();
      
      getParentCustomers();
    }
		catch(Exception ex)
		{
      JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}
		
    clear();
    
    customerTradingName.requestFocus();
  }

	//PUBLIC METHODS

    public void clear(){

         // With customerID 0 the existence check in save finds no row, so save inserts.
         customerID = 0;
         previous.setEnabled(false);
         next.setEnabled(false);
         customerTradingName.setText("");
         customerLegalName.setText("");
         accountNumber.setText("");
         // Index 0 is the blank first entry in each lookup combo.
         customerType.setSelectedIndex(0);
         customerStatus.setSelectedIndex(0);
         customerChannel.setSelectedIndex(0);
         nationalAccount.setSelected(false);
         repVisitAllowed.setSelected(false);
         porterage.setSelected(false);
         chepAccount.setSelected(false);
         archived.setSelected(false);
         salesRep.setSelectedIndex(0);
         headOfficeCustomer.setSelectedIndex(0);
         primaryRTMCustomer.setSelectedIndex(0);
         secondaryRTMCustomer.setSelectedIndex(0);
         addressType.setSelectedIndex(0);
         addressID = 0;
         address.clear();
         phoneNumber.setText("");
         faxNumber.setText("");
         emailAddress.setText("");
         accountOnHold.setSelected(false);
         proForma.setSelected(false);
         collectOrders.setSelected(false);
         includeInReports.setSelected(false);
         dutyStatus.setSelectedIndex(0);
         LCBExciseDutyAccount.setText("");
         LCBCustomsDutyAccount.setText("");
         palletServiceZone.setSelectedIndex(0);
         sageAccountNumber.setText("");
         sageDeliveryAddressCode.setText("");
         salesOrderCurrency.setSelectedIndex(0);
         priceList.setSelectedIndex(0);
         parentCustomer.setSelectedIndex(0);
         // Any error from the number field on "" is ignored.
         try{minSalesOrderCases.setNumber("");}catch(Exception x){}
         warehouseNumber.setText("");
         exciseNumber.setText("");
         WOWGRNumber.setText("");
         HMRCWOWGRApproved.setSelected(false);
         HMRCSEEDApproved.setSelected(false);
         AWRSNumber.setText("");
         deliveryNotes.setText("");
         notes.setText("");
         otherAddresses.clear();
         contacts.clear();
         contactHistory.clear();
         customerGroups.clear();
         brandsStocked.clear();
         marketingInvoices.clear();
         posOrders.clear();
         soAuthority.clear();
         // After clearing, modified compares the form against empty defaults instead of a stored
         // row.
         foundCustomer = false;
         customerTradingName.requestFocus();
    }
	//---------------------------------------------------------------------------------

    public void find(long customerID, boolean enablePrevious, boolean enableNext)
    throws Exception{

         this.clear();
         this.customerID = customerID;
         previous.setEnabled(enablePrevious);
         next.setEnabled(enableNext);
         find();
    }
	//---------------------------------------------------------------------------------

    public void find()
    throws Exception{

         // finding stops the currency item listener reloading price lists while the stored
         // currency and price list are being set.
         finding=true;
         foundCustomer=false;
         String query=" select TradingName,        "+
                                  "LegalName,\t "+
                                  "CustomerTypeID,\t "+
                                  "CustomerStatusID,\t "+
                                  "CustomerChannelID,\t "+
                                  "NationalAccount,\t "+
                                  "RepVisitAllowed,\t "+
                                  "Porterage,\t "+
                                  "ChepAccount,\t "+
                                  "Archived,\t "+
                                  "SalesRep,\t "+
                                  "HOCustomerID,\t "+
                                  "PrimaryRTMCustomerID,\t "+
                                  "SecondaryRTMCustomerID,\t "+
                                  "AddressTypeID,\t "+
                                  "AddressID,\t "+
                                  "Telephone,\t "+
                                  "Fax,\t "+
                                  "EmailAddress,\t "+
                                  "AccountOnHold,\t "+
                                  "ProForma,\t "+
                                  "CollectOrders,\t "+
                                  "IncludeInReports,\t "+
                                  "DutyStatusID,\t "+
                                  "LCBExciseDutyAccount,\t "+
                                  "LCBCustomsDutyAccount,\t "+
                                  "PalletServiceZone,\t "+
                                  "SageAccountNumber,\t "+
                                  "SageDeliveryAddressCode,\t "+
                                  "SalesOrderCurrencyID,\t "+
                                  "PriceListID,\t "+
                                  "ParentCustomerID,\t "+
                                  "MinSalesOrderCases,\t "+
                                  "WarehouseNumber,\t "+
                                  "ExciseNumber,\t "+
                                  "WOWGRNumber,\t "+
                                  "HMRCWOWGRApproved,\t "+
                                  "HMRCSEEDApproved,\t "+
                                  "AWRSNumber,\t "+
                                  "DeliveryNotes,\t "+
                                  "Notes from\t "+
                                  "tblCustomer where\t "+
                                  "ID = "+customerID;


         try{

             // The column indexes below follow the select list above; adding a column means
             // updating every later index.
             ResultSet resultSet = Params.db_statement.executeQuery(query);
             if(resultSet.next()){

                 customerTradingName.setText(resultSet.getString(1));
                 customerLegalName.setText(resultSet.getString(2));
                 int customerTypeID = resultSet.getInt(3);
                 int customerStatusID = resultSet.getInt(4);
                 int customerChannelID = resultSet.getInt(5);
                 String nationalAccount = resultSet.getString(6);
                 String repVisitAllowed = resultSet.getString(7);
                 String porterage = resultSet.getString(8);
                 String chepAccount = resultSet.getString(9);
                 String archived = resultSet.getString(10);
                 String salesRep = resultSet.getString(11);
                 int headOfficeCustomerID = resultSet.getInt(12);
                 int primaryRTMCustomerID = resultSet.getInt(13);
                 int secondaryRTMCustomerID = resultSet.getInt(14);
                 int addressTypeID = resultSet.getInt(15);
                 addressID = resultSet.getLong(16);
                 phoneNumber.setText(resultSet.getString(17));
                 faxNumber.setText(resultSet.getString(18));
                 emailAddress.setText(resultSet.getString(19));
                 String accountOnHold = resultSet.getString(20);
                 String proForma = resultSet.getString(21);
                 String collectOrders = resultSet.getString(22);
                 String includeInReports = resultSet.getString(23);
                 int dutyStatusID = resultSet.getInt(24);
                 LCBExciseDutyAccount.setText(resultSet.getString(25));
                 LCBCustomsDutyAccount.setText(resultSet.getString(26));
                 String palletServiceZone = resultSet.getString(27);
                 if(palletServiceZone!=null)palletServiceZone = palletServiceZone.trim();
                 sageAccountNumber.setText(resultSet.getString(28));
                 sageDeliveryAddressCode.setText(resultSet.getString(29));
                 int salesOrderCurrencyID = resultSet.getInt(30);
                 int priceListID = resultSet.getInt(31);
                 int parentCustomerID = resultSet.getInt(32);
                 // getInt returns 0 for a NULL MinSalesOrderCases, so the field shows 0.
                 minSalesOrderCases.setNumber(resultSet.getInt(33));
                 warehouseNumber.setText(resultSet.getString(34));
                 exciseNumber.setText(resultSet.getString(35));
                 WOWGRNumber.setText(resultSet.getString(36));
                 String HMRCWOWGRApproved = resultSet.getString(37);
                 String HMRCSEEDApproved = resultSet.getString(38);
                 AWRSNumber.setText(resultSet.getString(39));
                 deliveryNotes.setText(resultSet.getString(40));
                 notes.setText(resultSet.getString(41));

                 // Stored texts may carry padding, so each non-empty value is trimmed after
                 // loading.
                 if(!customerTradingName.getText().equals(""))customerTradingName.setText(customerTradingName.getText().trim());
                 if(!customerLegalName.getText().equals(""))customerLegalName.setText(customerLegalName.getText().trim());
                 if(salesRep!=null)salesRep = salesRep.trim();
                 if(!phoneNumber.getText().equals(""))phoneNumber.setText(phoneNumber.getText().trim());
                 if(!faxNumber.getText().equals(""))faxNumber.setText(faxNumber.getText().trim());
                 if(!emailAddress.getText().equals(""))emailAddress.setText(emailAddress.getText().trim());
                 if(!LCBExciseDutyAccount.getText().equals(""))LCBExciseDutyAccount.setText(LCBExciseDutyAccount.getText().trim());
                 if(!LCBCustomsDutyAccount.getText().equals(""))LCBCustomsDutyAccount.setText(LCBCustomsDutyAccount.getText().trim());
                 if(!sageAccountNumber.getText().equals(""))sageAccountNumber.setText(sageAccountNumber.getText().trim());
                 if(!sageDeliveryAddressCode.getText().equals(""))sageDeliveryAddressCode.setText(sageDeliveryAddressCode.getText().trim());
                 if(!warehouseNumber.getText().equals(""))warehouseNumber.setText(warehouseNumber.getText().trim());
                 if(!exciseNumber.getText().equals(""))exciseNumber.setText(exciseNumber.getText().trim());
                 if(!WOWGRNumber.getText().equals(""))WOWGRNumber.setText(WOWGRNumber.getText().trim());
                 if(!AWRSNumber.getText().equals(""))AWRSNumber.setText(AWRSNumber.getText().trim());
                 if(!deliveryNotes.getText().equals(""))deliveryNotes.setText(deliveryNotes.getText().trim());
                 if(!notes.getText().equals(""))notes.setText(notes.getText().trim());

                 // Type, status and duty status are restored by index, since their IDs are the
                 // list positions.
                 customerType.setSelectedIndex(customerTypeID);
                 customerStatus.setSelectedIndex(customerStatusID);
                 // Other lookups go from stored ID to display name through the vectors; an ID
                 // missing from the list gives null or "".
                 customerChannel.setSelectedItem(getCustomerChannelName(customerChannelID));
                 this.salesRep.setSelectedItem(getUserName(salesRep));
                 // Setting the head office fires its listeners, which run
                 // setNationalAccountManager and may change the national account box before the
                 // flags below are read.
                 headOfficeCustomer.setSelectedItem(getHeadOfficeCustomerName(headOfficeCustomerID));
                 primaryRTMCustomer.setSelectedItem(getRTMCustomerName(primaryRTMCustomerID));
                 secondaryRTMCustomer.setSelectedItem(getRTMCustomerName(secondaryRTMCustomerID));
                 addressType.setSelectedItem(getAddressTypeName(addressTypeID));
                 dutyStatus.setSelectedIndex(dutyStatusID);
                 this.palletServiceZone.setSelectedItem(palletServiceZone);
                 salesOrderCurrency.setSelectedItem(getCurrencyCode(salesOrderCurrencyID));
                 priceList.setSelectedItem(getPriceListCode(priceListID));
                 parentCustomer.setSelectedItem(getParentCustomerName(parentCustomerID));
                 // The caret is moved to the start so the long head office and RTM names show from
                 // their beginning.
                 headOfficeCustomer.getAutoTextFieldEditor().setCaretPosition(0);
                 primaryRTMCustomer.getAutoTextFieldEditor().setCaretPosition(0);
                 secondaryRTMCustomer.getAutoTextFieldEditor().setCaretPosition(0);

                 // Flags only set ticks; clear has already set every box to false, so an 'F' or
                 // NULL leaves it unticked.
                 if(nationalAccount!=null){
                      if(nationalAccount.equals("T"))this.nationalAccount.setSelected(true);
                 }
                 if(repVisitAllowed!=null){
                      if(repVisitAllowed.equals("T"))this.repVisitAllowed.setSelected(true);
                 }
                 if(porterage!=null){
                      if(porterage.equals("T"))this.porterage.setSelected(true);
                 }
                 if(chepAccount!=null){
                      if(chepAccount.equals("T"))this.chepAccount.setSelected(true);
                 }
                 if(archived!=null){
                      if(archived.equals("T"))this.archived.setSelected(true);
                 }
                 if(accountOnHold!=null){
                      if(accountOnHold.equals("T"))this.accountOnHold.setSelected(true);
                 }
                 if(proForma!=null){
                      if(proForma.equals("T"))this.proForma.setSelected(true);
                 }
                 if(collectOrders!=null){
                      if(collectOrders.equals("T"))this.collectOrders.setSelected(true);
                 }
                 if(includeInReports!=null){
                      if(includeInReports.equals("T"))this.includeInReports.setSelected(true);
                 }
                 if(HMRCWOWGRApproved!=null){
                      if(HMRCWOWGRApproved.equals("T"))this.HMRCWOWGRApproved.setSelected(true);
                 }
                 if(HMRCSEEDApproved!=null){
                      if(HMRCSEEDApproved.equals("T"))this.HMRCSEEDApproved.setSelected(true);
                 }
                 foundCustomer=true;
             }

             resultSet.close();
         }
         catch(SQLException x){throw new Exception(x.getMessage()+" ["+x.getSQLState()+"] Database error code:"+x.getErrorCode());
         }

         // When no row exists the form stays cleared, foundCustomer stays false and no child panel
         // is loaded.
         if(foundCustomer){

             // The account number is the ID padded with zeros to eight digits: 1234 shows as
             // "00001234".
             accountNumber.setText(StringManager.padStringLeft(""+customerID,8,'0'));
             try{

                     // The brand stocked type is worked out from the type and national account
                     // values set above, before brandsStocked loads.
                     int type = getBrandStockedType();
                     brandsStocked.setType(type);
                     address.find(addressID);
                     otherAddresses.find(customerID);
                     contacts.find(customerID);
                     // History is loaded with parent type 4 in this file.
                     contactHistory.find(customerID, 4);
                     customerGroups.find(customerID);
                     brandsStocked.find(customerID);
                     marketingInvoices.find(customerID);
                     posOrders.find(customerID);
                     soAuthority.find(customerID);
                 }
                 catch(Exception x){
                     throw x;
                 }
             }
             finding=false;
             customerTradingName.requestFocus();
	 }

         //---------------------------------------------------------------------------------

	 public void add(){
	}
    
    /**
     *  Method to save a customer record in the database
     * 
     *  @return     Saved customer ID
     */
    public long save() throws Exception
    {
        boolean insert = true;
        
        try
        {
            this.checkMand();
        }
        catch(Exception me)
        {
            throw me;
        }
        
        // Run test to see if this is insert or update
        //----------------------------------------------------------
        String select = "select 0 from tblCustomer where ID = "+customerID;

        try
        {
            ResultSet resultSet = Params.db_statement.executeQuery(select);
            if(resultSet.next())
            {
                insert = false;  // A record is found, this THEN is an update
            }            
            resultSet.close();
        }
        catch(SQLException ex)
        {
            throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ ex.getErrorCode());
        }
        
        // Text values start as null and stay null when the field is empty, so setText binds SQL
        // NULL rather than "".
        String customerTradingName = null;  
        String customerLegalName = null;        
        // Flags default to the quoted literal 'F' and become 'T' when ticked; they go straight
        // into the SQL text.
        String nationalAccount = "'F'";
        String repVisitAllowed = "'F'";
        String porterage = "'F'";
        String chepAccount = "'F'";
        String archived = "'F'";
        String salesRep = null;        
        long   addressID = 0;
        String phoneNumber = null;
        String faxNumber = null;
        String emailAddress = null;
        String accountOnHold = "'F'";
        String proForma = "'F'";
        String collectOrders = "'F'";
        String includeInReports = "'F'";
        String LCBExciseDutyAccount = null;
        String LCBCustomsDutyAccount = null;
        String palletServiceZone = null;
        String sageAccountNumber = null;
        String sageDeliveryAddressCode = null;
        String warehouseNumber = null;
        String exciseNumber = null;
        String WOWGRNumber = null;
        String HMRCWOWGRApproved = "'F'";
        String HMRCSEEDApproved = "'F'";
        String AWRSNumber = null;
        String deliveryNotes = null;
        String notes = null;
        
        if(!this.customerTradingName.getText().equals(""))
        {
            customerTradingName = this.customerTradingName.getText();
        }
        
        if(!this.customerLegalName.getText().equals(""))
        {
            customerLegalName = this.customerLegalName.getText();
        }

        if(!this.phoneNumber.getText().equals(""))
        {
            phoneNumber = this.phoneNumber.getText();
        }
        
        if(!this.faxNumber.getText().equals(""))
        {
            faxNumber = this.faxNumber.getText();
        }
        
        if(!this.emailAddress.getText().equals(""))
        {
            emailAddress = this.emailAddress.getText();
        }        

        if(!this.LCBExciseDutyAccount.getText().equals(""))
        {
            LCBExciseDutyAccount = this.LCBExciseDutyAccount.getText();
        }        
        
        if(!this.LCBCustomsDutyAccount.getText().equals(""))
        {
            LCBCustomsDutyAccount = this.LCBCustomsDutyAccount.getText();
        }        
        
        if(!this.sageAccountNumber.getText().equals(""))
        {
            sageAccountNumber = this.sageAccountNumber.getText();
        }        
        
        if(!this.sageDeliveryAddressCode.getText().equals(""))
        {
            sageDeliveryAddressCode = this.sageDeliveryAddressCode.getText();
        }        
        
        if(!this.warehouseNumber.getText().equals(""))
        {
            warehouseNumber = this.warehouseNumber.getText();
        }        
        
        if(!this.exciseNumber.getText().equals(""))
        {
            exciseNumber = this.exciseNumber.getText();
        }        
        
        if(!this.WOWGRNumber.getText().equals(""))
        {
            WOWGRNumber = this.WOWGRNumber.getText();
        }        
        
        if(!this.AWRSNumber.getText().equals(""))
        {
            AWRSNumber = this.AWRSNumber.getText();
        }        
        
        if(!this.deliveryNotes.getText().equals(""))
        {
            deliveryNotes = this.deliveryNotes.getText();
        }
        
        if(!this.notes.getText().equals(""))
        {
            notes = this.notes.getText();
        }
        
        if(this.nationalAccount.isSelected())
        {
            nationalAccount = "'T'";
        }        
        
        if(this.repVisitAllowed.isSelected())
        {
            repVisitAllowed = "'T'";
        }
        
        if(this.porterage.isSelected())
        {
            porterage = "'T'";
        }
        
        if(this.chepAccount.isSelected())
        {
            chepAccount = "'T'";
        }
        
        if(this.archived.isSelected())
        {
            archived = "'T'";
        }
        
        if(this.accountOnHold.isSelected())
        {
            accountOnHold = "'T'";
        }
        
        if(this.proForma.isSelected())
        {
            proForma = "'T'";
        }
        
        if(this.collectOrders.isSelected())
        {
            collectOrders = "'T'";
        }
        
        if(this.includeInReports.isSelected())
        {
            includeInReports = "'T'";
        }
        
        if(this.HMRCWOWGRApproved.isSelected())
        {
            HMRCWOWGRApproved = "'T'";
        }        
        
        if(this.HMRCSEEDApproved.isSelected())
        {
            HMRCSEEDApproved = "'T'";
        }        
        
        // Index 0 is the blank user, which leaves SalesRep null.
        if(this.salesRep.getSelectedIndex() > 0)
        {
            salesRep = this.getUserID((String)this.salesRep.getSelectedItem());
        }
        
        if(this.palletServiceZone.getSelectedIndex() > 0)
        {
            palletServiceZone = (String)this.palletServiceZone.getSelectedItem();
        }

        
        String saveStatement = "";
        
        // Save address
        try
        {
            // The address is saved first so its ID can go into the customer row.
            this.addressID = address.save();
        }
        catch(Exception ex)
        {
            throw ex;
        }
        
        // Perform save/insert
        //--------------------
        if(insert)
        {
            try
            {
                // A new customer takes its key from IDGenerator before the insert is built.
                customerID = IDGenerator.getID("tblCustomer","ID");
            }
            catch(Exception ex)
            {
                throw ex;
            }
            
            // CreatedDate is set to today only on insert; updates never change it.
            LightDateField createdDate = new LightDateField();
            createdDate.setDisplayFormat(Params.dateFormat,Params.dateDelimiter,Params.dateDBFormat);
            createdDate.setDate(Params.getCurrentDate());
            
            // The 17 question marks in the insert and in the update appear in the same field
            // order, so one set of setText calls below serves both statements.
            saveStatement =  " insert into tblCustomer"+
                "\t(ID,"+
                "	 TradingName,"+
                "    LegalName,"+
                "	 CustomerTypeID,"+
                "	 CustomerStatusID,"+
                "	 CustomerChannelID,"+
                "	 NationalAccount,"+
                "	 RepVisitAllowed,"+
                "	 Porterage,"+
                "	 ChepAccount,"+
                "	 Archived,"+
                "	 SalesRep,"+
                "	 HOCustomerID,"+
                "	 PrimaryRTMCustomerID,"+
                "	 SecondaryRTMCustomerID,"+
                "	 AddressTypeID,"+
                "	 AddressID,"+
                "	 Telephone,"+
                "	 Fax,"+
                "	 EmailAddress,"+
                "	 AccountOnHold,"+
                "	 ProForma,"+
                "	 CollectOrders,"+
                "	 IncludeInReports,"+
                "	 DutyStatusID,"+
                "	 LCBExciseDutyAccount,"+
                "	 LCBCustomsDutyAccount,"+
                "	 PalletServiceZone,"+
                "	 SageAccountNumber,"+
                "	 SageDeliveryAddressCode,"+
                "	 SalesOrderCurrencyID,"+
                "	 PriceListID,"+
                "	 ParentCustomerID,"+
                "    MinSalesOrderCases,"+
                "    WarehouseNumber,"+
                "    ExciseNumber,"+
                "    WOWGRNumber,"+
                "    HMRCWOWGRApproved,"+
                "    HMRCSEEDApproved,"+
                "    AWRSNumber,"+
                "    CreatedDate,"+                
                "	 DeliveryNotes,"+
                "	 Notes)"+
                " values ("+customerID+","+
                 "?,"+
                 "?,"+
                 this.customerType.getSelectedIndex()+","+
                 this.customerStatus.getSelectedIndex()+","+
                 this.getCustomerChannelID((String)this.customerChannel.getSelectedItem())+","+
                 nationalAccount+","+
                 repVisitAllowed+","+
                 porterage+","+
                 chepAccount+","+                
                 archived+","+
                 "?,"+
                 getHeadOfficeCustomerID((String)this.headOfficeCustomer.getSelectedItem())+","+
                 getRTMCustomerID((String)this.primaryRTMCustomer.getSelectedItem())+","+
                 getRTMCustomerID((String)this.secondaryRTMCustomer.getSelectedItem())+","+
                 getAddressTypeID((String)this.addressType.getSelectedItem())+","+
                 this.addressID+","+
                 "?,"+
                 "?,"+
                 "?,"+
                 accountOnHold+","+
                 proForma+","+
                 collectOrders+","+
                 includeInReports+","+
                 this.dutyStatus.getSelectedIndex()+","+
                 "?,"+
                 "?,"+
                 "?,"+
                 "?,"+
                 "?,"+
                 this.getCurrencyID((String)this.salesOrderCurrency.getSelectedItem())+","+
                 this.getPriceListID((String)this.priceList.getSelectedItem())+","+
                 this.getParentCustomerID((String)this.parentCustomer.getSelectedItem())+","+
                 this.minSalesOrderCases.getNumber()+","+
                 "?,"+
                 "?,"+
                 "?,"+
                 HMRCWOWGRApproved+","+
                 HMRCSEEDApproved+","+
                 "?,"+
                 createdDate.getDBDate()+","+
                 "?,"+
                 "?)";
            
         }
        else  // Update 
        {
            // The update rewrites every column except CreatedDate, including AddressID from the
            // address just saved.
            saveStatement =  " update tblCustomer set"+
                "    TradingName = ?,"+
                "        LegalName = ?,"+
                "	     CustomerTypeID = "+this.customerType.getSelectedIndex()+","+
                "	     CustomerStatusID = "+this.customerStatus.getSelectedIndex()+","+
                "	     CustomerChannelID = "+this.getCustomerChannelID((String)this.customerChannel.getSelectedItem())+","+
                "	     NationalAccount = "+nationalAccount+","+
                "	     RepVisitAllowed = "+repVisitAllowed+","+
                "	     Porterage = "+porterage+","+
                "	     ChepAccount = "+chepAccount+","+
                "	     Archived = "+archived+","+
                "	     SalesRep = ?,"+
                "	     HOCustomerID = "+getHeadOfficeCustomerID((String)this.headOfficeCustomer.getSelectedItem())+","+
                "	     PrimaryRTMCustomerID = "+getRTMCustomerID((String)this.primaryRTMCustomer.getSelectedItem())+","+
                "	     SecondaryRTMCustomerID = "+getRTMCustomerID((String)this.secondaryRTMCustomer.getSelectedItem())+","+
                "	     AddressTypeID = "+getAddressTypeID((String)this.addressType.getSelectedItem())+","+
                "	     AddressID = "+this.addressID+","+
                "	     Telephone = ?,"+
                "	     Fax = ?,"+
                "	     EmailAddress = ?,"+
                "	     AccountOnHold = "+accountOnHold+","+
                "	     ProForma = "+proForma+","+
                "	     CollectOrders = "+collectOrders+","+
                "	     IncludeInReports = "+includeInReports+","+
                "	     DutyStatusID = "+this.dutyStatus.getSelectedIndex()+","+
                "	     LCBExciseDutyAccount = ?,"+
                "	     LCBCustomsDutyAccount = ?,"+
                "	     PalletServiceZone = ?,"+
                "	     SageAccountNumber = ?,"+
                "	     SageDeliveryAddressCode = ?,"+
                "	     SalesOrderCurrencyID = "+this.getCurrencyID((String)this.salesOrderCurrency.getSelectedItem())+","+
                "	     PriceListID = "+this.getPriceListID((String)this.priceList.getSelectedItem())+","+
                "	     ParentCustomerID = "+this.getParentCustomerID((String)this.parentCustomer.getSelectedItem())+","+
                "        MinSalesOrderCases = "+this.minSalesOrderCases.getNumber()+","+
                "        WarehouseNumber = ?,"+
                "        ExciseNumber = ?,"+
                "        WOWGRNumber = ?,"+
                "        HMRCWOWGRApproved = "+HMRCWOWGRApproved+","+
                "        HMRCSEEDApproved = "+HMRCSEEDApproved+","+
                "        AWRSNumber = ?,"+
                "	     DeliveryNotes = ?,"+
                "	     Notes = ?"+
                " where  ID = "+customerID;
        }
        
    // Issue the SQL statement
    //--------------------
    try
       {
           PreparedStatement saveQuery = Params.db.prepareStatement(saveStatement);
           try
           {
               // Placeholder order: names, sales rep, phone, fax, email, duty accounts, pallet
               // zone, Sage codes, warehouse, excise, WOWGR, AWRS, delivery notes, notes.
               setText(saveQuery, 1, customerTradingName);
               setText(saveQuery, 2, customerLegalName);
               setText(saveQuery, 3, salesRep);
               setText(saveQuery, 4, phoneNumber);
               setText(saveQuery, 5, faxNumber);
               setText(saveQuery, 6, emailAddress);
               setText(saveQuery, 7, LCBExciseDutyAccount);
               setText(saveQuery, 8, LCBCustomsDutyAccount);
               setText(saveQuery, 9, palletServiceZone);
               setText(saveQuery, 10, sageAccountNumber);
               setText(saveQuery, 11, sageDeliveryAddressCode);
               setText(saveQuery, 12, warehouseNumber);
               setText(saveQuery, 13, exciseNumber);
               setText(saveQuery, 14, WOWGRNumber);
               setText(saveQuery, 15, AWRSNumber);
               setText(saveQuery, 16, deliveryNotes);
               setText(saveQuery, 17, notes);
               saveQuery.executeUpdate();
           }
           finally
           {
               saveQuery.close();
           }
           
           // Child panels get the final customerID, which is the new one on insert, and run inside
           // the same transaction as the customer row.
           otherAddresses.save(customerID);
  
           contacts.save(customerID);
           
           contactHistory.save(customerID,4);
           
           customerGroups.save(customerID);                   
           
           brandsStocked.save(customerID);
           
           marketingInvoices.save(customerID);
           
           posOrders.save(customerID);
           
           soAuthority.save(customerID);
           
           // A type-4 customer with national account ticked passes its rep visit flag on to all
           // its branch customers.
           if(this.customerType.getSelectedIndex() == 4 && this.nationalAccount.isSelected())
           {
               this.updateNationalAccountRepVisits(repVisitAllowed);
           }
        
           // Everything since the address save is committed in this one call.
           Params.db.commit();
       }
       catch(SQLException ex)
       {
           try
            {
                Params.db.rollback();
            }
            catch(SQLException exc)
            {}
            
           throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ ex.getErrorCode());
       }
       catch(Exception ex)
       {
            try
            {
                Params.db.rollback();
            }
            catch(SQLException exc)
            {}
            
           throw(ex);
       }
       // After a successful save the form counts as matching a stored row, so modified now reads
       // the row back.
       this.foundCustomer = true;
       return customerID;
     }

    /**
     * Binds a string parameter, or SQL NULL of type VARCHAR when the value is null.
     */
    private static void setText(PreparedStatement statement, int index, String value) throws SQLException
    {
        if(value == null)
        {
            statement.setNull(index, Types.VARCHAR);
        }
        else
        {
            statement.setString(index, value);
        }
    }


  /**
   * Reports whether the form differs from the stored row, or from an empty form when no row was
   * loaded, field by field and then through each child panel's modified.
   */
  public boolean modified() {
    boolean modifiedFlag = false;
    String customerTradingName = "";
    String customerLegalName = "";
    int customerTypeID = 0;
    int customerStatusID = 0;
    int customerChannelID = 0;
    boolean nationalAccount = false;
    boolean repVisitAllowed = false;
    boolean porterage = false;
    boolean chepAccount = false;
    boolean archived = false;
    String salesRep = "";
    int headOfficeCustomerID = 0;
    int primaryRTMCustomerID = 0;
    int secondaryRTMCustomerID = 0;
    int addressTypeID = 0;
    String phoneNumber = "";
    String faxNumber = "";
    String emailAddress = "";
    boolean accountOnHold = false;
    boolean proForma = false;
    boolean collectOrders = false;
    boolean includeInReports = false;
    int dutyStatusID = 0;
    String LCBExciseDutyAccount = "";
    String LCBCustomsDutyAccount = "";
    String palletServiceZone = "";
    String sageAccountNumber = "";
    String sageDeliveryAddressCode = "";
    int salesOrderCurrencyID = 0;
    int priceListID = 0;
    int parentCustomerID = 0;
    int minSalesOrderCases = 0;
    String warehouseNumber = "";
    String exciseNumber = "";
    String WOWGRNumber = "";
    boolean HMRCWOWGRApproved = false;
    boolean HMRCSEEDApproved = false;
    String AWRSNumber = "";
    String deliveryNotes = "";
    String notes = "";

    // Only a loaded or saved record is read back; for a new form the defaults above are the
    // baseline.
    if (foundCustomer) {
      // This select has no AddressID column, so from Telephone onward its indexes run one lower
      // than in find.
      String query = " select TradingName, "
        + "       LegalName, "
        + "	     CustomerTypeID, "
        + "	     CustomerStatusID, "
        + "	     CustomerChannelID, "
        + "	     NationalAccount, "
        + "	     RepVisitAllowed, "
        + "	     Porterage, "
        + "	     ChepAccount, "
        + "	     Archived, "
        + "	     SalesRep, "
        + "       HOCustomerID, "
        + "       PrimaryRTMCustomerID, "
        + "       SecondaryRTMCustomerID, "
        + "	     AddressTypeID, "
        + "	     Telephone, "
        + "	     Fax, "
        + "	     EmailAddress, "
        + "       AccountOnHold, "
        + "       ProForma, "
        + "       CollectOrders, "
        + "       IncludeInReports, "
        + "       DutyStatusID, "
        + "       LCBExciseDutyAccount, "
        + "       LCBCustomsDutyAccount, "
        + "       PalletServiceZone, "
        + "       SageAccountNumber, "
        + "       SageDeliveryAddressCode, "
        + "       SalesOrderCurrencyID, "
        + "       PriceListID, "
        + "       ParentCustomerID, "
        + "       MinSalesOrderCases, "
        + "       WarehouseNumber, "
        + "       ExciseNumber, "
        + "       WOWGRNumber, "
        + "       HMRCWOWGRApproved, "
        + "       HMRCSEEDApproved, "
        + "       AWRSNumber, "
        + "	     DeliveryNotes, "
        + "	     Notes "
        + "from   tblCustomer "
        + "where  ID = " + customerID;
      try {
        ResultSet resultSet = Params.db_statement.executeQuery(query);

        if (resultSet.next()) {
          customerTradingName = resultSet.getString(1);
          customerLegalName = resultSet.getString(2);
          customerTypeID = resultSet.getInt(3);
          customerStatusID = resultSet.getInt(4);
          customerChannelID = resultSet.getInt(5);
          String nationalAccountStr = resultSet.getString(6);
          String repVisitAllowedStr = resultSet.getString(7);
          String porterageStr = resultSet.getString(8);
          String chepAccountStr = resultSet.getString(9);
          String archivedStr = resultSet.getString(10);
          salesRep = resultSet.getString(11);
          headOfficeCustomerID = resultSet.getInt(12);
          primaryRTMCustomerID = resultSet.getInt(13);
          secondaryRTMCustomerID = resultSet.getInt(14);
          addressTypeID = resultSet.getInt(15);
          phoneNumber = resultSet.getString(16);
          faxNumber = resultSet.getString(17);
          emailAddress = resultSet.getString(18);
          String accountOnHoldStr = resultSet.getString(19);
          String proFormaStr = resultSet.getString(20);
          String collectOrdersStr = resultSet.getString(21);
          String includeInReportsStr = resultSet.getString(22);
          dutyStatusID = resultSet.getInt(23);
          LCBExciseDutyAccount = resultSet.getString(24);
          LCBCustomsDutyAccount = resultSet.getString(25);
          palletServiceZone = resultSet.getString(26);
          sageAccountNumber = resultSet.getString(27);
          sageDeliveryAddressCode = resultSet.getString(28);
          salesOrderCurrencyID = resultSet.getInt(29);
          priceListID = resultSet.getInt(30);
          parentCustomerID = resultSet.getInt(31);
          minSalesOrderCases = resultSet.getInt(32);
          warehouseNumber = resultSet.getString(33);
          exciseNumber = resultSet.getString(34);
          WOWGRNumber = resultSet.getString(35);
          String HMRCWOWGRApprovedStr = resultSet.getString(36);
          String HMRCSEEDApprovedStr = resultSet.getString(37);
          AWRSNumber = resultSet.getString(38);
          deliveryNotes = resultSet.getString(39);
          notes = resultSet.getString(40);

          // Nulls become "" and texts are trimmed so they compare with the trimmed field text.
          if (customerTradingName != null)
            customerTradingName = customerTradingName.trim();
          else
            customerTradingName = "";
          
          if (customerLegalName != null)
            customerLegalName = customerLegalName.trim();
          else
            customerLegalName = "";
          
          if (salesRep != null)
            salesRep = salesRep.trim();
          else
            salesRep = "";
          
          if (phoneNumber != null)
            phoneNumber = phoneNumber.trim();
          else
            phoneNumber = "";
          
          if (faxNumber != null)
            faxNumber = faxNumber.trim();
          else
            faxNumber = "";
          
          if (emailAddress != null)
            emailAddress = emailAddress.trim();
          else
            emailAddress = "";
          
          if (LCBExciseDutyAccount != null)
            LCBExciseDutyAccount = LCBExciseDutyAccount.trim();
          else
            LCBExciseDutyAccount = "";

          if (LCBCustomsDutyAccount != null)
            LCBCustomsDutyAccount = LCBCustomsDutyAccount.trim();
          else
            LCBCustomsDutyAccount = "";

          if (palletServiceZone != null)
            palletServiceZone = palletServiceZone.trim();
          else
            palletServiceZone = "";
          
          if (sageAccountNumber != null)
            sageAccountNumber = sageAccountNumber.trim();
          else
            sageAccountNumber = "";
          
          if (sageDeliveryAddressCode != null)
            sageDeliveryAddressCode = sageDeliveryAddressCode.trim();
          else
            sageDeliveryAddressCode = "";
          
          if (warehouseNumber != null)
            warehouseNumber = warehouseNumber.trim();
          else
            warehouseNumber = "";
          
          if (exciseNumber != null)
            exciseNumber = exciseNumber.trim();
          else
            exciseNumber = "";
  
          if (WOWGRNumber != null)
            WOWGRNumber = WOWGRNumber.trim();
          else
            WOWGRNumber = "";

          if (AWRSNumber != null)
            AWRSNumber = AWRSNumber.trim();
          else
            AWRSNumber = "";

          if (deliveryNotes != null)
            deliveryNotes = deliveryNotes.trim();
          else
            deliveryNotes = "";
          
          if (notes != null)
            notes = notes.trim();
          else
            notes = "";
          
          if (nationalAccountStr != null && nationalAccountStr.equals("T"))
            nationalAccount = true;
          
          if (repVisitAllowedStr != null && repVisitAllowedStr.equals("T"))
            repVisitAllowed = true;
          
          if (porterageStr != null && porterageStr.equals("T"))
            porterage = true;
          
          if (chepAccountStr != null && chepAccountStr.equals("T"))
            chepAccount = true;
          
          if (archivedStr != null && archivedStr.equals("T"))
            archived = true;
          
          if (accountOnHoldStr != null && accountOnHoldStr.equals("T"))
            accountOnHold = true;
          
          if (proFormaStr != null && proFormaStr.equals("T"))
            proForma = true;
          
          if (collectOrdersStr != null && collectOrdersStr.equals("T"))
            collectOrders = true;
          
          if (includeInReportsStr != null && includeInReportsStr.equals("T"))
            includeInReports = true;
         
          if (HMRCWOWGRApprovedStr != null && HMRCWOWGRApprovedStr.equals("T"))
            HMRCWOWGRApproved = true;
         
          if (HMRCSEEDApprovedStr != null && HMRCSEEDApprovedStr.equals("T"))
            HMRCSEEDApproved = true;
         
        }
        resultSet.close();
      }
      catch (Exception ex) {
        // Any read error returns false, so the caller treats the record as unchanged and does not
        // prompt to save.
        return false;
      }
    }
    
    String palletServZone = "";
    // A blank pallet zone selection compares as "", matching a NULL stored zone.
    if (this.palletServiceZone.getSelectedIndex() > 0)
      palletServZone = (String)this.palletServiceZone.getSelectedItem();

    if (!customerTradingName.equals(this.customerTradingName.getText().trim()))
      modifiedFlag = true;
    
    if (!customerLegalName.equals(this.customerLegalName.getText().trim()))
      modifiedFlag = true;
    
    if (customerTypeID != this.customerType.getSelectedIndex())
      modifiedFlag = true;

    if (customerStatusID != this.customerStatus.getSelectedIndex())
      modifiedFlag = true;
 
    // Lookup combos compare stored IDs with the ID mapped from the chosen name, so a renamed entry
    // still matches while its ID is the same.
    if (customerChannelID != getCustomerChannelID((String)this.customerChannel.getSelectedItem())) 
      modifiedFlag = true;
    
    if (nationalAccount != this.nationalAccount.isSelected())
      modifiedFlag = true;
    
    if (repVisitAllowed != this.repVisitAllowed.isSelected())
      modifiedFlag = true;
    
    if (porterage != this.porterage.isSelected())
      modifiedFlag = true;
    
    if (chepAccount != this.chepAccount.isSelected())
      modifiedFlag = true;
    
    if (archived != this.archived.isSelected())
      modifiedFlag = true;

    // Sales rep is compared as UserID: the stored ID against the ID mapped from the chosen display
    // name.
    if (!salesRep.equals(getUserID((String)this.salesRep.getSelectedItem())))
      modifiedFlag = true;
    
    if (headOfficeCustomerID != getHeadOfficeCustomerID((String)this.headOfficeCustomer.getSelectedItem())) 
      modifiedFlag = true;
    
    if (primaryRTMCustomerID != getRTMCustomerID((String)this.primaryRTMCustomer.getSelectedItem())) 
      modifiedFlag = true;
    
    if (secondaryRTMCustomerID != getRTMCustomerID((String)this.secondaryRTMCustomer.getSelectedItem())) 
      modifiedFlag = true;
    
    if (addressTypeID != getAddressTypeID((String)this.addressType.getSelectedItem()))
      modifiedFlag = true;
    
    if (!phoneNumber.equals(this.phoneNumber.getText().trim()))
      modifiedFlag = true;
    
    if (!faxNumber.equals(this.faxNumber.getText().trim()))
      modifiedFlag = true;
    
    if (!emailAddress.equals(this.emailAddress.getText().trim()))
      modifiedFlag = true;
    
    if (accountOnHold != this.accountOnHold.isSelected())
      modifiedFlag = true;
    
    if (proForma != this.proForma.isSelected())
      modifiedFlag = true;
    
    if (collectOrders != this.collectOrders.isSelected())
      modifiedFlag = true;
    
    if (includeInReports != this.includeInReports.isSelected())
      modifiedFlag = true;

    if (dutyStatusID != this.dutyStatus.getSelectedIndex())
      modifiedFlag = true;

    if (!LCBExciseDutyAccount.equals(this.LCBExciseDutyAccount.getText().trim()))
      modifiedFlag = true;
            
    if (!LCBCustomsDutyAccount.equals(this.LCBCustomsDutyAccount.getText().trim()))
      modifiedFlag = true;
            
    if (!palletServiceZone.equals(palletServZone))
      modifiedFlag = true;
    
    if (!sageAccountNumber.equals(this.sageAccountNumber.getText().trim()))
      modifiedFlag = true;
    
    if (!sageDeliveryAddressCode.equals(this.sageDeliveryAddressCode.getText().trim()))
      modifiedFlag = true;
    
    if (salesOrderCurrencyID != getCurrencyID((String)this.salesOrderCurrency.getSelectedItem()))
      modifiedFlag = true;
        
    if (priceListID != getPriceListID((String)this.priceList.getSelectedItem()))
      modifiedFlag = true;
    
    if (parentCustomerID != getParentCustomerID((String)this.parentCustomer.getSelectedItem()))
      modifiedFlag = true;
    
    // getInt turned a NULL into 0 above, so an empty stored value matches a field reading 0.
    if (minSalesOrderCases != this.minSalesOrderCases.getNumber())
      modifiedFlag = true;
    
    if (!warehouseNumber.equals(this.warehouseNumber.getText()))
      modifiedFlag = true;
    
    if (!exciseNumber.equals(this.exciseNumber.getText()))
      modifiedFlag = true;

    if (!WOWGRNumber.equals(this.WOWGRNumber.getText()))
      modifiedFlag = true;
            
    if (HMRCWOWGRApproved != this.HMRCWOWGRApproved.isSelected())
      modifiedFlag = true;
    
    if (HMRCSEEDApproved != this.HMRCSEEDApproved.isSelected())
      modifiedFlag = true;
    
    if (!AWRSNumber.equals(this.AWRSNumber.getText()))
      modifiedFlag = true;

    if (!deliveryNotes.equals(this.deliveryNotes.getText().trim()))
      modifiedFlag = true;

    if (!notes.equals(this.notes.getText().trim()))
      modifiedFlag = true;

    // A change in the main address or any child panel also counts as a modification.
    if (address.modified())
      modifiedFlag = true;

    if (otherAddresses.modified())
      modifiedFlag = true;

    if (contacts.modified())
      modifiedFlag = true;

    if (contactHistory.modified())
      modifiedFlag = true;

    if (customerGroups.modified())
      modifiedFlag = true;

    if (brandsStocked.modified())
      modifiedFlag = true;

    if (marketingInvoices.modified())
      modifiedFlag = true;

    if (posOrders.modified())
      modifiedFlag = true;

    if (soAuthority.modified())
      modifiedFlag = true;

    return modifiedFlag;
  }

  /**
   * Registers the listener on each control and child panel instead of the panel itself;
   * super.addKeyListener is not called, so this panel receives no events from it.
   */
  @Override
  // Registers the listener on every editable control and sub-panel
  public void addKeyListener(KeyListener l) {
    customerTradingName.addKeyListener(l);
    customerLegalName.addKeyListener(l);
    customerType.addKeyListener(l);
    customerStatus.addKeyListener(l);
    customerChannel.addKeyListener(l);
    nationalAccount.addKeyListener(l);
    repVisitAllowed.addKeyListener(l);
    porterage.addKeyListener(l);
    chepAccount.addKeyListener(l);
    archived.addKeyListener(l);
    salesRep.addKeyListener(l);
    headOfficeCustomer.addKeyListener(l);
    primaryRTMCustomer.addKeyListener(l);
    secondaryRTMCustomer.addKeyListener(l);
    addressType.addKeyListener(l);
    phoneNumber.addKeyListener(l);
    faxNumber.addKeyListener(l);
    emailAddress.addKeyListener(l);
    accountOnHold.addKeyListener(l);
    proForma.addKeyListener(l);
    collectOrders.addKeyListener(l);
    includeInReports.addKeyListener(l);
    dutyStatus.addKeyListener(l);
    LCBExciseDutyAccount.addKeyListener(l);
    LCBCustomsDutyAccount.addKeyListener(l);
    palletServiceZone.addKeyListener(l);
    sageAccountNumber.addKeyListener(l);
    sageDeliveryAddressCode.addKeyListener(l);
    salesOrderCurrency.addKeyListener(l);
    priceList.addKeyListener(l);
    parentCustomer.addKeyListener(l);
    minSalesOrderCases.addKeyListener(l);
    warehouseNumber.addKeyListener(l);
    exciseNumber.addKeyListener(l);
    WOWGRNumber.addKeyListener(l);
    HMRCWOWGRApproved.addKeyListener(l);
    HMRCSEEDApproved.addKeyListener(l);
    AWRSNumber.addKeyListener(l);
    deliveryNotes.addKeyListener(l);
    notes.addKeyListener(l);
    address.addKeyListener(l);
    otherAddresses.addKeyListener(l);
    contacts.addKeyListener(l);
    contactHistory.addKeyListener(l);
    customerGroups.addKeyListener(l);
    brandsStocked.addKeyListener(l);
    marketingInvoices.addKeyListener(l);
    posOrders.addKeyListener(l);
    soAuthority.addKeyListener(l);
  }

	// Deletes the customer with its addresses, contacts and related records in one transaction.
	public static void deleteCustomer(long customerID)
	    throws Exception
	{
	    Vector<Long> addressIDs = new Vector<Long>();  
	    Vector<Long> contactIDs = new Vector<Long>();  
//--------------- Search for CustomerID -------------------------------
	    String query = "";
	    String delete = "";
	    String customerTradingName = "";
        try {
            query =
            " select TradingName," +
            "        AddressID " +
            "from   tblCustomer " +
            "where  ID = " + customerID;
            ResultSet resultSet = Params.db_statement.executeQuery(query);
            long addressID;
            // The main address ID is collected only when the customer row exists; a missing row
            // leaves the name "" and no main address.
            if (resultSet.next()) {
                customerTradingName = resultSet.getString(1);
                addressID = resultSet.getLong(2);
                if (customerTradingName != null) customerTradingName = customerTradingName.trim();
                addressIDs.addElement(new Long(addressID));
            }
            resultSet.close();
            // Now check if the customer has been assigned to one or more sales order
            boolean assigned = false;
            query = " select 0 from   tblSalesOrder where  CustomerID = " + customerID;
            try {
                resultSet = Params.db_statement.executeQuery(query);
                if (resultSet.next()) {
                    assigned = true;
                }
                resultSet.close();
            } catch (SQLException ex) {
                throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] " +
                    "Database error code:" + ex.getErrorCode());
            }	            
            // The check runs before any delete, so a referenced customer is left untouched.
            if (assigned) 
                throw new Exception("Customer '" + customerTradingName + "' has been assigned to one or more sales order");

            query =
            " select AddressID " +
            "from   tblCustomerAddress " +
            "where  CustomerID = " + customerID;
            resultSet = Params.db_statement.executeQuery(query);
            while (resultSet.next()) {
                addressID = resultSet.getLong(1);
                addressIDs.addElement(new Long(addressID));
            }
            resultSet.close();
            query =
            " select ContactID " +
            "from   tblCustomerContact " +
            "where  CustomerID = " + customerID;
            resultSet = Params.db_statement.executeQuery(query);
            while (resultSet.next()) {
                long contactID = resultSet.getLong(1);
                contactIDs.addElement(new Long(contactID));
            }
            resultSet.close();
	//------------------------- Delete addresses -------------------------
        for (int i = 0; i < addressIDs.size(); i++) {
            addressID = addressIDs.elementAt(i).longValue();
            delete =
            " delete from tblAddress " +
            "where  ID = " + addressID;
            Params.db_statement.executeUpdate(delete);
            delete =
            " delete from tblCustomerAddress " +
            "where  CustomerID = " + customerID + " and " +
            "   AddressID = " + addressID;
            Params.db_statement.executeUpdate(delete);
        }
	//-------------------- Delete Contacts ------------------------------
        for (int i = 0; i < contactIDs.size(); i++) {
            long contactID = contactIDs.elementAt(i).longValue();
            // Each contact is removed through CustomerContacts.deleteContact before its link row
            // is deleted.
            CustomerContacts.deleteContact(contactID);
            delete =
            " delete from tblCustomerContact " +
            "where  CustomerID = " + customerID + " and " +
            "   ContactID = " + contactID;
            Params.db_statement.executeUpdate(delete);
        }
//-------------------- Delete group assigned to the customer --------
        delete =
        " delete from tblCustomerGroups " +
        "where  CustomerID = " + customerID;
        Params.db_statement.executeUpdate(delete);
	//-------------------- Delete records from tblCustomerBrandStocked -----------------
        delete =
        " delete from tblCustomerBrandStocked " +
        "where  CustomerID = " + customerID;
        Params.db_statement.executeUpdate(delete);
        //-------------------- Delete records from tblCustomerSOAuthority -----------------
        delete =
        " delete from tblCustomerSOAuthority " +
        "where  CustomerID = " + customerID;
        Params.db_statement.executeUpdate(delete);
	//-------------------- Delete records from tblMarketingInvoice -----------------
            delete =
            " delete from tblMarketingInvoice " +
            "where  CustomerID = " + customerID;
            Params.db_statement.executeUpdate(delete);
        //-------------------- Delete records from tblCustomerAccrual -------------
            delete =
            " delete from tblCustomerAccrual " +
            "where  CustomerID = " + customerID;
            Params.db_statement.executeUpdate(delete);
        //-------------------- Delete from tblNationalAccount ---------------------
            delete =
            " delete from tblNationalAccount " +
            "where  HOCustomerID = " + customerID;
            // A national account headed by this customer is deleted as well.
            Params.db_statement.executeUpdate(delete);
        //-------------------- Delete from tblCustomer ----------------------------
            delete =
            " delete from tblCustomer " +
            "where  ID = " + customerID;
            // The customer row goes last, after every row that refers to it.
            Params.db_statement.executeUpdate(delete);
            Params.db.commit();
        } catch (SQLException ex) {
            try { Params.db.rollback(); } 
                catch (SQLException ex1) {}
            throw  new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] " +
                "Database error code:" + ex.getErrorCode());
        } catch (Exception ex) {
            try { Params.db.rollback(); } 
                catch (SQLException ex1) {}
            throw  ex;
        }
	}

	/**
	 * Returns focus to this panel when a child dialog closes.
	 */
	public void dialogClosed() {
		requestFocus();
	}

	/**
	 * Returns the raw field text, untrimmed and possibly empty.
	 */
	public String getCustomerName() {
		return customerTradingName.getText();
	}
	
	public Address getAddress() {
		return address.getAddress();
	}

	public String getPhoneNumber() {
		return phoneNumber.getText();
	}

	public String getFaxNumber() {
		return faxNumber.getText();
	}

	public String getEmailAddress() {
		return emailAddress.getText();
	}
	
	/**
	 * Returns the selected type index, which is the stored type ID.
	 */
	public Integer getCustomerType() {
		return new Integer(customerType.getSelectedIndex());
	}

    public String getCustomerTypeName() {
        return (String)customerType.getSelectedItem();
    }

	// Maps the selected customer type and national account flag to a brand stocked type code.
	public Integer getBrandStockedType() 
	    throws Exception
	{
	    int type = 0;
	    if (customerType.getSelectedIndex() == 1 ||
	        customerType.getSelectedIndex() == 2) {
	        type = 5; 
	    } else if (customerType.getSelectedIndex() == 4) {
	        if (nationalAccount.isSelected()) type = 1; 
	        else type = 2; 
	    } else if (customerType.getSelectedIndex() == 3 ||
	               customerType.getSelectedIndex() == 5) {
	        if (nationalAccount.isSelected()) type = 3; 
	        else type = 4; 
	    } 
        return new Integer(type);
	}
	
}
