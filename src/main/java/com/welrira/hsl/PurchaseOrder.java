/*
 * Edits one purchase order: the supplier, shipping company and warehouse picked from lookup lists,
 * its dates and references, costs in each party's currency with GBP equivalents, exchange rates,
 * invoice details and notes, with an OrderIncident panel and a PurchaseOrderItems panel embedded.
 * init must run first. It loads the lookups and the user's rights and clears the form; after that,
 * find loads a stored order, add starts a new one, and save writes tblPurchaseOrder and the items
 * in one transaction. Saving and record navigation go to the owning object by reflection, and each
 * report button saves first. The finding flag, shared with the combo listeners, stops a record
 * being loaded from having its stored rates and costs recomputed.
 */
package com.welrira.hsl;

import com.moyosoft.connector.ms.outlook.Outlook;
import com.welrira.textfields.AmountField;
import com.welrira.textfields.AmountFieldFormat;
import com.welrira.textfields.AutoCompleteComboBox;
import com.welrira.textfields.FormattedTextField;
import com.welrira.textfields.LightDateField;
import com.welrira.textfields.NumberField;
import com.welrira.textfields.TextArea;
import com.welrira.textfields.TextField;
import com.welrira.utils.StringManager;
import com.standbysoft.component.date.swing.JDatePicker;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyListener;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URI;
import java.net.URLEncoder;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

import org.jdesktop.jdic.desktop.Message;

/**
 * The owner passed as parent must declare public no-argument actionSave, previousRecord and
 * nextRecord methods. The navigation, report, incident and rotation buttons reach them by name
 * through reflection rather than through an interface, so a missing method only shows up when a
 * button is pressed.
 */
class PurchaseOrder extends JPanel
{
	/**
	 * Report selectors passed to the report engine and to ExportPurchaseOrderToExcel. email also
	 * uses them to choose whose addresses to read (supplier, shipping company or warehouse) and
	 * which of orderDate, transportDate or goodsInDate to stamp with today's date.
	 */
	public static final int reportType_PURCHASE_ORDER = 1;
	public static final int reportType_TRANSPORT_ORDER = 2;
	public static final int reportType_GOODS_IN_ADVICE = 3;

	/**
	 * Held as Object and used only reflectively. An owner without the expected methods makes those
	 * buttons fail with NoSuchMethodException, which their catch blocks show in an error dialog.
	 */
	private Object parent;
	/**
	 * Owner for most dialogs raised here. It is also handed to both child panels and to
	 * ExportPurchaseOrderToExcel.
	 */
	private JFrame parentFrame;
	/**
	 * Decides only whether the previous/next buttons are placed in the layout. clear and find
	 * still enable or disable them either way.
	 */
	private boolean showNavigation;

	/**
	 * Key of the order being edited. It is 0 after clear and is set by find(long, ...) or, on the
	 * first save, by IDGenerator. save inserts when no tblPurchaseOrder row has this ID and
	 * updates otherwise. Incidents, items and every report also use it as the order key.
	 */
	private long purchaseOrderID;
	private JButton previous = new JButton(Images.upIcon);
	private JButton next = new JButton(Images.downIcon);
	/**
	 * Order number text, filled by add from createPurchaseOrderNumber. checkMand rejects it when
	 * empty, and email builds both the PDF file name and the subject from it.
	 */
	private FormattedTextField purchaseOrderNumber = new FormattedTextField(6);
	/**
	 * Strict auto-complete list whose entries come from supplierNames. A selected index i matches
	 * element i of supplierIDs, and index 0 is the blank entry with ID 0 that means no supplier is
	 * chosen.
	 */
	private AutoCompleteComboBox supplierName = new AutoCompleteComboBox(new Vector<String>());
	/**
	 * Same arrangement as supplierName, backed by shippingCompanyNames and shippingCompanyIDs.
	 */
	private AutoCompleteComboBox shippingCompanyName = new AutoCompleteComboBox(new Vector<String>());
	/**
	 * Same arrangement, backed by warehouseNames and warehouseIDs.
	 */
	private AutoCompleteComboBox warehouseName = new AutoCompleteComboBox(new Vector<String>());
	private TextField warehouseReference = new TextField(12);
	private JDatePicker placedWithSupplierDate;
	private JDatePicker collectedByShippingCoDate;
	private JDatePicker expectedDeliveryDate;
	private JDatePicker deliveredToWarehouseDate;
	private JDatePicker landedAtWarehouseDate;
	private TextField AADNumber = new TextField(10);
	private AmountField totalItemCost = new AmountField(6);
	private AmountField palletCost = new AmountField(6);
	private AmountField transportCost = new AmountField(6);
	/**
	 * Currency code of each cost, written with two leading spaces (for example "  EUR") or left
	 * empty. Conversions compare the trimmed text with the trimmed " GBP" label. Equal text copies
	 * the amount to the GBP field; anything else, empty included, multiplies it by the rate.
	 */
	private JLabel totalItemCostCcy = new JLabel("");
	private JLabel palletCostCcy = new JLabel("");
	private JLabel transportCostCcy = new JLabel("");
	/**
	 * Currency symbols of the supplier and the shipping company. They are set together with the
	 * labels and returned through the public symbol getters at the end of the class.
	 */
	private String totalItemCostCcySymbol = "";
	private String palletCostCcySymbol = "";
	private String transportCostCcySymbol = "";
	/**
	 * Read-only GBP equivalents derived from the cost fields. save stores them as they stand, and
	 * find reloads them from the stored row rather than recomputing them.
	 */
	private AmountField totalItemCostGBP = new AmountField(6);
	private AmountField palletCostGBP = new AmountField(6);
	private AmountField transportCostGBP = new AmountField(6);
	private JLabel totalItemCostCcyGBP = new JLabel(" GBP");
	private JLabel palletCostCcyGBP = new JLabel(" GBP");
	private JLabel transportCostCcyGBP = new JLabel(" GBP");
	/**
	 * Totals shown read-only. They are written through the public setTotal... setters and emptied
	 * by clear, never typed.
	 */
	private AmountField totalItemWeight = new AmountField(6);
	private NumberField totalNumCases = new NumberField(6);
	private NumberField totalNumPallets = new NumberField(6);
	/**
	 * The selected index itself is the stored ContainerType value and the key in the
	 * tblShippingCompanyCost lookup. Index 0 counts as no container and stops getTransportCost,
	 * and index 4 makes the looked-up cost a per-pallet price.
	 */
	private JComboBox containerType = new JComboBox(ShippingCompanyCosts.containerTypes);
	/**
	 * Rates that turn a foreign amount into GBP by multiplication. The supplier rate applies to
	 * the item and additional costs, the shipping rate to the transport cost. A GBP currency sets
	 * the rate to 1.0 and locks it; otherwise the field is editable only when
	 * changePOExchangeRates is true.
	 */
	private AmountField supplierCurrencyExchangeRate = new AmountField(6);
	private AmountField shippingCoCurrencyExchangeRate = new AmountField(6);
	/**
	 * Supplier invoice number, date and reference. save marks the supplier invoice complete only
	 * when all three are filled, and the transport trio below is handled the same way.
	 */
	private TextField supplierInvoiceNumber = new TextField(12);
	private JDatePicker supplierInvoiceDate;
	private TextField supplierSageReference = new TextField(12);
	private TextField transportInvoiceNumber = new TextField(12);
	private JDatePicker transportInvoiceDate;
	private TextField transportSageReference = new TextField(12);
	/**
	 * Duty-paid flag, stored as 'T' or 'F'. setSupplier overwrites it with the supplier's own
	 * DutyPaid setting whenever it runs.
	 */
	private JCheckBox dutyPaid = new JCheckBox(" Duty paid", false);
	private JCheckBox anomaly = new JCheckBox(" Anomaly", false);
	private TextArea notes = new TextArea(2, 1);
	private TextArea supplierNotes = new TextArea(2, 1);
	private TextArea transportNotes = new TextArea(2, 1);
	private JDatePicker orderDate;
	private JButton previewPurchaseOrder = new JButton(Images.previewIcon);
	private JButton printPurchaseOrder = new JButton(Images.printIcon);
	private JButton emailPurchaseOrder = new JButton(Images.emailIcon);
	private JButton exportPurchaseOrderToExcel = new JButton(Images.excelIcon);
	private JDatePicker transportDate;
	private JButton previewTransportOrder = new JButton(Images.previewIcon);
	private JButton printTransportOrder = new JButton(Images.printIcon);
	private JButton emailTransportOrder = new JButton(Images.emailIcon);
	private JButton exportTransportOrderToExcel = new JButton(Images.excelIcon);
	private JDatePicker goodsInDate;
	private JButton previewGoodsInAdvice = new JButton(Images.previewIcon);
	private JButton printGoodsInAdvice = new JButton(Images.printIcon);
	private JButton emailGoodsInAdvice = new JButton(Images.emailIcon);
	private JButton exportGoodsInAdviceToExcel = new JButton(Images.excelIcon);
	/**
	 * Embedded child panels. This panel loads, clears and checks them for changes alongside its
	 * own fields, and save hands the items panel the order ID and the landed date.
	 */
	private OrderIncident incidents;
	private PurchaseOrderItems items;

	/**
	 * True while find runs. During that time the combo listeners skip setSupplier,
	 * setShippingCompany and getTransportCost. setSupplier and setShippingCompany also keep a
	 * loaded non-zero exchange rate instead of looking one up.
	 */
	private boolean finding = false;
	/**
	 * True after find loads a row or save succeeds, and false after clear. modified compares
	 * against the stored row only when this is true; otherwise it compares against empty defaults,
	 * so any entry on a new form counts as a change.
	 */
	private boolean foundPurchaseOrder = false;
	/**
	 * Whether the user may type exchange rates. init reads it from tblAccessRights, or sets it
	 * true when security is off or the user is SYSTEM.
	 */
	private boolean changePOExchangeRates = false;
	private JButton deleteIncidentButton = new JButton(Images.deleteIcon);
	private JButton deleteItemButton = new JButton(Images.deleteIcon);
	private JButton changeRotationButton = new JButton("Change Rotation");
	/**
	 * Parallel lookup lists rebuilt by getSuppliers, getShippingCompanies and getWarehouses.
	 * Element i of a names vector belongs to element i of its IDs vector, and element 0 is the
	 * blank name with ID 0.
	 */
	private Vector<Integer> supplierIDs = new Vector<Integer>();
	private Vector<String> supplierNames = new Vector<String>();
	private Vector<Integer> shippingCompanyIDs = new Vector<Integer>();
	private Vector<String> shippingCompanyNames = new Vector<String>();
	private Vector<Integer> warehouseIDs = new Vector<Integer>();
	private Vector<String> warehouseNames = new Vector<String>();
	/**
	 * Last index each combo handled. One selection change fires both an ActionEvent and a selected
	 * ItemEvent. Whichever listener runs first records the new index, so the second finds no
	 * difference and does nothing, and each lookup runs once per change.
	 */
	private int currentSupplierIndex = 0;
	private int currentShippingCompanyIndex = 0;
	private int currentWarehouseIndex = 0;
	private int currentContainerTypeIndex = 0;


	/**
	 * Children are built before setupPanel because setupIncidentsPanel and setupItemsPanel place
	 * them in the layout. Nothing is loaded here; init must be called before the panel is used.
	 */
	PurchaseOrder(Object parent, JFrame parentFrame, boolean showNavigation)
	{
		this.parent = parent;
		this.parentFrame = parentFrame;
		this.showNavigation = showNavigation;
		incidents = new OrderIncident(this, this.parentFrame, (byte) 0);
		items = new PurchaseOrderItems(this, this.parentFrame);
		setupPanel();
	}

	/**
	 * Builds the header rows and wires their listeners: number, supplier and navigation; shipping
	 * company and the two flags; warehouse and its reference. It then stacks the header, the
	 * detail panel and the items panel.
	 */
	private void setupPanel()
	{
		//..  NAVIGATION

		previous.setPreferredSize(new Dimension(22, 22));
		previous.setMaximumSize(new Dimension(22, 22));
		previous.setToolTipText("Previous record");
		previous.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				// Unsaved changes are offered for saving before moving. Only Yes saves. No still
				// moves on, and Cancel keeps the current record open.
				try { if (modified())
				    {
				    	int option = JOptionPane.showConfirmDialog(parentFrame, "Do you want to save the changes made", "Save Changes", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
				    	if (option == JOptionPane.YES_OPTION) actionSave();
				    	else if (option == JOptionPane.CANCEL_OPTION || option == JOptionPane.CLOSED_OPTION) return;
				    }
				    // Reached after Yes or No. If actionSave throws, for example because checkMand
				    // rejects the form, the catch shows the message and no move happens.
				    previousRecord();
				}
				catch (Exception ex) { JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE); }
			}
		});
		next.setPreferredSize(new Dimension(22, 22));
		next.setMaximumSize(new Dimension(22, 22));
		next.setToolTipText("Next record");
		// Same save prompt as the previous button, then moves forward through the owner's
		// nextRecord.
		next.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				try { if (modified())
				    {
				    	int option = JOptionPane.showConfirmDialog(parentFrame, "Do you want to save the changes made", "Save Changes", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
				    	if (option == JOptionPane.YES_OPTION) actionSave();
				    	else if (option == JOptionPane.CANCEL_OPTION || option == JOptionPane.CLOSED_OPTION) return;
				    }
				    nextRecord();
				}
				catch (Exception ex) { JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE); }
			}
		});

		//..  SUPPLIER

		supplierName.setEditable(true);
		supplierName.setBackground(Color.white);
		supplierName.setStrict(true);
		// On a user change, the supplier's currency, duty flag and rate are refreshed unless find
		// is loading. The items panel is told of the new supplier in both cases.
		supplierName.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				if (supplierName.getSelectedIndex() != currentSupplierIndex)
				{
					currentSupplierIndex = supplierName.getSelectedIndex();
					if (!finding)
					{
						try { setSupplier(); }
						catch (Exception ex) { JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE); }
					}
					  // Runs during find as well. find selects the supplier before items.find
					  // loads the items, so the items panel already knows the supplier when it
					  // loads.
					  try { items.setSupplier(); }
					  catch (Exception ex) { JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE); }
				}
			}
		});
		// Same handling on the ItemEvent path. Deselection events are ignored, and the index check
		// makes this a no-op when the action listener has already handled the change.
		supplierName.addItemListener(new ItemListener()
		{
			public void itemStateChanged(ItemEvent ie)
			{
				if (ie.getStateChange() == ItemEvent.SELECTED)
				{
					if (supplierName.getSelectedIndex() != currentSupplierIndex)
					{
						currentSupplierIndex = supplierName.getSelectedIndex();
						if (!finding)
						{
							try { setSupplier(); }
							catch (Exception ex) { JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE); }
						}
						  try { items.setSupplier(); }
						  catch (Exception ex) { JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE); }
					}
				}
			}
		});

		//..  SHIPPING COMPANY

		shippingCompanyName.setEditable(true);
		shippingCompanyName.setBackground(Color.white);
		shippingCompanyName.setStrict(true);
		// Refreshes the transport currency and rate only. Unlike the supplier, the items panel is
		// not told of a shipping company change, and the transport cost is not looked up again
		// here.
		shippingCompanyName.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				if (shippingCompanyName.getSelectedIndex() != currentShippingCompanyIndex)
				{
					currentShippingCompanyIndex = shippingCompanyName.getSelectedIndex();
					if (!finding)
					{
						try { setShippingCompany(); }
						catch (Exception ex) { JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE); }
					}
				}
			}
		});
		shippingCompanyName.addItemListener(new ItemListener()
		{
			public void itemStateChanged(ItemEvent ie)
			{
				if (ie.getStateChange() == ItemEvent.SELECTED)
				{
					if (shippingCompanyName.getSelectedIndex() != currentShippingCompanyIndex)
					{
						currentShippingCompanyIndex = shippingCompanyName.getSelectedIndex();
						if (!finding)
						{
							try { setShippingCompany(); }
							catch (Exception ex) { JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE); }
						}
					}
				}
			}
		});

		//..  WAREHOUSE

		warehouseName.setEditable(true);
		warehouseName.setBackground(Color.white);
		warehouseName.setStrict(true);
		// Warehouse changes only reach the items panel, and they do so during find as well. No
		// currency or rate work is tied to the warehouse.
		warehouseName.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				if (warehouseName.getSelectedIndex() != currentWarehouseIndex)
				{
					currentWarehouseIndex = warehouseName.getSelectedIndex();
					try { items.setWarehouse(); }
					catch (Exception ex) { JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE); }
				}
			}
		});
		warehouseName.addItemListener(new ItemListener()
		{
			public void itemStateChanged(ItemEvent ie)
			{
				if (ie.getStateChange() == ItemEvent.SELECTED)
				{
					if (warehouseName.getSelectedIndex() != currentWarehouseIndex)
					{
						currentWarehouseIndex = warehouseName.getSelectedIndex();
						try { items.setWarehouse(); }
						catch (Exception ex) { JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE); }
					}
				}
			}
		});
		warehouseReference.setBackground(Color.white);

		//..  LAYOUT

		JPanel navigationPanel = new JPanel();
		navigationPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 0));
	    navigationPanel.add(previous);
		navigationPanel.add(next);
		navigationPanel.setBorder(new EmptyBorder(0, 10, 0, 0));

		JPanel row0Panel = new JPanel();
		row0Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		row0Panel.add(new JLabel("Number:"));
		row0Panel.add(new JLabel("         Supplier:"));
		row0Panel.setBorder(new EmptyBorder(0, 5, 0, 5));

	    JPanel row1Panel = new JPanel();
		row1Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
		row1Panel.add(purchaseOrderNumber);
		row1Panel.add(supplierName);
		if (showNavigation) row1Panel.add(navigationPanel);

		JPanel row2Panel = new JPanel();
		row2Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		row2Panel.add(new JLabel("Shipping company:"));
		row2Panel.setBorder(new EmptyBorder(0, 5, 0, 5));

		JPanel row3Panel = new JPanel();
		row3Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
		row3Panel.add(shippingCompanyName);
		row3Panel.add(new JLabel("     "));
		row3Panel.add(dutyPaid);
		row3Panel.add(new JLabel("     "));
		row3Panel.add(anomaly);

		JPanel row4Panel = new JPanel();
		row4Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		row4Panel.add(new JLabel("Warehouse:"));
		// Blank label used as a spacer so that "Reference:" sits above the reference field in the
		// row below.
		row4Panel.add(new JLabel("                                                                                      "));
		row4Panel.add(new JLabel("Reference:"));
		row4Panel.setBorder(new EmptyBorder(0, 5, 0, 5));

		JPanel row5Panel = new JPanel();
		row5Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
		row5Panel.add(warehouseName);
		row5Panel.add(new JLabel("     "));
		row5Panel.add(warehouseReference);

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

		JPanel topPanel = new JPanel();
		topPanel.setLayout(new BorderLayout());
		topPanel.add(detailsPanel, BorderLayout.NORTH);
		topPanel.add(setupDetailsPanel(), BorderLayout.CENTER);

		// Header and details keep their preferred height at the top, and the items panel takes the
		// remaining height.
		setLayout(new BorderLayout(0, 10));

		add(topPanel, BorderLayout.NORTH);
		add(setupItemsPanel(), BorderLayout.CENTER);

		setBorder(new EmptyBorder(5, 5, 5, 5));
	}

	/**
	 * Builds the area between the header and the items: dates, totals, costs and their GBP values,
	 * exchange rates, invoices, notes tabs, the three report boxes and the incidents list.
	 */
	private JPanel setupDetailsPanel()
	{
		// The date pickers override commitEdit so that a partly typed date is completed from
		// Params.getCurrentDate before the picker commits it. Typing only a day fills in the
		// current month and year; a day and month fills in the current year. Failures while
		// filling are ignored, so the commit still runs with whatever the model holds.
		placedWithSupplierDate = new JDatePicker()
		{ public void commitEdit()
		  { if (!dateModel.isSet(Calendar.MONTH))
		    { try { dateModel.set(Calendar.MONTH, Params.getCurrentDate().get(Calendar.MONTH)); }
		      catch (Exception e) { }
		    }

		    if (!dateModel.isSet(Calendar.YEAR))
		    { try { dateModel.set(Calendar.YEAR, Params.getCurrentDate().get(Calendar.YEAR)); }
		      catch (Exception e) { }
		    }
		    super.commitEdit();
		  }
		};
		placedWithSupplierDate.setPreferredSize(new Dimension(110, 20));
		placedWithSupplierDate.setEditable(true);

		// Same partial-date completion as placedWithSupplierDate. Every date picker in this class
		// uses this override.
		collectedByShippingCoDate = new JDatePicker()
		{ public void commitEdit()
		  { if (!dateModel.isSet(Calendar.MONTH))
		    { try { dateModel.set(Calendar.MONTH, Params.getCurrentDate().get(Calendar.MONTH)); }
		      catch (Exception e) { }
		    }

		    if (!dateModel.isSet(Calendar.YEAR))
		    { try { dateModel.set(Calendar.YEAR, Params.getCurrentDate().get(Calendar.YEAR)); }
		      catch (Exception e) { }
		    }
		    super.commitEdit();
		  }
		};
		collectedByShippingCoDate.setPreferredSize(new Dimension(110, 20));
		collectedByShippingCoDate.setEditable(true);

		expectedDeliveryDate = new JDatePicker()
		{ public void commitEdit()
		  { if (!dateModel.isSet(Calendar.MONTH))
		    { try { dateModel.set(Calendar.MONTH, Params.getCurrentDate().get(Calendar.MONTH)); }
		      catch (Exception e) { }
		    }

		    if (!dateModel.isSet(Calendar.YEAR))
		    { try { dateModel.set(Calendar.YEAR, Params.getCurrentDate().get(Calendar.YEAR)); }
		      catch (Exception e) { }
		    }
		    super.commitEdit();
		  }
		};
		expectedDeliveryDate.setPreferredSize(new Dimension(110, 20));
		expectedDeliveryDate.setEditable(true);

		deliveredToWarehouseDate = new JDatePicker()
		{ public void commitEdit()
		  { if (!dateModel.isSet(Calendar.MONTH))
		    { try { dateModel.set(Calendar.MONTH, Params.getCurrentDate().get(Calendar.MONTH)); }
		      catch (Exception e) { }
		    }

		    if (!dateModel.isSet(Calendar.YEAR))
		    { try { dateModel.set(Calendar.YEAR, Params.getCurrentDate().get(Calendar.YEAR)); }
		      catch (Exception e) { }
		    }
		    super.commitEdit();
		  }
		};
		deliveredToWarehouseDate.setPreferredSize(new Dimension(110, 20));
		deliveredToWarehouseDate.setEditable(true);

		landedAtWarehouseDate = new JDatePicker()
		{ public void commitEdit()
		  { if (!dateModel.isSet(Calendar.MONTH))
		    { try { dateModel.set(Calendar.MONTH, Params.getCurrentDate().get(Calendar.MONTH)); }
		      catch (Exception e) { }
		    }

		    if (!dateModel.isSet(Calendar.YEAR))
		    { try { dateModel.set(Calendar.YEAR, Params.getCurrentDate().get(Calendar.YEAR)); }
		      catch (Exception e) { }
		    }
		    super.commitEdit();
		  }
		};
		landedAtWarehouseDate.setPreferredSize(new Dimension(110, 20));
		landedAtWarehouseDate.setEditable(true);

		// Totals are read-only and shaded. Their values arrive through the public setters rather
		// than typing.
		totalItemCost.setEditable(false);
		totalItemCost.setBackground(Params.noEditColour);
		totalItemWeight.setEditable(false);
		totalItemWeight.setBackground(Params.noEditColour);
		totalNumCases.setEditable(false);
		totalNumCases.setBackground(Params.noEditColour);
		totalNumCases.setHorizontalAlignment(JTextField.RIGHT);
		totalNumPallets.setEditable(false);
		totalNumPallets.setBackground(Params.noEditColour);
		totalNumPallets.setHorizontalAlignment(JTextField.RIGHT);
		containerType.setEditable(false);
		containerType.setBackground(Color.white);
		containerType.setFont(containerType.getFont().deriveFont(Font.PLAIN));
		containerType.setPreferredSize(new Dimension(70, 20));
		// A new container type re-reads the transport cost, except during find, which keeps the
		// stored cost instead.
		containerType.addActionListener(new ActionListener()
		{ public void actionPerformed(ActionEvent ae)
		  { if (containerType.getSelectedIndex() != currentContainerTypeIndex)
		    { currentContainerTypeIndex = containerType.getSelectedIndex();
		      if (!finding) try { getTransportCost(); }
				            catch (Exception ex) { JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE); }
			}
		  }
		});
		notes.setWrapStyleWord(true);
		notes.setLineWrap(true);
		supplierNotes.setWrapStyleWord(true);
		supplierNotes.setLineWrap(true);
		transportNotes.setWrapStyleWord(true);
		transportNotes.setLineWrap(true);
		// Leaving the additional-cost field refreshes its GBP value with the supplier rate. For
		// example, 200.00 at a rate of 1.15 becomes 230.00, while a GBP supplier copies 200.00
		// across unchanged.
		palletCost.addFocusListener
		(new FocusAdapter()
        { public void focusLost(FocusEvent fe)
          { if (palletCostCcy.getText().trim().equals(palletCostCcyGBP.getText().trim()))
		    { palletCostGBP.setAmount(palletCost.getAmount());
		    }
		    else
		    { palletCostGBP.setAmount(palletCost.getAmount() * supplierCurrencyExchangeRate.getAmount());
		    }
		  }
		}
		);
		// Transport cost converts with the shipping company's rate instead, so 500.00 at 0.85
		// gives 425.00 GBP.
		transportCost.addFocusListener
		(new FocusAdapter()
        { public void focusLost(FocusEvent fe)
          { if (transportCostCcy.getText().trim().equals(transportCostCcyGBP.getText().trim()))
		    { transportCostGBP.setAmount(transportCost.getAmount());
		    }
		    else
		    { transportCostGBP.setAmount(transportCost.getAmount() * shippingCoCurrencyExchangeRate.getAmount());
		    }
		  }
		}
		);
		// The GBP fields are output only. Their values come from the focus listeners,
		// setTotalAmount, getTransportCost or the stored row.
		totalItemCostGBP.setEditable(false);
		palletCostGBP.setEditable(false);
		transportCostGBP.setEditable(false);
		totalItemCostGBP.setBackground(Params.noEditColour);
		palletCostGBP.setBackground(Params.noEditColour);
		transportCostGBP.setBackground(Params.noEditColour);

		JPanel placedWithSupplierDatePanel = new JPanel();
		placedWithSupplierDatePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		placedWithSupplierDatePanel.add(placedWithSupplierDate);

		JPanel collectedByShippingCoDatePanel = new JPanel();
		collectedByShippingCoDatePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		collectedByShippingCoDatePanel.add(collectedByShippingCoDate);

		JPanel expectedDeliveryDatePanel = new JPanel();
        expectedDeliveryDatePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        expectedDeliveryDatePanel.add(expectedDeliveryDate);

        JPanel deliveredToWarehouseDatePanel = new JPanel();
        deliveredToWarehouseDatePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        deliveredToWarehouseDatePanel.add(deliveredToWarehouseDate);

        JPanel landedAtWarehouseDatePanel = new JPanel();
        landedAtWarehouseDatePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        landedAtWarehouseDatePanel.add(landedAtWarehouseDate);

		JPanel AADNumberPanel = new JPanel();
		AADNumberPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		AADNumberPanel.add(AADNumber);

		JPanel totalItemCostPanel = new JPanel();
		totalItemCostPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		totalItemCostPanel.add(totalItemCost);
		totalItemCostPanel.add(totalItemCostCcy);

		JPanel palletCostPanel = new JPanel();
		palletCostPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		palletCostPanel.add(palletCost);
		palletCostPanel.add(palletCostCcy);

		JPanel transportCostPanel = new JPanel();
		transportCostPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		transportCostPanel.add(transportCost);
		transportCostPanel.add(transportCostCcy);

		JPanel totalWeightPanel = new JPanel();
		totalWeightPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		totalWeightPanel.add(totalItemWeight);
		totalWeightPanel.add(new JLabel("  (Kg)"));

		JPanel totalNumCasesPanel = new JPanel();
		totalNumCasesPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		totalNumCasesPanel.add(totalNumCases);

		JPanel totalNumPalletsPanel = new JPanel();
		totalNumPalletsPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		totalNumPalletsPanel.add(totalNumPallets);

		JPanel containerTypePanel = new JPanel();
		containerTypePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		containerTypePanel.add(containerType);

		JPanel totalItemCostGBPPanel = new JPanel();
		totalItemCostGBPPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		totalItemCostGBPPanel.add(totalItemCostGBP);
		totalItemCostGBPPanel.add(totalItemCostCcyGBP);

		JPanel palletCostGBPPanel = new JPanel();
		palletCostGBPPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		palletCostGBPPanel.add(palletCostGBP);
		palletCostGBPPanel.add(palletCostCcyGBP);

		JPanel transportCostGBPPanel = new JPanel();
		transportCostGBPPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		transportCostGBPPanel.add(transportCostGBP);
		transportCostGBPPanel.add(transportCostCcyGBP);

		// Each label grid has the same row count as the field grid beside it, so every label faces
		// its field.
		JPanel labelsPanel1 = new JPanel();
		labelsPanel1.setLayout(new GridLayout(6, 0, 0, 7));
		labelsPanel1.add(new JLabel("Placed date: "));
		labelsPanel1.add(new JLabel("Collected date: "));
		labelsPanel1.add(new JLabel("Expected delivery date: "));
		labelsPanel1.add(new JLabel("Delivered date: "));
		labelsPanel1.add(new JLabel("Landed date: "));
		labelsPanel1.add(new JLabel("AAD number: "));

		JPanel fieldsPanel1 = new JPanel();
		fieldsPanel1.setLayout(new GridLayout(6, 0, 0, 3));
		fieldsPanel1.add(placedWithSupplierDatePanel);
		fieldsPanel1.add(collectedByShippingCoDatePanel);
		fieldsPanel1.add(expectedDeliveryDatePanel);
		fieldsPanel1.add(deliveredToWarehouseDatePanel);
		fieldsPanel1.add(landedAtWarehouseDatePanel);
		fieldsPanel1.add(AADNumberPanel);

		JPanel labelsPanel2 = new JPanel();
		labelsPanel2.setLayout(new GridLayout(3, 0, 0, 7));
		labelsPanel2.add(new JLabel("Total item cost: "));
		labelsPanel2.add(new JLabel("Additional cost: "));
		labelsPanel2.add(new JLabel("Transport cost: "));
		labelsPanel2.setBorder(new EmptyBorder(0, 0, 0, 42));

		JPanel fieldsPanel2 = new JPanel();
		fieldsPanel2.setLayout(new GridLayout(3, 0, 0, 3));
		fieldsPanel2.add(totalItemCostPanel);
		fieldsPanel2.add(palletCostPanel);
		fieldsPanel2.add(transportCostPanel);

		JPanel labelsPanel3 = new JPanel();
		labelsPanel3.setLayout(new GridLayout(4, 0, 0, 7));
		labelsPanel3.add(new JLabel("Total weight: "));
		labelsPanel3.add(new JLabel("Total no. cases: "));
		labelsPanel3.add(new JLabel("Total no. pallets: "));
		labelsPanel3.add(new JLabel("Container type: "));
		labelsPanel3.setBorder(new EmptyBorder(0, 0, 0, 35));

		JPanel fieldsPanel3 = new JPanel();
		fieldsPanel3.setLayout(new GridLayout(4, 0, 0, 3));
		fieldsPanel3.add(totalWeightPanel);
		fieldsPanel3.add(totalNumCasesPanel);
		fieldsPanel3.add(totalNumPalletsPanel);
		fieldsPanel3.add(containerTypePanel);

		JPanel labelsPanel4 = new JPanel();
		labelsPanel4.setLayout(new GridLayout(3, 0, 0, 7));
		labelsPanel4.add(new JLabel("Total item cost: "));
		labelsPanel4.add(new JLabel("Additional cost: "));
		labelsPanel4.add(new JLabel("Transport cost: "));
		labelsPanel4.setBorder(new EmptyBorder(0, 0, 0, 42));

		JPanel fieldsPanel4 = new JPanel();
		fieldsPanel4.setLayout(new GridLayout(3, 0, 0, 3));
		fieldsPanel4.add(totalItemCostGBPPanel);
		fieldsPanel4.add(palletCostGBPPanel);
		fieldsPanel4.add(transportCostGBPPanel);

		JPanel purchaseOrderDetailsPanel1 = new JPanel();
		purchaseOrderDetailsPanel1.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		purchaseOrderDetailsPanel1.add(labelsPanel1);
		purchaseOrderDetailsPanel1.add(fieldsPanel1);
		purchaseOrderDetailsPanel1.setBorder(new EmptyBorder(0, 0, 10, 0));

		JPanel purchaseOrderDetailsPanel2 = new JPanel();
		purchaseOrderDetailsPanel2.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		purchaseOrderDetailsPanel2.add(labelsPanel2);
		purchaseOrderDetailsPanel2.add(fieldsPanel2);
		purchaseOrderDetailsPanel2.setBorder(new EmptyBorder(0, 0, 10, 0));

		JPanel purchaseOrderDetailsPanel3 = new JPanel();
		purchaseOrderDetailsPanel3.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		purchaseOrderDetailsPanel3.add(labelsPanel3);
		purchaseOrderDetailsPanel3.add(fieldsPanel3);
		purchaseOrderDetailsPanel3.setBorder(new EmptyBorder(0, 0, 10, 0));

		JPanel purchaseOrderDetailsPanel4 = new JPanel();
		purchaseOrderDetailsPanel4.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		purchaseOrderDetailsPanel4.add(labelsPanel4);
		purchaseOrderDetailsPanel4.add(fieldsPanel4);

		JPanel purchaseOrderDetailsTopPanel = new JPanel();
		purchaseOrderDetailsTopPanel.setLayout(new BorderLayout(0, 0));
		purchaseOrderDetailsTopPanel.add(purchaseOrderDetailsPanel1, BorderLayout.NORTH);
		purchaseOrderDetailsTopPanel.add(purchaseOrderDetailsPanel2, BorderLayout.SOUTH);

		JPanel purchaseOrderDetailsBottomPanel = new JPanel();
		purchaseOrderDetailsBottomPanel.setLayout(new BorderLayout(0, 0));
		purchaseOrderDetailsBottomPanel.add(purchaseOrderDetailsPanel3, BorderLayout.NORTH);
		purchaseOrderDetailsBottomPanel.add(purchaseOrderDetailsPanel4, BorderLayout.SOUTH);

		JPanel purchaseOrderDetailsPanel = new JPanel();
		purchaseOrderDetailsPanel.setLayout(new BorderLayout(0, 0));
		purchaseOrderDetailsPanel.add(purchaseOrderDetailsTopPanel, BorderLayout.NORTH);
		purchaseOrderDetailsPanel.add(purchaseOrderDetailsBottomPanel, BorderLayout.SOUTH);

		JPanel notesPanel = new JPanel();
		notesPanel.setLayout(new BorderLayout(0, 0));
		notesPanel.add(new JScrollPane(notes), BorderLayout.CENTER);
		notesPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		JPanel supplierNotesPanel = new JPanel();
		supplierNotesPanel.setLayout(new BorderLayout(0, 0));
		supplierNotesPanel.add(new JScrollPane(supplierNotes), BorderLayout.CENTER);
		supplierNotesPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		JPanel transportNotesPanel = new JPanel();
		transportNotesPanel.setLayout(new BorderLayout(0, 0));
		transportNotesPanel.add(new JScrollPane(transportNotes), BorderLayout.CENTER);
		transportNotesPanel.setBorder(new EmptyBorder(5, 5, 5, 5));

		// Logistic, supplier and transport notes each get a tab. They map to the Notes,
		// SupplierNotes and TransportNotes columns respectively.
		JTabbedPane notesPane = new JTabbedPane();
		notesPane.add("Logistic", notesPanel);
		notesPane.add("Supplier", supplierNotesPanel);
		notesPane.add("Transport", transportNotesPanel);

		TitledBorder notesBorder = new TitledBorder(" Notes ");
		notesBorder.setTitleColor(Params.titleColour);
		notesBorder.setTitleFont(Params.titleFont);
		JPanel notePanel = new JPanel();
		notePanel.setLayout(new BorderLayout(0, 0));
		notePanel.add(notesPane, BorderLayout.CENTER);
		notePanel.setBorder(new CompoundBorder(notesBorder, new EmptyBorder(5, 5, 5, 5)));

		JPanel rightTopTopPanel = new JPanel();
		rightTopTopPanel.setLayout(new BorderLayout(0, 0));
		rightTopTopPanel.add(setupExchangeRatesPanel(), BorderLayout.WEST);
		rightTopTopPanel.add(setupInvoicePanel(), BorderLayout.EAST);

		JPanel rightTopPanel = new JPanel();
		rightTopPanel.setLayout(new BorderLayout(0, 0));
		rightTopPanel.add(rightTopTopPanel, BorderLayout.NORTH);
		rightTopPanel.add(notePanel, BorderLayout.SOUTH);

		JPanel rightPanel = new JPanel();
		rightPanel.setLayout(new BorderLayout(0, 0));
		rightPanel.add(rightTopPanel, BorderLayout.NORTH);
		rightPanel.add(setupIncidentsPanel(), BorderLayout.CENTER);

		// The purchase order, transport order and goods-in-advice boxes, stacked at equal height.
		JPanel orderPanel = new JPanel();
		orderPanel.setLayout(new GridLayout(3, 0, 0, 30));
		orderPanel.add(purchaseOrderPanel());
		orderPanel.add(transportOrderPanel());
		orderPanel.add(goodsInAdvicePanel());
		orderPanel.setBorder(new EmptyBorder(0, 15, 0, 15));

		JPanel leftPanel = new JPanel();
		leftPanel.setLayout(new BorderLayout(0, 0));
		// The left half holds the order details beside the report boxes; the right half holds
		// rates, invoices, notes and incidents.
		leftPanel.add(purchaseOrderDetailsPanel, BorderLayout.WEST);
		leftPanel.add(orderPanel, BorderLayout.EAST);

		JPanel detailsPanel = new JPanel();
		detailsPanel.setLayout(new BorderLayout(10, 0));
		detailsPanel.add(leftPanel, BorderLayout.WEST);
		detailsPanel.add(rightPanel, BorderLayout.CENTER);
		detailsPanel.setBorder(new CompoundBorder(new EtchedBorder(), new EmptyBorder(5, 5, 5, 5)));

		return detailsPanel;
	}

	/**
	 * Order date plus the four purchase-order report buttons. Each button first saves through the
	 * owner, so the report reads the stored row and a new order has an ID. If that save throws,
	 * the report is skipped and the message is shown.
	 */
	private JPanel purchaseOrderPanel()
	{
		// orderDate also picks which exchange rate setSupplier and setShippingCompany find, and
		// email stamps it with today's date after sending a purchase order.
		orderDate = new JDatePicker()
		{ public void commitEdit()
		  { if (!dateModel.isSet(Calendar.MONTH))
		    { try { dateModel.set(Calendar.MONTH, Params.getCurrentDate().get(Calendar.MONTH)); }
		      catch (Exception e) { }
		    }

		    if (!dateModel.isSet(Calendar.YEAR))
		    { try { dateModel.set(Calendar.YEAR, Params.getCurrentDate().get(Calendar.YEAR)); }
		      catch (Exception e) { }
		    }
		    super.commitEdit();
		  }
		};
		orderDate.setPreferredSize(new Dimension(110, 20));
		orderDate.setEditable(true);
		previewPurchaseOrder.setPreferredSize(new Dimension(21, 21));
		previewPurchaseOrder.setToolTipText("Preview the purchase order");
		previewPurchaseOrder.addActionListener(new ActionListener()
		{ public void actionPerformed(ActionEvent ae)
		  { try { actionSave(); preview(reportType_PURCHASE_ORDER); }
		    catch (Exception ex) { JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE); }
		  }
		});
		printPurchaseOrder.setPreferredSize(new Dimension(21, 21));
		printPurchaseOrder.setToolTipText("Print the purchase order");
		printPurchaseOrder.addActionListener(new ActionListener()
		{ public void actionPerformed(ActionEvent ae)
		  { try { actionSave(); print(reportType_PURCHASE_ORDER); }
		    catch (Exception ex) { JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE); }
		  }
		});
		emailPurchaseOrder.setPreferredSize(new Dimension(21, 21));
		emailPurchaseOrder.setToolTipText("Email the purchase order to the supplier");
		emailPurchaseOrder.addActionListener(new ActionListener()
		{ public void actionPerformed(ActionEvent ae)
		  { try { actionSave(); email(reportType_PURCHASE_ORDER); }
		    catch (Exception ex) { JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE); }
		  }
		});
		exportPurchaseOrderToExcel.setPreferredSize(new Dimension(21, 21));
		exportPurchaseOrderToExcel.setToolTipText("Export the purchase order to Excel");
		exportPurchaseOrderToExcel.addActionListener(new ActionListener()
		{ public void actionPerformed(ActionEvent ae)
		  { try { actionSave(); exportToExcel(reportType_PURCHASE_ORDER); }
		    catch (Exception ex) { JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE); }
		  }
		});

		JPanel datePanel = new JPanel();
		datePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
		datePanel.add(new JLabel("Date: "));
		datePanel.add(orderDate);

		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 0));
		buttonPanel.add(previewPurchaseOrder);
		buttonPanel.add(printPurchaseOrder);
		buttonPanel.add(emailPurchaseOrder);
		buttonPanel.add(exportPurchaseOrderToExcel);

		JPanel purchaseOrderPanel = new JPanel();
		purchaseOrderPanel.setLayout(new GridLayout(2, 0, 0, 10));
		purchaseOrderPanel.add(datePanel);
		purchaseOrderPanel.add(buttonPanel);

		TitledBorder purchaseOrderPanelBorder = new TitledBorder(" Purchase Order ");
		purchaseOrderPanelBorder.setTitleColor(Params.titleColour);
		purchaseOrderPanelBorder.setTitleFont(Params.titleFont);
		purchaseOrderPanel.setBorder(new CompoundBorder(purchaseOrderPanelBorder, new EmptyBorder(5, 5, 5, 5)));

		return purchaseOrderPanel;
	}

	/**
	 * Transport-order box, built in the same pattern with reportType_TRANSPORT_ORDER. Its email
	 * goes to the shipping company's addresses.
	 */
	private JPanel transportOrderPanel()
	{
		// transportDate is stamped with today's date when the transport order is emailed.
		transportDate = new JDatePicker()
		{ public void commitEdit()
		  { if (!dateModel.isSet(Calendar.MONTH))
		    { try { dateModel.set(Calendar.MONTH, Params.getCurrentDate().get(Calendar.MONTH)); }
		      catch (Exception e) { }
		    }

		    if (!dateModel.isSet(Calendar.YEAR))
		    { try { dateModel.set(Calendar.YEAR, Params.getCurrentDate().get(Calendar.YEAR)); }
		      catch (Exception e) { }
		    }
		    super.commitEdit();
		  }
		};
		transportDate.setPreferredSize(new Dimension(110, 20));
		transportDate.setEditable(true);
		previewTransportOrder.setPreferredSize(new Dimension(21, 21));
		previewTransportOrder.setToolTipText("Preview the transport order");
		previewTransportOrder.addActionListener(new ActionListener()
		{ public void actionPerformed(ActionEvent ae)
		  { try { actionSave(); preview(reportType_TRANSPORT_ORDER); }
		    catch (Exception ex) { JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE); }
		  }
		});
		printTransportOrder.setPreferredSize(new Dimension(21, 21));
		printTransportOrder.setToolTipText("Print the transport order");
		printTransportOrder.addActionListener(new ActionListener()
		{ public void actionPerformed(ActionEvent ae)
		  { try { actionSave(); print(reportType_TRANSPORT_ORDER); }
		    catch (Exception ex) { JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE); }
		  }
		});
		emailTransportOrder.setPreferredSize(new Dimension(21, 21));
		emailTransportOrder.setToolTipText("Email the transport order to the shipping company");
		emailTransportOrder.addActionListener(new ActionListener()
		{ public void actionPerformed(ActionEvent ae)
		  { try { actionSave(); email(reportType_TRANSPORT_ORDER); }
		    catch (Exception ex) { JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE); }
		  }
		});
		exportTransportOrderToExcel.setPreferredSize(new Dimension(21, 21));
		exportTransportOrderToExcel.setToolTipText("Export the transport order to Excel");
		exportTransportOrderToExcel.addActionListener(new ActionListener()
		{ public void actionPerformed(ActionEvent ae)
		  { try { actionSave(); exportToExcel(reportType_TRANSPORT_ORDER); }
		    catch (Exception ex) { JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE); }
		  }
		});

		JPanel datePanel = new JPanel();
		datePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
		datePanel.add(new JLabel("Date: "));
		datePanel.add(transportDate);

		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 0));
		buttonPanel.add(previewTransportOrder);
		buttonPanel.add(printTransportOrder);
		buttonPanel.add(emailTransportOrder);
		buttonPanel.add(exportTransportOrderToExcel);

		JPanel transportOrderPanel = new JPanel();
		transportOrderPanel.setLayout(new GridLayout(2, 0, 0, 10));
		transportOrderPanel.add(datePanel);
		transportOrderPanel.add(buttonPanel);

		TitledBorder transportOrderPanelBorder = new TitledBorder(" Transport Order ");
		transportOrderPanelBorder.setTitleColor(Params.titleColour);
		transportOrderPanelBorder.setTitleFont(Params.titleFont);
		transportOrderPanel.setBorder(new CompoundBorder(transportOrderPanelBorder, new EmptyBorder(5, 5, 5, 5)));

		return transportOrderPanel;
	}

	/**
	 * Goods-in-advice box, same pattern with reportType_GOODS_IN_ADVICE. Its email goes to the
	 * warehouse's addresses.
	 */
	private JPanel goodsInAdvicePanel()
	{
		// goodsInDate is stamped with today's date when the goods-in advice is emailed.
		goodsInDate = new JDatePicker()
		{ public void commitEdit()
		  { if (!dateModel.isSet(Calendar.MONTH))
		    { try { dateModel.set(Calendar.MONTH, Params.getCurrentDate().get(Calendar.MONTH)); }
		      catch (Exception e) { }
		    }

		    if (!dateModel.isSet(Calendar.YEAR))
		    { try { dateModel.set(Calendar.YEAR, Params.getCurrentDate().get(Calendar.YEAR)); }
		      catch (Exception e) { }
		    }
		    super.commitEdit();
		  }
		};
		goodsInDate.setPreferredSize(new Dimension(110, 20));
		goodsInDate.setEditable(true);
		previewGoodsInAdvice.setPreferredSize(new Dimension(21, 21));
		previewGoodsInAdvice.setToolTipText("Preview the goods in advice");
		previewGoodsInAdvice.addActionListener(new ActionListener()
		{ public void actionPerformed(ActionEvent ae)
		  { try { actionSave(); preview(reportType_GOODS_IN_ADVICE); }
		    catch (Exception ex) { JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE); }
		  }
		});
		printGoodsInAdvice.setPreferredSize(new Dimension(21, 21));
		printGoodsInAdvice.setToolTipText("Print the goods in advice");
		printGoodsInAdvice.addActionListener(new ActionListener()
		{ public void actionPerformed(ActionEvent ae)
		  { try { actionSave(); print(reportType_GOODS_IN_ADVICE); }
		    catch (Exception ex) { JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE); }
		  }
		});
		emailGoodsInAdvice.setPreferredSize(new Dimension(21, 21));
		emailGoodsInAdvice.setToolTipText("Email the goods in advice to the warehouse");
		emailGoodsInAdvice.addActionListener(new ActionListener()
		{ public void actionPerformed(ActionEvent ae)
		  { try { actionSave(); email(reportType_GOODS_IN_ADVICE); }
		    catch (Exception ex) { JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE); }
		  }
		});
		exportGoodsInAdviceToExcel.setPreferredSize(new Dimension(21, 21));
		exportGoodsInAdviceToExcel.setToolTipText("Export the goods in advice to Excel");
		exportGoodsInAdviceToExcel.addActionListener(new ActionListener()
		{ public void actionPerformed(ActionEvent ae)
		  { try { actionSave(); exportToExcel(reportType_GOODS_IN_ADVICE); }
		    catch (Exception ex) { JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE); }
		  }
		});

		JPanel datePanel = new JPanel();
		datePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
		datePanel.add(new JLabel("Date: "));
		datePanel.add(goodsInDate);

		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 0));
		buttonPanel.add(previewGoodsInAdvice);
		buttonPanel.add(printGoodsInAdvice);
		buttonPanel.add(emailGoodsInAdvice);
		buttonPanel.add(exportGoodsInAdviceToExcel);

		JPanel goodsInAdvicePanel = new JPanel();
		goodsInAdvicePanel.setLayout(new GridLayout(2, 0, 0, 10));
		goodsInAdvicePanel.add(datePanel);
		goodsInAdvicePanel.add(buttonPanel);

		TitledBorder goodsInAdvicePanelBorder = new TitledBorder(" Goods In Advice ");
		goodsInAdvicePanelBorder.setTitleColor(Params.titleColour);
		goodsInAdvicePanelBorder.setTitleFont(Params.titleFont);
		goodsInAdvicePanel.setBorder(new CompoundBorder(goodsInAdvicePanelBorder, new EmptyBorder(5, 5, 5, 5)));

		return goodsInAdvicePanel;
	}

	/**
	 * Exchange-rate box. The focus listeners below redo the GBP figures when a rate is edited, so
	 * the GBP fields already match the typed rate when the order is saved.
	 */
	private JPanel setupExchangeRatesPanel()
	{
		// A new supplier rate refreshes both supplier-currency amounts. For example, an item total
		// of 1,000.00 and an additional cost of 200.00 at 1.15 become 1,150.00 and 230.00 GBP.
		supplierCurrencyExchangeRate.addFocusListener
		(new FocusAdapter()
		 { public void focusLost(FocusEvent fe)
		   { if (totalItemCostCcy.getText().trim().equals(totalItemCostCcyGBP.getText().trim()))
		               totalItemCostGBP.setAmount(totalItemCost.getAmount());
		     else    totalItemCostGBP.setAmount(totalItemCost.getAmount() * supplierCurrencyExchangeRate.getAmount());

		     if (palletCostCcy.getText().trim().equals(palletCostCcyGBP.getText().trim()))
		               palletCostGBP.setAmount(palletCost.getAmount());
		     else    palletCostGBP.setAmount(palletCost.getAmount() * supplierCurrencyExchangeRate.getAmount());
		   }
		 }
		);
		// The shipping rate affects only the transport cost's GBP value.
		shippingCoCurrencyExchangeRate.addFocusListener
		(new FocusAdapter()
		 { public void focusLost(FocusEvent fe)
		   { if (transportCostCcy.getText().trim().equals(transportCostCcyGBP.getText().trim()))
		               transportCostGBP.setAmount(transportCost.getAmount());
		     else    transportCostGBP.setAmount(transportCost.getAmount() * shippingCoCurrencyExchangeRate.getAmount());
		   }
		 }
		);

		JPanel labelsPanel = new JPanel();
		labelsPanel.setLayout(new GridLayout(2, 0, 0, 7));
		labelsPanel.add(new JLabel("Supplier currency: "));
		labelsPanel.add(new JLabel("Transport currency: "));

		JPanel fieldsPanel = new JPanel();
		fieldsPanel.setLayout(new GridLayout(2, 0, 0, 3));
		JPanel supplierRatePanel = new JPanel();
		supplierRatePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		supplierRatePanel.add(supplierCurrencyExchangeRate);
		fieldsPanel.add(supplierRatePanel);
		JPanel transportRatePanel = new JPanel();
		transportRatePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		transportRatePanel.add(shippingCoCurrencyExchangeRate);
		fieldsPanel.add(transportRatePanel);

		JPanel exchangeRatePanel = new JPanel();
		exchangeRatePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		exchangeRatePanel.add(labelsPanel);
		exchangeRatePanel.add(fieldsPanel);

		TitledBorder exchangeRateBorder = new TitledBorder(" Exchange Rates ");
	    exchangeRateBorder.setTitleColor(Params.titleColour);
	    exchangeRateBorder.setTitleFont(Params.titleFont);
		exchangeRatePanel.setBorder(new CompoundBorder(exchangeRateBorder, new EmptyBorder(5, 5, 5, 5)));

		return exchangeRatePanel;
	}

	/**
	 * Invoice grid with two columns, supplier then transport, filled row by row. A blank first
	 * label keeps the Supplier/Transport headings level with the labels column.
	 */
	private JPanel setupInvoicePanel()
	{
		supplierInvoiceDate = new JDatePicker()
		{ public void commitEdit()
		  { if (!dateModel.isSet(Calendar.MONTH))
		    { try { dateModel.set(Calendar.MONTH, Params.getCurrentDate().get(Calendar.MONTH)); }
		      catch (Exception e) { }
		    }

		    if (!dateModel.isSet(Calendar.YEAR))
		    { try { dateModel.set(Calendar.YEAR, Params.getCurrentDate().get(Calendar.YEAR)); }
		      catch (Exception e) { }
		    }
		    super.commitEdit();
		  }
		};
		supplierInvoiceDate.setPreferredSize(new Dimension(110, 20));
		supplierInvoiceDate.setEditable(true);

		transportInvoiceDate = new JDatePicker()
		{ public void commitEdit()
		  { if (!dateModel.isSet(Calendar.MONTH))
		    { try { dateModel.set(Calendar.MONTH, Params.getCurrentDate().get(Calendar.MONTH)); }
		      catch (Exception e) { }
		    }

		    if (!dateModel.isSet(Calendar.YEAR))
		    { try { dateModel.set(Calendar.YEAR, Params.getCurrentDate().get(Calendar.YEAR)); }
		      catch (Exception e) { }
		    }
		    super.commitEdit();
		  }
		};
		transportInvoiceDate.setPreferredSize(new Dimension(110, 20));
		transportInvoiceDate.setEditable(true);

		JPanel supplierInvoiceNumberPanel = new JPanel();
		supplierInvoiceNumberPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		supplierInvoiceNumberPanel.add(supplierInvoiceNumber);

		JPanel supplierInvoiceDatePanel = new JPanel();
		supplierInvoiceDatePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		supplierInvoiceDatePanel.add(supplierInvoiceDate);

		JPanel supplierSageReferencePanel = new JPanel();
		supplierSageReferencePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		supplierSageReferencePanel.add(supplierSageReference);

		JPanel transportInvoiceNumberPanel = new JPanel();
		transportInvoiceNumberPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		transportInvoiceNumberPanel.add(transportInvoiceNumber);

		JPanel transportInvoiceDatePanel = new JPanel();
		transportInvoiceDatePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		transportInvoiceDatePanel.add(transportInvoiceDate);

		JPanel transportSageReferencePanel = new JPanel();
		transportSageReferencePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		transportSageReferencePanel.add(transportSageReference);

		JLabel supplierLabel = new JLabel("Supplier");
		supplierLabel.setForeground(Params.titleColour);
		supplierLabel.setFont(Params.titleFont);
		JLabel transportLabel = new JLabel("Transport");
		transportLabel.setForeground(Params.titleColour);
		transportLabel.setFont(Params.titleFont);

		JPanel supplierLabelPanel = new JPanel();
		supplierLabelPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
		supplierLabelPanel.add(supplierLabel);

		JPanel transportLabelPanel = new JPanel();
		transportLabelPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
		transportLabelPanel.add(transportLabel);

		JPanel labelsPanel = new JPanel();
		labelsPanel.setLayout(new GridLayout(4, 0, 0, 7));

		// Empty cell above the labels, opposite the Supplier and Transport headings.
		labelsPanel.add(new JLabel(""));
		labelsPanel.add(new JLabel("Invoice no.: "));
		labelsPanel.add(new JLabel("Invoice date: "));
		labelsPanel.add(new JLabel("SAGE ref: "));

		JPanel fieldsPanel = new JPanel();
		fieldsPanel.setLayout(new GridLayout(4, 2, 10, 3));

		fieldsPanel.add(supplierLabelPanel);
		fieldsPanel.add(transportLabelPanel);
		fieldsPanel.add(supplierInvoiceNumberPanel);
		fieldsPanel.add(transportInvoiceNumberPanel);
		fieldsPanel.add(supplierInvoiceDatePanel);
		fieldsPanel.add(transportInvoiceDatePanel);
		fieldsPanel.add(supplierSageReferencePanel);
		fieldsPanel.add(transportSageReferencePanel);

		JPanel invoiceNumbersPanel = new JPanel();
		invoiceNumbersPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		invoiceNumbersPanel.add(labelsPanel);
		invoiceNumbersPanel.add(fieldsPanel);
		invoiceNumbersPanel.setBorder(new EmptyBorder(5, 5, 5, 5));

		return invoiceNumbersPanel;
	}

	private JPanel setupIncidentsPanel()
	{
		// Adding an incident saves the order first, so a new order has its ID before the incident
		// is tied to it.
		JButton addButton = new JButton(Images.addIcon);
		addButton.setMaximumSize(new Dimension(22, 22));
		addButton.setPreferredSize(new Dimension(22, 22));
		addButton.setToolTipText("Add record");
		addButton.addActionListener(new ActionListener()
		{ public void actionPerformed(ActionEvent e)
		  { try { actionSave();
		    	  incidents.add(purchaseOrderID);
		        }
		        catch (Exception ex) { JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE); }
		  }
		});

		deleteIncidentButton.setMaximumSize(new Dimension(22, 22));
		deleteIncidentButton.setPreferredSize(new Dimension(22, 22));
		deleteIncidentButton.setToolTipText("Delete record");
		// Deletes through the incidents panel. init enables or disables this button from
		// Params.deleteRecordsEnabled.
		deleteIncidentButton.addActionListener(new ActionListener()
		{ public void actionPerformed(ActionEvent e)
		  { try { incidents.delete(); }
		    catch (Exception ex) { JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE); }
		  }
		});

		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 5));
		buttonPanel.add(addButton);
		buttonPanel.add(deleteIncidentButton);

		JPanel incidentsPanel = new JPanel();
		incidentsPanel.setLayout(new BorderLayout());
		incidentsPanel.add(buttonPanel, BorderLayout.NORTH);
		incidentsPanel.add(incidents, BorderLayout.CENTER);

		TitledBorder orderIncidentsBorder = new TitledBorder(" Order Incidents ");
		orderIncidentsBorder.setTitleColor(Params.titleColour);
		orderIncidentsBorder.setTitleFont(Params.titleFont);
		incidentsPanel.setBorder(new CompoundBorder(orderIncidentsBorder, new EmptyBorder(0, 5, 5, 5)));

		return incidentsPanel;
	}

	/**
	 * Items area: add, delete and change-rotation buttons above the items panel.
	 */
	private JPanel setupItemsPanel()
	{
		JButton addItemButton = new JButton(Images.addIcon);
		addItemButton.setMaximumSize(new Dimension(22, 22));
		addItemButton.setPreferredSize(new Dimension(22, 22));
		addItemButton.setToolTipText("Add record");
		// Unlike the other add and rotation buttons, adding an item does not save the order first.
		addItemButton.addActionListener(new ActionListener()
		{ public void actionPerformed(ActionEvent e)
		  { items.add(); }
		});
		deleteItemButton.setMaximumSize(new Dimension(22, 22));
		deleteItemButton.setPreferredSize(new Dimension(22, 22));
		deleteItemButton.setToolTipText("Delete record");
		deleteItemButton.addActionListener
		(new ActionListener()
		 { public void actionPerformed(ActionEvent e)
		   { try { items.delete(); }
		  	 catch (Exception ex) { JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE); }
		   }
		 }
		);
		changeRotationButton.setMaximumSize(new Dimension(100, 22));
		changeRotationButton.setPreferredSize(new Dimension(100, 22));
		changeRotationButton.setToolTipText("Change the rotation number");
		changeRotationButton.setFont(changeRotationButton.getFont().deriveFont((float)11));
		// Starts disabled. It is turned on only through setChangeRotationButtonEnabled.
		changeRotationButton.setEnabled(false);
		// Saves first, so the rotation change works on a stored order.
		changeRotationButton.addActionListener
		(new ActionListener()
		 { public void actionPerformed(ActionEvent e)
		   { try { actionSave();
		    	   items.changeRotationNumber();
		         }
		  	 catch (Exception ex) { JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE); }
		   }
		 }
		);

		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 3, 0));
		buttonPanel.add(addItemButton);
		buttonPanel.add(deleteItemButton);
		// Wide blank label that pushes the change-rotation button towards the right-hand side.
		buttonPanel.add(new JLabel("                                                                                                                                                                                      "));
		buttonPanel.add(changeRotationButton);

		JPanel itemsPanel = new JPanel();
		itemsPanel.setLayout(new BorderLayout(0, 5));
		itemsPanel.add(buttonPanel, BorderLayout.NORTH);
		itemsPanel.add(items, BorderLayout.CENTER);
		itemsPanel.setBorder(new CompoundBorder(new EtchedBorder(), new EmptyBorder(5, 5, 5, 5)));

		return itemsPanel;
	}

	/**
	 * Reverse lookup used by find: the name at the ID's position, or null for an ID missing from
	 * the list. A supplier whose SupplierType is not 1 is such a case, since getSuppliers leaves
	 * it out.
	 */
	private String getSupplierName(int supplierID)
	{
		String supplierName = null;
		int i = supplierIDs.indexOf(new Integer(supplierID));
		if (i >= 0) supplierName = supplierNames.elementAt(i);
		return supplierName;
	}

	/**
	 * Returns the ID at the name's position, or 0 when the name is absent or is the blank entry.
	 * With duplicate names the first match wins. The queries and save use this, so 0 is what an
	 * unchosen combo contributes.
	 */
	private int getSupplierID(String supplierName)
	{
		Integer supplierID = new Integer(0);
		int i = supplierNames.indexOf(supplierName);
		if (i >= 0) supplierID = supplierIDs.elementAt(i);
		return supplierID;
	}

	/**
	 * Rebuilds both supplier vectors from tblSupplier rows with SupplierType 1, sorted by name,
	 * after the blank entry, then hands the names to the combo. An SQL failure is rethrown with
	 * its state and vendor code, and the combo is then not updated.
	 */
	private void getSuppliers() throws Exception
	{
		supplierIDs.removeAllElements();
		supplierNames.removeAllElements();
		supplierIDs.addElement(new Integer(0));
		supplierNames.addElement("");

		String query = " select ID, Name"
		             + " from   tblSupplier"
		             + " where  SupplierType = 1"
		             + " order by Name";
		try
		{ ResultSet resultSet = Params.db_statement.executeQuery(query);
		  while (resultSet.next())
		  { int supplierID = resultSet.getInt(1);
		    String supplierName = resultSet.getString(2);
		    // Names are trimmed so that the combo text, getSupplierID and find's reverse lookup
		    // all use the same string.
		    if (supplierName != null) supplierName = supplierName.trim();
		    supplierIDs.addElement(new Integer(supplierID));
		    supplierNames.addElement(supplierName);
		  }
		  resultSet.close();
		}
		catch (SQLException ex)
		{ throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}

		supplierName.setDataList(supplierNames);
		supplierName.setPreferredSize(new Dimension(500, 20));
	}

	/**
	 * Same reverse lookup as getSupplierName over the shipping-company vectors; null when the ID
	 * is not listed.
	 */
	private String getShippingCompanyName(int shippingCompanyID)
	{
		String shippingCompanyName = null;
		int i = shippingCompanyIDs.indexOf(new Integer(shippingCompanyID));
		if (i >= 0) shippingCompanyName = shippingCompanyNames.elementAt(i);
		return shippingCompanyName;
	}

	/**
	 * Same as getSupplierID for shipping companies; 0 when the name is blank or not listed.
	 */
	private int getShippingCompanyID(String shippingCompanyName)
	{
		Integer shippingCompanyID = new Integer(0);
		int i = shippingCompanyNames.indexOf(shippingCompanyName);
		if (i >= 0) shippingCompanyID = shippingCompanyIDs.elementAt(i);
		return shippingCompanyID;
	}

	/**
	 * Same rebuild as getSuppliers over every tblShippingCompany row, with no type filter.
	 */
	private void getShippingCompanies() throws Exception
	{
		shippingCompanyIDs.removeAllElements();
		shippingCompanyNames.removeAllElements();
		shippingCompanyIDs.addElement(new Integer(0));
		shippingCompanyNames.addElement("");

		String query = " select ID, Name"
		             + " from   tblShippingCompany"
		             + " order by Name";
		try
		{ ResultSet resultSet = Params.db_statement.executeQuery(query);
		  while (resultSet.next())
		  { int shippingCompanyID = resultSet.getInt(1);
		    String shippingCompanyName = resultSet.getString(2);
		    if (shippingCompanyName != null) shippingCompanyName = shippingCompanyName.trim();
		    shippingCompanyIDs.addElement(new Integer(shippingCompanyID));
		    shippingCompanyNames.addElement(shippingCompanyName);
		  }
		  resultSet.close();
		}
		catch (SQLException ex)
		{ throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}

		shippingCompanyName.setDataList(shippingCompanyNames);
		shippingCompanyName.setPreferredSize(new Dimension(500, 20));
	}

	/**
	 * Warehouse counterpart of getSupplierName.
	 */
	private String getWarehouseName(int warehouseID)
	{
		String warehouseName = null;
		int i = warehouseIDs.indexOf(new Integer(warehouseID));
		if (i >= 0) warehouseName = warehouseNames.elementAt(i);
		return warehouseName;
	}

	/**
	 * Warehouse counterpart of getSupplierID.
	 */
	private int getWarehouseID(String warehouseName)
	{
		Integer warehouseID = new Integer(0);
		int i = warehouseNames.indexOf(warehouseName);
		if (i >= 0) warehouseID = warehouseIDs.elementAt(i);
		return warehouseID;
	}

	/**
	 * Same rebuild over every tblWarehouse row. The combo is narrower, at 300 pixels.
	 */
	private void getWarehouses() throws Exception
	{
		warehouseIDs.removeAllElements();
		warehouseNames.removeAllElements();
		warehouseIDs.addElement(new Integer(0));
		warehouseNames.addElement("");

		String query = " select ID, Name"
		             + " from   tblWarehouse"
		             + " order by Name";
		try
		{ ResultSet resultSet = Params.db_statement.executeQuery(query);
		  while (resultSet.next())
		  { int warehouseID = resultSet.getInt(1);
		    String warehouseName = resultSet.getString(2);
		    if (warehouseName != null) warehouseName = warehouseName.trim();
		    warehouseIDs.addElement(new Integer(warehouseID));
		    warehouseNames.addElement(warehouseName);
		  }
		  resultSet.close();
		}
		catch (SQLException ex)
		{ throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}

		warehouseName.setDataList(warehouseNames);
		warehouseName.setPreferredSize(new Dimension(300, 20));
	}

	/**
	 * Refreshes what follows from the selected supplier: the currency labels and symbols, the
	 * duty-paid box and the supplier exchange rate. A supplier without a currency gives nulls
	 * through the left join, read as ID 0. That leaves the labels empty and the rate field
	 * untouched. With the blank entry selected, no row matches and only the labels are cleared.
	 */
	private void setSupplier() throws Exception
	{
		totalItemCostCcy.setText("");
		palletCostCcy.setText("");
		totalItemCostCcySymbol = "";
		palletCostCcySymbol = "";
		int supplierCurrencyID = 0;
		String supplierCurrencyCode = "";
		String supplierCurrencySymbol = "";
		String supplierDutyPaid = "";

		String query = " select tblCurrency.ID,"
		             + "        tblCurrency.Code,"
		             + "        tblCurrency.Symbol,"
		             + "        tblSupplier.DutyPaid"
		             + " from   tblSupplier left join tblCurrency on"
		             + "           tblCurrency.ID = tblSupplier.CurrencyID"
		             + " where  tblSupplier.ID = " + getSupplierID((String)supplierName.getSelectedItem());
		try
		{ ResultSet resultSet2 = Params.db_statement2.executeQuery(query);
		  if (resultSet2.next())
		  { supplierCurrencyID = resultSet2.getInt(1);
		    supplierCurrencyCode = resultSet2.getString(2);
		    supplierCurrencySymbol = resultSet2.getString(3);
		    // A missing symbol becomes an empty string, so getItemCostCcySymbol and
		    // getPalletCostCcySymbol return text.
		    if (supplierCurrencySymbol == null) supplierCurrencySymbol = "";
		    supplierDutyPaid = resultSet2.getString(4);

		    // The code decides what the labels show. A currency with no code leaves them empty,
		    // and the conversions then multiply by the rate.
		    if (supplierCurrencyCode != null)
		    { supplierCurrencyCode = supplierCurrencyCode.trim();
			  totalItemCostCcy.setText("  " + supplierCurrencyCode);
		      palletCostCcy.setText("  " + supplierCurrencyCode);
		      totalItemCostCcySymbol = supplierCurrencySymbol;
		      palletCostCcySymbol = supplierCurrencySymbol;
		    }
		    else
		    { totalItemCostCcy.setText("");
		  	  palletCostCcy.setText("");
		      totalItemCostCcySymbol = "";
		      palletCostCcySymbol = "";
		    }
		    // find calls this after loading the order's own DutyPaid, so once a record is loaded
		    // the box shows the supplier's setting.
		    if (supplierDutyPaid != null && supplierDutyPaid.equals("T")) dutyPaid.setSelected(true);
		    else                                                          dutyPaid.setSelected(false);
		  }
		  resultSet2.close();
		}
		catch (SQLException ex)
		{ throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}

		// GBP needs no conversion, so the rate is set to 1.0 and the field locked. For other
		// currencies the field is editable only with the change-rates right.
		if (supplierCurrencyID != 0)
		{ if (supplierCurrencyCode != null && supplierCurrencyCode.equals("GBP"))
		  { supplierCurrencyExchangeRate.setAmount(1.0);
		    supplierCurrencyExchangeRate.setEditable(false);
		    supplierCurrencyExchangeRate.setBackground(Params.noEditColour);
		  }
		  else
		  { if (changePOExchangeRates)
		    { supplierCurrencyExchangeRate.setEditable(true);
		      supplierCurrencyExchangeRate.setBackground(Color.WHITE);
		    }
		    else
		    { supplierCurrencyExchangeRate.setEditable(false);
		      supplierCurrencyExchangeRate.setBackground(Params.noEditColour);
		    }

		    // A rate is fetched when none is set or when the supplier is changed outside find. A
		    // rate loaded by find is kept.
		    if (!finding || supplierCurrencyExchangeRate.getAmount() == 0.0)
		    { LightDateField effectiveDate = new LightDateField();
		    	effectiveDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
		    	// Uses the rate in force on the order date, or today's when no order date is set.
		    	if (orderDate.getSelectedDate() != null) effectiveDate.setDate(orderDate.getSelectedDate());
	    	    else                                     effectiveDate.setDate(Params.getCurrentDate());

      	        // Reads the newest rate effective on or before that date. With rates effective on
      	        // the first of January (1.10) and the first of March (1.15), an order dated in
      	        // February reads 1.10. When no rate is effective yet, the field keeps its current
      	        // value.
      	        query = " select ExchangeRate"
		              + " from   tblExchangeRate"
		              + " where  CurrencyID = " + supplierCurrencyID
		              + " and    EffectiveDate <= " + effectiveDate.getDBQueryDate()
		              + " order by EffectiveDate desc";
				try
				{ ResultSet resultSet2 = Params.db_statement2.executeQuery(query);
				  if (resultSet2.next())
				  { supplierCurrencyExchangeRate.setAmount(resultSet2.getFloat(1));
				  }
				  resultSet2.close();
				}
				catch (SQLException ex)
				{ throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
				}
		    }
		  }
		}
	}

	/**
	 * Shipping-company counterpart of setSupplier. It covers the transport currency label, symbol
	 * and rate, and leaves the duty flag alone.
	 */
	private void setShippingCompany() throws Exception
	{
		transportCostCcy.setText("");
		transportCostCcySymbol = "";
		int shippingCompanyCurrencyID = 0;
		String shippingCompanyCurrencyCode = "";
		String shippingCompanyCurrencySymbol = "";

		String query = " select tblCurrency.ID,"
		             + "        tblCurrency.Code,"
		             + "        tblCurrency.Symbol"
		             + " from   tblShippingCompany left join tblCurrency on"
		             + "           tblCurrency.ID = tblShippingCompany.CurrencyID"
		             + " where  tblShippingCompany.ID = " + getShippingCompanyID((String)shippingCompanyName.getSelectedItem());
		try
		{ ResultSet resultSet2 = Params.db_statement2.executeQuery(query);
		  if (resultSet2.next())
		  { shippingCompanyCurrencyID = resultSet2.getInt(1);
		    shippingCompanyCurrencyCode = resultSet2.getString(2);
		    shippingCompanyCurrencySymbol = resultSet2.getString(3);

		    if (shippingCompanyCurrencyCode != null)
		    { shippingCompanyCurrencyCode = shippingCompanyCurrencyCode.trim();
			  transportCostCcy.setText("  " + shippingCompanyCurrencyCode);
		      // The symbol is stored as read, so getTransportCostCcySymbol returns null when the
		      // currency has a code but no symbol.
		      transportCostCcySymbol = shippingCompanyCurrencySymbol;
		    }
		    else
		    { transportCostCcy.setText("");
		      transportCostCcySymbol = "";
		    }
		  }
		  resultSet2.close();
		}
		catch (SQLException ex)
		{ throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}

		if (shippingCompanyCurrencyID != 0)
		{ if (shippingCompanyCurrencyCode != null && shippingCompanyCurrencyCode.equals("GBP"))
		  { shippingCoCurrencyExchangeRate.setAmount(1.0);
		    shippingCoCurrencyExchangeRate.setEditable(false);
		    shippingCoCurrencyExchangeRate.setBackground(Params.noEditColour);
		  }
		  else
		  { if (changePOExchangeRates)
		    { shippingCoCurrencyExchangeRate.setEditable(true);
		      shippingCoCurrencyExchangeRate.setBackground(Color.WHITE);
		    }
		    else
		    { shippingCoCurrencyExchangeRate.setEditable(false);
		      shippingCoCurrencyExchangeRate.setBackground(Params.noEditColour);
		    }

		    // As on the supplier side, a transport rate loaded by find is kept; otherwise the
		    // rate is looked up.
		    if (!finding || shippingCoCurrencyExchangeRate.getAmount() == 0.0)
		    { LightDateField effectiveDate = new LightDateField();
			  effectiveDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
		      if (orderDate.getSelectedDate() != null) effectiveDate.setDate(orderDate.getSelectedDate());
	          else                                     effectiveDate.setDate(Params.getCurrentDate());

	          query = " select ExchangeRate"
		            + " from   tblExchangeRate"
		            + " where  CurrencyID = " + shippingCompanyCurrencyID
		            + " and    EffectiveDate <= " + effectiveDate.getDBQueryDate()
		            + " order by EffectiveDate desc";
			  try
			  { ResultSet resultSet2 = Params.db_statement2.executeQuery(query);
			    if (resultSet2.next())
			    { shippingCoCurrencyExchangeRate.setAmount(resultSet2.getFloat(1));
				}
				resultSet2.close();
			  }
			  catch (SQLException ex)
			  { throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			  }
		    }
		  }
		}
	}

	/**
	 * Looks up the agreed transport cost for the chosen shipping company, supplier, warehouse and
	 * container type, then recomputes its GBP value. Without a matching row, the transport fields
	 * keep their values.
	 */
	private void getTransportCost() throws Exception
	{
		// Index 0 is the blank entry in each list, so a value below 1 means nothing is chosen yet
		// and the lookup cannot be keyed.
		if (supplierName.getSelectedIndex() < 1) return;
		if (shippingCompanyName.getSelectedIndex() < 1) return;
		if (warehouseName.getSelectedIndex() < 1) return;
		if (containerType.getSelectedIndex() < 1) return;
		float shippingCost;

		String query = " select ShippingCost"
		             + " from   tblShippingCompanyCost"
		             + " where  ShippingCompanyID = " + getShippingCompanyID((String)shippingCompanyName.getSelectedItem())
		             + " and    SupplierID = " + getSupplierID((String)supplierName.getSelectedItem())
		             + " and    WarehouseID = " + getWarehouseID((String)warehouseName.getSelectedItem())
		             + " and    ContainerType = " + containerType.getSelectedIndex();
		try
		{ ResultSet resultSet = Params.db_statement2.executeQuery(query);
		  if (resultSet.next())
		  { shippingCost = resultSet.getFloat(1);
		    // Container index 4 is priced per pallet, so 45.00 per pallet with 12 pallets gives
		    // 540.00. Other types take the cost as one flat amount.
		    if (containerType.getSelectedIndex() == 4) transportCost.setAmount(shippingCost * totalNumPallets.getNumber());
		    else                                       transportCost.setAmount(shippingCost);

		    // The cost is then converted: 540.00 at a shipping rate of 1.20 gives 648.00 GBP, or
		    // it is copied when the transport currency is GBP.
		    if (transportCostCcy.getText().trim().equals(transportCostCcyGBP.getText().trim()))
		               transportCostGBP.setAmount(transportCost.getAmount());
		    else    transportCostGBP.setAmount(transportCost.getAmount() * shippingCoCurrencyExchangeRate.getAmount());
		  }
		  resultSet.close();
		}
		catch (SQLException ex)
		{ throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}
	}

	/**
	 * Prints the chosen report. The three queries find each party's address of the type configured
	 * for purchase orders in tblParameters row 1, and a party without one passes address ID 0.
	 * preview, email and exportToExcel repeat the same three lookups, whatever the report type.
	 */
	private void print(int reportType) throws Exception
	{
		long supplierAddressID = 0;
		long shippingCompanyAddressID = 0;
		long warehouseAddressID = 0;

		String query = " select AddressID"
		             + " from   tblSupplierAddress"
		             + " where  SupplierID = " + getSupplierID((String)supplierName.getSelectedItem())
		             + " and    AddressTypeID = (select SupplierPurchaseOrderAddressTypeID from tblParameters where ID = 1)";
		try
		{ ResultSet resultSet = Params.db_statement.executeQuery(query);
		  if (resultSet.next())
		  { supplierAddressID = resultSet.getLong(1);
		  }
		  resultSet.close();
		}
		catch (SQLException ex)
		{ throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}

		query = " select AddressID"
		      + " from   tblShippingCompanyAddress"
		      + " where  ShippingCompanyID = " + getShippingCompanyID((String)shippingCompanyName.getSelectedItem())
		      + " and    AddressTypeID = (select ShippingCoPurchaseOrderAddressTypeID from tblParameters where ID = 1)";
		try
		{ ResultSet resultSet = Params.db_statement.executeQuery(query);
		  if (resultSet.next())
		  { shippingCompanyAddressID = resultSet.getLong(1);
		  }
		  resultSet.close();
		}
		catch (SQLException ex)
		{ throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}

		query = " select AddressID"
		      + " from   tblWarehouseAddress"
		      + " where  WarehouseID = " + getWarehouseID((String)warehouseName.getSelectedItem())
		      + " and    AddressTypeID = (select WarehousePurchaseOrderAddressTypeID from tblParameters where ID = 1)";
		try
		{ ResultSet resultSet = Params.db_statement.executeQuery(query);
		  if (resultSet.next())
		  { warehouseAddressID = resultSet.getLong(1);
		  }
		  resultSet.close();
		}
		catch (SQLException ex)
		{ throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}

		// output mode 2: print
		Params.crystalReport.runPurchaseOrderReport(purchaseOrderID, supplierAddressID, shippingCompanyAddressID, warehouseAddressID, reportType, 2, "");
	}

	/**
	 * Same address lookups as print; the report is then shown on screen instead of printed.
	 */
	private void preview(int reportType) throws Exception
	{
		long supplierAddressID = 0;
		long shippingCompanyAddressID = 0;
		long warehouseAddressID = 0;

		String query = " select AddressID"
		             + " from   tblSupplierAddress"
		             + " where  SupplierID = " + getSupplierID((String)supplierName.getSelectedItem())
		             + " and    AddressTypeID = (select SupplierPurchaseOrderAddressTypeID from tblParameters where ID = 1)";
		try
		{ ResultSet resultSet = Params.db_statement.executeQuery(query);
		  if (resultSet.next())
		  { supplierAddressID = resultSet.getLong(1);
		  }
		  resultSet.close();
		}
		catch (SQLException ex)
		{ throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}

		query = " select AddressID"
		      + " from   tblShippingCompanyAddress"
		      + " where  ShippingCompanyID = " + getShippingCompanyID((String)shippingCompanyName.getSelectedItem())
		      + " and    AddressTypeID = (select ShippingCoPurchaseOrderAddressTypeID from tblParameters where ID = 1)";
		try
		{ ResultSet resultSet = Params.db_statement.executeQuery(query);
		  if (resultSet.next())
		  { shippingCompanyAddressID = resultSet.getLong(1);
		  }
		  resultSet.close();
		}
		catch (SQLException ex)
		{ throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}

		query = " select AddressID"
		      + " from   tblWarehouseAddress"
		      + " where  WarehouseID = " + getWarehouseID((String)warehouseName.getSelectedItem())
		      + " and    AddressTypeID = (select WarehousePurchaseOrderAddressTypeID from tblParameters where ID = 1)";
		try
		{ ResultSet resultSet = Params.db_statement.executeQuery(query);
		  if (resultSet.next())
		  { warehouseAddressID = resultSet.getLong(1);
		  }
		  resultSet.close();
		}
		catch (SQLException ex)
		{ throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}

		// output mode 1: preview
		Params.crystalReport.runPurchaseOrderReport(purchaseOrderID, supplierAddressID, shippingCompanyAddressID, warehouseAddressID, reportType, 1, "");
	}

	/**
	 * Exports the report as a PDF, then opens a message to the party it is for. The supplier's
	 * addresses are used for a purchase order, the shipping company's for a transport order and
	 * the warehouse's for goods-in advice, with null columns read as empty. Mail goes through the
	 * Outlook connector when it starts, otherwise through the desktop.
	 */
	private void email(int reportType) throws Exception
	{
		long supplierAddressID = 0;
		long shippingCompanyAddressID = 0;
		long warehouseAddressID = 0;

		String query = " select AddressID"
		             + " from   tblSupplierAddress"
		             + " where  SupplierID = " + getSupplierID((String)supplierName.getSelectedItem())
		             + " and    AddressTypeID = (select SupplierPurchaseOrderAddressTypeID from tblParameters where ID = 1)";
		try
		{ ResultSet resultSet = Params.db_statement.executeQuery(query);
		  if (resultSet.next())
		  { supplierAddressID = resultSet.getLong(1);
		  }
		  resultSet.close();
		}
		catch (SQLException ex)
		{ throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}

		query = " select AddressID"
		      + " from   tblShippingCompanyAddress"
		      + " where  ShippingCompanyID = " + getShippingCompanyID((String)shippingCompanyName.getSelectedItem())
		      + " and    AddressTypeID = (select ShippingCoPurchaseOrderAddressTypeID from tblParameters where ID = 1)";
		try
		{ ResultSet resultSet = Params.db_statement.executeQuery(query);
		  if (resultSet.next())
		  { shippingCompanyAddressID = resultSet.getLong(1);
		  }
		  resultSet.close();
		}
		catch (SQLException ex)
		{ throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}

		query = " select AddressID"
		      + " from   tblWarehouseAddress"
		      + " where  WarehouseID = " + getWarehouseID((String)warehouseName.getSelectedItem())
		      + " and    AddressTypeID = (select WarehousePurchaseOrderAddressTypeID from tblParameters where ID = 1)";
		try
		{ ResultSet resultSet = Params.db_statement.executeQuery(query);
		  if (resultSet.next())
		  { warehouseAddressID = resultSet.getLong(1);
		  }
		  resultSet.close();
		}
		catch (SQLException ex)
		{ throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}

		String emailPurchaseOrderTo = "";
		String emailPurchaseOrderCC = "";
		String emailPurchaseOrderDirectory = "";

		// Any other reportType value leaves the recipients empty.
		if (reportType == reportType_PURCHASE_ORDER)
		{ query = " select EmailPurchaseOrderTo,"
				+ "        EmailPurchaseOrderCC,"
				+ "        EmailedPurchaseOrderDirectory"
				+ " from   tblSupplier"
				+ " where  ID = " + getSupplierID((String)supplierName.getSelectedItem());
		  try
		  { ResultSet resultSet = Params.db_statement.executeQuery(query);
			if (resultSet.next())
			{ emailPurchaseOrderTo = resultSet.getString(1);
			  emailPurchaseOrderCC = resultSet.getString(2);
			  emailPurchaseOrderDirectory = resultSet.getString(3);
			  if (emailPurchaseOrderTo != null) emailPurchaseOrderTo = emailPurchaseOrderTo.trim();
			  else                              emailPurchaseOrderTo = "";
			  if (emailPurchaseOrderCC != null) emailPurchaseOrderCC = emailPurchaseOrderCC.trim();
			  else                              emailPurchaseOrderCC = "";
			  if (emailPurchaseOrderDirectory != null) emailPurchaseOrderDirectory = emailPurchaseOrderDirectory.trim();
		      else                                     emailPurchaseOrderDirectory = "";
			}
			resultSet.close();
		  }
		  catch (SQLException ex)
		  { throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		  }
		}
		else if (reportType == reportType_TRANSPORT_ORDER)
		{ query = " select EmailPurchaseOrderTo,"
				+ "        EmailPurchaseOrderCC,"
				+ "        EmailedPurchaseOrderDirectory"
				+ " from   tblShippingCompany"
				+ " where  ID = " + getShippingCompanyID((String)shippingCompanyName.getSelectedItem());
		  try
		  { ResultSet resultSet = Params.db_statement.executeQuery(query);
			if (resultSet.next())
			{ emailPurchaseOrderTo = resultSet.getString(1);
			  emailPurchaseOrderCC = resultSet.getString(2);
			  emailPurchaseOrderDirectory = resultSet.getString(3);
			  if (emailPurchaseOrderTo != null) emailPurchaseOrderTo = emailPurchaseOrderTo.trim();
			  else                              emailPurchaseOrderTo = "";
			  if (emailPurchaseOrderCC != null) emailPurchaseOrderCC = emailPurchaseOrderCC.trim();
			  else                              emailPurchaseOrderCC = "";
			  if (emailPurchaseOrderDirectory != null) emailPurchaseOrderDirectory = emailPurchaseOrderDirectory.trim();
		      else                                     emailPurchaseOrderDirectory = "";
			}
			resultSet.close();
		  }
		  catch (SQLException ex)
		  { throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		  }
		}
		else if (reportType == reportType_GOODS_IN_ADVICE)
		{ query = " select EmailPurchaseOrderTo,"
				+ "        EmailPurchaseOrderCC,"
				+ "        EmailedPurchaseOrderDirectory"
				+ " from   tblWarehouse"
				+ " where  ID = " + getWarehouseID((String)warehouseName.getSelectedItem());
		  try
		  { ResultSet resultSet = Params.db_statement.executeQuery(query);
			if (resultSet.next())
			{ emailPurchaseOrderTo = resultSet.getString(1);
			  emailPurchaseOrderCC = resultSet.getString(2);
			  emailPurchaseOrderDirectory = resultSet.getString(3);
			  if (emailPurchaseOrderTo != null) emailPurchaseOrderTo = emailPurchaseOrderTo.trim();
			  else                              emailPurchaseOrderTo = "";
			  if (emailPurchaseOrderCC != null) emailPurchaseOrderCC = emailPurchaseOrderCC.trim();
			  else                              emailPurchaseOrderCC = "";
			  if (emailPurchaseOrderDirectory != null) emailPurchaseOrderDirectory = emailPurchaseOrderDirectory.trim();
		      else                                     emailPurchaseOrderDirectory = "";
			}
			resultSet.close();
		  }
		  catch (SQLException ex)
		  { throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		  }
		}

		// The name depends only on the order number, so every report type for one order writes the
		// same file; for example, order P1234567 gives POP1234567.pdf in the temp directory.
		String filename = "PO" + purchaseOrderNumber.getText() + ".pdf";
		File exportFile = new File(System.getProperty("java.io.tmpdir"), filename);
	    // Registered in Params.tempFiles with the other temporary files the application keeps
	    // track of.
	    Params.tempFiles.addElement(exportFile);

		// output mode 4: export to file
		Params.crystalReport.runPurchaseOrderReport(purchaseOrderID, supplierAddressID, shippingCompanyAddressID, warehouseAddressID, reportType, 4, exportFile.getPath());

		Outlook outlookApplication = null;
		String emailPurchaseOrderFromName = "";
        String emailPurchaseOrderFromList = "";
		String emailPurchaseOrderToList = "";
		String emailPurchaseOrderCCList = "";
		String emailPurchaseOrderSubject = "Purchase Order " + purchaseOrderNumber.getText();
		String emailPurchaseOrderMessage = "";
		int importanceType = 0;

		// Only non-empty address lists are passed on; otherwise the lists stay empty strings.
		if (emailPurchaseOrderTo != null && !emailPurchaseOrderTo.equals("")) emailPurchaseOrderToList = emailPurchaseOrderTo;
		if (emailPurchaseOrderCC != null && !emailPurchaseOrderCC.equals("")) emailPurchaseOrderCCList = emailPurchaseOrderCC;

		// Creating the Outlook connector and reading the current user's name act as the test for
		// Outlook. Any failure prints the trace and switches to the desktop routes.
		boolean useOutlook = true;
		try { outlookApplication = new Outlook();
			  emailPurchaseOrderFromName = outlookApplication.getCurrentUser().getName();
              emailPurchaseOrderFromList = outlookApplication.getCurrentUser().getName();
              outlookApplication.dispose();
			}
		catch (Exception ex) { ex.printStackTrace(); useOutlook = false; }

		// The Outlook route carries both the To and CC lists and attaches the PDF.
		if (useOutlook) SendEmail.sendOutlookMsg(emailPurchaseOrderToList, emailPurchaseOrderCCList, null, emailPurchaseOrderSubject, emailPurchaseOrderMessage, exportFile.getPath(), importanceType, null, true);
		else			if (Desktop.isDesktopSupported() && Params.useDesktopEmail)
						{ emailPurchaseOrderSubject = URLEncoder.encode(emailPurchaseOrderSubject, "UTF-8");
			  			  emailPurchaseOrderMessage = URLEncoder.encode(emailPurchaseOrderMessage, "UTF-8");
			  			  // URLEncoder writes spaces as '+', which a mailto URI does not read as a
			  			  // space, so each '+' becomes %20. "Purchase Order P1234567" therefore
			  			  // ends as "Purchase%20Order%20P1234567".
			  			  emailPurchaseOrderSubject = StringManager.replaceChar(emailPurchaseOrderSubject, '+', "%20");
			  			  emailPurchaseOrderMessage = StringManager.replaceChar(emailPurchaseOrderMessage, '+', "%20");
                          // Opens the default mail client with the message filled in. The mailto
                          // form carries only the To list, subject and body.
                          URI mailURI = new URI("mailto:" + emailPurchaseOrderToList + "?SUBJECT=" + emailPurchaseOrderSubject + "&BODY=" + emailPurchaseOrderMessage);
                          Desktop.getDesktop().mail(mailURI);
                        }
			  			else{ Vector toAddr = new Vector();
			  				  // Last route: a JDIC message whose To list is split on commas and
			  				  // semicolons, so "a;b,c" gives three addresses, with the PDF
			  				  // attached.
			  				  StringTokenizer t = new StringTokenizer(emailPurchaseOrderToList, ",;");
          			  		  while (t.hasMoreTokens())
          				      { String emailPurchaseOrderAddr = t.nextToken();
             		            toAddr.addElement(emailPurchaseOrderAddr);
         		              }

          			   	      Vector attachmentList = new Vector();
          			   	      attachmentList.addElement(exportFile.getPath());

          			   	      Message msg = new Message();
          			   	      msg.setToAddrs(toAddr);
          			   	      msg.setSubject(emailPurchaseOrderSubject);
                    		  msg.setBody(emailPurchaseOrderMessage);
                          	  msg.setAttachments(attachmentList);

                          	  org.jdesktop.jdic.desktop.Desktop.mail(msg);
                          }

		// The matching date is set after actionSave has already run. It stays unsaved until the
		// next save, and modified reports a change unless the stored date already was today.
		if (reportType == reportType_PURCHASE_ORDER) orderDate.setSelectedDate(Params.getCurrentDate().getTime());
		if (reportType == reportType_TRANSPORT_ORDER) transportDate.setSelectedDate(Params.getCurrentDate().getTime());
		if (reportType == reportType_GOODS_IN_ADVICE) goodsInDate.setSelectedDate(Params.getCurrentDate().getTime());
	}

	/**
	 * Writes the report to a spreadsheet through ExportPurchaseOrderToExcel, after the same
	 * address lookups as print, then opens the file with the desktop's associated program. A null
	 * file means nothing was written, and nothing is opened.
	 */
	private void exportToExcel(int reportType) throws Exception
	{
		long supplierAddressID = 0;
		long shippingCompanyAddressID = 0;
		long warehouseAddressID = 0;

		String query = " select AddressID"
		             + " from   tblSupplierAddress"
		             + " where  SupplierID = " + getSupplierID((String)supplierName.getSelectedItem())
		             + " and    AddressTypeID = (select SupplierPurchaseOrderAddressTypeID from tblParameters where ID = 1)";
		try
		{ ResultSet resultSet = Params.db_statement.executeQuery(query);
		  if (resultSet.next())
		  { supplierAddressID = resultSet.getLong(1);
		  }
		  resultSet.close();
		}
		catch (SQLException ex)
		{ throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}

		query = " select AddressID"
		      + " from   tblShippingCompanyAddress"
		      + " where  ShippingCompanyID = " + getShippingCompanyID((String)shippingCompanyName.getSelectedItem())
		      + " and    AddressTypeID = (select ShippingCoPurchaseOrderAddressTypeID from tblParameters where ID = 1)";
		try
		{ ResultSet resultSet = Params.db_statement.executeQuery(query);
		  if (resultSet.next())
		  { shippingCompanyAddressID = resultSet.getLong(1);
		  }
		  resultSet.close();
		}
		catch (SQLException ex)
		{ throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}

		query = " select AddressID"
		      + " from   tblWarehouseAddress"
		      + " where  WarehouseID = " + getWarehouseID((String)warehouseName.getSelectedItem())
		      + " and    AddressTypeID = (select WarehousePurchaseOrderAddressTypeID from tblParameters where ID = 1)";
		try
		{ ResultSet resultSet = Params.db_statement.executeQuery(query);
		  if (resultSet.next())
		  { warehouseAddressID = resultSet.getLong(1);
		  }
		  resultSet.close();
		}
		catch (SQLException ex)
		{ throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}

		// The writer receives the dialog owner, report type, order ID and the three address IDs
		// looked up above.
		File exportFile = new ExportPurchaseOrderToExcel(parentFrame, reportType, purchaseOrderID, supplierAddressID, shippingCompanyAddressID, warehouseAddressID).writeToFile();
		if (exportFile != null) org.jdesktop.jdic.desktop.Desktop.open(exportFile);
	}

	/**
	 * Builds the next number for the current month from the highest sequence already stored under
	 * that month's prefix.
	 */
	private String createPurchaseOrderNumber() throws Exception
	{
		String purchaseOrderNumber = "";

		// number format: prefix + 2 digit year + 2 digit month + 3 digit sequence
		Calendar now = Params.getCurrentDate();
		int year = now.get(Calendar.YEAR);
		// Calendar months count from 0, hence the + 1. Padding makes a single-digit month two
		// characters, so 3 becomes "03".
		int mon = now.get(Calendar.MONTH) + 1;
		// Drops the first two characters, leaving the last two digits of a four-digit year.
		String yr = ((""+year).substring(2));
		String numberPrefix = "P";
		// Location 1 uses the longer prefix PIE; every other location uses P.
		if (Params.location == 1) numberPrefix = "PIE";
		String orderNumber = numberPrefix + yr + StringManager.padStringLeft((""+mon), 2, '0');
		int sequence = 0;

		// The rows sort as text, so a wider sequence sorts out of step and every row is checked
		// for the highest sequence.
		String query = " select PurchaseOrderNumber"
		             + " from	tblPurchaseOrder"
		             + " where	PurchaseOrderNumber like '" + orderNumber + "%'"
		             + " order by PurchaseOrderNumber desc";
		try
		{ ResultSet resultSet = Params.db_statement.executeQuery(query);
		  while (resultSet.next())
		  { String num = resultSet.getString(1);
		    // Only the text after the prefix is parsed. With numbers ending 001 and 002 stored
		    // under the month's prefix, sequence becomes 2 and the new number ends 003. A suffix
		    // that is not all digits makes parseInt throw, and add reports the message.
		    if (num.length() > orderNumber.length()) sequence = Math.max(sequence, Integer.parseInt(num.substring(orderNumber.length())));
		  }
		  resultSet.close();
		}
		catch (SQLException ex)
		{ throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}
		// The sequence is padded to three digits. Sequence 999 gives 1000, which is four digits.
		purchaseOrderNumber = orderNumber + StringManager.padStringLeft(""+(sequence+1), 3, '0');
		return purchaseOrderNumber;
	}

	/**
	 * Saves through the owner's public no-argument actionSave. A failure inside it arrives wrapped
	 * in InvocationTargetException and is rethrown as its cause, so callers show the owner's own
	 * message, such as a checkMand prompt.
	 */
	public void actionSave() throws Exception
	{ try
	  { Class[] parameterTypes = null;
	    Object[] arguments = null;
	    Method actionSaveMethod = parent.getClass().getMethod("actionSave", parameterTypes);
	    actionSaveMethod.invoke(parent, arguments);
	  }
	  catch (NoSuchMethodException e)
	  { throw e;
	  }
	  catch (IllegalAccessException e)
	  { throw e;
	  }
	  catch (InvocationTargetException e)
	  { throw (Exception)e.getCause();
	  }
	}

	/**
	 * Moves to the previous record through the owner's previousRecord, unwrapping failures the
	 * same way as actionSave.
	 */
	private void previousRecord() throws Exception
	{ try
	  { Class[] parameterTypes = null;
	    Object[] arguments = null;
	    Method previousRecordMethod = parent.getClass().getMethod("previousRecord", parameterTypes);
	    previousRecordMethod.invoke(parent, arguments);
	  }
	  catch (NoSuchMethodException e)
	  { throw e;
	  }
	  catch (IllegalAccessException e)
	  { throw e;
	  }
	  catch (InvocationTargetException e)
	  { throw (Exception)e.getCause();
	  }
	}

	/**
	 * Moves to the next record through the owner's nextRecord, unwrapping failures the same way.
	 */
	private void nextRecord() throws Exception
	{ try
	  { Class[] parameterTypes = null;
	    Object[] arguments = null;
	    Method nextRecordMethod = parent.getClass().getMethod("nextRecord", parameterTypes);
	    nextRecordMethod.invoke(parent, arguments);
	  }
	  catch (NoSuchMethodException e)
	  { throw e;
	  }
	  catch (IllegalAccessException e)
	  { throw e;
	  }
	  catch (InvocationTargetException e)
	  { throw (Exception)e.getCause();
	  }
	}

	/**
	 * Sets the item total and its GBP value. For example, 1,000.00 at a supplier rate of 1.15
	 * gives 1,150.00, or stays 1,000.00 for a GBP supplier. The boxed parameters here and in the
	 * setters below throw on null when unboxed.
	 */
	public void setTotalAmount(Float amount)
	{ totalItemCost.setAmount(amount.floatValue());
	  if (totalItemCostCcy.getText().trim().equals(totalItemCostCcyGBP.getText().trim()))
	             totalItemCostGBP.setAmount(totalItemCost.getAmount());
	  else totalItemCostGBP.setAmount(totalItemCost.getAmount() * supplierCurrencyExchangeRate.getAmount());
	}

	public void setTotalWeight(Float weight)
	{ totalItemWeight.setAmount(weight.floatValue());
	}

	public void setTotalNumCases(Integer numCases)
	{ totalNumCases.setNumber(numCases.intValue());
	}

	public void setTotalNumPallets(Integer numPallets)
	{ totalNumPallets.setNumber(numPallets.intValue());
	}

	/**
	 * The sole way to switch the change-rotation button after setupItemsPanel disables it.
	 */
	public void setChangeRotationButtonEnabled(Boolean enabled)
	{ changeRotationButton.setEnabled(enabled.booleanValue());
	}

	/**
	 * Checks required entries in screen order and stops at the first gap, focusing that field and
	 * throwing the prompt; save calls it first. The blank combo entry is index 0. The items check
	 * has no field to focus. The transport check looks at the field text, so a shown 0.00 passes.
	 */
	public void checkMand() throws Exception
	{
		if (purchaseOrderNumber.getText().equals(""))
		{ purchaseOrderNumber.requestFocus();
		  throw new Exception("Please enter a purchase order number");
		}
		if (supplierName.getSelectedIndex() == 0)
		{ supplierName.requestFocus();
		  throw new Exception("Please select a supplier");
		}
		if (shippingCompanyName.getSelectedIndex() == 0)
		{ shippingCompanyName.requestFocus();
		  throw new Exception("Please select a shipping company");
		}
		if (warehouseName.getSelectedIndex() == 0)
		{ warehouseName.requestFocus();
		  throw new Exception("Please select a warehouse");
		}
		if (placedWithSupplierDate.getText().equals(""))
		{ placedWithSupplierDate.requestFocus();
		  throw new Exception("Please enter the date the order was placed with the supplier");
		}
		if (items.getNumberOfItems() == 0)
		{ throw new Exception("Please enter one or more purchase order items");
		}
		if (transportCost.getText().equals(""))
		{ transportCost.requestFocus();
		  throw new Exception("Please enter the transport cost");
		}
	}

	/**
	 * Prepares the panel once before use: amount formats, child panels, delete rights, lookup
	 * lists, the exchange-rate right, then clear. Errors are shown rather than thrown, so clear
	 * still runs after a failed step.
	 */
	public void init()
	{ purchaseOrderNumber.setFormatStyle((byte) 0);
	  // One shared format for the six cost fields. The two rates use Params.exchangeRateFormat
	  // instead.
	  AmountFieldFormat amountFormat = new AmountFieldFormat("###,##0.00", '.', ',', '-', true, "", false, false);
	  totalItemCost.setAmountFormat(amountFormat);
	  palletCost.setAmountFormat(amountFormat);
	  transportCost.setAmountFormat(amountFormat);
	  totalItemCostGBP.setAmountFormat(amountFormat);
	  palletCostGBP.setAmountFormat(amountFormat);
	  transportCostGBP.setAmountFormat(amountFormat);
	  supplierCurrencyExchangeRate.setAmountFormat(Params.exchangeRateFormat);
	  shippingCoCurrencyExchangeRate.setAmountFormat(Params.exchangeRateFormat);
	  incidents.init();
	  items.init();

	  try
	  { boolean deleteEnabled = Params.deleteRecordsEnabled();
	    deleteIncidentButton.setEnabled(deleteEnabled);
	    deleteItemButton.setEnabled(deleteEnabled);
	  }
	  catch (Exception ex) { JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE); }

	  // The lookups must be loaded before clear, which selects entry 0 of each combo.
	  try
	  { getSuppliers();
	    getShippingCompanies();
	    getWarehouses();
	  }
	  catch (Exception ex) { JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE); }

	  // With no tblAccessRights row for the user, the flag keeps its previous value, which is
	  // false on the first call.
	  if (Params.securityEnabled && !Params.userID.equals("SYSTEM"))
	  { String query = " select ChangePOExchangeRates"
	                 + " from   tblAccessRights"
	                 + " where  UserID = '" + StringManager.SQLStringFormat(Params.userID) + "'";
      try
      { ResultSet resultSet = Params.db_statement.executeQuery(query);
    	if (resultSet.next())
    	{ String changePOExchangeRatesStr = resultSet.getString(1);
          // Only "T" grants the right; any other value, or NULL, removes it.
          if (changePOExchangeRatesStr != null && changePOExchangeRatesStr.equals("T")) changePOExchangeRates = true;
          else                                                                          changePOExchangeRates = false;
    	}
		resultSet.close();
      }
      catch (SQLException ex)
      { JOptionPane.showMessageDialog(parentFrame, ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode(), "Error", JOptionPane.ERROR_MESSAGE);
      }
	  }
	  else
	  { changePOExchangeRates = true;
	  }

	  // clear also zeroes the ID and turns off navigation, so the panel starts as a new, unloaded
	  // form.
	  clear();

	  purchaseOrderNumber.requestFocus();
	}

	/**
	 * Empties every field and both child panels and returns to the new-record state. A combo not
	 * already on index 0 fires its listeners with finding false. setSupplier and
	 * setShippingCompany then run for ID 0, and the items panel hears of the blank supplier and
	 * warehouse. Each reset that may throw has its own try, so the rest still run.
	 */
	public void clear()
	{ purchaseOrderID = 0;
	  previous.setEnabled(false);
	  next.setEnabled(false);
	  purchaseOrderNumber.setText("");
	  supplierName.setSelectedIndex(0);
	  shippingCompanyName.setSelectedIndex(0);
	  warehouseName.setSelectedIndex(0);
	  dutyPaid.setSelected(false);
	  anomaly.setSelected(false);
	  warehouseReference.setText("");
	  // An individual try per picker keeps one failing reset from skipping the others.
	  try { placedWithSupplierDate.setSelectedDate(null); } catch (Exception e) { }
	  try { collectedByShippingCoDate.setSelectedDate(null); } catch (Exception e) { }
	  try { expectedDeliveryDate.setSelectedDate(null); } catch (Exception e) { }
	  try { deliveredToWarehouseDate.setSelectedDate(null); } catch (Exception e) { }
	  try { landedAtWarehouseDate.setSelectedDate(null); } catch (Exception e) { }
	  AADNumber.setText("");
	  try { totalItemCost.setAmount(""); } catch (Exception e) { }
	  totalItemCostCcy.setText("");
	  totalItemCostCcySymbol = "";
	  try { palletCost.setAmount(""); } catch (Exception e) { }
	  palletCostCcy.setText("");
	  palletCostCcySymbol = "";
	  try { transportCost.setAmount(""); } catch (Exception e) { }
	  transportCostCcy.setText("");
	  transportCostCcySymbol = "";
	  try { totalItemWeight.setAmount(""); } catch (Exception e) { }
	  try { totalNumCases.setNumber(""); } catch (Exception e) { }
	  try { totalNumPallets.setNumber(""); } catch (Exception e) { }
	  containerType.setSelectedIndex(0);
	  try { totalItemCostGBP.setAmount(""); } catch (Exception e) { }
	  try { palletCostGBP.setAmount(""); } catch (Exception e) { }
	  try { transportCostGBP.setAmount(""); } catch (Exception e) { }
	  try { supplierCurrencyExchangeRate.setAmount(""); } catch (Exception e) { }
	  try { shippingCoCurrencyExchangeRate.setAmount(""); } catch (Exception e) { }
  	  try { orderDate.setSelectedDate(null); } catch (Exception e) { }
	  try { transportDate.setSelectedDate(null); } catch (Exception e) { }
	  try { goodsInDate.setSelectedDate(null); } catch (Exception e) { }
	  supplierInvoiceNumber.setText("");
	  supplierInvoiceDate.setSelectedDate(null);
	  supplierSageReference.setText("");
	  transportInvoiceNumber.setText("");
	  transportInvoiceDate.setSelectedDate(null);
	  transportSageReference.setText("");
	  notes.setText("");
	  supplierNotes.setText("");
	  transportNotes.setText("");
	  incidents.clear();
	  items.clear();
	  foundPurchaseOrder = false;
      purchaseOrderNumber.requestFocus();
	}

	/**
	 * Loads the order with the given ID after clearing the form. The flags decide whether previous
	 * and next are enabled, which clear has just disabled.
	 */
	public void find(long purchaseOrderID, boolean enablePrevious, boolean enableNext) throws Exception
	{
		clear();

	    // Set after clear, which zeroes it, and read by find().
	    this.purchaseOrderID = purchaseOrderID;
	    previous.setEnabled(enablePrevious);
	    next.setEnabled(enableNext);

		find();
	}

	/**
	 * Loads the order in purchaseOrderID. With no matching row, the form stays as it was and
	 * foundPurchaseOrder stays false.
	 */
	public void find() throws Exception
	{
		// Set before the combos are filled, so their listeners leave the stored rates and costs
		// alone.
		finding = true;
		foundPurchaseOrder = false;

    	String query = " select tblPurchaseOrder.PurchaseOrderNumber,"
    		 		 + "        tblPurchaseOrder.SupplierID,"
    		 		 + "        tblPurchaseOrder.ShippingCompanyID,"
    		 		 + "        tblPurchaseOrder.WarehouseID,"
    		 		 + "	     tblPurchaseOrder.DutyPaid,"
    		 		 + "	     tblPurchaseOrder.Anomaly,"
    		 		 + "        tblPurchaseOrder.WarehouseReference,"
    		 		 + "        tblPurchaseOrder.PlacedWithSupplierDate,"
    		 		 + "        tblPurchaseOrder.CollectedByShippingCoDate,"
    		 		 + "        tblPurchaseOrder.ExpectedDeliveryDate,"
    		 		 + "        tblPurchaseOrder.DeliveredToWarehouseDate,"
    		 		 + "        tblPurchaseOrder.LandedAtWarehouseDate,"
    		 		 + "        tblPurchaseOrder.AADNumber,"
    		 		 + "        tblPurchaseOrder.SupplierTotalItemCost,"
    		 		 + "        tblPurchaseOrder.SupplierPalletCost,"
    		 		 + "        tblPurchaseOrder.TransportCost,"
    		 		 + "        tblPurchaseOrder.SupplierCurrencyExchangeRate,"
    		 		 + "        tblPurchaseOrder.ShippingCoCurrencyExchangeRate,"
    		 		 + "        tblPurchaseOrder.TotalItemCostGBP,"
    		 		 + "        tblPurchaseOrder.PalletCostGBP,"
    		 		 + "        tblPurchaseOrder.TransportCostGBP,"
    		 		 + "        tblPurchaseOrder.ContainerType,"
     		 		 + "        tblPurchaseOrder.OrderDate,"
     		 		 + "        tblPurchaseOrder.TransportDate,"
     		 		 + "        tblPurchaseOrder.GoodsInDate,"
    		 		 + "        tblPurchaseOrder.SupplierInvoiceNumber,"
    		 		 + "        tblPurchaseOrder.SupplierInvoiceDate,"
    		 		 + "        tblPurchaseOrder.SupplierSageReference,"
    		 		 + "        tblPurchaseOrder.TransportInvoiceNumber,"
    		 		 + "        tblPurchaseOrder.TransportInvoiceDate,"
    		 		 + "        tblPurchaseOrder.TransportSageReference,"
    		 		 + "	     tblPurchaseOrder.Notes,"
    		 		 + "	     tblPurchaseOrder.SupplierNotes,"
    		 		 + "	     tblPurchaseOrder.TransportNotes"
    		 		 + " from   tblPurchaseOrder"
    		 		 + " where  tblPurchaseOrder.ID = " + purchaseOrderID;
		try
		{ ResultSet resultSet = Params.db_statement.executeQuery(query);
		  if (resultSet.next())
		  { purchaseOrderNumber.setText(resultSet.getString(1));
		    int supplierID = resultSet.getInt(2);
		    int shippingCompanyID = resultSet.getInt(3);
		    int warehouseID = resultSet.getInt(4);
		    String dutyPaid = resultSet.getString(5);
		    String anomaly = resultSet.getString(6);
		    warehouseReference.setText(resultSet.getString(7));
			placedWithSupplierDate.setSelectedDate(resultSet.getDate(8));
			collectedByShippingCoDate.setSelectedDate(resultSet.getDate(9));
			expectedDeliveryDate.setSelectedDate(resultSet.getDate(10));
			deliveredToWarehouseDate.setSelectedDate(resultSet.getDate(11));
			landedAtWarehouseDate.setSelectedDate(resultSet.getDate(12));
			AADNumber.setText(resultSet.getString(13));
		    // Costs, rates and GBP figures come straight from the row; none of them is recomputed
		    // on load.
		    totalItemCost.setAmount(resultSet.getDouble(14));
		    palletCost.setAmount(resultSet.getDouble(15));
		    transportCost.setAmount(resultSet.getDouble(16));
		    supplierCurrencyExchangeRate.setAmount(resultSet.getDouble(17));
		    shippingCoCurrencyExchangeRate.setAmount(resultSet.getDouble(18));
		    totalItemCostGBP.setAmount(resultSet.getDouble(19));
		    palletCostGBP.setAmount(resultSet.getDouble(20));
		    transportCostGBP.setAmount(resultSet.getDouble(21));
		    int containerType = resultSet.getInt(22);
  		    orderDate.setSelectedDate(resultSet.getDate(23));
		    transportDate.setSelectedDate(resultSet.getDate(24));
		    goodsInDate.setSelectedDate(resultSet.getDate(25));
		    supplierInvoiceNumber.setText(resultSet.getString(26));
		    supplierInvoiceDate.setSelectedDate(resultSet.getDate(27));
		    supplierSageReference.setText(resultSet.getString(28));
		    transportInvoiceNumber.setText(resultSet.getString(29));
		    transportInvoiceDate.setSelectedDate(resultSet.getDate(30));
		    transportSageReference.setText(resultSet.getString(31));
		    notes.setText(resultSet.getString(32));
		    supplierNotes.setText(resultSet.getString(33));
		    transportNotes.setText(resultSet.getString(34));

		    // Loaded text is trimmed, matching the trimmed values that modified compares against.
		    if (!purchaseOrderNumber.getText().equals(""))  purchaseOrderNumber.setText(purchaseOrderNumber.getText().trim());
		    if (!warehouseReference.getText().equals(""))   warehouseReference.setText(warehouseReference.getText().trim());
		    if (!AADNumber.getText().equals(""))            AADNumber.setText(AADNumber.getText().trim());
		    if (!supplierInvoiceNumber.getText().equals(""))      supplierInvoiceNumber.setText(supplierInvoiceNumber.getText().trim());
		    if (!supplierSageReference.getText().equals(""))      supplierSageReference.setText(supplierSageReference.getText().trim());
		    if (!transportInvoiceNumber.getText().equals(""))     transportInvoiceNumber.setText(transportInvoiceNumber.getText().trim());
		    if (!transportSageReference.getText().equals(""))     transportSageReference.setText(transportSageReference.getText().trim());
		    if (!notes.getText().equals(""))                notes.setText(notes.getText().trim());
		    if (!supplierNotes.getText().equals(""))              supplierNotes.setText(supplierNotes.getText().trim());
		    if (!transportNotes.getText().equals(""))             transportNotes.setText(transportNotes.getText().trim());

		    // Names are found from the IDs. Selecting them fires the listeners, which, with
		    // finding set, only pass the supplier and warehouse to the items panel.
		    supplierName.setSelectedItem(getSupplierName(supplierID));
		    shippingCompanyName.setSelectedItem(getShippingCompanyName(shippingCompanyID));
		    warehouseName.setSelectedItem(getWarehouseName(warehouseID));
		    if (dutyPaid != null && dutyPaid.equals("T")) this.dutyPaid.setSelected(true);
		    else                                          this.dutyPaid.setSelected(false);
		    if (anomaly != null && anomaly.equals("T")) this.anomaly.setSelected(true);
		    else                                        this.anomaly.setSelected(false);
		    // The stored number is used directly as the combo index.
		    this.containerType.setSelectedIndex(containerType);

		    // Carets are moved to the start, so long names and notes show from their beginning.
		    supplierName.getAutoTextFieldEditor().setCaretPosition(0);
		    shippingCompanyName.getAutoTextFieldEditor().setCaretPosition(0);
		    warehouseName.getAutoTextFieldEditor().setCaretPosition(0);
		    notes.setCaretPosition(0);
		    supplierNotes.setCaretPosition(0);
		    transportNotes.setCaretPosition(0);

		    foundPurchaseOrder = true;
		  }
		  resultSet.close();
		}
		catch (SQLException ex)
		{ throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}

		// With finding still true, these refresh the currency labels and keep the loaded non-zero
		// rates; incidents and items are loaded afterwards.
		if (foundPurchaseOrder)
		{ try { setSupplier();
		        setShippingCompany();
				incidents.find(purchaseOrderID);
				items.find(purchaseOrderID);
		      }
		  catch (Exception ex) { throw ex; }
		}

		finding = false;
		purchaseOrderNumber.requestFocus();
	}

	/**
	 * Fills the number and the placed date for a new order, and sets rate editability from the
	 * user's right. It does not clear the form, and errors are shown rather than thrown.
	 */
	public void add()
	{ try { purchaseOrderNumber.setText(createPurchaseOrderNumber());
	        placedWithSupplierDate.setSelectedDate(Params.getCurrentDate().getTime());
	      }
	  catch (Exception ex) { JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE); }

      // Rate editability is set here because no supplier or company is chosen yet. setSupplier and
      // setShippingCompany adjust it once one is.
      if (changePOExchangeRates)
	  { supplierCurrencyExchangeRate.setEditable(true);
	    supplierCurrencyExchangeRate.setBackground(Color.WHITE);
	  }
	  else
	  { supplierCurrencyExchangeRate.setEditable(false);
	    supplierCurrencyExchangeRate.setBackground(Params.noEditColour);
	  }

	  if (changePOExchangeRates)
	  { shippingCoCurrencyExchangeRate.setEditable(true);
	    shippingCoCurrencyExchangeRate.setBackground(Color.WHITE);
	  }
	  else
	  { shippingCoCurrencyExchangeRate.setEditable(false);
	    shippingCoCurrencyExchangeRate.setBackground(Params.noEditColour);
	  }
	}

	/**
	 * Validates the form, then inserts or updates the order and saves its items in one
	 * transaction, returning the order's ID.
	 */
	public long save() throws Exception
	{
		boolean insert = true;

		try { checkMand(); }
		catch (Exception me) { throw me; }

		// The ID decides the path. A new form, whose ID is 0, inserts unless a row with ID 0
		// exists.
		String select = "select 0 from tblPurchaseOrder where ID = " + purchaseOrderID;
		try
		{ ResultSet resultSet = Params.db_statement.executeQuery(select);
		  if (resultSet.next())
		  { insert = false;
		  }
		  resultSet.close();
		}
		catch (SQLException ex)
		{ throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}

		// Text columns start as Java null and are replaced by quoted, escaped values when filled.
		// Concatenating a null String yields the text null, so empty fields store SQL NULL. Flags
		// default to 'F'.
		String purchaseOrderNumber = null;
		String dutyPaid = "'F'";
		String anomaly = "'F'";
		String warehouseReference = null;
		String AADNumber = null;
		String supplierInvoiceNumber = null;
		String supplierSageReference = null;
		String supplierInvoiceComplete = "'F'";
		String transportInvoiceNumber = null;
		String transportSageReference = null;
		String transportInvoiceComplete = "'F'";
		String notes = null;
		String supplierNotes = null;
		String transportNotes = null;
		if (!this.purchaseOrderNumber.getText().equals(""))    purchaseOrderNumber = "'" + StringManager.SQLStringFormat(this.purchaseOrderNumber.getText()) + "'";
		if (!this.warehouseReference.getText().equals("")) warehouseReference = "'" + StringManager.SQLStringFormat(this.warehouseReference.getText()) + "'";
		if (!this.AADNumber.getText().equals(""))          AADNumber = "'" + StringManager.SQLStringFormat(this.AADNumber.getText()) + "'";
		if (!this.supplierInvoiceNumber.getText().equals(""))      supplierInvoiceNumber = "'" + StringManager.SQLStringFormat(this.supplierInvoiceNumber.getText()) + "'";
		if (!this.supplierSageReference.getText().equals(""))      supplierSageReference = "'" + StringManager.SQLStringFormat(this.supplierSageReference.getText()) + "'";
		if (!this.transportInvoiceNumber.getText().equals(""))     transportInvoiceNumber = "'" + StringManager.SQLStringFormat(this.transportInvoiceNumber.getText()) + "'";
		if (!this.transportSageReference.getText().equals(""))     transportSageReference = "'" + StringManager.SQLStringFormat(this.transportSageReference.getText()) + "'";
		if (!this.notes.getText().equals(""))                    notes = "'" + StringManager.SQLStringFormat(this.notes.getText()) + "'";
		if (!this.supplierNotes.getText().equals(""))                  supplierNotes = "'" + StringManager.SQLStringFormat(this.supplierNotes.getText()) + "'";
		if (!this.transportNotes.getText().equals(""))                 transportNotes = "'" + StringManager.SQLStringFormat(this.transportNotes.getText()) + "'";

		// A ticked box switches its column to 'T'.
		if (this.dutyPaid.isSelected()) dutyPaid = "'T'";
		if (this.anomaly.isSelected()) anomaly = "'T'";

		LightDateField placedWithSupplierDate = new LightDateField();
			placedWithSupplierDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
			// Each picker's date goes through a LightDateField with the configured formats, to
			// produce its database literal.
			placedWithSupplierDate.setDate(this.placedWithSupplierDate.getSelectedDate());
		LightDateField collectedByShippingCoDate = new LightDateField();
			collectedByShippingCoDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
			collectedByShippingCoDate.setDate(this.collectedByShippingCoDate.getSelectedDate());
		LightDateField expectedDeliveryDate = new LightDateField();
			expectedDeliveryDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
			expectedDeliveryDate.setDate(this.expectedDeliveryDate.getSelectedDate());
		LightDateField deliveredToWarehouseDate = new LightDateField();
			deliveredToWarehouseDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
			deliveredToWarehouseDate.setDate(this.deliveredToWarehouseDate.getSelectedDate());
		LightDateField landedAtWarehouseDate = new LightDateField();
			landedAtWarehouseDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
			landedAtWarehouseDate.setDate(this.landedAtWarehouseDate.getSelectedDate());
		LightDateField orderDate = new LightDateField();
			orderDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
			orderDate.setDate(this.orderDate.getSelectedDate());
		LightDateField transportDate = new LightDateField();
			transportDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
			transportDate.setDate(this.transportDate.getSelectedDate());
		LightDateField goodsInDate = new LightDateField();
			goodsInDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
			goodsInDate.setDate(this.goodsInDate.getSelectedDate());
		LightDateField supplierInvoiceDate = new LightDateField();
			supplierInvoiceDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
			supplierInvoiceDate.setDate(this.supplierInvoiceDate.getSelectedDate());
		LightDateField transportInvoiceDate = new LightDateField();
			transportInvoiceDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
			transportInvoiceDate.setDate(this.transportInvoiceDate.getSelectedDate());

		// An invoice counts as complete only when its number, date and reference are all present.
		if (!this.supplierInvoiceNumber.getText().equals("") && !supplierInvoiceDate.getText().equals("") && !this.supplierSageReference.getText().equals("")) supplierInvoiceComplete = "'T'";
		if (!this.transportInvoiceNumber.getText().equals("") && !transportInvoiceDate.getText().equals("") && !this.transportSageReference.getText().equals("")) transportInvoiceComplete = "'T'";

		String saveStatement = "";

		// A new ID is taken before the insert and kept in purchaseOrderID, so the items and any
		// later save use it.
		if (insert)
		{ try { purchaseOrderID = IDGenerator.getID("tblPurchaseOrder", "ID"); }
		  catch (Exception ex) { throw ex; }

		  // Values must follow this column list one for one. The item total and its GBP value are
		  // rounded to two decimals; the other amounts are written as the fields return them.
		  saveStatement = " insert into tblPurchaseOrder"
						+ "	(ID,"
				        + "  PurchaseOrderNumber,"
				        + "  SupplierID,"
				        + "  ShippingCompanyID,"
				        + "  WarehouseID,"
				        + "  DutyPaid,"
				        + "  Anomaly,"
				        + "  WarehouseReference,"
				        + "  PlacedWithSupplierDate,"
				        + "  CollectedByShippingCoDate,"
				        + "  ExpectedDeliveryDate,"
				        + "  DeliveredToWarehouseDate,"
				        + "  LandedAtWarehouseDate,"
				        + "  AADNumber,"
				        + "	 SupplierTotalItemCost,"
				        + "	 SupplierPalletCost,"
				        + "	 TransportCost,"
				        + "	 SupplierCurrencyExchangeRate,"
				        + "	 ShippingCoCurrencyExchangeRate,"
				        + "	 TotalItemCostGBP,"
				        + "	 PalletCostGBP,"
				        + "	 TransportCostGBP,"
				        + "  ContainerType,"
				        + "  OrderDate,"
				        + "  TransportDate,"
				        + "  GoodsInDate,"
				        + "  SupplierInvoiceNumber,"
				        + "  SupplierInvoiceDate,"
				        + "  SupplierSageReference,"
				        + "  SupplierInvoiceComplete,"
				        + "  TransportInvoiceNumber,"
				        + "  TransportInvoiceDate,"
				        + "  TransportSageReference,"
				        + "  TransportInvoiceComplete,"
				        + "	 Notes,"
				        + "	 SupplierNotes,"
				        + "	 TransportNotes)"
				        + "	values (" + purchaseOrderID + ","
				                 + purchaseOrderNumber + ","
				                 + getSupplierID((String)supplierName.getSelectedItem()) + ","
				                 + getShippingCompanyID((String)shippingCompanyName.getSelectedItem()) + ","
				                 + getWarehouseID((String)warehouseName.getSelectedItem()) + ","
				                 + dutyPaid + ","
				                 + anomaly + ","
				                 + warehouseReference + ","
				                 + placedWithSupplierDate.getDBDate() + ","
				                 + collectedByShippingCoDate.getDBDate() + ","
				                 + expectedDeliveryDate.getDBDate() + ","
				                 + deliveredToWarehouseDate.getDBDate() + ","
				                 + landedAtWarehouseDate.getDBDate() + ","
		                         + AADNumber + ","
		                 		 + Params.round(totalItemCost.getAmount(), 2) + ","
		                 		 + palletCost.getAmount() + ","
		                 		 + transportCost.getAmount() + ","
		                 		 + supplierCurrencyExchangeRate.getAmount() + ","
		                 		 + shippingCoCurrencyExchangeRate.getAmount() + ","
		                 		 + Params.round(totalItemCostGBP.getAmount(), 2) + ","
		                 		 + palletCostGBP.getAmount() + ","
		                 		 + transportCostGBP.getAmount() + ","
		                 		 + containerType.getSelectedIndex() + ","
		                 		 + orderDate.getDBDate() + ","
		                 		 + transportDate.getDBDate() + ","
		                 		 + goodsInDate.getDBDate() + ","
                		 		 + supplierInvoiceNumber + ","
		                 		 + supplierInvoiceDate.getDBDate() + ","
		                 		 + supplierSageReference + ","
		                 		 + supplierInvoiceComplete + ","
                		 		 + transportInvoiceNumber + ","
		                 		 + transportInvoiceDate.getDBDate() + ","
		                 		 + transportSageReference + ","
		                 		 + transportInvoiceComplete + ","
		                 		 + notes + ","
		                 		 + supplierNotes + ","
		                 		 + transportNotes + ")";
		}
		else
		{ saveStatement = " update tblPurchaseOrder"
						+ " set    PurchaseOrderNumber = " + purchaseOrderNumber + ","
						+ "        SupplierID = " + getSupplierID((String)supplierName.getSelectedItem()) + ","
						+ "        ShippingCompanyID = " + getShippingCompanyID((String)shippingCompanyName.getSelectedItem()) + ","
						+ "        WarehouseID = " + getWarehouseID((String)warehouseName.getSelectedItem()) + ","
						+ "        DutyPaid = " + dutyPaid + ","
						+ "        Anomaly = " + anomaly + ","
						+ "        WarehouseReference = " + warehouseReference + ","
						+ "        PlacedWithSupplierDate = " + placedWithSupplierDate.getDBDate() + ","
						+ "        CollectedByShippingCoDate = " + collectedByShippingCoDate.getDBDate() + ","
						+ "        ExpectedDeliveryDate = " + expectedDeliveryDate.getDBDate() + ","
						+ "        DeliveredToWarehouseDate = " + deliveredToWarehouseDate.getDBDate() + ","
						+ "        LandedAtWarehouseDate = " + landedAtWarehouseDate.getDBDate() + ","
						+ "        AADNumber = " + AADNumber + ","
						+ "	     SupplierTotalItemCost = " + Params.round(totalItemCost.getAmount(), 2) + ","
				        + "	     SupplierPalletCost = " + palletCost.getAmount() + ","
				        + "	     TransportCost = " + transportCost.getAmount() + ","
				        + "	     SupplierCurrencyExchangeRate = " + supplierCurrencyExchangeRate.getAmount() + ","
				        + "	     ShippingCoCurrencyExchangeRate = " + shippingCoCurrencyExchangeRate.getAmount() + ","
				        + "	     TotalItemCostGBP = " + Params.round(totalItemCostGBP.getAmount(), 2) + ","
				        + "	     PalletCostGBP = " + palletCostGBP.getAmount() + ","
				        + "	     TransportCostGBP = " + transportCostGBP.getAmount() + ","
						+ "        ContainerType = " + containerType.getSelectedIndex() + ","
				        + "        OrderDate = " + orderDate.getDBDate() + ","
				        + "        TransportDate = " + transportDate.getDBDate() + ","
				        + "        GoodsInDate = " + goodsInDate.getDBDate() + ","
						+ "        SupplierInvoiceNumber = " + supplierInvoiceNumber + ","
				        + "        SupplierInvoiceDate = " + supplierInvoiceDate.getDBDate() + ","
				        + "        SupplierSageReference = " + supplierSageReference + ","
				        + "        SupplierInvoiceComplete = " + supplierInvoiceComplete + ","
						+ "        TransportInvoiceNumber = " + transportInvoiceNumber + ","
				        + "        TransportInvoiceDate = " + transportInvoiceDate.getDBDate() + ","
				        + "        TransportSageReference = " + transportSageReference + ","
				        + "        TransportInvoiceComplete = " + transportInvoiceComplete + ","
				        + "	     Notes = " + notes + ","
				        + "	     SupplierNotes = " + supplierNotes + ","
				        + "	     TransportNotes = " + transportNotes
				        + " where  ID = " + purchaseOrderID;
		}

		// Writes the order row, then the items, then commits once. Any failure rolls both back and
		// is rethrown, and SQL errors carry their state and vendor code.
		try { Params.db_statement.executeUpdate(saveStatement);
		 	  // The items panel receives the landed date along with the ID.
		 	  items.save(purchaseOrderID, landedAtWarehouseDate);
		      Params.db.commit();
		    }
		catch (SQLException ex)
		{ try { Params.db.rollback(); } catch (SQLException e) { };
		  throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}
		catch (Exception ex) { try { Params.db.rollback(); } catch (SQLException e) { };
		  					 throw ex; }

		// From now on, modified compares against the row just written.
		foundPurchaseOrder = true;
		return purchaseOrderID;
	}

	/**
	 * Tells whether the form differs from the stored order, or from an empty form when none is
	 * loaded. Amounts are compared after rounding the field to two decimals, rates exactly, and
	 * dates through the text both sides show in the display format. The child panels count too. A
	 * failed read returns false.
	 */
	public boolean modified()
	{
		boolean modifiedFlag = false;
		String purchaseOrderNumber = "";
		int supplierID = 0;
		int shippingCompanyID = 0;
		int warehouseID = 0;
		boolean dutyPaid = false;
		boolean anomaly = false;
		String warehouseReference = "";
		LightDateField placedWithSupplierDate = new LightDateField();
		LightDateField collectedByShippingCoDate = new LightDateField();
		LightDateField expectedDeliveryDate = new LightDateField();
		LightDateField deliveredToWarehouseDate = new LightDateField();
		LightDateField landedAtWarehouseDate = new LightDateField();
		String AADNumber = "";
		float totalItemCost = 0;
		float palletCost = 0;
		float transportCost = 0;
		float supplierCurrencyExchangeRate = 0;
		float shippingCoCurrencyExchangeRate = 0;
		float totalItemCostGBP = 0;
		float palletCostGBP = 0;
		float transportCostGBP = 0;
		int containerType = 0;
		LightDateField orderDate = new LightDateField();
		LightDateField transportDate = new LightDateField();
		LightDateField goodsInDate = new LightDateField();
		String  supplierInvoiceNumber = "";
		LightDateField supplierInvoiceDate = new LightDateField();
		String  supplierSageReference = "";
		String  transportInvoiceNumber = "";
		LightDateField transportInvoiceDate = new LightDateField();
		String  transportSageReference = "";
		String notes = "";
		String supplierNotes = "";
		String transportNotes = "";

	    placedWithSupplierDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
	    collectedByShippingCoDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
	    expectedDeliveryDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
	    deliveredToWarehouseDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
	    landedAtWarehouseDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
	    orderDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
	    transportDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
	    goodsInDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
	    supplierInvoiceDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
	    transportInvoiceDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);

	    LightDateField placedWithSupplierDt = new LightDateField();
			placedWithSupplierDt.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
			placedWithSupplierDt.setDate(this.placedWithSupplierDate.getSelectedDate());
		LightDateField collectedByShippingCoDt = new LightDateField();
			collectedByShippingCoDt.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
			collectedByShippingCoDt.setDate(this.collectedByShippingCoDate.getSelectedDate());
		LightDateField expectedDeliveryDt = new LightDateField();
			expectedDeliveryDt.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
			expectedDeliveryDt.setDate(this.expectedDeliveryDate.getSelectedDate());
		LightDateField deliveredToWarehouseDt = new LightDateField();
			deliveredToWarehouseDt.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
			deliveredToWarehouseDt.setDate(this.deliveredToWarehouseDate.getSelectedDate());
		LightDateField landedAtWarehouseDt = new LightDateField();
			landedAtWarehouseDt.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
			landedAtWarehouseDt.setDate(this.landedAtWarehouseDate.getSelectedDate());
		LightDateField orderDt = new LightDateField();
			orderDt.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
			orderDt.setDate(this.orderDate.getSelectedDate());
		LightDateField transportDt = new LightDateField();
			transportDt.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
			transportDt.setDate(this.transportDate.getSelectedDate());
		LightDateField goodsInDt = new LightDateField();
			goodsInDt.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
			goodsInDt.setDate(this.goodsInDate.getSelectedDate());
		LightDateField supplierInvoiceDt = new LightDateField();
			supplierInvoiceDt.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
			supplierInvoiceDt.setDate(this.supplierInvoiceDate.getSelectedDate());
		LightDateField transportInvoiceDt = new LightDateField();
			transportInvoiceDt.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
			transportInvoiceDt.setDate(this.transportInvoiceDate.getSelectedDate());

		// The baseline keeps its empty defaults unless a record was loaded. On a new form, any
		// filled field, such as the number add writes, counts as a change.
		if (foundPurchaseOrder)
		{
    	  String query = " select PurchaseOrderNumber,"
  		  			   + "        SupplierID,"
             	 	   + "        ShippingCompanyID,"
               		   + "        WarehouseID,"
	 	      		   + "	     DutyPaid,"
			 	       + "	     Anomaly,"
  		  			   + "        WarehouseReference,"
  		  			   + "        PlacedWithSupplierDate,"
  		  			   + "        CollectedByShippingCoDate,"
  		  			   + "        ExpectedDeliveryDate,"
  		  			   + "        DeliveredToWarehouseDate,"
  		  			   + "        LandedAtWarehouseDate,"
  		  			   + "        AADNumber,"
				 	   + "        SupplierTotalItemCost,"
				       + "        SupplierPalletCost,"
				       + "        TransportCost,"
				       + "        SupplierCurrencyExchangeRate,"
				       + "        ShippingCoCurrencyExchangeRate,"
				       + "        TotalItemCostGBP,"
				       + "        PalletCostGBP,"
				       + "        TransportCostGBP,"
				       + "        ContainerType,"
				       + "        OrderDate,"
				       + "        TransportDate,"
				       + "        GoodsInDate,"
				 	   + "        SupplierInvoiceNumber,"
				       + "        SupplierInvoiceDate,"
				       + "        SupplierSageReference,"
				 	   + "        TransportInvoiceNumber,"
				       + "        TransportInvoiceDate,"
				       + "        TransportSageReference,"
  		  			   + "	     Notes,"
  		  			   + "	     SupplierNotes,"
  		  			   + "	     TransportNotes"
				       + " from   tblPurchaseOrder"
				       + " where  ID = " + purchaseOrderID;
          try
          { ResultSet resultSet = Params.db_statement.executeQuery(query);
            if (resultSet.next())
            { purchaseOrderNumber = resultSet.getString(1);
              supplierID = resultSet.getInt(2);
              shippingCompanyID = resultSet.getInt(3);
              warehouseID = resultSet.getInt(4);
              String dutyPaidStr = resultSet.getString(5);
              String anomalyStr = resultSet.getString(6);
	          warehouseReference = resultSet.getString(7);
              placedWithSupplierDate.setDate(resultSet.getDate(8));
              collectedByShippingCoDate.setDate(resultSet.getDate(9));
              expectedDeliveryDate.setDate(resultSet.getDate(10));
              deliveredToWarehouseDate.setDate(resultSet.getDate(11));
              landedAtWarehouseDate.setDate(resultSet.getDate(12));
              AADNumber = resultSet.getString(13);
		      totalItemCost = resultSet.getFloat(14);
		      palletCost = resultSet.getFloat(15);
		      transportCost = resultSet.getFloat(16);
		      supplierCurrencyExchangeRate = resultSet.getFloat(17);
		      shippingCoCurrencyExchangeRate = resultSet.getFloat(18);
		      totalItemCostGBP = resultSet.getFloat(19);
		      palletCostGBP = resultSet.getFloat(20);
		      transportCostGBP = resultSet.getFloat(21);
		      containerType = resultSet.getInt(22);
		      orderDate.setDate(resultSet.getDate(23));
		 	  transportDate.setDate(resultSet.getDate(24));
		 	  goodsInDate.setDate(resultSet.getDate(25));
		 	  supplierInvoiceNumber = resultSet.getString(26);
		      supplierInvoiceDate.setDate(resultSet.getDate(27));
		      supplierSageReference = resultSet.getString(28);
			  transportInvoiceNumber = resultSet.getString(29);
		      transportInvoiceDate.setDate(resultSet.getDate(30));
		      transportSageReference = resultSet.getString(31);
              notes = resultSet.getString(32);
              supplierNotes = resultSet.getString(33);
              transportNotes = resultSet.getString(34);
	          if (purchaseOrderNumber != null)  purchaseOrderNumber = purchaseOrderNumber.trim();
	          else                              purchaseOrderNumber = "";
	          if (warehouseReference != null)   warehouseReference = warehouseReference.trim();
	          else                              warehouseReference = "";
	          if (AADNumber != null)            AADNumber = AADNumber.trim();
	          else                              AADNumber = "";
	          if (supplierInvoiceNumber != null)      supplierInvoiceNumber = supplierInvoiceNumber.trim();
	          else                                    supplierInvoiceNumber = "";
		      if (supplierSageReference != null)      supplierSageReference = supplierSageReference.trim();
		      else                                    supplierSageReference = "";
		      if (transportInvoiceNumber != null)     transportInvoiceNumber = transportInvoiceNumber.trim();
		      else                                    transportInvoiceNumber = "";
		      if (transportSageReference != null)     transportSageReference = transportSageReference.trim();
		      else                                    transportSageReference = "";
	          if (notes != null)                notes = notes.trim();
	          else                              notes = "";
	          if (supplierNotes != null)              supplierNotes = supplierNotes.trim();
	          else                                    supplierNotes = "";
	          if (transportNotes != null)             transportNotes = transportNotes.trim();
	          else                                    transportNotes = "";
	          // Anything other than "T" reads as false, as it does in find.
	          if (dutyPaidStr != null && dutyPaidStr.equals("T")) dutyPaid = true;
	          if (anomalyStr != null && anomalyStr.equals("T")) anomaly = true;
	        }
            resultSet.close();
          }
          catch (Exception ex)
          { return false;
          }
		}

		// Text fields are compared after trimming the screen value; the warehouse reference is
		// compared as shown.
		if (!purchaseOrderNumber.equals(this.purchaseOrderNumber.getText().trim())) modifiedFlag = true;
		if (supplierID != getSupplierID((String)supplierName.getSelectedItem())) modifiedFlag = true;
		if (shippingCompanyID != getShippingCompanyID((String)shippingCompanyName.getSelectedItem())) modifiedFlag = true;
		if (warehouseID != getWarehouseID((String)warehouseName.getSelectedItem())) modifiedFlag = true;
		if (dutyPaid != this.dutyPaid.isSelected()) modifiedFlag = true;
		if (anomaly != this.anomaly.isSelected()) modifiedFlag = true;
		if (!warehouseReference.equals(this.warehouseReference.getText())) modifiedFlag = true;
		if (!placedWithSupplierDate.getText().equals(placedWithSupplierDt.getText())) modifiedFlag = true;
		if (!collectedByShippingCoDate.getText().equals(collectedByShippingCoDt.getText())) modifiedFlag = true;
		if (!expectedDeliveryDate.getText().equals(expectedDeliveryDt.getText())) modifiedFlag = true;
		if (!deliveredToWarehouseDate.getText().equals(deliveredToWarehouseDt.getText())) modifiedFlag = true;
		if (!landedAtWarehouseDate.getText().equals(landedAtWarehouseDt.getText())) modifiedFlag = true;
		if (!AADNumber.equals(this.AADNumber.getText().trim())) modifiedFlag = true;
		// The item totals round both sides; the other amounts round only the field value before
		// comparing.
		if ((float)Params.round(totalItemCost, 2) != (float)Params.round(this.totalItemCost.getAmount(), 2)) modifiedFlag = true;
		if (palletCost != (float)Params.round(this.palletCost.getAmount(), 2)) modifiedFlag = true;
		if (transportCost != (float)Params.round(this.transportCost.getAmount(), 2)) modifiedFlag = true;
		// Rates are compared without any rounding.
		if (supplierCurrencyExchangeRate != this.supplierCurrencyExchangeRate.getAmount()) modifiedFlag = true;
		if (shippingCoCurrencyExchangeRate != this.shippingCoCurrencyExchangeRate.getAmount()) modifiedFlag = true;
		if ((float)Params.round(totalItemCostGBP, 2) != (float)Params.round(this.totalItemCostGBP.getAmount(), 2)) modifiedFlag = true;
		if (palletCostGBP != (float)Params.round(this.palletCostGBP.getAmount(), 2)) modifiedFlag = true;
		if (transportCostGBP != (float)Params.round(this.transportCostGBP.getAmount(), 2)) modifiedFlag = true;
		if (containerType != this.containerType.getSelectedIndex()) modifiedFlag = true;
		if (!orderDate.getText().equals(orderDt.getText())) modifiedFlag = true;
		if (!transportDate.getText().equals(transportDt.getText())) modifiedFlag = true;
		if (!goodsInDate.getText().equals(goodsInDt.getText())) modifiedFlag = true;
		if (!supplierInvoiceNumber.equals(this.supplierInvoiceNumber.getText().trim())) modifiedFlag = true;
		if (!supplierInvoiceDate.getText().equals(supplierInvoiceDt.getText())) modifiedFlag = true;
		if (!supplierSageReference.equals(this.supplierSageReference.getText().trim())) modifiedFlag = true;
		if (!transportInvoiceNumber.equals(this.transportInvoiceNumber.getText().trim())) modifiedFlag = true;
		if (!transportInvoiceDate.getText().equals(transportInvoiceDt.getText())) modifiedFlag = true;
		if (!transportSageReference.equals(this.transportSageReference.getText().trim())) modifiedFlag = true;
		if (!notes.equals(this.notes.getText().trim())) modifiedFlag = true;
		if (!supplierNotes.equals(this.supplierNotes.getText().trim())) modifiedFlag = true;
		if (!transportNotes.equals(this.transportNotes.getText().trim())) modifiedFlag = true;
		// Changes in incidents or items count as changes to the order.
		if (incidents.modified()) modifiedFlag = true;
		if (items.modified()) modifiedFlag = true;
		return modifiedFlag;
	}

	/**
	 * Overrides JComponent.addKeyListener to forward the listener to the input fields and both
	 * child panels, because key events go to the focused field. The panel itself is not
	 * registered.
	 */
	public void addKeyListener(KeyListener l)
	{ purchaseOrderNumber.addKeyListener(l);
	  supplierName.addKeyListener(l);
	  shippingCompanyName.addKeyListener(l);
	  warehouseName.addKeyListener(l);
	  dutyPaid.addKeyListener(l);
	  anomaly.addKeyListener(l);
	  warehouseReference.addKeyListener(l);
	  placedWithSupplierDate.addKeyListener(l);
	  collectedByShippingCoDate.addKeyListener(l);
	  expectedDeliveryDate.addKeyListener(l);
	  deliveredToWarehouseDate.addKeyListener(l);
	  landedAtWarehouseDate.addKeyListener(l);
	  AADNumber.addKeyListener(l);
	  totalItemCost.addKeyListener(l);
	  palletCost.addKeyListener(l);
	  transportCost.addKeyListener(l);
	  totalItemCostCcy.addKeyListener(l);
	  palletCostCcy.addKeyListener(l);
	  transportCostCcy.addKeyListener(l);
	  totalItemWeight.addKeyListener(l);
	  totalNumCases.addKeyListener(l);
	  totalNumPallets.addKeyListener(l);
	  containerType.addKeyListener(l);
	  supplierCurrencyExchangeRate.addKeyListener(l);
	  shippingCoCurrencyExchangeRate.addKeyListener(l);
	  totalItemCostGBP.addKeyListener(l);
	  palletCostGBP.addKeyListener(l);
	  transportCostGBP.addKeyListener(l);
	  orderDate.addKeyListener(l);
	  transportDate.addKeyListener(l);
	  goodsInDate.addKeyListener(l);
	  supplierInvoiceNumber.addKeyListener(l);
	  supplierInvoiceDate.addKeyListener(l);
	  supplierSageReference.addKeyListener(l);
	  transportInvoiceNumber.addKeyListener(l);
	  transportInvoiceDate.addKeyListener(l);
	  transportSageReference.addKeyListener(l);
	  notes.addKeyListener(l);
	  supplierNotes.addKeyListener(l);
	  transportNotes.addKeyListener(l);
	  incidents.addKeyListener(l);
	  items.addKeyListener(l);
	}

	/**
	 * Deletes an order and everything under it in one transaction: each incident's items, then the
	 * incidents, then the order items, then the order, so children go before parents. Failures
	 * roll back and are rethrown.
	 */
	public static void deletePurchaseOrder(long purchaseOrderID) throws Exception
	{
		String query = "";
		String delete = "";
		String purchaseOrderNumber = "";

		try
		{ query = " select PurchaseOrderNumber"
		        + " from   tblPurchaseOrder"
		        + " where  ID = " + purchaseOrderID;
		  ResultSet resultSet = Params.db_statement.executeQuery(query);
		  if (resultSet.next())
		  { purchaseOrderNumber = resultSet.getString(1);
		    if (purchaseOrderNumber != null) purchaseOrderNumber = purchaseOrderNumber.trim();
		  }
		  resultSet.close();

          // Incident IDs are gathered, and the result set closed, before any delete runs. Running
          // another statement on the same Statement would close an open result set.
          Vector<Long> incidentIDs = new Vector<Long>();
          query = " select ID"
		        + " from   tblOrderIncident"
		        + " where  PurchaseOrderID = " + purchaseOrderID;
          resultSet = Params.db_statement.executeQuery(query);
          while (resultSet.next())
		  { long incidentID = resultSet.getLong(1);
            incidentIDs.addElement(new Long(incidentID));
		  }
          resultSet.close();

		  for (int i=0; i<incidentIDs.size(); i++)
		  { long incidentID = incidentIDs.elementAt(i);
		    delete = " delete from tblOrderIncidentItem"
		           + " where  OrderIncidentID = " + incidentID;
		    Params.db_statement.executeUpdate(delete);
		    delete = " delete from tblOrderIncident"
		           + " where  ID = " + incidentID;
		    Params.db_statement.executeUpdate(delete);
		  }

		  // Order items go before the order row they belong to.
		  delete = " delete from tblPurchaseOrderItem"
                 + " where  PurchaseOrderID = " + purchaseOrderID;
		  Params.db_statement.executeUpdate(delete);
          delete = " delete from tblPurchaseOrder"
                 + " where  ID = " + purchaseOrderID;
		  Params.db_statement.executeUpdate(delete);

          // A single commit covers all the deletes above.
          Params.db.commit();
		}
		catch (SQLException ex)
		{ try { Params.db.rollback(); } catch (SQLException e) { };
		  throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}
		catch (Exception ex) { try { Params.db.rollback(); } catch (SQLException e) { };
		  					   throw ex; }
	}

	/**
	 * Takes focus back to this panel after a dialog closes.
	 */
	public void dialogClosed()
	{
	 requestFocus();
	}

// Public methods for other objects

	public String getPurchaseOrderNumber()
	{ return purchaseOrderNumber.getText();
	}

	/**
	 * Placed date as display text, formatted through a LightDateField with the configured display
	 * format.
	 */
	public String getPlacedWithSupplierDate()
	{ LightDateField placedWithSupplierDate = new LightDateField();
	  placedWithSupplierDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
	  placedWithSupplierDate.setDate(this.placedWithSupplierDate.getSelectedDate());
	  return placedWithSupplierDate.getText();
	}

	/**
	 * Returns 0 when no supplier is chosen.
	 */
	public Integer getSupplierID()
	{ return getSupplierID((String)supplierName.getSelectedItem());
	}

	public String getSupplier()
	{ return (String)supplierName.getSelectedItem();
	}

	public String getShippingCompany()
	{ return (String)shippingCompanyName.getSelectedItem();
	}

	public Integer getWarehouseID()
	{ return getWarehouseID((String)warehouseName.getSelectedItem());
	}

	public String getWarehouse()
	{ return (String)warehouseName.getSelectedItem();
	}

	public String getWarehouseReference()
	{ return warehouseReference.getText();
	}

	/**
	 * Delivered means a delivered-to-warehouse date is set.
	 */
	public boolean getDelivered()
	{ boolean delivered = false;
	  if (deliveredToWarehouseDate.getSelectedDate() != null) delivered = true;
	  return delivered;
	}

	/**
	 * Set by setSupplier and setShippingCompany, and empty after clear or when the party has no
	 * currency.
	 */
	public String getItemCostCcySymbol()
	{ return totalItemCostCcySymbol;
	}

	public String getPalletCostCcySymbol()
	{ return palletCostCcySymbol;
	}

	public String getTransportCostCcySymbol()
	{ return transportCostCcySymbol;
	}

	/**
	 * Boxed copy of the duty-paid box's state.
	 */
	public Boolean getDutyPaid()
	{ return new Boolean(dutyPaid.isSelected());
	}
}
