/*
 * Builds a Swing search form for pallet service companies and turns what the user enters into an
 * SQL where clause. The name combo box is filled from tblPalletServiceCompany by
 * getPalletServiceCompanies. That method keeps a parallel ID list so a chosen name can later be
 * mapped back to its ID, and init must load the list before clear selects index 0. getWhereClause
 * reads the name selection and the five text fields, and returns null when none is set;
 * PalletServiceCompanySearchDetails treats null as a search for all records. Key listeners and
 * focus requests given to the panel are passed on to its input fields.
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
import javax.swing.JPanel;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

//============================================================================================================================
//	CLASS:	PalletServiceCompanySearch
//============================================================================================================================
/**
 * Panel holding the search criteria for pallet service companies.
 */
class PalletServiceCompanySearch extends JPanel
{
	//========================================================================================================================
	//	CONSTANTS
	//========================================================================================================================
	//------------------------------------------------------------------------------------------------------------------------
	// boolean values
	//------------------------------------------------------------------------------------------------------------------------
	public static final String booleanValues[] = { "", "Yes", "No" };

	/**
	 * Indexes into booleanValues: 1 selects "Yes" and 2 selects "No", while index 0 is the blank
	 * entry.
	 */
	public static final int booleanValue_YES = 1;
	public static final int booleanValue_NO = 2;

	/**
	 * These strings equal the booleanValues entries at the indexes given by the two constants
	 * above.
	 */
	public static final String booleanValue_YES_VAL = "Yes";
	public static final String booleanValue_NO_VAL = "No";

	//------------------------------------------------------------------------------------------------------------------------
	// matching values
	//------------------------------------------------------------------------------------------------------------------------
	public static final String matchingValues[] = { "Starts with", "Contains", "Ends with" };

	/**
	 * Positions of the entries in matchingValues, so 0 is "Starts with", 1 "Contains" and 2 "Ends
	 * with".
	 */
	public static final int matchingValue_STARTS_WITH = 0;
	public static final int matchingValue_CONTAINS = 1;
	public static final int matchingValue_ENDS_WITH = 2;

	//========================================================================================================================
	//	INSTANCE VARIABLES
	//========================================================================================================================
	private Object parent;
	/**
	 * Owner of the error message that loadDropdowns shows when loading the names fails.
	 */
	private JFrame parentFrame;

	/**
	 * Starts with an empty list; getPalletServiceCompanies replaces it with
	 * palletServiceCompanyNames, whose index 0 is a blank meaning no name criterion.
	 */
	private AutoCompleteComboBox palletServiceCompanyName = new AutoCompleteComboBox(new Vector<String>());
	private TextField palletServiceCompanyAddress = new TextField(20);
	private TextField palletServiceCompanyPostcode = new TextField(8);
	private TextField palletServiceCompanyPhoneNumber = new TextField(14);
	private TextField palletServiceCompanyFaxNumber = new TextField(14);
	private TextField palletServiceCompanyEmailAddress = new TextField(20);

	/**
	 * Kept in step with palletServiceCompanyNames: the ID at each index belongs to the name at the
	 * same index, and index 0 holds the placeholder ID 0 paired with the blank name.
	 */
	private Vector<Integer> palletServiceCompanyIDs = new Vector<Integer>();
	private Vector<String> palletServiceCompanyNames = new Vector<String>();

	//========================================================================================================================
	//	Method:		PalletServiceCompanySearch
	//------------------------------------------------------------------------------------------------------------------------
	//
	//	Description:
	//	------------
	//	Class Constructor
	//
	//	Params:
	//	-------
	//	parent				-	Object
	//	parentFrame			-	JFrame
	//
	//	Return:
	//	-------
	//	void
	//
	//========================================================================================================================
	PalletServiceCompanySearch(Object parent, JFrame parentFrame)
	{
		super();
		// assign data members
            this.parent = parent;
            this.parentFrame = parentFrame;
		// setup panel
		setupPanel();
	}

	//========================================================================================================================
	//	Method:		setupPanel
	//------------------------------------------------------------------------------------------------------------------------
	//
	//	Description:
	//	------------
	//	Setup the panel
	//
	//	Params:
	//	-------
	//	void
	//	Return:
	//	-------
	//	void
	//
	//========================================================================================================================
	private void setupPanel()
	{
		// create name panel
		palletServiceCompanyName.setEditable(true);
		palletServiceCompanyName.setBackground(Color.white);
		palletServiceCompanyName.setStrict(true);
		// The name section stacks its label above the combo box in a vertical box with a 2 pixel
		// gap; each row is a left-aligned FlowLayout so the components keep their preferred
		// widths.
		JPanel row0Panel = new JPanel();
		row0Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		row0Panel.add(new JLabel("Name:"));
		row0Panel.setBorder(new EmptyBorder(0, 5, 0, 5));
		JPanel row1Panel = new JPanel();
		row1Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
		row1Panel.add(palletServiceCompanyName);
		Box titleBox1 = Box.createVerticalBox();
		titleBox1.add(row0Panel);
		titleBox1.add(Box.createVerticalStrut(2));
		titleBox1.add(row1Panel);
		JPanel titlePanel = new JPanel();
		titlePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		titlePanel.add(titleBox1);
		// titlePanel left-aligns the box, and placing it in NORTH of detailsPanel keeps it at its
		// preferred height.
		JPanel detailsPanel = new JPanel();
		detailsPanel.setLayout(new BorderLayout());
		detailsPanel.add(titlePanel, BorderLayout.NORTH);
		// Add all control panels
		setLayout(new BorderLayout(0, 10));
		// The name section goes in NORTH and the address and contact sections in CENTER, separated
		// by the layout's 10 pixel vertical gap.
		add(detailsPanel, BorderLayout.NORTH);
		// This calls the detailsPanel method, which builds a new panel; it is not the local
		// detailsPanel variable added on the line above.
		add(detailsPanel(), BorderLayout.CENTER);
		setBorder(new EmptyBorder(5, 5, 5, 5));
	}

	//========================================================================================================================
	//	Method:		detailsPanel
	//------------------------------------------------------------------------------------------------------------------------
	//
	//	Description:
	//	------------
	//	Creates the details panel
	//
	//	Params:
	//	-------
	//	void
	//
	//	Return:
	//	-------
	//	JPanel						-	the panel
	//
	//========================================================================================================================
	private JPanel detailsPanel()
	{
		//----------------------------------------
		// address
		//----------------------------------------
		JPanel palletServiceCompanyAddressPanel = new JPanel();
		// Each field sits in its own left-aligned FlowLayout panel so it keeps its preferred width
		// instead of being stretched to fill its grid cell.
		palletServiceCompanyAddressPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		palletServiceCompanyAddressPanel.add(palletServiceCompanyAddress);
		// postcode
		JPanel palletServiceCompanyPostcodePanel = new JPanel();
		palletServiceCompanyPostcodePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		palletServiceCompanyPostcodePanel.add(palletServiceCompanyPostcode);
		//----------------------------------------
		// contact details
		//----------------------------------------
		// phone number
		JPanel palletServiceCompanyPhoneNumberPanel = new JPanel();
		palletServiceCompanyPhoneNumberPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		palletServiceCompanyPhoneNumberPanel.add(palletServiceCompanyPhoneNumber);
		// fax number
		JPanel palletServiceCompanyFaxNumberPanel = new JPanel();
		palletServiceCompanyFaxNumberPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		palletServiceCompanyFaxNumberPanel.add(palletServiceCompanyFaxNumber);
		// email address
		JPanel palletServiceCompanyEmailAddressPanel = new JPanel();
		palletServiceCompanyEmailAddressPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		palletServiceCompanyEmailAddressPanel.add(palletServiceCompanyEmailAddress);
		//----------------------------------------
		// address panel
		//----------------------------------------
		// labels
		JPanel palletServiceCompanyAddressLabelsPanel = new JPanel();
		// Labels and fields go in two separate two-row grids placed side by side, so row n of the
		// labels lines up with row n of the fields. The label grid uses a 7 pixel vertical gap and
		// the field grid 3, and changing either shifts the labels against their fields.
		palletServiceCompanyAddressLabelsPanel.setLayout(new GridLayout(2, 0, 0, 7));
		palletServiceCompanyAddressLabelsPanel.add(new JLabel("Address: "));
		palletServiceCompanyAddressLabelsPanel.add(new JLabel("Postcode: "));
		// fields
		JPanel palletServiceCompanyAddressFieldsPanel = new JPanel();
		palletServiceCompanyAddressFieldsPanel.setLayout(new GridLayout(2, 0, 0, 3));
		palletServiceCompanyAddressFieldsPanel.add(palletServiceCompanyAddressPanel);
		palletServiceCompanyAddressFieldsPanel.add(palletServiceCompanyPostcodePanel);
		// panel
		JPanel palletServiceCompanyAddressDetailsPanel = new JPanel();
		palletServiceCompanyAddressDetailsPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		palletServiceCompanyAddressDetailsPanel.add(palletServiceCompanyAddressLabelsPanel);
		palletServiceCompanyAddressDetailsPanel.add(palletServiceCompanyAddressFieldsPanel);
		// add title
		TitledBorder addTitleBorder = new TitledBorder(" Address ");
		// Title colour and font come from the shared Params settings, so both titled sections look
		// the same.
		addTitleBorder.setTitleColor(Params.titleColour);
		addTitleBorder.setTitleFont(Params.titleFont);
		// The empty border inside the titled border adds 5 pixels between the title frame and the
		// label and field grids.
		palletServiceCompanyAddressDetailsPanel.setBorder(new CompoundBorder(addTitleBorder, new EmptyBorder(5, 5, 5, 5)));
		//----------------------------------------
		// contact panel
		//----------------------------------------
		// labels
		JPanel palletServiceCompanyLabelsPanel = new JPanel();
		// Three rows, in the order Telephone, Fax and Email, which must match the order of the
		// field panels added to the field grid below.
		palletServiceCompanyLabelsPanel.setLayout(new GridLayout(3, 0, 0, 7));
		palletServiceCompanyLabelsPanel.add(new JLabel("Telephone:     "));
		palletServiceCompanyLabelsPanel.add(new JLabel("Fax: "));
		palletServiceCompanyLabelsPanel.add(new JLabel("Email: "));
		// fields
		JPanel palletServiceCompanyFieldsPanel = new JPanel();
		palletServiceCompanyFieldsPanel.setLayout(new GridLayout(3, 0, 0, 3));
		palletServiceCompanyFieldsPanel.add(palletServiceCompanyPhoneNumberPanel);
		palletServiceCompanyFieldsPanel.add(palletServiceCompanyFaxNumberPanel);
		palletServiceCompanyFieldsPanel.add(palletServiceCompanyEmailAddressPanel);
		// panel
		JPanel palletServiceCompanyPanel = new JPanel();
		palletServiceCompanyPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		palletServiceCompanyPanel.add(palletServiceCompanyLabelsPanel);
		palletServiceCompanyPanel.add(palletServiceCompanyFieldsPanel);
		// add title
		TitledBorder palletServiceCompanyTitleBorder = new TitledBorder(" Contact ");
		palletServiceCompanyTitleBorder.setTitleColor(Params.titleColour);
		palletServiceCompanyTitleBorder.setTitleFont(Params.titleFont);
		palletServiceCompanyPanel.setBorder(new CompoundBorder(palletServiceCompanyTitleBorder, new EmptyBorder(5, 5, 5, 5)));
		//----------------------------------------
		// layout
		//----------------------------------------
		Box palletServiceCompanyAddressBox = Box.createVerticalBox();
		// Address section above contact section, 10 pixels apart.
		palletServiceCompanyAddressBox.add(palletServiceCompanyAddressDetailsPanel);
		palletServiceCompanyAddressBox.add(Box.createVerticalStrut(10));
		palletServiceCompanyAddressBox.add(palletServiceCompanyPanel);
		JPanel leftPanel = new JPanel();
		leftPanel.setLayout(new BorderLayout(0, 0));
		// Placing the box in NORTH keeps it at its preferred height instead of stretching it to
		// the panel's height.
		leftPanel.add(palletServiceCompanyAddressBox, BorderLayout.NORTH);
		leftPanel.setBorder(new EmptyBorder(0, 0, 0, 5));
		JPanel detailsPanel = new JPanel();
		detailsPanel.setLayout(new BorderLayout(0, 0));
		// WEST keeps the left panel at its preferred width, leaving any extra width empty to its
		// right.
		detailsPanel.add(leftPanel, BorderLayout.WEST);
		detailsPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		// return
		return detailsPanel;
	}

	//========================================================================================================================
	//	Method:		getPalletServiceCompanyName
	//------------------------------------------------------------------------------------------------------------------------
	//
	//	Description:
	//	------------
	//	Get the pallet service company name for the specified pallet service company ID
	//
	//	Params:
	//	-------
	//	palletServiceCompanyID			-	ID
	//
	//	Return:
	//	-------
	//	String							-	the name
	//
	//========================================================================================================================
	private String getPalletServiceCompanyName(int palletServiceCompanyID)
	{
		// declare variables
		String palletServiceCompanyName = null;

		// get pallet service company name
		int i = palletServiceCompanyIDs.indexOf(palletServiceCompanyID);
		// The int is boxed and matched by equality against the stored IDs, and an unknown ID
		// leaves the result null. Because the vectors are parallel, IDs [0, 7, 12] with names ["",
		// "A", "B"] map 12 to "B".
		if (i >= 0) palletServiceCompanyName = palletServiceCompanyNames.elementAt(i);
		// return pallet service company name
		return palletServiceCompanyName;
	}

	//========================================================================================================================
	//	Method:		getPalletServiceCompanyID
	//------------------------------------------------------------------------------------------------------------------------
	//
	//	Description:
	//	------------
	//	Get the pallet service company ID for the specified pallet service company name
	//
	//	Params:
	//	-------
	//	palletServiceCompanyName			-	the name
	//
	//	Return:
	//	-------
	//	int								-	the pallet service company ID
	//
	//========================================================================================================================
	private int getPalletServiceCompanyID(String palletServiceCompanyName)
	{
		// declare variables
		Integer palletServiceCompanyID = new Integer(0);

		// get pallet service company ID
		int i = palletServiceCompanyNames.indexOf(palletServiceCompanyName);
		// An unknown name leaves the result at 0, the placeholder ID. indexOf returns the first
		// match, so when two companies share a name, every lookup of that name gives the first
		// one's ID. Example: names ["", "A", "B"] and IDs [0, 7, 12] turn "B" into 12.
		if (i >= 0) palletServiceCompanyID = palletServiceCompanyIDs.elementAt(i);
		// return pallet service company ID
		return palletServiceCompanyID;
	}

	//========================================================================================================================
	//	Method:		getPalletServiceCompanies
	//------------------------------------------------------------------------------------------------------------------------
	//
	//	Description:
	//	------------
	//	Load the pallet service company IDs and names and fill the name dropdown
	//
	//	Params:
	//	-------
	//	void
	//
	//	Return:
	//	-------
	//	void
	//
	//	Exceptions:
	//	-----------
	//	Exception						-	if a database error occurs
	//
	//========================================================================================================================
	private void getPalletServiceCompanies() throws Exception
	{
		// Both lists are emptied and refilled on every call, so repeated loads from show do not
		// duplicate entries. The blank placeholder is added first, so it always precedes the names
		// sorted by the query.
		palletServiceCompanyIDs.removeAllElements();
		palletServiceCompanyNames.removeAllElements();
		palletServiceCompanyIDs.addElement(new Integer(0));
		palletServiceCompanyNames.addElement("");
		// declare variables
		String query = null;
		// The query runs on the shared Params.db_statement. Under JDBC, executing a new query on a
		// statement closes any result set still open on it, so another caller still reading from
		// that statement would lose its rows.
		ResultSet resultSet = null;
		int palletServiceCompanyID;
		String palletServiceCompanyName;
			// create query
		query =
			" select ID," +
			"\t Name" +
			" from" +
			"\t tblPalletServiceCompany" +
			" order by Name";
		// try the code
		try {
			// execute query
			resultSet = Params.db_statement.executeQuery(query);
			// iterate through result set
			while (resultSet.next())
			{
				// get pallet service company values
				palletServiceCompanyID = resultSet.getInt(1);
				palletServiceCompanyName = resultSet.getString(2);
				// Names are trimmed before storing, and a null name is still added, so the two
				// vectors keep equal lengths and matching indexes.
				if (palletServiceCompanyName != null) palletServiceCompanyName = palletServiceCompanyName.trim();
				// add values to vectors
				palletServiceCompanyIDs.addElement(new Integer(palletServiceCompanyID));
				palletServiceCompanyNames.addElement(palletServiceCompanyName);
			}
			// close result set
			resultSet.close();
		}
		catch (SQLException ex) { // if a SQLException has been thrown
			// throw exception
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}
		// set data list
		String currValue = (String)this.palletServiceCompanyName.getSelectedItem();
		// The current selection is read before the list is replaced and restored afterwards, so
		// reloading from show keeps the name the user had chosen. If the query throws, the
		// exception leaves the method before this point and setDataList is not called.
		this.palletServiceCompanyName.setDataList(palletServiceCompanyNames);
		if (currValue != null) this.palletServiceCompanyName.setSelectedItem(currValue);
		// Sets the combo box to 500 by 20 pixels whatever the name lengths.
		this.palletServiceCompanyName.setPreferredSize(new Dimension(500, 20));
	}

	//========================================================================================================================
	//	Method:		loadDropdowns
	//------------------------------------------------------------------------------------------------------------------------
	//
	//	Description:
	//	------------
	//	Load the combo boxes with their values
	//
	//	Params:
	//	-------
	//	void
	//
	//	Return:
	//	-------
	//	void
	//
	//========================================================================================================================
	public void loadDropdowns()
	{
		// Any failure from loading is shown in an error message and not rethrown, so init and the
		// details dialog's show carry on.
		try {
			getPalletServiceCompanies();
                }
                catch (Exception ex) {
			javax.swing.JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", javax.swing.JOptionPane.ERROR_MESSAGE);
                }
	}

	//========================================================================================================================
	//	Method:		init
	//------------------------------------------------------------------------------------------------------------------------
	//
	//	Description:
	//	------------
	//	Initialise the panel
	//
	//	Params:
	//	-------
	//	void
	//
	//	Return:
	//	-------
	//	void
	//
	//========================================================================================================================
	public void init()
	{
		// load dropdowns
		loadDropdowns();
		// clear
		clear();
		// set focus
		palletServiceCompanyName.requestFocus();
	}

	//========================================================================================================================
	//	Method:		clear
	//------------------------------------------------------------------------------------------------------------------------
	//
	//	Description:
	//	------------
	//	Clear the form
	//
	//	Params:
	//	-------
	//	void
	//
	//	Return:
	//	-------
	//	void
	//
	//========================================================================================================================
	public void clear()
	{
		// clear values
		palletServiceCompanyName.setSelectedIndex(0);
		// With the name set back to index 0, the blank placeholder, and these five fields emptied,
		// getWhereClause returns null until the user enters something; index 0 exists only once a
		// list has been loaded, which init ensures by calling loadDropdowns first.
		palletServiceCompanyAddress.setText("");
		palletServiceCompanyPostcode.setText("");
		palletServiceCompanyPhoneNumber.setText("");
		palletServiceCompanyFaxNumber.setText("");
		palletServiceCompanyEmailAddress.setText("");
		// set focus
		palletServiceCompanyName.requestFocus();
	}

	//========================================================================================================================
	//	Method:		addKeyListener
	//------------------------------------------------------------------------------------------------------------------------
	//
	//	Description:
	//	------------
	//	Add the key listener to attributes that need it
	//
	//	Params:
	//	-------
	//	l							-	KeyListener
	//
	//	Return:
	//	-------
	//	void
	//
	//========================================================================================================================
	public void addKeyListener(KeyListener l)
	{
            // add key listeners
            palletServiceCompanyName.addKeyListener(l);
            // This overrides the panel's own addKeyListener and does not register on the panel
            // itself. The listener goes only to the name combo box and the five text fields, which
            // is how the details dialog makes Enter in any field run its ok action.
            palletServiceCompanyAddress.addKeyListener(l);
            palletServiceCompanyPostcode.addKeyListener(l);
            palletServiceCompanyPhoneNumber.addKeyListener(l);
            palletServiceCompanyFaxNumber.addKeyListener(l);
            palletServiceCompanyEmailAddress.addKeyListener(l);
	}

	//========================================================================================================================
	//	Method:		requestFocus
	//------------------------------------------------------------------------------------------------------------------------
	//
	//	Description:
	//	------------
	//	Give focus to name field
	//
	//	Params:
	//	-------
	//	void
	//
	//	Return:
	//	-------
	//	void
	//
	//========================================================================================================================
	public void requestFocus()
	{
		// Overrides the panel's requestFocus to pass focus to the name combo box; the details
		// dialog calls this when its window opens.
		palletServiceCompanyName.requestFocus();
	}

	//========================================================================================================================
	//	Method:		escapeSql
	//------------------------------------------------------------------------------------------------------------------------
	//
	//	Description:
	//	------------
	//	Double single quotes so the value can be placed inside an SQL string literal
	//
	//	Params:
	//	-------
	//	value								- the text
	//
	//	Return:
	//	-------
	//	String								- the escaped text
	//
	//========================================================================================================================
	private static String escapeSql(String value)
	{
		// Doubling quotes keeps the text inside the quoted LIKE pattern: O'Neil becomes O''Neil
		// and gives like '%O''Neil%'. Only quotes are changed, so % and _ typed by the user still
		// act as LIKE wildcards. A null value would throw NullPointerException.
		return value.replace("'", "''");
	}

	//========================================================================================================================
	//	Method:		getWhereClause
	//------------------------------------------------------------------------------------------------------------------------
	//
	//	Description:
	//	------------
	//	Create the where clause from the form data
	//
	//	Params:
	//	-------
	//	void
	//
	//	Return:
	//	-------
	//	String								- where clause
	//
	//	Exceptions:
	//	-----------
	//	Exception							- if an error occurs
	//
	//========================================================================================================================
	public String getWhereClause() throws Exception
	{
		// declare variables
		String whereClause = null;
		// name
		if (palletServiceCompanyName.getSelectedIndex() != 0)
		{
			// Each criterion follows the same pattern: the first one set starts the clause with "
			// where" and later ones append " and", so every set criterion must match. The leading
			// space lets the caller append the clause directly after its select text.
			if (whereClause == null) {
				// The selected name is turned back into its ID through the parallel vectors, so
				// the filter is on the exact company ID rather than a text match; a name not in
				// the list gives ID 0.
				whereClause = " where tblPalletServiceCompany.ID = " + getPalletServiceCompanyID((String)palletServiceCompanyName.getSelectedItem());
			}
			else {
				whereClause += " and tblPalletServiceCompany.ID = " + getPalletServiceCompanyID((String)palletServiceCompanyName.getSelectedItem());
			}
		}
		// address
		if (!palletServiceCompanyAddress.getText().equals(""))
		{
			if (whereClause == null) {
				// The text is matched as a substring of any of six address columns in one
				// subquery. The closing parenthesis after Country keeps all the or terms inside
				// the subquery, so they do not mix with the outer and terms.
				whereClause = " where tblPalletServiceCompany.AddressID in (select ID from tblAddress where Line1 like '%" + escapeSql(palletServiceCompanyAddress.getText()) + "%'" +
					" or Line2 like '%" + escapeSql(palletServiceCompanyAddress.getText()) + "%'" +
					" or Line3 like '%" + escapeSql(palletServiceCompanyAddress.getText()) + "%'" +
					" or Town like '%" + escapeSql(palletServiceCompanyAddress.getText()) + "%'" +
					" or County like '%" + escapeSql(palletServiceCompanyAddress.getText()) + "%'" +
					" or Country like '%" + escapeSql(palletServiceCompanyAddress.getText()) + "%')";
			}
			else {
				whereClause += " and tblPalletServiceCompany.AddressID in (select ID from tblAddress where Line1 like '%" + escapeSql(palletServiceCompanyAddress.getText()) + "%'" +
					" or Line2 like '%" + escapeSql(palletServiceCompanyAddress.getText()) + "%'" +
					" or Line3 like '%" + escapeSql(palletServiceCompanyAddress.getText()) + "%'" +
					" or Town like '%" + escapeSql(palletServiceCompanyAddress.getText()) + "%'" +
					" or County like '%" + escapeSql(palletServiceCompanyAddress.getText()) + "%'" +
					" or Country like '%" + escapeSql(palletServiceCompanyAddress.getText()) + "%')";
			}
		}
		// postcode
		if (!palletServiceCompanyPostcode.getText().equals(""))
		{
			if (whereClause == null) {
				// A separate AddressID subquery joined with and means that when address and
				// postcode are both filled, the company's one AddressID must appear in both sets.
				// Example: postcode AB1 alone gives " where tblPalletServiceCompany.AddressID in
				// (select ID from tblAddress where Postcode like '%AB1%')".
				whereClause = " where tblPalletServiceCompany.AddressID in (select ID from tblAddress where Postcode like '%" + escapeSql(palletServiceCompanyPostcode.getText()) + "%')";
			}
			else {
				whereClause += " and tblPalletServiceCompany.AddressID in (select ID from tblAddress where Postcode like '%" + escapeSql(palletServiceCompanyPostcode.getText()) + "%')";
			}
		}
		// phone number
		if (!palletServiceCompanyPhoneNumber.getText().equals(""))
		{
			if (whereClause == null) {
				whereClause = " where tblPalletServiceCompany.Telephone like '%" + escapeSql(palletServiceCompanyPhoneNumber.getText()) + "%'";
			}
			else {
				// Contact fields are matched as substrings on tblPalletServiceCompany's own
				// columns. With postcode AB1 and telephone 0123, the postcode term opens with
				// where and this branch appends " and tblPalletServiceCompany.Telephone like
				// '%0123%'".
				whereClause += " and tblPalletServiceCompany.Telephone like '%" + escapeSql(palletServiceCompanyPhoneNumber.getText()) + "%'";
			}
		}
		// fax number
		if (!palletServiceCompanyFaxNumber.getText().equals(""))
		{
			if (whereClause == null) {
				// Same substring match on the Fax column, opening the clause only if name,
				// address, postcode and telephone were all empty.
				whereClause = " where tblPalletServiceCompany.Fax like '%" + escapeSql(palletServiceCompanyFaxNumber.getText()) + "%'";
			}
			else {
				whereClause += " and tblPalletServiceCompany.Fax like '%" + escapeSql(palletServiceCompanyFaxNumber.getText()) + "%'";
			}
		}
		// email address
		if (!palletServiceCompanyEmailAddress.getText().equals(""))
		{
			// Email is the last criterion checked, so the finished clause lists its terms in the
			// order name, address, postcode, telephone, fax, email.
			if (whereClause == null) {
				whereClause = " where tblPalletServiceCompany.EmailAddress like '%" + escapeSql(palletServiceCompanyEmailAddress.getText()) + "%'";
			}
			else {
				whereClause += " and tblPalletServiceCompany.EmailAddress like '%" + escapeSql(palletServiceCompanyEmailAddress.getText()) + "%'";
			}
		}
                // return where clause
		return whereClause;
	}
}
