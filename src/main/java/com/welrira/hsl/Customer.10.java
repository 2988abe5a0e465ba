package com.welrira.hsl;

import com.welrira.textfields.AutoCompleteComboBox;
import com.welrira.textfields.TextField;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Vector;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

/**
 * Panel of customer entry fields; deleteCustomer is static and works on the shared Params
 * connection, not on a panel instance.
 */
class Customer extends JPanel {
	private TextField customerTradingName = new TextField(60);
	private AutoCompleteComboBox customerType = new AutoCompleteComboBox(Arrays.asList(Params.customerTypes));
	private JCheckBox nationalAccount = new JCheckBox("National Account",false);
	private long addressID;
	private AddressDetails address;
	private TextField phoneNumber = new TextField(15);
	private TextField faxNumber = new TextField(15);
	private TextField emailAddress = new TextField(25);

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
            // If no customer row exists, the trading name stays empty and the deletes still run,
            // matching no rows for the customer tables.
            if (resultSet.next()) {
                customerTradingName = resultSet.getString(1);
                addressID = resultSet.getLong(2);
                if (customerTradingName != null) customerTradingName = customerTradingName.trim();
                // The customer's own address is queued with its extra addresses so the loop below
                // deletes it from tblAddress too.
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
            // A customer on any sales order is never deleted; the check runs before any delete
            // statement.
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
            // The contact itself is removed through CustomerContacts before its link row for this
            // customer.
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
            Params.db_statement.executeUpdate(delete);
        //-------------------- Delete from tblCustomer ----------------------------
            delete =
            " delete from tblCustomer " +
            "where  ID = " + customerID;
            Params.db_statement.executeUpdate(delete);
            // Nothing is committed until every delete has run, so a failure part way leaves all
            // tables as they were after rollback.
            Params.db.commit();
        } catch (SQLException ex) {
            // Rollback failures are swallowed so the original SQL error, with its state and code,
            // is the one reported.
            try { Params.db.rollback(); } 
                catch (SQLException ex1) {}
            throw  new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] " +
                "Database error code:" + ex.getErrorCode());
        } catch (Exception ex) {
            // Covers the sales order refusal and any non-SQL failure; nothing has been deleted by
            // then on the refusal path, but rollback still runs.
            try { Params.db.rollback(); } 
                catch (SQLException ex1) {}
            throw  ex;
        }
	}

	public void dialogClosed() {
		requestFocus();
	}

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
	 * Returns the selected index, which is -1 when nothing is selected.
	 */
	public Integer getCustomerType() {
		return new Integer(customerType.getSelectedIndex());
	}

    public String getCustomerTypeName() {
        // Null when no item is selected.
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
