package com.welrira.hsl;
import com.welrira.textfields.AutoCompleteComboBox;
import com.welrira.textfields.LightDateField;
import com.welrira.textfields.LightDateTimeField;
import com.welrira.textfields.NumberField;
import com.welrira.textfields.TextArea;
import com.welrira.textfields.TextField;
import com.welrira.utils.StringManager;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Vector;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

class Customer extends JPanel {
  private Object parent;                             // the Object that called this window

  private JFrame parentFrame;
  
  private long customerID;
 
  
  // components for main customer detail
  private TextField customerTradingName = new TextField(60);

  private AddressDetails address;
  
  private JCheckBox accountOnHold = new JCheckBox("", false);
  private JCheckBox proForma = new JCheckBox("", false);
  private JCheckBox collectOrders = new JCheckBox("", false);
  private JCheckBox includeInReports = new JCheckBox("", false);
  
  private AutoCompleteComboBox dutyStatus;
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
  
 
  
  private AutoCompleteComboBox salesOrderCurrency = new AutoCompleteComboBox(new Vector<String>());
  private TextArea deliveryNotes = new TextArea(5, 5);
  private TextArea notes = new TextArea(5, 5);
  
  private JTabbedPane customerPane = new JTabbedPane();
  
  // component for account admin info
  private JPanel accountAdminPanel;
  
  // other addresses
  private CustomerAddresses otherAddresses;
  
  // contacts
  private CustomerContacts contacts;
  
  // contact history
  private ContactHistory contactHistory;
  
  private CustomerGroups customerGroups;
  private CustomerBrandStocked brandsStocked;
  private CustomerMarketingInvoices marketingInvoices;
  private CustomerPOSOrders posOrders;
  private CustomerSOAuthority soAuthority;
  
  private ContactHistoryDetails manualContactDetails;
  private TaskDetails taskDetails;
  
  
  private JButton deleteAddressButton = new JButton(Images.deleteIcon);
  private JButton deleteContactButton = new JButton(Images.deleteIcon);
 
  /**
   * Obtains the next contact history ID for a contact
   * @param contactID the contact
   * @return the highest existing ID plus one
   * @throws Exception on a database error
   */
  private int getContactHistoryID(long contactID) throws Exception
  {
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
     
      if (userID != null)
        userID = "'" + StringManager.SQLStringFormat(userID.trim()) + "'";
      
      if (contactNotes != null)
        contactNotes = "'" + StringManager.SQLStringFormat(contactNotes.trim()) + "'";
      
      if (filename != null)
        filename = "'" + StringManager.SQLStringFormat(filename.trim()) + "'";
      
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
    
    if (userID != null)
      userID = "'" + StringManager.SQLStringFormat(userID.trim()) + "'";
      
    if (taskNotes != null)
      taskNotes = "'" + StringManager.SQLStringFormat(taskNotes.trim()) + "'";
      
    if (postTaskNotes != null)
      postTaskNotes = "'" + StringManager.SQLStringFormat(postTaskNotes.trim()) + "'";
    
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
  
  
  public void actionSave() throws Exception
  {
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
			throw (Exception) e.getCause ();
		}
	}
  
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
		
		if (Params.securityEnabled && !Params.userID.equals("SYSTEM"))
		{
			String query = " select CustomerAccountAdminAccess, " +
                     "       UpdateParentCustomer from " +
                     "  tblAccessRights where " +
										 " UserID = '" + StringManager.SQLStringFormat(Params.userID) + "'";
      
			try
			{
        ResultSet resultSet = Params.db_statement.executeQuery(query);

        if (resultSet.next())
        {
          customerAccountAdminAccess = resultSet.getInt(1);
          String updateParentCustomerStr = resultSet.getString(2);
          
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
    
    if (parentCustomer .getSelectedIndex() == 0)
    {
      parentCustomer.requestFocus();
      throw new Exception("Select a parent customer");
    }
    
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
      getAddressTypes();
      getCustomerChannels();
      getUsers();
      
      getHeadOfficeCustomers();
      
      getRTMCustomers();
      getPalletServiceZones();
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
}
