/*
 * Swing form for one product-return header, wired to an items table, with its own load, save,
 * delete and change check against tblReturn. init() fills the warehouse, customer and user lookups
 * into parallel ID and name vectors and then clears the form. find(id, ...) clears the form, reads
 * one header row, sets the customer's currency and duty, and then loads the items. save()
 * validates, inserts or updates the header from getFormValues() in the order of the columns array,
 * saves the items, rewrites the received flag and commits, rolling back on any failure. The
 * finding flag keeps the customer combo's listener quiet while code, not the user, fills the
 * fields.
 */
package com.welrira.hsl;

import com.welrira.textfields.AmountField;
import com.welrira.textfields.AmountFieldFormat;
import com.welrira.textfields.AutoCompleteComboBox;
import com.welrira.textfields.FormattedTextField;
import com.welrira.textfields.LightDateField;
import com.welrira.textfields.TextField;
import com.welrira.utils.StringManager;
import com.standbysoft.component.date.swing.JDatePicker;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyListener;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;

/**
 * Form panel for one product return: the header held in tblReturn and the items in
 * ProductReturnItems. The items table calls back into this panel by reflection for the placed
 * date, the customer's currency and the warehouse, and to report the totals. The parent is reached
 * by reflection too, so it must have public no-argument actionSave, previousRecord and nextRecord
 * methods.
 */
class ProductReturn extends JPanel
{
	/**
	 * Header columns written by save() and compared by modified(), in the order of the values
	 * returned by getFormValues().
	 */
	private static final String[] columns = { "ReturnNumber",
											  "WarehouseID",
											  "CustomerID",
											  "ReturnReference",
											  "PlacedDate",
											  "PlacedByUserID",
											  "AuthorisedByUserID",
											  "CollectionDate",
											  "CollectionReference",
											  "HSLCollection",
											  "CustomerCreditNo",
											  "ReceivedByWarehouse"
											};

	/**
	 * Used only through reflection in actionSave, previousRecord and nextRecord. Its type is never
	 * checked here, so a parent without the method fails with NoSuchMethodException the first time
	 * that action runs.
	 */
	private Object parent;
	/**
	 * Owner of every dialog this panel shows; it is also handed to the items table.
	 */
	private JFrame parentFrame;
	/**
	 * Read only in setupPanel. When false, the previous and next buttons are still built and wired
	 * but never added to the layout.
	 */
	private boolean showNavigation;
	/**
	 * Zero after clear(). save() replaces it with a newly generated ID when no tblReturn row has
	 * the current value.
	 */
	private long productReturnID;	// ID of the selected return

	/**
	 * clear() disables both buttons; find(id, ...) enables them from the caller's flags, because
	 * this panel does not know the record's position in the parent's list.
	 */
	private JButton previous = new JButton(Images.upIcon);
	private JButton next = new JButton(Images.downIcon);

	/**
	 * Filled by add() from createReturnNumber() or by find() from the stored row; checkMand()
	 * rejects it when blank.
	 */
	private FormattedTextField returnNumber = new FormattedTextField(8);
	/**
	 * The combos start with empty lists; init() replaces each data list with the vectors loaded
	 * from the database.
	 */
	private AutoCompleteComboBox warehouseName = new AutoCompleteComboBox(new Vector<String>());
	private AutoCompleteComboBox customerName = new AutoCompleteComboBox(new Vector<String>());
	private TextField returnReference = new TextField(15);
	/**
	 * Both date pickers are created in setupDetailsPanel(), so they stay null until the
	 * constructor has run setupPanel().
	 */
	private JDatePicker placedDate;
	private AutoCompleteComboBox placedBy = new AutoCompleteComboBox(new Vector<String>());
	private AutoCompleteComboBox authorisedBy = new AutoCompleteComboBox(new Vector<String>());
	private JDatePicker collectionDate;
	private TextField collectionReference = new TextField(15);
	private AmountField hslCollection = new AmountField(6);
	private TextField customerCreditNo = new TextField(15);

	/**
	 * Read-only totals, filled only through the setTotal* callbacks. They are not part of
	 * getFormValues(), so they are never written to tblReturn.
	 */
	private AmountField totalCases = new AmountField(6);
	private AmountField totalBottles = new AmountField(6);
	private AmountField totalPrice = new AmountField(6);
	private AmountField totalDuty = new AmountField(6);
	private AmountField totalNetOfDuty = new AmountField(6);

	private JButton printPreview = new JButton(Images.previewIcon);
	private JButton print = new JButton(Images.printIcon);

	/**
	 * Created in the constructor before setupPanel(), because setupItemsPanel() places this
	 * component in the layout.
	 */
	private ProductReturnItems items;

	/**
	 * True while init(), clear() or find() fill the form, so the customer combo's listener does
	 * not call setCustomer() for each programmatic selection. find() lowers it both in its
	 * SQLException path and in its finally block.
	 */
	private boolean finding = false;
	/**
	 * True after find() loads a row or save() succeeds. modified() uses it to choose between
	 * comparing the form with the stored row and checking whether anything was entered on a new
	 * return.
	 */
	private boolean foundProductReturn = false;
	/**
	 * Kept as a field because init() enables it only when Params.deleteRecordsEnabled() allows
	 * deletes.
	 */
	private JButton deleteItemButton = new JButton(Images.deleteIcon);

	// lists to hold the lookup IDs and names; element 0 of each pair is the blank placeholder
	private Vector<Integer> warehouseIDs = new Vector<Integer>();
	private Vector<String> warehouseNames = new Vector<String>();
	private Vector<Integer> customerIDs = new Vector<Integer>();
	private Vector<String> customerNames = new Vector<String>();
	/**
	 * User IDs are strings and their placeholder is "" rather than 0. A blank placed-by selection
	 * therefore maps to "", which trim() turns into a stored null.
	 */
	private Vector<String> userIDs = new Vector<String>();
	private Vector<String> userNames = new Vector<String>();

	// customer currency
	private int currencyID = 0;
	/**
	 * Code and symbol are never null: both clear() and setCustomer() reset them to "" and turn
	 * null database values into "".
	 */
	private String currencyCode = "";
	private String currencySymbol = "";

	/**
	 * Shared by the price totals; setCustomer() changes its symbol to the customer's currency.
	 */
	private AmountFieldFormat currencyAmountFormat = new AmountFieldFormat("###,##0.00", '.', ',', '-', true, "", false, false);

	///////////////////////////
	// constructor
	///////////////////////////
	ProductReturn(Object pparent, JFrame pparentFrame, boolean pshowNavigation)
	{
		parent = pparent;
		parentFrame = pparentFrame;
		showNavigation = pshowNavigation;
		// The items table receives this panel and the frame. It must exist before setupPanel(),
		// which adds it to the items panel.
		items = new ProductReturnItems(this, parentFrame);
		// The lookup lists and the field formats are still empty after construction; init() must
		// run before the form is used.
		setupPanel();
	}

	///////////////////////////
	// setup panel components for display
	///////////////////////////
	private void setupPanel()
	{
		// Both navigation buttons are fixed at 22 by 22 so the icons keep a square size in the
		// FlowLayout.
		previous.setPreferredSize(new Dimension(22, 22));
		previous.setMaximumSize(new Dimension(22, 22));
		previous.setToolTipText("Previous record");
		previous.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				try
				{
					// Only a YES answer saves; a failed save skips the move and shows the error.
					if (modified())
					{
						int option = JOptionPane.showConfirmDialog(parentFrame, "Do you want to save the changes made", "Save Changes",
																   JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
						if (option == JOptionPane.YES_OPTION)
							actionSave();
						else if (option == JOptionPane.CANCEL_OPTION || option == JOptionPane.CLOSED_OPTION)
							return;
					}
					// Reached when there were no changes, after a YES answer whose save did not
					// throw, or after NO, in which case the edits are dropped.
					previousRecord();
				}
				catch (Exception ex)
				{
					JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
				}
			}
		});

		next.setPreferredSize(new Dimension(22, 22));
		next.setMaximumSize(new Dimension(22, 22));
		next.setToolTipText("Next record");
		// Same flow as the previous button, ending in nextRecord().
		next.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				try
				{
					if (modified())
					{
						int option = JOptionPane.showConfirmDialog(parentFrame, "Do you want to save the changes made", "Save Changes",
																   JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
						if (option == JOptionPane.YES_OPTION)
							actionSave();
						else if (option == JOptionPane.CANCEL_OPTION || option == JOptionPane.CLOSED_OPTION)
							return;
					}
					nextRecord();
				}
				catch (Exception ex)
				{
					JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
				}
			}
		});

		// The four lookup combos get identical settings; clear() later resets the same four to
		// index 0.
		AutoCompleteComboBox[] comboBoxes = { warehouseName, customerName, placedBy, authorisedBy };
		for (int i = 0; i < comboBoxes.length; i++)
		{
			comboBoxes[i].setEditable(true);
			comboBoxes[i].setBackground(Color.white);
			comboBoxes[i].setStrict(true);
		}

		// The items are priced for the customer. Changes made while find() loads a record are
		// left to find() itself.
		customerName.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				if (!finding)
				{
					try
					{
						// getID() returns 0 for the blank entry, so choosing the placeholder still
						// runs setCustomer(0). If no customer row has ID 0, the currency stays
						// empty and duty stays off.
						setCustomer(getID(customerIDs, customerNames, (String) customerName.getSelectedItem()));
					}
					catch (Exception ex)
					{
						JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
					}
				}
			}
		});

		// Right-aligned holder for the navigation buttons; it is only shown when showNavigation is
		// true.
		JPanel navigationPanel = new JPanel();
		navigationPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 0));
		navigationPanel.add(previous);
		navigationPanel.add(next);
		navigationPanel.setBorder(new EmptyBorder(0, 10, 0, 0));

		JPanel row0Panel = new JPanel();
		row0Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		row0Panel.add(new JLabel("Number:"));
		// A blank label used as a spacer, so "Warehouse:" sits roughly above the warehouse combo
		// that follows the number field in the next row.
		row0Panel.add(new JLabel("                 "));
		row0Panel.add(new JLabel("Warehouse:"));
		row0Panel.setBorder(new EmptyBorder(0, 5, 0, 5));

		JPanel row1Panel = new JPanel();
		row1Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
		row1Panel.add(returnNumber);
		row1Panel.add(warehouseName);
		if (showNavigation)
			row1Panel.add(navigationPanel);

		JPanel row2Panel = new JPanel();
		row2Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		row2Panel.add(new JLabel("Customer:"));
		row2Panel.setBorder(new EmptyBorder(0, 5, 0, 5));

		JPanel row3Panel = new JPanel();
		row3Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
		row3Panel.add(customerName);

		// Stacks the label rows over their field rows with small vertical struts between them.
		Box titleBox1 = Box.createVerticalBox();
		titleBox1.add(row0Panel);
		titleBox1.add(Box.createVerticalStrut(2));
		titleBox1.add(row1Panel);
		titleBox1.add(Box.createVerticalStrut(5));
		titleBox1.add(row2Panel);
		titleBox1.add(Box.createVerticalStrut(2));
		titleBox1.add(row3Panel);
		titleBox1.add(Box.createVerticalStrut(5));

		JPanel titlePanel = new JPanel();
		titlePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		titlePanel.add(titleBox1);

		// The title rows sit above the details panel; the items panel takes the centre of this
		// panel below.
		JPanel topPanel = new JPanel();
		topPanel.setLayout(new BorderLayout());
		topPanel.add(titlePanel, BorderLayout.NORTH);
		topPanel.add(setupDetailsPanel(), BorderLayout.CENTER);

		setLayout(new BorderLayout(0, 10));
		add(topPanel, BorderLayout.NORTH);
		add(setupItemsPanel(), BorderLayout.CENTER);

		setBorder(new EmptyBorder(5, 5, 5, 5));
	}

	///////////////////////////
	// create a date picker that fills a missing month or year from the current date
	///////////////////////////
	private JDatePicker createDatePicker()
	{
		// dateModel is inherited from JDatePicker. Before the normal commit, any month or year the
		// entry left unset is filled from Params.getCurrentDate(). For example, an entry with only
		// a day gets the current month and year. Failures are swallowed so that super.commitEdit()
		// still runs with whatever fields are set.
		JDatePicker datePicker = new JDatePicker()
		{
			public void commitEdit()
			{
				if (!dateModel.isSet(Calendar.MONTH))
				{
					try
					{
						dateModel.set(Calendar.MONTH, Params.getCurrentDate().get(Calendar.MONTH));
					}
					catch (Exception e)
					{
					}
				}

				if (!dateModel.isSet(Calendar.YEAR))
				{
					try
					{
						dateModel.set(Calendar.YEAR, Params.getCurrentDate().get(Calendar.YEAR));
					}
					catch (Exception e)
					{
					}
				}

				super.commitEdit();
			}
		};
		datePicker.setPreferredSize(new Dimension(110, 20));
		datePicker.setEditable(false);
		return datePicker;
	}

	///////////////////////////
	// setup a panel of labels and fields in two columns
	///////////////////////////
	private static JPanel labelledPanel(String[] labels, Component[] fields)
	{
		// Labels and fields go into two single-column grids placed side by side. The label grid
		// uses a vertical gap of 7 and the field grid a gap of 3. fields is indexed by the label
		// loop, so it needs at least as many entries as labels, and any extra fields are never
		// added.
		JPanel labelsPanel = new JPanel();
		labelsPanel.setLayout(new GridLayout(labels.length, 0, 0, 7));
		JPanel fieldsPanel = new JPanel();
		fieldsPanel.setLayout(new GridLayout(fields.length, 0, 0, 3));
		for (int i = 0; i < labels.length; i++)
		{
			labelsPanel.add(new JLabel(labels[i]));
			JPanel fieldPanel = new JPanel();
			fieldPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
			fieldPanel.add(fields[i]);
			fieldsPanel.add(fieldPanel);
		}
		JPanel panel = new JPanel();
		panel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		panel.add(labelsPanel);
		panel.add(fieldsPanel);
		return panel;
	}

	///////////////////////////
	// setup the return details panel
	///////////////////////////
	private JPanel setupDetailsPanel()
	{
		// The pickers must exist before the labelled panels below take them as components.
		placedDate = createDatePicker();
		collectionDate = createDatePicker();
		placedBy.setFont(placedBy.getFont().deriveFont(Font.PLAIN));
		authorisedBy.setFont(authorisedBy.getFont().deriveFont(Font.PLAIN));

		// The totals only display values reported by the items table, so they are locked and drawn
		// in the no-edit colour.
		AmountField[] totals = { totalCases, totalBottles, totalPrice, totalDuty, totalNetOfDuty };
		for (int i = 0; i < totals.length; i++)
		{
			totals[i].setEditable(false);
			totals[i].setBackground(Params.noEditColour);
		}

		printPreview.setPreferredSize(new Dimension(21, 21));
		printPreview.setToolTipText("Preview the return");
		printPreview.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				try
				{
					// The report is built from the stored return, so the form is saved first.
					actionSave();
					// The report is run for productReturnID as it stands after actionSave()
					// returns; if the save throws, no report runs. Preview and print differ only
					// in the fourth argument, 1 here and 2 for print.
					Params.crystalReport.runReturnReport(productReturnID, 0, 0, 1, "");
				}
				catch (Exception ex)
				{
					JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
				}
			}
		});
		print.setPreferredSize(new Dimension(21, 21));
		print.setToolTipText("Print the return");
		print.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				try
				{
					actionSave();
					Params.crystalReport.runReturnReport(productReturnID, 0, 0, 2, "");
				}
				catch (Exception ex)
				{
					JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
				}
			}
		});

		JPanel printPanel = new JPanel();
		printPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
		printPanel.add(printPreview);
		printPanel.add(print);
		printPanel.setBorder(new EmptyBorder(0, 10, 0, 0));

		// Three labelled columns: return details, collection details and totals. The collection
		// column also carries the print buttons beneath it.
		JPanel returnPanel = labelledPanel(new String[] { "Placed date: ", "Placed by: ", "Authorised by: ", "Return reference: " },
										   new Component[] { placedDate, placedBy, authorisedBy, returnReference });
		JPanel collectionPanel = labelledPanel(new String[] { "Collection date: ", "Collection reference: ", "HSL collection charge: ", "Customer credit no: " },
											   new Component[] { collectionDate, collectionReference, hslCollection, customerCreditNo });
		JPanel totalsPanel = labelledPanel(new String[] { "Total cases: ", "Total bottles: ", "Total price: ", "Duty element: ", "Net of duty: " },
										   new Component[] { totalCases, totalBottles, totalPrice, totalDuty, totalNetOfDuty });

		Box collectionBox = Box.createVerticalBox();
		collectionBox.add(collectionPanel);
		collectionBox.add(Box.createVerticalStrut(5));
		collectionBox.add(printPanel);

		JPanel detailsPanel = new JPanel();
		detailsPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		detailsPanel.add(returnPanel);
		detailsPanel.add(new JLabel("    "));
		detailsPanel.add(collectionBox);
		detailsPanel.add(new JLabel("    "));
		detailsPanel.add(totalsPanel);
		detailsPanel.setBorder(new CompoundBorder(new EtchedBorder(), new EmptyBorder(5, 5, 5, 5)));

		return detailsPanel;
	}

	///////////////////////////
	// setup return items panel
	///////////////////////////
	private JPanel setupItemsPanel()
	{
		// A local variable, since nothing outside this method refers to the add button.
		JButton addItemButton = new JButton(Images.addIcon);
		addItemButton.setMaximumSize(new Dimension(22, 22));
		addItemButton.setPreferredSize(new Dimension(22, 22));
		addItemButton.setToolTipText("Add record");
		addItemButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				items.add();
			}
		});

		deleteItemButton.setMaximumSize(new Dimension(22, 22));
		deleteItemButton.setPreferredSize(new Dimension(22, 22));
		deleteItemButton.setToolTipText("Delete record");
		deleteItemButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				try
				{
					// Errors from deleting an item are shown in a dialog instead of propagating
					// out of the event handler.
					items.delete();
				}
				catch (Exception ex)
				{
					JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
				}
			}
		});

		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 3, 0));
		buttonPanel.add(addItemButton);
		buttonPanel.add(deleteItemButton);

		JPanel itemsPanel = new JPanel();
		itemsPanel.setLayout(new BorderLayout(0, 5));
		itemsPanel.add(buttonPanel, BorderLayout.NORTH);
		itemsPanel.add(items, BorderLayout.CENTER);
		itemsPanel.setBorder(new CompoundBorder(new EtchedBorder(), new EmptyBorder(5, 5, 5, 5)));

		return itemsPanel;
	}

	///////////////////////////
	// lookups in the parallel ID and name lists
	///////////////////////////
	private static String getName(Vector<Integer> ids, Vector<String> names, int id)
	{
		// Returns null for an ID that is not in the list, for example one that init() did not
		// load.
		int i = ids.indexOf(new Integer(id));
		if (i >= 0)
			return names.elementAt(i);
		return null;
	}

	private static int getID(Vector<Integer> ids, Vector<String> names, String name)
	{
		// An unknown or blank name returns 0, the placeholder ID.
		int i = names.indexOf(name);
		if (i >= 0)
			return ids.elementAt(i).intValue();
		return 0;
	}

	private String getUserName(String userID)
	{
		// Stored IDs are compared trimmed, matching getUsers(), which trims the IDs it loads. A
		// null or blank ID matches the "" placeholder and so yields the blank name.
		int i = userIDs.indexOf(userID == null ? "" : userID.trim());
		if (i >= 0)
			return userNames.elementAt(i);
		return "";
	}

	private String getUserID(String userName)
	{
		// indexOf returns the first match, so if two users share a display name, both map to the
		// ID of the first one loaded.
		int i = userNames.indexOf(userName == null ? "" : userName);
		if (i >= 0)
			return userIDs.elementAt(i);
		return "";
	}

	///////////////////////////
	// get the lookup lists
	///////////////////////////
	private void getWarehouses() throws Exception
	{
		// Rebuilds the lists from scratch with placeholder ID 0 and a blank name at index 0.
		// checkMand() relies on this when it treats index 0 as "nothing selected".
		warehouseIDs.removeAllElements();
		warehouseNames.removeAllElements();
		warehouseIDs.addElement(new Integer(0));
		warehouseNames.addElement("");

		try
		{
			// Uses the shared Params.db_statement. Names are trimmed, and a null name is kept as
			// null.
			ResultSet resultSet = Params.db_statement.executeQuery(" select ID, Name from tblWarehouse order by Name");
			while (resultSet.next())
			{
				String name = resultSet.getString(2);
				warehouseIDs.addElement(new Integer(resultSet.getInt(1)));
				warehouseNames.addElement(name == null ? null : name.trim());
			}
			resultSet.close();
		}
		catch (SQLException ex)
		{
			// Every SQL failure in this class is rethrown as a plain Exception whose message adds
			// the SQL state and the vendor error code.
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}

		// Callers read the selection back through getID(warehouseIDs, warehouseNames, ...), so the
		// combo must show exactly these name strings.
		warehouseName.setDataList(warehouseNames);
		warehouseName.setPreferredSize(new Dimension(300, 20));
	}

	private void getCustomers() throws Exception
	{
		// The left join keeps customers that have no address. The display text comes from
		// Params.getCustomerName(), so getID() later matches on that composite text, not on the
		// bare trading name.
		customerIDs.removeAllElements();
		customerNames.removeAllElements();
		customerIDs.addElement(new Integer(0));
		customerNames.addElement("");

		String query = " select tblCustomer.ID," +
					   "\t tblCustomer.TradingName," +
					   "        tblAddress.Line1," +
					   "        tblAddress.Town," +
					   "        tblAddress.Postcode" +
					   " from" +
					   "   tblCustomer left join tblAddress on" +
					   "     tblAddress.ID = tblCustomer.AddressID" +
					   " order by tblCustomer.TradingName";
		try
		{
			ResultSet resultSet = Params.db_statement.executeQuery(query);
			while (resultSet.next())
			{
				int customerID = resultSet.getInt(1);
				String customerName = resultSet.getString(2);
				// Customers with no trading name cannot be selected.
				if (customerName != null)
				{
					customerIDs.addElement(new Integer(customerID));
					customerNames.addElement(Params.getCustomerName(customerName.trim(), resultSet.getString(3), resultSet.getString(4), resultSet.getString(5)));
				}
			}
			resultSet.close();
		}
		catch (SQLException ex)
		{
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}

		customerName.setDataList(customerNames);
		customerName.setPreferredSize(new Dimension(700, 20));
	}

	/**
	 * Placeholder "" is stored for both ID and name. The placed-by and authorised-by combos share
	 * the same userNames vector.
	 */
	private void getUsers() throws Exception
	{
		userIDs.removeAllElements();
		userNames.removeAllElements();
		userIDs.addElement("");
		userNames.addElement("");

		try
		{
			ResultSet resultSet = Params.db_statement.executeQuery(" select UserID, UserName from tblUser order by UserName");
			while (resultSet.next())
			{
				String userID = resultSet.getString(1);
				String userName = resultSet.getString(2);
				// IDs are trimmed so that stored IDs, which getUserName() trims before matching,
				// compare equal.
				if (userID != null)
					userID = userID.trim();
				if (userName != null)
					userName = userName.trim();
				// A user with no name is listed under the ID.
				if ((userName == null || userName.equals("")) && userID != null)
					userName = userID;
				userIDs.addElement(userID);
				userNames.addElement(userName);
			}
			resultSet.close();
		}
		catch (SQLException ex)
		{
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}

		placedBy.setDataList(userNames);
		placedBy.setPreferredSize(new Dimension(150, 20));
		authorisedBy.setDataList(userNames);
		authorisedBy.setPreferredSize(new Dimension(150, 20));
	}

	///////////////////////////
	// set the customer of the return: the currency and duty setting are read for the items
	///////////////////////////
	private void setCustomer(int customerID) throws Exception
	{
		// The currency is reset before the query. If the customer has no row, the currency stays
		// empty and duty stays off, while the formats and the items are still updated below.
		boolean addDutyToOrder = false;
		currencyID = 0;
		currencyCode = "";
		currencySymbol = "";

		String query = " select tblCustomer.SalesOrderCurrencyID," +
					   "        tblCurrency.Code," +
					   "        tblCurrency.Symbol," +
					   "        tblCustomer.DutyStatusID" +
					   " from" +
					   "   tblCustomer left join tblCurrency on" +
					   "     tblCurrency.ID = tblCustomer.SalesOrderCurrencyID" +
					   " where" +
					   "   tblCustomer.ID = ?";
		try
		{
			PreparedStatement statement = Params.db.prepareStatement(query);
			statement.setInt(1, customerID);
			ResultSet resultSet = statement.executeQuery();
			if (resultSet.next())
			{
				// getInt returns 0 for a customer with no sales-order currency, and the left join
				// then gives null code and symbol, which become "".
				currencyID = resultSet.getInt(1);
				currencyCode = resultSet.getString(2);
				currencySymbol = resultSet.getString(3);
				int dutyStatusID = resultSet.getInt(4);

				currencyCode = (currencyCode == null) ? "" : currencyCode.trim();
				currencySymbol = (currencySymbol == null) ? "" : currencySymbol.trim();

				// The duty status indexes the per-location table of statuses that add duty.
				if (Params.location == 0 && dutyStatusID >= 0 && dutyStatusID < Params.addDutyToOrders_UK.length)
					addDutyToOrder = Params.addDutyToOrders_UK[dutyStatusID];
				else if (Params.location == 1 && dutyStatusID >= 0 && dutyStatusID < Params.addDutyToOrders_IRE.length)
					addDutyToOrder = Params.addDutyToOrders_IRE[dutyStatusID];
			}
			resultSet.close();
			statement.close();
		}
		catch (SQLException ex)
		{
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}

		// The one shared format object gets the customer's symbol and is handed again to all three
		// price totals.
		currencyAmountFormat.setCurrencySymbol(currencySymbol);
		currencyAmountFormat.setShowCurrencySymbol(true);
		totalPrice.setAmountFormat(currencyAmountFormat);
		totalDuty.setAmountFormat(currencyAmountFormat);
		totalNetOfDuty.setAmountFormat(currencyAmountFormat);

		// Called last, after currencyID, code and symbol are set, so the items see the new
		// customer's currency when they call back for it.
		items.setCustomer(customerID, addDutyToOrder);
	}

	///////////////////////////
	// build the next return number: R, year, month and a three digit sequence
	///////////////////////////
	private String createReturnNumber() throws Exception
	{
		// The prefix is "R" followed by the two-digit year and month of Params.getCurrentDate().
		String returnNum = "R" + new SimpleDateFormat("yyMM").format(Params.getCurrentDate().getTime());
		int sequence = 0;

		// Numbers of the month sort as text, so every row is checked for the highest sequence.
		String query = " select ReturnNumber" +
					   " from   tblReturn" +
					   " where  ReturnNumber like ?" +
					   " order by ReturnNumber desc";
		try
		{
			PreparedStatement statement = Params.db.prepareStatement(query);
			statement.setString(1, returnNum + "%");
			ResultSet resultSet = statement.executeQuery();
			while (resultSet.next())
			{
				// The part after the prefix is parsed as a number. For example, with stored
				// suffixes 009 and 012 the sequence becomes 12 and the result ends in 013. A row
				// equal to the bare prefix is skipped, and a suffix that is not all digits throws
				// NumberFormatException, which add() shows as an error.
				String number = resultSet.getString(1).trim();
				if (number.length() > returnNum.length())
					sequence = Math.max(sequence, Integer.parseInt(number.substring(returnNum.length())));
			}
			resultSet.close();
			statement.close();
		}
		catch (SQLException ex)
		{
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}

		// The first return of a month gets sequence 1, padded to 001.
		return returnNum + StringManager.padStringLeft("" + (sequence + 1), 3, '0');
	}

	///////////////////////////
	// save action
	///////////////////////////
	public void actionSave() throws Exception
	{
		// With null parameter types, getMethod finds the parent's public no-argument actionSave.
		// Unwrapping InvocationTargetException rethrows the parent's own exception, so callers can
		// show its message.
		try
		{
			// The parent must declare a public no-argument actionSave.
			Class[] parameterTypes = null;
			Object[] arguments = null;
			Method actionSaveMethod = parent.getClass().getMethod("actionSave", parameterTypes);
			actionSaveMethod.invoke(parent, arguments);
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

	///////////////////////////
	// previous record
	///////////////////////////
	private void previousRecord() throws Exception
	{
		// Same reflective call as actionSave(), for the parent's previousRecord method.
		try
		{
			Class[] parameterTypes = null;
			Object[] arguments = null;
			Method previousRecordMethod = parent.getClass().getMethod("previousRecord", parameterTypes);
			previousRecordMethod.invoke(parent, arguments);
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

	///////////////////////////
	// next record
	///////////////////////////
	private void nextRecord() throws Exception
	{
		// Same reflective call as actionSave(), for the parent's nextRecord method.
		try
		{
			Class[] parameterTypes = null;
			Object[] arguments = null;
			Method nextRecordMethod = parent.getClass().getMethod("nextRecord", parameterTypes);
			nextRecordMethod.invoke(parent, arguments);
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

	///////////////////////////
	// totals reported by the items table; they are shown, not stored
	///////////////////////////
	public void setTotalCases(Integer cases)
	{
		// The boxed count is shown as a double through the no-currency format that init() sets.
		totalCases.setAmount(cases.doubleValue());
	}

	public void setTotalBottles(Integer bottles)
	{
		totalBottles.setAmount(bottles.doubleValue());
	}

	public void setTotalPrice(Float amount)
	{
		totalPrice.setAmount(amount.doubleValue());
	}

	public void setTotalDuty(Float amount)
	{
		totalDuty.setAmount(amount.doubleValue());
	}

	public void setTotalNetOfDuty(Float amount)
	{
		totalNetOfDuty.setAmount(amount.doubleValue());
	}

	///////////////////////////
	// check required fields have a value
	///////////////////////////
	public void checkMand() throws Exception
	{
		// Fields are checked in screen order. Only the first failure is reported, and focus moves
		// to that field; for example, a blank number with no warehouse reports only the number.
		// For the combos, an index of 0 or below covers both the blank placeholder and no
		// selection.
		if (returnNumber.getText().trim().equals(""))
		{
			returnNumber.requestFocus();
			throw new Exception("Enter a return number");
		}
		if (warehouseName.getSelectedIndex() <= 0)
		{
			warehouseName.requestFocus();
			throw new Exception("Please select a warehouse");
		}
		if (customerName.getSelectedIndex() <= 0)
		{
			customerName.requestFocus();
			throw new Exception("Please select a customer");
		}
		if (placedDate.getSelectedDate() == null)
		{
			placedDate.requestFocus();
			throw new Exception("Please enter the date the return was placed");
		}
	}

	///////////////////////////
	// initialise the return form
	///////////////////////////
	public void init()
	{
		// Fixes the formats of the collection charge and the totals. The three price totals share
		// currencyAmountFormat, whose symbol setCustomer() changes later.
		returnNumber.setFormatStyle((byte) 0);
		hslCollection.setAmountFormat(Params.amountFormat);
		totalCases.setAmountFormat(Params.noCurrencyAmountFormat);
		totalBottles.setAmountFormat(Params.noCurrencyAmountFormat);
		totalPrice.setAmountFormat(currencyAmountFormat);
		totalDuty.setAmountFormat(currencyAmountFormat);
		totalNetOfDuty.setAmountFormat(currencyAmountFormat);

		// The items table is initialised before the lookups load, so it is ready when clear()
		// calls items.clear().
		items.init();

		try
		{
			// A failure to read the permission is shown, and init() carries on with the button in
			// its current state.
			deleteItemButton.setEnabled(Params.deleteRecordsEnabled());
		}
		catch (Exception ex)
		{
			JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}

		// The lookup lists must be loaded before clear() selects index 0.
		finding = true;
		// finding is raised so that replacing the customer list does not call setCustomer(). A
		// failure in one list skips the lists after it, but clear() still runs.
		try
		{
			getWarehouses();
			getCustomers();
			getUsers();
		}
		catch (Exception ex)
		{
			JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}
		finding = false;

		clear();
		returnNumber.requestFocus();
	}

	///////////////////////////
	// clear the screen
	///////////////////////////
	public void clear()
	{
		// finding keeps the customer reset from calling setCustomer(). Resetting productReturnID
		// to 0 makes the next save() insert, unless a row with ID 0 exists.
		finding = true;
		productReturnID = 0;
		previous.setEnabled(false);
		next.setEnabled(false);
		returnNumber.setText("");
		AutoCompleteComboBox[] comboBoxes = { warehouseName, customerName, placedBy, authorisedBy };
		for (int i = 0; i < comboBoxes.length; i++)
		{
			// A combo can still be empty here if its list failed to load, so index 0 is selected
			// only when it exists.
			if (comboBoxes[i].getItemCount() > 0)
				comboBoxes[i].setSelectedIndex(0);
		}
		returnReference.setText("");
		// Any error while blanking a date or an amount is ignored, so the rest of the form is
		// still cleared.
		try { placedDate.setSelectedDate(null); } catch (Exception e) {}
		try { collectionDate.setSelectedDate(null); } catch (Exception e) {}
		collectionReference.setText("");
		customerCreditNo.setText("");
		AmountField[] amounts = { hslCollection, totalCases, totalBottles, totalPrice, totalDuty, totalNetOfDuty };
		for (int i = 0; i < amounts.length; i++)
		{
			try { amounts[i].setAmount(""); } catch (Exception e) {}
		}
		currencyID = 0;
		currencyCode = "";
		currencySymbol = "";

		// Items are cleared with the header so that modified() and save() do not see rows from the
		// previous return.
		items.clear();

		foundProductReturn = false;
		finding = false;

		returnNumber.requestFocus();
	}

	///////////////////////////
	// find a return
	///////////////////////////
	public void find(long productReturnID,
					 boolean enablePrevious,
					 boolean enableNext) throws Exception
	{
		// clear() sets productReturnID to 0, so the ID is assigned only after it.
		clear();

		// The ID is set only after clear(), which would otherwise reset it to 0.
		this.productReturnID = productReturnID;
		previous.setEnabled(enablePrevious);
		next.setEnabled(enableNext);

		find();
	}

	///////////////////////////
	// find a return
	///////////////////////////
	private void find() throws Exception
	{
		// The flag stays raised across the whole load, so setting the customer combo below does
		// not call setCustomer(); that is called once, after the row is read.
		finding = true;
		foundProductReturn = false;
		int customerID = 0;

		try
		{
			// The columns come back in the order of the columns array, so index 1 is ReturnNumber
			// and index 12, ReceivedByWarehouse, is not shown on the form.
			PreparedStatement statement = Params.db.prepareStatement(" select " + columnList() + " from tblReturn where ID = ?");
			statement.setLong(1, productReturnID);
			ResultSet resultSet = statement.executeQuery();

			// With no matching row, the form stays cleared and the items are not loaded.
			if (resultSet.next())
			{
				returnNumber.setText(trim(resultSet.getString(1)));
				warehouseName.setSelectedItem(getName(warehouseIDs, warehouseNames, resultSet.getInt(2)));
				customerID = resultSet.getInt(3);
				returnReference.setText(trim(resultSet.getString(4)));
				placedDate.setSelectedDate(resultSet.getDate(5));
				// Stored user IDs are turned into display names; an unknown ID selects the blank
				// entry.
				placedBy.setSelectedItem(getUserName(resultSet.getString(6)));
				authorisedBy.setSelectedItem(getUserName(resultSet.getString(7)));
				collectionDate.setSelectedDate(resultSet.getDate(8));
				collectionReference.setText(trim(resultSet.getString(9)));
				// getFloat returns 0 for a null charge, so a stored null shows as a zero amount.
				hslCollection.setAmount(resultSet.getFloat(10));
				customerCreditNo.setText(trim(resultSet.getString(11)));

				customerName.setSelectedItem(getName(customerIDs, customerNames, customerID));
				// Moving the caret to the start keeps the beginning of long warehouse and customer
				// names in view.
				warehouseName.getAutoTextFieldEditor().setCaretPosition(0);
				customerName.getAutoTextFieldEditor().setCaretPosition(0);

				foundProductReturn = true;
			}
			resultSet.close();
			statement.close();
		}
		catch (SQLException ex)
		{
			// Lowered here because the SQLException path leaves before the finally block below.
			finding = false;
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}

		try
		{
			// The items need the customer before they are loaded.
			if (foundProductReturn)
			{
				// The customer is set first so that the items load with the right currency and
				// duty setting.
				setCustomer(customerID);
				items.find(productReturnID);
			}
		}
		finally
		{
			// Ensures the flag drops even if setCustomer() or items.find() throws.
			finding = false;
		}
		returnNumber.requestFocus();
	}

	///////////////////////////
	// add a return
	///////////////////////////
	public void add()
	{
		try
		{
			// Only the number, the placed date and placed-by are filled; every other field keeps
			// its current value. If creating the number throws, the date and the user are not set
			// either.
			returnNumber.setText(createReturnNumber());
			placedDate.setSelectedDate(Params.getCurrentDate().getTime());
			// The SYSTEM login is never preselected as the user placing the return.
			if (!Params.userID.equals("SYSTEM"))
				placedBy.setSelectedItem(getUserName(Params.userID));
		}
		catch (Exception ex)
		{
			JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}
	}

	///////////////////////////
	// the header values in the order of the columns array
	///////////////////////////
	private Vector<Object> getFormValues()
	{
		// The order must match the columns array, because save() binds these values by position
		// and modified() compares them by column index. The element types (String or null,
		// Integer, java.sql.Date, Float, Boolean) choose the branch taken in setParameter() and
		// sameValue().
		Vector<Object> values = new Vector<Object>();
		values.addElement(trim(returnNumber.getText()));
		values.addElement(new Integer(getID(warehouseIDs, warehouseNames, (String) warehouseName.getSelectedItem())));
		values.addElement(new Integer(getID(customerIDs, customerNames, (String) customerName.getSelectedItem())));
		values.addElement(trim(returnReference.getText()));
		values.addElement(toSQLDate(placedDate.getSelectedDate()));
		values.addElement(trim(getUserID((String) placedBy.getSelectedItem())));
		values.addElement(trim(getUserID((String) authorisedBy.getSelectedItem())));
		values.addElement(toSQLDate(collectionDate.getSelectedDate()));
		values.addElement(trim(collectionReference.getText()));
		// The charge is narrowed to float, the type that sameValue() compares it as.
		values.addElement(new Float((float) hslCollection.getAmount()));
		values.addElement(trim(customerCreditNo.getText()));
		// received once every item has a rotation number from the warehouse
		values.addElement(new Boolean(items.getReceivedByWarehouse()));
		return values;
	}

	///////////////////////////
	// save the return
	///////////////////////////
	public long save() throws Exception
	{
		// insert becomes false below when a row with the current ID already exists.
		boolean insert = true;

		// Validation runs before any database work.
		checkMand();

		try
		{
			// The probe decides the statement. After clear() the ID is 0, so normally no row is
			// found and the return is inserted.
			PreparedStatement statement = Params.db.prepareStatement("select 0 from tblReturn where ID = ?");
			statement.setLong(1, productReturnID);
			ResultSet resultSet = statement.executeQuery();
			if (resultSet.next())
				insert = false;
			resultSet.close();
			statement.close();

			String saveStatement;
			if (insert)
			{
				// A new ID is taken only for inserts; it is the value returned.
				productReturnID = IDGenerator.getID("tblReturn", "ID");
				// With the twelve columns this gives thirteen placeholders, the last one for ID,
				// which is appended to values below.
				saveStatement = " insert into tblReturn (" + columnList() + ", ID) values (" + parameterList(columns.length + 1) + ")";
			}
			else
			{
				// replaceAll turns "ReturnNumber,WarehouseID,..." into "ReturnNumber =
				// ?,WarehouseID = ?,...", and the trailing " = ?" covers the last column. ID is
				// the final parameter, in the where clause.
				saveStatement = " update tblReturn set " + columnList().replaceAll(",", " = ?,") + " = ? where  ID = ?";
			}

			Vector<Object> values = getFormValues();
			// In both branches ID is the last bound value.
			values.addElement(new Long(productReturnID));
			statement = Params.db.prepareStatement(saveStatement);
			for (int i = 0; i < values.size(); i++)
				setParameter(statement, i + 1, values.elementAt(i));
			statement.executeUpdate();
			statement.close();

			// Runs before the commit below, so any exception from the items reaches the rollback
			// below.
			items.save(productReturnID);

			// the received flag follows the items as saved
			statement = Params.db.prepareStatement(" update tblReturn set ReceivedByWarehouse = ? where ID = ?");
			setParameter(statement, 1, new Boolean(items.getReceivedByWarehouse()));
			statement.setLong(2, productReturnID);
			statement.executeUpdate();
			statement.close();

			// Commits the header and the items together.
			Params.db.commit();
		}
		catch (SQLException ex)
		{
			// A failed rollback is ignored, so the caller sees the original error.
			try { Params.db.rollback(); } catch (SQLException e) {}
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}
		catch (Exception ex)
		{
			try { Params.db.rollback(); } catch (SQLException e) {}
			throw ex;
		}

		// From now on modified() compares the form with this stored row.
		foundProductReturn = true;

		return productReturnID;
	}

	///////////////////////////
	// check if form has been modified
	///////////////////////////
	public boolean modified()
	{
		// Starts false and is set true by any differing header value or by changed items.
		boolean modifiedFlag = false;
		Vector<Object> values = getFormValues();
		// the received flag follows the items, whose changes are checked below
		values.removeElementAt(values.size() - 1);

		if (foundProductReturn)
		{
			// compare the stored return values with the form values
			try
			{
				PreparedStatement statement = Params.db.prepareStatement(" select " + columnList() + " from tblReturn where ID = ?");
				statement.setLong(1, productReturnID);
				ResultSet resultSet = statement.executeQuery();
				if (resultSet.next())
				{
					for (int i = 0; i < values.size(); i++)
					{
						// Every column is compared, even after a difference has been found; the
						// result is the same.
						if (!sameValue(resultSet, i + 1, values.elementAt(i)))
							modifiedFlag = true;
					}
				}
				resultSet.close();
				statement.close();
			}
			catch (Exception ex)
			{
				// A database error here reports "not modified", so the caller does not prompt.
				return false;
			}
		}
		else
		{
			// A new return counts as modified once any value has been entered.
			for (int i = 0; i < values.size(); i++)
			{
				// After trim(), blank text is null, so only entered text, a chosen date or a
				// non-zero number counts. For example, an untouched new form with IDs 0 and a
				// charge of 0 is not modified.
				Object value = values.elementAt(i);
				if ((value instanceof String) || (value instanceof java.sql.Date) ||
					((value instanceof Number) && ((Number) value).doubleValue() != 0))
					modifiedFlag = true;
			}
		}

		// Item changes count whether or not the header changed.
		if (items.modified())
			modifiedFlag = true;

		return modifiedFlag;
	}

	///////////////////////////
	// helpers for the header columns and statement parameters
	///////////////////////////
	private static String columnList()
	{
		// For example "ReturnNumber,WarehouseID,...,ReceivedByWarehouse", with no spaces, which
		// the update statement's replaceAll relies on.
		String list = "";
		for (int i = 0; i < columns.length; i++)
			list += (i == 0 ? "" : ",") + columns[i];
		return list;
	}

	private static String parameterList(int count)
	{
		// For example, a count of 3 gives "?,?,?".
		String list = "";
		for (int i = 0; i < count; i++)
			list += (i == 0 ? "?" : ",?");
		return list;
	}

	private static String trim(String text)
	{
		// Blank text is stored and compared as null.
		if (text == null || text.trim().equals(""))
			return null;
		// Non-blank text is returned without its leading and trailing spaces.
		return text.trim();
	}

	private static java.sql.Date toSQLDate(java.util.Date date)
	{
		// null passes through, so setParameter() writes SQL null for an empty date.
		if (date == null)
			return null;
		return new java.sql.Date(date.getTime());
	}

	private static void setParameter(PreparedStatement statement, int index, Object value) throws SQLException
	{
		// Nulls take the column type from the statement; flags are stored as 'T' or 'F'.
		if (value == null)
			statement.setNull(index, statement.getParameterMetaData().getParameterType(index));
		else if (value instanceof Boolean)
			statement.setString(index, ((Boolean) value).booleanValue() ? "T" : "F");
		else
			statement.setObject(index, value);
	}

	/**
	 * Float is tested before Number so the charge compares as a float, while Integer IDs compare
	 * as longs. Dates compare by their yyyy-mm-dd text, so the time of day is ignored. A stored
	 * null date gives the text "null", which never equals a set date. A form date of null falls
	 * through to the string branch, where a stored null matches it.
	 */
	private static boolean sameValue(ResultSet resultSet, int index, Object value) throws SQLException
	{
		if (value instanceof Boolean)
			return "T".equals(trim(resultSet.getString(index))) == ((Boolean) value).booleanValue();
		if (value instanceof Float)
			return resultSet.getFloat(index) == ((Float) value).floatValue();
		if (value instanceof Number)
			return resultSet.getLong(index) == ((Number) value).longValue();
		if (value instanceof java.sql.Date)
			return value.toString().equals(String.valueOf(resultSet.getDate(index)));
		String stored = trim(resultSet.getString(index));
		return (value == null) ? stored == null : value.equals(stored);
	}

	///////////////////////////
	// add keylistener
	///////////////////////////
	public void addKeyListener(KeyListener l)
	{
		// Each field gets the listener directly. The panel itself does not, because
		// super.addKeyListener is not called. The totals and the buttons are not included.
		Component[] components = { returnNumber, warehouseName, customerName, returnReference, placedDate, placedBy, authorisedBy,
								   collectionDate, collectionReference, hslCollection, customerCreditNo, items };
		for (int i = 0; i < components.length; i++)
			components[i].addKeyListener(l);
	}

	///////////////////////////
	// delete a return with its items
	///////////////////////////
	public static void deleteProductReturn(long productReturnID) throws Exception
	{
		// The items are deleted before the header, and both deletes are committed together; on
		// failure, both are rolled back.
		try
		{
			String[] deletes = { " delete from tblReturnItem where ReturnID = ?",
								 " delete from tblReturn where ID = ?" };
			for (int i = 0; i < deletes.length; i++)
			{
				PreparedStatement statement = Params.db.prepareStatement(deletes[i]);
				statement.setLong(1, productReturnID);
				statement.executeUpdate();
				statement.close();
			}

			Params.db.commit();
		}
		catch (SQLException ex)
		{
			try { Params.db.rollback(); } catch (SQLException e) {}
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}
		catch (Exception ex)
		{
			try { Params.db.rollback(); } catch (SQLException e) {}
			throw ex;
		}
	}

	///////////////////////////
	// values for the parent and the items table
	///////////////////////////
	public String getReturnNumber()
	{
		// Returns the raw field text, untrimmed.
		return returnNumber.getText();
	}

	public String getPlacedDate()
	{
		return getDateText(placedDate);
	}

	public String getCollectionDate()
	{
		return getDateText(collectionDate);
	}

	private static String getDateText(JDatePicker datePicker)
	{
		// The date as text in Params.dateFormat, empty when no date is selected.
		LightDateField date = new LightDateField();
		date.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
		date.setDate(datePicker.getSelectedDate());
		return date.getText();
	}

	public String getWarehouse()
	{
		// The display text of the selection, which may be the blank placeholder.
		return (String) warehouseName.getSelectedItem();
	}

	public Long getWarehouseID()
	{
		// 0 when the placeholder is selected or the text matches no loaded warehouse.
		return new Long(getID(warehouseIDs, warehouseNames, (String) warehouseName.getSelectedItem()));
	}

	public String getCustomer()
	{
		return (String) customerName.getSelectedItem();
	}

	public Integer getCurrencyID()
	{
		// The ID read by the last setCustomer(); it is 0 after clear() or when the customer has no
		// sales-order currency.
		return new Integer(currencyID);
	}

	public String getCurrencyCode()
	{
		return currencyCode;
	}

	public String getCurrencySymbol()
	{
		return currencySymbol;
	}

	public boolean getReceivedByWarehouse()
	{
		// Taken from the items table's current state, not from the stored flag.
		return items.getReceivedByWarehouse();
	}

	public boolean getCredited()
	{
		// A return counts as credited once the customer's credit number is entered.
		return !customerCreditNo.getText().trim().equals("");
	}
}
