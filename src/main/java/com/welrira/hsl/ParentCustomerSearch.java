/*
 * Builds a search filter panel with three editable, strict auto-complete combo boxes for parent
 * customer name, account manager and customer channel. Each box is filled from a database table,
 * and a pair of parallel ID and name vectors maps its text back to a key. loadDropdowns, called
 * from init, reloads all three lists through the shared Params.db_statement and keeps each box's
 * current text where possible; clear then resets every box to its blank first entry.
 * getWhereClause turns each non-blank choice back into its key and joins the conditions with "and"
 * into a WHERE fragment over tblParentCustomer. It returns null when nothing is chosen.
 */
package com.welrira.hsl;

import com.welrira.textfields.AutoCompleteComboBox;
import com.welrira.utils.StringManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.KeyListener;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

class ParentCustomerSearch extends JPanel {
   
   public static final String[] booleanValues = { "", "Yes", "No" };

   public static final int booleanValue_YES = 1;
   public static final int booleanValue_NO = 2;
   
   public static final String booleanValue_YES_VAL = "Yes";
   public static final String booleanValue_NO_VAL = "No";

   public static final String[] matchingValues = { 
      "Starts with","Contains","Ends with" };
   
   public static final int matchingValue_STARTS_WITH = 0;
   public static final int matchingValue_CONTAINS = 1;
   public static final int matchingValue_ENDS_WITH = 2;

   private Object parent = null;
   /**
    * Used as the parent window for error messages from loadDropdowns.
    */
   private JFrame parentFrame = null;

   private AutoCompleteComboBox parentCustomerName = new AutoCompleteComboBox(new Vector<String>());
   private AutoCompleteComboBox accountManager = new AutoCompleteComboBox(new Vector<String>());
   private AutoCompleteComboBox customerChannel = new AutoCompleteComboBox(new Vector<String>());

   /**
    * These vectors stay index-aligned with each other and with the name box's list. Index 0 always
    * holds the placeholder pair 0 and "", so selected index 0 in a box means "no filter".
    */
   private Vector<Integer> parentCustomerIDs = new Vector<Integer>();
   private Vector<String>  parentCustomerNames = new Vector<String>();
   
   /**
    * User keys are strings, so the placeholder key here is "" rather than 0.
    */
   private Vector<String> userIDs = new Vector<String>();
   private Vector<String> userNames = new Vector<String>();
   
   private Vector<Integer> customerChannelIDs = new Vector<Integer>();
   private Vector<String> customerChannelNames = new Vector<String>();
   
   
   /**
    * Only lays out the controls. The lists stay empty until init or loadDropdowns runs.
    */
   ParentCustomerSearch(Object parent, JFrame parentFrame) {
      this.parent = parent;
      this.parentFrame = parentFrame;
      setupPanel();
   }

   private void setupPanel() {
      
      parentCustomerName.setEditable(true);
      parentCustomerName.setBackground(Color.white);
      parentCustomerName.setStrict(true);
      
      accountManager.setEditable(true);
      accountManager.setBackground(Color.white);
      accountManager.setStrict(true);
      
      customerChannel.setEditable(true);
      customerChannel.setBackground(Color.white);
      customerChannel.setStrict(true);

      JPanel row0Panel = new JPanel();
      row0Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 0,0));
      row0Panel.add(new JLabel("Name:"));
      row0Panel.setBorder(new EmptyBorder(0,5,0,5));
      
      JPanel row1Panel = new JPanel();
      row1Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
      row1Panel.add(parentCustomerName);
      
      JPanel row2Panel = new JPanel();
      row2Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 0,0));
      row2Panel.add(new JLabel("Account manager:"));
      // A spacer label that pushes the "Channel:" label over the channel box in the row below.
      row2Panel.add(new JLabel("                                          "));
      row2Panel.add(new JLabel("Channel:"));
      row2Panel.setBorder(new EmptyBorder(0,5,0,5));
      
      JPanel row3Panel = new JPanel();
      row3Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
      row3Panel.add(accountManager);
      row3Panel.add(new JLabel("     "));
      row3Panel.add(customerChannel);
      
      Box titleBox1 = Box.createVerticalBox();
      titleBox1.add(row0Panel);
      titleBox1.add(Box.createVerticalStrut(2));
      titleBox1.add(row1Panel);
      titleBox1.add(Box.createVerticalStrut(5));
      titleBox1.add(row2Panel);
      titleBox1.add(Box.createVerticalStrut(2));
      titleBox1.add(row3Panel);
                  
      JPanel titlePanel = new JPanel();
      titlePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
      titlePanel.add(titleBox1);
      
      JPanel detailsPanel = new JPanel();
      detailsPanel.setLayout(new BorderLayout());
      detailsPanel.add(titlePanel, BorderLayout.NORTH);
      
      setLayout(new BorderLayout(0,10));
      add(detailsPanel, BorderLayout.NORTH);
      add(detailsPanel(), BorderLayout.CENTER);

      setBorder(new EmptyBorder(5,5,5,5));
   }
   
   private JPanel detailsPanel() {
      JPanel detailsPanel = new JPanel();
      return detailsPanel;
   }
   
   /**
    * Finds a name by key. The int is boxed to Integer, so indexOf compares by value; the result is
    * null when the key is absent. For example, with IDs [0,7] and names ["","North"], the key 7
    * gives "North".
    */
   private String getParentCustomerName(int parentCustomerID) {
      String parentCustomerName = null;
      int i = parentCustomerIDs.indexOf(parentCustomerID);
      if (i >= 0) parentCustomerName = parentCustomerNames.elementAt(i);
      return parentCustomerName;
   }
   /**
    * The reverse lookup uses the first match when names repeat. An unknown name gives 0, the same
    * key as the blank placeholder.
    */
   private int getParentCustomerID(String parentCustomerName) {
      Integer parentCustomerID = new Integer(0);
      int i = parentCustomerNames.indexOf(parentCustomerName);
      if (i >= 0) parentCustomerID = parentCustomerIDs.elementAt(i);
      return parentCustomerID;
   }
   /**
    * Rebuilds the name list from the table in name order, with the placeholder first. An
    * SQLException becomes a plain Exception that carries the SQL state and vendor code.
    */
   private void getParentCustomers() throws Exception {
      parentCustomerIDs.removeAllElements();
      parentCustomerNames.removeAllElements();
      parentCustomerIDs.addElement(new Integer(0));
      parentCustomerNames.addElement("");
      String query = " select ID,"+
                     "\t Name from"+
                     "\t tblParentCustomer order by Name";
      try {
         ResultSet resultSet = Params.db_statement.executeQuery(query);
         while(resultSet.next()) {
            int parentCustomerID = resultSet.getInt(1);
            String parentCustomerName = resultSet.getString(2);
            // Names are trimmed so that the text shown in the box matches the stored entry in
            // later lookups.
            if (parentCustomerName != null) parentCustomerName = parentCustomerName.trim();
            parentCustomerIDs.addElement(new Integer(parentCustomerID));
            parentCustomerNames.addElement(parentCustomerName);
         }
         resultSet.close();
      } catch (SQLException ex) {
         throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
      }
      // The current text is read before setDataList replaces the list, then selected again so that
      // a reload does not lose the user's choice.
      String currValue = (String)parentCustomerName.getSelectedItem();
      parentCustomerName.setDataList(parentCustomerNames);
      if (currValue != null) parentCustomerName.setSelectedItem(currValue);
      parentCustomerName.setPreferredSize(new Dimension(600,20));
   }

   /**
    * A null ID is treated as "" and matches the placeholder, so the result is "" rather than null.
    */
   private String getUserName(String userID) {
      String userName = "";
      if (userID == null) userID = "";
      int i = userIDs.indexOf(userID);
      if (i >= 0) userName = userNames.elementAt(i);
      return userName;
   }
   private String getUserID(String userName) {
      String userID = "";
      if (userName == null) userName = "";
      int i = userNames.indexOf(userName);
      if (i >= 0) userID = userIDs.elementAt(i);
      return userID;
   }
   /**
    * Rebuilds the account-manager list from the user table in user-name order. It trims both
    * columns, and the shown list holds names while the filter uses IDs.
    */
   private void getUsers() throws Exception {
      userIDs.removeAllElements();
      userNames.removeAllElements();
      userIDs.addElement("");
      userNames.addElement("");
      String query = " select UserID,"+
                     "\t UserName from"+
                     "\t tblUser order by UserName";
      try {
         ResultSet resultSet = Params.db_statement.executeQuery(query);
         while(resultSet.next()) {
            String userID = resultSet.getString(1);
            String userName = resultSet.getString(2);
            if (userID != null) userID = userID.trim();
            if (userName != null) userName = userName.trim();
            // A user with a blank name is listed under the ID, so every entry has visible text.
            // For example, the ID "u42" with an empty name appears as "u42".
            if (userName == null || userName.equals("")) {
               if (userID != null) userName = userID;
            }
            userIDs.addElement(userID);
            userNames.addElement(userName);
         }
         resultSet.close();
      } catch (SQLException ex) {
         throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
      }
      String currValue = (String)accountManager.getSelectedItem();
      accountManager.setDataList(userNames);
      if (currValue != null) accountManager.setSelectedItem(currValue);
      accountManager.setPreferredSize(new Dimension(200,20));
   }

   /**
    * Maps channel text to its key, giving 0, the placeholder key, when the text is not listed.
    */
   private int getCustomerChannelID(String customerChannelName) {
      Integer customerChannelID = new Integer(0);
      int i = customerChannelNames.indexOf(customerChannelName);
      if (i >= 0) customerChannelID = customerChannelIDs.elementAt(i);
      return customerChannelID;
   }
   /**
    * Maps a key to its channel text, giving "" when the key is absent.
    */
   private String getCustomerChannelName(int customerChannelID) {
      String customerChannelName = "";
      int i = customerChannelIDs.indexOf(customerChannelID);
      if (i >= 0) customerChannelName = customerChannelNames.elementAt(i);
      return customerChannelName;
   }
   /**
    * Same reload pattern as the parent customers, for the channel table.
    */
   private void getCustomerChannels() throws Exception {
      customerChannelIDs.removeAllElements();
      customerChannelNames.removeAllElements();
      customerChannelIDs.addElement(new Integer(0));
      customerChannelNames.addElement("");
      String query = " select ID,"+
                     "\t Name from"+
                     "\t tblCustomerChannel order by Name";
      try {
         ResultSet resultSet = Params.db_statement.executeQuery(query);
         while(resultSet.next()) {
            int customerChannelID = resultSet.getInt(1);
            String customerChannelName = resultSet.getString(2);
            if (customerChannelName != null) customerChannelName = customerChannelName.trim();
            customerChannelIDs.addElement(new Integer(customerChannelID));
            customerChannelNames.addElement(customerChannelName);
         }
         resultSet.close();
      } catch (SQLException ex) {
         throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
      }
      String currValue = (String)customerChannel.getSelectedItem();
      customerChannel.setDataList(customerChannelNames);
      if (currValue != null) customerChannel.setSelectedItem(currValue);
      customerChannel.setPreferredSize(new Dimension(300,20));
   }

   /**
    * The lists load in a fixed order, and the first failure stops the rest. For example, if the
    * user query fails, the channel list keeps its earlier contents. The error is shown in a dialog
    * and not rethrown.
    */
   public void loadDropdowns() {
      try {
         getParentCustomers();
         getUsers();
         getCustomerChannels();
      } catch (Exception ex) {
         JOptionPane.showMessageDialog(
            parentFrame,
            ex.getMessage(),
            "Error",
            JOptionPane.ERROR_MESSAGE);
      }
   }

   /**
    * Loading comes before clear, because clear selects index 0 of each list.
    */
   public void init() {
      loadDropdowns();
      clear();
      parentCustomerName.requestFocus();
   }

   /**
    * Index 0 is the blank placeholder in every box, so this removes all filters.
    */
   public void clear() {
      parentCustomerName.setSelectedIndex(0);
      accountManager.setSelectedIndex(0);
      customerChannel.setSelectedIndex(0);
      parentCustomerName.requestFocus();
   }

   /**
    * Forwards the listener to the three boxes instead of registering it on the panel, so keys
    * typed in any field reach it.
    */
   public void addKeyListener(KeyListener l) {
      parentCustomerName.addKeyListener(l);
      accountManager.addKeyListener(l);
      customerChannel.addKeyListener(l);
   }

   /**
    * Focus goes to the name box, the first field.
    */
   public void requestFocus() {
      parentCustomerName.requestFocus();
   }
 
   /**
    * Each condition starts with a space, so the fragment can be appended directly to a select
    * statement. For example, the name "North" with key 7 and the channel "Retail" with key 3 give
    * " where tblParentCustomer.ID = 7 and tblParentCustomer.CustomerChannelID = 3".
    */
   public String getWhereClause() throws Exception {
      String whereClause = null;
      // The first chosen filter opens with "where", and each later one is joined with "and".
      if (parentCustomerName.getSelectedIndex() != 0) {
         if (whereClause == null)
            whereClause = " where tblParentCustomer.ID = "+getParentCustomerID((String)parentCustomerName.getSelectedItem());
         else
            whereClause = whereClause + 
               " and tblParentCustomer.ID = "+getParentCustomerID((String)parentCustomerName.getSelectedItem());
      }
      // The shown user name is mapped back to its UserID, passed through
      // StringManager.SQLStringFormat and quoted, because the column holds text.
      if (accountManager.getSelectedIndex() != 0) {
         if (whereClause == null)
            whereClause = " where tblParentCustomer.AccountManager = '"+
               StringManager.SQLStringFormat(getUserID((String)accountManager.getSelectedItem())) + "'";
         else
            whereClause = whereClause + 
               " and tblParentCustomer.AccountManager = '"+
               StringManager.SQLStringFormat(getUserID((String)accountManager.getSelectedItem())) + "'";
      }
      // The chosen channel is compared by numeric key, so its value is not quoted.
      if (customerChannel.getSelectedIndex() != 0) {
         if (whereClause == null)
            whereClause = " where tblParentCustomer.CustomerChannelID = "+
               getCustomerChannelID((String)customerChannel.getSelectedItem());
         else
            whereClause = whereClause + 
               " and tblParentCustomer.CustomerChannelID = "+
               getCustomerChannelID((String)customerChannel.getSelectedItem());
      }
      return whereClause;
   }
}
