/*
 * Shows and edits one transfer order header above a TransferOrderItems table: find loads it, add
 * fills a fresh number and date, and save writes header and items in one committed transaction.
 * The columns array drives the queries: columnList builds the select, insert and update lists,
 * getFormValues returns values in the same order, and setParameter and sameValue bind or compare
 * them position by position. The finding flag is raised while clear, find and init change the
 * form, so the warehouse combo listeners do not push those changes into the items table. init must
 * run before use, because it loads the warehouse lists that clear, find and save look up.
 */
package com.welrira.hsl;

import com.welrira.textfields.AmountField;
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
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

/**
 * Form panel for one warehouse stock transfer: the header held in tblTransferOrder and the items
 * in TransferOrderItems. The items table calls back into this panel by reflection for the order
 * number, date and warehouse reference, to save, and to report the duty and misc cost totals. The
 * parent is reached by reflection too, so it must have public no-argument actionSave,
 * previousRecord and nextRecord methods.
 */
class TransferOrder extends JPanel
{
	/**
	 * Header columns written by save() and compared by modified(), in the order of the values
	 * returned by getFormValues().
	 */
	private static final String[] columns = { "TransferOrderNumber",
											  "OldWarehouseID",
											  "WarehouseID",
											  "WarehouseReference",
											  "AADNumber",
											  "OrderPlacedDate",
											  "BookedDeliveryDate",
											  "DeliveredToWarehouseDate",
											  "LandedAtWarehouseDate",
											  "TransportCost",
											  "TransmitToLCB",
											  "TotalDuty",
											  "TotalMiscCost",
											  "Notes"
											};

	private Object parent;
	private JFrame parentFrame;
	/**
	 * When false, the previous and next buttons are never added to the layout, though clear() and
	 * find() still set their enabled state.
	 */
	private boolean showNavigation;
	/**
	 * 0 after clear(); save() inserts whenever no tblTransferOrder row has this ID, and then keeps
	 * the newly generated ID here.
	 */
	private long transferOrderID;	// ID of the selected transfer order

	private JButton previous = new JButton(Images.upIcon);
	private JButton next = new JButton(Images.downIcon);

	private FormattedTextField transferOrderNumber = new FormattedTextField(8);
	private AutoCompleteComboBox oldWarehouseName = new AutoCompleteComboBox(new Vector<String>());
	private AutoCompleteComboBox newWarehouseName = new AutoCompleteComboBox(new Vector<String>());
	private TextField warehouseReference = new TextField(15);
	private TextField AADNumber = new TextField(15);
	private JDatePicker orderPlacedDate;
	private JDatePicker bookedDeliveryDate;
	private JDatePicker deliveredToWarehouseDate;
	private JDatePicker landedAtWarehouseDate;
	private AmountField transportCost = new AmountField(6);
	private JCheckBox transmitToLCB = new JCheckBox("Transmit to LCB");
	private AmountField totalDuty = new AmountField(6);
	private AmountField totalMiscCost = new AmountField(6);
	private TextArea notes = new TextArea(2, 1);

	private JButton printPreview = new JButton(Images.previewIcon);
	private JButton print = new JButton(Images.printIcon);

	/**
	 * Built in the constructor before setupPanel runs, because setupItemsPanel places it in the
	 * layout.
	 */
	private TransferOrderItems items;

	/**
	 * True while clear(), find() or init() change the form, so the warehouse listeners leave the
	 * items table alone; find() lowers it on every exit path.
	 */
	private boolean finding = false;
	/**
	 * Chooses how modified() decides: true after a successful find() or save(), so the form is
	 * compared with the stored row; false after clear() or when find() matches no row, so any
	 * entered value counts.
	 */
	private boolean foundTransferOrder = false;
	private JButton deleteItemButton = new JButton(Images.deleteIcon);

	// warehouse IDs and names; element 0 is the blank placeholder
	private Vector<Integer> warehouseIDs = new Vector<Integer>();
	/**
	 * Both combo boxes are given this same vector as their data list, and the two vectors are
	 * filled together, so index i of one belongs with index i of the other.
	 */
	private Vector<String> warehouseNames = new Vector<String>();

	// kept from the stored order, the form does not edit it
	private long transmittedToLCBFileID = 0;

	///////////////////////////
	// constructor
	///////////////////////////
	TransferOrder(Object pparent, JFrame pparentFrame, boolean pshowNavigation)
	{
		parent = pparent;
		parentFrame = pparentFrame;
		showNavigation = pshowNavigation;
		// The items table must exist before setupPanel, which adds it to the items panel.
		items = new TransferOrderItems(this, parentFrame);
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
						// A NO answer moves on without saving, so the edits are dropped.
						int option = JOptionPane.showConfirmDialog(parentFrame, "Do you want to save the changes made", "Save Changes",
																   JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
						if (option == JOptionPane.YES_OPTION)
							actionSave();
						else if (option == JOptionPane.CANCEL_OPTION || option == JOptionPane.CLOSED_OPTION)
							return;
					}
					// Reached after a YES save or a NO answer; the move itself is done by the
					// parent's previousRecord.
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
					// Same save prompt as the previous button; cancelling or closing the dialog
					// leaves the current record shown.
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

		// Both combo boxes are set up alike here; their data lists are attached later, in
		// getWarehouses().
		AutoCompleteComboBox[] comboBoxes = { oldWarehouseName, newWarehouseName };
		for (int i = 0; i < comboBoxes.length; i++)
		{
			comboBoxes[i].setEditable(true);
			comboBoxes[i].setBackground(Color.white);
			comboBoxes[i].setStrict(true);
		}

		// The items take stock from the old warehouse and land it in the new one. Changes made
		// while find() loads a record are left to find() itself.
		oldWarehouseName.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				// A blank or unmatched name reaches the items table as ID 0.
				if (!finding)
					items.setOldWarehouse(getWarehouseID((String) oldWarehouseName.getSelectedItem()));
			}
		});
		newWarehouseName.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				if (!finding)
				{
					try
					{
						// Unlike the old warehouse, setting the new warehouse can throw, and the
						// error is shown in a dialog instead of escaping the listener.
						items.setWarehouse(getWarehouseID((String) newWarehouseName.getSelectedItem()));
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

		JPanel row0Panel = new JPanel();
		row0Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		row0Panel.add(new JLabel("Number:"));
		row0Panel.setBorder(new EmptyBorder(0, 5, 0, 5));

		JPanel row1Panel = new JPanel();
		row1Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
		row1Panel.add(transferOrderNumber);
		// Without navigation the number field stands alone on its row.
		if (showNavigation)
			row1Panel.add(navigationPanel);

		JPanel row2Panel = new JPanel();
		row2Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		row2Panel.add(new JLabel("From warehouse:"));
		row2Panel.setBorder(new EmptyBorder(0, 5, 0, 5));

		JPanel row3Panel = new JPanel();
		row3Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
		row3Panel.add(oldWarehouseName);

		JPanel row4Panel = new JPanel();
		row4Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		row4Panel.add(new JLabel("To warehouse:"));
		row4Panel.setBorder(new EmptyBorder(0, 5, 0, 5));

		JPanel row5Panel = new JPanel();
		row5Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
		row5Panel.add(newWarehouseName);

		// Labels and fields alternate vertically: a label row, a 2 pixel strut, the field row,
		// then a 5 pixel strut before the next label.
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

		JPanel topPanel = new JPanel();
		topPanel.setLayout(new BorderLayout());
		topPanel.add(titlePanel, BorderLayout.NORTH);
		topPanel.add(setupDetailsPanel(), BorderLayout.CENTER);

		// The header block takes its preferred height at the top and the items panel gets all the
		// remaining space.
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
		JDatePicker datePicker = new JDatePicker()
		{
			// Runs when a typed date is committed. A missing month or year is taken from
			// Params.getCurrentDate(), so typing only a day and month gives that date in the
			// current year; if the lookup throws, that part stays unset and the parent commit
			// handles it.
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

				// The fill happens before the parent commit, so the parent commit sees the
				// completed date.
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
		JPanel labelsPanel = new JPanel();
		// One grid row per label; the label column uses a 7 pixel vertical gap and the field
		// column a 3 pixel one.
		labelsPanel.setLayout(new GridLayout(labels.length, 0, 0, 7));
		JPanel fieldsPanel = new JPanel();
		fieldsPanel.setLayout(new GridLayout(fields.length, 0, 0, 3));
		// Label i is paired with field i, so fields must be at least as long as labels; any extra
		// fields are never added.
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
	// setup the transfer order details panel
	///////////////////////////
	private JPanel setupDetailsPanel()
	{
		// Built here through createDatePicker, not at declaration, so each picker gets the month
		// and year filling commit.
		orderPlacedDate = createDatePicker();
		bookedDeliveryDate = createDatePicker();
		deliveredToWarehouseDate = createDatePicker();
		landedAtWarehouseDate = createDatePicker();
		// The totals are read only; in this class they change only through setTotalDuty,
		// setTotalMiscCost, find() and clear().
		totalDuty.setEditable(false);
		totalDuty.setBackground(Params.noEditColour);
		totalMiscCost.setEditable(false);
		totalMiscCost.setBackground(Params.noEditColour);
		notes.setWrapStyleWord(true);
		notes.setLineWrap(true);

		// setup print preview and print buttons
		printPreview.setPreferredSize(new Dimension(21, 21));
		printPreview.setToolTipText("Preview the transfer order");
		printPreview.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				try
				{
					// The report is built from the stored order, so the form is saved first.
					actionSave();
					// If the save throws, the report is not run and the error is shown. The
					// preview passes 1 where the print button passes 2; the other arguments are
					// the same.
					Params.crystalReport.runTransferOrderReport(transferOrderID, 0, 0, 1, "");
				}
				catch (Exception ex)
				{
					JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
				}
			}
		});
		print.setPreferredSize(new Dimension(21, 21));
		print.setToolTipText("Print the transfer order");
		print.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				try
				{
					// Same save-first order as the preview, so the report is run on the order as
					// just saved.
					actionSave();
					Params.crystalReport.runTransferOrderReport(transferOrderID, 0, 0, 2, "");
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

		JPanel orderPanel = labelledPanel(new String[] { "Order placed date: ", "Warehouse reference: ", "AAD number: ", "Booked delivery date: " },
										  new Component[] { orderPlacedDate, warehouseReference, AADNumber, bookedDeliveryDate });
		JPanel deliveryPanel = labelledPanel(new String[] { "Delivered to warehouse: ", "Landed at warehouse: ", "Transport cost: " },
											 new Component[] { deliveredToWarehouseDate, landedAtWarehouseDate, transportCost });
		JPanel totalsPanel = labelledPanel(new String[] { "Total duty: ", "Total misc cost: " },
										   new Component[] { totalDuty, totalMiscCost });

		Box deliveryBox = Box.createVerticalBox();
		deliveryBox.add(deliveryPanel);
		deliveryBox.add(Box.createVerticalStrut(5));
		// The transmit checkbox is shown only when Params.location is 0, the same case in which
		// add() preselects it.
		if (Params.location == 0)
			deliveryBox.add(transmitToLCB);
		deliveryBox.add(Box.createVerticalStrut(5));
		deliveryBox.add(printPanel);

		JPanel orderDetailsPanel = new JPanel();
		orderDetailsPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		orderDetailsPanel.add(orderPanel);
		orderDetailsPanel.add(new JLabel("    "));
		orderDetailsPanel.add(deliveryBox);
		orderDetailsPanel.add(new JLabel("    "));
		orderDetailsPanel.add(totalsPanel);

		// create titled border containing the notes
		TitledBorder notesBorder = new TitledBorder(" Notes ");
		notesBorder.setTitleColor(Params.titleColour);
		notesBorder.setTitleFont(Params.titleFont);

		JPanel notesPanel = new JPanel();
		notesPanel.setLayout(new BorderLayout(0, 0));
		notesPanel.add(new JScrollPane(notes), BorderLayout.CENTER);
		notesPanel.setBorder(new CompoundBorder(notesBorder, new EmptyBorder(5, 5, 5, 5)));

		JPanel detailsPanel = new JPanel();
		detailsPanel.setLayout(new BorderLayout(10, 0));
		detailsPanel.add(orderDetailsPanel, BorderLayout.WEST);
		detailsPanel.add(notesPanel, BorderLayout.CENTER);
		detailsPanel.setBorder(new CompoundBorder(new EtchedBorder(), new EmptyBorder(5, 5, 5, 5)));

		return detailsPanel;
	}

	///////////////////////////
	// setup transfer order items panel
	///////////////////////////
	private JPanel setupItemsPanel()
	{
		// Adding and deleting rows are handed to the items table; the delete button's enabled
		// state is set later in init() from Params.deleteRecordsEnabled().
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
					// Only the delete can throw here; the add button calls items.add() without a
					// try.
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
	// warehouse lookups in the parallel ID and name lists
	///////////////////////////
	private String getWarehouseName(int warehouseID)
	{
		// Returns null for an ID not in the list, such as any ID before getWarehouses() has run or
		// one with no tblWarehouse row; find() then passes that null to setSelectedItem.
		int i = warehouseIDs.indexOf(new Integer(warehouseID));
		if (i >= 0)
			return warehouseNames.elementAt(i);
		return null;
	}

	private int getWarehouseID(String warehouseName)
	{
		// An unknown or blank name returns 0, the placeholder ID.
		int i = warehouseNames.indexOf(warehouseName);
		// indexOf returns the first match, so when two warehouses share a trimmed name, the one
		// earlier in the name ordered list supplies the ID.
		if (i >= 0)
			return warehouseIDs.elementAt(i).intValue();
		return 0;
	}

	///////////////////////////
	// get a list of warehouses
	///////////////////////////
	private void getWarehouses() throws Exception
	{
		// The lists are rebuilt from scratch on each call, placeholder first: index 0 holds ID 0
		// and an empty name, which checkMand() treats as no selection and clear() selects.
		warehouseIDs.removeAllElements();
		warehouseNames.removeAllElements();
		warehouseIDs.addElement(new Integer(0));
		warehouseNames.addElement("");

		String query = " select ID," +
					   "\t Name" +
					   " from" +
					   "\t tblWarehouse" +
					   " order by Name";
		try
		{
			// Runs on the shared Params.db_statement, whereas the other queries here prepare their
			// own statements on Params.db.
			ResultSet resultSet = Params.db_statement.executeQuery(query);
			while (resultSet.next())
			{
				int warehouseID = resultSet.getInt(1);
				String warehouseName = resultSet.getString(2);
				// Null names stay null; other names are trimmed before entering the list that
				// getWarehouseID searches.
				if (warehouseName != null)
					warehouseName = warehouseName.trim();
				warehouseIDs.addElement(new Integer(warehouseID));
				warehouseNames.addElement(warehouseName);
			}
			resultSet.close();
		}
		catch (SQLException ex)
		{
			// The SQL error becomes a plain Exception carrying message, SQL state and vendor error
			// code; each method here that rethrows database errors wraps them the same way.
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}

		// Both combo boxes receive the same vector, so both offer the same warehouses in the same
		// order.
		oldWarehouseName.setDataList(warehouseNames);
		oldWarehouseName.setPreferredSize(new Dimension(300, 20));
		newWarehouseName.setDataList(warehouseNames);
		newWarehouseName.setPreferredSize(new Dimension(300, 20));
	}

	///////////////////////////
	// build the next transfer order number: prefix, year, month and a three digit sequence
	///////////////////////////
	private String createTransferOrderNumber() throws Exception
	{
		// Location 1 uses the prefix TIE; any other location uses T.
		String numberPrefix = "T";
		if (Params.location == 1)
			numberPrefix = "TIE";
		String orderNumber = numberPrefix + new SimpleDateFormat("yyMM").format(Params.getCurrentDate().getTime());
		int sequence = 0;

		// Numbers of the month sort as text, so every row is checked for the highest sequence.
		String query = " select TransferOrderNumber" +
					   " from   tblTransferOrder" +
					   " where  TransferOrderNumber like ?" +
					   " order by TransferOrderNumber desc";
		try
		{
			PreparedStatement statement = Params.db.prepareStatement(query);
			// The LIKE pattern is the prefix, year and month followed by %, so only this month's
			// numbers with this prefix are read; a T pattern cannot match TIE numbers, because T
			// is followed here by a digit and there by I.
			statement.setString(1, orderNumber + "%");
			ResultSet resultSet = statement.executeQuery();
			while (resultSet.next())
			{
				// A number no longer than the prefix with year and month has no sequence suffix
				// and is skipped by the length test.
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

		// With suffixes 007 and 012 stored for the month, sequence ends as 12 and the result ends
		// in 013; with no rows it ends in 001.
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
			// Null parameter type and argument arrays both mean no parameters, so only a public
			// method with no arguments, declared or inherited, is found.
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
			// The parent's own exception is unwrapped and rethrown, so the dialogs show its
			// message instead of the reflection wrapper's.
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
			// Same reflective lookup as actionSave, here for the parent's previousRecord.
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
			// Same reflective lookup as actionSave, here for the parent's nextRecord.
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
	public void setTotalDuty(Float amount)
	{
		// The amount must not be null; it is widened to double for the field.
		totalDuty.setAmount(amount.doubleValue());
	}

	public void setTotalMiscCost(Float amount)
	{
		totalMiscCost.setAmount(amount.doubleValue());
	}

	///////////////////////////
	// check required fields have a value
	///////////////////////////
	public void checkMand() throws Exception
	{
		// Checks run in screen order and stop at the first failure, moving focus to that field so
		// the user lands on it along with the message.
		if (transferOrderNumber.getText().trim().equals(""))
		{
			transferOrderNumber.requestFocus();
			throw new Exception("Enter a transfer order number");
		}
		// Index 0 is the blank placeholder and -1 means nothing is selected, so both fail the
		// check.
		if (oldWarehouseName.getSelectedIndex() <= 0)
		{
			oldWarehouseName.requestFocus();
			throw new Exception("Please select the warehouse to transfer from");
		}
		if (newWarehouseName.getSelectedIndex() <= 0)
		{
			newWarehouseName.requestFocus();
			throw new Exception("Please select the warehouse to transfer to");
		}
		// The other dates are optional; only the order placed date is required.
		if (orderPlacedDate.getSelectedDate() == null)
		{
			orderPlacedDate.requestFocus();
			throw new Exception("Please enter the date the order was placed");
		}
	}

	///////////////////////////
	// initialise the transfer order form
	///////////////////////////
	public void init()
	{
		transferOrderNumber.setFormatStyle((byte) 0);
		transportCost.setAmountFormat(Params.amountFormat);
		totalDuty.setAmountFormat(Params.amountFormat);
		totalMiscCost.setAmountFormat(Params.amountFormat);

		items.init();

		try
		{
			// A failure reading the permission is shown but does not stop initialisation; the
			// button keeps its current enabled state.
			deleteItemButton.setEnabled(Params.deleteRecordsEnabled());
		}
		catch (Exception ex)
		{
			JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}

		// The warehouse list must be loaded before clear() selects index 0.
		finding = true;
		try
		{
			// A load failure is reported and init carries on; the vectors then hold only the
			// placeholder pair and the combo boxes are not given them.
			getWarehouses();
		}
		catch (Exception ex)
		{
			JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}
		finding = false;

		// clear() resets the form and the items table and selects the placeholder in both combo
		// boxes.
		clear();
		transferOrderNumber.requestFocus();
	}

	///////////////////////////
	// clear the screen
	///////////////////////////
	public void clear()
	{
		// Raised first, so the index 0 selections below do not reach the items table through the
		// listeners; items.clear() resets the table itself.
		finding = true;
		transferOrderID = 0;
		previous.setEnabled(false);
		next.setEnabled(false);
		transferOrderNumber.setText("");
		// The item count checks avoid selecting index 0 before getWarehouses() has supplied any
		// entries.
		if (oldWarehouseName.getItemCount() > 0)
			oldWarehouseName.setSelectedIndex(0);
		if (newWarehouseName.getItemCount() > 0)
			newWarehouseName.setSelectedIndex(0);
		warehouseReference.setText("");
		AADNumber.setText("");
		// Each reset is guarded on its own, so a failure in one field does not stop the rest of
		// the form from clearing.
		try { orderPlacedDate.setSelectedDate(null); } catch (Exception e) {}
		try { bookedDeliveryDate.setSelectedDate(null); } catch (Exception e) {}
		try { deliveredToWarehouseDate.setSelectedDate(null); } catch (Exception e) {}
		try { landedAtWarehouseDate.setSelectedDate(null); } catch (Exception e) {}
		try { transportCost.setAmount(""); } catch (Exception e) {}
		transmitToLCB.setSelected(false);
		try { totalDuty.setAmount(""); } catch (Exception e) {}
		try { totalMiscCost.setAmount(""); } catch (Exception e) {}
		notes.setText("");
		// Reset with the other values, so getTransmittedToLCB() reports false for a cleared form.
		transmittedToLCBFileID = 0;

		items.clear();

		foundTransferOrder = false;
		finding = false;

		transferOrderNumber.requestFocus();
	}

	///////////////////////////
	// find a transfer order
	///////////////////////////
	public void find(long transferOrderID,
					 boolean enablePrevious,
					 boolean enableNext) throws Exception
	{
		// clear() sets transferOrderID to 0, so the ID is assigned only after it.
		clear();

		this.transferOrderID = transferOrderID;
		// The caller decides whether neighbouring records exist; the panel only enables the
		// buttons accordingly.
		previous.setEnabled(enablePrevious);
		next.setEnabled(enableNext);

		find();
	}

	///////////////////////////
	// find a transfer order
	///////////////////////////
	private void find() throws Exception
	{
		finding = true;
		foundTransferOrder = false;
		int oldWarehouseID = 0;
		int warehouseID = 0;

		// Columns 1 to 14 follow the columns array and column 15 is the transmission file ID,
		// which modified() does not compare and save() writes only on insert.
		String query = " select " + columnList() + "," +
					   "        TransmittedToLCBFileID" +
					   " from   tblTransferOrder" +
					   " where  ID = ?";
		try
		{
			PreparedStatement statement = Params.db.prepareStatement(query);
			statement.setLong(1, transferOrderID);
			ResultSet resultSet = statement.executeQuery();

			// With no matching row, the form stays cleared and the items are not loaded.
			if (resultSet.next())
			{
				transferOrderNumber.setText(trim(resultSet.getString(1)));
				// getInt, getFloat and getLong give 0 for SQL NULL, so a missing warehouse selects
				// the blank placeholder entry and a missing cost or total shows as 0.
				oldWarehouseID = resultSet.getInt(2);
				warehouseID = resultSet.getInt(3);
				warehouseReference.setText(trim(resultSet.getString(4)));
				AADNumber.setText(trim(resultSet.getString(5)));
				orderPlacedDate.setSelectedDate(resultSet.getDate(6));
				bookedDeliveryDate.setSelectedDate(resultSet.getDate(7));
				deliveredToWarehouseDate.setSelectedDate(resultSet.getDate(8));
				landedAtWarehouseDate.setSelectedDate(resultSet.getDate(9));
				transportCost.setAmount(resultSet.getFloat(10));
				// The flag is stored as text; only T, after trimming, ticks the box, and anything
				// else, NULL included, leaves it clear.
				transmitToLCB.setSelected("T".equals(trim(resultSet.getString(11))));
				totalDuty.setAmount(resultSet.getFloat(12));
				totalMiscCost.setAmount(resultSet.getFloat(13));
				notes.setText(trim(resultSet.getString(14)));
				transmittedToLCBFileID = resultSet.getLong(15);

				// Selecting the names while finding is true keeps the listeners from passing them
				// on; the IDs go to the items table directly once the query is closed.
				oldWarehouseName.setSelectedItem(getWarehouseName(oldWarehouseID));
				newWarehouseName.setSelectedItem(getWarehouseName(warehouseID));
				// Caret position 0 shows the start of long names and notes rather than their end.
				oldWarehouseName.getAutoTextFieldEditor().setCaretPosition(0);
				newWarehouseName.getAutoTextFieldEditor().setCaretPosition(0);
				notes.setCaretPosition(0);

				foundTransferOrder = true;
			}
			resultSet.close();
			statement.close();
		}
		catch (SQLException ex)
		{
			// The finally block below is not reached when this catch throws, so the flag is
			// lowered here.
			finding = false;
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}

		try
		{
			// The items need both warehouses before they are loaded.
			if (foundTransferOrder)
			{
				items.setOldWarehouse(oldWarehouseID);
				items.setWarehouse(warehouseID);
				// Loading the items sits inside try/finally, so finding is lowered even if it
				// throws.
				items.find(transferOrderID);
			}
		}
		finally
		{
			finding = false;
		}
		transferOrderNumber.requestFocus();
	}

	///////////////////////////
	// add a transfer order
	///////////////////////////
	public void add()
	{
		try
		{
			// add() fills only the number and the order placed date into the current form; it
			// neither clears nor saves, and with transferOrderID at 0 after clear() the next
			// save() inserts.
			transferOrderNumber.setText(createTransferOrderNumber());
			orderPlacedDate.setSelectedDate(Params.getCurrentDate().getTime());
		}
		catch (Exception ex)
		{
			JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}
		// Set outside the try, so the checkbox is preset even when the number lookup fails.
		transmitToLCB.setSelected(Params.location == 0);
	}

	///////////////////////////
	// the header values in the order of the columns array
	///////////////////////////
	private Vector<Object> getFormValues()
	{
		// Blank texts become null through trim, warehouse names become IDs with 0 for blank, dates
		// become java.sql.Date or null, and amounts are narrowed to float; the 14 values match the
		// 14 columns by position.
		Vector<Object> values = new Vector<Object>();
		values.addElement(trim(transferOrderNumber.getText()));
		values.addElement(new Integer(getWarehouseID((String) oldWarehouseName.getSelectedItem())));
		values.addElement(new Integer(getWarehouseID((String) newWarehouseName.getSelectedItem())));
		values.addElement(trim(warehouseReference.getText()));
		values.addElement(trim(AADNumber.getText()));
		values.addElement(toSQLDate(orderPlacedDate.getSelectedDate()));
		values.addElement(toSQLDate(bookedDeliveryDate.getSelectedDate()));
		values.addElement(toSQLDate(deliveredToWarehouseDate.getSelectedDate()));
		values.addElement(toSQLDate(landedAtWarehouseDate.getSelectedDate()));
		values.addElement(new Float((float) transportCost.getAmount()));
		// The Boolean marks the flag for setParameter and sameValue, which store and compare it as
		// T or F.
		values.addElement(new Boolean(transmitToLCB.isSelected()));
		values.addElement(new Float((float) totalDuty.getAmount()));
		values.addElement(new Float((float) totalMiscCost.getAmount()));
		values.addElement(trim(notes.getText()));
		return values;
	}

	///////////////////////////
	// save the transfer order
	///////////////////////////
	public long save() throws Exception
	{
		boolean insert = true;

		// Validation runs before any database work.
		checkMand();

		try
		{
			// check if the transfer order exists
			PreparedStatement statement = Params.db.prepareStatement("select 0 from tblTransferOrder where ID = ?");
			statement.setLong(1, transferOrderID);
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
				transferOrderID = IDGenerator.getID("tblTransferOrder", "ID");
				// The insert binds 16 parameters: the 14 form values, 0 for TransmittedToLCBFileID
				// and the new ID, matching parameterList(columns.length + 2).
				saveStatement = " insert into tblTransferOrder (" + columnList() + ", TransmittedToLCBFileID, ID)" +
								" values (" + parameterList(columns.length + 2) + ")";
				values.addElement(new Long(0));
			}
			else
			{
				// replaceAll turns a,b,c into a = ?,b = ?,c and the appended = ? completes the
				// last column, giving 14 set parameters plus the ID in the where clause, 15 in
				// all; TransmittedToLCBFileID is left untouched.
				saveStatement = " update tblTransferOrder set " + columnList().replaceAll(",", " = ?,") + " = ?" +
								" where  ID = ?";
			}
			values.addElement(new Long(transferOrderID));

			statement = Params.db.prepareStatement(saveStatement);
			// JDBC parameters are 1 based, hence i + 1.
			for (int i = 0; i < values.size(); i++)
				setParameter(statement, i + 1, values.elementAt(i));
			statement.executeUpdate();
			statement.close();

			// save the items; new stock items take the landed at warehouse date
			LightDateField landedDate = new LightDateField();
			landedDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
			landedDate.setDate(landedAtWarehouseDate.getSelectedDate());
			items.save(transferOrderID, landedDate);

			// Header and items are committed together only after both succeed; any exception rolls
			// back the connection's uncommitted work and is then rethrown.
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

		// Set only after a successful commit, so modified() now compares the form with the row
		// just written.
		foundTransferOrder = true;

		return transferOrderID;
	}

	///////////////////////////
	// check if form has been modified
	///////////////////////////
	public boolean modified()
	{
		boolean modifiedFlag = false;
		Vector<Object> values = getFormValues();

		if (foundTransferOrder)
		{
			// compare the stored transfer order values with the form values
			try
			{
				PreparedStatement statement = Params.db.prepareStatement(" select " + columnList() + " from tblTransferOrder where ID = ?");
				statement.setLong(1, transferOrderID);
				ResultSet resultSet = statement.executeQuery();
				// If the row has gone, no column is compared and only the items table can report a
				// change.
				if (resultSet.next())
				{
					for (int i = 0; i < values.size(); i++)
					{
						// Each value is compared with the column at the same position, and the
						// loop checks every column instead of stopping at the first difference.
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
				// Because trim and toSQLDate turn blanks into null, a String or Date here is
				// always entered content; the flag counts only when ticked and numbers only when
				// non-zero. After add(), the generated number and the order placed date alone make
				// the form count as modified, while a transport cost of 0 does not.
				if ((value instanceof String) || (value instanceof java.sql.Date) ||
					((value instanceof Boolean) && ((Boolean) value).booleanValue()) ||
					((value instanceof Number) && ((Number) value).doubleValue() != 0))
					modifiedFlag = true;
			}
		}

		// Changes in the items table count in both branches.
		if (items.modified())
			modifiedFlag = true;

		return modifiedFlag;
	}

	///////////////////////////
	// helpers for the header columns and statement parameters
	///////////////////////////
	private static String columnList()
	{
		// Joins the columns with commas, as in TransferOrderNumber,OldWarehouseID,...,Notes, for
		// the select, insert and update statements.
		String list = "";
		for (int i = 0; i < columns.length; i++)
			list += (i == 0 ? "" : ",") + columns[i];
		return list;
	}

	private static String parameterList(int count)
	{
		// parameterList(3) gives ?,?,? and a count of 0 gives an empty string.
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

	private static java.sql.Date toSQLDate(java.util.Date date)
	{
		// Keeps nulls, so cleared pickers bind as SQL NULL and, in sameValue, match only NULL or
		// blank columns.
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

	private static boolean sameValue(ResultSet resultSet, int index, Object value) throws SQLException
	{
		// The comparison is chosen from the form value: flags compare T against anything else,
		// Floats by float equality, other numbers such as the warehouse IDs as longs, and dates by
		// their yyyy-mm-dd text, so a stored NULL date gives null and differs; everything else,
		// null form values included, is compared as trimmed text.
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
		// Overrides the panel's own registration: the listener goes to these fields and to the
		// items table instead, while the checkbox, totals and buttons get none.
		Component[] components = { transferOrderNumber, oldWarehouseName, newWarehouseName, warehouseReference, AADNumber,
								   orderPlacedDate, bookedDeliveryDate, deliveredToWarehouseDate, landedAtWarehouseDate,
								   transportCost, notes, items };
		for (int i = 0; i < components.length; i++)
			components[i].addKeyListener(l);
	}

	///////////////////////////
	// delete a transfer order
	///////////////////////////
	public static void deleteTransferOrder(long transferOrderID) throws Exception
	{
		try
		{
			// The stored quantities of the items are read first. As when a single item is
			// deleted, the requested stock goes back to the old stock item and the transferred
			// stock is taken out of the new one.
			Vector<long[]> orderItems = new Vector<long[]>();
			// Each long array holds ItemID, ProductID, NewProductID, OldStockItemID and
			// StockItemID, then cases and bottles requested and cases and bottles transferred, at
			// indexes 0 to 8; the counts are read with getInt and widened.
			PreparedStatement statement = Params.db.prepareStatement(" select ItemID," +
																	 "        ProductID," +
																	 "        NewProductID," +
																	 "        OldStockItemID," +
																	 "        StockItemID," +
																	 "        CasesRequested," +
																	 "        BottlesRequested," +
																	 "        CasesTransferred," +
																	 "        BottlesTransferred" +
																	 " from   tblTransferOrderItem" +
																	 " where  TransferOrderID = ?");
			statement.setLong(1, transferOrderID);
			ResultSet resultSet = statement.executeQuery();
			while (resultSet.next())
				orderItems.addElement(new long[] { resultSet.getLong(1), resultSet.getLong(2), resultSet.getLong(3),
												   resultSet.getLong(4), resultSet.getLong(5), resultSet.getInt(6),
												   resultSet.getInt(7), resultSet.getInt(8), resultSet.getInt(9) });
			// All rows are read and the statement closed before any stock update runs.
			resultSet.close();
			statement.close();

			for (int i = 0; i < orderItems.size(); i++)
			{
				long[] item = orderItems.elementAt(i);
				// With no new product, the transferred stock is the same product.
				long newProductID = (item[2] != 0) ? item[2] : item[1];
				// A zero stock item ID skips that side. For example, 2 cases and 3 bottles
				// requested pass -2 and -3 for the old stock item, while 1 case transferred passes
				// 1 for the new one.
				if (item[3] != 0)
					TransferOrderItems.updateStock(item[3], item[1], transferOrderID, item[0], (int) item[5] * -1, (int) item[6] * -1, "Transfer order deleted");
				if (item[4] != 0)
					TransferOrderItems.updateStock(item[4], newProductID, transferOrderID, item[0], (int) item[7], (int) item[8], "Transfer order deleted");
			}

			// remove the items and then the transfer order
			String[] deletes = { " delete from tblTransferOrderItem where TransferOrderID = ?",
								 " delete from tblTransferOrder where ID = ?" };
			// Items are deleted before the order they point to, and nothing is committed until
			// every update and delete has run.
			for (int i = 0; i < deletes.length; i++)
			{
				statement = Params.db.prepareStatement(deletes[i]);
				statement.setLong(1, transferOrderID);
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
	public String getTransferOrderNumber()
	{
		// Returned untrimmed, unlike the value save() writes.
		return transferOrderNumber.getText();
	}

	public String getOrderPlacedDate()
	{
		return getDateText(orderPlacedDate);
	}

	public String getLandedAtWarehouseDate()
	{
		return getDateText(landedAtWarehouseDate);
	}

	private static String getDateText(JDatePicker datePicker)
	{
		// The date as text in Params.dateFormat, empty when no date is selected.
		LightDateField date = new LightDateField();
		date.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
		date.setDate(datePicker.getSelectedDate());
		return date.getText();
	}

	public String getOldWarehouse()
	{
		// May return the empty placeholder name, or null when nothing is selected.
		return (String) oldWarehouseName.getSelectedItem();
	}

	public String getNewWarehouse()
	{
		return (String) newWarehouseName.getSelectedItem();
	}

	public String getWarehouseReference()
	{
		return warehouseReference.getText();
	}

	public boolean getTransmittedToLCB()
	{
		// An order counts as transmitted once it is linked to a transmission file.
		return transmittedToLCBFileID != 0;
	}
}
