package com.welrira.hsl;
import com.welrira.textfields.AutoCompleteComboBox;
import com.welrira.textfields.NumberField;
import com.welrira.textfields.TextArea;
import com.welrira.textfields.TextField;
import java.awt.event.KeyListener;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.Vector;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

// This file shows one part of the Customer class. This part reads the stored
// customer record, compares it with the values on screen to report whether
// anything has changed, and attaches a key listener to every editable control.
// Members used here but declared in other parts of the class:
//   private int getAddressTypeID(String addressTypeName)
//   private int getCustomerChannelID(String customerChannelName)
//   private String getUserID(String userName)
//   private int getHeadOfficeCustomerID(String headOfficeCustomerName)
//   private int getRTMCustomerID(String rtmCustomerName)
//   private int getCurrencyID(String currencyCode)
//   private int getPriceListID(String priceListCode)
//   private int getParentCustomerID(String parentCustomerName)
class Customer extends JPanel {
  private long customerID;
  private TextField customerTradingName = new TextField(60);
  private AutoCompleteComboBox customerType = new AutoCompleteComboBox(Arrays.asList(Params.customerTypes));
  private TextField customerLegalName = new TextField(60);
  private AutoCompleteComboBox customerStatus = new AutoCompleteComboBox(Arrays.asList(Params.customerStatus));
  private AutoCompleteComboBox customerChannel = new AutoCompleteComboBox(new Vector<>());
  private JCheckBox nationalAccount = new JCheckBox("National Account", false);
  private JCheckBox repVisitAllowed = new JCheckBox("Rep visits allowed", false);
  private JCheckBox porterage = new JCheckBox("Porterage", false);
  private JCheckBox chepAccount = new JCheckBox("CHEP", false);
  private JCheckBox archived = new JCheckBox("Archived", false);
  private AutoCompleteComboBox salesRep = new AutoCompleteComboBox(new Vector<>());
  private AutoCompleteComboBox headOfficeCustomer = new AutoCompleteComboBox(new Vector<>());
  private AutoCompleteComboBox primaryRTMCustomer = new AutoCompleteComboBox(new Vector<>());
  private AutoCompleteComboBox secondaryRTMCustomer = new AutoCompleteComboBox(new Vector<>());
  private AutoCompleteComboBox addressType = new AutoCompleteComboBox(new Vector<>());
  private AddressDetails address;
  private TextField phoneNumber = new TextField(15);
  private TextField faxNumber = new TextField(15);
  private TextField emailAddress = new TextField(25);
  private JCheckBox accountOnHold = new JCheckBox("", false);
  private JCheckBox proForma = new JCheckBox("", false);
  private JCheckBox collectOrders = new JCheckBox("", false);
  private JCheckBox includeInReports = new JCheckBox("", false);
  private AutoCompleteComboBox dutyStatus;
  private TextField LCBExciseDutyAccount = new TextField(6);
  private TextField LCBCustomsDutyAccount = new TextField(6);
  private AutoCompleteComboBox palletServiceZone = new AutoCompleteComboBox(new Vector<>());
  private TextField sageAccountNumber = new TextField(10);
  private TextField sageDeliveryAddressCode = new TextField(10);
  private AutoCompleteComboBox priceList = new AutoCompleteComboBox(new Vector<>());
  private AutoCompleteComboBox parentCustomer = new AutoCompleteComboBox(new Vector<>());
  private NumberField minSalesOrderCases = new NumberField(4);
  private TextField warehouseNumber = new TextField(15);
  private TextField exciseNumber = new TextField(15);
  private TextField WOWGRNumber = new TextField(15);
  private JCheckBox HMRCWOWGRApproved = new JCheckBox("HMRC WOWGR approved", false);
  private JCheckBox HMRCSEEDApproved = new JCheckBox("HMRC SEED approved", false);
  private TextField AWRSNumber = new TextField(15);
  private AutoCompleteComboBox salesOrderCurrency = new AutoCompleteComboBox(new Vector<>());
  private TextArea deliveryNotes = new TextArea(5, 5);
  private TextArea notes = new TextArea(5, 5);

  private CustomerAddresses otherAddresses;
  private CustomerContacts contacts;
  private ContactHistory contactHistory;
  private CustomerGroups customerGroups;
  private CustomerBrandStocked brandsStocked;
  private CustomerMarketingInvoices marketingInvoices;
  private CustomerPOSOrders posOrders;
  private CustomerSOAuthority soAuthority;

  private boolean foundCustomer = false;

  /**
   * Returns true if any on-screen value differs from the stored tblCustomer row for customerID or
   * from any sub-panel's saved state. All comparisons run without stopping early, so each
   * sub-panel's modified() is always called once no exception occurs.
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

    // When no customer has been found, every stored value keeps its default ("" for text, 0 for
    // IDs, false for flags), so the screen is compared against an empty record. A blank new form
    // reads as unmodified only if each lookup returns 0 for an empty selection.
    if (foundCustomer) {
      // The column order here fixes the getString/getInt positions below; adding or moving a
      // column means renumbering every read after it.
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
        // The statement is shared through Params, so this result set must be closed before that
        // statement runs another query.
        ResultSet resultSet = Params.db_statement.executeQuery(query);

        // If no row matches customerID the defaults remain and the comparison runs against an
        // empty record, as when no customer was found.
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

          // Text columns are trimmed and nulls become "", because the screen values are trimmed
          // before comparison and a null would throw on equals.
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
          
          // Flag columns hold "T" for true; any other value, including null, counts as false.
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
        // Any query or read failure reports "not modified", so the caller will not prompt to save
        // even if the screen was edited.
        return false;
      }
    }
    
    // The pallet zone list treats index 0 as "nothing chosen", so that entry compares as an empty
    // string, matching a null or blank stored zone after trimming.
    String palletServZone = "";
    if (this.palletServiceZone.getSelectedIndex() > 0)
      palletServZone = (String)this.palletServiceZone.getSelectedItem();

    if (!customerTradingName.equals(this.customerTradingName.getText().trim()))
      modifiedFlag = true;
    
    if (!customerLegalName.equals(this.customerLegalName.getText().trim()))
      modifiedFlag = true;
    
    // Type and status are compared by list position, not by a looked-up ID, so the stored ID must
    // equal the item's index in Params.customerTypes or Params.customerStatus. Reordering or
    // inserting into those arrays makes every existing customer read as modified.
    if (customerTypeID != this.customerType.getSelectedIndex())
      modifiedFlag = true;

    if (customerStatusID != this.customerStatus.getSelectedIndex())
      modifiedFlag = true;
 
    // Lookup fields store IDs while the combo boxes show names, so each selected name is mapped
    // back to its ID through the matching lookup method before comparing.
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

    // SalesRep is stored as a user ID string, so the selected name is converted with getUserID
    // before comparing. A null stored value was turned into "" above, so getUserID must return ""
    // for no selection to avoid a false change.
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

    // Duty status is also compared by position, so its list order must match the stored
    // DutyStatusID values.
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
    
    // A stored null MinSalesOrderCases reads as 0 through getInt, so it equals an empty field only
    // if getNumber also returns 0 for blank input.
    if (minSalesOrderCases != this.minSalesOrderCases.getNumber())
      modifiedFlag = true;
    
    // Warehouse, excise, WOWGR and AWRS numbers compare the screen text untrimmed while the stored
    // value is trimmed, so leading or trailing spaces typed on screen count as a change.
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

    // Each sub-panel reports its own changes; any one of them marks the whole customer as
    // modified. Every sub-panel must be constructed before this is called, or a
    // NullPointerException is thrown.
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
}
