/*
 * Edits one accrual, a deal row in tblAccrual, as a Swing panel: header fields sit above tabs for
 * items, notes, approval buttons, unsupported must-stock rows and an invoice summary. init() must
 * run first. It loads each lookup table into a pair of parallel ID and name vectors headed by a
 * blank entry, and the combo boxes show those names, so saves and comparisons turn a shown name
 * back into an ID by its list position. find() loads a row with the finding flag set so selection
 * listeners skip their side effects, and save() validates, then writes the header, child panels
 * and any RTM changes and commits or rolls back them as one unit. Status moves through
 * changeStatus, which saves with a history row and then lets setApprovalPanel enable the buttons
 * that the new status, the approval flags and the user's rights allow. Static methods that need no
 * panel delete an accrual, expire Live accruals past their end date and recompute the accrual
 * amounts of sales-order, porterage and credit-note lines.
 */
package com.welrira.hsl;

import com.welrira.textfields.AmountField;
import com.welrira.textfields.AutoCompleteComboBox;
import com.welrira.textfields.LightDateField;
import com.welrira.textfields.LightDateTimeField;
import com.welrira.textfields.TextArea;
import com.welrira.textfields.TextField;
import com.welrira.utils.StringManager;
import com.standbysoft.component.date.event.DateSelectionAdapter;
import com.standbysoft.component.date.event.DateSelectionEvent;
import com.standbysoft.component.date.swing.JDatePicker;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyListener;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;

// accrual details panel
class Accrual
  extends JPanel
{
  /**
   * Labels for the customer-type combo. A label's position is its customerType_ value, which is
   * stored as tblAccrual.CustomerType and is also used, as a string, as the card key in
   * customerPanel, so the labels, the constants and the cards must keep the same order.
   */
  private static final String[] customerTypes =
  {
    "Customer:",
    "Customer group:",
    "Parent customer:",
    "Commission company:",
    "All customers"
  };
  /**
   * Target kinds of an accrual. find() passes the stored number straight to setSelectedIndex, and
   * the static update methods compare tblAccrual.CustomerType with customerType_ALL_CUSTOMERS, so
   * renumbering these would misread stored rows.
   */
  public static final int customerType_CUSTOMER               = 0;
  public static final int customerType_CUSTOMER_GROUP         = 1;
  public static final int customerType_PARENT_CUSTOMER       = 2;
  public static final int customerType_COMMISSION_COMPANY     = 3;
  public static final int customerType_ALL_CUSTOMERS          = 4;

  /**
   * Display text indexed by statusID. Index 0 is the blank shown after clear(), when statusID is
   * 0. The status field is set as accrualStatus[statusID], so a stored status outside 0 to 7 makes
   * that lookup throw ArrayIndexOutOfBoundsException.
   */
  public static final String[] accrualStatus =
  {
    "",
    "Requested",
    "Part Approved",
    "Approved",
    "Pending Final Approval",
    "Live",
    "Rejected",
    "Expired"
  };
  /**
   * Status values stored in tblAccrual.Status. In this class Re-submit sets 1, the two budget
   * approvals set 2 or 3, Confirm sets 4, Approve and the end-date prompt set 5, Reject sets 6,
   * and checkExpiredAccruals moves 5 to 7. The static recalculation methods pick up only accruals
   * with status 5 or 7.
   */
  public static final int accrualStatus_REQUESTED             = 1;
  public static final int accrualStatus_PART_APPROVED         = 2;
  public static final int accrualStatus_APPROVED              = 3;
  public static final int accrualStatus_PENDING_FINAL_APPROVAL = 4;
  public static final int accrualStatus_LIVE                  = 5;
  public static final int accrualStatus_REJECTED              = 6;
  public static final int accrualStatus_EXPIRED               = 7;

  /**
   * Category labels with a blank at index 0, so each constant below equals its label's position.
   */
  public static final String[] accrualCategories =
  {
    "",
    "Normal",
    "Fund"
  };
  public static final int accrualCategory_NORMAL              = 1;
  public static final int accrualCategory_FUND                = 2;

  /**
   * Item type labels; each constant equals its label's position. In the static recalculation
   * methods only types 1, 2 and 5 produce a non-zero amount, and items of other types are written
   * with all four totals at 0.
   */
  public static final String[] accrualTypes =
  {
    "",
    "Retro per case: ",
    "% Retro on sales: ",
    "Fixed fee: ",
    "Free stock",
    "Supplier support per case:",
    "Ready made POS:",
    "Bespoke POS:"
  };
  public static final int accrualType_RETRO_PER_CASE          = 1;
  public static final int accrualType_PCT_RETRO_ON_SALES      = 2;
  public static final int accrualType_FIXED_FEE               = 3;
  public static final int accrualType_FREE_STOCK              = 4;
  public static final int accrualType_SUPPLIER_SUPPORT_PER_CASE = 5;
  public static final int accrualType_READY_MADE_POS          = 6;
  public static final int accrualType_BESPOKE_POS             = 7;

  /**
   * Basket labels with a blank at index 0; the constants match the positions.
   */
  public static final String[] basketTypes =
  {
    "",
    "Free stock:",
    "Cash value:"
  };
  public static final int basketType_FREE_STOCK               = 1;
  public static final int basketType_CASH_VALUE               = 2;

  /**
   * Base for a percentage retro: 1 applies the percentage to the line's total price, 2 to that
   * price less duty. Any other value leaves both percentage totals at 0 in the recalculation
   * methods.
   */
  public static final String[] retroOnSalesTypes =
  {
    "",
    "Total invoice value",
    "Net of duty value"
  };
  public static final int retroOnSalesType_TOTAL_INVOICE      = 1;
  public static final int retroOnSalesType_NET_OF_DUTY        = 2;

  /**
   * Payee labels with a blank at index 0; the constants match the positions.
   */
  public static final String[] paymentTo =
  {
    "",
    "Customer",
    "Wholesaler"
  };
  public static final int paymentTo_CUSTOMER                  = 1;
  public static final int paymentTo_WHOLESALER                = 2;

  /**
   * Budget categories with a blank first entry. The margin and marketing IDs are compared with
   * tblAccrualBudget.BudgetCategoryID to decide which approvals an accrual's items require.
   */
  public static final String[] budgetCategories =
  {
    "",
    "Margin",
    "Marketing",
    "Supplier Support"
  };
  public static final int budgetCategory_MARGIN               = 1;
  public static final int budgetCategory_MARKETING            = 2;
  public static final int budgetCategory_SUPPLIER_SUPPORT     = 3;

  /**
   * Payment frequency labels. The combo's selected index is stored as PaymentFrequencyID and
   * restored by index, so 0 means none chosen and a stored value above 5 cannot be shown.
   */
  public static final String[] paymentFrequencies =
  {
    "",
    "Annually",
    "Half Yearly",
    "Quarterly",
    "Monthly",
    "One-off"
  };
  public static final int paymentFrequency_ANNUALLY           = 1;
  public static final int paymentFrequency_HALF_YEARLY        = 2;
  public static final int paymentFrequency_QUARTERLY          = 3;
  public static final int paymentFrequency_MONTHLY            = 4;
  public static final int paymentFrequency_ONE_OFF            = 5;

  /**
   * Any object with public no-argument actionSave, previousRecord and nextRecord methods. They are
   * looked up by reflection at call time, so a parent lacking one fails only when that action is
   * used, with NoSuchMethodException.
   */
  private Object       parent;
  private JFrame       parentFrame;
  private boolean      showNavigation;
  /**
   * Key of the shown tblAccrual row; 0 after clear() or cloneAccrual() until a save inserts the
   * row and assigns a new key. The item, budget, invoice and history queries all use this value.
   */
  private long         accrualID;
  private JButton      previous                  = new JButton(Images.upIcon);
  private JButton      next                      = new JButton(Images.downIcon);
  private TextField    dealNumber                = new TextField(7);
  private AutoCompleteComboBox investmentCategory = new AutoCompleteComboBox(new Vector());
  private JComboBox    customerType              = new JComboBox(customerTypes);
  private AutoCompleteComboBox customerName       = new AutoCompleteComboBox(new Vector());
  private AutoCompleteComboBox customerGroupName  = new AutoCompleteComboBox(new Vector());
  private AutoCompleteComboBox parentCustomerName = new AutoCompleteComboBox(new Vector());
  private AutoCompleteComboBox commissionCompanyName = new AutoCompleteComboBox(new Vector());
  private AutoCompleteComboBox primaryRTMCustomer = new AutoCompleteComboBox(new Vector());
  private AutoCompleteComboBox secondaryRTMCustomer = new AutoCompleteComboBox(new Vector());
  private JButton      changePrimaryRTM          = new JButton("Change");
  private AutoCompleteComboBox owner             = new AutoCompleteComboBox(new Vector());
  private JDatePicker  startDate;
  private JDatePicker  endDate;
  private JCheckBox    rolling                   = new JCheckBox(" Rolling",false);
  /**
   * Numeric status of the shown accrual, kept in step with the read-only status text;
   * changeStatus, clear, add and find set both together.
   */
  private int          statusID;
  private TextField    status                    = new TextField(12);
  private JButton      statusHistory             = new JButton("History");
  private JComboBox    paymentFrequency          = new JComboBox(paymentFrequencies);
  /**
   * Whether each budget approval has been given. Saved as 'T' or 'F' in ApprovedMargin and
   * ApprovedMarketing and read back the same way.
   */
  private boolean      approvedMargin            = false;
  private boolean      approvedMarketing         = false;
  private JButton      approveMargin             = new JButton("Approve - Margin");
  private JButton      approveMarketing          = new JButton("Approve - Marketing");
  private JButton      reject                    = new JButton("Reject");
  private JButton      reSubmit                  = new JButton("Re-submit");
  private JButton      confirmed                 = new JButton("Confirm");
  private JButton      approve                   = new JButton("Approve");
  private TextField    title                     = new TextField(70);
  private TextField    reasonForRejection        = new TextField(50);
  /**
   * Shows one target combo at a time; cards are keyed "0" to "4" from the customerType_ constants.
   */
  private CardLayout   customerPanelLayout       = new CardLayout();
  private JPanel       customerPanel             = new JPanel();
  private TextArea     notes                     = new TextArea(5,5);
  /**
   * True while find() fills the fields, so the combo listeners record the new index but neither
   * reset selections nor query RTMs; find() calls setCustomer itself once the fields are set.
   */
  private boolean      finding                   = false;
  /**
   * True once the shown accrual exists in tblAccrual, after a successful find or save. modified()
   * reads the stored row only when this is set and otherwise compares the fields with empty
   * defaults.
   */
  private boolean      foundAccrual              = false;
  /**
   * Each ID vector runs parallel to its name vector: position i of one belongs with position i of
   * the other. Position 0 holds ID 0 (or "" for users) and a blank name, matching the combos'
   * blank first entry, so a selected index of 0 or less means nothing chosen.
   */
  private Vector<Integer> investmentCategoryIDs      = new Vector<Integer>();
  private Vector<String>  investmentCategoryNames    = new Vector<String>();
  private Vector<Integer> customerIDs                = new Vector<Integer>();
  private Vector<String>  customerNames              = new Vector<String>();
  private Vector<Integer> customerGroupIDs           = new Vector<Integer>();
  private Vector<String>  customerGroupNames         = new Vector<String>();
  private Vector<Integer> parentCustomerIDs          = new Vector<Integer>();
  private Vector<String>  parentCustomerNames        = new Vector<String>();
  private Vector<Integer> commissionCompanyIDs       = new Vector<Integer>();
  private Vector<String>  commissionCompanyNames     = new Vector<String>();
  private Vector<Integer> rtmCustomerIDs             = new Vector<Integer>();
  private Vector<String>  rtmCustomerNames           = new Vector<String>();
  private Vector<String>  userIDs                    = new Vector<String>();
  private Vector<String>  userNames                  = new Vector<String>();
  /**
   * Last selection each target combo's listeners acted on. The action and item listeners both fire
   * for one change; whichever runs first records the new index, so the other sees no difference
   * and setCustomer runs once per change.
   */
  private int          currentCustomerNameIndex = 0;
  private int          currentCustomerGroupIndex = 0;
  private int          currentParentCustomerIndex = 0;
  private int          currentCommissionCompanyIndex = 0;
  private JButton      deleteItemButton          = new JButton(Images.deleteIcon);
  private JButton      deleteUnsupportedMustStockButton = new JButton(Images.deleteIcon);
  /**
   * Child panels built with this panel as owner; init, clear, find, save, modified and
   * addKeyListener calls are passed on to them.
   */
  private AccrualItems items;
  private AccrualUnsupportedMustStock unsupportedMustStock;
  private AccrualInvoiceSummary invoiceSummary;
  /**
   * Read-only sum of the accrual's invoice totals, filled by setTotalInvoiceAmount.
   */
  private AmountField  totalInvoiceAmount        = new AmountField(6);
  /**
   * Holds the LastUpdatedDate value; save() sets it to today only when inserting or when header
   * fields differ from the stored row.
   */
  private LightDateField lastUpdatedDate         = new LightDateField();

  /**
   * Builds the child panels before setupPanel because the layout puts them into the tabs. The
   * lookup lists stay empty until init() loads them.
   */
  Accrual(Object parent, JFrame parentFrame, boolean showNavigation)
  {
    this.parent         = parent;
    this.parentFrame    = parentFrame;
    this.showNavigation = showNavigation;

    items                 = new AccrualItems(this,this.parentFrame);
    unsupportedMustStock  = new AccrualUnsupportedMustStock(this,this.parentFrame);
    invoiceSummary        = new AccrualInvoiceSummary(this,this.parentFrame);

    setupPanel();
  }

  /**
   * Configures every field, attaches the listeners and builds the layout: the header rows go North
   * of topPanel and the tabbed pane fills the centre.
   */
  private void setupPanel()
  {
    dealNumber.setEditable(false);

    investmentCategory.setEditable(true);
    investmentCategory.setBackground(Color.white);
    investmentCategory.setStrict(true);

    previous.setPreferredSize(new Dimension(22,22));
    previous.setMaximumSize(new Dimension(22,22));
    previous.setToolTipText("Previous record");
    // If there are unsaved edits, offers to save before moving. "No" moves to the previous record,
    // dropping the edits, and "Cancel" stays on this record.
    previous.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent ae)
        {
          try
          {
            if (modified())
            {
              int option = JOptionPane.showConfirmDialog(
                             parentFrame,
                             "Do you want to save the changes made",
                             "Save Changes",
                             JOptionPane.YES_NO_CANCEL_OPTION,
                             JOptionPane.QUESTION_MESSAGE);
              if (option == JOptionPane.YES_OPTION)
              {
                // If the save throws, the catch below reports it and previousRecord is not
                // reached, so the user stays on the unsaved record.
                actionSave();
              }
              else if (option == JOptionPane.CANCEL_OPTION || option == JOptionPane.CLOSED_OPTION)
              {
                return;
              }
            }

            // The parent performs the move, reached by reflection.
            previousRecord();
          }
          catch (Exception ex)
          {
            JOptionPane.showMessageDialog(
              parentFrame,
              ex.getMessage(),
              "Error",
              JOptionPane.ERROR_MESSAGE);
          }
        }
      });

    next.setPreferredSize(new Dimension(22,22));
    next.setMaximumSize(new Dimension(22,22));
    next.setToolTipText("Next record");
    // Same save prompt as previous. Cancel stops the move.
    next.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent ae)
        {
          try
          {
            if (modified())
            {
              int option = JOptionPane.showConfirmDialog(
                             parentFrame,
                             "Do you want to save the changes made",
                             "Save Changes",
                             JOptionPane.YES_NO_CANCEL_OPTION,
                             JOptionPane.QUESTION_MESSAGE);
              if (option == JOptionPane.YES_OPTION)
              {
                // As for previous, a failing save keeps the user on this record.
                actionSave();
              }
              else if (option == JOptionPane.CANCEL_OPTION || option == JOptionPane.CLOSED_OPTION)
              {
                return;
              }
            }

            nextRecord();
          }
          catch (Exception ex)
          {
            JOptionPane.showMessageDialog(
              parentFrame,
              ex.getMessage(),
              "Error",
              JOptionPane.ERROR_MESSAGE);
          }
        }
      });

    customerType.setEditable(false);
    customerType.setBackground(new JPanel().getBackground());
    customerType.setPreferredSize(new Dimension((int)customerType.getPreferredSize().getWidth(),20));
    // When the user picks another target kind, every target combo and both RTMs go back to blank
    // and the primary RTM is locked. save() writes all four target IDs whatever the kind, so this
    // keeps an ID chosen under the old kind from being stored with the new one. During find() the
    // reset is skipped so loaded values survive.
    customerType.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent ae)
        {
          if (!finding)
          {
            customerName.setSelectedIndex(0);
            customerGroupName.setSelectedIndex(0);
            parentCustomerName.setSelectedIndex(0);
            commissionCompanyName.setSelectedIndex(0);
            primaryRTMCustomer.setSelectedIndex(0);
            secondaryRTMCustomer.setSelectedIndex(0);
            primaryRTMCustomer.setEnabled(false);
            changePrimaryRTM.setEnabled(false);
          }

          // The card key is the selected index as a string, matching the keys added to
          // customerPanel.
          customerPanelLayout.show(customerPanel,customerType.getSelectedIndex()+"");
        }
      });

    customerName.setEditable(true);
    customerName.setBackground(Color.white);
    customerName.setStrict(true);
    // The index is recorded even while finding, so a later pick by the user is still seen as a
    // change; during find() the RTM refresh waits for the setCustomer call at its end.
    customerName.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent ae)
        {
          if (customerName.getSelectedIndex() != currentCustomerNameIndex)
          {
            currentCustomerNameIndex = customerName.getSelectedIndex();
            if (!finding)
            {
              try
              {
                setCustomer();
              }
              catch (Exception ex)
              {
                JOptionPane.showMessageDialog(
                  parentFrame,
                  ex.getMessage(),
                  "Error",
                  JOptionPane.ERROR_MESSAGE);
              }
            }
          }
        }
      });
    // Only SELECTED events are considered, so the DESELECTED event for the entry being left is
    // ignored.
    customerName.addItemListener(new ItemListener()
      {
        public void itemStateChanged(ItemEvent ie)
        {
          if (ie.getStateChange() == ItemEvent.SELECTED &&
              customerName.getSelectedIndex() != currentCustomerNameIndex)
          {
            currentCustomerNameIndex = customerName.getSelectedIndex();
            if (!finding)
            {
              try
              {
                setCustomer();
              }
              catch (Exception ex)
              {
                JOptionPane.showMessageDialog(
                  parentFrame,
                  ex.getMessage(),
                  "Error",
                  JOptionPane.ERROR_MESSAGE);
              }
            }
          }
        }
      });

    customerGroupName.setEditable(true);
    customerGroupName.setBackground(Color.white);
    customerGroupName.setStrict(true);
    // The group, parent and commission combos use the same once-per-change guard as the customer
    // combo, each with its own current index field.
    customerGroupName.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent ae)
        {
          if (customerGroupName.getSelectedIndex() != currentCustomerGroupIndex)
          {
            currentCustomerGroupIndex = customerGroupName.getSelectedIndex();
            if (!finding)
            {
              try
              {
                setCustomer();
              }
              catch (Exception ex)
              {
                JOptionPane.showMessageDialog(
                  parentFrame,
                  ex.getMessage(),
                  "Error",
                  JOptionPane.ERROR_MESSAGE);
              }
            }
          }
        }
      });
    customerGroupName.addItemListener(new ItemListener()
      {
        public void itemStateChanged(ItemEvent ie)
        {
          if (ie.getStateChange() == ItemEvent.SELECTED &&
              customerGroupName.getSelectedIndex() != currentCustomerGroupIndex)
          {
            currentCustomerGroupIndex = customerGroupName.getSelectedIndex();
            if (!finding)
            {
              try
              {
                setCustomer();
              }
              catch (Exception ex)
              {
                JOptionPane.showMessageDialog(
                  parentFrame,
                  ex.getMessage(),
                  "Error",
                  JOptionPane.ERROR_MESSAGE);
              }
            }
          }
        }
      });

    parentCustomerName.setEditable(true);
    parentCustomerName.setBackground(Color.white);
    parentCustomerName.setStrict(true);
    parentCustomerName.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent ae)
        {
          if (parentCustomerName.getSelectedIndex() != currentParentCustomerIndex)
          {
            currentParentCustomerIndex = parentCustomerName.getSelectedIndex();
            if (!finding)
            {
              try
              {
                setCustomer();
              }
              catch (Exception ex)
              {
                JOptionPane.showMessageDialog(
                  parentFrame,
                  ex.getMessage(),
                  "Error",
                  JOptionPane.ERROR_MESSAGE);
              }
            }
          }
        }
      });
    parentCustomerName.addItemListener(new ItemListener()
      {
        public void itemStateChanged(ItemEvent ie)
        {
          if (ie.getStateChange() == ItemEvent.SELECTED &&
              parentCustomerName.getSelectedIndex() != currentParentCustomerIndex)
          {
            currentParentCustomerIndex = parentCustomerName.getSelectedIndex();
            if (!finding)
            {
              try
              {
                setCustomer();
              }
              catch (Exception ex)
              {
                JOptionPane.showMessageDialog(
                  parentFrame,
                  ex.getMessage(),
                  "Error",
                  JOptionPane.ERROR_MESSAGE);
              }
            }
          }
        }
      });

    commissionCompanyName.setEditable(true);
    commissionCompanyName.setBackground(Color.white);
    commissionCompanyName.setStrict(true);
    commissionCompanyName.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent ae)
        {
          if (commissionCompanyName.getSelectedIndex() != currentCommissionCompanyIndex)
          {
            currentCommissionCompanyIndex = commissionCompanyName.getSelectedIndex();
            if (!finding)
            {
              try
              {
                setCustomer();
              }
              catch (Exception ex)
              {
                JOptionPane.showMessageDialog(
                  parentFrame,
                  ex.getMessage(),
                  "Error",
                  JOptionPane.ERROR_MESSAGE);
              }
            }
          }
        }
      });
    commissionCompanyName.addItemListener(new ItemListener()
      {
        public void itemStateChanged(ItemEvent ie)
        {
          if (ie.getStateChange() == ItemEvent.SELECTED &&
              commissionCompanyName.getSelectedIndex() != currentCommissionCompanyIndex)
          {
            currentCommissionCompanyIndex = commissionCompanyName.getSelectedIndex();
            if (!finding)
            {
              try
              {
                setCustomer();
              }
              catch (Exception ex)
              {
                JOptionPane.showMessageDialog(
                  parentFrame,
                  ex.getMessage(),
                  "Error",
                  JOptionPane.ERROR_MESSAGE);
              }
            }
          }
        }
      });

    primaryRTMCustomer.setEditable(true);
    primaryRTMCustomer.setBackground(Color.white);
    primaryRTMCustomer.setStrict(true);
    // Starts locked. The primary RTM becomes editable when a single customer is chosen or when
    // Change is confirmed, and updateRTM writes it to customer rows only while the combo is
    // enabled.
    primaryRTMCustomer.setEnabled(false);

    secondaryRTMCustomer.setEditable(true);
    secondaryRTMCustomer.setBackground(Color.white);
    secondaryRTMCustomer.setStrict(true);

    changePrimaryRTM.setFont(changePrimaryRTM.getFont().deriveFont(11f));
    changePrimaryRTM.setPreferredSize(new Dimension(55,20));
    changePrimaryRTM.setMaximumSize(new Dimension(55,20));
    changePrimaryRTM.setToolTipText("Change the primary RTM");
    changePrimaryRTM.setEnabled(false);
    // Confirming only unlocks the combo; nothing is written here. The customer rows change on the
    // next save, inside the same transaction as the accrual.
    changePrimaryRTM.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent ae)
        {
          int option = JOptionPane.showConfirmDialog(
            parentFrame,
            "Changing the RTM here will update the associated customer record(s)." +
            " Are you sure you want to change the RTM?",
            "Change the RTM",
            JOptionPane.YES_NO_OPTION,
            JOptionPane.QUESTION_MESSAGE);
          if (option == JOptionPane.YES_OPTION)
          {
            primaryRTMCustomer.setEnabled(true);
          }
        }
      });

    owner.setEditable(true);
    owner.setBackground(Color.white);
    owner.setStrict(true);

    // When the typed date lacks a month or year, the current month and year from
    // Params.getCurrentDate() fill the gap before the normal commit, so typing only a day number
    // gives that day of the current month. If reading the current date fails, the gap is left for
    // the picker's own commit.
    startDate = new JDatePicker()
      {
        public void commitEdit()
        {
          if (!dateModel.isSet(Calendar.MONTH))
          {
            try
            {
              dateModel.set(Calendar.MONTH,Params.getCurrentDate().get(Calendar.MONTH));
            }
            catch (Exception e)
            {
            }
          }

          if (!dateModel.isSet(Calendar.YEAR))
          {
            try
            {
              dateModel.set(Calendar.YEAR,Params.getCurrentDate().get(Calendar.YEAR));
            }
            catch (Exception e)
            {
            }
          }

          super.commitEdit();
        }
      };
    startDate.setPreferredSize(new Dimension(110,20));
    startDate.setEditable(true);

    // Same completion of a partial date as the start date picker.
    endDate = new JDatePicker()
      {
        public void commitEdit()
        {
          if (!dateModel.isSet(Calendar.MONTH))
          {
            try
            {
              dateModel.set(Calendar.MONTH,Params.getCurrentDate().get(Calendar.MONTH));
            }
            catch (Exception e)
            {
            }
          }

          if (!dateModel.isSet(Calendar.YEAR))
          {
            try
            {
              dateModel.set(Calendar.YEAR,Params.getCurrentDate().get(Calendar.YEAR));
            }
            catch (Exception e)
            {
            }
          }

          super.commitEdit();
        }
      };
    endDate.setPreferredSize(new Dimension(110,20));
    endDate.setEditable(true);
    // Moving the end date of an Expired accrual past today offers to make it Live again. A Yes
    // goes through changeStatus, so the whole record is validated and saved with a status history
    // row. An end date equal to today does not prompt, because after() is strict.
    endDate.addDateSelectionListener(new DateSelectionAdapter()
      {
        public void dateSelectionChanged(DateSelectionEvent e)
        {
          try
          {
            if (endDate.getSelectedDate() != null)
            {
              LightDateField endDt = new LightDateField();
              endDt.setDisplayFormat(
                Params.dateFormat,
                Params.dateDelimiter,
                Params.dateDBFormat);
              endDt.setDate(endDate.getSelectedDate());

              LightDateField today = new LightDateField();
              today.setDisplayFormat(
                Params.dateFormat,
                Params.dateDelimiter,
                Params.dateDBFormat);
              today.setDate(Params.getCurrentDate());

              if (endDt.getDate().after(today.getDate()) &&
                  statusID == Accrual.accrualStatus_EXPIRED)
              {
                int option = JOptionPane.showConfirmDialog(
                               parentFrame,
                               "Do you want to chnage the status to Live",
                               "Change Status",
                               JOptionPane.YES_NO_OPTION,
                               JOptionPane.QUESTION_MESSAGE);
                if (option == JOptionPane.YES_OPTION)
                {
                  changeStatus(Accrual.accrualStatus_LIVE);
                }
              }
            }
          }
          catch (Exception ex)
          {
            JOptionPane.showMessageDialog(
              parentFrame,
              ex.getMessage(),
              "Error",
              JOptionPane.ERROR_MESSAGE);
          }
        }
      });
    // Fills the end date as one year after the start date less one day: a start on the 1st of a
    // month gives an end on the last day of the previous month, one year on. The action fires both
    // when ticking and when unticking the box, and does nothing without a start date.
    rolling.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent ae)
        {
          if (startDate.getSelectedDate() != null)
          {
            LightDateField startDt = new LightDateField();
            startDt.setDisplayFormat(
              Params.dateFormat,
              Params.dateDelimiter,
              Params.dateDBFormat);
            startDt.setDate(startDate.getSelectedDate());

            // The clone is shifted, leaving startDt's own value as read.
            Calendar c = (Calendar)startDt.getDate().clone();
            c.add(Calendar.YEAR,1);
            c.add(Calendar.DAY_OF_YEAR,-1);

            endDate.setSelectedDate(c.getTime());
          }
        }
      });

    statusHistory.setFont(statusHistory.getFont().deriveFont(11f));
    statusHistory.setPreferredSize(new Dimension(60,20));
    statusHistory.setToolTipText("View the history of changes");
    // statusHistory() saves through the parent before showing anything, so an unsaved record gets
    // its key first.
    statusHistory.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent ae)
        {
          try
          {
            statusHistory();
          }
          catch (Exception ex)
          {
            JOptionPane.showMessageDialog(
              parentFrame,
              ex.getMessage(),
              "Error",
              JOptionPane.ERROR_MESSAGE);
          }
        }
      });

    paymentFrequency.setEditable(false);
    // Only the height is fixed; the width stays what the longest label needs.
    paymentFrequency.setPreferredSize(new Dimension((int)paymentFrequency.getPreferredSize().getWidth(),20));

    JPanel customerNamePanel = new JPanel();
    customerNamePanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
    customerNamePanel.add(customerName);

    JPanel customerGroupPanel = new JPanel();
    customerGroupPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
    customerGroupPanel.add(customerGroupName);

    JPanel parentCustomerPanel = new JPanel();
    parentCustomerPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
    parentCustomerPanel.add(parentCustomerName);

    JPanel commissionCompanyPanel = new JPanel();
    commissionCompanyPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
    commissionCompanyPanel.add(commissionCompanyName);

    customerPanel.setLayout(customerPanelLayout);
    customerPanel.add(customerNamePanel,      Accrual.customerType_CUSTOMER           +"");
    customerPanel.add(customerGroupPanel,     Accrual.customerType_CUSTOMER_GROUP     +"");
    customerPanel.add(parentCustomerPanel,    Accrual.customerType_PARENT_CUSTOMER    +"");
    customerPanel.add(commissionCompanyPanel, Accrual.customerType_COMMISSION_COMPANY +"");
    // All customers has no selection to make, so its card is an empty panel.
    customerPanel.add(new JPanel(),           Accrual.customerType_ALL_CUSTOMERS      +"");

    notes.setWrapStyleWord(true);
    notes.setLineWrap(true);

    status.setEditable(false);

    // construct panels

    JPanel navigationPanel = new JPanel();
    navigationPanel.setLayout(new FlowLayout(FlowLayout.RIGHT,5,0));
    navigationPanel.add(previous);
    navigationPanel.add(next);
    navigationPanel.setBorder(new EmptyBorder(0,5,0,0));

    JPanel row0Panel = new JPanel();
    row0Panel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
    row0Panel.add(new JLabel("Deal number:"));
    row0Panel.add(new JLabel("                               "));
    row0Panel.add(new JLabel("Investment category:"));
    row0Panel.setBorder(new EmptyBorder(0,5,0,5));

    JPanel row1Panel = new JPanel();
    row1Panel.setLayout(new FlowLayout(FlowLayout.LEFT,5,0));
    row1Panel.add(dealNumber);
    // The previous and next buttons appear only when the owner asked for navigation; clear()
    // disables them and find(long,boolean,boolean) sets them.
    if (showNavigation)
    {
      row1Panel.add(navigationPanel);
    }
    row1Panel.add(new JLabel("  "));
    row1Panel.add(investmentCategory);

    JPanel row2Panel = new JPanel();
    row2Panel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
    row2Panel.add(customerType);
    row2Panel.setBorder(new EmptyBorder(0,5,0,5));

    JPanel row3Panel = new JPanel();
    row3Panel.setLayout(new FlowLayout(FlowLayout.LEFT,5,0));
    row3Panel.add(customerPanel);

    JPanel row4Panel = new JPanel();
    row4Panel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
    row4Panel.add(new JLabel("Primary RTM:"));
    row4Panel.setBorder(new EmptyBorder(0,5,0,5));

    JPanel row5Panel = new JPanel();
    row5Panel.setLayout(new FlowLayout(FlowLayout.LEFT,5,0));
    row5Panel.add(primaryRTMCustomer);
    row5Panel.add(changePrimaryRTM);

    JPanel row6Panel = new JPanel();
    row6Panel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
    row6Panel.add(new JLabel("Secondary RTM:"));
    row6Panel.setBorder(new EmptyBorder(0,5,0,5));

    JPanel row7Panel = new JPanel();
    row7Panel.setLayout(new FlowLayout(FlowLayout.LEFT,5,0));
    row7Panel.add(secondaryRTMCustomer);

    JPanel row8Panel = new JPanel();
    row8Panel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
    row8Panel.add(new JLabel("Title:"));
    row8Panel.setBorder(new EmptyBorder(0,5,0,5));

    JPanel row9Panel = new JPanel();
    row9Panel.setLayout(new FlowLayout(FlowLayout.LEFT,5,0));
    row9Panel.add(title);

    JPanel row10Panel = new JPanel();
    row10Panel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
    row10Panel.add(new JLabel("Owner:"));
    row10Panel.add(new JLabel("                             "));
    row10Panel.add(new JLabel("Start date:"));
    row10Panel.add(new JLabel("                    "));
    row10Panel.add(new JLabel("End date:"));
    row10Panel.add(new JLabel("                                                  "));
    row10Panel.add(new JLabel("Status:"));
    row10Panel.add(new JLabel("                                                            "));
    row10Panel.add(new JLabel("Payment frequency:"));
    row10Panel.setBorder(new EmptyBorder(0,5,0,5));

    JPanel row11Panel = new JPanel();
    row11Panel.setLayout(new FlowLayout(FlowLayout.LEFT,5,0));
    row11Panel.add(owner);
    row11Panel.add(startDate);
    row11Panel.add(endDate);
    row11Panel.add(rolling);
    row11Panel.add(new JLabel("  "));
    row11Panel.add(status);
    row11Panel.add(statusHistory);
    row11Panel.add(new JLabel("  "));
    row11Panel.add(paymentFrequency);

    Box titleBox1 = Box.createVerticalBox();
    titleBox1.add(row0Panel);
    titleBox1.add(Box.createVerticalStrut(2));
    titleBox1.add(row1Panel);
    titleBox1.add(Box.createVerticalStrut(10));
    titleBox1.add(row2Panel);
    titleBox1.add(Box.createVerticalStrut(2));
    titleBox1.add(row3Panel);
    titleBox1.add(Box.createVerticalStrut(5));
    titleBox1.add(row4Panel);
    titleBox1.add(Box.createVerticalStrut(2));
    titleBox1.add(row5Panel);
    titleBox1.add(Box.createVerticalStrut(5));
    titleBox1.add(row8Panel);
    titleBox1.add(Box.createVerticalStrut(2));
    titleBox1.add(row9Panel);
    titleBox1.add(Box.createVerticalStrut(5));
    titleBox1.add(row10Panel);
    titleBox1.add(row11Panel);
    titleBox1.add(Box.createVerticalStrut(5));

    JPanel titlePanel = new JPanel();
    titlePanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
    titlePanel.add(titleBox1);

    JPanel detailsPanel = new JPanel();
    detailsPanel.setLayout(new BorderLayout());
    detailsPanel.add(titlePanel,"North");

    JPanel notesPanel = new JPanel();
    notesPanel.setLayout(new BorderLayout(0,0));
    notesPanel.add(new JScrollPane(notes),BorderLayout.CENTER);
    notesPanel.setBorder(new EmptyBorder(5,5,5,5));

    // The Details tab is the item list built by detailsPanel(). The local detailsPanel holding the
    // header fields is a different panel, placed above the tabs in topPanel.
    JTabbedPane accrualPane = new JTabbedPane();
    accrualPane.add("Details",detailsPanel());
    accrualPane.add("Notes",notesPanel);
    accrualPane.add("Approval",approvalPanel());
    accrualPane.add("Unsupported Must Stock",unsupportedMustStockPanel());
    accrualPane.add("Invoice Summary",invoiceSummary);

    JPanel topPanel = new JPanel();
    topPanel.setLayout(new BorderLayout());
    topPanel.add(detailsPanel,"North");
    topPanel.add(accrualPane,"Center");

    setLayout(new BorderLayout(0,10));
    add(topPanel,"Center");
    add(new JPanel(),"South");
    setBorder(new EmptyBorder(5,5,5,5));
  }

  /**
   * Wraps the item list with padding to form the Details tab.
   */
  private JPanel detailsPanel()
  {
    JPanel detailsPanel = new JPanel();
    detailsPanel.setLayout(new BorderLayout(10,0));

    detailsPanel.add(itemsPanel(),"Center");
    detailsPanel.setBorder(new EmptyBorder(5,5,5,5));

    return detailsPanel;
  }

  private JPanel itemsPanel()
  {
    JButton addItemButton = new JButton(Images.addIcon);
    addItemButton.setMaximumSize(new Dimension(22,22));
    addItemButton.setPreferredSize(new Dimension(22,22));
    addItemButton.setToolTipText("Add record");
    // Saves the accrual header before adding, so a new accrual has a key for the item to attach
    // to; a failing save, such as a missing mandatory field, stops the add.
    addItemButton.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          try
          {
            actionSave();
            items.add();
          }
          catch (Exception ex)
          {
            JOptionPane.showMessageDialog(
              parentFrame,
              ex.getMessage(),
              "Error",
              JOptionPane.ERROR_MESSAGE);
          }
        }
      });
    deleteItemButton.setMaximumSize(new Dimension(22,22));
    deleteItemButton.setPreferredSize(new Dimension(22,22));
    deleteItemButton.setToolTipText("Delete record");
    // Also saves first, so pending header edits are written before the item delete; if the save
    // fails nothing is deleted.
    deleteItemButton.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          try
          {
            actionSave();
            items.delete();
          }
          catch (Exception ex)
          {
            JOptionPane.showMessageDialog(
              parentFrame,
              ex.getMessage(),
              "Error",
              JOptionPane.ERROR_MESSAGE);
          }
        }
      });

    // The total comes from the database through setTotalInvoiceAmount, never from typing.
    totalInvoiceAmount.setEditable(false);

    JPanel buttonPanel = new JPanel();
    buttonPanel.setLayout(new FlowLayout(FlowLayout.LEFT,3,0));
    buttonPanel.add(addItemButton);
    buttonPanel.add(deleteItemButton);
    buttonPanel.add(new JLabel("     Total invoice amount: "));
    buttonPanel.add(totalInvoiceAmount);

    JPanel topPanel = new JPanel();
    topPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
    topPanel.add(buttonPanel);

    JPanel itemsPanel = new JPanel();
    itemsPanel.setLayout(new BorderLayout(0,5));
    itemsPanel.add(topPanel,"North");
    itemsPanel.add(items,"Center");
    itemsPanel.setBorder(
      new CompoundBorder(
        new EtchedBorder(),
        new EmptyBorder(5,5,5,5)));

    return itemsPanel;
  }

  /**
   * Builds the Approval tab. Each button's handler changes the status through changeStatus, which
   * validates and saves the record; on success setApprovalPanel decides which buttons stay
   * enabled.
   */
  private JPanel approvalPanel()
  {
    approveMargin.setToolTipText("Approve the accrual on behalf of the margin budget");
    approveMargin.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent ae)
        {
          // The flag is set before the save so the stored ApprovedMargin becomes 'T'. With items
          // in both budgets the first approval gives Part Approved and the second gives Approved;
          // with margin items only, one approval goes straight to Approved. On failure
          // changeStatus has put statusID back, and the flag is restored here, so both match the
          // rolled-back row.
          boolean prevApprovedMargin = approvedMargin;
          try
          {
            approvedMargin = true;

            if (marketingApprovalRequired() && !approvedMarketing)
            {
              changeStatus(Accrual.accrualStatus_PART_APPROVED);
            }
            else
            {
              changeStatus(Accrual.accrualStatus_APPROVED);
            }
          }
          catch (Exception ex)
          {
            approvedMargin = prevApprovedMargin;
            JOptionPane.showMessageDialog(
              parentFrame,
              ex.getMessage(),
              "Error",
              JOptionPane.ERROR_MESSAGE);
          }
        }
      });

    approveMarketing.setToolTipText("Approve the accrual on behalf of the marketing budget");
    // Mirror of the margin approval with the two budgets swapped.
    approveMarketing.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent ae)
        {
          boolean prevApprovedMarketing = approvedMarketing;
          try
          {
            approvedMarketing = true;

            if (marginApprovalRequired() && !approvedMargin)
            {
              changeStatus(Accrual.accrualStatus_PART_APPROVED);
            }
            else
            {
              changeStatus(Accrual.accrualStatus_APPROVED);
            }
          }
          catch (Exception ex)
          {
            approvedMarketing = prevApprovedMarketing;
            JOptionPane.showMessageDialog(
              parentFrame,
              ex.getMessage(),
              "Error",
              JOptionPane.ERROR_MESSAGE);
          }
        }
      });

    reject.setToolTipText("Reject the accrual");
    // Rejecting runs checkMand with statusID already 6, so a blank reason for rejection makes the
    // save fail and the status return to its previous value.
    reject.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent ae)
        {
          try
          {
            changeStatus(Accrual.accrualStatus_REJECTED);
          }
          catch (Exception ex)
          {
            JOptionPane.showMessageDialog(
              parentFrame,
              ex.getMessage(),
              "Error",
              JOptionPane.ERROR_MESSAGE);
          }
        }
      });

    reSubmit.setToolTipText("Re-submit the accrual");
    // Clears both approval flags and then sets Requested, so the save stores both as 'F'; if it
    // fails the flags are restored here and changeStatus restores the status.
    reSubmit.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent ae)
        {
          boolean prevApprovedMargin    = approvedMargin;
          boolean prevApprovedMarketing = approvedMarketing;
          try
          {
            setResubmit();
            changeStatus(Accrual.accrualStatus_REQUESTED);
          }
          catch (Exception ex)
          {
            approvedMargin    = prevApprovedMargin;
            approvedMarketing = prevApprovedMarketing;
            JOptionPane.showMessageDialog(
              parentFrame,
              ex.getMessage(),
              "Error",
              JOptionPane.ERROR_MESSAGE);
          }
        }
      });

    confirmed.setToolTipText("Confirm the accrual");
    confirmed.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent ae)
        {
          try
          {
            changeStatus(Accrual.accrualStatus_PENDING_FINAL_APPROVAL);
          }
          catch (Exception ex)
          {
            JOptionPane.showMessageDialog(
              parentFrame,
              ex.getMessage(),
              "Error",
              JOptionPane.ERROR_MESSAGE);
          }
        }
      });

    approve.setToolTipText("Approve the accrual");
    approve.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent ae)
        {
          try
          {
            changeStatus(Accrual.accrualStatus_LIVE);
          }
          catch (Exception ex)
          {
            JOptionPane.showMessageDialog(
              parentFrame,
              ex.getMessage(),
              "Error",
              JOptionPane.ERROR_MESSAGE);
          }
        }
      });

    // Three grids of six rows side by side: the buttons in the first, and the Reason label and
    // field on the third row, beside Reject.
    JPanel reasonForRejectionPanel = new JPanel();
    reasonForRejectionPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
    reasonForRejectionPanel.add(reasonForRejection);

    JPanel approvalDetailsPanel1 = new JPanel();
    approvalDetailsPanel1.setLayout(new GridLayout(6,0,0,5));
    approvalDetailsPanel1.add(approveMargin);
    approvalDetailsPanel1.add(approveMarketing);
    approvalDetailsPanel1.add(reject);
    approvalDetailsPanel1.add(reSubmit);
    approvalDetailsPanel1.add(confirmed);
    approvalDetailsPanel1.add(approve);

    JPanel approvalDetailsPanel2 = new JPanel();
    approvalDetailsPanel2.setLayout(new GridLayout(6,0,0,5));
    approvalDetailsPanel2.add(new JLabel());
    approvalDetailsPanel2.add(new JLabel());
    approvalDetailsPanel2.add(new JLabel("Reason: "));
    approvalDetailsPanel2.add(new JLabel());
    approvalDetailsPanel2.add(new JLabel());
    approvalDetailsPanel2.add(new JLabel());

    JPanel approvalDetailsPanel3 = new JPanel();
    approvalDetailsPanel3.setLayout(new GridLayout(6,0,0,5));
    approvalDetailsPanel3.add(new JLabel());
    approvalDetailsPanel3.add(new JLabel());
    approvalDetailsPanel3.add(reasonForRejectionPanel);
    approvalDetailsPanel3.add(new JLabel());
    approvalDetailsPanel3.add(new JLabel());
    approvalDetailsPanel3.add(new JLabel());

    JPanel approvalPanel = new JPanel();
    approvalPanel.setLayout(new FlowLayout(FlowLayout.LEFT,10,0));
    approvalPanel.add(approvalDetailsPanel1);
    approvalPanel.add(approvalDetailsPanel2);
    approvalPanel.add(approvalDetailsPanel3);
    approvalPanel.setBorder(new EmptyBorder(10,10,10,10));

    return approvalPanel;
  }

  private JPanel unsupportedMustStockPanel()
  {
    JButton addItemButton = new JButton(Images.addIcon);
    addItemButton.setMaximumSize(new Dimension(22,22));
    addItemButton.setPreferredSize(new Dimension(22,22));
    addItemButton.setToolTipText("Add record");
    // Saves the header first for the same reason as the item add button.
    addItemButton.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          try
          {
            actionSave();
            unsupportedMustStock.add();
          }
          catch (Exception ex)
          {
            JOptionPane.showMessageDialog(
              parentFrame,
              ex.getMessage(),
              "Error",
              JOptionPane.ERROR_MESSAGE);
          }
        }
      });
    deleteUnsupportedMustStockButton.setMaximumSize(new Dimension(22,22));
    deleteUnsupportedMustStockButton.setPreferredSize(new Dimension(22,22));
    deleteUnsupportedMustStockButton.setToolTipText("Delete record");
    // Unlike the item delete, this deletes without saving the header first.
    deleteUnsupportedMustStockButton.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          try
          {
            unsupportedMustStock.delete();
          }
          catch (Exception ex)
          {
            JOptionPane.showMessageDialog(
              parentFrame,
              ex.getMessage(),
              "Error",
              JOptionPane.ERROR_MESSAGE);
          }
        }
      });

    JPanel buttonPanel = new JPanel();
    buttonPanel.setLayout(new FlowLayout(FlowLayout.LEFT,3,0));
    buttonPanel.add(addItemButton);
    buttonPanel.add(deleteUnsupportedMustStockButton);

    JPanel topPanel = new JPanel();
    topPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
    topPanel.add(buttonPanel);

    JPanel unsupportedMustStockPanel = new JPanel();
    unsupportedMustStockPanel.setLayout(new BorderLayout(0,5));
    unsupportedMustStockPanel.add(topPanel,"North");
    unsupportedMustStockPanel.add(unsupportedMustStock,"Center");
    unsupportedMustStockPanel.setBorder(
      new CompoundBorder(
        new EtchedBorder(),
        new EmptyBorder(5,5,5,5)));

    return unsupportedMustStockPanel;
  }

  /**
   * Finds the parent's public no-argument actionSave by reflection, which also finds inherited
   * public methods, and runs it. A null parameter-type array counts as no parameters. An exception
   * thrown inside the parent's method arrives wrapped in InvocationTargetException and is
   * unwrapped, so the caller's error dialog shows the parent's own message.
   */
  public void actionSave() throws Exception
  {
    try
    {
      Class[] parameterTypes = null;
      Object[] arguments = null;

      Method actionSaveMethod = parent.getClass().getMethod("actionSave",parameterTypes);
      actionSaveMethod.invoke(parent,arguments);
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
      throw (Exception)e.getCause();
    }
  }

  /**
   * Same reflective call, for the parent's previousRecord.
   */
  private void previousRecord() throws Exception
  {
    try
    {
      Class[] parameterTypes = null;
      Object[] arguments = null;

      Method previousRecordMethod = parent.getClass().getMethod("previousRecord",parameterTypes);
      previousRecordMethod.invoke(parent,arguments);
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
      throw (Exception)e.getCause();
    }
  }

  /**
   * Same reflective call, for the parent's nextRecord.
   */
  private void nextRecord() throws Exception
  {
    try
    {
      Class[] parameterTypes = null;
      Object[] arguments = null;

      Method nextRecordMethod = parent.getClass().getMethod("nextRecord",parameterTypes);
      nextRecordMethod.invoke(parent,arguments);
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
      throw (Exception)e.getCause();
    }
  }

  /**
   * Returns the name at the ID's position in the parallel vectors. The int argument is boxed to
   * Integer, so indexOf matches by value rather than treating it as a position. An ID absent from
   * the list gives null, and ID 0 gives the blank entry.
   */
  private String getInvestmentCategoryName(int investmentCategoryID)
  {
    String investmentCategoryName = null;
    int i = investmentCategoryIDs.indexOf(investmentCategoryID);
    if (i >= 0)
    {
      investmentCategoryName = investmentCategoryNames.elementAt(i);
    }

    return investmentCategoryName;
  }

  /**
   * Reverse lookup by name; a blank, unknown or null name gives 0. If two entries share a name,
   * the first position wins.
   */
  private int getInvestmentCategoryID(String investmentCategoryName)
  {
    Integer investmentCategoryID = new Integer(0);
    int i = investmentCategoryNames.indexOf(investmentCategoryName);
    if (i >= 0)
    {
      investmentCategoryID = investmentCategoryIDs.elementAt(i);
    }

    return investmentCategoryID;
  }

  /**
   * Rebuilds the category lists from tblInvestmentCategory in name order, after the blank entry,
   * and hands the names to the combo. Clearing first means a second call replaces the lists rather
   * than appending.
   */
  private void getInvestmentCategories() throws Exception
  {
    investmentCategoryIDs.removeAllElements();
    investmentCategoryNames.removeAllElements();

    investmentCategoryIDs.addElement(new Integer(0));
    investmentCategoryNames.addElement("");

    String query =
      " select ID," +
      "        Name" +
      " from   tblInvestmentCategory" +
      " order by Name";

    try
    {
      ResultSet resultSet = Params.db_statement.executeQuery(query);

      while (resultSet.next())
      {
        int    investmentCategoryID   = resultSet.getInt(1);
        String investmentCategoryName = resultSet.getString(2);

        investmentCategoryIDs.addElement(new Integer(investmentCategoryID));
        investmentCategoryNames.addElement(investmentCategoryName);
      }

      resultSet.close();
    }
    catch (SQLException ex)
    {
      // SQL failures are rethrown as a plain Exception whose message carries the SQL state and
      // vendor error code, for the error dialogs; the same wrapping is used throughout.
      throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
    }

    investmentCategory.setDataList(investmentCategoryNames);
    investmentCategory.setPreferredSize(new Dimension(200,20));
  }

  private String getCustomerName(int customerID)
  {
    String customerName = null;
    int i = customerIDs.indexOf(customerID);
    if (i >= 0)
    {
      customerName = customerNames.elementAt(i);
    }

    return customerName;
  }

  private int getCustomerID(String customerName)
  {
    Integer customerID = new Integer(0);
    int i = customerNames.indexOf(customerName);
    if (i >= 0)
    {
      customerID = customerIDs.elementAt(i);
    }

    return customerID;
  }

  private void getCustomers() throws Exception
  {
    customerIDs.removeAllElements();
    customerNames.removeAllElements();

    customerIDs.addElement(new Integer(0));
    customerNames.addElement("");

    String query =
      " select tblCustomer.ID," +
      "\t tblCustomer.TradingName," +
      "        tblAddress.Line1," +
      "        tblAddress.Line2," +
      "        tblAddress.Line3," +
      "        tblAddress.Town," +
      "        tblAddress.County," +
      "        tblAddress.Postcode," +
      "        tblAddress.Country" +
      " from   tblCustomer left join tblAddress on" +
      "     tblAddress.ID = tblCustomer.AddressID" +
      " order by tblCustomer.TradingName";

    try
    {
      ResultSet resultSet = Params.db_statement.executeQuery(query);

      while (resultSet.next())
      {
        int    customerID      = resultSet.getInt(1);
        String customerName    = resultSet.getString(2);
        String addressLine1    = resultSet.getString(3);
        String addressLine2    = resultSet.getString(4);
        String addressLine3    = resultSet.getString(5);
        String addressTown     = resultSet.getString(6);
        String addressCounty   = resultSet.getString(7);
        String addressPostcode = resultSet.getString(8);
        String addressCountry  = resultSet.getString(9);

        if (customerName != null)
        {
          customerName = Params.getCustomerName(customerName.trim(),addressLine1,addressTown,addressPostcode);
          customerIDs.addElement(new Integer(customerID));
          customerNames.addElement(customerName);
        }
      }

      resultSet.close();
    }
    catch (SQLException ex)
    {
      throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
    }

    customerName.setDataList(customerNames);
    customerName.setPreferredSize(new Dimension(700,20));
  }

  private String getCustomerGroupName(int customerGroupID)
  {
    String customerGroupName = null;
    int i = customerGroupIDs.indexOf(customerGroupID);
    if (i >= 0)
    {
      customerGroupName = customerGroupNames.elementAt(i);
    }

    return customerGroupName;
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

  /**
   * Same rebuild as getInvestmentCategories, from tblCustomerGroup.
   */
  private void getCustomerGroups() throws Exception
  {
    customerGroupIDs.removeAllElements();
    customerGroupNames.removeAllElements();

    customerGroupIDs.addElement(new Integer(0));
    customerGroupNames.addElement("");

    String query =
      " select ID," +
      "        Name" +
      " from   tblCustomerGroup" +
      " order by Name";

    try
    {
      ResultSet resultSet = Params.db_statement.executeQuery(query);

      while (resultSet.next())
      {
        int    customerGroupID   = resultSet.getInt(1);
        String customerGroupName = resultSet.getString(2);

        customerGroupIDs.addElement(new Integer(customerGroupID));
        customerGroupNames.addElement(customerGroupName);
      }

      resultSet.close();
    }
    catch (SQLException ex)
    {
      throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
    }

    customerGroupName.setDataList(customerGroupNames);
    customerGroupName.setPreferredSize(new Dimension(700,20));
  }

  private String getParentCustomerName(int parentCustomerID)
  {
    String parentCustomerName = null;
    int i = parentCustomerIDs.indexOf(parentCustomerID);
    if (i >= 0)
    {
      parentCustomerName = parentCustomerNames.elementAt(i);
    }

    return parentCustomerName;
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

  /**
   * Same rebuild, from tblParentCustomer.
   */
  private void getParentCustomers() throws Exception
  {
    parentCustomerIDs.removeAllElements();
    parentCustomerNames.removeAllElements();

    parentCustomerIDs.addElement(new Integer(0));
    parentCustomerNames.addElement("");

    String query =
      " select ID," +
      "        Name" +
      " from   tblParentCustomer" +
      " order by Name";

    try
    {
      ResultSet resultSet = Params.db_statement.executeQuery(query);

      while (resultSet.next())
      {
        int    parentCustomerID   = resultSet.getInt(1);
        String parentCustomerName = resultSet.getString(2);

        parentCustomerIDs.addElement(new Integer(parentCustomerID));
        parentCustomerNames.addElement(parentCustomerName);
      }

      resultSet.close();
    }
    catch (SQLException ex)
    {
      throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
    }

    parentCustomerName.setDataList(parentCustomerNames);
    parentCustomerName.setPreferredSize(new Dimension(700,20));
  }

  private String getCommissionCompanyName(int commissionCompanyID)
  {
    String commissionCompanyName = null;
    int i = commissionCompanyIDs.indexOf(commissionCompanyID);
    if (i >= 0)
    {
      commissionCompanyName = commissionCompanyNames.elementAt(i);
    }

    return commissionCompanyName;
  }

  private int getCommissionCompanyID(String commissionCompanyName)
  {
    Integer commissionCompanyID = new Integer(0);
    int i = commissionCompanyNames.indexOf(commissionCompanyName);
    if (i >= 0)
    {
      commissionCompanyID = commissionCompanyIDs.elementAt(i);
    }

    return commissionCompanyID;
  }

  /**
   * Same rebuild, from tblCommissionCompany.
   */
  private void getCommissionCompanies() throws Exception
  {
    commissionCompanyIDs.removeAllElements();
    commissionCompanyNames.removeAllElements();

    commissionCompanyIDs.addElement(new Integer(0));
    commissionCompanyNames.addElement("");

    String query =
      " select ID," +
      "        Name" +
      " from   tblCommissionCompany" +
      " order by Name";

    try
    {
      ResultSet resultSet = Params.db_statement.executeQuery(query);

      while (resultSet.next())
      {
        int    commissionCompanyID   = resultSet.getInt(1);
        String commissionCompanyName = resultSet.getString(2);

        commissionCompanyIDs.addElement(new Integer(commissionCompanyID));
        commissionCompanyNames.addElement(commissionCompanyName);
      }

      resultSet.close();
    }
    catch (SQLException ex)
    {
      throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
    }

    commissionCompanyName.setDataList(commissionCompanyNames);
    commissionCompanyName.setPreferredSize(new Dimension(700,20));
  }

  private String getRTMCustomerName(int rtmCustomerID)
  {
    String rtmCustomerName = null;
    int i = rtmCustomerIDs.indexOf(rtmCustomerID);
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
   * Same as getCustomers but limited to customers whose CustomerTypeID is 1. The primary and
   * secondary RTM combos are given one shared name vector, so both offer the same choices.
   */
  private void getRTMCustomers() throws Exception
  {
    rtmCustomerIDs.removeAllElements();
    rtmCustomerNames.removeAllElements();

    rtmCustomerIDs.addElement(new Integer(0));
    rtmCustomerNames.addElement("");

    String query =
      " select tblCustomer.ID," +
      "\t tblCustomer.TradingName," +
      "        tblAddress.Line1," +
      "        tblAddress.Line2," +
      "        tblAddress.Line3," +
      "        tblAddress.Town," +
      "        tblAddress.County," +
      "        tblAddress.Postcode," +
      "        tblAddress.Country" +
      " from   tblCustomer left join tblAddress on" +
      "     tblAddress.ID = tblCustomer.AddressID" +
      " where  tblCustomer.CustomerTypeID = 1" +
      " order by tblCustomer.TradingName";

    try
    {
      ResultSet resultSet = Params.db_statement.executeQuery(query);

      while (resultSet.next())
      {
        int    rtmCustomerID  = resultSet.getInt(1);
        String rtmCustomerName = resultSet.getString(2);
        String addressLine1    = resultSet.getString(3);
        String addressLine2    = resultSet.getString(4);
        String addressLine3    = resultSet.getString(5);
        String addressTown     = resultSet.getString(6);
        String addressCounty   = resultSet.getString(7);
        String addressPostcode = resultSet.getString(8);
        String addressCountry  = resultSet.getString(9);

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

    primaryRTMCustomer.setDataList(rtmCustomerNames);
    secondaryRTMCustomer.setDataList(rtmCustomerNames);
    primaryRTMCustomer.setPreferredSize(new Dimension(700,20));
    secondaryRTMCustomer.setPreferredSize(new Dimension(700,20));
  }

  /**
   * A null user ID is treated as "", which matches the blank first entry; an unknown ID also gives
   * "".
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
   * Reverse lookup; a null, blank or unknown name gives "".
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
   * Rebuilds the user lists with "" at position 0 in both. IDs and names are trimmed, and a user
   * with no name is listed under the user ID, so the owner combo shows something for each user
   * that has an ID.
   */
  private void getUsers() throws Exception
  {
    userIDs.removeAllElements();
    userNames.removeAllElements();

    userIDs.addElement("");
    userNames.addElement("");

    String query =
      " select UserID," +
      "\t UserName" +
      " from\t tblUser" +
      " order by UserName";

    try
    {
      ResultSet resultSet = Params.db_statement.executeQuery(query);

      while (resultSet.next())
      {
        String userID   = resultSet.getString(1);
        String userName = resultSet.getString(2);

        if (userID != null     ) userID   = userID.trim();
        if (userName != null   ) userName = userName.trim();

        if ((userName == null || userName.equals("")) && userID != null)
        {
          userName = userID;
        }

        userIDs.addElement(userID);
        userNames.addElement(userName);
      }

      resultSet.close();
    }
    catch (SQLException ex)
    {
      throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
    }

    owner.setDataList(userNames);
    owner.setPreferredSize(new Dimension(120,20));
  }

  private void setCustomer() throws Exception
  {
    // Resets the RTMs first, so a target with no customer rows ends with blank RTMs. The primary
    // RTM is locked again, so a Change confirmed on another record or target is not carried over.
    primaryRTMCustomer.setSelectedIndex(0);
    secondaryRTMCustomer.setSelectedIndex(0);
    primaryRTMCustomer.setEnabled(false);

    // A single customer: its own RTMs are shown, and a real selection unlocks the primary combo
    // and the Change button straight away.
    if (customerType.getSelectedIndex() == Accrual.customerType_CUSTOMER)
    {
      String query =
        " select PrimaryRTMCustomerID," +
        "        SecondaryRTMCustomerID" +
        " from   tblCustomer" +
        " where  ID = " + getCustomerID((String)customerName.getSelectedItem());

      try
      {
        ResultSet resultSet = Params.db_statement2.executeQuery(query);
        if (resultSet.next())
        {
          int primaryRTMCustomerID   = resultSet.getInt(1);
          int secondaryRTMCustomerID = resultSet.getInt(2);

          primaryRTMCustomer.setSelectedItem(getRTMCustomerName(primaryRTMCustomerID));
          secondaryRTMCustomer.setSelectedItem(getRTMCustomerName(secondaryRTMCustomerID));
        }
        resultSet.close();
      }
      catch (SQLException ex)
      {
        throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
      }

      if (customerName.getSelectedIndex() > 0)
      {
        primaryRTMCustomer.setEnabled(true);
        changePrimaryRTM.setEnabled(true);
      }
      else
      {
        primaryRTMCustomer.setEnabled(false);
        changePrimaryRTM.setEnabled(false);
      }
    }
    else if (customerType.getSelectedIndex() == Accrual.customerType_CUSTOMER_GROUP)
    {
      // For a group the query can return several customers. Only the first row read sets the RTMs,
      // and with no order by clause the database decides which customer comes first. The primary
      // combo stays locked until Change is confirmed.
      String query =
        " select PrimaryRTMCustomerID," +
        "        SecondaryRTMCustomerID" +
        " from   tblCustomer" +
        " where  ID in" +
        " (select CustomerID" +
        " from tblCustomerGroups" +
        " where CustomerGroupID = " +
        getCustomerGroupID((String)customerGroupName.getSelectedItem()) + ")";

      try
      {
        ResultSet resultSet = Params.db_statement2.executeQuery(query);
        if (resultSet.next())
        {
          int primaryRTMCustomerID   = resultSet.getInt(1);
          int secondaryRTMCustomerID = resultSet.getInt(2);

          primaryRTMCustomer.setSelectedItem(getRTMCustomerName(primaryRTMCustomerID));
          secondaryRTMCustomer.setSelectedItem(getRTMCustomerName(secondaryRTMCustomerID));
        }
        resultSet.close();
      }
      catch (SQLException ex)
      {
        throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
      }

      if (customerGroupName.getSelectedIndex() > 0)
      {
        changePrimaryRTM.setEnabled(true);
      }
      else
      {
        changePrimaryRTM.setEnabled(false);
      }
    }
    else if (customerType.getSelectedIndex() == Accrual.customerType_PARENT_CUSTOMER)
    {
      // Parent customer: the same first-row rule over the customers whose ParentCustomerID
      // matches.
      String query =
        " select PrimaryRTMCustomerID," +
        "        SecondaryRTMCustomerID" +
        " from   tblCustomer" +
        " where  ParentCustomerID = " + getParentCustomerID((String)parentCustomerName.getSelectedItem());

      try
      {
        ResultSet resultSet = Params.db_statement2.executeQuery(query);
        if (resultSet.next())
        {
          int primaryRTMCustomerID   = resultSet.getInt(1);
          int secondaryRTMCustomerID = resultSet.getInt(2);

          primaryRTMCustomer.setSelectedItem(getRTMCustomerName(primaryRTMCustomerID));
          secondaryRTMCustomer.setSelectedItem(getRTMCustomerName(secondaryRTMCustomerID));
        }
        resultSet.close();
      }
      catch (SQLException ex)
      {
        throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
      }

      if (parentCustomerName.getSelectedIndex() > 0)
      {
        changePrimaryRTM.setEnabled(true);
      }
      else
      {
        changePrimaryRTM.setEnabled(false);
      }
    }
    else if (customerType.getSelectedIndex() == Accrual.customerType_COMMISSION_COMPANY)
    {
      // Commission company: customers under any parent linked to the company in
      // tblParentCustomerCommission, with no date test on the link; the first row wins.
      String query =
        " select PrimaryRTMCustomerID," +
        "        SecondaryRTMCustomerID" +
        " from   tblCustomer" +
        " where  ParentCustomerID in" +
        " (select ParentCustomerID from tblParentCustomerCommission" +
        " where CommissionCompanyID = " +
        getCommissionCompanyID((String)commissionCompanyName.getSelectedItem()) + ")";

      try
      {
        ResultSet resultSet = Params.db_statement2.executeQuery(query);
        if (resultSet.next())
        {
          int primaryRTMCustomerID   = resultSet.getInt(1);
          int secondaryRTMCustomerID = resultSet.getInt(2);

          primaryRTMCustomer.setSelectedItem(getRTMCustomerName(primaryRTMCustomerID));
          secondaryRTMCustomer.setSelectedItem(getRTMCustomerName(secondaryRTMCustomerID));
        }
        resultSet.close();
      }
      catch (SQLException ex)
      {
        throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
      }

      if (commissionCompanyName.getSelectedIndex() > 0)
      {
        changePrimaryRTM.setEnabled(true);
      }
      else
      {
        changePrimaryRTM.setEnabled(false);
      }
    }
    else if (customerType.getSelectedIndex() == Accrual.customerType_ALL_CUSTOMERS)
    {
      // Nothing to look up; the RTMs stay blank and locked.
      primaryRTMCustomer.setEnabled(false);
      changePrimaryRTM.setEnabled(false);
    }
  }

  /**
   * Clears both approval flags ahead of a resubmission; the save that follows stores them as 'F'.
   */
  public void setResubmit()
  {
    approvedMargin    = false;
    approvedMarketing = false;
  }

  /**
   * Boxed overload for callers holding an Integer.
   */
  public void changeStatus(Integer status) throws Exception
  {
    changeStatus(status.intValue());
  }

  /**
   * Sets the new status and then saves with createStatusHistory true, so a history row is added in
   * the same transaction. On any failure the previous status and its text are put back before the
   * exception is rethrown.
   */
  private void changeStatus(int status) throws Exception
  {
    int currStatus = statusID;

    try
    {
      statusID = status;
      this.status.setText(accrualStatus[statusID]);
      save(true);

      setApprovalPanel();
    }
    catch (Exception ex)
    {
      statusID = currStatus;
      this.status.setText(accrualStatus[statusID]);
      throw ex;
    }
  }

  /**
   * Saves through the parent first, so the accrual has a key and current data, then shows the
   * history for that key. The rollback in finally ends whatever transaction the reads left open on
   * the shared connection; a failure of the rollback itself is ignored.
   */
  private void statusHistory() throws Exception
  {
    try
    {
      actionSave();

      AccrualStatusHistory history = new AccrualStatusHistory(this,parentFrame);
      history.find(accrualID);
    }
    catch (Exception ex)
    {
      throw ex;
    }
    finally
    {
      try
      {
        Params.db.rollback();
      }
      catch (SQLException e)
      {
      }
    }
  }

  /**
   * The two budget buttons need status Requested, Part Approved or Rejected, the user's right for
   * that budget, at least one item using that budget, and no earlier approval of it. Confirm needs
   * Approved, or Requested with neither budget required; Approve needs Pending Final Approval;
   * Reject is off for Live, Expired and Rejected; Re-submit needs Rejected, security on, and the
   * current user's name selected as owner.
   */
  public void setApprovalPanel() throws Exception
  {
    boolean marginApprovalRequired    = marginApprovalRequired();
    boolean marketingApprovalRequired = marketingApprovalRequired();

    if (statusID == Accrual.accrualStatus_REQUESTED ||
        statusID == Accrual.accrualStatus_PART_APPROVED ||
        statusID == Accrual.accrualStatus_REJECTED)
    {
      boolean approveAccrualsMargin    = false;
      boolean approveAccrualsMarketing = false;

      // Rights come from tblAccessRights as 'T' flags. With security off, or for the SYSTEM user,
      // both rights are granted; a user with no rights row, or a query error shown in a dialog,
      // keeps both false.
      if (Params.securityEnabled && !Params.userID.equals("SYSTEM"))
      {
        String query =
          " select ApproveAccrualsMargin," +
          "        ApproveAccrualsMarketing" +
          " from   tblAccessRights" +
          " where  UserID = '" + StringManager.SQLStringFormat(Params.userID) + "'";

        try
        {
          ResultSet resultSet = Params.db_statement.executeQuery(query);

          if (resultSet.next())
          {
            String apprvMargin    = resultSet.getString(1);
            String apprvMarketing = resultSet.getString(2);

            if (apprvMargin != null && apprvMargin.equals("T"))
            {
              approveAccrualsMargin = true;
            }
            else
            {
              approveAccrualsMargin = false;
            }

            if (apprvMarketing != null && apprvMarketing.equals("T"))
            {
              approveAccrualsMarketing = true;
            }
            else
            {
              approveAccrualsMarketing = false;
            }
          }

          resultSet.close();
        }
        catch (SQLException ex)
        {
          JOptionPane.showMessageDialog(
            parentFrame,
            ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode(),
            "Error",
            JOptionPane.ERROR_MESSAGE);
        }
      }
      else
      {
        approveAccrualsMargin    = true;
        approveAccrualsMarketing = true;
      }

      // A right is withdrawn once that budget is approved or when no item needs it.
      if (approvedMargin || !marginApprovalRequired) approveAccrualsMargin = false;
      if (approvedMarketing || !marketingApprovalRequired) approveAccrualsMarketing = false;

      approveMargin.setEnabled(approveAccrualsMargin);
      approveMarketing.setEnabled(approveAccrualsMarketing);
    }
    else
    {
      approveMargin.setEnabled(false);
      approveMarketing.setEnabled(false);
    }

    // An accrual whose items use neither margin nor marketing budgets needs no budget approval, so
    // Confirm is available straight from Requested.
    if (statusID == Accrual.accrualStatus_APPROVED ||
        (statusID == Accrual.accrualStatus_REQUESTED && !marginApprovalRequired && !marketingApprovalRequired))
    {
      confirmed.setEnabled(true);
    }
    else
    {
      confirmed.setEnabled(false);
    }

    if (statusID == Accrual.accrualStatus_PENDING_FINAL_APPROVAL)
    {
      approve.setEnabled(true);
    }
    else
    {
      approve.setEnabled(false);
    }

    // Reject stays enabled for statuses 0 to 4, including the cleared state.
    if (statusID == Accrual.accrualStatus_LIVE ||
        statusID == Accrual.accrualStatus_EXPIRED ||
        statusID == Accrual.accrualStatus_REJECTED)
    {
      reject.setEnabled(false);
    }
    else
    {
      reject.setEnabled(true);
    }

    // The owner test compares display names: Params.userName against the owner combo's shown
    // entry.
    if (statusID == Accrual.accrualStatus_REJECTED &&
        Params.securityEnabled &&
        Params.userName.equals((String)owner.getSelectedItem()))
    {
      reSubmit.setEnabled(true);
    }
    else
    {
      reSubmit.setEnabled(false);
    }
  }

  /**
   * True when at least one of this accrual's items uses a budget of the Margin category, found by
   * counting the joined item and budget rows.
   */
  private boolean marginApprovalRequired() throws Exception
  {
    boolean approvalRequired = false;

    String query =
      " select count(*)" +
      " from   tblAccrualItem," +
      "        tblAccrualBudget" +
      " where  tblAccrualBudget.ID = tblAccrualItem.AccrualBudgetID and" +
      "    tblAccrualItem.AccrualID = " + accrualID +
      " and    tblAccrualBudget.BudgetCategoryID = " + Accrual.budgetCategory_MARGIN;

    try
    {
      ResultSet resultSet = Params.db_statement.executeQuery(query);
      if (resultSet.next())
      {
        int numItems = resultSet.getInt(1);
        if (numItems > 0)
        {
          approvalRequired = true;
        }
      }
      resultSet.close();

      return approvalRequired;
    }
    catch (SQLException ex)
    {
      throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
    }
  }

  /**
   * Same count for the Marketing category.
   */
  private boolean marketingApprovalRequired() throws Exception
  {
    boolean approvalRequired = false;

    String query =
      " select count(*)" +
      " from   tblAccrualItem," +
      "        tblAccrualBudget" +
      " where  tblAccrualBudget.ID = tblAccrualItem.AccrualBudgetID and" +
      "    tblAccrualItem.AccrualID = " + accrualID +
      " and    tblAccrualBudget.BudgetCategoryID = " + Accrual.budgetCategory_MARKETING;

    try
    {
      ResultSet resultSet = Params.db_statement.executeQuery(query);
      if (resultSet.next())
      {
        int numItems = resultSet.getInt(1);
        if (numItems > 0)
        {
          approvalRequired = true;
        }
      }
      resultSet.close();

      return approvalRequired;
    }
    catch (SQLException ex)
    {
      throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
    }
  }

  /**
   * Sums invoice totals for this accrual. SUM over no rows is SQL NULL, which getDouble returns as
   * 0.
   */
  public void setTotalInvoiceAmount() throws Exception
  {
    String query =
      " select SUM(TotalAmount)" +
      " from   tblAccrualItemInvoice" +
      " where  AccrualID = " + accrualID;

    try
    {
      ResultSet resultSet = Params.db_statement.executeQuery(query);
      if (resultSet.next())
      {
        totalInvoiceAmount.setAmount(resultSet.getDouble(1));
      }

      resultSet.close();
    }
    catch (SQLException ex)
    {
      throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
    }
  }

  /**
   * Checks run in this order: target selection (none needed for All customers), owner, start date,
   * end date not before start, title, and a reason when the status is Rejected. The first failure
   * moves focus to its field and throws with the message shown to the user, so nothing is written.
   */
  public void checkMand() throws Exception
  {
    // customer
    if (customerType.getSelectedIndex() == Accrual.customerType_CUSTOMER)
    {
      if (customerName.getSelectedIndex() <= 0)
      {
        customerName.requestFocus();
        throw new Exception("Please select a customer");
      }
    }
    else if (customerType.getSelectedIndex() == Accrual.customerType_CUSTOMER_GROUP)
    {
      if (customerGroupName.getSelectedIndex() <= 0)
      {
        customerGroupName.requestFocus();
        throw new Exception("Please select a customer group");
      }
    }
    else if (customerType.getSelectedIndex() == Accrual.customerType_PARENT_CUSTOMER)
    {
      if (parentCustomerName.getSelectedIndex() <= 0)
      {
        parentCustomerName.requestFocus();
        throw new Exception("Please select a parent customer");
      }
    }
    else if (customerType.getSelectedIndex() == Accrual.customerType_COMMISSION_COMPANY)
    {
      if (commissionCompanyName.getSelectedIndex() <= 0)
      {
        commissionCompanyName.requestFocus();
        throw new Exception("Please select a commission company");
      }
    }

    // owner
    if (owner.getSelectedIndex() <= 0)
    {
      owner.requestFocus();
      throw new Exception("Please select an owner");
    }

    // start date
    if (startDate.getSelectedDate() == null)
    {
      startDate.requestFocus();
      throw new Exception("Please enter a start date");
    }

    // end date
    if (endDate.getSelectedDate() != null)
    {
      // The end date is optional, and when given it may equal the start date.
      if (endDate.getSelectedDate().before(startDate.getSelectedDate()))
      {
        endDate.requestFocus();
        throw new Exception("The end date cannot be earlier than the start date");
      }
    }

    // title
    if (title.getText().equals(""))
    {
      title.requestFocus();
      throw new Exception("Please enter a title");
    }

    // reason for rejection
    if (statusID == Accrual.accrualStatus_REJECTED)
    {
      if (reasonForRejection.getText().equals(""))
      {
        reasonForRejection.requestFocus();
        throw new Exception("Please enter a reason for rejection");
      }
    }
  }

  /**
   * Prepares the panel: sets formats, initialises the child panels, sets the delete buttons from
   * Params.deleteRecordsEnabled, loads the lookups, sets the budget buttons from the user's rights
   * and ends with clear(). Errors are shown in dialogs and setup carries on.
   */
  public void init()
  {
    totalInvoiceAmount.setAmountFormat(Params.amountFormat);

    lastUpdatedDate.setDisplayFormat(
      Params.dateFormat,
      Params.dateDelimiter,
      Params.dateDBFormat);

    items.init();
    unsupportedMustStock.init();
    invoiceSummary.init();

    try
    {
      boolean deleteEnabled = Params.deleteRecordsEnabled();
      deleteItemButton.setEnabled(deleteEnabled);
      deleteUnsupportedMustStockButton.setEnabled(deleteEnabled);
    }
    catch (Exception ex)
    {
      JOptionPane.showMessageDialog(
        parentFrame,
        ex.getMessage(),
        "Error",
        JOptionPane.ERROR_MESSAGE);
    }

    try
    {
      // One try covers all seven loaders, so a failure skips the ones after it, whose combos keep
      // their earlier lists.
      getInvestmentCategories();
      getCustomers();
      getCustomerGroups();
      getParentCustomers();
      getCommissionCompanies();
      getRTMCustomers();
      getUsers();
    }
    catch (Exception ex)
    {
      JOptionPane.showMessageDialog(
        parentFrame,
        ex.getMessage(),
        "Error",
        JOptionPane.ERROR_MESSAGE);
    }

    // Same rights lookup as setApprovalPanel, without its status and budget tests.
    boolean approveAccrualsMargin    = false;
    boolean approveAccrualsMarketing = false;

    if (Params.securityEnabled && !Params.userID.equals("SYSTEM"))
    {
      String query =
        " select ApproveAccrualsMargin," +
        "        ApproveAccrualsMarketing" +
        " from   tblAccessRights" +
        " where  UserID = '" + StringManager.SQLStringFormat(Params.userID) + "'";

      try
      {
        ResultSet resultSet = Params.db_statement.executeQuery(query);

        if (resultSet.next())
        {
          String apprvMargin    = resultSet.getString(1);
          String apprvMarketing = resultSet.getString(2);

          if (apprvMargin != null && apprvMargin.equals("T"))
          {
            approveAccrualsMargin = true;
          }
          else
          {
            approveAccrualsMargin = false;
          }

          if (apprvMarketing != null && apprvMarketing.equals("T"))
          {
            approveAccrualsMarketing = true;
          }
          else
          {
            approveAccrualsMarketing = false;
          }
        }

        resultSet.close();
      }
      catch (SQLException ex)
      {
        JOptionPane.showMessageDialog(
          parentFrame,
          ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode(),
          "Error",
          JOptionPane.ERROR_MESSAGE);
      }
    }
    else
    {
      approveAccrualsMargin    = true;
      approveAccrualsMarketing = true;
    }

    // clear() below calls setApprovalPanel, which, with statusID 0, disables both budget buttons;
    // the values set here remain only if that call throws.
    if (approvedMargin) approveAccrualsMargin = false;
    if (approvedMarketing) approveAccrualsMarketing = false;

    approveMargin.setEnabled(approveAccrualsMargin);
    approveMarketing.setEnabled(approveAccrualsMarketing);

    clear();
    customerType.requestFocus();
  }

  /**
   * Resets the panel to an empty, unsaved state: key 0, navigation off, blank selections and
   * dates, status 0, no approvals, empty child panels. Exceptions from the picker and amount
   * setters for null or empty values are ignored.
   */
  public void clear()
  {
    accrualID = 0;

    previous.setEnabled(false);
    next.setEnabled(false);

    dealNumber.setText("");
    investmentCategory.setSelectedIndex(0);
    customerType.setSelectedIndex(0);
    customerName.setSelectedIndex(0);
    customerGroupName.setSelectedIndex(0);
    parentCustomerName.setSelectedIndex(0);
    commissionCompanyName.setSelectedIndex(0);
    primaryRTMCustomer.setSelectedIndex(0);
    secondaryRTMCustomer.setSelectedIndex(0);
    owner.setSelectedIndex(0);
    try
    {
      startDate.setSelectedDate(null);
    }
    catch (Exception e)
    {
    }
    try
    {
      endDate.setSelectedDate(null);
    }
    catch (Exception e)
    {
    }
    rolling.setSelected(false);
    // Status 0 shows the blank first entry of accrualStatus.
    statusID = 0;
    status.setText(accrualStatus[statusID]);
    paymentFrequency.setSelectedIndex(0);

    approvedMargin    = false;
    approvedMarketing = false;

    title.setText("");
    reasonForRejection.setText("");
    notes.setText("");

    try
    {
      totalInvoiceAmount.setAmount("");
    }
    catch (Exception e)
    {
    }

    try
    {
      lastUpdatedDate.setDate("");
    }
    catch (Exception e)
    {
    }

    items.clear();
    unsupportedMustStock.clear();
    invoiceSummary.clear();

    // With no stored row, modified() compares against empty defaults.
    foundAccrual = false;

    try
    {
      // Refreshes the buttons for status 0; a failure here leaves them as they were.
      setApprovalPanel();
    }
    catch (Exception e)
    {
    }

    customerType.requestFocus();
  }

  /**
   * Shows the accrual with the given key; the caller decides whether previous and next are usable.
   * Clearing first means a missing row leaves an empty panel.
   */
  public void find(long accrualID,boolean enablePrevious,boolean enableNext) throws Exception
  {
    clear();

    this.accrualID = accrualID;

    previous.setEnabled(enablePrevious);
    next.setEnabled(enableNext);

    find();
  }

  /**
   * Loads the row for accrualID with finding set, so listeners fired by the field updates skip
   * their side effects. When the row exists the child panels load the same key, then the RTMs,
   * approval buttons and invoice total are refreshed; when it does not, foundAccrual stays false
   * and no child panel is loaded.
   */
  public void find() throws Exception
  {
    finding      = true;
    foundAccrual = false;

    String query =
      " select InvestmentCategoryID," +
      "        CustomerType," +
      "        CustomerID," +
      "        CustomerGroupID," +
      "        ParentCustomerID," +
      "        CommissionCompanyID," +
      "        OwnerUserID," +
      "        StartDate," +
      "        EndDate," +
      "        Rolling," +
      "        Status," +
      "        ApprovedMargin," +
      "        ApprovedMarketing," +
      "        Title," +
      "        PaymentFrequencyID," +
      "        ReasonForRejection," +
      "        LastUpdatedDate," +
      "        Notes" +
      " from\t tblAccrual" +
      " where\t ID = " + accrualID;

    try
    {
      ResultSet resultSet = Params.db_statement.executeQuery(query);
      if (resultSet.next())
      {
        int    investmentCategoryID = resultSet.getInt(1);
        int    customerType         = resultSet.getInt(2);
        int    customerID           = resultSet.getInt(3);
        int    customerGroupID      = resultSet.getInt(4);
        int    parentCustomerID     = resultSet.getInt(5);
        int    commissionCompanyID  = resultSet.getInt(6);
        String ownerUserID          = resultSet.getString(7);
        // A null date column passes null to the picker.
        startDate.setSelectedDate(resultSet.getDate(8));
        endDate.setSelectedDate(resultSet.getDate(9));
        String rollingStr           = resultSet.getString(10);
        // Read straight into the field; it must lie in 0 to 7 for the status text lookup below.
        statusID                    = resultSet.getInt(11);
        String approvedMargin       = resultSet.getString(12);
        String approvedMarketing    = resultSet.getString(13);
        title.setText(resultSet.getString(14));
        int    paymentFrequencyID   = resultSet.getInt(15);
        reasonForRejection.setText(resultSet.getString(16));
        lastUpdatedDate.setDate(resultSet.getDate(17));
        notes.setText(resultSet.getString(18));

        // Stored text may carry padding, so it is trimmed; modified() trims the same way, so
        // reloading a record does not count as an edit.
        if (ownerUserID != null)             ownerUserID = ownerUserID.trim();
        if (!title.getText().equals("")) title.setText(title.getText().trim());
        if (!reasonForRejection.getText().equals("")) reasonForRejection.setText(reasonForRejection.getText().trim());
        if (!notes.getText().equals("")) notes.setText(notes.getText().trim());

        investmentCategory.setSelectedItem(getInvestmentCategoryName(investmentCategoryID));

        // Setting the kind fires the customer-type listener, which, with finding true, only shows
        // the matching card; then only the combo of that kind is filled.
        this.customerType.setSelectedIndex(customerType);
        if (this.customerType.getSelectedIndex() == Accrual.customerType_CUSTOMER)
        {
          customerName.setSelectedItem(getCustomerName(customerID));
        }
        else if (this.customerType.getSelectedIndex() == Accrual.customerType_CUSTOMER_GROUP)
        {
          customerGroupName.setSelectedItem(getCustomerGroupName(customerGroupID));
        }
        else if (this.customerType.getSelectedIndex() == Accrual.customerType_PARENT_CUSTOMER)
        {
          parentCustomerName.setSelectedItem(getParentCustomerName(parentCustomerID));
        }
        else if (this.customerType.getSelectedIndex() == Accrual.customerType_COMMISSION_COMPANY)
        {
          commissionCompanyName.setSelectedItem(getCommissionCompanyName(commissionCompanyID));
        }

        // The owner is shown by the name matching the trimmed user ID; a missing or unknown ID
        // selects the blank entry.
        owner.setSelectedItem(getUserName(ownerUserID));
        boolean rolling = false;
        if (rollingStr != null && rollingStr.equals("T")) rolling = true;
        this.rolling.setSelected(rolling);
        status.setText(accrualStatus[statusID]);
        // The stored frequency ID is used directly as the combo index.
        paymentFrequency.setSelectedIndex(paymentFrequencyID);
        if (approvedMargin != null && approvedMargin.equals("T"))
        {
          this.approvedMargin = true;
        }
        else
        {
          this.approvedMargin = false;
        }
        if (approvedMarketing != null && approvedMarketing.equals("T"))
        {
          this.approvedMarketing = true;
        }
        else
        {
          this.approvedMarketing = false;
        }

        // The key is shown padded to six digits, so 42 shows as 000042. After an insert, save()
        // shows it unpadded until the record is loaded again.
        dealNumber.setText(StringManager.padStringLeft(""+accrualID,6,'0'));

        foundAccrual = true;
      }

      resultSet.close();
    }
    catch (SQLException ex)
    {
      throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
    }

    if (foundAccrual)
    {
      try
      {
        items.find(accrualID);
        unsupportedMustStock.find(accrualID);
        invoiceSummary.find(accrualID);
      }
      catch (Exception ex)
      {
        throw ex;
      }

      // setCustomer reads the RTMs for the loaded target once all fields are in place.
      setCustomer();
      setApprovalPanel();
      setTotalInvoiceAmount();
    }

    finding = false;

    customerType.requestFocus();
  }

  /**
   * Marks the shown record as a new request: status Requested, with the owner set to the current
   * user's display name when security is on and the user is not SYSTEM, and blank otherwise. Other
   * fields keep their values, which cloneAccrual depends on to copy them.
   */
  public void add()
  {
    statusID = Accrual.accrualStatus_REQUESTED;
    status.setText(accrualStatus[statusID]);

    if (Params.securityEnabled && !Params.userID.equals("SYSTEM"))
    {
      owner.setSelectedItem(Params.userName);
    }
    else
    {
      owner.setSelectedIndex(0);
    }
  }

  /**
   * Public save without a status history row, unless the record is new.
   */
  public long save() throws Exception
  {
    return save(false);
  }

  /**
   * Validates, then decides between insert and update by whether a tblAccrual row with accrualID
   * exists. The header, items, must-stock rows, RTM changes and, for new records or status
   * changes, a history row are written on the shared connection and committed together; any
   * exception rolls all of them back and is rethrown. Returns the key, which is new after an
   * insert.
   */
  private long save(boolean createStatusHistory) throws Exception
  {
    boolean insert = true;

    try
    {
      checkMand();
    }
    catch (Exception me)
    {
      throw me;
    }

    String select = "select 0 from tblAccrual where ID = " + accrualID;

    try
    {
      ResultSet resultSet = Params.db_statement.executeQuery(select);
      if (resultSet.next())
      {
        insert = false;
      }
      resultSet.close();
    }
    catch (SQLException ex)
    {
      throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
    }

    // These strings are spliced into the SQL. Left null they print as the word null, so an empty
    // field or a blank owner is stored as SQL NULL; text values are passed through SQLStringFormat
    // and quoted.
    String ownerUserID         = null;
    String title               = null;
    String rolling             = "'F'";
    String approvedMargin      = "'F'";
    String approvedMarketing   = "'F'";
    String reasonForRejection  = null;
    String notes               = null;

    if (owner.getSelectedIndex() > 0) ownerUserID = "'" + StringManager.SQLStringFormat(getUserID((String)owner.getSelectedItem())) + "'";
    if (!this.title.getText().equals(""))               title              = "'" + StringManager.SQLStringFormat(this.title.getText())              + "'";
    if (!this.reasonForRejection.getText().equals(""))  reasonForRejection = "'" + StringManager.SQLStringFormat(this.reasonForRejection.getText()) + "'";
    if (!this.notes.getText().equals(""))               notes              = "'" + StringManager.SQLStringFormat(this.notes.getText())              + "'";
    // These local LightDateFields shadow the pickers of the same name; this.startDate and
    // this.endDate are the pickers, and the locals only turn their dates into database literals.
    LightDateField startDate = new LightDateField();
    startDate.setDisplayFormat(
      Params.dateFormat,
      Params.dateDelimiter,
      Params.dateDBFormat);
    startDate.setDate(this.startDate.getSelectedDate());
    LightDateField endDate = new LightDateField();
    endDate.setDisplayFormat(
      Params.dateFormat,
      Params.dateDelimiter,
      Params.dateDBFormat);
    endDate.setDate(this.endDate.getSelectedDate());
    if (this.rolling.isSelected())  rolling = "'T'";
    if (this.approvedMargin)        approvedMargin = "'T'";
    if (this.approvedMarketing)     approvedMarketing = "'T'";
    // detailsModified() compares with the stored row before it is overwritten, so edits to items
    // alone keep the old LastUpdatedDate.
    if (insert || detailsModified()) lastUpdatedDate.setDate(Params.getCurrentDate());

    String saveStatement = "";

    if (insert)
    {
      try
      {
        // The new key comes from IDGenerator for tblAccrual.ID and is shown as the deal number
        // before the insert runs.
        accrualID = IDGenerator.getID("tblAccrual","ID");
        dealNumber.setText(accrualID+"");
      }
      catch (Exception ex)
      {
        throw ex;
      }

      saveStatement =
        " insert into tblAccrual" +
        "\t(ID," +
        "    InvestmentCategoryID," +
        "    CustomerType," +
        "    CustomerID," +
        "    CustomerGroupID," +
        "    ParentCustomerID," +
        "    CommissionCompanyID," +
        "    OwnerUserID," +
        "    StartDate," +
        "    EndDate," +
        "    Rolling," +
        "    Status," +
        "    PaymentFrequencyID," +
        "    ApprovedMargin," +
        "    ApprovedMarketing," +
        "\t Title," +
        "    ReasonForRejection," +
        "\t Notes," +
        "    LastUpdatedDate) values (" +
        accrualID +
        "," + getInvestmentCategoryID((String)investmentCategory.getSelectedItem()) +
        "," + customerType.getSelectedIndex() +
        "," + getCustomerID((String)customerName.getSelectedItem()) +
        "," + getCustomerGroupID((String)customerGroupName.getSelectedItem()) +
        "," + getParentCustomerID((String)parentCustomerName.getSelectedItem()) +
        "," + getCommissionCompanyID((String)commissionCompanyName.getSelectedItem()) +
        "," + ownerUserID +
        "," + startDate.getDBDate() +
        "," + endDate.getDBDate() +
        "," + rolling +
        "," + statusID +
        "," + paymentFrequency.getSelectedIndex() +
        "," + approvedMargin +
        "," + approvedMarketing +
        "," + title +
        "," + reasonForRejection +
        "," + notes +
        "," + lastUpdatedDate.getDBDate() + ")";
    }
    else
    {
      saveStatement =
        " update tblAccrual set" +
        "    InvestmentCategoryID = " + getInvestmentCategoryID((String)investmentCategory.getSelectedItem()) +
        ",        CustomerType = " + customerType.getSelectedIndex() +
        ",        CustomerID = " + getCustomerID((String)customerName.getSelectedItem()) +
        ",        CustomerGroupID = " + getCustomerGroupID((String)customerGroupName.getSelectedItem()) +
        ",        ParentCustomerID = " + getParentCustomerID((String)parentCustomerName.getSelectedItem()) +
        ",        CommissionCompanyID = " + getCommissionCompanyID((String)commissionCompanyName.getSelectedItem()) +
        ",        OwnerUserID = " + ownerUserID +
        ",        StartDate = " + startDate.getDBDate() +
        ",        EndDate = " + endDate.getDBDate() +
        ",        Rolling = " + rolling +
        ",        Status = " + statusID +
        ",        PaymentFrequencyID = " + paymentFrequency.getSelectedIndex() +
        ",        ApprovedMargin = " + approvedMargin +
        ",        ApprovedMarketing = " + approvedMarketing +
        ",        Title = " + title +
        ",        ReasonForRejection = " + reasonForRejection +
        ",        Notes = " + notes +
        ",        LastUpdatedDate = " + lastUpdatedDate.getDBDate() +
        " where  ID = " + accrualID;
    }

    try
    {
      Params.db_statement.executeUpdate(saveStatement);

      // Child rows are written under the same key, after the header row exists.
      items.save(accrualID);
      unsupportedMustStock.save(accrualID);
      // Runs after the item saves and before the commit, so RTM changes are kept or discarded
      // together with the accrual.
      updateRTM();

      // A history row is written for every new accrual and for each status change made through
      // changeStatus.
      if (insert || createStatusHistory)
      {
        createStatusHistory();
      }

      Params.db.commit();
    }
    catch (SQLException ex)
    {
      try
      {
        Params.db.rollback();
      }
      catch (SQLException e)
      {
      }
      throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
    }
    catch (Exception ex)
    {
      try
      {
        Params.db.rollback();
      }
      catch (SQLException e)
      {
      }
      throw ex;
    }

    // The record now exists, so modified() will compare against it.
    foundAccrual = true;

    return accrualID;
  }

  /**
   * Appends one tblAccrualStatusHistory row for the current status, stamped with the current time
   * and the current user ID. It is not committed here; save() commits it with the accrual.
   */
  private void createStatusHistory() throws Exception
  {
    int ID = getStatusHistoryID();

    LightDateTimeField changeDateTime = new LightDateTimeField();
    changeDateTime.setDisplayFormat(
      Params.dateTimeFormat,
      Params.dateDelimiter,
      Params.timeDelimiter,
      Params.dateTimeDBFormat);
    changeDateTime.setDateTime(Params.getCurrentTime());

    String saveStatement =
      " insert into tblAccrualStatusHistory" +
      "   (AccrualID," +
      "    ID," +
      "    ChangeDateTime," +
      "    ChangedByUserID," +
      "    Status) values (" +
      accrualID +
      "," + ID +
      "," + changeDateTime.getDBDateTime() +
      ",'" + StringManager.SQLStringFormat(Params.userID) + "'" +
      "," + statusID + ")";

    try
    {
      Params.db_statement.executeUpdate(saveStatement);
    }
    catch (SQLException ex)
    {
      throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
    }
  }

  /**
   * Next history ID within this accrual: MAX(ID) plus one. With no rows MAX is SQL NULL, which
   * getInt reads as 0, so the first row gets 1; existing rows 1, 2 and 3 give 4.
   */
  private int getStatusHistoryID() throws Exception
  {
    int ID = 0;

    String query =
      " select MAX(ID)" +
      " from   tblAccrualStatusHistory" +
      " where  AccrualID = " + accrualID;

    try
    {
      ResultSet resultSet = Params.db_statement.executeQuery(query);
      if (resultSet.next())
      {
        ID = resultSet.getInt(1);
      }
      resultSet.close();
    }
    catch (SQLException ex)
    {
      throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
    }

    ID++;

    return ID;
  }

  /**
   * Writes the selected primary RTM to every customer covered by the accrual's target, but only
   * while the primary RTM combo is unlocked. For groups,
   * parents and commission companies, the loop runs on db_statement3 while updateCustomerRTM uses
   * statements 2 and 1. In JDBC, re-executing a Statement closes its open ResultSet. All customers
   * changes nothing.
   */
  private void updateRTM() throws Exception
  {
    if (!primaryRTMCustomer.isEnabled()) return;

    if (customerType.getSelectedIndex() == Accrual.customerType_CUSTOMER)
    {
      // A single customer: only its own row is checked.
      updateCustomerRTM(getCustomerID((String)customerName.getSelectedItem()));
    }
    else if (customerType.getSelectedIndex() == Accrual.customerType_CUSTOMER_GROUP)
    {
      // Group members, listed in tblCustomerGroups.
      String query =
        " select CustomerID" +
        " from   tblCustomerGroups" +
        " where  CustomerGroupID = " + getCustomerGroupID((String)customerGroupName.getSelectedItem());

      try
      {
        ResultSet resultSet = Params.db_statement3.executeQuery(query);
        while (resultSet.next())
        {
          long customerID = resultSet.getLong(1);

          updateCustomerRTM(customerID);
        }
        resultSet.close();
      }
      catch (SQLException ex)
      {
        throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
      }
    }
    else if (customerType.getSelectedIndex() == Accrual.customerType_PARENT_CUSTOMER)
    {
      // Every customer whose ParentCustomerID matches the selected parent.
      String query =
        " select ID" +
        " from   tblCustomer" +
        " where  ParentCustomerID = " + getParentCustomerID((String)parentCustomerName.getSelectedItem());

      try
      {
        ResultSet resultSet = Params.db_statement3.executeQuery(query);
        while (resultSet.next())
        {
          long customerID = resultSet.getLong(1);

          updateCustomerRTM(customerID);
        }
        resultSet.close();
      }
      catch (SQLException ex)
      {
        throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
      }
    }
    else if (customerType.getSelectedIndex() == Accrual.customerType_COMMISSION_COMPANY)
    {
      // Customers under any parent linked to the company, with no date test on the link.
      String query =
        " select ID" +
        " from   tblCustomer" +
        " where  ParentCustomerID in" +
        " (select ParentCustomerID from tblParentCustomerCommission" +
        " where CommissionCompanyID = " + getCommissionCompanyID((String)commissionCompanyName.getSelectedItem()) + ")";

      try
      {
        ResultSet resultSet = Params.db_statement3.executeQuery(query);
        while (resultSet.next())
        {
          long customerID = resultSet.getLong(1);

          updateCustomerRTM(customerID);
        }
        resultSet.close();
      }
      catch (SQLException ex)
      {
        throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
      }
    }
  }

  /**
   * Reads the customer's current primary RTM and updates it only when it differs from the
   * selection, so matching rows are not rewritten. A blank selection maps to ID 0, which is
   * written as 0 for a customer that had an RTM; a customer with no row reads as 0.
   */
  private void updateCustomerRTM(long customerID) throws Exception
  {
    long currPrimaryRTMCustomerID = 0;

    String query =
      " select PrimaryRTMCustomerID" +
      " from   tblCustomer" +
      " where  ID = " + customerID;

    try
    {
      ResultSet resultSet = Params.db_statement2.executeQuery(query);
      if (resultSet.next())
      {
        currPrimaryRTMCustomerID = resultSet.getLong(1);
      }
      resultSet.close();
    }
    catch (SQLException ex)
    {
      throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
    }

    if (currPrimaryRTMCustomerID != getRTMCustomerID((String)primaryRTMCustomer.getSelectedItem()))
    {
      String saveStatement =
        " update tblCustomer set" +
        "    PrimaryRTMCustomerID = " + getRTMCustomerID((String)primaryRTMCustomer.getSelectedItem()) +
        " where  ID = " + customerID;

      try
      {
        Params.db_statement.executeUpdate(saveStatement);
      }
      catch (SQLException ex)
      {
        throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
      }
    }
  }

  /**
   * Compares each header value on screen with the stored row and, unless detailsOnly, asks the
   * item and must-stock panels too. Without a stored row it compares with empty defaults, so a
   * cleared panel counts as unchanged while one prepared by add() counts as changed, because its
   * status 1 differs from 0. A failed query returns false, so the record is treated as unchanged.
   */
  private boolean modified(boolean detailsOnly)
  {
    boolean           modifiedFlag            = false;
    int               investmentCategoryID    = 0;
    int               customerType            = 0;
    int               customerID              = 0;
    int               customerGroupID         = 0;
    int               parentCustomerID        = 0;
    int               commissionCompanyID     = 0;
    String            ownerUserID             = "";
    LightDateField    startDate               = new LightDateField();
    LightDateField    endDate                 = new LightDateField();
    boolean           rolling                 = false;
    int               status                  = 0;
    int               paymentFrequencyID      = 0;
    boolean           approvedMargin          = false;
    boolean           approvedMarketing       = false;
    String            title                   = "";
    String            reasonForRejection      = "";
    String            notes                   = "";

    startDate.setDisplayFormat(
      Params.dateFormat,
      Params.dateDelimiter,
      Params.dateDBFormat);
    endDate.setDisplayFormat(
      Params.dateFormat,
      Params.dateDelimiter,
      Params.dateDBFormat);

    LightDateField startDt = new LightDateField();
    startDt.setDisplayFormat(
      Params.dateFormat,
      Params.dateDelimiter,
      Params.dateDBFormat);
    startDt.setDate(this.startDate.getSelectedDate());
    LightDateField endDt = new LightDateField();
    endDt.setDisplayFormat(
      Params.dateFormat,
      Params.dateDelimiter,
      Params.dateDBFormat);
    endDt.setDate(this.endDate.getSelectedDate());

    if (foundAccrual)
    {
      String query =
        " select InvestmentCategoryID," +
        "        CustomerType," +
        "        CustomerID," +
        "        CustomerGroupID," +
        "        ParentCustomerID," +
        "        CommissionCompanyID," +
        "        OwnerUserID," +
        "        StartDate," +
        "        EndDate," +
        "        Rolling," +
        "        Status," +
        "        PaymentFrequencyID," +
        "        ApprovedMargin," +
        "        ApprovedMarketing," +
        "        Title," +
        "        ReasonForRejection," +
        "        Notes" +
        " from   tblAccrual" +
        " where  ID = " + accrualID;

      try
      {
        ResultSet resultSet = Params.db_statement.executeQuery(query);
        if (resultSet.next())
        {
          investmentCategoryID   = resultSet.getInt(1);
          customerType           = resultSet.getInt(2);
          customerID             = resultSet.getInt(3);
          customerGroupID        = resultSet.getInt(4);
          parentCustomerID       = resultSet.getInt(5);
          commissionCompanyID    = resultSet.getInt(6);
          ownerUserID            = resultSet.getString(7);
          startDate.setDate(resultSet.getDate(8));
          endDate.setDate(resultSet.getDate(9));
          String rollingStr      = resultSet.getString(10);
          status                 = resultSet.getInt(11);
          paymentFrequencyID     = resultSet.getInt(12);
          String approvedMarginStr    = resultSet.getString(13);
          String approvedMarketingStr = resultSet.getString(14);
          title                  = resultSet.getString(15);
          reasonForRejection     = resultSet.getString(16);
          notes                  = resultSet.getString(17);

          // Null columns become "", matching what blank fields give on screen.
          if (ownerUserID != null) ownerUserID = ownerUserID.trim(); else ownerUserID = "";
          if (title != null) title = title.trim(); else title = "";
          if (reasonForRejection != null) reasonForRejection = reasonForRejection.trim(); else reasonForRejection = "";
          if (notes != null) notes = notes.trim(); else notes = "";
          if (rollingStr != null && rollingStr.equals("T")) rolling = true;
          if (approvedMarginStr != null && approvedMarginStr.equals("T")) approvedMargin = true;
          if (approvedMarketingStr != null && approvedMarketingStr.equals("T")) approvedMarketing = true;
        }

        resultSet.close();
      }
      catch (Exception ex)
      {
        return false;
      }
    }

    // A blank combo entry maps to ID 0, which equals a stored 0.
    if (investmentCategoryID          != getInvestmentCategoryID((String)investmentCategory.getSelectedItem())) modifiedFlag = true;
    if (customerType                  != this.customerType.getSelectedIndex()) modifiedFlag = true;
    if (customerID                    != getCustomerID((String)customerName.getSelectedItem())) modifiedFlag = true;
    if (customerGroupID               != getCustomerGroupID((String)customerGroupName.getSelectedItem())) modifiedFlag = true;
    if (parentCustomerID              != getParentCustomerID((String)parentCustomerName.getSelectedItem())) modifiedFlag = true;
    if (commissionCompanyID           != getCommissionCompanyID((String)commissionCompanyName.getSelectedItem())) modifiedFlag = true;
    if (!ownerUserID.equals(getUserID((String)owner.getSelectedItem())))             modifiedFlag = true;
    // Dates are compared as formatted text, so two values with the same text count as equal.
    if (!startDate.getText().equals(startDt.getText()))                                           modifiedFlag = true;
    if (!endDate.getText().equals(endDt.getText()))                                               modifiedFlag = true;
    if (rolling                       != this.rolling.isSelected())                               modifiedFlag = true;
    if (status                        != statusID)                                                modifiedFlag = true;
    if (paymentFrequencyID            != paymentFrequency.getSelectedIndex())                     modifiedFlag = true;
    if (approvedMargin                != this.approvedMargin)                                     modifiedFlag = true;
    if (approvedMarketing             != this.approvedMarketing)                                  modifiedFlag = true;
    // Both sides are trimmed, so spaces added at either end are not changes.
    if (!title.equals(this.title.getText().trim()))                                               modifiedFlag = true;
    if (!reasonForRejection.equals(this.reasonForRejection.getText().trim()))                     modifiedFlag = true;
    if (!notes.equals(this.notes.getText().trim()))                                               modifiedFlag = true;

    if (!detailsOnly)
    {
      if (items.modified())                                                                         modifiedFlag = true;
      if (unsupportedMustStock.modified())                                                          modifiedFlag = true;
    }

    return modifiedFlag;
  }

  /**
   * Full check, used before moving between records.
   */
  public boolean modified()
  {
    return modified(false);
  }

  /**
   * Header-only check, used by save() to decide whether LastUpdatedDate changes.
   */
  public boolean detailsModified()
  {
    return modified(true);
  }

  /**
   * Passes the listener to the header inputs and the child panels instead of registering it on
   * this panel, so keys typed in those fields reach it.
   */
  public void addKeyListener(KeyListener l)
  {
    dealNumber.addKeyListener(l);
    investmentCategory.addKeyListener(l);
    customerType.addKeyListener(l);
    customerName.addKeyListener(l);
    customerGroupName.addKeyListener(l);
    parentCustomerName.addKeyListener(l);
    commissionCompanyName.addKeyListener(l);
    owner.addKeyListener(l);
    startDate.addKeyListener(l);
    endDate.addKeyListener(l);
    rolling.addKeyListener(l);
    status.addKeyListener(l);
    paymentFrequency.addKeyListener(l);
    title.addKeyListener(l);
    reasonForRejection.addKeyListener(l);
    notes.addKeyListener(l);

    items.addKeyListener(l);
    unsupportedMustStock.addKeyListener(l);
    invoiceSummary.addKeyListener(l);
  }

  /**
   * Removes an accrual and its dependent rows: item exceptions, baskets, mixed products and
   * invoices, then items, must-stock rows, status history and customer links, and the tblAccrual
   * row last. All run on one connection and commit together; any failure rolls back the lot and is
   * rethrown.
   */
  public static void deleteAccrual(long accrualID) throws Exception
  {
    String delete = "";

    try
    {
      delete = " delete from tblAccrualItemException where  AccrualID = " + accrualID;
      Params.db_statement.executeUpdate(delete);
      delete = " delete from tblAccrualItemBasket where  AccrualID = " + accrualID;
      Params.db_statement.executeUpdate(delete);
      delete = " delete from tblAccrualItemMixedProduct where  AccrualID = " + accrualID;
      Params.db_statement.executeUpdate(delete);
      delete = " delete from tblAccrualItemInvoice where  AccrualID = " + accrualID;
      Params.db_statement.executeUpdate(delete);
      delete = " delete from tblAccrualItem where  AccrualID = " + accrualID;
      Params.db_statement.executeUpdate(delete);
      delete = " delete from tblAccrualUnsupportedMustStock where  AccrualID = " + accrualID;
      Params.db_statement.executeUpdate(delete);
      delete = " delete from tblAccrualStatusHistory where  AccrualID = " + accrualID;
      Params.db_statement.executeUpdate(delete);
      delete = " delete from tblCustomerAccrual where  AccrualID = " + accrualID;
      Params.db_statement.executeUpdate(delete);
      delete = " delete from tblAccrual where  ID = " + accrualID;
      Params.db_statement.executeUpdate(delete);

      Params.db.commit();
    }
    catch (SQLException ex)
    {
      try
      {
        Params.db.rollback();
      }
      catch (SQLException e)
      {
      }
      throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
    }
    catch (Exception ex)
    {
      try
      {
        Params.db.rollback();
      }
      catch (SQLException e)
      {
      }
      throw ex;
    }
  }

  /**
   * Turns the shown accrual into a new copy. The old key is kept for copying items; the key, deal
   * number and approvals are reset; add() makes it a new request owned by the current user; the
   * title gets a "Copy of " prefix; and the must-stock panel's clone step runs. The parent's
   * actionSave then runs, and cloneAccrualItems writes under whatever accrualID holds after it.
   */
  public void cloneAccrual() throws Exception
  {
    long oldAccrualID = accrualID;
    accrualID = 0;
    this.dealNumber.setText("");
    this.approvedMargin    = false;
    this.approvedMarketing = false;

    add();

    title.setText("Copy of " + title.getText());

    unsupportedMustStock.cloneUnsupportedMustStock();

    actionSave();

    cloneAccrualItems(oldAccrualID);
  }

  /**
   * Copies each tblAccrualItem row of the old accrual to the current accrualID with the same
   * ItemID, then, per item, its exception, basket and mixed-product rows. Items are read on
   * statement 2, per-item rows on statement 3 and every insert runs on the main statement, so no
   * insert re-executes a statement whose ResultSet is still being read. Everything commits at the
   * end; an SQL error rolls back and is rethrown.
   */
  private void cloneAccrualItems(long oldAccrualID) throws Exception
  {
    String query2 =
      " select ItemID," +
      "        ProductType," +
      "        ProductID," +
      "        BrandID," +
      "        BrandOwnerID," +
      "        AccrualType," +
      "        RetroPerCase," +
      "        PercentageOnSales," +
      "        PercentageOnSalesType," +
      "        FixedFee," +
      "        FreeStockPurchase," +
      "        FreeStockReceive," +
      "        Description," +
      "        EstimatedAnnualVolume," +
      "        PaymentTo," +
      "        AccrualBudgetID," +
      "        SupplierSupportPerCase" +
      " from   tblAccrualItem" +
      " where  AccrualID = " + oldAccrualID;

    try
    {
      ResultSet resultSet2 = Params.db_statement2.executeQuery(query2);
      while (resultSet2.next())
      {
        int    itemID                  = resultSet2.getInt(1);
        int    productType             = resultSet2.getInt(2);
        int    productID               = resultSet2.getInt(3);
        int    brandID                 = resultSet2.getInt(4);
        int    brandOwnerID            = resultSet2.getInt(5);
        int    accrualType             = resultSet2.getInt(6);
        float  retroPerCase            = resultSet2.getFloat(7);
        float  percentageOnSales       = resultSet2.getFloat(8);
        int    percentageOnSalesType   = resultSet2.getInt(9);
        float  fixedFee                = resultSet2.getFloat(10);
        int    freeStockPurchase       = resultSet2.getInt(11);
        int    freeStockReceive        = resultSet2.getInt(12);
        String description             = resultSet2.getString(13);
        int    estimatedAnnualVolume   = resultSet2.getInt(14);
        int    paymentTo               = resultSet2.getInt(15);
        int    accrualBudgetID         = resultSet2.getInt(16);
        float  supplierSupportPerCase  = resultSet2.getFloat(17);

        // Only a present description is quoted; a null one prints as null and is stored as SQL
        // NULL.
        if (description != null) description = "'" + StringManager.SQLStringFormat(description.trim()) + "'";

        String saveStatement =
          " insert into tblAccrualItem" +
          "   (AccrualID," +
          "    ItemID," +
          "    ProductType," +
          "    ProductID," +
          "    BrandID," +
          "    BrandOwnerID," +
          "    AccrualType," +
          "    RetroPerCase," +
          "    PercentageOnSales," +
          "    PercentageOnSalesType," +
          "    FixedFee," +
          "    FreeStockPurchase," +
          "    FreeStockReceive," +
          "    SupplierSupportPerCase," +
          "    EstimatedAnnualVolume," +
          "    PaymentTo," +
          "    Description," +
          "    AccrualBudgetID) values (" +
          accrualID +
          "," + itemID +
          "," + productType +
          "," + productID +
          "," + brandID +
          "," + brandOwnerID +
          "," + accrualType +
          "," + retroPerCase +
          "," + percentageOnSales +
          "," + percentageOnSalesType +
          "," + fixedFee +
          "," + freeStockPurchase +
          "," + freeStockReceive +
          "," + supplierSupportPerCase +
          "," + estimatedAnnualVolume +
          "," + paymentTo +
          "," + description +
          "," + accrualBudgetID + ")";

        // The item row goes in before its child rows, which carry the same AccrualID and ItemID.
        Params.db_statement.executeUpdate(saveStatement);

        String query3 =
          " select ID," +
          "        ProductID" +
          " from   tblAccrualItemException" +
          " where  AccrualID = " + oldAccrualID +
          " and    ItemID = " + itemID;

        ResultSet resultSet3 = Params.db_statement3.executeQuery(query3);
        while (resultSet3.next())
        {
          int ID         = resultSet3.getInt(1);
          long prodID    = resultSet3.getLong(2);

          saveStatement =
            " insert into tblAccrualItemException " +
            "(AccrualID, " +
            " ItemID, " +
            " ID, " +
            " ProductID) values (" +
            accrualID +
            "," + itemID +
            "," + ID +
            "," + prodID + ")";

          Params.db_statement.executeUpdate(saveStatement);
        }
        resultSet3.close();

        query3 =
          " select ID," +
          "        ProductID," +
          "        Quantity" +
          " from   tblAccrualItemBasket" +
          " where  AccrualID = " + oldAccrualID +
          " and    ItemID = " + itemID;

        resultSet3 = Params.db_statement3.executeQuery(query3);
        while (resultSet3.next())
        {
          int ID = resultSet3.getInt(1);
          long prodID = resultSet3.getLong(2);
          int quantity = resultSet3.getInt(3);

          saveStatement =
            " insert into tblAccrualItemBasket " +
            "(AccrualID, " +
            " ItemID, " +
            " ID, " +
            " ProductID, " +
            " Quantity) values (" +
            accrualID +
            "," + itemID +
            "," + ID +
            "," + prodID +
            "," + quantity + ")";

          Params.db_statement.executeUpdate(saveStatement);
        }
        resultSet3.close();

        query3 =
          " select ID," +
          "        ProductID," +
          "        ProductAmount" +
          " from   tblAccrualItemMixedProduct" +
          " where  AccrualID = " + oldAccrualID +
          " and    ItemID = " + itemID;

        resultSet3 = Params.db_statement3.executeQuery(query3);
        while (resultSet3.next())
        {
          int ID = resultSet3.getInt(1);
          long prodID = resultSet3.getLong(2);
          float amount = resultSet3.getFloat(3);

          saveStatement =
            " insert into tblAccrualItemMixedProduct " +
            "(AccrualID, " +
            " ItemID, " +
            " ID, " +
            " ProductID, " +
            " ProductAmount) values (" +
            accrualID +
            "," + itemID +
            "," + ID +
            "," + prodID +
            "," + amount + ")";

          Params.db_statement.executeUpdate(saveStatement);
        }
        resultSet3.close();
      }
      resultSet2.close();

      Params.db.commit();
    }
    catch (SQLException ex)
    {
      try
      {
        Params.db.rollback();
      }
      catch (SQLException e)
      {
      }
      throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
    }
  }

  public void dialogClosed()
  {
    requestFocus();
  }

  /**
   * Text naming the accrual's target: the shown entry of the combo for the chosen kind, or "<All
   * Customers>".
   */
  public String getCustomer()
  {
    String customer = "";

    if (customerType.getSelectedIndex() == Accrual.customerType_CUSTOMER)
    {
      customer = (String)customerName.getSelectedItem();
    }
    else if (customerType.getSelectedIndex() == Accrual.customerType_CUSTOMER_GROUP)
    {
      customer = (String)customerGroupName.getSelectedItem();
    }
    else if (customerType.getSelectedIndex() == Accrual.customerType_PARENT_CUSTOMER)
    {
      customer = (String)parentCustomerName.getSelectedItem();
    }
    else if (customerType.getSelectedIndex() == Accrual.customerType_COMMISSION_COMPANY)
    {
      customer = (String)commissionCompanyName.getSelectedItem();
    }
    else if (customerType.getSelectedIndex() == Accrual.customerType_ALL_CUSTOMERS)
    {
      customer = "<All Customers>";
    }

    return customer;
  }

  public String getTitle()
  {
    return title.getText();
  }

  public String getOwner()
  {
    return (String)owner.getSelectedItem();
  }

  /**
   * Start date as text in Params.dateFormat, produced through a LightDateField.
   */
  public String getStartDate()
  {
    LightDateField startDate = new LightDateField();
    startDate.setDisplayFormat(
      Params.dateFormat,
      Params.dateDelimiter,
      Params.dateDBFormat);
    startDate.setDate(this.startDate.getSelectedDate());

    return startDate.getText();
  }

  /**
   * End date as text, formatted the same way as getStartDate.
   */
  public String getEndDate()
  {
    LightDateField endDate = new LightDateField();
    endDate.setDisplayFormat(
      Params.dateFormat,
      Params.dateDelimiter,
      Params.dateDBFormat);
    endDate.setDate(this.endDate.getSelectedDate());

    return endDate.getText();
  }

  public int getStatusID()
  {
    return statusID;
  }

  public String getStatus()
  {
    return status.getText();
  }

  public int getPaymentFrequencyID()
  {
    return paymentFrequency.getSelectedIndex();
  }

  /**
   * Boxed copies of the approval flags.
   */
  public Boolean getApprovedMargin()
  {
    return new Boolean(approvedMargin);
  }

  public Boolean getApprovedMarketing()
  {
    return new Boolean(approvedMarketing);
  }

  /**
   * Sets every Live accrual whose end date is before today to Expired in one update and commits.
   * Accruals with no end date are not matched, since a comparison with NULL is not true in SQL. A
   * failure rolls back and is rethrown.
   */
  public static void checkExpiredAccruals() throws Exception
  {
    try
    {
      LightDateField today = new LightDateField();
      today.setDisplayFormat(
        Params.dateFormat,
        Params.dateDelimiter,
        Params.dateDBFormat);
      today.setDate(Params.getCurrentDate());

      String saveStatement =
        " update tblAccrual set" +
        "    Status = " + Accrual.accrualStatus_EXPIRED +
        " where  Status = " + Accrual.accrualStatus_LIVE +
        " and    EndDate < " + today.getDBQueryDate();

      Params.db_statement.executeUpdate(saveStatement);

      Params.db.commit();
    }
    catch (SQLException ex)
    {
      try
      {
        Params.db.rollback();
      }
      catch (SQLException e)
      {
      }
      throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
    }
    catch (Exception ex)
    {
      try
      {
        Params.db.rollback();
      }
      catch (SQLException e)
      {
      }
      throw ex;
    }
  }

  /**
   * Recomputes the accrual amounts of one sales-order line. It reads the line with its order date,
   * customer, parent, quantities, prices and product, stores the line's marketing accrual, then
   * writes or updates one tblSalesOrderItemAccrual row for each accrual item that applies. The
   * line is read on statement 2, the rates and matches on statement 3, and existence checks and
   * writes run on the main statement. Nothing is committed here, so the writes belong to the
   * caller's transaction.
   */
  public static void updateSalesOrderItemAccruals(long salesOrderID,int itemID) throws Exception
  {
    LightDateField orderPlacedDate = new LightDateField();
    orderPlacedDate.setDisplayFormat(
      Params.dateFormat,
      Params.dateDelimiter,
      Params.dateDBFormat);

    LightDateField accrualEndDate = new LightDateField();
    accrualEndDate.setDisplayFormat(
      Params.dateFormat,
      Params.dateDelimiter,
      Params.dateDBFormat);

    try
    {
      String query =
        " select tblSalesOrder.OrderPlacedDate," +
        "        tblCustomer.ID," +
        "        tblCustomer.ParentCustomerID," +
        "        tblSalesOrderItem.CasesOrdered," +
        "        tblSalesOrderItem.BottlesOrdered," +
        "        tblSalesOrderItem.NetTotalBottlesOrdered," +
        "        tblSalesOrderItem.UnitPrice," +
        "        tblSalesOrderItem.UnitProductDuty," +
        "        tblProduct.ID," +
        "        tblProduct.BottlesPerCase," +
        "        tblProduct.BrandID," +
        "        tblBrand.BrandOwnerID," +
        "        tblProduct.SupplierID," +
        "        tblSalesOrderItem.TotalPrice," +
        "        tblSalesOrderItem.TotalNetOfDuty" +
        " from   (((tblSalesOrderItem left join tblSalesOrder on" +
        "     tblSalesOrder.ID = tblSalesOrderItem.SalesOrderID) left join tblCustomer on" +
        "     tblCustomer.ID = tblSalesOrder.CustomerID) left join tblProduct on" +
        "     tblProduct.ID = tblSalesOrderItem.ProductID) left join tblBrand on" +
        "     tblBrand.ID = tblProduct.BrandID" +
        " where  tblSalesOrderItem.SalesOrderID = " + salesOrderID +
        " and    tblSalesOrderItem.ItemID = " + itemID;

      // The joins are left joins, so a missing order, customer, product or brand gives NULL
      // columns, which getInt and getLong read as 0.
      ResultSet resultSet = Params.db_statement2.executeQuery(query);
      if (resultSet.next())
      {
        orderPlacedDate.setDate(resultSet.getDate(1));
        long             customerID                = resultSet.getLong(2);
        int              parentCustomerID          = resultSet.getInt(3);
        int              wholeCasesOrdered         = resultSet.getInt(4);
        int              bottlesOrdered            = resultSet.getInt(5);
        int              netTotalBottlesOrdered    = resultSet.getInt(6);
        float            unitPrice                 = resultSet.getFloat(7);
        float            unitProductDuty           = resultSet.getFloat(8);
        long             productID                 = resultSet.getLong(9);
        int              bottlesPerCase            = resultSet.getInt(10);
        long             brandID                   = resultSet.getLong(11);
        long             brandOwnerID              = resultSet.getLong(12);
        long             supplierID                = resultSet.getLong(13);
        float            totalOrderPrice           = resultSet.getFloat(14);
        float            totalOrderNetOfDutyPrice  = resultSet.getFloat(15);

        // Cases include loose bottles: 3 cases and 6 bottles at 12 per case is 3.5 cases. Net
        // cases come from the net bottle count alone: 30 net bottles at 12 per case is 2.5 cases.
        float casesOrdered              = (float)wholeCasesOrdered + ((float)bottlesOrdered / (float)bottlesPerCase);
        float netCasesOrdered           = (float)netTotalBottlesOrdered / (float)bottlesPerCase;
        // The stored line totals are replaced by values from net cases: at 2.5 net cases, a unit
        // price of 20 and unit duty of 4, the price is 50, the duty 10 and the net of duty 40.
        totalOrderPrice                    = netCasesOrdered * unitPrice;
        float totalOrderProductDuty     = netCasesOrdered * unitProductDuty;
        totalOrderNetOfDutyPrice           = totalOrderPrice - totalOrderProductDuty;

        float marketingAccrualTotal  = 0f;

        // The first row in descending date order is the rate in force on the order date. It is
        // applied to the gross case count, so 3.5 cases at 2 per case gives 7; with no rate the
        // marketing accrual is written as 0.
        String query2 =
          " select AccrualPerCase" +
          " from   tblProductMarketingAccrual" +
          " where  ProductID = " + productID +
          " and    EffectiveDate <= " + orderPlacedDate.getDBQueryDate() +
          " order by EffectiveDate desc";

        ResultSet resultSet2 = Params.db_statement3.executeQuery(query2);
        if (resultSet2.next())
        {
          float amountPerCase = resultSet2.getFloat(1);
          marketingAccrualTotal = casesOrdered * amountPerCase;
        }
        resultSet2.close();

        String saveStatement =
          " update tblSalesOrderItem set" +
          "    MarketingAccrualTotal = " + marketingAccrualTotal +
          " where  SalesOrderID = " + salesOrderID +
          " and    ItemID = " + itemID;

        Params.db_statement.executeUpdate(saveStatement);

        // An accrual item applies when its accrual targets all customers, this customer, a group
        // containing it, or (with a parent) that parent or a commission company linked to the
        // parent on the order date; its status is Live or Expired; its dates cover the order date,
        // a null end date being open; the item has ProductType 2 or names the product, brand or
        // brand owner; no exception lists this product; and the item's SalesTypeID is 1.
        query2 =
          " select tblAccrual.ID," +
          "        tblAccrualItem.ItemID," +
          "        tblAccrual.Status," +
          "        tblAccrual.EndDate," +
          "        tblAccrualItem.ProductType," +
          "        tblAccrualItem.AccrualType," +
          "        tblAccrualItem.RetroPerCase," +
          "        tblAccrualItem.PercentageOnSales," +
          "        tblAccrualItem.PercentageOnSalesType," +
          "        tblAccrualItem.SupplierSupportPerCase" +
          " from   tblAccrualItem left join tblAccrual on" +
          "     tblAccrual.ID = tblAccrualItem.AccrualID" +
          " where  (tblAccrual.CustomerType = " + Accrual.customerType_ALL_CUSTOMERS +
          " or      tblAccrual.CustomerID = " + customerID;

        // A customer with no parent has parentCustomerID 0, and the parent and commission-company
        // clauses are left out.
        if (parentCustomerID != 0)
        {
          query2 = query2 +
            " or      tblAccrual.ParentCustomerID = " + parentCustomerID +
            " or      tblAccrual.CommissionCompanyID in" +
            "            (select CommissionCompanyID" +
            "            from   tblParentCustomerCommission" +
            "            where  ParentCustomerID = " + parentCustomerID +
            "            and    StartDate <= " + orderPlacedDate.getDBQueryDate() +
            "            and    (EndDate is null or EndDate >= " + orderPlacedDate.getDBQueryDate() + "))";
        }

        query2 = query2 +
          " or      tblAccrual.CustomerGroupID in" +
          " (select CustomerGroupID" +
          " from tblCustomerGroups" +
          " where CustomerID = " + customerID + "))" +
          " and    (tblAccrual.Status = " + Accrual.accrualStatus_LIVE +
          " or      tblAccrual.Status = " + Accrual.accrualStatus_EXPIRED + ")" +
          " and    tblAccrual.StartDate <= " + orderPlacedDate.getDBQueryDate() +
          " and    (tblAccrual.EndDate is null or tblAccrual.EndDate >= " + orderPlacedDate.getDBQueryDate() + ")" +
          " and    (tblAccrualItem.ProductType = " + 2 +
          " or      tblAccrualItem.BrandID = " + brandID +
          " or      tblAccrualItem.BrandOwnerID = " + brandOwnerID +
          " or      tblAccrualItem.ProductID = " + productID + ")" +
          " and    not exists" +
          " (select * from tblAccrualItemException" +
          " where AccrualID = tblAccrualItem.AccrualID" +
          " and ItemID = tblAccrualItem.ItemID" +
          " and ProductID = " + productID + ")" +
          " and    tblAccrualItem.SalesTypeID = " + 1 +
          " order by tblAccrual.ID, tblAccrualItem.ProductType";

        resultSet2 = Params.db_statement3.executeQuery(query2);
        while (resultSet2.next())
        {
          long            accrualID             = resultSet2.getLong(1);
          int             accrualItemID         = resultSet2.getInt(2);
          int             accrualStatus         = resultSet2.getInt(3);
          accrualEndDate.setDate(resultSet2.getDate(4));
          int             productType           = resultSet2.getInt(5);
          int             accrualType           = resultSet2.getInt(6);
          float           retroPerCase          = resultSet2.getFloat(7);
          float           percentageOnSales     = resultSet2.getFloat(8);
          int             percentageOnSalesType = resultSet2.getInt(9);
          float           supplierSupportPerCase = resultSet2.getFloat(10);

          // Expired accruals whose end date is before the order date are passed over.
          if (accrualStatus == Accrual.accrualStatus_EXPIRED &&
              orderPlacedDate.getDate().after(accrualEndDate.getDate()))
          {
            // don't update accrual
          }
          else
          {
            float retroPerCaseTotal        = 0f;
            float pctOnSalesInvoiceTotal   = 0f;
            float pctOnSalesNetOfDutyTotal = 0f;
            float supplierSupportTotal     = 0f;

            // Retro per case is cases times rate, 3.5 × 0.8 = 2.8. A percentage retro is the
            // chosen base times the percentage over 100: 50 × 5 / 100 = 2.5 on the price, or 40 ×
            // 5 / 100 = 2 net of duty. Supplier support is cases times rate. Any other type leaves
            // all four at 0, and the row is still written.
            if (accrualType == Accrual.accrualType_RETRO_PER_CASE)
            {
              retroPerCaseTotal = casesOrdered * retroPerCase;
            }
            else if (accrualType == Accrual.accrualType_PCT_RETRO_ON_SALES)
            {
              if (percentageOnSalesType == Accrual.retroOnSalesType_TOTAL_INVOICE)
              {
                pctOnSalesInvoiceTotal = (totalOrderPrice * percentageOnSales) / 100f;
              }
              else if (percentageOnSalesType == Accrual.retroOnSalesType_NET_OF_DUTY)
              {
                pctOnSalesNetOfDutyTotal = (totalOrderNetOfDutyPrice * percentageOnSales) / 100f;
              }
            }
            else if (accrualType == Accrual.accrualType_SUPPLIER_SUPPORT_PER_CASE)
            {
              supplierSupportTotal = casesOrdered * supplierSupportPerCase;
            }

            // One row per order, line, accrual and accrual item: updated when present, inserted
            // otherwise, so rerunning the method replaces the amounts rather than adding to them.
            boolean exists = false;
            query =
              " select 0" +
              " from   tblSalesOrderItemAccrual" +
              " where  SalesOrderID = " + salesOrderID +
              " and    ItemID = " + itemID +
              " and    AccrualID = " + accrualID +
              " and    AccrualItemID = " + accrualItemID;

            resultSet = Params.db_statement.executeQuery(query);
            if (resultSet.next())
            {
              exists = true;
            }
            resultSet.close();

            if (!exists)
            {
              saveStatement =
                " insert into tblSalesOrderItemAccrual" +
                " (SalesOrderID, " +
                " ItemID, " +
                " AccrualID, " +
                " AccrualItemID, " +
                " RetroPerCaseTotal, " +
                " PctOnSalesInvoiceTotal, " +
                " PctOnSalesNetOfDutyTotal, " +
                " SupplierSupportTotal) values (" +
                salesOrderID +
                "," + itemID +
                "," + accrualID +
                "," + accrualItemID +
                "," + retroPerCaseTotal +
                "," + pctOnSalesInvoiceTotal +
                "," + pctOnSalesNetOfDutyTotal +
                "," + supplierSupportTotal + ")";
            }
            else
            {
              saveStatement =
                " update tblSalesOrderItemAccrual set" +
                "    RetroPerCaseTotal = " + retroPerCaseTotal +
                ",        PctOnSalesInvoiceTotal = " + pctOnSalesInvoiceTotal +
                ",        PctOnSalesNetOfDutyTotal = " + pctOnSalesNetOfDutyTotal +
                ",        SupplierSupportTotal = " + supplierSupportTotal +
                " where  SalesOrderID = " + salesOrderID +
                " and    ItemID = " + itemID +
                " and    AccrualID = " + accrualID +
                " and    AccrualItemID = " + accrualItemID;
            }

            Params.db_statement.executeUpdate(saveStatement);
          }
        }
        resultSet2.close();
      }
      resultSet.close();
    }
    catch (SQLException ex)
    {
      throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
    }
    catch (Exception ex)
    {
      throw ex;
    }
  }

  /**
   * Same recalculation for a porterage sales-order line, reading and writing the porterage tables.
   * The porterage line has no net bottle count, so price and duty come from the gross cases: 3.5
   * cases at a unit price of 20 gives 70.
   */
  public static void updatePorterageSalesOrderItemAccruals(long porterageSalesOrderID,int itemID) throws Exception
  {
    LightDateField orderPlacedDate = new LightDateField();
    orderPlacedDate.setDisplayFormat(
      Params.dateFormat,
      Params.dateDelimiter,
      Params.dateDBFormat);

    LightDateField accrualEndDate = new LightDateField();
    accrualEndDate.setDisplayFormat(
      Params.dateFormat,
      Params.dateDelimiter,
      Params.dateDBFormat);

    try
    {
      String query =
        " select tblPorterageSalesOrder.OrderPlacedDate," +
        "        tblCustomer.ID," +
        "        tblCustomer.ParentCustomerID," +
        "        tblPorterageSalesOrderItem.CasesOrdered," +
        "        tblPorterageSalesOrderItem.BottlesOrdered," +
        "        tblPorterageSalesOrderItem.UnitPrice," +
        "        tblPorterageSalesOrderItem.UnitProductDuty," +
        "        tblProduct.ID," +
        "        tblProduct.BottlesPerCase," +
        "        tblProduct.BrandID," +
        "        tblBrand.BrandOwnerID," +
        "        tblProduct.SupplierID," +
        "        tblPorterageSalesOrderItem.TotalPrice," +
        "        tblPorterageSalesOrderItem.TotalNetOfDuty" +
        " from   (((tblPorterageSalesOrderItem left join tblPorterageSalesOrder on" +
        "     tblPorterageSalesOrder.ID = tblPorterageSalesOrderItem.PorterageSalesOrderID) left join tblCustomer on" +
        "     tblCustomer.ID = tblPorterageSalesOrder.CustomerID) left join tblProduct on" +
        "     tblProduct.ID = tblPorterageSalesOrderItem.ProductID) left join tblBrand on" +
        "     tblBrand.ID = tblProduct.BrandID" +
        " where  tblPorterageSalesOrderItem.PorterageSalesOrderID = " + porterageSalesOrderID +
        " and    tblPorterageSalesOrderItem.ItemID = " + itemID;

      ResultSet resultSet = Params.db_statement2.executeQuery(query);
      if (resultSet.next())
      {
        orderPlacedDate.setDate(resultSet.getDate(1));
        long             customerID                = resultSet.getLong(2);
        int              parentCustomerID          = resultSet.getInt(3);
        int              wholeCasesOrdered         = resultSet.getInt(4);
        int              bottlesOrdered            = resultSet.getInt(5);
        float            unitPrice                 = resultSet.getFloat(6);
        float            unitProductDuty           = resultSet.getFloat(7);
        long             productID                 = resultSet.getLong(8);
        int              bottlesPerCase            = resultSet.getInt(9);
        long             brandID                   = resultSet.getLong(10);
        long             brandOwnerID              = resultSet.getLong(11);
        long             supplierID                = resultSet.getLong(12);
        float            totalOrderPrice           = resultSet.getFloat(13);
        float            totalOrderNetOfDutyPrice  = resultSet.getFloat(14);

        float casesOrdered              = (float)wholeCasesOrdered + ((float)bottlesOrdered / (float)bottlesPerCase);
        // Stored totals are replaced by values from gross cases.
        totalOrderPrice                    = casesOrdered * unitPrice;
        float totalOrderProductDuty     = casesOrdered * unitProductDuty;
        totalOrderNetOfDutyPrice           = totalOrderPrice - totalOrderProductDuty;

        float marketingAccrualTotal  = 0f;

        String query2 =
          " select AccrualPerCase" +
          " from   tblProductMarketingAccrual" +
          " where  ProductID = " + productID +
          " and    EffectiveDate <= " + orderPlacedDate.getDBQueryDate() +
          " order by EffectiveDate desc";

        ResultSet resultSet2 = Params.db_statement3.executeQuery(query2);
        if (resultSet2.next())
        {
          float amountPerCase = resultSet2.getFloat(1);
          marketingAccrualTotal = casesOrdered * amountPerCase;
        }
        resultSet2.close();

        String saveStatement =
          " update tblPorterageSalesOrderItem set" +
          "    MarketingAccrualTotal = " + marketingAccrualTotal +
          " where  PorterageSalesOrderID = " + porterageSalesOrderID +
          " and    ItemID = " + itemID;

        Params.db_statement.executeUpdate(saveStatement);

        query2 =
          " select tblAccrual.ID," +
          "        tblAccrualItem.ItemID," +
          "        tblAccrual.Status," +
          "        tblAccrual.EndDate," +
          "        tblAccrualItem.ProductType," +
          "        tblAccrualItem.AccrualType," +
          "        tblAccrualItem.RetroPerCase," +
          "        tblAccrualItem.PercentageOnSales," +
          "        tblAccrualItem.PercentageOnSalesType," +
          "        tblAccrualItem.SupplierSupportPerCase" +
          " from   tblAccrualItem left join tblAccrual on" +
          "     tblAccrual.ID = tblAccrualItem.AccrualID" +
          " where  (tblAccrual.CustomerType = " + Accrual.customerType_ALL_CUSTOMERS +
          " or      tblAccrual.CustomerID = " + customerID;

        // As in the sales-order version, the parent and commission-company clauses apply only when
        // the customer has a parent.
        if (parentCustomerID != 0)
        {
          query2 = query2 +
            " or      tblAccrual.ParentCustomerID = " + parentCustomerID +
            " or      tblAccrual.CommissionCompanyID in" +
            "            (select CommissionCompanyID" +
            "            from   tblParentCustomerCommission" +
            "            where  ParentCustomerID = " + parentCustomerID +
            "            and    StartDate <= " + orderPlacedDate.getDBQueryDate() +
            "            and    (EndDate is null or EndDate >= " + orderPlacedDate.getDBQueryDate() + "))";
        }

        query2 = query2 +
          " or      tblAccrual.CustomerGroupID in" +
          " (select CustomerGroupID" +
          " from tblCustomerGroups" +
          " where CustomerID = " + customerID + "))" +
          " and    (tblAccrual.Status = " + Accrual.accrualStatus_LIVE +
          " or      tblAccrual.Status = " + Accrual.accrualStatus_EXPIRED + ")" +
          " and    tblAccrual.StartDate <= " + orderPlacedDate.getDBQueryDate() +
          " and    (tblAccrual.EndDate is null or tblAccrual.EndDate >= " + orderPlacedDate.getDBQueryDate() + ")" +
          " and    (tblAccrualItem.ProductType = " + 2 +
          " or      tblAccrualItem.BrandID = " + brandID +
          " or      tblAccrualItem.BrandOwnerID = " + brandOwnerID +
          " or      tblAccrualItem.ProductID = " + productID + ")" +
          " and    not exists" +
          " (select * from tblAccrualItemException" +
          " where AccrualID = tblAccrualItem.AccrualID" +
          " and ItemID = tblAccrualItem.ItemID" +
          " and ProductID = " + productID + ")" +
          " and    tblAccrualItem.SalesTypeID = " + 1 +
          " order by tblAccrual.ID, tblAccrualItem.ProductType";

        resultSet2 = Params.db_statement3.executeQuery(query2);
        while (resultSet2.next())
        {
          long            accrualID             = resultSet2.getLong(1);
          int             accrualItemID         = resultSet2.getInt(2);
          int             accrualStatus         = resultSet2.getInt(3);
          accrualEndDate.setDate(resultSet2.getDate(4));
          int             productType           = resultSet2.getInt(5);
          int             accrualType           = resultSet2.getInt(6);
          float           retroPerCase          = resultSet2.getFloat(7);
          float           percentageOnSales     = resultSet2.getFloat(8);
          int             percentageOnSalesType = resultSet2.getInt(9);
          float           supplierSupportPerCase = resultSet2.getFloat(10);

          if (accrualStatus == Accrual.accrualStatus_EXPIRED &&
              orderPlacedDate.getDate().after(accrualEndDate.getDate()))
          {
            // don't update accrual
          }
          else
          {
            float retroPerCaseTotal        = 0f;
            float pctOnSalesInvoiceTotal   = 0f;
            float pctOnSalesNetOfDutyTotal = 0f;
            float supplierSupportTotal     = 0f;

            if (accrualType == Accrual.accrualType_RETRO_PER_CASE)
            {
              retroPerCaseTotal = casesOrdered * retroPerCase;
            }
            else if (accrualType == Accrual.accrualType_PCT_RETRO_ON_SALES)
            {
              if (percentageOnSalesType == Accrual.retroOnSalesType_TOTAL_INVOICE)
              {
                pctOnSalesInvoiceTotal = (totalOrderPrice * percentageOnSales) / 100f;
              }
              else if (percentageOnSalesType == Accrual.retroOnSalesType_NET_OF_DUTY)
              {
                pctOnSalesNetOfDutyTotal = (totalOrderNetOfDutyPrice * percentageOnSales) / 100f;
              }
            }
            else if (accrualType == Accrual.accrualType_SUPPLIER_SUPPORT_PER_CASE)
            {
              supplierSupportTotal = casesOrdered * supplierSupportPerCase;
            }

            // Same upsert keyed on porterage order, line, accrual and accrual item.
            boolean exists = false;
            query =
              " select 0" +
              " from   tblPorterageSalesOrderItemAccrual" +
              " where  PorterageSalesOrderID = " + porterageSalesOrderID +
              " and    ItemID = " + itemID +
              " and    AccrualID = " + accrualID +
              " and    AccrualItemID = " + accrualItemID;

            resultSet = Params.db_statement.executeQuery(query);
            if (resultSet.next())
            {
              exists = true;
            }
            resultSet.close();

            if (!exists)
            {
              saveStatement =
                " insert into tblPorterageSalesOrderItemAccrual" +
                " (PorterageSalesOrderID, " +
                " ItemID, " +
                " AccrualID, " +
                " AccrualItemID, " +
                " RetroPerCaseTotal, " +
                " PctOnSalesInvoiceTotal, " +
                " PctOnSalesNetOfDutyTotal, " +
                " SupplierSupportTotal) values (" +
                porterageSalesOrderID +
                "," + itemID +
                "," + accrualID +
                "," + accrualItemID +
                "," + retroPerCaseTotal +
                "," + pctOnSalesInvoiceTotal +
                "," + pctOnSalesNetOfDutyTotal +
                "," + supplierSupportTotal + ")";
            }
            else
            {
              saveStatement =
                " update tblPorterageSalesOrderItemAccrual set" +
                "    RetroPerCaseTotal = " + retroPerCaseTotal +
                ",        PctOnSalesInvoiceTotal = " + pctOnSalesInvoiceTotal +
                ",        PctOnSalesNetOfDutyTotal = " + pctOnSalesNetOfDutyTotal +
                ",        SupplierSupportTotal = " + supplierSupportTotal +
                " where  PorterageSalesOrderID = " + porterageSalesOrderID +
                " and    ItemID = " + itemID +
                " and    AccrualID = " + accrualID +
                " and    AccrualItemID = " + accrualItemID;
            }

            Params.db_statement.executeUpdate(saveStatement);
          }
        }
        resultSet2.close();
      }
      resultSet.close();
    }
    catch (SQLException ex)
    {
      throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
    }
    catch (Exception ex)
    {
      throw ex;
    }
  }

  /**
   * Same recalculation for a credit-note line, dated by its raised date, sized by the credited
   * quantity and written to tblCreditNoteItemAccrual. Amounts are computed from the credited
   * quantity as positive numbers; no sign is changed here.
   */
  public static void updateCreditNoteItemAccruals(long creditNoteID,int itemID) throws Exception
  {
    LightDateField raisedDate = new LightDateField();
    raisedDate.setDisplayFormat(
      Params.dateFormat,
      Params.dateDelimiter,
      Params.dateDBFormat);

    LightDateField accrualEndDate = new LightDateField();
    accrualEndDate.setDisplayFormat(
      Params.dateFormat,
      Params.dateDelimiter,
      Params.dateDBFormat);

    try
    {
      String query =
        " select tblCreditNote.RaisedDate," +
        "        tblCustomer.ID," +
        "        tblCustomer.ParentCustomerID," +
        "        tblCreditNoteItem.CasesCredited," +
        "        tblCreditNoteItem.BottlesCredited," +
        "        tblCreditNoteItem.UnitPrice," +
        "        tblCreditNoteItem.UnitDuty," +
        "        tblProduct.ID," +
        "        tblProduct.BottlesPerCase," +
        "        tblProduct.BrandID," +
        "        tblBrand.BrandOwnerID," +
        "        tblProduct.SupplierID," +
        "        tblCreditNoteItem.TotalPrice," +
        "        tblCreditNoteItem.TotalDuty" +
        " from   (((tblCreditNoteItem left join tblCreditNote on" +
        "     tblCreditNote.ID = tblCreditNoteItem.CreditNoteID) left join tblCustomer on" +
        "     tblCustomer.ID = tblCreditNote.CustomerID) left join tblProduct on" +
        "     tblProduct.ID = tblCreditNoteItem.ProductID) left join tblBrand on" +
        "     tblBrand.ID = tblProduct.BrandID" +
        " where  tblCreditNoteItem.CreditNoteID = " + creditNoteID +
        " and    tblCreditNoteItem.ItemID = " + itemID;

      ResultSet resultSet = Params.db_statement2.executeQuery(query);
      if (resultSet.next())
      {
        raisedDate.setDate(resultSet.getDate(1));
        long             customerID          = resultSet.getLong(2);
        int              parentCustomerID    = resultSet.getInt(3);
        int              wholeCasesCredited  = resultSet.getInt(4);
        int              bottlesCredited     = resultSet.getInt(5);
        float            unitPrice           = resultSet.getFloat(6);
        float            unitDuty            = resultSet.getFloat(7);
        long             productID           = resultSet.getLong(8);
        int              bottlesPerCase      = resultSet.getInt(9);
        long             brandID             = resultSet.getLong(10);
        long             brandOwnerID        = resultSet.getLong(11);
        long             supplierID          = resultSet.getLong(12);
        float            totalCreditNotePrice      = resultSet.getFloat(13);
        float            totalCreditNoteDuty       = resultSet.getFloat(14);

        // 2 cases and 3 bottles at 12 per case is 2.25 cases credited; price and duty are
        // recomputed from that figure, replacing the stored totals.
        float casesCredited              = (float)wholeCasesCredited + ((float)bottlesCredited / (float)bottlesPerCase);
        totalCreditNotePrice                = casesCredited * unitPrice;
        totalCreditNoteDuty                 = casesCredited * unitDuty;
        float totalCreditNoteNetOfDutyPrice = totalCreditNotePrice - totalCreditNoteDuty;

        float marketingAccrualTotal  = 0f;

        String query2 =
          " select AccrualPerCase" +
          " from   tblProductMarketingAccrual" +
          " where  ProductID = " + productID +
          " and    EffectiveDate <= " + raisedDate.getDBQueryDate() +
          " order by EffectiveDate desc";

        ResultSet resultSet2 = Params.db_statement3.executeQuery(query2);
        if (resultSet2.next())
        {
          float amountPerCase = resultSet2.getFloat(1);
          // The marketing rate in force on the raised date, times cases credited, is written to
          // the credit-note line.
          marketingAccrualTotal = casesCredited * amountPerCase;
        }
        resultSet2.close();

        String saveStatement =
          " update tblCreditNoteItem set" +
          "    MarketingAccrualTotal = " + marketingAccrualTotal +
          " where  CreditNoteID = " + creditNoteID +
          " and    ItemID = " + itemID;

        Params.db_statement.executeUpdate(saveStatement);

        query2 =
          " select tblAccrual.ID," +
          "        tblAccrualItem.ItemID," +
          "        tblAccrual.Status," +
          "        tblAccrual.EndDate," +
          "        tblAccrualItem.ProductType," +
          "        tblAccrualItem.AccrualType," +
          "        tblAccrualItem.RetroPerCase," +
          "        tblAccrualItem.PercentageOnSales," +
          "        tblAccrualItem.PercentageOnSalesType," +
          "        tblAccrualItem.SupplierSupportPerCase" +
          " from   tblAccrualItem left join tblAccrual on" +
          "     tblAccrual.ID = tblAccrualItem.AccrualID" +
          " where  (tblAccrual.CustomerType = " + Accrual.customerType_ALL_CUSTOMERS +
          " or      tblAccrual.CustomerID = " + customerID;

        if (parentCustomerID != 0)
        {
          query2 = query2 +
            " or      tblAccrual.ParentCustomerID = " + parentCustomerID +
            " or      tblAccrual.CommissionCompanyID in" +
            "            (select CommissionCompanyID" +
            "            from   tblParentCustomerCommission" +
            "            where  ParentCustomerID = " + parentCustomerID +
            "            and    StartDate <= " + raisedDate.getDBQueryDate() +
            "            and    (EndDate is null or EndDate >= " + raisedDate.getDBQueryDate() + "))";
        }

        query2 = query2 +
          " or      tblAccrual.CustomerGroupID in" +
          " (select CustomerGroupID" +
          " from tblCustomerGroups" +
          " where CustomerID = " + customerID + "))" +
          " and    (tblAccrual.Status = " + Accrual.accrualStatus_LIVE +
          " or      tblAccrual.Status = " + Accrual.accrualStatus_EXPIRED + ")" +
          " and    tblAccrual.StartDate <= " + raisedDate.getDBQueryDate() +
          " and    (tblAccrual.EndDate is null or tblAccrual.EndDate >= " + raisedDate.getDBQueryDate() + ")" +
          " and    (tblAccrualItem.ProductType = " + 2 +
          " or      tblAccrualItem.BrandID = " + brandID +
          " or      tblAccrualItem.BrandOwnerID = " + brandOwnerID +
          " or      tblAccrualItem.ProductID = " + productID + ")" +
          " and    not exists" +
          " (select * from tblAccrualItemException" +
          " where AccrualID = tblAccrualItem.AccrualID" +
          " and ItemID = tblAccrualItem.ItemID" +
          " and ProductID = " + productID + ")" +
          " and    tblAccrualItem.SalesTypeID = " + 1 +
          " order by tblAccrual.ID, tblAccrualItem.ProductType";

        resultSet2 = Params.db_statement3.executeQuery(query2);
        while (resultSet2.next())
        {
          long            accrualID             = resultSet2.getLong(1);
          int             accrualItemID         = resultSet2.getInt(2);
          int             accrualStatus         = resultSet2.getInt(3);
          accrualEndDate.setDate(resultSet2.getDate(4));
          int             productType           = resultSet2.getInt(5);
          int             accrualType           = resultSet2.getInt(6);
          float           retroPerCase          = resultSet2.getFloat(7);
          float           percentageOnSales     = resultSet2.getFloat(8);
          int             percentageOnSalesType = resultSet2.getInt(9);
          float           supplierSupportPerCase = resultSet2.getFloat(10);

          if (accrualStatus == Accrual.accrualStatus_EXPIRED &&
              raisedDate.getDate().after(accrualEndDate.getDate()))
          {
            // don't update accrual
          }
          else
          {
            float retroPerCaseTotal        = 0f;
            float pctOnSalesInvoiceTotal   = 0f;
            float pctOnSalesNetOfDutyTotal = 0f;
            float supplierSupportTotal     = 0f;

            if (accrualType == Accrual.accrualType_RETRO_PER_CASE)
            {
              retroPerCaseTotal = casesCredited * retroPerCase;
            }
            else if (accrualType == Accrual.accrualType_PCT_RETRO_ON_SALES)
            {
              if (percentageOnSalesType == Accrual.retroOnSalesType_TOTAL_INVOICE)
              {
                pctOnSalesInvoiceTotal = (totalCreditNotePrice * percentageOnSales) / 100f;
              }
              else if (percentageOnSalesType == Accrual.retroOnSalesType_NET_OF_DUTY)
              {
                pctOnSalesNetOfDutyTotal = (totalCreditNoteNetOfDutyPrice * percentageOnSales) / 100f;
              }
            }
            else if (accrualType == Accrual.accrualType_SUPPLIER_SUPPORT_PER_CASE)
            {
              supplierSupportTotal = casesCredited * supplierSupportPerCase;
            }

            // Same upsert keyed on credit note, line, accrual and accrual item.
            boolean exists = false;
            query =
              " select 0" +
              " from   tblCreditNoteItemAccrual" +
              " where  CreditNoteID = " + creditNoteID +
              " and    ItemID = " + itemID +
              " and    AccrualID = " + accrualID +
              " and    AccrualItemID = " + accrualItemID;

            resultSet = Params.db_statement.executeQuery(query);
            if (resultSet.next())
            {
              exists = true;
            }
            resultSet.close();

            if (!exists)
            {
              saveStatement =
                " insert into tblCreditNoteItemAccrual" +
                " (CreditNoteID, " +
                " ItemID, " +
                " AccrualID, " +
                " AccrualItemID, " +
                " RetroPerCaseTotal, " +
                " PctOnSalesInvoiceTotal, " +
                " PctOnSalesNetOfDutyTotal, " +
                " SupplierSupportTotal) values (" +
                creditNoteID +
                "," + itemID +
                "," + accrualID +
                "," + accrualItemID +
                "," + retroPerCaseTotal +
                "," + pctOnSalesInvoiceTotal +
                "," + pctOnSalesNetOfDutyTotal +
                "," + supplierSupportTotal + ")";
            }
            else
            {
              saveStatement =
                " update tblCreditNoteItemAccrual set" +
                "    RetroPerCaseTotal = " + retroPerCaseTotal +
                ",        PctOnSalesInvoiceTotal = " + pctOnSalesInvoiceTotal +
                ",        PctOnSalesNetOfDutyTotal = " + pctOnSalesNetOfDutyTotal +
                ",        SupplierSupportTotal = " + supplierSupportTotal +
                " where  CreditNoteID = " + creditNoteID +
                " and    ItemID = " + itemID +
                " and    AccrualID = " + accrualID +
                " and    AccrualItemID = " + accrualItemID;
            }

            Params.db_statement.executeUpdate(saveStatement);
          }
        }
        resultSet2.close();
      }
      resultSet.close();
    }
    catch (SQLException ex)
    {
      throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
    }
    catch (Exception ex)
    {
      throw ex;
    }
  }

  /**
   * Same recalculation for a porterage credit-note line, written to
   * tblPorterageCreditNoteItemAccrual, with positive amounts from the credited quantity.
   */
  public static void updatePorterageCreditNoteItemAccruals(long porterageCreditNoteID,int itemID) throws Exception
  {
    LightDateField raisedDate = new LightDateField();
    raisedDate.setDisplayFormat(
      Params.dateFormat,
      Params.dateDelimiter,
      Params.dateDBFormat);

    LightDateField accrualEndDate = new LightDateField();
    accrualEndDate.setDisplayFormat(
      Params.dateFormat,
      Params.dateDelimiter,
      Params.dateDBFormat);

    try
    {
      String query =
        " select tblPorterageCreditNote.RaisedDate," +
        "        tblCustomer.ID," +
        "        tblCustomer.ParentCustomerID," +
        "        tblPorterageCreditNoteItem.CasesCredited," +
        "        tblPorterageCreditNoteItem.BottlesCredited," +
        "        tblPorterageCreditNoteItem.UnitPrice," +
        "        tblPorterageCreditNoteItem.UnitDuty," +
        "        tblProduct.ID," +
        "        tblProduct.BottlesPerCase," +
        "        tblProduct.BrandID," +
        "        tblBrand.BrandOwnerID," +
        "        tblProduct.SupplierID," +
        "        tblPorterageCreditNoteItem.TotalPrice," +
        "        tblPorterageCreditNoteItem.TotalDuty" +
        " from   (((tblPorterageCreditNoteItem left join tblPorterageCreditNote on" +
        "     tblPorterageCreditNote.ID = tblPorterageCreditNoteItem.PorterageCreditNoteID) left join tblCustomer on" +
        "     tblCustomer.ID = tblPorterageCreditNote.CustomerID) left join tblProduct on" +
        "     tblProduct.ID = tblPorterageCreditNoteItem.ProductID) left join tblBrand on" +
        "     tblBrand.ID = tblProduct.BrandID" +
        " where  tblPorterageCreditNoteItem.PorterageCreditNoteID = " + porterageCreditNoteID +
        " and    tblPorterageCreditNoteItem.ItemID = " + itemID;

      ResultSet resultSet = Params.db_statement2.executeQuery(query);
      if (resultSet.next())
      {
        raisedDate.setDate(resultSet.getDate(1));
        long             customerID          = resultSet.getLong(2);
        int              parentCustomerID    = resultSet.getInt(3);
        int              wholeCasesCredited  = resultSet.getInt(4);
        int              bottlesCredited     = resultSet.getInt(5);
        float            unitPrice           = resultSet.getFloat(6);
        float            unitDuty            = resultSet.getFloat(7);
        long             productID           = resultSet.getLong(8);
        int              bottlesPerCase      = resultSet.getInt(9);
        long             brandID             = resultSet.getLong(10);
        long             brandOwnerID        = resultSet.getLong(11);
        long             supplierID          = resultSet.getLong(12);
        float            totalPorterageCreditNotePrice      = resultSet.getFloat(13);
        float            totalPorterageCreditNoteDuty       = resultSet.getFloat(14);

        // Cases credited include loose bottles, as in the credit-note version.
        float casesCredited              = (float)wholeCasesCredited + ((float)bottlesCredited / (float)bottlesPerCase);
        totalPorterageCreditNotePrice       = casesCredited * unitPrice;
        totalPorterageCreditNoteDuty        = casesCredited * unitDuty;
        float totalPorterageCreditNoteNetOfDutyPrice = totalPorterageCreditNotePrice - totalPorterageCreditNoteDuty;

        float marketingAccrualTotal  = 0f;

        String query2 =
          " select AccrualPerCase" +
          " from   tblProductMarketingAccrual" +
          " where  ProductID = " + productID +
          " and    EffectiveDate <= " + raisedDate.getDBQueryDate() +
          " order by EffectiveDate desc";

        ResultSet resultSet2 = Params.db_statement3.executeQuery(query2);
        if (resultSet2.next())
        {
          float amountPerCase = resultSet2.getFloat(1);
          marketingAccrualTotal = casesCredited * amountPerCase;
        }
        resultSet2.close();

        String saveStatement =
          " update tblPorterageCreditNoteItem set" +
          "    MarketingAccrualTotal = " + marketingAccrualTotal +
          " where  PorterageCreditNoteID = " + porterageCreditNoteID +
          " and    ItemID = " + itemID;

        Params.db_statement.executeUpdate(saveStatement);

        query2 =
          " select tblAccrual.ID," +
          "        tblAccrualItem.ItemID," +
          "        tblAccrual.Status," +
          "        tblAccrual.EndDate," +
          "        tblAccrualItem.ProductType," +
          "        tblAccrualItem.AccrualType," +
          "        tblAccrualItem.RetroPerCase," +
          "        tblAccrualItem.PercentageOnSales," +
          "        tblAccrualItem.PercentageOnSalesType," +
          "        tblAccrualItem.SupplierSupportPerCase" +
          " from   tblAccrualItem left join tblAccrual on" +
          "     tblAccrual.ID = tblAccrualItem.AccrualID" +
          " where  (tblAccrual.CustomerType = " + Accrual.customerType_ALL_CUSTOMERS +
          " or      tblAccrual.CustomerID = " + customerID;

        if (parentCustomerID != 0)
        {
          query2 = query2 +
            " or      tblAccrual.ParentCustomerID = " + parentCustomerID +
            " or      tblAccrual.CommissionCompanyID in" +
            "            (select CommissionCompanyID" +
            "            from   tblParentCustomerCommission" +
            "            where  ParentCustomerID = " + parentCustomerID +
            "            and    StartDate <= " + raisedDate.getDBQueryDate() +
            "            and    (EndDate is null or EndDate >= " + raisedDate.getDBQueryDate() + "))";
        }

        query2 = query2 +
          " or      tblAccrual.CustomerGroupID in" +
          " (select CustomerGroupID" +
          " from tblCustomerGroups" +
          " where CustomerID = " + customerID + "))" +
          " and    (tblAccrual.Status = " + Accrual.accrualStatus_LIVE +
          " or      tblAccrual.Status = " + Accrual.accrualStatus_EXPIRED + ")" +
          " and    tblAccrual.StartDate <= " + raisedDate.getDBQueryDate() +
          " and    (tblAccrual.EndDate is null or tblAccrual.EndDate >= " + raisedDate.getDBQueryDate() + ")" +
          " and    (tblAccrualItem.ProductType = " + 2 +
          " or      tblAccrualItem.BrandID = " + brandID +
          " or      tblAccrualItem.BrandOwnerID = " + brandOwnerID +
          " or      tblAccrualItem.ProductID = " + productID + ")" +
          " and    not exists" +
          " (select * from tblAccrualItemException" +
          " where AccrualID = tblAccrualItem.AccrualID" +
          " and ItemID = tblAccrualItem.ItemID" +
          " and ProductID = " + productID + ")" +
          " and    tblAccrualItem.SalesTypeID = " + 1 +
          " order by tblAccrual.ID, tblAccrualItem.ProductType";

        resultSet2 = Params.db_statement3.executeQuery(query2);
        while (resultSet2.next())
        {
          long            accrualID             = resultSet2.getLong(1);
          int             accrualItemID         = resultSet2.getInt(2);
          int             accrualStatus         = resultSet2.getInt(3);
          accrualEndDate.setDate(resultSet2.getDate(4));
          int             productType           = resultSet2.getInt(5);
          int             accrualType           = resultSet2.getInt(6);
          float           retroPerCase          = resultSet2.getFloat(7);
          float           percentageOnSales     = resultSet2.getFloat(8);
          int             percentageOnSalesType = resultSet2.getInt(9);
          float           supplierSupportPerCase = resultSet2.getFloat(10);

          if (accrualStatus == Accrual.accrualStatus_EXPIRED &&
              raisedDate.getDate().after(accrualEndDate.getDate()))
          {
            // don't update accrual
          }
          else
          {
            float retroPerCaseTotal        = 0f;
            float pctOnSalesInvoiceTotal   = 0f;
            float pctOnSalesNetOfDutyTotal = 0f;
            float supplierSupportTotal     = 0f;

            if (accrualType == Accrual.accrualType_RETRO_PER_CASE)
            {
              retroPerCaseTotal = casesCredited * retroPerCase;
            }
            else if (accrualType == Accrual.accrualType_PCT_RETRO_ON_SALES)
            {
              if (percentageOnSalesType == Accrual.retroOnSalesType_TOTAL_INVOICE)
              {
                pctOnSalesInvoiceTotal = (totalPorterageCreditNotePrice * percentageOnSales) / 100f;
              }
              else if (percentageOnSalesType == Accrual.retroOnSalesType_NET_OF_DUTY)
              {
                pctOnSalesNetOfDutyTotal = (totalPorterageCreditNoteNetOfDutyPrice * percentageOnSales) / 100f;
              }
            }
            else if (accrualType == Accrual.accrualType_SUPPLIER_SUPPORT_PER_CASE)
            {
              supplierSupportTotal = casesCredited * supplierSupportPerCase;
            }

            // Same upsert keyed on porterage credit note, line, accrual and accrual item.
            boolean exists = false;
            query =
              " select 0" +
              " from   tblPorterageCreditNoteItemAccrual" +
              " where  PorterageCreditNoteID = " + porterageCreditNoteID +
              " and    ItemID = " + itemID +
              " and    AccrualID = " + accrualID +
              " and    AccrualItemID = " + accrualItemID;

            resultSet = Params.db_statement.executeQuery(query);
            if (resultSet.next())
            {
              exists = true;
            }
            resultSet.close();

            if (!exists)
            {
              saveStatement =
                " insert into tblPorterageCreditNoteItemAccrual" +
                " (PorterageCreditNoteID, " +
                " ItemID, " +
                " AccrualID, " +
                " AccrualItemID, " +
                " RetroPerCaseTotal, " +
                " PctOnSalesInvoiceTotal, " +
                " PctOnSalesNetOfDutyTotal, " +
                " SupplierSupportTotal) values (" +
                porterageCreditNoteID +
                "," + itemID +
                "," + accrualID +
                "," + accrualItemID +
                "," + retroPerCaseTotal +
                "," + pctOnSalesInvoiceTotal +
                "," + pctOnSalesNetOfDutyTotal +
                "," + supplierSupportTotal + ")";
            }
            else
            {
              saveStatement =
                " update tblPorterageCreditNoteItemAccrual set" +
                "    RetroPerCaseTotal = " + retroPerCaseTotal +
                ",        PctOnSalesInvoiceTotal = " + pctOnSalesInvoiceTotal +
                ",        PctOnSalesNetOfDutyTotal = " + pctOnSalesNetOfDutyTotal +
                ",        SupplierSupportTotal = " + supplierSupportTotal +
                " where  PorterageCreditNoteID = " + porterageCreditNoteID +
                " and    ItemID = " + itemID +
                " and    AccrualID = " + accrualID +
                " and    AccrualItemID = " + accrualItemID;
            }

            Params.db_statement.executeUpdate(saveStatement);
          }
        }
        resultSet2.close();
      }
      resultSet.close();
    }
    catch (SQLException ex)
    {
      throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
    }
    catch (Exception ex)
    {
      throw ex;
    }
  }
}
