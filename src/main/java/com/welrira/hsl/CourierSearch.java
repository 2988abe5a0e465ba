/*
 * Builds a Swing form for searching couriers by name, address, postcode and contact details, and
 * turns what is entered into a SQL where clause. getCouriers fills the name dropdown from
 * tblCourier and keeps two parallel vectors of IDs and names, with a blank entry at index 0 that
 * means any courier. getCourierID maps the chosen name back to its ID when getWhereClause runs.
 * getWhereClause starts the first non-empty criterion with "where" and joins the rest with "and",
 * returning null when nothing is entered. init loads the dropdown before clear selects index 0, so
 * the blank entry exists when it is chosen.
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

class CourierSearch extends JPanel
{

	/**
	 * Index 0 is a blank choice, so the YES and NO constants below are the positions 1 and 2 of
	 * "Yes" and "No" in this array.
	 */
	public static final String[] booleanValues = new String[] { "", "Yes", "No" };
	public static final int booleanValue_YES = 1;
	public static final int booleanValue_NO = 2;
	public static final String booleanValue_YES_VAL = "Yes";
	public static final String booleanValue_NO_VAL = "No";

	/**
	 * The matchingValue constants are the positions of these three labels, 0 to 2.
	 */
	public static final String[] matchingValues = new String[] { "Starts with", "Contains", "Ends with" };
	public static final int matchingValue_STARTS_WITH = 0;
	public static final int matchingValue_CONTAINS = 1;
	public static final int matchingValue_ENDS_WITH = 2;

	private Object					parent;

	/**
	 * Owner window for the error dialog that loadDropdowns shows.
	 */
	private JFrame					parentFrame;

	/**
	 * Starts with an empty list; getCouriers later replaces it with courierNames.
	 */
	private AutoCompleteComboBox	courierName			= new AutoCompleteComboBox(new Vector());
	private TextField				courierAddress		= new TextField(20);
	private TextField				courierPostcode		= new TextField(8);
	private TextField				courierPhoneNumber	= new TextField(14);
	private TextField				courierFaxNumber	= new TextField(14);
	private TextField				courierEmailAddress	= new TextField(20);


	/**
	 * Kept parallel to courierNames: the ID at index i belongs to the name at index i, and index 0
	 * holds ID 0 for the blank entry.
	 */
	private Vector<Integer>		courierIDs	= new Vector<Integer>();

	/**
	 * Names are trimmed, but a null name from the database is still added so positions stay
	 * aligned with courierIDs.
	 */
	private Vector<String>		courierNames	= new Vector<String>();


	/**
	 * Only builds the layout; no courier data is read until loadDropdowns or init is called.
	 */
	CourierSearch(Object parent, JFrame parentFrame)
	{
		this.parent = parent;
		this.parentFrame = parentFrame;
		setupPanel();
	}


	private void setupPanel()
	{
		courierName.setEditable(true);

		courierName.setBackground(Color.white);
		courierName.setStrict(true);


		//NAME
		JPanel row0Panel = new JPanel();
		row0Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		row0Panel.add(new JLabel("Name:"));
		row0Panel.setBorder(new EmptyBorder(0, 5, 0, 5));

		//NAME field
		JPanel row1Panel = new JPanel();
		row1Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
		row1Panel.add(courierName);

		Box titleBox1 = Box.createVerticalBox();
		titleBox1.add(row0Panel);
		titleBox1.add(Box.createVerticalStrut(2));
		titleBox1.add(row1Panel);

		JPanel titlePanel = new JPanel();
		titlePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		titlePanel.add(titleBox1);

		JPanel detailsPanel = new JPanel();
		detailsPanel.setLayout(new BorderLayout());
		detailsPanel.add(titlePanel, BorderLayout.NORTH);

		// The name picker sits at the top and the address and contact groups fill the centre, with
		// a 10 pixel gap between them.
		setLayout(new BorderLayout(0, 10));
		add(detailsPanel, BorderLayout.NORTH);

		add(detailsPanel(), BorderLayout.CENTER);

		setBorder(new EmptyBorder(5, 5, 5, 5));
	}


	/**
	 * Builds the Address and Contact groups stacked in a vertical box, each with its labels and
	 * fields in two separate grids of equal row count so each label sits beside its own field.
	 */
	private JPanel detailsPanel()
	{
		JPanel courierAddressPanel = new JPanel();
		courierAddressPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		courierAddressPanel.add(courierAddress);

		JPanel courierPostcodePanel = new JPanel();
		courierPostcodePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		courierPostcodePanel.add(courierPostcode);

		JPanel courierPhoneNumberPanel = new JPanel();
		courierPhoneNumberPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		courierPhoneNumberPanel.add(courierPhoneNumber);

		JPanel courierFaxNumberPanel = new JPanel();
		courierFaxNumberPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		courierFaxNumberPanel.add(courierFaxNumber);

		JPanel courierEmailAddressPanel = new JPanel();
		courierEmailAddressPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		courierEmailAddressPanel.add(courierEmailAddress);

		JPanel courierAddressLabelsPanel = new JPanel();
		// A column count of zero makes GridLayout derive the columns from the two fixed rows, so
		// the labels stack in a single column.
		courierAddressLabelsPanel.setLayout(new GridLayout(2, 0, 0, 7));
		courierAddressLabelsPanel.add(new JLabel("Address: "));
		courierAddressLabelsPanel.add(new JLabel("Postcode: "));

		JPanel courierAddressFieldsPanel = new JPanel();
		courierAddressFieldsPanel.setLayout(new GridLayout(2, 0, 0, 3));
		courierAddressFieldsPanel.add(courierAddressPanel);
		courierAddressFieldsPanel.add(courierPostcodePanel);

		JPanel courierAddressDetailsPanel = new JPanel();
		courierAddressDetailsPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		courierAddressDetailsPanel.add(courierAddressLabelsPanel);
		courierAddressDetailsPanel.add(courierAddressFieldsPanel);
		TitledBorder addTitleBorder = new TitledBorder(" Address ");
		addTitleBorder.setTitleColor(Params.titleColour);
		addTitleBorder.setTitleFont(Params.titleFont);
		courierAddressDetailsPanel.setBorder(new CompoundBorder(addTitleBorder, new EmptyBorder(5, 5, 5, 5)));

		JPanel courierLabelsPanel = new JPanel();
		courierLabelsPanel.setLayout(new GridLayout(3, 0, 0, 7));
		courierLabelsPanel.add(new JLabel("Telephone:     "));
		courierLabelsPanel.add(new JLabel("Fax: "));
		courierLabelsPanel.add(new JLabel("Email: "));

		JPanel courierFieldsPanel = new JPanel();
		courierFieldsPanel.setLayout(new GridLayout(3, 0, 0, 3));
		courierFieldsPanel.add(courierPhoneNumberPanel);
		courierFieldsPanel.add(courierFaxNumberPanel);
		courierFieldsPanel.add(courierEmailAddressPanel);

		JPanel courierPanel = new JPanel();
		courierPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		courierPanel.add(courierLabelsPanel);
		courierPanel.add(courierFieldsPanel);
		TitledBorder courierTitleBorder = new TitledBorder(" Contact ");
		courierTitleBorder.setTitleColor(Params.titleColour);
		courierTitleBorder.setTitleFont(Params.titleFont);
		courierPanel.setBorder(new CompoundBorder(courierTitleBorder, new EmptyBorder(5, 5, 5, 5)));

		Box courierAddressBox = Box.createVerticalBox();
		courierAddressBox.add(courierAddressDetailsPanel);
		courierAddressBox.add(Box.createVerticalStrut(10));
		courierAddressBox.add(courierPanel);

		//Left side panel 
		JPanel leftPanel = new JPanel();
		leftPanel.setLayout(new BorderLayout(0, 0));
		leftPanel.add(courierAddressBox, BorderLayout.NORTH);
		leftPanel.setBorder(new EmptyBorder(0, 0, 0, 5));

		//DETAILS panel
		JPanel detailsPanel = new JPanel();
		detailsPanel.setLayout(new BorderLayout(0, 0));
		detailsPanel.add(leftPanel, BorderLayout.WEST);
		// The empty centre panel takes up the spare width, leaving the left column at its
		// preferred size.
		detailsPanel.add(new JPanel(), BorderLayout.CENTER);
		detailsPanel.setBorder(new EmptyBorder(5, 5, 5, 0));

		return detailsPanel;
	}


	/**
	 * Finds the name by the index of the ID in courierIDs, with Integer equality; returns null
	 * when the ID is not loaded.
	 */
	private String getCourierName(int courierID)
	{
		String courierName = null;
		int i = courierIDs.indexOf(new Integer(courierID));

		if(i >= 0)
		{
			courierName = courierNames.elementAt(i);
		}

		return courierName;
	}


	/**
	 * Returns 0, the same ID as the blank entry, when the name is not in the list. With names ["",
	 * "Alpha"] and IDs [0, 7], "Alpha" gives 7.
	 */
	private int getCourierID(String courierName)
	{
		Integer courierID = new Integer(0);
		int i = courierNames.indexOf(courierName);

		if(i >= 0)
		{
			courierID = courierIDs.elementAt(i);
		}

		return courierID;
	}



	/**
	 * Reloads both lists from the database in name order, then gives the new list to the dropdown
	 * and puts back the earlier selection.
	 */
	private void getCouriers() throws Exception
	{
		// Emptying both lists first keeps repeated loads from adding duplicate entries.
		courierIDs.removeAllElements();
		courierNames.removeAllElements();

		// The blank entry must stay at index 0 because clear selects index 0 and getWhereClause
		// treats index 0 as no name filter.
		courierIDs.addElement(new Integer(0));
		courierNames.addElement("");

		// The tab characters only separate SQL tokens.
		String query = " select ID," + "\t Name from" + "\t tblCourier order by Name";

		int courierID;
		String courierName;

		try
		{
			ResultSet resultSet = Params.db_statement.executeQuery(query);

			while (resultSet.next())
			{
				courierID = resultSet.getInt(1);
				courierName = resultSet.getString(2);

				if(courierName != null)
				{
					courierName = courierName.trim();
				}

				courierIDs.addElement(new Integer(courierID));
				courierNames.addElement(courierName);
			}

			resultSet.close();
		}
		catch (SQLException ex)
		{
			// SQL errors are rethrown as a plain Exception whose message carries the SQL state and
			// the database error code, and loadDropdowns shows that message to the user.
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "]" + " Database error code:"
					+ ex.getErrorCode());
		}

		//need to set again because refreshing dropdown so reset dropdown value and reset selected
		String currValue = (String) this.courierName.getSelectedItem();

		// The selection is read before setDataList replaces the list so it can be set again
		// afterwards.
		this.courierName.setDataList(courierNames);

		if(currValue != null)
		{
			this.courierName.setSelectedItem(currValue);
		}

		this.courierName.setPreferredSize(new Dimension(500, 20));
	}


	/**
	 * Any failure is shown in an error dialog instead of being thrown. The dropdown list is then
	 * not refreshed, because getCouriers stops before reaching setDataList.
	 */
	public void loadDropdowns()
	{
		try
		{
			getCouriers();
		}
		catch(Exception ex)
		{
			JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}
	}


	/**
	 * Loading comes first so that clear can select the blank entry at index 0.
	 */
	public void init()
	{
		loadDropdowns();
		clear();

		courierName.requestFocus();
	}


	public void clear()
	{
		// Index 0 is the blank entry, which getWhereClause reads as no name filter.
		courierName.setSelectedIndex(0);

		courierAddress.setText("");
		courierPostcode.setText("");

		courierPhoneNumber.setText("");
		courierFaxNumber.setText("");
		courierEmailAddress.setText("");

		courierName.requestFocus();
	}


	/**
	 * Overrides the panel method so the listener goes on every input field rather than on the
	 * panel, and key presses typed in any field reach l.
	 */
	public void addKeyListener(java.awt.event.KeyListener l)
	{
		courierName.addKeyListener(l);

		courierAddress.addKeyListener(l);
		courierPostcode.addKeyListener(l);

		courierPhoneNumber.addKeyListener(l);
		courierFaxNumber.addKeyListener(l);
		courierEmailAddress.addKeyListener(l);
	}


	public void requestFocus()
	{
		courierName.requestFocus();
	}


	//doubles single quotes so entered text stays inside the SQL string literal
	private String escape(String text)
	{
		// For example, O'Neil becomes O''Neil.
		return text.replace("'", "''");
	}


	/**
	 * Each text criterion is a contains match, '%text%'. With "Alpha" (ID 7) chosen and phone
	 * "0123" entered, the result is " where tblCourier.ID = 7 and tblCourier.Telephone like
	 * '%0123%'". The leading space lets the caller append it directly to a query.
	 */
	public String getWhereClause() throws Exception
	{
		String whereClause = null;

		if(courierName.getSelectedIndex() != 0)
		{
			if(whereClause == null)
			{
				// The ID comes from the selected name through getCourierID, so a name not in the
				// list gives ID 0.
				whereClause = " where tblCourier.ID = " + getCourierID((String) courierName.getSelectedItem());
			}
			else
			{
				whereClause += " and tblCourier.ID = " + getCourierID((String) courierName.getSelectedItem());
			}
		}

		if(!courierAddress.getText().equals(""))
		{
			if(whereClause == null)
			{
				// The address text is tried against six address columns through a subquery on
				// tblAddress. The ORs sit inside the parentheses, so they do not mix with the
				// criteria joined by "and".
				whereClause = " where tblCourier.AddressID in (select ID from tblAddress where " + "Line1 like '%"
						+ escape(courierAddress.getText()) + "%'" + " or Line2 like '%" + escape(courierAddress.getText()) + "%'"
						+ " or Line3 like '%" + escape(courierAddress.getText()) + "%'" + " or Town like '%"
						+ escape(courierAddress.getText()) + "%'" + " or County like '%" + escape(courierAddress.getText()) + "%'"
						+ " or Country like '%" + escape(courierAddress.getText()) + "%')";
			}
			else
			{
				whereClause += " and tblCourier.AddressID in (select ID from tblAddress where " + "Line1 like '%"
						+ escape(courierAddress.getText()) + "%'" + " or Line2 like '%" + escape(courierAddress.getText()) + "%'"
						+ " or Line3 like '%" + escape(courierAddress.getText()) + "%'" + " or Town like '%"
						+ escape(courierAddress.getText()) + "%'" + " or County like '%" + escape(courierAddress.getText()) + "%'"
						+ " or Country like '%" + escape(courierAddress.getText()) + "%')";
			}
		}

		if(!courierPostcode.getText().equals(""))
		{
			if(whereClause == null)
			{
				// The postcode uses its own subquery, so with an address also given, the courier's
				// address must satisfy both subqueries.
				whereClause = " where tblCourier.AddressID in (select ID from tblAddress where " + "Postcode like '%"
						+ escape(courierPostcode.getText()) + "%')";
			}
			else
			{
				whereClause += " and tblCourier.AddressID in (select ID from tblAddress where " + "Postcode like '%"
						+ escape(courierPostcode.getText()) + "%')";
			}
		}

		if(!courierPhoneNumber.getText().equals(""))
		{
			if(whereClause == null)
			{
				whereClause = " where tblCourier.Telephone like '%" + escape(courierPhoneNumber.getText()) + "%'";
			}
			else
			{
				whereClause += " and tblCourier.Telephone like '%" + escape(courierPhoneNumber.getText()) + "%'";
			}
		}

		if(!courierFaxNumber.getText().equals(""))
		{
			if(whereClause == null)
			{
				whereClause = " where tblCourier.Fax like '%" + escape(courierFaxNumber.getText()) + "%'";
			}
			else
			{
				whereClause += " and tblCourier.Fax like '%" + escape(courierFaxNumber.getText()) + "%'";
			}
		}

		if(!courierEmailAddress.getText().equals(""))
		{
			if(whereClause == null)
			{
				whereClause = " where tblCourier.EmailAddress like '%" + escape(courierEmailAddress.getText()) + "%'";
			}
			else
			{
				whereClause += " and tblCourier.EmailAddress like '%" + escape(courierEmailAddress.getText()) + "%'";
			}
		}

		// Returns null, not an empty string, when no field is filled; CourierSearchDetails checks
		// for null before searching all records.
		return whereClause;
	}
}
