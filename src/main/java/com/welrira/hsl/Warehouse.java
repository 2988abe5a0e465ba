/*
 * Shows and edits one warehouse row in a Swing panel, with child panels for the main address,
 * other addresses, contacts, contact history, RH&D and weekly storage. find() reads the row and,
 * only if it exists, loads every child by the same warehouse ID. save() saves the main address,
 * inserts or updates the row, saves each child and commits once, rolling back on failure.
 * modified() compares the screen with a fresh read plus each child's own check, and the navigation
 * buttons use it before calling the parent's methods by reflection. Contact actions save through
 * the parent first and log what was sent in contact history.
 */
package com.welrira.hsl;

import com.moyosoft.connector.ms.outlook.Outlook;
import com.moyosoft.connector.ms.outlook.contact.OutlookContact;
import com.moyosoft.connector.ms.outlook.folder.FolderType;
import com.moyosoft.connector.ms.outlook.folder.OutlookFolder;
import com.moyosoft.connector.ms.outlook.item.ItemType;
import com.welrira.textfields.AmountField;
import com.welrira.textfields.AutoCompleteComboBox;
import com.welrira.textfields.FormattedTextField;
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
import java.awt.event.KeyListener;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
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

/**
 * A class to enter and edit warehouse details.
 * 
 */

class Warehouse extends JPanel
{
    /**
     * The parent.
     */
	
	private Object parent;

    /**
     * The parent frame.
     */
	
	private JFrame parentFrame;

    /**
     * <code>true</code> to show navigation buttons to move between warehouse
     * records, otherwise <code>false</code>.
     */
	
	private boolean showNavigation;

    /**
     * The warehouse ID.
     */
	
	private long warehouseID;

    /**
     * The previous warehouse button.
     */
	
	private JButton previous = new JButton(Images.upIcon);

    /**
     * The next warehouse button.
     */
	
	private JButton next = new JButton(Images.downIcon);

    /**
     * The name of the warehouse.
     */
	
	private TextField warehouseName = new TextField(50);

    /**
     * The address type.
     */
	
	private AutoCompleteComboBox addressType = new AutoCompleteComboBox(new Vector());

    /**
     * The address ID.
     */
	
	private long addressID;

    /**
     * The warehouse address panel.
     */
	
	private AddressDetails address;

    /**
     * The telephone number.
     */
	
	private TextField phoneNumber = new TextField(15);

    /**
     * The fax number.
     */
	
	private TextField faxNumber = new TextField(15);

    /**
     * The email address.
     */
	
	private TextField emailAddress = new TextField(25);

    /**
     * The send email button.
     */
	
	private JButton sendEmail = new JButton(Images.emailIcon);

    /**
     * The warehouse number.
     */
	
	private TextField warehouseNumber = new TextField(15);

    /**
     * The excise number.
     */
	
	private TextField exciseNumber = new TextField(15);

    /**
     * The VAT number.
     */
	
	private TextField vatNumber = new TextField(15);

    /**
     * True to indicate direct delivery, otherwise false.
     */
	
	private JCheckBox directDelivery = new JCheckBox("", false);

    /**
     * True to indicate pallet services are avaialble at the warehouse,
     * otherwise false.
     */
	
	private JCheckBox palletServiceAvailable = new JCheckBox("", false);

    /**
     * True if orders are transmitted to the warehouse, otherwise false.
     */
	
	private JCheckBox transmitOrdersToEDI = new JCheckBox("", false);

    /**
     * True to export to Sage, otherwise false.
     */
	
	private JCheckBox exportToSage = new JCheckBox("", false);

    /**
     * The sales order number code.
     */
	
	private FormattedTextField salesOrderNumberCode = new FormattedTextField(3);

    /**
     * The warehouse transfer order number code.
     */
	
	private FormattedTextField transferOrderNumberCode = new FormattedTextField(3);

    /**
     * The duty status
     */
	
	private AutoCompleteComboBox dutyStatus;

    /**
     * The EDI excise duty account.
     */
	
	private TextField LCBExciseDutyAccount = new TextField(6);

    /**
     * The EDI customs duty account.
     */
	
	private TextField LCBCustomsDutyAccount = new TextField(6);

    /**
     * The maximum total case volume for which the half rate of rent and
     * handling is charged.
     */
	
	private AmountField halfRateVolume = new AmountField(4);

    /**
     * The "Email To" for purchase orders.
     */
	
	private TextField emailPurchaseOrderTo = new TextField(60);

    /**
     * The "Email CC" for purchase orders.
     */
	
	private TextField emailPurchaseOrderCC = new TextField(60);

    /**
     * The email attachment directory for purchase orders.
     */
	
	private TextField emailedPurchaseOrderDirectory = new TextField(60);

    /**
     * The email attachment directory chooser button.
     */
	
	private JButton chooseEmailedPurchaseOrderDirectory = new JButton(Images.moreIcon);

    /**
     * The "Email To" for sales orders.
     */
	
	private TextField emailSalesOrderTo = new TextField(60);

    /**
     * The "Email CC" for sales orders.
     */
	
	private TextField emailSalesOrderCC = new TextField(60);

    /**
     * The email attachment directory for sales orders.
     */
	
	private TextField emailedSalesOrderDirectory = new TextField(60);

    /**
     * The email attachment directory chooser button.
     */
	
	private JButton chooseEmailedSalesOrderDirectory = new JButton(Images.moreIcon);

    /**
     * The warehouse notes.
     */
	
	private TextArea notes = new TextArea(5,5);

    /**
     * The other warehouse addresses panel.
     */
	
	private WarehouseAddresses otherAddresses;

    /**
     * The warehouse contacts panel.
     */
	
	private WarehouseContacts contacts;

    /**
     * The contact history panel.
     */
	
	private ContactHistory contactHistory;

    /**
     * The warehouse RHD panel.
     */
	
	private WarehouseRHD rhd;

    /**
     * The warehouse weekly storage panel.
     */
	
	private WarehouseWeeklyStorage weeklyStorage;

    /**
     * The manual contact details dailog
     */
	
	private ContactHistoryDetails manualContactDetails;

    /**
     * The "Add task" dialog.
     */
	
	private TaskDetails taskDetails;

    /**
     * True if a warehouse is found and loaded, otherwise false.
     */
	
	private boolean foundWarehouse = false;

    /**
     * The delete address button.
     */
	
	private JButton deleteAddressButton = new JButton(Images.deleteIcon);

    /**
     * The delete contact button.
     */
	
	private JButton deleteContactButton = new JButton(Images.deleteIcon);

    /**
     * The address type IDs.
     */
	
	private Vector<Integer> addressTypeIDs = new Vector<Integer>();

    /**
     * The address type names.
     */
	
	private Vector<String> addressTypeNames = new Vector<String>();

    /**
     * Constructs the Warehouse.
     * 
     * @param parent The parent.
     * @param parentFrame The parent frame.
     * @param showNavigation <code>true</code> to show navigation buttons to
     * move between warehouse records, otherwise <code>false</code>.
     */
	
	Warehouse(Object parent,
            JFrame parentFrame,
            boolean showNavigation)
    {
        // Save the parent, parent frame and navigation option
        this.parent = parent;
        // The parent is kept only as an Object. actionSave, previousRecord and nextRecord later
        // look up public no-argument methods of those names on its runtime class, so any parent
        // passed here must declare them, or those calls throw NoSuchMethodException.
        this.parentFrame = parentFrame;
        // Read once, by setupPanel. When false, the previous and next buttons are never added to
        // the layout, although clear() and find(long,boolean,boolean) still enable or disable
        // them.
        this.showNavigation = showNavigation;
        
        // Setup the duty status combo box
        if (Params.location==0)
       		dutyStatus = new AutoCompleteComboBox(Arrays.asList(Params.dutyStatus_UK));
        else if (Params.location==1)
   			dutyStatus = new AutoCompleteComboBox(Arrays.asList(Params.dutyStatus_IRE));
        
        // Create the other address, contact, contact history, RHD and
        // weekly storage panels
        address = new AddressDetails(this,this.parentFrame,19);
        // Every child panel, like the address panel above, gets this object as its owner. All of
        // them must exist before setupPanel runs, because it places them in tabs, and init, clear,
        // find, save and modified call them without null checks. The duty status combo chosen
        // above (UK list for Params.location 0, Irish list for 1) must also be assigned by now,
        // because setupWarehouseTransferPanel configures it during setupPanel.
        otherAddresses = new WarehouseAddresses(this,this.parentFrame);
        contacts = new WarehouseContacts(this,this.parentFrame);
        // contactHistory is the panel reloaded with find(warehouseID,3) after each email, letter,
        // task or manual contact this class writes, so the History tab shows those entries
        // straight away.
        contactHistory = new ContactHistory(this,this.parentFrame);
        rhd = new WarehouseRHD(this,this.parentFrame);
        // The weekly storage panel is shown as the Rent tab inside the RH&D / rent group. Like the
        // other children, it is loaded, saved and checked for changes by warehouse ID.
        weeklyStorage = new WarehouseWeeklyStorage(this,this.parentFrame);
        
        // Set up the panel
        setupPanel();
    }

    /**
     * Set up the "Warehouse" panel.
     */
	
	private void setupPanel()
    {
        // Both navigation buttons are fixed at 22 by 22 pixels so the icon buttons stay square
        // beside the name field. clear() leaves them disabled until find(long,boolean,boolean)
        // enables them according to its arguments.
        previous.setPreferredSize(new Dimension(22,22));
        previous.setMaximumSize(new Dimension(22,22));
        previous.setToolTipText("Previous record");
        
        // The move is guarded by modified(). An unchanged record moves straight away with no
        // prompt, while a changed one asks whether to save first.
        previous.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent ae)
            {
                try
                {
                    // Check whether the record has been modified
                    if (modified())
                    {
    	                // Only YES saves before moving. NO still moves to the previous record;
    	                // CANCEL stays.
    	                int option = JOptionPane.showConfirmDialog(parentFrame,
    	                                                           "Do you want to save the changes made",
    	                                                           "Save Changes",
    	                                                           JOptionPane.YES_NO_CANCEL_OPTION,
    	                                                           JOptionPane.QUESTION_MESSAGE);
    	                
    	                // actionSave goes through the parent by reflection, so the save that runs
    	                // is whatever the parent's actionSave does, not this panel's save()
    	                // directly.
    	                if (option==JOptionPane.YES_OPTION)
    	                    actionSave();
    	                else if (option==JOptionPane.CANCEL_OPTION || option==JOptionPane.CLOSED_OPTION)
    	                    return;
    	            }
                    
                    // This call follows actionSave in the same try block, so a save that throws
                    // raises the error dialog below and the record does not move.
                    previousRecord();
                }
                catch (Exception ex)
                {
                    // Any exception ends here as an error dialog showing only its message. This
                    // covers the save, the reflective lookup, or the parent's own previousRecord
                    // failing.
                    JOptionPane.showMessageDialog(parentFrame,
                                                  ex.getMessage(),
                                                  "Error",
                                                  JOptionPane.ERROR_MESSAGE);
                }
            }
        });
        
        // Same size and tooltip setup as the previous button, so both arrows line up in the
        // right-aligned navigation panel.
        next.setPreferredSize(new Dimension(22,22));
        next.setMaximumSize(new Dimension(22,22));
        next.setToolTipText("Next record");
        
        // Mirrors the previous-record listener step for step. The only difference is that the
        // final call is nextRecord.
        next.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent ae)
            {
                try
                {
                    // Check whether the record has been modified
                    if (modified())
                    {
    	                // Only YES saves before moving. NO still moves to the next record;
    	                // CANCEL stays.
    	                int option = JOptionPane.showConfirmDialog(parentFrame,
    	                                                           "Do you want to save the changes made",
    	                                                           "Save Changes",
    	                                                           JOptionPane.YES_NO_CANCEL_OPTION,
    	                                                           JOptionPane.QUESTION_MESSAGE);
    	                
    	                if (option==JOptionPane.YES_OPTION)
    	                    actionSave();
    	                else if (option==JOptionPane.CANCEL_OPTION || option==JOptionPane.CLOSED_OPTION)
    	                    return;
    	            }
                    
                    // As with the previous button, a save that throws stops the move before
                    // nextRecord is reached, and the message is shown instead.
                    nextRecord();
                }
                catch (Exception ex)
                {
                    JOptionPane.showMessageDialog(parentFrame,
                                                  ex.getMessage(),
                                                  "Error",
                                                  JOptionPane.ERROR_MESSAGE);
                }
            }
        });
        
        // Set line wrap on the text notes
        notes.setWrapStyleWord(true);
        // Line wrap with word wrap lets long notes flow inside the scroll pane on the Notes tab
        // instead of scrolling sideways, breaking lines between words.
        notes.setLineWrap(true);
        
        // Setup the navigation panel
        JPanel navigationPanel = new JPanel();
        
        // A right-aligned flow with a 5-pixel gap keeps the two arrows together at the end of the
        // row. The 10-pixel left border separates them from the 50-column name field.
        navigationPanel.setLayout(new FlowLayout(FlowLayout.RIGHT,5,0));
        navigationPanel.add(previous);
        navigationPanel.add(next);
        navigationPanel.setBorder(new EmptyBorder(0,10,0,0));
        
        // Setup the first row panel
        JPanel row0Panel = new JPanel();
        
        // The caption row uses a zero-gap left flow, so the 'Name:' label starts exactly at the
        // panel's 5-pixel side border set just below.
        row0Panel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
        
        row0Panel.add(new JLabel("Name:"));
        row0Panel.setBorder(new EmptyBorder(0,5,0,5));
        
        // Setup the second row panel
        JPanel row1Panel = new JPanel();
        
        // The name field and, optionally, the navigation arrows share this row. The 5-pixel
        // horizontal gap spaces them apart.
        row1Panel.setLayout(new FlowLayout(FlowLayout.LEFT,5,0));
        row1Panel.add(warehouseName);
        
        // The arrows are added only when the constructor was told to show navigation. Otherwise
        // the row holds just the name field, but the buttons still exist and are enabled or
        // disabled as usual.
        if (showNavigation) row1Panel.add(navigationPanel);
        
        // Add the title to a panel
        Box titleBox1 = Box.createVerticalBox();
        
        // Label row, 2-pixel strut, name row, then a 5-pixel strut. The vertical box stacks the
        // caption just above the field and leaves a small space before the tabs.
        titleBox1.add(row0Panel);
        titleBox1.add(Box.createVerticalStrut(2));
        titleBox1.add(row1Panel);
        titleBox1.add(Box.createVerticalStrut(5));
        
        // Add the title panel to a panel
        JPanel titlePanel = new JPanel();
        
        // Wrapping the box in a left flow panel keeps the title block at its preferred width on
        // the left instead of stretching across the panel.
        titlePanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
        titlePanel.add(titleBox1);
        
        // Setup the details panel
        JPanel detailsPanel = new JPanel();
        
        // The title block goes in NORTH, so it stays at its natural height above the tabbed pane
        // that topPanel adds in CENTER.
        detailsPanel.setLayout(new BorderLayout());
        detailsPanel.add(titlePanel,BorderLayout.NORTH);
        
        // Setup the notes panel and add the details panel
        JPanel notesPanel = new JPanel();
        
        // The notes area fills the whole Notes tab through CENTER. The 5-pixel empty border keeps
        // the scroll pane off the tab edges.
        notesPanel.setLayout(new BorderLayout(0,0));
        notesPanel.add(new JScrollPane(notes),BorderLayout.CENTER);
        notesPanel.setBorder(new EmptyBorder(5,5,5,5));
        
        // Create the tabbed panel for the details panel, other addresses panel
        // and the notes panel
        JTabbedPane warehousePane = new JTabbedPane();

        // Tabs appear in this fixed order: Details, Main Address, Other Addresses, Order Emails,
        // Notes. Each setup method builds a new container but reuses the shared field components.
        // A Swing component can have only one parent, so each setup method is called only once,
        // from here.
        warehousePane.add("Details",setupWarehouseDetailsPanel());
        warehousePane.add("Main Address",setupDetailsPanel());
        warehousePane.add("Other Addresses",setupOtherAddressesPanel());
        warehousePane.add("Order Emails",setupEmailOrderPanel());
        warehousePane.add("Notes",notesPanel);
        
        // Create the top panel for the names and tabs and add the title
        // panel and tabs
        JPanel topPanel = new JPanel();
        
        // topPanel stacks the title block over the tabs. Its BorderLayout gives the tabs all the
        // height left after the title.
        topPanel.setLayout(new BorderLayout());
        topPanel.add(detailsPanel,BorderLayout.NORTH);
        topPanel.add(warehousePane,BorderLayout.CENTER);
        
        // Setup the panel
        setLayout(new BorderLayout(0,10));
        // The contacts panel goes in SOUTH of this panel, outside the tabbed pane. The contacts
        // and their history therefore stay visible whichever warehouse tab is selected. The
        // 10-pixel vertical gap of the outer layout separates the two areas.
        add(topPanel,BorderLayout.CENTER);
        add(setupContactsPanel(),BorderLayout.SOUTH);
        setBorder(new EmptyBorder(5,5,5,5));
    }

    /**
     * Set up the warehouse details panel.
     * 
     * @return The warehouse details panel.
     */
	
	private JPanel setupWarehouseDetailsPanel()
    {
        // Setup the warehouse number panels
        JPanel warehouseNumberPanel = new JPanel();
        
        // Each text field sits in its own left-aligned FlowLayout panel. It then keeps its
        // preferred column width instead of being stretched to fill its GridLayout cell.
        warehouseNumberPanel.setLayout(new FlowLayout(FlowLayout.LEFT,4,0));
        warehouseNumberPanel.add(warehouseNumber);
        
        // Setup the excise number panel
        JPanel exciseNumberPanel = new JPanel();
        
        // Same wrapper as the warehouse number, with a 4-pixel horizontal gap that indents the
        // text fields slightly from the label column.
        exciseNumberPanel.setLayout(new FlowLayout(FlowLayout.LEFT,4,0));
        exciseNumberPanel.add(exciseNumber);
        
        // Setup the vat number panel
        JPanel vatNumberPanel = new JPanel();
        
        vatNumberPanel.setLayout(new FlowLayout(FlowLayout.LEFT,4,0));
        vatNumberPanel.add(vatNumber);
        
        // Setup the direct delivery panel
        JPanel directDeliveryPanel = new JPanel();
        
        // Checkbox rows use a zero gap rather than the 4 pixels of the text rows. The checkboxes
        // carry no text of their own and rely on the labels in labelsPanel.
        directDeliveryPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
        directDeliveryPanel.add(directDelivery);
        
        // Setup the pallet service available panel
        JPanel palletServiceAvailablePanel = new JPanel();
        
        palletServiceAvailablePanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
        palletServiceAvailablePanel.add(palletServiceAvailable);
        
        // Setup the transmit orders to EDI panel
        JPanel transmitOrdersToEDIPanel = new JPanel();
        
        transmitOrdersToEDIPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
        transmitOrdersToEDIPanel.add(transmitOrdersToEDI);
        
        // Setup the export to Sage panel
        JPanel exportToSagePanel = new JPanel();
        
        exportToSagePanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
        exportToSagePanel.add(exportToSage);
        
        // Setup the sales order number panel
        JPanel salesOrderNumberCodePanel = new JPanel();
        
        // The sales order number code is a 3-column formatted field. init() sets its format style,
        // clear() empties it, and save() stores it quoted, or as NULL when empty.
        salesOrderNumberCodePanel.setLayout(new FlowLayout(FlowLayout.LEFT,4,0));
        salesOrderNumberCodePanel.add(salesOrderNumberCode);

        // Setup the warehouse labels panel
        JPanel labelsPanel = new JPanel();
        
        // The labels grid and the fields grid below must list the same rows in the same order, and
        // both declare 8 rows. The 7-pixel vertical gap on the labels makes up for the taller
        // field panels, so each label lines up with its field. Adding a field means adding a
        // label, a field panel and raising both row counts.
        labelsPanel.setLayout(new GridLayout(8,0,0,7));
        labelsPanel.add(new JLabel("Warehouse keeper number: "));
        labelsPanel.add(new JLabel("Excise number: "));
        labelsPanel.add(new JLabel("VAT number: "));
        labelsPanel.add(new JLabel("Direct delivery: "));
        labelsPanel.add(new JLabel("Pallet service available: "));
        labelsPanel.add(new JLabel("Transmit orders to EDI: "));
        labelsPanel.add(new JLabel("Export to Sage: "));
        labelsPanel.add(new JLabel("Sales order number code: "));
    
        // Setup the fields panel
        JPanel fieldsPanel = new JPanel();
        
        // Eight rows with no gap. The wrapper panels' own height gives the spacing that the
        // labels' 7-pixel gap matches.
        fieldsPanel.setLayout(new GridLayout(8,0,0,0));
        fieldsPanel.add(warehouseNumberPanel);
        fieldsPanel.add(exciseNumberPanel);
        fieldsPanel.add(vatNumberPanel);
        fieldsPanel.add(directDeliveryPanel);
        fieldsPanel.add(palletServiceAvailablePanel);
        fieldsPanel.add(transmitOrdersToEDIPanel);
        fieldsPanel.add(exportToSagePanel);
        fieldsPanel.add(salesOrderNumberCodePanel);
        
        // Setup the top panel
        JPanel leftTopPanel = new JPanel();
        
        // Labels and fields sit side by side in a zero-gap left flow, so the widest label decides
        // where every field in this group starts.
        leftTopPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
        leftTopPanel.add(labelsPanel);
        leftTopPanel.add(fieldsPanel);
        
        // Setup the left panel
        JPanel leftPanel = new JPanel();
        
        // The left column stacks the main fields over the transfer group. NORTH and SOUTH keep
        // each at its preferred height.
        leftPanel.setLayout(new BorderLayout(0,0));
        leftPanel.add(leftTopPanel,BorderLayout.NORTH);
        // The warehouse transfer group sits under the main fields on the left. The RH&D / rent
        // group fills the remaining width in CENTER below.
        leftPanel.add(setupWarehouseTransferPanel(),BorderLayout.SOUTH);
        
        // Setup the details panel
        JPanel detailsPanel = new JPanel();
        
        // A 10-pixel horizontal gap separates the left column from the RH&D / rent group. The
        // 5-pixel empty border pads the whole Details tab.
        detailsPanel.setLayout(new BorderLayout(10,0));
        detailsPanel.add(leftPanel,BorderLayout.WEST);
        detailsPanel.add(setupRHDAndRentPanel(),BorderLayout.CENTER);
        detailsPanel.setBorder(new EmptyBorder(5,5,5,5));

        return detailsPanel;
    }

    /**
     * Set up the warehouse transfer panel.
     * 
     * @return The warehouse transfer panel.
     */
	
	private JPanel setupWarehouseTransferPanel()
    {
        // Setup the duty status combo box
        dutyStatus.setEditable(true);
        // A white background and plain font make the editable combo look like the surrounding text
        // fields rather than a bold default combo.
        dutyStatus.setBackground(Color.white);
        dutyStatus.setFont(dutyStatus.getFont().deriveFont(Font.PLAIN));
        dutyStatus.setStrict(true);
        // Only the height is forced, to 20 pixels. The width keeps whatever the combo's own
        // preferred size asks for, which depends on the duty status list chosen in the
        // constructor.
        dutyStatus.setPreferredSize(new Dimension((int)dutyStatus.getPreferredSize().getWidth(),20));
        
        // Setup the transfer order number panel
        JPanel transferOrderNumberCodePanel = new JPanel();
        
        // The transfer order number code is the second 3-column formatted field. It is treated
        // exactly like the sales order code in init, clear, find, save and modified.
        transferOrderNumberCodePanel.setLayout(new FlowLayout(FlowLayout.LEFT,4,0));
        transferOrderNumberCodePanel.add(transferOrderNumberCode);
        
        // Setup the duty status panel
        JPanel dutyStatusPanel = new JPanel();
        
        dutyStatusPanel.setLayout(new FlowLayout(FlowLayout.LEFT,4,0));
        dutyStatusPanel.add(dutyStatus);

        // Setup the LCB excise duty account panel
        JPanel LCBExciseDutyAccountPanel = new JPanel();
        
        LCBExciseDutyAccountPanel.setLayout(new FlowLayout(FlowLayout.LEFT,4,0));
        LCBExciseDutyAccountPanel.add(LCBExciseDutyAccount);

        // Setup the LCB customs duty account panel
        JPanel LCBCustomsDutyAccountPanel = new JPanel();
        
        LCBCustomsDutyAccountPanel.setLayout(new FlowLayout(FlowLayout.LEFT,4,0));
        LCBCustomsDutyAccountPanel.add(LCBCustomsDutyAccount);
        
        // Setup the warehouse transfer labels panel
        JPanel labelsPanel = new JPanel();
        
        // Four labels pair with the four field panels in fieldsPanel. The labels' 7-pixel gap
        // against the fields' 3-pixel gap keeps the rows level, so row counts and order must
        // change together in both grids.
        labelsPanel.setLayout(new GridLayout(4,0,0,7));
        labelsPanel.add(new JLabel("Transfer order number code: "));
        labelsPanel.add(new JLabel("Duty status: "));
        labelsPanel.add(new JLabel("EDI excise duty account: "));
        labelsPanel.add(new JLabel("EDI customs duty account: "));
    
        // Setup the fields panel
        JPanel fieldsPanel = new JPanel();
        
        // The 3-pixel gap here, rather than 0 as on the main grid, matches the extra height of the
        // combo box row.
        fieldsPanel.setLayout(new GridLayout(4,0,0,3));
        fieldsPanel.add(transferOrderNumberCodePanel);
        fieldsPanel.add(dutyStatusPanel);
        fieldsPanel.add(LCBExciseDutyAccountPanel);
        fieldsPanel.add(LCBCustomsDutyAccountPanel);
        
        // Setup the transfer panel
        JPanel panel = new JPanel();
        
        // A zero-gap left flow places the labels and fields next to each other inside the titled
        // border.
        panel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
        panel.add(labelsPanel);
        panel.add(fieldsPanel);

        // Set the border
        TitledBorder panelBorder = new TitledBorder(" Warehouse Transfers ");
        
        // Title colour and font come from Params, so the three titled groups in this class
        // (Warehouse Transfers, Purchase Orders, Sales Orders, and the RH&D / Rent group) share
        // one style. The inner 5-pixel EmptyBorder pads the content away from the title line.
        panelBorder.setTitleColor(Params.titleColour);
        panelBorder.setTitleFont(Params.titleFont);
        panel.setBorder(new CompoundBorder(panelBorder,new EmptyBorder(5,5,5,5)));
        
        return panel;
    }

    /**
     * Set up the order email panel.
     * 
     * @return The order email panel.
     */
	
	private JPanel setupEmailOrderPanel()
    {
        // Set up purchase order "Choose Directory" button
        chooseEmailedPurchaseOrderDirectory.setPreferredSize(new Dimension(22,22));
        // Pressing the button opens a directory-only chooser that starts in the JVM's working
        // directory, read from the user.dir system property. Only an approved choice overwrites
        // the purchase order attachment directory field, so cancelling keeps whatever path was
        // typed.
        chooseEmailedPurchaseOrderDirectory.setToolTipText("Select a directory");
        chooseEmailedPurchaseOrderDirectory.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // Setup the file chooser
                JFileChooser fc = new JFileChooser();

                fc.setDialogTitle("Choose Directory");
                // showDialog below sets the approve button's text to 'Ok', and this mnemonic lets
                // Alt+O press it from the keyboard.
                fc.setApproveButtonMnemonic('O');
                fc.setCurrentDirectory(new File(System.getProperty("user.dir")));
                // Directories only and no multi-selection, so getSelectedFile returns the one
                // chosen folder, and its full path is written into the field.
                fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
                fc.setMultiSelectionEnabled(false);

                // Display the file chooser
                if (fc.showDialog(parentFrame,"Ok")==JFileChooser.APPROVE_OPTION)
                    emailedPurchaseOrderDirectory.setText(fc.getSelectedFile().getPath());
            }
        });
        
        // Set up sales order "Choose Directory" button
        chooseEmailedSalesOrderDirectory.setPreferredSize(new Dimension(22,22));
        // Same chooser as the purchase order button. The only difference is that the chosen path
        // goes into the sales order attachment directory field.
        chooseEmailedSalesOrderDirectory.setToolTipText("Select a directory");
        chooseEmailedSalesOrderDirectory.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // Setup the file chooser
                JFileChooser fc = new JFileChooser();

                fc.setDialogTitle("Choose Directory");
                fc.setApproveButtonMnemonic('O');
                fc.setCurrentDirectory(new File(System.getProperty("user.dir")));
                fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
                fc.setMultiSelectionEnabled(false);

                // Display the file chooser
                if (fc.showDialog(parentFrame,"Ok")==JFileChooser.APPROVE_OPTION)
                    emailedSalesOrderDirectory.setText(fc.getSelectedFile().getPath());
            }
        });

        // Setup purchase order email address panels
        JPanel emailPurchaseOrderToPanel = new JPanel();
        
        // Each email row gets its own zero-gap left flow wrapper, so the 60-column fields keep
        // their width inside the grid cells.
        emailPurchaseOrderToPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
        emailPurchaseOrderToPanel.add(emailPurchaseOrderTo);
        
        JPanel emailPurchaseOrderCCPanel = new JPanel();
        
        emailPurchaseOrderCCPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
        emailPurchaseOrderCCPanel.add(emailPurchaseOrderCC);
        
        JPanel emailedPurchaseOrderDirectoryPanel = new JPanel();
        
        emailedPurchaseOrderDirectoryPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
        emailedPurchaseOrderDirectoryPanel.add(emailedPurchaseOrderDirectory);
        // A one-space label puts a small gap between the 60-column path field and its chooser
        // button, because this row's FlowLayout has no horizontal gap of its own.
        emailedPurchaseOrderDirectoryPanel.add(new JLabel(" "));
        emailedPurchaseOrderDirectoryPanel.add(chooseEmailedPurchaseOrderDirectory);
        
        // Setup sales order email address panels
        JPanel emailSalesOrderToPanel = new JPanel();
        
        emailSalesOrderToPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
        emailSalesOrderToPanel.add(emailSalesOrderTo);
        
        JPanel emailSalesOrderCCPanel = new JPanel();
        
        emailSalesOrderCCPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
        emailSalesOrderCCPanel.add(emailSalesOrderCC);
        
        JPanel emailedSalesOrderDirectoryPanel = new JPanel();
        
        emailedSalesOrderDirectoryPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
        emailedSalesOrderDirectoryPanel.add(emailedSalesOrderDirectory);
        emailedSalesOrderDirectoryPanel.add(new JLabel(" "));
        emailedSalesOrderDirectoryPanel.add(chooseEmailedSalesOrderDirectory);

        // Setup the email address labels and fields panels
        JPanel emailPurchaseOrderLabelsPanel = new JPanel();
        
        // Three captions against three field rows. As in the other groups, the labels' 7-pixel gap
        // against the fields' 3-pixel gap keeps each caption beside its row.
        emailPurchaseOrderLabelsPanel.setLayout(new GridLayout(3,0,0,7));
        emailPurchaseOrderLabelsPanel.add(new JLabel("Email to: "));
        emailPurchaseOrderLabelsPanel.add(new JLabel("Email cc: "));
        emailPurchaseOrderLabelsPanel.add(new JLabel("Save attachments in: "));

        JPanel emailPurchaseOrderFieldsPanel = new JPanel();
        
        emailPurchaseOrderFieldsPanel.setLayout(new GridLayout(3,0,0,3));
        emailPurchaseOrderFieldsPanel.add(emailPurchaseOrderToPanel);
        emailPurchaseOrderFieldsPanel.add(emailPurchaseOrderCCPanel);
        emailPurchaseOrderFieldsPanel.add(emailedPurchaseOrderDirectoryPanel);
    
        // Setup the purchase order email panel
        JPanel emailPurchaseOrderPanel = new JPanel();
        
        // The labels and fields of the purchase order group sit side by side, then get the shared
        // titled border below.
        emailPurchaseOrderPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
        emailPurchaseOrderPanel.add(emailPurchaseOrderLabelsPanel);
        emailPurchaseOrderPanel.add(emailPurchaseOrderFieldsPanel);

        // Set the border
        TitledBorder emailPurchaseOrderBorder = new TitledBorder(" Purchase Orders ");
        
        emailPurchaseOrderBorder.setTitleColor(Params.titleColour);
        emailPurchaseOrderBorder.setTitleFont(Params.titleFont);
        emailPurchaseOrderPanel.setBorder(new CompoundBorder(emailPurchaseOrderBorder,new EmptyBorder(5,5,5,5)));
        
        // Setup the email address labels and fields panels
        JPanel emailSalesOrderLabelsPanel = new JPanel();
        
        // The sales order group repeats the purchase order layout exactly, so both groups align
        // when stacked.
        emailSalesOrderLabelsPanel.setLayout(new GridLayout(3,0,0,7));
        emailSalesOrderLabelsPanel.add(new JLabel("Email to: "));
        emailSalesOrderLabelsPanel.add(new JLabel("Email cc: "));
        emailSalesOrderLabelsPanel.add(new JLabel("Save attachments in: "));

        JPanel emailSalesOrderFieldsPanel = new JPanel();
        
        emailSalesOrderFieldsPanel.setLayout(new GridLayout(3,0,0,3));
        emailSalesOrderFieldsPanel.add(emailSalesOrderToPanel);
        emailSalesOrderFieldsPanel.add(emailSalesOrderCCPanel);
        emailSalesOrderFieldsPanel.add(emailedSalesOrderDirectoryPanel);
    
        // Setup the sales order email panel
        JPanel emailSalesOrderPanel = new JPanel();
        
        emailSalesOrderPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
        emailSalesOrderPanel.add(emailSalesOrderLabelsPanel);
        emailSalesOrderPanel.add(emailSalesOrderFieldsPanel);

        // Set the border
        TitledBorder emailSalesOrderBorder = new TitledBorder(" Sales Orders ");
        
        emailSalesOrderBorder.setTitleColor(Params.titleColour);
        emailSalesOrderBorder.setTitleFont(Params.titleFont);
        emailSalesOrderPanel.setBorder(new CompoundBorder(emailSalesOrderBorder,new EmptyBorder(5,5,5,5)));

        // Setup the email order panel
        JPanel emailOrdersPanel = new JPanel();
        
        // Two grid rows give the purchase and sales order groups equal height, with 10 pixels
        // between them and a 5-pixel border around the tab.
        emailOrdersPanel.setLayout(new GridLayout(2,0,0,10));
        emailOrdersPanel.add(emailPurchaseOrderPanel);
        emailOrdersPanel.add(emailSalesOrderPanel);
        emailOrdersPanel.setBorder(new EmptyBorder(5,5,5,5));

        return emailOrdersPanel;
    }

    /**
     * Set up the RH&D / rent panel.
     * 
     * @return The RH&D / rent panel.
     */
	
	private JPanel setupRHDAndRentPanel()
    {
        // Setup the half rate volume panel
        JPanel halfRateVolumePanel = new JPanel();
        
        // The half rate volume amount field is followed by a 'Litre(s)' unit label. The value is
        // stored as HalfRateVolume in save() and compared as a float in modified().
        halfRateVolumePanel.setLayout(new FlowLayout(FlowLayout.LEFT,4,0));
        halfRateVolumePanel.add(halfRateVolume);
        halfRateVolumePanel.add(new JLabel("Litre(s)"));

        // Setup the RH&D / rent labels panel
        JPanel labelsPanel = new JPanel();
        
        // A single-row grid keeps the same label and field pattern as the other groups, even
        // though only one field is shown.
        labelsPanel.setLayout(new GridLayout(1,0,0,7));
        labelsPanel.add(new JLabel("Half rate charged for case volumes <=: "));
    
        // Setup the fields panel
        JPanel fieldsPanel = new JPanel();
        
        fieldsPanel.setLayout(new GridLayout(1,0,0,0));
        fieldsPanel.add(halfRateVolumePanel);

        // Setup the top panel
        JPanel topPanel = new JPanel();
        
        topPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
        topPanel.add(labelsPanel);
        topPanel.add(fieldsPanel);

        // Create the tabbed pane for the RHD and weekly storage panels
        JTabbedPane RHDAndRentPane = new JTabbedPane();
        
        // rhd and weeklyStorage are the child panels created in the constructor. They are placed
        // here as the RH&D and Rent tabs, but they load, save and report changes through find,
        // save and modified like the other children.
        RHDAndRentPane.add("RH&D",rhd);
        RHDAndRentPane.add("Rent",weeklyStorage);
    
        // Setup the panel
        JPanel panel = new JPanel();
        
        // The volume row sits in NORTH and the RH&D / Rent tabs fill CENTER, so the tabs take all
        // the height of the Details tab.
        panel.setLayout(new BorderLayout());
        panel.add(topPanel,BorderLayout.NORTH);
        panel.add(RHDAndRentPane,BorderLayout.CENTER);
        
        // Set the border
        TitledBorder panelBorder = new TitledBorder(" RH&D / Rent ");
        
        panelBorder.setTitleColor(Params.titleColour);
        panelBorder.setTitleFont(Params.titleFont);
        panel.setBorder(new CompoundBorder(panelBorder,new EmptyBorder(5,5,5,5)));
        
        return panel;
    }

    /**
     * Set up the details panel.
     * 
     * @return The details panel.
     */
	
	private JPanel setupDetailsPanel()
    {
        // Setup the address type combo box
        addressType.setEditable(true);
        // The address type list starts empty. getAddressTypes fills it from tblAddressType during
        // init, with a blank first entry at index 0.
        addressType.setBackground(Color.white);
        addressType.setFont(addressType.getFont().deriveFont(Font.PLAIN));
        addressType.setStrict(true);
        
        // Setup the "send email" button
        sendEmail.setPreferredSize(new Dimension(22,22));
        // The sendEmail button emails whatever is currently typed in the email field, saved or
        // not. The wait cursor is set on the button around the call.
        sendEmail.setToolTipText("Send an email to the warehouse");
        sendEmail.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent ae)
            {
                try
                {
                    sendEmail.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                    // emailWarehouse receives the raw field text. On the desktop-mail path it may
                    // hold several addresses separated by commas or semicolons.
                    emailWarehouse(emailAddress.getText());
                    sendEmail.setCursor(Cursor.getDefaultCursor());
                }
                catch (Exception ex)
                {
                    JOptionPane.showMessageDialog(parentFrame,
                                                  ex.getMessage(),
                                                  "Error",
                                                  JOptionPane.ERROR_MESSAGE);
                }
            }
        });
        
        // Setup the address type panel
        JPanel addressTypePanel = new JPanel();
        
        // The address type caption and combo share one zero-gap row above the address fields.
        addressTypePanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
        addressTypePanel.add(new JLabel("Address type: "));
        addressTypePanel.add(addressType);

        // Setup the telephone number panel
        JPanel phoneNumberPanel = new JPanel();
        
        phoneNumberPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
        phoneNumberPanel.add(phoneNumber);

        // Setup the fax number panel
        JPanel faxNumberPanel = new JPanel();
        
        faxNumberPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
        faxNumberPanel.add(faxNumber);

        // Setup the email address panel
        JPanel emailAddressPanel = new JPanel();
        
        // The email row adds a two-space label and the send button after the field, giving a small
        // gap without a layout gap.
        emailAddressPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
        emailAddressPanel.add(emailAddress);
        emailAddressPanel.add(new JLabel("  "));
        emailAddressPanel.add(sendEmail);

        // Setup the warehouse labels panel
        JPanel warehouseLabelsPanel = new JPanel();
        
        // The trailing spaces in 'Telephone:' widen this label column, which pushes the phone, fax
        // and email fields further right.
        warehouseLabelsPanel.setLayout(new GridLayout(3,0,0,7));
        warehouseLabelsPanel.add(new JLabel("Telephone:     "));
        warehouseLabelsPanel.add(new JLabel("Fax: "));
        warehouseLabelsPanel.add(new JLabel("Email: "));
    
        // Setup the fields panel
        JPanel warehouseFieldsPanel = new JPanel();
        
        // Three field rows against three labels. The labels' 7-pixel gap and the fields' 3-pixel
        // gap keep them level, as in the other groups.
        warehouseFieldsPanel.setLayout(new GridLayout(3,0,0,3));
        warehouseFieldsPanel.add(phoneNumberPanel);
        warehouseFieldsPanel.add(faxNumberPanel);
        warehouseFieldsPanel.add(emailAddressPanel);
    
        // Setup the warehouse panel
        JPanel warehousePanel = new JPanel();
        
        warehousePanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
        warehousePanel.add(warehouseLabelsPanel);
        warehousePanel.add(warehouseFieldsPanel);

        // Setup the address panel
        Box addressBox = Box.createVerticalBox();
        
        addressBox.add(addressTypePanel);
        addressBox.add(Box.createVerticalStrut(5));
        // address is the AddressDetails panel built in the constructor. Its fields appear between
        // the address type row and the phone, fax and email rows, separated by 5-pixel struts.
        addressBox.add(address);
        addressBox.add(Box.createVerticalStrut(5));
        addressBox.add(warehousePanel);
        addressBox.add(Box.createVerticalStrut(5));
        
        // Setup the left panel
        JPanel leftPanel = new JPanel();
        
        leftPanel.setLayout(new BorderLayout(0,0));
        leftPanel.add(addressBox,BorderLayout.NORTH);
        // Putting the box in NORTH of a BorderLayout keeps it at its preferred height at the top
        // of the tab instead of stretching it. The 5-pixel right border spaces it from any
        // neighbour.
        leftPanel.setBorder(new EmptyBorder(0,0,0,5));
        
        // Setup the details panel
        JPanel detailsPanel = new JPanel();
        
        detailsPanel.setLayout(new BorderLayout(10,0));
        detailsPanel.add(leftPanel,BorderLayout.WEST);
        detailsPanel.setBorder(new EmptyBorder(5,5,5,5));

        return detailsPanel;
    }

    /**
     * Set up the other addresses panel.
     * 
     * @return The other addresses panel.
     */
	
	private JPanel setupOtherAddressesPanel()
    {
        // Setup the add button
        JButton addAddressButton = new JButton(Images.addIcon);
        
        // Add and delete are 22-pixel icon buttons, sized like the navigation arrows.
        addAddressButton.setMaximumSize(new Dimension(22,22));
        addAddressButton.setPreferredSize(new Dimension(22,22));
        addAddressButton.setToolTipText("Add record");
        addAddressButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // Adding and deleting rows is left to the WarehouseAddresses panel. The
                // warehouse's own save() later calls otherAddresses.save with the warehouse ID.
                otherAddresses.add();
            }
        });
        
        // Setup the delete button
        deleteAddressButton.setMaximumSize(new Dimension(22,22));
        // deleteAddressButton is a field, unlike the add button, because init() enables it only
        // when Params.deleteRecordsEnabled() allows deletion.
        deleteAddressButton.setPreferredSize(new Dimension(22,22));
        deleteAddressButton.setToolTipText("Delete record");
        deleteAddressButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                try
                {
                    // Any exception from the delete is shown as an error dialog, and the panel
                    // stays on the current record.
                    otherAddresses.delete();
                }
                catch (Exception ex)
                {
                    JOptionPane.showMessageDialog(parentFrame,
                                                  ex.getMessage(),
                                                  "Error",
                                                  JOptionPane.ERROR_MESSAGE);
                }
            }
        });
    
        // Setup the button panel
        JPanel buttonPanel = new JPanel();
        
        // The 3-pixel horizontal gap keeps the two icon buttons close together. The border indents
        // them 5 pixels from the top and left.
        buttonPanel.setLayout(new FlowLayout(FlowLayout.LEFT,3,0));
        buttonPanel.add(addAddressButton);
        buttonPanel.add(deleteAddressButton);
        buttonPanel.setBorder(new EmptyBorder(5,5,0,0));
    
        // Setup the address details panel
        JPanel addressDetailsPanel = new JPanel();
        
        // The button row sits above the address table, which fills the rest of the Other Addresses
        // tab.
        addressDetailsPanel.setLayout(new BorderLayout());
        addressDetailsPanel.add(buttonPanel,BorderLayout.NORTH);
        addressDetailsPanel.add(otherAddresses,BorderLayout.CENTER);

        return addressDetailsPanel;
    }

    /**
     * Set up the contacts panel.
     * 
     * @return The contacts panel.
     */
	
	private JPanel setupContactsPanel()
    {
        // Setup the add button
        JButton addContactButton = new JButton(Images.addIcon);
        
        addContactButton.setMaximumSize(new Dimension(22,22));
        addContactButton.setPreferredSize(new Dimension(22,22));
        addContactButton.setToolTipText("Add record");
        addContactButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // Contact rows are added in the WarehouseContacts panel and saved with the
                // warehouse through contacts.save in save().
                contacts.add();
            }
        });
        
        // Setup the delete button
        deleteContactButton.setMaximumSize(new Dimension(22,22));
        // Kept as a field so init() can enable or disable it according to the user's delete
        // permission.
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
                catch (Exception ex)
                {
                    JOptionPane.showMessageDialog(parentFrame,
                                                  ex.getMessage(),
                                                  "Error",
                                                  JOptionPane.ERROR_MESSAGE);
                }
            }
        });
    
        // Setup the email contact button
        JButton emailContact = new JButton("Email");
        
        // The contact action buttons all use an 11-point font and a 20-pixel height, so they fit
        // on one row beside the icon buttons.
        emailContact.setFont(emailContact.getFont().deriveFont(11.0f));
        emailContact.setPreferredSize(new Dimension(60,20));
        emailContact.setToolTipText("Email the contact");
        // Each action button below follows the same pattern: set the wait cursor, call the private
        // action method, then restore the cursor. On any exception the cursor is restored before
        // the message is shown.
        emailContact.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                try
                {
                    emailContact.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                    // emailContact first saves through the parent. It then emails one contact
                    // through a dialog, or several through a mailshot.
                    emailContact();
                    emailContact.setCursor(Cursor.getDefaultCursor());
                }
                catch (Exception ex)
                {
                    emailContact.setCursor(Cursor.getDefaultCursor());
                    JOptionPane.showMessageDialog(parentFrame,
                                                  ex.getMessage(),
                                                  "Error",
                                                  JOptionPane.ERROR_MESSAGE);
                }
            }
        });
    
        // Setup the contact letter button
        JButton contactLetter = new JButton("Letter");
        
        contactLetter.setFont(contactLetter.getFont().deriveFont(11.0f));
        contactLetter.setPreferredSize(new Dimension(60,20));
        contactLetter.setToolTipText("Write a letter to the contact");
        contactLetter.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                try
                {
                    contactLetter.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                    // contactLetter first saves through the parent. It then writes one letter
                    // through LetterDialog, or several through a mailshot.
                    contactLetter();
                    contactLetter.setCursor(Cursor.getDefaultCursor());
                }
                catch (Exception ex)
                {
                    contactLetter.setCursor(Cursor.getDefaultCursor());
                    JOptionPane.showMessageDialog(parentFrame,
                                                  ex.getMessage(),
                                                  "Error",
                                                  JOptionPane.ERROR_MESSAGE);
                }
            }
        });
        
        // Setup the address label button
        JButton addressLabel = new JButton("Label");
        
        addressLabel.setFont(addressLabel.getFont().deriveFont(11.0f));
        addressLabel.setPreferredSize(new Dimension(60,20));
        addressLabel.setToolTipText("Create an address label for the contact");
        addressLabel.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                try
                {
                    addressLabel.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                    // contactAddressLabel builds the label text from the main address and the
                    // selected contact names.
                    contactAddressLabel();
                    addressLabel.setCursor(Cursor.getDefaultCursor());
                }
                catch (Exception ex)
                {
                    addressLabel.setCursor(Cursor.getDefaultCursor());
                    JOptionPane.showMessageDialog(parentFrame,
                                                  ex.getMessage(),
                                                  "Error",
                                                  JOptionPane.ERROR_MESSAGE);
                }
            }
        });
        
        // Setup the manual contact button
        JButton manualContact = new JButton("Contact");
        
        manualContact.setFont(manualContact.getFont().deriveFont(11.0f));
        // The Contact button is 62 pixels wide where its neighbours are 60, to fit its longer
        // caption at 11 points.
        manualContact.setPreferredSize(new Dimension(62,20));
        manualContact.setToolTipText("Record a manual contact");
        manualContact.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                try
                {
                    manualContact.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                    // manualContact opens the contact history dialog for the selected contact. Its
                    // values come back through saveDetails(Byte,Integer,Long).
                    manualContact();
                    manualContact.setCursor(Cursor.getDefaultCursor());
                }
                catch (Exception ex)
                {
                    manualContact.setCursor(Cursor.getDefaultCursor());
                    JOptionPane.showMessageDialog(parentFrame,
                                                  ex.getMessage(),
                                                  "Error",
                                                  JOptionPane.ERROR_MESSAGE);
                }
            }
        });
        
        // Setup the import email button
        JButton importEmails = new JButton("Import Emails ...");
        
        importEmails.setFont(importEmails.getFont().deriveFont(11.0f));
        // Import Emails is the only action button also given a maximum size, 90 by 20, matching
        // its preferred size.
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
                    // importEmails hands the selected contact and email address to the contact
                    // history panel.
                    importEmails();
                    importEmails.setCursor(Cursor.getDefaultCursor());
                }
                catch (Exception ex)
                {
                    importEmails.setCursor(Cursor.getDefaultCursor());
                    JOptionPane.showMessageDialog(parentFrame,
                                                  ex.getMessage(),
                                                  "Error",
                                                  JOptionPane.ERROR_MESSAGE);
                }
            }
        });
    
        // Setup the add task button
        JButton addTask = new JButton("Task");
        
        addTask.setFont(addTask.getFont().deriveFont(11.0f));
        addTask.setPreferredSize(new Dimension(60,20));
        addTask.setToolTipText("Create a new task for the contact");
        addTask.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                try
                {
                    addTask.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                    // addTask opens the task dialog. The task is written later, when the dialog
                    // calls saveDetails(Byte,Integer).
                    addTask();
                    addTask.setCursor(Cursor.getDefaultCursor());
                }
                catch (Exception ex)
                {
                    addTask.setCursor(Cursor.getDefaultCursor());
                    JOptionPane.showMessageDialog(parentFrame,
                                                  ex.getMessage(),
                                                  "Error",
                                                  JOptionPane.ERROR_MESSAGE);
                }
            }
        });
        
        // Setup the Outlook contact button
        JButton addToOutlookContacts = new JButton("Outlook");
        
        addToOutlookContacts.setFont(addToOutlookContacts.getFont().deriveFont(11.0f));
        addToOutlookContacts.setPreferredSize(new Dimension(60,20));
        addToOutlookContacts.setToolTipText("Create an Outlook contact for the contact");
        addToOutlookContacts.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                try
                {
                    addToOutlookContacts.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                    // addToOutlookContacts creates one Outlook contact per selected contact, using
                    // the main address.
                    addToOutlookContacts();
                    addToOutlookContacts.setCursor(Cursor.getDefaultCursor());
                }
                catch (Exception ex)
                {
                    addToOutlookContacts.setCursor(Cursor.getDefaultCursor());
                    JOptionPane.showMessageDialog(parentFrame,
                                                  ex.getMessage(),
                                                  "Error",
                                                  JOptionPane.ERROR_MESSAGE);
                }
            }
        });
        
        // Setup the button panel
        JPanel buttonPanel = new JPanel();
        
        buttonPanel.setLayout(new FlowLayout(FlowLayout.LEFT,3,0));
        buttonPanel.add(addContactButton);
        buttonPanel.add(deleteContactButton);
        // A two-space label separates the add and delete icons from the contact action buttons.
        buttonPanel.add(new JLabel("  "));
        buttonPanel.add(emailContact);
        buttonPanel.add(contactLetter);
        buttonPanel.add(addressLabel);
        buttonPanel.add(manualContact);
        buttonPanel.add(importEmails);
        buttonPanel.add(addTask);
        buttonPanel.add(addToOutlookContacts);
        buttonPanel.setBorder(new EmptyBorder(5,5,0,0));
    
        // Setup the contact details panel
        JPanel contactDetailsPanel = new JPanel();
        
        // The button row sits above the contacts table in the Contacts tab.
        contactDetailsPanel.setLayout(new BorderLayout());
        contactDetailsPanel.add(buttonPanel,BorderLayout.NORTH);
        contactDetailsPanel.add(contacts,BorderLayout.CENTER);
        
        // Create the tabbed pane
        JTabbedPane contactsPane = new JTabbedPane();
        
        // The History tab shows contactHistory, the panel reloaded after each email, letter, task
        // or manual contact is logged.
        contactsPane.add("Contacts",contactDetailsPanel);
        contactsPane.add("History",contactHistory);

        // Setup the contacts panel
        JPanel contactsPanel = new JPanel();
        
        contactsPanel.setLayout(new BorderLayout());
        // The tabs go in WEST with an empty panel in CENTER. This keeps the contacts area at its
        // preferred width rather than spreading it across the whole width of the panel.
        contactsPanel.add(contactsPane,BorderLayout.WEST);
        contactsPanel.add(new JPanel(),BorderLayout.CENTER);
        
        return contactsPanel;
    }

    /**
     * Get the address type name for an address type ID
     * 
     * @param addressTypeID The address type ID
     * @return The address type name.
     */
	
	private String getAddressTypeName(int addressTypeID)
    {
        String addressTypeName = null;
        // addressTypeIDs and addressTypeNames are parallel vectors filled together by
        // getAddressTypes, so the position found for an ID gives its name. Example: IDs [0,2,5]
        // and names ['','Depot','Main']; ID 5 is at index 2, giving 'Main'. An ID not in the list
        // gives null.
        int i = addressTypeIDs.indexOf(new Integer(addressTypeID));
        
        if (i >= 0) addressTypeName = addressTypeNames.elementAt(i);
        
        return addressTypeName;
    }

    /**
     * Get the address type ID for an address type name
     * 
     * @param addressTypeName The address type name
     * @return The address type ID.
     */
	
	private int getAddressTypeID(String addressTypeName)
    {
        int addressTypeID = 0;
        // Reverse of getAddressTypeName: the first matching name gives its ID, and a name not in
        // the list gives 0, the same ID as the blank entry. With the example lists, 'Depot' is at
        // index 1 and maps to 2. Duplicate names always resolve to the first one in Name order.
        int i = addressTypeNames.indexOf(addressTypeName);
        
        if (i >= 0) addressTypeID = addressTypeIDs.elementAt(i);
        
        return addressTypeID;
    }

    /**
     * Get the address types.
     * @throws Exception 
     */
	
	private void getAddressTypes() throws Exception
    {
        // Empty the arrays
        addressTypeIDs.removeAllElements();
        // Both vectors are emptied together, so their positions stay paired when this runs more
        // than once.
        addressTypeNames.removeAllElements();
        
        // Add an empty value
        addressTypeIDs.addElement(new Integer(0));
        // Position 0 is always the blank entry with ID 0. clear() selects index 0, and
        // getAddressTypeID maps the blank choice back to 0, so an empty address type is stored as
        // 0.
        addressTypeNames.addElement("");
        
        // Build the query to get the address types details
        String query = " select ID," + 
        		       "\t Name" +
                       " from" +
                       "\t tblAddressType" +
                       " order by Name";
     		   			   
        try
        {
            // Execute the query
            ResultSet resultSet = Params.db_statement.executeQuery(query);
        
            // Rows arrive ordered by Name, so the combo lists them alphabetically after the blank
            // entry. Each ID is added together with its trimmed name, which keeps the two vectors
            // aligned.
            while (resultSet.next())
            {
                // Get the address type details
                int addressTypeID = resultSet.getInt(1);
                String addressTypeName = resultSet.getString(2);
                
                // Trim the text
                if (addressTypeName!=null) addressTypeName = addressTypeName.trim();
                
                // Add the address to the arrays
                addressTypeIDs.addElement(new Integer(addressTypeID));
                addressTypeNames.addElement(addressTypeName);
            }
            
            resultSet.close();
        }
        catch (SQLException ex)
        { 
            // SQL errors are rethrown as a plain Exception whose text is the message, the SQL
            // state in square brackets, and 'Database error code:' followed by the vendor code.
            // Every database method in this class uses that format, so the error dialogs show all
            // three.
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() +
                                "] Database error code:" + ex.getErrorCode());
        }
        
        // Set the address types combo
        addressType.setDataList(addressTypeNames);
        
        // Set the width of the combo
        int width = (int)addressType.getPreferredSize().getWidth();
        
        // The combo gets at least 100 pixels of width and a fixed 20-pixel height. A preferred
        // width of 80 becomes 100, while 140 stays 140.
        if (width<100) width = 100;
        
        addressType.setPreferredSize(new Dimension(width,20));
    }
    
    /**
     * Opens a new message to the given address list with an empty subject and body. It tries
     * Outlook first. If creating the Outlook object or reading its current user throws, it falls
     * back to JDIC's Desktop.mail. Errors from either path propagate to the button handler.
     */
    private void emailWarehouse(String emailToList) throws Exception
    {
    	// Send an email to the warehouse
        Outlook outlookApplication = null;
        String emailFromName = "";
        String emailFromList = "";
        String emailSubject = "";
        String emailMessage = "";
        int importanceType = 0;
        
        try
        {
            // Open a connection to Outlook
            boolean useOutlook=true;
            
            try
            {
                // Any exception while connecting to Outlook or reading its current user only
                // switches to the desktop path. It is not reported.
                outlookApplication = new Outlook();
            
                // Get the current Outlook account
                emailFromName = outlookApplication.getCurrentUser().getName();
                emailFromList = outlookApplication.getCurrentUser().getName();
            }
            catch (Exception ex)
            {
            	useOutlook=false;
            }
            
            // In the Outlook branch the address text is passed on whole, with null for CC, BCC and
            // account. Only the desktop branch splits it into separate addresses.
            if (useOutlook)
            {	
	            // Send the email from the current Outlook account
	            SendEmail.sendOutlookMsg(emailToList,null,null,emailSubject,emailMessage,importanceType,null,true);
            }
	        else
	        {
        	    Vector<Object> toAddr = new Vector<Object>();
        	    // Splits on every comma and semicolon, and tokens are not trimmed. Text 'A; B,'
        	    // gives 'A' and ' B', keeping the leading space, and the empty piece after the
        	    // final comma is dropped.
        	    StringTokenizer t = new StringTokenizer(emailToList,",;");
        	    
                while (t.hasMoreTokens())
                {
                    // Get the next email address
                    String emailAddress = t.nextToken();

                    toAddr.addElement(emailAddress);
                }
                Message msg = new Message();
                msg.setToAddrs(toAddr);
                msg.setSubject(emailSubject);
                msg.setBody(emailMessage);
                // Desktop.mail hands the prepared message to the desktop's default mail client
                // with the recipient list, subject and body filled in.
                Desktop.mail(msg);
	        }
        }
        catch (Exception e)
        {
            // Rethrown unchanged, so the send button's handler shows the message.
            throw e;
        }            	
    }

    /**
     * Email the contact
     * @throws Exception 
     */
	
	private void emailContact() throws Exception
    {
        // Save any details
        actionSave();
    
        // Check that there contacts
        if (contacts.getNumberOfContacts()==0) return;

        // Check the number of selected contacts
        if (contacts.getNumberOfSelectedContacts()>1)
        {
            // Create the addresses
            String address = Params.formatAddress(this.address.getAddress());
            // More than one selected contact goes to a Mailshot of type 0 with parent type 3.
            // Anything else goes through the single-contact dialog below. For the mailshot, a
            // non-empty warehouse name is put on its own line above the formatted main address,
            // forming the address block given to each contact.
            String contactAddress = "";
            
            if (!warehouseName.getText().equals(""))
                contactAddress = warehouseName.getText() + "\n" + address;
            else
                contactAddress = address;
            
            // Get the details of the selected contacts
            Vector<Vector<Object>> contactDetails = contacts.getSelectedContactDetails((byte)0,contactAddress);
            
            // Create the multiple email dialog
            new Mailshot(this,parentFrame,
            		     (byte)0,(byte)3,
            		     warehouseID,addressID,
            		     contactDetails);
        }
        else
        {
	        // Get the selected contact ID
	        long contactID = contacts.getSelectedContactID();
	        
	        // A zero contact ID returns silently, without opening the dialog or showing an error.
	        if (contactID==0L) return;
	        
	        String emailName = "";
	        String emailAddress = "";
	        
	        // Open a connection to Outlook
	        Outlook outlookApplication = new Outlook();
	        
	        // Get the current Outlook account
	        emailName = outlookApplication.getCurrentUser().getName();
	        // The from name and the from list are both set to the current Outlook user's name.
	        // Unlike emailWarehouse there is no fallback here, so any Outlook failure propagates
	        // to the Email button's error dialog.
	        emailAddress = outlookApplication.getCurrentUser().getName();
	        
	        String emailMessage = "";
	
	        // The message starts with 'Hi ' plus the forenames only when forenames are present;
	        // otherwise it starts empty. Forenames F give 'Hi F'.
	        if (contacts.getSelectedContactForenames()!=null &&
	            !contacts.getSelectedContactForenames().equals(""))
	            emailMessage = "Hi " + contacts.getSelectedContactForenames();
	        
	        // Set the email parameters
	        EmailParameterDialog emailParameterDialog = new EmailParameterDialog(this);
	        
	        // Parent type 3, the warehouse ID, the contact ID and the main address ID tie the
	        // email to this warehouse. LetterDialog receives the same four values.
	        emailParameterDialog.setParentType((byte)3);
	        emailParameterDialog.setParentID(warehouseID);
	        emailParameterDialog.setContactID(contactID);
	        emailParameterDialog.setAddressID(addressID);
	        
	        emailParameterDialog.setFromName(emailName);
	        emailParameterDialog.setFromList(emailAddress);
	        emailParameterDialog.setToList(contacts.getSelectedContactEmailAddress());
	        emailParameterDialog.setMessage(emailMessage);
		    // EmailParameterDialog is given this panel as its owner. The public
		    // sendEmail(SendEmailParameters) method below is this class's entry point for sending
		    // such a message and logging it.
		    emailParameterDialog.getParameters();
        }
    }

    /**
     * Write a letter to the contact.
     * @throws Exception 
     */
	
	private void contactLetter() throws Exception
    {
        // Save any details
        actionSave();

        // Check that there contacts
        if (contacts.getNumberOfContacts()==0) return;

        // Check the number of selected contacts
        if (contacts.getNumberOfSelectedContacts()>1)
        {
            // Create the addresses
            String address = Params.formatAddress(this.address.getAddress());
            // Same mailshot preparation as emailContact, but type 1 is used both in
            // getSelectedContactDetails and in Mailshot.
            String contactAddress = "";
            
            if (!warehouseName.getText().equals(""))
                contactAddress = warehouseName.getText() + "\n" + address;
            else
                contactAddress = address;
            
            // Get the details of the selected contacts
            Vector<Vector<Object>> contactDetails = contacts.getSelectedContactDetails((byte)1,contactAddress);
            
            // Create the multiple letter dialog
            new Mailshot(this,parentFrame,
            		     (byte)1,(byte)3,
            		     warehouseID,addressID,
            		     contactDetails);
        }
        else
        {
	        // Get the selected contact ID
	        long contactID = contacts.getSelectedContactID();
	        
	        // As in emailContact, a zero contact ID returns without opening anything.
	        if (contactID==0L) return;
	
	        // Get the address details.
	        Address add = this.address.getAddress();
	        
	        // The main address is taken from the AddressDetails panel as currently shown, after
	        // the save through the parent above.
	        String line1 = add.getLine1();
	        String line2 = add.getLine2();
	        String line3 = add.getLine3();
	        String town = add.getTown();
	        String county = add.getCounty();
	        String postcode = add.getPostcode();
	        String country = add.getCountry();
	        
	        // Trim the address text fields
	        if (line1!=null && !line1.trim().equals("")) line1 = line1.trim();
	        // Every non-blank part after line1 is trimmed and prefixed with an HTML line break, so
	        // formatAddress can join the parts into one block. Blank or whitespace-only parts are
	        // left untouched. Example: line1 'L1', town ' T ' and an empty county become 'L1',
	        // '<br>T' and ''.
	        if (line2!=null && !line2.trim().equals("")) line2 = "<br>" + line2.trim();
	        if (line3!=null && !line3.trim().equals("")) line3 = "<br>" + line3.trim();
	        if (town!=null && !town.trim().equals("")) town = "<br>" + town.trim();
	        if (county!=null && !county.trim().equals("")) county = "<br>" + county.trim();
	        if (postcode!=null && !postcode.trim().equals("")) postcode = "<br>" + postcode.trim();
	        if (country!=null && !country.trim().equals("")) country = "<br>" + country.trim();
	        
	        // Params.formatName combines salutation, forenames and surname into the first line of
	        // the letter heading.
	        String contactName = Params.formatName(contacts.getSelectedContactSalutation(),
	        		                               contacts.getSelectedContactForenames(),
	        		                               contacts.getSelectedContactSurname());
	        String contactAddress = Params.formatAddress(line1,line2,line3,town,county,postcode,country);
	        
	        // With a warehouse name, the heading becomes the contact name, an HTML break, then the
	        // warehouse name. If the contact name is empty, the warehouse name stands alone with
	        // no leading break.
	        if (!warehouseName.getText().equals(""))
	        {
	            if (!contactName.equals("")) contactName = contactName + "<br>";
	            
	            contactName = contactName + warehouseName.getText();
	        }
	            
	        // Get today's date
	        String today = "";
	        // The pattern gives a two-digit day, the full month name and a four-digit year. The
	        // month name follows the JVM's default locale, and the date itself comes from
	        // Params.getCurrentDate().
	        SimpleDateFormat todayFormat = new SimpleDateFormat("dd MMMM yyyy");
	        
	        // set the today
	        today = todayFormat.format(Params.getCurrentDate().getTime());
	        
	        // Setup the salutation
	        String salutation = "";
	        
	        // 'Dear <salutation> <surname>' is used when both are present, otherwise 'Dear
	        // <forenames>' when forenames exist, otherwise no salutation paragraph. A contact with
	        // a salutation but no surname falls back to the forenames form.
	        if (contacts.getSelectedContactSalutation()!=null &&
	                !contacts.getSelectedContactSalutation().equals("") &&
	                contacts.getSelectedContactSurname()!=null &&
	                !contacts.getSelectedContactSurname().equals(""))
	            salutation = "Dear " + contacts.getSelectedContactSalutation() + " " +
	                         contacts.getSelectedContactSurname();
	        else if (contacts.getSelectedContactForenames()!=null &&
	             !contacts.getSelectedContactForenames().equals(""))
	            salutation = "Dear " + contacts.getSelectedContactForenames();
	        
	        // Setup the text for the letter
	        String letterText = "<p>" + contactName + "<br>" +contactAddress +"</p>" +
	                            "<p>" + today +"</p>";
	        
	        // The letter so far has one paragraph for the name and address and one for the date.
	        // An optional salutation paragraph follows, then an empty paragraph where the body
	        // begins.
	        if (!salutation.equals(""))
	            letterText = letterText +
	                         "<p>" + salutation + "</p>";
	        
	        letterText = letterText + "<p></p>";
	        
	        // Open the letter dialog
	        LetterDialog letter = new LetterDialog(this);
	        
	        // Same parent type, parent ID, contact ID and address ID as the email dialog.
	        // letterCreated below is the public method that records a letter against the selected
	        // contact.
	        letter.setParentType((byte)3);
	        letter.setParentID(warehouseID);
	        letter.setContactID(contactID);
	        letter.setAddressID(addressID);
	        letter.setMessage(letterText);
	        letter.createLetter();
        }
    }

    /**
     * Create an address label for the contact
     * @throws Exception 
     */
	
	private void contactAddressLabel() throws Exception
    {
        // Save any details
        actionSave();

        // Check that there contacts
        if (contacts.getNumberOfContacts()==0) return;

        // Get the address details.
        Address add = this.address.getAddress();
        
        // Returns quietly when the address panel yields no address, before any name or label is
        // built.
        if (add==null) return;
        
        String contactName = "";
        String address = "";
        
        String line1 = add.getLine1();
        String line2 = add.getLine2();
        String line3 = add.getLine3();
        String town = add.getTown();
        String county = add.getCounty();
        String postcode = add.getPostcode();
        String country = add.getCountry();

        // Trim the address text fields
        if (line1!=null && !line1.equals("")) line1 = line1.trim();
        // Labels use plain newlines instead of HTML breaks. Unlike the letter, parts are tested
        // for exactly empty text before trimming, so a whitespace-only part becomes a bare
        // newline. County '  ' becomes a newline with nothing after it.
        if (line2!=null && !line2.equals("")) line2 = "\n" + line2.trim();
        if (line3!=null && !line3.equals("")) line3 = "\n" + line3.trim();
        if (town!=null && !town.equals("")) town = "\n" + town.trim();
        if (county!=null && !county.equals("")) county = "\n" + county.trim();
        if (postcode!=null && !postcode.equals("")) postcode = "\n" + postcode.trim();
        if (country!=null && !country.equals("")) country = "\n" + country.trim();

        address = Params.formatAddress(line1,line2,line3,town,county,postcode,country);
        
        // With several selected contacts, one label text is built per name from
        // getSelectedContactNames, each followed by the warehouse name and the shared address.
        // Otherwise one label is built from the selected contact's formatted name.
        if (contacts.getNumberOfSelectedContacts() > 1)
        {
            // Get the contact names
            Vector<String> contactNames = contacts.getSelectedContactNames();
            Vector<String> labelDetails = new Vector<String>();
            
            for (int i=0; i < contactNames.size(); i++)
            {
                contactName = contactNames.elementAt(i);
        
                // Add the warehouse name
                if (!warehouseName.getText().equals(""))
                {
                    // A newline separates the contact name from the warehouse name only when the
                    // name is not empty, so a nameless contact's label starts with the warehouse
                    // name.
                    if (!contactName.equals("")) contactName = contactName + "\n";
                    
                    contactName = contactName + warehouseName.getText();
                }
                
                // Add the details to the vector
                labelDetails.addElement(contactName + "\n" + address);
            }
            
            try
            {
                // Create the address labels
                new AddressLabel(parentFrame,labelDetails);
            }
            catch (Exception ex)
            {
                // Rethrown, so the Label button's handler restores the cursor and reports the
                // message.
                throw ex;
            }
            
        }
        else
        {
	        // Get the contact name
	        contactName = Params.formatName(contacts.getSelectedContactSalutation(),
	        		                        contacts.getSelectedContactForenames(),
	        		                        contacts.getSelectedContactSurname());
        
	        // Add the warehouse name
	        if (!warehouseName.getText().equals(""))
	        {
	            // Same rule as the multiple-label loop: the newline goes in only when the
	            // formatted name is not empty.
	            if (!contactName.equals("")) contactName = contactName + "\n";
	            
	            contactName = contactName + warehouseName.getText();
	        }
	
	        try
	        {
	            // Create the address label
	            new AddressLabel(parentFrame,contactName + "\n" + address);
	        }
	        catch (Exception ex)
	        {
	            // Rethrown to the Label button's handler, as in the multiple-label branch.
	            throw ex;
	        }
        }
    }

    /**
     * Create a manual contact
     * @throws Exception 
     */
	
	private void manualContact() throws Exception
    {
        // Save any details
        actionSave();
        
        // Get the selected contact ID
        long contactID = contacts.getSelectedContactID();
        // The email address is read before the zero-ID check and passed to the dialog together
        // with the contact ID.
        String contactEmailAddress = contacts.getSelectedContactEmailAddress();
        
        // With no selected contact, the save above has still run, but no dialog opens.
        if (contactID==0L) return;
        
        // Set the correspondence details
        if (manualContactDetails!=null) manualContactDetails.close();
        
        // Any dialog still open from an earlier click was closed just above, so only one manual
        // contact dialog is tracked. The field is kept because saveDetails(Byte,Integer,Long)
        // reads the entered values back from it.
        manualContactDetails = new ContactHistoryDetails(this,parentFrame,
        		                                         contactID,(byte)1,
        		                                         0,
        		                                         contactEmailAddress);
        // addDetails opens the dialog for a new entry. Nothing is written to the database until
        // the save callback runs.
        manualContactDetails.addDetails();
    }

    /**
     * Import emails
     * @throws Exception 
     */
	
	private void importEmails() throws Exception
    {
        // Save any details
        actionSave();
        
        // Get the selected contact ID
        long contactID = contacts.getSelectedContactID();
        String contactEmailAddress = contacts.getSelectedContactEmailAddress();
        
        if (contactID==0L) return;
        
        // Importing is done by the contact history panel for the selected contact and its email
        // address. A zero contact ID returns before this call.
        contactHistory.importEmails(contactID,contactEmailAddress);
    }

    /**
     * Add a task
     * @throws Exception 
     */
	
	private void addTask() throws Exception
    {
        // Save any details
        actionSave();
        
        // Get the selected contact ID
        long contactID = contacts.getSelectedContactID();
        
        if (contactID==0L) return;
        
        // Get the contact details
        String contactName = Params.formatName(contacts.getSelectedContactSalutation(),
        		                               contacts.getSelectedContactForenames(),
        		                               contacts.getSelectedContactSurname());
        
        // Show the task dialog
        if (taskDetails!=null) taskDetails.close();
        
        // Any previous task dialog is closed and replaced. dialogClosed(Byte,Integer) clears this
        // field, and saveDetails(Byte,Integer) reads the entered task from it, so those callbacks
        // rely on the dialog stored here.
        taskDetails = new TaskDetails(this,(byte)1,0,parentFrame,true);
        taskDetails.addDetails();
        // The contact ID is boxed as a Long for showContact, with the formatted name. The final
        // argument is an empty string.
        taskDetails.showContact(new Long(contactID),contactName,"");
    }

    /**
     * Add an Outlook contact.
     * @throws Exception 
     */
	
	private void addToOutlookContacts() throws Exception
    {
        // Save any details
        actionSave();

        // Check that there are contacts
        if (contacts.getNumberOfContacts()==0) return;
		
		// Open Outlook
        Outlook outlookApplication = new Outlook();
        
		// Get the address details
        Address add = this.address.getAddress();
        
        // Outlook is opened before any contact detail is read, so an Outlook failure stops the
        // action before anything is created.
        String line1 = add.getLine1();
        String line2 = add.getLine2();
        String line3 = add.getLine3();
        String town = add.getTown();
        String county = add.getCounty();
        String postcode = add.getPostcode();
        String country = add.getCountry();
        
        // Trim the address text fields
        if (line1!=null && !line1.equals("")) line1 = line1.trim();
        // Same newline-prefixed address parts as the address label. The full joined text becomes
        // the business address, and the town, county, postcode and country fields get the parts
        // again after StringManager.replaceChar with '\n'.
        if (line2!=null && !line2.equals("")) line2 = "\n" + line2.trim();
        if (line3!=null && !line3.equals("")) line3 = "\n" + line3.trim();
        if (town!=null && !town.equals("")) town = "\n" + town.trim();
        if (county!=null && !county.equals("")) county = "\n" + county.trim();
        if (postcode!=null && !postcode.equals("")) postcode = "\n" + postcode.trim();
        if (country!=null && !country.equals("")) country = "\n" + country.trim();

        String address = Params.formatAddress(line1,line2,line3,town,county,postcode,country);
        
        // Get the details of the selected contacts
        Vector<Vector<Object>> contactDetails = contacts.getSelectedContactDetails();
        
        // For each selected contact
        for (int i=0; i < contactDetails.size(); i++)
        {
            // Get the contact details
            Vector contactDetail = contactDetails.elementAt(i);

            // Each detail vector is read by position: 0 contact ID (Long), 1 salutation, 2
            // forenames, 3 surname, 4 telephone, 5 fax, 6 mobile, 7 email, 8 contact type. Any
            // change to what getSelectedContactDetails() returns must keep this order and these
            // types.
            long contactID = ((Long)contactDetail.elementAt(0)).longValue();
            String salutation = (String)contactDetail.elementAt(1);
            String forenames = (String)contactDetail.elementAt(2);
            String surname = (String)contactDetail.elementAt(3);
            String telephone = (String)contactDetail.elementAt(4);
            String fax = (String)contactDetail.elementAt(5);
            String mobile = (String)contactDetail.elementAt(6);
            String emailAddress = (String)contactDetail.elementAt(7);
            String contactType = (String)contactDetail.elementAt(8);
            
            // Get the contacts folder
        	OutlookFolder folder = 
        		outlookApplication.getDefaultFolder(FolderType.CONTACTS);			            
        
        	// Create the contact
			OutlookContact contact = (OutlookContact)folder.createItem(ItemType.CONTACT);
			
			// One new item is created in the default Contacts folder for each selected contact.
			// The contact type becomes the job title and the warehouse name the company.
			contact.setFirstName(forenames);
			contact.setLastName(surname);
			contact.setBusinessTelephoneNumber(telephone);
			contact.setBusinessFaxNumber(fax);
			contact.setMobileTelephoneNumber(mobile);
			contact.setEmail1Address(emailAddress);
			contact.setCompanyName(warehouseName.getText());
			contact.setJobTitle(contactType);
			
			contact.setBusinessAddress(address);
			contact.setBusinessAddressCity(StringManager.replaceChar(town,'\n',""));
			contact.setBusinessAddressState(StringManager.replaceChar(county,'\n',""));
			contact.setBusinessAddressPostalCode(StringManager.replaceChar(postcode,'\n',""));
			contact.setBusinessAddressCountry(StringManager.replaceChar(country,'\n',""));
			
			// Each contact is saved before the next one is built, inside the loop.
			contact.save();
        }
        
        // The confirmation is shown after the loop whatever the number of selected contacts.
        JOptionPane.showMessageDialog(parentFrame,
        		                      "The contact(s) have been created",
        		                      "Outlook Contacts",
        		                      JOptionPane.INFORMATION_MESSAGE);
    }

    /**
     * Email a message to the contact
     * 
     * @param parameters The email parameters
     */
	
	public void sendEmail(SendEmailParameters parameters) throws Exception
    {
		// A null parameter object returns without sending, logging or showing anything.
		if (parameters==null) return;
		
		// Declare the email parameters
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
    
	    // Get the email parameters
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
	    
	    // Null address, subject and message values become empty strings before sending, so
	    // contactEmailSent stores quoted empty text for them rather than SQL NULL.
	    if (emailFromName==null) emailFromName = "";
	    if (emailFromList==null) emailFromList = "";
	    if (emailToList==null) emailToList = "";
	    if (emailCCList==null) emailCCList = "";
	    if (emailBCCList==null) emailBCCList = "";
	    if (emailSubject==null) emailSubject = "";
	    if (emailMessage==null) emailMessage = "";

	    // Send the email
	    if (emailAttachments == null || emailAttachments.isEmpty())
        {
		    // Without attachments, the overload that takes no attachment argument is used. The
		    // final argument is false here, while emailWarehouse passes true.
		    SendEmail.sendOutlookMsg(emailToList,emailCCList,emailBCCList,
		    		                 emailSubject,emailMessage,
	                                 importanceType,
	                                 outlookAccount,
	                                  false);
        }
	    else
        {
		    // With attachments, the overload that takes the attachment vector is used, with the
		    // same other arguments.
		    SendEmail.sendOutlookMsg(emailToList,emailCCList,emailBCCList,
		    		                 emailSubject,emailMessage,emailAttachments,
	                                 importanceType,
	                                 outlookAccount,
	                                 false);
        }
	    
	    // Record the email as sent
	    contactEmailSent(emailToList,emailCCList,emailBCCList,emailFromList,
	    		         emailSubject,emailMessage,emailAttachments,importanceType,
	    		         standardLetterName);
	    
	    // The confirmation appears only after both sending and logging succeed. An exception from
	    // either skips it and goes to the caller.
	    JOptionPane.showMessageDialog(parentFrame,
                                      "The email has been sent",
                                      "Email",
                                      JOptionPane.INFORMATION_MESSAGE);
    }

    /**
     * Save the contact email as sent.
     * 
     * @param emailToList The list of email addresses to send the email to.
     * @param emailCCList The list of email addresses to copy the email to.
     * @param emailBCCList The list of email addresses to blind copy the email to.
     * @param emailFromList The list of email addresses the email is sent from.
     * @param emailSubject The email subject.
     * @param emailMessage The email message.
     * @param emailAttachments The email attachments.
     * @param emailImportance The email importance.
     * @param standardLetterName The standard letter name.
     * @throws Exception 
     */
	
	private void contactEmailSent(String emailToList,
            String emailCCList,
            String emailBCCList,
            String emailFromList,
            String emailSubject,
            String emailMessage,
            Vector emailAttachments,
            int emailImportance,
            String standardLetterName) throws Exception
    {
        // Save the email details
        String saveStatement = null;
        // The history row is attached to whichever contact is selected in the contacts panel at
        // the moment of logging.
        long contactID = contacts.getSelectedContactID();
        
        // Each non-null text is escaped with SQLStringFormat and wrapped in single quotes. A null
        // one is concatenated as the word null, which SQL reads as NULL.
        if (emailFromList!=null) emailFromList = "'" + StringManager.SQLStringFormat(emailFromList) + "'";
        if (emailToList!=null) emailToList = "'" + StringManager.SQLStringFormat(emailToList) + "'";
        if (emailCCList!=null) emailCCList = "'" + StringManager.SQLStringFormat(emailCCList) + "'";
        if (emailBCCList!=null) emailBCCList = "'" + StringManager.SQLStringFormat(emailBCCList) + "'";
        if (emailSubject!=null) emailSubject = "'" + StringManager.SQLStringFormat(emailSubject) + "'";
        if (emailMessage!=null) emailMessage = "'" + StringManager.SQLStringFormat(emailMessage) + "'";
        
        // The Attachments column holds 'T' when at least one attachment was sent, otherwise 'F'.
        // The attachment files themselves are handled after the email row.
        String attachments = "'F'";
        
        if (emailAttachments!=null && !emailAttachments.isEmpty()) attachments = "'T'";
        
        // Get the current time
        LightDateTimeField emailSentDate = new LightDateTimeField();
        
        emailSentDate.setDisplayFormat(Params.dateTimeFormat,
        		                       Params.dateDelimiter,
        		                       Params.timeDelimiter,
        		                       Params.dateTimeDBFormat);
        // The sent time is the current time from Params, formatted for the database through a
        // LightDateTimeField. The same value goes into tblEmail and the contact history row.
        emailSentDate.setDateTime(Params.getCurrentTime());
        
        try
        {
            // Create the email
            long emailID = IDGenerator.getID("tblEmail","ID");
        
	        // The 11 column names and 11 values are matched by position and must stay in the same
	        // order. The content type is always written as 'text/html'.
	        saveStatement = " insert into tblEmail" +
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
	        	 			emailBCCList + "," +
	        	 			emailSubject + "," +
	        	 			emailSentDate.getDBDateTime() + "," +
	        	 			"'text/html'," +
	        	 			attachments + "," +
	        	 			emailImportance + "," +
	        	 			emailMessage + ")";
	        	   
	        // Nothing is committed yet. The email, attachment and history rows are committed
	        // together at the end, and any exception calls rollback.
	        Params.db_statement.executeUpdate(saveStatement);
	        
	        // Save any attachments
	        if (emailAttachments!=null && !emailAttachments.isEmpty())
            {		
	            // Create the attachment file directory if it doesn't exist
	            File directory = new File(Params.attachmentDirectory,"" + emailID);
	            
	            // Attachments are filed under a directory named after the new email ID inside
	            // Params.attachmentDirectory. For email 42, a file report.pdf goes to
	            // <attachmentDirectory>/42/report.pdf.
	            FileManager.createDirectory(directory);
        
	            // Save each attachment record
	            for (int i=0; i < emailAttachments.size(); i++)
                {
	                // Get the attachment details
	                File emailAttachment = (File)emailAttachments.elementAt(i);
	                // The target keeps only the file name of the original, so the directory per
	                // email ID is what separates attachments of different emails.
	                File attachmentFile = new File(directory,emailAttachment.getName());
	        		
	                // Start a thread to copy the attachment file
	        		new CopyFileThread(emailAttachment,attachmentFile).start();
        			
	        		// Attachment IDs restart at 1 for each email and follow the vector order:
	        		// three files get 1, 2 and 3. The copy runs on the thread started just above,
	        		// so this row is written without waiting for the copy.
	        		int attachmentID = i+1;
			                
	        		// Save the attachment details
	        		saveStatement = " insert into tblEmailAttachment" +
	                         		"\t(EmailID," +
	                         		"\t AttachmentID," +
	                         		"\t Filename) values (" +
	                         		emailID + "," +
	        					    attachmentID + "," +
	        					    "'" + StringManager.SQLStringFormat(StringManager.slashStringFormat(attachmentFile.getPath())) + "')";
			       
	        		// The stored Filename is the target path under the attachment directory,
	        		// passed through slashStringFormat and SQLStringFormat before quoting.
	        		Params.db_statement.executeUpdate(saveStatement);
                }
            }
	
            // The history ID is the contact's next number from getContactHistoryID, taken before
            // this insert.
            int ID = getContactHistoryID(contactID);
            String notes = "";
            
            // With a standard letter name L, the note reads 'L email sent to the contact'. Without
            // one it is 'Email sent to the contact'.
            if (standardLetterName!=null && !standardLetterName.equals(""))
                notes = "'" + StringManager.SQLStringFormat(standardLetterName) + " email sent to the contact'";
            else
                notes = "'Email sent to the contact'";
            
            // ContactType 1 and MadeOrReceived 1 are the values this class writes for a sent
            // email. Letters use type 2 and tasks type 7. UserID is the logged-in Params.userID,
            // quoted but not escaped.
            saveStatement = " insert into tblContactHistory" +
									"\t(ContactID," +
									"\t ID," +
									"\t ContactDateTime," +
									"\t ContactType," +
									"\t MadeOrReceived," +
									"\t UserID," +
									"\t ContactNotes," +
									"\t EmailID) values (" +
									contactID + "," +
									ID + "," +
									emailSentDate.getDBDateTime() + "," +
									1 + "," +
									1 + "," +
									"'" + Params.userID + "'," +
									notes + "," +
									emailID + ")";

            Params.db_statement.executeUpdate(saveStatement);
                    
            // A single commit covers the email row, any attachment rows and the history row.
            Params.db.commit();
            
            // The History tab is reloaded for this warehouse with parent type 3, so the new entry
            // appears.
            contactHistory.find(warehouseID,3);
        }
        catch(SQLException ex)
        {
            try
            {
                // A failed rollback is ignored, so the original database error is the one
                // reported.
                Params.db.rollback();
            }
            catch (SQLException ex2) {}

            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() +
                               "] Database error code:" + ex.getErrorCode());
        }
        catch(Exception ex)
        {
            try
            {
                Params.db.rollback();
            }
            catch (SQLException ex2) {}
            
            // Non-SQL exceptions, such as one from IDGenerator or from creating the directory, are
            // rethrown unchanged after the rollback.
            throw ex;
        }
    }

    /**
     * Notify the Warehouse object a letter has been created.
     * 
     * @param standardLetterName The standard letter name.
     * @param letterText The letter text.
     */
	
	public void letterCreated(String standardLetterName,
	                          String letterText) throws Exception
    {
        // Public entry point that records a created letter against the selected contact. It
        // forwards to contactLetterCreated.
        contactLetterCreated(standardLetterName,letterText);
    }

    /**
     * Save the contact letter
     * 
     * @param standardLetterName The standard letter name.
     * @param letterText The letter text.
     * @throws Exception 
     */
	
	private void contactLetterCreated(String standardLetterName,
	                                  String letterText) throws Exception
    {
        // Save the details
        String saveStatement = null;
        // As with emails, the history row goes to whichever contact is selected when this runs.
        long contactID = contacts.getSelectedContactID();
        
        // A null letter text stays null and is concatenated as SQL NULL. Any other text is escaped
        // and quoted.
        if (letterText!=null) letterText = "'" + StringManager.SQLStringFormat(letterText) + "'";
        
        // Get the current time
        LightDateTimeField contactDateTime = new LightDateTimeField();
        
        contactDateTime.setDisplayFormat(Params.dateTimeFormat,
        		                         Params.dateDelimiter,
        		                         Params.timeDelimiter,
        		                         Params.dateTimeDBFormat);
        contactDateTime.setDateTime(Params.getCurrentTime());
        
        try
        {
            // Create the letter
            long letterID = IDGenerator.getID("tblLetter","ID");
        
	        // The letter body gets its own ID and tblLetter row. The history row then points to it
	        // through LetterID.
	        saveStatement = " insert into tblLetter" +
	        	 			"\t(ID," +
	        	 			"\t LetterText) values (" +
	        	 			letterID + "," +
	        	 			letterText + ")";
	        	   
	        Params.db_statement.executeUpdate(saveStatement);
	
            int ID = getContactHistoryID(contactID);
            String notes = "";
            
            // With a standard letter name L, the note reads 'L letter sent to the contact'.
            // Without one it is 'Letter sent to the contact'.
            if (standardLetterName!=null && !standardLetterName.equals(""))
                notes = "'" + StringManager.SQLStringFormat(standardLetterName) + " letter sent to the contact'";
            else
                notes = "'Letter sent to the contact'";
            
            // Contact type 2 marks the letter entries written here, against 1 for emails and 7 for
            // tasks.
            saveStatement = " insert into tblContactHistory" +
									"\t(ContactID," +
									"\t ID," +
									"\t ContactDateTime," +
									"\t ContactType," +
									"\t MadeOrReceived," +
									"\t UserID," +
									"\t ContactNotes," +
									"\t LetterID) values (" +
									contactID + "," +
									ID + "," +
									contactDateTime.getDBDateTime() + "," +
									2 + "," +
									1 + "," +
									"'" + Params.userID + "'," +
									notes + "," +
									letterID + ")";

            Params.db_statement.executeUpdate(saveStatement);
                    
            // The letter row and the history row are committed together. Either failure rolls both
            // back in the catches below.
            Params.db.commit();
            
            // The History tab is reloaded so the letter entry appears at once.
            contactHistory.find(warehouseID,3);
        }
        catch(SQLException ex)
        {
            try
            {
                Params.db.rollback();
            }
            catch (SQLException ex2) {}

            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() +
                               "] Database error code:" + ex.getErrorCode());
        }
        catch(Exception ex)
        {
            try
            {
                Params.db.rollback();
            }
            catch (SQLException ex2) {}
            
            throw ex;
        }
    }

    /**
     * Get the next contact history ID for the contact.
     * 
     * @param contactID The contact ID.
     * @return The next contact history ID for the contact.
     * @throws Exception 
     */
	
	private int getContactHistoryID(long contactID) throws Exception
    {
        // History rows are numbered per contact: the next ID is the contact's current maximum plus
        // one. With IDs 1, 2 and 4 the result is 5. With no rows, max(ID) is NULL, getInt reads it
        // as 0, and the result is 1.
        int contactHistoryID = 0;
        
        // Build the query
        String query = " select max(ID) from" +
                       "\t tblContactHistory" +
                       " where" +
                       "\t ContactID = " + contactID;
     		   			   
        try
        {
            // Execute the query
            ResultSet resultSet = Params.db_statement.executeQuery(query);
            
            // Get the contact history ID
            if (resultSet.next())
                contactHistoryID = resultSet.getInt(1);
            
            // Close the recordset
           resultSet.close();
        }
        catch (SQLException ex)
        { 
            // The same exception wrapping as elsewhere. No ID is returned when the query fails.
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() +
                                "] Database error code:" + ex.getErrorCode());
        }
        
        // Increment the value
        contactHistoryID++;
        
        // Each caller inserts its history row with this value inside its own transaction before
        // committing.
        return contactHistoryID;
    }

    /**
     * Save the contact's details
     * 
     * @param modeParam The mode (none).
     * @param rowParam The row (none).
     * @param contactIDParam The contact ID.
     */
	
	public void saveDetails(Byte modeParam,
            Integer rowParam,
            Long contactIDParam)
    {
		// Get the parameters (mode and row not used)
		byte mode = modeParam.byteValue();
		// All three wrappers are unboxed. Only the contact ID is used, as the ContactID of the new
		// history row.
		int row = rowParam.intValue();
		long contactID = contactIDParam.longValue();
		
        try
        {
	        // Save the details
	        LightDateTimeField contactDateTime = new LightDateTimeField();
	        
	        contactDateTime.setDisplayFormat(Params.dateTimeFormat,
	        		                         Params.dateDelimiter,
	        		                         Params.timeDelimiter,
	        		                         Params.dateTimeDBFormat);
	        // Every value comes from manualContactDetails, the dialog opened by manualContact(),
	        // so this callback relies on that dialog still being stored in the field.
	        contactDateTime.setDateTime(manualContactDetails.getContactDateTime());
	        int contactType = manualContactDetails.getContactType();
	        int madeOrReceived = manualContactDetails.getMadeOrReceived();
	        String userID = manualContactDetails.getUserID();
	        String contactNotes = manualContactDetails.getContactNotes();
	        String filename = manualContactDetails.getCorrespondenceFilename();
	        long emailID = manualContactDetails.getEmailID();
	        long letterID = manualContactDetails.getLetterID();
	                
	        // User, notes and filename are trimmed, escaped and quoted when present; a null one
	        // goes into the statement as NULL. The email and letter IDs are written as numbers
	        // exactly as returned, including 0.
	        if (userID!=null) userID = "'" + StringManager.SQLStringFormat(userID.trim()) + "'";
	        if (contactNotes!=null) contactNotes = "'" + StringManager.SQLStringFormat(contactNotes.trim()) + "'";
	        if (filename!=null) filename = "'" + StringManager.SQLStringFormat(filename.trim()) + "'";
	        
            // Get the contact history ID
            int ID = getContactHistoryID(contactID);
            
	        // Ten column names and ten values, matched by position, so both lists must change
	        // together.
	        String saveStatement = " insert into tblContactHistory" +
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
	                               ID + "," +
	                               contactDateTime.getDBDateTime() + "," +
	                               contactType + "," +
	                               madeOrReceived + "," +
	                               userID + "," +
	                               contactNotes + "," +
	                               filename + "," +
	                               emailID + "," +
	                               letterID + ")";
	        
	        // The insert uses the contact's next history ID fetched just above.
	        Params.db_statement.executeUpdate(saveStatement);
	        // Committed straight away, then the History tab is reloaded for this warehouse.
	        Params.db.commit();
	        
	        contactHistory.find(warehouseID,3);
        }
        catch(SQLException ex)
        {
            try
            {
                Params.db.rollback();
            }
            catch (SQLException ex2) {}
 
            // Errors end in a dialog here, after the rollback, instead of being thrown to the
            // caller.
            JOptionPane.showMessageDialog(parentFrame,
            		                      ex.getMessage() + " [" + ex.getSQLState() +
                                          "] Database error code:" + ex.getErrorCode(),
                                          "Error",
                                          JOptionPane.ERROR_MESSAGE);
        }
        catch(Exception ex)
        {
            try
            {
                Params.db.rollback();
            }
            catch (SQLException ex2) {}
            
            JOptionPane.showMessageDialog(parentFrame,
                                          ex.getMessage(),
                                          "Error",
                                          JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Notify the Warehouse object the task dialog has been closed.
     * 
     * @param taskModeParam The task mode.
     * @param rowParam The selected row
     */
	
	public void dialogClosed(Byte taskModeParam,
            Integer rowParam)
    {
        // Clear the task dialog object
        taskDetails = null;
    }

    /**
     * Notify the Warehouse object a task has been saved.
     * 
     * @param modeParam The task mode.
     * @param rowParam The selected row
     */
	
	public void saveDetails(Byte modeParam,
            Integer rowParam)
    {
        // Save the task details
        try
        {
            // saveTaskDetails writes the task, its brand rows and a history row without
            // committing. The commit here makes them permanent together, and any exception rolls
            // them back.
            saveTaskDetails();
            
            Params.db.commit();
            
            // Params.myTasks is refreshed, with true, only when it exists.
            if (Params.myTasks!=null) Params.myTasks.refresh(true);
        }
        catch (Exception ex)
        {
            try
            {
                Params.db.rollback();
            }
            catch (SQLException ex2) {}
            
            // As with manual contacts, failures end in an error dialog rather than being thrown.
            JOptionPane.showMessageDialog(parentFrame,
                                          ex.getMessage(),
                                          "Error",
                                          JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Save the task details.
     * @throws Exception 
     */
	
	private void saveTaskDetails() throws Exception
    {
        // Three date fields turn the dialog's values into database literals: a date-only field for
        // TaskDate, and date-time fields for TaskTime and ReminderDateTime.
        LightDateField taskDate = new LightDateField();
        LightDateTimeField taskTime = new LightDateTimeField();
        LightDateTimeField reminderDateTime = new LightDateTimeField();
        
        // Set the date fields display format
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
        
        // Save the details
        long contactID = taskDetails.getContactID();
        // taskType is also used later as an index into TaskDetails.taskTypes for the history note.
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
        
        // User and both notes are trimmed, escaped and quoted when present. A null one is written
        // as SQL NULL.
        if (userID!=null) userID = "'" + StringManager.SQLStringFormat(userID.trim()) + "'";
        if (taskNotes!=null) taskNotes = "'" + StringManager.SQLStringFormat(taskNotes.trim()) + "'";
        if (postTaskNotes!=null) postTaskNotes = "'" + StringManager.SQLStringFormat(postTaskNotes.trim()) + "'";
        
        // Closed, Reminder and ReminderDismissed are stored as the quoted literals 'T' or 'F'.
        String closed = "'F'";
        
        if (taskClosed) closed = "'T'";
        
        String reminder = "'F'";
        
        if (rem) reminder = "'T'";
        
        // Set the dismissed value
        String reminderDismissed = "'F'";
        
        if (dismissed) reminderDismissed = "'T'";
        // The reminder field starts from the task time's display text. Then minus reminderValue
        // minutes is added to the Calendar from getDateTime. For a 10:30 task, reminderValue 15
        // gives 10:15 and 90 gives 09:00.
        reminderDateTime.setDateTime(taskTime.getText());
        reminderDateTime.getDateTime().add(Calendar.MINUTE,reminderValue * -1);
        
        try
        {
            // Create the task
            long ID = IDGenerator.getID("tblTask","ID");
            
	        // Fourteen column names and fourteen values, matched by position.
	        String saveStatement = " insert into tblTask" +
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
	        
	        // Save any brands discussed
	        if (!brandsDiscussedIDs.isEmpty())
            {
	            // One tblTaskBrand row is written per brand ID, pairing it with the new task ID.
	            for (int i=0; i < brandsDiscussedIDs.size(); i++)
                {
	                long brandID = brandsDiscussedIDs.elementAt(i).longValue();
	                
		            saveStatement = " insert into tblTaskBrand" +
		                            "   (TaskID," +
		                            "    BrandID) values (" +
		                            ID + "," +
		                            brandID + ")";
		        
		            Params.db_statement.executeUpdate(saveStatement);
                }
            }
	        
            // Get the contact history ID
            int contactHistoryID = getContactHistoryID(contactID);
            
	        // taskType indexes TaskDetails.taskTypes directly, so it must be within that array.
	        // The doubled quotes inside the SQL literal make the stored note begin with the type
	        // name in single quotes: type name T gives 'T' task created for the contact.
	        String notes = "'''" + TaskDetails.taskTypes[taskType] + "'' task created for the contact'";
	        
	        // The history row uses the task time as its contact time, with type 7, and links the
	        // task through TaskID.
	        saveStatement = " insert into tblContactHistory" +
	                    		"\t(ContactID," +
	                    		"\t ID," +
	                    		"\t ContactDateTime," +
	                    		"\t ContactType," +
	                    		"\t MadeOrReceived," +
	                    		"\t UserID," +
	                        	"    TaskID," +
	                    		"\t ContactNotes) values (" +
	                    		contactID + "," +
	                    		contactHistoryID + "," +
	                    		taskTime.getDBDateTime() + "," +
	                    		7 + "," +
	                    		1 + "," +
	                    		"'" + Params.userID + "'," +
	                        	ID + "," +
	                    		notes + ")";

	        Params.db_statement.executeUpdate(saveStatement);
	        
	        // The History tab is reloaded here, before the caller commits.
	        contactHistory.find(warehouseID,3);
	    }
	    catch(SQLException ex)
	    {
	        // SQL errors are wrapped with state and code and then thrown to
	        // saveDetails(Byte,Integer), which rolls back.
	        throw new Exception(ex.getMessage() + " [" + ex.getSQLState() +
	                           "] Database error code:" + ex.getErrorCode());
	    }
	    catch(Exception ex)
	    {
	        throw ex;
	    }
    }

    /**
     * Call the "actionSave" method.
     * @throws Exception 
     */
	
	public void actionSave() throws Exception
    {
        // Looks up a public no-argument actionSave on the parent's runtime class and invokes it.
        // getMethod and invoke treat the null arrays as no parameters and no arguments. Every
        // contact action and the YES choice of the navigation prompt save through here.
        try
        {
            // Define the method parameter and argument types
            Class[] parameterTypes = null;
            Object[] arguments = null;
            
            // Get the method
            Method actionSaveMethod = parent.getClass().getMethod("actionSave",parameterTypes);
            
            // Execute the method
            actionSaveMethod.invoke(parent,arguments);
        }
        catch (NoSuchMethodException e)
        {
            // Lookup and access failures are rethrown unchanged. A parent lacking the method makes
            // every caller fail with NoSuchMethodException.
            throw e;
        }
        catch (IllegalAccessException e)
        {
            throw e;
        }
        catch (InvocationTargetException e)
        {
            // The parent's own exception is unwrapped from InvocationTargetException, so callers
            // show its message rather than the reflection wrapper's.
            throw (Exception)e.getCause();
        }
    }

    /**
     * Call the "previousRecord" method.
     * @throws Exception 
     */
	
	private void previousRecord() throws Exception
    {
        // The same reflective pattern as actionSave, calling the parent's public previousRecord().
        try
        {
            // Define the method parameter and argument types
            Class[] parameterTypes = null;
            Object[] arguments = null;
            
            // Get the method
            Method previousRecordMethod = parent.getClass().getMethod("previousRecord",parameterTypes);
            
            // Execute the method
            previousRecordMethod.invoke(parent,arguments);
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
            // The parent's exception is unwrapped, as in actionSave.
            throw (Exception)e.getCause();
        }
    }

    /**
     * Call the "nextRecord" method.
     * @throws Exception 
     */
	
	private void nextRecord() throws Exception
    {
        // The same reflective pattern as actionSave, calling the parent's public nextRecord().
        try
        {
            // Define the method parameter and argument types
            Class[] parameterTypes = null;
            Object[] arguments = null;
            
            // Get the method
            Method nextRecordMethod = parent.getClass().getMethod("nextRecord",parameterTypes);
            
            // Execute the method
            nextRecordMethod.invoke(parent,arguments);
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
            // The parent's exception is unwrapped, as in actionSave.
            throw (Exception)e.getCause();
        }
    }

    /**
     * Check the mandatory information has been entered.
     * @throws Exception 
     */
	
	public void checkMand() throws Exception
    {
        // Check that a warehouse name has been entered
        if (warehouseName.getText().equals(""))
        {
            // Focus goes to the name field before throwing, so the user lands on the missing value
            // when the error is shown. save() stops at this exception.
            warehouseName.requestFocus();
            throw new Exception("Enter a warehouse name");
        }
        
        Address address = this.address.getAddress();
        
        if (address.getLine1()==null &&
            address.getLine2()==null &&
            address.getLine3()==null &&
            address.getTown()==null &&
            address.getCounty()==null &&
            address.getPostcode()==null &&
            address.getCountry()==null)
        {
        }
    }

    /**
     * Initialise the Warehouse.
     */
	
	public void init()
    {
        // Set the format style of the number code fields
        salesOrderNumberCode.setFormatStyle((byte)0);
        // Both order number code fields get format style 0 before anything else is initialised.
        transferOrderNumberCode.setFormatStyle((byte)0);
        
        // Initialise the panels
        address.init();
        // The children are initialised here, before clear() below calls their clear methods.
        otherAddresses.init();
        contacts.init();
        contactHistory.init();
        rhd.init();
        weeklyStorage.init();

        try
        {
	        // Set enabled the delete buttons depending on the users authority
	        boolean deleteEnabled = Params.deleteRecordsEnabled();
	        
	        // Both delete buttons follow the user's delete permission from Params. If the check
	        // throws, the error is shown and the buttons keep their current state.
	        deleteAddressButton.setEnabled(deleteEnabled);
	        deleteContactButton.setEnabled(deleteEnabled);
        }
        catch (Exception ex)
        {
            JOptionPane.showMessageDialog(parentFrame,
                                          ex.getMessage(),
                                          "Error",
                                          JOptionPane.ERROR_MESSAGE);
        }
        
        // Get the address types
        try
        {
            // The address type list must be loaded before clear() below, which selects index 0,
            // the blank entry getAddressTypes adds.
            getAddressTypes();
        }
        catch (Exception ex)
        {
            JOptionPane.showMessageDialog(parentFrame,
                                          ex.getMessage(),
                                          "Error",
                                          JOptionPane.ERROR_MESSAGE);
        }

   		// Clear the details
   		clear();
   		// Focus ends on the name field, ready for a new warehouse.
   		warehouseName.requestFocus();
    }

    /**
     * Clear the warehouse details.
     */
	
	public void clear()
    {
        // Clear the details
        warehouseID = 0L;
        // Navigation stays disabled until find(long,boolean,boolean) sets it. save() checks for a
        // row with warehouseID and inserts when none exists.
        previous.setEnabled(false);
        next.setEnabled(false);
        warehouseName.setText("");
        // Index 0 is the blank entry added by getAddressTypes. It maps back to ID 0.
        addressType.setSelectedIndex(0);
        // addressID is reset here. save() replaces it with the value returned by address.save().
        addressID = 0;
        address.clear();
        phoneNumber.setText("");
        faxNumber.setText("");
        emailAddress.setText("");
        warehouseNumber.setText("");
        exciseNumber.setText("");
        vatNumber.setText("");
        directDelivery.setSelected(false);
        palletServiceAvailable.setSelected(false);
        transmitOrdersToEDI.setSelected(false);
        exportToSage.setSelected(false);
        salesOrderNumberCode.setText("");
        transferOrderNumberCode.setText("");
        // Index 0 is the first entry of the duty status list chosen in the constructor. It is also
        // the value modified() compares against for a new record.
        dutyStatus.setSelectedIndex(0);
        LCBExciseDutyAccount.setText("");
        LCBCustomsDutyAccount.setText("");
        
        try
        {
            // Any exception from clearing the amount field is ignored, so the rest of the reset
            // still runs.
            halfRateVolume.setAmount("");
        }
        catch (Exception e) {}
        
        emailPurchaseOrderTo.setText("");
        emailPurchaseOrderCC.setText("");
        emailedPurchaseOrderDirectory.setText("");
        emailSalesOrderTo.setText("");
        emailSalesOrderCC.setText("");
        emailedSalesOrderDirectory.setText("");
        notes.setText("");
        otherAddresses.clear();
        contacts.clear();
        contactHistory.clear();
        rhd.clear();
        weeklyStorage.clear();
        
        // With foundWarehouse false, modified() compares against blank defaults instead of reading
        // the database.
        foundWarehouse = false;
        warehouseName.requestFocus();
    }

    /**
     * Find a warehouse.
     * 
     * @param warehouseID The warehouse ID.
     * @param enablePrevious <code>true</code> if the previous button is to be
     * enabled, otherwise <code>false</code>.
     * @param enableNext <code>true</code> if the next button is to be
     * enabled, otherwise <code>false</code>.
     * @throws Exception 
     */
	
	public void find(long warehouseID,
	                 boolean enablePrevious,
	                 boolean enableNext) throws Exception
    {
        // Clear the details
        clear();

        // Set the warehouse ID
        this.warehouseID = warehouseID;
        
        // Enable or disable the navigation buttons
        previous.setEnabled(enablePrevious);
        // Clearing comes first, so every field, checkbox and child panel is reset before the new
        // row fills it. The ID and navigation state set here come after clear() and survive it.
        next.setEnabled(enableNext);
        
        // Find the warehouse details
        find();
    }

    /**
     * Find a warehouse.
     * 
     * @throws Exception 
     */
	
	public void find() throws Exception
    {
        // The flag is reset first, so a missing row leaves the panel in the not-found state. It
        // turns true only when the select returns a row.
        foundWarehouse = false;

        // Build the query to get the warehouse details
        String query = " select Name," +
                       "\t AddressTypeID," +
                       "\t AddressID," +
                       "\t Telephone," +
                       "\t Fax," +
                       "\t EmailAddress," +
                       "\t WarehouseNumber," +
                       "\t ExciseNumber," +
                       "\t VATNumber," +
                       "\t DirectDelivery," +
                       "\t PalletServiceAvailable," +
                       "\t TransmitOrdersToEDI," +
                       "\t ExportToSage," +
                       "\t SalesOrderNumberCode," +
                       "\t TransferOrderNumberCode," +
                       "\t DutyStatusID," +
                       "\t LCBExciseDutyAccount," +
                       "\t LCBCustomsDutyAccount," +
                       "\t HalfRateVolume," +
                       "\t EmailPurchaseOrderTo," +
                       "\t EmailPurchaseOrderCC," +
                       "\t EmailedPurchaseOrderDirectory," +
                       "\t EmailSalesOrderTo," +
                       "\t EmailSalesOrderCC," +
                       "\t EmailedSalesOrderDirectory," +
                       "\t Notes" +
                       " from" +
                       "\t tblWarehouse" +
                       " where" +
                       "\t ID = " + warehouseID;
     		   			   
        try
        {
            // Execute the query
            ResultSet resultSet = Params.db_statement.executeQuery(query);
            
            // Columns are read by position, 1 to 26, in the order of the select list, so the query
            // and these getters must change together.
            if (resultSet.next())
            {
                // Get the warehouse details
                warehouseName.setText(resultSet.getString(1));

                // Get the address type
                int addressTypeID = resultSet.getInt(2);
                
                // Get the address
                addressID = resultSet.getLong(3);
                
                // Get the warehouse details
                phoneNumber.setText(resultSet.getString(4));
                faxNumber.setText(resultSet.getString(5));
                emailAddress.setText(resultSet.getString(6));
                warehouseNumber.setText(resultSet.getString(7));
                exciseNumber.setText(resultSet.getString(8));
                vatNumber.setText(resultSet.getString(9));
                String directDelivery = resultSet.getString(10);
                String palletServiceAvailable = resultSet.getString(11);
                String transmitOrdersToEDI = resultSet.getString(12);
                String exportToSage = resultSet.getString(13);
                salesOrderNumberCode.setText(resultSet.getString(14));
                transferOrderNumberCode.setText(resultSet.getString(15));
                
                // Get the duty status
                int dutyStatusID = resultSet.getInt(16);
                LCBExciseDutyAccount.setText(resultSet.getString(17));
                LCBCustomsDutyAccount.setText(resultSet.getString(18));
                
                // HalfRateVolume is read with getFloat, which gives 0 for SQL NULL.
                halfRateVolume.setAmount(resultSet.getFloat(19));
                
                emailPurchaseOrderTo.setText(resultSet.getString(20));
                emailPurchaseOrderCC.setText(resultSet.getString(21));
                emailedPurchaseOrderDirectory.setText(resultSet.getString(22));
                emailSalesOrderTo.setText(resultSet.getString(23));
                emailSalesOrderCC.setText(resultSet.getString(24));
                emailedSalesOrderDirectory.setText(resultSet.getString(25));
                notes.setText(resultSet.getString(26));
                
                // Trim the text
                if (!warehouseName.getText().equals("")) warehouseName.setText(warehouseName.getText().trim());
                // Text is trimmed after loading, so stored padding does not show. An empty field
                // is left as it is.
                if (!phoneNumber.getText().equals("")) phoneNumber.setText(phoneNumber.getText().trim());
                if (!faxNumber.getText().equals("")) faxNumber.setText(faxNumber.getText().trim());
                if (!emailAddress.getText().equals("")) emailAddress.setText(emailAddress.getText().trim());
                if (!warehouseNumber.getText().equals("")) warehouseNumber.setText(warehouseNumber.getText().trim());
                if (!exciseNumber.getText().equals("")) exciseNumber.setText(exciseNumber.getText().trim());
                if (!vatNumber.getText().equals("")) vatNumber.setText(vatNumber.getText().trim());
                if (!salesOrderNumberCode.getText().equals("")) salesOrderNumberCode.setText(salesOrderNumberCode.getText().trim());
                if (!transferOrderNumberCode.getText().equals("")) transferOrderNumberCode.setText(transferOrderNumberCode.getText().trim());
                if (!LCBExciseDutyAccount.getText().equals("")) LCBExciseDutyAccount.setText(LCBExciseDutyAccount.getText().trim());
                if (!LCBCustomsDutyAccount.getText().equals("")) LCBCustomsDutyAccount.setText(LCBCustomsDutyAccount.getText().trim());
                if (!emailPurchaseOrderTo.getText().equals("")) emailPurchaseOrderTo.setText(emailPurchaseOrderTo.getText().trim());
                if (!emailPurchaseOrderCC.getText().equals("")) emailPurchaseOrderCC.setText(emailPurchaseOrderCC.getText().trim());
                if (!emailedPurchaseOrderDirectory.getText().equals(""))
                	emailedPurchaseOrderDirectory.setText(emailedPurchaseOrderDirectory.getText().trim());
                if (!emailSalesOrderTo.getText().equals("")) emailSalesOrderTo.setText(emailSalesOrderTo.getText().trim());
                if (!emailSalesOrderCC.getText().equals("")) emailSalesOrderCC.setText(emailSalesOrderCC.getText().trim());
                if (!emailedSalesOrderDirectory.getText().equals("")) emailedSalesOrderDirectory.setText(emailedSalesOrderDirectory.getText().trim());
                if (!notes.getText().equals("")) notes.setText(notes.getText().trim());
                
                // The address type is selected by name through the parallel vectors. An ID not in
                // the list gives null.
                addressType.setSelectedItem(getAddressTypeName(addressTypeID));
                
                // DutyStatusID is used directly as the combo index, matching save(), which stores
                // getSelectedIndex(). The stored number is therefore a position in the duty status
                // list from Params.
                dutyStatus.setSelectedIndex(dutyStatusID);
                
                // Set the direct delivery flag
                if (directDelivery!=null && directDelivery.equals("T"))
                    this.directDelivery.setSelected(true);
                
                // Set the pallet service available flag
                if (palletServiceAvailable!=null && palletServiceAvailable.equals("T"))
                    this.palletServiceAvailable.setSelected(true);
                
                // Set the transmit orders to EDI flag
                if (transmitOrdersToEDI!=null && transmitOrdersToEDI.equals("T"))
                    this.transmitOrdersToEDI.setSelected(true);
                
                // Set the export to Sage flag
                if (exportToSage!=null && exportToSage.equals("T"))
                    this.exportToSage.setSelected(true);
                
                // The checkbox block above only ever selects boxes, so it relies on clear() having
                // cleared them, which find(long,boolean,boolean) does first. The carets move to 0
                // so the long email and directory fields show their start.
                emailPurchaseOrderTo.setCaretPosition(0);
                emailPurchaseOrderCC.setCaretPosition(0);
                emailedPurchaseOrderDirectory.setCaretPosition(0);
                emailSalesOrderTo.setCaretPosition(0);
                emailSalesOrderCC.setCaretPosition(0);
                emailedSalesOrderDirectory.setCaretPosition(0);
                
                // Set only inside the row branch. From here on modified() reads the database row
                // as its baseline.
                foundWarehouse = true;
            }
            
            // Close the recordset
           resultSet.close();
        }
        catch (SQLException ex)
        { 
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() +
                                "] Database error code:" + ex.getErrorCode());
        }
        
        // The children load only for an existing row: the main address by addressID, the others by
        // warehouse ID, and history with parent type 3.
        if (foundWarehouse)
        {
            try
            {
                // Get the addresses, contacts, contact history, RH&D and storage
                address.find(addressID);
                otherAddresses.find(warehouseID);
                contacts.find(warehouseID);
                contactHistory.find(warehouseID,3);
                rhd.find(warehouseID);
                weeklyStorage.find(warehouseID);
            }
            catch (Exception ex)
            {
                // A child's exception is rethrown after the warehouse fields are already filled.
                throw ex;
            }
        }
            
        // Focus returns to the name field whether or not a row was found.
        warehouseName.requestFocus();
    }

    /**
     * Set the default details for a new warehouse.
     */
	
	public void add()
    {
        // Set the details
        directDelivery.setSelected(true);
    }
    
    /**
     * Save the warehouse details.
     * @return The warehouseID.
     * @throws Exception 
     */
	
	public long save() throws Exception
    {
        // insert starts true and is cleared only when a row with the current warehouseID already
        // exists.
        boolean insert = true;
        
        try
        {
            // Check the mandatory information
            checkMand();
        }
        catch (Exception me)
        {
            // checkMand's exception, with focus already on the name field, stops the save before
            // any database access.
            throw me;
        }
        
        // Check whether the warehouse already exists
        String select = "select 0" +
                        " from tblWarehouse" +
                        " where ID = " + warehouseID;
        
        try
        {
            // Execute the query
            ResultSet resultSet = Params.db_statement.executeQuery(select);
            
            // Check whether the warehouse exists
            if (resultSet.next()) insert = false;
            
            // Close the recordset
           resultSet.close();
        }
        catch (SQLException ex)
        { 
            // A failure of the existence check stops the save before any address or warehouse
            // statement runs.
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() +
                                "] Database error code:" + ex.getErrorCode());
        }
        
        // Define the fields
		String warehouseName = null;
		// These locals shadow the fields of the same names, so from here on this. is needed to
		// read the on-screen controls. Each local holds a ready SQL literal. Text locals stay null
		// when their field is empty, and concatenation turns null into the SQL keyword: an empty
		// fax field writes Fax = null.
		long addressID = 0L;
		String phoneNumber = null;
		String faxNumber = null;
		String emailAddress = null;
		String warehouseNumber = null;
		String exciseNumber = null;
		String vatNumber = null;
		// The flags default to the literal 'F' and switch to 'T' below when their checkbox is
		// selected.
		String directDelivery = "'F'";
		String palletServiceAvailable = "'F'";
		String transmitOrdersToEDI = "'F'";
		String exportToSage = "'F'";
		String salesOrderNumberCode = null;
		String transferOrderNumberCode = null;
		String LCBExciseDutyAccount = null;
		String LCBCustomsDutyAccount = null;
		String emailPurchaseOrderTo = null;
		String emailPurchaseOrderCC = null;
		String emailedPurchaseOrderDirectory = null;
		String emailSalesOrderTo = null;
		String emailSalesOrderCC = null;
		String emailedSalesOrderDirectory = null;
		String notes = null;
		
        // Set the fields
        if (!this.warehouseName.getText().equals(""))
            warehouseName = "'" + StringManager.SQLStringFormat(this.warehouseName.getText()) + "'";
        
        // Text is escaped and quoted as typed, without trimming. modified() trims only some fields
        // when comparing.
        if (!this.phoneNumber.getText().equals(""))
            phoneNumber = "'" + StringManager.SQLStringFormat(this.phoneNumber.getText()) + "'";
        
        if (!this.faxNumber.getText().equals(""))
            faxNumber = "'" + StringManager.SQLStringFormat(this.faxNumber.getText()) + "'";
        
        if (!this.emailAddress.getText().equals(""))
            emailAddress = "'" + StringManager.SQLStringFormat(this.emailAddress.getText()) + "'";
        
        if (!this.warehouseNumber.getText().equals(""))
            warehouseNumber = "'" + StringManager.SQLStringFormat(this.warehouseNumber.getText()) + "'";
        
        if (!this.exciseNumber.getText().equals(""))
            exciseNumber = "'" + StringManager.SQLStringFormat(this.exciseNumber.getText()) + "'";
        
        if (!this.vatNumber.getText().equals(""))
            vatNumber = "'" + StringManager.SQLStringFormat(this.vatNumber.getText()) + "'";
        
        if (!this.salesOrderNumberCode.getText().equals(""))
            salesOrderNumberCode = "'" + StringManager.SQLStringFormat(this.salesOrderNumberCode.getText()) + "'";
        
        if (!this.transferOrderNumberCode.getText().equals(""))
            transferOrderNumberCode = "'" + StringManager.SQLStringFormat(this.transferOrderNumberCode.getText()) + "'";
        
        if (!this.LCBExciseDutyAccount.getText().equals(""))
            LCBExciseDutyAccount = "'" + StringManager.SQLStringFormat(this.LCBExciseDutyAccount.getText()) + "'";
        
        if (!this.LCBCustomsDutyAccount.getText().equals(""))
            LCBCustomsDutyAccount = "'" + StringManager.SQLStringFormat(this.LCBCustomsDutyAccount.getText()) + "'";
        
        if (!this.emailPurchaseOrderTo.getText().equals(""))
            emailPurchaseOrderTo = "'" + StringManager.SQLStringFormat(this.emailPurchaseOrderTo.getText()) + "'";
        
        if (!this.emailPurchaseOrderCC.getText().equals(""))
            emailPurchaseOrderCC = "'" + StringManager.SQLStringFormat(this.emailPurchaseOrderCC.getText()) + "'";
        
        if (!this.emailedPurchaseOrderDirectory.getText().equals(""))
            emailedPurchaseOrderDirectory = "'" + StringManager.SQLStringFormat(this.emailedPurchaseOrderDirectory.getText()) + "'";
        
        if (!this.emailSalesOrderTo.getText().equals(""))
            emailSalesOrderTo = "'" + StringManager.SQLStringFormat(this.emailSalesOrderTo.getText()) + "'";
        
        if (!this.emailSalesOrderCC.getText().equals(""))
            emailSalesOrderCC = "'" + StringManager.SQLStringFormat(this.emailSalesOrderCC.getText()) + "'";
        
        if (!this.emailedSalesOrderDirectory.getText().equals(""))
            emailedSalesOrderDirectory = "'" + StringManager.SQLStringFormat(this.emailedSalesOrderDirectory.getText()) + "'";
        
        if (!this.notes.getText().equals(""))
            notes = "'" + StringManager.SQLStringFormat(this.notes.getText()) + "'";
        
        // The four checkbox flags are set last, after every text literal.
        if (this.directDelivery.isSelected())
            directDelivery = "'T'";
        
        if (this.palletServiceAvailable.isSelected())
            palletServiceAvailable = "'T'";
        
        if (this.transmitOrdersToEDI.isSelected())
            transmitOrdersToEDI = "'T'";
        
        if (this.exportToSage.isSelected())
            exportToSage = "'T'";
        
        // Create the save statement
        String saveStatement = "";
        
        // Save the address details
        try
        {
            // The main address is saved before the warehouse row, so the returned ID can go into
            // AddressID. Its exception is rethrown before the warehouse statement is built.
            this.addressID = address.save();
        }
        catch (Exception ex)
        {
            throw ex;
        }

        if (insert)
        {
            // A new warehouse takes its ID from IDGenerator for tblWarehouse.ID and keeps it in
            // the field. The child saves and the return value use that ID.
            try
            {
                // Get the warehouseID
                warehouseID = IDGenerator.getID("tblWarehouse","ID");
            }
            catch (Exception ex)
            {
                throw ex;
            }
            
            // Insert the warehouse details
	        saveStatement = " insert into tblWarehouse" +
            			    "\t(ID," +
		      		        "\t Name," +
		      		        "\t AddressTypeID," +
		      		        "\t AddressID," +
		      		        "\t Telephone," +
		      		        "\t Fax," +
		      		        "\t EmailAddress," +
		      		        "    WarehouseNumber," +
		      		        "    ExciseNumber," +
		      		        "    VATNumber," +
		      		        "    DirectDelivery," +
		      		        "    PalletServiceAvailable," +
		      		        "    TransmitOrdersToEDI," +
		      		        "    ExportToSage," +
		      		        "    SalesOrderNumberCode," +
		      		        "    TransferOrderNumberCode," +
		      		        "\t DutyStatusID," +
		      		        "\t LCBExciseDutyAccount," +
		      		        "\t LCBCustomsDutyAccount," +
		      		        "\t HalfRateVolume," +
		      		        "    EmailPurchaseOrderTo," +
		      		        "    EmailPurchaseOrderCC," +
		      		        "    EmailedPurchaseOrderDirectory," +
		      		        "    EmailSalesOrderTo," +
		      		        "    EmailSalesOrderCC," +
		      		        "    EmailedSalesOrderDirectory," +
		      		        "\t Notes) values (" +
		      		        warehouseID + "," +
		      		        warehouseName + "," +
		      		        getAddressTypeID((String)addressType.getSelectedItem()) + "," +
		      		        this.addressID + "," +
		      		        phoneNumber + "," +
		      		        faxNumber + "," +
		      		        emailAddress + "," +
		      		        warehouseNumber + "," +
		      		        exciseNumber + "," +
		      		        vatNumber + "," +
		      		        directDelivery + "," +
		      		        palletServiceAvailable + "," +
		      		        transmitOrdersToEDI + "," +
		      		        exportToSage + "," +
		      		        salesOrderNumberCode + "," +
		      		        transferOrderNumberCode + "," +
		      		        dutyStatus.getSelectedIndex() + "," +
		      		        LCBExciseDutyAccount + "," +
		      		        LCBCustomsDutyAccount + "," +
		      		        halfRateVolume.getAmount() + "," +
		      		        emailPurchaseOrderTo + "," +
		      		        emailPurchaseOrderCC + "," +
		      		        emailedPurchaseOrderDirectory + "," +
		      		        emailSalesOrderTo + "," +
		      		        emailSalesOrderCC + "," +
		      		        emailedSalesOrderDirectory + "," +
		      		        notes + ")";
        }
        else
        {
	        // Update the warehouse details
	        saveStatement = " update tblWarehouse set" +
	        			    "    Name = " + warehouseName + "," +
	        			    "\t     AddressTypeID = " + getAddressTypeID((String)addressType.getSelectedItem()) + "," +
	        			    "\t     AddressID = " + this.addressID + "," +
	        			    "\t     Telephone = " + phoneNumber + "," +
	        			    "\t     Fax = " + faxNumber + "," +
	        			    "\t     EmailAddress = " + emailAddress + "," +
	        			    "        WarehouseNumber = " + warehouseNumber + "," +
	        			    "        ExciseNumber = " + exciseNumber + "," +
	        			    "        VATNumber = " + vatNumber + "," +
	        			    "        DirectDelivery = " + directDelivery + "," +
	        			    "        PalletServiceAvailable = " + palletServiceAvailable + "," +
	        			    "        TransmitOrdersToEDI = " + transmitOrdersToEDI + "," +
	        			    "        ExportToSage = " + exportToSage + "," +
	        			    "        SalesOrderNumberCode = " + salesOrderNumberCode + "," +
	        			    "        TransferOrderNumberCode = " + transferOrderNumberCode + "," +
	        			    "\t     DutyStatusID = " + dutyStatus.getSelectedIndex() + "," +
	        			    "\t     LCBExciseDutyAccount = " + LCBExciseDutyAccount + "," +
	        			    "\t     LCBCustomsDutyAccount = " + LCBCustomsDutyAccount + "," +
	        			    "\t     HalfRateVolume = " + halfRateVolume.getAmount() + "," +
	        			    "        EmailPurchaseOrderTo = " + emailPurchaseOrderTo + "," +
	        			    "        EmailPurchaseOrderCC = " + emailPurchaseOrderCC + "," +
	        			    "        EmailedPurchaseOrderDirectory = " + emailedPurchaseOrderDirectory + "," +
	        			    "        EmailSalesOrderTo = " + emailSalesOrderTo + "," +
	        			    "        EmailSalesOrderCC = " + emailSalesOrderCC + "," +
	        			    "        EmailedSalesOrderDirectory = " + emailedSalesOrderDirectory + "," +
	        			    "\t     Notes = " + notes +
	        			    " where " +
	        			    " ID = " + warehouseID;
        }			      		        
        
        // The warehouse row and every child save run before one commit. An exception from any of
        // them calls rollback and is rethrown, with state and code added for SQL errors.
        try
        {
            // Execute the query to save the warehouse details
            Params.db_statement.executeUpdate(saveStatement);
            
            // Save the other details
            otherAddresses.save(warehouseID);
            // Contacts, history, RH&D and storage are all saved under the same warehouse ID, with
            // parent type 3 for history.
            contacts.save(warehouseID);
            contactHistory.save(warehouseID,3);
            rhd.save(warehouseID);
            weeklyStorage.save(warehouseID);
            
            // Commit the changes
            Params.db.commit();
        }
        catch(SQLException ex)
        {
            try
            {
                // A failed rollback is ignored, so the original error is reported.
                Params.db.rollback();
            }
            catch (SQLException ex2) {}

            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() +
                               "] Database error code:" + ex.getErrorCode());
        }
        catch(Exception ex)
        {
            try
            {
                Params.db.rollback();
            }
            catch (SQLException ex2) {}
            
            throw ex;
        }
        
        // Flag the warehouse is found and loaded
        foundWarehouse = true;
        
        // Returns the ID, new or existing, and marks the record as loaded, so modified() compares
        // against the database from now on.
        return warehouseID;
    }

    /**
     * Return <code>true</code> if any of the fields on the dialog have been
     * modified, otherwise <code>false</code>
     * 
     * @return <code>true</code> if any of the fields on the dialog have been
     * modified, otherwise <code>false</code>
     */
	
	public boolean modified()
    {
        // Builds a baseline and compares it field by field with the screen. For a loaded warehouse
        // the baseline is a fresh read of the row. Otherwise it is the blanks and zeros declared
        // below, so on a new record any typed text, or directDelivery checked by add(), counts as
        // a change.
        boolean modifiedFlag = false;
        
        // Declare the fields
        String warehouseName = "";
        int addressTypeID = 0;
        String phoneNumber = "";
        String faxNumber = "";
        String emailAddress = "";
        String warehouseNumber = "";
        String exciseNumber = "";
        String vatNumber = "";
        boolean directDelivery = false;
        boolean palletServiceAvailable = false;
        boolean transmitOrdersToEDI = false;
        boolean exportToSage = false;
        String salesOrderNumberCode = "";
        String transferOrderNumberCode = "";
        int dutyStatusID = 0;
        String LCBExciseDutyAccount = "";
        String LCBCustomsDutyAccount = "";
        float halfRateVolume = 0;
        String emailPurchaseOrderTo = "";
        String emailPurchaseOrderCC = "";
        String emailedPurchaseOrderDirectory = "";
        String emailSalesOrderTo = "";
        String emailSalesOrderCC = "";
        String emailedSalesOrderDirectory = "";
        String notes = "";
        
        // Only a found or saved warehouse reads its row. A new record keeps the defaults above.
        if (foundWarehouse)
        {
	        // Build the query
	        String query = " select Name," +
			    	  	   "\t     AddressTypeID," +
			    	  	   "\t     Telephone," +
			    	  	   "\t     Fax," +
			    	  	   "\t     EmailAddress," +
			    	  	   "        WarehouseNumber," +
			    	  	   "        ExciseNumber," +
			    	  	   "        VATNumber," +
			    	  	   "        DirectDelivery," +
			    	  	   "        PalletServiceAvailable," +
			    	  	   "        TransmitOrdersToEDI," +
			    	  	   "        ExportToSage," +
			    	  	   "        SalesOrderNumberCode," +
			    	  	   "        TransferOrderNumberCode," +
			    	  	   "        DutyStatusID," +
			    	  	   "        LCBExciseDutyAccount," +
			    	  	   "        LCBCustomsDutyAccount," +
			    	  	   "        HalfRateVolume," +
						   "        EmailPurchaseOrderTo," +
						   "        EmailPurchaseOrderCC," +
						   "        EmailedPurchaseOrderDirectory," +
			    	  	   "        EmailSalesOrderTo," +
			    	  	   "        EmailSalesOrderCC," +
			    	  	   "        EmailedSalesOrderDirectory," +
			    	  	   "\t     Notes" +
			    	  	   " from" +
			    	  	   "   tblWarehouse" +
			    	  	   " where" +
			    	  	   "  ID = " + warehouseID;
		     		   			   
	        try
	        {
	            // Execute the query
	            ResultSet resultSet = Params.db_statement.executeQuery(query);
	            
	            // Columns 1 to 25 follow this select. Unlike find(), it skips AddressID, so every
	            // index after 2 is one lower than in find().
	            if (resultSet.next())
	            {
	                // Get the warehouse details
	                warehouseName = resultSet.getString(1);
	                addressTypeID = resultSet.getInt(2);
	                phoneNumber = resultSet.getString(3);
	                faxNumber = resultSet.getString(4);
	                emailAddress = resultSet.getString(5);
	                warehouseNumber = resultSet.getString(6);
	                exciseNumber = resultSet.getString(7);
	                vatNumber = resultSet.getString(8);
	                String directDeliv = resultSet.getString(9);
	                String palletServiceAvail = resultSet.getString(10);
	                String transOrdersToEDI = resultSet.getString(11);
	                String expToSage = resultSet.getString(12);
	                salesOrderNumberCode = resultSet.getString(13);
	                transferOrderNumberCode = resultSet.getString(14);
	                dutyStatusID = resultSet.getInt(15);
	                LCBExciseDutyAccount = resultSet.getString(16);
	                LCBCustomsDutyAccount = resultSet.getString(17);
	                halfRateVolume = resultSet.getFloat(18);
	                emailPurchaseOrderTo = resultSet.getString(19);
	                emailPurchaseOrderCC = resultSet.getString(20);
	                emailedPurchaseOrderDirectory = resultSet.getString(21);
	                emailSalesOrderTo = resultSet.getString(22);
	                emailSalesOrderCC = resultSet.getString(23);
	                emailedSalesOrderDirectory = resultSet.getString(24);
	                notes = resultSet.getString(25);
	                
	                // Trim the text
	                if (warehouseName!=null) warehouseName = warehouseName.trim(); else warehouseName = "";
	                if (phoneNumber!=null) phoneNumber = phoneNumber.trim(); else phoneNumber = "";
	                if (faxNumber!=null) faxNumber = faxNumber.trim(); else faxNumber = "";
	                if (emailAddress!=null) emailAddress = emailAddress.trim(); else emailAddress = "";
	                if (warehouseNumber!=null) warehouseNumber = warehouseNumber.trim(); else warehouseNumber = "";
	                if (exciseNumber!=null) exciseNumber = exciseNumber.trim(); else exciseNumber = "";
	                if (vatNumber!=null) vatNumber = vatNumber.trim(); else vatNumber = "";
	                if (salesOrderNumberCode!=null) salesOrderNumberCode = salesOrderNumberCode.trim(); else salesOrderNumberCode = "";
	                if (transferOrderNumberCode!=null) transferOrderNumberCode = transferOrderNumberCode.trim(); else transferOrderNumberCode = "";
	                if (LCBExciseDutyAccount!=null) LCBExciseDutyAccount = LCBExciseDutyAccount.trim(); else LCBExciseDutyAccount = "";
	                if (LCBCustomsDutyAccount!=null) LCBCustomsDutyAccount = LCBCustomsDutyAccount.trim(); else LCBCustomsDutyAccount = "";
	                if (emailPurchaseOrderTo!=null) emailPurchaseOrderTo = emailPurchaseOrderTo.trim(); else emailPurchaseOrderTo = "";
	                if (emailPurchaseOrderCC!=null) emailPurchaseOrderCC = emailPurchaseOrderCC.trim(); else emailPurchaseOrderCC = "";
	                if (emailedPurchaseOrderDirectory!=null) emailedPurchaseOrderDirectory = emailedPurchaseOrderDirectory.trim(); else emailedPurchaseOrderDirectory = "";
	                if (emailSalesOrderTo!=null) emailSalesOrderTo = emailSalesOrderTo.trim(); else emailSalesOrderTo = "";
	                if (emailSalesOrderCC!=null) emailSalesOrderCC = emailSalesOrderCC.trim(); else emailSalesOrderCC = "";
	                if (emailedSalesOrderDirectory!=null) emailedSalesOrderDirectory = emailedSalesOrderDirectory.trim(); else emailedSalesOrderDirectory = "";
	                if (notes!=null) notes = notes.trim(); else notes = "";
	                
	                // Set the direct delivery flag
	                if (directDeliv!=null && directDeliv.equals("T")) directDelivery = true;
	                
	                // Set the pallet service available flag
	                if (palletServiceAvail!=null && palletServiceAvail.equals("T")) palletServiceAvailable = true;
	                
	                // Set the transmit orders to EDI flag
	                if (transOrdersToEDI!=null && transOrdersToEDI.equals("T")) transmitOrdersToEDI = true;
	                
	                // Set the export to Sage flag
	                if (expToSage!=null && expToSage.equals("T")) exportToSage = true;
	            }
	               
	            // Close the recordset
	           resultSet.close();
	        }
	        catch (Exception ex)
	        { 
	        	// Any error while reading the baseline, SQL or otherwise, makes the method report
	        	// no change.
	        	return false;
	        }
	    }
        
        // Check whether any fields have changed.
        if (!warehouseName.equals(this.warehouseName.getText().trim())) modifiedFlag = true;
        // The address type is compared by ID through the name lookup, so the blank entry equals a
        // stored 0.
        if (addressTypeID != getAddressTypeID((String)addressType.getSelectedItem())) modifiedFlag = true;
        if (!phoneNumber.equals(this.phoneNumber.getText().trim())) modifiedFlag = true;
        if (!faxNumber.equals(this.faxNumber.getText().trim())) modifiedFlag = true;
        if (!emailAddress.equals(this.emailAddress.getText().trim())) modifiedFlag = true;
        if (!warehouseNumber.equals(this.warehouseNumber.getText())) modifiedFlag = true;
        if (!exciseNumber.equals(this.exciseNumber.getText())) modifiedFlag = true;
        if (!vatNumber.equals(this.vatNumber.getText())) modifiedFlag = true;
        if (directDelivery != this.directDelivery.isSelected()) modifiedFlag = true;
        if (palletServiceAvailable != this.palletServiceAvailable.isSelected()) modifiedFlag = true;
        if (transmitOrdersToEDI != this.transmitOrdersToEDI.isSelected()) modifiedFlag = true;
        if (exportToSage != this.exportToSage.isSelected()) modifiedFlag = true;
        if (!salesOrderNumberCode.equals(this.salesOrderNumberCode.getText())) modifiedFlag = true;
        if (!transferOrderNumberCode.equals(this.transferOrderNumberCode.getText())) modifiedFlag = true;
        // The duty status is compared by combo index, the same number find() and save() use.
        if (dutyStatusID != dutyStatus.getSelectedIndex()) modifiedFlag = true;
        if (!LCBExciseDutyAccount.equals(this.LCBExciseDutyAccount.getText().trim())) modifiedFlag = true;
        if (!LCBCustomsDutyAccount.equals(this.LCBCustomsDutyAccount.getText().trim())) modifiedFlag = true;
        // Half rate volume is compared as floats. A stored NULL reads as 0.
        if (halfRateVolume != (float)this.halfRateVolume.getAmount()) modifiedFlag = true;
        if (!emailPurchaseOrderTo.equals(this.emailPurchaseOrderTo.getText())) modifiedFlag = true;
        if (!emailPurchaseOrderCC.equals(this.emailPurchaseOrderCC.getText())) modifiedFlag = true;
        if (!emailedPurchaseOrderDirectory.equals(this.emailedPurchaseOrderDirectory.getText())) modifiedFlag = true;
        if (!emailSalesOrderTo.equals(this.emailSalesOrderTo.getText())) modifiedFlag = true;
        if (!emailSalesOrderCC.equals(this.emailSalesOrderCC.getText())) modifiedFlag = true;
        if (!emailedSalesOrderDirectory.equals(this.emailedSalesOrderDirectory.getText())) modifiedFlag = true;
        if (!notes.equals(this.notes.getText().trim())) modifiedFlag = true;
        // Each child panel's own modified() also counts. All of them are called even after a
        // difference has been found.
        if (address.modified()) modifiedFlag = true;
        if (otherAddresses.modified()) modifiedFlag = true;
        if (contacts.modified()) modifiedFlag = true;
        if (contactHistory.modified()) modifiedFlag = true;
        if (rhd.modified()) modifiedFlag = true;
        if (weeklyStorage.modified()) modifiedFlag = true;
        
        return modifiedFlag;
    }

    /**
     * Override the addKeyListener so that all key listeners are also added to
     * the components on the panels.
     * 
     * @param l The key listener.
     */
	
	public void addKeyListener(KeyListener l)
    {
        // Add the key listeners
        warehouseName.addKeyListener(l);
        // Overrides JPanel's version without calling super, so the listener goes to every field
        // and child panel but not to this panel itself.
        addressType.addKeyListener(l);
        phoneNumber.addKeyListener(l);
        faxNumber.addKeyListener(l);
        emailAddress.addKeyListener(l);
        warehouseNumber.addKeyListener(l);
        exciseNumber.addKeyListener(l);
        vatNumber.addKeyListener(l);
        directDelivery.addKeyListener(l);
        palletServiceAvailable.addKeyListener(l);
        transmitOrdersToEDI.addKeyListener(l);
        exportToSage.addKeyListener(l);
        salesOrderNumberCode.addKeyListener(l);
        transferOrderNumberCode.addKeyListener(l);
        dutyStatus.addKeyListener(l);
        LCBExciseDutyAccount.addKeyListener(l);
        LCBCustomsDutyAccount.addKeyListener(l);
        halfRateVolume.addKeyListener(l);
        emailPurchaseOrderTo.addKeyListener(l);
        emailPurchaseOrderCC.addKeyListener(l);
        emailedPurchaseOrderDirectory.addKeyListener(l);
        emailSalesOrderTo.addKeyListener(l);
        emailSalesOrderCC.addKeyListener(l);
        emailedSalesOrderDirectory.addKeyListener(l);
        notes.addKeyListener(l);
        address.addKeyListener(l);
        otherAddresses.addKeyListener(l);
        contacts.addKeyListener(l);
        contactHistory.addKeyListener(l);
        rhd.addKeyListener(l);
        weeklyStorage.addKeyListener(l);
    }
    
	/**
     * Delete the warehouse details.
     * 
     * @param warehouseID The warehouse record ID.
     * @throws Exception 
     */
	
	public static void deleteWarehouse(long warehouseID) throws Exception
    {
        // Static, so it runs without a panel. Main and other address IDs collect in addressIDs and
        // contact IDs in contactIDs. All of them are deleted only after every reference check has
        // passed.
        Vector<Long> addressIDs = new Vector<Long>();
        Vector<Long> contactIDs = new Vector<Long>();
        
        // Initialise the queries
        String query = "";
        String delete = "";
        
        String warehouseName = "";
        
        try
        {
	        // Get the warehouse details
	        query = " select Name," +
	                "        AddressID" +
	        		" from" +
	        		"   tblWarehouse" +
	        		" where" +
	        		"  ID = " + warehouseID;
	        
	        ResultSet resultSet = Params.db_statement.executeQuery(query);
	        
	        // A missing warehouse leaves the name empty and adds no main address. The checks and
	        // deletes still run for the ID.
	        if (resultSet.next())
	        {
	            // Get the warehouse name and address ID
	            warehouseName = resultSet.getString(1);
	            
	            long addressID = resultSet.getLong(2);
	            
	            // Trim the text
	            if (warehouseName!=null) warehouseName = warehouseName.trim();
	            
	            // The main address ID is first in the list, ahead of any from tblWarehouseAddress.
	            addressIDs.addElement(new Long(addressID));
	        }
	
	        // Close the recordset
			resultSet.close();
	        
	        // Check if the warehouse has been assigned to stock
	        boolean assigned = false;
	        
	        // The reference checks run in order: stock, purchase orders, sales orders, transfer
	        // orders. The first that finds a row throws a message naming the warehouse, and the
	        // outer catch rolls back and rethrows it.
	        query = " select 0" +
        		    " from   tblStock" +
        		    " where  WarehouseID = " + warehouseID;
     		   			   
            try
            {
                // Execute the query
                resultSet = Params.db_statement.executeQuery(query);
                
                if (resultSet.next()) assigned = true;
                
                // Close the recordset
                resultSet.close();
            }
            catch (SQLException ex)
            { 
                throw new Exception(ex.getMessage() + " [" + ex.getSQLState() +
                                    "] Database error code:" + ex.getErrorCode());
            }
            
            // Deletion is refused while any stock row refers to this warehouse.
            if (assigned)
                throw new Exception("Warehouse '" + warehouseName + "' has been assigned to stock");

	        // Check if the warehouse has been assigned to purchase orders
            assigned = false;
	        
	        query = " select 0" +
	                " from   tblPurchaseOrder" +
	                " where  WarehouseID = " + warehouseID;
	     		   			   
	        try
	        {
	            // Execute the query
	            resultSet = Params.db_statement.executeQuery(query);
	            
	            if (resultSet.next()) assigned = true;
	            
	            // Close the recordset
	           resultSet.close();
	        }
	        catch (SQLException ex)
	        { 
	            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() +
	                                "] Database error code:" + ex.getErrorCode());
	        }
	        
	        // Deletion is refused while any purchase order refers to this warehouse.
	        if (assigned)
	            throw new Exception("Warehouse '" + warehouseName + "' has been assigned to one or more purchase order");
	
	        // Check if the warehouse has been assigned to sales orders
	        
	        assigned = false;
	        
	        query = " select 0" +
	                " from   tblSalesOrder" +
	                " where  WarehouseID = " + warehouseID;
	     		   			   
	        try
	        {
	            // Execute the query
	            resultSet = Params.db_statement.executeQuery(query);
	            
	            if (resultSet.next()) assigned = true;
	            
	            // Close the recordset
	           resultSet.close();
	        }
	        catch (SQLException ex)
	        { 
	            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() +
	                                "] Database error code:" + ex.getErrorCode());
	        }
	        
	        // Deletion is refused while any sales order refers to this warehouse.
	        if (assigned)
	            throw new Exception("Warehouse '" + warehouseName + "' has been assigned to one or more sales order");
	
	        // Check if the warehouse has been assigned to warehouse transfer
	        assigned = false;
	        
	        // Transfer orders block deletion when the warehouse is on either side of a transfer,
	        // as OldWarehouseID or WarehouseID.
	        query = " select 0" +
	                " from   tblTransferOrder" +
	                " where  OldWarehouseID = " + warehouseID +
	                " or     WarehouseID = " + warehouseID;
	     		   			   
	        try
	        {
	            // Execute the query
	            resultSet = Params.db_statement.executeQuery(query);
	            
	            if (resultSet.next()) assigned = true;
	            
	            // Close the recordset
	           resultSet.close();
	        }
	        catch (SQLException ex)
	        { 
	            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() +
	                                "] Database error code:" + ex.getErrorCode());
	        }
	        
	        if (assigned)
	            throw new Exception("Warehouse '" + warehouseName + "' has been assigned to one or more warehouse transfer");
	
	        // Get any contacts and addresses linked to the warehouse.
	        query = " select AddressID from" +
	                "   tblWarehouseAddress" +
	                " where" +
	                "  WarehouseID = " + warehouseID;
	        
	        // Other addresses linked through tblWarehouseAddress are added to the delete list
	        // after the main address.
	        resultSet = Params.db_statement.executeQuery(query);
	            
	        while (resultSet.next())
	        {
	            // Get the address ID
	            long addressID = resultSet.getLong(1);
	            
	            addressIDs.addElement(new Long(addressID));
	        }
	
	        // Close the recordset
			resultSet.close();
	        
	        query = " select ContactID from" +
	                "   tblWarehouseContact" +
	                " where" +
	                "  WarehouseID = " + warehouseID;
	        
	        // Linked contacts are collected, then each is removed through
	        // WarehouseContacts.deleteContact before its link row.
	        resultSet = Params.db_statement.executeQuery(query);
	            
	        while (resultSet.next())
	        {
	            // Get the contact ID
	            long contactID = resultSet.getLong(1);
	            
	            contactIDs.addElement(new Long(contactID));
	        }
	
	        // Close the recordset
			resultSet.close();
	        
	        // Delete the addresses
	        for (int i=0; i < addressIDs.size(); i++)
	        {
	            // Get the address ID
	            long addressID = addressIDs.elementAt(i).longValue();
	            
		        // Delete the address from tblAddress
		        delete = " delete from tblAddress" +
		        		 " where" +
		        		 "  ID = " + addressID;
		     		   			   
	            // Execute the query
	            Params.db_statement.executeUpdate(delete);	    
			    
		        // Delete the address link
		        delete = " delete from tblWarehouseAddress" +
		        		 " where" +
		        		 "  WarehouseID = " + warehouseID +
		        		 " and" +
		        		 "    AddressID = " + addressID;
		     		   			   
	            // Execute the query
	            Params.db_statement.executeUpdate(delete);	    
	        }
	
	        // Delete the contacts
	        for (int i=0; i < contactIDs.size(); i++)
	        {
	            // Get the contact ID
	            long contactID = contactIDs.elementAt(i).longValue();
	            
		        // Delete the contact
	        	WarehouseContacts.deleteContact(contactID);
	        		   			   
		        // Delete the contact link
		        delete = " delete from tblWarehouseContact" +
		        		 " where" +
		        		 "  WarehouseID = " + warehouseID +
		        		 " and" +
		        		 "    ContactID = " + contactID;
		     		   			   
	            // Execute the query
	            Params.db_statement.executeUpdate(delete);	    
	        }
	
	        // Delete the RH&D and weekly storage
	        delete = " delete from tblWarehouseRHD" +
	        		 " where" +
	        		 "  WarehouseID = " + warehouseID;
	     		   			   
            // RH&D and weekly storage rows go next, then the warehouse row itself.
            Params.db_statement.executeUpdate(delete);	    
	
	        delete = " delete from tblWarehouseWeeklyStorage" +
	        		 " where" +
	        		 "  WarehouseID = " + warehouseID;
	     		   			   
            Params.db_statement.executeUpdate(delete);	    
	
	        // Delete the warehouse
	        delete = " delete from tblWarehouse" +
	        		 " where" +
	        		 "  ID = " + warehouseID;
	     		   			   
            Params.db_statement.executeUpdate(delete);	    
	        
	        // A single commit covers every delete above. Any exception rolls all of them back.
	        Params.db.commit();
        }
        catch(SQLException ex)
        {
            try
            {
                Params.db.rollback();
            }
            catch (SQLException ex2) {}

            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() +
                               "] Database error code:" + ex.getErrorCode());
        }
        catch(Exception ex)
        {
            try
            {
                Params.db.rollback();
            }
            catch (SQLException ex2) {}
            
            throw ex;
        }
    }
    
	/**
     * Request the focus after a child dialog is closed.
     */
	
	public void dialogClosed()
    {
        // Called after a child dialog closes, to return focus to this panel.
        requestFocus();
    }
    
	// Getter functions
	
	/**
	 * Gets the name of the warehouse.
	 * @return The name of the warehouse.
	 */
	public String getWarehouseName()
	{
	    // Returns the raw, untrimmed field text, which may not have been saved yet.
	    return warehouseName.getText();
	}
	
	/**
	 * Gets the address details of the warehouse.
	 * @return The address details of the warehouse.
	 */
	public Address getAddress()
	{
	    // Returns the main address as currently shown in the address panel.
	    return address.getAddress();
	}

	/**
	 * Gets the telephone number.
	 * @return The telephone number.
	 */
	public String getPhoneNumber()
	{
	    // Returns the telephone field's current text as typed.
	    return phoneNumber.getText();
	}
	
	/**
	 * Gets the fax number.
	 * @return The fax number.
	 */
	public String getFaxNumber()
	{
	    // Returns the fax field's current text as typed.
	    return faxNumber.getText();
	}
	
	/**
	 * Gets the email address.
	 * @return The email address.
	 */
	public String getEmailAddress()
	{
	    // Returns the email field's current text. It may hold several addresses, as emailWarehouse
	    // allows.
	    return emailAddress.getText();
	}
}
