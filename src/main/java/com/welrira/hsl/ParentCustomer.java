/*
 * Builds a Swing panel that edits one parent customer record: a name, an account manager picked
 * from tblUser and a channel picked from tblCustomerChannel, with child panels for sites and
 * commission companies below. init() must run first, because it loads the parallel ID/name lookup
 * vectors that find(), save() and modified() translate through, and then clears the form. find()
 * reads the row for parentCustomerID and sets foundParentCustomer, which modified() uses to choose
 * between comparing with the stored row or with blank values. save() inserts or updates the row,
 * then saves commission companies before one commit. Saving before navigation, and the navigation
 * itself, are handed by reflection to the holding object's public no-argument actionSave,
 * previousRecord and nextRecord methods.
 */
package com.welrira.hsl;

import com.welrira.textfields.AutoCompleteComboBox;
import com.welrira.textfields.TextField;
import com.welrira.utils.StringManager;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyListener;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

//
// A class to maintain a parent customer
//

class ParentCustomer extends JPanel
{
    // REFERENCES

    private Object parent; // the parent that holds this panel
    private JFrame parentFrame; // the JFrame of the parent that holds this panel
    /**
     * Only read while setupPanel builds the layout inside the constructor, so it decides once
     * whether the arrow buttons are shown.
     */
    private boolean showNavigation; // should navigation buttons be displayed

    // FIELDS

    private long parentCustomerID;
    
    // BUTTONS

    private JButton previous = new JButton(Images.upIcon);
    /**
     * Both arrow buttons stay disabled after clear() and are enabled only through the flags passed
     * to find(long,boolean,boolean).
     */
    private JButton next = new JButton(Images.downIcon);

    // TEXTFIELDS

    private TextField parentCustomerName = new TextField(50);

    // COMBO BOXES

    private AutoCompleteComboBox accountManager = new AutoCompleteComboBox(new Vector<String>());
    private AutoCompleteComboBox customerChannel = new AutoCompleteComboBox(new Vector<String>());

    // LISTS
    
    private ParentCustomerCustomers sites;
    private ParentCustomerCommission commissionCompanies;

    // MISC

    private boolean foundParentCustomer = false; // is this parent customer on file

    // ACCOUNT MANAGER

    private Vector<String> userIDs = new Vector<String>();
    /**
     * Kept index-aligned with userIDs: position i in one vector names position i in the other, and
     * position 0 is the blank "no account manager" entry.
     */
    private Vector<String> userNames = new Vector<String>();

    // CUSTOMER CHANNEL

    private Vector<Integer> customerChannelIDs = new Vector<Integer>();
    /**
     * Index-aligned with customerChannelIDs; position 0 pairs ID 0 with a blank name, so an
     * unselected channel maps to ID 0.
     */
    private Vector<String> customerChannelNames = new Vector<String>();

    //
    // Constructor
    //
    
    ParentCustomer(Object parent, JFrame parentFrame,boolean showNavigation)
    {
	// The parent must have public no-argument actionSave, previousRecord and nextRecord methods;
	// otherwise the arrow buttons report NoSuchMethodException in an error dialog.
	this.parent = parent;
	this.parentFrame = parentFrame;
	this.showNavigation = showNavigation;
	
	// Members
      
	sites = new ParentCustomerCustomers(this,this.parentFrame);
	// The child panels must exist before setupPanel runs, because setupDetailsPanel gives them
	// borders and places them in the layout.
	commissionCompanies = new ParentCustomerCommission(this,this.parentFrame,true);

	// Set up the panel
      
        setupPanel();
    }

    //
    // Set up the panel
    //
    
    private void setupPanel()
    {
	//
	// Buttons
	//
	
      	previous.setPreferredSize(new Dimension(22,22));
	// Setting the maximum size as well as the preferred size stops layouts from stretching the
	// icon buttons past 22x22.
	previous.setMaximumSize(new Dimension(22,22));
        previous.setToolTipText("Previous record");
        previous.addActionListener
	(
	  new ActionListener()
          {
              // modified() queries the stored row again, so every click reads the database before
              // deciding whether to prompt.
              public void actionPerformed(ActionEvent ae)
              {
		  try
		  {
		      // Only a YES answer saves; NO falls through and still moves to the previous
		      // record, CANCEL or closing the prompt stays on this one.
		      if (modified() == true)
		      {
			  int option = JOptionPane.showConfirmDialog
			  (
			      parentFrame,
		              "Do you want to save the changes made",
		              "Save Changes",
		              JOptionPane.YES_NO_CANCEL_OPTION,
		              JOptionPane.QUESTION_MESSAGE
			  );

			  if (option == JOptionPane.YES_OPTION) actionSave();
			  else if (option == JOptionPane.CANCEL_OPTION || option == JOptionPane.CLOSED_OPTION) return;
		      }

		      // If actionSave throws, this call is skipped, the message is shown, and the current
		      // record stays on screen.
		      previousRecord();
		  }
		  catch(Exception ex)
		  {         
                      // The message is the one from the parent's own exception, because the
                      // reflection helpers unwrap InvocationTargetException.
                      JOptionPane.showMessageDialog(parentFrame,ex.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
		  }
              }
          }
      	);

      	next.setPreferredSize(new Dimension(22,22));
	next.setMaximumSize(new Dimension(22,22));
        next.setToolTipText("Next record");
        next.addActionListener
	(
	    new ActionListener()
            {
                // Follows the same save-prompt rules as the previous button: YES saves first, NO
                // moves on without saving, and CANCEL or closing the dialog stays put.
                public void actionPerformed(ActionEvent ae)
                {
		    try
		    {
		        if (modified() == true)
			{
			    int option = JOptionPane.showConfirmDialog
			    (
				parentFrame,
		                "Do you want to save the changes made",
		                "Save Changes",
		                JOptionPane.YES_NO_CANCEL_OPTION,
		                JOptionPane.QUESTION_MESSAGE
			    );

			    // A failed save throws past nextRecord, so the unsaved record remains displayed.
			    if (option == JOptionPane.YES_OPTION) actionSave();
			    else if (option == JOptionPane.CANCEL_OPTION || option == JOptionPane.CLOSED_OPTION) return;
			}

			nextRecord();
		    }
		    catch(Exception ex)
		    {
                        JOptionPane.showMessageDialog(parentFrame,ex.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
		    }
                }
            }
      	);

	//
	// Autocomplete combo boxes
	//

	accountManager.setEditable(true);
	accountManager.setBackground(java.awt.Color.white);
	accountManager.setStrict(true);

	customerChannel.setEditable(true);
	customerChannel.setBackground(java.awt.Color.white);
	customerChannel.setStrict(true);

	//
	// NAVIGATION PANEL
	//

	JPanel navigationPanel = new JPanel();
	// Right-aligned with a 5-pixel gap between the arrows and no vertical gap.
	navigationPanel.setLayout(new FlowLayout(FlowLayout.RIGHT,5,0));
	navigationPanel.add(previous);
	navigationPanel.add(next);
	navigationPanel.setBorder(new EmptyBorder(0,10,0,0));
	
	//
	// TITLE PANEL
	//

	// Row 0

	JPanel row0Panel = new JPanel();
	row0Panel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
	row0Panel.add(new JLabel("Name:"));
	row0Panel.setBorder(new EmptyBorder(0,5,0,5));

	// Row 1

	JPanel row1Panel = new JPanel();
	row1Panel.setLayout(new FlowLayout(FlowLayout.LEFT,5,0));
	row1Panel.add(parentCustomerName);
	// The buttons are still created and enabled by find() when hidden; they are just never added
	// to the layout.
	if (showNavigation == true) row1Panel.add(navigationPanel);

	// Row 2

	JPanel row2Panel = new JPanel();
	row2Panel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
	row2Panel.add(new JLabel("Account manager:"));
	// A blank label used as a spacer between the two captions; row widths here come from padding
	// text, not layout constraints.
	row2Panel.add(new JLabel("                                          "));
	row2Panel.add(new JLabel("Channel:"));
	row2Panel.setBorder(new EmptyBorder(0,5,0,5));

	// Row 3

	JPanel row3Panel = new JPanel();
	row3Panel.setLayout(new FlowLayout(FlowLayout.LEFT,5,0));
	row3Panel.add(accountManager);
	row3Panel.add(new JLabel("     "));
	row3Panel.add(customerChannel);

	//
	// Create the title panel
	//

	Box titleBox1 = Box.createVerticalBox();
	titleBox1.add(row0Panel);
	// Struts give fixed 2- and 5-pixel gaps between the caption rows and the field rows.
	titleBox1.add(Box.createVerticalStrut(2));
	titleBox1.add(row1Panel);
	titleBox1.add(Box.createVerticalStrut(5));
	titleBox1.add(row2Panel);	
	titleBox1.add(Box.createVerticalStrut(2));
	titleBox1.add(row3Panel);	
	titleBox1.add(Box.createVerticalStrut(5));

	JPanel titlePanel = new JPanel();
	// Wrapping the box in a left FlowLayout keeps it at its preferred size instead of stretching
	// it across the panel.
	titlePanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
	titlePanel.add(titleBox1);

	//
	// Panel to display the title panel
	//

	JPanel detailsPanel = new JPanel();
	detailsPanel.setLayout(new BorderLayout());
	detailsPanel.add(titlePanel,BorderLayout.NORTH);
	
	// The tabbed pane holds a single Details tab containing the sites and commission panels.
	JTabbedPane parentCustomerPane = new JTabbedPane();
	parentCustomerPane.add("Details",setupDetailsPanel());

	//
	// Set up the main panel
	//
	
	JPanel topPanel = new JPanel();
      	topPanel.setLayout(new BorderLayout());
	topPanel.add(detailsPanel,BorderLayout.NORTH);
	topPanel.add(parentCustomerPane,BorderLayout.CENTER);
    
	// A 10-pixel vertical gap, although only the CENTER region is filled.
	setLayout(new BorderLayout(0,10));
      	add(topPanel,BorderLayout.CENTER);
      	setBorder(new EmptyBorder(5,5,5,5));
    }

    //
    // Set up the details panel
    //

    private JPanel setupDetailsPanel()
    {
	//
	// Complete the sites and commission company panels
	//

	TitledBorder sitesBorder = new TitledBorder(" Sites ");
	// Title colour and font come from Params, so both bordered child panels share the same
	// styling.
	sitesBorder.setTitleColor(Params.titleColour);
	sitesBorder.setTitleFont(Params.titleFont);
	sites.setBorder(new CompoundBorder(sitesBorder,new EmptyBorder(5,5,5,5)));

	TitledBorder commissionCompaniesBorder = new TitledBorder(" Commission Companies ");
	commissionCompaniesBorder.setTitleColor(Params.titleColour);
	commissionCompaniesBorder.setTitleFont(Params.titleFont);
	commissionCompanies.setBorder(new CompoundBorder(commissionCompaniesBorder,new EmptyBorder(5,5,5,5)));
		
	//
	// Panel to display the above panels
	//
	
	JPanel panel = new JPanel();
	// Sites sit at the top and commission companies at the bottom; CENTER is empty, so any extra
	// height shows as blank space between them.
	panel.setLayout(new BorderLayout(10,0));	
	panel.add(sites,BorderLayout.NORTH);
	panel.add(commissionCompanies,BorderLayout.SOUTH);
	panel.setBorder(new EmptyBorder(5,5,5,5));

	// Return the panel
	
	return panel;
    }
    
    //
    // Get the user's name associated with the ID
    //
    
    private String getUserName(String userID)
    {
	// Matches by position in the parallel vectors. A null ID becomes "", which matches the blank
	// entry at index 0 and returns "". An ID not in the list also returns "".
	String userName = ""; // the user name associated with the user ID to return
	
	if (userID == null) userID = "";

	// Get the name
	
	int i = userIDs.indexOf(userID);
	if (i >= 0) userName = userNames.elementAt(i);
	
	return userName;
    }

    //
    // Get the user's ID associated with the name
    //
    
    private String getUserID(String userName)
    {
	String userID = ""; // the user ID associated with the user name to return
	
	if (userName == null) userName = "";

	// Get the ID
	
	int i = userNames.indexOf(userName);
	// When two users share a display name, indexOf returns the first one in name order, so the
	// earlier user's ID is returned.
	if (i >= 0) userID = userIDs.elementAt(i);
	
	return userID;
    }

    //
    // Read in the users
    //
    
    private void getUsers() throws Exception
    {
	// Initialise the arrays
	
	userIDs.removeAllElements();
	userNames.removeAllElements();

	// The blank entry at index 0 lets combo index 0 mean "none". clear() selects it, and save()
	// stores NULL when the selected index is not above 0.
	userIDs.addElement("");
	userNames.addElement("");

	// Read in the users
	
	String query = " select UserID,	 UserName from	 tblUser order by UserName";

	try
	{	    
	    // Params.db_statement is a shared Statement. Under JDBC, running another query on it
	    // closes this ResultSet, so the loop must finish first.
	    ResultSet resultSet = Params.db_statement.executeQuery(query);
	
	    while (resultSet.next())
	    {
		String userID = resultSet.getString(1);
		String userName = resultSet.getString(2);
		
		if (userID != null) userID = userID.trim();
		if (userName != null) userName = userName.trim();
		// A user with a blank or null name is listed under the ID; for example, ID "U1" with an
		// empty name appears as "U1", and getUserID maps it back to "U1".
		if ((userName == null || userName.equals("")) && userID != null) userName = userID;
		
		// Rows are added even when both values are null, which keeps the two vectors the same
		// length.
		userIDs.addElement(userID);
		userNames.addElement(userName);
	    }
	    
	    resultSet.close();
	}
	
	catch(SQLException ex)
	{
	    // Flattens the SQLException into a plain Exception whose message carries the SQL state and
	    // vendor error code, the same format used throughout the class.
	    throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
	}
	
	// Set up the combo box
	
	accountManager.setDataList(userNames);
	accountManager.setPreferredSize(new Dimension(200,20));    
    }

    //
    // Get the customer channel ID associated with the name
    //
    
    private int getCustomerChannelID(String customerChannelName)
    {
	// Returns 0 when the name is not found, the same ID as the blank entry; for example, ""
	// matches index 0 and gives 0.
	Integer customerChannelID = new Integer(0); // the ID attached to the customer channel name to return
	
	// Get the ID
	
	int i = customerChannelNames.indexOf(customerChannelName);
	if (i >= 0) customerChannelID = customerChannelIDs.elementAt(i);
	
	return customerChannelID;
    }

    //
    // Get the customer channel name associated with the ID
    //
    
    private String getCustomerChannelName(int customerChannelID)
    {
	String customerChannelName = ""; // the customer channel name attached to the ID to return
	
	// Get the name
	
	int i = customerChannelIDs.indexOf(customerChannelID);
	if (i >= 0) customerChannelName = customerChannelNames.elementAt(i);
	
	return customerChannelName;
    }

    //
    // Read in the customer channels
    //
    
    private void getCustomerChannels() throws Exception
    {
	// Initialise the arrays
	
	customerChannelIDs.removeAllElements();
	customerChannelNames.removeAllElements();

	// The blank entry pairs ID 0 with "", so a stored channel ID of 0 displays as an empty
	// selection.
	customerChannelIDs.addElement(new Integer(0));
	customerChannelNames.addElement("");

	// Read in the customer channels
	
	String query = " select ID,	 Name from	 tblCustomerChannel order by Name";

	try
	{	    
	    ResultSet resultSet = Params.db_statement.executeQuery(query);
	
	    while (resultSet.next())
	    {
		int customerChannelID = resultSet.getInt(1);
		String customerChannelName = resultSet.getString(2);
		
		if (customerChannelName != null) customerChannelName = customerChannelName.trim();
		
		customerChannelIDs.addElement(new Integer(customerChannelID));
		customerChannelNames.addElement(customerChannelName);
	    }
	    
	    resultSet.close();
	}
	
	catch(SQLException ex)
	{
	    // Same error wrapping as getUsers.
	    throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
	}
	
	// Set up the combo box
	
	customerChannel.setDataList(customerChannelNames);
	customerChannel.setPreferredSize(new Dimension(300,20));    
    }

    //
    // Save changes action
    //

    private void actionSave() throws Exception
    {
	try
	{
	    Class [] parameterTypes = null;
	    Object [] arguments = null;
	    
	    // A null parameter-type array makes getMethod look up a public method with no parameters,
	    // including inherited ones; invoke with null arguments calls it with none.
	    Method actionSaveMethod = parent.getClass().getMethod("actionSave",parameterTypes);
	    actionSaveMethod.invoke(parent,arguments);
	}
	
	catch (NoSuchMethodException e)
	{
	    throw e;
	}
	
	catch (IllegalAccessException e)
	{
	    throw e;
	}
	
	catch (InvocationTargetException e)
	{
	    // Rethrows the exception thrown inside the parent's method, so callers see its original
	    // message rather than the reflection wrapper.
	    throw (Exception) e.getCause();
	}
    }
    
    //
    // Get the previous record
    //
    
    private void previousRecord() throws Exception
    {
	try
	{
	    Class [] parameterTypes = null;
	    Object [] arguments = null;
	    
	    // This panel keeps no list of records, so the parent decides what "previous" means.
	    Method previousRecordMethod = parent.getClass().getMethod("previousRecord",parameterTypes);
	    previousRecordMethod.invoke(parent,arguments);
	}
	
	catch (NoSuchMethodException e)
	{
	    throw e;
	}
	
	catch (IllegalAccessException e)
	{
	    throw e;
	}
	
	catch (InvocationTargetException e)
	{
	    throw (Exception) e.getCause();
	}
    }
    
    //
    // Get the next record
    //
    
    private void nextRecord() throws Exception
    {
	try
	{
	    Class [] parameterTypes = null;
	    Object [] arguments = null;
	    
	    // Same reflective call pattern as previousRecord, for the parent's nextRecord method.
	    Method nextRecordMethod = parent.getClass().getMethod("nextRecord",parameterTypes);
	    nextRecordMethod.invoke(parent,arguments);
	}
	
	catch (NoSuchMethodException e)
	{
	    throw e;
	}
	
	catch (IllegalAccessException e)
	{
	    throw e;
	}
	
	catch (InvocationTargetException e)
	{
	    throw (Exception) e.getCause();
	}
    }
    
    // 
    // CHECK FIELDS MANDATORY
    //
    
    public void checkMand() throws Exception
    {
	// Name
	
	if (parentCustomerName.getText().equals(""))
        {
	    // Focus moves to the name field before the exception, so the user lands on the field to
	    // fix. The check uses the untrimmed text, so a name of only spaces passes.
	    parentCustomerName.requestFocus();
	    throw new Exception("Enter a parent customer name");
        }
    }

    //
    // Initialisation
    //
    
    public void init()
    {
	// The child panels are initialised before the lookups. If getUsers fails, getCustomerChannels
	// is skipped, the error is shown, and clear() still runs.
	sites.init();
	commissionCompanies.init();

	try
	{
	    getUsers();
	    getCustomerChannels();
	}
	
	catch(Exception ex)
	{         
	    JOptionPane.showMessageDialog(parentFrame,ex.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
	}
	
	clear();
	
	parentCustomerName.requestFocus();
    }
    
    //
    // Clear the screen
    //
    
    public void clear()
    {
	// ID 0 marks an unsaved record; save() then normally finds no row with that ID and inserts
	// with a generated one.
	parentCustomerID = 0;

	// Navigation is disabled until find(long,boolean,boolean) re-enables it for a displayed
	// record.
	previous.setEnabled(false);
	next.setEnabled(false);
	
	parentCustomerName.setText("");
	accountManager.setSelectedIndex(0);
	customerChannel.setSelectedIndex(0);

	sites.clear();
	commissionCompanies.clear();
	
	// With the flag false, modified() compares against blank values, so typing any name into a
	// cleared form counts as a change.
	foundParentCustomer = false;

	parentCustomerName.requestFocus();
    }
    
    //
    // Find a parent customer to display
    //
    
    public void find(long parentCustomerID,boolean enablePrevious,boolean enableNext) throws Exception
    {
	// clear() runs first because it zeroes the ID and disables the buttons; the new ID and button
	// states must be set after it, then the row is loaded.
	clear();

	this.parentCustomerID = parentCustomerID;
	previous.setEnabled(enablePrevious);
	next.setEnabled(enableNext);
	
	find();
    }
    
    //
    // Find the parent customer on file
    //
    
    public void find() throws Exception
    {
	// find() does not clear the fields itself. If no row matches, whatever is shown stays and the
	// flag remains false.
	foundParentCustomer = false;

	String query = " select Name,	 AccountManager,	 CustomerChannelID from	 tblParentCustomer where	 ID = " + parentCustomerID;

	try
	{	    
	    ResultSet resultSet = Params.db_statement.executeQuery(query);
	
	    if (resultSet.next())
	    {
		parentCustomerName.setText(resultSet.getString(1));

		String accountManagerUserID = resultSet.getString(2);
		// getInt returns 0 for a NULL column, so a missing channel selects the blank entry.
		int customerChannelID = resultSet.getInt(3);
		
		// Trimming only non-empty text matches the trimmed comparison in modified().
		if (parentCustomerName.getText().equals("") == false) parentCustomerName.setText(parentCustomerName.getText().trim());
		
		if (accountManagerUserID != null) accountManagerUserID = accountManagerUserID.trim();
		else accountManagerUserID = "";
		
		// The stored user ID is shown as its display name. An ID not among the loaded users maps
		// to "", the blank entry.
		accountManager.setSelectedItem(getUserName(accountManagerUserID));
		customerChannel.setSelectedItem(getCustomerChannelName(customerChannelID));
		
		foundParentCustomer = true;
	    }
	    
	    resultSet.close();
	}
	
	catch(SQLException ex)
	{
	    throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
	}
	
	// Find the other data
	
	if (foundParentCustomer == true)
	{
	    try
	    {
		// The children are loaded only for a found row, after the result set is closed, so they
		// can reuse the shared statement.
		sites.find(parentCustomerID);	    
		commissionCompanies.find(parentCustomerID);	    
	    }
	    
	    catch(Exception ex)
	    {
		throw ex;
	    }
	}
	
	// Set focus to the name field
	    
	parentCustomerName.requestFocus();
    }

    //
    // Add a parent customer
    // 
    
    public void add()
    {
	
    }

   //
    // Save the parent customer that is displayed
    //
    
    public long save() throws Exception
    {
	// Assumes an insert until the existence query finds a row with the current ID.
	boolean insert = true;
	
	//
	// Check mandatory fields
	//
	
	try
	{
	    // Mandatory fields are checked before any database work, so an empty name touches nothing.
	    checkMand();
	}
	
	catch(Exception me)
	{
	    throw me;
	}
	
	//
	// Work out whether we are doing an insert or update
	//

	String select = "select 0 from tblParentCustomer where ID = " + parentCustomerID;

	try
	{	    
	    ResultSet resultSet = Params.db_statement.executeQuery(select);
	
	    // Existence of the ID decides the statement. After clear() the ID is 0, which normally has
	    // no row, so a new ID is generated.
	    if (resultSet.next()) insert = false;
    
	    resultSet.close();
	}
	
	catch(SQLException ex)
	{
	    throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
	}

	//
	// Set up the data for the table
	//
	
	String parentCustomerName = null;
	String accountManager = null;
	
	if (this.parentCustomerName.getText().equals("") == false) parentCustomerName = this.parentCustomerName.getText();
	// Index 0 is the blank entry, so it leaves accountManager null and stores SQL NULL. A real
	// selection is stored as the user's ID, not the displayed name.
	if (this.accountManager.getSelectedIndex() > 0) accountManager = getUserID((String) this.accountManager.getSelectedItem());
	// An unselected channel is stored as 0, not NULL, via the blank entry's ID.
	int customerChannelID = getCustomerChannelID((String) customerChannel.getSelectedItem());

	//
	// Insert or update according to whether we are dealing with new data
	//
	
	String saveStatement = "";
	
	if (insert == true)
	{
	    // 
	    // Get an ID for the insert
	    //
	    
	    try
	    {
		// The field takes the new ID here, so the commission save and the return value both use
		// it.
		parentCustomerID = IDGenerator.getID("tblParentCustomer","ID");
	    }
	    
	    catch(Exception ex)
	    {
		throw ex;
	    }
		
	    saveStatement = " insert into tblParentCustomer	(ID,	 Name,	 AccountManager,	 CustomerChannelID) values (?,?,?,?)";
	}
	
	else
	{
	    saveStatement = " update tblParentCustomer set    Name = ?,	     AccountManager = ?,	     CustomerChannelID = ? where  ID = ?";
	}

	// Execute the save
	
	try
	{
	    // The placeholder order differs between the statements: the insert binds the ID first, the
	    // update binds it last.
	    PreparedStatement preparedStatement = Params.db.prepareStatement(saveStatement);

	    try
	    {
		if (insert == true)
		{
		    preparedStatement.setLong(1,parentCustomerID);
		    setNullableString(preparedStatement,2,parentCustomerName);
		    setNullableString(preparedStatement,3,accountManager);
		    preparedStatement.setInt(4,customerChannelID);
		}
		else
		{
		    setNullableString(preparedStatement,1,parentCustomerName);
		    setNullableString(preparedStatement,2,accountManager);
		    preparedStatement.setInt(3,customerChannelID);
		    preparedStatement.setLong(4,parentCustomerID);
		}

		preparedStatement.executeUpdate();
	    }

	    finally
	    {
		// Closing in finally releases the statement even when executeUpdate fails; the failure
		// still reaches the outer catch and its rollback.
		preparedStatement.close();
	    }

	    // The commit comes after commissionCompanies.save, so the parent row is committed only
	    // once that call returns; a failure in either rolls back.
	    commissionCompanies.save(parentCustomerID);
	    
	    Params.db.commit();
	}
	
	catch(SQLException ex)
	{
	    try
	    {
		// A failing rollback is ignored so that the original error is the one reported.
		Params.db.rollback();
	    }
	    
	    catch (SQLException s)
	    {
	    }
	    
	    throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
	}
        
	catch(Exception ex)
	{
	    try
	    {
		Params.db.rollback();
	    }
	    
	    catch (SQLException s)
	    {
	    }
	    
	    throw ex;
	}
	
	// Set only after a successful commit, so later modified() calls compare against the saved row.
	foundParentCustomer = true;

	return parentCustomerID;
    }

    //
    // Set a string parameter, or NULL when there is no value
    //

    private static void setNullableString(PreparedStatement statement,int index,String value) throws SQLException
    {
	// Binding a typed NULL instead of calling setString with null tells the driver the column
	// type.
	if (value == null) statement.setNull(index,Types.VARCHAR);
	else statement.setString(index,value);
    }

    //
    // Determine whether the user has made any modifications.
    //
    
    public boolean modified()
    {
	boolean modifiedFlag = false;
	
	String parentCustomerName = "";
	String accountManager = "";
	int customerChannelID = 0;

	//
	// Get the original values
	//
	
	if (foundParentCustomer == true) 
	{
	    // Reads the stored row again rather than keeping a copy from find(), so changes made
	    // elsewhere also count as differences.
	    String query = " select Name,        AccountManager,	     CustomerChannelID from   tblParentCustomer where  ID = " + parentCustomerID;

	    try
	    {
		ResultSet resultSet = Params.db_statement.executeQuery(query);
		
		if (resultSet.next()) 
		{
		    parentCustomerName = resultSet.getString(1);
		    accountManager = resultSet.getString(2);
		    customerChannelID = resultSet.getInt(3);
		    
		    if (parentCustomerName != null) parentCustomerName = parentCustomerName.trim();
		    else parentCustomerName = "";

		    if (accountManager != null) accountManager = accountManager.trim();
		    else accountManager = "";
		}

		resultSet.close();
	    }

	    catch (Exception ex)
	    {
		// Any read failure reports "not modified", so navigation proceeds without a save prompt.
		return false;
	    }
	}

	//
	// Compare the original values with the current values
	//

	if (parentCustomerName.equals(this.parentCustomerName.getText().trim()) == false) modifiedFlag = true;
	// Stored NULL becomes "", and the blank combo entry maps to ID "", so an unassigned manager
	// compares equal.
	if (accountManager.equals(getUserID((String) this.accountManager.getSelectedItem())) == false) modifiedFlag = true;
	// Example: a stored channel ID of 0 with the blank entry selected gives 0 against 0, so no
	// change is flagged.
	if (customerChannelID != getCustomerChannelID((String) customerChannel.getSelectedItem())) modifiedFlag = true;
	// Each of the five checks runs every time; any single one being true makes the result true.
	if (sites.modified() == true) modifiedFlag = true;
	if (commissionCompanies.modified() == true) modifiedFlag = true;
	
	return modifiedFlag;
    }
     
    //
    // Add listener
    //
    
    public void addKeyListener(KeyListener l)
    {
      	// Overrides JPanel's method so listeners go to the editable fields and child panels rather
      	// than to this container.
      	parentCustomerName.addKeyListener(l);
	accountManager.addKeyListener(l);
	customerChannel.addKeyListener(l);

	sites.addKeyListener(l);
	commissionCompanies.addKeyListener(l);
    }
    
    //
    // Delete a parent customer
    //
    
    public static void deleteParentCustomer(long parentCustomerID) throws Exception
    {
	// Static, so a record can be deleted without a panel; it uses the shared Params connection and
	// statement.
	String query = ""; // SQL query
	String delete = ""; // SQL delete
	
	String parentCustomerName = ""; // name of the parent customer

	try
	{
	    //
	    // Get the parent customer name
	    //
	    
	    query = " select Name from   tblParentCustomer where  ID = " + parentCustomerID;

	    ResultSet resultSet = Params.db_statement.executeQuery(query);
	    
	    if (resultSet.next() == true)
	    {
		// The name is used only in the refusal message.
		parentCustomerName = resultSet.getString(1);
		
		if (parentCustomerName != null) parentCustomerName = parentCustomerName.trim();
	    }
	    
	    resultSet.close();
	    
	    //
	    // Check the parent customer has not been assigned to a customer
	    //
	    
	    boolean assigned = false; // has the parent customer been assigned to a customer
	    
	    // Deletion is refused while any tblCustomer row refers to this parent customer.
	    query = " select 0 from   tblCustomer where  ParentCustomerID = " + parentCustomerID;

	    resultSet = Params.db_statement.executeQuery(query);
	    
	    if (resultSet.next() == true) assigned = true;
	    
	    resultSet.close();
	    
	    // This plain Exception lands in the general catch below, which rolls back and rethrows it
	    // unchanged.
	    if (assigned == true) throw new Exception("Parent customer '" + parentCustomerName + "' has been assigned to one or more customer(s)");

	    //
	    // Delete the parent customer
	    // 
	    	    	    	    
    	    delete = " delete from tblParentCustomer where  ID = " + parentCustomerID;
	    
	    // The update count is ignored, so an ID with no row deletes nothing and still commits.
	    Params.db_statement.executeUpdate(delete);

	    Params.db.commit();
	}
	
        catch (SQLException ex)
        {
	    try
	    {
		Params.db.rollback();
	    }
	    
	    catch (SQLException s)
	    {
	    }

	    throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
        }
	
	catch (Exception ex)
	{
	    try
	    {
		Params.db.rollback();
	    }
	    
	    catch (SQLException s)
	    {
	    }

	    throw ex;
	}
    }

    //
    // Dialog closed
    //
    
    public void dialogClosed()
    {
	// Returns focus to this panel when a dialog opened from it closes.
	requestFocus();
    }

    //
    // Get values
    //
    
    public String getParentCustomerName() {return parentCustomerName.getText();}
    /**
     * Returns the displayed name, not the user ID; the blank entry gives "".
     */
    public String getAccountManager() {return (String) accountManager.getSelectedItem();}
    public String getCustomerChannel() {return (String) customerChannel.getSelectedItem();}
}
