/*
 * Edits the single application settings row, the tblParameters record with ID 1, on a tabbed Swing
 * screen covering defaults, order address types and contact positions, FTP and email settings and
 * POS purchase order notes. init first fills five pairs of parallel ID and name vectors from
 * lookup tables and binds each name vector to its combo boxes, then find reads the settings row
 * and selects each stored ID by its name. save turns each selected name back into an ID and either
 * inserts or updates the row, while modified rereads the row and compares it field by field with
 * the screen. The lookups must be loaded before find, save or modified run, since every ID and
 * name conversion goes through those vectors.
 */
package com.welrira.hsl;

import com.welrira.textfields.AutoCompleteComboBox;
import com.welrira.textfields.TextArea;
import com.welrira.textfields.TextField;
import com.welrira.utils.StringManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

/**
 * Builds every widget once as a field, so the setup methods, find, clear, save and modified all
 * work on the same instances. Each tab's setup method places the fields of its own tab, and find,
 * save and modified only ever touch the row with ID 1.
 */
class Parameters extends JPanel implements ApplicationScreenInterface
{

// General Panel
  private String[] months =
  {
	  "Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"
  };
  /**
   * Holds the six tabs in the order the constructor adds them. init resets it to index 0 and then
   * focuses the price list combo, so the General tab must stay first for that focus to land on a
   * visible field.
   */
  private JTabbedPane parametersPane = new JTabbedPane();
  /**
   * Its choices come from the months array in calendar order, and the selected index itself is
   * what gets stored: index 0 is Jan, so a stored 3 selects Apr. Reordering or adding entries in
   * months would change the meaning of every saved value.
   */
  private AutoCompleteComboBox financialYearStartMonth = new AutoCompleteComboBox(Arrays.asList(months));
  /**
   * Starts empty. getPriceLists fills it from priceListCodes, whose first entry is the blank
   * placeholder that maps to ID 0.
   */
  private AutoCompleteComboBox defaultPriceList        = new AutoCompleteComboBox(new Vector<String>());
  /**
   * Shares the warehouseNames list with the POS warehouse combo. getWarehouses gives both combos
   * the same width.
   */
  private AutoCompleteComboBox defaultStockWarehouse   = new AutoCompleteComboBox(new Vector<String>());
  /**
   * Converted to and from a warehouse ID through the same getWarehouseID and getWarehouseName
   * lookups as the stock warehouse combo.
   */
  private AutoCompleteComboBox defaultPOSWarehouse     = new AutoCompleteComboBox(new Vector<String>());
  /**
   * Filled by getCouriers. A blank selection, or a name not in courierNames, saves as courier ID
   * 0.
   */
  private AutoCompleteComboBox defaultPOSCourier       = new AutoCompleteComboBox(new Vector<String>());

// Purchase Order Panel
  private AutoCompleteComboBox supplierPurchaseOrderAddressType = new AutoCompleteComboBox(new Vector<String>());
  /**
   * Like the other address type combos, it is filled from addressTypeNames by getAddressTypes, so
   * all six address type combos offer the same choices.
   */
  private AutoCompleteComboBox warehousePurchaseOrderAddressType = new AutoCompleteComboBox(new Vector<String>());

// Sales Order Panel
  private AutoCompleteComboBox warehouseSalesOrderAddressType = new AutoCompleteComboBox(new Vector<String>());
  
// Transfer Order Panel
  private AutoCompleteComboBox warehouseTransferOrderAddressType = new AutoCompleteComboBox(new Vector<String>());
  /**
   * Filled from contactPositionNames by getContactPositions, together with the customer sales
   * order contact position combo.
   */
  private AutoCompleteComboBox warehouseTransferOrderContactPosition = new AutoCompleteComboBox(new Vector<String>());

// Purchase Order Panel (shipping company)
  private AutoCompleteComboBox shippingCoPurchaseOrderAddressType = new AutoCompleteComboBox(new Vector<String>());

// Sales Order Panel
  private AutoCompleteComboBox customerSalesOrderAddressType = new AutoCompleteComboBox(new Vector<String>());
  /**
   * Saved as a contact position ID through getContactPositionID. A name missing from the loaded
   * list saves as 0.
   */
  private AutoCompleteComboBox customerSalesOrderContactPosition = new AutoCompleteComboBox(new Vector<String>());

// LCB Panel
  private TextField ftpHostname = new TextField(20);
  private TextField ftpUsername = new TextField(20);
  /**
   * Its content is read through getPassword as a char array. save and modified therefore build a
   * String from that array instead of reading text.
   */
  private JPasswordField ftpPassword = new JPasswordField(20);
  /**
   * Stored in the LCBEmailAddress column and shown on the EDI Transmissions tab under the To email
   * address label.
   */
  private TextField LCBEmailAddress = new TextField(40);
  private TextField CCEmailAddress = new TextField(40);

// POS Purchase order panel
  private TextArea posPurchaseOrderNotes = new TextArea(2,1);

// Data variables
  private Vector<Integer> priceListIDs      = new Vector<Integer>();
  /**
   * Each ID vector runs parallel to the name vector beside it: the ID at index i belongs to the
   * name at index i. Every load clears both and puts the placeholder pair (0, "") at index 0, so a
   * blank selection and an unknown name both resolve to ID 0.
   */
  private Vector<String>  priceListCodes    = new Vector<String>();
  private Vector<Integer> warehouseIDs      = new Vector<Integer>();
  private Vector<String>  warehouseNames    = new Vector<String>();
  private Vector<Integer> courierIDs        = new Vector<Integer>();
  private Vector<String>  courierNames      = new Vector<String>();
  /**
   * One address type list feeds six combo boxes, so reloading these vectors changes the choices on
   * three tabs at once.
   */
  private Vector<Integer> addressTypeIDs    = new Vector<Integer>();
  private Vector<String>  addressTypeNames  = new Vector<String>();
  /**
   * The contact position list feeds two combo boxes, on the Sales Orders and Transfer Orders tabs.
   */
  private Vector<Integer> contactPositionIDs    = new Vector<Integer>();
  private Vector<String>  contactPositionNames  = new Vector<String>();

  /**
   * Builds and lays out the tabs but reads nothing from the database. The lookup combos stay empty
   * until init loads them.
   */
  Parameters()
  {
    Box workBox = Box.createVerticalBox();

// Set up the tabs
    parametersPane.add("General",setupGeneralPanel());
    parametersPane.add("Purchase Orders",setupPurchaseOrderPanel());
    parametersPane.add("Sales Orders",setupSalesOrderPanel());
    parametersPane.add("Transfer Orders",setupTransferOrderPanel());
    parametersPane.add("EDI Transmissions",setupLCBTransmissionPanel());
    parametersPane.add("POS Purchase Orders",setupPOSPurchaseOrderPanel());

    // A 60 pixel strut above the tabbed pane pushes it down from the top edge of the screen.
    workBox.add(Box.createVerticalStrut(60));

    workBox.add(parametersPane);

    // A centered FlowLayout with no gaps gives workBox its preferred size instead of stretching
    // it. The tabbed pane therefore stays as wide as its widest tab and sits in the middle.
    setLayout(new FlowLayout(FlowLayout.CENTER,0,0));

    add(workBox);

  }

  /**
   * Styles the five General combos alike, wraps each in its own panel, and pairs them with labels
   * in two side by side grids. It returns the pair of grids with a 5 pixel margin.
   */
  private JPanel setupGeneralPanel()
  {
    financialYearStartMonth.setEditable(true);
	financialYearStartMonth.setBackground(Color.white);
	// deriveFont(Font.PLAIN) keeps the current face and size but drops any bold or italic style.
	financialYearStartMonth.setFont(financialYearStartMonth.getFont().deriveFont(Font.PLAIN));
	financialYearStartMonth.setStrict(true);
	// Only this combo is resized here, because its list is already filled. The lookup combos get
	// their 20 pixel height after each load.
	financialYearStartMonth.setPreferredSize(new Dimension((int)financialYearStartMonth.getPreferredSize().getWidth(),20));

    defaultPriceList.setEditable(true);
	defaultPriceList.setBackground(Color.white);
	defaultPriceList.setFont(defaultPriceList.getFont().deriveFont(Font.PLAIN));
	defaultPriceList.setStrict(true);

    defaultStockWarehouse.setEditable(true);
	defaultStockWarehouse.setBackground(Color.white);
	defaultStockWarehouse.setFont(defaultStockWarehouse.getFont().deriveFont(Font.PLAIN));
	defaultStockWarehouse.setStrict(true);

    defaultPOSWarehouse.setEditable(true);
	defaultPOSWarehouse.setBackground(Color.white);
	defaultPOSWarehouse.setFont(defaultPOSWarehouse.getFont().deriveFont(Font.PLAIN));
	defaultPOSWarehouse.setStrict(true);

    defaultPOSCourier.setEditable(true);
	defaultPOSCourier.setBackground(Color.white);
	defaultPOSCourier.setFont(defaultPOSCourier.getFont().deriveFont(Font.PLAIN));
	defaultPOSCourier.setStrict(true);

    // Each combo sits in its own left aligned FlowLayout panel because a GridLayout cell would
    // otherwise stretch it to the full cell width.
    JPanel financialYearStartMonthPanel = new JPanel();
	financialYearStartMonthPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
	financialYearStartMonthPanel.add(financialYearStartMonth);

    JPanel defaultPriceListPanel = new JPanel();
	defaultPriceListPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
	defaultPriceListPanel.add(defaultPriceList);

    JPanel defaultStockWarehousePanel = new JPanel();
	defaultStockWarehousePanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
	defaultStockWarehousePanel.add(defaultStockWarehouse);

    JPanel defaultPOSWarehousePanel = new JPanel();
	defaultPOSWarehousePanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
	defaultPOSWarehousePanel.add(defaultPOSWarehouse);

    JPanel defaultPOSCourierPanel = new JPanel();
	defaultPOSCourierPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
	defaultPOSCourierPanel.add(defaultPOSCourier);

    // Five rows and zero columns give one label per row. Labels must be listed in the same order
    // as fieldsPanel lists its fields, since the two grids line up only by row position.
    JPanel labelsPanel = new JPanel();
	labelsPanel.setLayout(new GridLayout(5,0,0,7));
	labelsPanel.add(new JLabel("Financial year start: "));
	labelsPanel.add(new JLabel("Standard wholesale price list: "));
	labelsPanel.add(new JLabel("Default stock warehouse: "));
	labelsPanel.add(new JLabel("Default POS warehouse: "));
	labelsPanel.add(new JLabel("Default POS courier: "));

    JPanel fieldsPanel = new JPanel();
	fieldsPanel.setLayout(new GridLayout(5,0,0,3));
	fieldsPanel.add(financialYearStartMonthPanel);
	fieldsPanel.add(defaultPriceListPanel);
	fieldsPanel.add(defaultStockWarehousePanel);
	fieldsPanel.add(defaultPOSWarehousePanel);
	fieldsPanel.add(defaultPOSCourierPanel);

    // A left aligned FlowLayout keeps the labels grid and the fields grid at their preferred
    // sizes, side by side.
    JPanel parameterPanel = new JPanel();
	parameterPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
	parameterPanel.add(labelsPanel);
	parameterPanel.add(fieldsPanel);
    parameterPanel.setBorder(new EmptyBorder(5,5,5,5));
	return parameterPanel;
  }

  /**
   * Builds the Purchase Orders tab on the same pattern as the General tab: it styles the three
   * address type combos, wraps each one, then pairs them by row with their labels.
   */
  private JPanel setupPurchaseOrderPanel()
  {
    supplierPurchaseOrderAddressType.setEditable(true);
	supplierPurchaseOrderAddressType.setBackground(Color.white);
	supplierPurchaseOrderAddressType.setFont(supplierPurchaseOrderAddressType.getFont().deriveFont(Font.PLAIN));
	supplierPurchaseOrderAddressType.setStrict(true);

    warehousePurchaseOrderAddressType.setEditable(true);
	warehousePurchaseOrderAddressType.setBackground(Color.white);
	warehousePurchaseOrderAddressType.setFont(warehousePurchaseOrderAddressType.getFont().deriveFont(Font.PLAIN));
	warehousePurchaseOrderAddressType.setStrict(true);

    shippingCoPurchaseOrderAddressType.setEditable(true);
	shippingCoPurchaseOrderAddressType.setBackground(Color.white);
	shippingCoPurchaseOrderAddressType.setFont(shippingCoPurchaseOrderAddressType.getFont().deriveFont(Font.PLAIN));
	shippingCoPurchaseOrderAddressType.setStrict(true);

    JPanel supplierAddressTypePanel = new JPanel();
	supplierAddressTypePanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
	supplierAddressTypePanel.add(supplierPurchaseOrderAddressType);

    JPanel warehouseAddressTypePanel = new JPanel();
	warehouseAddressTypePanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
	warehouseAddressTypePanel.add(warehousePurchaseOrderAddressType);

    JPanel shippingCompanyAddressTypePanel = new JPanel();
	shippingCompanyAddressTypePanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
	shippingCompanyAddressTypePanel.add(shippingCoPurchaseOrderAddressType);

    // The three labels must stay in the same order as the three field panels added to fieldsPanel
    // below.
    JPanel labelsPanel = new JPanel();
	labelsPanel.setLayout(new GridLayout(3,0,0,10));
	labelsPanel.add(new JLabel("Supplier address type: "));
	labelsPanel.add(new JLabel("Warehouse address type: "));
	labelsPanel.add(new JLabel("Shipping company address type: "));

    JPanel fieldsPanel = new JPanel();
	fieldsPanel.setLayout(new GridLayout(3,0,0,3));
	fieldsPanel.add(supplierAddressTypePanel);
	fieldsPanel.add(warehouseAddressTypePanel);
	fieldsPanel.add(shippingCompanyAddressTypePanel);

    JPanel parameterPanel = new JPanel();
	parameterPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
	parameterPanel.add(labelsPanel);
	parameterPanel.add(fieldsPanel);
    parameterPanel.setBorder(new EmptyBorder(5,5,5,5));
	return parameterPanel;
  }

  /**
   * Builds the Sales Orders tab from two address type combos and the customer contact position
   * combo, laid out as label and field grids paired by row.
   */
  private JPanel setupSalesOrderPanel()
  {
    warehouseSalesOrderAddressType.setEditable(true);
	warehouseSalesOrderAddressType.setBackground(Color.white);
	warehouseSalesOrderAddressType.setFont(warehouseSalesOrderAddressType.getFont().deriveFont(Font.PLAIN));
	warehouseSalesOrderAddressType.setStrict(true);

    customerSalesOrderAddressType.setEditable(true);
	customerSalesOrderAddressType.setBackground(Color.white);
	customerSalesOrderAddressType.setFont(customerSalesOrderAddressType.getFont().deriveFont(Font.PLAIN));
	customerSalesOrderAddressType.setStrict(true);

    customerSalesOrderContactPosition.setEditable(true);
	customerSalesOrderContactPosition.setBackground(Color.white);
	customerSalesOrderContactPosition.setFont(customerSalesOrderContactPosition.getFont().deriveFont(Font.PLAIN));
	customerSalesOrderContactPosition.setStrict(true);

    JPanel warehouseAddressTypePanel = new JPanel();
	warehouseAddressTypePanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
	warehouseAddressTypePanel.add(warehouseSalesOrderAddressType);

    JPanel customerAddressTypePanel = new JPanel();
	customerAddressTypePanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
	customerAddressTypePanel.add(customerSalesOrderAddressType);

    JPanel customerContactPositionPanel = new JPanel();
	customerContactPositionPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
	customerContactPositionPanel.add(customerSalesOrderContactPosition);

    // Row order here must match fieldsPanel: warehouse, customer address type, customer contact
    // position.
    JPanel labelsPanel = new JPanel();
	labelsPanel.setLayout(new GridLayout(3,0,0,10));
	labelsPanel.add(new JLabel("Warehouse address type: "));
	labelsPanel.add(new JLabel("Customer address type: "));
	labelsPanel.add(new JLabel("Customer contact position: "));

    JPanel fieldsPanel = new JPanel();
	fieldsPanel.setLayout(new GridLayout(3,0,0,3));
	fieldsPanel.add(warehouseAddressTypePanel);
	fieldsPanel.add(customerAddressTypePanel);
	fieldsPanel.add(customerContactPositionPanel);

    JPanel parameterPanel = new JPanel();
	parameterPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
	parameterPanel.add(labelsPanel);
	parameterPanel.add(fieldsPanel);
    parameterPanel.setBorder(new EmptyBorder(5,5,5,5));
	return parameterPanel;
  }

  /**
   * Builds the EDI Transmissions tab as two titled groups, FTP with three fields and Email with
   * two, stacked in a vertical box with a 5 pixel gap. Unlike the combo tabs, it adds no styling
   * to its fields.
   */
  private JPanel setupLCBTransmissionPanel()
  {
// FTP Parameters
    JPanel ftpHostnamePanel = new JPanel();
    ftpHostnamePanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
    ftpHostnamePanel.add(ftpHostname);

    JPanel ftpUsernamePanel = new JPanel();
    ftpUsernamePanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
    ftpUsernamePanel.add(ftpUsername);

    JPanel ftpPasswordPanel = new JPanel();
    ftpPasswordPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
    ftpPasswordPanel.add(ftpPassword);

    JPanel LCBEmailAddressPanel = new JPanel();
    LCBEmailAddressPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
    LCBEmailAddressPanel.add(LCBEmailAddress);

    JPanel CCEmailAddressPanel = new JPanel();
    CCEmailAddressPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
    CCEmailAddressPanel.add(CCEmailAddress);

    // The FTP labels and fields form their own pair of grids, separate from the email pair, so
    // each group can be framed on its own.
    JPanel ftpParameterLabels = new JPanel();
    ftpParameterLabels.setLayout(new GridLayout(3,0,0,7));
    ftpParameterLabels.add(new JLabel("FTP hostname: "));
    ftpParameterLabels.add(new JLabel("FTP username: "));
    ftpParameterLabels.add(new JLabel("FTP password: "));

    JPanel ftpParameterFields = new JPanel();
    ftpParameterFields.setLayout(new GridLayout(3,0,0,3));
    ftpParameterFields.add(ftpHostnamePanel);
    ftpParameterFields.add(ftpUsernamePanel);
    ftpParameterFields.add(ftpPasswordPanel);

    JPanel emailParameterLabels = new JPanel();
    emailParameterLabels.setLayout(new GridLayout(2,0,0,8));
    emailParameterLabels.add(new JLabel("To email address: "));
    emailParameterLabels.add(new JLabel("CC email address: "));

    JPanel emailParameterFields = new JPanel();
    emailParameterFields.setLayout(new GridLayout(2,0,0,2));
    emailParameterFields.add(LCBEmailAddressPanel);
    emailParameterFields.add(CCEmailAddressPanel);

    JPanel ftpParameterPanel = new JPanel();
    ftpParameterPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
    ftpParameterPanel.add(ftpParameterLabels);
    ftpParameterPanel.add(ftpParameterFields);
    TitledBorder ftpParameterTitleBorder = new TitledBorder(" FTP ");
    ftpParameterTitleBorder.setTitleColor(Params.titleColour);
    ftpParameterTitleBorder.setTitleFont(Params.titleFont);
    // A CompoundBorder draws the titled frame outside and a 5 pixel empty margin inside, so the
    // fields keep a gap from the frame line.
    ftpParameterPanel.setBorder(new CompoundBorder(ftpParameterTitleBorder,new EmptyBorder(5,5,5,5)));

    JPanel emailParameterPanel = new JPanel();
    emailParameterPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
    emailParameterPanel.add(emailParameterLabels);
    emailParameterPanel.add(emailParameterFields);
    TitledBorder emailParameterTitleBorder = new TitledBorder(" Email ");
    emailParameterTitleBorder.setTitleColor(Params.titleColour);
    emailParameterTitleBorder.setTitleFont(Params.titleFont);
    emailParameterPanel.setBorder(new CompoundBorder(emailParameterTitleBorder,new EmptyBorder(5,5,5,5)));

    Box workBox = Box.createVerticalBox();

    // Each group goes into its own horizontal box before stacking. The outer left aligned
    // FlowLayout panel then keeps the stack at its preferred width.
    Box ftpBox = Box.createHorizontalBox();
    Box emailBox = Box.createHorizontalBox();

    ftpBox.add(ftpParameterPanel);
    emailBox.add(emailParameterPanel);

    workBox.add(ftpBox);
    workBox.add(Box.createVerticalStrut(5));
    workBox.add(emailBox);

    JPanel parameterPanel = new JPanel();
	parameterPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
	parameterPanel.add(workBox);
    parameterPanel.setBorder(new EmptyBorder(5,10,5,10));
	return parameterPanel;
  }

  /**
   * Builds the Transfer Orders tab from the warehouse address type combo and the warehouse contact
   * position combo, as two label rows paired with two field rows.
   */
  private JPanel setupTransferOrderPanel()
  {
    warehouseTransferOrderAddressType.setEditable(true);
	warehouseTransferOrderAddressType.setBackground(Color.white);
	warehouseTransferOrderAddressType.setFont(warehouseTransferOrderAddressType.getFont().deriveFont(Font.PLAIN));
	warehouseTransferOrderAddressType.setStrict(true);

    warehouseTransferOrderAddressType.setEditable(true);
	warehouseTransferOrderAddressType.setBackground(Color.white);
	warehouseTransferOrderAddressType.setFont(warehouseTransferOrderAddressType.getFont().deriveFont(Font.PLAIN));
	warehouseTransferOrderAddressType.setStrict(true);

    JPanel warehouseAddressTypePanel = new JPanel();
	warehouseAddressTypePanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
	warehouseAddressTypePanel.add(warehouseTransferOrderAddressType);

    JPanel warehouseContactPositionPanel = new JPanel();
	warehouseContactPositionPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
	warehouseContactPositionPanel.add(warehouseTransferOrderContactPosition);

    JPanel labelsPanel = new JPanel();
	labelsPanel.setLayout(new GridLayout(2,0,0,10));
	labelsPanel.add(new JLabel("Warehouse address type: "));
	labelsPanel.add(new JLabel("Warehouse contact position: "));

    JPanel fieldsPanel = new JPanel();
	fieldsPanel.setLayout(new GridLayout(2,0,0,3));
	fieldsPanel.add(warehouseAddressTypePanel);
	fieldsPanel.add(warehouseContactPositionPanel);

    JPanel parameterPanel = new JPanel();
	parameterPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
	parameterPanel.add(labelsPanel);
	parameterPanel.add(fieldsPanel);
    parameterPanel.setBorder(new EmptyBorder(5,5,5,5));
	return parameterPanel;
  }

  /**
   * The notes area fills the whole tab: BorderLayout.CENTER stretches the scroll pane to the tab
   * size. Word wrapping keeps long lines inside the visible width, so only vertical scrolling is
   * needed.
   */
  private JPanel setupPOSPurchaseOrderPanel()
  {
    posPurchaseOrderNotes.setWrapStyleWord(true);
    posPurchaseOrderNotes.setLineWrap(true);
    JPanel notesPanel = new JPanel();
    notesPanel.setLayout(new BorderLayout(0,0));
    notesPanel.add(new JScrollPane(posPurchaseOrderNotes),BorderLayout.CENTER);
    notesPanel.setBorder(new EmptyBorder(5,5,5,5));
    return notesPanel;
  }

  /**
   * Maps a shown code back to its ID by position in the parallel vectors. With codes ["", "A",
   * "B"] and IDs [0, 7, 3], "B" is found at index 2 and gives 3, while "" or a code not in the
   * list gives 0. If codes repeat, indexOf takes the first match.
   */
  private int getPriceListID(String priceListCode)
  {
     Integer priceListID = new Integer(0);
     int i = priceListCodes.indexOf(priceListCode);
     if (i >= 0)
       priceListID = priceListIDs.elementAt(i);
     return priceListID.intValue();
  }

  /**
   * The reverse lookup. ID 0 finds the placeholder and gives "", and an ID that was not loaded
   * also gives "", so in both cases find selects the blank entry. The warehouse and courier
   * lookups return null for an unloaded ID instead.
   */
  private String getPriceListCode(int priceListID)
  {
     String priceListCode = "";
     int i = priceListIDs.indexOf(new Integer(priceListID));
     if (i >= 0)
       priceListCode = priceListCodes.elementAt(i);
     return priceListCode;
  }

  /**
   * Reloads the price list lookup from tblPriceList, ordered by code, then hands the code vector
   * to the combo. Clearing first and re-adding the (0, "") placeholder keeps index 0 blank on
   * every reload. A SQLException is rethrown as a plain Exception carrying the message, SQL state
   * and vendor error code. On that path the combo is not refreshed.
   */
  private void getPriceLists() throws Exception
  {
    priceListIDs.removeAllElements();
    priceListCodes.removeAllElements();

    priceListIDs.addElement(new Integer(0));
    priceListCodes.addElement("");
    String query = " select ID," +
                   "\t Code " +
                   "from" +
                   "\t tblPriceList " +
                   "order by Code";
    try
    {
      ResultSet resultSet = Params.db_statement.executeQuery(query);
      while (resultSet.next())
      {
        int priceListID = resultSet.getInt(1);
        String priceListCode = resultSet.getString(2);
        // Codes are trimmed before storing, so a padded value such as "A   " is kept as "A", and
        // the combo text and the lookups see the same string. A null code is stored as null.
        if (priceListCode != null)
          priceListCode = priceListCode.trim();

        priceListIDs.addElement(new Integer(priceListID));
        priceListCodes.addElement(priceListCode);
      }
      resultSet.close();
    }
    catch(SQLException ex)
    {
      throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
    }
    // Refresh the price list combo box
    defaultPriceList.setDataList(priceListCodes);
    // Widths below 150 are raised to 150 and the height is fixed at 20. A preferred width of 120
    // ends up as 150 by 20, while 180 stays 180 by 20.
    int width = (int)defaultPriceList.getPreferredSize().getWidth();
    if (width < 150)
      width = 150;
    defaultPriceList.setPreferredSize(new Dimension(width,20));
  }

  /**
   * Returns null, not "", for an ID that was not loaded. ID 0 still finds the placeholder and
   * returns "".
   */
  private String getWarehouseName(int warehouseID)
  {
     String warehouseName = null;
     int i = warehouseIDs.indexOf(new Integer(warehouseID));
     if (i >= 0)
       warehouseName = warehouseNames.elementAt(i);
     return warehouseName;
  }

  /**
   * Same positional lookup as getPriceListID: a name found at index i gives warehouseIDs[i], and a
   * blank or unknown name gives 0.
   */
  private int getWarehouseID(String warehouseName)
  {
     Integer warehouseID = new Integer(0);
     int i = warehouseNames.indexOf(warehouseName);
     if (i >= 0)
       warehouseID = warehouseIDs.elementAt(i);
     return warehouseID.intValue();
  }

  /**
   * Same reload pattern as getPriceLists, reading tblWarehouse ordered by name. The two warehouse
   * combos are refreshed from the one warehouseNames vector.
   */
  private void getWarehouses() throws Exception
  {
    warehouseIDs.removeAllElements();
    warehouseNames.removeAllElements();

    warehouseIDs.addElement(new Integer(0));
    warehouseNames.addElement("");
    String query = " select ID," +
                   "\t Name " +
                   "from" +
                   "\t tblWarehouse " +
                   "order by Name";
    try
    {
      ResultSet resultSet = Params.db_statement.executeQuery(query);
      while (resultSet.next())
      {
        int warehouseID = resultSet.getInt(1);
        String warehouseName = resultSet.getString(2);
        if (warehouseName != null)
          warehouseName = warehouseName.trim();

        warehouseIDs.addElement(new Integer(warehouseID));
        warehouseNames.addElement(warehouseName);
      }
      resultSet.close();
    }
    catch(SQLException ex)
    {
      throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
    }
    // Refresh the stock and POS warehouse combo boxes
    defaultStockWarehouse.setDataList(warehouseNames);
    defaultPOSWarehouse.setDataList(warehouseNames);
    // The width is measured on the stock combo only and applied to both warehouse combos. They
    // hold the same list, so they end up the same size.
    int width = (int)defaultStockWarehouse.getPreferredSize().getWidth();
    if (width < 150)
      width = 150;
    defaultStockWarehouse.setPreferredSize(new Dimension(width,20));
    defaultPOSWarehouse.setPreferredSize(new Dimension(width,20));
  }

  /**
   * Returns null for an unloaded courier ID, and "" for ID 0 through the placeholder.
   */
  private String getCourierName(int courierID)
  {
     String courierName = null;
     int i = courierIDs.indexOf(new Integer(courierID));
     if (i >= 0)
       courierName = courierNames.elementAt(i);
     return courierName;
  }

  /**
   * A blank or unknown courier name gives 0. Otherwise the ID comes from the same index in
   * courierIDs.
   */
  private int getCourierID(String courierName)
  {
     Integer courierID = new Integer(0);
     int i = courierNames.indexOf(courierName);
     if (i >= 0)
       courierID = courierIDs.elementAt(i);
     return courierID.intValue();
  }

  /**
   * Reloads couriers from tblCourier ordered by name, with the same placeholder, trimming, error
   * wrapping and 150 pixel minimum width as the other loaders.
   */
  private void getCouriers() throws Exception
  {
    courierIDs.removeAllElements();
    courierNames.removeAllElements();

    courierIDs.addElement(new Integer(0));
    courierNames.addElement("");
    String query = " select ID," +
                   "\t Name " +
                   "from" +
                   "\t tblCourier " +
                   "order by Name";
    try
    {
      ResultSet resultSet = Params.db_statement.executeQuery(query);
      while (resultSet.next())
      {
        int courierID = resultSet.getInt(1);
        String courierName = resultSet.getString(2);
        if (courierName != null)
          courierName = courierName.trim();

        courierIDs.addElement(new Integer(courierID));
        courierNames.addElement(courierName);
      }
      resultSet.close();
    }
    catch(SQLException ex)
    {
      throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
    }
    // Refresh the courier combo box
    defaultPOSCourier.setDataList(courierNames);
    int width = (int)defaultPOSCourier.getPreferredSize().getWidth();
    if (width < 150)
      width = 150;
    defaultPOSCourier.setPreferredSize(new Dimension(width,20));
  }

  /**
   * Takes an Integer so indexOf can compare it with equals. find passes int values, which are
   * boxed automatically and still match equal IDs.
   */
  private String getAddressTypeName(Integer addressTypeID)
  {
     String addressTypeName = null;
     int i = addressTypeIDs.indexOf(addressTypeID);
     if (i >= 0)
	   addressTypeName = addressTypeNames.elementAt(i);
     return addressTypeName;
  }

  /**
   * A blank or unknown address type name gives 0. Otherwise the ID comes from the same index in
   * addressTypeIDs.
   */
  private int getAddressTypeID(String addressTypeName)
  {
     Integer addressTypeID = new Integer(0);
     int i = addressTypeNames.indexOf(addressTypeName);
     if (i >= 0)
       addressTypeID = addressTypeIDs.elementAt(i);
     return addressTypeID.intValue();
  }

  /**
   * Reloads address types from tblAddressType and refreshes all six address type combos. Unlike
   * the price list, warehouse and courier loaders, it sets no 150 pixel minimum. It keeps each
   * combo's own preferred width and fixes only the height at 20.
   */
  private void getAddressTypes() throws Exception
  {
    addressTypeIDs.removeAllElements();
    addressTypeNames.removeAllElements();

    addressTypeIDs.addElement(new Integer(0));
    addressTypeNames.addElement("");
    String query = " select ID," +
                   "\t Name " +
                   "from" +
                   "\t tblAddressType " +
                   "order by Name";
    try
    {
      ResultSet resultSet = Params.db_statement.executeQuery(query);
      while (resultSet.next())
      {
        int addressTypeID = resultSet.getInt(1);
        String addressTypeName = resultSet.getString(2);
        if (addressTypeName != null)
          addressTypeName = addressTypeName.trim();

        addressTypeIDs.addElement(new Integer(addressTypeID));
        addressTypeNames.addElement(addressTypeName);
      }
      resultSet.close();
    }
    catch(SQLException ex)
    {
      throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
    }
    // Refresh the address type combo boxes
    supplierPurchaseOrderAddressType.setDataList(addressTypeNames);
    warehousePurchaseOrderAddressType.setDataList(addressTypeNames);
    shippingCoPurchaseOrderAddressType.setDataList(addressTypeNames);
    warehouseSalesOrderAddressType.setDataList(addressTypeNames);
    warehouseTransferOrderAddressType.setDataList(addressTypeNames);
    customerSalesOrderAddressType.setDataList(addressTypeNames);
    supplierPurchaseOrderAddressType.setPreferredSize(new Dimension((int)supplierPurchaseOrderAddressType.getPreferredSize().getWidth(),20));
    warehousePurchaseOrderAddressType.setPreferredSize(new Dimension((int)warehousePurchaseOrderAddressType.getPreferredSize().getWidth(),20));
    shippingCoPurchaseOrderAddressType.setPreferredSize(new Dimension((int)shippingCoPurchaseOrderAddressType.getPreferredSize().getWidth(),20));
    warehouseSalesOrderAddressType.setPreferredSize(new Dimension((int)warehouseSalesOrderAddressType.getPreferredSize().getWidth(),20));
    warehouseTransferOrderAddressType.setPreferredSize(new Dimension((int)warehouseTransferOrderAddressType.getPreferredSize().getWidth(),20));
    customerSalesOrderAddressType.setPreferredSize(new Dimension((int)customerSalesOrderAddressType.getPreferredSize().getWidth(),20));
  }

  /**
   * Same behaviour as getAddressTypeName: null for an unloaded ID, "" for ID 0.
   */
  private String getContactPositionName(Integer contactPositionID)
  {
     String contactPositionName = null;
     int i = contactPositionIDs.indexOf(contactPositionID);
     if (i >= 0)
	   contactPositionName = contactPositionNames.elementAt(i);
     return contactPositionName;
  }

  /**
   * A blank or unknown contact position name gives 0.
   */
  private int getContactPositionID(String contactPositionName)
  {
     Integer contactPositionID = new Integer(0);
     int i = contactPositionNames.indexOf(contactPositionName);
     if (i >= 0)
       contactPositionID = contactPositionIDs.elementAt(i);
     return contactPositionID.intValue();
  }

  /**
   * Reloads contact positions from tblContactPosition, ordered by name, and refreshes both contact
   * position combos at their own widths with a 20 pixel height.
   */
  private void getContactPositions() throws Exception
  {
    contactPositionIDs.removeAllElements();
    contactPositionNames.removeAllElements();

    contactPositionIDs.addElement(new Integer(0));
    contactPositionNames.addElement("");
    String query = " select ID," +
                   "\t Name " +
                   "from" +
                   "\t tblContactPosition " +
                   "order by Name";
    try
    {
      ResultSet resultSet = Params.db_statement.executeQuery(query);
      while (resultSet.next())
      {
        int contactPositionID = resultSet.getInt(1);
        String contactPositionName = resultSet.getString(2);
        if (contactPositionName != null)
          contactPositionName = contactPositionName.trim();

        contactPositionIDs.addElement(new Integer(contactPositionID));
        contactPositionNames.addElement(contactPositionName);
      }
      resultSet.close();
    }
    catch(SQLException ex)
    {
      throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
    }
    // Refresh the contact position combo box
    customerSalesOrderContactPosition.setDataList(contactPositionNames);
    warehouseTransferOrderContactPosition.setDataList(contactPositionNames);
    customerSalesOrderContactPosition.setPreferredSize(new Dimension((int)customerSalesOrderContactPosition.getPreferredSize().getWidth(),20));
    warehouseTransferOrderContactPosition.setPreferredSize(new Dimension((int)warehouseTransferOrderContactPosition.getPreferredSize().getWidth(),20));
  }

  private void checkMand() throws Exception
  {

  }

  /**
   * Loads the five lookups in order, then the settings row. All the loaders share one try, so a
   * failure in one skips every loader after it. The error is shown in a dialog and find still
   * runs, so the screen shows whatever lookups did load. Finally it returns to the General tab and
   * asks for focus on the price list combo.
   */
  public void init()
  {
    try
    {
      getPriceLists();
      getWarehouses();
      getCouriers();
      getAddressTypes();
      getContactPositions();
    }
    catch (Exception ex)
    {
      // The dialog is parented to Params.frame and shows the message built by the failing loader.
      JOptionPane.showMessageDialog(Params.frame,ex.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
    }
    find();

    parametersPane.setSelectedIndex(0);
    defaultPriceList.requestFocus();
  }

  public void clearFilter()
  {
  }

  /**
   * Selects index 0 in every combo, which is the blank placeholder in each lookup combo and Jan in
   * the month combo, and empties every text field. find calls it when no row with ID 1 exists.
   */
  public void clear()
  {
	financialYearStartMonth.setSelectedIndex(0);
	defaultPriceList.setSelectedIndex(0);
	defaultStockWarehouse.setSelectedIndex(0);
	defaultPOSWarehouse.setSelectedIndex(0);
	defaultPOSCourier.setSelectedIndex(0);
	supplierPurchaseOrderAddressType.setSelectedIndex(0);
	warehousePurchaseOrderAddressType.setSelectedIndex(0);
	warehouseSalesOrderAddressType.setSelectedIndex(0);
	warehouseTransferOrderAddressType.setSelectedIndex(0);
	warehouseTransferOrderContactPosition.setSelectedIndex(0);
	shippingCoPurchaseOrderAddressType.setSelectedIndex(0);
	customerSalesOrderAddressType.setSelectedIndex(0);
	customerSalesOrderContactPosition.setSelectedIndex(0);
    ftpHostname.setText("");
    ftpUsername.setText("");
    ftpPassword.setText("");
    LCBEmailAddress.setText("");
    CCEmailAddress.setText("");
    posPurchaseOrderNotes.setText("");
  }

  /**
   * Reads the settings row with ID 1 and shows it on every tab. Values are read by position 1 to
   * 19, so any column added to or moved in the select must be read at the matching index.
   */
  public void find()
  {
	String query = " select ";
	query += "FinancialYearStartMonth, ";
	query += "       DefaultPriceListID, ";
	query += "       DefaultStockWarehouseID, ";
	query += "       DefaultPOSWarehouseID, ";
	query += "       DefaultPOSCourierID,";
	query += "\t SupplierPurchaseOrderAddressTypeID,";
	query += "\t WarehousePurchaseOrderAddressTypeID,";
	query += "\t WarehouseSalesOrderAddressTypeID,";
	query += "\t WarehouseTransferOrderAddressTypeID,";
	query += "\t WarehouseTransferOrderContactPositionID,";
	query += "\t ShippingCoPurchaseOrderAddressTypeID,";
	query += "\t CustomerSalesOrderAddressTypeID,";
	query += "\t CustomerSalesOrderContactPositionID,";
	query += "\t LCBFTPHostname,";
	query += "\t LCBFTPUsername,";
	query += "\t LCBFTPPassword,";
	query += "\t LCBEmailAddress,";
	query += "\t CCEmailAddress, ";
	query += "       POSPurchaseOrderNotes ";
	query += "from";
	query += "   tblParameters ";
    query += "where";
	query += "  ID = 1";

    try
    {
      ResultSet resultSet = Params.db_statement.executeQuery(query);
      if (resultSet.next())
      {
        // getInt returns 0 for a SQL NULL, so an unset ID selects the blank placeholder through
        // the name lookups below.
        int startMonth = resultSet.getInt(1);
        int defaultPriceListID = resultSet.getInt(2);
        int defaultStockWarehouseID = resultSet.getInt(3);
        int defaultPOSWarehouseID = resultSet.getInt(4);
        int defaultPOSCourierID = resultSet.getInt(5);
        // These locals share names with the combo fields and shadow them, which is why the combos
        // further down are reached through this.
        int supplierPurchaseOrderAddressType = resultSet.getInt(6);
        int warehousePurchaseOrderAddressType = resultSet.getInt(7);
        int warehouseSalesOrderAddressType = resultSet.getInt(8);
        int warehouseTransferOrderAddressType = resultSet.getInt(9);
        int warehouseTransferOrderContactPosition = resultSet.getInt(10);
        int shippingCoPurchaseOrderAddressType = resultSet.getInt(11);
        int customerSalesOrderAddressType = resultSet.getInt(12);
        int customerSalesOrderContactPosition = resultSet.getInt(13);
        ftpHostname.setText(resultSet.getString(14));
        ftpUsername.setText(resultSet.getString(15));
        // Kept in a local because the field of the same name is the JPasswordField. The local is
        // written to that field only when it is non-null and non-empty, after trimming.
        String ftpPassword = resultSet.getString(16);
        LCBEmailAddress.setText(resultSet.getString(17));
        CCEmailAddress.setText(resultSet.getString(18));
        posPurchaseOrderNotes.setText(resultSet.getString(19));
		// Trimming runs after the raw values are shown, so padded column values end up without
		// surrounding spaces. modified trims the stored values as well, so an unchanged field
		// compares equal.
		if (!ftpHostname.getText().equals(""))
		  ftpHostname.setText(ftpHostname.getText().trim());
		if (!ftpUsername.getText().equals(""))
		  ftpUsername.setText(ftpUsername.getText().trim());
		if (ftpPassword != null && !ftpPassword.equals(""))
		  this.ftpPassword.setText(ftpPassword.trim());
		if (!LCBEmailAddress.getText().equals(""))
		  LCBEmailAddress.setText(LCBEmailAddress.getText().trim());
		if (!CCEmailAddress.getText().equals(""))
		  CCEmailAddress.setText(CCEmailAddress.getText().trim());
		if (!posPurchaseOrderNotes.getText().equals(""))
		  posPurchaseOrderNotes.setText(posPurchaseOrderNotes.getText().trim());

		// The stored month is used directly as the combo index: 0 selects Jan and 11 selects Dec.
		financialYearStartMonth.setSelectedIndex(startMonth);
    	// Each stored ID is turned into its shown name through the vectors init loaded. Calling
    	// find before the lookups are loaded would leave these selections blank or unset.
    	defaultPriceList.setSelectedItem(getPriceListCode(defaultPriceListID));
        defaultStockWarehouse.setSelectedItem(getWarehouseName(defaultStockWarehouseID));
        defaultPOSWarehouse.setSelectedItem(getWarehouseName(defaultPOSWarehouseID));
        defaultPOSCourier.setSelectedItem(getCourierName(defaultPOSCourierID));
		this.supplierPurchaseOrderAddressType.setSelectedItem(getAddressTypeName(supplierPurchaseOrderAddressType));
		this.warehousePurchaseOrderAddressType.setSelectedItem(getAddressTypeName(warehousePurchaseOrderAddressType));
		this.warehouseSalesOrderAddressType.setSelectedItem(getAddressTypeName(warehouseSalesOrderAddressType));
		this.warehouseTransferOrderAddressType.setSelectedItem(getAddressTypeName(warehouseTransferOrderAddressType));
		this.warehouseTransferOrderContactPosition.setSelectedItem(getContactPositionName(warehouseTransferOrderContactPosition));
		this.shippingCoPurchaseOrderAddressType.setSelectedItem(getAddressTypeName(shippingCoPurchaseOrderAddressType));
		this.customerSalesOrderAddressType.setSelectedItem(getAddressTypeName(customerSalesOrderAddressType));
		this.customerSalesOrderContactPosition.setSelectedItem(getContactPositionName(customerSalesOrderContactPosition));
      }
	  else
		clear();
      resultSet.close();
    }
    catch(SQLException ex)
    {
      // Database errors are reported in a dialog here instead of being thrown, so init carries on
      // after it.
      JOptionPane.showMessageDialog(Params.frame,"Could not read the parameter details\n" + ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode(),"Error",JOptionPane.ERROR_MESSAGE);
    }
  }

  public void add()
  {
  }

  public void delete() throws Exception
  {
  }

  /**
   * Decides between insert and update by probing for the row with ID 1, then builds one SQL
   * statement from the screen and runs it. Combo selections go through the ID lookups and are
   * written as numbers, and the month is written as its combo index.
   */
  public void save() throws Exception
  {
    boolean insert = true;
    try
    {
      // checkMand runs before the probe. Any Exception it throws passes through the second catch
      // unchanged, while SQLException is caught first and wrapped.
      checkMand();

      // Only the presence of a row matters, so the select returns a constant instead of any
      // columns.
      String select = "select 0 from tblParameters where ID = 1";
      ResultSet resultSet = Params.db_statement.executeQuery(select);
      if (resultSet.next())
        insert = false;
      resultSet.close();
    }
    catch(SQLException ex)
    {
      throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
    }
    catch(Exception me)
    {
      throw me;
    }
	// Each text value starts as null and becomes a single quoted literal only when its field is
	// non-empty. When concatenated, a null String prints as null, so an empty hostname produces
	// LCBFTPHostname = null (SQL NULL), while a filled one produces the SQLStringFormat result
	// wrapped in quotes.
	String ftpHostname = null;
	String ftpUsername = null;
	String ftpPassword = null;
	String LCBEmailAddress = null;
	String CCEmailAddress = null;
	String posPurchaseOrderNotes = null;
    if (!this.ftpHostname.getText().equals(""))
	  ftpHostname = "'" + StringManager.SQLStringFormat(this.ftpHostname.getText()) + "'";
    if (!this.ftpUsername.getText().equals(""))
	  ftpUsername = "'" + StringManager.SQLStringFormat(this.ftpUsername.getText()) + "'";
    // The password is taken from the char array returned by getPassword and turned into a String
    // before formatting.
    if (this.ftpPassword.getPassword().length > 0)
	{
	  ftpPassword = new String(this.ftpPassword.getPassword(),0,this.ftpPassword.getPassword().length);
      ftpPassword = "'" + StringManager.SQLStringFormat(ftpPassword) + "'";
	}
    if (!this.LCBEmailAddress.getText().equals(""))
	  LCBEmailAddress = "'" + StringManager.SQLStringFormat(this.LCBEmailAddress.getText()) + "'";
    if (!this.CCEmailAddress.getText().equals(""))
	  CCEmailAddress = "'" + StringManager.SQLStringFormat(this.CCEmailAddress.getText()) + "'";
    if (!this.posPurchaseOrderNotes.getText().equals(""))
	  posPurchaseOrderNotes = "'" + StringManager.SQLStringFormat(this.posPurchaseOrderNotes.getText()) + "'";
	
    String saveStatement = "";
    // The insert lists ID first and writes 1, so the new row is the one that find, modified and
    // the probe above look for.
    if (insert)
      saveStatement = " insert into tblParameters" +
                      "\t(ID, " +
                      "   FinancialYearStartMonth, " +
                      "   DefaultPriceListID, " +
                      "   DefaultStockWarehouseID, " +
                      "   DefaultPOSWarehouseID, " +
                      "   DefaultPOSCourierID," +
					  "\t SupplierPurchaseOrderAddressTypeID," +
					  "\t WarehousePurchaseOrderAddressTypeID," +
					  "\t WarehouseSalesOrderAddressTypeID," +
					  "\t WarehouseTransferOrderAddressTypeID," +
					  "\t WarehouseTransferOrderContactPositionID," +
					  "\t ShippingCoPurchaseOrderAddressTypeID," +
					  "\t CustomerSalesOrderAddressTypeID," +
					  "\t CustomerSalesOrderContactPositionID," +
					  "\t LCBFTPHostname," +
					  "\t LCBFTPUsername," +
					  "\t LCBFTPPassword," +
					  "\t LCBEmailAddress," +
					  "\t CCEmailAddress, " +
                      "   POSPurchaseOrderNotes) " +
                      "values(" +
					  "1," +
					  financialYearStartMonth.getSelectedIndex() + "," +
					  getPriceListID((String)defaultPriceList.getSelectedItem()) + "," +
					  getWarehouseID((String)defaultStockWarehouse.getSelectedItem()) + "," +
					  getWarehouseID((String)defaultPOSWarehouse.getSelectedItem()) + "," +
					  getCourierID((String)defaultPOSCourier.getSelectedItem()) + "," +
					  getAddressTypeID((String)this.supplierPurchaseOrderAddressType.getSelectedItem()) + "," +
					  getAddressTypeID((String)this.warehousePurchaseOrderAddressType.getSelectedItem()) + "," +
					  getAddressTypeID((String)this.warehouseSalesOrderAddressType.getSelectedItem()) + "," +
					  getAddressTypeID((String)this.warehouseTransferOrderAddressType.getSelectedItem()) + "," +
					  getContactPositionID((String)this.warehouseTransferOrderContactPosition.getSelectedItem()) + "," +
					  getAddressTypeID((String)this.shippingCoPurchaseOrderAddressType.getSelectedItem()) + "," +
					  getAddressTypeID((String)this.customerSalesOrderAddressType.getSelectedItem()) + "," +
					  getContactPositionID((String)this.customerSalesOrderContactPosition.getSelectedItem()) + "," +
					  ftpHostname + "," +
					  ftpUsername + "," +
					  ftpPassword + "," +
					  LCBEmailAddress + "," +
					  CCEmailAddress + "," +
					  posPurchaseOrderNotes +
                      ")";
    else
      saveStatement = " update tblParameters set " +
                      "   FinancialYearStartMonth = " + financialYearStartMonth.getSelectedIndex() + "," +
                      "        DefaultPriceListID = " + getPriceListID((String)defaultPriceList.getSelectedItem()) + "," +
                      "        DefaultStockWarehouseID = " + getWarehouseID((String)defaultStockWarehouse.getSelectedItem()) + "," +
                      "        DefaultPOSWarehouseID = " + getWarehouseID((String)defaultPOSWarehouse.getSelectedItem()) + "," +
                      "        DefaultPOSCourierID = " + getCourierID((String)defaultPOSCourier.getSelectedItem()) + "," +
					  "\t     SupplierPurchaseOrderAddressTypeID = " + getAddressTypeID((String)supplierPurchaseOrderAddressType.getSelectedItem()) + "," +
					  "\t     WarehousePurchaseOrderAddressTypeID = " + getAddressTypeID((String)warehousePurchaseOrderAddressType.getSelectedItem()) + "," +
					  "\t     WarehouseSalesOrderAddressTypeID = " + getAddressTypeID((String)warehouseSalesOrderAddressType.getSelectedItem()) + "," +
					  "\t     WarehouseTransferOrderAddressTypeID = " + getAddressTypeID((String)warehouseTransferOrderAddressType.getSelectedItem()) + "," +
					  "\t     WarehouseTransferOrderContactPositionID = " + getContactPositionID((String)warehouseTransferOrderContactPosition.getSelectedItem()) + "," +
					  "\t     ShippingCoPurchaseOrderAddressTypeID = " + getAddressTypeID((String)shippingCoPurchaseOrderAddressType.getSelectedItem()) + "," +
					  "\t     CustomerSalesOrderAddressTypeID = " + getAddressTypeID((String)customerSalesOrderAddressType.getSelectedItem()) + "," +
					  "\t     CustomerSalesOrderContactPositionID = " + getContactPositionID((String)customerSalesOrderContactPosition.getSelectedItem()) + "," +
					  "\t     LCBFTPHostname = " + ftpHostname + "," +
					  "\t     LCBFTPUsername = " + ftpUsername + "," +
					  "\t     LCBFTPPassword = " + ftpPassword + "," +
					  "\t     LCBEmailAddress = " + LCBEmailAddress + "," +
					  "\t     CCEmailAddress = " + CCEmailAddress + "," +
                      "        POSPurchaseOrderNotes = " + posPurchaseOrderNotes + " " +
                      "where" +
                      "  ID = 1";

    try
    {
      // Runs the single statement built above. SQL errors are rethrown with state and vendor code,
      // in the same form the loaders use.
      Params.db_statement.executeUpdate(saveStatement);
    }
    catch (SQLException ex)
    {
      throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
    }
  }

  /**
   * Rereads the stored row and reports true if any screen value differs from it. If the row is
   * missing, the stored side keeps its defaults of 0 and "". A screen with every combo blank, Jan
   * selected and every text empty then reads as unmodified, and anything else reads as modified. A
   * database error returns false.
   */
  public boolean modified()
  {
    boolean modifiedFlag = false;

    int startMonth = 0;
    int defaultPriceListID = 0;
    int defaultStockWarehouseID = 0;
    int defaultPOSWarehouseID = 0;
    int defaultPOSCourierID = 0;
    int supplierPurchaseOrderAddressType = 0;
    int warehousePurchaseOrderAddressType = 0;
    int warehouseSalesOrderAddressType = 0;
    int warehouseTransferOrderAddressType = 0;
    int warehouseTransferOrderContactPosition = 0;
    int shippingCoPurchaseOrderAddressType = 0;
    int customerSalesOrderAddressType = 0;
    int customerSalesOrderContactPosition = 0;
	String ftpHostname = "";
	String ftpUsername = "";
	String ftpPassword = "";
	String ftpPwd = "";
	String LCBEmailAddress = "";
	String CCEmailAddress = "";
    String posPurchaseOrderNotes = "";
    // The screen password is read here into ftpPassword, and the stored one goes into ftpPwd.
    // Those two are compared at the end.
    if (this.ftpPassword.getPassword().length > 0)
	  ftpPassword = new String(this.ftpPassword.getPassword(),0,this.ftpPassword.getPassword().length);

    String query = " select " +
    			   "FinancialYearStartMonth," +
	   			   "\t DefaultPriceListID," +
	   			   "\t DefaultStockWarehouseID," +
	   			   "\t DefaultPOSWarehouseID," +
	   			   "\t DefaultPOSCourierID," +
				   "\t SupplierPurchaseOrderAddressTypeID," +
				   "\t WarehousePurchaseOrderAddressTypeID," +
				   "\t WarehouseSalesOrderAddressTypeID," +
				   "\t WarehouseTransferOrderAddressTypeID," +
				   "\t WarehouseTransferOrderContactPositionID," +
				   "\t ShippingCoPurchaseOrderAddressTypeID," +
				   "\t CustomerSalesOrderAddressTypeID," +
				   "\t CustomerSalesOrderContactPositionID," +
				   "\t LCBFTPHostname," +
				   "\t LCBFTPUsername," +
				   "\t LCBFTPPassword," +
				   "\t LCBEmailAddress," +
				   "\t CCEmailAddress, " +
	   			   "       POSPurchaseOrderNotes " +
               	   "from" +
                   "   tblParameters " +
    			   "where" +
                   "  ID = 1";

    try
    {
      ResultSet resultSet = Params.db_statement.executeQuery(query);
      if (resultSet.next())
      {
        startMonth = resultSet.getInt(1);
        defaultPriceListID = resultSet.getInt(2);
        defaultStockWarehouseID = resultSet.getInt(3);
        defaultPOSWarehouseID = resultSet.getInt(4);
        defaultPOSCourierID = resultSet.getInt(5);
        supplierPurchaseOrderAddressType = resultSet.getInt(6);
        warehousePurchaseOrderAddressType = resultSet.getInt(7);
        warehouseSalesOrderAddressType = resultSet.getInt(8);
        warehouseTransferOrderAddressType = resultSet.getInt(9);
        warehouseTransferOrderContactPosition = resultSet.getInt(10);
        shippingCoPurchaseOrderAddressType = resultSet.getInt(11);
        customerSalesOrderAddressType = resultSet.getInt(12);
        customerSalesOrderContactPosition = resultSet.getInt(13);
        ftpHostname = resultSet.getString(14);
        ftpUsername = resultSet.getString(15);
        ftpPwd = resultSet.getString(16);
        LCBEmailAddress = resultSet.getString(17);
        CCEmailAddress = resultSet.getString(18);
        posPurchaseOrderNotes = resultSet.getString(19);
		// Stored strings are trimmed and nulls become "", the same forms find leaves in the text
		// fields. A stored "host " becomes "host" and matches a field showing "host".
		if (ftpHostname != null)
		  ftpHostname = ftpHostname.trim();
		else
		  ftpHostname = "";
		if (ftpUsername != null)
		  ftpUsername = ftpUsername.trim();
		else
		  ftpUsername = "";
		if (ftpPwd != null)
		  ftpPwd = ftpPwd.trim();
		else
		  ftpPwd = "";
		if (LCBEmailAddress != null)
		  LCBEmailAddress = LCBEmailAddress.trim();
		else
		  LCBEmailAddress = "";
		if (CCEmailAddress != null)
		  CCEmailAddress = CCEmailAddress.trim();
		else
		  CCEmailAddress = "";
		if (posPurchaseOrderNotes != null)
		  posPurchaseOrderNotes = posPurchaseOrderNotes.trim();
		else
		  posPurchaseOrderNotes = "";
      }
      resultSet.close();
    }
    catch(SQLException ex)
    {
      return false;
    }

	// Combo selections are compared as IDs, converting the current name through the lookups. For
	// example, a stored price list ID that is missing from the loaded list is shown blank,
	// converts back to 0, and so reads as modified.
	if (startMonth != financialYearStartMonth.getSelectedIndex())
	  modifiedFlag = true;
	if (defaultPriceListID != getPriceListID((String)defaultPriceList.getSelectedItem()))
	  modifiedFlag = true;
	if (defaultStockWarehouseID != getWarehouseID((String)defaultStockWarehouse.getSelectedItem()))
	  modifiedFlag = true;
	if (defaultPOSWarehouseID != getWarehouseID((String)defaultPOSWarehouse.getSelectedItem()))
	  modifiedFlag = true;
	if (defaultPOSCourierID != getCourierID((String)defaultPOSCourier.getSelectedItem()))
	  modifiedFlag = true;
	if (supplierPurchaseOrderAddressType != getAddressTypeID((String)this.supplierPurchaseOrderAddressType.getSelectedItem()))
	  modifiedFlag = true;
	if (warehousePurchaseOrderAddressType != getAddressTypeID((String)this.warehousePurchaseOrderAddressType.getSelectedItem()))
	  modifiedFlag = true;
	if (warehouseSalesOrderAddressType != getAddressTypeID((String)this.warehouseSalesOrderAddressType.getSelectedItem()))
	  modifiedFlag = true;
	if (warehouseTransferOrderAddressType != getAddressTypeID((String)this.warehouseTransferOrderAddressType.getSelectedItem()))
	  modifiedFlag = true;
	if (warehouseTransferOrderContactPosition != getContactPositionID((String)this.warehouseTransferOrderContactPosition.getSelectedItem()))
	  modifiedFlag = true;
	if (shippingCoPurchaseOrderAddressType != getAddressTypeID((String)this.shippingCoPurchaseOrderAddressType.getSelectedItem()))
	  modifiedFlag = true;
	if (customerSalesOrderAddressType != getAddressTypeID((String)this.customerSalesOrderAddressType.getSelectedItem()))
	  modifiedFlag = true;
	if (customerSalesOrderContactPosition != getContactPositionID((String)this.customerSalesOrderContactPosition.getSelectedItem()))
	  modifiedFlag = true;
	// Text fields are compared with their text untrimmed, so a value typed with a trailing space
	// counts as a change.
	if (!ftpHostname.equals(this.ftpHostname.getText()))
	  modifiedFlag = true;
	if (!ftpUsername.equals(this.ftpUsername.getText()))
	  modifiedFlag = true;
	// Compares the trimmed stored password with the untrimmed screen value built from the password
	// field's char array.
	if (!ftpPwd.equals(ftpPassword))
	  modifiedFlag = true;
	if (!LCBEmailAddress.equals(this.LCBEmailAddress.getText()))
	  modifiedFlag = true;
	if (!CCEmailAddress.equals(this.CCEmailAddress.getText()))
	  modifiedFlag = true;
	if (!posPurchaseOrderNotes.equals(this.posPurchaseOrderNotes.getText()))
	  modifiedFlag = true;

    return modifiedFlag;
  }

}
