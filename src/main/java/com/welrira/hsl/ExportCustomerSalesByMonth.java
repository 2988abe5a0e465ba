/*
 * Shows a dialog where the user picks a date range and optional filters, then collects cases
 * ordered per customer, product and month on a background thread and writes them to a spreadsheet.
 * The constructor loads the lookup lists first, then builds and shows the dialog. Start checks
 * both dates and launches an ExportThread, which finds the matching customers, queries each one's
 * sales order items and adds them into CustomerSalesMonthlyTotals records while updating the
 * progress bar. When the thread finishes without being cancelled, exportCompleted closes the
 * dialog and exportToExcel turns the records into tagged rows through getReportDetails. Cancel and
 * window closing only set the thread's stop flag, which it checks after each item row and after
 * each customer.
 */
package com.welrira.hsl;

import com.welrira.textfields.AutoCompleteComboBox;
import com.welrira.textfields.LightDateField;
import com.welrira.utils.EscapeDialog;
import com.standbysoft.component.date.swing.JDatePicker;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.NumberFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.border.EmptyBorder;

import org.jdesktop.jdic.desktop.Desktop;

/**
 * Apart from the ExportThread, all state lives in these fields, which are read both on the event
 * thread and on the export thread.
 */
public class ExportCustomerSalesByMonth
{
	/**
	 * Indexed by Calendar.MONTH, so 0 gives "Jan"; getReportDetails uses it for the column titles.
	 */
	private static final String[] monthNames =
	{
		"Jan", "Feb", "Mar", "Apr", "May", "Jun",
		"Jul", "Aug", "Sep", "Oct", "Nov", "Dec"
	};

	private JFrame parent;
	private EscapeDialog dialog;
	private JDatePicker dateFromParam;
	private JDatePicker dateToParam;
	/**
	 * Checked by default; when unchecked, both the customer query and the per-customer item query
	 * add FreeOfCharge <> 'T'.
	 */
	private JCheckBox includeFOCSalesOrders = new JCheckBox("", true);
	/**
	 * The selected position in this list is used directly as CustomerTypeID, so position 0 means
	 * no type filter and the list order has to follow the type IDs.
	 */
	private AutoCompleteComboBox customerTypeParam = new AutoCompleteComboBox(Arrays.asList(Params.customerTypes));
	/**
	 * Starts empty and gets its list from getCustomerGroups; the next three combos are filled the
	 * same way by their own loaders.
	 */
	private AutoCompleteComboBox customerGroupParam = new AutoCompleteComboBox(new Vector());
	private AutoCompleteComboBox customerParam = new AutoCompleteComboBox(new Vector());
	private AutoCompleteComboBox supplierParam = new AutoCompleteComboBox(new Vector());
	private AutoCompleteComboBox productCategoryParam = new AutoCompleteComboBox(new Vector());

	/**
	 * Holds the product descriptions shown in the list; productIDs holds the matching IDs at the
	 * same positions, and showProduct and deleteProduct keep the two in step.
	 */
	private DefaultListModel productsParamModel = new DefaultListModel();
	private JList productsParam = new JList(productsParamModel);

	private JButton addProduct = new JButton(Images.addIcon);
	private JButton deleteProduct = new JButton(Images.deleteIcon);

	/**
	 * Non-empty means the export is limited to these products, and exactly one entry switches
	 * getReportDetails to its single-product layout.
	 */
	private Vector<Long> productIDs = new Vector();

	private JButton start = new JButton("Start");
	private JButton cancel = new JButton("Cancel");

	private JProgressBar progressBar;
	private JLabel progressLabel;

	/**
	 * Set from the count query and used with recordCount, which grows by one per customer
	 * processed, to work out the progress percentage.
	 */
	private int numberOfRecords = 0;
	private int recordCount = 0;
	/**
	 * Stays null until Start is first pressed, so every cancel path checks for null before
	 * signalling.
	 */
	private ExportThread exportThread = null;

	/**
	 * Each ID/name pair of vectors is parallel: the name at an index belongs to the ID at that
	 * index, and index 0 is always ID 0 with a blank name, matching "no filter" in the combo.
	 */
	private Vector<Integer> customerGroupIDs = new Vector();
	private Vector<String> customerGroupNames = new Vector();

	private Vector<Integer> customerIDs = new Vector();
	private Vector<String> customerNames = new Vector();

	private Vector<Integer> supplierIDs = new Vector();
	private Vector<String> supplierNames = new Vector();

	private Vector<Integer> productCategoryIDs = new Vector();
	private Vector<String> productCategoryNames = new Vector();

	/**
	 * Only the latest chooser is kept; addProduct closes the previous one before opening another.
	 */
	private ChooseProduct chooseProduct;

	/**
	 * Runs the four loaders before building the dialog so the combos already have their lists. If
	 * one loader throws, the error is shown, the loaders after it are skipped and the dialog is
	 * still built and shown.
	 */
	public ExportCustomerSalesByMonth(JFrame parent)
	{
		this.parent = parent;

		try
		{
			getCustomerGroups();
			getCustomers();
			getSuppliers();
			getProductCategories();
		}
		catch (Exception ex)
		{
			JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}

		createDialog();
	}

	/**
	 * Builds every component, nests the panels, centres the dialog on the screen and makes it
	 * visible, so constructing the object is enough to show the window.
	 */
	private void createDialog()
	{
		dialog = new EscapeDialog(parent, "Customer Sales By Month", false);
		// Both closing and closed ask a running export to stop. cancel only clears a flag, so
		// calling it twice does no harm.
		dialog.addWindowListener(new WindowAdapter()
		{
			@Override
			public void windowOpened(WindowEvent e)
			{ }

			@Override
			public void windowClosing(WindowEvent e)
			{
				if (exportThread != null)
				{
					exportThread.cancel();
				}
			}

			@Override
			public void windowClosed(WindowEvent e)
			{
				if (exportThread != null)
				{
					exportThread.cancel();
				}
			}
		});

		// Before committing, a date with no month or year set takes them from
		// Params.getCurrentDate(). Failures while setting them are ignored so that the commit
		// still goes ahead.
		dateFromParam = new JDatePicker()
		{
			@Override
			public void commitEdit()
			{
				if (!dateModel.isSet(Calendar.MONTH))
				{
					try
					{
						dateModel.set(Calendar.MONTH, Params.getCurrentDate().get(Calendar.MONTH));
					}
					catch (Exception ex)
					{ }
				}

				if (!dateModel.isSet(Calendar.YEAR))
				{
					try
					{
						dateModel.set(Calendar.YEAR, Params.getCurrentDate().get(Calendar.YEAR));
					}
					catch (Exception ex)
					{ }
				}

				super.commitEdit();
			}
		};
		dateFromParam.setPreferredSize(new Dimension(110, 20));
		dateFromParam.setEditable(true);
		// Both pickers start empty, and startExport refuses to run until each has a date.
		dateFromParam.setSelectedDate(null);

		// Behaves the same as the from picker: a missing month or year is filled from the current
		// date.
		dateToParam = new JDatePicker()
		{
			@Override
			public void commitEdit()
			{
				if (!dateModel.isSet(Calendar.MONTH))
				{
					try
					{
						dateModel.set(Calendar.MONTH, Params.getCurrentDate().get(Calendar.MONTH));
					}
					catch (Exception ex)
					{ }
				}

				if (!dateModel.isSet(Calendar.YEAR))
				{
					try
					{
						dateModel.set(Calendar.YEAR, Params.getCurrentDate().get(Calendar.YEAR));
					}
					catch (Exception ex)
					{ }
				}

				super.commitEdit();
			}
		};
		dateToParam.setPreferredSize(new Dimension(110, 20));
		dateToParam.setEditable(true);
		dateToParam.setSelectedDate(null);

		customerTypeParam.setEditable(true);
		customerTypeParam.setBackground(Color.white);
		customerTypeParam.setStrict(true);
		customerTypeParam.setPreferredSize(new Dimension(100, 20));

		customerGroupParam.setEditable(true);
		customerGroupParam.setBackground(Color.white);
		customerGroupParam.setStrict(true);

		customerParam.setEditable(true);
		customerParam.setBackground(Color.white);
		customerParam.setStrict(true);

		supplierParam.setEditable(true);
		supplierParam.setBackground(Color.white);
		supplierParam.setStrict(true);

		productCategoryParam.setEditable(true);
		productCategoryParam.setBackground(Color.white);
		productCategoryParam.setStrict(true);

		JScrollPane productsPane = new JScrollPane(productsParam);
		productsPane.setPreferredSize(new Dimension(600, 100));

		addProduct.setPreferredSize(new Dimension(22, 22));
		addProduct.setToolTipText("Add a product");
		addProduct.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				addProduct();
			}
		});

		deleteProduct.setPreferredSize(new Dimension(22, 22));
		deleteProduct.setToolTipText("Delete a product");
		deleteProduct.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				deleteProduct();
			}
		});

		progressBar = new JProgressBar(JProgressBar.HORIZONTAL, 0, 100);
		progressBar.setPreferredSize(new Dimension(800, 25));
		progressBar.setStringPainted(true);

		progressLabel = new JLabel(" ");
		progressLabel.setFont(progressLabel.getFont().deriveFont(Font.PLAIN));
		progressLabel.setForeground(Color.black);

		start.setMnemonic('S');
		start.setPreferredSize(new Dimension(80, 25));
		// Validation failures from startExport, such as a missing date, arrive here as exceptions
		// and are shown as an error box.
		start.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				try
				{
					startExport();
				}
				catch (Exception ex)
				{
					JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
				}
			}
		});

		cancel.setMnemonic('C');
		cancel.setPreferredSize(new Dimension(80, 25));
		// dispose also fires windowClosed, which calls cancel a second time; since cancel only
		// sets a flag, that repeat has no further effect.
		cancel.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				if (exportThread != null)
				{
					exportThread.cancel();
				}
				dialog.dispose();
			}
		});

		JPanel datePanel = new JPanel();
		datePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		datePanel.add(dateFromParam);
		datePanel.add(new JLabel("    To: "));
		datePanel.add(dateToParam);

		JPanel customerTypePanel = new JPanel();
		customerTypePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		customerTypePanel.add(customerTypeParam);

		JPanel customerGroupPanel = new JPanel();
		customerGroupPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		customerGroupPanel.add(customerGroupParam);

		JPanel customerPanel = new JPanel();
		customerPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		customerPanel.add(customerParam);

		JPanel supplierPanel = new JPanel();
		supplierPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		supplierPanel.add(supplierParam);

		JPanel productCategoryPanel = new JPanel();
		productCategoryPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		productCategoryPanel.add(productCategoryParam);

		JPanel productControlButtonsPanel = new JPanel();
		productControlButtonsPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
		productControlButtonsPanel.add(addProduct);
		productControlButtonsPanel.add(deleteProduct);

		JPanel productControlPanel = new JPanel();
		productControlPanel.setLayout(new BorderLayout(0, 0));
		productControlPanel.add(productControlButtonsPanel, BorderLayout.NORTH);

		JPanel productPanel = new JPanel();
		productPanel.setLayout(new BorderLayout(0, 0));
		productPanel.add(productsPane, BorderLayout.CENTER);
		productPanel.add(productControlPanel, BorderLayout.EAST);

		JPanel includeFOCSalesOrdersPanel = new JPanel();
		includeFOCSalesOrdersPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		includeFOCSalesOrdersPanel.add(includeFOCSalesOrders);

		// The labels grid and the fields grid both have seven rows in the same order, so label i
		// sits beside field i; the "Date from" row holds both date pickers.
		JPanel labelsPanel = new JPanel();
		labelsPanel.setLayout(new GridLayout(7,0,0,7));
		labelsPanel.add(new JLabel("Date from: "));
		labelsPanel.add(new JLabel("Customer type: "));
		labelsPanel.add(new JLabel("Customer group: "));
		labelsPanel.add(new JLabel("Customer: "));
		labelsPanel.add(new JLabel("Supplier: "));
		labelsPanel.add(new JLabel("Product category: "));
		labelsPanel.add(new JLabel("Include FOC orders: "));

		JPanel fieldsPanel = new JPanel();
		// The vertical gap differs from the labels grid (1 against 7), so changing either row
		// spacing can shift labels out of line with their fields.
		fieldsPanel.setLayout(new GridLayout(7,0,0,1));
		fieldsPanel.add(datePanel);
		fieldsPanel.add(customerTypePanel);
		fieldsPanel.add(customerGroupPanel);
		fieldsPanel.add(customerPanel);
		fieldsPanel.add(supplierPanel);
		fieldsPanel.add(productCategoryPanel);
		fieldsPanel.add(includeFOCSalesOrdersPanel);

		JPanel paramsPanel = new JPanel();
		paramsPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		paramsPanel.add(labelsPanel);
		paramsPanel.add(fieldsPanel);

		JPanel productsPanel = new JPanel();
		productsPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		productsPanel.add(new JLabel("Product(s):                 "));
		productsPanel.add(productPanel);

		JPanel progressPanel = new JPanel();
		progressPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 5));
		progressPanel.add(progressBar);

		JPanel labelPanel = new JPanel();
		labelPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		labelPanel.add(progressLabel);

		Box detailBox = Box.createVerticalBox();

		Box paramsBox = Box.createHorizontalBox();
		Box productsBox = Box.createHorizontalBox();
		Box progressBox = Box.createHorizontalBox();
		Box labelBox = Box.createHorizontalBox();

		paramsBox.add(paramsPanel);
		productsBox.add(productsPanel);
		progressBox.add(progressPanel);
		labelBox.add(labelPanel);

		detailBox.add(Box.createVerticalStrut(10));
		detailBox.add(paramsBox);
		detailBox.add(Box.createVerticalStrut(5));
		detailBox.add(productsBox);
		detailBox.add(Box.createVerticalStrut(10));
		detailBox.add(progressBox);
		detailBox.add(Box.createVerticalStrut(10));
		detailBox.add(labelBox);

		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new GridLayout(2,0,0,10));
		buttonPanel.add(start);
		buttonPanel.add(cancel);

		JPanel dialogPanel = new JPanel();
		GridBagLayout layout = new GridBagLayout();
		GridBagConstraints constraints = new GridBagConstraints();
		dialogPanel.setLayout(layout);
		constraints.anchor = GridBagConstraints.NORTH;
		layout.setConstraints(detailBox, constraints);
		dialogPanel.add(detailBox);
		// The large top inset moves the Start/Cancel column down beside the lower part of the
		// details box.
		constraints.insets = new Insets(260, 10, 0, 0);
		layout.setConstraints(buttonPanel, constraints);
		dialogPanel.add(buttonPanel);
		dialogPanel.setBorder(new EmptyBorder(0, 5, 0, 10));

		dialog.getContentPane().setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
		dialog.getContentPane().add(dialogPanel);

		dialog.pack();

		// The size is clamped only to work out the position; the dialog itself is not resized. For
		// example, a 1200-pixel-high dialog on a 1080-pixel screen is treated as 540 high and
		// placed at y = (1080 - 540) / 2 = 270.
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension dialogSize = dialog.getSize();

		if (dialogSize.height > screenSize.height)
		{
			dialogSize.height = screenSize.height/2;
		}

		if (dialogSize.width > screenSize.width)
		{
			dialogSize.width = screenSize.width;
		}

		dialog.setLocation((screenSize.width - dialogSize.width)/2,
							 (screenSize.height - dialogSize.height)/2);

		dialog.setVisible(true);
	}

	/**
	 * Gets the ID stored at the same index as the first matching name, so two groups with the same
	 * name both give the first one's ID. Callers only pass a name chosen in the combo, which comes
	 * from this list.
	 */
	private int getCustomerGroupID(String customerGroupName)
	{
		Integer customerGroupID = null;

		int i = customerGroupNames.indexOf(customerGroupName);

		if (i >= 0)
		{
			customerGroupID = customerGroupIDs.elementAt(i);
		}

		return customerGroupID.intValue();
	}

	/**
	 * Clears both vectors, puts the blank "no filter" entry first, then adds the groups in name
	 * order with trimmed names. A null name is still added, so the two vectors keep the same
	 * length. An SQLException is turned into a plain Exception carrying the SQL state and error
	 * code.
	 */
	private void getCustomerGroups() throws Exception
	{
		customerGroupIDs.removeAllElements();
		customerGroupNames.removeAllElements();

		customerGroupIDs.addElement(new Integer(0));
		customerGroupNames.addElement("");

		String query = " select ID," +
						"\t Name" +
						" from" +
						"\t tblCustomerGroup" +
						" order by Name";

		try
		{
			ResultSet resultSet = Params.db_statement.executeQuery(query);
			int customerGroupID;
			String customerGroupName;

			while (resultSet.next())
			{
				customerGroupID = resultSet.getInt(1);
				customerGroupName = resultSet.getString(2);

				if (customerGroupName != null)
				{
					customerGroupName = customerGroupName.trim();
				}

				customerGroupIDs.addElement(new Integer(customerGroupID));
				customerGroupNames.addElement(customerGroupName);
			}
			resultSet.close();
		}
		catch (SQLException ex)
		{
			throw new Exception(ex.getMessage() +
				" [" + ex.getSQLState() + "] Database error code:" +
				ex.getErrorCode());
		}

		customerGroupParam.setDataList(customerGroupNames);
		customerGroupParam.setPreferredSize(new Dimension(200, 20));
	}

	/**
	 * Looks the name up the same way as getCustomerGroupID; the name is the formatted display
	 * string built in getCustomers, not the bare trading name.
	 */
	private int getCustomerID(String customerName)
	{
		Integer customerID = null;

		int i = customerNames.indexOf(customerName);

		if (i >= 0)
		{
			customerID = customerIDs.elementAt(i);
		}

		return customerID.intValue();
	}

	/**
	 * Customers with a null trading name are skipped entirely. The others get a display name from
	 * Params.getCustomerName built from the trimmed trading name, the first address line, the town
	 * and the postcode, and that string is what getCustomerID searches for later.
	 */
	private void getCustomers() throws Exception
	{
		customerIDs.removeAllElements();
		customerNames.removeAllElements();

		customerIDs.addElement(new Integer(0));
		customerNames.addElement("");

		String query = " select tblCustomer.ID," +
			"\t tblCustomer.TradingName," +
			"        tblAddress.Line1," +
			"        tblAddress.Line2," +
			"        tblAddress.Line3," +
			"        tblAddress.Town," +
			"        tblAddress.County," +
			"        tblAddress.Postcode," +
			"        tblAddress.Country" +
			" from   tblCustomer left join tblAddress on" +
			"     tblAddress.ID = tblCustomer.AddressID" +
			" order by tblCustomer.TradingName";

		try
		{
			ResultSet resultSet = Params.db_statement.executeQuery(query);

			int customerID;
			String customerName;
			String addressLine1;
			String addressLine2;
			String addressLine3;
			String addressTown;
			String addressCounty;
			String addressPostcode;
			String addressCountry;

			while (resultSet.next())
			{
				customerID = resultSet.getInt(1);
				customerName = resultSet.getString(2);
				addressLine1 = resultSet.getString(3);
				addressLine2 = resultSet.getString(4);
				addressLine3 = resultSet.getString(5);
				addressTown = resultSet.getString(6);
				addressCounty = resultSet.getString(7);
				addressPostcode = resultSet.getString(8);
				addressCountry = resultSet.getString(9);

				if (customerName != null)
				{
					customerName = Params.getCustomerName(customerName.trim(),
															 addressLine1, addressTown, addressPostcode);

					customerIDs.addElement(new Integer(customerID));
					customerNames.addElement(customerName);
				}
			}
			resultSet.close();
		}
		catch (SQLException ex)
		{
			throw new Exception(ex.getMessage() +
				" [" + ex.getSQLState() + "] Database error code:" +
				ex.getErrorCode());
		}

		// The combo list is the same vector that getCustomerID searches, so what is displayed and
		// what is looked up always match.
		customerParam.setDataList(customerNames);
		customerParam.setPreferredSize(new Dimension(700, 20));
	}

	/**
	 * Loads only suppliers with SupplierType = 1 and Inactive = 'F', in name order, behind the
	 * blank entry at index 0.
	 */
	private void getSuppliers() throws Exception
	{
		supplierIDs.removeAllElements();
		supplierNames.removeAllElements();

		supplierIDs.addElement(new Integer(0));
		supplierNames.addElement("");

		String query = " select ID," +
						"\t Name" +
						" from" +
						"\t tblSupplier" +
						" where" +
						"  SupplierType = 1" +
						" and" +
						"    Inactive = 'F'" +
						" order by Name";

		try
		{
			ResultSet resultSet = Params.db_statement.executeQuery(query);
			int supplierID;
			String supplierName;

			while (resultSet.next())
			{
				supplierID = resultSet.getInt(1);
				supplierName = resultSet.getString(2);

				if (supplierName != null)
				{
					supplierName = supplierName.trim();
				}

				supplierIDs.addElement(new Integer(supplierID));
				supplierNames.addElement(supplierName);
			}
			resultSet.close();
		}
		catch (SQLException ex)
		{
			throw new Exception(ex.getMessage() +
				" [" + ex.getSQLState() + "] Database error code:" +
				ex.getErrorCode());
		}

		supplierParam.setDataList(supplierNames);
		supplierParam.setPreferredSize(new Dimension(300, 20));
	}

	/**
	 * Unlike the other ID lookups this one scans with equals and gives 0 when no name matches; the
	 * first match wins.
	 */
	private int getSupplierID(String supplierName)
	{
		int supplierID = 0;

		for (int i=0; i<supplierNames.size(); i++)
		{
			if (supplierName.equals((String)supplierNames.elementAt(i)))
			{
				supplierID = supplierIDs.elementAt(i).intValue();
				break;
			}
		}

		return supplierID;
	}

	/**
	 * Same lookup as getCustomerGroupID, applied to the product category vectors.
	 */
	private int getProductCategoryID(String productCategoryName)
	{
		Integer productCategoryID = null;

		int i = productCategoryNames.indexOf(productCategoryName);

		if (i >= 0)
		{
			productCategoryID = productCategoryIDs.elementAt(i);
		}

		return productCategoryID.intValue();
	}

	/**
	 * Resets the category vectors and fills them in name order, keeping null names so that the
	 * indexes stay aligned.
	 */
	private void getProductCategories() throws Exception
	{
		productCategoryIDs.removeAllElements();
		productCategoryNames.removeAllElements();

		productCategoryIDs.addElement(new Integer(0));
		productCategoryNames.addElement("");

		String query = " select ID," +
						"\t Name" +
						" from" +
						"\t tblProductCategory" +
						" order by Name";

		try
		{
			ResultSet resultSet = Params.db_statement.executeQuery(query);
			int productCategoryID;
			String productCategoryName;

			while (resultSet.next())
			{
				productCategoryID = resultSet.getInt(1);
				productCategoryName = resultSet.getString(2);

				if (productCategoryName != null)
				{
					productCategoryName = productCategoryName.trim();
				}

				productCategoryIDs.addElement(new Integer(productCategoryID));
				productCategoryNames.addElement(productCategoryName);
			}
			resultSet.close();
		}
		catch (SQLException ex)
		{
			throw new Exception(ex.getMessage() +
				" [" + ex.getSQLState() + "] Database error code:" +
				ex.getErrorCode());
		}

		productCategoryParam.setDataList(productCategoryNames);
		productCategoryParam.setPreferredSize(new Dimension(200, 20));
	}

	/**
	 * Closes any chooser that is still open, then opens a new one with this instance and the main
	 * frame.
	 */
	private void addProduct()
	{
		if (chooseProduct != null)
		{
			chooseProduct.close();
		}

		chooseProduct = new ChooseProduct(this, Params.frame,
			6, 0L,	0, 0L);
	}

	/**
	 * Collects the selected products' IDs first and removes them by ID in a second pass, because
	 * removing by index would shift the rows after it. For example, with rows 1 and 3 selected,
	 * removing row 1 first would move the old row 3 to index 2.
	 */
	private void deleteProduct()
	{
		Vector deleteProductIDs = new Vector();
		Long productID;
		int i;
		int idx;

		for (i=0; i<productsParam.getSelectedIndices().length; i++)
		{
			idx = productsParam.getSelectedIndices()[i];
			deleteProductIDs.addElement(productIDs.elementAt(idx));
		}

		for (i=0; i<deleteProductIDs.size(); i++)
		{
			productID = (Long)deleteProductIDs.elementAt(i);

			idx = productIDs.indexOf(productID);

			if (idx >= 0)
			{
				productsParamModel.removeElementAt(idx);
				productIDs.removeElementAt(idx);
			}
		}
	}

	/**
	 * The parameter hides the field of the same name, so the field is reached through
	 * this.productIDs. For each ID, the product's code and description are read and trimmed. The
	 * description is added to the list, and the ID to the field, only when that description is not
	 * already listed, so products that share a description appear once.
	 */
	public void showProduct(Vector<Long> productIDs) throws Exception
	{
		long productID;
		String productCode;
		String description;
		String query;
		ResultSet resultSet;

		for (int i=0; i<productIDs.size(); i++)
		{
			productID = productIDs.elementAt(i).longValue();
			productCode = null;
			description = null;

			query = " select ProductCode," +
				"        Description" +
				" from   tblProduct" +
				" where  ID = " + productID;

			try
			{
				resultSet =
					Params.db_statement.executeQuery(query);

				if (resultSet.next())
				{
					productCode = resultSet.getString(1);
					description = resultSet.getString(2);

					if (productCode != null)
					{
						productCode = productCode.trim();
					}

					if (description != null)
					{
						description = description.trim();
					}
				}

				resultSet.close();
			}
			catch (SQLException ex)
			{
				throw new Exception(ex.getMessage() +
					" [" + ex.getSQLState() + "] Database error code:" +
					ex.getErrorCode());
			}

			if (productsParamModel.indexOf(description) < 0)
			{
				productsParamModel.addElement(description);
				this.productIDs.addElement(new Long(productID));
			}
		}
	}

	/**
	 * Rounds the ratio to a whole percentage; for example, 3 of 8 customers gives 37.5, which
	 * rounds to 38%. The record counts in the label use the default locale's number format. This
	 * is called from the export thread after each customer.
	 */
	private void setProgress()
	{
		Double progressPct = new Double(Math.round(((double)recordCount/(double)numberOfRecords)*100));
		int progress = progressPct.intValue();

		progressBar.setValue(progress);
		progressBar.setString(progress + "%");

		NumberFormat numberFormat = NumberFormat.getInstance();

		progressLabel.setText(
			"    " + numberFormat.format(recordCount) + " records exported" +
				" [out of " + numberFormat.format(numberOfRecords) + "]");
	}

	/**
	 * The message box is queued onto the event thread, and the dialog is closed only after the
	 * user dismisses it.
	 */
	private void exportThreadException(final String exceptionMessage,
															 final String exceptionTitle)
	{
		EventQueue.invokeLater(new Runnable()
		{
			public void run()
			{
				JOptionPane.showMessageDialog(Params.frame,
														exceptionMessage, exceptionTitle, JOptionPane.ERROR_MESSAGE);

				dialog.dispose();
			}
		});
	}

	/**
	 * Missing dates put the focus on the empty picker and throw, and the Start listener shows the
	 * message. A press while an export is still running is ignored. Each run gets a new
	 * ExportThread and therefore an empty monthlyTotals.
	 */
	private void startExport() throws Exception
	{
		if (dateFromParam.getSelectedDate() == null)
		{
			dateFromParam.requestFocus();
			throw new Exception("Enter a from date");
		}

		if (dateToParam.getSelectedDate() == null)
		{
			dateToParam.requestFocus();
			throw new Exception("Enter a to date");
		}

		if (exportThread != null && exportThread.isAlive())
		{
			return;
		}

		exportThread = new ExportThread();
		exportThread.start();
	}

	/**
	 * Called from the export thread. It always closes the dialog, and it builds the spreadsheet
	 * only when the run finished without being cancelled.
	 */
	private void exportCompleted(boolean exportCompleted)
	{
		dialog.dispose();

		if (exportCompleted)
		{
			exportToExcel();
		}
	}

	/**
	 * Turns the export thread's records into a list of rows, each a Vector whose first element is
	 * a tag string such as Titles, CustomerHeading, Product or CustomerTotals, followed by that
	 * row's data. The grouped layout assumes that each customer's records are contiguous and that,
	 * within a customer, records are ordered by category. exportMonthlyTotals builds them in that
	 * order: one customer at a time, with items sorted by category name and then description.
	 */
	private Vector getReportDetails()
	{
		LightDateField dateFrom = new LightDateField();
		dateFrom.setDisplayFormat(Params.dateFormat, Params.dateDelimiter,
														Params.dateDBFormat);
		dateFrom.setDate(dateFromParam.getSelectedDate());

		LightDateField dateTo = new LightDateField();
		dateTo.setDisplayFormat(Params.dateFormat, Params.dateDelimiter,
														Params.dateDBFormat);
		dateTo.setDate(dateToParam.getSelectedDate());

		// The time fields are cleared so that the day-by-day walk below compares whole dates
		// against the to date at midnight.
		dateFrom.getDate().set(Calendar.HOUR, 0);
		dateFrom.getDate().set(Calendar.MINUTE, 0);
		dateFrom.getDate().set(Calendar.SECOND, 0);
		dateFrom.getDate().set(Calendar.MILLISECOND, 0);

		dateTo.getDate().set(Calendar.HOUR_OF_DAY, 0);
		dateTo.getDate().set(Calendar.MINUTE, 0);
		dateTo.getDate().set(Calendar.SECOND, 0);
		dateTo.getDate().set(Calendar.MILLISECOND, 0);

		Vector reportDetails = new Vector();
		Vector detailLine = new Vector();
		Vector<CustomerSalesMonthlyTotals> monthlyTotals = exportThread.getMonthlyTotals();

		Vector titles = new Vector();

		// dt is a fresh copy of the from date at midnight, so stepping it one day at a time leaves
		// the from picker unchanged.
		Calendar dt = Calendar.getInstance();
		dt.set(Calendar.DAY_OF_MONTH, dateFrom.getDate().get(Calendar.DAY_OF_MONTH));
		dt.set(Calendar.MONTH, dateFrom.getDate().get(Calendar.MONTH));
		dt.set(Calendar.YEAR, dateFrom.getDate().get(Calendar.YEAR));

		dt.set(Calendar.HOUR_OF_DAY, 0);
		dt.set(Calendar.MINUTE, 0);
		dt.set(Calendar.SECOND, 0);
		dt.set(Calendar.MILLISECOND, 0);

		// -1 marks that no day has been visited yet, so the first day never adds a title.
		int currentMonth = -1;
		int currentYear = -1;

		// Walk the range day by day, adding a column title each time the month changes
		while (!dt.after(dateTo.getDate()))
		{
			// On the first day of a new month, or on a change of year, the previous month's title
			// is added. For example, 15 Jan to 10 Mar adds "Jan" on 1 Feb and "Feb" on 1 Mar, and
			// the final month "Mar" is added after the loop, giving three columns. A range
			// spanning more than a year repeats month names.
			if (!(dt.get(Calendar.MONTH) == currentMonth || currentMonth == -1) ||
				!(dt.get(Calendar.YEAR) == currentYear || currentYear == -1))
			{
				titles.addElement(monthNames[currentMonth]);
			}

			currentMonth = dt.get(Calendar.MONTH);
			currentYear = dt.get(Calendar.YEAR);
			dt.add(Calendar.DATE, 1);
		}

		// If the from date is after the to date, the loop never runs and there are no month
		// columns.
		if (currentMonth != -1 && currentYear != -1)
		{
			titles.addElement(monthNames[currentMonth]);
		}

		// customerTotals is indexed by each record's position in its monthly list, so each
		// record's monthly list is expected to have one entry per title.
		int numMonths = titles.size();
		float[] customerTotals = new float[numMonths];
		float customerTotal = 0;

		CustomerSalesMonthlyTotals record = null;

		// The first row is always Titles, carrying the month names, even when there are no
		// records.
		detailLine = new Vector();
		detailLine.addElement("Titles");
		detailLine.addElement(titles);
		reportDetails.addElement(detailLine);

		// 0 means that no customer or category has been seen yet. The category is reset to 0 for
		// each new customer so that the customer's first category always gets a heading.
		long customerID = 0L;
		long productCategoryID = 0L;
		CustomerSalesMonthlyTotals rec;

		for (int i=0; i<monthlyTotals.size(); i++)
		{
			record = monthlyTotals.elementAt(i);

			// With exactly one product chosen, one ProductHeading (built from the first record) is
			// followed by one Customer row per record, and the totals are summed across all
			// customers rather than per customer.
			if (productIDs.size() == 1)
			{
				if (i == 0)
				{
					detailLine = new Vector();
					detailLine.addElement("ProductHeading");
					detailLine.addElement(record.getProductDescription());
					detailLine.addElement(new Integer(titles.size()));
					reportDetails.addElement(detailLine);
				}

				detailLine = new Vector();
				detailLine.addElement("Customer");
				detailLine.addElement(record.getCustomerName());
				detailLine.addElement(record.getMonthlyTotals());
				detailLine.addElement(new Float(record.getTotal()));
				reportDetails.addElement(detailLine);

				for (int j=0; j<record.getMonthlyTotals().size(); j++)
				{
					customerTotals[j] += record.getMonthlyTotals().elementAt(j).getTotal();
					customerTotal += record.getMonthlyTotals().elementAt(j).getTotal();
				}
			}
			else
			{
				// When the customer changes, the previous customer's totals are written out
				// between two spacer rows and then reset. After that, the records that follow for
				// the new customer are counted, so the heading carries its row count; for example,
				// three consecutive records for one customer give a CustomerHeading with 3.
				if (record.getCustomerID() != customerID)
				{
					if (customerID != 0L)
					{
						detailLine = new Vector();
						detailLine.addElement("CustomerTotalSpacer");
						reportDetails.addElement(detailLine);

						detailLine = new Vector();
						detailLine.addElement("CustomerTotals");
						detailLine.addElement(customerTotals);
						detailLine.addElement(new Float(customerTotal));
						reportDetails.addElement(detailLine);

						detailLine = new Vector();
						detailLine.addElement("CustomerTotalSpacer");
						reportDetails.addElement(detailLine);

						customerTotals = new float[numMonths];
						customerTotal = 0;
					}

					customerID = record.getCustomerID();
					productCategoryID = 0L;

					int numProducts = 0;

					for (int j=i; j<monthlyTotals.size(); j++)
					{
						rec = monthlyTotals.elementAt(j);

						if (rec.getCustomerID() != customerID)
						{
							break;
						}
						numProducts++;
					}

					detailLine = new Vector();
					detailLine.addElement("CustomerHeading");
					detailLine.addElement(record.getCustomerName());
					detailLine.addElement(new Integer(numProducts));
					reportDetails.addElement(detailLine);
				}

				// A spacer comes before every category heading except a customer's first. The
				// count stops at a change of either customer or category.
				if (record.getProductCategoryID() != productCategoryID)
				{
					if (productCategoryID != 0L)
					{
						detailLine = new Vector();
						detailLine.addElement("ProductCategorySpacer");
						reportDetails.addElement(detailLine);
					}

					productCategoryID = record.getProductCategoryID();

					int numProducts = 0;

					for (int j=i; j<monthlyTotals.size(); j++)
					{
						rec = monthlyTotals.elementAt(j);

						if (rec.getCustomerID() != customerID ||
							rec.getProductCategoryID() != productCategoryID)
						{
							break;
						}
						numProducts++;
					}

					detailLine = new Vector();
					detailLine.addElement("ProductCategoryHeading");
					detailLine.addElement(record.getProductCategory());
					detailLine.addElement(new Integer(numProducts));
					reportDetails.addElement(detailLine);
				}

				// Each record becomes a Product row, and its monthly values are added into the
				// running customer totals.
				detailLine = new Vector();
				detailLine.addElement("Product");
				detailLine.addElement(record.getProductDescription());
				detailLine.addElement(record.getMonthlyTotals());
				detailLine.addElement(new Float(record.getTotal()));
				reportDetails.addElement(detailLine);

				for (int j=0; j<record.getMonthlyTotals().size(); j++)
				{
					customerTotals[j] += record.getMonthlyTotals().elementAt(j).getTotal();
					customerTotal += record.getMonthlyTotals().elementAt(j).getTotal();
				}
			}
		}

		// In the single-product layout the ProductTotals row is always written, with zeros if
		// there were no records. In the grouped layout the last customer's totals are written only
		// if at least one customer was seen.
		if (productIDs.size() == 1)
		{
			detailLine = new Vector();
			detailLine.addElement("ProductTotalSpacer");
			reportDetails.addElement(detailLine);

			detailLine = new Vector();
			detailLine.addElement("ProductTotals");
			detailLine.addElement(customerTotals);
			detailLine.addElement(new Float(customerTotal));
			reportDetails.addElement(detailLine);
		}
		else if (customerID != 0L)
		{
			detailLine = new Vector();
			detailLine.addElement("CustomerTotalSpacer");
			reportDetails.addElement(detailLine);

			detailLine = new Vector();
			detailLine.addElement("CustomerTotals");
			detailLine.addElement(customerTotals);
			detailLine.addElement(new Float(customerTotal));
			reportDetails.addElement(detailLine);
		}

		return reportDetails;
	}

	public void exportToExcel()
	{
		exportToExcel(Params.frame);
	}

	/**
	 * The title uses the pickers' displayed text. writeToFile returns the written file, or null,
	 * in which case nothing is opened; otherwise the file is handed to the desktop's default
	 * application. Any failure is shown as an error box.
	 */
	public void exportToExcel(JFrame parent)
	{
		String reportTitle = "HSL - Customer Sales By Month" +
			" From " + dateFromParam.getText() +
			" To " + dateToParam.getText();

		try
		{
			File exportFile = new ExportCustomerSalesByMonthToExcel(parent, reportTitle,
				getReportDetails()).writeToFile();

			if (exportFile != null)
			{
				Desktop.open(exportFile);
			}
		}
		catch (Exception ex)
		{
			JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Runs the queries off the event thread; the dialog reads its results through getMonthlyTotals
	 * after it finishes.
	 */
	class ExportThread extends Thread
	{
		/**
		 * Cleared by cancel; the query loop checks it after each item row and after each customer.
		 */
		private boolean keepRunning = true;
		private Vector<CustomerSalesMonthlyTotals> monthlyTotals = new Vector<CustomerSalesMonthlyTotals>();
		/**
		 * Becomes true only at the very end of exportMonthlyTotals, after every customer has been
		 * processed.
		 */
		private boolean exportCompleted = false;
		/**
		 * When true, the customer query adds a SalesRep match on the current user's ID.
		 */
		boolean restrictSalesByMonthReportBySalesRep = false;

		/**
		 * The access right is checked only when security is on and the user is not SYSTEM; with no
		 * matching row the restriction stays off. Any exception ends the run with an error box and
		 * closes the dialog.
		 */
		@Override
		public void run()
		{
			try
			{
				// Security: check whether this user only sees their own customers
				if (Params.securityEnabled && !Params.userID.equals("SYSTEM"))
				{
					// Single quotes in the user ID are doubled so that it stays inside the SQL
					// string literal.
					String query = " select RestrictSalesByMonthReportBySalesRep" +
									" from   tblAccessRights" +
									" where  UserID = '" + Params.userID.replace("'", "''") + "'";

					ResultSet resultSet = Params.db_statement.executeQuery(query);

					if (resultSet.next())
					{
						String restSalesByMonthReportBySalesRep = resultSet.getString(1);

						if (restSalesByMonthReportBySalesRep != null &&
							restSalesByMonthReportBySalesRep.equals("T"))
						{
							restrictSalesByMonthReportBySalesRep = true;
						}
						else
						{
							restrictSalesByMonthReportBySalesRep = false;
						}
					}
					resultSet.close();
				}

				// After a cancel, this returns early with exportCompleted still false, so
				// exportCompleted closes the dialog without writing a spreadsheet.
				exportMonthlyTotals();

				exportCompleted(exportCompleted);
			}
			catch (Exception ex)
			{
				exportThreadException(ex.getMessage(), "Customer Sales By Month");
			}
		}

		/**
		 * Only sets the flag; a query that is already running carries on, and the thread stops at
		 * its next check.
		 */
		public void cancel()
		{
			keepRunning = false;
		}

		/**
		 * Returns the thread's own vector, not a copy.
		 */
		public Vector<CustomerSalesMonthlyTotals> getMonthlyTotals()
		{
			return this.monthlyTotals;
		}

		/**
		 * Builds one where clause for tblCustomer, counts the matching customers for the progress
		 * bar, then goes through them in trading name order. For each customer it queries the
		 * qualifying sales order items and adds them into a record per customer and product. The
		 * clause and the per-customer query apply the same item filters, so the count and the loop
		 * cover the same customers.
		 */
		private void exportMonthlyTotals() throws Exception
		{
			LightDateField dateFrom = new LightDateField();
			dateFrom.setDisplayFormat(Params.dateFormat, Params.dateDelimiter,
															Params.dateDBFormat);
			dateFrom.setDate(dateFromParam.getSelectedDate());

			LightDateField dateTo = new LightDateField();
			dateTo.setDisplayFormat(Params.dateFormat, Params.dateDelimiter,
															Params.dateDBFormat);
			dateTo.setDate(dateToParam.getSelectedDate());

			LightDateField orderPlacedDate = new LightDateField();
			orderPlacedDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter,
																			Params.dateDBFormat);

			// The subquery keeps only customers with at least one item in the date range that has
			// a positive unit price. The supplier, category, product and FOC filters below are
			// added inside it.
			String whereClause = " where  ID in (" +
				"   select Distinct tblSalesOrder.CustomerID" +
				"   from   ((tblSalesOrderItem" +
				"   left join tblSalesOrder" +
				"   on     tblSalesOrder.ID = tblSalesOrderItem.SalesOrderID)" +
				"   left join tblProduct" +
				"   on     tblProduct.ID = tblSalesOrderItem.ProductID)" +
				"   left join tblProductCategory" +
				"   on     tblProductCategory.ID = tblProduct.ProductCategoryID" +
				"   where  tblSalesOrder.OrderPlacedDate between " +
				dateFrom.getDBQueryDate() + "\t\t\t\t\t" +
				"     and " + dateTo.getDBQueryDate() +
				"   and    tblSalesOrderItem.UnitPrice > 0";

			if (supplierParam.getSelectedIndex() > 0)
			{
				whereClause += " and tblProduct.SupplierID = " +
								getSupplierID((String)supplierParam.getSelectedItem());
			}

			if (productCategoryParam.getSelectedIndex() > 0)
			{
				whereClause += " and    tblProductCategory.ID = " +
									getProductCategoryID((String)productCategoryParam.getSelectedItem());
			}

			// The chosen product IDs become a comma-separated list; for example, IDs 12 and 40
			// give "in (12, 40)".
			if (!productIDs.isEmpty())
			{
				String products = "";

				for (int i=0; i<productIDs.size(); i++)
				{
					if (!products.equals(""))
					{
						products += ", ";
					}

					products += productIDs.elementAt(i);
				}

				whereClause += " and    tblProduct.ID in (" + products + ")";
			}

			if (!includeFOCSalesOrders.isSelected())
			{
				whereClause += " and    tblSalesOrder.FreeOfCharge <> 'T'";
			}

			// Closes the "ID in (" subquery; the conditions after this apply to tblCustomer
			// columns and are joined with "and".
			whereClause += ")";

			if (customerTypeParam.getSelectedIndex() > 0)
			{
				if (whereClause == null)
				{
					whereClause = " where CustomerTypeID = " +
									customerTypeParam.getSelectedIndex();
				}
				else
				{
					whereClause += " and CustomerTypeID = " +
									customerTypeParam.getSelectedIndex();
				}
			}

			// Group membership is checked through tblCustomerGroups rather than a column on the
			// customer.
			if (customerGroupParam.getSelectedIndex() > 0)
			{
				if (whereClause == null)
				{
					whereClause = " where" +
									"   ID in (select CustomerID from tblCustomerGroups where" +
									" CustomerGroupID = " +
									getCustomerGroupID((String)customerGroupParam.getSelectedItem()) +
									")";
				}
				else
				{
					whereClause += " and" +
									"    ID in (select CustomerID from tblCustomerGroups where" +
									" CustomerGroupID = " +
									getCustomerGroupID((String)customerGroupParam.getSelectedItem()) +
									")";
				}
			}

			if (customerParam.getSelectedIndex() > 0)
			{
				if (whereClause == null)
				{
					whereClause = " where   ID = " +
						getCustomerID((String)customerParam.getSelectedItem());
				}
				else
				{
					whereClause += " and    ID = " +
						getCustomerID((String)customerParam.getSelectedItem());
				}
			}

			// Security: limit to the user's own customers
			if (restrictSalesByMonthReportBySalesRep)
			{
				if (whereClause == null)
				{
					whereClause = " where   SalesRep = '" + Params.userID.replace("'", "''") + "'";
				}
				else
				{
					whereClause += " and    SalesRep = '" + Params.userID.replace("'", "''") + "'";
				}
			}

			// The count uses the same clause as the main query, so numberOfRecords equals the
			// number of customers the loop visits.
			String countQuery = " select count(*) from   tblCustomer";

			if (whereClause != null)
			{
				countQuery += whereClause;
			}

			String query = " select ID," +
				"\t     TradingName" +
				" from   tblCustomer";

			if (whereClause != null)
			{
				query += whereClause;
			}

			query += " order by" +
				"\tTradingName";

			try
			{
				ResultSet resultSet = Params.db_statement.executeQuery(countQuery);

				if (resultSet.next())
				{
					numberOfRecords = resultSet.getInt(1);
				}
				resultSet.close();
			}
			catch (SQLException ex)
			{
				throw new Exception(ex.getMessage() +
					" [" + ex.getSQLState() + "] Database error code:" +
					ex.getErrorCode());
			}

			try
			{
				// The outer rows stay on db_statement while the inner queries run on
				// db_statement2, because running a new query on a JDBC Statement closes that
				// Statement's open ResultSet.
				ResultSet resultSet = Params.db_statement.executeQuery(query);
				ResultSet resultSet2;
				long customerID;
				String customerName;
				long productCategoryID;
				String productCategory;
				long productID;
				String productName;
				int bottlesPerCase;
				int casesOrdered;
				int bottlesOrdered;
				int netTotalBottlesOrdered;
				String query2;
				int month;
				int year;
				float casesOrderedFloat;
				boolean updated;
				CustomerSalesMonthlyTotals totals;

				while (resultSet.next())
				{
					customerID = (long)resultSet.getInt(1);
					customerName = resultSet.getString(2);

					// Repeats the item filters for this one customer and sorts by category name
					// and then description, the order that getReportDetails relies on.
					query2 = " select tblProductCategory.ID," +
						"\t     tblProductCategory.Name," +
						"\t     tblProduct.ID," +
						"\t     tblProduct.Description," +
						"\t     tblProduct.BottlesPerCase," +
						"\t     tblSalesOrder.OrderPlacedDate," +
						"\t     tblSalesOrderItem.CasesOrdered," +
						"\t     tblSalesOrderItem.BottlesOrdered," +
						"\t     tblSalesOrderItem.NetTotalBottlesOrdered" +
						" from   ((tblSalesOrderItem" +
						" left join tblSalesOrder" +
						" on     tblSalesOrder.ID = tblSalesOrderItem.SalesOrderID)" +
						" left join tblProduct" +
						" on     tblProduct.ID = tblSalesOrderItem.ProductID)" +
						" left join tblProductCategory" +
						" on     tblProductCategory.ID = tblProduct.ProductCategoryID" +
						" where  tblSalesOrder.CustomerID = " + customerID +
						" and    tblSalesOrder.OrderPlacedDate between " +
						dateFrom.getDBQueryDate() + "\t\t\t\t\t" +
						"   and " + dateTo.getDBQueryDate() +
						" and    tblSalesOrderItem.UnitPrice > 0";

					if (supplierParam.getSelectedIndex() > 0)
					{
						query2 += " and tblProduct.SupplierID = " +
							getSupplierID((String)supplierParam.getSelectedItem());
					}

					if (productCategoryParam.getSelectedIndex() > 0)
					{
						query2 += " and    tblProductCategory.ID = " +
											getProductCategoryID((String)productCategoryParam.getSelectedItem());
					}

					if (!productIDs.isEmpty())
					{
						String products = "";

						for (int i=0; i<productIDs.size(); i++)
						{
							if (!products.equals(""))
							{
								products += ", ";
							}

							products += productIDs.elementAt(i);
						}

						query2 += " and    tblProduct.ID in (" + products + ")";
					}

					if (!includeFOCSalesOrders.isSelected())
					{
						query2 += " and    tblSalesOrder.FreeOfCharge <> 'T'";
					}

					query2 += " order by" +
						"\ttblProductCategory.Name," +
						"\t\ttblProduct.Description";

					resultSet2 = Params.db_statement2.executeQuery(query2);

					while (resultSet2.next())
					{
						productCategoryID = resultSet2.getLong(1);
						productCategory = resultSet2.getString(2);
						productID = (long)resultSet2.getInt(3);
						productName = resultSet2.getString(4);
						bottlesPerCase = resultSet2.getInt(5);
						// The order date goes through a LightDateField so that its calendar month
						// and year can be read.
						orderPlacedDate.setDate(resultSet2.getDate(6));
						casesOrdered = resultSet2.getInt(7);
						bottlesOrdered = resultSet2.getInt(8);
						netTotalBottlesOrdered = resultSet2.getInt(9);

						month = orderPlacedDate.getDate().get(Calendar.MONTH);
						year = orderPlacedDate.getDate().get(Calendar.YEAR);

						// Quantity is reported in cases, derived from the net bottle count
						casesOrderedFloat = (float)netTotalBottlesOrdered/(float)bottlesPerCase;

						updated = false;

						// Searches the whole list for an existing record with the same customer
						// and product and adds to its month; otherwise a new record covering the
						// full date range is created and appended. The same product bought by two
						// customers therefore gets two records.
						for (int i=0; i<monthlyTotals.size(); i++)
						{
							totals = monthlyTotals.elementAt(i);

							if (totals.getCustomerID() == customerID &&
								totals.getProductID() == productID)
							{
								totals.addMonthlyTotal(month, year, casesOrderedFloat);
								updated = true;
								break;
							}
						}

						if (!updated)
						{
							totals = new CustomerSalesMonthlyTotals(customerID, customerName,
																									productID, productName,
																									productCategoryID, productCategory,
																									dateFrom, dateTo);
							totals.setMonthlyTotal(month, year, casesOrderedFloat);

							monthlyTotals.addElement(totals);
						}

						// Checking here as well as after each customer lets a cancel take effect
						// partway through a customer with many items.
						if (!keepRunning)
						{
							exportCompleted = false;
							return;
						}
					}
					resultSet2.close();

					if (!keepRunning)
					{
						exportCompleted = false;
						return;
					}

					// Progress moves once per customer. sleep(0, 1) asks for a one-nanosecond
					// pause before the next customer.
					recordCount++;
					setProgress();
					sleep(0, 1);
				}
				resultSet.close();
			}
			catch (SQLException ex)
			{
				throw new Exception(ex.getMessage() +
					" [" + ex.getSQLState() + "] Database error code:" +
					ex.getErrorCode());
			}
			catch (Exception ex)
			{
				throw ex;
			}

			// Reached only when every customer was processed without a cancel, which lets
			// exportCompleted go on to write the spreadsheet.
			exportCompleted = true;
		}
	}
}
