package com.welrira.hsl;

import ca.ansir.swing.list.TextFieldList;

import com.welrira.textfields.AmountField;
import com.welrira.textfields.LightAmountField;
import com.welrira.utils.CellEditor;
import com.welrira.utils.ComboBoxCellEditor;
import com.welrira.utils.MyDefaultCellRenderer;
import com.welrira.utils.StringManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.ComboBoxEditor;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.border.EmptyBorder;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

// ----------------------------------------------------------------------------

class MarketingAccrualContribution extends JPanel
{

// Static Vectors

	// Static vector list of contributor values
	final static public String[] contributorTypes	 = 					{	"", "Supplier", "HSL" };

	// Contributor constants
	final static public int contributorType_SUPPLIER =					1;
	final static public int contributorType_HSL =						2;

	// Static vector list of based on values
	final static public String[] basedOn	 = 							{	"", "Purchase", "Sales" };

	// Based on constants
	final static public int basedOn_PO	=								1;
	final static public int basedOn_SO	=								2;



// Private Vectors/Objects

	// Reference to the parent frame
	private Object parent;
	private JFrame parentFrame;

	private int contributorType;

	// References
	private long marketingAccrualID;
	private long supplierID;
	private long brandID;

	// Results table
	private MarketingAccrualProductModel marketingAccrualProductModel = new MarketingAccrualProductModel();
	private JTable marketingAccrualProductTable = new JTable(marketingAccrualProductModel);
	private JScrollPane marketingAccrualProductTableScrollPane = new JScrollPane(marketingAccrualProductTable);

	// Data navigation
	private JButton navigateBack;
	private JButton navigateForward;
	private JLabel navigateLabel = new JLabel();

	// Sort Direction
	private int sortColumn = 0;
	private String sortDirection = "asc";


	// Currency ID vectors
	private Vector<Integer> currencyIDs =	new Vector<Integer>();

	// Currency Code vectors
	private Vector<String> currencyCodes =	new Vector<String>();

	// Key Event vectors
   	private KeyEvent lastKeyEvent;

	// Flag indicator
	private boolean finding = false;

	private boolean updateable = true;



/*==========================================================================

	INNER CLASSES

==========================================================================*/



// --------------------------------------------------------------
//	MarketingAccrualProductModel
// 		- Data model methods for the results table
// --------------------------------------------------------------

	class MarketingAccrualProductModel extends AbstractTableModel
	{

	// Queries
	String query;
	String countQuery;

	// Result set
	ResultSet resultSet;

	// Column names
	String [] columnNames = 	{	"Product",						// [0]
	 								"Amount/Case",					// [1]
									"Currency",						// [2]
									"Based On" };					// [3]

	// Row vector
	Vector<Vector<Object>> rows = 		new Vector<Vector<Object>>();

	// DB key vector
	Vector<Vector<Object>> keys = 		new Vector<Vector<Object>>();	// ID

	// Modified rows vector
	Vector<Integer> modifiedRows = 		new Vector<Integer>();

		// Record set variables for paging
		boolean endOfRecords = false;

		int firstRecordSetRow = 1;
		int lastRecordSetRow = 0;

		int numRecords = 0;
		int numCurrentSetRows = 0;
		int numRecordSetRows = 500;




/*---------------------------------------------------------------

	METHOD:
		MarketingAccrualProductModel();

	DESCRIPTION:
		This Constructor simply instantiates the object.

---------------------------------------------------------------*/

	public MarketingAccrualProductModel()
	{
	}




/*---------------------------------------------------------------

	METHOD:
		public void executeQuery();

	DESCRIPTION:
		This method executes the query and loads the data in
		to the table model.

---------------------------------------------------------------*/

		public void executeQuery() throws Exception
		{
		// Builds the page query. Every active product of the current supplier and brand appears,
		// and the left joins keep products with no contribution. For such rows the contribution
		// ID, amount, currency and based-on columns come back null.
		query = 	" select tblMarketingAccrualContribution.ID," +
					"        tblProduct.ShortDescription," +
					"        tblMarketingAccrualContribution.AmountPerCase," +
					"        tblCurrency.Code," +
					"\t tblMarketingAccrualContribution.AmountBasedOn " +
					"from   ((tblProduct left join tblMarketingAccrualContributionProduct on " +
					"    tblMarketingAccrualContributionProduct.ProductID = tblProduct.ID) left join tblMarketingAccrualContribution on " +
					"    tblMarketingAccrualContribution.AccrualID = tblMarketingAccrualContributionProduct.AccrualID and" +
					"    tblMarketingAccrualContribution.ID = tblMarketingAccrualContributionProduct.AccrualContributionID and" +
					"    tblMarketingAccrualContribution.AccrualID = " + marketingAccrualID + " and" +
					"    tblMarketingAccrualContribution.ContributorType = " + contributorType +
					") left join tblCurrency on " +
					"    tblCurrency.ID = tblMarketingAccrualContribution.CurrencyID " +
					"where\t tblProduct.SupplierID = " + supplierID + " and" +
					"    tblProduct.BrandID = " + brandID + " and" +
					"    (tblProduct.Inactive is null or tblProduct.Inactive = 'F')";

		// The count uses the same joins and filter as the page query, so the "of" total in the
		// label matches the rows the query can return.
		countQuery =	" select count(*) " +
						"from   ((tblProduct left join tblMarketingAccrualContributionProduct on " +
						"    tblMarketingAccrualContributionProduct.ProductID = tblProduct.ID) left join tblMarketingAccrualContribution on " +
						"    tblMarketingAccrualContribution.AccrualID = tblMarketingAccrualContributionProduct.AccrualID and" +
						"    tblMarketingAccrualContribution.ID = tblMarketingAccrualContributionProduct.AccrualContributionID and" +
						"    tblMarketingAccrualContribution.AccrualID = " + marketingAccrualID + " and" +
						"    tblMarketingAccrualContribution.ContributorType = " + contributorType +
						") left join tblCurrency on " +
						"    tblCurrency.ID = tblMarketingAccrualContribution.CurrencyID " +
						"where  tblProduct.SupplierID = " + supplierID + " and" +
						"    tblProduct.BrandID = " + brandID + " and" +
						"    (tblProduct.Inactive is null or tblProduct.Inactive = 'F')";

		// The ID descending tiebreak puts the highest contribution ID first within one
		// description, so the duplicate check in loadRecordSet keeps that row and drops later
		// ones.
		if(sortColumn == 0) query += " order by tblProduct.ShortDescription " + sortDirection + ", tblMarketingAccrualContribution.ID desc";
		if(sortColumn == 1) query += " order by tblMarketingAccrualContribution.AmountPerCase " + sortDirection + ", tblMarketingAccrualContribution.ID desc";
		if(sortColumn == 2) query += " order by tblCurrency.Code " + sortDirection + ", tblMarketingAccrualContribution.ID desc";
		if(sortColumn == 3) query += " order by tblMarketingAccrualContribution.AmountBasedOn " + sortDirection + ", tblMarketingAccrualContribution.ID desc";

		// Load the number of records within the table
		try{
			// A failed count is only reported, and the page still loads. The "of" total then keeps
			// its previous value.
			getNumRecords();
		} catch (Exception ex) {
			JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}

		// Load the first set of data
		firstRecordSetRow = 1;
		lastRecordSetRow = 0;
		endOfRecords = false;

		try{
			nextRecordSet();
		} catch (Exception e) {
			throw e;
		}

		}




/*---------------------------------------------------------------

	METHOD:
		public void getNumRecords()

	DESCRIPTION:
		This method executes the count query and stores the
		total number of records.

---------------------------------------------------------------*/

		public void getNumRecords() throws Exception
		{
			try
			{
				// Reuses the shared statement. Under JDBC, running another query on it closes this
				// result set, so nothing else may run on it before the count is read.
				resultSet = Params.db_statement.executeQuery(countQuery);

				if(resultSet.next())
				{
					numRecords = resultSet.getInt(1);
				}

				resultSet.close();
			}
			catch (SQLException ex)
			{
				throw(new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode()));
			}

		}




/*---------------------------------------------------------------

	METHOD:
		public void nextRecordSet();

	DESCRIPTION:
		This method retrieves the next set of records.

---------------------------------------------------------------*/

		public void nextRecordSet() throws Exception
		{

		// Check if we have already reached the end of the records
		if(endOfRecords)
		{
			return;
		}

		// Initialise the data and key vectors
		rows = new Vector<Vector<Object>>();
		keys = new Vector<Vector<Object>>();
		modifiedRows = new Vector<Integer>();

		// Get the results
		try
		{
			// Each page re-runs the whole query and skips forward, because the shared statement
			// cannot keep a cursor open between pages.
			resultSet = Params.db_statement.executeQuery(query);
		} catch (SQLException ex)
		{ throw(new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode())); }

		// Move the result pointer to the start of the next set of data
		if(lastRecordSetRow > 0)
		{

			firstRecordSetRow = 1;

			while(firstRecordSetRow <= lastRecordSetRow)
			{
			resultSet.next();
			firstRecordSetRow++;
			}

		}

		// Load the results in to the table
		try
		{
			loadRecordSet();
		} catch (Exception e)
		{
			throw e;
		}

		// Close the result set
		resultSet.close();

		}




/*---------------------------------------------------------------

	METHOD:
		public void previousRecordSet();

	DESCRIPTION:
		This method retrieves the previous set of records.

---------------------------------------------------------------*/

		public void previousRecordSet() throws Exception
		{

		// Check if we are already at the start of the records
		if(firstRecordSetRow == 1)
		{
			return;
		}

		// Initialise the data and key vectors
		rows = new Vector<Vector<Object>>();
		keys = new Vector<Vector<Object>>();
		modifiedRows = new Vector<Integer>();

		// Get the results
		try
		{
			resultSet = Params.db_statement.executeQuery(query);
		} catch (SQLException ex)
		{ throw(new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode())); }

		// Move the result pointer to the start of the previous set of data
		if(firstRecordSetRow > 1)
		{

			// Going back means later rows exist again, so the forward button can re-enable.
			endOfRecords = false;
			firstRecordSetRow = 1;

			while(firstRecordSetRow <= lastRecordSetRow - (numCurrentSetRows + numRecordSetRows))
			{
			resultSet.next();
			firstRecordSetRow++;
			}

			lastRecordSetRow = lastRecordSetRow - (numCurrentSetRows + numRecordSetRows);

		}

		// Load the results in to the table
		try
		{
			loadRecordSet();
		} catch (Exception e)
		{
			throw e;
		}

		// Close the result set
		resultSet.close();

		}




/*---------------------------------------------------------------

	METHOD:
		private void loadRecordSet();

	DESCRIPTION:
		This method loads the current recordset into the data
		table.

---------------------------------------------------------------*/

	private void loadRecordSet() throws Exception
	{

		// Variable declarations
		int	ID;
		String productDescription;
		LightAmountField amountPerCase = new LightAmountField();
			amountPerCase.setAmountFormat(Params.noCurrencyAmountFormat);
		String currencyCode;
		int amountBasedOn;

		// Row and key vectors
		Vector<Object> newRow;
		Vector<Object> newKey;

		// Update flag
		finding = true;

		// Reset the current set row count
		numCurrentSetRows = 0;

		// Iterate through the record set
		for(int row=0; row<numRecordSetRows; row++)
		{

			// Running out of rows before the page is full marks the end of the records. A page of
			// exactly 500 leaves endOfRecords false until the next call finds nothing.
			if(!resultSet.next())
			{
				endOfRecords = true;
				break;
			}

			// A null contribution ID from the left join reads as 0 through getInt. That key then
			// matches no stored row, so save inserts it as new.
			ID =						resultSet.getInt(1);
			productDescription =		resultSet.getString(2);
			amountPerCase.setAmount(	resultSet.getFloat(3));
			currencyCode = 				resultSet.getString(4);
			// A null AmountBasedOn reads as 0, which shows as the blank first entry of basedOn.
			// The stored value must stay within 0 to 2 or the lookup below goes out of range.
			amountBasedOn = 			resultSet.getInt(5);

			// Check that we have not already loaded this product
			if(!productExists(productDescription))
			{

				// Trim all the fields
				if(productDescription != null) productDescription = productDescription.trim();
				if(currencyCode != null) currencyCode = currencyCode.trim();

				// Add data row to rows vector
				newRow = new Vector<Object>();

				newRow.addElement(productDescription);
				newRow.addElement(amountPerCase.getText());
				newRow.addElement(currencyCode);
				// Column 3 holds the text label, and save turns it back into its index.
				newRow.addElement(basedOn[amountBasedOn]);

				rows.addElement(newRow);

				// Add data key to keys vector
				newKey = new Vector<Object>();

				newKey.addElement(new Integer(ID));

				keys.addElement(newKey);

				// Increment counters
				numCurrentSetRows++;
				lastRecordSetRow++;

			}

		} // next row

		// Notify the table that rows were inserted
		try
		{
			// A null event is passed here; the exception is swallowed so a refresh problem cannot
			// abort loading.
			fireTableChanged(null);
		} catch (Exception e) {}

		// Update flag
		finding = false;

		// Reset label
		navigateLabel.setText("Records " +
			getFirstRecordSetRow() + " to " +
			getLastRecordSetRow() + " [of " +
			getNumRecordSetRows() + "]");

	}




/*---------------------------------------------------------------

	METHOD:
		public void clear();

	DESCRIPTION:
		This method clears the table model.
		- rows, keys and modifiedRows vectors

---------------------------------------------------------------*/

		public void clear()
		{

		// Re-initialise the rows, keys and modifiedRows vectors
		rows = new Vector<Vector<Object>>();
		keys = new Vector<Vector<Object>>();
		modifiedRows = new Vector<Integer>();

		// Notify the table of the change
		try
		{
			fireTableChanged(null);
		} catch (Exception ex) {}

		}



/*---------------------------------------------------------------

	METHOD:
		public void addRow(int rowId);

	DESCRIPTION:
		This method does nothing, we do not allow records to be
		added in the results table.

---------------------------------------------------------------*/

		public void addRow(int rowId)
		{
		}








/*---------------------------------------------------------------

	METHOD:
		public void deleteRow(int rowId);

	DESCRIPTION:
		This method does nothing, we do not allow records to be
		deleted in the results table.

---------------------------------------------------------------*/

		public void deleteRow(int rowId) throws Exception
		{
		}



/*---------------------------------------------------------------

	METHOD:
		public void save();

	DESCRIPTION:
		This method saves the results table data.

---------------------------------------------------------------*/

		public void save() throws Exception
		{

			int rowId;
			String saveStatement = "";
			String shortDescription;

			int ID;

			int currencyID;
			String currencyCode;
			String basedOnVal;
			int amountBasedOn;


			LightAmountField amountPerCase = new LightAmountField();
				amountPerCase.setAmountFormat(Params.noCurrencyAmountFormat);

			// Iterate through the modified rows
			for(int row=0;row<modifiedRows.size();row++)
			{

				rowId = modifiedRows.elementAt(row).intValue();

				if(((String)getValueAt(rowId, 1)) == null || ((String)getValueAt(rowId, 1)).equals(""))
				{ throw(new Exception("Please enter an amount per case"));}
				else
				{
					try
					{
						// A value that will not parse is ignored here. Text in the cell was
						// already formatted by setValueAt.
						amountPerCase.setAmount( (String)getValueAt(rowId, 1) );
					} catch (Exception e)
					{
					}

					if(amountPerCase.getAmount() != 0)
					{
						if(((String)getValueAt(rowId, 2)) == null || ((String)getValueAt(rowId, 2)).equals(""))
						{ throw(new Exception("Please select a currency"));}

						if(((String)getValueAt(rowId, 3)) == null || ((String)getValueAt(rowId, 3)).equals(""))
						{ throw(new Exception("Please select a based on value"));}
					}
				}

				// Get the product description
				shortDescription = 	(String)getValueAt(rowId, 0);

				// Get the amount per case
				try
				{
					amountPerCase.setAmount( (String)getValueAt(rowId, 1) );
				} catch (Exception e)
				{
				}

				// Get the currency
				currencyCode = 		(String)getValueAt(rowId, 2);

				// Get the based on value
				basedOnVal = 		(String)getValueAt(rowId, 3);

				// Get the currency ID
				currencyID = 0;
				if(currencyCode != null)
				{
					if(currencyCodes.indexOf(currencyCode) < 0)
					{ throw(new Exception("Please select a valid currency"));}
					currencyID = getCurrencyID(currencyCode);
				}

				// Get the amount based on
				amountBasedOn = 0;
				if(basedOnVal != null)
				{
					for(int i=0;i<basedOn.length;i++)
					{
						if(basedOnVal.equals(basedOn[i]))
						{
							amountBasedOn = i;
							break;
						}
					}
				}

				// Check if this record exists in the DB
				ID = 0;

				try
				{
					// The row's key is looked up in the database rather than trusted, because
					// unsaved rows carry key 0.
					if(checkDBRow(rowId))
					{

					// This is an existing record

					// Get the row key
					ID = (Integer)getKeyValueAt(rowId, 0);

						// Compile the update statement
						saveStatement = " update tblMarketingAccrualContribution " +
								"set    AmountPerCase = " + amountPerCase.getAmount() + "," +
								"        CurrencyID = " + currencyID + "," +
								"        AmountBasedOn = " + amountBasedOn + " " +
								"where  AccrualID = " + marketingAccrualID + " and" +
								"    ID = " + ID;

						// Execute the update
						try
						{
							Params.db_statement.executeUpdate(saveStatement);
						} catch (SQLException ex) { throw(new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode())); }

					}
					else
					{

					// This is a new record



						// New ID to use
						try
						{
							// The new ID is written into the key vector before the insert. After a
							// failed insert, the row keeps that ID, and the next save checks it
							// again.
							ID = getID();

							// Update the data key vector
							setKeyValueAt(new Integer(ID), rowId, 0);
						} catch (Exception e)
						{
							throw e;
						}


						// Compile the insert statement
						saveStatement = " insert into tblMarketingAccrualContribution " +
								"  (AccrualID," +
								"    ID," +
								"    ContributorType," +
								"    AmountPerCase," +
								"    CurrencyID," +
								"    AmountBasedOn) " +
								"values (" + marketingAccrualID + "," + ID + "," + contributorType + "," + amountPerCase.getAmount() + "," + currencyID + "," + amountBasedOn + ")";

						// Execute the insert
						try
						{
							Params.db_statement.executeUpdate(saveStatement);
						} catch (SQLException ex) { throw(new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode())); }

					}

					// Save the product flags
					saveProducts(shortDescription, ID);

				}
				catch (Exception e)
				{
					throw e;
				}

			}

			// Reset the modified rows vector
			modifiedRows = new Vector<Integer>();

		}





/*---------------------------------------------------------------

	METHOD:
		private void saveProducts(String shortDescription, int accrualContributionID);

	DESCRIPTION:
		This method links all products with the given short
		description to the accrual contribution.

---------------------------------------------------------------*/

	private void saveProducts(String shortDescription, int accrualContributionID) throws Exception
	{

		// Save all products with this short description

		Vector<Long> productIDs = new Vector<Long>();
		ResultSet resultSet;

		String query =	" select ID " +
						"from   tblProduct " +
						"where  ShortDescription = '" + StringManager.SQLStringFormat(shortDescription) + "'";

		try
		{

			// All IDs are read into a vector first, because the delete and inserts below run on
			// the same shared statement and would close this result set.
			resultSet = Params.db_statement.executeQuery(query);

			while(resultSet.next())
			{
				long prodID = resultSet.getLong(1);

				productIDs.addElement(new Long(prodID));
			}

			resultSet.close();

		} catch (SQLException ex)
		{ throw(new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode())); }

		// Delete current product links for this accrual contributor
		String delete =	" delete from tblMarketingAccrualContributionProduct " +
						"where  AccrualID = " + marketingAccrualID + " and" +
						"    AccrualContributionID = " + accrualContributionID;

		try
		{
			Params.db_statement.executeUpdate(delete);
		} catch (SQLException ex)
		{ throw(new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode())); }

		// Now save the product links
		for(int i=0;i<productIDs.size();i++)
		{

			long productID = (productIDs.elementAt(i)).longValue();

			try
			{
				// Compile the insert statement
				String saveStatement = " insert into tblMarketingAccrualContributionProduct " +
										"  (AccrualID," +
										"    AccrualContributionID," +
										"    ProductID) " +
										"values (" + marketingAccrualID + "," + accrualContributionID + "," + productID + ")";

				try
				{
					Params.db_statement.executeUpdate(saveStatement);
				} catch (SQLException ex)
				{ throw(new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode())); }

			}
			catch (Exception e)
			{
				throw e;
			}

		}

	}





/*---------------------------------------------------------------

	METHOD:
		private boolean checkDBRow(int rowId);

	DESCRIPTION:
		This method will check if a row already exists in the DB

---------------------------------------------------------------*/

	private boolean checkDBRow(int rowId) throws Exception
	{

			// Get the row key
			boolean DBrecord = false;

			if(getKeyValueAt(rowId, 0) != null)
			{

				int ID = (Integer)getKeyValueAt(rowId, 0);

				try
				{
					String query =	" select 0 " +
									"from   tblMarketingAccrualContribution " +
									"where  AccrualID = " + marketingAccrualID + " and" +
									"    ID = " + ID;

					resultSet = Params.db_statement.executeQuery(query);

					if(resultSet.next())
					{
						DBrecord = true;
					}

					resultSet.close();
				}
				catch (SQLException ex)
				{ throw(new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode())); }

			}

			return DBrecord;

	}




/*---------------------------------------------------------------

	METHOD:
		public int getID() throws Exception;

	DESCRIPTION:
		This method gets the next ID available.

---------------------------------------------------------------*/

	public int getID() throws Exception
	{

	int ID = 0;

	// Find max
	String query =	" select MAX(ID) " +
					"from   tblMarketingAccrualContribution " +
					"where  AccrualID = " + marketingAccrualID;

	try
	{
		ResultSet resultSet = Params.db_statement.executeQuery(query);

		if(resultSet.next())
		{
			ID = resultSet.getInt(1);
		}

		resultSet.close();
	}
	catch (SQLException ex)
	{ throw(new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode())); }

	ID++;

	return ID;

	}




/*---------------------------------------------------------------

	METHOD:
		public int getFirstRecordSetRow();
		public int getLastRecordSetRow();
		public int getNumCurrentSetRows();
		public int getNumRecordSetRows();
		public boolean getEndOfRecords();

	DESCRIPTION:
		These methods provide numeric information about the
		records within the table.

---------------------------------------------------------------*/

		public int getFirstRecordSetRow()
		{
		return firstRecordSetRow;
		}

		public int getLastRecordSetRow()
		{
		return lastRecordSetRow;
		}

		public int getNumCurrentSetRows()
		{
		return numCurrentSetRows;
		}

		/**
		 * Returns the total row count from the count query, not the page size of 500.
		 */
		public int getNumRecordSetRows()
		{
		return numRecords;
		}

		public boolean getEndOfRecords()
		{
		return endOfRecords;
		}




/*---------------------------------------------------------------

	METHOD:
		public int getColumnCount();
		public int getRowCount();
		public String getColumnName(int column);
		public Class getColumnClass(int column);
		public boolean isCellEditable(int row, int column);
		public Object getValueAt(int aRow, int aColumn);
		public void setValueAt(Object value, int row, int column);

	DESCRIPTION:
		These methods are the basic methods required for the
			table model to operate.

---------------------------------------------------------------*/

		// Get the number of columns
		public int getColumnCount() {
		return columnNames.length;
		}

		// Get the number of rows
		public int getRowCount() {
		return rows.size();
		}

		// Get the column name
		public String getColumnName(int column) {
			if (columnNames[column] != null) {
			return columnNames[column];
			}
		return "";
		}

		// Get the column class
		public Class getColumnClass(int column) {
			if (column == 0) {
				return String.class;		 		// Product Name
			}
			if (column == 1) {
				return String.class;		 		// Amount/Case
			}
			if (column == 2) {
				return String.class; 				// Currency
			}
			if (column == 3) {
				return String.class; 				// Based On
			}
		return Object.class;
		}

		// Cell can be edited
		public boolean isCellEditable(int row, int column) {
			// Product names are fixed. The other columns follow the updateable flag.
			if(column == 0) return false;
		return updateable;
		}

		// Get the value of the cell
		public Object getValueAt(int aRow, int aColumn) {
		// Row indexes are positions within the current page only.
		Vector<Object> row = rows.elementAt(aRow);
		return row.elementAt(aColumn);
		}

		// Get the key value of the cell
		public Object getKeyValueAt(int aRow, int aColumn) {
		Vector<Object> key = keys.elementAt(aRow);
		return key.elementAt(aColumn);
		}

		// Set the value of the cell
		public void setValueAt(Object value, int row, int column)
		{

		// Records the row once. Any set, including the automatic currency fill, counts as a
		// change.
		if(modifiedRows.indexOf(new Integer(row)) < 0)
			{
			modifiedRows.addElement(new Integer(row));
			}

			// Format the amount field
			if(column == 1)
			{
				LightAmountField amnt = new LightAmountField();
					amnt.setAmountFormat(Params.noCurrencyAmountFormat);

				try
				{
					// Reformats the typed amount. If it cannot be parsed, the editor reopens on
					// the same cell, the message is shown, and the old value stays.
					amnt.setAmount((String)value);
					value = amnt.getText();
				} catch (Exception ex)
				{
					editCell(row, column);
					JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
					return;
				}
			}

			Vector<Object> dataRow = rows.elementAt(row);
			dataRow.setElementAt(value, column);
			fireTableCellUpdated(row, column);


			// Set the default currency
			if(column == 1)
			{
				try
				{
					// Format the amount field
					LightAmountField amnt = new LightAmountField();
						amnt.setAmountFormat(Params.noCurrencyAmountFormat);

					amnt.setAmount((String)value);


					// A non-zero amount with no currency yet gets the parent's default currency.
					// This goes through setValueAt so column 2 is stored and refreshed like a user
					// edit.
					if(amnt.getAmount() != 0)
					{
						String currencyCode = ((String)getValueAt(row, 2));
						if(currencyCode == null || currencyCode.equals(""))
						{
							setValueAt(getCurrency(), row, 2);
						}
					}

				} catch (Exception ex)
				{
					JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
				}
			}


		}

		// Set the key value of the cell
		public void setKeyValueAt(Object value, int row, int column)
		{
		Vector<Object> keyRow = keys.elementAt(row);
		keyRow.setElementAt(value, column);
		}

		// Check if any cells have been modified
		public boolean modified()
		{
		if(modifiedRows.isEmpty()) return false;
		return true;
		}

		/**
		 * Compares descriptions among rows already loaded. Rows are expected to hold a non-null
		 * description in column 0.
		 */
		public boolean productExists(String product)
		{

		boolean exists = false;

		for(int i=0;i<rows.size();i++)
		{
			String prod = (String)getValueAt(i, 0);
			if(prod.equals(product))
			{
			exists = true;
			break;
			}
		}

		return exists;

		}


	}



/*---------------------------------------------------------------

	CLASS:
		ComboBoxEditor Class
		- Creates an auto complete drop down combo box built
			from a list of strings.

---------------------------------------------------------------*/

	class AutoCompleteComboBoxEditor implements ComboBoxEditor
	{

		private TextFieldList list;
		private JComboBox cb;

		AutoCompleteComboBoxEditor(TextFieldList textFieldList, JComboBox comboBox)
		{
			list = textFieldList;
			cb = comboBox;

			// Add an item listener to the text field list
			list.addItemListener(new ItemListener(){
				public void itemStateChanged(ItemEvent e)
				{
				}
			});

		}

		// Use the text field instead of the combo box for the editor component
		public Component getEditorComponent()
		{
			// The editor component, item text and font all come from the autocomplete field, so
			// the combo box and this field share one value.
			return (Component)list.getAutoCompleteField();
		}

		// Add an action listener to the text field component
		public void addActionListener(ActionListener l)
		{
			list.getAutoCompleteField().addActionListener(l);
		}

		public void addKeyListener(KeyListener l)
		{
			list.getAutoCompleteField().addKeyListener(l);
		}

		// Remove the action listener
		public void removeActionListener(ActionListener l)
		{
		}

		// Select the text field contents
		public void selectAll()
		{
		}

		// Set the text field text to reflect the selected item
		public void setItem(Object item)
		{
			// Items are cast to String, so the combo box must hold only strings.
			list.getAutoCompleteField().setText((String)item);
		}

		// Get the selected item
		public Object getItem(){
		return list.getAutoCompleteField().getText();
		}

		// Overide to return the autocomplete text field font
		public Font getFont() { return list.getAutoCompleteField().getFont(); }

		// Overide to set the autocomplete text field font
		public void setFont(Font font) { list.getAutoCompleteField().setFont(font); }

	}




/*==========================================================================

	CONSTRUCTORS

==========================================================================*/



/*---------------------------------------------------------------

	METHOD:
		MarketingAccrualContribution(Object parent, JFrame parentFrame, int contributorType);

	DESCRIPTION:
		This Constructor simply instantiates the object.

---------------------------------------------------------------*/

	MarketingAccrualContribution(Object parent, JFrame parentFrame, int contributorType)
	{

/*-------------------------------
	Initialise Variables
-------------------------------*/

	this.parent = parent;
	this.parentFrame = parentFrame;
	this.contributorType = contributorType;

/*-------------------------------
	Results Table
-------------------------------*/

	resultsTable();

/*-------------------------------
	Navigation Panel
-------------------------------*/

	JPanel navPanel = setupNavigationPanel();

/*-------------------------------
	General Panel layout
-------------------------------*/

	setLayout(new BorderLayout(0, 5));
	add(marketingAccrualProductTableScrollPane, BorderLayout.CENTER);
	add(navPanel, BorderLayout.SOUTH);

	setBorder(new EmptyBorder(5,5,5,50));

	}





/*==========================================================================

	SETUP RESULTS TABLE

==========================================================================*/


/*---------------------------------------------------------------

	METHOD:
		private void resultsTable();

	DESCRIPTION:
		This method is used to setup the results table.

---------------------------------------------------------------*/

	private void resultsTable()
	{

/*-------------------------------
	Allocate table and scroll pane
-------------------------------*/

		marketingAccrualProductTable.setPreferredScrollableViewportSize(new Dimension(800, 250));

		setColumnSizes();
		setColumnCells();

		marketingAccrualProductTable.setShowHorizontalLines(false);

/*------------------------------------
	Add a single click mouse listener
		to the column header
------------------------------------*/

	JTableHeader header = marketingAccrualProductTable.getTableHeader();
	header.addMouseListener(new MouseAdapter() {
	public void mouseClicked(MouseEvent e)
	{
		TableColumnModel columnModel = marketingAccrualProductTable.getColumnModel();
		// The header index is a view column. It is converted to the model index because sortColumn
		// selects the order-by clause by model column.
		int viewColumn = columnModel.getColumnIndexAtX(e.getX());
		int column = marketingAccrualProductTable.convertColumnIndexToModel(viewColumn);

		if(e.getClickCount() == 1 && column != -1)
		{

			try
			{

			// Check for changes
			if(modified())
			{
				int option = JOptionPane.showConfirmDialog(parentFrame, "Do you want to save the changes made", "Save Changes", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
				if(option == JOptionPane.YES_OPTION)
				{
					actionSave();
				}
				else if(option == JOptionPane.CANCEL_OPTION || option == JOptionPane.CLOSED_OPTION)
				{
					return;
				}
			}

			// Look at the column we have clicked and choose the corresponding index on which to sort
			if(column == sortColumn)
			{
			// Switch the direction of sorting
				if(sortDirection.equals("asc")){sortDirection = "desc";} else {sortDirection = "asc";}
			}
			else
			{
			sortDirection = "asc";
			}
			sortColumn = column;

			// Reorder the results
			find();

			}
			catch (Exception ex)
			{
				JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
			}

		}

	}});

	}




/*---------------------------------------------------------------

	METHOD:
		private JPanel setupNavigationPanel();

	DESCRIPTION:
		This method sets up the paging navigation panel for the
		results table.

---------------------------------------------------------------*/

	private JPanel setupNavigationPanel()
	{

/*-------------------------------
	Back and forward navigation
-------------------------------*/

	navigateBack = new JButton(Images.backIcon);
	navigateForward = new JButton(Images.forwardIcon);

	navigateBack.setToolTipText("Previous group of records");
	navigateForward.setToolTipText("Next group of records");

	navigateBack.setPreferredSize(new Dimension(22, 22));
	navigateForward.setPreferredSize(new Dimension(22, 22));

	navigateBack.setEnabled(false);
	navigateForward.setEnabled(false);

	navigateLabel.setFont(navigateLabel.getFont().deriveFont(Font.PLAIN));
	navigateLabel.setForeground(Color.black);

/*-------------------------------
	Button actions
-------------------------------*/

	navigateBack.addActionListener(new ActionListener() {
	public void actionPerformed(ActionEvent arg)
	{
		try
		{
			// The wait cursor is reset only on success. An exception leaves it showing until the
			// next successful page.
			navigateBack.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

			marketingAccrualProductModel.previousRecordSet();

			navigateBack.setCursor(Cursor.getDefaultCursor());
			// Sizes and renderers are reapplied after each page.
			setColumnSizes();
			setColumnCells();
			// Assumes the new page has at least one row.
			marketingAccrualProductTable.addRowSelectionInterval(0, 0);

			// The buttons follow the model: back is off on the first page, forward is off at the
			// end of the records.
			if(marketingAccrualProductModel.getFirstRecordSetRow() == 1)
			{
				navigateBack.setEnabled(false);
			}
			else
			{
				navigateBack.setEnabled(true);
			}

			if(marketingAccrualProductModel.getEndOfRecords())
			{
				navigateForward.setEnabled(false);
			}
			else
			{
				navigateForward.setEnabled(true);
			}

		}
		catch (Exception e)
		{
			JOptionPane.showMessageDialog(parentFrame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}
	}});

	navigateForward.addActionListener(new ActionListener() {
	public void actionPerformed(ActionEvent arg)
	{
		try
		{
			navigateForward.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

			marketingAccrualProductModel.nextRecordSet();

			navigateForward.setCursor(Cursor.getDefaultCursor());
			setColumnSizes();
			setColumnCells();
			marketingAccrualProductTable.addRowSelectionInterval(0, 0);

			if(marketingAccrualProductModel.getFirstRecordSetRow() == 1)
			{
				navigateBack.setEnabled(false);
			}
			else
			{
				navigateBack.setEnabled(true);
			}

			if(marketingAccrualProductModel.getEndOfRecords())
			{
				navigateForward.setEnabled(false);
			}
			else
			{
				navigateForward.setEnabled(true);
			}

		}
		catch (Exception e)
		{
			JOptionPane.showMessageDialog(parentFrame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}
	}});

/*-------------------------------
	Navigation panel layout
-------------------------------*/

	JPanel navLabelPanel = new JPanel();
	navLabelPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
	navLabelPanel.add(navigateLabel);

	JPanel navButtonPanel = new JPanel();
	navButtonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 0, 0));
	navButtonPanel.add(navigateBack);
	navButtonPanel.add(navigateForward);

	JPanel navPanel = new JPanel();
	navPanel.setLayout(new GridLayout(0, 2, 0, 0));

	navPanel.add(navLabelPanel);
	navPanel.add(navButtonPanel);

	return navPanel;

	}




/*---------------------------------------------------------------

	METHOD:
		private void setColumnSizes();

	DESCRIPTION:
		This method sets the column sizes for the results table.

---------------------------------------------------------------*/

	private void setColumnSizes()
	{

	TableColumn column = null;

	//
	// INDEX 0: Product Name
	//

	column = marketingAccrualProductTable.getColumnModel().getColumn(0);
	column.setPreferredWidth(500);

	//
	// INDEX 1: Amount/Case
	//

	column = marketingAccrualProductTable.getColumnModel().getColumn(1);
	column.setPreferredWidth(100);

	//
	// INDEX 2: Currency
	//

	column = marketingAccrualProductTable.getColumnModel().getColumn(2);
	column.setPreferredWidth(100);

	//
	// INDEX 3: Based On
	//

	column = marketingAccrualProductTable.getColumnModel().getColumn(3);
	column.setPreferredWidth(100);

	}




/*---------------------------------------------------------------

	METHOD:
		private void setColumnCells();

	DESCRIPTION:
		This method sets the column cells for the results table.

---------------------------------------------------------------*/

	private void setColumnCells()
	{

/*-------------------------------
	Header renderer
-------------------------------*/

	TableCellRenderer headerRenderer = marketingAccrualProductTable.getTableHeader().getDefaultRenderer();
	if(headerRenderer instanceof DefaultTableCellRenderer)
	{
		((DefaultTableCellRenderer) headerRenderer).setToolTipText("Marketing Accrual " + contributorTypes[contributorType] + " Contribution");
		((DefaultTableCellRenderer) headerRenderer).setHorizontalAlignment(JLabel.CENTER);
	}

	MyDefaultCellRenderer renderer;

//----------------------------------------------------
//	INDEX 0: Product
//----------------------------------------------------

		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Product");
		renderer.setHorizontalAlignment(JLabel.LEFT);
		marketingAccrualProductTable.getColumnModel().getColumn(0).setCellRenderer(renderer);

//----------------------------------------------------
//	INDEX 1: Amount per case
//----------------------------------------------------

		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Amount per case");
		renderer.setHorizontalAlignment(JLabel.RIGHT);
		marketingAccrualProductTable.getColumnModel().getColumn(1).setCellRenderer(renderer);

		AmountField amountPerCase = new AmountField();
			amountPerCase.setAmountFormat(Params.noCurrencyAmountFormat);
		CellEditor editor = new CellEditor(amountPerCase);
			editor.setClickCountToStart(1);

		editor.addKeyListener(new KeyAdapter()
		{
			public void keyPressed(KeyEvent keyEvent)
			{
				lastKeyEvent = keyEvent;

				// Check for tab
				if(keyEvent != null && keyEvent.getKeyChar() == KeyEvent.VK_TAB)
				{

					keyEvent.consume();

					if(lastKeyEvent.isShiftDown()) editCell(marketingAccrualProductTable.getSelectedRow(), 3);
					else editCell(marketingAccrualProductTable.getSelectedRow(), 2);

					lastKeyEvent = null;

				}
			}
		});

		marketingAccrualProductTable.getColumnModel().getColumn(1).setCellEditor(editor);

//----------------------------------------------------
//	INDEX 2: Currency
//----------------------------------------------------

		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Currency");
		renderer.setHorizontalAlignment(JLabel.CENTER);
		marketingAccrualProductTable.getColumnModel().getColumn(2).setCellRenderer(renderer);

		// Built on the shared currencyCodes vector, so init must have loaded the currencies before
		// these editors are used.
		TextFieldList<String> currencyList = new TextFieldList<String>(currencyCodes);
		JComboBox currencyComboBox = new JComboBox(currencyCodes);

		AutoCompleteComboBoxEditor currencyAutoCompleteEditor = new AutoCompleteComboBoxEditor(currencyList, currencyComboBox);

		currencyComboBox.setEditor(currencyAutoCompleteEditor);
		currencyComboBox.setEditable(true);

		ComboBoxCellEditor currencyCellEditor = new ComboBoxCellEditor(currencyComboBox);

		currencyAutoCompleteEditor.addKeyListener(new KeyAdapter()
		{
			public void keyPressed(KeyEvent keyEvent)
			{
				lastKeyEvent = keyEvent;

				// Check for tab
				if(keyEvent != null && keyEvent.getKeyChar() == KeyEvent.VK_TAB)
				{

					keyEvent.consume();

					if(lastKeyEvent.isShiftDown()) editCell(marketingAccrualProductTable.getSelectedRow(), 1);
					else editCell(marketingAccrualProductTable.getSelectedRow(), 3);

					lastKeyEvent = null;

				}
			}
		});

		marketingAccrualProductTable.getColumnModel().getColumn(2).setCellEditor(currencyCellEditor);

//----------------------------------------------------
//	INDEX 3: Based On
//----------------------------------------------------

		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Based on");
		renderer.setHorizontalAlignment(JLabel.CENTER);
		marketingAccrualProductTable.getColumnModel().getColumn(3).setCellRenderer(renderer);

		// Uses the basedOn labels, so the stored value is always one of them and save can map it
		// back.
		TextFieldList<String> basedOnList = new TextFieldList<String>(basedOn);
		JComboBox basedOnComboBox = new JComboBox(basedOn);

		AutoCompleteComboBoxEditor basedOnAutoCompleteEditor = new AutoCompleteComboBoxEditor(basedOnList, basedOnComboBox);

		basedOnComboBox.setEditor(basedOnAutoCompleteEditor);
		basedOnComboBox.setEditable(true);

		ComboBoxCellEditor basedOnCellEditor = new ComboBoxCellEditor(basedOnComboBox);

		basedOnAutoCompleteEditor.addKeyListener(new KeyAdapter()
		{
			public void keyPressed(KeyEvent keyEvent)
			{
				lastKeyEvent = keyEvent;

				// Check for tab
				if(keyEvent != null && keyEvent.getKeyChar() == KeyEvent.VK_TAB)
				{

					keyEvent.consume();

					if(lastKeyEvent.isShiftDown()) editCell(marketingAccrualProductTable.getSelectedRow(), 2);
					else editCell(marketingAccrualProductTable.getSelectedRow(), 1);

					lastKeyEvent = null;

				}
			}
		});

		marketingAccrualProductTable.getColumnModel().getColumn(3).setCellEditor(basedOnCellEditor);


	}




/*---------------------------------------------------------------

	METHOD:
		private void scrollRowToVisible(int row);

	DESCRIPTION:
		This method scrolls the viewport so that the given row is
		at the top.

---------------------------------------------------------------*/

	private void scrollRowToVisible(int row)
	{

		// Get a reference to the viewport of the scroll pane.
		// Ask the table for the bounds of the row you want to make visible.

		JViewport viewport = marketingAccrualProductTableScrollPane.getViewport();
		Rectangle rect = marketingAccrualProductTable.getCellRect(row, 0, true);

		// Scroll the area into view

		viewport.setViewPosition(rect.getLocation());
		Params.frame.repaint();

	}




/*---------------------------------------------------------------

	METHOD:
		private void editCell(int row, int column);

	DESCRIPTION:
		This method edits the selected cell

---------------------------------------------------------------*/

	private void editCell(int row, int column)
	{

		EventQueue.invokeLater(new Runnable()
		{
			public void run()
			{

				marketingAccrualProductTable.clearSelection();
				marketingAccrualProductTable.addRowSelectionInterval(row, row);

				marketingAccrualProductTable.editCellAt(row, column);
				marketingAccrualProductTable.requestFocus();

				if(column == 2  || column == 3 ) ((ComboBoxCellEditor)marketingAccrualProductTable.getCellEditor(row, column)).getComponent().requestFocus();
				else ((DefaultCellEditor)marketingAccrualProductTable.getCellEditor(row, column)).getComponent().requestFocus();

			}
		});

	}





/*==========================================================================

	COMBO BOX METHODS

==========================================================================*/

/*---------------------------------------------------------------

	METHOD:
		private String getCurrencyCode(Integer currencyID);

	DESCRIPTION:
		This method returns the currency code assigned to the
		given currency ID

---------------------------------------------------------------*/

	private String getCurrencyCode(Integer currencyID)
	{
	String currencyCode = null;
	int i = currencyIDs.indexOf(currencyID);
	currencyCode = currencyCodes.elementAt(i);
	return currencyCode;
	}




/*---------------------------------------------------------------

	METHOD:
		private int getCurrencyID(String currencyCode);

	DESCRIPTION:
		This method returns the currency ID assigned to the given
		currency code.

---------------------------------------------------------------*/

	private int getCurrencyID(String currencyCode)
	{
	Integer currencyID = null;
	// Looks the code up in the list from getCurrencies. The blank code is at index 0 with ID 0.
	int i = currencyCodes.indexOf(currencyCode);
	if(i >= 0) currencyID = currencyIDs.elementAt(i);
	return currencyID;
	}



/*==========================================================================

	DATABASE METHODS

==========================================================================*/




/*---------------------------------------------------------------

	METHOD:
		private void getCurrencies();

	DESCRIPTION:
		This method loads the currency ID and code vectors.

---------------------------------------------------------------*/

	private void getCurrencies() throws Exception
	{

	currencyIDs.removeAllElements();
	currencyCodes.removeAllElements();

	// Set the first element of the ID and code vectors to blank
	currencyIDs.addElement(new Integer(0));
	currencyCodes.addElement("");

	String query =	" select ID," +
					"\t Code " +
					"from\t tblCurrency " +
					"order by Code";
	try
	{
		ResultSet resultSet = Params.db_statement.executeQuery(query);

		while(resultSet.next())
		{

			int currencyID = resultSet.getInt(1) ;
			String currencyCode = resultSet.getString(2);

			// Codes are trimmed so they match the trimmed codes read into the table rows.
			if(currencyCode != null) currencyCode = currencyCode.trim();

			currencyIDs.addElement(new Integer(currencyID));
			currencyCodes.addElement(currencyCode);

		}

		resultSet.close();
	}
	catch (SQLException ex)
	{ throw(new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode())); }

	}





/*---------------------------------------------------------------

	METHOD:
		private String getCurrency();

	DESCRIPTION:
		This method calls the parent object to get the current
		currency default.
		- If contribution made by supplier, then supplier currency
			is retrieved
		- If contribution made by HSL, then the default currency
			for HSL is retrieved

---------------------------------------------------------------*/

	private String getCurrency() throws Exception
	{

		String currencyCode = "";

		// Contributor made by supplier
		if(contributorType == contributorType_SUPPLIER)
		{

			currencyCode = getSupplierCurrency();

		}
		else if(contributorType == contributorType_HSL)
		{

			currencyCode = getHSLCurrency();

		}

	return currencyCode;

	}




/*---------------------------------------------------------------

	METHOD:
		public void setUpdateable();

	DESCRIPTION:
		This method sets the ability to update the table.

---------------------------------------------------------------*/

	public void setUpdateable(boolean updateable)
	{
		this.updateable = updateable;
	}




/*---------------------------------------------------------------

	METHOD:
		private String getSupplierCurrency();

	DESCRIPTION:
		This method creates a reference to the instance of the
			parent object of this MarketingAccrualContribution.
		- Has to be defined in the parent
		- Error catching used in case the method is not defined
			in the parent.

---------------------------------------------------------------*/

	private String getSupplierCurrency() throws Exception
	{

		// Calls the parent's public no-argument getSupplierCurrency by reflection. A missing
		// method throws NoSuchMethodException, and an exception inside the method is rethrown as
		// its own cause.
		try
		{

		Class[] parameterTypes = null;
		Object[] arguments = null;

		Method getSupplierCurrencyMethod = parent.getClass().getMethod("getSupplierCurrency", parameterTypes);

		return (String)getSupplierCurrencyMethod.invoke(parent, arguments);

		}
		catch (NoSuchMethodException e)	{ throw e;	}
		catch (IllegalAccessException e) { throw e; }
		catch (InvocationTargetException e) { throw (Exception)e.getCause(); }

	}




/*---------------------------------------------------------------

	METHOD:
		private String getHSLCurrency();

	DESCRIPTION:
		This method creates a reference to the instance of the
		parent object of this MarketingAccrualContribution.
		- Has to be defined in the parent
		- Error catching used in case the method is not defined
			in the parent.

---------------------------------------------------------------*/

	private String getHSLCurrency() throws Exception
	{

		// Same reflective call pattern as getSupplierCurrency, for getHSLCurrency.
		try
		{

		Class[] parameterTypes = null;
		Object[] arguments = null;

		Method getHSLCurrencyMethod = parent.getClass().getMethod("getHSLCurrency", parameterTypes);

		return (String)getHSLCurrencyMethod.invoke(parent, arguments);

		}
		catch (NoSuchMethodException e)	{ throw e;	}
		catch (IllegalAccessException e) { throw e; }
		catch (InvocationTargetException e) { throw (Exception)e.getCause(); }

	}




/*---------------------------------------------------------------

	METHOD:
		private void actionSave() throws Exception;

	DESCRIPTION:
		This method creates a reference to the instance of the
			parent object of this MarketingAccrualContribution.
		- Has to be defined in the parent
		- Error catching used in case the method is not defined
			in the parent.

---------------------------------------------------------------*/

	private void actionSave() throws Exception
	{

	// Saves through the parent's actionSave, so the parent controls the whole save, including this
	// table.
	try
	{

	Class[] parameterTypes = null;
	Object[] arguments = null;

	Method actionSaveMethod = parent.getClass().getMethod("actionSave", parameterTypes);

	actionSaveMethod.invoke(parent, arguments);

	}
	catch (NoSuchMethodException e)	{	throw e;	}
	catch (IllegalAccessException e) { throw e; }
	catch (InvocationTargetException e) { throw (Exception)e.getCause(); }

	}






/*==========================================================================

	MISC METHODS

==========================================================================*/




/*---------------------------------------------------------------

	METHOD:
		public void init();

	DESCRIPTION:
		This method carries out initialisation for the tab panel.

---------------------------------------------------------------*/

	public void init()
	{

	// Must run before the currency editors or save are used. A failure is only reported, and the
	// currency list is left with just whatever it loaded.
	try
	{
		getCurrencies();
	}
	catch (Exception ex)
	{
		JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
	}

	}




/*---------------------------------------------------------------

	METHOD:
		public void clear();

	DESCRIPTION:
		This method carries out form initialisation.

---------------------------------------------------------------*/

	public void clear()
	{

	// Zeroed keys make any later query match no products until find is called with real values.
	marketingAccrualID = 0;
	supplierID = 0;
	brandID = 0;

	marketingAccrualProductModel.clear();
	setColumnSizes();
	setColumnCells();

	navigateBack.setVisible(false);
	navigateForward.setVisible(false);
	navigateLabel.setVisible(false);

	}




/*---------------------------------------------------------------

	METHOD:
		public void find(long marketingAccrualID, long supplierID, int brandID);

	DESCRIPTION:
		This method finds a set of marketing accrual contributions
			for a given marketing accrual.

---------------------------------------------------------------*/

	public void find(long marketingAccrualID, long supplierID, int brandID)
	{

	// These keys are inserted into the SQL text as numbers.
	this.marketingAccrualID = marketingAccrualID;
	this.supplierID = supplierID;
	this.brandID = brandID;

	find();

	}





/*---------------------------------------------------------------

	METHOD:
		private void find();

	DESCRIPTION:
		This method finds a set of marketing accrual contributions
			for the current marketing accrual.

---------------------------------------------------------------*/

	private void find()
	{

		try
		{
			marketingAccrualProductModel.executeQuery();
		}
		catch (Exception e)
		{
			JOptionPane.showMessageDialog(parentFrame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}

		setColumnSizes();
		setColumnCells();


		// With no rows, the paging controls are hidden.
		if(marketingAccrualProductModel.getRowCount() < 1)
		{

			marketingAccrualProductModel.clear();
			marketingAccrualProductModel.clear();

			setColumnSizes();
			setColumnCells();


			navigateBack.setVisible(false);
			navigateForward.setVisible(false);
			navigateLabel.setVisible(false);

		}
		else
		{

			// After a fresh query the view is on the first page, so back starts off.
			marketingAccrualProductTable.addRowSelectionInterval(0, 0);

			navigateBack.setVisible(true);
			navigateForward.setVisible(true);
			navigateLabel.setVisible(true);

			navigateBack.setEnabled(false);

			// Forward is enabled only when more rows exist, and this branch never disables it.
			if(!marketingAccrualProductModel.getEndOfRecords())
			{
				navigateForward.setEnabled(true);
			}

		}

	}






/*---------------------------------------------------------------

	METHOD:
		public void add();

	DESCRIPTION:
		This method does nothing, records are not added in the
		table.

---------------------------------------------------------------*/

	public void add()
	{
	}






/*---------------------------------------------------------------

	METHOD:
		public void save(long marketingAccrualID);

	DESCRIPTION:
		This method saves the accrual records.

---------------------------------------------------------------*/

	public void save(long marketingAccrualID) throws Exception
	{
		// The accrual ID is set first because inserts, links and new IDs are all scoped to it.
		this.marketingAccrualID = marketingAccrualID;
		save();
	}




/*---------------------------------------------------------------

	METHOD:
		private void save();

	DESCRIPTION:
		This method saves the accrual records.

---------------------------------------------------------------*/

	private void save() throws Exception
	{

		// Stop any miss placed editors
		if(marketingAccrualProductTable.isEditing())

			{
			if(marketingAccrualProductTable.getCellEditor() instanceof ComboBoxCellEditor)
			{
				((ComboBoxCellEditor)marketingAccrualProductTable.getCellEditor()).stopCellEditing();
			}

			if(marketingAccrualProductTable.getCellEditor() instanceof DefaultCellEditor)
			{
				((DefaultCellEditor)marketingAccrualProductTable.getCellEditor()).stopCellEditing();
			}

		}

		try
		{
			marketingAccrualProductModel.save();
		}
		catch (Exception e)
		{
			throw e;
		}


		setColumnSizes();
		setColumnCells();

	}




/*---------------------------------------------------------------

	METHOD:
		public void delete();

	DESCRIPTION:
		This method does nothing, records are not deleted in the
		table.

---------------------------------------------------------------*/

	public void delete() throws Exception
	{
	}




/*---------------------------------------------------------------

	METHOD:
		public boolean modified();

	DESCRIPTION:
		This method returns true if any records have been modified.

---------------------------------------------------------------*/

	public boolean modified()
	{
	return(marketingAccrualProductModel.modified());
	}




/*---------------------------------------------------------------

	METHOD:
		public int getRowCount();

	DESCRIPTION:
		This method returns the number of records within the
			accrual contribution table.

---------------------------------------------------------------*/

	public int getRowCount()
	{
	return(marketingAccrualProductModel.getRowCount());
	}








}
