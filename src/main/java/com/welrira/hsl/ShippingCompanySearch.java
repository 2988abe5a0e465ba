/*
 * Builds the search-criteria panel for shipping companies: a name combo filled from the database
 * and free-text fields for address, postcode and contact details, which getWhereClause turns into
 * an SQL where fragment. getShippingCompanies reads ID and Name rows from tblShippingCompany into
 * two parallel vectors, with a blank entry at index 0 carrying ID 0. The combo shows the names,
 * and getShippingCompanyID maps the chosen name back to its ID by shared index. init must load the
 * dropdowns before clear, so that clear can select the blank entry; otherwise the combo may still
 * be empty.
 */
package com.welrira.hsl;

import com.welrira.textfields.AutoCompleteComboBox;
import com.welrira.textfields.TextField;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.KeyListener;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

class ShippingCompanySearch extends JPanel
{
	/**
	 * Index 0 is blank, so booleanValue_YES (1) gives "Yes" and booleanValue_NO (2) gives "No" for
	 * the two _VAL constants below.
	 */
	public static final String[] booleanValues = {"", "Yes", "No"};
	public static final int booleanValue_YES = 1, booleanValue_NO = 2;
	public static final String booleanValue_YES_VAL = 
		                                                            booleanValues[booleanValue_YES];
	public static final String booleanValue_NO_VAL = 
		                                                            booleanValues[booleanValue_NO];
	
	/**
	 * The matchingValue_ constants are indexes into this array, for example matchingValue_CONTAINS
	 * (1) gives "Contains".
	 */
	public static final String[] matchingValues = {"Starts with", "Contains", "Ends with"};
	public static final int matchingValue_STARTS_WITH = 0, matchingValue_CONTAINS = 1, 
		                          matchingValue_ENDS_WITH = 2;
	
	private Object parent;
	private JFrame parentFrame;

	
	/**
	 * Starts empty; getShippingCompanies fills it with the loaded names, the first being the blank
	 * "no filter" entry.
	 */
	private AutoCompleteComboBox shippingCompanyName = 
		                                                new AutoCompleteComboBox(new Vector<String>());
	
	private TextField
		shippingCompanyAddress = new TextField(20),
		shippingCompanyPostcode = new TextField(8),
		shippingCompanyPhoneNumber = new TextField(14),
		shippingCompanyFaxNumber = new TextField(14),
		shippingCompanyEmailAddress = new TextField(20);
	
	/**
	 * Parallel to shippingCompanyNames: position i in each vector describes the same company, so
	 * both must always be cleared and appended together.
	 */
	private Vector<Integer> shippingCompanyIDs = new Vector<Integer>();
	private Vector<String> shippingCompanyNames = new Vector<String>();
	
	// Constructors
	ShippingCompanySearch(Object parent, JFrame parentFrame)
	{
		this.parent = parent;
		this.parentFrame = parentFrame;
		
		setupPanel();
	}

	private void setupPanel()
	{
		// Editable so the user can type a name; setStrict and the rest of the combo's behaviour
		// come from the AutoCompleteComboBox class.
		shippingCompanyName.setEditable(true);
		shippingCompanyName.setBackground(Color.white);
		shippingCompanyName.setStrict(true);
		
		// Create the panel to hold the name label
		JPanel row0Panel = new JPanel();
		row0Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		row0Panel.add(new JLabel("Name:"));
		row0Panel.setBorder(new EmptyBorder(0, 5, 0, 5));
		
		// Create the panel to hold the name combo
		JPanel row1Panel = new JPanel();
		row1Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
		row1Panel.add(shippingCompanyName);
		
		// Place the name label above the name combo
		Box titleBox1 = Box.createVerticalBox();
		titleBox1.add(row0Panel);
		titleBox1.add(Box.createVerticalStrut(2));
		titleBox1.add(row1Panel);
		
		// Put the label and combo into a single panel
		JPanel titlePanel = new JPanel();
		titlePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		titlePanel.add(titleBox1);
		
		// Put the title panel at the top of the details panel
		JPanel detailsPanel = new JPanel();
		detailsPanel.setLayout(new BorderLayout());
		detailsPanel.add(titlePanel, BorderLayout.NORTH);
		
		// The name row sits on top and the address and contact panels from detailsPanel() fill the
		// centre, with a 10-pixel vertical gap between them.
		this.setLayout(new BorderLayout(0, 10));
		this.add(detailsPanel, BorderLayout.NORTH);
		// Calls the detailsPanel() method, not the local variable of the same name used on the
		// line above.
		this.add(detailsPanel(), BorderLayout.CENTER);
		this.setBorder(new EmptyBorder(5, 5, 5, 5));
	}
	
	private JPanel detailsPanel()
	{
		// Put the fields in the correct panel
		JPanel shippingCompanyAddressPanel = new JPanel();
		shippingCompanyAddressPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		shippingCompanyAddressPanel.add(shippingCompanyAddress);
		
		JPanel shippingCompanyPostcodePanel = new JPanel();
		shippingCompanyPostcodePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		shippingCompanyPostcodePanel.add(shippingCompanyPostcode);
		
		JPanel shippingCompanyPhoneNumberPanel = new JPanel();
		shippingCompanyPhoneNumberPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		shippingCompanyPhoneNumberPanel.add(shippingCompanyPhoneNumber);
		
		JPanel shippingCompanyFaxNumberPanel = new JPanel();
		shippingCompanyFaxNumberPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		shippingCompanyFaxNumberPanel.add(shippingCompanyFaxNumber);
		
		JPanel shippingCompanyEmailAddressPanel = new JPanel();
		shippingCompanyEmailAddressPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		shippingCompanyEmailAddressPanel.add(shippingCompanyEmailAddress);
		
		// Make address labels panel
		JPanel shippingCompanyAddressLabelsPanel = new JPanel();
		// Labels and field panels are added in the same order to two grids of equal row count, so
		// row n of each grid pairs up; reordering one grid without the other would mislabel the
		// fields.
		shippingCompanyAddressLabelsPanel.setLayout(new GridLayout(2, 0, 0, 7));
		shippingCompanyAddressLabelsPanel.add(new JLabel("Address: "));
		shippingCompanyAddressLabelsPanel.add(new JLabel("Postcode: "));
		
		// Make address column and fields panel
		JPanel shippingCompanyAddressFieldsPanel = new JPanel();
		shippingCompanyAddressFieldsPanel.setLayout(new GridLayout(2, 0, 0, 3));
		shippingCompanyAddressFieldsPanel.add(shippingCompanyAddressPanel);
		shippingCompanyAddressFieldsPanel.add(shippingCompanyPostcodePanel);
		
		JPanel shippingCompanyAddressDetailsPanel = new JPanel();
		shippingCompanyAddressDetailsPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		shippingCompanyAddressDetailsPanel.add(shippingCompanyAddressLabelsPanel);
		shippingCompanyAddressDetailsPanel.add(shippingCompanyAddressFieldsPanel);
		
		// Put the address panel into a border with  title
		TitledBorder addTitleBorder = new TitledBorder(" Address ");
		addTitleBorder.setTitleColor(Params.titleColour);
		addTitleBorder.setTitleFont(Params.titleFont);
		shippingCompanyAddressDetailsPanel.setBorder(
			new CompoundBorder(addTitleBorder, new EmptyBorder(5, 5, 5, 5)));
		
		// Make contact labels panel
		JPanel shippingCompanyLabelsPanel = new JPanel();
		shippingCompanyLabelsPanel.setLayout(new GridLayout(3, 0, 0, 7));
		shippingCompanyLabelsPanel.add(new JLabel("Telephone:     "));
		shippingCompanyLabelsPanel.add(new JLabel("Fax: "));
		shippingCompanyLabelsPanel.add(new JLabel("Email: "));
		
		// Make contact fields panel
		JPanel shippingCompanyFieldsPanel = new JPanel();
		shippingCompanyFieldsPanel.setLayout(new GridLayout(3, 0, 0, 3));
		shippingCompanyFieldsPanel.add(shippingCompanyPhoneNumberPanel);
		shippingCompanyFieldsPanel.add(shippingCompanyFaxNumberPanel);
		shippingCompanyFieldsPanel.add(shippingCompanyEmailAddressPanel);
		
		// Make the contact detail panel by combining the sub panels
		JPanel shippingCompanyPanel = new JPanel();
		shippingCompanyPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		shippingCompanyPanel.add(shippingCompanyLabelsPanel);
		shippingCompanyPanel.add(shippingCompanyFieldsPanel);
		
		// Put the shippingCompany panel into a border with  title
		TitledBorder shippingCompanyTitleBorder = new TitledBorder(" Contact ");
		shippingCompanyTitleBorder.setTitleColor(Params.titleColour);
		shippingCompanyTitleBorder.setTitleFont(Params.titleFont);
		shippingCompanyPanel.setBorder(new CompoundBorder(shippingCompanyTitleBorder, 
			  new EmptyBorder(5, 5, 5, 5)));
		
		// Stack the address panel above the contact panel
		Box shippingCompanyAddressBox = Box.createVerticalBox();
		shippingCompanyAddressBox.add(shippingCompanyAddressDetailsPanel);
		shippingCompanyAddressBox.add(Box.createVerticalStrut(10));
		shippingCompanyAddressBox.add(shippingCompanyPanel);
		
		// Group the address and contact panels together on the left
		JPanel leftPanel = new JPanel();
		leftPanel.setLayout(new BorderLayout(0, 0));
		// Placing the box in NORTH keeps it at its preferred height instead of stretching it to
		// fill the panel.
		leftPanel.add(shippingCompanyAddressBox, BorderLayout.NORTH);
		leftPanel.setBorder(new EmptyBorder(0, 0, 0, 5));
		
		JPanel detailsPanel = new JPanel();
		detailsPanel.setLayout(new BorderLayout(0, 0));
		detailsPanel.add(leftPanel, BorderLayout.WEST);
		detailsPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		
		return detailsPanel;
	}

	// Get methods for shipping company combo lookups
	private String getShippingCompanyName(int shippingCompanyID)
	{
		String shippingCompanyName= null;
		int i = shippingCompanyIDs.indexOf(new Integer(shippingCompanyID));
		
		if(i >= 0)
		{
			shippingCompanyName = shippingCompanyNames.elementAt(i);
		}
		
		return shippingCompanyName;
	}
	
	/**
	 * Returns 0 both for the blank entry and for a name not in the list. With duplicate names,
	 * indexOf finds the first one, so the first company's ID is returned.
	 */
	private int getShippingCompanyID(String shippingCompanyName)
	{
		Integer shippingCompanyID = new Integer(0);
		int i = shippingCompanyNames.indexOf(shippingCompanyName);
		
		if(i >= 0)
		{
			shippingCompanyID = shippingCompanyIDs.elementAt(i);
		}
		
		return shippingCompanyID.intValue();
	}
	
	private void getShippingCompanies() throws Exception
	{
		// Both vectors are emptied before refilling so repeated loads don't append duplicates or
		// push the IDs and names out of step.
		shippingCompanyIDs.removeAllElements();
		shippingCompanyNames.removeAllElements();
		
		// Sentinel at index 0: blank name, ID 0. clear selects it, and getWhereClause treats index
		// 0 as "no name filter".
		shippingCompanyIDs.addElement(new Integer(0));
		shippingCompanyNames.addElement("");
		
		String query = " select ID,\t" +
									" Name" + 
								 " from\t" +
								 	" tblShippingCompany" + 
								 " order by Name";
		
		try
		{
			ResultSet resultSet = Params.db_statement.executeQuery(query);
			
			while(resultSet.next())
			{
				int shippingCompanyID = resultSet.getInt(1);
				String shippingCompanyName = resultSet.getString(2);
				
				// Names are trimmed for display and lookup. A null name is stored as null, which
				// keeps the two vectors aligned.
				if(shippingCompanyName != null)
				{
					shippingCompanyName = shippingCompanyName.trim();
				}
				
				shippingCompanyIDs.addElement(new Integer(shippingCompanyID));
				shippingCompanyNames.addElement(shippingCompanyName);
			}
			
			//close the result set
			resultSet.close();
		}
		catch(SQLException ex)
		{
			// Rewraps the driver error with its SQL state and vendor code. loadDropdowns then
			// shows the resulting message in a dialog.
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + 
				                  "] Database error code:" + ex.getErrorCode());
		}
		
		// Remembers the current selection so that reloading the list keeps the user's choice when
		// that name still exists.
		String currValue = (String)shippingCompanyName.getSelectedItem();
		shippingCompanyName.setDataList(shippingCompanyNames);
		if(currValue != null)
		{
			shippingCompanyName.setSelectedItem(currValue);
		}
		shippingCompanyName.setPreferredSize(new Dimension(500, 20));
	}
	
	/**
	 * Reports any load failure in an error dialog instead of passing it up, so callers such as
	 * init and show carry on with whatever list the combo already holds.
	 */
	public void loadDropdowns()
	{
		try
		{
			getShippingCompanies();
		}
		catch(Exception ex)
		{
			JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", 
				JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Loads first so the combo holds the blank entry that clear selects, then focuses the name
	 * field.
	 */
	public void init()
	{
		loadDropdowns();
		clear();
		shippingCompanyName.requestFocus();
	}

	public void clear()
	{
		// Blank the fields
		if(shippingCompanyName.getItemCount() > 0)
		{
			shippingCompanyName.setSelectedIndex(0);
		}
		shippingCompanyAddress.setText("");
		shippingCompanyPostcode.setText("");
		shippingCompanyPhoneNumber.setText("");
		shippingCompanyFaxNumber.setText("");
		shippingCompanyEmailAddress.setText("");
		
		// Set the first field at default focus
		shippingCompanyName.requestFocus();
	}
	
	/**
	 * Overrides the panel's own method to attach the listener to each input component, because key
	 * events reach the focused field rather than this container.
	 */
	public void addKeyListener(KeyListener l)
	{
		shippingCompanyName.addKeyListener(l);
		shippingCompanyAddress.addKeyListener(l);
		shippingCompanyPostcode.addKeyListener(l);
		shippingCompanyPhoneNumber.addKeyListener(l);
		shippingCompanyFaxNumber.addKeyListener(l);
		shippingCompanyEmailAddress.addKeyListener(l);
	}
	
	/**
	 * Overrides the panel's method so that focusing the panel puts the caret in the name combo.
	 */
	public void requestFocus()
	{
		shippingCompanyName.requestFocus();
	}

	// Double single quotes so typed text stays inside the SQL string literal
	private static String escape(String text)
	{
		// For example, O'Brien becomes O''Brien.
		return text.replace("'", "''");
	}

	/**
	 * Combines each non-empty criterion into a single fragment that starts with " where", joining
	 * later criteria with " and". Returns null when nothing is set. Example: address "Mill" plus
	 * telephone "01" gives " where tblShippingCompany.AddressID in (select ID from tblAddress
	 * where Line1 like '%Mill%' or ... ) and tblShippingCompany.Telephone like '%01%'".
	 */
	public String getWhereClause() throws Exception
	{
		String whereClause = null;
		
		// Name
		if(shippingCompanyName.getSelectedIndex() != 0)
		{
			if(whereClause == null)
			{
				// The filter uses the numeric ID, found from the selected name through the
				// parallel vectors, rather than matching on name text.
				whereClause = " where tblShippingCompany.ID = " + 
					            getShippingCompanyID((String)shippingCompanyName.getSelectedItem());
			}
			else
			{
				whereClause += " and tblShippingCompany.ID = " + 
					             getShippingCompanyID((String)shippingCompanyName.getSelectedItem());
			}
		}
			
		// Address
		if(!shippingCompanyAddress.getText().equals(""))
		{
			// Escaped once and reused across all six LIKE clauses.
			String address = escape(shippingCompanyAddress.getText());
			if(whereClause == null)
			{
				whereClause = 
					" where tblShippingCompany.AddressID in (select ID from tblAddress where " +
					"Line1 like '%" + address + 
					"%' or Line2 like '%" + address + 
					"%' or Line3 like '%" + address + 
				  "%' or Town like '%" + address + 
				  "%' or County like '%" + address + 
				  "%' or Country like '%" + address + "%')";
			}
			else
			{
				whereClause += " and tblShippingCompany.AddressID in (select ID from tblAddress where " +
					"Line1 like '%" + address + 
					"%' or Line2 like '%" + address + 
					"%' or Line3 like '%" + address + 
				  "%' or Town like '%" + address + 
				  "%' or County like '%" + address + 
				  "%' or Country like '%" + address + "%')";
			}
		}
		
		// Postcode
		if(!shippingCompanyPostcode.getText().equals(""))
		{
			if(whereClause == null)
			{
				whereClause = 
					" where tblShippingCompany.AddressID in (select ID from tblAddress where " + 
	        "Postcode like '%" + escape(shippingCompanyPostcode.getText()) + "%')";
			}
			else
			{
				whereClause += 
					" and tblShippingCompany.AddressID in (select ID from tblAddress where " + 
	        "Postcode like '%" + escape(shippingCompanyPostcode.getText()) + "%')";
			}
		}
		
		// Telephone
		if(!shippingCompanyPhoneNumber.getText().equals(""))
		{
			if(whereClause == null)
			{
				whereClause = " where tblShippingCompany.Telephone like '%" + 
					            escape(shippingCompanyPhoneNumber.getText()) + "%'";
			}
			else
			{
				whereClause += " and tblShippingCompany.Telephone like '%" + 
					             escape(shippingCompanyPhoneNumber.getText()) + "%'";
			}
		}
		
		// Fax
		if(!shippingCompanyFaxNumber.getText().equals(""))
		{
			if(whereClause == null)
			{
				whereClause = " where tblShippingCompany.Fax like '%" + 
					            escape(shippingCompanyFaxNumber.getText()) + "%'";
			}
			else
			{
				whereClause += " and tblShippingCompany.Fax like '%" + 
					             escape(shippingCompanyFaxNumber.getText()) + "%'";
			}
		}
		
		// Email
		if(!shippingCompanyEmailAddress.getText().equals(""))
		{
			if(whereClause == null)
			{
				whereClause = " where tblShippingCompany.EmailAddress like '%" + 
					             escape(shippingCompanyEmailAddress.getText()) + "%'";
			}
			else
			{
				whereClause += " and tblShippingCompany.EmailAddress like '%" + 
					             escape(shippingCompanyEmailAddress.getText()) + "%'";
			}
		}
		
		// Null, not an empty string, signals "no criteria", which the details window checks before
		// warning the user.
		return whereClause;
	}
}
