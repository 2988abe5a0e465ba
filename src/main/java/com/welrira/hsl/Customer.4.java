package com.welrira.hsl;

import com.moyosoft.connector.ms.outlook.Outlook;
import com.welrira.textfields.AutoCompleteComboBox;
import com.welrira.textfields.TextField;
import com.welrira.utils.EscapeDialog;
import com.welrira.utils.StringManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.StringTokenizer;
import java.util.Vector;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

import org.jdesktop.jdic.desktop.Desktop;
import org.jdesktop.jdic.desktop.Message;

/**
 * Customer details panel. Each lookup list is held as parallel vectors, where element i of the ID
 * vector and element i of the code or name vector describe the same row. Element 0 of every list
 * is a blank entry with ID 0, so a selected index of 0 means "nothing chosen".
 */
class Customer extends JPanel
{
  private JFrame parentFrame;

  private long customerID;

  private JButton next = new JButton(Images.downIcon);

  private TextField customerTradingName = new TextField(60);

  private AutoCompleteComboBox customerType = new AutoCompleteComboBox(Arrays.asList(Params.customerTypes));

  private JCheckBox nationalAccount = new JCheckBox("National Account", false);

  private AutoCompleteComboBox salesRep = new AutoCompleteComboBox(new Vector());

  private TextField salesRepManager = new TextField(15);

  private TextField nationalAccountManager = new TextField(15);

  private AutoCompleteComboBox headOfficeCustomer = new AutoCompleteComboBox(new Vector());

  private AutoCompleteComboBox palletServiceZone = new AutoCompleteComboBox(new Vector());

  private AutoCompleteComboBox priceList = new AutoCompleteComboBox(new Vector());

  private AutoCompleteComboBox parentCustomer = new AutoCompleteComboBox(new Vector());

  private AutoCompleteComboBox salesOrderCurrency = new AutoCompleteComboBox(new Vector());

  private Vector<String> userNames = new Vector<>();

  /**
   * priceListIDs and priceListCodes must stay the same length and in the same order. The lookups
   * use the index found in one vector to read the other.
   */
  private Vector<Integer> priceListIDs = new Vector<>();
  private Vector<String> priceListCodes = new Vector<>();

  private Vector<Integer> parentCustomerIDs = new Vector<>();
  private Vector<String> parentCustomerNames = new Vector<>();

  /**
   * These three vectors run in parallel. Index 0 holds ID 0 with an empty code and name. Index 0
   * is the blank currency choice.
   */
  private Vector<Integer> currencyIDs = new Vector<>();
  private Vector<String> currencyCodes = new Vector<>();
  private Vector<String> currencyNames = new Vector<>();

  /**
   * Fills the pallet service zone combo from the tariff table, with a blank first entry. The rows
   * are not made distinct, so a zone that appears on several tariff rows is listed several times.
   * A null zone is kept as a null entry.
   */
  private void getPalletServiceZones()
    throws Exception
  {
    Vector palletServiceZones = new Vector();
    palletServiceZones.addElement("");

    ResultSet result = null;

    String query = " select Zone" +
                   " from\t tblPalletServiceCompanyTariff" +
                   " order by Zone";

    try
    {
      result = Params.db_statement.executeQuery(query);

      while (result.next())
      {
        String zone = result.getString(1);

        if (zone != null) zone = zone.trim();

        palletServiceZones.addElement(zone);
      }

      result.close();
    }

    catch (SQLException e)
    {
      // SQL failures are rethrown as a plain Exception with the SQL state and vendor code appended
      // to the message. The same wrapping is used throughout this class.
      throw new Exception(e.getMessage() + " [" + e.getSQLState() + "] Database error code:" + e.getErrorCode());
    }

    palletServiceZone.setDataList(palletServiceZones);
    // Only the height is forced to 20. The width stays whatever the combo computed from its new
    // data.
    palletServiceZone.setPreferredSize(new Dimension((int)palletServiceZone.getPreferredSize().getWidth(), 20));
  }

  /**
   * Returns null when the ID is not loaded. getPriceListCode and getParentCustomerName return ""
   * in that case.
   */
  private String getCurrencyCode(int currencyID)
  {
    String currencyCode = null;

    int i = currencyIDs.indexOf(new Integer(currencyID));

    if (i >= 0)
    {
      currencyCode = (String)currencyCodes.elementAt(i);
    }

    return currencyCode;
  }

  private String getCurrencyName(int currencyID)
  {
    String currencyName = null;

    int i = currencyIDs.indexOf(new Integer(currencyID));

    if (i >= 0)
    {
      currencyName = (String)currencyNames.elementAt(i);
    }

    return currencyName;
  }

  /**
   * Returns 0 for an unknown or blank code. 0 is also the ID of the blank entry, so callers cannot
   * tell "not found" from "none selected".
   */
  private int getCurrencyID(String currencyCode)
  {
    Integer currencyID = new Integer(0);

    int i = currencyCodes.indexOf(currencyCode);

    if (i >= 0)
    {
      currencyID = (Integer)currencyIDs.elementAt(i);
    }

    return currencyID.intValue();
  }

  /**
   * Rebuilds the currency lists from scratch, blank entry first. Call it before getPriceLists,
   * because the price list filter reads the current currency selection.
   */
  private void getCurrencies()
    throws Exception
  {
    currencyIDs.removeAllElements();
    currencyCodes.removeAllElements();
    currencyNames.removeAllElements();

    currencyIDs.addElement(new Integer(0));
    currencyCodes.addElement("");
    currencyNames.addElement("");

    ResultSet result = null;

    String query = " select ID," +
                   "        Code," +
                   "\t Name" +
                   " from\t tblCurrency" +
                   " order by Code";

    try
    {
      result = Params.db_statement.executeQuery(query);

      while (result.next())
      {
        int currencyID = result.getInt(1);
        String currencyCode = result.getString(2);
        String currencyName = result.getString(3);

        if (currencyCode != null) currencyCode = currencyCode.trim();
        if (currencyName != null) currencyName = currencyName.trim();

        currencyIDs.addElement(new Integer(currencyID));
        currencyCodes.addElement(currencyCode);
        currencyNames.addElement(currencyName);
      }

      result.close();
    }

    catch (SQLException e)
    {
      throw new Exception(e.getMessage() + " [" + e.getSQLState() + "] Database error code:" + e.getErrorCode());
    }

    // The combo is given the currencyCodes vector itself. A later reload clears that same vector.
    salesOrderCurrency.setDataList(currencyCodes);
    salesOrderCurrency.setPreferredSize(new Dimension(60, 20));
  }

  private int getPriceListID(String priceListCode)
  {
    Integer priceListID = new Integer(0);

    int i = priceListCodes.indexOf(priceListCode);

    if (i >= 0)
    {
      priceListID = (Integer)priceListIDs.elementAt(i);
    }

    return priceListID.intValue();
  }

  private String getPriceListCode(int priceListID)
  {
    String priceListCode = "";

    int i = priceListIDs.indexOf(new Integer(priceListID));

    if (i >= 0)
    {
      priceListCode = (String)priceListCodes.elementAt(i);
    }

    return priceListCode;
  }

  /**
   * Loads the price lists. When a currency other than the blank one is selected, only price lists
   * in that currency are loaded. With the blank currency, or no currency at all, every price list
   * is loaded.
   */
  private void getPriceLists()
    throws Exception
  {
    priceListIDs.removeAllElements();
    priceListCodes.removeAllElements();

    priceListIDs.addElement(new Integer(0));
    priceListCodes.addElement("");

    ResultSet result = null;

    String query = " select ID," +
                   "\t Code" +
                   " from\t tblPriceList";

    // The index check skips the blank entry at 0. The ID is an int taken from the loaded list, so
    // it is concatenated into the SQL without quoting.
    if (salesOrderCurrency.getSelectedIndex() > 0) query += " where  CurrencyID = " + getCurrencyID((String)salesOrderCurrency.getSelectedItem());

    query += " order by Code";

    try
    {
      // Runs on db_statement2, not db_statement. Running a new query on a JDBC Statement closes
      // that Statement's open ResultSet, so the two statements keep separate cursors.
      result = Params.db_statement2.executeQuery(query);

      while (result.next())
      {
        int priceListID = result.getInt(1);
        String priceListCode = result.getString(2);

        if (priceListCode != null) priceListCode = priceListCode.trim();

        priceListIDs.addElement(new Integer(priceListID));
        priceListCodes.addElement(priceListCode);
      }

      result.close();
    }

    catch (SQLException e)
    {
      throw new Exception(e.getMessage() + " [" + e.getSQLState() + "] Database error code:" + e.getErrorCode());
    }

    priceList.setDataList(priceListCodes);

    int width = (int)priceList.getPreferredSize().getWidth();
    // The width is raised to at least 150 pixels. For example, a computed width of 92 becomes 150,
    // while a width of 210 stays 210.
    if (width < 150) width = 150;
    priceList.setPreferredSize(new Dimension(width, 20));
  }

  /**
   * Lookup by display name. If two parent customers share a trimmed name, the first one's ID is
   * always returned.
   */
  private int getParentCustomerID(String parentCustomerName)
  {
    Integer parentCustomerID = new Integer(0);

    int i = parentCustomerNames.indexOf(parentCustomerName);

    if (i >= 0)
    {
      parentCustomerID = (Integer)parentCustomerIDs.elementAt(i);
    }

    return parentCustomerID.intValue();
  }

  private String getParentCustomerName(int parentCustomerID)
  {
    String parentCustomerName = "";

    int i = parentCustomerIDs.indexOf(new Integer(parentCustomerID));

    if (i >= 0)
    {
      parentCustomerName = (String)parentCustomerNames.elementAt(i);
    }

    return parentCustomerName;
  }

  /**
   * Same pattern as getPriceLists: blank entry 0, then rows sorted by name, with the combo at
   * least 150 pixels wide.
   */
  private void getParentCustomers()
    throws Exception
  {
    parentCustomerIDs.removeAllElements();
    parentCustomerNames.removeAllElements();

    parentCustomerIDs.addElement(new Integer(0));
    parentCustomerNames.addElement("");

    ResultSet result = null;

    String query = " select ID," +
                   "\t Name" +
                   " from\t tblParentCustomer" +
                   " order by Name";

    try
    {
      result = Params.db_statement2.executeQuery(query);

      while (result.next())
      {
        int parentCustomerID = result.getInt(1);
        String parentCustomerName = result.getString(2);

        if (parentCustomerName != null) parentCustomerName = parentCustomerName.trim();

        parentCustomerIDs.addElement(new Integer(parentCustomerID));
        parentCustomerNames.addElement(parentCustomerName);
      }

      result.close();
    }

    catch (SQLException e)
    {
      throw new Exception(e.getMessage() + " [" + e.getSQLState() + "] Database error code:" + e.getErrorCode());
    }

    parentCustomer.setDataList(parentCustomerNames);

    int width = (int)parentCustomer.getPreferredSize().getWidth();
    if (width < 150) width = 150;
    parentCustomer.setPreferredSize(new Dimension(width, 20));
  }

  /**
   * Shows the selected sales rep's line manager. When the rep is blank, or the rep's user row is
   * missing, the field is cleared or left unchanged as the code below allows. A null LineManager
   * shows as "".
   */
  private void setSalesRepLineManager()
    throws Exception
  {
    if (salesRep.getSelectedIndex() > 0)
    {
      ResultSet result2 = null;

      String query2 = " select LineManager" +
                      " from   tblUser" +
                      " where  UserID = '" + StringManager.SQLStringFormat(getUserID((String)salesRep.getSelectedItem())) + "'";

      try
      {
        result2 = Params.db_statement2.executeQuery(query2);

        if (result2.next())
        {
          String lineManager = result2.getString(1);

          if (lineManager != null)
          {
            lineManager = lineManager.trim();
          }
          else
          {
            lineManager = "";
          }

          salesRepManager.setText(lineManager);
        }

        result2.close();
      }

      catch (SQLException e)
      {
        throw new Exception(e.getMessage() + " [" + e.getSQLState() + "] Database error code:" + e.getErrorCode());
      }
    }
    else
    {
      salesRepManager.setText("");
    }
  }

  /**
   * Works out the national account flag and manager shown for this customer. Customer type index 4
   * means this customer is itself the head office, so the lookup uses customerID. Otherwise the
   * lookup uses the selected head office customer. If no tblNationalAccount row is found, the
   * checkbox is cleared and the manager field is blanked.
   */
  private void setNationalAccountManager()
    throws Exception
  {
    boolean nationalAccount = false;
    String nationalAccountManager = "";

    // Relies on the position of entries in Params.customerTypes. Reordering that array changes
    // which type is treated here.
    if (customerType.getSelectedIndex() == 4)
    {
      ResultSet result2 = null;

      String query2 = " select tblUser.UserName" +
                      " from   tblUser," +
                      "        tblNationalAccount" +
                      " where  tblUser.UserID = tblNationalAccount.AccountManager and" +
                      "    tblNationalAccount.HOCustomerID = " + customerID;

      try
      {
        result2 = Params.db_statement2.executeQuery(query2);

        if (result2.next())
        {
          nationalAccountManager = result2.getString(1);

          if (nationalAccountManager != null)
          {
            nationalAccountManager = nationalAccountManager.trim();
          }
          else
          {
            nationalAccountManager = "";
          }

          nationalAccount = true;
        }

        result2.close();
      }

      catch (SQLException e)
      {
        throw new Exception(e.getMessage() + " [" + e.getSQLState() + "] Database error code:" + e.getErrorCode());
      }
    }
    else if (headOfficeCustomer.getSelectedIndex() > 0)
    {
      ResultSet result2 = null;

      String query2 = " select tblUser.UserName" +
                      " from   tblUser," +
                      "        tblNationalAccount" +
                      " where  tblUser.UserID = tblNationalAccount.AccountManager and" +
                      "    tblNationalAccount.HOCustomerID = " + getHeadOfficeCustomerID((String)headOfficeCustomer.getSelectedItem());

      try
      {
        result2 = Params.db_statement2.executeQuery(query2);

        if (result2.next())
        {
          nationalAccountManager = result2.getString(1);

          if (nationalAccountManager != null)
          {
            nationalAccountManager = nationalAccountManager.trim();
          }
          else
          {
            nationalAccountManager = "";
          }

          nationalAccount = true;
        }

        result2.close();
      }

      catch (SQLException e)
      {
        throw new Exception(e.getMessage() + " [" + e.getSQLState() + "] Database error code:" + e.getErrorCode());
      }
    }

    // The local variables shadow the fields of the same name, so this. is needed to reach the
    // components.
    this.nationalAccountManager.setText(nationalAccountManager);
    this.nationalAccount.setSelected(nationalAccount);
  }

  /**
   * Ticks the checkbox if this customer already heads a national account. Otherwise it opens a
   * modal dialog to create one. setVisible blocks until the dialog closes, and Cancel or a failed
   * validation leaves the box unticked.
   */
  private void setNationalAccount()
    throws Exception
  {
    long nationalAccountID = 0;

    ResultSet result = null;

    String query = " select ID" +
                   " from   tblNationalAccount" +
                   " where  HOCustomerID = " + customerID;

    try
    {
      result = Params.db_statement.executeQuery(query);

      if (result.next()) nationalAccountID = result.getLong(1);

      result.close();
    }

    catch (SQLException e)
    {
      throw new Exception(e.getMessage() + " [" + e.getSQLState() + "] Database error code:" + e.getErrorCode());
    }

    if (nationalAccountID != 0)
    {
      nationalAccount.setSelected(true);

      return;
    }

    EscapeDialog dialog = new EscapeDialog(parentFrame, "National Account", true);

    TextField nationalAccountNameParam = new TextField(25);
    AutoCompleteComboBox nationalAccountManagerParam = new AutoCompleteComboBox(new Vector());

    nationalAccountNameParam.setText(customerTradingName.getText());

    nationalAccountManagerParam.setEditable(true);
    nationalAccountManagerParam.setBackground(Color.white);
    nationalAccountManagerParam.setFont(nationalAccountManagerParam.getFont().deriveFont(Font.PLAIN));
    // Strict mode limits the manager to entries in userNames, so getUserID is given a known name.
    nationalAccountManagerParam.setStrict(true);
    nationalAccountManagerParam.setDataList(userNames);
    nationalAccountManagerParam.setPreferredSize(new Dimension(110, 20));

    JPanel nationalAccountNamePanel = new JPanel();
    nationalAccountNamePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 4, 0));
    nationalAccountNamePanel.add(nationalAccountNameParam);

    JPanel nationalAccountManagerPanel = new JPanel();
    nationalAccountManagerPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 4, 0));
    nationalAccountManagerPanel.add(nationalAccountManagerParam);

    JPanel headOfficeCustomerLabelsPanel = new JPanel();
    headOfficeCustomerLabelsPanel.setLayout(new GridLayout(2, 0, 0, 7));
    headOfficeCustomerLabelsPanel.add(new JLabel("Name: "));
    headOfficeCustomerLabelsPanel.add(new JLabel("Account manager: "));

    JPanel headOfficeCustomerFieldsPanel = new JPanel();
    headOfficeCustomerFieldsPanel.setLayout(new GridLayout(2, 0, 0, 3));
    headOfficeCustomerFieldsPanel.add(nationalAccountNamePanel);
    headOfficeCustomerFieldsPanel.add(nationalAccountManagerPanel);

    JPanel hoCustomerDetailsPanel = new JPanel();
    hoCustomerDetailsPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    hoCustomerDetailsPanel.add(headOfficeCustomerLabelsPanel);
    hoCustomerDetailsPanel.add(headOfficeCustomerFieldsPanel);

    JButton okay = new JButton("Okay");
    okay.setMnemonic('O');
    okay.setPreferredSize(new Dimension(80, 25));

    okay.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent ae)
      {
        // An empty name or the blank manager at index 0 keeps the dialog open. The checkbox is
        // reset so it never shows ticked without a saved account.
        if (nationalAccountNameParam.getText().equals(""))
        {
          nationalAccount.setSelected(false);

          nationalAccountNameParam.requestFocus();

          JOptionPane.showMessageDialog(dialog, "Please enter a national account name", "Error", JOptionPane.ERROR_MESSAGE);

          return;
        }

        if (nationalAccountManagerParam.getSelectedIndex() == 0)
        {
          nationalAccount.setSelected(false);

          nationalAccountManagerParam.requestFocus();

          JOptionPane.showMessageDialog(dialog, "Please select a national account manager", "Error", JOptionPane.ERROR_MESSAGE);

          return;
        }

        try
        {
          createNationalAccount(nationalAccountNameParam.getText(), getUserID((String)nationalAccountManagerParam.getSelectedItem()));

          dialog.dispose();
        }

        catch (Exception ex)
        {
          JOptionPane.showMessageDialog(dialog, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }
      }
    });

    JButton cancel = new JButton("Cancel");
    cancel.setMnemonic('C');
    cancel.setPreferredSize(new Dimension(80, 25));

    cancel.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent ae)
      {
        nationalAccount.setSelected(false);

        dialog.dispose();
      }
    });

    JPanel buttonPanel = new JPanel();
    buttonPanel.setLayout(new GridLayout(2, 0, 0, 5));
    buttonPanel.add(okay);
    buttonPanel.add(cancel);

    JPanel controlPanel = new JPanel();
    controlPanel.setLayout(new BorderLayout(0, 0));
    controlPanel.add(buttonPanel, BorderLayout.NORTH);
    controlPanel.setBorder(new EmptyBorder(5, 5, 5, 5));

    JPanel detailPanel = new JPanel();
    detailPanel.setLayout(new BorderLayout(0, 0));
    detailPanel.add(hoCustomerDetailsPanel, BorderLayout.NORTH);
    detailPanel.setBorder(new EmptyBorder(5, 5, 5, 5));

    dialog.getContentPane().add(detailPanel, BorderLayout.CENTER);
    dialog.getContentPane().add(controlPanel, BorderLayout.EAST);
    dialog.pack();

    Point point = Params.frame.getLocation();

    int frameHeight = Params.frame.getHeight();
    int frameWidth = Params.frame.getWidth();

    int dialogHeight = dialog.getHeight();
    int dialogWidth = dialog.getWidth();

    // Centres the dialog on the main frame. For example, a 1000x700 frame with a 300x100 dialog
    // gives an offset of (350, 300) from the frame's top-left corner.
    int translateX = frameWidth / 2 - dialogWidth / 2;
    int translateY = frameHeight / 2 - dialogHeight / 2;

    point.translate(translateX, translateY);

    dialog.setLocation(point);
    dialog.setVisible(true);
  }

  /**
   * Inserts the national account row, then marks the customer and every customer whose
   * HOCustomerID is this customer. Both statements are committed together, and any SQL error rolls
   * both back. This depends on the connection having auto-commit turned off.
   */
  private void createNationalAccount(String name, String accountManager)
    throws Exception
  {
    String nationalAccountName = "'" + StringManager.SQLStringFormat(name) + "'";
    String nationalAccountManager = "'" + StringManager.SQLStringFormat(accountManager) + "'";

    // The ID is taken before the transaction starts, so an ID is used up even if the insert then
    // fails.
    long nationalAccountID = IDGenerator.getID("tblNationalAccount", "ID");

    try
    {
      String saveStatement = " insert into tblNationalAccount" +
                             "   (ID," +
                             "    Name," +
                             "    HOCustomerID," +
                             "    AccountManager," +
                             "    Active," +
                             "    CallAllowed," +
                             "    POSAvailable)" +
                             " values (" +
                             nationalAccountID + "," +
                             nationalAccountName + "," +
                             customerID + "," +
                             nationalAccountManager + "," +
                             "'T'," +
                             "'F'," +
                             "'F')";

      Params.db_statement.executeUpdate(saveStatement);

      saveStatement = " update tblCustomer" +
                      " set    NationalAccount = 'T'" +
                      " where  ID = " + customerID + " or" +
                      "     ID in (select ID from tblCustomer where HOCustomerID = " + customerID + ")";

      Params.db_statement.executeUpdate(saveStatement);

      // The checkbox is ticked before commit. If commit throws, it stays ticked while the data is
      // rolled back.
      nationalAccount.setSelected(true);

      Params.db.commit();
    }

    catch (SQLException e)
    {
      try
      {
        Params.db.rollback();
      }

      catch (SQLException e2)
      {
      }

      throw new Exception(e.getMessage() + " [" + e.getSQLState() + "] Database error code:" + e.getErrorCode());
    }
  }

  /**
   * Opens a mail to the given comma- or semicolon-separated recipients. It tries Outlook
   * automation first. If Outlook cannot be started, or its current user cannot be read, it falls
   * back to the desktop's default mail client through JDIC. The subject and body are always empty.
   */
  private void emailCustomer(String emailToList)
    throws Exception
  {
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
        // The raw recipient string is passed to Outlook unsplit. Only the fallback path tokenises
        // it.
        SendEmail.sendOutlookMsg(emailToList, null, null, emailSubject, emailMessage, importanceType, null, true);
      }
      else
      {
        Vector toAddr = new Vector();

        // Both ',' and ';' separate addresses, and empty tokens are never produced. Whitespace
        // around an address is kept.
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
}
