/*
 * Builds a Swing panel of search criteria for office purchase orders and turns what the user has
 * entered into an SQL where clause. The constructor only lays out the widgets. init then fills
 * each of the nine auto-complete dropdowns from the database through the shared Params statement
 * and resets every field. Each dropdown keeps a pair of parallel vectors, IDs and display names,
 * which always start with a blank entry at index 0. getWhereClause reads the widgets, maps each
 * chosen name back to its ID through those vectors, and joins one condition per filled criterion
 * with "and". The lists must be loaded before clear or getWhereClause runs, because both rely on
 * the index-0 blank entry and on the ID lookups.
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
import java.awt.event.KeyListener;
import java.sql.ResultSet;
import java.sql.SQLException;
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
 * Search panel that holds every criterion widget together with the ID/name vectors behind its
 * dropdowns; callers build it, call init, and later ask getWhereClause for the filter text.
 */
class OfficePurchaseOrderSearch extends JPanel
{
	
	/**
	 * Choices for the invoiced combo: the blank entry at index 0 means invoiced status is not
	 * filtered, and booleanValue_YES and booleanValue_NO are the indexes of "Yes" and "No" in this
	 * array.
	 */
	public static final String[] booleanValues= new String[]{"","Yes","No"};
	public static final int booleanValue_YES= 1;
	public static final int booleanValue_NO= 2;
	
	public static final String booleanValue_YES_VAL= "Yes";
	public static final String booleanValue_NO_VAL= "No";
	
	/**
	 * Labels for text-matching modes; the matchingValue_* constants are their positions in this
	 * array.
	 */
	public static final String[] matchingValues= new String[]{"Starts with","Contains","Ends with"};
	public static final int matchingValue_STARTS_WITH= 0;
	public static final int matchingValue_CONTAINS= 1;
	public static final int matchingValue_ENDS_WITH= 2;
    
	/**
	 * Operator choices shared by the three date combos; each dateValue_* constant is an index into
	 * this array, so reordering the array changes which SQL operator getWhereClause emits for a
	 * choice, and "between" must stay at dateValue_BETWEEN for the second picker to appear.
	 */
	public static final String[] dateValues= new String[]{"=","<","<=",">",">=","between"};
	public static final int dateValue_EQUAL= 0;
	public static final int dateValue_LESS_THAN= 1;
	public static final int dateValue_LESS_THAN_OR_EQUAL= 2;
	public static final int dateValue_GREATER_THAN= 3;
	public static final int dateValue_GREATER_THAN_OR_EQUAL= 4;
	public static final int dateValue_BETWEEN= 5;
	
	private Object parent;

	/**
	 * Window that owns the error dialog shown by loadDropdowns when a lookup query fails.
	 */
	private JFrame parentFrame;

	/**
	 * Purchase order number entry; any non-empty text becomes an exact-equality condition in
	 * getWhereClause.
	 */
	private FormattedTextField purchaseOrderNumber= new FormattedTextField(6);
	
	/**
	 * Strict auto-complete boxes whose item lists are replaced by the matching loader; position 0
	 * is always the blank entry meaning "no filter".
	 */
	private AutoCompleteComboBox supplierName= new AutoCompleteComboBox(new Vector());
	private AutoCompleteComboBox deliveryLocationName= new AutoCompleteComboBox(new Vector());
	private AutoCompleteComboBox departmentName= new AutoCompleteComboBox(new Vector());
	private AutoCompleteComboBox orderedBy= new AutoCompleteComboBox(new Vector());
	
	/**
	 * Each date criterion has four parts: an operator combo, a from picker, an "and" label and a
	 * to picker. The last two are only visible while "between" is selected.
	 */
	private JComboBox placedDateValue= new JComboBox(dateValues);
	private JDatePicker placedDateFrom;
	private JLabel placedDateToLabel= new JLabel("  and: ");
	private JDatePicker placedDateTo;

	private JComboBox deliveryDateValue= new JComboBox(dateValues);
	private JDatePicker deliveryDateFrom;
	private JLabel deliveryDateToLabel= new JLabel("  and: ");
	private JDatePicker deliveryDateTo;

	private JComboBox invoiced= new JComboBox(booleanValues);

	private JComboBox invoicedDateValue= new JComboBox(dateValues);
	private JDatePicker invoicedDateFrom;
	private JLabel invoicedDateToLabel= new JLabel("  and: ");
	private JDatePicker invoicedDateTo;

	/**
	 * Invoice reference entry, matched exactly when non-empty.
	 */
	private TextField invoiceReference= new TextField(10);

	private AutoCompleteComboBox customerName= new AutoCompleteComboBox(new Vector());
	private AutoCompleteComboBox customerGroupName= new AutoCompleteComboBox(new Vector());
	private AutoCompleteComboBox parentCustomerName= new AutoCompleteComboBox(new Vector());
	
	private AutoCompleteComboBox categoryName= new AutoCompleteComboBox(new Vector());
	
	private AutoCompleteComboBox brand= new AutoCompleteComboBox(new Vector());
	
	/**
	 * Parallel vectors in which supplierIDs at index i is the ID of supplierNames at index i;
	 * getSuppliers rebuilds both together so the positions stay aligned, with ID 0 paired with ""
	 * at index 0. The other ID/name pairs below follow the same rule.
	 */
	private Vector supplierIDs= new Vector();
	private Vector supplierNames= new Vector();

	private Vector deliveryLocationIDs= new Vector();
	private Vector deliveryLocationNames= new Vector();

	private Vector departmentIDs= new Vector();
	private Vector departmentNames= new Vector();

	/**
	 * User IDs are held as strings rather than Integers, so getUserID returns text and
	 * getWhereClause quotes it.
	 */
	private Vector userIDs= new Vector();
	private Vector userNames= new Vector();
	
	private Vector customerIDs= new Vector();
	private Vector customerNames= new Vector();

	private Vector customerGroupIDs= new Vector();
	private Vector customerGroupNames= new Vector();

	private Vector parentCustomerIDs= new Vector();
	private Vector parentCustomerNames= new Vector();

	private Vector categoryIDs= new Vector();
	private Vector categoryNames= new Vector();

	private Vector brandIDs= new Vector();
	private Vector brandNames= new Vector();

	/**
	 * Only builds the layout and touches no database, so the dropdowns stay empty until init or
	 * loadDropdowns runs.
	 */
	OfficePurchaseOrderSearch(Object parent, JFrame parentFrame)
	{
		this.parent= parent;
		this.parentFrame= parentFrame;
		
		setupPanel();
	}

	/**
	 * Lays out the header rows (number, supplier, delivery location, department) above a tab pane
	 * whose "Details" tab holds the remaining criteria built by detailsPanel().
	 */
	private void setupPanel()
	{

		supplierName.setEditable(true);
		supplierName.setBackground(Color.white);
		supplierName.setStrict(true);
		
		deliveryLocationName.setEditable(true);
		deliveryLocationName.setBackground(Color.white);
		deliveryLocationName.setStrict(true);
		
		departmentName.setEditable(true);
		departmentName.setBackground(Color.white);
		departmentName.setStrict(true);
		
		// Label row above the number and supplier fields; the label made of spaces only widens the
		// gap so "Supplier:" sits further right, over the supplier box in row1Panel.
		JPanel row0Panel= new JPanel();
		row0Panel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
		row0Panel.add(new JLabel("Number:"));
		row0Panel.add(new JLabel("         "));
		row0Panel.add(new JLabel("Supplier:"));
		row0Panel.setBorder(new EmptyBorder(0,5,0,5));
		
		JPanel row1Panel= new JPanel();
		row1Panel.setLayout(new FlowLayout(FlowLayout.LEFT,5,0));
		row1Panel.add(purchaseOrderNumber);
		row1Panel.add(supplierName);
		
		// Same arrangement for the delivery location and department labels; the longer run of
		// spaces matches the wider delivery location box.
		JPanel row2Panel= new JPanel();
		row2Panel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
		row2Panel.add(new JLabel("Delivery location:"));
		row2Panel.add(new JLabel("                                                                        "));
		row2Panel.add(new JLabel("Department:"));
		row2Panel.setBorder(new EmptyBorder(0,5,0,5));
		
		JPanel row3Panel= new JPanel();
		row3Panel.setLayout(new FlowLayout(FlowLayout.LEFT,5,0));
		row3Panel.add(deliveryLocationName);
		row3Panel.add(departmentName);

		// Stacks label and field rows with a 2-pixel gap between a label row and its fields and a
		// 5-pixel gap after each field row.
		Box titleBox1= Box.createVerticalBox();
		titleBox1.add(row0Panel);
		titleBox1.add(Box.createVerticalStrut(2));
		titleBox1.add(row1Panel);
		titleBox1.add(Box.createVerticalStrut(5));
		titleBox1.add(row2Panel);
		titleBox1.add(Box.createVerticalStrut(2));
		titleBox1.add(row3Panel);
		titleBox1.add(Box.createVerticalStrut(5));

		JPanel titlePanel= new JPanel();
		titlePanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
		titlePanel.add(titleBox1);
		
		// This local variable holds the header and is placed NORTH; the call detailsPanel() just
		// below is the method that builds the tab content, not this variable.
		JPanel detailsPanel= new JPanel();
		detailsPanel.setLayout(new BorderLayout());
		detailsPanel.add(titlePanel,BorderLayout.NORTH);
		
		JTabbedPane officePurchaseOrderPane= new JTabbedPane();

		// detailsPanel() also creates all six date pickers, so they exist once the constructor
		// returns and before init, clear or addKeyListener touch them.
		officePurchaseOrderPane.add("Details",detailsPanel());
		
		// The vertical gap of 10 separates the header from the tab pane.
		setLayout(new BorderLayout(0,10));
		add(detailsPanel,BorderLayout.NORTH);
		add(officePurchaseOrderPane,BorderLayout.CENTER);
		
		setBorder(new EmptyBorder(5,5,5,5));
	}

	/**
	 * Configures the remaining widgets, creates the date pickers with their partial-date
	 * completion, and returns a two-column panel of labels and fields.
	 */
	private JPanel detailsPanel()
	{
		orderedBy.setEditable(true);
		orderedBy.setBackground(Color.white);
		orderedBy.setFont(orderedBy.getFont().deriveFont(Font.PLAIN));
		orderedBy.setStrict(true);
		
    // The combo is not editable, so only the six listed operators can be chosen; its background is
    // copied from a fresh JPanel so it reads as a selector rather than a white input box.
    placedDateValue.setEditable(false);
    placedDateValue.setBackground(new JPanel().getBackground());
    placedDateValue.setPreferredSize(new Dimension(70,20));
    
    // Shows the "and" label and the second picker only for "between". Hiding them does not clear
    // the to date, but getWhereClause reads the to picker only in the between case.
    placedDateValue.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent ae)
      {
    	if (placedDateValue.getSelectedIndex()==dateValue_BETWEEN)
    	{
    		placedDateToLabel.setVisible(true);
    		placedDateTo.setVisible(true);
    	}
    	else
    	{
    		placedDateToLabel.setVisible(false);
    		placedDateTo.setVisible(false);
    	}
      }
    });

    // Picker subclass that completes a partial date before committing. When the model reports the
    // month or year as unset, that part is taken from Params.getCurrentDate(); for example, if
    // only the day 14 has been entered, the month and year come from the current date. Any
    // exception from that lookup is ignored, so the base commit still runs with whatever fields
    // are set.
    placedDateFrom= new JDatePicker()
    {
	    public void commitEdit()
	    {
	      if (!dateModel.isSet(Calendar.MONTH))
	      {
	      	try
	      	{                                                  
	      		// Only the month is copied; the day stays as the user entered it.
	      		dateModel.set(Calendar.MONTH,Params.getCurrentDate().get(Calendar.MONTH));
	      	}
	      	catch (Exception ex)
	      	{
	      	}
	      }

	      if (!dateModel.isSet(Calendar.YEAR))
	      {
	      	try
	      	{                                                  
	      		dateModel.set(Calendar.YEAR,Params.getCurrentDate().get(Calendar.YEAR));
	      	}
	      	catch (Exception ex)
	      	{
	      	}
	      }

	      // Runs last so the base commit sees the month and year filled in above.
	      super.commitEdit();
	    }
    };

    placedDateFrom.setPreferredSize(new Dimension(110,20));
    placedDateFrom.setEditable(true);

    // Upper bound for "between", with the same month and year completion as placedDateFrom.
    placedDateTo= new JDatePicker()
    {
	    public void commitEdit()
	    {
	      if (!dateModel.isSet(Calendar.MONTH))
	      {
	      	try
	      	{                                                  
	      		dateModel.set(Calendar.MONTH,Params.getCurrentDate().get(Calendar.MONTH));
	      	}
	      	catch (Exception ex)
	      	{
	      	}
	      }

	      if (!dateModel.isSet(Calendar.YEAR))
	      {
	      	try
	      	{                                                  
	      		dateModel.set(Calendar.YEAR,Params.getCurrentDate().get(Calendar.YEAR));
	      	}
	      	catch (Exception ex)
	      	{
	      	}
	      }

	      super.commitEdit();
	    }
    };

    placedDateTo.setPreferredSize(new Dimension(110,20));
    placedDateTo.setEditable(true);

    // Start hidden to match the initial operator "=" at index 0.
    placedDateToLabel.setVisible(false);
    placedDateTo.setVisible(false);

    // The delivery date criterion repeats the order date setup: a fixed operator list, a listener
    // that toggles the second picker, and pickers that complete partial dates.
    deliveryDateValue.setEditable(false);
    deliveryDateValue.setBackground(new JPanel().getBackground());
    deliveryDateValue.setPreferredSize(new Dimension(70,20));
    
    deliveryDateValue.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent ae)
      {
    	if (deliveryDateValue.getSelectedIndex()==dateValue_BETWEEN)
    	{
    		deliveryDateToLabel.setVisible(true);
    		deliveryDateTo.setVisible(true);
    	}
    	else
    	{
    		deliveryDateToLabel.setVisible(false);
    		deliveryDateTo.setVisible(false);
    	}
      }
    });

    // Lower or single bound for the delivery date; a missing month or year is filled from the
    // current date before the base commit.
    deliveryDateFrom= new JDatePicker()
    {
	    public void commitEdit()
	    {
	      if (!dateModel.isSet(Calendar.MONTH))
	      {
	      	try
	      	{                                                  
	      		dateModel.set(Calendar.MONTH,Params.getCurrentDate().get(Calendar.MONTH));
	      	}
	      	catch (Exception ex)
	      	{
	      	}
	      }

	      if (!dateModel.isSet(Calendar.YEAR))
	      {
	      	try
	      	{                                                  
	      		dateModel.set(Calendar.YEAR,Params.getCurrentDate().get(Calendar.YEAR));
	      	}
	      	catch (Exception ex)
	      	{
	      	}
	      }

	      super.commitEdit();
	    }
    };

    deliveryDateFrom.setPreferredSize(new Dimension(110,20));
    deliveryDateFrom.setEditable(true);

    // Upper bound used only when the delivery operator is "between".
    deliveryDateTo= new JDatePicker()
    {
	    public void commitEdit()
	    {
	      if (!dateModel.isSet(Calendar.MONTH))
	      {
	      	try
	      	{                                                  
	      		dateModel.set(Calendar.MONTH,Params.getCurrentDate().get(Calendar.MONTH));
	      	}
	      	catch (Exception ex)
	      	{
	      	}
	      }

	      if (!dateModel.isSet(Calendar.YEAR))
	      {
	      	try
	      	{                                                  
	      		dateModel.set(Calendar.YEAR,Params.getCurrentDate().get(Calendar.YEAR));
	      	}
	      	catch (Exception ex)
	      	{
	      	}
	      }

	      super.commitEdit();
	    }
    };

    deliveryDateTo.setPreferredSize(new Dimension(110,20));
    deliveryDateTo.setEditable(true);

    // Hidden until "between" is chosen in deliveryDateValue.
    deliveryDateToLabel.setVisible(false);
    deliveryDateTo.setVisible(false);

    // Narrow combo holding the blank, "Yes" and "No" entries from booleanValues.
    invoiced.setPreferredSize(new Dimension(50,20));

    // The invoiced date criterion uses the same operator, picker and visibility arrangement as the
    // order date.
    invoicedDateValue.setEditable(false);
    invoicedDateValue.setBackground(new JPanel().getBackground());
    invoicedDateValue.setPreferredSize(new Dimension(70,20));
    
    invoicedDateValue.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent ae)
      {
    	if (invoicedDateValue.getSelectedIndex()==dateValue_BETWEEN)
    	{
    		invoicedDateToLabel.setVisible(true);
    		invoicedDateTo.setVisible(true);
    	}
    	else
    	{
    		invoicedDateToLabel.setVisible(false);
    		invoicedDateTo.setVisible(false);
    	}
      }
    });

    // Lower or single bound for the invoiced date, completed from the current date like the other
    // pickers.
    invoicedDateFrom= new JDatePicker()
    {
	    public void commitEdit()
	    {
	      if (!dateModel.isSet(Calendar.MONTH))
	      {
	      	try
	      	{                                                  
	      		dateModel.set(Calendar.MONTH,Params.getCurrentDate().get(Calendar.MONTH));
	      	}
	      	catch (Exception ex)
	      	{
	      	}
	      }

	      if (!dateModel.isSet(Calendar.YEAR))
	      {
	      	try
	      	{                                                  
	      		dateModel.set(Calendar.YEAR,Params.getCurrentDate().get(Calendar.YEAR));
	      	}
	      	catch (Exception ex)
	      	{
	      	}
	      }

	      super.commitEdit();
	    }
    };

    invoicedDateFrom.setPreferredSize(new Dimension(110,20));
    invoicedDateFrom.setEditable(true);

    // Upper bound used only when the invoiced operator is "between".
    invoicedDateTo= new JDatePicker()
    {
	    public void commitEdit()
	    {
	      if (!dateModel.isSet(Calendar.MONTH))
	      {
	      	try
	      	{                                                  
	      		dateModel.set(Calendar.MONTH,Params.getCurrentDate().get(Calendar.MONTH));
	      	}
	      	catch (Exception ex)
	      	{
	      	}
	      }

	      if (!dateModel.isSet(Calendar.YEAR))
	      {
	      	try
	      	{                                                  
	      		dateModel.set(Calendar.YEAR,Params.getCurrentDate().get(Calendar.YEAR));
	      	}
	      	catch (Exception ex)
	      	{
	      	}
	      }

	      super.commitEdit();
	    }
    };

    invoicedDateTo.setPreferredSize(new Dimension(110,20));
    invoicedDateTo.setEditable(true);

    invoicedDateToLabel.setVisible(false);
    invoicedDateTo.setVisible(false);


		// Customer, group, parent customer, category and brand boxes get the same editable, white
		// and strict setup as the header boxes.
		customerName.setEditable(true);
		customerName.setBackground(Color.white);
		customerName.setStrict(true);
		
		customerGroupName.setEditable(true);
		customerGroupName.setBackground(Color.white);
		customerGroupName.setStrict(true);
		
		parentCustomerName.setEditable(true);
		parentCustomerName.setBackground(Color.white);
		parentCustomerName.setStrict(true);

    categoryName.setEditable(true);
    categoryName.setBackground(Color.white);
    categoryName.setStrict(true);
    
    brand.setEditable(true);
    brand.setBackground(Color.white);
    brand.setStrict(true);
    
    //Panels
    JPanel orderedByPanel= new JPanel();
    // Each field is wrapped in a left-aligned FlowLayout with no gaps so it keeps its preferred
    // width instead of stretching to fill its GridLayout cell.
    orderedByPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
    orderedByPanel.add(orderedBy);

    // Date rows are ordered as operator, spacer, from picker, "and" label, to picker; the last two
    // stay hidden unless "between" is chosen.
    JPanel placedDatePanel= new JPanel();
    placedDatePanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
    placedDatePanel.add(placedDateValue);
    placedDatePanel.add(new JLabel("  "));
    placedDatePanel.add(placedDateFrom);
    placedDatePanel.add(placedDateToLabel);
    placedDatePanel.add(placedDateTo);

    JPanel deliveryDatePanel= new JPanel();
    deliveryDatePanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
    deliveryDatePanel.add(deliveryDateValue);
    deliveryDatePanel.add(new JLabel("  "));
    deliveryDatePanel.add(deliveryDateFrom);
    deliveryDatePanel.add(deliveryDateToLabel);
    deliveryDatePanel.add(deliveryDateTo);

    JPanel invoicedPanel= new JPanel();
    invoicedPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
    invoicedPanel.add(invoiced);

    JPanel invoicedDatePanel= new JPanel();
    invoicedDatePanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
    invoicedDatePanel.add(invoicedDateValue);
    invoicedDatePanel.add(new JLabel("  "));
    invoicedDatePanel.add(invoicedDateFrom);
    invoicedDatePanel.add(invoicedDateToLabel);
    invoicedDatePanel.add(invoicedDateTo);

    JPanel invoiceReferencePanel= new JPanel();
    invoiceReferencePanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
    invoiceReferencePanel.add(invoiceReference);

    JPanel customerPanel= new JPanel();
    customerPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
    customerPanel.add(customerName);
    customerPanel.setBorder(new EmptyBorder(0,0,0,5));

    JPanel customerGroupPanel= new JPanel();
    customerGroupPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
    customerGroupPanel.add(customerGroupName);

    JPanel parentCustomerPanel= new JPanel();
    parentCustomerPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
    parentCustomerPanel.add(parentCustomerName);
    
    JPanel categoryPanel= new JPanel();
    categoryPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
    categoryPanel.add(categoryName);
    
    JPanel brandPanel= new JPanel();
    brandPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
    brandPanel.add(brand);
    
    // Both grids have 11 rows, and the nth label lines up with the nth field row. Adding or
    // removing a criterion means changing both add sequences in the same position and updating the
    // row count in both constructors.
    JPanel labelsPanel= new JPanel();
    labelsPanel.setLayout(new GridLayout(11,0,0,7));
    labelsPanel.add(new JLabel("Ordered by: "));
    labelsPanel.add(new JLabel("Order date: "));
    labelsPanel.add(new JLabel("Delivery date: "));
    labelsPanel.add(new JLabel("Invoiced: "));
    labelsPanel.add(new JLabel("Invoiced date: "));
    labelsPanel.add(new JLabel("Invoice reference: "));
    labelsPanel.add(new JLabel("Customer: "));
    labelsPanel.add(new JLabel("Customer group: "));
    labelsPanel.add(new JLabel("Parent customer: "));
    labelsPanel.add(new JLabel("Category: "));
    labelsPanel.add(new JLabel("Brand: "));
    
    // Field rows, added in exactly the same order as the labels above.
    JPanel fieldsPanel= new JPanel();
    fieldsPanel.setLayout(new GridLayout(11,0,0,3));
    fieldsPanel.add(orderedByPanel);
    fieldsPanel.add(placedDatePanel);
    fieldsPanel.add(deliveryDatePanel);
    fieldsPanel.add(invoicedPanel);
    fieldsPanel.add(invoicedDatePanel);
    fieldsPanel.add(invoiceReferencePanel);
    fieldsPanel.add(customerPanel);
    fieldsPanel.add(customerGroupPanel);
    fieldsPanel.add(parentCustomerPanel);
    fieldsPanel.add(categoryPanel);
    fieldsPanel.add(brandPanel);
    
    // Places the label column and the field column side by side.
    JPanel detailsPanel= new JPanel();
    detailsPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
    detailsPanel.add(labelsPanel);
    detailsPanel.add(fieldsPanel);
    detailsPanel.setBorder(new EmptyBorder(5,5,5,0));

    return detailsPanel;
  }

	/**
	 * Reverse lookup from a supplier ID to its name; returns null when the ID is not in the loaded
	 * list.
	 */
	private String getSupplierName(int supplierID)
	{
		String supplierName= null;
		
		int index= supplierIDs.indexOf(new Integer(supplierID));
		if (index>=0)
		{
			supplierName= (String)supplierNames.elementAt(index);
		}

		return supplierName;
	}

	/**
	 * Maps a displayed name to its ID by position in supplierNames. Returns 0, the same ID as the
	 * blank entry, when the name is not found. With duplicate names indexOf takes the first, which
	 * is the earliest row in the name-ordered query.
	 */
	private int getSupplierID(String supplierName)
	{
		Integer supplierID= new Integer(0);
		
		int index= supplierNames.indexOf(supplierName);
		if (index>=0)
		{
			supplierID= (Integer)supplierIDs.elementAt(index);
		}
		
		return supplierID.intValue();
	}

	/**
	 * Reloads the supplier list: clear both vectors, add the blank entry, append each query row in
	 * order, then hand the names to the combo while keeping the user's current text.
	 */
	private void getSuppliers() throws Exception
	{
		int supplierID;
		String supplierName;

		// Both vectors are cleared and refilled in step so that index i in one always matches
		// index i in the other.
		supplierIDs.removeAllElements();
		supplierNames.removeAllElements();

		// Index 0 holds a blank name with ID 0. clear selects it, and getWhereClause treats it as
		// "no supplier filter".
		supplierIDs.addElement(new Integer(0));
		supplierNames.addElement("");

		// Only suppliers whose SupplierType is 3 or 2 are listed, ordered by name.
		String query = " select ID,\t "+
									 "Name "+
									 "from\t "+
									 "tblSupplier "+
									 "where "+
		               " SupplierType in (3,2)"+
									 " order by "+
									 "Name";
									 
		try
		{
			// Uses the statement shared through Params. Executing a JDBC Statement again closes
			// its previous ResultSet, so the loaders must run one after another, as loadDropdowns
			// does, each finishing its result set before the next query.
			ResultSet resultSet = Params.db_statement.executeQuery(query);

			while(resultSet.next())
			{
				supplierID= resultSet.getInt(1);
				supplierName= resultSet.getString(2);

				// Trimming makes the stored name match the displayed text that getSupplierID later
				// looks up. Null names are still added so the two vectors stay aligned.
				if (supplierName!=null)
				{
					supplierName= supplierName.trim();
				}

				supplierIDs.addElement(new Integer(supplierID));
				supplierNames.addElement(supplierName);
			}
			resultSet.close();
		}
		catch (SQLException ex)
		{
			// The SQLException is rethrown as a plain Exception whose text carries the message,
			// SQLState and vendor error code; loadDropdowns shows this text in its error dialog.
			throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
		}

		// Captures the selected text before the list is replaced and reapplies it afterwards.
		String currValue= (String)this.supplierName.getSelectedItem();

		this.supplierName.setDataList(supplierNames);

		if (currValue!=null)
		{
			this.supplierName.setSelectedItem(currValue);
		}

		// The preferred width is set after the list is in place.
		this.supplierName.setPreferredSize(new Dimension(300,20));
	}

	/**
	 * Reverse lookup from a delivery location ID to its name; returns null when the ID is not
	 * loaded.
	 */
	private String getDeliveryLocationName(int deliveryLocationID)
	{
		String deliveryLocationName= null;
		
		int index= deliveryLocationIDs.indexOf(new Integer(deliveryLocationID));
		if (index>=0)
		{
			deliveryLocationName= (String)deliveryLocationNames.elementAt(index);
		}

		return deliveryLocationName;
	}

	/**
	 * Returns the delivery location ID at the displayed name's position, or 0 when the name is
	 * unknown.
	 */
	private int getDeliveryLocationID(String deliveryLocationName)
	{
		Integer deliveryLocationID= new Integer(0);
		
		int index= deliveryLocationNames.indexOf(deliveryLocationName);
		if (index>=0)
		{
			deliveryLocationID= (Integer)deliveryLocationIDs.elementAt(index);
		}
		
		return deliveryLocationID.intValue();
	}

	/**
	 * Same pattern as getSuppliers for all rows of tblDeliveryLocation, with no type filter.
	 */
	private void getDeliveryLocations() throws Exception
	{
		int deliveryLocationID;
		String deliveryLocationName;

		deliveryLocationIDs.removeAllElements();
		deliveryLocationNames.removeAllElements();

		deliveryLocationIDs.addElement(new Integer(0));
		deliveryLocationNames.addElement("");

		String query = " select ID,\t "+
									 "Name "+
									 "from\t "+
									 "tblDeliveryLocation "+
									 "order by "+
									 "Name";
									 
		try
		{
			ResultSet resultSet = Params.db_statement.executeQuery(query);

			while(resultSet.next())
			{
				deliveryLocationID= resultSet.getInt(1);
				deliveryLocationName= resultSet.getString(2);

				if (deliveryLocationName!=null)
				{
					deliveryLocationName= deliveryLocationName.trim();
				}

				deliveryLocationIDs.addElement(new Integer(deliveryLocationID));
				deliveryLocationNames.addElement(deliveryLocationName);
			}
			resultSet.close();
		}
		catch (SQLException ex)
		{
			throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
		}

		String currValue= (String)this.deliveryLocationName.getSelectedItem();

		this.deliveryLocationName.setDataList(deliveryLocationNames);

		if (currValue!=null)
		{
			this.deliveryLocationName.setSelectedItem(currValue);
		}

		this.deliveryLocationName.setPreferredSize(new Dimension(300,20));
	}

	/**
	 * Reverse lookup from a department ID to its name; null when the ID is not loaded.
	 */
	private String getDepartmentName(int departmentID)
	{
		String departmentName= null;
		
		int index= departmentIDs.indexOf(new Integer(departmentID));
		if (index>=0)
		{
			departmentName= (String)departmentNames.elementAt(index);
		}

		return departmentName;
	}

	/**
	 * Returns the department ID for a displayed name, or 0 when the name is not found.
	 */
	private int getDepartmentID(String departmentName)
	{
		Integer departmentID= new Integer(0);
		
		int index= departmentNames.indexOf(departmentName);
		if (index>=0)
		{
			departmentID= (Integer)departmentIDs.elementAt(index);
		}
		
		return departmentID.intValue();
	}

	/**
	 * Rebuilds the department vectors from tblDepartment in name order, with the blank entry
	 * first, and refreshes the combo.
	 */
	private void getDepartments() throws Exception
	{
		int departmentID;
		String departmentName;

		departmentIDs.removeAllElements();
		departmentNames.removeAllElements();

		departmentIDs.addElement(new Integer(0));
		departmentNames.addElement("");

		String query = " select ID,\t "+
									 "Name "+
									 "from\t "+
									 "tblDepartment "+
									 "order by "+
									 "Name";
									 
		try
		{
			ResultSet resultSet = Params.db_statement.executeQuery(query);

			while(resultSet.next())
			{
				departmentID= resultSet.getInt(1);
				departmentName= resultSet.getString(2);

				if (departmentName!=null)
				{
					departmentName= departmentName.trim();
				}

				departmentIDs.addElement(new Integer(departmentID));
				departmentNames.addElement(departmentName);
			}
			resultSet.close();
		}
		catch (SQLException ex)
		{
			throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
		}

		String currValue= (String)this.departmentName.getSelectedItem();

		this.departmentName.setDataList(departmentNames);

		if (currValue!=null)
		{
			this.departmentName.setSelectedItem(currValue);
		}

		this.departmentName.setPreferredSize(new Dimension(300,20));
	}

	/**
	 * A null ID is treated as "", which matches the blank entry at index 0, so the result is "".
	 * Unknown IDs also give "", never null, unlike the Integer-keyed lookups.
	 */
	private String getUserName(String userID)
	{
		String userName= "";
		
		if (userID==null)
		{
			userID= "";
		}

		int index= userIDs.indexOf(userID);

		if (index>=0)
		{
			userName= (String)userNames.elementAt(index);
		}

		return userName;
	}

	/**
	 * Returns the user ID for a displayed name, or "" when the name is null or unknown;
	 * getWhereClause places the result between single quotes.
	 */
	private String getUserID(String userName)
	{
		String userID= "";
		
		if (userName==null)
		{
			userName= "";
		}

		int index= userNames.indexOf(userName);

		if (index>=0)
		{
			userID= (String)userIDs.elementAt(index);
		}

		return userID;
	}

	/**
	 * Fills the "Ordered by" list from tblUser in UserName order, with "" paired with "" at index
	 * 0.
	 */
	private void getUsers() throws Exception
	{
		String userID,userName;

		userIDs.removeAllElements();
		userNames.removeAllElements();

		userIDs.addElement("");
		userNames.addElement("");
									 
		String query = " select UserID,\t "+
									 "UserName "+
									 "from\t "+
									 "tblUser "+
									 "order by "+
									 "UserName";

    try
    {

      ResultSet resultSet = Params.db_statement.executeQuery(query);

			while(resultSet.next())
			{
				userID= resultSet.getString(1);
				userName= resultSet.getString(2);

				if (userID!=null)
				{
					userID= userID.trim();
				}
				if (userName!=null)
				{
					userName= userName.trim();
				}

				// A user with a blank name is shown by ID. For example, the row (" u17 ", "  ")
				// trims to ID "u17" and name "", so the name becomes "u17" and getUserID("u17")
				// later returns "u17".
				if ((userName==null || userName.equals("")) && userID!=null)
				{
					userName= userID;
				}

				// Added even when the ID is null, so both vectors keep the same length.
				userIDs.addElement(userID);
				userNames.addElement(userName);
			}

      resultSet.close();
    }
    catch (SQLException ex)
    {
      throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
    }

		String currValue= (String)orderedBy.getSelectedItem();

		orderedBy.setDataList(userNames);

		if (currValue!=null)
		{
			orderedBy.setSelectedItem(currValue);
		}

		orderedBy.setPreferredSize(new Dimension(110,20));
	}

	private String getCustomerName(int customerID)
	{
		String customerName= null;
		
		int index= customerIDs.indexOf(new Integer(customerID));
		if (index>=0)
		{
			customerName= (String)customerNames.elementAt(index);
		}

		return customerName;
	}

	private int getCustomerID(String customerName)
	{
		Integer customerID= new Integer(0);
		
		int index= customerNames.indexOf(customerName);
		if (index>=0)
		{
			customerID= (Integer)customerIDs.elementAt(index);
		}
		
		return customerID.intValue();
	}

	/**
	 * Loads customers with a left join on tblAddress, so a customer without an address still
	 * appears, with null address columns.
	 */
	private void getCustomers() throws Exception
	{
		int customerID;
		String customerName,addressLine1,addressLine2,addressLine3,addressTown,addressCounty,addressPostcode,addressCountry;

		customerIDs.removeAllElements();
		customerNames.removeAllElements();

		customerIDs.addElement(new Integer(0));
		customerNames.addElement("");
									 
		String query = " select tblCustomer.ID,\t "+
									 "tblCustomer.TradingName,"+
									 "        tblAddress.Line1,"+
									 "        tblAddress.Line2,"+
									 "        tblAddress.Line3,"+
									 "        tblAddress.Town,"+
									 "        tblAddress.County,"+
									 "        tblAddress.Postcode,"+
									 "        tblAddress.Country "+
									 "from "+
									 "  tblCustomer "+
									 "left join tblAddress on "+
									 "    tblAddress.ID = tblCustomer.AddressID "+
									 "order by tblCustomer.TradingName";

  try
  {
     
 		ResultSet resultSet = Params.db_statement.executeQuery(query);

		while(resultSet.next())
		{
			customerID= resultSet.getInt(1);
			customerName= resultSet.getString(2);
			addressLine1= resultSet.getString(3);
			addressLine2= resultSet.getString(4);
			addressLine3= resultSet.getString(5);
			addressTown= resultSet.getString(6);
			addressCounty= resultSet.getString(7);
			addressPostcode= resultSet.getString(8);
			addressCountry= resultSet.getString(9);

			if (customerName!=null)
			{
				customerName= Params.getCustomerName(customerName.trim(),addressLine1,addressTown,addressPostcode);

				customerIDs.addElement(new Integer(customerID));
				customerNames.addElement(customerName);
			}
		}
 
     resultSet.close();
   }
   catch (SQLException ex)
   {
     throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
   }

		String currValue= (String)this.customerName.getSelectedItem();

		this.customerName.setDataList(customerNames);

		if (currValue!=null)
		{
			this.customerName.setSelectedItem(currValue);
		}

		// The wider box leaves room for the composed name and address text.
		this.customerName.setPreferredSize(new Dimension(600,20));
	}

	/**
	 * Reverse lookup from a customer group ID to its name; null when the ID is not loaded.
	 */
	private String getCustomerGroupName(int customerGroupID)
	{
		String customerGroupName= null;
		
		int index= customerGroupIDs.indexOf(new Integer(customerGroupID));
		if (index>=0)
		{
			customerGroupName= (String)customerGroupNames.elementAt(index);
		}

		return customerGroupName;
	}

	/**
	 * Returns the group ID for a displayed name, or 0 when the name is not found.
	 */
	private int getCustomerGroupID(String customerGroupName)
	{
		Integer customerGroupID= new Integer(0);
		
		int index= customerGroupNames.indexOf(customerGroupName);
		if (index>=0)
		{
			customerGroupID= (Integer)customerGroupIDs.elementAt(index);
		}
		
		return customerGroupID.intValue();
	}

	/**
	 * Loads customer groups by name. Names are stored exactly as returned, without trimming, and
	 * getCustomerGroupID matches that text.
	 */
	private void getCustomerGroups() throws Exception
	{
		int customerGroupID;
		String customerGroupName;

		customerGroupIDs.removeAllElements();
		customerGroupNames.removeAllElements();

		customerGroupIDs.addElement(new Integer(0));
		customerGroupNames.addElement("");
									 
		String query = " select ID,"+
									 "        Name "+
									 "from "+
									 "  tblCustomerGroup "+
									 "order by Name";

  	try
  	{
 			ResultSet resultSet = Params.db_statement.executeQuery(query);

			while(resultSet.next())
			{
				customerGroupID= resultSet.getInt(1);
				customerGroupName= resultSet.getString(2);

				customerGroupIDs.addElement(new Integer(customerGroupID));
				customerGroupNames.addElement(customerGroupName);
			}
 
			resultSet.close();
    }
    catch (SQLException ex)
    {
     throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
    }

		String currValue= (String)this.customerGroupName.getSelectedItem();

		this.customerGroupName.setDataList(customerGroupNames);

		if (currValue!=null)
		{
			this.customerGroupName.setSelectedItem(currValue);
		}

		this.customerGroupName.setPreferredSize(new Dimension(400,20));
	}

	/**
	 * Reverse lookup from a parent customer ID to its name; null when the ID is not loaded.
	 */
	private String getParentCustomerName(int parentCustomerID)
	{
		String parentCustomerName= null;
		
		int index= parentCustomerIDs.indexOf(new Integer(parentCustomerID));
		if (index>=0)
		{
			parentCustomerName= (String)parentCustomerNames.elementAt(index);
		}

		return parentCustomerName;
	}

	/**
	 * Returns the parent customer ID for a displayed name, or 0 when the name is unknown.
	 */
	private int getParentCustomerID(String parentCustomerName)
	{
		Integer parentCustomerID= new Integer(0);
		
		int index= parentCustomerNames.indexOf(parentCustomerName);
		if (index>=0)
		{
			parentCustomerID= (Integer)parentCustomerIDs.elementAt(index);
		}
		
		return parentCustomerID.intValue();
	}

	/**
	 * Loads parent customers from tblParentCustomer by name, untrimmed, with the blank entry
	 * first. The list is handed straight to the combo after the query.
	 */
	private void getParentCustomers() throws Exception
	{
		int parentCustomerID;
		String parentCustomerName;

		parentCustomerIDs.removeAllElements();
		parentCustomerNames.removeAllElements();

		parentCustomerIDs.addElement(new Integer(0));
		parentCustomerNames.addElement("");
									 
		String query= " select ID,"+
									"        Name "+
									"from "+
									"  tblParentCustomer "+
									"order by Name";

  	try
  	{
 			ResultSet resultSet = Params.db_statement.executeQuery(query);

			while(resultSet.next())
			{
				parentCustomerID= resultSet.getInt(1);
				parentCustomerName= resultSet.getString(2);

				parentCustomerIDs.addElement(new Integer(parentCustomerID));
				parentCustomerNames.addElement(parentCustomerName);
			}
 
			resultSet.close();
    }
    catch (SQLException ex)
    {
     throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
    }

		this.parentCustomerName.setDataList(parentCustomerNames);

		this.parentCustomerName.setPreferredSize(new Dimension(400,20));
	}

	/**
	 * Reverse lookup from a category ID to its name; null when the ID is not loaded.
	 */
	private String getCategoryName(int categoryID)
	{
		String categoryName= null;
		
		int index= categoryIDs.indexOf(new Integer(categoryID));
		if (index>=0)
		{
			categoryName= (String)categoryNames.elementAt(index);
		}

		return categoryName;
	}

	/**
	 * Returns the category ID for a displayed name, or 0 when the name is not found.
	 */
	private int getCategoryID(String categoryName)
	{
		Integer categoryID= new Integer(0);
		
		int index= categoryNames.indexOf(categoryName);
		if (index>=0)
		{
			categoryID= (Integer)categoryIDs.elementAt(index);
		}
		
		return categoryID.intValue();
	}

	/**
	 * Loads purchase order item categories from tblOfficePOCategory, trimmed and name-ordered,
	 * with the blank entry first.
	 */
	private void getCategories() throws Exception
	{
		int categoryID;
		String categoryName;

		categoryIDs.removeAllElements();
		categoryNames.removeAllElements();

		categoryIDs.addElement(new Integer(0));
		categoryNames.addElement("");

		String query = " select ID,\t "+
									 "Name "+
									 "from\t "+
									 "tblOfficePOCategory "+
									 "order by "+
									 "Name";
									 
		try
		{
			ResultSet resultSet = Params.db_statement.executeQuery(query);

			while(resultSet.next())
			{
				categoryID= resultSet.getInt(1);
				categoryName= resultSet.getString(2);

				if (categoryName!=null)
				{
					categoryName= categoryName.trim();
				}

				categoryIDs.addElement(new Integer(categoryID));
				categoryNames.addElement(categoryName);
			}
			resultSet.close();
		}
		catch (SQLException ex)
		{
			throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
		}

		String currValue= (String)this.categoryName.getSelectedItem();

		this.categoryName.setDataList(categoryNames);

		if (currValue!=null)
		{
			this.categoryName.setSelectedItem(currValue);
		}

		this.categoryName.setPreferredSize(new Dimension(300,20));
	}

	/**
	 * Reverse lookup from a brand ID to its name; null when the ID is not loaded.
	 */
	private String getBrandName(int brandID)
	{
		String brandName= null;
		
		int index= brandIDs.indexOf(new Integer(brandID));
		if (index>=0)
		{
			brandName= (String)brandNames.elementAt(index);
		}

		return brandName;
	}

	/**
	 * Returns the brand ID for a displayed name, or 0 when the name is not found.
	 */
	private int getBrandID(String brandName)
	{
		Integer brandID= new Integer(0);
		
		int index= brandNames.indexOf(brandName);
		if (index>=0)
		{
			brandID= (Integer)brandIDs.elementAt(index);
		}
		
		return brandID.intValue();
	}

	/**
	 * Loads brands from tblBrand in the same way, trimmed and name-ordered, then refreshes the
	 * brand box while keeping its current text.
	 */
	private void getBrands() throws Exception
	{
		int brandID;
		String brandName;

		brandIDs.removeAllElements();
		brandNames.removeAllElements();

		brandIDs.addElement(new Integer(0));
		brandNames.addElement("");

		String query = " select ID,\t "+
									 "Name "+
									 "from\t "+
									 "tblBrand "+
									 "order by "+
									 "Name";

  	try
  	{
			ResultSet resultSet = Params.db_statement.executeQuery(query);

			while(resultSet.next())
			{
				brandID= resultSet.getInt(1);
				brandName= resultSet.getString(2);

				if (brandName!=null)
				{
					brandName= brandName.trim();
				}

				brandIDs.addElement(new Integer(brandID));
				brandNames.addElement(brandName);
			}
			resultSet.close();
		}
		catch (SQLException ex)
		{
			throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
		}

		String currValue= (String)brand.getSelectedItem();

		brand.setDataList(brandNames);

		if (currValue!=null)
		{
			brand.setSelectedItem(currValue);
		}

		brand.setPreferredSize(new Dimension(202,20));
	}

	/**
	 * Runs the nine loaders in a fixed order inside one try. The first failure stops the rest, so
	 * the lists after it keep their previous contents. The error text is shown in a dialog owned
	 * by parentFrame and is not rethrown.
	 */
	public void loadDropdowns()
	{
		try
		{
			getSuppliers();
			getDeliveryLocations();
			getDepartments();
			getUsers();
			getCustomers();
			getCustomerGroups();
			getParentCustomers();
			getCategories();
			getBrands();
		}
		catch (Exception ex)
		{
			JOptionPane.showMessageDialog(parentFrame,ex.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * The order matters. Loading comes before clear because clear selects index 0 in each
	 * dropdown, which needs the blank entry to be present. Focus goes to the number field last.
	 */
	public void init()
	{
		purchaseOrderNumber.setFormatStyle((byte)0);
		
		loadDropdowns();
		clear();
		purchaseOrderNumber.requestFocus();
	}

	/**
	 * Resets every criterion to its blank state: the blank entry in each dropdown, the first
	 * operator "=" in each date combo, and no dates. JComboBox fires an action event on
	 * setSelectedIndex, so the date listeners also hide the "and" labels and to pickers again.
	 */
	public void clear()
	{
		purchaseOrderNumber.setText("");

		supplierName.setSelectedIndex(0);
		deliveryLocationName.setSelectedIndex(0);
		departmentName.setSelectedIndex(0);
		orderedBy.setSelectedIndex(0);

		// The operator is reset before the dates, so the to picker is hidden as its date is
		// cleared.
		placedDateValue.setSelectedIndex(0);
		placedDateFrom.setSelectedDate(null);
		placedDateTo.setSelectedDate(null);

		deliveryDateValue.setSelectedIndex(0);
		deliveryDateFrom.setSelectedDate(null);
		deliveryDateTo.setSelectedDate(null);

		invoiced.setSelectedIndex(0);

		invoicedDateValue.setSelectedIndex(0);
		invoicedDateFrom.setSelectedDate(null);
		invoicedDateTo.setSelectedDate(null);

		invoiceReference.setText("");

		customerName.setSelectedIndex(0);
		customerGroupName.setSelectedIndex(0);
		parentCustomerName.setSelectedIndex(0);
		
		categoryName.setSelectedIndex(0);
		
		brand.setSelectedIndex(0);

		purchaseOrderNumber.requestFocus();
	}

	/**
	 * Overrides the panel's own method and forwards the listener to each of the 21 inputs instead
	 * of registering it on the panel. Key events go to the focused component, so this lets a
	 * caller react to keys typed in any field.
	 */
	public void addKeyListener(KeyListener l)
	{
		purchaseOrderNumber.addKeyListener(l);
		supplierName.addKeyListener(l);
		deliveryLocationName.addKeyListener(l);
		departmentName.addKeyListener(l);
		orderedBy.addKeyListener(l);
		placedDateValue.addKeyListener(l);
		placedDateFrom.addKeyListener(l);
		placedDateTo.addKeyListener(l);
		deliveryDateValue.addKeyListener(l);
		deliveryDateFrom.addKeyListener(l);
		deliveryDateTo.addKeyListener(l);
		invoiced.addKeyListener(l);
		invoicedDateValue.addKeyListener(l);
		invoicedDateFrom.addKeyListener(l);
		invoicedDateTo.addKeyListener(l);
		invoiceReference.addKeyListener(l);
		customerName.addKeyListener(l);
		customerGroupName.addKeyListener(l);
		parentCustomerName.addKeyListener(l);
		categoryName.addKeyListener(l);
		brand.addKeyListener(l);
	}

	/**
	 * Redirects focus requests for the panel to the purchase order number field.
	 */
	public void requestFocus()
	{
		purchaseOrderNumber.requestFocus();
	}

	/**
	 * Builds the filter one criterion at a time. The first condition starts the text with " where"
	 * and each later one appends " and". The leading space lets the result be appended straight
	 * after a select. The result is null when nothing is filled, so callers must handle that. For
	 * example, a supplier whose ID is 7 together with invoiced "No" gives " where
	 * tblOfficePO.SupplierID = 7 and tblOfficePO.InvoicedDate is null".
	 */
	public String getWhereClause() throws Exception
  {
  	String whereClause= null;

		{
			// The number is passed through StringManager.SQLStringFormat and matched for exact
			// equality between single quotes.
			if (!purchaseOrderNumber.getText().equals(""))
			{
		    if (whereClause==null)
		    {
					whereClause= " where tblOfficePO.PurchaseOrderNumber = '"+StringManager.SQLStringFormat(purchaseOrderNumber.getText())+"'";
				}
		    else
		    {
					whereClause+= " and tblOfficePO.PurchaseOrderNumber = '"+StringManager.SQLStringFormat(purchaseOrderNumber.getText())+"'";
		    }
			}

			// Index 0 is the blank entry and adds nothing. Otherwise the selected name is mapped
			// to its ID, which is 0 if the text is not in supplierNames.
			if (supplierName.getSelectedIndex()!=0)
			{
		    if (whereClause==null)
		    {
					whereClause= " where tblOfficePO.SupplierID = "+getSupplierID((String)supplierName.getSelectedItem());
				}
		    else
		    {
					whereClause+= " and tblOfficePO.SupplierID = "+getSupplierID((String)supplierName.getSelectedItem());
		    }
			}

			// Same as the supplier filter, through the delivery location name-to-ID lookup.
			if (deliveryLocationName.getSelectedIndex()!=0)
			{
		    if (whereClause==null)
		    {
					whereClause= " where tblOfficePO.DeliveryLocationID = "+getDeliveryLocationID((String)deliveryLocationName.getSelectedItem());
				}
		    else
		    {
					whereClause+= " and tblOfficePO.DeliveryLocationID = "+getDeliveryLocationID((String)deliveryLocationName.getSelectedItem());
		    }
			}

			// Same as the supplier filter, through the department name-to-ID lookup.
			if (departmentName.getSelectedIndex()!=0)
			{
		    if (whereClause==null)
		    {
					whereClause= " where tblOfficePO.DepartmentID = "+getDepartmentID((String)departmentName.getSelectedItem());
				}
		    else
		    {
					whereClause+= " and tblOfficePO.DepartmentID = "+getDepartmentID((String)departmentName.getSelectedItem());
		    }
			}

			// User IDs are text, so the result of getUserID is wrapped in single quotes.
			if (orderedBy.getSelectedIndex()!=0)
			{
		    if (whereClause==null)
		    {
					whereClause= " where tblOfficePO.OrderedByUserID = '"+getUserID((String)orderedBy.getSelectedItem())+"'";
				}
		    else
		    {
					whereClause+= " and tblOfficePO.OrderedByUserID = '"+getUserID((String)orderedBy.getSelectedItem())+"'";
		    }
			}

			// "between" needs both dates; if either is missing, no order date condition is added.
			// Each date is converted with a LightDateField set to the Params formats, and its
			// getDBQueryDate text is inserted as is, with no quotes added here.
			if (placedDateValue.getSelectedIndex()==dateValue_BETWEEN)
			{
	    	if (placedDateFrom.getSelectedDate()!=null && placedDateTo.getSelectedDate()!=null)
	    	{
	        LightDateField placedDtFrom= new LightDateField();
	        placedDtFrom.setDisplayFormat(Params.dateFormat,Params.dateDelimiter,Params.dateDBFormat);
	    		placedDtFrom.setDate(placedDateFrom.getSelectedDate());

	        LightDateField placedDtTo= new LightDateField();
	        placedDtTo.setDisplayFormat(Params.dateFormat,Params.dateDelimiter,Params.dateDBFormat);
	    		placedDtTo.setDate(placedDateTo.getSelectedDate());

	        String placedDateSearch= "tblOfficePO.PlacedDate between "+placedDtFrom.getDBQueryDate()+" and "+placedDtTo.getDBQueryDate();

				  if (whereClause==null)
				  {
						whereClause= " where "+placedDateSearch;
					}
				  else
				  {
						whereClause+= " and "+placedDateSearch;
				  }
	    	}
	  	}
			else
			if (placedDateFrom.getSelectedDate()!=null)
			{
        // For single-bound operators only the from picker is read, and an empty from date adds no
        // condition.
        LightDateField placedDt= new LightDateField();
        placedDt.setDisplayFormat(Params.dateFormat,Params.dateDelimiter,Params.dateDBFormat);
    		placedDt.setDate(placedDateFrom.getSelectedDate());

        String placedDateSearch= null;

				// Maps the operator index to its SQL comparison. If the index matches none of
				// these, for example -1 when nothing is selected, placedDateSearch stays null and
				// no condition is added.
				if (placedDateValue.getSelectedIndex()==dateValue_EQUAL)
				{
	        placedDateSearch= "tblOfficePO.PlacedDate = "+placedDt.getDBQueryDate();
				}
				else
				if (placedDateValue.getSelectedIndex()==dateValue_LESS_THAN)
				{
	        placedDateSearch= "tblOfficePO.PlacedDate < "+placedDt.getDBQueryDate();
				}
				else
				if (placedDateValue.getSelectedIndex()==dateValue_LESS_THAN_OR_EQUAL)
				{
	        placedDateSearch= "tblOfficePO.PlacedDate <= "+placedDt.getDBQueryDate();
				}
				else
				if (placedDateValue.getSelectedIndex()==dateValue_GREATER_THAN)
				{
	        placedDateSearch= "tblOfficePO.PlacedDate > "+placedDt.getDBQueryDate();
				}
				else
				if (placedDateValue.getSelectedIndex()==dateValue_GREATER_THAN_OR_EQUAL)
				{
	        placedDateSearch= "tblOfficePO.PlacedDate >= "+placedDt.getDBQueryDate();
				}

				if (placedDateSearch!=null)
				{
				  if (whereClause==null)
				  {
						whereClause= " where "+placedDateSearch;
					}
				  else
				  {
						whereClause+= " and "+placedDateSearch;
				  }
				}
			}

			// The delivery date follows the same rules as the order date: "between" needs both
			// dates, and the other operators need the from date.
			if (deliveryDateValue.getSelectedIndex()==dateValue_BETWEEN)
			{
	    	if (deliveryDateFrom.getSelectedDate()!=null && deliveryDateTo.getSelectedDate()!=null)
	    	{
	        LightDateField deliveryDtFrom= new LightDateField();
	        deliveryDtFrom.setDisplayFormat(Params.dateFormat,Params.dateDelimiter,Params.dateDBFormat);
	    		deliveryDtFrom.setDate(deliveryDateFrom.getSelectedDate());

	        LightDateField deliveryDtTo= new LightDateField();
	        deliveryDtTo.setDisplayFormat(Params.dateFormat,Params.dateDelimiter,Params.dateDBFormat);
	    		deliveryDtTo.setDate(deliveryDateTo.getSelectedDate());

	        String deliveryDateSearch= "tblOfficePO.DeliveryDate between "+deliveryDtFrom.getDBQueryDate()+" and "+deliveryDtTo.getDBQueryDate();

				  if (whereClause==null)
				  {
						whereClause= " where "+deliveryDateSearch;
					}
				  else
				  {
						whereClause+= " and "+deliveryDateSearch;
				  }
	    	}
	  	}
			else
			if (deliveryDateFrom.getSelectedDate()!=null)
			{
        LightDateField deliveryDt= new LightDateField();
        deliveryDt.setDisplayFormat(Params.dateFormat,Params.dateDelimiter,Params.dateDBFormat);
    		deliveryDt.setDate(deliveryDateFrom.getSelectedDate());

        String deliveryDateSearch= null;

				// Maps the delivery operator index to a comparison; no match leaves
				// deliveryDateSearch null, so no condition is added.
				if (deliveryDateValue.getSelectedIndex()==dateValue_EQUAL)
				{
	        deliveryDateSearch= "tblOfficePO.DeliveryDate = "+deliveryDt.getDBQueryDate();
				}
				else
				if (deliveryDateValue.getSelectedIndex()==dateValue_LESS_THAN)
				{
	        deliveryDateSearch= "tblOfficePO.DeliveryDate < "+deliveryDt.getDBQueryDate();
				}
				else
				if (deliveryDateValue.getSelectedIndex()==dateValue_LESS_THAN_OR_EQUAL)
				{
	        deliveryDateSearch= "tblOfficePO.DeliveryDate <= "+deliveryDt.getDBQueryDate();
				}
				else
				if (deliveryDateValue.getSelectedIndex()==dateValue_GREATER_THAN)
				{
	        deliveryDateSearch= "tblOfficePO.DeliveryDate > "+deliveryDt.getDBQueryDate();
				}
				else
				if (deliveryDateValue.getSelectedIndex()==dateValue_GREATER_THAN_OR_EQUAL)
				{
	        deliveryDateSearch= "tblOfficePO.DeliveryDate >= "+deliveryDt.getDBQueryDate();
				}

				if (deliveryDateSearch!=null)
				{
				  if (whereClause==null)
				  {
						whereClause= " where "+deliveryDateSearch;
					}
				  else
				  {
						whereClause+= " and "+deliveryDateSearch;
				  }
				}
			}

			// Invoiced status is judged by whether InvoicedDate is null rather than by a flag
			// column. "Yes" requires a date and "No" requires none; index 0 adds nothing.
			if (invoiced.getSelectedIndex()>0)
			{
			  if (invoiced.getSelectedIndex()==booleanValue_YES)
			  {
			    if (whereClause==null)
			    {
						whereClause= " where tblOfficePO.InvoicedDate is not null";
					}
			    else
			    {
						whereClause+= " and tblOfficePO.InvoicedDate is not null";
			    }
			  }
			  else
			  if (invoiced.getSelectedIndex()==booleanValue_NO)
			  {
			    if (whereClause==null)
			    {
						whereClause= " where tblOfficePO.InvoicedDate is null";
					}
			    else
			    {
						whereClause+= " and tblOfficePO.InvoicedDate is null";
			    }
			  }
	  	}

			// The invoiced date criterion follows the same between and single-bound rules as the
			// other two date criteria.
			if (invoicedDateValue.getSelectedIndex()==dateValue_BETWEEN)
			{
	    	if (invoicedDateFrom.getSelectedDate()!=null && invoicedDateTo.getSelectedDate()!=null)
	    	{
	        LightDateField invoicedDtFrom= new LightDateField();
	        invoicedDtFrom.setDisplayFormat(Params.dateFormat,Params.dateDelimiter,Params.dateDBFormat);
	    		invoicedDtFrom.setDate(invoicedDateFrom.getSelectedDate());

	        LightDateField invoicedDtTo= new LightDateField();
	        invoicedDtTo.setDisplayFormat(Params.dateFormat,Params.dateDelimiter,Params.dateDBFormat);
	    		invoicedDtTo.setDate(invoicedDateTo.getSelectedDate());

	        String invoicedDateSearch= "tblOfficePO.InvoicedDate between "+invoicedDtFrom.getDBQueryDate()+" and "+invoicedDtTo.getDBQueryDate();

				  if (whereClause==null)
				  {
						whereClause= " where "+invoicedDateSearch;
					}
				  else
				  {
						whereClause+= " and "+invoicedDateSearch;
				  }
	    	}
	  	}
			else
			if (invoicedDateFrom.getSelectedDate()!=null)
			{
        LightDateField invoicedDt= new LightDateField();
        invoicedDt.setDisplayFormat(Params.dateFormat,Params.dateDelimiter,Params.dateDBFormat);
    		invoicedDt.setDate(invoicedDateFrom.getSelectedDate());

        String invoicedDateSearch= null;

				// Maps the invoiced operator index to a comparison; no match leaves the condition
				// out.
				if (invoicedDateValue.getSelectedIndex()==dateValue_EQUAL)
				{
	        invoicedDateSearch= "tblOfficePO.InvoicedDate = "+invoicedDt.getDBQueryDate();
				}
				else
				if (invoicedDateValue.getSelectedIndex()==dateValue_LESS_THAN)
				{
	        invoicedDateSearch= "tblOfficePO.InvoicedDate < "+invoicedDt.getDBQueryDate();
				}
				else
				if (invoicedDateValue.getSelectedIndex()==dateValue_LESS_THAN_OR_EQUAL)
				{
	        invoicedDateSearch= "tblOfficePO.InvoicedDate <= "+invoicedDt.getDBQueryDate();
				}
				else
				if (invoicedDateValue.getSelectedIndex()==dateValue_GREATER_THAN)
				{
	        invoicedDateSearch= "tblOfficePO.InvoicedDate > "+invoicedDt.getDBQueryDate();
				}
				else
				if (invoicedDateValue.getSelectedIndex()==dateValue_GREATER_THAN_OR_EQUAL)
				{
	        invoicedDateSearch= "tblOfficePO.InvoicedDate >= "+invoicedDt.getDBQueryDate();
				}

				if (invoicedDateSearch!=null)
				{
				  if (whereClause==null)
				  {
						whereClause= " where "+invoicedDateSearch;
					}
				  else
				  {
						whereClause+= " and "+invoicedDateSearch;
				  }
				}
			}

			// A non-empty invoice reference is formatted by SQLStringFormat and matched exactly
			// between single quotes.
			if (!invoiceReference.getText().equals(""))
			{
		    if (whereClause==null)
		    {
					whereClause= " where tblOfficePO.invoiceReference = '"+StringManager.SQLStringFormat(invoiceReference.getText())+"'";
				}
		    else
		    {
					whereClause+= " and tblOfficePO.invoiceReference = '"+StringManager.SQLStringFormat(invoiceReference.getText())+"'";
		    }
			}

			// The customer ID is found from the composed display name built in getCustomers.
			if (customerName.getSelectedIndex()!=0)
			{
		    if (whereClause==null)
		    {
					whereClause= " where tblOfficePO.CustomerID = "+getCustomerID((String)customerName.getSelectedItem());
				}
		    else
		    {
					whereClause+= " and tblOfficePO.CustomerID = "+getCustomerID((String)customerName.getSelectedItem());
		    }
			}

			// A group matches either through the order's own CustomerGroupID or through its
			// customer's membership in tblCustomerGroups. The two alternatives are wrapped in
			// parentheses so the "or" does not escape the surrounding "and" conditions.
			if (customerGroupName.getSelectedIndex()!=0)
			{
		    if (whereClause==null)
		    {
					whereClause= " where (tblOfficePO.CustomerGroupID = "+getCustomerGroupID((String)customerGroupName.getSelectedItem())+
					" or tblOfficePO.CustomerID in (select CustomerID from tblCustomerGroups where CustomerGroupID = "+getCustomerGroupID((String)customerGroupName.getSelectedItem())+"))";
				}
		    else
		    {
					whereClause+= " and (tblOfficePO.CustomerGroupID = "+getCustomerGroupID((String)customerGroupName.getSelectedItem())+
					" or tblOfficePO.CustomerID in (select CustomerID from tblCustomerGroups where CustomerGroupID = "+getCustomerGroupID((String)customerGroupName.getSelectedItem())+"))";
		    }
			}

			// A parent customer matches either through the order's own ParentCustomerID or through
			// its customer's ParentCustomerID, again inside parentheses.
			if (parentCustomerName.getSelectedIndex()!=0)
			{
		    if (whereClause==null)
		    {
					whereClause= " where (tblOfficePO.ParentCustomerID = "+getParentCustomerID((String)parentCustomerName.getSelectedItem())+
					" or tblOfficePO.CustomerID in (select ID from tblCustomer where ParentCustomerID = "+getParentCustomerID((String)parentCustomerName.getSelectedItem())+"))";
				}
		    else
		    {
					whereClause+= " and (tblOfficePO.ParentCustomerID = "+getParentCustomerID((String)parentCustomerName.getSelectedItem())+
					" or tblOfficePO.CustomerID in (select ID from tblCustomer where ParentCustomerID = "+getParentCustomerID((String)parentCustomerName.getSelectedItem())+"))";
		    }
			}

			// Keeps orders that have at least one item line in the chosen category.
			if (categoryName.getSelectedIndex()!=0)
			{
		    if (whereClause==null)
		    {
					whereClause= " where tblOfficePO.ID in (select OfficePOID from tblOfficePOItem where OfficePOCategoryID = "+getCategoryID((String)categoryName.getSelectedItem())+")";
				}
		    else
		    {
					whereClause+= " and tblOfficePO.ID in (select OfficePOID from tblOfficePOItem where OfficePOCategoryID = "+getCategoryID((String)categoryName.getSelectedItem())+")";
		    }
			}

			// Keeps orders that have at least one item line with the chosen brand. This can be a
			// different line from the one that matched the category filter.
			if (brand.getSelectedIndex()!=0)
			{
		    if (whereClause==null)
		    {
					whereClause= " where tblOfficePO.ID in (select OfficePOID from tblOfficePOItem where BrandID = "+getBrandID((String)brand.getSelectedItem())+")";
				}
		    else
		    {
					whereClause+= " and tblOfficePO.ID in (select OfficePOID from tblOfficePOItem where BrandID = "+getBrandID((String)brand.getSelectedItem())+")";
		    }
			}
		}

		// Null when no criterion added a condition.
		return whereClause;
	}
}
