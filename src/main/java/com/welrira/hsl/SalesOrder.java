/*
 * Edits one sales order header and hosts the SalesOrderItems table that holds its lines. init
 * loads the lookup lists of IDs and names and then clears the form; find(id, ...) reads a stored
 * header, maps its stored IDs back to list names, and then passes the customer and warehouse to
 * the items before loading them. save validates with checkMand, inserts or updates the header from
 * getFormValues in the order of columns, saves the items and commits on Params.db, rolling back on
 * any exception. The finding flag is raised while code fills the form, so the combo box listeners
 * do not pass those changes on to the items table.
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
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

/**
 * Form panel for one sales order: the order header held in tblSalesOrder and the order lines in
 * SalesOrderItems. The items table calls back into this panel by reflection for the customer's
 * currency, the order flags and dates, and to report the totals. The parent is reached by
 * reflection too, so it must have public no-argument actionSave, previousRecord and nextRecord
 * methods.
 */
class SalesOrder extends JPanel
{
	/**
	 * Header columns written by save() and compared by modified(), in the order of the values
	 * returned by getFormValues().
	 */
	private static final String[] columns = { "SalesOrderNumber",
											  "WarehouseID",
											  "CustomerID",
											  "OrderPlacedDate",
											  "OrderPlacedBy",
											  "CustomerReference",
											  "RequestedBy",
											  "AuthorisedBy",
											  "CostCentreID",
											  "FreeOfCharge",
											  "FreeOfChargeReasonID",
											  "Breaker",
											  "Porterage",
											  "Anomaly",
											  "CustomerToCollect",
											  "TransmitToLCB",
											  "ReceivedByLCB",
											  "EmailToWarehouse",
											  "SentToPrimeline",
											  "ConfirmedByPrimeline",
											  "BookedDeliveryDate",
											  "BookingInRequired",
											  "BookingInReference",
											  "DeliveryReportDate",
											  "DeliveryInstructions",
											  "TotalOrderPrice",
											  "TotalProductDuty",
											  "TotalOrderDuty",
											  "TotalNetOfDuty",
											  "WarehouseDistributionCharge",
											  "PalletServiceDistributionCharge",
											  "UseWarehouseDistributionCharge",
											  "UsePalletServiceDistributionCharge",
											  "DistributionCharge",
											  "Notes"
											};

	/**
	 * Reached only by reflection in actionSave, previousRecord and nextRecord, so its type is not
	 * checked when compiling; a parent that lacks one of those methods fails with
	 * NoSuchMethodException only when the matching action runs.
	 */
	private Object parent;
	private JFrame parentFrame;
	private boolean showNavigation;
	/**
	 * 0 after clear; find sets it after clearing, and save replaces it with a new ID from
	 * IDGenerator when it inserts.
	 */
	private long salesOrderID;	// ID of the selected sales order

	private JButton previous = new JButton(Images.upIcon);
	private JButton next = new JButton(Images.downIcon);

	private FormattedTextField salesOrderNumber = new FormattedTextField(8);
	private AutoCompleteComboBox warehouseName = new AutoCompleteComboBox(new Vector<String>());
	private AutoCompleteComboBox customerName = new AutoCompleteComboBox(new Vector<String>());
	/**
	 * The three date pickers are left null here and built by createDatePicker in
	 * setupDetailsPanel, which the constructor runs through setupPanel before anything else can
	 * use them.
	 */
	private JDatePicker orderPlacedDate;
	private AutoCompleteComboBox orderPlacedBy = new AutoCompleteComboBox(new Vector<String>());
	private TextField customerReference = new TextField(15);
	private AutoCompleteComboBox requestedBy = new AutoCompleteComboBox(new Vector<String>());
	private AutoCompleteComboBox authorisedBy = new AutoCompleteComboBox(new Vector<String>());
	private AutoCompleteComboBox costCentre = new AutoCompleteComboBox(new Vector<String>());
	private AutoCompleteComboBox freeOfChargeReason = new AutoCompleteComboBox(new Vector<String>());
	private JDatePicker bookedDeliveryDate;
	private TextField bookingInReference = new TextField(15);
	private JDatePicker deliveryReportDate;

	private JCheckBox freeOfCharge = new JCheckBox("Free of charge");
	private JCheckBox breaker = new JCheckBox("Breaker");
	private JCheckBox porterage = new JCheckBox("Porterage");
	private JCheckBox anomaly = new JCheckBox("Anomaly");
	private JCheckBox customerToCollect = new JCheckBox("Customer to collect");
	private JCheckBox bookingInRequired = new JCheckBox("Booking in required");
	private JCheckBox transmitToLCB = new JCheckBox("Transmit to LCB");
	private JCheckBox receivedByLCB = new JCheckBox("Received by LCB");
	private JCheckBox emailToWarehouse = new JCheckBox("Email to warehouse");
	private JCheckBox sentToPrimeline = new JCheckBox("Sent to Primeline");
	private JCheckBox confirmedByPrimeline = new JCheckBox("Confirmed by Primeline");

	private JButton printPreview = new JButton(Images.previewIcon);
	private JButton print = new JButton(Images.printIcon);

	private AmountField totalOrderPrice = new AmountField(6);
	private AmountField totalProductDuty = new AmountField(6);
	private AmountField totalOrderDuty = new AmountField(6);
	private AmountField totalNetOfDuty = new AmountField(6);
	private AmountField warehouseDistributionCharge = new AmountField(6);
	private JCheckBox useWarehouseDistributionCharge = new JCheckBox("Use");
	private AmountField palletServiceDistributionCharge = new AmountField(6);
	private JCheckBox usePalletServiceDistributionCharge = new JCheckBox("Use");
	private AmountField distributionCharge = new AmountField(6);
	private AmountField totalNumberOfCases = new AmountField(6);
	private AmountField totalOrderWeight = new AmountField(6);
	private TextArea deliveryInstructions = new TextArea(2, 1);
	private TextArea notes = new TextArea(2, 1);

	private SalesOrderItems items;
	private CreditNoteDetails creditNoteDetails;

	/**
	 * True while init, clear and find fill the form from code; the warehouse, customer and free of
	 * charge listeners test it so that these changes are not passed to the items table.
	 */
	private boolean finding = false;
	/**
	 * True once the form shows a stored order, set by a find that matched a row or by a successful
	 * save; modified() then compares the form with the database instead of looking for any entered
	 * value.
	 */
	private boolean foundSalesOrder = false;
	/**
	 * Kept as a field because init enables or disables it from Params.deleteRecordsEnabled each
	 * time the form is initialised.
	 */
	private JButton deleteItemButton = new JButton(Images.deleteIcon);

	// lists to hold the lookup IDs and names; element 0 of each pair is the blank placeholder
	private Vector<Integer> warehouseIDs = new Vector<Integer>();
	private Vector<String> warehouseNames = new Vector<String>();
	private Vector<Integer> customerIDs = new Vector<Integer>();
	private Vector<String> customerNames = new Vector<String>();
	/**
	 * Unlike the other lists, user IDs are strings, and getUsers puts an empty string in element 0
	 * of both vectors rather than ID 0.
	 */
	private Vector<String> userIDs = new Vector<String>();
	private Vector<String> userNames = new Vector<String>();
	private Vector<Integer> costCentreIDs = new Vector<Integer>();
	private Vector<String> costCentreNames = new Vector<String>();
	private Vector<Integer> freeOfChargeReasonIDs = new Vector<Integer>();
	private Vector<String> freeOfChargeReasonNames = new Vector<String>();

	// customer related values
	private int currencyID = 0;
	/**
	 * These customer values are reset by clear and at the start of setCustomer, then filled from
	 * the customer row; the public getters near the end hand them to the items table.
	 */
	private String currencyCode = "";
	private String currencySymbol = "";
	private String customerPostcode = "";
	private boolean addDutyToOrder = false;

	// values kept from the stored order that the form does not edit
	private long transmittedToLCBFileID = 0;
	/**
	 * Both values are set only by clear and find, and only read by getTransportInvoiced and
	 * getTransmittedToLCB; save writes TransmittedToLCBFileID as 0 on insert and leaves both
	 * columns out of its update.
	 */
	private java.util.Date transportInvoicedDate = null;

	/**
	 * Shared by the price fields; setCustomer() changes its symbol to the customer's currency.
	 */
	private AmountFieldFormat currencyAmountFormat = new AmountFieldFormat("###,##0.00",
                          '.',												// decimal separator
                          ',',												// group separator
                          '-',												// negative sign
                          true,												// show group separator
                          "",												// currency symbol
                          false,											// show currency symbol
                          false);											// accounting style

	///////////////////////////
	// constructor
	///////////////////////////
	SalesOrder(Object pparent, JFrame pparentFrame, boolean pshowNavigation)
	{
		parent = pparent;
		parentFrame = pparentFrame;
		showNavigation = pshowNavigation;
		// The items table is built before setupPanel, because setupItemsPanel places it and the
		// listeners created there call into it.
		items = new SalesOrderItems(this, parentFrame);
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
						// Choosing No moves on and drops the edits, while closing the dialog
						// counts as Cancel and keeps the current record on screen.
						int option = JOptionPane.showConfirmDialog(parentFrame,
																   "Do you want to save the changes made",
																   "Save Changes",
																   JOptionPane.YES_NO_CANCEL_OPTION,
																   JOptionPane.QUESTION_MESSAGE);
						if (option == JOptionPane.YES_OPTION)
							actionSave();
						else if (option == JOptionPane.CANCEL_OPTION || option == JOptionPane.CLOSED_OPTION)
							return;
					}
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
						int option = JOptionPane.showConfirmDialog(parentFrame,
																   "Do you want to save the changes made",
																   "Save Changes",
																   JOptionPane.YES_NO_CANCEL_OPTION,
																   JOptionPane.QUESTION_MESSAGE);
						if (option == JOptionPane.YES_OPTION)
							actionSave();
						else if (option == JOptionPane.CANCEL_OPTION || option == JOptionPane.CLOSED_OPTION)
							return;
					}
					// Reached after a save that did not throw or after the user chose No; an
					// exception from the save or the move is shown by the same error dialog.
					nextRecord();
				}
				catch (Exception ex)
				{
					JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
				}
			}
		});

		setupComboBox(warehouseName);
		setupComboBox(customerName);

		// The items table needs the warehouse and customer of the order for stock, prices and
		// duty. Changes made while find() loads a record are left to find() itself.
		warehouseName.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				// An unknown or blank warehouse name gives ID 0, which is still passed to the
				// items table.
				if (!finding)
					items.setWarehouse(getWarehouseID((String) warehouseName.getSelectedItem()));
			}
		});
		customerName.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				if (!finding)
				{
					try
					{
						// A blank or unmatched customer name gives ID 0; setCustomer is still
						// called with it, so the currency, postcode and duty values are reset
						// before the items table is told.
						setCustomer(getCustomerID((String) customerName.getSelectedItem()));
					}
					catch (Exception ex)
					{
						JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
					}
				}
			}
		});

		// setup navigation buttons
		JPanel navigationPanel = new JPanel();
		navigationPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 0));
		navigationPanel.add(previous);
		navigationPanel.add(next);
		navigationPanel.setBorder(new EmptyBorder(0, 10, 0, 0));

		// setup panel that contains the order number and warehouse labels
		JPanel row0Panel = new JPanel();
		row0Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		row0Panel.add(new JLabel("Number:"));
		row0Panel.add(new JLabel("                 "));
		row0Panel.add(new JLabel("Warehouse:"));
		row0Panel.setBorder(new EmptyBorder(0, 5, 0, 5));

		// setup panel that contains order number, warehouse and next/previous navigation buttons
		JPanel row1Panel = new JPanel();
		row1Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
		row1Panel.add(salesOrderNumber);
		row1Panel.add(warehouseName);
		// Without navigation the previous and next buttons are built but never shown, although
		// clear and find still enable and disable them.
		if (showNavigation)
			row1Panel.add(navigationPanel);

		JPanel row2Panel = new JPanel();
		row2Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		row2Panel.add(new JLabel("Customer:"));
		row2Panel.setBorder(new EmptyBorder(0, 5, 0, 5));

		JPanel row3Panel = new JPanel();
		row3Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
		row3Panel.add(customerName);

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

		JPanel topPanel = new JPanel();
		topPanel.setLayout(new BorderLayout());
		topPanel.add(titlePanel, BorderLayout.NORTH);
		topPanel.add(setupDetailsPanel(), BorderLayout.CENTER);

		// add panels to the parent panel
		setLayout(new BorderLayout(0, 10));
		add(topPanel, BorderLayout.NORTH);
		add(setupItemsPanel(), BorderLayout.CENTER);

		setBorder(new EmptyBorder(5, 5, 5, 5));
	}

	///////////////////////////
	// setup an editable, strict combo box
	///////////////////////////
	private void setupComboBox(AutoCompleteComboBox comboBox)
	{
		comboBox.setEditable(true);
		comboBox.setBackground(Color.white);
		comboBox.setStrict(true);
	}

	///////////////////////////
	// create a date picker that fills a missing month or year from the current date
	///////////////////////////
	private JDatePicker createDatePicker()
	{
		JDatePicker datePicker = new JDatePicker()
		{
			public void commitEdit()
			{
				// dateModel is the picker's model; when only a day is typed, the current month and
				// year from Params.getCurrentDate fill the missing fields before the normal
				// commit, and a failure reading the current date leaves that field unset and the
				// commit still goes ahead.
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
	// put a component in a left aligned panel
	///////////////////////////
	private static JPanel leftPanel(Component component)
	{
		JPanel panel = new JPanel();
		panel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		panel.add(component);
		return panel;
	}

	///////////////////////////
	// setup a panel of labels and fields in two columns
	///////////////////////////
	private static JPanel labelledPanel(String[] labels, Component[] fields)
	{
		JPanel labelsPanel = new JPanel();
		// Label rows are 7 apart and field rows 3 apart, and each field sits in its own left
		// aligned panel; fields must have at least labels.length entries, or the loop throws
		// ArrayIndexOutOfBoundsException.
		labelsPanel.setLayout(new GridLayout(labels.length, 0, 0, 7));
		JPanel fieldsPanel = new JPanel();
		fieldsPanel.setLayout(new GridLayout(fields.length, 0, 0, 3));
		for (int i = 0; i < labels.length; i++)
		{
			labelsPanel.add(new JLabel(labels[i]));
			fieldsPanel.add(leftPanel(fields[i]));
		}
		JPanel panel = new JPanel();
		panel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		panel.add(labelsPanel);
		panel.add(fieldsPanel);
		return panel;
	}

	///////////////////////////
	// setup the sales order details panel
	///////////////////////////
	private JPanel setupDetailsPanel()
	{
		orderPlacedDate = createDatePicker();
		bookedDeliveryDate = createDatePicker();
		deliveryReportDate = createDatePicker();

		AutoCompleteComboBox[] comboBoxes = { orderPlacedBy, requestedBy, authorisedBy, costCentre, freeOfChargeReason };
		for (int i = 0; i < comboBoxes.length; i++)
		{
			setupComboBox(comboBoxes[i]);
			// The five lookup boxes are made strict and editable like the warehouse and customer
			// boxes, and then switched to a plain font.
			comboBoxes[i].setFont(comboBoxes[i].getFont().deriveFont(Font.PLAIN));
		}

		AmountField[] totals = { totalOrderPrice, totalProductDuty, totalOrderDuty, totalNetOfDuty,
								 warehouseDistributionCharge, palletServiceDistributionCharge, distributionCharge,
								 totalNumberOfCases, totalOrderWeight };
		for (int i = 0; i < totals.length; i++)
		{
			// The totals are read only; they are filled by the items callbacks, by
			// calculateDistributionCharge and by find.
			totals[i].setEditable(false);
			totals[i].setBackground(Params.noEditColour);
		}
		deliveryInstructions.setWrapStyleWord(true);
		deliveryInstructions.setLineWrap(true);
		notes.setWrapStyleWord(true);
		notes.setLineWrap(true);

		// the prices of the items follow the free of charge flag and reason
		ActionListener freeOfChargeListener = new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				// The same listener serves the flag and the reason box; it is skipped while
				// finding, since setSelectedItem on the reason box fires an action event when find
				// loads an order.
				if (!finding)
					items.setFreeOfCharge();
			}
		};
		freeOfCharge.addActionListener(freeOfChargeListener);
		freeOfChargeReason.addActionListener(freeOfChargeListener);

		// the distribution charge follows the charges chosen for use
		ActionListener distributionChargeListener = new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				// Programmatic setSelected on a JCheckBox fires no action event, so clear, find
				// and add do not trigger this; the charge loaded by find stays as stored until a
				// box is clicked or the items report new charges.
				calculateDistributionCharge();
			}
		};
		useWarehouseDistributionCharge.addActionListener(distributionChargeListener);
		usePalletServiceDistributionCharge.addActionListener(distributionChargeListener);

		// setup print preview button
		printPreview.setPreferredSize(new Dimension(21, 21));
		printPreview.setToolTipText("Preview the sales order");
		printPreview.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				try
				{
					// The report is built from the stored order, so the form is saved first.
					actionSave();
					printReport(1);
				}
				catch (Exception ex)
				{
					JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
				}
			}
		});

		// setup print button
		print.setPreferredSize(new Dimension(21, 21));
		print.setToolTipText("Print the sales order");
		print.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				try
				{
					actionSave();
					// As with the preview, the form is saved first, and if the save throws,
					// nothing is printed.
					printReport(2);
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

		// setup panel containing the order details
		JPanel orderPanel = labelledPanel(new String[] { "Order placed date: ", "Order placed by: ", "Customer reference: ",
														 "Requested by: ", "Authorised by: ", "Cost centre: ", "Free of charge reason: " },
										  new Component[] { orderPlacedDate, orderPlacedBy, customerReference,
															requestedBy, authorisedBy, costCentre, freeOfChargeReason });

		// setup panel containing the delivery details
		JPanel deliveryPanel = labelledPanel(new String[] { "Booked delivery date: ", "Booking in reference: ", "Delivery report date: " },
											 new Component[] { bookedDeliveryDate, bookingInReference, deliveryReportDate });

		// setup panel containing the order flags; the warehouse flags depend on the location
		JPanel flagsPanel = new JPanel();
		flagsPanel.setLayout(new GridLayout(0, 2, 5, 0));
		flagsPanel.add(freeOfCharge);
		flagsPanel.add(breaker);
		flagsPanel.add(porterage);
		flagsPanel.add(anomaly);
		flagsPanel.add(customerToCollect);
		flagsPanel.add(bookingInRequired);
		// Only the flags of the current location are shown, but every flag is still cleared,
		// loaded and saved, so hidden flags keep the values that find loaded.
		if (Params.location == 0)
		{
			flagsPanel.add(transmitToLCB);
			flagsPanel.add(receivedByLCB);
		}
		else if (Params.location == 1)
		{
			flagsPanel.add(emailToWarehouse);
			flagsPanel.add(sentToPrimeline);
			flagsPanel.add(confirmedByPrimeline);
		}

		Box deliveryBox = Box.createVerticalBox();
		deliveryBox.add(deliveryPanel);
		deliveryBox.add(Box.createVerticalStrut(5));
		deliveryBox.add(flagsPanel);
		deliveryBox.add(Box.createVerticalStrut(5));
		deliveryBox.add(printPanel);

		JPanel orderDetailsPanel1 = new JPanel();
		orderDetailsPanel1.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		orderDetailsPanel1.add(orderPanel);
		orderDetailsPanel1.add(new JLabel("    "));
		orderDetailsPanel1.add(deliveryBox);

		// setup panel containing the order totals and distribution charges
		JPanel warehouseChargePanel = new JPanel();
		warehouseChargePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
		warehouseChargePanel.add(warehouseDistributionCharge);
		warehouseChargePanel.add(useWarehouseDistributionCharge);
		JPanel palletServiceChargePanel = new JPanel();
		palletServiceChargePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
		palletServiceChargePanel.add(palletServiceDistributionCharge);
		palletServiceChargePanel.add(usePalletServiceDistributionCharge);

		JPanel totalsPanel1 = labelledPanel(new String[] { "Total price: ", "Product duty: ", "Duty element: ", "Net of duty: " },
											new Component[] { totalOrderPrice, totalProductDuty, totalOrderDuty, totalNetOfDuty });
		JPanel totalsPanel2 = labelledPanel(new String[] { "Warehouse distribution: ", "Pallet service distribution: ", "Distribution charge: " },
											new Component[] { warehouseChargePanel, palletServiceChargePanel, distributionCharge });
		JPanel totalsPanel3 = labelledPanel(new String[] { "Total cases: ", "Order weight: " },
											new Component[] { totalNumberOfCases, totalOrderWeight });

		JPanel orderDetailsPanel2 = new JPanel();
		orderDetailsPanel2.setLayout(new FlowLayout(FlowLayout.LEFT, 20, 0));
		orderDetailsPanel2.add(totalsPanel1);
		orderDetailsPanel2.add(totalsPanel2);
		orderDetailsPanel2.add(totalsPanel3);

		JPanel orderDetailsPanel = new JPanel();
		orderDetailsPanel.setLayout(new BorderLayout(0, 10));
		orderDetailsPanel.add(orderDetailsPanel1, BorderLayout.NORTH);
		orderDetailsPanel.add(orderDetailsPanel2, BorderLayout.SOUTH);

		// setup tabs holding the delivery instructions and the notes
		JTabbedPane textPane = new JTabbedPane();
		textPane.add("Delivery Instructions", new JScrollPane(deliveryInstructions));
		textPane.add("Notes", new JScrollPane(notes));
		textPane.setPreferredSize(new Dimension(250, 100));

		JPanel detailsPanel = new JPanel();
		detailsPanel.setLayout(new BorderLayout(10, 0));
		detailsPanel.add(orderDetailsPanel, BorderLayout.WEST);
		detailsPanel.add(textPane, BorderLayout.CENTER);
		detailsPanel.setBorder(new CompoundBorder(new EtchedBorder(), new EmptyBorder(5, 5, 5, 5)));

		return detailsPanel;
	}

	///////////////////////////
	// setup sales order items panel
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
				// Adding a line needs no saved order, so there is no save or error handling here,
				// unlike the credit button.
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

		JButton reLandStockButton = new JButton("Re-Land");
		reLandStockButton.setPreferredSize(new Dimension(80, 22));
		reLandStockButton.setToolTipText("Re-land stock of the selected sales order item");
		reLandStockButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				try
				{
					items.reLandStock();
				}
				catch (Exception ex)
				{
					JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
				}
			}
		});

		JButton reLandHistoryButton = new JButton("Re-Land History");
		reLandHistoryButton.setPreferredSize(new Dimension(110, 22));
		reLandHistoryButton.setToolTipText("Show the re-land history of the selected sales order item");
		reLandHistoryButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				try
				{
					items.reLandHistory();
				}
				catch (Exception ex)
				{
					// Any failure shows this fixed message instead of the exception's own text.
					JOptionPane.showMessageDialog(parentFrame, "Please select a saved sales order item", "Error", JOptionPane.ERROR_MESSAGE);
				}
			}
		});

		JButton creditItemsButton = new JButton("Credit");
		creditItemsButton.setPreferredSize(new Dimension(80, 22));
		creditItemsButton.setToolTipText("Raise a credit note for the selected sales order items");
		creditItemsButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				try
				{
					// The items to credit are read from the stored order, so the form is saved first.
					actionSave();
					// creditItems runs only after the save has not thrown, so the credit note is
					// built from the stored order.
					creditItems();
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
		buttonPanel.add(new JLabel("  "));
		buttonPanel.add(reLandStockButton);
		buttonPanel.add(reLandHistoryButton);
		buttonPanel.add(creditItemsButton);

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
		// Integer equality finds the ID, so ID 0 finds the placeholder and gives ""; an ID missing
		// from the list gives null, which find passes straight to setSelectedItem.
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

	private int getWarehouseID(String warehouseName)
	{
		return getID(warehouseIDs, warehouseNames, warehouseName);
	}

	private int getCustomerID(String customerName)
	{
		return getID(customerIDs, customerNames, customerName);
	}

	private String getUserName(String userID)
	{
		// The stored ID is trimmed before the lookup; a null ID becomes "" and matches the
		// placeholder, and an unknown ID also gives "", so the box shows blank.
		int i = userIDs.indexOf(userID == null ? "" : userID.trim());
		if (i >= 0)
			return userNames.elementAt(i);
		return "";
	}

	private String getUserID(String userName)
	{
		// A blank or null selection maps to "", which getFormValues turns into null through trim,
		// so an unset user is stored as null.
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
		// The lists are rebuilt from scratch each time, with the pair (0, "") in element 0, so
		// getID maps a blank name back to ID 0 and checkMand treats index 0 as nothing chosen.
		ids.removeAllElements();
		names.removeAllElements();
		ids.addElement(new Integer(0));
		names.addElement("");

		try
		{
			ResultSet resultSet = Params.db_statement.executeQuery(query);
			while (resultSet.next())
			{
				int id = resultSet.getInt(1);
				String name = resultSet.getString(2);
				// A null name is added as null, whereas getCustomers skips customers without a
				// trading name.
				if (name != null)
					name = name.trim();
				ids.addElement(new Integer(id));
				names.addElement(name);
			}
			resultSet.close();
		}
		catch (SQLException ex)
		{
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}

		// Reached only when the query succeeds; after an error the lists hold the placeholder and
		// any rows read before it, and the combo box is not given the new list.
		comboBox.setDataList(names);
		comboBox.setPreferredSize(new Dimension(width, 20));
	}

	///////////////////////////
	// get a list of customers, shown by name and address
	///////////////////////////
	private void getCustomers() throws Exception
	{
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
					// The shown text combines the trading name with the first address line, town
					// and postcode through Params.getCustomerName; getID uses indexOf, so two
					// customers with the same text both map to the first one's ID.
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

	///////////////////////////
	// get a list of users
	///////////////////////////
	private void getUsers() throws Exception
	{
		userIDs.removeAllElements();
		userNames.removeAllElements();
		userIDs.addElement("");
		userNames.addElement("");

		String query = " select UserID," +
					   "\t UserName" +
					   " from" +
					   "\t tblUser" +
					   " order by UserName";
		try
		{
			ResultSet resultSet = Params.db_statement.executeQuery(query);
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
				userIDs.addElement(userID);
				userNames.addElement(userName);
			}
			resultSet.close();
		}
		catch (SQLException ex)
		{
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}

		// The three user boxes share the same userNames vector, which also serves getUserID and
		// getUserName.
		AutoCompleteComboBox[] userComboBoxes = { orderPlacedBy, requestedBy, authorisedBy };
		for (int i = 0; i < userComboBoxes.length; i++)
		{
			userComboBoxes[i].setDataList(userNames);
			userComboBoxes[i].setPreferredSize(new Dimension(150, 20));
		}
	}

	///////////////////////////
	// set the customer of the order: currency, duty and postcode are read for the items
	///////////////////////////
	private void setCustomer(int customerID) throws Exception
	{
		// Everything is reset first, so a customer ID with no row leaves the currency empty, the
		// postcode empty and duty off, while the format and items updates below still run.
		currencyID = 0;
		currencyCode = "";
		currencySymbol = "";
		customerPostcode = "";
		addDutyToOrder = false;

		String query = " select tblCustomer.SalesOrderCurrencyID," +
					   "        tblCurrency.Code," +
					   "        tblCurrency.Symbol," +
					   "        tblCustomer.DutyStatusID," +
					   "        tblAddress.Postcode" +
					   " from" +
					   "   (tblCustomer left join tblCurrency on" +
					   "     tblCurrency.ID = tblCustomer.SalesOrderCurrencyID) left join tblAddress on" +
					   "     tblAddress.ID = tblCustomer.AddressID" +
					   " where" +
					   "   tblCustomer.ID = ?";
		try
		{
			PreparedStatement statement = Params.db.prepareStatement(query);
			statement.setInt(1, customerID);
			ResultSet resultSet = statement.executeQuery();
			if (resultSet.next())
			{
				currencyID = resultSet.getInt(1);
				currencyCode = resultSet.getString(2);
				currencySymbol = resultSet.getString(3);
				// getInt returns 0 for a null DutyStatusID, so such a customer uses entry 0 of its
				// location's table, and a status outside the table leaves addDutyToOrder false.
				int dutyStatusID = resultSet.getInt(4);
				customerPostcode = resultSet.getString(5);

				currencyCode = (currencyCode == null) ? "" : currencyCode.trim();
				currencySymbol = (currencySymbol == null) ? "" : currencySymbol.trim();
				customerPostcode = (customerPostcode == null) ? "" : customerPostcode.trim();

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

		// format amount fields with the customer's currency
		currencyAmountFormat.setCurrencySymbol(currencySymbol);
		currencyAmountFormat.setShowCurrencySymbol(true);
		AmountField[] prices = { totalOrderPrice, totalProductDuty, totalOrderDuty, totalNetOfDuty,
								 warehouseDistributionCharge, palletServiceDistributionCharge, distributionCharge };
		// The same format object is changed and then applied again to each price field; the case
		// and weight fields keep Params.noCurrencyAmountFormat from init.
		for (int i = 0; i < prices.length; i++)
			prices[i].setAmountFormat(currencyAmountFormat);

		// The items table is told last, so any call it makes back to getCurrencyCode,
		// getCurrencySymbol or getCustomerPostcode during this step already sees the new
		// customer's values.
		items.setCustomer(customerID, addDutyToOrder);
	}

	///////////////////////////
	// build the next sales order number: prefix, year, month and a three digit sequence
	///////////////////////////
	private String createSalesOrderNumber() throws Exception
	{
		String numberPrefix = "S";
		if (Params.location == 1)
			numberPrefix = "SIE";
		// The stem is the prefix followed by two year and two month digits from the current date,
		// for example "S" plus yyMM at location 0 and "SIE" plus yyMM at location 1.
		String orderNumber = numberPrefix + new SimpleDateFormat("yyMM").format(Params.getCurrentDate().getTime());
		int sequence = 0;

		// Numbers of the month sort as text, so every row is checked for the highest sequence.
		String query = " select SalesOrderNumber" +
					   " from   tblSalesOrder" +
					   " where  SalesOrderNumber like ?" +
					   " order by SalesOrderNumber desc";
		try
		{
			PreparedStatement statement = Params.db.prepareStatement(query);
			statement.setString(1, orderNumber + "%");
			ResultSet resultSet = statement.executeQuery();
			while (resultSet.next())
			{
				// The text after the stem is read as a whole number; a stored number equal to the
				// stem alone is skipped, so with stored suffixes 007 and 012 the sequence ends at
				// 12.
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

		// The next sequence is padded to three digits, so 12 gives a suffix of 013, and a month
		// with no orders gives 001.
		return orderNumber + StringManager.padStringLeft("" + (sequence + 1), 3, '0');
	}

	///////////////////////////
	// print or preview the sales order (mode 1 = preview, 2 = print)
	///////////////////////////
	private void printReport(int mode) throws Exception
	{
		boolean showPrices = false;

		// Only Yes includes prices; No or closing the dialog prints without them.
		int option = JOptionPane.showConfirmDialog(parentFrame,
												   "Do you want to include product prices?",
												   (mode == 1) ? "Print Preview" : "Print",
												   JOptionPane.YES_NO_OPTION,
												   JOptionPane.QUESTION_MESSAGE);
		if (option == JOptionPane.YES_OPTION)
			showPrices = true;

		// The report is run for whatever salesOrderID this form last found or saved; mode is
		// passed on unchanged.
		Params.crystalReport.runSalesOrderReport(salesOrderID, 0, 0, showPrices, mode, "");
	}

	///////////////////////////
	// raise a credit note for the selected items; its number is the order number with CN in front
	///////////////////////////
	private void creditItems() throws Exception
	{
		Vector<Vector<Object>> itemsToCredit = items.getRowsToCredit();

		// The credit note dialog is created on first use and then reused for later credits from
		// this order.
		if (creditNoteDetails == null)
			creditNoteDetails = new CreditNoteDetails(this);
		// The IDs come from the names now shown in the boxes, and the number is the order number
		// with "CN" in front, for example "CNS" followed by the rest of the order number at
		// location 0.
		creditNoteDetails.add(getCustomerID((String) customerName.getSelectedItem()),
							  getWarehouseID((String) warehouseName.getSelectedItem()),
							  "CN" + salesOrderNumber.getText(),
							  itemsToCredit);
	}

	///////////////////////////
	// callbacks of the credit note raised from this order; there is no list to update
	///////////////////////////
	public Integer creditNoteAdded(Long creditNoteID, String creditNoteNumber, String raisedDate, String warehouse, String customer)
	{
		// Always returns row ID 0, and creditNoteSaved below does nothing.
		return new Integer(0);
	}

	public void creditNoteSaved(Integer rowID, Long creditNoteID, String creditNoteNumber, String raisedDate, String warehouse, String customer)
	{
	}

	public void dialogClosed()
	{
		requestFocus();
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
			// With null parameter types getMethod looks for a public no-argument method, declared
			// by the parent's class or inherited; the two checked exceptions are rethrown
			// unchanged.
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
			// The exception thrown by the parent's own actionSave is rethrown unwrapped, so the
			// callers' dialogs show its message rather than the reflection wrapper's.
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
			// Same reflective call pattern as actionSave, for the parent's public no-argument
			// previousRecord.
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
		try
		{
			// Same reflective call pattern as actionSave, for the parent's public no-argument
			// nextRecord.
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
	// totals reported by the items table
	///////////////////////////
	public void setTotalPrice(Double amount)
	{
		// These setters are public and take wrapper types, so the items table can report totals
		// through them; each replaces the shown amount directly.
		totalOrderPrice.setAmount(amount.doubleValue());
	}

	public void setTotalProductDuty(Double amount)
	{
		totalProductDuty.setAmount(amount.doubleValue());
	}

	public void setTotalDuty(Double amount)
	{
		totalOrderDuty.setAmount(amount.doubleValue());
	}

	public void setTotalNetOfDuty(Double amount)
	{
		totalNetOfDuty.setAmount(amount.doubleValue());
	}

	public void setDistributionCharge(Double warehouseCharge, Double palletServiceCharge)
	{
		warehouseDistributionCharge.setAmount(warehouseCharge.doubleValue());
		palletServiceDistributionCharge.setAmount(palletServiceCharge.doubleValue());
		// Recomputed whenever the items report new charges, so the total follows the two Use boxes
		// at once.
		calculateDistributionCharge();
	}

	public void setTotalNumberOfCases(Float cases)
	{
		totalNumberOfCases.setAmount(cases.doubleValue());
	}

	public void setTotalOrderWeight(Float weight)
	{
		totalOrderWeight.setAmount(weight.doubleValue());
	}

	///////////////////////////
	// the distribution charge is the sum of the charges chosen for use
	///////////////////////////
	private void calculateDistributionCharge()
	{
		// Only charges whose Use box is ticked are added; for example, 12.50 ticked and 8.25
		// unticked give 12.50, and both ticked give 20.75, rounded by Params.round to two places.
		double charge = 0;
		if (useWarehouseDistributionCharge.isSelected())
			charge += warehouseDistributionCharge.getAmount();
		if (usePalletServiceDistributionCharge.isSelected())
			charge += palletServiceDistributionCharge.getAmount();
		distributionCharge.setAmount(Params.round(charge, 2));
	}

	///////////////////////////
	// check required fields have a value
	///////////////////////////
	public void checkMand() throws Exception
	{
		// The checks run in this order, and the first failure moves focus to its field and throws,
		// so only one message is shown at a time.
		if (salesOrderNumber.getText().trim().equals(""))
		{
			salesOrderNumber.requestFocus();
			throw new Exception("Enter a sales order number");
		}
		// getSelectedIndex is 0 for the blank placeholder and -1 for typed text that is not in the
		// list, and both count as no choice.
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
		if (orderPlacedDate.getSelectedDate() == null)
		{
			orderPlacedDate.requestFocus();
			throw new Exception("Please enter the date the order was placed");
		}
		// A reason is required only while Free of charge is ticked.
		if (freeOfCharge.isSelected() && freeOfChargeReason.getSelectedIndex() <= 0)
		{
			freeOfChargeReason.requestFocus();
			throw new Exception("Please select a free of charge reason");
		}
	}

	///////////////////////////
	// initialise the sales order form
	///////////////////////////
	public void init()
	{
		salesOrderNumber.setFormatStyle((byte) 0);
		// Until setCustomer runs, the shared format has an empty symbol with showCurrencySymbol
		// false, so prices show no symbol.
		AmountField[] prices = { totalOrderPrice, totalProductDuty, totalOrderDuty, totalNetOfDuty,
								 warehouseDistributionCharge, palletServiceDistributionCharge, distributionCharge };
		for (int i = 0; i < prices.length; i++)
			prices[i].setAmountFormat(currencyAmountFormat);
		totalNumberOfCases.setAmountFormat(Params.noCurrencyAmountFormat);
		totalOrderWeight.setAmountFormat(Params.noCurrencyAmountFormat);

		items.init();

		try
		{
			// A failure here is shown, and initialisation carries on with the button left as it
			// was.
			deleteItemButton.setEnabled(Params.deleteRecordsEnabled());
		}
		catch (Exception ex)
		{
			JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}

		// The lookup lists must be loaded before clear() selects index 0 and before find() maps
		// stored IDs to names.
		finding = true;
		// The five loads share one try, so a failing list stops the ones after it; the error is
		// shown and init still goes on to clear.
		try
		{
			getList(" select ID, Name from tblWarehouse order by Name", warehouseIDs, warehouseNames, warehouseName, 300);
			getCustomers();
			getUsers();
			getList(" select ID, Name from tblCostCentre order by Name", costCentreIDs, costCentreNames, costCentre, 200);
			getList(" select ID, Name from tblFOCReason order by Name", freeOfChargeReasonIDs, freeOfChargeReasonNames, freeOfChargeReason, 200);
		}
		catch (Exception ex)
		{
			JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}
		finding = false;

		clear();
		salesOrderNumber.requestFocus();
	}

	///////////////////////////
	// clear the screen
	///////////////////////////
	public void clear()
	{
		// finding is raised first so that resetting the boxes to index 0 does not send warehouse
		// or customer changes to the items table.
		finding = true;
		salesOrderID = 0;
		previous.setEnabled(false);
		next.setEnabled(false);
		salesOrderNumber.setText("");
		AutoCompleteComboBox[] comboBoxes = { warehouseName, customerName, orderPlacedBy, requestedBy, authorisedBy, costCentre, freeOfChargeReason };
		for (int i = 0; i < comboBoxes.length; i++)
		{
			// Empty boxes are skipped, as after a failed list load, because setSelectedIndex(0) on
			// an empty JComboBox throws IllegalArgumentException.
			if (comboBoxes[i].getItemCount() > 0)
				comboBoxes[i].setSelectedIndex(0);
		}
		// Each reset has its own try, so a failure on one date or amount does not stop the fields
		// after it.
		try { orderPlacedDate.setSelectedDate(null); } catch (Exception e) {}
		try { bookedDeliveryDate.setSelectedDate(null); } catch (Exception e) {}
		try { deliveryReportDate.setSelectedDate(null); } catch (Exception e) {}
		customerReference.setText("");
		bookingInReference.setText("");
		JCheckBox[] flags = { freeOfCharge, breaker, porterage, anomaly, customerToCollect, bookingInRequired, transmitToLCB,
							  receivedByLCB, emailToWarehouse, sentToPrimeline, confirmedByPrimeline,
							  useWarehouseDistributionCharge, usePalletServiceDistributionCharge };
		// The list holds the flags of both locations and the two Use boxes, so flags hidden for
		// this location are cleared too.
		for (int i = 0; i < flags.length; i++)
			flags[i].setSelected(false);
		AmountField[] totals = { totalOrderPrice, totalProductDuty, totalOrderDuty, totalNetOfDuty,
								 warehouseDistributionCharge, palletServiceDistributionCharge, distributionCharge,
								 totalNumberOfCases, totalOrderWeight };
		for (int i = 0; i < totals.length; i++)
		{
			try { totals[i].setAmount(""); } catch (Exception e) {}
		}
		deliveryInstructions.setText("");
		notes.setText("");
		// Customer values are reset here directly rather than through setCustomer, so clearing
		// runs no query; items.clear below resets the table.
		currencyID = 0;
		currencyCode = "";
		currencySymbol = "";
		customerPostcode = "";
		addDutyToOrder = false;
		transmittedToLCBFileID = 0;
		transportInvoicedDate = null;

		items.clear();

		// With foundSalesOrder false, modified() treats the form as a new order until a find or
		// save succeeds.
		foundSalesOrder = false;
		finding = false;

		salesOrderNumber.requestFocus();
	}

	///////////////////////////
	// find a sales order
	///////////////////////////
	public void find(long salesOrderID,
					 boolean enablePrevious,
					 boolean enableNext) throws Exception
	{
		// clear() sets salesOrderID to 0, so the ID is assigned only after it.
		clear();

		this.salesOrderID = salesOrderID;
		// The caller decides whether there are neighbouring records, so these flags are used
		// exactly as given.
		previous.setEnabled(enablePrevious);
		next.setEnabled(enableNext);

		find();
	}

	///////////////////////////
	// find a sales order
	///////////////////////////
	private void find() throws Exception
	{
		finding = true;
		foundSalesOrder = false;
		int customerID = 0;
		int warehouseID = 0;

		// The select lists the 35 header columns in array order, then TransmittedToLCBFileID at
		// index 36 and TransportInvoicedDate at index 37.
		String query = " select " + columnList() + "," +
					   "        TransmittedToLCBFileID," +
					   "        TransportInvoicedDate" +
					   " from   tblSalesOrder" +
					   " where  ID = ?";
		try
		{
			PreparedStatement statement = Params.db.prepareStatement(query);
			statement.setLong(1, salesOrderID);
			ResultSet resultSet = statement.executeQuery();

			// With no matching row, the form stays cleared and the items are not loaded.
			if (resultSet.next())
			{
				// Result index n matches columns[n - 1], for example index 10 is FreeOfCharge and
				// index 11 its reason ID.
				salesOrderNumber.setText(trim(resultSet.getString(1)));
				warehouseID = resultSet.getInt(2);
				customerID = resultSet.getInt(3);
				orderPlacedDate.setSelectedDate(resultSet.getDate(4));
				// Stored user IDs become names through getUserName, so an unknown or null ID
				// selects the blank entry.
				orderPlacedBy.setSelectedItem(getUserName(resultSet.getString(5)));
				customerReference.setText(trim(resultSet.getString(6)));
				requestedBy.setSelectedItem(getUserName(resultSet.getString(7)));
				authorisedBy.setSelectedItem(getUserName(resultSet.getString(8)));
				costCentre.setSelectedItem(getName(costCentreIDs, costCentreNames, resultSet.getInt(9)));
				// A flag is ticked only when the stored text trims to "T"; null, "F" or any other
				// text leaves it unticked.
				freeOfCharge.setSelected("T".equals(trim(resultSet.getString(10))));
				freeOfChargeReason.setSelectedItem(getName(freeOfChargeReasonIDs, freeOfChargeReasonNames, resultSet.getInt(11)));
				breaker.setSelected("T".equals(trim(resultSet.getString(12))));
				porterage.setSelected("T".equals(trim(resultSet.getString(13))));
				anomaly.setSelected("T".equals(trim(resultSet.getString(14))));
				customerToCollect.setSelected("T".equals(trim(resultSet.getString(15))));
				transmitToLCB.setSelected("T".equals(trim(resultSet.getString(16))));
				receivedByLCB.setSelected("T".equals(trim(resultSet.getString(17))));
				emailToWarehouse.setSelected("T".equals(trim(resultSet.getString(18))));
				sentToPrimeline.setSelected("T".equals(trim(resultSet.getString(19))));
				confirmedByPrimeline.setSelected("T".equals(trim(resultSet.getString(20))));
				bookedDeliveryDate.setSelectedDate(resultSet.getDate(21));
				bookingInRequired.setSelected("T".equals(trim(resultSet.getString(22))));
				bookingInReference.setText(trim(resultSet.getString(23)));
				deliveryReportDate.setSelectedDate(resultSet.getDate(24));
				deliveryInstructions.setText(trim(resultSet.getString(25)));
				// getFloat returns 0 for a null amount, so a missing total shows as zero rather
				// than blank.
				totalOrderPrice.setAmount(resultSet.getFloat(26));
				totalProductDuty.setAmount(resultSet.getFloat(27));
				totalOrderDuty.setAmount(resultSet.getFloat(28));
				totalNetOfDuty.setAmount(resultSet.getFloat(29));
				warehouseDistributionCharge.setAmount(resultSet.getFloat(30));
				palletServiceDistributionCharge.setAmount(resultSet.getFloat(31));
				useWarehouseDistributionCharge.setSelected("T".equals(trim(resultSet.getString(32))));
				usePalletServiceDistributionCharge.setSelected("T".equals(trim(resultSet.getString(33))));
				distributionCharge.setAmount(resultSet.getFloat(34));
				notes.setText(trim(resultSet.getString(35)));
				transmittedToLCBFileID = resultSet.getLong(36);
				transportInvoicedDate = resultSet.getDate(37);

				// The warehouse and customer are selected last, while finding is still true, so
				// their action listeners do not reach the items table; setCustomer and
				// items.setWarehouse below do that instead.
				warehouseName.setSelectedItem(getName(warehouseIDs, warehouseNames, warehouseID));
				customerName.setSelectedItem(getName(customerIDs, customerNames, customerID));

				// Show the start of the texts so that they can be read easily
				warehouseName.getAutoTextFieldEditor().setCaretPosition(0);
				customerName.getAutoTextFieldEditor().setCaretPosition(0);
				deliveryInstructions.setCaretPosition(0);
				notes.setCaretPosition(0);

				foundSalesOrder = true;
			}
			resultSet.close();
			statement.close();
		}
		catch (SQLException ex)
		{
			// finding is cleared here because the finally below is not reached when the query
			// fails.
			finding = false;
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}

		try
		{
			// The items need the customer and warehouse before they are loaded.
			if (foundSalesOrder)
			{
				setCustomer(customerID);
				items.setWarehouse(warehouseID);
				items.find(salesOrderID);
			}
		}
		finally
		{
			// The finally clears finding even when setCustomer or items.find throws, so later user
			// changes reach the items table again.
			finding = false;
		}
		salesOrderNumber.requestFocus();
	}

	///////////////////////////
	// add a sales order
	///////////////////////////
	public void add()
	{
		try
		{
			// The number comes from the orders stored at this moment, and the order placed date is
			// set to the current date.
			salesOrderNumber.setText(createSalesOrderNumber());
			orderPlacedDate.setSelectedDate(Params.getCurrentDate().getTime());
			// The SYSTEM login is never preselected as the user placing the order.
			if (!Params.userID.equals("SYSTEM"))
				orderPlacedBy.setSelectedItem(getUserName(Params.userID));
		}
		catch (Exception ex)
		{
			JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}

		// a new order goes to the warehouse by the route of its location
		transmitToLCB.setSelected(Params.location == 0);
		emailToWarehouse.setSelected(Params.location == 1);
		// setSelected fires no action event, so the distribution charge is not recalculated until
		// the items report charges or a Use box is clicked.
		useWarehouseDistributionCharge.setSelected(true);
	}

	///////////////////////////
	// add a normal or a breaker sales order
	///////////////////////////
	public void add(boolean breaker)
	{
		add();
		// The parameter hides the field of the same name, hence this.breaker.
		this.breaker.setSelected(breaker);
	}

	///////////////////////////
	// the header values in the order of the columns array
	///////////////////////////
	private Vector<Object> getFormValues()
	{
		Vector<Object> values = new Vector<Object>();
		// Element i matches columns[i], and save and modified depend on this order; for example,
		// element 2 is the customer ID and element 3 the order placed date as a java.sql.Date.
		values.addElement(trim(salesOrderNumber.getText()));
		values.addElement(new Integer(getWarehouseID((String) warehouseName.getSelectedItem())));
		values.addElement(new Integer(getCustomerID((String) customerName.getSelectedItem())));
		values.addElement(toSQLDate(orderPlacedDate.getSelectedDate()));
		// User names are turned back into IDs, and a blank choice becomes null through trim.
		values.addElement(trim(getUserID((String) orderPlacedBy.getSelectedItem())));
		values.addElement(trim(customerReference.getText()));
		values.addElement(trim(getUserID((String) requestedBy.getSelectedItem())));
		values.addElement(trim(getUserID((String) authorisedBy.getSelectedItem())));
		values.addElement(new Integer(getID(costCentreIDs, costCentreNames, (String) costCentre.getSelectedItem())));
		// Flags go in as Boolean; setParameter stores them as "T" or "F" and sameValue compares
		// them the same way.
		values.addElement(new Boolean(freeOfCharge.isSelected()));
		values.addElement(new Integer(getID(freeOfChargeReasonIDs, freeOfChargeReasonNames, (String) freeOfChargeReason.getSelectedItem())));
		values.addElement(new Boolean(breaker.isSelected()));
		values.addElement(new Boolean(porterage.isSelected()));
		values.addElement(new Boolean(anomaly.isSelected()));
		values.addElement(new Boolean(customerToCollect.isSelected()));
		values.addElement(new Boolean(transmitToLCB.isSelected()));
		values.addElement(new Boolean(receivedByLCB.isSelected()));
		values.addElement(new Boolean(emailToWarehouse.isSelected()));
		values.addElement(new Boolean(sentToPrimeline.isSelected()));
		values.addElement(new Boolean(confirmedByPrimeline.isSelected()));
		values.addElement(toSQLDate(bookedDeliveryDate.getSelectedDate()));
		values.addElement(new Boolean(bookingInRequired.isSelected()));
		values.addElement(trim(bookingInReference.getText()));
		values.addElement(toSQLDate(deliveryReportDate.getSelectedDate()));
		values.addElement(trim(deliveryInstructions.getText()));
		// Amounts are narrowed from double to Float, and sameValue compares them as float with the
		// stored value.
		values.addElement(new Float((float) totalOrderPrice.getAmount()));
		values.addElement(new Float((float) totalProductDuty.getAmount()));
		values.addElement(new Float((float) totalOrderDuty.getAmount()));
		values.addElement(new Float((float) totalNetOfDuty.getAmount()));
		values.addElement(new Float((float) warehouseDistributionCharge.getAmount()));
		values.addElement(new Float((float) palletServiceDistributionCharge.getAmount()));
		values.addElement(new Boolean(useWarehouseDistributionCharge.isSelected()));
		values.addElement(new Boolean(usePalletServiceDistributionCharge.isSelected()));
		values.addElement(new Float((float) distributionCharge.getAmount()));
		values.addElement(trim(notes.getText()));
		return values;
	}

	///////////////////////////
	// save the sales order
	///////////////////////////
	public long save() throws Exception
	{
		boolean insert = true;
		boolean storedPorterage = false;

		// Validation runs before any database work.
		checkMand();

		try
		{
			// check if the sales order exists
			PreparedStatement statement = Params.db.prepareStatement("select Porterage from tblSalesOrder where ID = ?");
			statement.setLong(1, salesOrderID);
			ResultSet resultSet = statement.executeQuery();
			if (resultSet.next())
			{
				insert = false;
				storedPorterage = "T".equals(trim(resultSet.getString(1)));
			}
			resultSet.close();
			statement.close();

			Vector<Object> values = getFormValues();
			// Element 2 of getFormValues is the customer ID, used for porterage stock and for the
			// customer update after an insert.
			int customerID = ((Integer) values.elementAt(2)).intValue();
			String saveStatement;
			if (insert)
			{
				// A new ID is taken only for inserts; it is the value returned.
				salesOrderID = IDGenerator.getID("tblSalesOrder", "ID");
				// The insert lists the 35 header columns, then TransmittedToLCBFileID and ID, so
				// parameterList gives 37 placeholders, filled by the 35 form values, the 0 added
				// next and the ID added after the if.
				saveStatement = " insert into tblSalesOrder (" + columnList() + ", TransmittedToLCBFileID, ID)" +
								" values (" + parameterList(columns.length + 2) + ")";
				values.addElement(new Long(0));
			}
			else
			{
				// When the porterage flag changes, the stored quantities move into or out of the
				// customer's porterage stock; changed item quantities are moved by the items' save.
				if (storedPorterage != porterage.isSelected())
					updatePorterageStock(salesOrderID, customerID, porterage.isSelected() ? 1 : -1);

				// replaceAll turns "A,B,C" into "A = ?,B = ?,C" and the appended " = ?" completes
				// the last column, giving 35 set parameters plus the ID in the where clause.
				saveStatement = " update tblSalesOrder set " + columnList().replaceAll(",", " = ?,") + " = ?" +
								" where  ID = ?";
			}
			// The ID is appended last in both cases, matching the final placeholder of either
			// statement.
			values.addElement(new Long(salesOrderID));

			statement = Params.db.prepareStatement(saveStatement);
			// Parameters are numbered from 1, so element i goes to parameter i + 1.
			for (int i = 0; i < values.size(); i++)
				setParameter(statement, i + 1, values.elementAt(i));
			statement.executeUpdate();
			statement.close();

			// save sales order items
			items.save(salesOrderID);

			// a new order more recent than the customer's last transaction date updates it
			if (insert)
			{
				statement = Params.db.prepareStatement(" update tblCustomer set" +
													   "    LastTransactionDate = ?" +
													   " where  ID = ?" +
													   " and    (LastTransactionDate is null or LastTransactionDate < ?)");
				// checkMand has required an order placed date, so element 3 is not null here; the
				// customer's date only moves forward, never back.
				statement.setDate(1, (java.sql.Date) values.elementAt(3));
				statement.setInt(2, customerID);
				statement.setDate(3, (java.sql.Date) values.elementAt(3));
				statement.executeUpdate();
				statement.close();
			}

			// One commit covers the header, the customer update and any other uncommitted work on
			// Params.db.
			Params.db.commit();
		}
		catch (SQLException ex)
		{
			// A failed rollback is ignored, so the caller sees the original error with its SQL
			// state and code.
			try { Params.db.rollback(); } catch (SQLException e) {}
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}
		catch (Exception ex)
		{
			try { Params.db.rollback(); } catch (SQLException e) {}
			throw ex;
		}

		// After a successful save, modified() compares the form with the stored row.
		foundSalesOrder = true;

		return salesOrderID;
	}

	///////////////////////////
	// move the stored item quantities of an order into (sign 1) or out of (sign -1) the
	// customer's porterage stock
	///////////////////////////
	private static void updatePorterageStock(long salesOrderID, long customerID, int sign) throws Exception
	{
		// All rows are read and the result set closed before any stock update runs.
		Vector<long[]> quantities = new Vector<long[]>();

		PreparedStatement statement = Params.db.prepareStatement(" select ProductID," +
																 "        CasesOrdered," +
																 "        BottlesOrdered" +
																 " from   tblSalesOrderItem" +
																 " where  SalesOrderID = ?");
		statement.setLong(1, salesOrderID);
		ResultSet resultSet = statement.executeQuery();
		while (resultSet.next())
			quantities.addElement(new long[] { resultSet.getLong(1), resultSet.getInt(2), resultSet.getInt(3) });
		resultSet.close();
		statement.close();

		for (int i = 0; i < quantities.size(); i++)
		{
			long[] quantity = quantities.elementAt(i);
			// The sign flips both counts; for example, with sign -1 an item of 3 cases and 6
			// bottles moves -3 and -6.
			SalesOrderItems.updatePorterageStock(quantity[0], customerID, (int) quantity[1] * sign, (int) quantity[2] * sign);
		}
	}

	///////////////////////////
	// check if form has been modified
	///////////////////////////
	public boolean modified()
	{
		boolean modifiedFlag = false;
		Vector<Object> values = getFormValues();

		if (foundSalesOrder)
		{
			// compare the stored sales order values with the form values
			try
			{
				// Only the 35 header columns are compared, not TransmittedToLCBFileID or
				// TransportInvoicedDate.
				PreparedStatement statement = Params.db.prepareStatement(" select " + columnList() + " from tblSalesOrder where ID = ?");
				statement.setLong(1, salesOrderID);
				ResultSet resultSet = statement.executeQuery();
				if (resultSet.next())
				{
					for (int i = 0; i < values.size(); i++)
					{
						// The loop compares every column, and a single difference makes the whole
						// form count as modified.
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
				Object value = values.elementAt(i);
				// trim turns blank text into null, so any String here has content; after add(),
				// the generated number and date alone make a new order count as modified.
				if ((value instanceof String) || (value instanceof java.sql.Date) ||
					((value instanceof Boolean) && ((Boolean) value).booleanValue()) ||
					((value instanceof Number) && ((Number) value).doubleValue() != 0))
					modifiedFlag = true;
			}
		}

		// check if the sales order items have been modified
		if (items.modified())
			modifiedFlag = true;

		return modifiedFlag;
	}

	///////////////////////////
	// helpers for the header columns and statement parameters
	///////////////////////////
	private static String columnList()
	{
		// The list has no spaces, for example "SalesOrderNumber,WarehouseID,...,Notes", and the
		// replaceAll in save relies on each comma separating two names.
		String list = "";
		for (int i = 0; i < columns.length; i++)
			list += (i == 0 ? "" : ",") + columns[i];
		return list;
	}

	private static String parameterList(int count)
	{
		String list = "";
		// For example, 3 gives "?,?,?".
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

	private static java.sql.Date toSQLDate(java.util.Date date)
	{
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
	 * Float is tested before Number because Float is also a Number; Integer and Long values are
	 * compared through getLong.
	 */
	private static boolean sameValue(ResultSet resultSet, int index, Object value) throws SQLException
	{
		if (value instanceof Boolean)
			return "T".equals(trim(resultSet.getString(index))) == ((Boolean) value).booleanValue();
		if (value instanceof Float)
			return resultSet.getFloat(index) == ((Float) value).floatValue();
		if (value instanceof Number)
			return resultSet.getLong(index) == ((Number) value).longValue();
		// Dates are compared as their year-month-day text, so a stored time of day is ignored, and
		// a null stored date never equals a set form date.
		if (value instanceof java.sql.Date)
			return value.toString().equals(String.valueOf(resultSet.getDate(index)));
		String stored = trim(resultSet.getString(index));
		// A null form value matches only a stored value that is null or blank after trim.
		return (value == null) ? stored == null : value.equals(stored);
	}

	///////////////////////////
	// add keylistener
	///////////////////////////
	public void addKeyListener(KeyListener l)
	{
		// This replaces JPanel's addKeyListener: the listener goes to the input fields and the
		// items table instead of the panel itself.
		Component[] components = { salesOrderNumber, warehouseName, customerName, orderPlacedDate, orderPlacedBy,
								   customerReference, requestedBy, authorisedBy, costCentre, freeOfChargeReason,
								   bookedDeliveryDate, bookingInReference, deliveryReportDate, deliveryInstructions, notes,
								   items };
		for (int i = 0; i < components.length; i++)
			components[i].addKeyListener(l);
	}

	///////////////////////////
	// delete a sales order
	///////////////////////////
	public static void deleteSalesOrder(long salesOrderID) throws Exception
	{
		try
		{
			// When no order row exists, customerID stays 0 and porterage false.
			long customerID = 0;
			boolean porterage = false;

			PreparedStatement statement = Params.db.prepareStatement(" select CustomerID, Porterage from tblSalesOrder where ID = ?");
			statement.setLong(1, salesOrderID);
			ResultSet resultSet = statement.executeQuery();
			if (resultSet.next())
			{
				customerID = resultSet.getLong(1);
				porterage = "T".equals(trim(resultSet.getString(2)));
			}
			resultSet.close();
			statement.close();

			// The stored quantities of the items are read first, then each item is removed and
			// its quantities go back into stock, as when a single item is deleted.
			Vector<long[]> orderItems = new Vector<long[]>();
			statement = Params.db.prepareStatement(" select ItemID," +
												   "        StockItemID," +
												   "        ProductID," +
												   "        CasesOrdered," +
												   "        BottlesOrdered" +
												   " from   tblSalesOrderItem" +
												   " where  SalesOrderID = ?");
			statement.setLong(1, salesOrderID);
			resultSet = statement.executeQuery();
			while (resultSet.next())
				orderItems.addElement(new long[] { resultSet.getLong(1), resultSet.getLong(2), resultSet.getLong(3), resultSet.getInt(4), resultSet.getInt(5) });
			resultSet.close();
			statement.close();

			for (int i = 0; i < orderItems.size(); i++)
			{
				long[] item = orderItems.elementAt(i);
				// Quantities are negated before updateStock; for example, an item of 4 cases and 2
				// bottles passes -4 and -2 with the reason "Sales order deleted".
				SalesOrderItems.updateStock(Params.frame, item[1], item[2], salesOrderID, item[0],
											(int) item[3] * -1, (int) item[4] * -1, "Sales order deleted");
				// Porterage stock is changed only when the stored order has the flag set.
				if (porterage)
					SalesOrderItems.updatePorterageStock(item[2], customerID, (int) item[3] * -1, (int) item[4] * -1);
			}

			// remove the item accruals, the items and then the sales order
			String[] deletes = { " delete from tblSalesOrderItemAccrual where SalesOrderID = ?",
								 " delete from tblSalesOrderItem where SalesOrderID = ?",
								 " delete from tblSalesOrder where ID = ?" };
			// Rows that refer to the order are deleted before the order row itself, all with the
			// order ID as the only parameter.
			for (int i = 0; i < deletes.length; i++)
			{
				statement = Params.db.prepareStatement(deletes[i]);
				statement.setLong(1, salesOrderID);
				statement.executeUpdate();
				statement.close();
			}

			// The stock changes and the three deletes are committed together; any exception rolls
			// them back.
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
	public String getSalesOrderNumber()
	{
		return salesOrderNumber.getText();
	}

	public String getOrderPlacedDate()
	{
		// The date as text in Params.dateFormat, empty when no date is selected.
		return getDateText(orderPlacedDate);
	}

	public String getDeliveryReportDate()
	{
		return getDateText(deliveryReportDate);
	}

	private static String getDateText(JDatePicker datePicker)
	{
		// A LightDateField set to the application's display and database formats turns the
		// picker's date into text.
		LightDateField date = new LightDateField();
		date.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
		date.setDate(datePicker.getSelectedDate());
		return date.getText();
	}

	public String getWarehouse()
	{
		// Returns the shown text, which is the blank placeholder when no warehouse is chosen.
		return (String) warehouseName.getSelectedItem();
	}

	public String getCustomer()
	{
		return (String) customerName.getSelectedItem();
	}

	public String getCustomerPostcode()
	{
		return customerPostcode;
	}

	public String getCustomerReference()
	{
		return customerReference.getText();
	}

	public Integer getCurrencyID()
	{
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

	public Boolean getFreeOfCharge()
	{
		return new Boolean(freeOfCharge.isSelected());
	}

	public String getFreeOfChargeReason()
	{
		// Never null: the items test the reason text directly.
		String reason = (String) freeOfChargeReason.getSelectedItem();
		return (reason == null) ? "" : reason;
	}

	public Boolean getPorterage()
	{
		return new Boolean(porterage.isSelected());
	}

	public Float getTotalNumberOfCases()
	{
		// The shown amounts are narrowed from double to Float for the caller.
		return new Float((float) totalNumberOfCases.getAmount());
	}

	public Float getDistributionCharge()
	{
		return new Float((float) distributionCharge.getAmount());
	}

	public boolean getTransportInvoiced()
	{
		// An order counts as transport invoiced once a transport invoiced date is stored.
		return transportInvoicedDate != null;
	}

	public boolean getCustomerToCollect()
	{
		return customerToCollect.isSelected();
	}

	public boolean getTransmittedToLCB()
	{
		// An order counts as transmitted once it is linked to a transmission file.
		return transmittedToLCBFileID != 0;
	}

	public boolean getReceivedByLCB()
	{
		return receivedByLCB.isSelected();
	}

	public boolean getSentToPrimeline()
	{
		return sentToPrimeline.isSelected();
	}

	public boolean getConfirmedByPrimeline()
	{
		return confirmedByPrimeline.isSelected();
	}
}
