/*
 * A Swing search panel that collects filter choices for sales discounts and turns them into an SQL
 * where clause. The constructor builds the layout: customer, customer group and brand boxes on
 * top, and operator-plus-date controls for the discount's from and end dates in a tab. After
 * construction, init() loads the three lookup lists from the database through Params.db_statement
 * into parallel ID/name vectors, then resets the controls. getWhereClause() reads the selections,
 * maps each chosen name back to its ID through those vectors, and joins the conditions with "and".
 * The lists must be loaded before getWhereClause() for names to resolve to real IDs.
 */
package com.welrira.hsl;

import com.welrira.textfields.AutoCompleteComboBox;
import com.welrira.textfields.LightDateField;
import com.standbysoft.component.date.swing.JDatePicker;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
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

class SalesDiscountSearch extends JPanel
{
	//{{{
	//class variables
	//{{{
	public final static String [] booleanValues = {
		""
		,"Yes"
		,"No"
	};
	/**
	 * These constants are indices into booleanValues, so index 0 is the blank entry.
	 */
	public final static int booleanValue_YES = 1;
	public final static int booleanValue_NO = 2;
	public final static String booleanValue_YES_VAL = "Yes";
	public final static String booleanValue_NO_VAL = "No";
	//}}}
	//{{{
	public final static String [] matchingValues = {
		"Starts with"
		,"Contains"
		,"Ends with"
	};
	/**
	 * Indices into matchingValues, in the same order as the array.
	 */
	public final static int matchingValue_STARTS_WITH = 0;
	public final static int matchingValue_CONTAINS = 1;
	public final static int matchingValue_ENDS_WITH = 2;
	//}}}
	//{{{
	public final static String [] dateValues = {
		"="
		,"<"
		,"<="
		,">"
		,">="
		,"between"
	};
	/**
	 * Indices into dateValues. getWhereClause compares a combo's selected index against these, so
	 * the array order and these numbers must stay in step. The SQL operator text is written out
	 * separately in getWhereClause, not read from the array.
	 */
	public final static int dateValue_EQUAL = 0;
	public final static int dateValue_LESS_THAN = 1;
	public final static int dateValue_LESS_THAN_OR_EQUAL = 2;
	public final static int dateValue_GREATER_THAN = 3;
	public final static int dateValue_GREATER_THAN_OR_EQUAL = 4;
	public final static int dateValue_BETWEEN = 5;
	//}}}
	//}}}

	//{{{ class instance variables
	private Object parent;
	/**
	 * Owner window for the error dialog shown by loadDropdowns.
	 */
	private JFrame parentFrame;
	/**
	 * The three lookup boxes start empty. Their item lists are replaced by getCustomers,
	 * getCustomerGroups and getBrands.
	 */
	private AutoCompleteComboBox customerName = new AutoCompleteComboBox(new Vector());
	private AutoCompleteComboBox customerGroupName = new AutoCompleteComboBox(new Vector());
	private AutoCompleteComboBox brand = new AutoCompleteComboBox(new Vector());
	/**
	 * Operator chooser for the discount's FromDate. fromDateFrom holds the date, and fromDateTo is
	 * the upper bound used only when "between" is chosen.
	 */
	private JComboBox fromDateValue = new JComboBox(dateValues);
	private JDatePicker fromDateFrom;
	private JLabel fromDateToLabel = new JLabel("  and: ");
	private JDatePicker fromDateTo;
	/**
	 * Same arrangement as the from-date controls, but applied to the discount's ToDate.
	 */
	private JComboBox toDateValue = new JComboBox(dateValues);
	private JDatePicker toDateFrom;
	private JLabel toDateToLabel = new JLabel("  and: ");
	private JDatePicker toDateTo;
	//}}}

	//{{{ instance variables
	private Vector<Integer> customerIDs = new Vector<Integer>();
	/**
	 * Each pair of vectors is parallel: element i of the ID vector belongs to element i of the
	 * name vector. Index 0 always holds ID 0 and an empty name, which the combos show as "no
	 * filter".
	 */
	private Vector<String> customerNames = new Vector<String>();
	private Vector<Integer> customerGroupIDs = new Vector<Integer>();
	private Vector<String> customerGroupNames = new Vector<String>();
	private Vector<Integer> brandIDs = new Vector<Integer>();
	private Vector<String> brandNames = new Vector<String>();
	//}}}

	//{{{ constructor
	SalesDiscountSearch(Object parent, JFrame parentFrame)
	{
		this.parent = parent;
		this.parentFrame = parentFrame;

		// The date pickers are created inside setupPanel, through detailsPanel(). Methods that
		// touch them, such as clear and addKeyListener, therefore need the constructor to have
		// finished.
		setupPanel();
	}
	//}}}
	
	//{{{ setupPanel()
	private void setupPanel()
	{
		customerName.setEditable(true);
		customerName.setBackground(Color.white);
		customerName.setStrict(true);

		customerGroupName.setEditable(true);
		customerGroupName.setBackground(Color.white);
		customerGroupName.setStrict(true);

		brand.setEditable(true);
		brand.setBackground(Color.white);
		brand.setStrict(true);

		JPanel row0Panel = new JPanel();
		// Label rows use no horizontal gap but a 5-pixel side border. Field rows use a 5-pixel
		// FlowLayout gap instead, so labels and fields start at the same inset.
		row0Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		row0Panel.add(new JLabel("Customer:"));
		row0Panel.setBorder(new EmptyBorder(0, 5, 0, 5));

		JPanel row1Panel = new JPanel();
		row1Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
		row1Panel.add(customerName);

		JPanel row2Panel = new JPanel();
		row2Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		row2Panel.add(new JLabel("Customer group:"));
		row2Panel.setBorder(new EmptyBorder(0, 5, 0, 5));

		JPanel row3Panel = new JPanel();
		row3Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
		row3Panel.add(customerGroupName);

		JPanel row4Panel = new JPanel();
		row4Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		row4Panel.add(new JLabel("Brand:"));
		row4Panel.setBorder(new EmptyBorder(0, 5, 0, 5));

		JPanel row5Panel = new JPanel();
		row5Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
		row5Panel.add(brand);

		// Stacks label/field pairs with 2 pixels between a label and its field, and 5 pixels after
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

		JPanel titlePanel = new JPanel();
		titlePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		titlePanel.add(titleBox1);

		JPanel detailsPanel = new JPanel();
		detailsPanel.setLayout(new BorderLayout());
			detailsPanel.add(titlePanel, BorderLayout.NORTH);

		JTabbedPane salesDiscountPane = new JTabbedPane();
			// This calls the detailsPanel() method, which builds the date controls, not the local
			// variable of the same name declared above.
			salesDiscountPane.add("Details", detailsPanel());

		setLayout(new BorderLayout(0, 10));
		// The customer/group/brand block sits at the top, and the tabbed date section fills the
		// rest of the panel.
		add(detailsPanel, BorderLayout.NORTH);
		add(salesDiscountPane, BorderLayout.CENTER);
		setBorder(new EmptyBorder(5, 5, 5, 5));
	}
	//}}}

	//{{{ detailsPanel()
	private JPanel detailsPanel()
	{
		//{{{ create components
		fromDateValue.setEditable(false);
		// Copies a plain panel's background so the non-editable operator combo blends with the
		// form.
		fromDateValue.setBackground((new JPanel()).getBackground());
		fromDateValue.setPreferredSize(new Dimension(70, 20));
		// Shows the second date and its "and:" label only while "between" is selected. Any other
		// operator hides them, and getWhereClause then ignores that second date.
		fromDateValue.addActionListener(
			new ActionListener()
			{
				public void actionPerformed(ActionEvent ae)
				{
					if (fromDateValue.getSelectedIndex() == dateValue_BETWEEN)
					{
						fromDateToLabel.setVisible(true);
						fromDateTo.setVisible(true);
					}
					else
					{
						fromDateToLabel.setVisible(false);
						fromDateTo.setVisible(false);
					}
				}
			}
		);

		// Before the picker commits typed text, any month or year the user left out is filled from
		// Params.getCurrentDate(). If that lookup throws, the field stays unset and the commit
		// still goes ahead.
		fromDateFrom = new JDatePicker()
		{
			public void commitEdit()
			{
				if (!dateModel.isSet(Calendar.MONTH))
				{
					try
					{
						dateModel.set(Calendar.MONTH, Params.getCurrentDate().get(Calendar.MONTH));
					}
					catch(Exception e)
					{
					}
				}

				if (!dateModel.isSet(Calendar.YEAR))
				{
					try
					{
						dateModel.set(Calendar.YEAR, Params.getCurrentDate().get(Calendar.YEAR));
					}
					catch(Exception e)
					{
					}
				}

				super.commitEdit();
			}
		};
		fromDateFrom.setPreferredSize(new Dimension(110, 20));
		fromDateFrom.setEditable(true);

		// Same fill-in of a missing month and year as the first picker. The other two pickers
		// below repeat it as well.
		fromDateTo = new JDatePicker()
		{
			public void commitEdit()
			{
				if (!dateModel.isSet(Calendar.MONTH))
				{
					try
					{
						dateModel.set(Calendar.MONTH, Params.getCurrentDate().get(Calendar.MONTH));
					}
					catch(Exception e)
					{
					}
				}

				if (!dateModel.isSet(Calendar.YEAR))
				{
					try
					{
						dateModel.set(Calendar.YEAR, Params.getCurrentDate().get(Calendar.YEAR));
					}
					catch(Exception e)
					{
					}
				}

				super.commitEdit();
			}
		};
		fromDateTo.setPreferredSize(new Dimension(110, 20));
		fromDateTo.setEditable(true);

		// The combo starts on "=" and its listener only runs on a change, so the upper-bound
		// controls must be hidden here.
		fromDateToLabel.setVisible(false);
		fromDateTo.setVisible(false);

		toDateValue.setEditable(false);
		toDateValue.setBackground((new JPanel()).getBackground());
		toDateValue.setPreferredSize(new Dimension(70, 20));
		toDateValue.addActionListener(
			new ActionListener()
			{
				public void actionPerformed(ActionEvent ae)
				{
					if (toDateValue.getSelectedIndex() == dateValue_BETWEEN)
					{
						toDateToLabel.setVisible(true);
						toDateTo.setVisible(true);
					}
					else
					{
						toDateToLabel.setVisible(false);
						toDateTo.setVisible(false);
					}
				}
			}
		);

		toDateFrom = new JDatePicker()
		{
			public void commitEdit()
			{
				if (!dateModel.isSet(Calendar.MONTH))
				{
					try
					{
						dateModel.set(Calendar.MONTH, Params.getCurrentDate().get(Calendar.MONTH));
					}
					catch(Exception e)
					{
					}
				}

				if (!dateModel.isSet(Calendar.YEAR))
				{
					try
					{
						dateModel.set(Calendar.YEAR, Params.getCurrentDate().get(Calendar.YEAR));
					}
					catch(Exception e)
					{
					}
				}

				super.commitEdit();
			}
		};
		toDateFrom.setPreferredSize(new Dimension(110, 20));
		toDateFrom.setEditable(true);

		toDateTo = new JDatePicker()
		{
			public void commitEdit()
			{
				if (!dateModel.isSet(Calendar.MONTH))
				{
					try
					{
						dateModel.set(Calendar.MONTH, Params.getCurrentDate().get(Calendar.MONTH));
					}
					catch(Exception e)
					{
					}
				}

				if (!dateModel.isSet(Calendar.YEAR))
				{
					try
					{
						dateModel.set(Calendar.YEAR, Params.getCurrentDate().get(Calendar.YEAR));
					}
					catch(Exception e)
					{
					}
				}

				super.commitEdit();
			}
		};
		toDateTo.setPreferredSize(new Dimension(110, 20));
		toDateTo.setEditable(true);

		toDateToLabel.setVisible(false);
		toDateTo.setVisible(false);
		//}}}

		//{{{ components on panels
		JPanel fromDatePanel = new JPanel();
		fromDatePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		fromDatePanel.add(fromDateValue);
		fromDatePanel.add(new JLabel("  "));
		fromDatePanel.add(fromDateFrom);
		fromDatePanel.add(fromDateToLabel);
		fromDatePanel.add(fromDateTo);

		JPanel toDatePanel = new JPanel();
		toDatePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		toDatePanel.add(toDateValue);
		toDatePanel.add(new JLabel("  "));
		toDatePanel.add(toDateFrom);
		toDatePanel.add(toDateToLabel);
		toDatePanel.add(toDateTo);

		JPanel labelsPanel = new JPanel();
		// A two-row grid for the field labels, placed beside a matching two-row grid of date
		// panels, so each label sits next to its row.
		labelsPanel.setLayout(new GridLayout(2, 0, 0, 7));
		labelsPanel.add(new JLabel("From date: "));
		labelsPanel.add(new JLabel("End date: "));

		JPanel fieldsPanel = new JPanel();
		fieldsPanel.setLayout(new GridLayout(2, 0, 0, 3));
		fieldsPanel.add(fromDatePanel);
		fieldsPanel.add(toDatePanel);

		JPanel detailsPanel = new JPanel();
		detailsPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		detailsPanel.add(labelsPanel);
		detailsPanel.add(fieldsPanel);
		detailsPanel.setBorder(new EmptyBorder(5, 5, 5, 0));

		return detailsPanel;
		//}}}
	}
	//}}}

	//{{{ getCustomerName(int customerID)
	private String getCustomerName(int customerID)
	{
		// Reverse lookup by ID through the parallel vectors. Returns null when the ID is not
		// loaded.
		String customerName = null;

		int i = customerIDs.indexOf(new Integer(customerID));
		if (i >= 0)
		{
			customerName = customerNames.elementAt(i);
		}

		return customerName;
	}
	//}}}
	//{{{ getCustomerID(String customerName)
	private int getCustomerID(String customerName)
	{
		// Name-to-ID lookup. An unknown name yields 0, the same ID as the blank placeholder. If
		// two entries share a display name, indexOf returns the first, so the first one's ID wins.
		// Example: names ["", "Acme"] with IDs [0, 12] gives "Acme" → 12.
		Integer customerID = new Integer(0);

		int i = customerNames.indexOf(customerName);
		if (i >= 0)
		{
			customerID = customerIDs.elementAt(i);
		}

		return customerID.intValue();
	}
	//}}}
	//{{{ getCustomers()
	private void getCustomers()
	throws Exception
	{
		// Reset the lists and seed the placeholder at index 0, which clear() and getWhereClause
		// rely on.
		customerIDs.removeAllElements();
		customerNames.removeAllElements();
		customerIDs.addElement(new Integer(0));
		customerNames.addElement(new String(""));

		// The left join keeps customers that have no address row. Their address columns come back
		// null.
		String query = " select tblCustomer.ID,"
			+ "\t tblCustomer.TradingName,"
			+ "        tblAddress.Line1,"
			+ "        tblAddress.Line2,"
			+ "        tblAddress.Line3,"
			+ "        tblAddress.Town,"
			+ "        tblAddress.County,"
			+ "        tblAddress.Postcode,"
			+ "        tblAddress.Country"
			+ " from   tblCustomer left join tblAddress on"
			+ "     tblAddress.ID = tblCustomer.AddressID"
			+ " order by tblCustomer.TradingName";

		try
		{
			ResultSet resultSet = Params.db_statement.executeQuery(query);
			while(resultSet.next())
			{
				int customerID = resultSet.getInt(1);
				String customerName = resultSet.getString(2);
				String addressLine1 = resultSet.getString(3);
				resultSet.getString(4);
				resultSet.getString(5);
				String addressTown = resultSet.getString(6);
				resultSet.getString(7);
				String addressPostcode = resultSet.getString(8);
				resultSet.getString(9);

				// Customers with a null trading name are left out of both vectors, so they cannot
				// be chosen.
				if (customerName != null)
				{
					// The stored name is the composed display string from Params.getCustomerName,
					// not the raw trading name. getCustomerID looks up this same string, which
					// keeps the name and ID paired.
					customerName = Params.getCustomerName(customerName.trim()
						, addressLine1
						, addressTown
						, addressPostcode);

					customerIDs.addElement(new Integer(customerID));
					customerNames.addElement(customerName);
				}
			}
			resultSet.close();
		}
		catch(SQLException ex)
		{
			// Rewraps a database error as a plain Exception with its SQL state and vendor code,
			// for display by loadDropdowns. Other exceptions pass through unchanged.
			throw new Exception(ex.getMessage() + " ["
				+ ex.getSQLState() + "]"
				+ " Database error code:" + ex.getErrorCode());
		}

		// Remembers the current text before the item list is replaced, and reselects it
		// afterwards, so a reload keeps the user's choice if it still exists.
		String currValue = (String)customerName.getSelectedItem();
		customerName.setDataList(customerNames);
		if (currValue != null)
		{
			customerName.setSelectedItem(currValue);
		}

		customerName.setPreferredSize(new Dimension(700, 20));
	}
	//}}}
	//{{{ getCustomerGroupName(int customerGroupID)
	private String getCustomerGroupName(int customerGroupID)
	{
		// Reverse lookup by group ID. Returns null if the ID is absent.
		String customerGroupName = null;

		int i = customerGroupIDs.indexOf(new Integer(customerGroupID));
		if (i >= 0)
		{
			customerGroupName = customerGroupNames.elementAt(i);
		}

		return customerGroupName;
	}
	//}}}
	//{{{ getCustomerGroupID(String customerGroupName)
	private int getCustomerGroupID(String customerGroupName)
	{
		// Returns 0 (the placeholder's ID) for an unknown group name. With duplicate names, the
		// first match wins.
		Integer customerGroupID = new Integer(0);

		int i = customerGroupNames.indexOf(customerGroupName);
		if (i >= 0)
		{
			customerGroupID = customerGroupIDs.elementAt(i);
		}

		return customerGroupID.intValue();
	}
	//}}}
	//{{{ getCustomerGroups()
	private void getCustomerGroups()
	throws Exception
	{
		// Reseed with the ID 0 / empty-name placeholder at index 0.
		customerGroupIDs.removeAllElements();
		customerGroupNames.removeAllElements();
		customerGroupIDs.addElement(new Integer(0));
		customerGroupNames.addElement(new String(""));

		String query = " select ID,"
			+ "        Name"
			+ " from   tblCustomerGroup"
			+ " order by Name";

		try
		{
			ResultSet resultSet = Params.db_statement.executeQuery(query);
			while(resultSet.next())
			{
				int customerGroupID = resultSet.getInt(1);
				// Unlike customers and brands, group names are neither trimmed nor skipped when
				// null.
				String customerGroupName = resultSet.getString(2);

				customerGroupIDs.addElement(new Integer(customerGroupID));
				customerGroupNames.addElement(customerGroupName);
			}
			resultSet.close();
		}
		catch(SQLException ex)
		{
			throw new Exception(ex.getMessage() + " ["
				+ ex.getSQLState() + "]"
				+ " Database error code:" + ex.getErrorCode());
		}

		// Keeps the current selection across the list reload.
		String currValue = (String)customerGroupName.getSelectedItem();
		customerGroupName.setDataList(customerGroupNames);
		if (currValue != null)
		{
			customerGroupName.setSelectedItem(currValue);
		}

		customerGroupName.setPreferredSize(new Dimension(400, 20));
	}
	//}}}
	
	//{{{ getBrandName(int brandID)
	private String getBrandName(int brandID)
	{
		// Reverse lookup by brand ID. Returns null if not found.
		String brandName = null;

		int i = brandIDs.indexOf(new Integer(brandID));
		if (i >= 0)
		{
			brandName = brandNames.elementAt(i);
		}

		return brandName;
	}
	//}}}
	//{{{ getBrandID(String brandName)
	private int getBrandID(String brandName)
	{
		// Returns 0 for an unknown brand name. The first duplicate match wins.
		Integer brandID = new Integer(0);

		int i = brandNames.indexOf(brandName);
		if (i >= 0)
		{
			brandID = brandIDs.elementAt(i);
		}

		return brandID.intValue();
	}
	//}}}
	//{{{ getBrands()
	private void getBrands()
	throws Exception
	{
		// Reseed with the placeholder at index 0.
		brandIDs.removeAllElements();
		brandNames.removeAllElements();
		brandIDs.addElement(new Integer(0));
		brandNames.addElement(new String(""));

		String query = " select ID,"
			+ "\t Name"
			+ " from\t tblBrand"
			+ " order by Name";

		try
		{
			ResultSet resultSet = Params.db_statement.executeQuery(query);
			while(resultSet.next())
			{
				int brandID = resultSet.getInt(1);
				String brandName = resultSet.getString(2);

				// Brand names are trimmed, but a null name is still added, keeping its ID paired
				// at the same index.
				if (brandName != null)
				{
					brandName = brandName.trim();
				}

				brandIDs.addElement(new Integer(brandID));
				brandNames.addElement(brandName);
			}
			resultSet.close();
		}
		catch(SQLException ex)
		{
			throw new Exception(ex.getMessage() + " ["
				+ ex.getSQLState() + "]"
				+ " Database error code:" + ex.getErrorCode());
		}

		// Keeps the current selection across the list reload.
		String currValue = (String)brand.getSelectedItem();
		brand.setDataList(brandNames);
		if (currValue != null)
		{
			brand.setSelectedItem(currValue);
		}

		brand.setPreferredSize(new Dimension(200, 20));
	}
	//}}}
	
	//{{{ loadDropdowns()
	public void loadDropdowns()
	{
		// Loads customers, then groups, then brands. A failure stops the remaining loads, leaves
		// the lists already loaded in place, and shows the message in a dialog owned by
		// parentFrame.
		try
		{
			getCustomers();
			getCustomerGroups();
			getBrands();
		}
		catch(Exception ex)
		{
			JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}
	}
	//}}}
	//{{{ init()
	public void init()
	{
		// Reload first so that clear() can select the fresh placeholders at index 0.
		loadDropdowns();
		clear();
		customerName.requestFocus();
	}
	//}}}
	//{{{ clear()
	public void clear()
	{
		// Index 0 is the empty placeholder in each lookup box and "=" in each operator box.
		// Together with null dates, this leaves getWhereClause with nothing to filter, so it
		// returns null.
		customerName.setSelectedIndex(0);
		customerGroupName.setSelectedIndex(0);
		brand.setSelectedIndex(0);

		fromDateValue.setSelectedIndex(0);
		fromDateFrom.setSelectedDate(null);
		fromDateTo.setSelectedDate(null);
		toDateValue.setSelectedIndex(0);
		toDateFrom.setSelectedDate(null);
		toDateTo.setSelectedDate(null);
		customerName.requestFocus();
	}
	//}}}
	//{{{ addKeyListener(KeyListener l)
	public void addKeyListener(KeyListener l)
	{
		// Attaches the listener to every input control instead of to the panel itself, so key
		// events from any field reach it.
		customerName.addKeyListener(l);
		customerGroupName.addKeyListener(l);
		brand.addKeyListener(l);
		fromDateValue.addKeyListener(l);
		fromDateFrom.addKeyListener(l);
		fromDateTo.addKeyListener(l);
		toDateValue.addKeyListener(l);
		toDateFrom.addKeyListener(l);
		toDateTo.addKeyListener(l);
	}
	//}}}
	//{{{ requestFocus()
	public void requestFocus()
	{
		// Sends focus to the first input rather than to the panel.
		customerName.requestFocus();
	}
	//}}}

	//{{{ getWhereClause()
	public String getWhereClause()
	throws Exception
	{
		// Stays null when no filter is set. The first condition is prefixed " where ", and each
		// later one " and ". Example: customer ID 12 and brand ID 3 give " where
		// tblSalesDiscount.CustomerID = 12 and tblSalesDiscount.BrandID = 3".
		String whereClause = null;

		//{{{ customer name
		if (customerName.getSelectedIndex() != 0)
		{
			if (whereClause == null)
			{
				whereClause = " where tblSalesDiscount.CustomerID = " + getCustomerID((String)customerName.getSelectedItem());
			}
			else
			{
				whereClause += " and tblSalesDiscount.CustomerID = " + getCustomerID((String)customerName.getSelectedItem());
			}
		}
		//}}}

		//{{{ customer group name
		if (customerGroupName.getSelectedIndex() != 0)
		{
			if (whereClause == null)
			{
				// Matches discounts set for the group itself, or set for any customer listed in
				// that group in tblCustomerGroups. The same group ID is used in both parts of the
				// condition.
				whereClause = " where (tblSalesDiscount.CustomerGroupID = " + getCustomerGroupID((String)customerGroupName.getSelectedItem())
						+ " or tblSalesDiscount.CustomerID in (select CustomerID from tblCustomerGroups where CustomerGroupID = "
						+ getCustomerGroupID((String)customerGroupName.getSelectedItem())
						+ "))";
			}
			else
			{
				whereClause += " and (tblSalesDiscount.CustomerGroupID = " + getCustomerGroupID((String)customerGroupName.getSelectedItem())
						+ " or tblSalesDiscount.CustomerID in (select CustomerID from tblCustomerGroups where CustomerGroupID = "
						+ getCustomerGroupID((String)customerGroupName.getSelectedItem())
						+ "))";
			}
		}
		//}}}
		
		//{{{ brand
		if (brand.getSelectedIndex() != 0)
		{
			if (whereClause == null)
			{
				whereClause = " where tblSalesDiscount.BrandID = " + getBrandID((String)brand.getSelectedItem());;
			}
			else
			{
				whereClause += " and tblSalesDiscount.BrandID = " + getBrandID((String)brand.getSelectedItem());;
			}
		}
		//}}}

		//{{{ fromDate
		if (fromDateValue.getSelectedIndex() == dateValue_BETWEEN)
		{
			// "between" needs both dates. If either is missing, no FromDate condition is added at
			// all.
			if (fromDateFrom.getSelectedDate() != null
				&& fromDateTo.getSelectedDate() != null)
			{
				// LightDateField converts each picked date into the literal text the database
				// expects, using Params' display and database formats. That text is concatenated
				// straight into the clause.
				LightDateField startDtFrom = new LightDateField();
				startDtFrom.setDisplayFormat(Params.dateFormat
					, Params.dateDelimiter
					, Params.dateDBFormat);
				startDtFrom.setDate(fromDateFrom.getSelectedDate());
				LightDateField startDtTo = new LightDateField();
				startDtTo.setDisplayFormat(Params.dateFormat
					, Params.dateDelimiter
					, Params.dateDBFormat);
				startDtTo.setDate(fromDateTo.getSelectedDate());

				String fromDateSearch = "tblSalesDiscount.FromDate between "
					+ startDtFrom.getDBQueryDate()
					+ " and "
					+ startDtTo.getDBQueryDate();

				if (whereClause == null)
				{
					whereClause = " where " + fromDateSearch;
				}
				else
				{
					whereClause += " and " + fromDateSearch;
				}
			}
		}
		else if (fromDateFrom.getSelectedDate() != null)
		{
			LightDateField startDt = new LightDateField();
			startDt.setDisplayFormat(Params.dateFormat
				, Params.dateDelimiter
				, Params.dateDBFormat);
			startDt.setDate(fromDateFrom.getSelectedDate());

			String fromDateSearch = null;
			if (fromDateValue.getSelectedIndex() == dateValue_EQUAL)
			{
				fromDateSearch = "tblSalesDiscount.FromDate = " + startDt.getDBQueryDate();
			}
			else if (fromDateValue.getSelectedIndex() == dateValue_LESS_THAN)
			{
				fromDateSearch = "tblSalesDiscount.FromDate < " + startDt.getDBQueryDate();
			}
			else if (fromDateValue.getSelectedIndex() == dateValue_LESS_THAN_OR_EQUAL)
			{
				fromDateSearch = "tblSalesDiscount.FromDate <= " + startDt.getDBQueryDate();
			}
			else if (fromDateValue.getSelectedIndex() == dateValue_GREATER_THAN)
			{
				fromDateSearch = "tblSalesDiscount.FromDate > " + startDt.getDBQueryDate();
			}
			else if (fromDateValue.getSelectedIndex() == dateValue_GREATER_THAN_OR_EQUAL)
			{
				fromDateSearch = "tblSalesDiscount.FromDate >= " + startDt.getDBQueryDate();
			}

			// Stays null only if the selected index matches none of the five operators, and then
			// no condition is added.
			if (fromDateSearch != null)
			{
				if (whereClause == null)
				{
					whereClause = " where " + fromDateSearch;
				}
				else
				{
					whereClause += " and " + fromDateSearch;
				}
			}
		}
		//}}}

		//{{{ toDate
		if (toDateValue.getSelectedIndex() == dateValue_BETWEEN)
		{
			// ToDate follows the same rules as FromDate: "between" needs both dates, and the other
			// operators use only the first picker.
			if (toDateFrom.getSelectedDate() != null
				&& toDateTo.getSelectedDate() != null)
			{
				LightDateField endDtFrom = new LightDateField();
				endDtFrom.setDisplayFormat(Params.dateFormat
					, Params.dateDelimiter
					, Params.dateDBFormat);
				endDtFrom.setDate(toDateFrom.getSelectedDate());
				LightDateField endDtTo = new LightDateField();
				endDtTo.setDisplayFormat(Params.dateFormat
					, Params.dateDelimiter
					, Params.dateDBFormat);
				endDtTo.setDate(toDateTo.getSelectedDate());

				String toDateSearch = "tblSalesDiscount.ToDate between "
					+ endDtFrom.getDBQueryDate()
					+ " and "
					+ endDtTo.getDBQueryDate();

				if (whereClause == null)
				{
					whereClause = " where " + toDateSearch;
				}
				else
				{
					whereClause += " and " + toDateSearch;
				}
			}
		}
		else if (toDateFrom.getSelectedDate() != null)
		{
			// Formats the single end date for the comparison operators.
			LightDateField endDt = new LightDateField();
			endDt.setDisplayFormat(Params.dateFormat
				, Params.dateDelimiter
				, Params.dateDBFormat);
			endDt.setDate(toDateFrom.getSelectedDate());

			String toDateSearch = null;
			if (toDateValue.getSelectedIndex() == dateValue_EQUAL)
			{
				toDateSearch = "tblSalesDiscount.ToDate = " + endDt.getDBQueryDate();
			}
			else if (toDateValue.getSelectedIndex() == dateValue_LESS_THAN)
			{
				toDateSearch = "tblSalesDiscount.ToDate < " + endDt.getDBQueryDate();
			}
			else if (toDateValue.getSelectedIndex() == dateValue_LESS_THAN_OR_EQUAL)
			{
				toDateSearch = "tblSalesDiscount.ToDate <= " + endDt.getDBQueryDate();
			}
			else if (toDateValue.getSelectedIndex() == dateValue_GREATER_THAN)
			{
				toDateSearch = "tblSalesDiscount.ToDate > " + endDt.getDBQueryDate();
			}
			else if (toDateValue.getSelectedIndex() == dateValue_GREATER_THAN_OR_EQUAL)
			{
				toDateSearch = "tblSalesDiscount.ToDate >= " + endDt.getDBQueryDate();
			}

			// Appended after every other condition, so the clause order is customer, group, brand,
			// from date, then end date.
			if (toDateSearch != null)
			{
				if (whereClause == null)
				{
					whereClause = " where " + toDateSearch;
				}
				else
				{
					whereClause += " and " + toDateSearch;
				}
			}
		}
		//}}}

		return whereClause;
	}
	//}}}
}
