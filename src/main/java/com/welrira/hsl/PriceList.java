/*
 * An editing panel for one price list record: a code, a currency chosen from codes loaded from
 * tblCurrency, and a restriction type stored as its index in restrictionTypes, with a
 * PriceListProduct tab for per-product prices. The owner calls init once to load currencies and
 * clear the form, then find to load a record by ID, add to preset a new one, and save to insert or
 * update the row, save the product prices and commit. Save and navigation requests go through
 * reflection to public no-argument methods on the parent object. Four parallel vectors hold the
 * currency rows, with a blank entry at index 0, and the finding flag stops currency events from
 * prompting and refreshing prices while a record loads.
 */
package com.welrira.hsl;

import com.welrira.textfields.AutoCompleteComboBox;
import com.welrira.textfields.TextField;
import com.welrira.utils.StringManager;
import com.standbysoft.component.date.swing.JDatePicker;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyListener;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Calendar;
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

/**
 * Holds the record ID in priceListID, which is 0 on a cleared form; save decides between insert
 * and update by whether a tblPriceList row with that ID exists.
 */
class PriceList extends JPanel
{

	/**
	 * Index 0 is blank so a cleared form has no restriction chosen and checkMand can reject it;
	 * the selected index is what find, save and modified read and store, so this order must match
	 * the numbers kept in tblPriceList.RestrictionType.
	 */
	public static final String[] restrictionTypes = {
		"", "Restricted", "Unrestricted"
	};

	/**
	 * Equal to the indexes of the matching entries in restrictionTypes, e.g. index 1 is
	 * "Restricted".
	 */
	public static final int restrictionType_RESTRICTED = 1;
	public static final int restrictionType_UNRESTRICTED = 2;

	// the parent object
	private Object parent;

	/**
	 * Owner of every dialog this panel shows.
	 */
	private JFrame parentFrame;

	/**
	 * When false the previous and next buttons are never added to the layout, though clear and
	 * find still enable and disable them.
	 */
	private boolean showNavigation;

	/**
	 * 0 means no record loaded; find reads this ID, save may replace it with a newly generated
	 * one, and print passes it to the report.
	 */
	private int priceListID;

	private JButton previous = new JButton(Images.upIcon);

	private JButton next = new JButton(Images.downIcon);

	/**
	 * Report date; its commitEdit fills a missing month or year from Params.getCurrentDate before
	 * committing.
	 */
	private JDatePicker reportEffectiveDate;
	private JButton print = new JButton(Images.printIcon);
	private JButton printPreview = new JButton(Images.previewIcon);

	private TextField code = new TextField(25);

	/**
	 * Starts empty; getCurrencies gives it currencyCodes as its list, so its index 0 is the blank
	 * entry that checkMand rejects.
	 */
	private AutoCompleteComboBox currency = new AutoCompleteComboBox(new Vector());
	/**
	 * Read-only display of the name matching the chosen code, kept current by the currency
	 * listeners.
	 */
	private TextField currencyName = new TextField(20);

	/**
	 * Strict combo over restrictionTypes; its selected index is the stored restriction value.
	 */
	private AutoCompleteComboBox restrictionType = new AutoCompleteComboBox(
			Arrays.asList(restrictionTypes));

	/**
	 * Child panel for the price rows; it follows this panel's init, clear, find, save and modified
	 * cycle.
	 */
	private PriceListProduct productPrices;

	// set to true when the panel is finding a record
	private boolean finding = false;

	// set to true when a price list is found
	private boolean foundPriceList = false;

	/**
	 * Parallel vectors: one index across all four describes one currency row, and index 0 is the
	 * blank entry (ID 0, empty strings) added by getCurrencies. Lookups find an index in one
	 * vector and read the others at that index.
	 */
	private Vector<Integer> currencyIDs = new Vector<Integer>();
	private Vector<String> currencyCodes = new Vector<String>();
	private Vector<String> currencyNames = new Vector<String>();
	private Vector<String> currencySymbols = new Vector<String>();


	/**
	 * productPrices must exist before setupPanel, which adds it to the tab pane; currencies are
	 * not loaded until init.
	 */
	PriceList(Object parent, JFrame parentFrame, boolean showNavigation)
	{
		this.parent = parent;
		this.parentFrame = parentFrame;
		this.showNavigation = showNavigation;

		// panel containing product prices
		productPrices = new PriceListProduct(this, this.parentFrame);

		// set up the panel
		setupPanel();
	}


	private void setupPanel()
	{
		// set up the information panel

		previous.setPreferredSize(new Dimension(22, 22));
		previous.setMaximumSize(new Dimension(22, 22));
		previous.setToolTipText("Previous record");
		previous.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae)
			{
				try
				{
					// Only Yes saves. No goes on to move records, discarding unsaved edits; Cancel
					// stays on this record.
					if (modified())
					{
						int option = JOptionPane.showConfirmDialog(	parentFrame,
								"Do you want to save the changes made",
								"Save Changes",
								JOptionPane.YES_NO_CANCEL_OPTION,
								JOptionPane.QUESTION_MESSAGE);

						if (option == JOptionPane.YES_OPTION)
						{
							// If actionSave throws, the catch below shows its message and the move
							// is skipped.
							actionSave();
						}
						else if (option == JOptionPane.CANCEL_OPTION || option == JOptionPane.CLOSED_OPTION)
						{
							return;
						}
					}

					// The parent does the actual loading of the previous record, reached through
					// reflection.
					previousRecord();
				}
				catch (Exception ex)
				{
					// Failures from saving or moving, including reflection errors rethrown by the
					// helpers, are shown here instead of escaping the event handler.
					JOptionPane.showMessageDialog(	parentFrame,
							ex.getMessage(),
							"Error",
							JOptionPane.ERROR_MESSAGE);
				}
			}
		});

		next.setPreferredSize(new Dimension(22, 22));
		next.setMaximumSize(new Dimension(22, 22));
		next.setToolTipText("Next record");
		// Same prompt as the previous button: Yes saves, No discards, Cancel or closing the dialog
		// stays on this record.
		next.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae)
			{
				try
				{
					if (modified())
					{
						int option = JOptionPane.showConfirmDialog(	parentFrame,
								"Do you want to save the changes made",
								"Save Changes",
								JOptionPane.YES_NO_CANCEL_OPTION,
								JOptionPane.QUESTION_MESSAGE);

						if (option == JOptionPane.YES_OPTION)
						{
							actionSave();
						}
						else if (option == JOptionPane.CANCEL_OPTION || option == JOptionPane.CLOSED_OPTION)
						{
							return;
						}
					}

					nextRecord();
				}
				catch (Exception ex)
				{
					JOptionPane.showMessageDialog(	parentFrame,
							ex.getMessage(),
							"Error",
							JOptionPane.ERROR_MESSAGE);
				}
			}
		});

		// Subclassed so a partly typed date still commits: a missing month or year is taken from
		// Params.getCurrentDate, and any failure reading that date is ignored.
		reportEffectiveDate = new JDatePicker()
		{
			public void commitEdit()
			{
				// see if the month has been set
				if (!dateModel.isSet(Calendar.MONTH)) // month has not been
														// set
				{ // set it to the current month
					try
					{
						dateModel.set(Calendar.MONTH, Params.getCurrentDate().get(Calendar.MONTH));
					}
					catch (Exception ex)
					{}
				}

				// see if the year has been set
				if (!dateModel.isSet(Calendar.YEAR)) // year has not been set
				{ // set it to the current year
					try
					{
						dateModel.set(Calendar.YEAR, Params.getCurrentDate().get(Calendar.YEAR));
					}
					catch (Exception ex)
					{}
				}

				// Runs whether or not the defaults could be applied.
				super.commitEdit();
			}
		};

		// set the date format
		if (Params.dateInputFormat == 0) // date inputs in DMY format
		{
			reportEffectiveDate.setDateFormat("dd-MMM-yyyy");
		}
		else
		// date inputs in MDY format
		{
			reportEffectiveDate.setDateFormat("MMM-dd-yyyy");
		}

		reportEffectiveDate.setPreferredSize(new Dimension(110, 20));
		reportEffectiveDate.setEditable(true);

		print.setPreferredSize(new Dimension(22, 22));
		print.setMaximumSize(new Dimension(22, 22));
		print.setToolTipText("Print the report");
		// Unlike navigation, No, Cancel and closing the prompt all go on to print without saving;
		// only Yes saves first, and a failing save skips the print through the catch.
		print.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae)
			{
				try
				{
					if (modified())
					{
						int option = JOptionPane.showConfirmDialog(	parentFrame,
								"Do you want to save the changes made",
								"Save Changes",
								JOptionPane.YES_NO_CANCEL_OPTION,
								JOptionPane.QUESTION_MESSAGE);

						if (option == JOptionPane.YES_OPTION)
						{
							actionSave();
						}
					}

					print();
				}
				catch (Exception ex)
				{
					JOptionPane.showMessageDialog(	parentFrame,
							ex.getMessage(),
							"Error",
							JOptionPane.ERROR_MESSAGE);
				}
			}
		});

		printPreview.setPreferredSize(new Dimension(22, 22));
		printPreview.setMaximumSize(new Dimension(22, 22));
		printPreview.setToolTipText("Preview the report");
		// Same prompt and flow as print, ending in printPreview instead.
		printPreview.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae)
			{
				try
				{
					if (modified())
					{
						int option = JOptionPane.showConfirmDialog(	parentFrame,
								"Do you want to save the changes made",
								"Save Changes",
								JOptionPane.YES_NO_CANCEL_OPTION,
								JOptionPane.QUESTION_MESSAGE);

						if (option == JOptionPane.YES_OPTION)
						{
							actionSave();
						}
					}

					printPreview();
				}
				catch (Exception ex)
				{
					JOptionPane.showMessageDialog(	parentFrame,
							ex.getMessage(),
							"Error",
							JOptionPane.ERROR_MESSAGE);
				}
			}
		});

		currency.setEditable(true);
		currency.setBackground(Color.white);
		currency.setStrict(true);
		// The name field is updated on every action event, but the prompt and refresh run only
		// when find is not loading a record, so filling the combo from a row triggers neither.
		currency.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae)
			{
				// After getCurrencies has run, an unknown or blank code maps to ID 0, whose name
				// is the blank entry, so the name field empties.
				int currencyID = getCurrencyID((String) currency.getSelectedItem());
				currencyName.setText(getCurrencyName(currencyID));

				// relist the panel
				if (!finding)
				{
					try
					{
						// Only the product prices are checked here, not the header fields; Yes
						// saves through the parent.
						if (productPrices.modified())
						{
							int option = JOptionPane.showConfirmDialog(	parentFrame,
									"Do you want to save the changes made",
									"Save Changes",
									JOptionPane.YES_NO_CANCEL_OPTION,
									JOptionPane.QUESTION_MESSAGE);

							if (option == JOptionPane.YES_OPTION)
							{
								actionSave();
							}
						}

						// Called whatever the answer to the prompt, unless saving threw.
						productPrices.refresh();
					}
					catch (Exception ex)
					{
						JOptionPane.showMessageDialog(	parentFrame,
								ex.getMessage(),
								"Error",
								JOptionPane.ERROR_MESSAGE);
					}
				}
			}
		});
		// Only SELECTED events update the name, so the deselect event of a change does nothing.
		currency.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent ie)
			{
				if (ie.getStateChange() == ItemEvent.SELECTED)
				{
					int currencyID = getCurrencyID((String) currency.getSelectedItem());
					currencyName.setText(getCurrencyName(currencyID));
				}
			}
		});
		// Same prompt and refresh as the action listener, run each time the combo loses focus
		// outside find, even when the currency did not change.
		currency.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent fe)
			{
				// relist the panel
				if (!finding)
				{
					try
					{
						if (productPrices.modified())
						{
							int option = JOptionPane.showConfirmDialog(	parentFrame,
									"Do you want to save the changes made",
									"Save Changes",
									JOptionPane.YES_NO_CANCEL_OPTION,
									JOptionPane.QUESTION_MESSAGE);

							if (option == JOptionPane.YES_OPTION)
							{
								actionSave();
							}
						}

						productPrices.refresh();
					}
					catch (Exception ex)
					{
						JOptionPane.showMessageDialog(	parentFrame,
								ex.getMessage(),
								"Error",
								JOptionPane.ERROR_MESSAGE);
					}
				}
			}
		});

		// Display only; its text comes from the currency listeners.
		currencyName.setEditable(false);
		currencyName.setBackground(Params.noEditColour);

		restrictionType.setEditable(true);
		restrictionType.setBackground(Color.white);
		restrictionType.setStrict(true);

		// Keeps the computed width but fixes the height at 20, the height also used for the date
		// picker and currency combo.
		restrictionType.setPreferredSize(new Dimension(	(int) restrictionType.getPreferredSize()
																.getWidth(),
														20));

		// create the navigation panel
		JPanel navigationPanel = new JPanel();

		// set the navigation layout
		navigationPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 0));

		navigationPanel.add(previous);
		navigationPanel.add(next);

		navigationPanel.setBorder(new EmptyBorder(0, 10, 0, 0));

		JPanel row0Panel = new JPanel();
		row0Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		row0Panel.add(new JLabel("Code:"));
		// A run of spaces pushes the Currency caption right, toward the currency combo in the
		// field row below.
		row0Panel.add(new JLabel("                                                                                       "));
		row0Panel.add(new JLabel("Currency:"));
		row0Panel.setBorder(new EmptyBorder(0, 5, 0, 5));

		JPanel row1Panel = new JPanel();
		row1Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
		row1Panel.add(code);
		row1Panel.add(new JLabel("  ")); // to give some space
		row1Panel.add(currency);
		row1Panel.add(currencyName);

		// Navigation buttons appear only when showNavigation was set at construction.
		if (showNavigation)
		{
			row1Panel.add(navigationPanel);
		}

		JPanel row2Panel = new JPanel();
		row2Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
		row2Panel.add(new JLabel("Restriction type:"));

		JPanel row3Panel = new JPanel();
		row3Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
		row3Panel.add(restrictionType);

		// Rows stack as caption row, field row, caption row, field row, with struts giving the
		// vertical gaps.
		Box titleBox1 = Box.createVerticalBox();
		titleBox1.add(Box.createVerticalStrut(7));
		titleBox1.add(row0Panel);
		titleBox1.add(Box.createVerticalStrut(2));
		titleBox1.add(row1Panel);
		titleBox1.add(Box.createVerticalStrut(5));
		titleBox1.add(row2Panel);
		titleBox1.add(Box.createVerticalStrut(2));
		titleBox1.add(row3Panel);
		titleBox1.add(Box.createVerticalStrut(5));

		// set up the print panel
		JPanel reportPanel = new JPanel();

		// set the report layout
		reportPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 0));

		reportPanel.add(new JLabel("Effective date:"));
		reportPanel.add(reportEffectiveDate);
		reportPanel.add(print);
		reportPanel.add(printPreview);

		TitledBorder reportTitleBorder = new TitledBorder(" Price List Report ");
		reportTitleBorder.setTitleColor(Params.titleColour);
		reportTitleBorder.setTitleFont(Params.titleFont);

		reportPanel.setBorder(new CompoundBorder(reportTitleBorder, new EmptyBorder(5, 5, 5, 5)));

		// set up the title panel
		JPanel titlePanel = new JPanel();

		// set the title panel layout
		titlePanel.setLayout(new BorderLayout(5, 0));

		// Header fields sit on the left and report controls on the right.
		titlePanel.add(titleBox1, BorderLayout.WEST);
		titlePanel.add(reportPanel, BorderLayout.EAST);

		// set up the details panel
		JPanel detailsPanel = new JPanel();

		// set the details panel layout
		detailsPanel.setLayout(new BorderLayout());

		detailsPanel.add(titlePanel, BorderLayout.NORTH);

		// set up the price list pane
		JTabbedPane priceListPane = new JTabbedPane();
		// The tab pane holds only the product prices panel.
		priceListPane.add("Product Prices", productPrices);

		// add all the panels
		setLayout(new BorderLayout(0, 10));

		add(detailsPanel, BorderLayout.NORTH);
		add(priceListPane, BorderLayout.CENTER);

		setBorder(new EmptyBorder(5, 5, 5, 5));
	}


	/**
	 * Linear search for the ID in currencyIDs; returns null when the ID is absent, and "" for ID 0
	 * once the blank entry exists.
	 */
	private String getCurrencyCode(int currencyID)
	{
		String currencyCode = null;

		int i = currencyIDs.indexOf(new Integer(currencyID));
		if (i >= 0)
		{
			currencyCode = currencyCodes.elementAt(i);
		}

		return currencyCode;
	}


	/**
	 * Same lookup as getCurrencyCode, reading currencyNames.
	 */
	private String getCurrencyName(int currencyID)
	{
		String currencyName = null;

		int i = currencyIDs.indexOf(new Integer(currencyID));
		if (i >= 0)
		{
			currencyName = currencyNames.elementAt(i);
		}

		return currencyName;
	}


	private String getCurrencySymbol(int currencyID)
	{
		String currencySymbol = null;

		int i = currencyIDs.indexOf(new Integer(currencyID));
		if (i >= 0)
		{
			currencySymbol = currencySymbols.elementAt(i);
		}

		return currencySymbol;
	}


	/**
	 * Reverse lookup by code; an unknown code or the blank entry yields 0, which means no currency
	 * throughout this class. With rows blank, EUR (ID 3), GBP (ID 1), "GBP" is found at index 2
	 * and 1 is returned. If two rows shared a code, indexOf picks the first.
	 */
	private int getCurrencyID(String currencyCode)
	{
		Integer currencyID = new Integer(0);

		int i = currencyCodes.indexOf(currencyCode);
		if (i >= 0)
		{
			currencyID = currencyIDs.elementAt(i);
		}

		return currencyID.intValue();
	}


	// get the currencies from the database
	private void getCurrencies() throws Exception
	{
		// Rebuilds all four vectors from scratch, so a second call does not duplicate entries.
		currencyIDs.removeAllElements();
		currencyCodes.removeAllElements();
		currencyNames.removeAllElements();
		currencySymbols.removeAllElements();

		// the first item has to be blank
		currencyIDs.addElement(new Integer(0));
		// This is index 0 in every vector, which checkMand reads as no currency chosen and which
		// ID 0 maps back to.
		currencyCodes.addElement("");
		currencyNames.addElement("");
		currencySymbols.addElement("");

		// Sorted by code, so combo indexes after 0 follow code order.
		String query = " select ID,"
				+ "        Code,"
				+ "\t Name,"
				+ "        Symbol"
				+ " from"
				+ "\t tblCurrency"
				+ " order by Code";

		try
		{
			// get the currency details
			ResultSet resultSet = Params.db_statement.executeQuery(query);

			// add all the found currencies to the vector
			while (resultSet.next())
			{
				int currencyID = resultSet.getInt(1);
				String currencyCode = resultSet.getString(2);
				String currencyName = resultSet.getString(3);
				String currencySymbol = resultSet.getString(4);

				// Code and name stay null if the column is null, but a null symbol becomes "", so
				// getCurrencySymbol returns null only for IDs not found.
				if (currencyCode != null)
				{
					currencyCode = currencyCode.trim();
				}

				if (currencyName != null)
				{
					currencyName = currencyName.trim();
				}

				if (currencySymbol != null)
				{
					currencySymbol = currencySymbol.trim();
				}
				else
				{
					currencySymbol = "";
				}

				currencyIDs.addElement(new Integer(currencyID));
				currencyCodes.addElement(currencyCode);
				currencyNames.addElement(currencyName);
				currencySymbols.addElement(currencySymbol);
			}

			resultSet.close();
		}
		catch (SQLException ex)
		{
			// SQL errors are rewrapped as plain Exceptions carrying message, SQL state and vendor
			// code, the format used throughout this class; setDataList below is then skipped.
			throw new Exception(ex.getMessage()
					+ " ["
					+ ex.getSQLState()
					+ "] Database error code:"
					+ ex.getErrorCode());
		}

		// Hands the code vector to the combo; 60 by 20 fixes its size whatever the code lengths.
		currency.setDataList(currencyCodes);
		currency.setPreferredSize(new Dimension(60, 20));
	}


	// save the edits made to this panel
	public void actionSave() throws Exception
	{
		// Looks up the parent's public no-argument actionSave by reflection, so any parent type
		// works as long as it declares that method; null parameter and argument arrays mean no
		// parameters.
		try
		{
			// get the parent object's save method
			Class[] parameterTypes = null;
			Object[] arguments = null;

			Method actionSaveMethod = parent.getClass()
					.getMethod("actionSave", parameterTypes);

			// call the save method of the parent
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
			// Unwraps the exception thrown inside the parent's method so callers see its own
			// message rather than the reflection wrapper.
			throw (Exception) e.getCause();
		}
	}


	// move to the previous record in the parents dataset
	private void previousRecord() throws Exception
	{
		// Same reflective pattern as actionSave, calling the parent's previousRecord.
		try
		{
			// get the parent object's previousRecord method
			Class[] parameterTypes = null;
			Object[] arguments = null;

			Method previousRecordMethod = parent.getClass()
					.getMethod("previousRecord", parameterTypes);

			// call the previousRecord method of the parent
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


	// move to the next record in the parents dataset
	private void nextRecord() throws Exception
	{
		// Same reflective pattern as actionSave, calling the parent's nextRecord.
		try
		{
			// get the parent object's nextRecord method
			Class[] parameterTypes = null;
			Object[] arguments = null;

			Method nextRecordMethod = parent.getClass()
					.getMethod("nextRecord", parameterTypes);

			// call the nextRecord method of the parent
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


	// print the price list report
	private void print()
	{
		// Passes 2 as the fourth argument where printPreview passes 1; the calls are otherwise
		// alike. Errors are shown here and not rethrown, so the button's own catch never sees
		// them.
		try
		{
			Params.crystalReport.runPriceListReport(priceListID,
													code.getText(),
													reportEffectiveDate.getSelectedDate(),
													2,
													"");
		}
		catch (Exception ex)
		{
			JOptionPane.showMessageDialog(parentFrame,
					ex.getMessage(),
					"Error",
					JOptionPane.ERROR_MESSAGE);
		}
	}


	// print preview the price list report
	private void printPreview()
	{
		try
		{
			Params.crystalReport.runPriceListReport(priceListID,
													code.getText(),
													reportEffectiveDate.getSelectedDate(),
													1,
													"");
		}
		catch (Exception ex)
		{
			JOptionPane.showMessageDialog(parentFrame,
					ex.getMessage(),
					"Error",
					JOptionPane.ERROR_MESSAGE);
		}
	}


	// check the editable information before saving
	public void checkMand() throws Exception
	{
		// Checks run in field order and stop at the first failure, which receives focus and whose
		// message becomes the exception text; index 0 on either combo is the blank entry.
		if (code.getText().equals(""))
		{
			code.requestFocus();
			throw new Exception("Enter a price list code");
		}

		if (currency.getSelectedIndex() == 0)
		{
			currency.requestFocus();
			throw new Exception("Select a currency");
		}

		if (restrictionType.getSelectedIndex() == 0)
		{
			restrictionType.requestFocus();
			throw new Exception("Select a restriction type");
		}
	}


	// get panels ready for use
	public void init()
	{
		// initialize the product prices pane
		productPrices.init();

		// A currency load failure is shown, but init still goes on to clear the form.
		try
		{
			// get the currencies
			getCurrencies();
		}
		catch (Exception ex)
		{
			JOptionPane.showMessageDialog(	parentFrame,
					ex.getMessage(),
					"Error",
					JOptionPane.ERROR_MESSAGE);
		}

		// clear all fields
		clear();

		// set the focus
		code.requestFocus();
	}


	// reset the panel
	public void clear()
	{
		// clear form variables
		priceListID = 0;

		// Navigation stays disabled until find enables it for a record.
		previous.setEnabled(false);
		next.setEnabled(false);

		code.setText("");
		currency.setSelectedIndex(0);
		restrictionType.setSelectedIndex(0);

		productPrices.clear();

		// Marks the form as new so modified compares against empty values, not the database.
		foundPriceList = false;

		// set the focus
		code.requestFocus();
	}


	// find the specified price list details on the database
	public void find(int priceListID, boolean enablePrevious, boolean enableNext) throws Exception
	{
		// Clears first so fields from the last record do not survive a missing row; the ID is set
		// after clear because clear resets it to 0.
		clear();

		this.priceListID = priceListID;

		previous.setEnabled(enablePrevious);
		next.setEnabled(enableNext);

		find();
	}


	// find the specified price list details on the database
	public void find() throws Exception
	{
		// Stops the currency listeners prompting and refreshing while fields are filled from the
		// row.
		finding = true;

		foundPriceList = false;

		// query the database to fill the form data
		String query = " select Code,"
				+ "        CurrencyID,"
				+ "        RestrictionType"
				+ " from"
				+ "\t tblPriceList"
				+ " where"
				+ "\t ID = "
				+ priceListID;

		try
		{
			// get the price list
			ResultSet resultSet = Params.db_statement.executeQuery(query);

			// When no row matches, the form stays as cleared and productPrices is not searched.
			if (resultSet.next())
			{
				code.setText(resultSet.getString(1));

				int currencyID = resultSet.getInt(2);

				int restrictionType = resultSet.getInt(3);

				// Trimmed, as modified also trims both sides before comparing.
				if (!code.getText().equals(""))
				{
					code.setText(code.getText().trim());
				}

				// The stored currency ID is turned back into a code to select, and the restriction
				// is selected by its stored number, e.g. 2 selects "Unrestricted".
				currency.setSelectedItem(getCurrencyCode(currencyID));
				this.restrictionType.setSelectedIndex(restrictionType);

				foundPriceList = true;
			}

			resultSet.close();
		}
		catch (SQLException ex)
		{
			throw new Exception(ex.getMessage()
					+ " ["
					+ ex.getSQLState()
					+ "] Database error code:"
					+ ex.getErrorCode());
		}

		// if a price list was found then list the product prices
		if (foundPriceList)
		{
			// list all the products that have prices attached to them in this price
			// list
			try
			{
				productPrices.find(priceListID);
			}
			catch (Exception ex)
			{
				throw ex;
			}
		}

		finding = false;

		// set the focus
		code.requestFocus();
	}


	// set up panels to add a new price list
	public void add()
	{
		// set the currency to the default system currency (GBP)
		int currencyID = 0;

		// Looks up the ID for code GBP; if no row matches or the query fails, the ID stays 0 and
		// the blank currency entry is selected.
		String query = " select ID"
				+ " from"
				+ "   tblCurrency"
				+ " where"
				+ "  Code = 'GBP'";

		try
		{
			// get the currency ID
			ResultSet resultSet = Params.db_statement.executeQuery(query);

			if (resultSet.next())
			{
				currencyID = resultSet.getInt(1);
			}

			resultSet.close();
		}
		catch (SQLException ex)
		{
			// Errors are shown, not thrown, so add always reaches the selection below.
			JOptionPane.showMessageDialog(	parentFrame,
					ex.getMessage()
							+ " ["
							+ ex.getSQLState()
							+ "] Database error code:"
							+ ex.getErrorCode(),
					"Error",
					JOptionPane.ERROR_MESSAGE);
		}

		// Only the currency is set here; other fields keep their current values.
		currency.setSelectedItem(getCurrencyCode(currencyID));

		// set the focus
		code.requestFocus();
	}


	// save the price list details
	public int save() throws Exception
	{
		// Defaults to insert; the existence check below turns it into an update.
		boolean insert = true;

		// check mandatory details
		try
		{
			// Validation failures propagate before any database access.
			checkMand();
		}
		catch (Exception me)
		{
			throw me;
		}

		// Insert or update depends on whether a row with the current ID exists, not on
		// foundPriceList; a cleared form has ID 0.
		String select = "select 0 from tblPriceList where ID = " + priceListID;
		try
		{
			ResultSet resultSet = Params.db_statement.executeQuery(select);

			// if details for this id exist
			if (resultSet.next())
			{
				insert = false;
			}

			resultSet.close();
		}
		catch (SQLException ex)
		{
			throw new Exception(ex.getMessage()
					+ " ["
					+ ex.getSQLState()
					+ "] Database error code:"
					+ ex.getErrorCode());
		}

		// This local shadows the field and holds the SQL literal, or null when the text is empty.
		String code = null;

		if (!this.code.getText().equals(""))
		{
			// The text goes through StringManager.SQLStringFormat and is wrapped in single quotes
			// to form the literal.
			code = "'" + StringManager.SQLStringFormat(this.code.getText()) + "'";
		}

		String saveStatement = "";
		if (insert)
		{
			try
			{
				// A new ID is drawn only on insert and stored in priceListID before the statement
				// uses it, so productPrices.save and the return value see the new ID.
				priceListID = (int) IDGenerator.getID("tblPriceList", "ID");
			}
			catch (Exception ex)
			{
				throw ex;
			}

			// CurrencyID comes from the selected code through the currency vectors and
			// RestrictionType is the combo index, e.g. "Unrestricted" is stored as 2.
			saveStatement = " insert into tblPriceList"
					+ "\t(ID,"
					+ "\t Code,"
					+ "\t CurrencyID,"
					+ "    RestrictionType)"
					+ " values ("
					+ priceListID
					+ ","
					+ code
					+ ","
					+ getCurrencyID((String) currency.getSelectedItem())
					+ ","
					+ restrictionType.getSelectedIndex()
					+ ")";
		}
		else
		{
			saveStatement = " update tblPriceList"
					+ " set"
					+ "    Code = "
					+ code
					+ ","
					+ "\t     CurrencyID = "
					+ getCurrencyID((String) currency.getSelectedItem())
					+ ","
					+ "        RestrictionType = "
					+ restrictionType.getSelectedIndex()
					+ " where"
					+ "  ID = "
					+ priceListID;
		}

		try
		{
			// The header row and product prices are committed together; a failure in either rolls
			// both back, and rollback errors are dropped so the original error is the one
			// rethrown.
			Params.db_statement.executeUpdate(saveStatement);

			productPrices.save(priceListID);

			Params.db.commit();
		}
		catch (SQLException ex)
		{
			try
			{
				Params.db.rollback();
			}
			catch (SQLException se)
			{}

			throw new Exception(ex.getMessage()
					+ " ["
					+ ex.getSQLState()
					+ "] Database error code:"
					+ ex.getErrorCode());
		}
		catch (Exception ex)
		{
			try
			{
				Params.db.rollback();
			}
			catch (SQLException se)
			{}

			throw ex;
		}

		// Marks the record as loaded so modified now compares the form against the saved row.
		foundPriceList = true;

		// Returns the ID, new or existing, so the caller can track the saved record.
		return priceListID;
	}


	// see if any of the fields in the panel have been modified
	public boolean modified()
	{
		boolean modifiedFlag = false;

		// The baseline defaults to an empty record: blank code, currency 0, restriction 0. On a
		// new form, typing any code makes "" differ from the trimmed text.
		String code = "";
		int currencyID = 0;
		int restrictionType = 0;

		// get the details for the details onscreen
		if (foundPriceList)
		{
			// For a loaded record the baseline is re-read from the database on each call, not
			// cached.
			String query = " select Code,"
					+ "        CurrencyID,"
					+ "        RestrictionType"
					+ " from"
					+ "   tblPriceList"
					+ " where"
					+ "  ID = "
					+ priceListID;

			try
			{
				ResultSet resultSet = Params.db_statement.executeQuery(query);

				if (resultSet.next())
				{
					code = resultSet.getString(1);
					currencyID = resultSet.getInt(2);
					restrictionType = resultSet.getInt(3);

					// A null code counts as blank, matching an empty field.
					if (code != null)
					{
						code = code.trim();
					}
					else
					{
						code = "";
					}
				}

				resultSet.close();
			}
			catch (Exception ex)
			{
				// Any failure while reading counts as not modified, even if product prices
				// changed, so navigation and printing go ahead without a prompt.
				return false;
			}
		}

		// check to see if they have been altered
		if (!code.equals(this.code.getText().trim()))
		{
			modifiedFlag = true;
		}

		// A blank or unknown currency code compares as 0.
		if (currencyID != getCurrencyID((String) currency.getSelectedItem()))
		{
			modifiedFlag = true;
		}

		if (restrictionType != this.restrictionType.getSelectedIndex())
		{
			modifiedFlag = true;
		}

		// Product price edits count too, even when the header matches.
		if (productPrices.modified())
		{
			modifiedFlag = true;
		}

		return modifiedFlag;
	}


	// add a key listener to all editable components
	public void addKeyListener(KeyListener l)
	{
		// Overrides the component method: the listener goes on each editable field and on
		// productPrices instead of on this panel itself.
		code.addKeyListener(l);
		currency.addKeyListener(l);
		restrictionType.addKeyListener(l);

		productPrices.addKeyListener(l);
	}


	// delete the specified price list
	public static void deletePriceList(long priceListID) throws Exception
	{
		// Static, so a caller can delete by ID without a panel; it uses the shared Params
		// statement and connection.
		String query = "";
		String delete = "";
		String code = "";

		try
		{
			// Refuses to delete while any tblCustomer row references this price list; one matching
			// row is enough.
			boolean assigned = false;

			query = " select 0"
					+ " from"
					+ "   tblCustomer"
					+ " where"
					+ "  PriceListID = "
					+ priceListID;

			try
			{
				ResultSet resultSet = Params.db_statement.executeQuery(query);

				// if details for this item exist then this price list can not be deleted
				if (resultSet.next())
				{
					assigned = true;
				}

				resultSet.close();
			}
			catch (SQLException ex)
			{
				throw new Exception(ex.getMessage()
						+ " ["
						+ ex.getSQLState()
						+ "] Database error code:"
						+ ex.getErrorCode());
			}

			// the price list is currently linked to one or more customer - we cannot
			// delete
			if (assigned)
			{
				// This refusal is also caught below, so it too triggers a rollback before being
				// rethrown.
				throw new Exception("Price list '"
						+ code
						+ "' has been assigned to one or more customer");
			}

			// delete the product price list details
			delete = " delete from tblPriceListProduct"
					+ " where"
					+ "  PriceListID = "
					+ priceListID;

			// Product rows are deleted before the header row, and both deletes are committed
			// together or rolled back together.
			Params.db_statement.executeUpdate(delete);

			// delete the main price list section
			delete = " delete from tblPriceList"
					+ " where"
					+ "  ID = "
					+ priceListID;

			Params.db_statement.executeUpdate(delete);

			Params.db.commit();
		}
		catch (SQLException ex)
		{
			try
			{
				Params.db.rollback();
			}
			catch (SQLException se)
			{}

			throw new Exception(ex.getMessage()
					+ " ["
					+ ex.getSQLState()
					+ "] Database error code:"
					+ ex.getErrorCode());
		}
		catch (Exception ex)
		{
			try
			{
				Params.db.rollback();
			}
			catch (SQLException se)
			{}

			throw ex;
		}
	}


	/**
	 * Returns focus to this panel after a dialog closes.
	 */
	public void dialogClosed()
	{
		requestFocus();
	}


	public String getCode()
	{
		return code.getText();
	}


	/**
	 * Returns the currency name shown in the display field, not the code.
	 */
	public String getCurrency()
	{
		return this.currencyName.getText();
	}


	/**
	 * Goes code to ID to code, so no selection or an unknown code gives the blank entry's "".
	 */
	public String getCurrencyCode()
	{
		return getCurrencyCode(getCurrencyID((String) currency.getSelectedItem()));
	}


	/**
	 * Symbol of the selected currency; a blank selection gives "".
	 */
	public String getCurrencySymbol()
	{
		return getCurrencySymbol(getCurrencyID((String) currency.getSelectedItem()));
	}


	/**
	 * Returns the display text, e.g. "Restricted", not the stored index.
	 */
	public String getRestrictionType()
	{
		return (String) restrictionType.getSelectedItem();
	}

}
