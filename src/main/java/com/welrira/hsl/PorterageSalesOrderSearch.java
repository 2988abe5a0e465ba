/*
 * Builds a Swing search form for porterage sales orders and turns what the user fills in into an
 * SQL where clause. Building the panel lays out the order fields above a tab pane of order details
 * and product criteria. init then fills each database-backed dropdown through the shared
 * statements on Params, resets every field and sets focus. Each lookup dropdown is backed by two
 * parallel vectors, IDs and display names at matching positions, with a blank entry at position 0
 * that means no filter. getWhereClause reads the fields, maps chosen names back to IDs through
 * those vectors, and joins one condition per filled field with and, putting the product conditions
 * from getProductWhereClause in a subquery over order items.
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
 * The panel holds no search results. A host embeds it, calls init once Params has its database
 * statements, and reads getWhereClause when a search runs.
 */
class PorterageSalesOrderSearch extends JPanel
{
   /**
    * Choices for the three-state yes/no filters. Position 0 is blank and means the field is not
    * filtered, which is why the clause builders test for an index above 0 before matching 1 or 2.
    */
   public final static String[] booleanValues = { "", "Yes", "No" };
   
   /**
    * Positions in booleanValues that are compared with getSelectedIndex. Yes becomes the stored
    * flag 'T' and No becomes 'F' when clauses are built.
    */
   public final static int booleanValue_YES = 1;
   public final static int booleanValue_NO  = 2;
   
   public final static String booleanValue_YES_VAL = "Yes";
   public final static String booleanValue_NO_VAL  = "No";

   public final static String[] matchingValues = { "Starts with", "Contains", "Ends with" };

   /**
    * Positions of the entries in matchingValues, in the same order as that array.
    */
   public final static int matchingValue_STARTS_WITH = 0;
   public final static int matchingValue_CONTAINS    = 1;
   public final static int matchingValue_ENDS_WITH   = 2;

   /**
    * Comparison operators offered for the order-placed date. The position chosen decides which SQL
    * operator getWhereClause writes, and only "between" uses the second date picker.
    */
   public final static String[] dateValues = { "=", "<", "<=", ">", ">=", "between" };

   /**
    * Positions in dateValues. They must stay in step with that array, because both the operator
    * listener and getWhereClause compare the selected index against these numbers.
    */
   public final static int dateValue_EQUAL                 = 0;
   public final static int dateValue_LESS_THAN             = 1;
   public final static int dateValue_LESS_THAN_OR_EQUAL    = 2;
   public final static int dateValue_GREATER_THAN          = 3;
   public final static int dateValue_GREATER_THAN_OR_EQUAL = 4;
   public final static int dateValue_BETWEEN               = 5;

   private Object parent;
   /**
    * Owner window for the error dialogs shown when a dropdown load throws.
    */
   private JFrame parentFrame;

   /**
    * Any non-empty text here, including spaces alone, adds an exact-match condition on the sales
    * order number.
    */
   private FormattedTextField  porterageSalesOrderNumber         = new FormattedTextField(6);
   private AutoCompleteComboBox porterageCustomerName           = new AutoCompleteComboBox(new Vector<String>());
   private AutoCompleteComboBox customerName                     = new AutoCompleteComboBox(new Vector<String>());
   private AutoCompleteComboBox customerGroup                    = new AutoCompleteComboBox(new Vector<String>());
   /**
    * Yes/no/blank filter on the free-of-charge flag, driven by position in booleanValues.
    */
   private JComboBox           freeOfCharge                     = new JComboBox(booleanValues);
   private AutoCompleteComboBox  requestedBy                      = new AutoCompleteComboBox(new Vector<String>());
   private AutoCompleteComboBox  authorisedBy                     = new AutoCompleteComboBox(new Vector<String>());
   private AutoCompleteComboBox  freeOfChargeReason               = new AutoCompleteComboBox(new Vector<String>());
   private AutoCompleteComboBox  costCentre                       = new AutoCompleteComboBox(new Vector<String>());
   private AutoCompleteComboBox  orderPlacedBy                    = new AutoCompleteComboBox(new Vector<String>());
   /**
    * Operator selector for the order-placed date. Its action listener, added in detailsPanel,
    * shows or hides the second date picker.
    */
   private JComboBox           orderPlacedDateValue             = new JComboBox(dateValues);
   /**
    * Both pickers are created in detailsPanel rather than here, because each one is an anonymous
    * subclass that overrides commitEdit.
    */
   private JDatePicker           orderPlacedDateFrom;
   private JLabel         orderPlacedDateToLabel           = new JLabel("  and: ");
   private JDatePicker           orderPlacedDateTo;
   private TextField  customerReference                = new TextField(10);
   private TextField  productCode                      = new TextField(6);
   private AutoCompleteComboBox  productDescription               = new AutoCompleteComboBox(new Vector<String>());
   private AutoCompleteComboBox  supplier                         = new AutoCompleteComboBox(new Vector<String>());
   private JComboBox           inactive                         = new JComboBox(booleanValues);
   private AutoCompleteComboBox  brand                            = new AutoCompleteComboBox(new Vector<String>());
   private AutoCompleteComboBox  brandOwner                       = new AutoCompleteComboBox(new Vector<String>());
   private AutoCompleteComboBox  productCategory                  = new AutoCompleteComboBox(new Vector<String>());
   private AutoCompleteComboBox  variety                          = new AutoCompleteComboBox(new Vector<String>());
   private AutoCompleteComboBox  variant                          = new AutoCompleteComboBox(new Vector<String>());
   private AutoCompleteComboBox  productLevel                     = new AutoCompleteComboBox(new Vector<String>());
   private AutoCompleteComboBox  palletType                       = new AutoCompleteComboBox(new Vector<String>());
   private AutoCompleteComboBox  dutyType                         = new AutoCompleteComboBox(new Vector<String>());
   private TextField  commodityCode                    = new TextField(15);
   private TextField  bottleBarcode                    = new TextField(15);
   private TextField  caseBarcode                      = new TextField(15);
   private TextField  sageProductCodeBottle            = new TextField(15);
   private TextField  sageProductCodeCase              = new TextField(15);
   private JComboBox           legalDueDiligence                = new JComboBox(booleanValues);
      
   /**
    * Parallel lists: the ID at a position belongs to the name at the same position. Each loader
    * clears both lists and re-adds the blank 0 entry first, so position 0 of every pair is the
    * no-choice value that dropdown index 0 shows.
    */
   private Vector<Integer>     porterageCustomerIDs                          = new Vector<Integer>();
   private Vector<String>      porterageCustomerNames                        = new Vector<String>();
   private Vector<Integer>     customerIDs                          = new Vector<Integer>();
   private Vector<String>      customerNames                        = new Vector<String>();
   private Vector<Integer>     customerGroupIDs                      = new Vector<Integer>();
   private Vector<String>      customerGroupNames                    = new Vector<String>();
   private Vector<Integer>     freeOfChargeReasonIDs                 = new Vector<Integer>();
   private Vector<String>      freeOfChargeReasonNames               = new Vector<String>();
   private Vector<Integer>     costCentreIDs                         = new Vector<Integer>();
   private Vector<String>      costCentreNames                       = new Vector<String>();
   /**
    * User IDs are strings, so the blank entry at position 0 is an empty string rather than 0. One
    * name list feeds three dropdowns.
    */
   private Vector<String>      userIDs                              = new Vector<String>();
   private Vector<String>      userNames                            = new Vector<String>();
   private Vector<Integer>     productIDs                           = new Vector<Integer>();
   private Vector<String>      productDescriptions                   = new Vector<String>();
   private Vector<Integer>     supplierIDs                           = new Vector<Integer>();
   private Vector<String>      supplierNames                         = new Vector<String>();
   private Vector<Integer>     brandIDs                              = new Vector<Integer>();
   private Vector<String>      brandNames                            = new Vector<String>();
   private Vector<Integer>     brandOwnerIDs                         = new Vector<Integer>();
   private Vector<String>      brandOwnerNames                       = new Vector<String>();
   private Vector<Integer>     productCategoryIDs                    = new Vector<Integer>();
   private Vector<String>      productCategoryNames                  = new Vector<String>();
   /**
    * Varieties and variants have no IDs. The text itself goes into the where clause, so these
    * lists hold names only.
    */
   private Vector<String>      varieties                            = new Vector<String>();
   private Vector<String>      variants                             = new Vector<String>();
   private Vector<Integer>     productLevelIDs                       = new Vector<Integer>();
   private Vector<String>      productLevelNames                     = new Vector<String>();
   private Vector<Integer>     palletTypeIDs                         = new Vector<Integer>();
   private Vector<String>      palletTypeNames                       = new Vector<String>();
   
   /**
    * Last brand index the brand listeners acted on. Both an action and an item listener fire on
    * one selection. Comparing against this value lets only the first of them reload the dependent
    * lists, and the second then sees no change.
    */
   private int currentBrandIndex = 0;
       
   /**
    * Builds and wires the layout only. No database access happens here, so the dropdowns stay
    * empty until init or loadDropdowns runs.
    */
   PorterageSalesOrderSearch(Object parent, JFrame parentFrame)
   {
      this.parent      = parent;
      this.parentFrame = parentFrame;
      
      setupPanel();
   }
   
   /**
    * Lays out the upper order fields as pairs of rows: a heading row of labels over a row of
    * inputs. Labels made of spaces act as spacers so each heading sits above its input, and they
    * line up only while the inputs keep the widths the loaders set. The finished header goes North
    * and a tab pane with the order details and product criteria goes Center.
    */
   private void setupPanel()
   {
      // Strict is set on dropdowns whose text is later turned back into an ID by a name lookup. A
      // name missing from the list would resolve to ID 0 in the where clause.
      porterageCustomerName.setEditable(true);
      porterageCustomerName.setBackground(Color.white);
      porterageCustomerName.setStrict(true);
   
      customerName.setEditable(true);
      customerName.setBackground(Color.white);
      customerName.setStrict(true);
   
      customerGroup.setEditable(true);
      customerGroup.setBackground(Color.white);
      customerGroup.setStrict(true);
   
      // Override preferred size
      freeOfCharge.setPreferredSize(new Dimension(50, 20));
   
      requestedBy.setEditable(true);
      requestedBy.setBackground(Color.white);
      // deriveFont(Font.PLAIN) keeps the combo's current face and size and only sets the style to
      // plain.
      requestedBy.setFont(requestedBy.getFont().deriveFont(Font.PLAIN));
      requestedBy.setStrict(true);
   
      authorisedBy.setEditable(true);
      authorisedBy.setBackground(Color.white);
      authorisedBy.setFont(authorisedBy.getFont().deriveFont(Font.PLAIN));
      authorisedBy.setStrict(true);
   
      freeOfChargeReason.setEditable(true);
      freeOfChargeReason.setBackground(Color.white);
      freeOfChargeReason.setFont(freeOfChargeReason.getFont().deriveFont(Font.PLAIN));
      freeOfChargeReason.setStrict(true);
   
      costCentre.setEditable(true);
      costCentre.setBackground(Color.white);
      costCentre.setFont(costCentre.getFont().deriveFont(Font.PLAIN));
      costCentre.setStrict(true);
      
      // Heading row over row1Panel. The spacer label pushes the second heading along so it sits
      // roughly above the customer dropdown.
      JPanel row0Panel = new JPanel();
      row0Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
      row0Panel.add(new JLabel("Number:"));
      row0Panel.add(new JLabel("          "));
      row0Panel.add(new JLabel("Porterage customer:"));
      row0Panel.setBorder(new EmptyBorder(0, 5, 0, 5));

      JPanel row1Panel = new JPanel();
      row1Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
      row1Panel.add(porterageSalesOrderNumber);
      row1Panel.add(porterageCustomerName);
   
      JPanel row2Panel = new JPanel();
      row2Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
      row2Panel.add(new JLabel("Customer:"));
      row2Panel.setBorder(new EmptyBorder(0, 5, 0, 5));
   
      JPanel row3Panel = new JPanel();
      row3Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
      row3Panel.add(customerName);
   
      JPanel row4Panel = new JPanel();
      row4Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
      row4Panel.add(new JLabel("Customer group:"));
      row4Panel.setBorder(new EmptyBorder(0, 5, 0, 5));
   
      JPanel row5Panel = new JPanel();
      row5Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
      row5Panel.add(customerGroup);
      
      // Headings for the free-of-charge row. Each run of spaces is sized to cover the input below
      // the previous heading plus its gap label in row7Panel.
      JPanel row6Panel = new JPanel();
      row6Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
      row6Panel.add(new JLabel("F.O.C."));
      row6Panel.add(new JLabel("           "));
      row6Panel.add(new JLabel("Requested by:"));
      row6Panel.add(new JLabel("                   "));
      row6Panel.add(new JLabel("Authorised by:"));
      row6Panel.add(new JLabel("                    "));
      row6Panel.add(new JLabel("Reason:"));
      row6Panel.add(new JLabel("                                                        "));
      row6Panel.add(new JLabel("Cost centre:"));
      row6Panel.setBorder(new EmptyBorder(0, 5, 0, 5));

      // Inputs for the free-of-charge group, separated by two-space labels that the heading
      // spacers in row6Panel allow for.
      JPanel row7Panel = new JPanel();
      row7Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
      row7Panel.add(freeOfCharge);
      row7Panel.add(new JLabel("  "));
      row7Panel.add(requestedBy);
      row7Panel.add(new JLabel("  "));
      row7Panel.add(authorisedBy);
      row7Panel.add(new JLabel("  "));
      row7Panel.add(freeOfChargeReason);
      row7Panel.add(new JLabel("  "));
      row7Panel.add(costCentre);

      // Vertical stack of the row pairs, with 2-pixel struts inside a pair and 5-pixel struts
      // between pairs.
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

      // Putting the box in a left-aligned FlowLayout panel keeps it at its preferred width instead
      // of stretching it across the North region.
      JPanel titlePanel = new JPanel();
      titlePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
      titlePanel.add(titleBox1);
      
      JPanel detailsPanel = new JPanel();
      detailsPanel.setLayout(new BorderLayout());
      detailsPanel.add(titlePanel, "North");
      
      // Tabs for the remaining criteria. The product tab nests a second tab pane of its own.
      JTabbedPane porterageSalesOrderPane = new JTabbedPane();

      // Besides returning panels, these two builders configure the shared field objects and
      // register the date-operator and brand listeners, so they must run during construction
      // before any field is used.
      porterageSalesOrderPane.add("Details", detailsPanel());
      porterageSalesOrderPane.add("Product(s)", productsPanel());

      // The vertical gap of 10 separates the fixed header from the tab pane below it.
      setLayout(new BorderLayout(0, 10));
      add(detailsPanel, "North");
      add(porterageSalesOrderPane, "Center");
      setBorder(new EmptyBorder(5, 5, 5, 5));
   }
   
   /**
    * Builds the Details tab with three label/field rows: who placed the order, when it was placed,
    * and the customer reference. It also creates both date pickers and ties the visibility of the
    * second picker to the chosen operator.
    */
   private JPanel detailsPanel()
   {
      orderPlacedBy.setEditable(true);
      orderPlacedBy.setBackground(Color.white);
      orderPlacedBy.setFont(orderPlacedBy.getFont().deriveFont(Font.PLAIN));
      orderPlacedBy.setStrict(true);

      // Not editable, so only the six listed operators can be chosen. The background is copied
      // from a fresh JPanel so the selector matches the surrounding panel colour rather than the
      // white of the editable fields.
      orderPlacedDateValue.setEditable(false);
      orderPlacedDateValue.setBackground(new JPanel().getBackground());
      orderPlacedDateValue.setPreferredSize(new Dimension(70, 20));
      orderPlacedDateValue.addActionListener
         (
            new ActionListener()
            {
               // Fires whenever the operator changes, including changes made from code such as
               // clear resetting it to index 0, which hides the second picker again.
               public void actionPerformed(ActionEvent ae)
               {
                  // Only "between" needs a second date. For any other operator the to-picker is
                  // hidden, and getWhereClause ignores it.
                  if(orderPlacedDateValue.getSelectedIndex() == dateValue_BETWEEN)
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
            }
         );
   
      // If the user types only part of a date, any month or year missing from the date model is
      // taken from Params.getCurrentDate before the normal commit. For example, typing just a day
      // of 14 commits the 14th of the current month and year. An exception while filling in a part
      // is swallowed so the commit still goes ahead with whatever the model holds.
      orderPlacedDateFrom = new JDatePicker()
      {
         public void commitEdit()
         {
            if (!dateModel.isSet(Calendar.MONTH))
            {
               try
               { 
                  dateModel.set(Calendar.MONTH, Params.getCurrentDate().get(Calendar.MONTH));
               }
               catch (Exception e) {}
            }
      
            if (!dateModel.isSet(Calendar.YEAR))
            {
               try
               { 
                  dateModel.set(Calendar.YEAR, Params.getCurrentDate().get(Calendar.YEAR)); 
               }
               catch (Exception e) {}
            }
      
            // Runs last so the base commit sees the month and year filled in above.
            super.commitEdit();
         }
      };
      orderPlacedDateFrom.setPreferredSize(new Dimension(110, 20));
      orderPlacedDateFrom.setEditable(true);

      // Same completion rule as the from-picker: a missing month or year is taken from the current
      // date before committing.
      orderPlacedDateTo = new JDatePicker()
      {
         public void commitEdit()
         {
            if (!dateModel.isSet(Calendar.MONTH))
            {
               try
               { 
                  dateModel.set(Calendar.MONTH, Params.getCurrentDate().get(Calendar.MONTH));
               }
               catch (Exception e) {}
            }
      
            if (!dateModel.isSet(Calendar.YEAR))
            {
               try
               { 
                  dateModel.set(Calendar.YEAR, Params.getCurrentDate().get(Calendar.YEAR)); 
               }
               catch (Exception e) {}
            }
      
            super.commitEdit();
         }
      };
      orderPlacedDateTo.setPreferredSize(new Dimension(110, 20));
      orderPlacedDateTo.setEditable(true);
   
      // Hidden at start to match the default "=" operator. The listener above shows them only
      // while "between" is selected.
      orderPlacedDateToLabel.setVisible(false);
      orderPlacedDateTo.setVisible(false);

      JPanel orderPlacedByPanel = new JPanel();
      orderPlacedByPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
      orderPlacedByPanel.add(orderPlacedBy);
   
      JPanel orderPlacedPanel = new JPanel();
      orderPlacedPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
      orderPlacedPanel.add(orderPlacedDateValue);
      orderPlacedPanel.add(new JLabel("  "));
      orderPlacedPanel.add(orderPlacedDateFrom);
      orderPlacedPanel.add(orderPlacedDateToLabel);
      orderPlacedPanel.add(orderPlacedDateTo);

      JPanel customerReferencePanel = new JPanel(); 
      customerReferencePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
      customerReferencePanel.add(customerReference);
      
      JPanel labelsPanel = new JPanel();
      // Three label rows face three field rows. The larger 7-pixel gap on the labels against the
      // 3-pixel gap on the taller field panels keeps each label level with its field.
      labelsPanel.setLayout(new GridLayout(3, 0, 0, 7));
      labelsPanel.add(new JLabel("Order placed by: "));
      labelsPanel.add(new JLabel("Order placed: "));
      labelsPanel.add(new JLabel("Customer reference: "));

      JPanel fieldsPanel = new JPanel();
      fieldsPanel.setLayout(new GridLayout(3, 0, 0, 3));
      fieldsPanel.add(orderPlacedByPanel);
      fieldsPanel.add(orderPlacedPanel);
      fieldsPanel.add(customerReferencePanel);
   
      JPanel detailsPanel = new JPanel();
      detailsPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
      detailsPanel.add(labelsPanel);
      detailsPanel.add(fieldsPanel);
      detailsPanel.setBorder(new EmptyBorder(5, 5, 5, 0));
      
      return(detailsPanel);
   }
   
   /**
    * Builds the Product(s) tab: code, description, supplier and inactive flag in a header, with a
    * nested tab pane below that holds the detailed product attributes.
    */
   private JPanel productsPanel()
   {
      productDescription.setEditable(true);
      productDescription.setBackground(Color.white);
      productDescription.setStrict(true);
   
      supplier.setEditable(true);
      supplier.setBackground(Color.white);
      supplier.setStrict(true);

      // Heading row for code and description. The spacer label moves the description heading over
      // to the start of the description dropdown.
      JPanel row0Panel = new JPanel();
      row0Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
      row0Panel.add(new JLabel("Code:"));
      row0Panel.add(new JLabel("              "));
      row0Panel.add(new JLabel("Description:"));
      row0Panel.setBorder(new EmptyBorder(0, 5, 0, 5));
   
      JPanel row1Panel = new JPanel();
      row1Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
      row1Panel.add(productCode);
      row1Panel.add(productDescription);
      
      JPanel row2Panel = new JPanel();
      row2Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
      row2Panel.add(new JLabel("Supplier:"));
      row2Panel.setBorder(new EmptyBorder(0, 5, 0, 5));
   
      JPanel row3Panel = new JPanel();
      row3Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
      row3Panel.add(supplier);
      // Inline label so the inactive filter shares the supplier row instead of taking a heading
      // row of its own.
      row3Panel.add(new JLabel("     Inactive: "));
      row3Panel.add(inactive);
   
      Box titleBox1 = Box.createVerticalBox();
      titleBox1.add(row0Panel);
      titleBox1.add(Box.createVerticalStrut(2));
      titleBox1.add(row1Panel);
      titleBox1.add(Box.createVerticalStrut(2));
      titleBox1.add(row2Panel);
      titleBox1.add(Box.createVerticalStrut(2));
      titleBox1.add(row3Panel);
   
      JPanel titlePanel = new JPanel();
      titlePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
      titlePanel.add(titleBox1);
            
      JPanel detailsPanel = new JPanel();
      detailsPanel.setLayout(new BorderLayout());
      detailsPanel.add(titlePanel, "North");

      // Nested tab pane with a single Details tab, built by setupProductDetailsPanel.
      JTabbedPane productPane = new JTabbedPane();
      productPane.add("Details", setupProductDetailsPanel());     
   
      JPanel topPanel = new JPanel();
      topPanel.setLayout(new BorderLayout());
      topPanel.add(detailsPanel, "North");

      JPanel productsPanel = new JPanel(); 
      // Same arrangement as the outer panel: header North, tab pane Center, with a 10-pixel
      // vertical gap.
      productsPanel.setLayout(new BorderLayout(0, 10));
      productsPanel.add(topPanel, "North");
      productsPanel.add(productPane, "Center");
      productsPanel.setBorder(new EmptyBorder(5, 5, 5, 5));

      return(productsPanel);
   }

   /**
    * Configures the product-attribute fields and lays them out in two columns of seven label/field
    * rows. It also attaches the brand listeners that keep the owner, category and variety lists in
    * step with the chosen brand.
    */
   private JPanel setupProductDetailsPanel()
   {
      brand.setEditable(true);
      brand.setBackground(Color.white);
      brand.setFont(brand.getFont().deriveFont(Font.PLAIN));
      brand.setStrict(true);
      // When the brand changes, this looks up the brand's owner and reloads categories and
      // varieties filtered to that brand. It then puts back any category and variety the user had
      // already chosen.
      brand.addActionListener
         (
            new ActionListener()
            {
               public void actionPerformed(ActionEvent ae)
               {
                  // Guards against repeat work. The item listener below reacts to the same
                  // selection, and whichever of the two runs first updates currentBrandIndex so
                  // the other one skips.
                  if(brand.getSelectedIndex() != currentBrandIndex)
                  {
                     currentBrandIndex = brand.getSelectedIndex();

                     // Read before the reload, because getProductCategories and getVarieties
                     // replace the lists these combos show.
                     String currProductCategory = (String)productCategory.getSelectedItem();
                     String currVariety         = (String)variety.getSelectedItem();
               
                     try
                     { 
                        setBrandOwner(); 
                        getProductCategories(); 
                        getVarieties(); 
                     }
                     catch (Exception ex) 
                     { 
                        // A failed lookup is reported but not rethrown, so the earlier choices
                        // below are still restored.
                        JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE); 
                     }
               
                     // Only a non-blank earlier choice is put back. A blank one would just mean
                     // position 0, which the reload already shows.
                     if((currProductCategory != null) && (!currProductCategory.equals("")))
                     {
                        productCategory.setSelectedItem(currProductCategory);
                     }
               
                     if((currVariety != null) && (!currVariety.equals("")))
                     {
                        variety.setSelectedItem(currVariety);
                     }
                  }
               }
            }
         );
      // Reacts only to the SELECTED event of an item change, because switching items also delivers
      // a DESELECTED event for the old item. Apart from that, its body matches the action
      // listener.
      brand.addItemListener
         (
            new ItemListener()
            {
               public void itemStateChanged(ItemEvent ie)
               {
                  if((ie.getStateChange() == ItemEvent.SELECTED) && (brand.getSelectedIndex() != currentBrandIndex))
                  {
                     currentBrandIndex = brand.getSelectedIndex();

                     String currProductCategory = (String)productCategory.getSelectedItem();
                     String currVariety         = (String)variety.getSelectedItem();
               
                     try
                     {
                        setBrandOwner(); 
                        getProductCategories(); 
                        getVarieties(); 
                     }
                     catch (Exception ex) 
                     { 
                        JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE); 
                     }
               
                     if((currProductCategory != null) && (!currProductCategory.equals("")))
                     {
                        productCategory.setSelectedItem(currProductCategory);
                     }
               
                     if((currVariety != null) && (!currVariety.equals("")))
                     {
                        variety.setSelectedItem(currVariety);
                     }
                  }
               }
            }
         );

      brandOwner.setEditable(true);
      brandOwner.setBackground(Color.white);
      brandOwner.setFont(brandOwner.getFont().deriveFont(Font.PLAIN));
      brandOwner.setStrict(true);

      productCategory.setEditable(true);
      productCategory.setBackground(Color.white);
      productCategory.setFont(productCategory.getFont().deriveFont(Font.PLAIN));
      productCategory.setStrict(true);

      // Variety and variant are not strict, so text that is not in the list can be entered.
      // getProductWhereClause then matches that literal text.
      variety.setEditable(true);
      variety.setBackground(Color.white);
      variety.setFont(variety.getFont().deriveFont(Font.PLAIN));
      variety.setStrict(false);

      variant.setEditable(true);
      variant.setBackground(Color.white);
      variant.setFont(variant.getFont().deriveFont(Font.PLAIN));
      variant.setStrict(false);

      productLevel.setEditable(true);
      productLevel.setBackground(Color.white);
      productLevel.setFont(productLevel.getFont().deriveFont(Font.PLAIN));
      productLevel.setStrict(true);

      palletType.setEditable(true);
      palletType.setBackground(Color.white);
      palletType.setFont(palletType.getFont().deriveFont(Font.PLAIN));
      palletType.setStrict(true);
      
      dutyType.setEditable(true);
      dutyType.setBackground(Color.white);
      dutyType.setFont(dutyType.getFont().deriveFont(Font.PLAIN));
      dutyType.setStrict(true);
      // The duty type choices come from the fixed Duty.dutyTypes list rather than the database,
      // and no blank entry is added here. getProductWhereClause uses the selected position itself
      // as the DutyTypeID, so the order of that list must line up with the stored IDs.
      dutyType.setDataList(Arrays.asList(Duty.dutyTypes));
      dutyType.setPreferredSize(new Dimension(120, 20));
   
      // Override preferred size
      legalDueDiligence.setPreferredSize(new Dimension(50, 20));
   
      JPanel brandPanel = new JPanel();
      brandPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
      brandPanel.add(brand);
   
      JPanel brandOwnerPanel = new JPanel();
      brandOwnerPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
      brandOwnerPanel.add(brandOwner);
   
      JPanel productCategoryPanel = new JPanel();
      productCategoryPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
      productCategoryPanel.add(productCategory);
   
      JPanel varietyPanel = new JPanel();
      varietyPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
      varietyPanel.add(variety);
   
      JPanel variantPanel = new JPanel();
      variantPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
      variantPanel.add(variant);
   
      JPanel productLevelPanel = new JPanel();
      productLevelPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
      productLevelPanel.add(productLevel);
   
      JPanel palletTypePanel = new JPanel();
      palletTypePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
      palletTypePanel.add(palletType);
   
      JPanel dutyTypePanel = new JPanel();
      dutyTypePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
      dutyTypePanel.add(dutyType);
   
      JPanel commodityCodePanel = new JPanel();
      commodityCodePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
      commodityCodePanel.add(commodityCode);
   
      JPanel bottleBarcodePanel = new JPanel();
      bottleBarcodePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
      bottleBarcodePanel.add(bottleBarcode);
   
      JPanel caseBarcodePanel = new JPanel();
      caseBarcodePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
      caseBarcodePanel.add(caseBarcode);
   
      JPanel sageProductCodeBottlePanel = new JPanel();
      sageProductCodeBottlePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
      sageProductCodeBottlePanel.add(sageProductCodeBottle);
   
      JPanel sageProductCodeCasePanel = new JPanel();
      sageProductCodeCasePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
      sageProductCodeCasePanel.add(sageProductCodeCase);
   
      JPanel legalDueDiligencePanel = new JPanel();
      legalDueDiligencePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
      legalDueDiligencePanel.add(legalDueDiligence);
   
      // Left column of labels, seven rows to match fieldsPanel1, using the same 7-versus-3 pixel
      // gaps to keep labels level with the fields.
      JPanel labelsPanel1 = new JPanel();
      labelsPanel1.setLayout(new GridLayout(7, 0, 0, 7));
      labelsPanel1.add(new JLabel("Brand: "));
      labelsPanel1.add(new JLabel("Owner: "));
      labelsPanel1.add(new JLabel("Category: "));
      labelsPanel1.add(new JLabel("Variety: "));
      labelsPanel1.add(new JLabel("Variant: "));
      labelsPanel1.add(new JLabel("Level: "));
      labelsPanel1.add(new JLabel("Pallet type: "));

      JPanel fieldsPanel1 = new JPanel();
      fieldsPanel1.setLayout(new GridLayout(7, 0, 0, 3));
      fieldsPanel1.add(brandPanel);
      fieldsPanel1.add(brandOwnerPanel);
      fieldsPanel1.add(productCategoryPanel);
      fieldsPanel1.add(varietyPanel);
      fieldsPanel1.add(variantPanel);
      fieldsPanel1.add(productLevelPanel);
      fieldsPanel1.add(palletTypePanel);

      JPanel detailsPanel1 = new JPanel();
      detailsPanel1.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
      detailsPanel1.add(labelsPanel1);
      detailsPanel1.add(fieldsPanel1);
      // The 40-pixel right border is the gap between the left and right columns.
      detailsPanel1.setBorder(new EmptyBorder(0, 0, 0, 40));

      // Right column labels for the tax, code and flag fields, again seven rows to match
      // fieldsPanel2.
      JPanel labelsPanel2 = new JPanel();
      labelsPanel2.setLayout(new GridLayout(7, 0, 0, 7));
      labelsPanel2.add(new JLabel("Duty type: "));
      labelsPanel2.add(new JLabel("Commodity code: "));
      labelsPanel2.add(new JLabel("Bottle barcode: "));
      labelsPanel2.add(new JLabel("Case barcode: "));
      labelsPanel2.add(new JLabel("Sage product code (bottle): "));
      labelsPanel2.add(new JLabel("Sage product code (case): "));
      labelsPanel2.add(new JLabel("Legal due diligence: "));

      JPanel fieldsPanel2 = new JPanel();
      fieldsPanel2.setLayout(new GridLayout(7, 0, 0, 3));
      fieldsPanel2.add(dutyTypePanel);
      fieldsPanel2.add(commodityCodePanel);
      fieldsPanel2.add(bottleBarcodePanel);
      fieldsPanel2.add(caseBarcodePanel);
      fieldsPanel2.add(sageProductCodeBottlePanel);
      fieldsPanel2.add(sageProductCodeCasePanel);
      fieldsPanel2.add(legalDueDiligencePanel);

      JPanel detailsPanel2 = new JPanel();
      detailsPanel2.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
      detailsPanel2.add(labelsPanel2);
      detailsPanel2.add(fieldsPanel2);

      JPanel detailsPanel = new JPanel();
      detailsPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
      detailsPanel.add(detailsPanel1);
      detailsPanel.add(detailsPanel2);
      detailsPanel.setBorder(new EmptyBorder(10, 10, 10, 10));

      return(detailsPanel);
   }
   
   /**
    * Looks up the name by the ID's position. An ID that is not loaded gives null. ID 0 gives the
    * blank name, because position 0 pairs 0 with "".
    */
   private String getPorterageCustomerName(int porterageCustomerID)
   {
      String porterageCustomerName = null;

      int i = porterageCustomerIDs.indexOf(Integer.valueOf(porterageCustomerID));
      if(i >= 0)
      {
         porterageCustomerName = porterageCustomerNames.elementAt(i);
      }

      return(porterageCustomerName);
   }

   /**
    * Takes the first position whose name equals the argument, so two customers with the same
    * display name both resolve to the earlier ID. An unknown or null name gives 0.
    */
   private int getPorterageCustomerID(String porterageCustomerName)
   {
      Integer porterageCustomerID = new Integer(0);

      int i = porterageCustomerNames.indexOf(porterageCustomerName);
      if(i >= 0)
      {
         porterageCustomerID = porterageCustomerIDs.elementAt(i);
      }

      return(porterageCustomerID);
   }

   /**
    * Reloads the porterage customer list from the database while keeping the current selection if
    * its name is still present. It then widens the dropdown for the long labels that combine name
    * and address.
    */
   private void getPorterageCustomers() throws Exception
   {
      porterageCustomerIDs.removeAllElements();
      porterageCustomerNames.removeAllElements();

      // The blank entry goes in first so that dropdown index 0 stays the no-filter choice after
      // every reload.
      porterageCustomerIDs.addElement(new Integer(0));
      porterageCustomerNames.addElement("");

      // Only customers flagged Porterage = 'T' are listed, sorted by trading name. The left join
      // keeps customers with no address row, whose address parts then come back as null.
      String query = " select tblCustomer.ID,\t" +
                     " tblCustomer.TradingName," +
                     "        tblAddress.Line1," +
                     "        tblAddress.Line2," +
                     "        tblAddress.Line3," +
                     "        tblAddress.Town," +
                     "        tblAddress.County," +
                     "        tblAddress.Postcode," +
                     "        tblAddress.Country " +
                     "from   tblCustomer left join tblAddress on " +
                     "    tblAddress.ID = tblCustomer.AddressID " +
                     "where  tblCustomer.Porterage = 'T' " + 
                     "order by tblCustomer.TradingName";

      try
      {
         ResultSet resultSet = Params.db_statement.executeQuery(query);

         while(resultSet.next())
         {
            int customerID                  = resultSet.getInt(1);
            String  customerName            = resultSet.getString(2);
            String  addressLine1            = resultSet.getString(3);
                    resultSet.getString(4);
                    resultSet.getString(5);
            String  addressTown             = resultSet.getString(6);
                    resultSet.getString(7);
            String  addressPostcode         = resultSet.getString(8);
                    resultSet.getString(9);

            // A row with no trading name adds neither an ID nor a name, which keeps the two lists
            // aligned.
            if(customerName != null)
            {
               // The label stored and shown is whatever Params.getCustomerName builds from the
               // trimmed trading name and the three address parts. getPorterageCustomerID must
               // later receive exactly that label.
               customerName = Params.getCustomerName(customerName.trim(), addressLine1, addressTown, addressPostcode);

               porterageCustomerIDs.addElement(new Integer(customerID));
               porterageCustomerNames.addElement(customerName);
            }
         }
      
         resultSet.close();
      }
      catch(java.sql.SQLException ex)
      {
         // Rewraps the SQL failure as a plain Exception whose message carries the driver message,
         // the SQLState in brackets and the vendor error code, which is the text the error dialogs
         // display.
         throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
      }

      // Keeps the user's current choice across the reload: read it before the list is replaced,
      // then select it again if it was not null.
      String currValue = (String)porterageCustomerName.getSelectedItem();
      porterageCustomerName.setDataList(porterageCustomerNames);
      if(currValue != null)
      {
         porterageCustomerName.setSelectedItem(currValue);
      }
      porterageCustomerName.setPreferredSize(new Dimension(700, 20));
   }

   /**
    * Name for a customer ID, null when the ID is not in the list. The blank entry makes ID 0
    * return "".
    */
   private String getCustomerName(int customerID)
   {
      String customerName = null;

      int i = customerIDs.indexOf(Integer.valueOf(customerID));
      if(i >= 0)
      {
         customerName = customerNames.elementAt(i);
      }

      return(customerName);
   }

   /**
    * First match wins for duplicate display names. An unknown name gives 0.
    */
   private int getCustomerID(String customerName)
   {
      Integer customerID = new Integer(0);

      int i = customerNames.indexOf(customerName);
      if(i >= 0)
      {
         customerID = customerIDs.elementAt(i);
      }

      return(customerID);
   }

   /**
    * Same load and label building as for porterage customers but without the Porterage filter, so
    * every customer is listed, porterage ones included.
    */
   private void getCustomers() throws Exception
   {
      customerIDs.removeAllElements();
      customerNames.removeAllElements();

      customerIDs.addElement(new Integer(0));
      customerNames.addElement("");

      String query = " select tblCustomer.ID,\t" +
                     " tblCustomer.TradingName," +
                     "        tblAddress.Line1," +
                     "        tblAddress.Line2," +
                     "        tblAddress.Line3," +
                     "        tblAddress.Town," +
                     "        tblAddress.County," +
                     "        tblAddress.Postcode," +
                     "        tblAddress.Country " +
                     "from   tblCustomer left join tblAddress on "+
                     "    tblAddress.ID = tblCustomer.AddressID " +
                     "order by tblCustomer.TradingName";

      try
      {
         ResultSet resultSet = Params.db_statement.executeQuery(query);

         while(resultSet.next())
         {
            int customerID                  = resultSet.getInt(1);
            String  customerName            = resultSet.getString(2);
            String  addressLine1            = resultSet.getString(3);
                    resultSet.getString(4);
                    resultSet.getString(5);
            String  addressTown             = resultSet.getString(6);
                    resultSet.getString(7);
            String  addressPostcode         = resultSet.getString(8);
                    resultSet.getString(9);

            if(customerName != null)
            {
               customerName = Params.getCustomerName(customerName.trim(), addressLine1, addressTown, addressPostcode);

               customerIDs.addElement(new Integer(customerID));
               customerNames.addElement(customerName);
            }
         }

         resultSet.close();
      }
      catch(java.sql.SQLException ex)
      {
         throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
      }

      String currValue = (String)customerName.getSelectedItem();
      customerName.setDataList(customerNames);
      if(currValue != null)
      {
         customerName.setSelectedItem(currValue);
      }
      customerName.setPreferredSize(new Dimension(700, 20));
   }

   /**
    * Group ID for a name, taking the first match. An unknown name gives 0.
    */
   private int getCustomerGroupID(String customerGroupName)
   {
      Integer customerGroupID = new Integer(0);

      int i = customerGroupNames.indexOf(customerGroupName);
      if(i >= 0)
      {
         customerGroupID = customerGroupIDs.elementAt(i);
      }

      return(customerGroupID);
   }

   /**
    * Unlike the other name lookups, this one defaults to "" rather than null when the ID is
    * missing.
    */
   private String getCustomerGroupName(int customerGroupID)
   {
      String customerGroupName = "";

      int i = customerGroupIDs.indexOf(Integer.valueOf(customerGroupID));
      if(i >= 0)
      {
         customerGroupName = customerGroupNames.elementAt(i);
      }

      return(customerGroupName);
   }

   /**
    * Reloads customer groups sorted by name, keeping the current selection.
    */
   private void getCustomerGroups() throws Exception
   {
      customerGroupIDs.removeAllElements();
      customerGroupNames.removeAllElements();

      customerGroupIDs.addElement(new Integer(0));
      customerGroupNames.addElement("");

      String query = " select ID,\t" +
                     " Name " +
                     "from\t tblCustomerGroup " +
                     "order by Name";

      try
      {
         ResultSet resultSet = Params.db_statement.executeQuery(query);
         
         while(resultSet.next())
         {
            int     customerGroupID   = resultSet.getInt(1);
            String  customerGroupName = resultSet.getString(2);

            // Here a null name is not skipped. It is added as null next to its ID, so both lists
            // stay the same length.
            if(customerGroupName != null)
            {
               customerGroupName = customerGroupName.trim();
            }

            customerGroupIDs.addElement(new Integer(customerGroupID));
            customerGroupNames.addElement(customerGroupName);
         }
         
         resultSet.close();
      }
      catch(java.sql.SQLException ex)
      {
         throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
      }

      String currValue = (String)customerGroup.getSelectedItem();
      customerGroup.setDataList(customerGroupNames);
      if(currValue != null)
      {
         customerGroup.setSelectedItem(currValue);
      }
      customerGroup.setPreferredSize(new Dimension(300, 20));
   }

   /**
    * A null ID is treated as "", which matches the blank entry at position 0 and so returns "".
    * Any ID not found also gives "".
    */
   private String getUserName(String userID)
   {
      String userName = "";

      if(userID == null)
      {
         userID = "";
      }

      int i = userIDs.indexOf(userID);
      if(i >= 0)
      {
         userName = userNames.elementAt(i);
      }

      return(userName);
   }

   /**
    * Maps the displayed name back to the user ID. When a user had no name, getUsers stored the ID
    * as the name, so looking up that text returns the same ID. A null or unknown name gives "".
    */
   private String getUserID(String userName)
   {
      String userID = "";
      
      if(userName == null)
      {
         userName = "";
      }
     
      int i = userNames.indexOf(userName);
      if(i >= 0)
      {
         userID = userIDs.elementAt(i);
      }
      
      return(userID);
   }
   
   /**
    * Reloads the user list. The one name vector is then shared by the order-placed-by,
    * requested-by and authorised-by dropdowns.
    */
   private void getUsers() throws Exception
   {
      userIDs.removeAllElements();
      userNames.removeAllElements();
      
      userIDs.addElement("");
      userNames.addElement("");

      String query = " select UserID,\t" +
                     " UserName " +
                     "from\t tblUser " +
                     "order by UserName";

      try
      {
         ResultSet resultSet = Params.db_statement.executeQuery(query);

         while(resultSet.next())
         {
            String  userID   = resultSet.getString(1);
            String  userName = resultSet.getString(2);

            // Both values are trimmed so the comparisons in getUserID and the IDs written into the
            // where clause carry no padding.
            if(userID != null)
            {
               userID = userID.trim();
            }

            if(userName != null)
            {
               userName = userName.trim();
            }

            // If no user name is set then use the UserID instead
            if((userName == null || userName.equals("")) && userID != null)
            {
               userName = userID;
            }
            
            // Rows are added even when the user ID is null, so names and IDs stay aligned position
            // by position.
            userIDs.addElement(userID);
            userNames.addElement(userName);
         }

         resultSet.close();
      }
      catch(java.sql.SQLException ex)
      {
         throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
      }

      // Only the order-placed-by dropdown gets its earlier selection restored. The requested-by
      // and authorised-by dropdowns just receive the new list.
      String currValue = (String)orderPlacedBy.getSelectedItem();
      orderPlacedBy.setDataList(userNames);
      if(currValue != null)
      {
         orderPlacedBy.setSelectedItem(currValue);
      }
      orderPlacedBy.setPreferredSize(new Dimension(110, 20));
      
      // All three dropdowns are given the same Vector object, so any later change to userNames
      // affects each of them.
      requestedBy.setDataList(userNames);
      authorisedBy.setDataList(userNames);
      
      requestedBy.setPreferredSize(new Dimension(120, 20));
      authorisedBy.setPreferredSize(new Dimension(120, 20));
   }

   /**
    * Reason name for an ID, null when the ID is missing. ID 0 gives "".
    */
   private String getFreeOfChargeReasonName(int freeOfChargeReasonID)
   {
      String freeOfChargeReasonName = null;

      int i = freeOfChargeReasonIDs.indexOf(Integer.valueOf(freeOfChargeReasonID));
      if(i >= 0)
      {
         freeOfChargeReasonName = freeOfChargeReasonNames.elementAt(i);
      }

      return(freeOfChargeReasonName);
   }

   /**
    * Reason ID for a name, taking the first match. An unknown name gives 0.
    */
   private int getFreeOfChargeReasonID(String freeOfChargeReasonName)
   {
      Integer freeOfChargeReasonID = new Integer(0);

      int i = freeOfChargeReasonNames.indexOf(freeOfChargeReasonName);
      if(i >= 0)
      {
         freeOfChargeReasonID = freeOfChargeReasonIDs.elementAt(i);
      }

      return(freeOfChargeReasonID);
   }

   /**
    * Reloads the free-of-charge reasons sorted by name. Unlike most loaders, it does not read and
    * restore the current selection around setDataList.
    */
   private void getFreeOfChargeReasons() throws Exception
   {
      freeOfChargeReasonIDs.removeAllElements();
      freeOfChargeReasonNames.removeAllElements();

      freeOfChargeReasonIDs.addElement(new Integer(0));
      freeOfChargeReasonNames.addElement("");

      String query = " select ID,\t" +
                     " Name " +
                     "from\t tblFOCReason " +
                     "order by Name";

      try
      {
         ResultSet resultSet = Params.db_statement.executeQuery(query);

         while(resultSet.next())
         {
            int     freeOfChargeReasonID   = resultSet.getInt(1);
            String  freeOfChargeReasonName = resultSet.getString(2);

            if(freeOfChargeReasonName != null)
            {
               freeOfChargeReasonName = freeOfChargeReasonName.trim();
            }

            freeOfChargeReasonIDs.addElement(new Integer(freeOfChargeReasonID));
            freeOfChargeReasonNames.addElement(freeOfChargeReasonName);
         }

         resultSet.close();
      }
      catch(java.sql.SQLException ex)
      {
         throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
      }

      freeOfChargeReason.setDataList(freeOfChargeReasonNames);
      freeOfChargeReason.setPreferredSize(new Dimension(200, 20));   
   }

   /**
    * Cost centre name for an ID, null when the ID is missing. ID 0 gives "".
    */
   private String getCostCentreName(int costCentreID)
   {
      String costCentreName = null;

      int i = costCentreIDs.indexOf(Integer.valueOf(costCentreID));
      if(i >= 0)
      {
         costCentreName = costCentreNames.elementAt(i);
      }

      return(costCentreName);
   }

   /**
    * Cost centre ID for a name, taking the first match. An unknown name gives 0.
    */
   private int getCostCentreID(String costCentreName)
   {
      Integer costCentreID = new Integer(0);

      int i = costCentreNames.indexOf(costCentreName);
      if(i >= 0)
      {
         costCentreID = costCentreIDs.elementAt(i);
      }

      return(costCentreID);
   }

   /**
    * Reloads cost centres sorted by name, again without restoring the earlier selection.
    */
   private void getCostCentres() throws Exception
   {
      costCentreIDs.removeAllElements();
      costCentreNames.removeAllElements();

      costCentreIDs.addElement(new Integer(0));
      costCentreNames.addElement("");

      String query = " select ID,\t" +
                     " Name " +
                     "from\t tblCostCentre " +
                     "order by Name";

      try
      {
         ResultSet resultSet = Params.db_statement.executeQuery(query);

         while(resultSet.next())
         {
            int     costCentreID   = resultSet.getInt(1);
            String  costCentreName = resultSet.getString(2);

            if(costCentreName != null)
            {
               costCentreName = costCentreName.trim();
            }

            costCentreIDs.addElement(new Integer(costCentreID));
            costCentreNames.addElement(costCentreName);
         }
      
         resultSet.close();
      }
      catch(java.sql.SQLException ex)
      {
         throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
      }
      
      costCentre.setDataList(costCentreNames);
      costCentre.setPreferredSize(new Dimension(200, 20));
   }

   /**
    * Description for a product ID, null when the ID is missing. ID 0 gives "".
    */
   private String getProductDescription(int productID)
   {
      String productDescription = null;

      int i = productIDs.indexOf(Integer.valueOf(productID));
      if(i >= 0)
      {
         productDescription = productDescriptions.elementAt(i);
      }

      return(productDescription);
   }

   /**
    * Product ID for a description. Products with identical descriptions all resolve to the first
    * one loaded, so a search by description filters on that product's ID only.
    */
   private int getProductID(String productDescription)
   {
      Integer productID = new Integer(0);

      int i = productDescriptions.indexOf(productDescription);
      if(i >= 0)
      {
         productID = productIDs.elementAt(i);
      }

      return(productID);
   }

   /**
    * Loads every product by description, keeping the current selection, and gives the dropdown a
    * 700-pixel width.
    */
   private void getProducts() throws Exception
   {
      productIDs.removeAllElements();
      productDescriptions.removeAllElements();

      productIDs.addElement(new Integer(0));
      productDescriptions.addElement("");

      String query = " select ID,\t" + 
                     " Description " +
                     "from\t tblProduct " +
                     "order by Description";

      try
      {
         ResultSet resultSet = Params.db_statement.executeQuery(query);

         while(resultSet.next())
         {
            int     productID   = resultSet.getInt(1);
            String  productDescription  = resultSet.getString(2);

            if(productDescription != null)
            {
               productDescription = productDescription.trim();
            }

            productIDs.addElement(new Integer(productID));
            productDescriptions.addElement(productDescription);
         }
      
         resultSet.close();
      }
      catch(java.sql.SQLException ex)
      {
         throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
      }

      String currValue = (String)productDescription.getSelectedItem();
      productDescription.setDataList(productDescriptions);
      if(currValue != null)
      {
         productDescription.setSelectedItem(currValue);
      }
      productDescription.setPreferredSize(new Dimension(700, 20));
   }

   private String getSupplierName(int supplierID)
   {
      String supplierName = null;

      int i = supplierIDs.indexOf(Integer.valueOf(supplierID));
      if(i >= 0)
      {
         supplierName = supplierNames.elementAt(i);
      }

      return(supplierName);
   }

   private int getSupplierID(String supplierName)
   {
      Integer supplierID = new Integer(0);

      int i = supplierNames.indexOf(supplierName);
      if(i >= 0)
      {
         supplierID = supplierIDs.elementAt(i);
      }

      return(supplierID);
   }

   /**
    * Reloads suppliers, listing only rows whose SupplierType is 1, sorted by name and keeping the
    * current selection.
    */
   private void getSuppliers() throws Exception
   {
      supplierIDs.removeAllElements();
      supplierNames.removeAllElements();

      supplierIDs.addElement(new Integer(0));
      supplierNames.addElement("");

      String query = " select ID,\t" +
                     " Name " +
                     "from\t tblSupplier " +
                     "where  SupplierType = 1 " +
                     "order by Name";

      try
      {
         ResultSet  resultSet  = Params.db_statement.executeQuery(query);

         while(resultSet.next())
         {
            int    supplierID   = resultSet.getInt(1);
            String supplierName = resultSet.getString(2);

            if(supplierName != null)
            {
               supplierName = supplierName.trim();
            }

            supplierIDs.addElement(new Integer(supplierID));
            supplierNames.addElement(supplierName);
         }

         resultSet.close();
      }
      catch(java.sql.SQLException ex)
      {
         throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
      }

      String currValue = (String)supplier.getSelectedItem();
      supplier.setDataList(supplierNames);
      if(currValue != null)
      {
         supplier.setSelectedItem(currValue);
      }
      supplier.setPreferredSize(new Dimension(500, 20));
   }

   /**
    * Brand name for an ID, null when the ID is missing. ID 0 gives "".
    */
   private String getBrandName(int brandID)
   {
      String brandName = null;

      int i = brandIDs.indexOf(Integer.valueOf(brandID));
      if(i >= 0)
      {
         brandName = brandNames.elementAt(i);
      }

      return(brandName);
   }

   /**
    * Brand ID for a name, taking the first match. The blank name and any unknown name give 0,
    * which the brand-filtered queries rely on not being used: they check for an index above 0
    * first.
    */
   private int getBrandID(String brandName)
   {
      Integer brandID = new Integer(0);

      int i = brandNames.indexOf(brandName);
      if(i >= 0)
      {
         brandID = brandIDs.elementAt(i);
      }

      return(brandID);
   }

   /**
    * Reloads brands sorted by name and restores the current brand if it was set. loadDropdowns
    * runs this before the category and variety loads, which read the brand selection.
    */
   private void getBrands() throws Exception
   {
      brandIDs.removeAllElements();
      brandNames.removeAllElements();

      brandIDs.addElement(new Integer(0));	
      brandNames.addElement("");

      String query = " select ID,\t" +
                     " Name " +
                     "from\t tblBrand " +
                     "order by Name";

      try
      {
         ResultSet resultSet = Params.db_statement.executeQuery(query);
         
         while(resultSet.next())
         {
            int    brandID   = resultSet.getInt(1);
            String brandName = resultSet.getString(2);

            if(brandName != null)
            {
               brandName = brandName.trim();
            }

            brandIDs.addElement(new Integer(brandID));
            brandNames.addElement(brandName);
         }

         resultSet.close();
      }
      catch(java.sql.SQLException ex)
      {
         throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
      }
      
      String currValue = (String)brand.getSelectedItem();
      brand.setDataList(brandNames);
      if(currValue != null)
      {
         brand.setSelectedItem(currValue);
      }
      brand.setPreferredSize(new Dimension(200, 20));   
   }

   /**
    * Owner name for an ID. ID 0 maps to the blank entry, which is how setBrandOwner clears the
    * owner when a brand has none.
    */
   private String getBrandOwnerName(int brandOwnerID)
   {
      String brandOwnerName = null;

      int i = brandOwnerIDs.indexOf(Integer.valueOf(brandOwnerID));
      if(i >= 0)
      {
         brandOwnerName = brandOwnerNames.elementAt(i);
      }

      return(brandOwnerName);
   }

   /**
    * Owner ID for a name, taking the first match. An unknown name gives 0.
    */
   private int getBrandOwnerID(String brandOwnerName)
   {
      Integer brandOwnerID = new Integer(0);

      int i = brandOwnerNames.indexOf(brandOwnerName);
      if(i >= 0)
      {
         brandOwnerID = brandOwnerIDs.elementAt(i);
      }

      return(brandOwnerID);
   }

   /**
    * Reloads brand owners sorted by name, keeping the current selection. It must have run before
    * setBrandOwner, which selects an owner by a name taken from these lists.
    */
   private void getBrandOwners() throws Exception
   {
      brandOwnerIDs.removeAllElements();
      brandOwnerNames.removeAllElements();

      brandOwnerIDs.addElement(new Integer(0));
      brandOwnerNames.addElement("");

      String query = " select ID,\t" +
                     " Name " +
                     "from\t tblBrandOwner " +
                     "order by Name";

      try
      {
         ResultSet resultSet = Params.db_statement.executeQuery(query);

         while(resultSet.next())
         {
            int    brandOwnerID   = resultSet.getInt(1);
            String brandOwnerName = resultSet.getString(2);

            if(brandOwnerName != null)
            {
               brandOwnerName = brandOwnerName.trim();
            }

            brandOwnerIDs.addElement(new Integer(brandOwnerID));
            brandOwnerNames.addElement(brandOwnerName);
         }

         resultSet.close();
      }
      catch(java.sql.SQLException ex)
      {
         throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
      }

      String currValue = (String)brandOwner.getSelectedItem();
      brandOwner.setDataList(brandOwnerNames);
      if(currValue != null)
      {
         brandOwner.setSelectedItem(currValue);
      }
      brandOwner.setPreferredSize(new Dimension(200, 20)); 
   }

   private String getProductCategoryName(int productCategoryID)
   {
      String productCategoryName = null;

      int i = productCategoryIDs.indexOf(Integer.valueOf(productCategoryID));
      if(i >= 0)
      {
         productCategoryName = productCategoryNames.elementAt(i);
      }

      return(productCategoryName);
   }

   private int getProductCategoryID(String productCategoryName)
   {
      Integer productCategoryID = new Integer(0);

      int i = productCategoryNames.indexOf(productCategoryName);
      if(i >= 0)
      {
         productCategoryID = productCategoryIDs.elementAt(i);
      }

      return(productCategoryID);
   }

   /**
    * Reloads the categories. When a brand is chosen, only categories used by at least one product
    * of that brand are listed. The earlier selection is kept if it is still there.
    */
   private void getProductCategories() throws Exception
   {
      productCategoryIDs.removeAllElements();
      productCategoryNames.removeAllElements();

      productCategoryIDs.addElement(new Integer(0));
      productCategoryNames.addElement("");

		String query = " select ID,\t" +
                     " Name " +
                     "from\t tblProductCategory";

      // An index above 0 means a real brand. For brand ID 12 the query ends: where ID in (select
      // DISTINCT ProductCategoryID from tblProduct where BrandID = 12) order by Name. With no
      // brand, every category is listed.
      if(brand.getSelectedIndex() > 0)
      {
   		query += " where  ID in (select DISTINCT ProductCategoryID from tblProduct where BrandID = " + getBrandID((String)brand.getSelectedItem()) + ")";
      }

      query += " order by Name";

      try
      {
         ResultSet resultSet = Params.db_statement.executeQuery(query);
   
         while(resultSet.next())
         {
            int    productCategoryID   = resultSet.getInt(1);
            String productCategoryName = resultSet.getString(2);

            if(productCategoryName != null)
            {
               productCategoryName = productCategoryName.trim();
            }

            productCategoryIDs.addElement(new Integer(productCategoryID));
            productCategoryNames.addElement(productCategoryName);
         }

         resultSet.close();
      }
      catch(java.sql.SQLException ex)
      {
         throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
      }

      String currValue = (String)productCategory.getSelectedItem();
      productCategory.setDataList(productCategoryNames);
      if(currValue != null)
      {
         productCategory.setSelectedItem(currValue);
      }
      productCategory.setPreferredSize(new Dimension(200, 20)); 
   }

   /**
    * Builds the variety list from the distinct non-null Variety values on products, optionally
    * limited to the chosen brand. There is no ID list, only text.
    */
   private void getVarieties() throws Exception
   {
      varieties.removeAllElements();
      varieties.addElement("");

   	String query = " select DISTINCT Variety " +
                     "from\t tblProduct " +
                     "where  Variety is not null";

      // The base query already has a where clause, so the brand condition is appended with and.
      // For brand ID 12 this adds: and BrandID = 12.
      if(brand.getSelectedIndex() > 0)
      {
   		query += " and    BrandID = " + getBrandID((String)brand.getSelectedItem());
      }

      query += " order by Variety";

      try
      {
         ResultSet resultSet = Params.db_statement2.executeQuery(query);
   
         while(resultSet.next())
         {
            String variety = resultSet.getString(1);
   
            if(variety != null)
            {
               variety = variety.trim();
            }

            varieties.addElement(variety);
         }

         resultSet.close();
      }
      catch(java.sql.SQLException ex)
      {
         throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
      }

      String currValue = (String)variety.getSelectedItem();
      variety.setDataList(varieties);
      if(currValue != null)
      {
         variety.setSelectedItem(currValue);
      }
      variety.setPreferredSize(new Dimension(200, 20));
   }

   /**
    * Lists the distinct non-null Variant values across all products. Unlike varieties, this list
    * is never narrowed by brand and is loaded only from loadDropdowns.
    */
   private void getVariants() throws Exception
   {
      variants.removeAllElements();
      variants.addElement("");
      
      String query = " select DISTINCT Variant " +
                     "from\t tblProduct " + 
                     "where  Variant is not null " +
                     "order by Variant";

      try
      {
         ResultSet resultSet = Params.db_statement2.executeQuery(query);
   
         while(resultSet.next())
         {
            String variant = resultSet.getString(1);
   
            if(variant != null)
            {
               variant = variant.trim();
            }

            variants.addElement(variant);
         }

         resultSet.close();
      }
      catch(java.sql.SQLException ex)
      {
         throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
      }

      String currValue = (String)variant.getSelectedItem();
      variant.setDataList(variants);
      if(currValue != null)
      {
         variant.setSelectedItem(currValue);
      }
      variant.setPreferredSize(new Dimension(200, 20));
   }

   /**
    * Level name for an ID, null when the ID is missing. ID 0 gives "".
    */
   private String getProductLevelName(int productLevelID)
   {
      String productLevelName = null;

      int i = productLevelIDs.indexOf(Integer.valueOf(productLevelID));
      if(i >= 0)
      {
         productLevelName = productLevelNames.elementAt(i);
      }

      return(productLevelName);
   }

   /**
    * Level ID for a name, taking the first match. An unknown name gives 0.
    */
   private int getProductLevelID(String productLevelName)
   {
      Integer productLevelID = new Integer(0);

      int i = productLevelNames.indexOf(productLevelName);
      if(i >= 0)
      {
         productLevelID = productLevelIDs.elementAt(i);
      }

      return(productLevelID);
   }

   /**
    * Reloads product levels sorted by name, keeping the current selection.
    */
   private void getProductLevels() throws Exception
   {
      productLevelIDs.removeAllElements();
      productLevelNames.removeAllElements();

      productLevelIDs.addElement(new Integer(0));
      productLevelNames.addElement("");

      String query = " select ID,\t" +
                     " Name " +
                     "from\t tblProductLevel " +
                     "order by Name";

      try
      {
         ResultSet resultSet = Params.db_statement.executeQuery(query);
         
         while(resultSet.next())
         {
            int    productLevelID   = resultSet.getInt(1);
            String productLevelName = resultSet.getString(2);

            if(productLevelName != null)
            {
               productLevelName = productLevelName.trim();
            }

            productLevelIDs.addElement(new Integer(productLevelID));
            productLevelNames.addElement(productLevelName);
         }

         resultSet.close();
      }
      catch(java.sql.SQLException ex)
      {
         throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
      }

      String currValue = (String)productLevel.getSelectedItem();
      productLevel.setDataList(productLevelNames);
      if(currValue != null)
      {
         productLevel.setSelectedItem(currValue);
      }
      productLevel.setPreferredSize(new Dimension(200, 20));  
   }

   /**
    * Pallet type name for an ID, null when the ID is missing. ID 0 gives "".
    */
   private String getPalletTypeName(int palletTypeID)
   {
      String palletTypeName = null;

      int i = palletTypeIDs.indexOf(Integer.valueOf(palletTypeID));
      if(i >= 0)
      {
         palletTypeName = palletTypeNames.elementAt(i);
      }

      return(palletTypeName);
   }

   /**
    * Pallet type ID for a name, taking the first match. An unknown name gives 0.
    */
   private int getPalletTypeID(String palletTypeName)
   {
      Integer palletTypeID = new Integer(0);

      int i = palletTypeNames.indexOf(palletTypeName);
      if(i >= 0)
      {
         palletTypeID = palletTypeIDs.elementAt(i);
      }

      return(palletTypeID);
   }

   /**
    * Reloads pallet types sorted by name, keeping the current selection.
    */
   private void getPalletTypes() throws Exception
   {
      palletTypeIDs.removeAllElements();
      palletTypeNames.removeAllElements();

      palletTypeIDs.addElement(new Integer(0));
      palletTypeNames.addElement("");

      String query = " select ID,\t" +
                     " Name " +
                     "from\t tblPalletType " +
                     "order by Name";

      try
      {
         ResultSet resultSet = Params.db_statement.executeQuery(query);
         
         while(resultSet.next())
         {
            int    palletTypeID   = resultSet.getInt(1);
            String palletTypeName = resultSet.getString(2);

            if(palletTypeName != null)
            {
               palletTypeName = palletTypeName.trim();
            }

            palletTypeIDs.addElement(new Integer(palletTypeID));
            palletTypeNames.addElement(palletTypeName);
         }

         resultSet.close();
      }
      catch(java.sql.SQLException ex)
      {
         throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
      }

      String currValue = (String)palletType.getSelectedItem();
      palletType.setDataList(palletTypeNames);
      if(currValue != null)
      {
         palletType.setSelectedItem(currValue);
      }
      palletType.setPreferredSize(new Dimension(200, 20));
   }

   /**
    * Selects the owner of the brand currently chosen. It reads BrandOwnerID for that brand and
    * shows the matching name from the loaded owner list.
    */
   private void setBrandOwner() throws Exception
   {
      int brandOwnerID = 0;

      int brandID = getBrandID((String)brand.getSelectedItem());

      String query = " select BrandOwnerID " +
                     "from   tblBrand " +
                     "where  ID = " + brandID;

      try
      {
         ResultSet resultSet = Params.db_statement.executeQuery(query);
         
         // Only the first row is read. If no row comes back, for instance with the blank brand
         // whose ID is 0, brandOwnerID stays 0.
         if(resultSet.next())
         {
            brandOwnerID = resultSet.getInt(1);
         }
         
         resultSet.close();
      }
      catch(java.sql.SQLException ex)
      {
         throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
      }
      
      // ID 0 maps to the blank entry, so a brand with owner 0 or no row clears the owner. An owner
      // ID that is not loaded gives null instead.
      brandOwner.setSelectedItem(getBrandOwnerName(brandOwnerID));
   }

   /**
    * Fills every database-backed dropdown in a fixed order. Brands load before categories and
    * varieties, because those two queries read the brand selection. The first failure stops the
    * remaining loads and is shown in one error dialog, so later dropdowns can be left empty.
    */
   public void loadDropdowns()
   {
      try 
      {
         getPorterageCustomers();
         getCustomers();
         getCustomerGroups();
         getUsers();
         getFreeOfChargeReasons();
         getCostCentres();
         getProducts();
         getSuppliers(); 
         getBrands();
         getBrandOwners();
         getProductCategories();
         getVarieties();
         getVariants();
         getProductLevels();
         getPalletTypes();
      }
      catch (Exception ex) 
      { 
         JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE); 
      }
   }
   
   /**
    * Prepares the form for use: number field format, dropdown contents, reset values, then initial
    * focus. Call it after construction and before reading the where clause.
    */
   public void init()
   {
      porterageSalesOrderNumber.setFormatStyle((byte) 0);
            
      // Must come before clear, which selects position 0 in each dropdown and so needs the blank
      // entries the loaders add.
      loadDropdowns();

      // Reset all search fields
      clear();

      // Requested after clear, so this focus request is the one that is made last, after clear has
      // asked for focus on the number field.
      porterageCustomerName.requestFocus();
   }

   /**
    * Resets every criterion to empty or to position 0, which is the no-filter value throughout.
    * For the database dropdowns this assumes the lists are loaded, so each has its blank entry.
    */
   public void clear()
   {
      porterageSalesOrderNumber.setText("");
      porterageCustomerName.setSelectedIndex(0);
      customerName.setSelectedIndex(0);
      customerGroup.setSelectedIndex(0);
      freeOfCharge.setSelectedIndex(0);
      requestedBy.setSelectedIndex(0);
      authorisedBy.setSelectedIndex(0);
      freeOfChargeReason.setSelectedIndex(0);
      costCentre.setSelectedIndex(0);
      orderPlacedBy.setSelectedIndex(0);
      // Setting the operator to "=" also fires the operator listener, which hides the to-picker
      // and its label.
      orderPlacedDateValue.setSelectedIndex(0);
      orderPlacedDateFrom.setSelectedDate(null);
      orderPlacedDateTo.setSelectedDate(null);
      customerReference.setText(""); 
      productCode.setText("");
      productDescription.setSelectedIndex(0);
      supplier.setSelectedIndex(0);
      inactive.setSelectedIndex(0);
      // If the brand was set, this fires the brand listeners, which reload owner, categories and
      // varieties and restore earlier choices. The owner, category and variety resets come after
      // this line so they override whatever that reload selected.
      brand.setSelectedIndex(0);
      brandOwner.setSelectedIndex(0);
      productCategory.setSelectedIndex(0);
      variety.setSelectedIndex(0);
      variant.setSelectedIndex(0);
      productLevel.setSelectedIndex(0);
      palletType.setSelectedIndex(0);
      // For the duty type, position 0 is the first entry of Duty.dutyTypes rather than an added
      // blank, and getProductWhereClause skips that position.
      dutyType.setSelectedIndex(0);
      commodityCode.setText("");
      bottleBarcode.setText("");
      caseBarcode.setText("");
      sageProductCodeBottle.setText("");
      sageProductCodeCase.setText("");
      legalDueDiligence.setSelectedIndex(0);
   
      porterageSalesOrderNumber.requestFocus();
   }

   /**
    * Attaches the listener to each input rather than to the panel, so key presses in any field,
    * such as Enter to run a search, reach the host. A new input must also be added here to be
    * covered.
    */
   public void addKeyListener(KeyListener l)
   {
      porterageSalesOrderNumber.addKeyListener(l);
      
      porterageCustomerName.addKeyListener(l);
      customerName.addKeyListener(l);
      customerGroup.addKeyListener(l);
      freeOfCharge.addKeyListener(l);
      requestedBy.addKeyListener(l);
      authorisedBy.addKeyListener(l);
      freeOfChargeReason.addKeyListener(l);
      costCentre.addKeyListener(l);
      orderPlacedBy.addKeyListener(l);
      orderPlacedDateValue.addKeyListener(l);
      orderPlacedDateFrom.addKeyListener(l);
      orderPlacedDateTo.addKeyListener(l);
      customerReference.addKeyListener(l);
      productCode.addKeyListener(l);
      productDescription.addKeyListener(l);
      supplier.addKeyListener(l);
      inactive.addKeyListener(l);
      brand.addKeyListener(l);
      brandOwner.addKeyListener(l);
      productCategory.addKeyListener(l);
      variety.addKeyListener(l);
      variant.addKeyListener(l);
      productLevel.addKeyListener(l);
      palletType.addKeyListener(l);
      dutyType.addKeyListener(l);
      commodityCode.addKeyListener(l);
      bottleBarcode.addKeyListener(l);
      caseBarcode.addKeyListener(l);
      sageProductCodeBottle.addKeyListener(l);
      sageProductCodeCase.addKeyListener(l);
      legalDueDiligence.addKeyListener(l);
   }

   /**
    * Sends panel focus to the sales order number field.
    */
   public void requestFocus()
   {
      porterageSalesOrderNumber.requestFocus();
   }

   /**
    * Combines one condition per filled criterion into a clause that starts with a space and where,
    * joining the rest with and. It returns null when nothing is set. For example, porterage
    * customer ID 7 with F.O.C. set to No gives: where tblPorterageSalesOrder.PorterageCustomerID =
    * 7 and tblPorterageSalesOrder.FreeOfCharge = 'F'.
    */
   public String getWhereClause() throws Exception
   {
      String whereClause = null;
   
      if(!porterageSalesOrderNumber.getText().equals(""))
      {
         if(whereClause == null)
         {
            // The text passes through StringManager.SQLStringFormat and is then wrapped in single
            // quotes for an exact match.
            whereClause = " where tblPorterageSalesOrder.SalesOrderNumber = '" + StringManager.SQLStringFormat(porterageSalesOrderNumber.getText()) + "'";
         }
         else
         {
            whereClause += " and tblPorterageSalesOrder.SalesOrderNumber = '" + StringManager.SQLStringFormat(porterageSalesOrderNumber.getText()) + "'";
         }
      }

      // Index 0 is the blank entry. Any other selection is turned back into its ID through the
      // name lookup.
      if(porterageCustomerName.getSelectedIndex() != 0)
      {
         if(whereClause == null)
         {
            whereClause = " where tblPorterageSalesOrder.PorterageCustomerID = " + getPorterageCustomerID((String)porterageCustomerName.getSelectedItem());
         }
         else
         {
            whereClause += " and tblPorterageSalesOrder.PorterageCustomerID = " + getPorterageCustomerID((String)porterageCustomerName.getSelectedItem());
         }
      }

      if(customerName.getSelectedIndex() != 0)
      {
         if(whereClause == null)
         {
            whereClause = " where tblPorterageSalesOrder.CustomerID = " + getCustomerID((String)customerName.getSelectedItem());
         }
         else
         {
            whereClause += " and tblPorterageSalesOrder.CustomerID = " + getCustomerID((String)customerName.getSelectedItem());
         }
      }

      if(customerGroup.getSelectedIndex() != 0)
      {
         if(whereClause == null)
         {
            // This filter refers to tblCustomer, so the query the caller appends the clause to
            // must include tblCustomer as well as tblPorterageSalesOrder.
            whereClause = " where tblCustomer.ID in (select CustomerID from tblCustomerGroups where CustomerGroupID = " + getCustomerGroupID((String)customerGroup.getSelectedItem()) + ")";
         }
         else
         {
            whereClause += " and tblCustomer.ID in (select CustomerID from tblCustomerGroups where CustomerGroupID = " + getCustomerGroupID((String)customerGroup.getSelectedItem()) + ")";
         }
      }

      // Position 1 (Yes) gives 'T' and position 2 (No) gives 'F'. Position 0 adds nothing.
      if(freeOfCharge.getSelectedIndex() > 0)
      {
         if(freeOfCharge.getSelectedIndex() == booleanValue_YES)
         {
            if(whereClause == null)
            {
               whereClause = " where tblPorterageSalesOrder.FreeOfCharge = 'T'";
            }
            else
            {
               whereClause += " and tblPorterageSalesOrder.FreeOfCharge = 'T'";
            }
         }
         else if(freeOfCharge.getSelectedIndex() == booleanValue_NO)
         {
            if(whereClause == null)
            {
               whereClause = " where tblPorterageSalesOrder.FreeOfCharge = 'F'";
            }
            else
            {
               whereClause += " and tblPorterageSalesOrder.FreeOfCharge = 'F'";
            }
         }
      }

      if(requestedBy.getSelectedIndex() != 0)
      {
         if(whereClause == null)
         {
            // The displayed user name is mapped back to its string user ID, and that ID is quoted.
            whereClause = " where tblPorterageSalesOrder.RequestedBy = '" + StringManager.SQLStringFormat(getUserID((String)requestedBy.getSelectedItem())) + "'";
         }
         else
         {
            whereClause += " and tblPorterageSalesOrder.RequestedBy = '" + StringManager.SQLStringFormat(getUserID((String)requestedBy.getSelectedItem())) + "'";
         }
      }

      if(authorisedBy.getSelectedIndex() != 0)
      {
         if(whereClause == null)
         {
            whereClause = " where tblPorterageSalesOrder.AuthorisedBy = '" + StringManager.SQLStringFormat(getUserID((String)authorisedBy.getSelectedItem())) + "'";
         }
         else
         {
            whereClause += " and tblPorterageSalesOrder.AuthorisedBy = '" + StringManager.SQLStringFormat(getUserID((String)authorisedBy.getSelectedItem())) + "'";
         }
      }

      if(freeOfChargeReason.getSelectedIndex() != 0)
      {
         if(whereClause == null)
         {
            whereClause = " where tblPorterageSalesOrder.FreeOfChargeReasonID = " + getFreeOfChargeReasonID((String)freeOfChargeReason.getSelectedItem());
         }
         else
         {
            whereClause += " and tblPorterageSalesOrder.FreeOfChargeReasonID = " + getFreeOfChargeReasonID((String)freeOfChargeReason.getSelectedItem());
         }
      }

      if(costCentre.getSelectedIndex() != 0)
      {
         if(whereClause == null)
         {
            whereClause = " where tblPorterageSalesOrder.CostCentreID = " + getCostCentreID((String)costCentre.getSelectedItem());
         }
         else
         {
            whereClause += " and tblPorterageSalesOrder.CostCentreID = " + getCostCentreID((String)costCentre.getSelectedItem());
         }
      }

      if(orderPlacedBy.getSelectedIndex() != 0)
      {
         if(whereClause == null)
         {
            whereClause = " where tblPorterageSalesOrder.OrderPlacedBy = '" + StringManager.SQLStringFormat(getUserID((String)orderPlacedBy.getSelectedItem())) + "'";
         }
         else
         {
            whereClause += " and tblPorterageSalesOrder.OrderPlacedBy = '" + StringManager.SQLStringFormat(getUserID((String)orderPlacedBy.getSelectedItem())) + "'";
         }
      }
   
      // With "between", both pickers must hold a date. If either is empty, no date condition is
      // added at all.
      if(orderPlacedDateValue.getSelectedIndex() == dateValue_BETWEEN)
      {
         if((orderPlacedDateFrom.getSelectedDate() != null) && (orderPlacedDateTo.getSelectedDate() != null))
         {
            // A LightDateField set up with the Params date settings turns each picked date into
            // the literal the database query uses.
            LightDateField orderPlacedDtFrom = new LightDateField();
            orderPlacedDtFrom.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
            orderPlacedDtFrom.setDate(orderPlacedDateFrom.getSelectedDate());

            LightDateField orderPlacedDtTo = new LightDateField();
            orderPlacedDtTo.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
            orderPlacedDtTo.setDate(orderPlacedDateTo.getSelectedDate());
            
            // The getDBQueryDate text is inserted as it is, with no quotes added here. The range
            // is the one SQL between defines, so both end dates are included.
            String orderPlacedDateSearch = "tblPorterageSalesOrder.OrderPlacedDate between " + orderPlacedDtFrom.getDBQueryDate() + " and " + orderPlacedDtTo.getDBQueryDate();
            
            if(whereClause == null)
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
         // For every other operator only the from-picker is read. A to-date left over from an
         // earlier "between" search is ignored.
         if(orderPlacedDateFrom.getSelectedDate() != null)
         {
            LightDateField orderPlacedDt = new LightDateField();
            orderPlacedDt.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
            orderPlacedDt.setDate(orderPlacedDateFrom.getSelectedDate());
            
            String orderPlacedDateSearch = null;
            
            if(orderPlacedDateValue.getSelectedIndex() == dateValue_EQUAL)
            {
               orderPlacedDateSearch = "tblPorterageSalesOrder.OrderPlacedDate = " + orderPlacedDt.getDBQueryDate();
            }
            else if(orderPlacedDateValue.getSelectedIndex() == dateValue_LESS_THAN)
            {
               orderPlacedDateSearch = "tblPorterageSalesOrder.OrderPlacedDate < " + orderPlacedDt.getDBQueryDate();
            }
            else if(orderPlacedDateValue.getSelectedIndex() == dateValue_LESS_THAN_OR_EQUAL)
            {
               orderPlacedDateSearch = "tblPorterageSalesOrder.OrderPlacedDate <= " + orderPlacedDt.getDBQueryDate();
            }
            else if(orderPlacedDateValue.getSelectedIndex() == dateValue_GREATER_THAN)
            {
               orderPlacedDateSearch = "tblPorterageSalesOrder.OrderPlacedDate > " + orderPlacedDt.getDBQueryDate();
            }
            else if(orderPlacedDateValue.getSelectedIndex() == dateValue_GREATER_THAN_OR_EQUAL)
            {
               orderPlacedDateSearch = "tblPorterageSalesOrder.OrderPlacedDate >= " + orderPlacedDt.getDBQueryDate();
            }
            
            // Stays null only if the operator index matches none of the five cases, and then no
            // date condition is added.
            if(orderPlacedDateSearch != null)
            {
               if(whereClause == null)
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
         
      // Any non-empty customer reference text, spaces included, is matched exactly after
      // SQLStringFormat and quoting.
      if(!customerReference.getText().equals(""))
      {
         if(whereClause == null)
         {
            whereClause = " where tblPorterageSalesOrder.CustomerReference = '" + StringManager.SQLStringFormat(customerReference.getText()) + "'";
         }
         else
         {
            whereClause += " and tblPorterageSalesOrder.CustomerReference = '" + StringManager.SQLStringFormat(customerReference.getText()) + "'";
         }
      }
      
      // Product criteria are built against tblProduct and then used inside a subquery. An order
      // matches if at least one of its items meets all of them.
      String productWhereClause = getProductWhereClause();
      
      if(productWhereClause != null)
      {
         if(whereClause == null)
         {
            // The left join keeps items whose product row is missing, but any tblProduct condition
            // in the nested clause then fails for those items.
            whereClause = " where tblPorterageSalesOrder.ID in (select tblPorterageSalesOrderItem.PorterageSalesOrderID from tblPorterageSalesOrderItem left join tblProduct on tblProduct.ID = tblPorterageSalesOrderItem.ProductID " + productWhereClause + ")";
         }
         else
         {
            whereClause += " and tblPorterageSalesOrder.ID in (select tblPorterageSalesOrderItem.PorterageSalesOrderID from tblPorterageSalesOrderItem left join tblProduct on tblProduct.ID = tblPorterageSalesOrderItem.ProductID " + productWhereClause + ")";
         }
      }
      
      return(whereClause);
   }
   
   /**
    * Builds the product conditions the same way: a leading where, then and for each further
    * criterion, all on tblProduct columns. It returns null when no product field is filled, and
    * getWhereClause then adds no subquery.
    */
   public String getProductWhereClause() throws Exception
   {
      String whereClause = null;

      if(!productCode.getText().equals(""))
      {
         if(whereClause == null)
         {
            whereClause = " where tblProduct.ProductCode = '" + StringManager.SQLStringFormat(productCode.getText()) + "'";
         }
         else
         {
            whereClause += " and tblProduct.ProductCode = '" + StringManager.SQLStringFormat(productCode.getText()) + "'";
         }
      }

      // The selected description resolves to one product ID, the first match in the loaded list.
      if(productDescription.getSelectedIndex() != 0)
      {
         if(whereClause == null)
         {
            whereClause = " where tblProduct.ID = " + getProductID((String)productDescription.getSelectedItem());
         }
         else
         {
             whereClause += " and tblProduct.ID = " + getProductID((String)productDescription.getSelectedItem());
         }
      }

      if(supplier.getSelectedIndex() != 0)
      {
         if(whereClause == null)
         {
            whereClause = " where tblProduct.SupplierID = " + getSupplierID((String)supplier.getSelectedItem());
         }
         else
         {
            whereClause += " and tblProduct.SupplierID = " + getSupplierID((String)supplier.getSelectedItem());
         }
      }

      // Same yes/no mapping as the order flags: position 1 gives 'T', position 2 gives 'F',
      // position 0 adds nothing.
      if(inactive.getSelectedIndex() > 0)
      {
         if(inactive.getSelectedIndex() == booleanValue_YES)
         {
            if(whereClause == null)
            {
               whereClause = " where tblProduct.Inactive = 'T'";
            }
            else
            {
               whereClause += " and tblProduct.Inactive = 'T'";
            }
         }
         else if(inactive.getSelectedIndex() == booleanValue_NO)
         {
            if(whereClause == null)
            {
               whereClause = " where tblProduct.Inactive = 'F'";
            }
            else
            {
               whereClause += " and tblProduct.Inactive = 'F'";
            }
         }
      }

      if(brand.getSelectedIndex() != 0)
      {
         if(whereClause == null)
         {
            whereClause = " where tblProduct.BrandID = " + getBrandID((String)brand.getSelectedItem());
         }
         else
         {
            whereClause += " and tblProduct.BrandID = " + getBrandID((String)brand.getSelectedItem());
         }
      }

      // The owner is matched through the brands it owns. For owner ID 4 this adds:
      // tblProduct.BrandID in (select ID from tblBrand where BrandOwnerID = 4).
      if(brandOwner.getSelectedIndex() != 0)
      {
         if(whereClause == null)
         {
            whereClause = " where tblProduct.BrandID in (select ID from tblBrand where BrandOwnerID = " + getBrandOwnerID((String)brandOwner.getSelectedItem()) + ")";
         }
         else
         {
            whereClause += " and tblProduct.BrandID in (select ID from tblBrand where BrandOwnerID = " + getBrandOwnerID((String)brandOwner.getSelectedItem()) + ")";
         }
      }

      if(productCategory.getSelectedIndex() != 0)
      {
         if(whereClause == null)
         {
            whereClause = " where tblProduct.ProductCategoryID = " + getProductCategoryID((String)productCategory.getSelectedItem());
         }
         else
         {
            whereClause += " and tblProduct.ProductCategoryID = " + getProductCategoryID((String)productCategory.getSelectedItem());
         }
      }

      // Only the blank entry is skipped; free text that is not in the list also filters, since
      // variety is not strict.
      if(variety.getSelectedItem() != null && !variety.getSelectedItem().equals(""))
      {
         if(whereClause == null)
         {
            whereClause = " where tblProduct.Variety = '" + StringManager.SQLStringFormat((String)variety.getSelectedItem()) + "'";
         }
         else
         {
            whereClause += " and tblProduct.Variety = '" + StringManager.SQLStringFormat((String)variety.getSelectedItem()) + "'";
         }
      }

      // Like variety, the variant is matched by its exact text, and a null or blank selection adds
      // nothing.
      if(variant.getSelectedItem() != null && !variant.getSelectedItem().equals(""))
      {
         if(whereClause == null)
         {
            whereClause = " where tblProduct.Variant = '" + StringManager.SQLStringFormat((String)variant.getSelectedItem()) + "'";
         }
         else
         {
            whereClause += " and tblProduct.Variant = '" + StringManager.SQLStringFormat((String)variant.getSelectedItem()) + "'";
         }
      }

      if(productLevel.getSelectedIndex() != 0)
      {
         if(whereClause == null)
         {
            whereClause = " where tblProduct.ProductLevelID = " + getProductLevelID((String)productLevel.getSelectedItem());
         }
         else
         {
            whereClause += " and tblProduct.ProductLevelID = " + getProductLevelID((String)productLevel.getSelectedItem());
         }
      }

      if(palletType.getSelectedIndex() != 0)
      {
         if(whereClause == null)
         {
            whereClause = " where tblProduct.PalletTypeID = " + getPalletTypeID((String)palletType.getSelectedItem());
         }
         else
         {
            whereClause += " and tblProduct.PalletTypeID = " + getPalletTypeID((String)palletType.getSelectedItem());
         }
      }

      // The selected position is written as the ID. Choosing the third entry, position 2, gives
      // tblProduct.DutyTypeID = 2, and position 0 adds nothing.
      if(dutyType.getSelectedIndex() != 0)
      {
         if(whereClause == null)
         {
            whereClause = " where tblProduct.DutyTypeID = " + dutyType.getSelectedIndex();
         }
         else
         {
            whereClause += " and tblProduct.DutyTypeID = " + dutyType.getSelectedIndex();
         }
      }

      // The code fields use a contains match: entering AB gives like '%AB%' after SQLStringFormat.
      // Any % or _ left in the text act as SQL wildcards.
      if(!commodityCode.getText().equals(""))
      {
         if(whereClause == null)
         {
            whereClause = " where tblProduct.CommodityCode like '%" + StringManager.SQLStringFormat(commodityCode.getText()) + "%'";
         }
         else
         {
            whereClause += " and tblProduct.CommodityCode like '%" + StringManager.SQLStringFormat(commodityCode.getText()) + "%'";
         }
      }

      if(!bottleBarcode.getText().equals(""))
      {
         if(whereClause == null)
         {
            whereClause = " where tblProduct.BottleBarcode like '%" + StringManager.SQLStringFormat(bottleBarcode.getText()) + "%'";
         }
         else
         {
            whereClause += " and tblProduct.BottleBarcode like '%" + StringManager.SQLStringFormat(bottleBarcode.getText()) + "%'";
         }
      }

      if(!caseBarcode.getText().equals(""))
      {
         if(whereClause == null)
         {
            whereClause = " where tblProduct.CaseBarcode like '%" + StringManager.SQLStringFormat(caseBarcode.getText()) + "%'";
         }
         else
         {
            whereClause += " and tblProduct.CaseBarcode like '%" + StringManager.SQLStringFormat(caseBarcode.getText()) + "%'";
         }
      }

      if(!sageProductCodeBottle.getText().equals(""))
      {
         if(whereClause == null)
         {
            whereClause = " where tblProduct.SageProductCodeBottle like '%" + StringManager.SQLStringFormat(sageProductCodeBottle.getText()) + "%'";
         }
         else
         {
            whereClause += " and tblProduct.SageProductCodeBottle like '%" + StringManager.SQLStringFormat(sageProductCodeBottle.getText()) + "%'";
         }
      }

      if(!sageProductCodeCase.getText().equals(""))
      {
         if(whereClause == null)
         {
            whereClause = " where tblProduct.SageProductCodeCase like '%" + StringManager.SQLStringFormat(sageProductCodeCase.getText()) + "%'";
         }
         else
         {
            whereClause += " and tblProduct.SageProductCodeCase like '%" + StringManager.SQLStringFormat(sageProductCodeCase.getText()) + "%'";
         }
      }

      // Same yes/no mapping again: position 1 gives 'T', position 2 gives 'F', position 0 adds
      // nothing.
      if(legalDueDiligence.getSelectedIndex() > 0)
      {
         if(legalDueDiligence.getSelectedIndex() == booleanValue_YES)
         {
            if(whereClause == null)
            {
               whereClause = " where tblProduct.LegalDueDiligence = 'T'";
            }
            else
            {
               whereClause += " and tblProduct.LegalDueDiligence = 'T'";
            }
         }
         else if(legalDueDiligence.getSelectedIndex() == booleanValue_NO)
         {
            if(whereClause == null)
            {
               whereClause = " where tblProduct.LegalDueDiligence = 'F'";
            }
            else
            {
               whereClause += " and tblProduct.LegalDueDiligence = 'F'";
            }
         }
      }
      
      // Null when no product criterion was set, otherwise a clause beginning with where that fits
      // after the join in the subquery built by getWhereClause.
      return(whereClause);
   }
}
