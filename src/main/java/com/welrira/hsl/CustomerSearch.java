/*
 * Provides a Swing panel of customer search criteria and turns whatever the user has filled in
 * into an SQL WHERE fragment over tblCustomer. The constructor only builds the widgets and layout.
 * init() calls loadDropdowns, which fills each lookup combo from the database, works out whether
 * the current user's customers are limited by sales rep, and then loads the customer lists last.
 * Each lookup combo is backed by a pair of ID and name Vectors whose index 0 is a blank "any"
 * entry. Private helpers map a displayed name back to its ID. getWhereClause reads every widget
 * and joins one condition per filled field with "and".
 */
package com.welrira.hsl;

import com.welrira.textfields.AutoCompleteComboBox;
import com.welrira.textfields.TextField;
import com.welrira.utils.StringManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyListener;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

class CustomerSearch extends JPanel
{
  /**
   * Shared by the six plain Yes/No combos. Index 0 is the empty entry and means "don't filter".
   * getWhereClause maps index 1 to 'T' and index 2 to 'F', so the array order must stay in step
   * with booleanValue_YES and booleanValue_NO.
   */
  public static final String[] booleanValues = new String[] { "", "Yes", "No" };

  /**
   * These are positions in booleanValues and are compared with getSelectedIndex(), not with the
   * text. Moving "Yes" or "No" in the array would silently swap which flag value is searched for.
   */
  public static final int booleanValue_YES = 1;
  public static final int booleanValue_NO = 2;

  /**
   * Display text of the same two entries, equal to booleanValues[1] and booleanValues[2].
   */
  public static final String booleanValue_YES_VAL = "Yes";
  public static final String booleanValue_NO_VAL = "No";

  public static final String[] matchingValues = new String[] { "Starts with", "Contains", "Ends with" };

  /**
   * Positions of the three entries in matchingValues, 0 to 2 in array order.
   */
  public static final int matchingValue_STARTS_WITH = 0;
  public static final int matchingValue_CONTAINS = 1;
  public static final int matchingValue_ENDS_WITH = 2;

  private Object parent = null;
  /**
   * Owner frame for the error dialogs raised by the combo listeners and by the access-rights
   * queries in loadDropdowns. The outer failure dialog in loadDropdowns uses Params.frame instead.
   */
  private JFrame parentFrame = null;

  private AutoCompleteComboBox customerTradingName = new AutoCompleteComboBox(new Vector<String>());
  /**
   * Filled from the fixed Params.customerTypes array rather than the database. getWhereClause uses
   * the selected position itself as tblCustomer.CustomerTypeID and treats position 0 as no filter,
   * so the array order must follow the type IDs.
   */
  private AutoCompleteComboBox customerType = new AutoCompleteComboBox(Arrays.asList(Params.customerTypes));
  private AutoCompleteComboBox customerLegalName = new AutoCompleteComboBox(new Vector<String>());
  private TextField accountNumber = new TextField(9);
  /**
   * Like customerType, the selected position of this list is written straight into the query as
   * CustomerStatusID. Params.customerStatus must therefore stay in ID order, with position 0 read
   * as "any".
   */
  private AutoCompleteComboBox customerStatus = new AutoCompleteComboBox(Arrays.asList(Params.customerStatus));
  private AutoCompleteComboBox customerChannel = new AutoCompleteComboBox(new Vector<String>());
  /**
   * Plain JComboBoxes over booleanValues; setupAccountAdminPanel makes the three account ones
   * non-editable, so only blank, Yes or No can be chosen.
   */
  private JComboBox nationalAccount = new JComboBox(booleanValues);
  private JComboBox porterage = new JComboBox(booleanValues);
  private JComboBox archived = new JComboBox(booleanValues);
  private TextField customerNameContains = new TextField(40);
  private AutoCompleteComboBox salesRep = new AutoCompleteComboBox(new Vector<String>());
  private AutoCompleteComboBox nationalAccountManager = new AutoCompleteComboBox(new Vector<String>());
  private AutoCompleteComboBox headOfficeCustomer = new AutoCompleteComboBox(new Vector<String>());
  private AutoCompleteComboBox rtmCustomer = new AutoCompleteComboBox(new Vector<String>());
  private AutoCompleteComboBox customerGroup = new AutoCompleteComboBox(new Vector<String>());
  private AutoCompleteComboBox parentCustomer = new AutoCompleteComboBox(new Vector<String>());
  private AutoCompleteComboBox brandStocked = new AutoCompleteComboBox(new Vector<String>());
  private AutoCompleteComboBox variety = new AutoCompleteComboBox(new Vector<String>());
  private JComboBox accountOnHold = new JComboBox(booleanValues);
  private JComboBox proForma = new JComboBox(booleanValues);
  private JComboBox collectOrders = new JComboBox(booleanValues);
  /**
   * Assigned in the constructor from the list for the current Params.location. Its selected
   * position is used directly as DutyStatusID in getWhereClause.
   */
  private AutoCompleteComboBox dutyStatus;
  private TextField LCBExciseDutyAccount = new TextField(6);
  private TextField LCBCustomsDutyAccount = new TextField(6);
  private AutoCompleteComboBox palletServiceZone = new AutoCompleteComboBox(new Vector<String>());
  private TextField sageAccountNumber = new TextField(10);
  private TextField sageDeliveryAddressCode = new TextField(10);
  private TextField customerAddress = new TextField(20);
  private TextField customerPostcode = new TextField(8);
  private TextField customerPhoneNumber = new TextField(14);
  private TextField customerFaxNumber = new TextField(14);
  private TextField customerEmailAddress = new TextField(20);

  /**
   * Parallel lists behind the lookup combos: for each pair, position i of the ID Vector belongs to
   * position i of the name Vector. Every get* loader clears both, puts a 0 or "" ID with an ""
   * name at position 0, then appends rows in query order. Lookups run indexOf on one list and
   * elementAt on the other, so two entries with the same name always resolve to the first one's
   * ID.
   */
  private Vector<Integer> customerTradingIDs = new Vector<Integer>();
  private Vector<String> customerTradingNames = new Vector<String>();
  private Vector<Integer> customerLegalIDs = new Vector<Integer>();
  private Vector<String> customerLegalNames = new Vector<String>();
  private Vector<Integer> customerChannelIDs = new Vector<Integer>();
  private Vector<String> customerChannelNames = new Vector<String>();
  /**
   * Sales rep lookup; IDs are text user IDs rather than numbers, so the "no entry" ID is the empty
   * string.
   */
  private Vector<String> userIDs = new Vector<String>();
  private Vector<String> userNames = new Vector<String>();
  /**
   * National account manager lookup, also keyed by text user ID and loaded separately from the
   * sales rep list.
   */
  private Vector<String> nationalAccountManagerIDs = new Vector<String>();
  private Vector<String> nationalAccountManagerNames = new Vector<String>();
  private Vector<Integer> headOfficeCustomerIDs = new Vector<Integer>();
  private Vector<String> headOfficeCustomerNames = new Vector<String>();
  private Vector<Integer> rtmCustomerIDs = new Vector<Integer>();
  private Vector<String> rtmCustomerNames = new Vector<String>();
  private Vector<Integer> customerGroupIDs = new Vector<Integer>();
  private Vector<String> customerGroupNames = new Vector<String>();
  private Vector<Integer> parentCustomerIDs = new Vector<Integer>();
  private Vector<String> parentCustomerNames = new Vector<String>();
  private Vector<Integer> brandIDs = new Vector<Integer>();
  private Vector<String> brandNames = new Vector<String>();
  /**
   * Varieties have no IDs: the brand-stocked filter compares the variety text itself, so a single
   * list is enough.
   */
  private Vector<String> varieties = new Vector<String>();

  /**
   * Set by loadDropdowns when the user's tblAccessRights row holds "T". When true, the sales rep
   * combo is fixed to the current user and disabled, and clear() leaves that selection alone.
   */
  private boolean restrictCustomerBySalesRep = false;
  /**
   * True when the user has at least one row in tblCustomerAccessRights. It is only worked out when
   * restrictCustomerBySalesRep is false. getUsers, getCustomers and getWhereClause each add the
   * same "own or listed reps" condition when it is set.
   */
  private boolean restrictCustomerBySalesRepList = false;

  /**
   * No database work happens here. Apart from the combos built from Params arrays, the lookup
   * lists stay empty until init() or loadDropdowns() is called.
   */
  CustomerSearch(Object parent, JFrame parentFrame)
  {
    this.parent = parent;
    this.parentFrame = parentFrame;

    // Params.location chooses the duty status entries: 0 gives the UK list and 1 the IRE list. The
    // assignment has to come before setupPanel, because setupAccountAdminPanel configures
    // dutyStatus.
    if (Params.location == 0)
    {
      dutyStatus = new AutoCompleteComboBox(Arrays.asList(Params.dutyStatus_UK));
    }
    else if (Params.location == 1)
    {
      dutyStatus = new AutoCompleteComboBox(Arrays.asList(Params.dutyStatus_IRE));
    }

    setupPanel();
  }

  /**
   * Builds the top block of name, type, account, status and flag criteria as alternating label
   * rows and field rows. It puts the "Details" and "Address & Contacts" tabs beneath them, and the
   * helpers that build those tabs also configure their combos.
   */
  private void setupPanel()
  {
    customerTradingName.setEditable(true);
    customerTradingName.setBackground(Color.white);
    customerTradingName.setStrict(true);

    customerType.setEditable(true);
    customerType.setBackground(Color.white);
    customerType.setStrict(true);
    // The type combo gets a fixed 100x20 size here. The trading and legal name combos get their
    // 700 px width later, in getCustomers.
    customerType.setPreferredSize(new Dimension(100,20));

    customerLegalName.setEditable(true);
    customerLegalName.setBackground(Color.white);
    customerLegalName.setStrict(true);

    customerStatus.setEditable(true);
    customerStatus.setBackground(Color.white);
    customerStatus.setStrict(true);
    customerStatus.setPreferredSize(new Dimension(150,20));

    customerChannel.setEditable(true);
    customerChannel.setBackground(Color.white);
    customerChannel.setStrict(true);

    // customerTradingName panel
    JPanel row0Panel = new JPanel();
    row0Panel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
    row0Panel.add(new JLabel("Trading Name:"));
    // A long run of spaces acts as a spacer so that "Type:" sits roughly above customerType in the
    // field row below. Its width depends on the label font, so it needs adjusting if the 700 px
    // width set in getCustomers changes.
    row0Panel.add(new JLabel("                                                                                                                                                                                                                "));
    row0Panel.add(new JLabel("Type:"));
    row0Panel.setBorder(new EmptyBorder(0, 5, 0, 5));

    // Field rows use a 5 px horizontal gap, while label rows use none but have a 5 px side border;
    // the two line up only while both keep these values.
    JPanel row1Panel = new JPanel();
    row1Panel.setLayout(new FlowLayout(FlowLayout.LEFT,5,0));
    row1Panel.add(customerTradingName);
    row1Panel.add(customerType);

    // customerLegalName panel
    JPanel row2Panel = new JPanel();
    row2Panel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
    row2Panel.add(new JLabel("Legal Name:"));
    // Same spacing trick as in the trading name row, pushing "Account number:" over the
    // accountNumber field.
    row2Panel.add(new JLabel("                                                                                                                                                                                                                    "));
    row2Panel.add(new JLabel("Account number:"));
    row2Panel.setBorder(new EmptyBorder(0, 5, 0, 5));

    JPanel row3Panel = new JPanel();
    row3Panel.setLayout(new FlowLayout(FlowLayout.LEFT,5,0));
    row3Panel.add(customerLegalName);
    row3Panel.add(accountNumber);

    // status and channel and archived panel
    JPanel row4Panel = new JPanel();
    row4Panel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
    row4Panel.add(new JLabel("Status:"));
    // Shorter spacer so "Channel:" lands over customerChannel, which follows customerStatus (150
    // px wide) and a five-space label in row 5.
    row4Panel.add(new JLabel("                                              "));
    row4Panel.add(new JLabel("Channel:"));
    row4Panel.setBorder(new EmptyBorder(0, 5, 0, 5));

    JPanel row5Panel = new JPanel();
    row5Panel.setLayout(new FlowLayout(FlowLayout.LEFT,5,0));
    row5Panel.add(customerStatus);
    row5Panel.add(new JLabel("     "));
    row5Panel.add(customerChannel);
    row5Panel.add(new JLabel("     National Account: "));
    row5Panel.add(nationalAccount);
    row5Panel.add(new JLabel("     Porterage: "));
    row5Panel.add(porterage);
    row5Panel.add(new JLabel("     Archived: "));
    row5Panel.add(archived);

    // customerName contains panel
    JPanel row6Panel = new JPanel();
    row6Panel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
    row6Panel.add(new JLabel("Trading or Legal Name Contains:"));
    row6Panel.setBorder(new EmptyBorder(0, 5, 0, 5));

    JPanel row7Panel = new JPanel();
    row7Panel.setLayout(new FlowLayout(FlowLayout.LEFT,5,0));
    row7Panel.add(customerNameContains);

    // Stacks the label/field row pairs with 2 px between a label row and its fields and 5 px after
    // each pair.
    Box titleBox1 = Box.createVerticalBox();
    titleBox1.add(row0Panel);
    titleBox1.add(Box.createVerticalStrut(2));
    titleBox1.add(row1Panel);
    titleBox1.add(Box.createVerticalStrut(5));
    titleBox1.add(row2Panel);
    titleBox1.add(Box.createVerticalStrut(2));
    titleBox1.add(row3Panel);
    titleBox1.add(Box.createVerticalStrut(5));
    titleBox1.add(row4Panel);
    titleBox1.add(Box.createVerticalStrut(2));
    titleBox1.add(row5Panel);
    titleBox1.add(Box.createVerticalStrut(5));
    titleBox1.add(row6Panel);
    titleBox1.add(Box.createVerticalStrut(2));
    titleBox1.add(row7Panel);
    titleBox1.add(Box.createVerticalStrut(5));

    // Wrapping the box in a left-aligned FlowLayout lets it keep its preferred width. Added
    // straight to the BorderLayout NORTH region, it would be stretched to the full panel width.
    JPanel titlePanel = new JPanel();
    titlePanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
    titlePanel.add(titleBox1);

    JPanel detailsPanel = new JPanel();
    detailsPanel.setLayout(new BorderLayout());

    detailsPanel.add(titlePanel, BorderLayout.NORTH);

    // Each tab body comes from a helper that also sets up the widgets it holds, so the helpers
    // must run before any of those widgets are used.
    JTabbedPane customerPane = new JTabbedPane();
    customerPane.add("Details", setupCustomerDetailsPanel());
    customerPane.add("Address & Contacts", setupDetailsPanel());

    // Criteria block on top, tabs filling the rest, with a 10 px vertical gap between them.
    setLayout(new BorderLayout(0,10));
    add(detailsPanel, BorderLayout.NORTH);
    add(customerPane, BorderLayout.CENTER);

    setBorder(new EmptyBorder(5, 5, 5, 5));
  }

  /**
   * Configures the sales rep, account manager, head office, RTM, group, parent, brand and variety
   * combos. It wires the listeners that make one combo reload another, then lays these out on the
   * left with the account admin block on the right.
   */
  private JPanel setupCustomerDetailsPanel()
  {
    salesRep.setEditable(true);
    salesRep.setBackground(Color.white);
    salesRep.setFont(salesRep.getFont().deriveFont(Font.PLAIN));
    salesRep.setStrict(true);
    // Choosing a sales rep reloads the trading and legal name lists, so they only offer that rep's
    // customers. Listener methods cannot throw checked exceptions, so a failed reload is shown as
    // an error dialog instead.
    salesRep.addActionListener(
      new ActionListener()
      {
        public void actionPerformed(ActionEvent ae)
        {
          try
          {
            getCustomers();
          }
          catch (Exception ex)
          {
            JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
          }
        }
      });
    salesRep.addItemListener(
      new ItemListener()
      {
        public void itemStateChanged(ItemEvent ie)
        {
          // An item change fires a DESELECTED event for the old entry and a SELECTED event for the
          // new one. Reloading only on SELECTED keeps the deselection from starting a second
          // query.
          if (ie.getStateChange() == ItemEvent.SELECTED)
          {
            try
            {
              getCustomers();
            }
            catch (Exception ex)
            {
              JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
            }
          }
        }
      });

    nationalAccountManager.setEditable(true);
    nationalAccountManager.setBackground(Color.white);
    nationalAccountManager.setFont(nationalAccountManager.getFont().deriveFont(Font.PLAIN));
    nationalAccountManager.setStrict(true);

    headOfficeCustomer.setEditable(true);
    headOfficeCustomer.setBackground(Color.white);
    headOfficeCustomer.setFont(headOfficeCustomer.getFont().deriveFont(Font.PLAIN));
    headOfficeCustomer.setStrict(true);

    rtmCustomer.setEditable(true);
    rtmCustomer.setBackground(Color.white);
    rtmCustomer.setFont(rtmCustomer.getFont().deriveFont(Font.PLAIN));
    rtmCustomer.setStrict(true);

    customerGroup.setEditable(true);
    customerGroup.setBackground(Color.white);
    customerGroup.setFont(customerGroup.getFont().deriveFont(Font.PLAIN));
    customerGroup.setStrict(true);

    parentCustomer.setEditable(true);
    parentCustomer.setBackground(Color.white);
    parentCustomer.setFont(parentCustomer.getFont().deriveFont(Font.PLAIN));
    parentCustomer.setStrict(true);

    brandStocked.setEditable(true);
    brandStocked.setBackground(Color.white);
    brandStocked.setFont(brandStocked.getFont().deriveFont(Font.PLAIN));
    brandStocked.setStrict(true);
    // Changing the brand rebuilds the variety list for that brand. The variety text is saved first
    // and put back afterwards, so a variety the user already chose survives the reload where the
    // combo accepts it.
    brandStocked.addActionListener(
      new ActionListener()
      {
        public void actionPerformed(ActionEvent ae)
        {
          // getVarieties reads brandStocked's current selection, so at this point it already
          // filters by the brand just chosen.
          String currVariety = (String)variety.getSelectedItem();
          try
          {
            getVarieties();
          }
          catch (Exception ex)
          {
            JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
          }
          // Only a non-empty earlier choice is restored; an empty one is left as whatever
          // getVarieties selected.
          if (currVariety != null && !currVariety.equals(""))
          {
            variety.setSelectedItem(currVariety);
          }
        }
      });
    brandStocked.addItemListener(
      new ItemListener()
      {
        public void itemStateChanged(ItemEvent ie)
        {
          // Same SELECTED-only guard as the sales rep item listener, so a brand change doesn't
          // rebuild the varieties once for the old entry and again for the new one.
          if (ie.getStateChange() == ItemEvent.SELECTED)
          {
            String currVariety = (String)variety.getSelectedItem();
            try
            {
              getVarieties();
            }
            catch (Exception ex)
            {
              JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
            }
            if (currVariety != null && !currVariety.equals(""))
            {
              variety.setSelectedItem(currVariety);
            }
          }
        }
      });

    variety.setEditable(true);
    variety.setBackground(Color.white);
    variety.setFont(variety.getFont().deriveFont(Font.PLAIN));
    // The only AutoCompleteComboBox here that is left non-strict; all the others call
    // setStrict(true).
    variety.setStrict(false);

    // Left hand panel
    JPanel salesRepPanel = new JPanel();
    salesRepPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
    salesRepPanel.add(salesRep);

    JPanel nationalAccountManagerPanel = new JPanel();
    nationalAccountManagerPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
    nationalAccountManagerPanel.add(nationalAccountManager);

    JPanel headOfficePanel = new JPanel();
    headOfficePanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
    headOfficePanel.add(headOfficeCustomer);

    JPanel rtmCustomerPanel = new JPanel();
    rtmCustomerPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
    rtmCustomerPanel.add(rtmCustomer);

    JPanel customerGroupPanel = new JPanel();
    customerGroupPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
    customerGroupPanel.add(customerGroup);

    JPanel parentCustomerPanel = new JPanel();
    parentCustomerPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
    parentCustomerPanel.add(parentCustomer);

    JPanel brandStockedPanel = new JPanel();
    brandStockedPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
    brandStockedPanel.add(brandStocked);

    JPanel varietyPanel = new JPanel();
    varietyPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
    varietyPanel.add(variety);

    // The label grid and the field grid sit side by side, and row N of one belongs to row N of the
    // other. Adding a field means adding its label at the same position and raising both row
    // counts, here 8.
    JPanel labelsPanel = new JPanel();
    labelsPanel.setLayout(new GridLayout(8, 0, 0, 7));
    labelsPanel.add(new JLabel("Sales rep: "));
    labelsPanel.add(new JLabel("National account manager: "));
    labelsPanel.add(new JLabel("Head office: "));
    labelsPanel.add(new JLabel("RTM: "));
    labelsPanel.add(new JLabel("Group: "));
    labelsPanel.add(new JLabel("Parent customer: "));
    labelsPanel.add(new JLabel("Brand stocked: "));
    labelsPanel.add(new JLabel("Brand variety stocked: "));

    JPanel fieldsPanel = new JPanel();
    // Fields get a 3 px vertical gap against the labels' 7 px, because the field rows are taller
    // than the plain labels.
    fieldsPanel.setLayout(new GridLayout(8, 0, 0, 3));
    fieldsPanel.add(salesRepPanel);
    fieldsPanel.add(nationalAccountManagerPanel);
    fieldsPanel.add(headOfficePanel);
    fieldsPanel.add(rtmCustomerPanel);
    fieldsPanel.add(customerGroupPanel);
    fieldsPanel.add(parentCustomerPanel);
    fieldsPanel.add(brandStockedPanel);
    fieldsPanel.add(varietyPanel);

    JPanel topLeftPanel = new JPanel();
    topLeftPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
    topLeftPanel.add(labelsPanel);
    topLeftPanel.add(fieldsPanel);

    JPanel leftPanel = new JPanel();
    leftPanel.setLayout(new BorderLayout(0,10));
    // Putting the grids in NORTH keeps them at the top of the tab instead of spreading out
    // vertically.
    leftPanel.add(topLeftPanel, BorderLayout.NORTH);

    // Left hand panel on the west, account admin panel on the east
    JPanel detailsPanel = new JPanel();
    detailsPanel.setLayout(new BorderLayout(10, 10));

    detailsPanel.add(leftPanel, BorderLayout.WEST);
    // The account admin block goes in EAST, so it keeps its preferred width and sits to the right
    // of the left-hand column.
    detailsPanel.add(setupAccountAdminPanel(), BorderLayout.EAST);

    detailsPanel.setBorder(new EmptyBorder(5, 5, 5, 5));

    return detailsPanel;
  }

  /**
   * Builds the account flags, duty, pallet zone and Sage criteria as a 9-row label/field grid,
   * with the same row-matching rule as the left-hand column.
   */
  private JPanel setupAccountAdminPanel()
  {
    accountOnHold.setEditable(false);
    accountOnHold.setBackground(Color.white);
    accountOnHold.setFont(accountOnHold.getFont().deriveFont(Font.PLAIN));
    // Keeps the computed width but forces the height to 20 px, the same height the
    // AutoCompleteComboBoxes get from their setPreferredSize calls.
    accountOnHold.setPreferredSize(new Dimension((int)accountOnHold.getPreferredSize().getWidth(), 20));

    proForma.setEditable(false);
    proForma.setBackground(Color.white);
    proForma.setFont(proForma.getFont().deriveFont(Font.PLAIN));
    proForma.setPreferredSize(new Dimension((int)proForma.getPreferredSize().getWidth(), 20));

    collectOrders.setEditable(false);
    collectOrders.setBackground(Color.white);
    collectOrders.setFont(collectOrders.getFont().deriveFont(Font.PLAIN));
    collectOrders.setPreferredSize(new Dimension((int)collectOrders.getPreferredSize().getWidth(), 20));

    dutyStatus.setEditable(true);
    dutyStatus.setBackground(Color.white);
    dutyStatus.setFont(dutyStatus.getFont().deriveFont(Font.PLAIN));
    dutyStatus.setStrict(true);
    // dutyStatus must already be non-null here, which the constructor ensures for locations 0 and
    // 1.
    dutyStatus.setPreferredSize(new Dimension((int)dutyStatus.getPreferredSize().getWidth(), 20));

    palletServiceZone.setEditable(true);
    palletServiceZone.setBackground(Color.white);
    palletServiceZone.setFont(palletServiceZone.getFont().deriveFont(Font.PLAIN));
    // palletServiceZone gets its final size in getPalletServiceZones, which keeps the width
    // computed from the loaded zones and sets the height to 20.
    palletServiceZone.setStrict(true);

    JPanel accountOnHoldPanel = new JPanel();
    accountOnHoldPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
    accountOnHoldPanel.add(accountOnHold);

    JPanel proFormaPanel = new JPanel();
    proFormaPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
    proFormaPanel.add(proForma);

    JPanel collectOrdersPanel = new JPanel();
    collectOrdersPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
    collectOrdersPanel.add(collectOrders);

    JPanel dutyStatusPanel = new JPanel();
    dutyStatusPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
    dutyStatusPanel.add(dutyStatus);

    JPanel LCBExciseDutyAccountPanel = new JPanel();
    LCBExciseDutyAccountPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
    LCBExciseDutyAccountPanel.add(LCBExciseDutyAccount);

    JPanel LCBCustomsDutyAccountPanel = new JPanel();
    LCBCustomsDutyAccountPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
    LCBCustomsDutyAccountPanel.add(LCBCustomsDutyAccount);

    JPanel palletServiceZonePanel = new JPanel();
    palletServiceZonePanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
    palletServiceZonePanel.add(palletServiceZone);

    JPanel sageAccountNumberPanel = new JPanel();
    sageAccountNumberPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
    sageAccountNumberPanel.add(sageAccountNumber);

    JPanel sageDeliveryAddressCodePanel = new JPanel();
    sageDeliveryAddressCodePanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
    sageDeliveryAddressCodePanel.add(sageDeliveryAddressCode);

    JPanel labelsPanel = new JPanel();
    labelsPanel.setLayout(new GridLayout(9, 0, 0, 7));
    labelsPanel.add(new JLabel("Account on hold: "));
    labelsPanel.add(new JLabel("Pro forma: "));
    labelsPanel.add(new JLabel("Collect orders: "));
    labelsPanel.add(new JLabel("Duty status: "));
    // The labels read "EDI ... duty account", but the fields feed tblCustomer.LCBExciseDutyAccount
    // and LCBCustomsDutyAccount in getWhereClause.
    labelsPanel.add(new JLabel("EDI excise duty account: "));
    labelsPanel.add(new JLabel("EDI customs duty account: "));
    labelsPanel.add(new JLabel("Pallet service zone: "));
    labelsPanel.add(new JLabel("Sage account number: "));
    labelsPanel.add(new JLabel("Sage delivery address code: "));

    JPanel fieldsPanel = new JPanel();
    fieldsPanel.setLayout(new GridLayout(9, 0, 0, 3));
    fieldsPanel.add(accountOnHoldPanel);
    fieldsPanel.add(proFormaPanel);
    fieldsPanel.add(collectOrdersPanel);
    fieldsPanel.add(dutyStatusPanel);
    fieldsPanel.add(LCBExciseDutyAccountPanel);
    fieldsPanel.add(LCBCustomsDutyAccountPanel);
    fieldsPanel.add(palletServiceZonePanel);
    fieldsPanel.add(sageAccountNumberPanel);
    fieldsPanel.add(sageDeliveryAddressCodePanel);

    JPanel detailsPanel = new JPanel();
    detailsPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));

    detailsPanel.add(labelsPanel);
    detailsPanel.add(fieldsPanel);

    return detailsPanel;
  }

  /**
   * Builds the "Address & Contacts" tab: address and postcode in one titled group and telephone,
   * fax and email in another, stacked on the left. All five fields are searched as substrings by
   * getWhereClause.
   */
  private JPanel setupDetailsPanel()
  {
    JPanel customerAddressPanel = new JPanel();
    customerAddressPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
    customerAddressPanel.add(customerAddress);

    JPanel customerPostcodePanel = new JPanel();
    customerPostcodePanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
    customerPostcodePanel.add(customerPostcode);

    JPanel customerPhoneNumberPanel = new JPanel();
    customerPhoneNumberPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
    customerPhoneNumberPanel.add(customerPhoneNumber);

    JPanel customerFaxNumberPanel = new JPanel();
    customerFaxNumberPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
    customerFaxNumberPanel.add(customerFaxNumber);

    JPanel customerEmailAddressPanel = new JPanel();
    customerEmailAddressPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
    customerEmailAddressPanel.add(customerEmailAddress);

    JPanel customerAddressLabelsPanel = new JPanel();
    customerAddressLabelsPanel.setLayout(new GridLayout(2, 0, 0, 7));
    customerAddressLabelsPanel.add(new JLabel("Address: "));
    customerAddressLabelsPanel.add(new JLabel("Postcode: "));

    JPanel customerAddressFieldsPanel = new JPanel();
    customerAddressFieldsPanel.setLayout(new GridLayout(2, 0, 0, 3));
    customerAddressFieldsPanel.add(customerAddressPanel);
    customerAddressFieldsPanel.add(customerPostcodePanel);

    JPanel customerAddressDetailsPanel = new JPanel();
    customerAddressDetailsPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
    customerAddressDetailsPanel.add(customerAddressLabelsPanel);
    customerAddressDetailsPanel.add(customerAddressFieldsPanel);

    // The TitledBorder takes its colour and font from Params. The inner EmptyBorder adds 5 px of
    // padding between the title line and the fields.
    TitledBorder addTitleBorder = new TitledBorder(" Address ");
    addTitleBorder.setTitleColor(Params.titleColour);
    addTitleBorder.setTitleFont(Params.titleFont);
    customerAddressDetailsPanel.setBorder(new CompoundBorder(addTitleBorder, new EmptyBorder(5, 5, 5, 5)));

    JPanel customerLabelsPanel = new JPanel();
    customerLabelsPanel.setLayout(new GridLayout(3, 0, 0, 7));
    // The trailing spaces on "Telephone:" widen this label column, which affects where the contact
    // fields start in their titled group.
    customerLabelsPanel.add(new JLabel("Telephone:     "));
    customerLabelsPanel.add(new JLabel("Fax: "));
    customerLabelsPanel.add(new JLabel("Email: "));

    JPanel customerFieldsPanel = new JPanel();
    customerFieldsPanel.setLayout(new GridLayout(3, 0, 0, 3));
    customerFieldsPanel.add(customerPhoneNumberPanel);
    customerFieldsPanel.add(customerFaxNumberPanel);
    customerFieldsPanel.add(customerEmailAddressPanel);

    JPanel customerPanel = new JPanel();
    customerPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
    customerPanel.add(customerLabelsPanel);
    customerPanel.add(customerFieldsPanel);

    TitledBorder customerTitleBorder = new TitledBorder(" Contact ");
    customerTitleBorder.setTitleColor(Params.titleColour);
    customerTitleBorder.setTitleFont(Params.titleFont);
    customerPanel.setBorder(new CompoundBorder(customerTitleBorder, new EmptyBorder(5, 5, 5, 5)));

    Box customerAddressBox = Box.createVerticalBox();
    customerAddressBox.add(customerAddressDetailsPanel);
    customerAddressBox.add(Box.createVerticalStrut(10));
    customerAddressBox.add(customerPanel);

    JPanel leftPanel = new JPanel();
    leftPanel.setLayout(new BorderLayout(0, 0));
    leftPanel.add(customerAddressBox, BorderLayout.NORTH);
    leftPanel.setBorder(new EmptyBorder(0, 0, 0, 5));

    JPanel detailsPanel = new JPanel();
    detailsPanel.setLayout(new BorderLayout(0, 0));

    detailsPanel.add(leftPanel, BorderLayout.WEST);
    // An empty panel in CENTER takes up the extra width, so the address column in WEST stays at
    // its preferred size.
    detailsPanel.add(new JPanel(), BorderLayout.CENTER);

    detailsPanel.setBorder(new EmptyBorder(5, 5, 5, 0));

    return detailsPanel;
  }

  /******************************************************************************************
   * Access methods for combo boxes
   *****************************************************************************************/
  // Customer names
  private String getCustomerTradingName(int customerTradingID)
  {
    // The reverse lookup gives null when the ID isn't in the current list, while the channel,
    // group and parent versions give "". ID 0 finds the blank entry at position 0 and returns "".
    String customerTradingName = null;
    int i = customerTradingIDs.indexOf(new Integer(customerTradingID));
    if (i >= 0)
    {
      customerTradingName = customerTradingNames.elementAt(i);
    }
    return customerTradingName;
  }

  /**
   * Maps the displayed text back to its ID; an unknown name gives 0, the same value as the blank
   * entry. The name must be the decorated display form built in getCustomers, since that is what
   * the combo holds.
   */
  private int getCustomerTradingID(String customerTradingName)
  {
    Integer customerTradingID = new Integer(0);
    int i = customerTradingNames.indexOf(customerTradingName);
    if (i >= 0)
    {
      customerTradingID = customerTradingIDs.elementAt(i);
    }
    return customerTradingID;
  }

  /**
   * Same rules as getCustomerTradingName but over the legal name list, whose positions differ
   * because rows with a null legal name are skipped.
   */
  private String getCustomerLegalName(int customerLegalID)
  {
    String customerLegalName = null;
    int i = customerLegalIDs.indexOf(new Integer(customerLegalID));
    if (i >= 0)
    {
      customerLegalName = customerLegalNames.elementAt(i);
    }
    return customerLegalName;
  }

  /**
   * Unknown legal name gives 0; with duplicate display names, the first matching position wins.
   */
  private int getCustomerLegalID(String customerLegalName)
  {
    Integer customerLegalID = new Integer(0);
    int i = customerLegalNames.indexOf(customerLegalName);
    if (i >= 0)
    {
      customerLegalID = customerLegalIDs.elementAt(i);
    }
    return customerLegalID;
  }

  /**
   * Rebuilds both the trading and legal name lists from one query over customers and their
   * addresses. The rows are narrowed by the chosen sales rep or by the user's access list. The
   * listeners on salesRep call this again whenever the rep changes.
   */
  private void getCustomers() throws Exception
  {
    customerTradingIDs.removeAllElements();
    customerTradingNames.removeAllElements();
    customerLegalIDs.removeAllElements();
    customerLegalNames.removeAllElements();
    // Position 0 of each list is the blank entry with ID 0. getWhereClause treats selected
    // position 0 as "no customer chosen".
    customerTradingIDs.addElement(new Integer(0));
    customerTradingNames.addElement("");
    customerLegalIDs.addElement(new Integer(0));
    customerLegalNames.addElement("");

    String query = " select tblCustomer.ID," +
                   "\t tblCustomer.TradingName," +
                   "\t tblCustomer.LegalName," +
                   "        tblAddress.Line1," +
                   "        tblAddress.Line2," +
                   "        tblAddress.Line3," +
                   "        tblAddress.Town," +
                   "        tblAddress.County," +
                   "        tblAddress.Postcode," +
                   "        tblAddress.Country" +
                   " from   tblCustomer" +
                   " left join tblAddress on" +
                   "     tblAddress.ID = tblCustomer.AddressID";

    // With a rep chosen, a customer is listed if it has that rep or no rep at all, null or ''. The
    // chosen display name goes through getUserID, so a name not in the user list gives '' and
    // leaves only customers without a rep.
    if (salesRep.getSelectedIndex() > 0)
    {
      query += " where  (tblCustomer.SalesRep is null or tblCustomer.SalesRep = '' or tblCustomer.SalesRep = '" + StringManager.SQLStringFormat(getUserID((String)salesRep.getSelectedItem())) + "')";
    }
    else if (Params.securityEnabled && !Params.userID.equals("SYSTEM"))
    {
      if (restrictCustomerBySalesRepList)
      {
        query += " where (tblCustomer.SalesRep is null or tblCustomer.SalesRep = '' or tblCustomer.SalesRep = '" + StringManager.SQLStringFormat(Params.userID) + "' or tblCustomer.SalesRep in (select CustomerSalesRepUserID from tblCustomerAccessRights where UserID = '" + StringManager.SQLStringFormat(Params.userID) + "'))";
      }
    }

    // Order by name
    query += " order by tblCustomer.TradingName";

    try
    {
      // Runs on the shared Params.db_statement. A JDBC Statement keeps one open ResultSet at a
      // time, so this result is read to the end and closed before any other query reuses that
      // statement.
      ResultSet resultSet = Params.db_statement.executeQuery(query);

      while (resultSet.next())
      {
        int customerID = resultSet.getInt(1);
        String customerTradingName = resultSet.getString(2);
        String customerLegalName = resultSet.getString(3);
        String addressLine1 = resultSet.getString(4);
        String addressLine2 = resultSet.getString(5);
        String addressLine3 = resultSet.getString(6);
        String addressTown = resultSet.getString(7);
        String addressCounty = resultSet.getString(8);
        String addressPostcode = resultSet.getString(9);
        String addressCountry = resultSet.getString(10);

        // A row with a null trading name is left out of the trading list but may still be in the
        // legal list. That is why the two lists keep separate ID Vectors and why their positions
        // can differ.
        if (customerTradingName != null)
        {
          customerTradingName = Params.getCustomerName(customerTradingName.trim(),addressLine1,addressTown,addressPostcode);
          customerTradingIDs.addElement(new Integer(customerID));
          customerTradingNames.addElement(customerTradingName);
        }
        if (customerLegalName != null)
        {
          customerLegalName = Params.getCustomerName(customerLegalName.trim(),addressLine1,addressTown,addressPostcode);
          customerLegalIDs.addElement(new Integer(customerID));
          customerLegalNames.addElement(customerLegalName);
        }
      }

      resultSet.close();
    }
    catch (SQLException ex)
    {
      // SQLException is rethrown as a plain Exception whose message adds the SQL state and vendor
      // error code, for the callers' error dialogs.
      throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
    }

    // Set comboBox values and width
    String currValue = (String)customerTradingName.getSelectedItem();
    customerTradingName.setDataList(customerTradingNames);
    if (currValue != null)
    {
      customerTradingName.setSelectedItem(currValue);
    }
    customerTradingName.setPreferredSize(new Dimension(700,20));

    currValue = (String)customerLegalName.getSelectedItem();
    customerLegalName.setDataList(customerLegalNames);
    if (currValue != null)
    {
      customerLegalName.setSelectedItem(currValue);
    }
    customerLegalName.setPreferredSize(new Dimension(700,20));
  }

  /**
   * Channel name to ID; an unknown name gives 0, which getWhereClause would compare as
   * CustomerChannelID = 0.
   */
  private int getCustomerChannelID(String customerChannelName)
  {
    Integer customerChannelID = new Integer(0);
    int i = customerChannelNames.indexOf(customerChannelName);
    if (i >= 0)
    {
      customerChannelID = customerChannelIDs.elementAt(i);
    }
    return customerChannelID;
  }

  /**
   * An unknown ID gives "" here, not null as in the customer lookups.
   */
  private String getCustomerChannelName(int customerChannelID)
  {
    String customerChannelName = "";
    int i = customerChannelIDs.indexOf(new Integer(customerChannelID));
    if (i >= 0)
    {
      customerChannelName = customerChannelNames.elementAt(i);
    }
    return customerChannelName;
  }

  /**
   * Loads every channel ordered by name, with no user restriction. Unlike the customer loaders, a
   * row with a null name is still added, so a null entry can appear in the list.
   */
  private void getCustomerChannels() throws Exception
  {
    customerChannelIDs.removeAllElements();
    customerChannelNames.removeAllElements();
    customerChannelIDs.addElement(new Integer(0));
    customerChannelNames.addElement("");

    String query = " select ID," +
                   "\t Name" +
                   " from\t tblCustomerChannel" +
                   " order by Name";

    try
    {
      ResultSet resultSet = Params.db_statement.executeQuery(query);

      while (resultSet.next())
      {
        int customerChannelID = resultSet.getInt(1);
        String customerChannelName = resultSet.getString(2);

        if (customerChannelName != null)
        {
          customerChannelName = customerChannelName.trim();
        }

        customerChannelIDs.addElement(new Integer(customerChannelID));
        customerChannelNames.addElement(customerChannelName);
      }

      resultSet.close();
    }
    catch (SQLException ex)
    {
      throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
    }

    // Set comboBox values and width
    String currValue = (String)customerChannel.getSelectedItem();
    customerChannel.setDataList(customerChannelNames);
    if (currValue != null)
    {
      customerChannel.setSelectedItem(currValue);
    }
    customerChannel.setPreferredSize(new Dimension(300,20));
  }

  /**
   * A null ID is treated as "", which matches the blank entry at position 0 and so returns "". The
   * same happens for any ID not loaded.
   */
  private String getUserName(String userID)
  {
    String userName = "";
    if (userID == null) userID = "";
    int i = userIDs.indexOf(userID);
    if (i >= 0)
    {
      userName = userNames.elementAt(i);
    }
    return userName;
  }

  /**
   * Display name to user ID. getUsers may have replaced a blank name with the ID, so such users
   * are found by their ID text. With duplicate names, the first user wins.
   */
  private String getUserID(String userName)
  {
    String userID = "";
    if (userName == null) userName = "";
    int i = userNames.indexOf(userName);
    if (i >= 0)
    {
      userID = userIDs.elementAt(i);
    }
    return userID;
  }

  /**
   * Fills the sales rep list from tblUser, ordered by name. A secured non-SYSTEM user with a rep
   * list gets only themselves plus the reps listed for them. The selection is restored afterwards
   * and the combo width fixed at 170.
   */
  private void getUsers() throws Exception
  {
    userIDs.removeAllElements();
    userNames.removeAllElements();
    userIDs.addElement("");
    userNames.addElement("");

    String query = " select UserID," +
                   "\t UserName" +
                   " from\t tblUser";

    // The same restriction that getCustomers applies to customers is applied here to which reps
    // can be picked, so the two lists agree.
    if (Params.securityEnabled && !Params.userID.equals("SYSTEM"))
    {
      if (restrictCustomerBySalesRepList)
      {
        query += " where    (UserID = '" + StringManager.SQLStringFormat(Params.userID) + "'" +
                 " or UserID in (select CustomerSalesRepUserID from tblCustomerAccessRights where UserID = '" + StringManager.SQLStringFormat(Params.userID) + "'))";
      }
    }

    query += " order by UserName";

    try
    {
      ResultSet resultSet = Params.db_statement.executeQuery(query);

      while (resultSet.next())
      {
        String userID = resultSet.getString(1);
        String userName = resultSet.getString(2);

        if (userID != null)
        {
          userID = userID.trim();
        }
        if (userName != null)
        {
          userName = userName.trim();
        }
        // A blank or missing name is replaced by the user ID, so the entry is not empty. For
        // example, ID "AB" with name "  " is listed as "AB". A row with neither stays blank.
        if (userName == null || userName.equals(""))
        {
          if (userID != null)
          {
            userName = userID;
          }
        }

        // IDs and names are added even when null, keeping the two Vectors the same length and in
        // step.
        userIDs.addElement(userID);
        userNames.addElement(userName);
      }

      resultSet.close();
    }
    catch (SQLException ex)
    {
      throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
    }

    // Set comboBox values and width
    String currValue = (String)salesRep.getSelectedItem();
    salesRep.setDataList(userNames);
    if (currValue != null)
    {
      salesRep.setSelectedItem(currValue);
    }
    salesRep.setPreferredSize(new Dimension(170,20));
  }

  private String getNationalAccountManagerName(String nationalAccountManagerID)
  {
    String nationalAccountManagerName = "";
    if (nationalAccountManagerID == null) nationalAccountManagerID = "";
    int i = nationalAccountManagerIDs.indexOf(nationalAccountManagerID);
    if (i >= 0)
    {
      nationalAccountManagerName = nationalAccountManagerNames.elementAt(i);
    }
    return nationalAccountManagerName;
  }

  private String getNationalAccountManagerID(String nationalAccountManagerName)
  {
    String nationalAccountManagerID = "";
    if (nationalAccountManagerName == null) nationalAccountManagerName = "";
    int i = nationalAccountManagerNames.indexOf(nationalAccountManagerName);
    if (i >= 0)
    {
      nationalAccountManagerID = nationalAccountManagerIDs.elementAt(i);
    }
    return nationalAccountManagerID;
  }

  /**
   * Lists the users named as AccountManager in at least one tblNationalAccount row, ordered by
   * name. There is no sales rep restriction, and the width is fixed at 170.
   */
  private void getNationalAccountManagers() throws Exception
  {
    nationalAccountManagerIDs.removeAllElements();
    nationalAccountManagerNames.removeAllElements();
    nationalAccountManagerIDs.addElement("");
    nationalAccountManagerNames.addElement("");

    String query = " select UserID," +
                   "\t UserName" +
                   " from\t tblUser" +
                   " where  UserID in (select DISTINCT AccountManager from tblNationalAccount)" +
                   " order by UserName";

    try
    {
      ResultSet resultSet = Params.db_statement.executeQuery(query);

      while (resultSet.next())
      {
        String nationalAccountManagerID = resultSet.getString(1);
        String nationalAccountManagerName = resultSet.getString(2);

        if (nationalAccountManagerID != null)
        {
          nationalAccountManagerID = nationalAccountManagerID.trim();
        }
        if (nationalAccountManagerName != null)
        {
          nationalAccountManagerName = nationalAccountManagerName.trim();
        }

        // Null IDs and names are kept as they come, so the positions stay paired.
        nationalAccountManagerIDs.addElement(nationalAccountManagerID);
        nationalAccountManagerNames.addElement(nationalAccountManagerName);
      }

      resultSet.close();
    }
    catch (SQLException ex)
    {
      throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
    }

    // Set comboBox values and width
    String currValue = (String)nationalAccountManager.getSelectedItem();
    nationalAccountManager.setDataList(nationalAccountManagerNames);
    if (currValue != null)
    {
      nationalAccountManager.setSelectedItem(currValue);
    }
    nationalAccountManager.setPreferredSize(new Dimension(170,20));
  }

  private String getHeadOfficeCustomerName(int headOfficeCustomerID)
  {
    String headOfficeCustomerName = null;
    int i = headOfficeCustomerIDs.indexOf(new Integer(headOfficeCustomerID));
    if (i >= 0)
    {
      headOfficeCustomerName = headOfficeCustomerNames.elementAt(i);
    }
    return headOfficeCustomerName;
  }

  private int getHeadOfficeCustomerID(String headOfficeCustomerName)
  {
    Integer headOfficeCustomerID = new Integer(0);
    int i = headOfficeCustomerNames.indexOf(headOfficeCustomerName);
    if (i >= 0)
    {
      headOfficeCustomerID = headOfficeCustomerIDs.elementAt(i);
    }
    return headOfficeCustomerID;
  }

  /**
   * Loads the customers with CustomerTypeID 4 as the head office choices, using the same decorated
   * display names as getCustomers. A null trading name leaves the row out.
   */
  private void getHeadOfficeCustomers() throws Exception
  {
    headOfficeCustomerIDs.removeAllElements();
    headOfficeCustomerNames.removeAllElements();
    headOfficeCustomerIDs.addElement(new Integer(0));
    headOfficeCustomerNames.addElement("");

    String query = " select tblCustomer.ID," +
                   "\t tblCustomer.TradingName," +
                   "        tblAddress.Line1," +
                   "        tblAddress.Line2," +
                   "        tblAddress.Line3," +
                   "        tblAddress.Town," +
                   "        tblAddress.County," +
                   "        tblAddress.Postcode," +
                   "        tblAddress.Country" +
                   " from   tblCustomer" +
                   " left join tblAddress on" +
                   "     tblAddress.ID = tblCustomer.AddressID" +
                   " where  tblCustomer.CustomerTypeID = 4" +
                   " order by tblCustomer.TradingName";

    try
    {
      ResultSet resultSet = Params.db_statement.executeQuery(query);

      while (resultSet.next())
      {
        int headOfficeCustomerID = resultSet.getInt(1);
        String headOfficeCustomerName = resultSet.getString(2);
        String addressLine1 = resultSet.getString(3);
        String addressLine2 = resultSet.getString(4);
        String addressLine3 = resultSet.getString(5);
        String addressTown = resultSet.getString(6);
        String addressCounty = resultSet.getString(7);
        String addressPostcode = resultSet.getString(8);
        String addressCountry = resultSet.getString(9);

        if (headOfficeCustomerName != null)
        {
          headOfficeCustomerName = Params.getCustomerName(headOfficeCustomerName.trim(),addressLine1,addressTown,addressPostcode);
          headOfficeCustomerIDs.addElement(new Integer(headOfficeCustomerID));
          headOfficeCustomerNames.addElement(headOfficeCustomerName);
        }
      }

      resultSet.close();
    }
    catch (SQLException ex)
    {
      throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
    }

    // Set comboBox values and width
    String currValue = (String)headOfficeCustomer.getSelectedItem();
    headOfficeCustomer.setDataList(headOfficeCustomerNames);
    if (currValue != null)
    {
      headOfficeCustomer.setSelectedItem(currValue);
    }
    // Width is fixed at 400 px regardless of how long the decorated names are.
    headOfficeCustomer.setPreferredSize(new Dimension(400,20));
  }

  private String getRTMCustomerName(int rtmCustomerID)
  {
    String rtmCustomerName = null;
    int i = rtmCustomerIDs.indexOf(new Integer(rtmCustomerID));
    if (i >= 0)
    {
      rtmCustomerName = rtmCustomerNames.elementAt(i);
    }
    return rtmCustomerName;
  }

  private int getRTMCustomerID(String rtmCustomerName)
  {
    Integer rtmCustomerID = new Integer(0);
    int i = rtmCustomerNames.indexOf(rtmCustomerName);
    if (i >= 0)
    {
      rtmCustomerID = rtmCustomerIDs.elementAt(i);
    }
    return rtmCustomerID;
  }

  /**
   * Same as getHeadOfficeCustomers, but over customers with CustomerTypeID 1. getWhereClause
   * matches the chosen ID against both the primary and secondary RTM columns.
   */
  private void getRTMCustomers() throws Exception
  {
    rtmCustomerIDs.removeAllElements();
    rtmCustomerNames.removeAllElements();
    rtmCustomerIDs.addElement(new Integer(0));
    rtmCustomerNames.addElement("");

    String query = " select tblCustomer.ID," +
                   "\t tblCustomer.TradingName," +
                   "        tblAddress.Line1," +
                   "        tblAddress.Line2," +
                   "        tblAddress.Line3," +
                   "        tblAddress.Town," +
                   "        tblAddress.County," +
                   "        tblAddress.Postcode," +
                   "        tblAddress.Country" +
                   " from   tblCustomer" +
                   " left join tblAddress on" +
                   "     tblAddress.ID = tblCustomer.AddressID" +
                   " where  tblCustomer.CustomerTypeID = 1" +
                   " order by tblCustomer.TradingName";

    try
    {
      ResultSet resultSet = Params.db_statement.executeQuery(query);

      while (resultSet.next())
      {
        int rtmCustomerID = resultSet.getInt(1);
        String rtmCustomerName = resultSet.getString(2);
        String addressLine1 = resultSet.getString(3);
        String addressLine2 = resultSet.getString(4);
        String addressLine3 = resultSet.getString(5);
        String addressTown = resultSet.getString(6);
        String addressCounty = resultSet.getString(7);
        String addressPostcode = resultSet.getString(8);
        String addressCountry = resultSet.getString(9);

        if (rtmCustomerName != null)
        {
          rtmCustomerName = Params.getCustomerName(rtmCustomerName.trim(),addressLine1,addressTown,addressPostcode);
          rtmCustomerIDs.addElement(new Integer(rtmCustomerID));
          rtmCustomerNames.addElement(rtmCustomerName);
        }
      }

      resultSet.close();
    }
    catch (SQLException ex)
    {
      throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
    }

    // Set comboBox values and width
    String currValue = (String)rtmCustomer.getSelectedItem();
    rtmCustomer.setDataList(rtmCustomerNames);
    if (currValue != null)
    {
      rtmCustomer.setSelectedItem(currValue);
    }
    rtmCustomer.setPreferredSize(new Dimension(400,20));
  }

  private int getCustomerGroupID(String customerGroupName)
  {
    Integer customerGroupID = new Integer(0);
    int i = customerGroupNames.indexOf(customerGroupName);
    if (i >= 0)
    {
      customerGroupID = customerGroupIDs.elementAt(i);
    }
    return customerGroupID;
  }

  private String getCustomerGroupName(int customerGroupID)
  {
    String customerGroupName = "";
    int i = customerGroupIDs.indexOf(new Integer(customerGroupID));
    if (i >= 0)
    {
      customerGroupName = customerGroupNames.elementAt(i);
    }
    return customerGroupName;
  }

  /**
   * Loads every customer group ordered by name. Null names are kept, trimming only non-null ones,
   * and the width is fixed at 200.
   */
  private void getCustomerGroups() throws Exception
  {
    customerGroupIDs.removeAllElements();
    customerGroupNames.removeAllElements();
    customerGroupIDs.addElement(new Integer(0));
    customerGroupNames.addElement("");

    String query = " select ID," +
                   "\t Name" +
                   " from\t tblCustomerGroup" +
                   " order by Name";

    try
    {
      ResultSet resultSet = Params.db_statement.executeQuery(query);

      while (resultSet.next())
      {
        int customerGroupID = resultSet.getInt(1);
        String customerGroupName = resultSet.getString(2);

        if (customerGroupName != null)
        {
          customerGroupName = customerGroupName.trim();
        }

        customerGroupIDs.addElement(new Integer(customerGroupID));
        customerGroupNames.addElement(customerGroupName);
      }

      resultSet.close();
    }
    catch (SQLException ex)
    {
      throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
    }

    // Set comboBox values and width
    String currValue = (String)customerGroup.getSelectedItem();
    customerGroup.setDataList(customerGroupNames);
    if (currValue != null)
    {
      customerGroup.setSelectedItem(currValue);
    }
    customerGroup.setPreferredSize(new Dimension(200,20));
  }

  private int getParentCustomerID(String parentCustomerName)
  {
    Integer parentCustomerID = new Integer(0);
    int i = parentCustomerNames.indexOf(parentCustomerName);
    if (i >= 0)
    {
      parentCustomerID = parentCustomerIDs.elementAt(i);
    }
    return parentCustomerID;
  }

  private String getParentCustomerName(int parentCustomerID)
  {
    String parentCustomerName = "";
    int i = parentCustomerIDs.indexOf(new Integer(parentCustomerID));
    if (i >= 0)
    {
      parentCustomerName = parentCustomerNames.elementAt(i);
    }
    return parentCustomerName;
  }

  /**
   * Runs on Params.db_statement2 rather than db_statement. Unlike the other loaders it does not
   * restore the previous selection.
   */
  private void getParentCustomers() throws Exception
  {
    parentCustomerIDs.removeAllElements();
    parentCustomerNames.removeAllElements();
    parentCustomerIDs.addElement(new Integer(0));
    parentCustomerNames.addElement("");

    String query = " select ID," +
                   "\t Name" +
                   " from\t tblParentCustomer" +
                   " order by Name";

    try
    {
      ResultSet resultSet = Params.db_statement2.executeQuery(query);

      while (resultSet.next())
      {
        int parentCustomerID = resultSet.getInt(1);
        String parentCustomerName = resultSet.getString(2);

        if (parentCustomerName != null)
        {
          parentCustomerName = parentCustomerName.trim();
        }

        parentCustomerIDs.addElement(new Integer(parentCustomerID));
        parentCustomerNames.addElement(parentCustomerName);
      }

      resultSet.close();
    }
    catch (SQLException ex)
    {
      throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
    }

    // Set comboBox values and width
    parentCustomer.setDataList(parentCustomerNames);
    // Keeps the width computed for the new entries but never goes below 150 px. For example, a
    // computed 120 becomes 150 and a computed 220 stays 220; the height is set to 20.
    int width = (int)parentCustomer.getPreferredSize().getWidth();
    if (width < 150)
    {
      width = 150;
    }
    parentCustomer.setPreferredSize(new Dimension(width,20));
  }

  private String getBrandName(int brandID)
  {
    String brandName = null;
    int i = brandIDs.indexOf(new Integer(brandID));
    if (i >= 0)
    {
      brandName = brandNames.elementAt(i);
    }
    return brandName;
  }

  private int getBrandID(String brandName)
  {
    Integer brandID = new Integer(0);
    int i = brandNames.indexOf(brandName);
    if (i >= 0)
    {
      brandID = brandIDs.elementAt(i);
    }
    return brandID;
  }

  /**
   * Loads every brand. Position 0 is the blank/0 entry that getVarieties and getWhereClause read
   * as "no brand".
   */
  private void getBrands() throws Exception
  {
    brandIDs.removeAllElements();
    brandNames.removeAllElements();
    brandIDs.addElement(new Integer(0));
    brandNames.addElement("");

    String query = " select ID," +
                   "\t Name" +
                   " from\t tblBrand" +
                   " order by Name";

    try
    {
      ResultSet resultSet = Params.db_statement.executeQuery(query);

      while (resultSet.next())
      {
        int brandID = resultSet.getInt(1);
        String brandName = resultSet.getString(2);

        if (brandName != null)
        {
          brandName = brandName.trim();
        }

        brandIDs.addElement(new Integer(brandID));
        brandNames.addElement(brandName);
      }

      resultSet.close();
    }
    catch (SQLException ex)
    {
      throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
    }

    // Set comboBox values and width
    String currValue = (String)brandStocked.getSelectedItem();
    brandStocked.setDataList(brandNames);
    if (currValue != null)
    {
      brandStocked.setSelectedItem(currValue);
    }
    brandStocked.setPreferredSize(new Dimension(200,20));
  }

  /**
   * Rebuilds the variety list from distinct non-null product varieties, limited to the chosen
   * brand when there is one. The brand listeners call it, and loadDropdowns calls it after
   * getBrands.
   */
  private void getVarieties() throws Exception
  {
    varieties.removeAllElements();
    varieties.addElement("");

    String query = " select DISTINCT Variety" +
                   " from\t tblProduct" +
                   " where  Variety is not null";
    if (brandStocked.getSelectedIndex() > 0)
    {
      // getBrandID returns an int, so it is added to the query without quotes. An unmatched name
      // would give BrandID = 0.
      query += " and    BrandID = " + getBrandID((String)brandStocked.getSelectedItem());
    }
    query += " order by Variety";

    try
    {
      // Also uses Params.db_statement2, like getParentCustomers.
      ResultSet resultSet = Params.db_statement2.executeQuery(query);

      while (resultSet.next())
      {
        String variety = resultSet.getString(1);

        if (variety != null)
        {
          variety = variety.trim();
        }

        varieties.addElement(variety);
      }

      resultSet.close();
    }
    catch (SQLException ex)
    {
      throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
    }

    // Set comboBox values and width
    String currValue = (String)variety.getSelectedItem();
    variety.setDataList(varieties);
    if (currValue != null)
    {
      variety.setSelectedItem(currValue);
    }
    variety.setPreferredSize(new Dimension(200,20));
  }

  /**
   * The zones go into a local list with no IDs, because getWhereClause filters on the zone text
   * itself. There is no DISTINCT, so a zone present in several tariff rows is listed once per row.
   */
  private void getPalletServiceZones() throws Exception
  {
    Vector<String> palletServiceZones = new Vector<String>();
    palletServiceZones.addElement("");

    String query = " select Zone" +
                   " from\t tblPalletServiceCompanyTariff" +
                   " order by Zone";

    try
    {
      ResultSet resultSet = Params.db_statement.executeQuery(query);

      while (resultSet.next())
      {
        String zone = resultSet.getString(1);

        if (zone != null)
        {
          zone = zone.trim();
        }

        palletServiceZones.addElement(zone);
      }

      resultSet.close();
    }
    catch (SQLException ex)
    {
      throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
    }

    // Set comboBox values and width
    String currValue = (String)palletServiceZone.getSelectedItem();
    palletServiceZone.setDataList(palletServiceZones);
    if (currValue != null)
    {
      palletServiceZone.setSelectedItem(currValue);
    }
    // Keeps the width computed from the new entries and sets the height to 20, like the account
    // admin combos.
    palletServiceZone.setPreferredSize(new Dimension((int)palletServiceZone.getPreferredSize().getWidth(),20));
  }

  /**
   * Loads every lookup list, then decides the sales rep restriction, then loads users and
   * customers. The order matters: getUsers and getCustomers read restrictCustomerBySalesRepList.
   * Locking the rep needs userIDs from getUsers, and getVarieties needs the brand list.
   */
  public void loadDropdowns()
  {
    try
    {
      getCustomerChannels();
      getNationalAccountManagers();
      getHeadOfficeCustomers();
      getRTMCustomers();
      getCustomerGroups();
      getParentCustomers();
      getBrands();
      getVarieties();
      getPalletServiceZones();

      // Set restrictCustomerBySalesRep
      if (Params.securityEnabled && !Params.userID.equals("SYSTEM"))
      {
        // Only secured, non-SYSTEM users are checked; the else branch below clears both flags for
        // everyone else.
        String query = " select RestrictCustomerBySalesRep" +
                       " from   tblAccessRights" +
                       " where  UserID = '" + StringManager.SQLStringFormat(Params.userID) + "'";

        try
        {
          ResultSet resultSet = Params.db_statement.executeQuery(query);

          // With no tblAccessRights row for the user, restrictCustomerBySalesRep keeps its earlier
          // value, which is false on first load. Only the exact text "T" turns it on; null or any
          // other value turns it off.
          if (resultSet.next())
          {
            // Restrict customer access by sales rep
            String restrictCustomerBySalesRepStr = resultSet.getString(1);
            if (restrictCustomerBySalesRepStr != null && restrictCustomerBySalesRepStr.equals("T"))
            {
              restrictCustomerBySalesRep = true;
            }
            else
            {
              restrictCustomerBySalesRep = false;
            }
          }

          resultSet.close();
        }
        catch (SQLException ex)
        {
          // A failure in this check only shows a dialog, and loading continues with the flag
          // unchanged.
          JOptionPane.showMessageDialog(parentFrame, ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode(), "Error", JOptionPane.ERROR_MESSAGE);
        }

        // Get restrictCustomerBySalesRepList
        if (!restrictCustomerBySalesRep)
        {
          // Set boolean based on if list of customer sales reps exists
          boolean exists = false;

          // Only whether a row exists matters, so the query selects a constant. One or more
          // tblCustomerAccessRights rows for the user make exists true.
          query = " select 0" +
                  " from   tblCustomerAccessRights" +
                  " where  UserID = '" + StringManager.SQLStringFormat(Params.userID) + "'";

          try
          {
            ResultSet resultSet = Params.db_statement.executeQuery(query);

            if (resultSet.next())
            {
              exists = true;
            }

            resultSet.close();
          }
          catch (SQLException ex)
          {
            JOptionPane.showMessageDialog(parentFrame, ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode(), "Error", JOptionPane.ERROR_MESSAGE);
          }

          // restrictCustomerBySalesRepList is only updated on this branch. When
          // restrictCustomerBySalesRep is true it keeps its earlier value, false on first load.
          restrictCustomerBySalesRepList = exists;
        }
      }
      else
      {
        // Security off, or the SYSTEM user: no rep locking and no list-based filtering.
        restrictCustomerBySalesRep = false;
        restrictCustomerBySalesRepList = false;
      }

      getUsers();
      if (restrictCustomerBySalesRep)
      {
        // Restrict customer access by sales rep: select the current user and lock the sales rep list
        salesRep.setSelectedItem(getUserName(Params.userID));
        salesRep.setEnabled(false);
      }
      // Customers are loaded last so that the rep selection and both flags are already set when
      // their query is built.
      getCustomers();
    }
    catch (Exception ex)
    {
      // Any Exception from the loaders stops the sequence at that point. Lists loaded earlier keep
      // their new entries, and the rest stay as they were.
      JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
    }
  }

  /******************************************************************************************
   * Initialise the panel
   *****************************************************************************************/
  public void init()
  {
    // Loads the lists first, then sets Archived to "No". With that default, getWhereClause yields
    // at least " where tblCustomer.Archived = 'F'" until the user blanks the Archived choice.
    loadDropdowns();

    archived.setSelectedIndex(booleanValue_NO);

    // Default focus
    customerTradingName.requestFocus();
  }

  /******************************************************************************************
   * Clear panel values
   *****************************************************************************************/
  public void clear()
  {
    // Resets every criterion to blank, position 0, or empty text. There are two exceptions:
    // Archived goes back to "No" to match init(), and the sales rep stays put when it is locked to
    // the current user.
    customerTradingName.setSelectedIndex(0);
    customerType.setSelectedIndex(0);
    customerLegalName.setSelectedIndex(0);
    accountNumber.setText("");
    customerStatus.setSelectedIndex(0);
    customerChannel.setSelectedIndex(0);
    nationalAccount.setSelectedIndex(0);
    porterage.setSelectedIndex(0);
    archived.setSelectedIndex(booleanValue_NO);
    customerNameContains.setText("");
    // When the rep is locked, the current user's selection is kept, so searches stay limited to
    // that user's customers.
    if (!restrictCustomerBySalesRep)
    {
      salesRep.setSelectedIndex(0);
    }
    nationalAccountManager.setSelectedIndex(0);
    headOfficeCustomer.setSelectedIndex(0);
    rtmCustomer.setSelectedIndex(0);
    customerGroup.setSelectedIndex(0);
    parentCustomer.setSelectedIndex(0);
    brandStocked.setSelectedIndex(0);
    variety.setSelectedIndex(0);
    accountOnHold.setSelectedIndex(0);
    proForma.setSelectedIndex(0);
    collectOrders.setSelectedIndex(0);
    dutyStatus.setSelectedIndex(0);
    LCBExciseDutyAccount.setText("");
    LCBCustomsDutyAccount.setText("");
    palletServiceZone.setSelectedIndex(0);
    sageAccountNumber.setText("");
    sageDeliveryAddressCode.setText("");
    customerAddress.setText("");
    customerPostcode.setText("");
    customerPhoneNumber.setText("");
    customerFaxNumber.setText("");
    customerEmailAddress.setText("");

    // Default focus
    customerTradingName.requestFocus();
  }

  /******************************************************************************************
   * Add KeyListener to all components
   *****************************************************************************************/
  public void addKeyListener(KeyListener l)
  {
    // Overrides JPanel's addKeyListener and attaches the listener to each of the 32 input widgets.
    // super is not called, so the panel itself never receives it.
    customerTradingName.addKeyListener(l);
    customerType.addKeyListener(l);
    customerLegalName.addKeyListener(l);
    accountNumber.addKeyListener(l);
    customerStatus.addKeyListener(l);
    customerChannel.addKeyListener(l);
    nationalAccount.addKeyListener(l);
    porterage.addKeyListener(l);
    archived.addKeyListener(l);
    customerNameContains.addKeyListener(l);
    salesRep.addKeyListener(l);
    nationalAccountManager.addKeyListener(l);
    headOfficeCustomer.addKeyListener(l);
    rtmCustomer.addKeyListener(l);
    customerGroup.addKeyListener(l);
    parentCustomer.addKeyListener(l);
    brandStocked.addKeyListener(l);
    variety.addKeyListener(l);
    accountOnHold.addKeyListener(l);
    proForma.addKeyListener(l);
    collectOrders.addKeyListener(l);
    dutyStatus.addKeyListener(l);
    LCBExciseDutyAccount.addKeyListener(l);
    LCBCustomsDutyAccount.addKeyListener(l);
    palletServiceZone.addKeyListener(l);
    sageAccountNumber.addKeyListener(l);
    sageDeliveryAddressCode.addKeyListener(l);
    customerAddress.addKeyListener(l);
    customerPostcode.addKeyListener(l);
    customerPhoneNumber.addKeyListener(l);
    customerFaxNumber.addKeyListener(l);
    customerEmailAddress.addKeyListener(l);
  }

  /******************************************************************************************
   * Default focus on customerTradingName
   *****************************************************************************************/
  public void requestFocus()
  {
    // Overrides the panel's requestFocus so focus always goes to the trading name combo rather
    // than the panel itself.
    customerTradingName.requestFocus();
  }

  /******************************************************************************************
   * Build a where clause based on search criteria
   *****************************************************************************************/
  public String getWhereClause() throws Exception
  {
    // Starts as null; the first filled criterion adds " where ..." and each later one adds " and
    // ...". With nothing filled it returns null. For example, customer ID 17 plus Archived "No"
    // gives " where tblCustomer.ID = 17 and tblCustomer.Archived = 'F'".
    String whereClause = null;

    // Customer name
    if (customerTradingName.getSelectedIndex() != 0)
    {
      if (whereClause == null)
      {
        // The shown display name is turned back into its ID through getCustomerTradingID and
        // matched against tblCustomer.ID.
        whereClause = " where tblCustomer.ID = " + getCustomerTradingID((String)customerTradingName.getSelectedItem());
      }
      else
      {
        whereClause = whereClause + " and tblCustomer.ID = " + getCustomerTradingID((String)customerTradingName.getSelectedItem());
      }
    }
    if (customerType.getSelectedIndex() > 0)
    {
      if (whereClause == null)
      {
        // The selected position is used as the type ID; for example, position 3 adds
        // CustomerTypeID = 3. Position 0 adds nothing.
        whereClause = " where tblCustomer.CustomerTypeID = " + customerType.getSelectedIndex();
      }
      else
      {
        whereClause = whereClause + " and tblCustomer.CustomerTypeID = " + customerType.getSelectedIndex();
      }
    }
    if (customerLegalName.getSelectedIndex() != 0)
    {
      if (whereClause == null)
      {
        // This also filters tblCustomer.ID. If a trading name and a legal name of two different
        // customers are both chosen, both ID conditions must hold.
        whereClause = " where tblCustomer.ID = " + getCustomerLegalID((String)customerLegalName.getSelectedItem());
      }
      else
      {
        whereClause = whereClause + " and tblCustomer.ID = " + getCustomerLegalID((String)customerLegalName.getSelectedItem());
      }
    }
    if (!customerNameContains.getText().equals(""))
    {
      // The text is wrapped in % on both sides, so it matches anywhere inside either the trading
      // or the legal name.
      String nameContains = StringManager.SQLStringFormat(customerNameContains.getText());
      if (whereClause == null)
      {
        whereClause = " where (tblCustomer.TradingName like '%" + nameContains + "%' or tblCustomer.LegalName like '%" + nameContains + "%')";
      }
      else
      {
        whereClause = whereClause + " and (tblCustomer.TradingName like '%" + nameContains + "%' or tblCustomer.LegalName like '%" + nameContains + "%')";
      }
    }
    if (!accountNumber.getText().equals(""))
    {
      if (whereClause == null)
      {
        // The text goes through Long.parseLong, so "00042" searches for ID 42. Text that isn't a
        // plain number, such as "12a" or "42 " with a space, throws NumberFormatException out of
        // this method.
        whereClause = " where tblCustomer.ID = " + Long.parseLong(accountNumber.getText());
      }
      else
      {
        whereClause = whereClause + " and tblCustomer.ID = " + Long.parseLong(accountNumber.getText());
      }
    }
    if (customerStatus.getSelectedIndex() > 0)
    {
      if (whereClause == null)
      {
        // Status works like type: the selected position is used directly as CustomerStatusID.
        whereClause = " where tblCustomer.CustomerStatusID = " + customerStatus.getSelectedIndex();
      }
      else
      {
        whereClause = whereClause + " and tblCustomer.CustomerStatusID = " + customerStatus.getSelectedIndex();
      }
    }
    if (customerChannel.getSelectedIndex() > 0)
    {
      if (whereClause == null)
      {
        // The channel, unlike type and status, is mapped through its ID list, because the channel
        // list comes from the database.
        whereClause = " where tblCustomer.CustomerChannelID = " + getCustomerChannelID((String)customerChannel.getSelectedItem());
      }
      else
      {
        whereClause = whereClause + " and tblCustomer.CustomerChannelID = " + getCustomerChannelID((String)customerChannel.getSelectedItem());
      }
    }
    if (nationalAccount.getSelectedIndex() > 0)
    {
      // Three choices: blank adds nothing, Yes adds 'T' and No adds 'F'. The same pattern is used
      // for porterage, archived, on hold, pro forma and collect orders.
      if (nationalAccount.getSelectedIndex() == booleanValue_YES)
      {
        if (whereClause == null)
        {
          whereClause = " where tblCustomer.NationalAccount = 'T'";
        }
        else
        {
          whereClause = whereClause + " and tblCustomer.NationalAccount = 'T'";
        }
      }
      else if (nationalAccount.getSelectedIndex() == booleanValue_NO)
      {
        if (whereClause == null)
        {
          whereClause = " where tblCustomer.NationalAccount = 'F'";
        }
        else
        {
          whereClause = whereClause + " and tblCustomer.NationalAccount = 'F'";
        }
      }
    }
    if (porterage.getSelectedIndex() > 0)
    {
      if (porterage.getSelectedIndex() == booleanValue_YES)
      {
        if (whereClause == null)
        {
          whereClause = " where tblCustomer.Porterage = 'T'";
        }
        else
        {
          whereClause = whereClause + " and tblCustomer.Porterage = 'T'";
        }
      }
      else if (porterage.getSelectedIndex() == booleanValue_NO)
      {
        if (whereClause == null)
        {
          whereClause = " where tblCustomer.Porterage = 'F'";
        }
        else
        {
          whereClause = whereClause + " and tblCustomer.Porterage = 'F'";
        }
      }
    }
    if (archived.getSelectedIndex() > 0)
    {
      if (archived.getSelectedIndex() == booleanValue_YES)
      {
        if (whereClause == null)
        {
          whereClause = " where tblCustomer.Archived = 'T'";
        }
        else
        {
          whereClause = whereClause + " and tblCustomer.Archived = 'T'";
        }
      }
      else if (archived.getSelectedIndex() == booleanValue_NO)
      {
        if (whereClause == null)
        {
          whereClause = " where tblCustomer.Archived = 'F'";
        }
        else
        {
          whereClause = whereClause + " and tblCustomer.Archived = 'F'";
        }
      }
    }
    if (salesRep.getSelectedIndex() > 0)
    {
      if (whereClause == null)
      {
        // Same sales rep condition as in getCustomers, so the search results and the name lists
        // agree: customers with the chosen rep, or with none.
        whereClause = " where (tblCustomer.SalesRep is null or tblCustomer.SalesRep = '' or tblCustomer.SalesRep = '" + StringManager.SQLStringFormat(getUserID((String)salesRep.getSelectedItem())) + "')";
      }
      else
      {
        whereClause = whereClause + " and (tblCustomer.SalesRep is null or tblCustomer.SalesRep = '' or tblCustomer.SalesRep = '" + StringManager.SQLStringFormat(getUserID((String)salesRep.getSelectedItem())) + "')";
      }
    }
    else if (Params.securityEnabled && !Params.userID.equals("SYSTEM"))
    {
      if (restrictCustomerBySalesRepList)
      {
        if (whereClause == null)
        {
          // With no rep chosen, a secured user with a rep list is limited to unassigned customers,
          // their own, and those of their listed reps. This matches getCustomers.
          whereClause = " where (tblCustomer.SalesRep is null or tblCustomer.SalesRep = '' or tblCustomer.SalesRep = '" + StringManager.SQLStringFormat(Params.userID) + "' or tblCustomer.SalesRep in (select CustomerSalesRepUserID from tblCustomerAccessRights where UserID = '" + StringManager.SQLStringFormat(Params.userID) + "'))";
        }
        else
        {
          whereClause = whereClause + " and (tblCustomer.SalesRep is null or tblCustomer.SalesRep = '' or tblCustomer.SalesRep = '" + StringManager.SQLStringFormat(Params.userID) + "' or tblCustomer.SalesRep in (select CustomerSalesRepUserID from tblCustomerAccessRights where UserID = '" + StringManager.SQLStringFormat(Params.userID) + "'))";
        }
      }
    }
    if (nationalAccountManager.getSelectedIndex() > 0)
    {
      long headOfficeCustomerID = 0;

      // Finds the head office customer managed by the chosen account manager. With several rows
      // the loop keeps the last one read, and with none the ID stays 0. For example, rows 12 and
      // 30 lead to "(tblCustomer.ID = 30 or tblCustomer.HOCustomerID = 30)".
      String query = " select HOCustomerID" +
                     " from   tblNationalAccount" +
                     " where  AccountManager = '" + StringManager.SQLStringFormat(getNationalAccountManagerID((String)nationalAccountManager.getSelectedItem())) + "'";

      try
      {
        ResultSet resultSet = Params.db_statement.executeQuery(query);

        while (resultSet.next())
        {
          headOfficeCustomerID = resultSet.getLong(1);
        }

        resultSet.close();
      }
      catch (SQLException ex)
      {
        throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
      }

      if (whereClause == null)
      {
        // Matches the head office itself as well as the customers under it.
        whereClause = " where (tblCustomer.ID = " + headOfficeCustomerID + " or tblCustomer.HOCustomerID = " + headOfficeCustomerID + ")";
      }
      else
      {
        whereClause = whereClause + " and (tblCustomer.ID = " + headOfficeCustomerID + " or tblCustomer.HOCustomerID = " + headOfficeCustomerID + ")";
      }
    }
    if (headOfficeCustomer.getSelectedIndex() > 0)
    {
      if (whereClause == null)
      {
        // Unlike the account manager filter, this matches only customers whose HOCustomerID is the
        // chosen one, not the head office row itself.
        whereClause = " where tblCustomer.HOCustomerID = " + getHeadOfficeCustomerID((String)headOfficeCustomer.getSelectedItem());
      }
      else
      {
        whereClause = whereClause + " and tblCustomer.HOCustomerID = " + getHeadOfficeCustomerID((String)headOfficeCustomer.getSelectedItem());
      }
    }
    if (rtmCustomer.getSelectedIndex() > 0)
    {
      if (whereClause == null)
      {
        // A customer matches if the chosen RTM customer is either its primary or its secondary
        // RTM.
        whereClause = " where (tblCustomer.PrimaryRTMCustomerID = " + getRTMCustomerID((String)rtmCustomer.getSelectedItem()) + " or tblCustomer.SecondaryRTMCustomerID = " + getRTMCustomerID((String)rtmCustomer.getSelectedItem()) + ")";
      }
      else
      {
        whereClause = whereClause + " and (tblCustomer.PrimaryRTMCustomerID = " + getRTMCustomerID((String)rtmCustomer.getSelectedItem()) + " or tblCustomer.SecondaryRTMCustomerID = " + getRTMCustomerID((String)rtmCustomer.getSelectedItem()) + ")";
      }
    }
    if (customerGroup.getSelectedIndex() > 0)
    {
      if (whereClause == null)
      {
        // Group membership is checked through tblCustomerGroups, so a customer in several groups
        // matches any one of them.
        whereClause = " where tblCustomer.ID in (select CustomerID from tblCustomerGroups where CustomerGroupID = " + getCustomerGroupID((String)customerGroup.getSelectedItem()) + ")";
      }
      else
      {
        whereClause = whereClause + " and tblCustomer.ID in (select CustomerID from tblCustomerGroups where CustomerGroupID = " + getCustomerGroupID((String)customerGroup.getSelectedItem()) + ")";
      }
    }
    if (parentCustomer.getSelectedIndex() > 0)
    {
      if (whereClause == null)
      {
        whereClause = " where tblCustomer.ParentCustomerID = " + getParentCustomerID((String)parentCustomer.getSelectedItem());
      }
      else
      {
        whereClause = whereClause + " and tblCustomer.ParentCustomerID = " + getParentCustomerID((String)parentCustomer.getSelectedItem());
      }
    }
    if (brandStocked.getSelectedIndex() > 0)
    {
      // The variety only counts when a brand is chosen; a variety with a blank brand is ignored.
      // For example, brand ID 5 with variety "Red" adds a subquery on BrandID = 5 and Variety =
      // 'Red'.
      String brandStockedWhereClause = " where BrandID = " + getBrandID((String)brandStocked.getSelectedItem());
      if (variety.getSelectedItem() != null && !variety.getSelectedItem().equals(""))
      {
        brandStockedWhereClause += " and Variety = '" + StringManager.SQLStringFormat((String)variety.getSelectedItem()) + "'";
      }

      if (whereClause == null)
      {
        whereClause = " where tblCustomer.ID in (select CustomerID from tblCustomerBrandStocked " + brandStockedWhereClause + ")";
      }
      else
      {
        whereClause = whereClause + " and tblCustomer.ID in (select CustomerID from tblCustomerBrandStocked " + brandStockedWhereClause + ")";
      }
    }
    if (accountOnHold.getSelectedIndex() > 0)
    {
      if (accountOnHold.getSelectedIndex() == booleanValue_YES)
      {
        if (whereClause == null)
        {
          whereClause = " where tblCustomer.AccountOnHold = 'T'";
        }
        else
        {
          whereClause = whereClause + " and tblCustomer.AccountOnHold = 'T'";
        }
      }
      else if (accountOnHold.getSelectedIndex() == booleanValue_NO)
      {
        if (whereClause == null)
        {
          whereClause = " where tblCustomer.AccountOnHold = 'F'";
        }
        else
        {
          whereClause = whereClause + " and tblCustomer.AccountOnHold = 'F'";
        }
      }
    }
    if (proForma.getSelectedIndex() > 0)
    {
      if (proForma.getSelectedIndex() == booleanValue_YES)
      {
        if (whereClause == null)
        {
          whereClause = " where tblCustomer.ProForma = 'T'";
        }
        else
        {
          whereClause = whereClause + " and tblCustomer.ProForma = 'T'";
        }
      }
      else if (proForma.getSelectedIndex() == booleanValue_NO)
      {
        if (whereClause == null)
        {
          whereClause = " where tblCustomer.ProForma = 'F'";
        }
        else
        {
          whereClause = whereClause + " and tblCustomer.ProForma = 'F'";
        }
      }
    }
    if (collectOrders.getSelectedIndex() > 0)
    {
      if (collectOrders.getSelectedIndex() == booleanValue_YES)
      {
        if (whereClause == null)
        {
          whereClause = " where tblCustomer.CollectOrders = 'T'";
        }
        else
        {
          whereClause = whereClause + " and tblCustomer.CollectOrders = 'T'";
        }
      }
      else if (collectOrders.getSelectedIndex() == booleanValue_NO)
      {
        if (whereClause == null)
        {
          whereClause = " where tblCustomer.CollectOrders = 'F'";
        }
        else
        {
          whereClause = whereClause + " and tblCustomer.CollectOrders = 'F'";
        }
      }
    }
    if (dutyStatus.getSelectedIndex() > 0)
    {
      if (whereClause == null)
      {
        // The selected position is used directly as DutyStatusID, so the UK and IRE duty lists
        // must each follow their IDs.
        whereClause = " where tblCustomer.DutyStatusID = " + dutyStatus.getSelectedIndex();
      }
      else
      {
        whereClause = whereClause + " and tblCustomer.DutyStatusID = " + dutyStatus.getSelectedIndex();
      }
    }
    if (!LCBExciseDutyAccount.getText().equals(""))
    {
      if (whereClause == null)
      {
        // The EDI/LCB and Sage fields below must match exactly, unlike the address and contact
        // fields, which match as substrings.
        whereClause = " where tblCustomer.LCBExciseDutyAccount = '" + StringManager.SQLStringFormat(LCBExciseDutyAccount.getText()) + "'";
      }
      else
      {
        whereClause = whereClause + " and tblCustomer.LCBExciseDutyAccount = '" + StringManager.SQLStringFormat(LCBExciseDutyAccount.getText()) + "'";
      }
    }
    if (!LCBCustomsDutyAccount.getText().equals(""))
    {
      if (whereClause == null)
      {
        whereClause = " where tblCustomer.LCBCustomsDutyAccount = '" + StringManager.SQLStringFormat(LCBCustomsDutyAccount.getText()) + "'";
      }
      else
      {
        whereClause = whereClause + " and tblCustomer.LCBCustomsDutyAccount = '" + StringManager.SQLStringFormat(LCBCustomsDutyAccount.getText()) + "'";
      }
    }
    if (palletServiceZone.getSelectedIndex() > 0)
    {
      if (whereClause == null)
      {
        // The zone text itself is compared, since the zone list has no separate IDs.
        whereClause = " where tblCustomer.PalletServiceZone = '" + StringManager.SQLStringFormat((String)palletServiceZone.getSelectedItem()) + "'";
      }
      else
      {
        whereClause = whereClause + " and tblCustomer.PalletServiceZone = '" + StringManager.SQLStringFormat((String)palletServiceZone.getSelectedItem()) + "'";
      }
    }
    if (!sageAccountNumber.getText().equals(""))
    {
      if (whereClause == null)
      {
        whereClause = " where tblCustomer.SageAccountNumber = '" + StringManager.SQLStringFormat(sageAccountNumber.getText()) + "'";
      }
      else
      {
        whereClause = whereClause + " and tblCustomer.SageAccountNumber = '" + StringManager.SQLStringFormat(sageAccountNumber.getText()) + "'";
      }
    }
    if (!sageDeliveryAddressCode.getText().equals(""))
    {
      if (whereClause == null)
      {
        whereClause = " where tblCustomer.SageDeliveryAddressCode = '" + StringManager.SQLStringFormat(sageDeliveryAddressCode.getText()) + "'";
      }
      else
      {
        whereClause = whereClause + " and tblCustomer.SageDeliveryAddressCode = '" + StringManager.SQLStringFormat(sageDeliveryAddressCode.getText()) + "'";
      }
    }
    if (!customerAddress.getText().equals(""))
    {
      String address = StringManager.SQLStringFormat(customerAddress.getText());
      if (whereClause == null)
      {
        whereClause = " where tblCustomer.AddressID in (select ID from tblAddress where Line1 like '%" + address + "%' or Line2 like '%" + address + "%' or Line3 like '%" + address + "%' or Town like '%" + address + "%' or County like '%" + address + "%' or Country like '%" + address + "%')";
      }
      else
      {
        whereClause = whereClause + " and tblCustomer.AddressID in (select ID from tblAddress where Line1 like '%" + address + "%' or Line2 like '%" + address + "%' or Line3 like '%" + address + "%' or Town like '%" + address + "%' or County like '%" + address + "%' or Country like '%" + address + "%')";
      }
    }
    if (!customerPostcode.getText().equals(""))
    {
      if (whereClause == null)
      {
        // Any address whose postcode contains the text matches. For example, "AB1" matches "AB1
        // 2CD" and also "XAB12".
        whereClause = " where tblCustomer.AddressID in (select ID from tblAddress where Postcode like '%" + StringManager.SQLStringFormat(customerPostcode.getText()) + "%')";
      }
      else
      {
        whereClause = whereClause + " and tblCustomer.AddressID in (select ID from tblAddress where Postcode like '%" + StringManager.SQLStringFormat(customerPostcode.getText()) + "%')";
      }
    }
    if (!customerPhoneNumber.getText().equals(""))
    {
      if (whereClause == null)
      {
        // Telephone, fax and email all match as substrings of the stored value, using the same
        // %text% pattern.
        whereClause = " where tblCustomer.Telephone like '%" + StringManager.SQLStringFormat(customerPhoneNumber.getText()) + "%'";
      }
      else
      {
        whereClause = whereClause + " and tblCustomer.Telephone like '%" + StringManager.SQLStringFormat(customerPhoneNumber.getText()) + "%'";
      }
    }
    if (!customerFaxNumber.getText().equals(""))
    {
      if (whereClause == null)
      {
        whereClause = " where tblCustomer.Fax like '%" + StringManager.SQLStringFormat(customerFaxNumber.getText()) + "%'";
      }
      else
      {
        whereClause = whereClause + " and tblCustomer.Fax like '%" + StringManager.SQLStringFormat(customerFaxNumber.getText()) + "%'";
      }
    }
    if (!customerEmailAddress.getText().equals(""))
    {
      if (whereClause == null)
      {
        whereClause = " where tblCustomer.EmailAddress like '%" + StringManager.SQLStringFormat(customerEmailAddress.getText()) + "%'";
      }
      else
      {
        whereClause = whereClause + " and tblCustomer.EmailAddress like '%" + StringManager.SQLStringFormat(customerEmailAddress.getText()) + "%'";
      }
    }

    // Returns null when no criterion is set. Callers must handle null rather than assume a string
    // that starts with " where".
    return whereClause;
  }
}
