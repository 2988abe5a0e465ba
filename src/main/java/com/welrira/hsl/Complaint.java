/*
 * Swing panel that shows, creates and edits one complaint record, reading and writing SQL tables
 * through the shared statements and connection in Params. init loads the customer, user and
 * action-to-take lookup lists and then clears the form. find loads one complaint by ID into the
 * fields and into the ComplaintAction and ComplaintItems child panels. save inserts or updates the
 * row, lets both children write their rows, then commits once. Saving and navigation are passed by
 * reflection to the parent object, and the finding and foundComplaint flags coordinate loading,
 * listeners and change detection.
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
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

import org.jdesktop.jdic.desktop.Message;

/**
 * Package-private panel holding the header fields of a complaint, with the child actions list and
 * items table placed inside it. The parallel ID/name lists map each combo's display text to and
 * from database IDs.
 */
class Complaint extends JPanel {

	/**
	 * Host object, used only as the target of reflective calls, so its class needs public
	 * no-argument actionSave, previousRecord and nextRecord methods or those calls throw
	 * NoSuchMethodException.
	 */
	private Object parent;
	private JFrame parentFrame;
	/**
	 * When false, the previous and next buttons are never added to the layout, although clear and
	 * find still enable or disable them.
	 */
	private boolean showNavigation;

	/**
	 * Database ID of the complaint on screen. clear resets it to 0. save inserts whenever no
	 * tblComplaint row has this ID, and it replaces the value with a newly generated ID before
	 * inserting.
	 */
	private long complaintID;

	private JButton previous = new JButton(Images.upIcon);
	private JButton next = new JButton(Images.downIcon);

	private FormattedTextField complaintNumber = new FormattedTextField(6);
	private AutoCompleteComboBox customerName = new AutoCompleteComboBox(new Vector<Object>());
	private TextField customerPostcode = new TextField(7);
	/**
	 * Ticking or unticking this reloads the customer list, which switches between the
	 * type-filtered customers and every customer.
	 */
	private JCheckBox includeAllCustomers = new JCheckBox(" All customers", false);
	private AutoCompleteComboBox raisedBy = new AutoCompleteComboBox(new Vector<Object>());
	private JDatePicker complaintDate;
	private TextField complaintReference = new TextField(15);
	private AutoCompleteComboBox actionToTake = new AutoCompleteComboBox(new Vector<Object>());
	private TextArea actionToTakeNotes = new TextArea(3, 25);
	private JDatePicker actionToTakeCompletedDate;
	private TextField customerCreditNo = new TextField(15);
	private TextField supplierInvoiceNo = new TextField(15);
	private TextField sageCreditNoteNumber = new TextField(15);
	private JDatePicker sageCreditNoteDate;
	private NumberField totalCases = new NumberField(8);
	private NumberField totalBottles = new NumberField(8);
	private AmountField totalCharge = new AmountField(8);
	private AmountField totalMiscCost = new AmountField(8);
	private AmountField totalAmount = new AmountField(8);
	private TextArea notes = new TextArea(7, 3);

	private JButton previewComplaint = new JButton(Images.previewIcon);
	private JButton printComplaint = new JButton(Images.printIcon);
	private JButton emailComplaint = new JButton(Images.emailIcon);

	/**
	 * Labelled Closed on screen but stored in the Operations column as 'T' or 'F'. The derived
	 * Closed column also needs getAccounts to be true.
	 */
	private JCheckBox operations = new JCheckBox(" Closed", false);

	private ComplaintAction actions;
	private ComplaintItems items;

	/**
	 * True while find is loading a record. The customer combo listeners then only update
	 * currentCustomerIndex and do not run setCustomer; find calls setCustomer itself once loading
	 * has finished.
	 */
	private boolean finding = false;
	/**
	 * True once a record has been loaded or saved. modified then compares the form with the stored
	 * row instead of with blank defaults.
	 */
	private boolean foundComplaint = false;

	private JButton deleteActionButton = new JButton(Images.deleteIcon);
	private JButton deleteItemButton = new JButton(Images.deleteIcon);

	/**
	 * Parallel lists: the same index holds a customer ID and its display name. After getCustomers,
	 * index 0 is the pair (0, "") and the rest follow trading-name order, so selection index 0
	 * means no customer.
	 */
	private Vector<Integer> customerIDs = new Vector<Integer>();
	private Vector<String> customerNames = new Vector<String>();

	/**
	 * Parallel user ID/name lists with a blank pair at index 0. A user without a name is listed
	 * under its ID.
	 */
	private Vector<String> userIDs = new Vector<String>();
	private Vector<String> userNames = new Vector<String>();

	/**
	 * Parallel action-to-take ID/name lists, with (0, "") at index 0.
	 */
	private Vector<Integer> actionToTakeIDs = new Vector<Integer>();
	private Vector<String> actionToTakeNames = new Vector<String>();

	/**
	 * Last selection index seen by the customer combo listeners. Both the action and the item
	 * listener compare against it, so a single change of selection runs setCustomer only once.
	 */
	private int currentCustomerIndex = 0;

	/**
	 * One format object shared by the three amount fields. setCustomer and find change its
	 * currency symbol and set it on all three fields again.
	 */
	private AmountFieldFormat currencyAmountFormat = new AmountFieldFormat("###,##0.00", '.', ',', '-', true, "", false, false);

	Complaint(Object parent, JFrame parentFrame, boolean showNavigation) {
		this.parent = parent;
		this.parentFrame = parentFrame;
		this.showNavigation = showNavigation;

		// The child panels are created before setupPanel because the layout code adds them
		// straight into the actions and items sections.
		this.actions = new ComplaintAction(this, this.parentFrame);
		this.items = new ComplaintItems(this, this.parentFrame);

		setupPanel();
	}

	private void setupPanel() {
		this.previous.setPreferredSize(new Dimension(22, 22));
		this.previous.setMaximumSize(new Dimension(22, 22));
		this.previous.setToolTipText("Previous record");
		this.previous.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				try {
					// A modified record prompts before moving. Yes saves through the parent and
					// then moves, No moves and discards the edits, and Cancel or closing the
					// dialog stays on the record.
					if (modified()) {
						int option = JOptionPane.showConfirmDialog(parentFrame, "Do you want to save the changes made", "Save Changes", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
						if (option == JOptionPane.YES_OPTION) {
							actionSave();
						} else if (option == JOptionPane.CANCEL_OPTION || option == JOptionPane.CLOSED_OPTION) {
							return;
						}
					}
					previousRecord();
				} catch (Exception ex) {
					JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
				}
			}
		});

		this.next.setPreferredSize(new Dimension(22, 22));
		this.next.setMaximumSize(new Dimension(22, 22));
		this.next.setToolTipText("Next record");
		this.next.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				try {
					// Same save prompt as the previous button, then the parent is asked for the
					// next record.
					if (modified()) {
						int option = JOptionPane.showConfirmDialog(parentFrame, "Do you want to save the changes made", "Save Changes", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
						if (option == JOptionPane.YES_OPTION) {
							actionSave();
						} else if (option == JOptionPane.CANCEL_OPTION || option == JOptionPane.CLOSED_OPTION) {
							return;
						}
					}
					nextRecord();
				} catch (Exception ex) {
					JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
				}
			}
		});

		this.previewComplaint.setPreferredSize(new Dimension(21, 21));
		this.previewComplaint.setToolTipText("Preview the complaint");
		this.previewComplaint.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				try {
					// The report buttons first save through the parent, so the report that runs
					// for complaintID sees the current form. If the save throws, the error is
					// shown and the report is skipped.
					actionSave();
					preview();
				} catch (Exception ex) {
					JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
				}
			}
		});

		this.printComplaint.setPreferredSize(new Dimension(21, 21));
		this.printComplaint.setToolTipText("Print the complaint");
		this.printComplaint.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				try {
					actionSave();
					print();
				} catch (Exception ex) {
					JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
				}
			}
		});

		this.emailComplaint.setPreferredSize(new Dimension(21, 21));
		this.emailComplaint.setToolTipText("Email the complaint");
		this.emailComplaint.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				try {
					actionSave();
					email();
				} catch (Exception ex) {
					JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
				}
			}
		});

		this.customerName.setEditable(true);
		this.customerName.setBackground(Color.white);
		this.customerName.setStrict(true);
		this.customerName.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				// A change of selection can arrive through both this action listener and the item
				// listener below. Comparing with currentCustomerIndex lets only the first of them
				// act.
				if (customerName.getSelectedIndex() != currentCustomerIndex) {
					currentCustomerIndex = customerName.getSelectedIndex();
					if (!finding) {
						try {
							setCustomer();
						} catch (Exception ex) {
							JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
						}
					}
				}
			}
		});
		this.customerName.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent ie) {
				// Only SELECTED events are handled, so the DESELECTED event for the previous item
				// does nothing.
				if (ie.getStateChange() == ItemEvent.SELECTED) {
					if (customerName.getSelectedIndex() != currentCustomerIndex) {
						currentCustomerIndex = customerName.getSelectedIndex();
						if (!finding) {
							try {
								setCustomer();
							} catch (Exception ex) {
								JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
							}
						}
					}
				}
			}
		});

		// Read-only; only setCustomer and clear write the postcode.
		this.customerPostcode.setEditable(false);
		this.customerPostcode.setBackground(Color.white);

		this.includeAllCustomers.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				try {
					// getCustomers empties the lists before it queries, so after an SQL error the
					// lists hold only the blank entry and any rows read before the failure, and
					// the combo is not refreshed.
					getCustomers();
				} catch (Exception ex) {
					JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
				}
			}
		});

		// Navigation panel
		JPanel navigationPanel = new JPanel();
		navigationPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 0));
		navigationPanel.add(this.previous);
		navigationPanel.add(this.next);
		navigationPanel.setBorder(new EmptyBorder(0, 10, 0, 0));

		// Report panel
		JPanel reportPanel = new JPanel();
		reportPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 0));
		reportPanel.add(this.previewComplaint);
		reportPanel.add(this.printComplaint);
		reportPanel.add(this.emailComplaint);

		// Row 0 panel
		JPanel row0Panel = new JPanel();
		row0Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		row0Panel.add(new JLabel("Number:"));
		row0Panel.setBorder(new EmptyBorder(0, 5, 0, 5));

		// Row 1 panel
		JPanel row1Panel = new JPanel();
		row1Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
		row1Panel.add(this.complaintNumber);
		// The navigation buttons sit between the number field and the report buttons, and only
		// when showNavigation is set.
		if (this.showNavigation) {
			row1Panel.add(navigationPanel);
		}
		row1Panel.add(reportPanel);

		// Row 2 panel
		JPanel row2Panel = new JPanel();
		row2Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		row2Panel.add(new JLabel("Customer:"));
		// A label made of spaces pushes the Postcode label to the right, roughly above the
		// postcode field. Its width depends on the font, so changing the font or the 700-pixel
		// customer combo width moves the label.
		row2Panel.add(new JLabel("                                                                                                                                                                                                                        "));
		row2Panel.add(new JLabel("Postcode:"));
		row2Panel.setBorder(new EmptyBorder(0, 5, 0, 5));

		// Row 3 panel
		JPanel row3Panel = new JPanel();
		row3Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
		row3Panel.add(this.customerName);
		row3Panel.add(this.customerPostcode);
		row3Panel.add(this.includeAllCustomers);

		// Title box1
		Box titleBox1 = Box.createVerticalBox();
		titleBox1.add(row0Panel);
		titleBox1.add(row1Panel);
		titleBox1.add(Box.createVerticalStrut(3));
		titleBox1.add(row2Panel);
		titleBox1.add(row3Panel);
		titleBox1.add(Box.createVerticalStrut(5));

		// Title panel
		JPanel titlePanel = new JPanel();
		titlePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		titlePanel.add(titleBox1);

		// Details panel 1
		JPanel detailsPanel = new JPanel();
		detailsPanel.setLayout(new BorderLayout());
		detailsPanel.add(titlePanel, BorderLayout.NORTH);

		// Top panel
		JPanel topPanel = new JPanel();
		topPanel.setLayout(new BorderLayout());
		topPanel.add(detailsPanel, BorderLayout.NORTH);
		// setupDetailsPanel also builds the notes and actions section through setupActionsPanel,
		// so the ComplaintAction child must already exist at this point.
		topPanel.add(setupDetailsPanel(), BorderLayout.CENTER);

		// Layout the panel
		setLayout(new BorderLayout(0, 10));
		add(topPanel, BorderLayout.NORTH);
		// The items section takes the remaining height below the details.
		add(setupItemsPanel(), BorderLayout.CENTER);
		setBorder(new EmptyBorder(5, 5, 5, 5));
	}

	private JPanel setupDetailsPanel() {
		this.raisedBy.setEditable(true);
		this.raisedBy.setBackground(Color.white);
		this.raisedBy.setFont(this.raisedBy.getFont().deriveFont(Font.PLAIN));
		this.raisedBy.setStrict(true);
		// A partly typed date, for example only a day, leaves month or year unset in the date
		// model. commitEdit fills them from Params.getCurrentDate before the normal commit, so
		// typing 14 gives the 14th of the current month and year. Failures while filling are
		// ignored and the commit still runs.
		this.complaintDate = new JDatePicker(){
			public void commitEdit(){
				if (!dateModel.isSet(Calendar.MONTH)) {
					try {
						dateModel.set(Calendar.MONTH, Params.getCurrentDate().get(Calendar.MONTH));
					} catch(Exception ex) {}
				}
				if (!dateModel.isSet(Calendar.YEAR)) {
					try {
						dateModel.set(Calendar.YEAR, Params.getCurrentDate().get(Calendar.YEAR));
					} catch(Exception ex) {}
				}
				super.commitEdit();
			}
		};
		this.complaintDate.setPreferredSize(new Dimension(110, 20));
		this.complaintDate.setEditable(true);
		// Same completion of a missing month and year as for complaintDate.
		this.actionToTakeCompletedDate = new JDatePicker(){
			public void commitEdit(){
				if (!dateModel.isSet(Calendar.MONTH)) {
					try {
						dateModel.set(Calendar.MONTH, Params.getCurrentDate().get(Calendar.MONTH));
					} catch(Exception ex) {}
				}
				if (!dateModel.isSet(Calendar.YEAR)) {
					try {
						dateModel.set(Calendar.YEAR, Params.getCurrentDate().get(Calendar.YEAR));
					} catch(Exception ex) {}
				}
				super.commitEdit();
			}
		};
		this.actionToTakeCompletedDate.setPreferredSize(new Dimension(110, 20));
		this.actionToTakeCompletedDate.setEditable(true);
		// Same completion as the other two pickers. This picker is also made non-editable below.
		this.sageCreditNoteDate = new JDatePicker(){
			public void commitEdit(){
				if (!dateModel.isSet(Calendar.MONTH)) {
					try {
						dateModel.set(Calendar.MONTH, Params.getCurrentDate().get(Calendar.MONTH));
					} catch(Exception ex) {}
				}
				if (!dateModel.isSet(Calendar.YEAR)) {
					try {
						dateModel.set(Calendar.YEAR, Params.getCurrentDate().get(Calendar.YEAR));
					} catch(Exception ex) {}
				}
				super.commitEdit();
			}
		};
		this.sageCreditNoteDate.setPreferredSize(new Dimension(110, 20));
		this.sageCreditNoteDate.setEditable(false);

		this.actionToTakeNotes.setWrapStyleWord(true);
		this.actionToTakeNotes.setLineWrap(true);

		// The totals are read-only on screen; only find, clear and the public setTotal methods
		// change them.
		this.totalCases.setEditable(false);
		this.totalCases.setBackground(Params.noEditColour);

		this.totalBottles.setEditable(false);
		this.totalBottles.setBackground(Params.noEditColour);

		this.totalCharge.setEditable(false);
		this.totalCharge.setBackground(Params.noEditColour);

		this.totalMiscCost.setEditable(false);
		this.totalMiscCost.setBackground(Params.noEditColour);

		this.totalAmount.setEditable(false);
		this.totalAmount.setBackground(Params.noEditColour);

		this.notes.setWrapStyleWord(true);
		this.notes.setLineWrap(true);

		JPanel raisedByPanel = new JPanel();
		raisedByPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		raisedByPanel.add(this.raisedBy);

		JPanel complaintDatePanel = new JPanel();
		complaintDatePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		complaintDatePanel.add(this.complaintDate);

		JPanel complaintReferencePanel = new JPanel();
		complaintReferencePanel.setLayout(new FlowLayout(FlowLayout.LEFT,0, 0));
		complaintReferencePanel.add(this.complaintReference);

		JPanel actionToTakePanel = new JPanel();
		actionToTakePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		actionToTakePanel.add(this.actionToTake);

		JPanel actionToTakeNotesPanel = new JPanel();
		actionToTakeNotesPanel.setLayout(new BorderLayout());
		actionToTakeNotesPanel.add(new JScrollPane(this.actionToTakeNotes), BorderLayout.CENTER);
		actionToTakeNotesPanel.setBorder(new EmptyBorder(0, 28, 0, 0));

		JPanel actionToTakeCompletedDatePanel = new JPanel();
		actionToTakeCompletedDatePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		actionToTakeCompletedDatePanel.add(this.actionToTakeCompletedDate);

		JPanel customerCreditNoPanel = new JPanel();
		customerCreditNoPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		customerCreditNoPanel.add(this.customerCreditNo);

		JPanel supplierInvoiceNoPanel = new JPanel();
		supplierInvoiceNoPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		supplierInvoiceNoPanel.add(this.supplierInvoiceNo);

		JPanel sageCreditNoteDatePanel = new JPanel();
		sageCreditNoteDatePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		sageCreditNoteDatePanel.add(this.sageCreditNoteDate);

		JPanel sageCreditNoteNumberPanel = new JPanel();
		sageCreditNoteNumberPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		sageCreditNoteNumberPanel.add(this.sageCreditNoteNumber);

		JPanel totalCasesPanel = new JPanel();
		totalCasesPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		totalCasesPanel.add(this.totalCases);
		
		JPanel totalBottlesPanel = new JPanel();
		totalBottlesPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		totalBottlesPanel.add(this.totalBottles);

		JPanel totalChargePanel = new JPanel();
		totalChargePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		totalChargePanel.add(this.totalCharge);

		JPanel totalMiscCostPanel = new JPanel();
		totalMiscCostPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		totalMiscCostPanel.add(this.totalMiscCost);

		JPanel totalAmountPanel = new JPanel();
		totalAmountPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		totalAmountPanel.add(this.totalAmount);

		JPanel labelsPanel1 = new JPanel();
		// The label grid and the fieldsPanel1 grid both have three rows, so each label lines up
		// with its field's row.
		labelsPanel1.setLayout(new GridLayout(3, 0, 0, 7));
		labelsPanel1.add(new JLabel("Raised by: "));
		labelsPanel1.add(new JLabel("Complaint date: "));
		labelsPanel1.add(new JLabel("Complaint reference: "));

		JPanel labelsPanel2 = new JPanel();
		labelsPanel2.setLayout(new GridLayout(1, 0, 0, 0));
		labelsPanel2.add(new JLabel("Action to take: "));

		JPanel labelsPanel3 = new JPanel();
		labelsPanel3.setLayout(new GridLayout(1, 0, 0, 0));
		labelsPanel3.add(new JLabel("Details: "));

		JPanel labelsPanel4 = new JPanel();
		labelsPanel4.setLayout(new GridLayout(1, 0, 0, 0));
		labelsPanel4.add(new JLabel("Completed date: "));

		JPanel labelsPanel5 = new JPanel();
		labelsPanel5.setLayout(new GridLayout(4, 0, 0, 7));
		labelsPanel5.add(new JLabel("Customer credit no.: "));
		labelsPanel5.add(new JLabel("Supplier invoice no.: "));
		labelsPanel5.add(new JLabel("Sage credit note number: "));
		labelsPanel5.add(new JLabel("Sage credit note date: "));

		JPanel labelsPanel6 = new JPanel();
		labelsPanel6.setLayout(new GridLayout(5, 0, 0, 7));
		labelsPanel6.add(new JLabel("Total cases: "));
		labelsPanel6.add(new JLabel("Total bottles: "));
		labelsPanel6.add(new JLabel("Total product charge: "));
		labelsPanel6.add(new JLabel("Total misc cost: "));
		labelsPanel6.add(new JLabel("Total charge: "));
		labelsPanel6.setBorder(new EmptyBorder(0, 0, 0, 28));

		JPanel fieldsPanel1 = new JPanel();
		fieldsPanel1.setLayout(new GridLayout(3, 0, 0, 4));
		fieldsPanel1.add(raisedByPanel);
		fieldsPanel1.add(complaintDatePanel);
		fieldsPanel1.add(complaintReferencePanel);

		JPanel fieldsPanel2 = new JPanel();
		fieldsPanel2.setLayout(new GridLayout(1, 0, 0, 4));
		fieldsPanel2.add(actionToTakePanel);
		fieldsPanel2.setBorder(new EmptyBorder(0, 37, 0, 0));

		JPanel fieldsPanel3 = new JPanel();
		fieldsPanel3.setLayout(new GridLayout(1, 0, 0, 4));
		fieldsPanel3.add(actionToTakeNotesPanel);
		fieldsPanel3.setBorder(new EmptyBorder(0, 42, 0, 0));

		JPanel fieldsPanel4 = new JPanel();
		fieldsPanel4.setLayout(new GridLayout(1, 0, 0, 4));
		fieldsPanel4.add(actionToTakeCompletedDatePanel);
		fieldsPanel4.setBorder(new EmptyBorder(0, 22, 0, 0));

		JPanel fieldsPanel5 = new JPanel();
		fieldsPanel5.setLayout(new GridLayout(4, 0, 0, 4));
		fieldsPanel5.add(customerCreditNoPanel);
		fieldsPanel5.add(supplierInvoiceNoPanel);
		fieldsPanel5.add(sageCreditNoteNumberPanel);
		fieldsPanel5.add(sageCreditNoteDatePanel);
		fieldsPanel5.setBorder(new EmptyBorder(0, 2, 0, 0));

		JPanel fieldsPanel6 = new JPanel();
		fieldsPanel6.setLayout(new GridLayout(5, 0, 0, 3));
		fieldsPanel6.add(totalCasesPanel);
		fieldsPanel6.add(totalBottlesPanel);
		fieldsPanel6.add(totalChargePanel);
		fieldsPanel6.add(totalMiscCostPanel);
		fieldsPanel6.add(totalAmountPanel);

		// Raised by, complaint date and reference go at the top, the accounts fields below them,
		// and the totals underneath.
		JPanel topDetailsPanel = new JPanel();
		topDetailsPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		topDetailsPanel.add(labelsPanel1);
		topDetailsPanel.add(fieldsPanel1);

		JPanel topPanel = new JPanel();
		topPanel.setLayout(new BorderLayout(0, 5));
		topPanel.add(topDetailsPanel, BorderLayout.NORTH);

		JLabel accountsLabel = new JLabel("Accounts");
		accountsLabel.setForeground(Params.titleColour);
		accountsLabel.setFont(Params.titleFont);
		JPanel accountsPanel = new JPanel();
		accountsPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		accountsPanel.add(accountsLabel);
		accountsPanel.setBorder(new EmptyBorder(10, 0, 0, 0));

		JPanel bottomPanel = new JPanel();
		bottomPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		bottomPanel.add(labelsPanel5);
		bottomPanel.add(fieldsPanel5);

		JPanel leftBottomPanel = new JPanel();
		leftBottomPanel.setLayout(new BorderLayout(0, 5));
		leftBottomPanel.add(accountsPanel, BorderLayout.NORTH);
		leftBottomPanel.add(bottomPanel, BorderLayout.SOUTH);

		JPanel amountsPanel = new JPanel();
		amountsPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		amountsPanel.add(labelsPanel6);
		amountsPanel.add(fieldsPanel6);
		amountsPanel.setBorder(new EmptyBorder(20, 5, 0, 0));

		JPanel leftTopPanel = new JPanel();
		leftTopPanel.setLayout(new BorderLayout(0, 5));
		leftTopPanel.add(topPanel, BorderLayout.NORTH);
		leftTopPanel.add(leftBottomPanel, BorderLayout.SOUTH);
		leftTopPanel.setBorder(new EmptyBorder(0, 5, 0, 0));

		JPanel leftDetailsPanel = new JPanel();
		leftDetailsPanel.setLayout(new BorderLayout(0, 5));
		leftDetailsPanel.add(leftTopPanel, BorderLayout.NORTH);
		leftDetailsPanel.add(amountsPanel, BorderLayout.SOUTH);
		leftDetailsPanel.setBorder(new EmptyBorder(0, 5, 0, 0));

		JPanel leftPanel = new JPanel();
		leftPanel.setLayout(new BorderLayout(0, 5));
		leftPanel.add(leftDetailsPanel, BorderLayout.NORTH);
		leftPanel.setBorder(new EmptyBorder(20, 0, 0, 0));

		JPanel notesPanel = new JPanel();
		notesPanel.setLayout(new BorderLayout());
		// The notes area scrolls inside a titled border, which has extra inner padding.
		notesPanel.add(new JScrollPane(this.notes), BorderLayout.CENTER);
		TitledBorder notesBorder = new TitledBorder(" Notes ");
		notesBorder.setTitleColor(Params.titleColour);
		notesBorder.setTitleFont(Params.titleFont);
		notesPanel.setBorder(new CompoundBorder(notesBorder, new EmptyBorder(0, 5, 5, 5)));

		JPanel rightPanel = new JPanel();
		rightPanel.setLayout(new BorderLayout(0, 5));
		rightPanel.add(notesPanel, BorderLayout.NORTH);
		// Right-hand column: notes on top, with the actions list taking the rest of the height.
		rightPanel.add(setupActionsPanel(), BorderLayout.CENTER);
		rightPanel.setBorder(new EmptyBorder(0, 5, 0, 0));

		JPanel detailsPanel = new JPanel();
		detailsPanel.setLayout(new BorderLayout(10, 0));
		// The left column keeps its preferred width at WEST, and the notes and actions column in
		// CENTER takes the remaining width.
		detailsPanel.add(leftPanel, BorderLayout.WEST);
		detailsPanel.add(rightPanel, BorderLayout.CENTER);

		return detailsPanel;
	}

	private JPanel setupActionsPanel() {
		JButton addButton = new JButton(Images.addIcon);
		addButton.setMaximumSize(new Dimension(22, 22));
		addButton.setPreferredSize(new Dimension(22, 22));
		addButton.setToolTipText("Add record");
		addButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					// The complaint is saved through the parent before a new action row is added.
					// Any save error is shown and no row is added.
					actionSave();
					actions.add();
				} catch (Exception ex) {
					JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
				}
			}
		});
		this.deleteActionButton.setMaximumSize(new Dimension(22, 22));
		this.deleteActionButton.setPreferredSize(new Dimension(22, 22));
		this.deleteActionButton.setToolTipText("Delete record");
		// Enabled or disabled in init according to Params.deleteRecordsEnabled.
		this.deleteActionButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					actions.delete();
				} catch (Exception ex) {
					JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
				}
			}
		});

		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 5));
		buttonPanel.add(addButton);
		buttonPanel.add(this.deleteActionButton);
		buttonPanel.add(new JLabel("  "));
		buttonPanel.add(this.operations);

		JPanel actionsPanel = new JPanel();
		actionsPanel.setLayout(new BorderLayout());
		actionsPanel.add(buttonPanel, BorderLayout.NORTH);
		// The ComplaintAction child panel is itself the list area under the add and delete
		// buttons.
		actionsPanel.add(this.actions, BorderLayout.CENTER);
		TitledBorder actionsBorder = new TitledBorder(" Actions ");
		actionsBorder.setTitleColor(Params.titleColour);
		actionsBorder.setTitleFont(Params.titleFont);
		actionsPanel.setBorder(new CompoundBorder(actionsBorder, new EmptyBorder(0, 5, 5, 5)));

		return actionsPanel;
	}

	private JPanel setupItemsPanel() {
		JButton addItemButton = new JButton(Images.addIcon);
		addItemButton.setMaximumSize(new Dimension(22, 22));
		addItemButton.setPreferredSize(new Dimension(22, 22));
		addItemButton.setToolTipText("Add record");
		addItemButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Unlike the actions add button, adding an item does not save the complaint first.
				items.add();
			}
		});
		this.deleteItemButton.setMaximumSize(new Dimension(22, 22));
		this.deleteItemButton.setPreferredSize(new Dimension(22, 22));
		this.deleteItemButton.setToolTipText("Delete record");
		this.deleteItemButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					items.delete();
				} catch (Exception ex) {
					JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
				}
			}
		});

		JPanel addDeletePanel = new JPanel();
		addDeletePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 3, 0));
		addDeletePanel.add(addItemButton);
		addDeletePanel.add(this.deleteItemButton);

		JPanel itemsPanel = new JPanel();
		itemsPanel.setLayout(new BorderLayout(0, 5));
		itemsPanel.add(addDeletePanel, BorderLayout.NORTH);
		itemsPanel.add(this.items, BorderLayout.CENTER);
		itemsPanel.setBorder(new CompoundBorder(new EtchedBorder(), new EmptyBorder(5, 5, 5, 5)));

		return itemsPanel;
	}

	/**
	 * Returns the display name for an ID from the parallel lists. ID 0 gives the blank entry and
	 * an unlisted ID gives null.
	 */
	private String getCustomerName(int customerID) {
		String customerName = null;

		// Vector.indexOf uses equals, so the boxed ID matches any equal Integer in the list.
		int i = this.customerIDs.indexOf(Integer.valueOf(customerID));
		if (i >= 0) {
			customerName = this.customerNames.elementAt(i);
		}
		return customerName;
	}

	/**
	 * Reverse lookup by display name. The first matching index wins, so two customers with the
	 * same display name both resolve to the earlier ID. Unknown names give 0, which save stores as
	 * CustomerID.
	 */
	private int getCustomerID(String customerName) {
		Integer customerID = new Integer(0);

		int i = this.customerNames.indexOf(customerName);
		if (i >= 0) {
			customerID = this.customerIDs.elementAt(i);
		}
		return customerID;
	}

	private void getCustomers() throws Exception {
		this.customerIDs.removeAllElements();
		this.customerNames.removeAllElements();
		this.customerIDs.addElement(new Integer(0));
		this.customerNames.addElement("");
		
		String query = " select tblCustomer.ID, " +
									" tblCustomer.TradingName, " +
									" tblAddress.Line1, " +
									" tblAddress.Line2, " +
									" tblAddress.Line3, " +
									" tblAddress.Town, " +
									" tblAddress.County, " +
									" tblAddress.Postcode, " +
									" tblAddress.Country " +
									" from   tblCustomer left join tblAddress on " +
									" tblAddress.ID = tblCustomer.AddressID ";
		// Unless All customers is ticked, only customers with type IDs 1 and 2 are listed.
		if (!this.includeAllCustomers.isSelected()) {
			query += " where  tblCustomer.CustomerTypeID in (1,2)";
		}
		query += " order by tblCustomer.TradingName";

		try {
			ResultSet resultSet = Params.db_statement.executeQuery(query);
			while (resultSet.next()) {
				int customerID = resultSet.getInt(1);
				String customerName = resultSet.getString(2);
				String addressLine1 = resultSet.getString(3);
				resultSet.getString(4);
				resultSet.getString(5);
				String addressTown = resultSet.getString(6);
				resultSet.getString(7);
				String addressPostcode = resultSet.getString(8);
				resultSet.getString(9);

				if (customerName != null) {
					customerName = Params.getCustomerName(customerName.trim(), addressLine1, addressTown, addressPostcode);

					this.customerIDs.addElement(new Integer(customerID));
					this.customerNames.addElement(customerName);
				}
			}
			resultSet.close();
		} catch (SQLException ex) {
			// SQL errors are rethrown as plain Exceptions whose message carries the SQL state and
			// vendor code. Callers show that message in an error dialog.
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}
		this.customerName.setDataList(this.customerNames);
		this.customerName.setPreferredSize(new Dimension(700, 20));
	}

	/**
	 * Makes a loaded complaint's customer selectable even when the current filter left it out. If
	 * the ID is 0, or the name does not map back to this ID, the pair is inserted before the first
	 * name that sorts after it, ignoring case. For example, with "", ALPHA and DELTA, Bravo goes
	 * in at index 2. A non-blank name never sorts before the blank entry at index 0.
	 */
	private void checkCustomer(int customerID, String customerName) {
		if ((customerID == 0) || (getCustomerID(customerName) != customerID)) {
			int idx = this.customerNames.size();
			for (int i = 0; i < this.customerNames.size(); i++) {
				String name = this.customerNames.elementAt(i);
				if (customerName.toUpperCase().compareTo(name.toUpperCase()) < 0) {
					idx = i;
					break;
				}
			}
			this.customerIDs.insertElementAt(new Integer(customerID), idx);
			this.customerNames.insertElementAt(customerName, idx);
			this.customerName.setDataList(this.customerNames);
		}
	}

	/**
	 * A null or unknown ID gives "", which selects the blank first entry.
	 */
	private String getUserName(String userID) {
		String userName = "";

		if (userID == null) userID = "";

		int i = this.userIDs.indexOf(userID);
		if (i >= 0) {
			userName = this.userNames.elementAt(i);
		}
		return userName;
	}

	/**
	 * Reverse of getUserName. A blank or unknown name gives "", and modified treats that as no
	 * user.
	 */
	private String getUserID(String userName) {
		String userID = "";

		if (userName == null) userName = "";

		int i = this.userNames.indexOf(userName);
		if (i >= 0) {
			userID = this.userIDs.elementAt(i);
		}
		return userID;
	}

	/**
	 * Reloads users ordered by name. IDs and names are trimmed, and a user whose name is null or
	 * blank is listed under its ID.
	 */
	private void getUsers() throws Exception {
		this.userIDs.removeAllElements();
		this.userNames.removeAllElements();
		this.userIDs.addElement("");
		this.userNames.addElement("");

		String query = " select UserID, " +
									" UserName " +
									"from	tblUser " +
									"order by UserName";

		try {
			ResultSet resultSet = Params.db_statement.executeQuery(query);
			while (resultSet.next()) {
				String userID = resultSet.getString(1);
				String userName = resultSet.getString(2);

				if (userID != null) {
					userID = userID.trim();
				}
				if (userName != null) {
					userName = userName.trim();
				}
				if (((userName == null) || (userName.equals(""))) && (userID != null)) {
					userName = userID;
				}
				this.userIDs.addElement(userID);
				this.userNames.addElement(userName);
			}
			resultSet.close();
		} catch (SQLException ex) {
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}
		this.raisedBy.setDataList(this.userNames);
		this.raisedBy.setPreferredSize(new Dimension(150, 20));
	}

	/**
	 * Display name for an action-to-take ID. 0 maps to the blank entry and an unknown ID maps to
	 * null.
	 */
	private String getActionToTakeName(int actionToTakeID) {
		String actionToTakeName = null;

		int i = this.actionToTakeIDs.indexOf(Integer.valueOf(actionToTakeID));
		if (i >= 0) {
			actionToTakeName = this.actionToTakeNames.elementAt(i);
		}
		return actionToTakeName;
	}

	/**
	 * ID for the selected action name. A blank or unknown name gives 0, which save writes as
	 * ActionToTakeID.
	 */
	private int getActionToTakeID(String actionToTakeName) {
		Integer actionToTakeID = new Integer(0);

		int i = this.actionToTakeNames.indexOf(actionToTakeName);
		if (i >= 0) {
			actionToTakeID = this.actionToTakeIDs.elementAt(i);
		}
		return actionToTakeID;
	}

	/**
	 * Loads the action-to-take choices ordered by name. Unlike getCustomers, rows with a null name
	 * are still added.
	 */
	private void getActionsToTake() throws Exception {
		this.actionToTakeIDs.removeAllElements();
		this.actionToTakeNames.removeAllElements();
		this.actionToTakeIDs.addElement(new Integer(0));
		this.actionToTakeNames.addElement("");

		String query = " select ID, " +
									" Name " +
									"from	tblActionToTake " +
									"order by Name";

		try {
			ResultSet resultSet = Params.db_statement.executeQuery(query);
			while (resultSet.next()) {
				int actionToTakeID = resultSet.getInt(1);
				String actionToTakeName = resultSet.getString(2);

				if (actionToTakeName != null) {
					actionToTakeName = actionToTakeName.trim();
				}
				this.actionToTakeIDs.addElement(new Integer(actionToTakeID));
				this.actionToTakeNames.addElement(actionToTakeName);
			}
			resultSet.close();
		} catch (SQLException ex) {
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}
		this.actionToTake.setDataList(this.actionToTakeNames);
		this.actionToTake.setPreferredSize(new Dimension(200, 20));
	}

	/**
	 * Refreshes the postcode and currency symbol for the selected customer. The query runs on
	 * Params.db_statement2, so it does not close a result set still open on Params.db_statement.
	 * When no row matches, as for ID 0, the postcode becomes "" and the amount format keeps its
	 * previous symbol.
	 */
	private void setCustomer() throws Exception {
		String postcode = "";
		String query = " select tblAddress.Postcode, " +
									" tblCustomer.SalesOrderCurrencyID, " +
									" tblCurrency.Code, " +
									" tblCurrency.Symbol " +
									" from	(tblCustomer left join tblAddress on " +
									" tblAddress.ID = tblCustomer.AddressID) left join tblCurrency on " +
									" tblCurrency.ID = tblCustomer.SalesOrderCurrencyID " +
									"where	tblCustomer.ID = " + getCustomerID((String) this.customerName.getSelectedItem());		
		try {
			ResultSet resultSet = Params.db_statement2.executeQuery(query);
			while (resultSet.next()) {
				postcode = resultSet.getString(1);
				resultSet.getInt(2);
				String currencyCode = resultSet.getString(3);
				String currencySymbol = resultSet.getString(4);

				// A customer with no currency gets an empty symbol, while showCurrencySymbol stays
				// on.
				if (currencyCode != null)
					currencyCode = currencyCode.trim();
				else
					currencyCode = "";
				if (currencySymbol != null)
					currencySymbol = currencySymbol.trim();
				else
					currencySymbol = "";

				this.currencyAmountFormat.setCurrencySymbol(currencySymbol);
				this.currencyAmountFormat.setShowCurrencySymbol(true);
				this.totalCharge.setAmountFormat(this.currencyAmountFormat);
				this.totalMiscCost.setAmountFormat(this.currencyAmountFormat);
				this.totalAmount.setAmountFormat(this.currencyAmountFormat);

				if (postcode != null) {
					postcode = postcode.trim();
				}
			}
			resultSet.close();
		} catch(SQLException ex) {
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}
		this.customerPostcode.setText(postcode);
	}

	/**
	 * Builds the next number from C, the last two digits of the current year, the two-digit month
	 * and a three-digit sequence one higher than the highest stored with that prefix. For example,
	 * month 7 gives the month part 07, and the first complaint of a month gets 001. The lookup
	 * uses its own statement, Params.db_statement3.
	 */
	private String createComplaintNumber() throws Exception {
		String complaintNumber = "";

		String complaintNumberCode = "C";
		Calendar now = Params.getCurrentDate();
		int year = now.get(Calendar.YEAR);
		int mon = now.get(Calendar.MONTH) + 1;
		// substring(2) keeps the last two digits of a four-digit year.
		String yr = ("" + year).substring(2);
		String complaintNo = complaintNumberCode + yr + StringManager.padStringLeft("" + mon, 2, '0');

		// Find the next sequence no
		String num;
		int seqNum;
		int sequence = 0;
		String query = " select ComplaintNumber from " +
									" tblComplaint where " +
									" ComplaintNumber like '" + complaintNo + "%'";

		try {
			ResultSet resultSet = Params.db_statement3.executeQuery(query);
			while (resultSet.next()) {
				num = resultSet.getString(1);
				// Each match has the prefix removed, and one trailing non-digit is dropped before
				// parsing. With prefix P, P012A gives 12 and P005 gives 5, so the next number ends
				// in 013. P012AB leaves 012A, which fails to parse and is skipped, as is any
				// number no longer than the prefix.
				if (num.length() > complaintNo.length()) {
					num = num.substring(complaintNo.length());
					if (!Character.isDigit(num.charAt((num.length()-1)))) {
						num = num.substring(0, (num.length()-1));
					}
					try {
						seqNum = Integer.parseInt(num);
						if (seqNum > sequence) {
							sequence = seqNum;
						}
					} catch (Exception ex) {}
				}
			}
			resultSet.close();
		} catch (SQLException ex) {
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}
		// The new sequence is one past the highest found and is left-padded with zeros to three
		// characters.
		complaintNumber = complaintNo + StringManager.padStringLeft("" + (sequence+1), 3, '0');

		return complaintNumber;
	}

	private void viewCustomer() throws Exception {
		long customerID = getCustomerID((String) this.customerName.getSelectedItem());

		if (customerID != 0L) {
			CustomerDetails customerDetails = new CustomerDetails(this);
			customerDetails.find(0, customerID, false, false);
		}
	}

	public void customerSaved(Integer rowId, Long customerID, String customerName, String address, String contactDetails, String customerType) throws Exception {

	}

	/**
	 * Hands saving to the parent's public no-argument actionSave by reflection; null parameter
	 * types and arguments are treated as none. An exception thrown inside the parent's method
	 * arrives wrapped in InvocationTargetException and is unwrapped, so callers see the parent's
	 * own exception and message.
	 */
	public void actionSave() throws Exception {
		try {
			Class[] parameterTypes = null;
			Object[] arguments = null;
			Method actionSaveMethod = this.parent.getClass().getMethod("actionSave", parameterTypes);
			actionSaveMethod.invoke(this.parent, arguments);
		} catch (NoSuchMethodException e) {
			throw e;
		} catch (IllegalAccessException e) {
			throw e;
		} catch (InvocationTargetException e) {
			throw (Exception) e.getCause();
		}
	}

	/**
	 * Same reflective call, to the parent's previousRecord.
	 */
	private void previousRecord() throws Exception {
		try {
			Class[] parameterTypes = null;
			Object[] arguments = null;
			Method previousRecordMethod = this.parent.getClass().getMethod("previousRecord", parameterTypes);
			previousRecordMethod.invoke(this.parent, arguments);
		} catch (NoSuchMethodException e) {
			throw e;
		} catch (IllegalAccessException e) {
			throw e;
		} catch (InvocationTargetException e) {
			throw (Exception) e.getCause();
		}
	}

	/**
	 * Same reflective call, to the parent's nextRecord.
	 */
	private void nextRecord() throws Exception {
		try {
			Class[] parameterTypes = null;
			Object[] arguments = null;
			Method nextRecordMethod = this.parent.getClass().getMethod("nextRecord", parameterTypes);
			nextRecordMethod.invoke(this.parent, arguments);
		} catch (NoSuchMethodException e) {
			throw e;
		} catch (IllegalAccessException e) {
			throw e;
		} catch (InvocationTargetException e) {
			throw (Exception) e.getCause();
		}
	}

	/**
	 * Print and preview differ only in the mode number passed to the report runner: 2 here and 1
	 * in preview, both without a file path.
	 */
	private void print() throws Exception {
		Params.crystalReport.runComplaintReport(this.complaintID, 2, "");
	}

	private void preview() throws Exception {
		Params.crystalReport.runComplaintReport(this.complaintID, 1, "");
	}

	/**
	 * Writes a PDF named after the complaint number into the system temp directory, records it in
	 * Params.tempFiles, then opens a mail message. The Outlook connector is tried first. If that
	 * fails, the desktop mailto route is used when Desktop is supported and Params.useDesktopEmail
	 * is set. Otherwise a JDIC Message with the PDF attached is used.
	 */
	private void email() throws Exception {
		String filename = "Complaint " + this.complaintNumber.getText() + ".pdf";
		File exportFile = new File(System.getProperty("java.io.tmpdir"), filename);
		Params.tempFiles.addElement(exportFile);

		// Export the report to the temporary PDF file
		Params.crystalReport.runComplaintReport(this.complaintID, 4, exportFile.getPath());

		Outlook outlookApplication = null;
		String emailComplaintFromName = "";
		String emailComplaintFromList = "";
		String emailComplaintToList = "";
		String emailComplaintCCList = "";
		String emailComplaintSubject = "Complaint " + this.complaintNumber.getText();
		String emailComplaintMessage = "";
		int importanceType = 0;
		boolean useOutlook = true;

		try {
			// The connector is opened only to read the current user and is then disposed. Any
			// exception here switches to the other mail routes.
			outlookApplication = new Outlook();
			emailComplaintFromName = outlookApplication.getCurrentUser().getName();
			emailComplaintFromList = outlookApplication.getCurrentUser().getName();

			outlookApplication.dispose();
		} catch (Exception ex) {ex.printStackTrace();
			useOutlook = false;
		}

		if (useOutlook) {
			// The PDF path is passed as the attachment, with empty to and CC lists.
			SendEmail.sendOutlookMsg(emailComplaintToList, emailComplaintCCList, null, emailComplaintSubject, emailComplaintMessage, exportFile.getPath(), importanceType, null, true);
		} else {
			if (Desktop.isDesktopSupported() && Params.useDesktopEmail) {
				// URLEncoder turns spaces into '+', which a mailto URI does not read as a space,
				// so each '+' is replaced by %20. A literal plus was already encoded as %2B, so
				// only spaces change: "Complaint X1" becomes "Complaint%20X1".
				emailComplaintSubject = URLEncoder.encode(emailComplaintSubject, "UTF-8");
				emailComplaintMessage = URLEncoder.encode(emailComplaintMessage, "UTF-8");
				emailComplaintSubject = StringManager.replaceChar(emailComplaintSubject, '+', "%20");
				emailComplaintMessage = StringManager.replaceChar(emailComplaintMessage, '+', "%20");
				URI mailURI = new URI("mailto:" + emailComplaintToList + "?SUBJECT=" + emailComplaintSubject + "&BODY=" + emailComplaintMessage);
				Desktop.getDesktop().mail(mailURI);
			} else {
				Vector toAddr = new Vector();
				// Recipients may be separated by commas or semicolons. An empty list gives no
				// recipients.
				StringTokenizer t = new StringTokenizer(emailComplaintToList, ",;");
				while (t.hasMoreTokens()) {
					String emailComplaintAddr = t.nextToken();
					toAddr.addElement(emailComplaintAddr);
				}
				Vector attachmentList = new Vector();
				attachmentList.addElement(exportFile.getPath());
				Message msg = new Message();
				msg.setToAddrs(toAddr);
				msg.setSubject(emailComplaintSubject);
				msg.setBody(emailComplaintMessage);
				msg.setAttachments(attachmentList);
				org.jdesktop.jdic.desktop.Desktop.mail(msg);
			}
		}
	}

	/**
	 * Setters for the read-only totals. The boxed arguments are unboxed, so they must not be null.
	 */
	public void setTotalCases(Integer totalCases) {
		this.totalCases.setNumber(totalCases.intValue());
	}

	public void setTotalBottles(Integer totalBottles) {
		this.totalBottles.setNumber(totalBottles.intValue());
	}

	/**
	 * Setting either part recomputes the grand total from both fields: a charge of 12.50 and a
	 * misc cost of 3.25 give 15.75.
	 */
	public void setTotalCharge(Float amount) {
		this.totalCharge.setAmount(amount.floatValue());
		this.totalAmount.setAmount(this.totalCharge.getAmount() + this.totalMiscCost.getAmount());
	}

	public void setTotalMiscCost(Float amount) {
		this.totalMiscCost.setAmount(amount.floatValue());
		this.totalAmount.setAmount(this.totalCharge.getAmount() + this.totalMiscCost.getAmount());
	}

	/**
	 * Checks the required fields in screen order. The first empty one gets focus and its message
	 * is thrown, so one save reports only one problem. The combo checks compare the selected text
	 * with "", which is the blank first entry.
	 */
	public void checkMand() throws Exception {
		if (this.complaintNumber.getText().equals("")) {
			this.complaintNumber.requestFocus();
			throw new Exception("Please enter a complaint number");
		}

		if (((String) this.customerName.getSelectedItem()).equals("")) {
			this.customerName.requestFocus();
			throw new Exception("Please select a customer");
		}

		if (((String) this.raisedBy.getSelectedItem()).equals("")) {
			this.raisedBy.requestFocus();
			throw new Exception("Please select a raised by user");
		}

		if (this.complaintDate.getSelectedDate() == null) {
			this.complaintDate.requestFocus();
			throw new Exception("Please enter a complaint date");
		}

		if (this.complaintReference.getText().equals("")) {
			this.complaintReference.requestFocus();
			throw new Exception("Please enter a complaint reference");
		}

		if (this.notes.getText().equals("")) {
			this.notes.requestFocus();
			throw new Exception("Please enter some notes");
		}
	}

	/**
	 * Must run before the panel is used. It sets the field formats, initialises both child panels,
	 * sets the delete buttons from Params.deleteRecordsEnabled and loads the three lookup lists.
	 * clear comes last because it selects index 0 in each combo. Each loader adds that blank entry
	 * before querying, so it exists even when a query fails.
	 */
	public void init() {
		this.complaintNumber.setFormatStyle((byte) 0);
		this.totalCases.setHorizontalAlignment(JTextField.RIGHT);
		this.totalBottles.setHorizontalAlignment(JTextField.RIGHT);
		this.totalCharge.setAmountFormat(this.currencyAmountFormat);
		this.totalMiscCost.setAmountFormat(this.currencyAmountFormat);
		this.totalAmount.setAmountFormat(this.currencyAmountFormat);

		actions.init();
		items.init();

		try {
			// If the permission check throws, the buttons keep their default enabled state and the
			// error is shown.
			boolean deleteEnabled = Params.deleteRecordsEnabled();
			this.deleteActionButton.setEnabled(deleteEnabled);
			this.deleteItemButton.setEnabled(deleteEnabled);
		} catch (Exception ex) {
			JOptionPane.showMessageDialog(this.parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}

		try {
			getCustomers();
			getUsers();
			getActionsToTake();
		} catch (Exception ex) {
			JOptionPane.showMessageDialog(this.parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}

		clear();
		this.complaintNumber.requestFocus();
	}

	/**
	 * Blanks the form for a new complaint: complaintID 0, navigation disabled, combos back to the
	 * blank entry, foundComplaint false so modified compares against blanks, and both child panels
	 * cleared.
	 */
	public void clear() {
		this.complaintID = 0L;

		this.previous.setEnabled(false);
		this.next.setEnabled(false);
		this.complaintNumber.setText("");
		// If the customer selection was not already index 0, the combo listeners run setCustomer
		// for ID 0, which empties the postcode.
		this.customerName.setSelectedIndex(0);
		this.customerPostcode.setText("");
		this.raisedBy.setSelectedIndex(0);
		try {this.complaintDate.setSelectedDate(null);} catch(Exception ex) {}
		this.complaintReference.setText("");
		this.actionToTake.setSelectedIndex(0);
		this.actionToTakeNotes.setText("");
		try {this.actionToTakeCompletedDate.setSelectedDate(null);} catch(Exception ex) {}
		this.customerCreditNo.setText("");
		this.supplierInvoiceNo.setText("");
		this.sageCreditNoteNumber.setText("");
		try {this.sageCreditNoteDate.setSelectedDate(null);} catch(Exception ex) {}
		// Any exception from setting the number and amount fields to "" is ignored.
		try {this.totalCases.setNumber("");} catch (Exception ex) {}
		try {this.totalBottles.setNumber("");} catch (Exception ex) {}
		try {this.totalCharge.setAmount("");} catch (Exception ex) {}
		try {this.totalMiscCost.setAmount("");} catch (Exception ex) {}
		try {this.totalAmount.setAmount("");} catch (Exception ex) {}
		this.notes.setText("");
		this.operations.setSelected(false);
		
		this.actions.clear();
		this.items.clear();

		this.foundComplaint = false;
		this.complaintNumber.requestFocus();
	}

	/**
	 * Clears the form, then loads the complaint with the given ID. The caller decides whether
	 * previous and next are enabled.
	 */
	public void find(long complaintID, boolean enablePrevious, boolean enableNext) throws Exception {
		clear();

		// Set after clear, because clear resets it to 0.
		this.complaintID = complaintID;

		this.previous.setEnabled(enablePrevious);
		this.next.setEnabled(enableNext);

		find();
	}

	/**
	 * Reads the complaint row joined to customer, address and currency, fills every field, then
	 * loads the postcode, actions and items. finding stays true meanwhile, so selection changes do
	 * not query. When no row matches, the fields keep their cleared values, foundComplaint stays
	 * false and the children are not loaded.
	 */
	public void find() throws Exception {
		this.finding = true;
		this.foundComplaint = false;

		String query = " select tblComplaint.ComplaintNumber, " +
									" tblComplaint.CustomerID, " +
									" tblCustomer.TradingName, " +
									" tblAddress.Line1, " +
									" tblAddress.Line2, " +
									" tblAddress.Line3, " +
									" tblAddress.Town, " +
									" tblAddress.County, " +
									" tblAddress.Postcode, " +
									" tblAddress.Country, " +
									" tblCustomer.SalesOrderCurrencyID, " +
									" tblCurrency.Code, " +
									" tblCurrency.Symbol, " +
									" tblComplaint.RaisedByUserID, " +
									" tblComplaint.ComplaintDate, " +
									" tblComplaint.ComplaintReference, " +
									" tblComplaint.ActionToTakeID, " +
									" tblComplaint.ActionToTakeNotes, " +
									" tblComplaint.ActionToTakeCompletedDate, " +
									" tblComplaint.CustomerCreditNo, " +
									" tblComplaint.SupplierInvoiceNo, " +
									" tblComplaint.SageCreditNoteNumber, " +
									" tblComplaint.SageCreditNoteDate, " +
									" tblComplaint.TotalCases, " +
									" tblComplaint.TotalBottles, " +
									" tblComplaint.TotalCharge, " +
									" tblComplaint.TotalMiscCost, " +
									" tblComplaint.TotalAmount, " +
									" tblComplaint.Operations, " +
									" tblComplaint.Notes " +
									" from	((tblComplaint left join tblCustomer on " +
									" tblCustomer.ID = tblComplaint.CustomerID) left join tblAddress on " +
									" tblAddress.ID = tblCustomer.AddressID) left join tblCurrency on " +
									" tblCurrency.ID = tblCustomer.SalesOrderCurrencyID " +
									"where	tblComplaint.ID = " + this.complaintID;
		try {
			ResultSet resultSet = Params.db_statement.executeQuery(query);
			if (resultSet.next()) {
				this.complaintNumber.setText(resultSet.getString(1));
				int customerID = resultSet.getInt(2);
				String customerName = resultSet.getString(3);
				String addressLine1 = resultSet.getString(4);
				resultSet.getString(5);
				resultSet.getString(6);
				String addressTown = resultSet.getString(7);
				resultSet.getString(8);
				String addressPostcode = resultSet.getString(9);
				resultSet.getString(10);
				resultSet.getInt(11);
				String currencyCode = resultSet.getString(12);
				String currencySymbol = resultSet.getString(13);
				String raisedBy = resultSet.getString(14);
				this.complaintDate.setSelectedDate(resultSet.getDate(15));
				this.complaintReference.setText(resultSet.getString(16));
				int actionToTakeID = resultSet.getInt(17);
				this.actionToTakeNotes.setText(resultSet.getString(18));
				this.actionToTakeCompletedDate.setSelectedDate(resultSet.getDate(19));
				this.customerCreditNo.setText(resultSet.getString(20));
				this.supplierInvoiceNo.setText(resultSet.getString(21));
				this.sageCreditNoteNumber.setText(resultSet.getString(22));
				this.sageCreditNoteDate.setSelectedDate(resultSet.getDate(23));
				// NULL numeric columns read as 0 through getInt and getDouble.
				this.totalCases.setNumber(resultSet.getInt(24));
				this.totalBottles.setNumber(resultSet.getInt(25));
				this.totalCharge.setAmount(resultSet.getDouble(26));
				this.totalMiscCost.setAmount(resultSet.getDouble(27));
				this.totalAmount.setAmount(resultSet.getDouble(28));
				String operationsStr = resultSet.getString(29);
				this.notes.setText(resultSet.getString(30));

				// Leading and trailing spaces in stored text are removed before display.
				if (!this.complaintNumber.getText().equals(""))
					this.complaintNumber.setText(this.complaintNumber.getText().trim());
				if (raisedBy != null)
					raisedBy = raisedBy.trim();
				if (!this.complaintReference.getText().equals(""))
					this.complaintReference.setText(this.complaintReference.getText().trim());
				if (!this.actionToTakeNotes.getText().equals(""))
					this.actionToTakeNotes.setText(this.actionToTakeNotes.getText().trim());
				if (!this.customerCreditNo.getText().equals(""))
					this.customerCreditNo.setText(this.customerCreditNo.getText().trim());
				if (!this.supplierInvoiceNo.getText().equals(""))
					this.supplierInvoiceNo.setText(this.supplierInvoiceNo.getText().trim());
				if (!this.sageCreditNoteNumber.getText().equals(""))
					this.sageCreditNoteNumber.setText(this.sageCreditNoteNumber.getText().trim());
				if (!this.notes.getText().equals(""))
					this.notes.setText(this.notes.getText().trim());

				// The display name is rebuilt exactly as getCustomers builds it, so it matches the
				// list entry. checkCustomer adds the customer if the type filter had left it out.
				if (customerName != null) {
					customerName = Params.getCustomerName(customerName.trim(), addressLine1, addressTown, addressPostcode);
					checkCustomer(customerID, customerName);
				}

				// Selection is by display name. Because finding is true, the customer listeners do
				// not call setCustomer here.
				this.customerName.setSelectedItem(getCustomerName(customerID));
				this.raisedBy.setSelectedItem(getUserName(raisedBy));
				this.actionToTake.setSelectedItem(getActionToTakeName(actionToTakeID));

				if (currencyCode != null)
					currencyCode = currencyCode.trim();
				else
					currencyCode = "";
				if (currencySymbol != null)
					currencySymbol = currencySymbol.trim();
				else
					currencySymbol = "";

				this.currencyAmountFormat.setCurrencySymbol(currencySymbol);
				this.currencyAmountFormat.setShowCurrencySymbol(true);
				this.totalCharge.setAmountFormat(this.currencyAmountFormat);
				this.totalMiscCost.setAmountFormat(this.currencyAmountFormat);
				this.totalAmount.setAmountFormat(this.currencyAmountFormat);

				// Carets go to the start so that long texts show their beginning.
				this.customerName.getAutoTextFieldEditor().setCaretPosition(0);
				this.complaintReference.setCaretPosition(0);
				this.actionToTakeNotes.setCaretPosition(0);
				this.customerCreditNo.setCaretPosition(0);
				this.supplierInvoiceNo.setCaretPosition(0);
				this.notes.setCaretPosition(0);

				// Only the exact value T ticks the box; null or any other value leaves it
				// unticked.
				if ((operationsStr != null) && (operationsStr.equals("T"))) {
					this.operations.setSelected(true);
				} else {
					this.operations.setSelected(false);
				}
				this.foundComplaint = true;
			}
			resultSet.close();
		} catch (SQLException ex) {
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}

		if (this.foundComplaint) {
			try {
				// Run after the result set is closed. They fill the postcode and currency and load
				// the child rows for this complaintID.
				setCustomer();
				this.actions.find(this.complaintID);
				this.items.find(this.complaintID);
			} catch (Exception ex) {
				throw ex;
			}
		}
		this.finding = false;
		this.complaintNumber.requestFocus();
	}

	/**
	 * Fills defaults for a new complaint: the next number from createComplaintNumber, the
	 * logged-in user as raiser unless the user ID is SYSTEM, and the current date. Other fields
	 * and complaintID are left as they are.
	 */
	public void add() {
		try {
			this.complaintNumber.setText(createComplaintNumber());
			if (!Params.userID.equals("SYSTEM")) {
				this.raisedBy.setSelectedItem(getUserName(Params.userID));
			}
			this.complaintDate.setSelectedDate(Params.getCurrentDate().getTime());
		} catch (Exception ex) {
			JOptionPane.showMessageDialog(this.parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Validates with checkMand, then inserts or updates depending on whether a row with
	 * complaintID exists. A cleared form with ID 0 therefore inserts under a new ID from
	 * IDGenerator, and a loaded one updates. The complaint row and both children's rows are
	 * written before one commit. On any error a rollback is attempted and the error is rethrown.
	 */
	public long save() throws Exception {
		boolean insert = true;

		try {
			checkMand();
		} catch (Exception me) {
			throw me;
		}

		// select 0 only tests whether the row exists; the value itself is not read.
		String select = "select 0 from tblComplaint where ID = " + this.complaintID;
		try {
			ResultSet resultSet = Params.db_statement.executeQuery(select);
			if (resultSet.next()) {
				insert = false;
			}
			resultSet.close();
		} catch (SQLException ex) {
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}		

		// Text values stay null when their field is empty, and concatenating a null String writes
		// the SQL word null, so blank fields are stored as NULL. Non-empty values are quoted after
		// StringManager.SQLStringFormat. For example, an empty reference gives ComplaintReference
		// = null.
		String complaintNumber = null;
		String raisedBy = null;
		String complaintReference = null;
		String actionToTakeNotes = null;
		String customerCreditNo = null;
		String supplierInvoiceNo = null;
		String sageCreditNoteNumber = null;
		// The flag columns default to the literal 'F' and switch to 'T' below.
		String operations = "'F'";
		String accounts = "'F'";
		String closed = "'F'";
		String notes = null;

		if (!this.complaintNumber.getText().equals("")) {
			complaintNumber = "'" + StringManager.SQLStringFormat(this.complaintNumber.getText()) + "'";
		}
		if (!this.complaintReference.getText().equals("")) {
			complaintReference = "'" + StringManager.SQLStringFormat(this.complaintReference.getText()) + "'";
		}
		if (!this.actionToTakeNotes.getText().equals("")) {
			actionToTakeNotes = "'" + StringManager.SQLStringFormat(this.actionToTakeNotes.getText()) + "'";
		}
		if (!this.customerCreditNo.getText().equals("")) {
			customerCreditNo = "'" + StringManager.SQLStringFormat(this.customerCreditNo.getText()) + "'";
		}
		if (!this.supplierInvoiceNo.getText().equals("")) {
			supplierInvoiceNo = "'" + StringManager.SQLStringFormat(this.supplierInvoiceNo.getText()) + "'";
		}
		if (!this.sageCreditNoteNumber.getText().equals("")) {
			sageCreditNoteNumber = "'" + StringManager.SQLStringFormat(this.sageCreditNoteNumber.getText()) + "'";
		}
		if (!this.notes.getText().equals("")) {
			notes = "'" + StringManager.SQLStringFormat(this.notes.getText()) + "'";
		}
		// Index 0 is the blank user, so RaisedByUserID is NULL unless a real user is chosen.
		if (this.raisedBy.getSelectedIndex() > 0) {
			raisedBy = "'" + StringManager.SQLStringFormat(getUserID((String) this.raisedBy.getSelectedItem())) + "'";
		}
		
		if (this.operations.isSelected())
			operations = "'T'";

		// LightDateField turns each picker date into a database literal through getDBDate, using
		// the date formats held in Params.
		LightDateField complaintDate = new LightDateField();
		complaintDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
		complaintDate.setDate(this.complaintDate.getSelectedDate());

		LightDateField actionToTakeCompletedDate = new LightDateField();
		actionToTakeCompletedDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
		actionToTakeCompletedDate.setDate(this.actionToTakeCompletedDate.getSelectedDate());

		LightDateField sageCreditNoteDate = new LightDateField();
		sageCreditNoteDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
		sageCreditNoteDate.setDate(this.sageCreditNoteDate.getSelectedDate());

		// Accounts and Closed are not shown on screen; they are derived here. Accounts needs both
		// the customer credit and the supplier invoice numbers, and Closed also needs the Closed
		// box ticked.
		if (getAccounts())
			accounts = "'T'";
		if (getClosed())
			closed = "'T'";

		String saveStatement = "";

		if (insert) {
			try {
				// The new ID is stored in complaintID before the statement is built, because the
				// insert and the child saves both use it.
				this.complaintID = IDGenerator.getID("tblComplaint", "ID");
			} catch (Exception ex) {
				throw ex;
			}

			saveStatement = " insert into tblComplaint(" +
											" ID, " +
											" ComplaintNumber, " +
											" CustomerID, " +
											" RaisedByUserID, " +
											" ComplaintDate, " +
											" ComplaintReference, " +
											" ActionToTakeID, " +
											" ActionToTakeNotes, " +
											" ActionToTakeCompletedDate, " +
											" CustomerCreditNo, " +
											" SupplierInvoiceNo, " +
											" SageCreditNoteNumber, " +
											" SageCreditNoteDate, " +
											" TotalCases, " +
											" TotalBottles, " +
											" TotalCharge, " +
											" TotalMiscCost, " +
											" TotalAmount, " +
											" Operations, " +
											" Accounts, " +
											" Closed, " +
											" Notes) " +
											"values (" + this.complaintID + "," +
											complaintNumber + "," +
											getCustomerID((String) this.customerName.getSelectedItem()) + "," +
											raisedBy + "," +
											complaintDate.getDBDate() + "," +
											complaintReference + "," +
											getActionToTakeID((String) this.actionToTake.getSelectedItem()) + "," +
											actionToTakeNotes + "," +
											actionToTakeCompletedDate.getDBDate() + "," +
											customerCreditNo + "," +
											supplierInvoiceNo + "," +
											sageCreditNoteNumber + "," +
											sageCreditNoteDate.getDBDate() + "," +
											this.totalCases.getNumber() +","+
											this.totalBottles.getNumber() +","+
											Params.round(this.totalCharge.getAmount(), 2) +","+
											Params.round(this.totalMiscCost.getAmount(), 2) +","+
											Params.round(this.totalAmount.getAmount(), 2) +","+
											operations + "," +
											accounts + "," +
											closed + "," +
											notes + ")";


		} else {
			saveStatement = " update tblComplaint set " +
											"    ComplaintNumber = " + complaintNumber + 
											",        CustomerID = " + getCustomerID((String) this.customerName.getSelectedItem()) +
											",        RaisedByUserID = " + raisedBy +
											",        ComplaintDate = " + complaintDate.getDBDate() +
											",        ComplaintReference = " + complaintReference +
											",        ActionToTakeID = " + getActionToTakeID((String) this.actionToTake.getSelectedItem()) +
											",        ActionToTakeNotes = " + actionToTakeNotes +
											",        ActionToTakeCompletedDate = " + actionToTakeCompletedDate.getDBDate() + 
											",        CustomerCreditNo = " + customerCreditNo +
											",        SupplierInvoiceNo = " + supplierInvoiceNo +
											",        SageCreditNoteNumber = " + sageCreditNoteNumber +
											",        SageCreditNoteDate = " + sageCreditNoteDate.getDBDate() +
											",        TotalCases = " + this.totalCases.getNumber() +
											",        TotalBottles = " + this.totalBottles.getNumber() +
											",	     TotalCharge = " + Params.round(this.totalCharge.getAmount(), 2) +
											",	     TotalMiscCost = " + Params.round(this.totalMiscCost.getAmount(), 2) +
											",	     TotalAmount = " + Params.round(this.totalAmount.getAmount(), 2) +
											",	     Operations = " + operations +
											",	     Accounts = " + accounts +
											",	     Closed = " + closed +
											",	     Notes = " + notes +
											" where  ID = " + this.complaintID;
		}

		try {
			// The child rows are saved under the same complaintID after the complaint row, and
			// only then is the commit issued.
			Params.db_statement.executeUpdate(saveStatement);
			this.actions.save(this.complaintID);
			this.items.save(this.complaintID);
			Params.db.commit();
		} catch (SQLException ex) {
			// A failing rollback is ignored, so the error reported is the SQL error from the save.
			try {Params.db.rollback();} catch (SQLException ex1) {}
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		} catch (Exception ex) {
			try {Params.db.rollback();} catch (SQLException ex1) {}
			throw (ex);
		}

		// From here on, modified compares against the stored row.
		this.foundComplaint = true;

		return complaintID;
	}

	/**
	 * Compares every field with the stored row, read again from the database, or with blank
	 * defaults when foundComplaint is false, so on a new form any entered value counts as a
	 * change. Text is compared trimmed and dates as formatted text, and then each child panel is
	 * asked. If the read throws, false is returned, meaning no change.
	 */
	public boolean modified() {
		boolean modifiedFlag = false;

		String complaintNumber = "";
		int customerID = 0;
		String raisedBy = "";
		LightDateField complaintDate = new LightDateField();
		String complaintReference = "";
		int actionToTakeID = 0;
		String actionToTakeNotes = "";
		LightDateField actionToTakeCompletedDate = new LightDateField();
		String customerCreditNo = "";
		String supplierInvoiceNo = "";
		String sageCreditNoteNumber = "";
		LightDateField sageCreditNoteDate = new LightDateField();
		int totalCases = 0;
		int totalBottles = 0;
		float totalCharge = 0;
		float totalMiscCost = 0;
		float totalAmount = 0;
		boolean operations = false;
		String notes = "";
		complaintDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
		actionToTakeCompletedDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
		sageCreditNoteDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);

		LightDateField complaintDt = new LightDateField();
		// Both sides of each date comparison use the same LightDateField formats, so their text
		// can be compared directly.
		complaintDt.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
		complaintDt.setDate(this.complaintDate.getSelectedDate());

		LightDateField actionToTakeCompletedDt = new LightDateField();
		actionToTakeCompletedDt.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
		actionToTakeCompletedDt.setDate(this.actionToTakeCompletedDate.getSelectedDate());

		LightDateField sageCreditNoteDt = new LightDateField();
		sageCreditNoteDt.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
		sageCreditNoteDt.setDate(this.sageCreditNoteDate.getSelectedDate());

		if (this.foundComplaint) {
			String query = " select ComplaintNumber, " +
										" CustomerID, " +
										" RaisedByUserID, " +
										" ComplaintDate, " +
										" ComplaintReference, " +
										" ActionToTakeID, " +
										" ActionToTakeNotes, " +
										" ActionToTakeCompletedDate, " +
										" CustomerCreditNo, " +
										" SupplierInvoiceNo, " +
										" SageCreditNoteNumber, " +
										" SageCreditNoteDate, " +
										" TotalCases, " +
										" TotalBottles, " +
										" TotalCharge, " +
										" TotalMiscCost, " +
										" TotalAmount, " +
										" Operations, " +
										" Notes " +
										"from	tblComplaint " +
										"where	ID = " + this.complaintID;

			try {
				ResultSet resultSet = Params.db_statement.executeQuery(query);
				if (resultSet.next()) {
					complaintNumber = resultSet.getString(1);
					customerID = resultSet.getInt(2);
					raisedBy = resultSet.getString(3);
					complaintDate.setDate(resultSet.getDate(4));
					complaintReference = resultSet.getString(5);
					actionToTakeID = resultSet.getInt(6);
					actionToTakeNotes = resultSet.getString(7);
					actionToTakeCompletedDate.setDate(resultSet.getDate(8));
					customerCreditNo = resultSet.getString(9);
					supplierInvoiceNo = resultSet.getString(10);
					sageCreditNoteNumber = resultSet.getString(11);
					sageCreditNoteDate.setDate(resultSet.getDate(12));
					totalCases = resultSet.getInt(13);
					totalBottles = resultSet.getInt(14);
					totalCharge = resultSet.getFloat(15);
					totalMiscCost = resultSet.getFloat(16);
					totalAmount = resultSet.getFloat(17);
					String operationsStr = resultSet.getString(18);
					notes = resultSet.getString(19);

					if (complaintNumber != null)
						complaintNumber = complaintNumber.trim();
					else
						complaintNumber = "";
					if (raisedBy != null)
						raisedBy = raisedBy.trim();
					else
						raisedBy = "";
					if (complaintReference != null)
						complaintReference = complaintReference.trim();
					else
						complaintReference = "";
					if (actionToTakeNotes != null)
						actionToTakeNotes = actionToTakeNotes.trim();
					else
						actionToTakeNotes = "";
					if (customerCreditNo != null)
						customerCreditNo = customerCreditNo.trim();
					else
						customerCreditNo = "";
					if (supplierInvoiceNo != null)
						supplierInvoiceNo = supplierInvoiceNo.trim();
					else
						supplierInvoiceNo = "";
					if (sageCreditNoteNumber != null)
						sageCreditNoteNumber = sageCreditNoteNumber.trim();
					else
						sageCreditNoteNumber = "";
					if (notes != null)
						notes = notes.trim();
					else
						notes = "";

					if ((operationsStr != null) && (operationsStr.equals("T")))
						operations = true;
				}
				resultSet.close();
			} catch (Exception ex) {
				return false;
			}
		}

		// Check for any modifications
		if (!complaintNumber.equals(this.complaintNumber.getText().trim()))
			modifiedFlag = true;
		// getInt returns 0 for a NULL CustomerID, which matches the blank entry's ID 0.
		if (customerID != getCustomerID((String) this.customerName.getSelectedItem()))
			modifiedFlag = true;
		if (!raisedBy.equals(getUserID((String) this.raisedBy.getSelectedItem())))
			modifiedFlag = true;
		if (!complaintDate.getText().equals(complaintDt.getText()))
			modifiedFlag = true;
		if (!complaintReference.equals(this.complaintReference.getText().trim()))
			modifiedFlag = true;
		if (actionToTakeID != getActionToTakeID((String) this.actionToTake.getSelectedItem()))
			modifiedFlag = true;
		if (!actionToTakeNotes.equals(this.actionToTakeNotes.getText().trim()))
			modifiedFlag = true;
		if (!actionToTakeCompletedDate.getText().equals(actionToTakeCompletedDt.getText()))
			modifiedFlag = true;
		if (!customerCreditNo.equals(this.customerCreditNo.getText().trim()))
			modifiedFlag = true;
		if (!supplierInvoiceNo.equals(this.supplierInvoiceNo.getText().trim()))
			modifiedFlag = true;
		if (!sageCreditNoteNumber.equals(this.sageCreditNoteNumber.getText().trim()))
			modifiedFlag = true;
		if (!sageCreditNoteDate.getText().equals(sageCreditNoteDt.getText()))
			modifiedFlag = true;
		if (totalCases != this.totalCases.getNumber())
			modifiedFlag = true;
		if (totalBottles != this.totalBottles.getNumber())
			modifiedFlag = true;
		// Both sides go through Params.round with two places and a float cast, so the stored and
		// on-screen amounts are compared at the same precision.
		if ((float) Params.round(totalCharge, 2) != (float) Params.round(this.totalCharge.getAmount(), 2))
			modifiedFlag = true;
		if ((float) Params.round(totalMiscCost, 2) != (float) Params.round(this.totalMiscCost.getAmount(), 2))
			modifiedFlag = true;
		if ((float) Params.round(totalAmount, 2) != (float) Params.round(this.totalAmount.getAmount(), 2))
			modifiedFlag = true;
		if (operations != this.operations.isSelected())
			modifiedFlag = true;
		if (!notes.equals(this.notes.getText().trim()))
			modifiedFlag = true;

		if (this.actions.modified())
			modifiedFlag = true;
		if (this.items.modified())
			modifiedFlag = true;
		
		return modifiedFlag;
	}

	/**
	 * Overrides JPanel.addKeyListener without calling super. The listener is attached to each
	 * input field and to both child panels, so key presses in the fields reach it, while the panel
	 * itself receives none.
	 */
	public void addKeyListener(KeyListener l) {
		this.complaintNumber.addKeyListener(l);
		this.customerName.addKeyListener(l);
		this.customerPostcode.addKeyListener(l);
		this.raisedBy.addKeyListener(l);
		this.complaintDate.addKeyListener(l);
		this.complaintReference.addKeyListener(l);
		this.actionToTake.addKeyListener(l);
		this.actionToTakeNotes.addKeyListener(l);
		this.actionToTakeCompletedDate.addKeyListener(l);
		this.customerCreditNo.addKeyListener(l);
		this.supplierInvoiceNo.addKeyListener(l);
		this.sageCreditNoteNumber.addKeyListener(l);
		this.sageCreditNoteDate.addKeyListener(l);
		this.totalCases.addKeyListener(l);
		this.totalBottles.addKeyListener(l);
		this.totalCharge.addKeyListener(l);
		this.totalMiscCost.addKeyListener(l);
		this.totalAmount.addKeyListener(l);
		this.operations.addKeyListener(l);
		this.notes.addKeyListener(l);

		this.actions.addKeyListener(l);
		this.items.addKeyListener(l);
	}

	/**
	 * Deletes the complaint's action rows, then its item rows, then the complaint row, and commits
	 * once after all three. Any error triggers a rollback attempt and is rethrown. It is static,
	 * so no panel is needed, and an unknown ID deletes nothing.
	 */
	public static void deleteComplaint(long complaintID) throws Exception {
		String query = "";
		String delete = "";
		String complaintNumber = "";

		try {
			query = " select ComplaintNumber from " +
										"  tblComplaint where " +
										" ID = " + complaintID;
			ResultSet resultSet = Params.db_statement.executeQuery(query);
			if (resultSet.next()) {
				complaintNumber = resultSet.getString(1);
				if (complaintNumber != null) {
					complaintNumber = complaintNumber.trim();
				}
			}
			resultSet.close();

			// Delete tblComplaintAction records
			delete = "delete " +
							 "from	tblComplaintAction " +
			         "where	ComplaintID = " + complaintID;
			Params.db_statement.executeUpdate(delete);

			// Delete tblComplaintItem records
			delete = "delete " +
							 "from	tblComplaintItem " +
			         "where	ComplaintID = " + complaintID;
			Params.db_statement.executeUpdate(delete);

			// Delete tblComplaint record
			delete = "delete " +
							 "from	tblComplaint " +
			         "where	ID = " + complaintID;
			Params.db_statement.executeUpdate(delete);
			Params.db.commit();
		} catch (SQLException ex) {
			try {Params.db.rollback();} catch (SQLException ex1) {}
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		} catch (Exception ex) {
			try {Params.db.rollback();} catch (SQLException ex1) {}
			throw (ex);
		}
	}

	/**
	 * Puts focus back on this panel when a dialog reports that it has closed.
	 */
	public void dialogClosed() {
		requestFocus();
	}

	public String getComplaintNumber() {
		return this.complaintNumber.getText();
	}

	/**
	 * Formatted with the same LightDateField settings as save and modified.
	 */
	public String getComplaintDate() {
		LightDateField complaintDate = new LightDateField();
		complaintDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
		complaintDate.setDate(this.complaintDate.getSelectedDate());

		return complaintDate.getText();
	}

	/**
	 * Returns 0 when no customer or an unknown name is selected.
	 */
	public Integer getCustomerID() {
		return getCustomerID((String) this.customerName.getSelectedItem());
	}

	public String getCustomer() {
		return (String) this.customerName.getSelectedItem();
	}

	public String getCustomerPostcode() {
		return this.customerPostcode.getText();
	}
	
	public String getComplaintReference() {
		return this.complaintReference.getText();
	}

	public boolean getOperations() {
		return this.operations.isSelected();
	}

	/**
	 * True only when both the customer credit number and the supplier invoice number are
	 * non-empty; a credit number with a blank invoice number gives false. The text is not trimmed,
	 * so a field holding only spaces counts as filled.
	 */
	public boolean getAccounts() {
		boolean accounts = false;
		if (!this.customerCreditNo.getText().equals("") && !this.supplierInvoiceNo.getText().equals("")) {
			accounts = true;
		}
		return accounts;
	}

	/**
	 * Closed needs both the Closed box and getAccounts; the box alone gives false. save writes
	 * this result to the Closed column.
	 */
	public boolean getClosed() {
		boolean closed = false;
		if (this.operations.isSelected()) {
			if (getAccounts()) {
				closed = true;
			}
		}
		return closed;
	}
}
