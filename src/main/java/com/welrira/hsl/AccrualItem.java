/*
 * Edits a single accrual item, one row of tblAccrualItem keyed by accrualID and itemID, as a Swing
 * panel that a parent window embeds. The caller builds it, then runs init to load access rights
 * and the product, brand, brand owner and budget lookups into parallel ID and name vectors. After
 * that, find fills the widgets from a stored row, and save validates with checkMand, then inserts
 * or updates the row before one commit. Card layouts swap the product picker and the rate fields
 * as the product, accrual and basket types change; their listeners reset dependent fields and
 * rebuild the description unless the finding flag marks a load in progress. Status, approvals,
 * dates, saving and record navigation come from the parent object through reflection by method
 * name, and modified and reSubmitRequired reread the stored row, when there is one, to compare it
 * with the widgets field by field.
 */
package com.welrira.hsl;

import com.welrira.textfields.AmountField;
import com.welrira.textfields.AutoCompleteComboBox;
import com.welrira.textfields.LightDateField;
import com.welrira.textfields.NumberField;
import com.welrira.textfields.TextField;
import com.welrira.utils.EscapeDialog;
import com.welrira.utils.StringManager;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

class AccrualItem extends JPanel
{
	/**
	 * Labels for the product type combo. A label's index is the ProductType value stored in the
	 * database and is named by the productType_ constants below. It is also the card name of the
	 * matching picker in productPanel.
	 */
	private static final String[] productTypes = {"Product:", "Brand:", "All products", "Basket", "Mixed Products", "Brand owner:"};
	
	public static final int productType_PRODUCT = 0;
	public static final int productType_BRAND = 1;
	public static final int productType_ALL = 2;
	public static final int productType_BASKET = 3;
	public static final int productType_MIXED_PRODUCTS = 4;
	public static final int productType_BRAND_OWNER = 5;

	/**
	 * Index 0 is a blank entry, so an unset sales type has index 0, which checkMand rejects. The
	 * selected index itself is stored as SalesTypeID, so the order of these entries defines the
	 * stored codes.
	 */
	public static final String[] salesTypes = {"", "Direct", "Indirect"};
	
	public static final int salesType_DIRECT = 1;
	public static final int salesType_INDIRECT = 2;

	/**
	 * As with salesTypes, the index is stored as VolumeDuration and the blank index 0 fails
	 * checkMand.
	 */
	public static final String[] volumeDurations = {"", "1 Year", "1 Month", "Accrual duration"};
	
	public static final int volumeDuration_YEAR = 1;
	public static final int volumeDuration_MONTH = 2;
	public static final int volumeDuration_DURATION = 3;
	
	/**
	 * Any object. The getters, actionSave, previousRecord and nextRecord below look up a public
	 * no-argument method of that name on its class at call time, so a missing method shows up only
	 * as an exception when it is first needed.
	 */
	private Object parent;
	private JFrame parentFrame;
	/**
	 * Together with itemID this keys the row in tblAccrualItem. The four-argument find replaces
	 * it; the other find overloads keep it.
	 */
	private long accrualID;
	private boolean showNavigation;
	/**
	 * Zero after clear. save replaces it with the next free item number when it inserts, and the
	 * find overloads set it before loading.
	 */
	private int itemID;

	/**
	 * Both arrows are disabled by clear and enabled only by the flags passed to find.
	 */
	private JButton previous = new JButton(Images.upIcon);
	private JButton next = new JButton(Images.downIcon);
	private JComboBox productType = new JComboBox(productTypes);
	/**
	 * The three pickers show names. The ID saved for a choice is found by looking the shown text
	 * up in the matching name vector, so the text must match a list entry exactly to map to a
	 * non-zero ID.
	 */
	private AutoCompleteComboBox productDescription = new AutoCompleteComboBox(new Vector());
	private AutoCompleteComboBox brandName = new AutoCompleteComboBox(new Vector());
	private AutoCompleteComboBox brandOwnerName = new AutoCompleteComboBox(new Vector());
	private JButton exceptionsButton = new JButton("Exceptions");
	private JButton basketContentsButton = new JButton("Contents");
	private JButton mixedProductContentsButton = new JButton("Contents");
	/**
	 * This combo and the other combos built from Accrual arrays store their selected index
	 * directly as the database value, so the order of those arrays defines the stored codes.
	 */
	private JComboBox accrualCategory = new JComboBox(Accrual.accrualCategories);
	private JComboBox accrualType = new JComboBox(Accrual.accrualTypes);
	private JComboBox basketType = new JComboBox(Accrual.basketTypes);
	private AmountField retroPerCase = new AmountField(6);
	private AmountField percentageOnSales = new AmountField(4);
	private JComboBox retroOnSalesType = new JComboBox(Accrual.retroOnSalesTypes);
	private AmountField fixedFee = new AmountField(6);
	private NumberField freeStockPurchase = new NumberField(6);
	/**
	 * No widget edits this count. It starts at 1, find replaces it with the stored
	 * FreeStockReceive and save writes it back, while setDescription, modified and
	 * reSubmitRequired read it as it stands.
	 */
	private int freeStockReceive = 1;
	private AmountField supplierSupportPerCase = new AmountField(6);
	private AutoCompleteComboBox basketFreeProduct = new AutoCompleteComboBox(new Vector());
	private AmountField basketCashValue = new AmountField(6);
	private JLabel estimatedAnnualVolumeLabel = new JLabel("Estimated volume: ");
	private NumberField estimatedAnnualVolume = new NumberField(7);
	private JLabel estimatedAnnualVolumeUnit = new JLabel(" cases");
	private JLabel contractedAnnualVolumeLabel = new JLabel("Contracted volume: ");
	private NumberField contractedAnnualVolume = new NumberField(7);
	private JLabel contractedAnnualVolumeUnit = new JLabel(" cases");
	private JComboBox volumeDuration = new JComboBox(volumeDurations);
	private JLabel paymentToLabel = new JLabel("Payment to: ");
	private JComboBox paymentTo = new JComboBox(Accrual.paymentTo);
	private TextField description = new TextField(50);
	private AutoCompleteComboBox accrualBudget = new AutoCompleteComboBox(new Vector());
	private AutoCompleteComboBox salesType = new AutoCompleteComboBox(Arrays.asList(salesTypes));
	private JLabel typeLabel = new JLabel("Accrual type: ");
	/**
	 * Four card layouts: productPanel uses cards "0" to "5" by product type, typePanel uses
	 * "Accrual" and "Basket", accrualTypePanel uses "0" to "5" and basketTypePanel uses "0" to
	 * "2". They are named so the listeners can show a card from a selected index.
	 */
	private CardLayout productPanelLayout = new CardLayout();
	private JPanel productPanel = new JPanel();
	private CardLayout typePanelLayout = new CardLayout();
	private JPanel typePanel = new JPanel();
	private CardLayout accrualTypePanelLayout = new CardLayout();
	private JPanel accrualTypePanel = new JPanel();
	private CardLayout basketTypePanelLayout = new CardLayout();
	private JPanel basketTypePanel = new JPanel();
	/**
	 * True while find fills the widgets, so the type listeners keep the values being loaded
	 * instead of clearing the fields that depend on the type.
	 */
	private boolean finding = false;
	/**
	 * True once the current keys are known to have a stored row. modified and reSubmitRequired
	 * read the database only when it is true and otherwise compare the widgets with zeros and
	 * blanks.
	 */
	private boolean foundAccrualItem = false;
	/**
	 * The ID and name vectors come in pairs in which element i of one matches element i of the
	 * other. The loaders put a 0 and a blank name at index 0, and a lookup by name takes the first
	 * match when names repeat.
	 */
	private Vector<Integer> productIDs = new Vector();
	private Vector<String> productDescriptions = new Vector();
	private Vector<Integer> brandIDs = new Vector();
	private Vector<String> brandNames = new Vector();
	private Vector<Integer> brandOwnerIDs = new Vector();
	private Vector<String> brandOwnerNames = new Vector();
	private Vector<Integer> accrualBudgetIDs = new Vector();
	private Vector<String> accrualBudgetNames = new Vector();
	/**
	 * Budget category of each budget, parallel to accrualBudgetIDs; reSubmitRequired uses it to
	 * choose which approval applies.
	 */
	private Vector<Integer> accrualBudgetCategoryIDs = new Vector();
	private int currentProductrNameIndex = 0;
	private int currentBrandIndex = 0;
	private int currentBrandOwnerIndex = 0;
	/**
	 * Derived from the user's invoice access level in getAccessRights: level 1 shows invoices
	 * read-only, and level 2 also allows updates.
	 */
	private boolean enableShowInvoices = false;
	private boolean enableUpdateInvoices = false;
	private JButton showInvoices = new JButton("Show Invoices");
	private JCheckBox closed = new JCheckBox(" Closed", false);
	/**
	 * invoices is non-null only while invoicesVisible is true; showInvoices creates and removes it
	 * and flips the flag.
	 */
	private boolean invoicesVisible = false;
	private AccrualItemInvoices invoices;
	/**
	 * Not added to any panel here. It holds the last updated date read by find and stamped by
	 * save, and init sets its format.
	 */
	private LightDateField lastUpdatedDate = new LightDateField();

	/**
	 * Builds the widgets only. The lookup lists stay empty until init runs, so init comes before
	 * find or save.
	 */
	AccrualItem(Object parent, JFrame parentFrame, long accrualID, boolean showNavigation)
	{
		this.parent = parent;
		this.parentFrame = parentFrame;
		this.accrualID = accrualID;
		this.showNavigation = showNavigation;
		
		setupPanel();
	}
	
	/**
	 * Lays out the header: the product type, the optional navigation arrows and the picker card.
	 * Below it come the details grid from setupDetailsPanel and the invoice toggle with the closed
	 * box.
	 */
	private void setupPanel()
	{
		previous.setPreferredSize(new Dimension(22, 22));
		previous.setMaximumSize(new Dimension(22, 22));
		previous.setToolTipText("Previous record");
		// Before moving, unsaved changes are offered for saving. If actionSave throws, the catch
		// below shows the message and the record does not change.
		previous.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				try
				{
					// Only Yes saves. No still moves on to the previous record, and Cancel stays here.
					if (modified())
					{
						int option = JOptionPane.showConfirmDialog(parentFrame, "Do you want to save the changes made", "Save Changes", JOptionPane.YES_NO_CANCEL_OPTION);
						if (option == JOptionPane.YES_OPTION)
							actionSave();
						// Closing the question window returns CLOSED_OPTION, which is treated the
						// same as Cancel.
						if (option == JOptionPane.CANCEL_OPTION || option == JOptionPane.CLOSED_OPTION)
							return;
					}
					// The move itself is done by the parent's previousRecord, reached by
					// reflection.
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
		// Mirrors the previous button but calls the parent's nextRecord.
		next.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				try
				{
					// Only Yes saves. No still moves on to the next record, and Cancel stays here.
					if (modified())
					{
						int option = JOptionPane.showConfirmDialog(parentFrame, "Do you want to save the changes made", "Save Changes", JOptionPane.YES_NO_CANCEL_OPTION);
						if (option == JOptionPane.YES_OPTION)
							actionSave();
						if (option == JOptionPane.CANCEL_OPTION || option == JOptionPane.CLOSED_OPTION)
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

		productType.setEditable(false);
		productType.setBackground(new JPanel().getBackground());
		productType.setPreferredSize(new Dimension((int)productType.getPreferredSize().getWidth(), 20));
		// Changing the product type blanks all three pickers, so a product, brand or brand owner
		// chosen under the old type is dropped. find sets the right picker after selecting the
		// type.
		productType.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				productDescription.setSelectedIndex(0);
				brandName.setSelectedIndex(0);
				brandOwnerName.setSelectedIndex(0);
				// A basket item uses basketType instead of accrualType, so outside a load the
				// other type combo is reset to index 0. The volume units also switch between
				// baskets and cases.
				if (productType.getSelectedIndex() == productType_BASKET)
				{
					if (!finding)
						accrualType.setSelectedIndex(0);
					typeLabel.setText("Basket type: ");
					typePanelLayout.show(typePanel, "Basket");
					estimatedAnnualVolumeUnit.setText(" baskets");
					contractedAnnualVolumeUnit.setText(" baskets");
				}
				else
				{
					if (!finding)
						basketType.setSelectedIndex(0);
					typeLabel.setText("Accrual type: ");
					typePanelLayout.show(typePanel, "Accrual");
					estimatedAnnualVolumeUnit.setText(" cases");
					contractedAnnualVolumeUnit.setText(" cases");
				}
				// Card names are the index as text, matching the names used when productPanel was
				// filled.
				productPanelLayout.show(productPanel, "" + productType.getSelectedIndex());
			}
		});
		
		productDescription.setEditable(true);
		productDescription.setBackground(Color.white);
		productDescription.setStrict(true);
		
		brandName.setEditable(true);
		brandName.setBackground(Color.white);
		brandName.setStrict(true);
		
		brandOwnerName.setEditable(true);
		brandOwnerName.setBackground(Color.white);
		brandOwnerName.setStrict(true);
		
		exceptionsButton.setFont(exceptionsButton.getFont().deriveFont((float)11));
		exceptionsButton.setPreferredSize(new Dimension(70, 20));
		exceptionsButton.setToolTipText("View the exception product(s)");
		// actionSave runs before the dialog opens so the parent saves the item first. If it
		// throws, the error is shown and the dialog does not open.
		exceptionsButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				try
				{
					actionSave();
					showExceptions();
				}
				catch (Exception ex)
				{
					JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
				}
			}
		});

		basketContentsButton.setFont(basketContentsButton.getFont().deriveFont((float)11));
		basketContentsButton.setPreferredSize(new Dimension(70, 20));
		basketContentsButton.setToolTipText("View the basket product(s)");
		// Same pattern as the exceptions button, for the basket's products.
		basketContentsButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				try
				{
					actionSave();
					showBasketContents();
				}
				catch (Exception ex)
				{
					JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
				}
			}
		});

		mixedProductContentsButton.setFont(mixedProductContentsButton.getFont().deriveFont((float)11));
		mixedProductContentsButton.setPreferredSize(new Dimension(70, 20));
		mixedProductContentsButton.setToolTipText("View the product(s)");
		// Same pattern for the products of a mixed products item.
		mixedProductContentsButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				try
				{
					actionSave();
					showMixedProductContents();
				}
				catch (Exception ex)
				{
					JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
				}
			}
		});

		showInvoices.setFont(showInvoices.getFont().deriveFont((float)11));
		showInvoices.setPreferredSize(new Dimension(90, 20));
		showInvoices.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				try
				{
					showInvoices();
				}
				catch (Exception ex)
				{
					JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
				}
			}
		});

		// Only ticking the box asks for confirmation. Clearing it is accepted at once and restores
		// invoice updates if the user has update rights.
		closed.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				if (closed.isSelected())
				{
					int option = JOptionPane.showConfirmDialog(parentFrame, "Once you close this accrual item you will not be able to allocate any more invoices against it. Do you wish to continue?", "Closed Accrual Item", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
					// Only an explicit No undoes the tick. setSelected does not fire action
					// events, so the revert does not run this listener again.
					if (option == JOptionPane.NO_OPTION)
						closed.setSelected(!closed.isSelected());
					// An open invoice panel becomes read-only while the item is closed.
					if (invoicesVisible)
						invoices.setUpdateable(closed.isSelected() ? false : enableUpdateInvoices);
				}
				else
				{
					if (invoicesVisible)
						invoices.setUpdateable(enableUpdateInvoices);
				}
			}
		});
		
		JPanel productDescriptionPanel = new JPanel();
		productDescriptionPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		productDescriptionPanel.add(productDescription);

		JPanel brandPanel = new JPanel();
		brandPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		brandPanel.add(brandName);
		brandPanel.add(new JLabel("    "));
		brandPanel.add(exceptionsButton);

		JPanel basketPanel = new JPanel();
		basketPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		basketPanel.add(basketContentsButton);

		JPanel mixedProductsPanel = new JPanel();
		mixedProductsPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		mixedProductsPanel.add(mixedProductContentsButton);

		JPanel brandOwnerPanel = new JPanel();
		brandOwnerPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		brandOwnerPanel.add(brandOwnerName);
		
		productPanel.setLayout(productPanelLayout);
		productPanel.add(productDescriptionPanel, "0");
		productPanel.add(brandPanel, "1");
		productPanel.add(new JPanel(), "2");
		productPanel.add(basketPanel, "3");
		productPanel.add(mixedProductsPanel, "4");
		productPanel.add(brandOwnerPanel, "5");
		
		JPanel navigationPanel = new JPanel();
		navigationPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 0));
		navigationPanel.add(previous);
		navigationPanel.add(next);
		navigationPanel.setBorder(new EmptyBorder(0, 10, 0, 0));
		
		// The arrows are added only when the constructor was told to show navigation.
		JPanel row0Panel = new JPanel();
		row0Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		row0Panel.add(productType);
		if (showNavigation)
			row0Panel.add(navigationPanel);
		row0Panel.setBorder(new EmptyBorder(0, 5, 0, 5));

		JPanel row1Panel = new JPanel();
		row1Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
		row1Panel.add(productPanel);
		
		Box titleBox1 = Box.createVerticalBox();
		titleBox1.add(row0Panel);
		titleBox1.add(Box.createVerticalStrut(2));
		titleBox1.add(row1Panel);
		titleBox1.add(Box.createVerticalStrut(5));

		JPanel titlePanel = new JPanel();
		titlePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		titlePanel.add(titleBox1);
		
		JPanel detailsPanel = new JPanel();
		detailsPanel.setLayout(new BorderLayout());
		detailsPanel.add(titlePanel, BorderLayout.NORTH);
		
		JPanel showInvoicesPanel = new JPanel();
		showInvoicesPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		showInvoicesPanel.add(showInvoices);
		showInvoicesPanel.add(new JLabel("                 "));
		showInvoicesPanel.add(closed);
		showInvoicesPanel.setBorder(new EmptyBorder(5, 5, 0, 0));
		
		JPanel topPanel = new JPanel();
		topPanel.setLayout(new BorderLayout());
		topPanel.add(detailsPanel, BorderLayout.NORTH);
		topPanel.add(setupDetailsPanel(), BorderLayout.CENTER);
		topPanel.add(showInvoicesPanel, BorderLayout.SOUTH);
		
		// BorderLayout leaves CENTER free so showInvoices can place the invoice panel below
		// topPanel.
		setLayout(new BorderLayout(0, 10));
		add(topPanel, BorderLayout.NORTH);

		setBorder(new EmptyBorder(5, 5, 5, 5));
	}

	/**
	 * Builds the eight-row grid of labels and fields and wires the listeners that reset rate
	 * fields, swap cards and rebuild the description.
	 */
	private JPanel setupDetailsPanel()
	{
		accrualCategory.setEditable(false);
		accrualCategory.setBackground(Color.white);
		accrualCategory.setPreferredSize(new Dimension((int)accrualCategory.getPreferredSize().getWidth(), 20));
		
		accrualType.setEditable(false);
		accrualType.setBackground(Color.white);
		accrualType.setPreferredSize(new Dimension((int)accrualType.getPreferredSize().getWidth(), 20));
		// Outside a load, a new accrual type clears every rate field so values entered for the old
		// type are not saved with the new one. An open invoice panel is then toggled through
		// showInvoices, which closes it.
		accrualType.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				if (!finding)
				{
					try
					{
						// setAmount declares exceptions; each clear has its own empty catch so one
						// failure does not stop the others.
						retroPerCase.setAmount("");
					}
					catch (Exception e)
					{}
					try
					{
						percentageOnSales.setAmount("");
					}
					catch (Exception e)
					{}
					retroOnSalesType.setSelectedIndex(0);
					try
					{
						fixedFee.setAmount("");
					}
					catch (Exception e)
					{}
					try
					{
						freeStockPurchase.setNumber("");
					}
					catch (Exception e)
					{}
					try
					{
						supplierSupportPerCase.setAmount("");
					}
					catch (Exception e)
					{}
					if (invoicesVisible)
					{
						try
						{
							showInvoices();
						}
						catch (Exception ex)
						{
							JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
						}
					}
				}
				// The card index equals the accrual type for types 0 to 5. For example, type 7
				// shows card 3, the fixed fee field, which setDescription labels as Bespoke POS.
				int index = accrualType.getSelectedIndex();
				// Types 6 and 7 share the fixed fee panel
				if (accrualType.getSelectedIndex() == 6 || accrualType.getSelectedIndex() == 7)
					index = 3;
				accrualTypePanelLayout.show(accrualTypePanel, "" + index);
				// Type 5 hides the payment-to row, and checkMand does not require payment-to for
				// that type.
				if (accrualType.getSelectedIndex() == 5)
				{
					paymentToLabel.setVisible(false);
					paymentTo.setVisible(false);
				}
				else
				{
					paymentToLabel.setVisible(true);
					paymentTo.setVisible(true);
				}
				try
				{
					// The description is rebuilt from the current fields on every type change,
					// replacing text typed by the user; find puts the stored text back afterwards.
					description.setText(setDescription());
				}
				catch (Exception e)
				{}
				// For non-basket items, the invoice toggle and closed box are hidden for types 0,
				// 6 and 7 and otherwise follow the show right. Basket items are handled in the
				// basketType listener.
				if (productType.getSelectedIndex() != productType_BASKET)
				{
					if (accrualType.getSelectedIndex() != 0 && accrualType.getSelectedIndex() != 6 && accrualType.getSelectedIndex() != 7)
					{
						showInvoices.setVisible(enableShowInvoices);
						closed.setVisible(enableShowInvoices);
					}
					else
					{
						showInvoices.setVisible(false);
						closed.setVisible(false);
					}
				}
			}
		});
		
		retroOnSalesType.setEditable(false);
		retroOnSalesType.setBackground(Color.white);
		retroOnSalesType.setPreferredSize(new Dimension((int)retroOnSalesType.getPreferredSize().getWidth(), 20));
		// Changing what the percentage applies to rebuilds the description.
		retroOnSalesType.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				try
				{
					description.setText(setDescription());
				}
				catch (Exception e)
				{}
			}
		});
		
		// Leaving any of the rate fields below rebuilds the description from the current values,
		// overwriting text typed into the description field.
		retroPerCase.addFocusListener(new FocusAdapter()
		{
			public void focusLost(FocusEvent fe)
			{
				try
				{
					description.setText(setDescription());
				}
				catch (Exception e)
				{}
			}
		});

		percentageOnSales.addFocusListener(new FocusAdapter()
		{
			public void focusLost(FocusEvent fe)
			{
				try
				{
					description.setText(setDescription());
				}
				catch (Exception e)
				{}
			}
		});

		fixedFee.addFocusListener(new FocusAdapter()
		{
			public void focusLost(FocusEvent fe)
			{
				try
				{
					description.setText(setDescription());
				}
				catch (Exception e)
				{}
			}
		});

		freeStockPurchase.addFocusListener(new FocusAdapter()
		{
			public void focusLost(FocusEvent fe)
			{
				try
				{
					description.setText(setDescription());
				}
				catch (Exception e)
				{}
			}
		});

		supplierSupportPerCase.addFocusListener(new FocusAdapter()
		{
			public void focusLost(FocusEvent fe)
			{
				try
				{
					description.setText(setDescription());
				}
				catch (Exception e)
				{}
			}
		});

		basketType.setEditable(false);
		basketType.setBackground(Color.white);
		basketType.setPreferredSize(new Dimension((int)basketType.getPreferredSize().getWidth(), 20));
		// Works like the accrualType listener, for basket items. Outside a load it blanks the free
		// product and cash value and closes an open invoice panel, then shows card 0 to 2 by
		// basket type.
		basketType.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				if (!finding)
				{
					basketFreeProduct.setSelectedIndex(0);
					try
					{
						basketCashValue.setAmount("");
					}
					catch (Exception e)
					{}
					if (invoicesVisible)
					{
						try
						{
							showInvoices();
						}
						catch (Exception ex)
						{
							JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
						}
					}
				}
				int index = basketType.getSelectedIndex();
				basketTypePanelLayout.show(basketTypePanel, "" + index);
				try
				{
					description.setText(setDescription());
				}
				catch (Exception e)
				{}
				// For basket items, the invoice toggle appears only once a basket type other than
				// index 0 is chosen, and then only with the show right.
				if (productType.getSelectedIndex() == productType_BASKET)
				{
					if (basketType.getSelectedIndex() == 0)
					{
						showInvoices.setVisible(false);
						closed.setVisible(false);
					}
					else
					{
						showInvoices.setVisible(enableShowInvoices);
						closed.setVisible(enableShowInvoices);
					}
				}
			}
		});
		
		basketFreeProduct.setEditable(true);
		basketFreeProduct.setBackground(Color.white);
		basketFreeProduct.setStrict(true);
		
		paymentTo.setEditable(false);
		paymentTo.setBackground(Color.white);
		paymentTo.setPreferredSize(new Dimension((int)paymentTo.getPreferredSize().getWidth(), 20));
		// The payment-to choice changes the description's suffix.
		paymentTo.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				try
				{
					description.setText(setDescription());
				}
				catch (Exception e)
				{}
			}
		});
		
		accrualBudget.setEditable(true);
		accrualBudget.setBackground(Color.white);
		accrualBudget.setStrict(true);
		
		salesType.setEditable(true);
		salesType.setBackground(Color.white);
		salesType.setStrict(true);
		salesType.setPreferredSize(new Dimension((int)salesType.getPreferredSize().getWidth(), 20));
		
		volumeDuration.setEditable(false);
		volumeDuration.setBackground(Color.white);
		volumeDuration.setPreferredSize(new Dimension((int)volumeDuration.getPreferredSize().getWidth(), 20));

		JPanel accrualCategoryPanel = new JPanel();
		accrualCategoryPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		accrualCategoryPanel.add(accrualCategory);

		JPanel retroPerCasePanel = new JPanel();
		retroPerCasePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		retroPerCasePanel.add(retroPerCase);
		
		JPanel percentageOnSalesPanel = new JPanel();
		percentageOnSalesPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		percentageOnSalesPanel.add(percentageOnSales);
		percentageOnSalesPanel.add(new JLabel("%  of: "));
		percentageOnSalesPanel.add(retroOnSalesType);
		
		JPanel fixedFeePanel = new JPanel();
		fixedFeePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		fixedFeePanel.add(fixedFee);
		
		JPanel freeStockPanel = new JPanel();
		freeStockPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		// The label text is fixed here from the value held at setup time, which is 1;
		// setDescription reads the field each time it runs.
		if (freeStockReceive == 1)
			freeStockPanel.add(new JLabel(freeStockReceive + " free case for every: "));
		else
			freeStockPanel.add(new JLabel(freeStockReceive + " free cases for every: "));
		freeStockPanel.add(freeStockPurchase);
		freeStockPanel.add(new JLabel(" case(s) paid for"));
		
		JPanel supplierSupportPerCasePanel = new JPanel();
		supplierSupportPerCasePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		supplierSupportPerCasePanel.add(supplierSupportPerCase);
		
		// Card names match accrual type indices 0 to 5; the accrualType listener sends types 6 and
		// 7 to card 3.
		accrualTypePanel.setLayout(accrualTypePanelLayout);
		accrualTypePanel.add(new JPanel(), "0");
		accrualTypePanel.add(retroPerCasePanel, "1");
		accrualTypePanel.add(percentageOnSalesPanel, "2");
		accrualTypePanel.add(fixedFeePanel, "3");
		accrualTypePanel.add(freeStockPanel, "4");
		accrualTypePanel.add(supplierSupportPerCasePanel, "5");
		
		JPanel accrualTypPanel = new JPanel();
		accrualTypPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		accrualTypPanel.add(accrualType);
		accrualTypPanel.add(new JLabel("     "));
		accrualTypPanel.add(accrualTypePanel);
		
		JPanel basketFreeProductPanel = new JPanel();
		basketFreeProductPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		basketFreeProductPanel.add(basketFreeProduct);
		
		JPanel basketCashValuePanel = new JPanel();
		basketCashValuePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		basketCashValuePanel.add(basketCashValue);
		
		// Basket type 1 shows the free product picker, type 2 the cash value, and index 0 an empty
		// panel.
		basketTypePanel.setLayout(basketTypePanelLayout);
		basketTypePanel.add(new JPanel(), "0");
		basketTypePanel.add(basketFreeProductPanel, "1");
		basketTypePanel.add(basketCashValuePanel, "2");
		
		JPanel basketTypPanel = new JPanel();
		basketTypPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		basketTypPanel.add(basketType);
		basketTypPanel.add(new JLabel("     "));
		basketTypPanel.add(basketTypePanel);
		
		// Card names used by the productType listener.
		typePanel.setLayout(typePanelLayout);
		typePanel.add(accrualTypPanel, "Accrual");
		typePanel.add(basketTypPanel, "Basket");
		
		JPanel estimatedAnnualVolumePanel = new JPanel();
		estimatedAnnualVolumePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		estimatedAnnualVolumePanel.add(estimatedAnnualVolume);
		estimatedAnnualVolumePanel.add(estimatedAnnualVolumeUnit);
		estimatedAnnualVolumePanel.add(new JLabel("    Spread over: "));
		estimatedAnnualVolumePanel.add(volumeDuration);
		
		JPanel contractedAnnualVolumePanel = new JPanel();
		contractedAnnualVolumePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		contractedAnnualVolumePanel.add(contractedAnnualVolume);
		contractedAnnualVolumePanel.add(contractedAnnualVolumeUnit);
		
		JPanel paymentToPanel = new JPanel();
		paymentToPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		paymentToPanel.add(paymentTo);
		
		JPanel descriptionPanel = new JPanel();
		descriptionPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		descriptionPanel.add(description);
		
		JPanel accrualBudgetPanel = new JPanel();
		accrualBudgetPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		accrualBudgetPanel.add(accrualBudget);
		
		JPanel salesTypePanel = new JPanel();
		salesTypePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		salesTypePanel.add(salesType);

		JPanel labelsPanel = new JPanel();
		// Both grids have eight rows so label i lines up with field i. A new row needs an entry in
		// each grid and both row counts raised.
		labelsPanel.setLayout(new GridLayout(8, 0, 0, 7));
		labelsPanel.add(new JLabel("Category: "));
		labelsPanel.add(typeLabel);
		labelsPanel.add(estimatedAnnualVolumeLabel);
		labelsPanel.add(contractedAnnualVolumeLabel);
		labelsPanel.add(paymentToLabel);
		labelsPanel.add(new JLabel("Description: "));
		labelsPanel.add(new JLabel("Budget: "));
		labelsPanel.add(new JLabel("Sales type: "));
		
		JPanel fieldsPanel = new JPanel();
		fieldsPanel.setLayout(new GridLayout(8, 0, 0, 3));
		fieldsPanel.add(accrualCategoryPanel);
		fieldsPanel.add(typePanel);
		fieldsPanel.add(estimatedAnnualVolumePanel);
		fieldsPanel.add(contractedAnnualVolumePanel);
		fieldsPanel.add(paymentToPanel);
		fieldsPanel.add(descriptionPanel);
		fieldsPanel.add(accrualBudgetPanel);
		fieldsPanel.add(salesTypePanel);
		
		JPanel detailsPanel = new JPanel();
		detailsPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		detailsPanel.add(labelsPanel);
		detailsPanel.add(fieldsPanel);
		detailsPanel.setBorder(new EmptyBorder(5, 5, 5, 5));

		return detailsPanel;
	}

	/**
	 * Toggles the invoice panel below the details. Closing it offers to save invoice changes
	 * through the parent's actionSave and is abandoned on Cancel or window close. Opening builds a
	 * panel for the current types, sets its update right, adds it and loads it for the current
	 * keys. The parent frame is packed at the end so the window resizes to the added or removed
	 * panel.
	 */
	private void showInvoices() throws Exception
	{
		if (invoicesVisible)
		{
			// Only invoice changes are asked about here; detail changes are not checked.
			if (invoices.modified())
			{
				int option = JOptionPane.showConfirmDialog(parentFrame, "Do you want to save the changes made", "Save Changes", JOptionPane.YES_NO_CANCEL_OPTION);
				if (option == JOptionPane.YES_OPTION)
					actionSave();
				if (option == JOptionPane.CANCEL_OPTION || option == JOptionPane.CLOSED_OPTION)
					return;
			}
			remove(invoices);
			invoices = null;
			showInvoices.setText("Show Invoices");
			invoicesVisible = false;
		}
		else
		{
			// The panel is built with the product, accrual and basket types selected now. The type
			// listeners call this method when a type changes, which closes it.
			invoices = new AccrualItemInvoices(this, parentFrame, productType.getSelectedIndex(), accrualType.getSelectedIndex(), basketType.getSelectedIndex());
			invoices.init();
			// A closed item opens read-only whatever the user's rights.
			if (closed.isSelected())
				invoices.setUpdateable(false);
			else
				invoices.setUpdateable(enableUpdateInvoices);
			// The panel is added before find loads it.
			add(invoices, BorderLayout.CENTER);
			invoices.find(accrualID, itemID);
			showInvoices.setText("Hide Invoices");
			invoicesVisible = true;
		}
		// Runs after both branches so the frame size fits the new contents.
		parentFrame.pack();
	}

	/**
	 * Opens a modal dialog for this item's exception products. Loading waits for windowOpened, so
	 * init and find run once the dialog is first shown. Okay saves and disposes; Cancel offers to
	 * save changes and otherwise clears the panel and disposes. A failed save leaves the dialog
	 * open with the error shown.
	 */
	private void showExceptions() throws Exception
	{
		final AccrualItemException exceptions = new AccrualItemException(this, parentFrame);
		final EscapeDialog dialog = new EscapeDialog(parentFrame, "Exception Product(s)", true);
		dialog.addWindowListener(new WindowAdapter()
		{
			public void windowOpened(WindowEvent e)
			{
				try
				{
					exceptions.init();
					exceptions.find(accrualID, itemID);
				}
				catch (Exception ex)
				{
					JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
				}
			}

			public void windowClosing(WindowEvent e)
			{
			}

			public void windowClosed(WindowEvent e)
			{
			}
		});

		JButton okay = new JButton("Okay");
		okay.setMnemonic('O');
		okay.setPreferredSize(new Dimension(80, 25));
		okay.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				try
				{
					exceptions.save(accrualID, itemID);
					dialog.dispose();
				}
				catch (Exception ex)
				{
					JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
				}
			}
		});

		JButton cancel = new JButton("Cancel");
		cancel.setMnemonic('C');
		cancel.setPreferredSize(new Dimension(80, 25));
		cancel.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				if (exceptions.modified())
				{
					int option = JOptionPane.showConfirmDialog(dialog, "Do you want to save the changes made", "Save Changes", JOptionPane.YES_NO_OPTION);
					// With YES_NO_OPTION a Yes returns 0, which is also the value of OK_OPTION, so
					// this test matches Yes. No and closing the question both take the else
					// branch.
					if (option == JOptionPane.OK_OPTION)
					{
						try
						{
							exceptions.save(accrualID, itemID);
							dialog.dispose();
						}
						catch (Exception ex)
						{
							JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
						}
					}
					else
					{
						exceptions.clear();
						dialog.dispose();
					}
				}
				else
				{
					exceptions.clear();
					dialog.dispose();
				}
			}
		});

		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new GridLayout(2, 0, 0, 5));
		buttonPanel.add(okay);
		buttonPanel.add(cancel);

		JPanel controlPanel = new JPanel();
		controlPanel.setLayout(new BorderLayout(0, 0));
		controlPanel.add(buttonPanel, BorderLayout.NORTH);
		controlPanel.setBorder(new EmptyBorder(5, 5, 5, 5));

		JPanel detailPanel = new JPanel();
		detailPanel.setLayout(new BorderLayout(0, 0));
		detailPanel.add(exceptions, BorderLayout.NORTH);
		detailPanel.setBorder(new EmptyBorder(5, 5, 5, 5));

		dialog.getContentPane().add(detailPanel, BorderLayout.CENTER);
		dialog.getContentPane().add(controlPanel, BorderLayout.EAST);
		dialog.pack();

		Point point = parentFrame.getLocation();
		int frameHeight = parentFrame.getHeight();
		int frameWidth = parentFrame.getWidth();
		int dialogHeight = dialog.getHeight();
		int dialogWidth = dialog.getWidth();
		// Centres the dialog on the frame. For a frame of 800 by 600 and a dialog of 300 by 200,
		// the offset is 250, 200 from the frame's corner; a dialog larger than the frame gets a
		// negative offset.
		int translateX = frameWidth / 2 - dialogWidth / 2;
		int translateY = frameHeight / 2 - dialogHeight / 2;
		point.translate(translateX, translateY);
		dialog.setLocation(point);

		// The dialog is modal, so this call returns only after it is disposed.
		dialog.setVisible(true);
	}

	/**
	 * Same dialog pattern as showExceptions, for the basket's products.
	 */
	private void showBasketContents() throws Exception
	{
		final AccrualItemBasket contents = new AccrualItemBasket(this, parentFrame);
		final EscapeDialog dialog = new EscapeDialog(parentFrame, "Basket Product(s)", true);
		dialog.addWindowListener(new WindowAdapter()
		{
			public void windowOpened(WindowEvent e)
			{
				try
				{
					contents.init();
					contents.find(accrualID, itemID);
				}
				catch (Exception ex)
				{
					JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
				}
			}

			public void windowClosing(WindowEvent e)
			{
			}

			public void windowClosed(WindowEvent e)
			{
			}
		});

		JButton okay = new JButton("Okay");
		okay.setMnemonic('O');
		okay.setPreferredSize(new Dimension(80, 25));
		okay.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				try
				{
					contents.save(accrualID, itemID);
					dialog.dispose();
				}
				catch (Exception ex)
				{
					JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
				}
			}
		});

		JButton cancel = new JButton("Cancel");
		cancel.setMnemonic('C');
		cancel.setPreferredSize(new Dimension(80, 25));
		cancel.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				if (contents.modified())
				{
					int option = JOptionPane.showConfirmDialog(dialog, "Do you want to save the changes made", "Save Changes", JOptionPane.YES_NO_OPTION);
					// As in showExceptions, OK_OPTION has the same value as YES_OPTION.
					if (option == JOptionPane.OK_OPTION)
					{
						try
						{
							contents.save(accrualID, itemID);
							dialog.dispose();
						}
						catch (Exception ex)
						{
							JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
						}
					}
					else
					{
						contents.clear();
						dialog.dispose();
					}
				}
				else
				{
					contents.clear();
					dialog.dispose();
				}
			}
		});

		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new GridLayout(2, 0, 0, 5));
		buttonPanel.add(okay);
		buttonPanel.add(cancel);

		JPanel controlPanel = new JPanel();
		controlPanel.setLayout(new BorderLayout(0, 0));
		controlPanel.add(buttonPanel, BorderLayout.NORTH);
		controlPanel.setBorder(new EmptyBorder(5, 5, 5, 5));

		JPanel detailPanel = new JPanel();
		detailPanel.setLayout(new BorderLayout(0, 0));
		detailPanel.add(contents, BorderLayout.NORTH);
		detailPanel.setBorder(new EmptyBorder(5, 5, 5, 5));

		dialog.getContentPane().add(detailPanel, BorderLayout.CENTER);
		dialog.getContentPane().add(controlPanel, BorderLayout.EAST);
		dialog.pack();

		Point point = parentFrame.getLocation();
		int frameHeight = parentFrame.getHeight();
		int frameWidth = parentFrame.getWidth();
		int dialogHeight = dialog.getHeight();
		int dialogWidth = dialog.getWidth();
		int translateX = frameWidth / 2 - dialogWidth / 2;
		int translateY = frameHeight / 2 - dialogHeight / 2;
		point.translate(translateX, translateY);
		dialog.setLocation(point);

		dialog.setVisible(true);
	}

	/**
	 * Same dialog pattern, for the products of a mixed products item.
	 */
	private void showMixedProductContents() throws Exception
	{
		final AccrualItemMixedProduct contents = new AccrualItemMixedProduct(this, parentFrame);
		final EscapeDialog dialog = new EscapeDialog(parentFrame, "Product(s)", true);
		dialog.addWindowListener(new WindowAdapter()
		{
			public void windowOpened(WindowEvent e)
			{
				try
				{
					contents.init();
					contents.find(accrualID, itemID);
				}
				catch (Exception ex)
				{
					JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
				}
			}

			public void windowClosing(WindowEvent e)
			{
			}

			public void windowClosed(WindowEvent e)
			{
			}
		});

		JButton okay = new JButton("Okay");
		okay.setMnemonic('O');
		okay.setPreferredSize(new Dimension(80, 25));
		okay.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				try
				{
					contents.save(accrualID, itemID);
					dialog.dispose();
				}
				catch (Exception ex)
				{
					JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
				}
			}
		});

		JButton cancel = new JButton("Cancel");
		cancel.setMnemonic('C');
		cancel.setPreferredSize(new Dimension(80, 25));
		cancel.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				if (contents.modified())
				{
					int option = JOptionPane.showConfirmDialog(dialog, "Do you want to save the changes made", "Save Changes", JOptionPane.YES_NO_OPTION);
					if (option == JOptionPane.OK_OPTION)
					{
						try
						{
							contents.save(accrualID, itemID);
							dialog.dispose();
						}
						catch (Exception ex)
						{
							JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
						}
					}
					else
					{
						contents.clear();
						dialog.dispose();
					}
				}
				else
				{
					contents.clear();
					dialog.dispose();
				}
			}
		});

		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new GridLayout(2, 0, 0, 5));
		buttonPanel.add(okay);
		buttonPanel.add(cancel);

		JPanel controlPanel = new JPanel();
		controlPanel.setLayout(new BorderLayout(0, 0));
		controlPanel.add(buttonPanel, BorderLayout.NORTH);
		controlPanel.setBorder(new EmptyBorder(5, 5, 5, 5));

		JPanel detailPanel = new JPanel();
		detailPanel.setLayout(new BorderLayout(0, 0));
		detailPanel.add(contents, BorderLayout.NORTH);
		detailPanel.setBorder(new EmptyBorder(5, 5, 5, 5));

		dialog.getContentPane().add(detailPanel, BorderLayout.CENTER);
		dialog.getContentPane().add(controlPanel, BorderLayout.EAST);
		dialog.pack();

		Point point = parentFrame.getLocation();
		int frameHeight = parentFrame.getHeight();
		int frameWidth = parentFrame.getWidth();
		int dialogHeight = dialog.getHeight();
		int dialogWidth = dialog.getWidth();
		int translateX = frameWidth / 2 - dialogWidth / 2;
		int translateY = frameHeight / 2 - dialogHeight / 2;
		point.translate(translateX, translateY);
		dialog.setLocation(point);

		dialog.setVisible(true);
	}

	/**
	 * Reads the accrual status from the parent by reflection. Lookup errors become messages, and
	 * an exception thrown by the parent's own method is unwrapped so its message reaches the user.
	 */
	private int getStatusID() throws Exception
	{
		try
		{
			Class[] parameterTypes = null;

			Object[] arguments = null;

			// A null parameter type array counts as no parameters, and getMethod finds public
			// methods only, including inherited ones.
			Method getStatusIDMethod = parent.getClass().getMethod("getStatusID", parameterTypes);
			// The result is cast to Integer, so the parent method has to return an int or Integer.
			Integer val = (Integer)getStatusIDMethod.invoke(parent, arguments);
			return val.intValue();
		}
		catch (NoSuchMethodException e)
		{
			throw new Exception("No getStatusID method found");
		}
		catch (IllegalAccessException e)
		{
			throw new Exception("The getStatusID method could not be accessed");
		}
		catch (InvocationTargetException e)
		{
			throw (Exception)e.getCause();
		}
	}


	/**
	 * Reads the payment frequency from the parent in the same way as getStatusID; init uses it to
	 * word the volume labels.
	 */
	private int getPaymentFrequencyID() throws Exception
	{
		try
		{
			Class[] parameterTypes = null;

			Object[] arguments = null;

			Method getPaymentFrequencyIDMethod = parent.getClass().getMethod("getPaymentFrequencyID", parameterTypes);
			Integer val = (Integer)getPaymentFrequencyIDMethod.invoke(parent, arguments);
			return val.intValue();
		}
		catch (NoSuchMethodException e)
		{
			throw new Exception("No getPaymentFrequencyID method found");
		}
		catch (IllegalAccessException e)
		{
			throw new Exception("The getPaymentFrequencyID method could not be accessed");
		}
		catch (InvocationTargetException e)
		{
			throw (Exception)e.getCause();
		}
	}

	/**
	 * Returns the parent's margin approval flag; reSubmitRequired uses it for budgets of category
	 * 1.
	 */
	private boolean getApprovedMargin() throws Exception
	{
		try
		{
			Class[] parameterTypes = null;

			Object[] arguments = null;

			Method getApprovedMarginMethod = parent.getClass().getMethod("getApprovedMargin", parameterTypes);
			Boolean val = (Boolean)getApprovedMarginMethod.invoke(parent, arguments);
			return val.booleanValue();
		}
		catch (NoSuchMethodException e)
		{
			throw new Exception("No getApprovedMargin method found");
		}
		catch (IllegalAccessException e)
		{
			throw new Exception("The getApprovedMargin method could not be accessed");
		}
		catch (InvocationTargetException e)
		{
			throw (Exception)e.getCause();
		}
	}
	
	/**
	 * Returns the parent's marketing approval flag; reSubmitRequired uses it for budgets of
	 * category 2.
	 */
	private boolean getApprovedMarketing() throws Exception
	{
		try
		{
			Class[] parameterTypes = null;

			Object[] arguments = null;

			Method getApprovedMarketingMethod = parent.getClass().getMethod("getApprovedMarketing", parameterTypes);
			Boolean val = (Boolean)getApprovedMarketingMethod.invoke(parent, arguments);
			return val.booleanValue();
		}
		catch (NoSuchMethodException e)
		{
			throw new Exception("No getApprovedMarketing method found");
		}
		catch (IllegalAccessException e)
		{
			throw new Exception("The getApprovedMarketing method could not be accessed");
		}
		catch (InvocationTargetException e)
		{
			throw (Exception)e.getCause();
		}
	}
	
	/**
	 * Public; returns the parent's accrual start date text as the parent gives it.
	 */
	public String getAccrualStartDate() throws Exception
	{
		try
		{
			Class[] parameterTypes = null;

			Object[] arguments = null;

			Method getAccrualStartDateMethod = parent.getClass().getMethod("getAccrualStartDate", parameterTypes);
			String val = (String)getAccrualStartDateMethod.invoke(parent, arguments);
			return val;
		}
		catch (NoSuchMethodException e)
		{
			throw new Exception("No getAccrualStartDate method found");
		}
		catch (IllegalAccessException e)
		{
			throw new Exception("The getAccrualStartDate method could not be accessed");
		}
		catch (InvocationTargetException e)
		{
			throw (Exception)e.getCause();
		}
	}
	
	/**
	 * Public; returns the parent's accrual end date text as the parent gives it.
	 */
	public String getAccrualEndDate() throws Exception
	{
		try
		{
			Class[] parameterTypes = null;

			Object[] arguments = null;

			Method getAccrualEndDateMethod = parent.getClass().getMethod("getAccrualEndDate", parameterTypes);
			String val = (String)getAccrualEndDateMethod.invoke(parent, arguments);
			return val;
		}
		catch (NoSuchMethodException e)
		{
			throw new Exception("No getAccrualEndDate method found");
		}
		catch (IllegalAccessException e)
		{
			throw new Exception("The getAccrualEndDate method could not be accessed");
		}
		catch (InvocationTargetException e)
		{
			throw (Exception)e.getCause();
		}
	}
	
	/**
	 * Delegates saving to the parent. Unlike the getters, lookup failures are rethrown as they are
	 * rather than given a message; the parent's own exception is unwrapped.
	 */
	public void actionSave() throws Exception
	{
		try
		{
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
			throw (Exception)e.getCause();
		}
	}
	
	/**
	 * Asks the parent to move to the previous item; the button calls it only after the
	 * unsaved-changes question.
	 */
	private void previousRecord() throws Exception
	{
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
			throw (Exception)e.getCause();
		}
	}
	
	/**
	 * Asks the parent to move to the next item, in the same way.
	 */
	private void nextRecord() throws Exception
	{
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
			throw (Exception)e.getCause();
		}
	}
	
	/**
	 * Makes sure productID and its description appear in the parallel product lists. If
	 * getProductID(productDescription) already returns productID, nothing changes. Otherwise the
	 * pair goes in before the first description that sorts after it. If no description sorts after
	 * it, idx stays at the list size and the pair goes to the end. The picker is then given the updated list.
	 */
	private void checkProduct(int productID, String productDescription)
	{
		// With productID 0 the lookup is skipped and a new pair is inserted, because getProductID
		// also returns 0 for a description not in the list and could not tell the cases apart.
		if (productID != 0)
		{
			if (getProductID(productDescription) == productID)
				return;
		}
		int idx = productDescriptions.size();
		for (int i = 0; i < productDescriptions.size(); i++)
		{
			String description = productDescriptions.elementAt(i);
			// compareTo orders by character codes. For example, with "", "Apple" and "Cider" in
			// the list, "Beer" first sorts before "Cider", so it goes in at index 2; no name sorts
			// before the blank entry at index 0.
			if (productDescription.compareTo(description) < 0)
			{
				idx = i;
				break;
			}
		}
		productIDs.insertElementAt(new Integer(productID), idx);
		productDescriptions.insertElementAt(productDescription, idx);
		// Only the product picker gets the list again here; basketFreeProduct was given the same
		// vector in getProducts.
		this.productDescription.setDataList(productDescriptions);
	}
	
	/**
	 * Returns null when the ID is not in the list.
	 */
	private String getProductDescription(Integer productID)
	{
		String productDescription = null;
		int i = productIDs.indexOf(productID);
		if (i >= 0)
			productDescription = productDescriptions.elementAt(i);
		return productDescription;
	}
	
	/**
	 * Returns 0 for a blank choice, whose index 0 holds the placeholder 0, and for text not in the
	 * list. With repeated descriptions, the first one's ID is used.
	 */
	private int getProductID(String productDescription)
	{
		Integer productID = new Integer(0);
		int i = productDescriptions.indexOf(productDescription);
		if (i >= 0)
			productID = productIDs.elementAt(i);
		return productID.intValue();
	}

	/**
	 * Reloads the product lists with a blank entry first, followed by the active products sorted
	 * by description. The same description vector is handed to both the product picker and the
	 * basket free product picker.
	 */
	private void getProducts() throws Exception
	{
		productIDs.removeAllElements();
		productDescriptions.removeAllElements();

		// The placeholder makes index 0 mean none, which checkMand rejects for product items and
		// getProductID maps to ID 0.
		productIDs.addElement(new Integer(0));
		productDescriptions.addElement("");

		String query = " select ID," +
			"\t Description" +
			" from\t tblProduct" +
			" where  (Inactive is null or Inactive = 'F')" +
			" order by Description";

		try
		{
			ResultSet resultSet = Params.db_statement.executeQuery(query);
			while (resultSet.next())
			{
				int productID = resultSet.getInt(1);
				String productDescription = resultSet.getString(2);
				// Descriptions are trimmed, matching the trimmed text that find passes to
				// checkProduct.
				if (productDescription != null)
					productDescription = productDescription.trim();
				productIDs.addElement(new Integer(productID));
				productDescriptions.addElement(productDescription);
			}
			
			resultSet.close();
		}
		catch (SQLException ex)
		{
			// The wrapped message keeps the SQL state and the database's error code for the user.
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}

		productDescription.setDataList(productDescriptions);
		productDescription.setPreferredSize(new Dimension(600, 20));
		
		basketFreeProduct.setDataList(productDescriptions);
		basketFreeProduct.setPreferredSize(new Dimension(600, 20));
	}
	
	/**
	 * Returns null when the brand ID is not loaded; the int is boxed to match the Integer
	 * elements.
	 */
	private String getBrandName(int brandID)
	{
		String brandName = null;
		int i = brandIDs.indexOf(brandID);
		if (i >= 0)
			brandName = brandNames.elementAt(i);
		return brandName;
	}
	
	/**
	 * Returns 0 for the blank entry or an unknown name.
	 */
	private int getBrandID(String brandName)
	{
		Integer brandID = new Integer(0);
		int i = brandNames.indexOf(brandName);
		if (i >= 0)
			brandID = brandIDs.elementAt(i);
		return brandID.intValue();
	}

	/**
	 * Reloads the brands with a blank entry first, sorted by name. Unlike products, no inactive
	 * filter is applied and names are used as returned.
	 */
	private void getBrands() throws Exception
	{
		brandIDs.removeAllElements();
		brandNames.removeAllElements();

		brandIDs.addElement(new Integer(0));
		brandNames.addElement("");
		
		String query = " select ID," +
			"        Name" +
			" from   tblBrand" +
			" order by Name";

		try
		{
			ResultSet resultSet = Params.db_statement.executeQuery(query);
			while (resultSet.next())
			{
				int brandID = resultSet.getInt(1);
				String brandName = resultSet.getString(2);
				brandIDs.addElement(new Integer(brandID));
				brandNames.addElement(brandName);
			}
			
			resultSet.close();
		}
		catch (SQLException ex)
		{
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}

		brandName.setDataList(brandNames);
		brandName.setPreferredSize(new Dimension(500, 20));
	}
	
	/**
	 * Returns null when the brand owner ID is not loaded.
	 */
	private String getBrandOwnerName(int brandOwnerID)
	{
		String brandOwnerName = null;
		int i = brandOwnerIDs.indexOf(brandOwnerID);
		if (i >= 0)
			brandOwnerName = brandOwnerNames.elementAt(i);
		return brandOwnerName;
	}
	
	/**
	 * Returns 0 for the blank entry or an unknown name.
	 */
	private int getBrandOwnerID(String brandOwnerName)
	{
		Integer brandOwnerID = new Integer(0);
		int i = brandOwnerNames.indexOf(brandOwnerName);
		if (i >= 0)
			brandOwnerID = brandOwnerIDs.elementAt(i);
		return brandOwnerID.intValue();
	}

	/**
	 * Reloads brand owners the same way as brands.
	 */
	private void getBrandOwners() throws Exception
	{
		brandOwnerIDs.removeAllElements();
		brandOwnerNames.removeAllElements();

		brandOwnerIDs.addElement(new Integer(0));
		brandOwnerNames.addElement("");
		
		String query = " select ID," +
			"        Name" +
			" from   tblBrandOwner" +
			" order by Name";

		try
		{
			ResultSet resultSet = Params.db_statement.executeQuery(query);
			while (resultSet.next())
			{
				int brandOwnerID = resultSet.getInt(1);
				String brandOwnerName = resultSet.getString(2);
				brandOwnerIDs.addElement(new Integer(brandOwnerID));
				brandOwnerNames.addElement(brandOwnerName);
			}
			
			resultSet.close();
		}
		catch (SQLException ex)
		{
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}

		brandOwnerName.setDataList(brandOwnerNames);
		brandOwnerName.setPreferredSize(new Dimension(500, 20));
	}
	
	/**
	 * Same lookup as the Integer overload; an int argument resolves to this one and is boxed for
	 * indexOf.
	 */
	private String getProductDescription(int productID)
	{
		String productDescription = null;
		int i = productIDs.indexOf(productID);
		if (i >= 0)
			productDescription = productDescriptions.elementAt(i);
		return productDescription;
	}
	
	/**
	 * Returns null when the budget ID is not loaded.
	 */
	private String getAccrualBudgetName(int accrualBudgetID)
	{
		String accrualBudgetName = null;
		int i = accrualBudgetIDs.indexOf(accrualBudgetID);
		if (i >= 0)
			accrualBudgetName = accrualBudgetNames.elementAt(i);
		return accrualBudgetName;
	}
	
	private int getAccrualBudgetID(String accrualBudgetName)
	{
		Integer accrualBudgetID = new Integer(0);
		int i = accrualBudgetNames.indexOf(accrualBudgetName);
		if (i >= 0)
			accrualBudgetID = accrualBudgetIDs.elementAt(i);
		return accrualBudgetID.intValue();
	}
	
	/**
	 * Returns the budget category of the named budget, or 0 for blank or unknown names.
	 */
	private int getAccrualBudgetCategoryID(String accrualBudgetName)
	{
		Integer accrualBudgetCategoryID = new Integer(0);
		int i = accrualBudgetNames.indexOf(accrualBudgetName);
		if (i >= 0)
			accrualBudgetCategoryID = accrualBudgetCategoryIDs.elementAt(i);
		return accrualBudgetCategoryID.intValue();
	}

	/**
	 * Reloads three parallel vectors for budgets, keeping each budget's category beside its ID and
	 * name.
	 */
	private void getAccrualBudgets() throws Exception
	{
		accrualBudgetIDs.removeAllElements();
		accrualBudgetNames.removeAllElements();
		accrualBudgetCategoryIDs.removeAllElements();

		accrualBudgetIDs.addElement(new Integer(0));
		accrualBudgetNames.addElement("");
		accrualBudgetCategoryIDs.addElement(new Integer(0));
		
		String query = " select ID," +
			"        Name," +
			"        BudgetCategoryID" +
			" from   tblAccrualBudget" +
			" order by Name";

		try
		{
			ResultSet resultSet = Params.db_statement.executeQuery(query);
			while (resultSet.next())
			{
				int accrualBudgetID = resultSet.getInt(1);
				String accrualBudgetName = resultSet.getString(2);
				int accrualBudgetCategoryID = resultSet.getInt(3);
				accrualBudgetIDs.addElement(new Integer(accrualBudgetID));
				accrualBudgetNames.addElement(accrualBudgetName);
				accrualBudgetCategoryIDs.addElement(new Integer(accrualBudgetCategoryID));
			}
			
			resultSet.close();
		}
		catch (SQLException ex)
		{
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}

		accrualBudget.setDataList(accrualBudgetNames);
		accrualBudget.setPreferredSize(new Dimension(200, 20));
	}
	
	/**
	 * Builds the default description from the product type, accrual type and payment-to choice. A
	 * basket item gives "Basket deal"; otherwise the text follows the accrual type. For example,
	 * type 4 with 10 in the purchase field and a receive count of 1 gives "1 free case for every
	 * 10 case(s) paid for". Payment-to 1 or 2 then adds a customer or wholesaler suffix, worded
	 * "sent to" for free stock and "paid to" otherwise, so that example with payment-to 2 ends ",
	 * sent to wholesaler".
	 */
	private String setDescription() throws Exception
	{
		String description = "";
		
		// Accrual type 0 on a non-basket item leaves the text empty, and it can still receive the
		// payment suffix.
		if (productType.getSelectedIndex() == productType_BASKET)
			description = "Basket deal";
		else if (accrualType.getSelectedIndex() == 1)
			description = retroPerCase.getText() + " retro per case";
		else if (accrualType.getSelectedIndex() == 2)
			description = percentageOnSales.getText() + "% retro on " + Accrual.retroOnSalesTypes[retroOnSalesType.getSelectedIndex()].toLowerCase();
		else if (accrualType.getSelectedIndex() == 3)
			description = "Fixed fee: " + fixedFee.getText();
		else if (accrualType.getSelectedIndex() == 4)
		{
			// The wording is singular only when exactly one case is received.
			if (freeStockReceive == 1)
				description = freeStockReceive + " free case for every " + freeStockPurchase.getText() + " case(s) paid for";
			else
				description = freeStockReceive + " free cases for every " + freeStockPurchase.getText() + " case(s) paid for";
		}
		else if (accrualType.getSelectedIndex() == 5)
			description = supplierSupportPerCase.getText() + " supplier support per case";
		else if (accrualType.getSelectedIndex() == 6)
			description = "Ready made POS: " + fixedFee.getText();
		else if (accrualType.getSelectedIndex() == 7)
			description = "Bespoke POS: " + fixedFee.getText();
		
		if (paymentTo.getSelectedIndex() > 0)
		{
			if (paymentTo.getSelectedIndex() == 1)
			{
				if (accrualType.getSelectedIndex() == 4)
					description = description + ", sent to customer";
				else
					description = description + ", paid to customer";
			}
			else if (paymentTo.getSelectedIndex() == 2)
			{
				if (accrualType.getSelectedIndex() == 4)
					description = description + ", sent to wholesaler";
				else
					description = description + ", paid to wholesaler";
			}
		}
		
		return description;
	}
	
	/**
	 * Returns one more than the highest item number under this accrual. With items 1, 2 and 5
	 * stored it returns 6. With none, MAX gives NULL, which getInt reads as 0, so the first item
	 * is 1.
	 */
	private int getItemID() throws Exception
	{
		int itemID = 0;
		
		String query = " select MAX(ItemID)" +
			" from   tblAccrualItem" +
			" where  AccrualID = " + accrualID;

		try
		{
			ResultSet resultSet = Params.db_statement.executeQuery(query);
			if (resultSet.next())
				itemID = resultSet.getInt(1);
			resultSet.close();
		}
		catch (SQLException ex)
		{
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}
		itemID++;
		
		return itemID;
	}

	/**
	 * Sets the invoice rights from the user's AccrualInvoiceAccess level: 0 hides invoices, 1
	 * shows them, and 2 shows them and allows updates. With security off or for the SYSTEM user
	 * the level is 2, and a user with no access row gets 0.
	 */
	private void getAccessRights() throws Exception
	{
		int invoiceAccess = 0;
		if (Params.securityEnabled && !Params.userID.equals("SYSTEM"))
		{
			String query = " select AccrualInvoiceAccess" +
				" from   tblAccessRights" +
				" where  UserID = '" + StringManager.SQLStringFormat(Params.userID) + "'";

			try
			{
				ResultSet resultSet = Params.db_statement.executeQuery(query);
				if (resultSet.next())
					invoiceAccess = resultSet.getInt(1);
				resultSet.close();
			}
			catch (SQLException ex)
			{
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}
		}
		else
			invoiceAccess = 2;

		// A level outside 0 to 2 leaves both flags as they were.
		if (invoiceAccess == 0)
		{
			enableShowInvoices = false;
			enableUpdateInvoices = false;
		}
		else if (invoiceAccess == 1)
		{
			enableShowInvoices = true;
			enableUpdateInvoices = false;
		}
		else if (invoiceAccess == 2)
		{
			enableShowInvoices = true;
			enableUpdateInvoices = true;
		}
		// Only users with update rights can change the closed box.
		closed.setEnabled(enableUpdateInvoices);
	}
	
	/**
	 * Checks the required fields in screen order and stops at the first gap, putting the focus on
	 * it and throwing a message for the caller to show. All products, basket and mixed products
	 * items need no picker choice.
	 */
	public void checkMand() throws Exception
	{
		if (productType.getSelectedIndex() == productType_PRODUCT)
		{
			if (productDescription.getSelectedIndex() == 0)
			{
				productDescription.requestFocus();
				throw new Exception("Please select a product");
			}
		}
		else if (productType.getSelectedIndex() == productType_BRAND)
		{
			if (brandName.getSelectedIndex() == 0)
			{
				brandName.requestFocus();
				throw new Exception("Please select a brand");
			}
		}
		else if (productType.getSelectedIndex() == productType_BRAND_OWNER)
		{
			if (brandOwnerName.getSelectedIndex() == 0)
			{
				brandOwnerName.requestFocus();
				throw new Exception("Please select a brand owner");
			}
		}
		
		if (accrualCategory.getSelectedIndex() == 0)
		{
			accrualCategory.requestFocus();
			throw new Exception("Please select a category");
		}
		
		// Free stock items need a non-zero number of cases to buy.
		if (accrualType.getSelectedIndex() == 4)
		{
			if (freeStockPurchase.getNumber() == 0)
			{
				freeStockPurchase.requestFocus();
				throw new Exception("Please enter a number of cases to buy");
			}
		}

		if (estimatedAnnualVolume.getNumber() == 0)
		{
			estimatedAnnualVolume.requestFocus();
			throw new Exception("Please enter an estimated volume");
		}
		if (volumeDuration.getSelectedIndex() == 0)
		{
			volumeDuration.requestFocus();
			throw new Exception("Please select an estimated volume duration");
		}
		
		// Payment-to is not required for accrual type 5, whose row is hidden.
		if (accrualType.getSelectedIndex() != 5)
		{
			if (paymentTo.getSelectedIndex() == 0)
			{
				paymentTo.requestFocus();
				throw new Exception("Please select a payment to value");
			}
		}
		
		// Only an exactly empty text fails this check.
		if (description.getText().equals(""))
		{
			description.requestFocus();
			throw new Exception("Please enter a description");
		}

		if (salesType.getSelectedIndex() == 0)
		{
			salesType.requestFocus();
			throw new Exception("Please select a sales type");
		}
	}

	/**
	 * Prepares the panel: number formats, invoice rights, the four lookup lists, the budget right
	 * and the volume label wording, then clears the form. The rights, lookup and budget steps
	 * catch and show their own errors, so a failure in one does not stop the later steps.
	 */
	public void init()
	{
		retroPerCase.setAmountFormat(Params.amountFormat);
		fixedFee.setAmountFormat(Params.amountFormat);
		supplierSupportPerCase.setAmountFormat(Params.amountFormat);
		basketCashValue.setAmountFormat(Params.amountFormat);
		
		estimatedAnnualVolume.setHorizontalAlignment(JLabel.RIGHT);
		contractedAnnualVolume.setHorizontalAlignment(JLabel.RIGHT);
		
		lastUpdatedDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);

		try
		{
			getAccessRights();
		}
		catch (Exception ex)
		{
			JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}

		try
		{
			// The four loads share one try, so a failure in one skips those after it.
			getProducts();
			getBrands();
			getBrandOwners();
			getAccrualBudgets();
		}
		catch (Exception ex)
		{
			JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}
		
		// The budget picker is enabled only when the user's AllocateAccrualBudgetCategory flag is
		// "T", or with security off, or for the SYSTEM user. A missing row leaves it disabled.
		boolean allocateAccrualBudgetCategory = false;
		if (Params.securityEnabled && !Params.userID.equals("SYSTEM"))
		{
			String query = " select AllocateAccrualBudgetCategory" +
				" from   tblAccessRights" +
				" where  UserID = '" + StringManager.SQLStringFormat(Params.userID) + "'";

			try
			{
				ResultSet resultSet = Params.db_statement.executeQuery(query);
				if (resultSet.next())
				{
					String allocateAccrualBudgetCategoryStr = resultSet.getString(1);
					if (allocateAccrualBudgetCategoryStr != null && allocateAccrualBudgetCategoryStr.equals("T"))
						allocateAccrualBudgetCategory = true;
					else
						allocateAccrualBudgetCategory = false;
				}
				resultSet.close();
			}
			catch (SQLException ex)
			{
				JOptionPane.showMessageDialog(parentFrame, ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode(), "Error", JOptionPane.ERROR_MESSAGE);
			}
		}
		else
			allocateAccrualBudgetCategory = true;
		accrualBudget.setEnabled(allocateAccrualBudgetCategory);
		
		// Payment frequency 5 uses the promotion wording for the volume labels.
		try
		{
			if (getPaymentFrequencyID() == 5)
			{
				estimatedAnnualVolumeLabel.setText("Estimated promotion volume: ");
				contractedAnnualVolumeLabel.setText("Contracted promotion volume: ");
			}
			else
			{
				estimatedAnnualVolumeLabel.setText("Estimated volume: ");
				contractedAnnualVolumeLabel.setText("Contracted volume: ");
			}
		}
		catch (Exception e)
		{
		}

		// clear runs after the lists are loaded, so its index 0 selections land on the blank
		// entries.
		clear();
		productType.requestFocus();
	}
	
	/**
	 * Resets the form to an unsaved item: itemID 0, arrows off, choices at index 0 and fields
	 * blank. The type combo selections here go through their listeners with finding false, which
	 * swaps the cards back and rebuilds the description before it is blanked below.
	 */
	public void clear()
	{
		itemID = 0;
		previous.setEnabled(false);
		next.setEnabled(false);
		
		productType.setSelectedIndex(0);
		productDescription.setSelectedIndex(0);
		brandName.setSelectedIndex(0);
		brandOwnerName.setSelectedIndex(0);
		accrualCategory.setSelectedIndex(0);
		accrualType.setSelectedIndex(0);
		try
		{
			retroPerCase.setAmount("");
		}
		catch (Exception e)
		{}
		try
		{
			percentageOnSales.setAmount("");
		}
		catch (Exception e)
		{}
		retroOnSalesType.setSelectedIndex(0);
		try
		{
			fixedFee.setAmount("");
		}
		catch (Exception e)
		{}
		try
		{
			freeStockPurchase.setNumber("");
		}
		catch (Exception e)
		{}
		try
		{
			supplierSupportPerCase.setAmount("");
		}
		catch (Exception e)
		{}
		basketType.setSelectedIndex(0);
		basketFreeProduct.setSelectedIndex(0);
		try
		{
			basketCashValue.setAmount("");
		}
		catch (Exception e)
		{}
		try
		{
			estimatedAnnualVolume.setNumber("");
		}
		catch (Exception e)
		{}
		try
		{
			contractedAnnualVolume.setNumber("");
		}
		catch (Exception e)
		{}
		volumeDuration.setSelectedIndex(0);
		paymentTo.setSelectedIndex(0);
		description.setText("");
		accrualBudget.setSelectedIndex(0);
		salesType.setSelectedIndex(0);
		closed.setSelected(false);
		// An open invoice panel is cleared but stays open.
		if (invoicesVisible)
			invoices.clear();
		
		try
		{
			lastUpdatedDate.setDate("");
		}
		catch (Exception e)
		{}

		// With this false, modified compares the widgets with blanks, so any entry on a new item
		// counts as a change.
		foundAccrualItem = false;
		productType.requestFocus();
	}
	
	/**
	 * clear resets itemID, so the keys and arrow states are set after it and before the load.
	 */
	public void find(long accrualID, int itemID, boolean enablePrevious, boolean enableNext) throws Exception
	{
		clear();
		this.accrualID = accrualID;
		this.itemID = itemID;
		previous.setEnabled(enablePrevious);
		next.setEnabled(enableNext);
		find();
	}
	
	/**
	 * Keeps the current accrualID and loads another item under it.
	 */
	public void find(int itemID, boolean enablePrevious, boolean enableNext) throws Exception
	{
		clear();
		this.itemID = itemID;
		previous.setEnabled(enablePrevious);
		next.setEnabled(enableNext);
		find();
	}
	
	/**
	 * Loads the row for the current keys into the widgets. finding is raised so the type listeners
	 * do not wipe fields as each type is selected. If no row exists, the form stays as cleared and
	 * foundAccrualItem stays false.
	 */
	public void find() throws Exception
	{
		finding = true;
		foundAccrualItem = false;
		
		String query = " select tblAccrualItem.ProductType," +
			"        tblAccrualItem.ProductID," +
			"        tblProduct.Description," +
			"        tblAccrualItem.BrandID," +
			"        tblAccrualItem.BrandOwnerID," +
			"        tblAccrualItem.AccrualCategory," +
			"        tblAccrualItem.AccrualType," +
			"        tblAccrualItem.RetroPerCase," +
			"        tblAccrualItem.PercentageOnSales," +
			"        tblAccrualItem.PercentageOnSalesType," +
			"        tblAccrualItem.FixedFee," +
			"        tblAccrualItem.FreeStockPurchase," +
			"        tblAccrualItem.FreeStockReceive," +
			"        tblAccrualItem.SupplierSupportPerCase," +
			"        tblAccrualItem.BasketType," +
			"        tblAccrualItem.BasketFreeProductID," +
			"        tblAccrualItem.BasketCashValue," +
			"        tblAccrualItem.EstimatedAnnualVolume," +
			"        tblAccrualItem.ContractedAnnualVolume," +
			"        tblAccrualItem.VolumeDuration," +
			"        tblAccrualItem.PaymentTo," +
			"        tblAccrualItem.Description," +
			"        tblAccrualItem.AccrualBudgetID," +
			"        tblAccrualItem.SalesTypeID," +
			"        tblAccrualItem.Closed," +
			"        tblAccrualItem.LastUpdatedDate" +
			" from\t tblAccrualItem left join tblProduct on" +
			"     tblProduct.ID = tblAccrualItem.ProductID" +
			" where\t tblAccrualItem.AccrualID = " + accrualID + " and" +
			"    tblAccrualItem.ItemID = " + itemID;

		try
		{
			ResultSet resultSet = Params.db_statement.executeQuery(query);
			if (resultSet.next())
			{
				// Columns are read by position, so these reads follow the select list order.
				int productType = resultSet.getInt(1);
				int productID = resultSet.getInt(2);
				String productDescription = resultSet.getString(3);
				int brandID = resultSet.getInt(4);
				int brandOwnerID = resultSet.getInt(5);
				int accrualCategory = resultSet.getInt(6);
				int accrualType = resultSet.getInt(7);
				// getFloat and getInt return 0 for NULL columns, so a missing amount shows as
				// zero.
				retroPerCase.setAmount(resultSet.getFloat(8));
				percentageOnSales.setAmount(resultSet.getFloat(9));
				int retroOnSalesType = resultSet.getInt(10);
				fixedFee.setAmount(resultSet.getFloat(11));
				freeStockPurchase.setNumber(resultSet.getInt(12));
				freeStockReceive = resultSet.getInt(13);
				supplierSupportPerCase.setAmount(resultSet.getFloat(14));
				int basketType = resultSet.getInt(15);
				int basketFreeProductID = resultSet.getInt(16);
				basketCashValue.setAmount(resultSet.getFloat(17));
				estimatedAnnualVolume.setNumber(resultSet.getInt(18));
				contractedAnnualVolume.setNumber(resultSet.getInt(19));
				int volumeDuration = resultSet.getInt(20);
				int paymentTo = resultSet.getInt(21);
				description.setText(resultSet.getString(22));
				int accrualBudgetID = resultSet.getInt(23);
				int salesTypeID = resultSet.getInt(24);
				String closed = resultSet.getString(25);
				lastUpdatedDate.setDate(resultSet.getDate(26));
				
				if (!description.getText().equals(""))
					description.setText(description.getText().trim());
				// Captured now because the selections below rebuild the description.
				String storedDescription = description.getText();
				
				if (productDescription != null)
					productDescription = productDescription.trim();
				// The product type goes first, since its listener blanks all pickers before the
				// matching one is set.
				this.productType.setSelectedIndex(productType);
				if (this.productType.getSelectedIndex() == productType_PRODUCT)
				{
					// The product list holds only active products, so the stored product is added
					// to it first if missing; this lets an inactive product still be shown.
					checkProduct(productID, productDescription);
					this.productDescription.setSelectedItem(getProductDescription(productID));
				}
				else if (this.productType.getSelectedIndex() == productType_BRAND)
					brandName.setSelectedItem(getBrandName(brandID));
				else if (this.productType.getSelectedIndex() == productType_BRAND_OWNER)
					brandOwnerName.setSelectedItem(getBrandOwnerName(brandOwnerID));
				this.accrualCategory.setSelectedIndex(accrualCategory);
				this.accrualType.setSelectedIndex(accrualType);
				this.retroOnSalesType.setSelectedIndex(retroOnSalesType);
				this.volumeDuration.setSelectedIndex(volumeDuration);
				this.paymentTo.setSelectedIndex(paymentTo);
				// The budget is chosen by the name found for its ID; an unknown ID gives null.
				accrualBudget.setSelectedItem(getAccrualBudgetName(accrualBudgetID));
				salesType.setSelectedIndex(salesTypeID);
				this.basketType.setSelectedIndex(basketType);
				// The type and payment selections above write the default description; the stored
				// one is shown.
				description.setText(storedDescription);
				// The free product is looked up in the list as loaded, without checkProduct.
				if (basketFreeProductID != 0)
					basketFreeProduct.setSelectedItem(getProductDescription(basketFreeProductID));
				if (closed != null && closed.equals("T"))
					this.closed.setSelected(true);
				else
					this.closed.setSelected(false);
				
				foundAccrualItem = true;
			}
			resultSet.close();
		}
		catch (SQLException ex)
		{
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}
		
		if (foundAccrualItem)
		{
			// Invoice rows are reloaded only when an item was found.
			if (invoicesVisible)
				invoices.find(accrualID, itemID);
		}
		
		// Cleared last, after every listener triggered above has run.
		finding = false;
		productType.requestFocus();
	}
	
	public void add()
	{
	}

	/**
	 * Validates with checkMand, then inserts when no row exists for the current keys and updates
	 * otherwise. Combos are saved as their indexes, and pickers as the IDs found from their text.
	 * The row and, when shown, the invoices are written before a single commit, and any failure
	 * rolls back and rethrows. Returns the item number, which is new after an insert.
	 */
	public int save() throws Exception
	{
		boolean insert = true;
		
		try
		{
			checkMand();
		}
		catch (Exception me)
		{
			throw me;
		}
		
		// After clear, itemID is 0, so a new item finds no row here and is inserted.
		String select = "select 0 from tblAccrualItem where AccrualID = " + accrualID + " and ItemID = " + itemID;
		try
		{
			ResultSet resultSet = Params.db_statement.executeQuery(select);
			if (resultSet.next())
				insert = false;
			resultSet.close();
		}
		catch (SQLException ex)
		{
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}

		// An empty description stays null and is concatenated as the word null, so the column is
		// set to SQL NULL.
		String description = null;
		if (!this.description.getText().equals(""))
			description = "'" + StringManager.SQLStringFormat(this.description.getText()) + "'";

		String closed = "'F'";
		if (this.closed.isSelected())
			closed = "'T'";

		// detailsModified compares the widgets with the stored row, so it must run before the
		// update writes the new values. Changes to invoices alone do not move the date.
		if (insert || detailsModified())
			lastUpdatedDate.setDate(Params.getCurrentDate());

		String saveStatement = "";
		if (insert)
		{
			try
			{
				// The new number is taken just before the insert text is built.
				itemID = getItemID();
			}
			catch (Exception ex)
			{
				throw ex;
			}
			saveStatement = " insert into tblAccrualItem" +
				"\t(AccrualID," +
				"    ItemID," +
				"    ProductType," +
				"    ProductID," +
				"    BrandID," +
				"    BrandOwnerID," +
				"    AccrualCategory," +
				"    AccrualType," +
				"    RetroPerCase," +
				"    PercentageOnSales," +
				"    PercentageOnSalesType," +
				"    FixedFee," +
				"    FreeStockPurchase," +
				"    FreeStockReceive," +
				"    SupplierSupportPerCase," +
				"    BasketType," +
				"    BasketFreeProductID," +
				"    BasketCashValue," +
				"    EstimatedAnnualVolume," +
				"    ContractedAnnualVolume," +
				"    VolumeDuration," +
				"    PaymentTo," +
				"\t Description," +
				"    AccrualBudgetID," +
				"    SalesTypeID," +
				"    Closed," +
				"    LastUpdatedDate)" +
				" values (" +
				accrualID + "," +
				itemID + "," +
				productType.getSelectedIndex() + "," +
				getProductID((String)productDescription.getSelectedItem()) + "," +
				getBrandID((String)brandName.getSelectedItem()) + "," +
				getBrandOwnerID((String)brandOwnerName.getSelectedItem()) + "," +
				accrualCategory.getSelectedIndex() + "," +
				accrualType.getSelectedIndex() + "," +
				retroPerCase.getAmount() + "," +
				percentageOnSales.getAmount() + "," +
				retroOnSalesType.getSelectedIndex() + "," +
				fixedFee.getAmount() + "," +
				freeStockPurchase.getNumber() + "," +
				freeStockReceive + "," +
				supplierSupportPerCase.getAmount() + "," +
				basketType.getSelectedIndex() + "," +
				getProductID((String)basketFreeProduct.getSelectedItem()) + "," +
				basketCashValue.getAmount() + "," +
				estimatedAnnualVolume.getNumber() + "," +
				contractedAnnualVolume.getNumber() + "," +
				volumeDuration.getSelectedIndex() + "," +
				paymentTo.getSelectedIndex() + "," +
				description + "," +
				getAccrualBudgetID((String)accrualBudget.getSelectedItem()) + "," +
				salesType.getSelectedIndex() + "," +
				closed + "," +
				lastUpdatedDate.getDBDate() + ")";
		}
		else
		{
			saveStatement = " update tblAccrualItem set" +
				"    ProductType = " + productType.getSelectedIndex() + "," +
				"        ProductID = " + getProductID((String)productDescription.getSelectedItem()) + "," +
				"        BrandID = " + getBrandID((String)brandName.getSelectedItem()) + "," +
				"        BrandOwnerID = " + getBrandOwnerID((String)brandOwnerName.getSelectedItem()) + "," +
				"        AccrualCategory = " + accrualCategory.getSelectedIndex() + "," +
				"        AccrualType = " + accrualType.getSelectedIndex() + "," +
				"        RetroPerCase = " + retroPerCase.getAmount() + "," +
				"        PercentageOnSales = " + percentageOnSales.getAmount() + "," +
				"        PercentageOnSalesType = " + retroOnSalesType.getSelectedIndex() + "," +
				"        FixedFee = " + fixedFee.getAmount() + "," +
				"        FreeStockPurchase = " + freeStockPurchase.getNumber() + "," +
				"        FreeStockReceive = " + freeStockReceive + "," +
				"        SupplierSupportPerCase = " + supplierSupportPerCase.getAmount() + "," +
				"        BasketType = " + basketType.getSelectedIndex() + "," +
				"        BasketFreeProductID = " + getProductID((String)basketFreeProduct.getSelectedItem()) + "," +
				"        BasketCashValue = " + basketCashValue.getAmount() + "," +
				"        EstimatedAnnualVolume = " + estimatedAnnualVolume.getNumber() + "," +
				"        ContractedAnnualVolume = " + contractedAnnualVolume.getNumber() + "," +
				"        VolumeDuration = " + volumeDuration.getSelectedIndex() + "," +
				"        PaymentTo = " + paymentTo.getSelectedIndex() + "," +
				"        Description = " + description + "," +
				"        AccrualBudgetID = " + getAccrualBudgetID((String)accrualBudget.getSelectedItem()) + "," +
				"        SalesTypeID = " + salesType.getSelectedIndex() + "," +
				"        Closed = " + closed + "," +
				"        LastUpdatedDate = " + lastUpdatedDate.getDBDate() +
				" where  AccrualID = " + accrualID + " and" +
				"    ItemID = " + itemID;
		}

		try
		{
			// commit comes only after both writes; a failure in either goes to the catches below.
			Params.db_statement.executeUpdate(saveStatement);
			if (invoicesVisible)
				invoices.save(accrualID, itemID);
			Params.db.commit();
		}
		catch (SQLException ex)
		{
			try
			{
				// Errors from rollback are dropped so the original error is the one reported.
				Params.db.rollback();
			}
			catch (SQLException e)
			{}
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}
		catch (Exception ex)
		{
			try
			{
				Params.db.rollback();
			}
			catch (SQLException e)
			{}
			throw ex;
		}

		// Later calls to modified compare against the row just written.
		foundAccrualItem = true;
		return itemID;
	}
	
	/**
	 * Compares each stored column with the widgets and reports any difference. For a found item
	 * the row is read again; otherwise the locals stay 0 and blank, so a new item with an
	 * estimated volume of 100 counts as modified. A read error returns false. With detailsOnly
	 * true the invoice panel is left out, which is the only difference between detailsModified and
	 * modified.
	 */
	private boolean modified(boolean detailsOnly)
	{
		boolean modifiedFlag = false;
		int productType = 0;
		int productID = 0;
		int brandID = 0;
		int brandOwnerID = 0;
		int accrualCategory = 0;
		int accrualType = 0;
		float retroPerCase = 0;
		float percentageOnSales = 0;
		int retroOnSalesType = 0;
		float fixedFee = 0;
		int freeStockPurchase = 0;
		int freeStockReceive = 0;
		float supplierSupportPerCase = 0;
		int basketType = 0;
		int basketFreeProductID = 0;
		float basketCashValue = 0;
		int estimatedAnnualVolume = 0;
		int contractedAnnualVolume = 0;
		int volumeDuration = 0;
		int paymentTo = 0;
		String description = "";
		int accrualBudgetID = 0;
		int salesTypeID = 0;
		boolean closed = false;

		if (foundAccrualItem)
		{
			String query = " select ProductType," +
				"        ProductID," +
				"        BrandID," +
				"        BrandOwnerID," +
				"        AccrualCategory," +
				"        AccrualType," +
				"        RetroPerCase," +
				"        PercentageOnSales," +
				"        PercentageOnSalesType," +
				"        FixedFee," +
				"        FreeStockPurchase," +
				"        FreeStockReceive," +
				"        SupplierSupportPerCase," +
				"        BasketType," +
				"        BasketFreeProductID," +
				"        BasketCashValue," +
				"        EstimatedAnnualVolume," +
				"        ContractedAnnualVolume," +
				"        VolumeDuration," +
				"        PaymentTo," +
				"        Description," +
				"        AccrualBudgetID," +
				"        SalesTypeID," +
				"        Closed" +
				" from   tblAccrualItem" +
				" where  AccrualID = " + accrualID + " and" +
				"    ItemID = " + itemID;

			try
			{
				ResultSet resultSet = Params.db_statement.executeQuery(query);
				if (resultSet.next())
				{
					productType = resultSet.getInt(1);
					productID = resultSet.getInt(2);
					brandID = resultSet.getInt(3);
					brandOwnerID = resultSet.getInt(4);
					accrualCategory = resultSet.getInt(5);
					accrualType = resultSet.getInt(6);
					retroPerCase = resultSet.getFloat(7);
					percentageOnSales = resultSet.getFloat(8);
					retroOnSalesType = resultSet.getInt(9);
					fixedFee = resultSet.getFloat(10);
					freeStockPurchase = resultSet.getInt(11);
					freeStockReceive = resultSet.getInt(12);
					supplierSupportPerCase = resultSet.getFloat(13);
					basketType = resultSet.getInt(14);
					basketFreeProductID = resultSet.getInt(15);
					basketCashValue = resultSet.getFloat(16);
					estimatedAnnualVolume = resultSet.getInt(17);
					contractedAnnualVolume = resultSet.getInt(18);
					volumeDuration = resultSet.getInt(19);
					paymentTo = resultSet.getInt(20);
					description = resultSet.getString(21);
					accrualBudgetID = resultSet.getInt(22);
					salesTypeID = resultSet.getInt(23);
					String closedStr = resultSet.getString(24);

					// A NULL description counts as blank, matching the empty text of a cleared
					// field.
					if (description != null)
						description = description.trim();
					else
						description = "";
					if (closedStr != null && closedStr.equals("T"))
						closed = true;
				}
				resultSet.close();
			}
			catch (Exception ex)
			{
				// A failed read reports no change rather than throwing.
				return false;
			}
		}

		if (productType != this.productType.getSelectedIndex())
			modifiedFlag = true;
		if (brandID != getBrandID((String)brandName.getSelectedItem()))
			modifiedFlag = true;
		if (brandOwnerID != getBrandOwnerID((String)brandOwnerName.getSelectedItem()))
			modifiedFlag = true;
		if (productID != getProductID((String)productDescription.getSelectedItem()))
			modifiedFlag = true;
		if (accrualCategory != this.accrualCategory.getSelectedIndex())
			modifiedFlag = true;
		if (accrualType != this.accrualType.getSelectedIndex())
			modifiedFlag = true;
		// The widget amount is cast to float, the type getFloat returned, so both sides are
		// compared as floats.
		if (retroPerCase != (float)this.retroPerCase.getAmount())
			modifiedFlag = true;
		if (percentageOnSales != (float)this.percentageOnSales.getAmount())
			modifiedFlag = true;
		if (retroOnSalesType != this.retroOnSalesType.getSelectedIndex())
			modifiedFlag = true;
		if (fixedFee != (float)this.fixedFee.getAmount())
			modifiedFlag = true;
		if (freeStockPurchase != this.freeStockPurchase.getNumber())
			modifiedFlag = true;
		if (freeStockReceive != this.freeStockReceive)
			modifiedFlag = true;
		if (supplierSupportPerCase != (float)this.supplierSupportPerCase.getAmount())
			modifiedFlag = true;
		if (basketType != this.basketType.getSelectedIndex())
			modifiedFlag = true;
		if (basketFreeProductID != getProductID((String)basketFreeProduct.getSelectedItem()))
			modifiedFlag = true;
		if (basketCashValue != (float)this.basketCashValue.getAmount())
			modifiedFlag = true;
		if (estimatedAnnualVolume != this.estimatedAnnualVolume.getNumber())
			modifiedFlag = true;
		if (contractedAnnualVolume != this.contractedAnnualVolume.getNumber())
			modifiedFlag = true;
		if (volumeDuration != this.volumeDuration.getSelectedIndex())
			modifiedFlag = true;
		if (paymentTo != this.paymentTo.getSelectedIndex())
			modifiedFlag = true;
		// The widget text is trimmed to match the trimmed stored description.
		if (!description.equals(this.description.getText().trim()))
			modifiedFlag = true;
		if (accrualBudgetID != getAccrualBudgetID((String)accrualBudget.getSelectedItem()))
			modifiedFlag = true;
		if (salesTypeID != salesType.getSelectedIndex())
			modifiedFlag = true;
		if (closed != this.closed.isSelected())
			modifiedFlag = true;
		// detailsOnly keeps invoice changes out, so save stamps the date only for detail changes.
		if (invoicesVisible && !detailsOnly)
		{
			if (invoices.modified())
				modifiedFlag = true;
		}
		
		return modifiedFlag;
	}
	
	public boolean modified()
	{
		return modified(false);
	}
	
	public boolean detailsModified()
	{
		return modified(true);
	}
	
	// Statuses 1 and 6 never need a re-submission. In status 2 nothing needs one while
	// no budget is chosen or the chosen budget is not yet approved. Otherwise any change
	// to the stored deal details requires a re-submission.
	public boolean reSubmitRequired() throws Exception
	{
		boolean reSubmitRequired = false;
		// getStatusID goes through reflection on each call, up to three times here.
		if (getStatusID() != 1 && getStatusID() != 6)
		{
			if (getStatusID() == 2)
			{
				// Budget category 1 is tied to margin approval and category 2 to marketing
				// approval; for other categories this test does not end the check.
				if (accrualBudget.getSelectedIndex() == 0 ||
					(getAccrualBudgetCategoryID((String)accrualBudget.getSelectedItem()) == 1 && !getApprovedMargin()) ||
					(getAccrualBudgetCategoryID((String)accrualBudget.getSelectedItem()) == 2 && !getApprovedMarketing()))
					return reSubmitRequired;
			}
			
			// Only these terms are compared. Category, contracted volume, description, budget,
			// sales type and closed are left out, so changing them alone does not need a
			// re-submission.
			int productType = 0;
			int productID = 0;
			int brandID = 0;
			int brandOwnerID = 0;
			int accrualType = 0;
			float retroPerCase = 0;
			float percentageOnSales = 0;
			int retroOnSalesType = 0;
			float fixedFee = 0;
			int freeStockPurchase = 0;
			int freeStockReceive = 0;
			float supplierSupportPerCase = 0;
			int basketType = 0;
			int basketFreeProductID = 0;
			float basketCashValue = 0;
			int estimatedAnnualVolume = 0;
			int volumeDuration = 0;
			int paymentTo = 0;

			// For an item not yet saved the stored values stay 0, so any entered term counts as a
			// change.
			if (foundAccrualItem)
			{
				String query = " select ProductType," +
					"        ProductID," +
					"        BrandID," +
					"        BrandOwnerID," +
					"        AccrualType," +
					"        RetroPerCase," +
					"        PercentageOnSales," +
					"        PercentageOnSalesType," +
					"        FixedFee," +
					"        FreeStockPurchase," +
					"        FreeStockReceive," +
					"        SupplierSupportPerCase," +
					"        BasketType," +
					"        BasketFreeProductID," +
					"        BasketCashValue," +
					"        EstimatedAnnualVolume," +
					"        VolumeDuration," +
					"        PaymentTo" +
					" from   tblAccrualItem" +
					" where  AccrualID = " + accrualID + " and" +
					"    ItemID = " + itemID;

				try
				{
					ResultSet resultSet = Params.db_statement.executeQuery(query);
					if (resultSet.next())
					{
						productType = resultSet.getInt(1);
						productID = resultSet.getInt(2);
						brandID = resultSet.getInt(3);
						brandOwnerID = resultSet.getInt(4);
						accrualType = resultSet.getInt(5);
						retroPerCase = resultSet.getFloat(6);
						percentageOnSales = resultSet.getFloat(7);
						retroOnSalesType = resultSet.getInt(8);
						fixedFee = resultSet.getFloat(9);
						freeStockPurchase = resultSet.getInt(10);
						freeStockReceive = resultSet.getInt(11);
						supplierSupportPerCase = resultSet.getFloat(12);
						basketType = resultSet.getInt(13);
						basketFreeProductID = resultSet.getInt(14);
						basketCashValue = resultSet.getFloat(15);
						estimatedAnnualVolume = resultSet.getInt(16);
						volumeDuration = resultSet.getInt(17);
						paymentTo = resultSet.getInt(18);
					}
					resultSet.close();
				}
				catch (Exception ex)
				{
					// A failed read reports no re-submission rather than throwing.
					return false;
				}
			}

			if (productType != this.productType.getSelectedIndex())
				reSubmitRequired = true;
			if (productID != getProductID((String)productDescription.getSelectedItem()))
				reSubmitRequired = true;
			if (brandID != getBrandID((String)brandName.getSelectedItem()))
				reSubmitRequired = true;
			if (brandOwnerID != getBrandOwnerID((String)brandOwnerName.getSelectedItem()))
				reSubmitRequired = true;
			if (accrualType != this.accrualType.getSelectedIndex())
				reSubmitRequired = true;
			if (retroPerCase != (float)this.retroPerCase.getAmount())
				reSubmitRequired = true;
			if (percentageOnSales != (float)this.percentageOnSales.getAmount())
				reSubmitRequired = true;
			if (retroOnSalesType != this.retroOnSalesType.getSelectedIndex())
				reSubmitRequired = true;
			if (fixedFee != (float)this.fixedFee.getAmount())
				reSubmitRequired = true;
			if (freeStockPurchase != this.freeStockPurchase.getNumber())
				reSubmitRequired = true;
			if (freeStockReceive != this.freeStockReceive)
				reSubmitRequired = true;
			if (supplierSupportPerCase != (float)this.supplierSupportPerCase.getAmount())
				reSubmitRequired = true;
			if (basketType != this.basketType.getSelectedIndex())
				reSubmitRequired = true;
			if (basketFreeProductID != getProductID((String)basketFreeProduct.getSelectedItem()))
				reSubmitRequired = true;
			if (basketCashValue != (float)this.basketCashValue.getAmount())
				reSubmitRequired = true;
			if (estimatedAnnualVolume != this.estimatedAnnualVolume.getNumber())
				reSubmitRequired = true;
			if (volumeDuration != this.volumeDuration.getSelectedIndex())
				reSubmitRequired = true;
			if (paymentTo != this.paymentTo.getSelectedIndex())
				reSubmitRequired = true;
		}
		return reSubmitRequired;
	}

	/**
	 * Overrides the panel's own addKeyListener to attach the listener to each input widget
	 * instead; the buttons and the panel itself receive none.
	 */
	public void addKeyListener(KeyListener l)
	{
		productType.addKeyListener(l);
		productDescription.addKeyListener(l);
		brandName.addKeyListener(l);
		brandOwnerName.addKeyListener(l);
		accrualCategory.addKeyListener(l);
		accrualType.addKeyListener(l);
		retroPerCase.addKeyListener(l);
		percentageOnSales.addKeyListener(l);
		retroOnSalesType.addKeyListener(l);
		fixedFee.addKeyListener(l);
		freeStockPurchase.addKeyListener(l);
		supplierSupportPerCase.addKeyListener(l);
		basketType.addKeyListener(l);
		basketFreeProduct.addKeyListener(l);
		basketCashValue.addKeyListener(l);
		estimatedAnnualVolume.addKeyListener(l);
		contractedAnnualVolume.addKeyListener(l);
		volumeDuration.addKeyListener(l);
		paymentTo.addKeyListener(l);
		description.addKeyListener(l);
		accrualBudget.addKeyListener(l);
		salesType.addKeyListener(l);
		closed.addKeyListener(l);
	}
	
	/**
	 * Puts the focus back on this panel after a dialog closes.
	 */
	public void dialogClosed()
	{
		requestFocus();
	}
	
	/**
	 * These accessors return boxed Integer and Float objects built from the current widget state.
	 */
	public Integer getProductType()
	{
		return new Integer(productType.getSelectedIndex());
	}
	
	/**
	 * The ID behind the product picker's text, or 0 when blank or not in the list.
	 */
	public Integer getProductID()
	{
		return new Integer(getProductID((String)productDescription.getSelectedItem()));
	}

	public Integer getBrandID()
	{
		return new Integer(getBrandID((String)brandName.getSelectedItem()));
	}

	public Integer getBrandOwnerID()
	{
		return new Integer(getBrandOwnerID((String)brandOwnerName.getSelectedItem()));
	}

	/**
	 * Text naming what the item applies to. The literal indexes here match the productType_
	 * constants, and the picker types return the picker's selected text.
	 */
	public String getProduct()
	{
		String product = "";
		if (productType.getSelectedIndex() == 0)
			product = (String)productDescription.getSelectedItem();
		else if (productType.getSelectedIndex() == 1)
			product = (String)brandName.getSelectedItem();
		else if (productType.getSelectedIndex() == 2)
			product = "All Products";
		else if (productType.getSelectedIndex() == 3)
			product = "Basket";
		else if (productType.getSelectedIndex() == 4)
			product = "Mixed Products";
		else if (productType.getSelectedIndex() == 5)
			product = (String)brandOwnerName.getSelectedItem();
		return product;
	}

	public String getDescription()
	{
		return description.getText();
	}

	/**
	 * The selected text, blank for the unset index 0.
	 */
	public String getSalesType()
	{
		return (String)salesType.getSelectedItem();
	}

	public Float getBasketCashValue()
	{
		return new Float(basketCashValue.getAmount());
	}

	/**
	 * Returns the cost per bottle of the basket free product as of today. It reads the product's
	 * case data and supplier currency, then the cost price row with the latest EffectiveDate not
	 * after today. For a currency other than GBP it also takes the latest exchange rate not after
	 * today. With a case price of 60 at rate 0.8 and other costs of 4, the case cost is 52.00;
	 * adding case duty of 18 gives 70.00, which over 12 bottles is about 5.83. Returns 0 when the
	 * product is not found.
	 */
	public Float getBasketProductCost() throws Exception
	{
		float landedDPBottleCost = 0;

		// A separate date field formats today's date for the queries.
		LightDateField today = new LightDateField();
		today.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
		today.setDate(Params.getCurrentDate());
		
		String query = " select tblProduct.BottlesPerCase," +
			"        tblProduct.CasesPerPalletOutbound," +
			"        tblProduct.VolumeOfLiquid," +
			"        tblProduct.CaseDuty," +
			"        tblProduct.RawMaterialCost," +
			"        tblSupplier.ID," +
			"        tblCurrency.ID," +
			"        tblCurrency.Code" +
			" from   (tblProduct left join tblSupplier on" +
			"     tblSupplier.ID = tblProduct.SupplierID) left join tblCurrency on" +
			"     tblCurrency.ID = tblSupplier.CurrencyID" +
			" where  tblProduct.ID = " + getProductID((String)basketFreeProduct.getSelectedItem());

		try
		{
			ResultSet resultSet = Params.db_statement.executeQuery(query);
			if (resultSet.next())
			{
				int bottlesPerCase = resultSet.getInt(1);
				int casesPerPalletOutbound = resultSet.getInt(2);
				float volumeOfLiquid = resultSet.getFloat(3);
				float caseDuty = resultSet.getFloat(4);
				float rawMaterialCost = resultSet.getFloat(5);
				long supplierID = resultSet.getLong(6);
				int supplierCurrencyID = resultSet.getInt(7);
				String supplierCurrencyCode = resultSet.getString(8);

				float purchasePricePerCase = 0;
				float shippingCost = 0;
				float rhdCost = 0;
				float rentCost = 0;
				float palletCost = 0;
				float dutyStampingCost = 0;
				
				String query2 = " select PurchasePricePerCase," +
					"        ShippingCost," +
					"        RHDCost," +
					"        RentCost," +
					"        PalletCost," +
					"        DutyStampingCost" +
					" from   tblProductCostPrice" +
					" where  ProductID = " + getProductID((String)basketFreeProduct.getSelectedItem()) + " and" +
					"    EffectiveDate <= " + today.getDBQueryDate() +
					" order by EffectiveDate desc";
				
				// The inner queries use the second statement, because running another query on
				// db_statement would close the product result set still being read.
				ResultSet resultSet2 = Params.db_statement2.executeQuery(query2);
				// With no cost price row, the costs stay 0.
				if (resultSet2.next())
				{
					purchasePricePerCase = resultSet2.getFloat(1);
					shippingCost = resultSet2.getFloat(2);
					rhdCost = resultSet2.getFloat(3);
					rentCost = resultSet2.getFloat(4);
					palletCost = resultSet2.getFloat(5);
					dutyStampingCost = resultSet2.getFloat(6);
				}
				resultSet2.close();
				
				// A rate of 1 stands when the currency is GBP or missing, or has no rate row.
				float supplierExchangeRate = 1;
				if (supplierCurrencyCode != null && !supplierCurrencyCode.equals("GBP"))
				{
					query2 = " select ExchangeRate" +
						" from   tblExchangeRate" +
						" where  CurrencyID = " + supplierCurrencyID + " and" +
						"    EffectiveDate <= " + today.getDBQueryDate() +
						" order by EffectiveDate desc";

					resultSet2 = Params.db_statement2.executeQuery(query2);
					if (resultSet2.next())
						supplierExchangeRate = resultSet2.getFloat(1);
					resultSet2.close();
				}

				// Calculate the landed DP bottle cost.
				float casePriceGBP = purchasePricePerCase * supplierExchangeRate;
				// Both case costs are rounded to two places; the bottle cost is not rounded.
				float landedUBCaseCost = (float)Params.round(casePriceGBP + rhdCost + rentCost + shippingCost + palletCost + dutyStampingCost, 2);
				float landedDPCaseCost = (float)Params.round(landedUBCaseCost + caseDuty, 2);
				// This is float division, so a bottlesPerCase of 0 gives Infinity or NaN rather
				// than an exception.
				landedDPBottleCost = landedDPCaseCost / bottlesPerCase;
			}
			resultSet.close();
		}
		catch (SQLException ex)
		{
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}
		catch (Exception ex)
		{
			// Other exceptions pass through as they are.
			throw ex;
		}
		
		return new Float(landedDPBottleCost);
	}
}
