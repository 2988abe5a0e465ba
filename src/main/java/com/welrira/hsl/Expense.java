package com.welrira.hsl;

import com.welrira.textfields.AmountField;
import com.welrira.textfields.AutoCompleteComboBox;
import com.welrira.textfields.LightDateField;
import com.welrira.textfields.TextArea;
import com.welrira.textfields.TextField;
import com.welrira.utils.StringManager;
import com.standbysoft.component.date.swing.JDatePicker;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyListener;
import java.lang.reflect.InvocationTargetException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Calendar;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

class Expense extends JPanel
                        {

  /**
   * The order of these labels is the customer type code: index 0, 1 and 2 match the customerType_
   * constants, the card names in customerPanel and the CustomerType value stored in tblExpense.
   * Reordering or inserting a label changes what saved rows mean.
   */
  private static final String customerTypes[] = { 
      "Customer:", "Customer group:", "Parent customer:"
      };

  public static final int customerType_CUSTOMER        = 0;
  public static final int customerType_CUSTOMER_GROUP  = 1;
  public static final int customerType_PARENT_CUSTOMER = 2;

  private Object  parent;
  private JFrame  parentFrame;
  private boolean showNavigation;
  
//  Expense ID
  private long expenseID;

  // User interface objects
  private JButton             previous             = new JButton(Images.upIcon);
  private JButton             next                 = new JButton(Images.downIcon);
  private JComboBox           customerType         = new JComboBox(customerTypes);
  private AutoCompleteComboBox  customerName           
      = new AutoCompleteComboBox(new Vector<Object>());
  private AutoCompleteComboBox  customerGroupName           
      = new AutoCompleteComboBox(new Vector<Object>());
  private AutoCompleteComboBox  parentCustomerName           
      = new AutoCompleteComboBox(new Vector<Object>());
  private AutoCompleteComboBox  brand           
      = new AutoCompleteComboBox(new Vector<Object>());
  private JDatePicker         expenseDate;
  private AutoCompleteComboBox  salesRep           
      = new AutoCompleteComboBox(new Vector<Object>());
  private AmountField         expenseAmount        = new AmountField(8);
  private AutoCompleteComboBox  expenseType           
      = new AutoCompleteComboBox(new Vector<Object>());
  private TextField           nominalCode          = new TextField(20);
  private TextArea            description          = new TextArea(10, 10);

  private CardLayout customerPanelLayout = new CardLayout();
  private JPanel     customerPanel       = new JPanel();

  // Flag to indicate if a fields have been updated programatically
  private boolean finding       = false;
  private boolean foundExpense  = false;

  // Customer vectors
  private Vector<Integer> customerIDs          = new Vector<Integer>();
  private Vector<String>  customerNames        = new Vector<String>();

  private Vector<Integer> customerGroupIDs    = new Vector<Integer>();
  private Vector<String>  customerGroupNames  = new Vector<String>();

  private Vector<Integer> parentCustomerIDs    = new Vector<Integer>();
  private Vector<String>  parentCustomerNames  = new Vector<String>();

  // Brand vectors
  private Vector<Integer>      brandIDs          = new Vector<Integer>();
  private Vector<String>       brandNames        = new Vector<String>();

  // User ID vectors
  private Vector<String>      userIDs         = new Vector<String>();
  private Vector<String>      userNames       = new Vector<String>();

  // Expense type vectors
  private Vector<Integer>     expenseTypeIDs   = new Vector<Integer>();
  private Vector<String>      expenseTypeNames = new Vector<String>();



  /**
   * Class constructor; the last argument allows navigation between
   * edit windows if true.
   *
   * @param showNavigation 'true' allows navigation between records
   */
  Expense(Object parent, JFrame parentFrame, boolean showNavigation)
  {
    this.parent         = parent;
    this.parentFrame    = parentFrame;
    this.showNavigation = showNavigation;

    // Set up the panel
    setupPanel();

  } // Expense

 /**
  * Sets up the user interface.
  */
  private void setupPanel()
  {
    //// Set up the navigation buttons and listeners /////////////////////////

    previous.setPreferredSize(new Dimension(22,22));
    previous.setMaximumSize(new Dimension(22,22));
    previous.setToolTipText("Previous record");
    previous.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent ae)
      {
        try
        {
          if(Expense.this.modified())
          {
            // Only option 0 (Yes) saves. Cancel or closing the prompt stays on this record.
            int option = JOptionPane.showConfirmDialog(parentFrame, 
                  "Do you want to save the changes made","Save Changes", 
                  JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);

            // Programmatically click the Save button if the JOptionPane
            // returns the Yes option
            if(option == JOptionPane.CANCEL_OPTION || option == JOptionPane.CLOSED_OPTION) return;
            if(option == JOptionPane.YES_OPTION) actionSave();

          } // if

          // If actionSave throws, the exception skips the navigation and is shown in the dialog
          // below.
          previousRecord();

        } // try
        catch(Exception ex)
        {
          JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error",
                                        JOptionPane.ERROR_MESSAGE);
        } // catch

      } // actionPerformed

    }); // addActionListener

    next.setPreferredSize(new Dimension(22,22));
    next.setMaximumSize(new Dimension(22,22));
    next.setToolTipText("Next record");
    next.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent ae)
      {
        try
        {
          if(Expense.this.modified())
          {
            int option = JOptionPane.showConfirmDialog(parentFrame, 
                  "Do you want to save the changes made","Save Changes",
                  JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);

            // Programmatically click the Save button if the JOptionPane
            // returns the Yes option
            if(option == JOptionPane.CANCEL_OPTION || option == JOptionPane.CLOSED_OPTION) return;
            if(option == JOptionPane.YES_OPTION) actionSave();

          } // if

          nextRecord();

        } // try
        catch(Exception ex)
        {
          JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error",
                                        JOptionPane.ERROR_MESSAGE);
        } // catch

      } // actionPerformed

    }); // addActionListener

    // Set up the combo box showing the type of customer and include the
    // navigation buttons if the boolean flag 'showNavigation' = true
    customerType.setEditable(false);
    customerType.setBackground(new JPanel().getBackground());
    customerType.setPreferredSize(new Dimension(
                                      (int)customerType.getPreferredSize().getWidth(), 20));
    customerType.addActionListener(new ActionListener()
    {
      public void actionPerformed ( ActionEvent ae )
      {
        // find() sets finding while it loads a record. Changing the type there fires this
        // listener, and resetting the three name boxes then would wipe the names find() is about
        // to set. The reset only happens when the user changes the type.
        if(!finding) 
        {
          customerName.setSelectedIndex(0);
          customerGroupName.setSelectedIndex(0);
          parentCustomerName.setSelectedIndex(0);
        } // if

        // Show customer name, customer group or parent customer depending
        // on the customer type
        customerPanelLayout.show(customerPanel, "" + customerType.getSelectedIndex());

      } // actionPerformed
    }); // customerType


    // Set up the customer combo box
    customerName.setEditable(true);
    customerName.setBackground(Color.white);
    customerName.setStrict(true);
    // Set up the customer group combo box
    customerGroupName.setEditable(true);
    customerGroupName.setBackground(Color.white);
    customerGroupName.setStrict(true);
    // Set up the parent customer combo box
    parentCustomerName.setEditable(true);
    parentCustomerName.setBackground(Color.white);
    parentCustomerName.setStrict(true);

    // Set up the brand combo box
    brand.setEditable(true);
    brand.setBackground(Color.white);
    brand.setStrict(true);

    // Create the field allowing the user to enter the expense date; a missing
    // month or year is taken from the current date
    expenseDate = new JDatePicker() {
        public void commitEdit() {

            // Before the date picker commits a partly typed date, a missing month or year is
            // filled from Params.getCurrentDate(). Failures are ignored so the commit still runs
            // and the picker decides whether the date is valid.
            if(!dateModel.isSet(Calendar.MONTH)) {
                try {
                    dateModel.set(
                        Calendar.MONTH, 
                        Params.getCurrentDate().get(Calendar.MONTH));
                }
                catch(Exception ex) {
                }
            }
            if(!dateModel.isSet(Calendar.YEAR)) {
                try {
                    dateModel.set(
                        Calendar.YEAR, 
                        Params.getCurrentDate().get(Calendar.YEAR));
                }
                catch(Exception ex) {
                }
            }
                
            // This must run after the month and year are filled, so the committed value includes
            // them.
            super.commitEdit();                
        }
    };            
    expenseDate.setPreferredSize(new Dimension(110, 20));
    expenseDate.setEditable(true);

    salesRep.setEditable(true);
    salesRep.setBackground(Color.white);
    salesRep.setFont(salesRep.getFont().deriveFont(Font.PLAIN));
    salesRep.setStrict(true);

    expenseType.setEditable(true);
    expenseType.setBackground(Color.white);
    expenseType.setStrict(true);

    //// Assemble the navigation buttons ///////////////////////////////////////

    JPanel navigationPanel = new JPanel();
    navigationPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 0));
    navigationPanel.add(previous);
    navigationPanel.add(next);
    navigationPanel.setBorder(new EmptyBorder(0, 10, 0, 0));


    //// Assemble the heading //////////////////////////////////////////////////

    JPanel customerTypePanel = new JPanel();
    customerTypePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    customerTypePanel.add(customerType);
    if(showNavigation) customerTypePanel.add(navigationPanel);

    JPanel customerNamePanel = new JPanel();
    customerNamePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    customerNamePanel.add(customerName);

    JPanel customerGroupPanel = new JPanel();
    customerGroupPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    customerGroupPanel.add(customerGroupName);

    JPanel parentCustomerPanel = new JPanel();
    parentCustomerPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    parentCustomerPanel.add(parentCustomerName);

    customerPanel.setLayout(customerPanelLayout);
    // Card names must be the string form of the customerType index, because the listener shows the
    // card "" + getSelectedIndex(). For example, index 1 shows card "1", the customer group box.
    customerPanel.add(customerNamePanel, "0");
    customerPanel.add(customerGroupPanel, "1");
    customerPanel.add(parentCustomerPanel, "2");


    //// Assemble the body /////////////////////////////////////////////////////

    JPanel brandPanel = new JPanel();
    brandPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    brandPanel.add(brand);

    JPanel expenseDatePanel = new JPanel();
    expenseDatePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    expenseDatePanel.add(expenseDate);

    JPanel salesRepPanel = new JPanel();
    salesRepPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    salesRepPanel.add(salesRep);

    JPanel expenseAmountPanel = new JPanel();
    expenseAmountPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    expenseAmountPanel.add(expenseAmount);

    JPanel expenseTypePanel = new JPanel();
    expenseTypePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    expenseTypePanel.add(expenseType);

    JPanel nominalCodePanel = new JPanel();
    nominalCodePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    nominalCodePanel.add(nominalCode);

    description.setWrapStyleWord(true);
    description.setLineWrap(true);

    JPanel descriptionPanel = new JPanel();
    descriptionPanel.setLayout(new BorderLayout(0, 0));
    descriptionPanel.add(new JScrollPane(description), BorderLayout.CENTER);

    TitledBorder descriptionBorder = new TitledBorder(" Description ");
    descriptionBorder.setTitleColor(Params.titleColour);
    descriptionBorder.setTitleFont(Params.titleFont);
    descriptionPanel.setBorder(new CompoundBorder(descriptionBorder,
        new EmptyBorder(0, 5, 5, 5)));


    //// Bring the panels together /////////////////////////////////////////////

    JPanel labelsPanel = new JPanel();
    labelsPanel.setLayout(new GridLayout(6, 0, 0, 7));
    labelsPanel.add(new JLabel("Brand: "));
    labelsPanel.add(new JLabel("Sage Date: "));
    labelsPanel.add(new JLabel("Sales rep: "));
    labelsPanel.add(new JLabel("Amount: "));
    labelsPanel.add(new JLabel("Type: "));
    labelsPanel.add(new JLabel("Nominal code: "));

    JPanel fieldsPanel = new JPanel();
    fieldsPanel.setLayout(new GridLayout(6, 0, 0, 3));
    fieldsPanel.add(brandPanel);
    fieldsPanel.add(expenseDatePanel);
    fieldsPanel.add(salesRepPanel);
    fieldsPanel.add(expenseAmountPanel);
    fieldsPanel.add(expenseTypePanel);
    fieldsPanel.add(nominalCodePanel);

    JPanel titlePanel = new JPanel();
    titlePanel.setLayout(new BorderLayout(0, 0));
    titlePanel.add(customerTypePanel, BorderLayout.NORTH);
    titlePanel.add(customerPanel, BorderLayout.SOUTH);

    JPanel topDetailsPanel = new JPanel();
    topDetailsPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    topDetailsPanel.add(labelsPanel);
    topDetailsPanel.add(fieldsPanel);

	JPanel topPanel = new JPanel();
    topPanel.setLayout(new BorderLayout(0, 10));
    topPanel.add(titlePanel, BorderLayout.NORTH);
    topPanel.add(topDetailsPanel, BorderLayout.SOUTH);

    setLayout(new BorderLayout(0, 10));
    add(topPanel, BorderLayout.NORTH);
    add(descriptionPanel, BorderLayout.CENTER);
    setBorder(new EmptyBorder(5, 5, 5, 5));

  } // setupPanel



 /**
  * Searches the vector of customer IDs and names for a matching customer
  * ID and if found returns a matching customer name, otherwise returns
  * null.
  *
  * @param customerIDSearchKey The customer ID to be use as key for the
  * search
  *
  * @return A customer name
  */
  private String getCustomerName(int customerIDSearchKey)
  {
    String customerName = null;
    // Each ID vector and its name vector are parallel: the same index gives a record's ID and its
    // display name. Index 0 is always the blank entry (ID 0, name ""). An ID not in the list
    // returns null, and setSelectedItem(null) is then passed to the combo.
    int i = customerIDs.indexOf(new Integer(customerIDSearchKey));
    if(i >= 0) customerName = customerNames.elementAt(i);

    return customerName;

  } // getCustomerName



 /**
  * Searches the vector of customer IDs and names for a matching customer name
  * and if found returns a matching customer ID, otherwise returns 0.
  *
  * @param customerName The customer name to be use as key for the search
  *
  * @return A customer ID
  */
  private int getCustomerID(String customerName)
  {
    Integer customerID = new Integer(0);

    // indexOf returns the first match. If two records have the same display name, the first ID is
    // always returned. A null or unknown name gives 0, the same ID as the blank entry.
    int i = customerNames.indexOf(customerName);
    if(i >= 0) customerID = customerIDs.elementAt(i);

    return customerID.intValue();

  } // getCustomerID



 /**
  * Fills the customer combo box, the customer ID and customer name vectors
  * from the tblCustomer table.
  */
  private void getCustomers() throws Exception
  {
    // Clear the vectors
    customerIDs.removeAllElements();
    // Both vectors are cleared together and refilled in step so the indexes stay aligned. The
    // blank entry is added first so it is always index 0, which clear() and checkMand() rely on.
    customerNames.removeAllElements();

    // Insert a blank customer ID and name to make it a valid selection
    customerIDs.addElement(new Integer(0));
    customerNames.addElement("");

    String query = 
        " " +
        " select tblCustomer.ID," +
        "    	 tblCustomer.TradingName," +
        "        tblAddress.Line1," +
        "        tblAddress.Line2," +
        "        tblAddress.Line3," +
        "        tblAddress.Town," +
        "        tblAddress.County," +
        "        tblAddress.Postcode," +
        "        tblAddress.Country" +
        " from   tblCustomer left join tblAddress on" +
        "        tblAddress.ID = tblCustomer.AddressID" +
        " order by tblCustomer.TradingName" +
        " ";
    try
    {
        ResultSet rs = Params.db_statement.executeQuery(query);
        while(rs.next())
        {
            int customerID = rs.getInt(1);
            String customerName = rs.getString(2);
            String addressLine1 = rs.getString(3);
            String addressLine2 = rs.getString(4);
            String addressLine3 = rs.getString(5);
            String addressTown = rs.getString(6);
            String addressCounty = rs.getString(7);
            String addressPostcode = rs.getString(8);
            String addressCountry = rs.getString(9);
            // Rows with a null trading name are skipped entirely, so no ID is added without a
            // name. The stored name is the text built by Params.getCustomerName from the trading
            // name and address, so lookups by combo text must use that same built text.
            if(customerName != null)
            {
                customerName = Params.getCustomerName(
                                      customerName.trim(),
                                      addressLine1,
                                      addressTown,
                                      addressPostcode);
                customerIDs.addElement(new Integer(customerID));
                customerNames.addElement(customerName);
            } // if
        } // while
        rs.close();
    } // try
    catch(SQLException ex)
    {
      StringBuilder sb = new StringBuilder();
      sb.append(ex.getMessage());
      sb.append(" [");
      sb.append(ex.getSQLState());
      sb.append("] Database error code:");
      sb.append(ex.getErrorCode());
      // SQL errors are rethrown as a plain Exception whose message carries the SQL state and
      // vendor error code, because callers only show getMessage().
      throw new Exception(sb.toString());
    } // try..catch


    // The combo's list comes from customerNames, so the combo's selected index matches the vector
    // index.
    customerName.setDataList(customerNames);
    customerName.setPreferredSize(new Dimension(700, 20));

  } // getCustomers



 /**
  * Searches the vector of customer group IDs and names for a matching customer
  * group ID and if found returns a matching customer group name, otherwise
  * returns null.
  *
  * @param customerGroupIDSearchKey The customer group ID to be use as key
  * for the search
  *
  * @return A customer group name
  */
  private String getCustomerGroupName(int customerGroupIDSearchKey)
  {
    String customerGroupName = null;
    int i = customerGroupIDs.indexOf(new Integer(customerGroupIDSearchKey));
    if(i >= 0) customerGroupName = customerGroupNames.elementAt(i);

    return customerGroupName;

  } // getCustomerGroupName



 /**
  * Searches the vector of customer group IDs and names for a matching customer
  * group name and if found returns a matching customer group ID, otherwise
  * returns 0.
  *
  * @param customerGroupName The customer group name to be use as key for the search
  *
  * @return A customer group ID
  */
  private int getCustomerGroupID(String customerGroupName)
  {
    Integer customerGroupID = new Integer(0);

    int i = customerGroupNames.indexOf(customerGroupName);
    if(i >= 0) customerGroupID = customerGroupIDs.elementAt(i);

    return customerGroupID.intValue();

  } // getCustomerGroupID



 /**
  * Fills the customer group combo box, the customer group ID and customer group
  * name vectors from the tblCustomerGroup table.
  */
  private void getCustomerGroups() throws Exception
  {
    // Clear the vectors
    customerGroupIDs.removeAllElements();
    customerGroupNames.removeAllElements();

    // Insert a blank customer group ID and name to make it a valid selection
    customerGroupIDs.addElement(new Integer(0));
    customerGroupNames.addElement("");

    String query =
        " " +
        " select ID," +
        "        Name" +
        " from   tblCustomerGroup" +
        " order by Name" +
        " ";
    try
    {
      ResultSet rs = Params.db_statement.executeQuery(query);
      while(rs.next())
      {
        int customerGroupID = rs.getInt(1);
        String customerGroupName = rs.getString(2);
        customerGroupIDs.addElement(new Integer(customerGroupID));
        // Group names are added without trimming or a null check. A null name still gets a slot,
        // which keeps the two vectors aligned.
        customerGroupNames.addElement(customerGroupName);
      } // while
      rs.close();
    } // try
    catch(SQLException ex)
    {
      StringBuilder sb = new StringBuilder();
      sb.append(ex.getMessage());
      sb.append(" [");
      sb.append(ex.getSQLState());
      sb.append("] Database error code:");
      sb.append(ex.getErrorCode());
      throw new Exception(sb.toString());
    } // try..catch

    customerGroupName.setDataList(customerGroupNames);
    customerGroupName.setPreferredSize(new Dimension(700, 20));

  } // getCustomerGroups



 /**
  * Searches the vector of parent customer IDs and names for a matching customer
  * ID and if found returns a matching parent customer name, otherwise returns
  * null.
  *
  * @param parentCustomerIDSearchKey The customer ID to be use as key for the
  * search
  *
  * @return A customer name
  */
  private String getParentCustomerName(int parentCustomerIDSearchKey)
  {
    String parentCustomerName = null;
    int i = parentCustomerIDs.indexOf(new Integer(parentCustomerIDSearchKey));
    if(i >= 0) parentCustomerName = parentCustomerNames.elementAt(i);

    return parentCustomerName;

  } // getParentCustomerName



 /**
  * Searches the vector of parent customer IDs and names for a matching parent
  * customer name and if found returns a matching parent customer ID,
  * otherwise returns 0.
  *
  * @param parentCustomerName The parent customer name to be use as key for
  * the search
  *
  * @return A parent customer ID
  */
  private int getParentCustomerID(String parentCustomerName)
  {
    Integer parentCustomerID = new Integer(0);

    int i = parentCustomerNames.indexOf(parentCustomerName);
    if(i >= 0) parentCustomerID = parentCustomerIDs.elementAt(i);

    return parentCustomerID.intValue();

  } // getParentCustomerID



 /**
  * Fills the parent customer combo box, the parent customer ID and parent
  * customer name vectors from the tblParentCustomer table.
  */
  private void getParentCustomers() throws Exception
  {
    // Clear the vectors
    parentCustomerIDs.removeAllElements();
    parentCustomerNames.removeAllElements();

    // Insert a blank parent customer ID and name to make it a valid selection
    parentCustomerIDs.addElement(new Integer(0));
    parentCustomerNames.addElement("");

    String query =
        " " +
        " select ID," +
        "        Name" +
        " from   tblParentCustomer" +
        " order by Name" +
        " ";
    try
    {
      ResultSet rs = Params.db_statement.executeQuery(query);
      while(rs.next())
      {
        int parentCustomerID = rs.getInt(1);
        String parentCustomerName = rs.getString(2);

        parentCustomerIDs.addElement(new Integer(parentCustomerID));
        parentCustomerNames.addElement(parentCustomerName);
      } // while
      rs.close();
    } // try
    catch(SQLException ex)
    {
      StringBuilder sb = new StringBuilder();
      sb.append(ex.getMessage());
      sb.append(" [");
      sb.append(ex.getSQLState());
      sb.append("] Database error code:");
      sb.append(ex.getErrorCode());
      throw new Exception(sb.toString());
    } // catch

    parentCustomerName.setDataList(parentCustomerNames);
    parentCustomerName.setPreferredSize(new Dimension(700, 20));

  } // getParentCustomers



 /**
  * Searches the vector of brand IDs and names for a matching brand
  * ID and if found returns a matching brand name, otherwise returns
  * null.
  *
  * @param brandIDSearchKey The brand ID to be use as key for the
  * search
  *
  * @return A brand name
  */
  private String getBrandName(int brandIDSearchKey)
  {
    String brandName = null;
    int i = brandIDs.indexOf(new Integer(brandIDSearchKey));
    if(i >= 0) brandName = brandNames.elementAt(i);

    return brandName;

  } // getBrandName
  

 /**
  * Searches the vector of brand IDs and names for a matching brand name
  * and if found returns a matching brand ID, otherwise returns 0.
  *
  * @param brandName The brand name to be use as key for the search
  *
  * @return A brand ID
  */
  private int getBrandID(String brandName)
  {
    Integer brandID = new Integer(0);

    int i = brandNames.indexOf(brandName);
    if(i >= 0) brandID = brandIDs.elementAt(i);

    return brandID.intValue();

  } // getBrandID



 /**
  * Fills the brand combo box, the brand ID and brand name vectors from
  * the tblBrand table.
  */
  private void getBrands() throws Exception
  {
    // Clear the vectors
    brandIDs.removeAllElements();
    brandNames.removeAllElements();

    // Insert a blank brand ID and name to make it a valid selection
    brandIDs.addElement(new Integer(0));
    brandNames.addElement("");

    String query =
        " " +
        " select ID," +
        "	 Name" +
        " from	 tblBrand" +
        " order by Name" +
        " ";
    try
    {
      ResultSet rs = Params.db_statement.executeQuery(query);
      while(rs.next())
      {
        int brandID = rs.getInt(1);
        String brandName = rs.getString(2);
        if(brandName != null) brandName = brandName.trim();

        brandIDs.addElement(new Integer(brandID));
        brandNames.addElement(brandName);
      } // while
      rs.close();
    } // try
    catch(SQLException ex)
    {
      StringBuilder sb = new StringBuilder();
      sb.append(ex.getMessage());
      sb.append(" [");
      sb.append(ex.getSQLState());
      sb.append("] Database error code:");
      sb.append(ex.getErrorCode());
      throw new Exception(sb.toString());
    } // catch

    // Reloading the brand list would lose the current selection. The selected text is put back
    // after setDataList if it is still in the list.
    String currValue = (String)brand.getSelectedItem();
    brand.setDataList(brandNames);
    if(currValue != null) brand.setSelectedItem(currValue);
    brand.setPreferredSize(new Dimension(200, 20));

  } // getBrands



 /**
  * Searches the vector of user IDs and names for a matching user ID
  * and if found returns a matching user name, otherwise returns
  * an empty string.
  *
  * @param userIDSearchKey The user ID to be use as key for the
  * search
  *
  * @return A user name
  */
  private String getUserName(String userIDSearchKey)
  {
    String userName = "";
    // A null key is treated as "", so a null SalesRepUserID maps to the blank entry at index 0.
    if(userIDSearchKey == null) userIDSearchKey = "";
    int i = userIDs.indexOf(userIDSearchKey);
    if(i >= 0) userName = userNames.elementAt(i);

    return userName;

  } // getUserName



 /**
  * Searches the vector of user IDs and names for a matching user name
  * and if found returns a matching user ID, otherwise returns an empty
  * string.
  *
  * @param userName The user name to be use as key for the search
  *
  * @return A user ID
  */
  private String getUserID(String userName)
  {
    String userID = "";
    if(userName == null) userName = "";
    int i = userNames.indexOf(userName);
    if(i >= 0) userID = userIDs.elementAt(i);

    return userID;

  } // getUserID



 /**
  * Fills the user ID and user name vectors from the tblUser table.
  */
  private void getUsers() throws Exception
  {
    // Clear the vectors
    userIDs.removeAllElements();
    userNames.removeAllElements();

    // Insert a blank user ID and name to make it a valid selection
    userIDs.addElement("");
    userNames.addElement("");

    String query =
        " " +
        " select UserID," +
        "	 UserName" +
        " from	 tblUser" +
        " order by UserName" +
        " ";
    try
    {
      ResultSet rs = Params.db_statement.executeQuery(query);
      while(rs.next())
      {
        String userID = rs.getString(1);
        String userName = rs.getString(2);
        if(userID != null) userID = userID.trim();
        if(userName != null) userName = userName.trim();
        // A user with a blank or null name is listed under its ID, so the combo never shows an
        // empty entry for a real user. The ID vector still holds the real ID.
        if((userName == null || userName.equals("")) && userID != null) userName = userID;

        userIDs.addElement(userID);
        userNames.addElement(userName);
      } // while
      rs.close();
    } // try
    catch(SQLException ex)
    {
      StringBuilder sb = new StringBuilder();
      sb.append(ex.getMessage());
      sb.append(" [");
      sb.append(ex.getSQLState());
      sb.append("] Database error code:");
      sb.append(ex.getErrorCode());
      throw new Exception(sb.toString());
    } // catch

    // Only the name list feeds the combo. IDs are recovered through getUserID by name, so two
    // users with the same name resolve to the first one.
    salesRep.setDataList(userNames);
    salesRep.setPreferredSize(new Dimension(150, 20));

  } // getUsers



 /**
  * Searches the vector of expense type IDs and names for a matching
  * expense type ID and if found returns a matching expense type name,
  * otherwise returns null.
  *
  * @param expenseTypeIDSearchKey The expense type ID to be use as key
  * for the search
  *
  * @return A expense type name
  */
  private String getExpenseTypeName(int expenseTypeIDSearchKey)
  {
    String expenseTypeName = null;
    int i = expenseTypeIDs.indexOf(new Integer(expenseTypeIDSearchKey));
    if(i >= 0) expenseTypeName = expenseTypeNames.elementAt(i);

    return expenseTypeName;

  } // getExpenseTypeName
  

 /**
  * Searches the vector of expense type IDs and names for a matching expense
  * type name and if found returns a matching expense type ID, otherwise
  * returns 0.
  *
  * @param expenseTypeName The expense type name to be use as key for the
  * search
  *
  * @return A expense type ID
  */
  private int getExpenseTypeID(String expenseTypeName)
  {
    Integer expenseTypeID = new Integer(0);

    int i = expenseTypeNames.indexOf(expenseTypeName);
    if(i >= 0) expenseTypeID = expenseTypeIDs.elementAt(i);

    return expenseTypeID.intValue();

  } // getExpenseTypeID



 /**
  * Fills the expense type combo box, the expense type ID and expense
  * type name vectors from the tblExpenseType table.
  */
  private void getExpenseTypes() throws Exception
  {
    // Clear the vectors
    expenseTypeIDs.removeAllElements();
    expenseTypeNames.removeAllElements();

    // Insert a blank expense type ID and name to make it a valid selection
    expenseTypeIDs.addElement(new Integer(0));
    expenseTypeNames.addElement("");

    String query =
        " " +
        " select ID," +
        "	 Name" +
        " from	 tblExpenseType" +
        " order by Name" +
        " ";
    try
    {
      ResultSet rs = Params.db_statement.executeQuery(query);
      while(rs.next())
      {
        int expenseTypeID = rs.getInt(1);
        String expenseTypeName = rs.getString(2);
        if(expenseTypeName != null) expenseTypeName = expenseTypeName.trim();

        expenseTypeIDs.addElement(new Integer(expenseTypeID));
        expenseTypeNames.addElement(expenseTypeName);
      } // while
      rs.close();
    } // try
    catch(SQLException ex)
    {
      StringBuilder sb = new StringBuilder();
      sb.append(ex.getMessage());
      sb.append(" [");
      sb.append(ex.getSQLState());
      sb.append("] Database error code:");
      sb.append(ex.getErrorCode());
      throw new Exception(sb.toString());
    } // catch

    // Same selection-preserving reload as getBrands.
    String currValue = (String)expenseType.getSelectedItem();
    expenseType.setDataList(expenseTypeNames);
    if(currValue != null) expenseType.setSelectedItem(currValue);
    expenseType.setPreferredSize(new Dimension(200, 20));

  } // getExpenseTypes



 /**
  * Gets the current customer ID and, if one is selected, opens it in a
  * CustomerDetails window.
  */
  private void viewCustomer() throws Exception
  {
    
    // The int ID from getCustomerID is widened to long. A value of 0 means the blank entry or an
    // unknown name, and then no window is opened.
    long customerID = getCustomerID((String)customerName.getSelectedItem());
    if(customerID != 0) {
        CustomerDetails customerDetails = new CustomerDetails(this);
        customerDetails.find(
                0, customerID, false, false);
    }

  } // viewCustomer

 /**
  * Callback invoked when a customer has been saved; nothing is done here.
  */
  public void customerSaved(
                              Integer rowId,
                              Long customerID,
                              String customerName,
                              String address,
                              String contactDetails,
                              String customerType) throws Exception
    {
    }
  
  /**
   * Calls the parent's actionSave method.
   * 
   * @throws Exception 
   */
    public void actionSave() throws Exception {
        
        
        
        try {

            // Null parameter arrays make getMethod and invoke look up and call the public
            // no-argument method on the parent. The parent must declare a public actionSave() or a
            // NoSuchMethodException reaches the caller.
            Class theClassParams[] = null;
            Object theActualParams[] = null;

            java.lang.reflect.Method actionSave 
                    = parent.getClass().getMethod(
                                          "actionSave",
                                          theClassParams);
            actionSave.invoke(parent, theActualParams);

        }
        catch ( NoSuchMethodException e ) {
            throw e;
        }
        catch ( IllegalAccessException e ) {
            throw e;
        }
        catch ( InvocationTargetException e ) {
            // The exception thrown inside the parent's method is unwrapped so the caller sees its
            // own message rather than the reflection wrapper.
            throw (Exception)e.getCause();
        }        
        
    
    }



 /**
  * Fetch the previous record in the table.
  */
  private void previousRecord() throws Exception
  {
        
        try {

            // Navigation is delegated to the parent by name, the same way actionSave is. The
            // parent needs a public no-argument previousRecord().
            Class theClassParams[] = null;
            Object theActualParams[] = null;

            java.lang.reflect.Method previousRecord 
                    = parent.getClass().getMethod(
                                          "previousRecord",
                                          theClassParams);
            previousRecord.invoke(parent, theActualParams);

        }
        catch ( NoSuchMethodException e ) {
            throw e;
        }
        catch ( IllegalAccessException e ) {
            throw e;
        }
        catch ( InvocationTargetException e ) {
            throw (Exception)e.getCause();
        }        


  } // previousRecord



 /**
  * Fetch the next record in the table.
  */
  private void nextRecord() throws Exception
  {
        
        try {

            // The parent needs a public no-argument nextRecord().
            Class theClassParams[] = null;
            Object theActualParams[] = null;

            java.lang.reflect.Method nextRecord 
                    = parent.getClass().getMethod(
                                          "nextRecord",
                                          theClassParams);
            nextRecord.invoke(parent, theActualParams);

        }
        catch ( NoSuchMethodException e ) {
            throw e;
        }
        catch ( IllegalAccessException e ) {
            throw e;
        }
        catch ( InvocationTargetException e ) {
            throw (Exception)e.getCause();
        }        


  } // nextRecord



 /**
  * Check that the mandatory fields in the Expense table have values.
  */
  public void checkMand() throws Exception
  {
    // Only the name box for the current customer type is required. The other two may stay blank
    // and are saved as ID 0. A blank choice is recognised by index 0, which relies on the blank
    // entry being first, and a name not in the list by index -1.
    if(customerType.getSelectedIndex() == 0) {
        if(customerName.getSelectedIndex() <= 0) {
            customerName.requestFocus();
            throw new Exception("Please select a customer");
        }
    }
    else if(customerType.getSelectedIndex() == 1) {
        if(customerGroupName.getSelectedIndex() <= 0) {
            customerGroupName.requestFocus();
            throw new Exception("Please select a customer group");
        }
    }
    else if(customerType.getSelectedIndex() == 2) {
        if(parentCustomerName.getSelectedIndex() <= 0) {
            parentCustomerName.requestFocus();
            throw new Exception("Please select a parent customer");
        }
    }

    if(expenseDate.getSelectedDate() == null) {
        expenseDate.requestFocus();
        throw new Exception("Please enter a expense date");
    }

    // An amount of exactly 0.0 is rejected, so a zero-value expense cannot be saved.
    if(expenseAmount.getAmount() == 0.0)
    {
      expenseAmount.requestFocus();
      throw new Exception("Please enter a expense amount");
    } // if

    // The selected item is cast and compared directly, so a null item here would throw rather than
    // show the message.
    if(((String)expenseType.getSelectedItem()).equals(""))
    {
      expenseType.requestFocus();
      throw new Exception("Please select a type");
    } // if

  } // checkMand



 /**
  * Fills the combo boxes, the vectors of ID's and the vectors of names,
  * then clears the fields.
  */
  public void init()
  {
    // Set the amount format
    expenseAmount.setAmountFormat(Params.amountFormat);

    // Fill the combo boxes and get the vectors
    try
    {
      // The lists are loaded in order. If one query fails, the later lists are not reloaded, but
      // the error is shown and clear() still runs.
      getCustomers();
      getCustomerGroups();
      getParentCustomers();
      getBrands();
      getUsers();
      getExpenseTypes();
    } // try
    catch(Exception ex)
    {
      JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error",
                                    JOptionPane.ERROR_MESSAGE);
    } // catch

    // clear() selects index 0 in every list, which requires the blank entries added by the loaders
    // above.
    clear();
    customerName.requestFocus();

  } // init



 /**
  * Clear the field values.
  */
  public void clear()
  {
    // An expenseID of 0 marks a new record. save() checks whether the ID exists, and since a
    // generated ID is not expected to be 0, the first save inserts.
    expenseID = 0;
    previous.setEnabled(false);
    next.setEnabled(false);

    // The type is set first. Its listener then resets the three name boxes and shows the customer
    // card.
    customerType.setSelectedIndex(0);
    customerName.setSelectedIndex(0);
    customerGroupName.setSelectedIndex(0);
    parentCustomerName.setSelectedIndex(0);
    brand.setSelectedIndex(0);
    try{expenseDate.setSelectedDate(null);}catch(Exception e){}
    salesRep.setSelectedIndex(0);
    try{expenseAmount.setAmount("");}catch(Exception e){}
    expenseType.setSelectedIndex(0);
    nominalCode.setText("");
    description.setText("");

    // With foundExpense false, modified() compares the form against empty defaults instead of a
    // database row.
    foundExpense = false;
    customerName.requestFocus();

  } // clear



 /**
  * Finds a given expense in the table matching the expense ID.
  *
  * @param expenseID    The ID to match in the table
  * @param enablePrevious
  * @param enableNext
  */
  public void find(long expenseID, boolean enablePrevious, boolean enableNext) throws Exception
  {
    // Clear the fields
    clear();

    // This is set after clear(), which zeroes it. Reversing the order would always look up ID 0.
    this.expenseID = expenseID;
    previous.setEnabled(enablePrevious);
    next.setEnabled(enableNext);

    // find() runs with the previous/next buttons already set, since clear() disables them.
    find();

  } // find



 /**
  * Finds a a given expense in the table matching the expense ID.
  */
  public void find() throws Exception
  {
    // This stays true while fields are filled so the customerType listener does not reset the name
    // boxes. It is cleared at the end only when no exception is thrown.
    finding       = true;
    foundExpense  = false;

    // Set up the query
    String query =
        " " +
        " select CustomerType," +
        "        CustomerID," +
        "        CustomerGroupID," +
        "        ParentCustomerID," +
        "        BrandID," +
        "        ExpenseDate," +
        "        SalesRepUserID," +
        "        ExpenseAmount," +
        "        ExpenseTypeID," +
        "        NominalCode," +
        "        Description" +
        " from	 tblExpense" +
        " where	 ID = " + expenseID +
        " ";
    try
    {
      ResultSet rs = Params.db_statement.executeQuery(query);
      if(rs.next())
      {
          // getInt returns 0 for SQL NULL, which maps to the blank entry in every lookup.
          int     customerType        = rs.getInt(1);
          int     customerID          = rs.getInt(2);
          int     customerGroupID     = rs.getInt(3);
          int     parentCustomerID    = rs.getInt(4);
          int     brandID             = rs.getInt(5);
          expenseDate.setSelectedDate(rs.getDate(6));
          String  salesRep            = rs.getString(7);
          expenseAmount.setAmount(rs.getDouble(8));
          int     expenseTypeID       = rs.getInt(9);
          nominalCode.setText(rs.getString(10));
          description.setText(rs.getString(11));

        if(salesRep != null) salesRep = salesRep.trim();
        // Text is trimmed after setText so the fields match what modified() compares. It is also
        // trimmed in modified().
        if(!nominalCode.getText().equals(""))  nominalCode.setText(nominalCode.getText().trim());
        if(!description.getText().equals(""))  description.setText(description.getText().trim());

        // The stored type must be 0 to 2. Any other index would make setSelectedIndex throw, and
        // none of the name boxes would be set.
        this.customerType.setSelectedIndex(customerType);
        if(this.customerType.getSelectedIndex() == 0) {
            this.customerName.setSelectedItem(getCustomerName(customerID));
        }
        else if(this.customerType.getSelectedIndex() == 1) {
            customerGroupName.setSelectedItem(getCustomerGroupName(customerGroupID));
        }
        else if(this.customerType.getSelectedIndex() == 2) {
            parentCustomerName.setSelectedItem(getParentCustomerName(parentCustomerID));
        }
        brand.setSelectedItem(getBrandName(brandID));
        // getUserName maps a null or unknown sales rep ID to "", which selects the blank entry.
        this.salesRep.setSelectedItem(getUserName(salesRep));
        expenseType.setSelectedItem(getExpenseTypeName(expenseTypeID));
        // The caret goes back to the start so a long customer name shows its beginning.
        customerName.getAutoTextFieldEditor().setCaretPosition(0);
        description.setCaretPosition(0);

        // This is only set when a row was found. A missing ID leaves the form cleared and
        // foundExpense false.
        foundExpense = true;

      } // if
      rs.close();
    } // try
    catch(SQLException ex)
    {
      StringBuilder sb = new StringBuilder();
      sb.append(ex.getMessage());
      sb.append(" [");
      sb.append(ex.getSQLState());
      sb.append("] Database error code:");
      sb.append(ex.getErrorCode());
      throw new Exception(sb.toString());
    } // catch

    if(foundExpense)
    {
    } // if

    finding = false;
    customerName.requestFocus();

  } // find



 /**
  * Sets the default sales rep and expense date for a new expense.
  */
  public void add()
  {
    try
    {
		// The SYSTEM user is not offered as the default sales rep.
		if(!Params.userID.equals("SYSTEM")) salesRep.setSelectedItem(getUserName(Params.userID));
		expenseDate.setSelectedDate(Params.getCurrentDate().getTime());
    } // try
    catch(Exception ex)
    {
      JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error",
                                    JOptionPane.ERROR_MESSAGE);
    } // catch

  } // add



 /**
  * Commit the changes in the field to the data base.
  */
  public long save() throws Exception
  {
    // Assume adding
    boolean insert = true;

    // Check all mandatory fields
    try
    {
      // Validation runs before any database access, so an invalid form never reaches the insert or
      // update.
      checkMand();
    } // try
    catch(Exception me)
    {
      throw me;
    } // catch

    // Set up a query to determine if the table contains the record
    String select = "select 0 from tblExpense where ID = " + expenseID;
    try
    {
      ResultSet rs = Params.db_statement.executeQuery(select);
      // Any existing row with this ID means update. No row, including ID 0 for a new form, means
      // insert.
      if(rs.next()) insert = false;
      rs.close();
    } // try
    catch(SQLException ex)
    {
      StringBuilder sb = new StringBuilder();
      sb.append(ex.getMessage());
      sb.append(" [");
      sb.append(ex.getSQLState());
      sb.append("] Database error code:");
      sb.append(ex.getErrorCode());
      throw new Exception(sb.toString());
    } // try..catch

    // Declare database friendly String variables for the insert or update statement
    String salesRep           = null;
    String nominalCode        = null;
    String description        = null;

    // Use null if empty String
    if(this.salesRep.getSelectedIndex() > 0)
    {
      salesRep = getUserID((String)this.salesRep.getSelectedItem());
    } // if
    if(!this.nominalCode.getText().equals(""))
    {
      nominalCode = this.nominalCode.getText();
    } // if
    if(!this.description.getText().equals(""))
    {
      description = this.description.getText();
    } // if

    // Create a database date friendly field
    LightDateField expenseDate = new LightDateField();
    expenseDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
    expenseDate.setDate(this.expenseDate.getSelectedDate());

    //// Create the insert or make the update statement
    String saveStatement = "";
    if(insert)
    {
      // Generate a key
      try
      {
        // The new ID is stored in the field, so a second save of the same form finds the row and
        // updates it instead of inserting again.
        expenseID = IDGenerator.getID("tblExpense", "ID");
      } // try
      catch(Exception ex)
      {
        throw ex;
      } // catch

      // Add an insert statement
      saveStatement =
          " " +
          " insert into tblExpense" +
          "	(ID," +
          "    CustomerType," +
          "    CustomerID," +
          "    CustomerGroupID," +
          "    ParentCustomerID," +
          "    BrandID," +
          "    ExpenseDate," +
          "    SalesRepUserID," +
          "	 ExpenseAmount," +
          "    ExpenseTypeID," +
          "    NominalCode," +
          "    Description) values (" +
                expenseID + "," +
                customerType.getSelectedIndex() + "," +
                getCustomerID((String)customerName.getSelectedItem()) + "," +
                getCustomerGroupID((String)customerGroupName.getSelectedItem()) + "," +
                getParentCustomerID((String)parentCustomerName.getSelectedItem()) + "," +
                getBrandID((String)brand.getSelectedItem()) + "," +
                expenseDate.getDBDate() + "," +
                "?," +
                Params.round(expenseAmount.getAmount(), 2) + "," +
                getExpenseTypeID((String)expenseType.getSelectedItem()) + "," +
                "?," +
                "?)" +
          " ";
    } // if
    else
    {
      // Add an update statement
      saveStatement =
        " " +
        " update tblExpense set" +
        "    CustomerType = " + customerType.getSelectedIndex() + "," +
        "    CustomerID = " + getCustomerID((String)customerName.getSelectedItem()) + "," +
        "    CustomerGroupID = " + getCustomerGroupID((String)customerGroupName.getSelectedItem()) + "," +
        "    ParentCustomerID = " + getParentCustomerID((String)parentCustomerName.getSelectedItem()) + "," +
        "    BrandID = " + getBrandID((String)brand.getSelectedItem()) + "," +
        "    ExpenseDate = " + expenseDate.getDBDate() + "," +
        "    SalesRepUserID = ?," +
        "	 ExpenseAmount = " + Params.round(expenseAmount.getAmount(), 2) + "," +
        "    ExpenseTypeID = " + getExpenseTypeID((String)expenseType.getSelectedItem()) + "," +
        "    NominalCode = ?," +
        "    Description = ?" +
        " where  ID = " + expenseID +
        " ";
    } // else

    // Try to make the update or insert, rolling back on failure
    PreparedStatement ps = null;
    try
    {
      // Parameter positions 1 to 3 follow the order of the ? marks in both statements:
      // SalesRepUserID, NominalCode, then Description. Adding a ? before them shifts every index.
      ps = Params.db.prepareStatement(saveStatement);
      setStringOrNull(ps, 1, salesRep);
      setStringOrNull(ps, 2, nominalCode);
      setStringOrNull(ps, 3, description);
      ps.executeUpdate();
      // The change is committed here and rolled back on any failure. Rollback errors are ignored
      // so the original error is the one thrown.
      Params.db.commit();
    } // try
    catch(SQLException ex)
    {
      try{Params.db.rollback();  } catch(SQLException sqle2){}
      StringBuilder sb = new StringBuilder();
      sb.append(ex.getMessage());
      sb.append(" [");
      sb.append(ex.getSQLState());
      sb.append("] Database error code:");
      sb.append(ex.getErrorCode());
      throw new Exception(sb.toString());
    } // catch
    catch(Exception ex)
    {
      try{Params.db.rollback();  } catch(SQLException sqle2){}
      throw ex;
    } // catch
    finally
    {
      // The statement is closed on every path. An error while closing is ignored so it cannot
      // replace the save result.
      if(ps != null) try{ps.close();} catch(SQLException sqle3){}
    } // finally

    // After a save, modified() compares against the stored row, so an unchanged form no longer
    // reports changes.
    foundExpense = true;

    return expenseID;

  } // save



 /**
  * Binds a string value to a statement parameter, using SQL NULL for null.
  */
  private static void setStringOrNull(PreparedStatement ps, int index, String value)
      throws SQLException
  {
    if(value == null) ps.setNull(index, Types.VARCHAR);
    else ps.setString(index, value);

  } // setStringOrNull



 /**
  * Used to determine if the fields have been modified.
  *
  * @return 'true' if they have.
  */
  public boolean modified()
  {
    // When foundExpense is false, the defaults below act as the stored values. A new form with
    // only defaults reports unchanged, and any entry reports modified.
    boolean modifiedFlag  = false;

    // Create a variable for each field
    int     customerType        = 0;
    int     customerID          = 0;
    int     customerGroupID     = 0;
    int     parentCustomerID    = 0;
    int     brandID             = 0;
    LightDateField expenseDate  = new LightDateField();
    String  salesRep            = "";
    float   expenseAmount       = 0;
    int     expenseTypeID       = 0;
    String  nominalCode         = "";
    String  description         = "";

    // Create a database friendly date field
    expenseDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);

    // Create a database friendly date field for the expense date field
    LightDateField expenseDt = new LightDateField();
    expenseDt.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
    // Both dates are formatted the same way and compared as text, so only a difference in the
    // displayed date counts.
    expenseDt.setDate(this.expenseDate.getSelectedDate());

    if(foundExpense)
    {
      // Get the database fields to test against
      String query =
          " " +
          " select CustomerType," +
          "        CustomerID," +
          "        CustomerGroupID," +
          "        ParentCustomerID," +
          "        BrandID," +
          "        ExpenseDate," +
          "        SalesRepUserID," +
          "        ExpenseAmount," +
          "        ExpenseTypeID," +
          "        NominalCode," +
          "        Description" +
          " from   tblExpense" +
          " where  ID = " + expenseID +
          " ";
      try
      {
        ResultSet rs = Params.db_statement.executeQuery(query);
        if(rs.next())
        {
            customerType = rs.getInt(1);
            customerID = rs.getInt(2);
            customerGroupID = rs.getInt(3);
            parentCustomerID = rs.getInt(4);
            brandID = rs.getInt(5);
            expenseDate.setDate(rs.getDate(6));
            salesRep = rs.getString(7);
            expenseAmount = rs.getFloat(8);
            expenseTypeID = rs.getInt(9);
            nominalCode = rs.getString(10);
            description = rs.getString(11);

          if(salesRep != null) salesRep = salesRep.trim();
          else salesRep = "";
          // Null and untrimmed database text are normalised to match the trimmed field text
          // compared below.
          if(description == null) description = "";
          else description = description.trim();
          if(nominalCode == null) nominalCode = "";
          else nominalCode = nominalCode.trim();
        } // if
        rs.close();
      } // try
      catch(Exception ex)
      {
        // Any error while reading the stored row counts as "not modified", so navigation continues
        // without asking to save.
        return false;
      } // catch
    } // if

    // Test the fields for changes
    if(customerType != this.customerType.getSelectedIndex()) modifiedFlag = true;
    if(customerID != getCustomerID((String)customerName.getSelectedItem())) modifiedFlag = true;
    if(customerGroupID != getCustomerGroupID((String)customerGroupName.getSelectedItem())) modifiedFlag = true;
    if(parentCustomerID != getParentCustomerID((String)parentCustomerName.getSelectedItem())) modifiedFlag = true;
    if(brandID != getBrandID((String)brand.getSelectedItem())) modifiedFlag = true;
    if(!expenseDate.getText().equals(expenseDt.getText())) modifiedFlag = true;
    if(!salesRep.equals(getUserID((String)this.salesRep.getSelectedItem()))) modifiedFlag = true;
    // Both amounts are rounded to 2 places and then cast to float before comparing, so tiny
    // differences do not count. For example, a stored 12.345 and a typed 12.35 both round to 12.35
    // and compare equal.
    if((float)Params.round(expenseAmount, 2) != (float)Params.round(this.expenseAmount.getAmount(), 2)) modifiedFlag = true;
    if(expenseTypeID != getExpenseTypeID((String)expenseType.getSelectedItem())) modifiedFlag = true;
    if(!nominalCode.equals(this.nominalCode.getText().trim())) modifiedFlag = true;
    if(!description.equals(this.description.getText().trim())) modifiedFlag = true;

    return modifiedFlag;

  } // modified



 /**
  * Adds a key to the fields for capturing events on the combo boxes.
  *
  * @param l The KeyListener object to add to the fields
  */
  public void addKeyListener(KeyListener l)
  {
    // The listener is attached to each input field rather than the panel, because key events go to
    // the focused field.
    customerType.addKeyListener(l);
    customerName.addKeyListener(l);
    customerGroupName.addKeyListener(l);
    parentCustomerName.addKeyListener(l);
    brand.addKeyListener(l);
    expenseDate.addKeyListener(l);
    salesRep.addKeyListener(l);
    expenseAmount.addKeyListener(l);
    expenseType.addKeyListener(l);
    nominalCode.addKeyListener(l);
    description.addKeyListener(l);

  } // addKeyListener


 /**
  * Deletes a expense from the data base.
  */
 public static void deleteExpense(long expenseID) throws Exception
 {
  // A missing ID deletes nothing and is not reported as an error.
  String delete = "";

  try
  {
    // Make a statement to delete the expense by ID
    delete = " delete from tblExpense where  ID = " + expenseID;

    // Execute the delete expense statement
    Params.db_statement.executeUpdate(delete);
    // The delete is committed at once. Any failure rolls back and is rethrown.
    Params.db.commit();
  } // try
  catch(SQLException ex)
  {
    try{Params.db.rollback();  } catch(SQLException sqle2){}
    StringBuilder sb = new StringBuilder();
    sb.append(ex.getMessage());
    sb.append(" [");
    sb.append(ex.getSQLState());
    sb.append("] Database error code:");
    sb.append(ex.getErrorCode());
    throw new Exception(sb.toString());
  } // catch
  catch(Exception ex)
  {
    try{Params.db.rollback();  } catch(SQLException sqle2){}
    throw ex;
  } // catch

} // deleteExpense



 /**
  * Called when a dialog is closed, gives the focus back to this panel.
  */
  public void dialogClosed()
  {
    requestFocus();

  } // dialogClosed


 /**
  * Get the customer the expense is for.
  * 
  * @return The customer
  */
  public String getCustomer()
  {
      String customer = "";

    // A type index outside 0 to 2 returns "".
    if(customerType.getSelectedIndex() == 0) {
        customer = (String)customerName.getSelectedItem();
    }
    else if(customerType.getSelectedIndex() == 1) {
        customer = (String)customerGroupName.getSelectedItem();
    }
    else if(customerType.getSelectedIndex() == 2) {
        customer = (String)parentCustomerName.getSelectedItem();
    }

    return customer;
  } // getCustomer



 /**
  * Get the brand the expense is for.
  * 
  * @return The brand
  */
  public String getBrand()
  {
    return (String)brand.getSelectedItem();

  } // getBrand



 /**
  * Get the date of the expense.
  * 
  * @return The date
  */
 public String getExpenseDate()
 {
  // The date is returned in the display format from Params, not the database format.
  LightDateField expenseDate = new LightDateField();
  expenseDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
  expenseDate.setDate(this.expenseDate.getSelectedDate());
  return expenseDate.getText();

 } // getExpenseDate



 /**
  * Get the sales rep the expense is for.
  * 
  * @return The sales rep
  */
 public String getSalesRep()
 {
  return (String)salesRep.getSelectedItem();

 } // getSalesRep



 /**
  * Get the amount of the expense.
  * 
  * @return The amount
  */
 public String getExpenseAmount()
 {
  return expenseAmount.getText();

 } // getExpenseAmount



 /**
  * Get the type of the expense.
  * 
  * @return The type
  */
 public String getExpenseType()
 {
  return (String)expenseType.getSelectedItem();

 } // getExpenseType



 /**
  * Get the nominal code.
  * 
  * @return The nominal code
  */
 public String getNominalCode()
 {
  return nominalCode.getText();

 } // getNominalCode



 /**
   * Get the expense description.
   * 
   * @return The description
   */
  public String getDescription()
  {
    return description.getText();

  } // getDescription

} // Expense
