package com.welrira.hsl;
import com.welrira.textfields.AutoCompleteComboBox;
import com.welrira.textfields.LightDateField;
import com.welrira.textfields.NumberField;
import com.welrira.textfields.TextArea;
import com.welrira.textfields.TextField;
import com.welrira.utils.StringManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Arrays;
import java.util.Vector;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

class Customer extends JPanel 
{    
    private long customerID;
    
    private TextField customerTradingName = new TextField(60);
    private AutoCompleteComboBox customerType = new AutoCompleteComboBox(Arrays.asList(Params.customerTypes));
    private TextField customerLegalName = new TextField(60);      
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
    
    private boolean foundCustomer = false;
    
    /**
     *  Method to save a customer record in the database
     * 
     *  @return     Saved customer ID
     */
    public long save() throws Exception
    {
        boolean insert = true;
        
        // Mandatory-field checks run first, so an invalid form raises an error before any database
        // work is done.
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
        
        // Text values start as null and take the field text only when it is non-empty. They are
        // bound later through setText, which turns null into an SQL NULL.
        String customerTradingName = null;  
        String customerLegalName = null;        
        // Flag columns are held as quoted SQL literals, 'T' or 'F', and concatenated directly into
        // the statement. They default to 'F' and become 'T' only when the matching check box is
        // selected.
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
        
        // Index 0 of the combo is taken to mean no selection, so the column is left NULL. Any
        // index above 0 is mapped to an ID through getUserID.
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
                // A new ID is taken only on insert, and it overwrites customerID before the
                // statement text is built. The customerID value of 0 used in the existence test is
                // therefore never written.
                customerID = IDGenerator.getID("tblCustomer","ID");
            }
            catch(Exception ex)
            {
                throw ex;
            }
            
            // The created date is formatted into the statement as a database literal through
            // getDBDate, and only on insert; the update leaves CreatedDate unchanged.
            LightDateField createdDate = new LightDateField();
            createdDate.setDisplayFormat(Params.dateFormat,Params.dateDelimiter,Params.dateDBFormat);
            createdDate.setDate(Params.getCurrentDate());
            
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
               // Binds run in the order the "?" markers appear in the SQL text; both the insert
               // and the update list their 17 markers in the same field order, so one binding
               // sequence serves both. Adding, removing or moving a "?" column in either statement
               // means renumbering every index after it here.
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
           
           otherAddresses.save(customerID);
  
           contacts.save(customerID);
           
           // The second argument, 4, is passed to ContactHistory.save as given.
           contactHistory.save(customerID,4);
           
           customerGroups.save(customerID);                   
           
           brandsStocked.save(customerID);
           
           marketingInvoices.save(customerID);
           
           posOrders.save(customerID);
           
           soAuthority.save(customerID);
           
           // National-account rep-visit propagation runs only for customer type index 4 with the
           // National Account box ticked. The quoted 'T'/'F' string is passed on as it was built
           // above.
           if(this.customerType.getSelectedIndex() == 4 && this.nationalAccount.isSelected())
           {
               this.updateNationalAccountRepVisits(repVisitAllowed);
           }
        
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
       // The customer is marked as found only after a successful commit, and the ID returned is
       // the one the row was saved under.
       this.foundCustomer = true;
       return customerID;
     }

    /**
     * Binds a text parameter, sending an SQL NULL of type VARCHAR when the value is null. save()
     * sets a local to null when its field is blank, so an empty field is stored as NULL rather
     * than as an empty string.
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

}
