/*
 * Swing panel for viewing and editing one pallet service company, covering name, currency, main
 * address, phone, fax, email, items-per-pallet counts and notes, with embedded sub-panels for
 * other addresses, contacts, contact history and tariffs. init loads the currency and address-type
 * lookup lists into parallel vectors and then clears the form, so it must run before clear or find
 * rely on those lists. find(id) reads the tblPalletServiceCompany row and then asks each sub-panel
 * to load its rows. save validates, writes the main address, inserts or updates the company row,
 * saves every sub-panel and commits once. Record moves and saving go by reflection to the parent
 * object's own methods. The contact buttons first save through the parent and then act on the
 * contacts selected in the contacts panel; the callback methods write email, letter,
 * manual-contact or task rows plus a tblContactHistory entry and then refresh the history list.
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
import com.welrira.textfields.NumberField;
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
import java.lang.reflect.Method;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

import org.jdesktop.jdic.desktop.Desktop;
import org.jdesktop.jdic.desktop.Message;

/**************************************************************************************
 *  PalletServiceCompany.java
 *************************************************************************************/
class PalletServiceCompany extends JPanel
{
/**
 * Owning object. actionSave, previousRecord and nextRecord are looked up on its runtime class by
 * reflection, so it must expose public no-argument methods with those exact names or those calls
 * throw NoSuchMethodException.
 */
private Object parent;
private JFrame parentFrame;
/**
 * Read only in setupPanel. When false, the previous and next buttons are never placed in the
 * layout, although clear and find still set their enabled state.
 */
private boolean showNavigation;

/**
 * Key of the record on screen. It is 0 after clear. save inserts and takes a new ID from
 * IDGenerator whenever no tblPalletServiceCompany row has this ID, so a cleared form becomes a new
 * record.
 */
private long palletServiceCompanyID;
private JButton previous = new JButton(Images.upIcon);
private JButton next = new JButton(Images.downIcon);
private TextField palletServiceCompanyName = new TextField(50);
/**
 * Holds currency codes taken from currencyCodes. Its first entry is the blank placeholder that
 * getCurrencies adds, and clear selects that entry.
 */
private AutoCompleteComboBox currency = new AutoCompleteComboBox(new Vector<String>());
/**
 * Read-only companion to the currency combo. The two currency listeners fill it by mapping the
 * selected code to an ID and the ID to a name.
 */
private TextField currencyName = new TextField(20);
/**
 * Holds names from addressTypeNames. save and modified turn the selected name back into an ID
 * through getAddressTypeID, so the blank entry stands for ID 0.
 */
private AutoCompleteComboBox addressType = new AutoCompleteComboBox(new Vector<String>());

/**
 * ID of the main address row. find loads it from the company row, and save replaces it with the
 * value returned by address.save(), because the main row stores this ID.
 */
private long addressID;
private AddressDetails address;
private TextField phoneNumber = new TextField(15);
private TextField faxNumber = new TextField(15);
private TextField emailAddress = new TextField(25);
private JButton sendEmail = new JButton(Images.emailIcon);
/**
 * Both pallet counts are kept as ints. modified compares getNumber() directly with the stored
 * integers, and save writes getNumber() unquoted into the SQL.
 */
private NumberField num6PackItemsPerPallet = new NumberField(5);
private NumberField num12PackItemsPerPallet = new NumberField(5);
private TextArea notes = new TextArea(5, 5);

private PalletServiceCompanyAddresses otherAddresses;

/**
 * These three sub-panels are kept in step with the main record: the same ID is passed to their
 * find, save and clear calls here, and their modified() results feed this panel's modified().
 */
private PalletServiceCompanyContacts contacts;
private ContactHistory contactHistory;
private PalletServiceCompanyTariff palletServiceCompanyTariff;

/**
 * At most one manual-contact dialog is held at a time. manualContact closes the previous one
 * before creating a new one, and saveDetails(Byte, Integer, Long) reads the entered values from
 * whichever is current.
 */
private ContactHistoryDetails manualContactDetails;
/**
 * Current task dialog. dialogClosed(Byte, Integer) sets it to null. saveTaskDetails reads every
 * task value from it, so it must still be set when saveDetails(Byte, Integer) runs.
 */
private TaskDetails taskDetails;

/**
 * True once find has loaded a row or save has committed. modified uses it to choose between
 * comparing the form with the stored row and comparing it with blank values.
 */
private boolean foundPalletServiceCompany = false;
/**
 * The three currency vectors run in parallel: index i of each describes the same currency. Index 0
 * is the placeholder with ID 0 and blank code and name, so a blank selection maps to ID 0.
 */
private Vector<Integer> currencyIDs = new Vector<Integer>();
private Vector<String> currencyCodes = new Vector<String>();
private Vector<String> currencyNames = new Vector<String>();
/**
 * Parallel lists in the same way as the currency vectors. Index 0 is ID 0 with a blank name, added
 * by getAddressTypes before the database rows.
 */
private Vector<Integer> addressTypeIDs = new Vector<Integer>();
private Vector<String> addressTypeNames = new Vector<String>();
/**
 * These delete buttons are held as fields rather than locals so that init can enable or disable
 * all three according to Params.deleteRecordsEnabled().
 */
private JButton deleteAddressButton = new JButton(Images.deleteIcon);
private JButton deleteContactButton = new JButton(Images.deleteIcon);
private JButton deleteTariffButton = new JButton(Images.deleteIcon);


/**************************************************************************************
 *  PalletServiceCompany
 *************************************************************************************/
PalletServiceCompany(Object parent, JFrame parentFrame, boolean showNavigation)
{
this.parent = parent;
this.parentFrame = parentFrame;
this.showNavigation = showNavigation;

// The sub-panels are built before setupPanel because setupPanel places them in the layout and
// wires the add and delete buttons to them. Each receives this panel and the frame.
address = new AddressDetails(this, this.parentFrame, 19);
otherAddresses = new PalletServiceCompanyAddresses(this, this.parentFrame);
contacts = new PalletServiceCompanyContacts(this, this.parentFrame);
contactHistory = new ContactHistory(this, this.parentFrame);
palletServiceCompanyTariff = new PalletServiceCompanyTariff(this, this.parentFrame);

setupPanel();
}

/**************************************************************************************
 *  setupPanel
 *************************************************************************************/
private void setupPanel()
{
// The fixed size keeps the icon button square at 22 pixels. The maximum size matters once the
// button sits in a flow layout next to the name field.
previous.setPreferredSize(new Dimension(22,22));
previous.setMaximumSize(new Dimension(22,22));
previous.setToolTipText("Previous record");
previous.addActionListener(new ActionListener()
	{
	public void actionPerformed(ActionEvent ae)
		{
		try
			{
			// Unsaved changes are offered for saving first. No moves on without saving, Cancel
			// stays, and a failed save stops the move by throwing.
			if (modified())
				{
				// In this three-way choice, Yes saves through the parent and then moves, and No
				// moves without saving.
				int option = JOptionPane.showConfirmDialog(parentFrame,
											"Do you want to save the changes made",
											"Save Changes",
											JOptionPane.YES_NO_CANCEL_OPTION,
											JOptionPane.QUESTION_MESSAGE);
				if (option == JOptionPane.YES_OPTION)
					{
					actionSave();
					}
				else if (option == JOptionPane.CANCEL_OPTION || option == JOptionPane.CLOSED_OPTION)
					{
					return;
					}
				}
			// The move is delegated to the parent's previousRecord method. The parent decides
			// which record comes next and reloads this panel.
			previousRecord();
			}
		catch (Exception ex)
			{
			// Any exception from the save or the move is shown here, so a checkMand failure such
			// as a blank name leaves the user on the current record with the message text.
			JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
			}
		}
	});

next.setPreferredSize(new Dimension(22,22));
next.setMaximumSize(new Dimension(22,22));
next.setToolTipText("Next record");
// Works the same way as the previous-record handler: it offers to save unsaved changes, and Cancel
// or closing the dialog stays on the record.
next.addActionListener(new ActionListener()
	{
	public void actionPerformed(ActionEvent ae)
		{
		try
			{
			if (modified())
				{
				int option = JOptionPane.showConfirmDialog(parentFrame,
											"Do you want to save the changes made",
											"Save Changes",
											JOptionPane.YES_NO_CANCEL_OPTION,
											JOptionPane.QUESTION_MESSAGE);
				if (option == JOptionPane.YES_OPTION)
					{
					actionSave();
					}
				else if (option == JOptionPane.CANCEL_OPTION || option == JOptionPane.CLOSED_OPTION)
					{
					return;
					}
				}
			nextRecord();
			}
		catch (Exception ex)
			{
			JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
			}
		}
	});

// The currency combo is editable so a code can be typed. Its item list comes from getCurrencies,
// which init calls.
currency.setEditable(true);
currency.setBackground(Color.white);
currency.setStrict(true);
// Both this action listener and the item listener refresh the shown name. A code that is not in
// the list maps to ID 0, and ID 0 maps to the blank placeholder, so the name field is emptied; if
// the lists are still empty, the lookup gives null.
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
        // Only SELECTED events are handled. Each change also fires a DESELECTED event for the old
        // item, and handling that would run the lookup a second time.
        if (ie.getStateChange() == ItemEvent.SELECTED)
	    	{
            int currencyID = getCurrencyID((String)currency.getSelectedItem());
            currencyName.setText(getCurrencyName(currencyID));
    		}
		}
	});

currencyName.setEditable(false);
// The background uses the application's shared no-edit colour so the read-only name field looks
// different from the editable fields.
currencyName.setBackground(Params.noEditColour);

// Word wrapping with line wrap on means long notes break at word boundaries inside the scroll pane
// instead of scrolling sideways.
notes.setWrapStyleWord(true);
notes.setLineWrap(true);


//---------------------------------------------------------
// pallet service company name
//---------------------------------------------------------
JPanel navigationPanel = new JPanel();
// The navigation buttons sit in their own right-aligned panel so they follow the name field on the
// same row, with a 10-pixel left margin.
navigationPanel.setLayout(new FlowLayout(FlowLayout.RIGHT,5,0));
navigationPanel.add(previous);
navigationPanel.add(next);
navigationPanel.setBorder(new EmptyBorder(0,10,0,0));

JPanel row0Panel = new JPanel();
row0Panel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
row0Panel.add(new JLabel("Name:"));
row0Panel.setBorder(new EmptyBorder(0,5,0,5));

JPanel row1Panel = new JPanel();
row1Panel.setLayout(new FlowLayout(FlowLayout.LEFT,5,0));
row1Panel.add(palletServiceCompanyName);
// The navigation panel joins the name row only when the constructor asked for it.
if (showNavigation) row1Panel.add(navigationPanel);

//---------------------------------------------------------
// currency
//---------------------------------------------------------
JPanel row2Panel = new JPanel();
row2Panel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
row2Panel.add(new JLabel("Currency:"));
row2Panel.setBorder(new EmptyBorder(0,5,0,5));

JPanel row3Panel = new JPanel();
row3Panel.setLayout(new FlowLayout(FlowLayout.LEFT,5,0));
row3Panel.add(currency);
row3Panel.add(currencyName);

// A vertical box stacks the name label, the name row, the currency label and the currency row,
// with 2-pixel struts between them and 5 pixels below.
Box titleBox1 = Box.createVerticalBox();
titleBox1.add(row0Panel);
titleBox1.add(Box.createVerticalStrut(2));
titleBox1.add(row1Panel);
titleBox1.add(Box.createVerticalStrut(2));
titleBox1.add(row2Panel);
titleBox1.add(Box.createVerticalStrut(2));
titleBox1.add(row3Panel);
titleBox1.add(Box.createVerticalStrut(5));

JPanel titlePanel = new JPanel();
titlePanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
titlePanel.add(titleBox1);

JPanel detailsPanel = new JPanel();
detailsPanel.setLayout(new BorderLayout());
detailsPanel.add(titlePanel, BorderLayout.NORTH);

//---------------------------------------------------------
// notes
//---------------------------------------------------------
JPanel notesPanel = new JPanel();
notesPanel.setLayout(new BorderLayout(0,0));
notesPanel.add(new JScrollPane(notes), BorderLayout.CENTER);
notesPanel.setBorder(new EmptyBorder(5,5,5,5));

//---------------------------------------------------------
// tabs
//---------------------------------------------------------
JTabbedPane palletServiceCompanyPane = new JTabbedPane();
// setupDetailsPanel also builds the tariff panel through setupTariffPanel, so the tariff grid
// appears inside the Details tab.
palletServiceCompanyPane.add("Details", setupDetailsPanel());
palletServiceCompanyPane.add("Other Addresses", setupOtherAddressesPanel());
palletServiceCompanyPane.add("Notes", notesPanel);

JPanel topPanel = new JPanel();
topPanel.setLayout(new BorderLayout());
topPanel.add(detailsPanel, BorderLayout.NORTH);
topPanel.add(palletServiceCompanyPane, BorderLayout.CENTER);

//---------------------------------------------------------
// panel
//---------------------------------------------------------
setLayout(new BorderLayout(0,10));
// The header and the tabs fill the centre, and the contacts and history tabs sit in the south
// slot, which gives them their preferred height.
add(topPanel, BorderLayout.CENTER);
add(setupContactsPanel(), BorderLayout.SOUTH);
setBorder(new EmptyBorder(5, 5, 5, 5));
}

/**************************************************************************************
 *  setupDetailsPanel
 *************************************************************************************/
private JPanel setupDetailsPanel()
{
// Set up the same way as the currency combo: editable, white and list-restricted, with a plain
// font.
addressType.setEditable(true);
addressType.setBackground(Color.white);
addressType.setFont(addressType.getFont().deriveFont(Font.PLAIN));
addressType.setStrict(true);

sendEmail.setPreferredSize(new Dimension(22,22));
sendEmail.setToolTipText("Send an email to the pallet service company");
// Opens a new message addressed to whatever is in the email field, which may hold several
// addresses separated by commas or semicolons. Errors come back as a dialog.
sendEmail.addActionListener(new ActionListener()
	{
	public void actionPerformed(ActionEvent ae)
		{
		try
			{
			sendEmail.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			emailPalletServiceCompany(emailAddress.getText());
			sendEmail.setCursor(Cursor.getDefaultCursor());
			}
		catch (Exception ex)
			{
			JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
			}
		}
	});

//---------------------------------------------------------
// address type
//---------------------------------------------------------
JPanel addressTypePanel = new JPanel();
addressTypePanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
addressTypePanel.add(new JLabel("Address type: "));
addressTypePanel.add(addressType);

//---------------------------------------------------------
// pallet service company
//---------------------------------------------------------
JPanel phoneNumberPanel = new JPanel();
// Each field sits in its own left-aligned flow panel so the grid cell does not stretch the field
// to the cell width.
phoneNumberPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
phoneNumberPanel.add(phoneNumber);

JPanel faxNumberPanel = new JPanel();
faxNumberPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
faxNumberPanel.add(faxNumber);

JPanel emailAddressPanel = new JPanel();
emailAddressPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
emailAddressPanel.add(emailAddress);
emailAddressPanel.add(new JLabel("  "));
emailAddressPanel.add(sendEmail);

JPanel palletServiceCompanyLabelsPanel = new JPanel();
// Labels and fields sit in two separate three-row grids placed side by side, so the i-th label
// belongs to the i-th field panel. A new row has to be added to both grids, in the same position.
palletServiceCompanyLabelsPanel.setLayout(new GridLayout(3, 0, 0, 7));
palletServiceCompanyLabelsPanel.add(new JLabel("Telephone:     "));
palletServiceCompanyLabelsPanel.add(new JLabel("Fax: "));
palletServiceCompanyLabelsPanel.add(new JLabel("Email: "));

JPanel palletServiceCompanyFieldsPanel = new JPanel();
palletServiceCompanyFieldsPanel.setLayout(new GridLayout(3, 0, 0, 3));
palletServiceCompanyFieldsPanel.add(phoneNumberPanel);
palletServiceCompanyFieldsPanel.add(faxNumberPanel);
palletServiceCompanyFieldsPanel.add(emailAddressPanel);

JPanel palletServiceCompanyPanel = new JPanel();
palletServiceCompanyPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
palletServiceCompanyPanel.add(palletServiceCompanyLabelsPanel);
palletServiceCompanyPanel.add(palletServiceCompanyFieldsPanel);

//---------------------------------------------------------
// address/pallet service company box
//---------------------------------------------------------
Box addressBox = Box.createVerticalBox();
// The address-type choice, the address panel and the phone/fax/email block are stacked vertically
// with 5-pixel struts; this box becomes the left column of the Details tab.
addressBox.add(addressTypePanel);
addressBox.add(Box.createVerticalStrut(5));
addressBox.add(address);
addressBox.add(Box.createVerticalStrut(5));
addressBox.add(palletServiceCompanyPanel);
addressBox.add(Box.createVerticalStrut(5));

//---------------------------------------------------------
// items per pallet
//---------------------------------------------------------
JPanel itemsPerPalletLabelsPanel = new JPanel();
// The same two-grid pattern as the contact numbers, here with two rows for the 6-pack and 12-pack
// counts.
itemsPerPalletLabelsPanel.setLayout(new GridLayout(2, 0, 0, 7));
itemsPerPalletLabelsPanel.add(new JLabel("Number of 6 pack items per pallet: "));
itemsPerPalletLabelsPanel.add(new JLabel("Number of 12 pack items per pallet: "));

JPanel itemsPerPalletFieldsPanel = new JPanel();
itemsPerPalletFieldsPanel.setLayout(new GridLayout(2, 0, 0, 3));

JPanel num6PackItemsPerPalletPanel = new JPanel();
num6PackItemsPerPalletPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
num6PackItemsPerPalletPanel.add(num6PackItemsPerPallet);
itemsPerPalletFieldsPanel.add(num6PackItemsPerPalletPanel);

JPanel num12PackItemsPerPalletPanel = new JPanel();
num12PackItemsPerPalletPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
num12PackItemsPerPalletPanel.add(num12PackItemsPerPallet);
itemsPerPalletFieldsPanel.add(num12PackItemsPerPalletPanel);

JPanel itemsPerPalletPanel = new JPanel();
itemsPerPalletPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
itemsPerPalletPanel.add(itemsPerPalletLabelsPanel);
itemsPerPalletPanel.add(itemsPerPalletFieldsPanel);

// The titled border uses the shared title colour and font, with a 5-pixel inner margin added
// through a compound border.
TitledBorder itemsPerPalletBorder = new TitledBorder(" Items Per Pallet ");
itemsPerPalletBorder.setTitleColor(Params.titleColour);
itemsPerPalletBorder.setTitleFont(Params.titleFont);
itemsPerPalletPanel.setBorder(new CompoundBorder(itemsPerPalletBorder, new EmptyBorder(5,5,5,5)));

//---------------------------------------------------------
// details panel
//---------------------------------------------------------
JPanel leftPanel = new JPanel();
// Sitting in the NORTH slot keeps the address column at its preferred height. The right column
// holds the tariff panel in its centre and the items-per-pallet block below it.
leftPanel.setLayout(new BorderLayout(0,0));
leftPanel.add(addressBox, BorderLayout.NORTH);
leftPanel.setBorder(new EmptyBorder(0,0,0,5));

JPanel rightPanel = new JPanel();
rightPanel.setLayout(new BorderLayout(0,10));
rightPanel.add(setupTariffPanel(), BorderLayout.CENTER);
rightPanel.add(itemsPerPalletPanel, BorderLayout.SOUTH);

JPanel detailsPanel = new JPanel();
detailsPanel.setLayout(new BorderLayout(10,0));
detailsPanel.add(leftPanel, BorderLayout.WEST);
detailsPanel.add(rightPanel, BorderLayout.CENTER);
detailsPanel.setBorder(new EmptyBorder(5, 5, 5, 5));

return detailsPanel;
}

/**************************************************************************************
 *  setupOtherAddressesPanel
 *************************************************************************************/
private JPanel setupOtherAddressesPanel()
{
JButton addAddressButton = new JButton(Images.addIcon);
addAddressButton.setMaximumSize(new Dimension(22,22));
addAddressButton.setPreferredSize(new Dimension(22,22));
addAddressButton.setToolTipText("Add record");
// Adding is left to the other-addresses panel. No exception handling is wrapped around this call,
// unlike the delete button.
addAddressButton.addActionListener(new ActionListener()
	{
	public void actionPerformed(ActionEvent e) 
		{
		otherAddresses.add();
		}
	});

deleteAddressButton.setMaximumSize(new Dimension(22,22));
deleteAddressButton.setPreferredSize(new Dimension(22,22));
deleteAddressButton.setToolTipText("Delete record");
// Deletion errors from the sub-panel are shown to the user rather than propagated out of the event
// handler.
deleteAddressButton.addActionListener(new ActionListener() 
	{
	public void actionPerformed(ActionEvent e) 
		{
		try
			{
			otherAddresses.delete();
			}
		catch (Exception ex)
			{
			JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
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
addressDetailsPanel.add(buttonPanel, BorderLayout.NORTH);
addressDetailsPanel.add(otherAddresses, BorderLayout.CENTER);

return addressDetailsPanel;
}

/**************************************************************************************
 *  setupContactsPanel
 *************************************************************************************/
private JPanel setupContactsPanel()
{
JButton addContactButton = new JButton(Images.addIcon);
addContactButton.setMaximumSize(new Dimension(22,22));
addContactButton.setPreferredSize(new Dimension(22,22));
addContactButton.setToolTipText("Add record");
// Adds a row to the contacts panel. Like the address add button, it calls the sub-panel directly.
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
		catch (Exception ex)
			{
			JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
			}
		}
	});

// The button is final because the anonymous listener refers to it to switch its own cursor. Each
// action button below follows the same pattern: wait cursor, run the action, and restore the
// cursor both on success and in the catch block before showing the error.
final JButton emailContact = new JButton("Email");
emailContact.setFont(emailContact.getFont().deriveFont((float)11));
emailContact.setPreferredSize(new Dimension(60,20));
emailContact.setToolTipText("Email the contact");
emailContact.addActionListener(new ActionListener()
	{
	public void actionPerformed(ActionEvent e) 
		{
		try
			{
			emailContact.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			// emailContact saves the record through the parent first, and then either starts a
			// mailshot for several selected contacts or opens the email dialog for one contact.
			emailContact();
			emailContact.setCursor(Cursor.getDefaultCursor());
			}
		catch (Exception ex)
			{
			emailContact.setCursor(Cursor.getDefaultCursor());
			JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
			}
		}
	});

final JButton contactLetter = new JButton("Letter");
contactLetter.setFont(contactLetter.getFont().deriveFont((float)11));
contactLetter.setPreferredSize(new Dimension(60,20));
contactLetter.setToolTipText("Write a letter to the contact");
contactLetter.addActionListener(new ActionListener()
	{
	public void actionPerformed(ActionEvent e) 
		{
		try
			{
			contactLetter.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			// Builds an HTML letter for one selected contact, or a mailshot when several are
			// selected.
			contactLetter();
			contactLetter.setCursor(Cursor.getDefaultCursor());
			}
		catch (Exception ex)
			{
			contactLetter.setCursor(Cursor.getDefaultCursor());
			JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
			}
		}
	});

final JButton addressLabel = new JButton("Label");
addressLabel.setFont(addressLabel.getFont().deriveFont((float)11));
addressLabel.setPreferredSize(new Dimension(60,20));
addressLabel.setToolTipText("Create an address label for the contact");
addressLabel.addActionListener(new ActionListener()
	{
	public void actionPerformed(ActionEvent e) 
		{
		try
			{
			addressLabel.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			// Produces address labels for the selected contacts using the company's main address.
			contactAddressLabel();
			addressLabel.setCursor(Cursor.getDefaultCursor());
			}
		catch (Exception ex)
			{
			addressLabel.setCursor(Cursor.getDefaultCursor());
			JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
			}
		}
	});

final JButton manualContact = new JButton("Contact");
manualContact.setFont(manualContact.getFont().deriveFont((float)11));
manualContact.setPreferredSize(new Dimension(62,20));
manualContact.setToolTipText("Record a manual contact");
manualContact.addActionListener(new ActionListener()
	{
	public void actionPerformed(ActionEvent e) 
		{
		try
			{
			manualContact.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			// Opens a dialog for recording a contact made outside the program. Its values come
			// back through saveDetails(Byte, Integer, Long).
			manualContact();
			manualContact.setCursor(Cursor.getDefaultCursor());
			}
		catch (Exception ex)
			{
			manualContact.setCursor(Cursor.getDefaultCursor());
			JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
			}
		}
	});

final JButton importEmails = new JButton("Import Emails ...");
importEmails.setFont(importEmails.getFont().deriveFont((float)11));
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
			// Hands the selected contact's ID and email address to the history panel's email
			// import.
			importEmails();
			importEmails.setCursor(Cursor.getDefaultCursor());
			}
		catch (Exception ex)
			{
			importEmails.setCursor(Cursor.getDefaultCursor());
			JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
			}
		}
	});

final JButton addTask = new JButton("Task");
addTask.setFont(addTask.getFont().deriveFont((float)11));
addTask.setPreferredSize(new Dimension(60,20));
addTask.setToolTipText("Create a new task for the contact");
addTask.addActionListener(new ActionListener()
	{
	public void actionPerformed(ActionEvent e) 
		{
		try
			{
			addTask.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			// Opens a new task dialog for the selected contact. The task is stored later through
			// saveDetails(Byte, Integer).
			addTask();
			addTask.setCursor(Cursor.getDefaultCursor());
			}
		catch (Exception ex)
			{
			addTask.setCursor(Cursor.getDefaultCursor());
			JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
			}
		}
	});

final JButton addToOutlookContacts = new JButton("Outlook");
addToOutlookContacts.setFont(addToOutlookContacts.getFont().deriveFont((float)11));
addToOutlookContacts.setPreferredSize(new Dimension(60,20));
addToOutlookContacts.setToolTipText("Create an Outlook contact for the contact");
addToOutlookContacts.addActionListener(new ActionListener()
	{
	public void actionPerformed(ActionEvent e) 
		{
		try
			{
			addToOutlookContacts.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			// Creates one Outlook contact for each selected contact, filled with the company name
			// and main address.
			addToOutlookContacts();
			addToOutlookContacts.setCursor(Cursor.getDefaultCursor());
			}
		catch (Exception ex)
			{
			addToOutlookContacts.setCursor(Cursor.getDefaultCursor());
			JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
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
contactDetailsPanel.add(buttonPanel, BorderLayout.NORTH);
contactDetailsPanel.add(contacts, BorderLayout.CENTER);

// Contacts and their history share one tabbed pane. The history tab lists what the email, letter,
// manual-contact and task callbacks record.
JTabbedPane contactsPane = new JTabbedPane();
contactsPane.add("Contacts", contactDetailsPanel);
contactsPane.add("History", contactHistory);

JPanel contactsPanel = new JPanel();
contactsPanel.setLayout(new BorderLayout());
// The tabs sit in WEST with an empty panel in CENTER, so the tabs keep their preferred width
// instead of stretching across the window.
contactsPanel.add(contactsPane, BorderLayout.WEST);
contactsPanel.add(new JPanel(), BorderLayout.CENTER);

return contactsPanel;
}

/**************************************************************************************
 *  setupTariffPanel
 *************************************************************************************/
private JPanel setupTariffPanel()
{
JButton addTariffButton = new JButton(Images.addIcon);
addTariffButton.setMaximumSize(new Dimension(22,22));
addTariffButton.setPreferredSize(new Dimension(22,22));
addTariffButton.setToolTipText("Add record");
// Tariff rows are added and deleted inside the tariff sub-panel; this method only supplies the
// buttons and the titled frame.
addTariffButton.addActionListener(new ActionListener()
	{
	public void actionPerformed(ActionEvent e) 
		{
		palletServiceCompanyTariff.add();
		}
	});

deleteTariffButton.setMaximumSize(new Dimension(22,22));
deleteTariffButton.setPreferredSize(new Dimension(22,22));
deleteTariffButton.setToolTipText("Delete record");
deleteTariffButton.addActionListener(new ActionListener() 
	{
	public void actionPerformed(ActionEvent e) 
		{
		try
			{
			palletServiceCompanyTariff.delete();
			}
		catch (Exception ex)
			{
			JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
			}
		}
	});

JPanel buttonPanel = new JPanel();
buttonPanel.setLayout(new FlowLayout(FlowLayout.LEFT,3,0));
buttonPanel.add(addTariffButton);
buttonPanel.add(deleteTariffButton);
buttonPanel.setBorder(new EmptyBorder(5,0,5,0));

JPanel tariffPanel = new JPanel();
tariffPanel.setLayout(new BorderLayout());
tariffPanel.add(buttonPanel, BorderLayout.NORTH);
tariffPanel.add(palletServiceCompanyTariff, BorderLayout.CENTER);

TitledBorder tariffBorder = new TitledBorder(" Tariff ");
tariffBorder.setTitleColor(Params.titleColour);
tariffBorder.setTitleFont(Params.titleFont);
tariffPanel.setBorder(new CompoundBorder(tariffBorder, new EmptyBorder(5,5,5,5)));

return tariffPanel;
}

/**************************************************************************************
 *  getCurrencyCode
 *************************************************************************************/
private String getCurrencyCode(int currencyID)
{
// Looks up a code by position in the parallel vectors. indexOf autoboxes the int and matches with
// equals, so it compares by value. For example, ID 0 gives the blank placeholder code, and an ID
// not loaded from tblCurrency gives null.
String currencyCode = null;
int i = currencyIDs.indexOf(currencyID);
if (i >= 0)
	{
	currencyCode = currencyCodes.elementAt(i);
	}

return currencyCode;
}

/**************************************************************************************
 *  getCurrencyName
 *************************************************************************************/
private String getCurrencyName(int currencyID)
{
// The same lookup as getCurrencyCode, returning the name instead. The currency listeners use it to
// fill the read-only name field.
String currencyName = null;
int i = currencyIDs.indexOf(currencyID);
if (i >= 0)
	{
	currencyName = currencyNames.elementAt(i);
	}

return currencyName;
}

/**************************************************************************************
 *  getCurrencyID
 *************************************************************************************/
private int getCurrencyID(String currencyCode)
{
// Reverse lookup from code to ID, returning 0 when the code is not in the list. Because the
// placeholder code at index 0 has ID 0, a blank selection and an unknown code both give 0.
Integer currencyID = new Integer(0);

int i = currencyCodes.indexOf(currencyCode);
if (i >= 0)
	{
	currencyID = currencyIDs.elementAt(i);
	}

return currencyID;
}

/**************************************************************************************
 *  getCurrencies
 *************************************************************************************/
private void getCurrencies() throws Exception
{
// Rebuilds the three currency vectors from scratch so they stay index-aligned. The placeholder
// goes first, and then the rows follow in code order.
currencyIDs.removeAllElements();
currencyCodes.removeAllElements();
currencyNames.removeAllElements();

currencyIDs.addElement(new Integer(0));
currencyCodes.addElement("");
currencyNames.addElement("");

String query = " select ID, " +
			   "       Code," +
			   "\t Name" +
			   " from" +
			   "\t tblCurrency" +
			   " order by" +
			   " Code";

try
	{
	ResultSet resultSet = Params.db_statement.executeQuery(query);
	while (resultSet.next())
		{
		// Codes and names are trimmed before storage so the text in the combo matches the stored
		// code exactly when it is looked up later.
		int currencyID = resultSet.getInt(1);
		String currencyCode = resultSet.getString(2);
		String currencyName = resultSet.getString(3);

		if (currencyCode != null) currencyCode = currencyCode.trim();
		if (currencyName != null) currencyName = currencyName.trim();

		currencyIDs.addElement(new Integer(currencyID));
		currencyCodes.addElement(currencyCode);
        currencyNames.addElement(currencyName);
		}
	resultSet.close();
	}
catch (SQLException ex)
	{
	// Rewrapped as a plain Exception whose message carries the SQL state and vendor error code.
	// Callers show that message directly in error dialogs.
	throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
	}

// The combo uses the codes vector itself as its list, so the placeholder blank becomes its first
// item.
currency.setDataList(currencyCodes);
currency.setPreferredSize(new Dimension(60,20));
}

/**************************************************************************************
 *  getAddressTypeName
 *************************************************************************************/
private String getAddressTypeName(int addressTypeID)
{
String addressTypeName = null;
int i = addressTypeIDs.indexOf(addressTypeID);
if (i >= 0)
	{
	addressTypeName = addressTypeNames.elementAt(i);
	}

return addressTypeName;
}

/**************************************************************************************
 *  getAddressTypeID
 *************************************************************************************/
private int getAddressTypeID(String addressTypeName)
{
// Returns 0 for the blank placeholder and for any name not found. save writes this value directly
// as AddressTypeID.
Integer addressTypeID = new Integer(0);

int i = addressTypeNames.indexOf(addressTypeName);
if (i >= 0)
	{
	addressTypeID = addressTypeIDs.elementAt(i);
	}

return addressTypeID;
}

/**************************************************************************************
 *  getAddressTypes
 *************************************************************************************/
private void getAddressTypes() throws Exception
{
// The address-type vectors are refilled in name order behind the blank ID-0 entry, just as the
// currency vectors are.
addressTypeIDs.removeAllElements();
addressTypeNames.removeAllElements();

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
	ResultSet resultSet = Params.db_statement.executeQuery(query);
	while (resultSet.next())
		{
		int addressTypeID = resultSet.getInt(1);
		String addressTypeName = resultSet.getString(2);

		if (addressTypeName != null) addressTypeName = addressTypeName.trim();

		addressTypeIDs.addElement(new Integer(addressTypeID));
		addressTypeNames.addElement(addressTypeName);
		}
	resultSet.close();
	}
catch (SQLException ex)
	{
	throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
	}

addressType.setDataList(addressTypeNames);

// After the list is loaded, the combo's preferred width is raised to at least 100 pixels; a wider
// natural width is kept, and the height is fixed at 20.
int width = (int)addressType.getPreferredSize().getWidth();
if (width < 100) width = 100;

addressType.setPreferredSize(new Dimension(width,20));
}

/**************************************************************************************
 *  emailPalletServiceCompany
 *************************************************************************************/
private void emailPalletServiceCompany(String emailToList) throws Exception
{
Outlook outlookApplication = null;

String emailFromName = "";
String emailFromList = "";
String emailSubject = "";
String emailMessage = "";
int importanceType = 0;

try
	{
	// Outlook is preferred. If creating the Outlook session or reading its current user throws,
	// the method falls back to the desktop mail client.
	boolean useOutlook = true;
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
		// The Outlook path passes the recipient list unsplit, with an empty subject and body and
		// no CC, BCC or account.
		SendEmail.sendOutlookMsg(emailToList, null, null, emailSubject, emailMessage, importanceType, null, true);
		}
	else
		{
		Vector toAddr = new Vector();
	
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
		Desktop.mail(msg);
		}
	}
catch (Exception e)
	{
	throw e;
    }
}

/**************************************************************************************
 *  emailContact
 *************************************************************************************/
private void emailContact() throws Exception
{
// Every contact action starts by saving through the parent, so an unsaved record is stored first,
// and a validation error stops the action before anything else happens.
actionSave();

if (contacts.getNumberOfContacts() == 0) return;

// When more than one contact is selected, one Mailshot is built from the selected contacts'
// details plus an address block made of the company name (if any) on its own line followed by the
// formatted main address.
if (contacts.getNumberOfSelectedContacts() > 1)
	{
	String address = Params.formatAddress(this.address.getAddress());
	String contactAddress = "";
	
	if (!palletServiceCompanyName.getText().equals(""))
		{
		contactAddress = palletServiceCompanyName.getText() + "\n" + address; 
		}
	else
		{
		contactAddress = address; 
		}

	Vector<Vector<Object>> contactDetails = contacts.getSelectedContactDetails((byte) 0, contactAddress);
	
	new Mailshot(this, parentFrame, (byte) 0, (byte) 5, palletServiceCompanyID, addressID,
        contactDetails);
	}
else
	{
	// With one or no contact selected, ID 0 means no selection and nothing is done.
	long contactID = contacts.getSelectedContactID();
	if (contactID == 0) return;

	String emailName = "";
	String emailAddress = "";
	
	// This path needs Outlook to get the sender. Unlike emailPalletServiceCompany, there is no
	// fallback, so a failure here reaches the button's error dialog.
	Outlook outlookApplication = new Outlook();
	emailName = outlookApplication.getCurrentUser().getName();
	emailAddress = outlookApplication.getCurrentUser().getName();

	String emailMessage = "";
	// The greeting uses only the forenames. For example, forenames "Sam" give "Hi Sam", and blank
	// forenames leave the message empty.
	if (contacts.getSelectedContactForenames() != null &&
		!contacts.getSelectedContactForenames().equals(""))
		{
		emailMessage = "Hi " + contacts.getSelectedContactForenames();
		}

	// The dialog is given the parent type 5 (the same value used with contactHistory throughout
	// this panel), the company, contact and address IDs, the sender, the contact's email address
	// and the greeting.
	EmailParameterDialog emailParameterDialog = new EmailParameterDialog(this);
	emailParameterDialog.setParentType((byte) 5);
	emailParameterDialog.setParentID(palletServiceCompanyID);
	emailParameterDialog.setContactID(contactID);
	emailParameterDialog.setAddressID(addressID);
	emailParameterDialog.setFromName(emailName);
	emailParameterDialog.setFromList(emailAddress);
	emailParameterDialog.setToList(contacts.getSelectedContactEmailAddress());
	emailParameterDialog.setMessage(emailMessage);
	emailParameterDialog.getParameters();
	}
}

/**************************************************************************************
 *  contactLetter
 *************************************************************************************/
private void contactLetter() throws Exception
{
actionSave();

if (contacts.getNumberOfContacts() == 0) return;

// Same selection rule as emailContact. Several contacts give a Mailshot with the letter flag
// instead of the email flag.
if (contacts.getNumberOfSelectedContacts() > 1)
	{
	String address = Params.formatAddress(this.address.getAddress());
	String contactAddress = "";

	if (!palletServiceCompanyName.getText().equals(""))
		{
		contactAddress = palletServiceCompanyName.getText() + "\n" + address; 
		}
	else
		{
		contactAddress = address; 
		}

	Vector<Vector<Object>> contactDetails = contacts.getSelectedContactDetails((byte) 1, contactAddress);
	
	new Mailshot(this, parentFrame, (byte) 1, (byte) 5, palletServiceCompanyID, addressID,
        contactDetails);
	}
else
	{
	long contactID = contacts.getSelectedContactID();
	if (contactID == 0) return;

	Address add = address.getAddress();
	String line1 = add.getLine1();
	String line2 = add.getLine2();
	String line3 = add.getLine3();
	String town = add.getTown();
	String county = add.getCounty();
	String postcode = add.getPostcode();
	String country = add.getCountry();
	if (line1 != null && !line1.trim().equals("")) line1 = line1.trim();
	if (line2 != null && !line2.trim().equals("")) line2 = "<br>" + line2.trim();
	if (line3 != null && !line3.trim().equals("")) line3 = "<br>" + line3.trim();
	if (town != null && !town.trim().equals(""))  town = "<br>" + town.trim();
	if (county != null && !county.trim().equals("")) county = "<br>" + county.trim();
	if (postcode != null && !postcode.trim().equals("")) postcode = "<br>" + postcode.trim();
	if (country != null && !country.trim().equals("")) country = "<br>" + country.trim();

	// The formatted contact name comes first in the letter's address block, with the company name
	// on the next HTML line when one is entered.
	String contactName = Params.formatName(contacts.getSelectedContactSalutation(),
                                           contacts.getSelectedContactForenames(), contacts.getSelectedContactSurname());
	String contactAddress = Params.formatAddress(line1, line2, line3, town, county, postcode, country);

	if (!palletServiceCompanyName.getText().equals(""))
		{
		if (!contactName.equals("")) contactName += "<br>";
		contactName += palletServiceCompanyName.getText();
		}
	
	String today = "";
	// The date is written with a two-digit day, the full month name and a four-digit year, taken
	// from Params.getCurrentDate().
	SimpleDateFormat todayFormat = new SimpleDateFormat("dd MMMM yyyy");
	today = todayFormat.format(Params.getCurrentDate().getTime());

	// Salutation plus surname is preferred. For example, "Mr" and "Smith" give "Dear Mr Smith".
	// Without both, non-blank forenames give "Dear Sam", and otherwise no salutation paragraph is
	// written.
	String salutation = "";
	if (contacts.getSelectedContactSalutation() != null &&
		!contacts.getSelectedContactSalutation().equals("") &&
		contacts.getSelectedContactSurname() != null &&
		!contacts.getSelectedContactSurname().equals(""))
		{
		salutation = "Dear " + contacts.getSelectedContactSalutation() + " " + contacts.getSelectedContactSurname();
		}
	else
	if (contacts.getSelectedContactForenames() != null &&
		!contacts.getSelectedContactForenames().equals(""))
		{
		salutation = "Dear " + contacts.getSelectedContactForenames();
		}

	// The letter starts with an address paragraph and a date paragraph, then the optional
	// salutation, and ends with an empty paragraph.
	String letterText = 
		"<p>" + contactName + "<br>" + contactAddress + "</p>" +
		"<p>" + today + "</p>";
	
    if (!salutation.equals(""))
        letterText += "<p>" + salutation + "</p>";

    letterText += "<p></p>";
	
	// LetterDialog receives the same parent type and IDs as the email dialog. letterCreated is the
	// public method that records a finished letter against the selected contact.
	LetterDialog letter = new LetterDialog(this);
	letter.setParentType((byte) 5);
	letter.setParentID(palletServiceCompanyID);
	letter.setContactID(contactID);
	letter.setAddressID(addressID);
	letter.setMessage(letterText);
	letter.createLetter();
	}
}

/**************************************************************************************
 *  contactAddressLabel
 *************************************************************************************/
private void contactAddressLabel() throws Exception
{
actionSave();

if (contacts.getNumberOfContacts() == 0) return;

Address add = address.getAddress();
// With no main address object there is nothing to print, so no label is produced.
if (add == null)
	{
	return;
	}
	
String contactName = "";
String address = "";
String line1 = add.getLine1();
String line2 = add.getLine2();
String line3 = add.getLine3();
String town = add.getTown();
String county = add.getCounty();
String postcode = add.getPostcode();
String country = add.getCountry();
// For labels the separators are newlines rather than "<br>". Here only an exact empty string
// counts as blank, so a part of spaces still gets a newline prefix and is then trimmed to empty.
if (line1 != null && !line1.equals("")) line1 = line1.trim();
if (line2 != null && !line2.equals("")) line2 = "\n" + line2.trim();
if (line3 != null && !line3.equals("")) line3 = "\n" + line3.trim();
if (town != null && !town.equals(""))  town = "\n" + town.trim();
if (county != null && !county.equals("")) county = "\n" + county.trim();
if (postcode != null && !postcode.equals("")) postcode = "\n" + postcode.trim();
if (country != null && !country.equals("")) country = "\n" + country.trim();

address = Params.formatAddress(line1, line2, line3, town, county, postcode, country);

// With several contacts selected, one label text is built per selected name. Each has the company
// name added on its own line when present, followed by the shared address.
if (contacts.getNumberOfSelectedContacts() > 1)
	{
	Vector<String> contactNames = contacts.getSelectedContactNames();
	
	Vector<String> labelDetails = new Vector<String>();
	for (int i=0; i < contactNames.size() ; i++)
		{
		contactName = contactNames.elementAt(i);
		if (!palletServiceCompanyName.getText().equals(""))
			{
			if (!contactName.equals("")) contactName += "\n";
			contactName += palletServiceCompanyName.getText();
			}
		labelDetails.addElement(contactName + "\n" + address);
		}
		
	try
		{
		// AddressLabel takes the whole vector of label texts for a multi-contact run, and a single
		// string in the else branch below.
		new AddressLabel(parentFrame, labelDetails);
		}
	catch (Exception ex)
		{
		throw ex;
		}
	}
else  
	{
	// A single label uses the selected contact's formatted name, then the company name, then the
	// address.
	contactName = Params.formatName(contacts.getSelectedContactSalutation(),
                                    contacts.getSelectedContactForenames(), contacts.getSelectedContactSurname());
	
	if (!palletServiceCompanyName.getText().equals(""))
		{
		if (!contactName.equals("")) contactName += "\n";
		contactName += palletServiceCompanyName.getText();
		}

	try
		{
		new AddressLabel(parentFrame, contactName + "\n" + address);
		}
	catch (Exception ex)
		{
		throw ex;
		}
	}
}

/**************************************************************************************
 *  manualContact
 *************************************************************************************/
private void manualContact() throws Exception
{
actionSave();

// The email address is read before the ID check but used only when a contact is selected.
long contactID = contacts.getSelectedContactID();
String contactEmailAddress = contacts.getSelectedContactEmailAddress();

if (contactID == 0) return;

// Closing the previous dialog keeps a single manual-contact dialog open, and saveDetails(Byte,
// Integer, Long) then reads from the new one.
if (manualContactDetails != null)
	{
	manualContactDetails.close();
	}

manualContactDetails = new ContactHistoryDetails(this, parentFrame, contactID,
												 (byte) 1,
												 0, contactEmailAddress);
manualContactDetails.addDetails();
}

/**************************************************************************************
 *  importEmails
 *************************************************************************************/
private void importEmails() throws Exception
{
actionSave();

long contactID = contacts.getSelectedContactID();
String contactEmailAddress = contacts.getSelectedContactEmailAddress();

if (contactID == 0) return;

// The history panel performs the import for this contact and its email address.
contactHistory.importEmails(contactID, contactEmailAddress);
}

/**************************************************************************************
 *  addTask
 *************************************************************************************/
private void addTask() throws Exception
{
actionSave();

long contactID = contacts.getSelectedContactID();
if (contactID == 0) return;
String contactName = Params.formatName(contacts.getSelectedContactSalutation(),
                                       contacts.getSelectedContactForenames(), contacts.getSelectedContactSurname());

// As with manual contacts, a task dialog that is still open is closed before the new one replaces
// it.
if (taskDetails != null)
	{
	taskDetails.close();
	}
taskDetails = new TaskDetails(this, (byte) 1, 0, parentFrame, true);
taskDetails.addDetails();
// The dialog is pre-filled with the selected contact's ID and formatted name.
taskDetails.showContact(new Long(contactID), contactName, "");
}
                                 
/**************************************************************************************
 *  addToOutlookContacts
 *************************************************************************************/
private void addToOutlookContacts() throws Exception
{
actionSave();

if (contacts.getNumberOfContacts() == 0) return;

// Outlook is opened once, before any contact is written, so failing to reach it stops the method
// with nothing created.
Outlook outlookApplication = new Outlook();

// The main address is built with newline separators. town, county, postcode and country keep their
// "\n" prefix here and are cleaned before they go into the separate Outlook fields.
Address add = address.getAddress();
String line1 = add.getLine1();
String line2 = add.getLine2();
String line3 = add.getLine3();
String town = add.getTown();
String county = add.getCounty();
String postcode = add.getPostcode();
String country = add.getCountry();
if (line1 != null && !line1.equals("")) line1 = line1.trim();
if (line2 != null && !line2.equals("")) line2 = "\n" + line2.trim();
if (line3 != null && !line3.equals("")) line3 = "\n" + line3.trim();
if (town != null && !town.equals(""))  town = "\n" + town.trim();
if (county != null && !county.equals("")) county = "\n" + county.trim();
if (postcode != null && !postcode.equals("")) postcode = "\n" + postcode.trim();
if (country != null && !country.equals("")) country = "\n" + country.trim();

String address = Params.formatAddress(line1, line2, line3, town, county, postcode, country);

// Each entry is a vector in a fixed order: Long contact ID, salutation, forenames, surname,
// telephone, fax, mobile, email and contact type. The casts below depend on that order in
// PalletServiceCompanyContacts.
Vector<Vector<Object>> contactDetails = contacts.getSelectedContactDetails();

for (int i=0; i < contactDetails.size() ; i++)
	{
	Vector<Object> contactDetail = contactDetails.elementAt(i);
	long contactID = ((Long)contactDetail.elementAt(0)).longValue();
	String salutation = (String)contactDetail.elementAt(1);
	String forenames = (String)contactDetail.elementAt(2);
	String surname = (String)contactDetail.elementAt(3);
	String telephone = (String)contactDetail.elementAt(4);
	String fax = (String)contactDetail.elementAt(5);
	String mobile = (String)contactDetail.elementAt(6);
	String emailAddress = (String)contactDetail.elementAt(7);
	String contactType = (String)contactDetail.elementAt(8);
	
	// Each contact is created in the default Contacts folder and saved on its own, so if one
	// fails, the contacts saved before it stay in Outlook.
	OutlookFolder folder = outlookApplication.getDefaultFolder(FolderType.CONTACTS);
	OutlookContact contact = (OutlookContact) folder.createItem(ItemType.CONTACT);

	contact.setFirstName(forenames);
	contact.setLastName(surname);
	contact.setBusinessTelephoneNumber(telephone);
	contact.setBusinessFaxNumber(fax);
	contact.setMobileTelephoneNumber(mobile);
	contact.setEmail1Address(emailAddress);
	contact.setCompanyName(palletServiceCompanyName.getText());
	contact.setJobTitle(contactType);
	contact.setBusinessAddress(address);
	// replaceChar is given '\n' and an empty string to drop the prefix added above. For example,
	// "\nLeeds" is stored as "Leeds" in the city field.
	contact.setBusinessAddressCity(StringManager.replaceChar(town, '\n', ""));
	contact.setBusinessAddressState(StringManager.replaceChar(county, '\n', ""));
	contact.setBusinessAddressPostalCode(StringManager.replaceChar(postcode, '\n', ""));
	contact.setBusinessAddressCountry(StringManager.replaceChar(country, '\n', ""));
	
	contact.save();
	}
	
// The confirmation is shown once, after the loop, whether one contact or several were created.
JOptionPane.showMessageDialog(parentFrame, "The contact(s) have been created", "Outlook Contacts", JOptionPane.INFORMATION_MESSAGE);
}

/**************************************************************************************
 *  sendEmail
 *************************************************************************************/
public void sendEmail(SendEmailParameters parameters) throws Exception
{
// A null parameter object means nothing is sent and nothing is recorded.
if (parameters == null) return;
			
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

// Nulls become empty strings so that both Outlook calls and the history insert receive text.
if (emailFromName == null) emailFromName = "";
if (emailFromList == null) emailFromList = "";
if (emailToList == null) emailToList = "";
if (emailCCList == null) emailCCList = "";
if (emailBCCList == null) emailBCCList = "";
if (emailSubject == null) emailSubject = "";
if (emailMessage == null) emailMessage = "";

// The overload without attachments is used when the list is null or empty, and the one with
// attachments otherwise.
if (emailAttachments == null || emailAttachments.isEmpty())
	{
	SendEmail.sendOutlookMsg(emailToList, emailCCList, emailBCCList, emailSubject, emailMessage, importanceType, outlookAccount, false);
	}
else
	{
	SendEmail.sendOutlookMsg(emailToList, emailCCList, emailBCCList, emailSubject, emailMessage, emailAttachments, importanceType,
							 outlookAccount, false);
	}

// The history is recorded only after the send returns. A send that throws leaves no tblEmail or
// history rows.
contactEmailSent(emailToList, emailCCList, emailBCCList, emailFromList, emailSubject, emailMessage, emailAttachments, importanceType,
				 standardLetterName);

JOptionPane.showMessageDialog(parentFrame, "The email has been sent", "Email", JOptionPane.INFORMATION_MESSAGE);
}


/**************************************************************************************
 *  contactEmailSent
 *************************************************************************************/
private void contactEmailSent(String emailToList, String emailCCList, String emailBCCList, String emailFromList,
                      String emailSubject, String emailMessage, Vector emailAttachments, 
                      int emailImportance, String standardLetterName) throws Exception
{
String saveStatement = null;

// The history row goes to whichever contact is selected in the contacts panel when this runs.
long contactID = contacts.getSelectedContactID();

// Each text is escaped and wrapped in quotes. A null would concatenate as the word null, which SQL
// reads as NULL.
if (emailFromList != null) emailFromList = "'" + StringManager.SQLStringFormat(emailFromList) + "'";
if (emailToList != null) emailToList = "'" + StringManager.SQLStringFormat(emailToList) + "'";
if (emailCCList != null) emailCCList = "'" + StringManager.SQLStringFormat(emailCCList) + "'";
if (emailBCCList != null) emailBCCList = "'" + StringManager.SQLStringFormat(emailBCCList) + "'";
if (emailSubject != null) emailSubject = "'" + StringManager.SQLStringFormat(emailSubject) + "'";
if (emailMessage != null) emailMessage = "'" + StringManager.SQLStringFormat(emailMessage) + "'";
// Attachments are stored as 'T' or 'F', depending on whether any files were passed.
String attachments = "'F'";
if (emailAttachments != null && !emailAttachments.isEmpty()) attachments = "'T'";

// The field is used only as a formatter, turning the current time into the database date-time
// literal used for both the email and history rows.
LightDateTimeField emailSentDate = new LightDateTimeField();
emailSentDate.setDisplayFormat(Params.dateTimeFormat, Params.dateDelimiter, Params.timeDelimiter, Params.dateTimeDBFormat);
emailSentDate.setDateTime(Params.getCurrentTime());

try
    {
    // A new email ID is taken first, because the attachment directory, the attachment rows and the
    // history row all refer to it.
    long emailID = IDGenerator.getID("tblEmail", "ID");

    // save email details
	saveStatement = 
		    " insert into tblEmail" +				// tblEmail
		    "	(" +								// tblEmail
		    "	ID, " +								// tblEmail
		    "	FromList, " +						// tblEmail
		    "	ToList, " +							// tblEmail
		    "	CCList, " +							// tblEmail
		    "	BCCList, " +						// tblEmail
		    "	Subject, " +						// tblEmail
		    "	SentReceivedDate, " +				// tblEmail
		    "	MessageContentType, " +				// tblEmail
		    "	Attachments, " +					// tblEmail
		    "	Importance, " +						// tblEmail
		    "	MessageText) " +					// tblEmail
			" values " +
			"(" 
			+ emailID + "," 					// tblEmail ID
			+ emailFromList + "," 				// tblEmail FromList
			+ emailToList + "," 				// tblEmail ToList
			+ emailCCList + "," 				// tblEmail CCList
			+ emailBCCList + "," 				// tblEmail BCCList
			+ emailSubject + "," 				// tblEmail Subject
			+ emailSentDate.getDBDateTime() + "," 	// tblEmail SentReceivedDate
			+ "'text/html',"		 			// tblEmail MessageContentType
			+ attachments + "," 				// tblEmail Attachments
			+ emailImportance + "," 			// tblEmail Importance
			+ emailMessage + ")";				// tblEmail MessageText
	Params.db_statement.executeUpdate(saveStatement);

	// save attachments
	if (emailAttachments != null && !emailAttachments.isEmpty())
		{
		// Each email's files go into a directory named after its ID under
		// Params.attachmentDirectory.
		File directory = new File(Params.attachmentDirectory, "" + emailID);	
		FileManager.createDirectory(directory);
	
		for (int i=0; i < emailAttachments.size(); i++)
			{
			File emailAttachment = (File)emailAttachments.elementAt(i);
			// The copy runs on its own thread, so the attachment row below is inserted without
			// waiting for the file to be copied. The stored path is the destination path.
			File attachmentFile = new File(directory, emailAttachment.getName());
	
			// save attachment to the attachment directory
			new CopyFileThread(emailAttachment, attachmentFile).start();
	
			// Attachment numbers start at 1 in list order; the third file, for example, gets
			// AttachmentID 3.
			int attachmentID = i + 1;
	
		    // save email attachment
	        saveStatement = " insert into tblEmailAttachment" +			// tblEmailAttachment
			                "	(" + 									// tblEmailAttachment
			                " EmailID, " + 							// tblEmailAttachment
			                " AttachmentID, " + 					// tblEmailAttachment
			                " Filename) " + 						// tblEmailAttachment
			                " values " + 
			                "(" +
			                emailID + "," + // tblEmailAttachment EmailID
			                attachmentID + "," + // tblEmailAttachment AttachmentID
			                "'" + StringManager.SQLStringFormat(StringManager.slashStringFormat(attachmentFile.getPath())) + "'" +
			                ")";
	        Params.db_statement.executeUpdate(saveStatement);
			}
		}
	
	// The history ID is the next number in this contact's own sequence, from getContactHistoryID.
	int ID = getContactHistoryID(contactID);
	String notes = "";
	
	// A standard letter name goes at the start of the note, escaped. For example, "Welcome" gives
	// "Welcome email sent to the contact".
	if (standardLetterName != null && !standardLetterName.equals(""))
		{
		notes = "'" + StringManager.SQLStringFormat(standardLetterName) + " email sent to the contact'";
		}
	else
		{
		notes = "'Email sent to the contact'";
		}
	
	// create a new entry in the contact history table
	saveStatement = " insert into tblContactHistory" +	// tblContactHistory
			        "	(" +									// tblContactHistory
			        "	ContactID, " +							// tblContactHistory
			        "	ID, " +									// tblContactHistory
			        "	ContactDateTime, " +					// tblContactHistory
			        "	ContactType, " +						// tblContactHistory
			        "	MadeOrReceived, " +						// tblContactHistory
			        "	UserID, " +								// tblContactHistory
			        "	ContactNotes, " +						// tblContactHistory
			        "	EmailID) " +							// tblContactHistory
					" values " +
					"(" 
			        + contactID + "," 					// tblContactHistory ContactID
			        + ID + "," 							// tblContactHistory ID
			        + emailSentDate.getDBDateTime() + "," 	// tblContactHistory ContactDateTime
			        + 1 + ","							// tblContactHistory ContactType
			        + 1 + "," 							// tblContactHistory MadeOrReceived
			        + "'" + Params.userID + "'," 		// tblContactHistory UserID
			        + notes + "," 						// tblContactHistory ContactNotes
			        + emailID + ")";					// tblContactHistory EmailID
	Params.db_statement.executeUpdate(saveStatement);
	
	// One commit covers the email, its attachment rows and the history row. The history list is
	// reloaded only after that commit succeeds.
	Params.db.commit();
	
	contactHistory.find(palletServiceCompanyID, 5);
    }
catch (SQLException ex)
    {
    // Rollback failures are ignored so the caller sees the original SQL error with its state and
    // code.
    try
		{
		Params.db.rollback();
		}
	catch (SQLException exc) { }
	throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
	}
catch (Exception ex)
    {
    try
		{
		Params.db.rollback();
		}
	catch (SQLException exc) { }
	throw ex;
	}
}

/**************************************************************************************
 *  letterCreated
 *************************************************************************************/
public void letterCreated(String standardLetterName, String letterText) throws Exception
{
// Public entry point that records a created letter. The work is done in contactLetterCreated.
contactLetterCreated(standardLetterName, letterText);
}

/**************************************************************************************
 *  contactLetterCreated
 *************************************************************************************/
private void contactLetterCreated(String standardLetterName, String letterText) throws Exception
{
String saveStatement = null;

long contactID = contacts.getSelectedContactID();

// The letter text is quoted and escaped in the same way as the email fields; null stays SQL NULL.
if (letterText != null) letterText = "'" + StringManager.SQLStringFormat(letterText) + "'";

LightDateTimeField contactDateTime = new LightDateTimeField();
contactDateTime.setDisplayFormat(Params.dateTimeFormat, Params.dateDelimiter, Params.timeDelimiter, Params.dateTimeDBFormat);
contactDateTime.setDateTime(Params.getCurrentTime());

try
    {
    // The new tblLetter ID is stored in the history row's LetterID column, which links the two.
    long letterID = IDGenerator.getID("tblLetter", "ID");

    // save letter
	saveStatement = 
		    " insert into tblLetter" +				// tblLetter
		    "	(" +								// tblLetter
		    "	ID, " +								// tblLetter
		    "	LetterText) " +						// tblLetter
			" values " +
			"(" 
			+ letterID + "," 					// tblLetter ID
			+ letterText + ")";				// tblLetter LetterText
	Params.db_statement.executeUpdate(saveStatement);

	// As with emails, the history row gets the next per-contact ID, and its note names the
	// standard letter when one is given.
	int ID = getContactHistoryID(contactID);
	String notes = "";
	
	if (standardLetterName != null && !standardLetterName.equals(""))
		{
		notes = "'" + StringManager.SQLStringFormat(standardLetterName) + " letter sent to the contact'";
		}
	else
		{
		notes = "'Letter sent to the contact'";
		}
	
	// create a new entry in the contact history table
	saveStatement = " insert into tblContactHistory" +	// tblContactHistory
			        "	(" +									// tblContactHistory
			        "	ContactID, " +							// tblContactHistory
			        "	ID, " +									// tblContactHistory
			        "	ContactDateTime, " +					// tblContactHistory
			        "	ContactType, " +						// tblContactHistory
			        "	MadeOrReceived, " +						// tblContactHistory
			        "	UserID, " +								// tblContactHistory
			        "	ContactNotes, " +						// tblContactHistory
			        "	LetterID) " +							// tblContactHistory
					" values " +
					"(" 
			        + contactID + "," 					// tblContactHistory ContactID
			        + ID + "," 							// tblContactHistory ID
			        + contactDateTime.getDBDateTime() + "," 				// tblContactHistory ContactDateTime
			        + 2 + ","							// tblContactHistory ContactType
			        + 1 + "," 							// tblContactHistory MadeOrReceived
			        + "'" + Params.userID + "'," 		// tblContactHistory UserID
			        + notes + "," 						// tblContactHistory ContactNotes
			        + letterID + ")";					// tblContactHistory LetterID
	Params.db_statement.executeUpdate(saveStatement);
	
	// One commit covers both inserts, and any failure rolls both back.
	Params.db.commit();
	
	contactHistory.find(palletServiceCompanyID, 5);
    }
catch (SQLException ex)
    {
    try
		{
		Params.db.rollback();
		}
	catch (SQLException exc) { }
	throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
	}
catch (Exception ex)
    {
    try
		{
		Params.db.rollback();
		}
	catch (SQLException exc) { }
	throw ex;
	}
}

/**************************************************************************************
 *  getContactHistoryID
 *************************************************************************************/
private int getContactHistoryID(long contactID) throws Exception
{
int contactHistoryID = 0;

// The next history ID is the highest existing ID for this contact plus one. With no rows, max
// gives NULL, which getInt reads as 0, so the first entry gets 1; existing IDs 1 to 4 give 5.
String query = " select max(ID) from" +	// tblContactHistory
		       "	tblContactHistory " +
		       " where" +				// tblContactHistory
		       "	ContactID = " + contactID;
try
	{
	ResultSet resultSet = Params.db_statement.executeQuery(query);
	if (resultSet.next())
		{
		contactHistoryID = resultSet.getInt(1);
		}
	resultSet.close();
	}
catch (SQLException ex)
	{
	throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
	}

contactHistoryID++;

return contactHistoryID;
}

/**************************************************************************************
 *  saveDetails (for manual contact history recording)
 *************************************************************************************/
public void saveDetails(Byte mode, Integer row, Long contactIDValue)
{
mode.byteValue();
row.intValue();
// Only the contact ID from the arguments is used for the insert. Everything else comes from the
// current manualContactDetails dialog.
long contactID = contactIDValue.longValue();
	
try
	{
	LightDateTimeField contactDateTime = new LightDateTimeField();
	contactDateTime.setDisplayFormat(Params.dateTimeFormat, Params.dateDelimiter, Params.timeDelimiter, Params.dateTimeDBFormat);
	contactDateTime.setDateTime(manualContactDetails.getContactDateTime());
	int contactType = manualContactDetails.getContactType();
	int madeOrReceived = manualContactDetails.getMadeOrReceived();
	String userID = manualContactDetails.getUserID();
	String contactNotes = manualContactDetails.getContactNotes();
	String filename = manualContactDetails.getCorrespondenceFilename();
	long emailID = manualContactDetails.getEmailID();
	long letterID = manualContactDetails.getLetterID();
	
	// The user ID, notes and filename are trimmed, escaped and quoted; nulls become SQL NULL in
	// the statement.
	if (userID != null) userID = "'" + StringManager.SQLStringFormat(userID.trim()) + "'";
	if (contactNotes != null) contactNotes = "'" + StringManager.SQLStringFormat(contactNotes.trim()) + "'";
	if (filename != null) filename = "'" + StringManager.SQLStringFormat(filename.trim()) + "'";
	
	int ID = getContactHistoryID(contactID);
	
	String saveStatement = " insert into tblContactHistory" +
						   "   (" +
						   "    ContactID, " +
						   "    ID, " +
						   "    ContactDateTime, " +
						   "    ContactType, " +
						   "    MadeOrReceived, " +
						   "    UserID, " +
						   "    ContactNotes, " +
						   "    Filename, " +
						   "    EmailID, " +
						   "    LetterID) " +
						   " values " +
						   "(" 
						   + contactID + ","
						   + ID + ","
						   + contactDateTime.getDBDateTime() + "," 
						   + contactType + "," 
						   + madeOrReceived + "," 
						   + userID + ","
						   + contactNotes + ","
						   + filename + ","
						   + emailID + ","
						   + letterID + ")";
	// The email and letter IDs come straight from the dialog and are written unquoted as numbers.
	Params.db_statement.executeUpdate(saveStatement);
	
	// Committed here and the history reloaded. Errors are reported with a dialog after rollback
	// instead of being thrown, so the caller returns normally.
	Params.db.commit();
	
	contactHistory.find(palletServiceCompanyID, 5);
	}
catch (SQLException ex)
	{
	try
		{
		Params.db.rollback();
		}
	catch (SQLException exc) { }
	JOptionPane.showMessageDialog(parentFrame, ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode(), "Error", JOptionPane.ERROR_MESSAGE);
	}
catch (Exception ex)
	{
	try
		{
		Params.db.rollback();
		}
	catch (SQLException exc) { }
	JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
	}
}

/**************************************************************************************
 *  dialogClosed (for task details)
 *************************************************************************************/
public void dialogClosed(Byte taskMode, Integer row)
{
// Clearing the reference means addTask does not try to close a dialog that has already gone.
taskDetails = null;
}

/**************************************************************************************
 *  saveDetails (for task details)
 *************************************************************************************/
public void saveDetails(Byte mode, Integer row)
{
try
	{
	// saveTaskDetails inserts without committing, and the commit happens here, so the task, its
	// brand rows and the history row are stored or rolled back together.
	saveTaskDetails();
	Params.db.commit();

	// The shared task list is refreshed only when one is open.
	if (Params.myTasks != null)
		{
		Params.myTasks.refresh(true);
		}
	}
catch (Exception ex)
	{
	try
		{
		Params.db.rollback();
		}
	catch (SQLException exc) { }
	JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
	}
}

/**************************************************************************************
 *  saveTaskDetails
 *************************************************************************************/
private void saveTaskDetails() throws Exception
{
// These date fields are used only to turn the dialog's values into database date and date-time
// literals.
LightDateField taskDate = new LightDateField();
LightDateTimeField taskTime = new LightDateTimeField();
LightDateTimeField reminderDateTime = new LightDateTimeField();
taskDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
taskTime.setDisplayFormat(Params.dateTimeFormat, Params.dateDelimiter, Params.timeDelimiter, Params.dateTimeDBFormat);
reminderDateTime.setDisplayFormat(Params.dateTimeFormat, Params.dateDelimiter, Params.timeDelimiter, Params.dateTimeDBFormat);

// Every value comes from the current taskDetails dialog, so it must still be open when this runs.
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

// Text values are trimmed, escaped and quoted. The three boolean flags become 'T' or 'F'.
if (userID != null) userID = "'" + StringManager.SQLStringFormat(userID.trim()) + "'";
if (taskNotes != null) taskNotes = "'" + StringManager.SQLStringFormat(taskNotes.trim()) + "'";
if (postTaskNotes != null) postTaskNotes = "'" + StringManager.SQLStringFormat(postTaskNotes.trim()) + "'";
String closed = "'F'";
if (taskClosed) closed = "'T'";
String reminder = "'F'";
if (rem) reminder = "'T'";
String reminderDismissed = "'F'";
if (dismissed) reminderDismissed = "'T'";

// The reminder starts from the task time's text. For example, a task at 10:00 with a reminder
// value of 15 gives a reminder time of 09:45.
reminderDateTime.setDateTime(taskTime.getText());

// calculate the reminder date/time by subtracting the reminder value from the task date/time
reminderDateTime.getDateTime().add(Calendar.MINUTE, reminderValue * -1);

String saveStatement = null;
	
try
	{
	// The task ID is generated first, because the brand rows and the history row both refer to it.
	long ID = IDGenerator.getID("tblTask", "ID");
	
	saveStatement = " insert into tblTask" +
			        "   (" +
			        "    ID, " +
			        "    ContactID, " +
			        "    TaskType, " +
			        "    TaskDate, " +
			        "    TaskTime, " +
			        "    TaskDuration, " +
			        "    UserID, " +
			        "    Reminder, " +
			        "    ReminderValue, " +
			        "    ReminderDateTime, " +
			        "    ReminderDismissed, " +
			        "    Closed, " +
			        "    Notes, " +
			        "    PostTaskNotes) " +
			        " values " +
			        "(" +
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
	
	// One tblTaskBrand row is written per brand ID chosen in the dialog; an empty list writes
	// none.
	if (!brandsDiscussedIDs.isEmpty())
		{
		for (int i=0; i < brandsDiscussedIDs.size(); i++)
			{
			long brandID = brandsDiscussedIDs.elementAt(i).longValue();
			
			saveStatement = " insert into tblTaskBrand" +
					        "   (" +
							"    TaskID, " +
							"    BrandID) " +
							" values " +
							"(" +
							ID + "," +
							brandID + ")";
			Params.db_statement.executeUpdate(saveStatement);
			}
		}
	
	int contactHistoryID = getContactHistoryID(contactID);
	// The doubled single quotes become literal quotes in the stored text. For example, task type
	// "Call" is stored as 'Call' task created for the contact. taskType must be a valid index into
	// TaskDetails.taskTypes.
	String notes = "'''" + TaskDetails.taskTypes[taskType] + "'' task created for the contact'";
	
	// The history entry takes its time from the task time rather than the current time, and links
	// to the task through TaskID.
	saveStatement = " insert into tblContactHistory" +
		        	"	(" +
		        	"	ContactID, " +
		        	"	ID, " +
		        	"	ContactDateTime, " +
		        	"	ContactType, " +
		        	"	MadeOrReceived, " +
		        	"	UserID, " +
		        	"    TaskID, " +
		        	"	ContactNotes) " +
					" values " +
					"(" 
		        	+ contactID + "," 					// tblContactHistory ContactID
		        	+ contactHistoryID + "," 			// tblContactHistory ID
		        	+ taskTime.getDBDateTime() + "," 	// tblContactHistory ContactDateTime
		        	+ 7 + "," 							// tblContactHistory ContactType
		        	+ 1 + "," 							// tblContactHistory MadeOrReceived
		        	+ "'" + Params.userID + "'," 		// tblContactHistory UserID
		        	+ ID + ","							// tblContactHistory TaskID
		        	+ notes + ")";						// tblContactHistory ContactNotes
	Params.db_statement.executeUpdate(saveStatement);
	
	// The history is reloaded before the caller commits.
	contactHistory.find(palletServiceCompanyID, 5);
	}
catch (SQLException ex)
	{
	throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
	}
catch (Exception ex)
	{
	throw ex;
	}
}

/**************************************************************************************
 *  actionSave
 *************************************************************************************/
public void actionSave() throws Exception
{
try
	{
	// A null parameter-type array and a null argument array mean the public no-argument actionSave
	// on the parent's class is found and called.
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
catch (java.lang.reflect.InvocationTargetException e)
	{
	// The target's own exception is unwrapped, so callers see the parent's message, such as a
	// validation error, rather than a reflection wrapper.
	throw (Exception)e.getCause();
	}
}

/**************************************************************************************
 *  previousRecord
 *************************************************************************************/
private void previousRecord() throws Exception
{
try
	{
	Class[] parameterTypes = null;
	Object[] arguments = null;
	// The same reflection pattern, calling the parent's public no-argument previousRecord.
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
catch (java.lang.reflect.InvocationTargetException e)
	{
	throw (Exception)e.getCause();
	}
}

/**************************************************************************************
 *  nextRecord
 *************************************************************************************/
private void nextRecord() throws Exception
{
try
	{
	Class[] parameterTypes = null;
	Object[] arguments = null;
	// The same reflection pattern, calling the parent's public no-argument nextRecord.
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
catch (java.lang.reflect.InvocationTargetException e)
	{
	throw (Exception)e.getCause();
	}
}

/**************************************************************************************
 *  checkMand
 *************************************************************************************/
public void checkMand() throws Exception
{
// The name is the one mandatory field. Focus moves to it, and the exception message is what the
// calling handler shows.
if (palletServiceCompanyName.getText().equals(""))
	{
	palletServiceCompanyName.requestFocus();
	throw new Exception("Enter a pallet service company name");
	}

Address address = this.address.getAddress();
if (address.getLine1() == null &&
	address.getLine2() == null &&
	address.getLine3() == null &&
	address.getTown() == null &&
	address.getCounty() == null &&
	address.getPostcode() == null &&
	address.getCountry() == null)
    {
    }
}

/**************************************************************************************
 *  init
 *************************************************************************************/
public void init()
{
// Pallet counts are right-aligned, like numbers.
num6PackItemsPerPallet.setHorizontalAlignment(JTextField.RIGHT);
num12PackItemsPerPallet.setHorizontalAlignment(JTextField.RIGHT);

// Each sub-panel is initialised before the lookups and the clear below.
address.init();
otherAddresses.init();
contacts.init();
contactHistory.init();
palletServiceCompanyTariff.init();

try
	{
	// A lookup failure is shown but does not stop init, so the panel can open with empty combos.
	getCurrencies();
	getAddressTypes();
	}
catch (Exception ex)
	{
	JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
	}

try
	{
	// One permission check enables or disables the address, contact and tariff delete buttons
	// together.
	boolean deleteEnabled = Params.deleteRecordsEnabled();
	deleteAddressButton.setEnabled(deleteEnabled);
	deleteContactButton.setEnabled(deleteEnabled);
	deleteTariffButton.setEnabled(deleteEnabled);
	}
catch (Exception ex)
	{
	JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
	}

// clear runs after the lookups, because it selects index 0 of both combos, which is the blank
// placeholder entry.
clear();
palletServiceCompanyName.requestFocus();
}

/**************************************************************************************
 *  clear
 *************************************************************************************/
public void clear()
{
// With the ID at 0, a later save finds no existing row and inserts a new one.
palletServiceCompanyID = 0;

previous.setEnabled(false);
next.setEnabled(false);

palletServiceCompanyName.setText("");
currency.setSelectedIndex(0);
addressType.setSelectedIndex(0);

addressID = 0;
address.clear();
phoneNumber.setText("");
faxNumber.setText("");
emailAddress.setText("");
// Setting an empty number may throw; the exception is ignored so clearing carries on to the other
// fields.
try { num6PackItemsPerPallet.setNumber(""); } catch (Exception ex) { }
try { num12PackItemsPerPallet.setNumber(""); } catch (Exception ex) { }
notes.setText("");

otherAddresses.clear();

contacts.clear();
contactHistory.clear();
palletServiceCompanyTariff.clear();

// With no record loaded, modified compares the form with blank values.
foundPalletServiceCompany = false;

palletServiceCompanyName.requestFocus();
}

/**************************************************************************************
 *  find
 *************************************************************************************/
public void find(long palletServiceCompanyID, boolean enablePrevious, boolean enableNext) throws Exception
{
// Everything, including sub-panels, is cleared first, so rows from the previous record cannot
// remain if the new ID is not found.
clear();

this.palletServiceCompanyID = palletServiceCompanyID;
previous.setEnabled(enablePrevious);
next.setEnabled(enableNext);

find();
}

/**************************************************************************************
 *  find
 *************************************************************************************/
public void find() throws Exception
{
// If no row matches, the form keeps the blank state from clear and the flag stays false, so the
// sub-panels are not queried.
foundPalletServiceCompany = false;

String query = " select Name, " +
	           "\t AddressTypeID, " +
               "\t AddressID, " +
               "\t Telephone, " +
               "\t Fax, " +
               "\t EmailAddress, " +
               "       CurrencyID, " +
               "       Num6PackItemsPerPallet, " +
               "       Num12PackItemsPerPallet, " +
               "\t Notes" +
			   " from " +
			   "\t tblPalletServiceCompany " +
			   " where " +
			   "\t ID = " + palletServiceCompanyID;
try
	{
	ResultSet resultSet = Params.db_statement.executeQuery(query);
	if (resultSet.next())
		{
		palletServiceCompanyName.setText(resultSet.getString(1));
		int addressTypeID = resultSet.getInt(2);
		addressID = resultSet.getLong(3);
		phoneNumber.setText(resultSet.getString(4));
		faxNumber.setText(resultSet.getString(5));
		emailAddress.setText(resultSet.getString(6));
		int currencyID = resultSet.getInt(7);
		num6PackItemsPerPallet.setNumber(resultSet.getInt(8));
		num12PackItemsPerPallet.setNumber(resultSet.getInt(9));
		notes.setText(resultSet.getString(10));
		
		// Stored values are trimmed once loaded, so modified, which trims both sides, sees no
		// change right after find.
		if (!palletServiceCompanyName.getText().equals("")) palletServiceCompanyName.setText(palletServiceCompanyName.getText().trim());
		if (!phoneNumber.getText().equals("")) phoneNumber.setText(phoneNumber.getText().trim());
		if (!faxNumber.getText().equals("")) faxNumber.setText(faxNumber.getText().trim());
		if (!emailAddress.getText().equals("")) emailAddress.setText(emailAddress.getText().trim());
		if (!notes.getText().equals("")) notes.setText(notes.getText().trim());

		// Stored IDs are turned back into the combo entries. An ID missing from the lookup list
		// gives null.
		currency.setSelectedItem(getCurrencyCode(currencyID));
		addressType.setSelectedItem(getAddressTypeName(addressTypeID));
		
		foundPalletServiceCompany = true;
		}
	resultSet.close();
	}
catch (SQLException ex)
	{
	throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
	}

// The main address, other addresses, contacts, history and tariffs are loaded only for a found
// row, in that order, with errors passed to the caller.
if (foundPalletServiceCompany)
	{
	try
		{
		address.find(addressID);
		otherAddresses.find(palletServiceCompanyID);
		contacts.find(palletServiceCompanyID);
		contactHistory.find(palletServiceCompanyID, 5);
		palletServiceCompanyTariff.find(palletServiceCompanyID);
		}
	catch (Exception ex)
		{
		throw ex;
		}
	}

palletServiceCompanyName.requestFocus();
}

/**************************************************************************************
 *  add
 *************************************************************************************/
public void add()
{
}

/**************************************************************************************
 *  save
 *************************************************************************************/
public long save() throws Exception
{
boolean insert = true;

try
	{
	// Validation comes first, so a blank name stops the save before any query or write.
	checkMand();
	}
catch (Exception me)
	{
	throw me;
	}

// Checks whether a row already exists for this ID. A cleared form has ID 0, which is normally
// absent, so it is inserted.
String select = "select 0 from tblPalletServiceCompany where ID = " + palletServiceCompanyID;

try
	{
	ResultSet resultSet = Params.db_statement.executeQuery(select);
	if (resultSet.next())
		{
		insert = false;
		}
	resultSet.close();
	}
catch (SQLException ex)
	{
	throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
	}

String palletServiceCompanyName = null;
long addressID = 0;
String phoneNumber = null;
String faxNumber = null;
String emailAddress = null;
String notes = null;

// Blank fields stay Java null and reach the SQL as NULL. For example, an empty fax gives Fax =
// null.
if (!this.palletServiceCompanyName.getText().equals(""))
	{
	palletServiceCompanyName = "'" + StringManager.SQLStringFormat(this.palletServiceCompanyName.getText()) + "'";
	}
if (!this.phoneNumber.getText().equals(""))
	{
	phoneNumber = "'" + StringManager.SQLStringFormat(this.phoneNumber.getText()) + "'";
	}
if (!this.faxNumber.getText().equals(""))
	{
	faxNumber = "'" + StringManager.SQLStringFormat(this.faxNumber.getText()) + "'";
	}
if (!this.emailAddress.getText().equals(""))
	{
	emailAddress = "'" + StringManager.SQLStringFormat(this.emailAddress.getText()) + "'";
	}
if (!this.notes.getText().equals(""))
	{
	notes = "'" + StringManager.SQLStringFormat(this.notes.getText()) + "'";
	}

String saveStatement = "";

try
	{
	// The main address is saved before the company row because that row stores the address ID
	// returned here.
	this.addressID = address.save();
	}
catch (Exception ex)
	{
	throw ex;
	}

if (insert)
	{
	try
		{
		// A new ID is taken only for inserts. It is stored in the field so the sub-panels below
		// are saved against it.
		palletServiceCompanyID = IDGenerator.getID("tblPalletServiceCompany", "ID");
		}
	catch (Exception ex)
		{
		throw ex;
		}

	saveStatement =  " insert into tblPalletServiceCompany" +
			         "	(" +
			         "	ID, " +
			         "	Name, " +
			         "	AddressTypeID, " +
			         "	AddressID, " +
			         "	Telephone, " +
			         "	Fax, " +
			         "	EmailAddress, " +
			         "	CurrencyID, " +
                     "    Num6PackItemsPerPallet, " +
                     "    Num12PackItemsPerPallet, " +
			         "	Notes) " +
					 " values " +
					 "(" 
			         + palletServiceCompanyID + "," 					// tblPalletServiceCompany ID
			         + palletServiceCompanyName + "," 					// tblPalletServiceCompany Name
			         + getAddressTypeID((String)addressType.getSelectedItem()) + "," 	// tblPalletServiceCompany AddressTypeID
			         + this.addressID + "," 							// tblPalletServiceCompany AddressID
			         + phoneNumber + "," 								// tblPalletServiceCompany Telephone
			         + faxNumber + "," 									// tblPalletServiceCompany Fax
			         + emailAddress + "," 								// tblPalletServiceCompany EmailAddress
			         + getCurrencyID((String)currency.getSelectedItem()) + ","			// tblPalletServiceCompany CurrencyID
			         + num6PackItemsPerPallet.getNumber() + ","			// tblPalletServiceCompany Num6PackItemsPerPallet
			         + num12PackItemsPerPallet.getNumber() + ","		// tblPalletServiceCompany Num12PackItemsPerPallet
			         + notes + ")";										// tblPalletServiceCompany Notes
	}
else
	{
	saveStatement =  " update tblPalletServiceCompany set " +
			         "   Name = " + palletServiceCompanyName + 				// tblPalletServiceCompany Name
			         ",\t     AddressTypeID = " + getAddressTypeID((String)addressType.getSelectedItem()) + 	// tblPalletServiceCompany AddressTypeID
			         ",\t     AddressID = " + this.addressID + 							// tblPalletServiceCompany AddressID
			         ",\t     Telephone = " + phoneNumber + 								// tblPalletServiceCompany Telephone
			         ",\t     Fax = " + faxNumber + 									// tblPalletServiceCompany Fax
			         ",\t     EmailAddress = " + emailAddress + 								// tblPalletServiceCompany EmailAddress
			         ",\t     CurrencyID = " + getCurrencyID((String)currency.getSelectedItem()) +		// tblPalletServiceCompany CurrencyID
			         ", " +
                     "       Num6PackItemsPerPallet = " + num6PackItemsPerPallet.getNumber() +
                     ", " +
                     "       Num12PackItemsPerPallet = " + num12PackItemsPerPallet.getNumber() +
                     ",\t     Notes = " + notes + " where " +					// tblPalletServiceCompany Notes
			         " ID = " + palletServiceCompanyID;
	}

try
	{
	// The company row is written first, then the sub-panels with the same ID, and a single commit
	// ends the sequence. Any failure rolls back the whole sequence.
	Params.db_statement.executeUpdate(saveStatement);
	
	otherAddresses.save(palletServiceCompanyID);
	
	contacts.save(palletServiceCompanyID);
	contactHistory.save(palletServiceCompanyID, 5);
	
	palletServiceCompanyTariff.save(palletServiceCompanyID);
	
	Params.db.commit();
	}
catch (SQLException ex)
	{
	try
		{
		Params.db.rollback();
		}
	catch (SQLException exc) { }
	throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
	}
catch (Exception ex)
	{
	try
		{
		Params.db.rollback();
		}
	catch (SQLException exc) { }
	throw ex;
	}

// Marking the record as found makes modified compare against the values just saved.
foundPalletServiceCompany = true;

return palletServiceCompanyID;
}

/**************************************************************************************
 *  modified
 *************************************************************************************/
public boolean modified()
{
// Compares the form with the stored row when a record is loaded, or with blanks and zeros
// otherwise. For example, typing "Acme" into a new form counts as a change.
boolean modifiedFlag = false;

String palletServiceCompanyName = "";
int addressTypeID = 0;
String phoneNumber = "";
String faxNumber = "";
String emailAddress = "";
int currencyID = 0;
int num6PackItemsPerPallet = 0;
int num12PackItemsPerPallet = 0;
String notes = "";

if (foundPalletServiceCompany)
	{
	String query = " select Name, " +
	               "\t     AddressTypeID, " +
	               "\t     Telephone, " +
	               "\t     Fax, " +
	               "\t     EmailAddress, " +
	               "       CurrencyID, " +
	               "       Num6PackItemsPerPallet, " +
	               "       Num12PackItemsPerPallet, " +
	               "\t     Notes" +
				   " from " +
				   "   tblPalletServiceCompany " +
				   " where " +
				   "   ID = " + palletServiceCompanyID;

    try
    	{
	    ResultSet resultSet = Params.db_statement.executeQuery(query);
		if (resultSet.next())
		    {
	        palletServiceCompanyName = resultSet.getString(1);
	        addressTypeID = resultSet.getInt(2);
	        phoneNumber = resultSet.getString(3);
	        faxNumber = resultSet.getString(4);
	        emailAddress = resultSet.getString(5);
	        currencyID = resultSet.getInt(6);
	        num6PackItemsPerPallet = resultSet.getInt(7);
	        num12PackItemsPerPallet = resultSet.getInt(8);
	        notes = resultSet.getString(9);
	        
	        // Stored nulls become empty strings and values are trimmed, so a NULL column and an
	        // empty field compare as equal.
	        if (palletServiceCompanyName != null) palletServiceCompanyName = palletServiceCompanyName.trim();
	        else palletServiceCompanyName = "";
	        if (phoneNumber != null) phoneNumber = phoneNumber.trim();
	        else phoneNumber = "";
	        if (faxNumber != null) faxNumber = faxNumber.trim();
	        else faxNumber = "";
	        if (emailAddress != null) emailAddress = emailAddress.trim();
	        else emailAddress = "";
	        if (notes != null) notes = notes.trim();
	        else notes = "";
	    	}
	    resultSet.close();
    	}
    catch (Exception ex)
    	{
        // If the comparison query fails, the method reports no changes, so navigation goes ahead
        // without the save prompt.
        return false;
		}
	}

// Both sides are trimmed, so extra spaces typed around a value are not counted as a change.
if (!palletServiceCompanyName.equals(this.palletServiceCompanyName.getText().trim())) modifiedFlag = true;
if (addressTypeID != getAddressTypeID((String)addressType.getSelectedItem())) modifiedFlag = true;
if (!phoneNumber.equals(this.phoneNumber.getText().trim())) modifiedFlag = true;
if (!faxNumber.equals(this.faxNumber.getText().trim())) modifiedFlag = true;
if (!emailAddress.equals(this.emailAddress.getText().trim())) modifiedFlag = true;
if (currencyID != getCurrencyID((String)currency.getSelectedItem())) modifiedFlag = true;
if (num6PackItemsPerPallet != this.num6PackItemsPerPallet.getNumber()) modifiedFlag = true;
if (num12PackItemsPerPallet != this.num12PackItemsPerPallet.getNumber()) modifiedFlag = true;
if (!notes.equals(this.notes.getText().trim())) modifiedFlag = true;

// Any sub-panel reporting changes also marks the whole record as modified.
if (address.modified()) modifiedFlag = true;
if (otherAddresses.modified()) modifiedFlag = true;

if (contacts.modified()) modifiedFlag = true;
if (contactHistory.modified()) modifiedFlag = true;
if (palletServiceCompanyTariff.modified()) modifiedFlag = true;

return modifiedFlag;
}

/**************************************************************************************
 *  addKeyListener
 *************************************************************************************/
public void addKeyListener(KeyListener l)
{
// Key listeners are forwarded to every editable field and sub-panel, so typing anywhere in the
// form reaches the listener. The panel itself is not registered.
palletServiceCompanyName.addKeyListener(l);
addressType.addKeyListener(l);
phoneNumber.addKeyListener(l);
faxNumber.addKeyListener(l);
emailAddress.addKeyListener(l);
currency.addKeyListener(l);
num6PackItemsPerPallet.addKeyListener(l);
num12PackItemsPerPallet.addKeyListener(l);
notes.addKeyListener(l);

address.addKeyListener(l);
otherAddresses.addKeyListener(l);
contacts.addKeyListener(l);
contactHistory.addKeyListener(l);
palletServiceCompanyTariff.addKeyListener(l);
}

/**************************************************************************************
 *  deletePalletServiceCompany
 *************************************************************************************/
public static void deletePalletServiceCompany(long palletServiceCompanyID) throws Exception
{
// Deletes a company and everything attached to it: its main and other addresses, their link rows,
// its contacts and their link rows, its tariffs and the company row. There is one commit at the
// end, and any failure rolls everything back.
String query = "";
String delete = "";
String palletServiceCompanyName = "";
Vector<Long> addressIDs = new Vector<Long>();
Vector<Long> contactIDs = new Vector<Long>();

try
	{
	query = " select Name, " +
	        "        AddressID " +
		    " from " +
		    "   tblPalletServiceCompany " +
		    " where " +
		    "   ID = " + palletServiceCompanyID;

	ResultSet resultSet = Params.db_statement.executeQuery(query);
	// The main address ID is collected first. If the company row is missing, the name stays empty
	// and only linked rows are found.
	if (resultSet.next())
		{
		palletServiceCompanyName = resultSet.getString(1);
		long addressID = resultSet.getLong(2);
		
		if (palletServiceCompanyName != null) palletServiceCompanyName = palletServiceCompanyName.trim();

		addressIDs.addElement(new Long(addressID));
		}
	resultSet.close();

    // check if the pallet service company is assigned to any purchase orders
    boolean assigned = false;

	// A company referenced by any purchase order is refused before anything is deleted, and the
	// message includes its name.
	query = " select 0 from " +
		    "	tblPurchaseOrder " +
		    " where " +
		    "	PalletServiceCompanyID = " + palletServiceCompanyID;
	try
		{
		resultSet = Params.db_statement.executeQuery(query);
		if (resultSet.next()) assigned = true;
		resultSet.close();
		}
	catch (SQLException ex)
		{
		throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}
	
	if (assigned)
		{
		throw new Exception("Pallet service company '" + palletServiceCompanyName + "' has been assigned to one or more purchase order(s)");
		}

	// get other address IDs
	query = " select AddressID from " +
		    "   tblPalletServiceCompanyAddress " +
		    " where " +
		    "   PalletServiceCompanyID = " + palletServiceCompanyID;
	// The other address IDs are added after the main one, so the loop below deletes every address
	// the company owns.
	resultSet = Params.db_statement.executeQuery(query);
	while (resultSet.next())
		{
		long addressID = resultSet.getLong(1);
		addressIDs.addElement(new Long(addressID));
		}
	resultSet.close();

	// get contact IDs
	query = " select ContactID from " +
		    "   tblPalletServiceCompanyContact " +
		    " where " +
		    "   PalletServiceCompanyID = " + palletServiceCompanyID;
	// The contact IDs are gathered before any deletion, so every contact can be removed together
	// with its link row.
	resultSet = Params.db_statement.executeQuery(query);
	while (resultSet.next())
		{
		long contactID = resultSet.getLong(1);
		contactIDs.addElement(new Long(contactID));
		}
	resultSet.close();

	// delete addresses
	for (int i=0; i < addressIDs.size(); i++)
		{
		long addressID = addressIDs.elementAt(i).longValue();

		// delete address
		delete = " delete from tblAddress where ID = " + addressID;
		// The tblAddress row and its link row are deleted together for each collected ID.
		Params.db_statement.executeUpdate(delete);
		
		// delete pallet service company address
		delete = " delete from tblPalletServiceCompanyAddress where " +
		         " PalletServiceCompanyID = " + palletServiceCompanyID + " and " +
		         " AddressID = " + addressID;
		Params.db_statement.executeUpdate(delete);
		}
	
	// delete contacts
	for (int i=0; i < contactIDs.size(); i++)
		{
		// PalletServiceCompanyContacts.deleteContact removes the contact itself; the link row is
		// deleted next.
		long contactID = contactIDs.elementAt(i).longValue();

        // delete the contact from the database
        PalletServiceCompanyContacts.deleteContact(contactID);
		
		// delete pallet service company contact
		delete = " delete from tblPalletServiceCompanyContact where " +
		         " PalletServiceCompanyID = " + palletServiceCompanyID + " and " +
		         " ContactID = " + contactID;
		Params.db_statement.executeUpdate(delete);
		}
	
	// delete pallet service company tariff
	delete = " delete from tblPalletServiceCompanyTariff where " +
	         " PalletServiceCompanyID = " + palletServiceCompanyID;
	// Tariff rows go before the company row, which is deleted last.
	Params.db_statement.executeUpdate(delete);

    // delete pallet service company details
	delete = " delete from tblPalletServiceCompany where ID = " + palletServiceCompanyID;
	Params.db_statement.executeUpdate(delete);

    // commit database updates
	Params.db.commit();
	}
catch (SQLException ex)
	{
	try
		{
		Params.db.rollback();
		}
	catch (SQLException exc) { }
	throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
	}
catch (Exception ex)
	{
	try
		{
		Params.db.rollback();
		}
	catch (SQLException exc) { }
	throw ex;
	}
}

/**************************************************************************************
 *  dialogClosed
 *************************************************************************************/
public void dialogClosed()
{
// Called when a dialog closes, so keyboard focus returns to this panel.
requestFocus();
}

/**************************************************************************************
 *  getPalletServiceCompanyName
 *************************************************************************************/
public String getPalletServiceCompanyName()
{
// The accessors return the raw field text without trimming, unlike the values that save and
// modified use.
return palletServiceCompanyName.getText();
}

/**************************************************************************************
 *  getAddress
 *************************************************************************************/
public Address getAddress()
{
// The address accessor passes on the address object built by the main address panel.
return address.getAddress();
}

/**************************************************************************************
 *  getPhoneNumber
 *************************************************************************************/
public String getPhoneNumber()
{
return phoneNumber.getText();
}

/**************************************************************************************
 *  getFaxNumber
 *************************************************************************************/
public String getFaxNumber()
{
return faxNumber.getText();
}

/**************************************************************************************
 *  getEmailAddress
 *************************************************************************************/
public String getEmailAddress()
{
return emailAddress.getText();
}

}

/******************************** End of PalletServiceCompany.java ****************************************/
