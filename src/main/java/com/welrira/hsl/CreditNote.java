/*
 * Swing panel that shows and edits one credit note header, with its line items held in a
 * CreditNoteItems child panel, reading and writing the header through Params.db_statement. init()
 * fills parallel ID and name vectors for warehouses, customers and users, each with a blank entry
 * at index 0; the combo boxes show the names, and find(), save() and modified() convert between
 * names and IDs through those vectors, so init() must fill them before find() or add() can map IDs
 * to names. find() loads a row by creditNoteID and sets foundCreditNote; save() picks insert or
 * update by checking for that row, saves the items and commits once; modified() compares the form
 * with the stored row, or with blank defaults when no record was found. Save, previous and next
 * are forwarded by reflection to same-named public methods on the parent object, and print,
 * preview and email ask the parent to save before running the credit note report through
 * Params.crystalReport.
 */
package com.welrira.hsl;

import com.moyosoft.connector.ms.outlook.Outlook;
import com.welrira.textfields.AmountField;
import com.welrira.textfields.AmountFieldFormat;
import com.welrira.textfields.AutoCompleteComboBox;
import com.welrira.textfields.FormattedTextField;
import com.welrira.textfields.LightDateField;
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
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

import org.jdesktop.jdic.desktop.Message;

class CreditNote extends JPanel
{
	/**
	 * Labels for the credit reason categories, indexed by the constants below; index 0 is an empty
	 * label, so a category value of 0 shows as blank.
	 */
	public static final String[] creditReasonCategories = { "",
														    "Breaker",
														    "Stock Return",
														    "Non-Stock Movement"
														  };
	
	/**
	 * Each constant is the index of its label in creditReasonCategories, so 1 selects "Breaker", 2
	 * "Stock Return" and 3 "Non-Stock Movement".
	 */
	public static final int creditReasonCategory_BREAKER = 1;
	public static final int creditReasonCategory_STOCK_RETURN = 2;
	public static final int creditReasonCategory_NON_STOCK_MOVEMENT = 3;
	
	/**
	 * Held as a plain Object: actionSave, previousRecord and nextRecord look up public no-argument
	 * methods of those names on its runtime class, so any parent passed in must declare them or
	 * those actions fail with NoSuchMethodException.
	 */
	private Object parent;
	private JFrame parentFrame;
	/**
	 * Only decides whether the previous/next buttons are placed in the first row; the buttons and
	 * their listeners are created either way.
	 */
	private boolean showNavigation;
	/**
	 * 0 after clear(); set by find(long, boolean, boolean) or, for a new record, by save() from
	 * IDGenerator. Every header query, the item save and the report calls use it.
	 */
	private long creditNoteID;	// ID of the selected credit note
	
	private JButton previous = new JButton(Images.upIcon);
	private JButton next = new JButton(Images.downIcon);
	
	private FormattedTextField creditNoteNumber = new FormattedTextField(8);
	/**
	 * Combo boxes start with empty lists; getWarehouses, getCustomers and getUsers later hand them
	 * the name vectors as data lists.
	 */
	private AutoCompleteComboBox warehouseName = new AutoCompleteComboBox(new Vector<String>());
	private AutoCompleteComboBox customerName = new AutoCompleteComboBox(new Vector<String>());
	private TextField customerReference = new TextField(15);
	private JDatePicker raisedDate;
	private AutoCompleteComboBox raisedBy = new AutoCompleteComboBox(new Vector<String>());
	private AutoCompleteComboBox authorisedBy = new AutoCompleteComboBox(new Vector<String>());
	private TextField sageCreditNoteNumber = new TextField(15);
	private JDatePicker sageCreditNoteDate;

	private JButton printPreview = new JButton(Images.previewIcon);
	private JButton print = new JButton(Images.printIcon);
	private JButton email = new JButton(Images.emailIcon);
	
	/**
	 * The two totals are made read-only in setupDetailsPanel; distributionCharge stays editable.
	 * All three share currencyAmountFormat.
	 */
	private AmountField totalCreditNotePrice = new AmountField(6);
	private AmountField totalCreditNoteDuty = new AmountField(6);
	private AmountField distributionCharge = new AmountField(6);
	private TextArea notes = new TextArea(2, 1);
	
	/**
	 * Child panel for the credit note lines; created in the constructor with this panel as its
	 * owner and cleared, loaded, saved and checked for changes alongside the header.
	 */
	private CreditNoteItems items;
	
	/**
	 * Set to true at the start of find() and back to false at its end.
	 */
	private boolean finding = false;
	/**
	 * True once the header row is known to exist in the database, after a find() that returned a
	 * row or a successful save(); clear() resets it. modified() only reads the database while it
	 * is true.
	 */
	private boolean foundCreditNote = false;
	/**
	 * Kept as a field so init() can enable or disable it from Params.deleteRecordsEnabled().
	 */
	private JButton deleteItemButton = new JButton(Images.deleteIcon);
	
	// lists to hold warehouse, customer and user IDs and names
	private Vector<Integer> warehouseIDs = new Vector<Integer>();
	/**
	 * Parallel vectors: the entry at index i of an ID list belongs to the entry at index i of the
	 * matching name list, and index 0 always holds the blank placeholder (0 or "") added by the
	 * loader methods.
	 */
	private Vector<String> warehouseNames = new Vector<String>();
	private Vector<Integer> customerIDs = new Vector<Integer>();
	private Vector<String> customerNames = new Vector<String>();
	/**
	 * User IDs are strings, unlike the integer warehouse and customer IDs, so a blank user is ""
	 * rather than 0.
	 */
	private Vector<String> userIDs = new Vector<String>();
	private Vector<String> userNames = new Vector<String>();
	
	// currency variables
	private int currencyID = 0;
	/**
	 * Filled by find() or add(long, long, String, Vector) from the customer's sales order
	 * currency; null code or symbol from the database becomes "". clear() does not reset these
	 * three fields.
	 */
	private String currencyCode = "";
	private String currencySymbol = "";

	/**
	 * One shared format instance for all three amount fields. It starts with no currency symbol
	 * shown; find() and add(long, long, String, Vector) set the customer's symbol on this same
	 * object and reapply it, and clear() does not undo that, so the last loaded symbol stays until
	 * another record replaces it.
	 */
	private AmountFieldFormat currencyAmountFormat = new AmountFieldFormat("###,##0.00",
                          '.',												// decimal separator
                          ',',												// group separator
                          '-',												// negative sign
                          true,												// show group separator
                          "",												// currency symbol
                          false,											// show currency symbol
                          false);											// accounting style

	///////////////////////////
	// constructor
	///////////////////////////
	CreditNote(Object pparent, JFrame pparentFrame, boolean pshowNavigation)
	{
		// The constructor only stores its arguments and builds the layout; lookup lists and field
		// formats are loaded later by init().
		parent = pparent;
		parentFrame = pparentFrame;
		showNavigation = pshowNavigation;
		// items must exist before setupPanel() runs, because setupItemsPanel() places it in the
		// layout and would otherwise add null.
		items = new CreditNoteItems(this, parentFrame);
		setupPanel();
	}

	///////////////////////////
	// setup panel components for display
	///////////////////////////
	private void setupPanel()
	{
		// Fixed 22x22 size, with a maximum as well as a preferred size, keeps the icon button
		// square inside the right-aligned flow panel.
		previous.setPreferredSize(new Dimension(22, 22));
		previous.setMaximumSize(new Dimension(22, 22));
		previous.setToolTipText("Previous record");
		previous.addActionListener(new ActionListener() 
		{
			// Runs on the Swing event thread, so the confirm dialog blocks this handler until the
			// user answers.
			public void actionPerformed(ActionEvent ae)
			{
				try
				{
					// Only a YES answer saves. A CANCEL answer stays on the current record. The move
					// to the previous record otherwise runs, unless the save throws, which skips the
					// move and shows the error.
					if (modified())
					{
						int option = JOptionPane.showConfirmDialog(parentFrame,
																   "Do you want to save the changes made",
																   "Save Changes",
                           JOptionPane.YES_NO_CANCEL_OPTION,
                           JOptionPane.QUESTION_MESSAGE);

			  			// Closing the dialog window (CLOSED_OPTION) is handled like Cancel; a NO
			  			// answer skips the save and falls through to the move.
			  			if (option == JOptionPane.YES_OPTION)
							actionSave();
			  			else if (option == JOptionPane.CANCEL_OPTION || option == JOptionPane.CLOSED_OPTION)
							return;
					}

					// previousRecord() forwards to the parent by reflection; a missing method or
					// an error thrown by the parent ends up in the error dialog below.
					previousRecord();
				}
				
				catch (Exception ex)
				{
	  				JOptionPane.showMessageDialog(parentFrame,
                                       ex.getMessage(),
                                       "Error",
                                       JOptionPane.ERROR_MESSAGE);
				}
			}
		});

		next.setPreferredSize(new Dimension(22, 22));
		next.setMaximumSize(new Dimension(22, 22));
		next.setToolTipText("Next record");
		next.addActionListener(new ActionListener()
		{
			// Same flow as the previous button, moving the other way through the parent's
			// nextRecord().
			public void actionPerformed(ActionEvent ae)
			{
				try
				{
					// Only a YES answer saves. A CANCEL answer stays on the current record. The move
					// to the next record otherwise runs unless the save throws.
					if (modified())
					{
						int option = JOptionPane.showConfirmDialog(parentFrame,
																   "Do you want to save the changes made",
																   "Save Changes",
                           JOptionPane.YES_NO_CANCEL_OPTION,
                           JOptionPane.QUESTION_MESSAGE);

			  			// As with the previous button, closing the dialog counts as Cancel and NO
			  			// moves without saving.
			  			if (option == JOptionPane.YES_OPTION)
							actionSave();
			  			else if (option == JOptionPane.CANCEL_OPTION || option == JOptionPane.CLOSED_OPTION)
							return;
					}

					nextRecord();
				}

				catch (Exception ex)
				{
	  				JOptionPane.showMessageDialog(parentFrame,
                                       ex.getMessage(),
                                       "Error",
                                       JOptionPane.ERROR_MESSAGE);
				}
			}
		});
		
		// Warehouse and customer are editable, strict combo boxes but disabled, so the user cannot
		// change them; only find() and add(long, long, String, Vector) select their values.
		warehouseName.setEditable(true);
		warehouseName.setBackground(Color.white);
		warehouseName.setStrict(true);
		warehouseName.setEnabled(false);
		customerName.setEditable(true);
		customerName.setBackground(Color.white);
		customerName.setStrict(true);
		customerName.setEnabled(false);
		
		// setup navigation buttons
		JPanel navigationPanel = new JPanel();
		// Right-aligned with a 5 pixel gap between the two navigation buttons.
		navigationPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 0));
		navigationPanel.add(previous);
		navigationPanel.add(next);
		navigationPanel.setBorder(new EmptyBorder(0, 10, 0, 0));

		// setup panel that contains the credit note number and warehouse labels
		JPanel row0Panel = new JPanel();
		row0Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		row0Panel.add(new JLabel("Number:"));
		// A label of spaces acts as a spacer so "Warehouse:" sits above the warehouse combo rather
		// than next to "Number:".
		row0Panel.add(new JLabel("                 "));
		row0Panel.add(new JLabel("Warehouse:"));
		row0Panel.setBorder(new EmptyBorder(0, 5, 0, 5));

		// setup panel that contains credit note number, warehouse and next/previous navigation buttons
		JPanel row1Panel = new JPanel();
		row1Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
		row1Panel.add(creditNoteNumber);
		row1Panel.add(warehouseName);
		// The navigation buttons appear only when the panel was built with showNavigation set.
		if (showNavigation)
			row1Panel.add(navigationPanel);

		// setup customer label panel
		JPanel row2Panel = new JPanel();
		row2Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		row2Panel.add(new JLabel("Customer:"));
		row2Panel.setBorder(new EmptyBorder(0, 5, 0, 5));
		
		// setup customer panel
		JPanel row3Panel = new JPanel();
		row3Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
		row3Panel.add(customerName);
			
		// create vertical box on the left hand side
		Box titleBox1 = Box.createVerticalBox();
		// Label rows and field rows alternate, with 2 pixel struts between a label and its field
		// and 5 pixel struts between groups.
		titleBox1.add(row0Panel);
		titleBox1.add(Box.createVerticalStrut(2));
		titleBox1.add(row1Panel);
		titleBox1.add(Box.createVerticalStrut(5));
		titleBox1.add(row2Panel);
		titleBox1.add(Box.createVerticalStrut(2));
		titleBox1.add(row3Panel);
		titleBox1.add(Box.createVerticalStrut(5));
		
		JPanel titlePanel = new JPanel();
		// A left-aligned flow wrapper keeps the vertical box at its preferred width instead of
		// stretching it across the panel.
		titlePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		titlePanel.add(titleBox1);
		
		// setup details panel containing the credit note title details
		JPanel detailsPanel = new JPanel();
		detailsPanel.setLayout(new BorderLayout());
		detailsPanel.add(titlePanel, BorderLayout.NORTH);

		// setup scroll pane containing the notes text area
		JPanel notesPanel = new JPanel();
		notesPanel.setLayout(new BorderLayout(0, 0));
		notesPanel.add(new JScrollPane(notes), BorderLayout.CENTER);
		notesPanel.setBorder(new EmptyBorder(5, 5, 5, 5));

		JPanel topPanel = new JPanel();
		topPanel.setLayout(new BorderLayout());
		topPanel.add(detailsPanel, BorderLayout.NORTH);
		// The centre of the top panel holds the dates, users, references, totals, buttons and
		// notes built by setupDetailsPanel().
		topPanel.add(setupDetailsPanel(), BorderLayout.CENTER);
		
		// add panels to the parent panel
		setLayout(new BorderLayout(0, 10));
		add(topPanel, BorderLayout.NORTH);
		add(setupItemsPanel(), BorderLayout.CENTER);

		setBorder(new EmptyBorder(5, 5, 5, 5));
	}
	
	///////////////////////////
	// setup the credit note details panel
	///////////////////////////
	private JPanel setupDetailsPanel()
	{
		// Date picker subclass whose commitEdit() fills a missing month or year from
		// Params.getCurrentDate() before committing; for example, with only a day and a month set,
		// the current year is used. Failures while filling are swallowed so the commit still runs.
		raisedDate = new JDatePicker()
		{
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
			
				super.commitEdit();
			}
		};
		raisedDate.setPreferredSize(new Dimension(110, 20));
		// Not editable, so the date is set through the picker or by code (find(), add(), clear()).
		raisedDate.setEditable(false);
		raisedBy.setEditable(true);
		raisedBy.setBackground(Color.white);
		// Plain font so the user names do not render in the combo box's default style.
		raisedBy.setFont(raisedBy.getFont().deriveFont(Font.PLAIN));
		raisedBy.setStrict(true);
		authorisedBy.setEditable(true);
		authorisedBy.setBackground(Color.white);
		authorisedBy.setFont(authorisedBy.getFont().deriveFont(Font.PLAIN));
		authorisedBy.setStrict(true);
		
		// Same month and year filling as raisedDate, applied to the sageCreditNoteDate picker.
		sageCreditNoteDate = new JDatePicker()
		{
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
			
				super.commitEdit();
			}
		};
		sageCreditNoteDate.setPreferredSize(new Dimension(110, 20));
		sageCreditNoteDate.setEditable(false);
		// Totals are read-only and given Params.noEditColour; their values come from find() or
		// from setTotalPrice and setTotalDuty.
		totalCreditNotePrice.setEditable(false);
		totalCreditNotePrice.setBackground(Params.noEditColour);
		totalCreditNoteDuty.setEditable(false);
		totalCreditNoteDuty.setBackground(Params.noEditColour);
		// Wraps long notes at word boundaries inside the scroll pane instead of scrolling
		// sideways.
		notes.setWrapStyleWord(true);
		notes.setLineWrap(true);
		
		// setup print preview button
		printPreview.setPreferredSize(new Dimension(21, 21));
		printPreview.setToolTipText("Preview the credit note");
		printPreview.addActionListener(new ActionListener()
		{
			// The report is run by creditNoteID, so the parent is asked to save first; if that
			// save throws (for example a checkMand failure), the preview is skipped and the
			// message is shown.
			public void actionPerformed(ActionEvent ae)
			{
				try
				{
					actionSave();
					printPreview();
				}
				
				catch (Exception ex)
				{
					JOptionPane.showMessageDialog(parentFrame,
						 						  ex.getMessage(),
						 		 				  "Error",
						 		 				  JOptionPane.ERROR_MESSAGE);
				}
			}
		});
			
		// setup print button
		print.setPreferredSize(new Dimension(21, 21));
		print.setToolTipText("Print the credit note");
		print.addActionListener(new ActionListener()
		{
			// Saves through the parent first, as for preview; print() then asks whether to include
			// prices.
			public void actionPerformed(ActionEvent ae)
			{
				try
				{
					actionSave();
					print();
				}
				
				catch (Exception ex)
				{
					JOptionPane.showMessageDialog(parentFrame,
						 						  ex.getMessage(),
						 		 				  "Error",
						 		 				  JOptionPane.ERROR_MESSAGE);
				}
			}
		});
			
		// setup email button
		email.setPreferredSize(new Dimension(21, 21));
		email.setToolTipText("Email the credit note to the warehouse");
		email.addActionListener(new ActionListener()
		{
			// Saves first so the exported PDF reflects the stored record, then builds and sends
			// the email.
			public void actionPerformed(ActionEvent ae)
			{
				try
				{
					actionSave();
					email();
				}
				
				catch (Exception ex)
				{
					JOptionPane.showMessageDialog(parentFrame,
						 						  ex.getMessage(),
						 		 				  "Error",
						 		 				  JOptionPane.ERROR_MESSAGE);
				}
			}
		});

		// create raised date
		JPanel raisedDatePanel = new JPanel();
		raisedDatePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		raisedDatePanel.add(raisedDate);
		
		// create raised by panel
		JPanel raisedByPanel = new JPanel();
		raisedByPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		raisedByPanel.add(raisedBy);

		// create authorised by panel
		JPanel authorisedByPanel = new JPanel();
		authorisedByPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		authorisedByPanel.add(authorisedBy);

		// create customer reference panel
		JPanel customerReferencePanel = new JPanel();
		customerReferencePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		customerReferencePanel.add(customerReference);

		// create sage credit note date panel
		JPanel sageCreditNoteDatePanel = new JPanel();
		sageCreditNoteDatePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		sageCreditNoteDatePanel.add(sageCreditNoteDate);

		// create sage credit note number panel
		JPanel sageCreditNoteNumberPanel = new JPanel();
		sageCreditNoteNumberPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		sageCreditNoteNumberPanel.add(sageCreditNoteNumber);

		// create total credit note price panel
		JPanel totalCreditNotePricePanel = new JPanel();
		totalCreditNotePricePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		totalCreditNotePricePanel.add(totalCreditNotePrice);

		// create total credit note duty panel
		JPanel totalCreditNoteDutyPanel = new JPanel();
		totalCreditNoteDutyPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		totalCreditNoteDutyPanel.add(totalCreditNoteDuty);

		// create distribution charge panel
		JPanel distributionChargePanel = new JPanel();
		distributionChargePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		distributionChargePanel.add(distributionCharge);

		// create email panel
		JPanel emailPanel = new JPanel();
		emailPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
		emailPanel.add(printPreview);
		emailPanel.add(print);
		emailPanel.add(email);
		// The 100 pixel bottom inset pushes the three buttons up towards the top rows of the
		// details grid.
		emailPanel.setBorder(new EmptyBorder(0, 10, 100, 0));
			
		// setup panel containing the labels for the credit note details
		JPanel labelsPanel1 = new JPanel();
		// The label grid and fieldsPanel1 both have six rows in the same order, so each label
		// lines up with its field; adding or moving a field means changing both grids and their
		// row counts.
		labelsPanel1.setLayout(new GridLayout(6, 0, 0, 7));
		labelsPanel1.add(new JLabel("Raised date: "));
		labelsPanel1.add(new JLabel("Raised by: "));
		labelsPanel1.add(new JLabel("Authorised by: "));
		labelsPanel1.add(new JLabel("Customer reference: "));
		labelsPanel1.add(new JLabel("Sage credit note number: "));
		labelsPanel1.add(new JLabel("Sage credit note date: "));
		
		// setup panel containing the textfields for the credit note details
		JPanel fieldsPanel1 = new JPanel();
		fieldsPanel1.setLayout(new GridLayout(6, 0, 0, 3));
		fieldsPanel1.add(raisedDatePanel);
		fieldsPanel1.add(raisedByPanel);
		fieldsPanel1.add(authorisedByPanel);
		fieldsPanel1.add(customerReferencePanel);
		fieldsPanel1.add(sageCreditNoteNumberPanel);
		fieldsPanel1.add(sageCreditNoteDatePanel);
		
		// setup panel containing the credit note details
		JPanel creditNoteDetailsPanel1 = new JPanel();
		creditNoteDetailsPanel1.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		creditNoteDetailsPanel1.add(labelsPanel1);
		creditNoteDetailsPanel1.add(fieldsPanel1);
		creditNoteDetailsPanel1.add(emailPanel);

		// setup panel containing the labels for the credit note price details
		JPanel labelsPanel2 = new JPanel();
		// Three rows here must stay in step with the three amount rows in fieldsPanel2.
		labelsPanel2.setLayout(new GridLayout(3, 0, 0, 8));
		labelsPanel2.add(new JLabel("Total price: "));
		labelsPanel2.add(new JLabel("Duty element: "));
		labelsPanel2.add(new JLabel("Distribution charge: "));
		labelsPanel2.setBorder(new EmptyBorder(0, 0, 0, 30));
		
		// setup panel containing the textfields for the credit note price details
		JPanel fieldsPanel2 = new JPanel();
		fieldsPanel2.setLayout(new GridLayout(3, 0, 0, 3));
		fieldsPanel2.add(totalCreditNotePricePanel);
		fieldsPanel2.add(totalCreditNoteDutyPanel);
		fieldsPanel2.add(distributionChargePanel);
		
		// setup panel containing the credit note price details
		JPanel creditNoteDetailsPanel2 = new JPanel();
		creditNoteDetailsPanel2.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		creditNoteDetailsPanel2.add(labelsPanel2);
		creditNoteDetailsPanel2.add(fieldsPanel2);

		// setup panel containing the credit note details and credit note price details
		JPanel creditNoteDetailsPanel = new JPanel();
		creditNoteDetailsPanel.setLayout(new BorderLayout(0, 10));
		creditNoteDetailsPanel.add(creditNoteDetailsPanel1, BorderLayout.NORTH);
		// Details at the top and the three amounts at the bottom, separated by a 10 pixel gap.
		creditNoteDetailsPanel.add(creditNoteDetailsPanel2, BorderLayout.SOUTH);

		// create titled border containing the credit note notes
		TitledBorder notesBorder = new TitledBorder(" Notes ");
		notesBorder.setTitleColor(Params.titleColour);
		notesBorder.setTitleFont(Params.titleFont);
		
		// setup scroll pane containing the notes text area
		JPanel notesPanel = new JPanel();
		notesPanel.setLayout(new BorderLayout(0, 0));
		notesPanel.add(new JScrollPane(notes), BorderLayout.CENTER);
		// The titled border is wrapped around a 5 pixel empty border so the text area does not
		// touch the title line.
		notesPanel.setBorder(new CompoundBorder(notesBorder, new EmptyBorder(5, 5, 5, 5)));

		// setup details panel, containing the credit note details and notes
		JPanel detailsPanel = new JPanel();
		detailsPanel.setLayout(new BorderLayout(10, 0));
		// The details take their preferred width on the left and the notes area in the centre gets
		// all remaining width.
		detailsPanel.add(creditNoteDetailsPanel, BorderLayout.WEST);
		detailsPanel.add(notesPanel, BorderLayout.CENTER);
		detailsPanel.setBorder(new CompoundBorder(new EtchedBorder(), new EmptyBorder(5, 5, 5, 5)));
		
		// return details panel
		return detailsPanel;
	}

	///////////////////////////
	// setup credit note items panel
	///////////////////////////
	private JPanel setupItemsPanel()
	{
		// setup buttons
		JButton addItemButton = new JButton(Images.addIcon);
		addItemButton.setMaximumSize(new Dimension(22, 22));
		addItemButton.setPreferredSize(new Dimension(22, 22));
		addItemButton.setToolTipText("Add record");
		addItemButton.addActionListener(new ActionListener() 
		{
			public void actionPerformed(ActionEvent e)
			{
				// New item rows are added by the items panel itself; this handler only forwards
				// the request.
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
					// Deletion is delegated to the items panel; any exception it throws is shown
					// as an error message.
					items.delete();
				}

				catch (Exception ex)
				{
	  				JOptionPane.showMessageDialog(parentFrame,
                                       ex.getMessage(),
                                       "Error",
                                       JOptionPane.ERROR_MESSAGE);
				}
			}
		});

		// Split works on the item selected in the items panel; errors from splitItem() are shown
		// rather than propagated.
		JButton splitItemButton = new JButton("Split Item");
		splitItemButton.setMaximumSize(new Dimension(80, 22));
		splitItemButton.setPreferredSize(new Dimension(80, 22));
		splitItemButton.setToolTipText("Split the selected credit note item");
		splitItemButton.addActionListener(new ActionListener() 
		{
			public void actionPerformed(ActionEvent e)
			{
				try
				{
					items.splitItem();
				}

				catch (Exception ex)
				{
	  				JOptionPane.showMessageDialog(parentFrame,
                                       ex.getMessage(),
                                       "Error",
                                       JOptionPane.ERROR_MESSAGE);
				}
			}
		});

		// Toolbar row above the item table, holding the split button.
		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 3, 0));
		buttonPanel.add(splitItemButton);

		JPanel itemsPanel = new JPanel();
		itemsPanel.setLayout(new BorderLayout(0, 5));
		itemsPanel.add(buttonPanel, BorderLayout.NORTH);
		// Placed in the centre so the item table takes all height left after the toolbar.
		itemsPanel.add(items, BorderLayout.CENTER);
		itemsPanel.setBorder(new CompoundBorder(new EtchedBorder(),
											    new EmptyBorder(5, 5, 5, 5)));

		return itemsPanel;
	}

	///////////////////////////
	// get the warehouse name corresponding to the supplied warehouse ID
	///////////////////////////
	private String getWarehouseName(int warehouseID)
	{
		// Linear search in warehouseIDs; returns the name at the same index. ID 0 gives "" (the
		// placeholder) and an ID not in the list gives null.
		String warehouseName = null;
		int i = warehouseIDs.indexOf(new Integer(warehouseID));
		if (i >= 0)
			warehouseName =	warehouseNames.elementAt(i);
        
		return warehouseName;
	}

	///////////////////////////
	// get the warehouse ID corresponding to the supplied warehouse name
	///////////////////////////
	private int getWarehouseID(String warehouseName)
	{
		// Reverse lookup by name: the first matching index wins if two warehouses share a name,
		// and an unknown name returns 0, the same value as the blank placeholder.
		Integer warehouseID = new Integer(0);
		int i = warehouseNames.indexOf(warehouseName);
		if (i >= 0)
			warehouseID = warehouseIDs.elementAt(i);
        
		return warehouseID;
	}

	///////////////////////////
	// get a list of warehouses
	///////////////////////////
	private void getWarehouses() throws Exception
	{
		// Both lists are emptied and the placeholder re-added first, so calling init() again does
		// not duplicate entries and index 0 stays blank.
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
    		// Rows come back sorted by name; a null name is stored as null so the ID and name
    		// lists keep the same length.
    		ResultSet resultSet = Params.db_statement.executeQuery(query);

			while (resultSet.next())
			{
				int warehouseID = resultSet.getInt(1);
	 			String warehouseName = resultSet.getString(2);

				if (warehouseName != null)
					warehouseName = warehouseName.trim();

				warehouseIDs.addElement(new Integer(warehouseID));
				warehouseNames.addElement(warehouseName);
			}
			resultSet.close();
		}
		
		catch(SQLException ex)
		{
			// SQL errors are rethrown as plain Exceptions carrying the SQL state and vendor error
			// code, which callers show in a dialog.
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}
	
    	// The combo box receives the name vector only after the whole list has been read.
    	warehouseName.setDataList(warehouseNames);
    	warehouseName.setPreferredSize(new Dimension(300, 20));
	}

	///////////////////////////
	// get the customer name corresponding to the supplied customer ID
	///////////////////////////
	private String getCustomerName(int customerID)
	{
		// Same lookup as getWarehouseName: 0 gives "" and an unknown ID gives null.
		String customerName = null;
		int i = customerIDs.indexOf(new Integer(customerID));

		if (i >= 0)
			customerName = customerNames.elementAt(i);
        
		return customerName;
	}

	///////////////////////////
	// get the customer ID corresponding to the supplied customer name
	///////////////////////////
	private int getCustomerID(String customerName)
	{
		// First match wins on duplicate display names; an unknown name returns 0.
		Integer customerID = new Integer(0);
		int i = customerNames.indexOf(customerName);
		
		if (i >= 0)
			customerID = customerIDs.elementAt(i);
        
		return customerID;
	}

	///////////////////////////
	// get a list of customers
	///////////////////////////
	private void getCustomers() throws Exception
	{
		// Resets the customer lists and re-adds the blank placeholder at index 0 before loading.
		customerIDs.removeAllElements();
		customerNames.removeAllElements();
		customerIDs.addElement(new Integer(0));
		customerNames.addElement("");

		// The left join keeps customers that have no address row; their address columns come back
		// null.
		String query = " select tblCustomer.ID," + 
					  	"\t tblCustomer.TradingName," +
					  	"        tblAddress.Line1," +
					  	"        tblAddress.Line2," +
					  	"        tblAddress.Line3," +
					  	"        tblAddress.Town," +
					  	"        tblAddress.County," +
					  	"        tblAddress.Postcode," +
					  	"        tblAddress.Country" +
					  	" from" + 
					  	"   tblCustomer left join tblAddress on" +
					  	"     tblAddress.ID = tblCustomer.AddressID" +
					  	" order by tblCustomer.TradingName";
		
		try
		{
    		ResultSet resultSet = Params.db_statement.executeQuery(query);

			while (resultSet.next())
			{
				int customerID = resultSet.getInt(1);
	 			String customerName = resultSet.getString(2);
				String addressLine1 = resultSet.getString(3);
				String addressLine2 = resultSet.getString(4);
				String addressLine3 = resultSet.getString(5);
				String addressTown = resultSet.getString(6);
				String addressCounty = resultSet.getString(7);
				String addressPostcode = resultSet.getString(8);
				String addressCountry = resultSet.getString(9);

				if (customerName != null)
				{
					customerName = Params.getCustomerName(customerName.trim(), addressLine1, addressTown, addressPostcode);
					customerIDs.addElement(new Integer(customerID));
					customerNames.addElement(customerName);
				}
			}
			resultSet.close();
		}
		
		catch(SQLException ex)
		{
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}
	
    	customerName.setDataList(customerNames);
    	customerName.setPreferredSize(new Dimension(700, 20));
	}

	///////////////////////////
	// get the user name corresponding to the supplied user ID
	///////////////////////////
	private String getUserName(String userID)
	{
		// A null ID is treated as "", which matches the placeholder at index 0, so blank and
		// unknown IDs both return "".
		String userName = "";
		if (userID == null)
			userID = "";
		int i = userIDs.indexOf(userID);
		if (i >= 0)
			userName = userNames.elementAt(i);
        
		return userName;
	}

	///////////////////////////
	// get the user ID corresponding to the supplied user name
	///////////////////////////
	private String getUserID(String userName)
	{
		// Never returns null: a null or unknown name yields "", the same as the placeholder, which
		// save() and modified() rely on when comparing user IDs.
		String userID = "";
		if (userName == null)
			userName = "";
		int i = userNames.indexOf(userName);
		if (i >= 0)
			userID = userIDs.elementAt(i);
        
		return userID;
	}

	///////////////////////////
	// get a list of users
	///////////////////////////
	private void getUsers() throws Exception
	{
		// The placeholder for users is "" in both lists, unlike the numeric 0 used for warehouses
		// and customers.
		userIDs.removeAllElements();
		userNames.removeAllElements();
		userIDs.addElement("");
		userNames.addElement("");

		String query = " select UserID," + 
					  	"\t UserName" + 
					  	" from" + 
					  	"\t tblUser" + 
					  	" order by UserName";

		try
		{
    		ResultSet resultSet = Params.db_statement.executeQuery(query);

			while (resultSet.next())
			{
	 			String userID = resultSet.getString(1);
	 			String userName = resultSet.getString(2);

				if (userID != null)
					userID = userID.trim();
				if (userName != null)
					userName = userName.trim();
					
				// A user with a blank or null name is listed under the user ID so the entry is
				// still visible, for example ID "ABC" with a blank name shows as "ABC".
				if ((userName == null || userName.equals("")) && userID != null)
					userName = userID;
					
				userIDs.addElement(userID);
				userNames.addElement(userName);
			}
			resultSet.close();
		}
		
		catch(SQLException ex)
		{
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}
	
		// Both user combo boxes are given the same userNames vector as their data list.
		raisedBy.setDataList(userNames);
		raisedBy.setPreferredSize(new Dimension(150, 20));
		authorisedBy.setDataList(userNames);
		authorisedBy.setPreferredSize(new Dimension(150, 20));
	}

	///////////////////////////
	// print the credit note
	///////////////////////////
	private void print() throws Exception
	{
		// Both address IDs are passed as 0.
		long warehouseAddressID = 0;
		long customerAddressID = 0;
		boolean showPrices = false;

		int option = JOptionPane.showConfirmDialog(parentFrame,
			  "Do you want to include product prices?",
			  "Print",
			  JOptionPane.YES_NO_OPTION,
			  JOptionPane.QUESTION_MESSAGE);

		// Only YES turns prices on; NO or closing the dialog prints without them.
		if (option == JOptionPane.YES_OPTION)
			showPrices = true;

		// Print passes 2 as the fifth argument and an empty path; preview passes 1 and email
		// passes 4 with a file path.
		Params.crystalReport.runCreditNoteReport(creditNoteID,
								    	 		 warehouseAddressID,
								    	 		 customerAddressID,
								    	 		 showPrices,
												 2,
												 "");
	}

	///////////////////////////
	// print preview the credit note
	///////////////////////////
	private void printPreview() throws Exception
	{
		// Same flow as print(), differing only in the dialog title and the value 1 passed to the
		// report.
		long warehouseAddressID = 0;
		long customerAddressID = 0;
		boolean showPrices = false;

		int option = JOptionPane.showConfirmDialog(parentFrame,
			  "Do you want to include product prices?",
			  "Print Preview",
			  JOptionPane.YES_NO_OPTION,
			  JOptionPane.QUESTION_MESSAGE);

		if (option == JOptionPane.YES_OPTION)
			showPrices = true;

		Params.crystalReport.runCreditNoteReport(creditNoteID,
								    	 		 warehouseAddressID,
								    	 		 customerAddressID,
								    	 		 showPrices,
												 1,
												 "");
	}
	
	///////////////////////////
	// email the credit note
	///////////////////////////
	private void email() throws Exception
	{
		long warehouseAddressID = 0;
		long customerAddressID = 0;

		// create export file - export file is added to the list of temporary files
		String filename = "CN" + creditNoteNumber.getText() + ".pdf";
		// The file goes in the JVM temporary directory named from the current number, for example
		// number 00123 gives CN00123.pdf.
		File exportFile = new File(System.getProperty("java.io.tmpdir"), filename);
		Params.tempFiles.addElement(exportFile);

		boolean showPrices = false;

		int option = JOptionPane.showConfirmDialog(parentFrame,
			  "Do you want to include product prices?",
			  "Email",
			  JOptionPane.YES_NO_OPTION,
			  JOptionPane.QUESTION_MESSAGE);

		if (option == JOptionPane.YES_OPTION)
			showPrices = true;

		// Passes 4 and the export file path, so the PDF is written before any mail route tries to
		// use it.
		Params.crystalReport.runCreditNoteReport(creditNoteID,
								    	 		 warehouseAddressID,
								    	 		 customerAddressID,
								    	 		 showPrices,
												 4,
												 exportFile.getPath());
												 
		// The recipient, CC and message values stay empty here; the subject is the only prefilled
		// text.
		Outlook outlookApplication = null;
		String emailFromName = "";
		String emailFromList = "";
		String emailToList = "";
		String emailCCList = "";
		String emailSubject = "Credit Note " + creditNoteNumber.getText();
		String emailMessage = "";
		int importanceType = 0;

		// try to create an outlook application
		boolean useOutlook = true;
		
		try
		{
			// Creating the Outlook connector and reading the current user serves as the probe; any
			// exception there switches to the other mail routes.
			outlookApplication = new Outlook();
			emailFromName = outlookApplication.getCurrentUser().getName();
			emailFromList = outlookApplication.getCurrentUser().getName();
	
			outlookApplication.dispose();
		}
		
		catch (Exception ex)
		{
			ex.printStackTrace();

			useOutlook = false;
		}
		
		// if an outlook application was created then display the message
		// otherwise open the default email app
		if (useOutlook)
			SendEmail.sendOutlookMsg(emailToList, emailCCList, null, emailSubject, emailMessage, exportFile.getPath(), importanceType, null, true);
        else if (Desktop.isDesktopSupported() && Params.useDesktopEmail)
        {
			// Encode the query in UTF-8 to allow accented characters in the mailto link
			emailSubject = URLEncoder.encode(emailSubject, "UTF-8");
			emailMessage = URLEncoder.encode(emailMessage, "UTF-8");

			// URLEncoder.encode encodes spaces using + symbol. However the mailto
			// protocol does not support + symbol. Therefore replace the + symbol
			// with the %20 instead which does get recognised as a space
			emailSubject = StringManager.replaceChar(emailSubject, '+', "%20");
			emailMessage = StringManager.replaceChar(emailMessage, '+', "%20");

			// With an empty recipient list and message, a subject of "Credit Note 42" yields
			// mailto:?SUBJECT=Credit%20Note%2042&BODY=.
			URI mailURI = new URI("mailto:" + emailToList + "?SUBJECT=" + emailSubject + "&BODY=" + emailMessage);
			Desktop.getDesktop().mail(mailURI);
        }
        else
        {
			// Recipients are split on commas and semicolons; with the empty list used here, toAddr
			// stays empty.
			Vector toAddr = new Vector();
			
			StringTokenizer t = new StringTokenizer(emailToList, ",;");
			while (t.hasMoreTokens())
			{
				String emailAddr = t.nextToken();
  				toAddr.addElement(emailAddr);
			}

			// add export file to the list if attachments
			Vector attachmentList = new Vector();
  			// The exported PDF path is the only attachment.
  			attachmentList.addElement(exportFile.getPath());
  			
  			// setup and send the message
			Message msg = new Message();
			msg.setToAddrs(toAddr);
			msg.setSubject(emailSubject);
			msg.setBody(emailMessage);
			msg.setAttachments(attachmentList);
			// The JDIC message is handed to the desktop mail client along with the attachment
			// list.
			org.jdesktop.jdic.desktop.Desktop.mail(msg);
        }
	}
	
	///////////////////////////
	// save action
	///////////////////////////
	private void actionSave() throws Exception
	{
		try
		{
			// Null parameter types and arguments are treated by reflection as empty arrays, so
			// this finds and calls a public no-argument actionSave() on the parent's class.
			Class[] parameterTypes = null;
			Object[] arguments = null;

			Method actionSaveMethod = parent.getClass().getMethod("actionSave",
																  parameterTypes);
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
			// Unwraps the exception thrown inside the parent's method so the caller's dialog shows
			// the parent's own message instead of the reflection wrapper.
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
			// Same reflective forwarding as actionSave, to a public no-argument previousRecord()
			// on the parent.
			Class[] parameterTypes = null;
			Object[] arguments = null;

			Method previousRecordMethod = parent.getClass().getMethod("previousRecord",
																	  parameterTypes);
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
			// Same reflective forwarding, to a public no-argument nextRecord() on the parent.
			Class[] parameterTypes = null;
			Object[] arguments = null;

			Method nextRecordMethod = parent.getClass().getMethod("nextRecord",
																  parameterTypes);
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
	// set the total credit note price
	///////////////////////////
	public void setTotalPrice(Double amount)
	{
		// The amount is unboxed, so a null argument throws NullPointerException.
		totalCreditNotePrice.setAmount(amount.doubleValue());
   	}

	///////////////////////////
	// set the duty element
	///////////////////////////
	public void setTotalDuty(Double amount)
	{
		// Sets the read-only duty total; as with setTotalPrice, a null amount throws on unboxing.
		totalCreditNoteDuty.setAmount(amount.doubleValue());
   	}

	///////////////////////////
	// check required fields have a value
	///////////////////////////
	public void checkMand() throws Exception
	{
		// check credit note number is not blank
		if (creditNoteNumber.getText().equals(""))
		{
			// Checks run in a fixed order and stop at the first failure, which moves focus to that
			// control and throws its message; authorised by, references and the second date are
			// optional.
			creditNoteNumber.requestFocus();
			throw new Exception("Enter a credit note number");
		}
		
		// check warehouse is selected
		if (warehouseName.getSelectedIndex() <= 0)
		{
			// A selected index of 0 is the blank placeholder and -1 means nothing selected, so
			// both count as missing.
			warehouseName.requestFocus();
			throw new Exception("Please select a warehouse");
		}
		
		// check customer is selected
		if (customerName.getSelectedIndex() <= 0)
		{
			customerName.requestFocus();
			throw new Exception("Please select a customer");
		}
		
		// check raised on date is not blank
		if (raisedDate.getSelectedDate() == null)
		{
			raisedDate.requestFocus();
			throw new Exception("Please enter the date the credit note was raised");
		}
		
		// check raised by is not blank
		if (((String) raisedBy.getSelectedItem()).equals(""))
		{
			// The raised by placeholder is "", so selecting the blank user fails here.
			raisedBy.requestFocus();
			throw new Exception("Please select a raised by user");
		}
	}
	
	///////////////////////////
	// initialise the credit note form
	///////////////////////////
	public void init()
	{
		// set formatted textfields
		creditNoteNumber.setFormatStyle((byte) 0);
		// The same shared format goes to all three amount fields before any record is loaded, so
		// amounts display without a currency symbol until find() or add() sets one.
		totalCreditNotePrice.setAmountFormat(currencyAmountFormat);
		totalCreditNoteDuty.setAmountFormat(currencyAmountFormat);
		distributionCharge.setAmountFormat(currencyAmountFormat);

		// The items panel is initialised before lookups are loaded; clear() at the end also clears
		// it.
		items.init();
		
		// check if the delete button can be enabled
		try
		{
			// A failure reading the delete permission is shown but init() carries on.
			boolean deleteEnabled = Params.deleteRecordsEnabled();
			deleteItemButton.setEnabled(deleteEnabled);
		}
			
		catch (Exception ex)
		{
			JOptionPane.showMessageDialog(parentFrame,
  										  ex.getMessage(),
  										  "Error",
  										  JOptionPane.ERROR_MESSAGE);
 		}

		// get warehouses, customers and users
		try
		{
			// One try covers all three loads, so a failure loading warehouses also skips customers
			// and users.
			getWarehouses();
			getCustomers();
			getUsers();
		}
			
		catch (Exception ex)
		{
			JOptionPane.showMessageDialog(parentFrame,
  										  ex.getMessage(),
  										  "Error",
  										  JOptionPane.ERROR_MESSAGE);
		}
		
		// initialise controls
		clear();
		// Focus ends on the credit note number field, ready for input.
		creditNoteNumber.requestFocus();
	}

	///////////////////////////
	// clear the screen
	///////////////////////////
	public void clear()
	{
		// A zero ID makes save() take the insert path, unless a row with ID 0 exists. The
		// navigation buttons are disabled until find(long, boolean, boolean) enables them.
		creditNoteID = 0;
		previous.setEnabled(false);
		next.setEnabled(false);
		creditNoteNumber.setText("");
		// Index 0 is the blank placeholder the loader methods add, so these selections are valid
		// once init() has loaded the lists.
		warehouseName.setSelectedIndex(0);
		customerName.setSelectedIndex(0);
		// Date and amount resets are wrapped in empty catches so a failure in one does not stop
		// the rest of the clear.
		try { raisedDate.setSelectedDate(null); } catch (Exception e) {}
		raisedBy.setSelectedIndex(0);
		authorisedBy.setSelectedIndex(0);
		customerReference.setText("");
		sageCreditNoteNumber.setText("");
		try { sageCreditNoteDate.setSelectedDate(null); } catch (Exception e) {}
		try { totalCreditNotePrice.setAmount(""); } catch (Exception e) {}
		try { totalCreditNoteDuty.setAmount(""); } catch (Exception e) {}
		try { distributionCharge.setAmount(""); } catch (Exception e) {}
		notes.setText("");

		// Clearing the items keeps them in step with the blank header.
		items.clear();

		// With this false, modified() compares the form with blank defaults instead of reading the
		// database.
		foundCreditNote = false;

		creditNoteNumber.requestFocus();
	}
	
	///////////////////////////
	// find a credit note
	///////////////////////////
	public void find(long creditNoteID,
				     boolean enablePrevious,
				     boolean enableNext) throws Exception
	{
		// clear() runs first so values from the previous record do not survive when the new row
		// has nulls or is missing.
		clear();
	
		// Must come after clear(), which sets creditNoteID to 0; the button flags come from the
		// caller, which knows the record's position.
		this.creditNoteID = creditNoteID;
		previous.setEnabled(enablePrevious);
		next.setEnabled(enableNext);

		find();
	}

	///////////////////////////
	// find a credit note
	///////////////////////////
	public void find() throws Exception
	{
		// Loads the header by creditNoteID. The two left joins keep the credit note row even
		// without a matching customer or currency; in that case getInt returns 0 and the code and
		// symbol are null.
		finding = true;
		foundCreditNote = false;
		
		String query = " select tblCreditNote.CreditNoteNumber," +
					   	"        tblCreditNote.WarehouseID," +
					   	"        tblCreditNote.CustomerID," +
					   	"        tblCustomer.SalesOrderCurrencyID," +
					   	"        tblCurrency.Code," +
					   	"        tblCurrency.Symbol," +
					   	"        tblCreditNote.RaisedDate," +
					   	"        tblCreditNote.RaisedByUserID," +
					   	"        tblCreditNote.AuthorisedByUserID," +
					   	"        tblCreditNote.CustomerReference," +
					   	"        tblCreditNote.SageCreditNoteNumber," +
					   	"        tblCreditNote.SageCreditNoteDate," +
					   	"        tblCreditNote.TotalCreditNotePrice," +
					   	"        tblCreditNote.TotalCreditNoteDuty," +
					   	"        tblCreditNote.DistributionCharge," +
					   	"\t tblCreditNote.Notes" +
					   	" from" +
					   	"\t (tblCreditNote left join tblCustomer on" +
					   	"     tblCustomer.ID = tblCreditNote.CustomerID) left join tblCurrency on" +
					   	"     tblCurrency.ID = tblCustomer.SalesOrderCurrencyID" +
					   	" where" +
					   	"\t tblCreditNote.ID = " + creditNoteID;

		try
		{
   			ResultSet resultSet = Params.db_statement.executeQuery(query);

			if (resultSet.next())
			{
				creditNoteNumber.setText(resultSet.getString(1));
				int warehouseID = resultSet.getInt(2);
				int customerID = resultSet.getInt(3);
				currencyID = resultSet.getInt(4);
				currencyCode = resultSet.getString(5);
				currencySymbol = resultSet.getString(6);
				// getDate returns null for an empty column, which clears the picker.
				raisedDate.setSelectedDate(resultSet.getDate(7));
				// Raw user IDs go into locals that shadow the combo box fields, so the combo boxes
				// are reached through this. below.
				String raisedBy = resultSet.getString(8);
				String authorisedBy = resultSet.getString(9);
				customerReference.setText(resultSet.getString(10));
				sageCreditNoteNumber.setText(resultSet.getString(11));
				sageCreditNoteDate.setSelectedDate(resultSet.getDate(12));
				// getDouble returns 0 for a NULL amount, so missing amounts show as zero.
				totalCreditNotePrice.setAmount(resultSet.getDouble(13));
				totalCreditNoteDuty.setAmount(resultSet.getDouble(14));
				distributionCharge.setAmount(resultSet.getDouble(15));
				notes.setText(resultSet.getString(16));

				// Text values are trimmed after loading, and only when non-empty.
				if (!creditNoteNumber.getText().equals(""))
					creditNoteNumber.setText(creditNoteNumber.getText().trim());
				if (raisedBy != null)
					raisedBy = raisedBy.trim();
				if (authorisedBy != null)
					authorisedBy = authorisedBy.trim();
				if (!customerReference.getText().equals(""))
					customerReference.setText(customerReference.getText().trim());
				if (!sageCreditNoteNumber.getText().equals(""))
					sageCreditNoteNumber.setText(sageCreditNoteNumber.getText().trim());
				if (!notes.getText().equals(""))
					notes.setText(notes.getText().trim());

				// IDs become names through the lookup lists; an unknown warehouse or customer ID
				// yields null, and an unknown user yields the blank placeholder "".
				warehouseName.setSelectedItem(getWarehouseName(warehouseID));
				customerName.setSelectedItem(getCustomerName(customerID));
				this.raisedBy.setSelectedItem(getUserName(raisedBy));
				this.authorisedBy.setSelectedItem(getUserName(authorisedBy));

				if (currencyCode != null)
					currencyCode = currencyCode.trim();
				else
					currencyCode = "";
				if (currencySymbol != null)
					currencySymbol = currencySymbol.trim();
				else
					currencySymbol = "";

				// format amount fields
				currencyAmountFormat.setCurrencySymbol(currencySymbol);
				currencyAmountFormat.setShowCurrencySymbol(true);
				totalCreditNotePrice.setAmountFormat(currencyAmountFormat);
				totalCreditNoteDuty.setAmountFormat(currencyAmountFormat);
				distributionCharge.setAmountFormat(currencyAmountFormat);

				// Set the text fields to show the start of the text so that it can be read easily
				warehouseName.getAutoTextFieldEditor().setCaretPosition(0);
				customerName.getAutoTextFieldEditor().setCaretPosition(0);
				notes.setCaretPosition(0);
		
				// Set only when a row was found; a missing row throws nothing and leaves the form
				// as clear() left it, so callers can only tell from foundCreditNote.
				foundCreditNote = true;
			}
			resultSet.close();
		}

		catch (SQLException ex)
		{
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}
	
		// find the items linked to the credit note
		if (foundCreditNote)
		{
  			try
  			{
    			// Items are loaded only for a header that was found.
    			items.find(creditNoteID);
			}

			catch (Exception ex)
			{
				throw ex;
			}
		}

		// Reached only when nothing above threw.
		finding = false;
		creditNoteNumber.requestFocus();
	}

	///////////////////////////
	// add a credit note
	///////////////////////////
	public void add()
	{
		try
		{
			// New records default to the date from Params.getCurrentDate(); other fields keep
			// whatever they already hold.
			raisedDate.setSelectedDate(Params.getCurrentDate().getTime());
			// The SYSTEM user is never preselected; an ID not in the user list selects the blank
			// placeholder through getUserName.
			if (!Params.userID.equals("SYSTEM"))
				raisedBy.setSelectedItem(getUserName(Params.userID));
		}
			
		catch (Exception ex)
		{
			JOptionPane.showMessageDialog(parentFrame,
  										  ex.getMessage(),
  										  "Error",
  										  JOptionPane.ERROR_MESSAGE);
		}
	}

	///////////////////////////
	// add a credit note
	///////////////////////////
	public void add(long customerID,
	                long warehouseID,
	                String creditNoteNumber,
	                Vector<Vector<Object>> itemsToCredit)
	{
		// initially set the form for the credit note
		this.creditNoteNumber.setText(creditNoteNumber);
		try
		{
			// Prefills from the arguments: the number is set just above, the date and raised by
			// defaults here, then customer and warehouse, the customer's currency and finally the
			// item rows.
			raisedDate.setSelectedDate(Params.getCurrentDate().getTime());
			if (!Params.userID.equals("SYSTEM"))
				raisedBy.setSelectedItem(getUserName(Params.userID));
		}
			
		catch (Exception ex)
		{
			JOptionPane.showMessageDialog(parentFrame,
  										  ex.getMessage(),
  										  "Error",
  										  JOptionPane.ERROR_MESSAGE);
		}
		
		// The long IDs are narrowed to int to match the Integer lookup lists; these disabled combo
		// boxes are set only here and in find().
		customerName.setSelectedItem(getCustomerName((int)customerID));
		warehouseName.setSelectedItem(getWarehouseName((int)warehouseID));

		// Looks up the customer's sales order currency; the left join keeps the customer row when
		// no currency matches, giving "" for code and symbol.
		String query = " select tblCustomer.SalesOrderCurrencyID," +
					   	"        tblCurrency.Code," +
					   	"        tblCurrency.Symbol" +
					   	" from" +
					   	"\t tblCustomer left join tblCurrency on" +
					   	"     tblCurrency.ID = tblCustomer.SalesOrderCurrencyID" +
					   	" where" +
					   	"\t tblCustomer.ID = " + customerID;

		try
		{
   			ResultSet resultSet = Params.db_statement.executeQuery(query);

			if (resultSet.next())
			{
				currencyID = resultSet.getInt(1);
				currencyCode = resultSet.getString(2);
				currencySymbol = resultSet.getString(3);
				
				if (currencyCode != null)
					currencyCode = currencyCode.trim();
				else
					currencyCode = "";
				if (currencySymbol != null)
					currencySymbol = currencySymbol.trim();
				else
					currencySymbol = "";

				// format amount fields
				currencyAmountFormat.setCurrencySymbol(currencySymbol);
				currencyAmountFormat.setShowCurrencySymbol(true);
				totalCreditNotePrice.setAmountFormat(currencyAmountFormat);
				totalCreditNoteDuty.setAmountFormat(currencyAmountFormat);
				distributionCharge.setAmountFormat(currencyAmountFormat);
	    	}
			resultSet.close();
		}

		catch (SQLException ex)
		{
  			// A database error is shown, but the method carries on and still adds the items.
  			JOptionPane.showMessageDialog(parentFrame,
 										  ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode(),
                    	   				  "Error",
            	       					  JOptionPane.ERROR_MESSAGE);
		}

		// The item rows are handed on unchanged; their layout is defined by CreditNoteItems.
		items.add(itemsToCredit);
	}
	
	///////////////////////////
	// save the credit note
	///////////////////////////
	public long save() throws Exception
	{
		// Defaults to insert; the existence check below switches to update when a row with this ID
		// is found.
		boolean insert = true;

		try
		{
			// Mandatory fields are checked before any database access, so a failure leaves the
			// database untouched.
			checkMand();
		}

		catch (Exception me)
		{
			throw me;
		}
		
		// check if the credit note exists
		String select = "select 0 from tblCreditNote where ID = " + creditNoteID;
        
		try
		{
			// run query to see if credit note already exists
   			ResultSet resultSet = Params.db_statement.executeQuery(select);
    		// Any row for creditNoteID means update; for example, after clear() the ID is 0, no
    		// row matches and a new record is inserted.
    		if (resultSet.next())
				insert = false;
 			resultSet.close();
    	}
		
		catch(SQLException ex)
		{
  			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}

		// setup variables for null strings
		String creditNoteNumber = null;
		// These locals shadow the fields and hold SQL literal text: either the value passed
		// through StringManager.SQLStringFormat and wrapped in single quotes, or null, which
		// concatenates as NULL, so an empty customer reference is written as CustomerReference =
		// null.
		String raisedBy = null;
		String authorisedBy = null;
		String customerReference = null;
		String sageCreditNoteNumber = null;
		String notes = null;

		// setup restricted text fields
		if (!this.creditNoteNumber.getText().equals(""))
			creditNoteNumber = "'" + StringManager.SQLStringFormat(this.creditNoteNumber.getText()) + "'";
		// Text fields are converted only when non-empty; empty ones stay null.
		if (!this.customerReference.getText().equals(""))
			customerReference = "'" + StringManager.SQLStringFormat(this.customerReference.getText()) + "'";
		if (!this.sageCreditNoteNumber.getText().equals(""))
			sageCreditNoteNumber = "'" + StringManager.SQLStringFormat(this.sageCreditNoteNumber.getText()) + "'";
		if (!this.notes.getText().equals(""))
			notes = "'" + StringManager.SQLStringFormat(this.notes.getText()) + "'";

		// setup database date fields
		LightDateField raisedDate = new LightDateField();
		// Temporary LightDateField objects turn the picker dates into database literals through
		// getDBDate(), using the Params date formats.
		raisedDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
		raisedDate.setDate(this.raisedDate.getSelectedDate());
		LightDateField sageCreditNoteDate = new LightDateField();
		sageCreditNoteDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
		sageCreditNoteDate.setDate(this.sageCreditNoteDate.getSelectedDate());

		// setup ID field values
		if (this.raisedBy.getSelectedIndex() > 0)
			raisedBy = "'" + StringManager.SQLStringFormat(getUserID((String) this.raisedBy.getSelectedItem())) + "'";
		// Index 0 is the blank placeholder, so only a real selection is turned back into its user
		// ID; raisedBy is converted the same way just above, and an unselected user stays null.
		if (this.authorisedBy.getSelectedIndex() > 0)
			authorisedBy = "'" + StringManager.SQLStringFormat(getUserID((String) this.authorisedBy.getSelectedItem())) + "'";
		
		// save credit note
		String saveStatement = "";

		if (insert)
		{
			// generate a new credit note ID
			try
			{
				// The new ID is stored in the field before the statement is built, so the insert,
				// items.save() and the return value all use the same ID.
				creditNoteID = IDGenerator.getID("tblCreditNote", "ID");
			}
			
			catch (Exception ex)
			{
				throw ex;
			}

			// Fourteen columns and fourteen values in the same order; the warehouse and customer
			// IDs are resolved from the selected names, which checkMand() has already required.
			saveStatement = " insert into tblCreditNote" +
							"\t(ID," +
							"\t CreditNoteNumber," +
							"    WarehouseID," +
							"    CustomerID," +
							"    CustomerReference," +
							"    RaisedDate," +
							"    RaisedByUserID," +
							"    AuthorisedByUserID," +
							"    SageCreditNoteNumber," +
							"    SageCreditNoteDate," +
							"\t TotalCreditNotePrice," +
							"\t TotalCreditNoteDuty," +
							"\t DistributionCharge," +
							"\t Notes)" +
							" values (" + creditNoteID + "," +
							creditNoteNumber + "," +
							getWarehouseID((String) warehouseName.getSelectedItem()) + "," +
							getCustomerID((String) customerName.getSelectedItem()) + "," +
							customerReference + "," +
							raisedDate.getDBDate() + "," +
							raisedBy + "," +
							authorisedBy + "," +
							sageCreditNoteNumber + "," +
							sageCreditNoteDate.getDBDate() + "," +
							totalCreditNotePrice.getAmount() + "," +
							totalCreditNoteDuty.getAmount() + "," +
							distributionCharge.getAmount() + "," +
							notes + ")";
		}
		else
		{
			// Update rewrites every header column, not only the changed ones.
			saveStatement = " update tblCreditNote set" +
							"    CreditNoteNumber = " + creditNoteNumber +
							",        WarehouseID = " + getWarehouseID((String) warehouseName.getSelectedItem()) +
							",        CustomerID = " + getCustomerID((String) customerName.getSelectedItem()) + 
							",        CustomerReference = " + customerReference +
							",        RaisedDate = " + raisedDate.getDBDate() +
							",        RaisedByUserID = " + raisedBy +
							",        AuthorisedByUserID = " + authorisedBy +
							",        SageCreditNoteNumber = " + sageCreditNoteNumber +
							",        SageCreditNoteDate = " + sageCreditNoteDate.getDBDate() +
							",\t     TotalCreditNotePrice = " + totalCreditNotePrice.getAmount() +
							",\t     TotalCreditNoteDuty = " + totalCreditNoteDuty.getAmount() +
							",\t     DistributionCharge = " + distributionCharge.getAmount() +
							",\t     Notes = " + notes +
							" where" +
							"  ID = " + creditNoteID;
		}
		
		// Header, items and the optional customer date update are committed together by the single
		// Params.db.commit() below; any exception rolls back before rethrowing.
		try
		{
			// run save statement
    		Params.db_statement.executeUpdate(saveStatement);

			// save credit note items
			items.save(creditNoteID);

			// if this is an insert and the date on the credit note is more recent than the customer
			// last transaction date then update the customers last transaction date
			if (insert && !raisedDate.getText().equals(""))
			{
				// Inserts only: the customer's LastTransactionDate is raised to the raised date
				// when it is blank or earlier. If it is three days before the raised date it is
				// replaced; if it is equal or later, before() is false and it stays.
				LightDateField lastTransactionDate = new LightDateField();
				lastTransactionDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);

				// get customers last transaction date
				String query = " select LastTransactionDate" +
							    " from" +
							    "   tblCustomer" +
							    " where" +
							    "  ID = " + getCustomerID((String) customerName.getSelectedItem());

				ResultSet resultSet = Params.db_statement.executeQuery(query);

				// With no customer row the date field stays empty, so the update below runs and
				// matches no row.
				if (resultSet.next())
					lastTransactionDate.setDate(resultSet.getDate(1));

 				resultSet.close();

				// compare credit note date to the customers last transaction date. If
				// the last transaction date is blank or earlier than the raised date
				// then update the date with the raised date
				if (lastTransactionDate.getText().equals("") ||
					lastTransactionDate.getDate().before(raisedDate.getDate()))
				{
					saveStatement = " update tblCustomer set" +
									"    LastTransactionDate = " + raisedDate.getDBDate() +
									" where" +
									"  ID = " + getCustomerID((String) customerName.getSelectedItem());
	
					Params.db_statement.executeUpdate(saveStatement);
				}
			}
				
			Params.db.commit();
		}

		catch (SQLException ex)
		{
			// Rollback errors are ignored so the original SQL error is the one reported.
			try { Params.db.rollback(); } catch (SQLException e) {}
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}

		catch (Exception ex)
		{
			try { Params.db.rollback(); } catch (SQLException e) {}
			throw ex;
		}

		// After a successful save, modified() compares against the row just written.
		foundCreditNote = true;

		// Returns the ID, which is newly generated for an insert.
		return creditNoteID;
	}

	///////////////////////////
	// check if form has been modified
	///////////////////////////
	public boolean modified()
	{
		// Without a found record, the form is compared with blanks, zero IDs, empty dates and zero
		// amounts, so a new form where add() only set the raised date and user already counts as
		// modified.
		boolean modifiedFlag = false;
		
		String creditNoteNumber = "";
		int warehouseID = 0;
		int customerID = 0;
		// These locals shadow the form fields and hold the stored values; the this. prefix reaches
		// the form controls in the comparisons below.
		LightDateField raisedDate = new LightDateField();
		String raisedBy = "";
		String authorisedBy = "";
		String customerReference = "";
		String sageCreditNoteNumber = "";
		LightDateField sageCreditNoteDate = new LightDateField();
		// Amounts are compared at float precision: the stored value is read with getFloat and the
		// form value is cast to float.
		float totalCreditNotePrice = 0;
		float totalCreditNoteDuty = 0;
		float distributionCharge = 0;
		String notes = "";
		
		// setup database date fields to compare date
		raisedDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
		sageCreditNoteDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
		
		// setup database date field variables
		LightDateField raisedDateDt = new LightDateField();
		raisedDateDt.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
		raisedDateDt.setDate(this.raisedDate.getSelectedDate());
		LightDateField sageCreditNoteDt = new LightDateField();
		sageCreditNoteDt.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
		sageCreditNoteDt.setDate(this.sageCreditNoteDate.getSelectedDate());
		
		if (foundCreditNote)
		{
			// get credit note details from the database
			String query = " select CreditNoteNumber," + 
							"        WarehouseID," +
							"        CustomerID," +
							"        RaisedDate," +
							"        RaisedByUserID," +
							"        AuthorisedByUserID," +
							"        CustomerReference," +
							"        SageCreditNoteNumber," +
							"        SageCreditNoteDate," +
							"        TotalCreditNotePrice," +
							"        TotalCreditNoteDuty," +
							"        DistributionCharge," +
							"\t     Notes" +
							" from" + 
							"   tblCreditNote" +
							" where" +
							"  ID = " + creditNoteID;
            
			try
			{
				ResultSet resultSet = Params.db_statement.executeQuery(query);
    			// If no row is found the defaults stay in place and the form is compared with
    			// blanks.
    			if (resultSet.next())
				{
					creditNoteNumber = resultSet.getString(1);
					warehouseID = resultSet.getInt(2);
					customerID = resultSet.getInt(3);
					raisedDate.setDate(resultSet.getDate(4));
					raisedBy = resultSet.getString(5);
					authorisedBy =	resultSet.getString(6);
					customerReference =	resultSet.getString(7);
					sageCreditNoteNumber = resultSet.getString(8);
					sageCreditNoteDate.setDate(resultSet.getDate(9));
					totalCreditNotePrice = resultSet.getFloat(10);
					totalCreditNoteDuty = resultSet.getFloat(11);
					distributionCharge = resultSet.getFloat(12);
					notes =	resultSet.getString(13);

					if (creditNoteNumber != null)
						creditNoteNumber = creditNoteNumber.trim();
					else
						creditNoteNumber = "";
					if (raisedBy != null)
						raisedBy = raisedBy.trim();
					else
						raisedBy = "";
					if (authorisedBy != null)
						authorisedBy = authorisedBy.trim();
					else
						authorisedBy = "";
					if (customerReference != null)
						customerReference = customerReference.trim();
					else
						customerReference = "";
					if (sageCreditNoteNumber != null)
						sageCreditNoteNumber = sageCreditNoteNumber.trim();
					else
						sageCreditNoteNumber = "";
					if (notes != null)
						notes = notes.trim();
					else
						notes = "";
				}
				resultSet.close();
			}
			
			catch (Exception ex)
			{
				// Any read failure reports the form as unmodified, so the navigation handlers then
				// move on without the save prompt.
				return false;
			}
		}
		
		// compare the stored credit note values with the form values
		if (!creditNoteNumber.equals(this.creditNoteNumber.getText().trim()))
			modifiedFlag = true;
		// Warehouse and customer are compared by ID, mapping the selected name back through the
		// lookup lists.
		if (warehouseID != getWarehouseID((String) warehouseName.getSelectedItem()))
		  	modifiedFlag = true;
		if (customerID != getCustomerID((String) customerName.getSelectedItem()))
		  	modifiedFlag = true;
		if (!raisedDate.getText().equals(raisedDateDt.getText()))
			modifiedFlag = true;
		// getUserID returns "" for the placeholder, matching the "" a null stored user becomes
		// above.
		if (!raisedBy.equals(getUserID((String) this.raisedBy.getSelectedItem())))
			modifiedFlag = true;
		if (!authorisedBy.equals(getUserID((String) this.authorisedBy.getSelectedItem())))
			modifiedFlag = true;
		if (!customerReference.equals(this.customerReference.getText().trim()))
			modifiedFlag = true;
		if (!sageCreditNoteNumber.equals(this.sageCreditNoteNumber.getText().trim()))
			modifiedFlag = true;
		if (!sageCreditNoteDate.getText().equals(sageCreditNoteDt.getText()))
			modifiedFlag = true;
		if (totalCreditNotePrice != (float) this.totalCreditNotePrice.getAmount())
		  	modifiedFlag = true;
		if (totalCreditNoteDuty != (float) this.totalCreditNoteDuty.getAmount())
		  	modifiedFlag = true;
		if (distributionCharge != (float) this.distributionCharge.getAmount())
		  	modifiedFlag = true;
		if (!notes.equals(this.notes.getText().trim()))
			modifiedFlag = true;

		// check if credit note items have been modified
		if (items.modified())
		  	modifiedFlag = true;

		// Every comparison runs without stopping early, and items.modified() is asked even when
		// the header is unchanged.
		return modifiedFlag;
	}

	///////////////////////////
	// add keylistener
	///////////////////////////
	public void addKeyListener(KeyListener l)
	{
		// Replaces JPanel.addKeyListener without calling the superclass, so the listener goes on
		// each input control and the items panel rather than on this panel itself.
		creditNoteNumber.addKeyListener(l);
    	warehouseName.addKeyListener(l);
    	customerName.addKeyListener(l);
    	customerReference.addKeyListener(l);
    	raisedDate.addKeyListener(l);
    	raisedBy.addKeyListener(l);
		authorisedBy.addKeyListener(l);
    	sageCreditNoteNumber.addKeyListener(l);
    	sageCreditNoteDate.addKeyListener(l);
    	totalCreditNotePrice.addKeyListener(l);
    	totalCreditNoteDuty.addKeyListener(l);
    	distributionCharge.addKeyListener(l);
    	notes.addKeyListener(l);
    	items.addKeyListener(l);
	}

	///////////////////////////
	// delete a credit note
	///////////////////////////
	public static void deleteCreditNote(long creditNoteID) throws Exception
	{
		// Static, so it works without a form: it deletes by ID in the order accruals, items, then
		// header, and commits once. An ID with no rows deletes nothing and still commits; any
		// exception rolls back and rethrows.
		String query = "";
		String delete = "";
		
		String creditNoteNumber = "";
		
		try
		{
			// get the credit note details from the database
			query = " select CreditNoteNumber" +
					" from" +
					"   tblCreditNote" +
					" where" +
					"  ID = " + creditNoteID;
	            
			// The credit note number is read and trimmed before the deletes run.
			ResultSet resultSet = Params.db_statement.executeQuery(query);
			
			if (resultSet.next())
			{
				creditNoteNumber = resultSet.getString(1);
				if (creditNoteNumber != null)
					creditNoteNumber = creditNoteNumber.trim();
			}
			resultSet.close();

			// remove credit note item accrual details from the database
			delete = " delete from tblCreditNoteItemAccrual" +
					 " where" +
					 "  CreditNoteID = " + creditNoteID;
			
			// run delete statement
			Params.db_statement.executeUpdate(delete);	

			// remove credit note item details from the database
			delete = " delete from tblCreditNoteItem" +
					 " where" +
					 "  CreditNoteID = " + creditNoteID;
			
			// run delete statement
			Params.db_statement.executeUpdate(delete);	

			// remove credit note details from the database
			delete = " delete from tblCreditNote" +
					 " where" +
					 "  ID = " + creditNoteID;
			
			// run delete statement
			Params.db_statement.executeUpdate(delete);		
	
			// commit changes
			Params.db.commit();
		}

	   	catch(SQLException ex)
		{
			// As in save(), rollback failures are ignored so the original error is reported.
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
	// request focus when a dialog is closed
	///////////////////////////
	public void dialogClosed()
	{
		// Gives focus back to this panel after a dialog closes.
		requestFocus();
	}

	///////////////////////////
	// return the credit note number
	///////////////////////////
	public String getCreditNoteNumber()
	{
		// Returns the raw field text, untrimmed.
		return creditNoteNumber.getText();
	}

	///////////////////////////
	// return the raised date
	///////////////////////////
	public String getRaisedDate()
	{
		// Converts the picker date to display text with the Params date format; save() treats
		// empty text from this conversion as no date.
		LightDateField raisedDate = new LightDateField();
		raisedDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
		raisedDate.setDate(this.raisedDate.getSelectedDate());
		return raisedDate.getText();
	}

	///////////////////////////
	// return the warehouse ID
	///////////////////////////
	public Integer getWarehouseID()
	{
		// Returns 0 when the placeholder or an unknown name is selected.
		return getWarehouseID((String) warehouseName.getSelectedItem());
	}

	///////////////////////////
	// return the warehouse name
	///////////////////////////
	public String getWarehouse()
	{
		// Returns the selected display name, which is "" for the placeholder.
		return (String) warehouseName.getSelectedItem();
	}

	///////////////////////////
	// return the customer ID
	///////////////////////////
	public Integer getCustomerID()
	{
		return getCustomerID((String) customerName.getSelectedItem());
	}

	///////////////////////////
	// return the customer name
	///////////////////////////
	public String getCustomer()
	{
		return (String) customerName.getSelectedItem();
	}

	///////////////////////////
	// return the currency ID
	///////////////////////////
	public Integer getCurrencyID()
	{
		// 0 until find() or add(long, long, String, Vector) loads a customer currency; clear()
		// does not reset it.
		return new Integer(currencyID);
	}

	///////////////////////////
	// return the currency code
	///////////////////////////
	public String getCurrencyCode()
	{
		// "" initially or when the currency has no code, otherwise the trimmed code.
		return currencyCode;
	}

	///////////////////////////
	// return the currency symbol
	///////////////////////////
	public String getCurrencySymbol()
	{
		// "" initially or when there is no symbol, otherwise the trimmed symbol also used by the
		// amount format.
		return currencySymbol;
	}
}
