/*
 * Shows a dialog in which the user filters the POS product table, sorts and pages through the
 * matching rows, and hands the IDs of the chosen rows back to a parent object. At construction the
 * description, brand, category, colour, size and supplier lists are read through
 * Params.db_statement and loaded into the filter combo boxes. init() then runs the first search
 * before the dialog is shown. Filter changes, header clicks, toolbar buttons and Ctrl shortcuts
 * re-run the search, mostly through find(), which makes the inner ChoosePOSProductModel rebuild
 * its SQL from the current filter state, count the matches and load the first page. The mode
 * decides which filters appear, which supplier, brand and inactive conditions are forced into
 * every query, and whether a stock quantity column is added. The parent is reached only by
 * reflection: its showProduct(Vector) receives the chosen IDs, and in order mode its
 * getWarehouseID() narrows the stock sums.
 */
package com.welrira.hsl;

import ca.ansir.swing.list.TextFieldList;

import com.welrira.textfields.AutoCompleteComboBox;
import com.welrira.textfields.LightNumberField;
import com.welrira.textfields.TextField;
import com.welrira.utils.EscapeDialog;
import com.welrira.utils.MyDefaultCellRenderer;
import com.welrira.utils.StringManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Choose POS Product, used to choose one or more products from the product list and pass them to the parent.
 */
class ChoosePOSProduct implements KeyListener {

  //*******************************************************************************************************************
  //* Global variables
  //*******************************************************************************************************************

  public static final int mode_POS_KIT = 1;
  /**
   * Kit mode fixes the brand to brandID and hides the brand filter. Purchase-order mode fixes the
   * supplier to supplierID, hides the supplier filter and shows an include-inactive box. Order
   * mode shows both filters and adds a quantity column.
   */
  public static final int mode_POS_PURCHASE_ORDER = 2;
  public static final int mode_POS_ORDER = 3;

  /**
   * Receives results by reflection. It needs a public showProduct(Vector) method, and in order
   * mode a public no-argument getWarehouseID() that returns a Long.
   */
  private Object parent;

  /**
   * Owner and centring reference for the dialog, parent of the error boxes, and one of the
   * components that shows the wait cursor during find().
   */
  private JFrame parentFrame;

  /**
   * Compared by equality against the mode_ constants in layout, columns and every query builder.
   */
  private int mode;
  /**
   * Read only in purchase-order mode, where it is written into the description, category and
   * product queries in place of the supplier combo.
   */
  private long supplierID;
  /**
   * Read only in kit mode, where it replaces the brand combo in the description, category and
   * product queries.
   */
  private int brandID;

  // Dialog objects
  private EscapeDialog dialog;

  // Result table objects
  private ChoosePOSProductModel choosePOSProductModel;
  /**
   * Built in the constructor over the model, so the model exists before createDialog wires
   * listeners to it.
   */
  private JTable choosePOSProductTable;

  /**
   * Back and forward page buttons; find() and the page listeners set whether they are enabled from
   * the model's paging state.
   */
  private JButton navigateBack;
  private JButton navigateForward;
  /**
   * Filled by loadRecordSet with "Records first to last [of total]"; hidden whenever a search
   * finds nothing.
   */
  private JLabel navigateLabel = new JLabel();

  /**
   * Model column index used for the ORDER BY in executeQuery. It starts at 1, so the first search
   * sorts by description. Column 4, the quantity, has no ORDER BY branch.
   */
  private int sortColumn = 1;
  /**
   * Appended as written to the ORDER BY clause; header clicks switch it between "asc" and "desc".
   */
  private String sortDirection = "asc";

  // Filter fields
  private TextField productCodeFilter = new TextField(8);
  /**
   * Auto-complete list built from the descriptions vector; its text field becomes
   * descriptionFilter.
   */
  private TextFieldList<String> descriptionFilterList;
  /**
   * Its text is matched as a prefix in loadRecordSet, not in SQL. It falls back to a plain
   * JTextField if building the auto-complete list throws.
   */
  private JTextField descriptionFilter;
  /**
   * The brand, category, colour, size and supplier combos start empty; their loaders replace each
   * data list with a name vector whose entry 0 is blank and means "no filter".
   */
  private AutoCompleteComboBox brandFilter = new AutoCompleteComboBox(new Vector());
  private AutoCompleteComboBox productCategoryFilter = new AutoCompleteComboBox(new Vector());
  private AutoCompleteComboBox productColourFilter = new AutoCompleteComboBox(new Vector());
  private AutoCompleteComboBox productSizeFilter = new AutoCompleteComboBox(new Vector());
  /**
   * Filled from POSProduct.genders. The selected index itself is written into the query as
   * GenderID, and index 0 adds no gender condition.
   */
  private AutoCompleteComboBox genderFilter = new AutoCompleteComboBox(Arrays.asList(POSProduct.genders));
  private AutoCompleteComboBox supplierFilter = new AutoCompleteComboBox(new Vector());
  /**
   * Put on screen only in purchase-order mode. While it is unticked, purchase-order and order
   * modes keep only rows whose Inactive column is 'F'.
   */
  private JCheckBox inactive = new JCheckBox(" Include inactive", false);

  // Other objects
  private JButton okay;

  /**
   * Lowest selected row, updated by the table selection listener; an empty selection leaves it
   * unchanged.
   */
  private int selectedRow = 0;
  /**
   * The value selectedRow held before the latest selection event, or 0 if that was negative;
   * keyTyped reads it when the key comes from the table.
   */
  private int previousSelectedRow = 0;

  /**
   * Trimmed, non-null descriptions read by getProducts; createDialog copies them into the
   * description auto-complete list.
   */
  private Vector<String> descriptions = new Vector();
  /**
   * Each ID vector runs in parallel with the name vector after it: entry i of one pairs with entry
   * i of the other. Entry 0 is always ID 0 with an empty name, so combo index 0 maps to "no
   * filter" and an unknown name maps to ID 0.
   */
  private Vector<Integer> brandIDs = new Vector();
  private Vector<String> brandNames = new Vector();
  private Vector<Integer> brandOwnerIDs = new Vector();
  private Vector<String> brandOwnerNames = new Vector();
  private Vector<Integer> productCategoryIDs = new Vector();
  private Vector<String> productCategoryNames = new Vector();
  private Vector<Integer> productColourIDs = new Vector();
  private Vector<String> productColourNames = new Vector();
  private Vector<Integer> productSizeIDs = new Vector();
  private Vector<String> productSizeNames = new Vector();
  private Vector<Integer> supplierIDs = new Vector();
  private Vector<String> supplierNames = new Vector();

  /**
   * Last indexes acted on by the brand and category listeners. Work is done only when the combo
   * index differs, so the action and item events for one change do not both reload and search.
   */
  int currentBrandIndex = 0;
  int currentProductCategoryIndex = 0;

  //*******************************************************************************************************************
  //* Constructor
  //*******************************************************************************************************************

  /**
   * Constructor sets up the POS product screen.
   */
  ChoosePOSProduct(Object parent, JFrame parentFrame, int mode, long supplierID, int brandID) {

    // The parent objects are kept for the dialog's placement and error boxes and for the
    // reflective calls that return the results.
    this.parent = parent;
    this.parentFrame = parentFrame;

    // mode must be set before the model is built, because ChoosePOSProductModel's constructor
    // reads it to add the quantity column.
    this.mode = mode;
    this.supplierID = supplierID;
    this.brandID = brandID;

    // Instantiate result table objects
    choosePOSProductModel = new ChoosePOSProductModel();
    // The table is created before createDialog because its listeners, column setup and init() all
    // use it.
    choosePOSProductTable = new JTable(choosePOSProductModel);

    // Builds the whole dialog, runs the first search and makes it visible before the constructor
    // returns.
    createDialog();
  }

  /**
   * Create and display the dialog
   */
  private void createDialog() {

    // Get objects
    try {
      // The order matters: getProductCategories reads brandFilter's selection, so brands load
      // first. If one loader throws, a single error box appears and the loaders after it are
      // skipped, which leaves their combos empty.
      getProducts();
      getBrands();
      getProductCategories();
      getProductColours();
      getProductSizes();
      getSuppliers();
    }
    catch(Exception ex) {
      JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
    }

    // Setup description filter list
    try {
      // TextFieldList takes an array, so the vector is copied at this point; later changes to the
      // vector do not reach the list.
      String[] descriptions = this.descriptions.toArray(new String[this.descriptions.size()]);
      descriptionFilterList = new TextFieldList(descriptions);
      // The list supplies the text field the user types into; the key listener below and
      // setupFilterPanel both attach to it.
      descriptionFilter = descriptionFilterList.getAutoCompleteField();
      descriptionFilter.setPreferredSize(new Dimension(370, 20));
      // Each key release re-runs the query through invokeLater, so it runs after the current key
      // event has been fully handled and the field's text and selection are up to date.
      descriptionFilter.addKeyListener(new KeyAdapter()  {
        public void keyReleased(KeyEvent ke) {
          EventQueue.invokeLater(new Runnable() {
            public void run() {
              try {
                // Unlike find(), this path shows no error box and does not change the navigation
                // buttons or the Ok button.
                choosePOSProductModel.executeQuery();
              } catch (Exception e) {
              }
              // fireTableChanged(null) in the model rebuilds the columns, so widths and renderers
              // are set again after every reload.
              setColumnSizes();
              setColumnCells();
              // Row 0 is selected only when rows exist, because JTable's addRowSelectionInterval
              // throws for a row index out of range.
              if (choosePOSProductModel.getRowCount() > 0) {
                // Select first record
                choosePOSProductTable.addRowSelectionInterval(0, 0);
              }
            }
          });
        }
      });
    } catch(Exception ex) {
      // The fallback keeps descriptionFilter non-null for setupFilterPanel, clearFilter and
      // loadRecordSet. It has no auto-complete and no key-release search.
      descriptionFilter = new JTextField(15);
    }

    // Setup dialog.
    dialog = new EscapeDialog(parentFrame, "POS Products", false);
    // init() also requests focus before the dialog is visible; this repeats the request once the
    // window has actually opened.
    dialog.addWindowListener(new WindowAdapter() {
      public void windowOpened(WindowEvent e) {
        productCodeFilter.requestFocus();
      }
    });

    // Build toolbar
    JToolBar toolBar = createToolBar();

    // Filter
    JPanel filterPanel = setupFilterPanel();

    // Populate and format result table
    JScrollPane resultsPane = resultsTable();

    // Result navigation
    JPanel navigationPanel = setupNavigationPanel();

    // A vertical stack holds the filters, a 10-pixel gap, the results, a 5-pixel gap and the
    // navigation row, each in its own horizontal box.
    Box workBox = Box.createVerticalBox();
    Box filterBox = Box.createHorizontalBox();
    Box resultsBox = Box.createHorizontalBox();
    Box navigationBox = Box.createHorizontalBox();

    filterBox.add(filterPanel);
    resultsBox.add(resultsPane);
    navigationBox.add(navigationPanel);

    workBox.add(filterBox);
    workBox.add(Box.createVerticalStrut(10));
    workBox.add(resultsBox);
    workBox.add(Box.createVerticalStrut(5));
    workBox.add(navigationBox);

    JPanel workPanel = new JPanel();
    workPanel.add(workBox);
    // Adds 10 pixels of padding on the left and right and none on top or bottom.
    workPanel.setBorder(new EmptyBorder(0, 10, 0, 10));

    // Ok button
    okay = new JButton("Ok");
    okay.setMnemonic('O');
    // Stays disabled until find() returns at least one row; clear() and an empty search disable it
    // again.
    okay.setEnabled(false);
    okay.setToolTipText("Accept the currently selected product(s)");
    okay.setPreferredSize(new Dimension(80, 25));
    okay.addKeyListener(this);
    // Passes the selected IDs only when the table has rows; the dialog is closed in either case.
    okay.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        if (choosePOSProductModel.getRowCount() > 0) {
          // Update the product details in the parent window
          showProduct();
        }
        dialog.dispose();
      }
    });

    // BorderLayout.NORTH keeps the Ok button at its preferred height at the top of the east strip
    // instead of stretching it.
    JPanel buttonPanel = new JPanel();
    buttonPanel.setLayout(new BorderLayout());
    buttonPanel.add(okay, BorderLayout.NORTH);
    buttonPanel.setBorder(new EmptyBorder(10, 10, 0, 10));

    // Build dialog
    dialog.getContentPane().add(toolBar, BorderLayout.NORTH);
    dialog.getContentPane().add(workPanel, BorderLayout.CENTER);
    dialog.getContentPane().add(buttonPanel, BorderLayout.EAST);

    // Display dialog
    dialog.pack();
    // Centres the dialog over the parent frame. For a 1000x800 frame at (100,50) and a 600x500
    // dialog, the offsets are 200 and 150, so the dialog is placed at (300,200).
    Point point = parentFrame.getLocation();
    int frameHeight = parentFrame.getHeight();
    int frameWidth = parentFrame.getWidth();
    int dialogHeight = dialog.getHeight();
    int dialogWidth = dialog.getWidth();
    int translateX = (frameWidth / 2) - (dialogWidth / 2);
    int translateY = (frameHeight / 2) - (dialogHeight / 2);
    point.translate(translateX, translateY);
    dialog.setLocation(point);
    // The first search runs before the dialog becomes visible, so it opens with results already
    // loaded; find() also packs the dialog around the filled table.
    init();
    dialog.setVisible(true);
  }

  /**
   * Build the tool bar for the dialog.
   * @return Tool bar.
   */
  private JToolBar createToolBar() {

    // Clear empties the filters and the results, find re-runs the search, and clear filter resets
    // only the inputs. Each button also sends its keys to keyPressed, so the Ctrl shortcuts work
    // while it has focus.
    JButton clearButton = new JButton(Images.clearIcon);
    clearButton.setPreferredSize(new Dimension(22, 22));
    clearButton.setToolTipText("Clear");
    clearButton.addKeyListener(this);
    clearButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        clear();
      }
    });

    JButton clearFilterButton = new JButton(Images.clearFilterIcon);
    clearFilterButton.setPreferredSize(new Dimension(22, 22));
    clearFilterButton.setToolTipText("Clear filter");
    clearFilterButton.addKeyListener(this);
    clearFilterButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        clearFilter();
      }
    });

    JButton findButton = new JButton(Images.findIcon);
    findButton.setPreferredSize(new Dimension(22, 22));
    findButton.setToolTipText("Find");
    findButton.addKeyListener(this);
    findButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        find();
      }
    });

    // A left-aligned flow layout with no gaps keeps the 22-pixel buttons together; the separator
    // splits clear and find from clear filter.
    JToolBar toolBar = new JToolBar();
    toolBar.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    toolBar.add(clearButton);
    toolBar.add(findButton);
    toolBar.addSeparator(new Dimension(10, 0));
    toolBar.add(clearFilterButton);
    toolBar.setFloatable(false);
    toolBar.setBorder(new BevelBorder(BevelBorder.RAISED));

    return toolBar;
  }

  /**
   * Set up the filter.
   * return Filter panel
   */
  private JPanel setupFilterPanel() {

    // Brand, category, colour, size and supplier are editable and strict and share a white
    // background and plain font; only brand and category keep a stored index to avoid searching
    // twice.
    brandFilter.setEditable(true);
    brandFilter.setBackground(Color.white);
    brandFilter.setFont(brandFilter.getFont().deriveFont(Font.PLAIN));
    brandFilter.setStrict(true);
    brandFilter.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        // Brand changes reach both the action and item listeners. The stored index stops the
        // categories being reloaded and the search being run twice.
        if (brandFilter.getSelectedIndex() != currentBrandIndex) {
          // Store current selected brand
          currentBrandIndex = brandFilter.getSelectedIndex();
          // getProductCategories replaces the category list, so the chosen category name is read
          // first and selected again by name afterwards.
          String currProductCategory = (String)productCategoryFilter.getSelectedItem();
          // Re-populate list of product categories
          try {
            // The reload lists only categories used by products of the newly chosen brand, along
            // with the supplier and inactive conditions of the mode.
            getProductCategories();
          }
          catch(Exception ex) {
            JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
          }
          // A null or empty name means no category was chosen, so there is nothing to restore.
          if (currProductCategory != null &&
              !currProductCategory.equals("")) {
            // Retain selected product category
            productCategoryFilter.setSelectedItem(currProductCategory);
          }
          // Search using new filter criteria
          find();
        }
      }
    });
    // Runs the same steps as the action listener. Whichever fires first updates currentBrandIndex,
    // and the other then sees no change.
    brandFilter.addItemListener(new ItemListener() {
      public void itemStateChanged(ItemEvent ie) {
        // Only SELECTED events act; the DESELECTED event for the old item is ignored.
        if (ie.getStateChange() == ItemEvent.SELECTED) {
          if (brandFilter.getSelectedIndex() != currentBrandIndex) {
            // Store current selected brand
            currentBrandIndex = brandFilter.getSelectedIndex();
            String currProductCategory = (String)productCategoryFilter.getSelectedItem();
            // Re-populate list of product categories
            try {
              getProductCategories();
            }
            catch(Exception ex) {
              JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
            }
            if (currProductCategory != null &&
                !currProductCategory.equals("")) {
              // Retain selected product category
              productCategoryFilter.setSelectedItem(currProductCategory);
            }
            // Search using new filter criteria
            find();
          }
        }
      }
    });

    // Categories are loaded by getProductCategories and reloaded on brand or inactive changes,
    // unlike colours and sizes.
    productCategoryFilter.setEditable(true);
    productCategoryFilter.setBackground(Color.white);
    productCategoryFilter.setFont(productCategoryFilter.getFont().deriveFont(Font.PLAIN));
    productCategoryFilter.setStrict(true);
    // A category change only re-runs the search; no other list depends on it.
    productCategoryFilter.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        // The stored index keeps this listener and the item listener below from both searching on
        // one change.
        if (productCategoryFilter.getSelectedIndex() != currentProductCategoryIndex) {
          // Store current selected product category
          currentProductCategoryIndex = productCategoryFilter.getSelectedIndex();
          // Search using new filter criteria
          find();
        }
      }
    });
    productCategoryFilter.addItemListener(new ItemListener() {
      public void itemStateChanged(ItemEvent ie) {
        if (ie.getStateChange() == ItemEvent.SELECTED) {
          // This records the index and searches, so that the action listener fired afterwards sees
          // no change and does not search a second time.
          if (productCategoryFilter.getSelectedIndex() != currentProductCategoryIndex) {
            // Store current selected product category
            currentProductCategoryIndex = productCategoryFilter.getSelectedIndex();
            // Search using new filter criteria
            find();
          }
        }
      }
    });

    // Colour, size, gender and supplier keep no stored index, so every action event they fire
    // starts a search.
    productColourFilter.setEditable(true);
    productColourFilter.setBackground(Color.white);
    productColourFilter.setFont(productColourFilter.getFont().deriveFont(Font.PLAIN));
    productColourFilter.setStrict(true);
    // The handler only calls find(), which reads every filter again.
    productColourFilter.addActionListener(new ActionListener() {
    public void actionPerformed(ActionEvent ae) {
      // Search using new filter criteria
      find();
    }
  });

    // Sizes come from tblPOSProductSize and are never narrowed by the other filters.
    productSizeFilter.setEditable(true);
    productSizeFilter.setBackground(Color.white);
    productSizeFilter.setFont(productSizeFilter.getFont().deriveFont(Font.PLAIN));
    productSizeFilter.setStrict(true);
    productSizeFilter.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
      // Search using new filter criteria
      find();
    }
  });

  // Gender is not made editable here, unlike the other combos; its height is fixed at 20 pixels to
  // match them.
  genderFilter.setBackground(Color.white);
  genderFilter.setFont(genderFilter.getFont().deriveFont(Font.PLAIN));
  genderFilter.setStrict(true);
  // Keeps the combo's natural width and changes only its height.
  genderFilter.setPreferredSize(new Dimension((int)genderFilter.getPreferredSize().getWidth(), 20));
  genderFilter.addActionListener(new ActionListener() {
    public void actionPerformed(ActionEvent ae) {
      // Search using new filter criteria
      find();
    }
  });

  // This combo is placed on screen only outside purchase-order mode; executeQuery also ignores it
  // in that mode.
  supplierFilter.setEditable(true);
  supplierFilter.setBackground(Color.white);
  supplierFilter.setFont(supplierFilter.getFont().deriveFont(Font.PLAIN));
  supplierFilter.setStrict(true);
  supplierFilter.addActionListener(new ActionListener() {
    public void actionPerformed(ActionEvent ae) {
      // Search using new filter criteria
      find();
    }
  });

  // Add listener to include/exclude inactive product button
  inactive.addActionListener(new ActionListener() {
    // Ticking or unticking reloads descriptions and categories with or without the Inactive
    // condition, then searches again.
    public void actionPerformed(ActionEvent ae) {
      try {
        getProducts();
        getProductCategories();
      }
      catch (Exception ex) {
        JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
      }
      find();
    }
  });

  // Every filter field sends its key events to this class, so Ctrl+F, Ctrl+L, Ctrl+G, Enter and
  // Escape work from any of them.
  productCodeFilter.addKeyListener(this);
  descriptionFilter.addKeyListener(this);
  brandFilter.addKeyListener(this);
  productCategoryFilter.addKeyListener(this);
  productColourFilter.addKeyListener(this);
  productSizeFilter.addKeyListener(this);
  genderFilter.addKeyListener(this);
  supplierFilter.addKeyListener(this);

  // Add components to panel
  JPanel productCodePanel = new JPanel();
  // Each field sits in a left-aligned flow panel, so its grid cell does not stretch it to the full
  // column width.
  productCodePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
  productCodePanel.add(productCodeFilter);
  JPanel descriptionPanel = new JPanel();
  descriptionPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
  descriptionPanel.add(descriptionFilter);
  JPanel brandPanel = new JPanel();
  brandPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
  brandPanel.add(brandFilter);
  JPanel productCategoryPanel = new JPanel();
  productCategoryPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
  productCategoryPanel.add(productCategoryFilter);
  JPanel productColourPanel = new JPanel();
  productColourPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
  productColourPanel.add(productColourFilter);
  JPanel productSizePanel = new JPanel();
  productSizePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
  productSizePanel.add(productSizeFilter);
  JPanel genderPanel = new JPanel();
  genderPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
  genderPanel.add(genderFilter);
  // The include-inactive box sits on the gender row, and only in purchase-order mode.
  if (mode == mode_POS_PURCHASE_ORDER) {
    genderPanel.add(new JLabel("     "));
    genderPanel.add(inactive);
  }
  JPanel supplierPanel = new JPanel();
  supplierPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
  supplierPanel.add(supplierFilter);
  JPanel labelsPanel = new JPanel();
  // Labels and fields are two parallel grids whose row counts and order must match. Purchase order
  // drops Supplier, kit drops Brand, and any other mode shows all eight rows.
  if (mode == mode_POS_PURCHASE_ORDER) {
    labelsPanel.setLayout(new GridLayout(7, 0, 0, 8));
    labelsPanel.add(new JLabel("Product code: "));
    labelsPanel.add(new JLabel("Description: "));
    labelsPanel.add(new JLabel("Brand: "));
    labelsPanel.add(new JLabel("Category: "));
    labelsPanel.add(new JLabel("Colour: "));
    labelsPanel.add(new JLabel("Size: "));
    labelsPanel.add(new JLabel("Gender: "));
  }
  else if (mode == mode_POS_KIT) {
    labelsPanel.setLayout(new GridLayout(7, 0, 0, 7));
    labelsPanel.add(new JLabel("Product code: "));
    labelsPanel.add(new JLabel("Description: "));
    labelsPanel.add(new JLabel("Category: "));
    labelsPanel.add(new JLabel("Colour: "));
    labelsPanel.add(new JLabel("Size: "));
    labelsPanel.add(new JLabel("Gender: "));
    labelsPanel.add(new JLabel("Supplier: "));
  }
  else {
    labelsPanel.setLayout(new GridLayout(8, 0, 0, 8));
    labelsPanel.add(new JLabel("Product code: "));
    labelsPanel.add(new JLabel("Description: "));
    labelsPanel.add(new JLabel("Brand: "));
    labelsPanel.add(new JLabel("Category: "));
    labelsPanel.add(new JLabel("Colour: "));
    labelsPanel.add(new JLabel("Size: "));
    labelsPanel.add(new JLabel("Gender: "));
    labelsPanel.add(new JLabel("Supplier: "));
  }
  JPanel fieldsPanel = new JPanel();
  // Must list the same rows in the same order as labelsPanel above; the smaller vertical gaps
  // allow for the taller field panels.
  if (mode == mode_POS_PURCHASE_ORDER) {
    fieldsPanel.setLayout(new GridLayout(7, 0, 0, 0));
    fieldsPanel.add(productCodePanel);
    fieldsPanel.add(descriptionPanel);
    fieldsPanel.add(brandPanel);
    fieldsPanel.add(productCategoryPanel);
    fieldsPanel.add(productColourPanel);
    fieldsPanel.add(productSizePanel);
    fieldsPanel.add(genderPanel);
  }
  else if (mode == mode_POS_KIT) {
    fieldsPanel.setLayout(new GridLayout(7, 0, 0, 3));
    fieldsPanel.add(productCodePanel);
    fieldsPanel.add(descriptionPanel);
    fieldsPanel.add(productCategoryPanel);
    fieldsPanel.add(productColourPanel);
    fieldsPanel.add(productSizePanel);
    fieldsPanel.add(genderPanel);
    fieldsPanel.add(supplierPanel);
  }
  else {
    fieldsPanel.setLayout(new GridLayout(8, 0, 0, 3));
    fieldsPanel.add(productCodePanel);
    fieldsPanel.add(descriptionPanel);
    fieldsPanel.add(brandPanel);
    fieldsPanel.add(productCategoryPanel);
    fieldsPanel.add(productColourPanel);
    fieldsPanel.add(productSizePanel);
    fieldsPanel.add(genderPanel);
    fieldsPanel.add(supplierPanel);
  }

  // Places labels and fields side by side, both aligned to the left.
  JPanel filterPanel = new JPanel();
  filterPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
  filterPanel.add(labelsPanel);
  filterPanel.add(fieldsPanel);

  return filterPanel;
}

  /**
   * Populate table
   * return Results table
   */
  private JScrollPane resultsTable() {

    // Add table to scroll area
    JScrollPane scrollpane = new JScrollPane(choosePOSProductTable);

    // Set table size
    if(mode == mode_POS_ORDER) {
      // Order mode gets 80 extra pixels for the quantity column.
      choosePOSProductTable.setPreferredScrollableViewportSize(new Dimension(580, 350));
    }
    else {
      choosePOSProductTable.setPreferredScrollableViewportSize(new Dimension(500, 350));
    }

    // Associate the column specific features
    setColumnSizes();
    setColumnCells();

    // Only the horizontal grid lines are turned off; vertical column lines stay.
    choosePOSProductTable.setShowHorizontalLines(false);

    // Get header
    JTableHeader th = choosePOSProductTable.getTableHeader();
    // A single click on a header sorts by that model column. Clicking the same column again flips
    // asc and desc, and a new column starts at asc. For example, with Description sorted asc,
    // clicking Description gives desc, and then clicking Brand gives Brand asc.
    th.addMouseListener(new MouseAdapter() {
      public void mouseClicked(MouseEvent e)  {
        // Get the clicked column
        TableColumnModel columnModel = choosePOSProductTable.getColumnModel();
        // Converts the view index to a model index, so the right sort field is used after columns
        // are dragged; -1 means the click was outside every column.
        int viewColumn = columnModel.getColumnIndexAtX(e.getX());
        int column = choosePOSProductTable.convertColumnIndexToModel(viewColumn);

        if (e.getClickCount() == 1 && column != -1) {
          // Toggle sort order
          if (column == sortColumn) {
            if (sortDirection.equals("asc")) {
              sortDirection = "desc";
            }
            else {
              sortDirection = "asc";
            }
          }
          else {
            sortDirection = "asc";
          }
          // Store current column
          sortColumn = column;
          // Re-execute query
          find();
        }
      }
    });

    // Get current selected row
    choosePOSProductTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
      // Tracks the selection as it changes. getMinSelectionIndex returns -1 when nothing is
      // selected, and that case leaves selectedRow as it was.
      public void valueChanged(final ListSelectionEvent e) {

        // Keep previous row
        if (selectedRow < 0) {
          previousSelectedRow = 0;
        }
        else {
          previousSelectedRow = selectedRow;
        }

        int row = ((ListSelectionModel) e.getSource()).getMinSelectionIndex();
        if (row >= 0) {
          selectedRow = row;
        }
      }
    });

    // Add listener for mouse click
    choosePOSProductTable.addMouseListener(new MouseAdapter() {
      // A double-click accepts the current selection and closes the dialog; a single click only
      // changes the selection.
      public void mouseClicked(MouseEvent e)  {
        if (e.getClickCount() == 2) {
          // Update the products details in the parent window
          showProduct();
          dialog.dispose();
        }
      }
    });

    // Enter and Escape typed in the table reach keyPressed and keyTyped below.
    choosePOSProductTable.addKeyListener(this);

    return scrollpane;
  }

  /**
   * Set up the navigation panel.
   * return Navigation panel
   */
  private JPanel setupNavigationPanel() {

    // Setup navigation buttons
    navigateBack = new JButton(Images.backIcon);
    // Both buttons start disabled; find() or a page move then enables them when an earlier or
    // later page exists.
    navigateForward = new JButton(Images.forwardIcon);

    navigateBack.setToolTipText("Previous group of records");
    navigateForward.setToolTipText("Next group of records");
    navigateBack.setPreferredSize(new Dimension(22, 22));
    navigateForward.setPreferredSize(new Dimension(22, 22));
    // They stay disabled until the paging state shows there is another page to load.
    navigateBack.setEnabled(false);
    navigateForward.setEnabled(false);

    navigateLabel.setFont(navigateLabel.getFont().deriveFont(Font.PLAIN));
    navigateLabel.setForeground(Color.black);

    // Loads the previous page. Back is then enabled unless the page starts at row 1, and Forward
    // is enabled while endOfRecords is false.
    navigateBack.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        try {
          // Get previous records
          navigateBack.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
          choosePOSProductModel.previousRecordSet();
          navigateBack.setCursor(Cursor.getDefaultCursor());
          setColumnSizes();
          setColumnCells();
          // Reselects row 0, because the model's fireTableChanged(null) cleared the selection.
          choosePOSProductTable.addRowSelectionInterval(0, 0);
          choosePOSProductTable.requestFocus();
          // Enable/disable navigation buttons
          if (choosePOSProductModel.getFirstRecordSetRow() == 1) {
            // On the first page there is nowhere further back to go.
            navigateBack.setEnabled(false);
          } else {
            navigateBack.setEnabled(true);
          }
          if (choosePOSProductModel.getEndOfRecords()) {
            navigateForward.setEnabled(false);
          } else {
            navigateForward.setEnabled(true);
          }
        } catch(Exception e) {
          JOptionPane.showMessageDialog(parentFrame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }
      }
    });

    // Loads the next page and sets both buttons by the same rules as the back button.
    navigateForward.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        try {
          // Get next records
          navigateForward.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
          // nextRecordSet returns at once when endOfRecords is set, leaving the current page on
          // screen.
          choosePOSProductModel.nextRecordSet();
          navigateForward.setCursor(Cursor.getDefaultCursor());
          setColumnSizes();
          setColumnCells();
          choosePOSProductTable.addRowSelectionInterval(0, 0);
          choosePOSProductTable.requestFocus();
          // Enable/disable navigation buttons
          if (choosePOSProductModel.getFirstRecordSetRow() == 1) {
            navigateBack.setEnabled(false);
          } else {
            navigateBack.setEnabled(true);
          }
          if (choosePOSProductModel.getEndOfRecords()) {
            navigateForward.setEnabled(false);
          } else {
            navigateForward.setEnabled(true);
          }
        } catch(Exception e) {
          JOptionPane.showMessageDialog(parentFrame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }
      }
    });

    // Add components to panel
    JPanel navLabelPanel = new JPanel();
    navLabelPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    navLabelPanel.add(navigateLabel);
    JPanel navButtonPanel = new JPanel();
    navButtonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 0, 0));
    navButtonPanel.add(navigateBack);
    navButtonPanel.add(navigateForward);
    JPanel navPanel = new JPanel();
    // Two equal columns hold the status label on the left and the buttons pushed to the right.
    navPanel.setLayout(new GridLayout(0, 2, 0, 0));
    navPanel.add(navLabelPanel);
    navPanel.add(navButtonPanel);

    return navPanel;
  }

  /**
   * Set column sizes for result table.
   */
  private void setColumnSizes() {

    // Preferred widths in model column order. Column 4 exists only in order mode, so it is sized
    // only then. These must be applied again after every model refresh, because
    // fireTableChanged(null) recreates the columns.
    TableColumn column = null;

    column = choosePOSProductTable.getColumnModel().getColumn(0);
    column.setPreferredWidth(80);    // Code
    column = choosePOSProductTable.getColumnModel().getColumn(1);
    column.setPreferredWidth(220);   // Description
    column = choosePOSProductTable.getColumnModel().getColumn(2);
    column.setPreferredWidth(100);   // Brand
    column = choosePOSProductTable.getColumnModel().getColumn(3);
    column.setPreferredWidth(100);   // Category
    if (mode == mode_POS_ORDER) {
      column = choosePOSProductTable.getColumnModel().getColumn(4);
      column.setPreferredWidth(80);    // Quantity in stock
    }

  }

  /**
   * Set the rendering details for the table cells.
   */
  private void setColumnCells() {

    // Set header
    TableCellRenderer headerRenderer = choosePOSProductTable.getTableHeader().getDefaultRenderer();
    // The header's default renderer is shared by all headers, so one tooltip and the centring
    // apply to every column heading.
    if (headerRenderer instanceof DefaultTableCellRenderer) {
      ((DefaultTableCellRenderer) headerRenderer).setToolTipText("POS Products");
      ((DefaultTableCellRenderer) headerRenderer).setHorizontalAlignment(SwingConstants.CENTER);
    }

    // Each column gets its own renderer, because each carries its own tooltip and alignment; codes
    // are centred, text is left-aligned and quantities right-aligned.
    MyDefaultCellRenderer renderer = new MyDefaultCellRenderer();
    renderer.setToolTipText("Product code");
    renderer.setHorizontalAlignment(SwingConstants.CENTER);
    choosePOSProductTable.getColumnModel().getColumn(0).setCellRenderer(renderer);
    renderer = new MyDefaultCellRenderer();
    renderer.setToolTipText("Description");
    renderer.setHorizontalAlignment(SwingConstants.LEFT);
    choosePOSProductTable.getColumnModel().getColumn(1).setCellRenderer(renderer);
    renderer = new MyDefaultCellRenderer();
    renderer.setToolTipText("Brand");
    renderer.setHorizontalAlignment(SwingConstants.LEFT);
    choosePOSProductTable.getColumnModel().getColumn(2).setCellRenderer(renderer);
    renderer = new MyDefaultCellRenderer();
    renderer.setToolTipText("Product category");
    renderer.setHorizontalAlignment(SwingConstants.LEFT);
    choosePOSProductTable.getColumnModel().getColumn(3).setCellRenderer(renderer);
    if (mode == mode_POS_ORDER) {
      renderer = new MyDefaultCellRenderer();
      renderer.setToolTipText("Quantity in stock");
      renderer.setHorizontalAlignment(SwingConstants.RIGHT);
      choosePOSProductTable.getColumnModel().getColumn(4).setCellRenderer(renderer);
    }
  }

  //*******************************************************************************************************************
  //* Get details of POS products
  //*******************************************************************************************************************

  /**
   * Get data for product descriptions
   */
  private void getProducts() throws Exception {

    // A new vector is built on every call, so repeated loads do not build up duplicates.
    descriptions = new Vector();

    // Only descriptions are read; they feed the auto-complete list and nothing else.
    String query = " select Description"
                 + " from   tblPOSProduct";

    // whereClause starts as null, so the first condition adds "where" and later ones add "and".
    String whereClause = null;

    // Filter by supplier
    if (mode == mode_POS_PURCHASE_ORDER) {
      // Purchase-order mode limits descriptions to the fixed supplier.
      if (whereClause == null) {
        whereClause = " where  SupplierID = " + supplierID;
      } else {
        whereClause = whereClause + " and     SupplierID = " + supplierID;
      }
    }

    // Filter by brand
    else if (mode == mode_POS_KIT) {
      if (whereClause == null) {
        // Kit mode limits descriptions to the fixed brand.
        whereClause = " where  BrandID = " + brandID;
      }
      else {
        whereClause = whereClause + " and    BrandID = " + brandID;
      }
    }

    // Filter out inactive products
    if (mode == mode_POS_PURCHASE_ORDER || mode == mode_POS_ORDER) {
      // Inactive products are left out in purchase-order and order modes unless the box is ticked;
      // kit mode never adds this condition.
      if (!inactive.isSelected()) {
        if (whereClause == null) {
          whereClause = " where   Inactive = 'F'";
        } else {
          whereClause = whereClause + " and    Inactive = 'F'";
        }
      }
    }

    if (whereClause != null) {
      query = query + whereClause;
    }

    // Sorted descriptions give the auto-complete list its alphabetical order.
    query = query + " order by Description";

    try {
      // Uses the shared Params.db_statement. Running another query on the same statement closes
      // this result set, which is why the rows are read in full before returning.
      ResultSet resultSet = Params.db_statement.executeQuery(query);
      while (resultSet.next()) {
        String description = resultSet.getString(1);
        // Null descriptions are dropped, and the ones kept are trimmed.
        if (description != null) {
          descriptions.addElement(description.trim());
        }
      }
      resultSet.close();
    } catch (SQLException ex) {
      // The SQLException becomes a plain Exception whose message adds the SQL state and the vendor
      // error code; callers show that message in an error box.
      throw new Exception(ex.getMessage() + " [" + ex.getSQLState() +
          "] Database error code:" + ex.getErrorCode());
    }
  }

  /**
   * Get a brands name from the brands ID.
   * @param brandID Brand ID.
   * return Brand name
   */
  private String getBrandName(int brandID) {

    // Looks the ID up in brandIDs and returns the name at the same position, or null if it is not
    // loaded.
    String brandName = null;

    // indexOf boxes the int and compares with equals, so the match is by value.
    int i = brandIDs.indexOf(brandID);
    if (i >= 0) {
      brandName = brandNames.elementAt(i);
    }

    return brandName;
  }

  /**
   * Get a brands ID from the brands name.
   * @param brandName Brand name.
   * return Brand ID
   */
  private int getBrandID(String brandName) {

    // Returns 0, the ID paired with the blank entry, when the name is not found; with duplicate
    // names the first one wins.
    Integer brandID = new Integer(0);

    int i = brandNames.indexOf(brandName);
    if (i >= 0) {
      brandID = brandIDs.elementAt(i);
    }

    return brandID;
  }

  /**
   * Get brands data.
   */
  private void getBrands() throws Exception {

    // Clears both vectors in place and puts back entry 0 as ID 0 with an empty name, so combo
    // index 0 means no brand filter.
    brandIDs.removeAllElements();
    brandNames.removeAllElements();
    brandIDs.addElement(new Integer(0));
    brandNames.addElement("");

    String query = " select ID,"
                 + "\t Name"
                 + " from"
                 + "\t tblBrand"
                 + " order by Name";
    try {
      ResultSet resultSet = Params.db_statement.executeQuery(query);
      while (resultSet.next()) {
        int brandID = resultSet.getInt(1);
        String brandName = resultSet.getString(2);
        // A null name is still added, as null, so the two vectors stay the same length.
        if (brandName != null) {
          brandName = brandName.trim();
        }
        brandIDs.addElement(new Integer(brandID));
        brandNames.addElement(brandName);
      }
      resultSet.close();
    } catch (SQLException ex) {
      throw new Exception(ex.getMessage() + " [" + ex.getSQLState() +
          "] Database error code:" + ex.getErrorCode());
    }

    // Assign brand names to the choice list and resize
    brandFilter.setDataList(brandNames);
    // The width is at least 158 pixels, or wider if the longest name needs it; the height is fixed
    // at 20.
    int width = (int)brandFilter.getPreferredSize().getWidth();
    if (width < 158) {
      width = 158;
    }
    brandFilter.setPreferredSize(new Dimension(width, 20));
  }

  /**
   * Get a product category's name from it's ID.
   * @param  productCategoryID Product category ID
   * return Product category name.
   */
  private String getProductCategoryName(int productCategoryID) {

    // Position lookup in the parallel category vectors; returns null for an ID that is not loaded.
    String productCategoryName = null;

    int i = productCategoryIDs.indexOf(productCategoryID);
    if (i >= 0) {
      productCategoryName = productCategoryNames.elementAt(i);
    }

    return productCategoryName;
  }

  /**
   * Get a product category's ID from it's name.
   * @param  productCategoryName Product category name
   * return Product category ID.
   */
  private int getProductCategoryID(String productCategoryName) {

    // Returns 0 for an unknown name, so an unmatched category would be queried as ID 0.
    Integer productCategoryID = new Integer(0);

    int i = productCategoryNames.indexOf(productCategoryName);
    if (i >= 0) {
      productCategoryID = productCategoryIDs.elementAt(i);
    }

    return productCategoryID;
  }

  /**
   * Get the product categories.
   */
  private void getProductCategories() throws Exception {

    // Entry 0 is put back as ID 0 with a blank name, the "no category" choice, before the database
    // rows.
    productCategoryIDs.removeAllElements();
    productCategoryNames.removeAllElements();
    productCategoryIDs.addElement(new Integer(0));
    productCategoryNames.addElement("");

    String query = " select ID,"
                 + "\t Name"
                 + " from"
                 + "\t tblPOSProductCategory";

    // These conditions apply to tblPOSProduct, not to the category table; they are wrapped in a
    // subquery below, so only categories used by at least one matching product are listed.
    String productWhereClause = null;

    // Filter by supplier
    if (mode == mode_POS_PURCHASE_ORDER) {
      if (productWhereClause == null) {
        productWhereClause = " where   SupplierID = " + supplierID;
      } else {
        productWhereClause = productWhereClause + " and   SupplierID = " + supplierID;
      }
    }

    // Filter by brand
    if (mode == mode_POS_KIT) {
      if (productWhereClause == null) {
        productWhereClause = " where BrandID = " + brandID;
      } else {
        productWhereClause = productWhereClause + " and BrandID = " + brandID;
      }
    }
    else {
      // Outside kit mode the brand combo narrows the categories, and the blank entry at index 0
      // adds nothing.
      if (brandFilter.getSelectedIndex() != 0) {
        if (productWhereClause == null) {
          productWhereClause = " where BrandID = " + getBrandID((String)brandFilter.getSelectedItem());
        } else {
          productWhereClause = productWhereClause + " and BrandID = " + getBrandID((String)brandFilter.getSelectedItem());
        }
      }
    }

    // Filter out inactive products
    if (mode == mode_POS_PURCHASE_ORDER || mode == mode_POS_ORDER) {
      if (!inactive.isSelected()) {
        if (productWhereClause == null) {
          productWhereClause = " where Inactive = 'F'";
        } else {
          productWhereClause = productWhereClause + " and Inactive = 'F'";
        }
      }
    }

    // For example, in purchase-order mode with supplier 7, blank brand and inactive unticked, this
    // adds "where ID in (select DISTINCT ProductCategoryID from tblPOSProduct where SupplierID = 7
    // and Inactive = 'F')". With no conditions at all, every category is listed.
    if (productWhereClause != null) {
      // DISTINCT keeps a category from appearing once for each of its products in the subquery.
      query = query + " where  ID in (select DISTINCT ProductCategoryID from tblPOSProduct " + productWhereClause + ")";
    }

    query = query + " order by Name";

    try {
      ResultSet resultSet = Params.db_statement.executeQuery(query);
      while (resultSet.next()) {
        int productCategoryID = resultSet.getInt(1);
        String productCategoryName = resultSet.getString(2);
        if (productCategoryName != null) {
          productCategoryName = productCategoryName.trim();
        }
        productCategoryIDs.addElement(new Integer(productCategoryID));
        productCategoryNames.addElement(productCategoryName);
      }
      resultSet.close();
    } catch (SQLException ex) {
      throw new Exception(ex.getMessage() + " [" + ex.getSQLState() +
          "] Database error code:" + ex.getErrorCode());
    }

    // Assign product category names to the choice list and resize
    productCategoryFilter.setDataList(productCategoryNames);
    // Same minimum width of 158 pixels as brands and suppliers.
    int width = (int)productCategoryFilter.getPreferredSize().getWidth();
    if (width < 158) {
      width = 158;
    }
    productCategoryFilter.setPreferredSize(new Dimension(width, 20));
  }

  /**
   * Get a product colour's name from the product colour ID.
   * @param productColourID Product colour ID.
   * return Product colour name.
   */
  private String getProductColourName(int productColourID) {

    // Position lookup in the parallel colour vectors; returns null for an unknown ID.
    String productColourName = null;

    int i = productColourIDs.indexOf(productColourID);
    if (i >= 0) {
      productColourName = productColourNames.elementAt(i);
    }

    return productColourName;
  }

  /**
   * Get a product colour's ID from the product colour name.
   * @param productColourName Product colour name.
   * return Product colour ID.
   */
  private int getProductColourID(String productColourName) {

    // Returns 0 for an unknown name, the ID of the blank entry.
    Integer productColourID = new Integer(0);

    int i = productColourNames.indexOf(productColourName);
    if (i >= 0) {
      productColourID = productColourIDs.elementAt(i);
    }

    return productColourID;
  }

  /**
   * Get the product colours.
   */
  private void getProductColours() throws Exception {

    // Colours are not narrowed by mode or filters; every row of tblPOSProductColour is listed
    // after the blank entry.
    productColourIDs.removeAllElements();
    productColourNames.removeAllElements();
    productColourIDs.addElement(new Integer(0));
    productColourNames.addElement("");

    String query = " select ID,"
                 + "\t Name"
                 + " from"
                 + "\t tblPOSProductColour"
                 + " order by Name";
    try {
      ResultSet resultSet = Params.db_statement.executeQuery(query);
      while (resultSet.next()) {
        int productColourID = resultSet.getInt(1);
        String productColourName = resultSet.getString(2);
        if (productColourName != null) {
          productColourName = productColourName.trim();
        }
        productColourIDs.addElement(new Integer(productColourID));
        productColourNames.addElement(productColourName);
      }
      resultSet.close();
    } catch (SQLException ex) {
      throw new Exception(ex.getMessage() + " [" + ex.getSQLState() +
          "] Database error code:" + ex.getErrorCode());
    }

    // Assign colour names to the choice list and resize
    productColourFilter.setDataList(productColourNames);
    // Fixed 120-pixel width, unlike brands, categories and suppliers, which grow with their
    // content.
    productColourFilter.setPreferredSize(new Dimension(120, 20));
  }

  /**
   * Get a product size's name from the product size ID.
   * @param productSizeID Product size ID.
   * return Product size name.
   */
  private String getProductSizeName(int productSizeID) {

    // Position lookup in the parallel size vectors; returns null for an unknown ID.
    String productSizeName = null;

    int i = productSizeIDs.indexOf(productSizeID);
    if (i >= 0) {
      productSizeName = productSizeNames.elementAt(i);
    }

    return productSizeName;
  }

  /**
   * Get a product size's ID from the product size name.
   * @param productSizeName Product size name.
   * return Product size ID.
   */
  private int getProductSizeID(String productSizeName) {

    // Returns 0 for an unknown name, the ID of the blank entry.
    Integer productSizeID = new Integer(0);

    int i = productSizeNames.indexOf(productSizeName);
    if (i >= 0) {
      productSizeID = productSizeIDs.elementAt(i);
    }

    return productSizeID;
  }

  /**
   * Get the product sizes.
   */
  private void getProductSizes() throws Exception {

    // Like colours, every size is listed, with no mode or filter conditions.
    productSizeIDs.removeAllElements();
    productSizeNames.removeAllElements();
    productSizeIDs.addElement(new Integer(0));
    productSizeNames.addElement("");

    String query = " select ID,"
                 + "\t Name"
                 + " from"
                 + "\t tblPOSProductSize"
                 + " order by Name";
    try {
      ResultSet resultSet = Params.db_statement.executeQuery(query);
      while (resultSet.next()) {
        int productSizeID = resultSet.getInt(1);
        String productSizeName = resultSet.getString(2);
        if (productSizeName != null) {
          productSizeName = productSizeName.trim();
        }
        productSizeIDs.addElement(new Integer(productSizeID));
        productSizeNames.addElement(productSizeName);
      }
      resultSet.close();
    } catch (SQLException ex) {
      throw new Exception(ex.getMessage() + " [" + ex.getSQLState() +
          "] Database error code:" + ex.getErrorCode());
    }

    // Assign size names to the choice list and resize
    productSizeFilter.setDataList(productSizeNames);
    // Fixed 120-pixel width, the same as the colour combo.
    productSizeFilter.setPreferredSize(new Dimension(120, 20));
  }

  /**
   * Get a supplier's name from the supplier ID.
   * @param supplierID Supplier ID.
   * return Supplier name.
   */
  private String getSupplierName(int supplierID) {

    // Position lookup in the parallel supplier vectors; returns null for an unknown ID.
    String supplierName = null;

    int i = supplierIDs.indexOf(supplierID);
    if (i >= 0) {
      supplierName = supplierNames.elementAt(i);
    }

    return supplierName;
  }

  /**
   * Get a supplier's ID from the supplier name.
   * @param supplierName Supplier name.
   * return Supplier ID.
   */
  private int getSupplierID(String supplierName) {

    // Returns 0 for an unknown name, the ID of the blank entry.
    Integer supplierID = new Integer(0);

    int i = supplierNames.indexOf(supplierName);
    if (i >= 0) {
      supplierID = supplierIDs.elementAt(i);
    }

    return supplierID;
  }

  /**
   * Get the supplier details.
   */
  private void getSuppliers() throws Exception {

    // Entry 0 is put back as ID 0 with a blank name, so supplier index 0 adds no condition in
    // executeQuery.
    supplierIDs.removeAllElements();
    supplierNames.removeAllElements();
    supplierIDs.addElement(new Integer(0));
    supplierNames.addElement("");

    // Only suppliers whose SupplierType is 2 are listed.
    String query = " select ID,"
                 + "\t Name"
                 + " from"
                 + "\t tblSupplier"
                 + " where  SupplierType = 2"
                 + " order by Name";
    try {
      ResultSet resultSet = Params.db_statement.executeQuery(query);
      while (resultSet.next()) {
        int supplierID = resultSet.getInt(1);
        String supplierName = resultSet.getString(2);
        if (supplierName != null) {
          supplierName = supplierName.trim();
        }
        supplierIDs.addElement(new Integer(supplierID));
        supplierNames.addElement(supplierName);
      }
      resultSet.close();
    } catch (SQLException ex) {
      throw new Exception(ex.getMessage() + " [" + ex.getSQLState() +
          "] Database error code:" + ex.getErrorCode());
    }

    // Assign supplier names to the choice list and resize
    supplierFilter.setDataList(supplierNames);
    // Width is at least 158 pixels, or wider to fit the longest supplier name.
    int width = (int)supplierFilter.getPreferredSize().getWidth();
    if (width < 158) {
      width = 158;
    }
    supplierFilter.setPreferredSize(new Dimension(width, 20));
  }

  /**
   * Get current warehouse ID from the parent calling object.
   * return Current warehouse ID.
   */
  private long getWarehouseID() throws Exception {

    // Calls the parent's public no-argument getWarehouseID by reflection; null parameter types and
    // null arguments mean no parameters. The result is cast to Long and unboxed into the long
    // return value.
    try {
      Class[] parameterTypes = null;
      Object[] arguments = null;
      Method getWarehouseIDMethod = parent.getClass().getMethod("getWarehouseID", parameterTypes);
      Long val = (Long)getWarehouseIDMethod.invoke(parent, arguments);
      return val;
    }
    catch (NoSuchMethodException e) {
      // Lookup and access failures become plain Exceptions with a readable message, which
      // loadRecordSet passes up to the error box.
      throw new Exception("No getWarehouseID method found");
    }
    catch (IllegalAccessException e) {
      throw new Exception("The getWarehouseID method could not be accessed");
    }
    catch (InvocationTargetException e) {
      // An exception thrown inside the parent's method is unwrapped and rethrown as its original
      // cause.
      throw (Exception)e.getCause();
    }
  }

  //*******************************************************************************************************************
  //* Handle returning details for selected products
  //*******************************************************************************************************************

  /**
   * Show details of the currently selected product(s) in the parent window.
   */
  private void showProduct() {

    // Collects the product ID of each selected row, then passes the vector to the parent's public
    // showProduct(Vector). Reflection failures are only printed to the console, so the callers
    // still close the dialog.
    Vector<Long> productIDs = new Vector();

    // Table row indexes equal model indexes because no row sorter is installed; all sorting is
    // done in SQL.
    for (int i = 0; i < choosePOSProductTable.getSelectedRowCount(); i++) {
      int rowId = choosePOSProductTable.getSelectedRows()[i];
      long productID = choosePOSProductModel.getKeyValueAt(rowId);
      productIDs.addElement(new Long(productID));
    }

    try {
      Class[] parameterTypes = new Class[] {Vector.class};
      Object[] arguments = new Object[] {productIDs};
      // getMethod finds only public methods, matched on the exact parameter type Vector.
      Method showProductMethod = parent.getClass().getMethod("showProduct", parameterTypes);
      showProductMethod.invoke(parent, arguments);
    }
    catch (NoSuchMethodException e) {
      e.printStackTrace();
    }
    catch (IllegalAccessException e) {
      e.printStackTrace();
    }
    catch (InvocationTargetException e) {
      e.printStackTrace();
    }
  }

  //*******************************************************************************************************************
  //* Capture keyboard strokes
  //*******************************************************************************************************************

  /**
   * Monitor keyboard buttons pressed.
   * @param ke Keyboard event.
   */
  public void keyPressed(KeyEvent ke) {

    // Builds a KeyStroke from the key code and modifiers so each comparison needs Ctrl alone;
    // Ctrl+Shift+F, for example, does not match.
    KeyStroke keyStroke = KeyStroke.getKeyStroke(ke.getKeyCode(), ke.getModifiers());
    KeyStroke ctrlF = KeyStroke.getKeyStroke(KeyEvent.VK_F, KeyEvent.CTRL_MASK);
    KeyStroke ctrlL = KeyStroke.getKeyStroke(KeyEvent.VK_L, KeyEvent.CTRL_MASK);
    KeyStroke ctrlG = KeyStroke.getKeyStroke(KeyEvent.VK_G, KeyEvent.CTRL_MASK);

    // F
    if (keyStroke.equals(ctrlF)) {
      // Ctrl+F searches, Ctrl+L clears everything and Ctrl+G clears only the filter inputs,
      // matching the toolbar buttons.
      find();
    }
    // L
    if (keyStroke.equals(ctrlL)) {
      clear();
    }
    // G
    if (keyStroke.equals(ctrlG)) {
      clearFilter();
    }
    // Enter in the table does not move the selection, so keyTyped returns the selected row
    if (ke.getKeyCode() == KeyEvent.VK_ENTER && ke.getSource() instanceof JTable) {
      ke.consume();
    }
  }

  /**
   * Needed to complete KeyListener; nothing happens on key release.
   */
  public void keyReleased(KeyEvent ke) {
  }

  /**
   * Monitor keyboard keys typed.
   * @param ke Keyboard event.
   */
  public void keyTyped(KeyEvent ke) {

    // Enter accepts the selection only when the table has rows, while Escape closes the dialog
    // either way. The typed character can be compared with VK_ENTER and VK_ESCAPE because those
    // codes equal the newline and escape characters.
    if (choosePOSProductModel.getRowCount() > 0) {
      // Falls back to previousSelectedRow for keys from the table, and to 0 when negative.
      int rowID = this.selectedRow;
      if (ke.getSource() instanceof JTable) {
        rowID = this.previousSelectedRow;
      }
      if (rowID < 0) {
        rowID = 0;
      }

      // Enter select
      if (ke.getKeyChar() == KeyEvent.VK_ENTER) {
        // Update the product details in the parent window
        showProduct();
        // The dialog closes after the parent has received the IDs.
        dialog.dispose();
      }
    }
    // Escape quit
    if (ke.getKeyChar() == KeyEvent.VK_ESCAPE) {
      // Escape closes without calling showProduct, so the parent receives nothing.
      dialog.dispose();
    }
  }

  //*******************************************************************************************************************
  //* Dialog actions
  //*******************************************************************************************************************

  /**
   * Initialise the dialog
   */
  public void init() {
    // Loads the first page with the initial filters and puts the cursor in the product code field.
    find();
    productCodeFilter.requestFocus();
  }

  /**
   * Clear the contents of the input filter fields, but not the filtered results.
   */
  public void clearFilter() {
    // Setting the combos back to index 0 fires their listeners, which may reload categories and
    // run find() themselves; clearFilter does not search directly.
    productCodeFilter.setText("");
    descriptionFilter.setText("");
    brandFilter.setSelectedIndex(0);
    productCategoryFilter.setSelectedIndex(0);
    productColourFilter.setSelectedIndex(0);
    productSizeFilter.setSelectedIndex(0);
    genderFilter.setSelectedIndex(0);
    supplierFilter.setSelectedIndex(0);
  }

  /**
   * Clear the fields.
   */
  public void clear() {

    // Disables Ok and empties the table without searching. clearFilter runs first, so any search
    // its combo resets trigger is cleared by the model clear that follows. Navigation stays hidden
    // until a find() returns rows.
    okay.setEnabled(false);

    clearFilter();
    choosePOSProductModel.clear();
    setColumnSizes();
    setColumnCells();

    // Nullify navigation
    navigateBack.setVisible(false);
    navigateForward.setVisible(false);
    navigateLabel.setVisible(false);
  }

  /**
   * Execute find products query.
   */
  public void find() {

    // Set cursor
    parentFrame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    // The wait cursor covers the parent, the dialog and the table header. Query errors are caught
    // below, so the cursors are always restored.
    dialog.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    choosePOSProductTable.getTableHeader().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

    try {
      // Rebuilds the SQL from the current filters and loads page one. On failure the error is
      // shown, and the row-count checks below use whatever rows the model holds.
      choosePOSProductModel.executeQuery();
    }
    catch (Exception e) {
      JOptionPane.showMessageDialog(parentFrame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
    }
    // Applied again because fireTableChanged(null) recreates the table columns with default widths
    // and renderers.
    setColumnSizes();
    setColumnCells();

    // Set state of components
    if (choosePOSProductModel.getRowCount() < 1) {
      // Clear result fields
      choosePOSProductModel.clear();
      choosePOSProductModel.clear();
      // The model clear rebuilt the columns again, so their setup is repeated.
      setColumnSizes();
      setColumnCells();
      // Nullify navigation
      navigateBack.setVisible(false);
      navigateForward.setVisible(false);
      navigateLabel.setVisible(false);
      okay.setEnabled(false);
      // Display status message
      Params.navigation.setStatus("No matching entries found");
    }
    else {
      // Select first row
      choosePOSProductTable.addRowSelectionInterval(0, 0);
      // Focus moves to the table, so Enter and the arrow keys act on the results at once.
      choosePOSProductTable.requestFocus();
      // Enable/disable navigation
      navigateBack.setVisible(true);
      navigateForward.setVisible(true);
      navigateLabel.setVisible(true);
      // Back starts disabled because a new search always begins at row 1; Forward is enabled only
      // when more rows remain.
      navigateBack.setEnabled(false);
      if (choosePOSProductModel.getEndOfRecords() == false) {
        navigateForward.setEnabled(true);
      }
      // Ok is usable only when at least one row is shown.
      okay.setEnabled(true);
    }

    // Unset cursor
    parentFrame.setCursor(Cursor.getDefaultCursor());
    // All three cursors set at the start are restored here.
    dialog.setCursor(Cursor.getDefaultCursor());
    choosePOSProductTable.getTableHeader().setCursor(Cursor.getDefaultCursor());

    // Refresh dialog box size
    dialog.pack();
  }

  /**
   * Close the dialog.
   */
  public void close() {
    // Does nothing if the dialog was never created.
    if (dialog != null) {
      dialog.dispose();
    }
  }

  //*******************************************************************************************************************
  //* Inner class to define a POS Product table model
  //*******************************************************************************************************************

  class ChoosePOSProductModel extends AbstractTableModel {

    //** Class variables ***********************************************************************************************

    // Edit query
    String query;
    /**
     * Has the same joins and WHERE as query but no ORDER BY, so numRecords counts every SQL match
     * before loadRecordSet's description and stock checks.
     */
    String countQuery;
    /**
     * Shared by getNumRecords, nextRecordSet and previousRecordSet; each replaces it with a new
     * result and closes it when done.
     */
    ResultSet resultSet;

    // Table data
    String[] columnNames = {"Code", "Description", "Brand", "Category"};

    /**
     * One vector per shown row, holding code, description, brand and category, plus the quantity
     * in order mode. keys holds the product ID at the same index.
     */
    Vector<Vector<Object>> rows = new Vector();
    Vector<Long> keys = new Vector();

    //** Record set variables ******************************************************************************************

    // Record set flags
    boolean endOfRecords = false;

    // Record set offset
    int firstRecordSetRow = 1;
    /**
     * firstRecordSetRow and lastRecordSetRow are 1-based positions of the current page;
     * lastRecordSetRow is advanced only for rows that pass loadRecordSet's checks.
     */
    int lastRecordSetRow = 0;
    /**
     * Total from the count query, reduced by one for each row loadRecordSet skips; it is shown as
     * the "[of N]" total.
     */
    int numRecords = 0;
    /**
     * Number of rows kept on the current page; previousRecordSet uses it to step back.
     */
    int numCurrentSetRows = 0;
    /**
     * Page size: any result with fewer rows arrives as a single page.
     */
    int numRecordSetRows = 500000; // Set unrealistically high

    //** Constructors **************************************************************************************************

    public ChoosePOSProductModel() {
      // Order mode adds a fifth Quantity column, and getColumnCount and the row vectors follow
      // this array's length.
      if (mode == mode_POS_ORDER) {
        columnNames = new String[] {"Code", "Description", "Brand", "Category", "Quantity"};
      }
    }

    //*****************************************************************************************************************
    //* Refresh table data
    //*****************************************************************************************************************

    /**
     * Set up the query.
     */
    public void executeQuery() throws Exception {

      // Build main query
      query = " select tblPOSProduct.ID,"
              + "        tblPOSProduct.ProductCode,"
              + "        tblPOSProduct.Description,"
              + "        tblBrand.Name,"
              + "        tblPOSProductCategory.Name"
              + " from   (tblPOSProduct"
              + " left join tblBrand"
              + " on     tblBrand.ID = tblPOSProduct.BrandID)"
              + " left join tblPOSProductCategory"
              + " on     tblPOSProductCategory.ID = tblPOSProduct.ProductCategoryID";

      // Build count query
      countQuery = " select count(*)"
              + " from   (tblPOSProduct"
              + " left join tblBrand"
              + " on     tblBrand.ID = tblPOSProduct.BrandID)"
              + " left join tblPOSProductCategory"
              + " on     tblPOSProductCategory.ID = tblPOSProduct.ProductCategoryID";

      // A null whereClause means no condition yet, so the first one adds "where" and later ones
      // add "and".
      String whereClause = null;

      // Add filtering

      // Filter by supplier
      if (mode == mode_POS_PURCHASE_ORDER) {
        // Purchase-order mode always limits the products to the fixed supplier and ignores the
        // supplier combo.
        if (whereClause == null) {
          whereClause = " where   tblPOSProduct.SupplierID = " + supplierID;
        }
        else {
          whereClause = whereClause + " and   tblPOSProduct.SupplierID = " + supplierID;
        }
      }
      else {
        // In other modes the supplier combo applies when anything other than the blank entry is
        // chosen; the ID comes from the parallel supplier vectors.
        if (supplierFilter.getSelectedIndex() != 0) {
          if (whereClause == null) {
            whereClause = " where tblPOSProduct.SupplierID = " + getSupplierID((String)supplierFilter.getSelectedItem());
          }
          else {
            whereClause = whereClause + " and tblPOSProduct.SupplierID = " + getSupplierID((String)supplierFilter.getSelectedItem());
          }
        }
      }

      // Filter by product code
      if (!productCodeFilter.getText().equals("")) {
        // Product code must match exactly; StringManager.SQLStringFormat is applied to the text
        // before it is put between quotes.
        if (whereClause == null) {
          whereClause = " where tblPOSProduct.ProductCode = '" + StringManager.SQLStringFormat(productCodeFilter.getText()) + "'";
        } else {
          whereClause = whereClause + " and tblPOSProduct.ProductCode = '" + StringManager.SQLStringFormat(productCodeFilter.getText()) + "'";
        }
      }

      // Filter by brand
      if (mode == mode_POS_KIT) {
        // Kit mode always limits the products to the fixed brand and ignores the brand combo.
        if (whereClause == null) {
          whereClause = " where tblPOSProduct.BrandID = " + brandID;
        }
        else {
          whereClause = whereClause + " and tblPOSProduct.BrandID = " + brandID;
        }
      }
      else {
        if (brandFilter.getSelectedIndex() != 0) {
          if (whereClause == null) {
            whereClause = " where tblPOSProduct.BrandID = " + getBrandID((String)brandFilter.getSelectedItem());
          }
          else {
            whereClause = whereClause + " and tblPOSProduct.BrandID = " + getBrandID((String)brandFilter.getSelectedItem());
          }
        }
      }

      // The category, colour and size combos each add an equality condition when not on the blank
      // entry, with the ID looked up by name.
      if (productCategoryFilter.getSelectedIndex() != 0) {
        if (whereClause == null) {
          whereClause = " where tblPOSProduct.ProductCategoryID = " + getProductCategoryID((String)productCategoryFilter.getSelectedItem());
        }
        else {
          whereClause = whereClause + " and tblPOSProduct.ProductCategoryID = " + getProductCategoryID((String)productCategoryFilter.getSelectedItem());
        }
      }
      if (productColourFilter.getSelectedIndex() != 0) {
        if (whereClause == null) {
          whereClause = " where tblPOSProduct.ProductColourID = " + getProductColourID((String)productColourFilter.getSelectedItem());
        }
        else {
          whereClause = whereClause + " and tblPOSProduct.ProductColourID = " + getProductColourID((String)productColourFilter.getSelectedItem());
        }
      }
      if (productSizeFilter.getSelectedIndex() != 0) {
        if (whereClause == null) {
          whereClause = " where tblPOSProduct.ProductSizeID = " + getProductSizeID((String)productSizeFilter.getSelectedItem());
        }
        else {
          whereClause = whereClause + " and tblPOSProduct.ProductSizeID = " + getProductSizeID((String)productSizeFilter.getSelectedItem());
        }
      }
      // Uses "> 0" rather than "!= 0", so an index of -1 (nothing selected) adds no gender
      // condition either.
      if (genderFilter.getSelectedIndex() > 0) {
        if (whereClause == null) {
          whereClause = " where tblPOSProduct.GenderID = " + genderFilter.getSelectedIndex();
        }
        else {
          whereClause = whereClause + " and tblPOSProduct.GenderID = " + genderFilter.getSelectedIndex();
        }
      }

      // Filter out inactive products
      if (mode == mode_POS_PURCHASE_ORDER || mode == mode_POS_ORDER) {
        // Order mode has no checkbox on screen, so inactive products are always excluded there.
        if (!inactive.isSelected()) {
          if (whereClause == null) {
            whereClause = " where tblPOSProduct.Inactive = 'F'";
          }
          else {
            whereClause = whereClause + " and tblPOSProduct.Inactive = 'F'";
          }
        }
      }

      // Both queries get the same WHERE, so the count covers the rows the main query returns.
      // Example: order mode, brand ID 4 chosen, everything else blank, sort column 1 desc gives
      // "where tblPOSProduct.BrandID = 4 and tblPOSProduct.Inactive = 'F' order by
      // tblPOSProduct.Description desc".
      if (whereClause != null) {
        query = query + whereClause;
        countQuery = countQuery + whereClause;
      }

      // Sort by
      if (sortColumn == 0) {
        // Only model columns 0 to 3 add an ORDER BY; the other columns leave the rows in the order
        // the database returns them.
        query = query + " order by tblPOSProduct.ProductCode " + sortDirection;
      }
      if (sortColumn == 1) {
        query = query + " order by tblPOSProduct.Description " + sortDirection;
      }
      if (sortColumn == 2) {
        // A brand sort breaks ties by category, in the same direction.
        query = query + " order by tblBrand.Name " + sortDirection + ", tblPOSProductCategory.Name " + sortDirection;
      }
      if (sortColumn == 3) {
        query = query + " order by tblPOSProductCategory.Name " + sortDirection;
      }

      // Get number of records
      try {
        // A count failure is shown but does not stop the rows from loading; numRecords then keeps
        // its previous value.
        getNumRecords();
      } catch (Exception ex) {
        JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
      }

      // Get records
      firstRecordSetRow = 1;
      // Resets to the first page: a lastRecordSetRow of 0 makes nextRecordSet skip nothing, and
      // clearing endOfRecords lets it run.
      lastRecordSetRow = 0;
      endOfRecords = false;
      try {
        // Errors from the row load reach find() or the description key listener, which decide how
        // to report them.
        nextRecordSet();
      }
      catch (Exception e) {
        throw e;
      }
    }

    /**
     * Get number of records.
     */
    public void getNumRecords() throws Exception {

      try {
        // Get number of records
        resultSet = Params.db_statement.executeQuery(countQuery);
        // If the count returns no row, numRecords keeps its previous value.
        if (resultSet.next()) {
          numRecords = resultSet.getInt(1);
        }
        resultSet.close();
      }
      catch (SQLException ex) {
        throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
      }
    }

    /**
     * Build next page of records.
     */
    public void nextRecordSet() throws Exception {

      // Nothing more to load; the rows and counters stay as they are.
      if (endOfRecords == true) {
        return;
      }

      // The old page is dropped before the query runs, so a failed query leaves the model empty.
      rows = new Vector();
      keys = new Vector();

      // The query runs again for every page, and the result set is advanced past the earlier rows
      // instead of being positioned directly.
      try {
        // Reset the result set
        resultSet = Params.db_statement.executeQuery(query);
      } catch (SQLException ex) {
        throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
      }

      // Skips lastRecordSetRow rows and leaves firstRecordSetRow one past them, the number of the
      // page's first row. Example: after a page ending at row 50, 50 rows are skipped and
      // firstRecordSetRow becomes 51.
      if (lastRecordSetRow > 0) {
        firstRecordSetRow = 1;
        while (firstRecordSetRow <= lastRecordSetRow) {
          resultSet.next();
          firstRecordSetRow++;
        }
      }

      try {
        // loadRecordSet continues from the cursor position reached above.
        loadRecordSet();
      }
      catch (Exception e) {
        throw e;
      }

      // Closed only after the page is loaded, because loadRecordSet reads from it.
      resultSet.close();
    }

    /**
     * Build previous page of records.
     */
    public void previousRecordSet() throws Exception {

      // Already on the first page; there is no earlier page to load.
      if (firstRecordSetRow == 1) {
        return;
      }

      rows = new Vector();
      keys = new Vector();

      // As in nextRecordSet, the query is run again and the cursor is moved forward from the
      // start.
      try {
        // Reset the result set
        resultSet = Params.db_statement.executeQuery(query);
      } catch (SQLException ex) {
        throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
      }

      // Steps back one whole page: the new end point is lastRecordSetRow minus the current page's
      // rows minus one full page. Example: page size 20, pages 1-20 and 21-40 read, so
      // lastRecordSetRow is 40 and numCurrentSetRows is 20; 40-(20+20)=0, nothing is skipped, and
      // rows 1-20 are loaded again.
      if (firstRecordSetRow > 1) {
        // After moving back there is a later page again, so Forward becomes possible.
        endOfRecords = false;
        firstRecordSetRow = 1;
        while (firstRecordSetRow <= (lastRecordSetRow - (numCurrentSetRows + numRecordSetRows))) {
          resultSet.next();
          firstRecordSetRow++;
        }
        lastRecordSetRow = lastRecordSetRow - (numCurrentSetRows + numRecordSetRows);
      }

      try {
        loadRecordSet();
      }
      catch (Exception e) {
        throw e;
      }

      resultSet.close();
    }

    /**
     * Load a record set.
     */
    private void loadRecordSet() throws Exception {

      // One number field is reused for every row; in order mode it holds and formats the stock sum
      // shown in the quantity column.
      LightNumberField quantityInStock = new LightNumberField();

      // Counts only the rows kept on this page, from zero.
      numCurrentSetRows = 0;

      // Reads up to numRecordSetRows rows. Running out of rows sets endOfRecords. Kept rows
      // advance numCurrentSetRows and lastRecordSetRow; skipped rows only reduce numRecords.
      for (int row = 0; row < numRecordSetRows; row++) {
        if (resultSet.next()) {
          long productID = resultSet.getLong(1);
          String productCode = resultSet.getString(2);
          String description = resultSet.getString(3);
          String brandName = resultSet.getString(4);
          String productCategory = resultSet.getString(5);
          if (productCode != null) {
            productCode = productCode.trim();
          }
          if (description != null) {
            description = description.trim();
          }
          if (brandName != null) {
            brandName = brandName.trim();
          }
          if (productCategory != null) {
            productCategory = productCategory.trim();
          }
          // The typed description is matched only up to the caret's selection start, so text the
          // auto-complete field has filled in ahead of the caret is ignored. Example: typed "Bla"
          // with "ck Shirt" auto-completed and selected gives a prefix of "Bla". A row with a null
          // description is skipped whenever the filter is not empty. Skipped rows are subtracted
          // from numRecords, so the "[of N]" total shrinks as pages are read.
          if (!descriptionFilter.getText().equals("") &&
              (description == null ||
              !description.startsWith(descriptionFilter.getText().substring(0, descriptionFilter.getSelectionStart())))) {
            numRecords--;
            continue;
          }
          // Get quantity in stock
          if (mode == mode_POS_ORDER) {
            // The warehouse ID is fetched from the parent for each row; a value of 0 sums stock
            // across all warehouses.
            long warehouseID = getWarehouseID();
            String query = " select SUM(Quantity)"
                         + " from   tblPOSStockItem,"
                         + "        tblPOSStock"
                         + " where  tblPOSStockItem.POSStockID = tblPOSStock.ID"
                         + " and    tblPOSStock.ProductID = " + productID;
            if (warehouseID != 0) {
              query = query +
              " and    tblPOSStock.WarehouseID = " + warehouseID;
            }
            // Uses the second statement, db_statement2, because running this on db_statement would
            // close the product result set that is being read.
            ResultSet resultSet2 = Params.db_statement2.executeQuery(query);
            if (resultSet2.next()) {
              // SUM over no rows gives SQL NULL, which getInt reads as 0.
              quantityInStock.setNumber(resultSet2.getInt(1));
            }
            resultSet2.close();
            // In order mode, products with zero stock are left out of the list and taken off the
            // total.
            if (quantityInStock.getNumber() == 0) {
              numRecords--;
              continue;
            }
          }
          // The element order must match columnNames, because getValueAt indexes the row by column
          // number.
          Vector<Object> newRow = new Vector();
          newRow.addElement(productCode);
          newRow.addElement(description);
          newRow.addElement(brandName);
          newRow.addElement(productCategory);
          if (mode == mode_POS_ORDER) {
            // The quantity is stored as the field's formatted text, so every column holds strings.
            newRow.addElement(quantityInStock.getText());
          }
          rows.addElement(newRow);
          keys.addElement(new Long(productID));
          numCurrentSetRows++;
          lastRecordSetRow++;
        } else {
          // No rows remain, so Forward will be disabled and nextRecordSet will return at once.
          endOfRecords = true;
          break;
        }
      }

      // Fire table changed event
      try {
        // A null event makes JTable treat the whole structure as changed: it recreates the columns
        // and clears the selection. That is why callers apply sizes, renderers and the row 0
        // selection again.
        fireTableChanged(null);
      } catch (Exception e) {
      }

      // Set status
      navigateLabel.setText("Records " + getFirstRecordSetRow() + " to " + getLastRecordSetRow() + " [of " + getNumRecordSetRows() + "]");
    }

    /**
     * Clean (nullify) the fields.
     */
    public void clear() {

      // Empties only rows and keys; the paging counters stay until the next executeQuery resets
      // them.
      rows = new Vector();
      keys = new Vector();

      // Fire table changed event
      try {
        fireTableChanged(null);
      } catch (Exception e) {
      }
    }

    // ****************************************************************************************************************
    // * Get/Set methods
    // ****************************************************************************************************************

    /**
     * Get first record set row.
     * return First record set row.
     */
    public int getFirstRecordSetRow() {
      // Shown as the first number in the status label; back navigation is disabled when it is 1.
      return firstRecordSetRow;
    }

    /**
     * Get last record set row.
     * return Last record set row.
     */
    public int getLastRecordSetRow() {
      // 1-based number of the last kept row on the current page; 0 before any row has been loaded.
      return lastRecordSetRow;
    }

    /**
     * Get number of current set rows.
     * return Number of current set rows.
     */
    public int getNumCurrentSetRows() {
      // Rows kept on the current page.
      return numCurrentSetRows;
    }

    /**
     * Get number of records.
     * return Number of records.
     */
    public int getNumRecordSetRows() {
      // Returns numRecords, the total shown in the label, not the page size held in
      // numRecordSetRows.
      return numRecords;
    }

    /**
     * Get whether end of records.
     * return End of records flag.
     */
    public boolean getEndOfRecords() {
      // True once loadRecordSet has run out of result rows; find() and the page buttons use it to
      // set Forward.
      return endOfRecords;
    }

    //*****************************************************************************************************************
    //* Derived class methods
    //*****************************************************************************************************************

    /**
     * Get column count.
     */
    public int getColumnCount() {
      // Four columns, or five in order mode, following the array chosen in the constructor.
      return columnNames.length;
    }

    /**
     * Get row count.
     */
    public int getRowCount() {
      // Counts only the current page, so find() treats zero here as "no matching entries".
      return rows.size();
    }

    /**
     * Get column name.
     */
    public String getColumnName(int column) {
      // Returns an empty heading for a null entry in the array.
      if (columnNames[column] != null) {
        return columnNames[column];
      } else {
        return "";
      }
    }

    /**
     * Get column class.
     */
    public Class getColumnClass(int column) {
      // Every data column reports String; any column past 3 outside order mode falls back to
      // Object.
      if (column == 0) {
        return String.class;
      } else if (column == 1) {
        return String.class;
      } else if (column == 2) {
        return String.class;
      } else if (column == 3) {
        return String.class;
      } else if (mode == mode_POS_ORDER && column == 4) {
        return String.class;
      } else {
        return Object.class;
      }
    }

    /**
     * Is cell editable.
     */
    public boolean isCellEditable(int row, int column) {
      // The table is read-only; selecting rows is the only interaction.
      return false;
    }

    /**
     * Get key value.
     */
    public Long getKeyValueAt(int aRow) {
      // Maps a model row to its product ID; showProduct relies on keys staying index-aligned with
      // rows.
      return keys.elementAt(aRow);
    }

    /**
     * Set key value.
     */
    public void setKeyValueAt(Long value, int row) {
      // Replaces the ID at that row in place; the row data is not touched.
      keys.setElementAt(value, row);
    }

    /**
     * Get value at.
     */
    public Object getValueAt(int aRow, int aColumn) {
      // Looks up the stored row vector and returns its element for the column.
      Vector<Object> row = rows.elementAt(aRow);
      return row.elementAt(aColumn);
    }

    /**
     * Set value at.
     */
    public void setValueAt(Object value, int row, int column) {
      // Writes into the stored row, then tells the table to repaint only that cell.
      Vector<Object> dataRow = rows.elementAt(row);
      dataRow.setElementAt(value, column);
      fireTableCellUpdated(row, column);
    }
  }

}
