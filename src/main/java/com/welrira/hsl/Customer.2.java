package com.welrira.hsl;
import com.welrira.textfields.AutoCompleteComboBox;
import com.welrira.textfields.NumberField;
import com.welrira.textfields.TextField;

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
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

/**
 * Panel holding a customer's details, split across builders for the customer, address/contact and
 * account admin sections. The builders use address, dutyStatus, customerGroups, brandsStocked and
 * soAuthority without creating them, so those fields must be assigned before the matching setup
 * method runs, or it throws a NullPointerException.
 */
class Customer extends JPanel {

  // Store the parent frame
  private JFrame parentFrame;

  // Define components for customer details
  private AutoCompleteComboBox salesRep = new AutoCompleteComboBox(new Vector());
  private TextField salesRepManager = new TextField(15);
  private TextField nationalAccountManager = new TextField(15);
  private AutoCompleteComboBox headOfficeCustomer = new AutoCompleteComboBox(new Vector());
  private AutoCompleteComboBox primaryRTMCustomer = new AutoCompleteComboBox(new Vector());
  private AutoCompleteComboBox secondaryRTMCustomer = new AutoCompleteComboBox(new Vector());
  private AutoCompleteComboBox addressType = new AutoCompleteComboBox(new Vector());
  private AddressDetails address;
  private TextField phoneNumber = new TextField(15);
  private TextField faxNumber = new TextField(15);
  private TextField emailAddress = new TextField(25);
  private JButton sendEmail = new JButton(Images.emailIcon);
  private JCheckBox accountOnHold = new JCheckBox("", false);
  private JCheckBox proForma = new JCheckBox("", false);
  private JCheckBox collectOrders = new JCheckBox("", false);
  private JCheckBox includeInReports = new JCheckBox("", false);
  private AutoCompleteComboBox dutyStatus;
  private TextField LCBExciseDutyAccount = new TextField(6);
  private TextField LCBCustomsDutyAccount = new TextField(6);
  private AutoCompleteComboBox palletServiceZone = new AutoCompleteComboBox(new Vector());
  private TextField sageAccountNumber = new TextField(10);
  private TextField sageDeliveryAddressCode = new TextField(10);
  private AutoCompleteComboBox priceList = new AutoCompleteComboBox(new Vector());
  private AutoCompleteComboBox parentCustomer = new AutoCompleteComboBox(new Vector());
  private NumberField minSalesOrderCases = new NumberField(4);
  private TextField warehouseNumber = new TextField(15);
  private TextField exciseNumber = new TextField(15);
  private TextField WOWGRNumber = new TextField(15);
  private JCheckBox HMRCWOWGRApproved = new JCheckBox("HMRC WOWGR approved", false);
  private JCheckBox HMRCSEEDApproved = new JCheckBox("HMRC SEED approved", false);
  private TextField AWRSNumber = new TextField(15);
  private AutoCompleteComboBox salesOrderCurrency = new AutoCompleteComboBox(new Vector());
  private TextField salesOrderCurrencyName = new TextField(20);
  private CustomerGroups customerGroups;
  private CustomerBrandStocked brandsStocked;
  private CustomerSOAuthority soAuthority;
  /**
   * While true, a currency selection still updates the currency name but does not reload the price
   * lists. This keeps an already-chosen price list from being rebuilt while this flag is set.
   */
  private boolean finding = false;

  /**
   * Create and initialise the customer details panel
   */
  private JPanel setupCustomerDetailsPanel() {

    salesRep.setEditable(true);
    salesRep.setBackground(Color.white);
    salesRep.setFont(salesRep.getFont().deriveFont(Font.PLAIN));
    salesRep.setStrict(true);
    // Choosing a sales rep fills in the read-only sales rep manager field.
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
    headOfficeCustomer.addActionListener(new ActionListener() {

      public void actionPerformed(ActionEvent ae) {
        try {
          setNationalAccountManager();
        } catch (Exception ex) {
          JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }
      }
    });
    // Both this item listener and the action listener above call setNationalAccountManager(). One
    // selection can therefore trigger it more than once, so that call must be safe to repeat.
    headOfficeCustomer.addItemListener(new ItemListener() {

      public void itemStateChanged(ItemEvent ie) {
        // Ignore the DESELECTED event for the previous item, so the manager is only looked up for
        // the newly selected head office.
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
    // Both manager fields are filled from the sales rep and head office selections, so the user
    // cannot type into them.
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
    // The row count must equal the number of labels and of field rows in fieldsPanel, in the same
    // order, so each label lines up with its field. The larger vertical gap here (7 against 3)
    // makes up for the field rows being taller than the plain labels.
    labelsPanel.setLayout(new GridLayout(6, 0, 0, 7));
    labelsPanel.add(new JLabel("Sales rep: "));
    labelsPanel.add(new JLabel("Sales rep manager: "));
    labelsPanel.add(new JLabel("National account manager: "));
    labelsPanel.add(new JLabel("Head office: "));
    labelsPanel.add(new JLabel("Primary RTM: "));
    labelsPanel.add(new JLabel("Secondary RTM: "));
    JPanel fieldsPanel = new JPanel();
    // Six rows, one per label above. Adding a field means adding a label in the same position.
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
    customerGroupsBorder = new TitledBorder(" Group(s) ");
    customerGroupsBorder.setTitleColor(Params.titleColour);
    customerGroupsBorder.setTitleFont(Params.titleFont);
    // The compound border puts a 5-pixel inner margin between the titled frame and the groups
    // content.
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
    detailsPanel.add(leftPanel, BorderLayout.WEST);
    // CENTER gives the brands panel all leftover width, while the WEST side keeps its preferred
    // width.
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
    // The 22x22 size keeps the icon button about the height of the email text field beside it.
    sendEmail.setPreferredSize(new Dimension(22, 22));
    sendEmail.setToolTipText("Send an email to the customer");
    sendEmail.addActionListener(new ActionListener() {

      public void actionPerformed(ActionEvent ae) {
        try {
          // Show a wait cursor while the email is prepared. The finally block restores the default
          // cursor even when emailCustomer throws.
          sendEmail.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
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
    // Spacer label leaving a small gap between the address field and the send button.
    emailAddressPanel.add(new JLabel("  "));
    emailAddressPanel.add(sendEmail);
    JPanel customerLabelsPanel = new JPanel();
    // Three rows matching the Telephone, Fax and Email labels. The 7 against 3 gap difference
    // again keeps the labels aligned with the taller field rows.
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
    Box addressBox = Box.createVerticalBox();
    addressBox.add(addressTypePanel);
    addressBox.add(Box.createVerticalStrut(5));
    // Vertical struts of 5 pixels separate the address type, address block and contact fields.
    addressBox.add(address);
    addressBox.add(Box.createVerticalStrut(5));
    addressBox.add(customerPanel);
    addressBox.add(Box.createVerticalStrut(5));
    JPanel leftPanel = new JPanel();
    leftPanel.setLayout(new BorderLayout(0, 0));
    // Anchoring the box NORTH keeps it at its preferred height instead of stretching it down the
    // panel.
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
    // Keep the computed preferred width but force the height to 20 pixels, so this combo matches
    // the height of the other rows in the grid.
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
    // Changing the currency refreshes the currency name and reloads the price lists, which depend
    // on the currency. The user's price list choice is kept where possible.
    salesOrderCurrency.addActionListener(new ActionListener() {

      public void actionPerformed(ActionEvent ae) {
        int currencyID = getCurrencyID((String)salesOrderCurrency.getSelectedItem());
        salesOrderCurrencyName.setText(getCurrencyName(currencyID));
        // Capture the current price list before the reload, because getPriceLists() may repopulate
        // the combo and lose the selection. It is restored afterwards if it still makes sense.
        String currPriceList = (String)priceList.getSelectedItem();
        // Update the price list to reflect a change in currency
        try {
          getPriceLists();
        } catch (Exception ex) {
          JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }
        // Restore only a real previous choice. A null or empty selection is not re-applied, so the
        // reloaded list keeps whatever selection it ends with.
        if (currPriceList != null && !currPriceList.equals("")) priceList.setSelectedItem(currPriceList);
      }
    });
    // The item listener fires for both the old item (DESELECTED) and the new one (SELECTED).
    // Acting only on SELECTED does the work once per change.
    salesOrderCurrency.addItemListener(new ItemListener() {

      public void itemStateChanged(ItemEvent ie) {
        if (ie.getStateChange() == ItemEvent.SELECTED) {
          int currencyID = getCurrencyID((String)salesOrderCurrency.getSelectedItem());
          salesOrderCurrencyName.setText(getCurrencyName(currencyID));
          // Unlike the action listener above, this path honours the finding flag. The name field
          // is refreshed either way, but the price list reload is skipped while finding.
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
    // The currency name is derived from the selected currency code, so it is read-only and drawn
    // in the no-edit colour.
    salesOrderCurrencyName.setEditable(false);
    salesOrderCurrencyName.setBackground(Params.noEditColour);
    JPanel accountOnHoldPanel = new JPanel();
    accountOnHoldPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    // The first grid row holds four checkboxes, with their labels inline after the first one. The
    // "Account on hold" label in the labels column only names the first box.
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
    // Thirteen rows, in the same order as the thirteen field panels added to fieldsPanel. Both
    // must change together.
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
    // No vertical gap here, unlike the 7-pixel label gap, because each field panel already sits at
    // its full row height.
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
    soAuthorityBorder = new TitledBorder(" Authorised Names ");
    soAuthorityBorder.setTitleColor(Params.titleColour);
    soAuthorityBorder.setTitleFont(Params.titleFont);
    soAuthority.setBorder(new CompoundBorder(soAuthorityBorder, new EmptyBorder(5, 5, 5, 5)));
    JPanel accountAdminPanel = new JPanel();
    // The admin fields take their preferred width on the left. The authorised names panel fills
    // the remaining space.
    accountAdminPanel.setLayout(new BorderLayout(10, 0));
    accountAdminPanel.add(detailsPanel, BorderLayout.WEST);
    accountAdminPanel.add(soAuthority, BorderLayout.CENTER);
    accountAdminPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
    return accountAdminPanel;
  }

}
