/*
 * Builds a Swing search form for marketing accrual deals and turns what the user has entered into
 * an SQL where clause. The top rows hold deal number, brand, supplier and title. A Details tab
 * holds start and end date conditions, and a Product(s) tab holds product attribute filters.
 * Lookup combo boxes are filled from database tables by the get... loaders, which keep parallel ID
 * and name vectors so that a chosen name can be mapped back to its ID. init() runs the loaders and
 * then clear(). getWhereClause() depends on those vectors and nests getProductWhereClause() as a
 * subquery over tblMarketingAccrualProduct.
 */
package com.welrira.hsl;

import com.welrira.textfields.AutoCompleteComboBox;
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
 * A panel whose entries are read back only through getWhereClause and getProductWhereClause. The
 * brand selection is tracked in currentBrandIndex so that the owner, category and variety lists
 * are refreshed once per brand change, not once per event.
 */
@SuppressWarnings("serial")
class MarketingAccrualSearch	extends JPanel {
	/**
	 * Index 0 is the blank "no filter" choice. The YES and NO constants below are the positions of
	 * "Yes" and "No", and getProductWhereClause turns them into 'T' and 'F' respectively.
	 */
	public static final String[] booleanValues		= {"", "Yes", "No"};
	public static final int booleanValue_YES 		= 1;
	public static final int booleanValue_NO 		= 2;
	/**
	 * These strings are the same labels found at booleanValue_YES and booleanValue_NO in
	 * booleanValues.
	 */
	public static final String booleanValue_YES_VAL = "Yes";
	public static final String booleanValue_NO_VAL 	= "No";
	/**
	 * Each matchingValue_ constant is the position of its label in this array, so
	 * matchingValue_CONTAINS = 1 points at "Contains".
	 */
	public static final String[] matchingValues		= {"Starts with", "Contains", "Ends with"};
	public static final int matchingValue_STARTS_WITH = 0;
	public static final int matchingValue_CONTAINS 	  = 1;
	public static final int matchingValue_ENDS_WITH   = 2;
	/**
	 * getWhereClause compares the selected index of the date operator combos against these
	 * constants, so the array order and the constants must stay in step. For example, index 3
	 * means ">" and index 5 means "between", the only operator that reads both pickers.
	 */
	public static final String[] dateValues		         = {"=", "<", "<=", ">", ">=", "between"};
	public static final int dateValue_EQUAL 		     = 0;
	public static final int dateValue_LESS_THAN          = 1;
	public static final int dateValue_LESS_THAN_OR_EQUAL = 2;
	public static final int dateValue_GREATER_THAN       = 3;
	public static final int dateValue_GREATER_THAN_OR_EQUAL = 4;
	public static final int dateValue_BETWEEN             = 5;

	/**
	 * parent is only stored. parentFrame is the owner of every error dialog this panel shows.
	 */
	private Object	  parent;
	private JFrame    parentFrame;
	/**
	 * When non-blank, the text must parse as an int, because getWhereClause passes it to
	 * Integer.parseInt and lets a NumberFormatException escape to the caller.
	 */
	private TextField dealNumber 							  = new TextField(7);
	private AutoCompleteComboBox brandName 					  = new AutoCompleteComboBox(new Vector<>());
	private AutoCompleteComboBox supplierName 				  = new AutoCompleteComboBox(new Vector<>());
	private AutoCompleteComboBox marketingAccrualTitle 		  = new AutoCompleteComboBox(new Vector<>());
	/**
	 * The operator for the start date condition. startDateFrom is always its operand, and
	 * startDateTo is read only when the operator is "between".
	 */
	private JComboBox		   startDateValue                 = new JComboBox<>(dateValues);
	private JDatePicker		   startDateFrom;
	/**
	 * The label and startDateTo are visible only while startDateValue is on "between", as set by
	 * its action listener in detailsPanel().
	 */
	private JLabel			   startDateToLabel	             = new JLabel("  and: ");
	private JDatePicker		   startDateTo;
	private JComboBox		   endDateValue                   = new JComboBox<>(dateValues);
	private JDatePicker		   endDateFrom;
	private JLabel			   endDateToLabel	             = new JLabel("  and: ");
	private JDatePicker		   endDateTo;
	private TextField    productCode 			        = new TextField(6);
	private AutoCompleteComboBox productDescription 		= new AutoCompleteComboBox(new Vector<>());
	/**
	 * inactive and legalDueDiligence both use booleanValues: blank, Yes or No.
	 */
	private JComboBox           inactive 					= new JComboBox<>(booleanValues);
	private AutoCompleteComboBox    brandOwner 				= new AutoCompleteComboBox(new Vector<>());
	private AutoCompleteComboBox	productCategory 		= new AutoCompleteComboBox(new Vector<>());
	private AutoCompleteComboBox	variety 					= new AutoCompleteComboBox(new Vector<>());
	private AutoCompleteComboBox    variant 					= new AutoCompleteComboBox(new Vector<>());
	private AutoCompleteComboBox    productLevel 			= new AutoCompleteComboBox(new Vector<>());
	private AutoCompleteComboBox	palletType 				= new AutoCompleteComboBox(new Vector<>());
	/**
	 * Filled from Duty.dutyTypes in setupProductDetailsPanel rather than from the database. Its
	 * selected position is written directly as DutyTypeID.
	 */
	private AutoCompleteComboBox	dutyType 		 		= new AutoCompleteComboBox(new Vector<>());
	private TextField 	 commodityCode 					    = new TextField(15);
	private TextField 	 bottleBarcode 						= new TextField(15);
	private TextField 	 caseBarcode 						= new TextField(15);
	private TextField 	 sageProductCodeBottle 			    = new TextField(15);
	private TextField 	 sageProductCodeCase 				= new TextField(15);
	private JComboBox	         legalDueDiligence 			= new JComboBox<>(booleanValues);
	/**
	 * Each ID vector is paired with the name vector that follows it, and the same index in both
	 * refers to the same database row. Every loader puts ID 0 with "" at index 0, so combo index 0
	 * means no filter, and a name that cannot be found maps back to 0.
	 */
	private Vector<Integer>      brandIDs  						= new Vector<>();
	private Vector<String>       brandNames 					= new Vector<>();
	private Vector<Integer>      supplierIDs  					= new Vector<>();
	private Vector<String>       supplierNames 					= new Vector<>();
	private Vector<Integer> 	 marketingAccrualIDs  			= new Vector<>();
	private Vector<String> 		 marketingAccrualTitles 		= new Vector<>();
	private Vector<Integer> 	 productIDs  					= new Vector<>();
	private Vector<String> 		 productDescriptions 			= new Vector<>();
	private Vector<Integer>      brandOwnerIDs  				= new Vector<>();
	private Vector<String>       brandOwnerNames 				= new Vector<>();
	private Vector<Integer>      productCategoryIDs  			= new Vector<>();
	private Vector<String>       productCategoryNames 			= new Vector<>();
	/**
	 * Varieties and variants have no ID vectors, because the selected text itself is written into
	 * the product where clause.
	 */
	private Vector<String>       varieties 						= new Vector<>();
	private Vector<String>       variants 						= new Vector<>();
	private Vector<Integer>      productLevelIDs  				= new Vector<>();
	private Vector<String>       productLevelNames 				= new Vector<>();
	private Vector<Integer>      palletTypeIDs  				= new Vector<>();
	private Vector<String>       palletTypeNames 				= new Vector<>();
	/**
	 * The brand combo index last acted on. It starts at 0 to match the blank entry, so no reload
	 * happens until a real brand is chosen.
	 */
	private int 				 currentBrandIndex             = 0;

	/**
	 * Only builds and wires the components. No database access happens here, so the lookup combos
	 * stay empty until loadDropdowns() runs, normally through init().
	 */
	MarketingAccrualSearch(Object parent, JFrame parentFrame) {
		//********************************** Initialise the panel **********************************
		this.parent      		= parent;
		this.parentFrame 		= parentFrame;
		setupPanel();
	}

    /**
     * Wires the brand change handling, builds the deal, brand, supplier and title rows, and adds
     * the tabbed pane whose tabs come from detailsPanel() and productsPanel().
     */
    private void setupPanel() {
        brandName.setEditable(true);
        brandName.setBackground(Color.white);
        brandName.setStrict(true);
        // On a brand change, sets the brand owner and reloads categories and varieties limited to
        // that brand. For example, a change from index 0 to 3 stores 3, runs the three steps, and
        // then puts back the category and variety the user had chosen.
        brandName.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                // Both this listener and the item listener below react to the same change.
                // Whichever runs first stores the new index, and the other then sees equal indexes
                // and does nothing, so the database is queried once per change.
                if (brandName.getSelectedIndex() != currentBrandIndex) {
                    currentBrandIndex = brandName.getSelectedIndex();
                    // Read before the reload, because getProductCategories and getVarieties
                    // replace the lists these combos show.
                    String currProductCategory = (String)productCategory.getSelectedItem();
                    String currVariety = (String)variety.getSelectedItem();
                    try {
                        setBrandOwner();
                        getProductCategories();
                        getVarieties();
                    } catch (Exception ex) {
                        // A failure in any of the three steps shows one dialog. Restoring the
                        // saved selections still runs afterwards with whatever lists were loaded.
                        JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                    }
                    if (currProductCategory != null && !currProductCategory.equals("")) {
                        productCategory.setSelectedItem(currProductCategory);
                    }
                    if (currVariety != null && !currVariety.equals("")) {
                        variety.setSelectedItem(currVariety);
                    }
                }
            }
        });
        brandName.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent ie) {
                // Only SELECTED events are handled. The DESELECTED event that accompanies each
                // change would otherwise run the same work a second time.
                if (ie.getStateChange() == ItemEvent.SELECTED) {
                    if (brandName.getSelectedIndex() != currentBrandIndex) {
                        currentBrandIndex = brandName.getSelectedIndex();
                        String currProductCategory = (String)productCategory.getSelectedItem();
                        String currVariety = (String)variety.getSelectedItem();
                        try {
                            setBrandOwner();
                            getProductCategories();
                            getVarieties();
                        } catch (Exception ex) {
                            JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                        }
                        if (currProductCategory != null && !currProductCategory.equals("")) {
                            productCategory.setSelectedItem(currProductCategory);
                        }
                        if (currVariety != null && !currVariety.equals("")) {
                            variety.setSelectedItem(currVariety);
                        }
                    }
                }
            }
        });
        supplierName.setEditable(true);
        supplierName.setBackground(Color.white);
        supplierName.setStrict(true);

        // Each label row has a 5 px side border, and each field row uses a FlowLayout with a 5 px
        // gap, which FlowLayout also places before the first component. Labels therefore start at
        // the same x position as the fields beneath them.
        JPanel row0Panel = new JPanel();
        row0Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        row0Panel.add(new JLabel("Deal number:"));
        row0Panel.setBorder(new EmptyBorder(0, 5, 0, 5));

        JPanel row1Panel = new JPanel();
        row1Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
        row1Panel.add(dealNumber);

        JPanel row2Panel = new JPanel();
        row2Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        row2Panel.add(new JLabel("Brand:"));
        // This spacer of blank text pushes "Supplier:" to the right so that it sits over the
        // supplier box. The supplier box follows the brand box, which getBrands sizes to 200 px.
        row2Panel.add(new JLabel("                                                         "));
        row2Panel.add(new JLabel("Supplier:"));
        row2Panel.setBorder(new EmptyBorder(0, 5, 0, 5));

        JPanel row3Panel = new JPanel();
        row3Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
        row3Panel.add(brandName);
        row3Panel.add(supplierName);

        JPanel row4Panel = new JPanel();
        row4Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        row4Panel.add(new JLabel("Title:"));
        row4Panel.setBorder(new EmptyBorder(0, 5, 0, 5));

        JPanel row5Panel = new JPanel();
        row5Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
        row5Panel.add(marketingAccrualTitle);

        // Stacks the label and field rows, with 2 px struts between a label and its field and 5 px
        // struts between groups.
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

        JPanel titlePanel = new JPanel();
        titlePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        titlePanel.add(titleBox1);

        // This local panel holds the title rows and is placed NORTH of the whole panel. It is
        // distinct from the detailsPanel() method called below, which builds the date tab.
        JPanel detailsPanel = new JPanel();
        detailsPanel.setLayout(new BorderLayout());
        detailsPanel.add(titlePanel, BorderLayout.NORTH);

        JTabbedPane marketingAccrualPane = new JTabbedPane();
        // The date pickers are created only inside detailsPanel(). clear(), addKeyListener and
        // getWhereClause all depend on that call having happened, and the constructor guarantees
        // it by running setupPanel.
        marketingAccrualPane.add("Details", detailsPanel());
        marketingAccrualPane.add("Product(s)", productsPanel());

        // The 10 px vertical gap separates the title rows from the tabs.
        setLayout(new BorderLayout(0, 10));
        add(detailsPanel, BorderLayout.NORTH);
        add(marketingAccrualPane, BorderLayout.CENTER);
        setBorder(new EmptyBorder(5, 5, 5, 5));
    }
	     
	/**
	 * Builds the Details tab: one row each for start date and end date, made up of operator combo,
	 * first picker, "and:" label and second picker. Each operator combo shows or hides its own
	 * second picker.
	 */
	private JPanel detailsPanel() {
 	    // Not editable, so only the six dateValues can be chosen. The background is copied from a
 	    // fresh JPanel so the combo matches the panel colour.
 	    startDateValue.setEditable(false);
		startDateValue.setBackground(new JPanel().getBackground());
		startDateValue.setPreferredSize(new Dimension(70, 20));
		startDateValue.addActionListener(new ActionListener() {
  			public void actionPerformed(ActionEvent ae) {
 	            // Index 5 shows the second picker and any other index hides it. Moving from
 	            // "between" to "<" hides startDateTo but keeps its date, which getWhereClause then
 	            // ignores.
 	            if (startDateValue.getSelectedIndex() == dateValue_BETWEEN) {
 	                startDateToLabel.setVisible(true);
 	            	startDateTo.setVisible(true);
 	            } else {
 	                startDateToLabel.setVisible(false);
 	            	startDateTo.setVisible(false);
 	            }
  			}
  		});

		// Before the picker commits an edit, any month or year the entry left unset is taken from
		// Params.getCurrentDate(). If that lookup throws, the exception is swallowed and the
		// commit goes ahead with whatever fields are set. All four pickers repeat this override.
		startDateFrom = new JDatePicker() {
			public void commitEdit() {
				if (!dateModel.isSet(Calendar.MONTH)) {
					try {
						dateModel.set(Calendar.MONTH, Params.getCurrentDate().get(Calendar.MONTH));
                    } catch (Exception ex) {}
				}
				if (!dateModel.isSet(Calendar.YEAR)) {
					try {
						dateModel.set(Calendar.YEAR, Params.getCurrentDate().get(Calendar.YEAR));
                    } catch (Exception ex) {}
				}
				// Runs after the defaults are filled in, so the committed date already includes
				// them.
				super.commitEdit();
			}
		};
		startDateFrom.setPreferredSize(new Dimension(110, 20));
		startDateFrom.setEditable(true);

		// The same month and year defaulting as startDateFrom, applied to the upper bound of a
		// start date range.
		startDateTo = new JDatePicker() {
			public void commitEdit() {
				if (!dateModel.isSet(Calendar.MONTH)) {
					try {
					   dateModel.set(Calendar.MONTH, Params.getCurrentDate().get(Calendar.MONTH));
                    } catch (Exception ex) {}
				}
				if (!dateModel.isSet(Calendar.YEAR)) {
					try {
						dateModel.set(Calendar.YEAR, Params.getCurrentDate().get(Calendar.YEAR));
                    } catch (Exception ex) {}
				}
				super.commitEdit();
			}
		};
		startDateTo.setPreferredSize(new Dimension(110, 20));
		startDateTo.setEditable(true);

		// Hidden at first because startDateValue starts at index 0, "=", which has no upper bound.
		startDateToLabel.setVisible(false);
		startDateTo.setVisible(false);

		endDateValue.setEditable(false);
		endDateValue.setBackground(new JPanel().getBackground());
		endDateValue.setPreferredSize(new Dimension(70, 20));
		endDateValue.addActionListener(new ActionListener() {
  			public void actionPerformed(ActionEvent ae) {
 	            if (endDateValue.getSelectedIndex() == dateValue_BETWEEN) {
 	                endDateToLabel.setVisible(true);
 	            	endDateTo.setVisible(true);
 	            } else {
 	                endDateToLabel.setVisible(false);
 	            	endDateTo.setVisible(false);
 	            }
  			}
  		});

		// The same month and year defaulting, applied to the end date operand.
		endDateFrom = new JDatePicker() {
			public void commitEdit() {
				if (!dateModel.isSet(Calendar.MONTH)) {
					try {
						dateModel.set(Calendar.MONTH, Params.getCurrentDate().get(Calendar.MONTH));
                    } catch (Exception ex) {}
				}
				if (!dateModel.isSet(Calendar.YEAR)) {
					try {
						dateModel.set(Calendar.YEAR, Params.getCurrentDate().get(Calendar.YEAR));
                    } catch (Exception ex) {}
				}
				super.commitEdit();
			}};
		endDateFrom.setPreferredSize(new Dimension(110, 20));
		endDateFrom.setEditable(true);

		// The same defaulting again, applied to the upper bound of an end date range.
		endDateTo = new JDatePicker() {
			public void commitEdit() {
				if (!dateModel.isSet(Calendar.MONTH)) {
					try {
						dateModel.set(Calendar.MONTH, Params.getCurrentDate().get(Calendar.MONTH));
                    } catch (Exception ex) {}
				}
				if (!dateModel.isSet(Calendar.YEAR)) {
					try {
						dateModel.set(Calendar.YEAR, Params.getCurrentDate().get(Calendar.YEAR));
                    } catch (Exception ex) {}
				}
				super.commitEdit();
			}};
		endDateTo.setPreferredSize(new Dimension(110, 20));
		endDateTo.setEditable(true);

		// Hidden at first for the same reason as the start date pair: endDateValue starts on "=".
		endDateToLabel.setVisible(false);
		endDateTo.setVisible(false);

		// The two spaces in the label separate the operator from the first picker. The "and:"
		// label and the second picker follow and appear only for "between".
		JPanel startDatePanel = new JPanel();
		startDatePanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
		startDatePanel.add(startDateValue);
		startDatePanel.add(new JLabel("  "));
		startDatePanel.add(startDateFrom);
		startDatePanel.add(startDateToLabel);
		startDatePanel.add(startDateTo);

		JPanel endDatePanel = new JPanel();
		endDatePanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
		endDatePanel.add(endDateValue);
		endDatePanel.add(new JLabel("  "));
		endDatePanel.add(endDateFrom);
		endDatePanel.add(endDateToLabel);
		endDatePanel.add(endDateTo);

		JPanel labelsPanel = new JPanel();
		// GridLayout(2, 0, ...) fixes two rows, one per date condition. A column count of 0 lets
		// the column count follow the number of components, which here gives one column.
		labelsPanel.setLayout(new GridLayout(2, 0, 0, 7));
		labelsPanel.add(new JLabel("Start date: "));
		labelsPanel.add(new JLabel("End date: "));	

		JPanel fieldsPanel = new JPanel();
		fieldsPanel.setLayout(new GridLayout(2, 0, 0, 0));
		fieldsPanel.add(startDatePanel);
		fieldsPanel.add(endDatePanel);

		// Places the label column beside the field column, left aligned, with no right border.
		JPanel detailsPanel = new JPanel();
		detailsPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		detailsPanel.add(labelsPanel);
		detailsPanel.add(fieldsPanel);
		detailsPanel.setBorder(new EmptyBorder(5,5,5,0));

		return detailsPanel;
	} 
 	
	/**
	 * Builds the Product(s) tab: a code and description row, an Inactive row, and a nested tab
	 * holding the attribute grid from setupProductDetailsPanel.
	 */
	private JPanel productsPanel() {
		productDescription.setEditable(true);
		productDescription.setBackground(Color.white);
		productDescription.setStrict(true);

		JPanel row0Panel = new JPanel();
		row0Panel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
    	row0Panel.add(new JLabel("Code:"));
		// This spacer of blank text pushes "Description:" over the description box, which follows
		// the 6-column product code field.
		row0Panel.add(new JLabel("              "));
		row0Panel.add(new JLabel("Description:"));
		row0Panel.setBorder(new EmptyBorder(0,5,0,5));

		JPanel row1Panel = new JPanel();
		row1Panel.setLayout(new FlowLayout(FlowLayout.LEFT,5,0));
		row1Panel.add(productCode);
		row1Panel.add(productDescription);

		JPanel row2Panel = new JPanel();
		row2Panel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
		row2Panel.setBorder(new EmptyBorder(0, 5, 0, 5));
		
		JPanel row3Panel = new JPanel();
		row3Panel.setLayout(new FlowLayout(FlowLayout.LEFT,5,0));
		row3Panel.add(new JLabel("Inactive: "));
		row3Panel.add(inactive);
				
		// Stacks the product rows, with 2 px struts between them.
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
		
		// The nested tab pane has the single tab "Details", filled by setupProductDetailsPanel().
		JTabbedPane productPane = new JTabbedPane();
		productPane.add("Details", setupProductDetailsPanel());

		JPanel topPanel = new JPanel();
		topPanel.setLayout(new BorderLayout());
		topPanel.add(detailsPanel, BorderLayout.NORTH);
		
		// Titles go at the top and the attribute tabs fill the rest, with a 10 px gap and a 5 px
		// border matching the outer panel.
		JPanel productsPanel = new JPanel();
		productsPanel.setLayout(new BorderLayout(0,10));
		productsPanel.add(topPanel, BorderLayout.NORTH);
		productsPanel.add(productPane, BorderLayout.CENTER);
		productsPanel.setBorder(new EmptyBorder(5,5,5,5));
		
		return productsPanel;
    }

	/**
	 * Sets up the attribute combos and lays out two label and field column pairs of seven rows
	 * each. The left pair covers owner to pallet type, and the right pair covers duty type to
	 * legal due diligence.
	 */
	private JPanel setupProductDetailsPanel() {
		brandOwner.setEditable(true);
		brandOwner.setBackground(Color.white);
		// deriveFont(Font.PLAIN) keeps the size of the combo's current font but drops any bold or
		// italic style it carries.
		brandOwner.setFont(brandOwner.getFont().deriveFont(Font.PLAIN));
		brandOwner.setStrict(true);

		productCategory.setEditable(true);
		productCategory.setBackground(Color.white);
		productCategory.setFont(productCategory.getFont().deriveFont(Font.PLAIN));
		productCategory.setStrict(true);

		variety.setEditable(true);
		variety.setBackground(Color.white);
		variety.setFont(variety.getFont().deriveFont(Font.PLAIN));
		// variety and variant are the only lookups set non-strict here. getProductWhereClause also
		// reads them by selected text rather than by index.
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
		// Duty.dutyTypes supplies the list in place of a database query. Its order matters,
		// because the selected position becomes DutyTypeID.
		dutyType.setDataList(Arrays.asList(Duty.dutyTypes));
		dutyType.setPreferredSize(new Dimension(120, 20));

		// Kept narrow because it holds only blank, "Yes" or "No".
		legalDueDiligence.setPreferredSize(new Dimension(50, 20));

		JPanel brandOwnerPanel = new JPanel();
		brandOwnerPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
		brandOwnerPanel.add(brandOwner);

		JPanel productCategoryPanel = new JPanel();
		productCategoryPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
		productCategoryPanel.add(productCategory);

		JPanel varietyPanel = new JPanel();
		varietyPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
		varietyPanel.add(variety);

		JPanel variantPanel = new JPanel();
		variantPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
		variantPanel.add(variant);

		JPanel productLevelPanel = new JPanel();
		productLevelPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
		productLevelPanel.add(productLevel);

		JPanel palletTypePanel = new JPanel();
		palletTypePanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
		palletTypePanel.add(palletType);

		JPanel dutyTypePanel = new JPanel();
		dutyTypePanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
		dutyTypePanel.add(dutyType);
		
		JPanel commodityCodePanel = new JPanel();
		commodityCodePanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
		commodityCodePanel.add(commodityCode);

		JPanel bottleBarcodePanel = new JPanel();
		bottleBarcodePanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
		bottleBarcodePanel.add(bottleBarcode);
	
		JPanel caseBarcodePanel = new JPanel();
		caseBarcodePanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
		caseBarcodePanel.add(caseBarcode);

		JPanel sageProductCodeBottlePanel = new JPanel();
		sageProductCodeBottlePanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
		sageProductCodeBottlePanel.add(sageProductCodeBottle);
	
		JPanel sageProductCodeCasePanel = new JPanel();
		sageProductCodeCasePanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
		sageProductCodeCasePanel.add(sageProductCodeCase);
	
		JPanel legalDueDiligencePanel = new JPanel();
		legalDueDiligencePanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
		legalDueDiligencePanel.add(legalDueDiligence);
	
		JPanel labelsPanel1 = new JPanel();
		// The left column has six fields, so an empty label pads both its label grid and its field
		// grid to seven rows. This matches the seven rows of the right column, so the rows line up
		// across the two pairs.
		labelsPanel1.setLayout(new GridLayout(7, 0, 0, 7));
		labelsPanel1.add(new JLabel("Owner: "));	
		labelsPanel1.add(new JLabel("Category: "));	
		labelsPanel1.add(new JLabel("Variety: "));	
		labelsPanel1.add(new JLabel("Variant: "));	
		labelsPanel1.add(new JLabel("Level: "));	
		labelsPanel1.add(new JLabel("Pallet type: "));	
		labelsPanel1.add(new JLabel(""));	

		
		JPanel fieldsPanel1 = new JPanel();
		// The field grid uses a 3 px row gap while the label grid uses 7 px; changing either
		// shifts labels against their fields.
		fieldsPanel1.setLayout(new GridLayout(7, 0, 0, 3));
		fieldsPanel1.add(brandOwnerPanel);	
		fieldsPanel1.add(productCategoryPanel);	
		fieldsPanel1.add(varietyPanel);	
		fieldsPanel1.add(variantPanel);	
		fieldsPanel1.add(productLevelPanel);	
		fieldsPanel1.add(palletTypePanel);	
		fieldsPanel1.add(new JLabel(""));	

		JPanel detailsPanel1 = new JPanel();
		detailsPanel1.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		detailsPanel1.add(labelsPanel1);
		detailsPanel1.add(fieldsPanel1);
		// The 40 px right border separates the left label and field pair from the right one.
		detailsPanel1.setBorder(new EmptyBorder(0, 0, 0, 40));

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
		
		// Places the two label and field pairs side by side, with a 10 px border all round.
		JPanel detailsPanel = new JPanel();
		detailsPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		detailsPanel.add(detailsPanel1);
		detailsPanel.add(detailsPanel2);
		detailsPanel.setBorder(new EmptyBorder(10,10,10,10));
		return detailsPanel;
    }

	/**
	 * The int is autoboxed to Integer, so indexOf compares by value. With brandIDs [0, 4, 9] and
	 * brandNames ["", "A", "B"], an ID of 9 gives "B" and an ID of 5 gives null.
	 */
	private String getBrandName(int brandID) {
		String brandName = null;
		int i = brandIDs.indexOf(brandID);
		if (i >= 0) {
			brandName = brandNames.elementAt(i);
		}
		return brandName;
	}

	/**
	 * The name is looked up in brandNames and the ID at the same index is returned. "" and any
	 * unknown name both give 0. When names repeat, indexOf returns the first, so the ID of the
	 * first such row in query order is used.
	 */
	private int getBrandID(String brandName) {
		Integer brandID = new Integer(0);
		int i = brandNames.indexOf(brandName);
		if (i >= 0) {
			brandID = brandIDs.elementAt(i);
		}
		return brandID.intValue();
	}

	/**
	 * Rebuilds brandIDs and brandNames from tblBrand in name order, with the blank entry first.
	 * The list is then handed to the brand combo, keeping its current selection. Unlike most
	 * loaders, it does not trim names.
	 */
	private void getBrands() throws Exception {
		brandIDs.removeAllElements();
		brandNames.removeAllElements();
		// The blank entry at index 0 lets combo index 0 mean no filter and lets unknown names map
		// to ID 0.
		brandIDs.addElement(new Integer(0));
		brandNames.addElement("");
		
		String query = " select ID,"+
			           "\t Name" +
					   " from   tblBrand" +
					   " order by Name";
		try {
			// Uses the shared statement Params.db_statement, as every loader does except
			// getVarieties and getVariants.
			ResultSet resultSet = Params.db_statement.executeQuery(query);
			while (resultSet.next()) {
				int brandID    = resultSet.getInt(1);
				String brandName  = resultSet.getString(2);
				brandIDs.addElement(new Integer(brandID));
				brandNames.addElement(brandName);
			}
			resultSet.close();
		} 
		catch (SQLException ex) {
			// The SQLException is rethrown as a plain Exception whose message adds the SQL state
			// and vendor error code, and the caller shows that message in a dialog.
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}
		
		// The current text is read before the list is replaced and selected again afterwards, so a
		// refresh keeps what the user chose whenever the value is still present.
		String currValue = (String)brandName.getSelectedItem();
		brandName.setDataList(brandNames);
		if (currValue != null) {
			brandName.setSelectedItem(currValue);
		}
		brandName.setPreferredSize(new Dimension(200, 20));
	}

	/**
	 * Maps a supplier ID to its name in the same way as getBrandName, returning null when the ID
	 * is not loaded.
	 */
	private String getSupplierName(int supplierID) {
		String supplierName = null;
		int i = supplierIDs.indexOf(supplierID);
		if (i >= 0) {
			supplierName = supplierNames.elementAt(i);
		}
		return supplierName;
	}

	/**
	 * Maps a supplier name to its ID, returning 0 for "" or any unknown name.
	 */
	private int getSupplierID(String supplierName) {
		Integer supplierID = new Integer(0);
		int i = supplierNames.indexOf(supplierName);
		if (i >= 0) {
			supplierID = supplierIDs.elementAt(i);
		}
		return supplierID.intValue();
	}

	/**
	 * Loads only tblSupplier rows with SupplierType = 1, in name order, behind the blank entry.
	 */
	private void getSuppliers() throws Exception {
		supplierIDs.removeAllElements();
		supplierNames.removeAllElements();
		supplierIDs.addElement(new Integer(0));
		supplierNames.addElement("");
		
		String query = " select ID,"+
   					   "        Name" +
   					   " from   tblSupplier" +
   					   " where  SupplierType = 1" +
   					   " order by Name";
		try {
			ResultSet resultSet = Params.db_statement.executeQuery(query);
			while (resultSet.next()) {
				int supplierID    = resultSet.getInt(1);
				String supplierName  = resultSet.getString(2);
				supplierIDs.addElement(new Integer(supplierID));
				supplierNames.addElement(supplierName);
			}
			resultSet.close();
		} 
		catch (SQLException ex) {
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}
		
		String currValue = (String)supplierName.getSelectedItem();
		supplierName.setDataList(supplierNames);
		if (currValue != null) {
			supplierName.setSelectedItem(currValue);
		}
		// The 500 px width is set here, after the list is loaded, as each loader does for its own
		// combo.
		supplierName.setPreferredSize(new Dimension(500, 20));
	}

	/**
	 * Maps a title to its deal ID by the same index pairing as the brand lookups.
	 */
	private String getMarketingAccrualTitle(int marketingAccrualID) {
		String marketingAccrualTitle = null;
		int i = marketingAccrualIDs.indexOf(marketingAccrualID);
		if (i >= 0) {
			marketingAccrualTitle = marketingAccrualTitles.elementAt(i);
		}
		return marketingAccrualTitle;
	}

	/**
	 * Maps a deal title to its ID, returning 0 for "" or any unknown title.
	 */
	private int getMarketingAccrualID(String marketingAccrualTitle) {
		Integer marketingAccrualID = new Integer(0);
		int i = marketingAccrualTitles.indexOf(marketingAccrualTitle);
		if (i >= 0) {
			marketingAccrualID = marketingAccrualIDs.elementAt(i);
		}
		return marketingAccrualID.intValue();
	}

	/**
	 * Loads deal titles in title order. Each title is trimmed before it is stored, so the trimmed
	 * text is what the combo shows and what getMarketingAccrualID matches.
	 */
	private void getMarketingAccruals() throws Exception {
		marketingAccrualIDs.removeAllElements();
		marketingAccrualTitles.removeAllElements();
		marketingAccrualIDs.addElement(new Integer(0));
		marketingAccrualTitles.addElement("");
		
		String query = " select ID,"+
			           "\t Title" +
					   " from\t tblMarketingAccrual" +
					   " order by Title";
		try {
			ResultSet resultSet = Params.db_statement.executeQuery(query);
			while (resultSet.next()) {
				int marketingAccrualID           = resultSet.getInt(1);
				String marketingAccrualTitle     = resultSet.getString(2);
				if (marketingAccrualTitle != null) {
					marketingAccrualTitle = marketingAccrualTitle.trim();
				}
				marketingAccrualIDs.addElement(new Integer(marketingAccrualID));
				marketingAccrualTitles.addElement(marketingAccrualTitle);
			}
			resultSet.close();
		} 
		catch (SQLException ex) {
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}
		
		String currValue = (String)marketingAccrualTitle.getSelectedItem();
		marketingAccrualTitle.setDataList(marketingAccrualTitles);
		if (currValue != null) {
			marketingAccrualTitle.setSelectedItem(currValue);
		}
		// The 705 px width lets the title combo span the top row.
		marketingAccrualTitle.setPreferredSize(new Dimension(705, 20));
	}

	/**
	 * Maps a product ID to its description, returning null when the ID is not loaded.
	 */
	private String getProductDescription(int productID) {
		String productDescription = null;
		int i = productIDs.indexOf(productID);
		if (i >= 0) {
			productDescription = productDescriptions.elementAt(i);
		}
		return productDescription;
	}

	/**
	 * Maps a product description to its ID, returning 0 for "" or any unknown description.
	 */
	private int getProductID(String productDescription) {
		Integer productID = new Integer(0);
		int i = productDescriptions.indexOf(productDescription);
		if (i >= 0) {
			productID = productIDs.elementAt(i);
		}
		return productID.intValue();
	}

	/**
	 * Loads only products whose Inactive flag is null or 'F', so the description combo never
	 * offers a product flagged 'T'. The Inactive combo can still filter on either flag.
	 */
	private void getProducts() throws Exception {
		productIDs.removeAllElements();
		productDescriptions.removeAllElements();
		productIDs.addElement(new Integer(0));
		productDescriptions.addElement("");
		
		String query = " select ID,"+
			           "\t Description" +
					   " from\t tblProduct" +
					   " where  (Inactive is null or Inactive = 'F')" +					   
					   " order by Description";
		try {
			ResultSet resultSet = Params.db_statement.executeQuery(query);
			while (resultSet.next()) {
				int productID           = resultSet.getInt(1);
				String productDescription     = resultSet.getString(2);
				if (productDescription != null) {
					productDescription = productDescription.trim();
				}
				productIDs.addElement(new Integer(productID));
				productDescriptions.addElement(productDescription);
			}
			resultSet.close();
		} 
		catch (SQLException ex) {
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}
		
		String currValue = (String)productDescription.getSelectedItem();
		productDescription.setDataList(productDescriptions);
		if (currValue != null) {
			productDescription.setSelectedItem(currValue);
		}
		productDescription.setPreferredSize(new Dimension(700, 20));
	}

	/**
	 * Maps a brand owner ID to its name. setBrandOwner uses this to select the owner of a chosen
	 * brand.
	 */
	private String getBrandOwnerName(int brandOwnerID) {
		String brandOwnerName = null;
		int i = brandOwnerIDs.indexOf(brandOwnerID);
		if (i >= 0) {
			brandOwnerName = brandOwnerNames.elementAt(i);
		}
		return brandOwnerName;
	}

	/**
	 * Maps a brand owner name to its ID, returning 0 for "" or any unknown name.
	 */
	private int getBrandOwnerID(String brandOwnerName) {
		Integer brandOwnerID = new Integer(0);
		int i = brandOwnerNames.indexOf(brandOwnerName);
		if (i >= 0) {
			brandOwnerID = brandOwnerIDs.elementAt(i);
		}
		return brandOwnerID.intValue();
	}

	/**
	 * Loads brand owners in name order, trimmed, behind the blank entry.
	 */
	private void getBrandOwners() throws Exception {
		brandOwnerIDs.removeAllElements();
		brandOwnerNames.removeAllElements();
		brandOwnerIDs.addElement(new Integer(0));
		brandOwnerNames.addElement("");
		
		String query = " select ID,"+
			           "\t Name" +
					   " from\t tblBrandOwner" +
					   " order by Name";
		try {
			ResultSet resultSet = Params.db_statement.executeQuery(query);
			while (resultSet.next()) {
				int brandOwnerID         = resultSet.getInt(1);
				String brandOwnerName    = resultSet.getString(2);
				if (brandOwnerName != null) {
					brandOwnerName = brandOwnerName.trim();
				}
				brandOwnerIDs.addElement(new Integer(brandOwnerID));
				brandOwnerNames.addElement(brandOwnerName);
			}
			resultSet.close();
		} 
		catch (SQLException ex) {
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}
		
		String currValue = (String)brandOwner.getSelectedItem();
		brandOwner.setDataList(brandOwnerNames);
		if (currValue != null) {
			brandOwner.setSelectedItem(currValue);
		}
		brandOwner.setPreferredSize(new Dimension(200, 20));
	}

	private String getProductCategoryName(int productCategoryID) {
		String productCategoryName = null;
		int i = productCategoryIDs.indexOf(productCategoryID);
		if (i >= 0) {
			productCategoryName = productCategoryNames.elementAt(i);
		}
		return productCategoryName;
	}

	private int getProductCategoryID(String productCategoryName) {
		Integer productCategoryID = new Integer(0);
		int i = productCategoryNames.indexOf(productCategoryName);
		if (i >= 0) {
			productCategoryID = productCategoryIDs.elementAt(i);
		}
		return productCategoryID.intValue();
	}

	/**
	 * Loads categories in name order. While a real brand is selected, the list is cut down to
	 * categories used by that brand's products. For brand ID 4 the query gains "where ID in
	 * (select DISTINCT ProductCategoryID from tblProduct where BrandID = 4)".
	 */
	private void getProductCategories() throws Exception {
		productCategoryIDs.removeAllElements();
		productCategoryNames.removeAllElements();
		productCategoryIDs.addElement(new Integer(0));
		productCategoryNames.addElement("");
		
		String query = " select ID,"+
			           "\t Name" +
					   " from\t tblProductCategory";
		// Index 0 is the blank brand, so the category list is filtered only when a real brand is
		// selected.
		if (brandName.getSelectedIndex() > 0) {
			query += " where  ID in (select DISTINCT ProductCategoryID" +
					                " from tblProduct" +
					                " where BrandID = " + getBrandID((String)brandName.getSelectedItem()) + ")";
		}
		query += " order by Name";
		
		try {
			ResultSet resultSet = Params.db_statement.executeQuery(query);
			while (resultSet.next()) {
				int productCategoryID         = resultSet.getInt(1);
				String productCategoryName    = resultSet.getString(2);
				if (productCategoryName != null) {
					productCategoryName = productCategoryName.trim();
				}
				productCategoryIDs.addElement(new Integer(productCategoryID));
				productCategoryNames.addElement(productCategoryName);
			}
			resultSet.close();
		} 
		catch (SQLException ex) {
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}
		
		String currValue = (String)productCategory.getSelectedItem();
		productCategory.setDataList(productCategoryNames);
		if (currValue != null) {
			productCategory.setSelectedItem(currValue);
		}
		productCategory.setPreferredSize(new Dimension(200, 20));
	}

	/**
	 * Loads the distinct non-null Variety values from tblProduct, trimmed, behind a blank entry.
	 * The query runs on Params.db_statement2.
	 */
	private void getVarieties() throws Exception {
		varieties.removeAllElements();
		varieties.addElement("");
		
		String query = " select DISTINCT Variety" +
					   " from\t tblProduct" +
					   " where  Variety is not null";
		// The base query already has a where clause, so the brand filter is appended with "and".
		// For example, brand ID 4 adds "and BrandID = 4".
		if (brandName.getSelectedIndex() > 0) {
			query += " and    BrandID = " + getBrandID((String)brandName.getSelectedItem());
		}
		query += " order by Variety";
		
		try {
			ResultSet resultSet = Params.db_statement2.executeQuery(query);
			while (resultSet.next()) {
				String variety = resultSet.getString(1);
				if (variety != null) {
					variety = variety.trim();
				}
				varieties.addElement(variety);
			}
			resultSet.close();
		} 
		catch (SQLException ex) {
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}
		
		String currValue = (String)variety.getSelectedItem();
		variety.setDataList(varieties);
		if (currValue != null) {
			variety.setSelectedItem(currValue);
		}
		variety.setPreferredSize(new Dimension(200, 20));
	}

	/**
	 * Loads the distinct non-null Variant values from all products, trimmed, on
	 * Params.db_statement2. Unlike varieties, the list does not depend on the selected brand.
	 */
	private void getVariants() throws Exception {
		variants.removeAllElements();
		variants.addElement("");
		
		String query = " select DISTINCT Variant" +
					   " from\t tblProduct" +
					   " where  Variant is not null" +
  			           " order by Variant";
		try {
			ResultSet resultSet = Params.db_statement2.executeQuery(query);
			while (resultSet.next()) {
				String variant = resultSet.getString(1);
				if (variant != null) {
					variant = variant.trim();
				}
				variants.addElement(variant);
			}
			resultSet.close();
		} 
		catch (SQLException ex) {
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}
		
		String currValue = (String)variant.getSelectedItem();
		variant.setDataList(variants);
		if (currValue != null) {
			variant.setSelectedItem(currValue);
		}
		variant.setPreferredSize(new Dimension(200, 20));
	}

	/**
	 * Maps a product level ID to its name, returning null when the ID is not loaded.
	 */
	private String getProductLevelName(int productLevelID) {
		String productLevelName = null;
		int i = productLevelIDs.indexOf(productLevelID);
		if (i >= 0) {
			productLevelName = productLevelNames.elementAt(i);
		}
		return productLevelName;
	}

	/**
	 * Maps a product level name to its ID, returning 0 for "" or any unknown name.
	 */
	private int getProductLevelID(String productLevelName) {
		Integer productLevelID = new Integer(0);
		int i = productLevelNames.indexOf(productLevelName);
		if (i >= 0) {
			productLevelID = productLevelIDs.elementAt(i);
		}
		return productLevelID.intValue();
	}

	/**
	 * Loads product levels in name order, trimmed, behind the blank entry.
	 */
	private void getProductLevels() throws Exception {
		productLevelIDs.removeAllElements();
		productLevelNames.removeAllElements();
		productLevelIDs.addElement(new Integer(0));
		productLevelNames.addElement("");
		
		String query = " select ID,"+
			           "\t Name" +
					   " from\t tblProductLevel" +
					   " order by Name";
		try {
			ResultSet resultSet = Params.db_statement.executeQuery(query);
			while (resultSet.next()) {
				int productLevelID       = resultSet.getInt(1);
				String productLevelName  = resultSet.getString(2);
				if (productLevelName != null) {
					productLevelName = productLevelName.trim();
				}
				productLevelIDs.addElement(new Integer(productLevelID));
				productLevelNames.addElement(productLevelName);
			}
			resultSet.close();
		} 
		catch (SQLException ex) {
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}
		
		String currValue = (String)productLevel.getSelectedItem();
		productLevel.setDataList(productLevelNames);
		if (currValue != null) {
			productLevel.setSelectedItem(currValue);
		}
		productLevel.setPreferredSize(new Dimension(200, 20));
	}

	/**
	 * Maps a pallet type ID to its name, returning null when the ID is not loaded.
	 */
	private String getPalletTypeName(int palletTypeID) {
		String palletTypeName = null;
		int i = palletTypeIDs.indexOf(palletTypeID);
		if (i >= 0) {
			palletTypeName = palletTypeNames.elementAt(i);
		}
		return palletTypeName;
	}

	/**
	 * Maps a pallet type name to its ID, returning 0 for "" or any unknown name.
	 */
	private int getPalletTypeID(String palletTypeName) {
		Integer palletTypeID = new Integer(0);
		int i = palletTypeNames.indexOf(palletTypeName);
		if (i >= 0) {
			palletTypeID = palletTypeIDs.elementAt(i);
		}
		return palletTypeID.intValue();
	}

	/**
	 * Loads pallet types in name order, trimmed, behind the blank entry.
	 */
	private void getPalletTypes() throws Exception {
		palletTypeIDs.removeAllElements();
		palletTypeNames.removeAllElements();
		palletTypeIDs.addElement(new Integer(0));
		palletTypeNames.addElement("");
		
		String query = " select ID,"+
	   	               "\t Name" +
	   				   " from\t tblPalletType" +
	   				   " order by Name";
		try {
			ResultSet resultSet = Params.db_statement.executeQuery(query);
			while (resultSet.next()) {
				int palletTypeID          = resultSet.getInt(1);
				String palletTypeName     = resultSet.getString(2);
				if (palletTypeName != null) {
					palletTypeName = palletTypeName.trim();
				}
				palletTypeIDs.addElement(new Integer(palletTypeID));
				palletTypeNames.addElement(palletTypeName);
			}
			resultSet.close();
		} 
		catch (SQLException ex) {
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}
		
		String currValue = (String)palletType.getSelectedItem();
		palletType.setDataList(palletTypeNames);
		if (currValue != null) {
			palletType.setSelectedItem(currValue);
		}
		palletType.setPreferredSize(new Dimension(200, 20));
	}

	/**
	 * Selects the owner of the currently chosen brand in the brandOwner combo. It reads
	 * BrandOwnerID from tblBrand for the brand's ID, and the owner name comes from the
	 * brandOwnerIDs and brandOwnerNames loaded by getBrandOwners.
	 */
	private void setBrandOwner() throws Exception {
		int brandOwnerID = 0;
		int brandID          = getBrandID((String)brandName.getSelectedItem());

		String query = " select BrandOwnerID" +
					   " from   tblBrand" +
					   " where  ID = " + brandID;
		try {
			ResultSet resultSet = Params.db_statement.executeQuery(query);
			// Only the first row is read. When no row matches, for example for the blank brand
			// with ID 0, brandOwnerID stays 0.
			if (resultSet.next()) {
				brandOwnerID = resultSet.getInt(1);
			}
			resultSet.close();
		} 
		catch (SQLException ex) {
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}
		// ID 0 maps to the blank owner entry once getBrandOwners has run.
		brandOwner.setSelectedItem(getBrandOwnerName(brandOwnerID));	  			   	
	}
	
    /**
     * Runs every loader in a single try block, so the first failure skips the rest and shows one
     * error dialog. getProductCategories and getVarieties read the brand selection, so they run
     * after getBrands.
     */
    public void loadDropdowns() {
		try {
			getBrands();
			getSuppliers();
			getMarketingAccruals();
			getProducts();
			getBrandOwners();
			getProductCategories();
			getVarieties();
			getVariants();
			getProductLevels();
			getPalletTypes();
		}
		catch (Exception ex) {
			JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}
    }
	
	/**
	 * Refreshes every lookup from the database, resets all fields, and puts focus on the deal
	 * number.
	 */
	public void init() {
		//************************* Return tbl values into lookup controls *********************
		loadDropdowns();
		
		clear();
		dealNumber.requestFocus();
    }
	
	/**
	 * Resets every input to its blank or first choice. Each combo's index 0 is the blank entry
	 * supplied by its loader, or the first duty type.
	 */
	public void clear() {
		dealNumber.setText("");
		// The brand is reset before category and variety. Any reload its listeners trigger
		// therefore finishes before those two combos are set back to blank.
		brandName.setSelectedIndex(0);
		supplierName.setSelectedIndex(0);
		marketingAccrualTitle.setSelectedIndex(0);
		// Moving back to "=" hides the "and:" picker through the operator combo's action listener.
		startDateValue.setSelectedIndex(0);
		// Setting both pickers to null means getWhereClause adds no date condition until a date is
		// picked.
		startDateFrom.setSelectedDate(null);
		startDateTo.setSelectedDate(null);
		endDateValue.setSelectedIndex(0);
		endDateFrom.setSelectedDate(null);
		endDateTo.setSelectedDate(null);
		productCode.setText("");
		productDescription.setSelectedIndex(0);
		inactive.setSelectedIndex(0);
		brandOwner.setSelectedIndex(0);
		productCategory.setSelectedIndex(0);
		variety.setSelectedIndex(0);
		variant.setSelectedIndex(0);
		productLevel.setSelectedIndex(0);
		palletType.setSelectedIndex(0);
		// getProductWhereClause treats index 0 of dutyType as no filter, so the reset clears the
		// duty condition.
		dutyType.setSelectedIndex(0);
		commodityCode.setText("");
		bottleBarcode.setText("");
		caseBarcode.setText("");
		sageProductCodeBottle.setText("");
		sageProductCodeCase.setText("");
		legalDueDiligence.setSelectedIndex(0);
		dealNumber.requestFocus();
	}
	
	/**
	 * Attaches the listener to each input field and combo instead of to the panel, and does not
	 * call the JPanel version. Key presses in any field therefore reach the listener, while the
	 * panel itself does not receive it.
	 */
	public void addKeyListener(KeyListener l) {
		dealNumber.addKeyListener(l);
		brandName.addKeyListener(l);
		supplierName.addKeyListener(l);
		marketingAccrualTitle.addKeyListener(l);
		startDateValue.addKeyListener(l);
		startDateFrom.addKeyListener(l);
		startDateTo.addKeyListener(l);
		endDateValue.addKeyListener(l);
		endDateFrom.addKeyListener(l);
		endDateTo.addKeyListener(l);
		productCode.addKeyListener(l);
		productDescription.addKeyListener(l);
		inactive.addKeyListener(l);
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
     * Sends focus to the deal number field instead of the panel.
     */
    public void requestFocus() {
    	dealNumber.requestFocus();
    }
    
	/**
	 * Builds the clause from an empty start, adding one condition per active filter: the first
	 * starts with " where " and each later one with " and ". The result is null when nothing is
	 * set. With deal 42 and a brand whose ID is 7, it returns " where tblMarketingAccrual.ID = 42
	 * and tblMarketingAccrual.BrandID = 7".
	 */
	public String getWhereClause() throws Exception {
		String whereClause = null;
		if (!dealNumber.getText().equals("")) {
			if (whereClause == null) {
				// Integer.parseInt throws on non-numeric text, and the exception leaves this
				// method unchanged.
				whereClause = " where tblMarketingAccrual.ID = " + Integer.parseInt(dealNumber.getText());
			}
			else {
	   			whereClause += " and tblMarketingAccrual.ID = " + Integer.parseInt(dealNumber.getText());
			}
  		}
		if (brandName.getSelectedIndex() != 0) {
			if (whereClause == null) {
				whereClause = " where tblMarketingAccrual.BrandID = " + getBrandID((String)brandName.getSelectedItem());
			}
			else {
	   			whereClause += " and tblMarketingAccrual.BrandID = " + getBrandID((String)brandName.getSelectedItem());
			}
		}
		if (supplierName.getSelectedIndex() != 0) {
			if (whereClause == null) {
				whereClause = " where tblMarketingAccrual.SupplierID = " + getSupplierID((String)supplierName.getSelectedItem());
			}
			else {
	   			whereClause += " and tblMarketingAccrual.SupplierID = " + getSupplierID((String)supplierName.getSelectedItem());
			}
		}
		// The title also filters on tblMarketingAccrual.ID. With a deal number entered as well,
		// both conditions must hold on the same ID.
		if (marketingAccrualTitle.getSelectedIndex() != 0) {
			if (whereClause == null) {
				whereClause = " where tblMarketingAccrual.ID = " + getMarketingAccrualID((String)marketingAccrualTitle.getSelectedItem());
			}
			else {
	   			whereClause += " and tblMarketingAccrual.ID = " + getMarketingAccrualID((String)marketingAccrualTitle.getSelectedItem());
			}
		}
		// For "between", both pickers must hold a date. If either is empty, no start date
		// condition is added at all.
		if (startDateValue.getSelectedIndex() == dateValue_BETWEEN) {
   			if (startDateFrom.getSelectedDate() != null && startDateTo.getSelectedDate() != null) {
   				// LightDateField, set to the Params date formats, turns each picked date into the
   				// text that getDBQueryDate puts into the SQL.
   				LightDateField startDtFrom = new LightDateField();
				startDtFrom.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
				startDtFrom.setDate(startDateFrom.getSelectedDate());
   				LightDateField startDtTo = new LightDateField();
				startDtTo.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
				startDtTo.setDate(startDateTo.getSelectedDate());

   				String startDateSearch = "tblMarketingAccrual.StartDate between " + startDtFrom.getDBQueryDate() + " and " + startDtTo.getDBQueryDate();
   				if (whereClause == null) {
   					whereClause = " where " + startDateSearch;
   				}
   				else {
   					whereClause += " and " + startDateSearch;
   				}
   			}
		} 
		else {
   			// Every other operator uses only startDateFrom. The if chain maps indexes 0 to 4 onto
   			// =, <, <=, > and >=.
   			if (startDateFrom.getSelectedDate() != null) {
   				LightDateField startDt = new LightDateField();
				startDt.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
				startDt.setDate(startDateFrom.getSelectedDate());

   				String startDateSearch = null;
   	   			if (startDateValue.getSelectedIndex() == dateValue_EQUAL) {
   					startDateSearch = "tblMarketingAccrual.StartDate = " + startDt.getDBQueryDate();
   				}
   	   			else if (startDateValue.getSelectedIndex() == dateValue_LESS_THAN) {
   					startDateSearch = "tblMarketingAccrual.StartDate < " + startDt.getDBQueryDate();
   				}
   	   			else if (startDateValue.getSelectedIndex() == dateValue_LESS_THAN_OR_EQUAL) {
   					startDateSearch = "tblMarketingAccrual.StartDate <= " + startDt.getDBQueryDate();
   				}
   	   			else if (startDateValue.getSelectedIndex() == dateValue_GREATER_THAN) {
   					startDateSearch = "tblMarketingAccrual.StartDate > " + startDt.getDBQueryDate();
   				}
   	   			else if (startDateValue.getSelectedIndex() == dateValue_GREATER_THAN_OR_EQUAL) {
   					startDateSearch = "tblMarketingAccrual.StartDate >= " + startDt.getDBQueryDate();
   				}

   	   			// The null check keeps the clause unchanged if the selected index matched none of
   	   			// the operators.
   	   			if (startDateSearch != null) {
   	   				if (whereClause == null) {
   	   					whereClause = " where " + startDateSearch;
   	   				}
   	   				else {
   	   					whereClause += " and " + startDateSearch;
   	   				}
   	   			}
   			}
		}
		// The end date filter works exactly like the start date filter, applied to
		// tblMarketingAccrual.EndDate.
		if (endDateValue.getSelectedIndex() == dateValue_BETWEEN) {
   			if (endDateFrom.getSelectedDate() != null && endDateTo.getSelectedDate() != null) {
   				LightDateField endDtFrom = new LightDateField();
				endDtFrom.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
				endDtFrom.setDate(endDateFrom.getSelectedDate());
   				LightDateField endDtTo = new LightDateField();
				endDtTo.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
				endDtTo.setDate(endDateTo.getSelectedDate());

   				String endDateSearch = "tblMarketingAccrual.EndDate between " + endDtFrom.getDBQueryDate() + " and " + endDtTo.getDBQueryDate();
   				if (whereClause == null) {
   					whereClause = " where " + endDateSearch;
   				}
   				else {
   					whereClause += " and " + endDateSearch;
   				}
   			}
		} 
		else {
   			// Every other operator reads only endDateFrom and compares EndDate against it.
   			if (endDateFrom.getSelectedDate() != null) {
   				LightDateField endDt = new LightDateField();
				endDt.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
				endDt.setDate(endDateFrom.getSelectedDate());

   				String endDateSearch = null;
   	   			if (endDateValue.getSelectedIndex() == dateValue_EQUAL) {
   					endDateSearch = "tblMarketingAccrual.EndDate = " + endDt.getDBQueryDate();
   				}
   	   			else if (endDateValue.getSelectedIndex() == dateValue_LESS_THAN) {
   					endDateSearch = "tblMarketingAccrual.EndDate < " + endDt.getDBQueryDate();
   				}
   	   			else if (endDateValue.getSelectedIndex() == dateValue_LESS_THAN_OR_EQUAL) {
   					endDateSearch = "tblMarketingAccrual.EndDate <= " + endDt.getDBQueryDate();
   				}
   	   			else if (endDateValue.getSelectedIndex() == dateValue_GREATER_THAN) {
   					endDateSearch = "tblMarketingAccrual.EndDate > " + endDt.getDBQueryDate();
   				}
   	   			else if (endDateValue.getSelectedIndex() == dateValue_GREATER_THAN_OR_EQUAL) {
   					endDateSearch = "tblMarketingAccrual.EndDate >= " + endDt.getDBQueryDate();
   				}

   	   			if (endDateSearch != null) {
   	   				if (whereClause == null) {
   	   					whereClause = " where " + endDateSearch;
   	   				}
   	   				else {
   	   					whereClause += " and " + endDateSearch;
   	   				}
   	   			}
   			}
		}

		// Product filters are applied through a subquery. A deal matches when any of its product
		// rows in tblMarketingAccrualProduct, joined to tblProduct, satisfies the product clause.
		// For example, a product code entered alone produces "tblMarketingAccrual.ID in (select
		// tblMarketingAccrualProduct.AccrualID ... where tblProduct.ProductCode = '...')".
		String productWhereClause = getProductWhereClause();
		if (productWhereClause != null) {
			if (whereClause == null) {
				whereClause = " where tblMarketingAccrual.ID in (select tblMarketingAccrualProduct.AccrualID from tblMarketingAccrualProduct left join tblProduct on tblProduct.ID = tblMarketingAccrualProduct.ProductID " + productWhereClause + ")";
			}
			else {
	   			whereClause += " and tblMarketingAccrual.ID in (select tblMarketingAccrualProduct.AccrualID from tblMarketingAccrualProduct left join tblProduct on tblProduct.ID = tblMarketingAccrualProduct.ProductID " + productWhereClause + ")";
			}
		}

		// A null return means no criteria were entered, so the caller has to handle null as well
		// as a clause.
		return whereClause;
	}

	/**
	 * Builds a clause over tblProduct from the Product(s) tab, starting with " where " and joining
	 * later conditions with " and ". It returns null when no product filter is set. getWhereClause
	 * places it inside its subquery, and the clause can also be called on its own since it is
	 * public.
	 */
	public String getProductWhereClause() throws Exception {
		String whereClause = null;
		if (!productCode.getText().equals("")) {
			if (whereClause == null) {
				// The product code must match exactly: it is passed through
				// StringManager.SQLStringFormat and wrapped in single quotes.
				whereClause = " where tblProduct.ProductCode = '" + StringManager.SQLStringFormat(productCode.getText()) + "'";
			}
			else {
	   			whereClause += " and tblProduct.ProductCode = '" + StringManager.SQLStringFormat(productCode.getText()) + "'";
			}
  		}
		// The description is mapped back to tblProduct.ID through the productIDs and
		// productDescriptions vectors.
		if (productDescription.getSelectedIndex() != 0) {
			if (whereClause == null) {
				whereClause = " where tblProduct.ID = " + getProductID((String)productDescription.getSelectedItem());
			}
			else {
	   			whereClause += " and tblProduct.ID = " + getProductID((String)productDescription.getSelectedItem());
			}
		}
	   	// Index 0 adds nothing, index 1 ("Yes") adds Inactive = 'T', and index 2 ("No") adds
	   	// Inactive = 'F'.
	   	if (inactive.getSelectedIndex() > 0) {
   			if (inactive.getSelectedIndex() == booleanValue_YES) {
   				if (whereClause == null) {
   					whereClause = " where tblProduct.Inactive = 'T'";
   				}
   				else {
   					whereClause += " and tblProduct.Inactive = 'T'";
   				}
   			}
   			else if (inactive.getSelectedIndex() == booleanValue_NO) {
   				if (whereClause == null) {
   					whereClause = " where tblProduct.Inactive = 'F'";
   				}
   				else {
   					whereClause += " and tblProduct.Inactive = 'F'";
   				}
   			}
		}
		// The owner is matched through the products' brands: a product qualifies when its BrandID
		// belongs to a tblBrand row with the chosen BrandOwnerID.
		if (brandOwner.getSelectedIndex() != 0) {
			if (whereClause == null) {
				whereClause = " where tblProduct.BrandID in (select ID from tblBrand where BrandOwnerID = " + getBrandOwnerID((String)brandOwner.getSelectedItem()) + ")";
			}
			else {
	   			whereClause += " and tblProduct.BrandID in (select ID from tblBrand where BrandOwnerID = " + getBrandOwnerID((String)brandOwner.getSelectedItem()) + ")";
			}
		}
		if (productCategory.getSelectedIndex() != 0) {
			if (whereClause == null) {
				whereClause = " where tblProduct.ProductCategoryID = " + getProductCategoryID((String)productCategory.getSelectedItem());
			}
			else {
	   			whereClause += " and tblProduct.ProductCategoryID = " + getProductCategoryID((String)productCategory.getSelectedItem());
			}
		}
	  	// Variety and variant are tested by their selected text rather than by index, and null or
	  	// "" means no filter.
	  	if (variety.getSelectedItem() != null && !variety.getSelectedItem().equals("")) {
   			if (whereClause == null) {
   				whereClause = " where tblProduct.Variety = '" + StringManager.SQLStringFormat((String)variety.getSelectedItem()) + "'";
   			}
   			else {
   				whereClause += " and tblProduct.Variety = '" + StringManager.SQLStringFormat((String)variety.getSelectedItem()) + "'";
   			}	  		
		}
	  	if (variant.getSelectedItem() != null && !variant.getSelectedItem().equals("")) {
   			if (whereClause == null) {
   				whereClause = " where tblProduct.Variant = '" + StringManager.SQLStringFormat((String)variant.getSelectedItem()) + "'";
   			}
   			else {
   				whereClause += " and tblProduct.Variant = '" + StringManager.SQLStringFormat((String)variant.getSelectedItem()) + "'";
   			}	  		
		}
		if (productLevel.getSelectedIndex() != 0) {
			if (whereClause == null) {
				whereClause = " where tblProduct.ProductLevelID = " + getProductLevelID((String)productLevel.getSelectedItem());
			}
			else {
	   			whereClause += " and tblProduct.ProductLevelID = " + getProductLevelID((String)productLevel.getSelectedItem());
			}
		}
		if (palletType.getSelectedIndex() != 0) {
			if (whereClause == null) {
				whereClause = " where tblProduct.PalletTypeID = " + getPalletTypeID((String)palletType.getSelectedItem());
			}
			else {
	   			whereClause += " and tblProduct.PalletTypeID = " + getPalletTypeID((String)palletType.getSelectedItem());
			}
		}
		// The selected position in Duty.dutyTypes is written as the ID, so the third entry (index
		// 2) gives "DutyTypeID = 2".
		if (dutyType.getSelectedIndex() != 0) {
			if (whereClause == null) {
				whereClause = " where tblProduct.DutyTypeID = " + dutyType.getSelectedIndex();
			}
			else {
	   			whereClause += " and tblProduct.DutyTypeID = " + dutyType.getSelectedIndex();
			}
		}
  		// Commodity code, both barcodes and both Sage codes use like '%text%', so any value
  		// containing the text matches. Product code, by contrast, needs an exact match.
  		if (!commodityCode.getText().equals("")) {
  			if (whereClause == null) {
  				whereClause = " where tblProduct.CommodityCode like '%" + StringManager.SQLStringFormat(commodityCode.getText()) + "%'";
  			}
  			else {
  	   			whereClause += " and tblProduct.CommodityCode like '%" + StringManager.SQLStringFormat(commodityCode.getText()) + "%'";
  			}
  		}
  		if (!bottleBarcode.getText().equals("")) {
  			if (whereClause == null) {
  				whereClause = " where tblProduct.BottleBarcode like '%" + StringManager.SQLStringFormat(bottleBarcode.getText()) + "%'";
  			}
  			else {
  	   			whereClause += " and tblProduct.BottleBarcode like '%" + StringManager.SQLStringFormat(bottleBarcode.getText()) + "%'";
  			}
  		}
  		if (!caseBarcode.getText().equals("")) {
  			if (whereClause == null) {
  				whereClause = " where tblProduct.CaseBarcode like '%" + StringManager.SQLStringFormat(caseBarcode.getText()) + "%'";
  			}
  			else {
  	   			whereClause += " and tblProduct.CaseBarcode like '%" + StringManager.SQLStringFormat(caseBarcode.getText()) + "%'";
  			}
  		}
  		if (!sageProductCodeBottle.getText().equals("")) {
  			if (whereClause == null) {
  				whereClause = " where tblProduct.SageProductCodeBottle like '%" + StringManager.SQLStringFormat(sageProductCodeBottle.getText()) + "%'";
  			}
  			else {
  	   			whereClause += " and tblProduct.SageProductCodeBottle like '%" + StringManager.SQLStringFormat(sageProductCodeBottle.getText()) + "%'";
  			}
  		}
  		if (!sageProductCodeCase.getText().equals("")) {
  			if (whereClause == null) {
  				whereClause = " where tblProduct.SageProductCodeCase like '%" + StringManager.SQLStringFormat(sageProductCodeCase.getText()) + "%'";
  			}
  			else {
  	   			whereClause += " and tblProduct.SageProductCodeCase like '%" + StringManager.SQLStringFormat(sageProductCodeCase.getText()) + "%'";
  			}
  		}
  	   	// Maps blank, "Yes" and "No" to no condition, 'T' and 'F', in the same way as the Inactive
  	   	// filter.
  	   	if (legalDueDiligence.getSelectedIndex() > 0) {
   			if (legalDueDiligence.getSelectedIndex() == booleanValue_YES) {
   				if (whereClause == null) {
   					whereClause = " where tblProduct.LegalDueDiligence = 'T'";
   				}
   				else {
   					whereClause += " and tblProduct.LegalDueDiligence = 'T'";
   				}
   			}
   			else if (legalDueDiligence.getSelectedIndex() == booleanValue_NO) {
   				if (whereClause == null) {
   					whereClause = " where tblProduct.LegalDueDiligence = 'F'";
   				}
   				else {
   					whereClause += " and tblProduct.LegalDueDiligence = 'F'";
   				}
   			}
  		}
	       
		// Null when no product field is set, which tells getWhereClause to leave out the product
		// subquery.
		return whereClause;
	}
    
}
