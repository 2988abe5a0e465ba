/*
 * Edits, per product, the recyclability data of each packaging material in the
 * tblProductRecyclability table, which holds one row per product, item and material code. The
 * outer panel builds fifteen Recycling sub-panels, each tied to one item/material pair, and shows
 * them in four tabs. find reads every row of the product and routes each row to the sub-panel
 * whose pair matches. save and modified are passed on to each sub-panel, which queries, inserts or
 * updates its own row through the shared Params.db_statement. The static
 * updateProductRecyclability seeds default rows for all thirty-two item/material pairs and
 * commits. Yes/No flags are converted between combo-box indexes and stored codes through two
 * parallel arrays.
 */
package com.welrira.hsl;

import com.welrira.textfields.AmountField;
import com.welrira.textfields.TextField;
import com.welrira.utils.StringManager;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.border.EmptyBorder;

/**
 * The panel owns one Recycling component per supported item/material pair. Fifteen of the
 * thirty-two possible pairs have a component, so rows stored for other pairs are neither shown nor
 * saved here.
 */
class ProductRecyclability extends JPanel
{
	// fields
	private Object parent;
	private JFrame parentFrame;
	/**
	 * The product whose rows are read by modified(). It is set by find(long) and save, and clear()
	 * resets it to 0.
	 */
	private long productID;
	/**
	 * Pushed down to every component by setUpdateable. It starts as true.
	 */
	private boolean updateable = true;

	// constants
	public static final String[] items =
	{"Bottle Packaging",
	 "Inner Case Packaging",
	 "Outer Case Packaging",
	 "Pallet Packaging"};

	/**
	 * These codes are positions in items, and they are also the values stored in the Item column.
	 * Reordering items would change the meaning of existing rows.
	 */
	public static final int item_BOTTLE = 0;
	public static final int item_INNER_CASE = 1;
	public static final int item_OUTER_CASE = 2;
	public static final int item_PALLET = 3;

	public static final String[] materials =
	{"Glass",
	 "Paper / Cardboard",
	 "Aluminium",
	 "Cork",
	 "Plastic",
	 "Wood",
	 "Steel",
	 "Wax"};

	/**
	 * These codes are positions in materials and the values stored in the Material column. Each
	 * Recycling uses its code to pick its label text and to build its WHERE clause.
	 */
	public static final int material_GLASS = 0;
	public static final int material_PAPER = 1;
	public static final int material_ALUMINIUM = 2;
	public static final int material_CORK = 3;
	public static final int material_PLASTIC = 4;
	public static final int material_WOOD = 5;
	public static final int material_STEEL = 6;
	public static final int material_WAX = 7;

	/**
	 * Combo-box entries for the three flag columns. Index i in this array pairs with index i in
	 * booleanDBValues.
	 */
	private static final String[] booleanValues = new String[]{"", "Yes", "No"};
	/**
	 * The codes stored in the database for the combo indexes above. Index 1 is stored as "T" and
	 * index 2 as "F".
	 */
	private static final String[] booleanDBValues = new String[]{"", "T", "F"};

	// components
	private Recycling bottleGlassRecycling;
	/**
	 * Each field is named for its item and material. The same fifteen fields are visited one by
	 * one in setUpdateable, clear, save and modified, so adding a pair means editing every one of
	 * those methods and find.
	 */
	private Recycling bottlePaperRecycling;
	private Recycling bottleAluminiumRecycling;
	private Recycling bottleCorkRecycling;
	private Recycling bottlePlasticRecycling;
	private Recycling bottleWoodRecycling;
	private Recycling bottleSteelRecycling;
	private Recycling bottleWaxRecycling;
	private Recycling innerCasePaperRecycling;
	private Recycling innerCasePlasticRecycling;
	private Recycling innerCaseWoodRecycling;
	private Recycling outerCasePaperRecycling;
	private Recycling outerCasePlasticRecycling;
	private Recycling palletWoodRecycling;
	private Recycling palletPlasticRecycling;

	/**
	 * The layout is built at once, so every Recycling field exists before any other method is
	 * called on this panel.
	 */
	ProductRecyclability(Object parent, JFrame parentFrame)
	{
		this.parent = parent;
		this.parentFrame = parentFrame;
		setupPanel();
	}

	/**
	 * This method converts the input (a boolean DB value) to
	 * the index of an item in booleanValues
	 *
	 * @param booleanDBValue a boolean DB value
	 *
	 * @return the index of the booleanValue associated to the DB value.
	 */
	private static int getBooleanValueIndex(String booleanDBValue)
	{
	// The lookup is a linear scan with case-sensitive equals. A null input returns 0 and so does
	// an unmatched code, so "T" gives 1, "F" gives 2, and "t" falls back to 0, the blank entry.
	int index;

		index = 0;
		if (booleanDBValue == null)
		{
			return(index);
		}

		for (int i=0; i<booleanDBValues.length; i++)
		{
			if (booleanDBValues[i].equals(booleanDBValue))
			{
				index = i;
				break;
			}
		}
		return(index);
	}

	/**
	 * This method converts the input (the index of one of booleanValues) to
	 * an item in booleanDBValues
	 *
	 * @return a SQL string for the input index.
	 */
	private static String getBooleanDBValue(int booleanValueIndex)
	{
	String dbValue;

		// The index comes straight from a combo's getSelectedIndex. A value outside 0 to 2, such
		// as the -1 of a combo with no selection, throws ArrayIndexOutOfBoundsException.
		dbValue = booleanDBValues[booleanValueIndex];
		if (dbValue != null)
		{
			// The code is passed through StringManager.SQLStringFormat and wrapped in single
			// quotes, so the result can be concatenated into SQL as a literal. For example, index
			// 1 picks "T" and yields it formatted and quoted.
			dbValue = "'"+StringManager.SQLStringFormat(dbValue)+"'";
		}
		return(dbValue);
	}

	/**
	 * setupPanel method
	 */
	private void setupPanel()
	{
	JPanel bottlePanel;
	JPanel innerCasePanel;
	JPanel outerCasePanel;
	JPanel palletPanel;
	JTabbedPane pane;
	EmptyBorder emptyBorder;

		// Only these pairs get a component. The item and material codes given here decide which
		// database row each component reads and writes.
		bottleGlassRecycling = new Recycling(item_BOTTLE, material_GLASS);
		bottlePaperRecycling = new Recycling(item_BOTTLE, material_PAPER);
		bottleAluminiumRecycling = new Recycling(item_BOTTLE, material_ALUMINIUM);
		bottleCorkRecycling = new Recycling(item_BOTTLE, material_CORK);
		bottlePlasticRecycling = new Recycling(item_BOTTLE, material_PLASTIC);
		bottleWoodRecycling = new Recycling(item_BOTTLE, material_WOOD);
		bottleSteelRecycling = new Recycling(item_BOTTLE, material_STEEL);
		bottleWaxRecycling = new Recycling(item_BOTTLE, material_WAX);
		innerCasePaperRecycling = new Recycling(item_INNER_CASE, material_PAPER);
		innerCasePlasticRecycling = new Recycling(item_INNER_CASE, material_PLASTIC);
		innerCaseWoodRecycling = new Recycling(item_INNER_CASE, material_WOOD);
		outerCasePaperRecycling = new Recycling(item_OUTER_CASE, material_PAPER);
		outerCasePlasticRecycling = new Recycling(item_OUTER_CASE, material_PLASTIC);
		palletWoodRecycling = new Recycling(item_PALLET, material_WOOD);
		palletPlasticRecycling = new Recycling(item_PALLET, material_PLASTIC);

		bottlePanel = new JPanel();
		// GridLayout with a non-zero row count works out the columns from the component count. The
		// eight bottle components in four rows give two columns of four, and the 4 passed as the
		// column count is ignored.
		bottlePanel.setLayout(new GridLayout(4, 4, 50, 10));
		bottlePanel.add(bottleGlassRecycling);
		bottlePanel.add(bottlePaperRecycling);
		bottlePanel.add(bottleAluminiumRecycling);
		bottlePanel.add(bottleCorkRecycling);
		bottlePanel.add(bottlePlasticRecycling);
		bottlePanel.add(bottleWoodRecycling);
		bottlePanel.add(bottleSteelRecycling);
		bottlePanel.add(bottleWaxRecycling);
		emptyBorder = new EmptyBorder(5, 10, 5, 5);
		bottlePanel.setBorder(emptyBorder);

		innerCasePanel = new JPanel();
		// A zero column count lets GridLayout compute columns. Four cells in four rows give one
		// column, so the components are stacked vertically.
		innerCasePanel.setLayout(new GridLayout(4, 0, 50, 10));
		innerCasePanel.add(innerCasePaperRecycling);
		innerCasePanel.add(innerCasePlasticRecycling);
		innerCasePanel.add(innerCaseWoodRecycling);
		// Blank labels fill the unused cells of the four-row grid, giving this tab the same four
		// cells as the others.
		innerCasePanel.add(new JLabel());
		emptyBorder = new EmptyBorder(5, 10, 5, 5);
		innerCasePanel.setBorder(emptyBorder);

		outerCasePanel = new JPanel();
		outerCasePanel.setLayout(new GridLayout(4, 0, 50, 10));
		outerCasePanel.add(outerCasePaperRecycling);
		outerCasePanel.add(outerCasePlasticRecycling);
		outerCasePanel.add(new JLabel());
		outerCasePanel.add(new JLabel());
		emptyBorder = new EmptyBorder(5, 10, 5, 5);
		outerCasePanel.setBorder(emptyBorder);

		palletPanel = new JPanel();
		palletPanel.setLayout(new GridLayout(4, 0, 50, 10));
		palletPanel.add(palletWoodRecycling);
		palletPanel.add(palletPlasticRecycling);
		palletPanel.add(new JLabel());
		palletPanel.add(new JLabel());
		emptyBorder = new EmptyBorder(5, 10, 5, 5);
		palletPanel.setBorder(emptyBorder);

		// The tab titles are read from items by code, so each tab's title matches the item its
		// components save under.
		pane = new JTabbedPane();
		pane.add(items[item_BOTTLE], bottlePanel);
		pane.add(items[item_INNER_CASE], innerCasePanel);
		pane.add(items[item_OUTER_CASE], outerCasePanel);
		pane.add(items[item_PALLET], palletPanel);

		// A left-aligned FlowLayout gives the tabbed pane its preferred size instead of stretching
		// it to fill this panel.
		setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		add(pane);

		emptyBorder = new EmptyBorder(5, 5, 5, 5);
		setBorder(emptyBorder);
	}

	/**
	 * setUpdateable method
	 *
	 * @param updateable the updateable value to assign
	 */
	public void setUpdateable(boolean updateable)
	{
		// Each component applies the flag to its own text fields and combo boxes, so all fifteen
		// must be reached here.
		this.updateable = updateable;
		bottleGlassRecycling.setUpdateable(this.updateable);
		bottlePaperRecycling.setUpdateable(this.updateable);
		bottleAluminiumRecycling.setUpdateable(this.updateable);
		bottleCorkRecycling.setUpdateable(this.updateable);
		bottlePlasticRecycling.setUpdateable(this.updateable);
		bottleWoodRecycling.setUpdateable(this.updateable);
		bottleSteelRecycling.setUpdateable(this.updateable);
		bottleWaxRecycling.setUpdateable(this.updateable);
		innerCasePaperRecycling.setUpdateable(this.updateable);
		innerCasePlasticRecycling.setUpdateable(this.updateable);
		innerCaseWoodRecycling.setUpdateable(this.updateable);
		outerCasePaperRecycling.setUpdateable(this.updateable);
		outerCasePlasticRecycling.setUpdateable(this.updateable);
		palletWoodRecycling.setUpdateable(this.updateable);
		palletPlasticRecycling.setUpdateable(this.updateable);
	}

	/**
	 * init method
	 */
	public void init()
	{
	}

	/**
	 * clear method
	 */
	public void clear()
	{
		// Resetting the product to 0 makes a later modified() compare against the rows of product
		// 0.
		productID = 0;
		bottleGlassRecycling.clear();
		bottlePaperRecycling.clear();
		bottleAluminiumRecycling.clear();
		bottleCorkRecycling.clear();
		bottlePlasticRecycling.clear();
		bottleWoodRecycling.clear();
		bottleSteelRecycling.clear();
		bottleWaxRecycling.clear();
		innerCasePaperRecycling.clear();
		innerCasePlasticRecycling.clear();
		innerCaseWoodRecycling.clear();
		outerCasePaperRecycling.clear();
		outerCasePlasticRecycling.clear();
		palletWoodRecycling.clear();
		palletPlasticRecycling.clear();
	}

	/**
	 * find method
	 *
	 * @param productID the product record identifier
	 */
	public void find(long productID)
	throws Exception
	{
		// The product is stored first because the private find() and later modified() calls both
		// build their queries from this field.
		this.productID = productID;
		find();
	}

	/**
	 * find method
	 */
	private void find()
	throws Exception
	{
	String query;
	ResultSet resultSet;
	int item;
	int material;
	String typeOfPlastic;
	float preConsumerRecycledContent;
	float postConsumerRecycledContent;
	String renewableSource;
	String onPackRecyclingLabelDisplayed;
	String greenDotSymbol;

		// Every row of the product is fetched in one query, whatever its item and material.
		// Components whose pair has no row keep whatever they already showed, so a prior clear()
		// is needed to avoid showing values from an earlier product.
		query = " select Item,        " +
				"Material,        " +
				"TypeOfPlastic,        " +
				"PreConsumerRecycledContent,        " +
				"PostConsumerRecycledContent,        " +
				"RenewableSource,        " +
				"OnPackRecyclingLabelDisplayed,        " +
				"GreenDotSymbol " +
				"from   tblProductRecyclability " +
				"where  ProductID = "+productID;
		try
		{
			resultSet = Params.db_statement.executeQuery(query);
			// Rows are routed by the Item code first and then by the Material code. A row whose
			// pair has no component, such as inner case glass, matches no branch and is skipped.
			while (resultSet.next() == true)
			{
				item = resultSet.getInt(1);
				material = resultSet.getInt(2);
				typeOfPlastic = resultSet.getString(3);
				preConsumerRecycledContent = resultSet.getFloat(4);
				postConsumerRecycledContent = resultSet.getFloat(5);
				renewableSource = resultSet.getString(6);
				onPackRecyclingLabelDisplayed = resultSet.getString(7);
				greenDotSymbol = resultSet.getString(8);
				// A null TypeOfPlastic becomes an empty string so the text field never receives
				// null. Trimming removes padding that a fixed-width column may add.
				if (typeOfPlastic != null)
				{
					typeOfPlastic = typeOfPlastic.trim();
				}
				else
				{
					typeOfPlastic = "";
				}
				if (item == item_BOTTLE)
				{
					if (material == material_GLASS)
					{
						bottleGlassRecycling.find(typeOfPlastic, preConsumerRecycledContent, postConsumerRecycledContent, renewableSource, onPackRecyclingLabelDisplayed, greenDotSymbol);
					}
					else if (material == material_PAPER)
					{
						bottlePaperRecycling.find(typeOfPlastic, preConsumerRecycledContent, postConsumerRecycledContent, renewableSource, onPackRecyclingLabelDisplayed, greenDotSymbol);
					}
					else if (material == material_ALUMINIUM)
					{
						bottleAluminiumRecycling.find(typeOfPlastic, preConsumerRecycledContent, postConsumerRecycledContent, renewableSource, onPackRecyclingLabelDisplayed, greenDotSymbol);
					}
					else if (material == material_CORK)
					{
						bottleCorkRecycling.find(typeOfPlastic, preConsumerRecycledContent, postConsumerRecycledContent, renewableSource, onPackRecyclingLabelDisplayed, greenDotSymbol);
					}
					else if (material == material_PLASTIC)
					{
						bottlePlasticRecycling.find(typeOfPlastic, preConsumerRecycledContent, postConsumerRecycledContent, renewableSource, onPackRecyclingLabelDisplayed, greenDotSymbol);
					}
					else if (material == material_WOOD)
					{
						bottleWoodRecycling.find(typeOfPlastic, preConsumerRecycledContent, postConsumerRecycledContent, renewableSource, onPackRecyclingLabelDisplayed, greenDotSymbol);
					}
					else if (material == material_STEEL)
					{
						bottleSteelRecycling.find(typeOfPlastic, preConsumerRecycledContent, postConsumerRecycledContent, renewableSource, onPackRecyclingLabelDisplayed, greenDotSymbol);
					}
					else if (material == material_WAX)
					{
						bottleWaxRecycling.find(typeOfPlastic, preConsumerRecycledContent, postConsumerRecycledContent, renewableSource, onPackRecyclingLabelDisplayed, greenDotSymbol);
					}
				}
				else if (item == item_INNER_CASE)
				{
					if (material == material_PAPER)
					{
						innerCasePaperRecycling.find(typeOfPlastic, preConsumerRecycledContent, postConsumerRecycledContent, renewableSource, onPackRecyclingLabelDisplayed, greenDotSymbol);
					}
					else if (material == material_PLASTIC)
					{
						innerCasePlasticRecycling.find(typeOfPlastic, preConsumerRecycledContent, postConsumerRecycledContent, renewableSource, onPackRecyclingLabelDisplayed, greenDotSymbol);
					}
					else if (material == material_WOOD)
					{
						innerCaseWoodRecycling.find(typeOfPlastic, preConsumerRecycledContent, postConsumerRecycledContent, renewableSource, onPackRecyclingLabelDisplayed, greenDotSymbol);
					}
				}
				else if (item == item_OUTER_CASE)
				{
					if (material == material_PAPER)
					{
						outerCasePaperRecycling.find(typeOfPlastic, preConsumerRecycledContent, postConsumerRecycledContent, renewableSource, onPackRecyclingLabelDisplayed, greenDotSymbol);
					}
					else if (material == material_PLASTIC)
					{
						outerCasePlasticRecycling.find(typeOfPlastic, preConsumerRecycledContent, postConsumerRecycledContent, renewableSource, onPackRecyclingLabelDisplayed, greenDotSymbol);
					}
				}
				else if (item == item_PALLET)
				{
					if (material == material_WOOD)
					{
						palletWoodRecycling.find(typeOfPlastic, preConsumerRecycledContent, postConsumerRecycledContent, renewableSource, onPackRecyclingLabelDisplayed, greenDotSymbol);
					}
					else if (material == material_PLASTIC)
					{
						palletPlasticRecycling.find(typeOfPlastic, preConsumerRecycledContent, postConsumerRecycledContent, renewableSource, onPackRecyclingLabelDisplayed, greenDotSymbol);
					}
				}
			}
			// The result set is closed only after the loop completes. If an exception is thrown
			// inside the loop, the close is skipped.
			resultSet.close();
		}
		catch (SQLException ex)
		{
			// SQL errors are rethrown as a plain Exception whose message carries the SQL state and
			// vendor error code. The same message format is used by every database call in this
			// panel.
			throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
		}
		catch (Exception ex)
		{
			throw ex;
		}
	}

	/**
	 * add method
	 */
	public void add()
	{
	}

	/**
	 * save method
	 *
	 * @param productID the product id
	 */
	public void save(long productID)
	throws Exception
	{
		// Each component checks for its own row and then inserts or updates it, with fifteen
		// separate round trips. Neither this method nor Recycling.save commits.
		this.productID =  productID;
		bottleGlassRecycling.save(this.productID);
		bottlePaperRecycling.save(this.productID);
		bottleAluminiumRecycling.save(this.productID);
		bottleCorkRecycling.save(this.productID);
		bottlePlasticRecycling.save(this.productID);
		bottleWoodRecycling.save(this.productID);
		bottleSteelRecycling.save(this.productID);
		bottleWaxRecycling.save(this.productID);
		innerCasePaperRecycling.save(this.productID);
		innerCasePlasticRecycling.save(this.productID);
		innerCaseWoodRecycling.save(this.productID);
		outerCasePaperRecycling.save(this.productID);
		outerCasePlasticRecycling.save(this.productID);
		palletWoodRecycling.save(this.productID);
		palletPlasticRecycling.save(this.productID);
	}

	/**
	 * delete method
	 */
	public void delete()
	throws Exception
	{

	}

	/**
	 * modified method
	 *
	 * @return true if one or more components have been modified, false otherwise
	 */
	public boolean modified()
	{
	boolean modifiedFlag;

		// Every component is checked even after one reports a change, so one modified() call runs
		// fifteen queries.
		modifiedFlag = false;
		if (bottleGlassRecycling.modified(productID) == true)
		{
			modifiedFlag = true;
		}
		if (bottlePaperRecycling.modified(productID) == true)
		{
			modifiedFlag = true;
		}
		if (bottleAluminiumRecycling.modified(productID) == true)
		{
			modifiedFlag = true;
		}
		if (bottleCorkRecycling.modified(productID) == true)
		{
			modifiedFlag = true;
		}
		if (bottlePlasticRecycling.modified(productID) == true)
		{
			modifiedFlag = true;
		}
		if (bottleWoodRecycling.modified(productID) == true)
		{
			modifiedFlag = true;
		}
		if (bottleSteelRecycling.modified(productID) == true)
		{
			modifiedFlag = true;
		}
		if (bottleWaxRecycling.modified(productID) == true)
		{
			modifiedFlag = true;
		}
		if (innerCasePaperRecycling.modified(productID) == true)
		{
			modifiedFlag = true;
		}
		if (innerCasePlasticRecycling.modified(productID) == true)
		{
			modifiedFlag = true;
		}
		if (innerCaseWoodRecycling.modified(productID) == true)
		{
			modifiedFlag = true;
		}
		if (outerCasePaperRecycling.modified(productID) == true)
		{
			modifiedFlag = true;
		}
		if (outerCasePlasticRecycling.modified(productID) == true)
		{
			modifiedFlag = true;
		}
		if (palletWoodRecycling.modified(productID) == true)
		{
			modifiedFlag = true;
		}
		if (palletPlasticRecycling.modified(productID) == true)
		{
			modifiedFlag = true;
		}
		return(modifiedFlag);
	}

	/**
	 * actionSave method
	 */
	private void actionSave()
	throws Exception
	{
	Class[] parameterTypes;
	Object[] arguments;
	Method actionSaveMethod;

		try
		{
			// A null parameterTypes array is treated by getMethod as an empty one, so this looks
			// up a public no-argument actionSave on the parent's class.
			parameterTypes =  null;
			arguments = null;
			actionSaveMethod = parent.getClass().getMethod("actionSave", parameterTypes);
			actionSaveMethod.invoke(parent, arguments);
		}
		catch (NoSuchMethodException ex)
		{
			throw ex;
		}
		catch (IllegalAccessException ex)
		{
			throw ex;
		}
		catch (InvocationTargetException ex)
		{
			// The invoked method's own exception is unwrapped from InvocationTargetException, so
			// callers see the parent's original error rather than the reflection wrapper.
			throw((Exception)ex.getCause());
		}
	}

	/**
	 * updateProductRecyclability method.
	 * Inserts a default row for each combination of packaging item
	 * and material that doesn't exist yet for the product, then commits.
	 *
	 * @param productID the product id
	 */
	public static void updateProductRecyclability(long productID) throws Exception
	{
	boolean exists;
	String select;
	ResultSet resultSet;
	String saveStatement;

		// The nested loops cover every item code 0 to 3 and every material code 0 to 7, thirty-two
		// pairs in all. This includes pairs that have no Recycling component.
		for (int item=0; item<items.length; item++)
		{
			for (int material=0; material<materials.length; material++)
			{
				exists = false;
				// The existence check makes the method repeatable. Rows already present, filled or
				// not, are left untouched and only missing pairs are inserted.
				select =  " select 0 " +
						  "from   tblProductRecyclability " +
						  "where  ProductID = "+productID+" "+
						  "and    Item = "+item+" "+
						  "and    Material = "+material;
				try
				{
					resultSet = Params.db_statement.executeQuery(select);
					if (resultSet.next() == true)
					{
						exists = true;
					}
					resultSet.close();
				}
				catch (SQLException ex)
				{
					throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
				}
				if (exists == true)
				{
					continue;
				}
				// Concatenating the null literal into a String yields the text null, so
				// TypeOfPlastic and the three flag columns are inserted as SQL NULL. For example,
				// product 7, item 1, material 4 yields "values (7,1,4,null,0,0,null,null,null)".
				saveStatement = " insert into tblProductRecyclability\t" +
								"(ProductID,    " +
								"Item,    " +
								"Material,    " +
								"TypeOfPlastic," +
								"\t PreConsumerRecycledContent," +
								"\t PostConsumerRecycledContent," +
								"\t RenewableSource," +
								"\t OnPackRecyclingLabelDisplayed," +
								"\t GreenDotSymbol) "+
								"values " +
								"("+
								productID+","+
								item+","+
								material+","+
								null+","+
								0+","+
								0+","+
								null+","+
								null+","+
								null+
								")";
				try
				{
					Params.db_statement.executeUpdate(saveStatement);
				}
				catch (SQLException ex)
				{
					throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
				}
				catch (Exception ex)
				{
					throw ex;
				}
			}
		}
		try
		{
			// A single commit follows all inserts, so the seeded rows become permanent together. A
			// failed commit triggers a rollback whose own failure is ignored, so the original
			// error is the one reported.
			Params.db.commit();
		}
		catch (SQLException ex)
		{
			try
			{
				Params.db.rollback();
			}
			catch (SQLException ignore)
			{
			}
			throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
		}
		catch (Exception ex)
		{
			try
			{
				Params.db.rollback();
			}
			catch (SQLException ignore)
			{
			}
			throw ex;
		}
	}

	/**
	 * A component class for product recycling
	 * Note that the recycling component class is static
	 * and therefore can't access to the parent fields
	 */
	public static class Recycling extends JPanel
	{
	/**
	 * The pair codes of this component. They select its database row and are fixed at
	 * construction.
	 */
	private int item;
	private int material;
	private JLabel materialLabel;
	private TextField typeOfPlastic;
	private AmountField preConsumerRecycledContent;
	private AmountField postConsumerRecycledContent;
	private JComboBox renewableSource;
	private JComboBox onPackRecyclingLabelDisplayed;
	private JComboBox greenDotSymbol;

		/**
		 * Constructor for Recycling instances
		 *
		 * @param item the item
		 * @param material the material
		 */
		Recycling(int item, int material)
		{
			super();
			materialLabel = new JLabel();
			typeOfPlastic =  new TextField(15);
			preConsumerRecycledContent = new AmountField(4);
			postConsumerRecycledContent = new AmountField(4);
			renewableSource = new JComboBox(booleanValues);
			onPackRecyclingLabelDisplayed = new JComboBox(booleanValues);
			greenDotSymbol = new JComboBox(booleanValues);
			this.item = item;
			this.material = material;
			// The label is looked up by material code, so the constructor requires a code from 0
			// to 7. Only plastic gets the " type: " suffix, because only plastic shows the
			// type-of-plastic field beside it.
			materialLabel.setText(materials[this.material]);
			if (this.material == material_PLASTIC)
			{
				materialLabel.setText(materials[this.material]+" type: ");
			}
			materialLabel.setFont(materialLabel.getFont().deriveFont(Font.BOLD));
			setupPanel();
		}

		/**
		 * setupPanel method
		 */
		private void setupPanel()
		{
		JPanel materialPanel;
		JPanel preConsumerRecycledContentPanel;
		JPanel postConsumerRecycledContentPanel;
		JPanel renewableSourcePanel;
		JPanel onPackRecyclingLabelDisplayedPanel;
		JPanel greenDotSymbolPanel;
		JPanel labelsPanel;
		JPanel fieldsPanel;
		JPanel detailsPanel;

			// The combo boxes keep their natural width but are forced to a height of 20 pixels.
			renewableSource.setPreferredSize(new Dimension((int)renewableSource.getPreferredSize().getWidth(), 20));
			onPackRecyclingLabelDisplayed.setPreferredSize(new Dimension((int)onPackRecyclingLabelDisplayed.getPreferredSize().getWidth(), 20));
			greenDotSymbol.setPreferredSize(new Dimension((int)greenDotSymbol.getPreferredSize().getWidth(), 20));

			materialPanel = new JPanel();
			materialPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
			materialPanel.add(materialLabel);
			// The type-of-plastic field is added to the layout only for plastic. Other materials
			// still hold the field, and find and save still read and write its text.
			if (material == material_PLASTIC)
			{
				materialPanel.add(typeOfPlastic);
			}
			preConsumerRecycledContentPanel = new JPanel();
			preConsumerRecycledContentPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
			preConsumerRecycledContentPanel.add(preConsumerRecycledContent);
			preConsumerRecycledContentPanel.add(new JLabel("%"));
			postConsumerRecycledContentPanel = new JPanel();
			postConsumerRecycledContentPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
			postConsumerRecycledContentPanel.add(postConsumerRecycledContent);
			postConsumerRecycledContentPanel.add(new JLabel("%"));
			renewableSourcePanel = new JPanel();
			renewableSourcePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
			renewableSourcePanel.add(renewableSource);
			onPackRecyclingLabelDisplayedPanel = new JPanel();
			onPackRecyclingLabelDisplayedPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
			onPackRecyclingLabelDisplayedPanel.add(onPackRecyclingLabelDisplayed);
			greenDotSymbolPanel = new JPanel();
			greenDotSymbolPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
			greenDotSymbolPanel.add(greenDotSymbol);

			labelsPanel = new JPanel();
			// Labels and their fields are placed in two parallel five-row grids. Row i of
			// labelsPanel names row i of fieldsPanel, so both grids must change together.
			labelsPanel.setLayout(new GridLayout(5, 0, 0, 7));
			labelsPanel.add(new JLabel("Pre-consumer recycled content: "));
			labelsPanel.add(new JLabel("Post-consumer recycled content: "));
			labelsPanel.add(new JLabel("Renewable source: "));
			labelsPanel.add(new JLabel("On pack recycling label displayed: "));
			labelsPanel.add(new JLabel("Green dot symbol: "));
			fieldsPanel = new JPanel();
			fieldsPanel.setLayout(new GridLayout(5, 0, 0, 3));
			fieldsPanel.add(preConsumerRecycledContentPanel);
			fieldsPanel.add(postConsumerRecycledContentPanel);
			fieldsPanel.add(renewableSourcePanel);
			fieldsPanel.add(onPackRecyclingLabelDisplayedPanel);
			fieldsPanel.add(greenDotSymbolPanel);
			detailsPanel = new JPanel();
			detailsPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
			detailsPanel.add(labelsPanel);
			detailsPanel.add(fieldsPanel);

			// The material heading sits above the label and field block, with a 3-pixel vertical
			// gap between them.
			setLayout(new BorderLayout(0, 3));
			add(materialPanel, BorderLayout.NORTH);
			add(detailsPanel, BorderLayout.CENTER);
		}

		/**
		 * setUpdateable method
		 *
		 * @param updateable the updateable value to assign
		 */
		public void setUpdateable(boolean updateable)
		{
			// Text fields are made read-only, not disabled, while the combo boxes are disabled, so
			// locked text stays selectable.
			typeOfPlastic.setEditable(updateable);
			preConsumerRecycledContent.setEditable(updateable);
			postConsumerRecycledContent.setEditable(updateable);
			renewableSource.setEnabled(updateable);
			onPackRecyclingLabelDisplayed.setEnabled(updateable);
			greenDotSymbol.setEnabled(updateable);
		}

		/**
		 * clear method
		 */
		public void clear()
		{
			typeOfPlastic.setText("");
			try
			{
				// Any exception from setAmount("") is ignored, so clear always goes on to reset
				// the remaining fields.
				preConsumerRecycledContent.setAmount("");
			}
			catch (Exception ignore)
			{
			}
			try
			{
				postConsumerRecycledContent.setAmount("");
			}
			catch (Exception ignore)
			{
			}
			// Index 0 is the blank entry, and it also matches what getBooleanValueIndex returns
			// for a null or unknown code.
			renewableSource.setSelectedIndex(0);
			onPackRecyclingLabelDisplayed.setSelectedIndex(0);
			greenDotSymbol.setSelectedIndex(0);
		}

		/**
		 * find method
		 *
		 * @param typeOfPlastic the type of plastic
		 * @param preConsumerRecycledContent the pre-consumer recycled content
		 * @param postConsumerRecycledContent the post-consumer recycled content
		 * @param renewableSource the renewable source
		 * @param onPackRecyclingLabelDisplayed on pack recycling label displayed
		 * @param greenDotSymbol the green dot symbol
		 */
		public void find(String typeOfPlastic,
						 float preConsumerRecycledContent,
						 float postConsumerRecycledContent,
						 String renewableSource,
						 String onPackRecyclingLabelDisplayed,
						 String greenDotSymbol)
		{
			this.typeOfPlastic.setText(typeOfPlastic);
			this.preConsumerRecycledContent.setAmount(preConsumerRecycledContent);
			this.postConsumerRecycledContent.setAmount(postConsumerRecycledContent);
			// Flag codes become combo indexes, so a null or unrecognised stored code shows as the
			// blank entry.
			this.renewableSource.setSelectedIndex(getBooleanValueIndex(renewableSource));
			this.onPackRecyclingLabelDisplayed.setSelectedIndex(getBooleanValueIndex(onPackRecyclingLabelDisplayed));
			this.greenDotSymbol.setSelectedIndex(getBooleanValueIndex(greenDotSymbol));
		}

		/**
		 * save method
		 *
		 * @param productID the product identifier
		 */
		public void save(long productID)
		throws Exception
		{
		String typeOfPlastic;
		String renewableSource;
		String onPackRecyclingLabelDisplayed;
		String greenDotSymbol;
		boolean insert;
		String select;
		ResultSet resultSet;
		String saveStatement;

			// An empty text field is saved as SQL NULL. Concatenating the null reference below
			// writes the word null into the statement, while any other text is formatted and
			// quoted.
			typeOfPlastic = null;
			if (this.typeOfPlastic.getText().equals("") == false)
			{
				typeOfPlastic = "'"+StringManager.SQLStringFormat(this.typeOfPlastic.getText())+"'";
			}
			// Each selected index is turned into a quoted SQL literal by the outer class's static
			// helper, which this nested class can call because both are static.
			renewableSource = getBooleanDBValue(this.renewableSource.getSelectedIndex());
			onPackRecyclingLabelDisplayed = getBooleanDBValue(this.onPackRecyclingLabelDisplayed.getSelectedIndex());
			greenDotSymbol = getBooleanDBValue(this.greenDotSymbol.getSelectedIndex());
			insert = true;
			// The pair's row is looked up first because the table's rows are keyed here by
			// product, item and material. An existing row is updated; otherwise a new row is
			// inserted.
			select =  " select 0 " +
					  "from   tblProductRecyclability " +
					  "where  ProductID = "+productID+" "+
					  "and    Item = "+item+" "+
					  "and    Material = "+material;
			try
			{
				resultSet = Params.db_statement.executeQuery(select);
				if (resultSet.next() == true)
				{
					insert = false;
				}
				resultSet.close();
			}
			catch (SQLException ex)
			{
				throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
			}
			saveStatement = "";
			// The insert writes the raw getAmount() values of the two content fields directly into
			// the VALUES list.
			if (insert == true)
			{
				saveStatement = " insert into tblProductRecyclability " +
								"  (ProductID,    " +
								"Item,    " +
								"Material,    "+
								"TypeOfPlastic,    "+
								"PreConsumerRecycledContent,    " +
								"PostConsumerRecycledContent,    " +
								"RenewableSource,    "+
								"OnPackRecyclingLabelDisplayed,    "+
								"GreenDotSymbol) "+
								"values " +
								"("+
								productID+","+
								item+","+
								material+","+
								typeOfPlastic+","+
								preConsumerRecycledContent.getAmount()+","+
								postConsumerRecycledContent.getAmount()+","+
								renewableSource+","+
								onPackRecyclingLabelDisplayed+","+
								greenDotSymbol+
								")";
			}
			else
			{
				// The update rewrites every data column of the pair's row, whether it changed or
				// not.
				saveStatement = " update tblProductRecyclability " +
								"set    TypeOfPlastic = "+typeOfPlastic+",\t "+
								"PreConsumerRecycledContent = "+preConsumerRecycledContent.getAmount()+",\t "+
								"PostConsumerRecycledContent = "+postConsumerRecycledContent.getAmount()+",\t "+
								"RenewableSource = "+renewableSource+",\t "+
								"OnPackRecyclingLabelDisplayed = "+onPackRecyclingLabelDisplayed+",\t "+
								"GreenDotSymbol = "+greenDotSymbol+" "+
								"where  ProductID = "+productID+" "+
								"and    Item = "+item+" "+
								"and    Material = "+material;
			}
			try
			{
				Params.db_statement.executeUpdate(saveStatement);
			}
			catch (SQLException ex)
			{
				throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
			}
			catch (Exception ex)
			{
				throw ex;
			}
		}

		/**
		 * modified method
		 *
		 * @param productID the product identifier
		 *
		 * @return true if one or more components have been modified, false otherwise
		 */
		public boolean modified(long productID)
		{
		boolean modifiedFlag;
		String typeOfPlastic;
		float preConsumerRecycledContent;
		float postConsumerRecycledContent;
		String renewableSource;
		String onPackRecyclingLabelDisplayed;
		String greenDotSymbol;
		String query;
		ResultSet resultSet;

			// These defaults stand in for a missing row. With no row, a component with empty text,
			// zero amounts and blank flags reports no change.
			modifiedFlag = false;
			typeOfPlastic = "";
			preConsumerRecycledContent = 0.0f;
			postConsumerRecycledContent = 0.0f;
			renewableSource = "";
			onPackRecyclingLabelDisplayed = "";
			greenDotSymbol = "";
			query =  " select TypeOfPlastic,        " +
					 "PreConsumerRecycledContent,        " +
					 "PostConsumerRecycledContent,        " +
					 "RenewableSource,        " +
					 "OnPackRecyclingLabelDisplayed,        " +
					 "GreenDotSymbol " +
					 "from   tblProductRecyclability " +
					 "where  ProductID = "+productID+" "+
					 "and    Item = "+item+" "+
					 "and    Material = "+material;
			try
			{
				resultSet = Params.db_statement.executeQuery(query);
				// Only the first matching row is read. A null TypeOfPlastic is turned into an
				// empty string so it compares equal to an empty text field.
				if (resultSet.next() == true)
				{
					typeOfPlastic = resultSet.getString(1);
					preConsumerRecycledContent = resultSet.getFloat(2);
					postConsumerRecycledContent = resultSet.getFloat(3);
					renewableSource = resultSet.getString(4);
					onPackRecyclingLabelDisplayed = resultSet.getString(5);
					greenDotSymbol = resultSet.getString(6);
					if (typeOfPlastic != null)
					{
						typeOfPlastic = typeOfPlastic.trim();
					}
					else
					{
						typeOfPlastic = "";
					}
				}
				resultSet.close();
			}
			catch (Exception ex)
			{
				// Any failure, including a SQL error, is reported as not modified, so a database
				// problem never marks the panel as changed.
				return(false);
			}
			// The stored value is trimmed but the field text is not. For example, a field holding
			// "PET " against a stored "PET" counts as modified.
			if (typeOfPlastic.equals(this.typeOfPlastic.getText()) == false)
			{
				modifiedFlag = true;
			}
			// The amounts are compared with exact inequality, so any difference in the stored
			// float, however small, marks the component as changed.
			if (preConsumerRecycledContent !=  this.preConsumerRecycledContent.getAmount())
			{
				modifiedFlag = true;
			}
			if (postConsumerRecycledContent !=  this.postConsumerRecycledContent.getAmount())
			{
				modifiedFlag = true;
			}
			// Stored codes are turned into indexes before comparing, so a null stored code and a
			// blank selection both give index 0 and count as equal.
			if (getBooleanValueIndex(renewableSource) != this.renewableSource.getSelectedIndex())
			{
				modifiedFlag = true;
			}
			if (getBooleanValueIndex(onPackRecyclingLabelDisplayed) != this.onPackRecyclingLabelDisplayed.getSelectedIndex())
			{
				modifiedFlag = true;
			}
			if (getBooleanValueIndex(greenDotSymbol) != this.greenDotSymbol.getSelectedIndex())
			{
				modifiedFlag = true;
			}
			return(modifiedFlag);
		}
	}
}
