/*
 * Edits one office purchase order. init loads the lookup lists, find fills the header from
 * tblOfficePO and passes the ID to the items table, and save writes the header and then the items
 * before a single commit. Combo boxes show names while the database holds IDs, so each lookup
 * keeps parallel ID and name vectors whose index 0 is a blank placeholder paired with ID 0. The
 * columns array fixes one order shared by the selects in find and modified, the values from
 * getFormValues, and the insert and update built in save. Moving between records or printing asks
 * for a save first, and modified decides whether the user is asked.
 */
package com.welrira.hsl;

import com.welrira.textfields.AmountField;
import com.welrira.textfields.AmountFieldFormat;
import com.welrira.textfields.AutoCompleteComboBox;
import com.welrira.textfields.FormattedTextField;
import com.welrira.textfields.LightDateField;
import com.welrira.textfields.TextArea;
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
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

/**
 * Form panel for one office purchase order: the header held in tblOfficePO and the items in
 * OfficePurchaseOrderItems. The items table calls back into this panel by reflection for the
 * department and the currency symbol of the supplier, to save, and to report the total order
 * price. The parent is reached by reflection too, so it must have public no-argument actionSave,
 * previousRecord and nextRecord methods.
 */
class OfficePurchaseOrder extends JPanel
{
	/**
	 * The order is charged to a customer, a customer group or a parent customer; the index of
	 * the type is stored in tblOfficePO.CustomerType.
	 */
	public static final String[] customerTypes = { "Customer", "Customer group", "Parent customer" };
	/**
	 * Indexes into customerTypes. They must follow its order, because the selected index is what
	 * gets stored and what setCustomerType and getFormValues test.
	 */
	public static final int customerType_CUSTOMER = 0;
	public static final int customerType_CUSTOMER_GROUP = 1;
	public static final int customerType_PARENT_CUSTOMER = 2;

	/**
	 * Header columns written by save() and compared by modified(), in the order of the values
	 * returned by getFormValues().
	 */
	private static final String[] columns = { "PurchaseOrderNumber",
											  "SupplierID",
											  "DepartmentID",
											  "DeliveryLocationID",
											  "OrderedByUserID",
											  "PlacedDate",
											  "DeliveryDate",
											  "PaymentMethodID",
											  "InvoicedDate",
											  "InvoiceReference",
											  "CustomerType",
											  "CustomerID",
											  "CustomerGroupID",
											  "ParentCustomerID",
											  "TotalOrderPrice",
											  "DeliveryCost",
											  "Notes"
											};

	/**
	 * Held as Object. actionSave, previousRecord and nextRecord look up their methods by name on
	 * its runtime class, so a missing method fails only when that action is used.
	 */
	private Object parent;
	/**
	 * Owner of every dialog shown here; it is also handed to the items table.
	 */
	private JFrame parentFrame;
	/**
	 * Read only in setupPanel. When false, the previous and next buttons are never added to the
	 * layout, though their listeners are still attached.
	 */
	private boolean showNavigation;
	private long officePurchaseOrderID;	// ID of the selected office purchase order

	/**
	 * Disabled by clear and enabled only by find(long, boolean, boolean), using the flags its
	 * caller passes.
	 */
	private JButton previous = new JButton(Images.upIcon);
	private JButton next = new JButton(Images.downIcon);

	/**
	 * Filled by add from createPurchaseOrderNumber; checkMand rejects a blank value.
	 */
	private FormattedTextField purchaseOrderNumber = new FormattedTextField(8);
	/**
	 * Each lookup box shows the names vector of its lookup. getID turns any text not in that
	 * vector into ID 0.
	 */
	private AutoCompleteComboBox supplierName = new AutoCompleteComboBox(new Vector<String>());
	private AutoCompleteComboBox departmentName = new AutoCompleteComboBox(new Vector<String>());
	private AutoCompleteComboBox deliveryLocationName = new AutoCompleteComboBox(new Vector<String>());
	private AutoCompleteComboBox orderedBy = new AutoCompleteComboBox(new Vector<String>());
	/**
	 * The three date pickers are created in setupDetailsPanel, so they exist only once the
	 * constructor has run setupPanel.
	 */
	private JDatePicker placedDate;
	private JDatePicker deliveryDate;
	private AutoCompleteComboBox paymentMethodName = new AutoCompleteComboBox(new Vector<String>());
	private JDatePicker invoicedDate;
	private TextField invoiceReference = new TextField(15);
	/**
	 * Its selected index is stored as CustomerType and decides which of the three customer boxes
	 * is enabled and which one's ID is saved.
	 */
	private JComboBox customerType = new JComboBox(customerTypes);
	private AutoCompleteComboBox customerName = new AutoCompleteComboBox(new Vector<String>());
	private AutoCompleteComboBox customerGroupName = new AutoCompleteComboBox(new Vector<String>());
	private AutoCompleteComboBox parentCustomerName = new AutoCompleteComboBox(new Vector<String>());
	/**
	 * Its value comes from the stored row in find or from setTotalOrderPrice, and save writes back
	 * whatever it shows.
	 */
	private AmountField totalOrderPrice = new AmountField(6);
	private AmountField deliveryCost = new AmountField(6);
	private TextArea notes = new TextArea(2, 1);

	private JButton printPreview = new JButton(Images.previewIcon);
	private JButton print = new JButton(Images.printIcon);

	/**
	 * Built in the constructor before setupPanel, because setupItemsPanel places it in the layout.
	 */
	private OfficePurchaseOrderItems items;

	/**
	 * True while the form shows a stored row. find and save set it, clear resets it, and it
	 * chooses between the two ways modified works.
	 */
	private boolean foundOfficePurchaseOrder = false;
	/**
	 * Held as a field, unlike the add button, so init can enable it from
	 * Params.deleteRecordsEnabled.
	 */
	private JButton deleteItemButton = new JButton(Images.deleteIcon);

	// lists to hold the lookup IDs and names; element 0 of each pair is the blank placeholder
	private Vector<Integer> supplierIDs = new Vector<Integer>();
	private Vector<String> supplierNames = new Vector<String>();
	private Vector<Integer> departmentIDs = new Vector<Integer>();
	private Vector<String> departmentNames = new Vector<String>();
	private Vector<Integer> deliveryLocationIDs = new Vector<Integer>();
	private Vector<String> deliveryLocationNames = new Vector<String>();
	private Vector<Integer> paymentMethodIDs = new Vector<Integer>();
	private Vector<String> paymentMethodNames = new Vector<String>();
	private Vector<Integer> customerIDs = new Vector<Integer>();
	private Vector<String> customerNames = new Vector<String>();
	private Vector<Integer> customerGroupIDs = new Vector<Integer>();
	private Vector<String> customerGroupNames = new Vector<String>();
	private Vector<Integer> parentCustomerIDs = new Vector<Integer>();
	private Vector<String> parentCustomerNames = new Vector<String>();
	/**
	 * User IDs are strings, so users have their own lookups, getUserName and getUserID, instead of
	 * getName and getID. Index 0 is again the blank pair.
	 */
	private Vector<String> userIDs = new Vector<String>();
	private Vector<String> userNames = new Vector<String>();

	/**
	 * Currency symbol of the supplier, empty when the supplier has no currency.
	 */
	private String totalOrderPriceCcySymbol = "";
	/**
	 * One format object shared by both amount fields. setSupplier changes its symbol in place and
	 * then sets it on both fields again.
	 */
	private AmountFieldFormat currencyAmountFormat = new AmountFieldFormat("###,##0.00", '.', ',', '-', true, "", false, false);

	///////////////////////////
	// constructor
	///////////////////////////
	OfficePurchaseOrder(Object pparent, JFrame pparentFrame, boolean pshowNavigation)
	{
		parent = pparent;
		parentFrame = pparentFrame;
		showNavigation = pshowNavigation;
		// The items table is created before setupPanel, which adds it to the layout. The lookup
		// lists stay empty until init runs.
		items = new OfficePurchaseOrderItems(this, parentFrame);
		setupPanel();
	}

	///////////////////////////
	// setup panel components for display
	///////////////////////////
	private void setupPanel()
	{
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
						// There are three outcomes. YES saves and then moves, NO moves and drops
						// the edits, and CANCEL or closing the dialog stays on this record.
						int option = JOptionPane.showConfirmDialog(parentFrame, "Do you want to save the changes made", "Save Changes",
																   JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
						if (option == JOptionPane.YES_OPTION)
							actionSave();
						else if (option == JOptionPane.CANCEL_OPTION || option == JOptionPane.CLOSED_OPTION)
							return;
					}
					// Reached only after a successful save or a NO answer. The parent does the
					// actual move.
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
		next.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				try
				{
					if (modified())
					{
						// Same prompt as the previous button; only the final call differs.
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

		// These eight lookup boxes are also listed in clear and in addKeyListener, so a new lookup
		// box has to be added in each of those places.
		AutoCompleteComboBox[] comboBoxes = { supplierName, departmentName, deliveryLocationName, orderedBy, paymentMethodName,
											  customerName, customerGroupName, parentCustomerName };
		for (int i = 0; i < comboBoxes.length; i++)
		{
			comboBoxes[i].setEditable(true);
			comboBoxes[i].setBackground(Color.white);
			comboBoxes[i].setStrict(true);
		}

		// The item prices are shown in the currency of the supplier.
		supplierName.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				try
				{
					// If the symbol query fails, the stored symbol has already been reset to
					// empty, while the amount fields keep their earlier format.
					setSupplier();
				}
				catch (Exception ex)
				{
					JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
				}
			}
		});

		// Only the customer list of the chosen type can be used.
		customerType.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				// Keeps the enabled customer box in step with the chosen type as the user changes
				// it.
				setCustomerType();
			}
		});

		JPanel navigationPanel = new JPanel();
		navigationPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 0));
		navigationPanel.add(previous);
		navigationPanel.add(next);
		navigationPanel.setBorder(new EmptyBorder(0, 10, 0, 0));

		JPanel row0Panel = new JPanel();
		row0Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		row0Panel.add(new JLabel("Number:"));
		// The caption row and the field row are separate panels, so this run of spaces is what
		// puts the Supplier caption above the supplier box.
		row0Panel.add(new JLabel("                 "));
		row0Panel.add(new JLabel("Supplier:"));
		row0Panel.setBorder(new EmptyBorder(0, 5, 0, 5));

		JPanel row1Panel = new JPanel();
		row1Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
		row1Panel.add(purchaseOrderNumber);
		row1Panel.add(supplierName);
		if (showNavigation)
			row1Panel.add(navigationPanel);

		Box titleBox1 = Box.createVerticalBox();
		titleBox1.add(row0Panel);
		titleBox1.add(Box.createVerticalStrut(2));
		titleBox1.add(row1Panel);
		titleBox1.add(Box.createVerticalStrut(5));

		JPanel titlePanel = new JPanel();
		titlePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		titlePanel.add(titleBox1);

		JPanel topPanel = new JPanel();
		topPanel.setLayout(new BorderLayout());
		topPanel.add(titlePanel, BorderLayout.NORTH);
		topPanel.add(setupDetailsPanel(), BorderLayout.CENTER);

		// The header goes at the top and the items panel in the centre, so any extra height goes
		// to the items table.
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
		// dateModel belongs to the picker's superclass. Typing only a day gives that day in the
		// current month and year, taken from Params.getCurrentDate.
		JDatePicker datePicker = new JDatePicker()
		{
			public void commitEdit()
			{
				if (!dateModel.isSet(Calendar.MONTH))
				{
					try
					{
						// A failure here is ignored and leaves that part unset; super.commitEdit
						// still runs.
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

				// Runs after the fill so that the completed date is the one committed.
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
		// Labels and fields go into two separate grids placed side by side, so rows line up only
		// through the vertical gaps of 7 and 3. fields must have at least as many entries as
		// labels, because it is indexed by the labels' count.
		JPanel labelsPanel = new JPanel();
		labelsPanel.setLayout(new GridLayout(labels.length, 0, 0, 7));
		JPanel fieldsPanel = new JPanel();
		fieldsPanel.setLayout(new GridLayout(fields.length, 0, 0, 3));
		for (int i = 0; i < labels.length; i++)
		{
			labelsPanel.add(new JLabel(labels[i]));
			// Each field sits in its own left-aligned flow panel, so it keeps its preferred width
			// instead of being stretched to fill the grid cell.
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
	// setup the purchase order details panel
	///////////////////////////
	private JPanel setupDetailsPanel()
	{
		// Created here, before labelledPanel places them below.
		placedDate = createDatePicker();
		deliveryDate = createDatePicker();
		invoicedDate = createDatePicker();
		AutoCompleteComboBox[] comboBoxes = { departmentName, deliveryLocationName, orderedBy, paymentMethodName };
		for (int i = 0; i < comboBoxes.length; i++)
			comboBoxes[i].setFont(comboBoxes[i].getFont().deriveFont(Font.PLAIN));
		customerType.setPreferredSize(new Dimension(150, 20));
		// Not editable, because the total comes from the items table; save still stores the value
		// shown.
		totalOrderPrice.setEditable(false);
		totalOrderPrice.setBackground(Params.noEditColour);
		notes.setWrapStyleWord(true);
		notes.setLineWrap(true);

		printPreview.setPreferredSize(new Dimension(21, 21));
		printPreview.setToolTipText("Preview the purchase order");
		printPreview.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				try
				{
					// The report is built from the stored order, so the form is saved first.
					actionSave();
					Params.crystalReport.runOfficePurchaseOrderReport(officePurchaseOrderID, 0, 1, "");
				}
				catch (Exception ex)
				{
					JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
				}
			}
		});
		print.setPreferredSize(new Dimension(21, 21));
		print.setToolTipText("Print the purchase order");
		print.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				try
				{
					actionSave();
					// Same as the preview except for the third report argument.
					Params.crystalReport.runOfficePurchaseOrderReport(officePurchaseOrderID, 0, 2, "");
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

		// Each labels array and its fields array must match in order, since entry i of one is
		// placed beside entry i of the other.
		JPanel orderPanel = labelledPanel(new String[] { "Department: ", "Delivery location: ", "Ordered by: ", "Placed date: ", "Delivery date: " },
										  new Component[] { departmentName, deliveryLocationName, orderedBy, placedDate, deliveryDate });
		JPanel customerPanel = labelledPanel(new String[] { "Charged to: ", "Customer: ", "Customer group: ", "Parent customer: " },
											 new Component[] { customerType, customerName, customerGroupName, parentCustomerName });
		JPanel invoicePanel = labelledPanel(new String[] { "Payment method: ", "Invoiced date: ", "Invoice reference: ", "Delivery cost: ", "Total order price: " },
											new Component[] { paymentMethodName, invoicedDate, invoiceReference, deliveryCost, totalOrderPrice });

		Box invoiceBox = Box.createVerticalBox();
		invoiceBox.add(invoicePanel);
		invoiceBox.add(Box.createVerticalStrut(5));
		invoiceBox.add(printPanel);

		JPanel orderDetailsPanel = new JPanel();
		orderDetailsPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		orderDetailsPanel.add(orderPanel);
		orderDetailsPanel.add(new JLabel("    "));
		orderDetailsPanel.add(invoiceBox);

		TitledBorder notesBorder = new TitledBorder(" Notes ");
		notesBorder.setTitleColor(Params.titleColour);
		notesBorder.setTitleFont(Params.titleFont);

		JPanel notesPanel = new JPanel();
		notesPanel.setLayout(new BorderLayout(0, 0));
		notesPanel.add(new JScrollPane(notes), BorderLayout.CENTER);
		notesPanel.setBorder(new CompoundBorder(notesBorder, new EmptyBorder(5, 5, 5, 5)));

		JPanel leftPanel = new JPanel();
		leftPanel.setLayout(new BorderLayout(0, 10));
		leftPanel.add(orderDetailsPanel, BorderLayout.NORTH);
		leftPanel.add(customerPanel, BorderLayout.SOUTH);

		JPanel detailsPanel = new JPanel();
		detailsPanel.setLayout(new BorderLayout(10, 0));
		detailsPanel.add(leftPanel, BorderLayout.WEST);
		detailsPanel.add(notesPanel, BorderLayout.CENTER);
		detailsPanel.setBorder(new CompoundBorder(new EtchedBorder(), new EmptyBorder(5, 5, 5, 5)));

		return detailsPanel;
	}

	///////////////////////////
	// setup purchase order items panel
	///////////////////////////
	private JPanel setupItemsPanel()
	{
		JButton addItemButton = new JButton(Images.addIcon);
		addItemButton.setMaximumSize(new Dimension(22, 22));
		addItemButton.setPreferredSize(new Dimension(22, 22));
		addItemButton.setToolTipText("Add record");
		addItemButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// Adding and deleting rows is left to the items table. Only the delete can throw
				// here, so only it has an error dialog.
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
		// Finds the ID in ids and returns the name at the same index. For example, with ids [0,
		// 14, 9] and names ["", "A", "B"], ID 9 gives "B", ID 0 gives the blank placeholder, and
		// an ID not in the list gives null.
		int i = ids.indexOf(new Integer(id));
		if (i >= 0)
			return names.elementAt(i);
		return null;
	}

	/**
	 * The reverse of getName. The first matching name wins, so two entries with the same name both
	 * save as the first one's ID.
	 */
	private static int getID(Vector<Integer> ids, Vector<String> names, String name)
	{
		// An unknown or blank name returns 0, the placeholder ID.
		int i = names.indexOf(name);
		if (i >= 0)
			return ids.elementAt(i).intValue();
		return 0;
	}

	/**
	 * IDs in userIDs were trimmed when loaded, so the stored ID is trimmed before the search. A
	 * null or unknown ID gives the blank name.
	 */
	private String getUserName(String userID)
	{
		int i = userIDs.indexOf(userID == null ? "" : userID.trim());
		if (i >= 0)
			return userNames.elementAt(i);
		return "";
	}

	/**
	 * A null name searches for the blank placeholder and so returns the blank ID, which
	 * getFormValues then turns into null.
	 */
	private String getUserID(String userName)
	{
		int i = userNames.indexOf(userName == null ? "" : userName);
		if (i >= 0)
			return userIDs.elementAt(i);
		return "";
	}

	///////////////////////////
	// load an ID and name list from a two column query
	///////////////////////////
	private static void getList(String query, Vector<Integer> ids, Vector<String> names, AutoCompleteComboBox comboBox, int width) throws Exception
	{
		// Both vectors are emptied and restarted with the blank pair, so index 0 is always the
		// placeholder and each row lands at the same index in both. The query must return the ID
		// in column 1 and the name in column 2.
		ids.removeAllElements();
		names.removeAllElements();
		ids.addElement(new Integer(0));
		names.addElement("");

		try
		{
			ResultSet resultSet = Params.db_statement.executeQuery(query);
			while (resultSet.next())
			{
				String name = resultSet.getString(2);
				ids.addElement(new Integer(resultSet.getInt(1)));
				// Names are trimmed; a null name is kept as null so the two vectors stay the same
				// length.
				names.addElement(name == null ? null : name.trim());
			}
			resultSet.close();
		}
		catch (SQLException ex)
		{
			// The SQL error is rewrapped with its state and vendor code. The vectors keep whatever
			// rows were read before the failure, and setDataList is skipped.
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}

		// The combo box receives this same names vector object.
		comboBox.setDataList(names);
		comboBox.setPreferredSize(new Dimension(width, 20));
	}

	///////////////////////////
	// get a list of customers, shown by name and address
	///////////////////////////
	private void getCustomers() throws Exception
	{
		// Same placeholder-first shape as getList, but the shown text is built by
		// Params.getCustomerName from the trading name and three address columns.
		customerIDs.removeAllElements();
		customerNames.removeAllElements();
		customerIDs.addElement(new Integer(0));
		customerNames.addElement("");

		// The left join keeps customers who have no address row; their address values come back as
		// null.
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
		customerName.setPreferredSize(new Dimension(500, 20));
	}

	///////////////////////////
	// get a list of users
	///////////////////////////
	private void getUsers() throws Exception
	{
		// The placeholder ID is a blank string rather than 0, because user IDs are text.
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
				if (userID != null)
					userID = userID.trim();
				if (userName != null)
					userName = userName.trim();
				// A user with no name is listed under the ID.
				if ((userName == null || userName.equals("")) && userID != null)
					userName = userID;
				// Both values are added even when null, which keeps the two vectors in step.
				userIDs.addElement(userID);
				userNames.addElement(userName);
			}
			resultSet.close();
		}
		catch (SQLException ex)
		{
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}

		orderedBy.setDataList(userNames);
		orderedBy.setPreferredSize(new Dimension(150, 20));
	}

	///////////////////////////
	// read the currency symbol of the selected supplier for the prices
	///////////////////////////
	private void setSupplier() throws Exception
	{
		// Reset first, so that no supplier, or a supplier without a currency, leaves an empty
		// symbol.
		totalOrderPriceCcySymbol = "";

		String query = " select tblCurrency.Symbol" +
					   " from   tblSupplier left join tblCurrency on" +
					   "     tblCurrency.ID = tblSupplier.CurrencyID" +
					   " where  tblSupplier.ID = ?";
		try
		{
			PreparedStatement statement = Params.db.prepareStatement(query);
			// A blank selection maps to ID 0, and the query then runs for ID 0.
			statement.setInt(1, getID(supplierIDs, supplierNames, (String) supplierName.getSelectedItem()));
			ResultSet resultSet = statement.executeQuery();
			// Because of the left join, a supplier whose currency row is missing still returns one
			// row, with a null symbol.
			if (resultSet.next() && resultSet.getString(1) != null)
				totalOrderPriceCcySymbol = resultSet.getString(1).trim();
			resultSet.close();
			statement.close();
		}
		catch (SQLException ex)
		{
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}

		// The shared format is updated and then set again on both amount fields.
		currencyAmountFormat.setCurrencySymbol(totalOrderPriceCcySymbol);
		currencyAmountFormat.setShowCurrencySymbol(true);
		totalOrderPrice.setAmountFormat(currencyAmountFormat);
		deliveryCost.setAmountFormat(currencyAmountFormat);
	}

	///////////////////////////
	// enable the customer list of the chosen type
	///////////////////////////
	private void setCustomerType()
	{
		// Only the box whose constant equals the selected index is enabled. A disabled box keeps
		// its selection, but getFormValues saves 0 for it.
		customerName.setEnabled(customerType.getSelectedIndex() == customerType_CUSTOMER);
		customerGroupName.setEnabled(customerType.getSelectedIndex() == customerType_CUSTOMER_GROUP);
		parentCustomerName.setEnabled(customerType.getSelectedIndex() == customerType_PARENT_CUSTOMER);
	}

	///////////////////////////
	// build the next purchase order number: O, year, month and a three digit sequence
	///////////////////////////
	private String createPurchaseOrderNumber() throws Exception
	{
		// The prefix is "O" plus the two-digit year and month of Params.getCurrentDate.
		String orderNumber = "O" + new SimpleDateFormat("yyMM").format(Params.getCurrentDate().getTime());
		int sequence = 0;

		// Numbers of the month sort as text, so every row is checked for the highest sequence.
		String query = " select PurchaseOrderNumber" +
					   " from   tblOfficePO" +
					   " where  PurchaseOrderNumber like ?" +
					   " order by PurchaseOrderNumber desc";
		try
		{
			PreparedStatement statement = Params.db.prepareStatement(query);
			statement.setString(1, orderNumber + "%");
			ResultSet resultSet = statement.executeQuery();
			// For a prefix P, stored numbers P001 and P012 give a sequence of 12 and a new number
			// of P013. A stored number equal to the prefix alone has no suffix and is skipped.
			while (resultSet.next())
			{
				String number = resultSet.getString(1).trim();
				if (number.length() > orderNumber.length())
					sequence = Math.max(sequence, Integer.parseInt(number.substring(orderNumber.length())));
			}
			resultSet.close();
			statement.close();
		}
		catch (SQLException ex)
		{
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}

		// With no number yet for the month the sequence stays 0, so the first number is the prefix
		// followed by 001.
		return orderNumber + StringManager.padStringLeft("" + (sequence + 1), 3, '0');
	}

	///////////////////////////
	// save action
	///////////////////////////
	public void actionSave() throws Exception
	{
		try
		{
			// The parent must declare a public no-argument actionSave.
			Class[] parameterTypes = null;
			Object[] arguments = null;
			// Passing null as the parameter types looks up a method with no parameters, and
			// passing null as the arguments invokes it with none.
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
			// The exception is unwrapped so the caller's error dialog shows the parent's own
			// exception and message.
			throw (Exception) e.getCause();
		}
	}

	///////////////////////////
	// previous record
	///////////////////////////
	private void previousRecord() throws Exception
	{
		try
		{
			Class[] parameterTypes = null;
			Object[] arguments = null;
			// Same reflective call as actionSave, made to the parent's previousRecord.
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
		try
		{
			Class[] parameterTypes = null;
			Object[] arguments = null;
			// Same reflective call as actionSave, made to the parent's nextRecord.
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
	// total reported by the items table
	///////////////////////////
	public void setTotalOrderPrice(Float amount)
	{
		// Public so the items table can pass in its total; the Float is widened to double for the
		// field.
		totalOrderPrice.setAmount(amount.doubleValue());
	}

	///////////////////////////
	// check required fields have a value
	///////////////////////////
	public void checkMand() throws Exception
	{
		// Checks run in a fixed order and stop at the first failure, which receives the focus.
		if (purchaseOrderNumber.getText().trim().equals(""))
		{
			purchaseOrderNumber.requestFocus();
			throw new Exception("Enter a purchase order number");
		}
		// Index 0 is the blank placeholder and -1 means nothing is selected, so both fail.
		if (supplierName.getSelectedIndex() <= 0)
		{
			supplierName.requestFocus();
			throw new Exception("Please select a supplier");
		}
		if (departmentName.getSelectedIndex() <= 0)
		{
			departmentName.requestFocus();
			throw new Exception("Please select a department");
		}
		// Only the placed date is required; the delivery and invoiced dates may stay empty.
		if (placedDate.getSelectedDate() == null)
		{
			placedDate.requestFocus();
			throw new Exception("Please enter the date the order was placed");
		}
	}

	///////////////////////////
	// initialise the purchase order form
	///////////////////////////
	public void init()
	{
		purchaseOrderNumber.setFormatStyle((byte) 0);
		// Both amount fields start on the shared format, whose symbol setSupplier replaces later.
		totalOrderPrice.setAmountFormat(currencyAmountFormat);
		deliveryCost.setAmountFormat(currencyAmountFormat);

		items.init();

		try
		{
			// If the permission check fails, the button keeps its current state and the error is
			// shown.
			deleteItemButton.setEnabled(Params.deleteRecordsEnabled());
		}
		catch (Exception ex)
		{
			JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}

		// The lookup lists must be loaded before clear() selects index 0. Office purchase orders
		// are placed with POS (2) and other (3) suppliers.
		try
		{
			// All the loads share one try, so an error stops the loads after it. clear still runs,
			// which is why clear checks item counts before selecting.
			getList(" select ID, Name from tblSupplier where SupplierType in (3,2) order by Name", supplierIDs, supplierNames, supplierName, 300);
			getList(" select ID, Name from tblDepartment order by Name", departmentIDs, departmentNames, departmentName, 200);
			getList(" select ID, Name from tblDeliveryLocation order by Name", deliveryLocationIDs, deliveryLocationNames, deliveryLocationName, 200);
			getList(" select ID, Name from tblPaymentMethod order by Name", paymentMethodIDs, paymentMethodNames, paymentMethodName, 200);
			getCustomers();
			getList(" select ID, Name from tblCustomerGroup order by Name", customerGroupIDs, customerGroupNames, customerGroupName, 300);
			getList(" select ID, Name from tblParentCustomer order by Name", parentCustomerIDs, parentCustomerNames, parentCustomerName, 300);
			getUsers();
		}
		catch (Exception ex)
		{
			JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}

		clear();
		purchaseOrderNumber.requestFocus();
	}

	///////////////////////////
	// clear the screen
	///////////////////////////
	public void clear()
	{
		// ID 0 makes save insert, unless a row with ID 0 exists. Navigation stays disabled until
		// find enables it.
		officePurchaseOrderID = 0;
		previous.setEnabled(false);
		next.setEnabled(false);
		purchaseOrderNumber.setText("");
		AutoCompleteComboBox[] comboBoxes = { supplierName, departmentName, deliveryLocationName, orderedBy, paymentMethodName,
											  customerName, customerGroupName, parentCustomerName };
		for (int i = 0; i < comboBoxes.length; i++)
		{
			// A box whose list failed to load is empty, and selecting index 0 in an empty box
			// would throw.
			if (comboBoxes[i].getItemCount() > 0)
				comboBoxes[i].setSelectedIndex(0);
		}
		// Each picker or amount reset is wrapped on its own so that one failure does not stop the
		// rest.
		try { placedDate.setSelectedDate(null); } catch (Exception e) {}
		try { deliveryDate.setSelectedDate(null); } catch (Exception e) {}
		try { invoicedDate.setSelectedDate(null); } catch (Exception e) {}
		invoiceReference.setText("");
		customerType.setSelectedIndex(customerType_CUSTOMER);
		// Called directly so that the enabled boxes match the type that was just reset.
		setCustomerType();
		try { totalOrderPrice.setAmount(""); } catch (Exception e) {}
		try { deliveryCost.setAmount(""); } catch (Exception e) {}
		notes.setText("");

		items.clear();

		// Marks the form as new, so modified looks for any entered value instead of comparing with
		// the database.
		foundOfficePurchaseOrder = false;

		purchaseOrderNumber.requestFocus();
	}

	///////////////////////////
	// find an office purchase order
	///////////////////////////
	public void find(long officePurchaseOrderID,
					 boolean enablePrevious,
					 boolean enableNext) throws Exception
	{
		// clear() sets officePurchaseOrderID to 0, so the ID is assigned only after it.
		clear();

		this.officePurchaseOrderID = officePurchaseOrderID;
		// The caller knows whether there are neighbouring records and passes the flags.
		previous.setEnabled(enablePrevious);
		next.setEnabled(enableNext);

		find();
	}

	///////////////////////////
	// find an office purchase order
	///////////////////////////
	private void find() throws Exception
	{
		foundOfficePurchaseOrder = false;

		try
		{
			// Selecting columnList keeps the result columns in the order of the columns array, so
			// indexes 1 to 17 below follow that array.
			PreparedStatement statement = Params.db.prepareStatement(" select " + columnList() + " from tblOfficePO where ID = ?");
			statement.setLong(1, officePurchaseOrderID);
			ResultSet resultSet = statement.executeQuery();

			// With no matching row, the form stays cleared and the items are not loaded.
			if (resultSet.next())
			{
				purchaseOrderNumber.setText(trim(resultSet.getString(1)));
				// getInt returns 0 for a null column, and getName maps 0 to the blank placeholder.
				supplierName.setSelectedItem(getName(supplierIDs, supplierNames, resultSet.getInt(2)));
				departmentName.setSelectedItem(getName(departmentIDs, departmentNames, resultSet.getInt(3)));
				deliveryLocationName.setSelectedItem(getName(deliveryLocationIDs, deliveryLocationNames, resultSet.getInt(4)));
				// The user is matched by ID string through getUserName, not by a numeric ID.
				orderedBy.setSelectedItem(getUserName(resultSet.getString(5)));
				placedDate.setSelectedDate(resultSet.getDate(6));
				deliveryDate.setSelectedDate(resultSet.getDate(7));
				paymentMethodName.setSelectedItem(getName(paymentMethodIDs, paymentMethodNames, resultSet.getInt(8)));
				invoicedDate.setSelectedDate(resultSet.getDate(9));
				invoiceReference.setText(trim(resultSet.getString(10)));
				int type = resultSet.getInt(11);
				// A stored type out of range leaves the Customer type set by clear.
				if (type >= 0 && type < customerTypes.length)
					customerType.setSelectedIndex(type);
				customerName.setSelectedItem(getName(customerIDs, customerNames, resultSet.getInt(12)));
				customerGroupName.setSelectedItem(getName(customerGroupIDs, customerGroupNames, resultSet.getInt(13)));
				parentCustomerName.setSelectedItem(getName(parentCustomerIDs, parentCustomerNames, resultSet.getInt(14)));
				// A null amount reads as 0.
				totalOrderPrice.setAmount(resultSet.getFloat(15));
				deliveryCost.setAmount(resultSet.getFloat(16));
				notes.setText(trim(resultSet.getString(17)));

				// Called after the type and all three customer boxes are set, so only the box of
				// the stored type is enabled.
				setCustomerType();
				supplierName.getAutoTextFieldEditor().setCaretPosition(0);
				notes.setCaretPosition(0);

				foundOfficePurchaseOrder = true;
			}
			resultSet.close();
			statement.close();
		}
		catch (SQLException ex)
		{
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}

		// The currency symbol and the items are loaded only after the header row is read and its
		// statement closed. setSupplier uses the supplier selected above.
		if (foundOfficePurchaseOrder)
		{
			setSupplier();
			items.find(officePurchaseOrderID);
		}
		purchaseOrderNumber.requestFocus();
	}

	///////////////////////////
	// add an office purchase order
	///////////////////////////
	public void add()
	{
		try
		{
			// Fills suggested values into the current form without clearing it. If the number
			// query fails, the placed date and user are not filled in.
			purchaseOrderNumber.setText(createPurchaseOrderNumber());
			placedDate.setSelectedDate(Params.getCurrentDate().getTime());
			// The SYSTEM login is never preselected as the user placing the order.
			if (!Params.userID.equals("SYSTEM"))
				orderedBy.setSelectedItem(getUserName(Params.userID));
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
		// Only the customer of the chosen type is kept; the other two are stored as 0.
		int type = customerType.getSelectedIndex();

		Vector<Object> values = new Vector<Object>();
		values.addElement(trim(purchaseOrderNumber.getText()));
		values.addElement(new Integer(getID(supplierIDs, supplierNames, (String) supplierName.getSelectedItem())));
		values.addElement(new Integer(getID(departmentIDs, departmentNames, (String) departmentName.getSelectedItem())));
		values.addElement(new Integer(getID(deliveryLocationIDs, deliveryLocationNames, (String) deliveryLocationName.getSelectedItem())));
		// The blank user maps to "", which trim then turns into null.
		values.addElement(trim(getUserID((String) orderedBy.getSelectedItem())));
		values.addElement(toSQLDate(placedDate.getSelectedDate()));
		values.addElement(toSQLDate(deliveryDate.getSelectedDate()));
		values.addElement(new Integer(getID(paymentMethodIDs, paymentMethodNames, (String) paymentMethodName.getSelectedItem())));
		values.addElement(toSQLDate(invoicedDate.getSelectedDate()));
		values.addElement(trim(invoiceReference.getText()));
		values.addElement(new Integer(type));
		values.addElement(new Integer(type == customerType_CUSTOMER ? getID(customerIDs, customerNames, (String) customerName.getSelectedItem()) : 0));
		values.addElement(new Integer(type == customerType_CUSTOMER_GROUP ? getID(customerGroupIDs, customerGroupNames, (String) customerGroupName.getSelectedItem()) : 0));
		values.addElement(new Integer(type == customerType_PARENT_CUSTOMER ? getID(parentCustomerIDs, parentCustomerNames, (String) parentCustomerName.getSelectedItem()) : 0));
		// Amounts are narrowed to float. sameValue also compares them as float, so a saved amount
		// reads back as equal.
		values.addElement(new Float((float) totalOrderPrice.getAmount()));
		values.addElement(new Float((float) deliveryCost.getAmount()));
		values.addElement(trim(notes.getText()));
		return values;
	}

	///////////////////////////
	// save the office purchase order
	///////////////////////////
	public long save() throws Exception
	{
		// insert stays true unless a row with the current ID exists, so a cleared form with ID 0
		// inserts.
		boolean insert = true;

		// Validation runs before any database work.
		checkMand();

		try
		{
			PreparedStatement statement = Params.db.prepareStatement("select 0 from tblOfficePO where ID = ?");
			statement.setLong(1, officePurchaseOrderID);
			ResultSet resultSet = statement.executeQuery();
			if (resultSet.next())
				insert = false;
			resultSet.close();
			statement.close();

			Vector<Object> values = getFormValues();
			String saveStatement;
			if (insert)
			{
				// A new ID is taken only for inserts; it is the value returned.
				officePurchaseOrderID = IDGenerator.getID("tblOfficePO", "ID");
				// With 17 columns plus ID, parameterList(18) gives 18 markers. That matches the 17
				// form values plus the ID appended below.
				saveStatement = " insert into tblOfficePO (" + columnList() + ", ID) values (" + parameterList(columns.length + 1) + ")";
			}
			else
			{
				// For columns A,B,C this builds "A = ?,B = ?,C = ? where  ID = ?", which again
				// needs the form values followed by the ID.
				saveStatement = " update tblOfficePO set " + columnList().replaceAll(",", " = ?,") + " = ? where  ID = ?";
			}
			// The ID is the last parameter in both statements: the extra insert column, or the
			// where clause of the update.
			values.addElement(new Long(officePurchaseOrderID));

			statement = Params.db.prepareStatement(saveStatement);
			for (int i = 0; i < values.size(); i++)
				setParameter(statement, i + 1, values.elementAt(i));
			statement.executeUpdate();
			statement.close();

			// The items are saved under the header's ID before the single commit, so a failure in
			// either one rolls back both when the connection does not auto-commit.
			items.save(officePurchaseOrderID);

			Params.db.commit();
		}
		catch (SQLException ex)
		{
			// Rollback errors are ignored so that the original error is the one reported.
			try { Params.db.rollback(); } catch (SQLException e) {}
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}
		catch (Exception ex)
		{
			try { Params.db.rollback(); } catch (SQLException e) {}
			throw ex;
		}

		// Only after a commit does the form count as a stored order, which switches modified to
		// comparing against the database.
		foundOfficePurchaseOrder = true;

		return officePurchaseOrderID;
	}

	///////////////////////////
	// check if form has been modified
	///////////////////////////
	public boolean modified()
	{
		boolean modifiedFlag = false;
		Vector<Object> values = getFormValues();

		if (foundOfficePurchaseOrder)
		{
			// compare the stored order values with the form values
			try
			{
				// Same column order as getFormValues, so value i is compared with column i + 1.
				PreparedStatement statement = Params.db.prepareStatement(" select " + columnList() + " from tblOfficePO where ID = ?");
				statement.setLong(1, officePurchaseOrderID);
				ResultSet resultSet = statement.executeQuery();
				if (resultSet.next())
				{
					// Every column is checked with no early exit; a single difference is enough.
					for (int i = 0; i < values.size(); i++)
					{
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
			// A new order counts as modified once any value has been entered.
			for (int i = 0; i < values.size(); i++)
			{
				// Blank text and unset dates are null and a zero ID is a Number equal to 0, so
				// only a filled field counts. The customer type index counts only when it is not
				// Customer (0).
				Object value = values.elementAt(i);
				if ((value instanceof String) || (value instanceof java.sql.Date) ||
					((value instanceof Number) && ((Number) value).doubleValue() != 0))
					modifiedFlag = true;
			}
		}

		// Item changes count for both new and stored orders.
		if (items.modified())
			modifiedFlag = true;

		return modifiedFlag;
	}

	///////////////////////////
	// helpers for the header columns and statement parameters
	///////////////////////////
	private static String columnList()
	{
		// Joined with commas and no spaces, as in "PurchaseOrderNumber,SupplierID,...". The update
		// in save relies on this when it replaces each comma.
		String list = "";
		for (int i = 0; i < columns.length; i++)
			list += (i == 0 ? "" : ",") + columns[i];
		return list;
	}

	/**
	 * parameterList(3) gives "?,?,?".
	 */
	private static String parameterList(int count)
	{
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
		return text.trim();
	}

	/**
	 * Keeps the time in milliseconds. A null date stays null, so setParameter writes SQL NULL for
	 * it.
	 */
	private static java.sql.Date toSQLDate(java.util.Date date)
	{
		if (date == null)
			return null;
		return new java.sql.Date(date.getTime());
	}

	private static void setParameter(PreparedStatement statement, int index, Object value) throws SQLException
	{
		// Nulls take the column type from the statement.
		if (value == null)
			statement.setNull(index, statement.getParameterMetaData().getParameterType(index));
		else
			statement.setObject(index, value);
	}

	/**
	 * The comparison follows the Java type of the form value: floats as float, other numbers as
	 * long, dates by their text form, and everything else as trimmed text, where null equals only
	 * null. A stored null date gives the text "null", so it never equals a set date.
	 */
	private static boolean sameValue(ResultSet resultSet, int index, Object value) throws SQLException
	{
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
		// Overrides the panel's own method. The listener goes to each input field and to the items
		// table instead of to the panel, and totalOrderPrice is left out.
		Component[] components = { purchaseOrderNumber, supplierName, departmentName, deliveryLocationName, orderedBy, placedDate,
								   deliveryDate, paymentMethodName, invoicedDate, invoiceReference, customerType, customerName,
								   customerGroupName, parentCustomerName, deliveryCost, notes, items };
		for (int i = 0; i < components.length; i++)
			components[i].addKeyListener(l);
	}

	///////////////////////////
	// delete an office purchase order with its items and implementation periods
	///////////////////////////
	public static void deleteOfficePurchaseOrder(long officePurchaseOrderID) throws Exception
	{
		try
		{
			// The item and period rows that refer to the order through OfficePOID are removed
			// before the header row. All three deletes are committed together, and a failure rolls
			// them all back.
			String[] deletes = { " delete from tblOfficePOItem where OfficePOID = ?",
								 " delete from tblOfficePOPeriod where OfficePOID = ?",
								 " delete from tblOfficePO where ID = ?" };
			for (int i = 0; i < deletes.length; i++)
			{
				PreparedStatement statement = Params.db.prepareStatement(deletes[i]);
				statement.setLong(1, officePurchaseOrderID);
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
	public String getPurchaseOrderNumber()
	{
		// Returns the raw text, which is not trimmed the way save trims it.
		return purchaseOrderNumber.getText();
	}

	public String getPlacedDate()
	{
		// The date as text in Params.dateFormat, empty when no date is selected.
		LightDateField date = new LightDateField();
		// This LightDateField is used only to format the date and is never shown.
		date.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
		date.setDate(placedDate.getSelectedDate());
		return date.getText();
	}

	public String getSupplier()
	{
		// The shown name, which may be the blank placeholder.
		return (String) supplierName.getSelectedItem();
	}

	public String getDeliveryLocation()
	{
		return (String) deliveryLocationName.getSelectedItem();
	}

	public String getDepartment()
	{
		return (String) departmentName.getSelectedItem();
	}

	public Integer getDepartmentID()
	{
		// Gives 0 when no department is chosen.
		return new Integer(getID(departmentIDs, departmentNames, (String) departmentName.getSelectedItem()));
	}

	public String getTotalOrderPriceCcySymbol()
	{
		// Empty until setSupplier finds a symbol.
		return totalOrderPriceCcySymbol;
	}

	public boolean getInvoiced()
	{
		// An order counts as invoiced once an invoiced date is set.
		return invoicedDate.getSelectedDate() != null;
	}
}
