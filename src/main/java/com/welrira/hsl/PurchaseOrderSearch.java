/*
 * Builds a Swing search form for purchase orders and turns whatever the user fills in into a SQL
 * where clause. The constructor lays out a header of order fields, a Details tab of date,
 * reference and status filters, and a Product(s) tab of product filters. init then loads every
 * lookup list from the database through the Params statements, resets the form and sets focus.
 * Each id-backed list is held as a pair of parallel vectors of ids and display names, with a blank
 * entry of id 0 at position 0, so the name shown in a box maps back to the id written into the
 * query. Choosing a brand reloads the brand owner, category and variety lists for that brand, and
 * getWhereClause reads the fields in a fixed order, joining the clauses with and and nesting
 * getProductWhereClause as a subquery over order items.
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
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyListener;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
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

/**
 * A package-private JPanel that owns every search input as a field of its own. The inputs are
 * created in the field initialisers or in detailsPanel, arranged by setupPanel and its helpers,
 * filled by the get... loaders, reset by clear and read by getWhereClause and
 * getProductWhereClause, so a new filter has to be added in each of those places.
 */
class PurchaseOrderSearch extends JPanel {
	// Value for booleans list
	public static final String[]	booleanValues				= { "", "Yes", "No" };
	/**
	 * Positions in booleanValues. Index 0 is the blank entry and adds no filter; getWhereClause
	 * and getProductWhereClause compare the selected index with 1 and 2 to choose 'T' or 'F', or
	 * is not null or is null, so reordering the array changes what each choice searches for.
	 */
	public static final int			booleanValue_YES			= 1;
	public static final int			booleanValue_NO				= 2;

	/**
	 * Display strings matching the Yes and No entries of booleanValues.
	 */
	public static final String		booleanValue_YES_VAL		= "Yes";
	public static final String		booleanValue_NO_VAL			= "No";

	// Value for names list
	public static final String[]	matchingValues				= { "Starts with", "Contains", "Ends with" };
	/**
	 * Positions of the three entries in matchingValues.
	 */
	public static final int			matchingValue_STARTS_WITH	= 0;
	public static final int			matchingValue_CONTAINS		= 1;
	public static final int			matchingValue_ENDS_WITH		= 2;

	// Value for dates list
	public static final String[]	dateValues					= { "=", "<", "<=", ">", ">=", "between" };
	/**
	 * Positions in dateValues. The where clause builder compares each operator box's selected
	 * index with these, so index 0 (=) is what a From date gets when the operator is left at its
	 * default, and index 5 (between) is the only one that reads the To picker.
	 */
	public static final int			dateValue_EQUAL				= 0;
	public static final int			dateValue_LESS_THAN			= 1;
	public static final int			dateValue_LESS_THAN_OR_EQUAL	= 2;
	public static final int			dateValue_GREATER_THAN		= 3;
	public static final int			dateValue_GREATER_THAN_OR_EQUAL	= 4;
	public static final int			dateValue_BETWEEN			= 5;

	private Object					parent;
	/**
	 * Owner window for the error dialogs shown when a lookup load or a brand refresh fails.
	 */
	private JFrame					parentFrame;

	// Search criteria values
	private FormattedTextField		purchaseOrderNumber			= new FormattedTextField( 6 );
	/**
	 * Lookup boxes start with empty vectors and only get entries when the matching get... loader
	 * calls setDataList, so init or loadDropdowns must run before there is anything to select.
	 */
	private AutoCompleteComboBox	supplierName				= new AutoCompleteComboBox( new Vector(  ) );
	private AutoCompleteComboBox	shippingCompanyName			= new AutoCompleteComboBox( new Vector(  ) );
	private AutoCompleteComboBox	warehouseName				= new AutoCompleteComboBox( new Vector(  ) );
	/**
	 * Yes/No/blank filter built from booleanValues; position 0 adds no condition, Yes tests
	 * Anomaly = 'T' and No tests 'F'.
	 */
	private JComboBox				anomaly						= new JComboBox( booleanValues );
	private TextField				warehouseReference			= new TextField( 12 );

	/**
	 * Each date filter is a triple: an operator box over dateValues, a From picker used for every
	 * operator, and a To picker with its 'and:' label that are shown only for between. The pickers
	 * stay null until detailsPanel creates them, because they are built as anonymous subclasses
	 * overriding commitEdit.
	 */
	private JComboBox				placedWithSupplierDateValue	= new JComboBox( dateValues );
	private JDatePicker				placedWithSupplierDateFrom;
	private JLabel					placedWithSupplierDateToLabel	= new JLabel( "  and: " );
	private JDatePicker				placedWithSupplierDateTo;

	private JComboBox				collectedByShippingCoDateValue	= new JComboBox( dateValues );
	private JDatePicker				collectedByShippingCoDateFrom;
	private JLabel					collectedByShippingCoDateToLabel	= new JLabel( "  and: " );
	private JDatePicker				collectedByShippingCoDateTo;

	private JComboBox				expectedDeliveryDateValue	= new JComboBox( dateValues );
	private JDatePicker				expectedDeliveryDateFrom;
	private JLabel					expectedDeliveryDateToLabel	= new JLabel( "  and: " );
	private JDatePicker				expectedDeliveryDateTo;

	private JComboBox				deliveredToWarehouseDateValue	= new JComboBox( dateValues );
	private JDatePicker				deliveredToWarehouseDateFrom;
	private JLabel					deliveredToWarehouseDateToLabel	= new JLabel( "  and: " );
	private JDatePicker				deliveredToWarehouseDateTo;

	private JComboBox				landedAtWarehouseDateValue	= new JComboBox( dateValues );
	private JDatePicker				landedAtWarehouseDateFrom;
	private JLabel					landedAtWarehouseDateToLabel	= new JLabel( "  and: " );
	private JDatePicker				landedAtWarehouseDateTo;

	/**
	 * AAD number is matched exactly. Of the five Yes/No boxes below, collected, delivered and
	 * landed test whether a date column is set, while the two invoice boxes test 'T' or 'F' flag
	 * columns.
	 */
	private TextField				AADNumber					= new TextField( 10 );
	private JComboBox				collected					= new JComboBox( booleanValues );
	private JComboBox				delivered					= new JComboBox( booleanValues );
	private JComboBox				landed						= new JComboBox( booleanValues );
	private JComboBox				supplierInvoiceComplete		= new JComboBox( booleanValues );
	private JComboBox				transportInvoiceComplete	= new JComboBox( booleanValues );

	/**
	 * Product tab filters: the code is matched exactly, the rotation number goes through
	 * tblStockItem, and description and supplier are turned into ids through their parallel
	 * vectors.
	 */
	private TextField				productCode					= new TextField( 6 );
	private AutoCompleteComboBox	productDescription			= new AutoCompleteComboBox( new Vector(  ) );
	private AutoCompleteComboBox	supplier					= new AutoCompleteComboBox( new Vector(  ) );
	private JComboBox				inactive					= new JComboBox( booleanValues );
	private TextField				rotationNumber				= new TextField( 14 );

	/**
	 * Product detail lookups. Variety and variant are lists of plain strings, the id-backed boxes
	 * map names back to ids, and dutyType takes its entries from Duty.dutyTypes and uses the
	 * selected position itself as the id.
	 */
	private AutoCompleteComboBox	brand						= new AutoCompleteComboBox( new Vector(  ) );
	private AutoCompleteComboBox	brandOwner					= new AutoCompleteComboBox( new Vector(  ) );
	private AutoCompleteComboBox	productCategory				= new AutoCompleteComboBox( new Vector(  ) );
	private AutoCompleteComboBox	variety						= new AutoCompleteComboBox( new Vector(  ) );
	private AutoCompleteComboBox	variant						= new AutoCompleteComboBox( new Vector(  ) );
	private AutoCompleteComboBox	productLevel				= new AutoCompleteComboBox( new Vector(  ) );
	private AutoCompleteComboBox	palletType					= new AutoCompleteComboBox( new Vector(  ) );
	private AutoCompleteComboBox	dutyType					= new AutoCompleteComboBox( new Vector(  ) );
	/**
	 * These five text fields are matched with like '%text%', so any part of the stored value finds
	 * a product.
	 */
	private TextField				commodityCode				= new TextField( 15 );
	private TextField				bottleBarcode				= new TextField( 15 );
	private TextField				caseBarcode					= new TextField( 15 );
	private TextField				sageProductCodeBottle		= new TextField( 15 );
	private TextField				sageProductCodeCase			= new TextField( 15 );
	private JComboBox				legalDueDiligence			= new JComboBox( booleanValues );

	/**
	 * Parallel id/name vectors: element i of an ids vector belongs with element i of its names
	 * vector. Each loader clears both and adds id 0 with an empty name first, so position 0 in
	 * every box means no filter and a name not found maps back to 0.
	 */
	private Vector<Integer>			shippingCompanyIDs			= new Vector<Integer>(  );
	private Vector<String>			shippingCompanyNames		= new Vector<String>(  );
	private Vector<Integer>			warehouseIDs				= new Vector<Integer>(  );
	private Vector<String>			warehouseNames				= new Vector<String>(  );
	private Vector<Integer>			productIDs					= new Vector<Integer>(  );
	private Vector<String>			productDescriptions			= new Vector<String>(  );
	private Vector<Integer>			supplierIDs					= new Vector<Integer>(  );
	private Vector<String>			supplierNames				= new Vector<String>(  );
	private Vector<Integer>			brandIDs					= new Vector<Integer>(  );
	private Vector<String>			brandNames					= new Vector<String>(  );
	private Vector<Integer>			brandOwnerIDs				= new Vector<Integer>(  );
	private Vector<String>			brandOwnerNames				= new Vector<String>(  );
	private Vector<Integer>			productCategoryIDs			= new Vector<Integer>(  );
	private Vector<String>			productCategoryNames		= new Vector<String>(  );
	/**
	 * Varieties and variants come straight from tblProduct columns and have no ids; position 0 is
	 * the empty string added by the loader.
	 */
	private Vector<String>			varieties					= new Vector<String>(  );
	private Vector<String>			variants					= new Vector<String>(  );
	private Vector<Integer>			productLevelIDs				= new Vector<Integer>(  );
	private Vector<String>			productLevelNames			= new Vector<String>(  );
	private Vector<Integer>			palletTypeIDs				= new Vector<Integer>(  );
	private Vector<String>			palletTypeNames				= new Vector<String>(  );

	/**
	 * Brand position the dependent lists were last refreshed for. Both brand listeners compare the
	 * selected index with it and update it before reloading, so when one selection change produces
	 * both an action event and an item event only the first does the database reload.
	 */
	private int						currentBrandIndex			= 0;

	/**
	 * Stores the owners and builds the whole form; no database access happens here, so the lookup
	 * boxes stay empty until init or loadDropdowns is called.
	 */
	PurchaseOrderSearch( final Object parent, final JFrame parentFrame ) {
		this.parent = parent;
		this.parentFrame = parentFrame;
		setupPanel (  );
	}

	/**
	 * Builds the header of number, supplier, shipping company, anomaly, warehouse and reference,
	 * then the tabbed pane below it. Labels and fields sit in alternating FlowLayout rows stacked
	 * in a vertical Box, so each label row lines up over the field row that follows it.
	 */
	private void setupPanel (  ) {
		// Set some panel properties
		supplierName.setEditable( true );
		supplierName.setBackground( Color.white );
		supplierName.setStrict( true );
		shippingCompanyName.setEditable( true );
		shippingCompanyName.setBackground( Color.white );
		shippingCompanyName.setStrict( true );
		warehouseName.setEditable( true );
		warehouseName.setBackground( Color.white );
		warehouseName.setStrict( true );
		anomaly.setBackground( Color.white );
		warehouseReference.setBackground( Color.white );

		// Add objects to panel
		JPanel row0Panel = new JPanel (  );
		// Label rows use zero gaps and a 5-pixel side border, while field rows use a 5-pixel
		// horizontal gap, which FlowLayout also leaves before the first component; that lines each
		// label up with the left edge of its field.
		row0Panel.setLayout( new FlowLayout( FlowLayout.LEFT, 0, 0 ) );
		row0Panel.add( new JLabel( "Number:" ) );
		// Labels made of spaces are spacers: their widths push the next label over the next field,
		// so changing a field's width means adjusting the spacer above it.
		row0Panel.add( new JLabel( "          " ) );
		row0Panel.add( new JLabel( "Supplier:" ) );
		row0Panel.setBorder( new EmptyBorder( 0, 5, 0, 5 ) );

		JPanel row1Panel = new JPanel (  );
		row1Panel.setLayout( new FlowLayout( FlowLayout.LEFT, 5, 0 ) );
		row1Panel.add( purchaseOrderNumber );
		row1Panel.add( supplierName );

		JPanel row2Panel = new JPanel (  );
		row2Panel.setLayout( new FlowLayout( FlowLayout.LEFT, 0, 0 ) );
		row2Panel.add( new JLabel( "Shipping company:" ) );
		// The long run of spaces places the Anomaly label over the anomaly box, which sits after
		// the shipping company box that getShippingCompanies widens to 500 pixels.
		row2Panel.add( new JLabel(
					  "                                                                                                                                            " ) );
		row2Panel.add( new JLabel( "Anomaly:" ) );
		row2Panel.setBorder( new EmptyBorder( 0, 5, 0, 5 ) );

		JPanel row3Panel = new JPanel (  );
		row3Panel.setLayout( new FlowLayout( FlowLayout.LEFT, 5, 0 ) );
		row3Panel.add( shippingCompanyName );
		row3Panel.add( new JLabel( "     " ) );
		row3Panel.add( anomaly );

		JPanel row4Panel = new JPanel (  );
		row4Panel.setLayout( new FlowLayout( FlowLayout.LEFT, 0, 0 ) );
		row4Panel.add( new JLabel( "Warehouse:" ) );
		// Spacer that carries the Reference label past the warehouse box, which getWarehouses
		// widens to 300 pixels.
		row4Panel.add( new JLabel(
					  "                                                                                      " ) );
		row4Panel.add( new JLabel( "Reference:" ) );
		row4Panel.setBorder( new EmptyBorder( 0, 5, 0, 5 ) );

		JPanel row5Panel = new JPanel (  );
		row5Panel.setLayout( new FlowLayout( FlowLayout.LEFT, 5, 0 ) );
		row5Panel.add( warehouseName );
		row5Panel.add( new JLabel( "     " ) );
		row5Panel.add( warehouseReference );

		Box titleBox1 = Box.createVerticalBox (  );
		titleBox1.add( row0Panel );
		// Struts of 2 pixels keep a label close to its field, and struts of 5 pixels separate one
		// label/field pair from the next.
		titleBox1.add( Box.createVerticalStrut( 2 ) );
		titleBox1.add( row1Panel );
		titleBox1.add( Box.createVerticalStrut( 5 ) );
		titleBox1.add( row2Panel );
		titleBox1.add( Box.createVerticalStrut( 2 ) );
		titleBox1.add( row3Panel );
		titleBox1.add( Box.createVerticalStrut( 5 ) );
		titleBox1.add( row4Panel );
		titleBox1.add( Box.createVerticalStrut( 2 ) );
		titleBox1.add( row5Panel );
		titleBox1.add( Box.createVerticalStrut( 5 ) );

		JPanel titlePanel = new JPanel (  );
		// Wrapping the Box in a left FlowLayout keeps it at its preferred size instead of
		// stretching it across the panel.
		titlePanel.setLayout( new FlowLayout( FlowLayout.LEFT, 0, 0 ) );
		titlePanel.add( titleBox1 );

		JPanel detailsPanel = new JPanel(  );
		// This local header holder is what goes at the top of this panel in the add call below.
		detailsPanel.setLayout( new BorderLayout(  ) );
		detailsPanel.add( titlePanel, BorderLayout.NORTH );

		// Create tabs
		JTabbedPane purchaseOrderPane = new JTabbedPane (  );
		// Here detailsPanel( ) calls the method that builds the date and status tab; it is not the
		// local variable of the same name holding the header.
		purchaseOrderPane.add( "Details", detailsPanel(  ) );
		purchaseOrderPane.add( "Product(s)", productsPanel(  ) );

		// 10-pixel vertical gap between the header and the tabs.
		setLayout( new BorderLayout( 0, 10 ) );
		add( detailsPanel, BorderLayout.NORTH );
		add( purchaseOrderPane, BorderLayout.CENTER );
		setBorder( new EmptyBorder( 5, 5, 5, 5 ) );
	}

	/**
	 * Builds the Details tab: it creates the ten date pickers, wires each operator box to show or
	 * hide its To picker, and lays eleven label rows beside eleven field rows. It has to run
	 * before clear or addKeyListener, which call methods on the pickers it assigns.
	 */
	private JPanel detailsPanel (  ) {
		// Set some panel properties
		collected.setPreferredSize( new Dimension( 50, 20 ) );
		delivered.setPreferredSize( new Dimension( 50, 20 ) );
		landed.setPreferredSize( new Dimension( 50, 20 ) );
		supplierInvoiceComplete.setPreferredSize( new Dimension( 50, 20 ) );
		transportInvoiceComplete.setPreferredSize( new Dimension( 50, 20 ) );
		// Operator boxes are not editable, so the selected index is one of the dateValues
		// positions tested in getWhereClause; they take a fresh JPanel's background colour rather
		// than the white used by the text boxes.
		placedWithSupplierDateValue.setEditable( false);
		placedWithSupplierDateValue.setBackground( new JPanel(  ).getBackground(  ) );
		placedWithSupplierDateValue.setPreferredSize( new Dimension( 70, 20 ) );
		// Shows the 'and:' label and the To picker only for between. clear sets index 0, and a
		// JComboBox selection call fires an action event, so a reset also hides them.
		placedWithSupplierDateValue.addActionListener( new ActionListener(  ) {
				@Override
                public void actionPerformed( final ActionEvent ae ) {
					if ( placedWithSupplierDateValue.getSelectedIndex(  ) == dateValue_BETWEEN ) {
						placedWithSupplierDateToLabel.setVisible( true );
						placedWithSupplierDateTo.setVisible( true );
					} else {
						placedWithSupplierDateToLabel.setVisible( false );
						placedWithSupplierDateTo.setVisible( false );
					}
				}
			} );
		// The From picker overrides commitEdit: when the typed date leaves out the month or the
		// year, that part is filled from Params.getCurrentDate before the picker's own commit
		// runs, so typing only a day gives that day in the current month and year.
		placedWithSupplierDateFrom = new JDatePicker(  ) {
				@Override
                public void commitEdit(   ) {
					// Make sure month and year are both set
					if ( !dateModel.isSet( Calendar.MONTH ) ) {

						// A failure while filling one part is swallowed so the commit below still
						// runs with whatever the model holds.
						try {
							dateModel.set( Calendar.MONTH,
										   Params.getCurrentDate(  ).get( Calendar.MONTH ) );
						} catch ( Exception e ) {
						}
					}

					if ( !dateModel.isSet( Calendar.YEAR ) ) {

						try {
							dateModel.set( Calendar.YEAR,
										   Params.getCurrentDate(  ).get( Calendar.YEAR ) );
						} catch ( Exception e ) {
						}
					}

					// Called last so the parent commits the model after the missing parts are
					// filled.
					super.commitEdit(  );
				}
			};
		placedWithSupplierDateFrom.setPreferredSize( new Dimension( 110, 20 ) );
		placedWithSupplierDateFrom.setEditable( true );
		// Same completion rule for the To picker, which getWhereClause reads only when the
		// operator is between.
		placedWithSupplierDateTo = new JDatePicker(  ) {
				@Override
                public void commitEdit(   ) {
					// Make sure month and year are both set
					if ( !dateModel.isSet( Calendar.MONTH ) ) {

						try {
							dateModel.set( Calendar.MONTH,
										   Params.getCurrentDate(  ).get( Calendar.MONTH ) );
						} catch ( Exception e ) {
						}
					}

					if ( !dateModel.isSet( Calendar.YEAR ) ) {

						try {
							dateModel.set( Calendar.YEAR,
										   Params.getCurrentDate(  ).get( Calendar.YEAR ) );
						}

						catch ( Exception e ) {
						}
					}

					super.commitEdit(  );
				}
			};
		placedWithSupplierDateTo.setPreferredSize( new Dimension( 110, 20 ) );
		placedWithSupplierDateTo.setEditable( true );

		// Collected-by-shipping-company date filter, wired the same way as the placed date: a
		// read-only operator box, a listener toggling the To picker, and two pickers that complete
		// a partial date from the current date before committing.
		collectedByShippingCoDateValue.setEditable( false );
		collectedByShippingCoDateValue.setBackground( new JPanel(  ).getBackground(  ) );
		collectedByShippingCoDateValue.setPreferredSize( new Dimension( 70, 20 ) );
		collectedByShippingCoDateValue.addActionListener( new ActionListener(  ) {
			@Override
			public void actionPerformed( final ActionEvent ae ) {

				if ( collectedByShippingCoDateValue.getSelectedIndex(  ) == dateValue_BETWEEN ) {
					collectedByShippingCoDateToLabel.setVisible( true );
					collectedByShippingCoDateTo.setVisible( true );
				} else {
					collectedByShippingCoDateToLabel.setVisible( false );
					collectedByShippingCoDateTo.setVisible( false );
				}
			}
		} );
		collectedByShippingCoDateFrom = new JDatePicker(  ) {
			@Override
			public void commitEdit(   ) {
					// Make sure month and year are both set
					if ( !dateModel.isSet( Calendar.MONTH ) ) {

						try {
							dateModel.set( Calendar.MONTH,
										   Params.getCurrentDate(  ).get( Calendar.MONTH ) );
						} catch ( Exception e ) {
						}
					}

					if ( !dateModel.isSet( Calendar.YEAR ) ) {

						try {
							dateModel.set( Calendar.YEAR,
										   Params.getCurrentDate(  ).get( Calendar.YEAR ) );
						} catch ( Exception e ) {
						}
					}

				super.commitEdit(  );
			}
		};
		collectedByShippingCoDateFrom.setPreferredSize( new Dimension( 110, 20 ) );
		collectedByShippingCoDateFrom.setEditable( true);
		collectedByShippingCoDateTo = new JDatePicker(  ) {
			@Override
			public void commitEdit(   ) {
					// Make sure month and year are both set
					if ( !dateModel.isSet( Calendar.MONTH ) ) {

						try {
							dateModel.set( Calendar.MONTH,
										   Params.getCurrentDate(  ).get( Calendar.MONTH ) );
						} catch ( Exception e ) {
						}
					}

					if ( !dateModel.isSet( Calendar.YEAR ) ) {

						try {
							dateModel.set( Calendar.YEAR,
										   Params.getCurrentDate(  ).get( Calendar.YEAR ) );
						} catch ( Exception e ) {
						}
					}

				super.commitEdit(  );
			}
		};
		collectedByShippingCoDateTo.setPreferredSize( new Dimension( 110, 20 ) );
		collectedByShippingCoDateTo.setEditable( true );

		// Expected delivery date filter, built the same way as the two above.
		expectedDeliveryDateValue.setEditable( false );
		expectedDeliveryDateValue.setBackground( new JPanel(  ).getBackground(  ) );
		expectedDeliveryDateValue.setPreferredSize( new Dimension( 70, 20 ) );
		expectedDeliveryDateValue.addActionListener( new ActionListener(  ) {
			@Override
			public void actionPerformed( final ActionEvent ae ) {

				if ( expectedDeliveryDateValue.getSelectedIndex(  ) == dateValue_BETWEEN ) {
					expectedDeliveryDateToLabel.setVisible( true );
					expectedDeliveryDateTo.setVisible( true );
				} else {
					expectedDeliveryDateToLabel.setVisible( false );
					expectedDeliveryDateTo.setVisible( false );
				}
			}
		} );
		expectedDeliveryDateFrom = new JDatePicker(  ) {
			@Override
			public void commitEdit(   ) {
					// Make sure month and year are both set
					if ( !dateModel.isSet( Calendar.MONTH ) ) {

						try {
							dateModel.set( Calendar.MONTH,
										   Params.getCurrentDate(  ).get( Calendar.MONTH ) );
						} catch ( Exception e ) {
						}
					}

					if ( !dateModel.isSet( Calendar.YEAR ) ) {

						try {
							dateModel.set( Calendar.YEAR,
										   Params.getCurrentDate(  ).get( Calendar.YEAR ) );
						} catch ( Exception e ) {
						}
					}

				super.commitEdit(  );
			}
		};
		expectedDeliveryDateFrom.setPreferredSize( new Dimension( 110, 20 ) );
		expectedDeliveryDateFrom.setEditable( true );
		expectedDeliveryDateTo = new JDatePicker(  ) {
			@Override
			public void commitEdit(   ) {
					// Make sure month and year are both set
					if ( !dateModel.isSet( Calendar.MONTH ) ) {

						try {
							dateModel.set( Calendar.MONTH,
										   Params.getCurrentDate(  ).get( Calendar.MONTH ) );
						} catch ( Exception e ) {
						}
					}

					if ( !dateModel.isSet( Calendar.YEAR ) ) {

						try {
							dateModel.set( Calendar.YEAR,
										   Params.getCurrentDate(  ).get( Calendar.YEAR ) );
						} catch ( Exception e ) {
						}
					}

				super.commitEdit(  );
			}
		};
		expectedDeliveryDateTo.setPreferredSize( new Dimension( 110, 20 ) );
		expectedDeliveryDateTo.setEditable( true );

		// Delivered-to-warehouse date filter, built the same way; the delivered Yes/No box tests
		// the same column for being set or null.
		deliveredToWarehouseDateValue.setEditable( false );
		deliveredToWarehouseDateValue.setBackground( new JPanel(  ).getBackground(  ) );
		deliveredToWarehouseDateValue.setPreferredSize( new Dimension( 70, 20 ) );
		deliveredToWarehouseDateValue.addActionListener( new ActionListener(  ) {
			@Override
			public void actionPerformed( final ActionEvent ae ) {

				if ( deliveredToWarehouseDateValue.getSelectedIndex(  ) == dateValue_BETWEEN ) {
					deliveredToWarehouseDateToLabel.setVisible( true );
					deliveredToWarehouseDateTo.setVisible( true );
				} else {
					deliveredToWarehouseDateToLabel.setVisible( false );
					deliveredToWarehouseDateTo.setVisible( false );
				}
			}
		} );
		deliveredToWarehouseDateFrom = new JDatePicker(  ) {
			@Override
			public void commitEdit(   ) {
					// Make sure month and year are both set
					if ( !dateModel.isSet( Calendar.MONTH ) ) {

						try {
							dateModel.set( Calendar.MONTH,
										   Params.getCurrentDate(  ).get( Calendar.MONTH ) );
						} catch ( Exception e ) {
						}
					}

					if ( !dateModel.isSet( Calendar.YEAR ) ) {

						try {
							dateModel.set( Calendar.YEAR,
										   Params.getCurrentDate(  ).get( Calendar.YEAR ) );
						} catch ( Exception e ) {
						}
					}

				super.commitEdit(  );
			}
		};
		deliveredToWarehouseDateFrom.setPreferredSize( new Dimension( 110, 20 ) );
		deliveredToWarehouseDateFrom.setEditable( true);
		deliveredToWarehouseDateTo = new JDatePicker(  ) {
			@Override
			public void commitEdit(   ) {
					// Make sure month and year are both set
					if ( !dateModel.isSet( Calendar.MONTH ) ) {

						try {
							dateModel.set( Calendar.MONTH,
										   Params.getCurrentDate(  ).get( Calendar.MONTH ) );
						} catch ( Exception e ) {
						}
					}

					if ( !dateModel.isSet( Calendar.YEAR ) ) {

						try {
							dateModel.set( Calendar.YEAR,
										   Params.getCurrentDate(  ).get( Calendar.YEAR ) );
						} catch ( Exception e ) {
						}
					}

				super.commitEdit(  );
			}
		};
		deliveredToWarehouseDateTo.setPreferredSize( new Dimension( 110, 20 ) );
		deliveredToWarehouseDateTo.setEditable( true );

		// Landed-at-warehouse date filter, built the same way; the landed Yes/No box tests the
		// same column.
		landedAtWarehouseDateValue.setEditable( false );
		landedAtWarehouseDateValue.setBackground( new JPanel(  ).getBackground(  ) );
		landedAtWarehouseDateValue.setPreferredSize( new Dimension( 70, 20 ) );
		landedAtWarehouseDateValue.addActionListener( new ActionListener(  ) {
			@Override
			public void actionPerformed( final ActionEvent ae ) {

				if ( landedAtWarehouseDateValue.getSelectedIndex(  ) == dateValue_BETWEEN ) {
					landedAtWarehouseDateToLabel.setVisible( true );
					landedAtWarehouseDateTo.setVisible( true );
				} else {
					landedAtWarehouseDateToLabel.setVisible( false );
					landedAtWarehouseDateTo.setVisible( false );
				}
			}
		} );
		landedAtWarehouseDateFrom = new JDatePicker(  ) {
			@Override
			public void commitEdit(   ) {
					// Make sure month and year are both set
					if ( !dateModel.isSet( Calendar.MONTH ) ) {

						try {
							dateModel.set( Calendar.MONTH,
										   Params.getCurrentDate(  ).get( Calendar.MONTH ) );
						} catch ( Exception e ) {
						}
					}

					if ( !dateModel.isSet( Calendar.YEAR ) ) {

						try {
							dateModel.set( Calendar.YEAR,
										   Params.getCurrentDate(  ).get( Calendar.YEAR ) );
						} catch ( Exception e ) {
						}
					}

				super.commitEdit(  );
			}
		};
		landedAtWarehouseDateFrom.setPreferredSize( new Dimension( 110, 20 ) );
		landedAtWarehouseDateFrom.setEditable( true);
		landedAtWarehouseDateTo = new JDatePicker(  ) {
			@Override
			public void commitEdit(   ) {
					// Make sure month and year are both set
					if ( !dateModel.isSet( Calendar.MONTH ) ) {

						try {
							dateModel.set( Calendar.MONTH,
										   Params.getCurrentDate(  ).get( Calendar.MONTH ) );
						} catch ( Exception e ) {
						}
					}

					if ( !dateModel.isSet( Calendar.YEAR ) ) {

						try {
							dateModel.set( Calendar.YEAR,
										   Params.getCurrentDate(  ).get( Calendar.YEAR ) );
						} catch ( Exception e ) {
						}
					}

				super.commitEdit(  );
			}
		};
		landedAtWarehouseDateTo.setPreferredSize( new Dimension( 110, 20 ) );
		landedAtWarehouseDateTo.setEditable( true );

		// Add components
		JPanel placedWithSupplierDatePanel = new JPanel(  );
		// Each date row holds operator, spacer, From, 'and:' and To in this order; FlowLayout
		// skips hidden components, so without between the row shows only the operator and the From
		// picker.
		placedWithSupplierDatePanel.setLayout( new FlowLayout( FlowLayout.LEFT, 0, 0 ) );
		placedWithSupplierDatePanel.add( placedWithSupplierDateValue );
		placedWithSupplierDatePanel.add( new JLabel( "  " ) );
		placedWithSupplierDatePanel.add( placedWithSupplierDateFrom );
		placedWithSupplierDatePanel.add( placedWithSupplierDateToLabel );
		placedWithSupplierDatePanel.add( placedWithSupplierDateTo );

		JPanel collectedByShippingCoDatePanel = new JPanel(  );
		collectedByShippingCoDatePanel.setLayout( new FlowLayout( FlowLayout.LEFT, 0, 0 ) );
		collectedByShippingCoDatePanel.add( collectedByShippingCoDateValue );
		collectedByShippingCoDatePanel.add( new JLabel( "  " ) );
		collectedByShippingCoDatePanel.add( collectedByShippingCoDateFrom );
		collectedByShippingCoDatePanel.add( collectedByShippingCoDateToLabel );
		collectedByShippingCoDatePanel.add( collectedByShippingCoDateTo );

		JPanel expectedDeliveryDatePanel = new JPanel(  );
		expectedDeliveryDatePanel.setLayout( new FlowLayout( FlowLayout.LEFT, 0, 0 ) );
		expectedDeliveryDatePanel.add( expectedDeliveryDateValue );
		expectedDeliveryDatePanel.add( new JLabel( "  " ) );
		expectedDeliveryDatePanel.add( expectedDeliveryDateFrom );
		expectedDeliveryDatePanel.add( expectedDeliveryDateToLabel );
		expectedDeliveryDatePanel.add( expectedDeliveryDateTo );

		JPanel deliveredToWarehouseDatePanel = new JPanel(  );
		deliveredToWarehouseDatePanel.setLayout( new FlowLayout( FlowLayout.LEFT, 0, 0 ) );
		deliveredToWarehouseDatePanel.add( deliveredToWarehouseDateValue );
		deliveredToWarehouseDatePanel.add( new JLabel( "  " ) );
		deliveredToWarehouseDatePanel.add( deliveredToWarehouseDateFrom );
		deliveredToWarehouseDatePanel.add( deliveredToWarehouseDateToLabel );
		deliveredToWarehouseDatePanel.add( deliveredToWarehouseDateTo );

		JPanel landedAtWarehouseDatePanel = new JPanel(  );
		landedAtWarehouseDatePanel.setLayout( new FlowLayout( FlowLayout.LEFT, 0, 0 ) );
		landedAtWarehouseDatePanel.add( landedAtWarehouseDateValue );
		landedAtWarehouseDatePanel.add( new JLabel( "  " ) );
		landedAtWarehouseDatePanel.add( landedAtWarehouseDateFrom );
		landedAtWarehouseDatePanel.add( landedAtWarehouseDateToLabel );
		landedAtWarehouseDatePanel.add( landedAtWarehouseDateTo );

		JPanel AADNumberPanel = new JPanel(  );
		// Single fields are wrapped in left-aligned FlowLayout panels so the GridLayout cell does
		// not stretch them to the full cell width.
		AADNumberPanel.setLayout( new FlowLayout( FlowLayout.LEFT, 0, 0 ) );
		AADNumberPanel.add( AADNumber );

		JPanel collectedPanel = new JPanel(  );
		collectedPanel.setLayout( new FlowLayout( FlowLayout.LEFT, 0, 0 ) );
		collectedPanel.add( collected );

		JPanel deliveredPanel = new JPanel(  );
		deliveredPanel.setLayout( new FlowLayout( FlowLayout.LEFT, 0, 0 ) );
		deliveredPanel.add( delivered );

		JPanel landedPanel = new JPanel(  );
		landedPanel.setLayout( new FlowLayout( FlowLayout.LEFT, 0, 0 ) );
		landedPanel.add( landed );

		JPanel supplierInvoiceCompletePanel = new JPanel(  );
		supplierInvoiceCompletePanel.setLayout( new FlowLayout( FlowLayout.LEFT, 0, 0 ) );
		supplierInvoiceCompletePanel.add( supplierInvoiceComplete );

		JPanel transportInvoiceCompletePanel = new JPanel(  );
		transportInvoiceCompletePanel.setLayout( new FlowLayout( FlowLayout.LEFT, 0, 0 ) );
		transportInvoiceCompletePanel.add( transportInvoiceComplete );

		JPanel labelsPanel = new JPanel(  );
		// The labels grid and the fields grid both have 11 rows, and the label added in position n
		// names the field row added in position n below, so a new filter must be added to both
		// lists at the same place. The two grids use different vertical gaps, 7 and 3 pixels, and
		// changing either shifts how the labels line up with their fields.
		labelsPanel.setLayout( new GridLayout( 11, 0, 0, 7 ) );
		labelsPanel.add( new JLabel( "Placed date: " ) );
		labelsPanel.add( new JLabel( "Collected date: " ) );
		labelsPanel.add( new JLabel( "Expected delivery date: " ) );
		labelsPanel.add( new JLabel( "Delivered date: " ) );
		labelsPanel.add( new JLabel( "Landed date: " ) );
		labelsPanel.add( new JLabel( "AAD number: " ) );
		labelsPanel.add( new JLabel( "Collected: " ) );
		labelsPanel.add( new JLabel( "Delivered: " ) );
		labelsPanel.add( new JLabel( "Landed: " ) );
		labelsPanel.add( new JLabel( "Supplier invoice complete: " ) );
		labelsPanel.add( new JLabel( "Transport invoice complete: " ) );

		JPanel fieldsPanel = new JPanel(  );
		// A column count of 0 lets GridLayout size by rows: 11 rows in one column.
		fieldsPanel.setLayout( new GridLayout( 11, 0, 0, 3 ) );
		fieldsPanel.add( placedWithSupplierDatePanel );
		fieldsPanel.add( collectedByShippingCoDatePanel );
		fieldsPanel.add( expectedDeliveryDatePanel );
		fieldsPanel.add( deliveredToWarehouseDatePanel );
		fieldsPanel.add( landedAtWarehouseDatePanel );
		fieldsPanel.add( AADNumberPanel );
		fieldsPanel.add( collectedPanel );
		fieldsPanel.add( deliveredPanel );
		fieldsPanel.add( landedPanel );
		fieldsPanel.add( supplierInvoiceCompletePanel );
		fieldsPanel.add( transportInvoiceCompletePanel );

		JPanel detailsPanel = new JPanel(  );
		// Labels on the left, fields on the right, with a 5-pixel inset on every side but the
		// right.
		detailsPanel.setLayout( new FlowLayout( FlowLayout.LEFT, 0, 0 ) );
		detailsPanel.add( labelsPanel );
		detailsPanel.add( fieldsPanel );
		detailsPanel.setBorder( new EmptyBorder( 5, 5, 5, 0 ) );
		return detailsPanel;
	}

	/**
	 * Builds the Product(s) tab: a header of code, description, supplier, inactive and rotation
	 * number, with a nested tabbed pane holding the attribute page from setupProductDetailsPanel.
	 */
	private JPanel productsPanel (  ) {
		// Set some panel properties
		productDescription.setEditable( true );
		productDescription.setBackground( Color.white );
		productDescription.setStrict( true );
		supplier.setEditable( true );
		supplier.setBackground( Color.white );
		supplier.setStrict( true );

		// Add objects to panel
		JPanel row0Panel = new JPanel (  );
		// Same label row/field row pattern as the main header, with a spacer label aligning
		// Description over its box.
		row0Panel.setLayout( new FlowLayout( FlowLayout.LEFT, 0, 0 ) );
		row0Panel.add( new JLabel( "Code:" ) );
		row0Panel.add( new JLabel( "              " ) );
		row0Panel.add( new JLabel( "Description:" ) );
		row0Panel.setBorder( new EmptyBorder( 0, 5, 0, 5 ) );

		JPanel row1Panel = new JPanel (  );
		row1Panel.setLayout( new FlowLayout( FlowLayout.LEFT, 5, 0 ) );
		row1Panel.add( productCode );
		row1Panel.add( productDescription );

		JPanel row2Panel = new JPanel (  );
		row2Panel.setLayout( new FlowLayout( FlowLayout.LEFT, 0, 0 ) );
		row2Panel.add( new JLabel( "Supplier:" ) );
		row2Panel.setBorder( new EmptyBorder( 0, 5, 0, 5 ) );

		JPanel row3Panel = new JPanel (  );
		row3Panel.setLayout( new FlowLayout( FlowLayout.LEFT, 5, 0 ) );
		row3Panel.add( supplier );
		// The inactive filter shares a row with the supplier box, so its label sits inline instead
		// of in the label row above.
		row3Panel.add( new JLabel( "     Inactive: " ) );
		row3Panel.add( inactive );

		JPanel row4Panel = new JPanel (  );
		row4Panel.setLayout( new FlowLayout( FlowLayout.LEFT, 0, 0 ) );
		row4Panel.add( new JLabel( "Rotation number:" ) );
		row4Panel.setBorder( new EmptyBorder( 0, 5, 0, 5 ) );

		JPanel row5Panel = new JPanel (  );
		row5Panel.setLayout( new FlowLayout( FlowLayout.LEFT, 5, 0 ) );
		row5Panel.add( rotationNumber );

		Box titleBox1 = Box.createVerticalBox (  );
		titleBox1.add( row0Panel );
		titleBox1.add( Box.createVerticalStrut( 2 ) );
		titleBox1.add( row1Panel );
		titleBox1.add( Box.createVerticalStrut( 2 ) );
		titleBox1.add( row2Panel );
		titleBox1.add( Box.createVerticalStrut( 2 ) );
		titleBox1.add( row3Panel );
		titleBox1.add( Box.createVerticalStrut( 2 ) );
		titleBox1.add( row4Panel );
		titleBox1.add( Box.createVerticalStrut( 2 ) );
		titleBox1.add( row5Panel );

		JPanel titlePanel = new JPanel (  );
		titlePanel.setLayout( new FlowLayout( FlowLayout.LEFT, 0, 0 ) );
		titlePanel.add( titleBox1 );

		JPanel detailsPanel = new JPanel(  );
		detailsPanel.setLayout( new BorderLayout(  ) );
		detailsPanel.add( titlePanel, BorderLayout.NORTH );

		// Create tabs
		JTabbedPane productPane = new JTabbedPane (  );
		// Nested tabbed pane with a single Details tab of brand and product attribute filters.
		productPane.add( "Details", setupProductDetailsPanel ( ) );

		JPanel topPanel = new JPanel(  );
		topPanel.setLayout( new BorderLayout(  ) );
		topPanel.add( detailsPanel, BorderLayout.NORTH );

		// This local productsPanel shares the method's name; it is the panel returned.
		JPanel productsPanel = new JPanel(  );
		productsPanel.setLayout( new BorderLayout( 0, 10 ) );
		productsPanel.add( topPanel, BorderLayout.NORTH );
		productsPanel.add( productPane, BorderLayout.CENTER );
		productsPanel.setBorder( new EmptyBorder( 5, 5, 5, 5 ) );

		return productsPanel;
	}

	/**
	 * Builds the product attribute page as two label/field columns of seven rows each. It also
	 * registers the brand listeners that reload brand owner, categories and varieties when the
	 * brand changes; a second call would register them a second time.
	 */
	private JPanel setupProductDetailsPanel (  ) {
		// Set some panel properties
		brand.setEditable( true );
		brand.setBackground( Color.white );
		// Product lookup boxes are given a plain font derived from their current one.
		brand.setFont( brand.getFont(  ).deriveFont( Font.PLAIN ) );
		brand.setStrict( true );
		// When the brand changes, keep the category and variety currently shown, reload owner,
		// categories and varieties for the new brand, then put the kept values back if they are
		// not blank.
		brand.addActionListener( new ActionListener(  ) {
			@Override
			public void actionPerformed( final ActionEvent ae ) {

				// Guard shared with the item listener below: whichever of the two events arrives
				// first moves currentBrandIndex, and the second then finds it equal and does
				// nothing.
				if ( brand.getSelectedIndex(  ) != currentBrandIndex ) {
					currentBrandIndex = brand.getSelectedIndex(  );

					// Read before the reload, because getProductCategories and getVarieties
					// replace the lists these two boxes show.
					String currProductCategory = ( String ) productCategory.getSelectedItem(  );
					String currVariety = ( String ) variety.getSelectedItem(  );

					// setBrandOwner reads the brand owner lists filled by getBrandOwners; the
					// other two read the brand selection to narrow their queries. A failure stops
					// the calls after it and is shown in a dialog, and the restore steps below
					// still run.
					try {
						setBrandOwner(  );
						getProductCategories(  );
						getVarieties(  );
					} catch ( Exception ex ) {
						JOptionPane.showMessageDialog( parentFrame, ex.getMessage(  ), "Error",
												   JOptionPane.ERROR_MESSAGE );
					}

					// Only non-blank saved values are put back; an empty saved value leaves the
					// refreshed selection as the loader set it.
					if ( ( currProductCategory != null ) && ( !currProductCategory.equals( "" ) ) ) {
						productCategory.setSelectedItem( currProductCategory );
					}

					if ( ( currVariety != null ) && ( !currVariety.equals( "" ) ) ) {
						variety.setSelectedItem( currVariety );
					}
				}
			}
		} );
		// Item listener running the same refresh for selection changes that arrive as item events;
		// the currentBrandIndex guard keeps the two listeners from both reloading for one change.
		brand.addItemListener( new ItemListener(  ) {
			@Override
			public void itemStateChanged( final ItemEvent ie ) {

				// A selection change produces a DESELECTED event for the old item and a SELECTED
				// event for the new one; only SELECTED is handled.
				if ( ie.getStateChange(  ) == ItemEvent.SELECTED ) {

					if ( brand.getSelectedIndex(  ) != currentBrandIndex ) {
						currentBrandIndex = brand.getSelectedIndex(  );

						String currProductCategory = ( String ) productCategory.getSelectedItem(  );
						String currVariety = ( String ) variety.getSelectedItem(  );

						try {
							setBrandOwner(  );
							getProductCategories(  );
							getVarieties(  );
						} catch ( Exception ex ) {
							JOptionPane.showMessageDialog( parentFrame, ex.getMessage(  ), "Error",
														   JOptionPane.ERROR_MESSAGE );
						}

						if ( ( currProductCategory != null ) && ( !currProductCategory.equals( "" ) ) ) {
							productCategory.setSelectedItem( currProductCategory );
						}

						if ( ( currVariety != null ) && ( !currVariety.equals( "" ) ) ) {
							variety.setSelectedItem( currVariety );
						}
					}
				}
			}
		} );

		brandOwner.setEditable( true );
		brandOwner.setBackground( Color.white );
		brandOwner.setFont( brandOwner.getFont(  ).deriveFont( Font.PLAIN ) );
		brandOwner.setStrict( true );

		productCategory.setEditable( true );
		productCategory.setBackground( Color.white );
		productCategory.setFont( productCategory.getFont(  ).deriveFont( Font.PLAIN ) );
		productCategory.setStrict( true );

		variety.setEditable( true );
		variety.setBackground( Color.white );
		variety.setFont( variety.getFont(  ).deriveFont( Font.PLAIN ) );
		// Variety and variant are set non-strict, unlike the id-backed boxes; their values go into
		// the query as quoted text rather than through an id lookup.
		variety.setStrict( false );

		variant.setEditable( true );
		variant.setBackground( Color.white );
		variant.setFont( variant.getFont(  ).deriveFont( Font.PLAIN ) );
		variant.setStrict( false );

		productLevel.setEditable( true );
		productLevel.setBackground( Color.white );
		productLevel.setFont( productLevel.getFont(  ).deriveFont( Font.PLAIN ) );
		productLevel.setStrict( true );

		palletType.setEditable( true );
		palletType.setBackground( Color.white );
		palletType.setFont( palletType.getFont(  ).deriveFont( Font.PLAIN ) );
		palletType.setStrict( true );

		dutyType.setEditable( true );
		dutyType.setBackground( Color.white );
		dutyType.setFont( dutyType.getFont(  ).deriveFont( Font.PLAIN ) );
		dutyType.setStrict( true );
		// The duty type list comes from Duty.dutyTypes, and getProductWhereClause writes the
		// selected position as DutyTypeID, so the order of that array has to match the ids stored
		// in tblProduct.
		dutyType.setDataList( Arrays.asList( Duty.dutyTypes ) );
		dutyType.setPreferredSize( new Dimension( 120, 20 ) );

		// Same 50-pixel width as the Yes/No boxes on the Details tab.
		legalDueDiligence.setPreferredSize( new Dimension( 50, 20 ) );

		JPanel brandPanel = new JPanel(  );
		// Each box is wrapped in its own left FlowLayout panel so the grid cell keeps it at its
		// preferred width.
		brandPanel.setLayout( new FlowLayout( FlowLayout.LEFT, 0, 0 ) );
		brandPanel.add( brand );

		JPanel brandOwnerPanel = new JPanel(  );
		brandOwnerPanel.setLayout( new FlowLayout( FlowLayout.LEFT, 0, 0 ) );
		brandOwnerPanel.add( brandOwner );

		JPanel productCategoryPanel = new JPanel(  );
		productCategoryPanel.setLayout( new FlowLayout( FlowLayout.LEFT, 0, 0 ) );
		productCategoryPanel.add( productCategory );

		JPanel varietyPanel = new JPanel(  );
		varietyPanel.setLayout( new FlowLayout( FlowLayout.LEFT, 0, 0 ) );
		varietyPanel.add( variety );

		JPanel variantPanel = new JPanel(  );
		variantPanel.setLayout( new FlowLayout( FlowLayout.LEFT, 0, 0 ) );
		variantPanel.add( variant );

		JPanel productLevelPanel = new JPanel(  );
		productLevelPanel.setLayout( new FlowLayout( FlowLayout.LEFT, 0, 0 ) );
		productLevelPanel.add( productLevel );

		JPanel palletTypePanel = new JPanel(  );
		palletTypePanel.setLayout( new FlowLayout( FlowLayout.LEFT, 0, 0 ) );
		palletTypePanel.add( palletType );

		JPanel dutyTypePanel = new JPanel(  );
		dutyTypePanel.setLayout( new FlowLayout( FlowLayout.LEFT, 0, 0 ) );
		dutyTypePanel.add( dutyType );

		JPanel commodityCodePanel = new JPanel(  );
		commodityCodePanel.setLayout( new FlowLayout( FlowLayout.LEFT, 0, 0 ) );
		commodityCodePanel.add( commodityCode );

		JPanel bottleBarcodePanel = new JPanel(  );
		bottleBarcodePanel.setLayout( new FlowLayout( FlowLayout.LEFT, 0, 0 ) );
		bottleBarcodePanel.add( bottleBarcode );

		JPanel caseBarcodePanel = new JPanel(  );
		caseBarcodePanel.setLayout( new FlowLayout( FlowLayout.LEFT, 0, 0 ) );
		caseBarcodePanel.add( caseBarcode );

		JPanel sageProductCodeBottlePanel = new JPanel(  );
		sageProductCodeBottlePanel.setLayout( new FlowLayout( FlowLayout.LEFT, 0, 0 ) );
		sageProductCodeBottlePanel.add( sageProductCodeBottle );

		JPanel sageProductCodeCasePanel = new JPanel(  );
		sageProductCodeCasePanel.setLayout( new FlowLayout( FlowLayout.LEFT, 0, 0 ) );
		sageProductCodeCasePanel.add( sageProductCodeCase );

		JPanel legalDueDiligencePanel = new JPanel(  );
		legalDueDiligencePanel.setLayout( new FlowLayout( FlowLayout.LEFT, 0, 0 ) );
		legalDueDiligencePanel.add( legalDueDiligence );

		JPanel labelsPanel1 = new JPanel(  );
		// Left column: seven labels beside seven field panels added in the same order, so a label
		// and its field share a row index.
		labelsPanel1.setLayout( new GridLayout( 7, 0, 0, 7 ) );
		labelsPanel1.add( new JLabel( "Brand: " ) );
		labelsPanel1.add( new JLabel( "Owner: " ) );
		labelsPanel1.add( new JLabel( "Category: " ) );
		labelsPanel1.add( new JLabel( "Variety: " ) );
		labelsPanel1.add( new JLabel( "Variant: " ) );
		labelsPanel1.add( new JLabel( "Level: " ) );
		labelsPanel1.add( new JLabel( "Pallet type: " ) );

		JPanel fieldsPanel1 = new JPanel(  );
		fieldsPanel1.setLayout( new GridLayout( 7, 0, 0, 3 ) );
		fieldsPanel1.add( brandPanel );
		fieldsPanel1.add( brandOwnerPanel );
		fieldsPanel1.add( productCategoryPanel );
		fieldsPanel1.add( varietyPanel );
		fieldsPanel1.add( variantPanel );
		fieldsPanel1.add( productLevelPanel );
		fieldsPanel1.add( palletTypePanel );

		JPanel detailsPanel1 = new JPanel(  );
		detailsPanel1.setLayout( new FlowLayout( FlowLayout.LEFT, 0, 0 ) );
		detailsPanel1.add( labelsPanel1 );
		detailsPanel1.add( fieldsPanel1 );
		// The 40-pixel right inset separates the left column from the right one.
		detailsPanel1.setBorder( new EmptyBorder( 0, 0, 0, 40 ) );

		JPanel labelsPanel2 = new JPanel(  );
		// Right column, seven rows, with the same pairing rule as the left.
		labelsPanel2.setLayout( new GridLayout( 7, 0, 0, 7 ) );
		labelsPanel2.add( new JLabel( "Duty type: " ) );
		labelsPanel2.add( new JLabel( "Commodity code: " ) );
		labelsPanel2.add( new JLabel( "Bottle barcode: " ) );
		labelsPanel2.add( new JLabel( "Case barcode: " ) );
		labelsPanel2.add( new JLabel( "Sage product code (bottle): " ) );
		labelsPanel2.add( new JLabel( "Sage product code (case): " ) );
		labelsPanel2.add( new JLabel( "Legal due diligence: " ) );

		JPanel fieldsPanel2 = new JPanel(  );
		fieldsPanel2.setLayout( new GridLayout( 7, 0, 0, 3 ) );
		fieldsPanel2.add( dutyTypePanel );
		fieldsPanel2.add( commodityCodePanel );
		fieldsPanel2.add( bottleBarcodePanel );
		fieldsPanel2.add( caseBarcodePanel );
		fieldsPanel2.add( sageProductCodeBottlePanel );
		fieldsPanel2.add( sageProductCodeCasePanel );
		fieldsPanel2.add( legalDueDiligencePanel );

		JPanel detailsPanel2 = new JPanel(  );
		detailsPanel2.setLayout( new FlowLayout( FlowLayout.LEFT, 0, 0 ) );
		detailsPanel2.add( labelsPanel2 );
		detailsPanel2.add( fieldsPanel2 );

		JPanel detailsPanel = new JPanel(  );
		detailsPanel.setLayout( new FlowLayout( FlowLayout.LEFT, 0, 0 ) );
		detailsPanel.add( detailsPanel1 );
		detailsPanel.add( detailsPanel2 );
		// 10-pixel inset around the whole attribute page.
		detailsPanel.setBorder( new EmptyBorder( 10, 10, 10, 10 ) );
		return detailsPanel;
	}

	/**
	 * Maps an id to its display name through the parallel vectors; Vector.indexOf boxes the int
	 * and compares by equals. Returns null when the id is not loaded. With ids [0, 7, 3] and names
	 * ["", "North", "South"], 3 gives "South" and 9 gives null.
	 */
	private String getShippingCompanyName( final int shippingCompanyID ) {
		String shippingCompanyName = null;
		int	i = shippingCompanyIDs.indexOf( shippingCompanyID );

		if ( i >= 0 ) {
			shippingCompanyName = shippingCompanyNames.elementAt( i );
		}

		return shippingCompanyName;
	}

	/**
	 * Reverse lookup: the first position whose name equals the argument gives the id, so a
	 * repeated name maps to the earlier row's id, and a name not in the list, or the blank entry,
	 * gives 0. With the lists above, "North" gives 7.
	 */
	private int getShippingCompanyID( final String shippingCompanyName ) {
		Integer shippingCompanyID = new Integer( 0 );
		int i = shippingCompanyNames.indexOf( shippingCompanyName );

		if ( i >= 0 ) {
			shippingCompanyID = shippingCompanyIDs.elementAt( i );
		}

		return shippingCompanyID.intValue(  );
	}

	/**
	 * Reloads the shipping company pair from tblShippingCompany in name order, then hands the
	 * names to the box and passes the previous selection back to it.
	 */
	private void getShippingCompanies ( ) throws Exception {
		shippingCompanyIDs.removeAllElements(  );
		shippingCompanyNames.removeAllElements(  );
		// Position 0 is the blank entry with id 0; clear selects it and getWhereClause treats it
		// as no filter.
		shippingCompanyIDs.addElement( new Integer( 0 ) );
		shippingCompanyNames.addElement( "" );

		String query = 	" select ID, " +
						"	 Name " +
						" from " +
						"	tblShippingCompany " +
						" order by Name";

		ResultSet	resultSet = null;

		try {
			// Runs on the shared Params.db_statement; the whole result is copied into the vectors
			// before the next loader runs another query on the same statement.
			resultSet = Params.db_statement.executeQuery( query );

			while ( resultSet.next (  ) ) {
				int shippingCompanyID = resultSet.getInt( 1 );
				String shippingCompanyName = resultSet.getString( 2 );

				// Names are trimmed so padded database values match what the box shows; a null
				// name is stored as null.
				if ( shippingCompanyName != null ) {
					shippingCompanyName = shippingCompanyName.trim(  );
				}

				shippingCompanyIDs.addElement( new Integer( shippingCompanyID ) );
				shippingCompanyNames.addElement( shippingCompanyName );
			}

			// Close the resultSet
			resultSet.close (  );
		} catch ( SQLException ex ) {
			// SQL errors are rethrown as a plain Exception carrying message, SQL state and vendor
			// code, which loadDropdowns shows in a dialog. The throw happens before setDataList,
			// so the box keeps its previous list while the vectors are left partly filled.
			throw new Exception ( ex.getMessage (  ) + " [" + ex.getSQLState (  ) + "] Database error code:" + ex.getErrorCode (  ) );
		}

		// The current selection is read before setDataList replaces the list, then passed back to
		// setSelectedItem so a reload keeps the user's choice where the box accepts it.
		String currValue = ( String ) shippingCompanyName.getSelectedItem(  );
		shippingCompanyName.setDataList( shippingCompanyNames );

		if ( currValue != null ) {
			shippingCompanyName.setSelectedItem( currValue );
		}
		// Width is set after loading; the spacer above the Anomaly label in setupPanel is sized
		// against it.
		shippingCompanyName.setPreferredSize( new Dimension( 500, 20 ) );
	}

	/**
	 * Same id-to-name lookup for warehouses, returning null for an id not loaded.
	 */
	private String getWarehouseName( final int warehouseID ) {
		String warehouseName = null;
		int	i = warehouseIDs.indexOf( warehouseID );

		if ( i >= 0 ) {
			warehouseName = warehouseNames.elementAt( i );
		}

		return warehouseName;
	}

	/**
	 * Same name-to-id lookup for warehouses, giving 0 for the blank entry or an unknown name.
	 */
	private int getWarehouseID( final String warehouseName ) {
		Integer warehouseID = new Integer( 0 );
		int i = warehouseNames.indexOf( warehouseName );

		if ( i >= 0 ) {
			warehouseID = warehouseIDs.elementAt( i );
		}

		return warehouseID.intValue(  );
	}

	/**
	 * Reloads the warehouse pair from tblWarehouse in name order, with the same blank first entry,
	 * error wrapping and selection keeping as getShippingCompanies.
	 */
	private void getWarehouses ( ) throws Exception {
		warehouseIDs.removeAllElements(  );
		warehouseNames.removeAllElements(  );
		warehouseIDs.addElement( new Integer( 0 ) );
		warehouseNames.addElement( "" );

		String query = 	" select ID, " +
						"	 Name " +
						" from " +
						"	tblWarehouse " +
						" order by Name";

		ResultSet	resultSet = null;

		try {
			resultSet = Params.db_statement.executeQuery( query );

			while ( resultSet.next (  ) ) {
				int warehouseID = resultSet.getInt( 1 );
				String warehouseName = resultSet.getString( 2 );

				if ( warehouseName != null ) {
					warehouseName = warehouseName.trim(  );
				}

				warehouseIDs.addElement( new Integer( warehouseID ) );
				warehouseNames.addElement( warehouseName );
			}

			// Close the resultSet
			resultSet.close (  );
		} catch ( SQLException ex ) {
			throw new Exception ( ex.getMessage (  ) + " [" + ex.getSQLState (  ) + "] Database error code:" + ex.getErrorCode (  ) );
		}

		String currValue = ( String ) warehouseName.getSelectedItem(  );
		warehouseName.setDataList( warehouseNames );

		if ( currValue != null ) {
			warehouseName.setSelectedItem( currValue );
		}
		// 300-pixel width, matching the spacer before the Reference label.
		warehouseName.setPreferredSize( new Dimension( 300, 20 ) );
	}

	/**
	 * Same id-to-name lookup for products, keyed on description.
	 */
	private String getProductDescription( final int productID ) {
		String productDescription = null;
		int	i = productIDs.indexOf( productID );

		if ( i >= 0 ) {
			productDescription = productDescriptions.elementAt( i );
		}

		return productDescription;
	}

	/**
	 * Description to product id; a repeated description maps to the first product with it, and an
	 * unknown one gives 0.
	 */
	private int getProductID( final String productDescription ) {
		Integer productID = new Integer( 0 );
		int i = productDescriptions.indexOf( productDescription );

		if ( i >= 0 ) {
			productID = productIDs.elementAt( i );
		}

		return productID.intValue(  );
	}

	/**
	 * Reloads every product id and description from tblProduct in description order into the
	 * product description box.
	 */
	private void getProducts ( ) throws Exception {
		productIDs.removeAllElements(  );
		productDescriptions.removeAllElements(  );
		productIDs.addElement( new Integer( 0 ) );
		productDescriptions.addElement( "" );

		String query = 	" select ID, " +
						"	 Description " +
						" from " +
						"	tblProduct " +
						" order by Description";

		ResultSet	resultSet = null;

		try {
			resultSet = Params.db_statement.executeQuery( query );

			while ( resultSet.next (  ) ) {
				int productID = resultSet.getInt( 1 );
				String productDescription = resultSet.getString( 2 );

				if ( productDescription != null ) {
					productDescription = productDescription.trim(  );
				}

				productIDs.addElement( new Integer( productID ) );
				productDescriptions.addElement( productDescription );
			}

			// Close the resultSet
			resultSet.close (  );
		} catch ( SQLException ex ) {
			throw new Exception ( ex.getMessage (  ) + " [" + ex.getSQLState (  ) + "] Database error code:" + ex.getErrorCode (  ) );
		}

		String currValue = ( String ) productDescription.getSelectedItem(  );
		productDescription.setDataList( productDescriptions );

		if ( currValue != null ) {
			productDescription.setSelectedItem( currValue );
		}
		// The description box is the widest lookup, at 700 pixels.
		productDescription.setPreferredSize( new Dimension( 700, 20 ) );
	}

	/**
	 * Same id-to-name lookup for suppliers.
	 */
	private String getSupplierName( final int supplierID ) {
		String supplierName = null;
		int	i = supplierIDs.indexOf( supplierID );

		if ( i >= 0 ) {
			supplierName = supplierNames.elementAt( i );
		}

		return supplierName;
	}

	/**
	 * Supplier name to id, 0 for blank or unknown; both supplier boxes use it.
	 */
	private int getSupplierID( final String supplierName ) {
		Integer supplierID = new Integer( 0 );
		int i = supplierNames.indexOf( supplierName );

		if ( i >= 0 ) {
			supplierID = supplierIDs.elementAt( i );
		}

		return supplierID.intValue (  );
	}

	/**
	 * Reloads the supplier pair and feeds it to both the header supplier box and the product
	 * supplier box.
	 */
	private void getSuppliers ( ) throws Exception {
		supplierIDs.removeAllElements(  );
		supplierNames.removeAllElements(  );
		supplierIDs.addElement( new Integer( 0 ) );
		supplierNames.addElement( "" );

		// Only tblSupplier rows with SupplierType = 1 are loaded, so other suppliers are not
		// offered in either supplier box.
		String query = 	" select ID, " +
						"	 Name " +
						" from " +
						"	tblSupplier " +
						" where " +
						"  SupplierType = 1 " +
						" order by Name";

		ResultSet	resultSet = null;

		try {
			resultSet = Params.db_statement.executeQuery( query );

			while ( resultSet.next (  ) ) {
				int supplierID = resultSet.getInt( 1 );
				String supplierName = resultSet.getString( 2 );

				if ( supplierName != null ) {
					supplierName = supplierName.trim(  );
				}

				supplierIDs.addElement( new Integer( supplierID ) );
				supplierNames.addElement( supplierName );
			}

			// Close the resultSet
			resultSet.close (  );
		} catch ( SQLException ex ) {
			throw new Exception ( ex.getMessage (  ) + " [" + ex.getSQLState (  ) + "] Database error code:" + ex.getErrorCode (  ) );
		}

		String currValue = ( String ) supplierName.getSelectedItem(  );
		supplierName.setDataList( supplierNames );

		if ( currValue != null ) {
			supplierName.setSelectedItem( currValue );
		}
		supplierName.setPreferredSize( new Dimension( 500, 20 ) );

		// The product supplier box is given the same supplierNames vector, so both boxes list the
		// same entries and both map back through supplierIDs.
		currValue = ( String ) supplier.getSelectedItem(  );
		supplier.setDataList( supplierNames );

		if ( currValue != null ) {
			supplier.setSelectedItem( currValue );
		}
		supplier.setPreferredSize( new Dimension( 500, 20 ) );
	}

	/**
	 * Same id-to-name lookup for brands.
	 */
	private String getBrandName( final int brandID ) {
		String brandName = null;
		int	i = brandIDs.indexOf( brandID );

		if ( i >= 0 ) {
			brandName = brandNames.elementAt( i );
		}

		return brandName;
	}

	/**
	 * Brand name to id, 0 for blank or unknown; used by the category and variety queries,
	 * setBrandOwner and the product clause.
	 */
	private int getBrandID( final String brandName ) {
		Integer brandID = new Integer( 0 );
		int i = brandNames.indexOf( brandName );

		if ( i >= 0 ) {
			brandID = brandIDs.elementAt( i );
		}

		return brandID.intValue (  );
	}

	/**
	 * Reloads every brand from tblBrand in name order into the brand box.
	 */
	private void getBrands ( ) throws Exception {
		brandIDs.removeAllElements(  );
		brandNames.removeAllElements(  );
		brandIDs.addElement( new Integer( 0 ) );
		brandNames.addElement( "" );

		String query = 	" select ID, " +
						"	 Name " +
						" from " +
						"	tblBrand " +
						" order by Name";

		ResultSet	resultSet = null;

		try {
			resultSet = Params.db_statement.executeQuery( query );

			while ( resultSet.next (  ) ) {
				int brandID = resultSet.getInt( 1 );
				String brandName = resultSet.getString( 2 );

				if ( brandName != null ) {
					brandName = brandName.trim(  );
				}

				brandIDs.addElement( new Integer( brandID ) );
				brandNames.addElement( brandName );
			}

			// Close the resultSet
			resultSet.close (  );
		} catch ( SQLException ex ) {
			throw new Exception ( ex.getMessage (  ) + " [" + ex.getSQLState (  ) + "] Database error code:" + ex.getErrorCode (  ) );
		}

		// Re-selecting the saved brand may fire the brand listeners; the currentBrandIndex guard
		// decides whether the dependent lists reload.
		String currvalue = ( String ) brand.getSelectedItem(  );
		brand.setDataList( brandNames );

		if ( currvalue != null ) {
			brand.setSelectedItem( currvalue );
		}
		brand.setPreferredSize( new Dimension( 200, 20 ) );
	}

	/**
	 * Same id-to-name lookup for brand owners; setBrandOwner uses it to show a brand's owner.
	 */
	private String getBrandOwnerName( final int brandOwnerID ) {
		String brandOwnerName = null;
		int	i = brandOwnerIDs.indexOf( brandOwnerID );

		if ( i >= 0 ) {
			brandOwnerName = brandOwnerNames.elementAt( i );
		}

		return brandOwnerName;
	}

	/**
	 * Brand owner name to id, 0 for blank or unknown.
	 */
	private int getBrandOwnerID( final String brandOwnerName ) {
		Integer brandOwnerID = new Integer( 0 );
		int i = brandOwnerNames.indexOf( brandOwnerName );

		if ( i >= 0 ) {
			brandOwnerID = brandOwnerIDs.elementAt( i );
		}

		return brandOwnerID.intValue (  );
	}

	/**
	 * Reloads every brand owner from tblBrandOwner in name order.
	 */
	private void getBrandOwners ( ) throws Exception {
		brandOwnerIDs.removeAllElements(  );
		brandOwnerNames.removeAllElements(  );
		brandOwnerIDs.addElement( new Integer( 0 ) );
		brandOwnerNames.addElement( "" );

		String query = 	" select ID, " +
						"	 Name " +
						" from " +
						"	tblBrandOwner " +
						" order by Name";

		ResultSet	resultSet = null;

		try {
			resultSet = Params.db_statement.executeQuery( query );

			while ( resultSet.next (  ) ) {
				int brandOwnerID = resultSet.getInt( 1 );
				String brandOwnerName = resultSet.getString( 2 );

				if ( brandOwnerName != null ) {
					brandOwnerName = brandOwnerName.trim(  );
				}

				brandOwnerIDs.addElement( new Integer( brandOwnerID ) );
				brandOwnerNames.addElement( brandOwnerName );
			}

			// Close the resultSet
			resultSet.close (  );
		} catch ( SQLException ex ) {
			throw new Exception ( ex.getMessage (  ) + " [" + ex.getSQLState (  ) + "] Database error code:" + ex.getErrorCode (  ) );
		}

		String currvalue = ( String ) brandOwner.getSelectedItem(  );
		brandOwner.setDataList( brandOwnerNames );

		if ( currvalue != null ) {
			brandOwner.setSelectedItem( currvalue );
		}
		brandOwner.setPreferredSize( new Dimension( 200, 20 ) );
	}

	/**
	 * Same id-to-name lookup for product categories.
	 */
	private String getProductCategoryName( final int productCategoryID ) {
		String productCategoryName = null;
		int	i = productCategoryIDs.indexOf( productCategoryID );

		if ( i >= 0 ) {
			productCategoryName = productCategoryNames.elementAt( i );
		}

		return productCategoryName;
	}

	/**
	 * Category name to id, 0 for blank or unknown; the ids come from the last category load, which
	 * may have been narrowed to one brand.
	 */
	private int getProductCategoryID( final String productCategoryName ) {
		Integer productCategoryID = new Integer( 0 );
		int i = productCategoryNames.indexOf( productCategoryName );

		if ( i >= 0 ) {
			productCategoryID = productCategoryIDs.elementAt( i );
		}

		return productCategoryID.intValue(  );
	}

	/**
	 * Reloads categories, narrowed to the chosen brand when one is selected.
	 */
	private void getProductCategories ( ) throws Exception {
		productCategoryIDs.removeAllElements(  );
		productCategoryNames.removeAllElements(  );
		productCategoryIDs.addElement( new Integer( 0 ) );
		productCategoryNames.addElement( "" );

		String query = 	" select ID, " +
						"	 Name " +
						" from " +
						"	tblProductCategory";

		// With a brand chosen, only categories used by that brand's products are loaded: for brand
		// id 5 the query ends with where ID in (select DISTINCT ProductCategoryID from tblProduct
		// where BrandID = 5) order by Name. With the blank brand at position 0 every category is
		// listed.
		if ( brand.getSelectedIndex (  ) > 0 ) {
			query = query + 
					" where " +
					"  ID in (select DISTINCT ProductCategoryID from tblProduct where BrandID = " + getBrandID( ( String ) brand.getSelectedItem(  ) ) + ")";
		}

		// order by is appended after the optional where so it stays last in the statement.
		query = query + " order by Name";

		ResultSet	resultSet = null;

		try {
			resultSet = Params.db_statement.executeQuery( query );

			while ( resultSet.next (  ) ) {
				int productCategoryID = resultSet.getInt( 1 );
				String productCategoryName = resultSet.getString( 2 );

				if ( productCategoryName != null ) {
					productCategoryName = productCategoryName.trim(  );
				}

				productCategoryIDs.addElement( new Integer( productCategoryID ) );
				productCategoryNames.addElement( productCategoryName );
			}

			// Close the resultSet
			resultSet.close (  );
		} catch ( SQLException ex ) {
			throw new Exception ( ex.getMessage (  ) + " [" + ex.getSQLState (  ) + "] Database error code:" + ex.getErrorCode (  ) );
		}

		String currvalue = ( String ) productCategory.getSelectedItem(  );
		productCategory.setDataList( productCategoryNames );

		if ( currvalue != null ) {
			productCategory.setSelectedItem( currvalue );
		}
		productCategory.setPreferredSize( new Dimension( 200, 20 ) );
	}

	/**
	 * Loads the distinct non-null Variety values from tblProduct, narrowed to the chosen brand
	 * when there is one, into a plain string list with a blank first entry.
	 */
	private void getVarieties ( ) throws Exception {
		varieties.removeAllElements(  );
		varieties.addElement( "" );

		String query = 	" select DISTINCT Variety " +
						" from " +
						"	tblProduct " +
						" where " +
						" Variety is not null";

		// Joined with and because the base query already has a where clause.
		if ( brand.getSelectedIndex (  ) > 0 ) {
			query = query + 
					" and " +
					"   BrandID = " + getBrandID( ( String ) brand.getSelectedItem(  ) );
		}

		query = query + " order by Variety";

		ResultSet	resultSet = null;

		try {
			// Runs on Params.db_statement2 rather than db_statement.
			resultSet = Params.db_statement2.executeQuery( query );

			while ( resultSet.next (  ) ) {
				String variety = resultSet.getString( 1 );

				if ( variety != null ) {
					variety = variety.trim(  );
				}

				varieties.addElement( variety );
			}

			// Close the resultSet
			resultSet.close (  );
		} catch ( SQLException ex ) {
			throw new Exception ( ex.getMessage (  ) + " [" + ex.getSQLState (  ) + "] Database error code:" + ex.getErrorCode (  ) );
		}

		String currvalue = ( String ) variety.getSelectedItem(  );
		variety.setDataList( varieties );

		if ( currvalue != null ) {
			variety.setSelectedItem( currvalue );
		}
		variety.setPreferredSize( new Dimension( 200, 20 ) );
	}

	/**
	 * Loads every distinct non-null Variant from tblProduct; unlike varieties, the list is not
	 * narrowed by brand and is not reloaded when the brand changes.
	 */
	private void getVariants ( ) throws Exception {
		variants.removeAllElements(  );
		variants.addElement( "" );

		String query = 	" select DISTINCT Variant " +
						" from " +
						"	tblProduct " +
						" where " +
						" Variant is not null " +
						" order by Variant";

		ResultSet	resultSet = null;

		try {
			resultSet = Params.db_statement2.executeQuery( query );

			while ( resultSet.next (  ) ) {
				String variant = resultSet.getString( 1 );

				if ( variant != null ) {
					variant = variant.trim(  );
				}

				variants.addElement( variant );
			}

			// Close the resultSet
			resultSet.close (  );
		} catch ( SQLException ex ) {
			throw new Exception ( ex.getMessage (  ) + " [" + ex.getSQLState (  ) + "] Database error code:" + ex.getErrorCode (  ) );
		}

		String currvalue = ( String ) variant.getSelectedItem(  );
		variant.setDataList( variants );

		if ( currvalue != null ) {
			variant.setSelectedItem( currvalue );
		}
		variant.setPreferredSize( new Dimension( 200, 20 ) );
	}

	/**
	 * Same id-to-name lookup for product levels.
	 */
	private String getProductLevelName( final int productLevelID ) {
		String productLevelName = null;
		int	i = productLevelIDs.indexOf( productLevelID );

		if ( i >= 0 ) {
			productLevelName = productLevelNames.elementAt( i );
		}

		return productLevelName;
	}

	/**
	 * Product level name to id, 0 for blank or unknown.
	 */
	private int getProductLevelID( final String productLevelName ) {
		Integer productLevelID = new Integer( 0 );
		int i = productLevelNames.indexOf( productLevelName );

		if ( i >= 0 ) {
			productLevelID = productLevelIDs.elementAt( i );
		}

		return productLevelID.intValue(  );
	}

	/**
	 * Reloads every product level from tblProductLevel in name order.
	 */
	private void getProductLevels ( ) throws Exception {
		productLevelIDs.removeAllElements(  );
		productLevelNames.removeAllElements(  );
		productLevelIDs.addElement( new Integer( 0 ) );
		productLevelNames.addElement( "" );

		String query = 	" select ID, " +
						"	 Name " +
						" from " +
						"	tblProductLevel " +
						" order by Name";

		ResultSet	resultSet = null;

		try {
			resultSet = Params.db_statement.executeQuery( query );

			while ( resultSet.next (  ) ) {
				int productLevelID = resultSet.getInt( 1 );
				String productLevelName = resultSet.getString( 2 );

				if ( productLevelName != null ) {
					productLevelName = productLevelName.trim(  );
				}

				productLevelIDs.addElement( new Integer( productLevelID ) );
				productLevelNames.addElement( productLevelName );
			}

			// Close the resultSet
			resultSet.close (  );
		} catch ( SQLException ex ) {
			throw new Exception ( ex.getMessage (  ) + " [" + ex.getSQLState (  ) + "] Database error code:" + ex.getErrorCode (  ) );
		}

		String currvalue = ( String ) productLevel.getSelectedItem(  );
		productLevel.setDataList( productLevelNames );

		if ( currvalue != null ) {
			productLevel.setSelectedItem( currvalue );
		}
		productLevel.setPreferredSize( new Dimension( 200, 20 ) );
	}

	/**
	 * Same id-to-name lookup for pallet types.
	 */
	private String getPalletTypeName( final int palletTypeID ) {
		String palletTypeName = null;
		int	i = palletTypeIDs.indexOf( palletTypeID );

		if ( i >= 0 ) {
			palletTypeName = palletTypeNames.elementAt( i );
		}

		return palletTypeName;
	}

	/**
	 * Pallet type name to id, 0 for blank or unknown.
	 */
	private int getPalletTypeID( final String palletTypeName ) {
		Integer palletTypeID = new Integer( 0 );
		int i = palletTypeNames.indexOf( palletTypeName );

		if ( i >= 0 ) {
			palletTypeID = palletTypeIDs.elementAt( i );
		}

		return palletTypeID.intValue(  );
	}

	/**
	 * Reloads every pallet type from tblPalletType in name order.
	 */
	private void getPalletTypes ( ) throws Exception {
		palletTypeIDs.removeAllElements(  );
		palletTypeNames.removeAllElements(  );
		palletTypeIDs.addElement( new Integer( 0 ) );
		palletTypeNames.addElement( "" );

		String query = 	" select ID, " +
						"	 Name " +
						" from " +
						"	tblPalletType " +
						" order by Name";

		ResultSet	resultSet = null;

		try {
			resultSet = Params.db_statement.executeQuery( query );

			while ( resultSet.next (  ) ) {
				int palletTypeID = resultSet.getInt( 1 );
				String palletTypeName = resultSet.getString( 2 );

				if ( palletTypeName != null ) {
					palletTypeName = palletTypeName.trim(  );
				}

				palletTypeIDs.addElement( new Integer( palletTypeID ) );
				palletTypeNames.addElement( palletTypeName );
			}

			// Close the resultSet
			resultSet.close (  );
		} catch ( SQLException ex ) {
			throw new Exception ( ex.getMessage (  ) + " [" + ex.getSQLState (  ) + "] Database error code:" + ex.getErrorCode (  ) );
		}

		String currvalue = ( String ) palletType.getSelectedItem(  );
		palletType.setDataList( palletTypeNames );

		if ( currvalue != null ) {
			palletType.setSelectedItem( currvalue );
		}
		palletType.setPreferredSize( new Dimension( 200, 20 ) );
	}

	/**
	 * Selects the owner of the chosen brand: the brand name becomes an id, tblBrand gives its
	 * BrandOwnerID, and that id is shown through the brand owner lists. With the blank brand the
	 * id is 0; if no row comes back brandOwnerID stays 0, which maps to the blank owner entry.
	 */
	private void setBrandOwner ( ) throws Exception {
		int brandOwnerID = 0;
		int brandID = getBrandID( ( String ) brand.getSelectedItem(  ) );

		String query = 	" select BrandOwnerID " +
						" from " +
						"	tblBrand " +
						" where " +
						"	ID = " + brandID;

		ResultSet	resultSet = null;

		try {
			resultSet = Params.db_statement.executeQuery( query );

			// Only the first row is read.
			if ( resultSet.next (  ) ) {
				brandOwnerID = resultSet.getInt( 1 );
			}

			// Close the resultSet
			resultSet.close (  );
		} catch ( SQLException ex ) {
			throw new Exception ( ex.getMessage (  ) + " [" + ex.getSQLState (  ) + "] Database error code:" + ex.getErrorCode (  ) );
		}

		// An owner id missing from brandOwnerIDs gives null here.
		brandOwner.setSelectedItem( getBrandOwnerName( brandOwnerID ) );
	}

	/**
	 * Loads every lookup list. Brands and brand owners are loaded before product categories and
	 * varieties, whose queries read the brand selection. The first failure skips the remaining
	 * loads and is reported in one error dialog, leaving later boxes with whatever lists they held
	 * before.
	 */
	public void loadDropdowns (  ) {
		// Loads the table data from the database
		try {
			// Get table data
			getShippingCompanies ( );
			getWarehouses ( );
			getProducts ( );
			getSuppliers ( );
			getBrands ( );
			getBrandOwners ( );
			getProductCategories ( );
			getVarieties ( );
			getVariants ( );
			getProductLevels ( );
			getPalletTypes ( );
		} catch ( Exception ex ) {
			// The message is the text built by the loader's SQLException wrapping.
			JOptionPane.showMessageDialog( parentFrame, ex.getMessage (  ), "Error", JOptionPane.ERROR_MESSAGE );
		}
	}

	/**
	 * Call once after construction and before the form is used: it sets the number field's format
	 * style, loads the lookup lists so each box has its blank entry at position 0, runs clear, and
	 * finally asks for focus on the warehouse box, after clear's own request for the number field.
	 */
	public void init (  ) {
		// Set field format styles
		purchaseOrderNumber.setFormatStyle( ( byte ) 0 );

		// Load dropdowns
		loadDropdowns (  );

		// Initialise class properties
		clear (  );

		// Set focus to default field
		warehouseName.requestFocus (  );
	}

	/**
	 * Puts every filter back to its no-filter state: text fields empty, each list box at position
	 * 0 (the blank or = entry), and every date picker unset. Each list box must already hold an
	 * entry at position 0, which the loaders and the fixed arrays provide.
	 */
	public void clear (  ) {
		// Reset all fields
		purchaseOrderNumber.setText( "" );
		supplierName.setSelectedIndex( 0 );
		shippingCompanyName.setSelectedIndex( 0 );
		warehouseName.setSelectedIndex( 0 );
		anomaly.setSelectedIndex( 0 );
		warehouseReference.setText( "" );
		// Index 0 of an operator box is =, and selecting it also hides the To picker through the
		// listener set in detailsPanel.
		placedWithSupplierDateValue.setSelectedIndex( 0 );
		placedWithSupplierDateFrom.setSelectedDate( null );
		placedWithSupplierDateTo.setSelectedDate( null );
		collectedByShippingCoDateValue.setSelectedIndex( 0 );
		collectedByShippingCoDateFrom.setSelectedDate( null );
		collectedByShippingCoDateTo.setSelectedDate( null );
		expectedDeliveryDateValue.setSelectedIndex( 0 );
		expectedDeliveryDateFrom.setSelectedDate( null );
		expectedDeliveryDateTo.setSelectedDate( null );
		deliveredToWarehouseDateValue.setSelectedIndex( 0 );
		deliveredToWarehouseDateFrom.setSelectedDate( null );
		deliveredToWarehouseDateTo.setSelectedDate( null );
		landedAtWarehouseDateValue.setSelectedIndex( 0 );
		landedAtWarehouseDateFrom.setSelectedDate( null );
		landedAtWarehouseDateTo.setSelectedDate( null );
		AADNumber.setText( "" );
		collected.setSelectedIndex( 0 );
		delivered.setSelectedIndex( 0 );
		landed.setSelectedIndex( 0 );
		supplierInvoiceComplete.setSelectedIndex( 0 );
		transportInvoiceComplete.setSelectedIndex( 0 );
		productCode.setText( "" );
		productDescription.setSelectedIndex( 0 );
		supplier.setSelectedIndex( 0 );
		inactive.setSelectedIndex( 0 );
		rotationNumber.setText( "" );
		// Resetting the brand can trigger the brand listeners; with currentBrandIndex already 0
		// they do nothing, otherwise they reload owner, categories and varieties for the blank
		// brand, which lists all categories and varieties before the next lines reset them.
		brand.setSelectedIndex( 0 );
		brandOwner.setSelectedIndex( 0 );
		productCategory.setSelectedIndex( 0 );
		variety.setSelectedIndex( 0 );
		variant.setSelectedIndex( 0 );
		productLevel.setSelectedIndex( 0 );
		palletType.setSelectedIndex( 0 );
		dutyType.setSelectedIndex( 0 );
		commodityCode.setText( "" );
		bottleBarcode.setText( "" );
		caseBarcode.setText( "" );
		sageProductCodeBottle.setText( "" );
		sageProductCodeCase.setText( "" );
		legalDueDiligence.setSelectedIndex( 0 );

		purchaseOrderNumber.requestFocus (  );
	}

	/**
	 * Registers the listener on each input field instead of on the panel, and the superclass is
	 * not called, so key presses in any field reach the caller's listener. A new input needs its
	 * own line here to be covered.
	 */
	@Override
	public void addKeyListener( final KeyListener l ) {
		purchaseOrderNumber.addKeyListener( l );
		supplierName.addKeyListener( l );
		shippingCompanyName.addKeyListener( l );
		warehouseName.addKeyListener( l );
		anomaly.addKeyListener( l );
		warehouseReference.addKeyListener( l );
		placedWithSupplierDateValue.addKeyListener( l );
		placedWithSupplierDateFrom.addKeyListener( l );
		placedWithSupplierDateTo.addKeyListener( l );
		collectedByShippingCoDateValue.addKeyListener( l );
		collectedByShippingCoDateFrom.addKeyListener( l );
		collectedByShippingCoDateTo.addKeyListener( l );
		expectedDeliveryDateValue.addKeyListener( l );
		expectedDeliveryDateFrom.addKeyListener( l );
		expectedDeliveryDateTo.addKeyListener( l );
		deliveredToWarehouseDateValue.addKeyListener( l );
		deliveredToWarehouseDateFrom.addKeyListener( l );
		deliveredToWarehouseDateTo.addKeyListener( l );
		landedAtWarehouseDateValue.addKeyListener( l );
		landedAtWarehouseDateFrom.addKeyListener( l );
		landedAtWarehouseDateTo.addKeyListener( l );
		AADNumber.addKeyListener( l );
		collected.addKeyListener( l );
		delivered.addKeyListener( l );
		landed.addKeyListener( l );
		supplierInvoiceComplete.addKeyListener( l );
		transportInvoiceComplete.addKeyListener( l );
		productCode.addKeyListener( l );
		productDescription.addKeyListener( l );
		supplier.addKeyListener( l );
		inactive.addKeyListener( l );
		rotationNumber.addKeyListener( l );
		brand.addKeyListener( l );
		brandOwner.addKeyListener( l );
		productCategory.addKeyListener( l );
		variety.addKeyListener( l );
		variant.addKeyListener( l );
		productLevel.addKeyListener( l );
		palletType.addKeyListener( l );
		dutyType.addKeyListener( l );
		commodityCode.addKeyListener( l );
		bottleBarcode.addKeyListener( l );
		caseBarcode.addKeyListener( l );
		sageProductCodeBottle.addKeyListener( l );
		sageProductCodeCase.addKeyListener( l );
		legalDueDiligence.addKeyListener( l );
	}

	/**
	 * Focus requests on the panel go to the purchase order number field.
	 */
	@Override
	public void requestFocus (  ) {
		purchaseOrderNumber.requestFocus (  );
	}

	/**
	 * Builds the purchase order where clause from the filled-in fields, or returns null when
	 * nothing is set, so the caller has to handle null. The first condition starts with " where "
	 * and later ones are appended with " and ", all on tblPurchaseOrder columns. For number 123
	 * and anomaly Yes, the result is the PurchaseOrderNumber test on the formatted text followed
	 * by " and tblPurchaseOrder.Anomaly = 'T'".
	 */
	public String getWhereClause (  ) throws Exception {
		String whereClause = null;

		// Text filters are skipped when empty; otherwise the text is passed through
		// StringManager.SQLStringFormat and put between single quotes for an exact match.
		if ( !purchaseOrderNumber.getText (  ).equals( "" ) ) {

			if ( whereClause == null ) {
				whereClause = " where tblPurchaseOrder.PurchaseOrderNumber = '" + StringManager.SQLStringFormat( purchaseOrderNumber.getText (  ) ) + "'";
			} else {
				whereClause = whereClause + " and tblPurchaseOrder.PurchaseOrderNumber = '" + StringManager.SQLStringFormat( purchaseOrderNumber.getText (  ) ) + "'";
			}
		}

		// The selected name is mapped back to its id; position 0, the blank entry, adds nothing.
		if ( supplierName.getSelectedIndex (  ) != 0 ) {

			if ( whereClause == null ) {
				whereClause = " where tblPurchaseOrder.SupplierID = " + getSupplierID( ( String ) supplierName.getSelectedItem(  ) );
			} else {
				whereClause = whereClause + " and tblPurchaseOrder.SupplierID = " + getSupplierID( ( String ) supplierName.getSelectedItem(  ) );
			}
		}

		if ( shippingCompanyName.getSelectedIndex (  ) != 0 ) {

			if ( whereClause == null ) {
				whereClause = " where tblPurchaseOrder.ShippingCompanyID = " + getShippingCompanyID( ( String ) shippingCompanyName.getSelectedItem(  ) );
			} else {
				whereClause = whereClause + " and tblPurchaseOrder.ShippingCompanyID = " + getShippingCompanyID( ( String ) shippingCompanyName.getSelectedItem(  ) );
			}
		}

		if ( warehouseName.getSelectedIndex (  ) != 0 ) {

			if ( whereClause == null ) {
				whereClause = " where tblPurchaseOrder.WarehouseID = " + getWarehouseID( ( String ) warehouseName.getSelectedItem(  ) );
			} else {
				whereClause = whereClause + " and tblPurchaseOrder.WarehouseID = " + getWarehouseID( ( String ) warehouseName.getSelectedItem(  ) );
			}
		}

		// Anomaly Yes tests for 'T' and No for 'F'; the blank entry adds nothing.
		if ( anomaly.getSelectedIndex (  ) > 0 ) {

			if ( anomaly.getSelectedIndex (  ) == booleanValue_YES ) {

				if ( whereClause == null ) {
					whereClause = " where tblPurchaseOrder.Anomaly = 'T'";
				} else {
					whereClause = whereClause + " and tblPurchaseOrder.Anomaly = 'T'";
				}
			} else if ( anomaly.getSelectedIndex (  ) == booleanValue_NO ) {

				if ( whereClause == null ) {
					whereClause = " where tblPurchaseOrder.Anomaly = 'F'";
				} else {
					whereClause = whereClause + " and tblPurchaseOrder.Anomaly = 'F'";
				}
			}
		}

		if ( !warehouseReference.getText (  ).equals( "" ) ) {

			if ( whereClause == null ) {
				whereClause = " where tblPurchaseOrder.WarehouseReference = '" + StringManager.SQLStringFormat( warehouseReference.getText (  ) ) + "'";
			} else {
				whereClause = whereClause + " and tblPurchaseOrder.WarehouseReference = '" + StringManager.SQLStringFormat( warehouseReference.getText (  ) ) + "'";
			}
		}

		// Date filter rule: with between, a condition is added only when both pickers hold a date,
		// giving a between From and To test; with any other operator the From picker alone is used
		// with =, <, <=, > or >=, and an empty From picker adds nothing. A To date is ignored
		// unless the operator is between.
		if ( placedWithSupplierDateValue.getSelectedIndex (  ) == dateValue_BETWEEN ) {

			if ( ( placedWithSupplierDateFrom.getSelectedDate (  ) != null ) && ( placedWithSupplierDateTo.getSelectedDate (  ) != null ) ) {
				// A LightDateField set to the Params date formats turns the picked date into the
				// text getDBQueryDate returns, which is spliced straight into the clause.
				LightDateField placedWithSupplierDtFrom = new LightDateField (  );
				placedWithSupplierDtFrom.setDisplayFormat( Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat );
				placedWithSupplierDtFrom.setDate( placedWithSupplierDateFrom.getSelectedDate (  ) );

				LightDateField placedWithSupplierDtTo = new LightDateField (  );
				placedWithSupplierDtTo.setDisplayFormat( Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat );
				placedWithSupplierDtTo.setDate( placedWithSupplierDateTo.getSelectedDate (  ) );

				String placedWithSupplierDateSearch = "tblPurchaseOrder.PlacedWithSupplierDate between " + placedWithSupplierDtFrom.getDBQueryDate (  ) + " and " + placedWithSupplierDtTo.getDBQueryDate (  );

				if ( whereClause == null ) {
					whereClause = " where " + placedWithSupplierDateSearch;
				} else {
					whereClause = whereClause + " and " + placedWithSupplierDateSearch;
				}
			}
		} else if ( placedWithSupplierDateFrom.getSelectedDate (  ) != null ) {
			LightDateField placedWithSupplierDt = new LightDateField (  );
			placedWithSupplierDt.setDisplayFormat( Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat );
			placedWithSupplierDt.setDate( placedWithSupplierDateFrom.getSelectedDate (  ) );

			String	placedWithSupplierDateSearch = null;

			// The chosen operator maps to its SQL comparison; the default index 0 gives =.
			if ( placedWithSupplierDateValue.getSelectedIndex (  ) == dateValue_EQUAL ) {
				placedWithSupplierDateSearch = "tblPurchaseOrder.PlacedWithSupplierDate = " + placedWithSupplierDt.getDBQueryDate (  );
			} else if ( placedWithSupplierDateValue.getSelectedIndex (  ) == dateValue_LESS_THAN ) {
				placedWithSupplierDateSearch = "tblPurchaseOrder.PlacedWithSupplierDate < " + placedWithSupplierDt.getDBQueryDate (  );
			} else if ( placedWithSupplierDateValue.getSelectedIndex (  ) == dateValue_LESS_THAN_OR_EQUAL ) {
				placedWithSupplierDateSearch = "tblPurchaseOrder.PlacedWithSupplierDate <= " + placedWithSupplierDt.getDBQueryDate (  );
			} else if ( placedWithSupplierDateValue.getSelectedIndex (  ) == dateValue_GREATER_THAN ) {
				placedWithSupplierDateSearch = "tblPurchaseOrder.PlacedWithSupplierDate > " + placedWithSupplierDt.getDBQueryDate (  );
			} else if ( placedWithSupplierDateValue.getSelectedIndex (  ) == dateValue_GREATER_THAN_OR_EQUAL ) {
				placedWithSupplierDateSearch = "tblPurchaseOrder.PlacedWithSupplierDate >= " + placedWithSupplierDt.getDBQueryDate (  );
			}

			// Null only if the index matched none of the five single-date operators.
			if ( placedWithSupplierDateSearch != null ) {

				if ( whereClause == null ) {
					whereClause = " where " + placedWithSupplierDateSearch;
				} else {
					whereClause = whereClause + " and " + placedWithSupplierDateSearch;
				}
			}
		}

		// Collected date, same rule as the placed date.
		if ( collectedByShippingCoDateValue.getSelectedIndex (  ) == dateValue_BETWEEN ) {

			if ( ( collectedByShippingCoDateFrom.getSelectedDate (  ) != null ) && ( collectedByShippingCoDateTo.getSelectedDate (  ) != null ) ) {
				LightDateField collectedByShippingCoDtFrom = new LightDateField (  );
				collectedByShippingCoDtFrom.setDisplayFormat( Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat );
				collectedByShippingCoDtFrom.setDate( collectedByShippingCoDateFrom.getSelectedDate (  ) );

				LightDateField collectedByShippingCoDtTo = new LightDateField (  );
				collectedByShippingCoDtTo.setDisplayFormat( Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat );
				collectedByShippingCoDtTo.setDate( collectedByShippingCoDateTo.getSelectedDate (  ) );

				String collectedByShippingCoDateSearch = "tblPurchaseOrder.CollectedByShippingCoDate between " + collectedByShippingCoDtFrom.getDBQueryDate (  ) + " and " + collectedByShippingCoDtTo.getDBQueryDate (  );

				if ( whereClause == null ) {
					whereClause = " where " + collectedByShippingCoDateSearch;
				} else {
					whereClause = whereClause + " and " + collectedByShippingCoDateSearch;
				}
			}
		} else if ( collectedByShippingCoDateFrom.getSelectedDate (  ) != null ) {
			LightDateField collectedByShippingCoDt = new LightDateField (  );
			collectedByShippingCoDt.setDisplayFormat( Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat );
			collectedByShippingCoDt.setDate( collectedByShippingCoDateFrom.getSelectedDate (  ) );

			String	collectedByShippingCoDateSearch = null;

			if ( collectedByShippingCoDateValue.getSelectedIndex (  ) == dateValue_EQUAL ) {
				collectedByShippingCoDateSearch = "tblPurchaseOrder.CollectedByShippingCoDate = " + collectedByShippingCoDt.getDBQueryDate (  );
			} else if ( collectedByShippingCoDateValue.getSelectedIndex (  ) == dateValue_LESS_THAN ) {
				collectedByShippingCoDateSearch = "tblPurchaseOrder.CollectedByShippingCoDate < " + collectedByShippingCoDt.getDBQueryDate (  );
			} else if ( collectedByShippingCoDateValue.getSelectedIndex (  ) == dateValue_LESS_THAN_OR_EQUAL ) {
				collectedByShippingCoDateSearch = "tblPurchaseOrder.CollectedByShippingCoDate <= " + collectedByShippingCoDt.getDBQueryDate (  );
			} else if ( collectedByShippingCoDateValue.getSelectedIndex (  ) == dateValue_GREATER_THAN ) {
				collectedByShippingCoDateSearch = "tblPurchaseOrder.CollectedByShippingCoDate > " + collectedByShippingCoDt.getDBQueryDate (  );
			} else if ( collectedByShippingCoDateValue.getSelectedIndex (  ) == dateValue_GREATER_THAN_OR_EQUAL ) {
				collectedByShippingCoDateSearch = "tblPurchaseOrder.CollectedByShippingCoDate >= " + collectedByShippingCoDt.getDBQueryDate (  );
			}

			if ( collectedByShippingCoDateSearch != null ) {

				if ( whereClause == null ) {
					whereClause = " where " + collectedByShippingCoDateSearch;
				} else {
					whereClause = whereClause + " and " + collectedByShippingCoDateSearch;
				}
			}
		}

		// Expected delivery date, same rule.
		if ( expectedDeliveryDateValue.getSelectedIndex (  ) == dateValue_BETWEEN ) {

			if ( ( expectedDeliveryDateFrom.getSelectedDate (  ) != null ) && ( expectedDeliveryDateTo.getSelectedDate (  ) != null ) ) {
				LightDateField expectedDeliveryDtFrom = new LightDateField (  );
				expectedDeliveryDtFrom.setDisplayFormat( Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat );
				expectedDeliveryDtFrom.setDate( expectedDeliveryDateFrom.getSelectedDate (  ) );

				LightDateField expectedDeliveryDtTo = new LightDateField (  );
				expectedDeliveryDtTo.setDisplayFormat( Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat );
				expectedDeliveryDtTo.setDate( expectedDeliveryDateTo.getSelectedDate (  ) );

				String expectedDeliveryDateSearch = "tblPurchaseOrder.ExpectedDeliveryDate between " + expectedDeliveryDtFrom.getDBQueryDate (  ) + " and " + expectedDeliveryDtTo.getDBQueryDate (  );

				if ( whereClause == null ) {
					whereClause = " where " + expectedDeliveryDateSearch;
				} else {
					whereClause = whereClause + " and " + expectedDeliveryDateSearch;
				}
			}
		} else if ( expectedDeliveryDateFrom.getSelectedDate (  ) != null ) {
			LightDateField expectedDeliveryDt = new LightDateField (  );
			expectedDeliveryDt.setDisplayFormat( Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat );
			expectedDeliveryDt.setDate( expectedDeliveryDateFrom.getSelectedDate (  ) );

			String	expectedDeliveryDateSearch = null;

			if ( expectedDeliveryDateValue.getSelectedIndex (  ) == dateValue_EQUAL ) {
				expectedDeliveryDateSearch = "tblPurchaseOrder.ExpectedDeliveryDate = " + expectedDeliveryDt.getDBQueryDate (  );
			} else if ( expectedDeliveryDateValue.getSelectedIndex (  ) == dateValue_LESS_THAN ) {
				expectedDeliveryDateSearch = "tblPurchaseOrder.ExpectedDeliveryDate < " + expectedDeliveryDt.getDBQueryDate (  );
			} else if ( expectedDeliveryDateValue.getSelectedIndex (  ) == dateValue_LESS_THAN_OR_EQUAL ) {
				expectedDeliveryDateSearch = "tblPurchaseOrder.ExpectedDeliveryDate <= " + expectedDeliveryDt.getDBQueryDate (  );
			} else if ( expectedDeliveryDateValue.getSelectedIndex (  ) == dateValue_GREATER_THAN ) {
				expectedDeliveryDateSearch = "tblPurchaseOrder.ExpectedDeliveryDate > " + expectedDeliveryDt.getDBQueryDate (  );
			} else if ( expectedDeliveryDateValue.getSelectedIndex (  ) == dateValue_GREATER_THAN_OR_EQUAL ) {
				expectedDeliveryDateSearch = "tblPurchaseOrder.ExpectedDeliveryDate >= " + expectedDeliveryDt.getDBQueryDate (  );
			}

			if ( expectedDeliveryDateSearch != null ) {

				if ( whereClause == null ) {
					whereClause = " where " + expectedDeliveryDateSearch;
				} else {
					whereClause = whereClause + " and " + expectedDeliveryDateSearch;
				}
			}
		}

		// Delivered date, same rule.
		if ( deliveredToWarehouseDateValue.getSelectedIndex (  ) == dateValue_BETWEEN ) {

			if ( ( deliveredToWarehouseDateFrom.getSelectedDate (  ) != null ) && ( deliveredToWarehouseDateTo.getSelectedDate (  ) != null ) ) {
				LightDateField deliveredToWarehouseDtFrom = new LightDateField (  );
				deliveredToWarehouseDtFrom.setDisplayFormat( Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat );
				deliveredToWarehouseDtFrom.setDate( deliveredToWarehouseDateFrom.getSelectedDate (  ) );

				LightDateField deliveredToWarehouseDtTo = new LightDateField (  );
				deliveredToWarehouseDtTo.setDisplayFormat( Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat );
				deliveredToWarehouseDtTo.setDate( deliveredToWarehouseDateTo.getSelectedDate (  ) );

				String deliveredToWarehouseDateSearch = "tblPurchaseOrder.DeliveredToWarehouseDate between " + deliveredToWarehouseDtFrom.getDBQueryDate (  ) + " and " + deliveredToWarehouseDtTo.getDBQueryDate (  );

				if ( whereClause == null ) {
					whereClause = " where " + deliveredToWarehouseDateSearch;
				} else {
					whereClause = whereClause + " and " + deliveredToWarehouseDateSearch;
				}
			}
		} else if ( deliveredToWarehouseDateFrom.getSelectedDate (  ) != null ) {
			LightDateField deliveredToWarehouseDt = new LightDateField (  );
			deliveredToWarehouseDt.setDisplayFormat( Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat );
			deliveredToWarehouseDt.setDate( deliveredToWarehouseDateFrom.getSelectedDate (  ) );

			String	deliveredToWarehouseDateSearch = null;

			if ( deliveredToWarehouseDateValue.getSelectedIndex (  ) == dateValue_EQUAL ) {
				deliveredToWarehouseDateSearch = "tblPurchaseOrder.DeliveredToWarehouseDate = " + deliveredToWarehouseDt.getDBQueryDate (  );
			} else if ( deliveredToWarehouseDateValue.getSelectedIndex (  ) == dateValue_LESS_THAN ) {
				deliveredToWarehouseDateSearch = "tblPurchaseOrder.DeliveredToWarehouseDate < " + deliveredToWarehouseDt.getDBQueryDate (  );
			} else if ( deliveredToWarehouseDateValue.getSelectedIndex (  ) == dateValue_LESS_THAN_OR_EQUAL ) {
				deliveredToWarehouseDateSearch = "tblPurchaseOrder.DeliveredToWarehouseDate <= " + deliveredToWarehouseDt.getDBQueryDate (  );
			} else if ( deliveredToWarehouseDateValue.getSelectedIndex (  ) == dateValue_GREATER_THAN ) {
				deliveredToWarehouseDateSearch = "tblPurchaseOrder.DeliveredToWarehouseDate > " + deliveredToWarehouseDt.getDBQueryDate (  );
			} else if ( deliveredToWarehouseDateValue.getSelectedIndex (  ) == dateValue_GREATER_THAN_OR_EQUAL ) {
				deliveredToWarehouseDateSearch = "tblPurchaseOrder.DeliveredToWarehouseDate >= " + deliveredToWarehouseDt.getDBQueryDate (  );
			}

			if ( deliveredToWarehouseDateSearch != null ) {

				if ( whereClause == null ) {
					whereClause = " where " + deliveredToWarehouseDateSearch;
				} else {
					whereClause = whereClause + " and " + deliveredToWarehouseDateSearch;
				}
			}
		}

		// Landed date, same rule.
		if ( landedAtWarehouseDateValue.getSelectedIndex (  ) == dateValue_BETWEEN ) {

			if ( ( landedAtWarehouseDateFrom.getSelectedDate (  ) != null ) && ( landedAtWarehouseDateTo.getSelectedDate (  ) != null ) ) {
				LightDateField landedAtWarehouseDtFrom = new LightDateField (  );
				landedAtWarehouseDtFrom.setDisplayFormat( Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat );
				landedAtWarehouseDtFrom.setDate( landedAtWarehouseDateFrom.getSelectedDate (  ) );

				LightDateField landedAtWarehouseDtTo = new LightDateField (  );
				landedAtWarehouseDtTo.setDisplayFormat( Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat );
				landedAtWarehouseDtTo.setDate( landedAtWarehouseDateTo.getSelectedDate (  ) );

				String landedAtWarehouseDateSearch = "tblPurchaseOrder.LandedAtWarehouseDate between " + landedAtWarehouseDtFrom.getDBQueryDate (  ) + " and " + landedAtWarehouseDtTo.getDBQueryDate (  );

				if ( whereClause == null ) {
					whereClause = " where " + landedAtWarehouseDateSearch;
				} else {
					whereClause = whereClause + " and " + landedAtWarehouseDateSearch;
				}
			}
		} else if ( landedAtWarehouseDateFrom.getSelectedDate (  ) != null ) {
			LightDateField landedAtWarehouseDt = new LightDateField (  );
			landedAtWarehouseDt.setDisplayFormat( Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat );
			landedAtWarehouseDt.setDate( landedAtWarehouseDateFrom.getSelectedDate (  ) );

			String	landedAtWarehouseDateSearch = null;

			if ( landedAtWarehouseDateValue.getSelectedIndex (  ) == dateValue_EQUAL ) {
				landedAtWarehouseDateSearch = "tblPurchaseOrder.LandedAtWarehouseDate = " + landedAtWarehouseDt.getDBQueryDate (  );
			} else if ( landedAtWarehouseDateValue.getSelectedIndex (  ) == dateValue_LESS_THAN ) {
				landedAtWarehouseDateSearch = "tblPurchaseOrder.LandedAtWarehouseDate < " + landedAtWarehouseDt.getDBQueryDate (  );
			} else if ( landedAtWarehouseDateValue.getSelectedIndex (  ) == dateValue_LESS_THAN_OR_EQUAL ) {
				landedAtWarehouseDateSearch = "tblPurchaseOrder.LandedAtWarehouseDate <= " + landedAtWarehouseDt.getDBQueryDate (  );
			} else if ( landedAtWarehouseDateValue.getSelectedIndex (  ) == dateValue_GREATER_THAN ) {
				landedAtWarehouseDateSearch = "tblPurchaseOrder.LandedAtWarehouseDate > " + landedAtWarehouseDt.getDBQueryDate (  );
			} else if ( landedAtWarehouseDateValue.getSelectedIndex (  ) == dateValue_GREATER_THAN_OR_EQUAL ) {
				landedAtWarehouseDateSearch = "tblPurchaseOrder.LandedAtWarehouseDate >= " + landedAtWarehouseDt.getDBQueryDate (  );
			}

			if ( landedAtWarehouseDateSearch != null ) {

				if ( whereClause == null ) {
					whereClause = " where " + landedAtWarehouseDateSearch;
				} else {
					whereClause = whereClause + " and " + landedAtWarehouseDateSearch;
				}
			}
		}

		// AAD number is matched exactly, as formatted and quoted text.
		if ( !AADNumber.getText (  ).equals( "" ) ) {

			if ( whereClause == null ) {
				whereClause = " where tblPurchaseOrder.AADNumber = '" + StringManager.SQLStringFormat( AADNumber.getText (  ) ) + "'";
			} else {
				whereClause = whereClause + " and tblPurchaseOrder.AADNumber = '" + StringManager.SQLStringFormat( AADNumber.getText (  ) ) + "'";
			}
		}

		// Collected Yes means CollectedByShippingCoDate is set and No means it is null; this can
		// be combined with a collected date filter, and both conditions have to hold.
		if ( collected.getSelectedIndex (  ) > 0 ) {

			if ( collected.getSelectedIndex (  ) == booleanValue_YES ) {

				if ( whereClause == null ) {
					whereClause = " where tblPurchaseOrder.CollectedByShippingCoDate is not null";
				} else {
					whereClause = whereClause + " and tblPurchaseOrder.CollectedByShippingCoDate is not null";
				}
			} else if ( collected.getSelectedIndex (  ) == booleanValue_NO ) {

				if ( whereClause == null ) {
					whereClause = " where tblPurchaseOrder.CollectedByShippingCoDate is null";
				} else {
					whereClause = whereClause + " and tblPurchaseOrder.CollectedByShippingCoDate is null";
				}
			}
		}

		// Delivered Yes/No tests DeliveredToWarehouseDate for being set or null.
		if ( delivered.getSelectedIndex (  ) > 0 ) {

			if ( delivered.getSelectedIndex (  ) == booleanValue_YES ) {

				if ( whereClause == null ) {
					whereClause = " where tblPurchaseOrder.DeliveredToWarehouseDate is not null";
				} else {
					whereClause = whereClause + " and tblPurchaseOrder.DeliveredToWarehouseDate is not null";
				}
			} else if ( delivered.getSelectedIndex (  ) == booleanValue_NO ) {

				if ( whereClause == null ) {
					whereClause = " where tblPurchaseOrder.DeliveredToWarehouseDate is null";
				} else {
					whereClause = whereClause + " and tblPurchaseOrder.DeliveredToWarehouseDate is null";
				}
			}
		}

		// Landed Yes/No tests LandedAtWarehouseDate for being set or null.
		if ( landed.getSelectedIndex (  ) > 0 ) {

			if ( landed.getSelectedIndex (  ) == booleanValue_YES ) {

				if ( whereClause == null ) {
					whereClause = " where tblPurchaseOrder.LandedAtWarehouseDate is not null";
				} else {
					whereClause = whereClause + " and tblPurchaseOrder.LandedAtWarehouseDate is not null";
				}
			} else if ( landed.getSelectedIndex (  ) == booleanValue_NO ) {

				if ( whereClause == null ) {
					whereClause = " where tblPurchaseOrder.LandedAtWarehouseDate is null";
				} else {
					whereClause = whereClause + " and tblPurchaseOrder.LandedAtWarehouseDate is null";
				}
			}
		}

		// The invoice flags map Yes and No to 'T' and 'F', as anomaly does.
		if ( supplierInvoiceComplete.getSelectedIndex (  ) > 0 ) {

			if ( supplierInvoiceComplete.getSelectedIndex (  ) == booleanValue_YES ) {

				if ( whereClause == null ) {
					whereClause = " where tblPurchaseOrder.SupplierInvoiceComplete = 'T'";
				} else {
					whereClause = whereClause + " and tblPurchaseOrder.SupplierInvoiceComplete = 'T'";
				}
			} else if ( supplierInvoiceComplete.getSelectedIndex (  ) == booleanValue_NO ) {

				if ( whereClause == null ) {
					whereClause = " where tblPurchaseOrder.SupplierInvoiceComplete = 'F'";
				} else {
					whereClause = whereClause + " and tblPurchaseOrder.SupplierInvoiceComplete = 'F'";
				}
			}
		}

		if ( transportInvoiceComplete.getSelectedIndex (  ) > 0 ) {

			if ( transportInvoiceComplete.getSelectedIndex (  ) == booleanValue_YES ) {

				if ( whereClause == null ) {
					whereClause = " where tblPurchaseOrder.TransportInvoiceComplete = 'T'";
				} else {
					whereClause = whereClause + " and tblPurchaseOrder.TransportInvoiceComplete = 'T'";
				}
			} else if ( transportInvoiceComplete.getSelectedIndex (  ) == booleanValue_NO ) {

				if ( whereClause == null ) {
					whereClause = " where tblPurchaseOrder.TransportInvoiceComplete = 'F'";
				} else {
					whereClause = whereClause + " and tblPurchaseOrder.TransportInvoiceComplete = 'F'";
				}
			}
		}

		// Rotation numbers are held on stock items, so an order matches when any tblStockItem row
		// with that rotation number points to it.
		if ( !rotationNumber.getText (  ).equals( "" ) ) {

			if ( whereClause == null ) {
				whereClause = " where tblPurchaseOrder.ID in (select PurchaseOrderID from tblStockItem where RotationNumber = '" + StringManager.SQLStringFormat( rotationNumber.getText (  ) ) + "')";
			} else {
				whereClause = whereClause + " and tblPurchaseOrder.ID in (select PurchaseOrderID from tblStockItem where RotationNumber = '" + StringManager.SQLStringFormat( rotationNumber.getText (  ) ) + "')";
			}
		}

		// Product filters are built separately; each one starts with " where ", so it can be
		// spliced directly after the join below.
		String productWhereClause = getProductWhereClause (  );

		if ( productWhereClause != null ) {

			if ( whereClause == null ) {
				// An order matches when any of its items joins to a product meeting every product
				// filter. For brand id 5 alone, the subquery reads select
				// tblPurchaseOrderItem.PurchaseOrderID from tblPurchaseOrderItem left join
				// tblProduct on tblProduct.ID = tblPurchaseOrderItem.ProductID where
				// tblProduct.BrandID = 5.
				whereClause = " where tblPurchaseOrder.ID in (select tblPurchaseOrderItem.PurchaseOrderID from tblPurchaseOrderItem left join tblProduct on tblProduct.ID = tblPurchaseOrderItem.ProductID " + productWhereClause + ")";
			} else {
				whereClause = whereClause + " and tblPurchaseOrder.ID in (select tblPurchaseOrderItem.PurchaseOrderID from tblPurchaseOrderItem left join tblProduct on tblProduct.ID = tblPurchaseOrderItem.ProductID " + productWhereClause + ")";
			}
		}

		// Null when no field had a value.
		return whereClause;
	}

	/**
	 * Builds the product part of the search on tblProduct columns, in the same " where " then "
	 * and " form, or returns null when no product field is set. getWhereClause wraps it in an
	 * order-item subquery; used on its own it needs a query in which tblProduct is named.
	 */
	public String getProductWhereClause (  ) throws Exception {
		String whereClause = null;

		// Product code is an exact match; the partial matches are the like filters further down.
		if ( !productCode.getText (  ).equals( "" ) ) {

			if ( whereClause == null ) {
				whereClause = " where tblProduct.ProductCode = '" + StringManager.SQLStringFormat( productCode.getText (  ) ) + "'";
			} else {
				whereClause = whereClause + " and tblProduct.ProductCode = '" + StringManager.SQLStringFormat( productCode.getText (  ) ) + "'";
			}
		}

		// Description is mapped to the product id; the test is != 0, so any position other than
		// the blank first entry adds a clause.
		if ( productDescription.getSelectedIndex (  ) != 0 ) {

			if ( whereClause == null ) {
				whereClause = " where tblProduct.ID = " + getProductID( ( String ) productDescription.getSelectedItem(  ) );
			} else {
				whereClause = whereClause + " and tblProduct.ID = " + getProductID( ( String ) productDescription.getSelectedItem(  ) );
			}
		}

		// The product supplier box uses the same supplier lists as the header box but tests
		// tblProduct.SupplierID rather than the order's supplier.
		if ( supplier.getSelectedIndex (  ) != 0 ) {

			if ( whereClause == null ) {
				whereClause = " where tblProduct.SupplierID = " + getSupplierID( ( String ) supplier.getSelectedItem(  ) );
			} else {
				whereClause = whereClause + " and tblProduct.SupplierID = " + getSupplierID( ( String ) supplier.getSelectedItem(  ) );
			}
		}

		// Inactive Yes/No maps to 'T'/'F' on the product.
		if ( inactive.getSelectedIndex (  ) > 0 ) {

			if ( inactive.getSelectedIndex (  ) == booleanValue_YES ) {

				if ( whereClause == null ) {
					whereClause = " where tblProduct.Inactive = 'T'";
				} else {
					whereClause = whereClause + " and tblProduct.Inactive = 'T'";
				}
			} else if ( inactive.getSelectedIndex (  ) == booleanValue_NO ) {

				if ( whereClause == null ) {
					whereClause = " where tblProduct.Inactive = 'F'";
				} else {
					whereClause = whereClause + " and tblProduct.Inactive = 'F'";
				}
			}
		}

		if ( brand.getSelectedIndex (  ) != 0 ) {

			if ( whereClause == null ) {
				whereClause = " where tblProduct.BrandID = " + getBrandID( ( String ) brand.getSelectedItem(  ) );
			} else {
				whereClause = whereClause + " and tblProduct.BrandID = " + getBrandID( ( String ) brand.getSelectedItem(  ) );
			}
		}

		// Brand owner filters through tblBrand, matching products whose brand has that owner; it
		// can be combined with a brand filter.
		if ( brandOwner.getSelectedIndex (  ) != 0 ) {

			if ( whereClause == null ) {
				whereClause = " where tblProduct.BrandID in (select ID from tblBrand where BrandOwnerID = " + getBrandOwnerID( ( String ) brandOwner.getSelectedItem(  ) ) + ")";
			} else {
				whereClause = whereClause + " and tblProduct.BrandID in (select ID from tblBrand where BrandOwnerID = " + getBrandOwnerID( ( String ) brandOwner.getSelectedItem(  ) ) + ")";
			}
		}

		if ( productCategory.getSelectedIndex (  ) != 0 ) {

			if ( whereClause == null ) {
				whereClause = " where tblProduct.ProductCategoryID = " + getProductCategoryID( ( String ) productCategory.getSelectedItem(  ) );
			} else {
				whereClause = whereClause + " and tblProduct.ProductCategoryID = " + getProductCategoryID( ( String ) productCategory.getSelectedItem(  ) );
			}
		}

		// Variety and variant have no ids, so the selected text itself is formatted and quoted; >
		// 0 here skips the blank first entry.
		if ( variety.getSelectedIndex (  ) > 0 ) {

			if ( whereClause == null ) {
				whereClause = " where tblProduct.Variety = '" + StringManager.SQLStringFormat( ( String ) variety.getSelectedItem(  ) ) + "'";
			} else {
				whereClause = whereClause + " and tblProduct.Variety = '" + StringManager.SQLStringFormat( ( String ) variety.getSelectedItem(  ) ) + "'";
			}
		}

		if ( variant.getSelectedIndex (  ) > 0 ) {

			if ( whereClause == null ) {
				whereClause = " where tblProduct.Variant = '" + StringManager.SQLStringFormat( ( String ) variant.getSelectedItem(  ) ) + "'";
			} else {
				whereClause = whereClause + " and tblProduct.Variant = '" + StringManager.SQLStringFormat( ( String ) variant.getSelectedItem(  ) ) + "'";
			}
		}

		if ( productLevel.getSelectedIndex (  ) != 0 ) {

			if ( whereClause == null ) {
				whereClause = " where tblProduct.ProductLevelID = " + getProductLevelID( ( String ) productLevel.getSelectedItem(  ) );
			} else {
				whereClause = whereClause + " and tblProduct.ProductLevelID = " + getProductLevelID( ( String ) productLevel.getSelectedItem(  ) );
			}
		}

		if ( palletType.getSelectedIndex (  ) != 0 ) {

			if ( whereClause == null ) {
				whereClause = " where tblProduct.PalletTypeID = " + getPalletTypeID( ( String ) palletType.getSelectedItem(  ) );
			} else {
				whereClause = whereClause + " and tblProduct.PalletTypeID = " + getPalletTypeID( ( String ) palletType.getSelectedItem(  ) );
			}
		}

		// The selected position in Duty.dutyTypes is written as the id: position 2 gives
		// tblProduct.DutyTypeID = 2.
		if ( dutyType.getSelectedIndex(  ) != 0 ) {

			if ( whereClause == null ) {
				whereClause = " where tblProduct.DutyTypeID = " + dutyType.getSelectedIndex(  );
			} else {
				whereClause = whereClause + " and tblProduct.DutyTypeID = " + dutyType.getSelectedIndex(  );
			}
		}

		// Partial match: text 12 gives like '%' plus the formatted 12 plus '%', finding any
		// commodity code that contains it.
		if ( !commodityCode.getText (  ).equals( "" ) ) {

			if ( whereClause == null ) {
				whereClause = " where tblProduct.CommodityCode like '%" + StringManager.SQLStringFormat( commodityCode.getText (  ) ) + "%'";
			} else {
				whereClause = whereClause + " and tblProduct.CommodityCode like '%" + StringManager.SQLStringFormat( commodityCode.getText (  ) ) + "%'";
			}
		}

		if ( !bottleBarcode.getText (  ).equals( "" ) ) {

			if ( whereClause == null ) {
				whereClause = " where tblProduct.BottleBarcode like '%" + StringManager.SQLStringFormat( bottleBarcode.getText (  ) ) + "%'";
			} else {
				whereClause = whereClause + " and tblProduct.BottleBarcode like '%" + StringManager.SQLStringFormat( bottleBarcode.getText (  ) ) + "%'";
			}
		}

		if ( !caseBarcode.getText (  ).equals( "" ) ) {

			if ( whereClause == null ) {
				whereClause = " where tblProduct.CaseBarcode like '%" + StringManager.SQLStringFormat( caseBarcode.getText (  ) ) + "%'";
			} else {
				whereClause = whereClause + " and tblProduct.CaseBarcode like '%" + StringManager.SQLStringFormat( caseBarcode.getText (  ) ) + "%'";
			}
		}

		if ( !sageProductCodeBottle.getText (  ).equals( "" ) ) {

			if ( whereClause == null ) {
				whereClause = " where tblProduct.SageProductCodeBottle like '%" + StringManager.SQLStringFormat( sageProductCodeBottle.getText (  ) ) + "%'";
			} else {
				whereClause = whereClause + " and tblProduct.SageProductCodeBottle like '%" + StringManager.SQLStringFormat( sageProductCodeBottle.getText (  ) ) + "%'";
			}
		}

		if ( !sageProductCodeCase.getText (  ).equals( "" ) ) {

			if ( whereClause == null ) {
				whereClause = " where tblProduct.SageProductCodeCase like '%" + StringManager.SQLStringFormat( sageProductCodeCase.getText (  ) ) + "%'";
			} else {
				whereClause = whereClause + " and tblProduct.SageProductCodeCase like '%" + StringManager.SQLStringFormat( sageProductCodeCase.getText (  ) ) + "%'";
			}
		}

		// Legal due diligence Yes/No maps to 'T'/'F'.
		if ( legalDueDiligence.getSelectedIndex (  ) > 0 ) {

			if ( legalDueDiligence.getSelectedIndex (  ) == booleanValue_YES ) {

				if ( whereClause == null ) {
					whereClause = " where tblProduct.LegalDueDiligence = 'T'";
				} else {
					whereClause = whereClause + " and tblProduct.LegalDueDiligence = 'T'";
				}
			} else if ( legalDueDiligence.getSelectedIndex (  ) == booleanValue_NO ) {

				if ( whereClause == null ) {
					whereClause = " where tblProduct.LegalDueDiligence = 'F'";
				} else {
					whereClause = whereClause + " and tblProduct.LegalDueDiligence = 'F'";
				}
			}
		}

		// Null when no product field was set, which getWhereClause reads as no product subquery.
		return whereClause;
	}
}
