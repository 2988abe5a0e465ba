package com.welrira.hsl;

import com.welrira.textfields.AutoCompleteComboBox;
import com.welrira.textfields.NumberField;
import com.welrira.textfields.TextArea;
import com.welrira.textfields.TextField;
import com.welrira.utils.StringManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Vector;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

//******************************************************************************************************

class Customer extends JPanel{

	//PRIVATE MEMBERS

	 private long customerID;
     private JButton previous = new JButton(Images.upIcon);
     private JButton next = new JButton(Images.downIcon);
     private TextField customerTradingName = new TextField(60);
     private AutoCompleteComboBox customerType = new AutoCompleteComboBox(Arrays.asList(Params.customerTypes));
     private TextField customerLegalName = new TextField(60);
     private TextField accountNumber = new TextField(9);
     private AutoCompleteComboBox customerStatus = new AutoCompleteComboBox(Arrays.asList(Params.customerStatus));
     private AutoCompleteComboBox customerChannel = new AutoCompleteComboBox(new Vector());
     private JCheckBox nationalAccount = new JCheckBox("National Account",false);
     private JCheckBox repVisitAllowed = new JCheckBox("Rep visits allowed",false);
     private JCheckBox porterage = new JCheckBox("Porterage",false);
     private JCheckBox chepAccount = new JCheckBox("CHEP",false);
     private JCheckBox archived = new JCheckBox("Archived",false);
     private AutoCompleteComboBox salesRep = new AutoCompleteComboBox(new Vector());
     private AutoCompleteComboBox headOfficeCustomer = new AutoCompleteComboBox(new Vector());
     private AutoCompleteComboBox primaryRTMCustomer = new AutoCompleteComboBox(new Vector());
     private AutoCompleteComboBox secondaryRTMCustomer = new AutoCompleteComboBox(new Vector());
     private AutoCompleteComboBox addressType = new AutoCompleteComboBox(new Vector());
     private long addressID;
     private AddressDetails address;
     private TextField phoneNumber = new TextField(15);
     private TextField faxNumber = new TextField(15);
     private TextField emailAddress = new TextField(25);
     private JCheckBox accountOnHold = new JCheckBox("",false);
     private JCheckBox proForma = new JCheckBox("",false);
     private JCheckBox collectOrders = new JCheckBox("",false);
     private JCheckBox includeInReports = new JCheckBox("",false);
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
     private JCheckBox HMRCWOWGRApproved = new JCheckBox("HMRC WOWGR approved",false);
     private JCheckBox HMRCSEEDApproved = new JCheckBox("HMRC SEED approved",false);
     private TextField AWRSNumber = new TextField(15);
     private AutoCompleteComboBox salesOrderCurrency = new AutoCompleteComboBox(new Vector());
     private TextArea deliveryNotes = new TextArea(5,5);
     private TextArea notes = new TextArea(5,5);
     private CustomerAddresses otherAddresses;
     private CustomerContacts contacts;
     private ContactHistory contactHistory;
     private CustomerGroups customerGroups;
     private CustomerBrandStocked brandsStocked;
     private CustomerMarketingInvoices marketingInvoices;
     private CustomerPOSOrders posOrders;
     private CustomerSOAuthority soAuthority;

     private boolean finding = false;
     private boolean foundCustomer = false;

	//PUBLIC METHODS

    public void clear(){

         // An ID of 0 marks the panel as holding no customer; find(long, boolean, boolean) relies
         // on this reset happening before it stores the new ID.
         customerID = 0;
         previous.setEnabled(false);
         next.setEnabled(false);
         customerTradingName.setText("");
         customerLegalName.setText("");
         accountNumber.setText("");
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
         // address and the sub-panels cleared below are never created in the shown code, so they
         // must exist before clear() is called.
         address.clear();
         phoneNumber.setText("");
         faxNumber.setText("");
         emailAddress.setText("");
         accountOnHold.setSelected(false);
         proForma.setSelected(false);
         collectOrders.setSelected(false);
         includeInReports.setSelected(false);
         // dutyStatus is never assigned in the shown code, so this call needs it to be created
         // before clear() first runs.
         dutyStatus.setSelectedIndex(0);
         LCBExciseDutyAccount.setText("");
         LCBCustomsDutyAccount.setText("");
         palletServiceZone.setSelectedIndex(0);
         sageAccountNumber.setText("");
         sageDeliveryAddressCode.setText("");
         salesOrderCurrency.setSelectedIndex(0);
         priceList.setSelectedIndex(0);
         parentCustomer.setSelectedIndex(0);
         // Any exception from setting the number field to empty text is swallowed, so a clear
         // never stops partway and leaves the remaining fields holding the previous customer.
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
         foundCustomer = false;
         customerTradingName.requestFocus();
    }
	//---------------------------------------------------------------------------------

    public void find(long customerID, boolean enablePrevious, boolean enableNext)
    throws Exception{

         this.clear();
         // Set after clear(), which resets customerID to 0; reversing the two lines would make the
         // query run for ID 0.
         this.customerID = customerID;
         previous.setEnabled(enablePrevious);
         next.setEnabled(enableNext);
         find();
    }
	//---------------------------------------------------------------------------------

    public void find()
    throws Exception{

         // finding stays true while the panel is being filled. It is reset only on the normal
         // path, so a thrown exception leaves it true.
         finding=true;
         foundCustomer=false;
         // The customer ID is placed straight into the SQL text. It is a long, so only digits and
         // a possible minus sign can reach the query.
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

             // Only the first row is read, so the ID is expected to match at most one customer. No
             // row leaves the panel cleared and foundCustomer false.
             ResultSet resultSet = Params.db_statement.executeQuery(query);
             if(resultSet.next()){

                 customerTradingName.setText(resultSet.getString(1));
                 customerLegalName.setText(resultSet.getString(2));
                 // getInt and getLong return 0 for SQL NULL, so an unset ID column is handled like
                 // ID 0.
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
                 sageAccountNumber.setText(resultSet.getString(28));
                 sageDeliveryAddressCode.setText(resultSet.getString(29));
                 int salesOrderCurrencyID = resultSet.getInt(30);
                 int priceListID = resultSet.getInt(31);
                 int parentCustomerID = resultSet.getInt(32);
                 minSalesOrderCases.setNumber(resultSet.getInt(33));
                 warehouseNumber.setText(resultSet.getString(34));
                 exciseNumber.setText(resultSet.getString(35));
                 WOWGRNumber.setText(resultSet.getString(36));
                 String HMRCWOWGRApproved = resultSet.getString(37);
                 String HMRCSEEDApproved = resultSet.getString(38);
                 AWRSNumber.setText(resultSet.getString(39));
                 deliveryNotes.setText(resultSet.getString(40));
                 notes.setText(resultSet.getString(41));

                 // A null column value reaching getText().equals would throw here. The trim runs
                 // only on non-empty text, and removes padding from fixed-width database columns.
                 if(!customerTradingName.getText().equals(""))customerTradingName.setText(customerTradingName.getText().trim());
                 if(!customerLegalName.getText().equals(""))customerLegalName.setText(customerLegalName.getText().trim());
                 // The sales rep code is read as text, so a NULL column stays null and is not
                 // trimmed before the name lookup.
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

                 // Type, status and duty status are selected by position, so database ID n must
                 // match list entry n. Index 0 is the first entry, the same one clear() selects.
                 customerType.setSelectedIndex(customerTypeID);
                 customerStatus.setSelectedIndex(customerStatusID);
                 // These combos are matched by the display name that the lookup methods return for
                 // each stored ID, not by position.
                 customerChannel.setSelectedItem(getCustomerChannelName(customerChannelID));
                 this.salesRep.setSelectedItem(getUserName(salesRep));
                 headOfficeCustomer.setSelectedItem(getHeadOfficeCustomerName(headOfficeCustomerID));
                 primaryRTMCustomer.setSelectedItem(getRTMCustomerName(primaryRTMCustomerID));
                 secondaryRTMCustomer.setSelectedItem(getRTMCustomerName(secondaryRTMCustomerID));
                 addressType.setSelectedItem(getAddressTypeName(addressTypeID));
                 dutyStatus.setSelectedIndex(dutyStatusID);
                 // The pallet service zone is stored as its display text and selected directly
                 // with no lookup.
                 this.palletServiceZone.setSelectedItem(palletServiceZone);
                 salesOrderCurrency.setSelectedItem(getCurrencyCode(salesOrderCurrencyID));
                 priceList.setSelectedItem(getPriceListCode(priceListID));
                 parentCustomer.setSelectedItem(getParentCustomerName(parentCustomerID));
                 // Moves the caret to the start so the beginning of a long customer name is
                 // visible in the narrow editor.
                 headOfficeCustomer.getAutoTextFieldEditor().setCaretPosition(0);
                 primaryRTMCustomer.getAutoTextFieldEditor().setCaretPosition(0);
                 secondaryRTMCustomer.getAutoTextFieldEditor().setCaretPosition(0);

                 // A flag column ticks its box only when it holds exactly "T". NULL or any other
                 // value leaves the box unticked from clear().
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

             // The result set is closed only when no exception occurs. Any SQLException is
             // rethrown as a plain Exception with its message, SQL state and vendor error code.
             resultSet.close();
         }
         catch(SQLException x){throw new Exception(x.getMessage()+" ["+x.getSQLState()+"] Database error code:"+x.getErrorCode());
         }

         if(foundCustomer){

             // The account number shown is the numeric ID left-padded with zeros to eight
             // characters, e.g. ID 1234 displays as 00001234; it is set only after a row was
             // found, so a missing customer leaves the field blank.
             accountNumber.setText(StringManager.padStringLeft(""+customerID,8,'0'));
             try{

                     // The brand type must be set before brandsStocked.find runs, because find
                     // loads data for that type.
                     int type = getBrandStockedType();
                     brandsStocked.setType(type);
                     // The main address is loaded by its own addressID, which comes from the
                     // customer row. The sub-panels below are loaded by customer ID.
                     address.find(addressID);
                     otherAddresses.find(customerID);
                     contacts.find(customerID);
                     // contactHistory receives a fixed second argument of 4.
                     contactHistory.find(customerID, 4);
                     customerGroups.find(customerID);
                     brandsStocked.find(customerID);
                     marketingInvoices.find(customerID);
                     posOrders.find(customerID);
                     soAuthority.find(customerID);
                 }
                 catch(Exception x){
                     // Rethrowing sends the first sub-panel failure to the caller. Panels after
                     // the failing one keep the empty state set by clear().
                     throw x;
                 }
             }
             finding=false;
             // Focus goes to the trading name only after a full load with no exceptions. clear()
             // also sets focus there.
             customerTradingName.requestFocus();
	 }

         //---------------------------------------------------------------------------------

	 public void add(){
	}
}
