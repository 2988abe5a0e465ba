/*
 * Edits one supplier row in tblSupplier through a panel of fields. The panel also owns sub-panels
 * for the main address, other addresses, contacts, contact history, brands, shipping and
 * certification. find() fills the fields from the row and then has each sub-panel load by the
 * supplier ID (the main address loads by its own ID). save() writes the address, the row and every
 * sub-panel and commits once at the end, while modified() re-reads the row to detect edits. Saving
 * and record navigation are handed by reflection to the owner object given to the constructor, and
 * the contact actions save first and then add per-contact rows to tblContactHistory. The static
 * deleteSupplier refuses while certain tables still refer to the supplier, and otherwise removes
 * the supplier with its address, contact, brand, shipping and certification rows in one
 * transaction.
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
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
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

class Supplier extends JPanel 
{
/**
 * Display names for the supplier type combo. The selected index is stored directly as
 * tblSupplier.SupplierType, so a row with SupplierType 4 shows "Raw Material". Index 0 is the
 * blank entry that checkMand rejects, and reordering the array would make stored values show the
 * wrong type.
 */
public static final String []supplierTypes = {"",
                                              "Product", 					// 1
                                              "POS", 						// 2
                                              "Other", 					// 3
                                              "Raw Material"};			// 4
/**
 * Byte codes equal to the indices of supplierTypes; 0 pairs with the blank entry rather than with
 * a real type.
 */
public static final byte supplierType_ALL = 0;
public static final byte supplierType_PRODUCT = 1;
public static final byte supplierType_POS = 2;
public static final byte supplierType_OTHER = 3;
public static final byte supplierType_RAW_MATERIAL = 4;

/**
 * Owner object. actionSave, previousRecord and nextRecord are looked up on its runtime class by
 * reflection, so it must expose them as public no-argument methods.
 */
private Object parent;
private JFrame parentFrame;
/**
 * When false, the previous/next buttons are never added to the layout, although clear() and find()
 * still set their enabled state.
 */
private boolean showNavigation;
/**
 * ID of the loaded supplier. It is 0 after clear() for a new record, and save() replaces it with a
 * generated ID when no row with the current ID exists.
 */
private long supplierID;

private JButton previous = new JButton(Images.upIcon);
private JButton next = new JButton(Images.downIcon);
private TextField supplierName = new TextField(50);
private JComboBox supplierType = new JComboBox(supplierTypes);
/**
 * Editable lookup of currency codes. Its data list is the currencyCodes vector filled by
 * getCurrencies(), so the selected text maps back to an ID through the parallel vectors below.
 */
private AutoCompleteComboBox currency = new AutoCompleteComboBox(new Vector<String>());
private TextField currencyName = new TextField(20);
private TextField AWRSNumber = new TextField(15);
private JCheckBox dutyPaid = new JCheckBox("Duty paid", false);
private JCheckBox inactive = new JCheckBox("Inactive", false);
private AutoCompleteComboBox addressType = new AutoCompleteComboBox(new Vector<String>());
/**
 * ID of the main address row. find() reads it from tblSupplier.AddressID, and save() replaces it
 * with the value that address.save() returns.
 */
private long addressID;

private AddressDetails address;
private TextField phoneNumber = new TextField(15);
private TextField faxNumber = new TextField(15);
private TextField emailAddress = new TextField(25);
private JButton sendEmail = new JButton(Images.emailIcon);
private TextField emailPurchaseOrderTo = new TextField(26);
private TextField emailPurchaseOrderCC = new TextField(26);
private TextField emailedPurchaseOrderDirectory = new TextField(26);
private JButton chooseEmailedPurchaseOrderDirectory = new JButton(Images.moreIcon);
private TextArea notes = new TextArea(5, 5);

// All panels that have the supplier ID

private SupplierAddresses otherAddresses;
private SupplierContacts contacts;
private ContactHistory contactHistory;
private SupplierBrands brands;
private SupplierShipping shipping;
private SupplierCertification certification;

/**
 * These fields hold at most one open manual-contact dialog and one task dialog. The older one is
 * closed before a new one opens, and the saveDetails callbacks read their values from these
 * fields.
 */
private ContactHistoryDetails manualContactDetails;
private TaskDetails taskDetails;

/**
 * True only after find() has read a tblSupplier row or save() has committed. modified() compares
 * against the stored row only while this is set.
 */
private boolean foundSupplier = false;

/**
 * Three parallel vectors in which index i of each describes the same currency. After
 * getCurrencies(), index 0 holds the placeholder ID 0 with a blank code and name, so the combo's
 * first entry means no currency.
 */
private Vector<Integer> currencyIDs = new Vector<Integer>();
private Vector<String> currencyCodes = new Vector<String>();
private Vector<String> currencyNames = new Vector<String>();

/**
 * Parallel address-type IDs and names, with the same index-0 placeholder (ID 0, blank name) as the
 * currency lists.
 */
private Vector<Integer> addressTypeIDs = new Vector<Integer>();
private Vector<String> addressTypeNames = new Vector<String>();

/**
 * Kept as fields, unlike the add buttons, because init() enables or disables them from the user's
 * delete permission.
 */
private JButton deleteAddressButton = new JButton(Images.deleteIcon);
private JButton deleteContactButton = new JButton(Images.deleteIcon);

// -----------------------------------------------------------------------------------------------
Supplier(Object parent, JFrame parentFrame, boolean showNavigation)
// -----------------------------------------------------------------------------------------------
{
// Every sub-panel is created with this panel as owner before setupPanel() runs, because the layout
// code places these existing objects into tabs and boxes. Data is loaded later, by init() and
// find().
this.parent = parent;	
this.parentFrame = parentFrame;
this.showNavigation = showNavigation;

address = new AddressDetails(this, this.parentFrame, 19);
otherAddresses = new SupplierAddresses(this, this.parentFrame);
contacts = new SupplierContacts(this, this.parentFrame);
contactHistory = new ContactHistory(this, this.parentFrame);
brands = new SupplierBrands(this, this.parentFrame);
shipping = new SupplierShipping(this, this.parentFrame);
certification = new SupplierCertification(this, this.parentFrame);
setupPanel();
}
// -----------------------------------------------------------------------------------------------
private void setupPanel()
// -----------------------------------------------------------------------------------------------
{
// The fixed 22x22 size keeps the icon buttons square inside the right-aligned navigation
// FlowLayout.
previous.setPreferredSize(new Dimension(22,22));
previous.setMaximumSize(new Dimension(22,22));
previous.setToolTipText("Previous record");
// Before moving to another record, an unsaved change prompts the user. Only the Yes answer saves.
// Unless the answer is Cancel, the move then goes ahead through the parent. Any failure, including
// a failed save, is shown in a dialog instead of escaping the event thread.
previous.addActionListener(new ActionListener()
	{
	public void actionPerformed(ActionEvent ae)
		{
		try
			{
			if(modified() == true)
				{
				int option = JOptionPane.showConfirmDialog(parentFrame, 
																		 "Do you want to save the changes made",
																		 "Save Changes",
																		 JOptionPane.YES_NO_CANCEL_OPTION, 
																		 JOptionPane.QUESTION_MESSAGE);
				if(option == JOptionPane.YES_OPTION) 
					{
					actionSave();
					}
				else if(option == JOptionPane.CANCEL_OPTION || option == JOptionPane.CLOSED_OPTION)
					{
					// Closing the dialog with the window control counts as Cancel, so the current
					// record stays loaded.
					return;
					}
				}
			// This is reached after Yes or No. No skips the save, so the edits on screen are
			// dropped when the parent moves to the other record.
			previousRecord();		
			}	
		catch(Exception ex)
			{
			JOptionPane.showMessageDialog(parentFrame,
																	ex.getMessage(),
																	"Error",
																	JOptionPane.ERROR_MESSAGE);
			}
		}
	});

next.setPreferredSize(new Dimension(22,22));
next.setMaximumSize(new Dimension(22,22));
next.setToolTipText("Next record");
// Same sequence as the Previous button: prompt on unsaved changes, save only on Yes, stop on
// Cancel or a closed dialog, otherwise move on through the parent's nextRecord.
next.addActionListener(new ActionListener()
	{
	public void actionPerformed(ActionEvent ae)
		{
		try
			{
			if(modified() == true)
				{
				int option = JOptionPane.showConfirmDialog(parentFrame, 
																		 "Do you want to save the changes made",
																		 "Save Changes",
																		 JOptionPane.YES_NO_CANCEL_OPTION, 
																		 JOptionPane.QUESTION_MESSAGE);
				if(option == JOptionPane.YES_OPTION) 
					{
					actionSave();
					}
				else if(option == JOptionPane.CANCEL_OPTION || option == JOptionPane.CLOSED_OPTION)
					{
					return;
					}
				}
			nextRecord();		
			}	
		catch(Exception ex)
			{
			JOptionPane.showMessageDialog(parentFrame,
																	ex.getMessage(),
																	"Error",
																	JOptionPane.ERROR_MESSAGE);
			}
		}
	});

// Not editable, so the selection is always one of the fixed names and its index is always a valid
// SupplierType to store.
supplierType.setEditable(false);
supplierType.setBackground(Color.white);
supplierType.setPreferredSize(new Dimension(150,20));

currency.setEditable(true);
currency.setBackground(Color.white);
currency.setStrict(true);
// Both an ActionListener and an ItemListener refresh the read-only currency name, so the name
// follows typed entries and list selections alike. A blank or unknown code resolves to ID 0, the
// placeholder, whose name is the empty string.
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
		// JComboBox fires a DESELECTED event for the old item and a SELECTED event for the new
		// one. Handling only SELECTED refreshes the name once per change.
		if(ie.getStateChange() == ItemEvent.SELECTED)
			{
			int currencyID = getCurrencyID((String)currency.getSelectedItem());
			currencyName.setText(getCurrencyName(currencyID));
			}
		}
	});

// The name is derived from the code, so the field is display-only and uses the application's
// non-editable colour.
currencyName.setEditable(false);
currencyName.setBackground(Params.noEditColour);

notes.setWrapStyleWord(true);
notes.setLineWrap(true);

JPanel navigationPanel = new JPanel();
navigationPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 0));
navigationPanel.add(previous);
navigationPanel.add(next);
navigationPanel.setBorder(new EmptyBorder(0,10,0,0));

JPanel row0Panel = new JPanel();
row0Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
row0Panel.add(new JLabel("Name:"));
// A label made only of spaces pads the header row so that "Type:" sits above the type combo in the
// row below. The FlowLayout gap is 0, so a change to the name field's width needs this padding
// adjusted to match.
row0Panel.add(new JLabel("                                                                                                                                                                              "));
row0Panel.add(new JLabel("Type:"));
row0Panel.setBorder(new EmptyBorder(0,5,0,5));

JPanel row1Panel = new JPanel();
row1Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
row1Panel.add(supplierName);
row1Panel.add(supplierType);
// The navigation buttons join the name row only when the constructor asked for them.
if(showNavigation == true) row1Panel.add(navigationPanel);

JPanel row2Panel = new JPanel();
row2Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
row2Panel.add(new JLabel("Currency:"));
row2Panel.add(new JLabel("                                                                                     AWRS Number:"));
row2Panel.setBorder(new EmptyBorder(0,5,0,5));

JPanel row3Panel = new JPanel();
row3Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
row3Panel.add(currency);
row3Panel.add(currencyName);
row3Panel.add(new JLabel("  "));
row3Panel.add(AWRSNumber); 
row3Panel.add(new JLabel("  "));
row3Panel.add(dutyPaid); 
row3Panel.add(new JLabel("  "));
row3Panel.add(inactive); 

// The header box stacks label rows over field rows with small struts. It sits above the tabbed
// pane, so name, type and currency stay visible on every tab.
Box titleBox1 = Box.createVerticalBox();
titleBox1.add(row0Panel);
titleBox1.add(Box.createVerticalStrut(2));
titleBox1.add(row1Panel);
titleBox1.add(Box.createVerticalStrut(5));
titleBox1.add(row2Panel);
titleBox1.add(Box.createVerticalStrut(2));
titleBox1.add(row3Panel);
titleBox1.add(Box.createVerticalStrut(5));

JPanel titlePanel = new JPanel();
titlePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
titlePanel.add(titleBox1);

JPanel detailsPanel = new JPanel();
detailsPanel.setLayout(new BorderLayout());
detailsPanel.add(titlePanel, BorderLayout.NORTH);

JPanel notesPanel = new JPanel();
notesPanel.setLayout(new BorderLayout(0, 0));
notesPanel.add(new JScrollPane(notes), BorderLayout.CENTER);
notesPanel.setBorder(new EmptyBorder(5,5,5,5));

// Create the tabbed pane with the above panels

JTabbedPane supplierPane = new JTabbedPane();
// Tab order is Details, Other Addresses, Shipping, Certification, Notes. The contacts area goes
// below the tabs, not into them.
supplierPane.add("Details", setupDetailsPanel());
supplierPane.add("Other Addresses", setupOtherAddressesPanel());
supplierPane.add("Shipping", shipping);
supplierPane.add("Certification", certification);
supplierPane.add("Notes", notesPanel);

// Add a panel at the top of the tab to hold the title details held above the tab

JPanel topPanel = new JPanel();
topPanel.setLayout(new BorderLayout());
topPanel.add(detailsPanel, BorderLayout.NORTH);
topPanel.add(supplierPane, BorderLayout.CENTER);

// Header and tabs fill the centre, while the contact tabs sit in the south region with a 10-pixel
// vertical gap.
setLayout(new BorderLayout(0, 10));
add(topPanel, BorderLayout.CENTER);
add(setupContactsPanel(), BorderLayout.SOUTH);
setBorder(new EmptyBorder(5,5,5,5));
}
// -----------------------------------------------------------------------------------------------
private JPanel setupDetailsPanel()
// -----------------------------------------------------------------------------------------------
{
// The address type is an editable strict lookup like the currency one. Its list is filled by
// getAddressTypes() during init().
addressType.setEditable(true);
addressType.setBackground(Color.white);
addressType.setFont(addressType.getFont().deriveFont(Font.PLAIN));
addressType.setStrict(true);

sendEmail.setPreferredSize(new Dimension(22,22));
sendEmail.setToolTipText("Send an email to the supplier");
// Sends to whatever is typed in the Email field, which may hold several addresses separated by
// commas or semicolons (see emailSupplier). The wait cursor is shown while the mail client or
// Outlook connector is being reached.
sendEmail.addActionListener(new ActionListener()
	{
	public void actionPerformed(ActionEvent ae)
		{
		try
			{
			sendEmail.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			emailSupplier(emailAddress.getText());
			sendEmail.setCursor(Cursor.getDefaultCursor());
			}
		catch(Exception ex)
			{
			JOptionPane.showMessageDialog(parentFrame,
																		ex.getMessage(),
																		"Error",
																		JOptionPane.ERROR_MESSAGE);
			}
		}
	});

chooseEmailedPurchaseOrderDirectory.setPreferredSize(new Dimension(22,22));
chooseEmailedPurchaseOrderDirectory.setToolTipText("Select a directory");
// The chooser starts in the process working directory (the user.dir system property) and accepts
// single directories only. Approving replaces the field text with the chosen path, and cancelling
// leaves the text unchanged.
chooseEmailedPurchaseOrderDirectory.addActionListener(new ActionListener()
	{
  public void actionPerformed(ActionEvent e)
  	{
		JFileChooser fc = new JFileChooser();
	  fc.setDialogTitle("Choose Directory");
	  fc.setApproveButtonMnemonic('O');
	  fc.setCurrentDirectory(new File(System.getProperty("user.dir")));
	  fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
	  fc.setMultiSelectionEnabled(false);
				
	  if (fc.showDialog(parentFrame, "Ok") == JFileChooser.APPROVE_OPTION)
			{
	    emailedPurchaseOrderDirectory.setText(fc.getSelectedFile().getPath());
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

JPanel supplierLabelsPanel = new JPanel();
// Labels and fields are separate three-row grids placed side by side, so a row added to one must
// be added to the other at the same position. The 7- versus 3-pixel gaps set how the labels line
// up with their fields.
supplierLabelsPanel.setLayout(new GridLayout(3, 0, 0, 7));
supplierLabelsPanel.add(new JLabel("Telephone:     "));
supplierLabelsPanel.add(new JLabel("Fax: "));
supplierLabelsPanel.add(new JLabel("Email: "));

JPanel supplierFieldsPanel = new JPanel();
supplierFieldsPanel.setLayout(new GridLayout(3, 0, 0, 3));
supplierFieldsPanel.add(phoneNumberPanel);
supplierFieldsPanel.add(faxNumberPanel);
supplierFieldsPanel.add(emailAddressPanel);

JPanel supplierPanel = new JPanel();
supplierPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
supplierPanel.add(supplierLabelsPanel);
supplierPanel.add(supplierFieldsPanel);

Box addressBox = Box.createVerticalBox();
addressBox.add(addressTypePanel);
addressBox.add(Box.createVerticalStrut(5));
addressBox.add(address);
addressBox.add(Box.createVerticalStrut(5));
addressBox.add(supplierPanel);
addressBox.add(Box.createVerticalStrut(5));

JPanel emailPurchaseOrderLabelsPanel = new JPanel();
emailPurchaseOrderLabelsPanel.setLayout(new GridLayout(3, 0, 0, 7));
emailPurchaseOrderLabelsPanel.add(new JLabel("Email to: "));
emailPurchaseOrderLabelsPanel.add(new JLabel("Email cc: "));
emailPurchaseOrderLabelsPanel.add(new JLabel("Save attachments in: "));

JPanel emailPurchaseOrderFieldsPanel = new JPanel();
emailPurchaseOrderFieldsPanel.setLayout(new GridLayout(3, 0, 0, 3));

JPanel emailPurchaseOrderToPanel = new JPanel();
emailPurchaseOrderToPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
emailPurchaseOrderToPanel.add(emailPurchaseOrderTo);
emailPurchaseOrderFieldsPanel.add(emailPurchaseOrderToPanel);

JPanel emailPurchaseOrderCCPanel = new JPanel();
emailPurchaseOrderCCPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
emailPurchaseOrderCCPanel.add(emailPurchaseOrderCC);
emailPurchaseOrderFieldsPanel.add(emailPurchaseOrderCCPanel);

JPanel emailedPurchaseOrderDirectoryPanel = new JPanel();
emailedPurchaseOrderDirectoryPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
emailedPurchaseOrderDirectoryPanel.add(emailedPurchaseOrderDirectory);
emailedPurchaseOrderDirectoryPanel.add(new JLabel(" "));
emailedPurchaseOrderDirectoryPanel.add(chooseEmailedPurchaseOrderDirectory);
emailPurchaseOrderFieldsPanel.add(emailedPurchaseOrderDirectoryPanel);


JPanel emailPurchaseOrderPanel = new JPanel();
emailPurchaseOrderPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
emailPurchaseOrderPanel.add(emailPurchaseOrderLabelsPanel);
emailPurchaseOrderPanel.add(emailPurchaseOrderFieldsPanel);

// Both titled borders use the shared title colour and font from Params, with a 5-pixel inner
// margin.
TitledBorder emailPurchaseOrderBorder = new TitledBorder(" Purchase Orders ");
emailPurchaseOrderBorder.setTitleColor(Params.titleColour);
emailPurchaseOrderBorder.setTitleFont(Params.titleFont);
emailPurchaseOrderPanel.setBorder(new CompoundBorder(
		emailPurchaseOrderBorder, new EmptyBorder(5,5,5,5)));

TitledBorder brandsBorder = new TitledBorder(" Brands ");
brandsBorder.setTitleColor(Params.titleColour);
brandsBorder.setTitleFont(Params.titleFont);
brands.setBorder(new CompoundBorder(
		brandsBorder, new EmptyBorder(5,5,5,5)));

// The address column keeps its preferred width in the WEST region, while brands and the
// purchase-order box take the remaining width.
JPanel leftPanel = new JPanel();
leftPanel.setLayout(new BorderLayout(0, 0));
leftPanel.add(addressBox, BorderLayout.NORTH);
leftPanel.setBorder(new EmptyBorder(0,0,0,5));

JPanel rightPanel = new JPanel();
rightPanel.setLayout(new BorderLayout(0, 10));
rightPanel.add(brands, BorderLayout.CENTER);
rightPanel.add(emailPurchaseOrderPanel, BorderLayout.SOUTH);

JPanel detailsPanel = new JPanel();
detailsPanel.setLayout(new BorderLayout(10, 0));
detailsPanel.add(leftPanel, BorderLayout.WEST);
detailsPanel.add(rightPanel, BorderLayout.CENTER);
detailsPanel.setBorder(new EmptyBorder(5, 5, 5, 5));

return detailsPanel;
}
// -----------------------------------------------------------------------------------------------
private JPanel setupOtherAddressesPanel()
// -----------------------------------------------------------------------------------------------
{
// Add and delete act on the SupplierAddresses table. Only delete is wrapped, because it can throw;
// its error is shown in a dialog.
JButton addAddressButton = new JButton(Images.addIcon);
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
			JOptionPane.showMessageDialog(parentFrame,
																		ex.getMessage(),
																		"Error",
																		JOptionPane.ERROR_MESSAGE);
			}
		}
	});

JPanel buttonPanel = new JPanel();
buttonPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 3, 0));
buttonPanel.add(addAddressButton);
buttonPanel.add(deleteAddressButton);
buttonPanel.setBorder(new EmptyBorder(5, 5, 0, 0));

JPanel addressDetailsPanel = new JPanel();
addressDetailsPanel.setLayout(new BorderLayout());
addressDetailsPanel.add(buttonPanel, BorderLayout.NORTH);
addressDetailsPanel.add(otherAddresses, BorderLayout.CENTER);

return addressDetailsPanel;
}
// -----------------------------------------------------------------------------------------------
private JPanel setupContactsPanel()
// -----------------------------------------------------------------------------------------------
{
// Same add/delete pair as the other-addresses tab, acting on the contacts table. Delete is the one
// whose permission init() controls.
JButton addContactButton = new JButton(Images.addIcon);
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
			JOptionPane.showMessageDialog(parentFrame,
																		ex.getMessage(),
																		"Error",
																		JOptionPane.ERROR_MESSAGE);
			}
		}
	});

// Each contact action button shows a wait cursor while it runs and restores the default cursor in
// both the normal and the catch path. Each action begins by saving through the parent.
final JButton emailContact = new JButton("Email");
emailContact.setFont(emailContact.getFont().deriveFont(11.0f));
emailContact.setPreferredSize(new Dimension(60, 20));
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
			emailContact.setCursor(Cursor.getDefaultCursor());
			JOptionPane.showMessageDialog(parentFrame,
																		ex.getMessage(),
																		"Error",
																		JOptionPane.ERROR_MESSAGE);
			}
	  }
	});

final JButton contactLetter = new JButton("Letter");
contactLetter.setFont(contactLetter.getFont().deriveFont(11.0f));
contactLetter.setPreferredSize(new Dimension(60, 20));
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
			JOptionPane.showMessageDialog(parentFrame,
																		ex.getMessage(),
																		"Error",
																		JOptionPane.ERROR_MESSAGE);
			}
	  }
	});

final JButton addressLabel = new JButton("Label");
addressLabel.setFont(addressLabel.getFont().deriveFont(11.0f));
addressLabel.setPreferredSize(new Dimension(60, 20));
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
			JOptionPane.showMessageDialog(parentFrame,
																		ex.getMessage(),
																		"Error",
																		JOptionPane.ERROR_MESSAGE);
			}
	  }
	});

// Opens a manual contact history entry for the single selected contact.
final JButton manualContact = new JButton("Contact");
manualContact.setFont(manualContact.getFont().deriveFont(11.0f));
manualContact.setPreferredSize(new Dimension(62, 20));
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
			JOptionPane.showMessageDialog(parentFrame,
																		ex.getMessage(),
																		"Error",
																		JOptionPane.ERROR_MESSAGE);
			}
	  }
	});
	
// Imports emails into the selected contact's history; the contact history panel does the work.
final JButton importEmails = new JButton("Import Emails ...");
importEmails.setFont(importEmails.getFont().deriveFont(11.0f));
importEmails.setMaximumSize(new Dimension(90, 20));
importEmails.setPreferredSize(new Dimension(90, 20));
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
			JOptionPane.showMessageDialog(parentFrame,
																		ex.getMessage(),
																		"Error",
																		JOptionPane.ERROR_MESSAGE);
			}
		}
	});

// Opens a new task for the selected contact. The task is saved later through the saveDetails(Byte,
// Integer) callback.
final JButton addTask = new JButton("Task");
addTask.setFont(addTask.getFont().deriveFont(11.0f));
addTask.setPreferredSize(new Dimension(60, 20));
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
			JOptionPane.showMessageDialog(parentFrame,
																		ex.getMessage(),
																		"Error",
																		JOptionPane.ERROR_MESSAGE);
			}
	  }
	});

// Creates a contact in the Outlook connector's default contacts folder for each selected contact.
final JButton addToOutlookContacts = new JButton("Outlook");
addToOutlookContacts.setFont(addToOutlookContacts.getFont().deriveFont(11.0f));
addToOutlookContacts.setPreferredSize(new Dimension(60, 20));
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
			JOptionPane.showMessageDialog(parentFrame,
																		ex.getMessage(),
																		"Error",
																		JOptionPane.ERROR_MESSAGE);
			}
	  }
	});

JPanel buttonPanel = new JPanel();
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
buttonPanel.setBorder(new EmptyBorder(5, 5, 0, 0));

JPanel contactDetailsPanel = new JPanel();
contactDetailsPanel.setLayout(new BorderLayout());
contactDetailsPanel.add(buttonPanel, BorderLayout.NORTH);
contactDetailsPanel.add(contacts, BorderLayout.CENTER);

// Contacts and their history share a tabbed pane pinned to the west, and an empty centre panel
// absorbs the rest of the width.
JTabbedPane contactsPane = new JTabbedPane();
contactsPane.add("Contacts", contactDetailsPanel);
contactsPane.add("History", contactHistory);

JPanel contactsPanel = new JPanel();
contactsPanel.setLayout(new BorderLayout());
contactsPanel.add(contactsPane, BorderLayout.WEST);
contactsPanel.add(new JPanel(), BorderLayout.CENTER);

return contactsPanel;
}
// -----------------------------------------------------------------------------------------------
private String getCurrencyCode(int currencyID)
// -----------------------------------------------------------------------------------------------
{
// Reverse lookup through the parallel vectors: finds the ID's position in currencyIDs and returns
// the code at the same position. It returns null when the ID is absent, for example a CurrencyID
// that is no longer in tblCurrency.
String currencyCode = null;

int i = currencyIDs.indexOf(new Integer(currencyID)); 
if(i >= 0)
	{
	currencyCode = currencyCodes.elementAt(i);
	}

return currencyCode;	
}
// -----------------------------------------------------------------------------------------------
private String getCurrencyName(int currencyID)
// -----------------------------------------------------------------------------------------------
{
// Same lookup as getCurrencyCode but returns the name. Once currencies are loaded, ID 0 resolves
// to the placeholder's empty name.
String currencyName = null;

int i = currencyIDs.indexOf(new Integer(currencyID)); 
if(i >= 0)
	{
	currencyName = currencyNames.elementAt(i);
	}

return currencyName;	
}
// -----------------------------------------------------------------------------------------------
private int getCurrencyID(String currencyCode)
// -----------------------------------------------------------------------------------------------
{
// Maps a code to its ID and returns 0 for null or unknown codes, because indexOf then gives -1.
// With codes ["", "EUR", "GBP"] and IDs [0, 7, 3], "GBP" is at index 2 and gives ID 3. If a code
// appears twice, the first match wins.
Integer currencyID = new Integer(0);

int i = currencyCodes.indexOf(currencyCode); 
if(i >= 0)
	{
	currencyID = currencyIDs.elementAt(i);
	}

return currencyID.intValue();	
}
// -----------------------------------------------------------------------------------------------
private void getCurrencies() throws Exception
// -----------------------------------------------------------------------------------------------
{
// The lookup is rebuilt from scratch so that repeated init() calls do not duplicate entries. The
// placeholder is added first so it stays at index 0.
currencyIDs.removeAllElements();
currencyCodes.removeAllElements();
currencyNames.removeAllElements();

currencyIDs.addElement(new Integer(0));
currencyCodes.addElement("");
currencyNames.addElement("");

String query = " select ID, "
               + "       Code, "
               + "	Name "
               + "from "
               + "	tblCurrency "
               + "order by "
               + "	Code";
ResultSet resultSet;
int currencyID;
String currencyCode;
String currencyName;
try
	{		
	// Rows arrive ordered by code, so the combo lists codes alphabetically after the blank entry.
	// Codes are trimmed so that a padded value still matches the trimmed text that getCurrencyID
	// later looks up.
	resultSet = Params.db_statement.executeQuery(query);
	while(resultSet.next())
		{
		currencyID = resultSet.getInt(1);					
		currencyCode = resultSet.getString(2);				
		currencyName = resultSet.getString(3);				
		if(currencyCode != null)
			{
			currencyCode = currencyCode.trim();
			}
		if(currencyName != null)
			{
			currencyName = currencyName.trim();
			}
		
		currencyIDs.addElement(new Integer(currencyID));
		currencyCodes.addElement(currencyCode);
		currencyNames.addElement(currencyName);
		}
	resultSet.close();
	}
catch(SQLException ex)
	{
	// The SQLException is rewrapped as a plain Exception carrying its message, SQLState and vendor
	// code. The same form is used throughout this class so that callers can show getMessage() in a
	// dialog.
	throw new Exception(ex.getMessage() +
					" [" + ex.getSQLState() + "] " +
					"Database error code:" + ex.getErrorCode());
	}

// The data list is attached only after a successful read; a database error throws before this
// point, leaving just the placeholder in the vectors.
currency.setDataList(currencyCodes);
currency.setPreferredSize(new Dimension(60,20));
}
// -----------------------------------------------------------------------------------------------
private String getAddressTypeName(int addressTypeID)
// -----------------------------------------------------------------------------------------------
{
// Same parallel-vector lookup as for currencies; it returns null when the address-type ID is not
// loaded.
String addressTypeName = null;

int i = addressTypeIDs.indexOf(new Integer(addressTypeID)); 
if(i >= 0)
	{
	addressTypeName = addressTypeNames.elementAt(i);
	}

return addressTypeName;	
}
// -----------------------------------------------------------------------------------------------
private int getAddressTypeID(String addressTypeName)
// -----------------------------------------------------------------------------------------------
{
// Returns 0 for a blank, unknown or null name, the same convention as getCurrencyID. save() stores
// that 0 as AddressTypeID when no type is chosen.
Integer addressTypeID = 0;

int i = addressTypeNames.indexOf(addressTypeName); 
if(i >= 0)
	{
	addressTypeID = addressTypeIDs.elementAt(i);
	}

return addressTypeID.intValue();	
}
// -----------------------------------------------------------------------------------------------
private void getAddressTypes() throws Exception
// -----------------------------------------------------------------------------------------------
{
// Rebuilt from scratch with the blank placeholder at index 0, like the currency lists.
addressTypeIDs.removeAllElements();
addressTypeNames.removeAllElements();

addressTypeIDs.addElement(new Integer(0));
addressTypeNames.addElement("");

String query = " select ID, "
               + "	Name "
               + "from "
               + "	tblAddressType "
               + "order by "
               + "	Name";
ResultSet resultSet;
int addressTypeID;
String addressTypeName;
try
	{		
	resultSet = Params.db_statement.executeQuery(query);
	while(resultSet.next())
		{
		addressTypeID = resultSet.getInt(1);					
		addressTypeName = resultSet.getString(2);				
		if(addressTypeName != null)
			{
			addressTypeName = addressTypeName.trim();
			}
		
		addressTypeIDs.addElement(new Integer(addressTypeID));
		addressTypeNames.addElement(addressTypeName);
		}
	resultSet.close();
	}
catch(SQLException ex)
	{
	throw new Exception(ex.getMessage() +
					" [" + ex.getSQLState() + "] " +
					"Database error code:" + ex.getErrorCode());
	}

addressType.setDataList(addressTypeNames);
// After the names are loaded, the combo is sized to its preferred width but never narrower than
// 100 pixels, with a fixed height of 20. A preferred width of 80 becomes 100, while 140 stays 140.
int width = (int)addressType.getPreferredSize().getWidth();
if(width < 100)
	{
	width = 100;
	}
addressType.setPreferredSize(new Dimension(width,20));
}
// -----------------------------------------------------------------------------------------------
private void emailSupplier(String emailToList) throws Exception
// -----------------------------------------------------------------------------------------------
{
// Opens a new message to the given recipients with an empty subject and body. The Outlook
// connector is tried first, and if it cannot be started the message goes to the desktop mail
// client through JDIC.
Outlook outlookApplication = null;

String emailFromName = "";
String emailFromList = "";
String emailSubject = "";
String emailMessage = "";
int importanceType = 0;

try
	{	
	boolean useOutlook = true;
	try
		{
		// First check if Outlook is present in the system
		outlookApplication = new Outlook();
		// Reading the current user is part of the probe, so an exception here also selects the
		// desktop fallback.
		emailFromName = outlookApplication.getCurrentUser().getName();
		emailFromList = outlookApplication.getCurrentUser().getName();
		}
	catch(Exception ex)
		{
		useOutlook = false;
		}
	if(useOutlook == true)
		{
		// The Outlook path passes no CC, BCC or account and uses true as the last argument, where
		// sendEmail passes false.
		SendEmail.sendOutlookMsg(emailToList, null, null, emailSubject, emailMessage, 
											                    importanceType, null, true);
		}
	else
		{
    Vector<String> toAddr = new Vector<String>();
    // The fallback splits the recipient text on commas and semicolons, so "first;second" gives two
    // To addresses. StringTokenizer drops empty segments between adjacent separators.
    StringTokenizer t = new StringTokenizer(emailToList, ",;");
    while(t.hasMoreTokens()) 
    	{
      String emailAddr = t.nextToken();
      toAddr.addElement(emailAddr);
    	}
			
    // The JDIC message carries only recipients, subject and body; Desktop.mail then opens it in
    // the system's default mail client.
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
// -----------------------------------------------------------------------------------------------
private void emailContact() throws Exception
// -----------------------------------------------------------------------------------------------
{
// Saves through the parent first, then returns quietly when the supplier has no contacts.
actionSave();

if(contacts.getNumberOfContacts() == 0) return;

// Check whether multiple contacts are selected

if(contacts.getNumberOfSelectedContacts() > 1)
	{
	// With more than one contact selected, a Mailshot handles the batch. It receives the supplier
	// name and formatted main address as one block. The first byte argument is 0 here and 1 in
	// contactLetter.
	String address = Params.formatAddress(this.address.getAddress());
	
	String contactAddress = "";
	if(supplierName.getText().equals("") == false)
		{
		// A non-empty supplier name becomes the first line above the address; an empty name leaves
		// the address on its own.
		contactAddress = supplierName.getText() + "\n" + address;		
		}
	else
		{
		contactAddress = address;
		}
	
	Vector<Vector<Object>> contactDetails =  contacts.getSelectedContactDetails((byte)0,
													                                                  contactAddress);
	new Mailshot(this, parentFrame, (byte)0, 
															 (byte)1, supplierID, addressID, contactDetails);
	}
else
	{
	// With one contact or none selected, a selected ID of 0 means nothing is selected, and the
	// method stops.
	long contactID = contacts.getSelectedContactID();
	if(contactID == 0) return;

	String emailName = "";
	String emailAddress = "";
	
	// Unlike emailSupplier there is no fallback here: if the Outlook connector cannot be created,
	// the exception reaches the button's error dialog. The current user's name fills both the
	// sender name and the sender list.
	Outlook outlookApplication = new Outlook();
	emailName = outlookApplication.getCurrentUser().getName();
	emailAddress = outlookApplication.getCurrentUser().getName();
	
	// Create an email message addressed to the contact
	
	String emailMessage = "";
	// The body starts with "Hi " plus the forenames only when forenames are non-blank; otherwise
	// the message starts empty.
	if((contacts.getSelectedContactForenames() != null)&&
		 (contacts.getSelectedContactForenames().equals("") == false))
		{
		emailMessage = "Hi " + contacts.getSelectedContactForenames();
		}
	
	// Everything the dialog needs is set before getParameters() is called, so these setters must
	// stay ahead of that call.
	EmailParameterDialog emailParameterDialog = new EmailParameterDialog(this);
	emailParameterDialog.setParentType((byte)1);
	emailParameterDialog.setParentID(supplierID);
	emailParameterDialog.setContactID(contactID);
	emailParameterDialog.setAddressID(addressID);
	emailParameterDialog.setFromName(emailName);
	emailParameterDialog.setFromList(emailAddress);
	emailParameterDialog.setToList(contacts.getSelectedContactEmailAddress());
	emailParameterDialog.setMessage(emailMessage);
	emailParameterDialog.getParameters();
	}
}
// -----------------------------------------------------------------------------------------------
private void contactLetter() throws Exception
// -----------------------------------------------------------------------------------------------
{
// Same save-and-branch pattern as emailContact, but produces letters: a Mailshot for several
// selected contacts, or an HTML letter draft for one.
actionSave();

if(contacts.getNumberOfContacts() == 0) return;

// Check whether multiple contacts are selected

if(contacts.getNumberOfSelectedContacts() > 1)
	{
	String address = Params.formatAddress(this.address.getAddress());
	
	String contactAddress = "";
	if(supplierName.getText().equals("") == false)
		{
		contactAddress = supplierName.getText() + "\n" + address;		
		}
	else
		{
		contactAddress = address;
		}
	
	Vector<Vector<Object>> contactDetails =  contacts.getSelectedContactDetails((byte)1,
	                                                                  contactAddress);
	new Mailshot(this, parentFrame, (byte)1, 
															 (byte)1, supplierID, addressID, contactDetails);
	}
else
	{
	long contactID = contacts.getSelectedContactID();
	if(contactID == 0) return;

	Address add = address.getAddress();
	String line1 = add.getLine1();
	String line2 = add.getLine2();
	String line3 = add.getLine3();
	String town = add.getTown();
	String county = add.getCounty();
	String postcode = add.getPostcode();
	String country = add.getCountry();
	if((line1 != null)&&(line1.trim().equals("") == false))
		{
		line1 = line1.trim();
		}
	if((line2 != null)&&(line2.trim().equals("") == false))
		{
		line2 = "<br>" + line2.trim();;
		}
	if((line3 != null)&&(line3.trim().equals("") == false))
		{
		line3 = "<br>" + line3.trim();;
		}
	if((town != null)&&(town.trim().equals("") == false))
		{
		town = "<br>" + town.trim();;
		}
	if((county != null)&&(county.trim().equals("") == false))
		{
		county = "<br>" + county.trim();;
		}
	if((postcode != null)&&(postcode.trim().equals("") == false))
		{
		postcode = "<br>" + postcode.trim();;
		}
	if((country != null)&&(country.trim().equals("") == false))
		{
		country = "<br>" + country.trim();;
		}

	// The recipient name is formatted from salutation, forenames and surname. The supplier name is
	// then appended on its own HTML line, with no <br> when the name is empty.
	String contactName = Params.formatName(contacts.getSelectedContactSalutation(),
	  	   						               			 contacts.getSelectedContactForenames(), 
	  	   						               			 contacts.getSelectedContactSurname());

	String contactAddress = Params.formatAddress(line1, line2, line3, town, county, postcode, country);
	
	if(supplierName.getText().equals("") == false)
		{
		if(contactName.equals("") == false) 
			{
			contactName = contactName + "<br>";
			}
		contactName = contactName + supplierName.getText();
		}

	String today = "";
	// The letter date is Params.getCurrentDate() written as the day, the full month name and a
	// four-digit year in the default locale.
	SimpleDateFormat todayFormat = new SimpleDateFormat("dd MMMM yyyy");
	today = todayFormat.format(Params.getCurrentDate().getTime());
	
	// Create the salutation
	
	String salutation = "";
	// Salutation rule: "Dear <salutation> <surname>" when both are non-blank, otherwise "Dear
	// <forenames>" when the forenames are non-blank, otherwise no salutation paragraph at all.
	if((contacts.getSelectedContactSalutation() != null)&&
	   (contacts.getSelectedContactSalutation().equals("") == false)&&
	   (contacts.getSelectedContactSurname() != null)&&
	   (contacts.getSelectedContactSurname().equals("") == false))
		{
		salutation = "Dear " + contacts.getSelectedContactSalutation() + " " + contacts.getSelectedContactSurname();
		}
	else
		{
		if((contacts.getSelectedContactForenames() != null)&&
	     (contacts.getSelectedContactForenames().equals("") == false))
			{
			salutation = "Dear " + contacts.getSelectedContactForenames();
			}
		}

	// The letter body is the recipient block, a date paragraph, an optional salutation, then an
	// empty paragraph for the text. LetterDialog receives it together with the IDs before
	// createLetter() runs.
	String letterText = "<p>" + contactName + "<br>" + contactAddress + 
	                    "</p><p>" + today + "</p>";
	if(salutation.equals("") == false)
		{
		letterText = letterText + "<p>" + salutation + "</p>";
		}
	letterText = letterText + "<p></p>"; 
	 
	LetterDialog letter = new LetterDialog(this);
	letter.setParentType((byte)1);
	letter.setParentID(supplierID);
	letter.setContactID(contactID);
	letter.setAddressID(addressID);
	letter.setMessage(letterText);
	letter.createLetter();
	}
}
// -----------------------------------------------------------------------------------------------
private void contactAddressLabel() throws Exception
// -----------------------------------------------------------------------------------------------
{
// Builds plain-text address labels, using newlines where contactLetter uses <br>. Returns without
// a label when there are no contacts or the address panel gives no address.
actionSave();

if(contacts.getNumberOfContacts() == 0) return;

Address add = address.getAddress();
	
if(add == null) return;

String contactName = "";
String address = "";
String line1 = add.getLine1();
String line2 = add.getLine2();
String line3 = add.getLine3();
String town = add.getTown();
String county = add.getCounty();
String postcode = add.getPostcode();
String country = add.getCountry();
if((line1 != null)&&(line1.equals("") == false))
	{
	line1 = line1.trim();
	}
if((line2 != null)&&(line2.equals("") == false))
	{
	line2 = "\n" + line2.trim();;
	}
if((line3 != null)&&(line3.equals("") == false))
	{
	line3 = "\n" + line3.trim();;
	}
if((town != null)&&(town.equals("") == false))
	{
	town = "\n" + town.trim();;
	}
if((county != null)&&(county.equals("") == false))
	{
	county = "\n" + county.trim();;
	}
if((postcode != null)&&(postcode.equals("") == false))
	{
	postcode = "\n" + postcode.trim();;
	}
if((country != null)&&(country.equals("") == false))
	{
	country = "\n" + country.trim();;
	}
// The one address block built here is reused for every label in the multi-contact branch.
address = Params.formatAddress(line1, line2, line3, town, county, postcode, country);

// Check whether multiple contacts are selected

if(contacts.getNumberOfSelectedContacts() > 1)
	{
	// Create an address label for each contact
	
	Vector<String> contactNames = contacts.getSelectedContactNames();		
	// One label per selected contact name: the name, then the supplier name on the next line when
	// it is set, then the address. An empty contact name with a supplier name starts the label
	// with the supplier name.
	Vector<String> labelDetails = new Vector<String>();
	
	for(int i = 0; i < contactNames.size(); i++)
		{
		contactName = contactNames.elementAt(i);
		if(supplierName.getText().equals("") == false)
			{
			if(contactName.equals("") == false) 
				{
				contactName = contactName + "\n";
				}
			contactName = contactName + supplierName.getText();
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
	// A single label uses the fully formatted name of the selected contact, followed by the same
	// supplier line and address.
	contactName = Params.formatName(contacts.getSelectedContactSalutation(),
	  	   						               contacts.getSelectedContactForenames(), 
	  	   						               contacts.getSelectedContactSurname());

	if(supplierName.getText().equals("") == false)
		{
		if(contactName.equals("") == false) 
			{
			contactName = contactName + "\n";
			}
		contactName = contactName + supplierName.getText();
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
// -----------------------------------------------------------------------------------------------
private void manualContact() throws Exception
// -----------------------------------------------------------------------------------------------
{
// Saves first, then opens a manual history entry for the selected contact; nothing opens when the
// contact ID is 0. An earlier dialog is closed first, so manualContactDetails always refers to the
// dialog whose values saveDetails will read.
actionSave();

long contactID = contacts.getSelectedContactID();
String contactEmailAddress = contacts.getSelectedContactEmailAddress();

if(contactID == 0) return;

if(manualContactDetails != null)
	{
	manualContactDetails.close();
	}
manualContactDetails = new ContactHistoryDetails(this, parentFrame, contactID, (byte)1, 0, contactEmailAddress);
manualContactDetails.addDetails();
}
// -----------------------------------------------------------------------------------------------
private void importEmails() throws Exception
// -----------------------------------------------------------------------------------------------
{
// Saves first, then hands the selected contact's ID and email address to the history panel, which
// does the import. An ID of 0 means no selection and does nothing.
actionSave();

long contactID = contacts.getSelectedContactID();
String contactEmailAddress = contacts.getSelectedContactEmailAddress();

if(contactID == 0) return;

contactHistory.importEmails(contactID, contactEmailAddress);
}
// -----------------------------------------------------------------------------------------------
private void addTask() throws Exception
// -----------------------------------------------------------------------------------------------
{
// Saves, then opens a TaskDetails dialog in add mode with the selected contact's formatted name
// shown. A task dialog that is still open is closed first, so taskDetails matches the dialog whose
// save reaches saveTaskDetails.
actionSave();

long contactID = contacts.getSelectedContactID();

if(contactID == 0) return;

String contactName = Params.formatName(contacts.getSelectedContactSalutation(),
																			 contacts.getSelectedContactForenames(), 
																			 contacts.getSelectedContactSurname());

if(taskDetails != null)
	{
	taskDetails.close();
	}
taskDetails = new TaskDetails(this, (byte)1, 0, parentFrame, true);
taskDetails.addDetails();
taskDetails.showContact(new Long(contactID), contactName, "");
}
// -----------------------------------------------------------------------------------------------
private void addToOutlookContacts() throws Exception
// -----------------------------------------------------------------------------------------------
{
// Creates one contact in the Outlook connector's default contacts folder for each entry of
// getSelectedContactDetails(). Every entry shares the supplier's name as company and its main
// address as business address, and a single message confirms at the end.
actionSave();

if(contacts.getNumberOfContacts() == 0) return;

Outlook outlookApplication = new Outlook();

Address add = address.getAddress();
String line1 = add.getLine1();
String line2 = add.getLine2();
String line3 = add.getLine3();
String town = add.getTown();
String county = add.getCounty();
String postcode = add.getPostcode();
String country = add.getCountry();
if((line1 != null)&&(line1.equals("") == false))
	{
	line1 = line1.trim();
	}
if((line2 != null)&&(line2.equals("") == false))
	{
	line2 = "\n" + line2.trim();;
	}
if((line3 != null)&&(line3.equals("") == false))
	{
	line3 = "\n" + line3.trim();;
	}
if((town != null)&&(town.equals("") == false))
	{
	town = "\n" + town.trim();;
	}
if((county != null)&&(county.equals("") == false))
	{
	county = "\n" + county.trim();;
	}
if((postcode != null)&&(postcode.equals("") == false))
	{
	postcode = "\n" + postcode.trim();;
	}
if((country != null)&&(country.equals("") == false))
	{
	country = "\n" + country.trim();;
	}
String address = Params.formatAddress(line1, line2, line3, town, county, postcode, country);

Vector<Vector<Object>> contactDetails = contacts.getSelectedContactDetails();

for(int i = 0; i < contactDetails.size(); i++)
	{
	// Each detail vector is positional: 0 contact ID (Long), 1 salutation, 2 forenames, 3 surname,
	// 4 telephone, 5 fax, 6 mobile, 7 email, 8 contact type. A different order from
	// getSelectedContactDetails() would break these casts.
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
	
	OutlookFolder folder = outlookApplication.getDefaultFolder(FolderType.CONTACTS);		
	
	// newly created folder item
	OutlookContact contact = (OutlookContact)folder.createItem(ItemType.CONTACT);
    
  contact.setFirstName(forenames);
  contact.setLastName(surname);
  contact.setBusinessTelephoneNumber(telephone);
  contact.setBusinessFaxNumber(fax);
  contact.setMobileTelephoneNumber(mobile);
  contact.setEmail1Address(emailAddress);
  contact.setCompanyName(supplierName.getText());
  // The contact type is stored as the job title.
  contact.setJobTitle(contactType);
  contact.setBusinessAddress(address);
  // City, state, postal code and country reuse the newline-prefixed parts, so replaceChar is
  // called to remove the newline added above before each one is stored.
  contact.setBusinessAddressCity(StringManager.replaceChar(town, '\n', ""));
  contact.setBusinessAddressState(StringManager.replaceChar(county, '\n', ""));
  contact.setBusinessAddressPostalCode(StringManager.replaceChar(postcode, '\n', ""));
  contact.setBusinessAddressCountry(StringManager.replaceChar(country, '\n', ""));
  // Each contact is saved as soon as it is filled in. A failure part-way leaves the earlier
  // contacts created and skips the confirmation message.
  contact.save();
	}

JOptionPane.showMessageDialog(parentFrame,
															"The contact(s) have been created",
															"Outlook Contacts",
															JOptionPane.INFORMATION_MESSAGE);	
}
// -----------------------------------------------------------------------------------------------
public void sendEmail(SendEmailParameters parameters) throws Exception
// -----------------------------------------------------------------------------------------------
{
// Sends an email described by the parameter object through SendEmail.sendOutlookMsg, records it in
// the contact history, then confirms. A null parameter object does nothing.
if(parameters == null) return;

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

// Nulls become empty strings, so both the send and the history insert always get text. Attachments
// may still be null here and only decide which overload is used.
if(emailFromName == null) emailFromName = "";
if(emailFromList == null) emailFromList = "";
if(emailToList == null) emailToList = "";
if(emailCCList == null) emailCCList = "";
if(emailBCCList == null) emailBCCList = "";
if(emailSubject == null) emailSubject = "";
if(emailMessage == null) emailMessage = "";
	
// A null or empty attachment list uses the overload without an attachment argument.
if((emailAttachments == null)||(emailAttachments.isEmpty()))
	{
	SendEmail.sendOutlookMsg(emailToList, emailCCList, emailBCCList, emailSubject, 
													                 emailMessage, importanceType, outlookAccount, false);		
	}
else
	{
	SendEmail.sendOutlookMsg(emailToList, emailCCList, emailBCCList, emailSubject, emailMessage, 
											                    emailAttachments, importanceType, outlookAccount, false);		
	}

// Update ContactHistory tables with message details

contactEmailSent(emailToList, 																			
								 emailCCList,
								 emailBCCList,
								 emailFromList,
								 emailSubject,
								 emailMessage,
								 emailAttachments,
								 importanceType,
								 standardLetterName);

// The confirmation appears only after both the send and the history insert have succeeded; an
// exception from either goes to the caller instead.
JOptionPane.showMessageDialog(parentFrame,
		                          "The email has been sent",
		                          "Email",
		                          JOptionPane.INFORMATION_MESSAGE);	
}
// -----------------------------------------------------------------------------------------------
private void contactEmailSent(String emailToList, 																			
							                String emailCCList,
							                String emailBCCList,
							                String emailFromList,
							                String emailSubject,
							                String emailMessage,														 
							                Vector emailAttachments,
							                int emailImportance,
							                String standardLetterName) throws Exception
// -----------------------------------------------------------------------------------------------
{
// Records a sent email in three places: a tblEmail row, a tblEmailAttachment row per attachment
// (with a file copy under the attachment directory), and a tblContactHistory row linking the email
// to the contact currently selected in the contacts table. All inserts commit together, and any
// failure rolls back.
String saveStatement = null;

long contactID = contacts.getSelectedContactID();

// Each non-null text is escaped with SQLStringFormat and wrapped in quotes as an SQL literal.
// sendEmail has already replaced nulls with "", so no value stays null on that path.
if(emailFromList != null) emailFromList = "'" + StringManager.SQLStringFormat(emailFromList) + "'";
if(emailToList != null) emailToList = "'" + StringManager.SQLStringFormat(emailToList) + "'";
if(emailCCList != null) emailCCList = "'" + StringManager.SQLStringFormat(emailCCList) + "'";
if(emailBCCList != null) emailBCCList = "'" + StringManager.SQLStringFormat(emailBCCList) + "'";
if(emailSubject != null) emailSubject = "'" + StringManager.SQLStringFormat(emailSubject) + "'";
if(emailMessage != null) emailMessage = "'" + StringManager.SQLStringFormat(emailMessage) + "'";

// The Attachments flag is 'T' only for a non-empty list.
String attachments = "'F'";
if((emailAttachments != null)&&(emailAttachments.isEmpty() == false))
	{
	attachments = "'T'";
	}

// The sent time is the current time in the database format, and the same value dates both the
// email row and its history row.
LightDateTimeField emailSentDate = new LightDateTimeField();
emailSentDate.setDisplayFormat(Params.dateTimeFormat, 
																 Params.dateDelimiter, 
																 Params.timeDelimiter,
																 Params.dateTimeDBFormat);
emailSentDate.setDateTime(Params.getCurrentTime());

try	
	{
	// The email ID is generated before the insert. It also names the attachment folder and keys
	// the attachment and history rows.
	long emailID = IDGenerator.getID("tblEmail", "ID");
	
	saveStatement = " insert into tblEmail "
                  + "	(ID, "
                  + "	 FromList, "
                  + "	 ToList, "
                  + "	 CCList, "
                  + "	 BCCList, "
                  + "	 Subject, "
                  + "	 SentReceivedDate, "
                  + "	 MessageContentType, "
                  + "	 Attachments, "
                  + "	 Importance, "
                  + "	 MessageText) "
                  + "values ("													
                  + emailID + ","
                  + emailFromList + ","
                  + emailToList + ","
                  + emailCCList + ","
                  + emailBCCList + ","
                  + emailSubject + ","
                  + emailSentDate.getDBDateTime() + ","
                  + "'text/html',"
                  + attachments + ","
                  + emailImportance + ","
                  + emailMessage + ")";
	Params.db_statement.executeUpdate(saveStatement);

	// Copy the attachements to the correspondence directory

	if((emailAttachments != null)&&(emailAttachments.isEmpty() == false))
		{
		File directory = new File(Params.attachmentDirectory, "" + emailID);
		FileManager.createDirectory(directory);
		for(int i = 0; i < emailAttachments.size(); i++)
			{
			File emailAttachment = (File)emailAttachments.elementAt(i);
			File attachmentFile = new File(directory, emailAttachment.getName());
			
			// Copy the attachment file in a separate thread
			
			new CopyFileThread(emailAttachment, attachmentFile).start();
			
			// Attachment IDs are 1-based list positions, so the third file gets AttachmentID 3.
			// The stored path passes through slashStringFormat and then SQL escaping.
			int attachmentID = i + 1;
			saveStatement = " insert into tblEmailAttachment "
								    + "	(EmailID, "
								    + "	 AttachmentID, "
								    + "	 Filename) "
								    + "values ("
		                + emailID + ","
		                + attachmentID + ","
		                + "'" + StringManager.SQLStringFormat(StringManager.slashStringFormat(attachmentFile.getPath())) + "')";
			Params.db_statement.executeUpdate(saveStatement);
			}
		}
				
	// Update the ContactHistory table
						
	int ID = getContactHistoryID(contactID);
	
	// Get the standard letter name if present
	
	String notes = "";
	// The history ID is the contact's next number (see getContactHistoryID). The notes use a fixed
	// text, or name the standard letter when one was used: letter name N gives "N email sent to
	// the contact".
	if((standardLetterName == null)||(standardLetterName.equals("")))
		{
		notes = "'Email sent to the contact'";
		}
	else
		{	
		notes = "'" + StringManager.SQLStringFormat(standardLetterName) + " email sent to the contact" + 
		        "'";
		}
	
	// ContactType 1 and MadeOrReceived 1 are written as literals, and the user is the logged-in
	// Params.userID.
	saveStatement = " insert into tblContactHistory "
	              + "	(ContactID, "
	              + "	 ID, "
	              + "	 ContactDateTime, "
	              + "	 ContactType, "
	              + "	 MadeOrReceived, "
	              + "	 UserID, "
	              + "	 ContactNotes, "
	              + "	 EmailID) "
	              + "values ("
 	              + contactID + ","
	              + ID + ","
	              + emailSentDate.getDBDateTime() + ","
	              + 1 + ","
	              + 1 + ","
	              + "'" + StringManager.SQLStringFormat(Params.userID) + "',"
	              + notes + ","
	              + emailID + ")";
	Params.db_statement.executeUpdate(saveStatement);	
		
	// One commit covers all three tables. The history panel is reloaded afterwards so the new
	// entry appears.
	Params.db.commit();

	// Refresh the contact history panel 
		
	contactHistory.find(supplierID, 1);
	}
catch(SQLException ex)
	{
	// A failed rollback is ignored, so the original database error is the one that reaches the
	// caller.
	try{Params.db.rollback();}catch(SQLException e){}

	throw new Exception(ex.getMessage() +
											" [" + ex.getSQLState() + "] " +
											"Database error code:" + ex.getErrorCode());
	}
catch(Exception ex)
	{
	// Non-SQL failures, such as one from IDGenerator or from creating the directory, also roll
	// back before being rethrown unchanged.
	try{Params.db.rollback();}catch(SQLException e){}

	throw ex;
	}			
}
// -----------------------------------------------------------------------------------------------
public void letterCreated(String standardLetterName, String letterText) throws Exception
// -----------------------------------------------------------------------------------------------
{
// Public entry that records a created letter against the selected contact; all the work is done in
// contactLetterCreated.
contactLetterCreated(standardLetterName, letterText);	
}
// -----------------------------------------------------------------------------------------------
private void contactLetterCreated(String standardLetterName, String letterText) throws Exception
// -----------------------------------------------------------------------------------------------
{
// Stores the letter text in tblLetter under a new ID and adds a tblContactHistory row pointing to
// it with ContactType 2, all in one transaction. A null letterText stays null and is inserted as
// SQL NULL.
String saveStatement = null;

long contactID = contacts.getSelectedContactID();

if(letterText != null) letterText = "'" + StringManager.SQLStringFormat(letterText) + "'";

LightDateTimeField contactDateTime = new LightDateTimeField();
contactDateTime.setDisplayFormat(Params.dateTimeFormat, 
																 Params.dateDelimiter, 
																 Params.timeDelimiter,
																 Params.dateTimeDBFormat);
contactDateTime.setDateTime(Params.getCurrentTime());

try	
	{
	// Add the letter
	
	long letterID = IDGenerator.getID("tblLetter", "ID");
	
	saveStatement = " insert into tblLetter "
                  + "	(ID, "
                  + "	 LetterText) "
                  + "values ("													
                  + letterID + ","
                  + letterText + ")";
	Params.db_statement.executeUpdate(saveStatement);
							
	// Update the ContactHistory table
						
	int ID = getContactHistoryID(contactID);
	
	// Get the standard letter name if present
	
	String notes = "";
	// Same notes rule as for emails: a fixed text, or "<name> letter sent to the contact" when a
	// standard letter was used.
	if((standardLetterName == null)||(standardLetterName.equals("")))
		{
		notes = "'Letter sent to the contact'";
		}
	else
		{	
		notes = "'" + StringManager.SQLStringFormat(standardLetterName) + " letter sent to the contact" + 
		        "'";
		}
	
	saveStatement = " insert into tblContactHistory "
	              + "	(ContactID, "
	              + "	 ID, "
	              + "	 ContactDateTime, "
	              + "	 ContactType, "
	              + "	 MadeOrReceived, "
	              + "	 UserID, "
	              + "	 ContactNotes, "
	              + "	 LetterID) "
	              + "values ("
	              + contactID + ","
	              + ID + ","
	              + contactDateTime.getDBDateTime() + ","
	              + 2 + ","
	              + 1 + ","
	              + "'" + StringManager.SQLStringFormat(Params.userID) + "',"
	              + notes + ","
	              + letterID + ")";
	Params.db_statement.executeUpdate(saveStatement);	
		
	Params.db.commit();

	// Refresh the contact history panel 
		
	contactHistory.find(supplierID, 1);
	}
catch(SQLException ex)
	{
	try{Params.db.rollback();}catch(SQLException e){}

	throw new Exception(ex.getMessage() +
											" [" + ex.getSQLState() + "] " +
											"Database error code:" + ex.getErrorCode());
	}
catch(Exception ex)
	{
	try{Params.db.rollback();}catch(SQLException e){}

	throw ex;
	}			
}
// -----------------------------------------------------------------------------------------------
private int getContactHistoryID(long contactID) throws Exception
// -----------------------------------------------------------------------------------------------
{
// Returns the next history ID for one contact: the largest existing ID plus one. With IDs 1, 2 and
// 5 it returns 6. With no rows, max() yields NULL, which getInt reads as 0, so the first entry
// gets 1. The value holds only until the next insert for that contact.
int contactHistoryID = 0;

String query = " select max(ID) from "
               + "	tblContactHistory "
               + "where "
               + "	ContactID = " + contactID;
ResultSet resultSet;
try
	{
	resultSet = Params.db_statement.executeQuery(query);
	if(resultSet.next())
		{
		contactHistoryID = resultSet.getInt(1);
		}
	resultSet.close();
	}
catch(SQLException ex)
	{
	throw new Exception(ex.getMessage() +
											" [" + ex.getSQLState() + "] " +
											"Database error code:" + ex.getErrorCode());
	}
	
return contactHistoryID + 1;
}
// -----------------------------------------------------------------------------------------------
public void saveDetails(Byte modeParam, Integer rowParam, Long contactIDParam)
// -----------------------------------------------------------------------------------------------
{
// Inserts a manual contact history row from the values held in manualContactDetails, commits, and
// refreshes the history panel. Errors are shown in a dialog rather than thrown. The contact ID
// argument decides which contact's numbering the new ID follows.
byte mode = modeParam.byteValue();
int row = rowParam.intValue();
long contactID = contactIDParam.longValue();

try	
	{
	LightDateTimeField contactDateTime = new LightDateTimeField();
	contactDateTime.setDisplayFormat(Params.dateTimeFormat, 
																	 Params.dateDelimiter, 
																	 Params.timeDelimiter,
																	 Params.dateTimeDBFormat);
	// All values come from the dialog object opened by manualContact(), so that field must still
	// refer to the open dialog.
	contactDateTime.setDateTime(manualContactDetails.getContactDateTime());
	int contactType = manualContactDetails.getContactType();
	int madeOrReceived = manualContactDetails.getMadeOrReceived();
	String userID = manualContactDetails.getUserID();
	String contactNotes = manualContactDetails.getContactNotes();
	String filename = manualContactDetails.getCorrespondenceFilename();
	long emailID = manualContactDetails.getEmailID();
	long letterID = manualContactDetails.getLetterID();
	
	// User, notes and filename are trimmed and quoted when present; a null stays unquoted and is
	// inserted as SQL NULL. The email and letter IDs are written as plain numbers.
	if(userID != null) userID = "'" + StringManager.SQLStringFormat(userID.trim()) + "'";
	if(contactNotes != null) contactNotes = "'" + StringManager.SQLStringFormat(contactNotes.trim()) + "'";
	if(filename != null) filename = "'" + StringManager.SQLStringFormat(filename.trim()) + "'";
	
	int ID = getContactHistoryID(contactID);
	
	String saveStatement = " insert into tblContactHistory "
                        + "	(ContactID, "
                        + "	 ID, "
                        + "	 ContactDateTime, "
                        + "	 ContactType, "
                        + "	 MadeOrReceived, "
                        + "	 UserID, "
                        + "	 ContactNotes, "
                        + "	 Filename, "
                        + "	 EmailID, "
                        + "	 LetterID) "
                        + "values ("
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
	Params.db_statement.executeUpdate(saveStatement);	
	Params.db.commit();

	// Refresh the contact history panel 
	
	contactHistory.find(supplierID, 1);
	}
catch(SQLException ex)
	{
	try{Params.db.rollback();}catch(SQLException e){}

	JOptionPane.showMessageDialog(parentFrame,
																ex.getMessage() +
																" [" + ex.getSQLState() + "] " +
																"Database error code:" + ex.getErrorCode(),
																"Error",
																JOptionPane.ERROR_MESSAGE);
	}
catch(Exception ex)
	{
	try{Params.db.rollback();}catch(SQLException e){}

	JOptionPane.showMessageDialog(parentFrame,
																ex.getMessage(),
																"Error",
																JOptionPane.ERROR_MESSAGE);
	}			
}
// -----------------------------------------------------------------------------------------------
public void dialogClosed(Byte taskModeParam, Integer rowParam)
// -----------------------------------------------------------------------------------------------
{
// Task details panel is closing
taskDetails = null;
}
// -----------------------------------------------------------------------------------------------
public void saveDetails(Byte modeParam, Integer rowParam)
// -----------------------------------------------------------------------------------------------
{
// Saves a new task through saveTaskDetails and commits here, because saveTaskDetails never commits
// itself. Any failure rolls back and is shown in a dialog. After the commit, an open My Tasks view
// is refreshed.
try
	{
	saveTaskDetails();
	Params.db.commit();	
		
	// Refresh JTable in my tasks dialog to show changes

	if(Params.myTasks != null)
		{
		Params.myTasks.refresh(true);
		}
	}
catch(Exception ex)
	{
	try{Params.db.rollback();}catch(SQLException e){}

	JOptionPane.showMessageDialog(parentFrame,
																ex.getMessage(),
																"Error",
																JOptionPane.ERROR_MESSAGE);
	}			
}
// -----------------------------------------------------------------------------------------------
private void saveTaskDetails() throws Exception
// -----------------------------------------------------------------------------------------------
{
// Writes a tblTask row, one tblTaskBrand row per discussed brand, and a tblContactHistory row for
// the task, using the values in taskDetails. The caller owns the transaction and must commit or
// roll back.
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
if(userID != null) userID = "'" + StringManager.SQLStringFormat(userID.trim()) + "'";
if(taskNotes != null) taskNotes = "'" + StringManager.SQLStringFormat(taskNotes.trim()) + "'";
if(postTaskNotes != null) postTaskNotes = "'" + StringManager.SQLStringFormat(postTaskNotes.trim()) + "'";

String closed = "'F'";
if(taskClosed == true)
	{
	closed = "'T'";
	}
String reminder = "'F'";
if(rem == true)
	{
	reminder = "'T'";
	}
String reminderDismissed = "'F'";
if(dismissed == true)
	{
	reminderDismissed = "'T'";
	}
// The reminder time is the task time minus reminderValue minutes: a task at 10:30 with
// reminderValue 15 gives 10:15. It is computed and stored even when the reminder flag is off.
reminderDateTime.setDateTime(taskTime.getText());
reminderDateTime.getDateTime().add(Calendar.MINUTE, (reminderValue * -1));
	
try	
	{
	// The task ID is generated first so that the brand rows and the history row can refer to it.
	long ID = IDGenerator.getID("tblTask", "ID");
	
	String saveStatement =  " insert into tblTask "
	                     + "	(ID, "
	                     + "	 ContactID, "
	                     + "	 TaskType, "
	                     + "	 TaskDate, "
	                     + "	 TaskTime, "
	                     + "	 TaskDuration, "
	                     + "	 UserID, "
	                     + "	 Reminder, "
	                     + "	 ReminderValue, "
	                     + "	 ReminderDateTime, "
	                     + "	 ReminderDismissed, "
	                     + "	 Closed, "
	                     + "	 Notes, "
	                     + "	 PostTaskNotes) "
	                     + "values ("
	                     + ID + ","
	                     + contactID + ","
	                     + taskType + ","
	                     + taskDate.getDBDate() + ","
	                     + taskTime.getDBDateTime() + ","
	                     + taskDuration + ","
	                     + userID + ","
	                     + reminder + ","
	                     + reminderValue + ","
	                     + reminderDateTime.getDBDateTime() + ","
	                     + reminderDismissed + ","
	                     + closed + ","
	                     + taskNotes  + ","
	                     + postTaskNotes + ")";
	Params.db_statement.executeUpdate(saveStatement);
	
	//  Add brands discussed

	if(brandsDiscussedIDs.isEmpty() == false)
		{
		for(int i = 0; i < brandsDiscussedIDs.size(); i++)
			{
			long brandID = brandsDiscussedIDs.elementAt(i).longValue();
			saveStatement =  " insert into tblTaskBrand "
			              + "	(TaskID, "
			              + "	 BrandID) "
			              + "values ("
			              + ID + ","
			              + brandID + ")";
			Params.db_statement.executeUpdate(saveStatement);
			}
		}
	
	// Update the ContactHistory table
						
	int contactHistoryID = getContactHistoryID(contactID);
	// The notes put the task type name inside doubled single quotes within the SQL literal, so
	// type name T is stored as 'T' task created for the contact. taskType indexes
	// TaskDetails.taskTypes directly.
	String notes = "'''" + TaskDetails.taskTypes[taskType] + "'' task created for the contact'";
			
	// This history entry is dated at the task time rather than the current time. It uses
	// ContactType 7 and carries the task ID.
	saveStatement = " insert into tblContactHistory "
                + "	(ContactID, "
                + "	 ID, "
                + "	 ContactDateTime, "
                + "	 ContactType, "
                + "	 MadeOrReceived, "
                + "	 UserID, "
                + "  TaskID, "
                + "	 ContactNotes) "
                + "values ("
                + contactID + ","
                + contactHistoryID + ","
                + taskTime.getDBDateTime() + ","
                + 7 + ","
                + 1 + ","
                + "'" + StringManager.SQLStringFormat(Params.userID) + "',"
                + ID + ","
                + notes + ")";
	Params.db_statement.executeUpdate(saveStatement);	
	
	// Refresh the contact history panel 
		
	contactHistory.find(supplierID, 1);
	}
catch(SQLException ex)
	{
	throw new Exception(ex.getMessage() +
											" [" + ex.getSQLState() + "] " +
											"Database error code:" + ex.getErrorCode());
	}
catch(Exception ex)
	{
	throw ex;
	}			
}
// -----------------------------------------------------------------------------------------------
public void actionSave() throws Exception
// -----------------------------------------------------------------------------------------------
{
// Calls the parent's public no-argument actionSave() by reflection; getMethod treats the null type
// array as no parameters. Exceptions thrown inside the parent's method arrive wrapped in an
// InvocationTargetException.
try
	{
	Class[] parameterTypes = null;
	Object[] arguments = null;
	Method actionSaveMethod = parent.getClass().getMethod("actionSave", parameterTypes);
	actionSaveMethod.invoke(parent, arguments);
	}
catch(NoSuchMethodException e)
	{
	throw e;
	}
catch(IllegalAccessException e)
	{
	throw e;
	}
catch(InvocationTargetException e)
	{
	// The wrapper is removed so callers and their dialogs show the parent's own exception message,
	// not the reflection wrapper's.
	throw (Exception)e.getCause();
	}
}
// -----------------------------------------------------------------------------------------------
private void previousRecord() throws Exception
// -----------------------------------------------------------------------------------------------
{
// Asks the parent, by reflection, to show the previous record, unwrapping exceptions the same way
// as actionSave.
try
	{
	Class[] parameterTypes = null;
	Object[] arguments = null;
	Method previousRecordMethod = parent.getClass().getMethod("previousRecord", parameterTypes);
	previousRecordMethod.invoke(parent, arguments);
	}
catch(NoSuchMethodException e)
	{
	throw e;
	}
catch(IllegalAccessException e)
	{
	throw e;
	}
catch(InvocationTargetException e)
	{
	throw (Exception)e.getCause();
	}
}
// -----------------------------------------------------------------------------------------------
private void nextRecord() throws Exception
// -----------------------------------------------------------------------------------------------
{
// Asks the parent, by reflection, to show the next record, unwrapping exceptions the same way as
// actionSave.
try
	{
	Class[] parameterTypes = null;
	Object[] arguments = null;
	Method nextRecordMethod = parent.getClass().getMethod("nextRecord", parameterTypes);
	nextRecordMethod.invoke(parent, arguments);
	}
catch(NoSuchMethodException e)
	{
	throw e;
	}
catch(IllegalAccessException e)
	{
	throw e;
	}
catch(InvocationTargetException e)
	{
	throw (Exception)e.getCause();
	}
}
// -----------------------------------------------------------------------------------------------
public void checkMand() throws Exception
// -----------------------------------------------------------------------------------------------
{
// *** Check there is a supplier name

if(supplierName.getText().equals("") == true)
	{
	// Each failed check moves focus to the field concerned before throwing, so the user lands on
	// what must be fixed once the error dialog closes.
	supplierName.requestFocus();
	throw new Exception("Please enter a supplier name");
	}

// Index 0 is the blank placeholder in both the type and the currency lists, so it means nothing is
// selected.
if(supplierType.getSelectedIndex() == 0)
	{
	supplierType.requestFocus();
	throw new Exception("Please select a supplier type");
	}

if(currency.getSelectedIndex() == 0)
	{
	currency.requestFocus();
	throw new Exception("Please select a currency");
	}

// *** Must have an address

Address address = this.address.getAddress();
// The address counts as missing only when every part is null; a single non-null part satisfies the
// rule.
if((address.getLine1() == null)&&
	 (address.getLine2() == null)&&
	 (address.getLine3() == null)&&
	 (address.getTown() == null)&&
	 (address.getCounty() == null)&&
	 (address.getPostcode() == null)&&
	 (address.getCountry() == null))
	{
  this.address.requestFocus();
	throw new Exception("Please enter an address");
	}
}
// -----------------------------------------------------------------------------------------------
public void init()
// -----------------------------------------------------------------------------------------------
{
// Prepares the panel for use: initialises every sub-panel, loads the currency and address-type
// lookups, applies the delete permission and clears the form. Each failing step is reported in its
// own dialog, and the steps after it still run.
address.init();
otherAddresses.init();
contacts.init();
contactHistory.init();
brands.init();
shipping.init();
certification.init();

try
	{
	// The lookups are loaded before clear(), which selects index 0 in both combos and relies on
	// the placeholder being there.
	getCurrencies();
	getAddressTypes();
	}
catch(Exception ex)
	{
	JOptionPane.showMessageDialog(parentFrame,
																ex.getMessage(),
																"Error",
																JOptionPane.ERROR_MESSAGE);
  }

try
	{
	// The delete permission is applied to the two delete buttons only; the add buttons stay
	// enabled.
	boolean deleteEnabled = Params.deleteRecordsEnabled();
	deleteAddressButton.setEnabled(deleteEnabled);
	deleteContactButton.setEnabled(deleteEnabled);
	}
catch(Exception ex)
	{
	JOptionPane.showMessageDialog(parentFrame,
																ex.getMessage(),
																"Error",
																JOptionPane.ERROR_MESSAGE);
  }

clear();			

supplierName.requestFocus();
}
// -----------------------------------------------------------------------------------------------
public void clear()
// -----------------------------------------------------------------------------------------------
{
// Resets the panel to an empty new record: supplierID and addressID 0, navigation disabled, the
// blank entry selected in each combo, every sub-panel cleared, and foundSupplier false so that
// modified() compares against blanks.
supplierID = 0;
previous.setEnabled(false);
next.setEnabled(false);

supplierName.setText("");
supplierType.setSelectedIndex(0);
currency.setSelectedIndex(0);
AWRSNumber.setText("");
dutyPaid.setSelected(false);
inactive.setSelected(false);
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
brands.clear();
shipping.clear();
certification.clear();

foundSupplier = false;

supplierName.requestFocus();
}
// -----------------------------------------------------------------------------------------------
public void find(long supplierID, boolean enablePrevious, boolean enableNext) throws Exception
// -----------------------------------------------------------------------------------------------
{
// Clears first, so nothing from the previous record survives when the new ID has no row. It then
// sets the ID and the caller's navigation state before loading.
clear();

this.supplierID = supplierID;
previous.setEnabled(enablePrevious);
next.setEnabled(enableNext);
find();
}
// -----------------------------------------------------------------------------------------------
public void find() throws Exception
// -----------------------------------------------------------------------------------------------
{
// Loads the tblSupplier row for supplierID into the fields. Only when the row exists does it load
// the main address by addressID and each sub-panel by supplierID. Without a row, foundSupplier
// stays false and the fields keep their contents.
foundSupplier = false;

String query = " select Name, "
               + "	SupplierType, "
               + "	AddressTypeID, "
               + "	AddressID, "
               + "	Telephone, "
               + "	Fax, "
               + "	EmailAddress, "
               + "       CurrencyID, "
               + "       AWRSNumber, "
               + "       DutyPaid, "
               + "       Inactive, "
               + "       EmailPurchaseOrderTo, "
               + "       EmailPurchaseOrderCC, "
               + "       EmailedPurchaseOrderDirectory, "
               + "	Notes "
               + "from "
               + "	tblSupplier "
               + "where "
               + "	ID = " + supplierID;
ResultSet resultSet;
try
	{
	resultSet = Params.db_statement.executeQuery(query);
	if(resultSet.next())
		{
		// Columns are read by position, so the select list order must match these indices, from 1
		// Name to 15 Notes.
		supplierName.setText(resultSet.getString(1));					
		int supplierType = resultSet.getInt(2);		
		int addressTypeID = resultSet.getInt(3);		
		addressID = resultSet.getLong(4);
		phoneNumber.setText(resultSet.getString(5));
		faxNumber.setText(resultSet.getString(6));
		emailAddress.setText(resultSet.getString(7));
		int currencyID = resultSet.getInt(8);
		AWRSNumber.setText(resultSet.getString(9));
		String dutyPaid = resultSet.getString(10);
		String inactive = resultSet.getString(11);
		emailPurchaseOrderTo.setText(resultSet.getString(12));
		emailPurchaseOrderCC.setText(resultSet.getString(13));
		emailedPurchaseOrderDirectory.setText(resultSet.getString(14));
		notes.setText(resultSet.getString(15));

		// Non-empty values are trimmed so that the fields equal the trimmed values modified()
		// compares them with.
		if(supplierName.getText().equals("") == false) 
			{
			supplierName.setText(supplierName.getText().trim());
			}
		if(phoneNumber.getText().equals("") == false) 
			{
			phoneNumber.setText(phoneNumber.getText().trim());
			}
		if(faxNumber.getText().equals("") == false) 
			{
			faxNumber.setText(faxNumber.getText().trim());
			}
		if(emailAddress.getText().equals("") == false) 
			{
			emailAddress.setText(emailAddress.getText().trim());
			}
		if(AWRSNumber.getText().equals("") == false) 
			{
			AWRSNumber.setText(AWRSNumber.getText().trim());
			}
		if(emailPurchaseOrderTo.getText().equals("") == false) 
			{
			emailPurchaseOrderTo.setText(emailPurchaseOrderTo.getText().trim());
			}
		if(emailPurchaseOrderCC.getText().equals("") == false) 
			{
			emailPurchaseOrderCC.setText(emailPurchaseOrderCC.getText().trim());
			}
		if(emailedPurchaseOrderDirectory.getText().equals("") == false) 
			{
			emailedPurchaseOrderDirectory.setText(emailedPurchaseOrderDirectory.getText().trim());
			}
		if(notes.getText().equals("") == false) 
			{
			notes.setText(notes.getText().trim());
			}
		
		// Use the fixed array for supplier type
		
		this.supplierType.setSelectedIndex(supplierType);
		
		// The stored SupplierType was used above directly as an index into supplierTypes; a value
		// outside 0 to 4 makes JComboBox throw IllegalArgumentException. Currency and address type
		// are mapped from IDs back to display text, and an ID not in the loaded lookups yields
		// null.
		currency.setSelectedItem(getCurrencyCode(currencyID));
		addressType.setSelectedItem(getAddressTypeName(addressTypeID));
		// Only the exact value "T" ticks the boxes; any other value, including null, leaves them
		// unticked as clear() left them.
		if((dutyPaid != null)&&(dutyPaid.equals("T")))
			{
			this.dutyPaid.setSelected(true);
			}
		if((inactive != null)&&(inactive.equals("T")))
			{
			this.inactive.setSelected(true);
			}
		// The caret is moved to the start so that long addresses and paths show their beginning.
		emailPurchaseOrderTo.setCaretPosition(0);
		emailPurchaseOrderCC.setCaretPosition(0);
		emailedPurchaseOrderDirectory.setCaretPosition(0);
				
		// Found the supplier	

		foundSupplier = true;
		}
	resultSet.close();
	}
catch(SQLException ex)
	{
	throw new Exception(ex.getMessage() +
										  " [" + ex.getSQLState() + "] " +
										  "Database error code:" + ex.getErrorCode());
	}			

// Sub-panels load only for an existing row. Any failure is passed to the caller after the main
// fields are already shown.
if(foundSupplier == true)
	{
	try
		{
		address.find(addressID);
		otherAddresses.find(supplierID);
		contacts.find(supplierID);
		contactHistory.find(supplierID, 1);
		brands.find(supplierID);
		shipping.find(supplierID);
		certification.find(supplierID);
		}
	catch(Exception ex)
		{
		throw ex;
		}			
	}

supplierName.requestFocus();
}
// -----------------------------------------------------------------------------------------------
public void add()
// -----------------------------------------------------------------------------------------------
{
	
}
// -----------------------------------------------------------------------------------------------
public long save() throws Exception
// -----------------------------------------------------------------------------------------------
{
// Validates the input, saves the main address, inserts or updates the tblSupplier row, then saves
// every sub-panel under the supplier ID. It commits once at the end, rolls back on failure, and
// returns the supplier ID, whether new or existing.
boolean insert = true;

// *** Check mandatory information is present

try	
	{
	checkMand();
	}
catch(Exception me)
	{
	throw me;
	}

// *** Check insert or update mode

String select = "select 0 from tblSupplier where ID = " + supplierID;
ResultSet resultSet;
try
	{
	// Insert or update is decided by whether a row with the current supplierID exists. After
	// clear() the ID is 0, so a new record is inserted unless a row with ID 0 exists.
	resultSet = Params.db_statement.executeQuery(select);
	if(resultSet.next())
		{
		insert = false;
		}
	resultSet.close();
	}
catch(SQLException ex)
	{
	throw new Exception(ex.getMessage() +
						" [" + ex.getSQLState() + "] " +
						"Database error code:" + ex.getErrorCode());
	}

// These local copies shadow the fields and hold SQL fragments: a quoted literal for non-empty
// text, or null, which concatenates as the word null and stores SQL NULL. An empty fax gives "Fax
// = null", and a ticked duty-paid box gives 'T' instead of 'F'.
String supplierName = null;
String AWRSNumber = null;
String dutyPaid = "'F'";
String inactive = "'F'";
long addressID = 0;
String phoneNumber = null;
String faxNumber = null;
String emailAddress = null;
String emailPurchaseOrderTo = null;
String emailPurchaseOrderCC = null;
String emailedPurchaseOrderDirectory = null;
String notes = null;

if(this.supplierName.getText().equals("") == false) 
	{
	supplierName = "'" + StringManager.SQLStringFormat(this.supplierName.getText()) + "'";
	}
if(this.AWRSNumber.getText().equals("") == false) 
	{
	AWRSNumber = "'" + StringManager.SQLStringFormat(this.AWRSNumber.getText()) + "'";
	}
if(this.dutyPaid.isSelected() == true)
	{
	dutyPaid = "'T'";
	}
if(this.inactive.isSelected() == true)
	{
	inactive = "'T'";
	}
if(this.phoneNumber.getText().equals("") == false) 
	{
	phoneNumber = "'" + StringManager.SQLStringFormat(this.phoneNumber.getText()) + "'";
	}
if(this.faxNumber.getText().equals("") == false) 
	{
	faxNumber = "'" + StringManager.SQLStringFormat(this.faxNumber.getText()) + "'";
	}
if(this.emailAddress.getText().equals("") == false) 
	{
	emailAddress = "'" + StringManager.SQLStringFormat(this.emailAddress.getText()) + "'";
	}
if(this.emailPurchaseOrderTo.getText().equals("") == false) 
	{
	emailPurchaseOrderTo = "'" + StringManager.SQLStringFormat(this.emailPurchaseOrderTo.getText()) + "'";
	}
if(this.emailPurchaseOrderCC.getText().equals("") == false) 
	{
	emailPurchaseOrderCC = "'" + StringManager.SQLStringFormat(this.emailPurchaseOrderCC.getText()) + "'";
	}
if(this.emailedPurchaseOrderDirectory.getText().equals("") == false) 
	{
	emailedPurchaseOrderDirectory = "'" + StringManager.SQLStringFormat(this.emailedPurchaseOrderDirectory.getText()) + "'";
	}
if(this.notes.getText().equals("") == false) 
	{
	notes = "'" + StringManager.SQLStringFormat(this.notes.getText()) + "'";
	}

String saveStatement = "";

// *** Update Address table

try
	{
	// The address is saved before the supplier row so that its ID can be written into AddressID.
	addressID = address.save();
	this.addressID = addressID;
	}
catch(Exception ex)
	{
	throw ex;
	}		

// *** Update Supplier table
	
if(insert == true)
	{
	try
		{
		// The new ID is stored in the field before the insert, so the sub-panels below save under
		// the same ID.
		supplierID = IDGenerator.getID("tblSupplier", "ID");
		}
	catch(Exception ex)
		{
		throw ex;
		}		

	// SupplierType stores the combo index. The two lookup columns store IDs resolved from the
	// selected text, which are 0 when nothing valid is chosen.
	saveStatement = " insert into tblSupplier "
                  + "	(ID, "
                  + "	 Name, "
                  + "	 SupplierType, "
                  + "	 AddressTypeID, "
                  + "	 AddressID, "
                  + "	 Telephone, "
                  + "	 Fax, "
                  + "	 EmailAddress, "
                  + "	 CurrencyID, "
                  + "	 AWRSNumber, "
                  + "	 DutyPaid, "
                  + "	 Inactive, "
                  + "    EmailPurchaseOrderTo, "
                  + "    EmailPurchaseOrderCC, "
                  + "    EmailedPurchaseOrderDirectory, "
                  + "	 Notes) "
                  + "values ("
                  + supplierID + ","
                  + supplierName + ","
                  + supplierType.getSelectedIndex() + ","
                  + getAddressTypeID((String)addressType.getSelectedItem()) + ","
                  + this.addressID + ","
                  + phoneNumber + ","
                  + faxNumber + ","
                  + emailAddress + ","
                  + getCurrencyID((String)currency.getSelectedItem()) + ","
                  + AWRSNumber + ","
                  + dutyPaid + ","
                  + inactive + ","
                  + emailPurchaseOrderTo + ","
                  + emailPurchaseOrderCC + ","
                  + emailedPurchaseOrderDirectory + ","
                  + notes + ")";
	}
else
	{
	saveStatement = " update tblSupplier set "
	              + "    Name = " + supplierName + ", "
	              + "    SupplierType = " + supplierType.getSelectedIndex() + ", "
	              + "    AddressTypeID = " + getAddressTypeID((String)addressType.getSelectedItem()) + ", "
	              + "    AddressID = " + this.addressID + ", "
	              + "    Telephone = " + phoneNumber + ", "
	              + "    Fax = " + faxNumber + ", "
	              + "    EmailAddress = " + emailAddress + ", "
	              + "    CurrencyID = " + getCurrencyID((String)currency.getSelectedItem()) + ", "
	              + "    AWRSNumber = " + AWRSNumber + ", "
	              + "    DutyPaid = " + dutyPaid + ", "
	              + "    Inactive = " + inactive + ", "
	              + "    EmailPurchaseOrderTo = " + emailPurchaseOrderTo + ", "
	              + "    EmailPurchaseOrderCC = " + emailPurchaseOrderCC + ", "
	              + "    EmailedPurchaseOrderDirectory = " + emailedPurchaseOrderDirectory + ", "
	              + "    Notes = " + notes
	              + " where "
	              + "  ID = " + supplierID;
	}

try	
	{
	// The supplier row and all sub-panel saves run before the single commit, and an exception from
	// any of them leads to the rollback below instead.
	Params.db_statement.executeUpdate(saveStatement);

	// Update other addresses table

	otherAddresses.save(supplierID);

	// Update contact details table

	contacts.save(supplierID);

	// Update contact history table

	contactHistory.save(supplierID, 1);

	// Update brands
	
	brands.save(supplierID);
	
	// Update shipping schedule details
	
	shipping.save(supplierID);
	
	// Update certification
	
	certification.save(supplierID);	
	
	Params.db.commit();
	}
catch(SQLException ex)
	{
	try{Params.db.rollback();}catch(SQLException e){}

	throw new Exception(ex.getMessage() +
											" [" + ex.getSQLState() + "] " +
											"Database error code:" + ex.getErrorCode());
	}
catch(Exception ex)
	{
	try{Params.db.rollback();}catch(SQLException e){}

	throw ex;
	}			
		
// Marks the record as stored, so later modified() calls compare against the saved row.
foundSupplier = true;
	
return supplierID;
}
// -----------------------------------------------------------------------------------------------
public boolean modified()
// -----------------------------------------------------------------------------------------------
{
// Reports whether the screen differs from the stored record. It re-reads the tblSupplier row,
// turns nulls into "", trims, compares each field, then asks every sub-panel. With no stored
// record the baseline is blanks, 0 and false, so any typed name counts as a change. A failed read
// returns false, so the navigation buttons then move on without a save prompt.
boolean modifiedFlag = false;

// Supplier table variables

String supplierName = "";
int supplierType = 0;
int addressTypeID = 0;
String phoneNumber = "";
String faxNumber = "";
String emailAddress = "";
int currencyID = 0;
String AWRSNumber = "";
boolean dutyPaid = false;
boolean inactive = false;
String emailPurchaseOrderTo = "";
String emailPurchaseOrderCC = "";
String emailedPurchaseOrderDirectory = "";
String notes = "";

// The row is re-read on every call, so the comparison is against the database and not against the
// values find() loaded.
if(foundSupplier == true)
	{
	String query = " select Name, "
	               + "       SupplierType, "
	               + "	     AddressTypeID, "
	               + "	     Telephone, "
	               + "	     Fax, "
	               + "	     EmailAddress, "
	               + "       CurrencyID, "
	               + "       AWRSNumber, "
	               + "       DutyPaid, "
	               + "       Inactive, "
	               + "       EmailPurchaseOrderTo, "
	               + "       EmailPurchaseOrderCC, "
	               + "       EmailedPurchaseOrderDirectory, "
	               + "	     Notes "
	               + "from   tblSupplier "
	               + "where  ID = " + supplierID;
	ResultSet resultSet;
	String dutyPaidStr;
	String inactiveStr;
	try
		{
		resultSet = Params.db_statement.executeQuery(query);
		if(resultSet.next())
			{
			supplierName = resultSet.getString(1);
			supplierType = resultSet.getInt(2);
			addressTypeID = resultSet.getInt(3);
			phoneNumber = resultSet.getString(4);
			faxNumber = resultSet.getString(5);
			emailAddress = resultSet.getString(6);
			currencyID = resultSet.getInt(7);
			AWRSNumber = resultSet.getString(8);
			dutyPaidStr = resultSet.getString(9);
			inactiveStr = resultSet.getString(10);
			emailPurchaseOrderTo = resultSet.getString(11);
			emailPurchaseOrderCC = resultSet.getString(12);
			emailedPurchaseOrderDirectory = resultSet.getString(13);
			notes = resultSet.getString(14);

			if(supplierName != null)
				{ 
				supplierName = supplierName.trim();
				}
			else
				{
				supplierName = "";
				}
			if(phoneNumber != null)
				{ 
				phoneNumber = phoneNumber.trim();
				}
			else
				{
				phoneNumber = "";
				}
			if(faxNumber != null)
				{ 
				faxNumber = faxNumber.trim();
				}
			else
				{
				faxNumber = "";
				}			
			if(emailAddress != null)
				{ 
				emailAddress = emailAddress.trim();
				}
			else
				{
				emailAddress = "";
				}
			if(AWRSNumber != null)
				{ 
				AWRSNumber = AWRSNumber.trim();
				}
			else
				{
				AWRSNumber = "";
				}
			if(emailPurchaseOrderTo != null)
				{ 
				emailPurchaseOrderTo = emailPurchaseOrderTo.trim();
				}
			else
				{
				emailPurchaseOrderTo = "";
				}
			if(emailPurchaseOrderCC != null)
				{ 
				emailPurchaseOrderCC = emailPurchaseOrderCC.trim();
				}
			else
				{
				emailPurchaseOrderCC = "";
				}
			if(emailedPurchaseOrderDirectory != null)
				{ 
				emailedPurchaseOrderDirectory = emailedPurchaseOrderDirectory.trim();
				}
			else
				{
				emailedPurchaseOrderDirectory = "";
				}
			if(notes != null)
				{ 
				notes = notes.trim();
				}
			else
				{
				notes = "";
				}
			if((dutyPaidStr != null)&&(dutyPaidStr.equals("T")))
				{
				dutyPaid = true;
				}
			if((inactiveStr != null)&&(inactiveStr.equals("T")))
				{
				inactive = true;
				}
			}
		resultSet.close();
		}
	catch(Exception ex)
		{
		return false;
		}			
	}

// Screen text is trimmed before comparing, so leading or trailing spaces alone do not count as a
// change.
if(supplierName.equals(this.supplierName.getText().trim()) == false)
	{
	modifiedFlag = true;
	}

if(supplierType != this.supplierType.getSelectedIndex())
	{
	modifiedFlag = true;
	}

// Lookups compare IDs resolved from the combo text, so an unknown typed value compares as 0.
if(addressTypeID != getAddressTypeID((String)addressType.getSelectedItem()))
	{
	modifiedFlag = true;
	}

if(phoneNumber.equals(this.phoneNumber.getText().trim()) == false)
	{
	modifiedFlag = true;
	}

if(faxNumber.equals(this.faxNumber.getText().trim()) == false)
	{
	modifiedFlag = true;
	}

if(emailAddress.equals(this.emailAddress.getText().trim()) == false)
	{
	modifiedFlag = true;
	}

if(currencyID != getCurrencyID((String)currency.getSelectedItem()))
	{
	modifiedFlag = true;
	}

if(AWRSNumber.equals(this.AWRSNumber.getText().trim()) == false)
	{
	modifiedFlag = true;
	}

if(dutyPaid != this.dutyPaid.isSelected())
	{
	modifiedFlag = true;
	}

if(inactive != this.inactive.isSelected())
	{
	modifiedFlag = true;
	}

if(emailPurchaseOrderTo.equals(this.emailPurchaseOrderTo.getText().trim()) == false)
	{
	modifiedFlag = true;
	}

if(emailPurchaseOrderCC.equals(this.emailPurchaseOrderCC.getText().trim()) == false)
	{
	modifiedFlag = true;
	}

if(emailedPurchaseOrderDirectory.equals(this.emailedPurchaseOrderDirectory.getText().trim()) == false)
	{
	modifiedFlag = true;
	}

if(notes.equals(this.notes.getText().trim()) == false)
	{
	modifiedFlag = true;
	}

// Each sub-panel's own modified() is also called, even when an earlier check has already found a
// change.
if(address.modified() == true)
	{
	modifiedFlag = true;
	}

if(otherAddresses.modified() == true)
	{
	modifiedFlag = true;
	}

if(contacts.modified() == true)
	{
	modifiedFlag = true;
	}

if(contactHistory.modified() == true)
	{
	modifiedFlag = true;
	}

if(brands.modified() == true)
	{
	modifiedFlag = true;
	}

if(shipping.modified() == true)
	{
	modifiedFlag = true;
	}

if(certification.modified() == true)
	{
	modifiedFlag = true;
	}

return modifiedFlag;
}
// -----------------------------------------------------------------------------------------------
public void addKeyListener(KeyListener l)
// -----------------------------------------------------------------------------------------------
{
// Overrides JPanel.addKeyListener to attach the listener to every field and sub-panel instead of
// this container, because key events go to the focused component.
supplierName.addKeyListener(l);
supplierType.addKeyListener(l);
addressType.addKeyListener(l);
phoneNumber.addKeyListener(l);
faxNumber.addKeyListener(l);
emailAddress.addKeyListener(l);
currency.addKeyListener(l);
AWRSNumber.addKeyListener(l);
dutyPaid.addKeyListener(l);
inactive.addKeyListener(l);
emailPurchaseOrderTo.addKeyListener(l);
emailPurchaseOrderCC.addKeyListener(l);
emailedPurchaseOrderDirectory.addKeyListener(l);
notes.addKeyListener(l);
address.addKeyListener(l);
otherAddresses.addKeyListener(l);
contacts.addKeyListener(l);
contactHistory.addKeyListener(l);
brands.addKeyListener(l);
shipping.addKeyListener(l);
certification.addKeyListener(l);
}
// -----------------------------------------------------------------------------------------------
public static void deleteSupplier(long supplierID) throws Exception
// -----------------------------------------------------------------------------------------------
{
// Deletes a supplier and its dependent rows in one transaction, but refuses while the supplier is
// still referenced. The type read from the row chooses which product and purchase-order tables are
// checked, while the shipping cost, RH&D and weekly storage tables are checked for every type. A
// refusal throws an Exception naming the supplier before anything is deleted.
Vector<Long> addressIDs = new Vector<Long>();
Vector<Long> contactIDs = new Vector<Long>();

String query ="";
ResultSet resultSet;
String delete ="";

String supplierName = "";
int supplierType = 0;

try
	{
  query = " select Name, "
          + "       AddressID, "
          + "       SupplierType "
          + "from   tblSupplier "
          + "where  ID = " + supplierID;
   		
	resultSet = Params.db_statement.executeQuery(query);
	if(resultSet.next())
		{
		supplierName = resultSet.getString(1);
		long addressID = resultSet.getLong(2);
		supplierType = resultSet.getInt(3);
		if(supplierName != null) 
			{
			supplierName = supplierName.trim();
			}
		
		// The main address ID is the first entry in the list of addresses to delete, ahead of the
		// other addresses read later.
		addressIDs.addElement(new Long(addressID));
		}
	resultSet.close();
	
	// Types 1 and 2 are checked against tblProduct, and type 4 against
	// tblRawMaterialProductSupplier. Type 3 has no product check.
	if((supplierType == 1)||(supplierType == 2))
		{
		// Check supplier is not used in products 
		
		boolean assigned = false;
		query = " select 0 from   tblProduct where  SupplierID = " + supplierID;
		try
			{
			resultSet = Params.db_statement.executeQuery(query);
			if(resultSet.next())
				{
				assigned = true;
				}
			resultSet.close();
			}
		catch(SQLException ex)
			{
			throw new Exception(ex.getMessage() +
	                				" [" + ex.getSQLState() + "] " +
	                				"Database error code:" + ex.getErrorCode());
			}
		if(assigned == true) 
			{
	  	throw new Exception("Supplier '" + supplierName + "' has been assigned to one or more product(s)");		
			}
		}
	else if(supplierType == 4)
		{
   	if(supplierType == 4)
   		{
   		// Check supplier is not used in raw material product suppliers 
   		
   		boolean assigned = false;
   		query = " select 0 from   tblRawMaterialProductSupplier where  SupplierID = " + supplierID;
   		try
   			{
   			resultSet = Params.db_statement.executeQuery(query);
   			if(resultSet.next())
   				{
   				assigned = true;
   				}
   			resultSet.close();
   			}
   		catch(SQLException ex)
   			{
   			throw new Exception(ex.getMessage() +
   	                				" [" + ex.getSQLState() + "] " +
   	                				"Database error code:" + ex.getErrorCode());
   			}
   		if(assigned == true) 
   			{
      	throw new Exception("Supplier '" + supplierName + "' has been assigned to one or more product(s)");		
   			}
   		}
		}
	
	// Check supplier is not used in purchase orders 
	
	if(supplierType == 1)
		{
		// Each type has its own purchase-order table: 1 tblPurchaseOrder, 2 tblPOSPurchaseOrder, 4
		// tblRawMaterialPurchaseOrder, 3 tblOfficePurchaseOrder. Any other type, including 0 when
		// no row was found, skips these checks.
		boolean assigned = false;
		query = " select 0 from   tblPurchaseOrder where  SupplierID = " + supplierID;
		try
			{
			resultSet = Params.db_statement.executeQuery(query);
			if(resultSet.next())
				{
				assigned = true;
				}
			resultSet.close();
			}
		catch(SQLException ex)
			{
			throw new Exception(ex.getMessage() +
	                				" [" + ex.getSQLState() + "] " +
	                				"Database error code:" + ex.getErrorCode());
			}
		if(assigned == true) 
			{
	  	throw new Exception("Supplier '" + supplierName + "' has been assigned to one or more purchase order(s)");		
			}
		}
	else if(supplierType == 2)
		{
		boolean assigned = false;
		query = " select 0 from   tblPOSPurchaseOrder where  SupplierID = " + supplierID;
		try
			{
			resultSet = Params.db_statement.executeQuery(query);
			if(resultSet.next())
				{
				assigned = true;
				}
			resultSet.close();
			}
		catch(SQLException ex)
			{
			throw new Exception(ex.getMessage() +
	                				" [" + ex.getSQLState() + "] " +
	                				"Database error code:" + ex.getErrorCode());
			}
		if(assigned == true) 
			{
	  	throw new Exception("Supplier '" + supplierName + "' has been assigned to one or more purchase order(s)");		
			}
		}
	else if(supplierType == 4)
		{
		boolean assigned = false;
		query = " select 0 from   tblRawMaterialPurchaseOrder where  SupplierID = " + supplierID;
		try
			{
			resultSet = Params.db_statement.executeQuery(query);
			if(resultSet.next())
				{
				assigned = true;
				}
			resultSet.close();
			}
		catch(SQLException ex)
			{
			throw new Exception(ex.getMessage() +
	                				" [" + ex.getSQLState() + "] " +
	                				"Database error code:" + ex.getErrorCode());
			}
		if(assigned == true) 
			{
	  	throw new Exception("Supplier '" + supplierName + "' has been assigned to one or more purchase order(s)");		
			}
		}
	else if(supplierType == 3)
		{
		boolean assigned = false;
		query = " select 0 from   tblOfficePurchaseOrder where  SupplierID = " + supplierID;
		try
			{
			resultSet = Params.db_statement.executeQuery(query);
			if(resultSet.next())
				{
				assigned = true;
				}
			resultSet.close();
			}
		catch(SQLException ex)
			{
			throw new Exception(ex.getMessage() +
	                				" [" + ex.getSQLState() + "] " +
	                				"Database error code:" + ex.getErrorCode());
			}
		if(assigned == true) 
			{
	  	throw new Exception("Supplier '" + supplierName + "' has been assigned to one or more purchase order(s)");		
			}
		}

	// Check supplier is not used in shipping company cost 
	
	boolean assigned = false;
	// The remaining reference checks apply to every type, and the first match aborts with a
	// message naming what still refers to the supplier.
	query = " select 0 from   tblShippingCompanyCost where  SupplierID = " + supplierID;
	try
		{
		resultSet = Params.db_statement.executeQuery(query);
		if(resultSet.next())
			{
			assigned = true;
			}
		resultSet.close();
		}
	catch(SQLException ex)
		{
		throw new Exception(ex.getMessage() +
	  	                		" [" + ex.getSQLState() + "] " +
	  	                		"Database error code:" + ex.getErrorCode());
		}
	if(assigned == true) 
		{
		throw new Exception("Supplier '" + supplierName + "' has been assigned to one or more shipping company cost");		
		}
	
	// Check supplier is not used in warehouse RH&D charge 
	
	assigned = false;
	query = " select 0 from   tblWarehouseRHD where  SupplierID = " + supplierID;
	try
		{
		resultSet = Params.db_statement.executeQuery(query);
		if(resultSet.next())
			{
			assigned = true;
			}
		resultSet.close();
		}
	catch(SQLException ex)
		{
		throw new Exception(ex.getMessage() +
	  	                		" [" + ex.getSQLState() + "] " +
	  	                		"Database error code:" + ex.getErrorCode());
		}
	if(assigned == true) 
		{
		throw new Exception("Supplier '" + supplierName + "' has been assigned to one or more warehouse RH&D charge");		
		}
	
	// Check supplier is not used in warehouse storage charge 
	
	assigned = false;
	query = " select 0 from   tblWarehouseWeeklyStorage where  SupplierID = " + supplierID;
	try
		{
		resultSet = Params.db_statement.executeQuery(query);
		if(resultSet.next())
			{
			assigned = true;
			}
		resultSet.close();
		}
	catch(SQLException ex)
		{
		throw new Exception(ex.getMessage() +
	  	                		" [" + ex.getSQLState() + "] " +
	  	                		"Database error code:" + ex.getErrorCode());
		}
	if(assigned == true) 
		{
		throw new Exception("Supplier '" + supplierName + "' has been assigned to one or more warehouse storage charge");		
		}
	
	// Get supplier address details
	
  query = " select AddressID "
          + "from   tblSupplierAddress "
          + "where  SupplierID = " + supplierID;
   		
	// The IDs are gathered into lists first, so each result set is closed before the same shared
	// statement runs the deletes.
	resultSet = Params.db_statement.executeQuery(query);
	while(resultSet.next())
		{
		long addressID = resultSet.getLong(1);
		addressIDs.addElement(new Long(addressID));
		}
	resultSet.close();

	// Get supplier contact details
	
  query = " select ContactID "
          + "from   tblSupplierContact "
          + "where  SupplierID = " + supplierID;
   		
	resultSet = Params.db_statement.executeQuery(query);
	while(resultSet.next())
		{
		long contactID = resultSet.getLong(1);
		contactIDs.addElement(new Long(contactID));
		}
	resultSet.close();

	// Delete other addresses
	
	for(int i = 0; i < addressIDs.size(); i++)
		{
		// Each address loses both its tblAddress row and its tblSupplierAddress link; the main
		// address collected first goes through the same two deletes.
		long addressID = addressIDs.elementAt(i).longValue();
		
		// Delete address
		
    delete = " delete from tblAddress where  ID = " + addressID;
   	Params.db_statement.executeUpdate(delete); 	

    delete = " delete from tblSupplierAddress where  SupplierID = " + supplierID + 
    		                                    " and    AddressID = " + addressID;
   	Params.db_statement.executeUpdate(delete); 	
		}

	// Delete supplier contacts
	
	for(int i = 0; i < contactIDs.size(); i++)
		{
		long contactID = contactIDs.elementAt(i).longValue();
		// Each contact is removed through SupplierContacts.deleteContact before its link row is
		// deleted.
		SupplierContacts.deleteContact(contactID);
    delete = " delete from tblSupplierContact where  SupplierID = " + supplierID + 
    		 		                                " and    ContactID = " + contactID;
   	Params.db_statement.executeUpdate(delete); 	
		}

	// Delete supplier brands
	
  delete = " delete from tblSupplierBrand where  SupplierID = " + supplierID;
 	Params.db_statement.executeUpdate(delete); 	

 	// Delete shipping
 	
  delete = " delete from tblSupplierShipping where  SupplierID = " + supplierID;
 	Params.db_statement.executeUpdate(delete); 	

 	// Delete certification

  delete = " delete from tblSupplierCertification where  SupplierID = " + supplierID;
 	Params.db_statement.executeUpdate(delete); 	

	// Delete supplier

  delete = " delete from tblSupplier where  ID = " + supplierID;
 	// The supplier row is deleted last, after every child table, and one commit then makes the
 	// whole deletion visible.
 	Params.db_statement.executeUpdate(delete); 	

	Params.db.commit();
	}
catch(SQLException ex)
	{
	try{Params.db.rollback();}catch(SQLException e){}

	throw new Exception(ex.getMessage() +
											" [" + ex.getSQLState() + "] " +
											"Database error code:" + ex.getErrorCode());
	}
catch(Exception ex)
	{
	try{Params.db.rollback();}catch(SQLException e){}

	throw ex;
	}			
}
// -----------------------------------------------------------------------------------------------
public void dialogClosed()
// -----------------------------------------------------------------------------------------------
{
// Gives focus back to this panel when it is told a dialog has closed.
requestFocus();
}
// ----------------------------------------------------------------------
public String getSupplierName()
// ----------------------------------------------------------------------
{
// Returns the raw field text, untrimmed.
return supplierName.getText();	
}
// ----------------------------------------------------------------------
public Address getAddress()
// ----------------------------------------------------------------------
{
// Returns the current address as built by the address panel from its fields.
return address.getAddress();	
}
// ----------------------------------------------------------------------
public String getPhoneNumber()
// ----------------------------------------------------------------------
{
return phoneNumber.getText();
}
// ----------------------------------------------------------------------
public String getFaxNumber()
// ----------------------------------------------------------------------
{
return faxNumber.getText();
}
// ----------------------------------------------------------------------
public String getEmailAddress()
// ----------------------------------------------------------------------
{
return emailAddress.getText();
}
// ----------------------------------------------------------------------
public String getSupplierType()
// ----------------------------------------------------------------------
{
// Returns the display name of the selected type, "" for the placeholder, not its numeric code.
return (String)supplierType.getSelectedItem();
}
}
