/*
 * Panel of three strict auto-complete dropdowns for product name, brand and supplier, used to
 * build an SQL filter over tblRawMaterialProduct. loadDropdowns fills each dropdown from the
 * database through Params.db_statement. Each dropdown keeps parallel ID and name vectors whose
 * entry 0 is a blank name with ID 0, meaning no filter. getWhereClause maps each non-blank
 * selection back to its ID through those vectors and joins the conditions with "and". init() must
 * run before clear() or getWhereClause, so that the vectors and the dropdown lists match.
 */
package com.welrira.hsl;

import com.welrira.textfields.AutoCompleteComboBox;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.KeyListener;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

class RawMaterialProductSearch extends JPanel
{

	/**
	 * The index constants match the array positions, e.g. booleanValues[booleanValue_YES] is "Yes"
	 * and index 0 is blank.
	 */
	public static final String           booleanValues[] = {"", "Yes", "No"};
	public static final int              booleanValue_YES = 1;
	public static final int              booleanValue_NO = 2;
	public static final String           booleanValue_YES_VAL = "Yes";
	public static final String           booleanValue_NO_VAL = "No";

	/**
	 * matchingValues[matchingValue_CONTAINS] is "Contains"; the positions follow the constants
	 * below.
	 */
	public static final String           matchingValues[] = {"Starts with", "Contains", "Ends with"};
	public static final int              matchingValue_STARTS_WITH = 0;
	public static final int              matchingValue_CONTAINS = 1;
	public static final int              matchingValue_ENDS_WITH = 2;

	private Object                       parent;
	/**
	 * Owner of the error dialogs shown by loadDropdowns.
	 */
	private JFrame                       parentFrame;

	/**
	 * Strict mode set in setupPanel limits entries to the loaded names, so each selection can be
	 * mapped back to an ID.
	 */
	private AutoCompleteComboBox         rawMaterialProductName               = new AutoCompleteComboBox(new Vector());
	private AutoCompleteComboBox         brand                       = new AutoCompleteComboBox(new Vector());
	private AutoCompleteComboBox         supplier                    = new AutoCompleteComboBox(new Vector());

	/**
	 * Parallel vectors: element i of each ID vector belongs to element i of the matching name
	 * vector, and every loader rebuilds both together.
	 */
	private Vector<Integer>              rawMaterialProductIDs                = new Vector<Integer>();
	private Vector<String>               rawMaterialProductNames              = new Vector<String>();
	private Vector<Integer>              brandIDs                    = new Vector<Integer>();
	private Vector<String>               brandNames                  = new Vector<String>();
	private Vector<Integer>              supplierIDs                 = new Vector<Integer>();
	private Vector<String>               supplierNames               = new Vector<String>();

	RawMaterialProductSearch(Object parent, JFrame parentFrame)
	{
		this.parent = parent;
		this.parentFrame = parentFrame;

		setupPanel();
	}

	/**
	 * Each label sits on its own row above its dropdown, with 2-pixel gaps between a label and its
	 * field and 5-pixel gaps between groups.
	 */
	private void setupPanel()
	{
		rawMaterialProductName.setEditable(true);
		rawMaterialProductName.setBackground(Color.white);
		rawMaterialProductName.setStrict(true);

		brand.setEditable(true);
		brand.setBackground(Color.white);
		brand.setStrict(true);

		supplier.setEditable(true);
		supplier.setBackground(Color.white);
		supplier.setStrict(true);

		JPanel row0Panel = new JPanel();
		row0Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		row0Panel.add(new JLabel("Name:"));
		row0Panel.setBorder( new EmptyBorder(0, 5, 0, 5) );

		JPanel row1Panel = new JPanel();
		row1Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
		row1Panel.add(rawMaterialProductName);

		JPanel row2Panel = new JPanel();
		row2Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		row2Panel.add(new JLabel("Brand:"));
		row2Panel.setBorder( new EmptyBorder(0, 5, 0, 5) );

		JPanel row3Panel = new JPanel();
		row3Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
		row3Panel.add(brand);

		JPanel row4Panel = new JPanel();
		row4Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		row4Panel.add(new JLabel("Supplier:"));
		row4Panel.setBorder( new EmptyBorder(0, 5, 0, 5) );

		JPanel row5Panel = new JPanel();
		row5Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
		row5Panel.add(supplier);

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

		JPanel detailsPanel = new JPanel();
		detailsPanel.setLayout(new BorderLayout());
		detailsPanel.add(titlePanel, BorderLayout.NORTH);

		setLayout(new BorderLayout(0, 10));
		add(detailsPanel, BorderLayout.NORTH);
		setBorder(new EmptyBorder(5, 5, 5, 5));
	}

	/**
	 * Returns null when the ID is not among the loaded products.
	 */
	private String getRawMaterialProductName(int rawMaterialProductID)
	{
		String rawMaterialProductName = null;

		int i = rawMaterialProductIDs.indexOf(new Integer(rawMaterialProductID));
		if (i >= 0)
			rawMaterialProductName = rawMaterialProductNames.elementAt(i);

		return rawMaterialProductName;
	}

	/**
	 * Returns 0 when the name is unknown; indexOf uses equals, so with duplicate descriptions the
	 * first match in the sorted list wins.
	 */
	private int getRawMaterialProductID(String rawMaterialProductName)
	{ 
		Integer rawMaterialProductID = new Integer(0);

		int i = rawMaterialProductNames.indexOf(rawMaterialProductName);
		if (i >= 0)
			rawMaterialProductID = rawMaterialProductIDs.elementAt(i);

		return rawMaterialProductID;
	}

	/**
	 * Rebuilds the product vectors. The blank entry goes first so that index 0 means no filter,
	 * and names are trimmed so they equal the dropdown text that getRawMaterialProductID later
	 * looks up.
	 */
	private void getRawMaterialProducts() throws Exception
	{
		rawMaterialProductIDs.removeAllElements();
		rawMaterialProductNames.removeAllElements();

		rawMaterialProductIDs.addElement(new Integer(0));
		rawMaterialProductNames.addElement("");

		String query = " select ID,"
						+ "\t Description"
						+ " from"
						+ "\t tblRawMaterialProduct"
						+ " order by"
						+ " Description";

		try
		{
			ResultSet resultSet = Params.db_statement.executeQuery(query);
			while (resultSet.next())
			{
				int    rawMaterialProductID = resultSet.getInt(1);
				String rawMaterialProductName = resultSet.getString(2);
				if (rawMaterialProductName != null)
					rawMaterialProductName = rawMaterialProductName.trim();

				rawMaterialProductIDs.addElement(new Integer(rawMaterialProductID));
				rawMaterialProductNames.addElement(rawMaterialProductName);
			}
			resultSet.close();
		}
		catch (SQLException ex)
		{ throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode()); }

		// The current text is read before setDataList replaces the items, then selected again, so
		// a reload keeps the user's choice.
		String currValue = (String)rawMaterialProductName.getSelectedItem();

		rawMaterialProductName.setDataList(rawMaterialProductNames);

		if (currValue != null)
			rawMaterialProductName.setSelectedItem(currValue);

		rawMaterialProductName.setPreferredSize(new Dimension(500, 20));
	}

	/**
	 * Returns null when the ID is not among the loaded brands.
	 */
	private String getBrandName(int brandID)
	{
		String brandName = null;

		int i = brandIDs.indexOf(new Integer(brandID));
		if (i >= 0)
			brandName = brandNames.elementAt(i);

		return brandName;
	}

	/**
	 * Finds the name's position in brandNames and returns the ID at the same position in brandIDs.
	 */
	private int getBrandID(String brandName)
	{ 
		Integer brandID = null;

		int i = brandNames.indexOf(brandName);
		if (i >= 0)
			brandID = brandIDs.elementAt(i);

		return brandID;
	}

	/**
	 * Same pattern as getRawMaterialProducts over tblBrand, sorted by name.
	 */
	private void getBrands() throws Exception
	{
		brandIDs.removeAllElements();
		brandNames.removeAllElements();

		brandIDs.addElement(new Integer(0));
		brandNames.addElement("");

		String query = " select ID,"
						+ "\t Name"
						+ " from"
						+ "\t tblBrand"
						+ " order by"
						+ " Name";

		try
		{
			ResultSet resultSet = Params.db_statement.executeQuery(query);
			while (resultSet.next())
			{
				int    brandID = resultSet.getInt(1);
				String brandName = resultSet.getString(2);
				if (brandName != null)
					brandName = brandName.trim();

				brandIDs.addElement(new Integer(brandID));
				brandNames.addElement(brandName);
			}
			resultSet.close();
		}
		catch (SQLException ex)
		{ throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode()); }

		String currValue = (String)brand.getSelectedItem();

		brand.setDataList(brandNames);

		if (currValue != null)
			brand.setSelectedItem(currValue);

		brand.setPreferredSize(new Dimension(300, 20));
	}

	/**
	 * Looks up the position of supplierID in supplierIDs and returns the name at that position.
	 */
	private String getSupplierName(Integer supplierID)
	{
		String supplierName = null;

		int i = supplierIDs.indexOf(supplierID);
		supplierName = supplierNames.elementAt(i);

		return supplierName;
	}

	/**
	 * Finds the name's position in supplierNames and returns the ID at the same position in
	 * supplierIDs.
	 */
	private int getSupplierID(String supplierName)
	{ 
		Integer supplierID = null;

		int i = supplierNames.indexOf(supplierName);
		if (i >= 0)
			supplierID = supplierIDs.elementAt(i);

		return supplierID;
	}

	/**
	 * Same pattern over tblSupplier, restricted to rows whose SupplierType is 4.
	 */
	private void getSuppliers() throws Exception
	{
		supplierIDs.removeAllElements();
		supplierNames.removeAllElements();

		supplierIDs.addElement(new Integer(0));
		supplierNames.addElement("");

		String query = " select ID,"
						+ "\t Name"
						+ " from"
						+ "\t tblSupplier"
						+ " where "
						+ " SupplierType = 4"
						+ " order by"
						+ " Name";

		try
		{
			ResultSet resultSet = Params.db_statement.executeQuery(query);
			while (resultSet.next())
			{
				int    supplierID = resultSet.getInt(1);
				String supplierName = resultSet.getString(2);
				if (supplierName != null)
					supplierName = supplierName.trim();

				supplierIDs.addElement(new Integer(supplierID));
				supplierNames.addElement(supplierName);
			}
			resultSet.close();
		}
		catch (SQLException ex)
		{ throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode()); }

		String currValue = (String)supplier.getSelectedItem();

		supplier.setDataList(supplierNames);

		if (currValue != null)
			supplier.setSelectedItem(currValue);

		supplier.setPreferredSize(new Dimension(300, 20));
	}

	/**
	 * Loads products, brands and suppliers in that order; the first failure skips the remaining
	 * loads and is shown in a message dialog rather than rethrown.
	 */
	public void loadDropdowns()
	{
		try
		{
			getRawMaterialProducts();
			getBrands();
			getSuppliers();
		}
		catch(Exception ex)
		{
			JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error",JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Fills the dropdowns, resets them to their blank entries and focuses the name field.
	 */
	public void init()
	{
		loadDropdowns();

		clear();

		rawMaterialProductName.requestFocus();
	}

	/**
	 * Index 0 is the blank entry each loader adds, so this assumes the lists have been loaded.
	 */
	public void clear()
	{
		rawMaterialProductName.setSelectedIndex(0);
		brand.setSelectedIndex(0);
		supplier.setSelectedIndex(0);

		rawMaterialProductName.requestFocus();
	}

	/**
	 * Overrides the panel's own method, so listeners receive key events from the three dropdowns
	 * instead of from the panel.
	 */
	public void addKeyListener(KeyListener l)
	{
		rawMaterialProductName.addKeyListener(l);
		brand.addKeyListener(l);
		supplier.addKeyListener(l);
	}

	public void requestFocus()
	{
		rawMaterialProductName.requestFocus();
	}

	/**
	 * Returns null when all three dropdowns are blank. Worked example: blank name, a brand with ID
	 * 7 and a supplier with ID 3 give " where tblRawMaterialProduct.BrandID = 7 and
	 * tblRawMaterialProduct.ID in (select ... where SupplierID = 3)".
	 */
	public String getWhereClause() throws Exception
	{
		String whereClause = null;

		if (rawMaterialProductName.getSelectedIndex() != 0)
		{
			if (whereClause == null)
				whereClause = " where tblRawMaterialProduct.ID = " + getRawMaterialProductID((String)rawMaterialProductName.getSelectedItem());
			else
				whereClause += " and tblRawMaterialProduct.ID = " + getRawMaterialProductID((String)rawMaterialProductName.getSelectedItem());
		}

		if (brand.getSelectedIndex() != 0)
		{
			if (whereClause == null)
				whereClause = " where tblRawMaterialProduct.BrandID = " + getBrandID((String)brand.getSelectedItem());
			else
				whereClause += " and tblRawMaterialProduct.BrandID = " + getBrandID((String)brand.getSelectedItem());
		}

		if (supplier.getSelectedIndex() != 0)
		{
			// Suppliers are linked through tblRawMaterialProductSupplier, so the filter uses a
			// subquery on that table instead of a column of tblRawMaterialProduct.
			if (whereClause == null)
				whereClause = " where tblRawMaterialProduct.ID in (select RawMaterialProductID from tblRawMaterialProductSupplier where SupplierID = " + getSupplierID((String)supplier.getSelectedItem()) + ")";
			else
				whereClause += " and tblRawMaterialProduct.ID in (select RawMaterialProductID from tblRawMaterialProductSupplier where SupplierID = " + getSupplierID((String)supplier.getSelectedItem()) + ")";
		}
		return whereClause;
	}
}
