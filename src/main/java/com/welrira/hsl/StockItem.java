package com.welrira.hsl;

import com.welrira.textfields.NumberField;
import com.welrira.textfields.TextField;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyListener;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

/**
 * Panel that shows one stock record: product and warehouse, a grid of stock levels (free,
 * allocated, frozen, held and total), and tabs for rotations and outstanding purchase orders.
 * Saving, previous and next are passed on to the parent object through reflection.
 */
class StockItem extends JPanel
{
	private Object		instanceParent;
	private JFrame		parentFrame;
	private boolean		navigationToolbar			= false;
	private long		id							= 0;

	// Define navigation toolbar variables
	private JButton		previous					= new JButton(Images.upIcon);
	private JButton		next						= new JButton(Images.downIcon);

	// Define product and warehouse fields
	private TextField	product						= new TextField(35);
	private TextField	warehouse					= new TextField(30);

	// Define stock fields
	private NumberField	wholeCases					= new NumberField(8);
	private NumberField	looseBottles				= new NumberField(8);
	private NumberField	totalBottles				= new NumberField(8);

	private NumberField	wholeCasesAllocated			= new NumberField(8);
	private NumberField	looseBottlesAllocated		= new NumberField(8);
	private NumberField	totalBottlesAllocated		= new NumberField(8);

	private NumberField	wholeCasesFrozen			= new NumberField(8);
	private NumberField	looseBottlesFrozen			= new NumberField(8);
	private NumberField	totalBottlesFrozen			= new NumberField(8);

	private NumberField	wholeCasesHeld				= new NumberField(8);
	private NumberField	looseBottlesHeld			= new NumberField(8);
	private NumberField	totalBottlesHeld			= new NumberField(8);

	private NumberField	wholeCasesTotal				= new NumberField(8);
	private NumberField	looseBottlesTotal			= new NumberField(8);
	private NumberField	totalBottlesTotal			= new NumberField(8);

	// Define references to rotations & purchase orders panel objects
	private StockItems				   items;
	private StockPurchaseOrders		   purchaseOrders;

	private boolean			foundStock			= false;

	// **************Class Constructors
	StockItem(Object parent, JFrame parentFrame, boolean navigationToolbar)
	{
		this.instanceParent	= parent;
		this.parentFrame = parentFrame;
		this.navigationToolbar = navigationToolbar;

		// Initialise objects for the child panels
		items = new StockItems(this, this.parentFrame);
		purchaseOrders = new StockPurchaseOrders(this, this.parentFrame);

		// Set up panel properties
		setupPanel();
	}

	// **************Class Methods

	/**
	 * setupPanel Method
	 * <p>
	 * Method used to define the stock item panel properties.
	 * <p>
	 * Accepts
	 * <ul>
	 * </ul>
	 * Returns
	 * <ul>
	 * </ul>
	 */
	private void setupPanel()
	{
		// Set up the navigation buttons
		previous.setPreferredSize(new Dimension(22, 22));
		previous.setMaximumSize(new Dimension(22, 22));
		previous.setToolTipText("Previous record");
		previous.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				try
				{
					// Unsaved edits are offered for saving before moving on. No still moves to the
					// previous record without saving, and Cancel stays on this one.
					if (modified())
					{
						int option = JOptionPane.showConfirmDialog(parentFrame, "Do you want to save the changes made", "Save Changes", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);

						if (option == JOptionPane.YES_OPTION) actionSave();
						else if (option == JOptionPane.CANCEL_OPTION || option == JOptionPane.CLOSED_OPTION) return;
					}

					previousRecord();
				}
				catch (Exception ex)
				{
					// Any failure from saving or navigation is shown in a dialog, so the listener
					// never lets an exception escape.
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
					// As with the previous button, No still navigates and Cancel stays; only Yes
					// saves first.
					if (modified())
					{
						int option = JOptionPane.showConfirmDialog(parentFrame, "Do you want to save the changes made", "Save Changes", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);

						if (option == JOptionPane.YES_OPTION) actionSave();
						else if (option == JOptionPane.CANCEL_OPTION || option == JOptionPane.CLOSED_OPTION) return;
					}

					nextRecord();
				}
				catch (Exception ex)
				{
					JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
				}
			}
		});

		// Make the product and warehouse fields non-editable
		product.setEditable(false);
		warehouse.setEditable(false);

		JPanel navigationPanel = new JPanel();
		navigationPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 0));
		navigationPanel.add(previous);
		navigationPanel.add(next);
		navigationPanel.setBorder(new EmptyBorder(0, 10, 0, 0));

		JPanel row0Panel = new JPanel();
		row0Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		row0Panel.add(new JLabel("Product:"));
		row0Panel.setBorder(new EmptyBorder(0, 5, 0, 5));

		JPanel row1Panel = new JPanel();
		row1Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
		row1Panel.add(product);

		// The previous and next buttons appear only when the panel is built with the navigation
		// toolbar option.
		if (navigationToolbar) row1Panel.add(navigationPanel);

		JPanel row2Panel = new JPanel();
		row2Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		row2Panel.add(new JLabel("Warehouse:"));
		row2Panel.setBorder(new EmptyBorder(0, 5, 0, 5));

		JPanel row3Panel = new JPanel();
		row3Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
		row3Panel.add(warehouse);

		Box titleBox1 = Box.createVerticalBox();
		titleBox1.add(row0Panel);
		titleBox1.add(Box.createVerticalStrut(2));
		titleBox1.add(row1Panel);
		titleBox1.add(Box.createVerticalStrut(2));
		titleBox1.add(row2Panel);
		titleBox1.add(Box.createVerticalStrut(2));
		titleBox1.add(row3Panel);

		JPanel titlePanel = new JPanel();
		titlePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		titlePanel.add(titleBox1);

		JPanel detailsPanel = new JPanel();
		detailsPanel.setLayout(new BorderLayout());
		detailsPanel.add(titlePanel, BorderLayout.NORTH);

		JPanel topPanel = new JPanel();
		topPanel.setLayout(new BorderLayout(0, 10));
		topPanel.add(detailsPanel, BorderLayout.NORTH);
		topPanel.add(stockLevelPanel(), BorderLayout.SOUTH);

		JTabbedPane stockPane = new JTabbedPane();
		stockPane.add("Rotation(s)", items);
		stockPane.add("Outstanding Purchase Orders", purchaseOrders);

		setLayout(new BorderLayout(0, 10));
		add(topPanel, BorderLayout.NORTH);
		add(stockPane, BorderLayout.CENTER);
		setBorder(new EmptyBorder(5, 5, 5, 5));
	}

	/**
	 * stockLevelPanel Method
	 * <p>
	 * Method used to set up the stock level panel.
	 * <p>
	 * Accepts
	 * <ul>
	 * </ul>
	 * Returns
	 * <ul>
	 * </ul>
	 */
	private JPanel stockLevelPanel()
	{
		// Define all field alignment and editability properties
		wholeCases.setHorizontalAlignment(JTextField.RIGHT);
		wholeCases.setEditable(false);
		looseBottles.setHorizontalAlignment(JTextField.RIGHT);
		looseBottles.setEditable(false);
		totalBottles.setHorizontalAlignment(JTextField.RIGHT);
		totalBottles.setEditable(false);

		wholeCasesAllocated.setHorizontalAlignment(JTextField.RIGHT);
		wholeCasesAllocated.setEditable(false);
		looseBottlesAllocated.setHorizontalAlignment(JTextField.RIGHT);
		looseBottlesAllocated.setEditable(false);
		totalBottlesAllocated.setHorizontalAlignment(JTextField.RIGHT);
		totalBottlesAllocated.setEditable(false);

		wholeCasesFrozen.setHorizontalAlignment(JTextField.RIGHT);
		wholeCasesFrozen.setEditable(false);
		looseBottlesFrozen.setHorizontalAlignment(JTextField.RIGHT);
		looseBottlesFrozen.setEditable(false);
		totalBottlesFrozen.setHorizontalAlignment(JTextField.RIGHT);
		totalBottlesFrozen.setEditable(false);

		wholeCasesHeld.setHorizontalAlignment(JTextField.RIGHT);
		wholeCasesHeld.setEditable(false);
		looseBottlesHeld.setHorizontalAlignment(JTextField.RIGHT);
		looseBottlesHeld.setEditable(false);
		totalBottlesHeld.setHorizontalAlignment(JTextField.RIGHT);
		totalBottlesHeld.setEditable(false);

		wholeCasesTotal.setHorizontalAlignment(JTextField.RIGHT);
		wholeCasesTotal.setEditable(false);
		looseBottlesTotal.setHorizontalAlignment(JTextField.RIGHT);
		looseBottlesTotal.setEditable(false);
		totalBottlesTotal.setHorizontalAlignment(JTextField.RIGHT);
		totalBottlesTotal.setEditable(false);

		// Define labels for all the columns
		JLabel wholeCasesTitle = new JLabel("Whole Cases");
		JLabel looseBottlesTitle = new JLabel("Loose Bottles");
		JLabel totalBottlesTitle = new JLabel("Total Bottles");

		// Define labels for all the rows
		JLabel freeStock = new JLabel("Free stock");
		JLabel allocatedStock = new JLabel("Allocated stock");
		JLabel frozenStock = new JLabel("Frozen stock");
		JLabel heldStock = new JLabel("Held stock");
		JLabel totalStock = new JLabel("Total stock");

		// Define panels to hold the labels and fields
		JPanel wholeCasesTitlePanel = new JPanel();
		wholeCasesTitlePanel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
		wholeCasesTitlePanel.add(wholeCasesTitle);

		JPanel looseBottlesTitlePanel = new JPanel();
		looseBottlesTitlePanel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
		looseBottlesTitlePanel.add(looseBottlesTitle);

		JPanel totalBottlesTitlePanel = new JPanel();
		totalBottlesTitlePanel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
		totalBottlesTitlePanel.add(totalBottlesTitle);

		JPanel freeStockPanel = new JPanel();
		freeStockPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		freeStockPanel.add(freeStock);

		JPanel wholeCasesPanel = new JPanel();
		wholeCasesPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		wholeCasesPanel.add(wholeCases);

		JPanel looseBottlesPanel = new JPanel();
		looseBottlesPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		looseBottlesPanel.add(looseBottles);

		JPanel totalBottlesPanel = new JPanel();
		totalBottlesPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		totalBottlesPanel.add(totalBottles);

		JPanel allocatedStockPanel = new JPanel();
		allocatedStockPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		allocatedStockPanel.add(allocatedStock);

		JPanel wholeCasesAllocatedPanel = new JPanel();
		wholeCasesAllocatedPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		wholeCasesAllocatedPanel.add(wholeCasesAllocated);

		JPanel looseBottlesAllocatedPanel = new JPanel();
		looseBottlesAllocatedPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		looseBottlesAllocatedPanel.add(looseBottlesAllocated);

		JPanel totalBottlesAllocatedPanel = new JPanel();
		totalBottlesAllocatedPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		totalBottlesAllocatedPanel.add(totalBottlesAllocated);

		JPanel frozenStockPanel = new JPanel();
		frozenStockPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		frozenStockPanel.add(frozenStock);

		JPanel wholeCasesFrozenPanel = new JPanel();
		wholeCasesFrozenPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		wholeCasesFrozenPanel.add(wholeCasesFrozen);

		JPanel looseBottlesFrozenPanel = new JPanel();
		looseBottlesFrozenPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		looseBottlesFrozenPanel.add(looseBottlesFrozen);

		JPanel totalBottlesFrozenPanel = new JPanel();
		totalBottlesFrozenPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		totalBottlesFrozenPanel.add(totalBottlesFrozen);

		JPanel heldStockPanel = new JPanel();
		heldStockPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		heldStockPanel.add(heldStock);

		JPanel wholeCasesHeldPanel = new JPanel();
		wholeCasesHeldPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		wholeCasesHeldPanel.add(wholeCasesHeld);

		JPanel looseBottlesHeldPanel = new JPanel();
		looseBottlesHeldPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		looseBottlesHeldPanel.add(looseBottlesHeld);

		JPanel totalBottlesHeldPanel = new JPanel();
		totalBottlesHeldPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		totalBottlesHeldPanel.add(totalBottlesHeld);

		JPanel totalStockPanel = new JPanel();
		totalStockPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		totalStockPanel.add(totalStock);

		JPanel wholeCasesTotalPanel = new JPanel();
		wholeCasesTotalPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		wholeCasesTotalPanel.add(wholeCasesTotal);

		JPanel looseBottlesTotalPanel = new JPanel();
		looseBottlesTotalPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		looseBottlesTotalPanel.add(looseBottlesTotal);

		JPanel totalBottlesTotalPanel = new JPanel();
		totalBottlesTotalPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		totalBottlesTotalPanel.add(totalBottlesTotal);

		JPanel stockLevelDetailsPanel = new JPanel();
		// The grid is filled row by row, left to right, so the order of the adds below sets the
		// layout. The first cell is a blank corner above the row labels.
		stockLevelDetailsPanel.setLayout(new GridLayout(6, 4, 5, 5));
		stockLevelDetailsPanel.add(new JLabel());
		stockLevelDetailsPanel.add(wholeCasesTitlePanel);
		stockLevelDetailsPanel.add(looseBottlesTitlePanel);
		stockLevelDetailsPanel.add(totalBottlesTitlePanel);
		stockLevelDetailsPanel.add(freeStockPanel);
		stockLevelDetailsPanel.add(wholeCasesPanel);
		stockLevelDetailsPanel.add(looseBottlesPanel);
		stockLevelDetailsPanel.add(totalBottlesPanel);
		stockLevelDetailsPanel.add(allocatedStockPanel);
		stockLevelDetailsPanel.add(wholeCasesAllocatedPanel);
		stockLevelDetailsPanel.add(looseBottlesAllocatedPanel);
		stockLevelDetailsPanel.add(totalBottlesAllocatedPanel);
		stockLevelDetailsPanel.add(frozenStockPanel);
		stockLevelDetailsPanel.add(wholeCasesFrozenPanel);
		stockLevelDetailsPanel.add(looseBottlesFrozenPanel);
		stockLevelDetailsPanel.add(totalBottlesFrozenPanel);
		stockLevelDetailsPanel.add(heldStockPanel);
		stockLevelDetailsPanel.add(wholeCasesHeldPanel);
		stockLevelDetailsPanel.add(looseBottlesHeldPanel);
		stockLevelDetailsPanel.add(totalBottlesHeldPanel);
		stockLevelDetailsPanel.add(totalStockPanel);
		stockLevelDetailsPanel.add(wholeCasesTotalPanel);
		stockLevelDetailsPanel.add(looseBottlesTotalPanel);
		stockLevelDetailsPanel.add(totalBottlesTotalPanel);

		JPanel stockLevelPanel = new JPanel();
		stockLevelPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		stockLevelPanel.add(stockLevelDetailsPanel);
		stockLevelPanel.setBorder(new EmptyBorder(0, 5, 0, 0));

		return stockLevelPanel;
	}

	/**
	 * actionSave Method
	 * <p>
	 * Method used to call the parent save method.
	 * <p>
	 * Accepts
	 * <ul>
	 * </ul>
	 * Returns
	 * <ul>
	 * </ul>
	 */
	private void actionSave() throws Exception
	{
		try
		{
			Class[] parameterTypes = null;
			Object[] arguments = null;

			// Determine the method to call
			Method actionSaveMethod = instanceParent.getClass().getMethod("actionSave", parameterTypes);

			actionSaveMethod.invoke(instanceParent, arguments);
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
			// The cause of the reflective failure is rethrown so callers see the parent's own
			// exception rather than the wrapper.
			throw (Exception)e.getCause();
		}
	}

	/**
	 * previousRecord Method
	 * <p>
	 * Method used to call the parent previous record method.
	 * <p>
	 * Accepts
	 * <ul>
	 * </ul>
	 * Returns
	 * <ul>
	 * </ul>
	 */
	private void previousRecord() throws Exception
	{
		try
		{
			Class[] parameterTypes = null;
			Object[] arguments = null;

			// Determine the method to call
			Method previousRecordMethod = instanceParent.getClass().getMethod("previousRecord", parameterTypes);

			previousRecordMethod.invoke(instanceParent, arguments);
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
			throw (Exception)e.getCause();
		}
	}

	/**
	 * nextRecord Method
	 * <p>
	 * Method used to call the parent next record method.
	 * <p>
	 * Accepts
	 * <ul>
	 * </ul>
	 * Returns
	 * <ul>
	 * </ul>
	 */
	private void nextRecord() throws Exception
	{
		try
		{
			Class[] parameterTypes = null;
			Object[] arguments = null;

			// Determine the method to call
			Method nextRecordMethod = instanceParent.getClass().getMethod("nextRecord", parameterTypes);

			nextRecordMethod.invoke(instanceParent, arguments);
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
			throw (Exception)e.getCause();
		}
	}

	/**
	 * updateFrozenStock Method
	 * <p>
	 * Method used to update the free and frozen stock fields from the rotations panel.
	 * <p>
	 * Accepts
	 * <ul>
	 * </ul>
	 * Returns
	 * <ul>
	 * </ul>
	 */
	public void updateFrozenStock() throws Exception
	{
		// Get the free and frozen stock totals from the rotations panel
		wholeCases.setNumber(items.getWholeCases());
		looseBottles.setNumber(items.getLooseBottles());
		totalBottles.setNumber(items.getTotalBottles());

		wholeCasesFrozen.setNumber(items.getWholeCasesFrozen());
		looseBottlesFrozen.setNumber(items.getLooseBottlesFrozen());
		totalBottlesFrozen.setNumber(items.getTotalBottlesFrozen());
	}

	/**
	 * checkMand Method
	 * <p>
	 * Method used to validate the mandatory fields.
	 * <p>
	 * Accepts
	 * <ul>
	 * </ul>
	 * Returns
	 * <ul>
	 * </ul>
	 */
	public void checkMand() throws Exception
	{
		// No fields on this form are mandatory.
	}

	/**
	 * init Method
	 * <p>
	 * Method used to initialise the form items.
	 * <p>
	 * Accepts
	 * <ul>
	 * </ul>
	 * Returns
	 * <ul>
	 * </ul>
	 */
	public void init()
	{
		// Initialise the panel tabs
		items.init();
		purchaseOrders.init();

		// Clear the form
		clear();

		product.requestFocus();
	}

	/**
	 * clear Method
	 * <p>
	 * Method used to clear the form items.
	 * <p>
	 * Accepts
	 * <ul>
	 * </ul>
	 * Returns
	 * <ul>
	 * </ul>
	 */
	public void clear()
	{
		// An ID of zero marks that no stock record is loaded.
		id = 0;

		previous.setEnabled(false);
		next.setEnabled(false);

		product.setText("");
		warehouse.setText("");

		// Each field is cleared in its own try block, so a failure clearing one field does not
		// stop the rest from being cleared.
		try
		{
			wholeCases.setNumber("");
		}
		catch (Exception e)
		{
		}

		try
		{
			looseBottles.setNumber("");
		}
		catch (Exception e)
		{
		}

		try
		{
			totalBottles.setNumber("");
		}
		catch (Exception e)
		{
		}

		try
		{
			wholeCasesAllocated.setNumber("");
		}
		catch (Exception e)
		{
		}

		try
		{
			looseBottlesAllocated.setNumber("");
		}
		catch (Exception e)
		{
		}

		try
		{
			totalBottlesAllocated.setNumber("");
		}
		catch (Exception e)
		{
		}

		try
		{
			wholeCasesFrozen.setNumber("");
		}
		catch (Exception e)
		{
		}

		try
		{
			looseBottlesFrozen.setNumber("");
		}
		catch (Exception e)
		{
		}

		try
		{
			totalBottlesFrozen.setNumber("");
		}
		catch (Exception e)
		{
		}

		try
		{
			wholeCasesHeld.setNumber("");
		}
		catch (Exception e)
		{
		}

		try
		{
			looseBottlesHeld.setNumber("");
		}
		catch (Exception e)
		{
		}

		try
		{
			totalBottlesHeld.setNumber("");
		}
		catch (Exception e)
		{
		}

		try
		{
			wholeCasesTotal.setNumber("");
		}
		catch (Exception e)
		{
		}

		try
		{
			looseBottlesTotal.setNumber("");
		}
		catch (Exception e)
		{
		}

		try
		{
			totalBottlesTotal.setNumber("");
		}
		catch (Exception e)
		{
		}

		// Clear the panel tabs
		items.clear();
		purchaseOrders.clear();

		// Clearing the found flag makes modified() compare the form against zeros instead of a
		// stored row.
		foundStock = false;

		product.requestFocus();
	}

	/**
	 * find Method
	 * <p>
	 * Method used to find a specific record.
	 * <p>
	 * Accepts
	 * <ul>
	 * <li>stockID</li>
	 * <li>enablePrevious</li>
	 * <li>enableNext</li>
	 * </ul>
	 * Returns
	 * <ul>
	 * </ul>
	 */
	public void find(long stockID, boolean enablePrevious, boolean enableNext) throws Exception
	{
		// Initialise the stock item panel
		clear();

		// Set the stock record ID
		id = stockID;

		// Set the navigation variables
		previous.setEnabled(enablePrevious);
		next.setEnabled(enableNext);

		// Find details for the specified stock record
		find();
	}

	/**
	 * find Method
	 * <p>
	 * Method used to find a specific record.
	 * <p>
	 * Accepts
	 * <ul>
	 * </ul>
	 */
	public void find() throws Exception
	{
		// Indicate that the stock record has not been found
		foundStock = false;

		// Define SQL statement to determine details of the selected stock record
		String stock = " select tblProduct.Description," + "	 tblWarehouse.Name," + "        tblStock.WholeCases," + "        tblStock.LooseBottles," + "        tblStock.TotalBottles,"
				+ "        tblStock.WholeCasesFrozen," + "        tblStock.LooseBottlesFrozen," + "        tblStock.TotalBottlesFrozen,"
				+ "        tblStock.WholeCasesHeld," + "        tblStock.LooseBottlesHeld," + "        tblStock.TotalBottlesHeld"
				+ " from	 (tblStock left join tblProduct on" + "     tblProduct.ID = tblStock.ProductID) left join tblWarehouse on"
				+ "     tblWarehouse.ID = tblStock.WarehouseID" + " where	 tblStock.ID = " + id;

		try
		{
			// Execute database query
			ResultSet stockRecords = Params.db_statement.executeQuery(stock);

			// With no matching stock row the cleared fields stay empty and the child panels are
			// not loaded.
			if (stockRecords.next())
			{
				// Populate stock detail fields with details of the selected stock record
				product.setText(stockRecords.getString(1));
				warehouse.setText(stockRecords.getString(2));

				wholeCases.setNumber(stockRecords.getInt(3));
				looseBottles.setNumber(stockRecords.getInt(4));
				totalBottles.setNumber(stockRecords.getInt(5));

				wholeCasesFrozen.setNumber(stockRecords.getInt(6));
				looseBottlesFrozen.setNumber(stockRecords.getInt(7));
				totalBottlesFrozen.setNumber(stockRecords.getInt(8));

				wholeCasesHeld.setNumber(stockRecords.getInt(9));
				looseBottlesHeld.setNumber(stockRecords.getInt(10));
				totalBottlesHeld.setNumber(stockRecords.getInt(11));

				// Trim leading and trailing blanks from the product and
				// warehouse fields
				if (!product.getText().equals("")) product.setText(product.getText().trim());
				if (!warehouse.getText().equals("")) warehouse.setText(warehouse.getText().trim());
				
				// Allocated fields are zeroed first so the totals below still add up when no
				// allocated rows come back.
				wholeCasesAllocated.setNumber(0);
				looseBottlesAllocated.setNumber(0);
				totalBottlesAllocated.setNumber(0);

				// Allocated stock counts only sales order lines whose order has TransmitToLCB =
				// 'T' and ReceivedByLCB = 'F'.
				String allocated = " select tblProduct.BottlesPerCase," +
								   "        SUM(tblSalesOrderItem.CasesOrdered)," +
								   "        SUM(tblSalesOrderItem.BottlesOrdered)" +
								   " from   tblSalesOrderItem," +
								   "        tblSalesOrder," +
								   "        tblStockItem," +
								   "        tblProduct" +
								   " where  tblSalesOrderItem.SalesOrderID = tblSalesOrder.ID and" +
								   "    tblStockItem.ID = tblSalesOrderItem.StockItemID and" +
								   "    tblProduct.ID = tblSalesOrderItem.ProductID and" +
				  	  			   "    tblStockItem.StockID = " + id + " and" +
								   "    tblSalesOrder.TransmitToLCB = 'T' and" +
								   "    tblSalesOrder.ReceivedByLCB = 'F' group by tblProduct.BottlesPerCase";

				// Execute database query
				ResultSet allocatedRecords = Params.db_statement2.executeQuery(allocated);

				// The query groups by bottles per case, so only the first group is read; with no
				// matching sales order lines the allocated fields keep the zeros set above.
				if (allocatedRecords.next())
				{
					int bottlesPerCase = allocatedRecords.getInt(1);
					
					wholeCasesAllocated.setNumber(allocatedRecords.getInt(2));
					looseBottlesAllocated.setNumber(allocatedRecords.getInt(3));
					// Allocated total is recomputed from the summed cases and bottles, e.g. 3
					// cases at 12 bottles per case plus 5 loose bottles gives 41 bottles.
					totalBottlesAllocated.setNumber((wholeCasesAllocated.getNumber() * bottlesPerCase) + looseBottlesAllocated.getNumber());
				}

				allocatedRecords.close();

				// Each total column is the sum of the free, allocated, frozen and held rows, so
				// every component must be set before these lines run.
				wholeCasesTotal.setNumber(wholeCases.getNumber() + wholeCasesAllocated.getNumber() + wholeCasesFrozen.getNumber() + wholeCasesHeld.getNumber());
				looseBottlesTotal.setNumber(looseBottles.getNumber() + looseBottlesAllocated.getNumber() + looseBottlesFrozen.getNumber() + looseBottlesHeld.getNumber());
				totalBottlesTotal.setNumber(totalBottles.getNumber() + totalBottlesAllocated.getNumber() + totalBottlesFrozen.getNumber() + totalBottlesHeld.getNumber());

				// Set caret position for all text fields to zero
				product.setCaretPosition(0);
				warehouse.setCaretPosition(0);

				foundStock = true;
			}

			stockRecords.close();
		}
		catch (SQLException e)
		{
			// SQL failures are rewrapped with their SQL state and vendor error code added to the
			// message.
			throw new Exception(e.getMessage() + " [" + e.getSQLState() + "] Database error code:" + e.getErrorCode());
		}

		// Now load all records for the items and purchase orders panels
		if (foundStock)
		{
			try
			{
				items.find(id);
				purchaseOrders.find(id);
			}
			catch (Exception e)
			{
				throw e;
			}
		}

		product.requestFocus();
	}

	/**
	 * add Method
	 * <p>
	 * Method used to add a record to database table.
	 * <p>
	 * Accepts
	 * <ul>
	 * </ul>
	 */
	public void add()
	{
		// Stock records are not added from this panel.
	}

	/**
	 * save Method
	 * <p>
	 * Method used to save a record in the database table.
	 * <p>
	 * Accepts
	 * <ul>
	 * </ul>
	 * Returns
	 * <ul>
	 * <li>long stockID</li>
	 * </ul>
	 */
	public long save() throws Exception
	{
		boolean found = false;

		// Validate mandatory fields
		try
		{
			// checkMand is currently empty, so this step never fails, but it stays here so that
			// mandatory rules added later are enforced before saving.
			checkMand();
		}
		catch (Exception me)
		{
			throw me;
		}

		// Determine if a stock record exists for the current stock record ID
		String stockSQL = "select 0 from tblStock where ID = " + id;

		try
		{
			// Execute database query
			ResultSet stock = Params.db_statement.executeQuery(stockSQL);

			if (stock.next()) found = true;

			stock.close();
		}
		catch (SQLException e)
		{
			throw new Exception(e.getMessage() + " [" + e.getSQLState() + "] Database error code:" + e.getErrorCode());
		}

		// Define SQL statement to save the stock record
		String stockDetails = "";

		// When no stock row has the current ID the statement stays an empty string, and that empty
		// string is what gets executed below.
		if (found)
			stockDetails = " update tblStock set" +
						   "    WholeCases = " + wholeCases.getNumber() + "," +
						   "\t     LooseBottles = " + looseBottles.getNumber() + "," +
						   "\t     TotalBottles = " + totalBottles.getNumber() + "," +
						   "        WholeCasesFrozen = " + wholeCasesFrozen.getNumber() + "," +
						   "\t     LooseBottlesFrozen = " + looseBottlesFrozen.getNumber() + "," +
						   "\t     TotalBottlesFrozen = " + totalBottlesFrozen.getNumber() +
						   " where  ID = " + id;

		// Save the stock record
		try
		{
			// Save stock record
			Params.db_statement.executeUpdate(stockDetails);

			// Now save the rotations details
			items.save(id);

			// The commit runs only when both the stock update and the rotations save succeed; any
			// failure rolls both back.
			Params.db.commit();
		}
		catch (SQLException e)
		{
			// A failed rollback is ignored so the original save error is the one the caller sees.
			try
			{
				Params.db.rollback();
			}
			catch (SQLException e2)
			{
			}

			throw new Exception(e.getMessage() + " [" + e.getSQLState() + "] Database error code:" + e.getErrorCode());
		}
		catch (Exception e)
		{
			try
			{
				Params.db.rollback();
			}
			catch (SQLException e2)
			{
			}

			throw e;
		}

		// Setting the found flag after a save lets modified() compare against the stored row from
		// now on.
		foundStock = true;

		return id;
	}

	/**
	 * modified Method
	 * <p>
	 * Method used to determine if fields have been modified.
	 * <p>
	 * Accepts
	 * <ul>
	 * </ul>
	 * Returns
	 * <ul>
	 * <li>boolean modifiedFlag</li>
	 * </ul>
	 */
	public boolean modified()
	{
		boolean modifiedFlag = false;

		int oldWholeCases = 0;
		int oldLooseBottles = 0;
		int oldTotalBottles = 0;

		int oldWholeCasesFrozen = 0;
		int oldLooseBottlesFrozen = 0;
		int oldTotalBottlesFrozen = 0;

		// Load the stock table details to perform a comparison with the form entries
		if (foundStock)
		{
			// Define SQL statement to load the stored stock levels of the current stock record
			String stock = " select WholeCases," + "        LooseBottles," + "        TotalBottles," + "        WholeCasesFrozen," + "        LooseBottlesFrozen,"
					+ "        TotalBottlesFrozen" + " from   tblStock" + " where  ID = " + id;

			try
			{
				// Execute database query
				ResultSet stockRecords = Params.db_statement.executeQuery(stock);

				if (stockRecords.next())
				{
					// Populate old stock fields
					oldWholeCases = stockRecords.getInt(1);
					oldLooseBottles = stockRecords.getInt(2);
					oldTotalBottles = stockRecords.getInt(3);

					oldWholeCasesFrozen = stockRecords.getInt(4);
					oldLooseBottlesFrozen = stockRecords.getInt(5);
					oldTotalBottlesFrozen = stockRecords.getInt(6);
				}

				stockRecords.close();
			}
			catch (Exception e)
			{
				// A database failure while reading stored values reports the form as unchanged, so
				// navigation goes ahead without offering to save.
				return false;
			}
		}

		// Allocated, held and total fields are not compared because save never writes them.
		if (oldWholeCases != wholeCases.getNumber()) modifiedFlag = true;
		if (oldLooseBottles != looseBottles.getNumber()) modifiedFlag = true;
		if (oldTotalBottles != totalBottles.getNumber()) modifiedFlag = true;

		if (oldWholeCasesFrozen != wholeCasesFrozen.getNumber()) modifiedFlag = true;
		if (oldLooseBottlesFrozen != looseBottlesFrozen.getNumber()) modifiedFlag = true;
		if (oldTotalBottlesFrozen != totalBottlesFrozen.getNumber()) modifiedFlag = true;

		// Now perform a comparison for the rotations panel
		if (items.modified()) modifiedFlag = true;

		return modifiedFlag;
	}

	/**
	 * addKeyListener Method
	 * <p>
	 * Method used to add a key listener to specified fields on this panel.
	 * <p>
	 * Accepts
	 * <ul>
	 * <li>KeyListener l</li>
	 * </ul>
	 */
	@Override
	public void addKeyListener(KeyListener l)
	{
		// Listeners go to the child fields and tabs rather than to this panel, so key events are
		// seen while any of them has focus.
		product.addKeyListener(l);
		warehouse.addKeyListener(l);

		wholeCases.addKeyListener(l);
		looseBottles.addKeyListener(l);
		totalBottles.addKeyListener(l);

		wholeCasesAllocated.addKeyListener(l);
		looseBottlesAllocated.addKeyListener(l);
		totalBottlesAllocated.addKeyListener(l);

		wholeCasesFrozen.addKeyListener(l);
		looseBottlesFrozen.addKeyListener(l);
		totalBottlesFrozen.addKeyListener(l);

		wholeCasesHeld.addKeyListener(l);
		looseBottlesHeld.addKeyListener(l);
		totalBottlesHeld.addKeyListener(l);

		wholeCasesTotal.addKeyListener(l);
		looseBottlesTotal.addKeyListener(l);
		totalBottlesTotal.addKeyListener(l);

		// Add KeyListener to the rotations & purchase orders panels
		items.addKeyListener(l);
		purchaseOrders.addKeyListener(l);
	}

	/**
	 * dialogClosed Method
	 * <p>
	 * Method used to request focus to the form when a dialog window closes.
	 * <p>
	 * Accepts
	 * <ul>
	 * </ul>
	 */
	public void dialogClosed()
	{
		requestFocus();
	}

	/**
	 * getProduct Method
	 * <p>
	 * Method used to get the product.
	 * <p>
	 * Accepts
	 * <ul>
	 * </ul>
	 * Returns
	 * <ul>
	 * <li>String product</li>
	 * </ul>
	 */
	public String getProduct()
	{
		return product.getText();
	}

	/**
	 * getWarehouse Method
	 * <p>
	 * Method used to get the warehouse.
	 * <p>
	 * Accepts
	 * <ul>
	 * </ul>
	 * Returns
	 * <ul>
	 * <li>String warehouse</li>
	 * </ul>
	 */
	public String getWarehouse()
	{
		return warehouse.getText();
	}

	/**
	 * getWholeCases Method
	 * <p>
	 * Method used to get the whole cases.
	 * <p>
	 * Accepts
	 * <ul>
	 * </ul>
	 * Returns
	 * <ul>
	 * <li>String wholeCases</li>
	 * </ul>
	 */
	public String getWholeCases()
	{
		return wholeCases.getText();
	}

	/**
	 * getLooseBottles Method
	 * <p>
	 * Method used to get the loose bottles.
	 * <p>
	 * Accepts
	 * <ul>
	 * </ul>
	 * Returns
	 * <ul>
	 * <li>String looseBottles</li>
	 * </ul>
	 */
	public String getLooseBottles()
	{
		return looseBottles.getText();
	}

	/**
	 * getTotalBottles Method
	 * <p>
	 * Method used to get the total bottles.
	 * <p>
	 * Accepts
	 * <ul>
	 * </ul>
	 * Returns
	 * <ul>
	 * <li>String totalBottles</li>
	 * </ul>
	 */
	public String getTotalBottles()
	{
		return totalBottles.getText();
	}

	/**
	 * getWholeCasesTotal Method
	 * <p>
	 * Method used to get the whole cases total.
	 * <p>
	 * Accepts
	 * <ul>
	 * </ul>
	 * Returns
	 * <ul>
	 * <li>String wholeCasesTotal</li>
	 * </ul>
	 */
	public String getWholeCasesTotal()
	{
		return wholeCasesTotal.getText();
	}

	/**
	 * getLooseBottlesTotal Method
	 * <p>
	 * Method used to get the loose bottles total.
	 * <p>
	 * Accepts
	 * <ul>
	 * </ul>
	 * Returns
	 * <ul>
	 * <li>String looseBottlesTotal</li>
	 * </ul>
	 */
	public String getLooseBottlesTotal()
	{
		return looseBottlesTotal.getText();
	}

	/**
	 * getTotalBottlesTotal Method
	 * <p>
	 * Method used to get the total bottles total.
	 * <p>
	 * Accepts
	 * <ul>
	 * </ul>
	 * Returns
	 * <ul>
	 * <li>String totalBottlesTotal</li>
	 * </ul>
	 */
	public String getTotalBottlesTotal()
	{
		return totalBottlesTotal.getText();
	}

}
