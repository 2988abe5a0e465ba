/*
 * Builds a Swing search panel for point-of-sale orders and turns the user's choices into SQL
 * filter text. The constructor only lays out the widgets. init() must then be called to fill every
 * dropdown from the database through Params.db_statement and reset the fields. Each dropdown is
 * backed by a pair of parallel ID and name vectors, and index 0 of each pair is a blank "any"
 * entry with ID 0 (or ""). getWhereClause later maps the selected names back to IDs through those
 * vectors. It joins each active criterion with "where"/"and", and adds the kit and product tab
 * criteria as IN subqueries over the order items.
 */
package com.welrira.hsl;

import com.welrira.textfields.AutoCompleteComboBox;
import com.welrira.textfields.FormattedTextField;
import com.welrira.textfields.LightDateField;
import com.welrira.textfields.TextField;
import com.welrira.utils.StringManager;
import com.standbysoft.component.date.swing.JDatePicker;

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
import java.util.Calendar;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.border.EmptyBorder;

/**
 * Package-private panel that keeps every field, lookup vector and listener as instance state. A
 * single instance therefore serves one search form, and its lookup vectors must be loaded before
 * getWhereClause can translate names into IDs.
 */
class POSOrderSearch extends JPanel
{
  /**
   * Options for the tri-state Yes/No filters. Index 0 is the blank "don't filter" choice, so the
   * YES/NO constants below equal the positions of "Yes" and "No" in this array, and the
   * where-clause code compares selected indexes against them.
   */
  public static final String[] booleanValues = {"", "Yes", "No"};
  public static final int booleanValue_YES = 1;
  public static final int booleanValue_NO  = 2;
  public static final String booleanValue_YES_VAL = "Yes";
  public static final String booleanValue_NO_VAL  = "No";


  /**
   * Labels for text-matching modes, indexed by the matchingValue_* constants that follow. Those
   * constants are array positions, so reordering the array would change what each constant
   * selects.
   */
  public static final String[] matchingValues = {"Starts with", "Contains", "Ends with"};
  public static final int matchingValue_STARTS_WITH = 0;
  public static final int matchingValue_CONTAINS    = 1;
  public static final int matchingValue_ENDS_WITH   = 2;

  /**
   * Comparison operators offered for the date filters. The dateValue_* constants are the positions
   * in this array, and getWhereClause turns the selected index back into an SQL operator. Index 5,
   * "between", is the only option that uses the second date picker.
   */
  public static final String[] dateValues = {"=", "<", "<=", ">", ">=", "between"};
  public static final int dateValue_EQUAL = 0;
  public static final int dateValue_LESS_THAN = 1;
  public static final int dateValue_LESS_THAN_OR_EQUAL = 2;
  public static final int dateValue_GREATER_THAN = 3;
  public static final int dateValue_GREATER_THAN_OR_EQUAL = 4;
  public static final int dateValue_BETWEEN = 5;

  /**
   * Stored by the constructor and not read anywhere else in this class.
   */
  private Object parent;
  /**
   * Owner window for every error dialog this panel shows, so the messages appear over the calling
   * frame.
   */
  private JFrame parentFrame;

  /**
   * Free-text order number. When it is not empty it becomes an exact string match on
   * tblPOSOrder.POSOrderNumber.
   */
  private FormattedTextField posOrderNumber = new FormattedTextField(8);
  private AutoCompleteComboBox warehouseName = new AutoCompleteComboBox(new Vector<String>());
  private AutoCompleteComboBox customerName = new AutoCompleteComboBox(new Vector<String>());
  private AutoCompleteComboBox customerGroup = new AutoCompleteComboBox(new Vector<String>());
  private AutoCompleteComboBox courierName = new AutoCompleteComboBox(new Vector<String>());
  private AutoCompleteComboBox requestedBy = new AutoCompleteComboBox(new Vector<String>());
  /**
   * Operator chooser for the order placed date. Its selection decides whether the "To" picker and
   * its label are shown and which SQL comparison getWhereClause emits.
   */
  private JComboBox orderPlacedDateValue = new JComboBox(dateValues);
  /**
   * Created in detailsPanel() rather than here, because each picker is an anonymous subclass with
   * its own commitEdit.
   */
  private JDatePicker orderPlacedDateFrom;
  private JLabel orderPlacedDateToLabel = new JLabel("  and: ");
  private JDatePicker orderPlacedDateTo;
  private JComboBox orderDispatchedDateValue = new JComboBox(dateValues);
  private JDatePicker orderDispatchedDateFrom;
  private JLabel orderDispatchedDateToLabel = new JLabel("  and: ");
  private JDatePicker orderDispatchedDateTo;
  /**
   * Tri-state filters built from booleanValues. Index 0 adds no condition, 1 requires 'T' and 2
   * requires 'F'. For orderDispatched, "Yes" and "No" instead test whether OrderDispatchedDate is
   * null.
   */
  private JComboBox onHold = new JComboBox(booleanValues);
  private JComboBox picked = new JComboBox(booleanValues);
  private JComboBox orderDispatched = new JComboBox(booleanValues);

  /**
   * Kit and product codes are typed rather than chosen, and each becomes an exact quoted match in
   * its sub-clause.
   */
  private TextField posKitCode = new TextField(6);
  private AutoCompleteComboBox posKitName = new AutoCompleteComboBox(new Vector<String>());
  private AutoCompleteComboBox brand = new AutoCompleteComboBox(new Vector<String>());

  private TextField productCode = new TextField(6);
  private AutoCompleteComboBox productDescription = new AutoCompleteComboBox(new Vector<String>());
  private AutoCompleteComboBox supplier = new AutoCompleteComboBox(new Vector<String>());
  private JComboBox inactive = new JComboBox(booleanValues);
  private AutoCompleteComboBox productBrand = new AutoCompleteComboBox(new Vector<String>());
  private AutoCompleteComboBox brandOwner = new AutoCompleteComboBox(new Vector<String>());
  private AutoCompleteComboBox productCategory = new AutoCompleteComboBox(new Vector<String>());
  private AutoCompleteComboBox productColour = new AutoCompleteComboBox(new Vector<String>());
  private AutoCompleteComboBox productSize = new AutoCompleteComboBox(new Vector<String>());
  /**
   * Fixed list taken from POSProduct.genders rather than loaded from the database.
   * getProductWhereClause writes the selected position itself as GenderID, so the array order must
   * match the stored gender IDs.
   */
  private AutoCompleteComboBox gender = new AutoCompleteComboBox(Arrays.asList(POSProduct.genders));

  /**
   * Parallel lookup lists. Element i of each ID vector belongs to element i of its name vector,
   * and each pair is cleared and rebuilt together by its loader so the positions never drift
   * apart. Lookups go name to index to ID with indexOf, so a duplicated name always resolves to
   * its first occurrence.
   */
  private Vector<Integer> warehouseIDs = new Vector<Integer>();
  private Vector<String> warehouseNames = new Vector<String>();
  private Vector<Integer> customerIDs = new Vector<Integer>();
  private Vector<String> customerNames = new Vector<String>();
  private Vector<Integer> customerGroupIDs = new Vector<Integer>();
  private Vector<String> customerGroupNames = new Vector<String>();
  private Vector<Integer> courierIDs = new Vector<Integer>();
  private Vector<String> courierNames = new Vector<String>();
  /**
   * User IDs are strings, so the placeholder for users is the empty string rather than 0.
   */
  private Vector<String> userIDs = new Vector<String>();
  private Vector<String> userNames = new Vector<String>();
  private Vector<Integer> posKitIDs = new Vector<Integer>();
  private Vector<String> posKitNames = new Vector<String>();
  private Vector<Integer> brandIDs = new Vector<Integer>();
  private Vector<String> brandNames = new Vector<String>();
  private Vector<Integer> productIDs = new Vector<Integer>();
  private Vector<String> productDescriptions = new Vector<String>();
  private Vector<Integer> supplierIDs = new Vector<Integer>();
  private Vector<String> supplierNames = new Vector<String>();
  private Vector<Integer> brandOwnerIDs = new Vector<Integer>();
  private Vector<String> brandOwnerNames = new Vector<String>();
  private Vector<Integer> productCategoryIDs = new Vector<Integer>();
  private Vector<String> productCategoryNames = new Vector<String>();
  private Vector<Integer> productColourIDs = new Vector<Integer>();
  private Vector<String> productColourNames = new Vector<String>();
  private Vector<Integer> productSizeIDs = new Vector<Integer>();
  private Vector<String> productSizeNames = new Vector<String>();

  /**
   * The productBrand index that the brand listeners last acted on. Both the action and the item
   * listener check it, so one selection change refreshes the brand owner and the categories once
   * instead of twice.
   */
  private int currentBrandIndex = 0;

  /**
   * Only builds the widgets. Nothing here touches the database, so the dropdowns stay empty until
   * init() or loadDropdowns() runs.
   */
  POSOrderSearch(Object parent, JFrame parentFrame)
  {
    this.parent = parent;
    this.parentFrame = parentFrame;
    setupPanel();
  }

  /**
   * Builds the header fields (number, warehouse, customer, group, courier) above a tabbed pane
   * holding the order details, kit filters and product filters. Labels and inputs sit in
   * alternating rows inside one vertical box.
   */
  private void setupPanel()
  {
    // titlePanel
    warehouseName.setEditable(true);
    warehouseName.setBackground(Color.white);
    warehouseName.setStrict(true);

    customerName.setEditable(true);
    customerName.setBackground(Color.white);
    customerName.setStrict(true);

    customerGroup.setEditable(true);
    customerGroup.setBackground(Color.white);
    customerGroup.setStrict(true);

    courierName.setEditable(true);
    courierName.setBackground(Color.white);
    courierName.setStrict(true);

    // The run of spaces is a blank label that pushes "Warehouse:" right so it sits roughly above
    // the warehouse combo in the next row, which is laid out with 5-pixel gaps.
    JPanel row0Panel = new JPanel();
    row0Panel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
    row0Panel.add(new JLabel("Number:"));
    row0Panel.add(new JLabel("                 "));
    row0Panel.add(new JLabel("Warehouse:"));
    row0Panel.setBorder(new EmptyBorder(0,5,0,5));

    JPanel row1Panel = new JPanel();
    row1Panel.setLayout(new FlowLayout(FlowLayout.LEFT,5,0));
    row1Panel.add(posOrderNumber);
    row1Panel.add(warehouseName);

    JPanel row2Panel = new JPanel();
    row2Panel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
    row2Panel.add(new JLabel("Customer:"));
    row2Panel.setBorder(new EmptyBorder(0,5,0,5));

    JPanel row3Panel = new JPanel();
    row3Panel.setLayout(new FlowLayout(FlowLayout.LEFT,5,0));
    row3Panel.add(customerName);

    JPanel row4Panel = new JPanel();
    row4Panel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
    row4Panel.add(new JLabel("Customer group:"));
    row4Panel.setBorder(new EmptyBorder(0,5,0,5));

    JPanel row5Panel = new JPanel();
    row5Panel.setLayout(new FlowLayout(FlowLayout.LEFT,5,0));
    row5Panel.add(customerGroup);

    JPanel row6Panel = new JPanel();
    row6Panel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
    row6Panel.add(new JLabel("Courier:"));
    row6Panel.setBorder(new EmptyBorder(0,5,0,5));

    JPanel row7Panel = new JPanel();
    row7Panel.setLayout(new FlowLayout(FlowLayout.LEFT,5,0));
    row7Panel.add(courierName);

    // Struts of 2 pixels separate a label from its field, and struts of 5 pixels separate one
    // label and field pair from the next.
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

    JPanel titlePanel = new JPanel();
    titlePanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
    titlePanel.add(titleBox1);

    // The header box goes NORTH in a BorderLayout so it keeps its preferred height. This local
    // shares its name with the detailsPanel() method, and the tab below calls that method, not
    // this variable.
    JPanel detailsPanel = new JPanel();
    detailsPanel.setLayout(new BorderLayout());
    detailsPanel.add(titlePanel, BorderLayout.NORTH);

    // Each tab's contents are built by a helper that also configures the widgets on that tab.
    // Those helpers must run before the loaders fill the combos, and the constructor guarantees
    // this by calling setupPanel first.
    JTabbedPane posOrderPane = new JTabbedPane();
    posOrderPane.add("Details", detailsPanel());
    posOrderPane.add("POS Kit(s)", posKitPanel());
    posOrderPane.add("POS Product(s)", posProductPanel());

    // The header takes its preferred height at the top, and the tabbed pane takes all remaining
    // space, 10 pixels below it.
    setLayout(new BorderLayout(0, 10));
    add(detailsPanel, BorderLayout.NORTH);
    add(posOrderPane, BorderLayout.CENTER);
    setBorder(new EmptyBorder(5, 5, 5, 5));
  }

  /**
   * Builds the "Details" tab: requested-by, two date filters with operator choosers, and three
   * Yes/No filters. It also creates the four date pickers and sets up the listeners that show or
   * hide each "To" picker.
   */
  private JPanel detailsPanel()
  {
    requestedBy.setEditable(true);
    requestedBy.setBackground(Color.white);
    requestedBy.setFont(requestedBy.getFont().deriveFont(Font.PLAIN));
    requestedBy.setStrict(true);

    onHold.setPreferredSize(new Dimension(50, 20));
    picked.setPreferredSize(new Dimension(50, 20));
    orderDispatched.setPreferredSize(new Dimension(50, 20));

    // Not editable, so only the six operators in dateValues can be chosen. The background is
    // copied from a fresh JPanel so the combo matches the panel colour rather than the white of
    // the editable fields.
    orderPlacedDateValue.setEditable(false);
    orderPlacedDateValue.setBackground(new JPanel().getBackground());
    orderPlacedDateValue.setPreferredSize(new Dimension(70, 20));
    orderPlacedDateValue.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent ae)
      {
        // Only "between" needs an upper bound. Every other operator hides the "To" picker, and
        // getWhereClause then ignores its value even if a date is still set in it.
        if (orderPlacedDateValue.getSelectedIndex() == dateValue_BETWEEN)
        {
          orderPlacedDateToLabel.setVisible(true);
          orderPlacedDateTo.setVisible(true);
        }
        else
        {
          orderPlacedDateToLabel.setVisible(false);
          orderPlacedDateTo.setVisible(false);
        }
      }
    });

    // Overrides commitEdit so a partly typed date gets its missing month and/or year from
    // Params.getCurrentDate() before the picker commits it. For example, entering only a day fills
    // in the month and year of that current date. Failures while filling are ignored, and the
    // commit still happens.
    orderPlacedDateFrom = new JDatePicker()
    {
      public void commitEdit()
      {
        if (!dateModel.isSet(Calendar.MONTH))
        {
          // Any exception from the lookup or from setting the field is caught and dropped, so the
          // field stays unset and super.commitEdit handles the date as it stands.
          try {dateModel.set(Calendar.MONTH, Params.getCurrentDate().get(Calendar.MONTH));} catch (Exception e) {}
        }

        if (!dateModel.isSet(Calendar.YEAR))
        {
          try {dateModel.set(Calendar.YEAR, Params.getCurrentDate().get(Calendar.YEAR));} catch (Exception e) {}
        }

        // Called last so the parent commit sees the month and year filled in above.
        super.commitEdit();
      }
    };
    orderPlacedDateFrom.setPreferredSize(new Dimension(110, 20));
    orderPlacedDateFrom.setEditable(true);

    // Same fill-in behaviour as the "From" picker, because a "between" range needs both ends to
    // commit the same way.
    orderPlacedDateTo = new JDatePicker()
    {
      public void commitEdit()
      {
        if (!dateModel.isSet(Calendar.MONTH))
        {
          try {dateModel.set(Calendar.MONTH, Params.getCurrentDate().get(Calendar.MONTH));} catch (Exception e) {}
        }

        if (!dateModel.isSet(Calendar.YEAR))
        {
          try {dateModel.set(Calendar.YEAR, Params.getCurrentDate().get(Calendar.YEAR));} catch (Exception e) {}
        }

        super.commitEdit();
      }
    };
    orderPlacedDateTo.setPreferredSize(new Dimension(110, 20));
    orderPlacedDateTo.setEditable(true);

    // Starts hidden because the operator combo starts at index 0 ("="). Its listener only runs on
    // a selection change, so the initial state has to be set here.
    orderPlacedDateToLabel.setVisible(false);
    orderPlacedDateTo.setVisible(false);


    // Same setup as the order placed date, applied to the dispatched date: operator combo, fill-in
    // pickers and a "To" picker hidden until "between" is chosen.
    orderDispatchedDateValue.setEditable(false);
    orderDispatchedDateValue.setBackground(new JPanel().getBackground());
    orderDispatchedDateValue.setPreferredSize(new Dimension(70, 20));
    orderDispatchedDateValue.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent ae)
      {
        if (orderDispatchedDateValue.getSelectedIndex() == dateValue_BETWEEN)
        {
          orderDispatchedDateToLabel.setVisible(true);
          orderDispatchedDateTo.setVisible(true);
        }
        else
        {
          orderDispatchedDateToLabel.setVisible(false);
          orderDispatchedDateTo.setVisible(false);
        }
      }
    });

    orderDispatchedDateFrom = new JDatePicker()
    {
      public void commitEdit()
      {
        if (!dateModel.isSet(Calendar.MONTH))
        {
          try {dateModel.set(Calendar.MONTH, Params.getCurrentDate().get(Calendar.MONTH));} catch (Exception e) {}
        }

        if (!dateModel.isSet(Calendar.YEAR))
        {
          try {dateModel.set(Calendar.YEAR, Params.getCurrentDate().get(Calendar.YEAR));} catch (Exception e) {}
        }

        super.commitEdit();
      }
    };
    orderDispatchedDateFrom.setPreferredSize(new Dimension(110, 20));
    orderDispatchedDateFrom.setEditable(true);

    orderDispatchedDateTo = new JDatePicker()
    {
      public void commitEdit()
      {
        if (!dateModel.isSet(Calendar.MONTH))
        {
          try {dateModel.set(Calendar.MONTH, Params.getCurrentDate().get(Calendar.MONTH));} catch (Exception e) {}
        }

        if (!dateModel.isSet(Calendar.YEAR))
        {
          try {dateModel.set(Calendar.YEAR, Params.getCurrentDate().get(Calendar.YEAR));} catch (Exception e) {}
        }

        super.commitEdit();
      }
    };
    orderDispatchedDateTo.setPreferredSize(new Dimension(110, 20));
    orderDispatchedDateTo.setEditable(true);

    orderDispatchedDateToLabel.setVisible(false);
    orderDispatchedDateTo.setVisible(false);


    // Each field is wrapped in a left-aligned FlowLayout panel so it keeps its preferred width
    // instead of stretching to fill its grid cell.
    JPanel requestedByPanel = new JPanel();
    requestedByPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
    requestedByPanel.add(requestedBy);

    JPanel orderPlacedPanel = new JPanel();
    orderPlacedPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
    orderPlacedPanel.add(orderPlacedDateValue);
    orderPlacedPanel.add(new JLabel("  "));
    orderPlacedPanel.add(orderPlacedDateFrom);
    orderPlacedPanel.add(orderPlacedDateToLabel);
    orderPlacedPanel.add(orderPlacedDateTo);

    JPanel orderDispatchedDatePanel = new JPanel();
    orderDispatchedDatePanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
    orderDispatchedDatePanel.add(orderDispatchedDateValue);
    orderDispatchedDatePanel.add(new JLabel("  "));
    orderDispatchedDatePanel.add(orderDispatchedDateFrom);
    orderDispatchedDatePanel.add(orderDispatchedDateToLabel);
    orderDispatchedDatePanel.add(orderDispatchedDateTo);

    JPanel onHoldPanel = new JPanel();
    onHoldPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
    onHoldPanel.add(onHold);

    JPanel pickedPanel = new JPanel();
    pickedPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
    pickedPanel.add(picked);

    JPanel orderDispatchedPanel = new JPanel();
    orderDispatchedPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
    orderDispatchedPanel.add(orderDispatched);

    // Labels and fields go into two separate 6-row grids that are matched by position. A new row
    // must be added to both grids in the same place, or every label after it will sit beside the
    // wrong field. The grids use different vertical gaps.
    JPanel labelsPanel = new JPanel();
    labelsPanel.setLayout(new GridLayout(6, 0, 0, 7));
    labelsPanel.add(new JLabel("Requested by: "));
    labelsPanel.add(new JLabel("Order placed date: "));
    labelsPanel.add(new JLabel("Order dispatched date: "));
    labelsPanel.add(new JLabel("On hold: "));
    labelsPanel.add(new JLabel("Picked: "));
    labelsPanel.add(new JLabel("Dispatched: "));

    JPanel fieldsPanel = new JPanel();
    fieldsPanel.setLayout(new GridLayout(6, 0, 0, 3));
    fieldsPanel.add(requestedByPanel);
    fieldsPanel.add(orderPlacedPanel);
    fieldsPanel.add(orderDispatchedDatePanel);
    fieldsPanel.add(onHoldPanel);
    fieldsPanel.add(pickedPanel);
    fieldsPanel.add(orderDispatchedPanel);

    JPanel detailsPanel = new JPanel();
    detailsPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
    detailsPanel.add(labelsPanel);
    detailsPanel.add(fieldsPanel);
    detailsPanel.setBorder(new EmptyBorder(5,5,5,0));

    return detailsPanel;
  }

  /**
   * Builds the "POS Kit(s)" tab with code, name and brand filters, which getPOSKitWhereClause
   * reads. The form is nested in two BorderLayout NORTH panels so it stays at the top of the tab.
   */
  private JPanel posKitPanel()
  {
    posKitName.setEditable(true);
    posKitName.setBackground(Color.white);
    posKitName.setStrict(true);

    // brand on this tab and productBrand on the product tab are both filled from the same
    // brandIDs/brandNames lists by getBrands.
    brand.setEditable(true);
    brand.setBackground(Color.white);
    brand.setFont(brand.getFont().deriveFont(Font.PLAIN));
    brand.setStrict(true);

    JPanel row0Panel = new JPanel();
    row0Panel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
    row0Panel.add(new JLabel("Code:"));
    row0Panel.add(new JLabel("              "));
    row0Panel.add(new JLabel("Name:"));
    row0Panel.setBorder(new EmptyBorder(0,5,0,5));

    JPanel row1Panel = new JPanel();
    row1Panel.setLayout(new FlowLayout(FlowLayout.LEFT,5,0));
    row1Panel.add(posKitCode);
    row1Panel.add(posKitName);

    JPanel row2Panel = new JPanel();
    row2Panel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
    row2Panel.add(new JLabel("Brand:"));
    row2Panel.setBorder(new EmptyBorder(0,5,0,5));

    JPanel row3Panel = new JPanel();
    row3Panel.setLayout(new FlowLayout(FlowLayout.LEFT,5,0));
    row3Panel.add(brand);

    Box titleBox1 = Box.createVerticalBox();

    titleBox1.add(row0Panel);
    titleBox1.add(Box.createVerticalStrut(2));
    titleBox1.add(row1Panel);
    titleBox1.add(Box.createVerticalStrut(2));
    titleBox1.add(row2Panel);
    titleBox1.add(Box.createVerticalStrut(2));
    titleBox1.add(row3Panel);

    JPanel titlePanel = new JPanel();
    titlePanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
    titlePanel.add(titleBox1);

    JPanel detailsPanel = new JPanel();
    detailsPanel.setLayout(new BorderLayout());
    detailsPanel.add(titlePanel, BorderLayout.NORTH);

    JPanel topPanel = new JPanel();
    topPanel.setLayout(new BorderLayout());
    topPanel.add(detailsPanel, BorderLayout.NORTH);

    // productsPanel
    JPanel productsPanel = new JPanel();
    productsPanel.setLayout(new BorderLayout(0,10));
    productsPanel.add(topPanel, BorderLayout.NORTH);
    productsPanel.setBorder(new EmptyBorder(5, 5, 5, 5));

    return productsPanel;
  }

  /**
   * Builds the "POS Product(s)" tab. Changing the inactive filter reloads the product description
   * list, and changing the brand selects that brand's owner and narrows the category list.
   */
  private JPanel posProductPanel()
  {
    productDescription.setEditable(true);
    productDescription.setBackground(Color.white);
    productDescription.setStrict(true);

    supplier.setEditable(true);
    supplier.setBackground(Color.white);
    supplier.setStrict(true);

    // Choosing an inactive option reloads the product list so the description combo only offers
    // matching products. Database failures are shown in an error dialog rather than thrown out of
    // the event handler.
    inactive.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent ae)
      {
        try {getProducts();}
        catch (Exception ex)
        {
          JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }
      }
    });

    // Only SELECTED events trigger a reload, so the DESELECTED event for the previous item does
    // not run a second query.
    inactive.addItemListener(new ItemListener()
    {
      public void itemStateChanged(ItemEvent ie)
      {
        if (ie.getStateChange() == ItemEvent.SELECTED)
        {
          try {getProducts();}
          catch (Exception ex)
          {
            JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
          }
        }
      }
    });

    productBrand.setEditable(true);
    productBrand.setBackground(Color.white);
    productBrand.setFont(productBrand.getFont().deriveFont(Font.PLAIN));
    productBrand.setStrict(true);
    // On a new brand selection, sets the owner combo to that brand's owner and reloads the
    // categories limited to that brand.
    productBrand.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent ae)
      {
        // Both this action listener and the item listener below can fire for the same change.
        // Storing the index here means whichever runs second sees no difference and does nothing.
        if (productBrand.getSelectedIndex() != currentBrandIndex)
        {
          currentBrandIndex = productBrand.getSelectedIndex();

          // The category choice is saved before the reload replaces the category list, and set
          // again afterwards. The setSelectedItem call is made even if the category is not in the
          // narrowed list.
          String currProductCategory = (String)productCategory.getSelectedItem();
          try
          {
            setBrandOwner();
            getProductCategories();
          }
          catch (Exception ex)
          {
            JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
          }

          // A blank or null previous choice is not restored, so the category stays as the reload
          // left it.
          if ((currProductCategory != null) && (!currProductCategory.equals("")))
          {
            productCategory.setSelectedItem(currProductCategory);
          }
        }
      }
    });
    // Same logic as the action listener, limited to SELECTED events. The shared currentBrandIndex
    // guard stops the refresh from running twice.
    productBrand.addItemListener(new ItemListener()
    {
      public void itemStateChanged(ItemEvent ie)
      {
        if (ie.getStateChange() == ItemEvent.SELECTED)
        {
          if (productBrand.getSelectedIndex() != currentBrandIndex)
          {
            currentBrandIndex = productBrand.getSelectedIndex();

            String currProductCategory = (String)productCategory.getSelectedItem();
            try
            {
              setBrandOwner();
              getProductCategories();
            }
            catch (Exception ex)
            {
              JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
            }

            if ((currProductCategory != null) && (!currProductCategory.equals("")))
            {
              productCategory.setSelectedItem(currProductCategory);
            }
          }
        }
      }
    });

    brandOwner.setEditable(true);
    brandOwner.setBackground(Color.white);
    brandOwner.setFont(brandOwner.getFont().deriveFont(Font.PLAIN));
    brandOwner.setStrict(true);

    productCategory.setEditable(true);
    productCategory.setBackground(Color.white);
    productCategory.setFont(productCategory.getFont().deriveFont(Font.PLAIN));
    productCategory.setStrict(true);

    productColour.setEditable(true);
    productColour.setBackground(Color.white);
    productColour.setFont(productColour.getFont().deriveFont(Font.PLAIN));
    productColour.setStrict(true);

    productSize.setEditable(true);
    productSize.setBackground(Color.white);
    productSize.setFont(productSize.getFont().deriveFont(Font.PLAIN));
    productSize.setStrict(true);

    // Gender is left non-editable because its list is fixed. Only its height is forced to 20
    // pixels, and its natural width is kept.
    gender.setBackground(Color.white);
    gender.setFont(gender.getFont().deriveFont(Font.PLAIN));
    gender.setStrict(true);
    gender.setPreferredSize(new Dimension((int)gender.getPreferredSize().getWidth(),20));

    JPanel productCodePanel = new JPanel();
    productCodePanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
    productCodePanel.add(productCode);

    JPanel productDescriptionPanel = new JPanel();
    productDescriptionPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
    productDescriptionPanel.add(productDescription);

    JPanel supplierPanel = new JPanel();
    supplierPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
    supplierPanel.add(supplier);

    JPanel inactivePanel = new JPanel();
    inactivePanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
    inactivePanel.add(inactive);

    JPanel brandPanel = new JPanel();
    brandPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
    brandPanel.add(productBrand);

    JPanel brandOwnerPanel = new JPanel();
    brandOwnerPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
    brandOwnerPanel.add(brandOwner);

    JPanel productCategoryPanel = new JPanel();
    productCategoryPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
    productCategoryPanel.add(productCategory);

    JPanel productColourPanel = new JPanel();
    productColourPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
    productColourPanel.add(productColour);

    JPanel productSizePanel = new JPanel();
    productSizePanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
    productSizePanel.add(productSize);

    JPanel genderPanel = new JPanel();
    genderPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
    genderPanel.add(gender);

    // Ten labels and ten field panels in two grids matched by position, in the same order.
    // Inserting a field means inserting a label at the same place.
    JPanel labelsPanel = new JPanel();
    labelsPanel.setLayout(new GridLayout(10, 0, 0, 7));
    labelsPanel.add(new JLabel("Code: "));
    labelsPanel.add(new JLabel("Description: "));
    labelsPanel.add(new JLabel("Supplier: "));
    labelsPanel.add(new JLabel("Inactive: "));
    labelsPanel.add(new JLabel("Brand: "));
    labelsPanel.add(new JLabel("Owner: "));
    labelsPanel.add(new JLabel("Category: "));
    labelsPanel.add(new JLabel("Colour: "));
    labelsPanel.add(new JLabel("Size: "));
    labelsPanel.add(new JLabel("Gender: "));

    JPanel fieldsPanel = new JPanel();
    fieldsPanel.setLayout(new GridLayout(10, 0, 0, 3));
    fieldsPanel.add(productCodePanel);
    fieldsPanel.add(productDescriptionPanel);
    fieldsPanel.add(supplierPanel);
    fieldsPanel.add(inactivePanel);
    fieldsPanel.add(brandPanel);
    fieldsPanel.add(brandOwnerPanel);
    fieldsPanel.add(productCategoryPanel);
    fieldsPanel.add(productColourPanel);
    fieldsPanel.add(productSizePanel);
    fieldsPanel.add(genderPanel);

    JPanel detailsPanel = new JPanel();
    detailsPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
    detailsPanel.add(labelsPanel);
    detailsPanel.add(fieldsPanel);
    detailsPanel.setBorder(new EmptyBorder(10,10,10,10));

    return detailsPanel;
  }

  /**
   * Returns the name stored beside warehouseID, or null if the ID is not loaded. After a load, ID
   * 0 resolves to the blank placeholder "".
   */
  private String getWarehouseName(int warehouseID)
  {
    String warehouseName = null;

    int i = warehouseIDs.indexOf(new Integer(warehouseID));
    if (i >= 0) warehouseName = warehouseNames.elementAt(i);

    return warehouseName;
  }

  /**
   * Reverse lookup used when building SQL. Any name not in the list, including null, gives 0, and
   * the blank placeholder also maps to 0. For example, if "Main" sits at index 3, the ID returned
   * is warehouseIDs[3].
   */
  private int getWarehouseID(String warehouseName)
  {
    Integer warehouseID = new Integer(0);

    int i = warehouseNames.indexOf(warehouseName);
    if (i >= 0) warehouseID = warehouseIDs.elementAt(i);

    return warehouseID;
  }

  /**
   * Reloads the warehouse lookup pair and the warehouse combo. It follows the same pattern as
   * every other loader: clear both vectors, add the blank/0 placeholder, append one pair per row
   * in name order, then give the names to the combo and try to keep the previous selection.
   */
  private void getWarehouses()
    throws Exception
  {
    warehouseIDs.removeAllElements();
    warehouseNames.removeAllElements();

    // Keeping the placeholder at index 0 is what lets clear() use setSelectedIndex(0) and lets
    // getWhereClause treat index 0 as "no filter".
    warehouseIDs.addElement(new Integer(0));
    warehouseNames.addElement("");

    String query = " select ID," +
                          "\t Name" +
                   " from" +
                          "\t tblWarehouse" +
                   " order by Name";

    try
    {
      // The query runs on the shared statement from Params. Each loader closes its result set
      // before the next loader runs a query.
      ResultSet resultSet = Params.db_statement.executeQuery(query);
      while (resultSet.next())
      {
        int warehouseID     = resultSet.getInt(1);
        String warehouseName = resultSet.getString(2);

        // Names are trimmed before storage so they match the trimmed text shown in the combo. A
        // null name is stored as null.
        if (warehouseName != null) warehouseName = warehouseName.trim();

        warehouseIDs.addElement(new Integer(warehouseID));
        warehouseNames.addElement(warehouseName);
      }

      resultSet.close();
    }
    catch (SQLException ex)
    {
        // Only SQLException is wrapped, adding the SQL state and the vendor error code to the
        // message. If it is thrown, the vectors keep the rows read so far and the combo is not
        // refreshed, because the refresh below comes after the try block.
        throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
    }

    // The current text is read before setDataList replaces the list, then selected again by value.
    // This keeps a user's choice across a reload as long as the same name is still offered.
    String currValue = (String)warehouseName.getSelectedItem();
    warehouseName.setDataList(warehouseNames);
    if (currValue != null) warehouseName.setSelectedItem(currValue);
    warehouseName.setPreferredSize(new Dimension(300, 20));
  }

  private String getCustomerName(int customerID)
  {
    String customerName = null;

    int i = customerIDs.indexOf(new Integer(customerID));
    if (i >= 0) customerName = customerNames.elementAt(i);

    return customerName;
  }

  private int getCustomerID(String customerName)
  {
    Integer customerID = new Integer(0);

    int i = customerNames.indexOf(customerName);
    if (i >= 0) customerID = customerIDs.elementAt(i);

    return customerID;
  }

  private void getCustomers()
    throws Exception
  {
    customerIDs.removeAllElements();
    customerNames.removeAllElements();

    customerIDs.addElement(new Integer(0));
    customerNames.addElement("");

    // Left join, so a customer with no address is still returned, with null address columns.
    String query = " select tblCustomer.ID," +
                          "\t tblCustomer.TradingName," +
                          "        tblAddress.Line1," +
                          "        tblAddress.Line2," +
                          "        tblAddress.Line3," +
                          "        tblAddress.Town," +
                          "        tblAddress.County," +
                          "        tblAddress.Postcode," +
                          "        tblAddress.Country" +
                   " from" +
                          "   tblCustomer" +
                          " left join tblAddress on" +
                          "     tblAddress.ID = tblCustomer.AddressID" +
                   " order by tblCustomer.TradingName";

    try
    {
      ResultSet resultSet = Params.db_statement.executeQuery(query);
      while (resultSet.next())
      {
        int customerID = resultSet.getInt(1);

        String customerName     = resultSet.getString(2);
        String addressLine1 = resultSet.getString(3);
        resultSet.getString(4);
        resultSet.getString(5);
        String addressTown      = resultSet.getString(6);
        resultSet.getString(7);
        String addressPostcode  = resultSet.getString(8);
        resultSet.getString(9);

        // Customers with a null trading name are skipped completely, so neither their ID nor a
        // name is added and the two vectors stay aligned.
        if (customerName != null)
        {
          // The list shows a composite name built by Params.getCustomerName from the trimmed
          // trading name and part of the address. getCustomerID must therefore be given that exact
          // composite text, not the plain trading name.
          customerName = Params.getCustomerName(customerName.trim(), addressLine1, addressTown, addressPostcode);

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

    String currValue = (String)customerName.getSelectedItem();
    customerName.setDataList(customerNames);
    if (currValue != null) customerName.setSelectedItem(currValue);
    customerName.setPreferredSize(new Dimension(700, 20));
  }

  /**
   * Unknown or blank names resolve to 0, the placeholder ID.
   */
  private int getCustomerGroupID(String customerGroupName)
  {
    Integer customerGroupID = new Integer(0);

    int i = customerGroupNames.indexOf(customerGroupName);
    if (i >= 0) customerGroupID = customerGroupIDs.elementAt(i);

    return customerGroupID;
  }

  /**
   * Unlike the other name lookups, this one returns "" rather than null when the ID is missing.
   */
  private String getCustomerGroupName(int customerGroupID)
  {
    String customerGroupName = "";

    int i = customerGroupIDs.indexOf(new Integer(customerGroupID));
    if (i >= 0) customerGroupName = customerGroupNames.elementAt(i);

    return customerGroupName;
  }

  private void getCustomerGroups()
    throws Exception
  {
    customerGroupIDs.removeAllElements();
    customerGroupNames.removeAllElements();

    customerGroupIDs.addElement(new Integer(0));
    customerGroupNames.addElement("");

    String query = " select ID," +
                          "\t Name" +
                   " from" +
                          "\t tblCustomerGroup" +
                   " order by Name";

    try
    {
      ResultSet resultSet = Params.db_statement.executeQuery(query);
      while (resultSet.next())
      {
        int customerGroupID = resultSet.getInt(1);

        String customerGroupName = resultSet.getString(2);

        if (customerGroupName != null) customerGroupName = customerGroupName.trim();

        customerGroupIDs.addElement(new Integer(customerGroupID));
        customerGroupNames.addElement(customerGroupName);
      }

      resultSet.close();
    }
    catch (SQLException ex)
    {
        throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
    }

    String currValue = (String)customerGroup.getSelectedItem();
    customerGroup.setDataList(customerGroupNames);
    if (currValue != null) customerGroup.setSelectedItem(currValue);
    customerGroup.setPreferredSize(new Dimension(300, 20));
  }

  private String getCourierName(int courierID)
  {
    String courierName = null;

    int i = courierIDs.indexOf(new Integer(courierID));
    if (i >= 0) courierName = courierNames.elementAt(i);

    return courierName;
  }

  private int getCourierID(String courierName)
  {
    Integer courierID = new Integer(0);

    int i = courierNames.indexOf(courierName);
    if (i >= 0) courierID = courierIDs.elementAt(i);

    return courierID;
  }

  private void getCouriers()
    throws Exception
  {
    courierIDs.removeAllElements();
    courierNames.removeAllElements();

    courierIDs.addElement(new Integer(0));
    courierNames.addElement("");

    String query = " select ID," +
                          "\t Name" +
                   " from" +
                          "\t tblCourier" +
                   " order by Name";

    try
    {
      ResultSet resultSet = Params.db_statement.executeQuery(query);
      while (resultSet.next())
      {
        int courierID     = resultSet.getInt(1);

        String courierName = resultSet.getString(2);

        if (courierName != null) courierName = courierName.trim();

        courierIDs.addElement(new Integer(courierID));
        courierNames.addElement(courierName);
      }

      resultSet.close();
    }
    catch (SQLException ex)
    {
        throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
    }

    String currValue = (String)courierName.getSelectedItem();
    courierName.setDataList(courierNames);
    if (currValue != null) courierName.setSelectedItem(currValue);
    courierName.setPreferredSize(new Dimension(300, 20));
  }

  /**
   * A null ID is treated as the empty string, so it matches the placeholder at index 0 and returns
   * "". Any ID that is not found also returns "".
   */
  private String getUserName(String userID)
  {
    String userName = "";

    if (userID == null) userID = "";

    int i = userIDs.indexOf(userID);
    if (i >= 0) userName = userNames.elementAt(i);

    return userName;
  }

  /**
   * Returns the user ID as a string. A null name is matched as "", and a name that is not found
   * gives "".
   */
  private String getUserID(String userName)
  {
    String userID = "";

    if (userName == null) userName = "";

    int i = userNames.indexOf(userName);
    if (i >= 0) userID = userIDs.elementAt(i);

    return userID;
  }

  private void getUsers()
    throws Exception
  {
    userIDs.removeAllElements();
    userNames.removeAllElements();

    userIDs.addElement("");
    userNames.addElement("");

    String query = " select UserID," +
                          "\t UserName" +
                   " from" +
                          "\t tblUser" +
                   " order by UserName";

    try
    {
      ResultSet resultSet = Params.db_statement.executeQuery(query);
      while (resultSet.next())
      {
        // User IDs are text, so they are read and trimmed as strings. A null ID is stored as null.
        String userID   = resultSet.getString(1);
        String userName = resultSet.getString(2);

        if (userID   != null) userID   = userID.trim();
        if (userName != null) userName = userName.trim();

        // A user with no name is listed under their user ID, so they can still be chosen.
        // getUserID then maps that displayed ID back to itself.
        if (((userName == null) || (userName.equals(""))) &&
            (userID != null))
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

    String currValue = (String)requestedBy.getSelectedItem();
    requestedBy.setDataList(userNames);
    if (currValue != null) requestedBy.setSelectedItem(currValue);
    requestedBy.setPreferredSize(new Dimension(150, 20));
  }

  private String getPOSKitName(int posKitID)
  {
    String posKitName = null;

    int i = posKitIDs.indexOf(new Integer(posKitID));
    if (i >= 0) posKitName = posKitNames.elementAt(i);

    return posKitName;
  }

  private int getPOSKitID(String posKitName)
  {
    Integer posKitID = new Integer(0);

    int i = posKitNames.indexOf(posKitName);
    if (i >= 0) posKitID = posKitIDs.elementAt(i);

    return posKitID;
  }

  private void getPOSKits()
    throws Exception
  {
    posKitIDs.removeAllElements();
    posKitNames.removeAllElements();

    posKitIDs.addElement(new Integer(0));
    posKitNames.addElement("");

    String query = " select ID," +
                          "\t Name" +
                   " from" +
                          "\t tblPOSKit" +
                   " order by Name";

    try
    {
      ResultSet resultSet = Params.db_statement.executeQuery(query);
      while (resultSet.next())
      {
        int posKitID = resultSet.getInt(1);

        String posKitName = resultSet.getString(2);

        if (posKitName != null) posKitName = posKitName.trim();

        posKitIDs.addElement(new Integer(posKitID));
        posKitNames.addElement(posKitName);
      }

      resultSet.close();
    }
    catch (SQLException ex)
    {
        throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
    }

    String currValue = (String)posKitName.getSelectedItem();
    posKitName.setDataList(posKitNames);
    if (currValue != null) posKitName.setSelectedItem(currValue);
    posKitName.setPreferredSize(new Dimension(500, 20));
  }

  private String getBrandName(int brandID)
  {
    String brandName = null;

    int i = brandIDs.indexOf(new Integer(brandID));
    if (i >= 0) brandName = brandNames.elementAt(i);

    return brandName;
  }

  private int getBrandID(String brandName)
  {
    Integer brandID = new Integer(0);

    int i = brandNames.indexOf(brandName);
    if (i >= 0) brandID = brandIDs.elementAt(i);

    return brandID;
  }

  private void getBrands()
    throws Exception
  {
    brandIDs.removeAllElements();
    brandNames.removeAllElements();

    brandIDs.addElement(new Integer(0));
    brandNames.addElement("");

    String query = " select ID," +
                          "\t Name" +
                   " from" +
                          "\t tblBrand" +
                   " order by Name";

    try
    {
      ResultSet resultSet = Params.db_statement.executeQuery(query);
      while (resultSet.next())
      {
        int brandID = resultSet.getInt(1);

        String brandName = resultSet.getString(2);

        if (brandName != null) brandName = brandName.trim();

        brandIDs.addElement(new Integer(brandID));
        brandNames.addElement(brandName);
      }

      resultSet.close();
    }
    catch (SQLException ex)
    {
        throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
    }

    // The same brand name list feeds two combos. The kit-tab brand is refreshed first, then the
    // product-tab brand, and each keeps its own previous selection.
    String currValue = (String)brand.getSelectedItem();
    brand.setDataList(brandNames);
    if (currValue != null) brand.setSelectedItem(currValue);
    brand.setPreferredSize(new Dimension(200, 20));

    // Re-selecting the previous brand here can fire the productBrand listeners. Their
    // currentBrandIndex guard only reacts if the restored index differs from the last one handled.
    currValue = (String)productBrand.getSelectedItem();
    productBrand.setDataList(brandNames);
    if (currValue != null) productBrand.setSelectedItem(currValue);
    productBrand.setPreferredSize(new Dimension(200, 20));
  }

  private String getProductDescription(int productID)
  {
    String productDescription = null;

    int i = productIDs.indexOf(new Integer(productID));
    if (i >= 0) productDescription = productDescriptions.elementAt(i);

    return productDescription;
  }

  private int getProductID(String productDescription)
  {
    Integer productID = new Integer(0);

    int i = productDescriptions.indexOf(productDescription);
    if (i >= 0) productID = productIDs.elementAt(i);

    return productID;
  }

  private void getProducts()
    throws Exception
  {
    productIDs.removeAllElements();
    productDescriptions.removeAllElements();

    productIDs.addElement(new Integer(0));
    productDescriptions.addElement("");

    String query = " select ID," +
                          "\t Description" +
                   " from" +
                          "\t tblPOSProduct";

    // Starts as null so the first condition can add " where ". With the single inactive filter,
    // only the " where " branch is ever reached.
    String whereClause = null;

    // Inactive
    if (inactive.getSelectedIndex() > 0)
    {
      // The raw indexes match booleanValue_YES (1, Inactive = 'T') and booleanValue_NO (2,
      // Inactive = 'F'). Index 0 adds no filter, so the whole product table is listed.
      if (inactive.getSelectedIndex() == 1)
      {
        if (whereClause == null)
          whereClause = " where Inactive = 'T'";
        else
          whereClause += " and Inactive = 'T'";
      }
      else if (inactive.getSelectedIndex() == 2)
      {
        if (whereClause == null)
          whereClause = " where Inactive = 'F'";
        else
          whereClause += " and Inactive = 'F'";
      }
    }

    if (whereClause != null)
    {
      query += whereClause;
    }

    query += " order by Description";

    try
    {
      ResultSet resultSet = Params.db_statement.executeQuery(query);
      while (resultSet.next())
      {
        int productID = resultSet.getInt(1);

        String productDescription = resultSet.getString(2);

        if (productDescription != null) productDescription = productDescription.trim();

        productIDs.addElement(new Integer(productID));
        productDescriptions.addElement(productDescription);
      }

      resultSet.close();
    }
    catch (SQLException ex)
    {
        throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
    }

    String currValue = (String)productDescription.getSelectedItem();
    productDescription.setDataList(productDescriptions);
    if (currValue != null) productDescription.setSelectedItem(currValue);
    productDescription.setPreferredSize(new Dimension(700, 20));
  }

  private String getSupplierName(int supplierID)
  {
    String supplierName = null;

    int i = supplierIDs.indexOf(new Integer(supplierID));
    if (i >= 0) supplierName = supplierNames.elementAt(i);

    return supplierName;
  }

  private int getSupplierID(String supplierName)
  {
    Integer supplierID = new Integer(0);

    int i = supplierNames.indexOf(supplierName);
    if (i >= 0) supplierID = supplierIDs.elementAt(i);

    return supplierID;
  }

  private void getSuppliers()
    throws Exception
  {
    supplierIDs.removeAllElements();
    supplierNames.removeAllElements();

    supplierIDs.addElement(new Integer(0));
    supplierNames.addElement("");

    String query = " select ID," +
                          "\t Name" +
                   " from" +
                          "\t tblSupplier" +
                   " where " +
                          " SupplierType = 2" +
                   " order by Name";

    try
    {
      ResultSet resultSet = Params.db_statement.executeQuery(query);
      while (resultSet.next())
      {
        int supplierID = resultSet.getInt(1);

        String supplierName = resultSet.getString(2);

        if (supplierName != null) supplierName = supplierName.trim();

        supplierIDs.addElement(new Integer(supplierID));
        supplierNames.addElement(supplierName);
      }

      resultSet.close();
    }
    catch (SQLException ex)
    {
        throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
    }

    String currValue = (String)supplier.getSelectedItem();
    supplier.setDataList(supplierNames);
    if (currValue != null) supplier.setSelectedItem(currValue);
    supplier.setPreferredSize(new Dimension(500, 20));
  }

  private String getBrandOwnerName(int brandOwnerID)
  {
    String brandOwnerName = null;

    int i = brandOwnerIDs.indexOf(new Integer(brandOwnerID));
    if (i >= 0) brandOwnerName = brandOwnerNames.elementAt(i);

    return brandOwnerName;
  }

  private int getBrandOwnerID(String brandOwnerName)
  {
    Integer brandOwnerID = new Integer(0);

    int i = brandOwnerNames.indexOf(brandOwnerName);
    if (i >= 0) brandOwnerID = brandOwnerIDs.elementAt(i);

    return brandOwnerID;
  }

  private void getBrandOwners()
    throws Exception
  {
    brandOwnerIDs.removeAllElements();
    brandOwnerNames.removeAllElements();

    brandOwnerIDs.addElement(new Integer(0));
    brandOwnerNames.addElement("");

    String query = " select ID," +
                          "\t Name" +
                   " from" +
                          "\t tblBrandOwner" +
                   " order by Name";

    try
    {
      ResultSet resultSet = Params.db_statement.executeQuery(query);
      while (resultSet.next())
      {
        int brandOwnerID = resultSet.getInt(1);

        String brandOwnerName = resultSet.getString(2);

        if (brandOwnerName != null) brandOwnerName = brandOwnerName.trim();

        brandOwnerIDs.addElement(new Integer(brandOwnerID));
        brandOwnerNames.addElement(brandOwnerName);
      }

      resultSet.close();
    }
    catch (SQLException ex)
    {
        throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
    }

    String currValue = (String)brandOwner.getSelectedItem();
    brandOwner.setDataList(brandOwnerNames);
    if (currValue != null) brandOwner.setSelectedItem(currValue);
    brandOwner.setPreferredSize(new Dimension(200, 20));
  }

  private String getProductCategoryName(int productCategoryID)
  {
    String productCategoryName = null;

    int i = productCategoryIDs.indexOf(new Integer(productCategoryID));
    if (i >= 0) productCategoryName = productCategoryNames.elementAt(i);

    return productCategoryName;
  }

  private int getProductCategoryID(String productCategoryName)
  {
    Integer productCategoryID = new Integer(0);

    int i = productCategoryNames.indexOf(productCategoryName);
    if (i >= 0) productCategoryID = productCategoryIDs.elementAt(i);

    return productCategoryID;
  }

  private void getProductCategories()
    throws Exception
  {
    productCategoryIDs.removeAllElements();
    productCategoryNames.removeAllElements();

    productCategoryIDs.addElement(new Integer(0));
    productCategoryNames.addElement("");

    String query = " select ID," +
                          "\t Name" +
                   " from" +
                          "\t tblPOSProductCategory";

    // With a brand chosen, only categories used by at least one product of that brand are listed.
    // With the blank brand (index 0), every category is listed.
    if (productBrand.getSelectedIndex() > 0)
    {
      // The brand ID comes from the name lookup, so it is an integer written into the query
      // unquoted. A name that is not found gives BrandID = 0.
      query += " where " +
               " ID in (select DISTINCT ProductCategoryID from tblPOSProduct where BrandID = " + getBrandID((String)productBrand.getSelectedItem()) + ")";
    }

    query += " order by Name";

    try
    {
      ResultSet resultSet = Params.db_statement.executeQuery(query);
      while (resultSet.next())
      {
        int productCategoryID = resultSet.getInt(1);

        String productCategoryName = resultSet.getString(2);

        if (productCategoryName != null) productCategoryName = productCategoryName.trim();

        productCategoryIDs.addElement(new Integer(productCategoryID));
        productCategoryNames.addElement(productCategoryName);
      }

      resultSet.close();
    }
    catch (SQLException ex)
    {
        throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
    }

    String currValue = (String)productCategory.getSelectedItem();
    productCategory.setDataList(productCategoryNames);
    if (currValue != null) productCategory.setSelectedItem(currValue);
    productCategory.setPreferredSize(new Dimension(200, 20));
  }

  private String getProductColourName(int productColourID)
  {
    String productColourName = null;

    int i = productColourIDs.indexOf(new Integer(productColourID));
    if (i >= 0) productColourName = productColourNames.elementAt(i);

    return productColourName;
  }

  private int getProductColourID(String productColourName)
  {
    Integer productColourID = new Integer(0);

    int i = productColourNames.indexOf(productColourName);
    if (i >= 0) productColourID = productColourIDs.elementAt(i);

    return productColourID;
  }

  private void getProductColours()
    throws Exception
  {
    productColourIDs.removeAllElements();
    productColourNames.removeAllElements();

    productColourIDs.addElement(new Integer(0));
    productColourNames.addElement("");

    String query = " select ID," +
                          "\t Name" +
                   " from" +
                          "\t tblPOSProductColour" +
                   " order by Name";

    try
    {
      ResultSet resultSet = Params.db_statement.executeQuery(query);
      while (resultSet.next())
      {
        int productColourID = resultSet.getInt(1);

        String productColourName = resultSet.getString(2);

        if (productColourName != null) productColourName = productColourName.trim();

        productColourIDs.addElement(new Integer(productColourID));
        productColourNames.addElement(productColourName);
      }

      resultSet.close();
    }
    catch (SQLException ex)
    {
        throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
    }

    String currValue = (String)productColour.getSelectedItem();
    productColour.setDataList(productColourNames);
    if (currValue != null) productColour.setSelectedItem(currValue);
    productColour.setPreferredSize(new Dimension(120, 20));
  }

  private String getProductSizeName(int productSizeID)
  {
    String productSizeName = null;

    int i = productSizeIDs.indexOf(new Integer(productSizeID));
    if (i >= 0) productSizeName = productSizeNames.elementAt(i);

    return productSizeName;
  }

  private int getProductSizeID(String productSizeName)
  {
    Integer productSizeID = new Integer(0);

    int i = productSizeNames.indexOf(productSizeName);
    if (i >= 0) productSizeID = productSizeIDs.elementAt(i);

    return productSizeID;
  }

  private void getProductSizes()
    throws Exception
  {
    productSizeIDs.removeAllElements();
    productSizeNames.removeAllElements();

    productSizeIDs.addElement(new Integer(0));
    productSizeNames.addElement("");

    String query = " select ID," +
                          "\t Name" +
                   " from" +
                          "\t tblPOSProductSize" +
                   " order by Name";

    try
    {
      ResultSet resultSet = Params.db_statement.executeQuery(query);
      while (resultSet.next())
      {
        int productSizeID = resultSet.getInt(1);

        String productSizeName = resultSet.getString(2);

        if (productSizeName != null) productSizeName = productSizeName.trim();

        productSizeIDs.addElement(new Integer(productSizeID));
        productSizeNames.addElement(productSizeName);
      }

      resultSet.close();
    }
    catch (SQLException ex)
    {
        throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
    }

    String currValue = (String)productSize.getSelectedItem();
    productSize.setDataList(productSizeNames);
    if (currValue != null) productSize.setSelectedItem(currValue);
    productSize.setPreferredSize(new Dimension(120, 20));
  }

  /**
   * Selects the productBrand's owner in the brandOwner combo. If the brand row is missing, or the
   * brand is blank (ID 0), brandOwnerID stays 0, which resolves to the blank owner placeholder
   * once the owners are loaded.
   */
  private void setBrandOwner()
    throws Exception
  {
    int brandOwnerID = 0;
    int brandID = getBrandID((String)productBrand.getSelectedItem());

    String query = " select BrandOwnerID" +
                   " from" +
                          "   tblBrand" +
                   " where" +
                          "  ID = " + brandID;

    try
    {
      ResultSet resultSet = Params.db_statement.executeQuery(query);

      // Only the first row is used, since a brand ID identifies a single tblBrand row.
      if (resultSet.next())
      {
        brandOwnerID = resultSet.getInt(1);
      }

      resultSet.close();
    }
    catch (SQLException ex)
    {
        throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
    }

    // getBrandOwnerName returns null for an owner ID not in the loaded list, and that null is
    // passed to setSelectedItem.
    brandOwner.setSelectedItem(getBrandOwnerName(brandOwnerID));
  }

  /**
   * Loads every dropdown in a fixed order. Brands are loaded before categories, so
   * getProductCategories sees the restored productBrand selection. The first loader to throw stops
   * all the later ones, and a single error dialog reports it.
   */
  public void loadDropdowns()
  {
    try
    {
      getWarehouses();
      getCustomers();
      getCustomerGroups();
      getCouriers();
      getUsers();
      getPOSKits();
      getProducts();
      getSuppliers();
      getBrands();
      getBrandOwners();
      getProductCategories();
      getProductColours();
      getProductSizes();
    }
    catch (Exception ex)
    {
      // The error is shown rather than thrown, so init() carries on to clear() even if only some
      // lists were loaded.
      JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
    }
  }

  /**
   * Must be called after construction and before the panel is used. It loads the lists, then
   * resets the fields to their defaults.
   */
  public void init()
  {
    posOrderNumber.setFormatStyle((byte) 0);

    loadDropdowns();

    // Runs after loading so every combo has its placeholder at index 0. setSelectedIndex(0) on an
    // empty combo would be out of range.
    clear();

    warehouseName.requestFocus();
  }

  /**
   * Resets every field to "any". Selecting the Inactive index fires its listeners and reloads the
   * product list.
   */
  public void clear()
  {
    posOrderNumber.setText("");
    warehouseName.setSelectedIndex(0);
    customerName.setSelectedIndex(0);
    customerGroup.setSelectedIndex(0);
    courierName.setSelectedIndex(0);
    requestedBy.setSelectedIndex(0);
    orderPlacedDateValue.setSelectedIndex(0);
    // Clearing the pickers is what switches the date filters off. getWhereClause only adds a date
    // condition when the "From" date, or both dates for "between", is non-null.
    orderPlacedDateFrom.setSelectedDate(null);
    orderPlacedDateTo.setSelectedDate(null);
    orderDispatchedDateValue.setSelectedIndex(0);
    orderDispatchedDateFrom.setSelectedDate(null);
    orderDispatchedDateTo.setSelectedDate(null);
    onHold.setSelectedIndex(0);
    picked.setSelectedIndex(0);
    orderDispatched.setSelectedIndex(0);

    posKitCode.setText("");
    posKitName.setSelectedIndex(0);
    brand.setSelectedIndex(0);

    productCode.setText("");
    productDescription.setSelectedIndex(0);
    supplier.setSelectedIndex(0);
    inactive.setSelectedIndex(0);
    // Resetting the brand can fire its listeners, which look up the owner and reload categories.
    // The later resets of brandOwner and productCategory then set those back to blank.
    productBrand.setSelectedIndex(0);
    brandOwner.setSelectedIndex(0);
    productCategory.setSelectedIndex(0);
    productColour.setSelectedIndex(0);
    productSize.setSelectedIndex(0);
    gender.setSelectedIndex(0);

    posOrderNumber.requestFocus();
  }

  /**
   * Overrides JPanel.addKeyListener to register the listener on every input field instead of on
   * the panel. Key presses go to the focused field, so a listener on the panel alone would miss
   * them. The listener is not added to the panel itself.
   */
  public void addKeyListener(KeyListener l)
  {
    posOrderNumber.addKeyListener(l);
    warehouseName.addKeyListener(l);
    customerName.addKeyListener(l);
    customerGroup.addKeyListener(l);
    courierName.addKeyListener(l);
    requestedBy.addKeyListener(l);
    orderPlacedDateValue.addKeyListener(l);
    orderPlacedDateFrom.addKeyListener(l);
    orderPlacedDateTo.addKeyListener(l);
    orderDispatchedDateValue.addKeyListener(l);
    orderDispatchedDateFrom.addKeyListener(l);
    orderDispatchedDateTo.addKeyListener(l);
    onHold.addKeyListener(l);
    picked.addKeyListener(l);
    orderDispatched.addKeyListener(l);

    posKitCode.addKeyListener(l);
    posKitName.addKeyListener(l);
    brand.addKeyListener(l);

    productCode.addKeyListener(l);
    productDescription.addKeyListener(l);
    supplier.addKeyListener(l);
    inactive.addKeyListener(l);
    productBrand.addKeyListener(l);
    brandOwner.addKeyListener(l);
    productCategory.addKeyListener(l);
    productColour.addKeyListener(l);
    productSize.addKeyListener(l);
    gender.addKeyListener(l);
  }

  /**
   * Focus goes to the order number field rather than to the panel.
   */
  public void requestFocus()
  {
    posOrderNumber.requestFocus();
  }

  /**
   * Builds the order search filter, starting with " where " and adding each active criterion with
   * " and ". It returns null when nothing is selected, so the caller must handle a missing clause.
   * The SQL refers to tblPOSOrder and tblCustomer, so the outer query must include both. For
   * example, a warehouse with ID 4 plus On hold = Yes gives " where tblPOSOrder.WarehouseID = 4
   * and tblPOSOrder.OnHold = 'T'".
   */
  public String getWhereClause()
    throws Exception
  {
    String whereClause = null;

    // Order number
    if (!posOrderNumber.getText().equals(""))
    {
      // The typed number is passed through StringManager.SQLStringFormat and wrapped in single
      // quotes, giving an exact match with no wildcards.
      if (whereClause == null)
        whereClause = " where tblPOSOrder.POSOrderNumber = '" + StringManager.SQLStringFormat(posOrderNumber.getText()) + "'";
      else
        whereClause += " and tblPOSOrder.POSOrderNumber = '" + StringManager.SQLStringFormat(posOrderNumber.getText()) + "'";
    }

    // Warehouse
    if (warehouseName.getSelectedIndex() != 0)
    {
      // The selected name is mapped back to its ID through the parallel vectors. A name that is
      // not found gives 0, so the query then looks for WarehouseID = 0.
      if (whereClause == null)
        whereClause = " where tblPOSOrder.WarehouseID = " + getWarehouseID((String)warehouseName.getSelectedItem());
      else
        whereClause += " and tblPOSOrder.WarehouseID = " + getWarehouseID((String)warehouseName.getSelectedItem());
    }

    // Customer
    if (customerName.getSelectedIndex() != 0)
    {
      if (whereClause == null)
        whereClause = " where tblPOSOrder.CustomerID = " + getCustomerID((String)customerName.getSelectedItem());
      else
        whereClause += " and tblPOSOrder.CustomerID = " + getCustomerID((String)customerName.getSelectedItem());
    }

    // Customer group
    if (customerGroup.getSelectedIndex() != 0)
    {
      // Group membership is checked through tblCustomerGroups against tblCustomer.ID, not
      // tblPOSOrder.CustomerID.
      if (whereClause == null)
        whereClause = " where tblCustomer.ID in (select CustomerID from tblCustomerGroups where CustomerGroupID = " + getCustomerGroupID((String)customerGroup.getSelectedItem()) + ")";
      else
        whereClause += " and tblCustomer.ID in (select CustomerID from tblCustomerGroups where CustomerGroupID = " + getCustomerGroupID((String)customerGroup.getSelectedItem()) + ")";
    }

    // Courier
    if (courierName.getSelectedIndex() != 0)
    {
      if (whereClause == null)
        whereClause = " where tblPOSOrder.CourierID = " + getCourierID((String)courierName.getSelectedItem());
      else
        whereClause += " and tblPOSOrder.CourierID = " + getCourierID((String)courierName.getSelectedItem());
    }

    // Requested by
    if (requestedBy.getSelectedIndex() != 0)
    {
      // The user ID is a string, so it is quoted. getUserID returns "" for an unknown name, which
      // gives RequestedBy = ''.
      if (whereClause == null)
        whereClause = " where tblPOSOrder.RequestedBy = '" + getUserID((String)requestedBy.getSelectedItem()) + "'";
      else
        whereClause += " and tblPOSOrder.RequestedBy = '" + getUserID((String)requestedBy.getSelectedItem()) + "'";
    }

    // Order placed date
    if (orderPlacedDateValue.getSelectedIndex() == dateValue_BETWEEN)
    {

      // A "between" filter needs both dates. If either is missing, no placed-date condition is
      // added at all, rather than a one-sided one.
      if ((orderPlacedDateFrom.getSelectedDate() != null) &&
          (orderPlacedDateTo.getSelectedDate() != null))
      {
        // Each date goes into a LightDateField set up with the application's display and database
        // formats, and the text from getDBQueryDate is placed directly into the SQL.
        LightDateField orderPlacedDtFrom = new LightDateField();
        orderPlacedDtFrom.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
        orderPlacedDtFrom.setDate(orderPlacedDateFrom.getSelectedDate());

        LightDateField orderPlacedDtTo = new LightDateField();
        orderPlacedDtTo.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
        orderPlacedDtTo.setDate(orderPlacedDateTo.getSelectedDate());

        String orderPlacedDateSearch = "tblPOSOrder.OrderPlacedDate between " + orderPlacedDtFrom.getDBQueryDate() + " and " + orderPlacedDtTo.getDBQueryDate();

        if (whereClause == null)
        {
          whereClause = " where " + orderPlacedDateSearch;
        }
        else
        {
          whereClause += " and " + orderPlacedDateSearch;
        }
      }
    }
    else
    {
      // For the other five operators only the "From" date is used. With no "From" date the filter
      // is skipped, whatever operator is selected.
      if (orderPlacedDateFrom.getSelectedDate() != null)
      {
        LightDateField orderPlacedDt = new LightDateField();
        orderPlacedDt.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
        orderPlacedDt.setDate(orderPlacedDateFrom.getSelectedDate());

        String orderPlacedDateSearch = null;

        // The selected index is mapped to an operator: 0 "=", 1 "<", 2 "<=", 3 ">", 4 ">=". For
        // example, index 2 with a chosen date gives "tblPOSOrder.OrderPlacedDate <= " followed by
        // that date's query text.
        if (orderPlacedDateValue.getSelectedIndex() == dateValue_EQUAL)
        {
          orderPlacedDateSearch = "tblPOSOrder.OrderPlacedDate = " + orderPlacedDt.getDBQueryDate();
        }
        else if (orderPlacedDateValue.getSelectedIndex() == dateValue_LESS_THAN)
        {
          orderPlacedDateSearch = "tblPOSOrder.OrderPlacedDate < " + orderPlacedDt.getDBQueryDate();
        }
        else if (orderPlacedDateValue.getSelectedIndex() == dateValue_LESS_THAN_OR_EQUAL)
        {
          orderPlacedDateSearch = "tblPOSOrder.OrderPlacedDate <= " + orderPlacedDt.getDBQueryDate();
        }
        else if (orderPlacedDateValue.getSelectedIndex() == dateValue_GREATER_THAN)
        {
          orderPlacedDateSearch = "tblPOSOrder.OrderPlacedDate > " + orderPlacedDt.getDBQueryDate();
        }
        else if (orderPlacedDateValue.getSelectedIndex() == dateValue_GREATER_THAN_OR_EQUAL)
        {
          orderPlacedDateSearch = "tblPOSOrder.OrderPlacedDate >= " + orderPlacedDt.getDBQueryDate();
        }

        // Stays null only if the index matches none of the five operators, in which case nothing
        // is added.
        if (orderPlacedDateSearch != null)
        {
          if (whereClause == null)
          {
            whereClause = " where " + orderPlacedDateSearch;
          }
          else
          {
            whereClause += " and " + orderPlacedDateSearch;
          }
        }
      }
    }

    // Order dispatched date
    if (orderDispatchedDateValue.getSelectedIndex() == dateValue_BETWEEN)
    {

      // Same rules as the placed date, applied to OrderDispatchedDate: "between" needs both
      // pickers set, and the other operators use only the "From" picker.
      if ((orderDispatchedDateFrom.getSelectedDate() != null) &&
          (orderDispatchedDateTo.getSelectedDate() != null))
      {
        LightDateField orderDispatchedDtFrom = new LightDateField();
        orderDispatchedDtFrom.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
        orderDispatchedDtFrom.setDate(orderDispatchedDateFrom.getSelectedDate());

        LightDateField orderDispatchedDtTo = new LightDateField();
        orderDispatchedDtTo.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
        orderDispatchedDtTo.setDate(orderDispatchedDateTo.getSelectedDate());

        String orderDispatchedDateSearch = "tblPOSOrder.OrderDispatchedDate between " + orderDispatchedDtFrom.getDBQueryDate() + " and " + orderDispatchedDtTo.getDBQueryDate();

        if (whereClause == null)
        {
          whereClause = " where " + orderDispatchedDateSearch;
        }
        else
        {
          whereClause += " and " + orderDispatchedDateSearch;
        }
      }
    }
    else
    {
      if (orderDispatchedDateFrom.getSelectedDate() != null)
      {
        LightDateField orderDispatchedDt = new LightDateField();
        orderDispatchedDt.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
        orderDispatchedDt.setDate(orderDispatchedDateFrom.getSelectedDate());

        String orderDispatchedDateSearch = null;

        if (orderDispatchedDateValue.getSelectedIndex() == dateValue_EQUAL)
        {
          orderDispatchedDateSearch = "tblPOSOrder.OrderDispatchedDate = " + orderDispatchedDt.getDBQueryDate();
        }
        else if (orderDispatchedDateValue.getSelectedIndex() == dateValue_LESS_THAN)
        {
          orderDispatchedDateSearch = "tblPOSOrder.OrderDispatchedDate < " + orderDispatchedDt.getDBQueryDate();
        }
        else if (orderDispatchedDateValue.getSelectedIndex() == dateValue_LESS_THAN_OR_EQUAL)
        {
          orderDispatchedDateSearch = "tblPOSOrder.OrderDispatchedDate <= " + orderDispatchedDt.getDBQueryDate();
        }
        else if (orderDispatchedDateValue.getSelectedIndex() == dateValue_GREATER_THAN)
        {
          orderDispatchedDateSearch = "tblPOSOrder.OrderDispatchedDate > " + orderDispatchedDt.getDBQueryDate();
        }
        else if (orderDispatchedDateValue.getSelectedIndex() == dateValue_GREATER_THAN_OR_EQUAL)
        {
          orderDispatchedDateSearch = "tblPOSOrder.OrderDispatchedDate >= " + orderDispatchedDt.getDBQueryDate();
        }

        if (orderDispatchedDateSearch != null)
        {
          if (whereClause == null)
          {
            whereClause = " where " + orderDispatchedDateSearch;
          }
          else
          {
            whereClause += " and " + orderDispatchedDateSearch;
          }
        }
      }
    }

    // Index 0 adds nothing, booleanValue_YES adds OnHold = 'T' and booleanValue_NO adds OnHold =
    // 'F'.
    if (onHold.getSelectedIndex() > 0)
    {
      if (onHold.getSelectedIndex() == booleanValue_YES)
      {
        if (whereClause == null)
          whereClause = " where tblPOSOrder.OnHold = 'T'";
        else
        {
          whereClause += " and tblPOSOrder.OnHold = 'T'";
        }
      }
      else if (onHold.getSelectedIndex() == booleanValue_NO)
      {
        if (whereClause == null)
          whereClause = " where " + "tblPOSOrder.OnHold = 'F'";
        else
        {
          whereClause += " and tblPOSOrder.OnHold = 'F'";
        }
      }
    }

    // Same tri-state mapping as On hold, applied to the Picked flag.
    if (picked.getSelectedIndex() > 0)
    {
      if (picked.getSelectedIndex() == booleanValue_YES)
      {
        if (whereClause == null)
          whereClause = " where tblPOSOrder.Picked = 'T'";
        else
        {
          whereClause += " and tblPOSOrder.Picked = 'T'";
        }
      }
      else if (picked.getSelectedIndex() == booleanValue_NO)
      {
        if (whereClause == null)
          whereClause = " where " + "tblPOSOrder.Picked = 'F'";
        else
        {
          whereClause += " and tblPOSOrder.Picked = 'F'";
        }
      }
    }

    // "Dispatched" has no flag column. Yes means a dispatch date is recorded and No means it is
    // null. This can be combined with the dispatched-date filters above.
    if (orderDispatched.getSelectedIndex() > 0)
    {
      if (orderDispatched.getSelectedIndex() == booleanValue_YES)
      {
        if (whereClause == null)
          whereClause = " where tblPOSOrder.OrderDispatchedDate is not null";
        else
        {
          whereClause += " and tblPOSOrder.OrderDispatchedDate is not null";
        }
      }
      else if (orderDispatched.getSelectedIndex() == booleanValue_NO)
      {
        if (whereClause == null)
          whereClause = " where " + "tblPOSOrder.OrderDispatchedDate is null";
        else
        {
          whereClause += " and tblPOSOrder.OrderDispatchedDate is null";
        }
      }
    }

    // Kit criteria keep orders that have at least one order item whose kit matches. The kit
    // clause, which brings its own " where ", is put inside an IN subquery over tblPOSOrderItem
    // left-joined to tblPOSKit.
    String posKitWhereClause = getPOSKitWhereClause();
    if (posKitWhereClause != null)
    {
      if (whereClause == null)
        whereClause = " where tblPOSOrder.ID in (select tblPOSOrderItem.POSOrderID from tblPOSOrderItem left join tblPOSKit on tblPOSKit.ID = tblPOSOrderItem.POSKitID " + posKitWhereClause + ")";
      else
        whereClause += " and tblPOSOrder.ID in (select tblPOSOrderItem.POSOrderID from tblPOSOrderItem left join tblPOSKit on tblPOSKit.ID = tblPOSOrderItem.POSKitID " + posKitWhereClause + ")";
    }

    // Product criteria keep an order if the product appears either as a direct order item or
    // inside a kit on the order. The same product clause is inserted into both subqueries, which
    // are joined with OR, and the whole is bracketed so it combines with the earlier conditions as
    // one "and" term.
    String posProductWhereClause = getProductWhereClause();
    if (posProductWhereClause != null)
    {
      // The second subquery goes from order item to kit, then to kit items, then to product
      // through tblPOSKitItem.ProductID, so a product filter also matches orders that only contain
      // it as a kit part.
      if (whereClause == null)
        whereClause = " where ((tblPOSOrder.ID in (select tblPOSOrderItem.POSOrderID from tblPOSOrderItem left join tblPOSProduct on tblPOSProduct.ID = tblPOSOrderItem.POSProductID " + posProductWhereClause + "))    or  (tblPOSOrder.ID in (select tblPOSOrderItem.POSOrderID from ((tblPOSOrderItem left join tblPOSKit on tblPOSKit.ID = tblPOSOrderItem.POSKitID) left join tblPOSKitItem on tblPOSKitItem.POSKitID = tblPOSKit.ID) left join tblPOSProduct on tblPOSProduct.ID = tblPOSKitItem.ProductID " + posProductWhereClause + ")))";
      else
        whereClause += " and    ((tblPOSOrder.ID in (select tblPOSOrderItem.POSOrderID from tblPOSOrderItem left join tblPOSProduct on tblPOSProduct.ID = tblPOSOrderItem.POSProductID " + posProductWhereClause + "))     or  (tblPOSOrder.ID in (select tblPOSOrderItem.POSOrderID from ((tblPOSOrderItem left join tblPOSKit on tblPOSKit.ID = tblPOSOrderItem.POSKitID) left join tblPOSKitItem on tblPOSKitItem.POSKitID = tblPOSKit.ID) left join tblPOSProduct on tblPOSProduct.ID = tblPOSKitItem.ProductID " + posProductWhereClause + ")))";
    }

    // Null means no criteria. Otherwise the text begins with " where " and is meant to be appended
    // to a query that selects from tblPOSOrder.
    return whereClause;
  }

  /**
   * Builds the kit-tab filter on tblPOSKit columns, starting with its own " where ", or returns
   * null if code, name and brand are all blank. getWhereClause places it inside a subquery. It is
   * public, so other callers can also use it.
   */
  public String getPOSKitWhereClause()
    throws Exception
  {
    String whereClause = null;

    // Code
    if (!posKitCode.getText().equals(""))
    {
      // The kit code is an exact match on KitCode, passed through StringManager.SQLStringFormat
      // and quoted like the order number.
      if (whereClause == null)
        whereClause = " where tblPOSKit.KitCode = '" + StringManager.SQLStringFormat(posKitCode.getText()) + "'";
      else
        whereClause += " and tblPOSKit.KitCode = '" + StringManager.SQLStringFormat(posKitCode.getText()) + "'";
    }

    // Name
    if (posKitName.getSelectedIndex() != 0)
    {
      if (whereClause == null)
        whereClause = " where tblPOSKit.ID = " + getPOSKitID((String)posKitName.getSelectedItem());
      else
        whereClause += " and tblPOSKit.ID = " + getPOSKitID((String)posKitName.getSelectedItem());
    }

    // Brand
    if (brand.getSelectedIndex() != 0)
    {
      // The brand is read from the kit-tab combo, but its ID comes from the brand lists shared
      // with the product tab.
      if (whereClause == null)
        whereClause = " where tblPOSKit.BrandID = " + getBrandID((String)brand.getSelectedItem());
      else
        whereClause += " and tblPOSKit.BrandID = " + getBrandID((String)brand.getSelectedItem());
    }

    return whereClause;
  }

  /**
   * Builds the product-tab filter on tblPOSProduct columns, or returns null if nothing is set.
   * getWhereClause uses the same text in both the direct-item and the kit-item subqueries, so
   * every column referenced here must be reachable through tblPOSProduct in both joins.
   */
  public String getProductWhereClause()
    throws Exception
  {
    String whereClause = null;

    // Code
    if (!productCode.getText().equals(""))
    {
      if (whereClause == null)
        whereClause = " where tblPOSProduct.ProductCode = '" + StringManager.SQLStringFormat(productCode.getText()) + "'";
      else
        whereClause += " and tblPOSProduct.ProductCode = '" + StringManager.SQLStringFormat(productCode.getText()) + "'";
    }

    // Name
    if (productDescription.getSelectedIndex() != 0)
    {
      if (whereClause == null)
        whereClause = " where tblPOSProduct.ID = " + getProductID((String)productDescription.getSelectedItem());
      else
        whereClause += " and tblPOSProduct.ID = " + getProductID((String)productDescription.getSelectedItem());
    }

    // Supplier
    if (supplier.getSelectedIndex() != 0)
    {
      if (whereClause == null)
        whereClause = " where tblPOSProduct.SupplierID = " + getSupplierID((String)supplier.getSelectedItem());
      else
        whereClause += " and tblPOSProduct.SupplierID = " + getSupplierID((String)supplier.getSelectedItem());
    }

    // Inactive
    if (inactive.getSelectedIndex() > 0)
    {
      // Uses the same Yes/No index mapping as the order flags: 1 gives Inactive = 'T' and 2 gives
      // Inactive = 'F'.
      if (inactive.getSelectedIndex() == booleanValue_YES)
      {
        if (whereClause == null)
          whereClause = " where tblPOSProduct.Inactive = 'T'";
        else
          whereClause += " and tblPOSProduct.Inactive = 'T'";
      }
      else if (inactive.getSelectedIndex() == booleanValue_NO)
      {
        if (whereClause == null)
          whereClause = " where tblPOSProduct.Inactive = 'F'";
        else
          whereClause += " and tblPOSProduct.Inactive = 'F'";
      }
    }

    // Brand
    if (productBrand.getSelectedIndex() != 0)
    {
      if (whereClause == null)
        whereClause = " where tblPOSProduct.BrandID = " + getBrandID((String)productBrand.getSelectedItem());
      else
        whereClause += " and tblPOSProduct.BrandID = " + getBrandID((String)productBrand.getSelectedItem());
    }

    // Brand owner
    if (brandOwner.getSelectedIndex() != 0)
    {
      // Filters by owner through tblBrand, so it matches products of any brand owned by that
      // owner. The owner combo is set automatically when a brand is picked, so it normally repeats
      // the brand filter.
      if (whereClause == null)
        whereClause = " where tblPOSProduct.BrandID in (select ID from tblBrand where BrandOwnerID = " + getBrandOwnerID((String)brandOwner.getSelectedItem()) + ")";
      else
        whereClause += " and tblPOSProduct.BrandID in (select ID from tblBrand where BrandOwnerID = " + getBrandOwnerID((String)brandOwner.getSelectedItem()) + ")";
    }

    // Product category
    if (productCategory.getSelectedIndex() != 0)
    {
      if (whereClause == null)
        whereClause = " where tblPOSProduct.ProductCategoryID = " + getProductCategoryID((String)productCategory.getSelectedItem());
      else
        whereClause += " and tblPOSProduct.ProductCategoryID = " + getProductCategoryID((String)productCategory.getSelectedItem());
    }

    // Product colour
    if (productColour.getSelectedIndex() != 0)
    {
      if (whereClause == null)
        whereClause = " where tblPOSProduct.ProductColourID = " + getProductColourID((String)productColour.getSelectedItem());
      else
        whereClause += " and tblPOSProduct.ProductColourID = " + getProductColourID((String)productColour.getSelectedItem());
    }

    // Product size
    if (productSize.getSelectedIndex() != 0)
    {
      if (whereClause == null)
        whereClause = " where tblPOSProduct.ProductSizeID = " + getProductSizeID((String)productSize.getSelectedItem());
      else
        whereClause += " and tblPOSProduct.ProductSizeID = " + getProductSizeID((String)productSize.getSelectedItem());
    }

    // Gender
    if (gender.getSelectedIndex() > 0)
    {
      // The combo position is written as the GenderID. For example, the third entry (index 2)
      // gives GenderID = 2. Index 0 is treated as "any gender", so POSProduct.genders must start
      // with its blank/any entry.
      if (whereClause == null)
        whereClause = " where tblPOSProduct.GenderID = " + gender.getSelectedIndex();
      else
        whereClause += " and tblPOSProduct.GenderID = " + gender.getSelectedIndex();
    }

    // Null means no product criteria, and getWhereClause then adds no product subqueries.
    return whereClause;
  }
}
