/*
 * Builds and shows a product search dialog over a parent window and lets the user pick one or more
 * products for the parent object. It first loads the description, brand, category, variety,
 * variant and supplier lookup lists from the database, then builds the filter panel, results table
 * and paging controls around the inner ChooseProductModel. Filter changes, header clicks, toolbar
 * buttons and keyboard shortcuts call find, which has the model rebuild its SQL from the current
 * filters, mode and sort column, run it through Params.db_statement and load one page of rows.
 * Brand, category and variety combos cascade: a change reloads the lists that depend on it and
 * tries to keep their earlier selections by text. Ok, Enter or a double click collects the IDs of
 * the selected rows, hands them to the parent's public showProduct(Vector) method by reflection,
 * and disposes the dialog.
 */
package com.welrira.hsl;

import ca.ansir.swing.list.TextFieldList;

import com.welrira.textfields.AutoCompleteComboBox;
import com.welrira.textfields.LightDateField;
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
import java.awt.Window;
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
import java.util.Calendar;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Implements KeyListener so one instance handles Ctrl+F, Ctrl+L, Ctrl+G, Enter and Escape for the
 * filter fields, toolbar buttons, Ok button and table. All the work starts in the constructor:
 * creating an instance loads the lists, builds the dialog, runs the first search and makes the
 * dialog visible.
 */
class ChooseProduct implements KeyListener 
{
	// modes
	public final static int mode_PRICE_LIST      = 1;
	public final static int mode_PURCHASE_ORDER  = 2;
	public final static int mode_SALES_ORDER     = 3;
	public final static int mode_TRANSFER_ORDER  = 4;
	public final static int mode_ACCRUAL_MUST_STOCK  = 5;
	public final static int mode_COMPLAINT       = 6;
	public final static int mode_HELD_STOCK      = 7;
	public final static int mode_OUT_OF_STOCK    = 8;

	// parent object
	private Object parent;

	// parent frame/dialog
	private Window parentFrame;
  
	// mode
	private int mode;

	// supplier ID
	private long supplierID;

	// brand ID
	private int brandID;

	// customer ID
	private long customerID;

	// dialog
	private EscapeDialog dialog;
	
	// product table model
	private ChooseProductModel chooseProductModel = new ChooseProductModel();

	// product table
	private JTable chooseProductTable = new JTable(chooseProductModel);

	// navigation panel
	private JButton        navigateBack;
	private JButton       navigateForward;
	/**
	 * Shows the current page range and the total count; loadRecordSet sets its text after every
	 * page load.
	 */
	private JLabel         navigateLabel = new JLabel();

	// sort options
	private int            sortColumn    = 1;
	/**
	 * Model column index and direction that executeQuery turns into an order by clause. Searches
	 * start sorted on Brand (column 1) ascending, and the header listener changes both values.
	 */
	private String         sortDirection = "asc";

	// filter fields
	private TextField                 productCodeFilter        = new TextField(8);
	/**
	 * Built in createDialog from the descriptions loaded by getProducts; descriptionFilter is its
	 * text field, or a plain JTextField when building the list throws.
	 */
	private TextFieldList<String>     descriptionFilterList;
	private JTextField                descriptionFilter;
	/**
	 * The data list of each lookup combo starts with an empty string, so index 0 means no filter
	 * on that field; executeQuery and the list loaders test getSelectedIndex against 0.
	 */
	private AutoCompleteComboBox      brandFilter              = new AutoCompleteComboBox(new Vector<String>());
	private AutoCompleteComboBox      productCategoryFilter    = new AutoCompleteComboBox(new Vector<String>());
	private AutoCompleteComboBox      varietyFilter            = new AutoCompleteComboBox(new Vector<String>());
	private AutoCompleteComboBox      variantFilter            = new AutoCompleteComboBox(new Vector<String>());
	private AutoCompleteComboBox      supplierFilter           = new AutoCompleteComboBox(new Vector<String>());

	// JSpinner controls for the number of months
	private Integer             value                         = new Integer(3);
	/**
	 * Spinner bounds for the products-purchased look-back: 1 to 12 months in steps of 1, starting
	 * at 3.
	 */
	private Integer             min                           = new Integer(1);
	private Integer             max                           = new Integer(12);
	private Integer             step                          = new Integer(1);
	/**
	 * Only added to the layout in sales order mode, where it also starts ticked; executeQuery only
	 * reads it in that mode.
	 */
	private JCheckBox           productsPurchased             = new JCheckBox(" Products purchase in the past: ", false);
	private SpinnerNumberModel  productsPurchasedMonthsModel  = new SpinnerNumberModel(value,min,max,step);
	private JSpinner            productsPurchasedMonths       = new JSpinner(productsPurchasedMonthsModel);
	/**
	 * When unticked, the list loaders and executeQuery add Inactive = 'F' in every mode except
	 * price list and transfer order, and the box is only laid out in those same modes.
	 */
	private JCheckBox           inactive                      = new JCheckBox(" Include inactive", false);

	// ok button
	private JButton okay;

	/**
	 * Updated by the table's selection listener: selectedRow holds the lowest selected index, and
	 * previousSelectedRow holds the value selectedRow had before the latest change, or 0 when that
	 * value was negative.
	 */
	private int          selectedRow         = 0;
	private int          previousSelectedRow = 0; 
	
	// lists of product field data
	private Vector<String>   descriptions          = new Vector<String>();

	/**
	 * Parallel vectors: brandIDs at index i is the ID of brandNames at index i. getBrands puts ID
	 * 0 with an empty name at index 0 to match the combo's no-filter entry.
	 */
	private Vector<Integer>  brandIDs              = new Vector<Integer>();
	private Vector<String>   brandNames            = new Vector<String>();

	private Vector<Integer>  brandOwnerIDs         = new Vector<Integer>();
	private Vector<String>   brandOwnerNames       = new Vector<String>();

	/**
	 * Parallel like the brand vectors, with the same blank entry and ID 0 at index 0, rebuilt by
	 * getProductCategories.
	 */
	private Vector<Integer>  productCategoryIDs    = new Vector<Integer>();
	private Vector<String>   productCategoryNames  = new Vector<String>();

	/**
	 * Varieties and variants are matched by their text in SQL, so they have no ID vectors; each
	 * list starts with an empty entry.
	 */
	private Vector<String>   varieties             = new Vector<String>();

	private Vector<String>   variants              = new Vector<String>();

	/**
	 * Supplier IDs and names in step, with the blank entry at index 0, filled by getSuppliers.
	 */
	private Vector<Integer>  supplierIDs           = new Vector<Integer>();
	private Vector<String>   supplierNames         = new Vector<String>();

	/**
	 * Last combo index the cascade listeners acted on, starting at the blank entry 0. Each
	 * listener returns when the new index equals this value, so for one change only the first of
	 * the combo's action and item listeners to run reloads the lists.
	 */
	int currentBrandIndex           = 0;
	int currentProductCategoryIndex = 0;
	int currentVarietyIndex         = 0;

	// class constructor
	ChooseProduct(Object parent, Window parentFrame, int mode, long supplierID, int brandID, long customerID)
	{
		// parent frame/object and mode
		this.parent      = parent;
		this.parentFrame = parentFrame;
		// The mode decides the query filters and the layout: purchase order fixes results to
		// supplierID and hides the supplier filter, sales order adds the products-purchased
		// filter, and all modes except price list and transfer order get the active-only rule and
		// the Include inactive box.
		this.mode        = mode;

		// supplier ID
		this.supplierID  = supplierID;

		// brand ID
		this.brandID     = brandID;

		// customer ID
		this.customerID  = customerID;

		// create the dialog
		createDialog();
	}

	// create the dialog
	private void createDialog() 
	{
		// get products, brands etc.
		try {
			// The lookup lists are filled before any widget is laid out, so the combos have data
			// and the description list can be built below. A failure shows one error dialog and
			// skips the later loads in this block.
			getProducts();
			getBrands();
			getProductCategories();
			getVarieties();
			getVariants();
			getSuppliers();
		} catch (Exception ex) {
			JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}

		// set description auto-complete field
		try {
			// Copy the loaded descriptions into an array for the TextFieldList constructor.
			String[] descriptions = this.descriptions.toArray(new String[this.descriptions.size()]);
			descriptionFilterList = new TextFieldList<String>(descriptions);
			descriptionFilter = descriptionFilterList.getAutoCompleteField();
			descriptionFilter.setPreferredSize(new Dimension(370, 20));
			// Each key release reruns the query, because loadRecordSet filters rows by the
			// description text. invokeLater queues the refresh to run after the current key event
			// has been handled.
			descriptionFilter.addKeyListener(new KeyAdapter() {
				public void keyReleased(KeyEvent ke) {
					EventQueue.invokeLater(new Runnable() {
						public void run() {
							// refresh results
							try {
								// Query errors are ignored here, while find shows them in a
								// dialog.
								chooseProductModel.executeQuery();
							} catch (Exception ex) {}

							// set table props
							setColumnSizes();
							setColumnCells();

							// if rows, select the first one
							if( chooseProductModel.getRowCount() > 0 ) {
								// The model's reload clears the table selection, so the first row
								// is selected again for Enter and Ok.
								chooseProductTable.addRowSelectionInterval(0,0);
							}
						}
					});
				}// end keyReleased() method
			}); // end addKeyListener()
		} catch( Exception ex ) {
			// Used when the autocomplete list cannot be built; loadRecordSet then matches
			// descriptions against whatever text this plain field holds before its selection
			// start.
			descriptionFilter = new JTextField(15);
		}

		// create dialog
		if( parentFrame instanceof JFrame )        dialog = new EscapeDialog((JFrame)parentFrame,      "Products", false);
		else if( parentFrame instanceof EscapeDialog )  dialog = new EscapeDialog((EscapeDialog)parentFrame,"Products", false);

		// The dialog is only created for a JFrame or EscapeDialog parent; any other Window leaves
		// dialog null, so the code from here on requires one of those two parent types.
		dialog.addWindowListener(new WindowAdapter() {
			public void windowOpened(WindowEvent e) {
				// Focus goes to the product code field once the window opens.
				productCodeFilter.requestFocus();
			}
		});
		
		// create tool menu
		JToolBar toolBar = createToolBar();

		// The filter, results and navigation panels are stacked with 10 and 5 pixel gaps.
		// setupFilterPanel must run after descriptionFilter is assigned above, because it adds a
		// key listener to that field.
		JPanel filterPanel         = setupFilterPanel();
		JScrollPane resultsPane    = resultsTable();
		JPanel navigationPanel     = setupNavigationPanel();

		Box workBox       = Box.createVerticalBox();
		Box filterBox     = Box.createHorizontalBox();
		Box resultsBox    = Box.createHorizontalBox();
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
		workPanel.setBorder(new EmptyBorder(0, 10, 0, 10));

		// ok 
		okay = new JButton("Ok");
		okay.setMnemonic('O');
		// Ok starts disabled; find enables it only when a search returns rows.
		okay.setEnabled(false);
		okay.setToolTipText("Accept the currently selected product(s)");
		okay.setPreferredSize(new Dimension(80, 25));
		okay.addKeyListener((KeyListener)this);
		okay.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Selected IDs are passed on only when the table has rows; the dialog closes
				// either way.
				if( chooseProductModel.getRowCount() > 0 ) {
					showProduct();
				}
				dialog.dispose();
			}
		});

		// create button panel
		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new BorderLayout());
		buttonPanel.add(okay, BorderLayout.NORTH);
		buttonPanel.setBorder(new EmptyBorder(10, 10, 0, 10));

		dialog.getContentPane().add(toolBar,     BorderLayout.NORTH);
		dialog.getContentPane().add(workPanel,   BorderLayout.CENTER);
		dialog.getContentPane().add(buttonPanel, BorderLayout.EAST);

		// width & height and offsets
		dialog.pack();

		// center dialog i.e. where is the parent frame's
		// location?
		Point point = parentFrame.getLocation();
		// Moves the dialog so its centre meets the parent's centre. A 1000x800 parent at (100,50)
		// and a 900x600 dialog give offsets of 50 and 100, so the dialog lands at (150,150); a
		// dialog larger than the parent gets negative offsets and sits above and left of the
		// parent's corner.
		int frameHeight = parentFrame.getHeight();
		int frameWidth  = parentFrame.getWidth();
		int dialogHeight = dialog.getHeight();
		int dialogWidth  = dialog.getWidth();
		int translateX = frameWidth/2 - dialogWidth/2;
		int translateY = frameHeight/2 - dialogHeight/2;
		point.translate(translateX, translateY);
		dialog.setLocation(point);

		// init
		init();

		// show
		dialog.setVisible(true);
	}

	// create tool panel
	private JToolBar createToolBar() 
	{
		// create buttons
		JButton clearButton = new JButton(Images.clearIcon);
		clearButton.setPreferredSize(new Dimension(22, 22));
		clearButton.setToolTipText("Clear");
		// The toolbar buttons also get this class as key listener, so the shortcuts and Escape
		// still work while a button has focus.
		clearButton.addKeyListener((KeyListener)this);
		clearButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				clear();
			}
		});

		JButton clearFilterButton = new JButton(Images.clearFilterIcon);
		clearFilterButton.setPreferredSize(new Dimension(22, 22));
		clearFilterButton.setToolTipText("Clear filter");
		clearFilterButton.addKeyListener((KeyListener)this);
		clearFilterButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				clearFilter();
			}
		});

		JButton findButton = new JButton(Images.findIcon);
		findButton.setPreferredSize(new Dimension(22, 22));
		findButton.setToolTipText("Find");
		findButton.addKeyListener((KeyListener)this);
		findButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				find();
			}
		});

		// create toolbar
		JToolBar toolBar = new JToolBar();
		// Clear and Find sit together at the left, and Clear filter follows after a 10-pixel gap.
		toolBar.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
		toolBar.add(clearButton);
		toolBar.add(findButton);
		toolBar.addSeparator(new Dimension(10,0));
		toolBar.add(clearFilterButton);
		toolBar.setFloatable(false);
		toolBar.setBorder(new BevelBorder(BevelBorder.RAISED));

		return toolBar;
	}

	// create filter panel
	private JPanel setupFilterPanel() 
	{
		// create filter combination boxes
		brandFilter.setEditable(true);
		brandFilter.setBackground(Color.white);
		brandFilter.setFont(brandFilter.getFont().deriveFont(Font.PLAIN));
		brandFilter.setStrict(true);
		// A brand change narrows categories, varieties and variants to that brand, reselects the
		// previous category and variety texts when they were not blank, and reruns the search. The
		// index guard skips all of this when the selection did not change.
		brandFilter.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				// if index changed, reset product category details
				if( brandFilter.getSelectedIndex() != currentBrandIndex ) 
				{
					currentBrandIndex = brandFilter.getSelectedIndex();

					// get current product categories
					String currProductCategory = (String)productCategoryFilter.getSelectedItem();

					// get current variety
					String currVariety = (String)varietyFilter.getSelectedItem();

					// get product categories for brand
					try {
						// The loaders read the brand combo's new selection, so the lists are
						// rebuilt only after it has changed; an exception stops the rest of the
						// reloads in this block.
						getProductCategories();
						getVarieties();
						getVariants();
					} catch( Exception ex ) {
						JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
					}

					// set product category
					if( currProductCategory != null && !currProductCategory.equals("") ) {
						// Tries to reselect the category the user had before the list was rebuilt.
						productCategoryFilter.setSelectedItem(currProductCategory);
					}

					// set variety
					if( currVariety != null && !currVariety.equals("") ) {
						varietyFilter.setSelectedItem(currVariety);
					}

					// find
					find();
				}
			}}
		);
		// Repeats the brand reload for SELECTED events only, ignoring the DESELECTED event that
		// comes with each change. This path does not call find.
		brandFilter.addItemListener(new ItemListener() 
		{
			public void itemStateChanged(ItemEvent ie)
			{
				// if index changed, reset product category details
				if( ie.getStateChange() == ItemEvent.SELECTED ) {
					if( brandFilter.getSelectedIndex() != currentBrandIndex ) {
						currentBrandIndex = brandFilter.getSelectedIndex();

						// get current product categories
						String currProductCategory = (String)productCategoryFilter.getSelectedItem();

						// get current variety
						String currVariety = (String)varietyFilter.getSelectedItem();

						// get product categories for brand
						try {
							getProductCategories();
							getVarieties();
							getVariants();
						} catch( Exception ex ) {
							JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
						}

						// set product category
						if( currProductCategory != null && !currProductCategory.equals("") ) {
							productCategoryFilter.setSelectedItem(currProductCategory);
						}

						// set variety
						if( currVariety != null && !currVariety.equals("") ) {
							varietyFilter.setSelectedItem(currVariety);
						}
					}
				}
			}}
		);

		productCategoryFilter.setEditable(true);
		productCategoryFilter.setBackground(Color.white);
		productCategoryFilter.setFont(productCategoryFilter.getFont().deriveFont(Font.PLAIN));
		productCategoryFilter.setStrict(true);
		// A category change reloads varieties and variants and keeps their previous texts.
		// getVarieties and getVariants read the brand and variety combos, not the category, so the
		// lists are rebuilt with the same narrowing as before.
		productCategoryFilter.addActionListener(new ActionListener() 
		{
			public void actionPerformed(ActionEvent ae)
			{
				// if index changed, reset variety details
				if( productCategoryFilter.getSelectedIndex() != currentProductCategoryIndex ) 
				{
					currentProductCategoryIndex = productCategoryFilter.getSelectedIndex();

					// get current varieties
					String currVariety = (String)varietyFilter.getSelectedItem();

					// get current variants 
					String currVariant = (String)variantFilter.getSelectedItem();

					// reload varieties and variants
					try {
						getVarieties();
						getVariants();
					} catch( Exception ex ) {
						JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
					}

					// set variety
					if( currVariety != null && !currVariety.equals("") ) {
						varietyFilter.setSelectedItem(currVariety);
					}

					// set variant
					if( currVariant != null && !currVariant.equals("") ) {
						variantFilter.setSelectedItem(currVariant);
					}

					// find
					find();
				}
			}}
		);
		// Same reload for SELECTED item events, without a search.
		productCategoryFilter.addItemListener(new ItemListener() 
		{
			public void itemStateChanged(ItemEvent ie) 
			{
				// if index changed, reset variety details
				if( ie.getStateChange() == ItemEvent.SELECTED ) {
					if( productCategoryFilter.getSelectedIndex() != currentProductCategoryIndex ) {
						currentProductCategoryIndex = productCategoryFilter.getSelectedIndex();

						// get current varieties
						String currVariety = (String)varietyFilter.getSelectedItem();

						// get current variants 
						String currVariant = (String)variantFilter.getSelectedItem();

						// reload varieties and variants
						try {
							getVarieties();
							getVariants();
						} catch( Exception ex ) {
							JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
						}

						// set variety
						if( currVariety != null && !currVariety.equals("") ) {
							varietyFilter.setSelectedItem(currVariety);
						}

						// set variant
						if( currVariant != null && !currVariant.equals("") ) {
							variantFilter.setSelectedItem(currVariant);
						}
					}
				}
			}}
		);

		varietyFilter.setEditable(true);
		varietyFilter.setBackground(Color.white);
		varietyFilter.setFont(varietyFilter.getFont().deriveFont(Font.PLAIN));
		varietyFilter.setStrict(false);
		// A variety change reloads variants for the new variety, restores the previous variant
		// text when it was set, and reruns the search.
		varietyFilter.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{				// if index changed, reset variant details
				if( varietyFilter.getSelectedIndex() != currentVarietyIndex ) {
					currentVarietyIndex = varietyFilter.getSelectedIndex();

					// get current variants 
					String currVariant = (String)variantFilter.getSelectedItem();

					// get variants 
					try {
						getVariants();
					} catch( Exception ex ) {
						JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
					}

					// set variant
					if( currVariant != null && !currVariant.equals("") ) {
						variantFilter.setSelectedItem(currVariant);
					}
					
					find();
				}
			}}
		);
		// Same variant reload for SELECTED item events, without a search.
		varietyFilter.addItemListener(new ItemListener() 
		{
			public void itemStateChanged(ItemEvent ie) 
			{
				// if index changed, reset variant details
				if( ie.getStateChange() == ItemEvent.SELECTED && varietyFilter.getSelectedIndex() != currentVarietyIndex ) {
					currentVarietyIndex = varietyFilter.getSelectedIndex();

					// get current variants 
					String currVariant = (String)variantFilter.getSelectedItem();

					// get variants 
					try {
						getVariants();
					} catch( Exception ex ) {
						JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
					}

					// set variant
					if( currVariant != null && !currVariant.equals("") ) {
						variantFilter.setSelectedItem(currVariant);
					}
				}
			}}
		);

		variantFilter.setEditable(true);
		variantFilter.setBackground(Color.white);
		variantFilter.setFont(variantFilter.getFont().deriveFont(Font.PLAIN));
		variantFilter.setStrict(false);
		// No other list depends on the variant, so a change only reruns the search.
		variantFilter.addActionListener(new ActionListener() 
		{
			public void actionPerformed(ActionEvent ae)
			{
				find();
			}}
		);

		supplierFilter.setEditable(true);
		supplierFilter.setBackground(Color.white);
		supplierFilter.setFont(supplierFilter.getFont().deriveFont(Font.PLAIN));
		supplierFilter.setStrict(true);
		// Supplier has no dependent lists either. It is only laid out outside purchase order mode,
		// which is the only case where executeQuery reads it.
		supplierFilter.addActionListener(new ActionListener() 
		{
			public void actionPerformed(ActionEvent ae)
			{
				find();
			}}
		);

		// include inactive products
		inactive.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				// reload the filter lists
				try {
					// Toggling Include inactive changes which products the loaders see, so the
					// description, category, variety and variant lists are reloaded before
					// searching; the brand and supplier queries do not filter on Inactive and are
					// not reloaded.
					getProducts();
					getProductCategories();
					getVarieties();
					getVariants();
				} catch( Exception ex ) {
					JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
				}
				find();
			}}
		);

		// products purchase in the last x months
		productsPurchased.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				find();
			}}
		);
		// Every spinner step reruns the search, including when the products-purchased box is
		// unticked.
		productsPurchasedMonths.addChangeListener(new ChangeListener()
		{
			public void stateChanged(ChangeEvent e)
			{
				find();
			}}
		);

		// listen for the return key
		productCodeFilter.addKeyListener(this);
		// Registering this class on each filter lets Enter in a filter pass on the current
		// selection and Escape close the dialog, as handled in keyTyped.
		descriptionFilter.addKeyListener(this);
		brandFilter.addKeyListener(this);
		productCategoryFilter.addKeyListener(this);
		varietyFilter.addKeyListener(this);
		variantFilter.addKeyListener(this);
		supplierFilter.addKeyListener(this);

		// if in sales order mode, set purchased products to TRUE
		if( mode == mode_SALES_ORDER ) productsPurchased.setSelected(true);


		// layout filter
		JPanel productCodePanel = new JPanel();
		productCodePanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
		productCodePanel.add(productCodeFilter);	
		JPanel descriptionPanel = new JPanel();
		descriptionPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
		descriptionPanel.add(descriptionFilter);
		JPanel brandPanel = new JPanel();
		brandPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
		brandPanel.add(brandFilter);	
		JPanel productCategoryPanel = new JPanel();
		productCategoryPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
		productCategoryPanel.add(productCategoryFilter);	
		JPanel varietyPanel = new JPanel();
		varietyPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
		varietyPanel.add(varietyFilter);
		JPanel variantPanel = new JPanel();
		variantPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
		variantPanel.add(variantFilter);	
		// Modes that filter out inactive products show the Include inactive box beside the variant
		// field, after a spacer label.
		if( mode == mode_PURCHASE_ORDER
			||  mode == mode_SALES_ORDER
			||  mode == mode_ACCRUAL_MUST_STOCK
			||  mode == mode_COMPLAINT
			||  mode == mode_HELD_STOCK
			||  mode == mode_OUT_OF_STOCK ) {
			variantPanel.add(new JLabel("     "));
			variantPanel.add(inactive);
		}
		JPanel supplierPanel = new JPanel();
		supplierPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
		supplierPanel.add(supplierFilter);

		JPanel labelsPanel = new JPanel();
		// Purchase order mode leaves out the supplier row, because executeQuery then uses the
		// fixed supplierID. The label grid has 6 rows there and 7 otherwise, with 8 pixels between
		// rows.
		if( mode == mode_PURCHASE_ORDER )
		{
			labelsPanel.setLayout(new GridLayout(6,0,0,8));
			labelsPanel.add(new JLabel("Product code: "));
			labelsPanel.add(new JLabel("Description: "));
			labelsPanel.add(new JLabel("Brand: "));
			labelsPanel.add(new JLabel("Category: "));
			labelsPanel.add(new JLabel("Variety: "));
			labelsPanel.add(new JLabel("Variant: "));
		}
		else
		{
			labelsPanel.setLayout(new GridLayout(7,0,0,8));
			labelsPanel.add(new JLabel("Product code: "));
			labelsPanel.add(new JLabel("Description: "));
			labelsPanel.add(new JLabel("Brand: "));
			labelsPanel.add(new JLabel("Category: "));
			labelsPanel.add(new JLabel("Variety: "));
			labelsPanel.add(new JLabel("Variant: "));
			labelsPanel.add(new JLabel("Supplier: "));
		}

		JPanel fieldsPanel = new JPanel();
		if( mode == mode_PURCHASE_ORDER )
		{
			fieldsPanel.setLayout(new GridLayout(6,0,0,0));
			fieldsPanel.add(productCodePanel);
			fieldsPanel.add(descriptionPanel);
			fieldsPanel.add(brandPanel);
			fieldsPanel.add(productCategoryPanel);
			fieldsPanel.add(varietyPanel);
			fieldsPanel.add(variantPanel);
		}
		else
		{
			// Inside this branch the mode is never purchase order, so the test picks the modes
			// that show the inactive box. Their field grid has no row gap, and the price list and
			// transfer order grids use a 3-pixel gap.
			if( mode == mode_PURCHASE_ORDER
					||  mode == mode_SALES_ORDER
					||  mode == mode_ACCRUAL_MUST_STOCK
					||  mode == mode_COMPLAINT
					||  mode == mode_HELD_STOCK
					||  mode == mode_OUT_OF_STOCK ) fieldsPanel.setLayout(new GridLayout(7,0,0,0));
			else fieldsPanel.setLayout(new GridLayout(7,0,0,3));
			fieldsPanel.add(productCodePanel);
			fieldsPanel.add(descriptionPanel);
			fieldsPanel.add(brandPanel);
			fieldsPanel.add(productCategoryPanel);
			fieldsPanel.add(varietyPanel);
			fieldsPanel.add(variantPanel);
			fieldsPanel.add(supplierPanel);
		}

		JPanel filterDetailsPanel = new JPanel();
		filterDetailsPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		filterDetailsPanel.add(labelsPanel);
		filterDetailsPanel.add(fieldsPanel);

		// purchased products
		JPanel productsPurchasedPanel = new JPanel();
		productsPurchasedPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		productsPurchasedPanel.add(productsPurchased);
		productsPurchasedPanel.add(productsPurchasedMonths);
		productsPurchasedPanel.add(new JLabel(" month(s)"));

		// select panel 
		JPanel filterPanel = new JPanel();
		filterPanel.setLayout(new BorderLayout());
		filterPanel.add(filterDetailsPanel, BorderLayout.NORTH);
		// The products-purchased row is only shown in sales order mode.
		if( mode == mode_SALES_ORDER ) filterPanel.add(productsPurchasedPanel, BorderLayout.SOUTH);

		return filterPanel;
	}

	// show search results in a table
	private JScrollPane resultsTable()
	{
		// set up jtable
		JScrollPane scrollpane = new JScrollPane(chooseProductTable);
		// The table asks for an 800x350 viewport, and pack sizes the dialog from it.
		chooseProductTable.setPreferredScrollableViewportSize(new Dimension(800, 350));
		setColumnSizes();
		setColumnCells();
		chooseProductTable.setShowHorizontalLines(false);

		// listen for column heading clicks
		JTableHeader th = chooseProductTable.getTableHeader();
		th.addMouseListener(new MouseAdapter() 
		{
			public void mouseClicked(MouseEvent e)
			{
				// calculate column
				TableColumnModel columnModel = chooseProductTable.getColumnModel();
				// Converts the click position to a model column, so a reordered view still sorts
				// by the clicked column. getColumnIndexAtX returns -1 past the last column, and
				// convertColumnIndexToModel passes -1 back, which the next test rejects.
				int viewColumn = columnModel.getColumnIndexAtX(e.getX());
				int column = chooseProductTable.convertColumnIndexToModel(viewColumn);

				// single clicked on valid column header?
				if( e.getClickCount() == 1 && column != -1 ) {
					// set order direction and column
					if( column == sortColumn ) {
						// Clicking the current sort column flips its direction, and another column
						// starts ascending. From the start (Brand, asc), a click on Brand gives
						// Brand desc, and a later click on Code gives column 0 asc.
						if( sortDirection.equals("asc") ) sortDirection = "desc";
						else sortDirection = "asc";
					} else {
						sortDirection = "asc";
					}
					sortColumn = column;

					// sort
					find();
				}
			}}
		);

		// create a listener for multiple selection
		chooseProductTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() 
		{
			public void valueChanged(ListSelectionEvent e) 
			{
				// getMinSelectionIndex is -1 when nothing is selected; that value is not stored,
				// so selectedRow keeps the last real row.
				if( selectedRow < 0 ) previousSelectedRow = 0; 
				else previousSelectedRow = selectedRow;
				int row = ((ListSelectionModel)e.getSource()).getMinSelectionIndex();
				if( row >= 0 ) selectedRow = row;				
			}}
		);

		// listen for double clicks
		chooseProductTable.addMouseListener(new MouseAdapter()
		{
			public void mouseClicked(MouseEvent e)
			{
				// A double click passes the selected rows to the parent and closes the dialog at
				// once.
				if( e.getClickCount() == 2 ) {
					showProduct();
					dialog.dispose();
				}
			}}
		);

		// listen for the return key
		chooseProductTable.addKeyListener(this);

		return scrollpane;
	}

	// create navigation panel
	private JPanel setupNavigationPanel()
	{
		// create buttons
		navigateBack    = new JButton(Images.backIcon);
		navigateForward = new JButton(Images.forwardIcon);

		navigateBack.setToolTipText("Previous group of records");
		navigateForward.setToolTipText("Next group of records");

		navigateBack.setPreferredSize(new Dimension(22, 22));
		navigateForward.setPreferredSize(new Dimension(22, 22));

		// Both arrows start disabled; find and the arrow handlers enable them from the model's
		// paging state.
		navigateBack.setEnabled(false);
		navigateForward.setEnabled(false);

		// setup navigation label
		navigateLabel.setFont(navigateLabel.getFont().deriveFont(Font.PLAIN)); 
		navigateLabel.setForeground(Color.black);

		navigateBack.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae) 
			{
				try {
					navigateBack.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					// previousRecordSet reruns the query and reloads the earlier page. The model's
					// reload rebuilds the table columns and clears the selection, so widths,
					// renderers and the first-row selection are set again afterwards.
					chooseProductModel.previousRecordSet();
					navigateBack.setCursor(Cursor.getDefaultCursor());

					// set table props
					setColumnSizes();
					setColumnCells();

					chooseProductTable.addRowSelectionInterval(0,0);
					chooseProductTable.requestFocus();

					// Back stays enabled only when the page does not start at row 1; forward stays
					// enabled only while rows remain after this page.
					if( chooseProductModel.getFirstRecordSetRow() == 1 ) navigateBack.setEnabled(false);
					else navigateBack.setEnabled(true);

					// if end of records, disable forward button
					if( chooseProductModel.getEndOfRecords() ) {
						navigateForward.setEnabled(false);
					} else {
						navigateForward.setEnabled(true);
					}
				} catch( Exception e ) {
					JOptionPane.showMessageDialog(parentFrame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
				}
			}}
			);

		navigateForward.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae) 
			{
				try {
					navigateForward.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					// nextRecordSet skips the rows already shown and loads the next page, followed
					// by the same column and selection refresh.
					chooseProductModel.nextRecordSet();
					navigateForward.setCursor(Cursor.getDefaultCursor());

					// set table props
					setColumnSizes();
					setColumnCells();

					chooseProductTable.addRowSelectionInterval(0,0);
					chooseProductTable.requestFocus();

					if( chooseProductModel.getFirstRecordSetRow() == 1 ) navigateBack.setEnabled(false);
					else navigateBack.setEnabled(true);

					// if end of records, disable forward button
					if( chooseProductModel.getEndOfRecords() ) {
						navigateForward.setEnabled(false);
					} else {
						navigateForward.setEnabled(true);
					}
				} catch( Exception e ) {
					JOptionPane.showMessageDialog(parentFrame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
				}
			}}
		);

		// layout navigation panel
		JPanel navLabelPanel = new JPanel();
		navLabelPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		navLabelPanel.add(navigateLabel);

		JPanel navButtonPanel = new JPanel();
		navButtonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 0, 0));
		navButtonPanel.add(navigateBack);
		navButtonPanel.add(navigateForward);

		// row layout
		JPanel navPanel = new JPanel();
		// Two equal columns: the record label on the left and the arrows right-aligned on the
		// right.
		navPanel.setLayout(new GridLayout(0, 2, 0, 0));
		navPanel.add(navLabelPanel);
		navPanel.add(navButtonPanel);

		return navPanel;
	}

	// set the column widths
	private void setColumnSizes()
	{
		// Fix the column sizes
		TableColumn column = null;
		// JTable treats the model's null table event as a structure change and, since its columns
		// are created from the model, replaces the column objects, dropping these widths and the
		// renderers from setColumnCells. Both methods are therefore called after every reload and
		// clear. Indexes 0 to 6 match the model's seven columns.
		column = chooseProductTable.getColumnModel().getColumn(0); column.setPreferredWidth(80);
		column = chooseProductTable.getColumnModel().getColumn(1); column.setPreferredWidth(200);
		column = chooseProductTable.getColumnModel().getColumn(2); column.setPreferredWidth(100);
		column = chooseProductTable.getColumnModel().getColumn(3); column.setPreferredWidth(140);
		column = chooseProductTable.getColumnModel().getColumn(4); column.setPreferredWidth(100);
		column = chooseProductTable.getColumnModel().getColumn(5); column.setPreferredWidth(80);
		column = chooseProductTable.getColumnModel().getColumn(6); column.setPreferredWidth(100);
	}

	// set the alignment for cells
	private void setColumnCells()
	{
		// The shared header renderer is centred and gets a Products tooltip when it is a
		// DefaultTableCellRenderer; any other renderer type is left unchanged.
		TableCellRenderer headerRenderer = chooseProductTable.getTableHeader().getDefaultRenderer();
		if( headerRenderer instanceof DefaultTableCellRenderer ) {
			((DefaultTableCellRenderer)headerRenderer).setToolTipText("Products");
			((DefaultTableCellRenderer)headerRenderer).setHorizontalAlignment(SwingConstants.CENTER);
		}

		MyDefaultCellRenderer renderer;
		// Each column gets its own renderer with its tooltip and alignment: code, ABV and size
		// centred, and the text columns left-aligned.
		renderer = new MyDefaultCellRenderer(); renderer.setToolTipText("Product code");        renderer.setHorizontalAlignment(SwingConstants.CENTER); chooseProductTable.getColumnModel().getColumn(0).setCellRenderer(renderer);
		renderer = new MyDefaultCellRenderer(); renderer.setToolTipText("Brand");               renderer.setHorizontalAlignment(SwingConstants.LEFT);   chooseProductTable.getColumnModel().getColumn(1).setCellRenderer(renderer);
		renderer = new MyDefaultCellRenderer(); renderer.setToolTipText("Product category");    renderer.setHorizontalAlignment(SwingConstants.LEFT);   chooseProductTable.getColumnModel().getColumn(2).setCellRenderer(renderer);
		renderer = new MyDefaultCellRenderer(); renderer.setToolTipText("Product variety");     renderer.setHorizontalAlignment(SwingConstants.LEFT);   chooseProductTable.getColumnModel().getColumn(3).setCellRenderer(renderer);
		renderer = new MyDefaultCellRenderer(); renderer.setToolTipText("Product variant");     renderer.setHorizontalAlignment(SwingConstants.LEFT);   chooseProductTable.getColumnModel().getColumn(4).setCellRenderer(renderer);
		renderer = new MyDefaultCellRenderer(); renderer.setToolTipText("Product ABV");         renderer.setHorizontalAlignment(SwingConstants.CENTER); chooseProductTable.getColumnModel().getColumn(5).setCellRenderer(renderer);
		renderer = new MyDefaultCellRenderer(); renderer.setToolTipText("Product case size");   renderer.setHorizontalAlignment(SwingConstants.CENTER); chooseProductTable.getColumnModel().getColumn(6).setCellRenderer(renderer);
	}

	// get the product descriptions
	private void getProducts() throws Exception
	{
		descriptions = new Vector<String>(); 

		// create query
		String query = " select Description from   tblProduct";

		// The descriptions feed the autocomplete list. Purchase order mode limits them to
		// supplierID, the modes with the inactive box drop inactive products unless it is ticked,
		// and price list and transfer order load every product.
		if( mode == mode_PURCHASE_ORDER )
		{
			query += " where  SupplierID = " + supplierID;

			// should we include inactive products?
			if( !inactive.isSelected() ) {
				query += " and    Inactive = 'F'";
			}
		}
		// Uses where here because these modes have no earlier condition; purchase order mode adds
		// its clause above.
		if( mode == mode_SALES_ORDER
			||  mode == mode_ACCRUAL_MUST_STOCK
			||  mode == mode_COMPLAINT
			||  mode == mode_HELD_STOCK
			||  mode == mode_OUT_OF_STOCK ) 
		{
			// should we include inactive products?
			if( !inactive.isSelected() ) {
				query += " where  Inactive = 'F'";
			}
		}
		query += " order by Description";

		// execute query
		try {
			ResultSet resultSet = Params.db_statement.executeQuery(query);
			while ( resultSet.next() )
			{
				String description = resultSet.getString(1);

				// Null descriptions are skipped and the rest are trimmed, so the list has no nulls
				// or padding.
				if( description != null ) descriptions.addElement(description.trim());
			}

			// close statement
			resultSet.close();
		} catch (SQLException ex) {
			// SQL errors are rethrown as plain Exceptions that carry the SQL state and vendor
			// error code, so callers can show one message.
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}
	}

	// get the appropriate brand
	@SuppressWarnings("unused")
	private String getBrandName(int brandID)
	{
		String brandName = null;

		// Lookup from ID to name: indexOf boxes the int and compares with equals, giving the name
		// at the first match or null when the ID is absent.
		int i = brandIDs.indexOf(brandID);

		if( i >= 0 ) brandName = brandNames.elementAt(i);

		return brandName;
	}

	// get the appropriate brand
	private int getBrandID(String brandName)
	{
		Integer brandID = new Integer(0);

		// Lookup from name to ID through the parallel vectors: the blank name at index 0 gives 0,
		// an unknown name also gives 0, and with duplicate names the first entry's ID wins.
		int i = brandNames.indexOf(brandName);

		if( i >= 0 ) brandID = brandIDs.elementAt(i);

		return brandID;
	}

	// get all brands
	private void getBrands() throws Exception
	{
		// The vectors are emptied, and index 0 gets the blank no-filter entry with ID 0, keeping
		// both vectors parallel with the combo's indexes.
		brandIDs.removeAllElements();
		brandNames.removeAllElements();

		brandIDs.addElement(new Integer(0));
		brandNames.addElement("");

		// create query
		String query = " select ID,"
			+          "	 Name"
			+          " from"
			+          "	 tblBrand"
			+ " order by Name";

		// execute query
		try {
			ResultSet resultSet = Params.db_statement.executeQuery(query);
			while ( resultSet.next() )
			{
				int brandID    = resultSet.getInt(1);
				String brandName = resultSet.getString(2);

				// Names are trimmed, but null names are still added, so both vectors keep the same
				// length.
				if( brandName != null ) brandName = brandName.trim();

				brandIDs.addElement(new Integer(brandID));
				brandNames.addElement(brandName);
			}

			// close statement
			resultSet.close();
		} catch (SQLException ex) {
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}

		brandFilter.setDataList(brandNames);

		// After setDataList the combo's preferred width is raised to at least 158 pixels, at a
		// height of 20, so short lists keep a usable width.
		int width = (int)brandFilter.getPreferredSize().getWidth();
		if( width < 158 ) width = 158;
		brandFilter.setPreferredSize(new Dimension(width,20));
	}

	// get thoe appropriate product category name
	@SuppressWarnings("unused")
	private String getProductCategoryName(int productCategoryID)
	{
		String productCategoryName = null;

		int i = productCategoryIDs.indexOf(productCategoryID);

		if( i >= 0 ) productCategoryName = productCategoryNames.elementAt(i);

		return productCategoryName;
	}

	// get thoe appropriate product category ID
	private int getProductCategoryID(String productCategoryName)
	{
		Integer productCategoryID = new Integer(0);

		int i = productCategoryNames.indexOf(productCategoryName);

		if( i >= 0 ) productCategoryID = productCategoryIDs.elementAt(i);

		return productCategoryID;
	}

	// get the product categories
	private void getProductCategories() throws Exception
	{
		productCategoryIDs.removeAllElements();
		productCategoryNames.removeAllElements();

		productCategoryIDs.addElement(new Integer(0));
		productCategoryNames.addElement("");

		// create query
		String query = " select ID,"
			+          "	 Name"
			+          " from"
			+          "	 tblProductCategory";

		// where clause
		String productWhereClause = null;
		// Categories are narrowed to those used by at least one product that matches the supplier
		// (purchase order mode), the selected brand and the active-only rule. Example: purchase
		// order mode, supplier 7, no brand, inactive unticked gives ID in (select DISTINCT
		// ProductCategoryID from tblProduct where SupplierID = 7 and Inactive = 'F'); with no
		// conditions every category is listed.
		if( mode == mode_PURCHASE_ORDER )
		{
			if( productWhereClause == null ) productWhereClause = " where   SupplierID = " + supplierID;
			else productWhereClause += " and   SupplierID = " + supplierID;
		}
		if( brandFilter.getSelectedIndex() != 0 )
		{
			if( productWhereClause == null ) productWhereClause = " where BrandID = " + getBrandID((String)brandFilter.getSelectedItem());
			else productWhereClause += " and BrandID = " + getBrandID((String)brandFilter.getSelectedItem());
		}
		if( mode == mode_PURCHASE_ORDER
			||  mode == mode_SALES_ORDER
			||  mode == mode_ACCRUAL_MUST_STOCK
			||  mode == mode_COMPLAINT
			||  mode == mode_HELD_STOCK
			||  mode == mode_OUT_OF_STOCK ) 
		{
			// should we include inactive products?
			if( !inactive.isSelected() ) {
				if( productWhereClause == null ) productWhereClause = " where Inactive = 'F'";
				else productWhereClause += " and Inactive = 'F'";
			}
		}
		if( productWhereClause != null )
		{
			query += " where  ID in (select DISTINCT ProductCategoryID from tblProduct " + productWhereClause + ")";
		}
		query += " order by Name";

		// execute query
		try {
			ResultSet resultSet = Params.db_statement.executeQuery(query);
			while ( resultSet.next() )
			{
				int productCategoryID    = resultSet.getInt(1);
				String productCategoryName = resultSet.getString(2);

				if( productCategoryName != null ) productCategoryName = productCategoryName.trim();

				productCategoryIDs.addElement(new Integer(productCategoryID));
				productCategoryNames.addElement(productCategoryName);
			}

			// close statement
			resultSet.close();
		} catch (SQLException ex) {
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}

		productCategoryFilter.setDataList(productCategoryNames);

		int width = (int)productCategoryFilter.getPreferredSize().getWidth();
		if( width < 158 ) width = 158;
		productCategoryFilter.setPreferredSize(new Dimension(width,20));
	}

	// get the varieties
	private void getVarieties() throws Exception
	{
		// Lists distinct non-null varieties, narrowed by supplier in purchase order mode, by the
		// chosen brand, and to active products unless Include inactive is ticked. The query runs
		// on Params.db_statement2.
		varieties.removeAllElements();

		varieties.addElement("");

		// create query
		String query = " select DISTINCT Variety from	 tblProduct"
			+          " where  Variety is not null";

		if( mode == mode_PURCHASE_ORDER ) query += " and    SupplierID = " + supplierID;
		if( brandFilter.getSelectedIndex() > 0) query += " and    BrandID = " + getBrandID((String)brandFilter.getSelectedItem());
		if( mode == mode_PURCHASE_ORDER
			||  mode == mode_SALES_ORDER
			||  mode == mode_ACCRUAL_MUST_STOCK
			||  mode == mode_COMPLAINT
			||  mode == mode_HELD_STOCK
			||  mode == mode_OUT_OF_STOCK ) 
		{
			// should we include inactive products?
			if( !inactive.isSelected() ) query += " and    Inactive = 'F'";
		}
		query += " order by Variety";

		// execute query
		try {
			ResultSet resultSet = Params.db_statement2.executeQuery(query);
			while ( resultSet.next() )
			{
				String variety = resultSet.getString(1);

				if( variety != null ) variety = variety.trim();

				varieties.addElement(variety);
			}

			// close statement
			resultSet.close();
		} catch (SQLException ex) {
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}

		varietyFilter.setDataList(varieties);

		int width = (int)varietyFilter.getPreferredSize().getWidth();
		if( width < 158 ) width = 158;
		varietyFilter.setPreferredSize(new Dimension(width,20));
	}

	// get the variants
	private void getVariants() throws Exception
	{
		variants.removeAllElements();

		variants.addElement("");

		// create query
		String query = " select DISTINCT Variant from	 tblProduct"
			+          " where  Variant is not null";

		if( mode == mode_PURCHASE_ORDER ) query += " and    SupplierID = " + supplierID;
		if( brandFilter.getSelectedIndex() > 0 ) query += " and    BrandID = " + getBrandID((String)brandFilter.getSelectedItem());
		// Variants are also narrowed by the selected variety, whose text is passed through
		// StringManager.SQLStringFormat before being quoted.
		if( varietyFilter.getSelectedIndex() > 0 ) query += " and    Variety = '" + StringManager.SQLStringFormat((String)varietyFilter.getSelectedItem()) + "'";
		if( mode == mode_PURCHASE_ORDER
			||  mode == mode_SALES_ORDER
			||  mode == mode_ACCRUAL_MUST_STOCK
			||  mode == mode_COMPLAINT
			||  mode == mode_HELD_STOCK
			||  mode == mode_OUT_OF_STOCK ) 
		{
			// should we include inactive products?
			if( !inactive.isSelected() ) query += " and    Inactive = 'F'";
		}
		query += " order by Variant";

		// execute query
		try {
			ResultSet resultSet = Params.db_statement2.executeQuery(query);
			while ( resultSet.next() )
			{
				String variant = resultSet.getString(1);

				if( variant != null ) variant = variant.trim();

				variants.addElement(variant);
			}

			// close statement
			resultSet.close();
		} catch (SQLException ex) {
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}
		
		variantFilter.setDataList(variants);

		int width = (int)variantFilter.getPreferredSize().getWidth();
		if( width < 158 ) width = 158;
		variantFilter.setPreferredSize(new Dimension(width,20));
	}

	// get the appropriate supplier name
	@SuppressWarnings("unused")
	private String getSupplierName(int supplierID)
	{
		String supplierName = null;

		int i = supplierIDs.indexOf(supplierID);

		if( i >= 0 ) supplierName = supplierNames.elementAt(i);

		return supplierName;
	}

	// get the appropriate supplier ID
	private int getSupplierID(String supplierName)
	{
		Integer supplierID = new Integer(0);

		// Returns 0 for the blank entry or an unknown name; executeQuery only calls it when the
		// supplier combo is not on index 0.
		int i = supplierNames.indexOf(supplierName);

		if( i >= 0 ) supplierID = supplierIDs.elementAt(i);

		return supplierID;
	}

	// get the suppliers
	private void getSuppliers() throws Exception
	{
		// After the blank no-filter entry, only rows with SupplierType = 1 are listed, sorted by
		// name.
		supplierIDs.removeAllElements();
		supplierNames.removeAllElements();

		supplierIDs.addElement(new Integer(0));
		supplierNames.addElement("");

		// create query
		String query = " select ID,"
			+          "	 Name"
			+          " from"
			+          "	 tblSupplier"
			+ " where  SupplierType = 1"
			+ " order by Name";

		// execute query
		try {
			ResultSet resultSet = Params.db_statement.executeQuery(query);
			while ( resultSet.next() )
			{
				int supplierID     = resultSet.getInt(1);
				String supplierName  = resultSet.getString(2);

				if( supplierName != null ) supplierName = supplierName.trim();

				supplierIDs.addElement(new Integer(supplierID));
				supplierNames.addElement(supplierName);
			}

			// close statement
			resultSet.close();
		} catch (SQLException ex) {
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}
		
		supplierFilter.setDataList(supplierNames);

		int width = (int)supplierFilter.getPreferredSize().getWidth();
		if( width < 158 ) width = 158;
		supplierFilter.setPreferredSize(new Dimension(width,20));
	}
	
	// pass the selected products to the parent
	private void showProduct() 
	{
		// get product IDs
		Vector<Long> productIDs = new Vector<Long>();
		// Each selected view index is used directly as the index into keys, which runs parallel to
		// rows, so the vector holds product IDs in ascending row order. With no selection the
		// vector is empty, but the parent is still called.
		for( int i=0; i<chooseProductTable.getSelectedRowCount(); i++ ) {
			int rowID = chooseProductTable.getSelectedRows()[i];
			long productID = chooseProductModel.getKeyValueAt(rowID).longValue();
			productIDs.addElement(new Long(productID));
		}

		// call the parent's showProduct method
		try {
			// The parent needs a public showProduct method that takes a Vector, because getMethod
			// only finds public methods, including inherited ones. Lookup errors, access errors
			// and exceptions thrown by the parent's method are printed and not rethrown, so the
			// callers still dispose the dialog.
			Class<?>[] parameterTypes = { Vector.class };
			Object[] arguments        = {	productIDs};
			Method showProductMethod = parent.getClass().getMethod("showProduct", parameterTypes);
			showProductMethod.invoke(parent, arguments);
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}

	// listen for keystrokes
	public void keyPressed(KeyEvent ke)
	{
		// Builds a KeyStroke from both key code and modifiers, so a shortcut matches only with
		// Ctrl alone: Ctrl+Shift+F does not trigger find.
		KeyStroke keyStroke = KeyStroke.getKeyStroke(ke.getKeyCode(), ke.getModifiers());

		KeyStroke ctrlF = KeyStroke.getKeyStroke(KeyEvent.VK_F, KeyEvent.CTRL_MASK);
		KeyStroke ctrlL = KeyStroke.getKeyStroke(KeyEvent.VK_L, KeyEvent.CTRL_MASK);
		KeyStroke ctrlG = KeyStroke.getKeyStroke(KeyEvent.VK_G, KeyEvent.CTRL_MASK);

		// Ctrl+F searches, Ctrl+L clears filters and results, and Ctrl+G clears only the filters.
		if( keyStroke.equals(ctrlF) ) find();
		if( keyStroke.equals(ctrlL) ) clear();
		if( keyStroke.equals(ctrlG) ) clearFilter();
		// Enter in the table does not move the selection, so keyTyped returns the selected rows
		if( ke.getKeyCode() == KeyEvent.VK_ENTER && ke.getSource() instanceof JTable ) ke.consume();
	}

	// listen for keystrokes
	public void keyReleased(KeyEvent ke)
	{
		// Nothing happens on key release; the method exists to complete KeyListener.
		return;
	}

	// listen for keystrokes
	public void keyTyped(KeyEvent ke)
	{
		// table row "enter" events
		if( chooseProductModel.getRowCount() > 0 ) {
			int rowID = selectedRow;

			// coming from table component?
			if( ke.getSource() instanceof JTable ) rowID = previousSelectedRow;

			// negative row?
			if( rowID < 0 ) rowID = 0;
			
			// enter
			if( ke.getKeyChar() == '\n' ) {
				// Enter arrives here as '\n'. When the table has rows, the selected products go to
				// the parent and the dialog closes; with an empty table Enter does nothing, while
				// Escape ('\033') closes the dialog in both cases.
				showProduct();
				dialog.dispose();
			}
		}

		// escape
		if( ke.getKeyChar() == '\033' ) dialog.dispose();
	}

	// initialize panel
	public void init()
	{
		// Runs the first search with the starting filters, which in sales order mode include the
		// products-purchased restriction. Focus then goes to the product code field, replacing the
		// table focus that find requested.
		find();
		productCodeFilter.requestFocus();
	}

	// clear search filters
	public void clearFilter()
	{
		// clear fields
		productCodeFilter.setText("");
		// Resets both text fields, returns every combo to its blank index 0 and unticks products
		// purchased; Include inactive and the months spinner keep their values, and no search is
		// run directly here.
		descriptionFilter.setText("");

		brandFilter.setSelectedIndex(0);
		productCategoryFilter.setSelectedIndex(0);
		varietyFilter.setSelectedIndex(0);
		variantFilter.setSelectedIndex(0);
		supplierFilter.setSelectedIndex(0);
		productsPurchased.setSelected(false);
	}

	// clear controls
	public void clear()
	{
		// lock ok button
		okay.setEnabled(false);

		// clear filter
		clearFilter();

		// clear product
		chooseProductModel.clear();

		// set table props
		setColumnSizes();
		setColumnCells();

		// hide navigation controls
		navigateBack.setVisible(false);
		navigateForward.setVisible(false);
		navigateLabel.setVisible(false);
	}

	// search for a product
	public void find()
	{
		// set the state of the dropdown and table and show hour glass cursor
		parentFrame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		// The wait cursor is shown on the parent, the dialog and the table header during the
		// query, and all three are reset at the end. Query errors are shown, and the table is
		// still refreshed from whatever the model holds.
		dialog.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		chooseProductTable.getTableHeader().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

		// search
		try {
			// refresh results
			chooseProductModel.executeQuery();
		} catch( Exception e ) {
			JOptionPane.showMessageDialog(parentFrame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}

		// set table props
		setColumnSizes();
		setColumnCells();

		// any rows found
		if( chooseProductModel.getRowCount() < 1 ) {
			// no rows found, clear table
			chooseProductModel.clear();
			chooseProductModel.clear();

			// set table props
			setColumnSizes();
			setColumnCells();

			// hide navigation controls
			navigateBack.setVisible(false);
			navigateForward.setVisible(false);
			navigateLabel.setVisible(false);

			// lock ok button
			okay.setEnabled(false);

			// show message on status bar
			Params.navigation.setStatus("No matching entries found");
		} else {
			// select the first row
			chooseProductTable.addRowSelectionInterval(0,0);
			// Selecting row 0 gives Enter and Ok a product to pass on, and focusing the table lets
			// the arrow keys move through the results.
			chooseProductTable.requestFocus();

			// show navigation controls
			navigateBack.setVisible(true);
			// Back is disabled because each new search starts at row 1; forward is enabled only
			// when loading stopped before the result set ran out.
			navigateForward.setVisible(true);
			navigateLabel.setVisible(true);

			// if start of records, disable back button
			navigateBack.setEnabled(false);

			// if not end of records, enable forward button
			if( !chooseProductModel.getEndOfRecords() ) navigateForward.setEnabled(true);

			// enable ok button
			okay.setEnabled(true);
		}

		// restore cursor
		parentFrame.setCursor(Cursor.getDefaultCursor());
		// The cursors return to default, and the dialog is then packed to its content's preferred
		// size.
		dialog.setCursor(Cursor.getDefaultCursor());
		chooseProductTable.getTableHeader().setCursor(Cursor.getDefaultCursor());

		// pack
		dialog.pack();
	}

	// close dialog
	public void close()
	{
		// Does nothing when no dialog has been created.
		if( dialog != null ) dialog.dispose();
	}

	// product table model
	class ChooseProductModel extends AbstractTableModel
	{
		/**
		 * Holds the page SQL and the count SQL, which executeQuery rebuilds with the same where
		 * clause; resultSet is the cursor being read at the time.
		 */
		String       query;
		String    countQuery;
		ResultSet resultSet;

		String[] columnNames = {"Code", "Brand", "Category", "Variety", "Variant", "ABV(%)", "Size" };

		/**
		 * rows holds the display values for the shown page, and keys holds the product ID for each
		 * row at the same index.
		 */
		Vector<Vector<Object>> rows = new Vector<Vector<Object>>();

		Vector<Long> keys = new Vector<Long>();

		/**
		 * firstRecordSetRow and lastRecordSetRow are 1-based result positions for the current
		 * page; numCurrentSetRows counts the rows read for it, numRecordSetRows is the page size,
		 * numRecords is the SQL count, and endOfRecords is set once the cursor runs out.
		 */
		boolean endOfRecords     = false;
		int firstRecordSetRow    = 1;
		int lastRecordSetRow     = 0;
		int numRecords           = 0;
		int numCurrentSetRows    = 0;
		int numRecordSetRows     = 500000;

		public ChooseProductModel() {
			super();
		}

		// query params
		public void executeQuery() throws Exception
		{
			// whereClause stays null until the first condition; each condition then starts it with
			// where or appends and, so the conditions can be added in any order.
			String whereClause = null;

			// product query
			query = 
				" select tblProduct.ID,"
				+    "        tblProduct.ProductCode,"
				+    "        tblProduct.Description,"
				+    "        tblBrand.Name,"
				+    "        tblProductCategory.Name,"
				+    "        tblProduct.Variety,"
				+    "        tblProduct.Variant,"
				+    "        tblProduct.AlcoholByVolume,"
				+    "        tblProduct.BottlesPerCase,"
				+    "        tblProduct.VolumeOfLiquid"
				+    " from   (tblProduct left join tblBrand on"
				+    "     tblBrand.ID = tblProduct.BrandID)"
				+    " left join tblProductCategory on"
				+    "     tblProductCategory.ID = tblProduct.ProductCategoryID";

			// count query
			countQuery = 
				" select count(*)"
				+    " from   (tblProduct left join tblBrand on"
				+    "     tblBrand.ID = tblProduct.BrandID)"
				+    " left join tblProductCategory on"
				+    "     tblProductCategory.ID = tblProduct.ProductCategoryID";

			// build where clause
			if( mode == mode_PURCHASE_ORDER )
			{
				// Purchase order mode always filters by the constructor's supplierID and ignores
				// the supplier combo; other modes use the combo unless its blank entry is chosen.
				if( whereClause == null ) whereClause = " where   tblProduct.SupplierID = " + supplierID;
				else whereClause += " and   tblProduct.SupplierID = " + supplierID;
			}
			else
			{
				if( supplierFilter.getSelectedIndex() != 0 )
				{
					if( whereClause == null ) whereClause = " where tblProduct.SupplierID = " + getSupplierID((String)supplierFilter.getSelectedItem());
					else whereClause += " and tblProduct.SupplierID = " + getSupplierID((String)supplierFilter.getSelectedItem());
				}
			}
			// The product code must match exactly; text filters are passed through
			// StringManager.SQLStringFormat before being quoted.
			if( !productCodeFilter.getText().equals("") )
			{
				if( whereClause == null ) whereClause  = " where tblProduct.ProductCode = '" + StringManager.SQLStringFormat(productCodeFilter.getText()) + "'";
				else whereClause += " and tblProduct.ProductCode = '" + StringManager.SQLStringFormat(productCodeFilter.getText()) + "'";
			}
			if( brandFilter.getSelectedIndex() != 0 )
			{
				if( whereClause == null ) whereClause = " where tblProduct.BrandID = " + getBrandID((String)brandFilter.getSelectedItem());
				else whereClause += " and tblProduct.BrandID = " + getBrandID((String)brandFilter.getSelectedItem());
			}
			if( productCategoryFilter.getSelectedIndex() != 0 )
			{
				if( whereClause == null ) whereClause = " where tblProduct.ProductCategoryID = " + getProductCategoryID((String)productCategoryFilter.getSelectedItem());
				else whereClause += " and tblProduct.ProductCategoryID = " + getProductCategoryID((String)productCategoryFilter.getSelectedItem());
			}
			// Variety and variant use > 0, so both the blank entry and -1 (typed text that matches
			// no list item) add no condition.
			if( varietyFilter.getSelectedIndex() > 0 )
			{
				if( whereClause == null ) whereClause = " where tblProduct.Variety = '" + StringManager.SQLStringFormat((String)varietyFilter.getSelectedItem()) + "'";
				else whereClause += " and tblProduct.Variety = '" + StringManager.SQLStringFormat((String)varietyFilter.getSelectedItem()) + "'";
			}
			if( variantFilter.getSelectedIndex() > 0 )
			{
				if( whereClause == null ) whereClause = " where tblProduct.Variant = '" + StringManager.SQLStringFormat((String)variantFilter.getSelectedItem()) + "'";
				else whereClause += " and tblProduct.Variant = '" + StringManager.SQLStringFormat((String)variantFilter.getSelectedItem()) + "'";
			}
			// The active-only rule applies in the same modes that show the Include inactive box.
			if( mode == mode_PURCHASE_ORDER
				||  mode == mode_SALES_ORDER
				||  mode == mode_ACCRUAL_MUST_STOCK
				||  mode == mode_COMPLAINT
				||  mode == mode_HELD_STOCK
				||  mode == mode_OUT_OF_STOCK ) 
			{
				// should we include inactive products?
				if( !inactive.isSelected() ) {
					if( whereClause == null ) whereClause = " where tblProduct.Inactive = 'F'";
					else whereClause += " and tblProduct.Inactive = 'F'";
				}
			}
			// The months come from the spinner (1 to 12), and the date from Params.getCurrentDate
			// is moved back by that many months, then formatted by LightDateField for the query.
			// With 3 months, only products on this customer's sales orders placed on or after the
			// date three months back are kept.
			if( mode == mode_SALES_ORDER && productsPurchased.isSelected() ) {
				// retun products purchased for the customer in the last x/months
				int months = (Integer)productsPurchasedMonths.getValue();

				// get current date and work out end date
				Calendar cal = Params.getCurrentDate();
				cal.add(Calendar.MONTH, months * -1);

				// date field
				LightDateField orderPlacedDate = new LightDateField();
				orderPlacedDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
				orderPlacedDate.setDate(cal);

				if( whereClause == null ) whereClause = " where tblProduct.ID in (select tblSalesOrderItem.ProductID"
					+                                                       " from tblSalesOrder,tblSalesOrderItem"
					+                                                       " where tblSalesOrderItem.SalesOrderID = tblSalesOrder.ID"
					+                                                       " and tblSalesOrder.CustomerID = " + customerID
					+                                                       " and OrderPlacedDate >= " + orderPlacedDate.getDBQueryDate()
					+                                                       ")";	
				else whereClause += " and tblProduct.ID in (select tblSalesOrderItem.ProductID"
					+           " from tblSalesOrder,tblSalesOrderItem"
					+           " where tblSalesOrderItem.SalesOrderID = tblSalesOrder.ID"
					+           " and tblSalesOrder.CustomerID = " + customerID
					+           " and OrderPlacedDate >= " + orderPlacedDate.getDBQueryDate()
					+           ")";
			}
			// The count query gets the same filter but no order by, so getNumRecords counts the
			// rows the page query can return before the description filter.
			if( whereClause != null ) {
				query += whereClause;
				countQuery += whereClause;
			}

			// sort
			if( sortColumn == 0 ) {
				// Each model column maps to one or more order by terms: Brand also sorts by
				// category then variety, Category by variety, and Size by bottles per case then
				// liquid volume. All terms use sortDirection.
				query += " order by tblProduct.ProductCode " + sortDirection;
			}
			if( sortColumn == 1 ) {
				query += " order by tblBrand.Name " + sortDirection + ", tblProductCategory.Name " + sortDirection + ", tblProduct.Variety " + sortDirection;
			}
			if( sortColumn == 2 ) {
				query += " order by tblProductCategory.Name " + sortDirection + ", tblProduct.Variety " + sortDirection;
			}
			if( sortColumn == 3 ) {
				query += " order by tblProduct.Variety " + sortDirection;
			}
			if( sortColumn == 4 ) {
				query += " order by tblProduct.Variant " + sortDirection;
			}
			if( sortColumn == 5 ) {
				query += " order by tblProduct.AlcoholByVolume " + sortDirection;
			}
			if( sortColumn == 6 ) {
				query += " order by tblProduct.BottlesPerCase " + sortDirection+ ", tblProduct.VolumeOfLiquid " + sortDirection;
			}

			// get number of records
			try {
				// A failed count is shown but does not stop the search; numRecords then keeps its
				// previous value.
				getNumRecords();
			} catch( Exception ex ) {
				JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
			}

			// init
			firstRecordSetRow = 1;
			// Paging is reset so nextRecordSet reads from the first row; without this a new search
			// would skip the previous page's rows or stop on an old endOfRecords.
			lastRecordSetRow  = 0;
			endOfRecords      = false;		

			// load records - throw an exception if there is a problem executing the query
			try {
				// Errors from loading the first page go to the caller, which reports them.
				nextRecordSet();
			} catch (Exception e) {
				throw e;
			}
		}

		// get number of records
		public void getNumRecords() throws Exception
		{
			// execute count query
			try {
				resultSet = Params.db_statement.executeQuery(countQuery);
				if ( resultSet.next() )
					numRecords = resultSet.getInt(1);

				// close statement
				resultSet.close();
			} catch (SQLException ex) {
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}
		}

		// next record set
		public void nextRecordSet() throws Exception
		{
			// Once the cursor has run out, forward does nothing. Otherwise the query runs again
			// from the start and lastRecordSetRow rows are skipped, leaving firstRecordSetRow at
			// lastRecordSetRow + 1. Example: after a first page of 500000 rows, the loop reads
			// rows 1 to 500000 and the new page starts at 500001.
			if( endOfRecords ) return;

			// clear the table
			rows = new Vector<Vector<Object>>();
			keys = new Vector<Long>();

			// execute query
			try {
				resultSet = Params.db_statement.executeQuery(query);
			} catch (SQLException ex) {
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}

			// move to the correct position
			if( lastRecordSetRow > 0 ) {
				// move the correct number of rows
				firstRecordSetRow = 1;
				while( firstRecordSetRow <= lastRecordSetRow ) {
					resultSet.next();
					firstRecordSetRow++;
				}
			}

			// load the records
			try {
				loadRecordSet();
			} catch (Exception e) {
				throw e;
			}

			// close result set
			resultSet.close();
		}

		// previous record set
		public void previousRecordSet() throws Exception
		{
			// On the first page there is nothing earlier to load.
			if( firstRecordSetRow == 1 ) return;

			// clear the table
			rows = new Vector<Vector<Object>>();
			keys = new Vector<Long>();

			// execute query
			try {
				resultSet = Params.db_statement.executeQuery(query);
			} catch (SQLException ex) {
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}

			// move to the correct position
			if( firstRecordSetRow > 1 ) {
				// we're at the end of records, reset end of records to false
				endOfRecords = false;

				// move the correct number of rows
				firstRecordSetRow = 1;
				// Skips to the start of the earlier page. Example with page size 500000: after
				// pages of 500000 and 300000 rows, lastRecordSetRow is 800000 and
				// numCurrentSetRows 300000, so 800000 - (300000 + 500000) = 0 rows are skipped,
				// and lastRecordSetRow becomes 0 before loadRecordSet counts the reloaded page
				// back up to 500000.
				while( firstRecordSetRow <= (lastRecordSetRow - (numCurrentSetRows + numRecordSetRows)) ) {
					resultSet.next();
					firstRecordSetRow++;
				}

				// adjust last record set
				lastRecordSetRow -= (numCurrentSetRows + numRecordSetRows);
			}

			// load the records
			try {
				loadRecordSet();
			} catch (Exception e) {
				throw e;
			}

			// close result set
			resultSet.close();
		}

		// load a maximum of numRecordSetRows rows
		private void loadRecordSet() throws Exception
		{
			// init
			numCurrentSetRows = 0;

			// add maximum number of records
			for( int row=0; row<numRecordSetRows; row++ )
			{
				// no more records, break
				if( !resultSet.next() ) {
					// Stopping early marks the end, which nextRecordSet and the navigation buttons
					// check; a page of exactly numRecordSetRows rows leaves it false.
					endOfRecords = true;
					break;
				}

				// Columns follow executeQuery's select list: 1 ID, 2 code, 3 description (used
				// only for the filter), 4 brand, 5 category, 6 variety, 7 variant, 8 ABV, 9
				// bottles per case, 10 liquid volume. Numeric SQL nulls read as 0.
				long productID             = resultSet.getLong(1);
				String productCode         = resultSet.getString(2);
				String description         = resultSet.getString(3);
				String brandName           = resultSet.getString(4);
				String productCategory     = resultSet.getString(5);
				String productVariety      = resultSet.getString(6);
				String productVariant      = resultSet.getString(7);
				float alcoholByVolume      = resultSet.getFloat(8);
				int bottlesPerCase         = resultSet.getInt(9);
				float volumeOfLiquid       = resultSet.getFloat(10);

				// Text columns are trimmed when present; nulls stay null and display as empty
				// cells.
				if( productCode != null ) productCode = productCode.trim();
				if( brandName != null ) brandName = brandName.trim();
				if( productCategory != null ) productCategory = productCategory.trim();
				if( productVariety != null ) productVariety = productVariety.trim();
				if( productVariant != null ) productVariant = productVariant.trim();

				// descriptions must match the contents of the autocomplete field
				if( descriptionFilter.getText().equals("") 
					||  (description != null && description.startsWith(descriptionFilter.getText().substring(0,descriptionFilter.getSelectionStart()))) ) 
				{
					// format alcohol by volume
					String abv = "";
					// Whole values drop the decimal part: 40.0 shows as 40% and 12.5 as 12.5%.
					if( alcoholByVolume == (int)alcoholByVolume ) {
						abv = String.format("%d",(int)alcoholByVolume) + "%"; 
					} else {
						abv = String.format("%s",alcoholByVolume) + "%";
					}

					// bottles per case
					String caseSize = "";
					// The case size stays blank when either value is 0; otherwise the liquid
					// volume is multiplied by 100 and shown in cl, so 12 bottles of 0.75 give 12 x
					// 75cl.
					if( bottlesPerCase != 0 && volumeOfLiquid != 0 ) {
						caseSize = bottlesPerCase + " x ";
						double volume = volumeOfLiquid * 100.0f;
						if( volume == (int)volume ) {
							caseSize += String.format("%d",(int)volume) + "cl"; 
						} else {
							caseSize += String.format("%s",volume) + "cl"; 
						}
					}

					// product
					Vector<Object> newRow = new Vector<Object>();

					// columns
					newRow.addElement(productCode);
					newRow.addElement(brandName);
					newRow.addElement(productCategory);
					newRow.addElement(productVariety);
					newRow.addElement(productVariant);
					newRow.addElement(abv);
					newRow.addElement(caseSize);
					rows.addElement(newRow);

					// keys
					keys.addElement(new Long(productID));
				}
				// Every row read is counted, shown or not, so the skip in nextRecordSet and
				// previousRecordSet starts after it. The total from getNumRecords comes from the
				// SQL count and ignores the description filter.
				numCurrentSetRows++;
				lastRecordSetRow++;
			}

			// create listener to repaint table
			try {
				// A null event makes JTable rebuild its columns and clear its selection, which the
				// callers then restore, and exceptions from that notification are ignored. The
				// label then reads, for example, Records 1 to 250 [of 250], with the SQL count as
				// the total.
				fireTableChanged(null);
			} catch(Exception e) {}

			// show navigation status message
			navigateLabel.setText("Records " + getFirstRecordSetRow()
				+ " to " + getLastRecordSetRow()
				+ " [of " + getNumRecordSetRows()
				+ "]");
		}

		// clear table
		public void clear()
		{
			// Empties rows and keys but leaves the query and the paging counters unchanged.
			rows = new Vector<Vector<Object>>();
			keys = new Vector<Long>();

			// create listener to repaint table
			try {
				fireTableChanged(null);
			} catch(Exception e) {}
		}

		// get first record set row
		public int getFirstRecordSetRow()
		{
			return firstRecordSetRow;
		}

		// get last record set row
		public int getLastRecordSetRow()
		{
			return lastRecordSetRow;
		}

		// get num current set rows
		@SuppressWarnings("unused")
		public int getNumCurrentSetRows()
		{
			return numCurrentSetRows;
		}

		// get total number of records
		public int getNumRecordSetRows()
		{
			// Returns the SQL count from getNumRecords, not the page size.
			return numRecords;
		}

		// get end of records
		public boolean getEndOfRecords()
		{
			return endOfRecords;
		}

		// get the number of columns in the model
		public int getColumnCount() {
			return columnNames.length;
		}

		// get the number of rows in the model
		public int getRowCount() {
			return rows.size();
		}

		// returns the column name, or an empty string if none is set
		public String getColumnName(int column) { 	
			if( columnNames[column] != null ) return columnNames[column];
			else return "";
		}

		// returns the most specific superclass for all the cell values in the column
		public Class<?> getColumnClass(int column) 
		{
			if (column == 0) return String.class;
			if (column == 1) return String.class;
			if (column == 2) return String.class;
			if (column == 3) return String.class;
			if (column == 4) return String.class;
			if (column == 5) return String.class;
			if (column == 6) return String.class;
			return Object.class;
		}

		// returns false
		public boolean isCellEditable(int row, int col) { 
			return false;
		}

		// get product key value
		public Long getKeyValueAt(int aRow) 
		{
			// aRow must be less than the number of keys; rows and keys always have the same length
			// because they are appended together.
			return keys.elementAt(aRow);
		}

		// set product key value
		public void setKeyValueAt(Long value, int aRow) 
		{
			keys.setElementAt(value, aRow);
		}

		// return an attribute value for the specified column
		public Object getValueAt(int aRow, int aColumn) 
		{
			Vector<Object> row = rows.elementAt(aRow);
			return row.elementAt(aColumn);
		}

		// update the data when a cell has been edited
		public void setValueAt(Object value, int row, int column) 
		{
			// Replaces one cell in place and notifies the table for that cell only; the product
			// key at that row is not changed.
			Vector<Object> dataRow = rows.elementAt(row);
			dataRow.setElementAt(value, column);
			fireTableCellUpdated(row, column);
		}
	}
}
