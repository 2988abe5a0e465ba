/*
 * Builds a Swing search form for raw-material purchase orders and turns what the user enters into
 * an SQL where clause. The constructor lays out a header of order fields above two tabs: one with
 * date and Yes/No filters, one with product filters. init must run after construction. It loads
 * five lookup lists from the database into parallel ID/name vectors, then resets every field.
 * getWhereClause reads the fields, maps chosen names back to IDs through those vectors, and joins
 * one condition per filled field with and. Product filters go through getProductWhereClause into a
 * subquery on purchase-order items.
 */
package com.welrira.hsl;

import com.welrira.textfields.AutoCompleteComboBox;
import com.welrira.textfields.FormattedTextField;
import com.welrira.textfields.LightDateField;
import com.welrira.textfields.TextField;
import com.welrira.utils.StringManager;
import com.standbysoft.component.date.swing.JDatePicker;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyListener;
import java.sql.ResultSet;
import java.util.Calendar;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.border.EmptyBorder;

//========================================================================
class RawMaterialPurchaseOrderSearch extends JPanel {
	/**
	 * Choices for the tri-state boxes. Index 0 is the blank entry, which means no filter. The YES
	 * and NO constants are the indexes 1 and 2 into this array, and getWhereClause compares
	 * getSelectedIndex against them.
	 */
	public static final String booleanValues[] = {"","Yes","No"};
	public static final int booleanValue_YES = 1;
	public static final int booleanValue_NO = 2;
	public static final String booleanValue_YES_VAL = "Yes";
	public static final String booleanValue_NO_VAL = "No";
	
	/**
	 * The three constants below give the position of each option in this array, 0 to 2, so the
	 * array order and the constants must change together.
	 */
	public static final String matchingValues[] = {"Starts with","Contains","Ends with"};
	public static final int matchingValue_STARTS_WITH = 0;
	public static final int matchingValue_CONTAINS = 1;
	public static final int matchingValue_ENDS_WITH = 2;
	
	/**
	 * Operator choices for every date filter. The constants that follow are their indexes, and
	 * getWhereClause compares each operator box's selected index against them. Index 5, between,
	 * is the only operator that reads the second (To) date picker.
	 */
	public static final String dateValues[] = {"=","<","<=",">",">=","between"};
	public static final int dateValue_EQUAL = 0;
	public static final int dateValue_LESS_THAN = 1;
	public static final int dateValue_LESS_THAN_OR_EQUAL = 2;
	public static final int dateValue_GREATER_THAN = 3;
	public static final int dateValue_GREATER_THAN_OR_EQUAL = 4;
	public static final int dateValue_BETWEEN = 5;
	
	private Object parent;	
	/**
	 * Owner window for the error dialog that loadDropdowns shows when a lookup list fails to load.
	 */
	private JFrame parentFrame;

	/**
	 * An empty text means no number filter; any other text must match the stored purchase order
	 * number exactly.
	 */
	private FormattedTextField purchaseOrderNumber= new FormattedTextField(6);
	/**
	 * Header supplier chooser. It and the product tab's supplier box are both filled from
	 * supplierNames, so the single getSupplierID lookup serves both.
	 */
	private AutoCompleteComboBox supplierName= new AutoCompleteComboBox(new Vector());
	private AutoCompleteComboBox shippingCompanyName= new AutoCompleteComboBox(new Vector());
	private AutoCompleteComboBox warehouseName= new AutoCompleteComboBox(new Vector());
	/**
	 * Tri-state anomaly filter: blank adds nothing, Yes and No add a condition on the Anomaly
	 * flag.
	 */
	private JComboBox anomaly= new JComboBox(booleanValues);
	private TextField warehouseReference= new TextField(12);
	/**
	 * Operator box for the placed-with-supplier date. The From picker holds the single date for =,
	 * <, <=, > and >=, and the start of the range for between. The To picker holds only the end of
	 * the range.
	 */
	private JComboBox placedWithSupplierDateValue= new JComboBox(dateValues);
	private JDatePicker placedWithSupplierDateFrom;
	/**
	 * The "and:" label and the To picker are shown only while the operator box is on between; the
	 * listener set up in detailsPanel switches them.
	 */
	private JLabel placedWithSupplierDateToLabel= new JLabel("  and: ");
	private JDatePicker placedWithSupplierDateTo;
	private JComboBox collectedByShippingCoDateValue= new JComboBox(dateValues);
	private JDatePicker collectedByShippingCoDateFrom;
	private JLabel collectedByShippingCoDateToLabel= new JLabel("  and: ");
	private JDatePicker collectedByShippingCoDateTo;
	private JComboBox expectedDeliveryDateValue= new JComboBox(dateValues);
	private JDatePicker expectedDeliveryDateFrom;
	private JLabel expectedDeliveryDateToLabel= new JLabel("  and: ");
	private JDatePicker expectedDeliveryDateTo;
	private JComboBox deliveredToWarehouseDateValue= new JComboBox(dateValues);
	private JDatePicker deliveredToWarehouseDateFrom;
	private JLabel deliveredToWarehouseDateToLabel= new JLabel("  and: ");
	private JDatePicker deliveredToWarehouseDateTo;
	private JComboBox landedAtWarehouseDateValue= new JComboBox(dateValues);
	private JDatePicker landedAtWarehouseDateFrom;
	private JLabel landedAtWarehouseDateToLabel= new JLabel("  and: ");
	private JDatePicker landedAtWarehouseDateTo;
	/**
	 * Yes/No filters on whether the collected, delivered and landed dates are present at all. They
	 * test for null and are applied in addition to any operator filter on the same column.
	 */
	private JComboBox collected= new JComboBox(booleanValues);
	private JComboBox delivered= new JComboBox(booleanValues);
	private JComboBox landed= new JComboBox(booleanValues);
	
	/**
	 * Product tab filters. They feed getProductWhereClause, which keeps only purchase orders that
	 * have at least one matching item.
	 */
	private TextField productCode = new TextField(6);
	private AutoCompleteComboBox productDescription = new AutoCompleteComboBox(new Vector());
	private AutoCompleteComboBox supplier = new AutoCompleteComboBox(new Vector());
	private AutoCompleteComboBox brand = new AutoCompleteComboBox(new Vector());
	
	/**
	 * Parallel lookup lists: element i of each ID vector belongs to element i of its name vector.
	 * Each loader refills a pair and puts ID 0 with the empty name first. After a load, combo
	 * index 0 is therefore the blank entry that getWhereClause treats as no filter.
	 */
	private Vector shippingCompanyIDs= new Vector();
	private Vector shippingCompanyNames= new Vector();
	private Vector warehouseIDs= new Vector();
	private Vector warehouseNames= new Vector();
	private Vector productIDs = new Vector();
	private Vector productDescriptions = new Vector();
	private Vector supplierIDs = new Vector();
	private Vector supplierNames = new Vector();
	private Vector brandIDs = new Vector();
	private Vector brandNames = new Vector();
	
	//--------------------------------------------------------------------
	RawMaterialPurchaseOrderSearch(Object parent,JFrame parentFrame) {
		// Only the widgets are built here. The lookup lists stay empty until init or loadDropdowns
		// runs, so callers must call init before the form is used.
		this.parent= parent;
		this.parentFrame= parentFrame;
		setupPanel();
	}

	//--------------------------------------------------------------------
	private void setupPanel() {
		// set components
		// supplier
		supplierName.setEditable(true);
		// Editable lookup boxes get a white background like text inputs. The same three settings
		// are repeated for the shipping company and warehouse boxes below.
		supplierName.setBackground(Color .white);
		supplierName.setStrict(true);
		// shipping company name
		shippingCompanyName.setEditable(true);
		shippingCompanyName.setBackground(Color .white);
		shippingCompanyName.setStrict(true);
		// warehouse name
		warehouseName.setEditable(true);
		warehouseName.setBackground(Color .white);
		warehouseName.setStrict(true);

		anomaly.setBackground(Color.white);
		warehouseReference.setBackground(Color .white);

		// Header rows alternate between a row of captions and a row of fields. The caption rows
		// use blank labels filled with spaces as spacers, so that each caption sits over its
		// field. Changing a field's width means retuning the matching spacer.
		JPanel row0Panel = new JPanel();
		row0Panel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
		row0Panel.add(new JLabel("Number:"));
		row0Panel.add(new JLabel("         "));
		row0Panel.add(new JLabel("Supplier:"));
		row0Panel.setBorder(new EmptyBorder(0,5,0,5));
		JPanel row1Panel = new JPanel();
		row1Panel.setLayout(new FlowLayout(FlowLayout.LEFT,5,0));
		row1Panel.add(purchaseOrderNumber);
		row1Panel.add(supplierName);
		JPanel row2Panel = new JPanel();
		row2Panel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
		row2Panel.add(new JLabel("Shipping company:"));
		row2Panel.add(new JLabel("                                                                          "));
		row2Panel.add(new JLabel("Anomaly:"));
		row2Panel.setBorder(new EmptyBorder(0,5,0,5));
		JPanel row3Panel = new JPanel();
		row3Panel.setLayout(new FlowLayout(FlowLayout.LEFT,5,0));
		row3Panel.add(shippingCompanyName);
		row3Panel.add(new JLabel("     "));
		row3Panel.add(anomaly);
		JPanel row4Panel = new JPanel();
		row4Panel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
		row4Panel.add(new JLabel("Warehouse:"));
		row4Panel.add(new JLabel("                                                                                      "));
		row4Panel.add(new JLabel("Reference:"));
		row4Panel.setBorder(new EmptyBorder(0,5,0,5));
		JPanel row5Panel = new JPanel();
		row5Panel.setLayout(new FlowLayout(FlowLayout.LEFT,5,0));
		row5Panel.add(warehouseName);
		row5Panel.add(new JLabel("     "));
		row5Panel.add(warehouseReference);

	    // The six rows stack vertically. A 2-pixel strut separates each caption row from its
	    // fields, and a 5-pixel strut separates one field group from the next.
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
	    // Wrapping the box in a left-aligned FlowLayout panel keeps it at its preferred width
	    // instead of stretching across the whole form.
	    JPanel titlePanel= new JPanel();
	    titlePanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
	    titlePanel.add(titleBox1);

		JPanel detailsPanel= new JPanel();
		detailsPanel.setLayout(new BorderLayout());
		detailsPanel.add(titlePanel, BorderLayout.NORTH);

		// The local variable detailsPanel and the method detailsPanel() share a name. The call
		// with parentheses builds the date tab; the variable holds the header built above. Both
		// tab builders run here, so every date picker and product field exists once construction
		// finishes, and the header stays outside the tabs.
		JTabbedPane purchaseOrderPane= new JTabbedPane();
		purchaseOrderPane.add("Details", detailsPanel());
		purchaseOrderPane.add("Product(s)", productsPanel());
		
		// The header goes NORTH at its preferred height and the tabs fill CENTER, with a 10-pixel
		// vertical gap between them.
		setLayout(new BorderLayout(0,10));
		add(detailsPanel, BorderLayout.NORTH);
		add(purchaseOrderPane, BorderLayout.CENTER);
		setBorder(new EmptyBorder(5,5,5,5));
	}

	//--------------------------------------------------------------------
	private JPanel detailsPanel() {
		// set components
		collected.setPreferredSize(new Dimension(50,20));
		// The three Yes/No boxes share one fixed 50x20 size (collected is sized on the line
		// above), so they look alike in the last three grid rows.
		delivered.setPreferredSize(new Dimension(50,20));
		landed.setPreferredSize(new Dimension(50,20));
		// placed with supplier date
		placedWithSupplierDateValue.setEditable(false);
		// The operator box is not editable and takes the default background of a fresh JPanel, not
		// white like the text inputs.
		placedWithSupplierDateValue.setBackground(new JPanel().getBackground());
		placedWithSupplierDateValue.setPreferredSize(new Dimension(70,20));
		// Shows the "and:" label and To picker only when between (index 5) is selected and hides
		// both for any other operator. While they are hidden, getWhereClause ignores the To date
		// even if one is set. The listener reads placedWithSupplierDateTo, which is assigned a few
		// lines below, so no selection change may occur on this box before that assignment.
		placedWithSupplierDateValue.addActionListener( new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				if (placedWithSupplierDateValue.getSelectedIndex() == dateValue_BETWEEN) {
					placedWithSupplierDateToLabel.setVisible(true);
					placedWithSupplierDateTo.setVisible(true);
				}
				else {
					placedWithSupplierDateToLabel.setVisible(false);
					placedWithSupplierDateTo.setVisible(false);
				}
			}
		});
		// From picker whose commitEdit fills a missing month or year before the normal commit,
		// taking each one from Params.getCurrentDate(). Example: if the model holds day 15 but no
		// month or year, and the current date falls in March, the commit yields the 15th of March
		// of the current year. An exception while filling is swallowed, and the commit proceeds
		// with whatever the model holds.
		placedWithSupplierDateFrom= new JDatePicker() {
			public void commitEdit() {
				if (!dateModel.isSet(Calendar.MONTH)) {
					try {
						dateModel.set(Calendar.MONTH, Params.getCurrentDate().get(Calendar.MONTH));
                    }
                    catch (Exception ex) {}
				}
				if (!dateModel.isSet(Calendar.YEAR)) {
					try {
						dateModel.set(Calendar.YEAR, Params.getCurrentDate().get(Calendar.YEAR));
                    }
                    catch (Exception ex) {}
				}
				super.commitEdit();
			}
		};
		placedWithSupplierDateFrom.setPreferredSize(new Dimension(110,20));
		placedWithSupplierDateFrom.setEditable(true);
		// To picker with the same month and year completion as the From picker. Only the between
		// operator shows it or reads it.
		placedWithSupplierDateTo= new JDatePicker() {
			public void commitEdit() {
				if (!dateModel.isSet(Calendar.MONTH)) {
					try {
						dateModel.set(Calendar.MONTH, Params.getCurrentDate().get(Calendar.MONTH));
                    }
                    catch (Exception ex) {}
				}
				if (!dateModel.isSet(Calendar.YEAR)) {
					try {
						dateModel.set(Calendar.YEAR, Params.getCurrentDate().get(Calendar.YEAR));
                    }
                    catch (Exception ex) {}
				}
				super.commitEdit();
			}
		};
		placedWithSupplierDateTo.setPreferredSize(new Dimension(110,20));
		placedWithSupplierDateTo.setEditable(true);
		// collected-by-shipping-co date
		collectedByShippingCoDateValue.setEditable(false);
		// Same pattern as the placed date: an operator box, a listener that toggles the To picker
		// for between, and two pickers that complete a missing month or year.
		collectedByShippingCoDateValue.setBackground(new JPanel().getBackground());
		collectedByShippingCoDateValue.setPreferredSize(new Dimension(70,20));
		// The collected date operator and the Collected Yes/No box both filter
		// CollectedByShippingCoDate, and getWhereClause joins their conditions with and. So "="
		// with a date together with Collected No matches no row, because a date cannot be both
		// equal to a value and null.
		collectedByShippingCoDateValue.addActionListener( new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				if (collectedByShippingCoDateValue.getSelectedIndex() == dateValue_BETWEEN) {
					collectedByShippingCoDateToLabel.setVisible(true);
					collectedByShippingCoDateTo.setVisible(true);
				}
				else {
					collectedByShippingCoDateToLabel.setVisible(false);
					collectedByShippingCoDateTo.setVisible(false);
				}
			}
		});
		// Same month and year completion from Params.getCurrentDate() as the placed-date pickers.
		collectedByShippingCoDateFrom= new JDatePicker() {
			public void commitEdit() {
				if (!dateModel.isSet(Calendar.MONTH)) {
					try {
						dateModel.set(Calendar.MONTH, Params.getCurrentDate().get(Calendar.MONTH));
                    }
                    catch (Exception ex) {}
				}
				if (!dateModel.isSet(Calendar.YEAR)) {
					try {
						dateModel.set(Calendar.YEAR, Params.getCurrentDate().get(Calendar.YEAR));
                    }
                    catch (Exception ex) {}
				}
				super.commitEdit();
			}
		};
		collectedByShippingCoDateFrom.setPreferredSize(new Dimension(110,20));
		collectedByShippingCoDateFrom.setEditable(true);
		collectedByShippingCoDateTo= new JDatePicker() {
			public void commitEdit() {
				if (!dateModel.isSet(Calendar.MONTH)) {
					try {
						dateModel.set(Calendar.MONTH, Params.getCurrentDate().get(Calendar.MONTH));
                    }
                    catch (Exception ex) {}
				}
				if (!dateModel.isSet(Calendar.YEAR)) {
					try {
						dateModel.set(Calendar.YEAR, Params.getCurrentDate().get(Calendar.YEAR));
                    }
                    catch (Exception ex) {}
				}
				super.commitEdit();
			}
		};
		collectedByShippingCoDateTo.setPreferredSize(new Dimension(110,20));
		collectedByShippingCoDateTo.setEditable(true);
		// expected delivery date
		expectedDeliveryDateValue.setEditable(false);
		// Expected delivery has no Yes/No counterpart, so this operator and its two pickers are
		// the only filter on ExpectedDeliveryDate.
		expectedDeliveryDateValue.setBackground(new JPanel().getBackground());
		expectedDeliveryDateValue.setPreferredSize(new Dimension(70,20));
		expectedDeliveryDateValue.addActionListener( new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				if (expectedDeliveryDateValue.getSelectedIndex() == dateValue_BETWEEN) {
					expectedDeliveryDateToLabel.setVisible(true);
					expectedDeliveryDateTo.setVisible(true);
				}
				else {
					expectedDeliveryDateToLabel.setVisible(false);
					expectedDeliveryDateTo.setVisible(false);
				}
			}
		});
		// Pickers for the expected delivery range. They are built like the others and sized 110x20
		// to match the other date rows.
		expectedDeliveryDateFrom= new JDatePicker() {
			public void commitEdit() {
				if (!dateModel.isSet(Calendar.MONTH)) {
					try {
						dateModel.set(Calendar.MONTH, Params.getCurrentDate().get(Calendar.MONTH));
                    }
                    catch (Exception ex) {}
				}
				if (!dateModel.isSet(Calendar.YEAR)) {
					try {
						dateModel.set(Calendar.YEAR, Params.getCurrentDate().get(Calendar.YEAR));
                    }
                    catch (Exception ex) {}
				}
				super.commitEdit();
			}
		};
		expectedDeliveryDateFrom.setPreferredSize(new Dimension(110,20));
		expectedDeliveryDateFrom.setEditable(true);
		expectedDeliveryDateTo= new JDatePicker() {
			public void commitEdit() {
				if (!dateModel.isSet(Calendar.MONTH)) {
					try {
						dateModel.set(Calendar.MONTH, Params.getCurrentDate().get(Calendar.MONTH));
                    }
                    catch (Exception ex) {}
				}
				if (!dateModel.isSet(Calendar.YEAR)) {
					try {
						dateModel.set(Calendar.YEAR, Params.getCurrentDate().get(Calendar.YEAR));
                    }
                    catch (Exception ex) {}
				}
				super.commitEdit();
			}
		};
		expectedDeliveryDateTo.setPreferredSize(new Dimension(110,20));
		expectedDeliveryDateTo.setEditable(true);
		// delivered-to-warehouse date
		deliveredToWarehouseDateValue.setEditable(false);
		// Delivered-date operator. It pairs with the Delivered Yes/No box on
		// DeliveredToWarehouseDate, and both conditions apply together.
		deliveredToWarehouseDateValue.setBackground(new JPanel().getBackground());
		deliveredToWarehouseDateValue.setPreferredSize(new Dimension(70,20));
		deliveredToWarehouseDateValue.addActionListener( new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				if (deliveredToWarehouseDateValue.getSelectedIndex() == dateValue_BETWEEN) {
					deliveredToWarehouseDateToLabel.setVisible(true);
					deliveredToWarehouseDateTo.setVisible(true);
				}
				else {
					deliveredToWarehouseDateToLabel.setVisible(false);
					deliveredToWarehouseDateTo.setVisible(false);
				}
			}
		});
		// Delivered From and To pickers, with the same completion of a missing month or year
		// before commit.
		deliveredToWarehouseDateFrom= new JDatePicker() {
			public void commitEdit() {
				if (!dateModel.isSet(Calendar.MONTH)) {
					try {
						dateModel.set(Calendar.MONTH, Params.getCurrentDate().get(Calendar.MONTH));
                    }
                    catch (Exception ex) {}
				}
				if (!dateModel.isSet(Calendar.YEAR)) {
					try {
						dateModel.set(Calendar.YEAR, Params.getCurrentDate().get(Calendar.YEAR));
                    }
                    catch (Exception ex) {}
				}
				super.commitEdit();
			}
		};
		deliveredToWarehouseDateFrom.setPreferredSize(new Dimension(110,20));
		deliveredToWarehouseDateFrom.setEditable(true);
		deliveredToWarehouseDateTo= new JDatePicker() {
			public void commitEdit() {
				if (!dateModel.isSet(Calendar.MONTH)) {
					try {
						dateModel.set(Calendar.MONTH, Params.getCurrentDate().get(Calendar.MONTH));
                    }
                    catch (Exception ex) {}
				}
				if (!dateModel.isSet(Calendar.YEAR)) {
					try {
						dateModel.set(Calendar.YEAR, Params.getCurrentDate().get(Calendar.YEAR));
                    }
                    catch (Exception ex) {}
				}
				super.commitEdit();
			}
		};
		deliveredToWarehouseDateTo.setPreferredSize(new Dimension(110,20));
		deliveredToWarehouseDateTo.setEditable(true);
		// landed-at-warehouse date
		landedAtWarehouseDateValue.setEditable(false);
		// Landed-date operator. It pairs with the Landed Yes/No box on LandedAtWarehouseDate.
		// Between plus Landed Yes is consistent, while any date plus Landed No matches nothing.
		landedAtWarehouseDateValue.setBackground(new JPanel().getBackground());
		landedAtWarehouseDateValue.setPreferredSize(new Dimension(70,20));
		landedAtWarehouseDateValue.addActionListener( new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				if (landedAtWarehouseDateValue.getSelectedIndex() == dateValue_BETWEEN) {
					landedAtWarehouseDateToLabel.setVisible(true);
					landedAtWarehouseDateTo.setVisible(true);
				}
				else {
					landedAtWarehouseDateToLabel.setVisible(false);
					landedAtWarehouseDateTo.setVisible(false);
				}
			}
		});
		// Landed From and To pickers; the To picker is read only for between.
		landedAtWarehouseDateFrom= new JDatePicker() {
			public void commitEdit() {
				if (!dateModel.isSet(Calendar.MONTH)) {
					try {
						dateModel.set(Calendar.MONTH, Params.getCurrentDate().get(Calendar.MONTH));
                    }
                    catch (Exception ex) {}
				}
				if (!dateModel.isSet(Calendar.YEAR)) {
					try {
						dateModel.set(Calendar.YEAR, Params.getCurrentDate().get(Calendar.YEAR));
                    }
                    catch (Exception ex) {}
				}
				super.commitEdit();
			}
		};
		landedAtWarehouseDateFrom.setPreferredSize(new Dimension(110,20));
		landedAtWarehouseDateFrom.setEditable(true);
		landedAtWarehouseDateTo= new JDatePicker() {
			public void commitEdit() {
				if (!dateModel.isSet(Calendar.MONTH)) {
					try {
						dateModel.set(Calendar.MONTH, Params.getCurrentDate().get(Calendar.MONTH));
                    }
                    catch (Exception ex) {}
				}
				if (!dateModel.isSet(Calendar.YEAR)) {
					try {
						dateModel.set(Calendar.YEAR, Params.getCurrentDate().get(Calendar.YEAR));
                    }
                    catch (Exception ex) {}
				}
				super.commitEdit();
			}
		};
		landedAtWarehouseDateTo.setPreferredSize(new Dimension(110,20));
		landedAtWarehouseDateTo.setEditable(true);

		// Each date row holds the operator, a two-space spacer, the From picker, then the "and:"
		// label and the To picker. FlowLayout lays out only visible components, so the row shrinks
		// when the last two are hidden.
		JPanel placedWithSupplierDatePanel = new JPanel();
		placedWithSupplierDatePanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
		placedWithSupplierDatePanel.add(placedWithSupplierDateValue);
		placedWithSupplierDatePanel.add(new JLabel("  "));
		placedWithSupplierDatePanel.add(placedWithSupplierDateFrom);
		placedWithSupplierDatePanel.add(placedWithSupplierDateToLabel);
		placedWithSupplierDatePanel.add(placedWithSupplierDateTo);
		JPanel collectedByShippingCoDatePanel = new JPanel();
		collectedByShippingCoDatePanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
		collectedByShippingCoDatePanel.add(collectedByShippingCoDateValue);
		collectedByShippingCoDatePanel.add(new JLabel("  "));
		collectedByShippingCoDatePanel.add(collectedByShippingCoDateFrom);
		collectedByShippingCoDatePanel.add(collectedByShippingCoDateToLabel);
		collectedByShippingCoDatePanel.add(collectedByShippingCoDateTo);
		JPanel expectedDeliveryDatePanel = new JPanel();
		expectedDeliveryDatePanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
		expectedDeliveryDatePanel.add(expectedDeliveryDateValue);
		expectedDeliveryDatePanel.add(new JLabel("  "));
		expectedDeliveryDatePanel.add(expectedDeliveryDateFrom);
		expectedDeliveryDatePanel.add(expectedDeliveryDateToLabel);
		expectedDeliveryDatePanel.add(expectedDeliveryDateTo);
		JPanel deliveredToWarehouseDatePanel = new JPanel();
		deliveredToWarehouseDatePanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
		deliveredToWarehouseDatePanel.add(deliveredToWarehouseDateValue);
		deliveredToWarehouseDatePanel.add(new JLabel("  "));
		deliveredToWarehouseDatePanel.add(deliveredToWarehouseDateFrom);
		deliveredToWarehouseDatePanel.add(deliveredToWarehouseDateToLabel);
		deliveredToWarehouseDatePanel.add(deliveredToWarehouseDateTo);
		JPanel landedAtWarehouseDatePanel = new JPanel();
		landedAtWarehouseDatePanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
		landedAtWarehouseDatePanel.add(landedAtWarehouseDateValue);
		landedAtWarehouseDatePanel.add(new JLabel("  "));
		landedAtWarehouseDatePanel.add(landedAtWarehouseDateFrom);
		landedAtWarehouseDatePanel.add(landedAtWarehouseDateToLabel);
		landedAtWarehouseDatePanel.add(landedAtWarehouseDateTo);
		
		// Each Yes/No box sits in its own left-aligned panel, so the grid cell does not stretch it
		// to the full cell width.
		JPanel collectedPanel = new JPanel();
		collectedPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
		collectedPanel.add(collected);
		JPanel deliveredPanel = new JPanel();
		deliveredPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
		deliveredPanel.add(delivered);
		JPanel landedPanel = new JPanel();
		landedPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
		landedPanel.add(landed);
		
		JPanel labelsPanel = new JPanel();
		// GridLayout(8,0,...) fixes eight rows and derives the column count from the components.
		// Labels and fields are two separate grids placed side by side, so the n-th label lines up
		// with the n-th field only while both grids keep the same order and count. The label grid
		// uses a 7-pixel vertical gap, the field grid 3.
		labelsPanel.setLayout(new GridLayout(8,0,0,7));
		labelsPanel.add(new JLabel("Placed date: "));
		labelsPanel.add(new JLabel("Collected date: "));
		labelsPanel.add(new JLabel("Expected delivery date: "));
		labelsPanel.add(new JLabel("Delivered date: "));
		labelsPanel.add(new JLabel("Landed date: "));
		labelsPanel.add(new JLabel("Collected: "));
		labelsPanel.add(new JLabel("Delivered: "));
		labelsPanel.add(new JLabel("Landed: "));
		JPanel fieldsPanel = new JPanel();
		fieldsPanel.setLayout(new GridLayout(8,0,0,3));
		fieldsPanel.add(placedWithSupplierDatePanel);
		fieldsPanel.add(collectedByShippingCoDatePanel);
		fieldsPanel.add(expectedDeliveryDatePanel);
		fieldsPanel.add(deliveredToWarehouseDatePanel);
		fieldsPanel.add(landedAtWarehouseDatePanel);
		fieldsPanel.add(collectedPanel);
		fieldsPanel.add(deliveredPanel);
		fieldsPanel.add(landedPanel);
		// This local panel is returned as the Details tab. It is a different panel from the header
		// that setupPanel builds under the same name.
		JPanel detailsPanel= new JPanel();
		detailsPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
		detailsPanel.add(labelsPanel);
		detailsPanel.add(fieldsPanel);
		detailsPanel.setBorder(new EmptyBorder(5,5,5,0));
		return detailsPanel;
	}

	//--------------------------------------------------------------------
	private JPanel productsPanel() {
		// set components
		// product description
		productDescription.setEditable(true);
		// The three product-tab lookup boxes are set up the same way as the header's: editable,
		// white, strict.
		productDescription.setBackground(Color .white);
		productDescription.setStrict(true);
		// supplier
		supplier.setEditable(true);
		supplier.setBackground(Color .white);
		supplier.setStrict(true);
		// brand
		brand.setEditable(true);
		brand.setBackground(Color .white);
		brand.setStrict(true);

		// Same caption-row and field-row scheme as the header: code with description, then
		// supplier, then brand, each caption row above its fields.
		JPanel row0Panel = new JPanel();
		row0Panel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
		row0Panel.add(new JLabel("Code:"));
		row0Panel.add(new JLabel("              "));
		row0Panel.add(new JLabel("Description:"));
		row0Panel.setBorder(new EmptyBorder(0,5,0,5));
		JPanel row1Panel = new JPanel();
		row1Panel.setLayout(new FlowLayout(FlowLayout.LEFT,5,0));
		row1Panel.add(productCode);
		row1Panel.add(productDescription);
		JPanel row2Panel = new JPanel();
		row2Panel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
		row2Panel.add(new JLabel("Supplier:"));
		row2Panel.setBorder(new EmptyBorder(0,5,0,5));
		JPanel row3Panel = new JPanel();
		row3Panel.setLayout(new FlowLayout(FlowLayout.LEFT,5,0));
		row3Panel.add(supplier);
		JPanel row4Panel = new JPanel();
		row4Panel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
		row4Panel.add(new JLabel("Brand:"));
		row4Panel.setBorder(new EmptyBorder(0,5,0,5));
		JPanel row5Panel = new JPanel();
		row5Panel.setLayout(new FlowLayout(FlowLayout.LEFT,5,0));
		row5Panel.add(brand);

	    // Struts here are 2 pixels throughout, unlike the header, which alternates 2 and 5.
	    Box titleBox1 = Box.createVerticalBox();
	    titleBox1.add(row0Panel);
	    titleBox1.add(Box.createVerticalStrut(2));
	    titleBox1.add(row1Panel);
	    titleBox1.add(Box.createVerticalStrut(2));
	    titleBox1.add(row2Panel);
	    titleBox1.add(Box.createVerticalStrut(2));
	    titleBox1.add(row3Panel);
	    titleBox1.add(Box.createVerticalStrut(2));
	    titleBox1.add(row4Panel);
	    titleBox1.add(Box.createVerticalStrut(2));
	    titleBox1.add(row5Panel);
	    JPanel titlePanel= new JPanel();
	    titlePanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
	    titlePanel.add(titleBox1);

		JPanel detailsPanel= new JPanel();
		detailsPanel.setLayout(new BorderLayout());
		detailsPanel.add(titlePanel, BorderLayout.NORTH);
		
		// The rows are nested in two BorderLayout NORTH slots, so the form stays at the top of the
		// tab at its preferred height when the tab is taller.
		JPanel topPanel= new JPanel();
		topPanel.setLayout(new BorderLayout());
		topPanel.add(detailsPanel, BorderLayout.NORTH);
		
		JPanel productsPanel= new JPanel();
		productsPanel.setLayout(new BorderLayout(0,10));
		productsPanel.add(topPanel, BorderLayout.NORTH);
		productsPanel.setBorder(new EmptyBorder(5,5,5,5));
		return productsPanel;
	}

	//--------------------------------------------------------------------
	private String getShippingCompanyName(int shippingCompanyID) {
		// Reverse lookup from ID to name through the parallel vectors. The ID is boxed, so indexOf
		// compares by value. Example: with IDs [0, 8, 3] and names ["", "Alpha", "Beta"], ID 3
		// gives "Beta" and ID 9 gives null.
		String shippingCompanyName= null;
		int i= shippingCompanyIDs.indexOf(new Integer(shippingCompanyID));
		if (i >= 0)
			shippingCompanyName= (String)shippingCompanyNames.elementAt(i);
		return shippingCompanyName;
	}
		
	//--------------------------------------------------------------------
	private int getShippingCompanyID(String shippingCompanyName) {
		// Name-to-ID lookup. The first matching name wins, so duplicate names resolve to the
		// earliest entry, and a name not in the list gives 0. Example: with names ["", "Alpha",
		// "Beta"] and IDs [0, 8, 3], "Beta" maps to 3 and "" maps to 0.
		Integer shippingCompanyID= new Integer(0);
		int i= shippingCompanyNames.indexOf(shippingCompanyName);
		if (i >= 0)
			shippingCompanyID= (Integer)shippingCompanyIDs.elementAt(i);
		return shippingCompanyID.intValue();
	}
		
	//--------------------------------------------------------------------
	private void getShippingCompanies() throws Exception {
		// Rebuilds both vectors from scratch, so repeated calls do not pile up entries. The blank
		// sentinel goes in first, at index 0.
		shippingCompanyIDs.removeAllElements();
		shippingCompanyNames.removeAllElements();
		shippingCompanyIDs.addElement(new Integer(0));
		shippingCompanyNames.addElement("");
		int shippingCompanyID;
		String shippingCompanyName;
		// Rows come back sorted by Name, so the combo lists names alphabetically after the blank
		// entry. The query runs on the shared Params.db_statement.
		String query=  " select ID," +
		               "\t Name from" +
		               "\t tblShippingCompany order by Name";
		try {
			ResultSet resultSet= Params.db_statement.executeQuery(query);
			while (resultSet.next()) {
				shippingCompanyID= resultSet.getInt(1);
				shippingCompanyName= resultSet.getString(2);
				// Names are trimmed, so padded database values match the text shown in the combo
				// box. A null name is stored as null.
				if (shippingCompanyName != null)
					shippingCompanyName= shippingCompanyName.trim();
				shippingCompanyIDs.addElement(new Integer(shippingCompanyID));
				shippingCompanyNames.addElement(shippingCompanyName);
			}
			resultSet.close();
		}
		catch (java.sql.SQLException ex) {
			// The SQLException is rewrapped as a plain Exception whose message carries the driver
			// message, SQL state and vendor error code, and loadDropdowns shows that message. On
			// this path the vectors keep the sentinel plus any rows read before the failure, and
			// the combo box is not refreshed.
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}
		// The current selection is read before setDataList replaces the list and is selected again
		// afterwards, so reloading keeps a chosen name.
		String currValue= (String)this.shippingCompanyName.getSelectedItem();
		this.shippingCompanyName.setDataList(shippingCompanyNames);
		if (currValue != null)
			this.shippingCompanyName.setSelectedItem(currValue);
		// The 300-pixel width is applied only here, after the list is loaded. Before the first
		// load, the box has whatever size the component gives it by default.
		this.shippingCompanyName.setPreferredSize(new Dimension(300,20));
	}

	//--------------------------------------------------------------------
	private String getWarehouseName(int warehouseID) {
		// Warehouse name for an ID, or null when that ID was not loaded.
		String warehouseName= null;
		int i= warehouseIDs.indexOf(new Integer(warehouseID));
		if (i >= 0)
			warehouseName= (String)warehouseNames.elementAt(i);
		return warehouseName;
	}
		
	//--------------------------------------------------------------------
	private int getWarehouseID(String warehouseName) {
		// Used by getWhereClause to turn the chosen warehouse name into the WarehouseID it
		// compares against. An unmatched name gives 0.
		Integer warehouseID= new Integer(0);
		int i= warehouseNames.indexOf(warehouseName);
		if (i >= 0)
			warehouseID= (Integer)warehouseIDs.elementAt(i);
		return warehouseID.intValue();
	}
		
	//--------------------------------------------------------------------
	private void getWarehouses() throws Exception {
		// Same rebuild as for shipping companies, over tblWarehouse ordered by Name, with (0, "")
		// first.
		warehouseIDs.removeAllElements();
		warehouseNames.removeAllElements();
		warehouseIDs.addElement(new Integer(0));
		warehouseNames.addElement("");
		int warehouseID;
		String warehouseName;
		String query=  " select ID," +
		               "\t Name from" +
		               "\t tblWarehouse order by Name";
		try {
			ResultSet resultSet= Params.db_statement.executeQuery(query);
			while (resultSet.next()) {
				warehouseID= resultSet.getInt(1);
				warehouseName= resultSet.getString(2);
				if (warehouseName != null)
					warehouseName= warehouseName.trim();
				warehouseIDs.addElement(new Integer(warehouseID));
				warehouseNames.addElement(warehouseName);
			}
			resultSet.close();
		}
		catch (java.sql.SQLException ex) {
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}
		// The header warehouse box is refilled, keeps its selection, and is fixed at 300 pixels
		// wide.
		String currValue= (String)this.warehouseName.getSelectedItem();
		this.warehouseName.setDataList(warehouseNames);
		if (currValue != null)
			this.warehouseName.setSelectedItem(currValue);
		this.warehouseName.setPreferredSize(new Dimension(300,20));
	}

	//--------------------------------------------------------------------
	private String getProductDescription(int productID) {
		// Product description for an ID, or null when absent.
		String productDescription= null;
		int i= productIDs.indexOf(new Integer(productID));
		if (i >= 0)
			productDescription= (String)productDescriptions.elementAt(i);
		return productDescription;
	}
		
	//--------------------------------------------------------------------
	private int getProductID(String productDescription) {
		// The description itself is the key here, so two products with the same trimmed
		// description both resolve to the first one's ID.
		Integer productID= new Integer(0);
		int i= productDescriptions.indexOf(productDescription);
		if (i >= 0)
			productID= (Integer)productIDs.elementAt(i);
		return productID.intValue();
	}
		
	//--------------------------------------------------------------------
	private void getProducts() throws Exception {
		// Product lists are rebuilt with the blank sentinel first and then filled from
		// tblRawMaterialProduct ordered by Description.
		productIDs.removeAllElements();
		productDescriptions.removeAllElements();
		productIDs.addElement(new Integer(0));
		productDescriptions.addElement("");
		int productID;
		String productDescription;
		String query=  " select ID," +
		               "\t Description from" +
		               "\t tblRawMaterialProduct order by Description";
		try {
			ResultSet resultSet= Params.db_statement.executeQuery(query);
			while (resultSet.next()) {
				productID= resultSet.getInt(1);
				productDescription= resultSet.getString(2);
				if (productDescription != null)
					productDescription= productDescription.trim();
				productIDs.addElement(new Integer(productID));
				productDescriptions.addElement(productDescription);
			}
			resultSet.close();
		}
		catch (java.sql.SQLException ex) {
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}
		String currValue= (String)this.productDescription.getSelectedItem();
		this.productDescription.setDataList(productDescriptions);
		if (currValue != null)
			this.productDescription.setSelectedItem(currValue);
		// 700 pixels wide, the widest of the lookup boxes.
		this.productDescription.setPreferredSize(new Dimension(700,20));
	}

	//--------------------------------------------------------------------
	private String getSupplierName(int supplierID) {
		// Supplier name for an ID, or null when that ID is not in the loaded list.
		String supplierName= null;
		int i= supplierIDs.indexOf(new Integer(supplierID));
		if (i >= 0)
			supplierName= (String)supplierNames.elementAt(i);
		return supplierName;
	}
		
	//--------------------------------------------------------------------
	private int getSupplierID(String supplierName) {
		// Serves both supplier boxes: the header one for the order's SupplierID and the
		// product-tab one for the product-supplier subquery.
		Integer supplierID= new Integer(0);
		int i= supplierNames.indexOf(supplierName);
		if (i >= 0)
			supplierID= (Integer)supplierIDs.elementAt(i);
		return supplierID.intValue();
	}
		
	//--------------------------------------------------------------------
	private void getSuppliers() throws Exception {
		// Only rows whose SupplierType equals 4 are loaded, so a supplier of any other type cannot
		// be chosen in either supplier box.
		supplierIDs.removeAllElements();
		supplierNames.removeAllElements();
		supplierIDs.addElement(new Integer(0));
		supplierNames.addElement("");
		int supplierID;
		String supplierName;
		String query=  " select ID," +
		               "\t Name from" +
		               "\t tblSupplier where  SupplierType = 4 order by Name";
		try {
			ResultSet resultSet= Params.db_statement.executeQuery(query);
			while (resultSet.next()) {
				supplierID= resultSet.getInt(1);
				supplierName= resultSet.getString(2);
				if (supplierName != null)
					supplierName= supplierName.trim();
				supplierIDs.addElement(new Integer(supplierID));
				supplierNames.addElement(supplierName);
			}
			resultSet.close();
		}
		catch (java.sql.SQLException ex) {
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}
		// Both supplier boxes are handed the same supplierNames vector. Each keeps its own
		// previous selection, and both are 500 pixels wide.
		String currValue= (String)this.supplierName.getSelectedItem();
		this.supplierName.setDataList(supplierNames);
		if (currValue != null)
			this.supplierName.setSelectedItem(currValue);
		this.supplierName.setPreferredSize(new Dimension(500,20));
		currValue= (String)supplier.getSelectedItem();
		supplier.setDataList(supplierNames);
		if (currValue != null)
			supplier.setSelectedItem(currValue);
		supplier.setPreferredSize(new Dimension(500,20));
	}

	//--------------------------------------------------------------------
	private String getBrandName(int brandID) {
		// Brand name for an ID, or null when absent.
		String brandName= null;
		int i= brandIDs.indexOf(new Integer(brandID));
		if (i >= 0)
			brandName= (String)brandNames.elementAt(i);
		return brandName;
	}
		
	//--------------------------------------------------------------------
	private int getBrandID(String brandName) {
		// Brand name to BrandID for the product subquery; 0 when the name is not loaded.
		Integer brandID= new Integer(0);
		int i= brandNames.indexOf(brandName);
		if (i >= 0)
			brandID= (Integer)brandIDs.elementAt(i);
		return brandID.intValue();
	}
		
	//--------------------------------------------------------------------
	private void getBrands() throws Exception {
		// Brand lists are rebuilt like the others, from tblBrand ordered by Name.
		brandIDs.removeAllElements();
		brandNames.removeAllElements();
		brandIDs.addElement(new Integer(0));
		brandNames.addElement("");
		int brandID;
		String brandName;
		String query=  " select ID," +
		               "\t Name from" +
		               "\t tblBrand order by Name";
		try {
			ResultSet resultSet= Params.db_statement.executeQuery(query);
			while (resultSet.next()) {
				brandID= resultSet.getInt(1);
				brandName= resultSet.getString(2);
				if (brandName != null)
					brandName= brandName.trim();
				brandIDs.addElement(new Integer(brandID));
				brandNames.addElement(brandName);
			}
			resultSet.close();
		}
		catch (java.sql.SQLException ex) {
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}
		String currValue= (String)brand.getSelectedItem();
		brand.setDataList(brandNames);
		if (currValue != null)
			brand.setSelectedItem(currValue);
		// The brand box is the narrowest lookup, at 200 pixels.
		brand.setPreferredSize(new Dimension(200,20));
	}

	//--------------------------------------------------------------------
	public void loadDropdowns() {
		// Loads the lists in a fixed order inside one try. The first failure stops the sequence,
		// so every list after it keeps its previous contents. The error is shown in a modal dialog
		// over parentFrame instead of being passed to the caller.
		try {
			getShippingCompanies();
			getWarehouses();
			getProducts();
			getSuppliers();
			getBrands();
		}
		catch (Exception ex) {
			JOptionPane.showMessageDialog(parentFrame,
					ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}		
	}

	//--------------------------------------------------------------------
	public void init() {
		// Order matters here. The lists are loaded before clear, because clear selects index 0 in
		// each lookup box, and that entry is the blank sentinel the loaders add.
		purchaseOrderNumber.setFormatStyle((byte) 0);
		loadDropdowns();
		clear();
		// clear has already asked for focus on the number field; this later request moves it to
		// the warehouse box.
		warehouseName.requestFocus();
	}
	
	//--------------------------------------------------------------------
	public void clear() {
		// Puts every filter back to the value getWhereClause skips: empty text, index 0 in each
		// combo (the blank entry, or "=" for operators) and no date in any picker.
		purchaseOrderNumber.setText("");
		supplierName.setSelectedIndex(0);
		shippingCompanyName.setSelectedIndex(0);
		warehouseName.setSelectedIndex(0);
		anomaly.setSelectedIndex(0);
		warehouseReference.setText("");
		// Setting each operator box to index 0 makes JComboBox fire an action event, so its
		// listener also hides the matching "and:" label and To picker.
		placedWithSupplierDateValue.setSelectedIndex(0);
		placedWithSupplierDateFrom.setSelectedDate(null);
		placedWithSupplierDateTo.setSelectedDate(null);
		collectedByShippingCoDateValue.setSelectedIndex(0);
		collectedByShippingCoDateFrom.setSelectedDate(null);
		collectedByShippingCoDateTo.setSelectedDate(null);
		expectedDeliveryDateValue.setSelectedIndex(0);
		expectedDeliveryDateFrom.setSelectedDate(null);
		expectedDeliveryDateTo.setSelectedDate(null);
		deliveredToWarehouseDateValue.setSelectedIndex(0);
		deliveredToWarehouseDateFrom.setSelectedDate(null);
		deliveredToWarehouseDateTo.setSelectedDate(null);
		landedAtWarehouseDateValue.setSelectedIndex(0);
		landedAtWarehouseDateFrom.setSelectedDate(null);
		landedAtWarehouseDateTo.setSelectedDate(null);
		collected.setSelectedIndex(0);
		delivered.setSelectedIndex(0);
		landed.setSelectedIndex(0);

		// Product-tab fields are reset the same way, so getProductWhereClause finds nothing to
		// add.
		productCode.setText("");
		productDescription.setSelectedIndex(0);
		supplier.setSelectedIndex(0);
		brand.setSelectedIndex(0);
		// Focus ends on the number field, the first field of the header.
		purchaseOrderNumber.requestFocus();
	}

	//--------------------------------------------------------------------
	public void addKeyListener(KeyListener l) {
		// Overrides the panel's own addKeyListener. The listener is attached to each input field
		// and not to the panel, since key events go to the focused child. A field added to the
		// form later must also be registered here to reach l.
		purchaseOrderNumber.addKeyListener(l);
		supplierName.addKeyListener(l);
		shippingCompanyName.addKeyListener(l);
		warehouseName.addKeyListener(l);
		anomaly.addKeyListener(l);
		warehouseReference.addKeyListener(l);
		placedWithSupplierDateValue.addKeyListener(l);
		// Date pickers and their operator boxes are registered as well, including the To pickers
		// that are hidden unless between is chosen.
		placedWithSupplierDateFrom.addKeyListener(l);
		placedWithSupplierDateTo.addKeyListener(l);
		collectedByShippingCoDateValue.addKeyListener(l);
		collectedByShippingCoDateFrom.addKeyListener(l);
		collectedByShippingCoDateTo.addKeyListener(l);
		expectedDeliveryDateValue.addKeyListener(l);
		expectedDeliveryDateFrom.addKeyListener(l);
		expectedDeliveryDateTo.addKeyListener(l);
		deliveredToWarehouseDateValue.addKeyListener(l);
		deliveredToWarehouseDateFrom.addKeyListener(l);
		deliveredToWarehouseDateTo.addKeyListener(l);
		landedAtWarehouseDateValue.addKeyListener(l);
		landedAtWarehouseDateFrom.addKeyListener(l);
		landedAtWarehouseDateTo.addKeyListener(l);
		collected.addKeyListener(l);
		delivered.addKeyListener(l);
		landed.addKeyListener(l);
		
		// The product-tab fields get the listener too, so keys work in either tab.
		productCode.addKeyListener(l);
		productDescription.addKeyListener(l);
		supplier.addKeyListener(l);
		brand.addKeyListener(l);		
	}
	
	//--------------------------------------------------------------------
	public void requestFocus() {
		// Redirects a focus request on the panel to the purchase order number field.
		purchaseOrderNumber.requestFocus();
	}

	//--------------------------------------------------------------------
	public String getWhereClause() throws Exception {
		// whereClause stays null until the first filled field. Each later step either starts it
		// with " where " or appends " and ", so conditions are only ever combined with and.
		// Example: choosing only supplier ID 7 and warehouse ID 3 gives " where
		// tblRawMaterialPO.SupplierID = 7 and tblRawMaterialPO.WarehouseID = 3". With nothing
		// filled the method returns null.
		String whereClause= null;
		String placedWithSupplierDateSearch= null;
		String collectedByShippingCoDateSearch= null;
		String expectedDeliveryDateSearch= null;
		String deliveredToWarehouseDateSearch= null;
		String landedAtWarehouseDateSearch= null;
		
		// Text values are passed through StringManager.SQLStringFormat and wrapped in quotes. The
		// number is compared with =, so there is no partial match.
		if ( !purchaseOrderNumber.getText().equals("") ) {
			if (whereClause == null)
				whereClause= " where tblRawMaterialPO.PurchaseOrderNumber = '" + StringManager.SQLStringFormat(purchaseOrderNumber.getText()) + "'";
			else
				whereClause += " and tblRawMaterialPO.PurchaseOrderNumber = '" + StringManager.SQLStringFormat(purchaseOrderNumber.getText()) + "'";
		}
		// Index 0 is the blank entry. Any other choice is turned back into an ID through the
		// parallel vectors, so these filters compare IDs, not names.
		if ( supplierName.getSelectedIndex() != 0 ) {
			if (whereClause == null)
				whereClause= " where tblRawMaterialPO.SupplierID = " + getSupplierID((String)supplierName.getSelectedItem());
			else
				whereClause += " and tblRawMaterialPO.SupplierID = " + getSupplierID((String)supplierName.getSelectedItem());
		}
		// The shipping company name goes through the same ID lookup and compares against
		// ShippingCompanyID.
		if ( shippingCompanyName.getSelectedIndex() != 0 ) {
			if (whereClause == null)
				whereClause= " where tblRawMaterialPO.ShippingCompanyID = " + getShippingCompanyID((String)shippingCompanyName.getSelectedItem());
			else
				whereClause += " and tblRawMaterialPO.ShippingCompanyID = " + getShippingCompanyID((String)shippingCompanyName.getSelectedItem());
		}
		if ( warehouseName.getSelectedIndex() != 0 ) {
			if (whereClause == null)
				whereClause= " where tblRawMaterialPO.WarehouseID = " + getWarehouseID((String)warehouseName.getSelectedItem());
			else
				whereClause += " and tblRawMaterialPO.WarehouseID = " + getWarehouseID((String)warehouseName.getSelectedItem());
		}
		// Anomaly is compared as the character 'T' or 'F'. Yes (index 1) adds Anomaly = 'T', No
		// (index 2) adds 'F', and blank adds nothing.
		if (anomaly.getSelectedIndex() > 0) {
			if (anomaly.getSelectedIndex() == booleanValue_YES) {
				if (whereClause == null)
					whereClause= " where tblRawMaterialPO.Anomaly = 'T'";
				else
					whereClause += " and tblRawMaterialPO.Anomaly = 'T'";
			}
			else if (anomaly.getSelectedIndex() == booleanValue_NO) {
				if (whereClause == null)
					whereClause= " where tblRawMaterialPO.Anomaly = 'F'";
				else
					whereClause += " and tblRawMaterialPO.Anomaly = 'F'";
			}
		}
		// The warehouse reference, like the order number, is formatted, quoted and matched
		// exactly.
		if ( !warehouseReference.getText().equals("") ) {
			if (whereClause == null)
				whereClause= " where tblRawMaterialPO.WarehouseReference = '" + StringManager.SQLStringFormat(warehouseReference.getText()) + "'";
			else
				whereClause += " and tblRawMaterialPO.WarehouseReference = '" + StringManager.SQLStringFormat(warehouseReference.getText()) + "'";
		}
		// placed with supplier date
		if (placedWithSupplierDateValue.getSelectedIndex() == dateValue_BETWEEN) {
			// Between needs both pickers set; if either is empty, this date adds no condition at
			// all rather than an open-ended range. Each date goes into a LightDateField set up
			// with Params' display and database formats, and getDBQueryDate supplies the literal
			// placed in the SQL.
			if (placedWithSupplierDateFrom.getSelectedDate() != null && placedWithSupplierDateTo.getSelectedDate() != null) {
				LightDateField placedWithSupplierDtFrom= new LightDateField();
				placedWithSupplierDtFrom.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
				placedWithSupplierDtFrom.setDate(placedWithSupplierDateFrom.getSelectedDate());
		        LightDateField placedWithSupplierDtTo= new LightDateField();
				placedWithSupplierDtTo.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
				placedWithSupplierDtTo.setDate(placedWithSupplierDateTo.getSelectedDate());
				// SQL between includes both bounds, so a From and To on the same day matches that
				// day's value exactly.
				placedWithSupplierDateSearch= "tblRawMaterialPO.PlacedWithSupplierDate between " + placedWithSupplierDtFrom.getDBQueryDate() +
				                              " and " +  placedWithSupplierDtTo.getDBQueryDate();
				if (whereClause == null)
					whereClause = " where " + placedWithSupplierDateSearch;
				else
					whereClause = whereClause + " and " + placedWithSupplierDateSearch;
			}
		}
		else if (placedWithSupplierDateFrom.getSelectedDate() != null) {
			// Every other operator uses only the From date. The chain maps indexes 0 to 4 to =, <,
			// <=, >, >=. With no From date the filter is skipped, even if the To picker still
			// holds a date.
			LightDateField placedWithSupplierDt= new LightDateField();
			placedWithSupplierDt.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
			placedWithSupplierDt.setDate(placedWithSupplierDateFrom.getSelectedDate());
			if (placedWithSupplierDateValue.getSelectedIndex() == dateValue_EQUAL)
				placedWithSupplierDateSearch= "tblRawMaterialPO.PlacedWithSupplierDate = " + placedWithSupplierDt.getDBQueryDate();
			else if (placedWithSupplierDateValue.getSelectedIndex() == dateValue_LESS_THAN)
				placedWithSupplierDateSearch= "tblRawMaterialPO.PlacedWithSupplierDate < " + placedWithSupplierDt.getDBQueryDate();
			else if (placedWithSupplierDateValue.getSelectedIndex() == dateValue_LESS_THAN_OR_EQUAL)
				placedWithSupplierDateSearch= "tblRawMaterialPO.PlacedWithSupplierDate <= " + placedWithSupplierDt.getDBQueryDate();
			else if (placedWithSupplierDateValue.getSelectedIndex() == dateValue_GREATER_THAN)
				placedWithSupplierDateSearch= "tblRawMaterialPO.PlacedWithSupplierDate > " + placedWithSupplierDt.getDBQueryDate();
			else if (placedWithSupplierDateValue.getSelectedIndex() == dateValue_GREATER_THAN_OR_EQUAL)
				placedWithSupplierDateSearch= "tblRawMaterialPO.PlacedWithSupplierDate >= " + placedWithSupplierDt.getDBQueryDate();
			// The null check covers the case where no branch of the chain matched, which leaves
			// the search string null.
			if (placedWithSupplierDateSearch != null) {
				if (whereClause == null)
					whereClause = " where " + placedWithSupplierDateSearch;
				else
					whereClause = whereClause + " and " + placedWithSupplierDateSearch;
			}
		}
		// collected-by-shipping-co date
		if (collectedByShippingCoDateValue.getSelectedIndex() == dateValue_BETWEEN) {
			// Same range rule on CollectedByShippingCoDate. For example, between with a From date
			// and an empty To adds nothing for this column.
			if (collectedByShippingCoDateFrom.getSelectedDate() != null && collectedByShippingCoDateTo.getSelectedDate() != null) {
				LightDateField collectedByShippingCoDtFrom= new LightDateField();
				collectedByShippingCoDtFrom.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
				collectedByShippingCoDtFrom.setDate(collectedByShippingCoDateFrom.getSelectedDate());
		        LightDateField collectedByShippingCoDtTo= new LightDateField();
				collectedByShippingCoDtTo.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
				collectedByShippingCoDtTo.setDate(collectedByShippingCoDateTo.getSelectedDate());
				collectedByShippingCoDateSearch= "tblRawMaterialPO.CollectedByShippingCoDate between " + collectedByShippingCoDtFrom.getDBQueryDate() +
				                              " and " +  collectedByShippingCoDtTo.getDBQueryDate();
				if (whereClause == null)
					whereClause = " where " + collectedByShippingCoDateSearch;
				else
					whereClause = whereClause + " and " + collectedByShippingCoDateSearch;
			}
		}
		else if (collectedByShippingCoDateFrom.getSelectedDate() != null) {
			// Example: operator "<" with a From date gives
			// "tblRawMaterialPO.CollectedByShippingCoDate < " followed by that date's
			// getDBQueryDate literal.
			LightDateField collectedByShippingCoDt= new LightDateField();
			collectedByShippingCoDt.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
			collectedByShippingCoDt.setDate(collectedByShippingCoDateFrom.getSelectedDate());
			if (collectedByShippingCoDateValue.getSelectedIndex() == dateValue_EQUAL)
				collectedByShippingCoDateSearch= "tblRawMaterialPO.CollectedByShippingCoDate = " + collectedByShippingCoDt.getDBQueryDate();
			else if (collectedByShippingCoDateValue.getSelectedIndex() == dateValue_LESS_THAN)
				collectedByShippingCoDateSearch= "tblRawMaterialPO.CollectedByShippingCoDate < " + collectedByShippingCoDt.getDBQueryDate();
			else if (collectedByShippingCoDateValue.getSelectedIndex() == dateValue_LESS_THAN_OR_EQUAL)
				collectedByShippingCoDateSearch= "tblRawMaterialPO.CollectedByShippingCoDate <= " + collectedByShippingCoDt.getDBQueryDate();
			else if (collectedByShippingCoDateValue.getSelectedIndex() == dateValue_GREATER_THAN)
				collectedByShippingCoDateSearch= "tblRawMaterialPO.CollectedByShippingCoDate > " + collectedByShippingCoDt.getDBQueryDate();
			else if (collectedByShippingCoDateValue.getSelectedIndex() == dateValue_GREATER_THAN_OR_EQUAL)
				collectedByShippingCoDateSearch= "tblRawMaterialPO.CollectedByShippingCoDate >= " + collectedByShippingCoDt.getDBQueryDate();
			if (collectedByShippingCoDateSearch != null) {
				if (whereClause == null)
					whereClause = " where " + collectedByShippingCoDateSearch;
				else
					whereClause = whereClause + " and " + collectedByShippingCoDateSearch;
			}
		}
		// expected delivery date
		if (expectedDeliveryDateValue.getSelectedIndex() == dateValue_BETWEEN) {
			// Same range rule on ExpectedDeliveryDate, the only filter on that column.
			if (expectedDeliveryDateFrom.getSelectedDate() != null && expectedDeliveryDateTo.getSelectedDate() != null) {
				LightDateField expectedDeliveryDtFrom= new LightDateField();
				expectedDeliveryDtFrom.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
				expectedDeliveryDtFrom.setDate(expectedDeliveryDateFrom.getSelectedDate());
		        LightDateField expectedDeliveryDtTo= new LightDateField();
				expectedDeliveryDtTo.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
				expectedDeliveryDtTo.setDate(expectedDeliveryDateTo.getSelectedDate());
				expectedDeliveryDateSearch= "tblRawMaterialPO.ExpectedDeliveryDate between " + expectedDeliveryDtFrom.getDBQueryDate() +
				                              " and " +  expectedDeliveryDtTo.getDBQueryDate();
				if (whereClause == null)
					whereClause = " where " + expectedDeliveryDateSearch;
				else
					whereClause = whereClause + " and " + expectedDeliveryDateSearch;
			}
		}
		else if (expectedDeliveryDateFrom.getSelectedDate() != null) {
			// Single-date comparison on ExpectedDeliveryDate, chosen by operator index 0 to 4.
			LightDateField expectedDeliveryDt= new LightDateField();
			expectedDeliveryDt.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
			expectedDeliveryDt.setDate(expectedDeliveryDateFrom.getSelectedDate());
			if (expectedDeliveryDateValue.getSelectedIndex() == dateValue_EQUAL)
				expectedDeliveryDateSearch= "tblRawMaterialPO.ExpectedDeliveryDate = " + expectedDeliveryDt.getDBQueryDate();
			else if (expectedDeliveryDateValue.getSelectedIndex() == dateValue_LESS_THAN)
				expectedDeliveryDateSearch= "tblRawMaterialPO.ExpectedDeliveryDate < " + expectedDeliveryDt.getDBQueryDate();
			else if (expectedDeliveryDateValue.getSelectedIndex() == dateValue_LESS_THAN_OR_EQUAL)
				expectedDeliveryDateSearch= "tblRawMaterialPO.ExpectedDeliveryDate <= " + expectedDeliveryDt.getDBQueryDate();
			else if (expectedDeliveryDateValue.getSelectedIndex() == dateValue_GREATER_THAN)
				expectedDeliveryDateSearch= "tblRawMaterialPO.ExpectedDeliveryDate > " + expectedDeliveryDt.getDBQueryDate();
			else if (expectedDeliveryDateValue.getSelectedIndex() == dateValue_GREATER_THAN_OR_EQUAL)
				expectedDeliveryDateSearch= "tblRawMaterialPO.ExpectedDeliveryDate >= " + expectedDeliveryDt.getDBQueryDate();
			if (expectedDeliveryDateSearch != null) {
				if (whereClause == null)
					whereClause = " where " + expectedDeliveryDateSearch;
				else
					whereClause = whereClause + " and " + expectedDeliveryDateSearch;
			}
		}
		// delivered-to-warehouse date
		if (deliveredToWarehouseDateValue.getSelectedIndex() == dateValue_BETWEEN) {
			// Same range rule on DeliveredToWarehouseDate; the Delivered Yes/No test below is
			// added independently.
			if (deliveredToWarehouseDateFrom.getSelectedDate() != null && deliveredToWarehouseDateTo.getSelectedDate() != null) {
				LightDateField deliveredToWarehouseDtFrom= new LightDateField();
				deliveredToWarehouseDtFrom.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
				deliveredToWarehouseDtFrom.setDate(deliveredToWarehouseDateFrom.getSelectedDate());
		        LightDateField deliveredToWarehouseDtTo= new LightDateField();
				deliveredToWarehouseDtTo.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
				deliveredToWarehouseDtTo.setDate(deliveredToWarehouseDateTo.getSelectedDate());
				deliveredToWarehouseDateSearch= "tblRawMaterialPO.DeliveredToWarehouseDate between " + deliveredToWarehouseDtFrom.getDBQueryDate() +
				                              " and " +  deliveredToWarehouseDtTo.getDBQueryDate();
				if (whereClause == null)
					whereClause = " where " + deliveredToWarehouseDateSearch;
				else
					whereClause = whereClause + " and " + deliveredToWarehouseDateSearch;
			}
		}
		else if (deliveredToWarehouseDateFrom.getSelectedDate() != null) {
			// Single-date comparison on DeliveredToWarehouseDate.
			LightDateField deliveredToWarehouseDt= new LightDateField();
			deliveredToWarehouseDt.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
			deliveredToWarehouseDt.setDate(deliveredToWarehouseDateFrom.getSelectedDate());
			if (deliveredToWarehouseDateValue.getSelectedIndex() == dateValue_EQUAL)
				deliveredToWarehouseDateSearch= "tblRawMaterialPO.DeliveredToWarehouseDate = " + deliveredToWarehouseDt.getDBQueryDate();
			else if (deliveredToWarehouseDateValue.getSelectedIndex() == dateValue_LESS_THAN)
				deliveredToWarehouseDateSearch= "tblRawMaterialPO.DeliveredToWarehouseDate < " + deliveredToWarehouseDt.getDBQueryDate();
			else if (deliveredToWarehouseDateValue.getSelectedIndex() == dateValue_LESS_THAN_OR_EQUAL)
				deliveredToWarehouseDateSearch= "tblRawMaterialPO.DeliveredToWarehouseDate <= " + deliveredToWarehouseDt.getDBQueryDate();
			else if (deliveredToWarehouseDateValue.getSelectedIndex() == dateValue_GREATER_THAN)
				deliveredToWarehouseDateSearch= "tblRawMaterialPO.DeliveredToWarehouseDate > " + deliveredToWarehouseDt.getDBQueryDate();
			else if (deliveredToWarehouseDateValue.getSelectedIndex() == dateValue_GREATER_THAN_OR_EQUAL)
				deliveredToWarehouseDateSearch= "tblRawMaterialPO.DeliveredToWarehouseDate >= " + deliveredToWarehouseDt.getDBQueryDate();
			if (deliveredToWarehouseDateSearch != null) {
				if (whereClause == null)
					whereClause = " where " + deliveredToWarehouseDateSearch;
				else
					whereClause = whereClause + " and " + deliveredToWarehouseDateSearch;
			}
		}
		// landed-at-warehouse date
		if (landedAtWarehouseDateValue.getSelectedIndex() == dateValue_BETWEEN) {
			// Same range rule on LandedAtWarehouseDate.
			if (landedAtWarehouseDateFrom.getSelectedDate() != null && landedAtWarehouseDateTo.getSelectedDate() != null) {
				LightDateField landedAtWarehouseDtFrom= new LightDateField();
				landedAtWarehouseDtFrom.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
				landedAtWarehouseDtFrom.setDate(landedAtWarehouseDateFrom.getSelectedDate());
		        LightDateField landedAtWarehouseDtTo= new LightDateField();
				landedAtWarehouseDtTo.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
				landedAtWarehouseDtTo.setDate(landedAtWarehouseDateTo.getSelectedDate());
				landedAtWarehouseDateSearch= "tblRawMaterialPO.LandedAtWarehouseDate between " + landedAtWarehouseDtFrom.getDBQueryDate() +
				                              " and " +  landedAtWarehouseDtTo.getDBQueryDate();
				if (whereClause == null)
					whereClause = " where " + landedAtWarehouseDateSearch;
				else
					whereClause = whereClause + " and " + landedAtWarehouseDateSearch;
			}
		}
		else if (landedAtWarehouseDateFrom.getSelectedDate() != null) {
			// Single-date comparison on LandedAtWarehouseDate.
			LightDateField landedAtWarehouseDt= new LightDateField();
			landedAtWarehouseDt.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
			landedAtWarehouseDt.setDate(landedAtWarehouseDateFrom.getSelectedDate());
			if (landedAtWarehouseDateValue.getSelectedIndex() == dateValue_EQUAL)
				landedAtWarehouseDateSearch= "tblRawMaterialPO.LandedAtWarehouseDate = " + landedAtWarehouseDt.getDBQueryDate();
			else if (landedAtWarehouseDateValue.getSelectedIndex() == dateValue_LESS_THAN)
				landedAtWarehouseDateSearch= "tblRawMaterialPO.LandedAtWarehouseDate < " + landedAtWarehouseDt.getDBQueryDate();
			else if (landedAtWarehouseDateValue.getSelectedIndex() == dateValue_LESS_THAN_OR_EQUAL)
				landedAtWarehouseDateSearch= "tblRawMaterialPO.LandedAtWarehouseDate <= " + landedAtWarehouseDt.getDBQueryDate();
			else if (landedAtWarehouseDateValue.getSelectedIndex() == dateValue_GREATER_THAN)
				landedAtWarehouseDateSearch= "tblRawMaterialPO.LandedAtWarehouseDate > " + landedAtWarehouseDt.getDBQueryDate();
			else if (landedAtWarehouseDateValue.getSelectedIndex() == dateValue_GREATER_THAN_OR_EQUAL)
				landedAtWarehouseDateSearch= "tblRawMaterialPO.LandedAtWarehouseDate >= " + landedAtWarehouseDt.getDBQueryDate();
			if (landedAtWarehouseDateSearch != null) {
				if (whereClause == null)
					whereClause = " where " + landedAtWarehouseDateSearch;
				else
					whereClause = whereClause + " and " + landedAtWarehouseDateSearch;
			}
		}
		// Collected Yes requires a collected date to be present and No requires it to be null.
		// This tests presence only, whatever the collected date operator asks for.
		if (collected.getSelectedIndex() > 0) {
			if (collected.getSelectedIndex() == booleanValue_YES) {
				if (whereClause == null)
					whereClause= " where tblRawMaterialPO.CollectedByShippingCoDate is not null";
				else
					whereClause += " and tblRawMaterialPO.CollectedByShippingCoDate is not null";
			}
			else if (collected.getSelectedIndex() == booleanValue_NO) {
				if (whereClause == null)
					whereClause= " where tblRawMaterialPO.CollectedByShippingCoDate is null";
				else
					whereClause += " and tblRawMaterialPO.CollectedByShippingCoDate is null";
			}
		}
		// Delivered Yes/No tests DeliveredToWarehouseDate for a value or for null in the same way.
		if (delivered.getSelectedIndex() > 0) {
			if (delivered.getSelectedIndex() == booleanValue_YES) {
				if (whereClause == null)
					whereClause= " where tblRawMaterialPO.DeliveredToWarehouseDate is not null";
				else
					whereClause += " and tblRawMaterialPO.DeliveredToWarehouseDate is not null";
			}
			else if (delivered.getSelectedIndex() == booleanValue_NO) {
				if (whereClause == null)
					whereClause= " where tblRawMaterialPO.DeliveredToWarehouseDate is null";
				else
					whereClause += " and tblRawMaterialPO.DeliveredToWarehouseDate is null";
			}
		}
		// Landed Yes/No tests LandedAtWarehouseDate for a value or for null.
		if (landed.getSelectedIndex() > 0) {
			if (landed.getSelectedIndex() == booleanValue_YES) {
				if (whereClause == null)
					whereClause= " where tblRawMaterialPO.LandedAtWarehouseDate is not null";
				else
					whereClause += " and tblRawMaterialPO.LandedAtWarehouseDate is not null";
			}
			else if (landed.getSelectedIndex() == booleanValue_NO) {
				if (whereClause == null)
					whereClause= " where tblRawMaterialPO.LandedAtWarehouseDate is null";
				else
					whereClause += " and tblRawMaterialPO.LandedAtWarehouseDate is null";
			}
		}

		// products
		String productWhereClause= getProductWhereClause();
		// Product filters become a subquery. A purchase order qualifies when at least one of its
		// items, left-joined to its product, meets every product condition at once. Example: brand
		// ID 4 plus a product code must both hold for the same item, not for two different items.
		// Items with no product row have null product columns and fail any product condition.
		if (productWhereClause != null) {
			if (whereClause == null)
				whereClause= " where tblRawMaterialPO.ID in (select tblRawMaterialPOItem.RawMaterialPOID from tblRawMaterialPOItem left join tblRawMaterialProduct on tblRawMaterialProduct.ID = tblRawMaterialPOItem.RawMaterialProductID " + productWhereClause + ")";
			else
				whereClause += " and tblRawMaterialPO.ID in (select tblRawMaterialPOItem.RawMaterialPOID from tblRawMaterialPOItem left join tblRawMaterialProduct on tblRawMaterialProduct.ID = tblRawMaterialPOItem.RawMaterialProductID " + productWhereClause + ")";
		}
		// Starts with a space, or is null when no field yielded a condition.
		return whereClause;
	}

	//--------------------------------------------------------------------
	public String getProductWhereClause() throws Exception {
		// Builds conditions on tblRawMaterialProduct only, starting with " where " and joining
		// with " and ". It returns null when no product field is filled, and getWhereClause then
		// adds no subquery.
		String whereClause= null;
		// The product code is matched through tblRawMaterialProductSupplier, so a product
		// qualifies if that code is recorded for it under any supplier.
		if (!productCode.getText().equals("")) {
			if (whereClause == null)
				whereClause= " where tblRawMaterialProduct.ID in (select RawMaterialProductID from tblRawMaterialProductSupplier where ProductCode = '" + StringManager.SQLStringFormat(productCode.getText()) + "')";
			else
				whereClause += " and tblRawMaterialProduct.ID in (select RawMaterialProductID from tblRawMaterialProductSupplier where ProductCode = '" + StringManager.SQLStringFormat(productCode.getText()) + "')";
		}		
		// The chosen description is mapped to one product ID; with duplicate descriptions only the
		// first loaded ID is searched.
		if ( productDescription.getSelectedIndex() != 0 ) {
			if (whereClause == null)
				whereClause= " where tblRawMaterialProduct.ID = " + getProductID((String)productDescription.getSelectedItem());
			else
				whereClause += " and tblRawMaterialProduct.ID = " + getProductID((String)productDescription.getSelectedItem());
		}
		// The product-tab supplier selects products linked to that supplier in
		// tblRawMaterialProductSupplier. The header supplier box instead filters the purchase
		// order's own SupplierID.
		if ( supplier.getSelectedIndex() != 0 ) {
			if (whereClause == null)
				whereClause= " where tblRawMaterialProduct.ID in (select RawMaterialProductID from tblRawMaterialProductSupplier where SupplierID = " + getSupplierID((String)supplier.getSelectedItem()) + ")";
			else
				whereClause += " and tblRawMaterialProduct.ID in (select RawMaterialProductID from tblRawMaterialProductSupplier where SupplierID = " + getSupplierID((String)supplier.getSelectedItem()) + ")";
		}
		// Brand filters on the product's BrandID, using the ID looked up from the chosen brand
		// name.
		if ( brand.getSelectedIndex() != 0 ) {
			if (whereClause == null)
				whereClause= " where tblRawMaterialProduct.BrandID = " + getBrandID((String)brand.getSelectedItem());
			else
				whereClause += " and tblRawMaterialProduct.BrandID = " + getBrandID((String)brand.getSelectedItem());
		}
		// Null when no product field is filled; otherwise a where clause for use inside the item
		// subquery.
		return whereClause;
	}
	
}
